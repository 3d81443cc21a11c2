/*
 * Builds and holds an ordered, id-indexed collection of filters for a region from the region's
 * FILTERS config files. The static create path unmarshals each file, registers its named time
 * series sets, builds its filters and records the file's default filter. It then wraps the
 * accepted filters and resolves sub filter ids into parent and child links in a second pass, so a
 * sub filter may be declared after its parent or in another file. Each instance holds the filter
 * array, an id map, a merged list of all filters' time series sets and lazily cached unions of
 * locations, parameters and qualifiers. addTemporaryFilter is the only method that changes this
 * state after construction, and it resets the caches.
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
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class Filters implements CollectionMemorySizeProvider, UnmodifiableList<Filter>, nl.ixvodex.fews.openapi.Filters
{
	/**
	 * Computed once for the class; getMemorySize adds the array, map, default filters and each
	 * filter to it.
	 */
	private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(Filters.class);
    private static final Logger log = Logger.getLogger(Filters.class);
    /**
     * Shared empty instance, returned by create when there are no filter files and used as the
     * default for defaultFilters and empty sub filter lists; code compares against it by identity.
     */
    public static final Filters NONE = new Filters();

	/**
	 * One entry per config file whose default filter id resolved to an accepted filter, in file
	 * order; NONE when built without defaults.
	 */
	private final Filters defaultFilters;
    /**
     * Not final because addTemporaryFilter replaces it with a copy one slot longer.
     */
    private Filter[] array;
    /**
     * Keyed by filter id and kept in step with array; the public constructor rejects duplicate
     * ids.
     */
    private final Map<String, Filter> map;
    private TimeSeriesSets timeSeriesSets;

    /**
     * Null means not yet computed; addTemporaryFilter sets all three back to null.
     */
    private Locations cachedOriginalLocations = null;
    private Parameters cachedParameters = null;
    private Qualifiers cachedQualifiers = null;
    /**
     * Zero means not yet computed; hashCode turns a real zero into 1 so a computed value is never
     * mistaken for an empty cache.
     */
    private int cachedHashCode = 0;

    /**
     * Errors are kept local: a file that fails to unmarshal is logged and skipped, and a bad time
     * series set or filter is logged and left out, so a partly broken configuration still yields a
     * usable Filters. Returns NONE when there are no FILTERS files.
     */
    static Filters create(final ConfigFileSelection<RegionConfigType> configFiles,
                          final LocationSets locationSets,
                          final RegionParameters parameters,
                          final RegionQualifiers qualifiers,
                          final RegionLocations locations,
                          final TimeSteps timeSteps,
                          final ModuleInstanceDescriptors moduleInstanceDescriptors,
                          final ModuleInstanceSets moduleInstanceSets,
                          final FlagSourceColumns flagSourceColumns)
    {
        if(configFiles == null) throw new IllegalArgumentException("configFiles == null");
        if(locationSets == null) throw new IllegalArgumentException("locationSets == null");
        if(parameters == null) throw new IllegalArgumentException("parameter == null");
        if(qualifiers == null) throw new IllegalArgumentException("qualifiers == null");
        if(timeSteps == null) throw new IllegalArgumentException("timeSteps == null");
        if(moduleInstanceDescriptors == null) throw new IllegalArgumentException("moduleInstanceDescriptors == null");
        if(moduleInstanceSets == null) throw new IllegalArgumentException("moduleInstanceSets == null");
        if(flagSourceColumns == null) throw new IllegalArgumentException("flagSourceColumns == null");

        final ConfigFile[] files = configFiles.getAll(RegionConfigType.FILTERS);
        if(files.length == 0) return NONE;

        // Shared across files and passed to every filter build, so a filter sees the sets of its
        // own file and of all earlier files.
        final Map<String,TimeSeriesSets> timeSeriesSets = new HashMap<String, TimeSeriesSets>();
        // Grown per file and written through filterIndex, which counts used slots; the unused tail
        // is trimmed when the result is built.
        Filter[] filters = Filter.EMPTY_ARRAY;
        Filter[] defaultFilters = Filter.EMPTY_ARRAY;
        int filterIndex = 0;
        int defaultFilterIndex = 0;

				// Maps each accepted filter id to its config file text, so a duplicate in a later
				// file can be reported together with the file that already claimed the id.
				final Map<String, String> filterIds = new HashMap<String, String>();
				// Passed into each filter build and read back by initSubFilters once all filters
				// exist; the identity map looks up by the same Filter instance.
				final Map<Filter, String[]> subFilterIds = new IdentityHashMap<Filter, String[]>();
				for(final ConfigFile configFile : files)
        {
            FiltersComplexType filtersComplexType;
            try
            {
                filtersComplexType = configFile.unmarshal(FiltersComplexType.class);
            }
            catch(final DataStoreException e)
            {
                log.error("Config.Error:" + e.getMessage(), e);
                continue;
            }
            // Adds this file's filter count to the current capacity, not to filterIndex, so
            // filters[filterIndex++] below cannot overflow. For example, capacity 8 with 3 used
            // and a file of 5 filters asks for 13. Skipped when the file has no filters.
            final int newCount = filters.length + filtersComplexType.getFilterCount();
            if(newCount > filters.length)
                filters = ObjectArrayUtils.resize(filters, new Filter[ObjectArrayUtils.newCapacity(newCount)]);

            final int timeSeriesSetsCount = filtersComplexType.getTimeSeriesSetsCount();
            for(int j = 0; j < timeSeriesSetsCount; j++)
            {
                final FilterTimeSeriesSetsComplexType timeSeriesSetsComplexType = filtersComplexType.getTimeSeriesSets(j);
                TimeSeriesSets sets = null;
                try
                {
                    // On a ValidationException the error is logged with the set id and file, and
                    // sets stays null for the step below.
                    sets = TimeSeriesSet.createFromCastor(timeSeriesSetsComplexType.getTimeSeriesSet(), locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                            locations, timeSteps, TimeZoneUtils.GMT, flagSourceColumns);
                }
                catch(final ValidationException e)
                {
                    log.error("Config.Error:Error in time series sets with id " + timeSeriesSetsComplexType.getId() + ' ' + e.getMessage() + '\n' + configFile, e);
                }
                // A non-null result means the id was already registered by this or an earlier
                // file, and the clash is logged.
                final TimeSeriesSets existing = CollectionUtils.putIfAbsent(timeSeriesSets, timeSeriesSetsComplexType.getId(), sets);
                if(existing != null)
                    log.error("Config.Error: Duplicate time series set id " + timeSeriesSetsComplexType.getId()+ '\n' + configFile);
            }

            // Null when the file names no default filter.
            final String defaultFilterId = filtersComplexType.getDefaultFilterId();
            Filter defaultFilter = null;
            // A fresh list for each file, shared by all filter builds of that file.
            final UniqueList<Locations> uniqueLocationLists = new UniqueList<Locations>();
            final int filterCount = filtersComplexType.getFilterCount();
            for(int j = 0; j < filterCount; j++)
            {
                final FilterComplexType filterComplexType = filtersComplexType.getFilter(j);
                try
                {
                    final Filter filter = Filter.createFilterFromCastor(filterComplexType, locationSets, parameters, qualifiers, locations, timeSteps, moduleInstanceDescriptors,
                            moduleInstanceSets, flagSourceColumns, timeSeriesSets, subFilterIds,
                            uniqueLocationLists, configFile);
                    // A null result is skipped without a log message.
                    if(filter != null)
                    {
                        // The first file to use an id wins. A later duplicate is logged with both
                        // files, is not stored and cannot become the default filter.
                        final String existing = filterIds.put(filter.getId(), configFile.toString());
                        if(existing != null)
                            log.error("Config.Error: Duplicate filter id " + filter.getId() + '\n' + configFile + '\n' + existing);
                        else
                        {
                            if(filter.getId().equals(defaultFilterId)) defaultFilter = filter;
                            filters[filterIndex++] = filter;
                        }
                    }
                }
				        catch(final Exception e)
						    {
							    // Any exception from a single filter is caught, so the remaining
							    // filters of the file still load.
							    log.error("Config.Error: filter id " + filterComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n'+ configFile, e);
						    }
            }
            // Also reached when the filter with the default id was rejected as a duplicate or
            // failed to build.
            if(defaultFilterId != null && defaultFilter == null)
                log.error("Config.Error: default filter id " + defaultFilterId + " not found\n" + configFile);
            if(defaultFilter != null)
            {
                // At most one default per file, so the array grows by at most one slot each time.
                if(defaultFilters.length == defaultFilterIndex) defaultFilters = ObjectArrayUtils.resize(defaultFilters, new Filter[ObjectArrayUtils.newCapacity(defaultFilterIndex + 1)]);
                defaultFilters[defaultFilterIndex++] = defaultFilter;
            }
        }

				// Both arrays are trimmed to their used length before wrapping; the constructor
				// throws on null entries. Sub filters can only be resolved afterwards because
				// resolution looks ids up in res.
				final Filters res = new Filters(ObjectArrayUtils.resize(filters,new Filter[filterIndex]), new Filters(ObjectArrayUtils.resize(defaultFilters,new Filter[defaultFilterIndex])));
        initSubFilters(res, subFilterIds);
        return res;
    }

	/**
	 * Order matters: sub filter lists are built first, and each builds sets the first parent of
	 * any child that has none yet. Only then do filters still without a first parent get
	 * Filter.NONE, so any filter listed by a parent keeps that parent. The final pass logs cycles
	 * in the sub filter graph.
	 */
	private static void initSubFilters(final Filters filters, final Map<Filter, String[]> subFilterIds)
	{
		for(int i = 0, count = filters.size(); i < count; i++)
        {
            final Filter filter = filters.get(i);
            // Null when the filter declared no sub filters; getSubFilters then returns NONE.
            final String[] ids = subFilterIds.get(filter);
            filter.initSubFilters(getSubFilters(filter, filters, ids));
        }
        for(int i = 0, count = filters.size(); i < count; i++)
        {
            final Filter filter = filters.get(i);
            // Filters that no parent claimed are roots; Filter.NONE marks their first parent as
            // initialized.
            if(!filter.isFirstParentFilterInitialized())
                filter.initFirstParentFilter(Filter.NONE);
        }
        for(int i = 0, count = filters.size(); i < count; i++)
        {
            final Filter filter = filters.get(i);
            if(!filter.isFirstParentFilterInitialized())
                filter.initFirstParentFilter(Filter.NONE);
        }

        // Cleared and reused for each filter. Insertion order keeps the visit path, so a cycle is
        // logged as, for example, A>B>A.
        Set<Filter> set = new LinkedHashSet<Filter>();
        for(int i = 0, count = filters.size(); i < count; i++)
        {
            final Filter filter = filters.get(i);
            set.clear();
            if(filter.containsCyclicSubFilterReference(set))
            {
                log.error("Config.Error: Cyclic sub filter detected for " + TextUtils.join(set, '>')  + '\n' + filter.getConfigFile());
            }
        }
	}

	/**
	 * Resolves ids against all filters in list order and logs and skips self references, unknown
	 * ids and repeats. Because parents are handled in array order, the earliest parent that lists
	 * a filter becomes its first parent. Example: ids {B, X, B} with X unknown give a 3-slot array
	 * holding only B, trimmed to length 1.
	 */
	private static Filters getSubFilters(final Filter parentFilter, final Filters allFilters, final String[] subFilterIds)
	{
		if(subFilterIds == null) return Filters.NONE;
		final Filter[] res = new Filter[subFilterIds.length];
		Set<Filter> duplicateDetector = new HashSet<Filter>();
		int j = 0;
		for(final String id : subFilterIds)
		{
			final Filter subFilter = allFilters.get(id);
			if(subFilter == parentFilter)
			{
				log.error("Sub filter should not equal parent filter " + parentFilter.getId() + '\n' + parentFilter.getConfigFile());
				continue;
			}
            if(subFilter == null)
            {
	             log.error("Config.Error: Unknown sub filter id specified " + id + " for filter " + parentFilter.getId() + '\n' + parentFilter.getConfigFile());
			        continue;
            }

			final boolean successful = duplicateDetector.add(subFilter);
			if(!successful)
			{
               log.error("Config.Error: Sub filter " + subFilter.getId() + " occurs more that once for " + parentFilter.getId() + '\n' + parentFilter.getConfigFile());
               continue;
			}
			if(!subFilter.isFirstParentFilterInitialized())
               subFilter.initFirstParentFilter(parentFilter);
			res[j++] = subFilter;
      }
		if(j == res.length)
			return new Filters(res);
		else
			return new Filters(ObjectArrayUtils.resize(res, new Filter[j]));
	}

	/**
	 * Used only for NONE. While NONE is being built its static field is still null, so
	 * defaultFilters points to the instance itself.
	 */
	private Filters()
    {
        this.array = Filter.EMPTY_ARRAY;
        this.map = new HashMap<String, Filter>(0);
        this.timeSeriesSets = TimeSeriesSets.NONE;
        this.defaultFilters = this;
    }

	public Filters(final Filter[] filters)
	{
		this(filters, NONE);
	}

	/**
	 * Keeps the passed array itself, not a copy. The map is sized as length / 0.75 rounded up, so
	 * HashMap's default load factor fits every entry without rehashing; 6 filters give capacity 8.
	 */
	public Filters(final Filter[] filters, final Filters defaultFilters)
	{
		this.array = filters;
		this.map = new HashMap<String, Filter>(MathUtils.ceil(filters.length / 0.75));
		this.defaultFilters = defaultFilters;
		for(int i = 0; i < array.length; i++)
		{
			final Filter filter = array[i];
			if(filter == null) throw new IllegalArgumentException("filters[" + i + "] == null");

			final Filter existing = CollectionUtils.putIfAbsent(map, filter.getId(), filter);
            if(existing != null) throw new IllegalArgumentException("Duplicate filter id  " + filter.getId());
		}
		initTimeSeriesSets();
	}

    /**
     * Concatenates the sets of every filter in array order into a list, so a set shared by two
     * filters appears twice.
     */
    private void initTimeSeriesSets() 
    {
        final List<TimeSeriesSet> sets = new ArrayList<TimeSeriesSet>(100);
        for(final Filter filter : array)
        {
            TimeSeriesSets filterSets = filter.getTimeSeriesSets();
            for(int j = 0, count = filterSets.size(); j < count; j++)
                sets.add(filterSets.get(j));
        }
        timeSeriesSets = new TimeSeriesSets(sets);
    }

    public int size()
	{
		return array.length;
	}

	public boolean isEmpty()
	{
		return array.length == 0;
	}

	/**
	 * Compares by reference, not by equals.
	 */
	public boolean contains(Filter filter)
	{
		return ObjectArrayUtils.containsReference(array, filter);
	}

	public Filter get(int i)
	{
		return array[i];
	}

	/**
	 * Returns null for an unknown id.
	 */
	public Filter get(String id)
	{
		return map.get(id);
	}

    public TimeSeriesSets createTimeSeriesSets(final Parameters parameters, final Locations locations)
    {
        return createTimeSeriesSets(parameters, locations, null);
    }

	/**
	 * For each filter, narrows its sets to the given parameters and locations, then pairs each
	 * narrowed set with every location argument to make a single-location set. With
	 * matchingModules given, only sets whose module instance descriptors' string form is found by
	 * binarySearch are kept, which requires the array to be sorted ascending. The LinkedHashSet
	 * drops equal sets and keeps first-seen order.
	 */
	public TimeSeriesSets createTimeSeriesSets(final Parameters parameters, final Locations locations, final String[] matchingModules)
	{
		final Set<TimeSeriesSet> res = new LinkedHashSet<TimeSeriesSet>(locations.size());
		for(int i = 0, count = size(); i < count; i++)
		{
			final Filter filter = get(i);
			final TimeSeriesSets subSets = filter.getTimeSeriesSets().createSubSets(parameters, locations);
			for(int j = 0, subSetCount = subSets.size(); j < subSetCount; j++)
			{
				final TimeSeriesSet set = subSets.get(j);
				for(int k = 0; k < locations.size(); k++)
				{
					Location location = locations.get(k);
					if(matchingModules == null || Arrays.binarySearch(matchingModules, set.getModuleInstanceDescriptors().toString()) > -1)
						res.add(set.createSubSet(location));
				}
			}
		}
		return new TimeSeriesSets(res);
	}

	public TimeSeriesSets getTimeSeriesSets()
	{
		return timeSeriesSets;
	}

    /**
     * Returns the default from the earliest file that had one, or null when there is none.
     */
    @Deprecated
    public nl.ixvodex.fews.openapi.Filter getDefaultFilter()
    {
    	return defaultFilters.isEmpty() ? null : defaultFilters.get(0);
    }

    public Filters getDefaultFilters()
    {
	return defaultFilters;
    }

	/**
	 * The cached hash codes are compared before the class check as a cheap reject; equality then
	 * rests on the id maps, so array order does not count.
	 */
	public boolean equals(final Object o)
	{
		if(this == o) return true;
		if(o == null) return false;
		if(hashCode() != o.hashCode()) return false;
		if(Filters.class != o.getClass()) return false;

		return equals((Filters) o);
	}

	public boolean equals(final Filters o)
	{
		if(this == o) return true;
        if(o == null) return false;
        if(hashCode() != o.hashCode()) return false;

        return map.equals(o.map);
	}

	/**
	 * Derived from the id map, so it depends on the ids and on Filter.hashCode; computed once and
	 * cached until addTemporaryFilter resets it.
	 */
	public int hashCode()
	{
		int h = cachedHashCode;
		if(h != 0) return h;

		h = map.hashCode();
		if(h == 0) h = 1;
		return cachedHashCode = h;
	}

	/**
	 * Appends the filter, then rebuilds the merged time series sets and clears every cache, so the
	 * next query and hashCode recompute from the new contents.
	 */
	public void addTemporaryFilter(final Filter filter)
	{
		if(filter == null) throw new IllegalArgumentException("filter == null");
		array = ObjectArrayUtils.resize(array, new Filter[array.length + 1]);
		array[array.length - 1] = filter;
		map.put(filter.getId(), filter);
		initTimeSeriesSets();
		cachedOriginalLocations = null;
		cachedParameters = null;
		cachedQualifiers = null;
		cachedHashCode = 0;
	}

    /**
     * Sets that share a parameter reuse one CSV_EXPORT_ text attribute definition through
     * addIfAbsent. Every location visible at time in each set then gets the value Y, after its
     * attributes are unfrozen.
     */
    public void createCsvExportColumns(long time)
    {
        for(int i = 0, count = timeSeriesSets.size(); i < count; i++)
        {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final AttributeDef attributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_" + timeSeriesSet.getParameter().getId(), AttributeDef.Type.TEXT);

            final Locations locations = timeSeriesSet.getLocations(time);
            for(int j = 0, locationCount = locations.size(); j < locationCount; j++)
            {
                Attributes attributes = locations.get(j).getAttributes(time);
                attributes.unfreeze();
                attributes.initText(attributeDef, 0, "Y", ConfigFile.NONE);
            }
        }
    }

	private boolean containsAnyExternalHistoricalScalarOrSample(final Filter filter)
	{
		return containsAnyExternalHistoricalScalarOrSample(filter, new HashSet<Filter>());
	}

	/**
	 * The visited set returns false for a filter already seen, which ends recursion on cyclic sub
	 * filters. Sub filter ids are resolved in this collection, so ids not present here are
	 * ignored.
	 */
	private boolean containsAnyExternalHistoricalScalarOrSample(final Filter filter, final Set<Filter> visited)
	{
		if(!visited.add(filter)) return false;
		if(filter.getTimeSeriesSets().containsAnyExternalHistoricalScalarOrSample())
				return true;
		// filter's sub filters
		for(Iterator<String> iterator = filter.subFilterIterator(); iterator.hasNext();)
		{
				final String subFilterId = iterator.next();
				final Filter subFilter = get(subFilterId);
				if(subFilter != null && containsAnyExternalHistoricalScalarOrSample(subFilter, visited))
						return true;
		}
		return false;
	}

	/**
	 * Returns this when every filter qualifies; otherwise returns a new trimmed collection with no
	 * default filters.
	 */
	public Filters getExternalHistoricalScalarOrSampleFilters()
	{
		final Filter[] res = new Filter[size()];
		int j = 0;
		for(final Filter filter : array)
		{
				if(containsAnyExternalHistoricalScalarOrSample(filter))
						res[j++] = filter;
		}
		if(j == res.length) return this;
		return new Filters(ObjectArrayUtils.resize(res, new Filter[j]));
	}

    /**
     * NONE reports 0. Because NONE's defaultFilters is NONE itself, this also ends the recursion
     * through defaultFilters.
     */
    public long getMemorySize()
    {
        if(this == NONE) return 0;

        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.getShallowSizeOf(array);
        res += defaultFilters.getMemorySize();
        res += MemorySizeUtils.getShallowSizeOf(map);
        for(Filter filter : array)
            res += filter.getMemoryUsage();
        return res;
    }

    public Locations getOriginalLocations(final long time)
    {
        // A single time is turned into a Period before the visibility filter is applied.
        return getOriginalLocations().getVisible(Period.create(time));
    }

	public Locations getOriginalLocations(final Period period)
	{
		return getOriginalLocations().getVisible(period);
	}

	/**
	 * Collects each filter's distinct location list over any time, merges them once and caches the
	 * result; the public overloads then narrow it by period.
	 */
	private Locations getOriginalLocations()
    {
        Locations res = cachedOriginalLocations;
        if(res != null) return res;

        final Set<Locations> set = new HashSet<Locations>();
        for(Filter filter : array)
            set.add(filter.getOriginalLocations(Period.ANY_TIME));
        res = SetsLocations.asList(set);
        return cachedOriginalLocations = res;
    }

    /**
     * Gathers distinct parameters of all filters once and caches the list; HashSet gives no fixed
     * order.
     */
    public Parameters getParameters()
    {
        Parameters res = cachedParameters;
        if(res != null) return res;

        final Set<Parameter> set = new HashSet<Parameter>();
        for(Filter filter : array)
        {
            final Parameters filterParameters = filter.getParameters();
            for(int j = 0, parameterCount = filterParameters.size(); j < parameterCount; j++)
            {
                final Parameter parameter = filterParameters.get(j);
	            set.add(parameter);
            }
        }
        res = ParameterUtils.asList(set);
        return cachedParameters = res;
    }

    /**
     * Built and cached the same way as getParameters, but for qualifiers.
     */
    public Qualifiers getQualifiers()
    {
        Qualifiers res = cachedQualifiers;
        if(res != null) return res;

        final Set<Qualifier> set = new HashSet<Qualifier>();
        for(Filter filter : array)
        {
            final Qualifiers filterQualifiers = filter.getQualifiers();
            for(int j = 0, qualifierCount = filterQualifiers.size(); j < qualifierCount; j++)
            {
                final Qualifier qualifier = filterQualifiers.get(j);
	            set.add(qualifier);
            }
        }
        res = QualifierUtils.asList(set);
        return cachedQualifiers = res;
    }

    public String toString()
    {
        if(this == NONE) return "NONE";
        return "size=" + array.length;
    }

    /**
     * Stops at the first constraint based filter whose qualifiers are not empty.
     */
    public boolean containsAnyConstraintBasedFilterWithQualifiers()
    {
        for(Filter filter : array)
        {
            if(filter.isConstraintBased() &&! filter.getQualifiers().isEmpty())
                return true;
        }
        return false;
    }

    public boolean containsAnyEnsembleTimeSeriesSet()
    {
        for(Filter filter : array)
        {
            final TimeSeriesSets timeSeriesSets = filter.getTimeSeriesSets();
            for(int i = 0, count = timeSeriesSets.size(); i < count; i++)
                if(timeSeriesSets.get(i).getEnsembleSelection().getEnsembleId() != null) return true;
        }
        return false;
    }

    public boolean containsAnyTimeSeriesSetBasedFilter()
    {
        for(Filter filter : array)
            if(filter.getTimeSeriesSets() != TimeSeriesSets.NONE)
                return true;

        return false;
    }

    public boolean isLastValueVisibleForAll()
    {
        // True for an empty collection, since no filter can fail the test.
        for(Filter filter : array)
            if(!filter.isLastValueVisible())
                return false;
        return true;
    }

    public boolean isValidationIconsVisibleForAll()
    {
        // Also true for an empty collection.
        for(Filter filter : array)
            if(!filter.isValidationIconsVisible())
                return false;

        return true;
    }

    public boolean containsSample()
    {
        for(Filter filter : array)
            if(filter.getTimeSeriesSets().contains(TimeSeriesValueType.SAMPLE))
                return true;

        return false;
    }

    public boolean isAnyEditPermissionDefined()
    {
        for(Filter filter : array)
            if(filter.getEditPermission() != null)
                return true;
        return false;
    }

    /**
     * Walks filters in order, adding each one's minimal series count for the period, and closes a
     * batch when the running total reaches the threshold. With threshold 10 and counts 4, 7, 3, 2
     * this gives [f0, f1] with 11, then the leftover [f2, f3] with 5. If the threshold is never
     * reached, returns this alone; new batches have no default filters.
     */
    public Filters[] split(final int minimalNumberOfTimeSeries, Period period)
    {
        List<Filters> res = null;
        int timeSeriesCount = 0;
        int start = 0;
        for(int i = 0; i < array.length; i++)
        {
            final Filter filter = array[i];
            final int minimalTimeSeriesCount = filter.getMinimalTimeSeriesCount(period);
            timeSeriesCount += minimalTimeSeriesCount;
            if(timeSeriesCount >= minimalNumberOfTimeSeries)
            {
                if(res == null) res = new ArrayList<Filters>();
                final int length = i - start + 1;
                res.add(new Filters(ObjectArrayUtils.copyOfRange(array, start, length, new Filter[length])));
                timeSeriesCount = 0;
                start = i + 1;
            }
        }

        if(res == null)
            return new Filters[]{this};

        if(start < array.length)
        {
            final int length = array.length - start;
            res.add(new Filters(ObjectArrayUtils.copyOfRange(array, start, length, new Filter[length])));
        }
        return res.toArray(new Filters[res.size()]);
    }
}
