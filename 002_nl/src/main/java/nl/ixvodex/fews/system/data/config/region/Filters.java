/*
 * Loads filter definitions from every FILTERS config file of a region selection into one list and
 * answers questions about that list. create unmarshals each file in turn, registers that file's
 * named time series sets in a map shared by all files, builds the filters and keeps at most one
 * default filter per file. Once every filter id is known, initSubFilters links sub filters in a
 * second pass. Each instance keeps its filters in config order in an array, an id map, and all the
 * filters' time series sets joined together; appending a temporary filter rebuilds the joined sets
 * and clears the cached hash. Config errors are logged and the bad entry is skipped, so loading
 * does not stop.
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

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings({"UsedAsVarargs", "unchecked"})
public final class Filters implements CollectionMemorySizeProvider, UnmodifiableList<Filter> {
	public static final Clasz<Filters> clasz = Clasz.get(Filters[]::new);
	private static final Logger log = Logger.getLogger(Filters.class);
	// Shared empty instance; create returns it when there are no filter files, and getSubFilters
	// returns it for a filter without sub filters.
	public static final Filters NONE = new Filters();
	// Not final because addTemporaryFilter replaces it with a copy one element longer.
	private Filter[] array;
	private final Map<String,Filter> map;
	private final Filters defaultFilters;
	private TimeSeriesSets timeSeriesSets;
	// Zero means "not computed yet"; hashCode never stores zero as a real value.
	private int cachedHashCode = 0;

	static Filters create(final ConfigFileSelection<RegionConfigType> selection,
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
		Arguments.require.notNull(selection)
						 .notNull(locationSets)
						 .notNull(parameters)
						 .notNull(qualifiers)
						 .notNull(timeSteps)
						 .notNull(moduleInstanceDescriptors)
						 .notNull(moduleInstanceSets)
						 .notNull(flagSourceColumns);

		final ConfigFile[] files = selection.getAll(RegionConfigType.FILTERS);
		// With no FILTERS files there is nothing to build, so the shared empty instance is
		// returned.
		if (files.length == 0) return NONE;

		// Shared across all files and passed to every filter build, so when a filter is built it
		// holds the sets of its own file and of all earlier files.
		final HashMap<String, TimeSeriesSets> timeSeriesSetMap = new HashMap<>();
		// Maps each filter id to the file that first defined it; it only serves to reject
		// duplicate ids across files and to name the earlier file in the error.
		final HashMap<String, String> filterFileNames = new HashMap<>();
		// Handed to filter creation to be filled with each filter's raw sub filter ids, then read
		// by initSubFilters once all filters exist.
		final IdentityHashMap<Filter, String[]> subFilterIds = new IdentityHashMap<>();
		final List<Filter> filterList = new ArrayList<>();

		Filter[] defaultFilters = Filter.clasz.emptyArray();
		int countDefaultFilters = 0;
		for (final ConfigFile file : files) {
			final FiltersComplexType castor;
			try {
				castor = file.unmarshal(FiltersComplexType.class);
			} catch (final DataStoreException e) {
				log.error("Config.Error:" + e.getMessage(), e);
				// A file that cannot be unmarshalled is logged and skipped; the remaining files
				// still load.
				continue;
			}

			// Time series sets
			final int timeSeriesSetsCount = castor.getTimeSeriesSetsCount();
			for (int i = 0; i < timeSeriesSetsCount; i++) {
				final FilterTimeSeriesSetsComplexType filterTimeSeriesSetsCastor = castor.getTimeSeriesSets(i);
				TimeSeriesSets timeSeriesSets = null;
				try {
					timeSeriesSets = TimeSeriesSet.createFromCastor(filterTimeSeriesSetsCastor.getTimeSeriesSet(),
																	locationSets,
																	parameters,
																	qualifiers,
																	moduleInstanceDescriptors,
																	moduleInstanceSets,
																	locations,
																	timeSteps,
																	TimeZoneUtils.GMT,
																	flagSourceColumns,
																	timeSeriesSetBuilder,
																	file);
				} catch (ValidationException e) {
					log.error("Config.Error:Error in time series sets with id " + filterTimeSeriesSetsCastor.getId() +
							  ' ' + e.getMessage() + '\n' + file, e);
				}
				// Runs even after a validation error, in which case null is stored under the id.
				try {
					CollectionUtils.extend(timeSeriesSetMap, filterTimeSeriesSetsCastor.getId(), timeSeriesSets);
				} catch (DuplicateException e) {
					log.error("Config.Error: Duplicate time series set id " + filterTimeSeriesSetsCastor.getId() +
							  '\n' + file);
				}
			}

			final String defaultFilterId = castor.getDefaultFilterId();
			Filter defaultFilter = null;
			// One field list per file, shared by all filters built from that file.
			final UniqueList<DataSetField> fieldSet = new UniqueList<>();
			final int filterCount = castor.getFilterCount();
			for (int i = 0; i < filterCount; i++) {
				final FilterComplexType filterCastor = castor.getFilter(i);
				try {
					// One filter element can yield several Filter objects, or null for none.
					final Filter[] filters = Filter.createFilterFromCastor(attributeDefs,
																		   filterCastor,
																		   locationSets,
																		   parameters,
																		   qualifiers,
																		   locations,
																		   timeSteps,
																		   moduleInstanceDescriptors,
																		   moduleInstanceSets,
																		   flagSourceColumns,
																		   timeSeriesSetMap,
																		   subFilterIds,
																		   fieldSet,
																		   timeSeriesSetBuilder,
																		   file);
					if (filters != null) {
						for (final Filter filter : filters) {
							try {
								// The id is claimed before the filter is added or chosen as
								// default, so a duplicate is neither listed nor able to become a
								// default.
								CollectionUtils.extend(filterFileNames, filter.getId(), file.toString());
								if (filter.getId().equals(defaultFilterId)) defaultFilter = filter;
								filterList.add(filter);
							} catch (DuplicateException e) {
								log.error("Config.Error: Duplicate filter id " + filter.getId() + '\n' + file +
										  '\n' + e.getExistingValue());
							}
						}
					}
				} catch (Exception e) {
					// Any failure in one filter element is logged with its id; the other elements
					// of the file are still processed.
					log.error("Config.Error: filter id " + filterCastor.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' +
							  file, e);
				}
			}
			// The file names a default filter that was not built, because it is missing or it
			// failed.
			if (defaultFilterId != null && defaultFilter == null)
				log.error("Config.Error: default filter id " + defaultFilterId + " not found\n" + file);
			if (defaultFilter != null) {
				// Grows the array by one slot, so the result holds at most one default per file,
				// in file order.
				defaultFilters = Filter.clasz.ensureCapacity(defaultFilters, countDefaultFilters, countDefaultFilters + 1);
				defaultFilters[countDefaultFilters++] = defaultFilter;
			}
		}

		final Filter[] allFilters = Filter.clasz.newArrayFrom(filterList);
		// filterList already holds unique ids thanks to filterFileNames, so the constructor's
		// duplicate check does not throw here.
		final Filters result = new Filters(allFilters, new Filters(Filter.clasz.resizeArray(defaultFilters, countDefaultFilters)));
		// Sub filters are resolved only after every file is loaded, because a sub filter id may
		// point to a filter defined later or in another file.
		initSubFilters(result, subFilterIds);

		return result;
	}

	// Three passes in a fixed order: link sub filters, which also gives each sub filter the first
	// parent met in array order; then give every filter still without a parent Filter.NONE; then,
	// with all links in place, log any cycle.
	private static void initSubFilters(final Filters filters, final Map<Filter, String[]> subFilterIds) {
		filters.forEach(filter -> filter.initSubFilters(getSubFilters(filter, filters, subFilterIds.get(filter))));

		// filters that are no sub filter of any other filter get Filter.NONE as first parent
		filters.forEachWhere(filter -> !filter.isFirstParentFilterInitialized(), filter -> filter.initFirstParentFilter(Filter.NONE));

		final LinkedHashSet<Filter> duplicateSubFilters = new LinkedHashSet<>();
		filters.forEach(filter -> {
						// One set is reused for every filter, so it is cleared before each cycle
						// check.
						duplicateSubFilters.clear();
						if (!filter.containsCyclicSubFilterReference(duplicateSubFilters)) return;

						log.error("Config.Error: Cyclic sub filter detected for " + TextUtils.join(duplicateSubFilters, '>') +
								  '\n' + filter.getConfigFile());
					}
		);
	}

	// Turns raw ids into filters from the complete list. An id equal to the parent, an unknown id
	// or a repeated id is logged and dropped, and the array is trimmed to the entries kept.
	// Example: ids [a, x, a] with x unknown give [a].
	private static Filters getSubFilters(final Filter filter,
										 final Filters filters,
										 final String[] subFilterIds) {
		if (subFilterIds == null) return NONE;
		final Filter[] subFilters = Filter.clasz.newArray(subFilterIds.length);
		final HashSet<Filter> subFilterSet = new HashSet<>();
		int count = 0;
		for (final String subFilterId : subFilterIds) {
			final Filter subFilter = filters.get(subFilterId);
			if (subFilter == filter) {
				log.error("Sub filter should not equal parent filter " + filter.getId() +
						  '\n' + filter.getConfigFile());
			} else if (subFilter == null) {
				log.error("Config.Error: Unknown sub filter id specified " + subFilterId + " for filter " +
						  filter.getId() + '\n' + filter.getConfigFile());
			} else {
				try {
					CollectionUtils.extend(subFilterSet, subFilter);

					// sub filter has no first parent then this filter is its first parent
					if (!subFilter.isFirstParentFilterInitialized()) subFilter.initFirstParentFilter(filter);

					subFilters[count++] = subFilter;
				} catch (DuplicateException e) {
					log.error("Config.Error: Sub filter " + subFilter.getId() + " occurs more that once for " +
							  filter.getId() + '\n' + filter.getConfigFile());
				}
			}
		}
		return new Filters(Filter.clasz.resizeArray(subFilters, count));
	}

	// Used only for NONE. The instance is its own default list because NONE is still null while it
	// is being built, so it cannot refer to itself by name.
	private Filters() {
		array = Filter.clasz.emptyArray();
		map = new HashMap<>(0);
		timeSeriesSets = TimeSeriesSets.NONE;
		defaultFilters = this;
	}

	public Filters(final Filter[] filters) {
		this(filters, NONE);
	}

	private Filters(final Filter[] filters, final Filters defaultFilters) {
		Arguments.require.notNull(filters).notContainsNull(filters);
		this.array = filters;
		// Sized so the default 0.75 load factor needs no rehash while every filter is added.
		this.map = new HashMap<>(MathUtils.ceil(filters.length / 0.75));
		this.defaultFilters = defaultFilters;
		for (final Filter filter : this.array) {
			try {
				CollectionUtils.extend(map, filter.getId(), filter);
			} catch (DuplicateException e) {
				// Unlike create, which logs and skips duplicates, a direct caller gets an
				// exception.
				throw new IllegalArgumentException("Duplicate filter id " + ' ' + filter.getId());
			}
		}
		initTimeSeriesSets();
	}

	// Joins each filter's sets in array order; indexOfTimeSeriesSet counts positions in this same
	// order.
	private void initTimeSeriesSets() {
		final ArrayList<TimeSeriesSet> timeSeriesSets = new ArrayList<>(100);
		for (final Filter filter : array)
			filter.getTimeSeriesSets().forEach(timeSeriesSets::add);
		this.timeSeriesSets = new TimeSeriesSets(timeSeriesSets);
	}

	@Override
	public int size() {
		return array.length;
	}

	public int getMaxElementsPerBucket() {
		return -1;
	}

	@Override
	public boolean contains(final Filter object) {
		// Matches by reference, not equals.
		return ObjectArrayUtils.containsReference(array, object);
	}

	@Override
	public Filter get(final int index) {
		return array[index];
	}

	public Filter get(final String id) {
		return map.get(id);
	}

	public TimeSeriesSets createTimeSeriesSets(final Parameters parameters,
											   final Locations locations) {
		return createTimeSeriesSets(parameters, locations, null);
	}

	// For each filter, takes its sets narrowed to the given parameters and locations, then makes
	// one set per location. When selectedSubFilterIdSequences is given, Arrays.binarySearch
	// requires it to be sorted, and a set is kept only if its module instance descriptors' text is
	// in it. The LinkedHashSet drops equal sets and keeps first-seen order.
	public TimeSeriesSets createTimeSeriesSets(final Parameters parameters,
											   final Locations locations,
											   final String[] selectedSubFilterIdSequences) {
		final Set<TimeSeriesSet> timeSeriesSetSet = new LinkedHashSet<>(locations.size());
		final int size = size();
		for (int i = 0; i < size; i++) {
			final TimeSeriesSets subSets = get(i).getTimeSeriesSets().createSubSets(parameters, locations);
			final int subSetsCount = subSets.size();
			for (int j = 0; j < subSetsCount; j++) {
				final TimeSeriesSet subSet = subSets.get(j);
				for (int k = 0; k < locations.size(); k++) {
					final Location location = locations.get(k);
					if (selectedSubFilterIdSequences == null ||
							Arrays.binarySearch(selectedSubFilterIdSequences,
											 subSet.getModuleInstanceDescriptors().toString()) > -1)
						timeSeriesSetSet.add(subSet.createSubSet(location));
				}
			}
		}
		return new TimeSeriesSets(timeSeriesSetSet);
	}

	public TimeSeriesSets getTimeSeriesSets() {
		return this.timeSeriesSets;
	}

	@SuppressWarnings("DeprecatedIsStillUsed")
	@Deprecated
	public Filter getDefaultFilter() {
		// Only the first default is returned, which is the one from the earliest file that had
		// one; null when there is none.
		return defaultFilters.isEmpty() ? null : defaultFilters.get(0);
	}

	public Filters getDefaultFilters() {
		return defaultFilters;
	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// The cached hash gives a cheap reject before the class check and the map comparison.
		if (hashCode() != o.hashCode()) return false;
		if (Filters.class != o.getClass()) return false;

		return equals((Filters)o);

	}

	public boolean equals(final Filters o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		// Equality compares the id-to-filter maps, so two lists with the same filters in a
		// different order are equal.
		return map.equals(o.map);
	}

	@Override
	public int hashCode() {
		int value = cachedHashCode;
		if (value != 0) return value;
		value = map.hashCode();
		// A real hash of zero is stored as 1 so it is not mistaken for "not computed".
		if (value == 0) value = 1;
		cachedHashCode = value;
		return value;
	}

	// Changes this instance in place, so the cached hash is cleared and the joined time series
	// sets are rebuilt to include the new filter.
	public void addTemporaryFilter(final Filter filter) {
		Arguments.require.notNull(filter);
		array = Filter.clasz.resizeArray(array, array.length + 1);
		array[array.length - 1] = filter;
		map.put(filter.getId(), filter);
		cachedHashCode = 0;
		initTimeSeriesSets();
	}

	// For each time series set, makes sure a TEXT attribute named CSV_EXPORT_ plus the parameter
	// id exists, then sets it to "Y" on every location of that set for the scenario. Each
	// location's attributes are unfrozen and frozen again around the write.
	public void createCsvExportColumns(final AttributeDefs attributeDefs,
									   final long scenarioKey) {
		timeSeriesSets.forEach(timeSeriesSet -> {
			final AttributeDef attributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_" + timeSeriesSet.getParameter()
																									  .getId(),
																		AttributeDef.Type.TEXT);
			timeSeriesSet.getLocations(scenarioKey).forEach(
					location -> {
						final Attributes attributes = location.unfreezeAttributes(scenarioKey, attributeDefs);
						attributes.initText(attributeDef, 0, "Y", ConfigFile.NONE);
						attributes.freeze();
					});
		});
	}

	// True if the filter itself or any sub filter, searched recursively by id, has such a set; sub
	// filter ids not found in this list are skipped.
	private boolean containsAnyExternalHistoricalScalarOrSample(final Filter filter) {
		if (filter.getTimeSeriesSets().containsAnyExternalHistoricalScalarOrSample()) return true;

		for (final Iterator<String> iterator = filter.subFilterIterator(); iterator.hasNext(); ) {
			final Filter subFilter = get(iterator.next());
			if (subFilter == null || !containsAnyExternalHistoricalScalarOrSample(subFilter)) continue;

			return true;
		}

		return false;
	}

	public Filters getExternalHistoricalScalarOrSampleFilters() {
		final Filter[] externalHistoricalScalarSeriesFilters =
				Filter.clasz.newArrayFromWhere(array,
											   filter -> containsAnyExternalHistoricalScalarOrSample(filter));
		// When every filter qualifies, this instance is returned instead of a copy.
		return externalHistoricalScalarSeriesFilters.length == array.length
				? this
				: new Filters(externalHistoricalScalarSeriesFilters);
	}

	@Override
	public long getMemorySize() {
		// NONE counts as zero, which also ends the recursion through defaultFilters.
		if (this == NONE) return 0;

		long memorySize = clasz.getShallowMemorySize() +
						  MemorySizeUtils.getShallowSizeOf(array) +
						  defaultFilters.getMemorySize() +
						  MemorySizeUtils.getShallowSizeOf(map);
		for (final Filter filter : array)
			memorySize += filter.getMemoryUsage();

		return memorySize;
	}

	// Filters that share a locations key add the same locations, so only the first filter with
	// each key does the work.
	public void addOriginalLocationsTo(final Period period,
									   final long[] locations,
									   final long[] locationsLastValueSearchMask) {
		final Set<Key> compoundKeys = new HashSet<>();
		for (final Filter filter : array)
			if (compoundKeys.add(filter.getLocationsKey()))
				filter.addOriginalLocationsTo(period, locations, locationsLastValueSearchMask);
	}

	// Each filter's slot gets a bit set. Filters with equal locations keys share one array, which
	// is built from the first such filter's existing slot. Example: if filters at index 0 and 3
	// share a key, both slots end up pointing to the array built from slot 0, so a later write
	// through one slot is seen through the other.
	public void addOriginalLocationsTo(final Period period,
									   final long[][] filterIndexLocations,
									   final long[] locationsLastValueSearchMask,
									   final int locationCount) {
		final Map<Key, long[]> filterKeyLocations = new HashMap<>();

		for (final Filter filter : array) {
			final Key filterKey = filter.getLocationsKey();
			long[] locations = filterKeyLocations.get(filterKey);
			if (locations == null) {
				locations = BinaryUtils.createBitSet(locationCount, filterIndexLocations[filter.getIndex()]);
				filter.addOriginalLocationsTo(period, locations, locationsLastValueSearchMask);
				filterKeyLocations.putIfAbsent(filterKey, locations);
			}
			filterIndexLocations[filter.getIndex()] = locations;
		}
	}

	public void addParametersTo(final long[] bits) {
		for (final Filter filter : array)
			filter.getParameters().addTo(bits);
	}

	public void addQualifiersTo(final long[] bits) {
		for (final Filter filter : array)
			filter.getQualifiers().addTo(bits);
	}

	@Override
	public String toString() {
		if (this == NONE) return "NONE";
		return "size=" + array.length;
	}

	public boolean containsAnyConstraintBasedFilterWithQualifiers() {
		for (final Filter filter : array)
			if (filter.isConstraintBased() && !filter.getQualifiers().isEmpty()) return true;
		return false;
	}

	public boolean containsAnyConstraintBasedFilter() {
		for (final Filter filter : array)
			if (filter.isConstraintBased()) return true;
		return false;
	}

	public boolean containsAnyEnsembleTimeSeriesSet() {
		for (final Filter filter : array) {
			final TimeSeriesSets timeSeriesSets = filter.getTimeSeriesSets();
			for (int i = 0, size = timeSeriesSets.size(); i < size; i++)
				if (timeSeriesSets.get(i).getEnsembleSelection().getEnsembleId() != null) return true;
		}
		return false;
	}

	public boolean containsAnyTimeSeriesSetBasedFilter() {
		for (final Filter filter : array)
			if (filter.isTimeSeriesSetBased()) return true;
		return false;
	}

	// True for an empty list.
	public boolean isLastValueVisibleForAll() {
		for (final Filter filter : array)
			if (!filter.isLastValueVisible()) return false;
		return true;
	}

	public boolean isValidationIconsVisibleForAll() {
		// A filter with a NEVER period makes this false; an empty list gives true, while
		// isValidationIconsVisibleForAny gives false.
		for (final Filter filter : array)
			if (filter.getValidationIconsPeriod() == RelativePeriod.NEVER) return false;
		return true;
	}

	public boolean isValidationIconsVisibleForAny() {
		for (final Filter filter : array)
			if (filter.getValidationIconsPeriod() != RelativePeriod.NEVER) return true;
		return false;
	}

	public boolean containsSample() {
		for (final Filter filter : array)
			if (filter.getTimeSeriesSets().contains(TimeSeriesValueType.SAMPLE)) return true;
		return false;
	}

	public boolean isAnyEditPermissionDefined() {
		for (final Filter filter : array)
			if (filter.getEditPermission() != null) return true;
		return false;
	}

	// Cuts the list into runs whose summed minimal series count reaches maxSize, and the filter
	// that reaches it closes its run. Example: counts 3, 4, 2, 5 with maxSize 7 give [f0, f1]
	// (total 7) and [f2, f3] (total 7). One filter that alone reaches maxSize forms its own run.
	// If no run ever reaches maxSize, the result is just this instance.
	public Filters[] split(final int maxSize, final Period period) {
		List<Filters> result = null;
		int count = 0;
		int j = 0;
		for (int i = 0; i < array.length; i++) {
			count += array[i].getMinimalTimeSeriesCount(period);
			if (count < maxSize) continue;
			if (result == null) result = new ArrayList<>();
			final Filter[] newArray = Filter.clasz.copyOfArrayRange(array, j, i - j + 1);
			result.add(new Filters(newArray));
			count = 0;
			j = i + 1;
		}
		if (result == null) return new Filters[]{this};

		// Filters left after the last cut form a final, smaller run.
		if (j < array.length) {
			final int rest = array.length - j;
			result.add(new Filters(Filter.clasz.copyOfArrayRange(array, j, rest)));
		}

		return clasz.newArrayFrom(result);
	}

	// Returns the position in the joined order used by getTimeSeriesSets, comparing by identity,
	// or -1 if not found.
	public int indexOfTimeSeriesSet(final TimeSeriesSet.AnyLocation location) {
		int index = 0;
		for (final Filter filter : array) {
			final TimeSeriesSets timeSeriesSets = filter.getTimeSeriesSets();
			for (int j = 0, size = timeSeriesSets.size(); j < size; j++, index++)
				if (timeSeriesSets.get(j).forAnyLocation() == location) return index;
		}
		return -1;
	}

	public void addTo(final long[] filters) {
		// Sets one bit per filter, at the filter's global index.
		for (final Filter filter : array)
			BinaryUtils.setBit(filters, filter.getIndex());
	}
}
