/*
 * Shows the selectable locations of one location selection as a one-column table of check boxes. A
 * popup menu selects, deselects or toggles the highlighted rows, and a button opens a search
 * dialog. The table model owns one JCheckBox per location and registers this panel as each box's
 * ItemListener. Every change of check state, whether from a click, a popup action or
 * setSelectedLocations, therefore reaches itemStateChanged. That method rebuilds the scenario data
 * set's selection for this info from the checked boxes, marks the data set changed and notifies
 * the dialog. setLocationSelectionInfo must be called before the search button or these listeners
 * do anything useful.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.selection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

/**
 * Swing dialog editor for location selection.
 *
 */
public final class LocationSelectionPanel extends JPanel implements ItemListener {
    private final ScenarioEditorDialog scenarioEditorDialog;
    private final JTable table;
    /**
     * Null until setLocationSelectionInfo runs; itemStateChanged and setSelectedLocations do
     * nothing while it is null, but the search button uses it directly.
     */
    private LocationSelectionInfo locationSelectionInfo;
    private final JPanel panel;
    private final JTextPane textPane;
    /**
     * Kept so the column header view can be cleared after each model change.
     */
    private final JScrollPane scrollPane;

    /**
     * Constructor.
     *
     * @param scenarioEditorDialog  scenarioEditorDialog
     */
    public LocationSelectionPanel(final ScenarioEditorDialog scenarioEditorDialog) {
        this.scenarioEditorDialog = scenarioEditorDialog;

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        table = new JTable();
        // The table has no header; the single column's name is the category title, which appears
        // in the titled border instead.
        table.setTableHeader(null);

        // Cells hold JCheckBox objects, so the renderer is registered for that class, matching the
        // model's getColumnClass.
        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
        table.setDefaultRenderer(JCheckBox.class, checkBoxRenderer);
        final JPopupMenu popupMenu = new JPopupMenu();
        checkBoxRenderer.setComponentPopupMenu(popupMenu);

        splitPane.setDividerLocation(0.5);
        panel = new JPanel();
        splitPane.add(panel);
        panel.setLayout(new BorderLayout());

        JPanel buttonPanel = createButtonPanel();

        scrollPane = new JScrollPane(table);
        panel.add(BorderLayout.CENTER, scrollPane);
        panel.add(BorderLayout.EAST, buttonPanel);

        final SelectAction selectAction = new SelectAction(table);
        popupMenu.add(selectAction);

        final DeselectAction deselectAction = new DeselectAction(table);
        popupMenu.add(deselectAction);

        final ToggleAction toggleAction = new ToggleAction(table);
        popupMenu.add(toggleAction);

        // Handles both the popup menu and click-to-toggle on the table.
        table.addMouseListener(new MouseAdapter() {
            private boolean dragMode;

            // Called on both press and release because, depending on the platform, the popup
            // trigger comes with either event. The three actions are enabled only while at least
            // one row is highlighted.
            private void popupMenu(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    boolean enabled = table.getSelectedRowCount() > 0;
                    selectAction.setEnabled(enabled);
                    deselectAction.setEnabled(enabled);
                    toggleAction.setEnabled(enabled);
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mousePressed(final MouseEvent e) {
                popupMenu(e);
            }

            public void mouseReleased(final MouseEvent e) {
                popupMenu(e);
            }

            public void mouseDragged(final MouseEvent e) {
                dragMode = true;
            }

            public void mouseMoved(final MouseEvent e) {
                dragMode = false;
            }

            // A plain left click flips the box in the clicked row, and setSelected fires that
            // box's ItemEvent to itemStateChanged. The model fires no table events for this, so
            // the table is invalidated and repainted here.
            public void mouseClicked(final MouseEvent e) {
                if (!e.isPopupTrigger() && !dragMode && e.getButton() == MouseEvent.BUTTON1) {
                    int viewRowIndex = table.rowAtPoint(e.getPoint());
                    JCheckBox checkBox = (JCheckBox) table.getValueAt(viewRowIndex, 0);
                    checkBox.setSelected(!checkBox.isSelected());
                    table.invalidate();
                    table.repaint();
                }
            }
        });

        JTabbedPane tabbedPane = new JTabbedPane();
        textPane = new JTextPane();
        splitPane.add(tabbedPane);
        tabbedPane.add(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Explain"), textPane);

        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, splitPane);
    }

    /**
     * @return scenario info
     */
    public LocationSelectionInfo getLocationSelectionInfo() {
        return locationSelectionInfo;
    }

    /**
     * @param locationSelectionInfo  scenarioInfo
     */
    public void setLocationSelectionInfo(final LocationSelectionInfo locationSelectionInfo) {
        // Rebuilds the border title, explanation text and table model from the new info. Each new
        // check box starts checked if its location is already in the data set's selection.
        this.locationSelectionInfo = locationSelectionInfo;

        WhatIfScenarioDataSet whatIfScenarioDataSet = locationSelectionInfo.getScenarioInfo().getWhatIfScenarioDataSet();
        Locations locationSelection = whatIfScenarioDataSet.getLocationSelection();
        String name = locationSelectionInfo.getName();
        panel.setBorder(BorderFactory.createTitledBorder(name));
        textPane.setText(locationSelectionInfo.getDescription());

        Locations selectableLocations = locationSelectionInfo.getSelectableLocations();
        table.setModel(new LocationSelectionTableModel(name, selectableLocations, this, locationSelection));

        // The data set is rewritten with its own selection here but not marked changed, so no
        // status change is reported to the dialog.
        whatIfScenarioDataSet.deselectLocations(selectableLocations);
        whatIfScenarioDataSet.selectLocations(locationSelection);

        // Cleared again after setModel so that the category name returned by getColumnName never
        // shows as a header, either on the table or in the scroll pane.
        table.setTableHeader(null);
        scrollPane.setColumnHeaderView(null);
    }

    /**
     * ItemListener implementation.
     */
    public void itemStateChanged(final ItemEvent event) {
        // Runs once for each check box whose state changes. The event is not read; the whole
        // selection is recomputed. For example, with selectable A, B and C and with B and C
        // checked, A, B and C are deselected in the data set and then B and C are selected.
        // Locations outside this info are left untouched.
        if (locationSelectionInfo != null && table.getModel() instanceof LocationSelectionTableModel) {
            LocationSelectionTableModel model = (LocationSelectionTableModel) table.getModel();
            Locations selectedLocations = model.getSelectedLocations();
            WhatIfScenarioDataSet whatIfScenarioDataSet = locationSelectionInfo.getScenarioInfo().getWhatIfScenarioDataSet();
            whatIfScenarioDataSet.deselectLocations(locationSelectionInfo.getSelectableLocations());
            whatIfScenarioDataSet.selectLocations(selectedLocations);
            whatIfScenarioDataSet.setChanged();
            scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
        }
    }

    /**
     * Sets selected locations.
     *
     * @param locations  locations
     */
    public void setSelectedLocations(final Locations locations) {
        // Brings the check boxes in line with the given locations, row by row, relying on row i
        // showing selectable location i as the model builds it. Only boxes whose state differs are
        // set, so each real change fires one itemStateChanged and unchanged rows fire none.
        if (locationSelectionInfo != null && table.getModel() instanceof LocationSelectionTableModel) {
            Locations selectableLocations = locationSelectionInfo.getSelectableLocations();
            int rowCount = table.getRowCount();
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                JCheckBox checkBox = (JCheckBox) table.getValueAt(rowIndex, 0);
                Location location = (Location) selectableLocations.get(rowIndex);
                boolean selected = locations.contains(location);
                if (checkBox.isSelected() != selected) checkBox.setSelected(selected);
            }
            table.invalidate();
            table.repaint();
        }
    }


