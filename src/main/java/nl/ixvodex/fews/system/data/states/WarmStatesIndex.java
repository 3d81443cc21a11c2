/*
 * Keeps a compact in-memory index of warm state entries for one module instance, each entry being
 * a task run, an id, a state time and an expiry time. Entries are stored column-wise in parallel
 * arrays indexed by entry position, and task runs are run-length encoded in taskRunDescriptors and
 * taskRunRepeats, so every scan advances both cursors in step. Ids and times start in the
 * narrowest array that fits and are widened once, for all entries, when a value does not fit. add
 * and both remove methods take the write lock, while lookups and iteration take the read lock and
 * build WarmModuleInstanceState objects tied to the given storage.
 */
package nl.ixvodex.fews.system.data.states;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunChain;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;

class WarmStatesIndex {

    /**
     * Fixed part of the getMemSize estimate, covering the object without its arrays.
     */
    private static final int SHALLOW_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(WarmStatesIndex.class);



    /**
     * add and the remove methods hold the write lock, so scans under the read lock never see an
     * array being swapped out while it is widened.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    private final String moduleInstanceId;
    /**
     * size counts entries, capacity is the length shared by every per-entry array that exists, and
     * taskRunSize counts the used run-length slots.
     */
    private int size = 0;
    private int capacity = 0;
    private int taskRunSize = 0;

    // Consecutive entries of the same task run share one descriptor slot with a repeat count (max 255)
    private TaskRunDescriptor[] taskRunDescriptors = TaskRunDescriptor.EMPTY_ARRAY;
    private byte[] taskRunRepeats = ByteArrayUtils.EMPTY_ARRAY;
    /**
     * At most one of shortIds and intIds is non-null. shortIds holds ids as unsigned 16-bit values
     * and is dropped as soon as an id above 0xffff arrives.
     */
    private short[] shortIds = null;
    private int[] intIds = null;
    // Times are kept in the most compact form that fits: hours relative to the rounded creation time, seconds or millis
    private short[] shortRelativeTimes = null;
    private int[] intTimes = null;
    private long[] longTimes = null;
    /**
     * Zero means the entry expires with its task run. Any other value is the number of hours after
     * the task run's unrounded creation time, from 1 to 65535. The array is only created once some
     * entry needs it.
     */
    private short[] expiryHours = null;

    WarmStatesIndex(String moduleInstanceId) {
        this.moduleInstanceId = moduleInstanceId;
    }

    /**
     * Appends one entry at position size. Sharing a run-length slot needs the very same descriptor
     * instance (identity, not equals) as the last appended entry, so interleaved task runs each
     * start a new slot.
     */
    void add(final TaskRunDescriptor taskRunDescriptor, final int id, final long time, final long expiryTime) {
        writeLock.lock();
        try {
            assert taskRunDescriptor != null;

            // Task run descriptor
            if (taskRunSize > 0 && taskRunDescriptor == taskRunDescriptors[taskRunSize - 1] && (taskRunRepeats[taskRunSize - 1] & 0xff) < 255) {
                taskRunRepeats[taskRunSize - 1]++;
            } else {
                ensureTaskRunCapacity(taskRunSize + 1);
                taskRunDescriptors[taskRunSize] = taskRunDescriptor;
                taskRunRepeats[taskRunSize] = 1;
                taskRunSize++;
            }

            // Id
            ensureCapacity(size + 1);
            // Once intIds exists every later id goes there too, even small ones, so getId only
            // ever reads one id array.
            if (id <= 0xffff && intIds == null) {
                if (shortIds == null) {
                    shortIds = new short[capacity];
                }
                shortIds[size] = (short) id;
            } else {
                ensureIntIds();
                intIds[size] = id;
            }

            // Times
            final long roundedCreationTime = DateUtils.roundTime(taskRunDescriptor.getCreationTime(), 0, 3600000L);
            final long delta = time - roundedCreationTime;
            final long shortRelativeTime = delta / 3600000L;
            final long intTime = time / 1000;
            // A narrower form is used only while no wider array exists, because getTime picks the
            // format from which array is non-null.
            if (Short.MIN_VALUE <= shortRelativeTime && shortRelativeTime <= Short.MAX_VALUE && delta % 3600000L == 0 && longTimes == null && intTimes == null) {
                if (shortRelativeTimes == null) {
                    shortRelativeTimes = new short[capacity];
                }
                shortRelativeTimes[size] = (short) shortRelativeTime;
            } else if (Integer.MIN_VALUE <= intTime && intTime <= Integer.MAX_VALUE && time % 1000 == 0 && longTimes == null) {
                ensureIntTimes();
                intTimes[size] = (int) intTime;
            } else {
                ensureLongTimes();
                longTimes[size] = time;
            }

            // Expiry time
            if (taskRunDescriptor.getExpiryTime() != expiryTime) {
                long expiryHour = (expiryTime - taskRunDescriptor.getCreationTime()) / 3600000L;
                if (expiryHour <= 0) {
                    expiryHour = 1L;
                }
                if (expiryHour > 0xffff) {
                    expiryHour = 0xffff;
                }
                if (expiryHours == null) {
                    expiryHours = new short[capacity];
                }
                expiryHours[size] = (short) expiryHour;
            } else if (expiryHours != null) {
                expiryHours[size] = 0;
            }

            size++;
            // Checks that the stored form decodes back to exactly the given time.
            assert getTime(size - 1, taskRunDescriptor) == time;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Switches ids to int storage, copying existing short ids as unsigned values, so a stored
     * 0xffff stays 65535. The short array is then dropped.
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
            intIds[i] = shortIds[i] & 0xffff;
        }

        shortIds = null;
    }

