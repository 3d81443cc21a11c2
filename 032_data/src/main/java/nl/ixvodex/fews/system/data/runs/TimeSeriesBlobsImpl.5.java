/*
 * Keeps the in-memory side of time series blob storage: new modifier blobs wait in an unsaved set
 * until a memory or count limit forces a flush, and per-group indices answer lookups for keys,
 * counts, ensemble members and module instances. Lookups combine row ids from the storage object
 * with the row ids of still-unsaved blobs, so results include data not yet flushed. Every method
 * that asserts the lock expects the caller to hold it. Blobs handed out by
 * incrementReferenceCounter must be released with decrementReferenceCounter, as both
 * updateSynchLevel methods do in a finally block. The module instance lookup caches its last
 * answer in a group of fields keyed on its inputs and memoryIndexVersion.
 */
package nl.ixvodex.fews.system.data.runs;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.IntConsumer;
import nl.ixvodex.util.output.DoubleOutput;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

final class TimeSeriesBlobsImpl implements MemorySizeProvider {

	/**
	 * Used for modifiers over ANY_TIME; its end time is floored to whole seconds like the start of
	 * other modifier periods.
	 */
	private static final Period FLOORED_MAX_DATABASE_PERIOD = new Period(Period.MAX_DATABASE_PERIOD.getStartTime(), DateUtils.floorTimeToWholeSeconds(Period.MAX_DATABASE_PERIOD.getEndTime()));

	/**
	 * Part of the module instance cache key: a cached result is reused only while this still
	 * equals lastModuleInstanceMemoryIndexVersion.
	 */
	private long memoryIndexVersion = 0;

	/**
	 * The property is in megabytes; the 1024L factors make the product a long, so the default of
	 * 10 gives 10485760 bytes without int overflow.
	 */
	private long unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1024L * 1024L;
	private final TimeSeriesBlobsStorage storage;
	private final TaskRunDescriptors taskRunDescriptors;
	/**
	 * A LinkedHashSet, so scans over unsaved blobs run in insertion order.
	 */
	private final Set<TimeSeriesBlob> unsavedBlobs = new LinkedHashSet<>();
	/**
	 * Looked up by the row id that an index reports as the last one for a time series.
	 */
	private final LongMap<TimeSeriesBlob> referencedBlobs = new LongMap<>();
	/**
	 * Indexed by TimeSeriesGroup.getIndex(); slots can be null, which hasIndex and forEachNonNull
	 * account for.
	 */
	private final SparseArray<TimeSeriesIndex> indices = TimeSeriesIndex.clasz.newSparseArray(0);
	private long unsavedBlobsMemorySize = 0;

	/**
	 * Remembered between addModifier calls; a switch to a different descriptor triggers the merge
	 * of parameters, qualifiers and locations.
	 */
	@Nullable
	private ModifierDescriptor lastWrittenModifier = null;

	private final ModuleInstanceIds moduleInstanceIds = new ModuleInstanceIds(100);
	/**
	 * Fields from here to the end of the list form the cache of getModuleInstanceDescriptors: the
	 * inputs of the last call and its result.
	 */
	@Nullable private ModuleInstanceDescriptors lastModuleInstanceDescriptors = null;
	private TimeSeriesIndex[] lastModuleInstanceIndices = TimeSeriesIndex.clasz.emptyArray();
	@Nullable private String lastModuleInstanceEnsembleId = null;
	private boolean lastModuleInstanceOnlyLast = false;
	private long lastModuleInstanceMemoryIndexVersion = -1;
	@Nullable private ModuleInstanceDescriptors resLastModuleInstanceDescriptors = null;
	/**
	 * Null means not yet computed for the current cache entry; it is reset whenever the cache is
	 * refilled.
	 */
	@Nullable private Boolean lastModuleInstanceValidForAllEnsembleMembers = null;

