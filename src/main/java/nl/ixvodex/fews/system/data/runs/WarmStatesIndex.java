/*
 * Keeps a compact in-memory index of warm state entries for one module instance id and ensemble
 * member, and answers lookups over it. Entries live in parallel arrays indexed by position. The
 * task run of each entry is run-length encoded in taskRunDescriptors and taskRunRepeats, so every
 * query walks the entries in order and moves to the next descriptor when the current repeat count
 * runs out. Ids and times start in narrow short arrays and are widened once to int or long when a
 * value does not fit; after that, all entries use the wider form. add and the remove methods take
 * the write lock to grow or compact the arrays, while lookups take the read lock and build
 * WarmState objects from the decoded entries. Lookups merge states reached through a
 * ModuleRunChain with states whose task run came from an archive import.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UncheckedAutoCloseable;

/**
 * Equality and hash code depend only on the module instance id and ensemble member, never on the
 * stored entries, so an index keeps the same key while its contents change.
 */
final class WarmStatesIndex extends Entry<WarmStatesIndex> implements MemorySizeProvider {

	public static final Clasz<WarmStatesIndex> clasz = Clasz.get(WarmStatesIndex.class);

	/**
	 * Writers hold the write lock for every structural change and readers hold the read lock. A
	 * thread holding the write lock may also take the read lock, which add relies on when it calls
	 * contains.
	 */
	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final AutoLock readLock = new AutoLock("warmStateRead", readWriteLock.readLock());
	private final AutoLock writeLock = new AutoLock("warmStateWrite", readWriteLock.writeLock());

	private final String moduleInstanceId;
	private final EnsembleMember ensembleMember;
	
	/**
	 * Number of stored entries; slots from size up to capacity in each entry array are unused.
	 */
	private int size = 0;
	/**
	 * Length shared by every allocated entry array; partitions is always allocated, the other
	 * entry arrays only once needed.
	 */
	private int capacity = 0;
	/**
	 * Number of used runs in taskRunDescriptors and taskRunRepeats; the repeat counts of those
	 * runs add up to size.
	 */
	private int taskRunSize = 0;
	
	/**
	 * Run k covers the next taskRunRepeats[k] entries, read as an unsigned byte from 1 to 255, and
	 * descriptors are compared by reference. Example: descriptors [A, B] with repeats [3, 1] give
	 * entries 0 to 2 for A and entry 3 for B.
	 */
	private TaskRunDescriptor[] taskRunDescriptors = TaskRunDescriptor.clasz.emptyArray();
	/**
	 * Partition of each entry, from -1 up to 254 as asserted in add.
	 */
	private short[] partitions = Clasz.shorts.emptyArray();
	private byte[] taskRunRepeats = Clasz.bytes.emptyArray();

	/**
	 * Short ids hold 0 to 65534 read unsigned, and the value -1 marks a deleted entry.
	 */
	@Nullable // Initially short, resized to int when an id does not fit in an unsigned short
	private short[] shortIds = null;
	/**
	 * Used instead of shortIds once any id of 65535 or more is added; shortIds is then dropped.
	 */
	@Nullable
	private int[] intIds = null; 
	
	/**
	 * At most one of three forms holds the times: hour offsets from the task run dispatch time
	 * rounded to the hour, seconds in an int, or milliseconds in a long. Once a wider form is in
	 * use, new entries never go back to a narrower one.
	 */
	@Nullable // Initially short, resized to int or long depending on state time.
	private short[] shortRelativeTimes = null;
	@Nullable
	private int[] intTimes = null; 
	@Nullable
	private long[] longTimes = null;
	
	/**
	 * Own expiry of each entry as whole hours after the dispatch time plus one, read unsigned; 0
	 * means the entry uses the task run expiry. Allocated only when some entry needs its own
	 * expiry, so earlier entries read as 0.
	 */
	@Nullable
	private short[] expiryHours = null;
	
	/**
	 * Raised by add when an archive-imported entry is stored and recomputed by removeDeleted and
	 * remove. It is volatile so the archive lookups can skip the read lock and the scan when it is
	 * false.
	 */
	private volatile boolean containsImportedFromArchive = false;
	
	
	/**
	 * Both arguments must be non-null; the hash code handed to the superclass is computed from
	 * them once.
	 */
	WarmStatesIndex(String moduleInstanceId, EnsembleMember ensembleMember) {
		super(Arguments.require.notNull(moduleInstanceId).notNull(ensembleMember).toSuper(calculateHashCode(moduleInstanceId, ensembleMember)));
		this.moduleInstanceId = moduleInstanceId;
		this.ensembleMember = ensembleMember;
	}

