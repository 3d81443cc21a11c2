/*
 * Keeps a compact in-memory list of warm state entries for one module instance and ensemble
 * member, stored column-wise in parallel arrays indexed by entry position. Each entry's task run
 * descriptor is run-length encoded in taskRunDescriptors and taskRunRepeats, so scans that need a
 * descriptor walk the entry index and the run index together. Ids, times and expiries start in the
 * narrowest array that fits, and all entries are widened the first time a value does not fit. add
 * appends under the write lock, the find methods scan under the read lock and build WarmState
 * objects, and the three remove methods compact the arrays in place.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantReadWriteLock;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.TextUtils;

/**
 * An entry is identified by its task run descriptor (by reference), ensemble partition and id.
 * Equality and hash depend only on moduleInstanceId and ensembleMember, never on the stored
 * entries.
 */
final class WarmStatesIndex extends Entry implements MemorySizeProvider {
    /**
     * Fixed part of getMemorySize; the arrays are added on each call because they are replaced as
     * they grow.
     */
    private static final long SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(WarmStatesIndex.class);

    /**
     * Must be reentrant: add calls contains, which takes the read lock while the same thread
     * already holds the write lock.
     */
    private final ReadWriteLock readWriteLock = new ExtendedReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    private final String moduleInstanceId;
    private final EnsembleMember ensembleMember;

    /**
     * size counts entries. capacity is the common length of every allocated per-entry array.
     * taskRunSize counts used run slots, whose own capacity is taskRunDescriptors.length.
     */
    private int size = 0;
    private int capacity = 0;
    private int taskRunSize = 0;

    /**
     * Slot k holds a descriptor and, as an unsigned byte from 1 to 255, how many consecutive
     * entries use it; the used repeats add up to size, as the asserts after each scan check.
     */
    private TaskRunDescriptor[] taskRunDescriptors = TaskRunDescriptor.EMPTY_ARRAY;
    /**
     * Ensemble partition per entry as an unsigned byte, where 255 stands for -1 (no partition).
     */
    private byte[] ensemblePartitions = ByteArrayUtils.EMPTY_ARRAY;
    private byte[] taskRunRepeats = ByteArrayUtils.EMPTY_ARRAY;

    /**
     * Once an entry has been added, exactly one id array is non-null: shortIds holds unsigned
     * values 0..65535 until an id does not fit, then intIds holds every entry's id.
     */
    private short[] shortIds = null;
    private int[] intIds = null;

    /**
     * Exactly one time encoding is active: whole hours relative to the descriptor's hour-rounded
     * creation time, whole seconds (time / 1000), or milliseconds. Encodings only widen, never
     * narrow.
     */
    private short[] shortRelativeTimes = null;
    private int[] intTimes = null;
    private long[] longTimes = null;

    /**
     * Created on the first entry whose expiry differs from its descriptor's. 0 means the
     * descriptor's expiry; any other value is whole hours after creation plus one, capped at
     * 0xFFFF.
     */
    private short[] expiryHours = null;

    /**
     * Both key parts are mandatory; together they fix the hash passed to Entry.
     */
    WarmStatesIndex(String moduleInstanceId, EnsembleMember ensembleMember) {
        super(calculateHashCode(moduleInstanceId, ensembleMember));
        if (moduleInstanceId == null) throw new IllegalArgumentException("moduleInstanceId == null");
        if (ensembleMember == null) throw new IllegalArgumentException("ensembleMember == null");
        this.moduleInstanceId = moduleInstanceId;
        this.ensembleMember = ensembleMember;
    }

