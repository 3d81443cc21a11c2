/*
 * Swing panel inside the transformation dialog that lets the user pick one location or a group of
 * locations of a scenario variable, attach a calculation formula or a typical profile to them, and
 * see the transformations already present. setLocations must run before anything else: it stores
 * the variable's full location list and the subset that already has transformations, rebuilds the
 * selection combo box, sets which controls are visible and fills the table. The calculator and
 * profile buttons gather the chosen locations, may ask before replacing an existing
 * transformation, open an editor dialog, then replace each location's transformation through
 * TransformationManager and rebuild the table. Table rows, viewButtons and locationLabels all
 * share the index order of existingTransformations.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.castor.EditorVariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel.TransformationType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.VariableTransformationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.formulaeditor.CalculationEditor;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.JTableButtonRenderer;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.SimpleObjectTableModel;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.swing.JTableButtonMouseListener;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

/**
 * Holds no data until setLocations is called. Every list field below is null before then, and most
 * methods read them without a null check.
 */
public final class LocationDetailsPanel extends JPanel {
    /**
     * Error paths log a short message at info level and the exception only at debug level, then
     * report to the user with a dialog.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Normal, pressed and selected icons for the per-row view buttons. They are loaded once here
     * and shared by every button that populateExistingTransformationsPanel creates.
     */
    private final ImageIcon viewIcon;
    private final ImageIcon viewPressedIcon;
    private final ImageIcon viewSelectedIcon;
    /**
     * Normal, pressed and selected icons for the per-row delete buttons, shared in the same way as
     * the view icons.
     */
    private final ImageIcon delIcon;
    private final ImageIcon delPressedIcon;
    private final ImageIcon delSelectedIcon;
    private final TransformationDialog transformationDialog;
    /**
     * Created once per panel from the scenario editor dialog. It is also handed to every delete
     * button, so edits from the buttons and from the row delete controls go through the same
     * manager.
     */
    private final TransformationManager transformationManager;
    private final ScenarioEditorDialog scenarioEditorDialog;
    private final JButton calcButton;
    private final JPanel controlsPanel;
    private final JScrollPane existingTransformationsScrollPane;
    private final JLabel persistentLabel;
    private final JButton profileButton;
    private final JButton profileEditButton;
    private final JButton searchButton;
    /**
     * Its model holds one entry per location of the variable, plus at most one
     * MultipleLocationSelection appended by setSelectedLocations.
     */
    private final JComboBox selectionComboBox;

    /**
     * Every location of the current variable, taken from
     * VariableTransformationInfo.getLocationInfoList. It feeds the combo box model and the search
     * button.
     */
    private List<TransformationLocationInfo> transformationLocationInfoList;
    /**
     * Locations that currently carry a transformation. Its order is the row order of the table,
     * and addTransformation appends to it without adding duplicates.
     */
    private List<TransformationLocationInfo> existingTransformations;
    private VariableTransformationInfo variableTransformationInfo;
    /**
     * View button of each table row, at the same index as the row. It is rebuilt on every table
     * refresh, so indexes stay valid only until the next populateExistingTransformationsPanel
     * call.
     */
    private List<JButton> viewButtons;
    /**
     * toString text of each row's location, parallel to viewButtons. updateGraph uses it to find
     * rows by name.
     */
    private List<String> locationLabels;

