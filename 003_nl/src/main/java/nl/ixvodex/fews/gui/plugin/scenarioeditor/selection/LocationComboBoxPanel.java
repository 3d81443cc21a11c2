/*
 * Shows a combo box where the user picks at most one location of an area selection, plus toolbar
 * buttons that import or clear a polygon shape file to use as the area instead.
 * setAreaSelectionInfo must be called first. It stores the info, builds a
 * LocationSelectionComboBoxModel with this panel as listener, and sets the button and combo state
 * from the scenario data set. Selection changes come back through contentsChanged, which rewrites
 * the data set's location selection, while the import and clear handlers write the polygon bytes.
 * Every path that edits the data set marks it changed and then calls the dialog's status-change
 * handler.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.selection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Swing dialog editor for combo box selections.
 *
 */
public final class LocationComboBoxPanel extends JPanel implements ListDataListener {
    /**
     * The log variable.
     */
    private static final Logger log = LogManager.getLogger();
    private final JComboBox selectionComboBox;
    private final JTextPane textPane;
    private final JPanel borderPanel;
    private final ScenarioEditorDialog scenarioEditorDialog;
    private final JButton polygonImportButton;
    private final JButton clearPolygonImportButton;
    /**
     * One chooser instance is reused for every import, and its title and filter are set again on
     * each use.
     */
    private final JFileChooser fileChooser = new FastFileChooser();
    /**
     * Null until setAreaSelectionInfo runs; contentsChanged checks for null, but the import and
     * clear handlers use it directly.
     */
    private AreaSelectionInfo areaSelectionInfo;

