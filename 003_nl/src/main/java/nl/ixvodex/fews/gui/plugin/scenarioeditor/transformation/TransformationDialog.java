/*
 * Shows one what-if scenario variable transformation as a vertical split pane: a
 * LocationDetailsPanel on top, and below it a tabbed pane with an explanation tab, a graph tab at
 * index 1 and, when ScenarioUtils.showMap allows it, a map tab. setTransformation must run before
 * the other calls, because it stores the user-defined and typical-profile editor variables, the
 * location set id, the map reference and the graph caption that they read. The two
 * updateDescription overloads rebuild the graph tab and re-mark the selected locations on the map.
 * For one location, getGraphComponent builds a chart from the what-if data set or from
 * configuration, or falls back to a message label. beanUtils holds the current chart helper, whose
 * action listener is stopped before each rebuild and in dispose.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import nl.ixvodex.fews.castor.EditorVariableComplexType;
import nl.ixvodex.fews.castor.RefToMapDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableTransformationComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorMap;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel.TransformationType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.VariableTransformationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ChartBeanUtils;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioComplexTransformationDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog.MESSAGES;
import static nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils.toLocations;

/**
 * Panel for viewing and editing transformation details.
 */
public class TransformationDialog extends JSplitPane {

    /**
     * Shared by all instances; chart-building failures are logged here instead of thrown, so the
     * dialog still opens with a placeholder label.
     */
    private static Logger log = LogManager.getLogger();
    private static final long serialVersionUID = 1L;
    /**
     * Static placeholder labels that getGraphComponent returns instead of a chart. This one is
     * used when the modified series is a grid, or when profile data cannot be combined with the
     * displayed series.
     */
    private static final Component NO_GRAPH_FOR_GRID_AND_SCALAR_LOCATIONS = new JLabel(ScenarioEditorDialog.MESSAGES.getString(
            "ScenarioEditorDialog.transformationDialog.warning.noGraphForGridAndScalar"),
            UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.CENTER);
    /**
     * Returned for an entry that holds a location set, unless its added location is a typical
     * profile.
     */
    private static final Component NO_GRAPH_FOR_MULTIPLE_LOCATIONS = new JLabel(ScenarioEditorDialog.MESSAGES.getString(
            "ScenarioEditorDialog.transformationDialog.warning.noGraphForMultipleLocations"),
            UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.CENTER);
    /**
     * Returned when no series set can be obtained or when the ChartBeanUtils constructor throws.
     */
    private static final Component NO_GRAPH_ERROR = new JLabel(ScenarioEditorDialog.MESSAGES.getString(
            "ScenarioEditorDialog.transformationDialog.error.graphError"),
            UIManager.getIcon("OptionPane.warningIcon"), SwingConstants.CENTER);
    /**
     * Returned when getGraphComponent receives a null location.
     */
    private static final Component NO_LOCATION_ERROR = new JLabel(ScenarioEditorDialog.MESSAGES.getString(
            "ScenarioEditorDialog.transformationDialog.error.noLocation"),
            UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.CENTER);
    /**
     * The graph tab is always inserted at this index, right after the explanation tab at index 0;
     * selectGraphTab relies on this.
     */
    private static final int GRAPH_TAB_INDEX = 1;
    private final ScenarioEditorDialog scenarioEditorDialog;
    private final ScenarioEditorMap map;
    private final JScrollPane mapScrollPane;
    private final JTextArea wfDescriptionTextArea = new JTextArea();
    private final JTabbedPane tabbedPane;
    private final LocationDetailsPanel locationDetailsPanel;
    /**
     * Also serves as the key passed to indexOfTab to find and remove the previous graph tab. It is
     * null until setTransformation assigns it.
     */
    private String graphCaption; // Caption displayed on the graph tab
    private RefToMapDisplayComplexType refToMapDisplayComplexType;
    private List<TransformationLocationInfo> transformationLocationInfoList;
    private EditorVariableComplexType userDefinedEditorVariableComplexType;
    private EditorVariableComplexType typicalProfileEditorVariableComplexType;
    private String locationSetId;
    /**
     * Stays null until the first chart helper is built, and is reassigned on each successful
     * ChartBeanUtils construction in getGraphComponent.
     */
    private ChartBeanUtils beanUtils = null;
    /**
     * Supplies the what-if scenario data set that getGraphComponent searches; assigned in
     * setTransformation.
     */
    private VariableTransformationInfo variableTransformationInfo;

