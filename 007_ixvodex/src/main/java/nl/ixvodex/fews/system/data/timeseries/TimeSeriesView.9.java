/*
 * Writes batches of time series arrays to the data store, either as blobs or, for external
 * historical scalar or sample sets, through an external values-and-flags table. write checks the
 * view's state, runs per-array checks and conversions, splits the arrays into batches with unique
 * time series and passes each batch to writeUniqueTimeSeries with one shared creation time. Before
 * anything is stored, getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate reads the
 * already stored values of previously saved arrays, validates and merges against them, and fills
 * per-index arrays that hold the write period, the preserved gap data and the existing data.
 * Reading existing data temporarily changes the removeDeletedOnRead and unreliablesVisible fields
 * and uses the shared neededBlobs buffer and blob cache, so the view must stay on one thread.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.tables.external.TimeSeriesValuesAndFlagsTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@link TimeSeriesView} implements the FEWS internal workings of a time series view, it is
 * <ul>
 *     <li><b>thread unsafe</b>, only the thread the view has been created on is allowed to access the data through the view</li>
 * </ul>
 * When validation on write is enabled, data are validated before they are stored.
 */
public class TimeSeriesView {
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared per thread; write takes a reusable scalar builder array from it and puts it back in
     * its finally block, so the buffer is returned even when writing fails.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();
    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    /**
     * Passed to TimeSeriesViewUtils.getWritePeriod when the actual write period of an array with
     * existing values is decided.
     */
    private final long systemTime;
    /**
     * Passed to getExistingValuesPeriod, and its start time is used when an empty array is created
     * for an external comparison.
     */
    private Period geometryAndRelationPeriod = null;

    /**
     * Long.MIN_VALUE means unset; write then asks the blobs for a new creation time.
     */
    private long defaultCreationTime = Long.MIN_VALUE;
    /**
     * Both sync levels are passed unchanged to TimeSeriesViewUtils.getSynchLevel; -1 leaves the
     * choice to that method. When defaultSyncLevel equals 5, independent parts of arrays are not
     * rewritten.
     */
    private int defaultSyncLevel = -1;
    private int requiredSyncLevel = -1;
    /**
     * Only used together with transactionTimeSeriesHeaders: a non-null transaction that is not
     * committed is reported to getSynchLevel as an open transaction.
     */
    private boolean commitTransaction = false;

    /**
     * Treated as true whenever an external values-and-flags table exists, both for the preserved
     * period and for the write period.
     */
    private boolean onlyModifiedPartOfExternalArraysStored = true;

    /**
     * The storage key of this column and the default flag source are handed to
     * TimeSeriesUtils.mergeNewWithExisting when new values are merged with stored ones.
     */
    private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
    private byte defaultFlagSource = 0;

    private boolean preservePersistentValues = false;
    private boolean preservePersistentFlagsAndComments = false;
    private boolean preserveExistingValueWhenOverwrittenWithCompletedMissing = true;
    private boolean trimMissingsRegularExternalHistoricalWhenOverwritingMissings = true;
    private boolean preserveFlagSourceColumns = true;

    /**
     * Both are forced to false and true while existing values are read for a write, then restored,
     * so the merge sees deleted and unreliable values too.
     */
    private boolean removeDeletedOnRead = true;
    private boolean validatedOnWrite = true;
    private boolean logWarningWhenOverwritingNonMissingWithMissing = false;

    private boolean unreliablesVisible = true;
    private boolean temporaryAlwaysVisible = false;

    private boolean externalCommentsVisible = true;
    private boolean writeExternalEditActions = false;
    private boolean firingChangeEventsEnabled = true;

    /**
     * The constructor argument 100 sets the cache capacity; the cache is cleared after each batch
     * of existing values is read.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Scratch list of blobs; after each read of existing data the sync level of its first entry is
     * checked, and the entries are nulled and the size reset in a finally block so no blob stays
     * referenced.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * When not null, each written array that reaches the storing step is also added to the
     * transaction.
     */
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
    private boolean logInfoAboutModifiedPart = false;
    /**
     * Reused by ensureUniqueTimeSeriesPerBatch on every write call.
     */
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;

