/*
 * Detects threshold crossings in every external time series and in every series the running task
 * run has written, as a workflow plugin step. execute stores the data store and descriptors in
 * fields, collects the qualifying headers per threshold value set, reads all of them in one call,
 * then hands each array to a ThresholdController for inspection. When both the value set and the
 * threshold groups define a forecast-available threshold, a list of potential forecast-available
 * events is built first, from the latest approved runs in a window before time0, and passed along.
 * The fields must be set before the helper methods run, because the helpers read them.
 */
package nl.ixvodex.fews.system.plugin.threshold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ForecastAvailableThresholdValue;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdController;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEventLogger;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * This workflow plugin inspects every external timeseries and every timeseries the workflow writes. It does this by executing
 * the timeseries view and running the resulting timeseries arrays through a threshold test.
 */
public class ThresholdEventCrossingModule implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(ThresholdEventCrossingModule.class);
    /**
     * Running task run, set by execute and read by remainExternalAndSimulatedByRunningTaskRun and
     * determinePotentialForecastAvailableEvent; null until run has been called.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    /**
     * Set by execute; determinePotentialForecastAvailableEvent uses it to reach the stored runs
     * and to create a second view.
     */
    private DataStore dataStore = null;

    public ThresholdEventCrossingModule() {}

    /**
     * A DataStoreException from execute is logged and rethrown wrapped in a
     * WorkflowPluginException; any other exception leaves unchanged.
     */
    @Override
    public void run(final DataStore dataStore,
                    final TaskRunDescriptor taskRunDescriptor,
                    final ModuleInstanceDescriptor moduleInstanceDescriptor,
                    final Ensemble ensemble) throws WorkflowPluginException {
        try {
            execute(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        } catch (DataStoreException e) {
            log.error("EventCrossingModule.Failed: Event crossing module failed: {0}" + ExceptionUtils.getMessage(e), e);
            throw new WorkflowPluginException("DataStoreExcepton", e);
        }
    }

    private void execute(final DataStore dataStore,
                         final TaskRunDescriptor taskRunDescriptor,
                         final ModuleInstanceDescriptor moduleInstanceDescriptor,
                         final Ensemble ensemble) throws DataStoreException {
        log.info("EventCrossingModule.Started: Event crossing module started");
        // The running task run and module instance are registered on ThresholdEventLogger first,
        // before the controller inspects any series.
        ThresholdEventLogger.setRunningTaskRunDescriptor(taskRunDescriptor);
        ThresholdEventLogger.setRunningModuleInstanceDescriptor(moduleInstanceDescriptor);

        // These assignments must come before the header filtering and the forecast-available
        // lookup below, which read the fields instead of taking parameters.
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        final RegionConfig regionConfig = taskRunDescriptor.getRegionConfig();

        final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        timeSeriesView.setThresholdsVisible(true);

        final ThresholdValueSets thresholdValueSets = regionConfig.getThresholdValueSets();
        ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
        final ThresholdController thresholdController = new ThresholdController(thresholdGroups, thresholdValueSets, dataStore, taskRunDescriptor);

        //we need to collect all headers of all selected timeseries. to be able to read them all in one go to read them in memory.
        final FewsTimeSeriesHeaders totalHeaders = new FewsTimeSeriesHeaders(0);
        // Holds only value sets that have at least one header left after filtering; a set with
        // none is absent, and the second loop skips it on the null lookup.
        final Map<ThresholdValueSet, FewsTimeSeriesHeaders> map = new HashMap<ThresholdValueSet, FewsTimeSeriesHeaders>();
        for (ThresholdValueSet thresholdValueSet : thresholdValueSets) {
            final TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
            FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
            final FewsTimeSeriesHeaders writtenTimeSeriesHeaders = remainExternalAndSimulatedByRunningTaskRun(timeSeriesHeaders);
            if (writtenTimeSeriesHeaders.isEmpty()) {
                continue;
            }
            map.put(thresholdValueSet, writtenTimeSeriesHeaders);
            // Every kept header is also added to one combined collection, so the read below
            // fetches all series at once.
            totalHeaders.add(writtenTimeSeriesHeaders);
        }

        // The arrays are looked up again by header in the second loop, so the map and this single
        // read must cover the same headers.
        final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(totalHeaders);

        // Second pass over the value sets in the same order; sets skipped in the first pass have
        // no map entry.
        for (ThresholdValueSet thresholdValueSet : thresholdValueSets) {
            // Stays null unless both forecast-available checks below pass; inspect then receives
            // null instead of a list.
            ArrayList<ThresholdEvent> potentialForecastAvailableEvents = null;
            final ForecastAvailableThresholdValue forecastAvailableThreshold = thresholdValueSet.getForecastAvailableThreshold();
            final FewsTimeSeriesHeaders writtenTimeSeriesHeaders = map.get(thresholdValueSet);
            if (writtenTimeSeriesHeaders == null) {
                continue;
            }

            if (forecastAvailableThreshold != null) {
                if (thresholdGroups.getForecastAvailableThreshold() != null) {
                    log.info("determine forecast available ThresholdEvents: " + thresholdValueSet.getId());
                    // The integer id comes from the group-level threshold, while the parameters
                    // and the period come from this value set's own forecast-available setting.
                    potentialForecastAvailableEvents = determinePotentialForecastAvailableEvent(thresholdGroups.getForecastAvailableThreshold().getIntId(),
                            thresholdValueSet, thresholdValueSet.getTimeSeriesSets(),
                            ensemble, thresholdGroups);
                }
            }

            if (log.isDebugEnabled())
                log.debug("inspecting series for thresholdValueSetId: " + thresholdValueSet.getId());
            for (int j = 0, n = writtenTimeSeriesHeaders.size(); j < n; j++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = writtenTimeSeriesHeaders.get(j);
                final TimeSeriesArray array = timeSeriesArrays.get(fewsTimeSeriesHeader);
                if (log.isDebugEnabled())
                    log.debug("inspecting timeseries: " + fewsTimeSeriesHeader + " array: " + array);
                boolean logActionEvents = true;
                // The same potential-event list, or null, is passed for every header of this value
                // set, and each series is inspected over its own full period with action events
                // logged.
                thresholdController.inspect(thresholdValueSet, array, null, null, null, fewsTimeSeriesHeader, array.getPeriod(), logActionEvents, potentialForecastAvailableEvents);
            }
        }

        // Clears the written-groups record consulted by the header filter; this runs only when
        // every inspection finished without an exception.
        taskRunDescriptor.resetWrittenTimeSeriesGroups();
        log.info("EventCrossingModule.Completed: Event crossing module completed");
    }

    /**
     * External series are always kept; other series are kept only when their group has a real
     * index (not -1) and the running task run reports that group as written. For example, headers
     * [external, written group, group index -1] yield the first two, in input order. An empty
     * input gives an empty result, which execute skips.
     */
    private FewsTimeSeriesHeaders remainExternalAndSimulatedByRunningTaskRun(final FewsTimeSeriesHeaders timeSeriesHeaders) {
        final List<FewsTimeSeriesHeader> res = new ArrayList<FewsTimeSeriesHeader>(timeSeriesHeaders.size());
        for (int j = 0, n = timeSeriesHeaders.size(); j < n; j++) {
            final FewsTimeSeriesHeader header = timeSeriesHeaders.get(j);
            if (header.getTimeSeriesSet().getTimeSeriesType().isExternal()) {
                res.add(header);
            } else if (header.getTimeSeriesGroup().getIndex() != -1
                    && taskRunDescriptor.isTimeSeriesGroupWritten(header.getTimeSeriesGroup())) {
                res.add(header);
            }
        }
        // The constructor used here takes an array, so the filtered list is copied into one.
        FewsTimeSeriesHeader[] array = res.toArray(new FewsTimeSeriesHeader[res.size()]);
        return new FewsTimeSeriesHeaders(array);
    }

    /**
     * Only the timeseries sets with a forecast parameter of the forecast available threshold are read,
     * each for its latest approved task run within the configured period.
     *
     * @return potentialForecastAvailableEvents list
     * @throws nl.ixvodex.fews.system.data.DataStoreException
     *
     */
    private ArrayList<ThresholdEvent> determinePotentialForecastAvailableEvent(
            int thresholdIntId,
            ThresholdValueSet thresholdValueSet,
            TimeSeriesSets timeSeriesSets,
            Ensemble ensemble,
            ThresholdGroups thresholdGroups
    ) throws DataStoreException {
        // An empty list, not null, is returned when no set matches a forecast parameter or no
        // approved run is found, so inspect still gets a list in those cases.
        ArrayList<ThresholdEvent> potentialForecastAvailableEvents = new ArrayList<ThresholdEvent>(0);

        // Keeps only the value set's time series sets whose parameter id is listed as a forecast
        // parameter of its forecast-available threshold.
        final Set<String> forParameterIds = thresholdValueSet.getForecastAvailableThreshold().getForecastParameterIds();
        final List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(timeSeriesSets.size());
        for (int j = 0, n = timeSeriesSets.size(); j < n; j++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(j);
            if (forParameterIds.contains(timeSeriesSet.getParameter().getId())) {
                res.add(timeSeriesSet);
            }
        }

        final TimeSeriesSets filteredTimeSeriesSets = new TimeSeriesSets(res);
        if (!filteredTimeSeriesSets.isEmpty()) {

            final TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
            final long time0 = this.taskRunDescriptor.getTime0();
            // The window is counted back from time0, so periodEnd gives its start and periodBegin
            // its end. With periodBegin 0 and periodEnd 10 it runs from time0 - 10 to time0.
            Period period = new Period(time0 - thresholdValueSet.getForecastAvailableThreshold().getPeriodEnd(), time0 - thresholdValueSet.getForecastAvailableThreshold().getPeriodBegin());

            List<TimeSeriesSet> setList = new ArrayList<TimeSeriesSet>(filteredTimeSeriesSets.size());
            List<TaskRunDescriptor> descList = new ArrayList<TaskRunDescriptor>(filteredTimeSeriesSets.size());
            for (int i = 0, filteredCount = filteredTimeSeriesSets.size(); i < filteredCount; i++) {
                TimeSeriesSet timeSeriesSet = filteredTimeSeriesSets.get(i);
                // This local variable shadows the field; the running task run is referred to as
                // this.taskRunDescriptor below. A set with no approved run in the window is
                // dropped.
                TaskRunDescriptor taskRunDescriptor = timeSeriesBlobs.getLatestApprovedTaskRunDescriptor(timeSeriesSet, period);
                if (taskRunDescriptor != null) {
                    // Both lists grow together, so index i of setList pairs with index i of
                    // descList.
                    setList.add(timeSeriesSet);
                    descList.add(taskRunDescriptor);
                }
            }

            if (!setList.isEmpty()) {
                final TaskRunDescriptor[] descriptors = descList.toArray(new TaskRunDescriptor[descList.size()]);
                final TimeSeriesSets foundTimeSeriesSets = new TimeSeriesSets(setList);
                final TaskRunDescriptors foundTaskRunDescriptors = new TaskRunDescriptors(descriptors);

                // A fresh view for the running task run, restricted by the task run selection to
                // the approved runs found above, so the read returns their data and not the
                // running run's.
                final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(this.taskRunDescriptor, moduleInstanceDescriptor, ensemble);
                timeSeriesView.setThresholdsVisible(true);
                timeSeriesView.setTaskRunSelection(foundTaskRunDescriptors);

                final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(foundTimeSeriesSets);
                // The events get the running task run's activity id and dispatch time, while each
                // series supplies its own time0 and header fields.
                potentialForecastAvailableEvents = createPotentialForecastAvailableEvents(timeSeriesArrays,
                        thresholdIntId,
                        thresholdValueSet.getId(),
                        thresholdValueSet.getForecastAvailableThreshold().getForecastAvailableThresholdId(),
                        this.taskRunDescriptor,
                        thresholdGroups);
            }
        }
        return potentialForecastAvailableEvents;
    }

    /**
     * Builds one event for each array that holds at least one non-missing value; fully missing
     * arrays produce nothing. Each event carries the running activity id, the module instance of
     * the series' group, the header's parameter and location, and the forecast-available threshold
     * id.
     */
    private static ArrayList<ThresholdEvent> createPotentialForecastAvailableEvents(
            TimeSeriesArrays timeSeriesArrays,
            int thresholdIntId,
            String thresholdValueSetId,
            String forecastAvailableThresholdId,
            TaskRunDescriptor runningTaskRunDescriptor,
            ThresholdGroups thresholdGroups) {
        ArrayList<ThresholdEvent> potentialForecastAvailableEvents = new ArrayList<ThresholdEvent>();

        for (int j = 0, n = timeSeriesArrays.size(); j < n; j++) {
            final TimeSeriesArray array = timeSeriesArrays.get(j);
            if (!array.isCompletelyMissing()) {
                // The cast requires arrays read through a TimeSeriesView to carry
                // FewsTimeSeriesHeader headers.
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                // The series' own time0 goes into the event, next to the running task run's
                // dispatch time.
                long timeseriesTime0 = ThresholdTimeSeriesUtils.getTimeSeriesTime0(array);
                final ThresholdEvent event;
                try {
                    event = new ThresholdEvent(
                            runningTaskRunDescriptor.getSystemActivityDescriptor().getId(),
                            header.getTimeSeriesGroup().getModuleInstanceId(),
                            thresholdValueSetId,
                            header.getParameterId(),
                            header.getLocationId(),
                            header.getLocationName(),
                            forecastAvailableThresholdId,
                            null, null,
                            thresholdIntId,
                            header.getTimeSeriesSet().getTimeSeriesType(),
                            runningTaskRunDescriptor.getDispatchTime(),
                            timeseriesTime0,
                            0.0F,
                            null,
                            false,
                            thresholdGroups
                    );
                } catch (ThresholdEvent.OldThresholdEventException e) {
                    // An event the constructor rejects as old is skipped with a warning, and the
                    // remaining arrays are still processed.
                    log.warn("Cannot create ThresholdEvent, this event will be ignored. Message was: " + e.getMessage(), e);
                    continue;
                }
                potentialForecastAvailableEvents.add(event);
            }
        }
        return potentialForecastAvailableEvents;
    }
}
