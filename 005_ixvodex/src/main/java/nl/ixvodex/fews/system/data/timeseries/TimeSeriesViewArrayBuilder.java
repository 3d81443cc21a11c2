/*
 * Merges stored time series blobs of one group into a target time series array for a single
 * ensemble member, and gathers statistics about the blobs it used. putBlobsFromOldToNew picks the
 * blobs that hold the member, loads them in batches when they are not in memory, and hands each
 * one to putBlob. putBlob sends blobs of at most eight bytes to putSingleFloatValue and the rest
 * to putBlobArray. Both paths filter values by period, may thin them, log edit actions, track
 * periods and call updateStatistics. Results build up in fields read through getters until reset
 * clears them, and releaseBuffers returns the per-thread scratch array.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesThinningUtils;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * Instances hold mutable accumulators and a borrowed scratch buffer without synchronization.
 * Settings made through the setters apply to every later put until they are changed.
 */
final class TimeSeriesViewArrayBuilder {
    /**
     * Per-thread cache of a scalar scratch array. getBlobBufferArray takes it and releaseBuffers
     * hands it back, so repeated builds on one thread reuse one array instead of allocating one
     * per blob.
     */
    private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    private final TimeSeriesBlobs blobs;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final long systemTime;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final CoveragePostProcessingApplier postProcessingApplier;
    /**
     * Every blob passed to updateStatistics, in call order. reset clears it and getUsedBlobs
     * returns it live.
     */
    private final ArrayList<TimeSeriesBlob> usedBlobs = new ArrayList<TimeSeriesBlob>();

    /**
     * The numeric accumulators below start at neutral values (0, infinity, -1, MAX or MIN), so the
     * first blob sets them through sum, min or max. reset restores these same starting values.
     */
    private int timeStepCount = 0;
    private float weightedBlobCount = 0;
    private float finestValueResolution = Float.POSITIVE_INFINITY;
    private int valueMaxBits = 0;
    private float diskSpace = 0;
    /**
     * -1 means no sync level has been recorded yet. updateSynchLevelStatistics stores a later,
     * differing level in inconsistentSyncLevel.
     */
    private int syncLevel = -1;
    private int inconsistentSyncLevel = -1;
    /**
     * Created lazily on the first span to track, so it stays null while no amalgamated import
     * activity is set or nothing has been recorded.
     */
    private Map<SystemActivityDescriptor, Period> amalgamateOverlapPeriods = null;
    private String syncLevelWorkflowId = null;
    private String inconsistentSyncLevelWorkflowId = null;
    private long earliestExpiryTime = Long.MAX_VALUE;
    private long newestBlobCreationTime = Long.MIN_VALUE;
    private long shortestExpiryTimeSpanMillis = Long.MAX_VALUE;
    private List<EditAction> editHistoryLog = null;
    private boolean calculateStatistics = false;
    private boolean fillSeasonalRatingCurves = true;
    private SystemActivityDescriptor amalgamatedImportActivity = SystemActivityDescriptor.NONE;
    private boolean resolveMissingUsersForManualEdits = false;
    private String amalgamateWorkflowId = null;
    private final TimeSeriesBlobsCache cache;
    private boolean archiveIntegrationBlobUsed = false;
    /**
     * Evaluated once when the builder is created and passed to every byte fetch. It reflects the
     * constructing thread, not the thread that later calls the put methods.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
    /**
     * Thinning by time resolution applies only for values above one millisecond, so 0 and 1 both
     * leave it off.
     */
    private long thinningTimeResolutionMillis = 0;
    private long infoStatistics = 0;

    /**
     * Null disables tracking. When a set is given, values put from blobs whose row id is in it
     * widen trackedPeriodForRowIds.
     */
    private RowIdSet trackPeriodForRowIds = null;
    private Period trackedPeriodForRowIds = Period.NEVER;
    /**
     * Non-null only between getBlobBufferArray and releaseBuffers.
     */
    private TimeSeriesArray<TimeSeriesHeader> blobBufferArray = null;

    TimeSeriesViewArrayBuilder(final TimeSeriesBlobs blobs, SystemActivityDescriptors systemActivityDescriptors,
                               final long systemTime, final TimeSeriesBlobsCache cache,
                               final CoveragePostProcessingApplier postProcessingApplier,
                               final TaskRunDescriptor runningTaskRunDescriptor) {
        this.blobs = blobs;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.cache = cache;
        this.systemTime = systemTime;
        this.postProcessingApplier = postProcessingApplier;
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
    }

