/*
 * Builds and holds an ordered, id-indexed collection of display filters read from Castor
 * configuration, and answers queries merged across them. createFiltersFromCastor first parses the
 * named time series sets, then builds each filter against them, logging and skipping any filter
 * that fails instead of aborting. The constructor indexes the filters by id and flattens all their
 * time series sets into one list; addTemporaryFilter repeats that flattening and clears the cached
 * hash. validate links sub-filters to their parents by setting parent ids, which
 * getEditPermissions later walks upward. Most other methods gather parameters, qualifiers,
 * locations or bit sets from every filter.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FilterComplexType;
import nl.ixvodex.fews.castor.FilterTimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.FiltersComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Position order is the order in which filters were built; lookup by id goes through map, where a
 * later filter with the same id replaces an earlier one.
 */
public final class Filters implements nl.ixvodex.util.UnmodifiableList<Filter> {
    private static final Logger log = Logger.getLogger(Filters.class);

    /**
     * Empty collection with no default filter and TimeSeriesSets.NONE as its flattened sets.
     */
    public static final Filters NONE = new Filters();

    private final Filter defaultFilter;
    /**
     * Not final because addTemporaryFilter replaces it with a copy one element longer.
     */
    private Filter[] array;
    private final Map<String, Filter> map;
    /**
     * Time series sets of all filters in array order, rebuilt by initTimeSeriesSets whenever array
     * changes.
     */
    private TimeSeriesSets timeSeriesSets;

    /**
     * Zero means not yet computed; hashCode maps a real zero hash to 1, so a computed value is
     * never confused with an empty cache.
     */
    private int cachedHashCode = 0;