    /**
     * Builds and lays out all components but loads no location data. Callers must follow with
     * setLocations before the panel is used.
     */
    public LocationDetailsPanel(final TransformationDialog transformationDialog, final ScenarioEditorDialog scenarioEditorDialog) {
        this.transformationDialog = transformationDialog;
        this.scenarioEditorDialog = scenarioEditorDialog;
        // Each panel gets its own manager, created from the scenario editor dialog.
        transformationManager = new TransformationManager(scenarioEditorDialog);
        
        JPanel newTransformationPanel = new JPanel();
        controlsPanel = new JPanel();
        selectionComboBox = new JComboBox();
        calcButton = new JButton();
        profileButton = new JButton();
        profileEditButton = new JButton();
        final ImageIcon findIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/find.png"));
        // transformationLocationInfoList is still unset at this point. setLocations hands the real
        // list to this button later through SearchLocationsButton.setLocations.
        searchButton = new SearchLocationsButton(transformationDialog, scenarioEditorDialog, findIcon, transformationLocationInfoList);
        persistentLabel = new JLabel();
        JPanel existingTransformationsPanel = new JPanel();
        existingTransformationsScrollPane = new JScrollPane();
        JPanel titlePanel = new JPanel();
        JLabel locTitleLabel = new JLabel();
        JLabel transTitleLabel = new JLabel();

        final ImageIcon warningIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/warning.png"));
        this.viewIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/line-chart.png"));
        this.viewPressedIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/line-chart-pressed.png"));
        this.viewSelectedIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/line-chart-selected.png"));
        this.delIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/del.png"));
        this.delPressedIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/del-pressed.png"));
        this.delSelectedIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/del-selected.png"));

        newTransformationPanel.setBorder(BorderFactory.createTitledBorder("New Transformation"));

        // The renderer sets a tooltip that lists the member names of a group selection. The key
        // listener adds type-ahead search over the combo entries.
        selectionComboBox.setRenderer(new SelectionComboboxRenderer(selectionComboBox));
        selectionComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        // Every selection change, whether from the user or from setSelectedItem calls in this
        // class, refreshes the description shown in the transformation dialog.
        selectionComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                selectionComboBoxActionPerformed();
            }
        });

        // The three action buttons are drawn as bare icons with no border or background. Only the
        // calculator button also has rollover enabled.
        calcButton.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/calculator.png")));
        calcButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Calc"));
        calcButton.setBorder(null);
        calcButton.setBorderPainted(false);
        calcButton.setContentAreaFilled(false);
        calcButton.setRolloverEnabled(true);
        calcButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                calcButtonActionPerformed();
            }
        });

        profileButton.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/table_new.png")));
        profileButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Profile"));
        profileButton.setBorder(null);
        profileButton.setBorderPainted(false);
        profileButton.setContentAreaFilled(false);
        profileButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                profileButtonActionPerformed();
            }
        });

        profileEditButton.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/table_edit.png")));
        profileEditButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.EditProfile"));
        profileEditButton.setBorder(null);
        profileEditButton.setBorderPainted(false);
        profileEditButton.setContentAreaFilled(false);
        profileEditButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                profileMultiEditButtonActionPerformed();
            }
        });

        GroupLayout controlsPanelLayout = new GroupLayout(controlsPanel);
        controlsPanel.setLayout(controlsPanelLayout);
        // The combo box starts at 508 pixels wide and takes all spare width. The four buttons keep
        // their preferred size at the right of the row.
        controlsPanelLayout.setHorizontalGroup(
            controlsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, controlsPanelLayout.createSequentialGroup()
                .add(selectionComboBox, 0, 508, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(searchButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(calcButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(profileButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(profileEditButton)
                .addContainerGap()
            )
        );
        controlsPanelLayout.setVerticalGroup(
            controlsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(controlsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(profileEditButton)
                .add(profileButton)
                .add(calcButton)
                .add(selectionComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(searchButton)
            )
        );

        // This warning label replaces the controls row when the scenario data set is persistent;
        // configureNewLocationComponents switches between the two.
        persistentLabel.setIcon(warningIcon);
        persistentLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.persistent"));

        GroupLayout newTransformationPanelLayout = new GroupLayout(newTransformationPanel);
        newTransformationPanel.setLayout(newTransformationPanelLayout);
        newTransformationPanelLayout.setHorizontalGroup(
            newTransformationPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(newTransformationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(newTransformationPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(controlsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(persistentLabel)
                )
                .addContainerGap()
            )
        );
        newTransformationPanelLayout.setVerticalGroup(
            newTransformationPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(newTransformationPanelLayout.createSequentialGroup()
                .add(controlsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(persistentLabel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        existingTransformationsPanel.setBorder(BorderFactory.createTitledBorder("Existing Transformations"));

        locTitleLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
        locTitleLabel.setFont(ScenarioEditorDialog.TITLEFONT);
        locTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        locTitleLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Location"));
        locTitleLabel.setOpaque(true);

        transTitleLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
        transTitleLabel.setFont(ScenarioEditorDialog.TITLEFONT);
        transTitleLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Transformation"));
        transTitleLabel.setOpaque(true);

        // This title panel is only the first view of the scroll pane.
        // populateExistingTransformationsPanel replaces it with the table, whose own headers show
        // the same titles.
        GroupLayout titlePanelLayout = new GroupLayout(titlePanel);
        titlePanel.setLayout(titlePanelLayout);
        titlePanelLayout.setHorizontalGroup(
            titlePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(titlePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(locTitleLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(transTitleLabel)
                .add(472, 472, 472)
            )
        );
        titlePanelLayout.setVerticalGroup(
            titlePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(titlePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(titlePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(locTitleLabel)
                    .add(transTitleLabel)
                )
                .addContainerGap(198, Short.MAX_VALUE)
            )
        );

        // Overwritten by setViewportView in populateExistingTransformationsPanel as soon as
        // setLocations runs.
        existingTransformationsScrollPane.setViewportView(titlePanel);

        GroupLayout existingTransformationsPanelLayout = new GroupLayout(existingTransformationsPanel);
        existingTransformationsPanel.setLayout(existingTransformationsPanelLayout);
        // The scroll pane starts at 621 by 94 pixels and grows in both directions with the panel.
        existingTransformationsPanelLayout.setHorizontalGroup(
            existingTransformationsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(existingTransformationsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(existingTransformationsScrollPane, GroupLayout.DEFAULT_SIZE, 621, Short.MAX_VALUE)
                .addContainerGap()
            )
        );
        existingTransformationsPanelLayout.setVerticalGroup(
            existingTransformationsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(existingTransformationsPanelLayout.createSequentialGroup()
                .add(existingTransformationsScrollPane, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                .addContainerGap()
            )
        );

        GroupLayout locationDetailsPanelLayout = new GroupLayout(this);
        setLayout(locationDetailsPanelLayout);
        locationDetailsPanelLayout.setHorizontalGroup(
            locationDetailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, locationDetailsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(locationDetailsPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, existingTransformationsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, newTransformationPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
                .addContainerGap()
            )
        );
        // The new-transformation section keeps its preferred height. The existing-transformations
        // section takes all remaining vertical space.
        locationDetailsPanelLayout.setVerticalGroup(
            locationDetailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(locationDetailsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(newTransformationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(existingTransformationsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()
            )
        );

    }

    /**
     * Must run after resetSelectionComboBoxModel, because setSelectedIndex(0) selects the first
     * entry of the freshly built model.
     */
    private void configureNewLocationComponents() {
        // The value is negated: this flag is true when the scenario data set is not persistent.
        // The controls row is shown only then, and the warning label only for persistent data
        // sets.
        final boolean isPersistent = !variableTransformationInfo.getScenarioInfo().getWhatIfScenarioDataSet().isPersistent();
        // With a single location there is nothing to search for or choose, so the search button is
        // hidden and the combo box is disabled.
        final boolean isPluralLocations = transformationLocationInfoList.size() > 1;

        searchButton.setVisible(isPluralLocations);
        controlsPanel.setVisible(isPersistent);
        persistentLabel.setVisible(!isPersistent);

        // The enabled states are set only when the controls are visible. Each editor button needs
        // its variable: calculator needs the user variable, and both profile buttons need the
        // typical variable.
        if (isPersistent) {
            selectionComboBox.setEnabled(isPluralLocations);
            selectionComboBox.setSelectedIndex(0);
            calcButton.setEnabled(transformationDialog.getUserVar() != null);
            profileButton.setEnabled(transformationDialog.getTypicalVar() != null);
            profileEditButton.setEnabled(transformationDialog.getTypicalVar() != null);
        }
    }

    /**
     * Callers pass the locations whose transformations were just written through the manager.
     * Locations already present keep their row, and new ones are appended.
     */
    private void addTransformation(final List<TransformationLocationInfo> locations) {
        for (TransformationLocationInfo info : locations) {
            if (!existingTransformations.contains(info)) {
                existingTransformations.add(info);
            }
        }

        // Rebuilds viewButtons, so the click loop below must come after this call to use the new
        // buttons.
        populateExistingTransformationsPanel();

        // Only a single location is made the combo selection. After a group edit the group entry
        // stays selected.
        if (locations.size() == 1) {
            setSelectedLocation(locations.get(0));
        }

        // Tells the scenario editor that the set of transformed locations changed, then relays out
        // and repaints this panel.
        scenarioEditorDialog.triggerLocationsChanged();
        refresh();
        validate();
        repaint();

        // Clicks the view button of the row holding the first given location, which shows its
        // graph. For example, if locations = [B] and existingTransformations = [A, B], the button
        // of row 1 is clicked.
        for (int i = 0; i < existingTransformations.size(); i++) {
            if (existingTransformations.get(i).equals(locations.get(0)))
                viewButtons.get(i).doClick();
        }
    }

    /**
     * Drops the row for location, rebuilds the table and selects location in the combo box.
     * Selecting it fires the combo listener, so the description shows the location without its
     * transformation.
     */
    void removeTransformation(final TransformationLocationInfo location) {
        existingTransformations.remove(location);
        populateExistingTransformationsPanel();
        setSelectedLocation(location);

        scenarioEditorDialog.triggerLocationsChanged();
        refresh();
        validate();
        repaint();
    }

    /**
     * Replaces the table with a new one built from existingTransformations, one row each. Column 0
     * holds the location object, column 1 the word for Profile or the calculation formula, and
     * columns 2 and 3 hold view and delete buttons.
     */
    private void populateExistingTransformationsPanel() {
        final String[] columnNames = new String[4];
        columnNames[0] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Location");
        columnNames[1] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Transformation");
        columnNames[2] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.View");
        columnNames[3] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Delete");

        final int rowCount = existingTransformations.size();
        final SimpleObjectTableModel model = new SimpleObjectTableModel(columnNames, rowCount);
        // Read once so that the delete buttons of every row share the same persistence check.
        final WhatIfScenarioDataSet dataSet = variableTransformationInfo.getScenarioInfo().getWhatIfScenarioDataSet();

        // New lists replace the old ones, so any button references taken from an earlier build are
        // stale after this call.
        locationLabels = new ArrayList<String>();
        viewButtons = new ArrayList<JButton>();
        final List<DeleteTransformationButton> deleteButtons = new ArrayList<DeleteTransformationButton>();

        int nOfRow = 0;
        for (TransformationLocationInfo info : existingTransformations) {
            model.setValueAt(info, nOfRow, 0);
            locationLabels.add(info.toString());

            // A profile row shows a fixed localized label rather than data. Any other type shows
            // its formula text.
            final AddedLocation location = info.getAddedLocation();
            if (location.getType() == TransformationType.PROFILE)
                model.setValueAt(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Profile"), nOfRow, 1);
            else
                model.setValueAt(location.getFormula(), nOfRow, 1);

            final ViewLocationDetailsButton viewButton = new ViewLocationDetailsButton(this, viewIcon, viewSelectedIcon, viewPressedIcon, info);
            model.setValueAt(viewButton, nOfRow, 2);
            viewButtons.add(viewButton);

            final DeleteTransformationButton deleteButton = new DeleteTransformationButton(this, delIcon, delSelectedIcon, delPressedIcon, info, transformationManager);
            // Delete buttons are hidden when the data set is persistent, matching the read-only
            // state set by configureNewLocationComponents.
            deleteButton.setVisible(!dataSet.isPersistent());
            deleteButtons.add(deleteButton);
            model.setValueAt(deleteButton, nOfRow, 3);

            nOfRow++;
        }

        final JTable table = new JTable(model);
        table.setRowSelectionAllowed(false);
        // Row height follows the icon of the delete button in the last column plus 4 pixels. For
        // example, a 16-pixel icon gives 20-pixel rows. An empty table keeps the default height.
        if (table.getRowCount() > 0) {
            final Object buttonObj = table.getValueAt(0, table.getColumnCount() - 1);
            if (buttonObj instanceof JButton) {
                final Icon icon = ((JButton) buttonObj).getIcon();
                if (icon != null) {
                    table.setRowHeight(icon.getIconHeight() + 4);
                }
            }
        }
        // JTable has no button renderer of its own. The wrapper draws button cells as buttons and
        // falls back to the table's renderer, and the mouse listener forwards clicks on button
        // cells to the buttons.
        final TableCellRenderer renderer = table.getDefaultRenderer(JButton.class);
        table.setDefaultRenderer(JButton.class, new JTableButtonRenderer(renderer));
        table.addMouseListener(new JTableButtonMouseListener(table));

        existingTransformationsScrollPane.setViewportView(table);
    }

    /**
     * Shared error dialog for profile editing started without a usable single profile location.
     */
    private void showWarningMesssageNoProfileSelected() {
        JOptionPane.showMessageDialog(scenarioEditorDialog.getView(),
                                      ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchMultiEdit.noProfile"),
                                      ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.error.title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Opens the profile editor for the existing profile transformations that match the selected profile.
     */
    private void profileMultiEditButtonActionPerformed() {
        // A group selection or no single location selected counts as no profile selected.
        final Object currentSelection = selectionComboBox.getSelectedItem();
        // A group entry or an empty selection is rejected with an error. A single location with no
        // transformation yet passes, and is then only a reference that profileMultiEdit will not
        // find.
        if ((currentSelection instanceof MultipleLocationSelection) || !(currentSelection instanceof TransformationLocationInfo)) {
            showWarningMesssageNoProfileSelected();
            return;
        }

        final TransformationLocationInfo touchedLocation = (TransformationLocationInfo) currentSelection;
        // A location carrying a calculation is rejected. Only a profile location or a location
        // with no transformation may start the multi-edit.
        if (touchedLocation.getAddedLocation() != null) {
            if (touchedLocation.getAddedLocation().getType() != TransformationType.PROFILE) {
                showWarningMesssageNoProfileSelected();
                return;
            }
        }
        //get all the profiles involved
        List<TransformationLocationInfo> locations = prepareProfileLocations(touchedLocation);
        // A null result means no profile transformations exist, and nothing happens with no
        // message.
        if (locations == null) {
            return;
        }

        // transform list of locations into a Locations object
        final Locations zoneLocations = ScenarioUtils.toLocations(locations);
        // Stops silently when the gathered locations turn into no zone locations.
        if (zoneLocations.isEmpty()) {
            return;
        }
        profileMultiEdit(locations, touchedLocation);
    }

    /**
     * Opens the typical profile editor for the selected location or locations.
     */
    private void profileButtonActionPerformed() {
        // A null result means the user was told there is no selection, or cancelled the replace
        // prompt.
        List<TransformationLocationInfo> locations = prepareLocations(TransformationType.PROFILE);
        if (locations == null) {
            return;
        }

        // transform list of locations into a Locations object
        final Locations zoneLocations = ScenarioUtils.toLocations(locations);
        if (zoneLocations.isEmpty()) {
            return;
        }
        final Object currentSelection = selectionComboBox.getSelectedItem();
        // A group goes to the multi-profile editor with no reference profile, so all its locations
        // are edited together. A single location goes to the single editor, which can seed from
        // its existing profile.
        if (currentSelection instanceof MultipleLocationSelection) {
            profileMultiEdit(locations, null);
        }
        else {
            profileEdit(zoneLocations, locations);
        }
    }

    /**
     * Builds one profile data set per location, shows them all in the multi-profile editor, then
     * writes back each result. needToMatch is a reference location: only locations whose profile
     * type and relative view period equal its own are edited. A null reference, or one that is not
     * in locs, keeps all of them.
     */
    private void profileMultiEdit(List<TransformationLocationInfo> locs, TransformationLocationInfo needToMatch) {
        final Map<TransformationLocationInfo, Boolean> isEmpty;

        final EditorVariableComplexType userVar = transformationDialog.getTypicalVar();
        final VariableComplexType variable = userVar.getVariable();
        TimeSeriesSet timeSeriesSet;
        try {
            // The typical variable's time series set is built in GMT. If it cannot be built, the
            // edit stops with an error dialog before any location is touched.
            timeSeriesSet = TimeSeriesSet.createFromCastor(variable.getTimeSeriesSet(), scenarioEditorDialog.getRegionConfig(), TimeZoneUtils.GMT, ConfigFile.NONE);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(scenarioEditorDialog.getView(),
                                          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchProfile.timeseries"),
                                          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.error.title"), JOptionPane.ERROR_MESSAGE);
            if (log.isDebugEnabled())
                log.debug("Exception thrown while launching profile editor: " + e);
            return;
        }

        Map<TransformationLocationInfo, WhatIfScenarioTypicalProfileDataSet> newProfiles = new LinkedHashMap<>();
        isEmpty = new LinkedHashMap<>();

        final String variableId = variable.getVariableId();
        WhatIfScenarioTypicalProfileDataSet touchedProfileDataSet = null;
        // The same map is passed to createSubSet for every location in the loop below.
        final Map<Integer, TimeSeriesSet> seen = new HashMap<>();
        for (TransformationLocationInfo info : locs) {
            final AddedLocation addedLocation = info.getAddedLocation();
            final WhatIfScenarioDataSet dataSet = info.getDataSet();
            final String variableLocationId = info.getVariableLocationId(variableId);
            // The existing profile is looked up by the location's variable id, then by that id
            // plus the suffix _grid when the plain id finds none.
            WhatIfScenarioTypicalProfileDataSet profileDataSet = TransformationManager.getTypicalProfileDataSet(dataSet, variableLocationId);
            if (profileDataSet == null) {
                profileDataSet = TransformationManager.getTypicalProfileDataSet(dataSet, variableLocationId + "_grid");
            }

            List<TransformationLocationInfo> currentLoc = new ArrayList<>();
            currentLoc.add(info);
            // create sub-setted timeSeriesSets
            final TimeSeriesSet subset = timeSeriesSet.createSubSet(ScenarioUtils.toLocations(currentLoc), seen);
            try {
                final RegionParameters regionParameters = scenarioEditorDialog.getRegionConfig().getParameters();
                final String yearsParameterId = userVar.getYearsParameterId();
                // Years are included when the variable names a years parameter and the location
                // has no profile yet or has one of type 2. For example, with a years parameter and
                // an existing type 1 profile, includeYears is false and the new set keeps type 1.
                // With no existing profile it becomes type 2.
                final boolean includeYears = (yearsParameterId != null && (profileDataSet == null || profileDataSet.getProfileType() == 2));

                final TimeSeriesSet parametersSet = subset.createForParameter(includeYears ? regionParameters.get(yearsParameterId == null ? "Year" : yearsParameterId) : subset.getParameter());

                final TimeSeriesArray sourceTimeSeriesArray = profileDataSet == null ? null : profileDataSet.getTimeSeriesArray();
                // Profile type 2 when years are included, otherwise the existing profile's type,
                // or 0 when there is none.
                final int sourceProfileType = (includeYears ? 2 : (profileDataSet == null ? 0 : profileDataSet.getProfileType()));

                // The new set is seeded with the old profile's values when one exists, and takes
                // no factor data in multi-edit.
                profileDataSet = new WhatIfScenarioTypicalProfileDataSet(variableId, sourceTimeSeriesArray, parametersSet, null, null, true);
                profileDataSet.setProfileType(sourceProfileType);
            }
            catch (Exception e) {
                log.info("An error occurred while obtaining timeseries information for selection. " +
                         "There may be problems viewing the chart for this location.");
                if (log.isDebugEnabled())
                    log.debug("Exception details: " + e);
                JOptionPane.showMessageDialog(scenarioEditorDialog.getView(),
                                              ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchProfileEditor"));
                return;
            }
            if (profileDataSet != null) {
                // Compared by identity: the reference is found only if the same
                // TransformationLocationInfo object is in locs.
                if (info == needToMatch) touchedProfileDataSet = profileDataSet;
                isEmpty.put(info, profileDataSet.isEmpty());
                newProfiles.put(info, profileDataSet);
            }
        }
        List<TransformationLocationInfo> matching = new ArrayList<TransformationLocationInfo>();
        Iterator<TransformationLocationInfo> iter = newProfiles.keySet().iterator();
        while (iter.hasNext()) {
            TransformationLocationInfo info = iter.next();
            WhatIfScenarioTypicalProfileDataSet profileDataSet = newProfiles.get(info);
            // With no reference profile every location matches. Otherwise a location needs the
            // same profile type and the same relative view period as the reference.
            if (touchedProfileDataSet == null) {
                matching.add(info);
                continue;
            }
            if (profileDataSet.getProfileType() == touchedProfileDataSet.getProfileType() &&
                profileDataSet.getTimeSeriesSet().getRelativeViewPeriod() == touchedProfileDataSet.getTimeSeriesSet().getRelativeViewPeriod()) {
                matching.add(info);
            }
        }
        // Non-matching locations are taken out of the maps before the editor opens, so they are
        // neither shown nor changed.
        for (TransformationLocationInfo info : locs) {
            if (!matching.contains(info)) {
                newProfiles.remove(info);
                isEmpty.remove(info);
            }

        }
        // The editor edits the data sets in newProfiles in place. They are read back for emptiness
        // right after this call returns.
        scenarioEditorDialog.displayUserProfiles(newProfiles, true);
        final List<TransformationLocationInfo> locationsToAdd = new ArrayList<>();
        // Each old transformation is removed first. A non-empty result is stored as a new typical
        // profile, and an empty result removes the location's row and refreshes its description.
        for (TransformationLocationInfo info : matching) {
            transformationManager.removeTransformation(info);
            WhatIfScenarioTypicalProfileDataSet profileDataSet = newProfiles.get(info);
            if (!profileDataSet.isEmpty()) {
                transformationManager.addTypicalProfile(info, profileDataSet, userVar);
                locationsToAdd.add(info);
            }
            else {
                removeTransformation(info);
                updateDescriptions(info);
            }
        }
        // addTransformation also rebuilds and refreshes the table. Only a pure removal needs the
        // plain refresh.
        if (!locationsToAdd.isEmpty())
            addTransformation(locationsToAdd);
        else
            refresh();

    }

    /** Open profile edit for the zoneLocation */
    private void profileEdit(final Locations zoneLocations, final List<TransformationLocationInfo> locations) {
        // Single-location or multi-location profile editing in one editor. All given locations
        // receive the same edited profile.
        final EditorVariableComplexType editorVar = transformationDialog.getTypicalVar();
        final VariableComplexType variable = editorVar.getVariable();

        TimeSeriesSet timeSeriesSet;
        TimeSeriesSet parametersSet;
        TimeSeriesArray sourceTimeSeriesArray = null; // Used to seed profile-editor-graph-shape

        try {
            // One subset covering every given location is built with a fresh map. A failure here
            // stops with an error dialog before anything is changed.
            timeSeriesSet = TimeSeriesSet.createFromCastor(variable.getTimeSeriesSet(), scenarioEditorDialog.getRegionConfig(), TimeZoneUtils.GMT, ConfigFile.NONE)
                                         .createSubSet(zoneLocations, new HashMap<Integer, TimeSeriesSet>());
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(scenarioEditorDialog.getView(),
                                          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchProfile.timeseries"),
                                          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.error.title"), JOptionPane.ERROR_MESSAGE);
            if (log.isDebugEnabled())
                log.debug("Exception thrown while launching profile editor: " + e);
            return;
        }

        WhatIfScenarioTypicalProfileDataSet typicalProfileDataSet = null;
        final String variableId = variable.getVariableId();

        // single selection, check profile
        if (locations.size() == 1) {
            final TransformationLocationInfo touchedLocation = locations.get(0);
            final AddedLocation addedLocation = touchedLocation.getAddedLocation();

            if (addedLocation != null) {
                if (addedLocation.getType() == TransformationType.PROFILE) {                    // A typical profile transformation exists for this location
                    final WhatIfScenarioDataSet dataSet = touchedLocation.getDataSet();
                    final String variableLocationId = touchedLocation.getVariableLocationId(variableId);

                    // Get profile from transformation and use it as seed in profile editor
                    typicalProfileDataSet = TransformationManager.getTypicalProfileDataSet(dataSet, variableLocationId);

                    // Same lookup order as in profileMultiEdit: the plain variable location id
                    // first, then the id with the suffix _grid.
                    if (typicalProfileDataSet == null)
                        typicalProfileDataSet = TransformationManager.getTypicalProfileDataSet(dataSet, variableLocationId + "_grid");
                }
            }
        }
        WhatIfScenarioTypicalProfileDataSet profileDataSet;
        String yearsParameterId;
        Parameter includeParameter;

        try {
            RegionParameters regionParameters = scenarioEditorDialog.getRegionConfig().getParameters();
            yearsParameterId = editorVar.getYearsParameterId();
            // Years are included when a years parameter is configured and there is no seed profile
            // or the seed is type 2. The profile type follows the same rule as in
            // profileMultiEdit: 2 with years, else the seed's type, else 0.
            final boolean includeYears = yearsParameterId != null && (typicalProfileDataSet == null || typicalProfileDataSet.getProfileType() == 2);
            final String factorParameterId = editorVar.getFactorParameterId();

            includeParameter = includeYears ? regionParameters.get(yearsParameterId == null ? "Year" : yearsParameterId) : timeSeriesSet.getParameter();

            parametersSet = timeSeriesSet.createForParameter(includeParameter);
            Parameter factorParameter = regionParameters.get(factorParameterId == null ? "factor" : factorParameterId);
            // Factor data is built only when the variable names a factor parameter. Seed factor
            // values are taken only when there is also an existing profile to copy from.
            TimeSeriesSet factorSet = factorParameterId == null ? null : timeSeriesSet.createForParameter(factorParameter);
            sourceTimeSeriesArray = typicalProfileDataSet == null ? null : typicalProfileDataSet.getTimeSeriesArray();
            TimeSeriesArray factorTimeSeriesArray = (factorParameterId == null || typicalProfileDataSet == null ? null : typicalProfileDataSet.getFactorsArray());
            int sourceProfileType = (includeYears ? 2 : (typicalProfileDataSet == null ? 0 : typicalProfileDataSet.getProfileType()));

            profileDataSet = new WhatIfScenarioTypicalProfileDataSet(variableId, sourceTimeSeriesArray, parametersSet, factorTimeSeriesArray, factorSet, true);
            profileDataSet.setProfileType(sourceProfileType);
        }
        catch (Exception e) {
            log.info("An error occurred while obtaining timeseries information for selection. " +
                     "There may be problems viewing the chart for this location.");
            if (log.isDebugEnabled())
                log.debug("Exception details: " + e);
            JOptionPane.showMessageDialog(scenarioEditorDialog.getView(),
                                          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchProfileEditor"));
            return;
        }

        // Emptiness is checked before and after the editor runs. If the profile was empty and is
        // still empty, nothing is written.
        final boolean isEmpty = profileDataSet.isEmpty();
        // The years parameter id is passed only when a years parameter is configured and a
        // parameter was resolved. Otherwise the editor gets null.
        scenarioEditorDialog.displayUserProfile(profileDataSet, (yearsParameterId == null || includeParameter == null ? null : includeParameter.getId()));

        final boolean nowEmpty = profileDataSet.isEmpty();
        if (isEmpty && nowEmpty)
            return;

        // update each location with new (edited or empty) profile
        for (TransformationLocationInfo location : locations) {
            transformationManager.removeTransformation(location);
            if (!nowEmpty) {
                transformationManager.addTypicalProfile(location, profileDataSet, editorVar);
            }
            else {
                removeTransformation(location);
                updateDescriptions(location);
            }
        }

        if (!nowEmpty)
            addTransformation(locations);
        else
            refresh();
    }

    /**
     * Opens the formula editor dialog so the user may build a calculation in the
     * scenario.
     */
    private void calcButtonActionPerformed() {
        // A null result means there was no selection or the user cancelled the replace prompt.
        List<TransformationLocationInfo> locations = prepareLocations(TransformationType.CALCULATION);
        if (locations == null) {
            return;
        }

        try {
            // Gives the user variable's time series set and the region configuration to
            // ScenarioUtils for the chosen locations. Any exception stops here with an error
            // dialog, before the formula editor opens.
            ScenarioUtils.copyTimeSeriesSetFromComplexType(getTransformationPanel().getUserVar().getVariable().getTimeSeriesSet(), locations, scenarioEditorDialog.getRegionConfig());
        }
        catch (Exception e) {
            if (log.isDebugEnabled())
                log.debug("Exception thrown while launching formula editor: " + e);
            JOptionPane.showMessageDialog(scenarioEditorDialog.getView(),
                                          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchFormula.timeseries"),
                                          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.error.title"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }


        String formulaEditFormula = null;
        // Only a single location that already has a calculation passes its formula to the editor.
        // Otherwise the editor starts with no formula.
        if (locations.size() == 1) {        //A calculation may already exist for this location
            AddedLocation addedLocation = locations.get(0).getAddedLocation();
            if (addedLocation != null && TransformationType.CALCULATION == addedLocation.getType()) {
                formulaEditFormula = addedLocation.getFormula();
            }
        }

        final EditorVariableComplexType userVar = transformationDialog.getUserVar();
        final CalculationEditor formulaEdit = new CalculationEditor(scenarioEditorDialog, userVar, formulaEditFormula);
        formulaEdit.pack();
        formulaEdit.setLocationRelativeTo(scenarioEditorDialog.getView());
        formulaEdit.validate();
        formulaEdit.setVisible(true);

        // The response is read right after setVisible returns. Only YES_OPTION applies the
        // formula; any other answer leaves every location unchanged.
        final int response = formulaEdit.getResponse();
        if (JOptionPane.YES_OPTION != response) {
            return;
        }

        final String formula = formulaEdit.getCalculation();
        // The same formula replaces the transformation of every chosen location, including one
        // that held a profile the user agreed to replace.
        for (TransformationLocationInfo info : locations) {
            transformationManager.removeTransformation(info);
            transformationManager.addCalculation(info, formula, userVar);
        }
        addTransformation(locations);

        transformationDialog.selectGraphTab();
    }

    /**
     * Returns all existing transformations that are typical profiles.
     *
     * @param touchedLocation the currently selected location
     *
     * @return a list of locations or null if there are none
     */
    private List<TransformationLocationInfo> prepareProfileLocations(final TransformationLocationInfo touchedLocation) {
        // Takes every row of existingTransformations whose transformation is a typical profile, in
        // table order.
        final List<TransformationLocationInfo> locations = new ArrayList<TransformationLocationInfo>();
        for (TransformationLocationInfo info : existingTransformations) {
            AddedLocation location = info.getAddedLocation();
            if (location != null && location.getType() == TransformationType.PROFILE) {
                locations.add(info);
            }
        }

        // hasNoLocations only reacts to null, which this list never is. An empty result therefore
        // returns null with no message.
        if (locations.isEmpty() || hasNoLocations(locations)) {
            return null;
        }
        return locations;
    }

    /**
     * Turns the combo selection into a list: one location, or the members of a group entry.
     * Returns null after telling the user when nothing usable is selected, or when the user
     * declines to replace existing transformations.
     */
    private List<TransformationLocationInfo> prepareLocations(final TransformationType transformation) {
        final Object currentSelection = selectionComboBox.getSelectedItem();
        List<TransformationLocationInfo> locations = null;
        if (currentSelection instanceof TransformationLocationInfo) {
            locations = new ArrayList<TransformationLocationInfo>();
            locations.add((TransformationLocationInfo) currentSelection);
        }
        else if (currentSelection instanceof MultipleLocationSelection) {
            locations = ((MultipleLocationSelection) currentSelection).getLocations();
        }

        if (hasNoLocations(locations)) {
            return null;
        }
        if (hasExistingCalculationOrProfile(transformation, locations)) {
            return null;
        }

        return locations;
    }

    /**
     * Only null counts as no locations; an empty list passes. The message dialog is shown as a
     * side effect of the check.
     */
    private boolean hasNoLocations(final List<TransformationLocationInfo> locations) {
        if (locations == null) {
            JOptionPane.showMessageDialog(scenarioEditorDialog.getView(),
                                          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.noLocation"));
            return true;
        }
        return false;
    }

    /**
     * Returns true when the caller must stop, which is when the user did not press OK on a replace
     * prompt. A response of 0 is OK; Cancel or closing the dialog both stop the caller.
     */
    private boolean hasExistingCalculationOrProfile(final TransformationType transformation, final List<TransformationLocationInfo> locations) {
        boolean hasExistingCalc = false;
        boolean hasExistingProfile = false;

        // Only the existing transformation types are recorded, not how many locations carry each.
        for (TransformationLocationInfo info : locations) {
            final AddedLocation location = info.getAddedLocation();
            if (location != null) {
                final TransformationType existingTransformationType = location.getType();
                if (TransformationType.CALCULATION == existingTransformationType) {
                    hasExistingCalc = true;
                }
                else if (TransformationType.PROFILE == existingTransformationType) {
                    hasExistingProfile = true;
                }
            }
        }

        //Prompt to check if user wants to replace a calculation(s), profile(s) or both at a time
        if (locations.size() >= 2 && (hasExistingCalc || hasExistingProfile)) {
            final int response = JOptionPane.showConfirmDialog(this,
                                                               ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.transformationExists"),
                                                               ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.transformationExists.title"),
                                                               JOptionPane.OK_CANCEL_OPTION,
                                                               JOptionPane.QUESTION_MESSAGE);
            return 0 != response;
        }
        //Check if Calculations will be replaced (single edit)
        else if (hasExistingCalc && TransformationType.CALCULATION != transformation) {
            final int response = JOptionPane.showConfirmDialog(this,
                                                               ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.calcExists"),
                                                               ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.calcExists.title"),
                                                               JOptionPane.OK_CANCEL_OPTION,
                                                               JOptionPane.QUESTION_MESSAGE);
            return 0 != response;
        }
        //Check if Profiles will be replaced (single edit)
        else if (hasExistingProfile && TransformationType.PROFILE != transformation) {
            final int response = JOptionPane.showConfirmDialog(this,
                                                               ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.profileExists"),
                                                               ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.profileExists.title"),
                                                               JOptionPane.OK_CANCEL_OPTION,
                                                               JOptionPane.QUESTION_MESSAGE);
            return 0 != response;
        }

        // No existing transformation, or a single location where the same type is being re-edited,
        // needs no confirmation.
        return false;
    }

    /**
     * Method that is invoked up when the user selects a single object in the box at the top of the
     * transformation dialog.  It determines whether the selected item is a single locations or
     * group of locations and makes a call to update the scenario description accordingly.
     */
    private synchronized void selectionComboBoxActionPerformed() {
        // Any other value, such as a null selection, clears the description by passing a null
        // location.
        final Object selectedItem = selectionComboBox.getSelectedItem();
        try {
            if (selectedItem instanceof TransformationLocationInfo) {
                TransformationLocationInfo location = (TransformationLocationInfo) selectedItem;
                transformationDialog.updateDescription(location);
            } else if (selectedItem instanceof MultipleLocationSelection) {
                MultipleLocationSelection mls = (MultipleLocationSelection) selectedItem;
                transformationDialog.updateDescription(mls);
            } else {
                transformationDialog.updateDescription((TransformationLocationInfo) null);
            }
        } catch (Exception e) {
            log.info("Error occurred while updating location information.");
            log.debug("Error occurred while updating location information %s", e);
        }
    }

    public ScenarioEditorDialog getScenEditor() {
        return scenarioEditorDialog;
    }

    private TransformationDialog getTransformationPanel() {
        return transformationDialog;
    }

    /**
     * Changing the selected item fires the combo listener, which updates the description, before
     * the graph tab is brought forward.
     */
    public void setSelectedLocation(final TransformationLocationInfo location) {
        selectionComboBox.setSelectedItem(location);
        transformationDialog.selectGraphTab();
    }

    /**
     * Sets the selected item in the locations combo box to be a list of locations.
     *
     * @param locationInfo the locations to select together
     */
    public void setSelectedLocations(final List<TransformationLocationInfo> locationInfo) {
        // The model is rebuilt first, so any earlier group entry is dropped and the combo never
        // holds more than one group.
        resetSelectionComboBoxModel();
        final MultipleLocationSelection selections = new MultipleLocationSelection(locationInfo);
        // The cast relies on resetSelectionComboBoxModel having just installed a
        // DefaultComboBoxModel.
        final DefaultComboBoxModel dcbm = (DefaultComboBoxModel) selectionComboBox.getModel();
        dcbm.addElement(selections);
        selectionComboBox.setSelectedItem(selections);
    }

    /**
     * Builds a new model from an array copy of the location list. Later changes to that list do
     * not show until this runs again.
     */
    private void resetSelectionComboBoxModel() {
        selectionComboBox.setModel(
            new DefaultComboBoxModel(transformationLocationInfoList.toArray(new TransformationLocationInfo[transformationLocationInfoList.size()])));
    }

    /**
     * Only revalidates the layout and does not rebuild the table. Use
     * populateExistingTransformationsPanel when rows change.
     */
    protected void refresh() {
        validate();
    }

    /**
     * Like selectionComboBoxActionPerformed, it logs a failed description update and carries on.
     */
    protected void updateDescriptions(final TransformationLocationInfo location) {
        try {
            transformationDialog.updateDescription(location);
        } catch (Exception e) {
            log.info("Error occurred while updating location information. %s", e);
        }
    }

    /**
     * Entry point for a new variable. Both lists are read from the same getLocationInfoList call,
     * and the transformed subset comes from ScenarioEditorModel.filterExistingTransformations. The
     * steps below must follow these assignments, because each of them reads the fields.
     */
    public void setLocations(final VariableTransformationInfo variableTransformationInfo) {
        this.variableTransformationInfo = variableTransformationInfo;
        this.transformationLocationInfoList = variableTransformationInfo.getLocationInfoList();
        this.existingTransformations = ScenarioEditorModel.filterExistingTransformations(this.variableTransformationInfo.getLocationInfoList());

        // update search button
        ((SearchLocationsButton) searchButton).setLocations(transformationLocationInfoList);
        // reset model
        resetSelectionComboBoxModel();
        // Must follow the model reset: it selects index 0 of the new model, which fires the combo
        // listener for the first location.
        configureNewLocationComponents();
        populateExistingTransformationsPanel();
    }

    /**
     * Editable alone is not enough for the calculator and profile buttons. Each also needs its
     * variable, as in configureNewLocationComponents.
     */
    public void setEditable(final boolean editable) {
        calcButton.setEnabled(editable && transformationDialog.getUserVar() != null);
        profileButton.setEnabled(editable && transformationDialog.getTypicalVar() != null);
        profileEditButton.setEnabled(editable && transformationDialog.getTypicalVar() != null);
        searchButton.setEnabled(editable);
        selectionComboBox.setEnabled(editable);
    }

    /**
     * Clicks the view button of every row whose label equals the text of the selected location.
     * With no single location selected, clicks the row at index; an index of -1 does nothing.
     */
    void updateGraph(final int index) {
        // Labels are matched by toString text, so every row whose label equals the selected
        // location's text has its view button clicked.
        if (selectionComboBox.getSelectedItem() instanceof TransformationLocationInfo) {
            final String currentLocationName = ((TransformationLocationInfo) selectionComboBox.getSelectedItem()).toString();
            for (int i = 0; i < locationLabels.size(); i++) {
                if (locationLabels.get(i).equals(currentLocationName))
                    viewButtons.get(i).doClick();
            }
        }
        else if (index > -1 && viewButtons != null) {
            viewButtons.get(index).doClick();
        }
    }

    /**
     * Shared renderer for the combo box list and its display. Besides the usual label rendering,
     * it sets tooltips that list the members of a group entry.
     */
    private static class SelectionComboboxRenderer extends DefaultListCellRenderer {
        private final JComboBox selectionComboBox;

        private SelectionComboboxRenderer(final JComboBox selectionComboBox) {
            this.selectionComboBox = selectionComboBox;
        }

        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            final Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            String tooltip = null;
            // A group entry gets an HTML tooltip with one location name per line, for example
            // <html>A<br>B</html>. Any other value gets a null tooltip, which clears an earlier
            // one.
            if (value instanceof MultipleLocationSelection) {
                final StringBuilder html = new StringBuilder("<html>");
                boolean first = true;
                for (final TransformationLocationInfo location : ((MultipleLocationSelection) value).getLocations()) {
                    if (!first) {
                        html.append("<br>");
                    }
                    first = false;
                    html.append(location.getLocation().getName());
                }
                tooltip = html.append("</html>").toString();
            }

            if (component instanceof JLabel) {
                ((JLabel) component).setToolTipText(tooltip);
            }
            // The combo box's own tooltip is overwritten on every render call, so it follows
            // whichever value was rendered last.
            selectionComboBox.setToolTipText(tooltip);
            return component;
        }
    }
}