    /**
     * Puts the member's values from blobs[blobOffset .. blobOffset+blobCount-1] into target and
     * returns the smallest oldest time reported by putBlob. It returns Long.MAX_VALUE when
     * blobCount is zero, no blob holds the member or no blob reported a time. Blobs are visited
     * from the highest index down, and the assertion in the loop requires each blob to be newer
     * than the one handled before it, so values from newer blobs are put after older ones.
     */
    long putBlobsFromOldToNew(final TimeSeriesBlob[] blobs, int blobOffset, int blobCount, final boolean inMemory,
                              final TimeSeriesGroup group, final Period viewPeriod, final Period trimPeriod,
                              final TimeSeriesArray<FewsTimeSeriesHeader> target) throws DataStoreException {

        assert blobCount >= 0;
        if (blobCount == 0) return Long.MAX_VALUE;
        long lastTime = Long.MAX_VALUE;
        final FewsTimeSeriesHeader header = target.getHeader();
        // For non-ensemble groups every blob is matched on the main member, whatever member the
        // target header carries.
        final EnsembleMember member = group.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;

        // find newest blob containing this member
        int blobIndex = blobOffset + blobCount - 1;
        for (; blobIndex >= blobOffset; blobIndex--) {
            final TimeSeriesBlob blob = blobs[blobIndex];
            if (blob.getEnsembleMembers().contains(member)) break;
        }
        // No blob in the range carries the member, so nothing is put and no load is attempted.
        if (blobIndex < blobOffset) return Long.MAX_VALUE;

        // prepare query if blobs might have to be loaded
        TimeSeriesQueries query = null;
        // A one-entry query is built only when blobs may need loading; with inMemory true the
        // query stays null and every load check is skipped. A simulated historical group read for
        // a simulated forecasting header is queried under the header's simulated historical module
        // instance.
        if (!inMemory) {
            query = new TimeSeriesQueries(1);
            query.add(group,
                    group.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
                            header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ?
                            header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor() :
                            header.getModuleInstanceDescriptor(),
                    member,
                    Period.ANY_TIME);
        }

        // Blob periods are worked out only when thinning might apply and some blobs of this member
        // overlap. Otherwise periods stays null, overlapsWithOthers answers false, and each blob
        // may be thinned when thinning is possible. A blob whose period shares time with another
        // is put unthinned.
        final boolean perBlobThinningSometimesPossible = isPerBlobThinningSometimesPossible(target);
        Period[] periods = perBlobThinningSometimesPossible &&
                TimeSeriesBlob.containsOverlap(blobs, blobOffset, blobCount, member) ?
                TimeSeriesBlob.getPeriods(blobs, blobOffset, blobCount, IrregularTimeStep.INSTANCE, this.blobs,
                        group, member, eventDispatchThread)
                : null;

        // process newest blob
        TimeSeriesBlob blob = blobs[blobIndex--];
        // Loads a batch chosen by getLoadableTillByteCountReverse with a limit of 20971520 bytes
        // (20 MiB). Later blobs in the loop whose bytes came in with this batch no longer need a
        // load.
        if (!inMemory && blob.isLoadRequired(query))
            this.blobs.load(TimeSeriesBlob.getLoadableTillByteCountReverse(blobs, blobOffset, blobCount, query,
                    20971520L), query, cache);
        assert inMemory || !blob.isLoadRequired(query);
        final long oldestTime = putBlob(blob, group, member, viewPeriod, trimPeriod, target,
                perBlobThinningSometimesPossible &&
                        !overlapsWithOthers(periods, blobCount - 1));
        if (oldestTime < lastTime) lastTime = oldestTime;

        // optimize for single blob query
        if (blobCount == 1) {
            // resolve missing users for manual edits
            if (resolveMissingUsersForManualEdits) resolveMissingUsersForManualEdits(blobs[blobOffset], target);
            return lastTime;
        }

        // process all older blobs containing this member
        for (int index = blobIndex; index >= blobOffset; index--) {
            final TimeSeriesBlob previousBlob = blobs[index];
            if (!previousBlob.getEnsembleMembers().contains(member)) continue;
            assert previousBlob.isNewerThan(blob);
            if (!inMemory && previousBlob.isLoadRequired(query))
                this.blobs.load(TimeSeriesBlob.getLoadableTillByteCountReverse(blobs, blobOffset, index - blobOffset + 1, query,
                        20971520L), query, cache);
            assert inMemory || !previousBlob.isLoadRequired(query);
            final long previousOldestTime = putBlob(previousBlob, group, member, viewPeriod,
                    trimPeriod, target, perBlobThinningSometimesPossible &&
                            !overlapsWithOthers(periods, index - blobOffset));
            // collect oldest blob time
            if (previousOldestTime < lastTime) lastTime = previousOldestTime;
            blob = previousBlob;
        }
        // resolve missing users for manual edits
        if (resolveMissingUsersForManualEdits)
            for (int index = blobOffset, end = blobOffset + blobCount; index < end; index++) {
                final TimeSeriesBlob candidateBlob = blobs[index];
                if (!candidateBlob.getEnsembleMembers().contains(member)) continue;
                resolveMissingUsersForManualEdits(candidateBlob, target);
            }

        return lastTime;
    }

