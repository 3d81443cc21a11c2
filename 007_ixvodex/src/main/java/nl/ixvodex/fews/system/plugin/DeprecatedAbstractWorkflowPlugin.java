package nl.ixvodex.fews.system.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.transformation.TransformationController;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Subclasses get the injected run context through init or the setters, plus shared helpers that
 * read time series into variable maps and write them back.
 */
@Deprecated
public abstract class DeprecatedAbstractWorkflowPlugin implements WorkflowPlugin {
	
    private static Logger log; 
	
    private String version = "1.1";
    
	private TaskRunDescriptor taskRunDescriptor ;
	
	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
	
	private DataStore dataStore = null;
	
	private Ensemble ensemble = null;
	
	private ConfigFile configFile = null;
	
    protected static final int DEBUGFATALMSG = 4;
    protected static final int DEBUGERRORMSG = 3;
    protected static final int DEBUGWARNMSG = 2;
    protected static final int DEBUGINFOMSG = 1;
    protected static final int DEBUGMSG = 0;
    
    
    protected static final String ANYTYPE = "any";
    
    /**
     * Constructor.
     */
    public DeprecatedAbstractWorkflowPlugin() {
    	   	
    	taskRunDescriptor = null;
    	
    	moduleInstanceDescriptor = null;
    	
    	ensemble = null;
    	
    	configFile= null;
    	
        // The logger is static but is set on every construction, so it is null until the first
        // instance exists; all logging here is done from instance methods.
        log = LogManager.getLogger();
    }
    
