package nl.ixvodex.fews.configmanagement.analysis;

import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.configmanagement.ValidationEnum;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

import org.apache.log4j.Logger;

/**Populates the Output Time Series Tree Panel for the Module Instance.
 * It matches the Output Time Series Sets of the module instance with the Input Time Series Sets of the
 * module instances (module instance descriptor, parameter, time series type, time step, value type and locations).
 */

public class TimeSeriesAttributePopulate
{
  private static final Logger log = Logger.getLogger(TimeSeriesAttributePopulate.class);
  
  ArrayList mModuleInstanceIds;
  HashMap mModuleInstanceContentHashMap;
  
  private AnalysisTreePanel mWorkflowTreePanel;
  private AnalysisTreePanel mTimeSeriesTreePanel;
  private AnalysisDataAccess mAnalysisData; //reference to configuration data interface access
  private AnalysisTimeSeriesSetDataStore mAnalysisTimeSeriesSetDataStore = null; // for direct timeseries sets creation
  
  private final String INTERPOLATE = "Interpolation"; //FEWS value in Module Instance Config file
  
  private int mProcessCount = 0; //to stop cyclic circles which may cause the system to crash.
  private int mAnalysisMatchLimit;

  /**Constructor
   * 
   * @param workflowTreePanel
   * @param timeSeriesTreePanel
   * @param analysisData
   * @param analysisMatchLimit limit before circular recursion is stopped.
   */
  public TimeSeriesAttributePopulate(AnalysisTreePanel workflowTreePanel, AnalysisTreePanel timeSeriesTreePanel, AnalysisDataAccess analysisData, int analysisMatchLimit)
  {
  	mTimeSeriesTreePanel = timeSeriesTreePanel;    
    mAnalysisData = analysisData;
    mWorkflowTreePanel = workflowTreePanel;
    mAnalysisTimeSeriesSetDataStore = new AnalysisTimeSeriesSetDataStore(mWorkflowTreePanel, mAnalysisData); //initializes
    mAnalysisTimeSeriesSetDataStore.createAnalysisDataBank(); //read and store input-output DataSets
    mAnalysisMatchLimit = analysisMatchLimit;
  }//end of constructor
    
    public boolean populateTimesSeries(AnalysisNode selModuleNode)
  {
    return populateTimesSeries(selModuleNode,true);
  }
    
  /**Populate the Output Time Series Tree Panel for the selected Module Instance.
   * It shows the the matched Input Time Series sets and the Output Time Series sets.
   * 
   * @param selModuleNode
   * @param clearTree
   * @return true always
   */
  public boolean populateTimesSeries(AnalysisNode selModuleNode, boolean clearTree)
  {
    //initialize variables
    mProcessCount = 0; //reset the match count
    try
    {
      if (clearTree) {mTimeSeriesTreePanel.clear(); }
      AnalysisNode rootNode = mTimeSeriesTreePanel.getRootNode();   
      String configurationName = selModuleNode.getId(); //=moduleInstanceId
      AnalysisTimeSeriesSets analysisTimeSeriesSets = mAnalysisTimeSeriesSetDataStore.getAnalysisTimeSeriesSets(configurationName);
      if (analysisTimeSeriesSets != null)
      {
        //find all the output time series for this module instance, and add the associated input time series
        processStartingInputOutputSets(analysisTimeSeriesSets, rootNode);
      }
    }
    catch (NullPointerException e)
    {
      log.error("Missing data reference for the TimeSeries processing of Module Instance: " + selModuleNode.getId(), e);
    }
    catch (StackOverflowError e)
    {
      log.error("Cyclic reference encountered whilst processing TimesSeries for Module Instance: " + selModuleNode.getId(), e);
    } 
    return true;
  }//end of populateTimesSeries
    