    /**
     * Appends one entry and returns true, or returns false and changes nothing when
     * checkForDuplicate is set and contains finds the same descriptor, partition and id. time must
     * be whole seconds and expiryTime no later than the descriptor's. ensemblePartition must be
     * between -1 and 254 because 255 is the stored form of -1.
     */
    boolean add(TaskRunDescriptor taskRunDescriptor, int ensemblePartition, int id, long time, long expiryTime, boolean checkForDuplicate) {
        assert expiryTime <= taskRunDescriptor.getExpiryTime();
        assert time % 1000 == 0;
        assert ensemblePartition < 255;
        assert ensemblePartition >= -1;

        writeLock.lock();
        try {
            // The duplicate check is a linear scan over all entries.
            if (checkForDuplicate && contains(taskRunDescriptor, ensemblePartition, id)) return false;
            assert taskRunDescriptor != null;

            // task run
            if (taskRunSize > 0 && taskRunDescriptor == taskRunDescriptors[taskRunSize - 1] && (taskRunRepeats[taskRunSize - 1] & 0xff) < 0xFF) {
                // Same descriptor as the last run and that run is below 255, so the run is
                // extended. A 256th consecutive entry opens a new run for the same descriptor; for
                // example, 300 entries become runs of 255 and 45.
                taskRunRepeats[taskRunSize - 1]++;
            } else {
                // Run arrays grow independently of the per-entry arrays.
                ensureTaskRunCapacity(taskRunSize + 1);
                taskRunDescriptors[taskRunSize] = taskRunDescriptor;
                taskRunRepeats[taskRunSize] = 1;
                taskRunSize++;
            }

            // others
            ensureCapacity(size + 1);
            // -1 is stored as byte -1, which reads back as 255 and is then turned into -1 by
            // getEnsemblePartition.
            if (ensemblePartition == -1) {
                if (ensemblePartitions != null) ensemblePartitions[size] = -1;
            } else {
                if (ensemblePartitions == null) ensemblePartitions = new byte[capacity];
                ensemblePartitions[size] = (byte) ensemblePartition;
            }
            // Short.MAX_VALUE - Short.MIN_VALUE is 65535, the largest unsigned short. For example,
            // id 40000 is stored as short -25536 and read back as 40000 through & 0xffff. Once
            // intIds exists, every later id goes there too, so only one id array is ever in use.
            if (id <= Short.MAX_VALUE - Short.MIN_VALUE && intIds == null) {
                if (shortIds == null) shortIds = new short[capacity];
                shortIds[size] = (short) id;
            } else {
                // For example, the first id of 70000 converts all earlier short ids to int before
                // it is stored.
                ensureIntIds();
                intIds[size] = id;
            }

            // The entry time is expressed in hours from the descriptor's creation time rounded to
            // an hour boundary; a time exactly 30 hours after that rounded value gives
            // shortRelativeTime 30.
            long roundedCreationTime = DateUtils.roundTime(taskRunDescriptor.getCreationTime(), 0, 60 * 60 * 1000);
            long delta = time - roundedCreationTime;
            long shortRelativeTime = delta / (60 * 60 * 1000);
            long intTime = time / 1000;
            // The hourly form is used only when the delta is a whole number of hours that fits in
            // a short and no wider time array exists. A time 30 minutes off the hour falls through
            // to seconds and converts all earlier entries.
            if (Short.MIN_VALUE <= shortRelativeTime && shortRelativeTime <= Short.MAX_VALUE && delta % (60 * 60 * 1000) == 0 && longTimes == null && intTimes == null) {
                if (shortRelativeTimes == null) shortRelativeTimes = new short[capacity];
                shortRelativeTimes[size] = (short) shortRelativeTime;
            } else if (Integer.MIN_VALUE <= intTime && intTime <= Integer.MAX_VALUE && time % 1000 == 0 && longTimes == null) {
                ensureIntTimes();
                intTimes[size] = (int) intTime;
            } else {
                ensureLongTimes();
                longTimes[size] = time;
            }

            // An expiry earlier than the descriptor's is stored as whole hours since the unrounded
            // creation time plus one. For example, 5 h 30 min after creation stores 6, and
            // getExpiryTime decodes that as creation + 5 h. The +1 keeps 0 free as the marker for
            // the descriptor's expiry.
            if (taskRunDescriptor.getExpiryTime() != expiryTime) {
                assert expiryTime < taskRunDescriptor.getExpiryTime();
                long expiryDelta = expiryTime - taskRunDescriptor.getCreationTime();
                long expiryHour = expiryDelta / (60 * 60 * 1000) + 1;
                // Capped at 65535 hours; getExpiryTime also clamps the decoded value to the
                // descriptor's expiry.
                if (expiryHour > 0xFFFF) expiryHour = 0xFFFF;
                // A new array is zero-filled, so every earlier entry keeps meaning the
                // descriptor's expiry.
                if (expiryHours == null) expiryHours = new short[capacity];
                expiryHours[size] = (short) expiryHour;
            } else if (expiryHours != null) {
                // The slot can still hold a value from an entry removed by compaction, so it is
                // cleared explicitly.
                expiryHours[size] = 0;
            }

            size++;
            // Checks that decoding the new slot with the chosen encoding gives back time exactly.
            assert getTime(size - 1, taskRunDescriptor) == time;
        } finally {
            writeLock.unlock();
        }
        return true;
    }

    /**
     * Does nothing if already widened. Otherwise it copies existing short ids unsigned into an int
     * array of the current capacity and drops the short array.
     */
    private void ensureIntIds() {
        if (intIds != null) return;
        intIds = new int[capacity];
        if (shortIds == null) return;
        for (int i = 0; i < size; i++) intIds[i] = shortIds[i] & 0xffff;
        shortIds = null;
    }

