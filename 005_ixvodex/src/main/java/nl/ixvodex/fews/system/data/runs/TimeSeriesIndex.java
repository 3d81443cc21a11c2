/*
 * Keeps, for one time series group, a growable column store of row ids together with each row's
 * period, module instance index, ensemble, system activity descriptor and external forecast time,
 * where position k of every column describes the same row and only positions below size are valid.
 * The put methods append one row, growing all columns together, while the module instance and
 * ensemble columns stay a single shared value until a row brings a different one, and then expand
 * to full capacity. removeRowId, removeRowIds, retainRowIds and removeTemporary compact the
 * columns in place and keep row order. The scan, find, contains and getLast methods walk the valid
 * rows, oldest first or newest first, filter them by period, module instance, ensemble, descriptor
 * or forecast time, and hand the matches to a RowIdList, TimeSeriesKeys, set or consumer. Most
 * methods assert that the caller holds the lock given to the constructor.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;

/**
 * Column-wise index in which rowIds, periods, moduleInstanceIndices, ensembleMembers,
 * systemActivityDescriptors and the externalForecastTimes object are all read at the same
 * position. Any method that moves or drops a row must do so in every column that is present, and
 * must skip columns of length 1, which hold one value for every row.
 */
public final class TimeSeriesIndex {

    /**
     * Type handle whose shallow object size getMemUsage adds to the column sizes.
     */
    public static final Clasz<TimeSeriesIndex> clasz = Clasz.get(TimeSeriesIndex.class);

    /**
     * Group whose flags decide which columns exist: isModuleInstance enables
     * moduleInstanceIndices, isEnsemble enables ensembleMembers, and its time series type decides
     * whether descriptors and external forecast times are kept and which filters the scans apply.
     */
    private final TimeSeriesGroup timeSeriesGroup;

    /**
     * Row ids in insertion order; the array length is the capacity and only the first size entries
     * are rows. replaceRowId and removeRowId search from the end, so with a repeated id the newest
     * row is the one they find.
     */
    private long[] rowIds;
    /**
     * Null when the group has no module instances. Length 1 when every row shares one index; that
     * array is the one kept in moduleInstanceIndexCache, so it is never written or resized here.
     * Otherwise it has one entry per capacity slot. Entries are read as unsigned with & 0xFFFF.
     */
    private short[] moduleInstanceIndices; // must be maintained in parallel
    /**
     * Stays null for non-ensemble groups, and readers then use Ensemble.ONLY_MAIN. Length 1 holds
     * while every row uses the identical Ensemble instance.
     */
    private Ensemble[] ensembleMembers; //null, length 1 or length equal to row ids
    /**
     * Never null for a valid row, as the put methods assert; externalForecastTimes needs the row's
     * period to read or write that row's value.
     */
    private Period[] periods; // must be maintained in parallel with rowIds
    /**
     * Built when putLocalIntPeriodExternalForecastTime inserts at size 0, and replaced by a finer
     * representation when a new value does not fit. It stays null for groups whose rows are never
     * put with a forecast time.
     */
    private ExternalForecastTimes externalForecastTimes = null;
    /**
     * Descriptor per row, or null when no descriptors are kept. When a put creates the array
     * later, the rows already present get null entries.
     */
    private SystemActivityDescriptor[] systemActivityDescriptors = null;
    /**
     * Number of valid rows; the next put writes at this position.
     */
    private int size = 0;
    /**
     * Lock whose ownership by the current thread is asserted on nearly every access.
     */
    private final AutoLock lock;

    /**
     * rowIds and periods start at the given capacity. The module instance and ensemble columns
     * stay null until the first put chooses their single-value form.
     */
    TimeSeriesIndex(TimeSeriesGroup timeSeriesGroup, int capacity, AutoLock lock) {
        this.lock = lock;
        this.timeSeriesGroup = timeSeriesGroup;
        this.rowIds = new long[capacity];
        this.moduleInstanceIndices = null;
        this.ensembleMembers = null;
        this.periods = new Period[capacity];
        // Descriptors are allocated up front only when the group requires a module run or its type
        // is temporary. Other groups get the array lazily from a put that supplies a descriptor,
        // or never.
        this.systemActivityDescriptors = timeSeriesGroup.isModuleRunRequired() || timeSeriesGroup.getTimeSeriesType().isTemporary() ?
                SystemActivityDescriptor.clasz.newArray(capacity) : null;
    }

    /**
     * Grows by a tenth of the required capacity with a minimum of four spare slots, so repeated
     * single appends are amortized: required 11 gives 11 + max(1, 4) = 15, and required 200 gives
     * 220.
     */
    private void ensureCapacity(int requiredCapacity) {
        if (requiredCapacity <= rowIds.length) return;
        setCapacity(requiredCapacity + Math.max(requiredCapacity / 10, 4));
    }

    /**
     * Estimates retained bytes: the object itself, rowIds, the shallow sizes of periods,
     * ensembleMembers and descriptors (references only, not the Period or Ensemble objects), and
     * the forecast time store. A length 1 module instance array is left out; it is the array held
     * in the shared moduleInstanceIndexCache.
     */
    long getMemUsage() {
        long memUsage = clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(rowIds);
        if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
            memUsage += MemorySizeUtils.sizeOf(moduleInstanceIndices);
        memUsage += MemorySizeUtils.getShallowSizeOf(ensembleMembers) +
                MemorySizeUtils.getShallowSizeOf(periods);
        if (externalForecastTimes != null)
            memUsage += externalForecastTimes.getMemorySize();
        memUsage += MemorySizeUtils.getShallowSizeOf(systemActivityDescriptors);
        return memUsage;
    }

    /**
     * Bytes held by slots between size and capacity, which is what trimToSize would release; an
     * empty index reports its whole footprint. Example: capacity 15 and size 11 give 4 * 8 = 32
     * bytes for rowIds, plus four references each for periods and any full-length column.
     * Single-value columns add nothing because they do not scale with capacity.
     */
    long getUnusedCapacityMemory() {
        if (size == 0) return getMemUsage();
        long memUsage = 0;

        memUsage += (rowIds.length - size) * Long.SIZE / 8;
        if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
            memUsage += (moduleInstanceIndices.length - size) * Short.SIZE / 8;
        if (ensembleMembers != null && ensembleMembers.length != 1)
            memUsage += (ensembleMembers.length - size) * MemorySizeUtils.REFERENCE_SIZE;
        memUsage += (periods.length - size) * MemorySizeUtils.REFERENCE_SIZE;
        if (externalForecastTimes != null)
            memUsage += externalForecastTimes.getUnusedCapacityMemory(size);
        if (systemActivityDescriptors != null)
            memUsage += (systemActivityDescriptors.length - size) * MemorySizeUtils.REFERENCE_SIZE;
        return memUsage;
    }

    /**
     * Shrinks every column to exactly size slots. The next append then regrows through
     * ensureCapacity; for example, size 10 grows to capacity 15.
     */
    void trimToSize() {
        setCapacity(size);
    }

    /**
     * Resizes all capacity-length columns together so they keep one slot per row id slot. Length 1
     * columns are skipped because their one value stands for all rows, and the forecast time store
     * resizes itself.
     */
    private void setCapacity(int capacity) {
        if (capacity == rowIds.length) return;
        rowIds = LongArrayUtils.resize(rowIds, capacity);
        periods = (Period[]) Period.clasz.resizeArray(periods, capacity);
        if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
            moduleInstanceIndices = ShortArrayUtils.resize(moduleInstanceIndices, capacity);
        if (ensembleMembers != null && ensembleMembers.length != 1)
            ensembleMembers = (Ensemble[]) Ensemble.clasz.resizeArray(ensembleMembers, capacity);
        if (externalForecastTimes != null)
            externalForecastTimes.setCapacity(capacity);
        if (systemActivityDescriptors != null)
            systemActivityDescriptors = (SystemActivityDescriptor[]) SystemActivityDescriptor.clasz.resizeArray(systemActivityDescriptors, capacity);
    }

    int size() {
        return size;
    }

    /**
     * Each row stands for one array per singular member of the group and per ensemble member.
     * Without ensembles, 3 rows in a group of 4 give 12. With rows whose ensembles have 5 and 3
     * members in a group of 2, the count is (5 + 3) * 2 = 16.
     */
    int getTimeSeriesArrayCount() {
        if (!timeSeriesGroup.isEnsemble()) return size * timeSeriesGroup.size();

        int count = 0;

        Ensemble[] ensembleMembers = this.ensembleMembers;

        // With a null or length 1 ensemble column, the value read once below serves every row.
        boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;

        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];
        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            //retrieve variable array by index
            if (!constantEnsemble)
                ensemble = ensembleMembers[idx];

