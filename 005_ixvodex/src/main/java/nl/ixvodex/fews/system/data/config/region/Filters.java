/*
 * Holds an ordered collection of filters, indexed by id, built from region filter config files,
 * together with one combined TimeSeriesSets for all filters and a nested Filters of default
 * filters. The static create path unmarshals every filters file, builds the time series sets of
 * each file by id, then builds the filters that refer to them, and finally wires sub filters and
 * first parent filters; most config problems are logged instead of thrown. The array and the id
 * map must stay in step, so addTemporaryFilter grows both, clears the cached hash and rebuilds the
 * combined sets. The remaining methods scan the filter array to answer queries or to set bits for
 * filters, locations, parameters and qualifiers.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FilterComplexType;
import nl.ixvodex.fews.castor.FilterTimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.FiltersComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Container class for list of filters. Implements unmodifiable list interface for filter list.
 */
public final class Filters implements CollectionMemorySizeProvider, UnmodifiableList<Filter>, None {

    public static final Clasz<Filters> clasz = Clasz.get(Filters.class);
    /**
     * The shared empty instance; isNone, toString and getMemorySize test identity with it, and the
     * public constructor uses it as the default filters.
     */
    public static final Filters NONE = new Filters();

    /**
     * Points to this object for NONE, to NONE for the public constructor, and to the collected
     * per-file default filters when built by create.
     */
    private final Filters defaultFilters;

    /**
     * Maps filter id to filter for the same filters as array; the constructor rejects duplicate
     * ids.
     */
    private final Map<String, Filter> map;
    /**
     * Not final because addTemporaryFilter replaces it with a copy that is one element longer.
     */
    private Filter[] array;
    /**
     * Every filter's time series sets concatenated in array order; rebuilt by initTimeSeriesSets
     * whenever array changes.
     */
    private TimeSeriesSets timeSeriesSets;
    /**
     * Zero means not yet computed; hashCode never stores a real zero, so the cache is always valid
     * once set.
     */
    private int cachedHashCode = 0;

    private final static Logger log = LogManager.getLogger();

    /**
     * Builds NONE; its defaultFilters refers back to itself, so getDefaultFilters on NONE returns
     * an empty Filters rather than null.
     */
    private Filters() {
        array = Filter.clasz.emptyArray();
        map = new HashMap<String, Filter>(0);
        timeSeriesSets = TimeSeriesSets.NONE;
        defaultFilters = this;
    }

    @Override
    public int size() {
        return array.length;
    }

    public int getMaxElementsPerBucket() {
        return -1;
    }

    @Override
    public boolean contains(Filter element) {
        // Matches by reference, not by equals.
        return ObjectArrayUtils.containsReference(array, element);
    }

    @Override
    public Filter get(int index) {
        return array[index];
    }

    /**
     * Returns null when no filter has this id.
     */
    public Filter get(String filterId) {
        return map.get(filterId);
    }

    /**
     * Creates an object tree with all sub filter time series sets, populated with the given locations. Not all
     * particular locations are meant this way, only the bottom folders. Locations of the so returned TimeSeriesSets
     * should be filtered afterwards.
     *
     * @param parameters   parameter tree to iterate
     * @param locations    list of locations for the leaves
     * @return an almost complete time series set tree filter sets with which the gui can present
     */
    public TimeSeriesSets createTimeSeriesSets(Parameters parameters, Locations locations, Map<Object, Locations> map) {
        // Passes null ids, so no set is dropped on its module instance descriptors.
        return createTimeSeriesSets(parameters, locations, null, map);
    }

