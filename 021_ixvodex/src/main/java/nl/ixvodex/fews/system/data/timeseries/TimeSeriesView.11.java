package nl.ixvodex.fews.system.data.timeseries;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunChain;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Describes a single time series view. Each time series view can
 * hold multiple time series header descriptors.
 */
public class TimeSeriesView {

    /**
     * List of currently selected task run descriptors.
     */
    private TaskRunDescriptors selectedTaskRuns = TaskRunDescriptors.NONE;

    /**
     * Set if the newest run of the module instance run chain may be used when the
     * requested task run has no blobs.
     */
    private boolean allowDummyModuleInstanceRuns = ALWAYS_ALLOW_DUMMY_MODULE_INSTANCE_RUNS;

    /**
     * Blobs created after this time are not visible, unless created by the running activity.
     */
    private long maxBlobCreationTime;

    /**
     * Blobs in which time series groups are stored.
     */
    private final TimeSeriesBlobs blobs;

    /**
     * Region configuration
     */
    private final RegionConfig regionConfig;

    /**
     * System activity that is using this time series view.
     */
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;

    /**
     * Task run descriptor that is using this time series view.
     */
    private final TaskRunDescriptor creatorTaskRunDescriptor;

    /**
     * View mode for the time series view. Default is CURRENT_AND_SELECTED_RUNS.
     */
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;

    private final long systemTime;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;

    private FewsTimeSeriesHeader getValidationHistoryDescriptor(TimeSeriesArray array) {
        // An empty array has no start time, so no history is requested.
        if (array.isEmpty()) return null;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        ModuleInstanceDescriptor moduleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
        if (moduleInstanceDescriptor == null) return null;
        Period requiredHistoryPeriod = regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(
                header, moduleInstanceDescriptor, array.getStartTime());
        // NEVER means the validation rules need no history for this series.
        if (requiredHistoryPeriod == Period.NEVER) return null;
        long externalForecastTime = getWriteExternalForecastTime(array);
        Period historyPeriod, irregularTimeStepHistoryPeriod;
        // For irregular time steps the blobs decide how far the history period is extended. The
        // unextended required period is kept as the irregular history period. Regular time steps
        // use the required period as is and NEVER for the irregular part.
        if (header.getTimeSeriesSet().getTimeStep() == IrregularTimeStep.INSTANCE) {
            historyPeriod = blobs.extendIrregularTimeStepPeriod(
                    requiredHistoryPeriod, true, false,
                    header.getTimeSeriesGroup(), header.getModuleInstanceRunDescriptor(), getExternalWhatIfTaskRunDescriptor(), externalForecastTime);
            irregularTimeStepHistoryPeriod = requiredHistoryPeriod;
        } else {
            historyPeriod = requiredHistoryPeriod;
            irregularTimeStepHistoryPeriod = Period.NEVER;
        }
        return header.createHistoryDescriptor(
                historyPeriod, irregularTimeStepHistoryPeriod, Period.NEVER, 
                externalForecastTime);
    }