	/**
	 * Appends one entry, or returns false without any change when checkExisting is set and the
	 * same descriptor, partition and id already exist. The time must be a whole second and the
	 * partition between -1 and 254. Each value goes into the narrowest array that can hold it, and
	 * the stored arrays are widened first when needed.
	 */
	boolean add(TaskRunDescriptor taskRunDescriptor, short partition, int id, long time, long expiryTime, boolean checkExisting) {
		assert time % 1000 == 0;
		assert partition < 255;
		assert partition >= -1;
		
		try (UncheckedAutoCloseable be = ThreadUtils.uninterruptible()) {
			try (AutoLock l = writeLock.lock()) {
				
				// contains takes the read lock while this thread holds the write lock, which
				// ReentrantReadWriteLock permits.
				if (checkExisting && contains(taskRunDescriptor, partition, id)) {
					return false;
				}

				// The flag is only raised here; the remove methods recompute it from the entries
				// they keep.
				if (taskRunDescriptor.getSystemActivityDescriptor().isFromArchive()) {
					containsImportedFromArchive = true;
				}

				assert taskRunDescriptor != null;
				// Extends the last run when it has the same descriptor and fewer than 255 entries;
				// otherwise starts a new run, so the 256th consecutive entry of one descriptor
				// opens a second run for it.
				if (taskRunSize > 0 && taskRunDescriptor == taskRunDescriptors[taskRunSize - 1] && (taskRunRepeats[taskRunSize - 1] & 255) < 255) {
					taskRunRepeats[taskRunSize - 1]++;
				} else {
					ensureTaskRunCapacity(taskRunSize + 1);
					taskRunDescriptors[taskRunSize] = taskRunDescriptor;
					taskRunRepeats[taskRunSize] = 1;
					taskRunSize++;
				}

				// When full, all allocated entry arrays grow to size + 11; for example, the first
				// add raises capacity from 0 to 11.
				ensureCapacity(size + 1);

				if (partition == -1) {
					partitions[size] = (short) -1;
				} else {
					partitions[size] = MathUtils.toShortExact(partition);
				}

				// Id 65535 is not stored as a short because its short form equals -1, the delete
				// marker, so it and every larger id switch all entries to int ids. Once intIds
				// exist, every new id goes there.
				if (id < MAX_UNSIGNED_SHORT_VALUE && intIds == null) {
					if (shortIds == null) {
						// Allocated at the current capacity because setCapacity only resizes
						// arrays that already exist.
						shortIds = new short[capacity];
					}
					shortIds[size] = (short) id;
				} else {
					ensureIntIds();
					intIds[size] = id;
				}
				
				// Example: if DateUtils.roundTime gives 06:00 for the dispatch time and the state
				// time is 09:00, relativeStateTime is three hours and relativeHour is 3, which
				// fits a short.
				long relativeStateTime = time - DateUtils.roundTime(taskRunDescriptor.getDispatchTime(), 0, HOUR_MILLIS);
				long relativeHour = relativeStateTime / HOUR_MILLIS;
				long timeInSeconds = time / 1000;

				// The short form is used only for whole-hour offsets within the short range, and
				// only while no wider form exists; a state half an hour off the hour falls through
				// to int seconds and converts all earlier entries.
				if (SHORT_MIN_VALUE <= relativeHour && relativeHour <= SHORT_MAX_VALUE && relativeStateTime % HOUR_MILLIS == 0 && longTimes == null && intTimes == null) {
					if (shortRelativeTimes == null) {
						shortRelativeTimes = new short[capacity];
					}
					shortRelativeTimes[size] = (short) relativeHour;
				} else if (INT_MIN_VALUE <= timeInSeconds && timeInSeconds <= INT_MAX_VALUE && time % 1000 == 0 && longTimes == null) {
					ensureIntTimes();
					intTimes[size] = (int) timeInSeconds;
				} else {
					ensureLongTimes();
					longTimes[size] = time;
				}

				// An own expiry is stored only when expiryTime differs by at least a minute from
				// both the task run expiry and the task descriptor expiry.
				if (Math.abs(taskRunDescriptor.getExpiryTime() - expiryTime) >= 60000 && Math.abs(taskRunDescriptor.getTaskDescriptor().getExpiryTime() - expiryTime) >= 60000) { 
					// Example: an expiryTime 5.5 hours after dispatch gives 5 + 1 = 6, which
					// getExpiryTime reads back as dispatch plus 5 hours. The plus one keeps 0 free
					// to mean no own expiry, and values above 65535 are capped.
					long expiryHour = (expiryTime - taskRunDescriptor.getDispatchTime()) / HOUR_MILLIS + 1;
					if (expiryHour > MAX_UNSIGNED_SHORT_VALUE) {
						expiryHour = MAX_UNSIGNED_SHORT_VALUE; 
					}
					if (expiryHours == null) {
						expiryHours = new short[capacity];
					}
					expiryHours[size] = (short) expiryHour;
				} else if (expiryHours != null) {
					// Needed because compaction leaves stale values in slots beyond size, and this
					// slot may hold one of them.
					expiryHours[size] = 0; 
				}
				
				size++;
				// Checks that the chosen storage form gives back exactly the time that was passed
				// in.
				assert getTime(size - 1, taskRunDescriptor) == time;
			}
			return true;
		}
	}

	/**
	 * Switches to int ids by copying the existing short ids read unsigned, so short -2 becomes
	 * 65534. Afterwards shortIds is null, which makes getId read intIds.
	 */
	private void ensureIntIds() {
		if (intIds != null) {
			return;
		}
		intIds = new int[capacity];

		if (shortIds == null) {
			return;
		}

		for (int i = 0; i < size; i++) {
			// Short ids are read unsigned when widened; the delete marker stays -1.
			intIds[i] = shortIds[i] == -1 ? -1 : shortIds[i] & MAX_UNSIGNED_SHORT_VALUE;
		}

		shortIds = null;
	}

	/**
	 * Converts the stored hour offsets to seconds, walking the runs alongside the entries to find
	 * each entry's dispatch time, then drops the short array. It must run before longTimes exist.
	 */
	private void ensureIntTimes() {
		if (intTimes != null) {
			return;
		}
		intTimes = new int[capacity];

		assert longTimes == null;

		int repeats = 0;
		int taskRunIndex = 0;
		TaskRunDescriptor taskRunDescriptor = null;
		int s = this.size;
		for (int i = 0; i < s; i++) {
			if (repeats == 0) {
				taskRunDescriptor = taskRunDescriptors[taskRunIndex];
				repeats = taskRunRepeats[taskRunIndex] & 255;
				taskRunIndex++;
			}
			repeats--;

			// Example: a rounded dispatch time of 06:00 with offset -2 gives 04:00, which is
			// stored in seconds.
			long timeInMillis = DateUtils.roundTime(taskRunDescriptor.getDispatchTime(), 0, HOUR_MILLIS) + shortRelativeTimes[i] * HOUR_MILLIS;
			intTimes[i] = (int) (timeInMillis / 1000);
		}

		shortRelativeTimes = null;
	}

	/**
	 * Converts whichever narrower form holds the times into milliseconds and drops it; when
	 * nothing is stored yet, it only allocates the array.
	 */
	private void ensureLongTimes() {
		if (longTimes != null) {
			return;
		}

		longTimes = new long[capacity];
		if (shortRelativeTimes != null) {
			int repeats = 0;
			int taskRunIndex = 0;
			TaskRunDescriptor taskRunDescriptor = null;
			int s = this.size;
			for (int i = 0; i < s; i++) {
				if (repeats == 0) {
					taskRunDescriptor = taskRunDescriptors[taskRunIndex];
					repeats = taskRunRepeats[taskRunIndex] & 255;
					taskRunIndex++;
				}
				repeats--;
	
				long roundTaskRunDispatchTime = DateUtils.roundTime(taskRunDescriptor.getDispatchTime(), 0, HOUR_MILLIS);
				longTimes[i] = roundTaskRunDispatchTime + HOUR_MILLIS * shortRelativeTimes[i];
			}

			shortRelativeTimes = null;
		} else {
			int s = this.size;
			for (int i = 0; i < s; i++) {
				longTimes[i] = intTimes[i] * 1000L;
			}

			intTimes = null;
		}
	}

