/*
 * Sets the run's time window from data. It reads this plugin's Castor configuration, then uses
 * stored states, time series metadata and values to set the overrulable start time, the last
 * observation time, time0, the overrulable end time and named external forecast time references on
 * the task run's run time. run stores its arguments in fields that every helper reads, builds one
 * time series view, and then calls the helpers in a fixed order. Time0 may be shifted before the
 * forecast length and cold state time are computed, and the anchor for those two is the time0 from
 * before or after the shift, as configured. The common external forecast times are resolved last,
 * one per configured entry, against the latest completed run of the same workflow.
 */
package nl.ixvodex.fews.system.plugin.forecastlength;

import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ColdStateTimeComplexType;
import nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType;
import nl.ixvodex.fews.castor.DataFeedComplexType;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice2;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.SetToModifiedDateTimeAttributeValueComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.WarmStateComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.xml.ValidationException;

import static java.lang.Long.MAX_VALUE;
import static java.lang.Long.MIN_VALUE;
import static java.lang.String.format;
import static nl.ixvodex.fews.common.config.CastorUtils.createRelativeTimeFromCastor;
import static nl.ixvodex.fews.common.config.CastorUtils.createTimeSpanFromCastor;
import static nl.ixvodex.fews.common.config.CastorUtils.createTimeStepFromCastorIgnoreId;
import static nl.ixvodex.fews.common.config.CastorUtils.createTimeZoneFromCastor;
import static nl.ixvodex.fews.system.data.config.DataStoreCastorUtils.createWarmStateSelectionFromCastor;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesSet.createFromCastor;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.EXTERNAL_FORECASTING;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.EXTERNAL_HISTORICAL;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.SIMULATED_FORECASTING;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;
import static nl.ixvodex.util.DateUtils.roundTimeToWholeSeconds;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.ObjectArrayUtils.containsReference;
import static nl.ixvodex.util.TimeZoneUtils.GMT;
import static org.apache.logging.log4j.LogManager.getLogger;

/*
 * Forecast length estimator is one on the work flow plugins and serves to define the end
 * of the simulation period and the actual forecast length. This is done based on metadata
 * of relevant timeseries (using the timeseries sets attached as xml children complex type
 * types)
 */
public class ForecastLengthEstimator implements WorkflowPlugin {
    private static final Logger log = getLogger();

    /**
     * Created in run for this task run, module instance and ensemble. Every read in this class
     * goes through it, and getLastCommonExternalForecastTime sets its forecast search periods,
     * which later calls on the same view then see.
     */
    private TimeSeriesView timeSeriesView = null;