    /**
     * Arrays that need no validation history are left out, so the result may hold fewer headers
     * than the input has arrays.
     */
    private FewsTimeSeriesHeaders getValidationHistoryDescriptors(TimeSeriesArrays timeSeriesArrays) {
        List<FewsTimeSeriesHeader> res = new ArrayList<FewsTimeSeriesHeader>(timeSeriesArrays.size());
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader validationHistoryHeader = getValidationHistoryDescriptor(array);
            if (validationHistoryHeader != null) res.add(validationHistoryHeader);
        }
        FewsTimeSeriesHeader[] array = res.toArray(new FewsTimeSeriesHeader[res.size()]);
        return new FewsTimeSeriesHeaders(array);
    }

    /**
     * Returns the needed time series as an array. The array is empty
     * for un-stored time series headers.
     *
     * @param header Time series header descriptor.
     * @return Array of time series selected in a time series view.
     */
    public TimeSeriesBlob[] getNeededBlobs(FewsTimeSeriesHeader header) throws DataStoreException {
        // Headers that are never stored need no blobs.
        if (header.isNeverStored()) return TimeSeriesBlob.EMPTY_ARRAY;
        final TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
        // Single-task-run mode is checked before the type, so it applies to every time series
        // type.
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN) {
            return getNeededBlobsAddedBySingleTaskRun(header);
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL) {
            return getNeededBlobsExternalHistorical(
                    header.getTimeSeriesGroup(),
                    header.getStoredViewPeriod(),
                    header.getLastAvailableCyclePeriod());
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            return getNeededBlobsExternalForecasting(header);
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            return getNeededBlobsSimulatedHistorical(
                    header.getTimeSeriesGroup(),
                    header.getStoredViewPeriod(),
                    header.getLastAvailableCyclePeriod(),
                    header.getModuleInstanceRunDescriptor());
        } else if (timeSeriesType.isSimulatedForecastingOrTemporary()) {
            return getNeededBlobsSimulatedForecasting(header);
        }
        // Reached only if a TimeSeriesType value is not handled by any branch above.
        throw new RuntimeException("TimeSeriesType class is modified");
    }

    /**
     * Returns the blobs that describe a data set for simulated forecasting time series types.
     * When allowDummyModuleInstanceRuns is set and the task run has no blobs, the task run
     * of the newest blob in the module instance run chain is used (if available).
     *
     * @param header Time series header descriptor.
     * @return Array of time series selected in a time series view.
     */
    private TimeSeriesBlob[] getNeededBlobsSimulatedForecasting(FewsTimeSeriesHeader header) throws DataStoreException {
        TaskRunDescriptor taskRunDescriptor = header.getModuleInstanceRunDescriptor().getTaskRunDescriptor();

        // A module instance run without a task run has no blobs to return.
        if (taskRunDescriptor == null) return TimeSeriesBlob.EMPTY_ARRAY;

        // The fallback to the chain applies only to plain SIMULATED_FORECASTING, not to temporary
        // series. It needs a task run with no blob in this group and a view period other than
        // ANY_TIME.
        if (allowDummyModuleInstanceRuns &&
                header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING &&
                !isAnyBlobAvailableForTaskRun(header.getTimeSeriesGroup(), taskRunDescriptor) &&
                header.getStoredViewPeriod() != Period.ANY_TIME) {

            // Cleared first so that a chain without any blob in this group leads to an empty
            // result.
            taskRunDescriptor = null;
            ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(header.getModuleInstanceRunDescriptor());
            // Blobs are walked from new to old, so the first match is the newest blob whose task
            // run is in the chain.
            for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
                TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
                assert blob.getReferenceCounter() > 0;
                if (chain.contains(blob.getTaskRunDescriptor())) {
                    taskRunDescriptor = blob.getTaskRunDescriptor();
                    break;
                }
            }
            if (taskRunDescriptor != null) {
                // A forecast creator records the chain in its archive metadata whenever the
                // fallback finds a task run.
                if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isForecast()) {
                    creatorTaskRunDescriptor.getArchiveMetaData().addChainForModuleInstanceRun(header.getModuleInstanceRunDescriptor());
                }
            }
            if (taskRunDescriptor == null) return TimeSeriesBlob.EMPTY_ARRAY;
        }

        assert taskRunDescriptor != TaskRunDescriptor.NONE;
        Period storedViewPeriod = header.getStoredViewPeriod();
        Period cyclePeriod = header.getLastAvailableCyclePeriod();

        List<TimeSeriesBlob> res = null;
        for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            assert blob.getReferenceCounter() > 0;
            if (!blob.isAnyTimeCommon(storedViewPeriod, cyclePeriod)) continue;
            // Only blobs of the chosen task run are kept. After a fallback, this is the task run
            // found in the chain.
            if (!blob.getTaskRunDescriptor().equals(taskRunDescriptor)) continue;
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }

    private boolean isAnyBlobAvailableForTaskRun(TimeSeriesGroup group, TaskRunDescriptor taskRunDescriptor) {
        for (Iterator i = blobs.newToOldIterator(group); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            if (blob.getTaskRunDescriptor().equals(taskRunDescriptor)) return true;
        }
        return false;
    }

    private TimeSeriesBlob[] getNeededBlobsAddedBySingleTaskRun(FewsTimeSeriesHeader header) throws DataStoreException {
        List<TimeSeriesBlob> res = null;
        Period storedViewPeriod = header.getStoredViewPeriod();
        Period cyclePeriod = header.getLastAvailableCyclePeriod();
        // Only blobs from the same system activity as the header's task run are returned.
        SystemActivityDescriptor systemActivityDescriptor = header.getTaskRunDescriptor().getSystemActivityDescriptor();
        String sampleId = header.getSampleId();
        for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            // Blobs with a modifier descriptor never belong to the plain data set and are skipped.
            if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) continue;
            assert blob.getReferenceCounter() > 0;
            // A blob must have the header's external forecast start time exactly. For non-forecast
            // headers this is compared as stored.
            if (blob.getExternalForecastingStartTime() != header.getExternalForecastTime()) continue;
            if (systemActivityDescriptor != blob.getSystemActivityDescriptor()) continue;
            // A null sample id means no sample filter. A non-null id must equal the blob's id,
            // which may itself be null.
            if (sampleId != null && !ObjectUtils.equals(sampleId, blob.getSampleId())) continue;
            if (!blob.isAnyTimeCommon(storedViewPeriod, cyclePeriod)) continue;
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }

    /**
     * Returns array of needed blobs for simulated historical time series types.
     * The blobs are returned ordered from new to old.
     *
     * @param timeSeriesGroup                     Time series group to be searched.
     * @param storeViewPeriod                     Requested time series view.
     * @param lastAvailableCyclePeriod            Last available cycle period.
     * @param activeModuleInstanceRunDescriptor   Active module instance run descriptor.
     * @return Array of time series blobs.
     */
    private TimeSeriesBlob[] getNeededBlobsSimulatedHistorical(TimeSeriesGroup timeSeriesGroup,
                                                               Period storeViewPeriod,
                                                               Period lastAvailableCyclePeriod,
                                                               ModuleInstanceRunDescriptor activeModuleInstanceRunDescriptor)
                                                               throws DataStoreException {
        assert activeModuleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE;

        ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(activeModuleInstanceRunDescriptor);

        // A forecast creator records the chain it read from in its archive metadata.
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isForecast()) {
            creatorTaskRunDescriptor.getArchiveMetaData().addChainForModuleInstanceRun(activeModuleInstanceRunDescriptor);
        }

        TimeSeriesBlob lastBlob = null;
        List<TimeSeriesBlob> res = null;
        for (Iterator i = blobs.newToOldIterator(timeSeriesGroup); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) continue;
            // The iterator must give strictly older blobs. lastBlob only follows blobs that were
            // added.
            assert lastBlob == null || blob.isOlderThan(lastBlob);
            assert blob.getReferenceCounter() > 0;
            assert blob.getTaskRunDescriptor() != null;
            assert blob.getTaskRunDescriptor() != TaskRunDescriptor.NONE;
            if (!blob.isAnyTimeCommon(storeViewPeriod, lastAvailableCyclePeriod)) continue;
            TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
            // Only blobs from task runs in the active run's chain are included.
            if (!chain.contains(taskRunDescriptor)) continue;
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
            lastBlob = blob;
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }


    private TimeSeriesBlob[] getNeededBlobsExternalForecasting(FewsTimeSeriesHeader header) throws DataStoreException {
        // Long.MIN_VALUE means no external forecast time is set, so nothing can match.
        if (header.getExternalForecastTime() == Long.MIN_VALUE) return TimeSeriesBlob.EMPTY_ARRAY;
        List<TimeSeriesBlob> res = null;
        Period storedViewPeriod = header.getStoredViewPeriod();
        Period cyclePeriod = header.getLastAvailableCyclePeriod();
        for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) continue;
            assert blob.getReferenceCounter() > 0;
            if (blob.getExternalForecastingStartTime() != header.getExternalForecastTime()) continue;
            if (!blob.isAnyTimeCommon(storedViewPeriod, cyclePeriod)) continue;
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }

    private TimeSeriesBlob[] getNeededBlobsExternalHistorical(TimeSeriesGroup timeSeriesGroup, Period storedViewPeriod, Period lastAvailableCyclePeriod) throws DataStoreException {
        List<TimeSeriesBlob> res = null;
        for (Iterator i = blobs.newToOldIterator(timeSeriesGroup); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) continue;
            assert blob.getReferenceCounter() > 0;
            if (!blob.isAnyTimeCommon(storedViewPeriod, lastAvailableCyclePeriod)) continue;
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }

    private boolean isBlobVisible(TimeSeriesBlob blob) throws DataStoreException {

        // Temporary blobs are visible only to the system activity that created them.
        if (blob.isTemporary()) {
            if (!blob.getSystemActivityDescriptor().equals(creatorSystemActivityDescriptor)) return false;
        }

        // Blobs from the running activity skip the maxBlobCreationTime cutoff and the what-if
        // filter below.
        final boolean createdByRunning = blob.getSystemActivityDescriptor().equals(creatorSystemActivityDescriptor);
        final boolean createdByPerspective, visibleForPerspective;
        if (viewMode.isSelectedRunsPerspectiveUsed()) {
            // With an empty selection both flags are false, so ADDED_BY_SELECTED_RUNS and
            // WATCHED_BY_SELECTED_RUNS hide every blob.
            createdByPerspective = !selectedTaskRuns.isEmpty() && selectedTaskRuns.containsKey(blob.getSystemActivityDescriptor());
            visibleForPerspective = !selectedTaskRuns.isEmpty() && isVisibleForSelection(blob);
        } else {
            createdByPerspective = false;
            visibleForPerspective = false;
        }

        if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS && !createdByPerspective) return false;
        if (viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS && !visibleForPerspective) return false;
        if (!createdByRunning && blob.getCreationTime() > maxBlobCreationTime ) return false;
        // External blobs written by a what-if run are hidden from other activities, except in
        // single-task-run mode and the selected-runs perspective modes.
        if (viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN && !createdByRunning && blob.getTimeSeriesGroup().getTimeSeriesType().isExternal() &&
                blob.isCreatedByWhatIf() && !viewMode.isSelectedRunsPerspectiveUsed()) return false;
        return true;
    }

    /**
     * A blob is visible if any selected task run accepts it. An empty selection returns false.
     */
    private boolean isVisibleForSelection(TimeSeriesBlob timeSeriesBlob) throws DataStoreException {
        for (TaskRunDescriptor taskRunDescriptor : selectedTaskRuns) {
            ArchiveMetaData archiveMetaData = taskRunDescriptor.getArchiveMetaData();
            // Blobs written by the selected run's own system activity are visible whatever their
            // creation time.
            if (timeSeriesBlob.getSystemActivityDescriptor().equals(taskRunDescriptor.getSystemActivityDescriptor())) {
                return true;
            } else if (archiveMetaData == null || archiveMetaData.isEmpty()) {
                // Without archive metadata, only blobs created at or before the run's dispatch
                // time count as visible.
                if (timeSeriesBlob.getCreationTime() <= taskRunDescriptor.getDispatchTime()) return true;
            } else {

                long latestCreationTime = archiveMetaData.getLatestAvailableTime(taskRunDescriptor.getForecastingShellId());
                // The cutoff is the earlier of the dispatch time and the latest available time
                // from the archive metadata. With dispatch 500 and latest 800 the cutoff is 500,
                // so a blob created at 600 is not visible for this run.
                if (taskRunDescriptor.getDispatchTime() < latestCreationTime) latestCreationTime = taskRunDescriptor.getDispatchTime();
                if (timeSeriesBlob.getCreationTime() <= latestCreationTime) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the time series queries needed to read the given headers.
     *
     * @return TimeSeriesQueries to read.
     */
    public TimeSeriesQueries getTimeSeriesQueries(FewsTimeSeriesHeaders headers) {
        TimeSeriesQueries res = new TimeSeriesQueries(headers.size());
        createTimeSeriesQueries(headers, res);
        return res;
    }

    private void createTimeSeriesQueries(FewsTimeSeriesHeaders headers, TimeSeriesQueries res) {
        for (int i = 0, n = headers.size(); i < n; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
            // Groups with index -1 get no query.
            if (timeSeriesGroup.getIndex() == -1) continue;
            Period period = header.getStoredViewPeriod();
            Period cyclePeriod = header.getLastAvailableCyclePeriod();
            TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
            if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL) {
                res.add(timeSeriesGroup, period);
                // The cycle period is queried as an extra entry on the same group unless it is
                // NEVER. The same rule holds for each type below.
                if (cyclePeriod != Period.NEVER) res.add(timeSeriesGroup, cyclePeriod);
            } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
                // Same rule as for blobs: without an external forecast time there is nothing to
                // query.
                if (header.getExternalForecastTime() == Long.MIN_VALUE) continue;
                res.add(timeSeriesGroup, period, header.getExternalForecastTime());
                if (cyclePeriod != Period.NEVER) res.add(timeSeriesGroup, cyclePeriod, header.getExternalForecastTime());
            } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
                if (header.getModuleInstanceRunDescriptor() == ModuleInstanceRunDescriptor.NONE) continue;
                ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(header.getModuleInstanceRunDescriptor());
                res.add(timeSeriesGroup, period, chain);
                if (cyclePeriod != Period.NEVER) res.add(timeSeriesGroup, cyclePeriod, chain);
            } else {
                assert timeSeriesType.isSimulatedForecastingOrTemporary();
                // Simulated forecasting headers also query their simulated historical group
                // through that group's chain. This needs a group with a real index and a module
                // instance run.
                if (header.getSimulatedHistoricalTimeSeriesGroup() != null &&
                        header.getSimulatedHistoricalTimeSeriesGroup().getIndex() != -1 &&
                        header.getSimulatedHistoricalModuleInstanceRunDescriptor() != ModuleInstanceRunDescriptor.NONE) {
                    ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(header.getSimulatedHistoricalModuleInstanceRunDescriptor());
                    res.add(header.getSimulatedHistoricalTimeSeriesGroup(), period, chain);
                    if (cyclePeriod != Period.NEVER) res.add(header.getSimulatedHistoricalTimeSeriesGroup(), cyclePeriod, chain);
                }
                // Without a module instance run only the historical query above is added.
                if (header.getModuleInstanceRunDescriptor() == ModuleInstanceRunDescriptor.NONE) continue;
                res.add(timeSeriesGroup, period, header.getModuleInstanceRunDescriptor());
                if (cyclePeriod != Period.NEVER) res.add(timeSeriesGroup, cyclePeriod, header.getModuleInstanceRunDescriptor());
            }

            // add standalone modifier period
            TimeSeriesGroup modifierGroup = getModifierTimeSeriesGroup(header);
            if (modifierGroup  != null && header.getStoredViewPeriod() != Period.ANY_TIME) {
               res.add(timeSeriesGroup, header.getStoredViewPeriod());
            }

        }

    }

    private Period cachedExternalForecastSearchPeriod = Period.NEVER;
    private Period getExternalForecastSearchPeriod(long maxAge) {
        // Long.MAX_VALUE as max age means no age limit, so the search starts at Long.MIN_VALUE
        // instead of subtracting. Otherwise the period ends at systemTime and starts maxAge
        // earlier: systemTime 10000 with maxAge 3000 gives 7000..10000.
        final long startTime = maxAge == Long.MAX_VALUE ? Long.MIN_VALUE : systemTime - maxAge;
        Period res = cachedExternalForecastSearchPeriod;
        // Reuses the cached period when both bounds match, so repeated calls with the same max age
        // create no new Period. The cache starts as Period.NEVER.
        if (res.equals(startTime, systemTime)) return res;
        res = new Period(startTime, systemTime);
        cachedExternalForecastSearchPeriod = res;
        return res;
    }
}
