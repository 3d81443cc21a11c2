/*
 * Writes time series arrays into blob storage and checks them against the region's validation rule
 * sets. On a write, an array is split into pieces of at most 262144 bytes; a single piece may be
 * merged into an existing small blob for the same group, module instance, ensemble member and
 * forecast time, and otherwise each piece becomes a new blob. Validation converts and compresses
 * the arrays, then may prepend history loaded from blobs through a shared cache and scratch buffer
 * before running each rule set. Afterwards it trims the arrays back to their original periods. The
 * transaction headers, sync level defaults and creator descriptors are shared by the write, merge
 * and validation paths.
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

import org.apache.log4j.Logger;

public class TimeSeriesView {

    private static final Logger log = Logger.getLogger(TimeSeriesView.class);

    /**
     * Per-thread scratch array; public validate takes it with getBuffer and gives it back in a
     * finally block, so each thread reuses one buffer across calls.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER =//
            new ThreadLocalCache<TimeSeriesArray>();

    private boolean temporaryAlwaysVisible = false;
    private boolean firingChangeEventsEnabled = true;
    /**
     * Filled during privateValidate and emptied by blobs.clearCache in its finally block, so
     * cached blob data never outlives one validation pass.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Growable holder of blob references with neededBlobsSize as its fill count; privateValidate
     * nulls the used slots and resets the count after every pass.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * Non-null while a transaction is open; this decides whether committed or uncommitted blobs
     * may be merged and is passed to the sync level lookup.
     */
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;

    private final TimeSeriesBlobs blobs;
    private final TimeSeriesHeaderFactory headerFactory;
    private final ValidationController validationController = new ValidationController();
    private final RegionConfig regionConfig;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private Period geometryAndRelationPeriod = null;
    private final ModuleRunDescriptors moduleRunDescriptors;
    /**
     * While greater than zero, checkSyncLevelConsistency skips every check.
     */
    private int amalgamateBlobsRead = 0;
    /**
     * Long.MIN_VALUE means unset, so expiry resolution falls through to the next source.
     */
    private long defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
    /**
     * Both sync level fields use -1 as their unset value when passed to
     * TimeSeriesViewUtils.getSynchLevel.
     */
    private int defaultSyncLevel = -1;
    private int requiredSyncLevel = -1;

    /** Returns null for an irregular time step and Period.NEVER if no time mergeable blob was found. */
    private Period getMergeableBlobPeriod(final FewsTimeSeriesHeader header, final long forecastTime) {
        // An irregular time step returns null before any blob lookup, which callers can tell apart
        // from Period.NEVER.
        if (header.getTimeStep() == IrregularTimeStep.INSTANCE) return null;

        final TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroup();
        // Without a resolved group there is no blob key to look up.
        if (timeSeriesGroup == null) return Period.NEVER;

        final TimeSeriesBlob blob = blobs.getCancelableBlob(timeSeriesGroup, header.getModuleInstanceDescriptor(),
                header.getEnsembleMember(), forecastTime, creatorSystemActivityDescriptor);
        if (blob == null) return Period.NEVER;

        // A blob that exists but fails the merge rules is reported the same as no blob.
        if (!isTimeMergeable(blob)) return Period.NEVER;

        // A sync level mismatch only logs a warning; the blob period is still returned.
        checkSyncLevelConsistency(header, blob.getSynchLevel());
        return blob.getPeriod();
    }

    private boolean isTimeMergeable(final TimeSeriesBlob blob) {
        // Inside a transaction only uncommitted blobs merge, and outside one only committed blobs.
        // For example, with transaction headers set, a committed blob gives false == false, so the
        // method returns false.
        if (blob.isUncommitted() == (transactionTimeSeriesHeaders == null)) return false;
        // This is an identity comparison, so only blobs written by this same system activity are
        // merged.
        if (blob.getSystemActivityDescriptor() != creatorSystemActivityDescriptor) return false;
        // Blobs at or above the 262144-byte piece limit used by the write path are never grown
        // further.
        if (blob.getSize() >= 262144L) return false;
        // Groups with an encoded cycle are never merged.
        return blob.getTimeSeriesGroup().getEncodedCycle() == null;
    }

    private void checkSyncLevelConsistency(final FewsTimeSeriesHeader header, final int blobSyncLevel) {
        if (amalgamateBlobsRead > 0) return;
        final TimeSeriesType timeSeriesType = header.getTimeSeriesType();
        if (timeSeriesType.isTemporary()) return;

        // The expected level comes from the header, the view defaults, whether a transaction is
        // open and the running task.
        final int synchLevel = TimeSeriesViewUtils.getSynchLevel(header, defaultSyncLevel, requiredSyncLevel,
                transactionTimeSeriesHeaders != null, runningTaskRunDescriptor);
        if (blobSyncLevel == synchLevel) return;

        // The expected levels 5, 99 and 90 accept any stored level.
        if (synchLevel == 5) return;

        if (synchLevel == 99) return;

        if (synchLevel == 90) return;

        // Stored levels 90 and 5 accept any new level; level 1 is accepted only for simulated
        // types and level 0 only for external types.
        if (blobSyncLevel == 90) return;
        if (blobSyncLevel == 5) return;
        if (blobSyncLevel == 1 && timeSeriesType.isSimulated()) return;
        if (blobSyncLevel == 0 && timeSeriesType.isExternal()) return;

        // Expected level 9 is accepted only when the running task belongs to a what-if scenario.
        if (synchLevel == 9
                && runningTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor()
                != WhatIfScenarioDescriptor.NONE) return; // What-if scenario

        // Mismatches only log a warning and never stop the write.
        log.warn("Config.Warn: Do not overwrite time series with an other sync level than before ( " + synchLevel
                + " and " + blobSyncLevel + ")" + header.getTimeSeriesGroup());
    }

    /**
     * Returns false when the header's module instance may not be written or the array is empty;
     * otherwise it stores the data, first trying a merge and then writing new blobs, and returns
     * true.
     */
    private boolean privateWriteTimeSeriesArray(final TimeSeriesArray<FewsTimeSeriesHeader> writeTimeSeriesArray,
                                                final long expiryTime, final long creationTime, final int synchLevel,
                                                final boolean addDummyRun) throws DataStoreException {
        final FewsTimeSeriesHeader header = writeTimeSeriesArray.getHeader();
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        final TimeSeriesType timeSeriesType = header.getTimeSeriesType();

        // Only types with an external forecast time key blobs by forecast time; all other types
        // use Long.MIN_VALUE as the key.
        final long forecastTime = timeSeriesType.hasExternalForecastTime()//
                ? writeTimeSeriesArray.getForecastTime()//
                : Long.MIN_VALUE;
        assert !timeSeriesType.hasExternalForecastTime() || writeTimeSeriesArray.isEmpty() || forecastTime != Long.MIN_VALUE;

        // This check runs before the module run is registered, so a rejected write leaves the run
        // descriptors unchanged.
        if (!checkModuleInstanceDescriptorIsWritable(header)) return false;

        // The module run is registered before the empty check, so an empty simulated write still
        // records the run.
        if (timeSeriesSet.getTimeSeriesType().isSimulated()) {
            moduleRunDescriptors.addIfAbsent(runningTaskRunDescriptor, header.getModuleInstanceDescriptor(),
                    header.getEnsembleMember().asList(), null, addDummyRun);
        }

        if (writeTimeSeriesArray.isEmpty()) return false;
        writeTimeSeriesArray.setRequiredGeometry(header.getGeometry());

        // Each returned piece stays within 262144 bytes; an array that is small enough comes back
        // as a single piece.
        final TimeSeriesArray[] writeTimeSeriesArrays = //
                TimeSeriesUtils.ensureMaxByteSize(writeTimeSeriesArray, 262144L);
        // With no running task, blobs get partition index -1.
        final int partitionIndex = runningTaskRunDescriptor == TaskRunDescriptor.NONE ? -1//
                : TaskRunTime.getPartitionIndex();

        // A merge is attempted only when the data fits in one piece.
        if (writeTimeSeriesArrays.length == 1) {
            final TimeSeriesBlob oldBlob = blobs.getCancelableBlob(header.getResolvedTimeSeriesGroup(),
                    header.getModuleInstanceDescriptor(), header.getEnsembleMember(), forecastTime,
                    creatorSystemActivityDescriptor);

            if (oldBlob != null && isTimeMergeable(oldBlob)) {
                // A null result means the merge was not possible, and the code falls through to
                // writing fresh blobs.
                final TimeSeriesArray mergedTimeSeriesArray = TimeSeriesViewUtils.mergeTimesBlobs(
                        writeTimeSeriesArray, oldBlob, creatorSystemActivityDescriptor, blobs);

                if (mergedTimeSeriesArray != null) {
                    // The merged blob keeps the later value of each time; for example, a new
                    // expiry of 100 and an old expiry of 200 give 200.
                    final long maxExpiryTime = Math.max(expiryTime, oldBlob.getExpiryTime());
                    final long maxCreationTime = Math.max(creationTime, oldBlob.getCreationTime());
                    // Sync level 9 keeps the old blob's level, and any other level replaces it.
                    final int blobSyncLevel = synchLevel == 9 ? oldBlob.getSynchLevel() :
                            synchLevel;
                    final TimeSeriesBlob blob = new TimeSeriesBlob(creatorSystemActivityDescriptor,
                            blobs.newBlobId(creatorSystemActivityDescriptor), runningTaskRunDescriptor, partitionIndex,
                            mergedTimeSeriesArray, header.getResolvedTimeSeriesGroup(),
                            header.getModuleInstanceDescriptor(), oldBlob.getEnsembleMembers(),
                            maxCreationTime, maxExpiryTime, blobSyncLevel);
                    final long t0 = System.nanoTime();
                    // The new blob is added with oldBlob as the blob it replaces; if add reports
                    // failure, the data is written as new blobs below.
                    final boolean success = blobs.add(blob, oldBlob, false, firingChangeEventsEnabled);
                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, t0);
                    if (success) return true;
                }
            }
        }

        // The ensemble is registered once and shared by every piece.
        final Ensemble ensemble = blobs.getEnsembles().addIfAbsent(header.getEnsembleMember().asList());
        for (final TimeSeriesArray tsa : writeTimeSeriesArrays) {
            assert !timeSeriesType.hasExternalForecastTime() || tsa.getForecastTime() == forecastTime;

            // Pieces whose header has no resolved group are not stored.
            if (header.getResolvedTimeSeriesGroup() != null) {
                final TimeSeriesBlob blob = new TimeSeriesBlob(creatorSystemActivityDescriptor,
                        blobs.newBlobId(creatorSystemActivityDescriptor), runningTaskRunDescriptor, partitionIndex,
                        tsa, header.getResolvedTimeSeriesGroup(),
                        header.getModuleInstanceDescriptor(), ensemble, creationTime, expiryTime, synchLevel);
                final long t0 = System.nanoTime();
                blobs.getCancelableBlob(header.getResolvedTimeSeriesGroup(),
                        header.getModuleInstanceDescriptor(), header.getEnsembleMember(), forecastTime,
                        creatorSystemActivityDescriptor);
                // Nothing is replaced here; the third argument tells the store whether the array
                // was split into several pieces.
                final boolean success = blobs.add(blob, null, writeTimeSeriesArrays.length > 1, firingChangeEventsEnabled);
                assert success;
                TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, t0);
            }
        }
        return true;
    }

    /**
     * A resolved span is added to creationTime with MathUtils.inc; for example, 1000 plus 86400000
     * gives 86401000. With no span, the run time's default expiry for simulated or other data is
     * used.
     */
    private long getExpiryTime(final TimeSeriesSet timeSeriesSet, final int synchLevel, final long creationTime) {
        final long expiryTimeSpanMillis = getExpiryTimeSpanMillis(timeSeriesSet, synchLevel);
        if (expiryTimeSpanMillis != Long.MIN_VALUE) return MathUtils.inc(creationTime, expiryTimeSpanMillis);
        return runningTaskRunDescriptor.getRunTime().getDefaultExpiryTime(
                timeSeriesSet.getTimeSeriesType().isSimulated());
    }

    /**
     * The span is taken in this order: the set's own span; one day (86400000 ms) for sync level 9
     * when the store does not save temporary blobs; the view default; and the store default, used
     * only when no task is running. Long.MIN_VALUE tells the caller to use the run time default.
     */
    private long getExpiryTimeSpanMillis(final TimeSeriesSet timeSeriesSet, final int synchLevel) {
        if (timeSeriesSet.getExpiryTimeSpanMillis() != Long.MIN_VALUE) {
            return timeSeriesSet.getExpiryTimeSpanMillis();
        } else if (synchLevel == 9 && !blobs.isSavingTemporaryBlobs()) {
            return 86400000L;
        } else if (defaultExpiryTimeSpanMillis != Long.MIN_VALUE) {
            return defaultExpiryTimeSpanMillis;
        } else if (runningTaskRunDescriptor == TaskRunDescriptor.NONE) {
            return blobs.getDefaultExpiryTimeSpanMillis();
        }
        return Long.MIN_VALUE;
    }

    private boolean checkModuleInstanceDescriptorIsWritable(final FewsTimeSeriesHeader header) {
        // Only simulated data is restricted.
        if (!header.getTimeSeriesType().isSimulated()) return true;

        final ModuleInstanceDescriptor moduleInstanceDescriptor = header.getModuleInstanceDescriptor();

        // When a creator module instance is set and the header names a different one, the write is
        // allowed with a debug message only if that permission flag is set; otherwise it logs an
        // error and returns false.
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE) {
            if (moduleInstanceDescriptor != creatorModuleInstanceDescriptor) {
                if (allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance) {
                    final String s = "Module instance " + creatorModuleInstanceDescriptor.getId()
                            + " is writing simulated data for an other module instance id\n" + header;
                    if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + s);
                } else {
                    final String s = "Module instance " + creatorModuleInstanceDescriptor.getId()
                            + " can only write simulated data for it's own module instance id or for a time series " +
                            "that is already been written in the running task \n" + header;
                    log.error("Config.Error: " + s);
                    return false;
                }
            }
        }
        // Instances that are already executed can always be written.
        if (isExecuted(moduleInstanceDescriptor)) return true;
        // Without dummy runs the write fails, and the error text depends on whether a creator
        // module instance is set.
        if (!allowDummyModuleRuns) {
            if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
                final String s = "Simulated data can not be changed in a what-if scenario " + moduleInstanceDescriptor;
                log.error("Config.Error: " + s);
            } else {
                final String s = "Simulated data should be written for running module instance "
                        + moduleInstanceDescriptor
                        + " instead of running " + creatorModuleInstanceDescriptor.getId();
                log.error("Config.Error: " + s);
            }
            return false;
        } else {
            final String s = "Dummy module run added for " + moduleInstanceDescriptor + '\n';
            if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + s);
            return true;
        }
    }

    /**
     * The creator itself counts as executed; with no creator nothing else does; otherwise the run
     * time is asked by persistent id.
     */
    private boolean isExecuted(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (moduleInstanceDescriptor == creatorModuleInstanceDescriptor) return true;
        if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) return false;
        return runningTaskRunDescriptor.getRunTime().isModuleExecuted(moduleInstanceDescriptor.getPersistentId());
    }

    public void validate(final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, final boolean doValidateHistory)
            throws DataStoreException {
        // Wraps the single array so it takes the same path as a batch.
        validate(new TimeSeriesArrays<FewsTimeSeriesHeader>(timeSeriesArray), doValidateHistory);
    }

    public void validate(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final boolean doValidateHistory)
            throws DataStoreException {
        Arguments.require.notNull(arrays);
        checkThread();
        // Headers must be FewsTimeSeriesHeader, because later steps cast to that type.
        if (!FewsTimeSeriesHeader.class.isAssignableFrom(arrays.getHeaderClass())) {
            throw new IllegalArgumentException("The arrays.getKeyClass should equals FewsTimeSeriesHeader and not "
                    + arrays.getHeaderClass());
        }

        // Every array's time step is checked; empty arrays skip the minimum missing value check.
        arrays.forEach(TimeSeriesViewUtils::checkTimeStep);
        arrays.forEach(array -> {
            assert !array.isCoverage();
            if (array.isEmpty()) return;
            checkMinimumMissingValue(array);
        });
        arrays.compress();
        // The periods are recorded after compressing and before validation, so any history added
        // during validation can be trimmed off again.
        final Period[] periods = arrays.getPeriods();
        // This may return the same instance, or copies with write conversions applied to the
        // arrays that need them.
        final TimeSeriesArrays<FewsTimeSeriesHeader> clonedArrays = arrays.convertIfNeeded( //
                TimeSeriesViewUtils::isWriteConversionRequired, TimeSeriesViewUtils::applyWriteConversions);

        final TimeSeriesArray<FewsTimeSeriesHeader> buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            privateValidate(clonedArrays, doValidateHistory, false, buffer);
        } catch (final Exception ex) {
            // Any failure, checked or not, reaches the caller as a DataStoreException, and the
            // finally block still returns the buffer.
            throw DataStoreException.convert(ex);
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
        }

        clonedArrays.remainPeriods(periods);

        // When no conversion happened, the flags were set directly on the caller's arrays.
        if (arrays == clonedArrays) return;
        final int size = arrays.size();
        // For converted copies only flags are copied back; the caller's values stay as they were.
        // Sizes and periods must match index by index.
        for (int i = 0; i < size; i++) {
            final TimeSeriesArray clonedArray = clonedArrays.get(i);
            final TimeSeriesArray array = arrays.get(i);
            if (clonedArray == array) continue;
            assert clonedArray.size() == array.size();
            assert clonedArray.getStartTime() == array.getStartTime();
            assert clonedArray.getEndTime() == array.getEndTime();
            TimeSeriesUtils.copyFlags(clonedArray, 0, array, 0, array.size());
        }
    }

    private void privateValidate(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays,
                                 final boolean doValidateHistory, final boolean validateValidate,
                                 final TimeSeriesArray<FewsTimeSeriesHeader> buffer)
            throws Exception {
        final FewsTimeSeriesHeaders headers = getValidationHistoryHeaders(arrays);
        // Without history headers each array is validated with no blob queries.
        if (headers == null) {
            arrays.forEach(array -> validate(array, null, null, null, doValidateHistory, validateValidate, buffer));
            return;
        }
        final TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(headers,
                headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);

        final long t0 = System.nanoTime();
        // The blobs are pinned by a reference count, and the finally block releases them on every
        // path.
        final TimeSeriesBlob[] neededBlobs = blobs.incrementReferenceCounter(queries);
        try {
            final RowIdSet blockIndexes = TimeSeriesBlob.getRowIdSet(neededBlobs);
            final IntSet geometryIndexes = TimeSeriesBlob.getTimeSeriesGroups(neededBlobs);
            // If all needed blobs fit in the cache, every header counts as loaded; otherwise
            // maxIndexLoaded starts at -1 and loadNextHeaders loads more each time headerIndex
            // passes it.
            final boolean hasCachedBlobs = blobs.loadWhenNotExceedingCacheSize(neededBlobs, queries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, t0);

            int maxIndexLoaded = hasCachedBlobs ? Integer.MAX_VALUE : -1;
            int headerIndex = 0;
            for (int i = 0, size = arrays.size(); i < size; i++) {
                final TimeSeriesArray array = arrays.get(i);
                if (headerIndex > maxIndexLoaded) {
                    maxIndexLoaded = loadNextHeaders(headers, headerIndex, blockIndexes, geometryIndexes, queries);
                }
                // headerIndex advances when the current header's group is the same object as the
                // array's group, and it never passes the last header.
                if (headerIndex < headers.size() - 1) {
                    if (headers.get(headerIndex).getTimeSeriesGroup() == //
                            ((FewsTimeSeriesHeader) array.getHeader()).getTimeSeriesGroup()) {
                        headerIndex++;
                    }
                }
                // Empty arrays are skipped, but header loading still advances for them.
                if (!array.isEmpty()) {
                    validate(array, blockIndexes, geometryIndexes, queries, doValidateHistory, validateValidate, buffer);
                }
            }
        } finally {
            // Clears the field's used slots so the holder keeps no blob references after the pass.
            Arrays.fill(this.neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            final long t1 = System.nanoTime();
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(neededBlobs);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, t1);
        }
    }

    public boolean isAnyValidationRuleSetApplicable(final FewsTimeSeriesHeader header) {
        // True when at least one rule set applies to the header within geometryAndRelationPeriod.
        return regionConfig.getValidationRuleSets().getAll(header, geometryAndRelationPeriod).length > 0;
    }

    private void validate(final TimeSeriesArray<FewsTimeSeriesHeader> array, final RowIdSet blockIndexes,
                          final IntSet geometryIndexes, final TimeSeriesQueries queries,
                          final boolean doValidateHistory, final boolean validateValidate,
                          final TimeSeriesArray<FewsTimeSeriesHeader> buffer) throws Exception {
        if (array.isCoverage()) return;
        if (array.isEmpty()) return;

        final long t = System.nanoTime();
        // Returns prior history for the rule sets, or null when none is used.
        final TimeSeriesArray<FewsTimeSeriesHeader> validationArray = getValidationHistoryArray(array,//
                blockIndexes, geometryIndexes, queries, false, buffer);

        final Period originalArrayPeriod;
        if (validationArray == null) {
            originalArrayPeriod = null;
        } else {
            originalArrayPeriod = array.getPeriod();
            assert !validationArray.isEmpty();
            // History must end at or before the array's start, so adding it only extends the array
            // backwards.
            assert validationArray.getEndTime() <= originalArrayPeriod.getStartTime();
            array.putAll(validationArray);
        }

        // Apply all applicable rule sets
        for (ValidationRuleSet ruleSet : regionConfig.getValidationRuleSets().getAll(array.getHeader(),
                geometryAndRelationPeriod)) {
            if (log.isDebugEnabled()) {
                log.debug("apply validation rule set :" + ruleSet);
            }
            validationController.validate(ruleSet, array, null, array.getHeader(),
                    doValidateHistory, validateValidate);
        }
        // Validation time is added to the run time only when a task is running.
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
            runningTaskRunDescriptor.getRunTime().incrementPrimaryValidationRunTime(System.nanoTime() - t);
        }
        if (originalArrayPeriod != null) {
            // Trims the prepended history, so only the caller's period remains.
            array.remainPeriod(originalArrayPeriod);
        }
    }

    private void validateOnWrite(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                 final TimeSeriesArray<FewsTimeSeriesHeader> buffer) {
        if (array.isCoverage()) return;
        if (array.isEmpty()) return;

        final long t = System.nanoTime();
        final FewsTimeSeriesHeader header = array.getHeader();
        // A null buffer means no history; otherwise the rule sets decide how much history before
        // the array's start they need.
        final Period validationHistoryPeriod = buffer == null ? Period.NEVER : //
                regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(
                        header, array.getStartTime(), geometryAndRelationPeriod);
        final Period originalArrayPeriod;
        if (validationHistoryPeriod == Period.NEVER) {
            originalArrayPeriod = null;
        } else {
            originalArrayPeriod = array.getPeriod();
            // Adds the buffer's values within the history period to the array before the rules
            // run.
            array.put(buffer, validationHistoryPeriod);
        }

        // Apply all applicable rule sets
        for (final ValidationRuleSet ruleSet : regionConfig.getValidationRuleSets().getAll(header, geometryAndRelationPeriod)) {
            if (log.isDebugEnabled()) {
                log.debug("apply validation rule set :" + ruleSet);
            }
            // The buffer is also passed to each rule set, and history validation is always on in
            // this path.
            validationController.validate(ruleSet, array, buffer, header, true, false);
        }
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
            runningTaskRunDescriptor.getRunTime().incrementPrimaryValidationRunTime(System.nanoTime() - t);
        }
        if (originalArrayPeriod != null) {
            // Restores the array to its original period after the rules have run on the extended
            // data.
            array.remainPeriod(originalArrayPeriod);
        }
    }

}