    /**
     * This field and the ones below stay null until run assigns them, so no helper may be called
     * before run.
     */
    private ConfigFile moduleConfigFile = null;
    /**
     * Configuration unmarshalled for the current task run. All switches (choices, counts, min/max
     * lengths, ignore-missing flag) are read from it on demand.
     */
    private ForecastLengthEstimatorComplexType castor = null;
    private DataStore dataStore = null;
    /**
     * Task run being configured. Every result of this plugin is written to its run time, not
     * returned.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    private Ensemble ensemble = null;

    @Override
    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile configFile) throws Exception {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.ensemble = ensemble;
        this.moduleConfigFile = configFile;

        // Checked only after the fields are assigned, so a missing configuration fails before the
        // view is created or anything is read.
        if (moduleConfigFile == null)
            throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);

        timeSeriesView = dataStore.createTimeSeriesView(this.taskRunDescriptor, moduleInstanceDescriptor, ensemble);

        castor = moduleConfigFile.unmarshal(ForecastLengthEstimatorComplexType.class, taskRunDescriptor);

        // Runs first so that a start time found from a stored state is already set.
        // updateColdStateTime, which reads the same configuration choice, can later set the start
        // time again.
        updateStartTimeUsingStateSelection();

        // Uses only historical series infos, so it does not depend on the forecast arrays read
        // next.
        updateLastObservationTime();
        // Read once and shared, so the time0 shift and the forecast length are derived from the
        // same arrays.
        TimeSeriesArrays readForecasts = readTimeSeries(taskRunDescriptor);
        // Captured before updateTime0 may move time0, so the forecast length anchor can still use
        // the unshifted value.
        long simulationStartTime = taskRunDescriptor.getTime0();
        updateTime0(readForecasts);

        // when configured the forecast length is calculated from the shifted time0,
        // otherwise from the time0 before the shift
        long forecastLengthAnkerPoint = castor.getShiftEndTimeAfterTime0Shift() ? taskRunDescriptor.getTime0() : simulationStartTime;

        // Example: time0 06:00 shifted to 09:00 with shiftEndTimeAfterTime0Shift false, and a
        // common end at 18:00, gives a 12 hour length measured from 06:00, so the end stays at
        // 18:00.
        updateForecastLength(readForecasts, forecastLengthAnkerPoint);
        updateColdStateTime(forecastLengthAnkerPoint);

        // Each configured entry is resolved on its own, in configuration order, and writes its own
        // named external forecast time.
        int count = castor.getFindLatestCommonExternalForecastTimeCount();
        for (int i = 0; i < count; i++)
            defineLatestCommonExternalForecastTimeReference(castor.getFindLatestCommonExternalForecastTime(i));
    }

    /**
     * Acts only when the first configuration choice holds the state module sequence. Otherwise it
     * returns without touching the run time.
     */
    private void updateStartTimeUsingStateSelection() throws Exception {

        ForecastLengthEstimatorComplexTypeChoice choice = castor.getForecastLengthEstimatorComplexTypeChoice();
        if (choice == null)
            return;

        ForecastLengthEstimatorComplexTypeChoiceSequence estimatorComplexTypeChoiceSequence = choice.getForecastLengthEstimatorComplexTypeChoiceSequence();
        if (estimatorComplexTypeChoiceSequence == null)
            return;

        String stateModuleInstanceId = estimatorComplexTypeChoiceSequence.getStateModuleInstanceId();
        // The state module is looked up by id in the region configuration. An unknown id is a
        // configuration error rather than a silent skip.
        ModuleInstanceDescriptor stateModuleInstanceDescriptor = taskRunDescriptor.getRunTime().getRegionConfig().getModuleInstanceDescriptors().get(stateModuleInstanceId);
        if (stateModuleInstanceDescriptor == null)
            throw new Exception("Config error. Could not find state module instance " + stateModuleInstanceId);

        WarmStateComplexType warmStateSelectionCastor = estimatorComplexTypeChoiceSequence.getStateSelection();
        // A state selection must come from somewhere. When the sequence has none and the workflow
        // descriptor has none either, no state can be exported, so it fails here.
        if (warmStateSelectionCastor == null &&
                taskRunDescriptor.getRunTime().getWorkflowDescriptor().getStateSelection() == null)
            throw new Exception(
                    "Config error. Configure the state selection in the work flow descriptor when " +
                    "not defined in the below the state module instance id");

        // A selection configured under the state module id takes precedence over the workflow
        // descriptor's selection.
        StateSelection selection = warmStateSelectionCastor == null ?
                taskRunDescriptor.getRunTime().getWorkflowDescriptor().getStateSelection() :
                createWarmStateSelectionFromCastor(warmStateSelectionCastor);

        State state = dataStore.getStates().exportState(
                taskRunDescriptor, moduleInstanceDescriptor,
                stateModuleInstanceDescriptor, null, null, ensemble,
                selection,
                true,
                estimatorComplexTypeChoiceSequence.getOnlyIntermediateStates());

        // Cold and warm states are handled the same way. The label only changes the log text.
        String stateDescr = state.isCold() ? "Cold" : "Warm";
        if(log.isInfoEnabled())
            log.info("ForecastLengthEstimator.Info: " + stateDescr + " state found at " + new Date(state.getTime()));
        // The found state's time becomes the overrulable start time for this ensemble.
        taskRunDescriptor.getRunTime().setOverrulableStartTime(ensemble, state.getTime());
    }

    /**
     * Both groups are validated before any read. External forecast sets may be regular or
     * temporary external forecasting, and simulated sets must be simulated forecasting. Any set
     * without a period throws WorkflowPluginException before data is touched.
     */
    private TimeSeriesArrays readTimeSeries(TaskRunDescriptor taskRunDescriptor) throws ValidationException, WorkflowPluginException, DataStoreException {
        // Read the external forecasting
        TimeSeriesSets tsSets = createFromCastor(castor.getExternalForecastTimeSeries(), taskRunDescriptor, moduleConfigFile);
        checkType(tsSets, EXTERNAL_FORECASTING, TEMPORARY_EXTERNAL_FORECASTING);
        checkPeriod(tsSets);

        // read the simulated forecasting
        TimeSeriesSets tsSets2 = createFromCastor(castor.getSimulatedForecastTimeSeries(), taskRunDescriptor, moduleConfigFile);
        checkType(tsSets2, SIMULATED_FORECASTING);
        checkPeriod(tsSets2);

        // Combine the two sets in only one read operation
        return timeSeriesView.read(new TimeSeriesSets(new TimeSeriesSets[]{tsSets, tsSets2}));
    }

