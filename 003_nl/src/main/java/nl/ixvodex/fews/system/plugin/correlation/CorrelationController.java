/*
 * Fits a regression equation to historical correlation events for each correlation set in a
 * configuration file, then uses it to turn upstream time series into a downstream forecast that is
 * written back to the data store. run calls init, which loads the event sets, travel times, region
 * config and activity descriptor. For each set it then calls runCorrelation, runHydrographForecast
 * and saveForecast, in that order. These steps share state only through fields: runCorrelation
 * sets correlationSet, equation and averageTravelTime, which the later steps dereference, and
 * openTimeSeriesView records the timeZero that saveForecast reuses.
 */
package nl.ixvodex.fews.system.plugin.correlation;

import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CorrelationSetComplexType;
import nl.ixvodex.fews.castor.CorrelationSetsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.gui.plugin.correlation.TravelTimes;
import nl.ixvodex.fews.gui.plugin.correlation.TravelTimesList;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.CorrelationEventSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.CorrelationEventSets;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.CorrelationSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.MultipleLinearRegression;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.RegressionEquation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.TravelTimeFormat;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class CorrelationController implements WorkflowPlugin {

    private static final Logger log = LogManager.getLogger();

    private CorrelationEventSetsList eventsSetsList = null;
    private TravelTimesList travelTimesList = null;
    private RegressionEquation equation = null;
    private TimeSeriesArrays forecastArrays = null;
    private TimeSeriesArrays pointForecastArrays = null;
    private TimeSeriesArrays upstreamArrays = null;
    private TimeSeriesArrays downstreamArrays = null;
    /**
     * Long.MIN_VALUE until openTimeSeriesView stores one; init passes this value into the event
     * sets before any view has been opened.
     */
    private long timeZero = Long.MIN_VALUE;
    private Period period = null;// null until a time series view has been opened
    private long averageTravelTime = Long.MIN_VALUE;// Long.MIN_VALUE until a correlation has been run
    private CorrelationSet correlationSet = null;// null until a correlation has been run
    private long[] calculatedTimes = Clasz.longs.emptyArray();//calculated travel times for each correlation set.
    /**
     * Reset to EMPTY by reset(), and replaced by the events chosen in runCorrelation.
     */
    private CorrelationEventSet selectedEvents = CorrelationEventSet.EMPTY;
    private SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;
    private RegionConfig regionConfig = null;
    /**
     * Stays the NONE workflow time zone unless init receives a real task run descriptor.
     */
    private TimeZone timeStepTimeZone = WorkflowDescriptor.NONE.getTimeZone();
    /**
     * Stays null unless setDateFormat is called; it is handed unchanged to
     * CorrelationEventSets.getCorrelationEvents.
     */
    private FastDateFormat dateFormat = null;
    private final TravelTimeFormat travelTimeFormat = new TravelTimeFormat();
    /**
     * Becomes true only after the public init has completed without throwing.
     */
    private boolean initialized = false;
    private ConfigFile configFile = ConfigFile.NONE;
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
    private DataStore dataStore = null;


    public RegressionEquation getEquation() {
        return equation;
    }

    public TimeSeriesArrays getForecastArrays() {
        return forecastArrays;
    }

    public TimeSeriesArrays getPointForecastArrays() {
        return pointForecastArrays;
    }

    public TimeSeriesArrays getDownstreamArrays() {
        return downstreamArrays;
    }

    public TimeSeriesArrays getUpstreamArrays() {
        return upstreamArrays;
    }

    public CorrelationEventSetsList getEventsSetsList() {
        return eventsSetsList;
    }

    public CorrelationEventSet getSelectedEvents() {
        return selectedEvents;
    }

    public TravelTimesList getTravelTimesList() {
        return travelTimesList;
    }

    /**
     * Resolves the travel times, selects the matching events, records their average travel time
     * and fits the configured equation type to them. Coefficient failures are rethrown as
     * WorkflowPluginException.
     */
    public void runCorrelation(CorrelationSet correlationSet) throws Exception {
        if (correlationSet == null) throw new IllegalArgumentException("correlationSet == null");

        // reset() also nulls correlationSet, so the new set must be assigned after it, never
        // before.
        reset();
        this.correlationSet = correlationSet;

        //get the travel times
        TravelTimes travelTimes = travelTimesList.get(this.correlationSet.getTravelTimesDescriptorId());
        // An unknown travel times descriptor id is not an error; the events are then selected with
        // TravelTimes.NONE.
        if (travelTimes == null) travelTimes = TravelTimes.NONE;

        selectedEvents = getCorrelationEventSet(this.correlationSet, travelTimes);


        averageTravelTime = selectedEvents.getAverageTravelTime();

        // calculate the coefficients for the equation
        this.equation = RegressionEquation.instance(correlationSet.getEquationType());
        // With no equation type there are no coefficients; equation stays NONE, and
        // runHydrographForecast checks for that and stops after reading the input arrays.
        if (equation == RegressionEquation.NONE) return;

        try {
            this.equation.calculateCoefficients(selectedEvents);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        if (log.isDebugEnabled()) log.debug(equation.equation());

        if (this.equation.isCloseToSingularity())
            log.warn("Matrix close to singularity. Polynomial regression equation has large correlation error.");
    }


    /**
     * Requires runCorrelation to have run first, because correlationSet and equation are
     * dereferenced here. Reads the upstream and downstream series in a view anchored at timeZero,
     * forecasts from the upstream values, and fills forecastArrays for saveForecast.
     */
    public void runHydrographForecast(long timeZero, boolean localDatum) throws Exception {
        if (!correlationSet.canRun()) {
            log.warn("Not enough information to run Hydrograph Forecast. Finished hydrograph forecast");
            return;
        }
        TimeSeriesView timeSeriesView = openTimeSeriesView(timeZero, correlationSet.getRelativeViewPeriod());
        TimeSeriesSets upstreamTimeSerieSets = getUpstreamTimeSeriesSets(correlationSet);
        TimeSeriesSet downstreamTimeSerieSet = getDownstreamTimeSerieSet(correlationSet);

        try {
            timeSeriesView.setLocalDatum(localDatum);
            timeSeriesView.setDisplayUnitsUsed(correlationSet.getUpstreamDisplayUnitConversions() != null);

            upstreamArrays = timeSeriesView.read(upstreamTimeSerieSets);
            downstreamArrays = timeSeriesView.read(downstreamTimeSerieSet);

            // Upstream and downstream arrays stay readable through the getters even when no
            // forecast can be made.
            if (equation == RegressionEquation.NONE) return;

            float[] forecastSupportValues;
            // One row per upstream location, ordered as in the correlation set's location list
            // rather than in read order.
            float[][] temp = getSupportValues(upstreamArrays);

            // Multiple linear regression treats each upstream location as a separate variable;
            // every other equation type gets a single input made by adding the rows element-wise.
            if (equation instanceof MultipleLinearRegression)
                forecastSupportValues = ((MultipleLinearRegression) equation).forecast(temp);
            else
                forecastSupportValues = equation.forecast(sumValues(temp));

            if (correlationSet.canSave()) {
                forecastArrays = timeSeriesView.createEmptyTimeSeriesArrays(getForecastTimeSeriesHeaders(correlationSet));
                // Forecast value i is placed at the i-th time of the combined upstream time axis,
                // so the forecast starts out aligned with the upstream observations.
                setForecastArrayValues(forecastArrays.get(0), forecastSupportValues, upstreamArrays.toAllTimesArray());
                TimeStep timeStep = downstreamArrays.get(0).getTimeStep();
                // The forecast is shifted by the average travel time snapped to the downstream
                // time step; when no travel time was computed it is left unshifted.
                if (averageTravelTime != Long.MIN_VALUE)
                    forecastArrays.get(0).applyDelay(timeStep.nearestTime(averageTravelTime));

            } else
                log.warn("Can not generate forecasts. Not enough data in output timeseries set: timeSeriesType, timeStep and relativeViewPeriod");
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Adds the rows element-wise, so {{1,2},{3,4}} gives {4,6}. A single row is returned as the
     * same array instead of a new one. Needs at least one row and assumes every row has the first
     * row's length.
     */
    private static float[] sumValues(float[][] sourceValues) {
        if (sourceValues.length == 1) return sourceValues[0];

        float[] sumValues = new float[sourceValues[0].length];

        for (float[] values : sourceValues)
            for (int i = 0; i < values.length; i++)
                sumValues[i] += values[i];

        return sumValues;
    }


    /**
     * @throws WorkflowPluginException when the time series view could not be created
     */
    private TimeSeriesView openTimeSeriesView(long timeZero, RelativePeriod relativeViewPeriod) throws WorkflowPluginException {
        try {

            // Storing timeZero and period here is a side effect that getPeriod, getTimeZero and
            // saveForecast depend on.
            this.timeZero = timeZero;
            period = relativeViewPeriod.getPeriod(this.timeZero);
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfig,
                    this.timeZero);
            // Forcing the relative period means the view spans the configured window around
            // timeZero and not the view's own default period.
            timeSeriesView.setOverrulingViewPeriod(relativeViewPeriod.getPeriod(this.timeZero));
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setThresholdsVisible(true);
            return timeSeriesView;
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Reopens a view at the timeZero stored by the last forecast and writes whichever forecast
     * arrays are non-null. It does nothing but log when the output set is incomplete.
     */
    private void saveForecast() throws WorkflowPluginException {
        try {
            if (!correlationSet.canSave()) {
                log.warn("Not enough information to save forecast hydrograph.");
                return;
            }
            TimeSeriesView timeSeriesView = openTimeSeriesView(timeZero, correlationSet.getRelativeViewPeriod());
            if (forecastArrays != null)
                timeSeriesView.write(forecastArrays);

            if (pointForecastArrays != null)
                timeSeriesView.write(pointForecastArrays);

        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    public Period getPeriod() {
        return period;
    }

    public String getCalculatedAverageTravelTimeText() {
        // Long.MIN_VALUE is the sentinel for "no correlation run yet".
        if (averageTravelTime == Long.MIN_VALUE)
            return "Not available";
        else
            return travelTimeFormat.format(averageTravelTime);
    }

    /**
     * An index past the computed sets gives "". The stored duration is formatted as an HH:mm time
     * of day in GMT, so 26 hours appears as 02:00.
     */
    public String getCalculatedTravelTimeText(int i) {
        if (i >= calculatedTimes.length)
            return "";
        FastDateFormat dateFormat = FastDateFormat.getInstance("HH:mm", TimeZoneUtils.GMT, Locale.US, null);
        return dateFormat.format(calculatedTimes[i]);
    }


    /**
     * Writes values[i] at times[i] for every time, so values must be at least as long as times;
     * coverage arrays are rejected because they cannot hold single float values.
     */
    private static void setForecastArrayValues(TimeSeriesArray forecastArray, float[] values, long[] times) throws WorkflowPluginException {
        if (forecastArray.isCoverage())
            throw new WorkflowPluginException("Forecast time series must be of type 'TimeSeriesFloatArray'");

        for (int i = 0, size = times.length; i < size; i++) {
            forecastArray.putValue(times[i], values[i]);
        }
    }

    /**
     * Copies each upstream array into the row whose index matches its location id in
     * getUpstreamLocations(). For example, with locations [A, B] and arrays read as B then A, row
     * 0 comes from A. A location id that is not listed throws. A listed location with no array
     * leaves its row null, and a second array for the same location replaces the first.
     */
    private float[][] getSupportValues(TimeSeriesArrays arrays) throws WorkflowPluginException {
        float[][] supportValues = new float[arrays.size()][];

        String[] upstreamLocations = correlationSet.getUpstreamLocations();
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = arrays.get(i);
            if (timeSeriesArray.isCoverage())
                throw new WorkflowPluginException("Support time series arrays must be of type 'TimeSeriesFloatArray");

            TimeSeriesHeader header = timeSeriesArray.getHeader();
            int index = -1;
            for (int j = 0; j < upstreamLocations.length; j++) {
                if (upstreamLocations[j].equals(header.getLocationId())) {
                    index = j;
                    break;
                }
            }

            if (index == -1) {
                String exceptionMessage = "Unknown upstream location: " + header.getLocationId();
                throw new WorkflowPluginException(exceptionMessage);
            } else {
                supportValues[index] = new float[timeSeriesArray.size()];
                for (int j = 0; j < timeSeriesArray.size(); j++) {
                    // The row is freshly zero-filled, so adding here amounts to a plain copy.
                    supportValues[index][j] += timeSeriesArray.getValue(j);
                }
            }
        }
        return supportValues;
    }

    /**
     * Looks up the event sets by the set's descriptor id, throwing if that id is unknown, and lets
     * them pick the events that match the set and travel times. At debug level it logs the
     * downstream location, the parameter and the ids of the active events.
     */
    private CorrelationEventSet getCorrelationEventSet(CorrelationSet correlationSet, TravelTimes travelTimes) throws Exception {
        CorrelationEventSets correlationEventsSets = eventsSetsList.get(correlationSet.getEventSetsDescriptorId());
        if (correlationEventsSets == null)
            throw new WorkflowPluginException("Can not get CorrelationEventSets for id: " + correlationSet.getEventSetsDescriptorId());

        CorrelationEventSet correlationEventSet;
        try {
            correlationEventSet = correlationEventsSets.getCorrelationEvents(correlationSet,
                    travelTimes, dateFormat);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        if (log.isDebugEnabled()) {
            StringBuilder message = new StringBuilder("Event ids used for forecast location : ")
                    .append('\'').append(correlationEventSet.getDownstreamLocationId()).append('\'')
                    .append(" And forecast parameter : ")
                    .append('\'').append(correlationEventSet.getDownstreamParameterId()).append('\'')
                    ;
            log.debug(message);

            int count = 0;
            StringBuilder eventIds = new StringBuilder(16);
            // Only events flagged active are listed, and only those are counted toward the "no
            // event ids found" message.
            for (int i = 0, eventCount = correlationEventSet.getEventCount(); i < eventCount; i++) {
                if (correlationEventSet.isEventActive(i)) {
                    eventIds.append(correlationEventSet.getEventId(i)).append(", ");
                    count++;
                }
            }
            if (count == 0)
                log.debug("no event ids found");
            else
                log.debug(eventIds);
        }
        return correlationEventSet;
    }

    /**
     * Checks every argument for null except configFile. It takes the region config from the data
     * store's own config when there is no task run, or from the run time otherwise, then loads
     * everything else through the private init.
     */
    public void init(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble,
                     ConfigFile configFile) throws Exception {
        if (dataStore == null) throw new NullPointerException("datastore is null");
        if (taskRunDescriptor == null) throw new NullPointerException("taskRunDescriptor is null");
        if (moduleInstanceDescriptor == null) throw new NullPointerException("moduleInstanceDescriptor is null");
        if (ensemble == null) throw new NullPointerException("ensembleMember is null");


        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.configFile = configFile;

        this.regionConfig = taskRunDescriptor == TaskRunDescriptor.NONE ?
                dataStore.getConfig().unmarshalRegionConfig() :
                taskRunDescriptor.getRunTime().getRegionConfig();

        init(dataStore);
        initialized = true;
    }

    public void setDateFormat(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Clears the previous equation and arrays, then loads event sets and travel times from the
     * active config files. Config files and activity descriptor come from the data store when the
     * task run is NONE, caches when the task run is a dummy; otherwise all of these come from the
     * task run's run time.
     */
    private void init(DataStore dataStore) throws Exception {
        this.equation = null;
        upstreamArrays = null;
        forecastArrays = null;

        ActiveConfigFiles activeConfigFiles = this.taskRunDescriptor == TaskRunDescriptor.NONE ?
                dataStore.getConfig().getDefaultConfigFiles()
                : this.taskRunDescriptor.getRunTime().getActiveConfigFiles();

        ConfigFileSelection activeCorrelationEventSetsFiles = activeConfigFiles.getActiveCorrelationEventsSetFiles();

        Caches caches = this.taskRunDescriptor.isDummy() ? dataStore.getCaches()
                : this.taskRunDescriptor.getRunTime().getCaches();

        // The event sets are built with whatever timeZero the last view left, which is
        // Long.MIN_VALUE on the first call.
        this.eventsSetsList = CorrelationEventSetsList.createFromConfigFiles(this.regionConfig, this.timeZero,
                activeCorrelationEventSetsFiles,
                caches);

        this.travelTimesList = TravelTimesList.createFromConfigFiles(activeConfigFiles.getActiveTravelTimesFiles(),
                caches);

        // Without a task run, a descriptor is obtained from addSSD and the time zone keeps its
        // default; with one, both come from the task run and its workflow.
        if (this.taskRunDescriptor == TaskRunDescriptor.NONE)
            systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSSD();
        else {
            systemActivityDescriptor = this.taskRunDescriptor.getSystemActivityDescriptor();
            timeStepTimeZone = this.taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone();
        }
    }


    private TimeSeriesSet getForecastTimeSeriesSet(CorrelationSet correlationSet) throws Exception {
        return TimeSeriesSet.createFromCastor(correlationSet.getForecastTimeSeriesSet(), regionConfig,
                timeStepTimeZone, configFile != null ? configFile : ConfigFile.NONE);
    }

    /**
     * Opening a view here re-stores timeZero and period, with the same values already in use.
     */
    private FewsTimeSeriesHeaders getForecastTimeSeriesHeaders(CorrelationSet correlationSet) throws Exception {
        TimeSeriesSet forecastTimeSeriesSet = getForecastTimeSeriesSet(correlationSet);
        TimeSeriesView timeSeriesView = openTimeSeriesView(this.timeZero, correlationSet.getRelativeViewPeriod());
        return timeSeriesView.createTimeSeriesHeaders(forecastTimeSeriesSet);
    }

    /**
     * Converts each configured upstream set in order; validation errors are rethrown as
     * WorkflowPluginException.
     */
    private TimeSeriesSets getUpstreamTimeSeriesSets(CorrelationSet correlationSet) throws Exception {
        TimeSeriesSetComplexType[] upstreamTimeSeriesSets = correlationSet.getUpstreamTimeSeriesSets();
        TimeSeriesSet[] sets = new TimeSeriesSet[upstreamTimeSeriesSets.length];
        try {
            for (int i = 0; i < upstreamTimeSeriesSets.length; i++)
                sets[i] = TimeSeriesSet.createFromCastor(upstreamTimeSeriesSets[i],
                        regionConfig,
                        timeStepTimeZone,
                        configFile != null ? configFile : ConfigFile.NONE
                );
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        return new TimeSeriesSets(sets);
    }

    private TimeSeriesSet getDownstreamTimeSerieSet(CorrelationSet correlationSet) throws Exception {
        try {
            return TimeSeriesSet.createFromCastor(correlationSet.getDownStreamTimeSeriesSet(),
                    regionConfig,
                    timeStepTimeZone,
                    configFile != null ? configFile : ConfigFile.NONE
            );
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    public long getTimeZero() {
        return timeZero;
    }

    /**
     * Entry point of the plugin. It initialises, reads the correlation sets from the config file
     * and runs correlation, forecast and save for each one, using the task run's time zero and
     * local datum. The first failure aborts all remaining sets.
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble, ConfigFile configFile) throws Exception {
        if (log.isInfoEnabled())
            log.info("CorrelationController.CorrelationStarted: Correlation started for task - %s and ModuleInstance %s",
                    taskRunDescriptor, moduleInstanceDescriptor);

        init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, configFile);

        if (log.isDebugEnabled())
            log.debug("Reading correlation configuration file: %s", configFile.getUrl());

        CorrelationSetsComplexType correlationSetsComplexType = (CorrelationSetsComplexType) configFile.unmarshal(CorrelationSetsComplexType.class, taskRunDescriptor);
        CorrelationSetComplexType[] correlationSetD = correlationSetsComplexType.getCorrelationSet();

        // One slot per correlation set, each filled with that set's average travel time, which is
        // Long.MIN_VALUE when none was computed.
        calculatedTimes = new long[correlationSetD.length];

        for (int i = 0; i < correlationSetD.length; i++) {
            try {
                runCorrelation(CorrelationSet.createFromCastor(correlationSetD[i]));
                runHydrographForecast(taskRunDescriptor.getTime0(), true);
                saveForecast();
                calculatedTimes[i] = averageTravelTime;
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }
        if (log.isInfoEnabled()) log.info("CorrelationController.CorrelationFinished: Correlation finished");
    }

    /**
     * Drops every array reference so that stale results from a previous set cannot be written or
     * shown.
     */
    private void clearArrays() {
        upstreamArrays = null;
        downstreamArrays = null;
        forecastArrays = null;
        pointForecastArrays = null;
    }

    @Override
    public String toString() {
        return "Plugin: Correlation Controller";
    }

    /**
     * Evaluates the equation for one upstream value. It returns NaN for multiple linear
     * regression, for an empty result and for any exception, including the one raised when
     * equation is null after reset().
     */
    public float calculateEquation(float upstreamValue) {
        if (equation instanceof MultipleLinearRegression) return Float.NaN;

        float[] result;
        try {
            result = equation.forecast(new float[]{upstreamValue});
            if (result.length == 0) return Float.NaN;
        } catch (Exception e) {
            return Float.NaN;
        }
        return result[0];
    }


    /**
     * Clears the per-set state but leaves averageTravelTime, timeZero, period and calculatedTimes,
     * which runCorrelation and later steps overwrite.
     */
    public void reset() {
        correlationSet = null;
        clearArrays();
        equation = null;
        selectedEvents = CorrelationEventSet.EMPTY;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
