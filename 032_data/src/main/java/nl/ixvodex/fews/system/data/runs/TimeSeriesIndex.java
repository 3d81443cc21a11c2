/*
 * Holds the stored rows of one TimeSeriesGroup as parallel column arrays indexed by row slot
 * 0..size-1: a row id, a period and, where the group needs them, a module instance index, an
 * ensemble, an external forecast time and a system activity descriptor. The module instance and
 * ensemble columns start null and stay a one-element array while all rows share one value. They
 * switch to a full per-row array on the first differing put, so readers test length == 1 before
 * indexing. Rows are appended by the put methods, dropped by in-place compaction or shifting, and
 * read by the scan, find, count and contains methods, which turn module instance indices into ids
 * through a ModuleInstanceIds and filter by period, id, ensemble, forecast time and descriptor.
 * Most methods that touch the columns assert that the shared AutoLock is held by the current
 * thread.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.ForecastCounter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.output.DoubleOutput;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Column store for one group's rows, sized by capacity and grown by about ten percent on demand;
 * slots at or beyond size hold stale data and are never read by the scan or find methods.
 */
final class TimeSeriesIndex implements MemorySizeProvider {
    /**
     * Class descriptor used by getMemorySize for the shallow size of this object.
     */
    public static final Clasz<TimeSeriesIndex> clasz = Clasz.get(TimeSeriesIndex.class);

    /**
     * The group whose rows are indexed; its type, modifier flag and ensemble and module instance
     * flags decide which columns exist and which scan path is used.
     */
    private final TimeSeriesGroup timeSeriesGroup;
    /**
     * Row ids in insertion order; its length is the capacity that every full-length column
     * follows, and the put methods assert that a new id differs from the previous slot's id.
     */
    private long[] rowIds;

    /**
     * Null when the group is not a module instance group or no row has been put; a one-element
     * array shared through the caller's map while all rows have the same index; otherwise one
     * unsigned short per slot, read back with & 0xffff.
     */
    @Nullable
    private short[] moduleInstanceIndices;

    /**
     * Null until the first put on an ensemble group; a one-element array while every row has the
     * identical Ensemble instance; otherwise one entry per slot.
     */
    @Nullable
    private Ensemble[] ensembleMembers; // non null for ensemble timeseries

    /**
     * One period per slot, always allocated at capacity and resized with rowIds.
     */
    private Period[] periods; // non null
    /**
     * Created on the first put that carries an external forecast time and replaced by finer
     * representations when a new time does not fit; read with the slot and that slot's period.
     */
    @Nullable
    private ExternalForecastTimes externalForecastTimes = null; // optional
    /**
     * Allocated up front by the constructor for module-run or temporary groups, and lazily by the
     * put methods that carry a descriptor; when present it is full length, never in single form.
     */
    @Nullable
    private SystemActivityDescriptor[] systemActivityDescriptors = null; // non null for local internal simulated

    /**
     * Number of used slots; the put methods use it both as the slot being written and, when zero,
     * as the sign that single-form columns must be started afresh.
     */
    private int size = 0;
    /**
     * Lock shared with the owner of this index; methods assert it is held rather than taking it.
     */
    private final AutoLock lock;

    /**
     * Creates an empty index with room for capacity rows; capacity may be zero, since
     * ensureCapacity grows by at least four slots.
     */
    TimeSeriesIndex(final TimeSeriesGroup timeSeriesGroup, final int capacity, final AutoLock lock) {
        this.lock = lock;
        this.timeSeriesGroup = timeSeriesGroup;
        this.rowIds = new long[capacity];
        //noinspection MismatchedReadAndWriteOfArray
        this.moduleInstanceIndices = null; // not known until the first put
        this.ensembleMembers = null; // not known until the first put
        this.periods = new Period[capacity];
        // The descriptor column is needed up front only when rows are known to carry descriptors;
        // for other groups the put methods that receive one create it on demand.
        this.systemActivityDescriptors = timeSeriesGroup.isModuleRunRequired() || timeSeriesGroup.getTimeSeriesType().isTemporary()
                ? SystemActivityDescriptor.clasz.newArray(capacity) : null;
    }

    /**
     * Grows all columns when the requested row count exceeds capacity. Example: a request for 101
     * slots with capacity 100 resizes to 101 + max(10, 4) = 111; a request for 5 with capacity 4
     * resizes to 5 + 4 = 9.
     */
    private void ensureCapacity(int size) {
        if (size <= rowIds.length)
            return;
        setCapacity(size + Math.max(size / 10, 4));
    }

    /**
     * Adds the sizes of the owned column arrays; the external forecast times object reports its
     * own size.
     */
    @Override
    public long getMemorySize() {
        long memorySize = clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(rowIds);
        // A one-element module instance array is not counted because putModuleInstanceId takes it
        // from, or registers it in, a map shared by many indices.
        memorySize += moduleInstanceIndices == null || moduleInstanceIndices.length == 1 ? 0 : MemorySizeUtils.sizeOf(moduleInstanceIndices);
        // Ensemble and period arrays are measured with getShallowSizeOf, unlike the primitive
        // rowIds and index arrays measured with sizeOf.
        memorySize += MemorySizeUtils.getShallowSizeOf(ensembleMembers) +
                MemorySizeUtils.getShallowSizeOf(periods);
        if (externalForecastTimes != null)
            memorySize += externalForecastTimes.getMemorySize();
        memorySize += MemorySizeUtils.getShallowSizeOf(systemActivityDescriptors);
        return memorySize;
    }

    /**
     * Shrinks every full-length column to exactly size slots; the next put grows them again
     * through ensureCapacity.
     */
    void trimToSize() {
        setCapacity(size);
    }

    /**
     * Resizes each full-length column to the same capacity so slot indices stay valid in all of
     * them. One-element forms are left alone because they stand for every slot; the shared module
     * instance array must never be replaced by a resized copy. Capacity must not be below size or
     * rows would be lost.
     */
    private void setCapacity(int capacity) {
        if (capacity == rowIds.length)
            return;
        rowIds = LongArrayUtils.resize(rowIds, capacity);
        periods = Period.clasz.resizeArray(periods, capacity);
        if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
            moduleInstanceIndices = ShortArrayUtils.resize(moduleInstanceIndices, capacity);
        if (ensembleMembers != null && ensembleMembers.length != 1)
            ensembleMembers = Ensemble.clasz.resizeArray(ensembleMembers, capacity);
        if (externalForecastTimes != null)
            externalForecastTimes.setCapacity(capacity);
        if (systemActivityDescriptors != null)
            systemActivityDescriptors = SystemActivityDescriptor.clasz.resizeArray(systemActivityDescriptors, capacity);
    }

    int size() {
        return size;
    }

    /**
     * Counts the series arrays the rows stand for: for a non-ensemble group, rows times group
     * size, e.g. 10 rows in a group of 3 give 30. For an ensemble group each row adds its
     * ensemble's size times the group size, e.g. rows with 5- and 2-member ensembles in a group of
     * 3 give 15 + 6 = 21.
     */
    int getTimeSeriesArrayCount() {
        if (!timeSeriesGroup.isEnsemble())
            return size * timeSeriesGroup.size();
        // In single form every row uses slot 0's ensemble, so it is read once and reused inside
        // the loop.
        boolean isSingleEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (!isSingleEnsemble)
                ensemble = ensembleMembers[i];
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
     * Returns null until the first put with an external forecast time; callers are expected to
     * hold this only for group types that have one, as the assert states.
     */
    ExternalForecastTimes getExternalForecastTimes() {
        assert timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
        return externalForecastTimes;
    }

    /**
     * Appends a row without forecast time or descriptor. ensureCapacity must run first because
     * putModuleInstanceId and addEnsembleMembers size new per-row arrays on rowIds.length and
     * write slot size; size is raised last because both helpers read it as the new slot and treat
     * zero as the first row.
     */
    void putRowIdPeriod(final long rowId, @Nullable final String moduleInstanceId, final Ensemble ensembleMemberList, final Period period,
            final ModuleInstanceIds moduleInstanceIds, final IntMap<short[]> moduleInstanceIndicesMap) {
        assert lock.isHeldByCurrentThread();
        assert rowId != -1;
        assert size == 0 || rowIds[size - 1] != rowId;
        assert period != null;
        ensureCapacity(size + 1);
        this.rowIds[size] = rowId;
        putModuleInstanceId(moduleInstanceId, moduleInstanceIds, moduleInstanceIndicesMap);
        if (timeSeriesGroup.isEnsemble())
            addEnsembleMembers(ensembleMemberList);
        this.periods[size] = period;
        size++;
    }

    /**
     * Appends a row that carries a system activity descriptor, in the same order of steps as
     * putRowIdPeriod.
     */
    void putLocalIntPeriodSystemActivityDescriptor(final long rowId, @Nullable final String moduleInstanceId, final Ensemble ensembleMemberList,
            final Period period, final SystemActivityDescriptor systemActivityDescriptor,
            final ModuleInstanceIds timeSeriesIndices, final IntMap<short[]> moduleInstanceIdIndices) {
        assert lock.isHeldByCurrentThread();
        assert rowId != -1;
        assert size == 0 || rowIds[size - 1] != rowId;
        assert period != null;
        ensureCapacity(size + 1);
        this.rowIds[size] = rowId;
        putModuleInstanceId(moduleInstanceId, timeSeriesIndices, moduleInstanceIdIndices);
        if (timeSeriesGroup.isEnsemble())
            addEnsembleMembers(ensembleMemberList);
        this.periods[size] = period;
        // The descriptor column is made on demand with the current capacity, which ensureCapacity
        // has already raised to hold this slot.
        if (this.systemActivityDescriptors == null)
            this.systemActivityDescriptors = SystemActivityDescriptor.clasz.newArray(this.rowIds.length);
        this.systemActivityDescriptors[size] = systemActivityDescriptor;
        size++;
    }

    /**
     * Appends a row of an external forecast group together with its forecast time and an optional
     * descriptor, keeping the forecast times object able to return the time for every slot.
     */
    void putLocalIntPeriodExternalForecastTime(final long rowId, @Nullable final String moduleInstanceId, final Ensemble ensembleMemberList,
            final Period period, final long externalForecastTime, @Nullable final SystemActivityDescriptor systemActivityDescriptor,
            final ModuleInstanceIds timeSeriesIndices, final IntMap<short[]> moduleInstanceIdIndices) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
        assert rowId != -1;
        assert size == 0 || rowIds[size - 1] != rowId;
        assert period != null;
        ensureCapacity(size + 1);
        this.rowIds[size] = rowId;
        putModuleInstanceId(moduleInstanceId, timeSeriesIndices, moduleInstanceIdIndices);
        if (timeSeriesGroup.isEnsemble())
            addEnsembleMembers(ensembleMemberList);
        this.periods[size] = period;
        // Only a non-null descriptor forces the column into existence; rows added before it get
        // nothing stored for them in the new array.
        if (systemActivityDescriptor != null && this.systemActivityDescriptors == null)
            this.systemActivityDescriptors = SystemActivityDescriptor.clasz.newArray(this.rowIds.length);
        if (this.systemActivityDescriptors != null)
            this.systemActivityDescriptors[size] = systemActivityDescriptor;

        // The first row, including the first after all rows were removed, replaces the
        // representation with a new constant-delta object seeded from this row's period and time.
        if (size == 0) {
            externalForecastTimes = new ConstantDeltaExternalForecastTimes(period, externalForecastTime);
        } else {
            // set returns false when the current representation cannot hold the new time beside
            // the existing ones.
            boolean ok = externalForecastTimes.set(size, period, externalForecastTime);
            if (!ok) {
                // switch to finer representations until all existing and the new time fit
                ExternalForecastTimes prev = externalForecastTimes;
                while (!ok) {
                    //noinspection ReassignedVariable
                    prev = prev.createFiner(rowIds.length);
                    ok = prev.set(size, period, externalForecastTime);
                    if (ok) {
                        // Existing slots are copied from the old representation, still held in the
                        // field, into the candidate; if any fails to fit, the loop makes a yet
                        // finer one from the candidate. The field is assigned only after every
                        // slot fits, so the old values stay readable during copying.
                        for (int i = 0; i < size && ok; i++) {
                            Period oldPeriod = periods[i];
                            ok = prev.set(i, oldPeriod, externalForecastTimes.get(i, oldPeriod));
                        }
                    }
                }
                externalForecastTimes = prev;
            }
        }
        // Checks the round trip: the stored representation must return exactly the time just put
        // for this slot.
        assert externalForecastTimes.get(size, period) == externalForecastTime;

        size++;
    }

