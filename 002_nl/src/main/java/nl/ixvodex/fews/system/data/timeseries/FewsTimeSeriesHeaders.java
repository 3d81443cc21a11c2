/*
 * Holds a growable list of `FewsTimeSeriesHeader` objects, backed by an array and a live-entry
 * count. Only slots below size hold headers; later slots are spare capacity. Every single-header
 * addition passes the not-null check and grows the array through `ensureCapacity` first. Query
 * methods scan the live slots for common values, distinct sets, or any/all matches. The mapping
 * methods build new lists, while `removeDuplicateTimeSeries`, `sort` and `clear` change this list
 * in place.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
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
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * A list of TimeSeries headers.
 *
 */
public class FewsTimeSeriesHeaders implements MemorySizeProvider, UnmodifiableList<FewsTimeSeriesHeader> {

    /**
     * Gives the shallow size that `getMemorySize` adds to the per-header sizes.
     */
    public static final Clasz<FewsTimeSeriesHeaders> clasz = Clasz.get(FewsTimeSeriesHeaders[]::new);

    /**
     * Shared empty instance: `getHeaders` returns it for empty input, and `toString` prints "NONE"
     * for it.
     */
    public static final FewsTimeSeriesHeaders NONE = new FewsTimeSeriesHeaders();

    /**
     * Number of live entries; array may be longer, and slots from size onward are not part of the
     * list.
     */
    private int size = 0;
    private FewsTimeSeriesHeader[] array;

    /**
     * Starts with the empty array, so the first add has to grow it.
     */
    private FewsTimeSeriesHeaders() {
        array = FewsTimeSeriesHeader.clasz.emptyArray();
    }

    public FewsTimeSeriesHeaders(final int initialCapacity) {
        array = FewsTimeSeriesHeader.clasz.newArray(initialCapacity);
    }

    /**
     * Rejects null and sizes the array to exactly one slot for the single header.
     */
    public FewsTimeSeriesHeaders(final FewsTimeSeriesHeader header) {
        Arguments.require.notNull(header);
        array = new FewsTimeSeriesHeader[1];
        add(header);
    }

    /**
     * Concatenates the given lists into one new list.
     */
    private FewsTimeSeriesHeaders(final FewsTimeSeriesHeaders[] lists) {
        array = FewsTimeSeriesHeader.clasz.emptyArray();
        add(lists);
    }

    /**
     * Takes size from the collection and copies its elements into a new array in iteration order.
     */
    public FewsTimeSeriesHeaders(final Collection<FewsTimeSeriesHeader> origArray) {
        size = origArray.size();
        array = FewsTimeSeriesHeader.clasz.newArrayFrom(origArray);
    }

    /**
     * Uses the given array itself as storage, with every slot counted as live. In-place changes
     * such as `sort` or `removeDuplicateTimeSeries` therefore write into the caller's array.
     */
    public FewsTimeSeriesHeaders(final FewsTimeSeriesHeader[] array) {
        this.array = array;
        size = array.length;
    }

    /**
     * Sums all sizes first so the array grows once; for example, lists of 3 and 5 headers added to
     * an empty list call `ensureCapacity(8)` before any copying.
     */
    private void add(final FewsTimeSeriesHeaders[] arr) {
        int s = 0;
        for (final FewsTimeSeriesHeaders TimeSeriesHeaders : arr)
            s += TimeSeriesHeaders.size();
        ensureCapacity(size + s);
        for (final FewsTimeSeriesHeaders TimeSeriesHeaders : arr)
            add(TimeSeriesHeaders);
    }

    public void add(final FewsTimeSeriesHeader[] headers) {
        // Reserves room for the whole array up front; each element still goes through add(header),
        // so a null element fails there.
        ensureCapacity(size + headers.length);
        for (final FewsTimeSeriesHeader header : headers)
            add(header);
    }