  /** To process the input and output Time Series sets against each other (from the list of available time series sets)
   *   and the output time series sets.
   *  
   * @param outputTimeSeriesSet single value to start only from
   * @param timeSeriesSetGroup The current input - output TimeSeriesSetGroup
   * @param analysisTimeSeriesSets The current input - output TimeSeriesSets including the outputTimeSeriesSet - timeSeriesSetGroup  
   * @param parentNode usually TIME SERIES node  
   * @param ignoreOuputNode if true, no output time series node is created and the module instance node is attached to the parent node
   */
  public void processInputOutputSets(TimeSeriesSet outputTimeSeriesSet, TimeSeriesSetGroup timeSeriesSetGroup, AnalysisTimeSeriesSets analysisTimeSeriesSets,
                                     AnalysisNode parentNode, boolean ignoreOuputNode)
  {
    ArrayList outputTimeSeriesSetsList = timeSeriesSetGroup.getOutputTimeSeriesSetsList();
    String nodeDescriptor = null; //set and forgotten
    
    //process input time series sets using the specified output time series
    processInputTimesSeries(analysisTimeSeriesSets, timeSeriesSetGroup, outputTimeSeriesSet, parentNode, nodeDescriptor,ignoreOuputNode);
    processInputOnly(analysisTimeSeriesSets, timeSeriesSetGroup, parentNode, nodeDescriptor);   

    return;
  }//end of processInputOutputSets
  
  /**Initiate the recursive search for input and output module instances to replicated the tree panels of FEWS
   * @param analysisTimeSeriesSets for the module instance
   * @param parentNode root node
   */
  public void processStartingInputOutputSets(AnalysisTimeSeriesSets analysisTimeSeriesSets, AnalysisNode parentNode)
  {
    ArrayList timeSeriesSetGroupList = analysisTimeSeriesSets.getTimeSeriesSetGroupList();
    for (int k = 0; k < timeSeriesSetGroupList.size(); k++) //iterate through all the the time series grouped sets for this module instance
    {      
      TimeSeriesSetGroup timeSeriesGroup = (TimeSeriesSetGroup)timeSeriesSetGroupList.get(k);
      ArrayList outputTimeSeriesSetsList = timeSeriesGroup.getOutputTimeSeriesSetsList();
      String nodeDescriptor = null; //set and forgotten
      for (int i = 0; i < outputTimeSeriesSetsList.size(); i++)//output series are the important ones, input series will replicate the tree FEWS draws
      {
        TimeSeriesSet outputTimeSeriesSet = (TimeSeriesSet)outputTimeSeriesSetsList.get(i);
        processInputTimesSeries(analysisTimeSeriesSets, timeSeriesGroup, outputTimeSeriesSet, parentNode, nodeDescriptor, false);
      } 
      processInputOnly(analysisTimeSeriesSets, timeSeriesGroup, parentNode, nodeDescriptor);   
    }
    return;
  }//end of processStartingInputOutputSets    

  /** Matches and processes the input Time Series Sets with the current Module Instance Output Time Series Sets
   * 
   * @param analysisTimeSeriesSets The current input - output TimeSeriesSets 
   * @param timeSeriesSetGroup The current input - output TimeSeriesSetGroup
   * @param outputTimeSeriesSet single value to start only from
   * @param parentNode usually TIME SERIES node  
   * @param nodeDescriptor the special description
   * @param ignoreOuputNode if the original matches the output TimeSeriesSets list (for this module instance)
   */
  private void processInputTimesSeries(AnalysisTimeSeriesSets analysisTimeSeriesSets, TimeSeriesSetGroup timeSeriesSetGroup, TimeSeriesSet outputTimeSeriesSet, AnalysisNode parentNode,
                                                   String nodeDescriptor, boolean ignoreOuputNode)
  {
    ArrayList inputTimeSeriesSetsList = timeSeriesSetGroup.getInputTimeSeriesSetsList();
    nodeDescriptor = timeSeriesSetGroup.getSpecialDescription();
    //see if any to process
    if ((analysisTimeSeriesSets.isOutputOnly()==false && outputTimeSeriesSet!=null)      // output and inputs
        || analysisTimeSeriesSets.isOutputOnly() ) //outputs only
    {
      createOutputInputNodes(outputTimeSeriesSet, inputTimeSeriesSetsList, analysisTimeSeriesSets, timeSeriesSetGroup, parentNode, nodeDescriptor, ignoreOuputNode);     
    }    
  }//end of processInputTimesSeries

