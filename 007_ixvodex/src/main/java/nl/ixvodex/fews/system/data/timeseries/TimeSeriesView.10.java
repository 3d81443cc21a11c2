/*
 * Writes time series arrays into a blob store and validates them against the region's validation
 * rule sets. A write checks that a simulated series may be written by the creating module
 * instance, registers the module run, and splits arrays over 256 KiB into parts. A single-part
 * array is first merged into the previous cancelable blob for the same group, module instance,
 * ensemble member and forecast time; new blobs are added only if that fails. Validation converts
 * arrays where needed, prepends history read from blobs whose reference counters are held for the
 * whole pass, applies each matching rule set, trims the history off and copies flags back to the
 * caller's arrays. The transaction headers, the blob cache and the neededBlobs buffer are state
 * shared across these calls.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {

    private static final Logger log = LogManager.getLogger();

    /**
     * Per-thread scalar buffer: validate takes it with getBuffer and returns it in a finally
     * block, so later calls on the same thread reuse one instance.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    private final TimeSeriesBlobs blobs;
    private final TimeSeriesHeaderFactory headerFactory;
    private final ValidationController validationController = new ValidationController();
    private final RegionConfig regionConfig;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * Period passed to every validation rule set lookup; it stays null until something assigns it.
     */
    private Period geometryAndRelationPeriod = null;
    private boolean temporaryAlwaysVisible = false;
    private boolean firingChangeEventsEnabled = true;
    private final ModuleRunDescriptors moduleRunDescriptors;
    /**
     * Holds blob data loaded by loadWhenNotExceedingCacheSize during one privateValidate pass; it
     * is cleared in that pass's finally block.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

    /**
     * Growable buffer whose logical length is neededBlobsSize; privateValidate nulls the used
     * slots and resets the size after every pass so no blob references outlive the call.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * Non-null while a transaction is running; this decides which blobs count as mergeable and is
     * passed to the sync level calculation.
     */
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
    /**
     * While any amalgamate blobs have been read, checkSyncLevelConsistency returns without
     * checking.
     */
    private int amalgamateBlobsRead = 0;

    /**
     * Long.MIN_VALUE means unset, so getExpiryTimeSpanMillis falls through to the store default.
     */
    private long defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
    /**
     * A value of -1 is passed unchanged to TimeSeriesViewUtils.getSynchLevel, as is
     * requiredSyncLevel.
     */
    private int defaultSyncLevel = -1;
    private int requiredSyncLevel = -1;

    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;

    /**
     * Returns null for irregular time steps and Period.NEVER when there is no resolved group, no
     * previous blob or the blob cannot be merged. Otherwise it warns on a sync level mismatch and
     * returns the previous blob's period.
     */
    private Period getMergeableBlobPeriod(final FewsTimeSeriesHeader header, final long forecastTime) {
        if (header.getTimeStep() == IrregularTimeStep.INSTANCE) return null;
        final TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroup();
        if (timeSeriesGroup == null) return Period.NEVER;
        final TimeSeriesBlob previousBlob = blobs.getCancelableBlob(timeSeriesGroup, header.getModuleInstanceDescriptor(), header.getEnsembleMember(), forecastTime, creatorSystemActivityDescriptor);
        if (previousBlob == null) return Period.NEVER;
        if (!isTimeMergeable(previousBlob)) return Period.NEVER;
        checkSyncLevelConsistency(header, previousBlob.getSynchLevel());
        return previousBlob.getPeriod();
    }

    /**
     * The first test rejects a blob whose uncommitted state does not match the transaction state.
     * For example, with a transaction running, a committed blob gives false == false and is
     * rejected, while an uncommitted one passes.
     */
    private boolean isTimeMergeable(final TimeSeriesBlob blob) {
        // only merge blobs that are uncommitted exactly when a transaction is running
        if (blob.isUncommitted() == (transactionTimeSeriesHeaders == null)) return false;
        // Only blobs created by this view's system activity are merged; the comparison is by
        // reference.
        if (blob.getSystemActivityDescriptor() != creatorSystemActivityDescriptor) return false;
        // Same 256 KiB limit that privateWriteTimeSeriesArray uses when splitting arrays into
        // parts.
        if (blob.getSize() >= 256 * 1024L) return false;
        // Blobs whose group has an encoded cycle are never merged.
        return blob.getTimeSeriesGroup().getEncodedCycle() == null;
    }

    /**
     * Only logs a warning; it never throws and never stops the write. Equal levels, temporary
     * types and the listed level combinations pass silently.
     */
    private void checkSyncLevelConsistency(final FewsTimeSeriesHeader header, final int blobSyncLevel) {
        if (amalgamateBlobsRead > 0) return;
        final TimeSeriesType timeSeriesType = header.getTimeSeriesType();
        if (timeSeriesType.isTemporary()) return;
        final int synchLevel = TimeSeriesViewUtils.getSynchLevel(header, defaultSyncLevel, requiredSyncLevel, transactionTimeSeriesHeaders != null, runningTaskRunDescriptor);
        if (blobSyncLevel == synchLevel) return;
        // New levels 5, 99 and 90, and blob levels 90 and 5, are accepted against any other level.
        if (synchLevel == 5) return;
        if (synchLevel == 99) return;
        if (synchLevel == 90) return;
        if (blobSyncLevel == 90) return;
        if (blobSyncLevel == 5) return;
        // A level 1 blob may be overwritten for simulated types, and a level 0 blob for external
        // types.
        if (blobSyncLevel == 1 && timeSeriesType.isSimulated()) return;
        if (blobSyncLevel == 0 && timeSeriesType.isExternal()) return;
        // A new level 9 inside a what-if scenario also passes; this dereferences
        // runningTaskRunDescriptor's task descriptor.
        if (synchLevel == 9 && runningTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) return;
        log.warn("Config.Warn: Do not overwrite time series with an other sync level than before ( " + synchLevel + " and " + blobSyncLevel + ")" + header.getTimeSeriesGroup());
    }

    /**
     * Returns false when the module instance check fails or the array is empty, and true
     * otherwise. A simulated array that is empty has still registered its module run by the time
     * it returns false.
     */
    private boolean privateWriteTimeSeriesArray(final TimeSeriesArray<FewsTimeSeriesHeader> array, final long expiryTime, final long creationTime, final int syncLevel, final boolean addModuleRun) throws DataStoreException {

        final FewsTimeSeriesHeader header = array.getHeader();

        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        final TimeSeriesType timeSeriesType = header.getTimeSeriesType();

        // Without an external forecast time, Long.MIN_VALUE is used as the forecast time key for
        // blob lookups.
        final long forecastTime = timeSeriesType.hasExternalForecastTime() ? array.getForecastTime() : Long.MIN_VALUE;
        assert !timeSeriesType.hasExternalForecastTime() || array.isEmpty() || forecastTime != Long.MIN_VALUE;
        // Because this check runs first, a rejected header never registers a module run.
        if (!checkModuleInstanceDescriptorIsWritable(header)) return false; // check is called before add moduleRun

        //Add module Run(s)
        if (timeSeriesSet.getTimeSeriesType().isSimulated()) {
            moduleRunDescriptors.addIfAbsent(runningTaskRunDescriptor, header.getModuleInstanceDescriptor(), header.getEnsembleMember().asList(), null, addModuleRun);
        }

        if (array.isEmpty()) return false;
        array.setRequiredGeometry(header.getGeometry());

        // An array over the limit yields more than one part, and such writes skip the merge
        // attempt below.
        final TimeSeriesArray[] arrays = TimeSeriesUtils.ensureMaxByteSize(array, 256 * 1024L);

        // -1 marks writes made outside any task run; otherwise the partition index comes from
        // TaskRunTime.
        final int partitionIndex = runningTaskRunDescriptor == TaskRunDescriptor.NONE ? -1 : TaskRunTime.getPartitionIndex();

        // A merge is attempted only for an unsplit array. If mergeTimesBlobs returns null or add
        // reports no change, control falls through to the plain write loop.
        if (arrays.length == 1) {
            final TimeSeriesBlob previousBlob = blobs.getCancelableBlob(header.getResolvedTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember(), forecastTime, creatorSystemActivityDescriptor);
            if (previousBlob != null && isTimeMergeable(previousBlob)) {
                final TimeSeriesArray newArray = TimeSeriesViewUtils.mergeTimesBlobs(array, previousBlob, creatorSystemActivityDescriptor, blobs);
                if (newArray != null) {
                    // Expiry and creation times take the later of the two blobs. Sync level 9
                    // inherits the previous level, so writing level 9 onto a level 1 blob gives a
                    // level 1 merged blob.
                    final long newExpiryTime = Math.max(expiryTime, previousBlob.getExpiryTime());
                    final long newCreationTime = Math.max(creationTime, previousBlob.getCreationTime());
                    final int newSyncLevel = syncLevel == 9 ?
                            previousBlob.getSynchLevel() : syncLevel;
                    // The merged blob keeps the previous blob's ensemble members instead of
                    // re-registering them.
                    final TimeSeriesBlob newBlob = new TimeSeriesBlob(creatorSystemActivityDescriptor, blobs.newBlobId(creatorSystemActivityDescriptor), this.runningTaskRunDescriptor, partitionIndex, newArray, header.getResolvedTimeSeriesGroup(), header.getModuleInstanceDescriptor(), previousBlob.getEnsembleMembers(), newCreationTime, newExpiryTime, newSyncLevel);

                    // Let the DataStore insert the blob
                    final long startTime = System.nanoTime();
                    // Passing previousBlob lets the store replace it with the merged blob.
                    final boolean affected = blobs.add(newBlob, previousBlob, false, firingChangeEventsEnabled);
                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startTime);
                    if (affected) {
                        return true;
                    }
                }
            }
        }

        // The ensemble is registered once and shared by every part written below.
        final Ensemble ensembleMembers = blobs.getEnsembles().addIfAbsent(header.getEnsembleMember().asList());

        for (final TimeSeriesArray arrayPart : arrays) {
            assert !timeSeriesType.hasExternalForecastTime() || arrayPart.getForecastTime() == forecastTime;

            // Parts are skipped when the header has no resolved group, yet the method still
            // returns true.
            if (header.getResolvedTimeSeriesGroup() != null) {
                final TimeSeriesBlob newBlob = new TimeSeriesBlob(creatorSystemActivityDescriptor, blobs.newBlobId(creatorSystemActivityDescriptor), this.runningTaskRunDescriptor, partitionIndex, arrayPart, header.getResolvedTimeSeriesGroup(), header.getModuleInstanceDescriptor(), ensembleMembers, creationTime, expiryTime, syncLevel);

                // Let the DataStore insert the blob
                final long startTime = System.nanoTime();
                blobs.getCancelableBlob(header.getResolvedTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember(), forecastTime, creatorSystemActivityDescriptor);
                // The third argument is true only when the array was split into parts.
                final boolean affected = blobs.add(newBlob, null, arrays.length > 1, this.firingChangeEventsEnabled);
                assert affected;
                TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startTime);
            }
        }
        return true;
    }

    /**
     * With a configured span, expiry is forecastTime advanced by the span through MathUtils.inc.
     * Otherwise the running task's run time supplies the default, which depends on whether the
     * type is simulated.
     */
    private long getExpiryTime(final TimeSeriesSet timeSeriesSet, final int syncLevel, final long forecastTime) {
        final long timeSpan = getExpiryTimeSpanMillis(timeSeriesSet, syncLevel);
        if (timeSpan != Long.MIN_VALUE) {
            return MathUtils.inc(forecastTime, timeSpan);
        }
        return runningTaskRunDescriptor.getRunTime().getDefaultExpiryTime(timeSeriesSet.getTimeSeriesType().isSimulated());
    }

    /**
     * Precedence: the set's own span, then one day for level 9 when temporary blobs are not saved,
     * then this view's default, then the store default only outside a task run. Long.MIN_VALUE
     * means no span, so the caller uses the run time default. Example: level 9 with no set span
     * and no saving gives 86400000 ms.
     */
    private long getExpiryTimeSpanMillis(final TimeSeriesSet timeSeriesSet, final int syncLevel) {
        if (timeSeriesSet.getExpiryTimeSpanMillis() != Long.MIN_VALUE) {
            return timeSeriesSet.getExpiryTimeSpanMillis();
        }
        // sync level 9 expires after one day when temporary blobs are not saved
        if (syncLevel == 9 && !blobs.isSavingTemporaryBlobs()) return 86400000L;

        if (defaultExpiryTimeSpanMillis != Long.MIN_VALUE) {
            return defaultExpiryTimeSpanMillis;
        }
        if (runningTaskRunDescriptor == TaskRunDescriptor.NONE) {
            return blobs.getDefaultExpiryTimeSpanMillis();
        }
        return Long.MIN_VALUE;
    }

    /**
     * Non-simulated series are always writable. For simulated ones, writing for a module instance
     * other than the creator is an error unless the allow flag is set, and then the target must
     * count as executed or dummy runs must be allowed.
     */
    private boolean checkModuleInstanceDescriptorIsWritable(final FewsTimeSeriesHeader header) {
        final TimeSeriesType timeSeriesType = header.getTimeSeriesType();

        if (!timeSeriesType.isSimulated()) {
            return true;
        }
        final ModuleInstanceDescriptor moduleInstanceDescriptor = header.getModuleInstanceDescriptor();

        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE && moduleInstanceDescriptor != creatorModuleInstanceDescriptor) {
            if (!allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance) {
                final String message = "Module instance " + creatorModuleInstanceDescriptor.getId() + " can only write simulated data for it's own module instance id or for a time series that is already been written in the running task \n" + header;
                log.error("Config.Error: " + message);
                return false;
            } else {
                final String message = "Module instance " + creatorModuleInstanceDescriptor.getId() + " is writing simulated data for an other module instance id\n" + header;
                if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + message);
            }
        }

        // Executed instances pass. Otherwise dummy module runs decide: when disallowed the write
        // fails with an error log, and when allowed it passes with a debug log.
        if (isExecuted(moduleInstanceDescriptor))
        {
            return true;

        } else if (!allowDummyModuleRuns)
        {
            // No creator module instance means no module is running, so the message refers to a
            // what-if scenario.
            if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
                final String message = "Simulated data can not be changed in a what-if scenario " + moduleInstanceDescriptor;
                log.error("Config.Error: " + message);
                return false;
            } else {
                final String message = "Simulated data should be written for running module instance " + moduleInstanceDescriptor + " instead of running " + creatorModuleInstanceDescriptor.getId();
                log.error("Config.Error: " + message);
                return false;
            }

        } else {
            final String message = "Dummy module run added for " + moduleInstanceDescriptor + "\n";
            if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + message);

            return true;
        }

    }

    /**
     * The creator itself counts as executed, and with no creator nothing does. In other cases the
     * running task's run time answers by the instance's persistent id.
     */
    private boolean isExecuted(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (moduleInstanceDescriptor == creatorModuleInstanceDescriptor) {
            return true;
        } else if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
            return false;
        }
        return runningTaskRunDescriptor.getRunTime().isModuleExecuted(moduleInstanceDescriptor.getPersistentId());
    }

    /**
     * Wraps the single array in a TimeSeriesArrays, so flags set during validation reach the
     * caller's array through the copy-back step.
     */
    public void validate(final TimeSeriesArray<FewsTimeSeriesHeader> array, boolean onWrite) throws DataStoreException {
        this.validate(new TimeSeriesArrays<FewsTimeSeriesHeader>((array)), onWrite);
    }

    public void validate(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final boolean onWrite) throws DataStoreException {
        Arguments.require.notNull(arrays);

        checkThread();

        // Headers must be FewsTimeSeriesHeader or a subclass; anything else throws
        // IllegalArgumentException before any array is touched.
        if (!FewsTimeSeriesHeader.class.isAssignableFrom(arrays.getHeaderClass())) {
            throw new IllegalArgumentException("The arrays.getKeyClass should equals FewsTimeSeriesHeader and not " + arrays.getHeaderClass());
        }

        arrays.forEach(TimeSeriesViewUtils::checkTimeStep);

        arrays.forEach(array -> _lambda$validate$42(array));

        // Compression happens before the periods are captured, so the captured periods describe
        // the compressed arrays.
        arrays.compress();

        // These periods are captured before conversion and history prepending, so remainPeriods
        // can later cut each result back to what the caller supplied.
        final Period[] clones = arrays.getPeriods();

        // convert with creating clones on first one with flags
        final TimeSeriesArrays<FewsTimeSeriesHeader> results = arrays.convertIfNeeded(TimeSeriesViewUtils::isWriteConversionRequired, TimeSeriesViewUtils::applyWriteConversions);

        final TimeSeriesArray<FewsTimeSeriesHeader> buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        // Any failure is rethrown as a DataStoreException, and the buffer is handed back in every
        // case.
        try {
            privateValidate(results, onWrite, false, buffer);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
        }

        results.remainPeriods(clones); // remove historic part
        if (arrays == results) {
            return;
        }

        // make sure all modification to array are copied to source array
        final int size = arrays.size();
        // Pairs results and sources by index, so this relies on the conversion keeping order and
        // count. Only converted arrays have their flags copied across the full source length.
        for (int i = 0; i < size; i++) {
            final TimeSeriesArray<FewsTimeSeriesHeader> result = results.get(i);
            final TimeSeriesArray<FewsTimeSeriesHeader> source = arrays.get(i);

            // if no array conversion was done
            if (result == source) {
                continue;
            }

            assert result.size() == source.size();
            assert result.isEmpty() || result.getStartTime() == source.getStartTime();
            assert result.isEmpty() || result.getEndTime() == source.getEndTime();

            // copy flags
            TimeSeriesUtils.copyFlags(result, 0, source, 0, source.size());
        }
    }

    /**
     * Without history headers each array is validated directly. Otherwise the query's blobs have
     * their reference counters incremented, are loaded into the cache when they fit, and every
     * array is validated against them.
     */
    private void privateValidate(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final boolean onWrite, final boolean skipHistoryCheck, final TimeSeriesArray<FewsTimeSeriesHeader> buffer) throws Exception {
        final FewsTimeSeriesHeaders historyHeaders = getValidationHistoryHeaders(arrays);
        if (historyHeaders == null) {
            arrays.forEach(array -> _lambda$privateValidate$43(onWrite, skipHistoryCheck, buffer, array));
            return;
        }

        final TimeSeriesQueries queries;
        queries = TimeSeriesViewUtils.getTimeSeriesQueries(historyHeaders, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);

        final long dbStartTimeValue = System.nanoTime();
        final TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(queries);
        try {
            final RowIdSet rowIds = TimeSeriesBlob.getRowIdSet(blobs);
            final IntSet tsgIdSet = TimeSeriesBlob.getTimeSeriesGroups(blobs);
            final boolean cached = this.blobs.loadWhenNotExceedingCacheSize(blobs, queries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, dbStartTimeValue);

            int startIndex = 0;
            int cnt = 0;

            // MAX_VALUE when everything is cached, so loadNextHeaders is never called. -1 makes
            // the first iteration load, because startIndex 0 is greater than -1.
            int cacheIndex = cached ? Integer.MAX_VALUE : -1;

            final int loopSize = arrays.size();

            while (cnt < loopSize) {
                final TimeSeriesArray<FewsTimeSeriesHeader> loopArray = arrays.get(cnt++);

                // loadNextHeaders returns the last header index it covered, and loading repeats
                // once startIndex moves past that index.
                if (startIndex > cacheIndex) {
                    cacheIndex = loadNextHeaders(historyHeaders, startIndex, rowIds, tsgIdSet, queries);
                }

                // Walks historyHeaders in step with arrays, advancing only when the current
                // header's group matches the array's group and never past the last index.
                if (startIndex < historyHeaders.size() - 1 && historyHeaders.get(startIndex).getTimeSeriesGroup() == loopArray.getHeader().getTimeSeriesGroup()) {
                    startIndex++;
                }

                // Empty arrays are skipped only after the header cursor has advanced for them.
                if (loopArray.isEmpty()) {
                    continue;
                }
                validate(loopArray, rowIds, tsgIdSet, queries, onWrite, skipHistoryCheck, buffer);
            }
        } finally {
            // Cleanup runs even on failure: the needed blob slots are cleared, the cache is
            // emptied, and the reference counters taken above are released.
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            final long cacheStartTimeValue = System.nanoTime();
            this.blobs.clearCache(cache);
            this.blobs.decrementReferenceCounter(blobs);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, cacheStartTimeValue);
        }
    }

    /**
     * True when at least one rule set matches the header for geometryAndRelationPeriod.
     */
    public boolean isAnyValidationRuleSetApplicable(final FewsTimeSeriesHeader header) {
        return regionConfig.getValidationRuleSets().getAll(header, geometryAndRelationPeriod).length > 0;
    }

    /**
     * Coverages and empty arrays return early. When history exists it is prepended, all matching
     * rule sets run on the combined array, and the array is then cut back to its original period.
     */
    private void validate(final TimeSeriesArray<FewsTimeSeriesHeader> array, final RowIdSet rowIdSet, final IntSet neededTSGset, final TimeSeriesQueries queries, final boolean onWrite, final boolean skipHistoryCheck, final TimeSeriesArray<FewsTimeSeriesHeader> buffer) throws Exception {
        if (array.isCoverage()) return; // coverages are not validated here
        if (array.isEmpty()) return;

        final long start = System.nanoTime();
        final TimeSeriesArray<FewsTimeSeriesHeader> history = getValidationHistoryArray(array, rowIdSet, neededTSGset, queries, false, buffer);

        final Period requestedPeriod;
        if (history == null) {
            requestedPeriod = null;
        } else {
            requestedPeriod = array.getPeriod();
            assert !history.isEmpty();
            // History must end at or before the requested start, so prepending it never overwrites
            // the caller's values.
            assert history.getEndTime() <= requestedPeriod.getStartTime();
            array.putAll(history);
        }

        for (final ValidationRuleSet ruleSet : regionConfig.getValidationRuleSets().getAll(array.getHeader(), geometryAndRelationPeriod)) {
            if (log.isDebugEnabled()) {
                log.debug("apply validation rule set :" + ruleSet);
            }
            validationController.validate(ruleSet, array, null, array.getHeader(), onWrite, skipHistoryCheck);
        }
        // Validation time is added to the run time only when a task run is active.
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE)
            runningTaskRunDescriptor.getRunTime().incrementPrimaryValidationRunTime(System.nanoTime() - start);

        if (requestedPeriod != null) array.remainPeriod(requestedPeriod);
    }

    /**
     * Uses previousArray both as the history source and as an argument to each rule set. With no
     * previous array the required period is NEVER, so nothing is attached and no trimming happens
     * afterwards.
     */
    private void validateOnWrite(final TimeSeriesArray<FewsTimeSeriesHeader> array, final TimeSeriesArray<FewsTimeSeriesHeader> previousArray) {
        if (array.isCoverage()) return; // coverages are not validated here
        if (array.isEmpty()) return;
        final long start = System.nanoTime();
        final FewsTimeSeriesHeader header = array.getHeader();
        final Period requiredHistoryPeriod = previousArray == null ? Period.NEVER : regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(header, array.getStartTime(), geometryAndRelationPeriod);
        final Period detachedPeriod;
        if (requiredHistoryPeriod == Period.NEVER) {
            detachedPeriod = null;
        } else {
            detachedPeriod = array.getPeriod();
            // Only the part of previousArray inside the required history period is copied in;
            // detachedPeriod keeps the original span for trimming after validation.
            array.put(previousArray, requiredHistoryPeriod);
        }
        for (final ValidationRuleSet ruleSet : regionConfig.getValidationRuleSets().getAll(header, geometryAndRelationPeriod)) {
            if (log.isDebugEnabled()) {
                log.debug("apply validation rule set :" + ruleSet);
            }
            validationController.validate(ruleSet, array, previousArray, header, true, false);
        }
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE)
            runningTaskRunDescriptor.getRunTime().incrementPrimaryValidationRunTime(System.nanoTime() - start);
        if (detachedPeriod != null) array.remainPeriod(detachedPeriod);
    }

}
