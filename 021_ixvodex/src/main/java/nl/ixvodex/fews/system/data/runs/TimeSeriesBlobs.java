package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.EmptyIterator;
import nl.ixvodex.util.EventListeners;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.log4j.Logger;

public class TimeSeriesBlobs {
    private static final Logger log = Logger.getLogger(TimeSeriesBlobs.class);
    private static final int BASIC_TREE_MAP_MEM_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TreeSet.class) + MemorySizeUtils.getShallowSizeOfInstanceOf(ConcurrentSkipListSet.class);
    private static final int TREE_SET_ENTRY_MEM_SIZE = 24;
    private static final int INT_MAP_ENTRY_MEM_SIZE = 16;
    public static final int ARRAY_LIST_ENTRY_MEM_SIZE = 4;
    private static final int BLOB_REFERENCE_MEM_SIZE = 40;
    /**
     * 300,000 ms, the step unit of byte compression.
     */
    private static final long FIVE_MINUTE_MILLIS = 1000L * 60L * 5L;

    /**
     * Numbered from cheapest to most expensive storage; the upgrade logic compares these with <=,
     * so the order must be kept.
     */
    public static final int EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION = 0;
    public static final int EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION = 1;
    public static final int EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION = 2;
    public static final int EXTERNAL_FORECAST_TIME_NO_COMPRESSION = 3;
    private static final TimeSeriesGroupAdmin[] EMPTY_ADMIN_ARRAY = new TimeSeriesGroupAdmin[0];

    /**
     * Sizes are given in MB and kept in bytes; the default 20 gives 20,971,520.
     */
    private int loadCacheSize = GlobalProperties.getInt("timeSeriesDefaultCacheSizeMB", 20) * 1024 * 1024;
    private int unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1024 * 1024;
    private int referenceCacheSize = 10 * 1024 * 1024;

    private final TimeSeriesBlobsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final ModifierDescriptors modifierDescriptors;

    private TimeSeriesBlob[] unsavedBlobs = TimeSeriesBlob.EMPTY_ARRAY;
    private int[] unsavedBlobsLocationRepeatCounts = IntArrayUtils.EMPTY_ARRAY;
    private String[] unsavedBlobsLocationIds = StringArrayUtils.EMPTY_ARRAY;
    private int unsavedBlobsSize = 0;
    private boolean[] unsavedBlobProcessed = BooleanArrayUtils.EMPTY_ARRAY;
    private List<Integer> releasedLocalIntIds = new ArrayList<Integer>();

    private int referencedBlobsCount = 0;
    private final List<TimeSeriesBlob> cachedReferencedBlobs = new ArrayList<TimeSeriesBlob>(10000);
    private int shallowMemorySize = 0;

    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(10000);
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(10000);
    private int additionalLoadedMemorySize = 0;
    private final long defaultExpiryTimeSpanMillis;
    /**
     * 86,400,000 ms.
     */
    public static final long DEFAULT_TEMPORARY_BLOB_EXPIRY_TIME_SPAN_MILLIS = 24L * 60L * 60L * 1000L; // 24 hrs = 1 day

    private TimeSeriesGroupAdmin[] timeSeriesGroupAdmins = null;
    private int timeSeriesGroupAdminsSize = 0;
    private int unusedAdminMemSize = 0;
    private int unsavedBlobsMemorySize = 0;
    private int size = 0;

    private ChangeListeners changeListeners = new ChangeListeners();
    private ChangeListeners insertOrDeleteListeners = new ChangeListeners();
    private EventListeners<TimeSeriesBlob[]> downloadRequestListeners = new EventListeners<TimeSeriesBlob[]>();

    private boolean addFlushedBlobsToArchiveMetaData = true;
    private boolean addBlobsForCompletedTaskRunsAllowed = false;
    private boolean savingTemporaryBlobs = false;

    private String lastWrittenSampleId = null;
    private ModifierDescriptor lastWrittenModifier = null;
    private int maxSavedLocalIntId = -1;
    private UniqueList<Period> unflushedPeriods = new UniqueList<Period>(100);

    public IntRange getEnsembleMemberRange(final String ensembleId) {
        return storage.getTimeSeriesGroups().getEnsembleMemberRange(ensembleId);
    }

    public int getAdditionalLoadedMemorySize() {
        return additionalLoadedMemorySize;
    }

    /**
     * Merges the referenced blobs of a singular group with those of its plural groups. A group
     * that is not interned and unknown to storage gives an empty iterator.
     */
    public Iterator newToOldIterator(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        // Index -1 means the group is not the interned instance, so the stored one is looked up.
        if (timeSeriesGroup.getIndex() == -1) {
            timeSeriesGroup = storage.getTimeSeriesGroups().get(timeSeriesGroup);
            if (timeSeriesGroup == null)
                return EmptyIterator.EMPTY_ITERATOR;
        }
        // Plural groups are only reached through the singular groups that contain them.
        if (timeSeriesGroup.isPlural())
            throw new IllegalArgumentException("timeSeriesGroup.isPlural()");

        TimeSeriesGroupAdmin mainAdmin = getAdmin(timeSeriesGroup);

        Iterator<TimeSeriesBlob>[] res = new Iterator[1 + timeSeriesGroup.getPluralGroupsSize()];
        int j = 0;
        ConcurrentSkipListSet<TimeSeriesBlob> mainSortedReferencedBlobs = (mainAdmin == null) ? null : mainAdmin.sortedReferencedBlobs;
        if (mainSortedReferencedBlobs != null) {
            res[j++] = mainSortedReferencedBlobs.iterator();
        }
        int n = timeSeriesGroup.getPluralGroupsSize();
        for (int i = 0; i < n; i++) {
            TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
            TimeSeriesGroupAdmin admin = getAdmin(pluralGroup);
            if (admin != null) {
                ConcurrentSkipListSet<TimeSeriesBlob> sortedReferencedBlobs = admin.sortedReferencedBlobs;
                if (sortedReferencedBlobs != null)
                    res[j++] = sortedReferencedBlobs.iterator();
            }
        }
        if (j == 0)
            return EmptyIterator.EMPTY_ITERATOR;
        // A single source is returned directly, without a merging iterator.
        if (j == 1)
            return res[0];
        // Groups without an admin or cached blobs leave empty slots, so the array is cut to the
        // sources that were found.
        if (j != res.length)
            res = ObjectArrayUtils.resize(res, new Iterator[j]);
        return new CompoundSortedIterator(res);
    }

    public TimeSeriesGroup getInternalTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
        return storage.getTimeSeriesGroups().get(timeSeriesGroup);
    }

    public synchronized TimeSeriesGroup addTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
        TimeSeriesGroup res = storage.getTimeSeriesGroups().addTimeSeriesGroup(timeSeriesGroup);
        // Every added group gets its admin right away.
        createNewTimeGroupAdmin(res);
        return res;
    }

    /**
     * Returns the interned group: an index other than -1 means it is interned already, otherwise
     * it is looked up and then added.
     */
    public TimeSeriesGroup ensureInternalTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup.getIndex() != -1)
            return timeSeriesGroup;
        TimeSeriesGroup res = getInternalTimeSeriesGroup(timeSeriesGroup);
        if (res != null)
            return res;
        return addTimeSeriesGroup(timeSeriesGroup);
    }

    public synchronized int getReferencedBlobsCount() {
        return referencedBlobsCount;
    }

    public synchronized int getCachedLoadedCount() {
        return cachedLoadedBlobs.size();
    }

    public synchronized TimeSeriesBlob getCachedLoaded(final int index) {
        return cachedLoadedBlobs.get(index);
    }

    public synchronized int getCachedReferencedCount() {
        return cachedReferencedBlobs.size();
    }

    public synchronized TimeSeriesBlob getCachedReferencedCount(final int index) {
        return cachedReferencedBlobs.get(index);
    }

    public interface PossiblyNeededCallBack {
        boolean isPossiblyNeeded(final byte hashCode);
    }

    private static class TimeSeriesGroupAdmin {
        private static final int SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesGroupAdmin.class);

        final TimeSeriesGroup timeSeriesGroup;
        int[] localIntIds;
        Period[] periods;
        /**
         * -1 means no forecast time has been stored yet.
         */
        int externalForecastTimeCompressionMethod = -1;
        /**
         * Long.MIN_VALUE marks the constant delta as not set.
         */
        long externalForecastTimeConstantDelta = Long.MIN_VALUE;
        byte[] externalForecastTimeStartTimeFiveMinuteDeltas = null;
        short[] externalForecastTimeStartTimeSecondsDeltas = null;
        long[] externalForecastTimes = null;
        byte[] taskRunByteHashCodes;
        int capacity;
        int size = 0;

        ConcurrentSkipListSet<TimeSeriesBlob> sortedReferencedBlobs = null; // used in newToOldIterator
        IntMap<TimeSeriesBlob> referencedBlobs = null;

        int unsavedBlobsIndex = -1;
        SystemActivityDescriptor lastCreatorSystemActivityDescriptor = null;
        boolean lastBlobTemporary = false;

        /**
         * EXTERNAL_HISTORICAL admins get no taskRunByteHashCodes array, so only
         * putLocalIntIdPeriod may be used for them.
         */
        TimeSeriesGroupAdmin(final TimeSeriesGroup timeSeriesGroup, final int capacity) {
            this.timeSeriesGroup = timeSeriesGroup;
            this.capacity = capacity;
            localIntIds = new int[capacity];
            periods = new Period[capacity];
            if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL)
                taskRunByteHashCodes = null;
            else
                taskRunByteHashCodes = new byte[capacity];
        }

        /**
         * Resets the entry count and the forecast time encoding. The arrays keep their capacity.
         */
        void clear() {
            size = 0;
            externalForecastTimeCompressionMethod = -1;
            externalForecastTimeStartTimeFiveMinuteDeltas = null;
            externalForecastTimeStartTimeSecondsDeltas = null;
            externalForecastTimes = null;
            lastCreatorSystemActivityDescriptor = null;
            lastBlobTemporary = false;
        }

        void ensureCapacity(final int minCapacity) {
            if (minCapacity <= capacity)
                return;
            // Grows by 10 spare slots, so appending one entry at a time reallocates once per 10
            // appends.
            setCapacity(minCapacity + 10);
        }

        /**
         * Estimated bytes for the parallel arrays: 4 per int id, 4 per Period reference, and 8, 1,
         * 2 or 1 for each optional array. Example: capacity 100 with hash codes only gives
         * SHALLOW_SIZE + 900.
         */
        private int getMemSize(final int capacity) {
            int res = SHALLOW_SIZE;
            res += capacity * 4; //localIntIds
            res += capacity * 4; //periods
            if (externalForecastTimes != null) //e-forecast
                res += capacity * 8;
            if (externalForecastTimeStartTimeFiveMinuteDeltas != null) //e-forecast
                res += capacity * 1;
            if (externalForecastTimeStartTimeSecondsDeltas != null) //e-forecast
                res += capacity * 2;
            if (taskRunByteHashCodes != null)
                res += capacity * 1;
            return res;
        }

        void trimToSize() {
            // Drops spare slots; capacity becomes equal to size.
            setCapacity(size);
        }

        private void setCapacity(final int newCapacity) {
            if (newCapacity == capacity)
                return;
            localIntIds = IntArrayUtils.resize(localIntIds, newCapacity);
            periods = ObjectArrayUtils.resize(periods, newCapacity);
            if (externalForecastTimeStartTimeFiveMinuteDeltas != null)
                externalForecastTimeStartTimeFiveMinuteDeltas = ByteArrayUtils.resize(externalForecastTimeStartTimeFiveMinuteDeltas, newCapacity);
            if (externalForecastTimeStartTimeSecondsDeltas != null)
                externalForecastTimeStartTimeSecondsDeltas = ShortArrayUtils.resize(externalForecastTimeStartTimeSecondsDeltas, newCapacity);
            if (externalForecastTimes != null)
                externalForecastTimes = LongArrayUtils.resize(externalForecastTimes, newCapacity);
            if (taskRunByteHashCodes != null)
                taskRunByteHashCodes = ByteArrayUtils.resize(taskRunByteHashCodes, newCapacity);
            capacity = newCapacity;
        }

        /**
         * Index i of localIntIds and periods, and of the optional arrays, describes the same
         * entry. The local int id must differ from the one added just before it.
         */
        void putLocalIntIdPeriod(final int localIntId, final Period period) {
            assert localIntId >= 0;
            assert (size == 0 || localIntIds[size - 1] != localIntId);
            assert period != null;
            ensureCapacity(size + 1);
            localIntIds[size] = localIntId;
            periods[size] = period;
            size++;
        }

        void putLocalIntPeriodTaskRunByteHashCode(final int localIntId, final Period period, final byte taskRunByteHashCode) {
            assert localIntId >= 0;
            assert (size == 0 || localIntIds[size - 1] != localIntId);
            assert period != null;
            ensureCapacity(size + 1);
            localIntIds[size] = localIntId;
            periods[size] = period;
            taskRunByteHashCodes[size] = taskRunByteHashCode;
            size++;
        }

        /**
         * ensureCapacity runs first so that an array allocated by a method upgrade already has a
         * slot for index size.
         */
        void putLocalIntPeriodExternalForecastTime(final int localIntId, final Period period, final long externalForecastTime, final byte taskRunByteHashCode) {
            assert localIntId >= 0;
            assert (size == 0 || localIntIds[size - 1] != localIntId);
            assert period != null;
            ensureCapacity(size + 1);
            localIntIds[size] = localIntId;
            periods[size] = period;
            taskRunByteHashCodes[size] = taskRunByteHashCode;
            ensureSuitableExternalForecastTimeCompressionMethod(period, externalForecastTime);
            setExternalForecastTime(externalForecastTimeCompressionMethod, size, period, externalForecastTime);
            // Round trip check: the chosen encoding must give back the exact forecast time.
            assert getExternalForecastTime(size) == externalForecastTime;
            size++;
        }

        private void ensureSuitableExternalForecastTimeCompressionMethod(final Period period, final long externalForecastTime) {
            final int newMethod = getUpgradedExternalForecastTimeCompressionMethod(period, externalForecastTime);
            if (newMethod == externalForecastTimeCompressionMethod)
                return;
            switch (newMethod) {
                case EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION:
                    break;
                case EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION:
                    externalForecastTimeStartTimeFiveMinuteDeltas = new byte[capacity];
                    break;
                case EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION:
                    externalForecastTimeStartTimeSecondsDeltas = new short[capacity];
                    break;
                case EXTERNAL_FORECAST_TIME_NO_COMPRESSION:
                    externalForecastTimes = new long[capacity];
                    break;
                default:
                    throw new RuntimeException();
            }
            // Existing entries are decoded with the old method before the method field changes,
            // and encoded into the newly allocated array.
            for (int i = 0; i < size; i++)
                setExternalForecastTime(newMethod, i, periods[i], getExternalForecastTime(i));
            externalForecastTimeCompressionMethod = newMethod;
            // Dropped only after the loop, because decoding with the constant-delta method still
            // reads this field.
            if (newMethod != EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION)
                externalForecastTimeConstantDelta = Long.MIN_VALUE; // for safety
            if (newMethod != EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION)
                externalForecastTimeStartTimeFiveMinuteDeltas = null; // for safety
            if (newMethod != EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION)
                externalForecastTimeStartTimeSecondsDeltas = null; // for safety
            if (newMethod != EXTERNAL_FORECAST_TIME_NO_COMPRESSION)
                externalForecastTimes = null; // for safety
        }

        private void setExternalForecastTime(final int externalForecastTimeStartCompressionMethod,
                                             final int index,
                                             final Period period,
                                             final long externalForecastTime) {
            final long delta;
            final long steps;
            switch (externalForecastTimeStartCompressionMethod) {
                case EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION:
                    delta = period.getStartTime() - externalForecastTime;
                    // All entries share one delta in this mode; Long.MIN_VALUE means no delta has
                    // been set yet.
                    assert externalForecastTimeConstantDelta == Long.MIN_VALUE || externalForecastTimeConstantDelta == delta;
                    externalForecastTimeConstantDelta = delta;
                    return;
                case EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION:
                    delta = period.getStartTime() - externalForecastTime;
                    steps = delta / FIVE_MINUTE_MILLIS;
                    assert 0L <= steps && steps <= NumberType.UINT8.getMaxAllowedValue();
                    externalForecastTimeStartTimeFiveMinuteDeltas[index] = (byte) steps;
                    return;
                case EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION:
                    delta = period.getStartTime() - externalForecastTime;
                    steps = delta / 1000;
                    assert 0L <= steps && steps <= NumberType.UINT16.getMaxAllowedValue();
                    externalForecastTimeStartTimeSecondsDeltas[index] = (short) steps;
                    return;
                case EXTERNAL_FORECAST_TIME_NO_COMPRESSION:
                    externalForecastTimes[index] = externalForecastTime;
                    return;
                default:
                    throw new RuntimeException();
            }
        }

        private long getExternalForecastTime(final int index) {
            assert timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
            final long delta;
            switch (externalForecastTimeCompressionMethod) {
                case EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION:
                    return periods[index].getStartTime() - (externalForecastTimeConstantDelta);
                case EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION:
                    // Masks to 0..255 so a stored byte such as (byte) 200 reads back as 200 steps,
                    // i.e. 60,000,000 ms.
                    delta = externalForecastTimeStartTimeFiveMinuteDeltas[index] & 0xFF;
                    return periods[index].getStartTime() - (delta * FIVE_MINUTE_MILLIS);
                case EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION:
                    // Masks to 0..65535 seconds, about 18.2 hours at most.
                    delta = externalForecastTimeStartTimeSecondsDeltas[index] & 0xFFFFL;
                    return periods[index].getStartTime() - (delta * 1000);
                case EXTERNAL_FORECAST_TIME_NO_COMPRESSION:
                    return externalForecastTimes[index];
                default:
                    throw new RuntimeException();
            }
        }

        /**
         * Picks the cheapest encoding that can hold both the new delta (period start minus
         * forecast time) and the delta shared by the stored entries. Every branch requires the
         * current method to be at or below the candidate, so the result is never cheaper than the
         * current method.
         */
        private int getUpgradedExternalForecastTimeCompressionMethod(final Period period, final long externalForecastTime) {
            final long delta = period.getStartTime() - externalForecastTime;
            // Only the constant-delta method has one delta shared by all stored entries; for the
            // other methods this is 0.
            final long existingDelta = externalForecastTimeCompressionMethod == EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION ? externalForecastTimeConstantDelta : 0L;
            // see if we can use the cheapest compression method for all externalForecastTimes:
            if (externalForecastTimeCompressionMethod == -1)
                return EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION; // externalForecastTimeConstantDelta is not yet set
            // Example: period start 12:00 and forecast time 10:00 give a delta of 7,200,000 ms; as
            // long as every entry has that delta, no per-entry array is needed.
            if (externalForecastTimeCompressionMethod <= EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION && delta == externalForecastTimeConstantDelta)
                return EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION;
            // Byte steps need a positive multiple of five minutes below 255 steps; 7,200,000 /
            // 300,000 = 24 steps fits.
            if (externalForecastTimeCompressionMethod <= EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION && delta % FIVE_MINUTE_MILLIS == 0L && delta > 0L && delta / FIVE_MINUTE_MILLIS < NumberType.UINT8.getMaxAllowedValue() && existingDelta % FIVE_MINUTE_MILLIS == 0L && existingDelta > 0L && existingDelta / FIVE_MINUTE_MILLIS < NumberType.UINT8.getMaxAllowedValue())
                return EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION;
            // Second steps need a positive multiple of 1000 ms below 65535 seconds.
            if (externalForecastTimeCompressionMethod <= EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION && delta % 1000L == 0L && delta > 0L && delta / 1000L < NumberType.UINT16.getMaxAllowedValue() && existingDelta % 1000L == 0L && existingDelta > 0L && existingDelta / 1000L < NumberType.UINT16.getMaxAllowedValue())
                return EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION;
            return EXTERNAL_FORECAST_TIME_NO_COMPRESSION; // this was expensive: we really need to store them all
        }

        int getMemUsage() {
            return getCacheMemUsage() + getIndexMemUsage();
        }

        int getIndexMemUsage() {
            return getMemSize(capacity);
        }

        /**
         * referencedBlobs and sortedReferencedBlobs must hold the same blobs. The sum walks every
         * cached blob, so the cost grows with the cache.
         */
        int getCacheMemUsage() {
            if (referencedBlobs == null) {
                return 0;
            }
            else {
                int res = 0;
                assert referencedBlobs.size() == sortedReferencedBlobs.size();
                res += referencedBlobs.getShallowMemUsage();
                res += BASIC_TREE_MAP_MEM_SIZE + sortedReferencedBlobs.size() * TREE_SET_ENTRY_MEM_SIZE;
                for (TimeSeriesBlob blob : sortedReferencedBlobs) {
                    res += blob.getMemorySize();
                }
                return res;
            }
        }

        /**
         * Same decoding as getExternalForecastTime, but the assert accepts any forecast type.
         */
        long getForecastTime(final int index) {
            assert timeSeriesGroup.getTimeSeriesType().isForecast();
            final long delta;
            switch (externalForecastTimeCompressionMethod) {
                case EXTERNAL_FORECAST_TIME_CONSTANT_DELTA_COMPRESSION:
                    return periods[index].getStartTime() - (externalForecastTimeConstantDelta);
                case EXTERNAL_FORECAST_TIME_BYTE_COMPRESSION:
                    delta = externalForecastTimeStartTimeFiveMinuteDeltas[index] & 0xFF;
                    return periods[index].getStartTime() - (delta * FIVE_MINUTE_MILLIS);
                case EXTERNAL_FORECAST_TIME_SHORT_COMPRESSION:
                    delta = externalForecastTimeStartTimeSecondsDeltas[index] & 0xFFFFL;
                    return periods[index].getStartTime() - (delta * 1000);
                case EXTERNAL_FORECAST_TIME_NO_COMPRESSION:
                    return externalForecastTimes[index];
                default:
                    throw new RuntimeException();
            }
        }
    }

    /**
     * Appends one entry to the admin of a group that must already be interned (index != -1) and
     * creates the admin on first use.
     */
    private void extendTimeSeriesGroupAdmin(final TimeSeriesGroup timeSeriesGroup,
                                            final int localIntId,
                                            final Period period,
                                            final long externalForecastTime,
                                            final byte taskRunByteHashCode,
                                            final boolean blobTemporary,
                                            final SystemActivityDescriptor creatorSystemActivityDescriptor) {
        final int timeSeriesGroupIndex = timeSeriesGroup.getIndex();
        assert timeSeriesGroupIndex != -1;
        assert localIntId >= 0;
        // A group whose index is beyond the admin array, or whose slot is still empty, has no
        // admin yet.
        if (timeSeriesGroupIndex < timeSeriesGroupAdminsSize && timeSeriesGroupAdmins[timeSeriesGroupIndex] != null) {
            // ok: group exists in admin
        }
        else {
            // create new admin for group
            createNewTimeGroupAdmin(timeSeriesGroup);
        }
        TimeSeriesGroupAdmin admin = getAdmin(timeSeriesGroup);
        // The group type decides which parallel arrays are filled.
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
            admin.putLocalIntPeriodExternalForecastTime(localIntId, period, externalForecastTime, taskRunByteHashCode);
        }
        else if (timeSeriesGroup.getTimeSeriesType().isSimulated()) {
            admin.putLocalIntPeriodTaskRunByteHashCode(localIntId, period, taskRunByteHashCode);
        }
        else {
            admin.putLocalIntIdPeriod(localIntId, period);
        }
        // A temporary blob must have a creator system activity.
        assert !blobTemporary || creatorSystemActivityDescriptor != null;
        admin.lastBlobTemporary = blobTemporary;
        admin.lastCreatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
        // Counts entries across all admins.
        size++;
        // Trims once more than 1,048,576 bytes of spare admin capacity have built up.
        if (unusedAdminMemSize > 1024 * 1024)
            trimAdminToSize();
    }

}
