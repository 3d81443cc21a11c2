/*
 * Holds an ordered, growable list of time series headers in an array with a separate fill count,
 * and answers questions about the whole list. The questions cover shared time step, parameter,
 * location, qualifiers and module instance; the largest expiry and forecast times; which kinds of
 * series it contains; and the distinct sets, groups and locations. Headers come in through the
 * constructors and the add overloads, all of which go through ensureCapacity. The derived copies
 * (new view period, post processing, increment) build a fresh array and wrap it without touching
 * this list. getArrays and getHeaders convert between this list and TimeSeriesArrays, matching
 * arrays by their header.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class FewsTimeSeriesHeaders implements MemorySizeProvider, nl.ixvodex.fews.openapi.FewsTimeSeriesHeaders {
    /**
     * Size of this object alone, used as the starting point of getMemorySize before the headers
     * are added.
     */
    public static final long SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(FewsTimeSeriesHeaders.class);
    /**
     * Shared empty instance, also returned by getHeaders for empty input; toString recognises it
     * by identity.
     */
    public static final FewsTimeSeriesHeaders NONE = new FewsTimeSeriesHeaders();

    /**
     * Only array slots 0 to size-1 hold headers, and every loop here stops at size, not at
     * array.length.
     */
    private int size = 0;
    private FewsTimeSeriesHeader[] array;

    /**
     * Starts on the shared empty array, so the first add allocates through ensureCapacity.
     */
    private FewsTimeSeriesHeaders() {
        this.array = FewsTimeSeriesHeader.EMPTY_ARRAY;
    }

    public FewsTimeSeriesHeaders(int capacity) {
        this.array = new FewsTimeSeriesHeader[capacity];
    }

    /**
     * Rejects null so that every stored slot is non-null, which the loops in this class rely on
     * when they call methods on each header.
     */
    public FewsTimeSeriesHeaders(FewsTimeSeriesHeader timeSeriesHeader) {
        if (timeSeriesHeader == null) throw new IllegalArgumentException("timeSeriesHeader == null");
        this.array = new FewsTimeSeriesHeader[1];
        this.add(timeSeriesHeader);
    }

    /**
     * Starting from the empty array lets the first ensureCapacity inside add allocate exactly the
     * combined size in one step.
     */
    public FewsTimeSeriesHeaders(FewsTimeSeriesHeaders[] timeSeriesHeaders) {
        this.array = FewsTimeSeriesHeader.EMPTY_ARRAY;
        this.add(timeSeriesHeaders);
    }

    /**
     * The size is read before toArray, so an array of exactly that length is passed in and becomes
     * the backing store.
     */
    public FewsTimeSeriesHeaders(Collection<FewsTimeSeriesHeader> timeSeriesHeaders) {
        this.size = timeSeriesHeaders.size();
        this.array = timeSeriesHeaders.toArray(new FewsTimeSeriesHeader[size]);
    }

    /**
     * Adopts the given array as the backing store without copying, so later writes to that array
     * show up here and the other way round.
     */
    public FewsTimeSeriesHeaders(FewsTimeSeriesHeader[] timeSeriesHeaders) {
        this.array = timeSeriesHeaders;
        this.size = timeSeriesHeaders.length;
    }

    /**
     * Sums all sizes first so the storage grows once, then appends each list in order; for lists
     * of 2 and 3 headers onto an empty list, capacity becomes 5 before any copying.
     */
    public void add(FewsTimeSeriesHeaders[] timeSeriesHeaders) {
        int extraSize = 0;
        for (final FewsTimeSeriesHeaders headers : timeSeriesHeaders) {
            extraSize += headers.size();
        }
        this.ensureCapacity(this.size + extraSize);
        for (final FewsTimeSeriesHeaders headers : timeSeriesHeaders) {
            this.add(headers);
        }
    }

    public void add(FewsTimeSeriesHeader[] timeSeriesHeaders) {
        this.ensureCapacity(size + timeSeriesHeaders.length);
        for (final FewsTimeSeriesHeader fewsTimeSeriesHeader : timeSeriesHeaders) {
            this.add(fewsTimeSeriesHeader);
        }
    }

    /**
     * Null is refused here too, so each add path keeps the non-null rule.
     */
    public void add(FewsTimeSeriesHeader timeSeriesHeader) {
        if (timeSeriesHeader == null) throw new IllegalArgumentException("timeSeriesHeader == null");
        ensureCapacity(size + 1);
        array[size++] = timeSeriesHeader;
    }

    public int size() {
        return this.size;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public FewsTimeSeriesHeader get(int index) {
        // Checks only against the fill count, so stale slots past size are never returned.
        if (index >= this.size) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
        return this.array[index];
    }

    /**
     * Keeps the first header of each time series group and drops later ones, compacting in place
     * while keeping order. For groups A, B, A, C the result is A, B, C with size 3 and the fourth
     * slot set to null.
     */
    public void removeDuplicateTimeSeries() {
        final Set<TimeSeriesGroup> groups = new HashSet<>(this.size());
        final FewsTimeSeriesHeader[] array = this.array;
        int j = 0;
        for (int i = 0, n = this.size; i < n; i++) {
            final FewsTimeSeriesHeader header = array[i];
            final boolean successful = groups.add(header.getTimeSeriesGroup());
            if (successful) {
                if (i != j) {
                    array[j] = header;
                }
                j++;
            }
        }
        // Clears the freed tail so dropped headers are no longer referenced from the array.
        for (int i = j, n = this.size; i < n; i++) {
            array[i] = null;
        }
        this.size = j;
    }

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        // A LinkedHashSet keeps the sets in first-seen order while dropping repeats.
        final Set<TimeSeriesSet> res = new LinkedHashSet<>();
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            res.add(array[i].getTimeSeriesSet());
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Returns Locations.NONE when empty and the lone location as a list for one header. Otherwise
     * it reuses the first header's set's original locations when the headers match them position
     * by position, and else gathers the distinct locations in order.
     */
    public Locations getLocations() {
        if (this.isEmpty()) return Locations.NONE;
        if (this.size() == 1) return this.get(0).getLocation().asList();
        final Locations setLocations = this.get(0).getTimeSeriesSet().getOriginalLocations();
        if (this.locationsEquals(setLocations)) return setLocations;
        else {
            final FewsTimeSeriesHeader[] array = this.array;
            final Set<Location> res = new LinkedHashSet<>(this.size());
            for (int i = 0, n = this.size; i < n; i++) {
                res.add(array[i].getLocation());
            }
            return LocationUtils.asList(res);
        }
    }

    /**
     * Compares by identity and in order, so the same locations in another order do not match.
     */
    private boolean locationsEquals(Locations locations) {
        if (this.size() != locations.size()) return false;
        for (int i = 0, n = this.size(); i < n; i++) {
            if (this.get(i).getLocation() != locations.get(i)) return false;
        }
        return true;
    }

    /**
     * Matches by identity, not equals.
     */
    public boolean contains(FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        for (int i = 0, n = this.size; i < n; i++) {
            if (this.array[i] == fewsTimeSeriesHeader) return true;
        }
        return false;
    }

    /**
     * Collects the distinct descriptors in first-seen order and leaves out headers whose
     * descriptor is NONE.
     */
    public SystemActivityDescriptor[] getSingleSystemActivityDescriptors() {
        final Set<SystemActivityDescriptor> res = new LinkedHashSet<>();
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            final SystemActivityDescriptor singleSystemActivityDescriptor = array[i].getSingleSystemActivityDescriptor();
            if (singleSystemActivityDescriptor != SystemActivityDescriptor.NONE) {
                res.add(singleSystemActivityDescriptor);
            }
        }
        return res.toArray(new SystemActivityDescriptor[res.size()]);
    }

    /**
     * Builds a new list with one copy per header for the given period; this list is left as it is.
     */
    public FewsTimeSeriesHeaders createCopyNewViewPeriod(Period period) {
        final FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[this.size];
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            res[i] = array[i].createCopyNewViewPeriod(period);
        }
        return new FewsTimeSeriesHeaders(res);
    }

    /**
     * Appends one by one, each call going through the null check and capacity check.
     */
    public void add(FewsTimeSeriesHeaders timeSeriesHeaders) {
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
            this.add(timeSeriesHeaders.get(i));
        }
    }

    /**
     * An empty list gets exactly the requested capacity. A filled one is copied into an array
     * sized by ObjectArrayUtils.newCapacity, so its contents survive the growth.
     */
    public void ensureCapacity(int capacity) {
        if (capacity <= this.array.length) return;
        if (this.size == 0) {
            this.array = new FewsTimeSeriesHeader[capacity];
        } else {
            this.array = ObjectArrayUtils.resize(this.array, new FewsTimeSeriesHeader[ObjectArrayUtils.newCapacity(capacity)]);
        }
    }

    /**
     * Units are compared with TextUtils.equals against the first header's unit; an empty list
     * counts as having a single unit.
     */
    public boolean hasSingleUnit() {
        if (this.size == 0) return true;
        final FewsTimeSeriesHeader[] array = this.array;
        final String firstUnit = array[0].getUnit();
        for (int i = 1, n = this.size; i < n; i++) {
            if (!TextUtils.equals(array[i].getUnit(), firstUnit)) return false;
        }
        return true;
    }

    /**
     * Stops at the first location that the HashSet has already seen.
     */
    public boolean hasDuplicateLocations() {
        final Set<Location> locations = new HashSet<>(this.size());
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            final boolean successful = locations.add(array[i].getLocation());
            if (!successful) return true;
        }
        return false;
    }

    /**
     * Returns the first header's time step only if every other header's step equals it, and null
     * when the list is empty or any step differs.
     */
    public TimeStep getCommonTimeStep() {
        if (this.size == 0) return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final TimeStep res = array[0].getTimeStep();
        for (int i = 1, n = this.size; i < n; i++) {
            if (!res.equals(array[i].getTimeStep())) return null;
        }
        return res;
    }

    /**
     * Same rule as the common time step: null for an empty list or on the first mismatch.
     */
    public Parameter getCommonParameter() {
        if (this.size == 0) return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final Parameter res = array[0].getParameter();
        for (int i = 1, n = this.size; i < n; i++) {
            if (!res.equals(array[i].getParameter())) return null;
        }
        return res;
    }

    /**
     * Null for an empty list or when any header's location differs from the first.
     */
    public Location getCommonLocation() {
        if (this.size == 0) return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final Location res = array[0].getLocation();
        for (int i = 1, n = this.size; i < n; i++) {
            if (!res.equals(array[i].getLocation())) return null;
        }
        return res;
    }

    /**
     * Null for an empty list or when any qualifier set differs from the first.
     */
    public QualifierSet getCommonQualifierSet() {
        if (this.size == 0) return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final QualifierSet res = array[0].getQualifierSet();
        for (int i = 1, n = this.size; i < n; i++) {
            if (!res.equals(array[i].getQualifierSet())) return null;
        }
        return res;
    }

    /**
     * Null for an empty list or when any module instance descriptor differs from the first.
     */
    public ModuleInstanceDescriptor getCommonModuleInstanceDescriptor() {
        if (this.size == 0) return null;
        final FewsTimeSeriesHeader[] array = this.array;
        final ModuleInstanceDescriptor res = array[0].getModuleInstanceDescriptor();
        for (int i = 1, n = this.size; i < n; i++) {
            if (!res.equals(array[i].getModuleInstanceDescriptor())) return null;
        }
        return res;
    }

    /**
     * Empty gives 0; otherwise the largest qualifier count, for example 3 for qualifier sets of
     * sizes 1, 3 and 2.
     */
    public int getMaxQualifierCount() {
        if (this.size == 0) return 0;
        final FewsTimeSeriesHeader[] array = this.array;
        int res = array[0].getQualifierSet().size();
        for (int i = 1, n = this.size; i < n; i++) {
            res = Math.max(res, array[i].getQualifierSet().size());
        }
        return res;
    }

    /**
     * Empty gives Long.MIN_VALUE, so any real expiry time compares as later.
     */
    public long getMaxExpiryTime() {
        if (this.size == 0) return Long.MIN_VALUE;
        final FewsTimeSeriesHeader[] array = this.array;
        long res = array[0].getExpiryTime();
        for (int i = 1, n = this.size; i < n; i++) {
            res = Math.max(res, array[i].getExpiryTime());
        }
        return res;
    }

    /**
     * Empty gives 1 rather than 0. Otherwise it is the smallest minimum step, for example 900000
     * for steps of 3600000 and 900000 millis.
     */
    public long getMinTimeStepMillis() {
        if (this.size == 0) return 1;
        final FewsTimeSeriesHeader[] array = this.array;
        long res = array[0].getTimeStep().getMinimumStepMillis();
        for (int i = 1, n = this.size; i < n; i++) {
            final long minimumStepMillis = array[i].getTimeStep().getMinimumStepMillis();
            if (minimumStepMillis < res) res = minimumStepMillis;
        }
        return res;
    }

    public boolean containsRegularTimeStep() {
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            if (array[i].getTimeStep().isRegular()) return true;
        }
        return false;
    }

    public boolean containsTimeSeriesType(TimeSeriesType timeSeriesType) {
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            if (array[i].getTimeSeriesSet().getTimeSeriesType() == timeSeriesType) return true;
        }
        return false;
    }

    /**
     * Looks at the qualifier set of each header's time series set, not the header's own qualifier
     * set, and tests it against NONE by identity.
     */
    public boolean containsAnyQualifier() {
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            if (array[i].getTimeSeriesSet().getQualifierSet() != QualifierSet.NONE) return true;
        }
        return false;
    }

    public boolean containsAnyEnsembleMember() {
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            if (array[i].getEnsembleMember() != EnsembleMember.MAIN) return true;
        }
        return false;
    }

    /**
     * True only when at least one header has a datum parameter and every such header's location
     * gives a real z for its first point at time Long.MAX_VALUE. Headers without a datum parameter
     * do not affect the result, so a list with none of them gives false.
     */
    public boolean isGlobalDatumAllowed() {
        final FewsTimeSeriesHeader[] array = this.array;
        boolean res = false;
        for (int i = 0, n = this.size; i < n; i++) {
            final FewsTimeSeriesHeader header = array[i];
            if (header.hasDatumParameter()) {
                final PointGeometry pointGeometry = header.getLocation().getPointGeometry(Long.MAX_VALUE);
                final double z = pointGeometry.getZ(0);
                // z != z is true only for NaN
                if (z != z) return false;
                res = true;
            }
        }
        return res;
    }

    /**
     * For VERTICAL_PROFILE each header is first moved to its location's parent, and headers with
     * no parent (NONE) are skipped. Other types keep every header. The array is trimmed when
     * headers were skipped, so 4 headers with one parentless give a result of 3.
     */
    public FewsTimeSeriesHeaders createForPostProcessingType(GeoMultiPoint geoMultiPoint, TimeSeriesPostProcessingType timeSeriesPostProcessingType) {
        FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[this.size];
        int j = 0;
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            FewsTimeSeriesHeader header = array[i];
            if (timeSeriesPostProcessingType == TimeSeriesPostProcessingType.VERTICAL_PROFILE) {
                final Location parentLocation = header.getLocation().getParentLocation();
                assert parentLocation != null;
                if (parentLocation == Location.NONE) continue;
                final TimeSeriesSet newTimeSeriesSet = header.getTimeSeriesSet().createForLocation(parentLocation);
                header = header.createCopyNewTimeSeriesSetAndLocation(newTimeSeriesSet, parentLocation, parentLocation);
            }
            res[j++] = header.createForPostProcessingType(geoMultiPoint, timeSeriesPostProcessingType);
        }
        if (res.length != j) {
            res = ObjectArrayUtils.resize(res, new FewsTimeSeriesHeader[j]);
        }
        return new FewsTimeSeriesHeaders(res);

    }

    /**
     * Maps each header to its own incremented copy, in order, into a new list.
     */
    public FewsTimeSeriesHeaders addIncrementAndClearNegative(float increment) {
        FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[this.size];
        int j = 0;
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            res[j++] = array[i].addIncrementAndClearNegative(increment);
        }
        if (res.length != j) {
            res = ObjectArrayUtils.resize(res, new FewsTimeSeriesHeader[j]);
        }
        return new FewsTimeSeriesHeaders(res);
    }

    /**
     * Each array's header is cast to FewsTimeSeriesHeader, so all arrays must carry headers of
     * that class.
     */
    public static FewsTimeSeriesHeaders getHeaders(TimeSeriesArrays arrays) {
        if (arrays.isEmpty()) return NONE;
        final FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[arrays.size()];
        for (int i = 0, n = arrays.size(); i < n; i++) {
            res[i] = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
        }
        return new FewsTimeSeriesHeaders(res);
    }

    /**
     * Looks each header up in the given arrays and keeps them in this list's order; headers with
     * no matching array are skipped, so the result can be shorter than this list.
     */
    public TimeSeriesArrays getArrays(TimeSeriesArrays timeSeriesArrays) {
        final TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, this.size);
        for (int i = 0, n = this.size; i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(this.array[i]);
            if (timeSeriesArray != null) res.add(timeSeriesArray);
        }
        return res;
    }

    public boolean containsExternalForecast() {
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            if (array[i].getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) return true;
        }
        return false;
    }

    /**
     * Empty gives Long.MIN_VALUE; otherwise the largest external forecast time.
     */
    public long getLatestExternalForecastTime() {
        long res = Long.MIN_VALUE;
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            final FewsTimeSeriesHeader header = array[i];
            final long externalForecastTime = header.getExternalForecastTime();
            if (externalForecastTime > res) res = externalForecastTime;
        }
        return res;
    }

    /**
     * Empty gives Long.MIN_VALUE; otherwise the largest forecast time.
     */
    public long getLatestForecastTime() {
        long res = Long.MIN_VALUE;
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            final FewsTimeSeriesHeader header = array[i];
            final long forecastTime = header.getForecastTime();
            if (forecastTime > res) res = forecastTime;
        }
        return res;
    }

    @Override
    public long getMemorySize() {
        long res = SHALLOW_SIZE;
        // One identity map is shared by all headers, so an object referenced from several headers
        // is counted once.
        final IdentityHashMap<Object, Object> alreadyCounted = new IdentityHashMap<>();
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            res += array[i].getMemorySize(alreadyCounted);
        }
        return res;
    }

    public Set<TimeSeriesGroup> getTimeSeriesGroups() {
        final Set<TimeSeriesGroup> res = new HashSet<>();
        final FewsTimeSeriesHeader[] array = this.array;
        for (int i = 0, n = this.size; i < n; i++) {
            res.add(array[i].getTimeSeriesGroup());
        }
        return res;
    }

    public void sort(Comparator<FewsTimeSeriesHeader> comparator) {
        // Sorts only the filled range, so slots past size are never handed to the comparator.
        Arrays.sort(this.array, 0, this.size, comparator);
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return "size=" + this.size;
    }
}
