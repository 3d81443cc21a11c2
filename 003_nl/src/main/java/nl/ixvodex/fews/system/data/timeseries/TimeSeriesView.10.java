/*
 * Writes time series arrays into a blob store and validates them, deciding which module instance a
 * simulated write belongs to and how long the stored data lives. A write in
 * privateWriteTimeSeriesArray first resolves the writing module instance through
 * getWritingModuleInstanceDescriptor, which branches to a single-instance-set path or a lookup of
 * the already stored time series group. It then registers the module run and the written group
 * with the running task, and stores the data either by merging one small array into an existing
 * blob or by splitting it into size-limited blobs. getExpiryTime derives expiry from defaults,
 * task properties and the set, capped by the task run. validate converts the arrays, validates
 * them with a per-thread scratch buffer and copies the resulting flags back to the caller's
 * arrays.
 */
package nl.ixvodex.fews.system.data.timeseries;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.FssEnsembleRun;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {
    private static final Logger log = Logger.getLogger(TimeSeriesView.class);

    /**
     * Per-thread scratch array used by validate: it is taken from the cache before privateValidate
     * and put back in a finally block, so each thread reuses one buffer across calls.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache();

    /**
     * Passed as the last argument of every blobs.add call made by this view.
     */
    private boolean firingChangeEventsEnabled = true;

    /**
     * Only its nullness is used here: a non-null value is passed as true to the sync level
     * calculation and to the mergeable blob lookup.
     */
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;

    /**
     * When true, a module instance may write simulated data owned by another module instance; see
     * both module instance resolution paths.
     */
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance =
            ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    /**
     * When true, a simulated write for a module instance that has not executed in the running task
     * is still accepted and returned as the writer.
     */
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;

    private final TimeSeriesBlobs blobs; // set in constructor
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private final ModuleRunDescriptors moduleRunDescriptors;

    /**
     * Any positive value makes checkSyncLevelConsistency skip all checks, because a new blob
     * written after reading input then always gets a new sync level.
     */
    private int amalgamateBlobsRead = 0;
    /**
     * Base expiry span in getExpiryTime, overridden first by the task's run expiry property and
     * then by the set's own span.
     */
    private long defaultExpiryTimeSpanMillis;
    /**
     * Both sync level fields start at -1 and are only passed on to
     * TimeSeriesViewUtils.getSynchLevel.
     */
    private int defaultSyncLevel = -1;
    private int requiredSyncLevel = -1;
    /**
     * One mutable filter shared by all lookups: each use calls apply before querying
     * blobs.getTimeSeriesGroups(), so its contents only hold until the next lookup.
     */
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

    /**
     * Only ever logs a warning; it never throws or blocks the write. Example: previous level 1 and
     * new level 2 on a simulated type returns silently, while previous 2 and new 3 outside those
     * exemptions logs the warning.
     */
    private void checkSyncLevelConsistency(FewsTimeSeriesHeader header, int previousSynchLevel) {
        if (amalgamateBlobsRead > 0) return; // always allow to overwrite a time series if input time series was read because this means that amalgamation is used. New blob should always get new synch level

        // Modifier groups and temporary series are exempt from the sync level rule.
        if (header.getTimeSeriesGroup().isModifier()) return;
        TimeSeriesType type = header.getTimeSeriesSet().getTimeSeriesType();
        if (type == TimeSeriesType.TEMPORARY) return;

        // The new level depends on the header, both configured levels, whether a transaction is
        // open and the running task.
        int synchLevel = TimeSeriesViewUtils.getSynchLevel(header, defaultSyncLevel, requiredSyncLevel,
                transactionTimeSeriesHeaders != null, runningTaskRunDescriptor);

        if (previousSynchLevel == synchLevel) return;
        if (synchLevel == 5) return; // downgrade to temporary is always allowed
        if (synchLevel == 99) return; // grid display can always be overwritten
        if (synchLevel == 90) return; // delete mark can always be overwritten
        if (previousSynchLevel == 90) return; // previous delete mark can always be overwritten
        if (previousSynchLevel == 5) return; // previous temp can always be overwritten
        if (previousSynchLevel == 1 && type.isSimulated()) return; //overwrite simulated is always allowed
        if (previousSynchLevel == 0 && type.isExternal()) return; //overwrite external is always allowed
        if (synchLevel == 9 && runningTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioId() != null) return; // can always overwrite synch level 9
        log.warn("Config.Warn:" + " Do not overwrite time series with an other sync level than before" +
                " ( " + synchLevel + " and " + previousSynchLevel + ")" + header.getTimeSeriesGroup());
    }

    /**
     * Returns false when no writing module instance can be resolved or the array is empty, and
     * true once the data was stored as a merged blob or as one or more new blobs.
     */
    private boolean privateWriteTimeSeriesArray(TimeSeriesArray array,
                                                long expiryTime,
                                                long creationTime,
                                                int synchLevel,
                                                boolean temporary)
            throws DataStoreException {

        // Dataset may contain time series that would be ignored
        // by not issuing any database updates.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        TimeSeriesSet set = header.getTimeSeriesSet();
        TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
        // Only external forecasting series carry a forecast time; other types use Long.MIN_VALUE
        // so the merge lookup treats them as having none.
        long forecastTime = timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING ? array.getForecastTime() : Long.MIN_VALUE;
        assert timeSeriesType != TimeSeriesType.EXTERNAL_FORECASTING || array.isEmpty() || forecastTime != Long.MIN_VALUE;

        // Null means the write was rejected and an error was already logged; NONE is returned for
        // non-simulated series.
        ModuleInstanceDescriptor moduleInstanceDescriptor = getWritingModuleInstanceDescriptor(set, header.getLocation(), header.getEnsembleMember());
        if (moduleInstanceDescriptor == null) return false;
        // Simulated writes register a module run for the main ensemble or a single-member
        // ensemble; addIfAbsent keeps repeated writes from adding it twice, and this is where a
        // dummy run accepted during resolution is created.
        if (set.getTimeSeriesType().isSimulated()) {
            Ensemble ensemble = header.getEnsembleMember() == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : new Ensemble(header.getEnsembleMember());
            moduleRunDescriptors.addIfAbsent(runningTaskRunDescriptor, moduleInstanceDescriptor, ensemble, null, temporary);
        }

        //register this written time series in the running task in case of an internal task
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE &&
            runningTaskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD) {
            try {
                // Registration happens before the empty check below, so an empty write is still
                // recorded in the task run, with its emptiness passed along.
                runningTaskRunDescriptor.getRunTime().addWrittenTimeSeriesGroup(header.getTimeSeriesGroup(), headerFactory.getDefaultEnsemble(), array.isEmpty());
            } catch (IllegalStateException e) {
                // throwInterruptedExceptionIfInterruptThreadIsRequested
                ThreadUtils.checkInterrupted();
                throw e;
            }
        }

        // Skip if empty.
        if (array.isEmpty()) {
            return false;
        }

        Geometry geometry = header.getGeometry();
        // The header's geometry is set on the array before splitting, so every sub-array carries
        // it.
        array.setRequiredGeometry(geometry);

        // split the array into parts that each fit in one blob
        TimeSeriesArray[] subArrays = TimeSeriesUtils.ensureMaxByteSize(array, 262144L);
        // Read once so every blob of this write gets the same ensemble partition.
        int ensemblePartition = FssEnsembleRun.getPartition();

        // a single blob may be merged with an existing blob of the same time series group
        if (subArrays.length == 1) {
            TimeSeriesBlob mergeableBlob = blobs.getTimeMergeableBlob(header.getTimeSeriesGroup(), creatorSystemActivityDescriptor, forecastTime, transactionTimeSeriesHeaders != null);
            if (mergeableBlob != null) {
                TimeSeriesArray merged = TimeSeriesViewUtils.mergeTimesBlobs(array, mergeableBlob, creatorSystemActivityDescriptor, blobs);
                if (merged != null) {
                    // The merged blob keeps the later expiry and creation times of the two; a new
                    // sync level of 9 inherits the existing blob's level, any other level wins.
                    long mergedExpiryTime = Math.max(expiryTime, mergeableBlob.getExpiryTime());
                    long mergedCreationTime = Math.max(creationTime, mergeableBlob.getCreationTime());
                    int mergedSynchLevel = synchLevel == 9 ? mergeableBlob.getSynchLevel() : synchLevel;
                    TimeSeriesBlob blob = new TimeSeriesBlob(creatorSystemActivityDescriptor, runningTaskRunDescriptor, ensemblePartition, merged,
                            header.getTimeSeriesGroup(), mergedCreationTime, mergedExpiryTime, mergedSynchLevel);
                    long start = System.nanoTime();
                    // The existing blob is passed so the store can replace it; if add reports
                    // failure, the code falls through and writes the unmerged array as a fresh
                    // blob.
                    boolean successful = blobs.add(blob, mergeableBlob, false, firingChangeEventsEnabled);
                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
                    if (successful) return true; // else try to write without the merge
                }
            }
        }
        for (TimeSeriesArray subArray : subArrays) {
            assert timeSeriesType != TimeSeriesType.EXTERNAL_FORECASTING || subArray.getForecastTime() == forecastTime;
            TimeSeriesBlob blob = new TimeSeriesBlob(creatorSystemActivityDescriptor, runningTaskRunDescriptor, ensemblePartition,
                    subArray, header.getTimeSeriesGroup(), creationTime, expiryTime, synchLevel);
            long start = System.nanoTime();
            // The third argument tells the store whether this blob is one part of a split array.
            boolean successful = blobs.add(blob, null, subArrays.length > 1, firingChangeEventsEnabled);
            assert successful;
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        }
        return true;
    }

    /**
     * Precedence runs from the default span to the task's run expiry property to the set's span,
     * with Long.MIN_VALUE meaning unset. Example: task property 2 days, set span unset, set sync
     * level 9 and no temporary blob saving gives 86400000 ms, one day.
     */
    private long getExpiryTime(TimeSeriesSet set) throws DataStoreException {
        long expiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
        TaskProperties taskProperties = runningTaskRunDescriptor == TaskRunDescriptor.NONE ? null : runningTaskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties != null && taskProperties.getRunExpiryMillis() != Long.MIN_VALUE) expiryTimeSpanMillis = taskProperties.getRunExpiryMillis();
        if (set.getExpiryTimeSpanMillis() != Long.MIN_VALUE) expiryTimeSpanMillis = set.getExpiryTimeSpanMillis();
        if (set.getExpiryTimeSpanMillis() == Long.MIN_VALUE && set.getSynchLevel() == 9 && !blobs.isSavingTemporaryBlobs())
            expiryTimeSpanMillis = 86400000L; // default expiry time for synchlevel 9
        long now = VirtualTime.currentTimeMillis();
        // Long.MAX_VALUE maps to the fixed YEAR3000 time instead of being added to now, which
        // would overflow.
        long res = expiryTimeSpanMillis == Long.MAX_VALUE ? DateUtils.YEAR3000 :
                DateUtils.roundTimeToWholeSeconds(now + expiryTimeSpanMillis);
        // no run-descriptor means no expiry-time linking
        if (runningTaskRunDescriptor == TaskRunDescriptor.NONE) return res;

        // Writing into a task run whose expiry time already lies before now is refused with a
        // DataStoreException.
        if (runningTaskRunDescriptor.getExpiryTime() < now)
            throw new DataStoreException("Can not write time series to expired task run " + runningTaskRunDescriptor.getId());

        // external time series outside a what-if scenario are not linked to the task run expiry time
        if (runningTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() == WhatIfScenarioDescriptor.NONE &&
                set.getTimeSeriesType().isExternal())
            return res;

        // link expiry time to running task
        return Math.min(res, runningTaskRunDescriptor.getExpiryTime());
    }

    /**
     * Non-simulated series get NONE; a set with exactly one module instance takes the dedicated
     * path, any other set is resolved from the stored time series group.
     */
    private ModuleInstanceDescriptor getWritingModuleInstanceDescriptor(TimeSeriesSet set, Location location, EnsembleMember ensembleMember) {
        assert set.getLocations(Period.ANY_TIME).contains(location);

        if (!set.getTimeSeriesType().isSimulated()) return ModuleInstanceDescriptor.NONE;

        // only writing actions with a running task run descriptor are allowed
        assert runningTaskRunDescriptor != TaskRunDescriptor.NONE;

        // single module instance set is for writing simulated input actuals, generate dummy module run descriptor
        if (set.getModuleInstanceDescriptors().size() == 1)
            return getWritingModuleInstanceDescriptorForModuleInstanceSet(set);

        return getWritingModuleInstanceFromSet(location, set, ensembleMember);
    }

    /**
     * Resolves to the set's only module instance. A different creator is rejected with an error
     * unless writing for other instances is allowed, in which case only a debug message is logged.
     * An instance already executed is returned; otherwise it is returned only when dummy runs are
     * allowed, the run itself being added later by the caller's addIfAbsent.
     */
    private ModuleInstanceDescriptor getWritingModuleInstanceDescriptorForModuleInstanceSet(TimeSeriesSet set) {
        // single module instance set is for writing simulated input actuals, generate dummy module run descriptor
        assert set.getModuleInstanceDescriptors().size() == 1;
        assert set.getTimeSeriesType().isSimulated();

        ModuleInstanceDescriptor res = set.getModuleInstanceDescriptors().get(0);

        // check creator and writer
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE &&
                !res.idEquals(creatorModuleInstanceDescriptor.getId())) {
            if (!allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance) {
                String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() +
                        " can only write simulated data for it's own module instance id or for a time series " +
                        "that is already been written in the running task \n" + set;
                log.error("Config.Error: " + msg);
                return null;
            } else {
                String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() +
                        " is writing simulated data for an other module instance id\n" + set;
                if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + msg);
            }
        }

        // check if already been executed
        if (isExecuted(res)) return res;

        // create dummy running module instance
        if (!allowDummyModuleRuns) {
            // With no creator module instance the write comes from outside any module, which is
            // reported as a what-if change and rejected.
            if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
                String msg = "Simulated data can not be changed in a what-if scenario " + res;
                log.error("Config.Error: " + msg);
                return null;
            }
            String msg = "Simulated data should be written for running module instance " + res + " instead of running " + creatorModuleInstanceDescriptor.getId();
            log.error("Config.Error: " + msg);
            return null;
        }

        String msg = "Dummy module run added for " + res + '\n';
        if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + msg);
        assert res != null;
        return res;
    }

    /**
     * Compares with the creator by identity first; with no creator nothing else counts as
     * executed, otherwise the running task's run time is asked by id.
     */
    private boolean isExecuted(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (moduleInstanceDescriptor == creatorModuleInstanceDescriptor) return true;
        if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) return false;
        return runningTaskRunDescriptor.getRunTime().isModuleExecuted(moduleInstanceDescriptor.getId());
    }

    /**
     * Looks up the group already stored for this set, location and member. Without a creator the
     * group must exist and its module instance must be executed or dummy runs allowed. A creator
     * in the set must match the group's module id, e.g. set {A, B}, creator A, group written by B
     * gives null. Any other creator needs the flag and an executed group module.
     */
    private ModuleInstanceDescriptor getWritingModuleInstanceFromSet(Location location, TimeSeriesSet set, EnsembleMember ensembleMember) {
        if (set.getModuleInstanceDescriptors() == ModuleInstanceDescriptors.NONE) return ModuleInstanceDescriptor.NONE;

        // the module that does write a time series that is part of a set is not necessary the module that
        // created the requested time series. Check the actual module id in the time series group
        timeSeriesGroupFilter.apply(set, location, ensembleMember, false);
        TimeSeriesGroup timeSeriesGroup = blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);

        // NONE means external modules
        if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
            if (timeSeriesGroup == null) {
                String msg = "Can not resolve module instance for module instance set. "
                        + "Write error time series set for location " + location
                        + " can not apply what if transformation or correlation in combination with module instance set "
                        + " for simulated data never been written:" + set;
                log.error("LocalDataStore.Error: " + msg);
                return null;
            }

            // A module instance id unknown to the region config gives null without a log message.
            ModuleInstanceDescriptor res = regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
            if (res == null) return null;

            if (isExecuted(res)) return res;
            if (allowDummyModuleRuns) {
                String msg = "Dummy module run added for " + res + '\n';
                if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + msg);
                return res;
            } else {
                String msg = "Dummy module run not allowed\n" + timeSeriesGroup;
                if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + msg);
                return null;
            }
        }

        if (set.getModuleInstanceDescriptors().contains(creatorModuleInstanceDescriptor)) {
            // check if an earlier time series was written from an other module id
            if (timeSeriesGroup != null && !timeSeriesGroup.getModuleInstanceId().equals(creatorModuleInstanceDescriptor.getId())) {
                String msg = "Write error time series set for location " + location
                        + " is written with multiple module instance ids that exists in the same module instance set:"
                        + timeSeriesGroup.getModuleInstanceId() + ':' + set;
                log.error("Config.Error: " + msg);
                return null;
            }

            return creatorModuleInstanceDescriptor;
        }

        // With the flag set, a creator outside the set may write a series whose stored group
        // belongs to a module already executed in the running task.
        if (allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance &&
                timeSeriesGroup != null &&
                runningTaskRunDescriptor.getRunTime().isModuleExecuted(timeSeriesGroup.getModuleInstanceId()))
            return regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());

        // Both remaining cases reject the write; only the logged message differs with the flag.
        if (allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance) {
            String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() +
                    " can only write simulated data for it's own module instance id or for a time series " +
                    "that is already been written in the running task \n" + set;
            log.error("Config.Error: " + msg);
            return null;
        }

        String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() +
                " can only write simulated data for it's own module instance id \n" + set;
        log.error("Config.Error: " + msg);
        return null;
    }

    /**
     * A single-instance set answers directly. Otherwise the header's group is used, re-resolved
     * from the store when its index is -1; failing that, the creator's descriptor from the region
     * config, or null when there is no creator.
     */
    private ModuleInstanceDescriptor getValidationModuleInstanceDescriptor(FewsTimeSeriesHeader header) {
        if (header.getTimeSeriesSet().getModuleInstanceDescriptors().size() == 1)
            return header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0);

        TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        if (timeSeriesGroup.getIndex() == -1) {
            timeSeriesGroupFilter.apply(header.getTimeSeriesSet(), header.getLocation(), header.getEnsembleMember(), false);
            timeSeriesGroup = blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
        }

        if (timeSeriesGroup != null) {
            // The id is looked up among the set's own module instances, so an id outside the set
            // yields whatever that lookup returns for a missing entry.
            return header.getTimeSeriesSet().getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
        }
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE)
            return regionConfig.getModuleInstanceDescriptors().get(creatorModuleInstanceDescriptor.getId());
        return null;
    }

    public void validate(TimeSeriesArray array, boolean logValidationEvents) throws DataStoreException {
        // Wraps the single array so both overloads share one path.
        validate(new TimeSeriesArrays(array), logValidationEvents);
    }

    /**
     * Headers must be FewsTimeSeriesHeader. Time steps are checked, value resolution updated and
     * the arrays compressed before conversion; validation runs on the converted arrays and its
     * flags are then copied back onto the caller's arrays.
     */
    public void validate(TimeSeriesArrays arrays, boolean logValidationEvents) throws DataStoreException {
        Arguments.require.notNull(arrays);
        checkThread();
        if (!FewsTimeSeriesHeader.class.isAssignableFrom(arrays.getHeaderClass())) {
            throw new IllegalArgumentException(
                    "The arrays.getKeyClass should equals FewsTimeSeriesHeader and not " +
                            arrays.getHeaderClass());
        }

        TimeSeriesViewUtils.checkTimeSteps(arrays);
        TimeSeriesViewUtils.updateValueResolution(arrays);
        arrays.compress();
        // Periods are captured before conversion so the converted arrays can be trimmed back to
        // them after validation.
        Period[] originalPeriods = arrays.getPeriods();
        TimeSeriesArrays convertedArrays = TimeSeriesViewUtils.applyWriteConversions(arrays);

        TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);

        try {
            privateValidate(convertedArrays, logValidationEvents, false, scalarBuilderBuffer);
        } finally {
            // The buffer is returned to the cache even when validation throws.
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);
        }

        convertedArrays.remainPeriods(originalPeriods);
        // When conversion returned the same container, the flags are already on the caller's
        // arrays.
        if (arrays == convertedArrays) return;

        // copy the validation flags back to the original arrays
        int n = arrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray src = convertedArrays.get(i);
            TimeSeriesArray dst = arrays.get(i);
            // Unconverted elements share the same array object and need no copy.
            if (src == dst) continue;
            assert src.size() == dst.size();
            assert src.getStartTime() == dst.getStartTime();
            assert src.getEndTime() == dst.getEndTime();
            // Copies flags over the full length from index 0, relying on equal size, start and end
            // as asserted above.
            TimeSeriesUtils.copyFlags(src, 0, dst, 0, dst.size());
        }
    }
}