	/**
	 * Creates and registers a new in-memory blob for one modifier on one time series and returns
	 * it with its reference counter already raised, so the caller owns one reference.
	 */
	TimeSeriesBlob addModifier(ModifierDescriptor writtenModifier, TimeSeriesGroup modifierTimeSeriesGroup, @Nullable String locationId, EnsembleMember ensembleMember, long creationTime, TimeSeriesModifier modifier, TimeSeriesGroupsEvent event) throws Exception {
		assert lock.isHeldByCurrentThread();

		// Over the memory limit a flush comes first; only otherwise is a change of modifier
		// handled by merging, with a flush only when more than 1000 blobs are unsaved.
		if (unsavedBlobsMemorySize > unsavedBlobsMaxMemorySizeBeforeFlush) {
			flush(false, null);
		} else if (lastWrittenModifier != null && lastWrittenModifier != writtenModifier) {
			mergeParameters(null, null, null, Long.MIN_VALUE);
			mergeQualifiers(null, null, null, Long.MIN_VALUE);
			mergeLocations(null, null, null, Long.MIN_VALUE);

			// Cleared so the merges are not repeated; it is set again to writtenModifier at the
			// end of this method.
			lastWrittenModifier = null;

			if (unsavedBlobs.size() > 1000)
				flush(false, null);
		}

		final TimeSeriesIndex modifierIndex = modifierTimeSeriesGroup.isResolved() ? getIndex(modifierTimeSeriesGroup) : null;
		// The last stored blob for this location and ensemble member, or null when the group is
		// unresolved, has no index or its index is empty.
		final TimeSeriesBlob newForTimeSeries = modifierIndex == null || modifierIndex.isEmpty() ? null : referencedBlobs.get(modifierIndex.getLastRowId(locationId, ensembleMember.asList(), moduleInstanceIds));

		ExceptionUtils.illegalStateWhen(newForTimeSeries != null && newForTimeSeries.getModifierDescriptor() == writtenModifier, "It is not allowed to add two time series modifiers for the same time series and modifier descriptor");

		final SystemActivityDescriptor writtenSystemActivity = writtenModifier.getSystemActivityDescriptor();
		// Partition index stays -1 when no task run descriptor exists for the system activity.
		final short partitionIndex = taskRunDescriptors.get(writtenSystemActivity) == null ? -1 : TaskRunTime.getPartitionIndex();

		final Period modifierPeriod = modifier.getPeriod();
		// Other periods are widened to whole seconds: start 10:00:00.400 floors to 10:00:00 and
		// end 10:00:05.200 ceils to 10:00:06.
		final Period modifierRoundedPeriod = modifierPeriod == Period.ANY_TIME ? FLOORED_MAX_DATABASE_PERIOD : addUnflushedPeriodIfAbsent(new Period(DateUtils.floorTimeToWholeSeconds(modifierPeriod.getStartTime()), DateUtils.ceilTimeToWholeSeconds(modifierPeriod.getEndTime())));
		// The main member shares Ensemble.ONLY_MAIN; other members go through the storage's
		// ensemble collection via addIfAbsent.
		final Ensemble writtenEnsemble = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : storage.getEnsembles().addIfAbsent(new Ensemble(ensembleMember));
		int writtenBlobId = newBlobId(writtenSystemActivity);
		final TimeSeriesBlob newBlob = new TimeSeriesBlob(writtenSystemActivity, writtenBlobId, TaskRunDescriptor.NONE, partitionIndex, writtenModifier, modifier, modifierRoundedPeriod, modifierTimeSeriesGroup, locationId, writtenEnsemble, creationTime);

		keepNewBlobInMemory(newBlob, event);
		newBlob.incrementReferenceCounter(lock);
		lastWrittenModifier = writtenModifier;

		return newBlob;
	}