    /**
     * Skipped when no external historical sets are configured, leaving the last observation time
     * as it was.
     */
    private void updateLastObservationTime() throws Exception {
        if (castor.getExternalHistoricalTimeSeriesCount() == 0)
            return;
        TimeSeriesSets timeSeriesSets = createFromCastor(castor.getExternalHistoricalTimeSeries(),
                taskRunDescriptor, moduleConfigFile);

        // Check the type of the timeseries
        int size = timeSeriesSets.size();
        // The type check sits outside the try, so a wrong type surfaces as WorkflowPluginException
        // and is not wrapped by the catch below.
        for (int i = 0; i < size; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            if (set.getTimeSeriesType() != EXTERNAL_HISTORICAL)
                throw new WorkflowPluginException("Only external historical time series should be specified for calculating the observation time");
        }

        // Only read the time series infos
        try {
            // Only infos are read, not values. combine merges them into one info whose last value
            // time is the latest over all sets.
            TimeSeriesInfo info = timeSeriesView.readInfos(timeSeriesSets).combine();
            taskRunDescriptor.getRunTime().setLastObservationTime(info.getLastValueTime());
            if(log.isInfoEnabled())
                log.info("ForecastLengthEstimator.Info: Last observation found at " + new Date(info.getLastValueTime()));
        }
        catch (Exception e) {
            // Any failure while reading infos is rethrown as a plain Exception carrying the
            // original as cause.
            throw new Exception("Error reading lastObservationTimeSeriesSets " + getMessage(e), e);
        }
    }

    /**
     * Sets the overrulable end time as anchor plus length. With no forecast arrays at all it
     * returns early and the end time is not set here.
     */
    private void updateForecastLength(TimeSeriesArrays arrays, long simulationStartTime) throws Exception {
        if (arrays.isEmpty())
            return;

        TaskProperties props = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        long forecastLength;
        // Long.MIN_VALUE in the task properties is treated as no length given. A given length is
        // used exactly, without the min/max bounds below.
        if (props.getForecastLength() == Long.MIN_VALUE) {
            // useLongestTimeSeries picks the latest last non-missing time over all series.
            // Otherwise the earliest one, so every series still has data up to the end.
            long scenarioEndTime = castor.getUseLongestTimeSeries() ? getFurthestEnd(arrays) : getCommonEnd(arrays);
            // Long.MIN_VALUE means no usable end (for example a completely missing series that is
            // not ignored), which gives length 0 before bounding.
            forecastLength = scenarioEndTime != Long.MIN_VALUE ? scenarioEndTime - simulationStartTime : 0;

            // Bound to minimum and maximum
            long minForecastLength = getMinForecastLength(simulationStartTime);
            long maxForecastLength = getMaxForecastLength();

            // The minimum is applied before the maximum, so if a configured minimum exceeds the
            // maximum the maximum wins. Example: raw 48h, min 72h, max 60h gives 60h.
            if (minForecastLength > forecastLength) {
                forecastLength = minForecastLength;
            }
            if (maxForecastLength < forecastLength) {
                forecastLength = maxForecastLength;
            }
        } else {
            forecastLength = props.getForecastLength();
        }

        if (log.isInfoEnabled())
            log.info("ForecastLengthEstimator.Info: Established Forecast Length as " + (forecastLength / 3600000) + " hours");

        taskRunDescriptor.getRunTime().setOverrulableEndTime(ensemble, simulationStartTime + forecastLength);
    }

