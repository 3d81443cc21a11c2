/*
 * Reads stored time-series blobs for a view and builds the history that validation of a series
 * needs. initFilter loads query criteria into one shared BlobFilter. findNeededBlobs then walks
 * the blob store through a recycled iterator built on that filter and collects the matches into
 * the reusable neededBlobs buffer. getValidationHistoryHeader works out how much history
 * validation rules require, and getValidationHistoryArray reads that history and trims the point
 * that overlaps the series start. isVisibleForSelection matches blobs against the header factory's
 * selected task runs. The remaining accessors hold view options, many of them forwarded to the
 * header factory, info builder or array builder.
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

/**
 * Instances keep mutable scratch state between calls: the neededBlobs buffer, the blobFilter
 * fields and the recyclable iterator. Calls on one instance therefore share that state, and each
 * call overwrites what the previous one left.
 */
@SuppressWarnings({"rawtypes", "RedundantSuppression", "AnonymousInnerClassMayBeStatic"})
public class TimeSeriesView {
    // Read once from GlobalProperties when the class loads, defaulting to false. When true,
    // initFilter still filters simulated historical blobs by module run chain even in
    // READ_COMPLETE_FORECAST mode.
    static final boolean READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST = GlobalProperties
            .getBoolean("readCompleteBranchSimulatedHistoricalWhenReadCompleteForecast", false);

    private boolean onlyModifiedPartOfExternalArraysStored = true;
    private boolean preservePersistentValues = false;
    private boolean preservePersistentFlagsAndComments = false;
    private boolean preserveExistingValueWhenOverwrittenWithCompletedMissing = true;
    private boolean trimMissingsRegularExternalHistoricalWhenOverwritingMissings = true;
    private boolean preserveFlagSourceColumns = true;
    private boolean validatedOnWrite = true;
    private boolean logWarningWhenOverwritingNonMissingWithMissing = false;

    private boolean modifiersVisible = true;
    private boolean unreliablesVisible = true;
    private boolean temporaryAlwaysVisible = false;
    private boolean onlyLinkedHistoricalVisibleWhenForecastVisible = false;


    // Growable result buffer of findNeededBlobs, starting with 16 slots. Only the first
    // neededBlobsSize entries are valid, and slots past that count are nulled so earlier results
    // are not kept reachable.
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

    // Passed to the validation rule sets when they compute the required history period. Null until
    // assigned.
    private Period geometryAndRelationPeriod = null; // Used to determine what is a required history
    // The iterator below is constructed on this same filter instance, so whatever initFilter
    // writes here decides which blobs the iterator yields.
    private final BlobFilter blobFilter = new BlobFilter();
    // Handed to blobs.newToOldIterator on every findNeededBlobs pass instead of creating a new
    // iterator per call.
    private final CompoundSortedIterator recyclableIterator = new CompoundSortedIterator(blobFilter);

    // Defaults to 1 ms. The setter also pushes the value to arrayBuilder, so both always hold the
    // same resolution.
    private long thinningTimeResolutionMillis = 1;
    private boolean emptyTimeSeriesVisible = true;
    // Starts as NONE rather than null, and setActiveFlagSourceColumn rejects null, so this field
    // is never null.
    private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
    private byte defaultFlagSource = 0;

