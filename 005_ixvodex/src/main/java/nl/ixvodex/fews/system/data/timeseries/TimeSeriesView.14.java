/*
 * Gives one thread a view for reading, checking and transactionally writing time series stored as
 * blobs, with most checks delegated to TimeSeriesViewUtils and TimeSeriesViewSampleUtils. Between
 * startTransaction and commitTransaction or rollbackTransaction, addToTransaction merges each
 * non-empty written array's header into an insertion-ordered map keyed by time series group,
 * module instance, ensemble member and forecast time. Ending the transaction turns those headers
 * into queries, pins the matching blobs through reference counters, and on commit rereads each
 * temporary series and writes it permanently in chunks before the temporary blobs are deleted. The
 * blob cache, the array builder's state and the hide-uncommitted and commit flags are shared
 * across these steps and reset when the transaction ends.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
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
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Per-thread scratch array: endTransaction takes it with getBuffer and hands it back with
	 * setBuffer in a finally block, so each thread reuses one buffer across transactions.
	 */
	private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

	private boolean temporaryAlwaysVisible = false;

	private boolean thresholdsVisible = false;

	/**
	 * Filled by loadWhenNotExceedingCacheSize during commits and sample clearing, and emptied
	 * through blobs.clearCache after each of them.
	 */
	private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

	/**
	 * Should be a LinkedMap, otherwise the order in which the arrays must be
	 * written is lost.
	 */
	private Map<QuadKey<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Long>, FewsTimeSeriesHeader> transactionTimeSeriesHeaders = null;

	/**
	 * True only while makeTempSeriesPermanent calls write, and reset in a finally block so a
	 * failing write cannot leave it set.
	 */
	private boolean privateHideUncommitted = false;

	/**
	 * Stays -1 until the first transaction ends, when both levels are copied from the array
	 * builder.
	 */
	private int lastReadSynchLevel = -1;
	private int lastReadInconsistentSyncLevel = -1;

	private final TaskRunDescriptors taskRunDescriptors;
	private final Samples samples;
	private final TimeSeriesBlobs blobs;
	private final ExternalTables externalTables;
	private final TimeSeriesViewArrayBuilder arrayBuilder;
	private final TimeSeriesHeaderFactory headerFactory;
	private final RegionConfig regionConfig;
	private final TimeSeriesSet.Builder timeSeriesSetBuilder;
	private final SystemActivityDescriptor creatorSystemActivityDescriptor;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
	private Period geometryAndRelationPeriod = null;
	private final ModuleRunDescriptors moduleRunDescriptors;

	private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;

	/**
	 * Captured at construction; checkThread compares every transaction start and end against this
	 * thread.
	 */
	private final Thread thread = Thread.currentThread();
	private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

	/**
	 * Set while a commit runs and cleared in finally blocks in both endTransaction and
	 * makeTempSeriesPermanent.
	 */
	private boolean commitTransaction = false;

	/**
	 * Reused buffer: it is cleared before modifier keys are collected and is also passed to the
	 * sample query builder.
	 */
	private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

	private int infoReadCount = 0;

	public SystemActivityDescriptor getCreatorSystemActivityDescriptor() {
		return creatorSystemActivityDescriptor;
	}

	public Samples getSamples() {
		return samples;
	}

	/**
	 * Delegates with the default ensemble and the geometry and relation period, which the other
	 * isDirty overloads do not pass.
	 */
	public boolean isDirty(
			final TimeSeriesSets timeSeriesSets, final IntSet modifierGroupIds, final IntSet productGroupIds,
			final IntSet productProfileIds
	) {
		return TimeSeriesViewUtils.isDirty(timeSeriesSets, modifierGroupIds, productGroupIds, productProfileIds, regionConfig.getProducts(),
				blobs, getDefaultEnsemble(), timeSeriesGroupFilter, geometryAndRelationPeriod);
	}

	/**
	 * Resolves time series groups on every header in place before the dirty check, so the headers
	 * passed in are changed by this call.
	 */
	public boolean isDirty(
			final FewsTimeSeriesHeaders headers, final IntSet modifierGroupIds, final IntSet productGroupIds,
			final IntSet productProfileIds
	) {
		// TODO: why don't we resolve time series groups when isDirty(TimeSeriesSets, ...) is called instead?
		headers.forEach(header -> TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter));
		return TimeSeriesViewUtils.isDirty(headers, modifierGroupIds, productGroupIds, productProfileIds, regionConfig.getProducts(),
				blobs, timeSeriesGroupFilter);
	}

	public boolean isDirty(
			final TimeSeriesSet.AnyLocation timeSeriesSet, final Location location, final boolean aggregationLocation, final IntSet modifierGroupIds,
			final IntSet productGroupIds, final IntSet productProfileIds
	) {
		return TimeSeriesViewUtils.isDirty(timeSeriesSet, location, aggregationLocation, modifierGroupIds, productGroupIds, productProfileIds,
				regionConfig.getProducts(), blobs, timeSeriesGroupFilter);
	}

	public boolean isRatingCurveDirty(final Locations locations, final IntSet modifierGroupIds) {
		return TimeSeriesViewUtils.isRatingCurveDirty(locations, modifierGroupIds, blobs, regionConfig.getModuleInstanceDescriptors(), timeSeriesSetBuilder);
	}

	/** Return edit and comment actions stored for this time series */
	public EditAction[] getEditHistory(final FewsTimeSeriesHeader header) throws DataStoreException {
		// Series kept in a non-mirror external values table take their history from the external
		// manual edits table instead of from reading blobs.
		if (externalTables != ExternalTables.NONE && !externalTables.isMirror()
				&& externalTables.getTimeSeriesValuesAndFlagsTable() != null
				&& header.getTimeSeriesSet().isExternalHistoricalScalarOrSample()) {
			if (externalTables.getTimeSeriesManualEditsTable() == null) {
				// External series without a manual edits table have no history, so an empty array
				// is returned rather than null.
				return EditAction.clasz.emptyArray();
			}
			try {
				EditAction[] editHistory = externalTables.getTimeSeriesManualEditsTable().getHistory(header);
				// Reversed so the order matches the history built by reading below.
				ObjectArrayUtils.reverse(editHistory);
				return editHistory;
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}

		// Temporarily set log to receive entries
		ArrayList editActionsList = new ArrayList<>();
		// The builder appends every edit action it meets while reading into this list; the finally
		// block removes the log so later reads do not keep appending.
		arrayBuilder.setEditHistoryLog(editActionsList);
		try {
			// Reading the time series fills the edit history log, entries are reversed afterwards
			read(header);
			EditAction[] editActions = (EditAction[]) EditAction.clasz.newArrayFrom(editActionsList);
			ObjectArrayUtils.reverse(editActions);

			// put correct unit conversion in place
			UnitConversion displayUnitConversion = headerFactory.isDisplayUnitsUsed() ? header.getParameter().getGroup().getDisplayUnitConversion() : null;
			if (displayUnitConversion != null) {
				EditAction.applyUnitConversion(editActions, displayUnitConversion);
			}

			return editActions;
		} finally {
			arrayBuilder.setEditHistoryLog(null);
		}
	}

	/**
	 * Throws IllegalStateException from startTransaction and endTransaction when the thread rule
	 * below is broken.
	 */
	private void checkThread() {
		Thread thisThread = Thread.currentThread();
		// Throws only when the calling thread differs from the creating thread and exactly one of
		// the two has a name starting with "AWT-EventQueue-". Two different threads that
		// both do, or both do not, pass the check.
		if (thread != thisThread && (thread.getName().startsWith("AWT-EventQueue-")) != (thisThread.getName().startsWith("AWT-EventQueue-"))) {
			throw new IllegalStateException(String.format(
					"TimeSeriesView may only be used by thread that created this TimeSeriesView created in %s uses from %s",
					thread, thisThread
			));
		}
	}

	/**
	 * Collect written or touched arrays until the transaction is committed or rolled back.
	 * @pre there is no transaction pending
	 */
	public void startTransaction() {
		checkThread();
		// The LinkedHashMap keeps headers in first-insertion order, which fixes the order in which
		// arrays are written at commit; calling this again discards any headers already collected.
		transactionTimeSeriesHeaders = new LinkedHashMap<QuadKey<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Long>, FewsTimeSeriesHeader>();
	}


	private void addToTransaction(final TimeSeriesArray<FewsTimeSeriesHeader> array) {
		// Empty arrays leave the transaction untouched.
		if (array.isEmpty()) return;
		final FewsTimeSeriesHeader header = array.getHeader();
		// The forecast time is part of the key only for types with an external forecast time;
		// otherwise it is Long.MIN_VALUE, so all arrays of one group, module instance and ensemble
		// member fall under one key.
		long forecastTime = header.getTimeSeriesType().hasExternalForecastTime() ? array.getForecastTime() : Long.MIN_VALUE;
		final QuadKey<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Long> key = new QuadKey<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Long>(header.getResolvedTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember(), forecastTime);
		FewsTimeSeriesHeader previousHeader = transactionTimeSeriesHeaders.remove(key);
		Period viewPeriod = array.getPeriod();
		// When the key was seen before, the new array's period is joined with the earlier header's
		// view period, so repeated writes under one key build up a single header.
		if (previousHeader != null) {
			viewPeriod = viewPeriod.join(previousHeader.getViewPeriod());
		}
		// The stored header is a copy carrying the merged view period and the key's forecast time;
		// the array's own header is not changed.
		FewsTimeSeriesHeader newHeader = header.createCopyNewViewPeriod(viewPeriod).createCopyNewExternalForecastTime(forecastTime);
		CollectionUtils.replace(transactionTimeSeriesHeaders, key, newHeader);
	}

	/** @pre there is a transaction pending */
	public void rollbackTransaction() throws DataStoreException {
		try {
			// Rollback skips makeTempSeriesPermanent but still deletes the temporary blobs and
			// resets the shared state in endTransaction.
			endTransaction(false);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * @pre there is a transaction pending
	 */
	public void commitTransaction() throws DataStoreException {
		try {
			// Any exception from the commit is converted to a DataStoreException, and
			// endTransaction's cleanup has already run.
			endTransaction(true);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	private void endTransaction(boolean commit) throws Exception {
		checkThread();
		// Headers come out in the map's insertion order.
		final FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(transactionTimeSeriesHeaders.values());
		TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(
				fewsTimeSeriesHeaders,
				headerFactory.getExternalWhatIfTaskRunDescriptor(),
				temporaryAlwaysVisible,
				taskRunDescriptors.containsAnyFromArchive());
		// Blobs matching the queries are pinned here and unpinned in the finally block, even when
		// the commit fails.
		TimeSeriesBlob[] blobsToClear = blobs.incrementReferenceCounter(timeSeriesQueries);
		final TimeSeriesArray<TimeSeriesHeader> scalarBuilderBuffer =
				TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
		try {
			if (commit) {
				commitTransaction = true;
				makeTempSeriesPermanent(fewsTimeSeriesHeaders, timeSeriesQueries, blobsToClear, scalarBuilderBuffer);
			}
			// Runs for both commit and rollback; on commit only after the permanent write has
			// completed.
			blobs.deleteTemporary(TimeSeriesBlob.get(blobsToClear, 90));
		} finally {
			commitTransaction = false;
			blobs.clearCache(cache);
			blobs.decrementReferenceCounter(blobsToClear);
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);
			// The sync levels are read before arrayBuilder.reset(), so they still describe this
			// transaction.
			lastReadSynchLevel = arrayBuilder.getSyncLevel();
			lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
			arrayBuilder.reset();
		}
	}

	private void makeTempSeriesPermanent(
			final FewsTimeSeriesHeaders headers, TimeSeriesQueries timeSeriesQueries, TimeSeriesBlob[] blobsToClear,
			final TimeSeriesArray<TimeSeriesHeader> scalarBuilderBuffer
	) throws Exception {
		//pre-calculate row ids and time series groups only once
		RowIdSet filteredRowIds = TimeSeriesBlob.getRowIdSet(blobsToClear);
		IntSet timeSeriesGroupIds = TimeSeriesBlob.getTimeSeriesGroups(blobsToClear);

		//read temp series
		boolean loadCompleted = blobs.loadWhenNotExceedingCacheSize(blobsToClear, timeSeriesQueries, cache);
		// If everything fitted in the cache, MAX_VALUE means loadNextHeaders is never called;
		// otherwise -1 forces a load at i = 0, and each load returns the last header index it
		// covered.
		int endIndexCache = (loadCompleted) ? Integer.MAX_VALUE : -1;
		TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 10);

		// write in chunks of about 10 MB
		long numberOfBytes = 10 * 1024 * 1024;
		int currentInTransBytes = 0;
		for (int i = 0, headersSize = headers.size(); i < headersSize; i++) {
			if (i > endIndexCache) {
				endIndexCache = loadNextHeaders(headers, i, filteredRowIds, timeSeriesGroupIds, timeSeriesQueries);
			}
			FewsTimeSeriesHeader header = headers.get(i);
			// The cache-loaded flag tells privateRead whether header i falls inside the range
			// loaded so far.
			TimeSeriesArray<FewsTimeSeriesHeader> tempSeries = privateRead(
					header, header.getLocation(), header.getQualifierSetId(), null, filteredRowIds, timeSeriesGroupIds,
					timeSeriesQueries, endIndexCache >= i, null, scalarBuilderBuffer, SystemActivityDescriptor.NONE);
			// The size check runs before the current series is added. With sizes of 6 MB, 6 MB and
			// 1 MB, the third pass sees 12 MB, writes the first two arrays, and starts the next
			// chunk with the third.
			if (currentInTransBytes > numberOfBytes) {
				privateHideUncommitted = true;
				try {
					write(timeSeriesArrays);
				} finally {
					privateHideUncommitted = false;
				}
				timeSeriesArrays.clear();
				currentInTransBytes = 0;
			}
			// Positive infinity means the builder found no finest resolution, so the series keeps
			// its own marshalling resolution.
			if (arrayBuilder.getFinestValueResolution() != Float.POSITIVE_INFINITY) {
				tempSeries.setMarshallValueResolution(arrayBuilder.getFinestValueResolution());
			}
			currentInTransBytes += tempSeries.getMemorySize();
			timeSeriesArrays.add(tempSeries);
		}
		// Writes whatever remains after the loop, including a single chunk when no flush was
		// triggered.
		privateHideUncommitted = true;
		try {
			write(timeSeriesArrays);
			if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
				// Lowers the running task's time series read count by the number of headers, one
				// for each series reread in the loop.
				runningTaskRunDescriptor.getRunTime().incrementTimeSeriesRead(-headers.size());
			}
		} finally {
			privateHideUncommitted = false;
			commitTransaction = false;
		}
	}

	/**
	 * Return the sync level taken from the array builder at the end of the last transaction.
	 */
	public int getLastReadSynchLevel() {
		return lastReadSynchLevel;
	}

	/**
	 * Return the inconsistent sync level taken from the array builder at the end of the last transaction.
	 */
	public int getLastReadInconsistentSyncLevel() {
		return lastReadInconsistentSyncLevel;
	}

	public RegionConfig getRegionConfig() {
		return regionConfig;
	}

	/**
	 * Removes the samples from the sample arrays that do not have to be written to the database.
	 *
	 * @return number of removed samples in the sample arrays
	 */
	public int clearNonOverwrittenOldSampleValues(
			final TimeSeriesArrays<FewsTimeSeriesHeader> sampleArrays, final Sample[] samples) throws DataStoreException {
		// Null arrays and null samples are rejected before any state is touched.
		Arguments.require.notNull(sampleArrays).notNull(samples).notContainsNull(samples);
		// Groups are resolved on every header before the arrays are indexed, so the per-blob
		// matching sees resolved groups.
		sampleArrays.forEach(arr -> TimeSeriesViewUtils.resolveTimeSeriesGroups(arr.getHeader(), blobs.getTimeSeriesGroups(), timeSeriesGroupFilter));

		TimeSeriesQueries timeSeriesQueries = TimeSeriesViewSampleUtils.getSampleQueries(blobs, samples, regionConfig.getLocations(), keysBuffer);
		final Map sampleArraysIndex = TimeSeriesViewSampleUtils.sort(sampleArrays);
		final Map samplesIndex = TimeSeriesViewSampleUtils.getSortedSampleTimesPerLocation(samples);
		int count = 0;
		// Pinned blobs are unpinned, and the cache is cleared, in the finally block.
		TimeSeriesBlob[] blobsToClear = blobs.incrementReferenceCounter(timeSeriesQueries);
		try {
			blobs.loadWhenNotExceedingCacheSize(blobsToClear, timeSeriesQueries, cache);
			for (TimeSeriesBlob blob : blobsToClear) {
				// The total is the sum of the removals made for each pinned blob.
				count += TimeSeriesViewSampleUtils.clearNonOverwrittenOldSampleValues(sampleArrays, sampleArraysIndex,
				                                                                      samplesIndex, blob,
																						eventDispatchThread,
				                                                                      blobs, regionConfig, headerFactory);
			}
		} finally {
			blobs.clearCache(cache);
			blobs.decrementReferenceCounter(blobsToClear);
		}
		return count;
	}

	public TimeSeriesSets getAllTimeSeriesSetsForModifierDescriptor(ModifierDescriptor modifierDescriptor)
			throws DataStoreException {
		// The shared buffer is cleared first so keys from an earlier call do not leak into this
		// result.
		keysBuffer.clear();
		blobs.findModifierTimeSeriesKeys(modifierDescriptor, keysBuffer);
		// Sized for the worst case of one set per key.
		TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[keysBuffer.size()];
		int count = 0;
		for (int i = 0, keysBufferSize = keysBuffer.size(); i < keysBufferSize; i++) {
			TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(
					keysBuffer.getTimeSeriesGroup(i), keysBuffer.getModuleInstanceId(i), keysBuffer.getEnsembleMember(i),
					modifierDescriptor.getSynchLevel(), regionConfig, RelativePeriod.NEVER, false, false, timeSeriesSetBuilder);
			// Keys for which no time series set is found are skipped, and the array is then shrunk
			// to the number actually filled.
			if (timeSeriesSet != null) timeSeriesSets[count++] = timeSeriesSet;
		}
		//TODO sort
		return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(timeSeriesSets, count));
	}

	/**
	 * get the number of info reads since creation of this instance.
	 */
	public int getInfoReadCount() {
		return infoReadCount;
	}

	public ModuleRunDescriptors getModuleRunDescriptors() {
		return moduleRunDescriptors;
	}

	public TimeSeriesBlobs getBlobs() {
		return blobs;
	}
}