    /**
     * Tells whether putThinned could thin at all for this target. Only irregular scalar series
     * qualify, and then only with a thinning resolution above 1 ms or with info statistics that
     * set no bit other than SIMPLE. Example: infoStatistics equal to SIMPLE gives true, SIMPLE
     * plus any other bit gives false, and 0 gives false.
     */
    private boolean isPerBlobThinningSometimesPossible(final TimeSeriesArray<FewsTimeSeriesHeader> target) {
        if (target.getTimeStep() != IrregularTimeStep.INSTANCE) return false;
        if (!target.isScalar()) return false;
        if (thinningTimeResolutionMillis > 1) return true;
        if (infoStatistics == 0) return false;
        return (infoStatistics &~ TimeSeriesInfoStatistics.SIMPLE) == 0;
    }

    /**
     * True when the period at index shares any time with another entry; a null array counts as no
     * overlap. Each call makes one pass over periods.
     */
    private static boolean overlapsWithOthers(final Period[] periods, final int index) {
        if (periods == null) return false;
        final Period period = periods[index];
        for (int i = 0; i < periods.length; i++)
            if (i != index && periods[i].isAnyTimeCommon(period)) return true;
        return false;
    }

    /**
     * Puts one blob and returns its oldest contributed time, or Long.MAX_VALUE when its bytes are
     * absent or it fails to decode. Decoding errors go to analyzeBlobCorruption and are swallowed,
     * so one bad blob does not stop the others.
     */
    private long putBlob(final TimeSeriesBlob blob, final TimeSeriesGroup group, final EnsembleMember member,
                         final Period period, final Period trimPeriod, final TimeSeriesArray<FewsTimeSeriesHeader> target, final boolean thin) throws DataStoreException {
        blob.checkStartTime(target.getTimeStep());
        final FewsTimeSeriesHeader header = target.getHeader();

        // update target header with completion time of task run or creation time of blob
        final TaskRunDescriptor taskRun = blob.getTaskRunDescriptor();
        // The header keeps the earliest such time over all blobs put into it. For a blob from a
        // task run this is the run's completion time, otherwise the blob's creation time. The
        // update happens even when the blob later yields no values.
        final long taskRunTime = taskRun.isNone() ? blob.getCreationTime() : taskRun.getCompletionTime();
        header.setEarliestTaskRunCompletionTime(Math.min(header.getEarliestTaskRunCompletionTime(), taskRunTime));


        // load blob binary
        final int index = blob.getIndex(group, member);
        final byte[] bytes = blobs.getBytes(blob, index, eventDispatchThread);
        if (bytes == null) return Long.MAX_VALUE;
        // Bytes of length eight or less carry no value array; the value itself is read from the
        // blob's metadata in putSingleFloatValue.
        if (bytes.length <= 8) try {
            return putSingleFloatValue(target, blob, group, member, period, bytes);
        } catch (Exception e) {
            blobs.analyzeBlobCorruption(blob, group, member, bytes, e);
            return Long.MAX_VALUE;
        }
        // process blob array

        ThreadUtils.checkInterrupted();
        try {
            return putBlobArray(blob, bytes, group, member, period, trimPeriod, target, thin);
        } catch (Exception e) {
            blobs.analyzeBlobCorruption(blob, group, member, bytes, e);
            return Long.MAX_VALUE;
        }
    }

    /**
     * Borrows the thread's scalar buffer on first use and returns the same array until
     * releaseBuffers. putBlobArray clears its source after use, so the buffer is empty again for
     * the next blob.
     */
    public TimeSeriesArray<TimeSeriesHeader> getBlobBufferArray() {
        if (blobBufferArray != null) return blobBufferArray;
        return blobBufferArray = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
    }

    /**
     * Clears the accumulated results so the builder can collect them for another build. Settings
     * such as calculateStatistics, the edit history log and the row id set are kept.
     */
    public void reset() {
        timeStepCount = 0;
        usedBlobs.clear();
        trackedPeriodForRowIds = Period.NEVER;
        archiveIntegrationBlobUsed = false;
        weightedBlobCount = 0;
        diskSpace = 0;
        finestValueResolution = Float.POSITIVE_INFINITY;
        valueMaxBits = 0;
        syncLevel = -1;
        inconsistentSyncLevel = -1;
        earliestExpiryTime = Long.MAX_VALUE;
        newestBlobCreationTime = Long.MIN_VALUE;
        shortestExpiryTimeSpanMillis = Long.MAX_VALUE;
        amalgamateOverlapPeriods = null;
    }