	/**
	 * Sets a new synch level on all blobs of the given modifiers; blobs are held by reference
	 * count for the whole update and released in the finally block.
	 */
	void updateSynchLevel(ModifierDescriptor[] modifiers, final int newValue) throws Exception {
		assert lock.isHeldByCurrentThread();

		final TimeSeriesBlob[] modifierBlobs = incrementReferenceCounter(modifiers);
		try {
			for (final TimeSeriesBlob modifierBlob : modifierBlobs) {
				final int prevValue = modifierBlob.getSynchLevel();
				if (modifierBlob.getSynchLevel() != newValue) {

					modifierBlob.setSynchLevel(newValue);
					// The row index file is appended only when the level leaves 98 on a saved blob
					// whose group type is not temporary.
					if (prevValue == 98
							&& modifierBlob.isSaved()
							&& !modifierBlob.getTimeSeriesGroup().getTimeSeriesType().isTemporary())
						storage.appendRowIndexFile(new TimeSeriesBlob[]{modifierBlob});
				}
			}
			// Handled per system activity so each group needs one call for its existing modifier
			// id sets.
			TimeSeriesBlob.clasz.groupBy(modifierBlobs, TimeSeriesBlob::getSystemActivityDescriptor, (systemActivityModifierBlobs) -> {
				SystemActivityMap<ModifierIdSet> existingModifierIdSets = storage.gerExistingModifierIdSets(systemActivityModifierBlobs);
				for (short i = 0; i < systemActivityModifierBlobs.length; i++) {
					final TimeSeriesBlob modifierBlob = systemActivityModifierBlobs[i];
					ModifierIdSet modifierIdSet = existingModifierIdSets.get(modifierBlob.getSystemActivityDescriptor());
					// Only blobs whose modifier id is not yet in the existing set are handled.
					if (modifierIdSet == null || !modifierIdSet.contains(modifierBlob.getModifierId())) {
						// When nothing is pending and more than 100 blobs follow, e.g. at i = 0 in
						// a group of 250, this blob becomes pending, the remaining 249 row ids are
						// passed to getRowIds in one call, and the loop stops.
						if (storage.getPendingModifiers().isEmpty() && systemActivityModifierBlobs.length - i > 100) {
							storage.getPendingModifiers().add(modifierBlob);
							getRowIds(new RowIdSet(Arrays.stream(systemActivityModifierBlobs, i + 1, systemActivityModifierBlobs.length).mapToLong(TimeSeriesBlob::getRowId)), new TimeSeriesQueries(TimeSeriesModifiers.ALL_ONLY_MAX_SYNCH_LEVEL, Ensembles.ALL_ONLY_MAIN)); // add em all
							break;
						}
						setModifierSynchLevel(modifierBlob, newValue);
					}
				}
			});
		} finally {
			decrementReferenceCounter(modifierBlobs);
		}
	}

	/**
	 * Sets the level and, only when it reaches TimeSeriesGroup.MAX_SYNCH_LEVEL, appends the blob
	 * to the row index file.
	 */
	private void setModifierSynchLevel(TimeSeriesBlob modifierBlob, int newValue) throws Exception {
		modifierBlob.setSynchLevel(newValue);
		if (newValue == TimeSeriesGroup.MAX_SYNCH_LEVEL)
			storage.appendRowIndexFile(new TimeSeriesBlob[]{modifierBlob});
	}

	/**
	 * Same per system activity handling as the descriptor-based overload, but for blobs chosen by
	 * row id.
	 */
	void updateSynchLevel(RowIdList modifierRowIds, final int newValue) throws Exception {
		assert lock.isHeldByCurrentThread();

		final TimeSeriesBlob[] modifierBlobs = incrementReferenceCounter(modifierRowIds);
		try {
			TimeSeriesBlob.clasz.groupBy(modifierBlobs, TimeSeriesBlob::getSystemActivityDescriptor, (systemActivityModifierBlobs) -> {
				SystemActivityMap<ModifierIdSet> existingModifierIdSets = storage.gerExistingModifierIdSets(systemActivityModifierBlobs);
				for (short i = 0; i < systemActivityModifierBlobs.length; i++) {
					final TimeSeriesBlob modifierBlob = systemActivityModifierBlobs[i];
					ModifierIdSet modifierIdSet = existingModifierIdSets.get(modifierBlob.getSystemActivityDescriptor());
					if (modifierIdSet == null || !modifierIdSet.contains(modifierBlob.getModifierId())) {
						if (storage.getPendingModifiers().isEmpty() && systemActivityModifierBlobs.length - i > 100) {
							storage.getPendingModifiers().add(modifierBlob);
							getRowIds(new RowIdSet(Arrays.stream(systemActivityModifierBlobs, i + 1, systemActivityModifierBlobs.length).mapToLong(TimeSeriesBlob::getRowId)), new TimeSeriesQueries(TimeSeriesModifiers.ALL_ONLY_MAX_SYNCH_LEVEL, Ensembles.ALL_ONLY_MAIN)); // add em all
							break;
						}
						setModifierSynchLevel(modifierBlob, newValue);
					}
				}
			});
			// Runs after the grouped pass, so each blob ends with newValue, including those the
			// grouped pass skipped or stopped before.
			ObjectArrayUtils.forEach(modifierBlobs, (modifierBlob) -> modifierBlob.setSynchLevel(newValue));
		} finally {
			decrementReferenceCounter(modifierBlobs);
		}
	}

