/*
 * Keeps a compact, lock-guarded index of warm states for one module instance id and ensemble
 * member. Each entry holds a task run, an optional partition, an id, a state time and an optional
 * own expiry. Entries live in parallel arrays indexed by entry position, and each entry's task run
 * is stored run-length encoded in taskRunDescriptors and taskRunRepeats, so every scan walks
 * entries in order and advances a run cursor to recover the descriptor. Ids and times use the
 * narrowest array that fits and are widened in place by add, and an expiry is stored only when an
 * entry needs its own. Queries take the read lock and build WarmState objects along a
 * ModuleRunChain branch or from archive-imported runs; the remove methods take the write lock and
 * compact all arrays in place.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;

final class WarmStatesIndex extends Entry implements MemorySizeProvider {
    public static final Clasz<WarmStatesIndex> clasz = Clasz.get(WarmStatesIndex.class);

    /**
     * A single read/write lock guards every array and counter: queries share the read lock, while
     * add and the remove methods take the write lock.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final AutoLock readLock = new AutoLock(readWriteLock.readLock());
    private final AutoLock writeLock = new AutoLock(readWriteLock.writeLock());

    /**
     * Together with ensembleMember this is the identity of the index: both feed the hash passed to
     * Entry, and they are the only fields equals compares.
     */
    private final String moduleInstanceId;
    private final EnsembleMember ensembleMember;
    /**
     * size is the number of entries in use, counting entries marked deleted with id -1. capacity
     * is the allocated length shared by every per-entry array; positions at or beyond size hold
     * leftover values that no method reads.
     */
    private int size = 0;
    private int capacity = 0;

    /**
     * Number of used runs in the two run arrays below; their length is their own capacity, grown
     * apart from capacity.
     */
    private int taskRunSize = 0;
    /**
     * Run-length list of task runs in entry order: run k covers the next taskRunRepeats[k]
     * entries, read unsigned as 1 to 255. A descriptor recurs here when its entries are not
     * consecutive or number more than 255. For example, adding entries for A, A, B, A gives
     * descriptors [A, B, A] with repeats [2, 1, 1].
     */
    private TaskRunDescriptor[] taskRunDescriptors = TaskRunDescriptor.clasz.emptyArray();
    private byte[] taskRunRepeats = Clasz.bytes.emptyArray();

    private short[] shortIds = null; //unsigned ids; -1 (stored as 65535) marks a deleted state
    /**
     * Used instead of shortIds once any id of 65535 or more has been added; from then on shortIds
     * is null and getId reads only this array.
     */
    private int[] intIds = null;
    /**
     * Starts as an empty array rather than null, so setCapacity grows it with the other arrays and
     * an entry without a partition is written as 255.
     */
    private byte[] partitions = Clasz.bytes.emptyArray();//255 (-1) means no partition, otherwise the partition id
    private short[] shortRelativeTimes = null; //length is capacity; hours relative to the dispatch time of the task run rounded to the hour
    /**
     * Absolute state times in whole seconds. Used when a time is not a whole number of hours from
     * the run's dispatch hour, or is out of short range; it replaces shortRelativeTimes.
     */
    private int[] intTimes = null;
    /**
     * Absolute times in milliseconds, the widest form. Once this array exists, both narrower time
     * arrays are null and getTime reads only this one.
     */
    private long[] longTimes = null; //only the first 'size'-entries in each array are valid

    private short[] expiryHours = null; // (expiryTime-dispatchTime) in hours + 1, capped at 65535; 0 means the expiry time of the task run

    //caching
    private volatile boolean containsImportedFromArchive = false;

    // Constructors ===========================================================

    WarmStatesIndex(String moduleInstanceId, EnsembleMember ensembleMember) {
        // The hash comes from the same two values that equals compares, so indexes that are equal
        // also share a hash code.
        super(calculateHashCode(moduleInstanceId, ensembleMember));
        Arguments.require.notNull(moduleInstanceId).notNull(ensembleMember);

        this.moduleInstanceId = moduleInstanceId;
        this.ensembleMember = ensembleMember;
    }


    // Entry Management =======================================================

    boolean add(TaskRunDescriptor taskRunDescriptor, int partition, int id, long time, long expiryTime, boolean checkExisting) {
        assert time % 1000 == 0;
        assert partition < 255;
        assert partition >= -1;
        // The write lock covers the duplicate check and all array updates together, so no reader
        // sees a half-written entry.
        try (AutoLock ignore = writeLock.lockInterruptibly()) {
            // contains takes the read lock while this thread already holds the write lock, which a
            // ReentrantReadWriteLock permits. With checkExisting, an entry with the same run
            // reference, partition and id is not added again.
            if (checkExisting && contains(taskRunDescriptor, partition, id)) {
                return false;
            }
            // Set before inserting so that the archive-only queries, which return early while this
            // flag is false, will scan the index.
            if (taskRunDescriptor.getSystemActivityDescriptor().getType().isFromArchive()) {
                containsImportedFromArchive = true;
            }

            //update/add to task run related arrays
            assert taskRunDescriptor != null;
            // Extends the last run when the new entry has the same descriptor reference and the
            // unsigned count is below 255. Otherwise a new run opens with count 1, so a 256th
            // consecutive entry of one run starts a second run for the same descriptor.
            if (taskRunSize > 0
                    && taskRunDescriptor == taskRunDescriptors[taskRunSize - 1]
                    && (taskRunRepeats[taskRunSize - 1] & 0xFF) < 255) {
                taskRunRepeats[taskRunSize - 1]++;
            } else {
                ensureTaskRunCapacity(taskRunSize + 1);
                taskRunDescriptors[taskRunSize] = taskRunDescriptor;
                taskRunRepeats[taskRunSize] = 1;
                taskRunSize++;
            }

            // Grows every allocated per-entry array before any of them is written at index size.
            ensureCapacity(size + 1);
            //partition
            if (partition == -1) {
                if (partitions != null) {
                    partitions[size] = -1;
                }
            } else {
                if (partitions == null) {
                    partitions = new byte[capacity];
                }
                partitions[size] = (byte) partition;
            }
            //id
            if (id < 0xFFFF && intIds == null) {
                if (shortIds == null) {
                    shortIds = new short[capacity];
                }
                shortIds[size] = (short) id;
            } else {
                // Creates intIds and copies all existing short ids into it before this id is
                // written.
                ensureIntIds();
                intIds[size] = id;
            }

            //time
            long relativeTime = time - DateUtils.roundTime(taskRunDescriptor.getDispatchTime(), 0L, 3600000L);
            long relativeHours = relativeTime / 3600000L;
            long timeSeconds = time / 1000;
            // The three encodings are tried from narrowest to widest. A narrower one is used only
            // while no wider array exists, because all entries must share one encoding for getTime
            // to read them.
            if (Short.MIN_VALUE <= relativeHours
                    && relativeHours <= Short.MAX_VALUE
                    && relativeTime % 3600000L == 0
                    && longTimes == null
                    && intTimes == null) {
                if (shortRelativeTimes == null) {
                    shortRelativeTimes = new short[capacity];
                }
                shortRelativeTimes[size] = (short) relativeHours;
            } else if (Integer.MIN_VALUE <= timeSeconds
                    && timeSeconds <= Integer.MAX_VALUE
                    && time % 1000 == 0
                    && longTimes == null) {
                ensureIntTimes();
                intTimes[size] = (int) timeSeconds;
            } else {
                // Any other time, such as one with milliseconds or far outside the int seconds
                // range, goes to longTimes after all stored times are converted.
                ensureLongTimes();
                longTimes[size] = time;
            }

            // expiryTime (if not the task run expiryTime or the task expiryTime)
            if (Math.abs(taskRunDescriptor.getExpiryTime() - expiryTime) < 60000L
                    || Math.abs(taskRunDescriptor.getTaskDescriptor().getExpiryTime() - expiryTime) < 60000L) {
                if (expiryHours != null) {
                    expiryHours[size] = 0;
                }
            } else {
                // Stored as whole hours after dispatch plus 1, so that 0 stays free as the marker.
                // Example: dispatch D and expiry D plus 30 hours give 30 + 1 = 31, and
                // getExpiryTime returns D plus 30 hours. An expiry of D plus 30.5 hours also gives
                // 31, so the half hour is lost.
                long expiryHoursValue = (expiryTime - taskRunDescriptor.getDispatchTime()) / 3600000L + 1;
                // Values above 65535 are clamped so that the unsigned short read in getExpiryTime
                // stays in range.
                if (expiryHoursValue > 0xFFFF) {
                    expiryHoursValue = 0xFFFF;
                }
                if (expiryHours == null) {
                    expiryHours = new short[capacity];
                }
                expiryHours[size] = (short) expiryHoursValue;
            }
            // size is raised only after every array holds the new entry.
            size++;

            // Checks that the chosen time encoding reads back the exact time that was passed in.
            assert getTime(size - 1, taskRunDescriptor) == time;
        }
        return true;
    }

    /**
     * Moves ids from the unsigned short array to the int array and keeps the deleted marker. A
     * stored short -1 becomes int -1, and any other value is widened unsigned, e.g. short -25536
     * becomes 40000. shortIds is then dropped so that getId reads intIds.
     */
    private void ensureIntIds() {
        if (intIds != null) {
            return;
        }
        // Allocated at full capacity, so writes below capacity need no resize here.
        intIds = new int[capacity];
        if (shortIds == null) {
            return;
        }
        for (int i = 0; i < size; i++) {
            intIds[i] = shortIds[i] == -1 ? -1 : shortIds[i] & 0xFFFF;
        }
        shortIds = null;
    }

    /**
     * Converts hour-relative short times into absolute seconds. It is called only while longTimes
     * is null, so the only possible source is shortRelativeTimes.
     */
    private void ensureIntTimes() {
        if (intTimes != null) {
            return;
        }
        intTimes = new int[capacity];

        assert longTimes == null;

        // Replays the run-length list alongside the entries to get each entry's dispatch time.
        // Every scan in this class uses the same cursor: when the current run's remaining count
        // reaches 0, the next run is loaded.
        int taskRunRepeat = 0;
        int taskRunIndex = 0;
        TaskRunDescriptor taskRunDescriptor = null;
        for (int i = 0, n = size; i < n; i++) {
            //find TaskRunDescriptor
            if (taskRunRepeat == 0) {
                taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                taskRunRepeat = taskRunRepeats[taskRunIndex] & 0xFF;
                taskRunIndex++;
            }
            taskRunRepeat--;

            // Example: dispatch hour 12:00 and stored -6 give 06:00 in milliseconds, which is then
            // divided down to whole seconds.
            long time = DateUtils.roundTime(taskRunDescriptor.getDispatchTime(), 0L, 3600000L) + shortRelativeTimes[i] * 3600000L;
            intTimes[i] = (int) (time / 1000);
        }
        shortRelativeTimes = null;
    }

    /**
     * Converts whichever narrower time form exists into absolute milliseconds and drops it.
     * shortRelativeTimes needs the run cursor to rebuild times; intTimes only needs multiplying by
     * 1000.
     */
    private void ensureLongTimes() {
        if (longTimes != null) {
            return;
        }
        longTimes = new long[capacity];

        if (shortRelativeTimes != null) {
            int taskRunRepeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor taskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                //find TaskRunDescriptor
                if (taskRunRepeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    taskRunRepeat = taskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;

                long hour = DateUtils.roundTime(taskRunDescriptor.getDispatchTime(), 0L, 3600000L);
                longTimes[i] = hour + shortRelativeTimes[i] * 3600000L;
            }
            shortRelativeTimes = null;
        } else {
            for (int i = 0, n = size; i < n; i++) {
                longTimes[i] = intTimes[i] * 1000L;
            }
            intTimes = null;
        }
    }

    /**
     * Grows to 10 slots beyond the requested minimum; adding the first entry to an empty index
     * sets capacity to 11.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity <= capacity) {
            return;
        }
        int capacity = minCapacity + 10;
        setCapacity(capacity);
    }

    /**
     * Same growth rule for the run arrays, which are sized apart from the entry arrays because one
     * run can cover up to 255 entries.
     */
    private void ensureTaskRunCapacity(int minCapacity) {
        if (minCapacity <= taskRunDescriptors.length) {
            return;
        }
        int capacity = minCapacity + 10;
        setTaskRunCapacity(capacity);
    }

    /**
     * Resizes both run arrays together so that a run's descriptor and its count always share an
     * index.
     */
    private void setTaskRunCapacity(int newCapacity) {
        if (newCapacity == taskRunDescriptors.length) {
            return;
        }
        taskRunDescriptors = TaskRunDescriptor.clasz.resizeArray(taskRunDescriptors, newCapacity);
        taskRunRepeats = ByteArrayUtils.resize(taskRunRepeats, newCapacity);
    }

    /**
     * Only arrays that currently exist are resized; an absent one is later created at the current
     * capacity by add or the ensure methods.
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
        if (partitions != null) {
            partitions = ByteArrayUtils.resize(partitions, newCapacity);
        }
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
        // Sums the object's own size and each array. For the descriptor array only the references
        // are counted, not the descriptor objects they point to.
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.getShallowSizeOf(taskRunDescriptors)
                + MemorySizeUtils.sizeOf(taskRunRepeats)
                + MemorySizeUtils.sizeOf(shortIds)
                + MemorySizeUtils.sizeOf(intIds)
                + MemorySizeUtils.sizeOf(partitions)
                + MemorySizeUtils.sizeOf(shortRelativeTimes)
                + MemorySizeUtils.sizeOf(intTimes)
                + MemorySizeUtils.sizeOf(longTimes)
                + MemorySizeUtils.sizeOf(expiryHours);
    }

    //Start/latest WarmState ======================================================================

    WarmState findLatest(Period period, boolean includeExpired, boolean excludeImmediateLatest, ModuleRunChain currentBranch, WarmStatesResource resource) {
        // The branch search returns null for ModuleRunChain.NONE, and the archive search returns
        // null when no archive run is present, so either source may be absent.
        WarmState warmState = findLatestInBranch(period, includeExpired, excludeImmediateLatest, currentBranch, resource);
        WarmState archiveWarmState = findLatestForArchiveImport(period, includeExpired, resource);
        if (warmState == null) {
            return archiveWarmState;
        }
        if (archiveWarmState == null) {
            return warmState;
        }
        // the most recent state wins; on equal times the branch state is used
        return warmState.getTime() >= archiveWarmState.getTime() ? warmState : archiveWarmState;
    }

    /**
     * Walks the branch from index 0 and, for each branch part, looks at the entries whose
     * descriptor is that part's task run by reference. A state is accepted only when it is earlier
     * than the earliest stored time of the previous part, lies in the period, is not marked
     * deleted, and passes the expiry and excludeImmediateLatest filters. The first part that
     * yields an accepted state decides the result; later parts are searched only when earlier ones
     * give nothing.
     */
    private WarmState findLatestInBranch(Period period, boolean includeExpired, boolean excludeImmediateLatest, ModuleRunChain currentBranch, WarmStatesResource resource) {
        if (currentBranch == ModuleRunChain.NONE) {
            return null;
        }
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            // Local copies of the run arrays; the read lock keeps them and size from changing
            // during the scan.
            TaskRunDescriptor[] tmpTaskRunDescriptors = taskRunDescriptors;
            byte[] tmpTaskRunRepeats = taskRunRepeats;

            long maxExclusiveTime = Long.MAX_VALUE;

            //loop over branch
            int maxEntryIndex = -1;
            long maxTime = Long.MIN_VALUE;
            TaskRunDescriptor maxTaskRunDescriptor = null;
            //for each taskRunDescriptor in the branch keep the earliest state time, later branch parts only accept states before it
            for (int i = 0, n = currentBranch.size(); i < n; i++) {
                TaskRunDescriptor selectedTaskRunDescriptor = currentBranch.get(i).getTaskRunDescriptor();
                long minExclusiveTime = maxExclusiveTime; //start time of branch
                // With excludeImmediateLatest, the newest time of this run is found first and
                // skipped below; that time counts deleted and out-of-period entries too.
                long latestTime = excludeImmediateLatest ? getLatestTime(selectedTaskRunDescriptor) : Long.MIN_VALUE;
                //find latest for selectedTaskRunDescriptor
                int taskRunRepeat = 0;
                int taskRunIndex = 0;
                TaskRunDescriptor taskRunDescriptor = null;
                for (int j = 0, m = size; j < m; j++) {
                    //find TaskRunDescriptor
                    if (taskRunRepeat == 0) {
                        taskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                        taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                        taskRunIndex++;
                    }
                    taskRunRepeat--;
                    //check match on selectedTaskRunDescriptor
                    assert taskRunDescriptor != null;
                    if (taskRunDescriptor != selectedTaskRunDescriptor) {
                        continue;
                    }
                    //check whether warmState is before branch start
                    long time = getTime(j, taskRunDescriptor);
                    if (time < minExclusiveTime) {
                        // The minimum is taken over every entry of this run before any filter, so
                        // deleted or out-of-period states still move the bound for the next branch
                        // part.
                        minExclusiveTime = time;
                    }
                    // For the first part, maxExclusiveTime is Long.MAX_VALUE, so only later parts
                    // are limited. Example: if part 0 has states at 06:00 and 12:00, part 1
                    // accepts only states before 06:00.
                    if (time >= maxExclusiveTime) {
                        continue; //not before the start of the previous branch part
                    }
                    if (excludeImmediateLatest && time == latestTime) {
                        continue; //skip the latest state of this run
                    }
                    if (maxTime > time) {
                        continue; //times smaller then current max.
                    }
                    if (!period.contains(time)) {
                        continue;
                    }
                    int id = getId(j);
                    if (id == -1) {
                        continue; //deleted state
                    }
                    // On equal times the entry with the larger id is kept. An equal id replaces
                    // the earlier match, so the later entry in index order wins.
                    if (maxTime == time) {
                        assert maxTaskRunDescriptor == taskRunDescriptor;
                        assert maxEntryIndex != -1;
                        if (getId(maxEntryIndex) > id) {
                            continue;
                        }
                    }
                    // Without includeExpired, only entries with no own expiry (a 0 slot, or no
                    // expiryHours array) are accepted. An entry with its own expiry is skipped
                    // whatever its value.
                    if (includeExpired || expiryHours == null || expiryHours[j] == 0) {
                        maxEntryIndex = j;
                        maxTaskRunDescriptor = taskRunDescriptor;
                        maxTime = time;
                    }
                }
                // The earliest time of this part becomes the exclusive upper bound for the next
                // part.
                maxExclusiveTime = minExclusiveTime;
                assert maxTime == Long.MIN_VALUE || maxTime >= minExclusiveTime;
                if (maxEntryIndex != -1) {
                    return new WarmState(maxTaskRunDescriptor, getPartition(maxEntryIndex), getId(maxEntryIndex), moduleInstanceId, ensembleMember, maxTime, maxTaskRunDescriptor.getDispatchTime(), getExpiryTime(maxEntryIndex, maxTaskRunDescriptor), resource, -1);
                }
            }
            return null;
        }
    }

    /**
     * Keeps the latest qualifying archive-imported entry. The volatile flag allows
     * returning without locking when no such entry can exist.
     */
    private WarmState findLatestForArchiveImport(Period period, boolean includeExpired, WarmStatesResource resource) {
        // Reads the volatile flag without locking. A stale true only costs a scan, because each
        // entry's run type is checked again below.
        if (!containsImportedFromArchive) {
            return null;
        }
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = taskRunDescriptors;
            byte[] tmpTaskRunRepeats = taskRunRepeats;

            //find the last warm state imported from archive within the period
            int taskRunRepeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor taskRunDescriptor = null;
            int maxEntryIndex = -1;
            long maxTime = Long.MIN_VALUE;
            TaskRunDescriptor maxTaskRunDescriptor = null;
            // Scans all entries regardless of branch and keeps only runs whose activity type is
            // from archive. It applies the same period, deletion, tie-break and expiry rules as
            // the branch search.
            for (int j = 0, m = size; j < m; j++) {
                //find TaskRunDescriptor
                if (taskRunRepeat == 0) {
                    taskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                    taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                //check imported from archive
                assert taskRunDescriptor != null;
                if (!taskRunDescriptor.getSystemActivityDescriptor().getType().isFromArchive()) {
                    continue;
                }
                long time = getTime(j, taskRunDescriptor);
                if (maxTime > time) {
                    continue; //times smaller then current max.
                }
                if (!period.contains(time)) {
                    continue;
                }
                int id = getId(j);
                if (id == -1) {
                    continue; //deleted state
                }
                if (maxTime == time) {
                    assert maxTaskRunDescriptor == taskRunDescriptor;
                    assert maxEntryIndex != -1;
                    if (getId(maxEntryIndex) > id) {
                        continue;
                    }
                }
                if (includeExpired || expiryHours == null || expiryHours[j] == 0) {
                    maxEntryIndex = j;
                    maxTaskRunDescriptor = taskRunDescriptor;
                    maxTime = time;
                }
            }
            if (maxEntryIndex == -1) {
                return null;
            }
            return new WarmState(maxTaskRunDescriptor, getPartition(maxEntryIndex), getId(maxEntryIndex), moduleInstanceId, ensembleMember, maxTime, maxTaskRunDescriptor.getDispatchTime(), getExpiryTime(maxEntryIndex, maxTaskRunDescriptor), resource, -1);
        }
    }

    /**
     * Returns the newest time among all entries of the given run, or Long.MIN_VALUE when it has
     * none. It takes no lock itself; findLatestInBranch calls it under the read lock.
     */
    private long getLatestTime(TaskRunDescriptor selectedTaskRunDescriptor) {
        long latestTime = Long.MIN_VALUE;
        int taskRunRepeat = 0;
        int taskRunIndex = 0;
        TaskRunDescriptor taskRunDescriptor = null;
        for (int i = 0, n = size; i < n; i++) {
            //find TaskRunDescriptor
            if (taskRunRepeat == 0) {
                taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                taskRunRepeat = taskRunRepeats[taskRunIndex] & 0xFF;
                taskRunIndex++;
            }
            taskRunRepeat--;
            //check match on selectedTaskRunDescriptor
            assert taskRunDescriptor != null;
            if (taskRunDescriptor != selectedTaskRunDescriptor) {
                continue;
            }
            long time = getTime(i, taskRunDescriptor);
            if (time > latestTime) {
                latestTime = time;
            }
        }
        return latestTime;
    }


    //find ===========================================================================================================

    void find(TaskRunDescriptor[] taskRunDescriptors, WarmStatesResource resource, Collection<WarmState> output) {
        // Emits one WarmState per entry whose run is one of the given descriptors, compared by
        // reference, in entry order. Entries marked deleted are not skipped and appear with id -1.
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = this.taskRunDescriptors;
            byte[] tmpTaskRunRepeats = this.taskRunRepeats;

            int taskRunRepeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor taskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                //find TaskRunDescriptor
                if (taskRunRepeat == 0) {
                    taskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                    taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                //check match
                assert taskRunDescriptor != null;
                if (!ObjectArrayUtils.containsReference(taskRunDescriptors, taskRunDescriptor)) {
                    continue;
                }
                long time = getTime(i, taskRunDescriptor);
                int id = getId(i);
                int partition = getPartition(i);
                long expiryTime = getExpiryTime(i, taskRunDescriptor);
                output.add(new WarmState(taskRunDescriptor, partition, id, moduleInstanceId, ensembleMember, time, taskRunDescriptor.getDispatchTime(), expiryTime, resource, -1));
            }
            // A full scan consumes every run exactly once, which holds while the repeat counts sum
            // to size.
            assert taskRunIndex == taskRunSize;
        }
    }

    //deletion ===================================================================

    TaskRunDescriptor[] getTaskRunDescriptors() {
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            // Returns the used part of the run array, so a descriptor appears once per run and can
            // appear more than once when its entries are not consecutive.
            return TaskRunDescriptor.clasz.copyOfArrayRange(taskRunDescriptors, 0, taskRunSize);
        }
    }

    /**
     * Matches on run reference, id and partition. An entry marked deleted has id -1, so it matches
     * only a lookup for id -1.
     */
    boolean contains(TaskRunDescriptor taskRunDescriptor, int partition, int id) {
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = this.taskRunDescriptors;
            byte[] tmpTaskRunRepeats = this.taskRunRepeats;
            int taskRunRepeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor currTaskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                //find TaskRunDescriptor
                if (taskRunRepeat == 0) {
                    currTaskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                    taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                //check match
                assert currTaskRunDescriptor != null;
                if (currTaskRunDescriptor != taskRunDescriptor) {
                    continue;
                }
                if (id != getId(i)) {
                    continue;
                }
                if (partition != getPartition(i)) {
                    continue;
                }
                return true;
            }
            assert taskRunIndex == taskRunSize;
            return false;
        }
    }

    /**
     * Adds times from the branch and from archive-imported runs into one TimeSet, branch first.
     */
    void findTimes(Period period, ModuleRunChain currentBranch, TimeSet timeSet) {
        findTimesInBranch(period, currentBranch, timeSet);
        findTimesImportedFromArchive(period, currentBranch, timeSet);
    }

    /**
     * Unlike findLatestInBranch, this walks every branch part and collects every qualifying time
     * instead of stopping at the first match. Ids are not consulted, so entries marked deleted
     * still contribute their times.
     */
    private void findTimesInBranch(Period period, ModuleRunChain currentBranch, TimeSet timeSet) {
        if (currentBranch == ModuleRunChain.NONE) {
            return;
        }
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = taskRunDescriptors;
            byte[] tmpTaskRunRepeats = taskRunRepeats;

            // only times before the earliest time of the previous branch part are accepted
            long minExclusiveTime = Long.MAX_VALUE;

            // accumulate all times for each taskRunDescriptor in the branch.
            for (int i = 0, n = currentBranch.size(); i < n; i++) {
                TaskRunDescriptor selectedTaskRunDescriptor = currentBranch.get(i).getTaskRunDescriptor();
                // minEx gathers this part's earliest time, while minExclusiveTime still holds the
                // bound from the previous part; the new bound is swapped in only after the inner
                // loop.
                long minEx = minExclusiveTime;
                //find times for selectedTaskRunDescriptor
                int taskRunRepeat = 0;
                int taskRunIndex = 0;
                TaskRunDescriptor taskRunDescriptor = null;
                for (int j = 0, m = size; j < m; j++) {
                    //find TaskRunDescriptor
                    if (taskRunRepeat == 0) {
                        taskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                        taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                        taskRunIndex++;
                    }
                    taskRunRepeat--;
                    //check match on selectedTaskRunDescriptor
                    assert taskRunDescriptor != null;
                    if (taskRunDescriptor != selectedTaskRunDescriptor) {
                        continue;
                    }
                    //check whether warmState is before branch start
                    long time = getTime(j, taskRunDescriptor);
                    if (time < minEx) {
                        minEx = time;
                    }
                    if (time >= minExclusiveTime) {
                        continue; //not before the start of the previous branch part
                    }
                    if (period.contains(time)) {
                        timeSet.add(time);
                    }
                }
                assert taskRunIndex == taskRunSize;
                minExclusiveTime = minEx;
            }
        }
    }

    /**
     * Adds the time of every archive-imported entry in the period, with no branch bound and no
     * check for deleted entries.
     */
    private void findTimesImportedFromArchive(Period period, ModuleRunChain currentBranch, TimeSet timeSet) {
        if (!containsImportedFromArchive) {
            return;
        }
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = taskRunDescriptors;
            byte[] tmpTaskRunRepeats = taskRunRepeats;

            int taskRunRepeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor taskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                //find TaskRunDescriptor
                if (taskRunRepeat == 0) {
                    taskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                    taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                //check imported from archive
                assert taskRunDescriptor != null;
                if (!taskRunDescriptor.getSystemActivityDescriptor().getType().isFromArchive()) {
                    continue;
                }
                //check period
                long time = getTime(i, taskRunDescriptor);
                if (period.contains(time)) {
                    timeSet.add(time);
                }
            }
            assert taskRunIndex == taskRunSize;
        }
    }

    /**
     * Answers whether any entry of an archive-imported run has exactly this time in milliseconds;
     * deleted marks are not checked.
     */
    public boolean containsImportedFromArchiveStateTime(long time) {
        if (!containsImportedFromArchive) {
            return false;
        }
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = this.taskRunDescriptors;
            byte[] tmpTaskRunRepeats = this.taskRunRepeats;

            int taskRunRepeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor taskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                //find TaskRunDescriptor
                if (taskRunRepeat == 0) {
                    taskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                    taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                //check imported from archive
                assert taskRunDescriptor != null;
                if (!taskRunDescriptor.getSystemActivityDescriptor().getType().isFromArchive()) {
                    continue;
                }
                if (getTime(i, taskRunDescriptor) == time) {
                    return true;
                }
            }
            assert taskRunIndex == taskRunSize;
            return false;
        }
    }

    //find all known warmstates
    WarmState[] findAll(Period period, ModuleRunChain currentBranch, WarmStatesResource resource) {
        // Branch results come first, then archive-imported results, each in entry order. A state
        // of an archive run that is also in the branch is collected by both.
        List<WarmState> output = new ArrayList<>();
        findAllInBranch(period, currentBranch, resource, output);
        findAllImportedFromArchive(period, resource, output);
        return WarmState.clasz.newArrayFrom(output);
    }

    /**
     * Same branch walk as findTimesInBranch, but it emits WarmState objects and skips entries
     * marked deleted.
     */
    private void findAllInBranch(Period period, ModuleRunChain currentBranch, WarmStatesResource resource, List<WarmState> output) {
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = taskRunDescriptors;
            byte[] tmpTaskRunRepeats = taskRunRepeats;

            long minExclusiveTime = Long.MAX_VALUE;

            for (int i = 0, n = currentBranch.size(); i < n; i++) {
                TaskRunDescriptor selectedTaskRunDescriptor = currentBranch.get(i).getTaskRunDescriptor();
                long minEx = minExclusiveTime;
                //find occurrences of selectedTaskRunDescriptor
                int taskRunRepeat = 0;
                int taskRunIndex = 0;
                TaskRunDescriptor taskRunDescriptor = null;
                for (int j = 0, m = size; j < m; j++) {
                    //find TaskRunDescriptor
                    if (taskRunRepeat == 0) {
                        taskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                        taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                        taskRunIndex++;
                    }
                    taskRunRepeat--;
                    //check match on selectedTaskRunDescriptor
                    assert taskRunDescriptor != null;
                    if (taskRunDescriptor != selectedTaskRunDescriptor) {
                        continue;
                    }
                    //check whether warmState is before branch start
                    long time = getTime(j, taskRunDescriptor);
                    if (time < minEx) {
                        minEx = time;
                    }
                    if (time >= minExclusiveTime) {
                        continue; //not before the start of the previous branch part
                    }
                    if (period.contains(time)) {
                        int id = getId(j);
                        if (id != -1) {
                            output.add(new WarmState(taskRunDescriptor, getPartition(j), id, moduleInstanceId, ensembleMember, time, taskRunDescriptor.getDispatchTime(), getExpiryTime(j, taskRunDescriptor), resource, -1));
                        }
                    }
                }
                assert taskRunIndex == taskRunSize;
                minExclusiveTime = minEx;
            }
        }
    }

    /**
     * Collects every non-deleted entry of an archive-imported run within the period, with no
     * branch bound.
     */
    private void findAllImportedFromArchive(Period period, WarmStatesResource resource, List<WarmState> output) {
        if (!containsImportedFromArchive) {
            return;
        }
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = taskRunDescriptors;
            byte[] tmpTaskRunRepeats = taskRunRepeats;

            long minExclusiveTime = Long.MAX_VALUE;

            int taskRunRepeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor taskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                //find TaskRunDescriptor
                if (taskRunRepeat == 0) {
                    taskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                    taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                //check imported from archive
                assert taskRunDescriptor != null;
                if (!taskRunDescriptor.getSystemActivityDescriptor().getType().isFromArchive()) {
                    continue;
                }
                long time = getTime(i, taskRunDescriptor);
                if (period.contains(time)) {
                    int id = getId(i);
                    if (id != -1) {
                        output.add(new WarmState(taskRunDescriptor, getPartition(i), id, moduleInstanceId, ensembleMember, time, taskRunDescriptor.getDispatchTime(), getExpiryTime(i, taskRunDescriptor), resource, -1));
                    }
                }
            }
            assert taskRunIndex == taskRunSize;
        }
    }

    /**
     * Keeps an entry only if its id is not -1 and either its run reports isNewState, or keysPerRun
     * holds a key list for the run that contains BinaryUtils.join of the entry's partition and id.
     * The key arrays must be sorted ascending for the binary search. All other entries are
     * removed, and the rest are moved down in place.
     */
    void removeDeleted(Map<TaskRunDescriptor, long[]> keysPerRun) {
        boolean newContainsImportedFromArchive = false;
        try (AutoLock ignore = writeLock.lock()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = taskRunDescriptors;
            byte[] tmpTaskRunRepeats = taskRunRepeats;
            short[] tmpShortIds = shortIds;
            int[] tmpIntIds = intIds;
            byte[] tmpPartitions = partitions;
            short[] tmpShortRelativeTimes = shortRelativeTimes;
            int[] tmpIntTimes = intTimes;
            long[] tmpLongTimes = longTimes;
            short[] tmpExpiryHours = expiryHours;

            long[] keysForRun = null;
            TaskRunDescriptor lastTaskRunDescriptor = null;
            int taskRunRepeat = 0;
            int taskRunIndex = 0;

            int newSize = 0;
            int newTaskRunIndex = 0;
            TaskRunDescriptor newLastTaskRunDescriptor = null;

            // In-place compaction: newSize never exceeds i, so each kept entry is copied into a
            // slot that has already been read.
            for (int i = 0, n = size; i < n; i++) {
                if (taskRunRepeat == 0) {
                    lastTaskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                    keysForRun = keysPerRun.get(lastTaskRunDescriptor);
                    taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                // A run that is not new and has no key list loses all its entries.
                if (!lastTaskRunDescriptor.isNewState() && keysForRun == null) {
                    continue;
                }
                int partition = getPartition(i);
                int id = getId(i);
                if (id == -1) {
                    continue;
                }
                if (!lastTaskRunDescriptor.isNewState() && Arrays.binarySearch(keysForRun, BinaryUtils.join(partition, id)) < 0) {
                    continue;
                }
                // Kept entries rebuild the run list in the same arrays. Consecutive kept entries
                // of one descriptor merge into one run, also across a run that was removed
                // entirely, up to 255 per run.
                if (newLastTaskRunDescriptor == lastTaskRunDescriptor && (tmpTaskRunRepeats[newTaskRunIndex - 1] & 0xFF) < 255) {
                    tmpTaskRunRepeats[newTaskRunIndex - 1]++;
                } else {
                    tmpTaskRunDescriptors[newTaskRunIndex] = lastTaskRunDescriptor;
                    newLastTaskRunDescriptor = lastTaskRunDescriptor;
                    tmpTaskRunRepeats[newTaskRunIndex] = 1;
                    newTaskRunIndex++;
                }
                // While nothing before i has been dropped, the entry is already in place and no
                // copy is needed.
                if (i != newSize) {
                    if (tmpShortIds != null) {
                        tmpShortIds[newSize] = tmpShortIds[i];
                    }
                    if (tmpIntIds != null) {
                        tmpIntIds[newSize] = tmpIntIds[i];
                    }
                    if (tmpPartitions != null) {
                        tmpPartitions[newSize] = tmpPartitions[i];
                    }
                    if (tmpShortRelativeTimes != null) {
                        tmpShortRelativeTimes[newSize] = tmpShortRelativeTimes[i];
                    }
                    if (tmpIntTimes != null) {
                        tmpIntTimes[newSize] = tmpIntTimes[i];
                    }
                    if (tmpLongTimes != null) {
                        tmpLongTimes[newSize] = tmpLongTimes[i];
                    }
                    if (tmpExpiryHours != null) {
                        tmpExpiryHours[newSize] = tmpExpiryHours[i];
                    }
                }
                // The archive flag is recomputed from kept entries only, so it turns false once
                // the last archive entry is gone.
                if (lastTaskRunDescriptor.getSystemActivityDescriptor().getType().isFromArchive()) {
                    newContainsImportedFromArchive = true;
                }
                newSize++;
            }
            assert taskRunIndex == taskRunSize;
            // Slots beyond the new sizes keep their old values; the arrays are not shrunk and
            // capacity is unchanged.
            taskRunSize = newTaskRunIndex;
            size = newSize;
            containsImportedFromArchive = newContainsImportedFromArchive;
        }
    }

    /**
     * Drops every entry whose run reports isDeleted, using the same in-place compaction as
     * removeDeleted; entries marked deleted by id are kept. The archive flag is left as it was, so
     * at worst the archive scans run and find nothing.
     */
    void removeOrphans() {
        try (AutoLock ignore = writeLock.lock()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = taskRunDescriptors;
            byte[] tmpTaskRunRepeats = taskRunRepeats;
            short[] tmpShortIds = shortIds;
            int[] tmpIntIds = intIds;
            byte[] tmpPartitions = partitions;
            short[] tmpShortRelativeTimes = shortRelativeTimes;
            int[] tmpIntTimes = intTimes;
            long[] tmpLongTimes = longTimes;
            short[] tmpExpiryHours = expiryHours;
            TaskRunDescriptor lastTaskRunDescriptor = null;
            int taskRunRepeat = 0;
            int taskRunIndex = 0;

            int newSize = 0;
            int newTaskRunIndex = 0;
            TaskRunDescriptor newLastTaskRunDescriptor = null;

            for (int i = 0, n = size; i < n; i++) {
                if (taskRunRepeat == 0) {
                    lastTaskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                    taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                if (lastTaskRunDescriptor.isDeleted()) {
                    continue;
                }
                if (newLastTaskRunDescriptor == lastTaskRunDescriptor && (tmpTaskRunRepeats[newTaskRunIndex - 1] & 0xFF) < 255) {
                    tmpTaskRunRepeats[newTaskRunIndex - 1]++;
                } else {
                    tmpTaskRunDescriptors[newTaskRunIndex] = lastTaskRunDescriptor;
                    newLastTaskRunDescriptor = lastTaskRunDescriptor;
                    tmpTaskRunRepeats[newTaskRunIndex] = 1;
                    newTaskRunIndex++;
                }
                if (i != newSize) {
                    if (tmpShortIds != null) {
                        tmpShortIds[newSize] = tmpShortIds[i];
                    }
                    if (tmpIntIds != null) {
                        tmpIntIds[newSize] = tmpIntIds[i];
                    }
                    if (tmpPartitions != null) {
                        tmpPartitions[newSize] = tmpPartitions[i];
                    }
                    if (tmpShortRelativeTimes != null) {
                        tmpShortRelativeTimes[newSize] = tmpShortRelativeTimes[i];
                    }
                    if (tmpIntTimes != null) {
                        tmpIntTimes[newSize] = tmpIntTimes[i];
                    }
                    if (tmpLongTimes != null) {
                        tmpLongTimes[newSize] = tmpLongTimes[i];
                    }
                    if (tmpExpiryHours != null) {
                        tmpExpiryHours[newSize] = tmpExpiryHours[i];
                    }
                }
                newSize++;
            }
            assert taskRunIndex == taskRunSize;
            taskRunSize = newTaskRunIndex;
            size = newSize;
        }
    }

    /**
     * Drops every entry whose run isSelected for the selection, compacts the rest in place and
     * recomputes the archive flag from what remains.
     */
    void remove(TaskRunDescriptorSelection selection) {
        boolean containsOnlyIfdRuns = selection.containsOnlyIfdRuns();
        boolean newContainsImportedFromArchive = false;
        try (AutoLock ignore = writeLock.lock()) {
            TaskRunDescriptor[] tmpTaskRunDescriptors = taskRunDescriptors;
            byte[] tmpTaskRunRepeats = taskRunRepeats;
            int[] tmpIntIds = intIds;
            byte[] tmpPartitions = partitions;
            short[] tmpShortIds = shortIds;
            short[] tmpShortRelativeTimes = shortRelativeTimes;
            int[] tmpIntTimes = intTimes;
            long[] tmpLongTimes = longTimes;
            short[] tmpExpiryHours = expiryHours;
            TaskRunDescriptor lastTaskRunDescriptor = null;
            int taskRunRepeat = 0;
            int taskRunIndex = 0;

            int newSize = 0;
            int newTaskRunIndex = 0;
            TaskRunDescriptor newLastTaskRunDescriptor = null;
            boolean selected = false;

            for (int i = 0, n = size; i < n; i++) {
                if (taskRunRepeat == 0) {
                    lastTaskRunDescriptor = tmpTaskRunDescriptors[taskRunIndex];
                    // Decided once per run and reused for all of its entries.
                    selected = isSelected(selection, lastTaskRunDescriptor, containsOnlyIfdRuns);
                    taskRunRepeat = tmpTaskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                if (selected) {
                    continue;
                }
                if (newLastTaskRunDescriptor == lastTaskRunDescriptor && (tmpTaskRunRepeats[newTaskRunIndex - 1] & 0xFF) < 255) {
                    tmpTaskRunRepeats[newTaskRunIndex - 1]++;
                } else {
                    tmpTaskRunDescriptors[newTaskRunIndex] = lastTaskRunDescriptor;
                    newLastTaskRunDescriptor = lastTaskRunDescriptor;
                    tmpTaskRunRepeats[newTaskRunIndex] = 1;
                    newTaskRunIndex++;
                }
                if (i != newSize) {
                    if (tmpShortIds != null) {
                        tmpShortIds[newSize] = tmpShortIds[i];
                    }
                    if (tmpIntIds != null) {
                        tmpIntIds[newSize] = tmpIntIds[i];
                    }
                    if (tmpPartitions != null) {
                        tmpPartitions[newSize] = tmpPartitions[i];
                    }
                    if (tmpShortRelativeTimes != null) {
                        tmpShortRelativeTimes[newSize] = tmpShortRelativeTimes[i];
                    }
                    if (tmpIntTimes != null) {
                        tmpIntTimes[newSize] = tmpIntTimes[i];
                    }
                    if (tmpLongTimes != null) {
                        tmpLongTimes[newSize] = tmpLongTimes[i];
                    }
                    if (tmpExpiryHours != null) {
                        tmpExpiryHours[newSize] = tmpExpiryHours[i];
                    }
                }
                if (lastTaskRunDescriptor.getSystemActivityDescriptor().getType().isFromArchive()) {
                    newContainsImportedFromArchive = true;
                }
                newSize++;
            }
            assert taskRunIndex == taskRunSize;
            taskRunSize = newTaskRunIndex;
            size = newSize;
            containsImportedFromArchive = newContainsImportedFromArchive;
        }
    }

    /**
     * When the selection holds only IFD runs, a run of any other activity type is never removed,
     * and the selection is not asked.
     */
    private static boolean isSelected(TaskRunDescriptorSelection selection, TaskRunDescriptor taskRunDescriptor, boolean containsOnlyIfdRuns) {
        if (containsOnlyIfdRuns && taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD) {
            return false;
        }
        return selection.contains(taskRunDescriptor);
    }


    //utils ===============================================================

    Iterator<WarmState> iterator(WarmStatesResource resource) {
        // Builds a full list under the read lock and returns an iterator over that list, so later
        // changes to the index do not affect the iteration. Entries marked deleted are left out.
        List<WarmState> states = new ArrayList<>(this.size);
        try (AutoLock ignore = readLock.lockInterruptibly()) {
            int taskRunRepeat = 0;
            int taskRunIndex = 0;
            TaskRunDescriptor taskRunDescriptor = null;
            for (int i = 0, n = size; i < n; i++) {
                //find TaskRunDescriptor
                if (taskRunRepeat == 0) {
                    taskRunDescriptor = taskRunDescriptors[taskRunIndex];
                    taskRunRepeat = taskRunRepeats[taskRunIndex] & 0xFF;
                    taskRunIndex++;
                }
                taskRunRepeat--;
                long time = getTime(i, taskRunDescriptor);
                int partition = getPartition(i);
                int id = getId(i);
                //skip deleted states
                if (id == -1) {
                    continue;
                }
                long expiryTime = getExpiryTime(i, taskRunDescriptor);
                states.add(new WarmState(taskRunDescriptor, partition, id, moduleInstanceId, ensembleMember, time, taskRunDescriptor.getDispatchTime(), expiryTime, resource, -1));
            }
            assert taskRunIndex == taskRunSize;
        }
        return states.iterator();
    }

    /**
     * Decodes an id from whichever array is in use. A short -1 is the deleted marker and stays -1;
     * other shorts are read unsigned, so a stored -25536 gives 40000.
     */
    private int getId(int entryIndex) {
        if (shortIds == null) {
            return intIds[entryIndex];
        }
        short id = shortIds[entryIndex];
        if (id == -1) {
            return id;
        }
        return id & 0xFFFF;
    }

    /**
     * Writes the deleted marker -1 into the active id array. The entry stays in place until
     * removeDeleted drops it.
     */
    private void markDeleted(int entryIndex) {
        if (shortIds == null) {
            intIds[entryIndex] = -1;
            return;
        }
        shortIds[entryIndex] = -1;
    }

    /**
     * Returns -1 when no partitions array exists or the stored byte is 255, otherwise a value from
     * 0 to 254.
     */
    private int getPartition(int entryIndex) {
        if (partitions == null) {
            return -1;
        }
        int partition = partitions[entryIndex] & 0xFF;
        if (partition == 255) {
            return -1;
        }
        return partition;
    }

    /**
     * Reads the one time encoding that is active; the descriptor is needed only for the
     * hour-relative form. Example: dispatch hour 12:00 and stored 3 give 15:00 in milliseconds.
     */
    private long getTime(int entryIndex, TaskRunDescriptor taskRunDescriptor) {
        if (shortRelativeTimes != null) {
            return DateUtils.roundTime(taskRunDescriptor.getDispatchTime(), 0L, 3600000L) + shortRelativeTimes[entryIndex] * 3600000L;
        } else if (intTimes != null) {
            return intTimes[entryIndex] * 1000L;
        } else {
            return longTimes[entryIndex];
        }
    }

    /**
     * A 0 slot, or no expiryHours array, means the task run's expiry. Otherwise the value minus 1
     * is the number of hours after dispatch, capped at the task run's expiry. Example: stored 31
     * gives dispatch plus 30 hours, unless the task run expires earlier, in which case that
     * earlier time is returned.
     */
    private long getExpiryTime(int entryIndex, TaskRunDescriptor taskRunDescriptor) {
        int expiryHourValue = expiryHours == null ? 0 : expiryHours[entryIndex] & 0xFFFF;
        long taskExpiryTime = taskRunDescriptor.getExpiryTime();
        if (expiryHourValue == 0) {
            return taskExpiryTime;
        }
        long expiryTime = taskRunDescriptor.getDispatchTime() + (expiryHourValue - 1) * 3600000L;
        if (expiryTime > taskExpiryTime) {
            return taskExpiryTime; //conditional expiry cannot extend task expiry
        }
        return expiryTime;
    }

    // Properties ==============================================================

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public EnsembleMember getEnsembleMember() {
        return ensembleMember;
    }

    /**
     * Counts entries including those marked deleted.
     */
    int size() {
        return size;
    }

    // Object Methods ==========================================================

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The cheap hash comparison rejects most mismatches before the class check and the cast.
        // Equality itself uses only the module instance id and ensemble member, never the stored
        // entries.
        if (hashCode() != obj.hashCode()) {
            return false;
        }
        if (WarmStatesIndex.class != obj.getClass()) {
            return false;
        }
        return equals((WarmStatesIndex) obj);
    }

    public boolean equals(WarmStatesIndex other) {
        if (other == null) {
            return false;
        }
        if (!ensembleMember.equals(other.ensembleMember)) {
            return false;
        }
        return TextUtils.equals(moduleInstanceId, other.moduleInstanceId);
    }

    /**
     * True only when no entries remain, counting entries marked deleted.
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Finds the first entry with the same run reference, id and partition and marks it deleted by
     * id; nothing changes when none matches. An entry already marked deleted no longer matches a
     * real id.
     */
    public void markDeleted(WarmState warmState) {
        int taskRunRepeat = 0;
        int taskRunIndex = 0;
        TaskRunDescriptor currTaskRunDescriptor = null;
        for (int i = 0, n = size; i < n; i++) {
            //find TaskRunDescriptor
            if (taskRunRepeat == 0) {
                currTaskRunDescriptor = taskRunDescriptors[taskRunIndex];
                taskRunRepeat = taskRunRepeats[taskRunIndex] & 0xFF;
                taskRunIndex++;
            }
            taskRunRepeat--;
            //check match
            assert currTaskRunDescriptor != null;
            if (currTaskRunDescriptor != warmState.getTaskRunDescriptor()) {
                continue;
            }
            if (warmState.getId() != getId(i)) {
                continue;
            }
            if (warmState.getPartition() != getPartition(i)) {
                continue;
            }
            markDeleted(i);
            return;
        }
    }

    /**
     * Mixes both key values into one int, which is passed through hash before it reaches the Entry
     * constructor.
     */
    private static int calculateHashCode(String s, EnsembleMember member) {
        return hash(31 * TextUtils.hash32(s) + ObjectUtils.hashCode(member));
    }

}