    /**
     * Keeps the ensemble column in its most compact form. The first row starts a one-element
     * array; a later row with the identical instance keeps it; a different instance expands it to
     * a full array with the earlier slots filled. Example: after e1, e1 a put of e2 at size 2
     * gives [e1, e1, e2, ...].
     */
    private void addEnsembleMembers(Ensemble ensemble) {
        if (size == 0) {
            ensembleMembers = new Ensemble[]{ensemble};
            return;
        }
        if (ensembleMembers.length == 1) {
            if (ensembleMembers[0] == ensemble)
                return;
            // The full array gets the current capacity so it stays aligned with rowIds;
            // setCapacity resizes it from then on.
            Ensemble[] array = new Ensemble[rowIds.length];
            Arrays.fill(array, 0, size, ensembleMembers[0]);
            ensembleMembers = array;
        }
        ensembleMembers[size] = ensemble;
    }

    /**
     * Records the module instance of the new slot, if the group has one, as an interned index. The
     * one-element form is shared through moduleInstanceIdIndices by every index whose rows all use
     * that id, so it is never written into; a differing id makes this index switch to its own full
     * array.
     */
    private void putModuleInstanceId(@Nullable String moduleInstanceId, final ModuleInstanceIds timeSeriesIndices,
            final IntMap<short[]> moduleInstanceIdIndices) {
        assert lock.isHeldByCurrentThread();
        if (!timeSeriesGroup.isModuleInstance())
            return;
        assert moduleInstanceId != null;
        // The index is stored as a short and read back with & 0xffff everywhere, so values 0 to
        // 65535 round-trip.
        short id = (short) timeSeriesIndices.internIndexOf(moduleInstanceId, timeSeriesGroup.getTimeSeriesType());
        if (size == 0) {
            // On the first row the shared one-element array for this id is reused if another index
            // has already registered it.
            moduleInstanceIndices = moduleInstanceIdIndices.get(id);
            if (moduleInstanceIndices != null) // reuse shared single-index array
                return;
            moduleInstanceIndices = new short[]{id};
            moduleInstanceIdIndices.put(id, moduleInstanceIndices);
            return;
        }
        short[] array = moduleInstanceIndices;
        if (array.length == 1) { // single-index
            short i = array[0];
            if (i == id)
                return;
            // A new id on a single-form column replaces the shared array with an owned per-row
            // array holding the earlier slots' id, rather than writing into the shared one.
            array = new short[rowIds.length];
            moduleInstanceIndices = array;
            Arrays.fill(array, 0, size, i);
        }
        array[size] = id;
    }