    // Returns the history that precedes array for validation, or null when no history is needed or
    // available. The history series is read through the header built by
    // getValidationHistoryHeader. If its last value falls at the same time as array's first value,
    // that duplicate is dropped by trimming the history to the period from startIndex up to the
    // second-to-last time.
    private TimeSeriesArray<FewsTimeSeriesHeader> getValidationHistoryArray(
            TimeSeriesArray<FewsTimeSeriesHeader> array,
            RowIdSet referencedRowIds,
            IntSet timeSeriesIds,
            TimeSeriesQueries queries,
            boolean excludeArray,
            TimeSeriesArray<FewsTimeSeriesHeader> forecastTimeSeriesArray) throws Exception {
        FewsTimeSeriesHeader historyHeader = getValidationHistoryHeader(array);
        if (historyHeader == null) return null;

        // Reads with the history header's own location and qualifier set and no system-activity
        // restriction (SystemActivityDescriptor.NONE). forecastTimeSeriesArray is passed through
        // unchanged.
        TimeSeriesArray historyArray = privateRead(historyHeader, historyHeader.getLocation(), historyHeader.getQualifierSetId(), null, referencedRowIds, timeSeriesIds, queries, excludeArray, null, forecastTimeSeriesArray, SystemActivityDescriptor.NONE);

        // validate if the max history was sufficient
        if (historyArray.isEmpty()) {
            // data not available
            return null;
        }
        // Without overlap at array's first time there is no duplicate to drop, so the history is
        // returned whole, stored-view-period start included.
        if (historyArray.getTime(historyArray.size() - 1) != array.getTime(0)) {
            // not the last historical period is present in the max search period
            return historyArray;
        }
        // The trim below reads index size - 2, which would be -1 for a single value, so this case
        // must return before that.
        if (historyArray.size() == 1) {
            // only the last value is given and it is the duplicate with the forecast
            return null;
        }

        // extract irregular time step which defines the last needed history in case for irregular time step time series
        Period storedViewPeriod = historyHeader.getIrregularTimeStepStoredViewPeriod();
        // Picks the first history value to keep. For example, with times 00:00, 01:00, 03:00,
        // 05:00 and a stored view start of 02:00, firstIndexAfterOrAtTime gives 2 (03:00). That
        // time is not 02:00, so startIndex becomes 1 and the value at 01:00 just before the start
        // is kept.
        int startIndex;
        // NEVER means no irregular extension was computed, so the whole history from index 0 is
        // kept.
        if (storedViewPeriod == Period.NEVER) {
            startIndex = 0;
        } else {
            startIndex = historyArray.firstIndexAfterOrAtTime( storedViewPeriod.getStartTime());
            // -1 means no value lies at or after the stored view start; the code then falls back
            // to keeping everything from index 0.
            if (startIndex == -1) {
                startIndex = 0;
            }
            if (startIndex > 0) {
                // step back one when the time at the index does not line up with the start of the stored view period
                if (historyArray.getTime(startIndex) != storedViewPeriod.getStartTime()) {
                    startIndex -= 1;
                }
            }
        }
        // leave out the last value, which duplicates the start of the requested time series
        long firstHistory = historyArray.getTime(startIndex);
        // Continuing the example, size is 4 and 05:00 equals array's start, so lastHistory is the
        // time at index 2 (03:00). The kept period becomes 01:00 to 03:00.
        long lastHistory = historyArray.getTime(historyArray.size() - 2);

        Period maxSearchPeriod = new Period(firstHistory, lastHistory);
        // Trims historyArray in place, so the caller gets the same array object, now shortened.
        historyArray.remainPeriod(maxSearchPeriod);

        return historyArray;
    }