    /**
     * Builds the panel holding the search button. The button opens a SearchDialog over this info's
     * selectable locations, passing in this panel, at a fixed size of 850 by 600 and centred on
     * the dialog's view.
     */
    public JPanel createButtonPanel() {

        JPanel buttonPanel = new JPanel();
        String searchString = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.tooltip.Search");
        ImageIcon icon = new ImageIcon(
                ScenarioEditorDialog.class.getResource("icons/find.png"));
        JButton searchButton = new JButton(new AbstractAction(searchString, icon) {
            public void actionPerformed(ActionEvent e) {
                final Locations selectableLocations = locationSelectionInfo.getSelectableLocations();
                SearchDialog search = new SearchDialog(scenarioEditorDialog, LocationSelectionPanel.this, selectableLocations);
                search.pack();
                search.setSize(new Dimension(850, 600));
                search.setLocationRelativeTo(scenarioEditorDialog.getView());
                search.validate();
                search.setVisible(true);
            }
        });

        buttonPanel.add(searchButton);
        return buttonPanel;
    }

    /**
     * Checks every highlighted row; each box that changes fires itemStateChanged.
     */
    private static class SelectAction extends AbstractAction {
        private final JTable table;

        SelectAction(final JTable table) {
            this.table = table;
            putValue(NAME, ScenarioEditorDialog.MESSAGES.getString("LocationSelectionPanel.Select"));
        }

