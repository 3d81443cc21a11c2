/*
 * Base class for workflow plug-ins. It holds the run context (data store, task run descriptor,
 * module instance descriptor, ensemble, config file) and moves time series between configured
 * variables and a TimeSeriesView. getInputVariables and getOutputVariables build a TimeSeriesSet
 * for each configured variable and read it. They store each resulting TimeSeriesArrays in a
 * caller-supplied map keyed by variable id, and append ids and locations to caller lists in step.
 * writeOutputTimeSeries then picks the map entry whose first header matches an output set and
 * writes it. With datum conversion, the location's z is added on read and subtracted on write.
 * init or the setters must run first, because the helpers use taskRunDescriptor and configFile.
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
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Deprecated
public abstract class DeprecatedAbstractWorkflowPlugin implements WorkflowPlugin {
    /**
     * Static, yet reassigned by every constructor call. It stays null until the first instance is
     * built, and LogManager.getLogger() names it after the calling class.
     */
    private static Logger log;
    private String version;
    private TaskRunDescriptor taskRunDescriptor;
    private ModuleInstanceDescriptor moduleInstanceDescriptor;
    private DataStore dataStore;
    private Ensemble ensemble;
    private ConfigFile configFile;

    /**
     * configFile starts as ConfigFile.NONE rather than null. The other context fields stay null
     * until init or the setters run.
     */
    public DeprecatedAbstractWorkflowPlugin() {
        version = "1.1";
        dataStore = null;
        moduleInstanceDescriptor = null;
        ensemble = null;
        configFile = ConfigFile.NONE;
        taskRunDescriptor = null;
        log = LogManager.getLogger();
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public Ensemble getEnsemble() {
        return ensemble;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    /**
     * Reaches through taskRunDescriptor, so this throws NullPointerException before init or
     * setTaskRunDescriptor has supplied one.
     */
    public RegionConfig getRegionConfig() {
        return taskRunDescriptor.getRunTime().getRegionConfig();
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public String getVersion() {
        return version;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        this.taskRunDescriptor = taskRunDescriptor;
    }

    public void setEnsemble(Ensemble ensemble) {
        if (ensemble == null) throw new IllegalArgumentException("ensemble == null");
        this.ensemble = ensemble;
    }

    /**
     * Rejects null with NullPointerException, whereas the two setters above throw
     * IllegalArgumentException.
     */
    public void setDataStore(DataStore dataStore) {
        if (dataStore == null) throw new NullPointerException("datastore == null");
        this.dataStore = dataStore;
    }

    /**
     * All four null checks run before any field is assigned, so a rejected call leaves the
     * previous context intact. config is not checked, so a null here replaces the ConfigFile.NONE
     * default.
     */
    public void init(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile config)
            throws Exception {
        if (dataStore == null)
            throw new NullPointerException("datastore is null");
        if (taskRunDescriptor == null)
            throw new NullPointerException("taskRunDescriptor is null");
        if (moduleInstanceDescriptor == null)
            throw new NullPointerException("moduleInstanceDescriptor is null");
        if (ensemble == null)
            throw new NullPointerException("ensembleMember is null");
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.ensemble = ensemble;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.configFile = config;
    }

    /**
     * Reads a time series set without datum conversion.
     *
     * @param unused            ignored
     * @param set               TimeSeriesSet to read
     * @param timeSeriesView    including view period.
     * @return TimeSeriesArrays. TimeSeriesArrays which is the collect of the read TimeSeriesArray
     * @throws DataStoreException throws DataStoreException of the plug in when there is problem in reading the arrays.
     */
	protected TimeSeriesArrays readTimeSeriesArrays(Object unused, TimeSeriesSet set, TimeSeriesView timeSeriesView) throws DataStoreException {
        return readTimeSeriesArrays(set, timeSeriesView, false);
    }

	/**
	 * Reads the set through the view, then optionally shifts each array in place by its location's
	 * height. Example: z = 2.5 and a stored value 1.0 returns 3.5. Arrays whose header is not a
	 * FewsTimeSeriesHeader, or whose location z is NaN, are returned unchanged.
	 */
	protected TimeSeriesArrays readTimeSeriesArrays(TimeSeriesSet set, TimeSeriesView timeSeriesView, boolean convertDatum) throws DataStoreException {
        if (log.isDebugEnabled()) log.debug("reading" + set);
        TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(set);
        if (convertDatum) {
            Parameter parameter = set.getParameter();
            for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
                // hasDatum is taken from the set's parameter, so it gives the same answer for
                // every array in the loop.
                if (parameter.getGroup().hasDatum() && timeSeriesArrays.get(i).getHeader() instanceof FewsTimeSeriesHeader) {
                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
                    TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                    // The z coordinate comes from the location's geo point requested at time
                    // Long.MAX_VALUE, narrowed from double to float.
                    float plotDatumReference = (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                    if (!Float.isNaN(plotDatumReference)) {
                        TimeSeriesUtils.put(timeSeriesArray, TwoArgFloatMathFunctions.ADD, timeSeriesArray, plotDatumReference);
                    }
                }
            }
        }
        return timeSeriesArrays;
    }


	/**
	 * Writes at most one entry: the first non-empty value in map iteration order whose first array
	 * matches the output set, then returns. If nothing matches, nothing is written and no error is
	 * raised. Only element 0 is compared, and its header must be a FewsTimeSeriesHeader or the
	 * cast fails.
	 */
	protected void writeOutputTimeSeries(TimeSeriesSet outputTimeSeriesSet, boolean convertDatum, HashMap outputDataHashMap, TimeSeriesView outputTimeWindow) throws DataStoreException {
        for (Iterator en = outputDataHashMap.values().iterator(); en.hasNext();) {
        	TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) en.next();
            if (!timeSeriesArrays.isEmpty() && headerTimeSeriesSetEquals(outputTimeSeriesSet, timeSeriesArrays.get(0))) {
                if (log.isDebugEnabled()) {
                    log.debug("writing " + outputTimeSeriesSet);
                }
                isvalidTimeSeriesArrays(timeSeriesArrays, outputTimeSeriesSet);
                writeTimeSeriesArrays(outputTimeWindow, timeSeriesArrays, convertDatum);
                return;
            }
        }
    }

    /**
     * Compares sets directly for the main member. For any other member, both sets are rebuilt with
     * an EnsembleSelection for the header's ensemble id before equals, so only that one selection
     * enters the comparison.
     */
    private static boolean headerTimeSeriesSetEquals(TimeSeriesSet outputTimeSeriesSet, TimeSeriesArray timeSeriesArray) {
    	FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
    	TimeSeriesSet headerSet = header.getTimeSeriesSet();
        // Identity comparison against the MAIN constant.
        if (header.getEnsembleMember() == EnsembleMember.MAIN)
            return outputTimeSeriesSet.equals(headerSet);
        EnsembleSelection ensembleSelection = new EnsembleSelection(header.getEnsembleId());
        TimeSeriesSet headerEnsembleSet = headerSet.createForEnsembleSelection(ensembleSelection);
        TimeSeriesSet outputEnsembleSet = outputTimeSeriesSet.createForEnsembleSelection(ensembleSelection);
        return outputEnsembleSet.equals(headerEnsembleSet);
    }

	/**
	 * convertDatum stays false unless the element explicitly carries the flag. A variable without
	 * a time series set is only logged, and nothing is written.
	 */
	protected void writeOutputTimeSeries(VariableComplexType outputTimeSeriesSetElement, HashMap outputDataHashMap, TimeSeriesView outputTimeWindow) throws Exception {
        if (outputTimeSeriesSetElement.getTimeSeriesSet() != null) {
            TimeSeriesSet outputTimeSeriesSet = TimeSeriesSet.createFromCastor(outputTimeSeriesSetElement.getTimeSeriesSet(), taskRunDescriptor, configFile);
            boolean convertDatum = false;
            if (outputTimeSeriesSetElement.hasConvertDatum()) {
                convertDatum = outputTimeSeriesSetElement.getConvertDatum();
            }
            writeOutputTimeSeries(outputTimeSeriesSet, convertDatum, outputDataHashMap, outputTimeWindow);
        } else {
            log.error("can not find time series set to write in the variable " + outputTimeSeriesSetElement.getVariableId());
        }
    }

    /**
     * Writes without datum conversion.
     */
    protected void writeTimeSeriesArrays(TimeSeriesView outputTimeWindow, TimeSeriesArrays timeSeriesArrays) throws DataStoreException {
        writeTimeSeriesArrays(outputTimeWindow, timeSeriesArrays, false);
    }

	/**
	 * Inverse of the read conversion. It subtracts z from the caller's arrays in place before
	 * writing, so the caller sees the converted values afterwards. Example: 3.5 with z = 2.5 is
	 * written as 1.0. Unlike the read path, hasDatum is checked on each header's own parameter.
	 */
	protected void writeTimeSeriesArrays(TimeSeriesView outputTimeWindow, TimeSeriesArrays timeSeriesArrays, boolean convertDatum)
            throws DataStoreException {
        if (convertDatum) {
            for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
                if (timeSeriesArrays.get(i).getHeader() instanceof FewsTimeSeriesHeader) {
                	FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
                    if (header.getParameter().getGroup().hasDatum()) {
                        float plotDatumReference = (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                        if (!Float.isNaN(plotDatumReference)) {
                            TimeSeriesUtils.put(timeSeriesArray, TwoArgFloatMathFunctions.SUBTRACT, timeSeriesArray, plotDatumReference);
                        }
                    }
                }
            }
        }
        outputTimeWindow.write(timeSeriesArrays);
    } 

    /**
     * Reset to false at the start of each getInputVariables call, and set true if any input set
     * there has an ensemble id.
     */
    private boolean isEnsemble;

    /**
     * Handles three kinds of variable: time series sets, variable sequences, and a second sequence
     * kind that aborts. A false return can come after the maps and lists were partly filled. A
     * null forecastSearchPeriod is derived from the first time-series variable's relative view
     * period at time0. Because the parameter is reassigned, that one period is reused for every
     * later variable.
     */
    protected boolean getInputVariables(TimeSeriesView inputTimeWindow, VariableComplexType[] inputVariableArray, RegionConfig moduleRegionConfig, HashMap inputDataHashMap, 
                                        ArrayList variableId, ArrayList location, Period forecastSearchPeriod,RelativePeriod searchPeriodForAll, boolean selectAllForecasts) throws Exception {
        isEnsemble = false;
        for (int i = 0; i < inputVariableArray.length; i++) {
            VariableComplexType inputVariable = inputVariableArray[i];

            if (inputVariable.getTimeSeriesSet() != null) {
                TimeSeriesSet inputTimeSeries = TimeSeriesSet.createFromCastor(inputVariable.getTimeSeriesSet(), taskRunDescriptor, configFile);

                // Overrides each set's own relative view period before reading.
                if (searchPeriodForAll != null)
                    inputTimeSeries = inputTimeSeries.createForOverrulableRelativeViewPeriod(searchPeriodForAll);

                if (forecastSearchPeriod == null)
                    forecastSearchPeriod = inputTimeSeries.getRelativeViewPeriod().getPeriod(getTaskRunDescriptor().getTime0());

                if (inputTimeSeries.getEnsembleSelection().getEnsembleId() != null)
                    isEnsemble = true;

                TimeSeriesArrays timeSeriesArrays;

                // For forecast or simulated types with selectAllForecasts, the view is set to take
                // an unlimited number of forecasts within the single period. With Period.NEVER,
                // the view's existing search settings apply to this read.
                if (inputTimeSeries.getTimeSeriesType().isSimulatedOrForecast() && selectAllForecasts) {
                    if (forecastSearchPeriod != Period.NEVER) {
                        inputTimeWindow.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
                        inputTimeWindow.setForecastSearchPeriods(new Period[] { forecastSearchPeriod });
                    }
                    timeSeriesArrays = inputTimeWindow.read(inputTimeSeries);
                    // The forecast search settings are cleared before the emptiness check, so the
                    // view is reset also when this method returns false just below.
                    inputTimeWindow.setForecastSearchCountPerSearchPeriod(0);
                    inputTimeWindow.setForecastSearchPeriods(Period.clasz.emptyArray());
                    // Input counts as unusable when nothing was read or every array holds only
                    // missing values.
                    if (timeSeriesArrays.isEmpty() || !timeSeriesArrays.containsArrayWithNonMissingValue()) {
                        log.warn(" no forecast data available for " + inputTimeSeries + " , cannot proceed further");
                        return false;
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("selected " + timeSeriesArrays.size() + " forecast TimeSeries in period " + forecastSearchPeriod);
                            for (int j = 0, m = timeSeriesArrays.size(); j < m; j++) {
                                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(j).getHeader();
                                // Long.MIN_VALUE marks a forecast time that is absent, and it is
                                // logged as missing.
                                if (header.getForecastTime() != Long.MIN_VALUE) {
                                    log.debug("Location  <" + header.getLocation() + ">  Selected Forecast <" + j + ">  " + new Date(header.getForecastTime()) + "> Period <" + timeSeriesArrays.get(j).getPeriod().toString());
                                } else {
                                    log.debug("Location  <" + header.getLocation() + ">  Selected Forecast <" + j + ">  is missing.  Period <" + timeSeriesArrays.get(j).getPeriod().toString());
                                }
                            }
                        }
                    }
                } else {
                    boolean convertDatum = false;
                    if (inputVariable.hasConvertDatum())
                        convertDatum = inputVariable.getConvertDatum();
                    timeSeriesArrays = readTimeSeriesArrays(inputTimeSeries, inputTimeWindow, convertDatum);
                }
                if (log.isDebugEnabled())
                    log.debug("following TimeSeries arrays are selected " + timeSeriesArrays.toString());
                // Two variables resolving to the same id overwrite each other in the map. Both
                // lists still receive an entry, and index i in variableId lines up with index i in
                // location.
                String id = getVariableId(inputTimeSeries, inputVariable);
                inputDataHashMap.put(id, timeSeriesArrays);
                // Only emits debug messages. Empty or unreliable input does not stop processing.
                isvalidTimeSeriesArrays(timeSeriesArrays, inputTimeSeries);
                variableId.add(id);
                location.add(inputTimeSeries.getLocations(taskRunDescriptor.getTime0()));
            } else if (inputVariable.getVariableComplexTypeSequence() != null) {
                String id = "";
                if (inputVariable.getVariableId() != null)
                    id = inputVariable.getVariableId();
                // Time steps for the sequence data come from the module's region config, not from
                // the plug-in's own region config.
                inputDataHashMap.put(id, WorkflowPluginUtils.readVariableData(getTaskRunDescriptor().getTime0(), inputVariable, forecastSearchPeriod, moduleRegionConfig.getTimeSteps(), configFile));
                variableId.add(id);
                location.add(id);
            } else if (inputVariable.getVariableComplexTypeSequence2() != null) {
                // Returns false without reading anything for this kind of variable.
                return false;
            }
        }
        return true;
    }


	/**
	 * Forces the reduce-to-one-member flag on while reading, then restores the caller's setting.
	 * Each time-series variable overwrites outputTimeWindowPeriod, so the last one's period is
	 * returned. The result is null when no variable has a time series set.
	 */
	protected Period getOutputVariables(TimeSeriesView outputTimeWindow, VariableComplexType[] outputVariableArray, RegionConfig moduleRegionConfig, HashMap outputDataHashMap,
                                        ArrayList variableId, ArrayList locationArray) throws Exception {
        boolean removeTimeSeriesWithoutPeriod = outputTimeWindow.isReduceEnsemblesWithoutRelativeViewPeriodToOneMember();
        outputTimeWindow.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(true);
        Period outputTimeWindowPeriod = null;
        for (int i = 0; i < outputVariableArray.length; i++) {
            VariableComplexType outputVariable = outputVariableArray[i];
            if (outputVariable.getTimeSeriesSet() != null) {
            	TimeSeriesSet outputTimeSeries = TimeSeriesSet.createFromCastor(outputVariable.getTimeSeriesSet(), taskRunDescriptor, configFile);
            	TimeSeriesArrays timeSeriesArrays;
                //in transformation module do not read a non-equidistant time series, but create an empty time series
                if (this.getClass().getName().equals("nl.ixvodex.fews.system.plugin.transformation.TransformationController")
                        && outputTimeSeries.getTimeSeriesType().isForecast()
                        && !outputTimeSeries.getTimeStep().isRegular()) {
                    timeSeriesArrays = outputTimeWindow.createEmptyTimeSeriesArrays(outputTimeSeries);
                } else {
                    boolean convertDatum = false;
                    if (outputVariable.hasConvertDatum()) {
                        convertDatum = outputVariable.getConvertDatum();
                    }
                    timeSeriesArrays = readTimeSeriesArrays(outputTimeSeries, outputTimeWindow, convertDatum);
                }
                String id = getVariableId(outputTimeSeries, outputVariable);
                outputDataHashMap.put(id, timeSeriesArrays);
                variableId.add(id);
                locationArray.add(outputTimeSeries.getLocations(taskRunDescriptor.getTime0()));
                // Checked only when assertions are enabled. Otherwise an empty result reaches
                // getPeriod below.
                assert timeSeriesArrays.size() != 0;
                outputTimeWindowPeriod = timeSeriesArrays.getPeriod();
                // When the read arrays carry no period, the set's relative view period evaluated
                // at time0 is used instead.
                if (outputTimeWindowPeriod == Period.NEVER)
                    outputTimeWindowPeriod = outputTimeSeries.getRelativeViewPeriod().getPeriod(getTaskRunDescriptor().getTime0());
            } else
                log.error("output data should only be given in terms of Time Series Set");
        }
        outputTimeWindow.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(removeTimeSeriesWithoutPeriod);
        return outputTimeWindowPeriod;
    }

    /**
     * Precedence: a variable type other than "any" (case-insensitive) wins, then the variable id,
     * then the set's text plus its hashCode. Example: id "Q" with type "any" gives "Q", while type
     * "input" gives "input". Two variables of the same non-any type therefore share one id.
     */
    private String getVariableId(TimeSeriesSet timeSeries, VariableComplexType variableComplexType) {
        String id = timeSeries + " " + timeSeries.hashCode();
        if (variableComplexType.getVariableId() != null)
            id = variableComplexType.getVariableId();
        if (variableComplexType.getVariableType() != null) {
            String varType = variableComplexType.getVariableType().toString();
            if (!varType.equalsIgnoreCase(ANYTYPE))
                id = varType;
        }
        return id;
    }



	/**
	 * Overload that ignores its first argument.
	 */
	protected void isvalidTimeSeriesArrays(Object unused, TimeSeriesArrays timeSeriesArrays, TimeSeriesSet timeSeries) {
        isvalidTimeSeriesArrays(timeSeriesArrays, timeSeries);
    }

    /**
     * Only logs at debug level and never rejects. Each header must be a FewsTimeSeriesHeader, and
     * the location subset is built even when debug logging is off.
     */
    protected void isvalidTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesSet timeSeries) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
        	TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

        	TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet().createSubSet(header.getLocation());
            if (timeSeriesArray.size() > 0) {
                if (timeSeriesArrays.get(i).isEveryValueUnreliable()) {
                    if (log.isDebugEnabled())
                        log.debug("Only Unreliable or Missing Values in Timeseries " + timeSeriesSet);
                }
            } else {
                if (log.isDebugEnabled())
                    log.debug("Empty Timeseries " + timeSeriesSet);
            }
        }
    }

    /**
     * Reflects only the most recent getInputVariables call and is false before any call.
     */
    public boolean isEnsemble() {
        return isEnsemble;
    }

    /**
     * Joins version, task run and module instance, each followed by a space, so the result ends
     * with a trailing space.
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append(version + " ");
        ret.append(taskRunDescriptor + " ");
        ret.append(moduleInstanceDescriptor + " ");
        return ret.toString();
    }

    /**
     * Severity codes ordered from 0 (debug) up to 4 (fatal). They are not used within this class.
     */
    protected static final int DEBUGFATALMSG = 4;
    protected static final int DEBUGERRORMSG = 3;
    protected static final int DEBUGWARNMSG = 2;
    protected static final int DEBUGINFOMSG = 1;
    protected static final int DEBUGMSG = 0;

    /**
     * Compared case-insensitively in getVariableId, where a variable type equal to this keeps the
     * id from the name or set.
     */
    protected static final String ANYTYPE = "any";

}