    // Builds the header describing the history that validation of array needs. It returns null for
    // an empty array or when the rule sets require no history (NEVER). For an irregular time step
    // the required period is widened using the blobs actually stored. A regular step uses the
    // required period as is, with NEVER as the last available cycle period.
    private FewsTimeSeriesHeader getValidationHistoryHeader(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        if (array.isEmpty()) return null;
        FewsTimeSeriesHeader mainHeader = array.getHeader();
        // The required period depends on the main header, the array's start time and
        // geometryAndRelationPeriod.
        Period maxSearchPeriod = regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(mainHeader, array.getStartTime(), geometryAndRelationPeriod);

        if (maxSearchPeriod == Period.NEVER) return null;

        // Long.MIN_VALUE marks "no forecast time". findNeededBlobs treats a series type with an
        // external forecast time but a MIN_VALUE forecast time as needing no blobs.
        long theoreticalForecastTime = mainHeader.getTimeSeriesType().hasExternalForecastTime() ? array.getForecastTime() : Long.MIN_VALUE;

        Period storedViewPeriod;
        Period lastAvailableCyclePeriod;
        if (mainHeader.getTimeSeriesSet().getTimeStep() == IrregularTimeStep.INSTANCE) {
            // for irregular time steps extend the period with the blobs that are stored for it
            long t = System.nanoTime();
            storedViewPeriod = blobs.extendIrregularTimeStepPeriod(
                                                              maxSearchPeriod, 
                                                              true,
                                                              false,
                                                              mainHeader.getResolvedTimeSeriesGroup(),
                                                              mainHeader.getModuleInstanceDescriptor(),
                                                              mainHeader.getEnsembleMember(),
                                                              mainHeader.getModuleRunDescriptor(),
                                                              headerFactory.getExternalWhatIfTaskRunDescriptor(),
                                                              creatorSystemActivityDescriptor,
                                                              theoreticalForecastTime);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, t);
            // For irregular steps only the stored view period is widened. The last available cycle
            // period keeps the unextended required period.
            lastAvailableCyclePeriod = maxSearchPeriod;
        } else {
            storedViewPeriod = maxSearchPeriod;
            lastAvailableCyclePeriod = Period.NEVER;
        }

