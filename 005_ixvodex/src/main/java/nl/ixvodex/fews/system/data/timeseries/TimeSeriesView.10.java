/*
 * Writes a batch of time series arrays either into blobs or into an external values-and-flags
 * table. writeUniqueTimeSeries first calls
 * getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate. For each array already saved
 * before, that method reads the stored data, validates against it, merges preserved values and
 * flags, and fills parallel arrays with write periods, gap contents and existing data. The write
 * loop then routes each array to blobs or to a batch for the external table, and the batch is
 * written once after the loop. getMergeableBlobPeriod and isTimeMergeable decide whether an
 * existing blob may be extended; the flags and transaction map are state shared by all these
 * steps.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Map;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.tables.external.TimeSeriesValuesAndFlagsTable;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mutable preference flags are read by each write, next to final references to the stores, the
 * region configuration, the creating activity and the running task run.
 */
public class TimeSeriesView {
    private static final Logger log = LogManager.getLogger();
    /**
     * This is passed, or-ed with the presence of an external values table, to the existing-values
     * and write-period calculations, so with such a table it behaves as true whatever its own
     * value.
     */
    private boolean onlyModifiedPartOfExternalArraysStored = true;
    /**
     * This and the next five preserve flags go unchanged into TimeSeriesUtils.mergeNewWithExisting
     * when new values are merged with stored ones.
     */
    private boolean preservePersistentValues = false;
    private boolean preservePersistentFlags = false;
    private boolean preservePersistentComments = false;
    private boolean preserveExistingValueWhenOverwrittenWithCompletedMissing = true;
    /**
     * When true, an EXTERNAL_HISTORICAL array that was never saved has its write period narrowed
     * to its non-missing period; the flag is also passed to getWritePeriod.
     */
    private boolean trimMissingsRegularExternalHistoricalWhenOverwritingMissings = true;
    private boolean preserveFlagSourceColumns = true;
    /**
     * This and unreliablesVisible are overridden while existing data is read for merging, and
     * restored in a finally block.
     */
    private boolean removeDeletedOnRead = true;
    /**
     * Controls the validateOnWrite calls, selects the region's validation rule sets or
     * ValidationRuleSets.NONE, and enables write-period warnings.
     */
    private boolean validatedOnWrite = true;
    private boolean logWarningWhenOverwritingNonMissingWithMissing = false;
    private boolean unreliablesVisible = true;
    private boolean temporaryAlwaysVisible = false;
    private boolean externalCommentsVisible = true;
    private boolean writeExternalEditActions = false;
    /**
     * When non-null, mergeNewWithExisting returns before merging anything.
     */
    private WorkflowDescriptor singleWorkflowDescriptor = null;
    private boolean firingChangeEventsEnabled = true;
    /**
     * Filled by loadWhenNotExceedingCacheSize during the read of existing data and emptied in that
     * read's finally block.
     */
    private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Only entry 0 is read here: after each privateRead, a positive neededBlobsSize makes its sync
     * level get checked against the header.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * Non-null means a transaction is open. Unless commitTransaction is set, writes are then
     * deferred, treated as temporary and added to the transaction. It also decides which blobs
     * isTimeMergeable accepts.
     */
    private Map<QuadKey<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Long>, FewsTimeSeriesHeader> transactionTimeSeriesHeaders = null;
    private boolean logInfoAboutModifiedPart = false;

    private final TaskRunDescriptors taskRunDescriptors;
    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final long systemTime;
    private Period geometryAndRelationPeriod = null;

    /**
     * Both sync levels go to getSynchLevel. A defaultSyncLevel of 5 also turns off write-period
     * warnings.
     */
    private int defaultSyncLevel = -1;
    private int requiredSyncLevel = -1;
    private boolean commitTransaction = false;

    /**
     * The storage key of this column and defaultFlagSource are passed to every merge of new with
     * existing values.
     */
    private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
    private byte defaultFlagSource = 0;

