/*
 * Reads summary information about stored time series and amalgamates external time series, working
 * from blobs held by a blob store. Each entry point takes reference counts on the blobs a query
 * touches and loads them into a bounded cache, either all at once or in batches chosen by
 * loadNextHeaders. It then walks the headers in order and releases everything in a finally block.
 * The fields neededBlobs, neededBlobsSize, the info caches, arrayBuilder and the
 * checkInterruptedTime stamp are per-instance scratch state reused across calls. The per-thread
 * scalar buffers are borrowed at the start of a call and handed back at its end.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {

	private static final Logger log = Logger.getLogger(TimeSeriesView.class);

	/**
	 * Per-thread scratch arrays; every method that borrows one with getBuffer returns it with
	 * setBuffer in a finally block, so the next call on the same thread can reuse it.
	 */
	private static final ThreadLocalCache<TimeSeriesArray> SCALAR_RECYCLABLE = new ThreadLocalCache<TimeSeriesArray>();
	private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();

	/**
	 * amalgamate throws IllegalStateException unless this and modifiersVisible have both been set
	 * to false.
	 */
	private boolean validatedOnWrite = true;

	private boolean modifiersVisible = true;

	/**
	 * Bit set of requested statistics; readInfos treats it as fast when no bit outside FAST is
	 * set, and as full when any bit outside DEFAULT is set.
	 */
	private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;

	private WorkflowDescriptor singleWorkflowDescriptor = null;

	private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

	// performance optimization: re-use array
	private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];

	/**
	 * Count of valid entries at the front of neededBlobs; entries past it are kept null by the
	 * finally blocks so released blobs are not held.
	 */
	private int neededBlobsSize = 0;

	private final List<TimeSeriesBlob> downloadOnDemandBlobs = new ArrayList<>();

	private final TaskRunDescriptors taskRunDescriptors;

	private final TimeSeriesBlobs blobs;

	private final TimeSeriesViewArrayBuilder arrayBuilder;

	private final TimeSeriesHeaderFactory headerFactory;

	private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;

	/**
	 * Passed to ThreadUtils.checkInterrupted and replaced by its result on every check, so each
	 * check sees the previous stamp.
	 */
	private long checkInterruptedTime = Long.MIN_VALUE;

	private final TaskRunDescriptor runningTaskRunDescriptor;

	/**
	 * Created lazily by clearInfoCache and emptied by it before each batch of headers.
	 */
	private IntMap<TimeSeriesInfo> fastInfoCache = null;

	private Map<Object, TimeSeriesInfo> slowInfoCache = null;

	/** percentage of progress */
	private volatile int progress = 100;

	private int amalgamateOverwriteInfoCount = 0;

	/**
	 * Reads every external header in the amalgamate workflow context and writes the results in
	 * batches, returning the total count writeUniqueTimeSeries reports; historical and event
	 * headers are only stepped over.
	 */
	private int amalgamate(FewsTimeSeriesHeaders timeSeriesHeaders,
			SystemActivityDescriptor importSystemActivityDescriptor, TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
		Arguments.require.notNull(timeSeriesHeaders);
		// Amalgamation requires raw stored values, so a view that validates on write, shows
		// modifiers or converts to display units is rejected before any blob is referenced.
		if (this.validatedOnWrite)
			throw new IllegalStateException("validatedOnWrite");
		if (this.modifiersVisible)
			throw new IllegalStateException("modifiersVisible");
		if (this.headerFactory.isDisplayUnitsUsed())
			throw new IllegalStateException("displayUnitsUsed");
		TimeSeriesViewUtils.internalizeTimeSeriesGroups(timeSeriesHeaders, blobs.getTimeSeriesGroups());
		TimeSeriesQueries timeSeriesQueries = //
				TimeSeriesViewUtils.getTimeSeriesQueries(
						timeSeriesHeaders, blobs.getTimeSeriesGroups());
		arrayBuilder.setAmalgamateWorkflowId(runningTaskRunDescriptor.getTaskDescriptor().getWorkflowId());

		// Reference counts taken here are balanced by decrementReferenceCounter in the finally
		// block, even when reading or writing throws.
		TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounterForAmalgamate(timeSeriesQueries);
		int timeSeriesWritten = 0;
		try {

			// referenced blobs
			IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
			IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);

			boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cache);
			// MAX_VALUE marks every header as already covered by the single load; -1 forces
			// loadNextHeaders on the first header and from then on whenever i passes the last
			// covered index.
			int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

			// arrays collected before writing
			TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 10);
			int arraysSize = 0;
			long newestBlobCreationTime = Long.MIN_VALUE;

			// read and write in the amalgamate workflow context
			int n = timeSeriesHeaders.size();
			for (int i = 0; i < n; i++) {
				if (i > lastLoadedHeaderIndex)
					lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, referencedLocalIntIds,
							referencedTimeSeriesGroups, timeSeriesQueries);

				FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
				assert header.getTimeSeriesSet().getTimeSeriesType().isExternalHistoricalOrEvent();
				assert !header.getTimeSeriesGroup().isModifier();
				if (header.getTimeSeriesSet().getTimeSeriesType().isExternal()) {
					// read from referenced blobs
					TimeSeriesArray timeSeriesArray = privateRead(header, null,
							referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries,
							lastLoadedHeaderIndex >= i, null, scalarBuilderBuffer, importSystemActivityDescriptor);
					// Read right after privateRead, so it holds the newest creation time among the
					// blobs that built this array.
					long arrayBlobCreationTime = arrayBuilder.getNewestBlobCreationTime();
					newestBlobCreationTime = Math.max(newestBlobCreationTime, arrayBlobCreationTime);

					validateAmalgamateSynchLevel(header);

					// Checked before the current array is added, so a batch is flushed once it
					// already exceeds 10485760 bytes and the current array opens the next batch.
					if (arraysSize > 10 * 1024 * 1024) {
						// we don't want to use too much memory for arrays, write arrays
						timeSeriesWritten += writeUniqueTimeSeries(arrays, runningTaskRunDescriptor
								.getRunTime().getWorkflowDescriptor(), scalarBuilderBuffer, newestBlobCreationTime);
						arrays.clear();
						arraysSize = 0;
						// The creation time is tracked per written batch, so it starts over from
						// the current array's creation time after each flush.
						newestBlobCreationTime = arrayBlobCreationTime;
					}

					// POSITIVE_INFINITY means no finest resolution was found, in which case the
					// array keeps its own marshalling resolution.
					if (arrayBuilder.getFinestValueResolution() != Float.POSITIVE_INFINITY)
						timeSeriesArray.setMarshallValueResolution(arrayBuilder.getFinestValueResolution());

					// collect array
					arraysSize += timeSeriesArray.getMemorySize();
					arrays.add(timeSeriesArray);
				}
			}

			// Writes the remainder, which may be an empty collection when no external header was
			// read or the last flush took everything.
			timeSeriesWritten += writeUniqueTimeSeries(arrays,
					runningTaskRunDescriptor.getRunTime().getWorkflowDescriptor(),
					scalarBuilderBuffer, newestBlobCreationTime);

		} finally {
			// clear needed blobs
			Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
			neededBlobsSize = 0;
			// The load cache is emptied before the reference counts are dropped.
			blobs.clearCache(cache);
			blobs.decrementReferenceCounter(referencedBlobs);
		}
		return timeSeriesWritten;
	}

	/**
	 * Only logs; a mixed synch level never stops the amalgamation. Nothing is reported when no
	 * inconsistent level was recorded (-1) or when either workflow id is null.
	 */
	private void validateAmalgamateSynchLevel(FewsTimeSeriesHeader header) {
		if (arrayBuilder.getInconsistentSyncLevel() == -1)
			return;

		int syncLevel = arrayBuilder.getSyncLevel();
		assert syncLevel != -1;

		String workflowId = arrayBuilder.getSyncLevelWorkflowId();
		String inconsistentWorkflowId = arrayBuilder.getInconsistentSyncLevelWorkflowId();

		if (workflowId == null || inconsistentWorkflowId == null)
			return;

		log.warn("Amalgamate.Warn:Multiple synch levels found " + syncLevel
				+ " written by workflow " + workflowId + " and "
				+ arrayBuilder.getInconsistentSyncLevel() + ' ' +
				" written by workflow " + inconsistentWorkflowId
				+ " while amalgamating " + header.getTimeSeriesGroup());
	}

	/**
	 * Logs at info level which later task runs wrote data overlapping the import run's period for
	 * this group. Because the counter is incremented before the comparison, at most 101 calls get
	 * past that check, whether or not info logging is enabled.
	 */
	private void checkForAmalgamateOverwrites(SystemActivityDescriptor importSystemActivityDescriptor, TimeSeriesGroup timeSeriesGroup) {
		if (importSystemActivityDescriptor == SystemActivityDescriptor.NONE)
			return;
		Map<SystemActivityDescriptor, Period> periods = arrayBuilder.getAmalgamateOverlapPeriods();
		if (periods == null)
			return;
		TaskRunDescriptor importTaskRunDescriptor = taskRunDescriptors.get(importSystemActivityDescriptor);
		if (importTaskRunDescriptor == null)
			return;
		if (amalgamateOverwriteInfoCount++ > 100)
			return;
		if (!log.isInfoEnabled())
			return;

		StringBuilder msg = new StringBuilder(16);
		msg.append("Time series " + timeSeriesGroup + "\n");
		msg.append(toString(periods, importTaskRunDescriptor));
		msg.append("is overlapping in time with\n");
		boolean found = false;
		for (SystemActivityDescriptor systemActivityDescriptor : periods.keySet()) {
			TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
			if (taskRunDescriptor == null)
				continue;
			// Runs created before the import run are skipped; only runs at least as new as the
			// import are listed as overlapping.
			if (taskRunDescriptor.getCreationTime() < importTaskRunDescriptor.getCreationTime())
				continue;
			msg.append(toString(periods, taskRunDescriptor));
			found = true;
		}
		// Nothing is logged when no other task run qualified, although the header lines were
		// already built.
		if (!found)
			return;
		msg.append("Always use temporary time series for in between results in the transformation module to prevent alternating values");
		log.info(msg);
	}

	/**
	 * Builds one newline-terminated line pairing a task run with its period from the map; the
	 * period prints as null when the run has no entry.
	 */
	private static String toString(Map<SystemActivityDescriptor, Period> periods, TaskRunDescriptor taskRunDescriptor) {
		return "Data " + periods.get(taskRunDescriptor.getSystemActivityDescriptor()) + " by " + taskRunDescriptor + '\n';
	}

	/**
	 * Collects infos for every singular time series group referenced by the given activities. Each
	 * activity is referenced, loaded, walked and released separately, and its groups are turned
	 * into headers 1000 at a time.
	 */
	public TimeSeriesInfos readInfos(SystemActivityDescriptor[] systemActivityDescriptors) throws DataStoreException {

		checkThread();
		TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
		TimeSeriesArray recyclable = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
		try {
			TimeSeriesInfo[] res = TimeSeriesInfo.EMPTY_ARRAY;
			int p = 0;
			// Fast infos need no loaded blob contents, so loading is skipped and every header
			// counts as loaded.
			boolean fastTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;
			boolean fullTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
			for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
				long start = System.nanoTime();
				// Lock all blobs belonging to this activity
				TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(
						new SystemActivityDescriptor[] { systemActivityDescriptor }, TimeSeriesQueries.ALL);
				try {
					// referenced blobs
					IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
					IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);

					boolean loadingSuccessful = fastTimeSeriesInfos ||
							blobs.loadWhenNotExceedingCacheSize(referencedBlobs, TimeSeriesQueries.ALL, cache);
					TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
					int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

					// process the singular groups in chunks of 1000
					TimeSeriesGroup[] singularTimeSeriesGroups = TimeSeriesBlob.getSingularTimeSeriesGroups(referencedBlobs);
					TimeSeriesGroup[][] perTenThousand = ObjectArrayUtils.split(singularTimeSeriesGroups, 1000);
					for (TimeSeriesGroup[] tenThousandSingularGroups : perTenThousand) {
						// Resetting per chunk keeps the info caches from growing across chunks of
						// the same activity.
						clearInfoCache();
						FewsTimeSeriesHeaders headers =
								taskRunHeaderFactory.createTimeSeriesHeaders(tenThousandSingularGroups,
										systemActivityDescriptor, referencedBlobs, isLocalDatum());
						// Grows the result array in place so p plus this chunk's header count
						// always fits; p keeps counting across activities and chunks.
						res = (TimeSeriesInfo[]) ObjectArrayUtils.ensureCapacity(res, p + headers.size());
						int m = headers.size();
						for (int j = 0; j < m; j++) {
							if (j > lastLoadedHeaderIndex)
								lastLoadedHeaderIndex = loadNextHeaders(headers, j, referencedLocalIntIds,
										referencedTimeSeriesGroups, TimeSeriesQueries.ALL);

							FewsTimeSeriesHeader header = headers.get(j);
							TimeSeriesInfo info = privateGetInfo(header, singleWorkflowDescriptor, referencedLocalIntIds,
									referencedTimeSeriesGroups, TimeSeriesQueries.ALL,
									lastLoadedHeaderIndex >= j, recyclable, scalarBuilderBuffer);
							// An info is kept unless it carries flag 131072, or full statistics
							// are requested and its weighted blob count is zero or less.
							if ((!fullTimeSeriesInfos || !(info.getWeightedBlobCount() <= 0)) &&
									!info.contains(131072))
								res[p++] = info;
						}
					}

				} finally {
					Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
					neededBlobsSize = 0;
					start = System.nanoTime();
					blobs.clearCache(cache);
					blobs.decrementReferenceCounter(referencedBlobs);
					TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
					clearInfoCache();
				}
			}
			// Trims the unused tail left by skipped infos, so the returned array holds exactly p
			// entries.
			if (res.length != p)
				return new TimeSeriesInfos((TimeSeriesInfo[]) ObjectArrayUtils
						.resize(res, new TimeSeriesInfo[p]));
			else
				return new TimeSeriesInfos(res);
		} finally {
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);
			TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, recyclable);
		}
	}

	/**
	 * Creates each cache on first use and empties it afterwards, so callers can rely on both being
	 * non-null after one call.
	 */
	private void clearInfoCache() {
		IntMap<TimeSeriesInfo> fastInfoCache = this.fastInfoCache;
		if (fastInfoCache == null)
			this.fastInfoCache = new IntMap<TimeSeriesInfo>();
		else
			fastInfoCache.clear();

		Map<Object, TimeSeriesInfo> slowInfoCache = this.slowInfoCache;
		if (slowInfoCache == null)
			this.slowInfoCache = new HashMap<Object, TimeSeriesInfo>();
		else
			slowInfoCache.clear();
	}

	/**
	 * Builds headers for the set and delegates, so all reference counting and loading follow the
	 * header-based overload.
	 */
	public TimeSeriesInfos readInfos(TimeSeriesSet timeSeriesSet) throws DataStoreException {
		return readInfos(createTimeSeriesHeaders(timeSeriesSet));
	}

	/**
	 * Returns one info per header for which privateGetInfo gives a non-null result, in header
	 * order. Blobs are loaded up front when they fit the cache, and otherwise in batches as the
	 * walk reaches them.
	 */
	public TimeSeriesInfos readInfos(FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {

		Arguments.require.notNull(timeSeriesHeaders);

		checkThread();
		TimeSeriesViewUtils.internalizeTimeSeriesGroups(timeSeriesHeaders, blobs.getTimeSeriesGroups());

		TimeSeriesQueries timeSeriesQueries = //
				TimeSeriesViewUtils.getTimeSeriesQueries(
						timeSeriesHeaders, blobs.getTimeSeriesGroups());

		// check interrupted
		checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

		// Must run before the try block: the finally block calls slowInfoCache.clear(), which
		// needs the cache created here on the first call.
		clearInfoCache();

		long start = System.nanoTime();
		TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
		TimeSeriesArray recyclable = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
		TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
		try {

			// check interrupted
			checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

			// referenced blobs
			IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
			IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);

			boolean fastTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;
			boolean loadingSuccessful = fastTimeSeriesInfos ||
					blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cache);
			TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
			int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

			TimeSeriesInfo[] res = new TimeSeriesInfo[timeSeriesHeaders.size()];
			int j = 0;
			int n = timeSeriesHeaders.size();
			for (int i = 0; i < n; i++) {
				// Integer percentage before header i is processed, e.g. i = 50 of n = 200 gives
				// 25.
				progress = i * 100 / n;
				// check interrupted
				checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

				if (i > lastLoadedHeaderIndex)
					lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, referencedLocalIntIds,
							referencedTimeSeriesGroups, timeSeriesQueries);

				FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
				TimeSeriesInfo info = privateGetInfo(header, singleWorkflowDescriptor, referencedLocalIntIds,
						referencedTimeSeriesGroups, timeSeriesQueries, lastLoadedHeaderIndex >= i,
						recyclable, scalarBuilderBuffer);
				if (info != null)
					res[j++] = info;
			}
			// Headers whose info was null leave gaps, so the filled prefix of j entries is copied
			// to an exactly sized array.
			if (res.length != j)
				return new TimeSeriesInfos((TimeSeriesInfo[]) ObjectArrayUtils.resize(res, new TimeSeriesInfo[j]));
			else
				return new TimeSeriesInfos(res);
		} finally {
			Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
			neededBlobsSize = 0;
			downloadOnDemandBlobs.clear();
			slowInfoCache.clear();

			// release blobs
			start = System.nanoTime();
			blobs.clearCache(cache);
			blobs.decrementReferenceCounter(referencedBlobs);
			TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);

			TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, recyclable);
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);

			// The array builder is reset after every call so its tracked state does not carry into
			// the next read.
			arrayBuilder.reset();
		}
	}

	/**
	 * Loads blobs for headers from pos onward until the next new blob would reach the load cache
	 * size. It returns the index of the last header whose blobs are all loaded, so the caller
	 * calls again only when its loop passes that index.
	 */
	private int loadNextHeaders(FewsTimeSeriesHeaders timeSeriesHeaders, int pos,
			IntSet referencedLocalIntIds, IntSet referencedTimeSeriesGroups,
			TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		TimeSeriesBlobs blobs = this.blobs;
		IntMap<TimeSeriesBlob> blobsToCache = new IntMap<TimeSeriesBlob>(30);
		int byteSize = 0;
		long maxCacheSize = blobs.getLoadCacheSize();
		int n = timeSeriesHeaders.size();
		for (int i = pos; i < n; i++) {
			FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
			// Headers whose group has index -1 add no blobs to the batch.
			if (header.getTimeSeriesGroup().getIndex() != -1) {
				// Fills neededBlobs and neededBlobsSize with the blobs this header needs; they are
				// read straight after the call, before the next header overwrites them.
				findNeededBlobs(referencedLocalIntIds, referencedTimeSeriesGroups,
						header.getTimeSeriesGroup(), header.getStoredViewPeriod(),
						header.getLastAvailableCyclePeriod(),
						header.getSingleSystemActivityDescriptor(),
						header.getModuleRunDescriptor(), header.getExternalForecastTime(), null);
				TimeSeriesBlob[] neededBlobs = this.neededBlobs;
				int m = neededBlobsSize;
				for (int j = 0; j < m; j++) {
					TimeSeriesBlob neededBlob = neededBlobs[j];
					if (neededBlob.isLoadable()) {
						// only loadable blobs are cached
						TimeSeriesBlob existing = blobsToCache.put(neededBlob.getLocalIntId(), neededBlob);
						if (existing == null) {
							// first time seen
							byteSize += neededBlob.getAdditionalLoadMemorySize();
							// Eight bytes per blob are added on top of its load size, e.g. blobs
							// of 40, 40 and 30 bytes give running totals of 48, 96 and 134.
							byteSize += 8;
							// With a cache size of 100, the 134 total in the example above stops
							// here: the third blob is dropped from the batch, the first two are
							// loaded and the previous header index is returned. If this happens on
							// the first header, pos - 1 is returned and that header is read
							// without a preload.
							if (byteSize >= maxCacheSize) {
								// don't load header i
								blobsToCache.remove(neededBlob.getLocalIntId());

								// load all blobs and return index
								TimeSeriesBlob[] array = blobsToCache.values()
										.toArray(new TimeSeriesBlob[blobsToCache.size()]);
								long start = System.nanoTime();
								blobs.load(array, timeSeriesQueries, cache);
								TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
								return i - 1;
							}
						}
					}
				}
			}
		}

		// load all blobs and return index
		TimeSeriesBlob[] array = blobsToCache.values()
				.toArray(new TimeSeriesBlob[blobsToCache.size()]);
		long start = System.nanoTime();
		blobs.load(array, timeSeriesQueries, cache);
		TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
		// Reached when every remaining header fits, so the last index is returned and the caller
		// makes no further load calls.
		return timeSeriesHeaders.size() - 1;
	}

}