	void updateExpiryTime(SystemActivityDescriptor systemActivity, long newExpiryTime) throws Exception {
		storage.updateExpiryTime(systemActivity, newExpiryTime);
	}

	void updateExpiryTime(ModifierDescriptor[] modifiers, long newExpiryTime) throws Exception {
		storage.updateExpiryTime(modifiers, newExpiryTime);
	}

	/**
	 * The returned blobs need to decrement their reference counter! Use decrementReferenceCounter(blobs)
	 */
	@Nullable
	TimeSeriesBlob[] incrementReferenceCounter(ModifierDescriptor[] modifiers) throws Exception {
		assert lock.isHeldByCurrentThread();

		// Row ids come from storage for each descriptor and from unsaved blobs whose descriptor
		// matches by reference.
		final RowIdSet rows = new RowIdSet(modifiers.length);
		for (ModifierDescriptor modifierDescriptor : modifiers) {
			storage.findModifierRowIds(modifierDescriptor, rows);
		}

		for (final TimeSeriesBlob blob : unsavedBlobs)
			if (ObjectArrayUtils.containsReference(modifiers, blob.getModifierDescriptor()))
				rows.add(blob.getRowId());

		return incrementReferenceCounter(getRowIds(rows, TimeSeriesQueries.ALL));
	}

	/**
	 * Adds to timeSeriesKeys the keys of every time series that has a row written by this
	 * modifier, saved or unsaved.
	 */
	void findModifierTimeSeriesKeys(ModifierDescriptor modifier, TimeSeriesKeys timeSeriesKeys) throws Exception {
		assert lock.isHeldByCurrentThread();

		final RowIdSet rows = new RowIdSet(10);

		storage.findModifierRowIds(modifier, rows);

		for (final TimeSeriesBlob blob : unsavedBlobs)
			if (blob.getModifierDescriptor() == modifier)
				rows.add(blob.getRowId());

		// No rows means no index is scanned.
		if (rows.isEmpty())
			return;

		// Min and max let indices whose rows fall outside this range be skipped through overlaps.
		final long min = rows.getMin();
		final long max = rows.getMax();
		indices.forEachNonNull((index) -> {
			if (!index.isEmpty() && index.getTimeSeriesGroup().getTimeSeriesType() != TimeSeriesType.PARAMETER_MODIFIED && index.overlaps(min, max)) {
				final TimeSeriesKeys rowTimeSeriesKeys = index.getTimeSeriesKeys();
				for (int i = 0; i < rowTimeSeriesKeys.size(); i++) {
					// Consecutive matching keys are added as one range: for key row ids 5, 7, 8,
					// 9, 12 and rows {7, 8, 9}, the run starts at i = 1, ends at i = 4 and adds
					// start 1, length 3.
					if (rows.contains(rowTimeSeriesKeys.get(i).getRowId())) {
						int keyStart = i;
						do {
							i++;
						} while (i < rowTimeSeriesKeys.size() && rows.contains(rowTimeSeriesKeys.get(i).getRowId()));
						timeSeriesKeys.add(index.getTimeSeriesGroup(), rowTimeSeriesKeys, keyStart, i - keyStart);
					}
				}
			}
		});
	}