    /**
     * Returns the number of time series written, summed over all batches. Any exception while
     * writing the batches is turned into a DataStoreException.
     */
    public int write(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays) throws DataStoreException {
        Arguments.require.notNull(arrays);
        // Writing needs a creator activity, and a task run, if present, must still be running.
        if (creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE)
            throw new IllegalStateException("Creator system activity can not be none for writing");
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE && !runningTaskRunDescriptor.isRunning())
            throw new IllegalStateException("Can not write time series for a non running task run");
        arrays.forEach(array -> _lambda$write$30(array));
        // If any array matches this predicate while no task run is running, the whole call is
        // rejected before the thread check or any conversion.
        if (arrays.anyMatch(array -> _lambda$write$31(array)) && runningTaskRunDescriptor == TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("containsSimulated(arrays) && creatorTaskRunDescriptor == TaskRunDescriptor.NONE");
        if (arrays.anyMatch(array -> _lambda$write$32(array))) {
            final ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(FewsTimeSeriesHeaders.getHeaders(arrays));
            if (modifierDescriptors.length > 0 && log.isDebugEnabled())
                log.debug("Time series written with have active modifiers on it\n" + TextUtils.join(modifierDescriptors, '\n'));
        }
        // Empty arrays are only passed to a debug step; they are not removed here.
        if (log.isDebugEnabled())
            arrays.forEachWhere(array -> array.isEmpty(), array -> _lambda$write$33(array));
        // Enforces that only the creating thread uses the view; the checks above run before it.
        checkThread();
        arrays.forEach(TimeSeriesViewUtils::checkTimeStep);
        arrays.forEach(TimeSeriesViewUtils::checkArrayType);
        // This per-array check is skipped when writing into already executed module instances is
        // allowed.
        if (!allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance)
            arrays.forEach(array -> _lambda$write$34(array));
        arrays.forEach(TimeSeriesViewUtils::checkGeometryLongitudinalProfile);
        arrays.forEach(array -> _lambda$write$35(array));
        arrays.forEach(array -> _lambda$write$36(array));
        arrays.forEach(TimeSeriesViewUtils::freezeExternalForecastTime);
        arrays.forEach(array -> _lambda$write$37(array));
        arrays.forEach(array -> _lambda$write$38(array));
        arrays.forEach(array -> _lambda$write$39(array));
        // Arrays that need write conversions are converted first, then cyclic auto-filled arrays
        // are removed, and finally arrays that contain an invisible period are converted so they
        // remain visible.
        final TimeSeriesArrays writtenArrays = TimeSeriesViewUtils.removeCyclicAutoFilled(arrays.convertIfNeeded(TimeSeriesViewUtils::isWriteConversionRequired, TimeSeriesViewUtils::applyWriteConversions))
                .convertIfNeeded(TimeSeriesViewUtils::containsInvisiblePeriod, TimeSeriesViewUtils::remainVisible);
        writtenArrays.forEach(array -> _lambda$write$40((TimeSeriesArray) array));
        // The task run's written count is updated from the converted arrays before anything is
        // stored.
        TimeSeriesViewUtils.updateWrittenTimeSeriesCount(runningTaskRunDescriptor, writtenArrays);
        writtenArrays.compress();
        // Splits the arrays into batches in which each time series occurs only once, so a batch
        // never holds two arrays for the same series.
        final TimeSeriesArrays[] arraysBatchPerTimeSeriesSetAndEnsembleAndEnsembleMember = TimeSeriesViewUtils.ensureUniqueTimeSeriesPerBatch(writtenArrays, keysBuffer);
        final TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        int writtenTimeSeriesCount = 0;
        // One creation time is used for every batch, so all arrays of one write call share it.
        final long creationTime = (defaultCreationTime == Long.MIN_VALUE) ? blobs.newCreationTime() : defaultCreationTime;
        try {
            for (final TimeSeriesArrays uniqueTimeSeriesArraysForSingleQualifierSet : arraysBatchPerTimeSeriesSetAndEnsembleAndEnsembleMember)
                writtenTimeSeriesCount += writeUniqueTimeSeries(uniqueTimeSeriesArraysForSingleQualifierSet, null, buffer, creationTime);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
        }
        return writtenTimeSeriesCount;
    }