    /**
     * Clears the borrowed buffer and returns it to the per-thread cache; a later
     * getBlobBufferArray borrows it again. Calling this without a borrowed buffer does nothing.
     */
    public void releaseBuffers() {
        if (blobBufferArray == null) return;
        blobBufferArray.clear();
        if (blobBufferArray!= null) TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, blobBufferArray);
        blobBufferArray = null;
    }

    /**
     * Decodes the blob into a source array and copies into target the values inside trimPeriod. It
     * also copies the last value before and the first value after the trim period when viewPeriod
     * reaches past it. Returns the later of the source start and the trim start, or Long.MAX_VALUE
     * if the blob misses the view period or decodes to null.
     */
    private long putBlobArray(final TimeSeriesBlob blob, final byte[] bytes, final TimeSeriesGroup group,
                              final EnsembleMember member, final Period viewPeriod, final Period trimPeriod,
                              final TimeSeriesArray<FewsTimeSeriesHeader> target, final boolean thin) throws DataStoreException {

        if (!viewPeriod.isAnyTimeCommon(blob.getPeriod())) return Long.MAX_VALUE;

        // The source may be the shared buffer array, which is why it is cleared before this method
        // returns.
        final TimeSeriesArray<?> source = blob.toTimeSeriesArray(
                group, member,
                target.getTimeStep(),
                getDefaultBlobGeometry(group, target),
                blobs,
                bytes,
                group.isScalarOrSample() ? getBlobBufferArray() : null, // no buffering for profiles or grids
                viewPeriod,
                runningTaskRunDescriptor);
        if (source == null) return Long.MAX_VALUE;

        // on-the-fly builds from multiple locations are handled by the coverage post processing
        if (target.getHeader().getTimeSeriesSet().isOnTheFlyBuildFromMultipleLocations()) {
            postProcessingApplier.applyCoveragePostProcessing(source, target, trimPeriod, group.getLocationId());
            // Returns before the statistics, rating curve, trimming and edit logging steps below,
            // so none of those run for such views.
            return Math.max(source.getStartTime(), trimPeriod.getStartTime());
        }

        if (calculateStatistics && amalgamateWorkflowId == null) source.flagMissingsCompletedAsOriginalMissing();
        assert source.isAnyTimeCommon(viewPeriod);

        if (fillSeasonalRatingCurves) TimeSeriesUtils.fillSeasonalRatingCurves(source, viewPeriod);
        long oldestTime = Math.max(source.getStartTime(), trimPeriod.getStartTime());
        trackOverlapAmalgamatePeriods(blob.getSystemActivityDescriptor(), source.getStartTime(), source.getEndTime());

        // Example: with source times 10, 20, 30, 40 and trim [15,35], startIndex is 1, endIndex is
        // 2 and count is 2. A trim [22,28] that falls between samples gives startIndex 2 and
        // endIndex 1, so count is 0 and nothing is put, yet oldestTime is still returned.
        int startIndex = source.firstIndexAfterOrAtTime(trimPeriod.getStartTime());
        int endIndex = source.lastIndexBeforeOrAtTime(trimPeriod.getEndTime());
        int count = startIndex != -1 && endIndex != -1 ?
                endIndex - startIndex + 1 : 0;

        // put values within the trim period, log edit history if needed
        if (count > 0) {
            putThinned(target, source, startIndex, count, thin);
            if (editHistoryLog != null) logEditAction(source, blob, trimPeriod);
            if (trackPeriodForRowIds != null && trackPeriodForRowIds.contains(blob.getRowId()))
                trackedPeriodForRowIds = trackedPeriodForRowIds.join(source.getTime(startIndex), source.getTime(endIndex));
            updateStatistics(blob, group, member, source, startIndex, count, Float.NaN);
        }
        // last value before
        if (viewPeriod.getStartTime() < trimPeriod.getStartTime() && (startIndex = source.lastIndexBeforeTime(trimPeriod.getStartTime())) != -1)
            target.put(source, startIndex, 1);

        // first value after
        if (viewPeriod.getEndTime() > trimPeriod.getEndTime() && (startIndex = source.firstIndexAfterTime(trimPeriod.getEndTime())) != -1)
            target.put(source, startIndex, 1);
        // Clearing matters when source is the shared buffer, because the next blob decodes into
        // it.
        source.clear();
        return oldestTime;
    }

    /**
     * Puts source[startIndex .. startIndex+count-1] into target. Thinning by
     * thinningTimeResolutionMillis comes first. Otherwise, when info statistics are limited to
     * SIMPLE and the source span does not include systemTime, a resolution of 1000*60*60*24*365 ms
     * (365 days) is used. In any other case the values go in unthinned.
     */
    private void putThinned(final TimeSeriesArray<FewsTimeSeriesHeader> target, final TimeSeriesArray<?> source,
                            final int startIndex, final int count, final boolean thin) {
        if (!thin) target.put(source, startIndex, count);
        else {
            assert source.getTimeStep() == IrregularTimeStep.INSTANCE;
            assert source.isScalar();
            if (thinningTimeResolutionMillis > 1)
                target.putAll(TimeSeriesThinningUtils.applyThinning(source, startIndex, count, thinningTimeResolutionMillis, false, true));
            else if (infoStatistics != 0 && (infoStatistics &~ TimeSeriesInfoStatistics.SIMPLE) == 0 &&
                    !source.isAnyTimeCommon(systemTime, systemTime))
                target.putAll(TimeSeriesThinningUtils.applyThinning(source, startIndex, count, 1000L * 60 * 60 * 24*365, true, false));
            else target.put(source, startIndex, count);
        }
    }

    /**
     * Non-grid groups use the target's required geometry. Grids use the location's grid geometry
     * at systemTime, then the parent location's, and null when neither exists.
     */
    private Geometry getDefaultBlobGeometry(final TimeSeriesGroup group, final TimeSeriesArray<FewsTimeSeriesHeader> target) {
        if (group.getValueType() != TimeSeriesValueType.GRID) return target.getRequiredGeometry();
        final FewsTimeSeriesHeader header = target.getHeader();
        final Geometry geometry = header.getLocation().getGridGeometry(systemTime);
        if (geometry != null) return geometry;
        final Location parentLocation = header.getLocation().getParentLocation();
        return parentLocation.isNone() ? null : parentLocation.getGridGeometry(systemTime);
    }

    /**
     * Appends one EditAction for the values of blobData inside valuePeriod, summarizing their
     * value range and their unique flags, flag sources, states, comments and properties. Nothing
     * is logged when the period is NEVER (compared by identity) or holds no sample. For example,
     * samples at 10 and 30 with period [15,25] give startIndex 1 and endIndex 0.
     */
    private void logEditAction(final TimeSeriesArray<?> blobData, final TimeSeriesBlob blob, final Period valuePeriod) {
        assert editHistoryLog != null;
        if (valuePeriod == Period.NEVER) return;
        final int startIndex = blobData.firstIndexAfterOrAtTime(valuePeriod.getStartTime());
        if (startIndex == -1) return;
        final int endIndex = blobData.lastIndexBeforeOrAtTime(valuePeriod.getEndTime());
        if (endIndex == -1) return;
        if (endIndex < startIndex) return;

        final int editActionCount = endIndex - startIndex + 1;
        final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
        // The action's time is the task run's dispatch time, or the blob's creation time for blobs
        // without a task run.
        long creationTime = taskRunDescriptor.isNone() ? blob.getCreationTime() : taskRunDescriptor.getDispatchTime();

        final String workflowOrUserId = getWorkflowOrUserId(blob);
        final FloatRange valueRange = TimeSeriesUtils.getValueRange(blobData, startIndex, editActionCount);
        final byte[] uniqueFlags = TimeSeriesUtils.getUniqueFlags(blobData, startIndex, editActionCount);
        final byte[] uniqueFlagSources = TimeSeriesUtils.getUniqueFlagSources(blobData, startIndex, editActionCount);
        final byte[][] uniqueColumnFlagSources = TimeSeriesUtils.getUniqueColumnFlagSources(blobData, startIndex,
                editActionCount);
        final byte[] uniqueStates = TimeSeriesUtils.getUniqueStates(blobData, startIndex, editActionCount);
        final String[] uniqueComments = blobData.getUniqueComments(startIndex, editActionCount);
        final Properties[] uniqueProperties = blobData.getUniqueProperties(startIndex, editActionCount);
        // without workflow or user id fall back to the joined unique users of the values
        String editAction = workflowOrUserId;
        if (editAction == null) {
            final String[] uniqueUsers = blobData.getUniqueUsers(startIndex, editActionCount);
            // Several users are combined with TextUtils.join; when the values name no user at all,
            // the action is attributed to "?".
            editAction = uniqueUsers.length == 0 ? "?" : TextUtils.join(uniqueUsers, ' ', '\0');
        }
        final EditAction action = new EditAction(
                creationTime, editAction ,
                new Period(blobData.getTime(startIndex), blobData.getTime(endIndex)),
                valueRange, uniqueFlags, uniqueFlagSources, uniqueColumnFlagSources, uniqueStates,
                uniqueComments, uniqueProperties);

        editHistoryLog.add(action);
    }

    /**
     * Returns the workflow id for task-run blobs, otherwise the user recorded for the blob's
     * system activity. A failed lookup yields null, so logEditAction falls back to the users
     * stored with the values.
     */
    private String getWorkflowOrUserId(final TimeSeriesBlob blob) {
        final TaskRunDescriptor taskRun = blob.getTaskRunDescriptor();
        if (!taskRun.isNone()) return taskRun.getTaskDescriptor().getWorkflowId();

        try {
            return systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
        } catch (final DataStoreException e) {
            return null;
        }
    }

    /**
     * Handles blobs whose bytes carry at most a time; the value and flag come from the blob's max
     * value and constant flag. Returns that time, or Long.MAX_VALUE when the time is outside
     * viewPeriod or no value is available.
     */
    private long putSingleFloatValue(TimeSeriesArray<FewsTimeSeriesHeader> target,
                                       final TimeSeriesBlob blob, final TimeSeriesGroup group,
                                       final EnsembleMember member, final Period viewPeriod, final byte[] bytes) throws DataStoreException {
        assert bytes == Clasz.bytes.emptyArray() || bytes.length == 8;
        assert blob.getPeriod().getDuration() == 0 || bytes.length == 8;
        // The shared empty array, compared by identity, means the value sits at the start of the
        // blob's period; otherwise the eight bytes hold the time as a long.
        final long time = bytes == Clasz.bytes.emptyArray() ?
                blob.getPeriod().getStartTime() :
                BinaryUtils.getLong(bytes, 0);
        if (!viewPeriod.contains(time)) return Long.MAX_VALUE;
        if (trackPeriodForRowIds != null && trackPeriodForRowIds.contains(blob.getRowId()))
            trackedPeriodForRowIds = trackedPeriodForRowIds.join(time, time);

        final int index = blob.getIndex(group, member);
        float value = blob.getMaxValue(index);
        byte flag = blob.getConstantFlag(index);
        assert flag != 100;
        // NEGATIVE_INFINITY or flag -128 count as not yet available. The blob alone is then loaded
        // with a single-blob query, built as in putBlobsFromOldToNew, and both are read again.
        if (value == Float.NEGATIVE_INFINITY || flag == -128) {
            final TimeSeriesQueries query = new TimeSeriesQueries(1);
            FewsTimeSeriesHeader header = target.getHeader();
            query.add(group,
                    group.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
                            header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ?
                            header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor() :
                            header.getModuleInstanceDescriptor(),
                    member,
                    Period.ANY_TIME);
            query.setSingleBlobQuery(blob);
            blobs.load(new TimeSeriesBlob[]{blob}, query, cache);
            value = blob.getMaxValue(index);
            flag = blob.getConstantFlag(index);
        }
        // Still unavailable after loading, so nothing is put.
        if (value == Float.NEGATIVE_INFINITY || flag == -128) return Long.MAX_VALUE;
        final TimeSeriesSet timeSeriesSet=target.getHeader().getTimeSeriesSet();
        // On-the-fly vertical and longitudinal profiles store the value under the group's location
        // id instead of as a plain time value.
        if (timeSeriesSet.isOnThyFlyVerticalProfile() || timeSeriesSet.isOnTheFlyLongitudinalProfile())
            try {
                target.putProfileValue(time, group.getLocationId(), value);
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
        else
            target.putValue(time, value, flag);
        // Logs from target rather than from a decoded source, so the action covers whatever target
        // holds at this time after the put.
        if (editHistoryLog != null) logEditAction(target, blob, new Period(time, time));
        trackOverlapAmalgamatePeriods(blob.getSystemActivityDescriptor(), time, time);
        updateStatistics(blob, group, member, null, 0, 1, value);
        return time;
    }

    /**
     * While amalgamating, records per system activity (other than the amalgamated import) the span
     * of values that activity contributed. Each activity keeps one Period. A span already
     * contained is ignored; otherwise the period is widened with extendTo for both ends, so
     * separate spans end up in a single period.
     */
    private void trackOverlapAmalgamatePeriods(final SystemActivityDescriptor systemActivityDescriptor, final long start,
                                               final long end) {

        final SystemActivityDescriptor amalgamatedImportActivity = this.amalgamatedImportActivity;
        if (amalgamatedImportActivity.isNone()) return; // not amalgamating
        if (systemActivityDescriptor == amalgamatedImportActivity) return; // the amalgamated import itself

        Map<SystemActivityDescriptor, Period> amalgamationOverlapPeriods = this.amalgamateOverlapPeriods;
        if (amalgamationOverlapPeriods == null) {
            amalgamationOverlapPeriods = new HashMap<>();
            this.amalgamateOverlapPeriods = amalgamationOverlapPeriods;
        }
        final Period period = amalgamationOverlapPeriods.get(systemActivityDescriptor);
        if (period != null && period.contains(start, end)) return;
        final Period mergedPeriod = period == null ? Period.create(start, end) :
                period.extendTo(start).extendTo(end);
        amalgamationOverlapPeriods.put(systemActivityDescriptor, mergedPeriod);
    }

    /**
     * Gives target values inside a task-run-free blob's period the user of that blob's system
     * activity. Only values with value source or flag source 1 and no user yet are changed.
     * Returns early when the period holds no target value, when none of those values lacks a user,
     * or when the user lookup fails or finds none.
     */
    private void resolveMissingUsersForManualEdits(final TimeSeriesBlob blob, final TimeSeriesArray<?> target) {
        assert resolveMissingUsersForManualEdits;
        // only blobs without task run
        if (!blob.getTaskRunDescriptor().isNone()) return;

        final Period period = blob.getPeriod();
        final int startIndex = target.firstIndexAfterOrAtTime(period.getStartTime());
        final int endIndex = target.lastIndexBeforeOrAtTime(period.getEndTime());
        if (startIndex == -1) return;
        if (!TimeSeriesUtils.hasMissingUser(target, startIndex, endIndex - startIndex + 1)) return;

        final String userId;
        try {
            userId = systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
        } catch (final DataStoreException e) {
            return;
        }
        if (userId == null) return;

        for (int index = startIndex; index <= endIndex; index++) {
            if (target.getValueSource(index) == 1 || target.getFlagSource(index) == 1)
                if (target.getUser(index) == null) target.setUser(index, userId);
        }
    }


    /**
     * Records the blob as used on every call; the rest runs only when calculateStatistics is set.
     * Single-value blobs pass null data and their value with count 1, so the whole blob is
     * charged.
     */
    private void updateStatistics(final TimeSeriesBlob blob, final TimeSeriesGroup group,
                                  final EnsembleMember member, final TimeSeriesArray<?> data, final int fromIndex, final int count, float value)
            throws DataStoreException {
        usedBlobs.add(blob);
        if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION)
            archiveIntegrationBlobUsed = true;
        if (!calculateStatistics) return;
        // Each blob is weighted 1 divided by members times group size; for example, a blob holding
        // 2 members of a 5-series group adds 0.1.
        weightedBlobCount += 1f / (blob.getEnsembleMembers().size() * blob.getTimeSeriesGroup().size());

        final byte[] bytes = blob.isLoadable() ?
                blobs.getBytes(blob, blob.getIndex(group, member), eventDispatchThread) :
                null;
        final float dbRowSize = (float) blob.getDatabaseRowSizeWithoutBlob() /
                blob.getEnsembleMembers().size() / blob.getTimeSeriesGroup().size();
        // Estimated stored size of the blob: its raw length reduced by the compression ratio in
        // percent, so 1000 bytes at ratio 60 give 400.
        final double blobSize = bytes == null ? 0 : (float) bytes.length * (100.0 - blob.getBlobGZipCompressionRatio()) / 100.0;
        final int dataSize = data == null ? 1 : data.size();
        // Only the used fraction of the row is charged. With a row share of 200, a blob size of
        // 400 and 25 of 100 values put, 600 * 25 / 100 = 150 is added.
        diskSpace += (dbRowSize + blobSize) * count / dataSize;
        if (data != null) diskSpace += TimeSeriesUtils.getBytesSegmentsDiskspace(data, fromIndex, count);
        timeStepCount += count;
        final long expiryTime = blob.getExpiryTime();
        earliestExpiryTime = Math.min(earliestExpiryTime, expiryTime);
        newestBlobCreationTime = Math.max(newestBlobCreationTime, blob.getCreationTime());
        shortestExpiryTimeSpanMillis = Math.min(shortestExpiryTimeSpanMillis, blob.getExpiryTimeSpanMillis());

        if (data == null && !Float.isNaN(value)) // !!! any non-missing value makes it NaN
            finestValueResolution = Float.NaN;
        if (data != null && data.containsNonMissingValue())
            finestValueResolution = Math.min(finestValueResolution, data.getUnmarshalledValueResolution());
        // valueMaxBits holds the largest bit count seen over all decoded arrays.
        if (data != null) valueMaxBits = Math.max(valueMaxBits, data.getUnmarshalledValueBits());
        updateSynchLevelStatistics(blob);
    }


    /**
     * Keeps the first sync level seen in syncLevel and the first differing level in
     * inconsistentSyncLevel, each with its workflow id. A recorded 5 is replaced by the next
     * differing level, and a 5 never becomes the inconsistent level. Example: levels 5, 2, 3 give
     * syncLevel 2 and inconsistentSyncLevel 3, while levels 2, 5 leave syncLevel 2 and no
     * inconsistency.
     */
    private void updateSynchLevelStatistics(final TimeSeriesBlob blob) {
        final TaskRunDescriptor taskRun = blob.getTaskRunDescriptor();
        // collect all workflows, rule synch value and workflow in which it is needed
        final String workflowId = taskRun.isNone() ? null : taskRun.getTaskDescriptor().getWorkflowId();
        if (workflowId != null && syncLevel == blob.getSynchLevel() && TextUtils.equals(syncLevelWorkflowId, amalgamateWorkflowId))
            syncLevelWorkflowId = workflowId;
        if (syncLevel == blob.getSynchLevel()) return;
        if (syncLevel != -1 && syncLevel != 5) {
            if (inconsistentSyncLevel == -1 && blob.getSynchLevel() != 5) {
                inconsistentSyncLevel = blob.getSynchLevel();
                inconsistentSyncLevelWorkflowId = workflowId;
            }
        } else {
            syncLevel = blob.getSynchLevel();
            syncLevelWorkflowId = workflowId;
        }
        if (workflowId != null && inconsistentSyncLevel == blob.getSynchLevel() && TextUtils.equals(inconsistentSyncLevelWorkflowId, amalgamateWorkflowId))
            inconsistentSyncLevelWorkflowId = workflowId;
    }

    /**
     * Returns the live list, not a copy; reset clears it.
     */
    public ArrayList<TimeSeriesBlob> getUsedBlobs() {
        return usedBlobs;
    }

    /**
     * Returns the system activity shared by every used blob, compared by identity, or NONE when no
     * blob was used or their activities differ.
     */
    public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
        if (usedBlobs.isEmpty()) return SystemActivityDescriptor.NONE;
        final SystemActivityDescriptor descriptor = usedBlobs.get(0).getSystemActivityDescriptor();
        for (int i = 0, n = usedBlobs.size(); i < n; i++)
            if (usedBlobs.get(i).getSystemActivityDescriptor() != descriptor) return SystemActivityDescriptor.NONE;
        return descriptor;
    }

    public int getTimeStepCount() {
        return timeStepCount;
    }

    public float getWeightedBlobCount() {
        return weightedBlobCount;
    }

    /**
     * POSITIVE_INFINITY when no array with a non-missing value was seen. Any non-missing single
     * value makes it NaN, and it stays NaN because Math.min with NaN yields NaN.
     */
    public float getFinestValueResolution() {
        return finestValueResolution;
    }

    public int getValueMaxBits() {
        return valueMaxBits;
    }

    public float getDiskSpace() {
        return diskSpace;
    }

    /**
     * -1 until a blob's sync level has been recorded.
     */
    public int getSyncLevel() {
        return syncLevel;
    }

    public int getInconsistentSyncLevel() {
        return inconsistentSyncLevel;
    }

    public String getSyncLevelWorkflowId() {
        return syncLevelWorkflowId;
    }

    public String getInconsistentSyncLevelWorkflowId() {
        return inconsistentSyncLevelWorkflowId;
    }

    /**
     * Long.MAX_VALUE until statistics have been gathered for a blob; newest creation time likewise
     * starts at Long.MIN_VALUE.
     */
    public long getEarliestExpiryTime() {
        return earliestExpiryTime;
    }

    public long getNewestBlobCreationTime() {
        return newestBlobCreationTime;
    }

    public long getShortestExpiryTimeSpanMillis() {
        return shortestExpiryTimeSpanMillis;
    }

    /**
     * A non-null list receives one EditAction per put range or single value; null turns logging
     * off.
     */
    public void setEditHistoryLog(List<EditAction> editHistoryLog) {
        this.editHistoryLog = editHistoryLog;
    }

    public boolean isCalculateStatistics() {
        return calculateStatistics;
    }

    /**
     * When false, only the used-blob list and the archive integration flag are kept; every other
     * accumulator needs this set to true.
     */
    public void setCalculateStatistics(boolean calculateStatistics) {
        this.calculateStatistics = calculateStatistics;
    }

    /**
     * When true, putBlobArray fills seasonal rating curves over the view period before trimming.
     */
    public void setFillSeasonalRatingCurves(boolean fillSeasonalRatingCurves) {
        this.fillSeasonalRatingCurves = fillSeasonalRatingCurves;
    }


    RowIdSet getTrackPeriodForRowIds() {
        return trackPeriodForRowIds;
    }

    /**
     * A non-null set turns on period tracking. getTrackedPeriodForRowIds then returns the joined
     * period, which stays NEVER if nothing matched.
     */
    void setTrackPeriodForRowIds(final RowIdSet trackPeriodForRowIds) {
        this.trackPeriodForRowIds = trackPeriodForRowIds;
    }

    Period getTrackedPeriodForRowIds() {
        return trackedPeriodForRowIds;
    }

    /**
     * Any bit other than SIMPLE disables the 365-day thinning in putThinned, and 0 disables it as
     * well.
     */
    public void setInfoStatistics(final long infoStatistics) {
        this.infoStatistics = infoStatistics;
    }

    /**
     * NONE turns off overlap tracking.
     */
    public void setAmalgamatedImportActivity(final SystemActivityDescriptor systemActivityDescriptor) {
        this.amalgamatedImportActivity = systemActivityDescriptor;
    }

    /**
     * Null when nothing has been tracked since construction or reset.
     */
    public Map<SystemActivityDescriptor, Period> getAmalgamateOverlapPeriods() {
        return amalgamateOverlapPeriods;
    }

    public SystemActivityDescriptor getAmalgamatedImportActivity() {
        return amalgamatedImportActivity;
    }

    public boolean isResolveMissingUsersForManualEdits() {
        return resolveMissingUsersForManualEdits;
    }

    public void setResolveMissingUsersForManualEdits(final boolean resolveMissingUsersForManualEdits) {
        this.resolveMissingUsersForManualEdits = resolveMissingUsersForManualEdits;
    }

    /**
     * A non-null id stops putBlobArray from flagging missings as original missing. It also lets
     * updateSynchLevelStatistics replace stored workflow ids equal to it.
     */
    public void setAmalgamateWorkflowId(final String amalgamateWorkflowId) {
        this.amalgamateWorkflowId = amalgamateWorkflowId;
    }

    /**
     * Values above 1 make thinning by this resolution possible for irregular scalar targets.
     */
    public void setThinningTimeResolutionMillis(long thinningTimeResolutionMillis) {
        this.thinningTimeResolutionMillis = thinningTimeResolutionMillis;
    }

    /**
     * True once any used blob came from an archive integration activity; reset clears it.
     */
    public boolean isArchiveIntegrationBlobUsed() {
        return archiveIntegrationBlobUsed;
    }
}