    /**
     * Converts hour-relative times to epoch seconds. Each entry's base hour comes from its own
     * task run, so the run-length cursor is replayed. Only reached while longTimes is null.
     */
    private void ensureIntTimes() {
        if (intTimes != null) {
            return;
        }

        intTimes = new int[capacity];
        assert longTimes == null;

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

            final long roundedCreationTime = DateUtils.roundTime(taskRunDescriptor.getCreationTime(), 0, 3600000L);
            final long time = roundedCreationTime + shortRelativeTimes[i] * 3600000L;
            intTimes[i] = (int) (time / 1000);
        }
        shortRelativeTimes = null;
    }

    /**
     * Converts whichever narrower form is active to epoch millis, replaying the run-length cursor
     * for hour-relative times. With no entries yet, only the empty array is created.
     */
    private void ensureLongTimes() {
        if (longTimes != null) {
            return;
        }

        longTimes = new long[capacity];


        int repeat = 0;
        int taskRunIndex = 0;
        TaskRunDescriptor taskRunDescriptor = null;
        if (shortRelativeTimes != null) {
            for (int i = 0, n = size; i < n; i++) {
                if (repeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    repeat = taskRunRepeats[taskRunIndex] & 0xff;
                    taskRunIndex++;
                }
                repeat--;

                final long roundedCreationTime = DateUtils.roundTime(taskRunDescriptor.getCreationTime(), 0, 3600000L);
                longTimes[i] = roundedCreationTime + shortRelativeTimes[i] * 3600000L;
            }
            shortRelativeTimes = null;
            return;

        }

        // Reached when times are held in seconds, or when no entry exists yet and intTimes may be
        // null, in which case the loop does not run.
        for (int i = 0, n = size; i < n; i++) {
            longTimes[i] = intTimes[i] * 1000L;
        }
        intTimes = null;
    }

    /**
     * Grows to ten beyond the requested size; for example, adding the first entry sets capacity to
     * 11.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity <= capacity) {
            return;
        }
        setCapacity(minCapacity + 10);
    }

    /**
     * Grows the slot arrays by ten. add only ever asks for one more slot, so that is always
     * enough.
     */
    private void ensureTaskRunCapacity(int minCapacity) {
        if (minCapacity <= taskRunDescriptors.length) {
            return;
        }
        setTaskRunCapacity(taskRunDescriptors.length + 10);
    }

    private void setTaskRunCapacity(int newCapacity) {
        if (newCapacity == taskRunDescriptors.length) {
            return;
        }

        taskRunDescriptors = ObjectArrayUtils.resize(taskRunDescriptors, new TaskRunDescriptor[newCapacity]);
        taskRunRepeats = ByteArrayUtils.resize(taskRunRepeats, newCapacity);
    }

    /**
     * Only existing arrays are resized. Arrays created later are allocated at the capacity current
     * at that moment, so all per-entry arrays keep the same length.
     */
    private void setCapacity(int newCapacity) {
        if (newCapacity == capacity) {
            return;
        }

        if (shortIds != null) {
            shortIds = ShortArrayUtils.resize(shortIds, newCapacity);
        }
        if (intIds != null) {
            intIds = IntArrayUtils.resize(intIds, newCapacity);
        }
        if (shortRelativeTimes != null) {
            shortRelativeTimes = ShortArrayUtils.resize(shortRelativeTimes, newCapacity);
        }
        if (intTimes != null) {
            intTimes = IntArrayUtils.resize(intTimes, newCapacity);
        }
        if (longTimes != null) {
            longTimes = LongArrayUtils.resize(longTimes, newCapacity);
        }
        if (expiryHours != null) {
            expiryHours = ShortArrayUtils.resize(expiryHours, newCapacity);
        }
        capacity = newCapacity;
    }

    /**
     * The descriptor array is counted shallowly, so the descriptor objects themselves are not part
     * of the estimate.
     */
    int getMemSize() {
        int res = SHALLOW_SIZE;
        res += MemorySizeUtils.getShallowSizeOf(taskRunDescriptors);
        res += MemorySizeUtils.sizeOf(taskRunRepeats);
        res += MemorySizeUtils.sizeOf(shortIds);
        res += MemorySizeUtils.sizeOf(intIds);
        res += MemorySizeUtils.sizeOf(shortRelativeTimes);
        res += MemorySizeUtils.sizeOf(intTimes);
        res += MemorySizeUtils.sizeOf(longTimes);
        res += MemorySizeUtils.sizeOf(expiryHours);
        return res;
    }

    /**
     * Returns the entry with the latest time inside period among the task runs of chain, or null.
     * Descriptors are visited from the chain's front through previous ones, and the walk stops
     * after the first descriptor that yields a match. An entry qualifies only if it is earlier
     * than the earliest entry of the descriptor visited just before. Example: front run at 06:00
     * and 12:00, both outside period, and next run at 05:00 and 08:00: only 05:00 can qualify.
     */
    WarmModuleInstanceState findLatest(final Period period, final ModuleInstanceRunChain chain, final WarmModuleInstanceStatesStorage storage) {
        int resIndex = -1;
        long resTime = Long.MIN_VALUE;
        TaskRunDescriptor resTaskRunDescriptor = null;
        int resId = 0;
        long resExpiryTime = 0L;
        readLock.lock();
        try {
            // Long.MAX_VALUE lets the first descriptor use all its entries. A descriptor with no
            // entries also resets the bound to Long.MAX_VALUE for the next one.
            long newerDescriptorEarliestTime = Long.MAX_VALUE;
            for (ModuleInstanceRunDescriptor descriptor = chain.getFrontModuleInstanceRunDescriptor(); descriptor
                != ModuleInstanceRunDescriptor.NONE && resIndex == -1; descriptor = descriptor.getPreviousModuleInstanceRunDescriptor()) {

                final TaskRunDescriptor chainTaskRunDescriptor = descriptor.getTaskRunDescriptor();
                long earliestTime = Long.MAX_VALUE;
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
                    // Descriptors are compared by identity.
                    if (taskRunDescriptor != chainTaskRunDescriptor) {
                        continue;
                    }
                    final long time = getTime(i, taskRunDescriptor);
                    if (time < earliestTime) {
                        earliestTime = time;
                    }
                    if (time < newerDescriptorEarliestTime && resTime <= time && period.contains(time)) {
                        // On a tie in time the higher id wins; an equal id lets the later position
                        // replace the earlier pick.
                        if (resTime == time) {
                            assert resTaskRunDescriptor == taskRunDescriptor;
                            assert resIndex != -1;
                            if (getId(resIndex) > getId(i)) {
                                continue;
                            }
                        }
                        resIndex = i;
                        resTaskRunDescriptor = taskRunDescriptor;
                        resTime = time;
                    }
                }
                newerDescriptorEarliestTime = earliestTime;
            }
            // Id and expiry are read while the lock is still held, and the state object is built
            // after it is released.
            if (resIndex != -1) {
                resId = getId(resIndex);
                resExpiryTime = getExpiryTime(resIndex, resTaskRunDescriptor);
            }
        } finally {
            readLock.unlock();
        }

        if (resIndex == -1) {
            return null;
        }

        return new WarmModuleInstanceState(resTaskRunDescriptor, resId, moduleInstanceId, resTime, resTaskRunDescriptor.getCreationTime(), resExpiryTime, storage, -1);
    }

    /**
     * Adds to res every time in period that passes the same visibility rule as findLatest: an
     * entry counts only if it is earlier than the earliest entry of the descriptor visited just
     * before. Unlike findLatest, it walks the whole chain instead of stopping at the first match.
     */
    void findTimes(final Period period, final ModuleInstanceRunChain chain, final Set<Long> res) {
        readLock.lock();
        try {
            long newerDescriptorEarliestTime = Long.MAX_VALUE;
            for (ModuleInstanceRunDescriptor descriptor = chain.getFrontModuleInstanceRunDescriptor(); descriptor
                != ModuleInstanceRunDescriptor.NONE; descriptor = descriptor.getPreviousModuleInstanceRunDescriptor()) {

                final TaskRunDescriptor chainTaskRunDescriptor = descriptor.getTaskRunDescriptor();
                long earliestTime = Long.MAX_VALUE;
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
                    if (taskRunDescriptor != chainTaskRunDescriptor) {
                        continue;
                    }
                    final long time = getTime(i, taskRunDescriptor);
                    if (time < earliestTime) {
                        earliestTime = time;
                    }
                    if (time < newerDescriptorEarliestTime && period.contains(time)) {
                        res.add(time);
                    }
                }
                newerDescriptorEarliestTime = earliestTime;
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Drops entries whose task run expiry is before currentTime, or whose own stored expiry is. An
     * entry whose task run has expired is dropped even if its own expiry is later. Survivors are
     * compacted in place in their original order, with j as the write position.
     */
    void removeExpired(long currentTime) {
        writeLock.lock();
        try {
            TaskRunDescriptor taskRunDescriptor = null;
            int repeat = 0;
            int taskRunIndex = 0;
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

                if (taskRunDescriptor.getExpiryTime() >= currentTime) {
                    if (expiryHours != null && expiryHours[i] != 0) {
                        final long expiryTime = taskRunDescriptor.getCreationTime() + (expiryHours[i] & 0xffff) * 3600000L;
                        if (expiryTime < currentTime) {
                            continue;
                        }
                    }

                    // Task run descriptor
                    if (lastTaskRunDescriptor == taskRunDescriptor && (taskRunRepeats[jTaskRunIndex - 1] & 0xff) < 255) {
                        taskRunRepeats[jTaskRunIndex - 1]++;
                    } else {
                        taskRunDescriptors[jTaskRunIndex] = taskRunDescriptor;
                        lastTaskRunDescriptor = taskRunDescriptor;
                        taskRunRepeats[jTaskRunIndex] = 1;
                        jTaskRunIndex++;
                    }

                    if (i != j) {
                        if (shortIds != null) {
                            shortIds[j] = shortIds[i];
                        }
                        if (intIds != null) {
                            intIds[j] = intIds[i];
                        }
                        if (shortRelativeTimes != null) {
                            shortRelativeTimes[j] = shortRelativeTimes[i];
                        }
                        if (intTimes != null) {
                            intTimes[j] = intTimes[i];
                        }
                        if (longTimes != null) {
                            longTimes[j] = longTimes[i];
                        }
                        if (expiryHours != null) {
                            expiryHours[j] = expiryHours[i];
                        }
                    }
                    j++;
                }
            }

            // Capacity and leftover values beyond the new size are kept; add overwrites ids and
            // times and resets the expiry slot.
            taskRunSize = jTaskRunIndex;
            size = j;

        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Drops entries whose task run has system activity type OC and whose workflow descriptor is
     * not in the list (checked with List.contains, so by equals). A null list keeps every entry.
     * Compaction and slot rebuilding work as in removeExpired.
     */
    void removeLocalOcRuns(ArrayList<WorkflowDescriptor> workflowDescriptorArrayList) {
        writeLock.lock();
        try {
            TaskRunDescriptor taskRunDescriptor = null;
            int repeat = 0;
            int taskRunIndex = 0;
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

                final WorkflowDescriptor workflowDescriptor = taskRunDescriptor.getWorkflowDescriptor();
                if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.OC &&
                        workflowDescriptorArrayList != null && !workflowDescriptorArrayList.contains(workflowDescriptor)) {
                    continue;
                }

                // Task run descriptor
                if (lastTaskRunDescriptor == taskRunDescriptor && (taskRunRepeats[jTaskRunIndex - 1] & 0xff) < 255) {
                    taskRunRepeats[jTaskRunIndex - 1]++;
                } else {
                    taskRunDescriptors[jTaskRunIndex] = taskRunDescriptor;
                    lastTaskRunDescriptor = taskRunDescriptor;
                    taskRunRepeats[jTaskRunIndex] = 1;
                    jTaskRunIndex++;
                }

                if (i != j) {
                    if (shortIds != null) {
                        shortIds[j] = shortIds[i];
                    }
                    if (intIds != null) {
                        intIds[j] = intIds[i];
                    }
                    if (shortRelativeTimes != null) {
                        shortRelativeTimes[j] = shortRelativeTimes[i];
                    }
                    if (intTimes != null) {
                        intTimes[j] = intTimes[i];
                    }
                    if (longTimes != null) {
                        longTimes[j] = longTimes[i];
                    }
                    if (expiryHours != null) {
                        expiryHours[j] = expiryHours[i];
                    }
                }
                j++;
            }

            taskRunSize = jTaskRunIndex;
            size = j;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Builds a snapshot list of state objects under the read lock, so later adds or removals do
     * not affect the returned iterator. This costs one object per entry.
     */
    Iterator<WarmModuleInstanceState> iterator(final WarmModuleInstanceStatesStorage storage) {
        final List<WarmModuleInstanceState> res = new ArrayList<WarmModuleInstanceState>(size);

        TaskRunDescriptor taskRunDescriptor = null;
        int repeat = 0;
        int taskRunIndex = 0;

        readLock.lock();
        try {
            for (int i = 0, n = size; i < n; i++) {

                if (repeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    repeat = taskRunRepeats[taskRunIndex] & 0xff;
                    taskRunIndex++;
                }
                repeat--;

                final long time = getTime(i, taskRunDescriptor);
                final int id = getId(i);
                final long expiryTime = getExpiryTime(i, taskRunDescriptor);
                final WarmModuleInstanceState state = new WarmModuleInstanceState(taskRunDescriptor,
                    id, moduleInstanceId, time, taskRunDescriptor.getCreationTime(), expiryTime, storage, -1);
                res.add(state);
            }
        } finally {
            readLock.unlock();
        }

        return res.iterator();
    }

    /**
     * Requires at least one added entry, since until then both id arrays are null.
     */
    private int getId(int resIndex) {
        return shortIds != null ? shortIds[resIndex] & 0xffff : intIds[resIndex];
    }

    /**
     * Decodes with the format add chose; for example, a short value of -2 with a creation time
     * that rounds to 10:00 gives 08:00.
     */
    private long getTime(final int i, final TaskRunDescriptor taskRunDescriptor) {
        if (shortRelativeTimes != null) {
            final long roundedCreationTime = DateUtils.roundTime(taskRunDescriptor.getCreationTime(), 0, 3600000L);
            return roundedCreationTime + shortRelativeTimes[i] * 3600000L;
        } else if (intTimes != null) {
            return intTimes[i] * 1000L;
        } else {
            return longTimes[i];
        }
    }

    /**
     * No array or a 0 value means the entry shares its task run's expiry; otherwise a value of 48,
     * for example, gives the creation time plus two days.
     */
    private long getExpiryTime(final int resIndex, final TaskRunDescriptor taskRunDescriptor) {
        if (expiryHours == null || expiryHours[resIndex] == 0) {
            return taskRunDescriptor.getExpiryTime();
        }
        return taskRunDescriptor.getCreationTime() + (expiryHours[resIndex] & 0xffff) * 3600000L;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    int size() {
        return size;
    }
}