    /**
     * Returns a count built from three sources: each array that privateWriteTimeSeriesArray
     * reports as written, each non-empty array taking the external route, and the value returned
     * by the table's batch write.
     */
    private int writeUniqueTimeSeries(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, WorkflowDescriptor dataFeedDescriptor, TimeSeriesArray<TimeSeriesHeader> memoryTimeSeriesArrays, long creationTime) throws Exception {
        // An empty batch returns 0 without reading or writing any store.
        if (timeSeriesArrays.isEmpty()) return 0;
        assert creationTime != Long.MIN_VALUE;

        // These three arrays are indexed like timeSeriesArrays and are filled by the helper call
        // below; entries left null mean no removal part or no existing data.
        Period writePeriods[] = new Period[timeSeriesArrays.size()];
        TimeSeriesArray<FewsTimeSeriesHeader>[] removalPeriods = new TimeSeriesArray[timeSeriesArrays.size()];
        TimeSeriesArray<FewsTimeSeriesHeader>[] existingTimeSeriesArrays = new TimeSeriesArray[timeSeriesArrays.size()];

        getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate(timeSeriesArrays, dataFeedDescriptor, writePeriods, removalPeriods, existingTimeSeriesArrays, memoryTimeSeriesArrays);

        TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
        // The batches exist only when a values table exists; the code that adds to them can only
        // run in that case.
        @SuppressWarnings({"unchecked", "rawtypes"})
        TimeSeriesArrays<FewsTimeSeriesHeader> writeToExternalTableTimeSeriesArrays = timeSeriesValuesAndFlagsTable == null ? null : new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        @SuppressWarnings({"unchecked", "rawtypes"})
        TimeSeriesArrays<FewsTimeSeriesHeader> existingExternalTimeSeriesArrays = timeSeriesValuesAndFlagsTable == null ? null : new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());

        int writtenTimeSeriesGroupCount = 0;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            // The stored array is built from the new array together with the write period, the
            // existing data and the gap contents computed for the same index.
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = TimeSeriesViewUtils.getArray(timeSeriesArrays.get(i), writePeriods[i], existingTimeSeriesArrays[i], removalPeriods[i]);
            FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
            TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();

            // skip headers without a module instance when the set has more than one module instance
            if (timeSeriesSet.getModuleInstanceDescriptors().size() > 1 && header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
                continue;

            // Deferral of a transaction is passed along so that it can affect the sync level.
            int synchLevel = TimeSeriesViewUtils.getSynchLevel(header, defaultSyncLevel, requiredSyncLevel, transactionTimeSeriesHeaders != null && !commitTransaction, runningTaskRunDescriptor);
            // Long.MIN_VALUE means the header carries no expiry, so one is derived from the set,
            // the sync level and the creation time.
            long expiryTime = header.getExpiryTime() == Long.MIN_VALUE ? getExpiryTime(timeSeriesSet, synchLevel, creationTime) : header.getExpiryTime();
            boolean deferCommit = transactionTimeSeriesHeaders != null && !commitTransaction;
            // Deferred writes count as temporary, so they always go into blobs rather than the
            // external table.
            boolean isTemporary = TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime) || deferCommit;
            boolean writeIntoBlobs = isTemporary || creatorSystemActivityDescriptor.isTemporary();
            boolean externalTableActive = externalTables != ExternalTables.NONE;
            // The external table is used only for external historical scalar or sample sets that
            // are written permanently, and never in mirror mode.
            boolean writeIntoExternalTable = externalTableActive && !externalTables.isMirror() && timeSeriesValuesAndFlagsTable != null && timeSeriesSet.isExternalHistoricalScalarOrSample() && !writeIntoBlobs;