  /**Processes Time Series Set group Input Only, creates a file description node
   * @param analysisTimeSeriesSets The current input - output TimeSeriesSets 
   * @param timeSeriesSetGroup The current input - output TimeSeriesSetGroup
   * @param parentNode usually TIME SERIES node  
   * @param nodeDescriptor the special description
   */
  private void processInputOnly(AnalysisTimeSeriesSets analysisTimeSeriesSets, TimeSeriesSetGroup timeSeriesSetGroup, AnalysisNode parentNode, String nodeDescriptor)
  {
    boolean inputOnly = analysisTimeSeriesSets.isInputOnly();
    if (inputOnly) 
    {
      ArrayList inputTimeSeriesSetsList = timeSeriesSetGroup.getInputTimeSeriesSetsList();
      nodeDescriptor = timeSeriesSetGroup.getSpecialDescription();
      //special version for input only
      createOutputInputNodes(null, inputTimeSeriesSetsList, analysisTimeSeriesSets, timeSeriesSetGroup, parentNode, nodeDescriptor, false);
    }
  }//end of processInputOnly
  
  /**
   * Creates the Output and Input Nodes for module Instance. Only creates the inputs for the supplied outputTimeSeriesSet.
   * 
   * @param outputTimeSeriesSet if null then inputs only.
   * @param inputTimeSeriesSetsList to process.
   * @param analysisTimeSeriesSets original data store for the module instance.
   * @param timeSeriesSetGroup from analysisTimeSeriesSets.
   * @param parentNode to attach to
   * @param nodeDescriptor the special description
   * @param ignoreOuputNode if true, the module instance node is attached directly to the parent node
   */
  public void createOutputInputNodes(TimeSeriesSet outputTimeSeriesSet, ArrayList inputTimeSeriesSetsList,
                                     AnalysisTimeSeriesSets analysisTimeSeriesSets, TimeSeriesSetGroup timeSeriesSetGroup,
                                     AnalysisNode parentNode, String nodeDescriptor, boolean ignoreOuputNode)
  {
    boolean outputOnly = analysisTimeSeriesSets.isOutputOnly();
    boolean inputOnly = analysisTimeSeriesSets.isInputOnly();
    String moduleInstanceId = analysisTimeSeriesSets.getModuleInstanceName();
    
    String outputTimeSeriesNodeName = null;
    String inputTimeSeriesNodeName = null;
    AnalysisNode moduleInstanceNode = null;
    
    if (inputOnly==false) { outputTimeSeriesNodeName = createTimeSeriesNodeName(outputTimeSeriesSet); }
    
    String moduleInstanceType = mAnalysisData.getConfigDataAccess().getModuleConfigType(moduleInstanceId); //for interpolation circular reference check
    if (parentNode.getAnalysisNodeTypeEnum()==AnalysisNodeTypeEnum.TIMESERIES && moduleInstanceType.equalsIgnoreCase(INTERPOLATE))
    {
      AnalysisNode parentOfParent = (AnalysisNode)parentNode.getParent();
      if (parentOfParent.getAnalysisNodeTypeEnum()==AnalysisNodeTypeEnum.MODULEINSTANCE)
      {
        String parentModuleInstanceType = mAnalysisData.getConfigDataAccess().getModuleConfigType(parentOfParent.toString()); 
        if (parentModuleInstanceType.equalsIgnoreCase(INTERPOLATE) && parentOfParent.toString().equalsIgnoreCase(moduleInstanceId)) //to allow duplicate interpolation inputs for different parameters only (ie series passed down the chain)
        {
          return; //circular reference for Interpolation is ignored
        }
      }
    }

    if (ignoreOuputNode==false)
    {
      AnalysisNode outputTimeSeriesSetNode = null;
      if (inputOnly==false) //omit empty superfluous nodes
      {
        outputTimeSeriesSetNode = mTimeSeriesTreePanel.addObject(parentNode, outputTimeSeriesNodeName, outputTimeSeriesNodeName, "", false, 0, ValidationEnum.UNTRIED, AnalysisNodeTypeEnum.TIMESERIES, outputTimeSeriesSet, true);
      }
      else
      {
        outputTimeSeriesSetNode = mTimeSeriesTreePanel.addObject(parentNode, nodeDescriptor, nodeDescriptor, "", false, 0, ValidationEnum.UNTRIED, AnalysisNodeTypeEnum.TIMESERIES, null, true);
      }
      moduleInstanceNode = mTimeSeriesTreePanel.addObject(outputTimeSeriesSetNode, moduleInstanceId, moduleInstanceId, moduleInstanceType, false, 0, ValidationEnum.UNTRIED, AnalysisNodeTypeEnum.MODULEINSTANCE, null, true);
    }
    else
    {
      moduleInstanceNode = mTimeSeriesTreePanel.addObject(parentNode, moduleInstanceId, moduleInstanceId, moduleInstanceType, false, 0, ValidationEnum.UNTRIED, AnalysisNodeTypeEnum.MODULEINSTANCE, null, true);
    }

    if (outputOnly==false) 
    {
      for (int k = 0; k < inputTimeSeriesSetsList.size(); k++)
      {
        TimeSeriesSet inputTimeSeriesSet = (TimeSeriesSet)inputTimeSeriesSetsList.get(k);
        inputTimeSeriesNodeName = createTimeSeriesNodeName(inputTimeSeriesSet);
        AnalysisNode inputTimeSeriesSetNode = mTimeSeriesTreePanel.addObject(moduleInstanceNode, inputTimeSeriesNodeName, inputTimeSeriesNodeName, "", false, 0, ValidationEnum.UNTRIED, AnalysisNodeTypeEnum.TIMESERIES, inputTimeSeriesSet, true);
        //find the matching output series
        matchTimeSeriesSets(timeSeriesSetGroup, inputTimeSeriesSet, inputTimeSeriesSetNode); //allows multiple input times series to appear on the tree
      } //for (int k = 0; k < inputTimeSeriesSetsList.size(); k++)
      //add the extra input ids
      if (timeSeriesSetGroup.hasExtraInput())
      {
        ArrayList extraInputIdList = timeSeriesSetGroup.getExtraInputIdList();
        for (int i = 0; i < extraInputIdList.size(); i++)
        {
          String curId = (String)extraInputIdList.get(i);
          mTimeSeriesTreePanel.addObject(moduleInstanceNode, curId, curId, "", false, 0, ValidationEnum.UNTRIED, AnalysisNodeTypeEnum.TIMESERIES, null, true);
        }
      }
    }
    else
    {
      mTimeSeriesTreePanel.addObject(moduleInstanceNode, nodeDescriptor, nodeDescriptor, "", false, 0, ValidationEnum.UNTRIED, AnalysisNodeTypeEnum.TIMESERIES, null, true);    
    }
  }//end of createOutputInputNodes

