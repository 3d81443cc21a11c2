/*
 * Runs correlation forecasts as a workflow plugin. For each correlation set in the module's
 * configuration file, it fits a regression equation to selected historical events, applies that
 * equation to upstream time series, and writes the delayed result as a downstream forecast. run
 * first calls init, which loads the event-set and travel-time lists for the region and picks the
 * system activity. It then calls runCorrelation, runHydrographForecast and saveForecast for each
 * set in that order. Fields carry the fitted equation, the average travel time and the result
 * arrays between these calls, so both forecast methods need runCorrelation first. A time-series
 * view is cached and reused while the time zero stays the same.
 */
package nl.ixvodex.fews.system.plugin.correlation;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.castor.CorrelationSetComplexType;
import nl.ixvodex.fews.castor.CorrelationSetsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSet;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSets;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSetsList;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimes;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimesList;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.MultipleLinearRegression;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class CorrelationController extends AbstractWorkflowPlugin {
    private static final Logger log = Logger.getLogger(CorrelationController.class);

    /**
     * Loaded by init from the default correlation event-set config files for the region;
     * getCorrelationEventsSets resolves descriptors against it.
     */
    private CorrelationEventSetsList eventsSetsList;
    /**
     * Loaded by init from the default travel-time config files for the region; getTravelTimes
     * resolves descriptors against it.
     */
    private TravelTimesList travelTimesList;
    /**
     * Travel times of the current set, replaced by TravelTimes.NONE when the set names none or its
     * descriptor is unknown, so later calls never receive null.
     */
    private TravelTimes travelTimes;

    /**
     * Fitted by runCorrelation and reset to null by init; both forecast methods throw while it is
     * null.
     */
    private RegressionEquation equation;
    private TimeSeriesArrays forecastArrays;
    private TimeSeriesArrays pointForecastArrays;
    private TimeSeriesArrays upstreamArrays;
    private TimeSeriesArrays downstreamArrays;

    /**
     * Time zero of the cached view; it starts at 0 and changes only in openTimeSeriesView.
     */
    private long timeZero;
    /**
     * Assigned only when openTimeSeriesView switches to a different time zero, so it stays null if
     * the first view is opened for time zero 0.
     */
    private Period period;
    private TimeSeriesView timeSeriesView;
    /**
     * Average travel time of the selected events in milliseconds, used as the delay for forecasts
     * and formatted by getCalculatedTravelTimeText.
     */
    private long travelTime;
    private CorrelationSet correlationSet;
    /**
     * One travel time per configured correlation set, in configuration order, filled by run after
     * each set completes.
     */
    private long[] calculatedTimes;
    private CorrelationEventSet selectedEvents;
    private SystemActivityDescriptor systemActivityDescriptor;
    private TaskRunDescriptors taskRunDescriptors;
    private RegionConfig regionconfig;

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

    public TravelTimes getTravelTimes() {
        return travelTimes;
    }

    /**
     * Prepares the controller for one correlation set: resolves travel times, selects events, fits
     * the equation and stores the average travel time. Any exception from coefficient fitting is
     * rethrown as a WorkflowPluginException with the same message.
     */
    public void runCorrelation(CorrelationSet correlationSet) throws WorkflowPluginException {

        if (correlationSet == null) {
            throw new IllegalArgumentException("correlationSet == null");
        }
        // Clears results of the previous set first, so saveForecast cannot write stale arrays if
        // the forecast for this set returns early.
        clearArrays();
        this.correlationSet = correlationSet;

        travelTimes = getTravelTimes(correlationSet.getTravelTimesDescriptorId());
        if (travelTimes == null) {
            travelTimes = TravelTimes.NONE;
        }
        // Must follow the travel-time lookup, because event selection uses travelTimes.
        selectedEvents = initCorrelationEvents(this.correlationSet);

        equation = RegressionEquation.instance(correlationSet.getEquationType());
        if (equation == null) {
            throw new WorkflowPluginException("Can not get equation for equation type: " + this.correlationSet.getEquationType());
        } else {
            try {
                equation.calculateCoefficients(selectedEvents);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }

        if (log.isDebugEnabled())
            log.debug(equation.equation());

        // Only warns; the fitted equation is still used for forecasting.
        if (equation.isCloseToSingularity())
            log.warn("Matrix close to singularity. Polynomial regression equation has large correlation error.");
        // Taken from the selected events rather than from travelTimes, so it reflects the events
        // actually used in the fit.
        travelTime = selectedEvents.getAverageTravelTime();
    }

    /**
     * Forecasts a single value from one hindcast value, and returns it whether or not it is
     * stored. When the set can be saved, it also builds a one-value forecast series at time zero,
     * shifted by the travel time, for saveForecast to write.
     */
    public float runPointForecast(float hindcastValue, long timeZero) throws WorkflowPluginException, DataStoreException {
        if (equation == null)
            throw new WorkflowPluginException("Correlation equation not initiated. Run correlation first!");

        float[] forecastValues;
        try {
            forecastValues = equation.forecast(new float[]{hindcastValue});
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        if (correlationSet.canSave()) {
            openTimeSeriesView(timeZero, correlationSet.getRelativeViewPeriod());
            pointForecastArrays = timeSeriesView.createEmptyTimeSeriesArrays(getForecastTimeSeriesHeaders(correlationSet));
            TimeSeriesArray array = pointForecastArrays.get(0);
            // this.timeZero equals the timeZero argument here, because openTimeSeriesView has just
            // set it.
            array.putValue(this.timeZero, forecastValues[0]);
            // Uses the raw average travel time, whereas runHydrographForecast rounds the delay
            // through the downstream time step.
            pointForecastArrays.get(0).applyDelay(travelTime);
        }

        return forecastValues[0];
    }

    /**
     * Reads the upstream and downstream series in the view for timeZero and applies the equation
     * to the upstream values. It fills forecastArrays with the shifted result when the set can be
     * saved. If the set cannot run, it returns without touching any arrays.
     */
    public void runHydrographForecast(long timeZero) throws WorkflowPluginException {

        if (!correlationSet.canRun()) {
            log.warn("Not enough information to run Hydrograph Forecast. Finished hydrograph forecast");
            return;
        }
        openTimeSeriesView(timeZero, correlationSet.getRelativeViewPeriod());
        TimeSeriesSets upstreamSets=getUpstreamTimeSeriesSets(correlationSet);
        TimeSeriesSet downstreamSet=getDownstreamTimeSerieSet(correlationSet);

        try {
            // Upstream series supply the equation inputs. The downstream series is read here only
            // to supply the time step used for the delay.
            upstreamArrays = timeSeriesView.read(upstreamSets);
            downstreamArrays = timeSeriesView.read(downstreamSet);

            // Checked inside the try, so this exception is wrapped again by the catch with the
            // same message.
            if (equation == null) throw new WorkflowPluginException("Correlation equation not initiated. Run correlation first!");
            float[][] supportValues = getSupportValues(upstreamArrays);
            if (supportValues == null) throw new WorkflowPluginException("Could not find support values for selected upstream location!");
            float[] forecastValues;
            // A multiple linear regression takes one input row per upstream location; other
            // equation types get the rows combined by sumValues into a single input series.
            if (equation instanceof MultipleLinearRegression) {
                forecastValues = ((MultipleLinearRegression) equation).forecast(supportValues);
            } else {
                float[] values = RegressionEquation.sumValues(supportValues);
                forecastValues = equation.forecast(values);
            }
            if (correlationSet.canSave()) {
                forecastArrays = timeSeriesView.createEmptyTimeSeriesArrays(getForecastTimeSeriesHeaders(correlationSet));
                // Forecast value i is placed at the i-th time of the combined upstream times, so
                // the equation must return at least as many values as there are times.
                setForecastArrayValues(forecastArrays.get(0), forecastValues, upstreamArrays.toAllTimesArray());
                TimeStep timeStep = downstreamArrays.get(0).getTimeStep();
                // The delay is passed through the downstream series' time step before shifting, so
                // the offset follows that series' stepping instead of the raw average.
                forecastArrays.get(0).applyDelay(timeStep.nearestTime(travelTime));
            } else {
                log.warn("Can not generate forecasts. Not enough data in output timeseries set: timeSeriesType, timeStep and relativeViewPeriod");
            }

        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Creates a view only when timeZero differs from the cached one or no view exists yet. A
     * reused view keeps the view period it was created with, even if a different relative period
     * is passed. Data-store failures are rethrown as WorkflowPluginException.
     */
    private void openTimeSeriesView(long timeZero, RelativePeriod relativePeriod) throws WorkflowPluginException {
        try {
            if (this.timeZero != timeZero) {
                this.timeZero = timeZero;
                period = relativePeriod.getPeriod(this.timeZero);
                timeSeriesView = super.getDataStore().createTimeSeriesView(systemActivityDescriptor, this.timeZero);
                // Overruling the view period always makes reads and writes cover the period
                // relative to this time zero.
                timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(this.timeZero));
                timeSeriesView.setOverruleViewPeriodAlways(true);
            } else if (timeSeriesView == null) {
                timeSeriesView = super.getDataStore().createTimeSeriesView(systemActivityDescriptor, this.timeZero);
                timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(this.timeZero));
                timeSeriesView.setOverruleViewPeriodAlways(true);
            }
            // Applied on every call, including when the cached view is reused.
            timeSeriesView.setThresholdsVisible(true);
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

    }

    /**
     * Writes whichever forecast arrays the preceding calls left non-null. It does nothing when the
     * set cannot be saved or no view was ever opened.
     */
    private void saveForecast() throws WorkflowPluginException {
        try {
            if (!correlationSet.canSave()) {
                log.warn("Not enough information to save forecast hydrograph.");
                return;
            }
            if (timeSeriesView == null) {
                return;
            }
            if (forecastArrays != null)
                timeSeriesView.write(forecastArrays);
            if (pointForecastArrays != null) {
                timeSeriesView.write(pointForecastArrays);
            }
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }
    public void close() throws WorkflowPluginException {
    }

    public Period getPeriod() {
        return period;
    }

    public long getCalculatedTravelTime() {
        return travelTime;
    }

    /**
     * Returns -1 for an index past the last configured set; it relies on run having created
     * calculatedTimes.
     */
    protected long getCalculatedTravelTime(int index) {
        if (index >= calculatedTimes.length)
            return -1;
        return calculatedTimes[index];
    }

    /**
     * Formats the duration as a GMT time of day; for example, 5400000 ms gives "01:30:00".
     * Durations of 24 hours or more wrap around, so 90000000 ms also gives "01:00:00".
     */
    public String getCalculatedTravelTimeText() {
        Date date = new Date(travelTime);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(DateUtils.GMT);
        return format.format(date);
    }

    /**
     * Same formatting as above for the set at index, returning an empty string past the last set.
     */
    public String getCalculatedTravelTimeText(int index) {
        if (index >= calculatedTimes.length)
            return "";
        Date date = new Date(calculatedTimes[index]);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(DateUtils.GMT);
        return format.format(date);
    }

    /**
     * Writes each forecast value at the matching input time; grid (coverage) arrays are rejected
     * because values are put per time only.
     */
    private void setForecastArrayValues(TimeSeriesArray forecastArray, float[] forecastValues,
                                        long[] inputTimes) throws WorkflowPluginException {
        if (forecastArray.isCoverage()) {
            String msg = "Forecast time series must be of type 'TimeSeriesFloatArray'";
            throw new WorkflowPluginException(msg);
        }
        int n = inputTimes.length;
        for (int i = 0; i < n; i++) {
            forecastArray.putValue(inputTimes[i], forecastValues[i]);
        }
    }

    /**
     * Builds one row of values per upstream location, indexed by the location's position in the
     * correlation set rather than by read order. An unknown location id or a grid array throws. If
     * two arrays share a location, the later one replaces the earlier row, and a location with no
     * array leaves its row null.
     */
    private float[][] getSupportValues(TimeSeriesArrays supportArrays) throws WorkflowPluginException {
        float[][] supportValues = new float[supportArrays.size()][];
        for (int i = 0; i < supportArrays.size(); i++) {
            TimeSeriesArray array = supportArrays.get(i);
            if (array.isCoverage()) {
                String msg = "Support time series arrays must be of type 'TimeSeriesFloatArray";
                throw new WorkflowPluginException(msg);
            }
            TimeSeriesHeader header = array.getHeader();
            int upstreamLocationIndex = correlationSet.getUpstreamLocationIndex(header.getLocationId());
            if (upstreamLocationIndex == -1) {
                String msg = "Unknown upstream location: " + header.getLocationId();
                throw new WorkflowPluginException(msg);
            }
            // Each row is a fresh zero-filled array, so the += below copies the values.
            supportValues[upstreamLocationIndex] = new float[array.size()];
            for (int j = 0; j < array.size(); j++) {
                supportValues[upstreamLocationIndex][j]+=array.getValue(j);
            }
        }
        return supportValues;
    }

    /**
     * Resolves the set's event-set descriptor and asks it for the events matching the set and the
     * current travel times; a missing descriptor throws. The event ids are logged in sorted order
     * at debug level.
     */
    private CorrelationEventSet initCorrelationEvents(CorrelationSet correlationSet) throws WorkflowPluginException {
        CorrelationEventSets correlationEventsSets = getCorrelationEventsSets(correlationSet.getEventSetsDescriptorId());
        if (correlationEventsSets == null) {
            throw new WorkflowPluginException("Can not get CorrelationEventSets for id: " + correlationSet.getEventSetsDescriptorId());
        }
        CorrelationEventSet correlationEvents;
        try {
            correlationEvents = correlationEventsSets.getCorrelationEvents(correlationSet, travelTimes);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        StringBuffer msg = new StringBuffer("Event ids used for forecast location : ");
        msg.append("'" + correlationEvents.getForecastLocationId() + "'");
        msg.append(" And forecast parameter : ");
        msg.append("'" + correlationEvents.getParameterId() + "'");
        if (log.isDebugEnabled())
            log.debug(msg);

        String[] eventIds = correlationEvents.getEventIds();
        if (eventIds.length > 0) {
            // Sorts a separate array so the order of the returned event set's ids is left as it
            // is.
            String[] sortedIds = new String[eventIds.length];
            ObjectArrayUtils.copy(eventIds, sortedIds);

            Arrays.sort(sortedIds);
            msg = new StringBuffer();
            for (int i = 0; i < sortedIds.length; i++) {
                msg.append(sortedIds[i]);
                msg.append(", ");
            }
            if (log.isDebugEnabled())
                log.debug(msg);
        } else {
            if (log.isDebugEnabled())
                log.debug("no event ids found");
        }
        return correlationEvents;
    }

    /**
     * Stores the task context in the base class, picks the region configuration, and then loads
     * the config lists. A task run of NONE falls back to the default region config. regionconfig
     * must be set before the private init, because both lists are loaded for that region.
     */
    @Override
    public void init(DataStore dataStore,
                     TaskRunDescriptor taskRunDescriptor,
                     ModuleInstanceDescriptor moduleInstanceDescriptor,
                     Ensemble ensemble) throws WorkflowPluginException, DataStoreException {
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        regionconfig=taskRunDescriptor==TaskRunDescriptor.NONE ? dataStore.getConfig().getDefaultRegionConfig() : taskRunDescriptor.getRegionConfig();
        init(dataStore);
    }

    /**
     * Resets the equation and result arrays, and loads the event-set and travel-time lists from
     * the default config file selections. Without a real task run, it registers a new OC system
     * activity and uses an empty TaskRunDescriptors; otherwise it uses the task run's own
     * activity.
     */
    private void init(DataStore dataStore) throws WorkflowPluginException {

        equation = null;
        upstreamArrays = null;
        forecastArrays = null;

        ConfigFileSelection<CorrelationEventsSetsDescriptor> eventsSetsFiles=dataStore.getConfig().getCorrelationEventSetsFiles().getDefaults();
        try {
            eventsSetsList = dataStore.getConfig().getCorrelationEventsSetsList(eventsSetsFiles, regionconfig);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        ConfigFileSelection<TravelTimesDescriptor> travelTimesFiles=dataStore.getConfig().getTravelTimesFiles().getDefaults();
        try {
            travelTimesList = dataStore.getConfig().getTravelTimesList(travelTimesFiles, regionconfig);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        if (super.getTaskRunDescriptor() == TaskRunDescriptor.NONE) {
            try {
                systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.OC);
            } catch (DataStoreException e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
            taskRunDescriptors = TaskRunDescriptors.NONE;
        } else {
            systemActivityDescriptor = super.getTaskRunDescriptor().getSystemActivityDescriptor();
            taskRunDescriptors = new TaskRunDescriptors(super.getTaskRunDescriptor());
        }
    }

    /**
     * Converts the set's configured forecast time-series set, using the region config and the
     * workflow's time-step time zone; validation errors become WorkflowPluginException.
     */
    private TimeSeriesSet getForecastTimeSeriesSet(CorrelationSet correlationSet) throws WorkflowPluginException {
        try {
            TimeSeriesSet set = TimeSeriesSet.createFromCastor(correlationSet.getForecastTimeSeriesSet(), regionconfig,
                    getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
            return set;
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Needs an open timeSeriesView, so callers must call openTimeSeriesView first.
     */
    private FewsTimeSeriesHeaders getForecastTimeSeriesHeaders(CorrelationSet correlationSet) throws DataStoreException, WorkflowPluginException {
        TimeSeriesSet set = getForecastTimeSeriesSet(correlationSet);
        return timeSeriesView.createTimeSeriesHeaders(set);
    }

    /**
     * Converts each configured upstream set in order, so the resulting sets keep the configuration
     * order.
     */
    private TimeSeriesSets getUpstreamTimeSeriesSets(CorrelationSet correlationSet) throws WorkflowPluginException {
        TimeSeriesSetComplexType[] supportTimeSeriesSets = correlationSet.getUpstreamTimeSeriesSets();

        TimeSeriesSet[] sets = new TimeSeriesSet[supportTimeSeriesSets.length];
        try {
            for (int i = 0; i < supportTimeSeriesSets.length; i++) {
                sets[i] = TimeSeriesSet.createFromCastor(supportTimeSeriesSets[i], regionconfig,
                                                         getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
            }
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        return new TimeSeriesSets(sets);
    }

    /**
     * Converts the configured downstream set in the same way as the forecast set.
     */
    private TimeSeriesSet getDownstreamTimeSerieSet(CorrelationSet correlationSet) throws WorkflowPluginException {
        try {
            TimeSeriesSet set = TimeSeriesSet.createFromCastor(correlationSet.getDownStreamTimeSeriesSet(), regionconfig, 
                    getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
            return set;
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Returns null for a null id or an id with no descriptor in the region; runCorrelation turns
     * that null into TravelTimes.NONE.
     */
    private TravelTimes getTravelTimes(String travelTimesIdText) {
        if (travelTimesIdText == null)
            return null;
        TravelTimesDescriptor descriptor = regionconfig.getTravelTimesDescriptors().get(travelTimesIdText);
        if (descriptor == null) {
            log.warn("Can not get TravelTimesDescriptor for travelTimesId: " + travelTimesIdText);
            return null;
        }
        return travelTimesList.get(descriptor);
    }

    /**
     * Returns null for a null id or an id with no descriptor in the region; initCorrelationEvents
     * treats that null as an error.
     */
    protected CorrelationEventSets getCorrelationEventsSets(String eventsSetsIdText) {
        if (eventsSetsIdText == null)
            return null;
        CorrelationEventsSetsDescriptor descriptor = regionconfig.getCorrelationEventSetsDescriptors().get(eventsSetsIdText);

        if (descriptor == null) {
            log.warn("Can not get CorrelationEventsSetsDescriptor for eventsSetsId: " + eventsSetsIdText);
            return null;
        }
        return eventsSetsList.get(descriptor);
    }

    public long getTimeZero() {
        return timeZero;
    }

    /**
     * Entry point of the plugin. It initialises, reads the correlation sets from the module config
     * file, and runs correlation, hydrograph forecast and save for each set in turn. The first
     * failing set stops the loop; later sets are not run and their calculatedTimes entries stay 0.
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws DataStoreException, WorkflowPluginException {
        log.info("CorrelationController.Correlation.Started: Correlation started for task - " + taskRunDescriptor + " and ModuleInstance " + moduleInstanceDescriptor);
        init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);

        ConfigFile configFile = super.getConfigFile();
        if (log.isDebugEnabled())
            log.debug("Reading correlation configuration file: " + configFile.getUrl());
        CorrelationSetsComplexType correlationRun = configFile.unmarshal(CorrelationSetsComplexType.class, taskRunDescriptor);
        CorrelationSetComplexType[] correlation = correlationRun.getCorrelationSet();
        calculatedTimes = new long[correlation.length];
        for (int i = 0; i < correlation.length; i++) {
            try {
                CorrelationSet correlationSet = CorrelationSet.createFromCastor(correlation[i]);
                runCorrelation(correlationSet);
                // Every set is forecast at the task run's time zero, so after the first set the
                // cached view is reused.
                runHydrographForecast(super.getTaskRunDescriptor().getTime0());
                saveForecast();
                calculatedTimes[i] = travelTime;
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }
        log.info("CorrelationController.Correlation.Finished: Correlation finished");
    }

    /**
     * Called at the start of runCorrelation so that saveForecast only sees arrays produced for the
     * current set.
     */
    private void clearArrays() {
        upstreamArrays = null;
        downstreamArrays = null;
        forecastArrays = null;
        pointForecastArrays = null;
    }

    @Override
    public String toString()
    {
        return "Plugin: Correlation Controller";
    }
}
