/*
 * Holds a growable, array-backed list of time series headers, with one shared empty instance,
 * NONE, that `isNone` and the memory and text methods treat specially. Headers sit in the front
 * `size` slots of `array`. The add methods grow that array through `ensureCapacity`, and the
 * in-place methods `removeDuplicateTimeSeries`, `sort` and `clear` work only on that front part
 * and null out slots they free. The query methods scan the used slots to find shared attributes,
 * subsets or flags. The copy methods map each header into a new instance and leave this one
 * unchanged. Equality and hash code look only at the used slots, in order, while `contains`
 * matches by reference.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class FewsTimeSeriesHeaders implements MemorySizeProvider, UnmodifiableList<FewsTimeSeriesHeader>, None {
    public static final Clasz<FewsTimeSeriesHeaders> clasz = Clasz.get(FewsTimeSeriesHeaders.class);
    public static final FewsTimeSeriesHeaders NONE = new FewsTimeSeriesHeaders();

    /**
     * Number of slots in `array` that hold headers; every method reads and writes only indices 0
     * to size-1.
     */
    private int size = 0;
    /**
     * Backing storage whose length is the capacity and may exceed `size`; slots past `size` are
     * spare.
     */
    private FewsTimeSeriesHeader[] array;

    private FewsTimeSeriesHeaders() {
        array = FewsTimeSeriesHeader.clasz.emptyArray();
    }

    public FewsTimeSeriesHeaders(int capacity) {
        array = FewsTimeSeriesHeader.clasz.newArray(capacity);
    }

    /**
     * Rejects null and allocates exactly one slot, so the first later add must grow the array.
     */
    public FewsTimeSeriesHeaders(FewsTimeSeriesHeader header) {
        Arguments.require.notNull(header);
        array = new FewsTimeSeriesHeader[1];
        add(header);
    }

    /**
     * Starts from an empty array, then concatenates the given lists in order through the private
     * `add(FewsTimeSeriesHeaders[])`.
     */
    private FewsTimeSeriesHeaders(FewsTimeSeriesHeaders[] headers) {
        array = FewsTimeSeriesHeader.clasz.emptyArray();
        add(headers);
    }

    /**
     * Takes the size from the collection and copies its elements into a new array of the same
     * length.
     */
    public FewsTimeSeriesHeaders(Collection<FewsTimeSeriesHeader> headers) {
        size = headers.size();
        array = FewsTimeSeriesHeader.clasz.newArrayFrom(headers);
    }

    /**
     * The count comes from the builder and the storage from its `build` result.
     */
    public FewsTimeSeriesHeaders(ArrayBuilder<FewsTimeSeriesHeader> headers) {
        size = headers.size();
        array = headers.build();
    }

    /**
     * Stores the given array as is and uses its full length as the size, so later writes to the
     * caller's array show through here.
     */
    public FewsTimeSeriesHeaders(FewsTimeSeriesHeader[] headers) {
        array = headers;
        size = array.length;
    }

    /**
     * Sums the sizes of all lists first so the array grows at most once, then appends each list in
     * turn; the local `size` here is that sum, not the field.
     */
    private void add(FewsTimeSeriesHeaders[] headers) {
        int size = 0;
        for (FewsTimeSeriesHeaders h : headers) size += h.size();
        ensureCapacity(this.size + size);
        for (FewsTimeSeriesHeaders h : headers) add(h);
    }

    /**
     * Grows once for the whole batch; each element still goes through `add(header)`, which rejects
     * nulls.
     */
    public void add(FewsTimeSeriesHeader[] headers) {
        ensureCapacity(size + headers.length);
        for (FewsTimeSeriesHeader h : headers) add(h);
    }

    /**
     * Rejects null, grows if the array is full, then writes at index `size` and increments it.
     */
    public void add(FewsTimeSeriesHeader header) {
        Arguments.require.notNull(header);
        ensureCapacity(size + 1);
        array[size++] = header;
    }

    public int size() {
        return size;
    }

    public FewsTimeSeriesHeader get(int index) {
        // Valid indices run from 0 to size-1; on an empty list the range is 0 to -1, so every
        // index is rejected.
        Arguments.require.inRange(0, size - 1, index);
        return array[index];
    }

    /**
     * Compacts the list in place and keeps the first header for each key of group, module instance
     * id and ensemble member. `j` reads and `i` writes. Example: with A(g1,m1,main), B(g1,m1,main)
     * and C(g2,m1,main), A stays at 0, B is dropped, C moves to 1, slot 2 is nulled and size
     * becomes 2.
     */
    public void removeDuplicateTimeSeries() {
        TimeSeriesKeys keys = new TimeSeriesKeys();
        FewsTimeSeriesHeader[] array = this.array;
        int i = 0;
        int size = this.size;
        for (int j = 0; j < size; j++) {
            FewsTimeSeriesHeader header = array[j];
            String instanceId = header.getModuleInstanceDescriptor().getPersistentId();
            // A header whose set is of the module-instance kind but carries the NONE descriptor
            // gets the id "*", so all such headers with the same group and member count as one
            // key.
            if (header.getTimeSeriesSet().isModuleInstance() && header.getModuleInstanceDescriptor().isNone()) {
                assert header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1;
                instanceId = "*";
            }
            if (keys.add(
                    header.getTimeSeriesGroup(),
                    instanceId,
                    header.getEnsembleMember()
            )) {
                // Until the first duplicate, `i` equals `j`, so the write is skipped.
                if (j != i) array[i] = header;
                i++;
            }
        }

        // null unused array headers
        int oldSize = this.size;
        // Nulls the freed tail so the array no longer refers to dropped headers.
        for (int j = i; j < oldSize; j++) array[j] = null;
        this.size = i;
    }

    /**
     * Keeps headers whose type is the same constant as `type`, in their current order, in a new
     * list.
     */
    public FewsTimeSeriesHeaders getForTimeSeriesType(TimeSeriesType type) {
        FewsTimeSeriesHeader[] array = this.array;
        ArrayBuilder<FewsTimeSeriesHeader> builder = FewsTimeSeriesHeader.clasz.newArrayBuilder();
        int size = this.size;
        for (int i = 0; i < size; i++) {
            if (array[i].getTimeSeriesType() == type) builder.add(array[i]);
        }
        return new FewsTimeSeriesHeaders(builder);
    }

    public FewsTimeSeriesHeaders getForValueType(TimeSeriesValueType... valueTypes) {
        FewsTimeSeriesHeader[] array = this.array;
        ArrayBuilder<FewsTimeSeriesHeader> builder = FewsTimeSeriesHeader.clasz.newArrayBuilder();
        int size = this.size;
        for (int i = 0; i < size; i++) {
            // A header matches when its set's value type is, by reference, one of the given types;
            // an empty argument list gives an empty result.
            if (ObjectArrayUtils.containsReference(valueTypes, array[i].getTimeSeriesSet().getValueType())) {
                builder.add(array[i]);
            }
        }
        return new FewsTimeSeriesHeaders(builder);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        // A LinkedHashSet drops repeated sets and keeps the order in which they were first seen.
        Set sets = new LinkedHashSet<>();
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++) sets.add(array[i].getTimeSeriesSet());
        return new TimeSeriesSets(sets);
    }

    /**
     * Empty gives Location.NONE, and a single header gives its own location. Otherwise, when the
     * header locations match the first header's original locations one by one, that list is
     * returned as is. Failing that, locations are collected in header order, filtered by the
     * result of adding each location's index to `locationIndices`.
     */
    public Locations getLocations() {
        if (isEmpty()) return Location.NONE;
        if (size() == 1) return get(0).getLocation();

        Locations originalLocations = get(0).getTimeSeriesSet().getOriginalLocations();
        if (locationsEquals(originalLocations)) return originalLocations;

        IntSet locationIndices = new IntSet();
        return LocationUtils.getCachedList(Location.clasz.newArrayFromMappedWhere(this,
                header -> header.getLocation(),
                location -> locationIndices.add(location.getIndex()))
        );
    }

    /**
     * Empty gives ModuleInstanceDescriptor.NONE, and one header gives its own descriptor.
     * Otherwise the descriptors are gathered without repeats, in first-seen order.
     */
    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        if (isEmpty()) return ModuleInstanceDescriptor.NONE;
        if (this.size() == 1) return this.get(0).getModuleInstanceDescriptor();
        FewsTimeSeriesHeader[] array = this.array;
        Set<ModuleInstanceDescriptor> result = new LinkedHashSet<>(size());
        int size = this.size;
        for (int i = 0; i < size; i++) result.add(array[i].getModuleInstanceDescriptor());
        return ModuleInstanceUtils.asList(result);
    }

    /**
     * True only when both have the same length and hold the same Location object at every
     * position; equal locations in another order do not match.
     */
    private boolean locationsEquals(Locations locations) {
        if (size() != locations.size()) return false;
        int size = size();
        // Compares by reference, not by `equals`.
        for (int i = 0; i < size; i++) if (get(i).getLocation() != locations.get(i)) return false;
        return true;
    }

    /**
     * Matches by reference, unlike `equals`, which compares elements with Objects.equals.
     */
    public boolean contains(FewsTimeSeriesHeader header) {
        int size = this.size;
        for (int i = 0; i < size; i++) if (array[i] == header) return true;
        return false;
    }

    /**
     * Checks each header of the argument against this list; an empty argument gives true.
     */
    public boolean containsAll(FewsTimeSeriesHeaders headers) {
        for (int i = 0; i < headers.size; i++) if (!contains(headers.get(i))) return false;
        return true;
    }

    /**
     * Skips headers whose descriptor is NONE and drops repeats, keeping first-seen order.
     */
    public SystemActivityDescriptor[] getSingleSystemActivityDescriptors() {
        Set<SystemActivityDescriptor> sads = new LinkedHashSet<>();
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            SystemActivityDescriptor sad = array[i].getSingleSystemActivityDescriptor();
            if (!sad.isNone()) sads.add(sad);
        }
        return SystemActivityDescriptor.clasz.newArrayFrom(sads);
    }

    public FewsTimeSeriesHeaders createCopyNewViewPeriod(Period viewPeriod) {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this,
                header -> header.createCopyNewViewPeriod(viewPeriod)));
    }

    public FewsTimeSeriesHeaders createCopyNewReadWriteMode(TimeSeriesReadWriteMode readWriteMode) {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this,
                header -> header.createForReadWriteMode(readWriteMode)));
    }

    public FewsTimeSeriesHeaders createCopyNewCustomLabel(String label) {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this,
                header -> header.createCopyNewCustomLabel(label)));
    }

    /**
     * Appends each header through `add(header)` one at a time, with no single capacity step up
     * front.
     */
    public void add(FewsTimeSeriesHeaders headers) {
        headers.forEach(this::add);
    }

    /**
     * Appends only headers that pass `filter`; anything the filter throws comes out of this
     * method.
     */
    public <E extends Throwable> void add(FewsTimeSeriesHeaders headers,
                                          Predicate<FewsTimeSeriesHeader, E> filter) throws E {
        headers.forEachWhere(filter, this::add);
    }

    /**
     * Passes the current `size` so the capacity helper knows how many slots are in use.
     */
    public void ensureCapacity(int capacity) {
        array = FewsTimeSeriesHeader.clasz.ensureCapacity(array, size, capacity);
    }

    /**
     * Nulls only the used slots and keeps the array, so the capacity stays for later adds.
     */
    public void clear() {
        Arrays.fill(array, 0, size, null);
        size = 0;
    }

    /**
     * An empty list counts as having a single unit; units are compared to the first header's with
     * TextUtils.equals.
     */
    public boolean hasSingleUnit() {
        if (size == 0) return true;
        FewsTimeSeriesHeader[] array = this.array;
        String unit = array[0].getUnit();
        int size = this.size;
        for (int i = 1; i < size; i++) {
            if (!TextUtils.equals(array[i].getUnit(), unit)) return false;
        }
        return true;
    }

    /**
     * Uses the locations' equals and hashCode and stops at the first repeat.
     */
    public boolean hasDuplicateLocations() {
        Set<Location> locations = new HashSet<>(size());
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++) if (!locations.add(array[i].getLocation())) return true;
        return false;
    }

    /**
     * Null when the list is empty or any time step differs by `equals` from the first header's.
     */
    public TimeStep getCommonTimeStep() {
        if (size == 0) return null;
        FewsTimeSeriesHeader[] array = this.array;
        TimeStep ts = array[0].getTimeStep();
        int size = this.size;
        for (int i = 1; i < size; i++) if (!ts.equals(array[i].getTimeStep())) return null;
        return ts;
    }

    /**
     * Null when the list is empty or any parameter fails `fastEquals` against the first header's;
     * each other parameter is cast to Entry for that call.
     */
    public Parameter getCommonParameter() {
        if (size == 0) return null;
        FewsTimeSeriesHeader[] array = this.array;
        Parameter parameter = array[0].getParameter();
        int size = this.size;
        for (int i = 1; i < size; i++) if (!parameter.fastEquals((Entry) array[i].getParameter())) return null;
        return parameter;
    }

    /**
     * Same pattern as `getCommonParameter`, using the location's `fastEquals`.
     */
    public Location getCommonLocation() {
        if (size == 0) return null;
        FewsTimeSeriesHeader[] array = this.array;
        Location location = array[0].getLocation();
        int size = this.size;
        for (int i = 1; i < size; i++) if (!location.fastEquals(array[i].getLocation())) return null;
        return location;
    }

    /**
     * Same pattern again, comparing whole qualifier sets with `fastEquals`.
     */
    public QualifierSet getCommonQualifierSet() {
        if (size == 0) return null;
        FewsTimeSeriesHeader[] array = this.array;
        QualifierSet qualifierSet = array[0].getQualifierSet();
        int size = this.size;
        for (int i = 1; i < size; i++) if (!qualifierSet.fastEquals(array[i].getQualifierSet())) return null;
        return qualifierSet;
    }

    /**
     * Counts each qualifier over all headers' sets and keeps those whose count equals the header
     * count. Example: {a,b}, {a} and {a,c} give a=3, b=1 and c=1 with size 3, so only a is kept.
     * The order follows the counter's unique list.
     */
    public Qualifiers getCommonQualifiers() {
        if (size == 0) return Qualifier.NONE;
        ObjectCounter<Qualifier> counter = Qualifier.clasz.newCounter(4);
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++) array[i].getQualifierSet().forEach(counter::increment);

        UniqueList<Qualifier> qualifiers = counter.getUniqueObjects();
        Qualifier[] commonQualifiers = Qualifier.clasz.newArray(qualifiers.size());

        int commonSize = 0;
        int uniqueSize = qualifiers.size();
        for (int i = 0; i < uniqueSize; i++) {
            Qualifier qualifier = qualifiers.get(i);
            if (counter.count(qualifier) == size) commonQualifiers[commonSize++] = qualifier;
        }
        return QualifierUtils.asList(commonQualifiers, 0, commonSize);
    }

    public ModuleInstanceDescriptor getCommonModuleInstanceDescriptor() {
        if (size == 0) return null;
        FewsTimeSeriesHeader[] array = this.array;
        ModuleInstanceDescriptor commonInstanceId = array[0].getModuleInstanceDescriptor();
        int size = this.size;
        for (int i = 1; i < size; i++) if (!commonInstanceId.fastEquals(array[i].getModuleInstanceDescriptor())) return null;
        return commonInstanceId;
    }

    /**
     * Gives 0 for an empty list; otherwise the largest qualifier set size.
     */
    public int getMaxQualifierCount() {
        return size == 0 ? 0 : getMax(
                header -> header.getQualifierSet().size()
        );
    }

    /**
     * Gives 1 for an empty list; otherwise the smallest minimum step in milliseconds over all
     * headers.
     */
    public long getMinTimeStepMillis() {
        if (size == 0) return 1;
        FewsTimeSeriesHeader[] array = this.array;
        long timeStepMillis = array[0].getTimeStep().getMinimumStepMillis();
        int size = this.size;
        for (int i = 1; i < size; i++) {
            long stepMillis = array[i].getTimeStep().getMinimumStepMillis();
            if (stepMillis < timeStepMillis) timeStepMillis = stepMillis;
        }
        return timeStepMillis;
    }

    /**
     * True as soon as one header has a regular time step; false when empty.
     */
    public boolean containsRegularTimeStep() {
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++) if (array[i].getTimeStep().isRegular()) return true;
        return false;
    }

    public boolean containsTimeSeriesType(TimeSeriesType type) {
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++) if (array[i].getTimeSeriesType() == type) return true;
        return false;
    }

    /**
     * True for an empty list, because no header differs from `type`.
     */
    public boolean containsOnlyTimeSeriesType(TimeSeriesType type) {
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++) if (array[i].getTimeSeriesType() != type) return false;
        return true;
    }

    /**
     * Looks at the qualifier set of the header's time series set, not the header's own
     * `getQualifierSet`.
     */
    public boolean containsAnyQualifier() {
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++)
            if (!array[i].getTimeSeriesSet().getQualifierSet().isNone()) return true;
        return false;
    }

    public boolean containsAnyEnsembleMember() {
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        // Compares against the MAIN member by reference.
        for (int i = 0; i < size; i++)
            if (array[i].getEnsembleMember() != EnsembleMember.MAIN) return true;
        return false;
    }

    public boolean containsDatumParameter() {
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++) if (array[i].hasDatumParameter()) return true;
        return false;
    }

    /**
     * Maps each header through the static helper below, which can give null for a vertical-profile
     * type.
     */
    public FewsTimeSeriesHeaders createForPostProcessingType(CoveragePostProcessing type) {
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this,
                header -> createForPostProcessingType(header, type)));
        return headers;
    }

    public <E extends Throwable> FewsTimeSeriesHeaders map(Function<FewsTimeSeriesHeader, FewsTimeSeriesHeader, E> mapper) throws E {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, mapper));
    }

    /**
     * For types other than vertical profile, the header converts itself. For a vertical profile,
     * the header first moves to its parent location: it rebuilds the time series set for that
     * location and passes the parent as both location arguments before converting. It returns null
     * when the parent is NONE.
     */
    private static FewsTimeSeriesHeader createForPostProcessingType(FewsTimeSeriesHeader header, CoveragePostProcessing type) {
        if (!type.getType().isVerticalProfile()) return header.createForPostProcessingType(type);

        Location location = header.getLocation().getParentLocation();
        assert location != null;
        if (location.isNone()) return null;

        header = header.createCopyNewTimeSeriesSetAndLocation(
                header.getTimeSeriesSet().createForLocation(location),
                location,
                location);

        return header.createForPostProcessingType(type);
    }

    public FewsTimeSeriesHeaders addIncrementAndClearNegative(float increment) {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this,
                header -> header.addIncrementAndClearNegative(increment)));
    }

    /**
     * An empty input gives the shared NONE; otherwise the header of each array is taken in order.
     */
    public static FewsTimeSeriesHeaders getHeaders(TimeSeriesArrays<FewsTimeSeriesHeader> array) {
        if (array.isEmpty()) return NONE;
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(array, TimeSeriesArray::getHeader));
    }

    /**
     * Returns the TimeSeriesArrays connected with this FewsTimeSeriesHeaders. Headers for which
     * no TimeSeriesArray exists are skipped.
     */
    public TimeSeriesArrays<FewsTimeSeriesHeader> getArrays(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        // Looks up each header in `arrays` in list order, so the result follows this list's order,
        // not that of `arrays`; it is sized for every header to be found.
        TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, size);
        int size = this.size;
        for (int i = 0; i < size; i++) {
            TimeSeriesArray timeSeriesArray = arrays.get(array[i]);
            if (timeSeriesArray != null) result.add(timeSeriesArray);
        }
        return result;
    }

    /**
     * True as soon as one header is of the external forecasting type.
     */
    public boolean containsExternalForecast() {
        return anyMatch(header -> header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING);
    }

    public long getLatestExternalForecastTime() {
        return getLongMax(FewsTimeSeriesHeader::getExternalForecastTime);
    }

    /**
     * Each header's time is offered to `forecastTimes`, and the result of that add decides whether
     * the time is kept. Long.MIN_VALUE goes in first, so it already counts as seen.
     */
    public long[] getUniqueExternalForecastTimes() {
        TimeSet forecastTimes = new TimeSet();
        forecastTimes.add(Long.MIN_VALUE);
        return toLongArray(FewsTimeSeriesHeader::getExternalForecastTime, forecastTimes::add);
    }

    /**
     * Same as `getUniqueExternalForecastTimes`, but for simulated forecast times.
     */
    public long[] getUniqueSimulatedForecastTimes() {
        TimeSet forecastTimes = new TimeSet();
        forecastTimes.add(Long.MIN_VALUE);
        return toLongArray(FewsTimeSeriesHeader::getSimulatedForecastTime, forecastTimes::add);
    }

    public long getLatestForecastTime() {
        return getLongMax(FewsTimeSeriesHeader::getForecastTime);
    }

    /**
     * NONE reports 0. Otherwise the list's shallow size is added to the sum of the header sizes,
     * and one identity map is passed to every header call so they all share the objects already
     * recorded.
     */
    @Override
    public long getMemorySize() {
        if (this == NONE) return 0;
        IdentityHashMap<Object, Object> objectSet = new IdentityHashMap<>();
        return clasz.getShallowMemorySize() + getSum(
                header -> header.getMemorySize(objectSet));
    }

    /**
     * Skips headers with a null group; the returned HashSet keeps no order.
     */
    public Set<TimeSeriesGroup> getTimeSeriesGroups() {
        Set<TimeSeriesGroup> groups = new HashSet<>();
        FewsTimeSeriesHeader[] array = this.array;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            TimeSeriesGroup group = array[i].getTimeSeriesGroup();
            if (group != null) groups.add(group);
        }
        return groups;
    }

    /**
     * Sorts only the used slots, so the comparator never sees the spare null slots.
     */
    public void sort(Comparator<FewsTimeSeriesHeader> comparator) {
        Arrays.sort(array, 0, size, comparator);
    }

    /**
     * Counts matches first. When every header matches, this same instance is returned, not a copy;
     * otherwise the survivors go into a new list of exact capacity. The filter runs twice per
     * header, so it must give the same answer each time. Example: 5 headers with 5 matches return
     * this; with 3 matches a new list of capacity 3 is returned.
     */
    public <E extends Throwable> FewsTimeSeriesHeaders filterIfNeeded(final Predicate<FewsTimeSeriesHeader, E> filter) throws E {
        Arguments.require.notNull(filter);
        int newSize = count(filter);
        if (newSize == size) return this;
        FewsTimeSeriesHeaders copy = new FewsTimeSeriesHeaders(newSize);
        int size = this.size;
        for (int i = 0; i < size; i++) {
            FewsTimeSeriesHeader header = array[i];
            if (filter.test(header)) copy.add(header);
        }
        return copy;
    }

    /**
     * Shows only the count, with NONE named as such.
     */
    public String toString() {
        if (this == NONE) return "NONE";
        return String.format("size=%d",size);
    }

    /**
     * Hashes a copy of just the used slots, so spare capacity does not change the hash and it
     * stays in line with `equals`.
     */
    public int hashCode() {
        return Arrays.hashCode(FewsTimeSeriesHeader.clasz.copyOfArrayRange(array, 0, size));
    }

    /**
     * Two lists are equal when their sizes match and the elements at each position are equal by
     * Objects.equals; capacity is ignored.
     */
    public boolean equals(Object o) {
        if (!(o instanceof FewsTimeSeriesHeaders)) return false;
        FewsTimeSeriesHeaders h = (FewsTimeSeriesHeaders)o;
        if (h.size != size) return false;
        for (int i = 0; i < size; i++) if (!Objects.equals(h.array[i], array[i])) return false;
        return true;
    }

    /**
     * Identity test against the shared NONE; another empty list is not NONE.
     */
    public boolean isNone() {
        return this == NONE;
    }
}