  /** Returns a formatted Time Series tree entry node
   * @param timeSeriesSet The required Time Series Set
   * @return node name to display on the tree, cannot be null or empty
   */
  public String createTimeSeriesNodeName(TimeSeriesSet timeSeriesSet)
  {
  	String curModuleInstanceId = timeSeriesSet.getModuleInstanceDescriptor().getId();
    String paramId = timeSeriesSet.getParameter().getName();
    LocationSet locationSet = timeSeriesSet.getLocationSet();
    Locations locations = timeSeriesSet.getLocations();
    int numberTimeSeriesSets = timeSeriesSet.getNumberTimeSeriesSets(); //summary field

    String locationId;
    if(locationSet != null)
    {
      locationId = locationSet.getId();
    }
    else if(locations != null)
    {
      locationId = locations.get(0).getName(); // not always right, but still usefull
    }
    else
    {
      throw new RuntimeException("Could not get locationId to create a new timeseries node.");
    }
    int numLocations = timeSeriesSet.getLocations().size();
    /*add the rest of the information*/
    String nodeName = locationId + " " + paramId + " (" + numLocations + " series";
    if(numberTimeSeriesSets > 1)
      nodeName += " displayed of " + numberTimeSeriesSets + " duplicate sets)";
    else
      nodeName  += ")";
    
    return nodeName;
  }//end of createTimeSeriesNodeName
 