        return mainHeader.createHistoryDescriptor(storedViewPeriod, lastAvailableCyclePeriod, theoreticalForecastTime);
    }

    private FewsTimeSeriesHeaders getValidationHistoryHeaders(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        // Maps each array through getValidationHistoryHeader and returns null instead of an empty
        // headers object when the mapped result has no entries, for example when arrays is empty.
        FewsTimeSeriesHeader[] historyHeaders = FewsTimeSeriesHeader.clasz.newArrayFromMapped(arrays, this::getValidationHistoryHeader);
        if (historyHeaders.length == 0) return null;
        return new FewsTimeSeriesHeaders(historyHeaders);
    }

    // Fills neededBlobs[0, neededBlobsSize) with the blobs that pass the filter, visiting each
    // member of group in turn and each member's blobs from newest to oldest. The group must be
    // resolved, which the asserts check only when assertions are enabled. For modifier groups the
    // result is reduced to the last-created modifiers.
    private void findNeededBlobs(
            RowIdSet referencedRowIds, 
            IntSet timeSeriesIds,
            TimeSeriesGroup group,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            EnsembleMember ensembleMember,
            Period storedViewPeriod,
            Period lastAvailableCyclePeriod,
            SystemActivityDescriptor systemActivityDescriptor,
            ModuleRunDescriptor moduleRunDescriptor,
            long externalForecastTime,
            WorkflowDescriptor singleWorkflowDescriptor, 
            TimeSeriesReadWriteMode mode) {
        assert group != null;
        assert group.isResolved();
        TimeSeriesType timeSeriesType = group.getTimeSeriesType();

        // Three cases yield an empty result without touching the store: no stored view period, no
        // referenced row ids, or a type that needs an external forecast time when none was given.
        if (storedViewPeriod == Period.NEVER || referencedRowIds.isEmpty() ||
                (timeSeriesType.hasExternalForecastTime() && externalForecastTime==Long.MIN_VALUE) ) {
            // Nulls the previously used slots before resetting the size, so old blobs are not kept
            // reachable.
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            return;
        }
        BlobFilter blobFilter = this.blobFilter;
        // Remembered so that the finally block can clear leftovers. For example, if the previous
        // call found 10 blobs and this one finds 3, slots 3 to 9 are nulled.
        int oldNeededBlobsSize = neededBlobsSize;
        try {
            initFilter(referencedRowIds, group, moduleInstanceDescriptor, ensembleMember, storedViewPeriod, lastAvailableCyclePeriod,
                    systemActivityDescriptor, moduleRunDescriptor, externalForecastTime, singleWorkflowDescriptor, timeSeriesType,mode);
            neededBlobsSize = 0;
            for (int groupIndex = 0, groupSize = group.size(); groupIndex < groupSize; groupIndex++) {
                // The recycled iterator is passed in each time, so the filter settings from
                // initFilter apply to every group member.
                Iterator<TimeSeriesBlob> blobIterator = blobs.newToOldIterator(group.get(groupIndex), timeSeriesIds, recyclableIterator);
                while (blobIterator.hasNext()) {
                    TimeSeriesBlob blob = blobIterator.next();
                    // Grows the buffer when needed before each append; the returned array may
                    // replace the old one.
                    neededBlobs = TimeSeriesBlob.clasz.ensureCapacity(neededBlobs, neededBlobsSize + 1);
                    neededBlobs[neededBlobsSize++] = blob;
                }
            }
        } finally {
            // Runs even when initFilter or iteration throws, so the filter does not keep holding
            // the caller's row id set after the call.
            blobFilter.referencedRowIds = null;
            if (oldNeededBlobsSize > neededBlobsSize)
                Arrays.fill(neededBlobs, neededBlobsSize, oldNeededBlobsSize, null);
        }

        if (group.isModifier()) {
            // remainLastCreatedModifiers returns the new count, which replaces neededBlobsSize.
            neededBlobsSize = TimeSeriesViewUtils.remainLastCreatedModifiers(neededBlobs, neededBlobsSize, regionConfig.getModifierTypes());
        }

    }

    // Copies the query criteria into the shared blobFilter, then chooses at most one of two
    // narrowing rules: a single system activity or a module run chain. The branches are tested in
    // order, so a modifier group or ADDED_BY_SPECIFIC_TASK_RUN view mode wins over any type-based
    // rule. A type that no branch covers throws a RuntimeException.
    private void initFilter(
            RowIdSet referencedRowIds, 
            TimeSeriesGroup group,
            ModuleInstanceDescriptor moduleInstanceDescriptor, 
            EnsembleMember ensembleMember,
            Period storedViewPeriod, 
            Period lastAvailableCyclePeriod,
            SystemActivityDescriptor systemActivityDescriptor,
            ModuleRunDescriptor moduleRunDescriptor,
            long externalForecastTime,
            WorkflowDescriptor singleWorkflowDescriptor, 
            TimeSeriesType timeSeriesType,
            TimeSeriesReadWriteMode mode) {
        BlobFilter blobFilter = this.blobFilter;
        blobFilter.referencedRowIds = referencedRowIds;
        // The set's minimum and maximum are cached next to the set itself.
        blobFilter.minReferencedRowId = referencedRowIds.getMin();
        blobFilter.maxReferencedRowId = referencedRowIds.getMax();
        blobFilter.storedViewPeriod = storedViewPeriod;
        blobFilter.lastAvailableCyclePeriod = lastAvailableCyclePeriod;
        blobFilter.externalForecastTime = externalForecastTime;
        // A null workflow descriptor leaves singleWorkflowId null.
        blobFilter.singleWorkflowId = singleWorkflowDescriptor==null ? null : singleWorkflowDescriptor.getId();

        blobFilter.moduleInstanceId = moduleInstanceDescriptor.getPersistentId();
        blobFilter.ensembleMember = ensembleMember;
        if (group.isModifier()) {
            blobFilter.singleSystemActivityDescriptor = null;
            blobFilter.moduleRunChain = null;
        } else if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            blobFilter.singleSystemActivityDescriptor = systemActivityDescriptor;
            blobFilter.moduleRunChain = null;
        } else if (timeSeriesType.isExternalHistoricalOrEvent()) {
            blobFilter.singleSystemActivityDescriptor = null;
            blobFilter.moduleRunChain = null;
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            blobFilter.singleSystemActivityDescriptor = null;
            blobFilter.moduleRunChain = null;
        } else if (timeSeriesType==TimeSeriesType.SIMULATED_HISTORICAL && 
                                   (mode != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST 
                                        || READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST)) {
            blobFilter.singleSystemActivityDescriptor = null;
            blobFilter.moduleRunChain = moduleRunDescriptor.getChain();
        } else if (timeSeriesType.isSimulated()) {
            // Restricts to the system activity of the task run that owns the given module run.
            blobFilter.singleSystemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
            blobFilter.moduleRunChain = null;
        } else if (timeSeriesType.isTemporary()) {
            // Temporary series are limited to the creating system activity unless
            // temporaryAlwaysVisible lifts that limit.
            blobFilter.singleSystemActivityDescriptor = temporaryAlwaysVisible ? null : creatorSystemActivityDescriptor;
            blobFilter.moduleRunChain = null;
        }else{
            throw new RuntimeException("TimeSeriesType class is modified");
        }
    }

    // Tests the blob against each selected task run in turn and returns on the first match. There
    // is a match when the blob comes from the same system activity, or when it was created no
    // later than a cutoff time. For an archived run the cutoff is the earlier of the latest
    // available time and the dispatch time; otherwise it is the dispatch time. With no selected
    // task runs the result is false.
    private boolean isVisibleForSelection(TimeSeriesBlob blob) {
        for (TaskRunDescriptor selectedTaskRun : headerFactory.getSelectedTaskRuns()) {
            ArchiveMetaData archiveMetaData = selectedTaskRun.getArchiveMetaData();
            if (blob.getSystemActivityDescriptor().equals(selectedTaskRun.getSystemActivityDescriptor())) {
                return true;
            } else if (archiveMetaData != ArchiveMetaData.NONE && !archiveMetaData.isEmpty()) {
                // The task run is in the archive, check for forecastingShellId and availableTime
                long availableTime = archiveMetaData.getLatestAvailableTime(selectedTaskRun.getForecastingShellId(blob.getPartition()));

                if (selectedTaskRun.getDispatchTime() < availableTime) {
                    // Earliest of dispatch and availableTime
                    availableTime = selectedTaskRun.getDispatchTime();
                }
                // For example, dispatch at 10:00 and available time 10:05 give a cutoff of 10:00.
                // A blob created at 10:00 is visible; one created at 10:01 is not.
                if (blob.getCreationTime() <= availableTime) {
                    return true;
                }
            } else if (blob.getCreationTime() <= selectedTaskRun.getDispatchTime()) {
                // No availableTime is available, so use dispatch time.
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Gives the creator system activity alone when there is no creator module instance,
        // otherwise "activity:moduleInstance".
        return creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE ?
                creatorSystemActivityDescriptor.toString() :
                creatorSystemActivityDescriptor.toString() + ":" + creatorModuleInstanceDescriptor;
    }

    // ==============================================================================
    // Getters and setters
    // ==============================================================================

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

    public void setActiveFlagSourceColumn(FlagSourceColumn activeFlagSourceColumn) {
        // Null is rejected here, keeping activeFlagSourceColumn non-null.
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

    // ===================================== delegations =============================
    public boolean isMissingSimulatedHistoricalVisible() {
        // This accessor and the others below without a local field store no state here; they read
        // and write the header factory or info builder.
        return headerFactory.isMissingSimulatedHistoricalVisible();
    }

    public void setMissingSimulatedHistoricalVisible(final boolean missingSimulatedHistoricalVisible) {
        headerFactory.setMissingSimulatedHistoricalVisible(missingSimulatedHistoricalVisible);
    }

    public boolean isMissingSimulatedForecastVisible() {
        return headerFactory.isMissingSimulatedForecastVisible();
    }

    public void setMissingSimulatedForecastVisible(final boolean missingSimulatedForecastVisible) {
        headerFactory.setMissingSimulatedForecastVisible(missingSimulatedForecastVisible);
    }

    public boolean isMissingExternalForecastVisible() {
        return headerFactory.isMissingExternalForecastVisible();
    }

    public void setMissingExternalForecastVisible(final boolean missingExternalForecastVisible) {
        headerFactory.setMissingExternalForecastVisible(missingExternalForecastVisible);
    }

    public boolean isMissingSampleVisible() {
        return headerFactory.isMissingSampleVisible();
    }

    public void setMissingSampleVisible(boolean missingSampleVisible) {
        headerFactory.setMissingSampleVisible(missingSampleVisible);
    }

    public boolean isEmptyTimeSeriesVisible() {
        // Unlike its neighbours, this option is kept in a local field and not forwarded.
        return emptyTimeSeriesVisible;
    }

    public void setEmptyTimeSeriesVisible(final boolean emptyTimeSeriesVisible) {
        this.emptyTimeSeriesVisible = emptyTimeSeriesVisible;
    }

    public boolean isRemoveDuplicateTimeSeries() {
        return headerFactory.isRemoveDuplicateTimeSeries();
    }

    public boolean isMissingRatingCurveVisible() {
        return headerFactory.isMissingRatingCurveVisible();
    }

    public void setMissingRatingCurveVisible(final boolean missingRatingCurveVisible) {
        headerFactory.setMissingRatingCurveVisible(missingRatingCurveVisible);
    }

    public void setRemoveDuplicateTimeSeries(final boolean removeDuplicateTimeSeries) {
        headerFactory.setRemoveDuplicateTimeSeries(removeDuplicateTimeSeries);
    }

    public boolean isRemoveTimeSeriesWithoutPeriod() {
        // Returns the header factory's reduce-ensembles-without-relative-view-period-to-one-member
        // setting.
        return headerFactory.isReduceEnsemblesWithoutRelativeViewPeriodToOneMember();
    }

    public void setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(
        final boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember) {
        headerFactory.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(
            reduceEnsemblesWithoutRelativeViewPeriodToOneMember);
    }

    public boolean isExtendIrregularTimeStepPeriod() {
        return headerFactory.isExtendIrregularTimeStepPeriod();
    }

    public void setExtendIrregularTimeStepPeriod(final boolean extendIrregularTimeStepPeriod) {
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

    public boolean isOverlayIconsForMissingViewPeriodVisible() {
        return infoBuilder.isOverlayIconsForMissingViewPeriodVisible();
    }

    public void setOverlayIconsForMissingViewPeriodVisible(final boolean overlayIconsForMissingViewPeriodVisible) {
        infoBuilder.setOverlayIconsForMissingViewPeriodVisible(overlayIconsForMissingViewPeriodVisible);
    }

    public int getForecastSearchCountPerSearchPeriod() {
        return headerFactory.getForecastSearchCountPerSearchPeriod();
    }

    public Period getFirstForecastSearchPeriod() {
        return headerFactory.getFirstForecastSearchPeriod();
    }

    public void setForecastSearchCountPerSearchPeriod(int count) {
        headerFactory.setForecastSearchCountPerSearchPeriod(count);
    }

    public void setIncludeHistoricalRuns(boolean includeHistoricalRuns) {
        headerFactory.setIncludeHistoricalRuns(includeHistoricalRuns);
    }

    public void setForecastSearchPeriods(Period... forecastSearchPeriods) {
        // Rejects a null array and any null element before the periods reach the header factory.
        Arguments.require.notNull(forecastSearchPeriods).notContainsNull(forecastSearchPeriods);
        headerFactory.setForecastSearchPeriods(forecastSearchPeriods);
    }

    public void setSelectedForecastTimeZeros(long[] selectedForecastTimeZeros) {
        headerFactory.setSelectedForecastTimeZeros(selectedForecastTimeZeros);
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

    public void setThinningTimeResolutionMillis(long thinningTimeResolutionMillis) {
        this.thinningTimeResolutionMillis = thinningTimeResolutionMillis;
        // Kept locally for the getter and forwarded so that arrayBuilder thins with the same
        // resolution.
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

    public void setTemporaryAlwaysVisible(boolean temporaryAlwaysVisible) {
        this.temporaryAlwaysVisible = temporaryAlwaysVisible;
        // The local copy is read by initFilter for temporary series; the header factory receives
        // the same value.
        headerFactory.setTemporaryAlwaysVisible(temporaryAlwaysVisible);
    }

    public boolean isDisplayUnitsUsed() {
        return headerFactory.isDisplayUnitsUsed();
    }

}
