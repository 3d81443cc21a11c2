/*
 * Holds a fixed array of time series filters and answers questions about them as a group.
 * getLocations and getParameters build the union of the filters' members in first-seen order and
 * cache it in transient fields; the array never changes after construction, so the cache stays
 * valid. appliesToAny treats an empty group as matching everything, and retain builds a narrowed
 * copy unless the Region* collections are passed.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.ObjectArrayUtils;

public final class TimeSeriesFilters {

    /**
     * Shared empty instance, which toString prints as 'NONE'.
     */
    public static final TimeSeriesFilters NONE = new TimeSeriesFilters();
    private final TimeSeriesFilter[] array;

    private transient Locations cachedLocations = null;
    private transient Parameters cachedParameters = null;

    private TimeSeriesFilters() {
        array = TimeSeriesFilter.EMPTY_ARRAY;
    }

    public TimeSeriesFilters(TimeSeriesFilter[] timeSeriesFilters) {
        array = (TimeSeriesFilter[]) ObjectArrayUtils.copyOf(timeSeriesFilters, new TimeSeriesFilter[timeSeriesFilters.length]);
    }

    public TimeSeriesFilters(Collection<TimeSeriesFilter> collection) {
        TimeSeriesFilter[] array = collection.toArray(new TimeSeriesFilter[collection.size()]);
        // Null elements are rejected because the other methods call into every element.
        if (ObjectArrayUtils.containsNull(array)) {
            throw new IllegalArgumentException("collection contains null");
        }
        this.array = array;
    }

    public TimeSeriesFilter get(int index) {
        return array[index];
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    public Locations getLocations() {
        // A single filter's locations are returned as they are, without building or caching a
        // union.
        if (size() == 1) {
            return get(0).getLocations();
        }
        Locations res = cachedLocations;
        if (res != null) {
            return res;
        }
        // The LinkedHashSet drops locations shared by several filters and keeps the order of first
        // appearance; for example, filters with A,B and B,C give A,B,C.
        Set<Location> set = new LinkedHashSet<Location>(100);
        for (TimeSeriesFilter filter : array) {
            Locations locations = filter.getLocations();
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location location = (Location) locations.get(j);
                set.add(location);
            }
        }
        res = LocationUtils.asList(set);
        cachedLocations = res;
        return res;
    }

    public Parameters getParameters() {
        // Unlike getLocations, even a single filter's parameters are copied into a cached list.
        Parameters res = cachedParameters;
        if (res != null) {
            return res;
        }
        Set<Parameter> set = new LinkedHashSet<Parameter>(100);
        for (TimeSeriesFilter filter : array) {
            Parameters parameters = filter.getParameters();
            for (int j = 0, n = parameters.size(); j < n; j++) {
                set.add(parameters.get(j));
            }
        }
        res = ParameterUtils.asList(set);
        cachedParameters = res;
        return res;
    }

    public boolean appliesToAny(TimeSeriesSet timeSeriesSet, Locations locations) {
        // An empty group applies to everything.
        if (array.length == 0) {
            return true;
        }
        for (TimeSeriesFilter filter : array) {
            if (filter.appliesTo(timeSeriesSet, locations)) {
                return true;
            }
        }
        return false;
    }

    public boolean appliesToAny(TimeSeriesGroup timeSeriesGroup, RegionConfig regionConfig) {
        if (array.length == 0) {
            return true;
        }
        for (TimeSeriesFilter filter : array) {
            if (filter.appliesTo(timeSeriesGroup, regionConfig)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        }
        return "size="+array.length;
    }

    public TimeSeriesFilters retain(Locations locations, Parameters parameters, Qualifiers qualifiers) {
        // When all three arguments are exactly the Region* collection classes, no filter is
        // narrowed and this same instance is returned.
        if (locations.getClass() == RegionLocations.class &&
            parameters.getClass() == RegionParameters.class &&
            qualifiers.getClass() == RegionQualifiers.class) {
            return this;
        }
        TimeSeriesFilter[] res = new TimeSeriesFilter[array.length];
        for(int i = 0; i < res.length; i++) {
            // Each filter narrows itself; the result keeps the same count and order of filters.
            res[i] = array[i].retain(locations, parameters, qualifiers);
        }
        return new TimeSeriesFilters(res);
    }
}
