/*
 * Base class for workflow plugins that keeps the run context (data store, task run descriptor,
 * module instance descriptor, ensemble) and offers helpers to read input and output time series
 * for configured variables and to write results back. init checks and stores the context, then
 * resolves the module config file. The read and write helpers need the task run descriptor, so
 * init or setTaskRunDescriptor must be called before them. Input and output arrays are kept in
 * caller-supplied HashMaps keyed by the id from getVariableId, and writing picks the entry whose
 * header set matches the target set. Datum conversion adds the location height on read and
 * subtracts it on write. Subclasses supply run.
 */
package nl.ixvodex.fews.system.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.transformation.TransformationController;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Until init or the setters are called, every context getter returns null, and getRegionConfig
 * throws a NullPointerException.
 */
@Deprecated
public abstract class AbstractWorkflowPlugin implements WorkflowPlugin
{
   /**
    * The logger of the instance's own class, set in the constructor.
    */
   private final Logger log;

   /**
    * Returned by getVersion and printed first by toString; no setter changes it.
    */
   private String version = "1.1";

   /**
    * The descriptor of this run
    */
   private TaskRunDescriptor taskRunDescriptor;
   /**
    * The descriptor of moduleInstance
    */
   private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
   /**
    * The handle to storage implementation
    */
   private DataStore dataStore = null;

   /**
    * The ensemble member for this run; after init or setEnsemble it is never null.
    */
   private Ensemble ensemble = null;

   /**
    * The configFile of this run
    */
   private ConfigFile configFile = null;

   /**
    * Severity levels in ascending order, from DEBUGMSG (0) to DEBUGFATALMSG (4).
    */
   protected static final int DEBUGFATALMSG=4;
   protected static final int DEBUGERRORMSG=3;
   protected static final int DEBUGWARNMSG=2;
   protected static final int DEBUGINFOMSG=1;
   protected static final int DEBUGMSG=0;

   /**
    * Compared case-insensitively in getVariableId; a variable of this type keeps its explicit or
    * derived id instead of being keyed by its type.
    */
   protected static final String ANYTYPE="any";
   /**
    * Reset to false at the start of each getInputVariables call and set to true if any input time
    * series set has an ensemble id.
    */
   private boolean isEnsemble;
   private TimeSeriesArray array;

   public AbstractWorkflowPlugin()
   {
      moduleInstanceDescriptor = null;
      ensemble = null;
      configFile = null;
      taskRunDescriptor = null;
      // getClass() returns the runtime subclass, so each plugin logs under its own class name.
      log = Logger.getLogger(this.getClass());
   }

   public TaskRunDescriptor getTaskRunDescriptor()
   {
      return taskRunDescriptor;
   }

   public Ensemble getEnsemble()
   {
      return ensemble;
   }


   public ModuleInstanceDescriptor getModuleInstanceDescriptor()
   {
      return moduleInstanceDescriptor;
   }

   public RegionConfig getRegionConfig()
   {
      return taskRunDescriptor.getRegionConfig();
   }

   public ConfigFile getConfigFile()
   {
      return configFile;
   }

   public String getVersion()
   {
      return version;
   }

   public DataStore getDataStore()
   {
      return dataStore;
   }

   /**
    * The setters reject null, but setDataStore throws NullPointerException where the other two
    * throw IllegalArgumentException.
    */
   public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
   {
      if (taskRunDescriptor == null)
         throw new IllegalArgumentException("taskRunDescriptor == null");

      this.taskRunDescriptor = taskRunDescriptor;
   }

   public void setEnsemble(Ensemble ensemble)
   {
      if (ensemble == null)
         throw new IllegalArgumentException("ensemble == null");

      this.ensemble = ensemble;
   }

   public void setDataStore(DataStore dataStore)
   {
      if (dataStore == null)
         throw new NullPointerException("datastore == null");

      this.dataStore = dataStore;
   }

   /**
    * run the workflow plugin
    */
   @Override
   public abstract void run(DataStore dataStore, TaskRunDescriptor trd, ModuleInstanceDescriptor mid, Ensemble ensembleMember) throws Exception;

