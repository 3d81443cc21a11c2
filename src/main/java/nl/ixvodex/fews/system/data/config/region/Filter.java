/*
 * Turns one filter element of the region configuration into a Filter. The filter holds either the
 * ids of its child filters or a list of time series sets, and it answers which parameters,
 * locations and qualifiers it shows. createFilterFromCastor follows one of three paths. A filter
 * with children gets no time series sets. A filter that references shared sets gets those sets
 * narrowed by a location constraint. Otherwise the filter reads its own inline sets. A bad entry
 * is logged and skipped, so the rest of the filter still loads. The parent id, the sub filter flag
 * and the map extent are set after construction, and equality and hash codes go by id alone.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ChildComplexType;
import nl.ixvodex.fews.castor.FilterComplexType;
import nl.ixvodex.fews.castor.FilterComplexTypeChoice;
import nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class Filter {
	private static final Logger log = Logger.getLogger(Filter.class);

	private final String id;
	private final String name;
	private final String description;
	private final TimeSeriesSets timeSeriesSets;
	/**
	 * Child filter ids, each mapped to itself, in configuration order; an empty map when the
	 * filter has time series sets instead of children.
	 */
	private final LinkedHashMap subFilterIds;
	/**
	 * Both default to "not a sub filter" and are filled in afterwards through setSubFilter and
	 * setParentFilterId, not by the constructor.
	 */
	private boolean subFilter = false;
	private String parentFilterId = null;
	private boolean validationIconsVisible = false;
	private String mapExtentId = null;
	/**
	 * Cache for toString, built on the first call; safe to keep because name and id are final.
	 */
	private String toString = null;
	private String viewPermission;
	private String editPermission;

	public Filter(String id,
	              String name,
	              String description,
	              String viewPermission,
	              String editPermission,
	              boolean validationIconsVisible,
	              String mapExtentId,
	              TimeSeriesSets timeSeriesSets,
	              LinkedHashMap subFilterIds) {
		// Id, name, description, sets and child ids are required; permissions and the map extent
		// id may be null.
		if (id == null) throw new NullPointerException("argument id");
		if (name == null) throw new NullPointerException("argument name");
		if (description == null) throw new NullPointerException("argument description");
		if (timeSeriesSets == null) throw new NullPointerException("argument timeSeriesSets");
		if (subFilterIds == null) throw new NullPointerException("argument subFilterIds");
		this.id = id;
		this.name = name;
		this.description = description;
		this.validationIconsVisible= validationIconsVisible;
		this.mapExtentId = mapExtentId;
		this.timeSeriesSets = timeSeriesSets;
		this.subFilterIds = subFilterIds;
		this.viewPermission = viewPermission;
        this.editPermission = editPermission;
    }

	public static Filter createFilterFromCastor(FilterComplexType castor,
												AttributeDefs attributeDefs,
												LocationSets locationSets,
												Parameters parameters,
												Qualifiers qualifiers,
												Locations locations,
			                                    TimeSteps timeSteps,
                                                ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                ModuleInstanceSets moduleInstanceSets,
                                                Map<String,TimeSeriesSets> timeSeriesSetsMap,
		                                        ConfigFile configFile)
			throws ValidationException {
		// Only these arguments are checked up front; attributeDefs, timeSeriesSetsMap and
		// configFile are passed on as given.
		if (castor == null) throw new NullPointerException("argument castor");
		if (locationSets == null) throw new NullPointerException("argument locationSets");
		if (parameters == null) throw new NullPointerException("argument parameters");
		if (locations == null) throw new NullPointerException("argument locations");
		if (qualifiers == null) throw new IllegalArgumentException("qualifiers == null");
		if (timeSteps == null) throw new IllegalArgumentException("timeSteps == null");
		if (moduleInstanceDescriptors == null) throw new NullPointerException("argument moduleInstanceDescriptors");
		if (moduleInstanceSets == null) throw new NullPointerException("argument moduleInstanceSets");

		// --- Get the filter basic attributes
		final String id = castor.getId();
		// A missing name falls back to the id, which makes toString print the id alone.
		String name = castor.getName();
		if (name == null) {
			name = id;
		}
		String description = castor.getDescription();
		// A missing description becomes the empty string, because the constructor rejects null.
		if (description == null) {
			description = "";
		}
		final String viewPermission = castor.getViewPermission();
		final String editPermission = castor.getEditPermission();

        boolean validationIconsVisible;
        // An absent validationIconsVisible attribute means false.
        if (castor.hasValidationIconsVisible()) {
            validationIconsVisible = castor.getValidationIconsVisible();
        } else {
            validationIconsVisible = false;
        }
        final String mapExtentId = castor.getMapExtentId();
        final TimeSeriesSets timeSeriesSets;
		final LinkedHashMap<String, String> childFltIds;

		// --- Construct the actual filter object
		final FilterComplexTypeChoice filterChoice = castor.getFilterComplexTypeChoice();
		final int numChildFilters = filterChoice.getChildCount();
		// Children take precedence: a filter with at least one child is given TimeSeriesSets.NONE
		// and none of its time series set elements are read.
		if (numChildFilters > 0) {
			timeSeriesSets = TimeSeriesSets.NONE;
			childFltIds = createSubFilterIds(id, filterChoice, configFile);
		}
		else if(filterChoice.getFilterComplexTypeChoiceSequence2() != null) {
			final FilterComplexTypeChoiceSequence2 choice = filterChoice.getFilterComplexTypeChoiceSequence2();
			// Sized by the number of referenced ids. Each id can expand to several sets, so the
			// array is grown before each batch and trimmed to j at the end.
			TimeSeriesSet[] array = new TimeSeriesSet[choice.getTimeSeriesSetsIdCount()];
			int j = 0;
			for (int i = 0, n = choice.getTimeSeriesSetsIdCount(); i < n; i++) {
				final String timeSeriesSetsId = choice.getTimeSeriesSetsId(i);
				final TimeSeriesSets sets = timeSeriesSetsMap.get(timeSeriesSetsId);
				// An unknown set id is logged and skipped; the other ids are still read.
				if(sets == null) {
					log.error("Config.Error: Time series set with id "  + timeSeriesSetsId + " in filter " + id + " not found");
					continue;
				}
                final Constraint<Location> constraint;
                try {
                    // The constraint comes from the filter's location constraints and is rebuilt
                    // for each referenced id. If building it fails, the sets of that id are
                    // dropped with a logged error.
                    constraint = ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, locations.getRelations(),
                            choice.getLocationConstraints(), id, nl.ixvodex.fews.system.data.config.files.RegionConfigType.FILTERS, configFile);
                } catch (Exception e) {
                    log.error("Config.Error: Constraint error in filter with id " + id + e.getMessage() + '\n' + configFile);
                    continue;
                }
                // Example: two ids referencing 3 and 4 sets start with length 2. The first batch
                // grows the array to hold at least 3, the second to hold at least 7. If one subset
                // is null, j ends at 6 and the resize trims the array to 6.
                array = ObjectArrayUtils.ensureCapacity(array, j + sets.size());
                for (int k = 0, m = sets.size(); k < m; k++) {
                    final TimeSeriesSet timeSeriesSet = sets.get(k).createSubSet(constraint);
                    // createSubSet may return null; such a set is not stored and j does not
                    // advance.
                    if (timeSeriesSet != null) {
                        array[j++] = timeSeriesSet;
                    }
                }

            }
            timeSeriesSets = new TimeSeriesSets(ObjectArrayUtils.resize(array, j));
            childFltIds = new LinkedHashMap<String, String>(0);

		}  else {
			childFltIds = new LinkedHashMap<String, String>(0);
            // One slot per inline element. An element that fails to parse is logged and leaves its
            // slot unused, and the resize below trims those slots.
            TimeSeriesSet[] array = new TimeSeriesSet[filterChoice.getTimeSeriesSetCount()];
            int j = 0;
            for (int i = 0, n = filterChoice.getTimeSeriesSetCount(); i < n; i++) {
                final TimeSeriesSetComplexType seriesSetComplexType = filterChoice.getTimeSeriesSet(i);
                try {
                    // Inline sets are parsed with the GMT time zone.
                    final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(seriesSetComplexType, locationSets, parameters, qualifiers,
                                                                                        moduleInstanceDescriptors, moduleInstanceSets,
                                                                                        locations, timeSteps, DateUtils.GMT);
                    array[j++] = timeSeriesSet;
                } catch (Exception e) {
                    log.error("Config.Error: filter id " + id +
                              " parameter id " + seriesSetComplexType.getParameterId() +
                              ' '+ ExceptionUtils.getMessage(e) + '\n' + configFile, e);
                }
            }
            timeSeriesSets = new TimeSeriesSets(ObjectArrayUtils.resize(array, j));
        }
        return new Filter(id, name, description, viewPermission, editPermission, validationIconsVisible, mapExtentId, timeSeriesSets, childFltIds);
	}

	/**
	 * Collects the child ids in order. A repeated id is logged; LinkedHashMap keeps a single entry
	 * at the position of its first occurrence.
	 */
	private static LinkedHashMap<String, String> createSubFilterIds(String id,
	                                                                FilterComplexTypeChoice filterChoice,
	                                                                ConfigFile configFile)
			throws ValidationException {
		final LinkedHashMap<String, String> childFltIds = new LinkedHashMap<String, String>(filterChoice.getChildCount());
		for (int i = 0, n = filterChoice.getChildCount(); i < n; i++) {
			final ChildComplexType child = filterChoice.getChild(i);
			final String foreignKey = child.getForeignKey();
			final String o = childFltIds.put(foreignKey, foreignKey);
			if (o != null) {
				log.error("Config.Error: Filter ID " + id +
				          ": child filter id " + foreignKey + " occurs more that once!\n" + configFile);
			}
		}
		return childFltIds;
	}

	// (used by config): filter indices for bit sets over filters, handed out in order of creation;
	// getFilterCount is the number handed out so far, so a bit set of that size holds every index.
	private static final java.util.concurrent.atomic.AtomicInteger INDEX_FACTORY = new java.util.concurrent.atomic.AtomicInteger(0);
	/**
	 * Taken in the field initializer, which runs before the constructor body, so an index is used
	 * up even when the constructor then throws. Indices can therefore have gaps, and
	 * getFilterCount can exceed the number of filters that exist.
	 */
	private final int index = INDEX_FACTORY.getAndIncrement();

	public static int getFilterCount() {
		return INDEX_FACTORY.get();
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Unique per filter instance, in order of creation.
	 */
	public int getIdentity() {
		// Same value as getIndex.
		return index;
	}

	/**
	 * Filters of this version read no editable flag: the read write modes of their time series
	 * sets alone decide what may be edited.
	 */
	public boolean isEditable() {
		return false;
	}

	/**
	 * Filters of this version read no additional time series; null, as for a filter without them.
	 */
	public TimeSeriesSets getAdditionalTimeSeriesSets() {
		return null;
	}

	/**
	 * True when one of the time series sets of this filter is the given set at the location.
	 */
	public boolean contains(TimeSeriesSet.AnyLocation timeSeriesSet, Location location) {
		for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
			TimeSeriesSet set = timeSeriesSets.get(i);
			// Both conditions must hold for the same set: the location must be among its locations
			// and the set, taken for any location, must equal the argument.
			if (set.getLocations().contains(location) && set.forAnyLocation().equals(timeSeriesSet)) return true;
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isValidationIconsVisible() {
		return validationIconsVisible;
	}

	public void setParentFilterId(String filterId){
		if(filterId==null) throw new NullPointerException("filterId == null");
		parentFilterId = filterId;
	}

	public String getParentFilterId() {
		return parentFilterId;
	}

	public void setSubFilter(boolean subFilter){
		this.subFilter = subFilter;
	}

	public boolean isSubFilter() {
		return subFilter;
	}

	public boolean hasSubFilters() {
		return !subFilterIds.isEmpty();
	}

	public Iterator subFilterIterator(){
		return subFilterIds.values().iterator();
	}

	public boolean isParameterVisible(Parameter parameter) {
		if (parameter == null) throw new NullPointerException("argument parameter");

		// Linear scan; true as soon as any set has the parameter.
		for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
			if (timeSeriesSets.get(i).parameterEquals(parameter)) {
				return true;
			}
		}
		return false;
	}

	public boolean isLocationVisibleForParameter(Location location, Parameter parameter) {
		if (location == null) throw new NullPointerException("argument location");
		if (parameter == null) throw new NullPointerException("argument parameter");

		for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
			final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			// The parameter and the location must match in one and the same set; a parameter in
			// one set and the location in another does not count.
			if (timeSeriesSet.parameterEquals(parameter) &&
			        timeSeriesSet.containsLocation(location)) {
				return true;
			}
		}
		return false;
	}

	public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

	public Parameters getParameters() {
		return timeSeriesSets.getParameters();
	}

	public Locations getLocations() {
		return timeSeriesSets.getLocations();
	}

	/**
	 * The qualifiers of the filter's time series sets, each once, in the order met.
	 */
	public Qualifiers getQualifiers() {
		final java.util.LinkedHashSet<Qualifier> set = new java.util.LinkedHashSet<Qualifier>();
		for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
			final QualifierSet qualifierSet = timeSeriesSets.get(i).getQualifierSet();
			for (int j = 0, m = qualifierSet.size(); j < m; j++) set.add(qualifierSet.get(j));
		}
		return QualifierUtils.asList(set);
	}

	/**
	 * The locations of the filter's time series sets visible in the period.
	 */
	public Locations getOriginalLocations(nl.ixvodex.util.Period period) {
		return timeSeriesSets.getOriginalLocations(period);
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null){
			return false;
		}

		// The hash is id.hashCode(), so differing hashes already prove the ids differ, and this
		// cheap test comes before the class check.
		if (hashCode() != o.hashCode()) {
			return false;
		}

		if (Filter.class != o.getClass()) {
			return false;
		}

		return equals((Filter) o);
	}

	public boolean equals(Filter o) {
		if (this == o) {
			return true;
		}

		if (o == null) {
			return false;
		}
		// id is never null because the constructor rejects it.
		return TextUtils.equals(id, o.id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		if (toString == null) {
			// Example: name "Rhine" with id "R1" gives "Rhine (R1)"; a name that defaulted to the
			// id gives just "R1".
			if (name.equals(id)) {
				toString = id;
			}
			else {
				toString = name + " (" + id + ')';
			}
		}
		return toString;
	}

	public String getMapExtentId() {
		return mapExtentId;
	}

	public void initMapExtentId(String mapExtentId) {
		// May be set only while no extent id is present, either from the constructor or from an
		// earlier call. Passing null leaves it unset, so a later call is still allowed.
		if(this.mapExtentId != null) {
			throw new IllegalStateException("mapExtentId already set");
		}
		this.mapExtentId = mapExtentId;
	}
	public String getViewPermission() {
		return viewPermission;
	}

	public String getEditPermission() {
		return editPermission;
	}
}
