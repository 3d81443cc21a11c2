/*
 * Creates empty time series arrays shaped by their headers, and writes arrays into the shared blob
 * store. A write first runs a chain of state and argument checks, conversions and optional
 * validation. Where an array overlaps stored data, the stored values are read back to choose the
 * final write period and any gap to bridge. Each array is then split into parts of at most 262144
 * bytes, and each part is added as a blob. The cachedLoadedBlobs and cachedLoadedGroups lists are
 * handed to every blobs load call. Every reference taken on blobs is released again in a finally
 * block.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class TimeSeriesView {
    private static final Logger log = Logger.getLogger(TimeSeriesView.class);

    /**
     * When true, each array with stored values gets the existing values and manual flags copied
     * into it through TimeSeriesUtils before its write period is chosen.
     */
    private boolean preserveValuesAndManualFlags = false;
    /**
     * When true, write records the array periods, validates, and afterwards passes the recorded
     * periods to remainPeriods.
     */
    private boolean validatedOnWrite = true;
    /**
     * Working caches handed to every blobs load and reference-count call, so they persist across
     * writes on this view.
     */
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<>(100);
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<>(100);
    /**
     * -1 means unset; it then falls back to the set's sync level and finally to defaultSyncLevel.
     */
    private int privateWriteSyncLevel = -1;
    private boolean logInfoAboutModifiedPart = false;
    private boolean allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance = TimeSeriesView.ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_RUNNED_MODULE_INSTANCE;
    private boolean allowDummyModuleInstanceRuns = TimeSeriesView.ALWAYS_ALLOW_DUMMY_MODULE_INSTANCE_RUNS;
    private String writeSampleId = null;
    private final TimeSeriesBlobs blobs;
    /**
     * Long.MIN_VALUE means unset, so the header creation time or the current time is used.
     */
    private long onWriteCreationTime = Long.MIN_VALUE;
    /**
     * Any value other than ANY_TIME stops READ_COMPLETE_FORECAST sets from getting a pre-filled
     * fixed period.
     */
    private Period maximumViewPeriod = Period.ANY_TIME;
    /**
     * Integer.MAX_VALUE disables the time-step limit, and isExceedingMaxNrOfTimeSteps then skips
     * counting.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor creatorTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    /**
     * Base expiry span, overridden first by the task run expiry and then by the set's own span.
     */
    private long defaultExpiryTimeSpanMillis;
    private int defaultSyncLevel = 0;

    /**
     * Result holds one empty array per header, in header order, with FewsTimeSeriesHeader as
     * header class, so write accepts it unchanged.
     */
    public TimeSeriesArrays createEmptyTimeSeriesArrays(FewsTimeSeriesHeaders timeSeriesHeaders) {
        TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesHeaders.size());
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
            FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            TimeSeriesArray array = createEmptyTimeSeriesArray(header);
            res.add(array);
        }
        return res;
    }

    public TimeSeriesArray createEmptyTimeSeriesArray(FewsTimeSeriesHeader header) {
        if (header == null) throw new IllegalArgumentException("header == null");
        return privateCreateEmptyTimeSeriesArray(header, header.getViewPeriod());
    }

    /**
     * The three grid-cell post-processing types always give a SCALAR array, whatever the set's
     * value type. The array's period is pre-filled with the view period only for a fixed, bounded
     * period within the step limit. For example, with maxNrOfTimeSteps 1000 and a view period
     * holding 1440 hourly times, the array stays without a pre-filled period.
     */
    private TimeSeriesArray privateCreateEmptyTimeSeriesArray(FewsTimeSeriesHeader header, Period viewPeriod) {
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        TimeSeriesArray.Type type;
        if (timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE
                || timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE
                || timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION) {
            type = TimeSeriesArray.Type.SCALAR;
        } else {
            type = timeSeriesSet.getValueType().getArrayType();
        }
        TimeSeriesArray res = new TimeSeriesArray(type, header, timeSeriesSet.getTimeStep(), 0);
        ParameterGroup parameterGroup = header.getParameter().getGroup();
        res.setDefaultValueResolution(parameterGroup.getValueResolution());
        if (isPeriodFixed(timeSeriesSet, header) && !isExceedingMaxNrOfTimeSteps(header)) {
            res.ensurePeriod(viewPeriod);
        }
        // do not set required geometry on arrays that need to be postprocessed for grid cell average
        if (timeSeriesSet.getPostProcessingGeoMultiPoint() == null || timeSeriesSet.getPostProcessingGeoMultiPoint().isEmpty())
            res.setRequiredGeometry(header.getGeometry());
        return res;
    }

    /**
     * Counts the times of the header's time step inside its view period and compares the count
     * with the limit.
     */
    private boolean isExceedingMaxNrOfTimeSteps(FewsTimeSeriesHeader header) {
        if (maxNrOfTimeSteps == Integer.MAX_VALUE) return false;
        int nrOfTimeSteps = header.getTimeStep().getNrOfTimesInPeriod(header.getViewPeriod());
        return nrOfTimeSteps > maxNrOfTimeSteps;
    }

    /**
     * Delegates unchanged to createEmptyTimeSeriesArray, so the same null check and array type
     * rules apply.
     */
    TimeSeriesArray createEmptyTimeSeriesFloatArray(FewsTimeSeriesHeader header) {
        return createEmptyTimeSeriesArray(header);
    }

    /**
     * Long.MIN_VALUE and Long.MAX_VALUE mark open view period ends. An open end, an irregular time
     * step, or a complete-forecast set under a view limit all leave the period unfixed.
     */
    private boolean isPeriodFixed(TimeSeriesSet timeSeriesSet, FewsTimeSeriesHeader header) {
        if (timeSeriesSet.getTimeStep() == IrregularTimeStep.INSTANCE) return false;
        if (header.getViewPeriod().getStartTime() == Long.MIN_VALUE) return false;
        if (header.getViewPeriod().getEndTime() == Long.MAX_VALUE) return false;
        if (maximumViewPeriod != Period.ANY_TIME && timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
            return false;
        return true;
    }

    /**
     * Wraps the single array in a one-element collection, so all checks of the collection write
     * apply.
     */
    public void write(TimeSeriesArray array) throws DataStoreException {
        write(new TimeSeriesArrays(array));
    }

    public void write(TimeSeriesArrays arrays) throws DataStoreException {
        // State checks come before argument checks, so a view without a creator activity, or bound
        // to a completed or fully saved task run, fails even for null arrays.
        if (creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE)
            throw new IllegalStateException("Creator system activity can not be none for writing");
        if (!blobs.isAddBlobsForCompletedTaskRunsAllowed() && creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.getStatus().isCompleted()) {
            throw new IllegalStateException("Can not write time series for a completed task run");
        }
        if (blobs.isAddFlushedBlobsToArchiveMetaData() && creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isCompletelySaved()) {
            throw new IllegalStateException("creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isCompletelySaved()");

        }
        if (arrays == null) throw new IllegalArgumentException("arrays == null");
        if (arrays.getHeaderClass() != FewsTimeSeriesHeader.class)
            throw new IllegalArgumentException("The arrays.getKeyClass should equals FewsTimeSeriesHeader and not " + arrays.getHeaderClass());
        // Simulated series need a task run, because privateWriteTimeSeriesArray registers a module
        // instance run against creatorTaskRunDescriptor.
        if (containsSimulated(arrays) && creatorTaskRunDescriptor == TaskRunDescriptor.NONE) {
            throw new IllegalArgumentException("containsSimulated(arrays) && creatorTaskRunDescriptor == TaskRunDescriptor.NONE");
        }
        checkTimeSteps(arrays);
        checkModuleInstanceIds(arrays);
        checkGeometryLongitudinalProfiles(arrays);
        checkSampleId(arrays);
        checkAllTimeSeriesAreWritable(arrays);
        internalizeTimeSeriesGroups(arrays);
        // Both conversion steps may hand back a different collection, so all later steps use the
        // reassigned arrays.
        arrays = applyWriteConversions(arrays);
        arrays = removeCyclicAutoFilled(arrays);
        updateValueResolution(arrays);
        arrays.applyDefaultValueResolution();
        // The periods are captured before privateValidate and given back through remainPeriods
        // after all blobs are written.
        Period[] originalPeriods = validatedOnWrite ? arrays.getPeriods() : null;
        if (validatedOnWrite)
            privateValidate(arrays);
        // Both arrays are indexed like arrays and are filled in place by the next call; a gap
        // entry stays null when nothing is bridged.
        Period[] writePeriods = new Period[arrays.size()];
        TimeSeriesArray[] gapArrays = new TimeSeriesArray[arrays.size()];
        getWritePeriodsAndGapsAndPreserveManualValuesAndFlags(arrays, writePeriods, gapArrays);
        for (int i = 0, n = arrays.size(); i < n; i++) {
            // getArray combines each array with its chosen write period and the stored values of
            // its bridgeable gap.
            TimeSeriesArray array = getArray(arrays.get(i), writePeriods[i], gapArrays[i]);
            privateWriteTimeSeriesArray(array);
        }
        if (originalPeriods != null)
            arrays.remainPeriods(originalPeriods);
    }

    /**
     * The first loop gives each array its own period as write period and NEVER as gap. It skips
     * empty arrays, never-saved groups and simulated arrays shadowing a cancelable blob. It builds
     * one history header for each array that still needs stored values. Those headers go into a
     * single query, and the second loop walks them with j. j only advances on arrays flagged in
     * hasExistingValues, so header j always belongs to the current array.
     */
    private void getWritePeriodsAndGapsAndPreserveManualValuesAndFlags(TimeSeriesArrays arrays, Period[] writePeriods, TimeSeriesArray[] gapArrays) throws DataStoreException {
        FewsTimeSeriesHeaders existingValuesHeaders = new FewsTimeSeriesHeaders(arrays.size());
        boolean[] hasExistingValues = new boolean[arrays.size()];
        Period[] gapPeriods = new Period[arrays.size()];
        Period[] cancelableBlobPeriods = new Period[arrays.size()];
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            writePeriods[i] = array.getPeriod();
            gapPeriods[i] = Period.NEVER;
            cancelableBlobPeriods[i] = Period.NEVER;
            if (array.isEmpty() || isNeverSaved(array))
                continue;
            Period cancelableBlobPeriod = getCancelableBlobPeriod(array);
            cancelableBlobPeriods[i] = cancelableBlobPeriod;
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            if (header.getTimeSeriesGroup().getTimeSeriesType().isSimulated() && isShadowing(array, cancelableBlobPeriod))
                continue;
            Period gapPeriod = getBridgeableGap(array, cancelableBlobPeriod);
            gapPeriods[i] = gapPeriod;
            Period existingValuesPeriod = getExistingValuesPeriod(array, gapPeriod);
            if (existingValuesPeriod != Period.NEVER) {
                long externalForecastTime = getWriteExternalForecastTime(array);
                FewsTimeSeriesHeader existingValuesHeader = header.createHistoryDescriptor(existingValuesPeriod, existingValuesPeriod, Period.NEVER, externalForecastTime);
                existingValuesHeaders.add(existingValuesHeader);
                hasExistingValues[i] = true;
            }
        }
        // Nothing stored is needed, so writePeriods keep each array's own period and gapArrays
        // stay null.
        if (existingValuesHeaders.isEmpty()) return;
        TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(existingValuesHeaders);
        TimeSeriesBlob[] referencedBlobs;
        // Id lookup and reference increment happen inside one lock on blobs, so no other user of
        // the same store runs between them.
        synchronized (blobs) {
            LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_SMALL_BLOBS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        try {
            boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            // If the first load fits the cache, MAX_VALUE means loadNextHeaders is never called.
            // Otherwise -1 forces a load at j = 0. For example, with three headers,
            // loadNextHeaders(headers, 0, queries) returning 1 covers headers 0 and 1, and j = 2
            // triggers the next load.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            for (int i = 0, j = 0, n = arrays.size(); i < n; i++) {
                if (hasExistingValues[i]) {
                    TimeSeriesArray newArray = arrays.get(i);
                    if (j > lastLoadedHeaderIndex)
                        lastLoadedHeaderIndex = loadNextHeaders(existingValuesHeaders, j, timeSeriesQueries);
                    // The last argument tells privateRead whether header j lies in the loaded
                    // range.
                    TimeSeriesArray existingArray = privateRead(existingValuesHeaders.get(j), timeSeriesQueries, null, lastLoadedHeaderIndex >= j);
                    j++;
                    if (logInfoAboutModifiedPart)
                        compareArraysAndLogInfo(newArray, existingArray);
                    if (preserveValuesAndManualFlags)
                        TimeSeriesUtils.preserveValuesAndManualFlags(newArray, existingArray);
                    Period bridgeableGap = gapPeriods[i];
                    writePeriods[i] = getWritePeriod(newArray, existingArray, bridgeableGap, cancelableBlobPeriods[i]);
                    if (bridgeableGap != Period.NEVER)
                        gapArrays[i] = existingArray.subArray(bridgeableGap);
                }
            }
        } finally {
            // Runs even when reading throws. It calls load with no blobs on the shared caches,
            // then releases every reference taken under the lock above.
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    /**
     * A group index of -1 is the marker for a group not yet stored, so there are no existing
     * values to look up.
     */
    private static boolean isNeverSaved(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        return header.getTimeSeriesGroup().getIndex() == -1;
    }

    private void privateWriteTimeSeriesArray(TimeSeriesArray array) throws DataStoreException {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        TimeSeriesSet set = header.getTimeSeriesSet();
        // Long.MIN_VALUE on the header means no explicit expiry, so the set-based expiry from
        // getExpiryTime is used.
        long expiryTime = header.getExpiryTime() == Long.MIN_VALUE ? getExpiryTime(set) : header.getExpiryTime();
        long creationTime = getOnWriteCreationTime(header);
        ModuleInstanceDescriptor moduleInstanceDescriptor = getWritingModuleInstanceDescriptor(set, header.getLocation(), header.getEnsembleMember());
        // A null descriptor means the helper refused the write and logged an error, so nothing is
        // stored and no exception reaches the caller.
        if (moduleInstanceDescriptor == null) return;
        // Precedence example: view level -1 and set level 3 give 3; both -1 give defaultSyncLevel.
        int synchLevel = privateWriteSyncLevel != -1 ? privateWriteSyncLevel : set.getSynchLevel() != -1 ? set.getSynchLevel() : defaultSyncLevel;
        if (set.getTimeSeriesType().isSimulated()) {
            // Simulated writes register the module instance run, and the temporary flag comes from
            // the sync level, creation time and expiry.
            boolean temporary = TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime);
            moduleInstanceRunDescriptors.addIfAbsent(creatorTaskRunDescriptor, moduleInstanceDescriptor, getEnsemble(set), null, temporary);
        }
        TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        // An empty array still registers a new group in blobs and counts as written on the task
        // run, but the return below stores no blob for it.
        if (array.isEmpty()) {
            if (log.isDebugEnabled())
                log.debug("Trying to store an empty array:" + timeSeriesGroup);
            if (timeSeriesGroup.getIndex() == -1 && blobs.getInternalTimeSeriesGroup(timeSeriesGroup) == null) {
                blobs.addTimeSeriesGroup(timeSeriesGroup);
            }
        }
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE)
            creatorTaskRunDescriptor.addWrittenTimeSeriesGroup(header.getTimeSeriesGroup());
        if (array.isEmpty()) return;
        Geometry geometry = header.getGeometry();
        array.setRequiredGeometry(geometry);
        // Splits the array into parts of at most 262144 bytes (256 KiB); each part becomes one
        // blob.
        TimeSeriesArray[] subArrays = TimeSeriesUtils.ensureMaxByteSize(array, 262144L);
        // store split forecasts at same timeStamp
        TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
        // This applies only when splitting happened and no forecast time was set, and each part
        // then takes the whole array's start time.
        if (subArrays.length > 1 && timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING && array.getForecastTime() == Long.MIN_VALUE) {
            for (int j = 0; j < subArrays.length; j++)
                subArrays[j].setForecastTime(array.getStartTime());
        }
        // Only SAMPLE value types carry the view's sample id; the assert checks that every other
        // type ends up with null.
        String sampleId = set.getValueType() == TimeSeriesValueType.SAMPLE ? writeSampleId : null;
        assert (sampleId == null) ^ (set.getValueType() == TimeSeriesValueType.SAMPLE);
        TimeSeriesBlob[] newBlobs = new TimeSeriesBlob[subArrays.length];
        for (int j = 0; j < subArrays.length; j++) {
            TimeSeriesArray subArray = subArrays[j];
            TimeSeriesBlob blob = blobs.add(creatorSystemActivityDescriptor, creatorTaskRunDescriptor, sampleId, header.getTimeSeriesGroup(), creationTime, expiryTime, synchLevel, subArray);
            newBlobs[j] = blob;
        }
        // Each blob returned by add is passed to decrementReferenceCounter after all parts are
        // added.
        blobs.decrementReferenceCounter(newBlobs);
    }

    /**
     * Precedence: the view-wide override, then the header's own creation time, then the current
     * time rounded to whole seconds.
     */
    private long getOnWriteCreationTime(FewsTimeSeriesHeader header) {
        if (onWriteCreationTime != Long.MIN_VALUE)
            return onWriteCreationTime;
        if (header.getCreationTime() != Long.MIN_VALUE)
            return header.getCreationTime();
        return DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
    }

    /**
     * Example: default 10 days, task run expiry 2 days, no set span, sync level 9 gives one day.
     * Simulated series are then capped at the task run's own expiry time.
     */
    private long getExpiryTime(TimeSeriesSet set) {
        long expiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
        TaskProperties taskProperties = creatorTaskRunDescriptor == null ? null : creatorTaskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties != null && taskProperties.getRunExpiryMillis() != Long.MIN_VALUE)
            expiryTimeSpanMillis = taskProperties.getRunExpiryMillis();
        if (set.getExpiryTimeSpanMillis() != Long.MIN_VALUE)
            expiryTimeSpanMillis = set.getExpiryTimeSpanMillis();
        if(set.getExpiryTimeSpanMillis() == Long.MIN_VALUE && set.getSynchLevel() == 9)
        	expiryTimeSpanMillis = 86400000L;  // sync level 9 without its own expiry time span expires after one day

        long res = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis() + expiryTimeSpanMillis);
        if (set.getTimeSeriesType().isSimulated() && creatorTaskRunDescriptor != null)
            res = Math.min(res, creatorTaskRunDescriptor.getExpiryTime());
        return res;
    }

    /**
     * External series return the NONE descriptor, which is not null, so the write goes ahead. A
     * set with exactly one module instance is checked against the creator; otherwise the instance
     * is chosen by location and ensemble member.
     */
    private ModuleInstanceDescriptor getWritingModuleInstanceDescriptor(TimeSeriesSet set, Location location, EnsembleMember ensembleMember) throws DataStoreException {
        if (set.getTimeSeriesType().isExternal())
            return ModuleInstanceDescriptor.NONE;
        assert creatorTaskRunDescriptor != TaskRunDescriptor.NONE;
        if (set.getModuleInstanceDescriptors().size() == 1)
            return getWritingModuleInstanceDescriptorForModuleInstanceSet(set);
        return getWritingModuleInstanceFromSet(location, set, ensembleMember);
    }

    /**
     * Returns null in two cases. Either the creator writes for another module instance and that is
     * not allowed, or the target instance has not run and dummy runs are disallowed. A write for
     * another instance that is allowed is only logged at debug level.
     */
    private ModuleInstanceDescriptor getWritingModuleInstanceDescriptorForModuleInstanceSet(TimeSeriesSet set) throws DataStoreException {
        assert set.getModuleInstanceDescriptors().size() == 1;
        assert set.getTimeSeriesType().isSimulated();
        ModuleInstanceDescriptor res = set.getModuleInstanceDescriptors().get(0);
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE && !res.idEquals(creatorModuleInstanceDescriptor.getId())) {
            if (!allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance) {
                String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() + " can only write simulated data for it's own module instance id or for a time series that is already been written in the running task \n" + set;
                log.error("LocalDataStore.Error: " + msg);
                return null;
            }
            String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() + " is writing simulated data for an other module instance id\n" + set;
            if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + msg);
        }
        if (isRunned(res)) {
            return res;
        } else {
            if (allowDummyModuleInstanceRuns) {
                String msg = "Dummy module instance run added for " + res + '\n';
                if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + msg);
                assert res != null;
                return res;
            }
            String msg = "Simulated data should be written for running module instance " + res + " instead of running " + creatorModuleInstanceDescriptor.getId();
            log.error("LocalDataStore.Error: " + msg);
            return null;
        }
    }

    /**
     * An identical creator descriptor counts as run, and no creator counts as not run. Otherwise
     * the creator's task run answers by module instance id.
     */
    private boolean isRunned(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (moduleInstanceDescriptor == creatorModuleInstanceDescriptor)
            return true;
        if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return false;
        return creatorTaskRunDescriptor.isModuleInstanceRunned(moduleInstanceDescriptor.getId());
    }
}