    /**
     * Writes one batch of unique arrays and returns how many were counted as written. The workflow
     * descriptor is null when called from write, which makes the preparation step merge new with
     * existing values.
     */
    private int writeUniqueTimeSeries(final TimeSeriesArrays arrays, final WorkflowDescriptor workflowDescriptor,
                                      final TimeSeriesArray<FewsTimeSeriesHeader> scalarBuilderBuffer, final long creationTime) throws Exception {
        // Empty batches return 0 before the creation time assertion runs.
        if (arrays.isEmpty())
            return 0;
        assert (creationTime != Long.MIN_VALUE);
        // Parallel arrays indexed like the batch, filled by the preparation call below: the period
        // to write, stored data inside bridged gaps, and existing data needed for the external
        // table.
        final Period[] originalWritePeriods = new Period[arrays.size()];
        final TimeSeriesArray[] preservedArraysNotBeingOverwritten = new TimeSeriesArray[arrays.size()];
        final TimeSeriesArray[] existingArrays = new TimeSeriesArray[arrays.size()];
        getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate(arrays, workflowDescriptor, originalWritePeriods, preservedArraysNotBeingOverwritten, existingArrays, scalarBuilderBuffer);
        final TimeSeriesValuesAndFlagsTable externalTable = externalTables.getTimeSeriesValuesAndFlagsTable();
        // Only allocated when an external table exists; index k of the new list pairs with index k
        // of the old list.
        final TimeSeriesArrays changedExternalTimeSeriesArrays = externalTable == null ? null : new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        final TimeSeriesArrays oldChangedExternalTimeSeriesArrays = externalTable == null ? null : new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        int writtenTimeSeriesCount = 0;
        for (int i = 0, size = arrays.size(); i < size; i++) {
            final TimeSeriesArray array = arrays.get(i);
            // Combines the new data with the preserved gap data and the write period into the
            // array that is actually stored.
            final TimeSeriesArray arrayToWrite = TimeSeriesViewUtils.getArray(array, originalWritePeriods[i], existingArrays[i], preservedArraysNotBeingOverwritten[i]);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrayToWrite.getHeader();
            final TimeSeriesSet moduleSet = header.getTimeSeriesSet();
            // Such arrays are skipped entirely: not stored, not counted and not added to a
            // transaction.
            if (moduleSet.getModuleInstanceDescriptors().size() > 1 && header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
                continue;
            final int synchLevel = TimeSeriesViewUtils.getSynchLevel(header, defaultSyncLevel, requiredSyncLevel, transactionTimeSeriesHeaders != null && !commitTransaction, runningTaskRunDescriptor);
            // An expiry time on the header wins; Long.MIN_VALUE there means it is derived from the
            // set, sync level and creation time.
            final long expiryTime = header.getExpiryTime() != Long.MIN_VALUE ? header.getExpiryTime() : getExpiryTime(moduleSet, synchLevel, creationTime);
            final boolean temporary = TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime);
            // Temporary data, or data from a temporary creator activity, always goes to the blobs
            // and never to the external table.
            final boolean isDiscardSimulatedArchive = temporary || creatorSystemActivityDescriptor.isTemporary();
            // The blob path is taken when there is no external storage, the external tables are a
            // mirror, the table is missing, the set is not external historical scalar or sample,
            // or the data is temporary. For a mirror with a table and a non-temporary external
            // historical set, the array is written to the blobs and then also falls through to the
            // external table below.
            if (externalTables == ExternalTables.NONE || externalTables.isMirror() || externalTable == null || !moduleSet.isExternalHistoricalScalarOrSample() || isDiscardSimulatedArchive) {
                TimeSeriesViewUtils.logWrittenTimeSeries(runningTaskRunDescriptor, arrays.get(i), headerFactory.getDefaultEnsemble(), !arrayToWrite.isEmpty());
                if (privateWriteTimeSeriesArray(arrayToWrite, expiryTime, creationTime, synchLevel, temporary))
                    writtenTimeSeriesCount++;
                // Arrays that do not go to the external table end here; they join a transaction
                // even when empty.
                if (externalTable == null || !moduleSet.isExternalHistoricalScalarOrSample() || isDiscardSimulatedArchive) {
                    if (transactionTimeSeriesHeaders != null)
                        addToTransaction(arrayToWrite);
                    continue;
                }
            }
            // Empty arrays are not sent to the external table and are not counted or added to a
            // transaction.
            if (arrayToWrite.isEmpty())
                continue;
            if (transactionTimeSeriesHeaders != null)
                addToTransaction(arrayToWrite); // add time series to transaction, but only if there are data
            writtenTimeSeriesCount++;
            // A mirror that does not mirror this sync level still counts the array as written but
            // leaves it out of the external write.
            if (externalTables.isMirror() && !externalTables.isSynchLevelMirrored(synchLevel))
                continue;
            changedExternalTimeSeriesArrays.add(arrayToWrite);
            // The old values are passed alongside the new ones so the external tables can compare
            // them.
            oldChangedExternalTimeSeriesArrays.add(getExistingExternalTimeSeriesArray(header, arrayToWrite.getPeriod(), existingArrays[i]));
        }
        if (externalTable != null && !changedExternalTimeSeriesArrays.isEmpty()) {
            // Time series counted by the external table add to the count; each array headed here
            // was already counted once above.
            writtenTimeSeriesCount += externalTable.write(changedExternalTimeSeriesArrays, oldChangedExternalTimeSeriesArrays, regionConfig);
            // Comments are written when external comments are visible or the tables are a mirror;
            // manual edits only when writing edit actions is enabled.
            if (externalCommentsVisible || externalTables.isMirror())
                if (externalTables.getTimeSeriesCommentsTable() != null)
                    externalTables.getTimeSeriesCommentsTable().write(changedExternalTimeSeriesArrays, oldChangedExternalTimeSeriesArrays, regionConfig);
            if (writeExternalEditActions)
                if (externalTables.getTimeSeriesManualEditsTable() != null)
                    externalTables.getTimeSeriesManualEditsTable().write(changedExternalTimeSeriesArrays, oldChangedExternalTimeSeriesArrays, regionConfig);
            // A change event is fired only when firing is enabled and the tables are not a mirror,
            // with one group mapped from each changed array.
            if (firingChangeEventsEnabled && !externalTables.isMirror())
                blobs.fireChangeEvent((TimeSeriesGroup[]) TimeSeriesGroup.clasz.newArrayFromMapped(changedExternalTimeSeriesArrays, series -> _lambda$writeUniqueTimeSeries$41((TimeSeriesArray) series)));
        }
        return writtenTimeSeriesCount;
    }