   /**
    * initialize the workflow plugin
    *
    * @param dataStore
    * @param taskRunDescriptor
    * @param moduleInstanceDescriptor
    * @param ensemble
    * @throws WorkflowPluginException
    */
   public void init(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws WorkflowPluginException, DataStoreException
   {
      // All four arguments are checked before any field is assigned, so a failed init leaves the
      // earlier context unchanged.
      if (dataStore == null)
         throw new NullPointerException("datastore is null");
      if(taskRunDescriptor == null)
         throw new NullPointerException("taskRunDescriptor is null");
      if (moduleInstanceDescriptor == null)
         throw new NullPointerException("moduleInstanceDescriptor is null");
      if((ensemble == null))
         throw new NullPointerException("ensembleMember is null");

      // dataStore must be assigned before the getConfigFile call below, because its no-task-run
      // branch reads defaults through this field.
      this.dataStore = dataStore;
      this.taskRunDescriptor = taskRunDescriptor;
      this.ensemble = ensemble;
      this.moduleInstanceDescriptor = moduleInstanceDescriptor;

      this.configFile = getConfigFile(taskRunDescriptor, moduleInstanceDescriptor);
   }

   /**
    * Chooses the config file in three cases, comparing against the NONE sentinels by identity. If
    * both descriptors are NONE, it returns null. If only the task run is NONE, it returns the data
    * store's default file for the module. Otherwise it returns the task run's active file for the
    * module and throws when there is none.
    */
   protected ConfigFile getConfigFile(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor)
           throws WorkflowPluginException
   {
      if (taskRunDescriptor == TaskRunDescriptor.NONE) {
         if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
            return null;
         } else {
            return dataStore.getConfig().getModuleConfigFiles().getDefaults().get(moduleInstanceDescriptor);
         }
      } else {
         ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles();
         ConfigFile configFile = activeModuleConfigFiles.get(moduleInstanceDescriptor);
         if (configFile == null)
            throw new WorkflowPluginException("no configfile found for "+moduleInstanceDescriptor.getId());
         return configFile;
      }
   }

   /**
    * The source argument is ignored, and datum conversion is never applied.
    */
   protected TimeSeriesArrays readTimeSeriesArrays(Object source, TimeSeriesSet timeSeriesSet, TimeSeriesView timeSeriesView) throws DataStoreException {
      return readTimeSeriesArrays(timeSeriesSet, timeSeriesView, false);
   }
   
   protected TimeSeriesArrays readTimeSeriesArrays(TimeSeriesSet timeSeriesSet, TimeSeriesView timeSeriesView, boolean convertDatum) throws DataStoreException
   {
      if (log.isDebugEnabled())
         log.debug("reading" + timeSeriesSet);
   
      TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
   
      // For each series whose header is a FewsTimeSeriesHeader, when the set's parameter group has
      // a datum, the series is shifted by the location's Z. Example: a stored 1.20 at a location
      // with Z 3.5 is read as 4.70.
      if (convertDatum){
   
         Parameter parameter = timeSeriesSet.getParameter();
   
         int numSeries = timeSeriesArrays.size();
   
         for (int iSeries = 0; iSeries < numSeries; iSeries++)
         {
            if (parameter.getGroup().hasDatum() && timeSeriesArrays.get(iSeries).getHeader()  instanceof FewsTimeSeriesHeader)
            {
               FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArrays.get(iSeries).getHeader();
   
               TimeSeriesArray tsa = timeSeriesArrays.get(iSeries);
               float height = (float)fewsTimeSeriesHeader.getLocation().getGeoPoint().getZ();
                  
               // Target and source are the same array, so the shifted values replace the values
               // read.
               TimeSeriesUtils.put(tsa, TwoArgFloatMathFunctions.ADD, tsa, height);           
            }
         }
      }
      return timeSeriesArrays;
   }
   
