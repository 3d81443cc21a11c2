/*
 * Writes batches of time series arrays into the blob store and, for some time series sets, into
 * external values and flags tables. write checks the caller's state and the arrays, applies
 * conversions, splits the result into batches, and passes each batch to writeUniqueTimeSeries with
 * one creation time and one per-thread scalar buffer. For every array that has stored values to
 * merge with, the read-and-merge helper reads those values from reference-counted blobs, validates
 * the new array and merges it into them. It also fills per-index write periods, gap arrays and
 * existing arrays. writeUniqueTimeSeries then sends each array to the blob store, the external
 * tables, or both, and writes to the external tables once per batch. The neededBlobs buffer and
 * the blob cache are instance state that is emptied in a finally block after each read phase.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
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

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {

	private static final Logger log = Logger.getLogger(TimeSeriesView.class);

	/**
	 * Per-thread reusable scalar builder array: write takes it out before the batch loop and puts
	 * it back in a finally block, so a later write on the same thread can reuse it even when
	 * writing throws.
	 */
	private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache();

	private boolean onlyModifiedPartOfExternalArraysStored = true;
	private boolean onlyModifiedPartOfSimulatedArraysStored = false;
	private boolean preservePersistent = false;
	private boolean preserveFlagSourceColumns = true;
	private boolean validatedOnWrite = true;
	private boolean externalCommentsVisible = true;
	private boolean writeExternalEditActions = false;
	private boolean firingChangeEventsEnabled = true;

	/**
	 * Passed to loadWhenNotExceedingCacheSize during the read phase and cleared in that phase's
	 * finally block, so loaded data is never kept from one batch to the next.
	 */
	private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

	/**
	 * Slots 0 to neededBlobsSize-1 are in use. After each read the merge loop checks slot 0's sync
	 * level when the count is positive, and the finally block nulls the used slots and resets the
	 * count.
	 */
	private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
	private int neededBlobsSize = 0;

	private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
	private boolean logInfoAboutModifiedPart = false;
	/**
	 * When false, write checks the arrays' module instance ids against
	 * creatorModuleInstanceDescriptor before anything is stored.
	 */
	private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;

	private final TimeSeriesBlobs blobs;
	private final ExternalTables externalTables;
	private final RegionConfig regionConfig;
	private final SystemActivityDescriptor creatorSystemActivityDescriptor;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
	private final long systemTime;
	private Period geometryAndRelationPeriod = null;

	/**
	 * Long.MIN_VALUE means unset: write then asks the blob store for a new creation time, and
	 * writeUniqueTimeSeries asserts it never receives this value.
	 */
	private long defaultCreationTime = Long.MIN_VALUE;
	/**
	 * Both -1 defaults are passed to getSynchLevel; defaultSyncLevel also decides, by being other
	 * than 5, whether suspicious write actions are logged.
	 */
	private int defaultSyncLevel = -1;
	private int requiredSyncLevel = -1;

	private boolean commitTransaction = false;
	private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;
	private byte defaultFlagSource = 0;

	/**
	 * Returns the sum of the counts returned for each batch. Throws IllegalStateException when
	 * there is no creator activity or the running task run may not be written to, and
	 * IllegalArgumentException when simulated series are written without a running task run.
	 */
	public int write(TimeSeriesArrays arrays) throws DataStoreException {
		Arguments.require.notNull(arrays);
		if (creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE)
			throw new IllegalStateException("Creator system activity can not be none for writing");
		// The mutability rule applies only when the store refuses blobs for completed task runs, a
		// task run is running, and it is not in archive import mode.
		if(!blobs.isAddBlobsForCompletedTaskRunsAllowed() &&
				runningTaskRunDescriptor != TaskRunDescriptor.NONE &&
				!runningTaskRunDescriptor.isArchiveImportMode() &&
				!runningTaskRunDescriptor.isMutable()) {
			throw new IllegalStateException("Can not write time series for a non mutable task run");
		}
		TimeSeriesViewUtils.checkHeaderClasses(arrays);
		if (TimeSeriesViewUtils.containsSimulated(arrays)) {
			if (runningTaskRunDescriptor == TaskRunDescriptor.NONE)
				throw new IllegalArgumentException("containsSimulated(arrays) && creatorTaskRunDescriptor == TaskRunDescriptor.NONE");
		}

		// Modifier descriptors are gathered here only for the debug message; they do not change
		// what is written.
		if (TimeSeriesViewUtils.isModifierGroupAvailable(arrays)) {
			final ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(FewsTimeSeriesHeaders.getHeaders(arrays));
			if (modifierDescriptors.length > 0 && log.isDebugEnabled()) {
				log.debug("Time series written with have active modifiers on it\n" + TextUtils.join(modifierDescriptors, '\n'));
			}
		}
		TimeSeriesViewUtils.logWarningsForWritingEmptyArrays(arrays);
		checkThread();
		TimeSeriesViewUtils.checkTimeSteps(arrays);
		if (!allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance)
			TimeSeriesViewUtils.checkModuleInstanceIds(arrays, creatorModuleInstanceDescriptor);
		TimeSeriesViewUtils.checkGeometryLongitudinalProfiles(arrays);
		TimeSeriesViewUtils.checkAllTimeSeriesAreWritable(arrays, runningTaskRunDescriptor);
		TimeSeriesViewUtils.checkSupportedTimeStamps(arrays, blobs.getSupportedTimeStampPeriod());
		TimeSeriesViewUtils.freezeExternalForecastTimes(arrays);
		TimeSeriesViewUtils.internalizeTimeSeriesGroups(arrays, true, blobs.getTimeSeriesGroups());
		// arrays is reassigned because these calls return the collection that later steps must
		// use; the earlier checks ran on the caller's input.
		arrays = TimeSeriesViewUtils.applyWriteConversions(arrays);
		arrays = TimeSeriesViewUtils.removeCyclicAutoFilled(arrays);
		arrays = TimeSeriesViewUtils.remainVisiblePeriod(arrays);
		TimeSeriesViewUtils.updateValueResolution(arrays);
		TimeSeriesViewUtils.updateWrittenTimeSeriesCount(runningTaskRunDescriptor, arrays);
		arrays.compress();
		// writeUniqueTimeSeries is called once per batch, and its per-index arrays are sized to
		// that batch.
		final TimeSeriesArrays[] batches = TimeSeriesViewUtils.ensureUniqueTimeSeriesPerBatch(arrays);
		final TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
		int timeSeriesWritten = 0;
		// One creation time is shared by every batch of this call.
		long creationTime = defaultCreationTime == Long.MIN_VALUE ? blobs.newCreationTime(): defaultCreationTime;
		try {
			for (final TimeSeriesArrays timeSeriesArrays : batches)
				timeSeriesWritten += writeUniqueTimeSeries(timeSeriesArrays, null, scalarBuilderBuffer, creationTime);
		} finally {
			// Runs even when a batch write throws, so the thread-local buffer is always returned.
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);
		}
		return timeSeriesWritten;
	}

	/**
	 * Empty batches return 0. Each array is routed by the external-table condition below. When a
	 * values-and-flags table exists and at least one array went external, the return value of that
	 * table's write is added to the count.
	 */
	private int writeUniqueTimeSeries(TimeSeriesArrays arrays,
									  WorkflowDescriptor amalgamateWorkflowDescriptor,
									  TimeSeriesArray scalarBuilderBuffer,
									  long creationTime) throws DataStoreException {

		if (arrays.isEmpty())
			return 0;
		// write always resolves the Long.MIN_VALUE sentinel before calling, so it must never
		// arrive here.
		assert creationTime != java.lang.Long.MIN_VALUE;

		// Index i of these three arrays belongs to arrays.get(i). The helper fills them; gap and
		// existing entries stay null where no stored values were read.
		final Period[] writePeriods = new Period[arrays.size()];
		final TimeSeriesArray[] gapArrays = new TimeSeriesArray[arrays.size()];
		final TimeSeriesArray[] existingArrays = new TimeSeriesArray[arrays.size()];

		getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate(
				arrays,
				amalgamateWorkflowDescriptor,
				writePeriods,
				gapArrays,
				existingArrays,
				scalarBuilderBuffer);

		final TimeSeriesValuesAndFlagsTable valuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
		// Built only when a values-and-flags table exists. Both collections grow together, so
		// entry k of the existing collection pairs with entry k of the new one when the tables are
		// written.
		final TimeSeriesArrays externalTimeSeriesArrays = valuesAndFlagsTable == null ? null : new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
		final TimeSeriesArrays existingExternalTimeSeriesArrays = valuesAndFlagsTable == null ? null : new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());

		int timeSeriesWritten = 0;
		for (int i = 0, n = arrays.size(); i < n; i++) {
			// The array actually stored is derived from the input array plus the write period,
			// existing array and gap array found for the same index.
			final TimeSeriesArray array = TimeSeriesViewUtils.getArray(arrays.get(i), writePeriods[i], existingArrays[i], gapArrays[i]);
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			TimeSeriesSet set = header.getTimeSeriesSet();
			// Long.MIN_VALUE in the header means no expiry was given, so the time series set
			// supplies it.
			final long expiryTime = header.getExpiryTime() == Long.MIN_VALUE ? getExpiryTime(set) : header.getExpiryTime();
			int synchLevel = TimeSeriesViewUtils.getSynchLevel(header, defaultSyncLevel, requiredSyncLevel, transactionTimeSeriesHeaders != null && !commitTransaction, runningTaskRunDescriptor);
			final boolean temporary = TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime);
			// A temporary series, or a temporary creator activity, forces the blob-store path and
			// keeps the series out of the external tables.
			final boolean useCacheFiles = temporary || creatorSystemActivityDescriptor.isTemporary();
			//write external or internal time series
			if (externalTables == ExternalTables.NONE || externalTables.isMirror() || valuesAndFlagsTable == null || !set.isExternalHistoricalScalarOrSample() || useCacheFiles) {
				if (privateWriteTimeSeriesArray(array, expiryTime, creationTime, synchLevel, temporary))
					timeSeriesWritten++;
				// Internal-only arrays stop here; only the mirror case with an external, non-cache
				// set continues to the external step.
				if (valuesAndFlagsTable == null || !set.isExternalHistoricalScalarOrSample() || useCacheFiles) {
					if(transactionTimeSeriesHeaders != null)
						addToTransaction(array);
					continue;
				}
			}
			// Empty arrays are skipped for the external step and add nothing to the count or the
			// transaction.
			if (!array.isEmpty()) {
				if(transactionTimeSeriesHeaders != null)
					addToTransaction(array);
				timeSeriesWritten++;
				// nothing needs to be written externally if the DB is a mirror and the current Synch Level is not mirrored
				if (externalTables.isMirror() && !externalTables.isSynchLevelMirrored(synchLevel))
					continue;
				externalTimeSeriesArrays.add(array);
				// Paired with the array just added, so the two collections stay index-aligned.
				existingExternalTimeSeriesArrays.add(getExistingExternalTimeSeriesArray(header, array.getPeriod(), existingArrays[i]));
			}
		}
		// External tables are written once per batch rather than once per array.
		if (valuesAndFlagsTable != null && !externalTimeSeriesArrays.isEmpty()) {
			timeSeriesWritten += valuesAndFlagsTable.write(externalTimeSeriesArrays, existingExternalTimeSeriesArrays);
			// Comments are written when external comments are visible, and always for a mirror.
			if ((externalCommentsVisible || externalTables.isMirror()) && externalTables.getTimeSeriesCommentsTable() != null) {
				externalTables.getTimeSeriesCommentsTable().write(externalTimeSeriesArrays, existingExternalTimeSeriesArrays);
			}
			if (writeExternalEditActions && externalTables.getTimeSeriesManualEditsTable() != null) {
				externalTables.getTimeSeriesManualEditsTable().write(externalTimeSeriesArrays, existingExternalTimeSeriesArrays);
			}
			// Mirrors never fire change events from here.
			if (firingChangeEventsEnabled && !externalTables.isMirror() ) {
				blobs.fireChangeEvent(TimeSeriesViewUtils.getTimeSeriesGroups(externalTimeSeriesArrays));
			}
		}
		return timeSeriesWritten;
	}

	/**
	 * Without a mirror, existingArray is returned as it is, possibly null. With a mirror,
	 * existingArray is reused, or an empty array is created when it is null, which needs
	 * geometryAndRelationPeriod to be set; the array is then cleared and read from the values
	 * table for newArrayPeriod.
	 */
	private TimeSeriesArray getExistingExternalTimeSeriesArray(final FewsTimeSeriesHeader header, final Period newArrayPeriod, TimeSeriesArray existingArray) throws DataStoreException {
		TimeSeriesArray res = existingArray;
		if (res == null && externalTables.isMirror()) {
			res = TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, newArrayPeriod, Period.ANY_TIME, Integer.MAX_VALUE, geometryAndRelationPeriod.getStartTime());
		}

		if (!externalTables.isMirror())
			return existingArray;
		// Drops the values taken from the blob store before the external table is read into the
		// array.
		res.clear();
		externalTables.getTimeSeriesValuesAndFlagsTable().read(res, newArrayPeriod);
		return res;
	}

	/**
	 * Has two phases. First it decides, per array, whether stored values must be read and for
	 * which period. Then it reads those values under blob reference counts, validates, merges and
	 * fills the three output arrays. Indexes that need no read keep the array's own period as
	 * write period, with null gap and existing arrays.
	 */
	private void getWritePeriodsAndGapsAndPreserveManualValuesAndFlagsAndValidate(
			TimeSeriesArrays arrays,
			WorkflowDescriptor amalgamateWorkflowDescriptor,
			Period[] writePeriods,
			TimeSeriesArray[] gapArrays,
			TimeSeriesArray[] existingArrays,
			TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
		// init
		final FewsTimeSeriesHeaders existingValuesHeaders = new FewsTimeSeriesHeaders(arrays.size());
		final boolean[] hasExistingValues = new boolean[arrays.size()];
		Period[] gapPeriods = new Period[arrays.size()];
		Period[] timeMergeableBlobPeriods = new Period[arrays.size()];
		final TimeSeriesValuesAndFlagsTable valuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
		for (int i = 0, n = arrays.size(); i < n; i++) {
			final TimeSeriesArray array = arrays.get(i);
			// Defaults that hold for every index the loop skips.
			writePeriods[i] = array.getPeriod();
			gapPeriods[i] = Period.NEVER;
			timeMergeableBlobPeriods[i] = Period.NEVER;
			// Empty or never-saved arrays need no stored values.
			if (array.isEmpty() || TimeSeriesViewUtils.isNeverSaved(array))
				continue;
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
			// Only external forecasts carry a forecast time into the blob lookup and history
			// header; the assert below relies on this.
			long externalForecastTime = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING? array.getForecastTime() : Long.MIN_VALUE;
			// Irregular series never get a time-mergeable blob, so their mergeable period is
			// NEVER.
			final TimeSeriesBlob timeMergeableBlob =
					header.getTimeStep() == IrregularTimeStep.INSTANCE ? null :
							blobs.getTimeMergeableBlob(
									timeSeriesGroup,
									creatorSystemActivityDescriptor,
									externalForecastTime,
									transactionTimeSeriesHeaders != null);
			final Period mergeableBlobPeriod = timeMergeableBlob == null ? Period.NEVER : timeMergeableBlob.getPeriod();
			if (timeMergeableBlob != null)
				checkSyncLevelConsistency(header, timeMergeableBlob.getSynchLevel());
			timeMergeableBlobPeriods[i] = mergeableBlobPeriod;

			// Simulated or temporary arrays that shadow the mergeable blob's period skip the read
			// and keep a NEVER gap.
			if (header.getTimeSeriesGroup().getTimeSeriesType().isSimulatedOrTemporary() &&
					TimeSeriesViewUtils.isShadowing(array, mergeableBlobPeriod))
				continue;

			//add to reusable history descriptor list
			final Period gapPeriod = array.isCoverage() ? Period.NEVER : TimeSeriesViewUtils.getBridgeableGap(array.getPeriod(), mergeableBlobPeriod, array.getTimeStep(), 10000);
			gapPeriods[i] = gapPeriod;
			//if a module instances validates on write it should use the validation rules and all the data
			ModuleInstanceDescriptor validationModuleInstanceDescriptor = (validatedOnWrite ? getValidationModuleInstanceDescriptor(header):null);
			final Period existingValuesPeriod = TimeSeriesViewUtils.getExistingValuesPeriod(array, gapPeriod, onlyModifiedPartOfExternalArraysStored || valuesAndFlagsTable != null, onlyModifiedPartOfSimulatedArraysStored, validationModuleInstanceDescriptor, regionConfig.getValidationRuleSets(), geometryAndRelationPeriod);
			// No stored values are needed. If validation applies, it still runs, with null as the
			// existing array.
			if (existingValuesPeriod == Period.NEVER) {
				if (validationModuleInstanceDescriptor != null)
					validateOnWrite(array, null);
				continue;
			}
			assert timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING || externalForecastTime != Long.MIN_VALUE;
			// Headers are added in index order only where hasExistingValues is set, so the j
			// counter in the merge loop maps each header back to its index i.
			final FewsTimeSeriesHeader existingValuesHeader = header.createHistoryDescriptor(existingValuesPeriod, existingValuesPeriod, externalForecastTime);
			existingValuesHeaders.add(existingValuesHeader);
			hasExistingValues[i] = true;
		}
		// No reads are needed, so the defaults set above are final.
		if (existingValuesHeaders.isEmpty())
			return;

		// read queries
		final TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(existingValuesHeaders, blobs.getTimeSeriesGroups());
		long start = System.nanoTime();
		// Reference counts are taken before the try, and the finally block releases exactly these
		// blobs even when reading throws.
		final TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
		try {
			final IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
			final IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);

			// load data
			boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cache);
			TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
			// Integer.MAX_VALUE marks everything as loaded. -1 makes the first merge step call
			// loadNextHeaders, which returns the last header index loaded; for example, a result
			// of 3 covers headers 0 to 3 before the next load.
			int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

			// merge
			for (int i = 0, j = 0, n = arrays.size(); i < n; i++) {
				if (!hasExistingValues[i])
					continue;
				final TimeSeriesArray newArray = arrays.get(i);
				if (j > lastLoadedHeaderIndex)
					lastLoadedHeaderIndex = loadNextHeaders(existingValuesHeaders, j, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries);
				final FewsTimeSeriesHeader header = existingValuesHeaders.get_2(j++);
				// j has already been incremented, so the flag tells privateRead whether later
				// headers are already loaded.
				final TimeSeriesArray existingArray = privateRead(header, amalgamateWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, lastLoadedHeaderIndex > j, null, scalarBuilderBuffer, SystemActivityDescriptor.NONE);
				if (neededBlobsSize > 0)
					checkSyncLevelConsistency(header, neededBlobs[0].getSynchLevel());
				if (validatedOnWrite)
					validateOnWrite(newArray, existingArray);
				if (logInfoAboutModifiedPart)
					TimeSeriesViewUtils.compareArraysAndLogInfo(newArray, existingArray);
				// Merging happens only without an amalgamate workflow, which is always the case on
				// the write path, since write passes null.
				if (amalgamateWorkflowDescriptor == null) {
					//only log if needed
					boolean originalOverwrittenWithOriginal = TimeSeriesUtils.mergeNewWithExisting(newArray, existingArray, preservePersistent, preserveFlagSourceColumns, activeFlagSourceColumn.getStorageKey(), defaultFlagSource);
					if (originalOverwrittenWithOriginal && !logInfoAboutModifiedPart && log.isDebugEnabled()) {
						log.debug("Imported values (marked as original) are changed compared to the previously imported values (also marked as original). This can indicate that two external time series are mapped to one internal time series\n" +
								header.getTimeSeriesGroup() + ' ' + newArray.getChangedPeriod(existingArray));
					}
				}
				final Period bridgeableGap = gapPeriods[i];
				//get visible and stored period
				final boolean logWarningSuspiciousWriteAction = defaultSyncLevel != 5 && validatedOnWrite;
				final Period writePeriod = TimeSeriesViewUtils.getWritePeriod(newArray, existingArray, bridgeableGap, timeMergeableBlobPeriods[i], onlyModifiedPartOfExternalArraysStored || valuesAndFlagsTable != null, onlyModifiedPartOfSimulatedArraysStored, systemTime, logWarningSuspiciousWriteAction);
				writePeriods[i] = writePeriod;
				TimeSeriesSet set = header.getTimeSeriesSet();
				boolean irregularAndOnlyChangedStored = header.getTimeStep() == IrregularTimeStep.INSTANCE && TimeSeriesViewUtils.onlyChangesStored(newArray, onlyModifiedPartOfExternalArraysStored, onlyModifiedPartOfSimulatedArraysStored);
				// The existing sub-array is kept for external historical sets (needed later for
				// the external table write) and for irregular arrays where only changes are
				// stored.
				if ((valuesAndFlagsTable != null && set.isExternalHistoricalScalarOrSample()) || irregularAndOnlyChangedStored)
					existingArrays[i] = existingArray.subArray(writePeriod);
				if (bridgeableGap != Period.NEVER) {
					// Without amalgamation the gap comes from the values already read; otherwise a
					// separate read covers the gap period.
					gapArrays[i] = amalgamateWorkflowDescriptor == null ? existingArray.subArray(bridgeableGap) : privateRead(header.createCopyNewViewPeriod(bridgeableGap), null, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, lastLoadedHeaderIndex > j, null, scalarBuilderBuffer, SystemActivityDescriptor.NONE);
				}
			}
		} finally {
			// Always resets the needed-blob slots, clears the cache and releases the reference
			// counts, and logs how long this cleanup took.
			Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
			neededBlobsSize = 0;
			start = System.nanoTime();
			blobs.clearCache(cache);
			blobs.decrementReferenceCounter(referencedBlobs);
			TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
		}
	}
}
