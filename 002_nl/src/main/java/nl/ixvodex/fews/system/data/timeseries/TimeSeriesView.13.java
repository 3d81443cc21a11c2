/*
 * Reads, filters and rewrites time series held as blobs, sharing one blob cache and one reusable
 * key buffer across its operations. makeTempSeriesPermanent reads each header's series and writes
 * them back in size-bounded batches. While each batch is written it sets privateHideUncommitted,
 * which the inner BlobFilter checks so blobs at synch level 90 are skipped.
 * clearNonOverwrittenOldSampleValues pins the blobs matched by sample queries, clears old values
 * blob by blob, then releases them. getAllTimeSeriesSetsForModifierDescriptor turns the keys found
 * for a modifier into time series sets.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Map;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunChain;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TimeSeriesView {
	private static final Logger log = Logger.getLogger(TimeSeriesView.class);

	public enum ExternalDataDownloadMode {
		NO_DOWNLOAD,
		SYNCHRONOUS_DOWNLOAD,
		ASYNCHRONOUS_DOWNLOAD
	}

	/**
	 * Blob loads in this class go through this cache, and clearNonOverwrittenOldSampleValues
	 * clears it when done.
	 */
	private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
	/**
	 * Only true while a write runs in makeTempSeriesPermanent, and reset in finally blocks so a
	 * failed write cannot leave blobs hidden.
	 */
	private boolean privateHideUncommitted = false;
	private Period blobCreationTimePeriod = null;
	/**
	 * Both levels start at -1 and are exposed through the getters below.
	 */
	private int lastReadSynchLevel = -1;
	private int lastReadInconsistentSyncLevel = -1;
	private final TaskRunDescriptors taskRunDescriptors;
	private final Samples samples;
	private final TimeSeriesBlobs blobs;
	private final TimeSeriesViewArrayBuilder arrayBuilder;
	private final TimeSeriesHeaderFactory headerFactory;
	private final RegionConfig regionConfig;
	private final TimeSeriesSet.Builder timeSeriesSetBuilder;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
	private long defaultCreationTime = Long.MIN_VALUE;
	private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
	/**
	 * Set by the field initializer, so it records whether the thread that constructed this view is
	 * the event dispatch thread, not the thread of a later call.
	 */
	private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
	private boolean commitTransaction = false;

	// reused buffer for time series keys
	private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

	private void makeTempSeriesPermanent(
			final FewsTimeSeriesHeaders headers, final TimeSeriesQueries queries, final TimeSeriesBlob[] blobs,
			final TimeSeriesArray<FewsTimeSeriesHeader> array)
			throws Exception {

		// The row ids and group ids of the given blobs are passed to every read so only those
		// blobs are considered.
		final RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(blobs);
		final IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);

		// this is to prevent loading too many series at once
		int loadedCount = this.blobs.loadWhenNotExceedingCacheSize(blobs, queries, cache) ? Integer.MAX_VALUE : -1;

		final TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 10);
		int totalSize = 0;
		final int headersCount = headers.size();
		for (int i = 0; i < headersCount; i++) {
			// loadedCount acts as the last header index already loaded: MAX_VALUE means all blobs
			// fit the cache and no further loads happen, while -1 forces a load at index 0. The
			// test loadedCount >= i tells privateRead whether this header's data is already
			// loaded.
			if (i > loadedCount)
				loadedCount = loadNextHeaders(headers, i, rowIdSet, timeSeriesGroups, queries);

			final FewsTimeSeriesHeader header = headers.get(i);
			final TimeSeriesArray arrayToInsert =
					privateRead(header, header.getLocation(), header.getQualifierSetId(), null, rowIdSet, timeSeriesGroups, queries, loadedCount >= i, null, array, SystemActivityDescriptor.NONE);

			// 10485760 is 10 × 1024 × 1024 in getMemorySize units. The check runs before the
			// current array is added, so a batch can exceed the limit by one array, and that array
			// then starts the next batch.
			final int maxBatchSize = 10485760;
			if (totalSize > maxBatchSize) {
				// write them when total size is larger than maxBatchSize
				try {
					privateHideUncommitted = true;
					write(arrays);
					// The run's read counter is lowered by the number of written arrays.
					if (runningTaskRunDescriptor != TaskRunDescriptor.NONE)
						runningTaskRunDescriptor.getRunTime().incrementTimeSeriesRead(-arrays.size());
				}
				finally {
					privateHideUncommitted = false;
					commitTransaction = false;
				}

				arrays.clear();
				totalSize = 0;
			}
			// POSITIVE_INFINITY means the builder has no finest resolution, so the array keeps its
			// own marshall resolution.
			if (arrayBuilder.getFinestValueResolution() != Float.POSITIVE_INFINITY)
				arrayToInsert.setMarshallValueResolution(arrayBuilder.getFinestValueResolution());
			totalSize += arrayToInsert.getMemorySize();
			arrays.add(arrayToInsert);
		}
		// Flushes the remaining arrays; this write also runs when there were no headers and arrays
		// is empty.
		try {
			privateHideUncommitted = true;
			write(arrays);
			if (runningTaskRunDescriptor != TaskRunDescriptor.NONE)
				runningTaskRunDescriptor.getRunTime().incrementTimeSeriesRead(-arrays.size());
		}
		finally {
			privateHideUncommitted = false;
			commitTransaction = false;
		}
	}

	public int getLastReadSynchLevel() {
		return lastReadSynchLevel;
	}

	public int getLastReadInconsistentSyncLevel() {
		return lastReadInconsistentSyncLevel;
	}

	public RegionConfig getRegionConfig() {
		return regionConfig;
	}

	public int clearNonOverwrittenOldSampleValues(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final Sample[] samples) throws DataStoreException {
		// Fails on null arrays, null samples or any null element in samples.
		Arguments.require.notNull(arrays).notNull(samples).notContainsNull(samples);

		// Each header's time series groups are resolved against the store's groups through
		// timeSeriesGroupFilter.
		arrays.forEach(array -> TimeSeriesViewUtils.resolveTimeSeriesGroups(array.getHeader(), blobs.getTimeSeriesGroups(), timeSeriesGroupFilter));

		// the sample queries are built after the time series groups have been resolved
		final TimeSeriesQueries sampleQueries = TimeSeriesViewSampleUtils.getSampleQueries(blobs, samples, keysBuffer);

		// sort arrays
		final Map map = TimeSeriesViewSampleUtils.sort(arrays);

		// sort the sample times per location
		final Map sortedSampleTimesPerLocation = TimeSeriesViewSampleUtils.getSortedSampleTimesPerLocation(samples);

		// Raising the reference counters pins the matched blobs until the finally block lowers
		// them again, even if clearing throws.
		final TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(sampleQueries);
		try {
			this.blobs.loadWhenNotExceedingCacheSize(blobs, sampleQueries, cache);

			// The total is the sum of the counts returned for each blob.
			int nrOverwrittenSamples = 0;
			for (TimeSeriesBlob blob : blobs) {
				nrOverwrittenSamples += TimeSeriesViewSampleUtils.clearNonOverwrittenOldSampleValues(arrays, map, sortedSampleTimesPerLocation, blob, eventDispatchThread, this.blobs, regionConfig, headerFactory);
			}
			return nrOverwrittenSamples;
		}
		finally {
			// The cache is emptied before the counters are lowered.
			this.blobs.clearCache(cache);
			this.blobs.decrementReferenceCounter(blobs);
		}
	}

	public void setBlobCreationTimePeriod(final Period blobCreationTimePeriod) {
		this.blobCreationTimePeriod = blobCreationTimePeriod;
	}

	public TimeSeriesSets getAllTimeSeriesSetsForModifierDescriptor(final ModifierDescriptor modifierDescriptor) throws DataStoreException {

		// The shared buffer is cleared first so keys from an earlier call are not mixed in.
		keysBuffer.clear();
		blobs.findModifierTimeSeriesKeys(modifierDescriptor, keysBuffer);

		// Sized for one set per key; keys without a location are skipped, and the array is trimmed
		// to timeSeriesSetCount at the return.
		final TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[keysBuffer.size()];
		int timeSeriesSetCount = 0;

		for (int i = 0, size = keysBuffer.size(); i < size; i++) {
			final TimeSeriesSet timeSeriesSetLocation
					= TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(keysBuffer.getTimeSeriesGroup(i), keysBuffer.getModuleInstanceId(i), modifierDescriptor.getSynchLevel(),
					regionConfig, RelativePeriod.NEVER, false, false, timeSeriesSetBuilder);
			if (timeSeriesSetLocation !=null)
				timeSeriesSets[timeSeriesSetCount++] = timeSeriesSetLocation.createForEnsembleSelection(keysBuffer.getEnsembleMember(i).toSelection());
		}

		return new nl.ixvodex.fews.system.data.config.region.TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(timeSeriesSets, timeSeriesSetCount));
	}

	/**
	 * Accepts a blob only if every check in test passes, in order, returning false at the first
	 * one that fails.
	 */
	private class BlobFilter implements Predicate<TimeSeriesBlob, Error> {

		private RowIdSet referencedRowIds = null;
		private long minReferencedRowId = Long.MAX_VALUE;
		private long maxReferencedRowId = Long.MIN_VALUE;
		private String moduleInstanceId = null;
		private EnsembleMember ensembleMember = null;
		private Period storedViewPeriod = null;
		private Period lastAvailableCyclePeriod = null;
		private long externalForecastTime = Long.MIN_VALUE;
		private SystemActivityDescriptor singleSystemActivityDescriptor = null;
		private String singleWorkflowId = null;
		private ModuleRunChain moduleRunChain = null;

		@Override
		public boolean test(final TimeSeriesBlob blob) {
			if (!isReferenced(blob))
				return false;
			if (blob.getModuleInstanceId() != moduleInstanceId)
				return false;
			if (!blob.getEnsembleMembers().contains(ensembleMember))
				return false;
			assert blob.getTaskRunDescriptor() != null;
			final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
			// With assertions enabled, a fixed external forecast time requires a group type that
			// has one, and groups that need a module run require a blob with a task run.
			assert externalForecastTime == Long.MIN_VALUE || timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
			assert !timeSeriesGroup.isModuleRunRequired() || blob.getTaskRunDescriptor() != TaskRunDescriptor.NONE;
			if (externalForecastTime != Long.MIN_VALUE && blob.getExternalForecastingStartTime() != externalForecastTime)
				return false;
			if (singleSystemActivityDescriptor != null && blob.getSystemActivityDescriptor() != singleSystemActivityDescriptor)
				return false;
			if (!isPeriodVisible(blob.getPeriod()))
				return false;
			if (moduleRunChain != null && !moduleRunChain.contains(blob.getSystemActivityDescriptor()))
				return false;
			if (blob.isDeleted())
				return false;
			if (blob.isLoadFailed())
				return false;
			final ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
			if (modifierDescriptor != ModifierDescriptor.NONE && !isModifierVisible(modifierDescriptor))
				return false;
			if (!isVisibleForPerspective(blob))
				return false;
			// Uncommitted blobs, at synch level 90, are hidden while makeTempSeriesPermanent
			// writes its own series.
			if (privateHideUncommitted && blob.getSynchLevel() == 90)
				return false;

			// Without a workflow id every remaining blob passes. Blobs at synch level 5 pass
			// regardless of workflow. Others pass only if their task run is known and its workflow
			// id equals singleWorkflowId.
			if (singleWorkflowId == null) return true;
			if (blob.getSynchLevel() == 5) return true;
			final TaskRunDescriptor descriptor = taskRunDescriptors.get(blob.getSystemActivityDescriptor());
			if (descriptor == null) return false;
			return TextUtils.equals(singleWorkflowId, descriptor.getTaskDescriptor().getWorkflowId());
		}

		/**
		 * A blob is visible if its period overlaps the stored view period, or else the last
		 * available cycle period, unless that is NEVER.
		 */
		private boolean isPeriodVisible(final Period period) {
			if (period.isAnyTimeCommon(storedViewPeriod))
				return true;

			if (lastAvailableCyclePeriod == Period.NEVER)
				return false;

			return period.isAnyTimeCommon(lastAvailableCyclePeriod);
		}

		/**
		 * With the default bounds MAX_VALUE and MIN_VALUE the range test fails first, so
		 * referencedRowIds is never read while still null.
		 */
		private boolean isReferenced(final TimeSeriesBlob blob) {

			final long rowId = blob.getRowId();
			if (minReferencedRowId <= rowId && rowId <= maxReferencedRowId && referencedRowIds.contains(rowId))
				return true;

			// Row ids of -2 or less are rejected without checking the temporary id.
			if (rowId <= -2L)
				return false;

			final long temporaryRowId = blob.getTemporaryRowId();
			// A temporary id of -1 is rejected here. A temporary id equal to the row id is also
			// rejected, since that id was already tested above; for example row id 5 and temporary
			// id 5 gives false.
			if (temporaryRowId == -1L)
				return false;

			if (temporaryRowId == rowId)
				return false;

			return minReferencedRowId <= temporaryRowId && temporaryRowId <= maxReferencedRowId && referencedRowIds.contains(temporaryRowId);
		}
	}
}
