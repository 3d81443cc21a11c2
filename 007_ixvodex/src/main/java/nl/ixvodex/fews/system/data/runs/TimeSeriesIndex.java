/*
 * Keeps, for one TimeSeriesGroup, an append-ordered list of stored rows as parallel arrays over
 * entries 0..size-1: row id, period, and optionally module instance index, ensemble, external
 * forecast time and system activity descriptor. The put methods append one entry at a time and
 * grow every array together. The remove, retain and trim methods compact or resize the arrays in
 * step, so one entry index refers to the same row in all of them. Scan, find, contains and
 * last-time methods walk the entries, filter on module instance, ensemble member, period, forecast
 * time or descriptor, and report row ids, keys, indices or times. Almost every method asserts that
 * the lock handed to the constructor is held, and module instance ids are compared by reference
 * against strings taken from the caller's UniqueList.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.function.BiPredicate;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.UniqueList;

public final class TimeSeriesIndex {
	/**
	 * Class descriptor that getMemUsage uses for the shallow size of an instance.
	 */
	public static final Clasz<TimeSeriesIndex> clasz = Clasz.get(TimeSeriesIndex.class);
	/**
	 * The group decides which optional arrays exist: ensembles only for ensemble groups, module
	 * instance indices only for module-instance groups, forecast times only for types with an
	 * external forecast time.
	 */
	private final TimeSeriesGroup timeSeriesGroup;
	/**
	 * Row ids in insertion order; only the first size slots are meaningful, and this array's
	 * length is the capacity that every other per-entry array follows.
	 */
	private long[] rowIds;
	/**
	 * Null until the first module-instance entry is added, and stays null for groups without
	 * module instances. A length-1 array means all entries share that one index; such arrays may
	 * be shared with other indexes through moduleInstanceIdsMap, and the code here never writes,
	 * resizes or shifts them. Longer arrays hold one unsigned 16-bit index per entry, read back
	 * with & 0xffff.
	 */
	private short[] moduleInstanceIndices;
	/**
	 * One Ensemble per entry for ensemble groups; otherwise null, and readers treat every entry as
	 * Ensemble.ONLY_MAIN.
	 */
	private Ensemble[] ensembleMembers;
	/**
	 * Period of each entry; the put methods assert it is never null for a stored entry.
	 */
	private Period[] periods;
	/**
	 * Created by the first putLocalIntPeriodExternalForecastTime call and swapped for finer
	 * representations when a value cannot be stored; it is read and written by entry index
	 * together with the entry's period.
	 */
	private ExternalForecastTimes externalForecastTimes = null;
	private /*lazy*/ SystemActivityDescriptor[] systemActivityDescriptors = null; // null if no run required and temporary not present
	/**
	 * Number of used entries; the slots from size up to the capacity are spare.
	 */
	private int size = 0;
	/**
	 * Lock owned elsewhere and shared with this index; methods only assert that it is held and
	 * never acquire it themselves.
	 */
	private final AutoLock lock;

	/**
	 * Allocates row ids and periods at initialCapacity, and ensembles and descriptors only when
	 * the group needs them from the start; module instance indices wait for the first put so that
	 * a shared single-value array can be used.
	 */
	TimeSeriesIndex(TimeSeriesGroup timeSeriesGroup, int initialCapacity, AutoLock lock) {
		this.lock = lock;
		this.timeSeriesGroup = timeSeriesGroup;
		rowIds = new long[initialCapacity];
		moduleInstanceIndices = null;
		ensembleMembers = timeSeriesGroup.isEnsemble() ? new Ensemble[initialCapacity] : null;
		periods = new Period[initialCapacity];
		systemActivityDescriptors = timeSeriesGroup.isModuleRunRequired() || timeSeriesGroup.getTimeSeriesType().isTemporary() ? SystemActivityDescriptor.clasz.newArray(initialCapacity) : null;
	}

	/**
	 * Grows only when needed, adding ten percent headroom but at least four slots: a request for
	 * 50 gives capacity 55, a request for 3 gives 7.
	 */
	private void ensureCapacity(int capacity) {
		if (capacity <= rowIds.length)
			return;
		setCapacity(capacity + Math.max(capacity / 10, 4));
	}

	/**
	 * Estimated bytes held by this index. A length-1 module instance array may be shared through
	 * moduleInstanceIdsMap, so it is left out rather than counted once per index.
	 */
	long getMemUsage() {
		long memUsage = clasz.getShallowMemorySize();
		memUsage += MemorySizeUtils.sizeOf(rowIds);
		if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
			memUsage += MemorySizeUtils.sizeOf(moduleInstanceIndices);
		memUsage += MemorySizeUtils.getShallowSizeOf(ensembleMembers);
		memUsage += MemorySizeUtils.getShallowSizeOf(periods);
		if (externalForecastTimes != null)
			memUsage += externalForecastTimes.getMemorySize();
		memUsage += MemorySizeUtils.getShallowSizeOf(systemActivityDescriptors);
		return memUsage;
	}

	/**
	 * Estimated bytes held by spare slots: 8 per long row id, 2 per short index and one reference
	 * per object slot. An empty index counts its whole footprint as unused. Example: capacity 10
	 * with 4 entries and only rowIds and periods allocated gives 6*8 + 6*REFERENCE_SIZE.
	 */
	long getUnusedCapacityMemory() {
		if (size == 0)
			return getMemUsage();

		long wastedMemSize = 0;
		wastedMemSize += (rowIds.length - size) * 8;
		if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
			wastedMemSize += (moduleInstanceIndices.length - size) * 2;
		if (ensembleMembers != null)
			wastedMemSize += (ensembleMembers.length - size) * MemorySizeUtils.REFERENCE_SIZE;
		wastedMemSize += (periods.length - size) * MemorySizeUtils.REFERENCE_SIZE;
		if (externalForecastTimes != null)
			wastedMemSize += externalForecastTimes.getUnusedCapacityMemory(size);
		if (systemActivityDescriptors != null)
			wastedMemSize += (systemActivityDescriptors.length - size) * MemorySizeUtils.REFERENCE_SIZE;
		return wastedMemSize;
	}

	/**
	 * Shrinks every array to exactly size slots; the next put grows them again through
	 * ensureCapacity, from 0 to 5 slots for an empty index.
	 */
	void trimToSize() {
		setCapacity(size);
	}

	/**
	 * Resizes all per-entry arrays to the same length so entry indices stay aligned. A length-1
	 * module instance array is kept as is because it stands for every entry whatever the capacity.
	 * Both callers pass at least size, so no entries are cut off.
	 */
	private void setCapacity(int setCapacity) {
		// The row id array's length is the capacity of every array, so an equal length means there
		// is nothing to do.
		if (setCapacity == rowIds.length)
			return;
		rowIds = LongArrayUtils.resize(rowIds, setCapacity);
		periods = Period.clasz.resizeArray(periods, setCapacity);
		if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
			moduleInstanceIndices = ShortArrayUtils.resize(moduleInstanceIndices, setCapacity);
		if (ensembleMembers != null)
			ensembleMembers = Ensemble.clasz.resizeArray(ensembleMembers, setCapacity);
		if (externalForecastTimes != null)
			externalForecastTimes.setCapacity(setCapacity);
		if (systemActivityDescriptors != null)
			systemActivityDescriptors = SystemActivityDescriptor.clasz.resizeArray(systemActivityDescriptors, setCapacity);
	}

	int size() {
		return size;
	}

	/**
	 * Counts individual time series arrays: entries times group members, where for ensembles each
	 * entry also counts its own ensemble members. Example: group size 2 and three entries with
	 * ensembles of 5, 5 and 1 members gives (5+5+1)*2 = 22; without ensembles three entries give
	 * 6.
	 */
	int getTimeSeriesArrayCount() {
		if (!timeSeriesGroup.isEnsemble())
			return size * timeSeriesGroup.size();
		else {
			final Ensemble[] ensembleMembers = this.ensembleMembers;
			int numIndices = 0;
			final int size = this.size;
			for (int i = 0; i < size; i++)
				numIndices += ensembleMembers[i].size() * timeSeriesGroup.size();
			return numIndices;
		}
	}

	boolean isEmpty() {
		return size == 0;
	}

	TimeSeriesGroup getTimeSeriesGroup() {
		return timeSeriesGroup;
	}

	/**
	 * Only meaningful for types with an external forecast time; null until the first such entry
	 * has been added.
	 */
	ExternalForecastTimes getExternalForecastTimes() {
		assert this.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
		return externalForecastTimes;
	}

	/**
	 * Appends an entry without forecast time or descriptor. The lock must be held, rowId must not
	 * be -1 or equal to the last row id, and period must not be null. The arrays are grown first
	 * so the writes stay within capacity, and size is raised only after every array holds its
	 * value for the new slot.
	 */
	void putRowIdPeriod(long rowId, String moduleInstanceId, Ensemble ensemble, Period period, UniqueList<String> moduleInstanceIds, IntMap<short[]> moduleInstanceIdsMap) {
		assert this.lock.isHeldByCurrentThread();
		assert rowId != -1;
		assert this.size == 0 || this.rowIds[this.size - 1] != rowId;
		assert period != null;
		ensureCapacity(size + 1);
		rowIds[size] = rowId;
		// Must run before size++ because putModuleInstanceId writes to slot size and treats size 0
		// as the first entry.
		putModuleInstanceId(moduleInstanceId, moduleInstanceIds, moduleInstanceIdsMap);
		if (timeSeriesGroup.isEnsemble())
			ensembleMembers[size] = ensemble;
		periods[size] = period;
		size++;
	}

	/**
	 * Like putRowIdPeriod but also records a descriptor, creating the descriptor array at the
	 * current capacity on first use; earlier slots of a freshly created array are null, meaning no
	 * descriptor.
	 */
	void putLocalIntPeriodSystemActivityDescriptor(long rowId, String moduleInstanceId, Ensemble ensemble, Period period, SystemActivityDescriptor systemActivityDescriptor, UniqueList<String> moduleInstanceIds, IntMap<short[]> moduleInstanceIdsMap) {
		assert this.lock.isHeldByCurrentThread();
		assert rowId != -1;
		assert this.size == 0 || this.rowIds[this.size - 1] != rowId;
		assert period != null;
		ensureCapacity(size + 1);
		rowIds[size] = rowId;
		putModuleInstanceId(moduleInstanceId, moduleInstanceIds, moduleInstanceIdsMap);
		if (timeSeriesGroup.isEnsemble())
			ensembleMembers[size] = ensemble;
		periods[size] = period;
		if (systemActivityDescriptors == null)
			systemActivityDescriptors = SystemActivityDescriptor.clasz.newArray(rowIds.length);
		systemActivityDescriptors[size] = systemActivityDescriptor;
		size++;
	}

	/**
	 * Appends an entry of a type with an external forecast time. The first entry creates a
	 * constant-delta representation from its period and forecast time; later entries try to store
	 * their value and, when the current representation cannot hold it, switch to finer ones. The
	 * descriptor array is only created once a non-null descriptor arrives.
	 */
	void putLocalIntPeriodExternalForecastTime(long rowId, String moduleInstanceId, Ensemble ensemble, Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor, UniqueList<String> moduleInstanceIds, IntMap<short[]> moduleInstanceIdsMap) {
		assert this.lock.isHeldByCurrentThread();
		assert this.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
		assert rowId != -1;
		assert this.size == 0 || this.rowIds[this.size - 1] != rowId;
		assert period != null;
		ensureCapacity(size + 1);
		rowIds[size] = rowId;
		putModuleInstanceId(moduleInstanceId, moduleInstanceIds, moduleInstanceIdsMap);
		if (timeSeriesGroup.isEnsemble())
			ensembleMembers[size] = ensemble;
		final Period[] periods = this.periods;
		periods[size] = period;
		if (systemActivityDescriptor != null && systemActivityDescriptors == null)
			systemActivityDescriptors = SystemActivityDescriptor.clasz.newArray(rowIds.length);
		if (systemActivityDescriptors != null)
			systemActivityDescriptors[size] = systemActivityDescriptor;
		// Size 0 also covers an index emptied by removal, which then starts over with a fresh
		// constant-delta object.
		if (size == 0)
			externalForecastTimes = new ConstantDeltaExternalForecastTimes(period, externalForecastTime);
		else {
			// set returns false when the current representation cannot hold this value for this
			// entry.
			boolean ok = externalForecastTimes.set(size, period, externalForecastTime);
			if (!ok) {
				ExternalForecastTimes finerEft = externalForecastTimes;
				// Each round derives a finer representation from the previous candidate, stores
				// the new value, then copies every earlier entry from the old representation; if
				// any store fails the round is abandoned and a still finer one is tried. The old
				// object stays the source of the copies throughout, so no earlier value is lost
				// between rounds.
				while (!ok) {
					finerEft = finerEft.createFiner(rowIds.length);
					ok = finerEft.set(size, period, externalForecastTime);
					if (ok) {
						for (int i = 0, e = size; i < e; i++) {
							final Period p = periods[i];
							ok = finerEft.set(i, p, externalForecastTimes.get(i, p));
							if (!ok)
								break;
						}
					}
				}
				// Swapped in only after the new value and all earlier values have been stored in
				// it.
				externalForecastTimes = finerEft;
			}
		}
		// The chosen representation must return exactly the value just stored.
		assert externalForecastTimes.get(size, period) == externalForecastTime;
		size++;
	}

	/**
	 * Records the module instance of the entry at slot size. The id is interned into
	 * moduleInstanceIds and its position cast to short. While all entries share one module
	 * instance, a length-1 array taken from or registered in moduleInstanceIdsMap is used, so many
	 * indexes share it; the first different id switches this index to a private per-entry array.
	 */
	private void putModuleInstanceId(String moduleInstanceId, UniqueList<String> moduleInstanceIds, IntMap<short[]> moduleInstanceIdsMap) {
		assert this.lock.isHeldByCurrentThread();
		// Groups without module instances keep moduleInstanceIndices null.
		if (!timeSeriesGroup.isModuleInstance())
			return;
		// The cast keeps 16 bits; readers undo the sign extension with & 0xffff, so positions up
		// to 65535 read back unchanged.
		short moduleInstanceIndex = (short)moduleInstanceIds.internIndexOf(moduleInstanceId);
		if (size == 0) {
			// Another index may already have registered a length-1 array for this module instance;
			// reusing it saves one array per index.
			moduleInstanceIndices = moduleInstanceIdsMap.get(moduleInstanceIndex);
			if (moduleInstanceIndices != null)
				return; // base all arrays on this one
			moduleInstanceIndices = new short[] { moduleInstanceIndex };
			moduleInstanceIdsMap.put(moduleInstanceIndex, moduleInstanceIndices);
			return;
		}
		short[] moduleInstanceIndices = this.moduleInstanceIndices;
		// Still on a single-value array: the same id needs nothing stored, a different id needs
		// per-entry storage.
		if (moduleInstanceIndices.length == 1) {
			final short otherModuleInstanceIndex = moduleInstanceIndices[0];
			if (otherModuleInstanceIndex == moduleInstanceIndex)
				return;
			// A new private array at the current capacity, filled with the old index for the
			// earlier entries, so the possibly shared array is never written. Example: entries A,
			// A then B give A, A, B in slots 0 to 2.
			moduleInstanceIndices = new short[rowIds.length];
			this.moduleInstanceIndices = moduleInstanceIndices;
			Arrays.fill(moduleInstanceIndices, 0, size, otherModuleInstanceIndex);
		}
		moduleInstanceIndices[size] = moduleInstanceIndex;
	}

	/**
	 * Adds to rowIds each entry whose external forecast time lies in validDateForPeriod and whose
	 * module instance and ensemble match. Entries carrying a descriptor other than
	 * systemActivityDescriptor are left out, unless findHistorical is set for a temporary external
	 * forecasting group, in which case descriptors are not checked at all.
	 */
	void scanExternalForecasts(RowIdList rowIds, Period validDateForPeriod, SystemActivityDescriptor systemActivityDescriptor, boolean findHistorical, UniqueList<String> moduleInstanceIds, String moduleInstanceId, EnsembleMember ensembleMember) {
		assert this.lock.isHeldByCurrentThread();
		assert this.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
		assert systemActivityDescriptor != SystemActivityDescriptor.NONE || !this.timeSeriesGroup.getTimeSeriesType().isTemporary();

		final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
		final boolean skipHistoric = findHistorical && this.timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;
		final long[] rowIdsArray = this.rowIds;
		final Period[] periods = this.periods;
		final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
		final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		// With a single module instance, mi is resolved once here and only re-read per entry when
		// each entry has its own index; it is null for groups without module instances, which then
		// match only a null moduleInstanceId.
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		for (int i = 0, e = size; i < e; i++) {
			final Period externalForecastTime = periods[i];
			// The forecast time comes from the ExternalForecastTimes object by entry index and
			// period.
			if (!validDateForPeriod.contains(externalForecastTimes.get(i, externalForecastTime)))
				continue;
			final SystemActivityDescriptor dmiSad = systemActivityDescriptors == null ? null : systemActivityDescriptors[i];
			// Entries without a descriptor always pass this test.
			if (!skipHistoric && dmiSad != null && dmiSad != systemActivityDescriptor)
				continue;
			if (!singleModuleInstance)
				mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			// Reference comparison: moduleInstanceId must be the same String object held in
			// moduleInstanceIds, as interned by putModuleInstanceId.
			if (mi != moduleInstanceId)
				continue;
			// Non-ensemble entries count as holding the main member only.
			final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i]; 
			if (!member.contains(ensembleMember))
				continue;
			rowIds.add(rowIdsArray[i], timeSeriesGroup, mi, member, externalForecastTime);
		}
	}

	/**
	 * Largest external forecast time among entries that have no descriptor, lie in
	 * validDateForPeriod, match module instance and ensemble member, and are not in removeRowIds
	 * (null excludes nothing). Returns Long.MIN_VALUE when no entry qualifies.
	 */
	long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(Period validDateForPeriod, UniqueList<String> moduleInstanceIds, String moduleInstanceId, EnsembleMember ensembleMember, RowIdSet removeRowIds) {
		assert this.lock.isHeldByCurrentThread();
		assert this.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
		assert !this.timeSeriesGroup.isModifier();
		assert !this.timeSeriesGroup.getTimeSeriesType().isTemporary();

		final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
		final Period[] periods = this.periods;
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;

		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);

		long maxExternalForecastTime = Long.MIN_VALUE;
		final long[] rowIds = this.rowIds;
		final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
		for (int i = 0, e = size; i < e; i++) {
			final Period externalForecastTimePeriod = periods[i];
			final long externalForecastTime = externalForecastTimes.get(i, externalForecastTimePeriod);
			if (!validDateForPeriod.contains(externalForecastTime))
				continue;
			// Entries that carry a descriptor are skipped, so only entries without one count.
			if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null)
				continue;
			if (!singleModuleInstance)
				mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			if (mi != moduleInstanceId)
				continue;
			if (ensembleMembers != null && !ensembleMembers[i].contains(ensembleMember))
				continue;
			if (removeRowIds != null && removeRowIds.contains(rowIds[i]))
				continue;
			if (externalForecastTime > maxExternalForecastTime)
				maxExternalForecastTime = externalForecastTime;
		}
		return maxExternalForecastTime;
	}

	/**
	 * Drops every entry whose row id lies in [minRowId, maxRowId] and is in removeRowIds, moving
	 * the kept entries forward in place with their order kept. The range test runs first so the
	 * set is only queried for ids that can be in it. Returns whether any entry was dropped.
	 */
	boolean removeRowIds(RowIdSet removeRowIds, long minRowId, long maxRowId) {
		assert this.lock.isHeldByCurrentThread();
		final long[] rowIds = this.rowIds;
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final Period[] periods = this.periods;
		final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
		final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		// Write position, equal to the number of entries kept so far. Example: row ids 5, 6, 7
		// with 6 removed: 5 stays at 0, 7 moves to 1, and size becomes 2.
		int remove = 0;
		for (int i = 0, e = size; i < e; i++) {
			final long rowId = rowIds[i];
			if (minRowId <= rowId && rowId <= maxRowId && removeRowIds.contains(rowId))
				continue;
			// Nothing has to move until the first entry has been dropped.
			if (i != remove) {
				rowIds[remove] = rowId;
				if (!singleModuleInstance)
					moduleInstanceIndices[remove] = moduleInstanceIndices[i];
				if (ensembleMembers != null)
					ensembleMembers[remove] = ensembleMembers[i];
				final Period period = periods[i];
				periods[remove] = period;
				// Forecast times live in their own object, so they are moved with get and set by
				// entry index.
				if (externalForecastTimes != null)
					externalForecastTimes.set(remove, period, externalForecastTimes.get(i, period));
				if (systemActivityDescriptors != null)
					systemActivityDescriptors[remove] = systemActivityDescriptors[i];
			}
			remove++;
		}
		final boolean changed = remove != size;
		size = remove;
		return changed;
	}

	/**
	 * Keeps only entries whose row id lies in the range and is in the set, moving them forward in
	 * place. Each kept id is removed from the set, so afterwards the set holds only the ids not
	 * found here, and a second entry with an id already removed is dropped.
	 */
	boolean retainRowIds(RowIdSet removeRowIds, long minRowId, long maxRowId) {
		assert this.lock.isHeldByCurrentThread();
		final long[] rowIds = this.rowIds;
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final Period[] periods = this.periods;
		final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
		final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		int remove = 0;
		for (int i = 0, e = size; i < e; i++) {
			final long rowId = rowIds[i];
			// remove is only called after the range test passes, so ids outside the range stay in
			// the set.
			boolean retainThis = minRowId <= rowId && rowId <= maxRowId && removeRowIds.remove(rowId);
			if (!retainThis)
				continue;
			if (i != remove) {
				rowIds[remove] = rowId;
				if (!singleModuleInstance)
					moduleInstanceIndices[remove] = moduleInstanceIndices[i];
				if (ensembleMembers != null)
					ensembleMembers[remove] = ensembleMembers[i];
				final Period period = periods[i];
				periods[remove] = period;
				if (externalForecastTimes != null)
					externalForecastTimes.set(remove, period, externalForecastTimes.get(i, period));
				if (systemActivityDescriptors != null)
					systemActivityDescriptors[remove] = systemActivityDescriptors[i];
			}
			remove++;
		}
		final boolean changed = remove != size;
		size = remove;
		return changed;
	}

	/**
	 * Adds every stored row id, in insertion order, to the set.
	 */
	void scan(RowIdSet rowIds) {
		assert this.lock.isHeldByCurrentThread();
		final long[] rowIdsArray = this.rowIds;
		for (int i = 0, e = size; i < e; i++) {
			rowIds.add(rowIdsArray[i]);
		}
	}

	/**
	 * Adds every entry with its group, module instance id, ensemble (ONLY_MAIN when there are
	 * none) and period.
	 */
	void scan(UniqueList<String> moduleInstanceIds, RowIdList rowIds) {
		assert this.lock.isHeldByCurrentThread();
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final Period[] periods = this.periods;
		final long[] rowIdsArray = this.rowIds;
		final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
		for (int i = 0, e = size; i < e; i++) {
			if (!singleModuleInstance)
				mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
			final Period period = periods[i];
			rowIds.add(rowIdsArray[i], timeSeriesGroup, mi, member, period);
		}
	}

	/**
	 * Like the plain list scan but limited to entries whose row id lies in [minRowId, maxRowId]
	 * and is in rowIds; returns at once when empty.
	 */
	void scan(RowIdSet rowIds, long minRowId, long maxRowId, UniqueList<String> moduleInstanceIds, RowIdList into) {
		assert this.lock.isHeldByCurrentThread();
		if (size == 0)
			return;
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final Period[] periods = this.periods;
		final long[] rowIdsArray = this.rowIds;
		final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
		for (int i = 0, e = size; i < e; i++) {
			final long rowId = rowIdsArray[i];
			// Cheap range check before the set lookup.
			if (rowId < minRowId || rowId > maxRowId || !rowIds.contains(rowId))
				continue;
			if (!singleModuleInstance)
				mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			into.add(rowId, timeSeriesGroup, mi, ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i], periods[i]);
		}
	}

	/**
	 * Adds the entries that match the queries in timeSeriesQueries from index from up to to.
	 * Values shared by all these queries (module instance, ensemble member, period and, per type,
	 * forecast time, descriptor or run chain) are fetched once and tested first; a null common
	 * value, or Long.MIN_VALUE for the forecast time, means no shared value and that test is
	 * skipped. When to exceeds 1, each surviving entry is also checked against the queries one by
	 * one. Each time series type has its own matching rules, hence four loops.
	 */
	void scan(TimeSeriesQuery[] timeSeriesQueries, int from, int to, UniqueList<String> moduleInstanceIds, RowIdList rowIds) {
		assert this.lock.isHeldByCurrentThread();
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final String commonModuleInstanceId = TimeSeriesQuery.getCommonModuleInstanceId(timeSeriesQueries, from, to);
		final EnsembleMember commonEnsembleMember = timeSeriesGroup.isEnsemble() ? TimeSeriesQuery.getCommonEnsembleMember(timeSeriesQueries, from, to) : null;
		final Period commonTimePeriod = TimeSeriesQuery.getCommonPeriod(timeSeriesQueries, from, to);

		assert commonTimePeriod != null || to > 1; // just to check that null really means multiple values
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final Period[] periods = this.periods;
		final long[] rowIdsArray = this.rowIds;
		final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
		final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
		assert periods != null;
		assert rowIdsArray != null;
		final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
		// With one module instance for all entries, a different common id rules out every entry,
		// so the loops are skipped.
		if (singleModuleInstance && commonModuleInstanceId != null && mi != commonModuleInstanceId)
			return;
		final boolean multipleQueries = to > 1;
		// External historical or event data and modifiers match on period, module instance and
		// ensemble only, with no forecast time or descriptor test.
		if (timeSeriesType.isExternalHistoricalOrEvent() || timeSeriesGroup.isModifier()) {
			for (int i = 0, e = size; i < e; i++) {
				final Period period = periods[i];
				if (commonTimePeriod != null && !commonTimePeriod.isAnyTimeCommon(period))
					continue;
				if (!singleModuleInstance)
					mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
				if (commonModuleInstanceId != null && mi != commonModuleInstanceId)
					continue;
				final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
				if (commonEnsembleMember != null && !member.contains(commonEnsembleMember)) {
					continue;
				}
				if (multipleQueries && !TimeSeriesQuery.contains(timeSeriesQueries, from, to, mi, member, period, timeSeriesGroup))
					continue;
				rowIds.add(rowIdsArray[i], timeSeriesGroup, mi, member, period);
			}
		}
		else if (timeSeriesType.hasExternalForecastTime()) {
			// Types with an external forecast time must also match the common descriptor and the
			// common forecast time when these are given.
			final long commonExernalForecastTime = TimeSeriesQuery.getCommonExternalForecastTime(timeSeriesQueries, from, to);
			final SystemActivityDescriptor commonSystemActivityDescriptor = TimeSeriesQuery.getCommonSystemActivityDescriptor(timeSeriesQueries, from, to);
			// For temporary external forecasting with a common descriptor of NONE, stored
			// descriptors are ignored and every entry passes the descriptor test.
			boolean dontCareAboutTemporaryDescriptors = commonSystemActivityDescriptor == SystemActivityDescriptor.NONE &&
					timeSeriesType == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;
			for (int i = 0, e = size; i < e; i++) {
				final Period period = periods[i];
				if (commonTimePeriod != null && !commonTimePeriod.isAnyTimeCommon(period))
					continue;
				if (!singleModuleInstance)
					mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
				if (commonModuleInstanceId != null && mi != commonModuleInstanceId)
					continue;
				final SystemActivityDescriptor dmiSad = systemActivityDescriptors == null ? null : (dontCareAboutTemporaryDescriptors &&
						timeSeriesType == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING ? null : systemActivityDescriptors[i]);
				// An entry without a descriptor passes whatever descriptor is queried.
				if (dmiSad != null && commonSystemActivityDescriptor != null && commonSystemActivityDescriptor != dmiSad)
					continue;
				final long externalForecastTime = externalForecastTimes.get(i, period);
				if (commonExernalForecastTime != Long.MIN_VALUE && externalForecastTime != commonExernalForecastTime)
					continue;
				final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
				if (commonEnsembleMember != null && !member.contains(commonEnsembleMember)) {
					continue;
				}
				if (multipleQueries && !TimeSeriesQuery.contains(timeSeriesQueries, from, to, mi, member, period, externalForecastTime, dmiSad))
					continue;
				rowIds.add(rowIdsArray[i], timeSeriesGroup, mi, member, period);
			}
		}
		else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
			// Simulated historical entries match when the common module run chain contains their
			// descriptor; a NONE or null chain skips that test.
			final ModuleRunChain commonModuleRunChain = TimeSeriesQuery.getCommonModuleRunChain(timeSeriesQueries, from, to);
			assert commonModuleRunChain != null || to > 1; // just to check that null really means multiple values

			for (int i = 0, e = size; i < e; i++) {
				final Period period = periods[i];
				if (commonTimePeriod != null && !commonTimePeriod.isAnyTimeCommon(period))
					continue;
				if (!singleModuleInstance)
					mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
				if (commonModuleInstanceId != null && mi != commonModuleInstanceId)
					continue;
				final SystemActivityDescriptor dmiSad = systemActivityDescriptors[i];
				if (commonModuleRunChain != ModuleRunChain.NONE && commonModuleRunChain != null && !commonModuleRunChain.contains(dmiSad))
					continue;
				final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
				if (commonEnsembleMember != null && !member.contains(commonEnsembleMember)) {
					continue;
				}
				if (multipleQueries && !TimeSeriesQuery.contains(timeSeriesQueries, from, to, mi, member, period, dmiSad, timeSeriesType))
					continue;
				rowIds.add(rowIdsArray[i], timeSeriesGroup, mi, member, period);
			}
		}
		else {
			// Remaining types are simulated forecasting or temporary; an entry passes the
			// descriptor test when there is no common descriptor, the entry has none, or both are
			// the same object.
			assert timeSeriesType.isSimulatedForecastingOrTemporary();
			final SystemActivityDescriptor commonSystemActivityDescriptor = TimeSeriesQuery.getCommonSystemActivityDescriptor(timeSeriesQueries, from, to);
			for (int i = 0, e = size; i < e; i++) {
				final Period period = periods[i];
				if (commonTimePeriod != null && !commonTimePeriod.isAnyTimeCommon(period))
					continue;
				if (!singleModuleInstance)
					mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
				if (commonModuleInstanceId != null && mi != commonModuleInstanceId)
					continue;
				final SystemActivityDescriptor dmiSad = systemActivityDescriptors == null ? null : systemActivityDescriptors[i];
				if (commonSystemActivityDescriptor != null && dmiSad != null && dmiSad != commonSystemActivityDescriptor)
					continue;
				final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
				if (commonEnsembleMember != null && !member.contains(commonEnsembleMember)) {
					continue;
				}
				if (multipleQueries && !TimeSeriesQuery.contains(timeSeriesQueries, from, to, mi, member, period, dmiSad, timeSeriesType))
					continue;
				rowIds.add(rowIdsArray[i], timeSeriesGroup, mi, member, period);
			}
		}
	}

	/**
	 * Like the query scan, but walks from the newest entry backwards and adds only the first one
	 * that matches, so at most one row id is added. Every candidate is checked against the queries
	 * one by one, whatever the value of to. Types that match none of the three branches add
	 * nothing.
	 */
	void scanLast(TimeSeriesQuery[] timeSeriesQueries, int from, int to, UniqueList<String> moduleInstanceIds, RowIdList rowIds) {
		assert this.lock.isHeldByCurrentThread();
		final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		final Period commonTimePeriod = TimeSeriesQuery.getCommonPeriod(timeSeriesQueries, from, to);
		assert commonTimePeriod != null || to > 1; // just to check that null really means multiple values
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final Period[] periods = this.periods;
		final long[] rowIdsArray = this.rowIds;
		final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
		final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
		assert periods != null;
		assert rowIdsArray != null;
		final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
		// Besides period and descriptor, the forecast time must equal the common one unless that
		// is Long.MIN_VALUE.
		if (timeSeriesType.hasExternalForecastTime()) {
			final long commonExernalForecastTime = TimeSeriesQuery.getCommonExternalForecastTime(timeSeriesQueries, from, to);
			final SystemActivityDescriptor commonSystemActivityDescriptor = TimeSeriesQuery.getCommonSystemActivityDescriptor(timeSeriesQueries, from, to);
			for (int i = size - 1; i >= 0; i--) {
				final Period period = periods[i];
				if (commonTimePeriod != null && !commonTimePeriod.isAnyTimeCommon(period))
					continue;
				final long externalForecastTime = externalForecastTimes.get(i, period);
				if (commonExernalForecastTime != Long.MIN_VALUE && externalForecastTime != commonExernalForecastTime)
					continue;
				final SystemActivityDescriptor dmiSad = systemActivityDescriptors == null ? null : systemActivityDescriptors[i];
				if (commonSystemActivityDescriptor != null && dmiSad != null && dmiSad != commonSystemActivityDescriptor)
					continue;
				if (!singleModuleInstance)
					mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
				final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
				if (!TimeSeriesQuery.contains(timeSeriesQueries, from, to, mi, member, period, externalForecastTime, dmiSad))
					continue;
				rowIds.add(rowIdsArray[i], timeSeriesGroup, mi, member, period);
				// Stop after the newest match.
				break;
			}
		}
		else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
			// Same run chain rule as in scan: a NONE or null chain accepts every descriptor.
			final ModuleRunChain commonModuleRunChain = TimeSeriesQuery.getCommonModuleRunChain(timeSeriesQueries, from, to);
			assert commonModuleRunChain != null || to > 1; // just to check that null really means multiple values

			for (int i = size - 1; i >= 0; i--) {
				final Period period = periods[i];
				if (commonTimePeriod != null && !commonTimePeriod.isAnyTimeCommon(period))
					continue;
				final SystemActivityDescriptor dmiSad = systemActivityDescriptors[i];
				if (commonModuleRunChain != ModuleRunChain.NONE && commonModuleRunChain != null && !commonModuleRunChain.contains(dmiSad))
					continue;
				if (!singleModuleInstance)
					mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
				final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
				if (!TimeSeriesQuery.contains(timeSeriesQueries, from, to, mi, member, period, dmiSad, TimeSeriesType.SIMULATED_HISTORICAL))
					continue;
				rowIds.add(rowIdsArray[i], timeSeriesGroup, mi, member, period);
				break;
			}
		}
		else if (timeSeriesType.isSimulatedForecastingOrTemporary()) {
			// Entries without a descriptor match any common descriptor.
			final SystemActivityDescriptor commonSystemActivityDescriptor = TimeSeriesQuery.getCommonSystemActivityDescriptor(timeSeriesQueries, from, to);
			for (int i = size - 1; i >= 0; i--) {
				final Period period = periods[i];
				if (commonTimePeriod != null && !commonTimePeriod.isAnyTimeCommon(period))
					continue;
				final SystemActivityDescriptor dmiSad = systemActivityDescriptors[i];
				if (commonSystemActivityDescriptor != null && dmiSad != null && dmiSad != commonSystemActivityDescriptor)
					continue;
				if (!singleModuleInstance)
					mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
				final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
				if (!TimeSeriesQuery.contains(timeSeriesQueries, from, to, mi, member, period, dmiSad, timeSeriesType))
					continue;
				rowIds.add(rowIdsArray[i], timeSeriesGroup, mi, member, period);
				break;
			}
		}
	}

	/**
	 * Row id of the newest entry with this module instance and an ensemble equal to the given one,
	 * or -1 when empty or nothing matches. Groups with neither module instances nor ensembles
	 * match any arguments, so their last row id is returned directly.
	 */
	long getLastRowId(String moduleInstanceId, Ensemble ensemble, UniqueList<String> moduleInstanceIds) {
		assert this.lock.isHeldByCurrentThread();
		if (size == 0)
			return -1;
		if (!timeSeriesGroup.isModuleInstance() && !timeSeriesGroup.isEnsemble())
			return rowIds[size - 1];
		final int size = this.size;
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		for (int i = size - 1; i >= 0; i--) {
			if (!singleModuleInstance)
				mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			// Reference comparison as elsewhere; a null id matches entries of groups without
			// module instances.
			if (mi != moduleInstanceId) continue;
			if (ensembleMembers != null && !ensembleMembers[i].equals(ensemble))
				continue;
			return rowIds[i];
		}
		return -1;
	}

	/**
	 * Only indices below size give a stored row id; no check against size is made here.
	 */
	long getRowId(int index) {
		assert this.lock.isHeldByCurrentThread();
		return rowIds[index];
	}

	/**
	 * Position in the caller's module instance list for the given entry; with a single-value array
	 * every entry returns the same position. The array is null for groups without module
	 * instances, so this is only for module-instance groups with at least one entry.
	 */
	int getModuleInstanceIndex(int index) {
		assert this.lock.isHeldByCurrentThread();
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		if (moduleInstanceIndices.length == 1)
			return moduleInstanceIndices[0] & 0xffff;
		return moduleInstanceIndices[index] & 0xffff;
	}

	/**
	 * Replaces the newest occurrence of currentRowId with replaceRowId and keeps every other field
	 * of that entry; the id must be present, as the assertion checks.
	 */
	void replaceRowId(long currentRowId, long replaceRowId) {
		assert this.lock.isHeldByCurrentThread();
		final int index = LongArrayUtils.lastIndexOf(rowIds, 0, size, currentRowId);
		assert index != -1;
		rowIds[index] = replaceRowId;
	}

	/**
	 * For entries whose row id is in the range and the set, adds one key per ensemble member per
	 * group member, with the entry's module instance. Example: an ensemble of 3 members in a group
	 * of 2 adds 6 keys for that entry. Keys repeated across entries are all passed on to into.
	 */
	void findTimeSeriesKeys(RowIdSet rowIds, long minRowId, long maxRowId, UniqueList<String> moduleInstanceIds, TimeSeriesKeys into) {
		assert this.lock.isHeldByCurrentThread();
		final long[] rowIdsArray = this.rowIds;
		final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		final short[] ensembleIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final boolean singleModuleInstance = ensembleIndices == null || ensembleIndices.length == 1;
		String ensembleId = ensembleIndices == null ? null : moduleInstanceIds.get(ensembleIndices[0] & 0xffff);
		for (int i = 0, e = size; i < e; i++) {
			final long rowId = rowIdsArray[i];
			if (rowId < minRowId || rowId > maxRowId || !rowIds.contains(rowId))
				continue;
			if (!singleModuleInstance)
				ensembleId = moduleInstanceIds.get(ensembleIndices[i] & 0xffff);
			final Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
			for (int j = 0, n = ensemble.size(); j < n; j++) {
				final EnsembleMember member = ensemble.get(j);
				for (int k = 0, m = timeSeriesGroup.size(); k < m; k++)
					into.add(timeSeriesGroup.get(k), ensembleId, member);
			}
		}
	}

	/**
	 * Adds keys for every group member, module instance and ensemble member present. With one
	 * module instance and no ensembles every entry would give the same keys, so they are added
	 * once with EnsembleMember.MAIN without walking entries.
	 */
	void findTimeSeriesKeys(UniqueList<String> moduleInstanceIds, TimeSeriesKeys into) {
		assert this.lock.isHeldByCurrentThread();
		final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		final short[] ensembleIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final boolean singleModuleInstance = ensembleIndices == null || ensembleIndices.length == 1;
		String moduleInstance = ensembleIndices == null ? null : moduleInstanceIds.get(ensembleIndices[0] & 0xffff);
		if (singleModuleInstance && ensembleMembers == null) {
			for (int k = 0, m = timeSeriesGroup.size(); k < m; k++)
				into.add(timeSeriesGroup.get(k), moduleInstance, EnsembleMember.MAIN);
			return;
		}
		String oldModuleInstance = null;
		Ensemble oldEnsemble = null;
		for (int i = 0, e = size; i < e; i++) {
			if (!singleModuleInstance)
				moduleInstance = moduleInstanceIds.get(ensembleIndices[i] & 0xffff);
			final Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
			// Consecutive entries with the same module instance and the same Ensemble object (by
			// reference) would add identical keys, so only a change starts a new round; repeats
			// further apart are added again.
			if (oldModuleInstance != moduleInstance || oldEnsemble != ensemble) {
				oldModuleInstance = moduleInstance;
				oldEnsemble = ensemble;
				for (int j = 0, n = ensemble.size(); j < n; j++) {
					final EnsembleMember member = ensemble.get(j);
					for (int k = 0, m = timeSeriesGroup.size(); k < m; k++)
						into.add(timeSeriesGroup.get(k), moduleInstance, member);
				}
			}
		}
	}

	/**
	 * Entry index of the newest entry whose ensemble contains the member and whose module
	 * instance, looked up by persistent id in allModuleInstanceDescriptors, is in
	 * moduleInstanceDescriptors; -1 when empty or nothing qualifies. Only for module-instance
	 * groups.
	 */
	int getLastIndex(ModuleInstanceDescriptors moduleInstanceDescriptors, EnsembleMember ensembleMember, RegionModuleInstanceDescriptors allModuleInstanceDescriptors, UniqueList<String> moduleInstanceIds) {
		assert this.lock.isHeldByCurrentThread();
		if (size == 0)
			return -1;
		assert this.timeSeriesGroup.isModuleInstance();
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		assert moduleInstanceIndices != null;
		final boolean singleModuleInstance = moduleInstanceIndices.length == 1;
		// Looked up once: with a single module instance it decides for all entries, so the loop
		// then only checks ensembles; with per-entry indices it goes unused.
		final ModuleInstanceDescriptor mi = allModuleInstanceDescriptors.getByPersistentId(moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff));
		if (singleModuleInstance) {
			if (mi == null)
				return -1;
			if (!moduleInstanceDescriptors.contains(mi))
				return -1;
		}
		for (int i = size - 1; i >= 0; i--) {
			if (ensembleMembers != null && !ensembleMembers[i].contains(ensembleMember))
				continue;
			if (singleModuleInstance)
				return i;
			final String ensembleId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			final ModuleInstanceDescriptor foundMi = allModuleInstanceDescriptors.getByPersistentId(ensembleId);
			if (foundMi == null)
				continue;
			if (!moduleInstanceDescriptors.contains(foundMi))
				continue;
			return i;
		}
		return -1;
	}

	/**
	 * Check if any entry of the module instance contains the provided ensemble member
	 */
	boolean contains(UniqueList<String> moduleInstanceIds, String moduleInstanceId, EnsembleMember ensembleMember, AutoLock lock) {
		// Either this index's lock is held by the current thread or the lock passed in is locked,
		// by any thread.
		assert this.lock.isHeldByCurrentThread() || lock.isLocked();
		if (size == 0)
			return false;
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
		// A single module instance for all entries that differs from the requested one rules out
		// every entry at once.
		if (singleModuleInstance && mi != moduleInstanceId)
			return false;
		for (int i = 0, e = size; i < e; i++) {
			if (!singleModuleInstance)
				mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			if (mi != moduleInstanceId)
				continue;
			final Ensemble members = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
			if (members.contains(ensembleMember))
				return true;
		}
		return false;
	}

	/**
	 * Check if any entry of the module instance has an ensemble equal to the provided ensemble
	 */
	boolean contains(UniqueList<String> moduleInstanceIds, String moduleInstanceId, Ensemble ensemble) {
		// Unlike the other contains, the whole Ensemble is compared with equals instead of testing
		// membership; non-ensemble entries compare as Ensemble.ONLY_MAIN.
		assert this.lock.isHeldByCurrentThread();
		if (size == 0)
			return false;
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
		if (singleModuleInstance && mi != moduleInstanceId)
			return false;
		for (int i = 0, e = size; i < e; i++) {
			if (!singleModuleInstance)
				mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			if (mi != moduleInstanceId)
				continue;
			final Ensemble members = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
			if (members.equals(ensemble))
				return true;
		}
		return false;
	}

	/**
	 * Adds keys for entries whose period contains the sample time, limited to group members whose
	 * location id is the sample's. Each ensemble member of a matching entry is added once per
	 * matching group member.
	 */
	void findTimeSeriesKeys(Sample sample, UniqueList<String> moduleInstanceIds, TimeSeriesKeys into) {
		assert this.lock.isHeldByCurrentThread();
		final Period[] periods = this.periods;
		final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
		final long sampleTime = sample.getTime();
		final String locationId = sample.getLocationId();
		for (int i = 0, e = size; i < e; i++) {
			if (!periods[i].contains(sampleTime))
				continue;
			if (!singleModuleInstance)
				moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			final Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
			for (int j = 0, n = ensemble.size(); j < n; j++) {
				final EnsembleMember ensembleMember = ensemble.get(j);
				for (int k = 0, m = timeSeriesGroup.size(); k < m; k++) {
					final TimeSeriesGroup group = timeSeriesGroup.get(k);
					// Location ids are compared by reference, so the sample must carry the same
					// String instance as the group.
					if (group.getLocationId() == locationId)
						into.add(group, moduleInstanceId, ensembleMember);
				}
			}
		}
	}

	/**
	 * For one singular group, adds a key per module instance and ensemble member present that
	 * memberFilter accepts. With one module instance and no ensembles only the main member is
	 * tested, once.
	 */
	public void findTimeSeriesKeys(TimeSeriesGroup group, BiPredicate<String, EnsembleMember> memberFilter,
			UniqueList<String> moduleInstanceIds, TimeSeriesKeys into) {
		assert this.lock.isHeldByCurrentThread();
		assert group.isSingular();
		final short[] ensembleIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final boolean singleModuleInstance = ensembleIndices == null || ensembleIndices.length == 1;
		String moduleInstance = ensembleIndices == null ? null : moduleInstanceIds.get(ensembleIndices[0] & 0xffff);
		if (singleModuleInstance && ensembleMembers == null) {
			if (!memberFilter.test(moduleInstance, EnsembleMember.MAIN))
				return;
			into.add(group, moduleInstance, EnsembleMember.MAIN);
			return;
		}
		for (int i = 0, e = size; i < e; i++) {
			if (!singleModuleInstance)
				moduleInstance = moduleInstanceIds.get(ensembleIndices[i] & 0xffff);
			final Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
			for (int j = 0, n = ensemble.size(); j < n; j++) {
				final EnsembleMember member = ensemble.get(j);
				if (!memberFilter.test(moduleInstance, member))
					continue;
				into.add(group, moduleInstance, member);
			}
		}
	}

	/**
	 * Like the filtered variant but accepts every module instance and ensemble member, adding one
	 * key per member of every entry without dropping repeats.
	 */
	public void findTimeSeriesKeys(TimeSeriesGroup group,
			UniqueList<String> moduleInstanceIds, TimeSeriesKeys into) {
		assert this.lock.isHeldByCurrentThread();
		assert group.isSingular();
		final short[] ensembleIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final boolean singleModuleInstance = ensembleIndices == null || ensembleIndices.length == 1;
		String moduleInstance = ensembleIndices == null ? null : moduleInstanceIds.get(ensembleIndices[0] & 0xffff);
		// Every entry would give this same key.
		if (singleModuleInstance && ensembleMembers == null) {
			into.add(group, moduleInstance, EnsembleMember.MAIN);
			return;
		}
		for (int i = 0, e = size; i < e; i++) {
			if (!singleModuleInstance)
				moduleInstance = moduleInstanceIds.get(ensembleIndices[i] & 0xffff);
			final Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
			for (int j = 0, n = ensemble.size(); j < n; j++) {
				final EnsembleMember member = ensemble.get(j);
				into.add(group, moduleInstance, member);
			}
		}
	}


	/**
	 * Linear search over the used entries.
	 */
	boolean contains(long rowId) {
		assert this.lock.isHeldByCurrentThread();
		final long[] rowIds = this.rowIds;
		for (int i = 0, e = size; i < e; i++) {
			if (rowId == rowIds[i])
				return true;
		}
		return false;
	}

	/**
	 * Latest external forecast time among entries without a descriptor that match module instance
	 * and ensemble member, or Long.MIN_VALUE when none does. Unlike the NonTemporary variant above
	 * there is no period window and no exclusion set.
	 */
	long getLastNonWhatIfNonModifierExternalForecastTime(UniqueList<String> moduleInstanceIds, String moduleInstanceId, EnsembleMember ensembleMember) {
		assert this.lock.isHeldByCurrentThread();
		assert this.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
		assert !this.timeSeriesGroup.isModifier();
		long lastExternalForecastTime = Long.MIN_VALUE;
		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;

		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);

		final Period[] periods = this.periods;
		final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
		for (int i = 0, e = size; i < e; i++) {
			if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null)
				continue;
			if (!singleModuleInstance)
				mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			if (mi != moduleInstanceId)
				continue;
			if (ensembleMembers != null && !ensembleMembers[i].contains(ensembleMember))
				continue;
			final Period period = periods[i];
			final long externalForecastTime = externalForecastTimes.get(i, period);
			if (externalForecastTime >= lastExternalForecastTime) {
				lastExternalForecastTime = externalForecastTime;
			}
		}

		return lastExternalForecastTime;
	}

	/**
	 * Returns time itself when a matching entry's period contains it; otherwise the latest end
	 * time of matching periods that start before time; Long.MIN_VALUE when there are none.
	 * Example: periods [0,10] and [20,30] with time 25 give 25; with time 15 the second starts
	 * later and is ignored, giving 10. Which descriptors match depends on the type, as set up
	 * below.
	 */
	long getLastTimeBefore(long time, UniqueList<String> moduleInstanceIds, String moduleInstanceId, EnsembleMember ensembleMember, SystemActivityDescriptor systemActivityDescriptor, ModuleRunChain moduleRunChain, TaskRunDescriptor taskRunDescriptor, long externalForecastTime) {
		assert this.lock.isHeldByCurrentThread();
		long lastCompletionTime = Long.MIN_VALUE;
		final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		final boolean external = timeSeriesType.isExternal();
		final boolean simForecastingOrTemporary = timeSeriesType.isSimulatedForecastingOrTemporary() && !timeSeriesGroup.isModifier();
		final boolean simHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && !timeSeriesGroup.isModifier();
		// Descriptor of the current task run, or null for TaskRunDescriptor.NONE; external entries
		// that carry a descriptor must match it.
		final SystemActivityDescriptor currentTaskRunSystemActivityDescriptor = taskRunDescriptor == TaskRunDescriptor.NONE ? null : taskRunDescriptor.getSystemActivityDescriptor();
		// Only simulated forecasting or temporary non-modifier groups filter on the given
		// descriptor, and there the entry's descriptor must be the same object, including null.
		final SystemActivityDescriptor filterSystemActivityDescriptor = simForecastingOrTemporary ? systemActivityDescriptor : null;

		final short[] moduleInstanceIndices = this.moduleInstanceIndices;
		final Ensemble[] ensembleMembers = this.ensembleMembers;
		final boolean singleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
		String mi = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);

		final Period[] periods = this.periods;
		final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
		final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
		for (int i = 0, e = size; i < e; i++) {
			final Period period = periods[i];
			if (!singleModuleInstance)
				mi = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
			if (mi != moduleInstanceId)
				continue;
			final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
			if (!member.contains(ensembleMember))
				continue;
			final SystemActivityDescriptor sad = systemActivityDescriptors == null ? null : systemActivityDescriptors[i];
			if (external && sad != null && sad != currentTaskRunSystemActivityDescriptor)
				continue;
			// Simulated historical entries must belong to the given run chain.
			if (simHistorical && !moduleRunChain.contains(sad))
				continue;
			if (simForecastingOrTemporary && sad != filterSystemActivityDescriptor)
				continue;
			// Long.MIN_VALUE accepts any forecast time.
			if (externalForecastTime != Long.MIN_VALUE && externalForecastTimes.get(i, period) != externalForecastTime)
				continue;
			if (period.getStartTime() >= time)
				continue;
			if (period.contains(time))
				return time;
			if (period.getEndTime() >= lastCompletionTime) {
				lastCompletionTime = period.getEndTime();
			}
		}
		return lastCompletionTime;
	}

	/**
	 * Deletes the newest entry with this row id by shifting the later entries one slot left in
	 * every array; throws IllegalStateException when the id is absent. Removing the last entry
	 * only lowers size.
	 */
	void removeRowId(long rowId) {
		assert this.lock.isHeldByCurrentThread();
		final int index = LongArrayUtils.lastIndexOf(rowIds, 0, size, rowId);
		if (index == -1)
			throw new IllegalStateException("last == -1");
		size = size - 1;
		// size now equals the old last slot, so index == size means the removed entry was the last
		// one.
		if (index == size)
			return;
		final int count = size - index;
		// count is the number of entries after index: with size 5 before and index 1, size becomes
		// 4 and slots 2..4 move to 1..3, a count of 3.
		LongArrayUtils.arraycopy(rowIds, index + 1, rowIds, index, count);
		ObjectArrayUtils.arraycopy(periods, index + 1, periods, index, count);
		if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
			ShortArrayUtils.arraycopy(moduleInstanceIndices, index + 1, moduleInstanceIndices, index, count);
		if (ensembleMembers != null)
			ObjectArrayUtils.arraycopy(ensembleMembers, index + 1, ensembleMembers, index, count);
		if (systemActivityDescriptors != null)
			ObjectArrayUtils.arraycopy(systemActivityDescriptors, index + 1, systemActivityDescriptors, index, count);
		// Forecast times shift inside their own object by the same index and count.
		if (externalForecastTimes != null)
			externalForecastTimes.shiftLeft(index, count);
	}

	/**
	 * Widens period using entries of timeSeriesIndices[from, from+timeSeriesIndexCount) that match
	 * module instance, ensemble member, modifier flag, descriptor or run chain and forecast time.
	 * Overlapping entries stretch the start and end when extendStart or extendEnd allow it;
	 * candidate neighbours before the start and after the end are also tracked and can stretch the
	 * result further. The type of the first index is applied to all. Returns the same period
	 * object when nothing changed.
	 */
	static Period extendIrregularTimeStepPeriod(TimeSeriesIndex[] timeSeriesIndices, int from, int timeSeriesIndexCount, UniqueList<String> moduleInstanceIds, String moduleInstanceId, EnsembleMember ensembleMember, Period period, boolean extendStart, boolean extendEnd, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor, ModuleRunChain moduleRunChain, boolean modifier) {
		// No indexes, nothing to widen.
		if (timeSeriesIndexCount == 0)
			return period;

		long minCompletionTime = period.getStartTime();
		long maxCompletionTime = period.getEndTime();
		// MAX_VALUE and MIN_VALUE mean no neighbour found yet before or after the period.
		long startExtrapolate = Long.MAX_VALUE, endExtrapolate = Long.MIN_VALUE; // min begin
		long startExtrapolateOther = Long.MAX_VALUE, endExtrapolateOther = Long.MIN_VALUE; // max end

		final TimeSeriesType timeSeriesType = timeSeriesIndices[0].timeSeriesGroup.getTimeSeriesType();
		final boolean external = timeSeriesType.isExternal();
		final boolean forecasting = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING;
		final boolean historical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL;

		for (int k = from, e = k + timeSeriesIndexCount; k < e; k++) {
			final TimeSeriesIndex timeSeriesIndex = timeSeriesIndices[k];
			// Only indexes of the requested kind, modifier or not, take part.
			if (timeSeriesIndex.timeSeriesGroup.isModifier() != modifier)
				continue;
			final Period[] periods = timeSeriesIndex.periods;
			final SystemActivityDescriptor[] systemActivityDescriptors = timeSeriesIndex.systemActivityDescriptors;
			final ExternalForecastTimes externalForecastTimes = timeSeriesIndex.externalForecastTimes;
			final short[] ensembleModuleInstances = timeSeriesIndex.moduleInstanceIndices;
			final Ensemble[] ensembleMembers = timeSeriesIndex.ensembleMembers;
			final boolean singleModuleInstance = ensembleModuleInstances == null || ensembleModuleInstances.length == 1;
			String mi = ensembleModuleInstances == null ? null : moduleInstanceIds.get(ensembleModuleInstances[0] & 0xffff);
			// minimum of all correct arrays
			int l = Math.min(timeSeriesIndex.size, periods.length);
			// Each array's usable length caps l so a shorter array is never read past its end.
			if (systemActivityDescriptors != null)
				l = Math.min(l, systemActivityDescriptors.length);
			if (ensembleModuleInstances != null && !singleModuleInstance)
				l = Math.min(l, ensembleModuleInstances.length);
			if (ensembleMembers != null)
				l = Math.min(l, ensembleMembers.length);

			for (int i = 0; i < l; i++) {
				if (!singleModuleInstance)
					mi = moduleInstanceIds.get(ensembleModuleInstances[i] & 0xffff);
				if (mi != moduleInstanceId)
					continue;
				final Ensemble member = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[i];
				if (!member.contains(ensembleMember)) {
					continue;
				}

				final Period currentBox = periods[i];
				final SystemActivityDescriptor sad = systemActivityDescriptors == null ? null : systemActivityDescriptors[i];
				// Modifier entries skip the descriptor and run chain filters.
				if (!timeSeriesIndex.timeSeriesGroup.isModifier()) {
					if (external && sad != null && sad != systemActivityDescriptor)
						continue;
					if (historical && !moduleRunChain.contains(sad))
						continue;
					if (forecasting && sad != systemActivityDescriptor)
						continue;
				}
				// An index with forecast times is only used with a given forecast time, and one
				// without only with Long.MIN_VALUE.
				assert externalForecastTimes == null ^ externalForecastTime != Long.MIN_VALUE;
				if (externalForecastTimes == null || externalForecastTimes.get(i, currentBox) == externalForecastTime) {
					final long startCompletionTime = currentBox.getStartTime();
					final long endCompletionTime = currentBox.getEndTime();
					// Overlap test against the current bounds, which grow as overlapping entries
					// are found, so later entries are compared with the widened range. Example:
					// period [10,20] and entry [5,12] with extendStart give [5,20].
					if (minCompletionTime <= endCompletionTime && startCompletionTime <= maxCompletionTime) {
						if (extendStart && startCompletionTime < minCompletionTime)
							minCompletionTime = startCompletionTime;
						if (extendEnd && endCompletionTime > maxCompletionTime)
							maxCompletionTime = endCompletionTime;
					}
					// Marks external entries without a descriptor; it takes part in choosing which
					// comparison decides the neighbour in the two tests below.
					final boolean unknown = external && sad == null;
					if (extendStart && endCompletionTime < minCompletionTime && unknown ? endCompletionTime > endExtrapolate : endCompletionTime < endExtrapolate) {
						startExtrapolate = startCompletionTime;
						endExtrapolate = endCompletionTime;
					}
					if (extendEnd && startCompletionTime > maxCompletionTime && unknown ? startCompletionTime < startExtrapolateOther : startCompletionTime > startExtrapolateOther) {
						startExtrapolateOther = startCompletionTime;
						endExtrapolateOther = endCompletionTime;
					}
				}
			}
		}
		// Neighbours only widen the range when they lie beyond the bounds found from overlapping
		// entries.
		if (startExtrapolate < minCompletionTime)
			minCompletionTime = startExtrapolate;
		if (endExtrapolateOther > maxCompletionTime)
			maxCompletionTime = endExtrapolateOther;

		// Keeps the original object when the bounds are unchanged.
		if (period.equals(minCompletionTime, maxCompletionTime))
			return period;
		return Period.create(minCompletionTime, maxCompletionTime);
	}

	/**
	 * Reports only the entry count.
	 */
	@Override
	public String toString() {
		return "size=" + size;
	}
}