            count += ensemble.size() * timeSeriesGroup.size();
        }

        return count;
    }

    boolean isEmpty() {
        return size == 0;
    }

    TimeSeriesGroup getTimeSeriesGroup() {
        return timeSeriesGroup;
    }

    /**
     * Null until a row with a forecast time has been put.
     */
    ExternalForecastTimes getExternalForecastTimes() {
        assert timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
        return externalForecastTimes;
    }

    /**
     * Appends a row without descriptor or forecast time. ensureCapacity runs first because
     * putModuleInstanceId and addEnsembleMembers size a newly expanded column to rowIds.length and
     * write at position size. size is incremented only at the end, so every column is written at
     * the same position. The duplicate assertion only compares with the previous row.
     */
    void putRowIdPeriod(long rowId,
                        String moduleInstanceId,
                        Ensemble ensemble,
                        Period period,
                        UniqueList<String> moduleInstanceIds,
                        IntMap<short[]> moduleInstanceIndexCache) {
        assert lock.isHeldByCurrentThread();
        assert rowId != -1;
        assert size == 0 || rowIds[size - 1] != rowId; // row id already present in index
        assert period != null;
        ensureCapacity(size + 1);
        rowIds[size] = rowId;
        putModuleInstanceId(moduleInstanceId, moduleInstanceIds, moduleInstanceIndexCache);
        if (timeSeriesGroup.isEnsemble()) addEnsembleMembers(ensemble);
        periods[size] = period;
        size++;
    }

    /**
     * Same append as putRowIdPeriod, plus the row's descriptor. A missing descriptor column is
     * created at the current capacity, leaving null entries for earlier rows; a null descriptor
     * argument still creates it.
     */
    void putLocalIntPeriodSystemActivityDescriptor(final long rowId,
                                                   final String moduleInstanceId,
                                                   Ensemble ensemble,
                                                   final Period period,
                                                   final SystemActivityDescriptor systemActivityDescriptor,
                                                   UniqueList<String> moduleInstanceIds,
                                                   IntMap<short[]> moduleInstanceIndexCache) {
        assert lock.isHeldByCurrentThread();
        assert rowId != -1;
        assert size == 0 || rowIds[size - 1] != rowId; // row id already present in index
        assert period != null;
        ensureCapacity(size + 1);
        rowIds[size] = rowId;
        putModuleInstanceId(moduleInstanceId, moduleInstanceIds, moduleInstanceIndexCache);
        if (timeSeriesGroup.isEnsemble()) addEnsembleMembers(ensemble);
        periods[size] = period;
        if (systemActivityDescriptors == null)
            systemActivityDescriptors = SystemActivityDescriptor.clasz.newArray(rowIds.length);
        systemActivityDescriptors[size] = systemActivityDescriptor;
        size++;
    }

    /**
     * Appends a row with its external forecast time, and with a descriptor when one is given. The
     * forecast time store is rebuilt at size 0 and otherwise must accept the new value at position
     * size.
     */
    void putLocalIntPeriodExternalForecastTime(final long rowId,
                                               final String moduleInstanceId,
                                               Ensemble ensemble,
                                               final Period period,
                                               final long externalForecastTime,
                                               final SystemActivityDescriptor systemActivityDescriptor,
                                               UniqueList<String> moduleInstanceIds,
                                               IntMap<short[]> moduleInstanceIndexCache) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
        assert rowId != -1;
        assert size == 0 || rowIds[size - 1] != rowId; // row id already present in index
        assert period != null;
        ensureCapacity(size + 1);
        rowIds[size] = rowId;
        putModuleInstanceId(moduleInstanceId, moduleInstanceIds, moduleInstanceIndexCache);
        if (timeSeriesGroup.isEnsemble()) addEnsembleMembers(ensemble);
        periods[size] = period;
        // A null descriptor does not create the column, but is stored as null when the column
        // already exists.
        if (systemActivityDescriptor != null && systemActivityDescriptors == null)
            systemActivityDescriptors = SystemActivityDescriptor.clasz.newArray(rowIds.length);
        if (systemActivityDescriptors != null)
            systemActivityDescriptors[size] = systemActivityDescriptor;
        boolean success;
        // A first row starts a ConstantDeltaExternalForecastTimes from this row's period and
        // forecast time, replacing any store left from rows removed earlier.
        if (size == 0) {
            externalForecastTimes = new ConstantDeltaExternalForecastTimes(period, externalForecastTime);
        } else {
            // set reports false when the current representation cannot hold this value.
            success = externalForecastTimes.set(size, period, externalForecastTime);
            if (!success) {
                // keep refining until the new and all existing forecast times fit
                ExternalForecastTimes forecastTimes = externalForecastTimes;
                // Each pass asks the latest candidate for a finer representation at full capacity,
                // stores the new value at size, then copies every existing value read from the old
                // store. A failure at any step restarts from a finer one built from the latest
                // candidate. The old store remains the source of existing values until the loop
                // ends.
                while (!success) {
                    forecastTimes = forecastTimes.createFiner(rowIds.length);
                    success = forecastTimes.set(size, period, externalForecastTime);
                    if (!success) continue;
                    for (int i = 0; i < size; i++) {
                        final Period existingPeriod = periods[i];
                        success = forecastTimes.set(i, existingPeriod, externalForecastTimes.get(i, existingPeriod));
                        if (!success) break;
                    }
                }
                // Swapped in only after every value fits, so the field never refers to a store
                // missing earlier values.
                externalForecastTimes = forecastTimes;
            }
        }
        // Reads back the value just stored as a check.
        assert externalForecastTimes.get(size, period) == externalForecastTime;
        size++;
    }

    /**
     * Keeps the ensemble column compact as long as possible. The first row creates a length 1
     * array, and later rows with the identical instance (==, not equals) change nothing. The first
     * different instance expands it to capacity and copies the old value into positions 0 to size
     * - 1. Example: A, A, then B at size 2 gives [A, A, B, ...]. The column is not collapsed back
     * later.
     */
    private void addEnsembleMembers(Ensemble ensemble) {
        if (size == 0) {
            this.ensembleMembers = new Ensemble[]{ensemble};
            return;
        }
        Ensemble[] ensembleMembers = this.ensembleMembers;
        if (ensembleMembers.length == 1) {
            if (ensembleMembers[0] == ensemble) return; // unchanged
            // Length 1 -> must differ > make array and fill with original value
            Ensemble[] newEnsembleMembers = new Ensemble[rowIds.length];
            java.util.Arrays.fill(newEnsembleMembers, 0, size, ensembleMembers[0]);
            this.ensembleMembers = newEnsembleMembers;
        }
        // Set new value
        this.ensembleMembers[size] = ensemble;
        return;
    }

    /**
     * Records the module instance of the row at position size as an index into the shared
     * moduleInstanceIds list, using the same single-value-until-different scheme as
     * addEnsembleMembers. Does nothing when the group has no module instances.
     */
    private void putModuleInstanceId(String moduleInstanceId, UniqueList<String> moduleInstanceIds,
                                     IntMap<short[]> moduleInstanceIndexCache) {
        assert (lock.isHeldByCurrentThread());
        if (!timeSeriesGroup.isModuleInstance()) return;
        // Stored as a short and read back unsigned with & 0xFFFF, so index 40000 is stored as
        // -25536 and read as 40000.
        final short moduleInstanceIndex = (short) moduleInstanceIds.internIndexOf(moduleInstanceId);
        if (size == 0) {
            // On the first row, the length 1 array is taken from, or added to, a cache keyed by
            // index. Indexes given the same cache whose first row has the same module instance
            // therefore share one array object, and the other methods leave length 1 arrays
            // untouched.
            moduleInstanceIndices = (short[]) moduleInstanceIndexCache.get(moduleInstanceIndex);
            if (moduleInstanceIndices != null) return;
            moduleInstanceIndices = new short[]{moduleInstanceIndex};
            moduleInstanceIndexCache.put(moduleInstanceIndex, moduleInstanceIndices);
            return;
        }
        short[] moduleInstanceIndices = this.moduleInstanceIndices;
        if (moduleInstanceIndices.length == 1) {
            short oldIndex = moduleInstanceIndices[0];
            if (oldIndex == moduleInstanceIndex) return;
            // Length 1 -> must differ > make array and fill with original value
            moduleInstanceIndices = this.moduleInstanceIndices = new short[rowIds.length];
            java.util.Arrays.fill(moduleInstanceIndices, 0, size, oldIndex);
        }
        // Set new value
        moduleInstanceIndices[size] = moduleInstanceIndex;
    }

    /**
     * Adds to rowIdList each row that passes four tests. Its external forecast time lies in
     * forecastsPeriod. Its descriptor is null or identical to the given one. Its module instance
     * id equals moduleInstanceId. Its ensemble contains ensembleMember. For a what-if scan on a
     * temporary external forecasting group, the descriptor test is dropped.
     */
    void scanExternalForecasts(RowIdList rowIdList,
                               Period forecastsPeriod,
                               SystemActivityDescriptor systemActivityDescriptor,
                               boolean whatIf,
                               UniqueList<String> moduleInstanceIds,
                               String moduleInstanceId,
                               EnsembleMember ensembleMember) {
        assert (lock.isHeldByCurrentThread());
        assert (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime());
        assert (!systemActivityDescriptor.isNone() || !timeSeriesGroup.getTimeSeriesType().isTemporary());
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        // matchAll: what-if scan on TEMPORARY_EXTERNAL_FORECASTING, where any descriptor is
        // accepted.
        final boolean matchAll = whatIf &&
                timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;

        final long[] rowIds = this.rowIds;
        final Period[] periods = this.periods;
        final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        // The single module instance id is resolved once; it is replaced per row only when the
        // column varies.
        String indexModuleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;

        final Ensemble[] ensembleMembers = this.ensembleMembers;
        boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];
        // A single ensemble that lacks the member rules out every row, so the loop is skipped.
        if (constantEnsemble && ensembleMembers != null && !ensemble.contains(ensembleMember))
            return;
        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            final Period period = periods[idx];
            // The forecast time is read through the row's period, as the store requires.
            if (!forecastsPeriod.contains(externalForecastTimes.get(idx, period))) continue;

            final SystemActivityDescriptor descriptor = systemActivityDescriptors == null ? null : systemActivityDescriptors[idx];
            if (!matchAll && descriptor != null && descriptor != systemActivityDescriptor) continue;

            if (!constantModuleInstance)
                indexModuleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);

            if (TextUtils.internEquals(indexModuleInstanceId, moduleInstanceId)) {
                if (!constantEnsemble) ensemble = ensembleMembers[idx];
                if (constantEnsemble || ensemble.contains(ensembleMember))
                    rowIdList.add(rowIds[idx], timeSeriesGroup, indexModuleInstanceId, ensemble, period);
            }
        }
    }

    /**
     * Delegates to the forecast time store, passing the raw columns and size so it sees the
     * compact null or length 1 forms as they are. The assertions limit it to non-modifier,
     * non-temporary groups with forecast times.
     */
    long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(Period period, TimeSet timeSet,
                                                                     int moduleInstanceIndex,
                                                                     EnsembleMember member,
                                                                     RowIdSet rowIdSet) {
        assert (lock.isHeldByCurrentThread());
        assert (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime());
        assert (!timeSeriesGroup.isModifier());
        assert (!timeSeriesGroup.getTimeSeriesType().isTemporary());
        return externalForecastTimes.getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(period,
                timeSet, moduleInstanceIndex, member, rowIdSet,
                systemActivityDescriptors, periods, moduleInstanceIndices, ensembleMembers, rowIds, size);
    }

    /**
     * Removes rows whose id is within [minRowId, maxRowId] and in rowIdSet, keeping the others in
     * order. The cheap range test runs before the set lookup. Reader i and writer j walk the
     * columns together, and a row is copied only once a gap exists. Example: ids [10, 20, 30, 40],
     * set {20, 30} and range 0 to 100 leave [10, 40] with size 2 and result true.
     */
    boolean removeRowIds(RowIdSet rowIdSet, long minRowId, long maxRowId) {
        assert (lock.isHeldByCurrentThread());
        final long[] rowIds = this.rowIds;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        int size = this.size;
        int i = 0;
        int j = 0;
        while (i < size) {
            long rowId = rowIds[i];
            if (minRowId > rowId || rowId > maxRowId || !rowIdSet.contains(rowId)) {
                // Until the first removal, i equals j and nothing needs moving.
                if (i != j) {
                    rowIds[j] = rowId;
                    if (!constantModuleInstance)
                        moduleInstanceIndices[j] = moduleInstanceIndices[i];
                    if (ensembleMembers != null && ensembleMembers.length != 1)
                        ensembleMembers[j] = ensembleMembers[i];
                    Period period = periods[i];
                    periods[j] = period;
                    // Forecast times move like the other columns, read at position i with the
                    // row's period.
                    if (externalForecastTimes != null)
                        externalForecastTimes.set(j, period, externalForecastTimes.get(i, period));
                    if (systemActivityDescriptors != null)
                        systemActivityDescriptors[j] = systemActivityDescriptors[i];
                }
                j++;
            }
            i++;
        }
        // Adjust size
        boolean removed = this.size != j;
        this.size = j;
        // True when at least one row was dropped.
        return removed;
    }

    /**
     * Keeps only rows whose id is within [minRowId, maxRowId] and for which rowIdSet.remove
     * returns true. Each kept id is therefore also taken out of rowIdSet, leaving there the ids
     * not found here. Compaction works as in removeRowIds. The result is true when the row count
     * changed, that is, when some row was dropped. Example: ids [10, 20, 30] and set {20, 99} keep
     * [20], the set becomes {99}, and the result is true.
     */
    boolean retainRowIds(RowIdSet rowIdSet, long minRowId, long maxRowId) {
        assert (lock.isHeldByCurrentThread());
        final long[] rowIds = this.rowIds;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        int size = this.size;
        int i = 0;
        int j = 0;
        while (i < size) {
            long rowId = rowIds[i];
            boolean retain = (minRowId <= rowId && rowId <= maxRowId) && rowIdSet.remove(rowId);
            if (retain) {
                if (i != j) {
                    rowIds[j] = rowId;
                    if (!constantModuleInstance)
                        moduleInstanceIndices[j] = moduleInstanceIndices[i];
                    if (ensembleMembers != null && ensembleMembers.length != 1)
                        ensembleMembers[j] = ensembleMembers[i];
                    Period period = periods[i];
                    periods[j] = period;
                    if (externalForecastTimes != null)
                        externalForecastTimes.set(j, period, externalForecastTimes.get(i, period));
                    if (systemActivityDescriptors != null)
                        systemActivityDescriptors[j] = systemActivityDescriptors[i];
                }
                j++;
            }
            i++;
        }
        // Adjust size
        boolean retained = this.size != j;
        this.size = j;
        return retained;
    }

    /**
     * Keeps only rows whose descriptor is identical to systemActivityDescriptor and whose module
     * instance index is in moduleInstanceIndexSet, compacting as removeRowIds does. Returns true
     * when any row was dropped. The descriptor column is read for every row, so it must exist.
     * Without a module instance column, every row is tested with index 0.
     */
    boolean removeTemporary(SystemActivityDescriptor systemActivityDescriptor, IntSet moduleInstanceIndexSet) {
        assert (lock.isHeldByCurrentThread());
        final long[] rowIds = this.rowIds;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        int size = this.size;
        int i = 0;
        int j = 0;
        // Index of a single-value column, read once and reused for all rows.
        int moduleInstanceIndex = moduleInstanceIndices == null ? 0 : moduleInstanceIndices[0] & 0xFFFF;
        while (i < size) {
            if (!constantModuleInstance)
                moduleInstanceIndex = moduleInstanceIndices[i] & 0xFFFF;
            boolean retain = systemActivityDescriptors[i] == systemActivityDescriptor && moduleInstanceIndexSet.contains(moduleInstanceIndex);
            if (retain) {
                if (i != j) {
                    rowIds[j] = rowIds[i];
                    if (!constantModuleInstance)
                        moduleInstanceIndices[j] = moduleInstanceIndices[i];
                    if (!constantEnsemble)
                        ensembleMembers[j] = ensembleMembers[i];
                    Period period = periods[i];
                    periods[j] = period;
                    if (externalForecastTimes != null)
                        externalForecastTimes.set(j, period, externalForecastTimes.get(i, period));
                    systemActivityDescriptors[j] = systemActivityDescriptors[i];
                }
                j++;
            }
            i++;
        }
        // Adjust size
        boolean removed = this.size != j;
        this.size = j;
        return removed;
    }

    /**
     * Adds every valid row id to rowIdSet, without filtering.
     */
    void scan(RowIdSet rowIdSet) {
        assert lock.isHeldByCurrentThread();
        long[] rowIds = this.rowIds;
        int size = this.size;
        for (int idx = 0; idx < size; idx++)
            rowIdSet.add(rowIds[idx]);
    }

    /**
     * Adds every valid row to rowIdList with its resolved module instance id, its ensemble
     * (ONLY_MAIN when there is no ensemble column) and its period.
     */
    void scan(UniqueList<String> moduleInstanceIds, RowIdList rowIdList) {
        assert (lock.isHeldByCurrentThread());
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        final long[] rowIds = this.rowIds;
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];

        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
            if (!constantEnsemble) ensemble = ensembleMembers[idx];
            rowIdList.add(rowIds[idx], timeSeriesGroup, moduleInstanceId, ensemble, periods[idx]);
        }
    }

    /**
     * Like the unfiltered scan, but only for rows whose id is in [minRowId, maxRowId] and in
     * rowIdSet; the range is checked before the set lookup.
     */
    void scan(RowIdSet rowIdSet, long minRowId, long maxRowId, UniqueList<String> moduleInstanceIds, RowIdList rowIdList) {
        assert (lock.isHeldByCurrentThread());
        if (size == 0) return;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        final long[] rowIds = this.rowIds;
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];

        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            final long rowId = rowIds[idx];
            if (rowId < minRowId || rowId > maxRowId || !rowIdSet.contains(rowId)) continue;
            if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
            if (!constantEnsemble) ensemble = ensembleMembers[idx];
            rowIdList.add(rowId, timeSeriesGroup, moduleInstanceId, ensemble, periods[idx]);
        }
    }

    /**
     * Adds to rowIdList the rows matched by queries[fromIndex] through queries[fromIndex +
     * queryCount - 1]. Values shared by the whole batch serve as quick filters: period, module
     * instance id, ensemble member, forecast time, descriptor and module run chain. A null value,
     * or Long.MIN_VALUE for the forecast time, means no filter. With more than one query, a
     * surviving row is also checked by TimeSeriesQuery.contains against the batch. Each time
     * series type has its own branch of filters.
     */
    void scan(TimeSeriesQuery[] queries, int fromIndex, int queryCount,
              UniqueList<String> moduleInstanceIds, RowIdList rowIdList) {
        assert (lock.isHeldByCurrentThread());
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final String commonModuleInstanceId = TimeSeriesQuery.getCommonModuleInstanceId(queries, fromIndex, queryCount);
        final EnsembleMember commonEnsembleMember = timeSeriesGroup.isEnsemble() ?
                TimeSeriesQuery.getCommonEnsembleMember(queries, fromIndex, queryCount) : null;
        final Period commonPeriod = TimeSeriesQuery.getCommonPeriod(queries, fromIndex, queryCount);

        assert commonPeriod != null || queryCount > 1;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        final long[] rowIds = this.rowIds;
        final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;

        assert periods != null;
        assert rowIds != null;
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;

        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        // A single module instance that differs from the batch's common id rules out every row.
        if (constantModuleInstance && commonModuleInstanceId != null &&  !TextUtils.internEquals(moduleInstanceId, commonModuleInstanceId)) {
            return; // query mismatch
        }
        final boolean hasMultipleQueries = queryCount > 1;
        boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];

        // Historical, event and modifier groups are filtered by period, module instance and
        // ensemble only.
        if (timeSeriesType.isExternalHistoricalOrEvent() || timeSeriesGroup.isModifier()) {
            int size = this.size;
            for (int idx = 0; idx < size; idx++) {
                Period period = periods[idx];
                // isAnyTimeCommon keeps rows whose period shares any time with the common period.
                if (commonPeriod != null && !commonPeriod.isAnyTimeCommon(period)) continue;
                if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
                if (commonModuleInstanceId != null) {
                    if (!TextUtils.internEquals(commonModuleInstanceId, moduleInstanceId)) continue;
                }
                if (!constantEnsemble) ensemble = ensembleMembers[idx];
                if (commonEnsembleMember != null && !ensemble.contains(commonEnsembleMember)) continue;
                if (hasMultipleQueries && !TimeSeriesQuery.contains(queries, fromIndex, queryCount, moduleInstanceId, ensemble, period, timeSeriesGroup))
                    continue;
                rowIdList.add(rowIds[idx], timeSeriesGroup, moduleInstanceId, ensemble, period);
            }
        } else if (timeSeriesType.hasExternalForecastTime()) {
            // Long.MIN_VALUE means the batch has no single forecast time.
            final long commonExternalForecastTime = TimeSeriesQuery.getCommonExternalForecastTime(queries, fromIndex, queryCount);
            final SystemActivityDescriptor commonSystemActivityDescriptor =
                    TimeSeriesQuery.getCommonSystemActivityDescriptor(queries, fromIndex, queryCount);
            // A NONE common descriptor on a temporary external forecasting group turns off
            // descriptor matching for this scan.
            final boolean isWhatIfOnTemporary =
                    commonSystemActivityDescriptor == SystemActivityDescriptor.NONE &&
                            timeSeriesType == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;
            int size = this.size;
            for (int idx = 0; idx < size; idx++) {
                Period period = periods[idx];
                if (commonPeriod != null && !commonPeriod.isAnyTimeCommon(period)) continue;
                if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
                if (commonModuleInstanceId != null) {
                    if (!TextUtils.internEquals(commonModuleInstanceId, moduleInstanceId)) continue;
                }
                // Null when the column is missing or in that what-if case. A null descriptor skips
                // the comparison below and is passed as null to TimeSeriesQuery.contains.
                final SystemActivityDescriptor systemActivityDescriptor =
                        systemActivityDescriptors == null || (isWhatIfOnTemporary && timeSeriesType == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING)
                                ? null :
                                systemActivityDescriptors[idx];
                if (systemActivityDescriptor != null && commonSystemActivityDescriptor != null &&
                        systemActivityDescriptor != commonSystemActivityDescriptor) continue;
                final long externalForecastTime = externalForecastTimes.get(idx, period);
                if (commonExternalForecastTime != Long.MIN_VALUE && externalForecastTime != commonExternalForecastTime)
                    continue;
                if (!constantEnsemble) ensemble = ensembleMembers[idx];
                if (commonEnsembleMember != null && !ensemble.contains(commonEnsembleMember)) continue;
                if (hasMultipleQueries && !TimeSeriesQuery.contains(queries, fromIndex, queryCount, moduleInstanceId, ensemble,
                        period, externalForecastTime, systemActivityDescriptor))
                    continue;
                rowIdList.add(rowIds[idx], timeSeriesGroup, moduleInstanceId, ensemble, period);
            }
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            // Simulated historical rows are filtered by module run chain. A row from an archive
            // import is not checked against the chain, and a NONE or null chain applies no filter.
            // The descriptor column is read for every row, so it must exist for this type.
            final ModuleRunChain commonModuleRunChain = TimeSeriesQuery.getCommonModuleRunChain(queries, fromIndex, queryCount);
            assert commonModuleRunChain != null || queryCount > 1;
            int size = this.size;
            for (int idx = 0; idx < size; idx++) {
                Period period = periods[idx];
                if (commonPeriod != null && !commonPeriod.isAnyTimeCommon(period)) continue;
                if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
                if (commonModuleInstanceId != null) {
                    if (!TextUtils.internEquals(commonModuleInstanceId, moduleInstanceId)) continue;
                }
                final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors[idx];
                if (systemActivityDescriptor.getType() != SystemActivityType.ARCHIVE_IMPORT &&
                        commonModuleRunChain != ModuleRunChain.NONE &&
                        commonModuleRunChain != null) {
                    if (!commonModuleRunChain.contains(systemActivityDescriptor))
                        continue;
                }
                if (!constantEnsemble) ensemble = ensembleMembers[idx];
                if (commonEnsembleMember != null && !ensemble.contains(commonEnsembleMember)) continue;
                if (hasMultipleQueries && !TimeSeriesQuery.contains(queries, fromIndex, queryCount, moduleInstanceId, ensemble, period,
                        systemActivityDescriptor, TimeSeriesType.SIMULATED_HISTORICAL))
                    continue;
                rowIdList.add(rowIds[idx], timeSeriesGroup, moduleInstanceId, ensemble, period);
            }
        } else {
            // Remaining types: a row passes when its descriptor or the common one is null, or when
            // the two are identical.
            assert timeSeriesType.isSimulatedForecastingOrTemporary();
            final SystemActivityDescriptor systemActivityDescriptor = TimeSeriesQuery.getCommonSystemActivityDescriptor(queries, fromIndex, queryCount);
            int size = this.size;
            for (int idx = 0; idx < size; idx++) {
                Period period = periods[idx];
                if (commonPeriod != null && !commonPeriod.isAnyTimeCommon(period)) continue;
                if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
                if (commonModuleInstanceId != null) {
                    if (!TextUtils.internEquals(commonModuleInstanceId, moduleInstanceId)) continue;
                }
                final SystemActivityDescriptor indexAD = systemActivityDescriptors == null ? null : systemActivityDescriptors[idx];
                if (systemActivityDescriptor != null && indexAD != null && indexAD != systemActivityDescriptor) continue;
                if (!constantEnsemble) ensemble = ensembleMembers[idx];
                if (commonEnsembleMember != null && !ensemble.contains(commonEnsembleMember)) continue;
                if (hasMultipleQueries &&
                        !TimeSeriesQuery.contains(queries, fromIndex, queryCount, moduleInstanceId, ensemble, period, indexAD, timeSeriesType))
                    continue;
                rowIdList.add(rowIds[idx], timeSeriesGroup, moduleInstanceId, ensemble, period);
            }
        }
    }

    /**
     * Adds at most one row to rowIdList. Walking back from the newest row, it takes the first that
     * passes the common-value filters and TimeSeriesQuery.contains for the batch. Unlike scan,
     * contains is applied even for a single query, and module instance ids are not prefiltered. A
     * type with no external forecast time that is neither simulated historical nor simulated
     * forecasting or temporary adds nothing.
     */
    void scanLast(TimeSeriesQuery[] queries, int fromIndex, int queryCount,
                  UniqueList<String> moduleInstanceIds, RowIdList rowIdList) {
        assert (lock.isHeldByCurrentThread());
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        final Period commonPeriod = TimeSeriesQuery.getCommonPeriod(queries, fromIndex, queryCount);
        assert commonPeriod != null || queryCount > 1;

        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        final long[] rowIds = this.rowIds;
        final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        assert periods != null;
        assert rowIds != null;
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];

        if (timeSeriesType.hasExternalForecastTime()) {
            final long commonExternalForecastTime = TimeSeriesQuery.getCommonExternalForecastTime(queries, fromIndex, queryCount);
            final SystemActivityDescriptor commonSystemActivityDescriptor =
                    TimeSeriesQuery.getCommonSystemActivityDescriptor(queries, fromIndex, queryCount);
            for (int idx = size - 1; idx >= 0; idx--) {
                Period period = periods[idx];
                if (commonPeriod != null && !commonPeriod.isAnyTimeCommon(period)) continue;
                final long externalForecastTime = externalForecastTimes.get(idx, period);
                if (commonExternalForecastTime != Long.MIN_VALUE && externalForecastTime != commonExternalForecastTime)
                    continue;
                final SystemActivityDescriptor indexAD = systemActivityDescriptors == null ? null : systemActivityDescriptors[idx];
                if (commonSystemActivityDescriptor != null && indexAD != null &&
                        indexAD != commonSystemActivityDescriptor) continue;
                if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
                if (!constantEnsemble) ensemble = ensembleMembers[idx];
                if (TimeSeriesQuery.contains(queries, fromIndex, queryCount, moduleInstanceId, ensemble, period, externalForecastTime, indexAD)) {
                    rowIdList.add(rowIds[idx], timeSeriesGroup, moduleInstanceId, ensemble, period);
                    break;
                }
            }
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            final ModuleRunChain commonModuleRunChain = TimeSeriesQuery.getCommonModuleRunChain(queries, fromIndex, queryCount);
            assert commonModuleRunChain != null || queryCount > 1;
            for (int idx = size - 1; idx >= 0; idx--) {
                Period period = periods[idx];
                if (commonPeriod != null && !commonPeriod.isAnyTimeCommon(period)) continue;
                final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors[idx];
                // A null chain, or one whose isNone holds, keeps every row; otherwise the chain
                // must contain the row's descriptor.
                if (commonModuleRunChain != null) {
                    if (!commonModuleRunChain.isNone() && !commonModuleRunChain.contains(systemActivityDescriptor))
                        continue;
                }
                if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
                if (!constantEnsemble) ensemble = ensembleMembers[idx];
                if (TimeSeriesQuery.contains(queries, fromIndex, queryCount, moduleInstanceId, ensemble, period, systemActivityDescriptor, TimeSeriesType.SIMULATED_HISTORICAL)) {
                    rowIdList.add(rowIds[idx], timeSeriesGroup, moduleInstanceId, ensemble, period);
                    break;
                }
            }
        } else if (timeSeriesType.isSimulatedForecastingOrTemporary()) {
            final SystemActivityDescriptor commonSystemActivityDescriptor =
                    TimeSeriesQuery.getCommonSystemActivityDescriptor(queries, fromIndex, queryCount);
            for (int idx = size - 1; idx >= 0; idx--) {
                Period period = periods[idx];
                if (commonPeriod != null && !commonPeriod.isAnyTimeCommon(period)) continue;
                // The descriptor column is read for every row here, so it must exist for these
                // types.
                final SystemActivityDescriptor indexAD = systemActivityDescriptors[idx];
                if (commonSystemActivityDescriptor != null && indexAD != null &&
                        indexAD != commonSystemActivityDescriptor) continue;
                if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
                if (!constantEnsemble) ensemble = ensembleMembers[idx];
                if (TimeSeriesQuery.contains(queries, fromIndex, queryCount, moduleInstanceId, ensemble, period, indexAD, timeSeriesType)) {
                    rowIdList.add(rowIds[idx], timeSeriesGroup, moduleInstanceId, ensemble, period);
                    break;
                }
            }
        }
    }

    /**
     * Returns the id of the newest row whose module instance id matches and whose ensemble equals
     * ensemble (equals, not containment). Returns -1 when the index is empty or nothing matches. A
     * group with neither module instances nor ensembles matches any arguments, so its last row id
     * is the answer.
     */
    long getLastRowId(String moduleInstanceId, Ensemble ensemble,
                      UniqueList<String> moduleInstanceIds) {
        assert (lock.isHeldByCurrentThread());
        if (size == 0) return -1;
        if (!timeSeriesGroup.isModuleInstance() && !timeSeriesGroup.isEnsemble()) {
            return rowIds[size - 1];
        }
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String indexModuleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        // A single ensemble that is not equal to the requested one rules out every row.
        if (constantEnsemble && ensembleMembers != null && !ensembleMembers[0].equals(ensemble))
            return -1;
        for (int idx = size - 1; idx >= 0; idx--) {
            if (!constantModuleInstance) indexModuleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
            if (TextUtils.internEquals(indexModuleInstanceId, moduleInstanceId) &&
                    (constantEnsemble || ensembleMembers[idx].equals(ensemble)))
                return rowIds[idx];
        }
        return -1;
    }

    /**
     * Positions follow insertion order, with 0 as the oldest row.
     */
    long getRowId(int index) {
        assert (lock.isHeldByCurrentThread());
        return rowIds[index];
    }

    /**
     * A length 1 column answers every position with its single value. The column must not be null,
     * so only module instance groups can use this method.
     */
    int getModuleInstanceIndex(int timeSeriesIndex) {
        assert (lock.isHeldByCurrentThread());
        final short[] indices = moduleInstanceIndices;
        if (indices.length == 1) return indices[0];
        return indices[timeSeriesIndex];
    }

    /**
     * Replaces the last occurrence of oldRowId among the valid rows; the row keeps its position
     * and its other columns.
     */
    void replaceRowId(long oldRowId, long newRowId) {
        assert (lock.isHeldByCurrentThread());
        final int index = LongArrayUtils.lastIndexOf(rowIds, 0, size, oldRowId);
        assert index != -1;
        rowIds[index] = newRowId;
    }

    /**
     * For each row in [minRowId, maxRowId] that rowIdSet contains, adds one key per ensemble
     * member and per singular member of the group. For example, an ensemble of 3 members in a
     * group of 2 gives 6 keys per row.
     */
    void findTimeSeriesKeys(RowIdSet rowIdSet, long minRowId, long maxRowId,
                            UniqueList<String> moduleInstanceIds, TimeSeriesKeys timeSeriesKeys) {
        assert (lock.isHeldByCurrentThread());
        final long[] rowIds = this.rowIds;
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];

        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            final long rowId = rowIds[idx];
            if (rowId < minRowId || rowId > maxRowId || !rowIdSet.contains(rowId)) continue;
            if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
            if (!constantEnsemble) ensemble = ensembleMembers[idx];
            for (int i = 0, n = ensemble.size(); i < n; i++) {
                EnsembleMember ensembleMember = ensemble.get(i);
                for (int j = 0, m = timeSeriesGroup.size(); j < m; j++) {
                    TimeSeriesGroup singular = timeSeriesGroup.get(j);
                    timeSeriesKeys.add(singular, moduleInstanceId, ensembleMember);
                }
            }
        }
    }

    /**
     * Passes to ensembleConsumer the ensemble of each row selected by range and rowIdSet. A
     * single-value column is passed once, at the first selected row, and non-ensemble groups pass
     * nothing. With a varying column, the same ensemble can be passed many times.
     */
    void findEnsembleMembers(RowIdSet rowIdSet, long minRowId, long maxRowId,
                             Consumer<Ensemble, Error> ensembleConsumer) {
        assert (lock.isHeldByCurrentThread());
        if (!timeSeriesGroup.isEnsemble()) return;
        final long[] rowIds = this.rowIds;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];

        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            final long rowId = rowIds[idx];
            if (rowId < minRowId || rowId > maxRowId || !rowIdSet.contains(rowId)) continue;
            if (constantEnsemble) {
                ensembleConsumer.accept(ensemble);
                return; // only need to call first time
            }
            ensembleConsumer.accept(ensembleMembers[idx]);
        }
    }

    /**
     * Joins the periods of rows that have the given module instance index and an ensemble
     * containing the member. Unless rowIdSet is null, only rows in rowIdSet within [minRowId,
     * maxRowId] count. Returns Period.NEVER when none match. Without a module instance column the
     * row index reads as -1, so only -1 matches such a group.
     */
    Period getMaxPeriod(EnsembleMember ensembleMember, int moduleInstanceIndex,
                        RowIdSet rowIdSet, long minRowId, long maxRowId) {
        assert (lock.isHeldByCurrentThread());
        if (size == 0) return Period.NEVER;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final long[] rowIds = this.rowIds;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length ==
                1;
        int indexModuleInstanceIndex = moduleInstanceIndices == null ? -1 :
                moduleInstanceIndices[0] & 0xFFFF;
        // Single-value columns are rejected up front when they cannot match, before the loop.
        if (constantModuleInstance && moduleInstanceIndex != indexModuleInstanceIndex)
            return Period.NEVER;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        if (constantEnsemble && ensembleMembers != null && !ensembleMembers[0].contains(ensembleMember))
            return Period.NEVER;
        final Period[] periods = this.periods;
        Period maxPeriod = Period.NEVER;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            if (!constantModuleInstance) indexModuleInstanceIndex = moduleInstanceIndices[i] & 0xFFFF;
            if (moduleInstanceIndex != indexModuleInstanceIndex) continue;
            if (!constantEnsemble && !ensembleMembers[i].contains(ensembleMember)) continue;
            // A null set means every matching row counts.
            if (rowIdSet == null || RowIdSet.contains(rowIdSet, minRowId, maxRowId, rowIds[i]))
                maxPeriod = maxPeriod.join(periods[i]);
        }
        return maxPeriod;
    }

    /**
     * Delegates to the forecast time store with every column and the row filter. The assertions
     * limit it to non-modifier, non-temporary groups with forecast times.
     */
    void findExternalForecastTimeNonWhatIfNonModifierNonTemporary(TimeSet timeSet, int moduleInstanceIndex,
                                                                  EnsembleMember ensembleMember,
                                                                  RowIdSet rowIdSet, long minRowId, long maxRowId,
                                                                  LongConsumer<Error> externalForecastTimeConsumer) {
        assert (lock.isHeldByCurrentThread());
        assert (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime());
        assert (!timeSeriesGroup.isModifier());
        assert (!timeSeriesGroup.getTimeSeriesType().isTemporary());
        externalForecastTimes.findsExternalForecastTimeNonWhatIfNonModifierNonTemporary(timeSet,
                moduleInstanceIndex, ensembleMember, systemActivityDescriptors, periods,
                moduleInstanceIndices, ensembleMembers, rowIds, size, rowIdSet, minRowId, maxRowId,
                externalForecastTimeConsumer);
    }

    /**
     * Passes to the consumer the descriptor of each row matched as in getMaxPeriod. Entries are
     * passed as stored, so repeats occur when several rows share a descriptor.
     */
    void findSystemActivityDescriptors(int moduleInstanceIndex, EnsembleMember ensembleMember,
                                       RowIdSet rowIdSet,
                                       long minRowId, long maxRowId,
                                       Consumer<SystemActivityDescriptor, Error> systemActivityDescriptorConsumer) {
        assert (lock.isHeldByCurrentThread());
        assert (timeSeriesGroup.getTimeSeriesType().isSimulated());
        if (size == 0) return;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final long[] rowIds = this.rowIds;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length ==
                1;
        int indexModuleInstanceIndex = moduleInstanceIndices == null ? -1 :
                moduleInstanceIndices[0] & 0xFFFF;
        if (constantModuleInstance && moduleInstanceIndex != indexModuleInstanceIndex)
            return;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        if (constantEnsemble && ensembleMembers != null && !ensembleMembers[0].contains(ensembleMember))
            return;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            if (!constantModuleInstance) indexModuleInstanceIndex = moduleInstanceIndices[i] & 0xFFFF;
            if (moduleInstanceIndex != indexModuleInstanceIndex) continue;
            if (!constantEnsemble && !ensembleMembers[i].contains(ensembleMember)) continue;
            if (rowIdSet == null || RowIdSet.contains(rowIdSet, minRowId, maxRowId, rowIds[i]))
                systemActivityDescriptorConsumer.accept(systemActivityDescriptors[i]);
        }
    }

    /**
     * Adds a key for every combination of a row's module instance id, ensemble member and singular
     * group member. With one module instance and no ensemble column, a single pass with
     * EnsembleMember.MAIN suffices. Otherwise a row is skipped when it has the same id and the
     * identical Ensemble as the previous row, which removes repeats only within runs. Example:
     * rows (m1, A), (m1, A), (m2, A), (m1, A) emit keys for the first, third and fourth.
     */
    void findTimeSeriesKeys(UniqueList<String> moduleInstanceIds, TimeSeriesKeys timeSeriesKeys) {
        assert (lock.isHeldByCurrentThread());
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);

        if (constantModuleInstance && ensembleMembers == null) {
            for (int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
                TimeSeriesGroup singular = timeSeriesGroup.get(i);
                timeSeriesKeys.add(singular, moduleInstanceId, EnsembleMember.MAIN);
            }
            return;
        }
        boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;

        String sameModuleInstanceId = null;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];
        Ensemble sameEnsemble = null;

        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
            if (!constantEnsemble) ensemble = ensembleMembers[idx];
            if (TextUtils.internEquals(sameModuleInstanceId, moduleInstanceId) && sameEnsemble == ensemble) continue;
            sameModuleInstanceId = moduleInstanceId;
            sameEnsemble = ensemble;
            assert ensemble != null;
            for (int i = 0, n = ensemble.size(); i < n; i++) {
                EnsembleMember ensembleMember = ensemble.get(i);
                for (int j = 0, m = timeSeriesGroup.size(); j < m; j++) {
                    TimeSeriesGroup singular = timeSeriesGroup.get(j);
                    timeSeriesKeys.add(singular, moduleInstanceId, ensembleMember);
                }
            }
        }
    }

    /**
     * Returns the position of the newest row that passes two tests. Its ensemble contains the
     * member, or there is no ensemble column. Its module instance index has its bit set in
     * filterModuleInstanceBits. Returns -1 when no row passes. With both columns single-valued,
     * the answer is size - 1 or -1 without a loop. With only one of them single-valued, that one
     * is checked once before the loop.
     */
    int getLastIndex(EnsembleMember ensembleMember, long[] filterModuleInstanceBits) {
        assert (lock.isHeldByCurrentThread());
        if (size == 0) return -1;
        assert timeSeriesGroup.isModuleInstance();
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        assert moduleInstanceIndices != null;
        final boolean constantModuleInstance = moduleInstanceIndices.length == 1;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        if (constantModuleInstance && constantEnsemble) {
            return BinaryUtils.isBitSet(filterModuleInstanceBits, moduleInstanceIndices[0]) &&
                (ensembleMembers == null || ensembleMembers[0].contains(ensembleMember)) ?
                size - 1 : -1;
        } else if (constantModuleInstance) {
            if (!BinaryUtils.isBitSet(filterModuleInstanceBits, moduleInstanceIndices[0])) return -1;
        } else if (constantEnsemble && ensembleMembers != null) {
            if (!ensembleMembers[0].contains(ensembleMember)) return -1;
        }
        for (int idx = size - 1; idx >= 0; idx--) {
            if (!constantEnsemble && !ensembleMembers[idx].contains(ensembleMember)) continue;
            if (constantModuleInstance) return idx;
            if (BinaryUtils.isBitSet(filterModuleInstanceBits, moduleInstanceIndices[idx] & 0xFFFF)) return idx;
        }
        return -1;
    }

    /**
     * Adds to foundModuleInstanceIndexSet the indices allowed by filterModuleInstanceBits, taken
     * from rows whose ensemble matches the member. Matching uses containment, or ensemble id when
     * equalsByEnsembleId is set. A single-value module instance column adds its one index at the
     * first matching row and stops. lastFound only skips a repeat of the index added just before:
     * indices 3, 3, 5, 3 seen from the newest row back make add calls for 3, 5 and 3.
     */
    void findModuleInstances(EnsembleMember ensembleMember,
                             final boolean equalsByEnsembleId,
                             long[] filterModuleInstanceBits,
                             IntSet foundModuleInstanceIndexSet) {
        assert (lock.isHeldByCurrentThread());
        if (size == 0) return;

        assert timeSeriesGroup.isModuleInstance();
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        assert moduleInstanceIndices != null;
        final boolean constantModuleInstance = moduleInstanceIndices.length == 1;
        if (constantModuleInstance) if (!BinaryUtils.isBitSet(filterModuleInstanceBits, moduleInstanceIndices[0])) return;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        if (constantEnsemble && ensembleMembers != null && !ensembleContains(ensembleMembers[0], ensembleMember, equalsByEnsembleId)) return;

        int lastFound = -1;

        for (int idx = size - 1; idx >= 0; idx--) {
            if (!constantEnsemble && !ensembleContains(ensembleMembers[idx], ensembleMember, equalsByEnsembleId)) continue;
            if (constantModuleInstance) {
                foundModuleInstanceIndexSet.add(moduleInstanceIndices[0]);
                break;
            }
            int moduleInstanceIndex = moduleInstanceIndices[idx] & 0xFFFF;
            if (BinaryUtils.isBitSet(filterModuleInstanceBits, moduleInstanceIndex))
                if (lastFound != moduleInstanceIndex) {
                    foundModuleInstanceIndexSet.add(moduleInstanceIndex);
                    lastFound = moduleInstanceIndex;
                }
        }
    }

    /**
     * With equalsByEnsembleId, only the ensemble ids are compared, so a member whose ensemble id
     * equals the ensemble's matches; otherwise Ensemble.contains decides.
     */
    private static boolean ensembleContains(Ensemble ensemble, EnsembleMember ensembleMember, final boolean equalsByEnsembleId) {
        if (equalsByEnsembleId)
            return TextUtils.internEquals(ensemble.getEnsembleId(), ensembleMember.getEnsembleId());
        else
            return ensemble.contains(ensembleMember);
    }

    /**
     * True when some row has the given module instance id and an ensemble containing
     * ensembleMember; without an ensemble column, every row passes the ensemble test. The
     * assertion accepts either this index's lock held by the current thread or samsonLock being
     * locked.
     */
    boolean contains(UniqueList<String> moduleInstanceIds, String moduleInstanceId,
                     EnsembleMember ensembleMember, AutoLock samsonLock) {
        assert (lock.isHeldByCurrentThread() || samsonLock.isLocked());
        if (size == 0) return false;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String indexModuleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        if (constantModuleInstance && !TextUtils.internEquals(indexModuleInstanceId, moduleInstanceId))
            return false;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        if (constantEnsemble && ensembleMembers != null && !ensembleMembers[0].contains(ensembleMember))
            return false;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            if (!constantModuleInstance)
                indexModuleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xFFFF);
            if (!TextUtils.internEquals(indexModuleInstanceId, moduleInstanceId)) continue;
            if (constantEnsemble || ensembleMembers[i].contains(ensembleMember))
                return true;
        }
        return false;
    }

    /**
     * Like the member check above, but the row's ensemble must equal the given Ensemble.
     */
    boolean contains(UniqueList<String> moduleInstanceIds, String moduleInstanceId, Ensemble ensemble) {
        assert (lock.isHeldByCurrentThread());
        if (size == 0) return false;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String indexModuleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        if (constantModuleInstance && !TextUtils.internEquals(indexModuleInstanceId, moduleInstanceId))
            return false;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        if (constantEnsemble && ensembleMembers != null && !ensembleMembers[0].equals(ensemble))
            return false;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            if (!constantModuleInstance)
                indexModuleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xFFFF);
            if (!TextUtils.internEquals(indexModuleInstanceId, moduleInstanceId)) continue;
            if (constantEnsemble || ensembleMembers[i].equals(ensemble))
                return true;
        }
        return false;
    }

    /**
     * Adds keys for rows whose period shares any time with period. Only singular group members
     * whose location id equals the location's persistent id are used, and each such member gets
     * one key per ensemble member of the row.
     */
    void findTimeSeriesKeys(Location location, Period period,
                            UniqueList<String> moduleInstanceIds, TimeSeriesKeys timeSeriesKeys) {
        assert (lock.isHeldByCurrentThread());

        final Period[] periods = this.periods;
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;

        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];
        String locationId = location.getPersistentId();

        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            if (!periods[idx].isAnyTimeCommon(period)) continue;
            if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
            if (!constantEnsemble) ensemble = ensembleMembers[idx];
            for (int i = 0, n = ensemble.size(); i < n; i++) {
                EnsembleMember ensembleMember = ensemble.get(i);
                for (int j = 0, m = timeSeriesGroup.size(); j < m; j++) {
                    TimeSeriesGroup singular = timeSeriesGroup.get(j);
                    if (TextUtils.internEquals(singular.getLocationId(), locationId)) {
                        timeSeriesKeys.add(singular, moduleInstanceId, ensembleMember);
                    }
                }
            }
        }
    }

    /**
     * Adds keys for the singular group passed in; this parameter shadows the field and is the
     * group written to timeSeriesKeys. Each filter is off when its argument is null, or -1 for
     * moduleInstanceIndex: module instance bits, module instance index, ensemble id, ensemble
     * member id, and the row set with its range. With single-value columns and no row set, keys
     * come straight from the one ensemble without walking the rows.
     */
    public void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup,
                                    UniqueList<String> moduleInstanceIds,
                                    long[] filterModuleInstanceBits, int moduleInstanceIndex,
                                    String ensembleId, String ensembleMemberId,
                                    RowIdSet rowIdSet, long minRowId, long maxRowId,
                                    TimeSeriesKeys timeSeriesKeys) {
        assert (lock.isHeldByCurrentThread());
        assert timeSeriesGroup.isSingular();

        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;

        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];
        // With a single ensemble, the ensemble id is checked once here; with a varying column, it
        // is checked per member inside the loop.
        if (constantEnsemble && ensembleId != null) // check for ensemble members
            if (!TextUtils.internEquals(ensembleId, ensemble.getEnsembleId())) return;

        String moduleInstanceId = null;
        // moduleInstanceId stays null for groups without module instances.
        if (constantModuleInstance && moduleInstanceIndices != null) {
            final int indexModuleInstanceIndex = moduleInstanceIndices[0] & 0xFFFF;
            if (filterModuleInstanceBits != null)
                if (!BinaryUtils.isBitSet(filterModuleInstanceBits, indexModuleInstanceIndex)) return;
            if (moduleInstanceIndex != -1)
                if (indexModuleInstanceIndex != moduleInstanceIndex) return;
            moduleInstanceId = moduleInstanceIds.get(indexModuleInstanceIndex);
        }

        // The else further down belongs to this if; the for loop is its whole body.
        if (constantModuleInstance && constantEnsemble && rowIdSet == null)
            for (int i = 0, n = ensemble.size(); i < n; i++) {
                EnsembleMember ensembleMember = ensemble.get(i);
                if (ensembleMemberId != null)
                    if (!TextUtils.internEquals(ensembleMemberId, ensembleMember.getId()))
                        continue;
                timeSeriesKeys.add(timeSeriesGroup, moduleInstanceId, ensembleMember);
            }
        else {
            final long[] rowIds = this.rowIds;
            int size = this.size;
            for (int idx = 0; idx < size; idx++) {
                if (!constantModuleInstance) {
                    final int indexModuleInstanceIndex = moduleInstanceIndices[idx] & 0xFFFF;
                    if (moduleInstanceIndex != -1)
                        if (indexModuleInstanceIndex != moduleInstanceIndex) continue;
                    if (filterModuleInstanceBits != null)
                        if (!BinaryUtils.isBitSet(filterModuleInstanceBits, indexModuleInstanceIndex)) continue;
                    moduleInstanceId = moduleInstanceIds.get(indexModuleInstanceIndex);
                }
                if (rowIdSet == null || RowIdSet.contains(rowIdSet, minRowId, maxRowId, rowIds[idx])) {
                    if (!constantEnsemble) ensemble = ensembleMembers[idx];
                    for (int i = 0, n = ensemble.size(); i < n; i++) {
                        EnsembleMember ensembleMember = ensemble.get(i);
                        if (!constantEnsemble)
                            if (ensembleId != null)
                                if (!TextUtils.internEquals(ensembleId, ensembleMember.getEnsembleId()))
                                    continue;
                        if (ensembleMemberId != null)
                            if (!TextUtils.internEquals(ensembleMemberId, ensembleMember.getId()))
                                continue;
                        timeSeriesKeys.add(timeSeriesGroup, moduleInstanceId, ensembleMember);
                    }
                }
            }
        }
    }

    /**
     * Adds one key per ensemble member of each row for the given singular group, which shadows the
     * field. With one module instance and no ensemble column, only a MAIN key is added.
     */
    public void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup,
                                   UniqueList<String> moduleInstanceIds,
                                   TimeSeriesKeys timeSeriesKeys) {
        assert (lock.isHeldByCurrentThread());
        assert timeSeriesGroup.isSingular();

        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;

        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);

        if (constantModuleInstance && ensembleMembers == null) {
            timeSeriesKeys.add(timeSeriesGroup, moduleInstanceId, EnsembleMember.MAIN);
            return;
        }

        boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];

        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            if (!constantModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
            if (!constantEnsemble) ensemble = ensembleMembers[idx];
            for (int i = 0, n = ensemble.size(); i < n; i++) {
                EnsembleMember ensembleMember = ensemble.get(i);
                timeSeriesKeys.add(timeSeriesGroup, moduleInstanceId, ensembleMember);
            }
        }
    }

    /**
     * Linear search over the valid rows only.
     */
    boolean contains(long rowId) {
        assert (lock.isHeldByCurrentThread());
        long[] rowIds = this.rowIds;
        int size = this.size;
        for (int idx = 0; idx < size; idx++)
            if (rowId == rowIds[idx]) return true;
        return false;
    }

    /**
     * Delegates to the forecast time store with the raw columns and size. The assertions limit it
     * to non-modifier groups with forecast times.
     */
    long getLastNonWhatIfNonModifierExternalForecastTime(UniqueList<String> moduleInstanceIds,
                                                         String moduleInstanceId,
                                                         EnsembleMember ensembleMember) {
        assert (lock.isHeldByCurrentThread());
        assert (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime());
        assert (!timeSeriesGroup.isModifier());

        return externalForecastTimes.getLastNonWhatIfNonModifierExternalForecastTime(moduleInstanceIds, moduleInstanceId,
                ensembleMember, moduleInstanceIndices, ensembleMembers, systemActivityDescriptors, periods, size);
    }


    /**
     * Finds the latest time before beforeTime among rows that pass the filters. It returns
     * beforeTime itself as soon as a row that starts before it has a period containing it.
     * Otherwise it returns the greatest end time of rows starting before it, or Long.MIN_VALUE
     * when there are none. Example: beforeTime 100 with periods [10, 50] and [60, 90] gives 90;
     * adding [80, 120] gives 100. The filters are module instance id, ensemble containment,
     * descriptor rules by type, and the forecast time unless that is Long.MIN_VALUE.
     */
    long getLastTimeBefore(long beforeTime,
                           UniqueList<String> moduleInstanceIds, String moduleInstanceId, EnsembleMember ensembleMember,
                           SystemActivityDescriptor systemActivityDescriptor,
                           ModuleRunChain moduleRunChain,
                           TaskRunDescriptor taskRunDescriptor,
                           long externalForecastTime) {
        assert (lock.isHeldByCurrentThread());

        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        final boolean isExternal = timeSeriesType.isExternal();
        final boolean isSimulatedForecastingOrTemporary =
                timeSeriesType.isSimulatedForecastingOrTemporary() &&
                        !timeSeriesGroup.isModifier();
        final boolean isSimulatedHistorical =
                timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && !timeSeriesGroup.isModifier();
        // For external types, a row's stored descriptor must be identical to the task run's
        // descriptor, which is null when the task run is none; rows without a descriptor pass.
        final SystemActivityDescriptor taskSystemActivityDescriptor = taskRunDescriptor.isNone() ? null :
                taskRunDescriptor.getSystemActivityDescriptor();
        // Non-modifier simulated forecasting or temporary rows must carry exactly the given
        // descriptor; a null descriptor matches only null.
        final SystemActivityDescriptor syaSystemActivityDescriptor =
                isSimulatedForecastingOrTemporary ? systemActivityDescriptor : null;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String matchingModuleInstanceId =
                moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
        final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        if (constantEnsemble && ensembleMembers != null && !ensembleMembers[0].contains(ensembleMember))
            return Long.MIN_VALUE;

        final Period[] periods = this.periods;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        final ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;

        long bestClosestLastTime = Long.MIN_VALUE;
        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            final Period period = periods[idx];
            if (!constantModuleInstance)
                matchingModuleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
            if (!TextUtils.internEquals(matchingModuleInstanceId, moduleInstanceId)) continue;
            if (!constantEnsemble && !ensembleMembers[idx].contains(ensembleMember)) continue;
            final SystemActivityDescriptor indexSystemActivityDescriptor =
                    systemActivityDescriptors == null ? null : systemActivityDescriptors[idx];
            if (isExternal && indexSystemActivityDescriptor != null) {
                if (indexSystemActivityDescriptor != taskSystemActivityDescriptor) continue;
            }
            if (isSimulatedHistorical) {
                if (!moduleRunChain.contains(indexSystemActivityDescriptor)) continue;
            }
            if (isSimulatedForecastingOrTemporary) {
                if (indexSystemActivityDescriptor != syaSystemActivityDescriptor) continue;
            }
            if (externalForecastTime != Long.MIN_VALUE)
                if (externalForecastTimes.get(idx, period) != externalForecastTime) continue;
            // Is the time before the searched one
            if (period.getStartTime() < beforeTime) {
                /// Found the "last" one
                if (period.contains(beforeTime))
                    return beforeTime;
                // Remember this one
                if (period.getEndTime() >= bestClosestLastTime)
                    bestClosestLastTime = period.getEndTime();
            }
        }
        // Return best last; this may be Long.MIN_VALUE
        return bestClosestLastTime;
    }

    /**
     * Deletes the newest row with this id and shifts later rows left by one in every full-length
     * column. Length 1 columns are left alone, and the forecast time store shifts itself. Throws
     * IllegalStateException when the id is not among the valid rows. Decrementing size first makes
     * di the number of rows after the removed one: size 5 and index 1 give size 4 and di 3, moving
     * positions 2 to 4 into 1 to 3. Removing the newest row needs no copying.
     */
    void removeRowId(long rowId) {
        assert lock.isHeldByCurrentThread();
        int index = LongArrayUtils.lastIndexOf(rowIds, 0, size, rowId);
        if (index == -1)
            throw new IllegalStateException("last == -1");
        size--;
        if (index == size) return;
        int di = size - index;
        LongArrayUtils.arraycopy(rowIds, index + 1, rowIds, index, di);
        ObjectArrayUtils.arraycopy(periods, index + 1, periods, index, di);
        if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
            ShortArrayUtils.arraycopy(moduleInstanceIndices, index + 1, moduleInstanceIndices, index, di);
        if (ensembleMembers != null && ensembleMembers.length != 1)
            ObjectArrayUtils.arraycopy(ensembleMembers, index + 1, ensembleMembers, index, di);
        if (systemActivityDescriptors != null)
            ObjectArrayUtils.arraycopy(systemActivityDescriptors, index + 1, systemActivityDescriptors, index, di);
        if (externalForecastTimes != null)
            externalForecastTimes.shiftLeft(index, di);
    }

    /**
     * Widens period using rows from indices[indicesFrom] through indices[indicesFrom +
     * indicesCount - 1]. A row is used only when it matches the module instance id, ensemble
     * member and forecast time and, for non-modifier groups, the type's descriptor rules. A
     * matching row that overlaps the current bounds stretches the start or end as the flags allow.
     * Rows lying wholly outside are tracked in the best* variables and applied after the loop. The
     * type of the first index is used for all of them.
     */
    static Period extendIrregularTimeStepPeriod(TimeSeriesIndex[] indices,
                                                int indicesFrom, int indicesCount,
                                                UniqueList<String> moduleInstanceIds, String moduleInstanceId,
                                                EnsembleMember ensembleMember,
                                                Period period,
                                                boolean extendStartTime, boolean extendEndTime,
                                                long externalForecastTime,
                                                SystemActivityDescriptor systemActivityDescriptor,
                                                ModuleRunChain moduleRunChain,
                                                boolean completeSingular) {
        // With no indexes there is nothing to extend from.
        if (indicesCount == 0) return period;

        long periodStartTime = period.getStartTime();
        long periodEndTime = period.getEndTime();

        long bestStartTime = Long.MAX_VALUE;
        long bestStartEndTime = Long.MIN_VALUE;
        long bestEndTime = Long.MAX_VALUE;
        long bestEndStartTime = Long.MIN_VALUE;

        final TimeSeriesType timeSeriesType = indices[0].timeSeriesGroup.getTimeSeriesType();
        final boolean isExternal = timeSeriesType.isExternal();
        final boolean isSimulatedForecasting = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING;
        final boolean isSimulatedHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL;

        for (int i = indicesFrom, n = i + indicesCount; i < n; i++) {
            final TimeSeriesIndex index = indices[i];
            // Only indexes whose modifier flag equals completeSingular take part.
            if (index.timeSeriesGroup.isModifier() != completeSingular) continue;

            final Period[] periods = index.periods;
            final SystemActivityDescriptor[] systemActivityDescriptors = index.systemActivityDescriptors;
            final ExternalForecastTimes externalForecastTimes = index.externalForecastTimes;

            final short[] moduleInstanceIndices = index.moduleInstanceIndices;
            final Ensemble[] ensembleMembers = index.ensembleMembers;
            final boolean constantModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
            String matchingModuleInstanceId =
                    moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xFFFF);
            if (constantModuleInstance && !TextUtils.internEquals(matchingModuleInstanceId, moduleInstanceId))
                continue;
            final boolean constantEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
            if (constantEnsemble) {
                if (ensembleMembers != null && !ensembleMembers[0].contains(ensembleMember))
                    continue;
            }
            int size = Math.min(index.size, periods.length);
            if (systemActivityDescriptors != null) size = Math.min(size, systemActivityDescriptors.length);
            if (moduleInstanceIndices != null && !constantModuleInstance)size = Math.min(size, index.moduleInstanceIndices.length);
            if (ensembleMembers != null) size = Math.min(size, ensembleMembers.length);
            for (int idx = 0; idx < size; idx++) {
                if (!constantModuleInstance)
                    matchingModuleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[idx] & 0xFFFF);
                if (!TextUtils.internEquals(matchingModuleInstanceId, moduleInstanceId)) continue;
                if (!constantEnsemble && !ensembleMembers[idx].contains(ensembleMember)) continue;
                final Period p = periods[idx];
                final SystemActivityDescriptor indexSystemActivityDescriptor =
                        systemActivityDescriptors == null ? null : systemActivityDescriptors[idx];
                if (!index.timeSeriesGroup.isModifier()) {
                    if (isExternal && indexSystemActivityDescriptor != null) {
                        if (indexSystemActivityDescriptor != systemActivityDescriptor) continue;
                    }
                    if (isSimulatedHistorical) {
                        if (!moduleRunChain.contains(indexSystemActivityDescriptor)) continue;
                    }
                    if (isSimulatedForecasting) {
                        if (indexSystemActivityDescriptor != systemActivityDescriptor) continue;
                    }
                }
                // A forecast time store exists exactly when a forecast time is given.
                assert (externalForecastTimes == null) ^ (externalForecastTime != Long.MIN_VALUE);
                if (externalForecastTimes != null)
                    if (externalForecastTimes.get(idx, p) != externalForecastTime) continue;
                final long startTime = p.getStartTime();
                final long endTime = p.getEndTime();
                // Inclusive overlap test. With period [100, 200], a row [50, 120] overlaps and,
                // when extendStartTime is set, moves the start to 50.
                if (periodStartTime <= endTime && startTime <= periodEndTime) {
                    if (extendStartTime && startTime < periodStartTime)
                        periodStartTime = startTime;
                    if (extendEndTime && endTime > periodEndTime)
                        periodEndTime = endTime;
                }
                // External rows stored without a descriptor.
                final boolean isExternalTaskOrRunFile = isExternal && indexSystemActivityDescriptor == null;
                if (extendStartTime && endTime < periodStartTime && isExternalTaskOrRunFile ? endTime > bestStartEndTime : endTime < bestStartEndTime) {
                    bestStartTime = startTime;
                    bestStartEndTime = endTime;
                }
                if (extendEndTime && startTime > periodEndTime && isExternalTaskOrRunFile ? startTime < bestEndTime : startTime > bestEndTime) {
                    bestEndTime = startTime;
                    bestEndStartTime = endTime;
                }
            }
        }
        // Bounds found for rows outside the period take effect only when they widen it; the
        // initial MAX_VALUE and MIN_VALUE never do.
        if (bestStartTime < periodStartTime) periodStartTime = bestStartTime;
        if (bestEndStartTime > periodEndTime) periodEndTime = bestEndStartTime;
        // Returns the same Period object when the bounds are unchanged, and a new one otherwise.
        return period.equals(periodStartTime, periodEndTime) ? period : Period.create(periodStartTime, periodEndTime);
    }

    /**
     * True when any row's ensemble contains the member; a single-value column is answered without
     * a loop. The method needs the ensemble column, so it suits ensemble groups that hold at least
     * one row.
     */
    boolean contains(EnsembleMember ensembleMember) {
        Ensemble[] ensembleMembers = this.ensembleMembers;
        if (ensembleMembers.length == 1) return ensembleMembers[0].contains(ensembleMember);
        int size = this.size;
        for (int idx = 0; idx < size; idx++)
            if (ensembleMembers[idx].contains(ensembleMember)) return true;
        return false;
    }

    /**
     * True when any row's ensemble has this ensemble id. Consecutive rows with the identical
     * Ensemble object are compared only once.
     */
    boolean containsEnsembleId(final String ensembleId) {
        Ensemble[] ensembleMembers = this.ensembleMembers;
        if (ensembleMembers.length == 1)
            return TextUtils.internEquals(ensembleMembers[0].getEnsembleId(), ensembleId);
        Ensemble ensembleMember = null;
        int size = this.size;
        for (int idx = 0; idx < size; idx++) {
            Ensemble newEnsembleMember = ensembleMembers[idx];
            if (ensembleMember == newEnsembleMember) continue;
            ensembleMember = newEnsembleMember;
            if (TextUtils.internEquals(ensembleMember.getEnsembleId(), ensembleId)) return true;
        }
        return false;
    }

    /**
     * Reports only the row count.
     */
    @Override
    public String toString() {
        return String.format("size=%d", size);
    }
}