    /**
     * For each filter, the filter's sets are split into sub sets, and each sub set is narrowed to
     * every single location in turn; with 2 filters giving 3 sub sets each and 4 locations, up to
     * 24 sets are created. The LinkedHashSet drops duplicates and keeps first-seen order. When ids
     * is not null, Arrays.binarySearch requires it to be sorted in natural String order.
     */
    public TimeSeriesSets createTimeSeriesSets(Parameters parameters, Locations locations, String[] ids, Map<Object, Locations> map) {
        Set<TimeSeriesSet> result = new LinkedHashSet<TimeSeriesSet>(locations.size());
        for (int fi = 0, n = size(); fi < n; fi++) {
            // for each filter
            Filter filter = get(fi);
            TimeSeriesSets filterTimeSeriesSets = filter.getTimeSeriesSets();
            TimeSeriesSets subSets = filterTimeSeriesSets.createSubSets(parameters, locations, map);
            for (int i = 0, m = subSets.size(); i < m; i++) {
                TimeSeriesSet set = subSets.get(i);
                for (int li = 0; li < locations.size(); li++) {
                    Location location = locations.get(li);
                    // binarySearch returns an index of at least 0 when found and a negative value
                    // otherwise, so this keeps only sets whose descriptors string is in ids; the
                    // test does not depend on the location.
                    if (ids == null || Arrays.binarySearch(ids, set.getModuleInstanceDescriptors().toString()) > -1)
                        result.add(set.createSubSet(location));
                }
            }

        }
        return new TimeSeriesSets(result);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * @deprecated Use {@link #getDefaultFilters()} to get all default filters.
     */
    @Deprecated
    public Filter getDefaultFilter() {
        // Returns the first default filter, or null when there is none.
        return defaultFilters.isEmpty() ? null : defaultFilters.get(0);
    }

    /**
     * @return all default filters.
     */
    public Filters getDefaultFilters() {
        return defaultFilters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing the cached hash codes first gives a cheap rejection before the class check and
        // the map comparison.
        if (hashCode() != o.hashCode()) return false;
        if (Filters.class != o.getClass()) return false;
        return equals((Filters) o);
    }

    public boolean equals(Filters that) {
        if (this == that) return true;
        if (that == null) return false;
        if (hashCode() != that.hashCode()) return false;
        // Equality rests only on the id to filter map; array order and the default filters are
        // ignored.
        return map.equals(that.map);
    }

    @Override
    public int hashCode() {
        int result = cachedHashCode;
        if (result != 0) return result;
        // A map hash of 0 is replaced by 1 so that 0 can keep meaning not computed.
        result = map.hashCode();
        if (result == 0) result = 1;
        cachedHashCode = result;
        return result;
    }

    /**
     * Mutates this object, so it must not be shared while filters are being added; the argument
     * must be non-null and temporary.
     */
    public void addTemporaryFilter(Filter filter) {
        Arguments.require.notNull(filter).isTrue(filter.isTemporary());

        // The copy is one longer and the new filter is appended at the end, keeping earlier
        // indexes unchanged.
        Filter[] newArray = Filter.clasz.resizeArray(array, array.length + 1);
        newArray[newArray.length - 1] = filter;

        map.put(filter.getId(), filter);
        array = newArray;
        // Clears the hash cache because the map has changed.
        cachedHashCode = 0;

        // Rebuilds the combined sets so getTimeSeriesSets includes the new filter's sets.
        initTimeSeriesSets();
    }

    public Filters(Filter[] localFilters) {
        this(localFilters, NONE);
    }

    /**
     * Rejects a null array or null elements. The map is sized to the filter count divided by 0.75
     * rounded up, so 10 filters give 14, which fits all entries without rehashing at the default
     * load factor.
     */
    private Filters(Filter[] localFilters, Filters defaultFilters) {
        Arguments.require.notNull(localFilters).notContainsNull(localFilters);
        array = ObjectUtils.unsafe(localFilters);
        map = new HashMap<String, Filter>(MathUtils.ceil(localFilters.length / 0.75));
        this.defaultFilters = defaultFilters;
        for (Filter filter : this.array) {
            try {
                // extend signals an existing id with DuplicateException, which is turned into
                // IllegalArgumentException so duplicates fail construction.
                CollectionUtils.extend(map, filter.getId(), filter);
            } catch (DuplicateException e) {
                throw new IllegalArgumentException(String.format("Duplicate filter id  %s", filter.getId()));
            }
        }

        // Must run after array is assigned, because it reads every filter in array.
        initTimeSeriesSets();
    }

    private void initTimeSeriesSets() {
        ArrayBuilder<TimeSeriesSet> allTimeSeriesSets = TimeSeriesSet.clasz.newArrayBuilder();
        // Keeps filter order, so indexOfTimeSeriesSet counts positions in the same order.
        for (Filter filter : array) {
            filter.getTimeSeriesSets().forEach(allTimeSeriesSets::add);
        }
        timeSeriesSets = new TimeSeriesSets(allTimeSeriesSets);
    }

    /**
     * For each combined set, ensures a text attribute named CSV_EXPORT_ followed by the parameter
     * id, then marks every location of that set under locationsKey with "Y". Each location's
     * attributes are unfrozen, written and frozen again, so a location in sets with several
     * parameters gets several such attributes.
     */
    public void createCsvExportColumns(AttributeDefs attributeDefs, long locationsKey) {
        timeSeriesSets.forEach((TimeSeriesSet set) -> {
            AttributeDef attributeDef =
                    attributeDefs.addIfAbsent(String.format("CSV_EXPORT_%s", set.getParameter().getId()), AttributeDef.Type.TEXT);
            set.getLocations(locationsKey).forEach((Location location) -> {
                Attributes attrs = location.unfreezeAttributes(locationsKey, attributeDefs);
                attrs.initText(attributeDef, 0, "Y", ConfigFile.NONE);
                attrs.freeze();
            });
        });
    }

    /**
     * Entry point from region config. With no filters files it returns NONE. Time series sets are
     * built before filters because filters refer to them by id, possibly across files.
     */
    static Filters create(final ConfigFileSelection<RegionConfigType> configFiles,
                                 final AttributeDefs attributeDefs,
                                 final LocationSets locationSets,
                                 final RegionParameters parameters,
                                 final RegionQualifiers qualifiers,
                                 final RegionLocations locations,
                                 final TimeSteps timeSteps,
                                 final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                 final ModuleInstanceSets moduleInstanceSets,
                                 final FlagSourceColumns flagSourceColumns,
                                 final TimeSeriesSet.Builder timeSeriesSetBuilder) {
        Arguments.require.notNull(configFiles).notNull(locationSets).notNull(parameters).notNull(qualifiers).notNull(timeSteps).notNull(moduleInstanceDescriptors).notNull(moduleInstanceSets).notNull(flagSourceColumns);

        ConfigFile[] files = configFiles.getAll(RegionConfigType.FILTERS);
        if (files.length == 0) return Filters.NONE;

        FiltersComplexType[] castorFilters = new FiltersComplexType[files.length];
        for (int i = 0; i < castorFilters.length; i++) {
            try {
                castorFilters[i] = files[i].unmarshal(FiltersComplexType.class);
            } catch (Exception e) {
                // A file that fails to unmarshal leaves a null slot, which both later phases skip.
                log.error("Config.Error:%s", e);
            }
        }

        final Map<String, TimeSeriesSets> timeSeriesSetsById = createTimeSeriesSets(
                locationSets, parameters, qualifiers, locations, timeSteps, moduleInstanceDescriptors,
                moduleInstanceSets, flagSourceColumns, timeSeriesSetBuilder, files, castorFilters);

        return createFilters(
                attributeDefs, locationSets, parameters, qualifiers, locations, timeSteps, moduleInstanceDescriptors,
                moduleInstanceSets, flagSourceColumns, timeSeriesSetBuilder, files, timeSeriesSetsById, castorFilters);
    }

    /**
     * Collects the time series sets of every file by id, read in GMT. When building one entry
     * fails, the error is logged and extend is still called with a null value for that id; a
     * repeated id is logged with its config file.
     */
    private static Map<String, TimeSeriesSets> createTimeSeriesSets(final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers, final RegionLocations locations, final TimeSteps timeSteps, final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets, final FlagSourceColumns flagSourceColumns, final TimeSeriesSet.Builder timeSeriesSetBuilder, final ConfigFile[] files, final FiltersComplexType[] castorFilters) {
        final Map<String, TimeSeriesSets> timeSeriesSetsById = new HashMap<String, TimeSeriesSets>();
        for (int fileIndex = 0; fileIndex < castorFilters.length; fileIndex++) {
            FiltersComplexType file = castorFilters[fileIndex];
            if (file == null) continue;
            ConfigFile configFile = files[fileIndex];
            int timeSeriesSetsCount = file.getTimeSeriesSetsCount();
            for (int i = 0; i < timeSeriesSetsCount; i++) {
                FilterTimeSeriesSetsComplexType castorTimeSeriesSets = file.getTimeSeriesSets(i);
                TimeSeriesSets timeSeriesSets = null;
                try {
                    timeSeriesSets = TimeSeriesSet.createFromCastor(
                            castorTimeSeriesSets.getTimeSeriesSet(),
                            locationSets,
                            parameters,
                            qualifiers,
                            moduleInstanceDescriptors,
                            moduleInstanceSets,
                            locations,
                            timeSteps,
                            TimeZoneUtils.GMT, flagSourceColumns, timeSeriesSetBuilder, configFile);
                } catch (Exception e) {
                    log.error(e);
                }
                try {
                    CollectionUtils.extend(timeSeriesSetsById, castorTimeSeriesSets.getId(), timeSeriesSets);
                } catch (DuplicateException e) {
                    log.error("Config.Error: Duplicate time series set id %s%n%s", castorTimeSeriesSets.getId(), configFile);
                }
            }
        }
        return timeSeriesSetsById;
    }

    private static Filters createFilters(final AttributeDefs attributeDefs, final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers, final RegionLocations locations, final TimeSteps timeSteps, final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets, final FlagSourceColumns flagSourceColumns, final TimeSeriesSet.Builder timeSeriesSetBuilder, final ConfigFile[] files, final Map<String, TimeSeriesSets> timeSeriesSetsById, final FiltersComplexType[] castorFilters) {
        // Records the config file of each filter id across all files, so a repeated id is caught
        // and reported with the file that first used it.
        Map<String, String> filterToFile = new HashMap<String, String>();
        // Keyed by identity; createFilterFromCastor fills it with each filter's sub filter ids,
        // and initSubFilters resolves them later.
        IdentityHashMap<Filter, String[]> filterToSubFilterIds = new IdentityHashMap<Filter, String[]>();

        ArrayBuilder<Filter> filters = Filter.clasz.newArrayBuilder();
        ArrayBuilder<Filter> defaultFilters = Filter.clasz.newArrayBuilder();

        // initialize filters including references to time series sets
        Map<String, String[]> subFilters = new HashMap<String, String[]>();
        for (int fileIndex = 0; fileIndex < castorFilters.length; fileIndex++) {
            FiltersComplexType file = castorFilters[fileIndex];
            if (file == null) continue;
            String defaultFilterId = file.getDefaultFilterId();
            Filter configuredDefaultFilter = null;
            final ConfigFile configFile = files[fileIndex];

            // A fresh list per file, passed to every filter of that file.
            UniqueList<String> requestedLocationIds = Locations.clasz.newUniqueList();
            int filterCount = file.getFilterCount();
            for (int i = 0; i < filterCount; i++) {
                final FilterComplexType castorFilter = file.getFilter(i);
                try {
                    final Filter[] createdFilters = Filter.createFilterFromCastor(attributeDefs, castorFilter,
                            locationSets,
                            parameters,
                            qualifiers,
                            locations,
                            timeSteps,
                            moduleInstanceDescriptors,
                            moduleInstanceSets,
                            flagSourceColumns, timeSeriesSetsById, filterToSubFilterIds, requestedLocationIds, timeSeriesSetBuilder, configFile, subFilters);
                    // One config entry may produce no filters (null) or several.
                    if (createdFilters != null) {
                        for (Filter filter : createdFilters) {
                            try {
                                CollectionUtils.extend(filterToFile, filter.getId(), configFile.toString());
                                // extend throws before this line for a repeated id, so a duplicate
                                // filter can never become the default.
                                if (filter.getId().equals(defaultFilterId)) configuredDefaultFilter = filter;
                                filters.add(filter);
                            } catch (DuplicateException e) {
                                log.error("Config.Error: Duplicate filter id %s%n%s%n%s", filter.getId(), configFile, e.getExistingValue());
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error("Config.Error: filter id %s %s%n%s", castorFilter.getId(), e, configFile);
                }
            }
            // A default filter id that no filter of the same file matched is logged.
            if (defaultFilterId != null && configuredDefaultFilter == null)
                log.error("Config.Error: default filter id %s not found%n%s", defaultFilterId, configFile);
            // Each file adds at most one default filter, so default filters follow file order.
            if (configuredDefaultFilter != null) defaultFilters.add(configuredDefaultFilter);
        }
        // Sub filters are resolved only after all filters exist, so a sub filter id may point to a
        // filter from another file.
        final Filters result = new Filters(filters.build(), new Filters(defaultFilters.build()));
        initSubFilters(result, filterToSubFilterIds);
        logEmptyFilters(result);
        return result;
    }

    private static void logEmptyFilters(final Filters result) {
        LinkedHashSet<Filter> emptyFilters = new LinkedHashSet<Filter>();
        // Filters without any non-empty location list are listed only at debug level.
        result.forEachWhere(c -> !c.hasNonEmptyLocationLists(), emptyFilters::add);
        if (!emptyFilters.isEmpty()) {
            log.debug("%d empty filters are invisible (%s)", emptyFilters.size(), TextUtils.join(emptyFilters, ',', '\0'));
        }
    }

    /**
     * Three passes in order: set each filter's sub filters, which also gives each sub filter its
     * first parent; give Filter.NONE as parent to every filter still without one; then log each
     * filter that reaches a cycle through its sub filters.
     */
    private static void initSubFilters(final Filters filters, Map<Filter, String[]> subFilterIds) {
        // getSubFilters sets the first parent only when it is not yet set, so the first parent is
        // the first filter in array order that lists it.
        filters.forEach(filter -> filter.initSubFilters(getSubFilters(filter, filters, subFilterIds.get(filter))));
        filters.forEachWhere(
                filter -> !filter.isFirstParentFilterInitialized(),
                filter -> filter.initFirstParentFilter(Filter.NONE));
        LinkedHashSet<String> cyclicFilterIds = new LinkedHashSet<String>();
        filters.forEach(filter -> {
            // The same set is reused for every filter, so it is cleared before each check.
            cyclicFilterIds.clear();
            if (!filter.containsCyclicSubFilterReference(cyclicFilterIds)) return;
            log.error("Config.Error: Cyclic sub filter detected for %s%n%s",
                    TextUtils.join(cyclicFilterIds, '>'), filter.getConfigFile());
        });
    }

    /**
     * Resolves sub filter ids against all filters. With null ids it returns NONE; self references,
     * unknown ids and repeats are logged and skipped. For ids a, x, a with x unknown, the array of
     * length 3 holds only a and is trimmed to length 1.
     */
    private static Filters getSubFilters(final Filter filter, final Filters filters, final String[] ids) {
        if (ids == null) return Filters.NONE;
        final Filter[] subFiltersArray = Filter.clasz.newArray(ids.length);
        final Set<Filter> subFilters = new HashSet<Filter>();
        int subFilterCount = 0;
        for (String id : ids) {
            final Filter subFilter = filters.get(id);
            if (subFilter == filter) {
                log.error("Config.Error: Sub filter should not equal parent filter %s%n%s",
                        filter.getId(), filter.getConfigFile());
            } else if (subFilter == null) {
                log.error("Config.Error: Unknown sub filter id specified %s for filter %s%n%s",
                        id, filter.getId(), filter.getConfigFile());
            } else {
                try {
                    // The HashSet detects a sub filter listed twice for the same parent.
                    CollectionUtils.extend(subFilters, subFilter);
                    if (!subFilter.isFirstParentFilterInitialized())
                        subFilter.initFirstParentFilter(filter);
                    subFiltersArray[subFilterCount++] = subFilter;
                } catch (DuplicateException e) {
                    log.error("Config.Error: Sub filter %s occurs more that once for %s%n%s",
                            subFilter.getId(), filter.getId(), filter.getConfigFile());
                }
            }
        }
        return new Filters(Filter.clasz.resizeArray(subFiltersArray, subFilterCount));
    }

    /**
     * Keeps filters whose own sets, or the sets of any sub filter reachable from them, contain an
     * external historical scalar or sample; returns this unchanged when every filter qualifies.
     */
    public Filters getExternalHistoricalScalarOrSampleFilters() {
        final Filter[] filters = Filter.clasz.newArrayFromWhere(array,
                this::containsAnyExternalHistoricalScalarOrSample);
        return (filters.length == array.length ? this : new Filters(filters));
    }

    private boolean containsAnyExternalHistoricalScalarOrSample(final Filter filter) {
        if (filter.getTimeSeriesSets().containsAnyExternalHistoricalScalarOrSample()) return true;

        for (final Iterator<String> iterator = filter.subFilterIterator(); iterator.hasNext(); ) {
            // Sub filters are looked up by id in this collection; an id not found here is ignored.
            final Filter subFilter = get(iterator.next());
            if (subFilter != null && containsAnyExternalHistoricalScalarOrSample(subFilter)) return true;
        }
        return false;
    }

    /**
     * Adds the shallow sizes of this object, its array and map, the default filters and every
     * filter; one identity map is shared across all filters' getMemoryUsage calls.
     */
    public long getMemorySize() {
        if (this == NONE) return 0;
        long result = clasz.getShallowMemorySize();
        IdentityHashMap<TimeSeriesSet, Boolean> knownTimeSeriesSets = new IdentityHashMap<TimeSeriesSet, Boolean>();
        result += MemorySizeUtils.getShallowSizeOf(array) + defaultFilters.getMemorySize() + MemorySizeUtils.getShallowSizeOf(map);
        for (Filter filter : array) result += filter.getMemoryUsage(knownTimeSeriesSets);
        return result;
    }

    /**
     * Fills given bits array with locations of filters that are visible during given time range.
     */
    public void addOriginalLocationsTo(Period timeRange, long[] bits, long[] tmp) {

        // Filters with the same locations key are visited only once, since they would add the same
        // locations.
        Set<Key> locationKeys = new HashSet<Key>();
        for (Filter filter : array) {
            Key key = filter.getLocationsKey();
            if (!locationKeys.add(key)) continue;
            filter.addOriginalLocationsTo(timeRange, bits, tmp);
        }
    }

    /**
     * Adds for each filter the locations, which are visible during the given time range.
     * The given bitsPerFilter must contain an array for every filter.
     */
    public void addOriginalLocationsTo(Period timeRange, long[][] bitsPerFilter, long[] tmp, int size) {
        // Filters sharing a locations key receive the same bit array, computed once by the first
        // such filter, so later changes to one filter's array show in the others. bitsPerFilter
        // must be indexable by every filter's index.
        Map<Key, long[]> locationKeys = new HashMap<Key, long[]>();
        for (Filter filter : array) {
            Key key = filter.getLocationsKey();
            long[] bits = locationKeys.get(key);
            if (bits == null) {
                // The bit set is sized by size and built from the slot of the first filter with
                // this key.
                bits = BinaryUtils.createBitSet(size, bitsPerFilter[filter.getIndex()]);
                filter.addOriginalLocationsTo(timeRange, bits, tmp);
                // bits was null for this key, so putIfAbsent always stores it here.
                locationKeys.putIfAbsent(key, bits);
            }
            bitsPerFilter[filter.getIndex()] = bits;
        }
    }

    /**
     * Sets the bits of every filter's parameters in the given array; existing bits stay set.
     */
    public void addParametersTo(long[] bits) {
        for (Filter f : array) {
            f.getParameters().addTo(bits);
        }
    }

    /**
     * Same as addParametersTo, but for qualifiers.
     */
    public void addQualifiersTo(long[] bits) {
        for (Filter f : array) {
            f.getQualifiers().addTo(bits);
        }
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return String.format("size=%d", array.length);
    }

    public boolean containsAnyConstraintBasedFilterWithQualifiers() {
        for (Filter filter : array) {
            if (filter.isConstraintBased() && !filter.getQualifiers().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsAnyConstraintBasedFilter() {
        for (Filter filter : array) {
            if (filter.isConstraintBased()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsAnyEnsembleTimeSeriesSet() {
        for (Filter filter : array) {
            // A set counts as an ensemble set when its ensemble selection has an ensemble id.
            if (filter.getTimeSeriesSets().anyMatch(c -> c.getEnsembleSelection().getEnsembleId() != null)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsAnyTimeSeriesSetBasedFilter() {
        for (Filter filter : array) {
            if (filter.isTimeSeriesSetBased()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for an empty collection.
     */
    public boolean isLastValueVisibleForAll() {
        for (Filter filter : array) {
            if (!filter.isLastValueVisible()) return false;
        }
        return true;
    }

    public boolean isValidationIconsVisibleForAll() {
        for (Filter filter : array) {
            // Compared by reference with RelativePeriod.NEVER; returns true for an empty
            // collection.
            if (filter.getValidationIconsPeriod() == RelativePeriod.NEVER) return false;
        }
        return true;
    }

    public boolean isValidationIconsVisibleForAny() {
        for (Filter filter : array) {
            if (filter.getValidationIconsPeriod() != RelativePeriod.NEVER) return true;
        }
        return false;
    }

    public boolean containsSample() {
        for (Filter filter : array) {
            if (filter.getTimeSeriesSets().contains(TimeSeriesValueType.SAMPLE)) return true;
        }
        return false;
    }

    public boolean isAnyEditPermissionDefined() {
        for (Filter filter : array) {
            if (filter.getEditPermission() != null) return true;
        }
        return false;
    }

    /**
     * Counts positions across all filters' sets in array order, the same order as the combined
     * sets, matching by reference on the forAnyLocation view; returns -1 when not found.
     */
    public int indexOfTimeSeriesSet(TimeSeriesSet.AnyLocation timeSeriesSet) {
        int index = 0;
        for (Filter filter : array) {
            TimeSeriesSets timeSeriesSets = filter.getTimeSeriesSets();
            for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
                TimeSeriesSet.AnyLocation set = timeSeriesSets.get(i).forAnyLocation();
                if (set == timeSeriesSet) return index;
                index++;
            }
        }
        return -1;
    }

    /**
     * Sets one bit per filter at the filter's index.
     */
    public void addTo(long[] bits) {
        for (Filter f : array) {
            BinaryUtils.setBit(bits, f.getIndex());
        }
    }

    /**
     * The result is built with the public constructor, so its default filters are NONE whatever
     * this collection's defaults are.
     */
    public Filters remain(Predicate<Filter, Error> filterPredicate) {
        ArrayBuilder<Filter> builder = Filter.clasz.newArrayBuilder();
        forEachWhere(filterPredicate, builder::add);
        return new Filters(builder.build());
    }

    public boolean hasNonEmptyLocationList() {
        for (Filter filter : array) {
            if (filter.hasNonEmptyLocationLists()) return true;
        }
        return false;
    }

    /**
     * Identity test, so an empty collection other than NONE is not none.
     */
    public boolean isNone() {
        return this == NONE;
    }
}