        public void actionPerformed(final ActionEvent event) {
            int[] selectedRows = table.getSelectedRows();
            for (int selectedRow : selectedRows) {
                JCheckBox checkBox = (JCheckBox) table.getValueAt(selectedRow, 0);
                checkBox.setSelected(true);
            }
            table.invalidate();
            table.repaint();
        }
    }

    /**
     * Works like SelectAction but unchecks the highlighted rows.
     */
    private static class DeselectAction extends AbstractAction {
        private final JTable table;

        DeselectAction(final JTable table) {
            this.table = table;
            putValue(NAME, ScenarioEditorDialog.MESSAGES.getString("LocationSelectionPanel.Deselect"));
        }

        public void actionPerformed(final ActionEvent event) {
            int[] selectedRows = table.getSelectedRows();
            for (int selectedRow : selectedRows) {
                JCheckBox checkBox = (JCheckBox) table.getValueAt(selectedRow, 0);
                checkBox.setSelected(false);
            }
            table.invalidate();
            table.repaint();
        }
    }

    /**
     * Inverts each highlighted row on its own, so a mix of checked and unchecked rows stays mixed,
     * with every state reversed.
     */
    private static class ToggleAction extends AbstractAction {
        private final JTable table;

        ToggleAction(final JTable table) {
            this.table = table;
            putValue(NAME, ScenarioEditorDialog.MESSAGES.getString("LocationSelectionPanel.Toggle"));
        }

        public void actionPerformed(final ActionEvent event) {
            int[] selectedRows = table.getSelectedRows();
            for (int selectedRow : selectedRows) {
                JCheckBox checkBox = (JCheckBox) table.getValueAt(selectedRow, 0);
                checkBox.setSelected(!checkBox.isSelected());
            }
            table.invalidate();
            table.repaint();
        }
    }

    /**
     * One JCheckBox paints every cell. It copies the text, check state and tooltip of the cell's
     * model box and uses the table's selection colours for highlighted rows.
     */
    private static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

        CheckBoxRenderer() {
            setHorizontalAlignment(JCheckBox.CENTER);
        }

        public Component getTableCellRendererComponent(
                final JTable table,
                final Object value,
                final boolean isSelected,
                final boolean hasFocus,
                final int rowIndex,
                final int vColIndex) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            // Left alignment is applied on each render, overriding the centring set in the
            // constructor.
            setHorizontalAlignment(JCheckBox.LEFT);
            setText(((JCheckBox) value).getText());
            setSelected(((JCheckBox) value).isSelected());
            setToolTipText(((JCheckBox) value).getToolTipText());
            return this;
        }
    }
}
