/*
 * Holds the read and write options of a time series view and uses them to find the stored blobs
 * that a read of one time series group needs. Most visibility and forecast-search options are only
 * forwarded to headerFactory, infoBuilder or arrayBuilder; the rest are kept here. initFilter
 * first loads the shared blobFilter with the criteria for one group, then findNeededBlobs walks
 * the blobs of each group member from newest to oldest through the reused recyclableIterator. The
 * accepted blobs are collected in neededBlobs, where they stay until the next call. For
 * validation, getValidationHistoryHeader works out which earlier history a series needs, and
 * getValidationHistoryArray reads that history and trims it so it ends just before the data's
 * first time.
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
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesView {
    /**
     * Read once from the global properties when the class loads. When true, simulated historical
     * series are filtered by the module run chain even in READ_COMPLETE_FORECAST mode; otherwise
     * that mode falls through to the single-activity branch in initFilter.
     */
    static final boolean READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST =
        GlobalProperties.getBoolean("readCompleteBranchSimulatedHistoricalWhenReadCompleteForecast", false);

    /**
     * Write options with their defaults; the accessors below store and return them unchanged.
     */
    private boolean onlyModifiedPartOfExternalArraysStored = true;
    private boolean preservePersistentValues = false;
    private boolean preservePersistentFlagsAndComments = false;
    private boolean preserveExistingValueWhenOverwrittenWithCompletedMissing = true;
    private boolean trimMissingsRegularExternalHistoricalWhenOverwritingMissings = true;
    private boolean preserveFlagSourceColumns = true;
    private boolean validatedOnWrite = true;
    private boolean logWarningWhenOverwritingNonMissingWithMissing = false;

    /**
     * Visibility options. temporaryAlwaysVisible also decides in initFilter whether temporary
     * series are limited to the creator's own system activity.
     */
    private boolean modifiersVisible = true;
    private boolean unreliablesVisible = true;
    private boolean temporaryAlwaysVisible = false;
    private boolean onlyLinkedHistoricalVisibleWhenForecastVisible = false;

    /**
     * Reusable result buffer for findNeededBlobs, starting at 16 slots and grown by
     * ensureCapacity. Only the first neededBlobsSize entries are valid; slots past that are nulled
     * so old blobs are not kept reachable.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    private boolean maxMemoryExceeded = false;

    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * Passed to getRequiredHistoryPeriod when the validation history period is worked out; starts
     * as null.
     */
    private Period geometryAndRelationPeriod = null;

    /**
     * A single filter and iterator shared by every findNeededBlobs call. The iterator gets the
     * filter at construction and is handed to newToOldIterator as the recyclable instance, so
     * initFilter must set the filter's fields before iterating.
     */
    private final BlobFilter blobFilter = new BlobFilter();
    private final CompoundSortedIterator recyclableIterator = new CompoundSortedIterator(blobFilter);

    /**
     * Defaults to 1 ms. The setter also pushes the value into arrayBuilder, keeping both copies
     * equal.
     */
    private long thinningTimeResolutionMillis = 1L;

    private boolean emptyTimeSeriesVisible = true;

    /**
     * Starts at NONE; setActiveFlagSourceColumn rejects null, so this field is never null.
     */
    private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
    private byte defaultFlagSource = 0;

    /**
     * Returns the validation history to put in front of data, or null when no history is required,
     * the history read is empty, or the history holds only the value at data's first time. A
     * history that ends before data starts is returned as read. A history that overlaps data is
     * trimmed to run from the stored view period start up to, but not including, its last value.
     */
    private TimeSeriesArray<FewsTimeSeriesHeader> getValidationHistoryArray(
        TimeSeriesArray<FewsTimeSeriesHeader> data, RowIdSet referencedRowIds, IntSet ensembleIndices, TimeSeriesQueries queries, boolean retainTimes, TimeSeriesArray<FewsTimeSeriesHeader> recyclable)
        throws Exception {
        // Determine header of required validation history
        FewsTimeSeriesHeader historyHeader = getValidationHistoryHeader(data);
        // A null header means data is empty or the validation rules require no history period.
        if (historyHeader == null) return null;

        // Read the history time series; code never comes here when the required history period is Period.NEVER
        TimeSeriesArray historyData = privateRead(historyHeader, historyHeader.getLocation(),
            historyHeader.getQualifierSetId(), null, referencedRowIds, ensembleIndices, queries, retainTimes, null,
            recyclable, SystemActivityDescriptor.NONE);

        // Return null when history time series is empty
        if (historyData.isEmpty()) return null;

        // If last value of history time series does not match first value of data time series, the history is complete
        if (historyData.getTime(historyData.size() - 1) != data.getTime(0)) return historyData;

        // If last value of history time series equals first value of data time series, we don't need to add this value
        if (historyData.size() == 1) {
            // When only a single value is read, return null rather than an empty time series
            return null;
        }

        // Remove last value from history time series and start at the stored view period
        int startIndex;
        // For a regular time step the header was built with Period.NEVER as stored view period, so
        // trimming then starts at the first value read.
        Period storedViewPeriod = historyHeader.getIrregularTimeStepStoredViewPeriod();
        if (storedViewPeriod == Period.NEVER) {
            startIndex = 0;
        } else {
            startIndex = historyData.firstIndexAfterOrAtTime(storedViewPeriod.getStartTime());
            if (startIndex == -1) startIndex = 0;
            // Keeps one value before the stored view period start when no value falls exactly on
            // it. Example: history times 10, 20, 30 with period start 15: firstIndexAfterOrAtTime
            // gives index 1 (time 20), and 20 differs from 15, so startIndex drops to 0 (time 10).
            // A result of -1 (no value at or after the start) falls back to index 0.
            if (startIndex > 0 && historyData.getTime(startIndex) != storedViewPeriod.getStartTime()) startIndex--;
        }
        long startTime = historyData.getTime(startIndex);
        // size is at least 2 here, since the empty and single-value cases returned earlier. The
        // second-to-last time is used because the last value equals data's first time and would be
        // duplicated.
        long endTime = historyData.getTime(historyData.size() - 2);
        historyData.remainPeriod(new Period(startTime, endTime));
        return historyData;
    }

    /**
     * Builds the header describing the history that validation of data needs, or null when data is
     * empty or the required period is NEVER. For an irregular time step, the required period is
     * widened through blobs.extendIrregularTimeStepPeriod and also kept as the cycle result
     * period. For a regular step, the required period is used directly and the cycle period is
     * NEVER.
     */
    private FewsTimeSeriesHeader getValidationHistoryHeader(TimeSeriesArray<FewsTimeSeriesHeader> data) {
        if (data.isEmpty()) return null;

        FewsTimeSeriesHeader header = data.getHeader();
        long startTime = data.getStartTime();

        Period resultingTimeSeriesPeriod = regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(header, startTime, geometryAndRelationPeriod);
        if (resultingTimeSeriesPeriod == Period.NEVER) return null;

        // Long.MIN_VALUE marks "no forecast time" for types without an external forecast time.
        // findNeededBlobs treats MIN_VALUE on a type that does have one as "nothing needed".
        long externalForecastTime = header.getTimeSeriesType().hasExternalForecastTime() ? data.getForecastTime() : Long.MIN_VALUE;
        Period storedViewPeriod;
        Period cycleResultPeriod;
        if (header.getTimeSeriesSet().getTimeStep() == IrregularTimeStep.INSTANCE) {
            // Times only the data-store call so the access time can be logged against the running
            // task run.
            long start = System.nanoTime();
            storedViewPeriod = blobs.extendIrregularTimeStepPeriod(
                resultingTimeSeriesPeriod,
                true,
                false,
                header.getResolvedTimeSeriesGroup(),
                header.getModuleInstanceDescriptor(),
                header.getEnsembleMember(),
                header.getModuleRunDescriptor(),
                headerFactory.getExternalWhatIfTaskRunDescriptor(),
                creatorSystemActivityDescriptor,
                externalForecastTime);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
            cycleResultPeriod = resultingTimeSeriesPeriod;
        } else {
            storedViewPeriod = resultingTimeSeriesPeriod;
            cycleResultPeriod = Period.NEVER;
        }
        return header.createHistoryDescriptor(storedViewPeriod, cycleResultPeriod, externalForecastTime);
    }

    /**
     * Maps every array in headers to its validation history header. Returns null instead of an
     * empty header collection when the mapped array has no entries.
     */
    private FewsTimeSeriesHeaders getValidationHistoryHeaders(TimeSeriesArrays<FewsTimeSeriesHeader> headers) {
        FewsTimeSeriesHeader[] array = FewsTimeSeriesHeader.clasz.newArrayFromMapped(headers, this::getValidationHistoryHeader);
        return array.length == 0 ? null : new FewsTimeSeriesHeaders(array);
    }

    /**
     * Fills neededBlobs and neededBlobsSize with the blobs matching the given selection, across
     * all members of the resolved group, ordered newest to oldest within each member. The group
     * must be non-null and resolved, as the assertions check.
     */
    private void findNeededBlobs(
        RowIdSet referencedRowIds,
        IntSet ensembleIndices,
        TimeSeriesGroup timeSeriesGroup,
        ModuleInstanceDescriptor moduleInstanceDescriptor,
        EnsembleMember ensembleMember,
        Period storedViewPeriod,
        Period cycleResultPeriod,
        SystemActivityDescriptor taskRunDescriptor,
        ModuleRunDescriptor moduleRunDescriptor,
        long externalForecastTime,
        WorkflowDescriptor workflowDescriptor,
        TimeSeriesReadWriteMode readWriteMode) {
        assert timeSeriesGroup != null;
        assert timeSeriesGroup.isResolved();

        TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        // A NEVER period, no referenced row ids, or a type that needs an external forecast time
        // but got Long.MIN_VALUE means no blob can match. The buffer is then emptied without
        // touching the data store.
        if (storedViewPeriod == Period.NEVER || referencedRowIds.isEmpty() ||
            timeSeriesType.hasExternalForecastTime() && externalForecastTime == Long.MIN_VALUE) {
            Arrays.fill(this.neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
        } else {
            BlobFilter filter = blobFilter;
            // The previous size is remembered so the finally block can null out the slots the new,
            // possibly shorter, result no longer uses.
            int originalSize = neededBlobsSize;
            try {
                initFilter(referencedRowIds, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, storedViewPeriod, cycleResultPeriod, taskRunDescriptor, moduleRunDescriptor, externalForecastTime,
                    workflowDescriptor, timeSeriesType, readWriteMode);

                neededBlobsSize = 0;
                for (int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
                    Iterator<TimeSeriesBlob> j = blobs.newToOldIterator(timeSeriesGroup.get_2(i), ensembleIndices, recyclableIterator);
                    while (j.hasNext()) {
                        // Grows the buffer one slot at a time as needed, so the field must be
                        // reassigned with the array ensureCapacity returns.
                        neededBlobs = TimeSeriesBlob.clasz.ensureCapacity(this.neededBlobs, neededBlobsSize + 1);
                        neededBlobs[neededBlobsSize++] = j.next();
                    }
                }
            } finally {
                // Runs even if iteration throws, so the shared filter does not keep the caller's
                // row id set between calls. On an exception, neededBlobsSize counts only the blobs
                // gathered so far.
                filter.referencedRowIds = null;
                // release references to blobs that are no longer needed
                if (originalSize > neededBlobsSize) Arrays.fill(neededBlobs, neededBlobsSize, originalSize, null);
            }
            // For modifier groups, the collected list is reduced, for the configured modifier
            // types, to the last created modifiers, and the size shrinks to match.
            if (timeSeriesGroup.isModifier()) {
                neededBlobsSize = TimeSeriesViewUtils.remainLastCreatedModifiers(neededBlobs, neededBlobsSize, regionConfig.getModifierTypes());
            }
        }
    }

    /**
     * Loads the shared blobFilter with the criteria for one group. The branches are tested in
     * order, so a modifier group or the ADDED_BY_SPECIFIC_TASK_RUN view mode wins over the series
     * type. Example: SIMULATED_HISTORICAL read in READ_COMPLETE_FORECAST with the global flag
     * false skips the chain branch and reaches isSimulated, which limits blobs to the system
     * activity of the module run's task run.
     */
    private void initFilter(RowIdSet referencedRowIds, TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, Period storedViewPeriod,
        Period cycleResultPeriod, SystemActivityDescriptor taskRunDescriptor, ModuleRunDescriptor moduleRunDescriptor, long externalForecastTime, WorkflowDescriptor workflowDescriptor,
        TimeSeriesType timeSeriesType, TimeSeriesReadWriteMode readWriteMode) {
        BlobFilter filter = blobFilter;
        filter.referencedRowIds = referencedRowIds;
        // The smallest and largest row ids are cached next to the set itself.
        filter.minReferencedRowId = referencedRowIds.getMin();
        filter.maxReferencedRowId = referencedRowIds.getMax();
        filter.storedViewPeriod = storedViewPeriod;
        filter.lastAvailableCyclePeriod = cycleResultPeriod;
        filter.externalForecastTime = externalForecastTime;
        // A null workflow descriptor leaves the workflow id unrestricted.
        filter.singleWorkflowId = workflowDescriptor == null ? null : workflowDescriptor.getId();
        filter.moduleInstanceId = moduleInstanceDescriptor.getPersistentId();
        filter.ensembleMember = ensembleMember;
        if (timeSeriesGroup.isModifier()) {
            filter.singleSystemActivityDescriptor = null;
            filter.moduleRunChain = null;
        } else if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            filter.singleSystemActivityDescriptor = taskRunDescriptor;
            filter.moduleRunChain = null;
        } else if (timeSeriesType.isExternalHistoricalOrEvent()) {
            filter.singleSystemActivityDescriptor = null;
            filter.moduleRunChain = null;
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            filter.singleSystemActivityDescriptor = null;
            filter.moduleRunChain = null;
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && (readWriteMode != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST || READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST)) {
            filter.singleSystemActivityDescriptor = null;
            filter.moduleRunChain = moduleRunDescriptor.getChain();
        } else if (timeSeriesType.isSimulated()) {
            filter.singleSystemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
            filter.moduleRunChain = null;
        } else if (timeSeriesType.isTemporary()) {
            // With temporaryAlwaysVisible set, temporary series from any activity match; otherwise
            // only the creator's own activity matches.
            filter.singleSystemActivityDescriptor = temporaryAlwaysVisible ? null : creatorSystemActivityDescriptor;
            filter.moduleRunChain = null;
        } else {
            // Reached only by a series type that none of the branches above handles.
            throw new RuntimeException("TimeSeriesType class is modified");
        }
    }

    /**
     * True when any selected task run either created the blob or existed when the blob was
     * written. With no archive metadata, the cutoff is the run's dispatch time; otherwise it is
     * the smaller of that dispatch time and the archive's latest available time for the blob's
     * partition. Example: dispatch 100 and archive end 80 give a cutoff of 80, so a blob created
     * at 90 is not visible through that run. An empty selection returns false.
     */
    private boolean isVisibleForSelection(TimeSeriesBlob blob) {
        for (TaskRunDescriptor descriptor : headerFactory.getSelectedTaskRuns()) {
            ArchiveMetaData metaData = descriptor.getArchiveMetaData();
            if (blob.getSystemActivityDescriptor().equals(descriptor.getSystemActivityDescriptor())) return true;

            if (metaData == ArchiveMetaData.NONE || metaData.isEmpty()) {
                if (blob.getCreationTime() <= descriptor.getDispatchTime()) return true;
            } else {
                long archiveEndTime = metaData.getLatestAvailableTime(descriptor.getForecastingShellId(blob.getPartition()));
                if (descriptor.getDispatchTime() < archiveEndTime) archiveEndTime = descriptor.getDispatchTime();
                if (blob.getCreationTime() <= archiveEndTime) return true;
            }
        }

        return false;
    }

    /**
     * Identifies the view by its creator activity, with ":" and the module instance appended
     * unless the module instance is NONE.
     */
    @Override
    public String toString() {
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE)
            return creatorSystemActivityDescriptor.toString() + ':' + creatorModuleInstanceDescriptor;
        else
            return creatorSystemActivityDescriptor.toString();
    }

    public boolean isOnlyModifiedPartOfExternalArraysStored() {
        return onlyModifiedPartOfExternalArraysStored;
    }

    public void setOnlyModifiedPartOfExternalArraysStored(boolean onlyModifiedPartOfExternalArraysStored) {
        this.onlyModifiedPartOfExternalArraysStored = onlyModifiedPartOfExternalArraysStored;
    }

    public boolean isPreservePersistentValues() {
        return preservePersistentValues;
    }

    public void setPreservePersistentValues(boolean preservePersistentValues) {
        this.preservePersistentValues = preservePersistentValues;
    }

    public boolean isPreservePersistentFlagsAndComments() {
        return preservePersistentFlagsAndComments;
    }

    public void setPreservePersistentFlagsAndComments(boolean preservePersistentFlagsAndComments) {
        this.preservePersistentFlagsAndComments = preservePersistentFlagsAndComments;
    }

    public boolean isPreserveExistingValueWhenOverwrittenWithCompletedMissing() {
        return preserveExistingValueWhenOverwrittenWithCompletedMissing;
    }

    public void setPreserveExistingValueWhenOverwrittenWithCompletedMissing(boolean preserveExistingValueWhenOverwrittenWithCompletedMissing) {
        this.preserveExistingValueWhenOverwrittenWithCompletedMissing = preserveExistingValueWhenOverwrittenWithCompletedMissing;
    }

    public boolean isTrimMissingsRegularExternalHistoricalWhenOverwritingMissings() {
        return trimMissingsRegularExternalHistoricalWhenOverwritingMissings;
    }

    public void setTrimMissingsRegularExternalHistoricalWhenOverwritingMissings(boolean trimMissingsRegularExternalHistoricalWhenOverwritingMissings) {
        this.trimMissingsRegularExternalHistoricalWhenOverwritingMissings = trimMissingsRegularExternalHistoricalWhenOverwritingMissings;
    }

    public boolean isPreserveFlagSourceColumns() {
        return preserveFlagSourceColumns;
    }

    public void setPreserveFlagSourceColumns(boolean preserveFlagSourceColumns) {
        this.preserveFlagSourceColumns = preserveFlagSourceColumns;
    }

    public boolean isMaxMemoryExceeded() {
        return maxMemoryExceeded;
    }

    public FlagSourceColumn getActiveFlagSourceColumn() {
        return activeFlagSourceColumn;
    }

    public void setOnlyLinkedHistoricalVisibleWhenForecastVisible(boolean onlyLinkedHistoricalVisibleWhenForecastVisible) {
        this.onlyLinkedHistoricalVisibleWhenForecastVisible = onlyLinkedHistoricalVisibleWhenForecastVisible;
    }

    /**
     * Null is rejected; NONE is the value for "no active column".
     */
    public void setActiveFlagSourceColumn(FlagSourceColumn activeFlagSourceColumn) {
        Arguments.require.notNull(activeFlagSourceColumn);
        this.activeFlagSourceColumn = activeFlagSourceColumn;
    }

    public byte getDefaultFlagSource() {
        return defaultFlagSource;
    }

    public void setDefaultFlagSource(byte defaultFlagSource) {
        this.defaultFlagSource = defaultFlagSource;
    }

    public boolean isValidatedOnWrite() {
        return validatedOnWrite;
    }

    public void setValidatedOnWrite(boolean validatedOnWrite) {
        this.validatedOnWrite = validatedOnWrite;
    }

    public boolean isLogWarningWhenOverwritingNonMissingWithMissing() {
        return logWarningWhenOverwritingNonMissingWithMissing;
    }

    public void setLogWarningWhenOverwritingNonMissingWithMissing(boolean logWarningWhenOverwritingNonMissingWithMissing) {
        this.logWarningWhenOverwritingNonMissingWithMissing = logWarningWhenOverwritingNonMissingWithMissing;
    }

    /**
     * The missing-series visibility options are not stored here; they are read from and written to
     * headerFactory.
     */
    public boolean isMissingSimulatedHistoricalVisible() {
        return headerFactory.isMissingSimulatedHistoricalVisible();
    }

    public void setMissingSimulatedHistoricalVisible(boolean missingSimulatedHistoricalVisible) {
        headerFactory.setMissingSimulatedHistoricalVisible(missingSimulatedHistoricalVisible);
    }

    public boolean isMissingSimulatedForecastVisible() {
        return headerFactory.isMissingSimulatedForecastVisible();
    }

    public void setMissingSimulatedForecastVisible(boolean missingSimulatedForecastVisible) {
        headerFactory.setMissingSimulatedForecastVisible(missingSimulatedForecastVisible);
    }

    public boolean isMissingExternalForecastVisible() {
        return headerFactory.isMissingExternalForecastVisible();
    }

    public void setMissingExternalForecastVisible(boolean missingExternalForecastVisible) {
        headerFactory.setMissingExternalForecastVisible(missingExternalForecastVisible);
    }

    public boolean isMissingSampleVisible() {
        return headerFactory.isMissingSampleVisible();
    }

    public void setMissingSampleVisible(boolean missingSampleVisible) {
        headerFactory.setMissingSampleVisible(missingSampleVisible);
    }

    public boolean isEmptyTimeSeriesVisible() {
        return emptyTimeSeriesVisible;
    }

    public void setEmptyTimeSeriesVisible(boolean emptyTimeSeriesVisible) {
        this.emptyTimeSeriesVisible = emptyTimeSeriesVisible;
    }

    /**
     * Like the other forwarded options, this state lives in headerFactory, so changing it affects
     * the factory that builds this view's headers.
     */
    public boolean isRemoveDuplicateTimeSeries() {
        return headerFactory.isRemoveDuplicateTimeSeries();
    }

    public boolean isMissingRatingCurveVisible() {
        return headerFactory.isMissingRatingCurveVisible();
    }

    public void setMissingRatingCurveVisible(boolean missingRatingCurveVisible) {
        headerFactory.setMissingRatingCurveVisible(missingRatingCurveVisible);
    }

    public void setRemoveDuplicateTimeSeries(boolean removeDuplicateTimeSeries) {
        headerFactory.setRemoveDuplicateTimeSeries(removeDuplicateTimeSeries);
    }

    /**
     * Returns headerFactory's reduce-ensembles-without-relative-view-period setting, the same
     * value that setReduceEnsemblesWithoutRelativeViewPeriodToOneMember writes.
     */
    public boolean isRemoveTimeSeriesWithoutPeriod() {
        return headerFactory.isReduceEnsemblesWithoutRelativeViewPeriodToOneMember();
    }

    public void setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember) {
        headerFactory.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(reduceEnsemblesWithoutRelativeViewPeriodToOneMember);
    }

    public boolean isExtendIrregularTimeStepPeriod() {
        return headerFactory.isExtendIrregularTimeStepPeriod();
    }

    public void setExtendIrregularTimeStepPeriod(boolean extendIrregularTimeStepPeriod) {
        headerFactory.setExtendIrregularTimeStepPeriod(extendIrregularTimeStepPeriod);
    }

    public void setShiftInvalidEndTimeToEarlierValidTime(boolean shiftInvalidEndTimeToEarlierValidTime) {
        headerFactory.setShiftInvalidEndTimeToEarlierValidTime(shiftInvalidEndTimeToEarlierValidTime);
    }

    public void setShiftInvalidStartTimeToLaterValidTime(boolean shiftInvalidStartTimeToLaterValidTime) {
        headerFactory.setShiftInvalidStartTimeToLaterValidTime(shiftInvalidStartTimeToLaterValidTime);
    }

    public boolean isShiftInvalidEndTimeToEarlierValidTime() {
        return headerFactory.isShiftInvalidEndTimeToEarlierValidTime();
    }

    /**
     * Overlay icon visibility is kept in infoBuilder, not in this class.
     */
    public boolean isOverlayIconsForMissingViewPeriodVisible() {
        return infoBuilder.isOverlayIconsForMissingViewPeriodVisible();
    }

    public void setOverlayIconsForMissingViewPeriodVisible(boolean overlayIconsForMissingViewPeriodVisible) {
        infoBuilder.setOverlayIconsForMissingViewPeriodVisible(overlayIconsForMissingViewPeriodVisible);
    }

    /**
     * The forecast search count and periods are held by headerFactory.
     */
    public int getForecastSearchCountPerSearchPeriod() {
        return headerFactory.getForecastSearchCountPerSearchPeriod();
    }

    public Period getFirstForecastSearchPeriod() {
        return headerFactory.getFirstForecastSearchPeriod();
    }

    public void setForecastSearchCountPerSearchPeriod(int forecastSearchCountPerSearchPeriod) {
        headerFactory.setForecastSearchCountPerSearchPeriod(forecastSearchCountPerSearchPeriod);
    }

    public void setIncludeHistoricalRuns(boolean includeHistoricalRuns) {
        headerFactory.setIncludeHistoricalRuns(includeHistoricalRuns);
    }

    public void setForecastSearchPeriods(Period... forecastSearchPeriods) {
        // Rejects a null array or any null element before the periods reach headerFactory.
        Arguments.require.notNull(forecastSearchPeriods).notContainsNull(forecastSearchPeriods);
        headerFactory.setForecastSearchPeriods(forecastSearchPeriods);
    }

    /**
     * The time zero and forecast time arrays are passed to and returned from headerFactory as
     * given.
     */
    public void setSelectedForecastTimeZeros(long[] selectedTimeZeroTimes) {
        headerFactory.setSelectedForecastTimeZeros(selectedTimeZeroTimes);
    }

    public long[] getSelectedForecastTimeZeros() {
        return headerFactory.getSelectedForecastTimeZeros();
    }

    public void setSelectedExternalForecastTimes(long[] selectedExternalForecastTimes) {
        headerFactory.setSelectedExternalForecastTimes(selectedExternalForecastTimes);
    }

    public long[] getSelectedExternalForecastTimes() {
        return headerFactory.getSelectedExternalForecastTimes();
    }

    public long getThinningTimeResolutionMillis() {
        return thinningTimeResolutionMillis;
    }

    /**
     * Kept here for the getter and copied into arrayBuilder, so set it only through this method to
     * keep the two in step.
     */
    public void setThinningTimeResolutionMillis(long thinningTimeResolutionMillis) {
        this.thinningTimeResolutionMillis = thinningTimeResolutionMillis;
        arrayBuilder.setThinningTimeResolutionMillis(thinningTimeResolutionMillis);
    }

    public boolean isModifiersVisible() {
        return modifiersVisible;
    }

    public void setModifiersVisible(boolean modifiersVisible) {
        this.modifiersVisible = modifiersVisible;
    }

    public void setUnreliablesVisible(boolean unreliablesVisible) {
        this.unreliablesVisible = unreliablesVisible;
    }

    public boolean isTemporaryAlwaysVisible() {
        return temporaryAlwaysVisible;
    }

    /**
     * Stored here for initFilter's temporary-series branch and also forwarded to headerFactory, so
     * both use the same setting.
     */
    public void setTemporaryAlwaysVisible(boolean temporaryAlwaysVisible) {
        this.temporaryAlwaysVisible = temporaryAlwaysVisible;
        headerFactory.setTemporaryAlwaysVisible(temporaryAlwaysVisible);
    }
}