	/**
	 * Passes to the consumer the ensembles found in the rows of the task run's system activity,
	 * saved or unsaved.
	 */
	void findEnsembleMembers(TaskRunDescriptor taskRunDescriptor, Consumer<Ensemble, Error> ensembleConsumer) throws Exception {
		assert lock.isHeldByCurrentThread();

		final RowIdSet rows = new RowIdSet(10);

		final SystemActivityDescriptor systemActivity = taskRunDescriptor.getSystemActivityDescriptor();
		storage.findSystemActivityRowIds(systemActivity, rows);

		for (final TimeSeriesBlob blob : unsavedBlobs)
			if (blob.getSystemActivityDescriptor() == systemActivity)
				rows.add(blob.getRowId());

		if (rows.isEmpty())
			return;

		indices.forEachNonNull((index) -> {
			// Empty indices and those of PARAMETER_MODIFIED groups are skipped, as in
			// findModifierTimeSeriesKeys.
			if (!index.isEmpty() && index.getTimeSeriesGroup().getTimeSeriesType() != TimeSeriesType.PARAMETER_MODIFIED) {
				index.findEnsembleMembers(rows, ensembleConsumer);
			}
		});
	}

	/**
	 * For each singular member of the group, searches its own index and the indices of its first
	 * getPluralGroupsSize() plural groups, always passing the whole requested group.
	 */
	void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, TimeSeriesKeys timeSeriesKeys) {

		int s = timeSeriesGroup.size();
		for (int i = 0; i < s; i++) {
			TimeSeriesGroup singularGroup = timeSeriesGroup.get(i);
			TimeSeriesIndex singularIndex = getIndex(singularGroup);
			if (singularIndex != null)
				singularIndex.findTimeSeriesKeys(timeSeriesGroup, moduleInstanceIds, timeSeriesKeys);
			TimeSeriesGroup[] groups = singularGroup.getGroups();
			int groupsSize = singularGroup.getPluralGroupsSize();
			for (int j = 0; j < groupsSize; j++) {
				TimeSeriesIndex index = getIndex(groups[j]);
				if (index != null)
					index.findTimeSeriesKeys(timeSeriesGroup, moduleInstanceIds, timeSeriesKeys);
			}
		}
	}

	/**
	 * Adds row counts for one module instance and ensemble member to the two outputs, over the
	 * same singular and plural indices as findTimeSeriesKeys.
	 */
	void countBlobs(final TimeSeriesGroup timeSeriesGroup, final ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, IntegerOutput numberOfEnsemblesOutput, DoubleOutput numberOfValuesOutput) {
		assert lock.isHeldByCurrentThread();

		// A none descriptor is passed on as -1; a descriptor whose persistent id is not known
		// returns without adding anything.
		final int moduleInstanceIndex = moduleInstanceDescriptor.isNone() ? -1 : moduleInstanceIds.indexOf(moduleInstanceDescriptor.getPersistentId());
		if (moduleInstanceIndex == -1 && !moduleInstanceDescriptor.isNone())
			return;

		int s = timeSeriesGroup.size();
		for (int i = 0; i < s; i++) {
			TimeSeriesGroup singularGroup = timeSeriesGroup.get(i);

			TimeSeriesIndex singularTimeSeriesIndex = getIndex(singularGroup);
			if (singularTimeSeriesIndex != null)
				singularTimeSeriesIndex.countRows(timeSeriesGroup, moduleInstanceIndex, ensembleMember, numberOfEnsemblesOutput, numberOfValuesOutput);

			TimeSeriesGroup[] groups = singularGroup.getGroups();
			int groupsSize = singularGroup.getPluralGroupsSize();
			for (int j = 0; j < groupsSize; j++) {
				TimeSeriesIndex pluralTimeSeriesIndex = getIndex(groups[j]);
				if (pluralTimeSeriesIndex != null) {
					pluralTimeSeriesIndex.countRows(timeSeriesGroup, moduleInstanceIndex, ensembleMember, numberOfEnsemblesOutput, numberOfValuesOutput);
				}
			}
		}
	}

	boolean hasIndex(TimeSeriesGroup timeSeriesGroup) {
		int index = timeSeriesGroup.getIndex();
		// Guards the sparse array read for group indices beyond its current length.
		if (index >= indices.length())
			return false;
		return indices.get(index) != null;
	}

	/**
	 * Null rowIds means no row id limit, and null moduleInstanceDescriptors means no module
	 * instance filter.
	 */
	void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, @Nullable ModuleInstanceDescriptors moduleInstanceDescriptors,
							@Nullable String locationId, @Nullable String parameterId, @Nullable RowIdSet rowIds, TimeSeriesKeys timeSeriesKeys) {
		final long minRowId = rowIds == null ? Long.MIN_VALUE : rowIds.getMin();
		final long maxRowId = rowIds == null ? Long.MAX_VALUE : rowIds.getMax();
		final long[] moduleInstanceBits = moduleInstanceDescriptors == null ? null : getModuleInstanceBitSet(moduleInstanceDescriptors);
		// Compared by identity with the shared empty array: none of the given module instances is
		// known, so no keys are added.
		if (moduleInstanceBits == Clasz.longs.emptyArray())
			return;
		assert lock.isHeldByCurrentThread();
		assert timeSeriesGroup.isResolved();

		int s = timeSeriesGroup.size();
		for (int i = 0; i < s; i++) {
			TimeSeriesGroup singularGroup = timeSeriesGroup.get(i);
			findTimeSeriesKeysSingular(locationId, parameterId, rowIds, timeSeriesKeys, minRowId, maxRowId, moduleInstanceBits, singularGroup);
		}
	}

	/**
	 * Searches the singular group's own index first; the plural groups are searched only when that
	 * search returns false.
	 */
	private void findTimeSeriesKeysSingular(@Nullable String locationId, @Nullable String parameterId, @Nullable RowIdSet rowIds, TimeSeriesKeys timeSeriesKeys, long minRowId, long maxRowId, @Nullable long[] moduleInstanceBits, TimeSeriesGroup singularGroup) {
		// With a one-word bit set, the group is skipped when moduleInstanceIds.containsType is
		// false for that word and the group's series type.
		if (moduleInstanceBits != null && moduleInstanceBits.length == 1 && !moduleInstanceIds.containsType((int) moduleInstanceBits[0], singularGroup.getTimeSeriesType()))
			return;
		TimeSeriesIndex index = getIndex(singularGroup);
		final boolean singularHasModifiedSerie = index != null && index.findTimeSeriesKeys(singularGroup, moduleInstanceIds, moduleInstanceBits, locationId, parameterId, rowIds, minRowId, maxRowId, timeSeriesKeys);
		if (!singularHasModifiedSerie)
			findTimeSeriesKeysPlurals(locationId, parameterId, rowIds, timeSeriesKeys, minRowId, maxRowId, moduleInstanceBits, singularGroup);
	}

	private void findTimeSeriesKeysPlurals(@Nullable String locationId, @Nullable String parameterId, @Nullable RowIdSet rowIds, TimeSeriesKeys timeSeriesKeys, long minRowId, long maxRowId, @Nullable long[] moduleInstanceBits, TimeSeriesGroup singularGroup) {
		TimeSeriesGroup[] groups = singularGroup.getGroups();
		int groupsSize = singularGroup.getPluralGroupsSize();
		for (int j = 0; j < groupsSize; j++) {
			TimeSeriesIndex index = getIndex(groups[j]);
			if (index != null) {
				// Stops at the first plural index whose search returns true.
				if (index.findTimeSeriesKeys(singularGroup, moduleInstanceIds, moduleInstanceBits, locationId, parameterId, rowIds, minRowId, maxRowId, timeSeriesKeys))
					return;
			}
		}
	}

	/**
	 * @param wholeGroup The original requested group.
	 * @param ensembleMember Optional ensemble member to relate the time series to.
	 * @param lastModuleInstanceOnlyLast Whether only the module instance of the last written time series is returned.
	 * @return The module instance descriptors of the time series that are related to the provided ensemble member.
	 */
	@Nullable
	ModuleInstanceDescriptors getModuleInstanceDescriptors(TimeSeriesGroup wholeGroup, ModuleInstanceDescriptors allModuleInstanceDescriptors, EnsembleMember ensembleMember, TimeSeriesType timeSeriesType, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors, boolean lastModuleInstanceOnlyLast) {
		// Results are cached; a repeat call with the same descriptor set and indices, both
		// compared by reference, the same flag and ensemble id and an unchanged memoryIndexVersion
		// skips the index scan.
		assert wholeGroup.isModuleInstance();

		// The main member is searched with a null ensemble id.
		TimeSeriesIndex[] neededIndices = findNeededIndices(wholeGroup, ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId());

		// Clearing lastModuleInstanceDescriptors makes the next call miss the cache.
		if (neededIndices.length == 0) {
			lastModuleInstanceDescriptors = null;
			return null;
		}

		if (lastModuleInstanceDescriptors == allModuleInstanceDescriptors
				&& ObjectArrayUtils.referencesEquals(lastModuleInstanceIndices, neededIndices)
				&& this.lastModuleInstanceOnlyLast == lastModuleInstanceOnlyLast
				&& TextUtils.internEquals(lastModuleInstanceEnsembleId, ensembleMember.getEnsembleId())
				&& lastModuleInstanceMemoryIndexVersion == memoryIndexVersion
		) {
			if (!wholeGroup.isEnsemble())
				return resLastModuleInstanceDescriptors;

			// For an ensemble group the cached result is reused only when a whole-ensemble search
			// gives a result of the same size; that check is made once per cache entry.
			if (lastModuleInstanceValidForAllEnsembleMembers == null) {
				long[] moduleInstanceBits = getModuleInstanceBitSet(allModuleInstanceDescriptors);
				if (moduleInstanceBits == Clasz.longs.emptyArray())
					return null;
				ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(allModuleInstanceDescriptors, ensembleMember, true, regionModuleInstanceDescriptors, neededIndices, moduleInstanceBits);

				lastModuleInstanceValidForAllEnsembleMembers = sizeEquals(resLastModuleInstanceDescriptors, moduleInstanceDescriptors);
			}
			if (lastModuleInstanceValidForAllEnsembleMembers)
				return resLastModuleInstanceDescriptors;
		}

		// Reached on a cache miss, or when the cached result does not hold for the whole ensemble.
		long[] moduleInstanceBits = getModuleInstanceBitSet(allModuleInstanceDescriptors);
		if (moduleInstanceBits == Clasz.longs.emptyArray()) {
			return null;
		}

		// The cache key is stored only after the bit set check, so a call that returns null above
		// leaves the previous key in place.
		lastModuleInstanceDescriptors = allModuleInstanceDescriptors;
		lastModuleInstanceIndices = neededIndices;
		this.lastModuleInstanceOnlyLast = lastModuleInstanceOnlyLast;
		lastModuleInstanceEnsembleId = ensembleMember.getEnsembleId();
		lastModuleInstanceMemoryIndexVersion = memoryIndexVersion;
		lastModuleInstanceValidForAllEnsembleMembers = null;

		if (lastModuleInstanceOnlyLast) {
			int moduleInstanceIndexOfLast = neededIndices.length == 1
					? getLastModuleInstanceSingleGroup(moduleInstanceBits, ensembleMember, timeSeriesType, neededIndices[0])
					: getLastModuleInstanceMultipleGroups(moduleInstanceBits, ensembleMember, timeSeriesType, neededIndices);
			// No matching last series: null is cached as the result as well as returned.
			if (moduleInstanceIndexOfLast == -1) {
				resLastModuleInstanceDescriptors = null;
				return null;
			}

			// Maps the index back to a persistent id and then to the region's descriptor.
			ModuleInstanceDescriptor moduleInstanceDescriptorOfLast = regionModuleInstanceDescriptors.getByPersistentId(moduleInstanceIds.get(moduleInstanceIndexOfLast));
			this.resLastModuleInstanceDescriptors = moduleInstanceDescriptorOfLast;
			assert allModuleInstanceDescriptors.contains(moduleInstanceDescriptorOfLast);
			return moduleInstanceDescriptorOfLast;
		}
		else {
			final ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(allModuleInstanceDescriptors, ensembleMember, false, regionModuleInstanceDescriptors, neededIndices, moduleInstanceBits);
			return resLastModuleInstanceDescriptors = moduleInstanceDescriptors;
		}

	}

	/**
	 * True when both are the same reference; false when only one is null; otherwise compares sizes
	 * only.
	 */
	private static boolean sizeEquals(@Nullable ModuleInstanceDescriptors first, @Nullable ModuleInstanceDescriptors second) {
		if (first == second)
			return true;
		if (first == null)
			return false;
		if (second == null)
			return false;
		return first.size() == second.size();
	}

	/**
	 * Collects the module instance indices that the needed indices report for the ensemble member
	 * and bit set.
	 */
	@Nullable
	private ModuleInstanceDescriptors getModuleInstanceDescriptors(ModuleInstanceDescriptors allModuleInstanceDescriptors, EnsembleMember ensembleMember, boolean isWholeEnsemble, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors, TimeSeriesIndex[] neededIndices, long[] moduleInstanceBits) {
		final IntSet moduleInstanceIndices = new IntSet();
		for (final TimeSeriesIndex neededIndex : neededIndices)
			neededIndex.findModuleInstances(ensembleMember, isWholeEnsemble, moduleInstanceBits, moduleInstanceIndices);

		if (moduleInstanceIndices.isEmpty())
			return null;
		// One module instance gives its single descriptor; more are passed by persistent id to
		// ModuleInstanceUtils.remain with the full descriptor set.
		if (moduleInstanceIndices.size() == 1)
			return regionModuleInstanceDescriptors.getByPersistentId(moduleInstanceIds.get(moduleInstanceIndices.getMin()));

		final HashSet<String> modifiedSeriesModuleInstances = new HashSet<>();
		moduleInstanceIndices.forEach((IntConsumer) (moduleInstanceIndex) -> modifiedSeriesModuleInstances.add(moduleInstanceIds.get(moduleInstanceIndex)));
		return ModuleInstanceUtils.remain(allModuleInstanceDescriptors, modifiedSeriesModuleInstances);
	}

	/**
	 * Returns -1 when the index's series type differs or it has no last entry for the member and
	 * bit set; otherwise the module instance index of that entry.
	 */
	private static int getLastModuleInstanceSingleGroup(long[] moduleInstanceBits, EnsembleMember ensembleMember, TimeSeriesType timeSeriesType, final TimeSeriesIndex neededIndex) {
		if (neededIndex.getTimeSeriesGroup().getTimeSeriesType() != timeSeriesType)
			return -1;

		int indexOfLastModuleInstance = neededIndex.getLastIndex(ensembleMember, moduleInstanceBits);
		if (indexOfLastModuleInstance == -1)
			return -1;

		return neededIndex.getModuleInstanceIndex(indexOfLastModuleInstance);
	}

	/**
	 * Picks one module instance across several indices of the requested type by comparing the row
	 * ids of their last entries.
	 */
	private static int getLastModuleInstanceMultipleGroups(long[] moduleInstanceBits, EnsembleMember ensembleMember, TimeSeriesType timeSeriesType, final TimeSeriesIndex[] neededIndices) {
		int lastNegativeRowIdModuleInstanceIndex = -1;
		int lastPositiveRowIdModuleInstanceIndex = -1;
		long lastPositiveRowId = Long.MIN_VALUE;
		long lastNegativeRowId = Long.MAX_VALUE;

		for (final TimeSeriesIndex neededIndex : neededIndices) {
			if (neededIndex.getTimeSeriesGroup().getTimeSeriesType() != timeSeriesType)
				continue;

			int indexOfLastModuleInstance = neededIndex.getLastIndex(ensembleMember, moduleInstanceBits);
			if (indexOfLastModuleInstance == -1)
				continue;

			long rowId = neededIndex.getRowId(indexOfLastModuleInstance);
			int moduleInstanceIndexOfLast = neededIndex.getModuleInstanceIndex(indexOfLastModuleInstance);

			if (rowId < 0) { // a negative row id takes precedence over any positive one
				// Among negative row ids the smallest wins and among positive ones the largest:
				// for last rows 40, 95, -3 and -7 the result is the module instance of -7.
				if (rowId < lastNegativeRowId) {
					lastNegativeRowId = rowId;
					lastNegativeRowIdModuleInstanceIndex = moduleInstanceIndexOfLast;
				}
			} else {
				if (rowId > lastPositiveRowId) {
					lastPositiveRowId = rowId;
					lastPositiveRowIdModuleInstanceIndex = moduleInstanceIndexOfLast;
				}
			}
		}

		return lastNegativeRowIdModuleInstanceIndex != -1 ? lastNegativeRowIdModuleInstanceIndex : lastPositiveRowIdModuleInstanceIndex;
	}


}