    public void add(final FewsTimeSeriesHeader header) {
        Arguments.require.notNull(header);
        // Growing before the write guarantees array[size] exists; size is incremented only after
        // the header is stored.
        ensureCapacity(size + 1);
        array[size++] = header;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public FewsTimeSeriesHeader get(final int index) {
        // The valid range is 0 to size-1, not the array length, so spare capacity slots cannot be
        // read.
        Arguments.require.inRange(0, size - 1, index);
        return array[index];
    }

    // === METHODS VOOR DUPLICATE BEHANDELING =====================================================

    /**
     * Remove the second and later occurrences of duplicate time series headers. Two occurrences are duplicate if
     * they have the same TimeSeriesGroup, ModuleInstanceDescriptor and ensemble member.
     */
    public void removeDuplicateTimeSeries() {
        // Collects the keys seen so far; a header is kept only when its key is new to this set.
        final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
        final FewsTimeSeriesHeader[] array = this.array;
        final int size = this.size;
        // Two-index compaction in place: r reads each entry and w marks where the next kept header
        // goes, so kept headers stay in their original order.
        int r = 0;
        int w = 0;
        while (r < size) {
            final FewsTimeSeriesHeader h = array[r];
            String moduleInstanceId = h.getModuleInstanceDescriptor().getPersistentId();
            // A module-instance set with several instances whose header carries no single
            // descriptor gets the key "*". All such headers with the same group and ensemble
            // member then collide, and only the first is kept.
            if (h.getTimeSeriesSet().isModuleInstance() && h.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE) {
                assert h.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1;
                moduleInstanceId = "*";
            }
            if (timeSeriesKeys.add(h.getTimeSeriesGroup(), moduleInstanceId, h.getEnsembleMember())) {
                // Skips the store while nothing has been dropped yet, since r and w are then
                // equal.
                if (w != r)
                    array[w] = h;
                ++w;
            }
            ++r;
        }
        // Clears the slots from the new end to the old size so dropped headers are no longer
        // referenced from the array.
        for (int i = w, s = this.size; i < s; ++i)
            array[i] = null;
        this.size = w;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        // `LinkedHashSet` drops repeated sets and keeps first-seen order.
        final Set<TimeSeriesSet> set = new LinkedHashSet<TimeSeriesSet>();
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i)
            set.add(array[i].getTimeSeriesSet());
        return new TimeSeriesSets(set);
    }

    /**
     * Returns `Location.NONE` when empty and the single header's location when there is one. It
     * returns the first header's original set locations when they match this list exactly.
     * Otherwise it builds a list of the distinct header locations.
     */
    public Locations getLocations() {
        if (isEmpty())
            return Location.NONE;
        final int size = size();
        if (size == 1)
            return get(0).getLocation();
        final Locations geoDatumOffsetSet = get(0).getTimeSeriesSet().getOriginalLocations();
        // Reusing the existing locations object is possible only when it matches header by header
        // in order and by identity.
        if (locationsEquals(geoDatumOffsetSet))
            return geoDatumOffsetSet;

        // The where-predicate passes a location only when its index is added to this set for the
        // first time, so each index appears once, in header order.
        final IntSet set = new IntSet();
        return LocationUtils.getCachedList(Location.clasz.newArrayFromMappedWhere(this, FewsTimeSeriesHeader::getLocation,
                location -> set.add(location.getIndex())));
    }

