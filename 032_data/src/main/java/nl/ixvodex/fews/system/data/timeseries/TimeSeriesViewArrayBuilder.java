/*
 * Merges the stored blobs of one time series into a single target array and gathers statistics
 * about the data it used. putBlobsFromOldToNew walks the blobs from oldest to newest, so each
 * newer blob is put after the older ones. When not everything is loaded yet, it loads further
 * blobs in byte-limited batches as it goes. Each blob goes through putBlob, which takes either a
 * compact single-value path or a full unmarshal path with optional per-blob thinning, edit-history
 * logging and row-id period tracking. Both paths feed updateStatistics, which fills the counters
 * read by the getters. Callers set the flags first, run the puts, read the results, then call
 * reset and releaseBuffers before reuse.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.FastByteArrayInputStream;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesThinningUtils;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.ValueSource;

import org.jetbrains.annotations.NotNull;

/**
 * Holds mutable scratch objects that are reused on every call: the input stream, the load queries
 * and the borrowed buffer array. One instance should therefore serve only one build at a time.
 */
final class TimeSeriesViewArrayBuilder {

	/**
	 * Per-thread pool of scalar buffer arrays. getBlobBufferArray borrows one lazily and
	 * releaseBuffers hands it back.
	 */
	private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>>
			SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>>();

	private final TimeSeriesBlobs blobs;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final CoveragePostProcessingApplier postProcessingApplier;
	/**
	 * Every blob that contributed data is appended here by updateStatistics, even when
	 * calculateStatistics is false; reset clears it.
	 */
	private final ArrayList<TimeSeriesBlob> usedBlobs = new ArrayList<TimeSeriesBlob>();

	/**
	 * Each blob adds 1 / (ensemble member count * group size), so a blob holding 2 members of a
	 * 5-series group adds 0.1.
	 */
	private float weightedBlobCount = 0;
	/**
	 * Starts at positive infinity so the first Math.min replaces it. Once it becomes NaN it stays
	 * NaN, because Math.min returns NaN when either argument is NaN.
	 */
	private float finestValueResolution = Float.POSITIVE_INFINITY;
	private int valueMaxBits = 0;
	private float diskSpace = 0;
	private int timeStepCount = 0;
	/**
	 * -1 means no blob has been seen yet; see updateSynchLevelStatistics for how these two levels
	 * are chosen.
	 */
	private int syncLevel = -1;
	private int inconsistentSyncLevel = -1;
	/**
	 * Created on first use by trackOverlapAmalgamatePeriods. It maps each non-amalgamated activity
	 * to the span of the times it put.
	 */
	@Nullable private Map<SystemActivityDescriptor, Period> amalgamateOverlapPeriods = null;
	/**
	 * The extreme initial values let the first Math.min or Math.max replace them; reset restores
	 * them.
	 */
	private long earliestExpiryTime = Long.MAX_VALUE;
	private long newestBlobCreationTime = Long.MIN_VALUE;
	private long shortestExpiryTimeSpanMillis = Long.MAX_VALUE;
	@Nullable
	private ArrayBuilder<EditAction> editHistoryLog = null;
	private boolean calculateStatistics = false;
	private boolean fillSeasonalRatingCurves = true;
	private SystemActivityDescriptor amalgamatedImportActivity = SystemActivityDescriptor.NONE;
	private boolean resolveMissingUsersForManualEdits = false;
	private boolean commentsVisible = true;
	@Nullable private String amalgamateWorkflowId = null;
	private TimeSeriesBlobsCache cache;
	private boolean archiveIntegrationBlobUsed = false;
	/**
	 * Values above 1 enable time-based thinning; 0 and 1 leave it off.
	 */
	private long thinningTimeResolutionMillis = 0;
	/**
	 * Bitmask of requested info statistics; 0 means none are requested, and it steers whether
	 * per-blob thinning is allowed.
	 */
	private long infoStatistics = 0;
	@Nullable
	private RowIdSet trackPeriodForRowIds = null;
	private Period trackedPeriodForRowIds = Period.NEVER;

	private final long systemTime;

	/**
	 * Stays null until getBlobBufferArray first needs a buffer, and is set back to null by
	 * releaseBuffers.
	 */
	@Nullable private TimeSeriesArray<TimeSeriesHeader> blobBufferArray = null;

	/**
	 * A single stream whose bytes are swapped with setBytes for each blob, so no new stream is
	 * made per blob.
	 */
	private final FastByteArrayInputStream byteArrayInputStream = new FastByteArrayInputStream(Clasz.bytes
			.emptyArray());
	/**
	 * Reused by loadReverse, which clears it on each call before adding its one query.
	 */
	private final TimeSeriesQueries loadQueries = new TimeSeriesQueries(0);

	TimeSeriesViewArrayBuilder(TimeSeriesBlobs blobs, SystemActivityDescriptors systemActivityDescriptors, long systemTime,
							   TimeSeriesBlobsCache cache, CoveragePostProcessingApplier postProcessingApplier,
							   TaskRunDescriptor runningTaskRunDescriptor) {
		this.blobs = blobs;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.cache = cache;
		this.systemTime = systemTime;
		this.postProcessingApplier = postProcessingApplier;
		this.runningTaskRunDescriptor = runningTaskRunDescriptor;
	}

	/**
	 * Only later loads use the new cache; blobs already loaded are not affected.
	 */
	public void setCache(TimeSeriesBlobsCache cache) {
		this.cache = cache;
	}

