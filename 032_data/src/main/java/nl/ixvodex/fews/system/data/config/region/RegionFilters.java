package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.FilterComplexType;
import nl.ixvodex.fews.castor.FilterTimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.FiltersComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RegionFilters implements CollectionMemorySizeProvider, UnmodifiableList<Filter>
{
	public static final Clasz<Filters> clasz = Clasz.get(Filters.class);

	private static final Logger log = LogManager.getLogger();

	private Filter[] array;
	private final EntrySet<Filter> set;
	private final Filters defaultFilters;

	static RegionFilters create(ConfigFileSelection<Type.Regions> selection,
			final AttributeDefs attributeDefs, final LocationSets locationSets, final RegionParameters regionParameters,
			final RegionQualifiers regionQualifiers, final RegionLocations regionLocations, final TimeSteps regionTimeSteps,
			final RegionModuleInstanceDescriptors regionModuleInstances, final ModuleInstanceSets moduleInstanceSets,
			final FlagSourceColumns flagSourceColumns, TimeSeriesSet.Builder timeSeriesSetCreationBuilder)
	{
		Arguments.require.notNull(selection).notNull(locationSets).notNull(regionParameters).notNull(regionQualifiers).notNull(regionTimeSteps)
				.notNull(regionModuleInstances).notNull(moduleInstanceSets).notNull(flagSourceColumns);

		// Read filter config files
		ConfigFile[] configFiles = selection.getAll(RegionConfigType.FILTERS);
		// No filter files for the region yields an empty region with no default filters, so
		// callers never receive null.
		if (configFiles.length == 0)
			return new RegionFilters(Filter.clasz.emptyArray(), Filters.NONE);

		// Kept index-aligned with configFiles. A file that fails to unmarshal leaves a null slot,
		// which both later passes skip after logging.
		FiltersComplexType[] filtersList = new FiltersComplexType[configFiles.length];
		for(int i = 0; i < filtersList.length; i++)
			try
			{
				filtersList[i] = configFiles[i].unmarshal(FiltersComplexType.class);
			}
			catch(Exception e)
			{
				log.error("Config.Error:%s", e);
			}

		// All time series sets of every file are collected before any filter is built. A filter
		// can then reference a set id declared in any file of the region.
		Map<String, TimeSeriesSets> timeSeriesSetsMap = createTimeSeriesSets(locationSets, regionParameters, regionQualifiers,
				regionLocations, regionTimeSteps, regionModuleInstances, moduleInstanceSets, flagSourceColumns,
				timeSeriesSetCreationBuilder, configFiles, filtersList);

		return createFilters(attributeDefs, locationSets, regionParameters, regionQualifiers, regionLocations, regionTimeSteps,
				regionModuleInstances, moduleInstanceSets, flagSourceColumns, timeSeriesSetCreationBuilder, configFiles,
				timeSeriesSetsMap, filtersList);
	}

	private static Map<String, TimeSeriesSets> createTimeSeriesSets(LocationSets locationSets,
			RegionParameters regionParameters, RegionQualifiers regionQualifiers, RegionLocations regionLocations,
			TimeSteps regionTimeSteps, RegionModuleInstanceDescriptors regionModuleInstances,
			ModuleInstanceSets moduleInstanceSets, FlagSourceColumns flagSourceColumns,
			TimeSeriesSet.Builder timeSeriesSetCreationBuilder, ConfigFile[] configFiles, FiltersComplexType[] filtersList)
	{
		// Create timeSeries sets per id
		Map<String, TimeSeriesSets> timeSeriesSetsMap = new HashMap<>();
		for(int i = 0; i < filtersList.length; i++)
		{
			FiltersComplexType filters = filtersList[i];
			if(filters == null) continue;
			ConfigFile configFile = configFiles[i];
			for(int j = 0, count = filters.getTimeSeriesSetsCount(); j < count; j++)
			{
				FilterTimeSeriesSetsComplexType timeSeriesSetsComplexType = filters.getTimeSeriesSets(j);
				// If creation fails, the id is still registered with a null value, so a second
				// declaration of that id is still reported as a duplicate.
				TimeSeriesSets timeSeriesSets = null;
				try
				{
					timeSeriesSets = TimeSeriesSet.createFromCastor(timeSeriesSetsComplexType.getTimeSeriesSet(), locationSets,
							regionParameters, regionQualifiers, regionModuleInstances, moduleInstanceSets, regionLocations,
							regionTimeSteps, TimeZoneUtils.GMT, flagSourceColumns, timeSeriesSetCreationBuilder, configFile);
				}
				catch(Exception e)
				{
					log.error(e);
				}
				try
				{
					CollectionUtils.extend(timeSeriesSetsMap, timeSeriesSetsComplexType.getId(), timeSeriesSets);
				}
				catch(DuplicateException e)
				{
					log.error("Config.Error: Duplicate time series set id %s%n%s", timeSeriesSetsComplexType.getId(), configFile);
				}
			}
		}
		return timeSeriesSetsMap;
	}

	private static RegionFilters createFilters(AttributeDefs attributeDefs, LocationSets locationSets,
			RegionParameters regionParameters, RegionQualifiers regionQualifiers, RegionLocations regionLocations,
			TimeSteps regionTimeSteps, RegionModuleInstanceDescriptors regionModuleInstances,
			ModuleInstanceSets moduleInstanceSets, FlagSourceColumns flagSourceColumns,
			TimeSeriesSet.Builder timeSeriesSetCreationBuilder, ConfigFile[] configFiles,
			Map<String, TimeSeriesSets> timeSeriesSetsMap, FiltersComplexType[] filtersList)
	{
		Map<String, String> filterConfigFileMap = new HashMap<>();
		// Keyed by filter instance. Sub filter ids are resolved only after every filter of every
		// file exists, because a sub filter may be declared later or in another file.
		Map<Filter, String[]> subFilterIdsMap = new IdentityHashMap<>();
		// One counter starting at 0, shared across all files of the region.
		IntegerOutput indexGenerator = Output.of(0);

		ArrayBuilder<Filter> notDefaultFiltersBuilder = Filter.clasz.newArrayBuilder();
		ArrayBuilder<Filter> defaultFiltersBuilder = Filter.clasz.newArrayBuilder();
		// One map is passed to every filter creation instead of allocating one per filter.
		Map<String, Attribute> attributeMap = new HashMap<>();	// reuse the same map

		for(int i = 0; i < filtersList.length; i++)
		{
			FiltersComplexType filters = filtersList[i];
			if(filters == null) continue;

			String defaultFilterId = filters.getDefaultFilterId();
			Filter defaultFilter = null;
			ConfigFile configFile = configFiles[i];

			// A new list for each config file, so uniqueness of locations holds per file, not per
			// region.
			UniqueList<Location> uniqueLocations = Locations.clasz.newUniqueList();
			for(int j = 0, count = filters.getFilterCount(); j < count; j++)
			{
				FilterComplexType filterComplexType = filters.getFilter(j);

				try
				{
					Filter[] filterArray = Filter.createFilterFromCastor(attributeDefs, filterComplexType,
							locationSets, regionParameters, regionQualifiers, regionLocations, regionTimeSteps,
							regionModuleInstances, moduleInstanceSets, flagSourceColumns, timeSeriesSetsMap, subFilterIdsMap,
							uniqueLocations, timeSeriesSetCreationBuilder, configFile, attributeMap, indexGenerator);

					if(filterArray != null)
						for(Filter filter : filterArray)
							try
							{
								// Filter ids must be unique across all files; the first one wins.
								// The duplicate is logged with the file that already holds the id,
								// and it is neither added nor able to become the default.
								CollectionUtils.extend(filterConfigFileMap, filter.getId(), configFile.toString());
								// The default filter id is matched only against filters of the
								// same file, so each file contributes at most one default, in file
								// order.
								if(TextUtils.equals(filter.getId(), defaultFilterId)) defaultFilter = filter;

								notDefaultFiltersBuilder.add(filter);
							}
							catch(DuplicateException e)
							{
								log.error("Config.Error: Duplicate filter id %s%n%s%n%s", filter.getId(), configFile, e.getExistingValue());
							}
				}
				catch(Exception e)
				{
					log.error("Config.Error: filter id %s %s%n%s", filterComplexType.getId(), e, configFile);
				}
			}

			// A configured default id that matches no filter of its file is only logged; that file
			// then adds no default.
			if(defaultFilterId != null && defaultFilter == null)
				log.error("Config.Error: default filter id %s not found%n%s", defaultFilterId, configFile);
			if(defaultFilter != null) defaultFiltersBuilder.add(defaultFilter);
		}

		// Sub filters are looked up by id in the finished region, so they can only be linked after
		// construction.
		RegionFilters regionFilters = new RegionFilters(notDefaultFiltersBuilder.build(), new Filters(defaultFiltersBuilder.build()));
		initSubFilters(regionFilters, subFilterIdsMap);
		logEmptyFilters(regionFilters);
		return regionFilters;
	}

	private static void logEmptyFilters(RegionFilters regionFilters)
	{
		Set<Filter> invisibleFilters = new LinkedHashSet<>();
		regionFilters.forEachWhere(f->!f.hasNonEmptyLocationLists(), invisibleFilters::add);
		if(invisibleFilters.isEmpty()) return;

		log.debug("%d empty filters are invisible (%s)", invisibleFilters.size(), TextUtils.join(invisibleFilters, ',', '\0'));
	}

	private static void initSubFilters(RegionFilters regionFilters, final Map<Filter, String[]> subFilterIdsMap)
	{
		// Order matters. Linking sub filters first gives each sub filter its first parent. Filters
		// that no one lists are marked afterwards with Filter.NONE, so every filter has its first
		// parent initialized.
		regionFilters.forEach(f-> f.initSubFilters(getSubFilters(f, regionFilters, subFilterIdsMap.get(f))));
		regionFilters.forEachWhere(f->!f.isFirstParentFilterInitialized(), f->f.initFirstParentFilter(Filter.NONE));

		Set<Filter> filterSet = new LinkedHashSet<>();
		regionFilters.forEach(filter->
		{
			// The set is reused, so it is cleared for each filter before it collects the reference
			// path that is logged on a cycle.
			filterSet.clear();
			if(!filter.containsCyclicSubFilterReference(filterSet)) return;

			log.error("Config.Error: Cyclic sub filter detected for %s%n%s", TextUtils.join(filterSet, '>'), filter.getConfigFile());
		});
	}

	private static Filters getSubFilters(Filter filter, RegionFilters regionFilters,
			@Nullable String[] subFilterIds)
	{
		// A filter without configured sub filter ids gets Filters.NONE.
		if(subFilterIds == null) return Filters.NONE;

		Filter[] subFilters = Filter.clasz.newArray(subFilterIds.length);
		Set<Filter> distinctSubFilters = new HashSet<>();

		int offset = 0;
		for(String subFilterId : subFilterIds)
		{
			Filter subFilter = regionFilters.get(subFilterId);
			// Self references, unknown ids and repeated ids are logged and skipped. For example,
			// ids {a, b, a, x} with x unknown give 2 sub filters, and the array is trimmed to that
			// count.
			if(subFilter == filter)
				log.error("Config.Error: Sub filter should not equal parent filter %s%n%s", filter.getId(), filter.getConfigFile());
			else if(subFilter == null)
				log.error("Config.Error: Unknown sub filter id specified %s for filter %s%n%s", subFilterId, filter.getId(), filter.getConfigFile());
			else
				try
				{
					CollectionUtils.extend(distinctSubFilters, subFilter);

					// The first parent is the first filter, in region order, that lists this sub
					// filter; later parents do not overwrite it.
					if (!subFilter.isFirstParentFilterInitialized()) subFilter.initFirstParentFilter(filter);

					subFilters[offset++] = subFilter;
				}
				catch(DuplicateException e)
				{
					log.error("Config.Error: Sub filter %s occurs more that once for %s%n%s", subFilter.getId(), filter.getId(), filter.getConfigFile());
				}
		}
		return new Filters(Filter.clasz.resizeArray(subFilters, offset));
	}

	public RegionFilters(Filter[] filters, Filters defaultFilters)
	{
		Arguments.require.notNull(filters).notContainsNull(filters);
		this.array = ObjectUtils.unsafe(filters);
		// Capacity is sized for a 0.75 load factor. For example, 10 filters give ceil(13.33) = 14.
		this.set = new EntrySet<>(Filter.clasz, MathUtils.ceil(filters.length / 0.75));
		this.defaultFilters = defaultFilters;
		for(Filter filter: array)
			try
			{
				set.extend(filter);
			}
			catch(DuplicateException e)
			{
				// A repeated id here is an argument error, whereas while reading config it is only
				// logged.
				throw new IllegalArgumentException(String.format("Duplicate filter id  %s", filter.getId()));
			}
	}

	@Override public int size() { return array.length; }
	@Override public int getMaxElementsPerBucket() { return -1; }
	@Override public boolean contains(Filter element) { return true; }
	@Override public Filter get(int index) { return array[index]; }

	@Nullable
	public Filter get(String id)
	{
		return set.get(Entry.hash(id), id, Filter::idEquals);
	}

	public TimeSeriesSets createTimeSeriesSets(Parameters parameters, Locations locations, Map<Object, Locations> subSetsCache)
	{
		// A null module instance id list means no module instance filtering.
		return createTimeSeriesSets(parameters, locations, null, subSetsCache);
	}

	private TimeSeriesSets createTimeSeriesSets(Parameters parameters, Locations locations, @Nullable String[] moduleInstanceIds,
			Map<Object, Locations> subSetsCache)
	{
		// Sets are kept in first-seen order, and equal sub sets from different filters or
		// locations are added only once.
		Set<TimeSeriesSet> timeSeriesSets = new LinkedHashSet<>(locations.size());

		for(int i = 0, filterCount = size(); i < filterCount; i++)
		{
			Filter filter = this.get(i);
			TimeSeriesSets filterTimeSeriesSets = filter.getTimeSeriesSets().createSubSets(parameters, locations, subSetsCache);
			for(int j = 0, setCount = filterTimeSeriesSets.size(); j < setCount; j++)
			{
				TimeSeriesSet timeSeriesSet = filterTimeSeriesSets.get(j);
				for(int k = 0; k < locations.size(); k++)
				{
					Location location = locations.get(k);
					if (moduleInstanceIds != null) {
						// binarySearch requires moduleInstanceIds sorted in natural String order.
						// Each set is matched on the toString of its module instance descriptors.
						if (Arrays.binarySearch(moduleInstanceIds, timeSeriesSet.getModuleInstanceDescriptors().toString()) <= -1 ) continue;
					}
					TimeSeriesSet subSet = timeSeriesSet.createSubSet(location);
					timeSeriesSets.add(subSet);
				}
			}
		}
		return new TimeSeriesSets(timeSeriesSets);
	}

	@Deprecated
	@Nullable
	public Filter getDefaultFilter() { return defaultFilters.isEmpty() ? null : defaultFilters.get(0); }

	public Filters getDefaultFilters() { return defaultFilters; }

	public void addTemporaryFilter(Filter filter)
	{
		Arguments.require.notNull(filter).isTrue(filter.isTemporary());
		// The array grows by one for each temporary filter, and the set is extended too, so
		// get(String) can find it.
		array = Filter.clasz.resizeArray(this.array, this.array.length + 1);
		array[array.length - 1] = filter;
		set.extend(filter);
	}

	public void createCsvExportColumns(AttributeDefs attributeDefs, long historicalModuleRunId)
	{
		Filters filters = new Filters(array);
		TimeSeriesSets timeSeriesSets = filters.getTimeSeriesSets();
		timeSeriesSets.forEach(timeSeriesSet-> {
			// One text attribute is used per parameter. For example, parameter id H.obs gives
			// attribute CSV_EXPORT_H.obs.
			AttributeDef attributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_" + timeSeriesSet.getParameter().getId(), AttributeDef.Type.TEXT);
			Locations locations = timeSeriesSet.getLocations(historicalModuleRunId);
			locations.forEach(location-> {
				// Attributes are unfrozen only to mark the location with "Y" at index 0 and are
				// frozen again straight away.
				Attributes attributes = location.unfreezeAttributes(historicalModuleRunId, attributeDefs);
				attributes.initText(attributeDef, 0, "Y");
				attributes.freeze();
			});
		});
	}

	private boolean containsAnyExternalHistoricalScalarOrSample(Filter filter)
	{
		if(filter.getTimeSeriesSets().containsAnyExternalHistoricalScalarOrSample()) return true;
		// A filter qualifies when its own sets, or those of any sub filter at any depth, contain
		// such a series.
		return filter.getSubFilters().anyMatch(this::containsAnyExternalHistoricalScalarOrSample);
	}

	public Filters getExternalHistoricalScalarOrSampleFilters()
	{
		Filter[] externalHistoricalScalarOrSampleFilters = Filter.clasz.newArrayFromWhere(array, this::containsAnyExternalHistoricalScalarOrSample);
		// When every filter qualifies, the original array is wrapped instead of the filtered copy.
		if(externalHistoricalScalarOrSampleFilters.length == array.length) return new Filters(array);
		return new Filters(externalHistoricalScalarOrSampleFilters);
	}

	// CollectionMemorySizeProvider implementation
	@Override public long getMemorySize()
	{
		// Instances already counted in this measurement add 0, so shared instances are not counted
		// twice.
		if(MemorySizeUtils.isAlreadyCounted(this)) return 0;

		return Clasz.get(RegionFilters.class).getShallowMemorySize() + defaultFilters.getMemorySize() + set.getShallowMemUsage() + MemorySizeUtils.sizeOf(array);
	}

	@Override public String toString() { return String.format("size=%d", array.length); }

	public boolean containsAnyConstraintBasedFilterWithQualifiers()
	{
		for(Filter filter : array)
			if(filter.isConstraintBased() && !filter.getQualifiers().isEmpty()) return true;
		return false;
	}

	public Filters remain(Predicate<Filter, Error> condition)
	{
		ArrayBuilder<Filter> builder = Filter.clasz.newArrayBuilder();
		forEachWhere(condition, (builder::add));
		return new Filters(builder.build());
	}

	public Filters getAll()
	{
		return new Filters(array);
	}
}
