/*
 * Runs configured validation rule sets over time series arrays and writes arrays into the blob
 * store as one or more blobs. A write checks that a simulated series may be written and registers
 * its module run. It then splits the array by byte size and either merges it into an existing
 * cancelable blob or adds new blobs. Public validate checks headers, applies write conversions and
 * borrows a per-thread buffer. It then calls privateValidate, which pins the blobs holding
 * validation history, prefixes each array with that history and copies the resulting flags back to
 * the caller's arrays. The cache, the descriptors and the sync and expiry defaults are state
 * shared by these paths.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Map;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Per-thread reusable array: validate takes it with getBuffer and hands it back in its finally
	 * block, so the buffer is returned to the thread even when validation throws.
	 */
	private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>>();

	private boolean temporaryAlwaysVisible = false;
	private boolean firingChangeEventsEnabled = true;
	/**
	 * Passed to loadWhenNotExceedingCacheSize during privateValidate and emptied through
	 * clearCache when each pass ends.
	 */
	private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
	/**
	 * Stays null unless transaction headers are set; whether it is non-null is passed to
	 * getSynchLevel when deriving the current sync level.
	 */
	private Map<QuadKey<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Long>, FewsTimeSeriesHeader> transactionTimeSeriesHeaders = null;
	private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
	private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;

	private final TaskRunDescriptors taskRunDescriptors;
	private final TimeSeriesBlobs blobs;
	private final TimeSeriesHeaderFactory headerFactory;
	private final ValidationController validationController = new ValidationController();
	private final RegionConfig regionConfig;
	private final SystemActivityDescriptor creatorSystemActivityDescriptor;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
	private Period geometryAndRelationPeriod = null;
	private final ModuleRunDescriptors moduleRunDescriptors;
	/**
	 * While this is above zero, checkSyncLevelConsistency returns without any check or warning.
	 */
	private int amalgamateBlobsRead = 0;
	/**
	 * Long.MIN_VALUE means unset, so getExpiryTimeSpanMillis moves on to its next source.
	 */
	private long defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
	/**
	 * Both levels start at -1 and reach getSynchLevel only as arguments alongside the header.
	 */
	private int defaultSyncLevel = -1;
	private int requiredSyncLevel = -1;

	/**
	 * Logs a warning only when the level derived by getSynchLevel differs from newSyncLevel and
	 * none of the exemptions below applies. Example: a derived 2 and a new 1 on a non-simulated,
	 * non-grid series outside archive integration reaches the warning.
	 */
	private void checkSyncLevelConsistency(final FewsTimeSeriesHeader header, final int newSyncLevel) {
		if (this.creatorSystemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION) {
			return;
		}
		if (this.amalgamateBlobsRead > 0) {
			return;
		}
		TimeSeriesType timeSeriesType = header.getTimeSeriesType();
		if (timeSeriesType.isTemporary()) {
			return;
		}
		int synchLevel = TimeSeriesViewUtils.getSynchLevel(header, this.defaultSyncLevel, this.requiredSyncLevel, this.transactionTimeSeriesHeaders != null, this.runningTaskRunDescriptor);
		if (newSyncLevel == synchLevel) {
			return;
		}
		// Levels 5, 99 and 90 on the derived side, and 90 or 5 on the new side, are exempt from
		// the check.
		if (synchLevel == 5) {
			return;
		}
		if (synchLevel == 99) {
			return;
		}
		if (synchLevel == 90) {
			return;
		}
		if (newSyncLevel == 90) {
			return;
		}
		if (newSyncLevel == 5) {
			return;
		}
		// A new level of 1 is accepted for simulated series, and a new level of 0 for external
		// ones.
		if (newSyncLevel == 1 && timeSeriesType.isSimulated()) {
			return;
		}
		if (newSyncLevel == 0 && timeSeriesType.isExternal()) {
			return;
		}
		// A derived level of 9 is exempt only while the running task has a what-if scenario.
		if (synchLevel == 9 && this.runningTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) {
			return;
		}
		// Grid series may switch to level 0 or 1 without a warning.
		if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.GRID && (newSyncLevel == 0 || newSyncLevel == 1)) {
			return;
		}
		log.warn("Config.Warn: Do not overwrite time series with an other sync level than before ( %d and %d)%s", synchLevel, newSyncLevel, header.getTimeSeriesGroup());
	}


	/**
	 * Returns false when the writability check fails or the array is empty, otherwise true. The
	 * module run is registered before the empty check, so an empty simulated write still records
	 * the run.
	 */
	private boolean privateWriteTimeSeriesArray(TimeSeriesArray<FewsTimeSeriesHeader> array, long expiryTime, long creationTime, int synchLevel, boolean isDummyRun) throws DataStoreException {
		FewsTimeSeriesHeader header = array.getHeader();
		TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		TimeSeriesType type = header.getTimeSeriesType();
		// Only types with an external forecast time carry the array's forecast time; all others
		// use Long.MIN_VALUE as the forecast key for the cancelable blob lookup.
		long forecastTime = type.hasExternalForecastTime() ? array.getForecastTime() : Long.MIN_VALUE;
		assert !type.hasExternalForecastTime() || array.isEmpty() || (forecastTime != Long.MIN_VALUE);
		if (!checkModuleInstanceDescriptorIsWritable(header)) {
			return false;
		}
		if (timeSeriesSet.getTimeSeriesType().isSimulated()) {
			this.moduleRunDescriptors.addIfAbsent(this.runningTaskRunDescriptor, header.getModuleInstanceDescriptor(), header.getEnsembleMember().asList(), null, isDummyRun);
		}
		if (array.isEmpty()) {
			return false;
		}
		array.setRequiredGeometry(header.getGeometry());
		// The two byte limits are fixed; the second one is 0 when the store lacks segmented gzip
		// blobs. More than one returned array means the write is split.
		TimeSeriesArray[] splitArrays = TimeSeriesUtils.ensureMaxByteSize(array, 262144L,
				this.blobs.isSegmentedBlobAndGzSupported() ? 3407872L : 0L);

		// -1 is used when no task is running; otherwise the index comes from TaskRunTime.
		int partitionIndex = this.runningTaskRunDescriptor == TaskRunDescriptor.NONE ? -1 : TaskRunTime.getPartitionIndex();
		// Merging is tried only when the array was not split.
		if (splitArrays.length == 1) {
			TimeSeriesBlob cancelableBlob = this.blobs.getCancelableBlob(header.getResolvedTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember(), forecastTime, this.creatorSystemActivityDescriptor);
			if (cancelableBlob != null && this.isTimeMergeable(cancelableBlob)) {
				TimeSeriesArray mergedArray = TimeSeriesViewUtils.mergeTimesBlobs(array, cancelableBlob, this.creatorSystemActivityDescriptor, this.blobs, this.runningTaskRunDescriptor);
				if (mergedArray != null) {
					// When merging, keep the latest expiry and creation time of both
					long mergedExpiryTime = Math.max(expiryTime, cancelableBlob.getExpiryTime());
					long mergedCreationTime = Math.max(creationTime, cancelableBlob.getCreationTime());
					// A level of 9 takes over the existing blob's level; for example a new 9 over
					// a stored 3 gives 3, while a new 4 stays 4.
					int mergedSynchLevel = synchLevel == 9 ? cancelableBlob.getSynchLevel() : synchLevel;
					// The merged blob keeps the cancelable blob's ensemble members rather than the
					// header's member.
					TimeSeriesBlob blob = new TimeSeriesBlob(this.creatorSystemActivityDescriptor, this.blobs.newBlobId(this.creatorSystemActivityDescriptor), this.runningTaskRunDescriptor, partitionIndex, mergedArray,
							header.getResolvedTimeSeriesGroup(), header.getModuleInstanceDescriptor(), cancelableBlob.getEnsembleMembers(), mergedCreationTime, mergedExpiryTime, mergedSynchLevel, this.blobs.isSegmentedBlobAndGzSupported());
					ElapsedTime time = ElapsedTime.start();
					// The cancelable blob is passed as the one being replaced. If add returns
					// false, the code falls through and writes the unmerged array as new blobs.
					boolean add = this.blobs.add(blob, cancelableBlob, false, this.firingChangeEventsEnabled);
					TimeSeriesViewUtils.logDataStoreAccessTime(this.runningTaskRunDescriptor, time);
					if (add) {
						return true;
					}
				}
			}
		}
		// The ensemble is registered once and shared by every split piece.
		Ensemble ensemble = this.blobs.getEnsembles().addIfAbsent(header.getEnsembleMember().asList());
		for (TimeSeriesArray splitArray : splitArrays) {
			assert !type.hasExternalForecastTime() || splitArray.getForecastTime() == forecastTime;
			// Pieces whose header has no resolved group are not stored, yet the method still
			// returns true.
			if (header.getResolvedTimeSeriesGroup() != null) {
				TimeSeriesBlob blob = new TimeSeriesBlob(this.creatorSystemActivityDescriptor, this.blobs.newBlobId(this.creatorSystemActivityDescriptor), this.runningTaskRunDescriptor, partitionIndex, splitArray, header.getResolvedTimeSeriesGroup(),
						header.getModuleInstanceDescriptor(), ensemble, creationTime, expiryTime, synchLevel, this.blobs.isSegmentedBlobAndGzSupported());
				ElapsedTime time = ElapsedTime.start();
				this.blobs.getCancelableBlob(header.getResolvedTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember(), forecastTime, this.creatorSystemActivityDescriptor);
				// The third argument is true when the array was split into more than one piece.
				boolean add = this.blobs.add(blob, null, splitArrays.length > 1, this.firingChangeEventsEnabled);
				assert add;
				TimeSeriesViewUtils.logDataStoreAccessTime(this.runningTaskRunDescriptor, time);
			}
		}
		return true;
	}

	/**
	 * Combines startTime with the resolved span through MathUtils.inc. When no span is found, the
	 * run time's default expiry for simulated or non-simulated data is returned instead.
	 */
	private long getExpiryTime(TimeSeriesSet set, int synchLevel, long startTime) {
		long expiryTimeSpanMillis = this.getExpiryTimeSpanMillis(set, synchLevel);
		if (expiryTimeSpanMillis != Long.MIN_VALUE) {
			return MathUtils.inc(startTime, expiryTimeSpanMillis);
		}
		return this.runningTaskRunDescriptor.getRunTime().getDefaultExpiryTime(set.getTimeSeriesType().isSimulated());
	}

	/**
	 * Sources are tried in order: the set's own span, then one day for level 9 when temporary
	 * blobs are not saved, then this view's default, then the store default when no task runs.
	 * Example: with no set span, level 9 and temporary blobs not saved, the result is 86400000
	 * even if a view default exists. Long.MIN_VALUE tells getExpiryTime to use the run time
	 * default.
	 */
	private long getExpiryTimeSpanMillis(TimeSeriesSet set, int synchLevel) {
		if (set.getExpiryTimeSpanMillis() != Long.MIN_VALUE) {
			return set.getExpiryTimeSpanMillis();
		}
		if (synchLevel == 9 && !this.blobs.isSavingTemporaryBlobs()) {
			// one day
			return 86400000L;
		}
		if (this.defaultExpiryTimeSpanMillis != Long.MIN_VALUE) {
			return this.defaultExpiryTimeSpanMillis;
		}
		if (this.runningTaskRunDescriptor == TaskRunDescriptor.NONE) {
			return this.blobs.getDefaultExpiryTimeSpanMillis();
		}
		return Long.MIN_VALUE;
	}

	/**
	 * Non-simulated series are always writable. A simulated series for a different module instance
	 * needs the allow flag. It must then belong to an executed module instance, or dummy module
	 * runs must be allowed.
	 */
	private boolean checkModuleInstanceDescriptorIsWritable(final FewsTimeSeriesHeader header) {
		if (!header.getTimeSeriesType().isSimulated()) {
			return true;
		}
		ModuleInstanceDescriptor moduleInstanceDescriptor = header.getModuleInstanceDescriptor();
		if (this.creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE && moduleInstanceDescriptor != this.creatorModuleInstanceDescriptor) {
			if (!this.allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance) {
				log.error("Config.Error: Module instance %s can only write simulated data for it's own module instance id or for a time series that is already been written in the running task %n%s", this.creatorModuleInstanceDescriptor.getId(), header);
				return false;
			}
			log.debug("LocalDataStore.Debug: Module instance %s is writing simulated data for an other module instance id%n%s", this.creatorModuleInstanceDescriptor.getId(), header);
		}
		if (this.isExecuted(moduleInstanceDescriptor)) {
			return true;
		}
		if (!this.allowDummyModuleRuns) {
			// With no creator module instance, the rejection is reported as a what-if scenario
			// error rather than a wrong running module instance.
			if (this.creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
				log.error("Config.Error: Simulated data can not be changed in a what-if scenario %s", moduleInstanceDescriptor);
				return false;
			}
			log.error("Config.Error: Simulated data should be written for running module instance %s instead of running %s", moduleInstanceDescriptor, this.creatorModuleInstanceDescriptor.getId());
			return false;
		}
		log.debug("LocalDataStore.Debug: Dummy module run added for %s%n", moduleInstanceDescriptor);
		return true;
	}

	/**
	 * True for the creator itself, including the case where both are NONE. With no creator, any
	 * other descriptor is not executed; otherwise the run time is asked by persistent id.
	 */
	private boolean isExecuted(final ModuleInstanceDescriptor descriptor) {
		if (descriptor == this.creatorModuleInstanceDescriptor) {
			return true;
		}
		if (this.creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
			return false;
		}
		return this.runningTaskRunDescriptor.getRunTime().isModuleExecuted(descriptor.getPersistentId());
	}

	/**
	 * Wraps the single array in a TimeSeriesArrays so both overloads share one path.
	 */
	public void validate(final TimeSeriesArray<FewsTimeSeriesHeader> array, final boolean isFinal) throws DataStoreException {
		validate(new TimeSeriesArrays<FewsTimeSeriesHeader>(array), isFinal);
	}

	public void validate(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final boolean isFinal) throws DataStoreException {
		Arguments.require.notNull(arrays);
		this.checkThread();
		if (!FewsTimeSeriesHeader.class.isAssignableFrom(arrays.getHeaderClass())) {
			throw new IllegalArgumentException(String.format("The arrays.getKeyClass should equals FewsTimeSeriesHeader and not %s", arrays.getHeaderClass()));
		}
		// The time step check and the per-array step run before compress, so they see every array
		// as passed in.
		arrays.forEach(TimeSeriesViewUtils::checkTimeStep);
		arrays.forEach(array -> _lambda$validate$46((TimeSeriesArray) array));
		arrays.compress();
		// The periods are taken before conversion so they can be restored after validation, which
		// may extend arrays with history.
		Period[] periods = arrays.getPeriods();
		// convertIfNeeded may return the same container. In that case flags were set directly on
		// the caller's arrays and the copy-back loop is skipped.
		TimeSeriesArrays convertedArrays = arrays.convertIfNeeded(TimeSeriesViewUtils::isWriteConversionRequired, TimeSeriesViewUtils::applyWriteConversions);
		TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
		try {
			this.privateValidate(convertedArrays, isFinal, false, buffer);
		} catch (Exception e) {
			// Any failure during validation is converted to a DataStoreException, and the finally
			// block still hands the buffer back.
			throw DataStoreException.convert(e);
		} finally {
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
		}
		convertedArrays.remainPeriods(periods);
		if (arrays == convertedArrays) {
			return;
		}
		// Flags are copied by position from each converted array to its original; the asserts
		// require both to have the same size and time span.
		int size = arrays.size();
		for (int index = 0; index < size; index++) {
			TimeSeriesArray convertedArray = (TimeSeriesArray) convertedArrays.get(index);
			TimeSeriesArray originalArray = arrays.get(index);
			if (convertedArray != originalArray) {
				assert convertedArray.size() == originalArray.size();
				assert convertedArray.isEmpty() || convertedArray.getStartTime() == originalArray.getStartTime();
				assert convertedArray.isEmpty() || convertedArray.getEndTime() == originalArray.getEndTime();
				TimeSeriesUtils.copyFlags(convertedArray, 0, originalArray, 0, originalArray.size());
			}
		}
	}

	/**
	 * Without validation history headers, each array is validated through the lambda alone.
	 * Otherwise the matching blobs are pinned by reference count for the whole loop. They are
	 * released, and the cache cleared, in the finally block.
	 */
	private void privateValidate(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final boolean isFinal, final boolean isPartial, final TimeSeriesArray<TimeSeriesHeader> existingArray) throws Exception {
		FewsTimeSeriesHeaders validationHistoryHeaders = this.getValidationHistoryHeaders(arrays);
		if (validationHistoryHeaders == null) {
			arrays.forEach(array -> _lambda$privateValidate$47(isFinal, isPartial, existingArray, (TimeSeriesArray) array));
			return;
		}
		TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(validationHistoryHeaders, this.headerFactory.getExternalWhatIfTaskRunDescriptor(), this.temporaryAlwaysVisible, this.taskRunDescriptors.containsAnyFromArchive());
		ElapsedTime time = ElapsedTime.start();
		TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(timeSeriesQueries);
		try {
			RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(blobs);
			IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);
			boolean loadWhenNotExceedingCacheSize = this.blobs.loadWhenNotExceedingCacheSize(blobs, timeSeriesQueries, this.cache);
			TimeSeriesViewUtils.logDataStoreAccessTime(this.runningTaskRunDescriptor, time);
			// Integer.MAX_VALUE when everything fit in the cache, so loadNextHeaders is never
			// called. Otherwise -1 makes the first iteration load.
			int loadedUpTo = loadWhenNotExceedingCacheSize ? Integer.MAX_VALUE : -1;
			int headerIndex = 0;
			int size = arrays.size();
			for (int arrayIndex = 0; arrayIndex < size; arrayIndex++) {
				TimeSeriesArray timeSeriesArray = arrays.get(arrayIndex);
				if (headerIndex > loadedUpTo) {
					loadedUpTo = this.loadNextHeaders(validationHistoryHeaders, headerIndex, rowIdSet, timeSeriesGroups, timeSeriesQueries);
				}
				// The header index advances only when the current history header's group matches
				// the array's group and it is not the last header. For example, with three headers
				// the index stops at 2.
				if (headerIndex < validationHistoryHeaders.size() - 1 && validationHistoryHeaders.get(headerIndex).getTimeSeriesGroup() == ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTimeSeriesGroup()) {
					headerIndex++;
				}
				// Empty arrays are skipped after the index update, so they still keep the header
				// index aligned with the array order.
				if (timeSeriesArray.isEmpty()) {
					continue;
				}
				this.validate(timeSeriesArray, rowIdSet, timeSeriesGroups, timeSeriesQueries, isFinal, isPartial, existingArray);
			}
		} finally {
			ElapsedTime cleanupTime = ElapsedTime.start();
			this.blobs.clearCache(this.cache);
			this.blobs.decrementReferenceCounter(blobs);
			TimeSeriesViewUtils.logDataStoreAccessTime(this.runningTaskRunDescriptor, cleanupTime);
		}
	}

	/**
	 * True when at least one rule set matches the header within geometryAndRelationPeriod.
	 */
	public boolean isAnyValidationRuleSetApplicable(final FewsTimeSeriesHeader header) {
		return this.regionConfig.getValidationRuleSets().getAll(header, this.geometryAndRelationPeriod).length > 0;
	}

	/**
	 * Coverage and empty arrays are not validated. Stored history is merged in before the rule
	 * sets run; the asserts require it to be non-empty and to end at or before the array's start.
	 * The array is then cut back to its own period, so history values do not remain.
	 */
	private void validate(final TimeSeriesArray<FewsTimeSeriesHeader> array,
	                      final RowIdSet rowIdSet,
	                      final IntSet timeSeriesGroups,
	                      final TimeSeriesQueries timeSeriesQueries,
	                      final boolean isFinal,
	                      final boolean isPartial,
	                      final TimeSeriesArray<TimeSeriesHeader> existingArray) throws Exception {
		if (array.isCoverage()) {
			return;
		}
		if (array.isEmpty()) {
			return;
		}
		ElapsedTime time = ElapsedTime.start();
		TimeSeriesArray validationHistoryArray = this.getValidationHistoryArray(array, rowIdSet, timeSeriesGroups, timeSeriesQueries, false, existingArray);
		Period period;
		if (validationHistoryArray == null) {
			period = null;
		} else {
			period = array.getPeriod();
			assert !validationHistoryArray.isEmpty();
			assert validationHistoryArray.getEndTime() <= period.getStartTime();
			array.putAll(validationHistoryArray);
		}
		for (ValidationRuleSet ruleSet : this.regionConfig.getValidationRuleSets().getAll(array.getHeader(), this.geometryAndRelationPeriod)) {
			log.debug("apply validation rule set :%s", ruleSet);
			this.validationController.validate(ruleSet, array, null, array.getHeader(), isFinal, isPartial);
		}
		// Validation time is added to the run time only while a task is running.
		if (this.runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
			this.runningTaskRunDescriptor.getRunTime().incrementPrimaryValidationRunTime(time);
		}
		if (period != null) {
			array.remainPeriod(period);
		}
	}

	/**
	 * Works like the private validate, but its history comes from existingArray, limited to the
	 * period the rule sets require. A null existingArray gives Period.NEVER, so no history is
	 * added and the period is not restored. Rule sets always run with isFinal true and isPartial
	 * false, and an interrupt check comes before each rule set.
	 */
	private void validateOnWrite(final TimeSeriesArray<FewsTimeSeriesHeader> array, final TimeSeriesArray<FewsTimeSeriesHeader> existingArray) {
		if (array.isCoverage()) {
			return;
		}
		if (array.isEmpty()) {
			return;
		}
		ElapsedTime time = ElapsedTime.start();
		FewsTimeSeriesHeader header = array.getHeader();
		Period requiredPeriod = existingArray == null ? Period.NEVER : this.regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(header, array.getStartTime(), this.geometryAndRelationPeriod);
		Period arrayPeriod;
		if (requiredPeriod == Period.NEVER) {
			arrayPeriod = null;
		} else {
			arrayPeriod = array.getPeriod();
			array.put(existingArray, requiredPeriod);
		}
		for (ValidationRuleSet ruleSet : this.regionConfig.getValidationRuleSets().getAll(header, this.geometryAndRelationPeriod)) {
			log.debug("apply validation rule set :%s", ruleSet);
			ThreadUtils.checkInterrupted();
			this.validationController.validate(ruleSet, array, existingArray, header, true, false);
		}
		if (this.runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
			this.runningTaskRunDescriptor.getRunTime().incrementPrimaryValidationRunTime(time);
		}
		if (arrayPeriod != null) {
			array.remainPeriod(arrayPeriod);
		}
	}

}