            // In mirror mode, or with ExternalTables.NONE, a qualifying array is written to blobs
            // and then falls through to the external block below. It may therefore be counted
            // twice: once here and once at the increment further down.
            if (!writeIntoExternalTable) { // write into blobs
                TimeSeriesViewUtils.logWrittenTimeSeries(runningTaskRunDescriptor, timeSeriesArrays.get(i), headerFactory.getDefaultEnsemble(), !timeSeriesArray.isEmpty());
                if (privateWriteTimeSeriesArray(timeSeriesArray, expiryTime, creationTime, synchLevel, isTemporary)) {
                    writtenTimeSeriesGroupCount++;
                }
                // Arrays with no external handling leave the loop here, so the transaction
                // receives each array at most once.
                if (timeSeriesValuesAndFlagsTable == null || !timeSeriesSet.isExternalHistoricalScalarOrSample() || writeIntoBlobs) {
                    if (transactionTimeSeriesHeaders != null) {
                        addToTransaction(timeSeriesArray);
                    }
                    continue;
                }
            }
            // Empty arrays on the external route are neither counted nor batched.
            if (!timeSeriesArray.isEmpty()) {
                if (transactionTimeSeriesHeaders != null) {
                    addToTransaction(timeSeriesArray);
                }
                writtenTimeSeriesGroupCount++;

                // In mirror mode only arrays whose sync level is mirrored are batched.
                if (!externalTables.isMirror() || externalTables.isSynchLevelMirrored(synchLevel)) {
                    writeToExternalTableTimeSeriesArrays.add(timeSeriesArray);
                    // The existing external array is added at the same position as the new one,
                    // keeping the two batches paired by index.
                    existingExternalTimeSeriesArrays.add(getExistingExternalTimeSeriesArray(header, timeSeriesArray.getPeriod(), existingTimeSeriesArrays[i]));
                }
            }
        }
        if (timeSeriesValuesAndFlagsTable != null && !writeToExternalTableTimeSeriesArrays.isEmpty()) {
            // The table writes the whole batch at once, and its return value is added to the
            // count.
            writtenTimeSeriesGroupCount += timeSeriesValuesAndFlagsTable.write(writeToExternalTableTimeSeriesArrays, existingExternalTimeSeriesArrays, regionConfig);
            // Comments are written when external comments are visible, or always in mirror mode.
            if (externalCommentsVisible || externalTables.isMirror()) {
                if (externalTables.getTimeSeriesCommentsTable() != null) {
                    externalTables.getTimeSeriesCommentsTable().write(writeToExternalTableTimeSeriesArrays, existingExternalTimeSeriesArrays, regionConfig);
                }
            }
            if (writeExternalEditActions) {
                if (externalTables.getTimeSeriesManualEditsTable() != null) {
                    externalTables.getTimeSeriesManualEditsTable().write(writeToExternalTableTimeSeriesArrays, existingExternalTimeSeriesArrays, regionConfig);
                }
            }
            // Change events name the time series groups of the batched arrays; mirror mode fires
            // none.
            if (firingChangeEventsEnabled && !externalTables.isMirror()) {
                blobs.fireChangeEvent(TimeSeriesGroup.clasz.newArrayFromMapped(writeToExternalTableTimeSeriesArrays, timeSeriesArray -> ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTimeSeriesGroup()));
            }
        }
        return writtenTimeSeriesGroupCount;
    }

    /**
     * With no existing array, an empty one is created over the period, which needs
     * geometryAndRelationPeriod to be set. Outside mirror mode the argument is returned as given.
     * In mirror mode the array is filled from the values table for the period.
     */
    private TimeSeriesArray<FewsTimeSeriesHeader> getExistingExternalTimeSeriesArray(FewsTimeSeriesHeader header, Period period, TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) throws Exception {
        TimeSeriesArray<FewsTimeSeriesHeader> existingTimeSeriesArray = timeSeriesArray;
        if (existingTimeSeriesArray == null) {
            existingTimeSeriesArray = TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, period, Period.ANY_TIME, Integer.MAX_VALUE, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime(), false);
        }
        if (!externalTables.isMirror()) return timeSeriesArray;

        // Clearing first makes the array hold only what the table returns for the period.
        existingTimeSeriesArray.clear(); // clear any values and flags before reading
        externalTables.getTimeSeriesValuesAndFlagsTable().read(existingTimeSeriesArray, period);
        return existingTimeSeriesArray;
    }

    /**
     * Merges only when no single workflow descriptor is set. The debug message is logged only when
     * logInfoAboutModifiedPart is on, the merge changed something and debug logging is enabled.
     */
    private void mergeNewWithExisting(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, FewsTimeSeriesHeader timeSeriesArrays, TimeSeriesArray<FewsTimeSeriesHeader> existingTimeSeriesArray) {
        if (singleWorkflowDescriptor != null)
            return;

        boolean changed = TimeSeriesUtils.mergeNewWithExisting(timeSeriesArray, existingTimeSeriesArray, preservePersistentValues, creatorSystemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION, preservePersistentFlags, preservePersistentComments, preserveExistingValueWhenOverwrittenWithCompletedMissing, preserveFlagSourceColumns, activeFlagSourceColumn.getStorageKey(), defaultFlagSource);
        if (!logInfoAboutModifiedPart) return;
        if (!changed) return;
        if (!log.isDebugEnabled()) return;

        String message = "Imported values (marked as original) are changed compared to the previously imported values (also marked as original). This can indicate that two external time series are mapped to one internal time series%n%s %s";
        log.debug(message, timeSeriesArrays.getTimeSeriesGroup(), timeSeriesArray.getChangedPeriod(existingTimeSeriesArray, Period.ANY_TIME));
    }

    /**
     * Works in two passes. The first pass decides, for each array, whether stored data must be
     * read, and queues one history header per such array. The second pass reads the existing data,
     * validates and merges against it, and fills the caller's parallel arrays.
     */
    private void getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate(TimeSeriesArrays<FewsTimeSeriesHeader> newTimeSeriesArrays, WorkflowDescriptor dataFeedDescriptor, Period writePeriods[], TimeSeriesArray<FewsTimeSeriesHeader>[] removalPeriods, TimeSeriesArray<FewsTimeSeriesHeader>[] existingTimeSeriesArrays, TimeSeriesArray<TimeSeriesHeader> scalarValueList) throws Exception {
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(newTimeSeriesArrays.size());
        boolean needToReadBlob[] = new boolean[newTimeSeriesArrays.size()];
        Period gaps[] = new Period[newTimeSeriesArrays.size()];
        Period mergeablePeriods[] = new Period[newTimeSeriesArrays.size()];

        TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();

        for (int i = 0, n = newTimeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = newTimeSeriesArrays.get(i);

            // These defaults stand for arrays that need no read: they keep their own period, with
            // no gap and no mergeable period.
            writePeriods[i] = timeSeriesArray.getPeriod();
            gaps[i] = Period.NEVER;
            mergeablePeriods[i] = Period.NEVER;
            if (timeSeriesArray.isEmpty()) continue;

            FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
            if (TimeSeriesViewUtils.isNeverSaved(timeSeriesArray)) {
                if (trimMissingsRegularExternalHistoricalWhenOverwritingMissings && header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL)
                    writePeriods[i] = timeSeriesArray.getNonMissingPeriod();
                if (validatedOnWrite) {
                    validateOnWrite(timeSeriesArray, null);
                }
            } else {
                // The forecast time is needed only for types with an external forecast time and is
                // Long.MIN_VALUE otherwise, as the assertion further down expects.
                long forecastTime = header.getTimeSeriesType().hasExternalForecastTime() ? timeSeriesArray.getForecastTime() : Long.MIN_VALUE;
                Period mergeablePeriod = getMergeableBlobPeriod(header, forecastTime);
                mergeablePeriods[i] = mergeablePeriod;
                // Simulated or temporary arrays that shadow the mergeable blob period are
                // validated alone, without reading stored data.
                if (header.getTimeSeriesType().isSimulatedOrTemporary() && TimeSeriesViewUtils.isShadowing(timeSeriesArray, mergeablePeriod)) {
                    if (validatedOnWrite) {
                        validateOnWrite(timeSeriesArray, null);
                    }
                } else {
                    // Coverage arrays never bridge a gap; other arrays may get a gap between their
                    // own period and the mergeable blob period.
                    Period gapPeriod = timeSeriesArray.isCoverage() ? Period.NEVER : TimeSeriesViewUtils.getBridgeableGap(timeSeriesArray.getPeriod(), mergeablePeriod, timeSeriesArray.getTimeStep(), 10000);
                    gaps[i] = gapPeriod;
                    ValidationRuleSets validationRuleSets = validatedOnWrite ? regionConfig.getValidationRuleSets() : ValidationRuleSets.NONE;
                    Period existingValuesPeriod = TimeSeriesViewUtils.getExistingValuesPeriod(timeSeriesArray, gapPeriod, onlyModifiedPartOfExternalArraysStored || timeSeriesValuesAndFlagsTable != null, validationRuleSets, geometryAndRelationPeriod);
                    // Period.NEVER means there is nothing stored to read, so validation runs
                    // without existing data.
                    if (existingValuesPeriod == Period.NEVER) {
                        if (validatedOnWrite) {
                            validateOnWrite(timeSeriesArray, null);
                        }
                    } else {
                        assert !header.getTimeSeriesType().hasExternalForecastTime() || forecastTime != Long.MIN_VALUE;
                        // Headers are appended in the order of flagged arrays. The second pass
                        // consumes them in the same order, so a header and its needToReadBlob flag
                        // must always be set together.
                        headers.add(header.createHistoryDescriptor(existingValuesPeriod, existingValuesPeriod, forecastTime));
                        needToReadBlob[i] = true;
                    }
                }
            }
        }
        // When no array needs stored data, the blobs are never referenced or loaded.
        if (headers.isEmpty()) return;

        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible, taskRunDescriptors.containsAnyFromArchive());
        ElapsedTime readElapsedTime = ElapsedTime.start();
        // Every reference taken here is released in the finally block, even when reading fails.
        TimeSeriesBlob[] currentBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        try {
            RowIdSet rowIdFilter = TimeSeriesBlob.getRowIdSet(currentBlobs);
            IntSet timeSeriesGroupFilter = TimeSeriesBlob.getTimeSeriesGroups(currentBlobs);
            boolean fillCache = blobs.loadWhenNotExceedingCacheSize(currentBlobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, readElapsedTime);

            // If the cache holds everything, loadNextHeaders is never called. Otherwise -1 forces
            // a load at the first flagged array. For example, if that load returns 3, headers 0 to
            // 3 are read from it and header 4 triggers the next load.
            int maxSyncHeadersIndex = fillCache ? Integer.MAX_VALUE : -1;
            int headerIndex = 0;
            for (int i = 0, n = newTimeSeriesArrays.size(); i < n; i++) {
                if (needToReadBlob[i]) {
                    TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = newTimeSeriesArrays.get(i);
                    if (headerIndex > maxSyncHeadersIndex) {
                        maxSyncHeadersIndex = loadNextHeaders(headers, headerIndex, rowIdFilter, timeSeriesGroupFilter, timeSeriesQueries);
                    }
                    FewsTimeSeriesHeader header = headers.get(headerIndex++);
                    // Deleted and unreliable values are temporarily made visible, so the merge and
                    // the write period see everything that is stored.
                    boolean removeDeletedOnRead = this.removeDeletedOnRead;
                    boolean unreliablesVisible = this.unreliablesVisible;
                    TimeSeriesArray<FewsTimeSeriesHeader> existingTimeSeriesArray;
                    try {
                        this.removeDeletedOnRead = false;
                        this.unreliablesVisible = true;
                        // The flag passed is true while loaded headers remain after the current
                        // one, because headerIndex was already advanced.
                        existingTimeSeriesArray = privateRead(header, header.getLocation(), header.getQualifierSetId(), dataFeedDescriptor, rowIdFilter, timeSeriesGroupFilter, timeSeriesQueries, maxSyncHeadersIndex > headerIndex, null, scalarValueList, SystemActivityDescriptor.NONE);
                    } finally {
                        this.removeDeletedOnRead = removeDeletedOnRead;
                        this.unreliablesVisible = unreliablesVisible;
                    }
                    if (neededBlobsSize > 0) {
                        checkSyncLevelConsistency(header, neededBlobs[0].getSynchLevel());
                    }
                    if (validatedOnWrite) {
                        validateOnWrite(timeSeriesArray, existingTimeSeriesArray);
                    }
                    if (logInfoAboutModifiedPart) {
                        TimeSeriesViewUtils.compareArraysAndLogInfo(timeSeriesArray, existingTimeSeriesArray);
                    }
                    // Values are merged only when no data feed descriptor was given.
                    if (dataFeedDescriptor == null) {
                        boolean changed = TimeSeriesUtils.mergeNewWithExisting(timeSeriesArray, existingTimeSeriesArray, preservePersistentValues, creatorSystemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION, preservePersistentFlags, preservePersistentComments, preserveExistingValueWhenOverwrittenWithCompletedMissing, preserveFlagSourceColumns, activeFlagSourceColumn.getStorageKey(), defaultFlagSource);
                        if (!logInfoAboutModifiedPart && changed && log.isDebugEnabled()) {
                            String message = "Imported values (marked as original) are changed compared to the previously imported values (also marked as original). This can indicate that two external time series are mapped to one internal time series%n%s %s";
                            log.debug(message, header.getTimeSeriesGroup(), timeSeriesArray.getChangedPeriod(existingTimeSeriesArray, Period.ANY_TIME));
                        }
                    }

                    Period gapPeriod = gaps[i];
                    boolean logWarnings = defaultSyncLevel != 5 && validatedOnWrite;
                    Period writePeriod = TimeSeriesViewUtils.getWritePeriod(timeSeriesArray, existingTimeSeriesArray, gapPeriod, mergeablePeriods[i], onlyModifiedPartOfExternalArraysStored || timeSeriesValuesAndFlagsTable != null, trimMissingsRegularExternalHistoricalWhenOverwritingMissings, systemTime, logWarnings, logWarningWhenOverwritingNonMissingWithMissing, runningTaskRunDescriptor);
                    writePeriods[i] = writePeriod;

                    TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
                    boolean irregularStoreChangesOnly = header.getTimeStep() == IrregularTimeStep.INSTANCE && TimeSeriesViewUtils.onlyChangesStored(timeSeriesArray, onlyModifiedPartOfExternalArraysStored);
                    // The && binds first: existing data is trimmed to the write period for
                    // external historical sets with a values table, or for irregular series that
                    // store only changes.
                    if (timeSeriesValuesAndFlagsTable != null && timeSeriesSet.isExternalHistoricalScalarOrSample() || irregularStoreChangesOnly) {
                        existingTimeSeriesArrays[i] = existingTimeSeriesArray.subArray(writePeriod);
                    }
                    if (gapPeriod != Period.NEVER) {
                        // Without a data feed, the gap is cut out of the data already read;
                        // otherwise it is read again over the gap period with no descriptor.
                        if (dataFeedDescriptor == null)
                            removalPeriods[i] = existingTimeSeriesArray.subArray(gapPeriod);
                        else {
                            removalPeriods[i] = privateRead(header.createCopyNewViewPeriod(gapPeriod), header.getLocation(), header.getQualifierSetId() , null, rowIdFilter, timeSeriesGroupFilter, timeSeriesQueries, maxSyncHeadersIndex > headerIndex, null, scalarValueList, SystemActivityDescriptor.NONE);
                        }
                    }
                }
            }
        } finally {
            ElapsedTime clearElapsedTime = ElapsedTime.start();
            // The cache is always emptied before the blob references are released, on success or
            // failure.
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(currentBlobs);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, clearElapsedTime);
        }
    }

    /**
     * Returns null for irregular time steps. Returns Period.NEVER when there is no resolved group,
     * no cancelable blob, or the blob is not mergeable. Otherwise it checks sync-level consistency
     * and returns the blob's period.
     */
    private Period getMergeableBlobPeriod(FewsTimeSeriesHeader header, long forecastTime) {
        if (header.getTimeStep() == IrregularTimeStep.INSTANCE) return null;

        TimeSeriesGroup resolvedTimeSeriesGroup = header.getResolvedTimeSeriesGroup();
        if (resolvedTimeSeriesGroup == null) return Period.NEVER;

        TimeSeriesBlob ancestorBlob = blobs.getCancelableBlob(resolvedTimeSeriesGroup, header.getModuleInstanceDescriptor(), header.getEnsembleMember(), forecastTime, creatorSystemActivityDescriptor);
        if (ancestorBlob == null) return Period.NEVER;
        if (!isTimeMergeable(ancestorBlob)) return Period.NEVER;

        checkSyncLevelConsistency(header, ancestorBlob.getSynchLevel());
        return ancestorBlob.getPeriod();
    }

    private boolean isTimeMergeable(TimeSeriesBlob blob) {
        // The blob's committed state must match the transaction state. For example, an uncommitted
        // blob with no open transaction gives true == true and is rejected, while a committed blob
        // passes.
        if (blob.isUncommitted() == (transactionTimeSeriesHeaders == null)) return false;
        // Uses a reference comparison, so only the very same activity descriptor instance
        // qualifies.
        if (blob.getSystemActivityDescriptor() != creatorSystemActivityDescriptor) return false;
        // Blobs at or above either size limit are not extended; each limit is compared as given.
        if (blob.getSize() >= 262144L) return false;
        if (blob.getUnsavedBytesSegmentsSize() >= 3407872L) return false;

        TimeSeriesGroup tsGroup = blob.getTimeSeriesGroup();
        // Only groups without an encoded cycle are time-mergeable.
        return tsGroup.getEncodedCycle() == null;
    }
}