  /**Searches for a matching pair of setOutput and setInput pairs
   * 
   * @param origTimeSeriesSetGroup the original starting point for comparison of input and output .
   * @param inputTimeSeriesSet
   * @param parentNode usually TIME SERIES type
   */
  public void  matchTimeSeriesSets(TimeSeriesSetGroup origTimeSeriesSetGroup, TimeSeriesSet inputTimeSeriesSet, AnalysisNode parentNode)
  {
    //loop on all the module instances with output time series sets
    //Set the module instance and loop through the TimeSeriesSets
    ArrayList analysisSetsList = mAnalysisTimeSeriesSetDataStore.getAnalysisSetsList();
   
    boolean globalMatch = false; //true if any output TimeSeriesSet matches
    for (int i = 0; i < analysisSetsList.size(); i++) //for each module instance
    {
      AnalysisTimeSeriesSets analysisTimeSeriesSets = (AnalysisTimeSeriesSets)analysisSetsList.get(i); //get the current information
      ArrayList timeSeriesSetGroupList = analysisTimeSeriesSets.getTimeSeriesSetGroupList();
      for (int l = 0; l < timeSeriesSetGroupList.size(); l++) //iterate through all the the time series grouped sets for this module instance
      {
        TimeSeriesSetGroup timeSeriesSetGroup = (TimeSeriesSetGroup)timeSeriesSetGroupList.get(l);
        ArrayList outputTimeSeriesSetsList = timeSeriesSetGroup.getOutputTimeSeriesSetsList();
        for (int j = 0; j < outputTimeSeriesSetsList.size(); j++) //could be none
        {
          TimeSeriesSet outputTimeSeriesSet= (TimeSeriesSet)outputTimeSeriesSetsList.get(j);
          boolean match = matchTimeSeriesSet(outputTimeSeriesSet, inputTimeSeriesSet, analysisTimeSeriesSets, timeSeriesSetGroup, origTimeSeriesSetGroup, parentNode);
          if (match == true)
          {
            globalMatch = true;
          }
        }
      }
    }//the module instances
    //also need to flag up to the parent node whether it has been a successful trace here not 
    if (globalMatch==false)
    {
      parentNode.setValidationState(ValidationEnum.FAILURE);
    }
  }//end of matchTimeSeriesSets
  
  /**To compare the two series sets 
   * @param setOutput an output time series
   * @param setInput to match with the output series, must have non nil references
   * @param analysisTimeSeriesSets for the Module Instances under consideration
   * @param timeSeriesSetGroup for the output time series set
   * @param origTimeSeriesSetGroup the original point in the workflow for comparison  - to look for circular input and output references
   * @param parentNode the parent node
   * @return true if an output and input cover all possible fields - the second requirement for checking input Time Series is the same Location Set or the full list of locations an equivalent.
   */
  public boolean matchTimeSeriesSet(TimeSeriesSet setOutput, TimeSeriesSet setInput, AnalysisTimeSeriesSets analysisTimeSeriesSets, TimeSeriesSetGroup timeSeriesSetGroup, TimeSeriesSetGroup origTimeSeriesSetGroup, AnalysisNode parentNode)
  {
    Locations locationsOutput;
    Locations locationsInput;
    LocationSet locationSetOutput;
    LocationSet locationSetInput; 
    
    //simplest method, they are the same object
    if (setOutput == setInput)
    {
      return checkCircularReferences(setOutput, setInput, analysisTimeSeriesSets, timeSeriesSetGroup, origTimeSeriesSetGroup, parentNode);
    }
    
    if (!setOutput.getModuleInstanceDescriptor().equals(setInput.getModuleInstanceDescriptor())) //very simple case of matching
    {
      return false; //highly unlikely that all parameters and locations will match
    }
    
    //find parameters of time series sets
    //the most likely field to apply false
    if (setOutput.parameterEquals(setInput.getParameter())==false)
    {
      return false;
    }
    
    //these values must be the same
    if (setOutput.getTimeSeriesType().equals(setInput.getTimeSeriesType())==false)
    {
      return false;
    }
    if (setOutput.getTimeStep().equals(setInput.getTimeStep())==false)
    {
      return false;
    }
    if (setOutput.getValueType().equals(setInput.getValueType())==false)
    {
      return false;
    }
    
    //One of the most confusing areas here, as the Location Sets can be null and replaced by Locations
    
    //check if the location sets are equivalent
   
    locationSetOutput = setOutput.getLocationSet();
    locationSetInput = setInput.getLocationSet();
    
    if (locationSetOutput != null && locationSetInput != null) //first get the test for most common case out of the way
    {
      //Location Sets are present
      if(locationSetOutput.getId().equalsIgnoreCase(locationSetInput.getId()) )
      {
        return checkCircularReferences(setOutput, setInput, analysisTimeSeriesSets, timeSeriesSetGroup, origTimeSeriesSetGroup, parentNode);
      }
      locationsOutput = locationSetOutput.getLocations();
      locationsInput = locationSetInput.getLocations();
      // the Ids are not the same, so all the locations must match
       if (matchLocations(locationsOutput, locationsInput, true)) //do both match
      {
        return checkCircularReferences(setOutput, setInput, analysisTimeSeriesSets, timeSeriesSetGroup, origTimeSeriesSetGroup, parentNode);
      }
    }
    else
    {
      //location sets or locations could be null, so get the locations directly from the TimeSeriesSets
      locationsOutput = setOutput.getLocations();
      locationsInput = setInput.getLocations();
      if (matchLocations(locationsOutput, locationsInput, false))  //do any match as one or both are nulls
      {
        return checkCircularReferences(setOutput, setInput, analysisTimeSeriesSets, timeSeriesSetGroup, origTimeSeriesSetGroup, parentNode);
      } 
    }
    return false;
  }//end matchTimeSeriesSet