    /**
     * Returns the descriptors of all headers with repeats removed and first-seen order kept, with
     * `ModuleInstanceDescriptor.NONE` for an empty list.
     */
    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        if (isEmpty())
            return ModuleInstanceDescriptor.NONE;
        if (size() == 1)
            return get(0).getModuleInstanceDescriptor();
        final FewsTimeSeriesHeader[] array = this.array;
        final Set<ModuleInstanceDescriptor> set = new LinkedHashSet<ModuleInstanceDescriptor>(size());
        for (int i = 0, size = this.size; i < size; ++i)
            set.add(array[i].getModuleInstanceDescriptor());
        return ModuleInstanceUtils.asList(set);
    }

    /**
     * Compares by identity and position: the same locations in a different order, or a different
     * count, give false.
     */
    private boolean locationsEquals(final Locations locations) {
        final int size = size();
        if (size != locations.size())
            return false;
        for (int i = 0; i < size; ++i)
            if (get(i).getLocation() != locations.get(i))
                return false;
        return true;
    }

    @Override
    public boolean contains(final FewsTimeSeriesHeader o) {
        for (int i = 0, size = this.size; i < size; ++i)
            if (array[i] == o)
                return true;
        return false;
    }

    public SystemActivityDescriptor[] getSingleSystemActivityDescriptors() {
        final Set<SystemActivityDescriptor> set = new LinkedHashSet<SystemActivityDescriptor>();
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i) {
            final SystemActivityDescriptor systemActivityDescriptor = array[i].getSingleSystemActivityDescriptor();
            // Headers without a single system activity descriptor are left out; the rest are
            // deduplicated in first-seen order.
            if (systemActivityDescriptor != SystemActivityDescriptor.NONE)
                set.add(systemActivityDescriptor);
        }
        return SystemActivityDescriptor.clasz.newArrayFrom(set);
    }

    /**
     * Builds a new list of copies with the new view period; this list is left unchanged.
     */
    public FewsTimeSeriesHeaders createCopyNewViewPeriod(final Period viewPeriod) {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this,
                (header) -> header.createCopyNewViewPeriod(viewPeriod)));
    }

    public void add(final FewsTimeSeriesHeaders headers) {
        // Appends one header at a time, so the array may grow several times instead of once.
        headers.forEach(this::add);
    }

    /**
     * Appends only headers that pass the predicate. If the predicate throws, headers already
     * accepted stay added.
     */
    public <E extends Throwable> void add(final FewsTimeSeriesHeaders headers, final Predicate<FewsTimeSeriesHeader, E> predicate) throws E {
        for (int i = 0, size = headers.size(); i < size; ++i) {
            final FewsTimeSeriesHeader header = headers.get(i);
            if (predicate.test(header))
                add(header);
        }
    }

    public void ensureCapacity(final int newSize) {
        // Called before any write so the array can hold newSize entries.
        array = FewsTimeSeriesHeader.clasz.ensureCapacity(array, size, newSize);
    }

    public void clear() {
        // Drops references to the live headers but keeps the array capacity for reuse.
        Arrays.fill(array, 0, size, null);
        size = 0;
    }

    public boolean hasSingleUnit() {
        // An empty list counts as having a single unit.
        if (size == 0)
            return true;
        final FewsTimeSeriesHeader[] array = this.array;
        final String unit = array[0].getUnit();
        for (int i = 1, size = this.size; i < size; ++i)
            if (!TextUtils.equals(array[i].getUnit(), unit))
                return false;
        return true;
    }

    public boolean hasDuplicateLocations() {
        // Relies on `Location` equals and hashCode and returns at the first repeat.
        final Set<Location> set = new HashSet<Location>(size());
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i)
            if (!set.add(array[i].getLocation()))
                return true;
        return false;
    }

    /**
     * Gives null when the list is empty or any time step differs from the first header's, compared
     * with equals.
     */
    public TimeStep getCommonTimeStep() {
        if (size == 0)
            return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final TimeStep timeStep = array[0].getTimeStep();
        for (int i = 1, size = this.size; i < size; ++i)
            if (!timeStep.equals(array[i].getTimeStep()))
                return null;
        return timeStep;
    }

    public Parameter getCommonParameter() {
        if (size == 0)
            return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final Parameter parameter = array[0].getParameter();
        for (int i = 1, size = this.size; i < size; ++i)
            if (!parameter.equals(array[i].getParameter()))
                return null;
        return parameter;
    }

    public Location getCommonLocation() {
        if (size == 0)
            return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final Location location = array[0].getLocation();
        for (int i = 1, size = this.size; i < size; ++i)
            if (!location.equals(array[i].getLocation()))
                return null;
        return location;
    }

    /**
     * Like the other getCommon methods, this compares every header with the first one and gives
     * null for an empty list or the first mismatch.
     */
    public QualifierSet getCommonQualifierSet() {
        if (size == 0)
            return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final QualifierSet qualifierSet = array[0].getQualifierSet();
        for (int i = 1, size = this.size; i < size; ++i)
            if (!qualifierSet.equals(array[i].getQualifierSet()))
                return null;
        return qualifierSet;
    }

    /**
     * Counts how often each qualifier occurs across all headers and keeps those whose count equals
     * the number of headers. For example, with qualifier sets {a,b}, {a} and {a,c}, only a reaches
     * 3 and is kept.
     */
    public Qualifiers getCommonQualifiers() {
        if (size == 0)
            return Qualifier.NONE;
        final ObjectCounter counter = new ObjectCounter(4);
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i) {
            final QualifierSet qualifierSet = array[i].getQualifierSet();
            for (int j = 0, qualifierCount = qualifierSet.size(); j < qualifierCount; ++j)
                counter.increment(qualifierSet.get(j));
        }
        final UniqueList list = counter.getUniqueObjects();
        // Sized for every distinct qualifier; only the first usedQualifiersSize slots are filled
        // and passed on.
        final Qualifier[] qualifiers = Qualifier.clasz.newArray(list.size());
        int usedQualifiersSize = 0;
        for (int i = 0, size = list.size(); i < size; ++i) {
            final Qualifier qualifier = (Qualifier) list.get(i);
            // common when every header has this qualifier
            if (counter.count(qualifier) == this.size)
                qualifiers[usedQualifiersSize++] = qualifier;
        }
        return QualifierUtils.asList(qualifiers, 0, usedQualifiersSize);
    }

    public ModuleInstanceDescriptor getCommonModuleInstanceDescriptor() {
        if (size == 0)
            return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final ModuleInstanceDescriptor moduleInstanceDescriptor = array[0].getModuleInstanceDescriptor();
        for (int i = 1, size = this.size; i < size; ++i)
            if (!moduleInstanceDescriptor.equals(array[i].getModuleInstanceDescriptor()))
                return null;
        return moduleInstanceDescriptor;
    }

    /**
     * Gives the largest qualifier set size over all headers, or 0 when empty.
     */
    public int getMaxQualifierCount() {
        if (size == 0)
            return 0;
        final FewsTimeSeriesHeader[] array = this.array;
        int count = array[0].getQualifierSet().size();
        for (int i = 1, size = this.size; i < size; ++i)
            count = Math.max(count, array[i].getQualifierSet().size());
        return count;
    }

    /**
     * Gives the smallest minimum step in milliseconds over all time steps; an empty list yields 1
     * rather than 0.
     */
    public long getMinTimeStepMillis() {
        if (size == 0)
            return 1L;
        final FewsTimeSeriesHeader[] array = this.array;
        long min = array[0].getTimeStep().getMinimumStepMillis();
        for (int i = 1, size = this.size; i < size; ++i) {
            final long millis = array[i].getTimeStep().getMinimumStepMillis();
            if (millis < min)
                min = millis;
        }
        return min;
    }

    public boolean containsRegularTimeStep() {
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i)
            if (array[i].getTimeStep().isRegular())
                return true;
        return false;
    }

    public boolean containsTimeSeriesType(final TimeSeriesType type) {
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i)
            if (array[i].getTimeSeriesType() == type)
                return true;
        return false;
    }

    public boolean containsOnlyTimeSeriesType(final TimeSeriesType type) {
        // True for an empty list, since no header can differ from the type.
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i)
            if (array[i].getTimeSeriesType() != type)
                return false;
        return true;
    }

    public boolean containsAnyQualifier() {
        // Looks at the qualifier set of each header's time series set, compared by identity with
        // `QualifierSet.NONE`.
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i)
            if (array[i].getTimeSeriesSet().getQualifierSet() != QualifierSet.NONE)
                return true;
        return false;
    }

    public boolean containsAnyEnsembleMember() {
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i)
            if (array[i].getEnsembleMember() != EnsembleMember.MAIN)
                return true;
        return false;
    }

    /**
     * Each header with a datum parameter must have a geo point with a non-NaN z value; one failure
     * gives false at once. The result is also false when no header has a datum parameter at all.
     */
    public boolean isGlobalDatumAllowed() {
        final FewsTimeSeriesHeader[] array = this.array;
        boolean atLeasOneElevationParameter = false;
        for (int i = 0, size = this.size; i < size; ++i) {
            final FewsTimeSeriesHeader header = array[i];
            if (header.hasDatumParameter()) {
                final GeoPoint geoPoint = header.getLocation().getGeoPoint(Long.MAX_VALUE);
                if (geoPoint == null)
                    return false;
                final double z = geoPoint.getZ(0);
                if (Double.isNaN(z))
                    return false;
                atLeasOneElevationParameter = true;
            }
        }
        return atLeasOneElevationParameter;
    }

    /**
     * Maps each header through the helper below into a new list; the helper can return null for a
     * header whose location has no parent.
     */
    public FewsTimeSeriesHeaders createForPostProcessingType(final CoveragePostProcessing coveragePostProcessing) {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this,
                (header) -> createForPostProcessingType(header, coveragePostProcessing)));
    }

    private static FewsTimeSeriesHeader createForPostProcessingType(final FewsTimeSeriesHeader header, final CoveragePostProcessing coveragePostProcessing) {
        // For a vertical profile, the header is first moved to its parent surface location, with
        // its set rebuilt for that location, before the post-processing is applied.
        if (!coveragePostProcessing.getType().isVerticalProfile()) {
            return header.createForPostProcessingType(coveragePostProcessing);
        } else {
            final Location surfaceLocation = header.getLocation().getParentLocation();
            assert surfaceLocation != null;
            if (surfaceLocation == Location.NONE)
                return null;
            TimeSeriesSet surfaceTimeSeriesSet = header.getTimeSeriesSet().createForLocation(surfaceLocation);
            return header.createCopyNewTimeSeriesSetAndLocation(
                            surfaceTimeSeriesSet,
                            surfaceLocation,
                            surfaceLocation)
                    .createForPostProcessingType(coveragePostProcessing);
        }
    }

    /**
     * Builds a new list from each header's `addIncrementAndClearNegative` result; this list is
     * unchanged.
     */
    public FewsTimeSeriesHeaders addIncrementAndClearNegative(final float increment) {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this,
                (header) -> header.addIncrementAndClearNegative(increment)));
    }

    public static FewsTimeSeriesHeaders getHeaders(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        // Empty input returns the shared `NONE` instance instead of a new empty list.
        if (arrays.isEmpty())
            return NONE;
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(arrays, TimeSeriesArray::getHeader));
    }

    /**
     * Looks up each header's array in the given arrays, keeping this list's order and skipping
     * headers that have no array.
     */
    public TimeSeriesArrays getArrays(final TimeSeriesArrays arrays) {
        final TimeSeriesArrays subset = new TimeSeriesArrays(FewsTimeSeriesHeader.class, size);
        for (int i = 0, size = this.size; i < size; ++i) {
            final TimeSeriesArray ts = arrays.get(array[i]);
            if (ts != null)
                subset.add(ts);
        }
        return subset;
    }

    public boolean containsExternalForecast() {
        return anyMatch((h) -> h.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING);
    }

    public long getLatestExternalForecastTime() {
        return getMax(FewsTimeSeriesHeader::getExternalForecastTime);
    }

    /**
     * Long.MIN_VALUE is placed in the set before `values::add` is used as the filter. That value
     * is therefore never new to the set, and repeated forecast times are not new after their first
     * occurrence.
     */
    public long[] getUniqueExternalForecastTimes() {
        final LongSet values = new TimeSet();
        values.add(Long.MIN_VALUE);
        return toLongArray(FewsTimeSeriesHeader::getExternalForecastTime, values::add);
    }

    public long[] getUniqueSimulatedForecastTimes() {
        final LongSet values = new TimeSet();
        values.add(Long.MIN_VALUE);
        return toLongArray(FewsTimeSeriesHeader::getSimulatedForecastTime, values::add);
    }

    public long getLatestForecastTime() {
        return getMax(FewsTimeSeriesHeader::getForecastTime);
    }

    @Override
    public long getMemorySize() {
        // One identity map is shared by every header's size call, so objects the headers share can
        // be tracked across the whole sum rather than per header.
        final IdentityHashMap<Object, Void> stringsCache = new IdentityHashMap<Object, Void>();
        return clasz.getShallowMemorySize() +
                getSum((header) -> header.getMemorySize(stringsCache));
    }


    public Set<TimeSeriesGroup> getTimeSeriesGroups() {
        // Headers without a time series group are skipped; the `HashSet` keeps no order.
        final Set<TimeSeriesGroup> result = new HashSet<>();
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, size = this.size; i < size; ++i) {
            final TimeSeriesGroup sessionGroup = array[i].getTimeSeriesGroup();
            if (sessionGroup != null)
                result.add(sessionGroup);
        }
        return result;
    }

    public void sort(final Comparator<FewsTimeSeriesHeader> comparator) {
        // Sorts only the live range, leaving spare capacity slots untouched.
        Arrays.sort(array, 0, size, comparator);
    }

    public <E extends Throwable> FewsTimeSeriesHeaders filterIfNeeded(final Predicate<FewsTimeSeriesHeader, E> predicate) throws E {
        Arguments.require.notNull(predicate);

        // Counts matches first. When every header matches, this same instance is returned rather
        // than a copy; otherwise the predicate runs a second time for each header to fill an
        // exactly sized new list.
        final int newSize = count(predicate);

        if(newSize == size) {
            return this;
        } else {
            final FewsTimeSeriesHeaders newFewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(newSize);
            for (int i = 0, size = this.size; i < size; ++i) {
                final FewsTimeSeriesHeader header = array[i];
                if (predicate.test(header)) {
                    newFewsTimeSeriesHeaders.add(header);
                }
            }
            return newFewsTimeSeriesHeaders;
        }
    }

    @Override
    public String toString() {
        // The shared empty instance prints as "NONE"; any other list, empty or not, prints its
        // size.
        return this == NONE ? "NONE" : "size=" + size;
    }

}
