/*
 * Writes time series arrays to the blob store and, for external historical scalar or sample
 * series, to the external values, comments and edit tables. write checks and converts the incoming
 * arrays, splits them into batches and hands each batch to writeUniqueTimeSeries with one shared
 * creation time. That method first has
 * getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate read the stored values that
 * overlap or border each new array, merge them in and narrow the write periods. It then stores
 * each array and gathers the external ones for a single table write. During the read pass the view
 * changes its own fields (neededBlobs, cache, the read-visibility flags) and restores or clears
 * them in finally blocks.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.tables.external.TimeSeriesValuesAndFlagsTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class TimeSeriesView {
	private static final Logger log = Logger.getLogger(TimeSeriesView.class);

	/**
	 * Per-thread scalar array reused across write calls; write takes it with getBuffer and returns
	 * it with setBuffer in a finally block, so it is handed back even when a batch fails.
	 */
	private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

	// global options
	private boolean onlyModifiedPartOfExternalArraysStored = true;
	/**
	 * Passed to mergeNewWithExisting together with the other preserve flags below.
	 */
	private boolean preservePersistentValues = false;
	private boolean preservePersistentFlagsAndComments = false;
	private boolean preserveExistingValueWhenOverwrittenWithCompletedMissing = true;
	/**
	 * Used in two places: a never-saved external historical array has its write period cut to its
	 * non-missing period, and the flag is also passed to getWritePeriod.
	 */
	private boolean trimMissingsRegularExternalHistoricalWhenOverwritingMissings = true;
	private boolean preserveFlagSourceColumns = true;
	/**
	 * Forced to false while the existing values are read before a write, so deleted values are
	 * included in the merge; the previous value is restored afterwards.
	 */
	private boolean removeDeletedOnRead = true;
	/**
	 * Controls the validateOnWrite calls, whether the region's validation rule sets affect the
	 * read period, and whether overwrite warnings are logged.
	 */
	private boolean validatedOnWrite = true;
	private boolean logWarningWhenOverwritingNonMissingWithMissing = false;
	/**
	 * Forced to true during the pre-write read so unreliable values also take part in the merge,
	 * then restored.
	 */
	private boolean unreliablesVisible = true;
	private boolean temporaryAlwaysVisible = false;
	private boolean externalCommentsVisible = true;
	private boolean writeExternalEditActions = false;
	private boolean firingChangeEventsEnabled = true;

	/**
	 * Local blob cache filled by loadWhenNotExceedingCacheSize and loadNextHeaders during the
	 * pre-write read, and emptied with clearCache when that read ends.
	 */
	private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
	/**
	 * Entries up to neededBlobsSize are set and reset to null in the finally block of the
	 * pre-write read; entry 0 supplies the sync level used by checkSyncLevelConsistency.
	 */
	private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
	private int neededBlobsSize = 0;
	/**
	 * When non-null, each written array is added with addToTransaction; non-null without
	 * commitTransaction is also passed to getSynchLevel.
	 */
	private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
	private boolean logInfoAboutModifiedPart = false;
	private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;

	// final config fields
	private final TimeSeriesBlobs blobs;
	private final ExternalTables externalTables;
	private final TimeSeriesHeaderFactory headerFactory;
	private final RegionConfig regionConfig;
	private final SystemActivityDescriptor creatorSystemActivityDescriptor;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	/**
	 * Passed to getWritePeriod when the final write period of a merged array is worked out.
	 */
	private final long systemTime;

	// overridable config fields
	private Period geometryAndRelationPeriod = null;
	/**
	 * Long.MIN_VALUE means unset: write then asks blobs for a new creation time on each call.
	 */
	private long defaultCreationTime = Long.MIN_VALUE;
	/**
	 * Passed to getSynchLevel; a value of 5 also turns off the overwrite warning in
	 * getWritePeriod.
	 */
	private int defaultSyncLevel = -1;
	private int requiredSyncLevel = -1;
	private boolean commitTransaction = false;
	private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
	/**
	 * Passed to mergeNewWithExisting along with the storage key of activeFlagSourceColumn.
	 */
	private byte defaultFlagSource = 0;

	// private fields
	private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

	/**
	 * Writes one batch and returns how many arrays were stored. After the merge read, each array
	 * is rebuilt from its new values, write period, persistent part and bridged gap. It then goes
	 * either to privateWriteTimeSeriesArray or, as an external historical scalar or sample series,
	 * into lists that are written to the external tables in one call at the end. In mirror mode
	 * such arrays go to both places.
	 */
	private int writeUniqueTimeSeries(TimeSeriesArrays arrays, WorkflowDescriptor workflowDescriptor,
			TimeSeriesArray<FewsTimeSeriesHeader> scalarBufferArray, long creationTime) throws Exception {
		// An empty batch returns 0 before any store access.
		if (arrays.isEmpty())
			return 0;
		assert creationTime != Long.MIN_VALUE;

		// Step 1: calculate the write periods and read the existing values that have to be merged with the new ones
		int n;
		// The three arrays run parallel to arrays and are filled by the helper: write period,
		// existing values kept in the bridged gap, and the stored part used for external or
		// change-only writes.
		Period[] writePeriods = new Period[n = arrays.size()];
		TimeSeriesArray<FewsTimeSeriesHeader>[] oldArrays = new TimeSeriesArray[n];
		TimeSeriesArray<FewsTimeSeriesHeader>[] persistentArrays = new TimeSeriesArray[n];
		getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate(arrays, workflowDescriptor, writePeriods, oldArrays, persistentArrays, scalarBufferArray);

		TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
		// These lists stay null without a values table; every later use first checks the table for
		// null.
		TimeSeriesArrays externalTimeSeriesArrays = timeSeriesValuesAndFlagsTable == null ? null : new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
		TimeSeriesArrays persistentExternalTimeSeriesArrays = timeSeriesValuesAndFlagsTable == null ? null : new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
		int writeCount = 0;
		for (int i1 = 0, n1 = arrays.size(); i1 < n1; i1++) {
			TimeSeriesArray arrayToStore = TimeSeriesViewUtils.getArray(arrays.get(i1), writePeriods[i1], persistentArrays[i1],
					oldArrays[i1]);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)arrayToStore.getHeader();
			TimeSeriesSet set = header.getTimeSeriesSet();
			// An array of a set with several module instances but no module instance in its header
			// is skipped: it is neither stored nor counted.
			if (set.getModuleInstanceDescriptors().size() > 1
					&& header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
				continue;

			int synchLevel = TimeSeriesViewUtils.getSynchLevel(header, defaultSyncLevel, requiredSyncLevel, transactionTimeSeriesHeaders != null && !commitTransaction, runningTaskRunDescriptor);
			// The header's own expiry time wins; only Long.MIN_VALUE makes the set and sync level
			// decide.
			long expiryTime = header.getExpiryTime() == Long.MIN_VALUE ? getExpiryTime(set, synchLevel, creationTime) : header.getExpiryTime();
			boolean temporary = TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime);

			boolean isFromImportExportTask = creatorSystemActivityDescriptor.isTemporary();
			// An import/export creator only affects the routing below; privateWriteTimeSeriesArray
			// still gets the plain temporary flag.
			boolean isTemporary = temporary || isFromImportExportTask;
			// Step 2: store the time series array, and collect external historical scalar or sample arrays for the external tables
			if (externalTables == ExternalTables.NONE || externalTables.isMirror() || timeSeriesValuesAndFlagsTable == null || !set.isExternalHistoricalScalarOrSample() || isTemporary) {
				TimeSeriesViewUtils.logWrittenTimeSeries(runningTaskRunDescriptor, arrays.get(i1),
					headerFactory.getDefaultEnsemble(), ! arrayToStore.isEmpty()
				);

				boolean written = privateWriteTimeSeriesArray(arrayToStore, expiryTime, creationTime, synchLevel, temporary);
				if (written)
					writeCount++;

				// Continues unless the array also belongs in the external tables. Example: in
				// mirror mode a non-temporary external historical scalar array with a values table
				// passes through, so it is written to the blob store here and collected below as
				// well.
				if (timeSeriesValuesAndFlagsTable == null || !set.isExternalHistoricalScalarOrSample() || isTemporary) {
					if (transactionTimeSeriesHeaders != null)
						addToTransaction(arrayToStore);
					continue;
				}
			}

			// This part is for external historical time series arrays, which are also stored in the external tables
			if (!arrayToStore.isEmpty()) {
				if (transactionTimeSeriesHeaders != null)
					addToTransaction(arrayToStore);

				writeCount++;

				// In mirror mode only the mirrored sync levels are stored in the external tables
				if(externalTables.isMirror() && !externalTables.isSynchLevelMirrored(synchLevel))
					continue;

				// Both lists are appended together so the stored part at each index belongs to the
				// array at the same index.
				externalTimeSeriesArrays.add(arrayToStore);
				persistentExternalTimeSeriesArrays.add(getExistingExternalTimeSeriesArray(header, arrayToStore.getPeriod(), persistentArrays[i1]));
			}
		}

		// The count returned by the values table is added to the blob write count.
		if (timeSeriesValuesAndFlagsTable != null && ! externalTimeSeriesArrays.isEmpty()) {
			// This branch is for external time series arrays, which are intended to be stored in the external tables
			writeCount += timeSeriesValuesAndFlagsTable.write(externalTimeSeriesArrays, persistentExternalTimeSeriesArrays, regionConfig);
			// Comments are written when external comments are visible or in mirror mode, and only
			// if a comments table exists.
			if((externalCommentsVisible || externalTables.isMirror()) && externalTables.getTimeSeriesCommentsTable() != null)
				externalTables.getTimeSeriesCommentsTable().write(externalTimeSeriesArrays, persistentExternalTimeSeriesArrays, regionConfig);
			if(writeExternalEditActions && externalTables.getTimeSeriesManualEditsTable() != null)
				externalTables.getTimeSeriesManualEditsTable().write(externalTimeSeriesArrays, persistentExternalTimeSeriesArrays, regionConfig);
			// Change events for the external arrays are fired here only outside mirror mode.
			if (firingChangeEventsEnabled && ! externalTables.isMirror())
				blobs.fireChangeEvent(TimeSeriesGroup.clasz.newArrayFromMapped(externalTimeSeriesArrays, a -> _lambda$writeUniqueTimeSeries$36((TimeSeriesArray) a)));
		}

		return writeCount;
	}

	/**
	 * Outside mirror mode returns persistentArray unchanged, which may be null. In mirror mode the
	 * array is cleared and refilled from the values table over the written period, so the full
	 * stored content is passed on. If persistentArray is null an empty array is built first;
	 * geometryAndRelationPeriod must then be set, since its start time is read.
	 */
	private TimeSeriesArray<FewsTimeSeriesHeader> getExistingExternalTimeSeriesArray(FewsTimeSeriesHeader header, Period writtenPeriod, TimeSeriesArray<FewsTimeSeriesHeader> persistentArray) throws Exception {
		TimeSeriesArray arrayToStore = persistentArray;
		if(arrayToStore == null && externalTables.isMirror())
			arrayToStore = TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, writtenPeriod, Period.ANY_TIME, Integer.MAX_VALUE,
							runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime());
		if(!externalTables.isMirror())
			return persistentArray;
		arrayToStore.clear(); // mirror must store the complete array
		TimeSeriesValuesAndFlagsTable externalTable = externalTables.getTimeSeriesValuesAndFlagsTable();
		externalTable.read(arrayToStore, writtenPeriod);
		return arrayToStore;
	}

	/**
	 * First pass: for each array set default periods and either validate it straight away (never
	 * saved, shadowing simulated, or nothing to read) or queue a history header for it. Second
	 * pass: load the blobs for all queued headers once, read each old array, merge it into the new
	 * array, and compute its final write period, persistent part and gap values.
	 */
	private void getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate(TimeSeriesArrays arrays,
			WorkflowDescriptor workflowDescriptor, Period[] writePeriods,
			TimeSeriesArray<FewsTimeSeriesHeader>[] oldArrays, TimeSeriesArray<FewsTimeSeriesHeader>[] persistentArrays,
			TimeSeriesArray<FewsTimeSeriesHeader> scalarBufferArray) throws Exception {
		FewsTimeSeriesHeaders viewHeaders = new FewsTimeSeriesHeaders(arrays.size());
		// Marks arrays that got a header in viewHeaders; in the second pass j moves forward only
		// for marked arrays, so j stays aligned with viewHeaders.
		boolean[] arraysForShadowing = new boolean[arrays.size()];
		Period[] mergeablePeriods = new Period[arrays.size()];
		Period[] gapPeriods = new Period[arrays.size()];

		// Loop over all arrays creating the total persistent header and calculating the gaps
		TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
		for (int i = 0, n = arrays.size(); i < n; i++) {
			TimeSeriesArray arrayToStore = arrays.get(i);
			// An empty or unread array keeps its own period as write period, with NEVER mergeable
			// and gap periods.
			writePeriods[i] = arrayToStore.getPeriod();
			mergeablePeriods[i] = Period.NEVER;
			gapPeriods[i] = Period.NEVER;
			if (arrayToStore.isEmpty())
				continue;

			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)arrayToStore.getHeader();

			if (TimeSeriesViewUtils.isNeverSaved(arrayToStore)) {
				if (trimMissingsRegularExternalHistoricalWhenOverwritingMissings
						&& header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL)
					writePeriods[i] = arrayToStore.getNonMissingPeriod();

				if (validatedOnWrite)
					validateOnWrite(arrayToStore, null);
			}
			else {
				// Long.MIN_VALUE stands for no forecast time; the assert below depends on types
				// with an external forecast time never getting it.
				long forecastTimeToRead = header.getTimeSeriesType().hasExternalForecastTime() ? arrayToStore.getForecastTime() : Long.MIN_VALUE;
				Period mergeablePeriod = getMergeableBlobPeriod(header, forecastTimeToRead);
				mergeablePeriods[i] = mergeablePeriod;

				// A simulated or temporary array that shadows the whole mergeable period needs no
				// old values and is validated alone.
				if (header.getTimeSeriesType().isSimulatedOrTemporary() && TimeSeriesViewUtils.isShadowing(arrayToStore, mergeablePeriod)) {
					if (validatedOnWrite)
						validateOnWrite(arrayToStore, null);
				}
				else {
					// find the gap between the new and the existing values that can be bridged
					Period gapToRead = arrayToStore.isCoverage() ? Period.NEVER :
							TimeSeriesViewUtils.getBridgeableGap(arrayToStore.getPeriod(), mergeablePeriod, arrayToStore.getTimeStep(), 10000);
					gapPeriods[i] = gapToRead;

					ValidationRuleSets validationRuleSets = validatedOnWrite ? regionConfig.getValidationRuleSets() : ValidationRuleSets.NONE;
					// A values table forces the only-modified-part mode when the read period is
					// worked out.
					Period readPeriod = TimeSeriesViewUtils.getExistingValuesPeriod(arrayToStore, gapToRead, onlyModifiedPartOfExternalArraysStored || timeSeriesValuesAndFlagsTable != null, validationRuleSets, geometryAndRelationPeriod);
					if (readPeriod == Period.NEVER) {
						if (validatedOnWrite)
							validateOnWrite(arrayToStore, null);
					}
					else {
						assert !header.getTimeSeriesType().hasExternalForecastTime() || (forecastTimeToRead != Long.MIN_VALUE);
						viewHeaders.add(header.createHistoryDescriptor(readPeriod, readPeriod, forecastTimeToRead));
						arraysForShadowing[i] = true;
					}
				}
			}
		}

		// nothing to do anymore
		if (viewHeaders.isEmpty())
			return;

		// calculates blob and cache info and preload
		TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(viewHeaders, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);
		long startNanos = System.nanoTime();
		// The reference count taken here is released in the finally block; the two calls must stay
		// paired.
		TimeSeriesBlob[] viewBlobs = blobs.incrementReferenceCounter(queries);
		try {
			RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(viewBlobs);
			IntSet timeSeriesGroupIdSet = TimeSeriesBlob.getTimeSeriesGroups(viewBlobs);
			boolean finalInCache = blobs.loadWhenNotExceedingCacheSize(viewBlobs, queries, cache);
			TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startNanos);

			// If everything fit in the cache, MAX_VALUE keeps loadNextHeaders from ever running;
			// otherwise -1 makes j=0 exceed it and load the first headers.
			int nextCountDown = finalInCache ? Integer.MAX_VALUE : -1; // to trigger local cache load
			for (int i = 0, n = arrays.size(), j = 0; i < n; i++) {
				if (!arraysForShadowing[i])
					continue;

				TimeSeriesArray arrayToStore = arrays.get(i);
				if (j > nextCountDown) // load the next headers into the cache
					nextCountDown = loadNextHeaders(viewHeaders, j, rowIdSet, timeSeriesGroupIdSet, queries);
				FewsTimeSeriesHeader header = viewHeaders.get(j++);

				// Get the old array within the gap, including deleted and unreliable values
				boolean oldRemoveDeletedOnRead = removeDeletedOnRead;
				boolean oldUnreliablesVisible = unreliablesVisible;
				removeDeletedOnRead = false;
				unreliablesVisible = true;
				TimeSeriesArray oldArray = null;
				try {
					oldArray = privateRead(header, header.getLocation(), header.getQualifierSetId(), workflowDescriptor,
							rowIdSet, timeSeriesGroupIdSet, queries, nextCountDown > j, null, scalarBufferArray, SystemActivityDescriptor.NONE);
				} finally {
					removeDeletedOnRead = oldRemoveDeletedOnRead;
					unreliablesVisible = oldUnreliablesVisible;
				}

				// Only checked when privateRead left at least one needed blob.
				if (neededBlobsSize > 0)
					checkSyncLevelConsistency(header, neededBlobs[0].getSynchLevel());
				if (validatedOnWrite)
					validateOnWrite(arrayToStore, oldArray);
				if (logInfoAboutModifiedPart)
					TimeSeriesViewUtils.compareArraysAndLogInfo(arrayToStore, oldArray);

				// Merge old array within the gap with array to store, only when no workflow descriptor is given,
				// but do not log in case the array is also compared and logged.
				boolean valuesChanged = workflowDescriptor == null && TimeSeriesUtils.mergeNewWithExisting(arrayToStore, oldArray,
						preservePersistentValues, creatorSystemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION,
						preservePersistentFlagsAndComments, preserveExistingValueWhenOverwrittenWithCompletedMissing,
						preserveFlagSourceColumns, activeFlagSourceColumn.getStorageKey(), defaultFlagSource);
				if (valuesChanged && ! logInfoAboutModifiedPart && log.isDebugEnabled()) {
					log.debug("Imported values (marked as original) are changed compared to the previously imported values (also marked as original). " +
							"This can indicate that two external time series are mapped to one internal time series\n" + header.getTimeSeriesGroup() + ' ' +
							arrayToStore.getChangedPeriod(oldArray, Period.ANY_TIME));
				}

				// Calculate write period and store arrays for writing for external time series
				Period gapToRead = gapPeriods[i];
				boolean logWarningOverwriting = defaultSyncLevel != 5
						&& TimeSeriesView.this.validatedOnWrite;
				// Replaces the default write period with one based on the old and new values, the
				// gap and the mergeable period.
				Period writePeriod = TimeSeriesViewUtils.getWritePeriod(arrayToStore, oldArray, gapToRead, mergeablePeriods[i],
						onlyModifiedPartOfExternalArraysStored || timeSeriesValuesAndFlagsTable != null,
						trimMissingsRegularExternalHistoricalWhenOverwritingMissings, systemTime,
						logWarningOverwriting,
						logWarningWhenOverwritingNonMissingWithMissing, runningTaskRunDescriptor);
				writePeriods[i] = writePeriod;
				TimeSeriesSet headerTimeSeriesSet = header.getTimeSeriesSet();
				// Change-only storage applies only to irregular time steps.
				boolean onlyChangesStored = header.getTimeStep() == IrregularTimeStep.INSTANCE
						&& TimeSeriesViewUtils.onlyChangesStored(arrayToStore, onlyModifiedPartOfExternalArraysStored);
				// The stored part over the write period is kept for external tables or change-only
				// writes; writeUniqueTimeSeries passes it to getArray and the external tables.
				if ((timeSeriesValuesAndFlagsTable != null && headerTimeSeriesSet.isExternalHistoricalScalarOrSample()) || onlyChangesStored)
					persistentArrays[i] = oldArray.subArray(writePeriod);

				// Keep the existing values within the gap
				if (gapToRead != Period.NEVER) {
					if (workflowDescriptor == null) {
						oldArrays[i] = oldArray.subArray(gapToRead);
					}
					else {
						oldArrays[i] = privateRead(header.createCopyNewViewPeriod(gapToRead), header.getLocation(),
								header.getQualifierSetId(), null, rowIdSet, timeSeriesGroupIdSet, queries,
								nextCountDown > j, null, scalarBufferArray, SystemActivityDescriptor.NONE);
					}
				}
			}
		} finally {
			// clear blobs
			Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
			neededBlobsSize = 0;
			startNanos = System.nanoTime();
			blobs.clearCache(cache);
			blobs.decrementReferenceCounter(viewBlobs);
			TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startNanos);

		}
	}

	/**
	 * Checks the request and every array, converts them, splits them into batches and writes each
	 * batch with one creation time. Returns the total stored count from all batches. Any failure
	 * during the batch writes comes out as a DataStoreException.
	 */
	public int write(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) throws DataStoreException
	{
		Arguments.require.notNull(arrays);

		// A creator system activity is required, and a given task run must still be running.
		if (creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE)
			throw new IllegalStateException("Creator system activity can not be none for writing");

		if (runningTaskRunDescriptor != TaskRunDescriptor.NONE && !runningTaskRunDescriptor.isRunning())
			throw new IllegalStateException("Can not write time series for a non running task run");

		arrays.forEach(a -> _lambda$write$25(a));

		// Per the exception message, simulated arrays need a running task run.
		if (arrays.anyMatch(a -> _lambda$write$26(a)) && runningTaskRunDescriptor == TaskRunDescriptor.NONE)
			throw new IllegalArgumentException("containsSimulated(arrays) && creatorTaskRunDescriptor == TaskRunDescriptor.NONE");

		// Log active modifiers
		if (arrays.anyMatch(a -> _lambda$write$27(a))) {
			ModifierDescriptor[] descriptors = getModifierDescriptors(FewsTimeSeriesHeaders.getHeaders(arrays));
			if (descriptors.length > 0 && log.isDebugEnabled())
				log.debug("Time series written with have active modifiers on it\n" + TextUtils.join(descriptors, '\n'));
		}

		// Log empty array
		if (log.isDebugEnabled())
			arrays.forEachWhere(a -> a.isEmpty(), a -> _lambda$write$28(a));

		checkThread();
		arrays.forEach(TimeSeriesViewUtils::checkTimeStep);
		arrays.forEach(TimeSeriesViewUtils::checkArrayType);

		// Check belonging to already executed module instance
		if (!allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance)
			arrays.forEach(a -> _lambda$write$29(a));

		arrays.forEach(TimeSeriesViewUtils::checkGeometryLongitudinalProfile);
		arrays.forEach(a -> _lambda$write$30(a));
		arrays.forEach(a -> _lambda$write$31(a));
		arrays.forEach(TimeSeriesViewUtils::freezeExternalForecastTime);
		arrays.forEach(a -> _lambda$write$32(a));
		arrays.forEach(a -> _lambda$write$33(a));
		arrays.forEach(a -> _lambda$write$34(a));

		// conversion, then remove cyclic auto filled time series and invisible parts
		arrays = arrays.convertIfNeeded(TimeSeriesViewUtils::isWriteConversionRequired,
				TimeSeriesViewUtils::applyWriteConversions);
		// Remove cyclic auto filled time series
		arrays = TimeSeriesViewUtils.removeCyclicAutoFilled(arrays);
		arrays = arrays.convertIfNeeded(TimeSeriesViewUtils::containsInvisiblePeriod, TimeSeriesViewUtils::remainVisible);

		arrays.forEach(a -> _lambda$write$35(a));
		TimeSeriesViewUtils.updateWrittenTimeSeriesCount(runningTaskRunDescriptor, arrays);

		arrays.compress();

		// keysBuffer is reused for this split; each resulting batch is written on its own.
		TimeSeriesArrays[] arraysPerBatch = TimeSeriesViewUtils.ensureUniqueTimeSeriesPerBatch(arrays, keysBuffer);

		TimeSeriesArray scalarBufferArray = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
		int writeCount = 0;
		// All batches of one call share this creation time.
		long creationTime = defaultCreationTime == Long.MIN_VALUE ? blobs.newCreationTime() : defaultCreationTime;
		try {
			for(TimeSeriesArrays tsArrays:arraysPerBatch)
				writeCount += writeUniqueTimeSeries(tsArrays, null, scalarBufferArray, creationTime);
		}
		catch (Exception e) {
			// Any exception from a batch, checked or not, is converted.
			throw DataStoreException.convert(e);
		}
		finally {
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBufferArray);
		}
		return writeCount;
	}

}
