/*
 * Runs correlation forecasts as a workflow plugin. For each configured correlation set it picks
 * matching historical events and fits a regression equation to them. It then reads upstream and
 * downstream time series around a forecast time zero, turns the upstream values into a downstream
 * forecast hydrograph shifted by the average travel time, and writes it back through a time series
 * view. init must run first, because it loads the event sets and travel times lists, the region
 * config and the system activity that the other methods use. runCorrelation must precede
 * runHydrographForecast, which relies on the correlation set and equation it stores, and
 * saveForecast writes whatever the forecast step left in the fields; reset clears those results
 * between sets, while the time series view is kept as long as time zero stays the same.
 */
package nl.ixvodex.fews.system.plugin.correlation;

import java.text.SimpleDateFormat;
import java.util.Date;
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
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.MultipleLinearRegression;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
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

/**
 * The getters expose the results of the most recent steps so callers can display them, and the
 * array getters return null until runHydrographForecast has filled the matching field.
 */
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
     * Long.MIN_VALUE means no view has been opened yet, so the first openTimeSeriesView call
     * always sees a changed time zero.
     */
    private long timeZero = Long.MIN_VALUE;
    /**
     * Only assigned when time zero changes, so it keeps describing the period of the view that is
     * currently reused.
     */
    private Period period = null;
    private TimeSeriesView timeSeriesView = null;
    /**
     * Long.MIN_VALUE marks "no travel time", which makes runHydrographForecast skip the delay and
     * the text getter answer "Not available".
     */
    private long averageTravelTime = Long.MIN_VALUE;
    private CorrelationSet correlationSet = null;
    /**
     * run replaces this with one slot per correlation set, each holding that set's average travel
     * time in milliseconds; until then it holds the initial array from Clasz.longs.emptyArray().
     */
    private long[] calculatedTimes = Clasz.longs.emptyArray();
    private CorrelationEventSet selectedEvents = CorrelationEventSet.EMPTY;

    /**
     * Replaced in init by either a newly added system activity or the one from the task run.
     */
    private SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;

    private RegionConfig regionconfig = null;
    /**
     * Stays at the WorkflowDescriptor.NONE time zone unless init receives a real task run, and is
     * used for every TimeSeriesSet built from castor.
     */
    private TimeZone timeStepTimeZone = WorkflowDescriptor.NONE.getTimeZone();
    /**
     * Null unless setDateFormat is called; it is passed as-is to the event set selection.
     */
    private SimpleDateFormat dateFormat = null;
    private TravelTimeFormat travelTimeFormat = new TravelTimeFormat();

    /**
     * Set only at the end of the public init, after all loading has succeeded.
     */
    private boolean initialized = false;
    private ConfigFile configFile = ConfigFile.NONE;

    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
    private DataStore dataStore = null;

    public RegressionEquation getEquation() {
        return equation;
    }

    /**
     * Return array holding calculated forecast hydrograph.
     *
     * @return TimeSeriesArrays holding single array  with hydrograph forecast
     */
    public TimeSeriesArrays getForecastArrays() {
        return forecastArrays;
    }

    /**
     * Return arrays holding point forecasts.
     *
     * @return TimeSeriesArrays holding point forecast arrays
     */
    public TimeSeriesArrays getPointForecastArrays() {
        return pointForecastArrays;
    }

    /**
     * Return array(s) holding the downstream timeseries data for given forecast set.
     *
     * @return TimeSeriesArrays holding array(s) with downstream timeseries data
     */
    public TimeSeriesArrays getDownstreamArrays() {
        return downstreamArrays;
    }

    /**
     * Return array(s) holding the upstream timeseries data for given forecast set.
     *
     * @return TimeSeriesArrays holding arrays with upstream timeseries data
     */
    public TimeSeriesArrays getUpstreamArrays() {
        return upstreamArrays;
    }

    public CorrelationEventSetsList getEventsSetsList() {
        return eventsSetsList;
    }

    public CorrelationEventSet getSelectedEvents() {
        return selectedEvents;
    }

    /**
     * Return list of TravelTimes.
     *
     * @return list of TravelTimes
     */
    public TravelTimesList getTravelTimesList() {
        return travelTimesList;
    }

    /**
     * calculate correlation equation for a given CorrelationSet.
     *
     * @param newCorrelationSet CorrelationSet used to calculate the correlation equation with
     * @throws nl.ixvodex.fews.system.plugin.WorkflowPluginException
     */
    public void runCorrelation(CorrelationSet newCorrelationSet) throws WorkflowPluginException {
        // The check comes before reset, so a null argument leaves the previous results intact.
        if (newCorrelationSet == null) throw new IllegalArgumentException("correlationSet == null");

        // Clears the equation and arrays of the previous set, so a set without an equation cannot
        // show stale forecasts.
        reset();
        correlationSet = newCorrelationSet;
        // Relies on travelTimesList having been loaded by init; an unknown descriptor id falls
        // back to TravelTimes.NONE instead of failing.
        TravelTimes travelTime = travelTimesList.get(correlationSet.getTravelTimesDescriptorId());
        if (travelTime == null) {
            travelTime = TravelTimes.NONE;
        }
        selectedEvents = getCorrelationEventSet(correlationSet, travelTime);

        // Taken from the selected events before the equation type is checked, so the travel time
        // is kept even when no equation is configured.
        averageTravelTime = selectedEvents.getAverageTravelTime();

        equation = RegressionEquation.instance(newCorrelationSet.getEquationType());

        // The early return leaves equation at NONE, which runHydrographForecast recognises so that
        // it still reads the series for display.
        if (equation == RegressionEquation.NONE)
            return;

        try {
            // Any failure while fitting, for example too few active events, surfaces as a
            // WorkflowPluginException carrying the same message.
            equation.calculateCoefficients(selectedEvents);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        if (log.isDebugEnabled()) {
            log.debug(equation.equation());
        }
        // A near-singular matrix only produces a warning; the coefficients are still used.
        if (equation.isCloseToSingularity()) {
            log.warn("Matrix close to singularity. Polynomial regression equation has large correlation error.");
        }
    }


    /**
     * Get hydrograph forecast for correlation equation already calculated.
     *
     * @param newTimeZero Forecast timezero
     * @throws WorkflowPluginException
     */
    public void runHydrographForecast(long newTimeZero, boolean local) throws WorkflowPluginException {
        // correlationSet comes from runCorrelation, so this method must be called after it.
        if (!correlationSet.canRun()) {
            log.warn("Not enough information to run Hydrograph Forecast. Finished hydrograph forecast");
            return;    
        }

        // Reuses the existing view when the time zero is unchanged, so repeated forecasts for the
        // same time zero share one view.
        openTimeSeriesView(newTimeZero, correlationSet.getRelativeViewPeriod());
        TimeSeriesSets upStreamTss = getUpstreamTimeSeriesSets(correlationSet);
        TimeSeriesSet downStreamTss = getDownstreamTimeSerieSet(correlationSet);
        try {
            timeSeriesView.setLocalDatum(local);
            // Display units are switched on only when the set configures upstream display unit
            // conversions.
            timeSeriesView.setDisplayUnitsUsed(correlationSet.getUpstreamDisplayUnitConversions() != null);
            upstreamArrays = timeSeriesView.read(upStreamTss);
            downstreamArrays = timeSeriesView.read(downStreamTss);

            // The time series are still read so they can be shown without an equation
            if (equation == RegressionEquation.NONE)
                return;

            // One row per configured upstream location, in configuration order.
            float[][] supportValues = getSupportValues(upstreamArrays);
            float[] values;
            if (supportValues == null)
                throw new WorkflowPluginException("Could not find support values for selected upstream location!");

            // Multiple linear regression takes each location as its own variable, while the other
            // equations take the summed series, e.g. rows [1,2] and [3,4] become [4,6].
            if (equation instanceof MultipleLinearRegression)
                values = ((MultipleLinearRegression) equation).forecast(supportValues);
            else
                values = equation.forecast(sumValues(supportValues));

            // Without a saveable forecast set, the upstream and downstream arrays are still
            // available but forecastArrays stays null.
            if (correlationSet.canSave()) {
                forecastArrays = timeSeriesView.createEmptyTimeSeriesArrays(getForecastTimeSeriesHeaders(correlationSet));
                // Each forecast value i is written at upstream time i, so the forecast has the
                // upstream times until the delay shifts it.
                setForecastArrayValues(forecastArrays.get(0), values, upstreamArrays.toAllTimesArray());
                // apply traveltimes when available
                TimeStep timeStep = downstreamArrays.get(0).getTimeStep();
                // The delay is rounded to the downstream time step with nearestTime before it is
                // applied.
                if (averageTravelTime != Long.MIN_VALUE)
                    forecastArrays.get(0).applyDelay(timeStep.nearestTime(averageTravelTime));
            } else
                log.warn("Can not generate forecasts. Not enough data in output timeseries set: timeSeriesType, timeStep and relativeViewPeriod");
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

    }

    /**
     * A single row is returned as the same array without a copy; otherwise the sum is sized by the
     * first row and every row is added element by element.
     */
    private static float[] sumValues(float[][] values) {
        if (values.length == 1)
            return values[0];
        float[] sum = new float[values[0].length];
        for (float[] value : values)
            for (int i = 0; i < value.length; i++)
                sum[i] += value[i];
        return sum;
    }

    private void openTimeSeriesView(long newTimeZero, RelativePeriod relativePeriod) throws WorkflowPluginException {
        try {
            // A new time zero creates a fresh view and period; an unchanged one only creates a
            // view when none exists yet.
            if (newTimeZero != timeZero) {
                timeZero = newTimeZero;
                // relative period overruled in timeseriesView so to get hydrograph for all the specified time,
                // even when earlier than viewperiod
                period = relativePeriod.getPeriod(timeZero);
                timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, regionconfig, timeZero);
                // Always overruling the view period makes the view cover the whole relative
                // period, even where that starts earlier than the configured view period.
                timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(timeZero));
                timeSeriesView.setOverruleViewPeriodAlways(true);
            } else {
                if (timeSeriesView == null) {
                    timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, regionconfig, timeZero);
                    timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(timeZero));
                    timeSeriesView.setOverruleViewPeriodAlways(true);
                }
            }
            // Thresholds are switched on for the view on every call, including when a view is
            // reused.
            timeSeriesView.setThresholdsVisible(true);
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Writes the forecast and point forecast arrays that are present through the current view;
     * nothing happens when the set cannot be saved or no view has been opened.
     */
    private void saveForecast() throws WorkflowPluginException {
        try {
            if (!correlationSet.canSave()) {
                log.warn("Not enough information to save forecast hydrograph.");
                return;    
            }
            if (timeSeriesView == null) return;
            if (forecastArrays != null) {
                timeSeriesView.write(forecastArrays);
            }
            if (pointForecastArrays != null) {
                timeSeriesView.write(pointForecastArrays);
            }
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Returns the period of the hydrograph chart.
     *
     * @return Period of the hydrograph chart
     */
    public Period getPeriod() {
        return period;
    }


    /**
     * @return text representation of calculated average travel time.
     */
    public String getCalculatedAverageTravelTimeText() {
        // Long.MIN_VALUE is the "not calculated" marker.
        if (averageTravelTime == Long.MIN_VALUE)
            return "Not available";
        else
            return travelTimeFormat.format(averageTravelTime);
    }

    /**
     * @return text representation of calculated wave travel time, e.g. 13:55.
     */
    public String getCalculatedTravelTimeText(int eventIndex) {
        // An index beyond the calculated entries, including any index before run has filled them,
        // yields an empty string.
        if (eventIndex >= calculatedTimes.length)
            return "";
        else {
            if (calculatedTimes[eventIndex] == Long.MIN_VALUE)
                return "Not available";
            // The duration in milliseconds is formatted as a GMT time of day, e.g. 50,100,000 ms
            // (13 h 55 min) gives "13:55"; a fresh format object is created on every call.
            Date resultDate = new Date(calculatedTimes[eventIndex]);
            SimpleDateFormat tempDateFormat = new SimpleDateFormat("HH:mm");
            tempDateFormat.setTimeZone(TimeZoneUtils.GMT);
            return tempDateFormat.format(resultDate);
        }
    }

    /**
     * Precondition: arrayValues holds at least as many entries as arrayTimes, because the loop is
     * driven by the number of times.
     */
    private static void setForecastArrayValues(final TimeSeriesArray forecastArray, final float[] arrayValues, final long[] arrayTimes)
	        throws WorkflowPluginException {
	    if (forecastArray.isCoverage())
	        throw new WorkflowPluginException("Forecast time series must be of type 'TimeSeriesFloatArray'");
	
	    final int valueCount = arrayTimes.length;
	    for (int i = 0; i < valueCount; i++) {
	        forecastArray.putValue(arrayTimes[i], arrayValues[i]);
	    }
	}

    /**
     * Matches each support array to a configured upstream location by the location id in its
     * header. For example, with locations ["A","B"] and arrays arriving as B then A, row 1 is
     * filled from B and row 0 from A. A configured location with no array leaves its row null.
     */
    private float[][] getSupportValues(TimeSeriesArrays allSupportArrays) throws WorkflowPluginException {
        String[] locationIds = correlationSet.getUpstreamLocations(); //config order
        float[][] values = new float[locationIds.length][];

        for (int i = 0; i < allSupportArrays.size(); i++) {
            TimeSeriesArray supportarray = allSupportArrays.get(i);
            if (supportarray.isCoverage())
                throw new WorkflowPluginException("Support time series arrays must be of type 'TimeSeriesFloatArray");

            TimeSeriesHeader header = supportarray.getHeader();
            int order = -1;
            for (int j = 0; j < locationIds.length; j++) {
                if (locationIds[j].equals(header.getLocationId())) {
                    order = j;
                    break;
                }
            }
            // An array whose location is not configured stops the forecast instead of being
            // ignored.
            if (order == -1)
                throw new WorkflowPluginException("Unknown upstream location: " + header.getLocationId());
            // The row is freshly allocated, so the += copies the values, and a second array for
            // the same location replaces the first.
            values[order] = new float[supportarray.size()];
            for (int j = 0; j < supportarray.size(); j++)
                values[order][j] += supportarray.getValue(j);
        }
        return values;
    }

    /**
     * Looks up the event sets for the correlation set's descriptor id and asks them for the events
     * matching the set and travel times; debug logging lists only the active event ids.
     */
    private CorrelationEventSet getCorrelationEventSet(CorrelationSet correlationSet, TravelTimes travelTimes) throws WorkflowPluginException {
        CorrelationEventSets eventSets = eventsSetsList.get(correlationSet.getEventSetsDescriptorId());
        // A missing event sets id is an error, unlike a missing travel times id, which falls back
        // to NONE.
        if (eventSets == null)
            throw new WorkflowPluginException("Can not get CorrelationEventSets for id: " + correlationSet.getEventSetsDescriptorId());

        CorrelationEventSet correlationEventSet;
        try {
            correlationEventSet = eventSets.getCorrelationEvents(correlationSet, travelTimes, dateFormat);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        if (log.isDebugEnabled()) {
            StringBuilder msg = new StringBuilder("Event ids used for forecast location : ");
            msg.append('\'').append(correlationEventSet.getDownstreamLocationId()).append('\'');
            msg.append(" And forecast parameter : ");
            msg.append('\'').append(correlationEventSet.getDownstreamParameterId()).append('\'');
            log.debug(msg);
            int nrOfEvents = correlationEventSet.getEventCount();

            StringBuilder text = new StringBuilder(16);
            boolean foundEvents = false;
            for (int i = 0; i < nrOfEvents; i++) {
                if (correlationEventSet.isEventActive(i)) {
                    text.append(correlationEventSet.getEventId(i)).append(", ");
                    foundEvents = true;
                }
            }
            if (!foundEvents) {
                log.debug("no event ids found");
            } else
                log.debug(text);

        }
        return correlationEventSet;
    }

    /**
     * Stores the data store, task run and config file, then picks the region config: unmarshalled
     * from the data store when there is no task run, otherwise taken from the task run's runtime.
     */
    public void init(DataStore tDatastore, TaskRunDescriptor tTaskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensembleMember, ConfigFile configFile) throws Exception {
        if (tDatastore == null)
            throw new NullPointerException("datastore is null");
        if (tTaskRunDescriptor == null)
            throw new NullPointerException("taskRunDescriptor is null");
        if (moduleInstanceDescriptor == null)
            throw new NullPointerException("moduleInstanceDescriptor is null");
        if (ensembleMember == null)
            throw new NullPointerException("ensembleMember is null");

        dataStore = tDatastore;
        taskRunDescriptor = tTaskRunDescriptor;
        this.configFile = configFile;

        this.regionconfig = (taskRunDescriptor == TaskRunDescriptor.NONE ? dataStore.getConfig().unmarshalRegionConfig() : taskRunDescriptor.getRunTime().getRegionConfig());

        // The private init loads the config-dependent lists, so the region config and task run
        // must already be set.
        this.init(tDatastore);

        initialized = true;
    }

    public void setDateFormat(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Loads the event sets and travel times lists from the active config files, which are the
     * defaults when there is no task run and otherwise those of the task run's runtime.
     */
    private void init(DataStore tdatastore) throws Exception {
        equation = null;
        upstreamArrays = null;
        forecastArrays = null;

        ActiveConfigFiles activeConfigFiles = (taskRunDescriptor == TaskRunDescriptor.NONE ? tdatastore.getConfig().getDefaultConfigFiles() : taskRunDescriptor.getRunTime().getActiveConfigFiles());
        ConfigFileSelection selectedCorrelationSets = activeConfigFiles.getActiveCorrelationEventsSetFiles();
        // Caches come from the data store for a dummy task run and from the runtime otherwise.
        Caches caches = taskRunDescriptor.isDummy() ? tdatastore.getCaches() : taskRunDescriptor.getRunTime().getCaches();
        try {
            eventsSetsList = CorrelationEventSetsList.createFromConfigFiles(selectedCorrelationSets, caches);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        final ConfigFileSelection selectedTravelTimes = activeConfigFiles.getActiveTravelTimesFiles();
        try {
            travelTimesList = TravelTimesList.createFromConfigFiles(selectedTravelTimes, caches);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        // Without a task run a new system activity descriptor is added and the default time zone
        // is kept; with one, both are taken from the task run.
        if (taskRunDescriptor == TaskRunDescriptor.NONE) {
            try {
                systemActivityDescriptor = tdatastore.getRuns().getSystemActivityDescriptors().addSSD();
            } catch (DataStoreException e) {
                throw new WorkflowPluginException(e.getMessage(), e);  
            }
        } else {
            systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
            timeStepTimeZone = taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone();
        }
    }

    private TimeSeriesSet getForecastTimeSeriesSet(CorrelationSet correlationSet) throws WorkflowPluginException {
        TimeSeriesSet timeSeriesSet;
        try {
            // Converts the configured forecast set using the region config, time step time zone
            // and config file stored by init.
            timeSeriesSet = TimeSeriesSet.createFromCastor(correlationSet.getForecastTimeSeriesSet(), regionconfig, timeStepTimeZone, configFile);
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        return timeSeriesSet;
    }

    private FewsTimeSeriesHeaders getForecastTimeSeriesHeaders(CorrelationSet correlationSet) throws Exception {
        TimeSeriesSet outputTss = getForecastTimeSeriesSet(correlationSet);
        // Needs a view opened by openTimeSeriesView, because the headers are created through it.
        return timeSeriesView.createTimeSeriesHeaders(outputTss);
    }

    private TimeSeriesSets getUpstreamTimeSeriesSets(CorrelationSet correlationSet) throws WorkflowPluginException {
        // Builds one TimeSeriesSet per configured upstream set in the same order, and any
        // validation failure stops the whole conversion.
        TimeSeriesSetComplexType[] upStreamTimeSeriesSets = correlationSet.getUpstreamTimeSeriesSets();
        TimeSeriesSet[] upStreamTSS = new TimeSeriesSet[upStreamTimeSeriesSets.length];
        try {
            for (int idx = 0; idx < upStreamTimeSeriesSets.length; idx++) {
                upStreamTSS[idx] = TimeSeriesSet.createFromCastor(upStreamTimeSeriesSets[idx], regionconfig, timeStepTimeZone, configFile);
            }
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        return new TimeSeriesSets(upStreamTSS);
    }

    private TimeSeriesSet getDownstreamTimeSerieSet(CorrelationSet correlationSet) throws WorkflowPluginException {
        try {
            // Same conversion as the upstream sets, for the single downstream set.
            return TimeSeriesSet.createFromCastor(correlationSet.getDownStreamTimeSeriesSet(), regionconfig, timeStepTimeZone, configFile);
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    public long getTimeZero() {
        return timeZero;
    }

    /**
     * Entry point for the workflow: init, then for each configured correlation set it fits the
     * equation, forecasts at the task's time zero with the local datum and saves the result.
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensembleMember, ConfigFile configFile) throws Exception {
        if (log.isInfoEnabled())
            log.info("CorrelationController.CorrelationStarted: Correlation started for task - " + taskRunDescriptor
                                                     + " and ModuleInstance " + moduleInstanceDescriptor);
        this.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensembleMember, configFile);

        if (log.isDebugEnabled()) {
            log.debug("Reading correlation configuration file: " + configFile.getUrl());
        }
        CorrelationSetsComplexType correlation = (CorrelationSetsComplexType) configFile.unmarshal(CorrelationSetsComplexType.class, taskRunDescriptor);
        CorrelationSetComplexType[] psets = correlation.getCorrelationSet();
        CorrelationSet currentSet;
        // Sized before the loop so each set's travel time lands at its own index, which the text
        // getter reads by event index.
        calculatedTimes = new long[psets.length];
        for (int i = 0; i < psets.length; i++) {
            try {
                currentSet = CorrelationSet.createFromCastor(psets[i]);
                runCorrelation(currentSet);
                runHydrographForecast(taskRunDescriptor.getTime0(), true);
                saveForecast();
                calculatedTimes[i] = averageTravelTime;
            } catch (Exception e) {
                // The first failing set aborts all the sets after it, and those sets keep their
                // zero entries in calculatedTimes.
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }
        log.info("CorrelationController.CorrelationFinished: Correlation finished");
    }

    /**
     * Clear stored arrays.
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
     * Evaluates the fitted single-input equation for one value. It returns NaN for multiple linear
     * regression, for an empty result, or when the call throws, which also covers the case where
     * no equation has been calculated yet.
     */
    public float calculateEquation(float value) {
        if (equation instanceof MultipleLinearRegression)
            return Float.NaN;
        try {
            final float[] ret = equation.forecast(new float[]{value});
            if (ret.length == 0)
                return Float.NaN;
            else
                return ret[0];
        } catch (Exception e) {
            // no result available, fall through to NaN
        }
        return Float.NaN;
    }

    /**
     * Clears the per-set results but keeps the time zero, view and average travel time, so the
     * view can be reused; runCorrelation overwrites the travel time.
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