    /**
     * Acts only when the first configuration choice holds setColdStateTimeToEarliestNonMissing.
     * Values are read, not just infos, because the first non-missing time of each series is
     * needed.
     */
    private void updateColdStateTime(long simulationStartTime) throws Exception {

        ForecastLengthEstimatorComplexTypeChoice choice = castor.getForecastLengthEstimatorComplexTypeChoice();
        if (choice == null)
            return;
        // Get setColdStateTimeToEarliestNonMissing
        ColdStateTimeComplexType coldStateTimeComplexType = choice.getSetColdStateTimeToEarliestNonMissing();
        if (coldStateTimeComplexType == null)
            return;

        TimeSeriesSets sets = createFromCastor(coldStateTimeComplexType.getTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
        checkPeriod(sets);

        // Read the time series before the cold state time is calculated from them
        TimeSeriesArrays timeseries = timeSeriesView.read(sets);

        TaskProperties props = taskRunDescriptor.getTaskDescriptor().getTaskProperties();

        long coldStateTime;

        // A cold state selection in the task properties overrules the configured cold state time
        if (props.getStateSelection() instanceof ColdStateSelection) {
            coldStateTime = props.getStateSelection().getColdStateTime(simulationStartTime);
        } else {
            // The common start is clamped into the window from min to max relative to the anchor.
            // Example: start T0-5d, min T0-30d, max T0-2d gives T0-5d. A completely missing,
            // non-ignored series yields Long.MAX_VALUE and is clamped to T0-2d. With no counted
            // series, Long.MIN_VALUE is clamped to T0-30d.
            long startTime = getCommonStart(timeseries);
            long minColdStateTime = simulationStartTime + createRelativeTimeFromCastor(coldStateTimeComplexType.getMinColdStateRelativeTime());
            long maxColdStateTime = simulationStartTime + createRelativeTimeFromCastor(coldStateTimeComplexType.getMaxColdStateRelativeTime());

            coldStateTime = Math.min(Math.max(startTime, minColdStateTime), maxColdStateTime);
        }

        if(log.isInfoEnabled())
            log.info("ForecastLengthEstimator.Info: Established cold state time at " + new Date(coldStateTime));
        // Sets the overrulable start time, replacing any value set earlier in this run for the
        // same ensemble.
        taskRunDescriptor.getRunTime().setOverrulableStartTime(ensemble, coldStateTime);
    }

    /**
     * Keeps a named external forecast time from moving backwards between runs. The local
     * taskRunDescriptor is the latest completed run of the same workflow, while
     * this.taskRunDescriptor is the run being configured and receives the result.
     */
    private void defineLatestCommonExternalForecastTimeReference(
            CreateExternalForecastTimeComplexType configuration) throws Exception {
        String fallbackName = configuration.getExternalForecastTimeId();

        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().getLatestCompleted(this.taskRunDescriptor.getRunTime().getWorkflowDescriptor());
        // Without a completed previous run the known time is Long.MIN_VALUE, so any new time is
        // accepted.
        long latestKnownForecastTime = taskRunDescriptor == null ? Long.MIN_VALUE :
                taskRunDescriptor.getTaskRunProperties().getExternalForecastTime(fallbackName);

        long newExternalForecastTime = getLastCommonExternalForecastTime(configuration.getDataFeed(), fallbackName);
        // Example: previous run 06:00, new common time 00:00. The older 00:00 is ignored and 06:00
        // is written again, so the reference still exists for this run.
        if (newExternalForecastTime < latestKnownForecastTime) {
            String eventCode = (String) ObjectUtils.defaultIfNull(configuration.getEventCodeOnNoChange(), "ForecastLengthEstimator.Info");
            if(log.isInfoEnabled())
                log.info(eventCode + ": New external forecast time reference for " + fallbackName + " at " + new Date(newExternalForecastTime) +
                        " is ignored because it is before the forecast time reference calculated in the previous run  " + new Date(latestKnownForecastTime));
            this.taskRunDescriptor.getRunTime().setExternalForecastTime(fallbackName, latestKnownForecastTime);
            return;
        }

        this.taskRunDescriptor.getRunTime().setExternalForecastTime(fallbackName, newExternalForecastTime);

        // Equal times log with the no-change event code, and any later time logs with the change
        // event code. Both fall back to the default prefix when no code is configured.
        if (latestKnownForecastTime == newExternalForecastTime) {
            String eventCode = (String) ObjectUtils.defaultIfNull(configuration.getEventCodeOnNoChange(), "ForecastLengthEstimator.Info");
            if(log.isInfoEnabled())
                log.info(format("%s: External forecast time reference %s stays unchanged at %s",
                        eventCode, fallbackName, new Date(newExternalForecastTime)));
        } else {
            String eventCode = (String) ObjectUtils.defaultIfNull(configuration.getEventCodeOnChange(), "ForecastLengthEstimator.Info");
            // The "was" part is only logged when a previous time existed, since Long.MIN_VALUE has
            // no meaningful date.
            if (latestKnownForecastTime != Long.MIN_VALUE) {
                if(log.isInfoEnabled())
                    log.info(format("%s: New external forecast time reference %s at %s (was %s)",
                        eventCode, fallbackName, new Date(newExternalForecastTime), new Date(latestKnownForecastTime)));
            } else {
                if(log.isInfoEnabled())
                    log.info(format("%s: New external forecast time reference %s at %s",
                        eventCode, fallbackName, new Date(newExternalForecastTime)));
            }
        }
    }

    /**
     * Each feed is first resolved alone, with its result discarded, so that a feed lacking
     * forecasts or a common time throws with that feed's id in the message. The final call over
     * all feeds together, with a null feed id, gives the time common to every series of every
     * feed.
     */
    private long getLastCommonExternalForecastTime(DataFeedComplexType[] feeds, String fallbackName) throws Exception {
        TimeSeriesSets[] sets = new TimeSeriesSets[feeds.length];
        for (int i = 0; i < feeds.length; i++) {
            sets[i] = createFromCastor(feeds[i].getTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
            getLastCommonExternalForecastTime(sets[i], feeds[i].getId(), fallbackName);
        }
        return getLastCommonExternalForecastTime(new TimeSeriesSets(sets), null, fallbackName);
    }

    /**
     * Returns the latest external forecast time shared by all series in the sets. A null
     * dataFeedId suppresses the info logs, and messages then name fallbackName instead.
     */
    private long getLastCommonExternalForecastTime(TimeSeriesSets timeSeriesSets, String dataFeedId, String fallbackName) throws Exception {
        checkType(timeSeriesSets, EXTERNAL_FORECASTING);

        FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
        // Distinct forecast times over all headers. More than one value means the series do not
        // agree on their latest forecast.
        long[] forecastTimes = headers.getUniqueExternalForecastTimes();
        if (forecastTimes.length == 0)
            throw new Exception("No forecast available for " + TextUtils.defaultIfNull(dataFeedId, fallbackName));
        int headersSize = headers.size();
        // A single header can only carry one forecast time, so it is returned directly.
        if (headersSize == 1) {
            assert forecastTimes.length == 1;
            if (dataFeedId != null)
                log.info(format("ForecastLengthEstimator.Info: Last external forecast found for data feed %s is %s",
                        dataFeedId, new Date(forecastTimes[0])));
            return forecastTimes[0];
        }

        long lastForecastTime = LongArrayUtils.max(forecastTimes);

        // Any series with no external forecast at all makes a common time impossible, so it fails
        // before searching.
        int zeroForecastTimes = headers.count(header -> ((FewsTimeSeriesHeader) header).getExternalForecastTime() == Long.MIN_VALUE);
        if (zeroForecastTimes > 0)
            throw new Exception(format("%d from %d times series in data data feed %s don't have any forecast available, " +
                            "last found external forecast in data feed is %s",
                    zeroForecastTimes, headersSize, dataFeedId, new Date(lastForecastTime)));

        // When the smallest and largest distinct times are equal, all series already share the
        // latest forecast.
        if (LongArrayUtils.min(forecastTimes) == lastForecastTime) {
            if (dataFeedId != null)
                log.info(format("ForecastLengthEstimator.Info: Last external forecast time %s is consistent for all %d time series in data feed %s",
                        new Date(lastForecastTime), headersSize, dataFeedId));
            return lastForecastTime;
        }

        // Each round limits the forecast search to periods ending at the earliest time of the
        // previous round and fetches the headers again, until one distinct time remains. Example:
        // latest times 12:00 and 06:00 lead to a search up to 06:00, and if all series then report
        // 06:00 that time is returned.
        do {
            timeSeriesView.setForecastSearchPeriods(new Period(Long.MIN_VALUE, LongArrayUtils.min(forecastTimes)));
            FewsTimeSeriesHeaders intersectionHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
            long zeroForecastTimesCount = intersectionHeaders.count(header -> ((FewsTimeSeriesHeader) header).getExternalForecastTime() == Long.MIN_VALUE);
            // A series without any forecast inside the narrowed period means no time is shared by
            // all, so it fails with the feed's latest time for reference.
            if (zeroForecastTimesCount > 0)
                throw new Exception(format("No common external forecast time found for all %d time series in %s, " +
                                "last external forecast time in data feed is %s",
                        headersSize, TextUtils.defaultIfNull(dataFeedId, fallbackName), new Date(lastForecastTime)));
            forecastTimes = intersectionHeaders.getUniqueExternalForecastTimes();
        } while (forecastTimes.length > 1);

        if (dataFeedId != null)
            log.info(format("ForecastLengthEstimator.Info: Last common external forecast found " +
                            "for all %d time series in data feed %s is %s, last external forecast time in data feed is %s",
                    headersSize, dataFeedId, new Date(forecastTimes[0]), new Date(lastForecastTime)));
        return forecastTimes[0];
    }

    /**
     * Minimum length from an optional offset and an optional day of year. Neither gives 0, an
     * offset alone gives the offset, and a day alone gives the time from the anchor to the next
     * time of that day step. Both together take the next such day after anchor plus offset and
     * measure it from the anchor.
     */
    private long getMinForecastLength(long simulationStartTime) throws ValidationException {
        DaysOfYearTimeStep minForecastEndTimeSeq = null;
        if (castor.getMinForecastEndDay() != null) {
            GMonthDay minForecastDayCastor = castor.getMinForecastEndDay();
            // The day of year is read in the configured time zone, falling back to GMT when none
            // is configured.
            TimeZone configuredTimeZone = createTimeZoneFromCastor(castor.getTimeZone(), GMT);
            minForecastEndTimeSeq = new DaysOfYearTimeStep(
                    new int[]{minForecastDayCastor.getMonth()}, new int[]{minForecastDayCastor.getDay()}, configuredTimeZone);
        }

        TimeSpanComplexType minForecastLengthCastor = castor.getMinForecastLength();

        // Neither offset nor days of the year
        if (minForecastLengthCastor == null && minForecastEndTimeSeq == null)
            return 0;

        // Offset
        if (minForecastLengthCastor != null && minForecastEndTimeSeq == null) {
            return createTimeSpanFromCastor(minForecastLengthCastor);
        }

        // Only Days of the year
        if (minForecastLengthCastor == null) {
            long endTime = minForecastEndTimeSeq.nextTime(simulationStartTime);
            return endTime - simulationStartTime;
        }
        // Offset Combined with days of the year
        else {
            // Example: anchor 25 March, offset 10 days, day 1 April. The day step's next time
            // after 4 April is in the following year, so the minimum length grows to roughly a
            // year.
            long forecastOffset = createTimeSpanFromCastor(minForecastLengthCastor);
            long forecastStartTime = simulationStartTime + forecastOffset;
            return minForecastEndTimeSeq.nextTime(forecastStartTime) - simulationStartTime;
        }
    }

    /**
     * Returns Long.MAX_VALUE when no maximum is configured, so the comparison in
     * updateForecastLength never clamps.
     */
    private long getMaxForecastLength() throws ValidationException {
        if (castor.getMaxForecastLength() == null)
            return Long.MAX_VALUE;

        TimeSpanComplexType maxForecastLength = castor.getMaxForecastLength();
        if (maxForecastLength == null)
            return Long.MAX_VALUE;

        return createTimeSpanFromCastor(maxForecastLength);
    }

    /**
     * Types are matched by reference against the allowed list. The first set of another type
     * throws with the allowed names joined, and empty sets pass.
     */
    private static void checkType(TimeSeriesSets sets, TimeSeriesType... types) throws WorkflowPluginException {
        int size = sets.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesSet set = sets.get(i);
            if (!containsReference(types, set.getTimeSeriesType()))
                throw new WorkflowPluginException("Only " + TextUtils.join(types, ", ") + " time series should be specified");
        }
    }

    /**
     * Every set must define its own period. The first one without a period throws, naming the set.
     */
    private static void checkPeriod(TimeSeriesSets timeSeriesSets) throws WorkflowPluginException {
        int size = timeSeriesSets.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            if (!set.isPeriodDefined())
                throw new WorkflowPluginException("Time series sets without period not allowed in forecast length estimator. " + set);
        }
    }