    /**
     * Adds to rowIdList every row whose external forecast time lies in period, whose descriptor
     * matches (identity), whose module instance id equals moduleInstanceId and whose ensemble
     * contains ensembleMember. The descriptor test is skipped when the column is absent, when the
     * row has none, or when ignoreImportForecastRunUnknown applies.
     */
    void scanExternalForecasts(RowIdList rowIdList, Period period, SystemActivityDescriptor systemActivityDescriptor,
            boolean ignoreImportForecastRunUnknown, final ModuleInstanceIds moduleInstanceIds,
            final String moduleInstanceId, final EnsembleMember ensembleMember) {
        assert lock.isHeldByCurrentThread();
        assert this.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
        // Temporary groups must be queried with a real descriptor, not NONE.
        assert !systemActivityDescriptor.isNone() || !this.timeSeriesGroup.getTimeSeriesType().isTemporary();
        final SystemActivityDescriptor[] systemActivityDescriptorArray = this.systemActivityDescriptors;
        // The descriptor filter may be waived only for TEMPORARY_EXTERNAL_FORECASTING groups, even
        // if the caller asks for it on other types.
        boolean ignoreImportForecastRunUnknown1 = ignoreImportForecastRunUnknown && this.timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;
        long[] rowIdArray = this.rowIds;
        final Period[] periodArray = this.periods;
        final ExternalForecastTimes timesExternalForecastTimes = this.externalForecastTimes;
        final TimeSeriesGroup timeSeries1 = this.timeSeriesGroup;
        final boolean isSingleModuleInstanceId = this.moduleInstanceIndices == null || this.moduleInstanceIndices.length == 1;
        // The id of slot 0 is resolved once; in single form, and when the column is null, it
        // serves for every row.
        String moduleInstanceId1 = this.moduleInstanceIndices == null ? null : moduleInstanceIds.get(this.moduleInstanceIndices[0] & 0xffff);
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        final boolean isSingleEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];
        // A single-form ensemble that lacks the member rules out every row, so the loop is
        // skipped. With no ensemble column the member is not checked at all.
        if (!(isSingleEnsemble && ensembleMembers != null && !ensemble.contains(ensembleMember))) {

            for (int i = 0; i < this.size; i++) {
                Period eventPeriod = periodArray[i];
                //noinspection ObjectEquality
                if ((period.contains(timesExternalForecastTimes.get(i, eventPeriod))) && (systemActivityDescriptorArray == null ||
                        (ignoreImportForecastRunUnknown1 || systemActivityDescriptorArray[i] == null || systemActivityDescriptorArray[i] == systemActivityDescriptor))) {
                    if (!isSingleModuleInstanceId)
                        moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndexArray[i] & 0xffff);
                    if (TextUtils.internEquals(moduleInstanceId1, moduleInstanceId)) {
                        if (!isSingleEnsemble) ensemble = ensembleMembers[i];
                        if (isSingleEnsemble || ensemble.contains(ensembleMember))
                            rowIdList.add(rowIdArray[i], timeSeries1, moduleInstanceId1, ensemble, eventPeriod);
                    }
                }
            }
        }
    }

    /**
     * Delegates to the forecast times object, handing it every column and size so it can filter
     * rows itself; valid only for non-modifier, non-temporary external forecast groups, as the
     * asserts state.
     */
    @SuppressWarnings("ConstantConditions")
    long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(Period period, TimeStep timeStep, TimeSet timeSet, int moduleInstanceIndex,
            EnsembleMember ensembleMember, @Nullable RowIdSet rowIdSet) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
        assert !timeSeriesGroup.isModifier();
        assert !timeSeriesGroup.getTimeSeriesType().isTemporary();
        return externalForecastTimes.getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(period,
                timeStep, timeSet, moduleInstanceIndex, ensembleMember, rowIdSet, systemActivityDescriptors, periods, moduleInstanceIndices, ensembleMembers, rowIds, size);
    }

    /**
     * Drops every row whose id lies in minId..maxId and is in removeRowIds, keeping the others in
     * their original order by compacting in place; returns whether any row was dropped. Capacity
     * and single forms are unchanged.
     */
    boolean removeRowIds(RowIdSet removeRowIds, final long minId, final long maxId) {
        assert lock.isHeldByCurrentThread();
        long[] rowIdArray = this.rowIds;
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;

        Ensemble[] ensembleMemberLists = this.ensembleMembers;
        Period[] periodArray = this.periods;
        ExternalForecastTimes timesExternalForecastTimes = this.externalForecastTimes;
        SystemActivityDescriptor[] systemActivityDescriptorArray = this.systemActivityDescriptors;
        int length = this.size;
        int last = 0;
        for (int i = 0; i < length; i++) {
            long rowId = rowIdArray[i];
            // The cheap range test comes first so most ids outside the set's bounds skip the set
            // lookup.
            boolean isRemove = minId <= rowId && rowId <= maxId && removeRowIds.contains(rowId);
            if (!isRemove) {
                // Until the first dropped row, slots already sit where they belong and nothing is
                // copied.
                if (i != last) {
                    rowIdArray[last] = rowId;
                    // Single-form columns need no copying since slot 0 stands for every row.
                    if (!isSingleIndex)
                        moduleInstanceIndexArray[last] = moduleInstanceIndexArray[i];
                    if (ensembleMemberLists != null && ensembleMemberLists.length != 1)
                        ensembleMemberLists[last] = ensembleMemberLists[i];
                    Period eventPeriod = periodArray[i];
                    periodArray[last] = eventPeriod;
                    // The forecast time is moved by reading slot i and writing slot last; since
                    // last is below i and slot last was already read, no value is lost.
                    if (timesExternalForecastTimes != null)
                        timesExternalForecastTimes.set(last, eventPeriod, timesExternalForecastTimes.get(i, eventPeriod));
                    if (systemActivityDescriptorArray != null)
                        systemActivityDescriptorArray[last] = systemActivityDescriptorArray[i];
                }
                last++;
            }
        }
        boolean changed = size != last;
        size = last;
        return changed;
    }

    /**
     * Keeps only rows whose id lies in minId..maxId and is found in retainRowIds, compacting in
     * place; returns whether any row was dropped.
     */
    boolean retainRowIds(RowIdSet retainRowIds, final long minId, final long maxId) {

        assert lock.isHeldByCurrentThread();
        long[] rowIdArray = this.rowIds;
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;

        Ensemble[] ensembleMemberLists = this.ensembleMembers;
        Period[] periodArray = this.periods;
        ExternalForecastTimes timesExternalForecastTimes = this.externalForecastTimes;
        SystemActivityDescriptor[] systemActivityDescriptorArray = this.systemActivityDescriptors;
        int length = this.size;
        int last = 0;
        for (int i = 0; i < length; i++) {
            long rowId = rowIdArray[i];
            // remove both tests and takes the id out of the set, so after the call the set keeps
            // only ids in range that this index did not match, plus those outside minId..maxId.
            boolean isRequired = minId <= rowId && rowId <= maxId && retainRowIds.remove(rowId);
            if (isRequired) {
                if (i != last) {
                    rowIdArray[last] = rowId;
                    if (!isSingleIndex)
                        moduleInstanceIndexArray[last] = moduleInstanceIndexArray[i];
                    if (ensembleMemberLists != null && ensembleMemberLists.length != 1)
                        ensembleMemberLists[last] = ensembleMemberLists[i];
                    Period eventPeriod = periodArray[i];
                    periodArray[last] = eventPeriod;
                    if (timesExternalForecastTimes != null)
                        timesExternalForecastTimes.set(last, eventPeriod, timesExternalForecastTimes.get(i, eventPeriod));
                    if (systemActivityDescriptorArray != null)
                        systemActivityDescriptorArray[last] = systemActivityDescriptorArray[i];
                }
                last++;
            }
        }

        boolean changed = size != last;
        size = last;
        return changed;
    }

    /**
     * Drops the rows whose descriptor is the same instance as tmpSystemActivityDescriptor and
     * whose module instance index is in removeLocalIds; every other row is kept. The descriptor
     * column must exist.
     */
    boolean removeTemporary(SystemActivityDescriptor tmpSystemActivityDescriptor, IntSet removeLocalIds) {
        assert lock.isHeldByCurrentThread();
        long[] rowIdArray = this.rowIds;
        short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;

        Ensemble[] ensembleMemberLists = this.ensembleMembers;
        Period[] periodArray = this.periods;
        ExternalForecastTimes timesExternalForecastTimes = this.externalForecastTimes;
        SystemActivityDescriptor[] systemActivityDescriptorArray = this.systemActivityDescriptors;
        boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;

        // With no module instance column every row counts as index 0, so removeLocalIds containing
        // 0 selects all rows of a non-module-instance group.
        int moduleInstanceIndex = moduleInstanceIndexArray == null ? 0 : moduleInstanceIndexArray[0] & 0xffff;
        int length = this.size;
        int last = 0;
        for (int i = 0; i < length; i++) {
            if (!isSingleIndex) moduleInstanceIndex = moduleInstanceIndexArray[i] & 0xffff;
            // The descriptor column is read without a null check, so it must exist for this group.
            SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptorArray[i];
            // The descriptor is matched by identity, not equals.
            boolean isKept = !(systemActivityDescriptor == tmpSystemActivityDescriptor && removeLocalIds.contains(moduleInstanceIndex));
            if (isKept) {
                if (i != last) {
                    rowIdArray[last] = rowIdArray[i];
                    if (!isSingleIndex)
                        moduleInstanceIndexArray[last] = moduleInstanceIndexArray[i];
                    if (!isSingleEnsemble)
                        ensembleMemberLists[last] = ensembleMemberLists[i];
                    Period eventPeriod = periodArray[i];
                    periodArray[last] = eventPeriod;
                    if (timesExternalForecastTimes != null)
                        timesExternalForecastTimes.set(last, eventPeriod, timesExternalForecastTimes.get(i, eventPeriod));
                    systemActivityDescriptorArray[last] = systemActivityDescriptorArray[i];
                }
                last++;
            }
        }
        boolean changed = size != last;
        size = last;
        return changed;
    }

    /**
     * Adds the id of every used slot to rowIdSet.
     */
    void scan(RowIdSet rowIdSet) {
        assert lock.isHeldByCurrentThread();
        long[] array = this.rowIds;
        for (int i = 0, size = this.size; i < size; i++)
            rowIdSet.add(array[i]);
    }

    /**
     * Adds every row to rowIdList with its group, resolved module instance id (null without a
     * module instance column), ensemble (Ensemble.ONLY_MAIN without an ensemble column) and
     * period.
     */
    void scan(final ModuleInstanceIds moduleInstanceIds, final RowIdList rowIdList) {
        assert lock.isHeldByCurrentThread();
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final Period[] periods = this.periods;
        long[] rowIds = this.rowIds;
        final TimeSeriesGroup timeSeries = this.timeSeriesGroup;
        boolean isSingleIndex = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
        boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        Ensemble ensemble = ensembleMemberLists == null ? Ensemble.ONLY_MAIN : ensembleMemberLists[0];
        for (int i = 0, size = this.size; i < size; i++) {
            if (!isSingleIndex) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
            if (!isSingleEnsemble) ensemble = ensembleMemberLists[i];
            rowIdList.add(rowIds[i], timeSeries, moduleInstanceId, ensemble, periods[i]);
        }
    }

    /**
     * Like the unfiltered scan, but adds only rows whose id lies in minId..maxId and is in
     * rowIdSet.
     */
    void scan(final RowIdSet rowIdSet, final long minId, final long maxId, final ModuleInstanceIds moduleInstanceIds,
            final RowIdList rowIdList) {
        assert lock.isHeldByCurrentThread();
        if (size == 0)
            return;
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final Period[] periodArray = this.periods;
        final long[] idArray = this.rowIds;
        final TimeSeriesGroup timeSeries1 = this.timeSeriesGroup;
        final boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;
        String moduleInstanceId1 = moduleInstanceIndexArray == null ? null : moduleInstanceIds.get(moduleInstanceIndexArray[0] & 0xffff);
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        Ensemble ensemble = ensembleMemberLists == null ? Ensemble.ONLY_MAIN : ensembleMemberLists[0];
        for (int i = 0, size = this.size; i < size; i++) {
            long id = idArray[i];
            if (id >= minId && id <= maxId && rowIdSet.contains(id)) {
                if (!isSingleIndex) moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndexArray[i] & 0xffff);
                if (!isSingleEnsemble) ensemble = ensembleMemberLists[i];
                rowIdList.add(id, timeSeries1, moduleInstanceId1, ensemble, periodArray[i]);
            }
        }
    }

    /**
     * Adds to rowIdList the rows that match the queries queries[first..first+count). Values shared
     * by all those queries, when present, narrow the scan first; then a type-specific loop applies
     * the remaining filters. Returns at once when the shared module instance id is unknown to
     * moduleInstanceIds, not used for this group's type, or differs from a single-form index's id.
     */
    void scan(final TimeSeriesQuery[] queries, final int first, final int count, final ModuleInstanceIds moduleInstanceIds,
            final RowIdList rowIdList) {
        assert lock.isHeldByCurrentThread();
        String commonModuleInstanceId = TimeSeriesQuery.getCommonModuleInstanceId(queries, first, count);
        if (commonModuleInstanceId != null) {
            int index = moduleInstanceIds.indexOf(commonModuleInstanceId);
            if (index == -1)
                return;
            if (!moduleInstanceIds.containsType(index, timeSeriesGroup.getTimeSeriesType()))
                return;
        }
        // The member filter is only taken for ensemble groups; for others it stays null and no row
        // is filtered by member.
        EnsembleMember commonEnsembleMember = timeSeriesGroup.isEnsemble()
                ? TimeSeriesQuery.getCommonEnsembleMember(queries, first, count) : null;
        Period commonPeriod = TimeSeriesQuery.getCommonPeriod(queries, first, count);
        // A single query must always give a common period; only several queries may lack one.
        assert commonPeriod != null || count > 1;
        assert periods != null;
        assert rowIds != null;

        // get defining fields
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        boolean isSingleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
        if (isSingleModuleInstance && commonModuleInstanceId != null && !TextUtils.internEquals(moduleInstanceId, commonModuleInstanceId))
            return;

        // With more than one query the shared values only narrow the scan, so each remaining row
        // must also pass TimeSeriesQuery.contains over the query range; with one query that check
        // is skipped.
        final boolean canHavePeriodStructure = count > 1;
        final boolean isSingleEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];

        // select scan method
        if (timeSeriesType.isExternalHistoricalOrEvent() || timeSeriesGroup.isModifier())
            scanExternalHistoricalOrEventOrModifier(queries, first, count, moduleInstanceIds, rowIdList, commonPeriod, isSingleModuleInstance,
                    moduleInstanceId, commonModuleInstanceId, isSingleEnsemble, ensemble, commonEnsembleMember, canHavePeriodStructure);
        else if (timeSeriesType.hasExternalForecastTime())
            scanExternalForecast(queries, first, count, moduleInstanceIds, rowIdList, timeSeriesType, commonPeriod, isSingleModuleInstance,
                    moduleInstanceId, commonModuleInstanceId, isSingleEnsemble, ensemble, commonEnsembleMember, canHavePeriodStructure);
        else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL)
            scanSimulatedHistorical(queries, first, count, moduleInstanceIds, rowIdList, commonPeriod, isSingleModuleInstance,
                    moduleInstanceId, commonModuleInstanceId, isSingleEnsemble, ensemble, commonEnsembleMember, canHavePeriodStructure);
        else
            scanSimulatedForecastOrTemporary(queries, first, count, moduleInstanceIds, rowIdList, timeSeriesType, commonPeriod,
                    isSingleModuleInstance, moduleInstanceId, commonModuleInstanceId, isSingleEnsemble, ensemble, commonEnsembleMember,
                    canHavePeriodStructure);
    }

    /**
     * Row loop for external historical, event and modifier groups: filters by shared period
     * overlap, shared module instance id and shared ensemble member, then by the per-query check
     * when there are several queries.
     */
    private void scanExternalHistoricalOrEventOrModifier(final TimeSeriesQuery[] queries, final int first, final int count,
            final ModuleInstanceIds moduleInstanceIds, final RowIdList rowIdList, @Nullable final Period commonPeriod,
            final boolean isSingleModuleInstance, String moduleInstanceId, @Nullable final String commonModuleInstanceId,
            final boolean isSingleEnsemble, Ensemble ensemble, @Nullable final EnsembleMember commonEnsembleMember, final boolean canHavePeriodStructure) {
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        long[] rowIds = this.rowIds;
        for (int i = 0, size = this.size; i < size; i++) {
            final Period period = periods[i];

            if (commonPeriod == null || commonPeriod.isAnyTimeCommon(period)) { // period filter or scan all
                // In single form moduleInstanceId already holds slot 0's id, passed in by scan,
                // and is not looked up again.
                if (!isSingleModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);

                if (commonModuleInstanceId == null || TextUtils.internEquals(commonModuleInstanceId, moduleInstanceId)) { // id filter or scan all

                    if (!isSingleEnsemble) ensemble = ensembleMembers[i];

                    if (commonEnsembleMember == null || ensemble.contains(commonEnsembleMember))
                        if (!canHavePeriodStructure || TimeSeriesQuery.contains(queries, first, count, moduleInstanceId, ensemble, period,
                                timeSeriesGroup))
                            rowIdList.add(rowIds[i], timeSeriesGroup, moduleInstanceId, ensemble, period);
                }
            }
        }
    }

    /**
     * Row loop for external forecast groups; on top of the common filters it matches the shared
     * external forecast time and the shared descriptor.
     */
    private void scanExternalForecast(final TimeSeriesQuery[] queries, final int first, final int count, final ModuleInstanceIds moduleInstanceIds,
            final RowIdList rowIdList, final TimeSeriesType timeSeriesType, @Nullable final Period commonPeriod,
            final boolean isSingleModuleInstance, String moduleInstanceId, @Nullable final String commonModuleInstanceId,
            final boolean isSingleEnsemble, Ensemble ensemble, @Nullable final EnsembleMember commonEnsembleMember, final boolean canHavePeriodStructure) {
        // Long.MIN_VALUE from this call means the queries share no time, and then every forecast
        // time passes.
        long externalForecastTime = TimeSeriesQuery.getCommonExternalForecastTime(queries, first, count);
        SystemActivityDescriptor systemActivityDescriptor = TimeSeriesQuery.getCommonSystemActivityDescriptor(queries, first, count);
        // For temporary external forecast groups a shared descriptor of NONE switches off the
        // per-row descriptor test below.
        final boolean ignoreImportForecastRunUnknown = systemActivityDescriptor == SystemActivityDescriptor.NONE && timeSeriesType == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        final long[] rowIds = this.rowIds;
        final ExternalForecastTimes timesExternalForecastTimes = this.externalForecastTimes;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        for (int i = 0, size = this.size; i < size; i++) {
            final Period period = periods[i];

            if (commonPeriod == null || commonPeriod.isAnyTimeCommon(period)) { // period filter or scan all
                if (!isSingleModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);

                if (commonModuleInstanceId == null || TextUtils.internEquals(commonModuleInstanceId, moduleInstanceId)) { // id filter or scan all

                    // The row's descriptor is used unless the NONE case above applies; the type
                    // test repeats the condition already built into that flag, so it reduces to
                    // !ignoreImportForecastRunUnknown.
                    SystemActivityDescriptor systemActivityDescriptor1 = systemActivityDescriptors != null &&
                            (!ignoreImportForecastRunUnknown || timeSeriesType != TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING)
                            ? systemActivityDescriptors[i]
                            : null;
                    // Rows are skipped only when both the row and the queries name a descriptor
                    // and they are different instances.
                    if (systemActivityDescriptor1 != null && systemActivityDescriptor != null && systemActivityDescriptor != systemActivityDescriptor1)
                        continue;

                    //noinspection ObjectEquality
                    long time = timesExternalForecastTimes.get(i, period);
                    if (externalForecastTime == Long.MIN_VALUE || time == externalForecastTime) {
                        if (!isSingleEnsemble) ensemble = ensembleMembers[i];

                        if (commonEnsembleMember == null || ensemble.contains(commonEnsembleMember))
                            if (!canHavePeriodStructure || TimeSeriesQuery.contains(queries, first, count, moduleInstanceId, ensemble, period,
                                    time, systemActivityDescriptor1))
                                rowIdList.add(rowIds[i], timeSeriesGroup, moduleInstanceId, ensemble, period);
                    }
                }
            }
        }
    }

    /**
     * Row loop for simulated historical groups, filtering by the module run chain shared by the
     * queries.
     */
    private void scanSimulatedHistorical(final TimeSeriesQuery[] queries, final int first, final int count, final ModuleInstanceIds moduleInstanceIds,
            final RowIdList rowIdList, @Nullable final Period commonPeriod, final boolean isSingleModuleInstance, String moduleInstanceId,
            @Nullable final String commonModuleInstanceId, final boolean isSingleEnsemble, Ensemble ensemble,
            @Nullable final EnsembleMember commonEnsembleMember, final boolean canHavePeriodStructure) {
        final ModuleRunChain requiredModuleRunChain = TimeSeriesQuery.getCommonModuleRunChain(queries, first, count);
        assert requiredModuleRunChain != null || count > 1;
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Period[] periods = this.periods;
        final long[] rowIds = this.rowIds;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        for (int i = 0, size = this.size; i < size; i++) {
            final Period period = periods[i];

            if (commonPeriod == null || commonPeriod.isAnyTimeCommon(period)) { // period filter or scan all
                if (!isSingleModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);

                if (commonModuleInstanceId == null || TextUtils.internEquals(commonModuleInstanceId, moduleInstanceId)) { // id filter or scan all

                    // The descriptor column is read without a null check, so simulated historical
                    // groups must have it.
                    SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors[i];
                    // Rows whose descriptor comes from the archive are kept whatever the chain; a
                    // null or none chain keeps every row.
                    if (!systemActivityDescriptor.getType().isFromArchive() // keep all where module runs are from archive
                            && requiredModuleRunChain != null && !requiredModuleRunChain.isNone()
                            && !requiredModuleRunChain.contains(systemActivityDescriptor))
                        continue; // skip unwanted module runs

                    if (!isSingleEnsemble) ensemble = ensembleMembers[i];
                    if (commonEnsembleMember == null || ensemble.contains(commonEnsembleMember))
                        if (!canHavePeriodStructure || TimeSeriesQuery.contains(queries, first, count, moduleInstanceId, ensemble, period,
                                systemActivityDescriptor, TimeSeriesType.SIMULATED_HISTORICAL))
                            rowIdList.add(rowIds[i], timeSeriesGroup, moduleInstanceId, ensemble, period);
                }
            }
        }
    }

    /**
     * Row loop for simulated forecasting and temporary groups, matching the descriptor shared by
     * the queries by identity.
     */
    private void scanSimulatedForecastOrTemporary(final TimeSeriesQuery[] queries, final int first, final int count,
            final ModuleInstanceIds moduleInstanceIds, final RowIdList rowIdList, final TimeSeriesType timeSeriesType,
            @Nullable final Period commonPeriod, final boolean isSingleModuleInstance, String moduleInstanceId,
            @Nullable final String commonModuleInstanceId, final boolean isSingleEnsemble, Ensemble ensemble,
            @Nullable final EnsembleMember commonEnsembleMember, final boolean canHavePeriodStructure) {
        assert timeSeriesType.isSimulatedForecastingOrTemporary();
        SystemActivityDescriptor systemActivityDescriptor = TimeSeriesQuery.getCommonSystemActivityDescriptor(queries, first, count);
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Period[] periods = this.periods;
        final long[] rowIds = this.rowIds;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        for (int i = 0, size = this.size; i < size; i++) {
            final Period period = periods[i];

            if (commonPeriod == null || commonPeriod.isAnyTimeCommon(period)) { // period filter or scan all
                if (!isSingleModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);

                if (commonModuleInstanceId == null || TextUtils.internEquals(commonModuleInstanceId, moduleInstanceId)) { // id filter or scan all

                    SystemActivityDescriptor systemActivityDescriptor1 = systemActivityDescriptors == null ? null : systemActivityDescriptors[i];
                    // The row passes when either side has no descriptor, or both name the same
                    // instance.
                    if (systemActivityDescriptor == null || systemActivityDescriptor1 == null
                            || systemActivityDescriptor1 == systemActivityDescriptor) {

                        if (!isSingleEnsemble) ensemble = ensembleMembers[i];
                        if (commonEnsembleMember == null || ensemble.contains(commonEnsembleMember))
                            if (!canHavePeriodStructure || TimeSeriesQuery.contains(queries, first, count, moduleInstanceId, ensemble, period,
                                    systemActivityDescriptor1, timeSeriesType))
                                rowIdList.add(rowIds[i], timeSeriesGroup, moduleInstanceId, ensemble, period);
                    }
                }
            }
        }
    }

    /**
     * Adds at most one row: the highest slot matching queries[0..count) for external forecast,
     * simulated historical, or simulated forecasting and temporary groups; other types add
     * nothing. Unlike scan, the per-query check is applied even for a single query.
     */
    void scanLast(final TimeSeriesQuery[] queries, final int count, final ModuleInstanceIds moduleInstanceIds, final RowIdList rowIdList) {
        assert lock.isHeldByCurrentThread();
        final TimeSeriesGroup timeSeries = this.timeSeriesGroup;
        Period commonPeriod = TimeSeriesQuery.getCommonPeriod(queries, 0, count);
        assert commonPeriod != null || count > 1;

        // get defining fields
        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final Ensemble[] ensembleMembers = this.ensembleMembers;
        final Period[] periods = this.periods;
        final long[] rowIds = this.rowIds;
        final ExternalForecastTimes timesExternalForecastTimes = this.externalForecastTimes;
        final SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        assert periods != null;
        assert rowIds != null;

        // select scan method
        TimeSeriesType timeSeriesType = timeSeries.getTimeSeriesType();
        boolean isSingleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
        boolean isSingleEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];
        //noinspection StatementWithEmptyBody
        if (timeSeriesType.hasExternalForecastTime()) {
            long externalForecastTime = TimeSeriesQuery.getCommonExternalForecastTime(queries, 0, count);
            SystemActivityDescriptor systemActivityDescriptor = TimeSeriesQuery.getCommonSystemActivityDescriptor(queries, 0, count);
            // Walks from the newest slot down, so the first match found is the last one put.
            for (int i = size - 1; i >= 0; i--) {
                final Period period = periods[i];

                if (commonPeriod == null || commonPeriod.isAnyTimeCommon(period)) { // period filter or scan all

                    //noinspection ObjectEquality
                    long time = timesExternalForecastTimes.get(i, period);
                    if (externalForecastTime == Long.MIN_VALUE || time == externalForecastTime) {

                        SystemActivityDescriptor systemActivityDescriptor1 = systemActivityDescriptors == null ? null : systemActivityDescriptors[i];
                        if (systemActivityDescriptor == null || systemActivityDescriptor1 == null
                                || systemActivityDescriptor1 == systemActivityDescriptor) {

                            if (!isSingleModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
                            if (!isSingleEnsemble) ensemble = ensembleMembers[i];

                            if (TimeSeriesQuery.contains(queries, 0, count, moduleInstanceId, ensemble, period, time, systemActivityDescriptor1)) {
                                rowIdList.add(rowIds[i], timeSeries, moduleInstanceId, ensemble, period);
                                // Returning here keeps rowIdList to one entry from this index.
                                return;
                            }
                        }
                    }
                }
            }
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            // A null or none chain keeps every row in this branch.
            final ModuleRunChain requiredModuleRunChain = TimeSeriesQuery.getCommonModuleRunChain(queries, 0, count);
            assert requiredModuleRunChain != null || count > 1;
            for (int i = size - 1; i >= 0; i--) {
                final Period period = periods[i];

                if (commonPeriod == null || commonPeriod.isAnyTimeCommon(period)) { // period filter or scan all

                    // The descriptor column is read without a null check in both simulated
                    // branches.
                    SystemActivityDescriptor systemActivityDescriptor1 = systemActivityDescriptors[i];
                    if (requiredModuleRunChain == null || requiredModuleRunChain.isNone() || requiredModuleRunChain.contains(systemActivityDescriptor1)) {

                        if (!isSingleModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
                        if (!isSingleEnsemble) ensemble = ensembleMembers[i];

                        if (TimeSeriesQuery.contains(queries, 0, count, moduleInstanceId, ensemble, period, systemActivityDescriptor1, TimeSeriesType.SIMULATED_HISTORICAL)) {
                            rowIdList.add(rowIds[i], timeSeries, moduleInstanceId, ensemble, period);
                            return;
                        }
                    }
                }
            }
        } else if (timeSeriesType.isSimulatedForecastingOrTemporary()) {
            SystemActivityDescriptor systemActivityDescriptor = TimeSeriesQuery.getCommonSystemActivityDescriptor(queries, 0, count);
            for (int i = size - 1; i >= 0; i--) {
                final Period period = periods[i];

                if (commonPeriod == null || commonPeriod.isAnyTimeCommon(period)) { // period filter or scan all

                    SystemActivityDescriptor systemActivityDescriptor1 = systemActivityDescriptors[i];
                    if (systemActivityDescriptor == null || systemActivityDescriptor1 == null
                            || systemActivityDescriptor1 == systemActivityDescriptor) {
                        if (!isSingleModuleInstance) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
                        if (!isSingleEnsemble) ensemble = ensembleMembers[i];

                        if (TimeSeriesQuery.contains(queries, 0, count, moduleInstanceId, ensemble, period, systemActivityDescriptor1,
                                timeSeriesType)) {
                            rowIdList.add(rowIds[i], timeSeries, moduleInstanceId, ensemble, period);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the id of the newest row with the given module instance id and an ensemble equal to
     * ensemble by fastEquals, or -1 when the index is empty or nothing matches.
     */
    long getLastRowId(final String moduleInstanceId, Ensemble ensemble, final ModuleInstanceIds moduleInstanceIds) {
        assert lock.isHeldByCurrentThread();
        if (size == 0)
            return -1;
        // Without module instance and ensemble columns all rows are alike, so the last slot
        // answers directly.
        if (!timeSeriesGroup.isModuleInstance() && !timeSeriesGroup.isEnsemble())
            return rowIds[size - 1];

        final short[] moduleInstanceIndices = this.moduleInstanceIndices;
        boolean isSingleIndex = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId1 = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        // A single-form ensemble that differs rules out every row before the loop.
        if (isSingleEnsemble && ensembleMemberLists != null && !ensembleMemberLists[0].fastEquals(ensemble))
            return -1;
        for (int i = size - 1; i >= 0; i--) {
            if (!isSingleIndex) moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
            //noinspection ObjectEquality
            if (TextUtils.internEquals(moduleInstanceId1, moduleInstanceId)) {
                if (isSingleEnsemble || ensembleMemberLists[i].fastEquals(ensemble))
                    return rowIds[i];
            }
        }
        return -1;
    }

    /**
     * Returns the id stored at slot index; the caller keeps index below size.
     */
    long getRowId(final int index) {
        assert lock.isHeldByCurrentThread();
        return rowIds[index];
    }

    /**
     * Gives the unsigned module instance index of a slot, using slot 0 in single form; the column
     * must exist, so this is only for module instance groups.
     */
    int getModuleInstanceIndex(final int index) {
        assert lock.isHeldByCurrentThread();
        final short[] indices = this.moduleInstanceIndices;
        return indices.length == 1 ? indices[0] & 0xffff : indices[index] & 0xffff;
    }

    /**
     * Replaces an id in place, searching from the newest slot; the id must be present, which only
     * the assert checks.
     */
    void replaceRowId(final long oldRowId, final long newRowId) {
        assert lock.isHeldByCurrentThread();
        int index = LongArrayUtils.lastIndexOf(rowIds, 0, size, oldRowId);
        assert index != -1;
        rowIds[index] = newRowId;
    }

    /**
     * For each row whose id lies in minId..maxId and is in rowIdSet, adds one key per group member
     * and per ensemble member, using the row's module instance id.
     */
    void findTimeSeriesKeys(final RowIdSet rowIdSet, final long minId, final long maxId, final ModuleInstanceIds moduleInstanceIds,
            final TimeSeriesKeys result) {
        assert lock.isHeldByCurrentThread();
        final long[] idArray = this.rowIds;
        final TimeSeriesGroup timeSeries1 = this.timeSeriesGroup;
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        final boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;
        String moduleInstanceId1 = moduleInstanceIndexArray == null ? null : moduleInstanceIds.get(moduleInstanceIndexArray[0] & 0xffff);
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        Ensemble ensemble = ensembleMemberLists == null ? Ensemble.ONLY_MAIN : ensembleMemberLists[0];
        for (int i = 0, size = this.size; i < size; i++) {
            long id = idArray[i];
            if (id >= minId && id <= maxId && rowIdSet.contains(id)) {
                if (!isSingleIndex) moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndexArray[i] & 0xffff);
                if (!isSingleEnsemble) ensemble = ensembleMemberLists[i];
                // Example: a row with a 3-member ensemble in a group of 2 adds 6 keys.
                for (int i1 = 0, size1 = ensemble.size(); i1 < size1; i1++)
                    for (int j = 0, count = timeSeries1.size(); j < count; j++)
                        result.add(timeSeries1.get(j), moduleInstanceId1, ensemble.get(i1));
            }
        }
    }

    /**
     * Passes to consumer the ensemble of each row whose id is in range and in rowIdSet; nothing
     * for non-ensemble groups.
     */
    @SuppressWarnings("redundant")
    void findEnsembleMembers(final RowIdSet rowIdSet, final long minId, final long maxId, final Consumer<Ensemble, Error> consumer) {
        assert lock.isHeldByCurrentThread();
        if (!timeSeriesGroup.isEnsemble())
            return;
        final long[] idArray = this.rowIds;
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        Ensemble ensemble = ensembleMemberLists == null ? Ensemble.ONLY_MAIN : ensembleMemberLists[0];
        for (int i = 0, size = this.size; i < size; i++) {
            long id = idArray[i];
            if (id >= minId && id <= maxId && rowIdSet.contains(id)) {
                // In single form every row has the same ensemble, so it is passed once at the
                // first match and the scan stops; otherwise the same ensemble may be passed once
                // per matching row.
                if (isSingleEnsemble) {
                    consumer.accept(ensemble);
                    return;
                }
                ensemble = ensembleMemberLists[i];
                consumer.accept(ensemble);
            }
        }
    }

    /**
     * Joins the periods of the rows with the given module instance index whose ensemble contains
     * ensembleMember and, when rowIdSet is given, whose id passes RowIdSet.contains with
     * minId..maxId; returns Period.NEVER when nothing matches.
     */
    Period getMaxPeriod(EnsembleMember ensembleMember, int moduleInstanceIndex, @Nullable RowIdSet rowIdSet, long minId, long maxId) {
        assert lock.isHeldByCurrentThread();
        if (size == 0)
            return Period.NEVER;
        boolean isSingleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        short[] moduleInstanceIndices1 = this.moduleInstanceIndices;
        Ensemble[] ensembleMembers = this.ensembleMembers;
        long[] array = this.rowIds;
        // Without a module instance column every row counts as index -1, so only a request for -1
        // can match.
        int index = moduleInstanceIndices == null ? -1 : moduleInstanceIndices1[0] & 0xffff;
        if (isSingleModuleInstance && moduleInstanceIndex != index)
            return Period.NEVER;
        final boolean isSingleEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        if (isSingleEnsemble && ensembleMembers != null && !ensembleMembers[0].contains(ensembleMember))
            return Period.NEVER;
        // Period.NEVER is the start value and each matching period is folded in with join.
        Period period = Period.NEVER;
        final Period[] periodArray = this.periods;
        for (int i = 0, size = this.size; i < size; i++) {
            if (!isSingleModuleInstance) index = moduleInstanceIndices1[i] & 0xffff;
            if (moduleInstanceIndex == index)
                if (isSingleEnsemble || ensembleMembers[i].contains(ensembleMember))
                    if (rowIdSet == null || RowIdSet.contains(rowIdSet, minId, maxId, array[i]))
                        period = period.join(periodArray[i]);
        }
        return period;
    }

    /**
     * Delegates to the forecast times object, passing the columns, size and row filter; valid only
     * for non-modifier, non-temporary external forecast groups.
     */
    @SuppressWarnings("redundant")
    void findExternalForecastTimeNonWhatIfNonModifierNonTemporary(TimeSet timeSet, int moduleInstanceIndex,
            EnsembleMember ensembleMember, RowIdSet rowIdSet, long minId, long maxId,
            LongConsumer<Error> consumer) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
        assert !timeSeriesGroup.isModifier();
        assert !timeSeriesGroup.getTimeSeriesType().isTemporary();
        externalForecastTimes.findsExternalForecastTimeNonWhatIfNonModifierNonTemporary(timeSet, moduleInstanceIndex, ensembleMember,
                systemActivityDescriptors, periods, moduleInstanceIndices, ensembleMembers, rowIds, size, rowIdSet, minId, maxId, consumer);
    }

    /**
     * Passes to consumer the descriptor of every simulated row with the given module instance
     * index, an ensemble containing ensembleMember, and an id that passes the optional row filter;
     * a descriptor may be passed several times.
     */
    @SuppressWarnings("redundant")
    void findSystemActivityDescriptors(int moduleInstanceIndex, EnsembleMember ensembleMember, @Nullable RowIdSet rowIdSet, long minId, long maxId,
            Consumer<SystemActivityDescriptor, Error> consumer) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.getTimeSeriesType().isSimulated();
        if (size == 0)
            return;
        boolean isSingleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        short[] moduleInstanceIndices = this.moduleInstanceIndices;
        Ensemble[] ensembleMembers = this.ensembleMembers;
        long[] array = this.rowIds;
        // Without a module instance column the rows count as index -1, as in getMaxPeriod.
        int index = moduleInstanceIndices == null ? -1 : moduleInstanceIndices[0] & 0xffff;
        if (isSingleModuleInstance && moduleInstanceIndex != index)
            return;
        SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        final boolean isSingleEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        if (isSingleEnsemble && ensembleMembers != null && !ensembleMembers[0].contains(ensembleMember))
            return;
        for (int i = 0, size = this.size; i < size; i++) {
            if (!isSingleModuleInstance) index = moduleInstanceIndices[i] & 0xffff;
            if (moduleInstanceIndex == index)
                if (isSingleEnsemble || ensembleMembers[i].contains(ensembleMember))
                    if (rowIdSet == null || RowIdSet.contains(rowIdSet, minId, maxId, array[i]))
                        consumer.accept(systemActivityDescriptors[i]);
        }
    }

    /**
     * Registers every row in forecastCounter once per parameter id of the group, keyed by
     * parameter, module instance index (-1 without the column), ensemble id, time step, type and
     * value type.
     */
    @SuppressWarnings("ConstantConditions")
    void countForecasts(ForecastCounter forecastCounter) {
        assert lock.isHeldByCurrentThread();
        TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        TimeSeriesValueType timeSeriesValueType = timeSeriesGroup.getValueType();

        short[] moduleInstanceIndices = this.moduleInstanceIndices;
        Ensemble[] ensembleMembers = this.ensembleMembers;
        final boolean isSingleModuleInstance = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        SystemActivityDescriptor[] systemActivityDescriptors = this.systemActivityDescriptors;
        int moduleInstanceIndex = moduleInstanceIndices == null ? -1 : moduleInstanceIndices[0] & 0xffff;
        final CharSequence parameterIds = timeSeriesGroup.getParameterIdSequence();
        final boolean isSingleEnsemble = ensembleMembers == null || ensembleMembers.length == 1;
        Ensemble ensemble = ensembleMembers == null ? Ensemble.ONLY_MAIN : ensembleMembers[0];
        ExternalForecastTimes externalForecastTimes = this.externalForecastTimes;
        Period[] periods = this.periods;
        TimeStep timeStep = timeSeriesGroup.getTimeStep();

        for (int i = 0, size = this.size; i < size; i++) {
            if (!isSingleModuleInstance) moduleInstanceIndex = moduleInstanceIndices[i] & 0xffff;
            if (!isSingleEnsemble) ensemble = ensembleMembers[i];

            for (int j = 0, l = IdSequence.size(parameterIds); j < l; j++) {
                ForecastCounter.Forecasts forecasts = forecastCounter.addIfAbsent(IdSequence.get(parameterIds, j).toString(),
                        moduleInstanceIndex, ensemble.getEnsembleId(), timeStep, timeSeriesType, timeSeriesValueType);
                // Groups with an external forecast time record the row's time; all others record
                // its descriptor, so the descriptor column must exist for them.
                if (timeSeriesType.hasExternalForecastTime())
                    forecasts.addExternalForecastTime(externalForecastTimes.get(i, periods[i]));
                else
                    forecasts.addForecastRun(systemActivityDescriptors[i]);
            }
        }
    }

    /**
     * Adds the keys the rows stand for: every group member with every ensemble member, per module
     * instance id and ensemble.
     */
    void findTimeSeriesKeys(final ModuleInstanceIds moduleInstanceIds, final TimeSeriesKeys result) {
        assert lock.isHeldByCurrentThread();
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        short[] moduleInstanceIndices = this.moduleInstanceIndices;
        final boolean isSingleIndex = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        String moduleInstanceId = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
        // With one module instance (or none) and no ensemble column, all rows share one key set,
        // added with EnsembleMember.MAIN.
        if (isSingleIndex && ensembleMemberLists == null) {
            for (int i = 0, size = timeSeriesGroup.size(); i < size; i++)
                result.add(timeSeriesGroup.get(i), moduleInstanceId, EnsembleMember.MAIN);
            return;
        }
        //noinspection ReassignedVariable
        String prevModuleInstanceId = null;
        Ensemble ensemble;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        Ensemble prevEnsemble = null;
        ensemble = ensembleMemberLists == null ? Ensemble.ONLY_MAIN : ensembleMemberLists[0];
        for (int i = 0, size = this.size; i < size; i++) {
            if (!isSingleIndex) moduleInstanceId = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
            if (!isSingleEnsemble) ensemble = ensembleMemberLists[i];
            // Keys are added only when the id or ensemble instance differs from the previous row,
            // so runs of equal rows cost one pass. Example: rows (A,e1), (A,e1), (B,e1), (A,e1)
            // add key sets for A, B and A again.
            if (!TextUtils.internEquals(prevModuleInstanceId, moduleInstanceId) || prevEnsemble != ensemble) {
                prevModuleInstanceId = moduleInstanceId;
                prevEnsemble = ensemble;
                assert ensemble != null;
                for (int i1 = 0, size1 = ensemble.size(); i1 < size1; i1++)
                    for (int j = 0, count = timeSeriesGroup.size(); j < count; j++)
                        result.add(timeSeriesGroup.get(j), moduleInstanceId, ensemble.get(i1));
            }
        }
    }

    /**
     * Returns the highest slot whose ensemble contains ensembleMember and whose module instance
     * index is selected by moduleInstanceIndexBits, or -1; only for module instance groups.
     */
    int getLastIndex(final EnsembleMember ensembleMember, final long[] moduleInstanceIndexBits) {
        assert lock.isHeldByCurrentThread();
        if (size == 0)
            return -1;
        assert timeSeriesGroup.isModuleInstance();
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        assert moduleInstanceIndexArray != null;
        boolean isSingleIndex = moduleInstanceIndexArray.length == 1;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        // A one-element moduleInstanceIndexBits holds the wanted index itself, not a bit word;
        // longer arrays are bit sets.
        final int singleBitSetIndex = moduleInstanceIndexBits.length == 1 ? (int) moduleInstanceIndexBits[0] : -1;
        // With both columns in single form the answer is either the last slot or -1.
        if (isSingleIndex && isSingleEnsemble) {
            return isBitSet(singleBitSetIndex, moduleInstanceIndexBits, moduleInstanceIndexArray[0])
                    && (ensembleMemberLists == null || ensembleMemberLists[0].contains(ensembleMember)) ? size - 1 : -1;
        } else if (isSingleIndex && !isBitSet(singleBitSetIndex, moduleInstanceIndexBits, moduleInstanceIndexArray[0])
                || isSingleEnsemble && ensembleMemberLists != null && !ensembleMemberLists[0].contains(ensembleMember)) {
            return -1;
        }
        for (int i = size - 1; i >= 0; i--) {
            if (isSingleEnsemble || ensembleMemberLists[i].contains(ensembleMember)) {
                if (isSingleIndex)
                    return i;
                int moduleInstanceIndex = moduleInstanceIndexArray[i] & 0xffff;
                if (isBitSet(singleBitSetIndex, moduleInstanceIndexBits, moduleInstanceIndex))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Tests whether a module instance index is selected: equality against the single index when
     * one was given, else its bit in the word array. Example: index 70 reads word 70 >> 6 = 1, and
     * 1L << 70 shifts by 70 mod 64 = 6, testing bit 6.
     */
    private static boolean isBitSet(int singleBitSetIndex, long[] moduleInstanceIndexBits, int moduleInstanceIndex) {
        if (singleBitSetIndex != -1)
            return singleBitSetIndex == moduleInstanceIndex;
        return (moduleInstanceIndexBits[moduleInstanceIndex >> 6] & (1L << moduleInstanceIndex)) != 0;
    }

    /**
     * Adds to result the module instance indices, among those selected by moduleInstanceIndexBits,
     * of rows whose ensemble matches ensembleMember, comparing ensemble ids instead of membership
     * when isMemberIdCompare is set.
     */
    void findModuleInstances(final EnsembleMember ensembleMember, boolean isMemberIdCompare,
            final long[] moduleInstanceIndexBits, final IntSet result) {
        assert lock.isHeldByCurrentThread();
        if (size == 0)
            return;
        assert timeSeriesGroup.isModuleInstance();
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        assert moduleInstanceIndexArray != null;
        boolean isSingleIndex = moduleInstanceIndexArray.length == 1;
        final int singleBitSetIndex = moduleInstanceIndexBits.length == 1 ? (int) moduleInstanceIndexBits[0] : -1;
        if (isSingleIndex && !isBitSet(singleBitSetIndex, moduleInstanceIndexBits, moduleInstanceIndexArray[0]))
            return;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        if (isSingleEnsemble && ensembleMemberLists != null && !ensembleContains(ensembleMemberLists[0], ensembleMember, isMemberIdCompare))
            return;
        //noinspection ReassignedVariable
        int lastMatchingIndex = -1;
        for (int i = size - 1; i >= 0; i--) {
            if (isSingleEnsemble || ensembleContains(ensembleMemberLists[i], ensembleMember, isMemberIdCompare)) {
                // In single form every matching row has the same index, so one addition suffices.
                if (isSingleIndex) {
                    result.add(moduleInstanceIndexArray[0]);
                    return;
                } else {
                    int moduleInstanceIndex = moduleInstanceIndexArray[i] & 0xffff;
                    if (isBitSet(singleBitSetIndex, moduleInstanceIndexBits, moduleInstanceIndex)) {
                        if (lastMatchingIndex != moduleInstanceIndex) {
                            result.add(moduleInstanceIndex);
                            lastMatchingIndex = moduleInstanceIndex;
                        }
                    }
                }
            }
        }
    }

    /**
     * Either compares ensemble ids as interned strings or asks the ensemble whether it contains
     * the member.
     */
    private static boolean ensembleContains(Ensemble ensemble, EnsembleMember ensembleMember, boolean isEnsembleIdCompare) {
        return isEnsembleIdCompare ? TextUtils.internEquals(ensemble.getEnsembleId(), ensembleMember.getEnsembleId()) : ensemble.contains(ensembleMember);
    }

    /**
     * Tells whether any row has the given module instance id and an ensemble containing
     * ensembleMember. The assert accepts either this index's lock held by the current thread or
     * the passed lock being locked.
     */
    boolean contains(final ModuleInstanceIds moduleInstanceIds,
            @Nullable String moduleInstanceId,
            final EnsembleMember ensembleMember, final AutoLock lock) {
        assert this.lock.isHeldByCurrentThread() || lock.isLocked();
        if (size == 0)
            return false;
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;
        String moduleInstanceId1 = moduleInstanceIndexArray == null ? null : moduleInstanceIds.get(moduleInstanceIndexArray[0] & 0xffff);
        // A single-form id that differs rules out every row.
        if (isSingleIndex && !TextUtils.internEquals(moduleInstanceId1, moduleInstanceId))
            return false;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        if (isSingleEnsemble && ensembleMemberLists != null && !ensembleMemberLists[0].contains(ensembleMember))
            return false;
        for (int i = 0, size = this.size; i < size; i++) {
            if (!isSingleIndex) moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndexArray[i] & 0xffff);
            //noinspection ObjectEquality
            if (TextUtils.internEquals(moduleInstanceId1, moduleInstanceId)) {
                if (isSingleEnsemble || ensembleMemberLists[i].contains(ensembleMember))
                    return true;
            }
        }
        return false;
    }

    /**
     * Like the member check, but requires an ensemble equal to ensemble by fastEquals.
     */
    boolean contains(final ModuleInstanceIds moduleInstanceIds,
            @Nullable String moduleInstanceId,
            final Ensemble ensemble) {
        assert lock.isHeldByCurrentThread();
        if (size == 0)
            return false;
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;
        String moduleInstanceId1 = moduleInstanceIndexArray == null ? null : moduleInstanceIds.get(moduleInstanceIndexArray[0] & 0xffff);
        if (isSingleIndex && !TextUtils.internEquals(moduleInstanceId1, moduleInstanceId))
            return false;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        if (isSingleEnsemble && ensembleMemberLists != null && !ensembleMemberLists[0].fastEquals(ensemble))
            return false;
        for (int i = 0, size = this.size; i < size; i++) {
            if (!isSingleIndex) moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndexArray[i] & 0xffff);
            //noinspection ObjectEquality
            if (TextUtils.internEquals(moduleInstanceId1, moduleInstanceId)) {
                if (isSingleEnsemble || ensembleMemberLists[i].fastEquals(ensemble))
                    return true;
            }
        }
        return false;
    }

    /**
     * For rows whose period overlaps period, adds keys only for group members at the given
     * location, compared by persistent id.
     */
    void findTimeSeriesKeys(final Location location, final Period period, final ModuleInstanceIds moduleInstanceIds, final TimeSeriesKeys result) {
        assert lock.isHeldByCurrentThread();
        final Period[] periodArray = this.periods;
        final TimeSeriesGroup timeSeries1 = this.timeSeriesGroup;
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        final boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;
        String moduleInstanceId1 = moduleInstanceIndexArray == null ? null : moduleInstanceIds.get(moduleInstanceIndexArray[0] & 0xffff);
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        Ensemble ensemble = ensembleMemberLists == null ? Ensemble.ONLY_MAIN : ensembleMemberLists[0];
        final String locationId = location.getPersistentId();
        for (int i = 0, size = this.size; i < size; i++) {
            if (periodArray[i].isAnyTimeCommon(period)) {
                if (!isSingleIndex) moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndexArray[i] & 0xffff);
                if (!isSingleEnsemble) ensemble = ensembleMemberLists[i];
                for (int i1 = 0, size1 = ensemble.size(); i1 < size1; i1++)
                    for (int j = 0, count = timeSeries1.size(); j < count; j++) {
                        TimeSeriesGroup group = timeSeries1.get(j);
                        if (TextUtils.internEquals(group.getLocationId(), locationId))
                            result.add(group, moduleInstanceId1, ensemble.get(i1));
                    }
            }
        }
    }

    /**
     * Adds keys of the singular group for the rows that pass the module instance, ensemble id,
     * member id and row filters. Returns true only when one wanted module instance index was given
     * and the key is unique, stopping at the first key added; otherwise returns false, even when
     * keys were added.
     */
    @SuppressWarnings("redundant")
    boolean findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, ModuleInstanceIds moduleInstanceIds, @Nullable long[] moduleInstanceIndexBits,
            @Nullable String ensembleId, @Nullable String ensembleMemberId,
            @Nullable RowIdSet rowIdSet, long minId, long maxId, TimeSeriesKeys result) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.isSingular();
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        Ensemble ensemble = ensembleMemberLists == null ? Ensemble.ONLY_MAIN : ensembleMemberLists[0];
        // A single ensemble with another id rules everything out, but only when a member id is
        // also given.
        if (isSingleEnsemble && ensembleMemberId != null && !TextUtils.internEquals(ensembleId, ensemble.getEnsembleId()))
            return false;
        // at most one key can match when there are no ensembles or the ensemble member is fully specified
        final boolean isUniqueKey = ensembleMemberLists == null || ensembleId != null && ensembleMemberId != null;
        // A one-element bits array is read as the wanted index itself, as in getLastIndex.
        final int singleBitSetIndex = moduleInstanceIndexBits != null && moduleInstanceIndexBits.length == 1 ? (int) moduleInstanceIndexBits[0] : -1;
        //noinspection ReassignedVariable
        int lastMatchingIndex = -1;
        String moduleInstanceId1 = null;

        // In single form the row index is checked once and its id resolved once.
        if (isSingleIndex && moduleInstanceIndexArray != null) {
            int moduleInstanceIndex = moduleInstanceIndexArray[0] & 0xffff;
            if (moduleInstanceIndexBits != null && !isBitSet(singleBitSetIndex, moduleInstanceIndexBits, moduleInstanceIndex))
                return false;
            if (singleBitSetIndex != -1 && moduleInstanceIndex != singleBitSetIndex)
                return false;
            moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndex);
        } else if (singleBitSetIndex != -1 && moduleInstanceIndexArray != null && ShortArrayUtils.indexOf(moduleInstanceIndexArray, 0, size, (short) singleBitSetIndex) == -1) {
            return false;
        }

        // With single forms and no row filter the rows need not be visited: the keys follow from
        // slot 0's ensemble alone.
        if (isSingleIndex && isSingleEnsemble && rowIdSet == null) {
            for (int ensembleMemberIndex = 0, count = ensemble.size(); ensembleMemberIndex < count; ensembleMemberIndex++) {
                EnsembleMember ensembleMember = ensemble.get(ensembleMemberIndex);
                //noinspection ObjectEquality
                if (ensembleMemberId == null || TextUtils.internEquals(ensembleMemberId, ensembleMember.getId())) {
                    result.add(timeSeriesGroup, moduleInstanceId1, ensembleMember);
                    if (singleBitSetIndex != -1 && isUniqueKey)
                        return true;
                }
            }
            return false;
        }

        final long[] idArray = this.rowIds;
        for (int i = 0, size = this.size; i < size; i++) {
            if (!isSingleIndex) {
                final int moduleInstanceIndex = moduleInstanceIndexArray[i] & 0xffff;
                if ((singleBitSetIndex != -1 && moduleInstanceIndex != singleBitSetIndex) ||
                        (moduleInstanceIndexBits != null && !isBitSet(singleBitSetIndex, moduleInstanceIndexBits, moduleInstanceIndex)))
                    continue;
                // The id is looked up again only when the row's index differs from the one last
                // resolved.
                if (moduleInstanceId1 == null || lastMatchingIndex != moduleInstanceIndex) {
                    lastMatchingIndex = moduleInstanceIndex;
                    moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndex);
                }
            }
            if (rowIdSet == null || RowIdSet.contains(rowIdSet, minId, maxId, idArray[i])) {
                if (!isSingleEnsemble)
                    ensemble = ensembleMemberLists[i];
                for (int ensembleMemberIndex = 0, count = ensemble.size(); ensembleMemberIndex < count; ensembleMemberIndex++) {
                    EnsembleMember ensembleMember = ensemble.get(ensembleMemberIndex);
                    // For per-row ensembles the ensemble id is checked here; the single ensemble
                    // was checked before the loop.
                    if ((isSingleEnsemble || ensembleId == null || TextUtils.internEquals(ensembleId, ensembleMember.getEnsembleId())) &&
                            (ensembleMemberId == null || TextUtils.internEquals(ensembleMemberId, ensembleMember.getId()))) {
                        result.add(timeSeriesGroup, moduleInstanceId1, ensembleMember);
                        if (singleBitSetIndex != -1 && isUniqueKey)
                            return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Adds one key of the singular group per row and ensemble member, or a single MAIN key when
     * there is one module instance or none and no ensemble column.
     */
    void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, ModuleInstanceIds moduleInstanceIds, TimeSeriesKeys result) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.isSingular();
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;
        String moduleInstanceId1 = moduleInstanceIndexArray == null ? null : moduleInstanceIds.get(moduleInstanceIndexArray[0] & 0xffff);
        if (isSingleIndex && ensembleMemberLists == null) {
            result.add(timeSeriesGroup, moduleInstanceId1, EnsembleMember.MAIN);
            return;
        }
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        Ensemble ensemble = ensembleMemberLists == null ? Ensemble.ONLY_MAIN : ensembleMemberLists[0];
        for (int i = 0, size = this.size; i < size; i++) {
            if (!isSingleIndex) moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndexArray[i] & 0xffff);
            if (!isSingleEnsemble) ensemble = ensembleMemberLists[i];
            for (int ensembleMemberIndex = 0, count = ensemble.size(); ensembleMemberIndex < count; ensembleMemberIndex++)
                result.add(timeSeriesGroup, moduleInstanceId1, ensemble.get(ensembleMemberIndex));
        }
    }

    /**
     * Adds to the outputs the rows with the given module instance index whose ensemble contains
     * ensembleMember, and a series count in which each row adds its ensemble size divided by this
     * index's group size. Without a module instance column the index to pass is -1.
     */
    void countRows(final TimeSeriesGroup timeSeriesGroup, final int moduleInstanceIndex, EnsembleMember ensembleMember,
            final IntegerOutput rowCountResult, final DoubleOutput timeSeriesCountResult) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.isSingular();
        final short[] moduleInstanceIndexArray = this.moduleInstanceIndices;
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;
        final boolean isSingleIndex = moduleInstanceIndexArray == null || moduleInstanceIndexArray.length == 1;
        int moduleInstanceIndex1 = moduleInstanceIndexArray == null ? -1 : moduleInstanceIndexArray[0] & 0xffff;
        if (isSingleIndex && moduleInstanceIndex1 != moduleInstanceIndex)
            return;

        if (isSingleIndex && ensembleMemberLists == null) {
            rowCountResult.set(rowCountResult.get() + size);
            // Without an ensemble column every row counts, so 10 rows in a group of 4 add 10 rows
            // and 2.5 series.
            timeSeriesCountResult.set(timeSeriesCountResult.get() + size / (double) this.timeSeriesGroup.size());
            return;
        }

        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;

        Ensemble ensemble2 = ensembleMemberLists == null ? Ensemble.ONLY_MAIN : ensembleMemberLists[0];
        int rowCount = 0;
        double timeSeriesCount = 0;
        for (int i = 0, size = this.size; i < size; i++) {
            if (isSingleIndex || (moduleInstanceIndexArray[i] & 0xffff) == moduleInstanceIndex) {
                if (!isSingleEnsemble) ensemble2 = ensembleMemberLists[i];
                if (ensemble2.contains(ensembleMember)) {
                    rowCount++;
                    // Example: in a group of 4, a row with a 3-member ensemble adds 3 / 4 = 0.75.
                    timeSeriesCount += (1 / (double) this.timeSeriesGroup.size()) * ensemble2.size();
                }
            }
        }
        rowCountResult.set(rowCountResult.get() + rowCount);
        timeSeriesCountResult.set(timeSeriesCountResult.get() + timeSeriesCount);
    }

    /**
     * Linear search over the used slots.
     */
    boolean contains(final long rowId) {
        assert lock.isHeldByCurrentThread();
        final long[] idArray = this.rowIds;
        for (int i = 0, size = this.size; i < size; i++)
            if (rowId == idArray[i])
                return true;
        return false;
    }

    /**
     * Takes every id of this index out of rowIdSet.
     */
    void removeFrom(final RowIdSet rowIdSet) {
        assert lock.isHeldByCurrentThread();
        final long[] idArray = this.rowIds;
        for (int i = 0, size = this.size; i < size; i++)
            rowIdSet.remove(idArray[i]);
    }

    /**
     * Delegates to the forecast times object with the columns and size; for non-modifier external
     * forecast groups only.
     */
    @SuppressWarnings("ConstantConditions")
    long getLastNonWhatIfNonModifierExternalForecastTime(ModuleInstanceIds moduleInstanceIds, @Nullable String moduleInstanceId,
            EnsembleMember ensembleMember) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
        assert !timeSeriesGroup.isModifier();
        return externalForecastTimes.getLastNonWhatIfNonModifierExternalForecastTime(moduleInstanceIds, moduleInstanceId, ensembleMember,
                moduleInstanceIndices, ensembleMembers, systemActivityDescriptors, periods, size);
    }

    /**
     * Among rows with the given module instance id and ensemble member that pass the descriptor
     * and forecast time filters, returns timeInMillis if a row starting before it has a period
     * containing it, else the largest end time of rows starting before it, or Long.MIN_VALUE if
     * none. Example: at 100 with periods [10,50] and [60,90] it returns 90; a period starting at
     * 150 is ignored.
     */
    @SuppressWarnings("ConstantConditions")
    long getLastTimeBefore(long timeInMillis, ModuleInstanceIds moduleInstanceIds, @Nullable String moduleInstanceId,
            EnsembleMember ensembleMember, SystemActivityDescriptor systemActivityDescriptor, ModuleRunChain requiredModuleRunChain,
            TaskRunDescriptor taskRunDescriptor, long externalForecastTime) {
        assert lock.isHeldByCurrentThread();
        TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        boolean hasExternalForecastTime = timeSeriesType.isExternal();
        boolean isSimulatedForecastingOrTemporaryNoModifier = timeSeriesType.isSimulatedForecastingOrTemporary() && !timeSeriesGroup.isModifier();
        boolean isSimulatedHistoricalNoModifier = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && !timeSeriesGroup.isModifier();
        // With no task run, external rows that carry a descriptor never pass the filter below.
        SystemActivityDescriptor exportForecastRun = taskRunDescriptor.isNone() ? null : taskRunDescriptor.getSystemActivityDescriptor();
        // Only simulated forecasting or temporary non-modifier groups require the given
        // descriptor; null turns that test off for other groups.
        SystemActivityDescriptor requiredSystemActivityDescriptor = isSimulatedForecastingOrTemporaryNoModifier ? systemActivityDescriptor : null;

        short[] moduleInstanceIndices = this.moduleInstanceIndices; // null when not is moduleInstance timeseries
        Ensemble[] ensembleMemberLists = this.ensembleMembers; // null when not is ensemble timeseries
        final boolean isSingleIndex = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
        final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
        String moduleInstanceId1 = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);

        if (isSingleEnsemble && ensembleMemberLists != null && !ensembleMemberLists[0].contains(ensembleMember))
            return Long.MIN_VALUE; // single wrong ensemble

        final Period[] periodArray = this.periods;
        final SystemActivityDescriptor[] systemActivityDescriptorArray = this.systemActivityDescriptors;
        final ExternalForecastTimes timesExternalForecastTimes = this.externalForecastTimes;
        long maxEndTime = Long.MIN_VALUE;
        for (int i = 0, size = this.size; i < size; i++) {
            final Period period = periodArray[i];
            if (!isSingleIndex) moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);

            if (TextUtils.internEquals(moduleInstanceId1, moduleInstanceId)) {
                if (isSingleEnsemble || ensembleMemberLists[i].contains(ensembleMember)) {

                    SystemActivityDescriptor rowSystemActivityDescriptor = systemActivityDescriptorArray == null ? null : systemActivityDescriptorArray[i];
                    // External rows need no descriptor or the task run's instance; simulated
                    // historical non-modifier rows need a descriptor in the chain, so
                    // requiredModuleRunChain must not be null there; simulated forecasting and
                    // temporary ones need the given descriptor instance.
                    if (hasExternalForecastTime && rowSystemActivityDescriptor != null && rowSystemActivityDescriptor != exportForecastRun
                            || isSimulatedHistoricalNoModifier && !requiredModuleRunChain.contains(rowSystemActivityDescriptor)
                            || isSimulatedForecastingOrTemporaryNoModifier && rowSystemActivityDescriptor != requiredSystemActivityDescriptor)
                        continue;

                    // A given forecast time needs the forecast times column, since it is read
                    // without a null check.
                    if (externalForecastTime != Long.MIN_VALUE) {
                        //noinspection ObjectEquality
                        if (timesExternalForecastTimes.get(i, period) != externalForecastTime)
                            continue;
                    }

                    long periodStartTime = period.getStartTime();
                    // Rows starting at or after timeInMillis play no part.
                    if (periodStartTime < timeInMillis) {
                        if (period.contains(timeInMillis))
                            return timeInMillis;
                        long periodEndTime = period.getEndTime();
                        if (periodEndTime >= maxEndTime)
                            maxEndTime = periodEndTime;
                    }
                }
            }
        }
        return maxEndTime;
    }

    /**
     * Deletes the newest slot holding rowId and shifts the later slots down one, keeping order;
     * fails through ExceptionUtils.illegalStateWhen when the id is absent.
     */
    void removeRowId(final long rowId) {
        assert lock.isHeldByCurrentThread();
        int index = LongArrayUtils.lastIndexOf(rowIds, 0, size, rowId);
        ExceptionUtils.illegalStateWhen(index == -1, "last == -1");

        size--;
        // Removing the last slot needs no shifting.
        if (index == size)
            return;
        // Example: with size 5 before the call and index 2, size becomes 4 and len = 2 moves slots
        // 3 and 4 down to 2 and 3 in every full-length column and in the forecast times.
        int len = size - index;
        LongArrayUtils.arraycopy(rowIds, index + 1, rowIds, index, len);
        ObjectArrayUtils.arraycopy(periods, index + 1, periods, index, len);
        if (moduleInstanceIndices != null && moduleInstanceIndices.length != 1)
            ShortArrayUtils.arraycopy(moduleInstanceIndices, index + 1, moduleInstanceIndices, index, len);
        if (ensembleMembers != null && ensembleMembers.length != 1)
            ObjectArrayUtils.arraycopy(ensembleMembers, index + 1, ensembleMembers, index, len);
        if (systemActivityDescriptors != null)
            ObjectArrayUtils.arraycopy(systemActivityDescriptors, index + 1, systemActivityDescriptors, index, len);
        if (externalForecastTimes != null)
            externalForecastTimes.shiftLeft(index, len);
    }

    /**
     * Widens period over the rows of several indices that match the module instance id, ensemble
     * member, descriptor or chain and forecast time. Overlapping rows stretch the start or end
     * when asked; the nearest rows before and after that have an external type and no descriptor
     * can stretch it further. Only indices whose modifier flag equals forModifier are used.
     */
    static Period extendIrregularTimeStepPeriod(final TimeSeriesIndex[] indices, final int indicesSize,
            final ModuleInstanceIds moduleInstanceIds,
            @Nullable String moduleInstanceId, EnsembleMember ensembleMember, Period period,
            final boolean extendStartOfPeriod, final boolean extendEndOfPeriod,
            final long externalForecastTime, final SystemActivityDescriptor systemActivityDescriptor,
            final ModuleRunChain requiredModuleRunChain, boolean forModifier) {
        if (indicesSize == 0)
            return period;
        long startTimeInMillis = period.getStartTime(), endTimeInMillis = period.getEndTime(),
                startTimeSmaller = Long.MAX_VALUE, endTimeSmaller = Long.MIN_VALUE, startTimeLarger = Long.MAX_VALUE, endTimeLarger = Long.MIN_VALUE;

        // The type of the first index drives the descriptor rules for all indices, so they are
        // expected to share one type.
        TimeSeriesType timeSeriesType = indices[0].timeSeriesGroup.getTimeSeriesType();
        boolean hasExternalForecastTime = timeSeriesType.isExternal();
        boolean isSimulatedForecastingNoModifier = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING;
        boolean isSimulatedHistoricalNoModifier = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL;

        for (int indexIndex = 0; indexIndex < indicesSize; indexIndex++) {
            TimeSeriesIndex index = indices[indexIndex];

            if (index.timeSeriesGroup.isModifier() != forModifier)
                continue;

            final Period[] periodArray = index.periods;
            final SystemActivityDescriptor[] systemActivityDescriptorArray = index.systemActivityDescriptors;
            final ExternalForecastTimes timesExternalForecastTimes = index.externalForecastTimes;

            final short[] moduleInstanceIndices = index.moduleInstanceIndices;
            final Ensemble[] ensembleMemberLists = index.ensembleMembers;

            final boolean isSingleModuleInstanceId = moduleInstanceIndices == null || moduleInstanceIndices.length == 1;
            String moduleInstanceId1 = moduleInstanceIndices == null ? null : moduleInstanceIds.get(moduleInstanceIndices[0] & 0xffff);
            // An index with a single-form id that differs is skipped whole.
            if (isSingleModuleInstanceId && !TextUtils.internEquals(moduleInstanceId1, moduleInstanceId))
                continue;

            final boolean isSingleEnsemble = ensembleMemberLists == null || ensembleMemberLists.length == 1;
            if (isSingleEnsemble && ensembleMemberLists != null && !ensembleMemberLists[0].contains(ensembleMember))
                continue;

            // The loop bound is clamped to the shortest column, so no column is read past its
            // length. Single-form module instance and ensemble arrays are left out of the clamp
            // because they are read only at slot 0.
            int size = Math.min(index.size, periodArray.length);
            if (systemActivityDescriptorArray != null) size = Math.min(size, systemActivityDescriptorArray.length);
            if (moduleInstanceIndices != null && !isSingleModuleInstanceId) size = Math.min(size, moduleInstanceIndices.length);
            if (!isSingleEnsemble) size = Math.min(size, ensembleMemberLists.length);

            for (int i = 0; i < size; i++) {
                if (!isSingleModuleInstanceId) moduleInstanceId1 = moduleInstanceIds.get(moduleInstanceIndices[i] & 0xffff);
                if (!TextUtils.internEquals(moduleInstanceId1, moduleInstanceId))
                    continue;
                if (!isSingleEnsemble && !ensembleMemberLists[i].contains(ensembleMember))
                    continue;

                final Period periodIntersect = periodArray[i];
                SystemActivityDescriptor systemActivityDescriptorIntersect = systemActivityDescriptorArray == null ? null : systemActivityDescriptorArray[i];
                // Modifier rows skip the descriptor and chain filters; the chain must not be null
                // for simulated historical groups.
                if (!index.timeSeriesGroup.isModifier()) {
                    if (hasExternalForecastTime && systemActivityDescriptorIntersect != null && systemActivityDescriptorIntersect != systemActivityDescriptor
                            || isSimulatedHistoricalNoModifier && !requiredModuleRunChain.contains(systemActivityDescriptorIntersect)
                            || isSimulatedForecastingNoModifier && systemActivityDescriptorIntersect != systemActivityDescriptor)
                        continue;
                }

                // Exactly one holds: the index keeps forecast times, or no forecast time was
                // given.
                assert timesExternalForecastTimes != null ^ externalForecastTime == Long.MIN_VALUE;
                //noinspection ObjectEquality
                if (timesExternalForecastTimes != null && timesExternalForecastTimes.get(i, periodIntersect) != externalForecastTime)
                    continue;

                final long startTimeInMillisIntersect = periodIntersect.getStartTime();
                final long endTimeInMillisIntersect = periodIntersect.getEndTime();

                // startTimeInMillis and endTimeInMillis widen as rows are seen, so a later row
                // that only overlaps the widened range is absorbed too; the result depends on row
                // order.
                if (startTimeInMillis <= endTimeInMillisIntersect && startTimeInMillisIntersect <= endTimeInMillis) { // intersection
                    if (extendStartOfPeriod && startTimeInMillisIntersect < startTimeInMillis)
                        startTimeInMillis = startTimeInMillisIntersect;
                    if (extendEndOfPeriod && endTimeInMillisIntersect > endTimeInMillis)
                        endTimeInMillis = endTimeInMillisIntersect;
                }

                // grab smallest periods before and after for cutting off infinite period
                boolean infiniteIntersect = hasExternalForecastTime && systemActivityDescriptorIntersect == null;
                // The ternary binds as (extend and before and no descriptor) ? end later than the
                // best so far : end earlier than the best so far. Since endTimeSmaller starts at
                // Long.MIN_VALUE, the second arm cannot pick a row until the first has picked one.
                if (extendStartOfPeriod && endTimeInMillisIntersect < startTimeInMillis && infiniteIntersect
                        ? endTimeInMillisIntersect > endTimeSmaller : endTimeInMillisIntersect < endTimeSmaller) {
                    startTimeSmaller = startTimeInMillisIntersect;
                    endTimeSmaller = endTimeInMillisIntersect;
                }
                // Mirror of the test above for rows after the period; startTimeLarger starts at
                // Long.MAX_VALUE, so the second arm waits until the first has picked a row.
                if (extendEndOfPeriod && startTimeInMillisIntersect > endTimeInMillis && infiniteIntersect
                        ? startTimeInMillisIntersect < startTimeLarger : startTimeInMillisIntersect > startTimeLarger) {
                    startTimeLarger = startTimeInMillisIntersect;
                    endTimeLarger = endTimeInMillisIntersect;
                }
            }
        }

        // The neighbour rows found are applied only after all indices are scanned.
        if (startTimeSmaller < startTimeInMillis)
            startTimeInMillis = startTimeSmaller;
        if (endTimeLarger > endTimeInMillis)
            endTimeInMillis = endTimeLarger;

        // The original object is returned when nothing changed.
        return period.equals(startTimeInMillis, endTimeInMillis) ? period : Period.create(startTimeInMillis, endTimeInMillis);
    }

    /**
     * Tells whether any row's ensemble contains the member; the ensemble column must exist, so
     * only for ensemble groups with at least one row.
     */
    boolean contains(final EnsembleMember ensembleMember) {
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;

        if (ensembleMemberLists.length == 1)
            return ensembleMemberLists[0].contains(ensembleMember);

        for (int i = 0, size = this.size; i < size; i++)
            if (ensembleMemberLists[i].contains(ensembleMember))
                return true;

        return false;
    }

    /**
     * Tells whether any row's ensemble has the given id; consecutive rows with the same ensemble
     * instance are checked once.
     */
    boolean containsEnsembleId(final String ensembleId) {
        final Ensemble[] ensembleMemberLists = this.ensembleMembers;

        if (ensembleMemberLists.length == 1)
            return TextUtils.internEquals(ensembleMemberLists[0].getEnsembleId(), ensembleId);

        //noinspection ReassignedVariable
        Ensemble prevEnsemble = null;
        for (int i = 0, size = this.size; i < size; i++) {
            Ensemble ensemble = ensembleMemberLists[i];

            if (prevEnsemble == ensemble)
                continue;
            prevEnsemble = ensemble;

            if (TextUtils.internEquals(ensemble.getEnsembleId(), ensembleId))
                return true;
        }

        return false;
    }

    /**
     * Shows only the row count.
     */
    @Override
    public String toString() {
        return String.format("size=%d", size);
    }
}