   /**
    * Goes through the map values in HashMap iteration order and checks only the header of each
    * entry's first array. It writes the first entry whose set equals timeSeriesSet and stops. If
    * no entry matches, nothing is written and nothing is reported.
    */
   protected void writeOutputTimeSeries(TimeSeriesSet timeSeriesSet, boolean convertDatum, RegionConfig regionConfig, HashMap seriesOutputArrays,
         TimeSeriesView timeSeriesView) throws ValidationException, DataStoreException   {
   
      Iterator iterator = seriesOutputArrays.values().iterator();
      while (iterator.hasNext())
      {
         TimeSeriesArrays timeSeriesOutputArrays = (TimeSeriesArrays) iterator.next();
         TimeSeriesArray timeSeriesArray = timeSeriesOutputArrays.get(0);
         FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
   
         if(!timeSeriesSet.equals(header.getTimeSeriesSet()))
            continue;
   
         if (log.isDebugEnabled())
            log.debug("writing " + timeSeriesSet);
   
         // Validation only logs at debug level, so the write goes ahead even for empty or
         // unreliable series.
         isvalidTimeSeriesArrays(timeSeriesOutputArrays, timeSeriesSet);
         writeTimeSeriesArrays(timeSeriesView, timeSeriesOutputArrays, convertDatum);
         break;
      }
   }

   /**
    * Builds the set using the workflow's time-step time zone, and convertDatum defaults to false
    * when the variable does not set it. A variable without a time series set is logged as an error
    * and nothing is written.
    */
   protected void writeOutputTimeSeries(VariableComplexType variableComplexType, RegionConfig regionConfig, HashMap seriesOutputArrays,
         TimeSeriesView timeSeriesView) throws ValidationException, DataStoreException
   {
      if (variableComplexType.getTimeSeriesSet() != null)
      {
         TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig,
               taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
   
         boolean convertDatum = false;
         if (variableComplexType.hasConvertDatum()){
            convertDatum = variableComplexType.getConvertDatum();
         }
         
         writeOutputTimeSeries(timeSeriesSet, convertDatum, regionConfig, seriesOutputArrays, timeSeriesView);
      }
      else
      {
         log.error("can not find time series set to write in the variable " + variableComplexType.getVariableId());
      }
   }

   protected void writeTimeSeriesArrays(TimeSeriesView timeSeriesView, TimeSeriesArrays timeSeriesArrays) throws DataStoreException
   {
      writeTimeSeriesArrays(timeSeriesView, timeSeriesArrays, false);
   }

   /**
    * Undoes the shift made by readTimeSeriesArrays, so a round trip gives back the stored values:
    * 4.70 minus Z 3.5 writes 1.20. Here the datum check uses each header's own parameter rather
    * than the set's parameter.
    */
   protected void writeTimeSeriesArrays(TimeSeriesView timeSeriesView, TimeSeriesArrays timeSeriesArrays, boolean convertDatum) throws DataStoreException
   {
      if (convertDatum){

         int numSeries = timeSeriesArrays.size();

         for (int iSeries = 0; iSeries < numSeries; iSeries++)
         {
            if(timeSeriesArrays.get(iSeries).getHeader() instanceof FewsTimeSeriesHeader){
               FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeriesArrays.get(iSeries).getHeader();
               if(fewsTimeSeriesHeader.getParameter().getGroup().hasDatum()){                  
                  float height = (float)fewsTimeSeriesHeader.getLocation().getGeoPoint().getZ();
                  TimeSeriesArray tsa = timeSeriesArrays.get(iSeries);
                  TimeSeriesUtils.put(tsa, TwoArgFloatMathFunctions.SUBTRACT, tsa, height);       
               }
            }
         }
      }
      timeSeriesView.write(timeSeriesArrays);
   }
   