    /**
     * Converts hourly relative times to seconds for all entries. Decoding needs each entry's
     * descriptor creation time, hence the walk over the runs. It is only reached while longTimes
     * is null.
     */
    private void ensureIntTimes() {
        if (intTimes != null) return;
        intTimes = new int[capacity];
        assert longTimes == null;
        // Run decoding used by every scan: when repeat reaches 0, the next run's descriptor and
        // count are loaded.
        int repeat = 0;
        int taskRunIndex = 0;
        TaskRunDescriptor taskRunDescriptor = null;
        for (int i = 0, n = size; i < n; i++) {
            if (repeat == 0) {
                taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                repeat = taskRunRepeats[taskRunIndex] & 0xff;
                taskRunIndex++;
            }
            repeat--;
            long roundedCreationTime = DateUtils.roundTime(taskRunDescriptor.getCreationTime(), 0, 60 * 60 * 1000);
            // short * 3600 stays within int range (at most about 1.18e8) before the multiplication
            // by 1000L makes the product long.
            long time = roundedCreationTime + shortRelativeTimes[i] * 60 * 60 * 1000L;
            intTimes[i] = (int)(time / 1000);
        }
        shortRelativeTimes = null;
    }

    /**
     * Widens to milliseconds from whichever narrower encoding is present. With no entries, the
     * loops do nothing and only the allocation happens.
     */
    private void ensureLongTimes() {
        if (longTimes != null) return;
        longTimes = new long[capacity];
        if (shortRelativeTimes != null) {
            int repeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor taskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                if (repeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    repeat = taskRunRepeats[taskRunIndex] & 0xff;
                    taskRunIndex++;
                }
                repeat--;
                long roundedCreationTime = DateUtils.roundTime(taskRunDescriptor.getCreationTime(), 0, 60 * 60 * 1000);
                longTimes[i] = roundedCreationTime + shortRelativeTimes[i] * 60 * 60 * 1000L;
            }
            shortRelativeTimes = null;
        } else {
            for (int i = 0, n = size; i < n; i++) longTimes[i] = intTimes[i] * 1000L;
            intTimes = null;
        }
    }

    /**
     * Grows to the requested size plus 10 instead of doubling, so growth is linear. The 1st entry
     * gives capacity 11 and the 12th gives 22.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity <= capacity) return;
        setCapacity(minCapacity + 10);
    }

    /**
     * Same growth rule for runs, measured against the descriptor array's length, which starts at
     * 0.
     */
    private void ensureTaskRunCapacity(int minCapacity) {
        if (minCapacity <= taskRunDescriptors.length) return;
        setTaskRunCapacity(minCapacity + 10);
    }

    private void setTaskRunCapacity(int newCapacity) {
        if (newCapacity == taskRunDescriptors.length) return;
        taskRunDescriptors = ObjectArrayUtils.resize(taskRunDescriptors, new TaskRunDescriptor[newCapacity]);
        taskRunRepeats = ByteArrayUtils.resize(taskRunRepeats, newCapacity);
    }

    /**
     * Resizes every allocated per-entry array to one common length. Arrays that are still null
     * stay null and are created later at the capacity current then.
     */
    private void setCapacity(int newCapacity) {
        if (newCapacity == capacity) return;
        if (shortIds != null) shortIds = ShortArrayUtils.resize(shortIds, newCapacity);
        if (intIds != null) intIds = IntArrayUtils.resize(intIds, newCapacity);

        if (ensemblePartitions != null) ensemblePartitions = ByteArrayUtils.resize(ensemblePartitions, newCapacity);

        if (shortRelativeTimes != null) shortRelativeTimes = ShortArrayUtils.resize(shortRelativeTimes, newCapacity);
        if (intTimes != null) intTimes = IntArrayUtils.resize(intTimes, newCapacity);
        if (longTimes != null) longTimes = LongArrayUtils.resize(longTimes, newCapacity);
        if (expiryHours != null) expiryHours = ShortArrayUtils.resize(expiryHours, newCapacity);
        capacity = newCapacity;
    }

    /**
     * Counts only the reference array for descriptors, not the descriptor objects it points to.
     */
    @Override
    public long getMemorySize() {
        long res = SHALLOW_SIZE;
        res += MemorySizeUtils.getShallowSizeOf(taskRunDescriptors);
        res += MemorySizeUtils.sizeOf(taskRunRepeats);
        res += MemorySizeUtils.sizeOf(shortIds);
        res += MemorySizeUtils.sizeOf(intIds);
        res += MemorySizeUtils.sizeOf(ensemblePartitions);
        res += MemorySizeUtils.sizeOf(shortRelativeTimes);
        res += MemorySizeUtils.sizeOf(intTimes);
        res += MemorySizeUtils.sizeOf(longTimes);
        res += MemorySizeUtils.sizeOf(expiryHours);
        return res;
    }

    /**
     * Returns the latest state inside period, or null. It tries the chain's descriptors in order
     * and stops at the first one that yields a state. A descriptor's states count only if they are
     * earlier than the earliest state of every descriptor tried before it. Equal times prefer the
     * higher id. With onlyIntermediateStates, the descriptor's own latest state is excluded.
     * Without searchForTransientStates, entries that have their own expiry are skipped.
     */
    WarmState findLatest(Period period, boolean searchForTransientStates, boolean onlyIntermediateStates, ModuleRunChain chain, WarmStatesStorage storage) {
        readLock.lock();
        int resIndex = -1;
        long resTime = Long.MIN_VALUE;
        TaskRunDescriptor resTaskRunDescriptor = null;
        try {
            TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
            byte[] taskRunRepeats = this.taskRunRepeats;
            // Earliest state time over all descriptors tried so far; Long.MAX_VALUE places no
            // limit on the first one.
            long newerDescriptorEarliestTime = Long.MAX_VALUE;
            for (int i = 0, n = chain.size(); i < n; i++) {
                ModuleRunDescriptor descriptor = chain.get(i);
                TaskRunDescriptor chainTaskRunDescriptor = descriptor.getTaskRunDescriptor();
                // Starts from the previous limit, so the limit only tightens. For example, with
                // chain [A, B], A's states at hours 12 and 18 and B's at 6 and 14: even when
                // period excludes A's states, they still cap B, so only B's 6 qualifies.
                long earliestTime = newerDescriptorEarliestTime;
                // The extra full scan runs only when intermediate states are requested.
                long latestTime = onlyIntermediateStates ? getLatestTime(chainTaskRunDescriptor) : Long.MIN_VALUE;
                int repeat = 0;
                int taskRunIndex = 0;
                TaskRunDescriptor taskRunDescriptor = null;
                for (int j = 0, m = size; j < m; j++) {
                    if (repeat == 0) {
                        taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                        repeat = taskRunRepeats[taskRunIndex] & 0xff;
                        taskRunIndex++;
                    }
                    repeat--;
                    assert taskRunDescriptor != null;
                    if (taskRunDescriptor == chainTaskRunDescriptor) {
                        long time = getTime(j, taskRunDescriptor);
                        // Updated for every state of the descriptor, whether or not it lies in
                        // period or passes the other filters.
                        if (time < earliestTime) earliestTime = time;
                        if (time < newerDescriptorEarliestTime && !(onlyIntermediateStates && time == latestTime) && resTime <= time && period.contains(time)) {
                            if (resTime == time) {
                                assert resTaskRunDescriptor == taskRunDescriptor;
                                assert resIndex != -1;
                                // At the same time as the current best, the best is kept only if
                                // its id is larger; an equal or higher id replaces it.
                                if (getId(resIndex) > getId(j)) continue;
                            }
                            // A non-zero expiryHours[j] marks an entry whose expiry is earlier
                            // than its descriptor's.
                            if (searchForTransientStates || expiryHours == null || expiryHours[j] == 0) {
                                resIndex = j;
                                resTaskRunDescriptor = taskRunDescriptor;
                                resTime = time;
                            }
                        }
                    }
                }
                newerDescriptorEarliestTime = earliestTime;
                assert resTime == Long.MIN_VALUE || resTime >= newerDescriptorEarliestTime;
                // Later descriptors could only offer times below newerDescriptorEarliestTime,
                // which the assert above shows is not after resTime, so the search stops here.
                if (resIndex != -1) break;
            }
            if (resIndex == -1) return null;
            int resId = getId(resIndex);
            int resEnsemblePartition = getEnsemblePartition(resIndex);
            long resExpiryTime = getExpiryTime(resIndex, resTaskRunDescriptor);
            return new WarmState(resTaskRunDescriptor, resEnsemblePartition, resId, moduleInstanceId, ensembleMember, resTime, resTaskRunDescriptor.getCreationTime(), resExpiryTime, storage, -1);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Latest time among the given descriptor's entries, or Long.MIN_VALUE when it has none. The
     * caller must already hold the lock.
     */
    private long getLatestTime(TaskRunDescriptor chainTaskRunDescriptor) {
        long res = Long.MIN_VALUE;
        int repeat = 0;
        int taskRunIndex = 0;
        TaskRunDescriptor taskRunDescriptor = null;
        for (int i = 0, m = size; i < m; i++) {
            if (repeat == 0) {
                taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                repeat = taskRunRepeats[taskRunIndex] & 0xff;
                taskRunIndex++;
            }
            repeat--;
            assert taskRunDescriptor != null;
            if (taskRunDescriptor == chainTaskRunDescriptor) {
                long time = getTime(i, taskRunDescriptor);
                if (time > res) res = time;
            }
        }
        return res;
    }

    /**
     * Adds to res one WarmState per entry whose descriptor ObjectArrayUtils.containsReference
     * finds in the selection, in entry order. There is no period or chain filtering.
     */
    void find(TaskRunDescriptor[] taskRunDescriptorSelection, WarmStatesStorage storage, Collection<WarmState> res) {
        readLock.lock();
        try {
            TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
            byte[] taskRunRepeats = this.taskRunRepeats;
            int repeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor taskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                if (repeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    repeat = taskRunRepeats[taskRunIndex] & 0xff;
                    taskRunIndex++;
                }
                repeat--;
                assert taskRunDescriptor != null;
                if (ObjectArrayUtils.containsReference(taskRunDescriptorSelection, taskRunDescriptor)) {
                    long time = getTime(i, taskRunDescriptor);
                    int id = getId(i);
                    int ensemblePartition = getEnsemblePartition(i);
                    long expiryTime = getExpiryTime(i, taskRunDescriptor);
                    res.add(new WarmState(taskRunDescriptor, ensemblePartition, id, moduleInstanceId, ensembleMember, time, taskRunDescriptor.getCreationTime(), expiryTime, storage, -1));
                }
            }
            assert taskRunIndex == taskRunSize;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * A descriptor appears more than once when its entries are not consecutive or run past 255 in
     * a row.
     */
    TaskRunDescriptor[] getTaskRunDescriptors() {
        readLock.lock();
        try {
            return ObjectArrayUtils.copyOfRange(taskRunDescriptors, 0, taskRunSize);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Linear scan. The descriptor is compared by reference, partition and id by value, so -1
     * matches entries stored without a partition.
     */
    boolean contains(TaskRunDescriptor taskRunDescriptor, int ensemblePartition, int id) {
        readLock.lock();
        try {
            TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
            byte[] taskRunRepeats = this.taskRunRepeats;
            int repeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor existingTaskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                if (repeat == 0) {
                    existingTaskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    repeat = taskRunRepeats[taskRunIndex] & 0xff;
                    taskRunIndex++;
                }
                repeat--;
                assert existingTaskRunDescriptor != null;
                if (existingTaskRunDescriptor == taskRunDescriptor && id == getId(i) && ensemblePartition == getEnsemblePartition(i)) return true;
            }
            assert taskRunIndex == taskRunSize;
        } finally {
            readLock.unlock();
        }
        return false;
    }

    /**
     * Applies the same chain shadowing and period test as findLatest, but with no id, expiry or
     * intermediate filtering, and over every chain descriptor instead of stopping at the first
     * hit.
     */
    void findTimes(Period period, ModuleRunChain chain, LongSet res) {
        readLock.lock();
        try {
            TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
            byte[] taskRunRepeats = this.taskRunRepeats;
            long newerDescriptorEarliestTime = Long.MAX_VALUE;
            for (int i = 0, n = chain.size(); i < n; i++) {
                ModuleRunDescriptor descriptor = chain.get(i);
                TaskRunDescriptor chainTaskRunDescriptor = descriptor.getTaskRunDescriptor();
                long earliestTime = newerDescriptorEarliestTime;
                int repeat = 0;
                int taskRunIndex = 0;
                TaskRunDescriptor taskRunDescriptor = null;
                for (int j = 0, m = size; j < m; j++) {
                    if (repeat == 0) {
                        taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                        repeat = taskRunRepeats[taskRunIndex] & 0xff;
                        taskRunIndex++;
                    }
                    repeat--;
                    assert taskRunDescriptor != null;
                    if (taskRunDescriptor == chainTaskRunDescriptor) {
                        long time = getTime(j, taskRunDescriptor);
                        if (time < earliestTime) earliestTime = time;
                        if (time < newerDescriptorEarliestTime && period.contains(time)) res.add(time);
                    }
                }
                assert taskRunIndex == taskRunSize;
                newerDescriptorEarliestTime = earliestTime;
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same selection as findTimes, but it returns the states themselves. The result array is built
     * after the lock is released, from the locally collected list.
     */
    WarmState[] findAll(Period period, ModuleRunChain chain, WarmStatesStorage storage) {
        List<WarmState> res = new ArrayList<>();
        readLock.lock();
        try {
            TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
            byte[] taskRunRepeats = this.taskRunRepeats;
            long newerDescriptorEarliestTime = Long.MAX_VALUE;
            for (int i = 0, n = chain.size(); i < n; i++) {
                ModuleRunDescriptor descriptor = chain.get(i);
                TaskRunDescriptor chainTaskRunDescriptor = descriptor.getTaskRunDescriptor();
                long earliestTime = newerDescriptorEarliestTime;
                int repeat = 0;
                int taskRunIndex = 0;
                TaskRunDescriptor taskRunDescriptor = null;
                for (int j = 0, m = size; j < m; j++) {
                    if (repeat == 0) {
                        taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                        repeat = taskRunRepeats[taskRunIndex] & 0xff;
                        taskRunIndex++;
                    }
                    repeat--;
                    assert taskRunDescriptor != null;
                    if (taskRunDescriptor == chainTaskRunDescriptor) {
                        long time = getTime(j, taskRunDescriptor);
                        if (time < earliestTime) earliestTime = time;
                        if (time < newerDescriptorEarliestTime && period.contains(time)) {
                            res.add(new WarmState(taskRunDescriptor, getEnsemblePartition(j), getId(j), moduleInstanceId, ensembleMember, time, taskRunDescriptor.getCreationTime(), getExpiryTime(j, taskRunDescriptor), storage, -1));
                        }
                    }
                }
                assert taskRunIndex == taskRunSize;
                newerDescriptorEarliestTime = earliestTime;
            }
        } finally {
            readLock.unlock();
        }
        // Returns the shared empty array when nothing matched.
        if (res.isEmpty()) return WarmState.EMPTY_ARRAY;
        return res.toArray(new WarmState[res.size()]);
    }

    /**
     * Keeps an entry when its descriptor is a new state, or when the map's array for that
     * descriptor contains BinaryUtils.join(partition, id). Entries of any other descriptor missing
     * from the map are dropped. Each array must be sorted for Arrays.binarySearch.
     */
    void removeDeleted(Map<TaskRunDescriptor, long[]> availableEnsemblePartitionsAndIds) {
        writeLock.lock();
        try {
            // The locals alias the fields, so compaction rewrites the same arrays and nothing is
            // reallocated.
            TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
            byte[] taskRunRepeats = this.taskRunRepeats;

            short[] shortIds = this.shortIds;
            int[] intIds = this.intIds;

            byte[] ensemblePartitions = this.ensemblePartitions;

            short[] shortRelativeTimes = this.shortRelativeTimes;
            int[] intTimes = this.intTimes;
            long[] longTimes = this.longTimes;

            short[] expiryHours = this.expiryHours;

            long[] ensemblePartitionsAndIds = null;
            TaskRunDescriptor taskRunDescriptor = null;
            int repeat = 0;
            int taskRunIndex = 0;
            // pointer in place
            int j = 0;
            // j and jTaskRunIndex are write positions for entries and runs. They never pass the
            // read positions i and taskRunIndex, so each slot is read before it can be
            // overwritten.
            int jTaskRunIndex = 0;
            TaskRunDescriptor lastTaskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                if (repeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    // The map is queried once per run, not once per entry.
                    ensemblePartitionsAndIds = availableEnsemblePartitionsAndIds.get(taskRunDescriptor);
                    repeat = taskRunRepeats[taskRunIndex] & 0xff;
                    taskRunIndex++;
                }
                repeat--;

                if (taskRunDescriptor.isNewState() || ensemblePartitionsAndIds != null) {
                    int ensemblePartition = getEnsemblePartition(i);
                    int id = getId(i);
                    if (taskRunDescriptor.isNewState() || Arrays.binarySearch(ensemblePartitionsAndIds, BinaryUtils.join(ensemblePartition, id)) >= 0) {
                        // task run
                        if (lastTaskRunDescriptor == taskRunDescriptor && (taskRunRepeats[jTaskRunIndex - 1] & 0xff) < 0xFF) {
                            // Kept entries are run-length encoded again, and adjacent runs of one
                            // descriptor merge. For example, runs A×3, B×2, A×4 with every B entry
                            // removed become a single run A×7.
                            taskRunRepeats[jTaskRunIndex - 1]++;
                        } else {
                            // This run slot has already been read, so overwriting it is harmless.
                            taskRunDescriptors[jTaskRunIndex] = taskRunDescriptor;
                            lastTaskRunDescriptor = taskRunDescriptor;
                            taskRunRepeats[jTaskRunIndex] = 1;
                            jTaskRunIndex++;
                        }

                        // others
                        if (i != j) {
                            // Every allocated column is moved down. Until the first removal, i
                            // equals j and the copy is skipped.
                            if (shortIds != null) shortIds[j] = shortIds[i];
                            if (intIds != null) intIds[j] = intIds[i];
                            if (ensemblePartitions != null) ensemblePartitions[j] = ensemblePartitions[i];
                            if (shortRelativeTimes != null) shortRelativeTimes[j] = shortRelativeTimes[i];
                            if (intTimes != null) intTimes[j] = intTimes[i];
                            if (longTimes != null) longTimes[j] = longTimes[i];
                            if (expiryHours != null) expiryHours[j] = expiryHours[i];
                        }
                        j++;
                    }
                }
            }
            assert taskRunIndex == taskRunSize;
            // Capacity is kept. Slots past the new sizes keep old values, which add overwrites
            // before use.
            taskRunSize = jTaskRunIndex;
            size = j;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Drops every entry whose descriptor reports isDeleted, compacting the arrays in place the
     * same way removeDeleted does.
     */
    void removeOrphans() {
        writeLock.lock();
        try {
            TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
            byte[] taskRunRepeats = this.taskRunRepeats;

            short[] shortIds = this.shortIds;
            int[] intIds = this.intIds;

            byte[] ensemblePartitions = this.ensemblePartitions;

            short[] shortRelativeTimes = this.shortRelativeTimes;
            int[] intTimes = this.intTimes;
            long[] longTimes = this.longTimes;

            short[] expiryHours = this.expiryHours;

            TaskRunDescriptor taskRunDescriptor = null;
            int repeat = 0;
            int taskRunIndex = 0;
            // pointer in place
            int j = 0;
            int jTaskRunIndex = 0;
            TaskRunDescriptor lastTaskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                if (repeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    repeat = taskRunRepeats[taskRunIndex] & 0xff;
                    taskRunIndex++;
                }
                repeat--;

                if (!taskRunDescriptor.isDeleted()) {
                    // task run
                    if (lastTaskRunDescriptor == taskRunDescriptor && (taskRunRepeats[jTaskRunIndex - 1] & 0xff) < 0xFF) {
                        taskRunRepeats[jTaskRunIndex - 1]++;
                    } else {
                        taskRunDescriptors[jTaskRunIndex] = taskRunDescriptor;
                        lastTaskRunDescriptor = taskRunDescriptor;
                        taskRunRepeats[jTaskRunIndex] = 1;
                        jTaskRunIndex++;
                    }

                    // others
                    if (i != j) {
                        if (shortIds != null) shortIds[j] = shortIds[i];
                        if (intIds != null) intIds[j] = intIds[i];
                        if (ensemblePartitions != null) ensemblePartitions[j] = ensemblePartitions[i];
                        if (shortRelativeTimes != null) shortRelativeTimes[j] = shortRelativeTimes[i];
                        if (intTimes != null) intTimes[j] = intTimes[i];
                        if (longTimes != null) longTimes[j] = longTimes[i];
                        if (expiryHours != null) expiryHours[j] = expiryHours[i];
                    }
                    j++;
                }
            }
            assert taskRunIndex == taskRunSize;
            taskRunSize = jTaskRunIndex;
            size = j;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Drops entries whose descriptor is selected, compacting in place. containsOnlyIfdRuns is
     * asked once before locking, and the selection is consulted once per run rather than per
     * entry.
     */
    void remove(TaskRunDescriptorSelection taskRunDescriptorSelection) {
        boolean onlyIfdRuns = taskRunDescriptorSelection.containsOnlyIfdRuns();
        writeLock.lock();
        try {
            TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors;
            byte[] taskRunRepeats = this.taskRunRepeats;

            int[] intIds = this.intIds;

            byte[] ensemblePartitions = this.ensemblePartitions;

            short[] shortIds = this.shortIds;

            short[] shortRelativeTimes = this.shortRelativeTimes;
            int[] intTimes = this.intTimes;
            long[] longTimes = this.longTimes;

            short[] expiryHours = this.expiryHours;

            TaskRunDescriptor taskRunDescriptor = null;
            int repeat = 0;
            int taskRunIndex = 0;
            // pointer in place
            int j = 0;
            int jTaskRunIndex = 0;
            TaskRunDescriptor lastTaskRunDescriptor = null;
            boolean selected = false;
            for (int i = 0, n = size; i < n; i++) {
                if (repeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    selected = isSelected(taskRunDescriptorSelection, taskRunDescriptor, onlyIfdRuns);
                    repeat = taskRunRepeats[taskRunIndex] & 0xff;
                    taskRunIndex++;
                }
                repeat--;

                if (!selected) {
                    // task run
                    if (lastTaskRunDescriptor == taskRunDescriptor && (taskRunRepeats[jTaskRunIndex - 1] & 0xff) < 0xFF) {
                        taskRunRepeats[jTaskRunIndex - 1]++;
                    } else {
                        taskRunDescriptors[jTaskRunIndex] = taskRunDescriptor;
                        lastTaskRunDescriptor = taskRunDescriptor;
                        taskRunRepeats[jTaskRunIndex] = 1;
                        jTaskRunIndex++;
                    }

                    // others
                    if (i != j) {
                        if (shortIds != null) shortIds[j] = shortIds[i];
                        if (intIds != null) intIds[j] = intIds[i];
                        if (ensemblePartitions != null) ensemblePartitions[j] = ensemblePartitions[i];
                        if (shortRelativeTimes != null) shortRelativeTimes[j] = shortRelativeTimes[i];
                        if (intTimes != null) intTimes[j] = intTimes[i];
                        if (longTimes != null) longTimes[j] = longTimes[i];
                        if (expiryHours != null) expiryHours[j] = expiryHours[i];
                    }
                    j++;
                }
            }
            assert taskRunIndex == taskRunSize;
            taskRunSize = jTaskRunIndex;
            size = j;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * When the selection holds only IFD runs, a descriptor of any other activity type is rejected
     * without querying the selection.
     */
    private static boolean isSelected(TaskRunDescriptorSelection taskRunDescriptorSelection, TaskRunDescriptor taskRunDescriptor, boolean onlyIfdRuns) {
        if (onlyIfdRuns && taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD) return false;
        return taskRunDescriptorSelection.contains(taskRunDescriptor);
    }

    /**
     * Iterates over a snapshot list built under the read lock, so later changes to the index do
     * not affect it. The size read before locking only sets the list's initial capacity.
     */
    Iterator<WarmState> iterator(WarmStatesStorage storage) {
        List<WarmState> res = new ArrayList<>(size);
        readLock.lock();
        try {
            TaskRunDescriptor taskRunDescriptor = null;
            int repeat = 0;
            int taskRunIndex = 0;
            for (int i = 0, n = size; i < n; i++) {
                if (repeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    repeat = taskRunRepeats[taskRunIndex] & 0xff;
                    taskRunIndex++;
                }
                repeat--;
                long time = getTime(i, taskRunDescriptor);
                int ensemblePartition = getEnsemblePartition(i);
                int id = getId(i);
                long expiryTime = getExpiryTime(i, taskRunDescriptor);
                WarmState state = new WarmState(taskRunDescriptor, ensemblePartition, id, moduleInstanceId, ensembleMember, time, taskRunDescriptor.getCreationTime(), expiryTime, storage, -1);
                res.add(state);
            }
            assert taskRunIndex == taskRunSize;
        } finally {
            readLock.unlock();
        }
        return res.iterator();
    }

    /**
     * Decodes short ids as unsigned, so a stored -1 reads as 65535.
     */
    private int getId(int resIndex) {
        return shortIds != null ? shortIds[resIndex] & 0xffff : intIds[resIndex];
    }

    /**
     * 255 is the -1 marker written by add; with no array, every entry reads as -1.
     */
    private int getEnsemblePartition(int resIndex) {
        if (ensemblePartitions == null) return -1;
        int res = ensemblePartitions[resIndex] & 0xff;
        if (res == 255) return -1;
        return res;
    }

    /**
     * The descriptor must be the entry's own, because hourly times are relative to its creation
     * time.
     */
    private long getTime(int i, TaskRunDescriptor taskRunDescriptor) {
        if (shortRelativeTimes != null) {
            long roundedCreationTime = DateUtils.roundTime(taskRunDescriptor.getCreationTime(), 0, 60 * 60 * 1000);
            return roundedCreationTime + shortRelativeTimes[i] * 60 * 60 * 1000L;
        } else if (intTimes != null) {
            return intTimes[i] * 1000L;
        } else {
            return longTimes[i];
        }
    }

    /**
     * 0 or no array means the descriptor's expiry. Otherwise the result is creation + (stored - 1)
     * hours, clamped to the descriptor's expiry. For example, the capped value 0xFFFF decodes to
     * creation + 65534 h and is then clamped.
     */
    private long getExpiryTime(int resIndex, TaskRunDescriptor taskRunDescriptor) {
        int expiryHour = expiryHours == null ? 0 : expiryHours[resIndex] & 0xffff;
        long taskRunExpiryTime = taskRunDescriptor.getExpiryTime();
        if (expiryHour == 0) return taskRunExpiryTime;
        long res = taskRunDescriptor.getCreationTime() + (expiryHour - 1) * 60 * 60 * 1000L;
        if (res > taskRunExpiryTime) return taskRunExpiryTime;
        return res;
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
     * Compares hashes first as a cheap rejection, then requires exactly this class before
     * comparing keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (WarmStatesIndex.class != o.getClass()) return false;
        return equals((WarmStatesIndex)o);
    }

    /**
     * Key equality only: same ensemble member and moduleInstanceId; stored entries are not
     * compared.
     */
    public boolean equals(WarmStatesIndex index) {
        if (index == null) return false;
        if (!ensembleMember.equals(index.ensembleMember)) return false;
        return TextUtils.equals(moduleInstanceId, index.moduleInstanceId);
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Combines the same two fields that equals compares, so equal indexes get equal hashes. The
     * combined value is passed through the inherited hash.
     */
    private static int calculateHashCode(String moduleInstanceId, EnsembleMember ensembleMember) {
        return hash(31 * TextUtils.hash32(moduleInstanceId) + ObjectUtils.hashCode(ensembleMember));
    }

}