  /**Common method to code available to other methods
   * @param setOutput
   * @param setInput
   * @param analysisTimeSeriesSets
   * @param timeSeriesSetGroup
   * @param origTimeSeriesSetGroup
   * @param parentNode
   * @return true only if there is not a circular input reference for this module instance
   */
  private boolean checkCircularReferences(TimeSeriesSet setOutput, TimeSeriesSet setInput, AnalysisTimeSeriesSets analysisTimeSeriesSets, TimeSeriesSetGroup timeSeriesSetGroup,
                                          TimeSeriesSetGroup origTimeSeriesSetGroup, AnalysisNode parentNode)
  {
    mProcessCount++;
    if (mProcessCount >= mAnalysisMatchLimit)
    {
      mProcessCount = mAnalysisMatchLimit;
    	log.warn("TimeSeries Match limit reached, process stopped after " + Integer.toString(mAnalysisMatchLimit) + " matches. Last Time Series processed: " + this.createTimeSeriesNodeName(setInput) + 
                                         " creator module instance: " + analysisTimeSeriesSets.getModuleInstanceName());
      return false;
    }
    if (origTimeSeriesSetGroup!= null && timeSeriesSetGroup != null)
    {
      if(origTimeSeriesSetGroup.containsTimesSeriesSetGroup(timeSeriesSetGroup))
      {
        mProcessCount--;
        //check module instanceId - to allow for circular reference of time series output Interpolation and input Interpolation for set of Priority stations in series
        String moduleInstanceId = analysisTimeSeriesSets.getModuleInstanceName(); 
        String moduleInstanceType = mAnalysisData.getConfigDataAccess().getModuleConfigType(moduleInstanceId); //for interpolation circular reference check
        if (moduleInstanceType.equalsIgnoreCase(INTERPOLATE)==false)
        {
      	  log.warn("Simple inter-Set Circular Output - Input Time Series reference detected for Time Series: " + this.createTimeSeriesNodeName(setInput) + " creator module instance: " + moduleInstanceId);
          return false;
        }
      }
    }
    
    //now a default cycling of search with the new set
    processInputOutputSets(setOutput, timeSeriesSetGroup, analysisTimeSeriesSets, parentNode, true);
    return true; //match
  }//end of checkCircularReferences
  
  /**Short circuit logic matching of two lists rather than elements
   * @param locationsOutput
   * @param locationsInput
   * @param matchAll if true all these must match, otherwise only one
   * @return true is there is a match
   */
  public static boolean matchLocations(Locations locationsOutput, Locations locationsInput, boolean matchAll)
 {
   boolean allMatch = false;
   boolean matchCurrent = false;
   if (locationsInput == null || locationsOutput == null) //simple checking lists
   {
     return false; //null means no possible matches
   }
   Location locationInput;
   Location locationOutput;
   for (int i = 0; i < locationsInput.size(); i++)
   {
     locationInput = locationsInput.get(i);
     matchCurrent = false; //each input location must be matched on its own
     for (int j = 0; j < locationsOutput.size(); j++)
     {
       locationOutput = locationsOutput.get(j);
       if (matchAll)
       {   
         if (locationOutput.equals(locationInput))
         {
           matchCurrent = true;
         }
       }       
       else
       {
         if (locationOutput.equals(locationInput))
         {
           return true;
         }
       }
         
     }
     if (matchAll && matchCurrent==false )
     {
       return false; //failed a match 
     }
     allMatch = matchCurrent; //logic
   }
   return allMatch;
 }//end of matchLocations

public int getMatchCount()
{
  return mProcessCount;
}
}//end of TimeSeriesAttributePopulate