    /**
     * A time step with an id is taken from the region's time steps, and one without an id is built
     * from its inline definition. Both are built in GMT.
     */
    private static TimeStep getTimeStep(TimeStepComplexType castor, TimeSteps timeSteps) throws ValidationException {
        return castor.getId() != null ?
                timeSteps.get(castor.getId(), GMT) :
                createTimeStepFromCastorIgnoreId(castor, GMT);
    }

    /**
     * Options of the second configuration choice are tested in a fixed order and the first one
     * present wins: latest non-missing, current time, attribute modifier date, then earliest
     * forecast of the chosen types. With no choice, time0 is unchanged.
     */
    private void updateTime0(TimeSeriesArrays arrays) throws WorkflowPluginException {
        ForecastLengthEstimatorComplexTypeChoice2 choice = castor.getForecastLengthEstimatorComplexTypeChoice2();
        if (choice == null)
            return;
        if (choice.hasSetTime0ToLatestNonMissing()) {
            setTime0ToLatestNonMissing();
            return;
        }
        if (choice.hasSetTime0ToCurrentTime()) {
            // Uses the virtual clock, rounded to whole seconds.
            setTaskRunDescriptorTime0(roundTimeToWholeSeconds(VirtualTime.currentTimeMillis()));
            return;
        }
        if (choice.getSetToModifiedDateTimeAttributeValueComplexType() != null) {
            SetToModifiedDateTimeAttributeValueComplexType complexType = choice.getSetToModifiedDateTimeAttributeValueComplexType();
            String attributeId = complexType.getAttributeId();
            String locationId = complexType.getLocationId();
            Location location = taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(locationId);
            // The newest modifier for the location and attribute is looked up as of the current
            // time0. Its date-time becomes the new time0.
            AttributeModifier modifier = dataStore.getRuns().getAttributeModifiers().getNewest(taskRunDescriptor, location, attributeId, taskRunDescriptor.getTime0());
            if (modifier != null)
                setTaskRunDescriptorTime0(modifier.getDateTime());
            else {
                try {
                    long offset = createTimeSpanFromCastor(complexType.getOffset());
                    // Without a modifier, time0 moves to the time step's next time after time0
                    // plus the configured offset.
                    setTaskRunDescriptorTime0(getTimeStep(complexType.getTimeStep(), taskRunDescriptor.getRunTime().getRegionConfig().getTimeSteps()).nextTime(taskRunDescriptor.getTime0() + offset));
                } catch (ValidationException e) {
                    // ValidationException is rethrown unchecked because this method only declares
                    // WorkflowPluginException.
                    throw new RuntimeException(e);
                }
            }
            return;
        }

        TimeSeriesType[] types = getTime0Types(choice);
        // An empty type list means the configured flag was false, so time0 stays as it is.
        if (types.length == 0)
            return;
        // Time0 becomes the earliest forecast time among arrays of the chosen types. Example:
        // forecasts at 06:00 and 00:00 give 00:00.
        long time0 = Long.MAX_VALUE;
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            if (!containsReference(types, header.getTimeSeriesType()))
                continue;
            // Completely missing series are skipped only when the ignore flag is set. Otherwise
            // they still take part through their forecast time.
            if (castor.getIgnoreCompletelyMissingTimeSeries() && !array.containsNonMissingValue())
                continue; //ignore time series with only missing values
            long forecastTime = header.getForecastTime();
            // A matching series without a forecast time is an error rather than being skipped.
            if (forecastTime == Long.MIN_VALUE)
                throw new WorkflowPluginException("No forecast found for " + header);
            if (forecastTime <= time0)
                time0 = forecastTime;
        }
        // No array of the chosen types (or all skipped) leaves the start value Long.MAX_VALUE,
        // which is reported as no forecast.
        if (time0 == Long.MAX_VALUE)
            throw new WorkflowPluginException("No forecast found");
        setTaskRunDescriptorTime0(time0);
    }

    /**
     * Writes the new time0 to the run time and logs it. The non-forecast branch only adds a debug
     * note.
     */
    private void setTaskRunDescriptorTime0(long value) {
        taskRunDescriptor.getRunTime().setTime0(value);

        if(log.isInfoEnabled())
            log.info("ForecastLengthEstimator.Info: Time0 set to " + new Date(value));

        // For non forecasts the database viewer keeps showing the original time0
        if(!taskRunDescriptor.getRunTime().getWorkflowDescriptor().isForecast())
            if(log.isDebugEnabled())
                log.debug("The original time0 will be visible in the database viewer for non forecasts");
    }

    /**
     * Picks the series types used for the earliest-forecast time0 option. When
     * setTime0ToEarliestExternalForecastTime is present it decides. Otherwise the assertion
     * expects setTime0ToEarliestCurrentForecast. A false flag returns an empty array, and a true
     * flag requires that matching sets are configured.
     */
    private TimeSeriesType[] getTime0Types(ForecastLengthEstimatorComplexTypeChoice2 choice) throws WorkflowPluginException {
        if (choice.hasSetTime0ToEarliestExternalForecastTime()) {
            if (!choice.getSetTime0ToEarliestExternalForecastTime())
                return (TimeSeriesType[]) TimeSeriesType.clasz.emptyArray();
            if (castor.getExternalForecastTimeSeriesCount() == 0)
                throw new WorkflowPluginException("At least one external forecast time should be specified when setTime0ToEarliestExternalForecastTime=true");
            return new TimeSeriesType[]{EXTERNAL_FORECASTING, TEMPORARY_EXTERNAL_FORECASTING};
        }
        assert choice.hasSetTime0ToEarliestCurrentForecast();
        if (!choice.getSetTime0ToEarliestCurrentForecast())
            return (TimeSeriesType[]) TimeSeriesType.clasz.emptyArray();
        if (castor.getSimulatedForecastTimeSeriesCount() == 0)
            throw new WorkflowPluginException("At least one simulated forecast time should be specified when setTime0ToEarliestCurrentForecast=true");
        return new TimeSeriesType[]{TimeSeriesType.SIMULATED_FORECASTING};
    }

    /**
     * Returns the latest of the series' first non-missing times. A completely missing series makes
     * it return Long.MAX_VALUE unless such series are ignored; with no counted series the result
     * is Long.MIN_VALUE.
     */
    private long getCommonStart(TimeSeriesArrays arrays) {
        long start = MIN_VALUE;
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            int idx = array.indexOfNonMissing(0);
            if (idx == -1) {
                if (!castor.getIgnoreCompletelyMissingTimeSeries()) {
                    return MAX_VALUE;
                }
                else
                    continue;
            }
            long lastNonMissing = array.getTime(idx);
            if (lastNonMissing > start)
                start = lastNonMissing;
        }
        return start;
    }

    /**
     * Returns the earliest of the series' last non-missing times. A completely missing series
     * returns Long.MIN_VALUE unless ignored, and with no counted series the result is
     * Long.MAX_VALUE. Example: ends at +48h and +72h give +48h.
     */
    private long getCommonEnd(TimeSeriesArrays arrays) {
        long end = MAX_VALUE;
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            int idx = array.lastIndexOfNonMissing(array.size() - 1);
            if (idx == -1) {
                if (!castor.getIgnoreCompletelyMissingTimeSeries()) {
                    return MIN_VALUE;
                }
                else
                    continue;
            }
            long lastNonMissing = array.getTime(idx);
            if (lastNonMissing < end)
                end = lastNonMissing;
        }
        return end;
    }

    /**
     * Returns the earliest first non-missing time over all series. Completely missing series are
     * always skipped, and Long.MAX_VALUE is returned when none has data.
     */
    private static long getEarliestStart(TimeSeriesArrays arrays) {
        long start = MAX_VALUE;
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            int idx = array.indexOfNonMissing(0);
            if (idx != -1) {
                long lastNonMissing = array.getTime(idx);
                if (lastNonMissing < start)
                    start = lastNonMissing;
            }
        }
        return start;
    }

    /**
     * Returns the latest last non-missing time over all series, always skipping completely missing
     * ones regardless of the ignore flag. Long.MIN_VALUE when none has data, which makes the raw
     * forecast length 0.
     */
    private static long getFurthestEnd(TimeSeriesArrays arrays) {
        long end = MIN_VALUE;
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            int idx = array.lastIndexOfNonMissing(array.size() - 1);
            if (idx != -1) {
                long lastNonMissing = array.getTime(idx);
                if (lastNonMissing > end)
                    end = lastNonMissing;
            }
        }
        return end;
    }


    /**
     * Uses the latest non-missing time over all configured historical, external and simulated sets
     * as time0. Only infos are read.
     */
    private void setTime0ToLatestNonMissing() throws WorkflowPluginException {
        try {
            TimeSeriesSetComplexType[] tsSetComplexType = getConfiguredTimeSeries();

            if (tsSetComplexType.length == 0)
                throw new WorkflowPluginException("At least one externalHistorical or externalForecast or simulatedForecast time series should be configured when setTime0ToLatestNonMissing=true");
            TimeSeriesSets timeseriesSet = createFromCastor(tsSetComplexType, taskRunDescriptor, moduleConfigFile);
            TimeSeriesInfo info = this.timeSeriesView.readInfos(timeseriesSet).combine();

            long lastNonMissing = info.getLastValueTime();
            // No non-missing value anywhere leaves time0 unchanged instead of failing.
            if (lastNonMissing == MIN_VALUE) {
                if (log.isDebugEnabled())
                    log.debug("Cannot set time0 to the time of latest non missing since the series doesn't have any non missing");
                return;
            }
            setTaskRunDescriptorTime0(lastNonMissing);
        } catch (Exception e) {
            // Every failure, including the no-sets check above, leaves as WorkflowPluginException
            // with the message of the cause.
            throw new WorkflowPluginException(getMessage(e), e);
        }
    }

    /**
     * Joins the configured sets in the order historical, external forecast, simulated forecast.
     * The result is an empty array when none of the three is configured.
     */
    private TimeSeriesSetComplexType[] getConfiguredTimeSeries() {
        TimeSeriesSetComplexType[] tsSetComplexType = new TimeSeriesSetComplexType[]{};

        if (castor.getExternalHistoricalTimeSeriesCount() > 0)
            tsSetComplexType = ObjectArrayUtils.join(tsSetComplexType, castor.getExternalHistoricalTimeSeries());
        if (castor.getExternalForecastTimeSeriesCount() > 0)
            tsSetComplexType = ObjectArrayUtils.join(tsSetComplexType, castor.getExternalForecastTimeSeries());
        if (castor.getSimulatedForecastTimeSeriesCount() > 0)
            tsSetComplexType = ObjectArrayUtils.join(tsSetComplexType, castor.getSimulatedForecastTimeSeries());
        return tsSetComplexType;
    }

}
