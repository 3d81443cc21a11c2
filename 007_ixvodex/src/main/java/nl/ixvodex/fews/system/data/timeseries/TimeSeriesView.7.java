/*
 * Turns time series headers into TimeSeriesInfo summaries by pinning the stored blobs a query
 * needs, loading them into a bounded cache and handing each header to the info code. Every public
 * read follows the same order: take the thread's two scalar buffers, raise the blob reference
 * counts, build headers or infos, then in finally clear the blob cache, lower the counts, clear
 * the per-read info cache and put the buffers back. When the requested statistics need blob
 * contents and everything does not fit in the cache, headers are processed in batches sized by the
 * cache's memory budget. Amalgamate overlaps reported by the array builder are logged at most
 * about a hundred times per view.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {
    private static final Logger log = LogManager.getLogger();

    /**
     * Per-thread scratch arrays; each read takes them at the start and sets them back in finally,
     * so one read on a thread never shares them with another read on the same thread.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_RECYCLABLE = new ThreadLocalCache<TimeSeriesArray>();
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();

    private boolean temporaryAlwaysVisible = false;
    /**
     * Bit mask of requested statistics; zero together with a zero intervalStatistics lets
     * privateReadInfos return template infos without touching any blob.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    private long intervalStatistics = 0L;
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;

    private WorkflowDescriptor singleWorkflowDescriptor = null;

    /**
     * Holds loaded blob contents for the current read only; every read method clears it in
     * finally.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Scratch result of findNeededBlobs, which findToLoad reads right after the call; only the
     * first neededBlobsSize slots are valid, and they are nulled after each read so blobs are not
     * kept reachable.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    /**
     * Copied from the array builder at the end of each privateReadInfos batch read; -1 until the
     * first such read finishes.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    private final TaskRunDescriptors taskRunDescriptors;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;
    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    /**
     * Passed to ThreadUtils.checkInterrupted and replaced by its return value; starting at
     * Long.MIN_VALUE makes the first call behave as if the last check was long ago.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;    
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private final long systemTime;

	private final TimeSeriesInfoCache timeSeriesInfoCache = new TimeSeriesInfoCache();

    /**
     * Percentage of headers handled by the running read, written by the reading thread and read
     * from others, hence volatile; it stays 100 while no read is in progress.
     */
    private volatile int progress = 100;

    /**
     * Counts logging attempts so checkForAmalgamateOverwrites can stop building messages after the
     * limit.
     */
    private int amalgamateOverwriteInfoCount = 0;

	private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

	/**
	 * Logs when a task run's data overlaps in time with data from runs dispatched at the same time
	 * or later. Each guard returns quietly: no activity, no overlap map from the array builder, or
	 * an unknown task run. The counter is raised before the log-level check, so with a starting
	 * value of 0 only the first 101 calls that get this far can produce a message.
	 */
	private void checkForAmalgamateOverwrites(final SystemActivityDescriptor sad, final FewsTimeSeriesHeader header) {
        if (sad == SystemActivityDescriptor.NONE) return;
        final Map<SystemActivityDescriptor, Period> amalgamateOverlapPeriods;
        if ((amalgamateOverlapPeriods = arrayBuilder.getAmalgamateOverlapPeriods()) == null) return;
        final TaskRunDescriptor taskRunDescriptor;
        if ((taskRunDescriptor = taskRunDescriptors.get(sad)) == null) return;
        if (amalgamateOverwriteInfoCount++ > 100) return; // stop logging
        if (!log.isInfoEnabled()) return; // skip the string building

        final StringBuilder message = new StringBuilder(16);
        message.append("Time series ").append(header.getTimeSeriesGroup()).append("\n");
        message.append(toString(amalgamateOverlapPeriods, taskRunDescriptor));
        message.append("is overlapping in time with\n");

        boolean found = false;
        for (final SystemActivityDescriptor descriptor : amalgamateOverlapPeriods.keySet()) {
            final TaskRunDescriptor otherTaskRunDescriptor;
            // An overlapping activity without a known task run ends the whole check without
            // logging, not just this entry.
            if ((otherTaskRunDescriptor = taskRunDescriptors.get(descriptor)) == null) return;
            // Runs dispatched earlier are skipped; equal dispatch times pass and are appended.
            if (otherTaskRunDescriptor.getDispatchTime() < taskRunDescriptor.getDispatchTime()) continue;

            // has been dispatched later
            message.append(toString(amalgamateOverlapPeriods, otherTaskRunDescriptor));
            found = true;
        }
        // Only log when at least one run with a dispatch time not earlier than this one was
        // appended.
        if (!found) return;
        message.append("Always use temporary time series for in between results " +
                "in the transformation module to prevent alternating values");
        log.info(message);
    }

    /**
     * Formats one line as "Data <period> by <run>"; string concatenation prints "null" when the
     * run's activity has no period in the map.
     */
    private static String toString(final Map<SystemActivityDescriptor, Period> amalgamateOverlapPeriods,
            final TaskRunDescriptor taskRunDescriptor) {
        return "Data " +
                amalgamateOverlapPeriods.get(taskRunDescriptor.getSystemActivityDescriptor()) +
                " by " + taskRunDescriptor + "\n";
    }

    /**
     * Builds headers for every time series stored by each given activity, one activity at a time,
     * so only that activity's blobs are pinned at once. Any failure is rethrown as a
     * DataStoreException.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final SystemActivityDescriptor[] systemActivityDescriptors)
            throws DataStoreException {
        checkThread();

        // block the two current buffers of this thread,
        // and recycle when the creating of the TimeSeriesArrays has finished
        final TimeSeriesArray<FewsTimeSeriesHeader> currentScalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        final TimeSeriesArray<FewsTimeSeriesHeader> currentRecyclable = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        final FewsTimeSeriesHeaders h = new FewsTimeSeriesHeaders(10);
        try {
            for (SystemActivityDescriptor sad : systemActivityDescriptors) {
                final long timeout = System.nanoTime();
                // Raises the reference counter of the activity's blobs so they stay available
                // while headers are made; the matching decrement is in the finally below.
                final TimeSeriesBlob[] b = blobs.incrementReferenceCounter(
                        new SystemActivityDescriptor[]{sad}, TimeSeriesQueries.ALL);
                try { 
                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, timeout);
                    // The factory receives keysBuffer and systemTime and passes each finished
                    // header to the callback, which collects into h.
                    taskRunHeaderFactory.createTimeSeriesHeaders(sad, b, isLocalDatum(), keysBuffer, systemTime,
                            header -> _lambda$createTimeSeriesHeaders$23(h, header));
                } finally {
					// Per-activity cleanup runs even when header creation fails, so blobs are
					// released before the next activity or the exception leaves.
					Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
					neededBlobsSize = 0;

					final long timeout2 = System.nanoTime();
					blobs.clearCache(cache);
					blobs.decrementReferenceCounter(b);
					TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, timeout2);

					timeSeriesInfoCache.clear();
                }
            }
            return h;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally { // recycle the two blocked buffers
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, currentScalarBuilderBuffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, currentRecyclable);
        }
    }

    /**
     * Produces infos for all time series of the given activities. For each activity it pins that
     * activity's blobs, creates the headers through the callback, then hands all collected headers
     * to readBatchInfos, which appends to one shared builder.
     */
    public TimeSeriesInfos readInfos(final SystemActivityDescriptor[] sads)
            throws DataStoreException {
        checkThread();

        final TimeSeriesArray<FewsTimeSeriesHeader> currentScalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        final TimeSeriesArray<FewsTimeSeriesHeader> currentRecyclable = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        try {
            final ArrayBuilder<TimeSeriesInfo> builder = TimeSeriesInfo.clasz.newArrayBuilder();
            // True when no bit outside FAST is requested; then no blob contents need loading and
            // the whole activity counts as one batch.
            final boolean fastOnly = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;

            for (SystemActivityDescriptor sad : sads) {
                final FewsTimeSeriesHeaders all = new FewsTimeSeriesHeaders(10);
                final long timeout = System.nanoTime();
                final TimeSeriesBlob[] b = blobs.incrementReferenceCounter(
                        new SystemActivityDescriptor[]{sad}, TimeSeriesQueries.ALL);
                try {
                    final RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(b);
                    final IntSet tsGroups = TimeSeriesBlob.getTimeSeriesGroups(b);

                    // Without fastOnly, the batch is single only when
                    // loadWhenNotExceedingCacheSize reports that all blobs fit in the cache;
                    // otherwise readBatchInfos loads them in budgeted batches.
                    final boolean singleBatch = fastOnly ||
                            blobs.loadWhenNotExceedingCacheSize(b, TimeSeriesQueries.ALL, cache);

                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, timeout);

                    taskRunHeaderFactory.createTimeSeriesHeaders(sad, b, isLocalDatum(), keysBuffer, systemTime,
                            h -> _lambda$readInfos$24(all, currentRecyclable, currentScalarBuilderBuffer, rowIdSet,
                                    tsGroups, singleBatch, builder, h));

					readBatchInfos(currentRecyclable, currentScalarBuilderBuffer, rowIdSet, tsGroups, singleBatch, all, builder);
					// Emptied after each activity so keys gathered for one activity do not carry
					// over to the next.
					keysBuffer.clear();
                } finally {
					Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
					neededBlobsSize = 0;

					final long timeout2 = System.nanoTime();
					blobs.clearCache(cache);
					blobs.decrementReferenceCounter(b);
					TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, timeout2);

					timeSeriesInfoCache.clear();
                }
            }
            return new TimeSeriesInfos(builder.build());
        } catch (Exception e) {
            throw DataStoreException.convert(e);
		} finally {
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, currentScalarBuilderBuffer);
			TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, currentRecyclable);
		}
	}

	/**
	 * Walks the headers in order and, when needed, loads the blobs of the next headers that fit
	 * the cache budget before asking privateGetInfo for an info. loadedUpTo is the last header
	 * index whose blobs are loaded; MAX_VALUE for a single batch means loadNextHeaders is never
	 * called.
	 */
	private void readBatchInfos(final TimeSeriesArray<FewsTimeSeriesHeader> currentRecyclable,
			final TimeSeriesArray<FewsTimeSeriesHeader> scalarBuilderBuffer, final RowIdSet rowIdSet,
                                final IntSet tsGroups, final boolean singleBatch,
                                final FewsTimeSeriesHeaders headers, final ArrayBuilder<TimeSeriesInfo> all)
            throws Exception {

		// True when any bit beyond DEFAULT is requested; only then are infos with a weighted blob
		// count of zero or less dropped.
		final boolean calculated = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;

		int loadedUpTo = singleBatch ? Integer.MAX_VALUE : -1;
		final int size = headers.size();
		for (int i = 0; i < size; i++) {
			// Once the index passes the loaded range, the next range is loaded; the fourth
			// argument tells privateGetInfo whether this header's blobs are in the cache.
			if (i > loadedUpTo) loadedUpTo = loadNextHeaders(headers, i, rowIdSet, tsGroups, TimeSeriesQueries.ALL);

			final TimeSeriesInfo info = privateGetInfo(headers.get(i), singleWorkflowDescriptor, rowIdSet, tsGroups,
					TimeSeriesQueries.ALL, loadedUpTo >= i, currentRecyclable, scalarBuilderBuffer);
			if (info != null && (!calculated || !(info.getWeightedBlobCount() <= 0))) all.add(info);
		}
    }

    /**
     * Creates the set's headers first, then reads their infos.
     */
    public TimeSeriesInfos readInfos(final TimeSeriesSet set) throws DataStoreException {
        return readInfos(createTimeSeriesHeaders(set));
    }

    /**
     * Clears the info cache before and after so cached infos live only for the duration of this
     * call.
     */
    public TimeSeriesInfos readInfos(final FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);
        checkThread();
        timeSeriesInfoCache.clear();
        try {
            return privateReadInfos(headers);
        } finally {
            timeSeriesInfoCache.clear();
        }
    }

    /**
     * Chooses one of three paths: template infos when no statistics are requested; full arrays
     * summed over qualifier groups and then turned into infos when interval statistics and
     * qualifier summing are both asked for; otherwise per-header infos using blob loading in
     * batches.
     */
    private TimeSeriesInfos privateReadInfos(final FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);
        checkThread();
        if (calculatedStatistics == 0 && intervalStatistics == 0) {
			// Template infos need no blob access, so no reference counters or buffers are touched
			// in this path.
			return createTemplateInfos(headers, timeSeriesInfoCache, systemTime);

        } else if (intervalStatistics != 0 && sumQualifierGroups != QualifierGroups.NONE) {
			try {
				final TimeSeriesArrays<FewsTimeSeriesHeader, TimeSeriesArray<FewsTimeSeriesHeader>> all = TimeSeriesViewUtils
						.sumQualifierGroups(read(headers), sumQualifierGroups, regionConfig.getQualifiers(),
								timeSeriesSetBuilder);
            // Each summed array is turned into an info by createInfo, which checks activity
            // against the creator module instance.
            return new TimeSeriesInfos(TimeSeriesInfo.clasz.newArrayFromMapped(all,
                    timeSeries -> createInfo((TimeSeriesArray<FewsTimeSeriesHeader>) timeSeries)));
        } catch (Exception e) {
            throw DataStoreException.convert(e);
			}

        } else {
			headers.forEach(header -> _lambda$privateReadInfos$25(header));

            // The queries cover all headers together, taking the external what-if task run and the
            // temporary-visibility flag into account, so blobs are pinned once for the whole read.
            final TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(headers,
                    headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);

            checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

            final long timeout = System.nanoTime();
            final TimeSeriesBlob[] b = blobs.incrementReferenceCounter(queries);
			final TimeSeriesArray<FewsTimeSeriesHeader> scalarRecycleBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
			final TimeSeriesArray<FewsTimeSeriesHeader> scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);

			// The builder gets the requested statistics only for this read; finally sets them back
			// to 0 and resets the builder.
			arrayBuilder.setInfoStatistics(calculatedStatistics);
            try {
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

                final RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(b);
                final IntSet tsGroups = TimeSeriesBlob.getTimeSeriesGroups(b);

                // True when no statistics bits, or only FAST bits, are requested; then every
                // header is treated as loaded and no batching is done.
                final boolean allStats = calculatedStatistics == 0 ||
                        (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;
                final boolean singleBatch = allStats ||
                        blobs.loadWhenNotExceedingCacheSize(b, queries, cache);

                TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, timeout);
                int loadedUpTo = singleBatch ? Integer.MAX_VALUE : -1;
                final TimeSeriesInfo[] allInfos = new TimeSeriesInfo[headers.size()];
                int j = 0;
                final int size = headers.size();
                for (int i = 0; i < size; i++) {
                    // Integer percentage of headers done, for example i = 3 of size 4 gives 75.
                    progress = (i * 100) / size;
                    checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                    if (i > loadedUpTo) loadedUpTo = loadNextHeaders(headers, i, rowIdSet, tsGroups, queries);

                    final TimeSeriesInfo info = privateGetInfo(headers.get(i), singleWorkflowDescriptor, rowIdSet, tsGroups, queries,
                            loadedUpTo >= i, scalarRecycleBuffer, scalarBuilderBuffer);
                    // Null infos are left out, so j counts the filled slots and the array is
                    // trimmed to j below.
                    if (info != null) allInfos[j++] = info;
                }
                final TimeSeriesInfo[] infos = TimeSeriesInfo.clasz.resizeArray(allInfos, j);
                // Qualifier summing is applied to the finished infos here, whereas the
                // interval-statistics path above sums the arrays.
                if (sumQualifierGroups != QualifierGroups.NONE) {
                    return TimeSeriesViewUtils.sumQualifierGroups(new TimeSeriesInfos(infos), sumQualifierGroups,
                            regionConfig.getQualifiers(), timeSeriesSetBuilder);
                }
                return new TimeSeriesInfos(infos);
            } catch (Exception e) {
                 throw DataStoreException.convert(e);
			} finally {
				// Runs on success and on failure: resets statistics and progress, drops blob
				// references, releases the cache and counters, returns the thread's buffers and
				// records the builder's sync levels before resetting it.
				arrayBuilder.setInfoStatistics(0);
				progress = 100;
				Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
				neededBlobsSize = 0;

				final long timeout2 = System.nanoTime();
				blobs.clearCache(cache);
				blobs.decrementReferenceCounter(b);
				TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, timeout2);
				TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, scalarRecycleBuffer);
				TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);

				lastReadSynchLevel = arrayBuilder.getSyncLevel();
				lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();

				arrayBuilder.reset();
			}
        }
    }

	/**
	 * Returns a template info per header not yet in the info cache. For example 5 headers with 2
	 * already cached give an array of 3; the array is copied only when some were skipped.
	 */
	private TimeSeriesInfos createTemplateInfos(final FewsTimeSeriesHeaders headers,
			final TimeSeriesInfoCache timeSeriesInfoCache, final long systemTime) {
        final TimeSeriesInfo[] templates = new TimeSeriesInfo[headers.size()];
        int index = 0;
        for (int i = 0; i < templates.length; i++) {
			final FewsTimeSeriesHeader header = headers.get(i);
			// skip headers that are already cached
			if (timeSeriesInfoCache.get(header) == null) {
				templates[index++] = createTemplateInfo(header);
            }
        }
        return new TimeSeriesInfos(index != templates.length ?
                ObjectArrayUtils.resize(templates, new TimeSeriesInfo[index]) : templates);
    }

    /**
     * Headers of an on-the-fly longitudinal profile with no original locations at systemTime, or
     * whose original or own location is not visible at systemTime, get an invisible info. The main
     * ensemble member gets a plain TimeSeriesInfo and other members a FlagsTimeSeriesInfo.
     */
    private TimeSeriesInfo createTemplateInfo(final FewsTimeSeriesHeader header) {
		if (header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile()
				&& header.getTimeSeriesSet().getOriginalLocations(systemTime).isEmpty()) return createInvisibleInfo(header);
        if (!header.getOriginalLocation().isVisible(systemTime) || !header.getLocation().isVisible(systemTime)) {
            return createInvisibleInfo(header);
		}
		return header
				.getEnsembleMember() == EnsembleMember.MAIN ? new TimeSeriesInfo(header)
						: new FlagsTimeSeriesInfo(header, 786432);
    }

	private TimeSeriesInfo createInfo(final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries)
			throws Exception {
		final boolean isActive = TimeSeriesViewUtils.isActive(timeSeries.getHeader(), creatorModuleInstanceDescriptor);
		return infoBuilder.createInfoFromArray(timeSeries, timeSeries.getHeader(), isActive);
	}

    /**
     * Collects the blobs needed by the headers from fromIndex on that fit the memory budget, keyed
     * by row id so a blob shared by several headers is loaded once, loads them into the cache and
     * returns the last header index covered.
     */
    private int loadNextHeaders(final FewsTimeSeriesHeaders headers, final int fromIndex,
                                final RowIdSet rowIdSet, final IntSet tsGroups,
                                final TimeSeriesQueries queries)
            throws Exception {
        final LongMap<TimeSeriesBlob> needed = new LongMap<TimeSeriesBlob>(30);
        final int loadedUpToIndex = findToLoad(headers, fromIndex, rowIdSet, tsGroups, needed);
        final TimeSeriesBlob[] blobs2Load = TimeSeriesBlob.clasz.newArrayFrom(needed.values());
        final long timeout = System.nanoTime();
        blobs.load(blobs2Load, TimeSeriesQueries.ALL, cache);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, timeout);
        return loadedUpToIndex;
    }

    /**
     * Adds each header's new blob sizes to the running total, giving each header only the
     * remaining budget. The header that pushes the total past the budget is not counted as
     * covered, so i - 1 is returned; when that is fromIndex itself the caller sees it as not
     * loaded and tries again with the next index. With no overflow, all remaining headers are
     * covered.
     */
    private int findToLoad(final FewsTimeSeriesHeaders headers, final int fromIndex,
                                 final RowIdSet rowIdSet, final IntSet tsGroups,
                                 final LongMap<TimeSeriesBlob> needed) {
        final long maxMemUsage = blobs.getLoadCacheSize();
        long currentMemUsage = 0;
        final int size = headers.size();
		for (int i = fromIndex; i < size; i++) {
			currentMemUsage += findToLoad(headers.get(i), rowIdSet, tsGroups, maxMemUsage - currentMemUsage, needed);
			if (currentMemUsage > maxMemUsage) return i - 1;
        }
        return headers.size() - 1;
    }

    /**
     * For every resolved group of the header, asks findNeededBlobs for matching blobs and adds
     * loadable ones not yet in needed. A simulated-historical group read by a
     * simulated-forecasting header uses the module instance's simulated-historical descriptor, and
     * non-ensemble groups always use the main member.
     */
    private long findToLoad(final FewsTimeSeriesHeader header,
                                  final RowIdSet rowIdSet, final IntSet tsGroups,
                                  final long maxMemUsage, final LongMap<TimeSeriesBlob> needed) {

        final TimeSeriesGroup groups = header.getResolvedTimeSeriesGroups();
        // Headers without resolved groups need no blobs and use no budget.
        if (groups == null) return 0;
        long blobsSizeSum = 0;

        for (int i = 0, size = groups.size(); i < size; i++) {
            final TimeSeriesGroup group = groups.get(i);

            findNeededBlobs(rowIdSet, tsGroups, group,
                    group.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
                            header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING
                            ? header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor()
                            : header.getModuleInstanceDescriptor(),
                    group.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN,
                    header.getStoredViewPeriod(), header.getLastAvailableCyclePeriod(),
                    header.getSingleSystemActivityDescriptor(), header.getModuleRunDescriptor(),
                    header.getExternalForecastTime(), null,
                    header.getTimeSeriesSet().getReadWriteMode());

            final TimeSeriesBlob[] blobsToLoad = neededBlobs;
            final int blobsToLoadSize = neededBlobsSize;

            for (int j = 0; j < blobsToLoadSize; j++) {
                final TimeSeriesBlob blob = blobsToLoad[j];
                if (!blob.isLoadable()) continue;
                // Only blobs new to the map add to the size, counted as their extra load size plus
                // two references.
                if (needed.put(blob.getRowId(), blob) == null) {
                    blobsSizeSum += blob.getAdditionalLoadMemorySize() + MemorySizeUtils.REFERENCE_SIZE * 2;
                    // The blob that reaches the budget is taken out again, but its size stays in
                    // the returned sum so the caller sees the overflow.
                    if (blobsSizeSum >= maxMemUsage) {
                        needed.remove(blob.getRowId());
                        return blobsSizeSum;
                    }
                }
            }
        }
        return blobsSizeSum;
    }

    /**
     * Returns true as soon as one info's set and location are dirty for the filter and attribute
     * values; with a null filter it always returns false.
     */
    public boolean isDirty(final TimeSeriesInfos infos, final Set<TimeSeriesGroup> filter,
                           final Set<String> dirtyAttributeValues) {
        checkThread();
        for (int i = 0, size = infos.size(); i < size; i++) {
            final TimeSeriesInfo info = infos.get(i);
            if (filter != null &&
                    isDirty(info.getTimeSeriesSet(), info.getLocation(), filter, dirtyAttributeValues))
                return true;
        }
        return false;
    }
}