   /**
    * Fills the caller's map and lists for each variable in order. A time series set is read from
    * the view, and a value sequence is built by WorkflowPluginUtils. The method returns false as
    * soon as a variable has the second sequence form, leaving entries from earlier variables in
    * place. It returns true otherwise, including for an empty array.
    */
   protected boolean getInputVariables(TimeSeriesView timeSeriesView, VariableComplexType[] variableComplexTypes,
         RegionConfig regionConfig, HashMap seriesInputArrays, ArrayList inputParametersList, ArrayList inputLocationsList,
         Period period, boolean considerTimeSeriesType) throws ValidationException, DataStoreException, WorkflowPluginException
   {
      isEnsemble = false;
      for (int iVariable = 0; iVariable < variableComplexTypes.length; iVariable++)
      {
         VariableComplexType variableComplexType = variableComplexTypes[iVariable];
         if (variableComplexType.getTimeSeriesSet() != null)
         {
            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig,
                  taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
   
            // When the caller passes no period, the first time series set's relative view period
            // at time0 is used, and it is reused for every later variable because the local is
            // reassigned.
            if(period == null){
               period = timeSeriesSet.getRelativeViewPeriod().getPeriod(getTaskRunDescriptor().getTime0());
            }
            String ensembleId = timeSeriesSet.getEnsembleId();
            if(ensembleId != null){
               isEnsemble = true;
            }
            TimeSeriesArrays timeSeriesArrays;
            // Forecast sets are searched within the period only when considerTimeSeriesType is
            // true. The search period is cleared afterwards so that later reads on the same view
            // are not restricted. No datum conversion is applied on this path.
            if(timeSeriesSet.getTimeSeriesType().isForecast() && considerTimeSeriesType)
            {
               timeSeriesView.setForecastSearchPeriod(period);
   
               timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
   
               timeSeriesView.setForecastSearchPeriod(null);
   
               if(timeSeriesArrays.isEmpty())
                  log.warn(" no forecast data available for " + timeSeriesSet + " , cannot proceed further");
   
               if (log.isDebugEnabled())
               {
                  if (log.isDebugEnabled())
                     log.debug("selected " + timeSeriesArrays.size() + " forecast TimeSeries in period " + period);
   
                  int n = timeSeriesArrays.size();
                  for (int i = 0; i < n; i++) {
                     FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
                     String s = "Location  <" + header.getLocation() + ">  Selected Forecast <" + i + ">  " + new Date(header.getForecastTime());
                     if (log.isDebugEnabled())
                        log.debug(s);
                  }
               }
            }
            else
            {
               boolean convertDatum = false;
               if (variableComplexType.hasConvertDatum()){
                  convertDatum = variableComplexType.getConvertDatum();
               }
               timeSeriesArrays = readTimeSeriesArrays(timeSeriesSet, timeSeriesView, convertDatum);
            }
            if (log.isDebugEnabled())
               log.debug("following TimeSeries arrays are selected " + timeSeriesArrays.toString());
            String variableId = getVariableId(timeSeriesSet,variableComplexType);
            // If two variables share an id, the later one replaces the earlier one in the map,
            // while both are still added to the lists.
            seriesInputArrays.put(variableId, timeSeriesArrays);
            isvalidTimeSeriesArrays(timeSeriesArrays, timeSeriesSet);
            inputParametersList.add(variableId);
            // For set variables the locations list gets the set's locations, but for sequence
            // variables it gets the variable id string.
            inputLocationsList.add(timeSeriesSet.getLocations());
         }
         else if (variableComplexType.getVariableComplexTypeSequence() != null)
         {
            // Sequence variables without an id share the empty-string key, so each one replaces
            // the previous one in the map.
            String variableId = "";
            if (variableComplexType.getVariableId() != null){
               variableId = variableComplexType.getVariableId();
            }
            TimeSeriesArrays timeSeriesArrays=WorkflowPluginUtils.readVariableData(getTaskRunDescriptor().getTime0(), variableComplexType, period);
            seriesInputArrays.put(variableId, timeSeriesArrays);
            inputParametersList.add(variableId);
            inputLocationsList.add(variableId);
         }
         else if (variableComplexType.getVariableComplexTypeSequence2() != null)
         {
           return false;
         }
      }
      return true;
   }
   