    /**
     * Errors in single time series sets or filters are logged together with the config file and
     * skipped, so the result can hold fewer filters than configured; only a missing required
     * argument aborts. attributeDefs, locations and configFile are passed on without a null check.
     */
    public static Filters createFiltersFromCastor(
            final FiltersComplexType filtersComplexType,
            final AttributeDefs attributeDefs,
            final LocationSets locationSets,
            final Parameters parameters,
            final Qualifiers qualifiers,
            final Locations locations,
            final TimeSteps timeSteps,
            final ModuleInstanceDescriptors moduleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets,
            final ConfigFile configFile) throws ValidationException {

        if (filtersComplexType == null)
            throw new NullPointerException("argument filtersComplexType");
        if (locationSets == null)
            throw new NullPointerException("argument locationSets");
        if (parameters == null)
            throw new NullPointerException("argument parameters");
        if (qualifiers == null)
            throw new IllegalArgumentException("qualifiers == null");
        if (timeSteps == null)
            throw new IllegalArgumentException("timeSteps == null");
        if (moduleInstanceDescriptors == null)
            throw new NullPointerException("argument moduleInstanceDescriptors");
        if (moduleInstanceSets == null)
            throw new NullPointerException("argument moduleInstanceSets");

        // The named sets are parsed first and handed to every filter as one map keyed by id.
        final Map<String, TimeSeriesSets> timeSeriesSets = new HashMap<String, TimeSeriesSets>();
        final int n = filtersComplexType.getTimeSeriesSetsCount();
        for (int i = 0; i < n; i++) {
            final FilterTimeSeriesSetsComplexType timeSeriesSetsComplexType = filtersComplexType.getTimeSeriesSets(i);
            TimeSeriesSets sets = null;
            try {
                sets = TimeSeriesSet.createFromCastor(
                        timeSeriesSetsComplexType.getTimeSeriesSet(),
                        locationSets,
                        parameters,
                        qualifiers,
                        moduleInstanceDescriptors,
                        moduleInstanceSets,
                        locations, timeSteps, DateUtils.GMT);
            } catch (ValidationException e) {
                log.error("Config.Error:Error in time series sets with id " + timeSeriesSetsComplexType.getId()
                        + ' ' + e.getMessage() + '\n' + configFile);
            }
            // The id is stored even when parsing failed, with null as its value in that case.
            timeSeriesSets.put(timeSeriesSetsComplexType.getId(), sets);
        }

        // Sized for every configured filter; j counts the filters actually built, and the array is
        // trimmed to j at the end.
        final Filter[] filters = new Filter[filtersComplexType.getFilterCount()];
        final FilterComplexType[] filterComplexTypes = filtersComplexType.getFilter();
        final String defaultFilterId = filtersComplexType.getDefaultFilterId();
        Filter defaultFilter = null;
        int j = 0;
        for (int i = 0; i < filterComplexTypes.length; i++) {
            final FilterComplexType filterComplexType = filterComplexTypes[i];
            try {
                final Filter filter = Filter.createFilterFromCastor(filterComplexType, attributeDefs,
                        locationSets,
                        parameters,
                        qualifiers,
                        locations,
                        timeSteps,
                        moduleInstanceDescriptors,
                        moduleInstanceSets,
                        timeSeriesSets,
                        configFile);
                // A null result is skipped without logging an error.
                if (filter != null) {
                    // If several built filters carry the default id, the last one wins.
                    if (filter.getId().equals(defaultFilterId))
                        defaultFilter = filter;
                    filters[j++] = filter;
                }
            } catch (final Exception e) {
                log.error("Config.Error: filter id " + filterComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }

        // A missing default filter is only logged; getDefaultFilter then returns null.
        if (defaultFilterId != null && defaultFilter == null) {
            log.error("Config.Error: default filter id " + defaultFilterId + " not found\n" + configFile);
        }

        return new Filters(ObjectArrayUtils.resize(filters, j), defaultFilter);
    }

    /**
     * Used for NONE: empty array and map, no default filter.
     */
    private Filters() {
        this.array = new Filter[0];
        this.map = new HashMap<String, Filter>(0);
        this.timeSeriesSets = TimeSeriesSets.NONE;
        this.defaultFilter = null;
    }

    public Filters(final Filter[] filters) {
        this(filters, null);
    }

    public Filters(final Filter[] filters, final Filter defaultFilter) {
        this.array = filters;
        // Capacity is the filter count divided by HashMap's default load factor of 0.75, so
        // filling the map need not grow its table.
        this.map = new HashMap<String, Filter>(MathUtils.ceil(filters.length / 0.75));
        this.defaultFilter = defaultFilter;
        for (int i = 0; i < array.length; i++) {
            final Filter filter = array[i];
            // A null element is rejected with its index in the message.
            if (filter == null) throw new IllegalArgumentException("filters[" + i + "] == null");
            // With duplicate ids both filters stay in array, but map keeps only the later one.
            map.put(filter.getId(), filter);
        }
        // Must run after array is assigned, because it reads the sets of every filter.
        initTimeSeriesSets();
    }

    /**
     * Appends each filter's sets in array order and removes no duplicates itself, so the flattened
     * list follows filter order.
     */
    private void initTimeSeriesSets() {
        final List<TimeSeriesSet> sets = new ArrayList<TimeSeriesSet>(100);
        for (int i = 0; i < array.length; i++) {
            final Filter filter = array[i];
            final TimeSeriesSets filterSets = filter.getTimeSeriesSets();
            final int n = filterSets.size();
            for (int j = 0; j < n; j++) sets.add(filterSets.get(j));
        }
        timeSeriesSets = new TimeSeriesSets(sets);
    }

    /**
     * Resolves each filter's sub-filter ids against map. An unknown id is logged and removed from
     * the parent through the iterator; a known one gets the parent id and the sub-filter flag, and
     * takes the parent's map extent only when it has none of its own.
     */
    public void validate(final ConfigFile configFile) throws ValidationException {
        for (int i = 0; i < array.length; i++) {
            final Filter filter = array[i];
            for (Iterator j = filter.subFilterIterator(); j.hasNext(); ) {
                final String id = (String) j.next();
                final Filter subFilter = map.get(id);
                if (subFilter == null) {
                    log.error("Config.Error: Filter ID " + filter.getId() + ": sub-filter id " + id + " does not exist !\n" + configFile);
                    j.remove();
                } else {
                    // A sub-filter listed under several parents is updated again by each later
                    // parent in array order.
                    subFilter.setParentFilterId(filter.getId());
                    subFilter.setSubFilter(true);
                    if (filter.getMapExtentId() != null && subFilter.getMapExtentId() == null)
                    	subFilter.initMapExtentId(filter.getMapExtentId());
                }
            }
        }
    }

    public int size() {
        return array.length;
    }

    public Filter get(final int index) {
        return array[index];
    }

    public Filter get(final String id) {
        return map.get(id);
    }

    @Override
    public boolean contains(final Filter filter) {
        // Linear scan using Filter.equals, not the id map.
        return Arrays.asList(array).contains(filter);
    }

    /**
     * The filters that show any external historical scalar or sample series, themselves or through
     * their sub filters (sub filter ids not in this collection are ignored); this when all do.
     */
    public Filters getExternalHistoricalScalarOrSampleFilters() {
        final List<Filter> filters = new ArrayList<Filter>();
        for (final Filter filter : array) {
            if (containsAnyExternalHistoricalScalarOrSample(filter)) filters.add(filter);
        }
        // Returns this object itself, not a copy, when every filter qualifies; a new collection
        // built here has no default filter.
        return filters.size() == array.length ? this : new Filters(filters.toArray(new Filter[0]));
    }

    private boolean containsAnyExternalHistoricalScalarOrSample(final Filter filter) {
        return containsAnyExternalHistoricalScalarOrSample(filter, new HashSet<String>());
    }

    private boolean containsAnyExternalHistoricalScalarOrSample(final Filter filter, final Set<String> visited) {
        // The visited set stops cycles and repeated sub-filters; a filter already seen counts as
        // not matching on that path.
        if (!visited.add(filter.getId())) return false;
        if (filter.getTimeSeriesSets().stream().anyMatch(TimeSeriesSet::isExternalHistoricalScalarOrSample)) return true;
        for (final Iterator<?> iterator = filter.subFilterIterator(); iterator.hasNext(); ) {
            // Sub-filter ids are looked up in this collection; ids not found give null and are
            // skipped.
            final Filter subFilter = get((String) iterator.next());
            if (subFilter != null && containsAnyExternalHistoricalScalarOrSample(subFilter, visited)) return true;
        }
        return false;
    }

    public TimeSeriesSets createTimeSeriesSets(final Parameters parameters, final Locations locations) {
        return createTimeSeriesSets(parameters, locations, null);
    }

    /**
     * For every filter, its sets are narrowed to parameters and locations, then split into one set
     * per given location; the LinkedHashSet drops equal results and keeps first-seen order.
     * matchingModules, when given, must be sorted for Arrays.binarySearch and is matched against
     * the toString of each set's module instance descriptors; null accepts every set.
     */
    public TimeSeriesSets createTimeSeriesSets(final Parameters parameters, final Locations locations, final String[] matchingModules) {
        Set<TimeSeriesSet> res = new LinkedHashSet<TimeSeriesSet>(locations.size());
        final int n = size();
        for (int i = 0; i < n; i++) {
            final Filter filter = get(i);
            final TimeSeriesSets subSets = filter.getTimeSeriesSets().createSubSets(parameters, locations);
            final int m = subSets.size();
            for (int j = 0; j < m; j++) {
                final TimeSeriesSet timeSeriesSet = subSets.get(j);
                for (int k = 0; k < locations.size(); k++) {
                    final Location location = locations.get(k);
                    // binarySearch returns a negative value when the key is absent, so a value
                    // above -1 means found.
                    if (matchingModules == null || Arrays.binarySearch(matchingModules, timeSeriesSet.getModuleInstanceDescriptors().toString()) > -1) {
                        res.add(timeSeriesSet.createSubSet(location));
                    }
                }
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Keeps, in flattened order, the sets whose parameter is contained in parameters.
     */
    public TimeSeriesSets getTimeSeriesSets(final Parameters parameters) {
        final List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet set = timeSeriesSets.get(i);
            if (parameters.contains(set.getParameter()))
                res.add(set);
        }
        return new TimeSeriesSets(res);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * For each selected filter, takes its own edit permission, or else walks up parent ids in this
     * collection until a parent has one; the walk ends without a result at a parent id not found
     * here or at a filter with no parent. Selected filters with no permission on their chain add
     * nothing, and equal permissions are not merged, so the result can be shorter than the
     * selection or hold repeats.
     */
    public String[] getEditPermissions(final Filters filterSelection) {
        if (filterSelection == null)
            throw new IllegalArgumentException("filterSelection = null");

        final List<String> res = new ArrayList<String>();

        for (int i = 0; i < filterSelection.size(); i++) {
            Filter filter = filterSelection.get(i);
            if (filter.getEditPermission() != null) {
                res.add(filter.getEditPermission());
            } else {
                if (filter.getParentFilterId() != null) {
                    while (filter.getParentFilterId() != null) {
                        Filter parentFilter = map.get(filter.getParentFilterId());
                        if (parentFilter == null) break;
                        if (parentFilter.getEditPermission() != null) {
                            res.add(parentFilter.getEditPermission());
                            break;
                        }
                        filter = parentFilter;
                    }
                }
            }
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * (used by config): sets the bit of the index of every filter.
     */
    public void addTo(final long[] result) {
        for (int i = 0, n = size(); i < n; i++) nl.ixvodex.util.BinaryUtils.setBit(result, get(i).getIndex());
    }

    /**
     * Sets the bits of the locations of the filters that are visible in the period. The filters
     * select by time series sets only (no location time series filters to
     * intersect with), so temp is not used.
     */
    public void addOriginalLocationsTo(final Period period, final long[] result, final long[] temp) {
        for (final Filter filter : array) filter.getOriginalLocations(period).addTo(period, result);
    }

    public void addParametersTo(final long[] result) {
        for (final Filter filter : array) filter.getParameters().addTo(result);
    }

    public void addQualifiersTo(final long[] result) {
        for (final Filter filter : array) filter.getQualifiers().addTo(result);
    }

    /**
     * The locations of the filters (each once) that are visible at the time.
     */
    public Locations getOriginalLocations(final long time) {
        final Set<Location> set = new LinkedHashSet<Location>();
        for (final Filter filter : array) {
            // Locations are first gathered regardless of time, then the merged list is narrowed
            // once to those visible at the given time.
            final Locations locations = filter.getOriginalLocations(Period.ANY_TIME);
            for (int i = 0, n = locations.size(); i < n; i++) set.add(locations.get(i));
        }
        return LocationUtils.asList(set).getVisible(Period.create(time));
    }

    /**
     * The parameters of the filters, each once.
     */
    public Parameters getParameters() {
        final Set<Parameter> set = new LinkedHashSet<Parameter>();
        for (final Filter filter : array) {
            final Parameters parameters = filter.getParameters();
            for (int i = 0, n = parameters.size(); i < n; i++) set.add(parameters.get(i));
        }
        return ParameterUtils.asList(set);
    }

    /**
     * The qualifiers of the filters, each once.
     */
    public Qualifiers getQualifiers() {
        final Set<Qualifier> set = new LinkedHashSet<Qualifier>();
        for (final Filter filter : array) {
            final Qualifiers qualifiers = filter.getQualifiers();
            for (int i = 0, n = qualifiers.size(); i < n; i++) set.add(qualifiers.get(i));
        }
        return QualifierUtils.asList(set);
    }

    /**
     * The filters are all time series set based; none is constraint based.
     */
    public boolean containsAnyConstraintBasedFilterWithQualifiers() {
        return false;
    }

    /**
     * The filters are all time series set based; none is constraint based.
     */
    public boolean containsAnyConstraintBasedFilter() {
        return false;
    }

    /**
     * (used by config): the position of the set among the time series sets of all filters, counted in
     * filter order; -1 when no filter holds it.
     */
    public int indexOfTimeSeriesSet(final TimeSeriesSet.AnyLocation timeSeriesSet) {
        // index keeps counting across filters: with two filters holding 2 and 3 sets, the third
        // set of the second filter gives 2 + 2 = 4. Each set is compared through its
        // forAnyLocation form.
        int index = 0;
        for (int i = 0, n = size(); i < n; i++) {
            final TimeSeriesSets sets = get(i).getTimeSeriesSets();
            for (int j = 0, m = sets.size(); j < m; j++, index++) {
                if (sets.get(j).forAnyLocation().equals(timeSeriesSet)) return index;
            }
        }
        return -1;
    }

    public Filter getDefaultFilter() {
        return defaultFilter;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing the cached hashes first rejects most unequal objects before the class check
        // and the map comparison.
        if (hashCode() != o.hashCode()) return false;
        if (Filters.class != o.getClass()) return false;
        return equals((Filters)o);
    }

    public boolean equals(final Filters o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        // Equality is by the id-to-filter map only, so array order and the default filter are
        // ignored.
        return map.equals(o.map);
    }

    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        h = map.hashCode();
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }

    /**
     * Adds a filter after construction: array grows by one, map registers it, and the flattened
     * sets are rebuilt. Resetting cachedHashCode lets the next hashCode see the changed map. A
     * filter with an existing id replaces the old one in map while both stay in array.
     */
    public void addTemporaryFilter(final Filter filter) {
        if (filter == null) throw new IllegalArgumentException("filter == null");
        array = ObjectArrayUtils.resize(array, array.length + 1);
        array[array.length - 1] = filter;
        map.put(filter.getId(), filter);
        cachedHashCode = 0;
        initTimeSeriesSets();
    }

    /**
     * For each flattened set, ensures a text location attribute named DBF_EXPORT_ plus the set's
     * parameter id, then sets it to Y on every location of that set; a location in sets of
     * different parameters gets one such attribute per parameter.
     */
    public void createDbfExportColumns() {
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final LocationAttributeDef attributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_" + timeSeriesSet.getParameter().getId(), LocationAttributeDef.Type.TEXT);
            final Locations locs = timeSeriesSet.getLocations();
            for (int j = 0, m = locs.size(); j < m; j++) {
                locs.get(j).getAttributes().setText(attributeDef, "Y");
            }
        }
    }
}
