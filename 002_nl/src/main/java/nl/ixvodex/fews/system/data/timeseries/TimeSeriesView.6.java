/*
 * Merges the external historical time series rows stored for a set of runs into new read-only
 * series, one value type at a time, within a time budget. The public amalgamate walks the seven
 * value types in a fixed order. For each run, the per-type method pins the run's blobs and splits
 * its time series keys into batches of 10000. amalgamateBatch builds period-split headers in
 * ADDED_BY_SPECIFIC_TASK_RUN view mode, then switches to CURRENT_RUNS to read them and write
 * merged arrays. The neededBlobs scratch array, the blob cache and the reference counts are reset
 * or released in finally blocks after every run and every read pass.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import lombok.val;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Instances keep mutable scratch state (neededBlobs, the read cache, the amalgamate counters) that
 * every method below reads and resets, so overlapping calls on one instance would mix that state.
 */
public class TimeSeriesView {
	private static final Logger log = Logger.getLogger(TimeSeriesView.class);
	/**
	 * Per-thread reusable array that the public amalgamate borrows through
	 * TimeSeriesViewUtils.getBuffer and hands back in its finally block, so repeated calls on a
	 * thread reuse one buffer.
	 */
	private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();
	// View properties
	private boolean removeDeletedOnRead = true;
	/**
	 * Both this and removeDeletedOnRead start true, but amalgamate rejects either being true, so
	 * the caller must switch them off first.
	 */
	private boolean validatedOnWrite = true;
	/**
	 * The inner amalgamate throws while this is true.
	 */
	private boolean modifiersVisible = true;
	private boolean temporaryAlwaysVisible = false;
	// Read cache properties
	private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
	/**
	 * Scratch output of findNeededBlobs, valid only for its first neededBlobsSize entries; the
	 * finally blocks null those entries and zero the size so blob references do not outlive a run
	 * or a read pass.
	 */
	private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
	private int neededBlobsSize = 0;
	// Constant references
	private final TaskRunDescriptors taskRunDescriptors;
	private final TimeSeriesBlobs blobs;
	private final TimeSeriesViewArrayBuilder arrayBuilder;
	private final TimeSeriesHeaderFactory headerFactory;
	private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;
	private final RegionConfig regionConfig;
	private final SystemActivityDescriptor creatorSystemActivityDescriptor;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final long systemTime;
	/**
	 * Reset at the start of each public amalgamate and summed per run, these two totals are the
	 * baseline the final log compares the written rows against.
	 */
	private int amalgamateBlobsRead = 0;
	private long amalgamateReadDiskSpace = 0;
	/**
	 * Captured once at construction and passed to TimeSeriesBlob.getAmalgamatePeriods.
	 */
	private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
	/**
	 * Counts calls to checkForAmalgamateOverwrites so that at most 101 overlap messages are logged
	 * per view.
	 */
	private int amalgamateOverwriteInfoCount = 0;

