/*
 * Merges the stored blobs of one time series into a result array and keeps statistics about the
 * blobs it used. putBlobsFromOldToNew walks a run of blobs from the oldest to the newest, loading
 * their bytes in batches of up to 20 MB when needed, and hands each blob to putBlob. putBlob sends
 * contents of eight bytes or fewer to putSingleFloatValue and longer contents to putBlobArray.
 * Both put the values that fall in the put period, can log edit actions, track the periods of
 * activities other than the amalgamated import, and feed updateStatistics. Callers set options
 * through the setters before putting, read the counters afterwards, and call reset to start a new
 * build.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesThinningUtils;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

final class TimeSeriesViewArrayBuilder {
	private final TimeSeriesBlobs blobs;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final CoveragePostProcessingApplier postProcessingApplier;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	/**
	 * Each blob that reached updateStatistics, in put order; getUsedBlobs hands out this list
	 * itself, so reset also empties any list a caller kept.
	 */
	private final ArrayList<TimeSeriesBlob> usedBlobs = new ArrayList<TimeSeriesBlob>();
	/**
	 * Sum of 1 / (ensemble members × group size) per counted blob, so a blob shared by 2 members
	 * and 5 series adds 0.1.
	 */
	private float weightedBlobCount = 0;
	/**
	 * Starts at positive infinity and only shrinks, and only when a counted blob has a non-missing
	 * value.
	 */
	private float finestValueResolution = Float.POSITIVE_INFINITY;
	private int valueMaxBits = 0;
	private float diskSpace = 0;
	private int timeStepCount = 0;
	/**
	 * -1 means no blob has been counted yet; level 5 gives way to the next different level that
	 * arrives.
	 */
	private int syncLevel = -1;
	private int inconsistentSyncLevel = -1;
	/**
	 * Created on first use by trackOverlapAmalgamatePeriods; it stays null while no amalgamated
	 * import activity is set or only that activity's blobs are put.
	 */
	private Map<SystemActivityDescriptor, Period> amalgamateOverlapPeriods = null;
	private String syncLevelWorkflowId = null;
	private String inconsistentSyncLevelWorkflowId = null;
	/**
	 * Sentinels chosen so that the first Math.min or Math.max in updateStatistics always takes the
	 * blob's value.
	 */
	private long earliestExpiryTime = Long.MAX_VALUE;
	private long newestBlobCreationTime = Long.MIN_VALUE;
	private long shortestExpiryTimeSpanMillis = Long.MAX_VALUE;
	private List<EditAction> editHistoryLog = null;
	private boolean calculateStatistics = false;
	/**
	 * NONE turns overlap tracking off.
	 */
	private SystemActivityDescriptor amalgamatedImportActivity = SystemActivityDescriptor.NONE;
	private boolean resolveMissingUsersForManualEdits = false;
	private String amalgamateWorkflowId = null;
	private final TimeSeriesBlobsCache cache;
	/**
	 * Carries state between calls of ThreadUtils.checkInterrupted in putBlob; it starts at the
	 * smallest long.
	 */
	private long checkInterruptedTime = Long.MIN_VALUE;
	private boolean archiveIntegrationBlobUsed = false;
	/**
	 * Captured once, on the thread that constructs the builder, and passed to every byte fetch and
	 * period lookup.
	 */
	private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
	/**
	 * Values above one millisecond turn on thinning at that resolution for blobs that may be
	 * thinned.
	 */
	private long thinningTimeResolutionMillis = 0;
	/**
	 * Bit set; when it is nonzero and holds only SIMPLE bits, arrays are thinned at 365 days if no
	 * thinning resolution is set.
	 */
	private long infoStatistics = 0;

	private final long systemTime;

	TimeSeriesViewArrayBuilder(final TimeSeriesBlobs blobs, final SystemActivityDescriptors systemActivityDescriptors, final long systemTime,
							   final TimeSeriesBlobsCache cache, final CoveragePostProcessingApplier postProcessingApplier,
							   final TaskRunDescriptor runningTaskRunDescriptor) {
		this.blobs = blobs;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.cache = cache;
		this.systemTime = systemTime;
		this.postProcessingApplier = postProcessingApplier;
		this.runningTaskRunDescriptor = runningTaskRunDescriptor;
	}


	@SuppressWarnings({"unchecked"})
	long putBlobsFromOldToNew(final TimeSeriesBlob[] blobs, final int index, final int count,
							  final boolean exists, final TimeSeriesGroup timeSeriesGroup,
							  final Period importPeriod, final Period putPeriod, final TimeSeriesArray<FewsTimeSeriesHeader> result,
							  final TimeSeriesArray sampleResult) throws DataStoreException {
		// The run covers blobs[index] to blobs[index + count - 1], where a lower index holds a
		// newer blob; a count of zero puts nothing and reports no put time.
		assert count >= 0;
		if (count == 0) return Long.MAX_VALUE;
		final FewsTimeSeriesHeader resultHeader = result.getHeader();
		final EnsembleMember ensembleMember = timeSeriesGroup.isEnsemble() ? resultHeader.getEnsembleMember() : EnsembleMember.MAIN;
		TimeSeriesQueries queries = null;
		// When the data is not already present, a single query picks the bytes to load; a
		// simulated historical group read for a simulated forecasting result uses the module
		// instance's simulated historical descriptor.
		if (!exists) {
			queries = new TimeSeriesQueries(1);
			queries.add(timeSeriesGroup,
					timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
							resultHeader.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ?
							resultHeader.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor() :
							resultHeader.getModuleInstanceDescriptor(), ensembleMember,
					Period.ANY_TIME);
		}
		// Periods are needed only when thinning is possible and the blobs overlap; with null
		// periods, overlapsWithOthers reports no overlap and every blob may be thinned.
		final boolean perBlobThinningSometimesPossible = isPerBlobThinningSometimesPossible(result);
		final Period[] periods = perBlobThinningSometimesPossible && TimeSeriesBlob.containsOverlap(blobs, index, count) ?
				TimeSeriesBlob.getPeriods(blobs, index, count, IrregularTimeStep.INSTANCE, this.blobs, timeSeriesGroup, ensembleMember, eventDispatchThread) : null;

		// Starts at the last, oldest blob, so each newer blob is put over the values of the older
		// ones before it.
		TimeSeriesBlob blob = blobs[index + count - 1];
		TimeSeriesBlob previousBlob = blob;
		// Loads, from the oldest end, as many blobs as fit in 20 MB, so later iterations usually
		// find their bytes already loaded.
		if (!exists && blob.isLoadRequired(queries)) {
			// load at most 20 MB of blobs at once
			this.blobs.load(TimeSeriesBlob.getLoadableTillByteCountReverse(blobs, index, count, queries, 20971520L),
					queries, cache);
			assert !blob.isLoadRequired(queries); // Check is every needed array was loaded
		}
		long minPutTime = putBlob(previousBlob, timeSeriesGroup, ensembleMember, importPeriod, putPeriod, result, sampleResult,
				perBlobThinningSometimesPossible && !overlapsWithOthers(periods, count - 1));

		// A single blob skips the loop; manual-edit users are resolved right away for it.
		if (count == 1) {
			if (resolveMissingUsersForManualEdits) resolveMissingUsersForManualEdits(blobs[index], result);
			return minPutTime;
		}

		// Walks towards index, so each blob must be newer than the previous one; the overlap index
		// is relative to index because periods starts at blobs[index].
		for (int i = index + count - 2; i >= index; i--) {
			blob = blobs[i];
			assert blob.isNewerThan(previousBlob);
			if (!exists && blob.isLoadRequired(queries)) {
				this.blobs.load(TimeSeriesBlob.getLoadableTillByteCountReverse(blobs, index, i - index + 1, queries, 20971520L),
						queries, cache);
				assert !blob.isLoadRequired(queries); // Check is every needed array was loaded
			}
			previousBlob = blob;
			final long putTime = putBlob(previousBlob, timeSeriesGroup, ensembleMember, importPeriod, putPeriod,
					result, sampleResult,
					perBlobThinningSometimesPossible && !overlapsWithOthers(periods, i - index));
			// Keeps the smallest put time; blobs that put nothing return Long.MAX_VALUE and do not
			// lower it.
			if (putTime < minPutTime) minPutTime = putTime;
		}
		// Runs only after all blobs are put, so users are filled in on the final merged values.
		if (resolveMissingUsersForManualEdits) {
			for (int i = index, iEnd = index + count; i < iEnd; i++)
				resolveMissingUsersForManualEdits(blobs[i], result);
		}
		return minPutTime;
	}

	@SuppressWarnings({"unchecked"})
	private boolean isPerBlobThinningSometimesPossible(final TimeSeriesArray<FewsTimeSeriesHeader> result) {
		// Check if time series considering blob differences could be thinned
		if (result.getTimeStep() != IrregularTimeStep.INSTANCE) return false;
		if (!result.isScalar()) return false;
		if (thinningTimeResolutionMillis > 1) return true;
		if (infoStatistics == 0) return false;
		if ((infoStatistics & ~TimeSeriesInfoStatistics.SIMPLE) != 0) return false;
		return true;
	}

	/**
	 * Index is relative to the periods array; true when any other blob's period shares a time with
	 * this one.
	 */
	private static boolean overlapsWithOthers(final Period[] periods, final int index) {
		if (periods == null) return false;
		final Period period = periods[index];
		for (int i = 0; i < periods.length; i++) {
			if (i == index) continue;
			if (periods[i].isAnyTimeCommon(period)) return true;
		}
		return false;
	}

	@SuppressWarnings({"unchecked"})
	private long putBlob(final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup,
						 final EnsembleMember ensembleMember, final Period importPeriod,
						 final Period putPeriod, final TimeSeriesArray<FewsTimeSeriesHeader> result, final TimeSeriesArray sampleResult,
						 final boolean thinningAllowed) throws DataStoreException {
		// The header's earliest blob time is lowered even when the blob turns out to have no
		// bytes.
		blob.checkStartTime(result.getTimeStep());
		final FewsTimeSeriesHeader resultHeader = result.getHeader();
		resultHeader.setEarliestBlobTime(Math.min(resultHeader.getEarliestBlobTime(), blob.getCreationTime()));
		final byte[] bytes = blobs.getBytes(blob, blob.getIndex(timeSeriesGroup, ensembleMember), eventDispatchThread);
		if (bytes == null) return Long.MAX_VALUE;

		// Eight bytes or fewer hold one value: either an empty array or one long time stamp. Any
		// decoding failure is handed to analyzeBlobCorruption and counts as nothing put.
		if (bytes.length <= 8) {
			try {
				return putSingleFloatValue(result, blob, timeSeriesGroup, ensembleMember, importPeriod, bytes);
			} catch (Exception e) {
				blobs.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, e);
				return Long.MAX_VALUE;
			}
		}
		// check if maybe thread was interrupted
		checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
		try {
			return putBlobArray(blob, bytes, timeSeriesGroup, ensembleMember, importPeriod, putPeriod, result,
					sampleResult, thinningAllowed);
		} catch (Exception e) {
			blobs.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, e);
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Returns the per-build counters, extremes, used blobs and overlap map to their start values;
	 * options set through the setters are kept.
	 */
	public void reset() {
		timeStepCount = 0;
		usedBlobs.clear();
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

	@SuppressWarnings({"unchecked"})
	private long putBlobArray(final TimeSeriesBlob blob, final byte[] bytes,
							  final TimeSeriesGroup timeSeriesGroup,
							  final EnsembleMember ensembleMember, final Period importPeriod,
							  final Period putPeriod,
							  final TimeSeriesArray<FewsTimeSeriesHeader> result, final TimeSeriesArray sampleResult,
							  final boolean thinningAllowed) throws DataStoreException {
		// A blob whose period shares no time with the import period puts nothing and returns
		// Long.MAX_VALUE.
		if (!importPeriod.isAnyTimeCommon(blob.getPeriod())) return Long.MAX_VALUE;

		TimeSeriesArray timeSeriesArray = blob.toTimeSeriesArray(timeSeriesGroup, ensembleMember, result.getTimeStep(),
				getDefaultBlobGeometry(timeSeriesGroup, result), blobs, bytes,
				timeSeriesGroup.isScalarOrSample() ? sampleResult : null, importPeriod, runningTaskRunDescriptor);
		if (timeSeriesArray == null) return Long.MAX_VALUE;

		// Series built from multiple locations go through coverage post-processing instead, and
		// return before thinning, edit logging and statistics.
		if (result.getHeader().getTimeSeriesSet().isOnTheFlyBuildFromMultipleLocations()) {
			postProcessingApplier.applyCoveragePostProcessing(timeSeriesArray, result, putPeriod,
					timeSeriesGroup.getLocationId());
			return Math.max(timeSeriesArray.getStartTime(), putPeriod.getStartTime());
		}

		// With no explicit resolution but SIMPLE statistics, arrays that do not cover the system
		// time are thinned at 365 days (31536000000 ms).
		if (thinningAllowed) {
			assert timeSeriesArray.getTimeStep() == IrregularTimeStep.INSTANCE;
			assert timeSeriesArray.isScalar();
			if (thinningTimeResolutionMillis > 1) {
				timeSeriesArray = TimeSeriesThinningUtils.applyThinning(timeSeriesArray, thinningTimeResolutionMillis, false, true);
			} else if (infoStatistics != 0 && (infoStatistics & ~TimeSeriesInfoStatistics.SIMPLE) == 0) {
				// thin with a resolution of 365 days
				if (!timeSeriesArray.isAnyTimeCommon(systemTime, systemTime))
					timeSeriesArray = TimeSeriesThinningUtils.applyThinning(timeSeriesArray, 31536000000L, true, false);
			}
		}
		// Missing values that were completed are marked as original missings when statistics are
		// gathered outside an amalgamate workflow.
		if (calculateStatistics && amalgamateWorkflowId == null) {
			timeSeriesArray.flagMissingsCompletedAsOriginalMissing();
		}
		assert timeSeriesArray.isAnyTimeCommon(importPeriod);
		TimeSeriesUtils.fillSeasonalRatingCurves(timeSeriesArray, importPeriod);

		// Example: a put period of 10..20 and array times 5, 12, 18, 25 give indexes 1 and 2, so
		// two values are put and 10 is returned.
		final long minimumPutTime = Math.max(timeSeriesArray.getStartTime(), putPeriod.getStartTime());
		trackOverlapAmalgamatePeriods(blob.getSystemActivityDescriptor(), timeSeriesArray.getStartTime(),
				timeSeriesArray.getEndTime());
		final int putArrayIndex = timeSeriesArray.firstIndexAfterOrAtTime(putPeriod.getStartTime());
		final int putMaxArrayIndex = timeSeriesArray.lastIndexBeforeOrAtTime(putPeriod.getEndTime());
		// No value lies inside the put period when the first index is -1 or comes after the last
		// index; filling values below may still be copied.
		if (putArrayIndex != -1 && putMaxArrayIndex >= putArrayIndex) {
			final int putArrayCount = putMaxArrayIndex - putArrayIndex + 1;
			result.put(timeSeriesArray, putArrayIndex, putArrayCount);
			if (editHistoryLog != null) logEditAction(timeSeriesArray, blob, putPeriod);
			final long unmarshalledByteCount = calculateStatistics ?
					TimeSeriesUtils.getBytesSegmentsDiskspace(timeSeriesArray, putArrayIndex, putArrayCount) : 0;
			updateStatistics(blob, timeSeriesGroup, ensembleMember, timeSeriesArray.getUnmarshalledValueResolution(),
					timeSeriesArray.getUnmarshalledValueBits(), putArrayCount, timeSeriesArray.size(), 1, 1,
					unmarshalledByteCount, timeSeriesArray);
		}
		//Copy filling values before PutPeriod
		if (importPeriod.getStartTime() < putPeriod.getStartTime()) {
			final int timeSeriesIndusive = timeSeriesArray.lastIndexBeforeTime(putPeriod.getStartTime());
			if (timeSeriesIndusive != -1) result.put(timeSeriesArray, timeSeriesIndusive, 1);
		}

		//Copy filling values after PutPeriod
		if (importPeriod.getEndTime() > putPeriod.getEndTime()) {
			final int timeSeriesInclusive = timeSeriesArray.firstIndexAfterTime(putPeriod.getEndTime());
			if (timeSeriesInclusive != -1) result.put(timeSeriesArray, timeSeriesInclusive, 1);
		}
		// The decoded array is cleared once its values are copied into result.
		timeSeriesArray.clear();
		return minimumPutTime; // minimum putTime is the first value of timeSeriesArray and this is minimum of all values in this case
	}

	private Geometry getDefaultBlobGeometry(final TimeSeriesGroup timeSeriesGroup,
											final TimeSeriesArray<FewsTimeSeriesHeader> result) {
		// Non-grid groups take the result's required geometry; grids use the location's grid
		// geometry at the system time, then the parent's, or null without a parent.
		if (timeSeriesGroup.getValueType() != TimeSeriesValueType.GRID)
			return result.getRequiredGeometry();
		
		final Location location = result.getHeader().getLocation();
		Geometry gridGeometry = location.getGridGeometry(systemTime);
		if (gridGeometry != null) return gridGeometry;
		final Location parentLocation = location.getParentLocation();
		if (parentLocation == Location.NONE) return null;
		return parentLocation.getGridGeometry(systemTime);
	}

	private void logEditAction(final TimeSeriesArray result, final TimeSeriesBlob blob, final Period period) {
		assert editHistoryLog != null;
		// The range covers the array indexes inside the period; an empty range logs nothing.
		if (period == Period.NEVER) return;

		final int putArrayIndex = result.firstIndexAfterOrAtTime(period.getStartTime());
		if (putArrayIndex == -1) return;

		final int putMaxArrayIndex = result.lastIndexBeforeOrAtTime(period.getEndTime());
		if (putMaxArrayIndex == -1) return;

		if (putMaxArrayIndex < putArrayIndex) return;

		final int putArrayCount = putMaxArrayIndex - putArrayIndex + 1;
		final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
		// Blobs without a task run use their own creation time as the dispatch time.
		final long dispatchTime = taskRunDescriptor == TaskRunDescriptor.NONE ?
				blob.getCreationTime() : taskRunDescriptor.getDispatchTime();
		final String workflowOrUserId = getWorkflowOrUserId(blob);
		final FloatRange valueRange = TimeSeriesUtils.getValueRange(result, putArrayIndex, putArrayCount);
		final byte[] flags = TimeSeriesUtils.getUniqueFlags(result, putArrayIndex, putArrayCount);
		final byte[] flagSources = TimeSeriesUtils.getUniqueFlagSources(result, putArrayIndex, putArrayCount);
		final byte[][] columnFlagSources = TimeSeriesUtils.getUniqueColumnFlagSources(result, putArrayIndex, putArrayCount);
		final byte[] states = TimeSeriesUtils.getUniqueStates(result, putArrayIndex, putArrayCount);
		final String[] comments = result.getUniqueComments(putArrayIndex, putArrayCount);
		final Properties[] properties = result.getUniqueProperties(putArrayIndex, putArrayCount);
		final String editUserId;
		// The workflow or activity user wins; otherwise the distinct users of the values are
		// joined with spaces, or "?" when there are none.
		if (workflowOrUserId != null) {
			editUserId = workflowOrUserId;
		} else {
			final String[] users = result.getUniqueUsers(putArrayIndex, putArrayCount);
			editUserId = users.length == 0 ? "?" : TextUtils.join(users, ' ', '\0');
		}
		editHistoryLog.add(new EditAction(dispatchTime, editUserId,
				new Period(result.getTime(putArrayIndex), result.getTime(putMaxArrayIndex)),
				valueRange, flags, flagSources, columnFlagSources, states, comments, properties));
	}

	/**
	 * Returns the workflow id of the blob's task run; without a task run it returns the activity's
	 * user, and null when looking that up fails.
	 */
	private String getWorkflowOrUserId(final TimeSeriesBlob blob) {
		final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
		if (taskRunDescriptor != TaskRunDescriptor.NONE)
			return taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		try {
			return this.systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
		} catch (DataStoreException e) {
			return null;
		}
	}

	@SuppressWarnings({"unchecked"})
	private long putSingleFloatValue(final TimeSeriesArray<FewsTimeSeriesHeader> result, final TimeSeriesBlob blob,
									 final TimeSeriesGroup timeSeriesGroup,
									 final EnsembleMember ensembleMember, final Period importPeriod,
									 final byte[] bytes) throws DataStoreException {
		// An empty array means a blob without duration whose only time is its period start;
		// otherwise the first eight bytes hold the time.
		assert bytes == Clasz.bytes.emptyArray() || bytes.length == 8;
		assert blob.getPeriod().getDuration() == 0 || bytes.length == 8;

		final long time = bytes == Clasz.bytes.emptyArray() ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(bytes, 0);
		if (!importPeriod.contains(time)) return Long.MAX_VALUE;
		final int index = blob.getIndex(timeSeriesGroup, ensembleMember);
		// The value and flag come from the blob's summary for this series rather than from its
		// bytes.
		float value = blob.getMaxValue(index);
		byte flag = blob.getConstantFlag(index);
		assert flag != 100;
		// -128 means the constant flag is not known yet
		if (value == Float.NEGATIVE_INFINITY || flag == -128) {
			final TimeSeriesQueries queries = new TimeSeriesQueries(1);
			final FewsTimeSeriesHeader resultHeader = result.getHeader();
			queries.add(timeSeriesGroup,
					timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
							resultHeader.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ?
							resultHeader.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor() :
							resultHeader.getModuleInstanceDescriptor(), ensembleMember, Period.ANY_TIME);
			blobs.load(new TimeSeriesBlob[]{blob}, queries, cache);
			value = blob.getMaxValue(index);
			flag = blob.getConstantFlag(index);
		}

		if (value != Float.NEGATIVE_INFINITY && flag != -128) {
			final TimeSeriesSet timeSeriesSet = result.getHeader().getTimeSeriesSet();
			// Profile series store the value under the group's location id; the IOException this
			// may throw is rethrown as DataStoreException.
			if (timeSeriesSet.isOnThyFlyVerticalProfile() || timeSeriesSet.isOnTheFlyLongitudinalProfile()) {
				try {
					result.putProfileValue(time, timeSeriesGroup.getLocationId(), value);
				} catch (IOException e) {
					throw new DataStoreException(e);
				}
			} else
				result.putValue(time, value, flag);
			if (editHistoryLog != null) logEditAction(result, blob, new Period(time, time));
			trackOverlapAmalgamatePeriods(blob.getSystemActivityDescriptor(), time, time);
			// A NaN value passes positive infinity as its resolution, which leaves the finest
			// resolution unchanged; it counts one value, one column and one row, with no extra
			// disk space.
			updateStatistics(blob, timeSeriesGroup, ensembleMember, Float.isNaN(value) ? Float.POSITIVE_INFINITY : Float.NaN, 0, 1, 1, 1,
					1, 0, null);
			return time;
		}

		return Long.MAX_VALUE;
	}

	private void trackOverlapAmalgamatePeriods(final SystemActivityDescriptor descriptor, final long startTime,
											   final long endTime) {
		// Only runs when an amalgamated import activity is set, and skips blobs of that activity
		// itself.
		final SystemActivityDescriptor refDesc = amalgamatedImportActivity;
		if (refDesc == SystemActivityDescriptor.NONE) return;
		if (descriptor == refDesc) return;
		Map<SystemActivityDescriptor, Period> map = amalgamateOverlapPeriods;
		if (map == null) {
			map = new HashMap<SystemActivityDescriptor, Period>();
			amalgamateOverlapPeriods = map;
		}
		final Period previousPeriod = map.get(descriptor);
		// Each other activity keeps one period covering all its put times: (10, 20) followed by
		// (5, 15) gives (5, 20).
		if (previousPeriod != null && previousPeriod.contains(startTime, endTime)) return;

		final Period period;
		if (previousPeriod == null) {
			period = Period.create(startTime, endTime);
		} else {
			period = previousPeriod.extendTo(startTime).extendTo(endTime);
		}
		map.put(descriptor, period);
	}

	private void resolveMissingUsersForManualEdits(final TimeSeriesBlob blob, final TimeSeriesArray result) {
		assert resolveMissingUsersForManualEdits;
		// Only blobs without a task run are treated as manual edits to fill users for.
		if (blob.getTaskRunDescriptor() != TaskRunDescriptor.NONE) return;
		final Period period = blob.getPeriod();
		final int putArrayIndex = result.firstIndexAfterOrAtTime(period.getStartTime());
		final int putMaxArrayIndex = result.lastIndexBeforeOrAtTime(period.getEndTime());
		if (putArrayIndex == -1) return;
		final int arraySize = putMaxArrayIndex - putArrayIndex + 1;
		// The activity's user is looked up only if some value in the blob's range lacks a user; a
		// failed lookup or null user leaves values untouched.
		if (!TimeSeriesUtils.hasMissingUser(result, putArrayIndex, arraySize)) return;

		final String userId;
		try {
			userId = systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
		} catch (DataStoreException e) {
			return;
		}
		if (userId == null) return;
		for (int i = putArrayIndex; i <= putMaxArrayIndex; i++) {
			// source 1 marks a manual edit
			if (result.getValueSource(i) == 1 ||
					result.getFlagSource(i) == 1) {
				// Existing users are never overwritten.
				if (result.getUser(i) == null) {
					result.setUser(i, userId);
				}
			}
		}
	}

	private void updateStatistics(final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup,
								  final EnsembleMember ensembleMember, float unmarshalledResolution, final int unmarshalledBits,
								  final int resultCount, final int timeSeriesDataWithoutFillingCount,
								  final int columnCount, final int rowCount,
								  final long diskspace, final TimeSeriesArray resultArray) throws DataStoreException {
		// Used blobs and the archive-integration flag are recorded even when statistics are off.
		usedBlobs.add(blob);
		if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION)
			archiveIntegrationBlobUsed = true;
		if (!calculateStatistics) return;
		weightedBlobCount += 1f / (blob.getEnsembleMembers().size() * blob.getTimeSeriesGroup().size());
		final byte[] bytes = blob.isLoadable() ?
				blobs.getBytes(blob, blob.getIndex(timeSeriesGroup, ensembleMember), eventDispatchThread) : null;
		// Example: 1000 bytes at ratio 60, 100 decoded and 50 put values, one column and row,
		// gives 1000 × 0.4 × 50 / 100 = 200.
		diskSpace += bytes == null ? 0.0 :
				(float) bytes.length * (100.0 - blob.getBlobGZipCompressionRatio()) / 100.0 * resultCount * columnCount / timeSeriesDataWithoutFillingCount / rowCount;
		// Adds the row size plus the decoded disk space, shared among members, series and rows:
		// 300 + 100 bytes with one column, 2 members, 4 series and one row adds 50.
		diskSpace += (float) (blob.getDatabaseRowSizeWithoutBlob() + diskspace) * columnCount / blob.getEnsembleMembers().size()
				/ blob.getTimeSeriesGroup().size() / rowCount;
		timeStepCount += resultCount;
		final long expiryTime = blob.getExpiryTime();
		earliestExpiryTime = Math.min(earliestExpiryTime, expiryTime);
		newestBlobCreationTime = Math.max(newestBlobCreationTime, blob.getCreationTime());
		shortestExpiryTimeSpanMillis = Math.min(shortestExpiryTimeSpanMillis, blob.getExpiryTimeSpanMillis());

		// A null array means a single value, which always counts towards the finest resolution.
		if (resultArray == null || resultArray.containsNonMissingValue())
			finestValueResolution = Math.min(finestValueResolution, unmarshalledResolution);

		valueMaxBits = Math.max(valueMaxBits, unmarshalledBits);
		updateSynchLevelStatistics(blob);
	}

	private void updateSynchLevelStatistics(final TimeSeriesBlob blob) {
		// Example: levels 2, 5, 3 arriving in turn set the sync level to 2, ignore 5, and record 3
		// as the first inconsistent level.
		final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
		final String workflowId = taskRunDescriptor == TaskRunDescriptor.NONE ? null :
				taskRunDescriptor.getTaskDescriptor().getWorkflowId();

		// Replaces the level's workflow id when the blob matches the current level and the stored
		// workflow id equals the amalgamate workflow id.
		if (workflowId != null && syncLevel == blob.getSynchLevel() &&
				TextUtils.equals(syncLevelWorkflowId, amalgamateWorkflowId))
			syncLevelWorkflowId = workflowId;

		if (syncLevel == blob.getSynchLevel()) return;
		// -1 and 5 are both replaced by the incoming level; only the first other level that is not
		// 5 is kept as inconsistent.
		if (syncLevel == -1 || syncLevel == 5) {
			syncLevel = blob.getSynchLevel();
			syncLevelWorkflowId = workflowId;
		} else if (inconsistentSyncLevel == -1 && blob.getSynchLevel() != 5) {
			inconsistentSyncLevel = blob.getSynchLevel();
			inconsistentSyncLevelWorkflowId = workflowId;
		}
		if (workflowId != null && inconsistentSyncLevel == blob.getSynchLevel() &&
				TextUtils.equals(syncLevelWorkflowId, amalgamateWorkflowId))
			inconsistentSyncLevelWorkflowId = workflowId;
	}

	public ArrayList<TimeSeriesBlob> getUsedBlobs() {
		return usedBlobs;
	}

	/**
	 * Returns the shared activity of all used blobs, compared by identity, or NONE when no blob
	 * was used or the activities differ.
	 */
	public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
		if (usedBlobs.isEmpty()) return SystemActivityDescriptor.NONE;
		final SystemActivityDescriptor result = usedBlobs.get(0).getSystemActivityDescriptor();
		for (int i = 0, iEnd = usedBlobs.size(); i < iEnd; i++) {
			if (usedBlobs.get(i).getSystemActivityDescriptor() != result) return SystemActivityDescriptor.NONE;
		}
		return result;
	}

	public int getTimeStepCount() {
		return timeStepCount;
	}

	public float getWeightedBlobCount() {
		return weightedBlobCount;
	}

	public float getFinestValueResolution() {
		return finestValueResolution;
	}

	public int getValueMaxBits() {
		return valueMaxBits;
	}

	public float getDiskSpace() {
		return diskSpace;
	}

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

	public long getEarliestExpiryTime() {
		return earliestExpiryTime;
	}

	public long getNewestBlobCreationTime() {
		return newestBlobCreationTime;
	}

	public long getShortestExpiryTimeSpanMillis() {
		return shortestExpiryTimeSpanMillis;
	}

	public void setEditHistoryLog(final List<EditAction> editHistoryLog) {
		this.editHistoryLog = editHistoryLog;
	}

	public boolean isCalculateStatistics() {
		return calculateStatistics;
	}

	public void setCalculateStatistics(final boolean calculateStatistics) {
		this.calculateStatistics = calculateStatistics;
	}

	public void setInfoStatistics(final long infoStatistics) {
		this.infoStatistics = infoStatistics;
	}

	public void setAmalgamatedImportActivity(final SystemActivityDescriptor amalgamatedImportActivity) {
		this.amalgamatedImportActivity = amalgamatedImportActivity;
	}

	/**
	 * Null until a blob of an activity other than the amalgamated import is tracked; reset sets it
	 * back to null.
	 */
	public Map<SystemActivityDescriptor, Period> getAmalgamateOverlapPeriods() {
		return amalgamateOverlapPeriods;
	}

	public boolean isResolveMissingUsersForManualEdits() {
		return resolveMissingUsersForManualEdits;
	}

	public void setResolveMissingUsersForManualEdits(final boolean resolveMissingUsersForManualEdits) {
		this.resolveMissingUsersForManualEdits = resolveMissingUsersForManualEdits;
	}

	public void setAmalgamateWorkflowId(final String amalgamateWorkflowId) {
		this.amalgamateWorkflowId = amalgamateWorkflowId;
	}

	public void setThinningTimeResolutionMillis(final long thinningTimeResolutionMillis) {
		this.thinningTimeResolutionMillis = thinningTimeResolutionMillis;
	}

	/**
	 * Stays true until reset once any blob from an archive integration activity has been counted.
	 */
	public boolean isArchiveIntegrationBlobUsed() {
		return archiveIntegrationBlobUsed;
	}
}