    /**
     * When the external tables are not a mirror, the given buffer is returned unchanged, which is
     * null when no existing data was kept for that index. For a mirror, the buffer, or a new empty
     * array if it is null, is cleared and filled from the external values-and-flags table for the
     * given period, so any data already in the buffer is replaced.
     */
    private TimeSeriesArray<FewsTimeSeriesHeader> getExistingExternalTimeSeriesArray(final FewsTimeSeriesHeader header, final Period period, TimeSeriesArray<FewsTimeSeriesHeader> buffer) throws Exception {
        final TimeSeriesArray<FewsTimeSeriesHeader> oldArray = buffer == null ? TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, period, Period.ANY_TIME, Integer.MAX_VALUE, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime()) : buffer;
        if (!externalTables.isMirror())
            return buffer;
        oldArray.clear();
        externalTables.getTimeSeriesValuesAndFlagsTable().read(oldArray, period);
        return oldArray;
    }

    /**
     * Fills the per-index output arrays for one batch. The first pass decides per array whether
     * stored values must be read; the second pass reads them, validates, merges, and sets the
     * actual write period and the preserved gap data. Arrays that need no read are validated
     * against nothing.
     */
    private void getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate(final TimeSeriesArrays arrays,
                                                                                  final WorkflowDescriptor workflowDescriptor,
                                                                                  final Period[] originalWritePeriods,
                                                                                  final TimeSeriesArray<FewsTimeSeriesHeader>[] preservedArraysNotBeingOverwritten,
                                                                                  final TimeSeriesArray<FewsTimeSeriesHeader>[] existingArrays,
                                                                                  final TimeSeriesArray<FewsTimeSeriesHeader> scalarBuilderBuffer) throws Exception {
        final FewsTimeSeriesHeaders existingTimeSeriesHeaders = new FewsTimeSeriesHeaders(arrays.size());
        final boolean[] hasExistingValues = new boolean[arrays.size()];
        final Period[] gapsPeriods = new Period[arrays.size()];
        final Period[] allowedGapsPeriods = new Period[arrays.size()];
        final TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
        for (int i = 0, size = arrays.size(); i < size; i++) {
            final TimeSeriesArray array = arrays.get(i);
            // Defaults: the full array period is written and there is no gap or allowed gap
            // period.
            originalWritePeriods[i] = array.getPeriod();
            gapsPeriods[i] = Period.NEVER;
            allowedGapsPeriods[i] = Period.NEVER;
            // Empty arrays keep these defaults and are not validated.
            if (array.isEmpty())
                continue;
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            // Never saved arrays need no read. An external historical array is trimmed to its
            // non-missing period when that option is on, so a leading or trailing run of missing
            // values is not written.
            if (TimeSeriesViewUtils.isNeverSaved(array)) {
                if (trimMissingsRegularExternalHistoricalWhenOverwritingMissings
                        && header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL)
                    originalWritePeriods[i] = array.getNonMissingPeriod();
                if (validatedOnWrite)
                    validateOnWrite(array, null);
                continue;
            }
            // Only types with an external forecast time use the array's forecast time; others pass
            // Long.MIN_VALUE.
            final long forecastStartTime = header.getTimeSeriesType().hasExternalForecastTime() ? array.getForecastTime() : Long.MIN_VALUE;
            // period of the existing blobs this array can be merged with
            final Period existingPeriod = getMergeableBlobPeriod(header, forecastStartTime);
            allowedGapsPeriods[i] = existingPeriod;
            // Simulated or temporary arrays that shadow the mergeable period are only validated;
            // every other array gets a gap and preserved period check.
            if (!header.getTimeSeriesType().isSimulatedOrTemporary() || !TimeSeriesViewUtils.isShadowing(array, existingPeriod)) {
                // Coverages never bridge a gap; otherwise the bridgeable gap between the array and
                // the mergeable period is computed with the limit 10000.
                gapsPeriods[i] = array.isCoverage() ? Period.NEVER : TimeSeriesViewUtils.getBridgeableGap(array.getPeriod(), existingPeriod, array.getTimeStep(), 10000);
                final ValidationRuleSets validationRuleSets = validatedOnWrite ? regionConfig.getValidationRuleSets() : ValidationRuleSets.NONE;
                final Period preservedPeriod = TimeSeriesViewUtils.getExistingValuesPeriod(array, gapsPeriods[i], onlyModifiedPartOfExternalArraysStored || timeSeriesValuesAndFlagsTable != null, validationRuleSets, geometryAndRelationPeriod);
                // No preserved period means nothing stored needs reading, so the array is
                // validated alone.
                if (preservedPeriod == Period.NEVER) {
                    if (validatedOnWrite)
                        validateOnWrite(array, null);
                    continue;
                }
                assert !header.getTimeSeriesType().hasExternalForecastTime() || forecastStartTime != Long.MIN_VALUE;
                // Headers are added only for marked arrays and in array order, which lets the
                // second pass walk them with a single running index.
                existingTimeSeriesHeaders.add(((FewsTimeSeriesHeader) array.getHeader()).createHistoryDescriptor(preservedPeriod, preservedPeriod, forecastStartTime));
                hasExistingValues[i] = true;
            } else if (validatedOnWrite) {
                validateOnWrite(array, null);
            }
        }
        // Nothing to read, so the blobs are not touched at all.
        if (existingTimeSeriesHeaders.isEmpty())
            return;
        final TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(existingTimeSeriesHeaders, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);
        long start = System.nanoTime();
        // The reference count raised here is lowered again in the finally block, even if reading
        // fails.
        TimeSeriesBlob[] existingBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        try {
            final RowIdSet rowIdsAlreadyLoaded = TimeSeriesBlob.getRowIdSet(existingBlobs);
            final IntSet timeSeriesGroupsAlreadyLoaded = TimeSeriesBlob.getTimeSeriesGroups(existingBlobs);
            final boolean allExistingBlobsAreInCache = blobs.loadWhenNotExceedingCacheSize(existingBlobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
            // When all existing blobs fit in the cache every header counts as loaded; otherwise -1
            // makes the first marked array, at index 0, call loadNextHeaders, which returns the
            // next limit.
            int geometriesLimit = allExistingBlobsAreInCache ? Integer.MAX_VALUE : -1;
            int historicalHeaderIndex = 0;
            for (int i = 0, size = arrays.size(); i < size; i++) {
                if (!hasExistingValues[i])
                    continue;
                final TimeSeriesArray array = arrays.get(i);
                if (historicalHeaderIndex > geometriesLimit)
                    geometriesLimit = loadNextHeaders(existingTimeSeriesHeaders, historicalHeaderIndex, rowIdsAlreadyLoaded, timeSeriesGroupsAlreadyLoaded, timeSeriesQueries);
                final FewsTimeSeriesHeader fewsTimeSeriesHeader = existingTimeSeriesHeaders.get(historicalHeaderIndex++);
                final boolean oldRemoveDeletedOnRead = this.removeDeletedOnRead;
                final boolean oldUnreliablesVisible = this.unreliablesVisible;
                final TimeSeriesArray existingArray;
                try { // read the existing values, including deleted and unreliable ones
                    this.removeDeletedOnRead = false;
                    this.unreliablesVisible = true;
                    // The last flag is true while the limit is still above the incremented header
                    // index, i.e. while this header's geometry counts as loaded.
                    existingArray = privateRead(fewsTimeSeriesHeader, fewsTimeSeriesHeader.getLocation(), fewsTimeSeriesHeader.getQualifierSetId(), workflowDescriptor, rowIdsAlreadyLoaded, timeSeriesGroupsAlreadyLoaded, timeSeriesQueries, geometriesLimit > historicalHeaderIndex, null, scalarBuilderBuffer, SystemActivityDescriptor.NONE);
                } finally {
                    this.removeDeletedOnRead = oldRemoveDeletedOnRead;
                    this.unreliablesVisible = oldUnreliablesVisible;
                }
                // If the read left any needed blobs, the header's sync level is checked against
                // that of the first one.
                if (neededBlobsSize > 0)
                    checkSyncLevelConsistency(fewsTimeSeriesHeader, neededBlobs[0].getSynchLevel());
                if (validatedOnWrite)
                    validateOnWrite(array, existingArray);
                if (logInfoAboutModifiedPart)
                    TimeSeriesViewUtils.compareArraysAndLogInfo(array, existingArray);
                // Merging only happens without a workflow descriptor; from write it always runs.
                if (workflowDescriptor == null) {
                    final boolean changed = TimeSeriesUtils.mergeNewWithExisting(array, existingArray, preservePersistentValues,
                            creatorSystemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION,
                            preservePersistentFlagsAndComments, preserveExistingValueWhenOverwrittenWithCompletedMissing, preserveFlagSourceColumns, activeFlagSourceColumn.getStorageKey(), defaultFlagSource);
                    if (changed && !logInfoAboutModifiedPart && log.isDebugEnabled())
                        log.debug("Imported values (marked as original) are changed compared to the previously imported values (also marked as original). This can indicate that two external time series are mapped to one internal time series\n" + fewsTimeSeriesHeader.getTimeSeriesGroup() + " " + array.getChangedPeriod(existingArray, Period.ANY_TIME));
                }
                final Period gapPeriod = gapsPeriods[i];
                // Independent parts are rewritten only when validation on write is on and the
                // default sync level is not 5.
                final boolean reWriteIndependentPartOfArrays = defaultSyncLevel != 5 && validatedOnWrite;
                final Period actualWritePeriod = TimeSeriesViewUtils.getWritePeriod(array, existingArray, gapPeriod, allowedGapsPeriods[i], onlyModifiedPartOfExternalArraysStored || timeSeriesValuesAndFlagsTable != null, trimMissingsRegularExternalHistoricalWhenOverwritingMissings, systemTime, reWriteIndependentPartOfArrays, logWarningWhenOverwritingNonMissingWithMissing, runningTaskRunDescriptor);
                // Replaces the period set in the first pass; writeUniqueTimeSeries cuts the
                // written array to it.
                originalWritePeriods[i] = actualWritePeriod;
                final TimeSeriesSet moduleSet = fewsTimeSeriesHeader.getTimeSeriesSet();
                // Irregular series that only store changes keep their existing data, as do
                // external historical scalar or sample sets with an external table; for the rest
                // existingArrays stays null.
                final boolean onlyStoringChangesInArchive = fewsTimeSeriesHeader.getTimeStep() == IrregularTimeStep.INSTANCE && TimeSeriesViewUtils.onlyChangesStored(array, onlyModifiedPartOfExternalArraysStored);
                if ((timeSeriesValuesAndFlagsTable != null && moduleSet.isExternalHistoricalScalarOrSample()) || onlyStoringChangesInArchive)
                    existingArrays[i] = existingArray.subArray(actualWritePeriod);
                // Without a bridged gap there is nothing to preserve, so the preserved entry stays
                // null.
                if (gapPeriod == Period.NEVER)
                    continue;
                if (workflowDescriptor == null)
                    preservedArraysNotBeingOverwritten[i] = existingArray.subArray(gapPeriod);
                else {
                    // With a workflow descriptor, the gap data is read again for the gap period
                    // only, without the descriptor, instead of being cut from the array read
                    // above.
                    preservedArraysNotBeingOverwritten[i] = privateRead(fewsTimeSeriesHeader.createCopyNewViewPeriod(gapPeriod), fewsTimeSeriesHeader.getLocation(), fewsTimeSeriesHeader.getQualifierSetId(), null, rowIdsAlreadyLoaded,
                            timeSeriesGroupsAlreadyLoaded, timeSeriesQueries, geometriesLimit > historicalHeaderIndex, null, scalarBuilderBuffer, SystemActivityDescriptor.NONE);
                }
            }
        } finally {
            // Nulls the blob references, resets the scratch size and clears the cache before
            // lowering the reference counts, so no state of this batch leaks into the next one.
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            start = System.nanoTime();
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(existingBlobs);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        }
    }

}
