/*
 * Holds a fixed, ordered array of time series filters and answers questions about it. It reports
 * whether any filter matches a header or a set at a location, and which value type the filters
 * share. It also gives the locations, module instance descriptors and parameters the filters
 * cover. The array is set at construction. The membership set and the union lists are built on
 * first request and then cached in transient fields, so serialization skips them and they are
 * rebuilt on demand. createFromCastor builds a list from castor configuration, and get(Parameters)
 * selects a subset.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.util.ObjectArrayUtils;

import org.exolab.castor.xml.ValidationException;

public class TimeSeriesFilters {
    /**
     * Shared empty instance. isNone compares by identity, so other empty lists, such as one built
     * from an empty collection, are not NONE.
     */
    public static final TimeSeriesFilters NONE = new TimeSeriesFilters();
    private final TimeSeriesFilter[] array;
    /**
     * Lazy caches filled by contains, getLocations, getModuleInstanceDescriptors and
     * getParameters. They only match the list while the array contents stay unchanged.
     */
    private transient Set<TimeSeriesFilter> cachedSet = null;
    private transient Locations cachedLocations = null;
    private transient Parameters cachedParameters = null;

    private transient ModuleInstanceDescriptors cachedModuleInstanceList = null;

    private TimeSeriesFilters() {
        this.array = TimeSeriesFilter.EMPTY_ARRAY;
    }

    public TimeSeriesFilters(final TimeSeriesFilter timeSeriesFilter) {
        this.array = new TimeSeriesFilter[]{timeSeriesFilter};
    }

    public TimeSeriesFilters(final TimeSeriesFilter[] timeSeriesFilters) {
        // Copies the element references into a new array, so later writes to the caller's array do
        // not reach this list. Null elements are not checked here.
        this.array = new TimeSeriesFilter[timeSeriesFilters.length];
        for (int i = 0; i < timeSeriesFilters.length; i++)
            array[i] = timeSeriesFilters[i];
    }

    public TimeSeriesFilters(final TimeSeriesFilters[] timeSeriesFilters) {
        // Concatenates the given lists in order and keeps duplicates. The first pass counts and
        // the second fills, so lists of sizes 2 and 3 give one array of 5.
        int count = 0;
        for(int i = 0; i < timeSeriesFilters.length; i++ )
            count += timeSeriesFilters[i].size();
        
        this.array = new TimeSeriesFilter[count];
        int k = 0;
        for(int i = 0; i < timeSeriesFilters.length; i++ ) {
            TimeSeriesFilters sets = timeSeriesFilters[ i ];
            int n = sets.size();
            for(int j = 0; j < n; j++)
                this.array[k++] = sets.get(j);
        }
    }

    public TimeSeriesFilters(final Collection<TimeSeriesFilter> collection) {
        TimeSeriesFilter[] array = collection.toArray(new TimeSeriesFilter[collection.size()]);
        // Unlike the array constructors, this one rejects null elements with
        // IllegalArgumentException.
        if (ObjectArrayUtils.containsNull(array))
            throw new IllegalArgumentException("collection contains null");
        this.array = array;
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * This list and its array; the filters are shared with the configuration and not counted.
     */
    public long getMemorySize() {
        return nl.ixvodex.util.MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesFilters.class)
                + nl.ixvodex.util.MemorySizeUtils.getShallowSizeOf(array);
    }

    public TimeSeriesFilter get(final int index) {
        return array[index];
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    /**
     * Returns the internal array itself. Writing to it would change this list without updating the
     * cached set and union lists.
     */
    public TimeSeriesFilter[] toArray() {
        return array;
    }

    /**
     * True when at least one filter applies to the header.
     */
    public boolean appliesToAny(final nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader header) {
        // An empty list matches no header, the opposite of the set-and-location overload below.
        for (final TimeSeriesFilter filter : array) {
            if (filter.appliesTo(header)) return true;
        }
        return false;
    }

    /**
     * (used by config): true when at least one filter applies to the set at the location; an empty
     * filter list applies to every set.
     */
    public boolean appliesToAny(final TimeSeriesSet timeSeriesSet, final Location location) {
        if (array.length == 0) return true;
        for (final TimeSeriesFilter filter : array) {
            // One filter must match both the location and the set. A location match in one filter
            // and a set match in another do not count.
            if (filter.appliesTo(location) && filter.appliesTo(timeSeriesSet)) return true;
        }
        return false;
    }

    public boolean contains(final TimeSeriesFilter timeSeriesFilter) {
        // Built once on first call. Lookups then depend on the equals and hashCode of
        // TimeSeriesFilter.
        if (cachedSet == null) {
            cachedSet = new HashSet<TimeSeriesFilter>(size());
            for (int i = 0; i < array.length; i++) {
                cachedSet.add(array[i]);
            }
        }
        return cachedSet.contains(timeSeriesFilter);
    }
    
    public boolean containLocation(Location location) {
        return getLocations().contains(location);
    }
    public Locations getLocations() {
        // With a single filter, that filter's own Locations is returned as is and never cached.
        if(size()==1)
            return get(0).getLocations();
        
        Locations res = cachedLocations;
        if(res != null)
            return res;
        
        // LinkedHashSet keeps first-seen order and drops duplicates, so filters with locations A,B
        // and B,C give A,B,C.
        Set<Location> set = new LinkedHashSet<Location>(100);
        for (int i = 0; i < array.length; i++) {
            Locations locations = array[ i ].getLocations();
            if (locations == null) continue;
            int m = locations.size();
            for(int j = 0; j < m; j++ ) {
                Location location = locations.get( j );
                set.add(location);
            }
        }
        res = LocationUtils.asList (set);
        cachedLocations = res;
        return res;
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        // As in getLocations, a single filter returns its own list uncached.
        if(size()==1)
            return get(0).getModuleInstanceDescriptors();

        ModuleInstanceDescriptors res = cachedModuleInstanceList;
        if(res != null)
            return res;

        Set<ModuleInstanceDescriptor> set = new LinkedHashSet<ModuleInstanceDescriptor>(100);
        for (int i = 0; i < array.length; i++) {
            ModuleInstanceDescriptors list = array[ i ].getModuleInstanceDescriptors();
            int m = list.size();
            for(int j = 0; j < m; j++ ) {
                ModuleInstanceDescriptor descriptor = list.get( j );
                set.add( descriptor );
            }
        }

        // This local array shadows the field only from here on; the loop above read the field.
        ModuleInstanceDescriptor[] array = set.toArray( new ModuleInstanceDescriptor [set.size()]);
        res = ModuleInstanceUtils.asList (array);
        cachedModuleInstanceList = res;
        return res;
    }

    public boolean containParameter(Parameter parameter) {
        return getParameters().contains(parameter);
    }
    
    public Parameters getParameters() {
        // There is no single-filter shortcut here, so even one filter's parameter is wrapped in a
        // new cached list.
        Parameters res = cachedParameters;
        if(res != null)
            return res;
        
        Set<Parameter> set = new LinkedHashSet<Parameter>(100);
        for (int i = 0; i < array.length; i++) {
            // Each filter adds one parameter. Several filters on the same parameter collapse to
            // one entry, in first-seen order.
            set.add(array[ i ].getParameter());
        }
        
        Parameter[] array = set.toArray(new Parameter[set.size()]);
        res = ParameterUtils.asList(array);
        cachedParameters = res;
        return res;
        
    }

    public static TimeSeriesFilters createFromCastor(final TimeSeriesFilterComplexType[] castor, final RegionConfig regionConfig, TimeZone defaultTimeStepTimeZone) throws ValidationException {
        // Converts elements in order. A ValidationException from any element propagates, and no
        // list is returned.
        final TimeSeriesFilter[] res = new TimeSeriesFilter[castor.length];
        for (int i = 0; i < res.length; i++) {
            res[ i ] = TimeSeriesFilter.createFromCastor(castor[i], regionConfig, defaultTimeStepTimeZone);
        }
        return new TimeSeriesFilters(res);
    }

    public boolean containsOnlyScalarsAndSamples() {
        // Returns true for an empty list, since no filter fails the check.
        for (int i = 0; i < array.length; i++) {
            if(!array[ i ].isScalarOrSample()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares value types by reference and stops at the first filter that has the type.
     */
    public boolean contains(final TimeSeriesValueType valueType) {
        for (int i = 0; i < array.length; i++) {
            if(array[i].getValueType() == valueType) {
                return true;
            }
        }
        return false;
    }

    public TimeSeriesValueType getValueType() {
        // Null means either no filters or mixed types: A,A,A gives A, while A,A,B stops at the
        // third filter and gives null.
        if( array.length == 0 )
            return null;

        final TimeSeriesValueType res = array[0].getValueType();
        for (int i = 1; i < array.length; i++) {
            if(array[i].getValueType() != res)
                return null;
        }
        return res;
    }

    public TimeSeriesFilters get(final Parameters parameters) {
        // Keeps the filters whose parameter is in the given list, in their original order. With no
        // match it returns a new empty list, not NONE.
        List<TimeSeriesFilter> res = new ArrayList<TimeSeriesFilter>(parameters.size());
        for (int i = 0; i < array.length; i++) {
            TimeSeriesFilter timeSeriesFilter = array[i];
            if(parameters.contains(timeSeriesFilter.getParameter())) {
                res.add(timeSeriesFilter);
            }
        }
        return new TimeSeriesFilters(res);
    }

    public TimeSeriesFilter getFirstWithParameter(final String parameterId) {
        for (int i = 0; i < array.length; i++) {
            TimeSeriesFilter res = array[i];
            // Matches by parameter id through idEquals and returns the first match in array order,
            // or null when none matches.
            if(res.getParameter().idEquals(parameterId))
                return res;
        }
        return null;
    } 
}