    /**
     * This method is needed to query TaskRun descriptor which holds the data of current run of the module
     */
	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}
	
	/**
	 * Use this method to access the ensemble (member) currently processed in module.
	 * Don't assume that your module is an ensemble module. If you use this to feed an algorithm, you can construct
	 * a default ensemble, with the main ensemble member if you don't want full ensemble support.
	 */
	public Ensemble getEnsemble() {
		return ensemble;
	}

	/**
	 * This method is needed to query the ModuleInstanceDescriptor which holds the data of this module instance
	 */
	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return moduleInstanceDescriptor;
	}
	
	/**
	 * This method is used to access the regionConfig
	 * Shortcut for getTaskRunDescriptor().getRunTime().getRegionConfig()
	 */
	public RegionConfig getRegionConfig() {
		// Throws NullPointerException if neither init nor setTaskRunDescriptor has run yet.
		return taskRunDescriptor.getRunTime().getRegionConfig();
	}
	
	/**
	 * Returns the config file used in this module run.
	 */
	public ConfigFile getConfigFile() {
		return configFile;
	}
	
    public String getVersion() {
       return version;
    }

    /**
     * This method is needed to get the data store in which persistent storage for module is available.
     */
    public DataStore getDataStore() {
    	return this.dataStore;
    }
    
    /**
     * Sets the TaskRunDescriptor.
     * Safer to use the init method but could be handy in some use cases.
     * @param taskRunDescriptor
     */
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor){
    	if (taskRunDescriptor==null)
    		throw new IllegalArgumentException("taskRunDescriptor == null");
    	this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Sets the (MAIN) Ensemble.
     * Safer to use the init method but could be handy in some use cases.
     * @param ensemble As this algorithms are single threaded, the MAIN ensemble is chosen.
     */
    public void setEnsemble(Ensemble ensemble){
    	if (ensemble==null)
    		throw new IllegalArgumentException("ensemble == null");
    	this.ensemble = ensemble;
    }
    
    
    /**
     * Sets the dataStore.
     * Safer to use the init method but could be handy in some use cases.
     * @param ds
     */
    public void setDataStore(DataStore ds){
    	// Unlike the other setters, this throws NullPointerException rather than
    	// IllegalArgumentException on null.
    	if (ds==null)
    		throw new NullPointerException("datastore == null");
    	this.dataStore = ds;
    }
    
	/**
	 * This method is needed to initialize the DataStore, TaskRun Descriptor, which holds the data of current run of the module
	 * initializes the ModuleInstanceDescriptor and ModuleInstance for the Module and the ensembleId  
	 */
	public void init(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, 
			Ensemble ensembleMember, ConfigFile configFile ) throws Exception{
		
		// configFile is not checked and may be stored as null; it is passed on to
		// TimeSeriesSet.createFromCastor.
		if (dataStore == null) throw new NullPointerException("datastore is null");
		
		if (taskRunDescriptor == null) throw new NullPointerException("taskRunDescriptor is null");
		
		if (moduleInstanceDescriptor == null) throw new NullPointerException("moduleInstanceDescriptor is null");
		
		if (ensembleMember == null) throw new NullPointerException("ensembleMember is null");
		
		//store parameters in this plugin
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.ensemble = ensembleMember;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.configFile  = configFile;
	}
	/**
	 * 
	 * @param ensembleMember the ensembleMember refers to one of ensemble members
	 * @param timeSeriesSet the time series set to read
	 * @param timeSeriesView
	 * @return time series arrays
	 * @throws DataStoreException
	 */
	protected TimeSeriesArrays readTimeSeriesArrays(Object ensembleMember, TimeSeriesSet timeSeriesSet,
		TimeSeriesView timeSeriesView) throws DataStoreException
	{
		// The ensemble member argument is ignored, and values are always returned without datum
		// conversion.
		return readTimeSeriesArrays( timeSeriesSet, timeSeriesView, false);	
	}
	
	/**
	 * 
	 * @param timeSeriesSet the time series set to read
	 * @param timeSeriesView
	 * @param convertDatum if true the location datum is added to the values
	 * @return time series arrays
	 * @throws DataStoreException
	 */
	protected TimeSeriesArrays readTimeSeriesArrays(TimeSeriesSet timeSeriesSet,
            TimeSeriesView timeSeriesView, boolean convertDatum )
            throws DataStoreException {
		
		
		if (log.isDebugEnabled()) log.debug("reading" + timeSeriesSet);

	    TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet);

        if (convertDatum){
            Parameter parameter = timeSeriesSet.getParameter();
                       
            //correct the data and transform from level relative to the datum to absolute level
            final int count = timeSeriesArrays.size();
            // The parameter comes from the set, so every array is either converted or none is.
            for (int i = 0; i < count; i++) {
            	
            	if (parameter.getGroup().hasDatum()){ 
            		//check if header is a time series header
            		if( timeSeriesArrays.get(i).getHeader() instanceof FewsTimeSeriesHeader){
            			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader();
            			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            			// The datum is the location's z coordinate, taken with time
            			// Long.MAX_VALUE.
            			float datum = (float)header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                		
                		// A NaN datum leaves the array as read. For example, value 2.5 with datum
                		// 10.0 becomes 12.5.
                		if (!Float.isNaN(datum)){
                			// Source and target are the same array, so the values are changed in
                			// place in the returned arrays.
                			TimeSeriesUtils.put(
                					timeSeriesArray,
                					TwoArgFloatMathFunctions.ADD,
                					timeSeriesArray,
                					datum);
                		}
            		}
            	}
            }
        }
        return timeSeriesArrays;
	}
	
		
	/**
	 * Writes at most one map entry: the first non-empty one whose first array's header matches the
	 * set. HashMap order is unspecified, so with several matches any one may be chosen. With no
	 * match, nothing is written and nothing is reported.
	 */
	protected void writeOutputTimeSeries(TimeSeriesSet outputTSset, boolean convertDatum, HashMap outputVariables, TimeSeriesView timeSeriesView) 
		throws DataStoreException
	{
		//check if there is something to write
		final Collection mapValues = outputVariables.values();
		
		for (Iterator iterator = mapValues.iterator(); iterator.hasNext();) {
			TimeSeriesArrays outputArray =  (TimeSeriesArrays) iterator.next();
			//if no TimeseriesArray then continue looking at next element
			if (outputArray.isEmpty()) continue;
			
			if (headerTimeSeriesSetEquals(outputTSset, outputArray.get(0))){
				if (log.isDebugEnabled()) log.debug("writing " + outputTSset);
				isvalidTimeSeriesArrays(outputArray,outputTSset);
				writeTimeSeriesArrays(timeSeriesView, outputArray, convertDatum);
				break;
			}
		}
		
	}
	
	/**
	 * The header must be a FewsTimeSeriesHeader, otherwise ClassCastException. For non-MAIN
	 * members, both sets are narrowed to the header's ensemble id first, so sets that differ only
	 * in ensemble selection compare equal.
	 */
	private static boolean  headerTimeSeriesSetEquals(TimeSeriesSet outputTSset, TimeSeriesArray tsArray) {
		
		 FewsTimeSeriesHeader tsHeader = (FewsTimeSeriesHeader)tsArray.getHeader();
		 TimeSeriesSet tsSet = tsHeader.getTimeSeriesSet();
		 if( tsHeader.getEnsembleMember() == EnsembleMember.MAIN) {
			 return outputTSset.equals(tsSet);
		 }  else {
			 EnsembleSelection selection = new EnsembleSelection(tsHeader.getEnsembleId());
			 tsSet = tsSet.createForEnsembleSelection(selection);
			 outputTSset = outputTSset.createForEnsembleSelection(selection);
			 return outputTSset.equals(tsSet);
		 }
	}

    
	protected void writeOutputTimeSeries(VariableComplexType outADapter, HashMap outputVariables, TimeSeriesView timeSeriesView) 
			throws ValidationException, DataStoreException
	{
		if ( outADapter.getTimeSeriesSet() == null){
			// A missing time series set is only logged; nothing is written and no exception is
			// thrown.
			log.error("can not find time series set to write in the variable " + outADapter.getVariableId());
		}
		else{
			TimeSeriesSet outputTSset =  TimeSeriesSet.createFromCastor(outADapter.getTimeSeriesSet(), taskRunDescriptor,configFile ); 
			boolean convertDatum = false;
			// An absent convertDatum attribute means no conversion.
			if( outADapter.hasConvertDatum()==true )
			  convertDatum = outADapter.getConvertDatum();
		
	 		writeOutputTimeSeries(outputTSset, convertDatum, outputVariables, timeSeriesView);
			
		}
		
	}
	
	/**
	 * 
	 * @param timeSeriesView
	 * @param timeSeriesArrays
	 * @throws DataStoreException
	 */
	protected void writeTimeSeriesArrays(TimeSeriesView timeSeriesView,
			TimeSeriesArrays timeSeriesArrays) throws DataStoreException
	{
		writeTimeSeriesArrays(timeSeriesView, timeSeriesArrays, false);
	}
	
	/**
	 * 
	 * @param timeSeriesView
	 * @param timeSeriesArrays
	 * @param transformToMdat if true the location datum is subtracted from the values
	 * @throws DataStoreException
	 */
	 protected void writeTimeSeriesArrays(TimeSeriesView timeSeriesView, TimeSeriesArrays  timeSeriesArrays
				,boolean transformToMdat) throws DataStoreException  {
		
		// This is the inverse of the read conversion. For example, 12.5 with datum 10.0 is written
		// as 2.5. Here the parameter is taken from each header, not from one set.
		if (transformToMdat){
 			   final int count = timeSeriesArrays.size();
 			   for (int i = 0; i < count; i++) {
 				   if (timeSeriesArrays.get(i).getHeader() instanceof FewsTimeSeriesHeader){
    			       FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader();
    			       //correct the data and transform from absolute level to level relative to the datum
    			       Parameter parameter = header.getParameter();
    			       if (parameter.getGroup().hasDatum()){ 
    			    	  float locDatum =  (float)header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();

    			    	  if (!Float.isNaN(locDatum)){
    		       TimeSeriesUtils.put(
    		    		   timeSeriesArrays.get(i),
    		    		   TwoArgFloatMathFunctions.SUBTRACT,
    		    		   timeSeriesArrays.get(i),
    		    		   locDatum
    		    	);
    			    	  }
    			       }
    			    }
 			   }
 			    
 		  }	   
		  // With transformToMdat the caller's arrays are modified before being written.
		  timeSeriesView.write(timeSeriesArrays); 
	}

	/**
	 * Reads the input variables and puts them in the given map.
	 * @param timeSeriesView
	 * @param inputAdaptersNonEnsemble
	 * @param regionConfig
	 * @param inputVariables
	 * @param variableIds
	 * @param locationSets
	 * @param maxForecastSearchPeriod
	 * @param relativePeriodOverrulable
	 * @param ensembleLooping
	 * @return false if no forecast data is available or a variable refers to an external config file
	 * @throws ValidationException
	 * @throws DataStoreException
	 * @throws WorkflowPluginException
	 */
    protected boolean getInputVariables(TimeSeriesView timeSeriesView,
			VariableComplexType[] inputAdaptersNonEnsemble, RegionConfig 
			regionConfig, final HashMap inputVariables,
			ArrayList variableIds, ArrayList locationSets, Period maxForecastSearchPeriod,
			RelativePeriod relativePeriodOverrulable, boolean ensembleLooping)
			throws ValidationException, DataStoreException,
			WorkflowPluginException {
    	
    	// Reset on every call, then set true if any time series input has an ensemble id.
    	isEnsemble = false;
    	
		for (int i = 0; i < inputAdaptersNonEnsemble.length; i++) {

			VariableComplexType variableConfigData = inputAdaptersNonEnsemble[i];
			String variableId;
			if (variableConfigData.getTimeSeriesSet() != null) {

				TimeSeriesSet timeSeriesSet = TimeSeriesSet
						.createFromCastor(variableConfigData.getTimeSeriesSet(),
								taskRunDescriptor, configFile);
				
				//if overriding relative period, 
				if ( relativePeriodOverrulable != null )
				  timeSeriesSet = timeSeriesSet.createForOverrulableRelativeViewPeriod(relativePeriodOverrulable);
				
				// Assigning the parameter only changes the local copy. The first set's relative
				// view period then also serves as the search period for later variables.
				if( maxForecastSearchPeriod == null )
					maxForecastSearchPeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(getTaskRunDescriptor().getTime0());
				
				
					if( timeSeriesSet.getEnsembleSelection().getEnsembleId() != null) isEnsemble = true;
				
				TimeSeriesArrays inputTS;
				if (timeSeriesSet.getTimeSeriesType().isSimulatedOrForecast()
						&& ensembleLooping) {
					
					
					
					// With Period.NEVER the view's forecast search settings are left unchanged for
					// this read.
					if (maxForecastSearchPeriod != Period.NEVER) {
						timeSeriesView.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
						timeSeriesView.setForecastSearchPeriods(maxForecastSearchPeriod);
					}
	        		inputTS = timeSeriesView.read(timeSeriesSet);
	        		//Now reset ForecastCountpersearchperiod in order to prevent fallout on other functions using forecast searchperiod.
	        		timeSeriesView.setForecastSearchCountPerSearchPeriod(0);
					// The reset runs after every read in this branch, so later reads on the same
					// view use no forecast search periods.
					timeSeriesView.setForecastSearchPeriods(Period.clasz.emptyArray());
					// Returns false with earlier variables already in the maps and lists, so
					// callers get partially filled collections.
					if (inputTS.isEmpty()||!inputTS.containsArrayWithNonMissingValue()){
						log.warn( " no forecast data available for "
									+ timeSeriesSet + " , cannot proceed further");
						return false;
					}
					if (log.isDebugEnabled()){
						log.debug("selected " + inputTS.size() + " forecast TimeSeries in period " + maxForecastSearchPeriod) ;
						for (int j = 0, length = inputTS.size(); j < length; j++) {
							FewsTimeSeriesHeader tsHeader = ((FewsTimeSeriesHeader) inputTS
									.get(j).getHeader());
							// Long.MIN_VALUE marks a selected forecast with no forecast time.
							if (tsHeader.getForecastTime() !=Long.MIN_VALUE)
								log.debug("Location  <" + tsHeader.getLocation() + ">  Selected Forecast <"
										+ j + ">  " + new Date(tsHeader.getForecastTime())
										+ "> Period <" + inputTS.get(j).getPeriod().toString() );
							else
								log.debug("Location  <" + tsHeader.getLocation() + ">  Selected Forecast <"
										+ j + ">  is missing." + "  Period <" + inputTS.get(j).getPeriod().toString() );
						}
					}
				} else {
					boolean convertDatum = false;
					if( variableConfigData.hasConvertDatum() )
						convertDatum = variableConfigData.getConvertDatum();
					 inputTS = readTimeSeriesArrays( timeSeriesSet,
							timeSeriesView, convertDatum);
				}
				if (log.isDebugEnabled())  log.debug(
					"following TimeSeries arrays are selected " + inputTS.toString());

				variableId = getVariableId(timeSeriesSet, variableConfigData);
				
				// A repeated variable id replaces the earlier map entry, but variableIds still
				// gets the id twice.
				inputVariables.put(variableId, inputTS);
				
				isvalidTimeSeriesArrays(inputTS,timeSeriesSet);
				variableIds.add(variableId);
				locationSets.add(timeSeriesSet.getLocations(taskRunDescriptor .getTime0()));
			} else if (variableConfigData.getVariableComplexTypeSequence() != null) {
				// just put variable is map
				variableId = "";
				if (variableConfigData.getVariableId() != null) {
					variableId = variableConfigData.getVariableId();
				} 
				
				Object variables = WorkflowPluginUtils.readVariableData(
						getTaskRunDescriptor().getTime0(), variableConfigData,
						maxForecastSearchPeriod, regionConfig
								.getTimeSteps());
				inputVariables.put(variableId, variables);
				// add variable id to required variable
				variableIds.add(variableId);
				// The id is added in place of a location set so that variableIds and locationSets
				// stay index-aligned.
				locationSets.add(variableId);
			} else
			// external format
			if (variableConfigData.getVariableComplexTypeSequence2() != null) {
				// Any external-format variable ends the whole read with false, even if later
				// variables have no external part.
				return false;
			}
		}
		return true;
	}

   /**
    * returns maxThresholdSearchPeriod
    * @param timeSeriesView
    * @param outputAdaptersNonEnsemble
    * @param regionConfig
    * @param outputVariables
    * @param outputVariableIds
    * @param outputLocationSets
    * @return maxThresholdSearchPeriod
    * @throws DataStoreException
    * @throws ValidationException
    * @throws WorkflowPluginException
    */
	protected Period getOutputVariables(TimeSeriesView timeSeriesView,
			VariableComplexType[] outputAdaptersNonEnsemble, RegionConfig regionConfig,
			HashMap outputVariables, ArrayList outputVariableIds,
			ArrayList outputLocationSets) throws DataStoreException, ValidationException, WorkflowPluginException {	
		Period maxThresholdSearchPeriod = null;

		for (int i = 0; i < outputAdaptersNonEnsemble.length; i++) {
			VariableComplexType variableConfigData = outputAdaptersNonEnsemble[i];
			if (variableConfigData.getTimeSeriesSet() == null) {
				log.error("output data should only be given in terms of Time Series Set");
			} else {
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(
						variableConfigData.getTimeSeriesSet(),
						taskRunDescriptor, configFile );
				TimeSeriesArrays	timeSeriesArrays;
				// Only a TransformationController with a forecast set on an irregular time step
				// gets empty arrays instead of a read.
				if (this instanceof TransformationController == false
						|| !(timeSeriesSet.getTimeSeriesType().isForecast() && !timeSeriesSet.getTimeStep().isRegular())) {
					
					boolean convertDatum = false;
					if( variableConfigData.hasConvertDatum() )
						convertDatum = variableConfigData.getConvertDatum();
					
					timeSeriesArrays = readTimeSeriesArrays( timeSeriesSet,
							timeSeriesView, convertDatum);
				} else {
					timeSeriesArrays = timeSeriesView
							.createEmptyTimeSeriesArrays(timeSeriesSet);
				}
				
				String variableId = getVariableId(timeSeriesSet, variableConfigData);
				
				outputVariables.put(variableId, timeSeriesArrays);
				outputVariableIds.add(variableId);
				outputLocationSets.add(timeSeriesSet.getLocations(taskRunDescriptor .getTime0()));
				
				// Checked only when assertions are enabled.
				assert timeSeriesArrays.size()!=0;
				// Each set overwrites this value, so the result is the last set's period, not a
				// maximum. It is null when there are no outputs or none has a time series set.
				maxThresholdSearchPeriod =  timeSeriesArrays.getPeriod();
				if( maxThresholdSearchPeriod == Period.NEVER)
					maxThresholdSearchPeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(getTaskRunDescriptor ().getTime0());
			}
		}
		return maxThresholdSearchPeriod;
	}

	
	/**
	 * Key precedence: variable type (unless "any", ignoring case), then variable id, then the
	 * set's string plus its hash code.
	 */
	private String getVariableId(TimeSeriesSet timeSeriesSet,VariableComplexType variableConfigData) {
		// by default use the time series set id as a key in map. This key is
		// valid only for non ensemble time series
		String variableId = (timeSeriesSet + " " + timeSeriesSet.hashCode());
		
		 if (variableConfigData.getVariableId() != null) {
			variableId = variableConfigData.getVariableId();
		} 	
		 
		if (variableConfigData.getVariableType() != null){
			String variableType = variableConfigData.getVariableType().toString();
					
			if( variableType.equalsIgnoreCase(ANYTYPE)== false)
			  variableId = variableType;
		}
			
		 return variableId;
	}
	
    /**
     * The first argument is ignored.
     */
    protected void isvalidTimeSeriesArrays(Object o, TimeSeriesArrays tsArrays,
			TimeSeriesSet tsSet) {
    	  isvalidTimeSeriesArrays( tsArrays, tsSet);    	  
    	}
    	
	/**
	 * Never throws or changes data; it only logs at debug level. Every header must be a
	 * FewsTimeSeriesHeader.
	 */
	protected void isvalidTimeSeriesArrays(TimeSeriesArrays tsArrays, TimeSeriesSet tsSet) {

		final int count = tsArrays.size();
        for (int i = 0; i < count; i++) {
        	 
        	TimeSeriesArray timeSeriesArray = tsArrays.get(i);
        	 FewsTimeSeriesHeader tsHeader = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
        	 TimeSeriesSet loc_tsSet = tsHeader.getTimeSeriesSet().createSubSet(tsHeader.getLocation());
        	 
        	 if (timeSeriesArray.size() > 0 ){
				 		if (tsArrays.get(i).isEveryValueUnreliable() && log.isDebugEnabled())
				 			log.debug("Only Unreliable or Missing Values in Timeseries " + loc_tsSet);
        	}else {
       	 			// array empty
        		if (log.isDebugEnabled()) log.debug("Empty Timeseries " + loc_tsSet);
        	}
        }
		
	}
	
    /**
     * @return Returns the isEnsemble.
     */
    public boolean isEnsemble() {
        return isEnsemble;
    }
    
    /**
     * Only meaningful after getInputVariables has run.
     */
    private boolean isEnsemble;
    
	@Override
	public String toString(){
		
		StringBuffer sb = new StringBuffer();
		sb.append(version+" ");
		sb.append(taskRunDescriptor +" ");
	    sb.append(moduleInstanceDescriptor +" ");
		return sb.toString();
	}
}