    /**
     * Constructor to initialize dialog
     *
     * @param scenarioEditorDialog plugin that constructs this dialog
     */
    public TransformationDialog(ScenarioEditorDialog scenarioEditorDialog) {
        this.scenarioEditorDialog = scenarioEditorDialog;
        // Uses a map copy from the parent dialog, which is released again in dispose.
        this.map = scenarioEditorDialog.createNewMapCopy();
        mapScrollPane = new JScrollPane(map.getMapBean());
        setOrientation(JSplitPane.VERTICAL_SPLIT); // Stack both subpanes vertically
        setBorder(null);
        // Places the divider 250 pixels from the top, leaving that height for the location details
        // panel.
        setDividerLocation(250);
        locationDetailsPanel = new LocationDetailsPanel(this, scenarioEditorDialog);
        add(locationDetailsPanel, JSplitPane.TOP);

        // Add bottom pane with tabs: Explain and Graph
        tabbedPane = new JTabbedPane();
        JScrollPane explainScrollPane = new JScrollPane();
        // With horizontal scrolling disabled and word wrap on, long explanations wrap to the pane
        // width instead of scrolling sideways.
        explainScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        wfDescriptionTextArea.setEditable(false);
        wfDescriptionTextArea.setWrapStyleWord(true);
        wfDescriptionTextArea.setLineWrap(true);
        // Placeholder text that setTransformation later replaces with getExplanation().
        wfDescriptionTextArea.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.default.description"));
        explainScrollPane.setViewportView(wfDescriptionTextArea);
        tabbedPane.addTab(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Explain"), explainScrollPane);

        scenarioEditorDialog.initializeGraph();

        // The map tab is added only when showMap reports the map as visible; only then are the
        // locations added under locationSetId.
        if (ScenarioUtils.showMap(tabbedPane, mapScrollPane, map, refToMapDisplayComplexType)) {
            map.addMapLocations(toLocations(transformationLocationInfoList), locationSetId);
        }
        add(tabbedPane, JSplitPane.BOTTOM);
        revalidate();
    }

    /**
     * Builds the text by joining message strings: the location part, then exactly one of Both,
     * Calc or Profile, then View and Delete. For example, with only a typical profile set the
     * result is Location+Profile+View+Delete. The Profile text is also chosen when both variables
     * are null.
     */
    private String getExplanation() {
        String stringBuilder = MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Location");
        if (userDefinedEditorVariableComplexType != null && typicalProfileEditorVariableComplexType != null) {
            // There can be both a typical profile and a user-defined transformation
            stringBuilder += MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Both");
        } else if (userDefinedEditorVariableComplexType != null) {
            stringBuilder += MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Calc");
        } else {
            stringBuilder += MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Profile");
        }
        stringBuilder += MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.View");
        stringBuilder += MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Delete");
        return stringBuilder;
    }

    /**
     * Passes the index straight to the details panel, which owns graph updates for its own
     * selection.
     */
    public void updateGraph(int index) {
        locationDetailsPanel.updateGraph(index);
    }

    /**
     * Method to update the description if multiple locations are selected.
     *
     * @param actionLocations Locations selected for the same transformation
     */
    public void updateDescription(MultipleLocationSelection actionLocations) {
        if (beanUtils != null) { // Unregister action listener used for adjusting graph
            beanUtils.stopActionListener();
        }
        showMap(actionLocations);
        JLabel infoComponent = new JLabel(ScenarioEditorDialog.MESSAGES.getString(
                "ScenarioEditorDialog.transformationDialog.warning.noGraphForMultipleLocations"),
                UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.CENTER);
        // Replace existing graph tab
        int tabIndex = tabbedPane.indexOfTab(graphCaption);
        // indexOfTab returns -1 when no tab has this caption, for example on the first call, so
        // the new tab is simply inserted.
        if (tabIndex >= 0) {
            tabbedPane.removeTabAt(tabIndex);
        }
        tabbedPane.insertTab(graphCaption, null, infoComponent, null, GRAPH_TAB_INDEX);
    }

    /**
     * Needs at least two tabs; JTabbedPane.setSelectedIndex throws IndexOutOfBoundsException for
     * an index outside the tab range.
     */
    public void selectGraphTab() {
        tabbedPane.setSelectedIndex(GRAPH_TAB_INDEX);
    }

    /**
     * Method to update the description if one location is selected.
     *
     * @param location Location that is to be edited
     */
    public void updateDescription(TransformationLocationInfo location) {
        // Saved first because removing and inserting the graph tab can move the selection.
        int tabIndex = tabbedPane.getSelectedIndex(); // Remember selected tab
        if (beanUtils != null) { // Unregister action listener used for adjusting graph
            beanUtils.stopActionListener();
        }
        showMap(location);
        Component infoComponent = getGraphComponent(location);
        // Replace existing graph tab
        int graphTabIndex = tabbedPane.indexOfTab(graphCaption);
        if (graphTabIndex >= 0) {
            tabbedPane.removeTabAt(graphTabIndex);
        }
        tabbedPane.insertTab(graphCaption, null, infoComponent, null, GRAPH_TAB_INDEX);
        // The index is restored only while it is still within the tab count; -1 means no tab was
        // selected.
        if (tabIndex >= -1 && tabIndex < tabbedPane.getTabCount()) { // Restore previously selected tab
            tabbedPane.setSelectedIndex(tabIndex);
        }
    }

    /**
     * Picks what the graph tab shows for one location. It chooses the variable, looks for scenario
     * data in the what-if data set (a typical profile or a complex transformation), and otherwise
     * copies the series set from configuration. It then creates a chart helper with the displayed
     * set and, if available, the ".modified" set, and applies the formula or profile to it. It
     * returns the chart bean or one of the static labels.
     */
    private Component getGraphComponent(TransformationLocationInfo location) {
        if (location == null) {
            return NO_LOCATION_ERROR;
        }

        AddedLocation addedLocation = location.getAddedLocation();
        boolean addedLocationSpecified = (addedLocation != null);
        TransformationType addedLocationType = (addedLocation == null ? null : addedLocation.getType());
        String addedLocationFormula = (addedLocation == null ? null : addedLocation.getFormula());

        // Location-set entries get no graph unless their added location is a typical profile; a
        // set without any added location also ends here.
        if (location.getLocationSet() != null && (!addedLocationSpecified || TransformationType.PROFILE != addedLocationType)) {
            return NO_GRAPH_FOR_MULTIPLE_LOCATIONS;
        }

        TimeSeriesSet displayedTimeSeriesSet = null;
        // Null when there is no user-defined variable; only the calculation branches below read
        // it.
        VariableComplexType variableComplexType = userDefinedEditorVariableComplexType == null ? null : userDefinedEditorVariableComplexType.getVariable();

        String variableId;
        TimeSeriesSetComplexType timeSeriesSetComplexType;

        // The typical-profile variable is used for profile locations, and also whenever no
        // user-defined variable exists. Otherwise the user-defined variable supplies the variable
        // id and series set.
        if ((addedLocationSpecified && addedLocationType == TransformationType.PROFILE) || userDefinedEditorVariableComplexType == null) {
            VariableComplexType typicalProfileVar = typicalProfileEditorVariableComplexType.getVariable();
            variableId = typicalProfileVar.getVariableId();
            timeSeriesSetComplexType = typicalProfileVar.getTimeSeriesSet();
        } else {
            variableId = variableComplexType.getVariableId();
            timeSeriesSetComplexType = variableComplexType.getTimeSeriesSet();
        }

        TimeSeriesArrays timeseries = null;
        // Key used to match entries in the what-if data set, both typical profiles and complex
        // transformations.
        String variableLocationId = location.getVariableLocationId(variableId);
        WhatIfScenarioDataSet wfDataSet = variableTransformationInfo.getScenarioInfo().getWhatIfScenarioDataSet();

        TimeSeriesSet modifiedTimeSeriesSet;
        try { // Get timeseries for the modified variable
            // The modified series uses the variable's parameter id with the suffix ".modified", so
            // for parameter "Q" it asks for "Q.modified". If that fails, the set stays null and
            // the chart shows only the displayed series.
            modifiedTimeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(timeSeriesSetComplexType,
                    Arrays.asList(location), timeSeriesSetComplexType.getParameterId() + ".modified", scenarioEditorDialog.getRegionConfig());
        } catch (Exception e) {
            modifiedTimeSeriesSet = null;
            log.warn("Could not obtain timeseries with parameterId " + timeSeriesSetComplexType.getParameterId() +
                    ".modified. This parameter must be specified in the parameters for viewing the chart for " + location + ".");
        }

        // For a profile, the first typical profile whose variable equals variableLocationId
        // supplies both the displayed set and the profile data.
        if (addedLocationSpecified && addedLocationType == TransformationType.PROFILE) {
            for (int i = 0; i < wfDataSet.getTotalTypicalProfile(); i++) { // Search for updated timeseries in what-if scenario
                if (wfDataSet.getTypicalProfileVariable(i).equals(variableLocationId)) {
                    displayedTimeSeriesSet = wfDataSet.getTypicalProfileTimeSeriesSet(i);
                    TimeSeriesArray timeSeriesArray = wfDataSet.getTypicalProfileDataList(i);
                    timeseries = new TimeSeriesArrays(timeSeriesArray);
                    break;
                }
            }
            // When no matching profile is found, the modified set is dropped so the chart shows
            // only the displayed series.
            if (timeseries == null) {
                // Only modify timeseries if typical profile is specified -> assume grid values
                modifiedTimeSeriesSet = null;
            }
        } else if (addedLocationType == TransformationType.CALCULATION && addedLocationFormula != null && !addedLocationFormula.isEmpty()) {
            for (WhatIfScenarioComplexTransformationDataSet whatIfScenarioComplexTransformationDataSet :
                    wfDataSet.getComplexTransformationDataSet()) { // Search for updated timeseries in what-if scenario
                if (whatIfScenarioComplexTransformationDataSet.getVariable().equals(variableLocationId)) {
                    displayedTimeSeriesSet = whatIfScenarioComplexTransformationDataSet.getTimeSeriesSet();
                    break;
                }
            }
        }

        // Fallback when the what-if data set has no match: the set is copied from configuration.
        // If this throws, the set stays null and NO_GRAPH_ERROR is returned below.
        if (displayedTimeSeriesSet == null) {
            try {
                displayedTimeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(timeSeriesSetComplexType,
                        Arrays.asList(location), scenarioEditorDialog.getRegionConfig());
            } catch (Exception e) {
                log.info("An error occurred while obtaining timeseries information for transformation. " +
                        "There may be problems viewing the chart for this location.");
            }
        }

        if (displayedTimeSeriesSet != null) {
            RelativePeriod displayPeriod = null;
            // The view period comes from the set's relative view period unless that is NEVER.
            // Otherwise it comes from the display options unless those are NONE; if both are
            // absent it stays null.
            if (displayedTimeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER) {
                // We use relativeViewPeriod of the timeseries set if set
                displayPeriod = displayedTimeSeriesSet.getRelativeViewPeriod();
            } else {
                // Otherwise the view period from the timeseries display options
                TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(scenarioEditorDialog.getDataStore(),
                        scenarioEditorDialog.getRegionConfig());
                if (displayOptions != TimeSeriesDisplayOptions.NONE)
                    displayPeriod = displayOptions.getViewPeriod();
            }

            TimeSeriesSet[] timeSeriesSets;
            // The displayed set always comes first, followed by the modified set when there is
            // one.
            if (modifiedTimeSeriesSet != null) {
                timeSeriesSets = new TimeSeriesSet[]{displayedTimeSeriesSet, modifiedTimeSeriesSet};
            } else {
                timeSeriesSets = new TimeSeriesSet[]{displayedTimeSeriesSet};
            }

            // This grid check runs before ChartBeanUtils is constructed, so no new helper or
            // listener is created for grid data.
            if (modifiedTimeSeriesSet != null && !modifiedTimeSeriesSet.getValueType().isScalarOrSample()) { // Grid
                return NO_GRAPH_FOR_GRID_AND_SCALAR_LOCATIONS;
            }

            TimeSeriesSets series = new TimeSeriesSets(timeSeriesSets);

            try {
                // If the constructor throws, the assignment is skipped and the method returns
                // NO_GRAPH_ERROR.
                beanUtils = new ChartBeanUtils(scenarioEditorDialog, series, displayPeriod);
            } catch (Exception e) {
                log.info("An error occurred while obtaining timeseries information for transformation. " +
                        "There may be problems viewing the chart for this location.");
                if (log.isDebugEnabled()) {
                    log.debug("Exception details: " + e);
                }
                return NO_GRAPH_ERROR;
            }

            String displayTitle = location.toString();
            TimeSeriesChartBean chartBean = beanUtils.createChartBean(displayTitle);

            // Calculation path: a modified series exists but no profile data was found. The
            // formula is applied to the user-defined variable's parameter and the chart is
            // refreshed.
            if (modifiedTimeSeriesSet != null && timeseries == null) {
                if (addedLocationType == TransformationType.CALCULATION &&
                        addedLocationFormula != null && !addedLocationFormula.isEmpty()) { // Apply the formula to the modified timeseries
                    beanUtils.modifyTimeseries(variableComplexType.getTimeSeriesSet().getParameterId(), addedLocationFormula);
                    beanUtils.updateBean();
                }
            }

            // Profile path: the profile data must be non-empty and compatible with the helper's
            // series. Otherwise the grid/scalar label is returned and no listener is started.
            if (modifiedTimeSeriesSet != null && timeseries != null && timeseries.size() > 0) {
                // Should only occur in case of typical profile
                if (addedLocationType == TransformationType.PROFILE) {
                    if (beanUtils.compatibleWith(timeseries)) {
                        beanUtils.profileTimeseries(timeseries);
                        beanUtils.updateBean();
                    } else {
                        log.debug("Could not display grid together with scalar values, using default (blank) graph");
                        return NO_GRAPH_FOR_GRID_AND_SCALAR_LOCATIONS;
                    }
                }
            }

            // With a modified series and a calculation, the listener gets the parameter id and
            // formula so that edits re-apply the formula. All other cases get the plain listener.
            if (modifiedTimeSeriesSet != null && timeseries == null &&
                    addedLocationType == TransformationType.CALCULATION) {
                beanUtils.startActionListener(variableComplexType.getTimeSeriesSet().getParameterId(), addedLocationFormula);
            } else {
                beanUtils.startActionListener();
            }
            return chartBean;
        } else {
            log.info("No timeseries information could be obtained for this location, using default (blank) graph");
            return NO_GRAPH_ERROR;
        }
    }

    /**
     * Calls initMap, then marks each selected entry that has a single Location. Entries that hold
     * only a location set are not marked.
     */
    private void showMap(MultipleLocationSelection actionLocations) {
        if (initMap()) {

            toLocations(transformationLocationInfoList);
            List<TransformationLocationInfo> selectedLocations = actionLocations.getLocations();
            for (TransformationLocationInfo selectedLocation : selectedLocations) {
                Location location = selectedLocation.getLocation();
                if (location != null) {
                    map.addMapLocationSelected(location);
                }
            }
        }
    }

    /**
     * Marks the single Location if present; otherwise marks every member of the entry's
     * LocationSet. Nothing is marked for a null entry or when the map is hidden.
     */
    private void showMap(TransformationLocationInfo location) {
        if (initMap()) {
            if (location != null) {
                toLocations(transformationLocationInfoList);
                Location selectedLocation = location.getLocation();
                if (selectedLocation != null) {
                    map.addMapLocationSelected(selectedLocation);
                } else {
                    LocationSet selectedLocations = location.getLocationSet();
                    if (selectedLocations != null) {
                        for (int i = 0; i < selectedLocations.size(); i++) {
                            map.addMapLocationSelected(selectedLocations.get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the map reference from the user-defined variable if there is one, otherwise from the
     * typical profile. It shows or hides the map tab via ScenarioUtils and adds all transformation
     * locations when the map is visible.
     */
    private boolean initMap() {
        RefToMapDisplayComplexType refToMapDisplay;
        if (userDefinedEditorVariableComplexType == null) {
            refToMapDisplay = typicalProfileEditorVariableComplexType.getMapDisplayReference();
        } else {
            refToMapDisplay = userDefinedEditorVariableComplexType.getMapDisplayReference();
        }

        boolean mapVisible = ScenarioUtils.showMap(tabbedPane, mapScrollPane, map, refToMapDisplay);
        if (mapVisible) {
            map.addMapLocations(toLocations(transformationLocationInfoList), locationSetId);
        }
        return mapVisible;
    }

    /**
     * Returns the typical-profile variable stored by setTransformation, or null before that call.
     */
    protected EditorVariableComplexType getTypicalVar() {
        return typicalProfileEditorVariableComplexType;
    }

    /**
     * Returns the user-defined variable stored by setTransformation, or null before that call.
     */
    protected EditorVariableComplexType getUserVar() {
        return userDefinedEditorVariableComplexType;
    }

    /**
     * Call this to make sure that the map and chart get no more updates from the selected tree.
     */
    public void dispose() {
        // The chart listener is stopped before the map copy is disposed.
        if (beanUtils != null) {
            beanUtils.stopActionListener();
        }
        map.dispose();
    }

    /**
     * Editability is handled only by the details panel.
     */
    public void setEditable(boolean editable) {
        locationDetailsPanel.setEditable(editable);
    }

    /**
     * @param variableTransformationInfo Variable transformation information (user-defined and/or typical profile)
     */
    public void setTransformation(VariableTransformationInfo variableTransformationInfo) {
        this.variableTransformationInfo = variableTransformationInfo;
        VariableTransformationComplexType variableTransformation = variableTransformationInfo.getVariableTransformation();
        transformationLocationInfoList = variableTransformationInfo.getLocationInfoList();
        if (transformationLocationInfoList != null && transformationLocationInfoList.size() >= 1) {
            // Both variables can be set at once; the user-defined one then takes precedence for
            // the location set, map reference and graph caption.
            userDefinedEditorVariableComplexType = ScenarioEditorModel.getUserDefinedVar(variableTransformation);
            typicalProfileEditorVariableComplexType = ScenarioEditorModel.getTypicalProfileVar(variableTransformation);
            String graphTabCaption;
            if (userDefinedEditorVariableComplexType != null) {
                locationSetId = ScenarioEditorModel.getLocationSetId(userDefinedEditorVariableComplexType);
                refToMapDisplayComplexType = userDefinedEditorVariableComplexType.getMapDisplayReference();
                graphTabCaption = userDefinedEditorVariableComplexType.getGraphCaption();
            } else {
                locationSetId = ScenarioEditorModel.getLocationSetId(typicalProfileEditorVariableComplexType);
                refToMapDisplayComplexType = typicalProfileEditorVariableComplexType.getMapDisplayReference();
                graphTabCaption = typicalProfileEditorVariableComplexType.getGraphCaption();
            }
            // The details panel receives the locations before the graph tab is rebuilt.
            locationDetailsPanel.setLocations(variableTransformationInfo);

            // The tab is removed using the old caption before graphCaption changes; otherwise the
            // old tab would no longer be found.
            int tabIndex = tabbedPane.indexOfTab(graphCaption); // Remove old graph tab
            if (tabIndex >= 0) {
                tabbedPane.removeTabAt(tabIndex);
            }

            // Set title of 2nd tab, which contains the graph
            graphCaption = graphTabCaption == null ? MESSAGES.getString("ScenarioEditorDialog.Graph") : graphTabCaption;
            // The caret is reset to the start so the new text shows from the top.
            wfDescriptionTextArea.setText(getExplanation());
            wfDescriptionTextArea.setCaretPosition(0); // Always show start of description
            ScenarioUtils.showMap(tabbedPane, mapScrollPane, map, refToMapDisplayComplexType);
            // With exactly one location, the graph is built right away, and any exception is only
            // logged so the dialog still appears. With more, no graph tab is inserted here. Either
            // way, the first location is selected in the details panel.
            TransformationLocationInfo info = transformationLocationInfoList.get(0);
            if (transformationLocationInfoList.size() == 1) {
                try {
                    updateDescription(info);
                } catch (Exception e) {
                    log.info("Problem encountered retrieving display details: " + e);
                }
            }
            locationDetailsPanel.setSelectedLocation(info);
        } else {
            JOptionPane.showMessageDialog(scenarioEditorDialog.getView(), MESSAGES.getString(
                    "ScenarioEditorDialog.transformationDialog.error.noLocations"));
        }
    }

    /**
     * Selection is handled by the details panel.
     */
    public void setSelectedLocation(TransformationLocationInfo transformationLocationInfo) {
        locationDetailsPanel.setSelectedLocation(transformationLocationInfo);
    }


    /**
     * Forwards a multi-location selection to the details panel.
     */
    public void setSelectedLocations(List<TransformationLocationInfo> transformationLocationInfos) {
        locationDetailsPanel.setSelectedLocations(transformationLocationInfos);
    }

}
