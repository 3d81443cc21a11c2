/*
 * Displays and edits the transformations, either calculations or typical profiles, attached to the
 * locations of one scenario variable. The panel has a "new transformation" area and an "existing
 * transformations" table. In the new area, a combo box picks one location or a multiple selection,
 * and the calculator or profile button opens an editor. A confirmed result is written through the
 * TransformationManager, and the table is rebuilt from the existing list. setLocations must run
 * before any other action, because it fills the location lists, the combo model and the table that
 * the handlers read. Each change notifies the scenario editor and the parent TransformationDialog,
 * which show descriptions and graphs.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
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

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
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
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.swing.JTableButtonMouseListener;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.util.DateUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

import static nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog.MESSAGES;

public class LocationDetailsPanel extends javax.swing.JPanel {
    private static final Logger log = Logger.getLogger(LocationDetailsPanel.class);
    /**
     * Created per panel from the scenario editor; it stores and removes the calculations and
     * profiles that the button handlers build.
     */
    private TransformationManager transformationManager;

    /**
     * Icons are loaded in the two-argument constructor before initComponents, which hands
     * searchIcon to the search button and warningIcon to the persistent label; any icon still null
     * is simply not shown.
     */
    private ImageIcon searchIcon;

    private ImageIcon viewIcon;
    private ImageIcon viewPressedIcon;
    private ImageIcon viewSelectedIcon;

    private ImageIcon delIcon;
    private ImageIcon delPressedIcon;
    private ImageIcon delSelectedIcon;

    private ImageIcon warningIcon;

    private ScenarioEditorDialog myScenEditor;
    
    /**
     * Every location of the current variable, in the order given by setLocations; it is the source
     * of the combo box model and of the search button's location list.
     */
    private List<TransformationLocationInfo> myLocations;

    private TransformationDialog myParentPanel;
    
    /**
     * Only the locations that already carry a transformation, one per table row; row i of the
     * table, viewButtons and locationLabels all refer to element i of this list.
     */
    private List<TransformationLocationInfo> existingTransformations;
    private VariableTransformationInfo variableTransformationInfo;

    /**
     * Rebuilt with the table in populateExistingTransformationsPanel, so an index into it stays
     * valid only until the next rebuild.
     */
    private List<JButton> viewButtons;
    private List<String> transformationLabels;
    
    /**
     * Parallel to viewButtons: the toString of each row's location, used by updateGraph to find a
     * row from the combo selection.
     */
    private List<String> locationLabels;
    private List<JButton> deleteButtons;
    private JButton calcButton;
    private JPanel controlsPanel;
    private JPanel existingTransformationsOuterPanel;
    private JPanel existingTransformationsPanel;
    private JScrollPane existingTransformationsScrollPane;
    private JLabel locationHeadingLabel;
    private JPanel newTransformationsPanel;
    private JLabel persistentLabel;
    private JButton profileButton;
    private JButton searchButton;
    private JComboBox selectionComboBox;
    private JLabel transformationHeadingLabel;

    /**
     * Builds the components without a parent dialog, scenario editor or icons.
     */
    public LocationDetailsPanel() {
       initComponents();
    }

    /**
     * The calculator and profile buttons also require the parent dialog to offer a user variable
     * or a typical variable respectively; otherwise they stay disabled even when editing is
     * allowed.
     */
    public void setEditable(boolean enabled) {
        calcButton.setEnabled(enabled && myParentPanel.getUserVar() != null);
        profileButton.setEnabled(enabled && myParentPanel.getTypicalVar() != null);
        searchButton.setEnabled(enabled);
        selectionComboBox.setEnabled(enabled);
    }

    /**
     * Shows the graph of the combo selection by clicking the view button whose row label equals
     * the selection's label. Only without a selection is the given row index used, where -1 means
     * no row.
     */
    public void updateGraph(int index){

        if(selectionComboBox.getSelectedItem()!= null){
        TransformationLocationInfo transformationLocationInfo=(TransformationLocationInfo) selectionComboBox.getSelectedItem();
        String label = transformationLocationInfo.toString();
            // Labels are compared as strings, so every row whose label equals the selection's
            // label has its view button clicked.
            for(int i=0;i<locationLabels.size();i++){
                if(locationLabels.get(i).equals(label)){
                    viewButtons.get(i).doClick();
                }
            }

        }else{
            if(index > -1 && viewButtons != null){
                viewButtons.get(index).doClick();
            }
        }

    }
    
    /** Creates a new instance of LocationDetailsPanel */
    public LocationDetailsPanel(TransformationDialog theParentPanel, ScenarioEditorDialog theScenEditor) {
        myParentPanel = theParentPanel;
        myScenEditor = theScenEditor;
        
        transformationManager = new TransformationManager(theScenEditor);

        // ImageIcon throws a NullPointerException when getResource finds no file; the catch only
        // logs it, so the failing icon and every icon after it in this block stay null.
        try {
            searchIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/find.png"));

            viewIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/line-chart.png"));
            viewPressedIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/line-chart-pressed.png"));
            viewSelectedIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/line-chart-selected.png"));

            delIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/del.png"));
            delPressedIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/del-pressed.png"));
            delSelectedIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/del-selected.png"));

            warningIcon = new ImageIcon(ScenarioEditorDialog.class.getResource("icons/warning.png"));
        }
        catch (NullPointerException e) {
            log.info("Problem encountered retrieving icons: " + e);
        }

        initComponents();
    }

    /**
     * Adapts the new-transformation area to the data set: for a persistent data set the controls
     * are hidden and the warning label is shown instead. The search button appears only with more
     * than one location; with one location the combo box is shown but disabled, with its first
     * entry selected.
     */
    private void configureNewLocationComponents() {
        WhatIfScenarioDataSet theDataSet = variableTransformationInfo.getScenarioInfo().getWhatIfScenarioDataSet();
        boolean persistent = theDataSet.isPersistent();
        boolean multiple = myLocations.size() > 1;
        searchButton.setVisible(multiple);
        controlsPanel.setVisible(!persistent);
        persistentLabel.setVisible(persistent);
        if (!persistent) {
            selectionComboBox.setEnabled(multiple);
            selectionComboBox.setSelectedIndex(0);
            calcButton.setEnabled(myParentPanel.getUserVar() != null);
            profileButton.setEnabled(myParentPanel.getTypicalVar() != null);
        }
    }
    
    /**
     * Merges the newly transformed locations into the existing list without duplicates, since
     * contains relies on equals. It rebuilds the table, selects the location when there is only
     * one, notifies the scenario editor and relayouts.
     */
    private void addTransformation(List<TransformationLocationInfo> locations) {
        for (TransformationLocationInfo info : locations) {
            if (!existingTransformations.contains(info)) {
                existingTransformations.add(info);
            }
        }
        populateExistingTransformationsPanel();
        if (locations.size() == 1) {
            setSelectedLocation(locations.get(0));
        }
        
        myScenEditor.triggerLocationsChanged();
        refresh();
        this.validate();
        this.repaint();

        // This runs after the table rebuild, because populateExistingTransformationsPanel replaces
        // viewButtons. Clicking the view button of the row equal to the first added location makes
        // the graph show that location.
        for (int i = 0; i < existingTransformations.size(); i++) {
            TransformationLocationInfo currentTransformationLocationInfo = existingTransformations.get(i);
            TransformationLocationInfo addedTransformationLocationInfo = locations.get(0);
            if (currentTransformationLocationInfo.equals(addedTransformationLocationInfo)) {
                viewButtons.get(i).doClick();
            }

            
        }
       
    }
    
    /**
     * The removed location is selected in the combo box so that it is at hand for a new
     * transformation; the combo model still holds it, because it is built from myLocations.
     */
    public void removeTransformation(TransformationLocationInfo removedLocation) {
        existingTransformations.remove(removedLocation);
        populateExistingTransformationsPanel();
        setSelectedLocation(removedLocation);
        myScenEditor.triggerLocationsChanged();
        refresh();
        this.validate();
        this.repaint();
    }
    
    /**
     * Builds a new four-column table (location, transformation, view button, delete button) from
     * existingTransformations and makes it the scroll pane's view, replacing the previous table or
     * the initial heading panel.
     */
    private void populateExistingTransformationsPanel() {
        String headers[] = new String[4];
        headers[0] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Location");
        headers[1] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Transformation");
        headers[2] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.View");
        headers[3] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Delete");

        int nRows = existingTransformations.size();
        SimpleObjectTableModel tableModel = new SimpleObjectTableModel(headers, nRows);
        WhatIfScenarioDataSet theDataSet = variableTransformationInfo.getScenarioInfo().getWhatIfScenarioDataSet();
        
        locationLabels = new java.util.ArrayList<>();
        
        viewButtons = new java.util.ArrayList<>();
        deleteButtons = new java.util.ArrayList<>();
        int i=0;
        
        for (TransformationLocationInfo thisLocation : existingTransformations) {
            tableModel.setValueAt(thisLocation, i, 0);
            locationLabels.add(thisLocation.toString());
            // Column 1 shows the localized word for a profile, or the formula text of a
            // calculation.
            if (thisLocation.getAddedLocation().getType() == ScenarioEditorModel.TransformationType.PROFILE) {
                tableModel.setValueAt(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Profile"), i, 1);
            } else {
                tableModel.setValueAt(thisLocation.getAddedLocation().getFormula(), i, 1);
            }
            
            ViewLocationDetailsButton viewButton = new ViewLocationDetailsButton(this, viewIcon, viewSelectedIcon, viewPressedIcon, thisLocation);
            tableModel.setValueAt(viewButton, i, 2);
            viewButtons.add(viewButton);
            
            DeleteTransformationButton delButton = new DeleteTransformationButton(this, delIcon, delSelectedIcon, delPressedIcon, thisLocation,transformationManager);
            // Delete buttons are created for every row but hidden when the data set is persistent,
            // matching the hidden controls in configureNewLocationComponents.
            delButton.setVisible(!theDataSet.isPersistent());
            deleteButtons.add(delButton);
            tableModel.setValueAt(delButton, i, 3);
            
            i += 1;

        }

        JTable table = new JTable(tableModel);
        table.setRowSelectionAllowed(false);
        // The row height follows the delete button icon in the last column of row 0 plus 4 pixels,
        // e.g. a 16-pixel icon gives 20-pixel rows; an empty table or a null icon keeps the
        // default height.
        if (table.getRowCount() > 0 && table.getValueAt(0, table.getColumnCount()-1) instanceof JButton) {
            JButton aButton = (JButton) table.getValueAt(0, table.getColumnCount()-1);
            if (aButton.getIcon() != null) {
                table.setRowHeight(aButton.getIcon().getIconHeight()+4);
            }
        }

        // The default renderer for JTables renders a JButton's text only, so we need to install a new renderer.
        TableCellRenderer defaultRenderer = table.getDefaultRenderer(JButton.class);
        // The wrapped default renderer is passed along so that the button renderer can delegate to
        // it.
        table.setDefaultRenderer(JButton.class, new JTableButtonRenderer(defaultRenderer));

        // Add a mouse listener to handle pressing of a JButton in a cell
        table.addMouseListener(new JTableButtonMouseListener(table));

        // The whole table is swapped in on every call, so listeners or selection on the old table
        // do not carry over.
        existingTransformationsScrollPane.setViewportView(table);
    }
    
    /**
     * Creates and lays out all components. In the two-argument constructor this runs after the
     * icons are loaded; myLocations is still null here, so the search button receives its real
     * list later through setLocations.
     */
    private void initComponents() {

        newTransformationsPanel = new JPanel();
        controlsPanel = new JPanel();
        selectionComboBox = new JComboBox<>();
        calcButton = new JButton();
        profileButton = new JButton();
        // SearchLocationsButton gets the parent dialog, the scenario editor and the icon at
        // construction, and its location list is replaced in setLocations.
        searchButton = new SearchLocationsButton(myParentPanel, myScenEditor, searchIcon, myLocations);
        persistentLabel = new JLabel();
        existingTransformationsOuterPanel = new JPanel();
        existingTransformationsScrollPane = new JScrollPane();
        existingTransformationsPanel = new JPanel();
        locationHeadingLabel = new JLabel();
        transformationHeadingLabel = new JLabel();

        newTransformationsPanel.setBorder(BorderFactory.createTitledBorder("New Transformation"));

        selectionComboBox.setRenderer(new SelectionComboboxRenderer());
        // Typing into the combo box searches its entries incrementally instead of only jumping by
        // first letter.
        selectionComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        // Each selection change, including programmatic ones from setSelectedLocation and
        // setSelectedLocations, updates the parent's description through
        // selectionComboBoxActionPerformed.
        selectionComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectionComboBoxActionPerformed(evt);
            }
        });

        // Unlike the other icons, these two are loaded with an absolute resource path at component
        // creation; a missing file throws here and is not caught.
        calcButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/calculator.png")));
        calcButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Calc"));
        calcButton.setBorder(null);
        calcButton.setBorderPainted(false);
        calcButton.setContentAreaFilled(false);
        calcButton.setRolloverEnabled(true);
        calcButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                calcButtonActionPerformed(evt);
            }
        });

        profileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/table_new.png")));
        profileButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Profile"));
        profileButton.setBorder(null);
        profileButton.setBorderPainted(false);
        profileButton.setContentAreaFilled(false);
        profileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                profileButtonActionPerformed(evt);
            }
        });

        // Horizontal row: the combo box (minimum 0, preferred 508, unbounded maximum) takes the
        // spare width, followed by the search, calculator and profile buttons.
        GroupLayout controlsPanelLayout = new GroupLayout(controlsPanel);
        controlsPanel.setLayout(controlsPanelLayout);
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
                .addContainerGap())
        );
        controlsPanelLayout.setVerticalGroup(
            controlsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(controlsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(profileButton)
                .add(calcButton)
                .add(selectionComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(searchButton))
        );

        persistentLabel.setIcon(warningIcon);
        persistentLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.persistent"));

        // The controls row and the persistent warning label are stacked in the same column;
        // configureNewLocationComponents shows one of them at a time.
        GroupLayout newTransformationsPanelLayout = new GroupLayout(newTransformationsPanel);
        newTransformationsPanel.setLayout(newTransformationsPanelLayout);
        newTransformationsPanelLayout.setHorizontalGroup(
            newTransformationsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(newTransformationsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(newTransformationsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(controlsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(persistentLabel))
                .addContainerGap())
        );
        newTransformationsPanelLayout.setVerticalGroup(
            newTransformationsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(newTransformationsPanelLayout.createSequentialGroup()
                .add(controlsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(persistentLabel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        existingTransformationsOuterPanel.setBorder(BorderFactory.createTitledBorder("Existing Transformations"));

        locationHeadingLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
        locationHeadingLabel.setFont(ScenarioEditorDialog.TITLEFONT);
        locationHeadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        locationHeadingLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Location"));
        locationHeadingLabel.setOpaque(true);

        transformationHeadingLabel.setBackground(ScenarioEditorDialog.TITLECOLOR);
        transformationHeadingLabel.setFont(ScenarioEditorDialog.TITLEFONT);
        transformationHeadingLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Transformation"));
        transformationHeadingLabel.setOpaque(true);

        // Heading panel shown in the scroll pane until the first call to
        // populateExistingTransformationsPanel replaces it with the table.
        GroupLayout existingTransformationsPanelLayout = new GroupLayout(existingTransformationsPanel);
        existingTransformationsPanel.setLayout(existingTransformationsPanelLayout);
        existingTransformationsPanelLayout.setHorizontalGroup(
            existingTransformationsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(existingTransformationsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(locationHeadingLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(transformationHeadingLabel)
                .add(472, 472, 472))
        );
        existingTransformationsPanelLayout.setVerticalGroup(
            existingTransformationsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(existingTransformationsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(existingTransformationsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(locationHeadingLabel)
                    .add(transformationHeadingLabel))
                .addContainerGap(198, Short.MAX_VALUE))
        );

        existingTransformationsScrollPane.setViewportView(existingTransformationsPanel);

        GroupLayout existingTransformationsOuterPanelLayout = new GroupLayout(existingTransformationsOuterPanel);
        existingTransformationsOuterPanel.setLayout(existingTransformationsOuterPanelLayout);
        existingTransformationsOuterPanelLayout.setHorizontalGroup(
            existingTransformationsOuterPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(existingTransformationsOuterPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(existingTransformationsScrollPane, GroupLayout.DEFAULT_SIZE, 621, Short.MAX_VALUE)
                .addContainerGap())
        );
        existingTransformationsOuterPanelLayout.setVerticalGroup(
            existingTransformationsOuterPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(existingTransformationsOuterPanelLayout.createSequentialGroup()
                .add(existingTransformationsScrollPane, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The new-transformation panel keeps its preferred height at the top, and the
        // existing-transformations panel below takes all remaining vertical space.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, existingTransformationsOuterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, newTransformationsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(newTransformationsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(existingTransformationsOuterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * Creates or edits a typical profile for the selected locations. The typical variable's time
     * series set is reduced to those locations and opened in the profile display. The result is
     * then stored on every location, replacing any earlier transformation.
     */
    private void profileButtonActionPerformed(ActionEvent evt) {
        List<TransformationLocationInfo> locations = prepareLocations(ScenarioEditorModel.TransformationType.PROFILE);
        if (locations == null) {
            return;
        }
        
        // Locations the conversion filters out are dropped; an empty result means there is nothing
        // to edit.
        Locations timeSeriesSetLocations = ScenarioUtils.toLocations(locations);
        // Nothing to do if all selected locations were filtered out
        if (timeSeriesSetLocations.size() == 0) {
            return;
        }

        VariableComplexType variable = myParentPanel.getTypicalVar().getVariable();
        TimeSeriesSet timeSeriesSet;
        try {
            TimeSeriesSetComplexType setComplexType = variable.getTimeSeriesSet();
            // The castor time series set is converted using the editor's region configuration and
            // GMT, and then narrowed to the chosen locations.
            TimeSeriesSet seriesSet = TimeSeriesSet.createFromCastor(setComplexType, myScenEditor.getRegionConfig(), DateUtils.GMT);
            timeSeriesSet = seriesSet.createSubSet(timeSeriesSetLocations);

        } catch (ValidationException e) {
            JOptionPane.showMessageDialog(myScenEditor.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchProfile.timeseries"), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.error.title"), JOptionPane.ERROR_MESSAGE);
            if (log.isDebugEnabled()) {log.debug("Exception thrown while launching profile editor: " + e);}
            return;
        }
        
        WhatIfScenarioTypicalProfileDataSet dataSet = null;
        // Only a single location that already has a profile reuses its stored data set, so the
        // editor opens with the earlier values; a multiple selection always starts from a new data
        // set.
        if (locations.size() == 1) {
            if (locations.get(0).getAddedLocation() != null && locations.get(0).getAddedLocation().getType() == ScenarioEditorModel.TransformationType.PROFILE) {
                TransformationLocationInfo location = locations.get(0);
                WhatIfScenarioDataSet currentWhatIfScenarioDataSet = location.getDataSet();
                String locationVariableId = location.getVariableLocationId(variable.getVariableId());
                dataSet = transformationManager.getTypicalProfileDataSet(currentWhatIfScenarioDataSet, locationVariableId);
            }
        }
        
        if (dataSet == null) {
            try {
                dataSet = new WhatIfScenarioTypicalProfileDataSet(myParentPanel.getTypicalVar().getVariable().getVariableId(), null, timeSeriesSet,true);
            } catch (Exception e) {
                log.info("An error occurred while obtaining timeseries information for selection. There may be problems viewing the chart for this location.");
                if (log.isDebugEnabled()) {log.debug("Exception details: " + e);}

                JOptionPane.showMessageDialog(myScenEditor.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchProfileEditor"));
                return;
            }
        }
         
        // Both the stored and the newly created data set are handed to the scenario editor for
        // display and editing.
        myScenEditor.displayUserProfile(dataSet,true);

        // When the data set holds no time series array after the display, nothing is stored and
        // the existing transformations stay unchanged.
        if (dataSet.getTimeSeriesArray() == null) return;

        // Each location's previous transformation is removed before the profile is added, so a
        // location never keeps both a calculation and a profile.
        for (TransformationLocationInfo location : locations) {
            transformationManager.removeTransformation(location);
            transformationManager.addTypicalProfile(location, dataSet, myParentPanel.getTypicalVar());
        }
        addTransformation(locations);
    }

    /**
     * Opens the formula editor for the selected locations and, if the user confirms, stores the
     * same calculation on each of them, replacing their previous transformation.
     */
    private void calcButtonActionPerformed(ActionEvent evt) {
        // Prepare locations for the timeseries set
        List<TransformationLocationInfo> locations = prepareLocations(ScenarioEditorModel.TransformationType.CALCULATION);
        if (locations == null)  { return; }
        
        // The basic time series for which the user wants to create a calculation.
        try {
            final TimeSeriesSetComplexType thisTimeSeriesType = getTransformationPanel().getUserVar().getVariable().getTimeSeriesSet();
            // The user variable's time series set is copied onto the locations before the editor
            // opens; a ValidationException aborts with an error dialog and nothing changes.
            ScenarioUtils.copyTimeSeriesSetFromComplexType(thisTimeSeriesType, locations, myScenEditor.getRegionConfig());

        } catch (ValidationException valException) {
            if (log.isDebugEnabled()) {log.debug("Exception thrown while launching formula editor: " + valException);}
            JOptionPane.showMessageDialog(myScenEditor.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchFormula.timeseries"), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.error.title"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        String calculation = null;
        // A single location with an existing calculation preloads its formula into the editor; in
        // every other case, including a multiple selection, the editor starts empty.
        if (locations.size() == 1) {
            TransformationLocationInfo transformationLocationInfo = locations.get(0);
            if (transformationLocationInfo.getAddedLocation() != null && ScenarioEditorModel.TransformationType.CALCULATION == transformationLocationInfo.getAddedLocation().getType()) {
                calculation = transformationLocationInfo.getAddedLocation().getFormula();
            }
        }

        CalculationEditor theEditor = new CalculationEditor(myScenEditor, myParentPanel.getUserVar(), calculation);
        theEditor.pack();
        theEditor.setLocationRelativeTo(myScenEditor.getView());
        theEditor.validate();
        // getResponse is read only after setVisible returns.
        theEditor.setVisible(true);
        
        // Only add a new calculation if user hits Ok button
        if(0 != theEditor.getResponse()) return;

        
        for (TransformationLocationInfo location : locations) {
            transformationManager.removeTransformation(location);
            transformationManager.addCalculation(location, theEditor.getCalculation(), myParentPanel.getUserVar());
        }
        
        addTransformation(locations);
        // After a calculation is stored, the graph tab is brought forward so that the new result
        // can be seen.
        myParentPanel.selectGraphTab();
    }
    
    /**
     * Turns the combo selection into a list of locations and asks for confirmation before existing
     * transformations would be overwritten. It returns null when nothing is selected or the user
     * cancels, which callers treat as "stop".
     */
    private List<TransformationLocationInfo> prepareLocations(TransformationType transformationType) {
        // Are we dealing with a single selection of multiple selections?
        Object selectedItem = selectionComboBox.getSelectedItem();
        List<TransformationLocationInfo> locations = null;
        if (selectedItem instanceof TransformationLocationInfo) {
            locations = new ArrayList<>();
            locations.add((TransformationLocationInfo)selectedItem);
        } else if (selectedItem instanceof MultipleLocationSelection) {
            // A multiple selection returns its own list of locations rather than a new one.
            locations =((MultipleLocationSelection)selectedItem).getLocations();
        }

        if (locations == null) {
            JOptionPane.showMessageDialog(myScenEditor.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.noLocation"));
            return null;
        }
        
        boolean hasExistingCalculation = false;
        boolean hasExistingProfile = false;
        // Records whether any selected location already has a calculation or a profile.
        for (Iterator iterator = locations.iterator(); iterator.hasNext();) {
            TransformationLocationInfo info = (TransformationLocationInfo)iterator.next();
            if (info.getAddedLocation() != null) {
                if (TransformationType.CALCULATION == info.getAddedLocation().getType()) {
                    hasExistingCalculation = true;
                } else if (TransformationType.PROFILE == info.getAddedLocation().getType()) {
                    hasExistingProfile = true;
                }
            }
        }
        
        // A single location, or a group with no transformation yet, is warned only when its
        // existing transformation is of the other kind. For example, a location with a calculation
        // gets the calcExists dialog when the profile button is pressed, but no dialog when the
        // calculator is pressed. A group of two or more where any location has a transformation
        // always gets the general warning, whatever the requested type.
        if (locations.size() < 2 || !(hasExistingCalculation || hasExistingProfile)) {
            if (hasExistingCalculation && TransformationType.CALCULATION != transformationType) {
                // showConfirmDialog returns 0 (OK) to go on; Cancel or closing the dialog gives a
                // non-zero value and the method returns null.
                if (0 != JOptionPane.showConfirmDialog(this, MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.calcExists"), MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.calcExists.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
                    return null;
                }
            } 
            else {
                if (hasExistingProfile && TransformationType.PROFILE != transformationType) {
                    if (0 != JOptionPane.showConfirmDialog(this, MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.profileExists"), MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.profileExists.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
                        return null;
                    }
                }
            }
        } else {
            if (0 != JOptionPane.showConfirmDialog(this, MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.transformationExists"), MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.transformationExists.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)){
                return null;
            }
        }

        return locations;
    }

    /**
     * Passes the new combo selection to the matching updateDescription overload of the parent.
     * Failures are logged at info level, with the stack trace at debug level, so a bad selection
     * does not break the combo box.
     */
    private synchronized void selectionComboBoxActionPerformed(ActionEvent evt) {
        Object newItem = selectionComboBox.getSelectedItem();

        try {
            if (newItem instanceof TransformationLocationInfo) {
                TransformationLocationInfo locationInfo = (TransformationLocationInfo)newItem;
                myParentPanel.updateDescription(locationInfo);


            } else if (newItem instanceof MultipleLocationSelection) {
                MultipleLocationSelection locations = (MultipleLocationSelection) newItem;
                    myParentPanel.updateDescription(locations);


            } else {
                // The cast to TransformationLocationInfo selects the single-location overload for
                // a null selection.
                myParentPanel.updateDescription((TransformationLocationInfo)null);

            }

        } catch (Exception e) {
            log.info("Error occurred while updating location information.");
            if (log.isDebugEnabled()) {
                log.debug("Error occurred while updating location information", e);
            }

        }

    }

    
    public ScenarioEditorDialog getScenEditor() {
        return myScenEditor;
    }

    protected TransformationDialog getTransformationPanel() {
        return myParentPanel;
    } 
        
    
    /**
     * Selecting the item fires the combo box's action listener, so the description is updated as
     * well, and the graph tab is brought forward.
     */
    public void setSelectedLocation(TransformationLocationInfo locationInfo) {
        selectionComboBox.setSelectedItem(locationInfo);
        myParentPanel.selectGraphTab();
    }
    
    /**
     * Rebuilds the model from myLocations first, so at most one multiple-selection entry exists at
     * a time. It then appends the new group and selects it.
     */
    public void setSelectedLocations(List<TransformationLocationInfo> locations) {
        resetSelectionComboBoxModel();
        MultipleLocationSelection multipleLocationSelection = new MultipleLocationSelection(locations);
        ((DefaultComboBoxModel)selectionComboBox.getModel()).addElement(multipleLocationSelection);
        selectionComboBox.setSelectedItem(multipleLocationSelection);
    }
    
    private void resetSelectionComboBoxModel() {
        // Replaces the model with a new one holding a copy of myLocations as an array, which drops
        // any multiple-selection entry added earlier.
        selectionComboBox.setModel(new DefaultComboBoxModel<>(myLocations.toArray(new TransformationLocationInfo[myLocations.size()])));
    }

    protected JComboBox getSelectionBox(){
        return selectionComboBox;
    }
    
    
    /**
     * Revalidates this panel and lets the parent adjust its scroll area to the new size.
     */
    protected void refresh() {
        this.validate();
        myParentPanel.refreshScroller();
    }
 
      /**
       * Like the combo handler, but the exception is logged at info level together with its stack
       * trace.
       */
      protected void updateDescriptions(TransformationLocationInfo theLocation){
          try {
            myParentPanel.updateDescription(theLocation);
          }catch (Exception e) {
             log.info("Error occurred while updating location information.",e);
              }
      }

    /**
     * Entry point for a new variable: stores its information and splits its locations into all
     * locations and those with an existing transformation. Then, in this order, it updates the
     * search button, the combo model, the control states and the table.
     * configureNewLocationComponents needs the fresh model, and the table needs
     * variableTransformationInfo for the persistent flag.
     */
    public void setLocations(VariableTransformationInfo info) {
        variableTransformationInfo = info;
        
        myLocations = info.getLocationInfoList();
        existingTransformations = ScenarioEditorModel.filterExistingTransformations(info.getLocationInfoList());
        
        ((SearchLocationsButton)searchButton).setLocations(myLocations);

        resetSelectionComboBoxModel();
        configureNewLocationComponents();
        populateExistingTransformationsPanel();
    }
    
    /**
     * Renders combo entries with their default text; for a multiple selection it adds a tooltip
     * listing its location names.
     */
    private class SelectionComboboxRenderer extends DefaultListCellRenderer {
        /**
         * Get the cell renderer for the selection combobox; in case of a multiple selection
         * we include a tooltip describing the list of selected locations.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component rendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            String tooltip = null;
            if (value instanceof MultipleLocationSelection) {
                // The tooltip is HTML with one location name per line, e.g. locations named A and
                // B give "<html>A<br>B</html>".
                StringBuffer tooltipBuffer = new StringBuffer("<html>");
                boolean isFirst = true;
                for (Iterator iterator = ((MultipleLocationSelection) value).getLocations().iterator(); iterator.hasNext();) {
                    TransformationLocationInfo info = (TransformationLocationInfo)iterator.next();
                    if (!isFirst) {
                        tooltipBuffer.append("<br>");
                    }
                    tooltipBuffer.append(info.getLocation().getName());
                    isFirst = false;
                }
                tooltip = tooltipBuffer.append("</html>").toString();
            }
            // Other values get a null tooltip, which clears any tooltip left on the reused
            // renderer component.
            if (rendererComponent instanceof JLabel) {
                ((JLabel)rendererComponent).setToolTipText(tooltip);
            }
            // The combo box takes the tooltip of the value rendered last, so the closed combo box
            // shows the group's names while a multiple selection is displayed.
            selectionComboBox.setToolTipText(tooltip);
            return rendererComponent;
        }
    }
}
