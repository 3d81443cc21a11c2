package nl.ixvodex.fews.gui.plugin.scenarioeditor.extlocation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.RefToMapDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorMap;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorWindow;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ExtendedLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationParameterSpecificationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata.ModuleParameterComponent;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata.ModuleParameterComponentFactory;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.TransformationManager;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ChartOptions;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.JTableButtonRenderer;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.SimpleObjectTableModel;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.JTableButtonMouseListener;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ExtendedLocationPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();

    /**
     * Ids of the grid cell centre parameters. They never get an input field;
     * populateParametersPanel turns them into xPiParameter and yPiParameter, and
     * mapToGridButtonActionPerformed fills their values.
     */
    public static final String Y_ID = "y_cellcentre";
    public static final String X_ID = "x_cellcentre";
    /**
     * Easting and northing are ordinary visible form fields, read by the map-to-grid step as the
     * point to be mapped.
     */
    private static final String NORTHING_ID = "Northing";
    private static final String EASTING_ID = "Easting";
    public static final String NAME_ID = "name";
    /**
     * The graph tab is added at index 1 first, and the map tab is then inserted at index 1, which
     * pushes the graph to index 2. Both constants depend on that insertion order in the
     * constructor.
     */
    private static final int GRAPH_TAB_INDEX = 2;
    private static final int MAP_TAB_INDEX = 1;
    private static final String LOCATION_ID = "locationId";

    /**
     * Parameters with these ids get no component in the form. The x and y ids become the hidden
     * PiParameters, while locationId is neither shown nor copied when a location is added.
     */
    private static List<String> HIDDEN_PARAM_IDS = Arrays.asList(new String[]{LOCATION_ID, X_ID, Y_ID});
    /**
     * Each of these ids must appear in the specification's location parameters, or
     * setLocationParameterSpecification refuses the specification. locationId is hidden but not
     * mandatory.
     */
    private static List<String> MANDATORY_PARAM_IDS = Arrays.asList(new String[]{NAME_ID, EASTING_ID, NORTHING_ID, X_ID, Y_ID});

    private final ScenarioEditorDialog scenarioEditorDialog;
    private final ScenarioEditorMap map;

    /**
     * Holds one input component per visible parameter, keyed by parameter id. It is cleared in
     * reset and refilled by populateParametersPanel only for non-persistent scenarios, so it stays
     * empty for persistent ones.
     */
    private final Map<String, ModuleParameterComponent> moduleParameterComponentMap = new Hashtable<String, ModuleParameterComponent>();
    private final JButton addButton = new JButton();
    private final JPanel existingLocationsPanel = new JPanel();
    private final JScrollPane existingLocationsScrollPane = new JScrollPane();
    private final JEditorPane explanationEditorPane = new JEditorPane();
    private final JButton mapToGridButton = new JButton();
    private final JPanel nonPersistentPanel = new JPanel();
    private final JPanel parameterPanel = new JPanel();
    private final JPanel persistentPanel = new JPanel();
    private final JButton profileButton = new JButton();
    private final JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Set by the profile button from the first module instance descriptor of the profile's time
     * series set. The add button uses it when the scenario has no parameter list yet.
     */
    private String moduleInstanceId;
    /**
     * The profile built for the next new location. It is null until the profile button yields data
     * and is cleared again by reset, and the add button refuses to proceed while it is null.
     */
    private WhatIfScenarioTypicalProfileDataSet dataSet;

    private LocationParameterSpecificationInfo locationParameterSpecification;
    /**
     * The slots that already hold an added location. They fill the table and are drawn as markers
     * on the map.
     */
    private List<ExtendedLocationInfo> existingExtendedLocations;
    /**
     * NONE marks "not loaded yet"; getDisplayOptions replaces it on first use.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    /**
     * Becomes true only when a map-to-grid call returns a point, and reset sets it back to false.
     * The add button requires it.
     */
    private boolean gridCellParametersUpToDate;

    /**
     * Created from the configured x and y parameters. They receive the grid cell centre
     * coordinates and are copied per location on add.
     */
    private PiParameter xPiParameter;
    private PiParameter yPiParameter;

    /**
     * Builds the static layout: a vertical split with the creation form and the existing-locations
     * table on top, and tabs for the explanation, map and graph below.
     */
    public ExtendedLocationPanel(ScenarioEditorDialog scenarioEditorDialog) {
        this.scenarioEditorDialog = scenarioEditorDialog;

        JSplitPane splitPane = new JSplitPane();
        JScrollPane explanationScrollPane = new JScrollPane();
        JPanel graphPanel = new JPanel();
        JPanel panelLeft = new JPanel();
        JPanel createLocationPanel = new JPanel();
        JLabel tableLabel = new JLabel();
        JLabel persistentHintLabel = new JLabel();
        JPanel existingLocationsContainer = new JPanel();

        // The top part starts 400 pixels high, and a resize weight of 0.5 shares any extra height
        // equally between the two halves.
        splitPane.setDividerLocation(400);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setResizeWeight(0.5);

        explanationEditorPane.setEditable(false);
        explanationEditorPane.setFont(UIManager.getFont("TextArea.font"));
        // The content type is set before the text so that the message is rendered as HTML rather
        // than shown as raw markup.
        explanationEditorPane.setContentType("text/html");
        explanationEditorPane.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.Explanation"));
        explanationScrollPane.setViewportView(explanationEditorPane);

        tabbedPane.addTab(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Explain"), explanationScrollPane);

        // An empty placeholder; showLocation swaps this tab's content for a chart bean.
        GroupLayout graphPanelLayout = new GroupLayout(graphPanel);
        graphPanel.setLayout(graphPanelLayout);
        graphPanelLayout.setHorizontalGroup(
                graphPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 569, Short.MAX_VALUE)
        );
        graphPanelLayout.setVerticalGroup(
                graphPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 225, Short.MAX_VALUE)
        );

        // Added at index 1 for now; the map tab inserted at the end of the constructor moves it to
        // GRAPH_TAB_INDEX.
        tabbedPane.addTab(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Graph"), graphPanel);

        splitPane.setBottomComponent(tabbedPane);

        createLocationPanel.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.createExtendedLocation")));
        addButton.setIcon(new ImageIcon(ExtendedLocationPanel.class.getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/add.png")));
        addButton.setBorder(null);
        addButton.setPressedIcon(new ImageIcon(ExtendedLocationPanel.class.getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/add-pressed.png")));
        addButton.setSelectedIcon(new ImageIcon(ExtendedLocationPanel.class.getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/add-selected.png")));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addButtonActionPerformed();
            }
        });

        profileButton.setIcon(new ImageIcon(ExtendedLocationPanel.class.getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/table_new.png")));
        profileButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Profile"));
        profileButton.setBorder(null);
        profileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                profileButtonActionPerformed();
            }
        });

        mapToGridButton.setIcon(new ImageIcon(ExtendedLocationPanel.class.getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/environment.png")));
        mapToGridButton.setBorder(null);
        mapToGridButton.setBorderPainted(false);
        mapToGridButton.setContentAreaFilled(false);
        mapToGridButton.setRolloverEnabled(true);
        mapToGridButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mapToGridButtonActionPerformed();
            }
        });

        // A placeholder label only; populateParametersPanel removes it and lays out the generated
        // form in its place.
        tableLabel.setText("Dynamically created parameters");

        GroupLayout parameterPanelLayout = new GroupLayout(parameterPanel);
        parameterPanel.setLayout(parameterPanelLayout);
        parameterPanelLayout.setHorizontalGroup(
                parameterPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(parameterPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(tableLabel)
                                .addContainerGap(257, Short.MAX_VALUE))
        );
        parameterPanelLayout.setVerticalGroup(
                parameterPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(parameterPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(tableLabel)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The parameter form grows to fill the width, with the map-to-grid, profile and add
        // buttons placed after it on the right.
        GroupLayout nonPersistentPanelLayout = new GroupLayout(nonPersistentPanel);
        nonPersistentPanel.setLayout(nonPersistentPanelLayout);
        nonPersistentPanelLayout.setHorizontalGroup(
                nonPersistentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, nonPersistentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(parameterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(mapToGridButton)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(profileButton)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(addButton)
                                .addContainerGap())
        );
        nonPersistentPanelLayout.setVerticalGroup(
                nonPersistentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(nonPersistentPanelLayout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(nonPersistentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(GroupLayout.TRAILING, nonPersistentPanelLayout.createSequentialGroup()
                                                .add(nonPersistentPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                                        .add(addButton)
                                                        .add(profileButton)
                                                        .add(mapToGridButton))
                                                .addContainerGap())
                                        .add(GroupLayout.TRAILING, parameterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        )
        );

        // Shown instead of the form for persistent scenarios, whose locations cannot be created
        // here; populateParametersPanel toggles the two panels.
        persistentHintLabel.setIcon(new ImageIcon(ExtendedLocationPanel.class.getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/warning.png")));
        persistentHintLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.persistent"));

        GroupLayout persistentPanelLayout = new GroupLayout(persistentPanel);
        persistentPanel.setLayout(persistentPanelLayout);
        persistentPanelLayout.setHorizontalGroup(
                persistentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(persistentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(persistentHintLabel, GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE)
                                .addContainerGap())
        );
        persistentPanelLayout.setVerticalGroup(
                persistentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(persistentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(persistentHintLabel)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout createLocationPanelLayout = new GroupLayout(createLocationPanel);
        createLocationPanel.setLayout(createLocationPanelLayout);

        createLocationPanelLayout.setHorizontalGroup(
                createLocationPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, nonPersistentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(persistentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The two panels are stacked at their preferred heights with no gap; only one of them is
        // visible at a time.
        createLocationPanelLayout.setVerticalGroup(
                createLocationPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(createLocationPanelLayout.createSequentialGroup()
                                .add(nonPersistentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, 0)
                                .add(persistentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, 0))
        );

        existingLocationsContainer.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.existingExtendedLocations")));

        // A placeholder view; populateExistingLocations replaces the scroll pane's view with a
        // table.
        GroupLayout existingLocationsPanelLayout = new GroupLayout(existingLocationsPanel);
        existingLocationsPanel.setLayout(existingLocationsPanelLayout);
        existingLocationsPanelLayout.setHorizontalGroup(
                existingLocationsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 518, Short.MAX_VALUE)
        );
        existingLocationsPanelLayout.setVerticalGroup(
                existingLocationsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 257, Short.MAX_VALUE)
        );

        existingLocationsScrollPane.setViewportView(existingLocationsPanel);

        GroupLayout existingLocationsContainerLayout = new GroupLayout(existingLocationsContainer);
        existingLocationsContainer.setLayout(existingLocationsContainerLayout);
        existingLocationsContainerLayout.setHorizontalGroup(
                existingLocationsContainerLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(existingLocationsContainerLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(existingLocationsScrollPane, GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE)
                                .addContainerGap())
        );
        existingLocationsContainerLayout.setVerticalGroup(
                existingLocationsContainerLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(existingLocationsContainerLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(existingLocationsScrollPane, GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE)
                                .addContainerGap())
        );

        GroupLayout panelLeftLayout = new GroupLayout(panelLeft);
        panelLeft.setLayout(panelLeftLayout);
        panelLeftLayout.setHorizontalGroup(
                panelLeftLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, panelLeftLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(panelLeftLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, createLocationPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, existingLocationsContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        panelLeftLayout.setVerticalGroup(
                panelLeftLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(panelLeftLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(createLocationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(existingLocationsContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        // In a vertical split the "left" component is the upper one.
        splitPane.setLeftComponent(panelLeft);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(splitPane, GroupLayout.DEFAULT_SIZE, 576, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(splitPane, GroupLayout.DEFAULT_SIZE, 656, Short.MAX_VALUE)
        );

        // The map comes from the dialog and becomes the map tab's content. dispose releases it.
        this.map = scenarioEditorDialog.createNewMapCopy();
        BufferedMapBeanx mapBean = map.getMapBean();
        tabbedPane.insertTab(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Map"), null,
                new JScrollPane(mapBean), null, MAP_TAB_INDEX);
    }

    /**
     * Needs the form built for a non-persistent scenario, because the name, easting and northing
     * components are looked up by id in moduleParameterComponentMap.
     */
    private void mapToGridButtonActionPerformed() {
        PiParameter nameParameter = moduleParameterComponentMap.get(NAME_ID).getPiParameter();
        PiParameter eastingParameter = moduleParameterComponentMap.get(EASTING_ID).getPiParameter();
        PiParameter northingParameter = moduleParameterComponentMap.get(NORTHING_ID).getPiParameter();

        GeoPoint geoPoint = MapToGridDialog.mapToGrid(scenarioEditorDialog,
                                                      locationParameterSpecification.getExtendedLocation(),
                                                      nameParameter, eastingParameter, northingParameter);
        // A null result leaves the x and y values and the up-to-date flag unchanged, so an earlier
        // successful mapping still counts.
        if (null == geoPoint) return;

        // The chosen cell centre goes into the hidden parameters, and the flag lets the add
        // button's third check pass.
        xPiParameter.setValue(geoPoint.getX());
        yPiParameter.setValue(geoPoint.getY());
        gridCellParametersUpToDate = true;
    }

    /**
     * Creates a new entry in the locationSet for the extended location.
     * Also populates the PiParameters for this location in the session's
     * corresponding scenario.
     */
    private void addButtonActionPerformed() {
        // The checks run in order (name, then profile, then grid mapping); the first one that
        // fails shows its message and stops the add.
        String name = moduleParameterComponentMap.get(NAME_ID).getPiParameter().getStringValue();
        if (name == null || name.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.noName"));
            return;
        }
        else if (dataSet == null) {
            JOptionPane.showMessageDialog(this,
                    ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.noProfile"));
            return;
        }
        else if (xPiParameter == null || yPiParameter == null || !gridCellParametersUpToDate) {
            JOptionPane.showMessageDialog(this
                                        , ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.noMapping"));
            return;
        }

        // Keys are the configured parameter ids and values are copies with location-prefixed ids.
        // For example, location "ext3" and parameter "name" give the key "name" and the id
        // "ext3_name"; the table later looks values up by the unprefixed key.
        Map<String, PiParameter> piParameterMap = new Hashtable<String, PiParameter>();
        // The first free slot in list order, or null when every slot is already taken.
        ExtendedLocationInfo availableExtendedLocation = getAvailableExtendedLocation();
        if (availableExtendedLocation != null) {
            String locationId = availableExtendedLocation.getLocation().getId();
            for (ModuleParameterComponent mpc : moduleParameterComponentMap.values()) {
                PiParameter piParameter = mpc.getPiParameter();
                PiParameter locationParameter = copyPiParameter(piParameter, createLocationParameterId(locationId, piParameter));
                piParameterMap.put(piParameter.getId(), locationParameter);
            }
            // The hidden x and y parameters are not in the component map, so they are copied
            // separately.
            piParameterMap.put(xPiParameter.getId(), copyPiParameter(xPiParameter, createLocationParameterId(locationId, xPiParameter)));
            piParameterMap.put(yPiParameter.getId(), copyPiParameter(yPiParameter, createLocationParameterId(locationId, yPiParameter)));

            WhatIfScenarioDataSet whatIfScenarioDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
            PiParameters locationPiParameters = whatIfScenarioDataSet.getPiParameterList();
            // A scenario without a parameter list gets a new one built from these copies.
            // moduleInstanceId is already set here, because dataSet is only ever assigned after it
            // in the profile button handler.
            if (locationPiParameters == null) {
                locationPiParameters = new PiParameters(moduleInstanceId, piParameterMap.values().toArray(new PiParameter[piParameterMap.size()]));
                whatIfScenarioDataSet.setPiParameterList(locationPiParameters);
            } else {
                for (PiParameter parameter : piParameterMap.values())
                    locationPiParameters.addParameter(parameter);
            }

            // persist the generated typical profile
            try {
                addTypicalProfile(locationId, dataSet);
            } catch (Exception e) {
                if (log.isDebugEnabled())
                    log.debug("Error occurred while saving typical profile for : " + name  + " with location id: " + locationId +
                              ". Exception: " + e);
            }

            // Marking the data set as changed and notifying the dialog lets it react to the new
            // unsaved state.
            whatIfScenarioDataSet.setChanged();
            scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();

            if (log.isDebugEnabled())
                log.debug("Added extended location with name: " + name + " as location id: " + locationId);

            // Occupies the slot, so getAvailableExtendedLocation skips it from now on.
            // DeleteAction frees it again.
            availableExtendedLocation.setAddedLocation(new AddedExtendedLocation(piParameterMap));

            // Re-applying the same specification resets the form, the mapping flag and the
            // profile, and rebuilds the table, map and button states for the next free slot.
            setLocationParameterSpecification(locationParameterSpecification);

            // signal changes
            scenarioEditorDialog.triggerLocationsChanged();
        }
        else if (log.isDebugEnabled())
            log.debug("Attempted to add location, but there are no available location slots in the locationSet.");

        // Runs even when no slot was free. showLocation then gets null and falls back to the
        // dialog's shared chart with an empty title.
        tabbedPane.setSelectedIndex(GRAPH_TAB_INDEX);
        try {
            showLocation(availableExtendedLocation);
        } catch (Exception e) {
            log.error("Error while trying to update graph:%s", e);
        }
    }

    /**
     * Per-location ids follow the pattern "locationId_parameterId". DeleteAction builds the same
     * string inline, so both must stay in step.
     */
    private static String createLocationParameterId(String locationId, PiParameter piParameter) {
        return locationId + "_" + piParameter.getId();
    }

    /**
     * The new id is used as both id and name; the value, bounds, step size and adjust flag are
     * carried over from the source parameter.
     */
    private static PiParameter copyPiParameter(PiParameter piParameter, String locId) {
        return new PiParameter(locId, locId,
                               piParameter.getValue(),
                               piParameter.getMinValue(),
                               piParameter.getMaxValue(),
                               piParameter.getStepSize(),
                               piParameter.getAllowAdjust());
    }

    /**
     * Works out the per-location variable id for the typical profile, stores it in the given data
     * set and registers that data set with the scenario.
     */
    private void addTypicalProfile(String locationId, WhatIfScenarioTypicalProfileDataSet dataSetClone) throws Exception {
        VariableComplexType timeSeriesVariable = locationParameterSpecification.getExtendedLocation().getTypicalProfileVariable();
        String variableId = timeSeriesVariable.getVariableId();
        TimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesVariable.getTimeSeriesSet();
        RegionConfig regionConfig = scenarioEditorDialog.getRegionConfig();
        // Built from the configured time series set in GMT, only to list its locations at the
        // environment's system time.
        TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);

        Location variableLocation;
        boolean updated = false;
        Locations locations = timeSeriesSet.getLocations(scenarioEditorDialog.getEnvironment().getSystemTime());

        // check if the extended location id is already present in the timeseries set, then use it in the variable id
        for (int i = 0, locationsSize = locations.size(); i < locationsSize; i++) {
            variableLocation = (Location) locations.get(i);
            if (variableLocation.getId().equalsIgnoreCase(locationId)) {
                timeSeriesSet.createSubSet(variableLocation);
                variableId = WhatIfScenarioUtil.getCorrectedVariableId(variableId + ScenarioUtils.VARIABLE_LOCATION_SEPARATOR + variableLocation.getId());
                updated = true;
                break;
            }
        }

        // The location is not part of the configured set, so a copy of the castor definition is
        // made that names only this location id instead of a location set.
        if(!updated) {
            // location id not present in the timeseries set:
            // create new timeseries set with extended panel location
            TimeSeriesSetComplexType timeSeriesSetComplexTypeClone = new TimeSeriesSetComplexType();
            // use the same choice values
            timeSeriesSetComplexTypeClone.setTimeSeriesSetComplexTypeChoice(timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice());
            timeSeriesSetComplexTypeClone.setTimeSeriesSetComplexTypeChoice3(timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice3());

            timeSeriesSetComplexTypeClone.setValueType(timeSeriesSetComplexType.getValueType());
            timeSeriesSetComplexTypeClone.setParameterId(timeSeriesSetComplexType.getParameterId());
            timeSeriesSetComplexTypeClone.setTimeSeriesType(timeSeriesSetComplexType.getTimeSeriesType());
            timeSeriesSetComplexTypeClone.setTimeStep(timeSeriesSetComplexType.getTimeStep());
            timeSeriesSetComplexTypeClone.setReadWriteMode(timeSeriesSetComplexType.getReadWriteMode());

            // A synch level of "-1" is left off the copy; any other value is kept.
            if(!TextUtils.equals(timeSeriesSetComplexType.getSynchLevel(), "-1")) {
                // skip synch level if "-1"
                timeSeriesSetComplexTypeClone.setSynchLevel(timeSeriesSetComplexType.getSynchLevel());
            }
            timeSeriesSetComplexTypeClone.setExpiryTime(timeSeriesSetComplexType.getExpiryTime());

            // use locationId instead of locationSetId
            TimeSeriesSetComplexTypeChoice2 timeSeriesSetComplexTypeChoice2 = new TimeSeriesSetComplexTypeChoice2();
            timeSeriesSetComplexTypeChoice2.addLocationId(locationId);
            timeSeriesSetComplexTypeClone.setTimeSeriesSetComplexTypeChoice2(timeSeriesSetComplexTypeChoice2);

            TimeSeriesSet.createFromCastor(timeSeriesSetComplexTypeClone, regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);
            // Both branches produce the corrected form of "variableId + separator + locationId".
            // showLocation and the edit button rebuild exactly this id to find the stored profile.
            variableId = WhatIfScenarioUtil.getCorrectedVariableId(variableId + ScenarioUtils.VARIABLE_LOCATION_SEPARATOR + locationId);
        }

        // Changes the passed data set itself; the add button passes the panel's dataSet field.
        dataSetClone.setVariable(variableId);

        WhatIfScenarioDataSet whatIfScenarioDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
        // When the scenario has no data set, the variable id is still set but the profile is not
        // registered anywhere.
        if(whatIfScenarioDataSet != null)
            whatIfScenarioDataSet.addTypicalProfileVariable(dataSetClone);
    }

    /**
     * Returns the first slot in the specification's list that has no added location, or null when
     * all are used. This one slot is the target of add, of the profile button and of the initial
     * view.
     */
    private ExtendedLocationInfo getAvailableExtendedLocation() {
        for (ExtendedLocationInfo extendedLocation : locationParameterSpecification.getLocationInfoList()) {
            if (extendedLocation.getAddedLocation() == null) {
                return extendedLocation;
            }
        }

        return null;
    }

    /**
     * Builds the profile for the next free slot and opens the user profile display on it.
     */
    private void profileButtonActionPerformed() {
        VariableComplexType timeSeriesVariable = locationParameterSpecification.getExtendedLocation().getTypicalProfileVariable();
        TimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesVariable.getTimeSeriesSet();

        // create a time series set containing one of the available extended locations
        TimeSeriesSet timeSeriesSet;
        try {
            // setLocationParameterSpecification disables this button when no slot is free, so
            // normally the list holds the slot that add will fill.
            timeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(timeSeriesSetComplexType,
                    Arrays.asList(getAvailableExtendedLocation()),
                    scenarioEditorDialog.getRegionConfig());
        }catch (Exception e){
            JOptionPane.showMessageDialog(this,
                    ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.launchProfile.timeseries"),
                    ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.error.title"),
                    JOptionPane.ERROR_MESSAGE);
            if(log.isDebugEnabled())
                log.debug("Exception thrown while launching profile editor: " + ExceptionUtils.getMessage(e), e);
            return;
        }
        // A null set ends the action without a message.
        if (timeSeriesSet == null)
            return;
        ModuleInstanceDescriptors moduleInstances = timeSeriesSet.getModuleInstanceDescriptors();
        ScenarioEditorWindow scenarioEditorWindow = scenarioEditorDialog.getView();
        if (moduleInstances == null || moduleInstances.isEmpty()) {
            if (log.isDebugEnabled()) log.debug("Unable to launch profile editor, no module instance id specified.");
            JOptionPane.showMessageDialog(scenarioEditorWindow,
                    ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.launchProfileEditor"));
        } else {
            // Only the first module instance descriptor is used.
            moduleInstanceId = ((ModuleInstanceDescriptor) moduleInstances.get(0)).getId();
            // An existing profile is reused, so opening the editor again continues the same
            // profile until reset or the empty check below clears it.
            if (dataSet == null) {
                try {
                    dataSet = new WhatIfScenarioTypicalProfileDataSet(timeSeriesVariable.getVariableId(), null, timeSeriesSet, true);
                } catch (Exception e) {
                    if (log.isDebugEnabled())
                        log.debug("An error occurred while obtaining timeseries information for selection. " +
                                  "There may be problems viewing the chart for this location.\n Exception details: " + e, e);
                    JOptionPane.showMessageDialog(scenarioEditorWindow,
                            ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.error.launchProfileEditor"));
                    return;
                }
            }

            // The profile's arrays are inspected after this call returns.
            scenarioEditorDialog.displayUserProfile(dataSet, null);

            // check if 'user profile' was launched, but no useful data is available.
            TimeSeriesArray factorsArray = dataSet.getFactorsArray();
            TimeSeriesArray tsArray = dataSet.getTimeSeriesArray();
            // If neither the values nor the factors contain a non-missing value, the profile is
            // dropped, and the add button then reports the missing profile. For example, closing
            // the editor without entering anything leaves dataSet null.
            if (!((tsArray != null && tsArray.containsNonMissingValue()) || (factorsArray != null && factorsArray.containsNonMissingValue())))
                dataSet = null;
        }
    }

    /**
     * Only JTextField children placed directly in the parameter panel are made read-only; other
     * kinds of input component are only covered by the panel's enabled flag.
     */
    public void setEditable(boolean isEditable) {
        parameterPanel.setEnabled(isEditable);
        mapToGridButton.setEnabled(isEditable);
        profileButton.setEnabled(isEditable);
        addButton.setEnabled(isEditable);

        Component[] components = parameterPanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JTextField) {
                ((JTextField) (components[i])).setEditable(isEditable);
            }
        }

        // The view is a JTable only after populateExistingLocations has run; the placeholder panel
        // is skipped.
        Component view = existingLocationsScrollPane.getViewport().getView();
        if (view instanceof JTable) {
            JTable table = (JTable) view;
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    Object value = table.getValueAt(row, column);
                    if (!(value instanceof JButton))
                        continue;
                    final JButton button = (JButton) value;
                    // View buttons stay enabled in read-only mode, while delete and edit buttons
                    // follow the flag.
                    if (!(button.getAction() instanceof ViewAction))
                        button.setEnabled(isEditable);
                }
            }
            // The buttons are painted by a cell renderer rather than being live child components,
            // so the table is repainted to show the new enabled state.
            table.repaint();
        }
    }

    /**
     * Entry point for showing a specification. If a mandatory id is missing, it logs the list of
     * required ids and returns, keeping the previous specification and all panel state.
     */
    public void setLocationParameterSpecification(LocationParameterSpecificationInfo locationParameterSpecification) {
        // first check mandatory fields
        if (!checkModuleParameters(locationParameterSpecification.getExtendedLocation())) {
            log.error("One or more mandatory parameter missing for LocationParameterSpecification: "
                      + locationParameterSpecification.getTraceText());
            StringBuilder stringBuilder = new StringBuilder("Mandatory parameters (id): ");
            for(final String paramId: MANDATORY_PARAM_IDS){
                stringBuilder.append(' ');
                stringBuilder.append(paramId);
            }
            log.info(stringBuilder);
            return;
        }

        this.locationParameterSpecification = locationParameterSpecification;
        // Reset runs before rebuilding, so no components, mapping flag or profile carry over from
        // the previous specification.
        reset();

        // The table and map markers come from ScenarioEditorModel's filtering of the slot list.
        existingExtendedLocations = ScenarioEditorModel.filterExistingExtendedLocations(
                this.locationParameterSpecification.getLocationInfoList());

        explanationEditorPane.setText(ScenarioUtils.convertToHtmlWithFont(
                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.Explanation"), null));
        // Moving the caret to 0 scrolls the explanation back to the top.
        explanationEditorPane.setCaretPosition(0);

        // The form is built first, because it also assigns xPiParameter and yPiParameter; then the
        // table and the map plot follow.
        populateParametersPanel();
        populateExistingLocations();
        updateMap();

        ExtendedLocationInfo extendedLocation = getAvailableExtendedLocation();

        // Editing is possible only while a free slot exists. A free slot has no added location, so
        // showLocation draws no selected marker for it.
        boolean isEditable = extendedLocation != null;
        if (isEditable) {
            try {
                showLocation(extendedLocation);
            } catch (Exception e) {
                log.warn("Encountered problems preparing the view for this location. %s", e);
            }
        } else {
            try {
                showLocation(null);
            } catch (Exception e) {
                log.warn("Encountered problems preparing the view for this location. %s", e);
            }
        }
        // All three creation buttons follow whether a free slot remains.
        mapToGridButton.setEnabled(isEditable);
        profileButton.setEnabled(isEditable);
        addButton.setEnabled(isEditable);

        validate();
        repaint();
    }

    /**
     * Changes the map plot and tab title only when the specification references a map display. A
     * null caption gives the default "Map" label, and a failed plot change is logged at debug
     * level, leaving the previous plot.
     */
    private void updateMap() {
        // new map plot?
        RefToMapDisplayComplexType mapDisplayReference = locationParameterSpecification.getExtendedLocation().getMapDisplayReference();
        if (mapDisplayReference != null) {
            String geoMapId = mapDisplayReference.getGeoMapId();
            String mapCaption = mapDisplayReference.getMapCaption();
            tabbedPane.setTitleAt(MAP_TAB_INDEX, mapCaption == null ? ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Map") : mapCaption);

            try {
                map.changePlot(geoMapId);
            } catch (Exception e) {
                if (log.isDebugEnabled())
                    log.debug("Unable to display map: " + e);
            }
        }
    }

    /**
     * xPiParameter and yPiParameter are not cleared here; populateParametersPanel reassigns them
     * for non-persistent scenarios.
     */
    private void reset() {
        moduleParameterComponentMap.clear();
        gridCellParametersUpToDate = false;
        dataSet = null;
    }

    /**
     * Reports every missing mandatory id rather than stopping at the first. For example, a
     * specification lacking both "Easting" and "y_cellcentre" logs two warnings and returns false.
     * Ids are matched exactly, including case.
     */
    private static boolean checkModuleParameters(LocationParameterSpecificationComplexType extendedLocation) {
        ModuleParameterComplexType[] locationParameters = extendedLocation.getLocationParameters().getParam();
        List<String> paramIds = new ArrayList<String>();
        for (ModuleParameterComplexType parameter : locationParameters)
            paramIds.add(parameter.getId());
        boolean check = true;
        for (String mandatoryParamId : MANDATORY_PARAM_IDS) {
            if (!paramIds.contains(mandatoryParamId)) {
                log.warn("Missing mandatory module parameter with id: " + mandatoryParamId +
                        " in LocationParameterSpecification: " + extendedLocation.getName());
                check = false;
            }
        }
        return check;
    }
    
    /**
     * Rebuilds the table of added locations: one column per configured parameter in configuration
     * order, then Delete, View and Edit. For example, 5 parameters give 8 columns, with the
     * buttons in columns 5, 6 and 7.
     */
    private void populateExistingLocations() {
        ModuleParameterComplexType[] locationParameters = locationParameterSpecification.getExtendedLocation().getLocationParameters().getParam();
        int columnIndex = 0;
        String[] columnTitles = new String[locationParameters.length + 3];
        for (ModuleParameterComplexType parameter : locationParameters)
            columnTitles[columnIndex++] = parameter.getName();
        columnTitles[columnIndex++] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Delete");
        columnTitles[columnIndex++] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.View");
        columnTitles[columnIndex++] = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Edit");

        SimpleObjectTableModel tableModel = new SimpleObjectTableModel(columnTitles, existingExtendedLocations.size());

        int rows = 0;
        // In persistent scenarios the delete and edit buttons are hidden, and only viewing
        // remains.
        boolean persistent = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet().isPersistent();
        for (ExtendedLocationInfo extendedLocation : existingExtendedLocations) {
            columnIndex = 0;
            // Keyed by the unprefixed parameter ids chosen in the add button handler. An id with
            // no entry, such as the never-copied locationId, shows "N/A".
            Map piParameters = extendedLocation.getAddedLocation().getPiParameterMap();
            Object piParameter;
            String value;
            for (ModuleParameterComplexType parameter : locationParameters) {
                piParameter = piParameters.get(parameter.getId());
                value = piParameter != null ? ((PiParameter) piParameter).getStringValue() : "N/A";
                tableModel.setValueAt(value, rows, columnIndex++);
            }

            boolean deletable = !persistent;
            final JButton deleteButton = getTableButton();
            deleteButton.setAction(new DeleteAction(extendedLocation));
            deleteButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.deleteTransformation.Tooltip"));
            deleteButton.setVisible(deletable);
            tableModel.setValueAt(deleteButton, rows, columnIndex++);

            final JButton viewButton = getTableButton();
            viewButton.setAction(new ViewAction(extendedLocation));
            viewButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.viewTransformation.Tooltip"));
            tableModel.setValueAt(viewButton, rows, columnIndex++);

            // modify/edit
            final JButton modifyButton = getTableButton();
            modifyButton.setIcon(new ImageIcon(ExtendedLocationPanel.class.getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/table_new.png")));
            modifyButton.setToolTipText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.modifyTransformation.Tooltip"));
            modifyButton.setBorder(null);
            modifyButton.setBorderPainted(false);
            modifyButton.setContentAreaFilled(false);
            modifyButton.setRolloverEnabled(true);
            modifyButton.setVisible(deletable);
            modifyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // compute variable id with unique location
                    String variableId = WhatIfScenarioUtil.getCorrectedVariableId(locationParameterSpecification.getExtendedLocation().getTypicalProfileVariable().getVariableId() +
                            ScenarioUtils.VARIABLE_LOCATION_SEPARATOR + extendedLocation.getLocation().getId());
                    WhatIfScenarioDataSet whatIfScenarioDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
                    WhatIfScenarioTypicalProfileDataSet typicalProfileDataset = TransformationManager.getTypicalProfileDataSet(
                            whatIfScenarioDataSet, variableId);
                    if(typicalProfileDataset == null) {
                        log.error("Cannot get profile for scenario: " + whatIfScenarioDataSet + " and location: " + variableId);
                        return;
                    }
                    // check if there was some data before launching profile editor
                    boolean emptyBeforeInspection = ! ((typicalProfileDataset.getTimeSeriesArray() != null && typicalProfileDataset.getTimeSeriesArray().containsNonMissingValue()) ||
                            (typicalProfileDataset.getFactorsArray() != null && typicalProfileDataset.getFactorsArray().containsNonMissingValue()));
                    scenarioEditorDialog.displayUserProfile(typicalProfileDataset, null);
                    // check if 'user profile' was launched, but no useful data is added
                    boolean emptyNow = ! ((typicalProfileDataset.getTimeSeriesArray() != null && typicalProfileDataset.getTimeSeriesArray().containsNonMissingValue()) ||
                            (typicalProfileDataset.getFactorsArray() != null && typicalProfileDataset.getFactorsArray().containsNonMissingValue()));
                    // Only a profile that had data and was emptied during editing deletes the
                    // whole location. A profile that was empty before and after is left alone.
                    if(emptyNow && !emptyBeforeInspection){
                        // trigger 'delete' action
                        deleteButton.getAction().actionPerformed(e);
                    }
                    if(!whatIfScenarioDataSet.isPersistent()) {
                        // mark dataset/session scenario as changed
                        whatIfScenarioDataSet.setChanged();
                        scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
                    }
                    // reload location view
                    try {
                        // After a delete, the slot no longer has an added location, so no selected
                        // marker is drawn.
                        showLocation(extendedLocation);
                    } catch (Exception ie) {
                        log.warn("Encountered problems preparing the view for this location. %s", ie);
                    }
                }
            });
            tableModel.setValueAt(modifyButton, rows, columnIndex++);
            rows++;
        }

        JTable table = new JTable(tableModel);
        table.setRowSelectionAllowed(false);
        // The row height follows the icon of the last column's button plus 4 pixels; a 16-pixel
        // icon gives 20-pixel rows. An empty table keeps the default height.
        if (table.getRowCount() > 0) {
            Object valueAt = table.getValueAt(0, table.getColumnCount() - 1);
            if (valueAt instanceof JButton) {
                Icon icon = ((JButton) valueAt).getIcon();
                if (icon != null) {
                    table.setRowHeight(icon.getIconHeight() + 4);
                }
            }
        }

        // JButton cell values get a renderer that wraps the table's default one, and the table
        // gets a matching mouse listener.
        TableCellRenderer defaultRenderer = table.getDefaultRenderer(JButton.class);
        table.setDefaultRenderer(JButton.class, new JTableButtonRenderer(defaultRenderer));
        table.addMouseListener(new JTableButtonMouseListener(table));

        // Replaces the earlier view; setEditable finds the buttons through this table.
        existingLocationsScrollPane.setViewportView(table);
    }

    /**
     * Creates a borderless, transparent button with rollover enabled, the style used for the table
     * actions.
     */
    private static JButton getTableButton() {
        final JButton button = new JButton();
        button.setBorder(null);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setRolloverEnabled(true);
        return button;
    }

    /**
     * Persistent scenarios get no form, so for them the component map stays empty and the hidden x
     * and y parameters are not reassigned.
     */
    private void populateParametersPanel() {
        boolean persistent = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet().isPersistent();
        nonPersistentPanel.setVisible(!persistent);
        persistentPanel.setVisible(persistent);

        // no need to do this for persistent scenarios
        if (!persistent) {
            ModuleParameterComplexType[] locationParameters = locationParameterSpecification.getExtendedLocation().getLocationParameters().getParam();
            List<JLabel> labels = new ArrayList<JLabel>();
            List<JComponent> components = new ArrayList<JComponent>();
            for (ModuleParameterComplexType parameter : locationParameters) {
                String paramId = parameter.getId();
                // The hidden-id check is exact, so only the exact x and y ids reach the two
                // branches below, and locationId falls through both.
                if (!HIDDEN_PARAM_IDS.contains(paramId)) {
                    JLabel label = new JLabel(parameter.getName());
                    // The factory picks the input component for the parameter; the add button and
                    // map-to-grid later read the PiParameter it holds.
                    ModuleParameterComponent component = ModuleParameterComponentFactory.getInstance(parameter);
                    moduleParameterComponentMap.put(parameter.getId(), component);
                    JComponent jComponent = component.getComponent();
                    jComponent.setToolTipText(parameter.getComment());
                    label.setLabelFor(jComponent);
                    labels.add(label);
                    components.add(jComponent);
                } else if (X_ID.equalsIgnoreCase(paramId)) {
                    xPiParameter = WhatIfCastorUtils.createPiParameterFromCastor(parameter);
                } else if (Y_ID.equalsIgnoreCase(paramId)) {
                    yPiParameter = WhatIfCastorUtils.createPiParameterFromCastor(parameter);
                }
            }

            // Discards the placeholder or the previous form and lays out two columns, labels and
            // fields, with one row per visible parameter in configuration order.
            parameterPanel.removeAll();
            GroupLayout layout = new GroupLayout(parameterPanel);
            parameterPanel.setLayout(layout);
            layout.setAutocreateGaps(true);
            layout.setAutocreateContainerGaps(true);
            GroupLayout.ParallelGroup hLabelGroup = layout.createParallelGroup();
            GroupLayout.ParallelGroup hFieldGroup = layout.createParallelGroup();
            GroupLayout.SequentialGroup vLeadingGroup = layout.createSequentialGroup();
            for (int i = 0; i < labels.size(); i++) {
                Component label = labels.get(i);
                Component component = components.get(i);
                hLabelGroup.add(label);
                hFieldGroup.add(component);

                GroupLayout.ParallelGroup vGroup = layout.createParallelGroup();
                vGroup.add(label);
                vGroup.add(component);
                vLeadingGroup.add(vGroup);
            }
            GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
            hGroup.add(hLabelGroup);
            hGroup.add(hFieldGroup);
            layout.setHorizontalGroup(hGroup);
            layout.setVerticalGroup(vLeadingGroup);
        }
    }

    /**
     * Shows the given extended location in the map and graph.
     */
    public void setSelectedLocation(ExtendedLocationInfo extendedLocation) {
        try {
            showLocation(extendedLocation);
        } catch (Exception e) {
            log.warn("Encountered problems preparing the view for this location. %s", e);
        }
    }

    /**
     * Delete button action
     */
    private class DeleteAction extends AbstractAction {

        private final ExtendedLocationInfo info;

        public DeleteAction(ExtendedLocationInfo info) {
            super("", new ImageIcon(ExtendedLocationPanel.class.getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/del.png")));
            this.info = info;
        }

        public void actionPerformed(ActionEvent e) {
            String locId = info.getLocation().getId();

            WhatIfScenarioDataSet whatIfScenarioDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
            // The button is hidden for persistent scenarios, and this check also stops direct
            // calls such as the one from the edit button.
            if (whatIfScenarioDataSet.isPersistent()) {
                log.warn("Cannot delete location parameter from persistent scenario.");
                return;
            }

            LocationParameterSpecificationComplexType extendedLocation = locationParameterSpecification.getExtendedLocation();
            PiParameters piParameters = whatIfScenarioDataSet.getPiParameterList();
            for (ModuleParameterComplexType moduleParameter : extendedLocation.getLocationParameters().getParam()) {
                // Removes "locationId_parameterId" for every configured parameter, the same
                // pattern as createLocationParameterId.
                piParameters.removeParameter(locId + "_" + moduleParameter.getId(), locId + "_" + moduleParameter.getId());
            }

            // also remove typical profile; iterate backwards so removals do not shift unvisited indices
            String variableId = extendedLocation.getTypicalProfileVariable().getVariableId();
            String deletedVariableId = info.getVariableLocationId(variableId);
            int totalTypicalProfiles = whatIfScenarioDataSet.getTotalTypicalProfile();
            for (int i = totalTypicalProfiles - 1; i >= 0; i--) {
                // Every stored profile whose variable id equals this location's id is removed, not
                // just the first one.
                if (whatIfScenarioDataSet.getTypicalProfileVariable(i).equals(deletedVariableId))
                    whatIfScenarioDataSet.removeTypicalProfile(i);
            }

            // Freeing the slot makes it available again to getAvailableExtendedLocation.
            info.setAddedLocation(null);
            whatIfScenarioDataSet.setChanged();

            scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
            // The panel is rebuilt before the dialog is told that the locations changed.
            setLocationParameterSpecification(locationParameterSpecification);
            scenarioEditorDialog.triggerLocationsChanged();
        }
    }

    /**
     * Shows one added location in the map and graph; setEditable never disables buttons that carry
     * this action.
     */
    private class ViewAction extends AbstractAction {
        private final ExtendedLocationInfo info;

        public ViewAction(ExtendedLocationInfo info) {
            super("", new ImageIcon(ExtendedLocationPanel.class.getResource("/nl/ixvodex/fews/gui/plugin/scenarioeditor/icons/line-chart.png")));
            this.info = info;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                showLocation(info);
            } catch (Exception ie) {
                log.warn("Encountered problems preparing the view for this location. %s", ie);
            }
        }
    }

    /**
     * Redraws the map markers and rebuilds the graph tab for the given slot, or shows the dialog's
     * shared chart when nothing can be plotted. Each configuration lookup runs only when the one
     * before it returned a value.
     */
    private void showLocation(ExtendedLocationInfo extendedLocationInfo) throws Exception {
        LocationParameterSpecificationComplexType extendedLocationComplexType = null;
        VariableComplexType variableComplexType = null;
        TimeSeriesSetComplexType timeSeriesSetComplexType = null;
        RefToMapDisplayComplexType mapDisplayComplexType = null;

        if (locationParameterSpecification != null)
            extendedLocationComplexType = locationParameterSpecification.getExtendedLocation();

        if (extendedLocationComplexType != null)
            variableComplexType = extendedLocationComplexType.getTypicalProfileVariable();

        if (variableComplexType != null) {
            if (extendedLocationComplexType != null) {
                timeSeriesSetComplexType = variableComplexType.getTimeSeriesSet();
                mapDisplayComplexType = extendedLocationComplexType.getMapDisplayReference();
            }
        }

        // Only with a configured map display are all existing locations redrawn, and the given one
        // highlighted only if it has an added location.
        if (mapDisplayComplexType != null) {
            map.clear();
            GeoDatum geoDatum = map.getMapBean().getGeoDatum();
            map.addMapLocations(ScenarioUtils.toMappedLocations(existingExtendedLocations, geoDatum), 
                    extendedLocationComplexType.getLocationSetId());
            if (extendedLocationInfo != null && extendedLocationInfo.getAddedLocation() != null)
                map.addMapLocationSelected(ScenarioUtils.toMappedLocation(extendedLocationInfo, geoDatum));
        }

        TimeSeriesSet copySet = null;
        TimeSeriesArrays timeSeriesArrays = null;

        // The stored profile's arrays and set are found by the same per-location variable id that
        // addTypicalProfile stored.
        if (extendedLocationInfo != null && variableComplexType != null) {
            String variableId = WhatIfScenarioUtil.getCorrectedVariableId(variableComplexType.getVariableId() +
                    ScenarioUtils.VARIABLE_LOCATION_SEPARATOR + extendedLocationInfo.getLocation().getId());
            WhatIfScenarioDataSet whatIfScenarioDataSet = locationParameterSpecification.getScenarioInfo().getWhatIfScenarioDataSet();
            timeSeriesArrays = TransformationManager.getTypicalProfileTimeSeriesArray(whatIfScenarioDataSet, variableId);
            copySet = TransformationManager.getTypicalProfileTimeSeriesSet(whatIfScenarioDataSet, variableId);
        }

        long displayTime = scenarioEditorDialog.getDisplayTime();
        FewsExplorerEnvironment environment = scenarioEditorDialog.getEnvironment();
        RegionConfig regionConfig = scenarioEditorDialog.getRegionConfig();

        // When the variable configures a time series set, a copy restricted to this location
        // replaces the stored set, so the stored set remains only as a fallback.
        if (timeSeriesSetComplexType != null && extendedLocationInfo != null)
            copySet = ScenarioUtils.copyTimeSeriesSetFromComplexType(timeSeriesSetComplexType,
                    Arrays.asList(extendedLocationInfo),
                    regionConfig);

        if (copySet != null) {
            RelativePeriod viewPeriod = copySet.getRelativeViewPeriod();
            FewsExplorerSelection selection = environment.getSelection();
            // The view period is used unless it is NEVER, in which case the forecast period is
            // used, resolved against the display time.
            Period period = (viewPeriod != RelativePeriod.NEVER ? viewPeriod : copySet.getRelativeForecastPeriod()).getPeriod(displayTime);

            TimeSeriesView timeSeriesView = scenarioEditorDialog.getDataStore().createTimeSeriesView(
                    selection.getSystemActivityDescriptor(), regionConfig, displayTime);
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setOverrulingViewPeriod(period);
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setTaskRunSelection(selection.getTaskRunDescriptors());
            // The first header of the set gives an empty array. When stored values exist, the
            // array is rebuilt from that header and the first stored array.
            TimeSeriesArray timeSeriesArray = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesView.createTimeSeriesHeaders(copySet).get(0));
            if (timeSeriesArray != null && timeSeriesArrays != null)
                timeSeriesArray = new TimeSeriesArray(timeSeriesArray.getHeader(), timeSeriesArrays.get(0));
            timeSeriesArrays = new TimeSeriesArrays(timeSeriesArray);
        }

        TimeSeriesChartBean timeSeriesChartBean;
        // Without arrays, the dialog's shared chart bean is shown with an empty title instead of a
        // new chart.
        if (timeSeriesArrays != null) {
            RelativePeriod viewPeriod = copySet.getRelativeViewPeriod();
            final Period unzoomedPeriod = (viewPeriod != RelativePeriod.NEVER ? viewPeriod : copySet.getRelativeForecastPeriod()).getPeriod(displayTime);

            ChartOptions chartOptions = new ChartOptions(getDisplayOptions());

            timeSeriesChartBean = new TimeSeriesChartBean(unzoomedPeriod, environment.getDateFormat(),
                    scenarioEditorDialog.getLocalDatumName(), scenarioEditorDialog.getGlobalDatumName(), chartOptions);
            long systemTime = environment.getSystemTime();
            timeSeriesChartBean.putTimeMarker("forecastStartTime", TimeSeriesDisplayUtils.getForecastStartTimes(timeSeriesArrays));
            // timeZero and systemTime both mark the environment's system time.
            timeSeriesChartBean.putTimeMarker("timeZero", systemTime);
            timeSeriesChartBean.putTimeMarker("systemTime", systemTime);
            timeSeriesChartBean.putTimeMarker("displayTime", displayTime);
            timeSeriesChartBean.setUnzoomedPeriod(unzoomedPeriod);
            timeSeriesChartBean.setDatumLocal(true);
            // At most one lower and one upper threshold are drawn.
            timeSeriesChartBean.setMaxLowerThresholdsIncluded(1);
            timeSeriesChartBean.setMaxUpperThresholdsIncluded(1);
            timeSeriesChartBean.setLegendLocation(LegendTitlePlus.LegendLocation.HORIZONTAL);
            timeSeriesChartBean.setTitle(extendedLocationInfo.getLocation().getName());
            timeSeriesChartBean.setIncludeUnreliableValuesInAutoRange(false);
            timeSeriesChartBean.setCursorTime(displayTime);
            timeSeriesChartBean.init(timeSeriesArrays);

            // Zooms out so that the chart starts at the full unzoomed period.
            timeSeriesChartBean.zoomOut();
        }
        else {
            timeSeriesChartBean = scenarioEditorDialog.chartBean;
            timeSeriesChartBean.setTitle("");
        }

        // Replaces the graph tab's content while keeping its title, then selects it, so every call
        // ends with the graph tab in front.
        String title = tabbedPane.getTitleAt(GRAPH_TAB_INDEX);
        tabbedPane.removeTabAt(GRAPH_TAB_INDEX);
        tabbedPane.insertTab(title, null, timeSeriesChartBean, null, GRAPH_TAB_INDEX);
        tabbedPane.setSelectedIndex(GRAPH_TAB_INDEX);
    }

    /**
     * Loaded on first use and then cached. If the lookup itself returns NONE, it is repeated on
     * the next call.
     */
    private TimeSeriesDisplayOptions getDisplayOptions() {
        if (displayOptions == TimeSeriesDisplayOptions.NONE) {
            displayOptions = TimeSeriesDisplayOptions.getInstance(scenarioEditorDialog.getEnvironment().getDataStore(),
                    scenarioEditorDialog.getRegionConfig());
        }
        return displayOptions;
    }

    /**
     * Releases the map obtained in the constructor; the owner of the panel must call this.
     */
    public void dispose() {
        map.dispose();
    }
}