	/**
	 * Adds 10 spare slots beyond the request, so the arrays grow by a fixed step rather than by
	 * doubling.
	 */
	private void ensureCapacity(int requestedCapacity) {
		if (requestedCapacity <= capacity) {
			return;
		}
		setCapacity(requestedCapacity + 10);
	}

	/**
	 * Run capacity is the length of taskRunDescriptors, and taskRunRepeats is always resized to
	 * the same length.
	 */
	private void ensureTaskRunCapacity(int requestedCapacity) {
		if (requestedCapacity <= taskRunDescriptors.length) {
			return;
		}
		setTaskRunCapacity(requestedCapacity + 10);
	}

	private void setTaskRunCapacity(int newCapacity) {
		if (newCapacity == taskRunDescriptors.length) {
			return;
		}
		taskRunDescriptors = TaskRunDescriptor.clasz.resizeArray(taskRunDescriptors, newCapacity);
		taskRunRepeats = ByteArrayUtils.resize(taskRunRepeats, newCapacity);
	}

	/**
	 * Resizes every allocated entry array together so they keep one shared length. Arrays that are
	 * still null stay null and are created at capacity when first needed.
	 */
	private void setCapacity(int newCapacity) {
		if (newCapacity == capacity) {
			return;
		}

		if (shortIds != null) {
			shortIds = ShortArrayUtils.resize(shortIds, newCapacity);
		}
		if (intIds != null) {
			intIds = Clasz.ints.resizeArray(intIds, newCapacity);
		}

		partitions = ShortArrayUtils.resize(partitions, newCapacity);

		if (shortRelativeTimes != null) {
			shortRelativeTimes = ShortArrayUtils.resize(shortRelativeTimes, newCapacity);
		}
		if (intTimes != null) {
			intTimes = Clasz.ints.resizeArray(intTimes, newCapacity);
		}
		if (longTimes != null) {
			longTimes = LongArrayUtils.resize(longTimes, newCapacity);
		}

		if (expiryHours != null) {
			expiryHours = ShortArrayUtils.resize(expiryHours, newCapacity);
		}

		capacity = newCapacity;
	}

	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) {
			return 0L;
		}
		return clasz.getShallowMemorySize() +
			MemorySizeUtils.getShallowSizeOf(taskRunDescriptors) +
			MemorySizeUtils.sizeOf(taskRunRepeats) + 
			MemorySizeUtils.sizeOf(shortIds) +
			MemorySizeUtils.sizeOf(intIds) +
			MemorySizeUtils.sizeOf(partitions) +
			MemorySizeUtils.sizeOf(shortRelativeTimes) +
			MemorySizeUtils.sizeOf(intTimes) +
			MemorySizeUtils.sizeOf(longTimes) +
			MemorySizeUtils.sizeOf(expiryHours)
			;
	}

	@Nullable
	WarmState findLatest(Period timePeriod, boolean allowExpired, boolean excludeExactMatches, ModuleRunChain moduleRunChain, WarmStatesResource resource) {
		WarmState inBranch = findLatestInBranch(timePeriod, allowExpired, excludeExactMatches, moduleRunChain, resource);
		WarmState allFromArchive = findLatestForArchiveImport(timePeriod, allowExpired, resource);

		if (inBranch == null) {
			return allFromArchive;
		}
		if (allFromArchive == null) {
			return inBranch;
		}
		if (inBranch.getTime() >= allFromArchive.getTime()) {
			return inBranch;
		}
		return allFromArchive;
	}

	@Nullable
	private WarmState findLatestInBranch(Period timePeriod, boolean allowExpired, boolean excludeExactMatches, ModuleRunChain moduleRunChain, WarmStatesResource resource) {
		if (moduleRunChain.isNone()) {
			return null;
		}

		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
			byte[] taskRunRepeats = this.taskRunRepeats;

			long maxTimeWithinTimePeriod = Long.MAX_VALUE;
			TaskRunDescriptor maxTimeTaskRunDescriptor = null;
			int maxTimeIndex = -1;

			long maxTime = Long.MIN_VALUE;

			for (int j = 0, s = moduleRunChain.size(); j < s; j++) {
				ModuleRunDescriptor moduleRun = moduleRunChain.get(j);
				TaskRunDescriptor taskRunDescriptor = moduleRun.getTaskRunDescriptor();

				long maxTimeOfTaskRun = maxTimeWithinTimePeriod;

				// With excludeExactMatches, entries at this run's own latest state time are
				// skipped, so that newest state is not chosen here.
				long lastRun = excludeExactMatches ? getLatestTime(taskRunDescriptor) : Long.MIN_VALUE;

				int repeats = 0;
				int taskRunIndex = 0;
				TaskRunDescriptor tmpTaskRunDescriptor = null;

				int s2 = size;
				for (int i = 0; i < s2; i++) {
					if (repeats == 0) {
						tmpTaskRunDescriptor = taskRunDescriptors[taskRunIndex];
						repeats = taskRunRepeats[taskRunIndex] & 255;
						taskRunIndex++;
					}
					repeats--;

					assert tmpTaskRunDescriptor != null;
					if (tmpTaskRunDescriptor != taskRunDescriptor) {
						continue;
					}

					// The bound for the next step is lowered before any filter, so deleted,
					// expired and out-of-period entries still lower it.
					long time = getTime(i, tmpTaskRunDescriptor);
					if (time < maxTimeOfTaskRun) {
						maxTimeOfTaskRun = time;
					}

					if (time >= maxTimeWithinTimePeriod) {
						continue;
					}

					if (excludeExactMatches && time == lastRun) {
						continue;
					}

					if (maxTime > time) {
						continue;
					}

					if (!timePeriod.contains(time)) {
						continue;
					}

					int id = getId(i);
					// Id -1 marks an entry deleted by markDeleted.
					if (id == -1) {
						continue;
					}

					// On equal times the entry with the larger id wins, and an equal id replaces
					// the previous choice.
					if (maxTime == time) {
						assert maxTimeTaskRunDescriptor == tmpTaskRunDescriptor;
						assert maxTimeIndex != -1;

						if (getId(maxTimeIndex) > id) {
							continue;
						}
					}

					// When expired entries are not allowed, every entry with its own expiry hour
					// is skipped; entries that use only the task run expiry are not checked here.
					if (!allowExpired && expiryHours != null && expiryHours[i] != 0) {
						continue;
					}

					maxTimeTaskRunDescriptor = tmpTaskRunDescriptor;
					maxTimeIndex = i;
					maxTime = time;
				}

				// The next step may only use times before the earliest entry of this run, or the
				// earlier bound if that is smaller.
				maxTimeWithinTimePeriod = maxTimeOfTaskRun;

				assert maxTime == Long.MIN_VALUE || maxTime >= maxTimeWithinTimePeriod;

				if (maxTimeIndex != -1) {
					assert maxTimeTaskRunDescriptor != null;

					return new WarmState(
						maxTimeTaskRunDescriptor,
						getPartition(maxTimeIndex),
						getId(maxTimeIndex),
						moduleInstanceId,
						ensembleMember,
						maxTime,
						getExpiryTime(maxTimeIndex, maxTimeTaskRunDescriptor),
						resource, -1
					);	
				}
			}

			return null;
		}
	}

	@Nullable
	private WarmState findLatestForArchiveImport(Period timePeriod, boolean allowExpired, WarmStatesResource resource) {
		// Reads the volatile flag without the lock; when no archive entry is present, the scan is
		// skipped.
		if (!containsImportedFromArchive) {
			return null;
		}
		
		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
			byte[] taskRunRepeats = this.taskRunRepeats;
									
			long minTimeFromArchive = Long.MIN_VALUE;
			TaskRunDescriptor minTimeFromArchiveTaskRunDescriptor = null;
			int minTimeFromArchiveIndex = -1;
						
			int repeats = 0;
			int taskRunIndex = 0;
			TaskRunDescriptor tmpTaskRunDescriptor = null;
			
			int s2 = size;
			for (int i = 0; i < s2; i++) {
				if (repeats == 0) {
					tmpTaskRunDescriptor = taskRunDescriptors[taskRunIndex];
					repeats = taskRunRepeats[taskRunIndex] & 255;
					taskRunIndex++;
				}
				repeats--;
				
				assert tmpTaskRunDescriptor != null;
				if (!tmpTaskRunDescriptor.getSystemActivityDescriptor().isFromArchive()) {
					continue;
				}
				
				long time = getTime(i, tmpTaskRunDescriptor);
				if (minTimeFromArchive > time) {
					continue;
				}
				
				if (!timePeriod.contains(time)) {
					continue;
				}
	
				int id = getId(i);
				if (id == -1) {
					continue;
				}

				if (minTimeFromArchive == time) {
					assert minTimeFromArchiveTaskRunDescriptor != null;
					assert minTimeFromArchiveIndex != -1;

					if (getId(minTimeFromArchiveIndex) > id) {
						continue;
					}
				}

				if (!allowExpired && expiryHours != null && expiryHours[i] != 0) {
					continue;
				}
	
				minTimeFromArchiveTaskRunDescriptor = tmpTaskRunDescriptor;
				minTimeFromArchiveIndex = i;
				minTimeFromArchive = time;
			}					
			
			if (minTimeFromArchiveTaskRunDescriptor == null) {
				return null;				
			}					
			assert minTimeFromArchiveIndex != -1;
			
			return new WarmState(
				minTimeFromArchiveTaskRunDescriptor,
				getPartition(minTimeFromArchiveIndex),
				getId(minTimeFromArchiveIndex),
				moduleInstanceId,
				ensembleMember,
				minTimeFromArchive,
				getExpiryTime(minTimeFromArchiveIndex, minTimeFromArchiveTaskRunDescriptor),
				resource, 
				-1
			);
		}
	}
	
	/**
	 * Latest time among the entries of the given descriptor, deleted ones included, or
	 * Long.MIN_VALUE when it has none. Callers already hold a lock.
	 */
	private long getLatestTime(TaskRunDescriptor requestedTaskRunDescriptor) {
		long lastTime = Long.MIN_VALUE;
		int repeats = 0;
		int taskRunIndex = 0;
		TaskRunDescriptor taskRunDescriptor = null;
		int s = size;
		for (int i = 0; i < s; i++) {
			if (repeats == 0) {
				taskRunDescriptor = taskRunDescriptors[taskRunIndex];
				repeats = taskRunRepeats[taskRunIndex] & 255;
				taskRunIndex++;
			}
			repeats--;

			assert taskRunDescriptor != null;
			if (taskRunDescriptor != requestedTaskRunDescriptor) {
				continue;
			}

			long time = getTime(i, taskRunDescriptor);
			if (time > lastTime) {
				lastTime = time;
			}
		}
		return lastTime;
	}

	/**
	 * Appends a WarmState for every entry whose task run is in the given array, compared by
	 * reference, with no time, deletion or expiry filtering.
	 */
	void find(TaskRunDescriptor[] taskRunDescriptors, WarmStatesResource resource, ArrayBuilder<WarmState> warmStates) {
		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor[] tmpTaskRunDescriptors = this.taskRunDescriptors;
			byte[] taskRunRepeats = this.taskRunRepeats;

			int repeats = 0;
			int taskRunIndex = 0;
			TaskRunDescriptor taskRunDescriptor = null;
			int s = size;
			for (int i = 0; i < s; i++) {
				if (repeats == 0) {
					taskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
					repeats = taskRunRepeats[taskRunIndex] & 255;
					taskRunIndex++;
				}
				repeats--;

				assert taskRunDescriptor != null;
				if (!ObjectArrayUtils.containsReference(taskRunDescriptors, taskRunDescriptor)) {
					continue;
				}

				long time = getTime(i, taskRunDescriptor);

				int id = getId(i);

				short partition = getPartition(i);

				long expiryTime = getExpiryTime(i, taskRunDescriptor);

				warmStates.add(new WarmState(taskRunDescriptor, partition, id, moduleInstanceId, ensembleMember, time, expiryTime, resource, -1));
			}

			// The runs must cover exactly size entries.
			assert taskRunIndex == taskRunSize;
		}
	}

	/**
	 * Returns a copy of the used run descriptors. A descriptor appears more than once when its
	 * entries are not consecutive or number more than 255.
	 */
	TaskRunDescriptor[] getTaskRunDescriptors() {
		try (AutoLock l = readLock.lock()) {
			return TaskRunDescriptor.clasz.copyOfArrayRange(taskRunDescriptors, 0, taskRunSize);
		}
	}

	/**
	 * True when an entry of this descriptor, compared by reference, has the given partition and
	 * id. add calls it while holding the write lock.
	 */
	boolean contains(TaskRunDescriptor requestedTaskRunDescriptor, short partition, int id) {
		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
			byte[] taskRunRepeats = this.taskRunRepeats;

			int repeats = 0;
			int taskRunIndex = 0;
			TaskRunDescriptor taskRunDescriptor = null;
			int s = size;
			for (int i = 0; i < s; i++) {
				if (repeats == 0) {
					taskRunDescriptor = taskRunDescriptors[taskRunIndex];
					repeats = taskRunRepeats[taskRunIndex] & 255;
					taskRunIndex++;
				}
				repeats--;

				assert taskRunDescriptor != null;
				if (taskRunDescriptor != requestedTaskRunDescriptor) {
					continue;
				}

				if (id == getId(i) && partition == getPartition(i)) {
					return true;
				} else {
					continue;
				}
			}

			assert taskRunIndex == taskRunSize;
		}
		return false;
	}

	/**
	 * Adds to timeSet the times reached through the chain and then the times of all
	 * archive-imported entries.
	 */
	void findTimes(ModuleRunChain moduleRunChain, TimeSet timeSet) {
		findTimesInBranch(moduleRunChain, timeSet);
		findTimesImportedFromArchive(timeSet);
	}		
		
	/**
	 * Uses the same per-step bound as findLatestInBranch, but adds every time under the bound for
	 * all steps instead of stopping at the first match; deleted entries are included.
	 */
	private void findTimesInBranch(ModuleRunChain moduleRunChain, TimeSet timeSet) {
		if (moduleRunChain.isNone()) {
			return;
		}

		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor[] tmpTaskRunDescriptors = this.taskRunDescriptors;
			byte[] taskRunRepeats = this.taskRunRepeats;

			long maxTimeOfLastRun = Long.MAX_VALUE;

			for (int j = 0, s = moduleRunChain.size(); j < s; j++) {
				ModuleRunDescriptor moduleRun = moduleRunChain.get(j);
				TaskRunDescriptor taskRunDescriptor = moduleRun.getTaskRunDescriptor();

				long maxTimeOfTaskRun = maxTimeOfLastRun;

				int repeats = 0;
				int taskRunIndex = 0;
				TaskRunDescriptor tmpTaskRunDescriptor = null;

				int s2 = size;
				for (int i = 0; i < s2; i++) {
					if (repeats == 0) {
						tmpTaskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
						repeats = taskRunRepeats[taskRunIndex] & 255;
						taskRunIndex++;
					}
					repeats--;

					assert tmpTaskRunDescriptor != null;
					if (tmpTaskRunDescriptor != taskRunDescriptor) {
						continue;
					}

					long time = getTime(i, tmpTaskRunDescriptor);

					if (time < maxTimeOfTaskRun) {
						maxTimeOfTaskRun = time;
					}

					if (time >= maxTimeOfLastRun) {
						continue;
					}

					if (!Period.ANY_TIME.contains(time)) {
						continue;
					}

					timeSet.add(time);
				}
				assert taskRunIndex == taskRunSize;
				maxTimeOfLastRun = maxTimeOfTaskRun;
			}
		}
	}	
	
	/**
	 * Adds the time of every entry from an archive-imported task run, deleted ones included.
	 */
	private void findTimesImportedFromArchive(TimeSet timeSet) {
		if (!containsImportedFromArchive) {
			return;
		}
		
		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
			byte[] taskRunRepeats = this.taskRunRepeats;

			int repeats = 0;
			int taskRunIndex = 0;
			TaskRunDescriptor taskRunDescriptor = null;

			int s2 = size;
			for (int i = 0; i < s2; i++) {
				if (repeats == 0) {
					taskRunDescriptor = taskRunDescriptors[taskRunIndex];
					repeats = taskRunRepeats[taskRunIndex] & 255;
					taskRunIndex++;
				}
				repeats--;

				assert taskRunDescriptor != null;
				if (!taskRunDescriptor.getSystemActivityDescriptor().isFromArchive()) {
					continue;
				}
				long time = getTime(i, taskRunDescriptor);

				if (!Period.ANY_TIME.contains(time)) {
					continue;
				}

				timeSet.add(time);
			}
			assert taskRunIndex == taskRunSize;
		}
	}

	/**
	 * Tells whether any archive-imported entry has exactly this state time, deleted entries
	 * included.
	 */
	boolean containsImportedFromArchiveStateTime(long stateTime) {
		if (!containsImportedFromArchive) {
			return false;
		}
		
		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
			byte[] taskRunRepeats = this.taskRunRepeats;

			int repeats = 0;
			int taskRunIndex = 0;
			TaskRunDescriptor tmpTaskRunDescriptor = null;

			int s2 = size;
			for (int i = 0; i < s2; i++) {
				if (repeats == 0) {
					tmpTaskRunDescriptor = taskRunDescriptors[taskRunIndex];
					repeats = taskRunRepeats[taskRunIndex] & 255;
					taskRunIndex++;
				}
				repeats--;

				assert tmpTaskRunDescriptor != null;
				if (!tmpTaskRunDescriptor.getSystemActivityDescriptor().isFromArchive()) {
					continue;
				}
				long time = getTime(i, tmpTaskRunDescriptor);

				if (time == stateTime) {
					return true;
				}
			}

			assert taskRunIndex == taskRunSize;
			
			return false;
		}
	}	
	
	/**
	 * Chain entries are collected first and archive-imported entries after, so a state that
	 * matches both can appear twice.
	 */
	WarmState[] findAll(ModuleRunChain moduleRunChain, WarmStatesResource resource) {
		ArrayBuilder<WarmState> warmStates = WarmState.clasz.newArrayBuilder();
				
		findAllInBranch(moduleRunChain, resource, warmStates);
		findAllImportedFromArchive(resource, warmStates);

		return warmStates.build();
	}
	
	/**
	 * Same per-step bound as findTimesInBranch, but entries with id -1 are left out; expired
	 * entries are kept.
	 */
	private void findAllInBranch(ModuleRunChain moduleRunChain, WarmStatesResource resource, ArrayBuilder<WarmState> warmStates) {
		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
			byte[] taskRunRepeats = this.taskRunRepeats;

			long maxTimeOfLastRun = Long.MAX_VALUE;

			for (int j = 0, s = moduleRunChain.size(); j < s; j++) {
				ModuleRunDescriptor moduleRun = moduleRunChain.get(j);
				TaskRunDescriptor taskRunDescriptor = moduleRun.getTaskRunDescriptor();

				long maxTimeOfTaskRun = maxTimeOfLastRun;

				int repeats = 0;
				int taskRunIndex = 0;
				TaskRunDescriptor tmpTaskRunDescriptor = null;

				int s2 = size;
				for (int i = 0; i < s2; i++) {
					if (repeats == 0) {
						tmpTaskRunDescriptor = taskRunDescriptors[taskRunIndex];
						repeats = taskRunRepeats[taskRunIndex] & 255;
						taskRunIndex++;
					}
					repeats--;

					assert tmpTaskRunDescriptor != null;
					if (tmpTaskRunDescriptor != taskRunDescriptor) {
						continue;
					}

					long time = getTime(i, tmpTaskRunDescriptor);

					if (time < maxTimeOfTaskRun) {
						maxTimeOfTaskRun = time;
					}

					if (time >= maxTimeOfLastRun) {
						continue;
					}

					if (!Period.ANY_TIME.contains(time)) {
						continue;
					}

					int id = getId(i);
					if (id == -1) {
						continue;
					}

					WarmState warmState = new WarmState(tmpTaskRunDescriptor, getPartition(i), id, moduleInstanceId, ensembleMember, time, getExpiryTime(i, tmpTaskRunDescriptor), resource, -1);
					warmStates.add(warmState);
				}
				assert taskRunIndex == taskRunSize;
				maxTimeOfLastRun = maxTimeOfTaskRun;
			}
		}
	}

	/**
	 * Adds a WarmState for every archive-imported entry that is not marked deleted.
	 */
	private void findAllImportedFromArchive(WarmStatesResource resource, ArrayBuilder<WarmState> warmStates) {
		if (!containsImportedFromArchive) {
			return;
		}
		
		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
			byte[] taskRunRepeats = this.taskRunRepeats;

			int repeats = 0;
			int taskRunIndex = 0;
			TaskRunDescriptor taskRunDescriptor = null;

			int s2 = size;
			for (int i = 0; i < s2; i++) {
				if (repeats == 0) {
					taskRunDescriptor = taskRunDescriptors[taskRunIndex];
					repeats = taskRunRepeats[taskRunIndex] & 255;
					taskRunIndex++;
				}
				repeats--;

				assert taskRunDescriptor != null;
				if (!taskRunDescriptor.getSystemActivityDescriptor().isFromArchive()) {
					continue;
				}
				long time = getTime(i, taskRunDescriptor);

				if (!Period.ANY_TIME.contains(time)) {
					continue;
				}

				int id = getId(i);
				if (id == -1) {
					continue;
				}

				WarmState warmState = new WarmState(taskRunDescriptor, getPartition(i), id, moduleInstanceId, ensembleMember, time, getExpiryTime(i, taskRunDescriptor), resource, -1);
				warmStates.add(warmState);
			}
			assert taskRunIndex == taskRunSize;
		}
	}

	/**
	 * Compacts the entries in place. An entry is kept only when its id is not -1 and either its
	 * task run reports isNewState or the key joined from partition and id is found in that run's
	 * key array. Runs are rebuilt as the kept entries are copied down, and the archive flag is
	 * recomputed from what remains.
	 */
	void removeDeleted(Map<TaskRunDescriptor, long[]> deletedStateKeysPerTaskRunDescriptor) {
		
		try (UncheckedAutoCloseable be = ThreadUtils.uninterruptible()) {
			try (AutoLock l = writeLock.lock()) {
							
				TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
				byte[] taskRunRepeats = this.taskRunRepeats;

				short[] shortIds = this.shortIds;
				int[] intIds = this.intIds;

				short[] partitions = this.partitions;

				short[] shortTimes = this.shortRelativeTimes;
				int[] intTimes = this.intTimes;
				long[] longTimes = this.longTimes;

				short[] expiryHours = this.expiryHours;

				long[] deleteStateKeys = null;

				TaskRunDescriptor curTaskRunDescriptor = null;
				int repeats = 0;
				int taskRunIndex = 0;

				int index = 0;
				int newTaskRunSize = 0;

				TaskRunDescriptor lastTaskRunDescriptor = null;
				
				boolean containsImportedFromArchive = false;

				int s = size;
				for (int i = 0; i < s; i++) {
					if (repeats == 0) {
						curTaskRunDescriptor = taskRunDescriptors[taskRunIndex];
						deleteStateKeys = deletedStateKeysPerTaskRunDescriptor.get(curTaskRunDescriptor);
						repeats = taskRunRepeats[taskRunIndex] & 255;
						taskRunIndex++;
					}
					repeats--;

					// A run that has no key array and does not report isNewState loses all its
					// entries; the key array is looked up once per run.
					if (!curTaskRunDescriptor.isNewState() && deleteStateKeys == null) {
						continue;
					}

					short partition = getPartition(i);
					int id = getId(i);
					if (id == -1) {
						continue;
					}

					// Arrays.binarySearch needs each long array in the map sorted ascending; on an
					// unsorted array its result is undefined.
					if (curTaskRunDescriptor.isNewState() || Arrays.binarySearch(deleteStateKeys, BinaryUtils.join(partition, id)) >= 0) {
						// Runs can be rewritten in the same arrays because newTaskRunSize never
						// passes taskRunIndex, just as index never passes i.
						if (lastTaskRunDescriptor == curTaskRunDescriptor && (taskRunRepeats[newTaskRunSize - 1] & 255) < 255) {
							taskRunRepeats[newTaskRunSize - 1]++;
						} else {
							taskRunDescriptors[newTaskRunSize] = curTaskRunDescriptor;
							lastTaskRunDescriptor = curTaskRunDescriptor;
							taskRunRepeats[newTaskRunSize] = 1;
							newTaskRunSize++;
						}

						// Slots from the new size up to capacity keep stale values until add
						// overwrites them.
						if (i != index) {
							if (shortIds != null) {
								shortIds[index] = shortIds[i];
							}
	
							if (intIds != null) {
								intIds[index] = intIds[i];
							}
	
							if (partitions != null) {
								partitions[index] = partitions[i];
							}

							if (shortTimes != null) {
								shortTimes[index] = shortTimes[i];
							}
	
							if (intTimes != null) {
								intTimes[index] = intTimes[i];
							}
	
							if (longTimes != null) {
								longTimes[index] = longTimes[i];
							}

							if (expiryHours != null) {
								expiryHours[index] = expiryHours[i];
							}
						}
						if (curTaskRunDescriptor.getSystemActivityDescriptor().isFromArchive()) {
							containsImportedFromArchive = true;
						}
						index++;
					}
				}
				assert taskRunIndex == taskRunSize;

				taskRunSize = newTaskRunSize;
				size = index;
				this.containsImportedFromArchive = containsImportedFromArchive;
			}			
		}
	}

	/**
	 * Drops in place every entry whose task run reports isDeleted, keeping entries marked with id
	 * -1. The archive flag is left as it was.
	 */
	void removeOrphans() {
		try (UncheckedAutoCloseable be = ThreadUtils.uninterruptible()) {
			try (AutoLock l = writeLock.lock()) {

				TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
				byte[] taskRunRepeats = this.taskRunRepeats;

				short[] shortIds = this.shortIds;
				int[] intIds = this.intIds;

				short[] partitions = this.partitions;

				short[] shortTimes = this.shortRelativeTimes;
				int[] intTimes = this.intTimes;
				long[] longTimes = this.longTimes;

				short[] expiryHours = this.expiryHours;

				TaskRunDescriptor curTaskRunDescriptor = null;
				int repeats = 0;
				int taskRunIndex = 0;

				int index = 0;
				int newTaskRunSize = 0;

				TaskRunDescriptor lastTaskRunDescriptor = null;

				int s = size;
				for (int i = 0; i < s; i++) {
					if (repeats == 0) {
						curTaskRunDescriptor = taskRunDescriptors[taskRunIndex];
						repeats = taskRunRepeats[taskRunIndex] & 255;
						taskRunIndex++;
					}
					repeats--;

					if (curTaskRunDescriptor.isDeleted()) {
						continue;
					}

					if (lastTaskRunDescriptor == curTaskRunDescriptor && (taskRunRepeats[newTaskRunSize - 1] & 255) < 255) {
						taskRunRepeats[newTaskRunSize - 1]++;
					} else {
						taskRunDescriptors[newTaskRunSize] = curTaskRunDescriptor;
						lastTaskRunDescriptor = curTaskRunDescriptor;
						taskRunRepeats[newTaskRunSize] = 1;
						newTaskRunSize++;
					}

					if (i != index) {
						if (shortIds != null) {
							shortIds[index] = shortIds[i];
						}

						if (intIds != null) {
							intIds[index] = intIds[i];
						}

						if (partitions != null) {
							partitions[index] = partitions[i];
						}

						if (shortTimes != null) {
							shortTimes[index] = shortTimes[i];
						}

						if (intTimes != null) {
							intTimes[index] = intTimes[i];
						}

						if (longTimes != null) {
							longTimes[index] = longTimes[i];
						}

						if (expiryHours != null) {
							expiryHours[index] = expiryHours[i];
						}
					}
					index++;
				}
				assert taskRunIndex == taskRunSize;

				taskRunSize = newTaskRunSize;
				size = index;
			}			
		}		
	}
	/**
	 * Drops in place every entry whose task run is selected. When the selection holds only IFD
	 * runs, only runs of type IFD count as selected. The archive flag is recomputed from the kept
	 * entries.
	 */
	void remove(TaskRunDescriptorSelection selection) {
		
		
		boolean onlyIfd = selection.containsOnlyIfdRuns();
		
		try (UncheckedAutoCloseable be = ThreadUtils.uninterruptible()) {
			try (AutoLock l = writeLock.lock()) {
							
				TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
				byte[] repeats = this.taskRunRepeats;

				int[] internalIds = this.intIds;

				short[] partitions = this.partitions;

				short[] shortIds = this.shortIds;

				short[] shortTimes = this.shortRelativeTimes;
				int[] intTimes = this.intTimes;
				long[] longTimes = this.longTimes;
				
				short[] expiryHours = this.expiryHours;
				
				TaskRunDescriptor curTaskRunDescriptor = null;
				int currentRepeats = 0;
				int taskRunIndex = 0;

				int index = 0;
				int newTaskRunSize = 0;

				TaskRunDescriptor lastTaskRunDescriptor = null;
				
				boolean selected = false;
				boolean containsImportedFromArchive = false;

				int s = size;
				for (int i = 0; i < s; i++) {
					if (currentRepeats == 0) {
						curTaskRunDescriptor = taskRunDescriptors[taskRunIndex];
						// Selection is decided once per run, at its first entry, and applies to
						// all its repeats.
						selected = WarmStatesIndex.isSelected(selection, curTaskRunDescriptor, onlyIfd);
						currentRepeats = repeats[taskRunIndex] & 255;
						taskRunIndex++;
					}
					currentRepeats--;

					if (selected) {
						continue;
					}	
					
					if (lastTaskRunDescriptor == curTaskRunDescriptor && (repeats[newTaskRunSize - 1] & 255) < 255) {
						repeats[newTaskRunSize - 1]++;
					} else {
						taskRunDescriptors[newTaskRunSize] = curTaskRunDescriptor;
						lastTaskRunDescriptor = curTaskRunDescriptor;
						repeats[newTaskRunSize] = 1;
						newTaskRunSize++;
					}

					if (i != index) {
						if (shortIds != null) {
							shortIds[index] = shortIds[i];
						}

						if (internalIds != null) {
							internalIds[index] = internalIds[i];
						}

						// partitions is always allocated, so it is copied without a null check.
						partitions[index] = partitions[i];

						if (shortTimes != null) {
							shortTimes[index] = shortTimes[i];
						}

						if (intTimes != null) {
							intTimes[index] = intTimes[i];
						}

						if (longTimes != null) {
							longTimes[index] = longTimes[i];
						}
						
						if (expiryHours != null) {
							expiryHours[index] = expiryHours[i];
						}

					}
					assert curTaskRunDescriptor != null;
					if (curTaskRunDescriptor.getSystemActivityDescriptor().isFromArchive()) {
						containsImportedFromArchive = true;
					}
					index++;
				}
				assert taskRunIndex == taskRunSize;

				taskRunSize = newTaskRunSize;
				this.size = index;
				this.containsImportedFromArchive = containsImportedFromArchive;
			}			
		}
	}
	
	private static boolean isSelected(TaskRunDescriptorSelection selection, TaskRunDescriptor taskRunDescriptor,	boolean onlyIfd) {
		return  (!onlyIfd || taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD) &&
				selection.contains(taskRunDescriptor);
	}

	/**
	 * Builds a snapshot list of all entries not marked deleted under the read lock, so later
	 * changes do not affect the returned iterator. The list capacity comes from size read before
	 * the lock and only sizes the list.
	 */
	Iterator<WarmState> iterator(WarmStatesResource resource) {
		List<WarmState> warmStateList = new ArrayList<>(size);

		try (AutoLock l = readLock.lock()) {
			TaskRunDescriptor taskRunDescriptor = null;
			int repeats = 0;
			int taskRunIndex = 0;

			int s2 = size;
			for (int i = 0; i < s2; i++) {
				if (repeats == 0) {
					taskRunDescriptor = taskRunDescriptors[taskRunIndex];
					repeats = taskRunRepeats[taskRunIndex] & 255;
					taskRunIndex++;
				}
				repeats--;

				long time = getTime(i, taskRunDescriptor);

				short partition = getPartition(i);

				int id = getId(i);
				if (id == -1) {
					continue;
				}

				long expiryTime = getExpiryTime(i, taskRunDescriptor);

				WarmState warmState = new WarmState(taskRunDescriptor, partition, id, moduleInstanceId, ensembleMember, time, expiryTime, resource, -1);

				warmStateList.add(warmState);
			}
			assert taskRunIndex == taskRunSize;
		}

		return warmStateList.iterator();
	}

	/**
	 * Reads the int array once short ids are gone. A short -1 stays -1, and any other short is
	 * read unsigned.
	 */
	private int getId(int i) {
		if (shortIds == null) {
			return intIds[i];
		}

		short id = shortIds[i];
		if (id == -1) {
			return -1; // marked for delete
		}

		return id & MAX_UNSIGNED_SHORT_VALUE;
	}

	/**
	 * Sets the id to -1 in whichever id array is in use; the entry stays stored until
	 * removeDeleted drops it.
	 */
	private void markDeleted(int i) {
		if (shortIds == null) {
			intIds[i] = -1;
		} else {
			shortIds[i] = -1;
		}
	}

	private short getPartition(int i) {
		return partitions[i];

	}

	/**
	 * Decodes the time from the array in use. The descriptor is needed only for hour offsets,
	 * which are relative to its dispatch time rounded to the hour.
	 */
	private long getTime(int i, TaskRunDescriptor taskRunDescriptor) {
		if (shortRelativeTimes != null) {
			long roundTaskRunDispatchTime = DateUtils.roundTime(taskRunDescriptor.getDispatchTime(), 0, HOUR_MILLIS);
			return roundTaskRunDispatchTime + HOUR_MILLIS * shortRelativeTimes[i];
		}
		if (intTimes != null) {
			return intTimes[i] * 1000L;
		}

		return longTimes[i];
	}
	
	/**
	 * An entry without its own expiry returns the task run expiry. Otherwise the result is the
	 * stored hour minus one after dispatch, but never later than the task run expiry; for example,
	 * a stored 6 with the run expiring 4 hours after dispatch gives dispatch plus 4 hours.
	 */
	private long getExpiryTime(int i, TaskRunDescriptor taskRunDescriptor) {
		int expiryHour = expiryHours == null ? 0 : expiryHours[i] & MAX_UNSIGNED_SHORT_VALUE;
		long taskRunExpiryTime = taskRunDescriptor.getExpiryTime();		
		if (expiryHour == 0) { 
			return taskRunExpiryTime;
		}
		
		long taskRunDispatchTime = taskRunDescriptor.getDispatchTime(); 				
		long stateExpiryTime =  taskRunDispatchTime + (expiryHour - 1) * HOUR_MILLIS;
		return Math.min(stateExpiryTime, taskRunExpiryTime); 
	}
	

	public String getModuleInstanceId() {
		return moduleInstanceId;
	}

	public EnsembleMember getEnsembleMember() {
		return ensembleMember;
	}

	int size() {
		return size;
	}

	/**
	 * Compares only the two key fields that also feed the hash code.
	 */
	@Override
	public boolean fastEquals(@Nullable WarmStatesIndex other) {
		if (other == null) {
			return false;
		}
		if (!ensembleMember.fastEquals(other.ensembleMember)) {
			return false;
		}
		return TextUtils.equals(moduleInstanceId, other.moduleInstanceId);
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Marks the first entry with the same descriptor reference, id and partition. Later entries
	 * with the same key stay unchanged, and nothing happens when there is no match.
	 */
	public void markDeleted(WarmState warmState) {
		try (UncheckedAutoCloseable be = ThreadUtils.uninterruptible()) {
			try (AutoLock l = writeLock.lock()) {
				int repeats = 0;
				int taskRunIndex = 0;
				TaskRunDescriptor taskRunDescriptor = null;

				int s = size;
				for (int i = 0; i < s; i++) {
					if (repeats == 0) {
						taskRunDescriptor = taskRunDescriptors[taskRunIndex];
						repeats = taskRunRepeats[taskRunIndex] & 255;
						taskRunIndex++;
					}
					repeats--;

					assert taskRunDescriptor != null;
					if (taskRunDescriptor != warmState.getTaskRunDescriptor()) {
						continue;
					}

					if (getId(i) != warmState.getId() || getPartition(i) != warmState.getPartition()) {
						continue;
					}

					markDeleted(i);

					break;
				}
			}
		}
	}

	/**
	 * HOUR_MILLIS is one hour in milliseconds; the other limits are widened to long so that range
	 * checks on long values compare without overflow.
	 */
	private static final long HOUR_MILLIS = 3600000L;
	private static final int MAX_UNSIGNED_SHORT_VALUE = 0xffff;
	private static final long SHORT_MIN_VALUE = Short.MIN_VALUE;
	private static final long SHORT_MAX_VALUE = Short.MAX_VALUE;
	private static final long INT_MIN_VALUE = Integer.MIN_VALUE;
	private static final long INT_MAX_VALUE = Integer.MAX_VALUE;

	/**
	 * Combines the two key fields with the usual multiplier of 31 and passes the result to hash.
	 */
	private static int calculateHashCode(String moduleInstanceId, EnsembleMember ensembleMember) {
		return hash(31 * moduleInstanceId.hashCode() + ObjectUtils.hashCode(ensembleMember));
	}
}