   /**
    * Returns the period from the last variable that has a time series set, or null if there is
    * none. When that variable's arrays have the NEVER period, its relative view period at time0 is
    * used instead.
    */
   protected Period getOutputVariables(TimeSeriesView timeSeriesView, VariableComplexType[] variableComplexTypes, RegionConfig regionConfig,
         HashMap seriesOutputArrays, ArrayList outputParametersList, ArrayList outputLocationsList) throws DataStoreException, ValidationException, WorkflowPluginException
   {
      Period viewPeriod = null;
      for (int iVariable = 0; iVariable < variableComplexTypes.length; iVariable++)
      {
         VariableComplexType variableComplexType = variableComplexTypes[iVariable];
         if (variableComplexType.getTimeSeriesSet() != null)
         {
            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig,
                  taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
            TimeSeriesArrays timeSeriesOutputArrays;
            if (this instanceof TransformationController && timeSeriesSet.getTimeSeriesType().isForecast() && !timeSeriesSet.getTimeStep().isRegular())
            {
               // irregular forecast output starts from empty arrays instead of being read
               timeSeriesOutputArrays = timeSeriesView.createEmptyTimeSeriesArrays(timeSeriesSet);
            }
            else
            {
               // Existing output is read first, with datum conversion when configured, so that the
               // plugin can update it before writing.
               boolean convertDatum = false;
               if (variableComplexType.hasConvertDatum()){
                  convertDatum = variableComplexType.getConvertDatum();
               }
               timeSeriesOutputArrays = readTimeSeriesArrays(timeSeriesSet, timeSeriesView, convertDatum);
            }
            String variableId = getVariableId(timeSeriesSet,variableComplexType);
            seriesOutputArrays.put(variableId, timeSeriesOutputArrays);
   
            outputParametersList.add(variableId);
            outputLocationsList.add(timeSeriesSet.getLocations());
   
            // The assert is checked only when assertions are enabled; the braced block below does
            // not depend on it and runs for every set variable.
            assert timeSeriesOutputArrays.size() != 0;
            {
               viewPeriod = timeSeriesOutputArrays.getPeriod();
               if (viewPeriod == Period.NEVER)
                  viewPeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(getTaskRunDescriptor().getTime0());
            }
         }
         else
         {
            log.error("output data should only be given in terms of Time Series Set");
         }
      }
      return viewPeriod;
   }

   /**
    * An id is chosen in this order: a variable type other than "any", then the explicit variable
    * id, then the set's text followed by a space and its hashCode. A variable with id "precip" and
    * type "any" gets the key "precip".
    */
   private String getVariableId(TimeSeriesSet timeSeriesSet, VariableComplexType variableComplexType)
   {
      String variableId = timeSeriesSet + " " + timeSeriesSet.hashCode();
      if (variableComplexType.getVariableId() != null){
         variableId = variableComplexType.getVariableId();
      }
      
      if (variableComplexType.getVariableType() != null){
         String variableType = variableComplexType.getVariableType().toString();
         if (!variableType.equalsIgnoreCase(ANYTYPE))
         {
            variableId = variableType;
         }
      }
      return variableId;
   }
   
   /**
    * The source argument is ignored; the call goes to the two-argument form.
    */
   protected void isvalidTimeSeriesArrays(Object source, TimeSeriesArrays timeSeriesArrays, TimeSeriesSet timeSeriesSet){      isvalidTimeSeriesArrays(timeSeriesArrays, timeSeriesSet);   }
   
   /**
    * Casts each header to FewsTimeSeriesHeader and, at debug level, logs series that are empty or
    * that hold only unreliable or missing values. It never rejects the arrays.
    */
   protected void isvalidTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesSet timeSeriesSet)
   {
      int iLength = timeSeriesArrays.size();
   
      for(int i = 0; i < iLength; i++)
      {
         TimeSeriesArray array = timeSeriesArrays.get(i);
         FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
         TimeSeriesSet subTimeSeriesSet = header.getTimeSeriesSet().createSubSet(header.getLocation());
         if(array.size() > 0)
         { if(timeSeriesArrays.get(i).isEveryValueUnreliable() && log.isDebugEnabled())
               log.debug("Only Unrealiable or Missing Values in Timeseries "+ subTimeSeriesSet ); }
         else if(log.isDebugEnabled())
            log.debug("Empty Timeseries "+ subTimeSeriesSet); 
         }
   }   

/**
 * Reflects only the most recent getInputVariables call, and is false before the first call.
 */
public boolean isEnsemble()
   {
      return isEnsemble;
   }

   /**
    * Joins version, task run descriptor and module instance descriptor, each followed by a space;
    * unset fields print as "null".
    */
   @Override
   public String toString(){
      StringBuffer sb = new StringBuffer();
      sb.append(version+" ");
      sb.append(taskRunDescriptor+" ");
      sb.append(moduleInstanceDescriptor+" ");
      return sb.toString();
   }

}