	/**
	 * Expects blobs[0] to be the newest blob and iterates from blobCount-1 down to 0, as the
	 * isNewerThan assert checks. Returns the earliest put time across all blobs, or Long.MAX_VALUE
	 * when nothing was put.
	 */
	long putBlobsFromOldToNew(TimeSeriesBlob[] blobs, int blobCount, boolean allRequiredBlobsAreLoaded,
							  TimeSeriesGroup timeSeriesGroup, Period requestedPeriod, Period viewPeriod,
							  TimeSeriesArray<FewsTimeSeriesHeader> target) throws DataStoreException {

		FewsTimeSeriesHeader targetHeader = target.getHeader();

		// Non-ensemble groups always read the MAIN member, whatever the header holds.
		EnsembleMember ensembleMember = timeSeriesGroup.isEnsemble() ? targetHeader.getEnsembleMember() :
				EnsembleMember.MAIN;

		boolean perBlobThinningSometimesPossible = isPerBlobThinningSometimesPossible(target);
		// Periods are computed only when thinning could apply and some blobs overlap. A null array
		// makes overlapsWithOthers return false for every blob.
		Period[] blobPeriods = perBlobThinningSometimesPossible && TimeSeriesBlob
				.containsOverlap(blobs, 0, blobCount, ensembleMember) ?
				TimeSeriesBlob.getPeriods(blobs, 0, blobCount, IrregularTimeStep.INSTANCE, this.blobs, timeSeriesGroup,
						ensembleMember) : null;

		// Blobs at or below this index still need loading, and -1 means none do. Starting at
		// blobCount-1 makes the first handled blob trigger loadReverse.
		int minModifiedBlobIndex = allRequiredBlobsAreLoaded ? -1 : blobCount - 1;
		TimeSeriesBlob newerBlob = null;
		long putTime = Long.MAX_VALUE;

		// start from oldest blob and gradually add newer blobs
		for (int i = blobCount - 1; i >= 0; i--) {
			TimeSeriesBlob blob = blobs[i];
			if (!blob.getEnsembleMembers().contains(ensembleMember))
				continue;

			assert newerBlob == null || blob.isNewerThan(newerBlob);
			newerBlob = blob;

			// load the next range of blobs when not all required blobs are loaded yet
			if (i <= minModifiedBlobIndex)
				minModifiedBlobIndex = loadReverse(blobs, i + 1, timeSeriesGroup, ensembleMember);

			// add the data from the blob
			long putBlobTime = putBlob(blob, timeSeriesGroup, ensembleMember, requestedPeriod, viewPeriod, target,
					perBlobThinningSometimesPossible && !overlapsWithOthers(blobPeriods, i));

			if (putBlobTime < putTime)
				putTime = putBlobTime;

		}

		// Runs over the final target values after all puts. Newest blobs come first here and only
		// null users are filled, so the newest blob's user wins where periods overlap.
		if (resolveMissingUsersForManualEdits) {
			// resolve missing users after all blobs have been put
			for (int i = 0; i < blobCount; i++) {
				TimeSeriesBlob blob = blobs[i];
				if (!blob.getEnsembleMembers().contains(ensembleMember))
					continue;
				resolveMissingUsersForManualEdits(blob, target);
			}
		}

		return putTime;
	}

	/**
	 * Returns the new threshold index, or -1 when endIndex is 0 and nothing below it is left to
	 * load.
	 */
	private int loadReverse(TimeSeriesBlob[] blobs, int endIndex, TimeSeriesGroup group, EnsembleMember ensembleMember)
			throws DataStoreException {
		if (endIndex == 0)
			return -1;
		loadQueries.clear();
		// Uses the module instance of blobs[0] and ANY_TIME for the whole batch.
		loadQueries.add(group, blobs[0].getModuleInstanceId(), ensembleMember, Period.ANY_TIME);
		// Caps one batch at 20 MiB of blob bytes.
		TimeSeriesBlob[] loadableBlobs = TimeSeriesBlob.getLoadableTillByteCountReverse(blobs, 0, endIndex,
				loadQueries, 20 * 1024 * 1024);
		this.blobs.load(loadableBlobs, loadQueries, cache);

		// The blob just below endIndex must now be loaded, because the caller is about to read it.
		assert !blobs[endIndex - 1].isLoadRequired(loadQueries);

		return endIndex - loadableBlobs.length - 1;
	}

	/**
	 * Checks run cheapest first and any failing condition disables thinning. A time resolution
	 * above 1 ms allows thinning regardless of the flag settings.
	 */
	private boolean isPerBlobThinningSometimesPossible(TimeSeriesArray<FewsTimeSeriesHeader> target) {
		if (target.getTimeStep() != IrregularTimeStep.INSTANCE)
			return false; // need irregular time step

		if (!target.isScalar())
			return false; // no support for non-scalar arrays

		if (thinningTimeResolutionMillis > 1)
			return true; // can thin out blobs from any side

		if (infoStatistics == 0)
			return false; // thinning may cause loss of exact timeSpanToFirst of last


		TimeSeriesSet timeSeriesSet = target.getHeader().getTimeSeriesSet();

		if (!timeSeriesSet.getIgnoreDoubtfulAndUnreliableFlagSourceColumn().isNone())
			return false; // thinning may cause difference in ignoreDoubtfulAndUnreliables setting

		if (!timeSeriesSet.getReadTransformation().getOnlyReliableFlagSourceColumn().isNone())
			return false;// thinning may cause difference in onlyReliables setting

		if (!timeSeriesSet.getReadTransformation().getVisibilityControllingFlagSourceColumn().isNone())
			return false;

		// Passes only when SIMPLE is the sole requested bit; any other bit means overlap info is
		// needed, so thinning is off.
		return (infoStatistics & ~TimeSeriesInfoStatistics.SIMPLE) == 0;
		// no overlap info required
	}