    /**
     * Constructor.
     *
     * @param scenarioEditorDialog scenarioEditorDialog
     */
    public LocationComboBoxPanel(final ScenarioEditorDialog scenarioEditorDialog) {
        this.scenarioEditorDialog = scenarioEditorDialog;

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        selectionComboBox = new JComboBox();
        splitPane.setDividerLocation(0.5);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(BorderLayout.CENTER, selectionComboBox);

        polygonImportButton = new JButton();
        polygonImportButton.setToolTipText("Import polygon from shape file (.shp)");
        JToolBar eastToolBar = new JToolBar();
        eastToolBar.add(polygonImportButton);
        polygonImportButton.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/import_polygon.png")));
        polygonImportButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                polygonImportButtonActionPerformed();
            }
        });
        clearPolygonImportButton = new JButton();
        clearPolygonImportButton.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/delete2.png")));
        clearPolygonImportButton.setToolTipText("Clear imported polygon");
        eastToolBar.add(clearPolygonImportButton);
        clearPolygonImportButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                clearPolygonImportButtonActionPerformed();
            }
        });
        centerPanel.add(BorderLayout.EAST, eastToolBar);

        selectionComboBox.setRenderer(new SelectionComboboxRenderer());
        borderPanel = new JPanel();
        splitPane.add(borderPanel);
        borderPanel.setLayout(new BorderLayout());
        borderPanel.add(BorderLayout.CENTER, centerPanel);

        JTabbedPane tabbedPane = new JTabbedPane();
        textPane = new JTextPane();
        splitPane.add(tabbedPane);
        tabbedPane.add(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Explain"), textPane);

        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, splitPane);
    }

    /**
     * Sets scenario info.
     *
     * @param areaSelectionInfo scenarioInfo
     */
    public void setAreaSelectionInfo(final AreaSelectionInfo areaSelectionInfo) {
        this.areaSelectionInfo = areaSelectionInfo;
        textPane.setText(areaSelectionInfo.getDescription());

        WhatIfScenarioDataSet whatIfScenarioDataSet = areaSelectionInfo.getScenarioInfo().getWhatIfScenarioDataSet();

        Locations locationSelection = whatIfScenarioDataSet.getLocationSelection();
        boolean importEnabled = !areaSelectionInfo.hideImportButton();
        polygonImportButton.setVisible(importEnabled);
        clearPolygonImportButton.setVisible(importEnabled);
        // The clear button is enabled only while the data set holds polygon bytes.
        clearPolygonImportButton.setEnabled(whatIfScenarioDataSet.getAreaSelectionBytes() != null);

        borderPanel.setBorder(BorderFactory.createTitledBorder(areaSelectionInfo.getName()));
        // The model takes its initial item from the data set's current selection and registers
        // this panel as a listener; JComboBox.setModel also registers the combo box itself on the
        // model.
        selectionComboBox.setModel(
            new LocationSelectionComboBoxModel(
                areaSelectionInfo.getSelectableLocations(),
                this,
                locationSelection));
        // An imported polygon replaces the location choice. Index 0 is Location.NONE, and moving
        // to it from another item fires contentsChanged, which clears this area's selectable
        // locations from the data set before the combo box is locked.
        if (importEnabled && whatIfScenarioDataSet.getAreaSelectionBytes() != null) {
            selectionComboBox.setSelectedIndex(0);
            selectionComboBox.setEnabled(false);
        } else {
            selectionComboBox.setEnabled(true);
        }
    }

    /**
     * The model in this package fires only contentsChanged, so this method and intervalRemoved
     * have nothing to handle.
     */
    @Override
    public void intervalAdded(final ListDataEvent e) {
    }

    @Override
    public void intervalRemoved(final ListDataEvent e) {
    }

    /**
     * Called by the combo model whenever its selected item changes. The event is not read; the
     * current item is taken from the combo box instead. Location.NONE clears every selectable
     * location of this area from the data set. Any other Location replaces them with that single
     * one, so at most one location of the area stays selected.
     */
    @Override
    public void contentsChanged(final ListDataEvent e) {
        if (areaSelectionInfo != null) {
            WhatIfScenarioDataSet whatIfScenarioDataSet = areaSelectionInfo.getScenarioInfo().getWhatIfScenarioDataSet();
            Object selectedItem = selectionComboBox.getSelectedItem();
            if (selectedItem instanceof Locations && selectedItem == Location.NONE || selectedItem == Location.NONE) {
                whatIfScenarioDataSet.deselectLocations(areaSelectionInfo.getSelectableLocations());
                whatIfScenarioDataSet.setChanged();
                scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
            } else if (selectedItem instanceof Location) {
                whatIfScenarioDataSet.deselectLocations(areaSelectionInfo.getSelectableLocations());
                whatIfScenarioDataSet.selectLocations(LocationUtils.asList(new Location[]{(Location) selectedItem}));
                whatIfScenarioDataSet.setChanged();
                scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
            }
        }
    }

    /**
     * Asks for a .shp file and imports it only on an approved, non-null choice. The combo is reset
     * to Location.NONE and disabled only after importPolygon returns, so a read failure is just
     * logged and leaves the location choice as it was.
     */
    private void polygonImportButtonActionPerformed() {

        // default title is Open
        fileChooser.setDialogTitle("Select shape file");
        // Only .shp files are offered, without the accept-all filter.
        fileChooser.setAcceptAllFileFilterUsed(false);

        SimpleFileFilter filter = new SimpleFileFilter(new String[]{"shp"}, "Polygon shape (.shp)");
        fileChooser.setFileFilter(filter);

        // show it
        int result = fileChooser.showOpenDialog(this);

        // if we have a response, which is not cancel
        if (result == JFileChooser.APPROVE_OPTION) {
            // retrieve the file
            File file = fileChooser.getSelectedFile();
            if (file != null) {
                try {
                    importPolygon(file);
                    selectionComboBox.setSelectedIndex(0);
                    selectionComboBox.setEnabled(false);
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * Stores the file's raw bytes, unparsed, as the data set's area selection, marks the data set
     * changed, notifies the dialog and enables clearing. An IOException from reading leaves the
     * data set untouched.
     */
    private void importPolygon(final File file) throws IOException {
        byte[] polygonData = FileUtils.readBytes(file);
        WhatIfScenarioDataSet whatIfScenarioDataSet = areaSelectionInfo.getScenarioInfo().getWhatIfScenarioDataSet();
        whatIfScenarioDataSet.setAreaSelectionBytes(polygonData);
        whatIfScenarioDataSet.setChanged();
        scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
        clearPolygonImportButton.setEnabled(true);
    }

    /**
     * Drops the polygon bytes and re-enables the combo box; the combo keeps showing Location.NONE
     * until the user picks a location.
     */
    private void clearPolygonImportButtonActionPerformed() {
        WhatIfScenarioDataSet whatIfScenarioDataSet = areaSelectionInfo.getScenarioInfo().getWhatIfScenarioDataSet();
        whatIfScenarioDataSet.setAreaSelectionBytes(null);
        clearPolygonImportButton.setEnabled(false);
        selectionComboBox.setEnabled(true);
        whatIfScenarioDataSet.setChanged();
        scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
    }


    /**
     * Shows Location.NONE as a localized no-selection text. Every other value is cast to Location,
     * and its tooltip is set on the whole list before the default label rendering.
     */
    private static final class SelectionComboboxRenderer extends DefaultListCellRenderer {

        SelectionComboboxRenderer() {
        }

        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected, boolean cellHasFocus) {
            if (value == Location.NONE) {
                value = ScenarioEditorDialog.MESSAGES.getString("LocationComboBoxPanel.NoSelection");
            } else {
                list.setToolTipText(((Location) value).getToolTipText());
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
}
