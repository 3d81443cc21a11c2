/*
 * Shows one variable transformation as a vertical split pane, with a LocationDetailsPanel on top
 * and a tabbed pane below holding an explanation text, a graph tab and, when the map reference
 * allows it, a map tab. The constructor must run first, because it builds the map, the panel and
 * the tabs that every later call uses. setTransformation then loads a VariableTransformationInfo:
 * it picks the user-defined variable if there is one, else the typical-profile variable, and sets
 * the panel, the explanation text, the graph caption and the map. updateDescription is called for
 * one location or for several. It highlights them on the map and replaces the graph tab at
 * GRAPH_TAB_INDEX with either a chart built through ChartBeanUtils or a fixed message label.
 * myBeanUtils holds the helper of the current chart; its listener is stopped before each
 * replacement and again in dispose.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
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
import nl.ixvodex.fews.castor.VariableTransformationComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorMap;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorModel.TransformationType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.VariableTransformationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ChartBeanUtils;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioComplexTransformationDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * GUI component to display information relevant to a transformation for a given location.
 * 
 *
 */
public class TransformationDialog extends JSplitPane {
    private static Logger  log = Logger.getLogger(TransformationDialog.class);
    
	// Tab indexes
    private static final int GRAPH_TAB_INDEX = 1;
	
    private ScenarioEditorMap map;
    private JScrollPane mapScrollPane;
    /**
     * Title used to find the graph tab so it can be removed before a new one is inserted; it stays
     * null until setTransformation assigns it.
     */
    private String graphCaption;
    
    protected final static String SCENARIO_TITLE_PANEL = "Scenario_Title_Panel";
    protected final static String SCENARIO_INFO_PANEL = "Scenario_Info_Panel";
    
    
    /**
     * Constructor for the Transformation Dialog object
     */
    public TransformationDialog() {
    	// Builds no components, so methods that use tabbedPane, map or myLocationsPanel need the
    	// other constructor.
    	super();
    }
    
    /**
     * Creates a new Transformation Dialog object
     * @param seController Scenario Editor managing the creation and values of the transformation template
     */
    public TransformationDialog(ScenarioEditorDialog seController){
    	super();
        
        // Assigned before the init calls, since initRightTop passes it to LocationDetailsPanel and
        // initGraphComponent calls initializeGraph on it.
        this.seController = seController;
        
        // The map must exist before its bean is wrapped in the scroll pane; initRightBottom and
        // initMap need both.
        map = seController.createNewMapCopy();
        mapScrollPane = new JScrollPane(map.getMapBean());
        
        setOrientation(JSplitPane.VERTICAL_SPLIT);
        setBorder(null);     
        
        // Divider sits 250 pixels from the top, which gives the location details a fixed initial
        // height.
        setDividerLocation(250);
        	        
        initRightTop();
        initRightBottom();
    }
    
    
    /**
     * Joins message strings in a fixed order: the location text, then one of Both, Calc or
     * Profile, then View and Delete. For example, with only a typical-profile variable the result
     * is Location + Profile + View + Delete. The last branch also covers the case where both
     * variables are null.
     */
    private String getExplanation(){
        String expString = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Location");
    	if(myUserDefinedVar != null && myTypicalProfileVar != null){
            expString += ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Both");
    	}
    	else if(myUserDefinedVar != null){    		
            expString += ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Calc");
    	}
    	else{
            expString += ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Profile");
    	}
            // Appended whichever branch ran above.
            expString += ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.View")
            + ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.Explanation.Delete");
    	return expString;
    }
 
    private void initRightTop(){
        // Locations / Options Panel
        myLocationsPanel = new LocationDetailsPanel(this, seController);
        
        add(myLocationsPanel, JSplitPane.TOP);
    }

    protected void refreshScroller(){
        locationOptionsPanel.validate();
    }