	/**
	 * Returns false when the millis budget, measured from t0 just below, ran out before all runs
	 * of all value types were done; rowIdSet collects the row ids of every run that was merged,
	 * whichever value type it came from.
	 */
	public boolean amalgamate(SystemActivityDescriptor[] systemActivityDescriptors, long millis, RowIdSet rowIdSet) throws DataStoreException {
		if (validatedOnWrite) throw new IllegalStateException("validatedOnWrite");
		if (removeDeletedOnRead) throw new IllegalStateException("removeDeletedOnRead");
		checkThread();
		arrayBuilder.setCalculateStatistics(true);
		amalgamateBlobsRead = 0;
		amalgamateReadDiskSpace = 0;
		val valueTypes = TimeSeriesValueType.values();
		assert valueTypes.length==7;
		TimeSeriesArray timeSeries = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER );
		long t0 = System.currentTimeMillis();
		Set<SystemActivityDescriptor> systemActivityDescriptorsOut = new HashSet<SystemActivityDescriptor>();
		final boolean finished;
		try {
			// The && chain short-circuits: when one value type exceeds the budget and returns
			// false, later types are not processed at all, which is why the order of the calls
			// matters.
			boolean interrupted = !(
					amalgamateScalars(systemActivityDescriptors, t0, millis, timeSeries, rowIdSet, systemActivityDescriptorsOut) &&
					amalgamateGrids(systemActivityDescriptors, t0, millis, timeSeries, rowIdSet, systemActivityDescriptorsOut) &&
					amalgamateLongitudinalProfiles(systemActivityDescriptors, t0, millis, timeSeries, rowIdSet, systemActivityDescriptorsOut) &&
					amalgamatePolygonsProfiles(systemActivityDescriptors, t0, millis, timeSeries, rowIdSet, systemActivityDescriptorsOut) &&
					amalgamateRatingCurves(systemActivityDescriptors, t0, millis, timeSeries, rowIdSet, systemActivityDescriptorsOut) &&
					amalgamateLookUpTables(systemActivityDescriptors, t0, millis, timeSeries, rowIdSet, systemActivityDescriptorsOut) &&
					amalgamateSamples(systemActivityDescriptors, t0, millis, timeSeries, rowIdSet, systemActivityDescriptorsOut));
			finished = !interrupted;
		} catch (Exception e) {
			// Any failure, checked or not, leaves as a DataStoreException; the finally below still
			// returns the shared buffer.
			throw DataStoreException.convert(e);
		} finally {
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, timeSeries);
		}
		// Flushing before counting lets the count below include the rows just written.
		blobs.flush();

		// The creator's rows are pinned only long enough to measure their size; the finally
		// releases them even if the size lookup throws.
		val processed = blobs.incrementReferenceCounter(new SystemActivityDescriptor[]{creatorSystemActivityDescriptor}, TimeSeriesQueries.ALL);
		final long processedDiskSpace;
		try {
			processedDiskSpace = TimeSeriesBlob.getDatabaseRowSize(processed);
		} finally {
			blobs.decrementReferenceCounter(processed);
		}
		final Period processedPeriod = TimeSeriesBlob.getJoinedPeriod(processed);
		val timeSteps = regionConfig.getTimeSteps();
		// Summary of what the creator now holds, reused by both log branches.
		String processedText = processed.length +
		                       " rows (" + ByteSize.toString(processedDiskSpace) +
		                       ", " + TimeSeriesViewUtils.getPeriodPerTimeStep(processed, timeSteps) + ')';
		// Logs an error only when the output grew by more than 10% in rows or bytes and is both
		// over 100 rows and over 10485760 bytes (10 MiB). Example: 1000 rows read gives a limit of
		// 1000*110/100 = 1100, so 1200 rows written at 20 MiB is an error, while 1200 rows at 5
		// MiB is only logged as info.
		if((processed.length > amalgamateBlobsRead * 110 / 100 ||
		    processedDiskSpace > amalgamateReadDiskSpace * 110L / 100L) &&
		   processed.length > 100 &&
		   processedDiskSpace > 10485760L)
			log.error(
				"Amalgamate.Error: Amalgamate of " + TimeSeriesViewUtils.getAmalgamatedRunsText(systemActivityDescriptorsOut) +
				" increased the number of rows or disk space: " +
				amalgamateBlobsRead + " rows (" + ByteSize.toString(amalgamateReadDiskSpace) +
				") amalgamated to " + processedText );
		else if (log.isInfoEnabled())
			log.info("Amalgamate.Info: " + TimeSeriesViewUtils.getAmalgamatedRunsText(systemActivityDescriptorsOut) +
			         ", " + amalgamateBlobsRead + " rows (" + ByteSize.toString(amalgamateReadDiskSpace) +
			         ") amalgamated to " + processedText);
		// finished reflects the budget only; failures were thrown above.
		return finished;
	}

	/**
	 * Each of these seven wrappers fixes one TimeSeriesValueType and delegates to the per-type
	 * amalgamate; the assert on seven value types in the public method matches their count.
	 */
	private boolean amalgamateScalars(SystemActivityDescriptor[] systemActivityDescriptorsIn, long t0, long millis, TimeSeriesArray<FewsTimeSeriesHeader> arrayOut, RowIdSet rowIdsOut, Set<SystemActivityDescriptor> systemActivityDescriptorsOut) throws Exception
	{return amalgamate(systemActivityDescriptorsIn, TimeSeriesValueType.SCALAR, t0, millis, arrayOut, rowIdsOut, systemActivityDescriptorsOut);}

	private boolean amalgamateGrids(SystemActivityDescriptor[] systemActivityDescriptorsIn, long t0, long millis, TimeSeriesArray<FewsTimeSeriesHeader> arrayOut, RowIdSet rowIdsOut, Set<SystemActivityDescriptor> systemActivityDescriptorsOut) throws Exception
	{return amalgamate(systemActivityDescriptorsIn, TimeSeriesValueType.GRID , t0, millis, arrayOut, rowIdsOut, systemActivityDescriptorsOut);}

	private boolean amalgamateLongitudinalProfiles(SystemActivityDescriptor[] systemActivityDescriptorsIn, long t0, long millis, TimeSeriesArray<FewsTimeSeriesHeader> arrayOut, RowIdSet rowIdsOut, Set<SystemActivityDescriptor> systemActivityDescriptorsOut) throws Exception
	{return amalgamate(systemActivityDescriptorsIn, TimeSeriesValueType.LONGITUDINAL_PROFILE, t0, millis, arrayOut, rowIdsOut, systemActivityDescriptorsOut);}

	private boolean amalgamatePolygonsProfiles(SystemActivityDescriptor[] systemActivityDescriptorsIn, long t0, long millis, TimeSeriesArray<FewsTimeSeriesHeader> arrayOut, RowIdSet rowIdsOut, Set<SystemActivityDescriptor> systemActivityDescriptorsOut) throws Exception
	{return amalgamate(systemActivityDescriptorsIn, TimeSeriesValueType.POLYGON, t0, millis, arrayOut, rowIdsOut, systemActivityDescriptorsOut);}

	private boolean amalgamateSamples(SystemActivityDescriptor[] systemActivityDescriptorsIn, long t0, long millis, TimeSeriesArray<FewsTimeSeriesHeader> arrayOut, RowIdSet rowIdsOut, Set<SystemActivityDescriptor> systemActivityDescriptorsOut) throws Exception
	{return amalgamate(systemActivityDescriptorsIn, TimeSeriesValueType.SAMPLE , t0, millis, arrayOut, rowIdsOut, systemActivityDescriptorsOut);}

	private boolean amalgamateRatingCurves(SystemActivityDescriptor[] systemActivityDescriptorsIn, long t0, long millis, TimeSeriesArray<FewsTimeSeriesHeader> arrayOut, RowIdSet rowIdsOut, Set<SystemActivityDescriptor> systemActivityDescriptorsOut) throws Exception
	{return amalgamate(systemActivityDescriptorsIn, TimeSeriesValueType.RATING_CURVE , t0, millis, arrayOut, rowIdsOut, systemActivityDescriptorsOut);}

	private boolean amalgamateLookUpTables(SystemActivityDescriptor[] systemActivityDescriptorsIn, long t0, long millis, TimeSeriesArray<FewsTimeSeriesHeader> arrayOut, RowIdSet rowIdsOut, Set<SystemActivityDescriptor> systemActivityDescriptorsOut) throws Exception
	{return amalgamate(systemActivityDescriptorsIn, TimeSeriesValueType.LOOKUP_TABLE, t0, millis, arrayOut, rowIdsOut, systemActivityDescriptorsOut);}

	/**
	 * For each run, reads only EXTERNAL_HISTORICAL blobs of the given value type and returns false
	 * as soon as the shared time budget is exceeded. The check comes after a run is fully merged
	 * and recorded, so a run is never left half done.
	 */
	private boolean amalgamate(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesValueType timeSeriesValueType, long t0, long millis, TimeSeriesArray<FewsTimeSeriesHeader> arrayOut, RowIdSet rowIdsOut, Set<SystemActivityDescriptor> systemActivityDescriptorsOut) throws Exception {
		val keys = new TimeSeriesKeys();
		for (int i = 0; i < systemActivityDescriptors.length; i++) {
			SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors[i];
			val r = taskRunDescriptors.get(systemActivityDescriptor);
			// Runs without a task run descriptor are carried on as TaskRunDescriptor.NONE; entry
			// then falls back to the activity descriptor purely for log text.
			final TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) ObjectUtils.defaultIfNull(r, TaskRunDescriptor.NONE);
			Entry entry = taskRunDescriptor != TaskRunDescriptor.NONE ? taskRunDescriptor : systemActivityDescriptor;
			// Pinned blobs must be released in the finally, which also runs for the empty case
			// skipped just below.
			val timeSeriesBlobs = blobs.incrementReferenceCounter(new SystemActivityDescriptor[]{systemActivityDescriptor}, TimeSeriesType.EXTERNAL_HISTORICAL, timeSeriesValueType);
			try {
				if (timeSeriesBlobs.length == 0) {
					if (log.isDebugEnabled())
						log.debug("No " + timeSeriesValueType + " time series found for run " + entry);
					continue;
				}
				val rowIdSet = TimeSeriesBlob.getRowIdSet(timeSeriesBlobs);
				val timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(timeSeriesBlobs);
				// When all blobs fit in the cache, the header reads below skip their batched
				// loading.
				final boolean buffered = blobs.loadWhenNotExceedingCacheSize(timeSeriesBlobs, TimeSeriesQueries.ALL, cache);
				// keys is reused across runs, so it is cleared before collecting this run's keys.
				keys.clear();
				TimeSeriesBlob.findTimeSeriesKeys(timeSeriesBlobs, keys);
				// Batches start at multiples of 10000 and the last one is capped by Math.min;
				// 25000 keys give slices of 10000, 10000 and 5000 starting at 0, 10000 and 20000.
				int batchCount = TimeSeriesViewUtils.getBatchCount(keys.size(), 10000);
				for (int batch = 0; batch < batchCount; batch++) {
					int batchStart = batch * 10000;
					amalgamateBatch(arrayOut, systemActivityDescriptor, taskRunDescriptor, timeSeriesBlobs, rowIdSet, timeSeriesGroups, buffered,
							keys, batchStart, Math.min(10000, keys.size() - batchStart));
				}
				amalgamateBlobsRead += timeSeriesBlobs.length;
				final long diskSpace = TimeSeriesBlob.getDatabaseRowSize(timeSeriesBlobs);
				amalgamateReadDiskSpace+=  diskSpace;
				val period = TimeSeriesBlob.getJoinedPeriod(timeSeriesBlobs);
				if (log.isInfoEnabled())
					log.info("Amalgamate.Info: Amalgamate " + timeSeriesValueType + " for run " + entry +
					         " (" + (i + 1) + '/' + systemActivityDescriptors.length + ") with " + timeSeriesBlobs.length + " rows (" +
					         ByteSize.toString(diskSpace) + ", " + period + ", " +
					         TimeSpan.formatTimeSpan(period.getDuration(), new ArrayList<>()) + ')');
				// The run counts as amalgamated only here, after all its batches succeeded, so
				// rowIdsOut and systemActivityDescriptorsOut never hold a run whose batches
				// failed.
				rowIdsOut.addAll(rowIdSet);
				systemActivityDescriptorsOut.add(systemActivityDescriptor);
				if (System.currentTimeMillis() - t0 > millis) return false;
			} finally {
				// Clearing the cache per run keeps it holding blobs of one run only.
				Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
				neededBlobsSize = 0;
				blobs.clearCache(cache);
				blobs.decrementReferenceCounter(timeSeriesBlobs);
			}
		}
		return true;
	}

	/**
	 * The view mode switch is a required order: header creation demands
	 * ADDED_BY_SPECIFIC_TASK_RUN, while reading the series uses CURRENT_RUNS. An empty result
	 * returns before the switch, so the mode then stays at ADDED_BY_SPECIFIC_TASK_RUN until the
	 * next batch sets it again.
	 */
	private void amalgamateBatch(TimeSeriesArray<FewsTimeSeriesHeader> arrayOut, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, TimeSeriesBlob[] blobs, RowIdSet rowIdSet, IntSet timeSeriesGroups, boolean buffered, TimeSeriesKeys keys, int offset, int count) throws Exception {
		setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
		final FewsTimeSeriesHeaders timeSeriesHeaders = createAmalgamateTimeSeriesHeaders(systemActivityDescriptor,
		                                                                                  taskRunDescriptor, blobs, rowIdSet, timeSeriesGroups, keys, offset, count, buffered);
		if (timeSeriesHeaders.isEmpty()) return;
		setViewMode(TimeSeriesViewMode.CURRENT_RUNS);
		assert !timeSeriesHeaders.containsExternalForecast();
		amalgamate(timeSeriesHeaders, systemActivityDescriptor, arrayOut);
	}

    /**
     * Turns each source header in the key slice [offset, offset+count) into zero or more headers,
     * one per period returned by getAmalgamatePeriods. A source header whose blobs have all
     * expired before this method started yields none.
     */
    private FewsTimeSeriesHeaders createAmalgamateTimeSeriesHeaders(SystemActivityDescriptor systemActivityDescriptor,
			final TaskRunDescriptor taskRunDescriptor, final TimeSeriesBlob[] blobs,
			final RowIdSet rowIdSet, final IntSet timeSeriesGroups,
			final TimeSeriesKeys keys, final int offset, final int count,
			final boolean buffered) throws Exception {
		if (headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN)
			throw new IllegalStateException("viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN");
		val isocalendar = new RecyclableDataInputStream();
		// read in batches to take advantage of reading blobs in batches
		FewsTimeSeriesHeaders timeSeriesHeadersSource;
		long t0 = System.currentTimeMillis();
		int cachedUntilIndex = -1;
		// Integer.MAX_VALUE makes iHeader > cachedUntilIndex never true, so loadNextHeaders is
		// skipped when everything is already buffered; otherwise it is called at index 0 and again
		// past each returned index.
		if (buffered) cachedUntilIndex = Integer.MAX_VALUE;
		val timeSeriesHeaders = new FewsTimeSeriesHeaders(count);
		timeSeriesHeadersSource = taskRunHeaderFactory.createTimeSeriesHeaders(keys, offset, count, systemActivityDescriptor, blobs, isLocalDatum(), systemTime);
		int headerCount = timeSeriesHeadersSource.size();
		for (int iHeader = 0; iHeader < headerCount; iHeader++) {
			// read next batch of headers if needed
			if (iHeader > cachedUntilIndex)
				cachedUntilIndex = loadNextHeaders(timeSeriesHeadersSource, iHeader, rowIdSet, timeSeriesGroups, TimeSeriesQueries.ALL);
			FewsTimeSeriesHeader headerSource = timeSeriesHeadersSource.get(iHeader);
			assert headerSource.getTimeSeriesType().isExternal();
			// for each source header we find multiple blobs to amalgamate
			findNeededBlobs(rowIdSet, timeSeriesGroups, headerSource .getResolvedTimeSeriesGroups(),
					headerSource.getModuleInstanceDescriptor(), headerSource.getEnsembleMember(), headerSource.getStoredViewPeriod(),
					headerSource.getLastAvailableCyclePeriod(), headerSource.getSingleSystemActivityDescriptor(),
					headerSource.getModuleRunDescriptor(), headerSource.getExternalForecastTime(),
					null, headerSource.getTimeSeriesSet().getReadWriteMode());
			// findNeededBlobs fills neededBlobs and neededBlobsSize, which every TimeSeriesBlob
			// call below reads for this one header.
			assert neededBlobsSize > 0;
			val expiryTime = TimeSeriesBlob.getLatestExpiryTime(neededBlobs, 0, neededBlobsSize);
			// The latest expiry of the needed blobs decides: the header is skipped only if even
			// that is earlier than t0.
			boolean expired = expiryTime < t0;
			if (expired) {
				if (log.isInfoEnabled()) {
					log.info("Skip expired time series in amalgamate\n"+ headerSource );
				}
			} else {
				// Synch level and expiry time are computed once per source header and shared by
				// all period copies.
				int synchLevel = TimeSeriesBlob.getAmalgamateSynchLevel(neededBlobs, 0, neededBlobsSize,
				                                                        headerSource.getResolvedTimeSeriesGroups(), systemActivityDescriptor,
				                                                        taskRunDescriptor);
				val periods = TimeSeriesBlob.getAmalgamatePeriods(neededBlobs, 0, neededBlobsSize, headerSource.getTimeStep(), this.blobs,
				                                                  headerSource.getResolvedTimeSeriesGroups(), headerSource.getEnsembleMember(), eventDispatchThread, isocalendar);
				// amalgamated time series are always read only
				TimeSeriesSet readOnlyTsSet = headerSource.getTimeSeriesSet().newReadWriteMode(
						TimeSeriesReadWriteMode.READ_ONLY);
				for (Period newPeriod : periods) {
					FewsTimeSeriesHeader newHeader = headerSource.createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(
							newPeriod, expiryTime, synchLevel, readOnlyTsSet);
					timeSeriesHeaders.add(newHeader);
				}
			}
		}
		return timeSeriesHeaders;
	}

	/**
	 * Reads every external header in amalgamate mode and writes the results in memory-bounded
	 * chunks, returning the total number of series written. Requires validatedOnWrite and
	 * modifiersVisible off and no display units, and checks each header with checkAmalgamateHeader
	 * before any blob is pinned.
	 */
	private int amalgamate(FewsTimeSeriesHeaders timeSeriesHeaders, SystemActivityDescriptor systemActivityDescriptor, TimeSeriesArray<FewsTimeSeriesHeader> arrayOut) throws Exception {
		Arguments.require.notNull(timeSeriesHeaders);
		if (validatedOnWrite) throw new IllegalStateException("validatedOnWrite");
		if (modifiersVisible) throw new IllegalStateException("modifiersVisible");
		if (headerFactory.isDisplayUnitsUsed()) throw new IllegalStateException("displayUnitsUsed");
		timeSeriesHeaders.forEach(this::checkAmalgamateHeader);
		val timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(timeSeriesHeaders, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);
		arrayBuilder.setAmalgamateWorkflowId(runningTaskRunDescriptor.getTaskDescriptor().getWorkflowId());
		val uncompressedBlobs = blobs.incrementReferenceCounterForAmalgamate(timeSeriesQueries);
		// When the descriptor-specific set is the same array as the uncompressed one, the row id
		// set is reused instead of built twice.
		val timeSeriesBlobs = TimeSeriesBlob.get(uncompressedBlobs, systemActivityDescriptor);
		try {
			final TimeSeriesArrays timeSeriesArrays;
			int timeSeriesCount;
			val rowIdSetUncompressed = TimeSeriesBlob.getRowIdSet(uncompressedBlobs);
			val rowIdSetCompressed = uncompressedBlobs == timeSeriesBlobs ? rowIdSetUncompressed : TimeSeriesBlob.getRowIdSet(timeSeriesBlobs);
			val timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(uncompressedBlobs);
			// read and write in batches to avoid memory overflow
			int cachedUntil = -1;
			// As in header creation, a full cache load disables the batched loadNextHeaders calls
			// below.
			if (blobs.loadWhenNotExceedingCacheSize(uncompressedBlobs, timeSeriesQueries, cache)) cachedUntil = Integer.MAX_VALUE;
			timeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 10);
			timeSeriesCount = 0;
			int memorySize = 0;
			long latestCreationTime = Long.MIN_VALUE;
			final int headersSize = timeSeriesHeaders.size();
			for (int i = 0; i < headersSize; i++) {
				if (i > cachedUntil) cachedUntil = loadNextHeaders(timeSeriesHeaders, i, rowIdSetUncompressed, timeSeriesGroups, timeSeriesQueries);
				val timeSeriesHeader = timeSeriesHeaders.get(i);
				assert timeSeriesHeader.getTimeSeriesType().isExternalHistoricalOrEvent();
				// Headers that are not external pass the assert but are neither read nor written.
				if (timeSeriesHeader.getTimeSeriesType().isExternal()) {
					val timeSeries = privateRead(timeSeriesHeader, timeSeriesHeader.getLocation(), timeSeriesHeader.getQualifierSetId(), null,
							rowIdSetUncompressed, timeSeriesGroups, timeSeriesQueries, cachedUntil >= i, null, arrayOut, systemActivityDescriptor);
					// For irregular series, when the two row sets differ, a second read over the
					// compressed rows is applied to the first result with remainTimes.
					if (timeSeriesHeader.getTimeStep() == IrregularTimeStep.INSTANCE && rowIdSetUncompressed != rowIdSetCompressed) {
						val whatIfTimes = privateRead(timeSeriesHeader, timeSeriesHeader.getLocation(), timeSeriesHeader.getQualifierSetId(), null,
								rowIdSetCompressed, timeSeriesGroups, timeSeriesQueries, cachedUntil >= i, null, arrayOut, systemActivityDescriptor);
						timeSeries.remainTimes(whatIfTimes);
					}
					// These builder values come from the read just done, so they must be taken
					// before the next privateRead overwrites them.
					long newStoredLastModified = arrayBuilder.getNewestBlobCreationTime();
					float finestValueResolution = arrayBuilder.getFinestValueResolution();
					// The size check runs before the current series is added, so a flush writes
					// only earlier series and the current one opens the next chunk with a reset
					// latestCreationTime.
					if (memorySize > 10485760L) {
						timeSeriesCount += writeUniqueTimeSeries(timeSeriesArrays, runningTaskRunDescriptor.getRunTime().getWorkflowDescriptor(), arrayOut, latestCreationTime);
						latestCreationTime = Long.MIN_VALUE;
						timeSeriesArrays.clear();
						memorySize = 0;
					}
					// POSITIVE_INFINITY means the builder found no resolution, and the series
					// keeps its own marshall resolution.
					if (finestValueResolution != Float.POSITIVE_INFINITY)  timeSeries.setMarshallValueResolution(finestValueResolution);
					memorySize += timeSeries.getMemorySize();
					latestCreationTime = Math.max(latestCreationTime, newStoredLastModified);
					timeSeriesArrays.add(timeSeries);
				}
			}
			// The final write covers the last chunk, even if it is empty.
			return timeSeriesCount + writeUniqueTimeSeries(timeSeriesArrays, runningTaskRunDescriptor.getRunTime().getWorkflowDescriptor(), arrayOut, latestCreationTime);
		} finally {
			Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
			neededBlobsSize = 0;
			blobs.clearCache(cache);
			// Only uncompressedBlobs was pinned above, so only it is released here.
			blobs.decrementReferenceCounter(uncompressedBlobs);
		}
	}

	/** check if another task run has already an amalgamate result for (parts of) this time serie. */
	private void checkForAmalgamateOverwrites(SystemActivityDescriptor systemActivityDescriptor, FewsTimeSeriesHeader header) {
		// Logs only when the array builder reports overlap periods and this run and every
		// overlapping run have task run descriptors. A message is written only if at least one
		// overlapping run was dispatched at the same time or later; earlier ones are skipped.
		if (systemActivityDescriptor == SystemActivityDescriptor.NONE) return;
		Map<SystemActivityDescriptor, Period> overwrittenPeriods = arrayBuilder.getAmalgamateOverlapPeriods();
		if (overwrittenPeriods == null) return;
		val taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
		if (taskRunDescriptor == null) return;
		// Post-increment: calls with counts 0 to 100 pass, and the count also rises when info
		// logging is off.
		if (amalgamateOverwriteInfoCount++ > 100) return;
		if (!log.isInfoEnabled()) return;
		val message = new StringBuilder(16);
		message.append("Time series " + header.getTimeSeriesGroup()+ '\n');
		message.append(toString(overwrittenPeriods,	taskRunDescriptor));
		message.append("is overlapping in time with\n");
		boolean hasLaterTaskRun = false;
		for (SystemActivityDescriptor ds : overwrittenPeriods.keySet()) {
			val td = taskRunDescriptors.get(ds);
			// One overlapping run without a descriptor abandons the whole message, even if later
			// runs were already appended.
			if (td == null) return;
			final long tdt = td.getDispatchTime();
			final long dt = taskRunDescriptor.getDispatchTime();
			if (tdt < dt) continue;
			message.append(toString(overwrittenPeriods, td));
			hasLaterTaskRun = true;
		}
		if (!hasLaterTaskRun) return;
		message.append("Always use temporary time series for in between results in the transformation module"
				+ " to prevent alternating values");
		log.info(message);
	}

	/**
	 * Formats the period stored for the task run's activity descriptor and the descriptor itself
	 * as one line ending in a newline, as the message builder above expects.
	 */
	private static String toString(Map<SystemActivityDescriptor, Period> overwrittenPeriods,	final TaskRunDescriptor taskRunDescriptor) {
		 return  "Data " + overwrittenPeriods.get(taskRunDescriptor.getSystemActivityDescriptor())+ " by "+	taskRunDescriptor+'\n';
	}


}
