/*
 * Selects the stored blobs a time series read needs, caching the result, and derives the extra
 * history series that validation rules need before an array starts. findNeededBlobs first calls
 * initFilter, which compares the read criteria with those kept in the shared BlobFilter,
 * overwrites them and reports whether anything changed. When nothing changed for a non-modifier
 * group, the blobs left in neededBlobs are reused without walking the store again. The recyclable
 * iterator is built on that same filter, so the filter must be updated before iterating.
 * Validation history is described by getValidationHistoryHeader, then read and trimmed by
 * getValidationHistoryArray.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
import java.util.Iterator;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunChain;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesView {
    /**
     * Read once from the global properties, default false. When true, initFilter treats simulated
     * historical series in READ_COMPLETE_FORECAST mode like any other simulated historical read,
     * selecting by module run chain rather than by a single system activity.
     */
    static final boolean READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST =
            GlobalProperties.getBoolean("readCompleteBranchSimulatedHistoricalWhenReadCompleteForecast", false);

    private final TimeSeriesHeaderFactory headerFactory;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private boolean onlyModifiedPartOfExternalArraysStored = true;
    private boolean preservePersistentValues = false;
    private boolean preservePersistentFlags = false;
    private boolean preservePersistentComments = false;
    private boolean preserveExistingValueWhenOverwrittenWithCompletedMissing = true;
    private boolean trimMissingsRegularExternalHistoricalWhenOverwritingMissings = true;
    private boolean preserveFlagSourceColumns = true;
    private boolean temporaryAlwaysVisible = false;
    private boolean onlyLinkedHistoricalVisibleWhenForecastVisible = false;
    /**
     * Reusable result buffer, starting at capacity 16 and grown by ensureCapacity. Only the first
     * neededBlobsSize entries are valid.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * Size of the last collected scan, before modifier compaction. It serves both to null out
     * stale slots after a smaller scan and to restore neededBlobsSize when initFilter reports
     * unchanged criteria.
     */
    private int lastNeededBlobsSize = 0;
    private boolean maxMemoryExceeded = false;
    private boolean privateHideUncommitted = false;
    /**
     * Copied into the filter on each initFilter call, so a different value forces a new scan.
     */
    private final long maxBlobCreationTime;
    private final TimeSeriesBlobs blobs;
    private final RegionConfig regionConfig;

    /**
     * Passed to the validation rule sets when they compute the required history period; it stays
     * null unless assigned elsewhere.
     */
    private Period geometryAndRelationPeriod = null;

    /**
     * Holds the criteria of the previous scan between calls. The iterator below is built on this
     * same instance, so whatever initFilter writes here is what the iteration filters by.
     */
    private final BlobFilter blobFilter = new BlobFilter();
    private final CompoundSortedIterator<TimeSeriesBlob> recyclableIterator = new CompoundSortedIterator<TimeSeriesBlob>(blobFilter);

    /**
     * Kept non-null by setActiveFlagSourceColumn, which rejects null.
     */
    private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
    private byte defaultFlagSource = 0;

    /**
     * Returns the validation history to prepend to array, or null when no history is needed, none
     * is stored, or the stored history adds nothing. History that connects to the array shares
     * exactly one time step with it, the array's first. That overlapping last step is dropped, and
     * so is anything before the stored view period except one preceding value.
     */
    private TimeSeriesArray<FewsTimeSeriesHeader> getValidationHistoryArray(TimeSeriesArray<FewsTimeSeriesHeader> array, RowIdSet rowIdSet, IntSet timeSeriesSetIdSet, TimeSeriesQueries timeSeriesQueries, boolean readComplete,
            TimeSeriesArray<TimeSeriesHeader> commonArray) throws Exception {
        FewsTimeSeriesHeader validationHistoryHeader = getValidationHistoryHeader(array);
        // No history header means the array is empty or the rules need no history period.
        if (validationHistoryHeader == null) {
            return null;
        }
        TimeSeriesArray validationHistoryArray = privateRead(validationHistoryHeader, validationHistoryHeader.getLocation(),
                validationHistoryHeader.getQualifierSetId(), null, rowIdSet, timeSeriesSetIdSet, timeSeriesQueries,
                readComplete, null, commonArray, SystemActivityDescriptor.NONE);
        if (validationHistoryArray.isEmpty()) {
            return null;
        }

        // The array is known to be non-empty here, because an empty array yields no header and
        // returned above.
        if (validationHistoryArray.getTime(validationHistoryArray.size() - 1) != array.getTime(0)) {
            // validation history does not connect to historical data
            return validationHistoryArray;
        }

        // A connected history of a single value holds only the overlapping step, so nothing
        // remains after dropping it.
        if (validationHistoryArray.size() == 1) {
            return null;
        }

        Period irregularTimeStepStoredViewPeriod = validationHistoryHeader.getIrregularTimeStepStoredViewPeriod();
        int startIndex;
        // Regular time steps carry Period.NEVER as stored view period, and the whole read array is
        // kept from index 0.
        if (irregularTimeStepStoredViewPeriod == Period.NEVER) {
            startIndex = 0;
        }
        else {
            // Example: history times 10, 20, 30, 40, array starting at 40, stored view starting at
            // 25. The first index at or after 25 is 2 (time 30). It is not exactly 25, so it steps
            // back to index 1. The kept period is 20 to 30, and 40 is dropped as the overlap.
            startIndex = validationHistoryArray.firstIndexAfterOrAtTime(irregularTimeStepStoredViewPeriod.getStartTime());
            // -1 means no value at or after the start, so the whole history is kept from the
            // beginning.
            if (startIndex == -1) {
                startIndex = 0;
            }
            // Stepping back one keeps the last value before the stored view period, so the start
            // of the period is covered.
            if (startIndex > 0 && validationHistoryArray.getTime(startIndex) != irregularTimeStepStoredViewPeriod.getStartTime()) {
                startIndex--;
            }
        }

        long startTime = validationHistoryArray.getTime(startIndex);
        // size - 2 is the last index before the overlapping step. The size of 1 was excluded
        // above, so this index is valid.
        long endTime = validationHistoryArray.getTime(validationHistoryArray.size() - 2);

        validationHistoryArray.remainPeriod(new Period(startTime, endTime));

        return validationHistoryArray;
    }

    /**
     * Builds a header describing the history period the validation rule sets need for this array.
     * Returns null for an empty array or when the rules need no history (Period.NEVER).
     */
    private FewsTimeSeriesHeader getValidationHistoryHeader(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        if (array.isEmpty()) {
            return null;
        }
        FewsTimeSeriesHeader header = array.getHeader();
        Period historyPeriod = regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(
                header, array.getStartTime(), geometryAndRelationPeriod);
        if (historyPeriod == Period.NEVER) {
            return null;
        }
        // Long.MIN_VALUE marks "no single forecast time" for types without an external forecast
        // time, matching the check in findNeededBlobs.
        long singleExternalForecastTime =
                header.getTimeSeriesType().hasExternalForecastTime() ? array.getForecastTime() : Long.MIN_VALUE;

        final Period irregularTimeStepStoredViewPeriod;
        final Period regularOrIrregularTimeStepPeriod;
        // For irregular time steps the requested period is widened by the blob store, and the
        // original period is kept as the stored view period. getValidationHistoryArray later trims
        // the read data back to that period, with one preceding value.
        if (header.getTimeSeriesSet().getTimeStep() == IrregularTimeStep.INSTANCE) {
            ElapsedTime elapsedTime = ElapsedTime.start();
            regularOrIrregularTimeStepPeriod = blobs.extendIrregularTimeStepPeriod(
                    historyPeriod, true,
                    false, header.getResolvedTimeSeriesGroup(),
                    header.getModuleInstanceDescriptor(),
                    header.getEnsembleMember(), header.getModuleRunDescriptor(),
                    headerFactory.getExternalWhatIfTaskRunDescriptor(),
                    creatorSystemActivityDescriptor, singleExternalForecastTime);
            // The store lookup is timed and logged against the running task run.
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, elapsedTime);
            irregularTimeStepStoredViewPeriod = historyPeriod;
        }
        else {
            // Regular time steps use the period as is. NEVER as stored view period tells
            // getValidationHistoryArray not to trim the start.
            regularOrIrregularTimeStepPeriod = historyPeriod;
            irregularTimeStepStoredViewPeriod = Period.NEVER;
        }
        return header.createHistoryDescriptor(regularOrIrregularTimeStepPeriod, irregularTimeStepStoredViewPeriod,
                singleExternalForecastTime);
    }

    /**
     * Maps every array to its validation history header through the newArrayFromMapped helper. An
     * empty result is reported as null rather than as an empty headers object.
     */
    private FewsTimeSeriesHeaders getValidationHistoryHeaders(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        FewsTimeSeriesHeader[] headers = FewsTimeSeriesHeader.clasz.newArrayFromMapped(
                arrays,
                this::getValidationHistoryHeader);
        if (headers.length == 0) {
            return null;
        }
        return new FewsTimeSeriesHeaders(headers);
    }

    /**
     * Fills neededBlobs with the blobs of every member of the group that pass the filter, newest
     * first per member, and sets neededBlobsSize to their count. The group must be resolved. The
     * result can be reused from the previous call when initFilter reports unchanged criteria.
     */
    private void findNeededBlobs(RowIdSet rowIdSet, IntSet timeSeriesSetIdSet,
                                 TimeSeriesGroup timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                 EnsembleMember ensembleMember, Period regularPeriod,
                                 Period lastAvailableCycleAndCreationPeriod,
                                 SystemActivityDescriptor singleSystemActivityDescriptor,
                                 ModuleRunDescriptor singleModuleRunDescriptor, long singleExternalForecastTime,
                                 WorkflowDescriptor singleWorkflowDescriptor, TimeSeriesReadWriteMode mode) {
        TimeSeriesGroup group = timeSeriesSet;
        assert group != null;
        assert group.isResolved();
        TimeSeriesType timeSeriesType = group.getTimeSeriesType();
        boolean isModifier = group.isModifier();

        // No blobs are needed for an empty period, for a non-modifier type that needs an external
        // forecast time when none was given, or when the group has none of the requested set ids.
        // On this path lastNeededBlobsSize and the buffer are left untouched.
        if (regularPeriod == Period.NEVER || (timeSeriesType.hasExternalForecastTime()
                && singleExternalForecastTime == Long.MIN_VALUE && !isModifier)
            || !group.containsAny(timeSeriesSetIdSet)) {
            neededBlobsSize = 0;
            return;
        }

        BlobFilter blobFilter = this.blobFilter;
        if (!initFilter(rowIdSet, timeSeriesSetIdSet, timeSeriesSet, moduleInstanceDescriptor, regularPeriod,
                lastAvailableCycleAndCreationPeriod, singleSystemActivityDescriptor, singleModuleRunDescriptor,
                singleExternalForecastTime, singleWorkflowDescriptor, timeSeriesType, mode)) {
            // Unchanged criteria: the buffer still holds the previous scan's blobs, so restoring
            // the size is enough. Modifier groups always rescan, because the ensemble filter below
            // and the compaction after the loop are not part of the filter.
            if (!isModifier) {
                neededBlobsSize = lastNeededBlobsSize;
                return;
            }
        }
        try {
            neededBlobsSize = 0;
            for (int i = 0, size = group.size(); i < size; i++) {
                // The iterator is recycled and filters through blobFilter, which initFilter has
                // just set.
                for (Iterator<TimeSeriesBlob> it = blobs.newToOldIterator(group.get(i), timeSeriesSetIdSet, recyclableIterator); it.hasNext();) {
                    TimeSeriesBlob blob = it.next();
                    // Modifier blobs only count when they apply to the requested ensemble member.
                    if (isModifier && !blob.getEnsembleMembers().contains(ensembleMember)) {
                        continue;
                    }
                    neededBlobs = TimeSeriesBlob.clasz.ensureCapacity(neededBlobs, neededBlobsSize + 1);
                    neededBlobs[neededBlobsSize++] = blob;
                }
            }
        }
        finally {
            // clear the references to blobs that are no longer needed
            if (lastNeededBlobsSize > neededBlobsSize) {
                // Slots beyond the new size held blobs of the previous scan. Nulling them drops
                // those references even when the scan is cut short by an exception.
                Arrays.fill(neededBlobs, neededBlobsSize, lastNeededBlobsSize, null);
            }
            lastNeededBlobsSize = neededBlobsSize;
        }
        if (isModifier) {
            // Compacts the modifier blobs to the last created ones per configured modifier type.
            // This happens after lastNeededBlobsSize was recorded, but modifiers never use the
            // cached size.
            neededBlobsSize = TimeSeriesViewUtils.remainLastCreatedModifiers(neededBlobs, neededBlobsSize,
                    regionConfig.getModifierTypes());
        }
    }

    /**
     * Writes the current read criteria into blobFilter and returns true when any of them differs
     * from the criteria stored by the previous call. Each field is compared before it is
     * overwritten, and all fields are updated whatever the outcome. Criteria the type does not use
     * are reset to null, so the next call compares against a known value.
     */
    private boolean initFilter(RowIdSet referencedRowIds, IntSet timeSeriesSetIdSet, TimeSeriesGroup timeSeriesSet,
                               ModuleInstanceDescriptor moduleInstanceDescriptor, Period regularPeriod,
                               Period lastAvailableCycleAndCreationPeriod,
                               SystemActivityDescriptor singleSystemActivityDescriptor,
                               ModuleRunDescriptor privateModuleRunDescriptorSelection,
                               long singleExternalForecastTime, WorkflowDescriptor singleWorkflowDescriptor,
                               TimeSeriesType timeSeriesType, TimeSeriesReadWriteMode mode) {
        BlobFilter blobFilter = this.blobFilter;

        boolean sameGroup = timeSeriesGroupsEquals(blobFilter.timeSeriesGroup, timeSeriesSet, timeSeriesSetIdSet);
        blobFilter.timeSeriesGroup = timeSeriesSet;

        // Equal row id sets still count as a change in the selected runs perspective, or when the
        // previous result contains unreferenced blobs. In both cases the cached scan is not
        // reused. The & does not short-circuit, so the right side is always evaluated.
        boolean sameReferences = sameGroup & (blobFilter.referencedRowIds == referencedRowIds
                || ObjectUtils.equals(blobFilter.referencedRowIds, referencedRowIds) && !getViewMode().isSelectedRunsPerspectiveUsed() && !TimeSeriesBlob.containsUnreferenced(neededBlobs, 0, lastNeededBlobsSize));
        sameReferences &= blobFilter.hideUncommited == privateHideUncommitted;

        blobFilter.hideUncommited = privateHideUncommitted;
        blobFilter.referencedRowIds = referencedRowIds;
        // The min and max ids are cached in the filter together with the set itself.
        blobFilter.minReferencedRowId = referencedRowIds.getMin();
        blobFilter.maxReferencedRowId = referencedRowIds.getMax();

        sameReferences &= Period.equals(blobFilter.storedViewPeriod, regularPeriod);
        blobFilter.storedViewPeriod = regularPeriod;

        sameReferences &= Period.equals(blobFilter.lastAvailableCyclePeriod, lastAvailableCycleAndCreationPeriod);
        blobFilter.lastAvailableCyclePeriod = lastAvailableCycleAndCreationPeriod;

        sameReferences &= blobFilter.externalForecastTime == singleExternalForecastTime;
        blobFilter.externalForecastTime = singleExternalForecastTime;

        String workflowId = singleWorkflowDescriptor == null ? null : singleWorkflowDescriptor.getId();
        sameReferences &= TextUtils.equals(blobFilter.singleWorkflowId, workflowId);
        blobFilter.singleWorkflowId = workflowId;

        String moduleInstanceDescriptorId = moduleInstanceDescriptor.getPersistentId();
        sameReferences &= TextUtils.internEquals(blobFilter.moduleInstanceId, moduleInstanceDescriptorId);
        blobFilter.moduleInstanceId = moduleInstanceDescriptorId;

        sameReferences &= blobFilter.taskRunDescriptorSelection == headerFactory.getSelectedTaskRuns();
        blobFilter.taskRunDescriptorSelection = headerFactory.getSelectedTaskRuns();

        sameReferences &= blobFilter.viewMode == getViewMode();
        blobFilter.viewMode = getViewMode();

        sameReferences &= blobFilter.temporaryAlwaysVisible == temporaryAlwaysVisible;
        blobFilter.temporaryAlwaysVisible = temporaryAlwaysVisible;

        sameReferences &= blobFilter.maxBlobCreationTime == maxBlobCreationTime;
        blobFilter.maxBlobCreationTime = maxBlobCreationTime;

        // Modifiers, reads of a specific task run, external historical or event series, and
        // external forecasts are not narrowed by module run chain. Of these, only the specific
        // task run read also filters by a single system activity.
        if (timeSeriesSet.isModifier()) {
            sameReferences &= blobFilter.singleSystemActivityDescriptor == null;
            blobFilter.singleSystemActivityDescriptor = null;
            sameReferences &= blobFilter.moduleRunChain == null;
            blobFilter.moduleRunChain = null;
            return !sameReferences;
        }
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            sameReferences &= blobFilter.singleSystemActivityDescriptor == singleSystemActivityDescriptor;
            blobFilter.singleSystemActivityDescriptor = singleSystemActivityDescriptor;
            sameReferences &= blobFilter.moduleRunChain == null;
            blobFilter.moduleRunChain = null;
            return !sameReferences;
        }
        if (timeSeriesType.isExternalHistoricalOrEvent()) {
            sameReferences &= blobFilter.singleSystemActivityDescriptor == null;
            blobFilter.singleSystemActivityDescriptor = null;
            sameReferences &= blobFilter.moduleRunChain == null;
            blobFilter.moduleRunChain = null;
            return !sameReferences;
        }
        if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            sameReferences &= blobFilter.singleSystemActivityDescriptor == null;
            blobFilter.singleSystemActivityDescriptor = null;
            sameReferences &= blobFilter.moduleRunChain == null;
            blobFilter.moduleRunChain = null;
            return !sameReferences;
        }
        // Simulated historical series follow the module run chain of the selected run. In
        // READ_COMPLETE_FORECAST mode this only happens when the global property is set; otherwise
        // they fall through to the single system activity branch below.
        if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL &&
                (mode != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST || READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST)) {
            sameReferences &= blobFilter.singleSystemActivityDescriptor == null;
            blobFilter.singleSystemActivityDescriptor = null;
            ModuleRunChain moduleRunChain = privateModuleRunDescriptorSelection.getChain();
            sameReferences &= blobFilter.moduleRunChain == moduleRunChain;
            blobFilter.moduleRunChain = moduleRunChain;
            return !sameReferences;
        }
        // Other simulated series are restricted to the system activity of the task run that
        // produced the selected module run.
        if (timeSeriesType.isSimulated()) {
            SystemActivityDescriptor systemActivityDescriptor =
                privateModuleRunDescriptorSelection.getTaskRunDescriptor().getSystemActivityDescriptor();
            sameReferences &= blobFilter.singleSystemActivityDescriptor == systemActivityDescriptor;
            blobFilter.singleSystemActivityDescriptor = systemActivityDescriptor;
            sameReferences &= blobFilter.moduleRunChain == null;
            blobFilter.moduleRunChain = null;
            return !sameReferences;
        }
        if (timeSeriesType.isTemporary()) {
            // Temporary series are restricted to the creating activity's own data, unless they are
            // always visible, in which case no activity filter (null) is used.
            SystemActivityDescriptor desiredSystemActivityDescriptor =
                temporaryAlwaysVisible ? null : creatorSystemActivityDescriptor;
            sameReferences &= blobFilter.singleSystemActivityDescriptor == desiredSystemActivityDescriptor;
            blobFilter.singleSystemActivityDescriptor = desiredSystemActivityDescriptor;
            sameReferences &= blobFilter.moduleRunChain == null;
            blobFilter.moduleRunChain = null;
            return !sameReferences;
        }
        // Reached only for a type matching none of the branches above.
        throw new RuntimeException("TimeSeriesType class is modified");
    }

    /**
     * Returns true only when the two groups select the same blobs for the given set ids. Identical
     * references are equal. Null on one side, or a singular/plural mismatch, is unequal. A group
     * whose index is in values is never considered equal to a different group.
     */
    private static boolean timeSeriesGroupsEquals(TimeSeriesGroup timeSeriesGroup, TimeSeriesGroup otherTimeSeriesGroup, IntSet values) {
        if (timeSeriesGroup == otherTimeSeriesGroup) {
            return true;
        }
        if (timeSeriesGroup == null) return false;
        if (otherTimeSeriesGroup == null) return false;
        if (timeSeriesGroup.isSingular() != otherTimeSeriesGroup.isSingular()) {
            return false;
        }
        if (timeSeriesGroup.isSingular()) {
            if (values.contains(timeSeriesGroup.getIndex())) {
                return false;
            }
            if (values.contains(otherTimeSeriesGroup.getIndex())) {
                return false;
            }
            // For singular groups neither index is requested, so equality is left to
            // pluralGroupsGuaranteedEquals.
            return timeSeriesGroup.pluralGroupsGuaranteedEquals(otherTimeSeriesGroup);
        }

        if (timeSeriesGroup.size() != otherTimeSeriesGroup.size()) {
            return false;
        }
        // Plural groups are compared member by member. Identical pairs are skipped, and the first
        // non-identical pair decides the result. Equal sizes with all pairs identical give true.
        for (int i = 0, size = timeSeriesGroup.size(); i < size; i++) {
            TimeSeriesGroup ts1 = timeSeriesGroup.get(i);
            TimeSeriesGroup ts2 = otherTimeSeriesGroup.get(i);
            assert ts1.isSingular();
            assert ts2.isSingular();
            // identical groups, check the next pair
            if (ts1 == ts2) {
                continue;
            }
            if (values.contains(ts1.getIndex())) {
                return false;
            }
            if (values.contains(ts2.getIndex())) {
                return false;
            }
            return ts1.pluralGroupsGuaranteedEquals(ts2);
        }
        return true;
    }

    /**
     * Returns true when any selected task run can see the blob: either the blob belongs to that
     * run's system activity, or it was created no later than the run's cutoff. With no selected
     * task runs it returns false.
     */
    private boolean isVisibleForSelection(TimeSeriesBlob blob) {
        for (Iterator<TaskRunDescriptor> iterator = headerFactory.getSelectedTaskRuns().iterator(); iterator.hasNext();) {
            TaskRunDescriptor taskRunDescriptorSelection = iterator.next();
            ArchiveMetaData archiveMetaData = taskRunDescriptorSelection.getArchiveMetaData();
            if (blob.getSystemActivityDescriptor().fastEquals(taskRunDescriptorSelection.getSystemActivityDescriptor())) {
                return true;
            }
            else if (archiveMetaData == ArchiveMetaData.NONE || archiveMetaData.isEmpty()) {
                // Without archive metadata the cutoff is the run's dispatch time.
                if (blob.getCreationTime() <= taskRunDescriptorSelection.getDispatchTime()) {
                    return true;
                }
            }
            else {
                // With archive metadata the cutoff is the latest available time for the blob's
                // partition, capped at the dispatch time. Example: available 100 and dispatch 80
                // give a cutoff of 80, so a blob created at 90 is hidden.
                long availableTime = archiveMetaData.getLatestAvailableTime(
                        taskRunDescriptorSelection.getForecastingShellId(blob.getPartition()));

                long dispatchTime = taskRunDescriptorSelection.getDispatchTime();
                if (dispatchTime < availableTime) {
                    availableTime = dispatchTime;
                }

                if (blob.getCreationTime() <= availableTime) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Formats as activity:moduleInstance, or the activity alone when the creator has no module
        // instance.
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE) {
            return String.format("%s:%s", creatorSystemActivityDescriptor.toString(), creatorModuleInstanceDescriptor);
        }
        return creatorSystemActivityDescriptor.toString();
    }

    /**
     * True by default.
     */
    public boolean isOnlyModifiedPartOfExternalArraysStored() {
        return onlyModifiedPartOfExternalArraysStored;
    }

    public void setOnlyModifiedPartOfExternalArraysStored(boolean onlyModifiedPartOfExternalArraysStored) {
        this.onlyModifiedPartOfExternalArraysStored = onlyModifiedPartOfExternalArraysStored;
    }

    public boolean isPreservePersistentValues() {
        return preservePersistentValues;
    }

    /**
     * False by default.
     */
    public void setPreservePersistentValues(boolean preservePersistentValues) {
        this.preservePersistentValues = preservePersistentValues;
    }

    public boolean isPreservePersistentFlags() {
        return preservePersistentFlags;
    }

    /**
     * False by default.
     */
    public void setPreservePersistentFlags(boolean preservePersistentFlags) {
        this.preservePersistentFlags = preservePersistentFlags;
    }

    /**
     * False by default.
     */
    public void setPreservePersistentComments(boolean preservePersistentComments) {
        this.preservePersistentComments = preservePersistentComments;
    }

    public boolean isPreservePersistentComments() {
        return preservePersistentComments;
    }

    /**
     * True by default.
     */
    public boolean isPreserveExistingValueWhenOverwrittenWithCompletedMissing() {
        return preserveExistingValueWhenOverwrittenWithCompletedMissing;
    }

    public void setPreserveExistingValueWhenOverwrittenWithCompletedMissing(boolean preserveExistingValueWhenOverwrittenWithCompletedMissing) {
        this.preserveExistingValueWhenOverwrittenWithCompletedMissing = preserveExistingValueWhenOverwrittenWithCompletedMissing;
    }

    /**
     * True by default.
     */
    public boolean isTrimMissingsRegularExternalHistoricalWhenOverwritingMissings() {
        return trimMissingsRegularExternalHistoricalWhenOverwritingMissings;
    }

    public void setTrimMissingsRegularExternalHistoricalWhenOverwritingMissings(boolean trimMissingsRegularExternalHistoricalWhenOverwritingMissings) {
        this.trimMissingsRegularExternalHistoricalWhenOverwritingMissings = trimMissingsRegularExternalHistoricalWhenOverwritingMissings;
    }

    /**
     * True by default.
     */
    public boolean isPreserveFlagSourceColumns() {
        return preserveFlagSourceColumns;
    }

    public void setPreserveFlagSourceColumns(boolean preserveFlagSourceColumns) {
        this.preserveFlagSourceColumns = preserveFlagSourceColumns;
    }

    /**
     * False by default.
     */
    public boolean isMaxMemoryExceeded() {
        return maxMemoryExceeded;
    }

    public FlagSourceColumn getActiveFlagSourceColumn() {
        return activeFlagSourceColumn;
    }

    /**
     * False by default.
     */
    public void setOnlyLinkedHistoricalVisibleWhenForecastVisible(boolean onlyLinkedHistoricalVisibleWhenForecastVisible) {
        this.onlyLinkedHistoricalVisibleWhenForecastVisible = onlyLinkedHistoricalVisibleWhenForecastVisible;
    }

    /**
     * Null is rejected, so the getter never returns null; the default is FlagSourceColumn.NONE.
     */
    public void setActiveFlagSourceColumn(FlagSourceColumn activeFlagSourceColumn) {
        Arguments.require.notNull(activeFlagSourceColumn);
        this.activeFlagSourceColumn = activeFlagSourceColumn;
    }

    /**
     * 0 unless changed.
     */
    public byte getDefaultFlagSource() {
        return defaultFlagSource;
    }
}