    /**
     * The explanation tab goes in first, at index 0. No graph tab is added here; updateDescription
     * inserts it later at GRAPH_TAB_INDEX, which is 1. Whether a map tab appears is up to
     * ScenarioUtils.showMap.
     */
    private void initRightBottom(){
        // Description / Graph / Map tabbed pane
        tabbedPane = new JTabbedPane();
        
        // Tab 1: Explanation (Description)
        initExplanationComponent();
        // initExplanationComponent must run first, because it creates wfDescriptionScrollPane.
        tabbedPane.addTab(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Explain"), wfDescriptionScrollPane);
        
        // Tab 2: Graph
        initGraphComponent();
        
        // Tab 3: Map
        boolean displayMap = ScenarioUtils.showMap(tabbedPane,mapScrollPane, map, mapRef);
        // Locations are placed only when the map tab is actually shown.
        if(displayMap){
            // Place all transformation locations on map
            map.addMapLocations(ScenarioUtils.toLocations(myLocations), locationSetId);
        }
                
        add(tabbedPane, JSplitPane.BOTTOM);         
        
        this.revalidate();
    }
    
  
  private void initGraphComponent() {
        // Graph setup is left to the controller; no tab component is created here.
        seController.initializeGraph();
  }

	/**
	 * Read-only text area that wraps on word boundaries; with the horizontal scrollbar off, long
	 * lines wrap instead of scrolling sideways. The default text is replaced by getExplanation in
	 * setTransformation.
	 */
	private void initExplanationComponent(){
        
        wfDescriptionScrollPane = new JScrollPane();
        wfDescriptionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        wfDescriptionTextArea = new JTextArea();
        wfDescriptionTextArea.setEditable(false);
        wfDescriptionTextArea.setWrapStyleWord(true);
        wfDescriptionTextArea.setLineWrap(true);
        wfDescriptionTextArea.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.default.description"));
        wfDescriptionScrollPane.setViewportView(wfDescriptionTextArea);
    }
    
	public void updateGraph(int index) {
        // Delegates to the location panel, which owns the mapping from index to location.
        myLocationsPanel.updateGraph(index);
			
	}

    /**
     * Several locations at once: the previous chart's listener is stopped, every selected single
     * location is highlighted, and the graph tab gets an information label in place of a chart.
     * Unlike the single-location version, the selected tab is not restored afterwards.
     */
    public void updateDescription(MultipleLocationSelection locations) {
        
        if(myBeanUtils != null)
            myBeanUtils.stopActionListener();
        
        // Update the location highlighted on the map:
        showMap(locations);
        
        JLabel warningLabel = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.noGraphForMultipleLocations"),UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.CENTER);
        // Remove-then-insert keeps one graph tab with this caption at index 1; if no tab has the
        // caption, nothing is removed.
        int i = tabbedPane.indexOfTab(graphCaption);
        if(i  >= 0)
            tabbedPane.removeTabAt(i);
        tabbedPane.insertTab(graphCaption,null,warningLabel,null,GRAPH_TAB_INDEX);
        
    }
    
    
    public void selectGraphTab() {
        // Selects index 1 whatever tab currently sits there.
        tabbedPane.setSelectedIndex(GRAPH_TAB_INDEX);
    }

    public void updateDescription(TransformationLocationInfo locationInfo) throws Exception {
        
        // Saved because removing and inserting the graph tab can change the selection; it is
        // restored at the end if still in range, and -1 (no selection) is passed back as well.
        int currentTabIndex = tabbedPane.getSelectedIndex();
        
        // Stopped before getGraphComponent may replace myBeanUtils. If no new chart is built, the
        // field keeps this stopped helper.
        if(myBeanUtils != null)
            myBeanUtils.stopActionListener();
        
        // Update the location highlighted on the map:
    	showMap(locationInfo);
        
        Component tabComponent = getGraphComponent(locationInfo);
        
        int i = tabbedPane.indexOfTab(graphCaption);
        if(i  >= 0)
            tabbedPane.removeTabAt(i);
        
        tabbedPane.insertTab(graphCaption,null,tabComponent,null,GRAPH_TAB_INDEX);
        
        if (currentTabIndex >= -1 && currentTabIndex < tabbedPane.getTabCount())
            tabbedPane.setSelectedIndex(currentTabIndex);  // select original selected tab
        
    }
    
    /**
     * Returns a chart for one location, or one of the static labels. The labels are single shared
     * instances, and Swing gives a component only one parent, so inserting one here detaches it
     * from any other tab pane using it. A successful chart needs variableTransformationInfo from
     * setTransformation and at least one of the two editor variables.
     */
    private Component getGraphComponent(TransformationLocationInfo locationInfo) {

        // Handle null case
        if (locationInfo == null)
            return noLocationError;
        
        // Set general selection info for a single location:
        AddedLocation addedLocation = locationInfo.getAddedLocation();
        // Locations without an AddedLocation get a null type and formula, so neither the PROFILE
        // nor the CALCULATION branch below runs for them.
        boolean isAdded = (addedLocation !=null ? true: false);
        TransformationType type = (addedLocation == null ? null : addedLocation.getType());
        String formula = (addedLocation == null ? null : addedLocation.getFormula());
        
        // In case of a location set selection, return nodata graph unless profiling:
        boolean isLocationSet = locationInfo.getLocationSet() != null;
        // A location set added as PROFILE goes on to be charted; a set added as CALCULATION, or
        // one not added, gets the multiple-locations label.
        if (isLocationSet && !(isAdded && TransformationType.PROFILE==type)) // OK, if profiling
        {
            return noGraphForMultipleLocations;
        }
        
        TimeSeriesSet theTimeSeriesSet = null;
        
        EditorVariableComplexType relevantVar;
        
        String relevantVarId;
        TimeSeriesSetComplexType relevantTss ;
        TimeSeriesSet theModifiedTimeSeriesSet = null;
        
        // Uses the same PROFILE test as the branch below, so profiles are always charted from the
        // typical-profile variable. This relies on myTypicalProfileVar being non-null whenever
        // myUserDefinedVar is null.
        if ((isAdded && TransformationType.PROFILE==type) || myUserDefinedVar == null)
        {
            relevantVar = myTypicalProfileVar;
            relevantVarId = relevantVar.getVariable().getVariableId();
            relevantTss = relevantVar.getVariable().getTimeSeriesSet();
        }
        else 
        {
            relevantVar = myUserDefinedVar;
            relevantVarId = relevantVar.getVariable().getVariableId();
            relevantTss = relevantVar.getVariable().getTimeSeriesSet();
        }
        
        TimeSeriesArrays typicalProfileTimeSeriesArrays = null;

        // Location-specific variable id, used to match entries in the what-if scenario data set.
        String variable = locationInfo.getVariableLocationId(relevantVarId);
        WhatIfScenarioDataSet currentWhatIfScenarioDataSet = variableTransformationInfo.getScenarioInfo().getWhatIfScenarioDataSet();
        // Get the modified timeseries set for this location
        try {
                // The copy's parameter id gets the suffix ".modified", so "Q" becomes
                // "Q.modified", keeping it apart from the base set. On a ValidationException the
                // chart goes ahead with the base set only.
                if (relevantTss != null)
                    theModifiedTimeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(relevantTss, Arrays.asList(new TransformationLocationInfo[]{locationInfo}), relevantTss.getParameterId()+".modified",  seController.getRegionConfig());
        } catch (ValidationException e) {
            theModifiedTimeSeriesSet = null;
            log.info("An error occurred while obtaining modified timeseries information for transformation. There may be problems viewing the chart for this location.");
        }
        
        if (type == TransformationType.PROFILE)
        {
            
            // The first typical profile whose variable matches wins; its data becomes the profile
            // applied to the chart later.
            for(int j = 0; j < currentWhatIfScenarioDataSet.getTotalTypicalProfile(); j++ ){
                if(currentWhatIfScenarioDataSet.getTypicalProfileVariable(j).equals(variable)){
                    theTimeSeriesSet = (TimeSeriesSet) currentWhatIfScenarioDataSet.getTypicalProfileTimeSeriesSet(j);
                    TimeSeriesArray floatArray = currentWhatIfScenarioDataSet.getTypicalProfileDataList(j);
                    typicalProfileTimeSeriesArrays = new TimeSeriesArrays(floatArray);
                    break;
                }
            }        
            // With no matching profile, the modified set is dropped and only the base series is
            // drawn.
            if (typicalProfileTimeSeriesArrays == null)
            {
                theModifiedTimeSeriesSet = null;
            }
        }
        else if (type == TransformationType.CALCULATION && formula != null && !formula.equals(""))
        {
            // Only for CALCULATION with a non-empty formula: the first complex transformation
            // whose variable matches supplies the base set.
            ArrayList arithmeticTransformations = currentWhatIfScenarioDataSet.getComplexTransformationDataSet();
            for(Iterator it = arithmeticTransformations.iterator();it.hasNext();){
                WhatIfScenarioComplexTransformationDataSet wifScTransf = (WhatIfScenarioComplexTransformationDataSet) it.next();
                if(wifScTransf.getVariable().equals(variable)){
                    theTimeSeriesSet = wifScTransf.getTimeSeriesSet();
                    break;
                }
            }
        }
        
        // Fallback when the scenario data gave no set, including locations with no type: the base
        // set is copied from the variable's own time series set definition.
        if(relevantTss != null && theTimeSeriesSet == null){
            try{
                theTimeSeriesSet = ScenarioUtils.copyTimeSeriesSetFromComplexType(relevantTss, Arrays.asList(new TransformationLocationInfo[]{locationInfo}),  seController.getRegionConfig());
            } catch (ValidationException e) {
                theTimeSeriesSet = null;
                log.info("An error occurred while obtaining timeseries information for transformation. There may be problems viewing the chart for this location.");
            }
        }
        if(theTimeSeriesSet != null){
            // Determine relative view period:
            RelativePeriod relativePeriod = null;
            // NEVER marks a set without its own view period; the defaults then come from the data
            // store's display options, and if that fails relativePeriod is passed on as null.
            if (theTimeSeriesSet.getRelativeViewPeriod()!= RelativePeriod.NEVER)
            {
                relativePeriod = theTimeSeriesSet.getRelativeViewPeriod();
            }
            else   // Retrieve defaults from display options
            {
                try{
                    TimeSeriesDisplayOptions displayOptions = new TimeSeriesDisplayOptions(seController.getDataStore());
                    relativePeriod = displayOptions.getViewPeriod();
                } catch(Exception e){
                    log.error("Cannot retrieve timeseries display options",e);
                }
            }

            TimeSeriesSet[] theSets;
            // The base set always comes first, and the modified set is added second only when it
            // is available.
            if (theModifiedTimeSeriesSet != null) {
                theSets = new TimeSeriesSet[] {theTimeSeriesSet, theModifiedTimeSeriesSet};
            }
            else
            {
                theSets = new TimeSeriesSet[] {theTimeSeriesSet};
            }
            TimeSeriesSets theTimeSeriesSets = new TimeSeriesSets(theSets);
            try {
                // If the helper cannot be built, the error label is returned, and myBeanUtils
                // keeps its earlier, already stopped value.
                myBeanUtils = new ChartBeanUtils(seController,theTimeSeriesSets,relativePeriod);
            } catch (Exception e) {
                log.info("An error occurred while obtaining timeseries information for transformation. There may be problems viewing the chart for this location.");
                if (log.isDebugEnabled ()) log.debug ("Exception details: " + e);
                return this.noGraphError;
            }
            // Build new chart bean:
            String title = locationInfo.toString();
            TimeSeriesChartBean timeSeriesChartBean = myBeanUtils.createChartBean(title);
            
            
            // Update timeseries datasets if modified
            if (theModifiedTimeSeriesSet != null && typicalProfileTimeSeriesArrays == null && type == TransformationType.CALCULATION && formula != null && !formula.equals("")) {
                myBeanUtils.modifyTimeseries(myUserDefinedVar.getVariable().getTimeSeriesSet().getParameterId(), formula);
                myBeanUtils.updateBean();
            }
            // A profile is applied only when a matching profile was found and it holds at least
            // one array.
            if (theModifiedTimeSeriesSet != null && typicalProfileTimeSeriesArrays != null && typicalProfileTimeSeriesArrays.size()>0 && type == TransformationType.PROFILE) {
                myBeanUtils.profileTimeseries(typicalProfileTimeSeriesArrays);
                myBeanUtils.updateBean();
            }
            // Every CALCULATION chart starts the listener with parameter and formula, even when
            // the formula is null or empty. All other charts use the no-argument listener.
            if (theModifiedTimeSeriesSet != null && typicalProfileTimeSeriesArrays == null && type == TransformationType.CALCULATION)
            {
                myBeanUtils.startActionListener(myUserDefinedVar.getVariable().getTimeSeriesSet().getParameterId(), formula);
            }
            else
            {
                myBeanUtils.startActionListener();
            }
            
            return timeSeriesChartBean;

        }
        else 
        {
           log.info("No timeseries information could be obtained for this location, using default (blank) graph");
           return noGraphError;
        }
    }

     	
    /**
     * initMap re-places all locations first; then each selected entry that has a single location
     * is highlighted. Entries that are only location sets are skipped here.
     */
    private void showMap(MultipleLocationSelection locations) {
        if(initMap()){
            
            // Show geographical location on map of the transformation:                        
            for (TransformationLocationInfo location : locations.getLocations()) {
        	if(location.getLocation() != null){
                    map.addMapLocationSelected(ScenarioUtils.toLocations(myLocations).get(location.getLocation().getId()));
                }	
    	    }
        }
    }

    /**
     * A single location is highlighted by its id; for a location set, each member is looked up by
     * id in the converted location list.
     */
    private void showMap(TransformationLocationInfo locationInfo) {
        if(initMap() && locationInfo != null){

            // Show geographical location on map of the transformation:                        
            if(locationInfo.getLocation() != null){
                map.addMapLocationSelected(ScenarioUtils.toLocations(myLocations).get(locationInfo.getLocation().getId()));
            }
            else if(locationInfo.getLocationSet() != null){
                // Handle location set:
                LocationSet locations = locationInfo.getLocationSet();
                for(int i = 0; i<locations.size();i++){
                    map.addMapLocationSelected(ScenarioUtils.toLocations(myLocations).get(locations.get(i).getId()));
                }			
            }

    	    
        }
    }
    
    /**
     * The map reference comes from the user-defined variable if present, else from the
     * typical-profile variable. The map tab is reshown and all locations are re-added with
     * locationSetId before each highlight. Returns whether the map is displayed.
     */
    private boolean initMap() {
        RefToMapDisplayComplexType mapRef;
        if (myUserDefinedVar == null) {
            mapRef = myTypicalProfileVar.getMapDisplayReference();
        } else {
            mapRef = myUserDefinedVar.getMapDisplayReference();
        }
        boolean displayMap = ScenarioUtils.showMap(tabbedPane, mapScrollPane, map, mapRef);
            if(displayMap){
                // Place all transformation locations on map
                map.addMapLocations(ScenarioUtils.toLocations(myLocations), locationSetId);
            }
            return displayMap;
    }

    protected EditorVariableComplexType getTypicalVar() {
        return myTypicalProfileVar;
    }
    
    protected EditorVariableComplexType getUserVar() {
        return myUserDefinedVar;
    }
    
    
    
    /**
     * Gets the displayOptions attribute of this object
     * 
     * @return The displayOptions value
     */
    public TimeSeriesDisplayOptions getDisplayOptions() {
        // Created once and cached, from the environment's data store. getGraphComponent does not
        // use this cache and builds its own options. Checked failures are rethrown as
        // RuntimeException.
        if (displayOptions == null) {
            try {
                displayOptions = new TimeSeriesDisplayOptions(seController.getEnvironment().getDataStore());
            } catch (MarshalException e) {
                throw new RuntimeException(e);
            } catch (ValidationException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        }
        return displayOptions;
    }
    
    public void dispose() {
        // Only the chart listener is stopped; components and fields are left as they are.
        if (myBeanUtils != null) {
            myBeanUtils.stopActionListener();
        }
    }
    
    private JScrollPane locationOptionsPanel = new JScrollPane();
    
    protected final static String SCENARIO_BOTTOM_PANEL = "SCENARIO_BOTTOM_Panel";
    
    private JTextArea wfDescriptionTextArea;
    private JScrollPane wfDescriptionScrollPane;
    /**
     * Lazily filled by getDisplayOptions.
     */
    private TimeSeriesDisplayOptions displayOptions = null;
    private JTabbedPane tabbedPane;
    private LocationDetailsPanel myLocationsPanel;

    /**
     * Map reference chosen in setTransformation, from the same variable as locationSetId.
     */
    private RefToMapDisplayComplexType mapRef;
    
    private ScenarioEditorDialog seController;
    
    private List<TransformationLocationInfo> myLocations;
    private EditorVariableComplexType myUserDefinedVar; 
    private EditorVariableComplexType myTypicalProfileVar;
    /**
     * Passed along whenever all transformation locations are placed on the map.
     */
    private String locationSetId;
    /**
     * Helper for the chart now shown. It is replaced on each successful chart and stopped before
     * every update and in dispose.
     */
    private ChartBeanUtils myBeanUtils = null;
    /**
     * Source of the what-if scenario data set read by getGraphComponent.
     */
    private VariableTransformationInfo variableTransformationInfo;
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Whether further edits of the value are permitted or not
     * @param enabled True if alterable, False if not
     */
    public void setEditable(boolean enabled){
    	myLocationsPanel.setEditable(enabled);
    }
    
    /**
     * Set the information which will be viewed in this dialog box
     * @param info Object containing information about the transformation
     */
    public void setTransformation(VariableTransformationInfo info){
    	// Stored before the empty check, so after the error message this field and myLocations
    	// already hold the new values, while the variables, panel and tabs keep their previous
    	// state.
    	variableTransformationInfo = info;
    	VariableTransformationComplexType myConfiguration = info.getVariableTransformation();
    	myLocations = info.getLocationInfoList();
        
        // No locations: show an error message
        if (myLocations == null || myLocations.size() < 1) {
            JOptionPane.showMessageDialog(seController.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.noLocations"));
            return;
        }

        myUserDefinedVar = ScenarioEditorModel.getUserDefinedVar(myConfiguration);
        myTypicalProfileVar = ScenarioEditorModel.getTypicalProfileVar(myConfiguration);
        
    	EditorVariableComplexType relevantVar;
    	String graphTabTitle;
    	
        // The user-defined variable takes precedence for location set, map reference and graph
        // caption.
        if(myUserDefinedVar != null){
            relevantVar = myUserDefinedVar;
            locationSetId = ScenarioEditorModel.getLocationSetId(relevantVar);
            mapRef = myUserDefinedVar.getMapDisplayReference();
            graphTabTitle = relevantVar.getGraphCaption();
        }
        else{
            relevantVar = myTypicalProfileVar;
            locationSetId = ScenarioEditorModel.getLocationSetId(relevantVar);
            mapRef = myTypicalProfileVar.getMapDisplayReference();
            graphTabTitle = relevantVar.getGraphCaption();
        }
    	        
        // - Set LocationDetails
        myLocationsPanel.setLocations(info);
        
        // Uses the old caption, so it must run before graphCaption is reassigned; otherwise the
        // previous graph tab could not be found.
        int i = tabbedPane.indexOfTab(graphCaption);
        if(i  >= 0)
            tabbedPane.removeTabAt(i);

                // Set title of tab
        graphCaption = graphTabTitle == null ? ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Graph") : graphTabTitle;
        wfDescriptionTextArea.setText(getExplanation());
        // Resets the caret so the text area shows the start of the new explanation.
        wfDescriptionTextArea.setCaretPosition(0);
        ScenarioUtils.showMap(tabbedPane, mapScrollPane, map, mapRef);
        
    	        
    	// Show Transformation info when exactly one location was specified
        if(myLocations.size() == 1){
            // Failures are logged at info level and swallowed, so loading the transformation still
            // completes.
            try{
                // Get description
                updateDescription(myLocations.get(0));
                
            }catch(Exception e){log.info("Problem encountered retrieving display details: "+e);}
        }
        // The first location is selected in the panel even when several exist.
        myLocationsPanel.setSelectedLocation(myLocations.get(0));
    
    }
    
    public void setSelectedLocation(TransformationLocationInfo info) {
        myLocationsPanel.setSelectedLocation(info);
    }
    
    public void setSelectedLocations(List<TransformationLocationInfo> locations) {
        myLocationsPanel.setSelectedLocations(locations);
    }
    
    
    /**
     * Class-wide placeholder labels, built when the class loads from the message bundle and the
     * look-and-feel icons; getGraphComponent returns them when no chart can be shown.
     */
    private static Component noGraphForMultipleLocations = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.warning.noGraphForMultipleLocations"), UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.CENTER);
      private static Component noGraphError = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.graphError"), UIManager.getIcon("OptionPane.warningIcon"), SwingConstants.CENTER);
  private static Component noLocationError = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.noLocation"), UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.CENTER);
}
