/*
 * Holds an ordered set of Filter objects indexed by id, built from the region's filter config
 * files, and answers questions about them by scanning that array. create reads every selected
 * filter file in order. For each file it first registers the named time series sets, then builds
 * the filters, which may refer to those sets, and notes the file's default filter. Sub filter ids
 * are only resolved after every filter from every file exists. Each instance keeps the array, an
 * id map that must stay in step with it, the concatenated time series sets of all its filters and
 * a lazily computed hash. addTemporaryFilter updates all of these together.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FilterComplexType;
import nl.ixvodex.fews.castor.FilterTimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.FiltersComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class Filters implements CollectionMemorySizeProvider, UnmodifiableList<Filter> {
    public static final Clasz<Filters> clasz = Clasz.get(Filters.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared empty instance whose default filters are itself. create returns it when no filter
     * files are selected, and getSubFilters returns it for a filter without sub filter ids.
     */
    public static final Filters NONE = new Filters();

    /**
     * For NONE this is the instance itself. For the result of create it holds at most one default
     * filter per config file, in file order. Any other instance gets NONE.
     */
    private final Filters defaultFilters;
    /**
     * Not final because addTemporaryFilter replaces it with a longer copy.
     */
    private Filter[] array;
    private final Map<String, Filter> map;
    /**
     * Every filter's time series sets concatenated in array order, rebuilt by initTimeSeriesSets
     * whenever the array changes.
     */
    private TimeSeriesSets timeSeriesSets;
    /**
     * Zero means not yet computed; hashCode stores 1 instead of a real zero so that the cache
     * still takes effect.
     */
    private int cachedHashCode = 0;

    /**
     * Problems in a single file, time series set or filter element are logged and skipped, so the
     * returned collection may be partial rather than failing as a whole.
     */
    static Filters create(
            final ConfigFileSelection<RegionConfigType> selection,
            final AttributeDefs attributeDefs,
            final LocationSets locationSets,
            final RegionParameters parameters,
            final RegionQualifiers qualifiers,
            final RegionLocations locations,
            final TimeSteps timeSteps,
            final RegionModuleInstanceDescriptors descriptors,
            final ModuleInstanceSets moduleInstanceSets,
            final FlagSourceColumns flagSourceColumns,
            final TimeSeriesSet.Builder timeSeriesSetBuilder) {

        Arguments.require
                .notNull(selection)
                .notNull(locationSets)
                .notNull(parameters)
                .notNull(qualifiers)
                .notNull(timeSteps)
                .notNull(descriptors)
                .notNull(moduleInstanceSets)
                .notNull(flagSourceColumns);

        final ConfigFile[] files = selection.getAll(RegionConfigType.FILTERS);
        if (files.length == 0) return NONE;

        // Shared across all files and filled before each file's filters are built, so a filter can
        // refer to sets declared earlier in its own file or in an earlier file.
        final Map<String, TimeSeriesSets> timeSeriesSetsMap = new HashMap<String, TimeSeriesSets>();
        // Records the config file that first defined each filter id. extend throws on a repeated
        // id, so each id is added to filters at most once across all files.
        final Map<String, String> filterConfigFiles = new HashMap<String, String>();
        // Keyed by identity and filled by createFilterFromCastor with the raw sub filter ids.
        // These are resolved after all files are read because a sub filter may be defined later or
        // in another file.
        final Map<Filter, String[]> subFilters = new IdentityHashMap<Filter, String[]>();
        final List<Filter> filters = new ArrayList<Filter>();
        Filter[] defaultFilters = Filter.clasz.emptyArray();
        int defaultFilterCount = 0;

        for (final ConfigFile file : files) {
            final FiltersComplexType castorType;
            try {
                castorType = file.unmarshal(FiltersComplexType.class);
            } catch (final DataStoreException e) {
                log.error("Config.Error:" + e.getMessage(), e);
                // An unreadable file is skipped entirely, including its default filter.
                continue;
            }

            for (int i = 0, imax = castorType.getTimeSeriesSetsCount(); i < imax; i++) {
                final FilterTimeSeriesSetsComplexType type = castorType.getTimeSeriesSets(i);
                // Stays null when validation fails; the extend call below still runs with this
                // null value under the set's id.
                TimeSeriesSets timeSeriesSets = null;
                try {
                    timeSeriesSets = TimeSeriesSet.createFromCastor(type.getTimeSeriesSet(),
                            locationSets, parameters, qualifiers, descriptors, moduleInstanceSets,
                            locations, timeSteps, TimeZoneUtils.GMT, flagSourceColumns,
                            timeSeriesSetBuilder, file);
                } catch (ValidationException e) {
                    log.error("Config.Error:Error in time series sets with id " + type.getId()
                            + " " + e.getMessage() + "\n" + file, e);
                }
                try {
                    CollectionUtils.extend(timeSeriesSetsMap, type.getId(), timeSeriesSets);
                } catch (DuplicateException e) {
                    log.error("Config.Error: Duplicate time series set id " + type.getId()
                            + "\n" + file);
                }
            }

            // defaultFilter is reset for each file, so only a filter registered from this same
            // file can become that file's default.
            final String defaultFilterId = castorType.getDefaultFilterId();
            Filter defaultFilter = null;
            final UniqueList<String> subFilterIds = new UniqueList<String>();

            for (int i = 0, imax = castorType.getFilterCount(); i < imax; i++) {
                final FilterComplexType castorElement = castorType.getFilter(i);
                try {
                    final Filter[] list = Filter.createFilterFromCastor(
                            attributeDefs, castorElement, locationSets, parameters, qualifiers,
                            locations, timeSteps, descriptors, moduleInstanceSets,
                            flagSourceColumns, timeSeriesSetsMap, subFilters, subFilterIds,
                            timeSeriesSetBuilder, file);
                    // One castor element can yield several filters, or null for none.
                    if (list != null) for (Filter filter : list)
                        try {
                            CollectionUtils.extend(filterConfigFiles, filter.getId(), file.toString());
                            // Reached only after extend succeeded. A filter whose id duplicates an
                            // earlier one never becomes the default, even if the id matches.
                            if (filter.getId().equals(defaultFilterId))
                                defaultFilter = filter;
                            filters.add(filter);
                        } catch (DuplicateException e) {
                            log.error("Config.Error: Duplicate filter id " + filter.getId() + "\n"
                                    + file + "\n"
                                    + e.getExistingValue());
                        }
                } catch (Exception e) {
                    log.error("Config.Error: filter id " + castorElement.getId() + " " +
                            ExceptionUtils.getMessage(e) + "\n" + file, e);
                }
            }

            if (defaultFilterId != null && defaultFilter == null)
                log.error("Config.Error: default filter id " + defaultFilterId +  " not found\n" + file);
            if (defaultFilter != null) {
                // Grows the array on demand. defaultFilterCount is the number of used slots, and
                // resizeArray trims the unused tail below.
                defaultFilters = Filter.clasz.ensureCapacity(defaultFilters, defaultFilterCount, defaultFilterCount + 1);
                defaultFilters[defaultFilterCount++] = defaultFilter;
            }
        }

        // The result must exist before initSubFilters so that sub filter ids can be looked up
        // through its id map. Default filters come from distinct registered ids, so their own
        // constructor's duplicate check cannot fire.
        final Filter[] array = Filter.clasz.newArrayFrom(filters);
        final Filters result = new Filters(array, new Filters(Filter.clasz.resizeArray(defaultFilters, defaultFilterCount)));
        initSubFilters(result, subFilters);
        return result;
    }

    /**
     * Runs three passes in order. The first resolves sub filters, and each sub filter takes as
     * first parent the first parent that claims it in array order. The second gives every filter
     * still without a parent Filter.NONE, marking it as top level. The third only logs cyclic
     * references and does not remove them.
     */
    private static void initSubFilters(final Filters filters, final Map<Filter, String[]> subFilters) {
        filters.forEach(f -> f.initSubFilters(
                getSubFilters(f, filters, subFilters.get(f))));

        filters.forEachWhere(
                f -> !f.isFirstParentFilterInitialized(),
                f -> f.initFirstParentFilter(Filter.NONE));

        // The set is reused and cleared for each filter. Its insertion order keeps the path, so
        // joining with '>' prints the chain that forms the loop.
        final LinkedHashSet<Filter> filterDetectingCyclicLoops = new LinkedHashSet<Filter>();
        filters.forEach(f -> {
                    filterDetectingCyclicLoops.clear();
                    if (f.containsCyclicSubFilterReference(filterDetectingCyclicLoops)) {
                        log.error("Config.Error: Cyclic sub filter detected for " +
                                TextUtils.join(filterDetectingCyclicLoops, '>') +
                                "\n" + f.getConfigFile());
                    }
                });
    }

    /**
     * Unresolvable, self-referencing and repeated ids are logged and skipped, and the array is
     * trimmed to the count kept. Example: ids {"a","x","a"} with x unknown gives a slot array of
     * 3, keeps "a" (i=1), logs x and the second "a", and returns a Filters of length 1.
     */
    private static Filters getSubFilters(final Filter parent, final Filters filters, final String[] subFilterIds) {
        if (subFilterIds == null) return NONE;

        Filter[] subFilters = Filter.clasz.newArray(subFilterIds.length);
        int i = 0;
        Set<Filter> set = new HashSet<Filter>();
        for (final String subFilterId : subFilterIds) {
            final Filter subFilter = filters.get(subFilterId);
            if (subFilter == parent)
                log.error("Sub filter should not equal parent filter " + parent.getId() +
                        "\n" + parent.getConfigFile());
            else if (subFilter == null)
                log.error("Config.Error: Unknown sub filter id specified " + subFilterId +
                        " for filter " + parent.getId() + "\n" + parent.getConfigFile());
            else try {
                CollectionUtils.extend(set, subFilter);
                // Only the first parent that claims a sub filter is recorded; later parents leave
                // it unchanged.
                if (!subFilter.isFirstParentFilterInitialized())
                    subFilter.initFirstParentFilter(parent);
                subFilters[i++] = subFilter;
            } catch (DuplicateException e) {
                log.error("Config.Error: Sub filter " + subFilter.getId() + " occurs more that once for " +
                    parent.getId() + "\n" + parent.getConfigFile());
            }
        }

        return new Filters(Filter.clasz.resizeArray(subFilters, i));
    }

    private Filters() {
        this.array = Filter.clasz.emptyArray();
        this.map = new HashMap<String, Filter>(0);
        this.timeSeriesSets = TimeSeriesSets.NONE;
        this.defaultFilters = this;
    }

    /**
     * Instances built this way have NONE as their default filters.
     */
    public Filters(final Filter[] array) {
        this(array, NONE);

    }

    private Filters(final Filter[] array, final Filters defaultFilters) {
        // Rejects a null array or null entries before they reach the id map.
        Arguments.require.notNull(array).notContainsNull(array);
        this.array = array;
        // Sized so that the map does not rehash at the default load factor of 0.75; for example,
        // 10 filters give a capacity of ceil(13.33) = 14.
        this.map = new HashMap<String, Filter>(MathUtils.ceil(array.length / 0.75));
        this.defaultFilters = defaultFilters;

        for (Filter f : this.array) {
            try {
                CollectionUtils.extend(this.map, f.getId(), f);
            } catch (DuplicateException e) {
                // Unlike create, which logs duplicates, direct construction fails on a repeated
                // id.
                throw new IllegalArgumentException("Duplicate filter id  " + f.getId());
            }
        }

        initTimeSeriesSets();
    }

    private void initTimeSeriesSets() {
        final ArrayList<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>(100);
        for (Filter filter : array) {
            final TimeSeriesSets childSets = filter.getTimeSeriesSets();
            childSets.forEach(list::add);
        }
        this.timeSeriesSets = new TimeSeriesSets(list);
    }

    @Override public int size() {
        return array.length;
    }

    public int getMaxElementsPerBucket() {
        return -1;
    }

    @Override public boolean contains(final Filter filter) {
        // Matches by reference, not by equals.
        return ObjectArrayUtils.containsReference(array, filter);
    }

    @Override public Filter get(final int index) {
        return array[index];
    }

    public Filter get(final String id) {
        // Returns null for an unknown id.
        return map.get(id);
    }

    public TimeSeriesSets createTimeSeriesSets(final Parameters parameters, final Locations locations) {
        return createTimeSeriesSets(parameters, locations, null);
    }

    /**
     * For each filter, narrows its sets to the given parameters and locations, then adds one
     * single-location subset per given location. The LinkedHashSet drops equal subsets and keeps
     * the order in which they were first seen. A null id array means no descriptor filtering.
     */
    public TimeSeriesSets createTimeSeriesSets(final Parameters parameters, final Locations locations, final String[] moduleInstanceDescriptorIds) {
        final Set<TimeSeriesSet> list = new LinkedHashSet<TimeSeriesSet>(locations.size());
        for (int i = 0, imax = size(); i < imax; i++) {
            final TimeSeriesSets timeSeriesSets = get(i).getTimeSeriesSets().createSubSets(parameters, locations);
            for (int j = 0, jmax = timeSeriesSets.size(); j < jmax; j++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(j);
                for (int k = 0; k < locations.size(); k++) {
                    final Location location = locations.get(k);
                    // binarySearch needs moduleInstanceDescriptorIds sorted in natural String
                    // order, and it compares against the descriptors' toString form.
                    if (moduleInstanceDescriptorIds == null || Arrays.binarySearch(moduleInstanceDescriptorIds, timeSeriesSet.getModuleInstanceDescriptors().toString()) > -1) {
                        list.add(timeSeriesSet.createSubSet(location));
                    }
                }
            }
        }
        return new TimeSeriesSets(list);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    @Deprecated
    public Filter getDefaultFilter() {
        // Returns the default of the earliest file that had one, or null when there is none.
        return defaultFilters.isEmpty() ? null : defaultFilters.get(0);
    }

    public Filters getDefaultFilters() {
        return defaultFilters;
    }

    @Override public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Comparing hashes first is a cheap rejection; equal instances must have equal maps and
        // therefore equal hashes.
        if (hashCode() != obj.hashCode()) return false;
        if (Filters.class != obj.getClass()) return false;
        return equals((Filters) obj);
    }

    public boolean equals(Filters obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (hashCode() != obj.hashCode()) return false;
        // Compares the id-to-filter maps, so two instances holding the same filters in a different
        // array order are equal.
        return map.equals(obj.map);
    }

    @Override public int hashCode() {
        // Computed lazily from the map. This is valid only while the map is unchanged, which is
        // why addTemporaryFilter resets it.
        int hashCode = cachedHashCode;
        if (hashCode != 0) return hashCode;
        hashCode = map.hashCode();
        if (hashCode == 0) hashCode = 1;
        cachedHashCode = hashCode;
        return hashCode;
    }

    /**
     * Mutates this instance in place: the array, the map, the cached hash and the flattened time
     * series sets are updated together so that they stay consistent. The default filters are left
     * unchanged.
     */
    public void addTemporaryFilter(final Filter filter) {
        Arguments.require.notNull(filter);

        array = Filter.clasz.resizeArray(array, array.length + 1);
        array[array.length - 1] = filter;
        map.put(filter.getId(), filter);
        cachedHashCode = 0;
        initTimeSeriesSets();
    }

    public void createCsvExportColumns(final AttributeDefs attributeDefs, final long date) {
        // For each set, ensures that a text attribute named from the set's parameter id exists,
        // then marks each of the set's locations valid at date with "Y". The attributes are edited
        // on an unfrozen copy and frozen again afterwards.
        timeSeriesSets.forEach(set -> {
            final AttributeDef attributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_" + set.getParameter().getId(), AttributeDef.Type.TEXT);
            set.getLocations(date).forEach(location -> {
                final Attributes copy = location.unfreezeAttributes(date, attributeDefs);
                copy.initText(attributeDef, 0, "Y", ConfigFile.NONE);
                copy.freeze();
            });
        });
    }

    private boolean containsAnyExternalHistoricalScalarOrSample(final Filter filter) {
        return containsAnyExternalHistoricalScalarOrSampleVisited(filter, new HashSet<String>());
    }

    /**
     * Tracking visited ids stops the recursion on cyclic sub filter references, which
     * initSubFilters only logs. Sub filter ids that are not in this collection are ignored.
     */
    private boolean containsAnyExternalHistoricalScalarOrSampleVisited(final Filter filter, final Set<String> visited) {
        if (!visited.add(filter.getId())) return false;
        if (filter.getTimeSeriesSets().containsAnyExternalHistoricalScalarOrSample()) return true;

        final Iterator<String> subFilterIds = filter.subFilterIterator();
        while(subFilterIds.hasNext()) {
            final Filter subFilter = get(subFilterIds.next());
            if (subFilter != null && containsAnyExternalHistoricalScalarOrSampleVisited(subFilter, visited))
                return true;
        }
        return false;
    }

    public Filters getExternalHistoricalScalarOrSampleFilters() {
        Filter[] scalarAndSampleFilters = Filter.clasz.newArrayFromWhere(array, this::containsAnyExternalHistoricalScalarOrSample);
        // Returns this when every filter qualifies, which avoids a copy; otherwise the new
        // instance has NONE as its default filters.
        if (scalarAndSampleFilters.length == array.length) return this;
        return new Filters(scalarAndSampleFilters);
    }

    @Override public long getMemorySize() {
        // NONE reports 0. This also ends the recursion through defaultFilters, because NONE refers
        // to itself and the defaults of other instances are NONE.
        if (this == NONE) return 0;
        long size = clasz.getShallowMemorySize() +
                MemorySizeUtils.getShallowSizeOf(array) +
                defaultFilters.getMemorySize() +
                MemorySizeUtils.getShallowSizeOf(map);

        for (final Filter filter : array)
            size += filter.getMemoryUsage();

        return size;
    }

    /**
     * Filters with an equal locations key add the same locations, so only the first filter with
     * each key is asked to add them to result.
     */
    public void addOriginalLocationsTo(final Period period, final long[] result, final long[] storedLocations) {
        final Set<Key> set = new HashSet<Key>();
        for (final Filter filter : array) {
            final Key key = filter.getLocationsKey();
            if (set.add(key))
                filter.addOriginalLocationsTo(period, result, storedLocations);
        }
    }

    /**
     * result is indexed by filter index. Only the first filter with a given locations key computes
     * its bit set, seeded from its own row. Every later filter with that key gets the same long[]
     * instance, so writing to one row changes all of them.
     */
    public void addOriginalLocationsTo(final Period period, final long[][] result, final long[] storedLocations, final int capacity) {
        final Map<Key, long[]> set = new HashMap<Key, long[]>();
        for (final Filter filter : array) {
            final Key key = filter.getLocationsKey();
            long[] locations = set.get(key);
            if (locations == null) {
                locations = BinaryUtils.createBitSet(capacity, result[filter.getIndex()]);
                filter.addOriginalLocationsTo(period, locations, storedLocations);
                // get has just returned null for this key, so this behaves the same as put.
                set.putIfAbsent(key, locations);
            }
            result[filter.getIndex()] = locations;
        }
    }

    public void addParametersTo(long[] bitset) {
        for (final Filter filter : array)
            filter.getParameters().addTo(bitset);
    }

    public void addQualifiersTo(long[] bitset) {
        for (final Filter filter : array)
            filter.getQualifiers().addTo(bitset);
    }

    @Override public String toString() {
        if (this == NONE) return "NONE";
        return "size=" + array.length;
    }

    public boolean containsAnyConstraintBasedFilterWithQualifiers() {
        for (final Filter filter : array)
            if (filter.isConstraintBased() && !filter.getQualifiers().isEmpty())
                return true;
        return false;
    }

    public boolean containsAnyConstraintBasedFilter() {
        for (final Filter filter : array)
            if (filter.isConstraintBased())
                return true;
        return false;
    }

    public boolean containsAnyEnsembleTimeSeriesSet() {
        for (final Filter filter : array) {
            final TimeSeriesSets timeSeriesSets = filter.getTimeSeriesSets();
            for (int i = 0, imax = timeSeriesSets.size(); i < imax; i++) {
                // A set counts as an ensemble set when its ensemble selection names an ensemble
                // id.
                if (timeSeriesSets.get(i).getEnsembleSelection().getEnsembleId() != null)
                    return true;
            }
        }
        return false;
    }

    public boolean containsAnyTimeSeriesSetBasedFilter() {
        for (final Filter filter : array)
            if (filter.isTimeSeriesSetBased())
                return true;
        return false;
    }

    /**
     * True for an empty collection.
     */
    public boolean isLastValueVisibleForAll() {
        for (final Filter filter : array)
            if (!filter.isLastValueVisible())
                return false;
        return true;
    }

    public boolean isValidationIconsVisibleForAll() {
        for (Filter filter : array)
            if (filter.getValidationIconsPeriod() == RelativePeriod.NEVER)
                return false;
        return true;
    }

    public boolean isValidationIconsVisibleForAny() {
        for (Filter filter : array) {
            if (filter.getValidationIconsPeriod() != RelativePeriod.NEVER) {
                return true;
            }
        }
        return false;
    }

    public boolean containsSample() {
        for (final Filter filter : array)
            if (filter.getTimeSeriesSets().contains(TimeSeriesValueType.SAMPLE))
                return true;
        return false;
    }

    public boolean isAnyEditPermissionDefined() {
        for (final Filter filter : array)
            if (filter.getEditPermission() != null)
                return true;
        return false;
    }

    /**
     * Counts positions in the same filter-then-set order used for getTimeSeriesSets and matches by
     * reference. For example, if filter A has 2 sets and filter B has 3, a match on B's second set
     * returns 3. Returns -1 when no set matches.
     */
    public int indexOfTimeSeriesSet(final TimeSeriesSet.AnyLocation anyLocation) {
        int counter = 0;
        for (final Filter filter : array) {
            final TimeSeriesSets timeSeriesSets = filter.getTimeSeriesSets();
            for (int i = 0, imax = timeSeriesSets.size(); i < imax; i++) {
                if (timeSeriesSets.get(i).forAnyLocation() == anyLocation)
                    return counter;
                else
                    counter++;
            }
        }
        return -1;
    }

    public void addTo(long[] bitSet) {
        // Sets one bit per filter at its index; bitSet must be large enough for every index.
        for (final Filter filter : array)
            BinaryUtils.setBit(bitSet, filter.getIndex());
    }

    public boolean isEnsembleMemberDependent() {
        for (final Filter filter : array)
            if (filter.isEnsembleMemberDependent())
                return true;
        return false;
    }

    public boolean containsEnsembleMember(EnsembleMember ensembleMember) {
        for (final Filter filter : array)
            if (filter.containsEnsembleMember(ensembleMember))
                return true;
        return false;
    }
}
