/*
 * Holds a fixed array of TimeSeriesFilter and answers questions about the whole set: whether any
 * filter matches a header, an ensemble member or a group, parameter and location combination, and
 * which locations and parameters the filters mention together. An empty set matches everything, so
 * the shared NONE instance places no restriction. The unions of locations and of parameters are
 * built on first request and kept in transient fields; the array is never reassigned, so a cached
 * union keeps holding for this instance. retain maps each filter to a narrowed copy in a new
 * instance, and getMemorySize adds the array to each filter's own estimate.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.UnmodifiableList;

public final class TimeSeriesFilters implements UnmodifiableList<TimeSeriesFilter> {
    public static final Clasz<TimeSeriesFilters> clasz = Clasz.get(TimeSeriesFilters.class);

    /**
     * Shared empty instance; toString recognises it by reference and prints NONE.
     */
    public static final TimeSeriesFilters NONE = new TimeSeriesFilters();

    private final TimeSeriesFilter[] array;
    /**
     * Lazily built unions, left null until the first getLocations or getParameters call with more
     * than one filter; transient, so they are not serialized.
     */
    private transient Locations cachedLocations = null;
    private transient Parameters cachedParameters = null;

    private TimeSeriesFilters() {
        this.array = TimeSeriesFilter.clasz.emptyArray();
    }

    public TimeSeriesFilters(final TimeSeriesFilter[] filters) {
        this.array = TimeSeriesFilter.clasz.copyOfArray(filters);
    }

    public TimeSeriesFilters(final Collection<TimeSeriesFilter> collection) {
        final TimeSeriesFilter[] filters = TimeSeriesFilter.clasz.newArrayFrom(collection);
        // Rejecting nulls here lets every loop in this class call methods on each filter without a
        // null check.
        if (ObjectArrayUtils.containsNull(filters)) throw new IllegalArgumentException("collection contains null");
        this.array = filters;
    }

    public TimeSeriesFilter get(final int i) {
        return array[i];
    }

    public boolean contains(final TimeSeriesFilter filter) {
        return ObjectArrayUtils.contains(array, filter);
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    public Locations getLocations() {
        // A single filter's locations are returned directly and not cached, so this can return
        // null when that filter has none. With several filters, say A {L1, L2}, B null and C {L2,
        // L3}, the result is {L1, L2, L3}.
        if (size() == 1) return get(0).getLocations();
        final Locations cachedLocations = this.cachedLocations;
        if (cachedLocations != null) return cachedLocations;

        // LinkedHashSet drops duplicates while keeping the order in which locations were first
        // seen.
        final Set<Location> set = new LinkedHashSet<Location>(100);
        for (TimeSeriesFilter filter : array) {
            final Locations locations = filter.getLocations();
            // A filter without a location list adds nothing to the union, although
            // isAnyLocationIndependent treats such a filter as matching any location.
            if (locations == null) continue;
            final int size = locations.size();
            for (int i = 0; i < size; i++)
                set.add(locations.get(i));
        }
        final Locations locations = LocationUtils.asList(set);
        this.cachedLocations = locations;
        return locations;
    }

    public Parameters getParameters() {
        // Unlike getLocations there is no single-filter shortcut, and each filter's parameters are
        // dereferenced without a null check.
        final Parameters cachedParameters = this.cachedParameters;
        if (cachedParameters != null) return cachedParameters;

        final Set<Parameter> set = new LinkedHashSet<Parameter>(100);
        for (TimeSeriesFilter filter : array) {
            final Parameters parameters = filter.getParameters();
            final int size = parameters.size();
            for (int i = 0; i < size; i++)
                set.add(parameters.get(i));
        }
        final Parameters parameters = ParameterUtils.asList(set);
        this.cachedParameters = parameters;
        return parameters;
    }

    public boolean appliesToAny(final FewsTimeSeriesHeader timeSeriesHeader) {
        // An empty set applies to every header; otherwise the first matching filter ends the scan.
        if (array.length == 0) return true;
        for (TimeSeriesFilter filter : array)
            if (filter.appliesTo(timeSeriesHeader)) return true;
        return false;
    }

    public boolean appliesToAny(final TimeSeriesSet.AnyLocation displayGroup, final Location locationSetLocation) {
        if (array.length == 0) return true;
        for (TimeSeriesFilter filter : array)
            if (filter.appliesTo(displayGroup, locationSetLocation)) return true;
        return false;
    }

    public boolean appliesToAny(final EnsembleMember ensembleMember) {
        if (array.length == 0) return true;
        for (TimeSeriesFilter filter : array)
            if (filter.appliesTo(ensembleMember)) return true;
        return false;
    }

    public boolean appliesToAny(final TimeSeriesGroup displayGroup, final Parameter parameter,
                                final Location location, final RegionConfig regionConfig) {
        if (array.length == 0) return true;
        for (TimeSeriesFilter filter : array)
            if (filter.appliesTo(displayGroup, parameter, location, regionConfig)) return true;
        return false;
    }

    /**
     * Every appliesToAny overload follows the same rule: true when there are no filters, else true
     * as soon as one filter applies.
     */
    public boolean appliesToAny(final TimeSeriesGroup displayGroup, final Parameter parameter,
                                final Location location, final String id, final EnsembleMember member, final RegionConfig regionConfig) {
        if (array.length == 0) return true;
        for (TimeSeriesFilter filter : array)
            if (filter.appliesTo(displayGroup, parameter, location, id, member, regionConfig)) return true;
        return false;
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return "size=" + array.length;
    }

    /**
     * The classes are compared exactly, so subclasses do not count; when all three are the
     * region-wide types nothing needs narrowing and this same instance comes back. Otherwise each
     * filter is replaced, in order, by its retained copy.
     */
    public TimeSeriesFilters retain(final Locations locations, final Parameters parameters, final Qualifiers qualifiers) {
        if (locations.getClass() == RegionLocations.class &&
                parameters.getClass() == RegionParameters.class &&
                qualifiers.getClass() == RegionQualifiers.class) return this;
        return new TimeSeriesFilters(TimeSeriesFilter.clasz.newArrayFromMapped(array,
                (filter) -> filter.retain(locations, parameters, qualifiers)));
    }

    /**
     * True when any filter names an ensemble id or an ensemble member id.
     */
    public boolean isEnsembleMemberDependent() {
        for (TimeSeriesFilter filter : array) {
            if (filter.getEnsembleId() != null) return true;
            if (filter.getEnsembleMemberId() != null) return true;
        }
        return false;
    }

    public boolean isModuleInstanceDependent() {
        for (TimeSeriesFilter filter : array)
            if (filter.getModuleInstanceDescriptors() != null) return true;
        return false;
    }

    /**
     * True as soon as one filter has no location list, the region-wide list, or the very same
     * Locations instance as the location set; an equal but separate list is not enough.
     */
    public boolean isAnyLocationIndependent(final Locations locationSetLocations) {
        for (TimeSeriesFilter filter : array) {
            final Locations locations = filter.getLocations();
            if (locations == null) return true;
            if (locations instanceof RegionLocations) return true;
            if (locations == locationSetLocations) return true;
        }
        return false;
    }

    public long getMemorySize(final IdentityHashMap<Object, Object> identityHashMap) {
        // The identity map is passed unchanged to each filter; this method does not itself record
        // anything in it.
        long size = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array);
        for (TimeSeriesFilter filter : array) size += filter.getMemorySize(identityHashMap);
        return size;
    }
}