	/**
	 * Costs one linear scan per call, so the caller's loop does quadratic work in the number of
	 * blobs. Null entries are skipped.
	 */
	private static boolean overlapsWithOthers(@Nullable Period[] blobPeriods, int index) {
		if (blobPeriods == null)
			return false;
		Period blobPeriod = blobPeriods[index];
		for (int i = 0; i < blobPeriods.length; i++)
			if (i != index && blobPeriods[i] != null && blobPeriods[i].isAnyTimeCommon(blobPeriod))
				return true;
		return false;
	}

	/**
	 * Returns the earliest time put from this blob, or Long.MAX_VALUE when nothing was put. A
	 * decoding failure is passed to analyzeBlobCorruption and then treated as nothing put.
	 */
	private long putBlob(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember,
						 Period requestedPeriod, Period viewPeriod, TimeSeriesArray<FewsTimeSeriesHeader> target,
						 boolean perBlobThinningApplied) throws DataStoreException {
		blob.checkStartTime(target.getTimeStep());

		FewsTimeSeriesHeader targetHeader = target.getHeader();

		TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
		// Blobs not made by a task run use their creation time. The header's earliest completion
		// time is updated before the bytes check, so it counts even blobs whose bytes are
		// unavailable.
		long taskRunCompletionTime = taskRunDescriptor.isNone() ? blob.getCreationTime() :
				taskRunDescriptor.getCompletionTime();

		targetHeader.setEarliestTaskRunCompletionTime(
				Math.min(targetHeader.getEarliestTaskRunCompletionTime(), taskRunCompletionTime));

		int ensembleMemberIndex = blob.getIndex(timeSeriesGroup, ensembleMember);
		byte[] blobBytes = blobs.getBytes(blob, ensembleMemberIndex);
		if (blobBytes == null)
			return Long.MAX_VALUE; // blob bytes are not available

		// Eight bytes or fewer means either no bytes at all or a single 8-byte time, and both are
		// handled by the single-value path.
		if (blobBytes.length <= 8) {
			try {
				return putSingleFloatValue(target, blob, ensembleMemberIndex, timeSeriesGroup, ensembleMember,
						requestedPeriod, blobBytes);
			} catch (Exception e) {
				blobs.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, blobBytes, e);
				return Long.MAX_VALUE;
			}
		}
		else {
			// Lets an interrupted thread stop before the costly unmarshal.
			ThreadUtils.checkInterrupted();
			try {
				return putBlobArray(blob, blobBytes, timeSeriesGroup, ensembleMember, requestedPeriod, viewPeriod,
						target, perBlobThinningApplied);
			} catch (Exception e) {
				blobs.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, blobBytes, e);
				return Long.MAX_VALUE;
			}
		}
	}

	/**
	 * Borrows the per-thread buffer only once per builder until releaseBuffers returns it.
	 */
	private TimeSeriesArray<TimeSeriesHeader> getBlobBufferArray() {
		TimeSeriesArray<TimeSeriesHeader> blobBufferArray = this.blobBufferArray;
		if (blobBufferArray != null)
			return blobBufferArray;

		blobBufferArray = TimeSeriesViewUtils.<TimeSeriesHeader>getBuffer(SCALAR_BUILDER_BUFFER);
		this.blobBufferArray = blobBufferArray;
		return blobBufferArray;
	}

	/**
	 * Clears only the accumulated results and usedBlobs. Configuration flags, the edit log, the
	 * row-id set and the borrowed buffer are kept.
	 */
	void reset() {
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
	 * Clears the borrowed buffer and returns it to the per-thread pool, so the next
	 * getBlobBufferArray borrows again.
	 */
	void releaseBuffers() {
		if (blobBufferArray == null) // lazy loading
			return;

		blobBufferArray.clear();

		if (blobBufferArray != null)
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, blobBufferArray);

		blobBufferArray = null;
	}

	private long putBlobArray(TimeSeriesBlob blob, byte[] blobBytes, TimeSeriesGroup timeSeriesGroup,
							  EnsembleMember ensembleMember, Period requestedPeriod, Period viewPeriod,
							  TimeSeriesArray<FewsTimeSeriesHeader> target, boolean perBlobThinningApplied)
			throws DataStoreException {

		// Blobs outside the requested period are skipped before any unmarshalling.
		if (!requestedPeriod.isAnyTimeCommon(blob.getPeriod()))
			return Long.MAX_VALUE; // blob not within requested period

		byteArrayInputStream.setBytes(blobBytes);

		ElapsedTime stopwatch = ElapsedTime.start();
		Geometry defaultGeometry = getDefaultBlobGeometry(timeSeriesGroup, target);

		// The shared buffer is offered only for scalar or sample groups; for other groups the
		// buffer argument is null.
		TimeSeriesArray<?> blobArray = blob.toTimeSeriesArray(timeSeriesGroup, ensembleMember, defaultGeometry, blobs,
				byteArrayInputStream, timeSeriesGroup.isScalarOrSample() ? getBlobBufferArray() : null, requestedPeriod,
				commentsVisible, runningTaskRunDescriptor);

		// The unmarshal time is charged to the running task run when there is one.
		if (!runningTaskRunDescriptor.isNone())
			runningTaskRunDescriptor.getRunTime().incrementTimeSeriesUnmarshalTime(stopwatch);

		if (blobArray == null)
			return Long.MAX_VALUE;

		FewsTimeSeriesHeader targetHeader = target.getHeader();
		// On-the-fly multi-location series are written into target by the post-processing applier.
		// This path returns early, so it skips statistics, edit logging, row tracking and the
		// extra times outside the view.
		if (targetHeader.getTimeSeriesSet().isOnTheFlyBuildFromMultipleLocations())
		{
			postProcessingApplier.applyCoveragePostProcessing(blobArray, target, viewPeriod, timeSeriesGroup.getLocationId());

			//TODO: here the returned putTime is used to set the earliestModificationDate for data processing coverage timeseries. As there only forecast timeseries are allowed only, the task will never run as there is a blob put in the returned period. Should we use a different strategy here???
			return Math.max(blobArray.getStartTime(), viewPeriod.getStartTime());
		}

		// Skipped while building an amalgamated forecast, which is marked by a non-null
		// amalgamateWorkflowId.
		if (calculateStatistics && amalgamateWorkflowId == null) {
			// do not create missingCompleted flags when calculating amalgamated forecast
			blobArray.flagMissingsCompletedAsOriginalMissing();
		}

		assert blobArray.isAnyTimeCommon(requestedPeriod);

		// Only runs when the view period has a finite end.
		if (fillSeasonalRatingCurves && viewPeriod.getEndTime() != Long.MAX_VALUE)
			TimeSeriesUtils.fillSeasonalRatingCurves(blobArray, requestedPeriod);

		// Returns the later of the blob start and the view start, so a blob starting at 10:00 with
		// the view starting at 12:00 gives 12:00.
		long putTime = Math.max(blobArray.getStartTime(),
				viewPeriod.getStartTime());
		trackOverlapAmalgamatePeriods(blob.getSystemActivityDescriptor(), blobArray.getStartTime(),
				blobArray.getEndTime());

		int startIndex = blobArray.firstIndexAfterOrAtTime(viewPeriod.getStartTime());
		int endIndex = blobArray.lastIndexBeforeOrAtTime(viewPeriod.getEndTime());
		// For blob times t1..t5 and a view of [t2,t4], startIndex is 1, endIndex is 3 and length
		// is 3. If either index is -1 the length is 0 and nothing inside the view is put.
		int arrayLength = startIndex == -1 || endIndex == -1 ? 0 : endIndex - startIndex + 1;

		if (arrayLength > 0) {
			putThinned(target, blobArray, startIndex, arrayLength, perBlobThinningApplied);

			if (editHistoryLog != null)
				logEditAction(target.getHeader(), blob, viewPeriod, blobArray, timeSeriesGroup.getLocationId());

			if (trackPeriodForRowIds != null && trackPeriodForRowIds.contains(blob.getRowId()))
				trackedPeriodForRowIds = trackedPeriodForRowIds.join(blobArray.getTime(startIndex),
						blobArray.getTime(endIndex));

			// NaN is passed because the values come from blobArray and not from the value
			// argument.
			updateStatistics(blob, timeSeriesGroup, ensembleMember, blobArray, startIndex, arrayLength, Float.NaN);

		}

		// Runs even when no value fell inside the view, so neighbouring points can still be added.
		addExtraTimesOutsideViewPeriod(requestedPeriod, viewPeriod, blobArray, target);

		// Clearing lets the shared buffer be reused for the next blob.
		blobArray.clear();

		return putTime;
	}

	/**
	 * Adds at most one point strictly before the view start and one strictly after the view end,
	 * each only when the requested period reaches beyond the view on that side.
	 */
	private static void addExtraTimesOutsideViewPeriod(Period requestedPeriod, Period viewPeriod,
													   TimeSeriesArray<?> blobArray,
													   TimeSeriesArray<FewsTimeSeriesHeader> target) {
		if (requestedPeriod.getStartTime() < viewPeriod.getStartTime()) {
			int index = blobArray.lastIndexBeforeTime(viewPeriod.getStartTime());
			if (index != -1)
				target.put(blobArray, index, 1);
		}

		if (requestedPeriod.getEndTime() > viewPeriod.getEndTime()) {
			int index = blobArray.firstIndexAfterTime(viewPeriod.getEndTime());
			if (index != -1)
				target.put(blobArray, index, 1);
		}
	}

	private void putThinned(TimeSeriesArray<FewsTimeSeriesHeader> target, TimeSeriesArray<?> blobArray,
							int fromIndex, int length, boolean perBlobThinningApplied) {

		if (!perBlobThinningApplied) {
			target.put(blobArray, fromIndex, length);
			return;
		}

		assert blobArray.getTimeStep() == IrregularTimeStep.INSTANCE;
		assert blobArray.isScalar();

		// There are two modes: time-based thinning at the configured resolution, or SIMPLE-only
		// statistics thinning with a 31536000000 ms (365 day) window. The second applies only when
		// the blob does not contain systemTime.
		if (thinningTimeResolutionMillis > 1) {
			target.putAll(TimeSeriesThinningUtils.applyThinning(blobArray, fromIndex, length, thinningTimeResolutionMillis, false, true));
		}
		else if (infoStatistics != 0 && (infoStatistics & ~TimeSeriesInfoStatistics.SIMPLE) == 0 &&
				!blobArray.isAnyTimeCommon(systemTime, systemTime)) {
			target.putAll(TimeSeriesThinningUtils.applyThinning(blobArray, fromIndex, length, 31536000000L, true, false));
		}
		else {
			target.put(blobArray, fromIndex, length);
		}
	}

	/**
	 * Non-grid groups use the target's required geometry. Grids use the location's grid geometry
	 * at systemTime, then the parent location's, and null when there is no parent.
	 */
	@Nullable
	private Geometry getDefaultBlobGeometry(TimeSeriesGroup timeSeriesGroup,
											TimeSeriesArray<FewsTimeSeriesHeader> target) {
		if (timeSeriesGroup.getValueType() != TimeSeriesValueType.GRID)
			return target.getRequiredGeometry();

		FewsTimeSeriesHeader targetHeader = target.getHeader();
		Geometry gridGeometry = targetHeader.getLocation().getGridGeometry(systemTime);
		if (gridGeometry != null)
			return gridGeometry;

		Location parentLocation = targetHeader.getLocation().getParentLocation();
		if (parentLocation.isNone())
			return null;

		return parentLocation.getGridGeometry(systemTime);
	}

	/**
	 * Appends one EditAction describing the blob's values that fall inside the view period, and
	 * returns early when that range is empty.
	 */
	private void logEditAction(FewsTimeSeriesHeader header, TimeSeriesBlob blob, Period viewPeriod,
							   TimeSeriesArray<?> blobArray, String locationId) {
		assert editHistoryLog != null;

		// Compared by identity with the NEVER constant.
		if (viewPeriod == Period.NEVER)
			return;

		int firstIndexAfterOrAtTime = blobArray.firstIndexAfterOrAtTime(viewPeriod.getStartTime());
		if (firstIndexAfterOrAtTime == -1)
			return;

		int lastIndexBeforeOrAtTime = blobArray.lastIndexBeforeOrAtTime(viewPeriod.getEndTime());
		if (lastIndexBeforeOrAtTime == -1)
			return;
		if (lastIndexBeforeOrAtTime < firstIndexAfterOrAtTime)
			return;

		int length = lastIndexBeforeOrAtTime - firstIndexAfterOrAtTime + 1;

		TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
		// Dispatch time falls back to the blob's creation time when no task run is attached.
		long dispatchTime = taskRunDescriptor.isNone() ? blob.getCreationTime() :
				taskRunDescriptor.getDispatchTime();
		FloatRange valueRange;
		// For non-scalar blobs with coverage post-processing, the range is taken from the
		// post-processed values, and EMPTY is used when that processing throws.
		if (blobArray.isScalar() || header.getTimeSeriesSet().getCoveragePostProcessing().isNone())
			valueRange = TimeSeriesUtils.getValueRange(blobArray, firstIndexAfterOrAtTime, length);
		else	// coverage post-processing applied: determine the value range of the post-processed values
		{
			TimeSeriesArray<FewsTimeSeriesHeader> viewBlobArray = new TimeSeriesArray<FewsTimeSeriesHeader>(TimeSeriesArray.Type.SCALAR, header);
			try
			{
				postProcessingApplier.applyCoveragePostProcessing(blobArray.subArray(viewPeriod), viewBlobArray, viewPeriod, locationId);
				valueRange = TimeSeriesUtils.getValueRange(viewBlobArray, 0, length);
			}
			catch (Exception e)
			{
				valueRange = FloatRange.EMPTY;	// use EMPTY if value range cannot be determined
			}
		}
		byte[] activeFlags =
				TimeSeriesUtils.getUniqueFlags(blobArray, firstIndexAfterOrAtTime, length);
		byte[] flagSources =
				TimeSeriesUtils.getUniqueFlagSources(blobArray, firstIndexAfterOrAtTime, length);
		byte[] valueSources =
				TimeSeriesUtils.getUniqueValueSources(blobArray, firstIndexAfterOrAtTime, length);
		// Manual is reported only when exactly one value is logged.
		boolean manualValue = length == 1 && blobArray.isManualValue(firstIndexAfterOrAtTime);
		byte[][] columnFlagSources =
				TimeSeriesUtils.getUniqueColumnFlagSources(blobArray, firstIndexAfterOrAtTime, length);
		byte[] states =
				TimeSeriesUtils.getUniqueStates(blobArray, firstIndexAfterOrAtTime, length);
		String[] comments = blobArray.getUniqueComments(firstIndexAfterOrAtTime, length);
		Properties[] properties = blobArray.getUniqueProperties(firstIndexAfterOrAtTime, length);
		String userId = getWorkflowOrUserId(blob, blobArray, firstIndexAfterOrAtTime, length);
		// Only the first value's text is recorded.
		String text = blobArray.getType() == TimeSeriesArray.Type.TEXT ? blobArray.getText(firstIndexAfterOrAtTime) : null;
		editHistoryLog.add(
				new EditAction(dispatchTime, userId,
						new Period(blobArray.getTime(firstIndexAfterOrAtTime),
								blobArray.getTime(lastIndexBeforeOrAtTime)),
						valueRange, text, manualValue,
						activeFlags, flagSources, valueSources, columnFlagSources, states, comments, properties));
	}

	/**
	 * Joins the unique users with spaces, then falls back to the workflow or activity user, and
	 * finally to "?", so the result is never null.
	 */
	@NotNull
	private String getWorkflowOrUserId(TimeSeriesBlob blob, TimeSeriesArray<?> blobArray, int startIndex,
									   int arrayLength) {
		String[] users = blobArray.getUniqueUsers(startIndex, arrayLength);
		String userId = users.length == 0 ? null : TextUtils.join(users, ' ', '\0');
		if (userId != null)
			return userId;

		String workflowOrUserId = getWorkflowOrUserId(blob);
		return workflowOrUserId != null ? workflowOrUserId : "?";
	}

	/**
	 * Returns the workflow id for task-run blobs, otherwise the activity's user, and null if
	 * looking that user up fails.
	 */
	@Nullable
	private String getWorkflowOrUserId(TimeSeriesBlob blob) {
		TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
		if (!taskRunDescriptor.isNone())
			return taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		try {
			return systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
		} catch (DataStoreException e) {
			return null;
		}
	}

	/**
	 * The period checked here is the caller's requested period. The time is the blob start when
	 * there are no bytes, otherwise the long stored at offset 0.
	 */
	private long putSingleFloatValue(TimeSeriesArray<FewsTimeSeriesHeader> target, TimeSeriesBlob blob,
									 int index,
									 TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember,
									 Period viewPeriod, byte[] blobBytes) throws DataStoreException {
		assert blobBytes == Clasz.bytes.emptyArray() || blobBytes.length == 8;
		assert blob.getPeriod().getDuration() == 0 || blobBytes.length == 8;

		long time = blobBytes == Clasz.bytes.emptyArray() ? blob.getPeriod().getStartTime() : BinaryUtils.getLong
				(blobBytes, 0);
		if (!viewPeriod.contains(time))
			return Long.MAX_VALUE; // value not requested

		if (trackPeriodForRowIds != null && trackPeriodForRowIds.contains(blob.getRowId()))
			trackedPeriodForRowIds = trackedPeriodForRowIds.join(time, time);

		float value = blob.getMaxValue(index);
		byte flag = blob.getConstantFlag(index);

		assert flag != 100;

		// These sentinels mean the descriptor has no cached value. In that case only this one blob
		// is loaded and then read again.
		if (value == Float.NEGATIVE_INFINITY || flag == -128) {
			// value not available in the blob descriptor, load the blob
			TimeSeriesQueries singleBlobQuery = getTimeSeriesQueries(target, timeSeriesGroup, ensembleMember);
			singleBlobQuery.setSingleBlobQuery(blob);
			blobs.load(new TimeSeriesBlob[]{blob}, singleBlobQuery, cache);
			value = blob.getMaxValue(index);
			flag = blob.getConstantFlag(index);
		}

		if (value == Float.NEGATIVE_INFINITY || flag == -128)
			return Long.MAX_VALUE; // no value loaded

		TimeSeriesSet timeSeriesSet = target.getHeader().getTimeSeriesSet();
		// Profile series are keyed by location id rather than by flag.
		if (timeSeriesSet.isOnThyFlyVerticalProfile() || timeSeriesSet.isOnTheFlyLongitudinalProfile())
			target.putProfileValue(time, timeSeriesGroup.getLocationId(), value);
		else
			target.putValue(time, value, flag);

		// Logs from target over the single time, because no blob array exists on this path.
		if (editHistoryLog != null)
			logEditAction(target.getHeader(), blob, new Period(time, time),
					target, timeSeriesGroup.getLocationId());

		trackOverlapAmalgamatePeriods(blob.getSystemActivityDescriptor(), time, time);
		updateStatistics(blob, timeSeriesGroup, ensembleMember, null, 0, 1, value);

		return time;
	}

	/**
	 * A simulated-historical group read into a simulated-forecasting header is queried with the
	 * simulated-historical module instance of that header.
	 */
	private static TimeSeriesQueries getTimeSeriesQueries(TimeSeriesArray<FewsTimeSeriesHeader> target,
														  TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember) {
		TimeSeriesQueries singleBlobQuery = new TimeSeriesQueries(1);
		FewsTimeSeriesHeader targetHeader = target.getHeader();
		// for simulated forecasting timeseries in a simulated historical timeseries set
		// use the simulated historical module instance of the target header
		singleBlobQuery.add(timeSeriesGroup,
				timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL
						&& targetHeader.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ?
						targetHeader.getModuleInstanceDescriptor()
								.getSimulatedHistoricalModuleInstanceDescriptor() :
						targetHeader.getModuleInstanceDescriptor(), ensembleMember, Period.ANY_TIME);
		return singleBlobQuery;
	}

	/**
	 * For each activity other than the amalgamated import, grows a period covering every time it
	 * put; for example, [10,20] followed by a put at [25,30] becomes [10,30]. It does nothing when
	 * no amalgamated import activity is set.
	 */
	private void trackOverlapAmalgamatePeriods(SystemActivityDescriptor systemActivityDescriptor, long startTime,
											   long endTime) {
		SystemActivityDescriptor amalgamatedImportActivity = this.amalgamatedImportActivity;
		if (amalgamatedImportActivity.isNone())
			return;
		if (systemActivityDescriptor == amalgamatedImportActivity)
			return;

		Map<SystemActivityDescriptor, Period> amalgamateOverlapPeriods = this.amalgamateOverlapPeriods;
		if (amalgamateOverlapPeriods == null) {
			amalgamateOverlapPeriods = new HashMap<SystemActivityDescriptor, Period>();
			this.amalgamateOverlapPeriods = amalgamateOverlapPeriods;
		}
		Period overlapPeriod = amalgamateOverlapPeriods.get(systemActivityDescriptor);

		if (overlapPeriod != null && overlapPeriod.contains(startTime, endTime))
			return;

		overlapPeriod = overlapPeriod == null ? Period.create(startTime, endTime) :
				overlapPeriod.extendTo(startTime).extendTo(endTime);

		amalgamateOverlapPeriods.put(systemActivityDescriptor, overlapPeriod);
	}

	/**
	 * Fills a null user with the blob's activity user on values within the blob period whose value
	 * or flag source is manual. Blobs from task runs and failed lookups are skipped.
	 */
	private void resolveMissingUsersForManualEdits(TimeSeriesBlob blob, TimeSeriesArray<?> target) {
		assert resolveMissingUsersForManualEdits;

		if (!blob.getTaskRunDescriptor().isNone())
			return; // task-runs are not recorded as user

		Period targetPeriod = blob.getPeriod();
		int fromIndex = target.firstIndexAfterOrAtTime(targetPeriod.getStartTime());
		int toIndex = target.lastIndexBeforeOrAtTime(targetPeriod.getEndTime());
		if (fromIndex == -1)
			return;

		int tailLength = toIndex - fromIndex + 1;
		if (!TimeSeriesUtils.hasMissingUser(target, fromIndex, tailLength))
			return;

		String userId;
		try {
			userId = systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
		} catch (DataStoreException e) {
			return;
		}

		if (userId == null)
			return;


		for (int i = fromIndex; i <= toIndex; i++)
			if ((target.getValueSource(i) == ValueSource.Bytes.MANUAL
					|| target.getFlagSource(i) == ValueSource.Bytes.MANUAL) && target.getUser(i) == null)
				target.setUser(i, userId);
	}

	/**
	 * usedBlobs and the archive flag are always updated; the rest only when calculateStatistics is
	 * set.
	 */
	private void updateStatistics(TimeSeriesBlob blob, TimeSeriesGroup group, EnsembleMember ensembleMember,
								  @Nullable TimeSeriesArray<?> blobArray, int fromIndex, int length, float value)
			throws DataStoreException {

		usedBlobs.add(blob);

		if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION)
			archiveIntegrationBlobUsed = true;

		if (!calculateStatistics)
			return;

		weightedBlobCount += 1f / (blob.getEnsembleMembers().size() * blob.getTimeSeriesGroup().size());

		byte[] blobBytes = blob.isLoadable() ? this.blobs.getBytes(blob, blob.getIndex(group, ensembleMember)) : null;

		float rowBytesSizePerTimeStep = blob.getDatabaseRowSizeWithoutBlob() /
				(float) blob.getEnsembleMembers().size() / blob.getTimeSeriesGroup().size();
		double blobBytesSize =
				blobBytes == null ? 0 : (blobBytes.length * (100.0 - blob.getBlobGZipCompressionRatio()) / 100.0);
		int timeSteps = blobArray == null ? 1 : blobArray.size();
		// Adds this put's share of the row size and of the compressed blob bytes. For example, a
		// 1000-byte row split over 2 members and 5 series gives 100, and 4000 blob bytes at ratio
		// 75 give 1000. Putting 50 of 100 steps adds (100+1000)*50/100 = 550.
		diskSpace += (rowBytesSizePerTimeStep + blobBytesSize) * length / timeSteps;

		if (blobArray != null)
			diskSpace += TimeSeriesUtils.getBytesSegmentsDiskspace(blobArray, fromIndex, length);

		timeStepCount += length;

		long expiryTime = blob.getExpiryTime();
		earliestExpiryTime = Math.min(earliestExpiryTime, expiryTime);
		newestBlobCreationTime = Math.max(newestBlobCreationTime, blob.getCreationTime());
		shortestExpiryTimeSpanMillis = Math.min(shortestExpiryTimeSpanMillis, blob.getExpiryTimeSpanMillis());

		// A single-value put with a real value makes the resolution NaN, and it then stays NaN.
		if (blobArray == null && !Float.isNaN(value))
			finestValueResolution = Float.NaN;
		if (blobArray != null && blobArray.containsNonMissingValue())
			finestValueResolution = Math.min(finestValueResolution, blobArray.getUnmarshalledValueResolution());
		if (blobArray != null)
			valueMaxBits = Math.max(valueMaxBits, blobArray.getUnmarshalledValueBits());

		updateSynchLevelStatistics(blob);
	}

	/**
	 * The first level seen, or a 5, is replaced by the next differing level. The first later
	 * differing level that is not 5 becomes the inconsistent one, so levels 5, 2, 3 give syncLevel
	 * 2 and inconsistentSyncLevel 3.
	 */
	private void updateSynchLevelStatistics(TimeSeriesBlob blob) {
		if (syncLevel == blob.getSynchLevel())
			return;
		if (syncLevel == -1 || syncLevel == 5)
			syncLevel = blob.getSynchLevel();
		else if (inconsistentSyncLevel == -1 && blob.getSynchLevel() != 5)
			inconsistentSyncLevel = blob.getSynchLevel();
	}

	ArrayList<TimeSeriesBlob> getUsedBlobs() {
		return (ArrayList<TimeSeriesBlob>) ObjectUtils.unsafe(usedBlobs);
	}

	/**
	 * Compares activities by identity and returns NONE when the list is empty or the activities
	 * differ.
	 */
	public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
		if (usedBlobs.isEmpty())
			return SystemActivityDescriptor.NONE;
		SystemActivityDescriptor commonSystemActivityDescriptor = usedBlobs.get(0).getSystemActivityDescriptor();
		for (int i = 0, size = usedBlobs.size(); i < size; i++)
			if (usedBlobs.get(i).getSystemActivityDescriptor() != commonSystemActivityDescriptor)
				return SystemActivityDescriptor.NONE;
		return commonSystemActivityDescriptor;
	}

	@Nullable
	public CharSequence getWorkflowIds() {
		if (usedBlobs.isEmpty())
			return null;
		String commonWorkflowId = null;
		HashSet<String> commonWorkflowIdSet = null;
		for (int i = 0, size = usedBlobs.size(); i < size; i++) {
			TaskRunDescriptor taskRunDescriptor = usedBlobs.get(i).getTaskRunDescriptor();
			if (taskRunDescriptor.isNone())
				continue;
			TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
			if (taskDescriptor.isNone())
				continue;
			String workflowId = taskDescriptor.getWorkflowId();
			if (!ObjectUtils.same(workflowId, commonWorkflowId)) {
				if (commonWorkflowId == null)
					commonWorkflowId = workflowId;
				else {
					if (commonWorkflowIdSet == null) {
						commonWorkflowIdSet = new HashSet<String>();
						commonWorkflowIdSet.add(commonWorkflowId);
					}
					commonWorkflowIdSet.add(workflowId);
				}
			}

		}
		if (commonWorkflowIdSet == null)
			return commonWorkflowId;
		String[] commonWorkflowIds = (String[]) Clasz.strings.newArrayFrom(commonWorkflowIdSet);
		Arrays.sort(commonWorkflowIds);
		return new StringArrayWrapper(commonWorkflowIds);
	}

	int getTimeStepCount() {
		return timeStepCount;
	}

	float getWeightedBlobCount() {
		return weightedBlobCount;
	}

	float getFinestValueResolution() {
		return finestValueResolution;
	}

	int getValueMaxBits() {
		return valueMaxBits;
	}

	float getDiskSpace() {
		return diskSpace;
	}

	int getSyncLevel() {
		return syncLevel;
	}

	int getInconsistentSyncLevel() {
		return inconsistentSyncLevel;
	}

	long getEarliestExpiryTime() {
		return earliestExpiryTime;
	}

	long getNewestBlobCreationTime() {
		return newestBlobCreationTime;
	}

	long getShortestExpiryTimeSpanMillis() {
		return shortestExpiryTimeSpanMillis;
	}

	void setEditHistoryLog(@Nullable ArrayBuilder<EditAction> editHistoryLog) {
		this.editHistoryLog = editHistoryLog;
	}

	public boolean isCalculateStatistics() {
		return calculateStatistics;
	}

	public void setCalculateStatistics(boolean calculateStatistics) {
		this.calculateStatistics = calculateStatistics;
	}

	void setFillSeasonalRatingCurves(boolean fillSeasonalRatingCurves) {
		this.fillSeasonalRatingCurves = fillSeasonalRatingCurves;
	}

	@Nullable
	RowIdSet getTrackPeriodForRowIds() {
		return trackPeriodForRowIds;
	}

	void setTrackPeriodForRowIds(@Nullable RowIdSet trackPeriodForRowIds) {
		this.trackPeriodForRowIds = trackPeriodForRowIds;
	}

	Period getTrackedPeriodForRowIds() {
		return trackedPeriodForRowIds;
	}

	/**
	 * Also controls whether per-blob thinning is possible; see isPerBlobThinningSometimesPossible.
	 */
	void setInfoStatistics(long infoStatistics) {
		this.infoStatistics = infoStatistics;
	}

	void setAmalgamatedImportActivity(SystemActivityDescriptor amalgamatedImportActivity) {
		this.amalgamatedImportActivity = amalgamatedImportActivity;
	}

	@Nullable Map<SystemActivityDescriptor, Period> getAmalgamateOverlapPeriods() {
		return (Map<SystemActivityDescriptor, Period>) ObjectUtils.unsafe(amalgamateOverlapPeriods);
	}

	SystemActivityDescriptor getAmalgamatedImportActivity() {
		return amalgamatedImportActivity;
	}

	public boolean isResolveMissingUsersForManualEdits() {
		return resolveMissingUsersForManualEdits;
	}

	void setResolveMissingUsersForManualEdits(boolean resolveMissingUsersForManualEdits) {
		this.resolveMissingUsersForManualEdits = resolveMissingUsersForManualEdits;
	}

	boolean isCommentsVisible() {
		return commentsVisible;
	}

	void setCommentsVisible(boolean commentsVisible) {
		this.commentsVisible = commentsVisible;
	}

	/**
	 * A non-null id stops missing-completed values from being re-flagged as original missings.
	 */
	void setAmalgamateWorkflowId(String amalgamateWorkflowId) {
		this.amalgamateWorkflowId = amalgamateWorkflowId;
	}

	void setThinningTimeResolutionMillis(long thinningTimeResolutionMillis) {
		this.thinningTimeResolutionMillis = thinningTimeResolutionMillis;
	}

	boolean isArchiveIntegrationBlobUsed() {
		return archiveIntegrationBlobUsed;
	}

	CoveragePostProcessingApplier getPostProcessingApplier() {
		return postProcessingApplier;
	}
}
