/*
 * Represents one node in a tree of threshold skill score groups, built from a castor configuration
 * object by createGroupFromCastor. A group either lists child group ids (a meta group, with no
 * time series sets) or holds time series sets plus per-location default criteria. The factory
 * picks between these by whether the castor choice has children. The constructor turns the
 * locations of the time series sets into a name-sorted map of ThresholdSkillScoreLocation objects.
 * Selection and criteria changes on the group cascade to every entry in that map. The parameter,
 * location and module queries scan the time series sets, and identity depends on the id alone.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.EventMatchingCriteriaComplexType;
import nl.ixvodex.fews.castor.EventMatchingCriteriaGroup;
import nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.DateUtils;

import org.exolab.castor.xml.ValidationException;

/**
 * Contains list of selected parameters, locationsets and modules.
 * Can contain settings of other groups in this case it is a meta group.
 */
public class ThresholdSkillScoreGroup implements ThresholdSkillScoreTreeItem {

    private final String id;
    private final String name;
    private final String description;
    private final TimeSeriesSets timeSeriesSets;
    /**
     * Each child group id is stored as both key and value. It is a LinkedHashMap when built from
     * castor, so configuration order is kept. An empty map makes the group a leaf.
     */
    private final HashMap<String, String> subGroupIds;
    /**
     * A raw-typed map from location id to ThresholdSkillScoreLocation. It is filled once in the
     * constructor and iterates in location-name order.
     */
    private final HashMap locations;
    /**
     * Null when the castor group has no group default criteria. restoreDefaultCriteria copies this
     * value back into criteria.
     */
    private final SkillScorePeriods defaultGroupCriteria;

    /**
     * Starts equal to the default criteria. clearCriteria sets it to null, while setCriteria
     * refuses null.
     */
    private SkillScorePeriods criteria = null;
    private boolean selected = false;
    private boolean subGroup = false;
    /**
     * Caches the toString result on first use. Both name and id are final, so the cached value can
     * never go stale.
     */
    private String toString =  null;

    public ThresholdSkillScoreGroup(final String id,
                                    final String name,
                                    final String description,
                                    final TimeSeriesSets timeSeriesSets,
                                    final HashMap<String, String> subGroupIds,
                                    SkillScorePeriods defaultGroupCriteria,
                                    HashMap<String, SkillScorePeriods> locationIdCriteriaMap) {
        // defaultGroupCriteria is the only reference argument not checked, because a group without
        // default criteria is allowed.
        if (id == null) {
            throw new IllegalArgumentException("argument id is null");
        }
        if (name == null) {
            throw new IllegalArgumentException("argument name is null");
        }
        if (description == null) {
            throw new IllegalArgumentException("argument description is null");
         }
        if (timeSeriesSets == null) {
            throw new IllegalArgumentException("argument timeSeriesSets is null");
        }
        if (subGroupIds == null) {
            throw new IllegalArgumentException("argument subGroupIds is null");
        }
        if (locationIdCriteriaMap == null) {
            throw new IllegalArgumentException("argument locationIdCriteriaMap is null");
        }
        this.id = id;
        this.name = name;
        this.description = description;
        this.timeSeriesSets = timeSeriesSets;
        this.subGroupIds = subGroupIds;
        // Locations with no entry in locationIdCriteriaMap get null default criteria.
        this.locations = createLocationMap(this.timeSeriesSets, locationIdCriteriaMap);
        this.defaultGroupCriteria = defaultGroupCriteria;
        this.criteria = defaultGroupCriteria;
    }

    /**
     * Fills in missing optional values before calling the constructor: a missing name becomes the
     * id, and a missing description becomes an empty string. The id itself is not checked here. A
     * null id reaches the constructor and is rejected there with IllegalArgumentException.
     */
    public static ThresholdSkillScoreGroup createGroupFromCastor(ThresholdSkillScoreGroupComplexType castor,
                                                                 RegionConfig regionConfig) throws ValidationException {
        if (castor == null) {
            throw new IllegalArgumentException("Argument castor is null !");
        }
        if (regionConfig == null) {
            throw new IllegalArgumentException("Argument regionConfig is null !");
        }

        String id = castor.getId();
        String name = castor.getName();
        if (name == null) {
            name = id;
        }
        String description = castor.getDescription();
        if (description == null) {
            description = "";
        }
        SkillScorePeriods defaultGroupCriteria = null;
        EventMatchingCriteriaComplexType defaultGroupCiteria = castor.getGroupDefaultCriteria();
        if (defaultGroupCiteria != null) {
            defaultGroupCriteria = createSkillScorePeriodsFromCastor(defaultGroupCiteria.getEventMatchingCriteriaGroup());
        }

        final ThresholdSkillScoreGroupComplexTypeChoice choice = castor.getThresholdSkillScoreGroupComplexTypeChoice();
        final TimeSeriesSet[] timeSeriesSets;
        final HashMap<String, SkillScorePeriods> defaultLocationIdCriteriaMap; 
        final HashMap<String,String> childrenIds ;
        final int numChildren = choice.getChildCount();
        // Any child element makes this a meta group. Its time series sets and criteria map are
        // empty, so its location map ends up empty and its parameter queries all return false.
        if (numChildren > 0) {
            timeSeriesSets = new TimeSeriesSet[0];
            defaultLocationIdCriteriaMap = new HashMap<String, SkillScorePeriods>(0);
            childrenIds = createSubGroupIds(id, choice);
        }
        else {
            childrenIds = new LinkedHashMap<String, String>(0);
            final ThresholdSkillScoreGroupComplexTypeChoiceSequence sequence = 
                    choice.getThresholdSkillScoreGroupComplexTypeChoiceSequence();
            timeSeriesSets = new TimeSeriesSet[sequence.getTimeSeriesSetCount()];
            TimeSeriesSetComplexType[] timeSeriesSetComplexType = sequence.getTimeSeriesSet();
            for (int i = 0; i < timeSeriesSetComplexType.length; i++) {
                // Each set is converted with the GMT time zone.
                timeSeriesSets[i] = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType[i], regionConfig, DateUtils.GMT);
            }
            defaultLocationIdCriteriaMap = new HashMap<String, SkillScorePeriods>();
            LocationEventMatchingCriteriaComplexType[] locationCriteriacomplexTypes = sequence.getLocationDefaultCriteria();
            for (LocationEventMatchingCriteriaComplexType locationCriteriaComplexType : locationCriteriacomplexTypes) {
                String locationId = locationCriteriaComplexType.getLocationId();
                SkillScorePeriods locationCriteria = createSkillScorePeriodsFromCastor(locationCriteriaComplexType.getEventMatchingCriteriaGroup());
                // A location listed twice in locationDefaultCriteria fails validation rather than
                // letting the later entry silently overwrite the earlier one.
                if (defaultLocationIdCriteriaMap.containsKey(locationId)) {
                    throw new ValidationException("Location id '" + locationId +
                                                  "' occurs more than once in locationDefaultCriteria list in group with id '" + id +
                                                  "' in thresholdSkillScoreDisplay configuration file.");
                }
                defaultLocationIdCriteriaMap.put(locationId, locationCriteria);
            }
        }
        TimeSeriesSets tmsSets = new TimeSeriesSets(timeSeriesSets);

        return new ThresholdSkillScoreGroup(id, name, description, tmsSets, childrenIds, defaultGroupCriteria, defaultLocationIdCriteriaMap);
    }

    /**
     * Each castor period is converted with ThresholdSkillScoreUtil.getPeriodLength, and the five
     * results are passed to the SkillScorePeriods constructor in the order shown. Any
     * ValidationException from the conversion propagates to the caller.
     */
    private static SkillScorePeriods createSkillScorePeriodsFromCastor(EventMatchingCriteriaGroup castor) throws ValidationException {
        if (castor == null) {
            throw new IllegalArgumentException("Argument castor is null.");
        }
        return new SkillScorePeriods(ThresholdSkillScoreUtil.getPeriodLength(castor.getMinTimeZeroDifference()),
                                     ThresholdSkillScoreUtil.getPeriodLength(castor.getMaxTimeZeroDifference()),
                                     ThresholdSkillScoreUtil.getPeriodLength(castor.getMaxTimeZeroDifference()),
                                     ThresholdSkillScoreUtil.getPeriodLength(castor.getEarlyDifference()),
                                     ThresholdSkillScoreUtil.getPeriodLength(castor.getLateDifference()));
    }

    /**
     * Walks the children in enumeration order, using each child's foreign key as both key and
     * value. A repeated foreign key throws ValidationException, so the returned map never holds
     * duplicates.
     */
    private static LinkedHashMap<String, String> createSubGroupIds(String id,
                                                                   ThresholdSkillScoreGroupComplexTypeChoice choice) throws ValidationException {

        LinkedHashMap<String, String> childIds = new LinkedHashMap<String, String>(choice.getChildCount());
        Enumeration e = choice.enumerateChild();
        while (e.hasMoreElements()) {
            ThresholdSkillScoreGroupChildComplexType child = (ThresholdSkillScoreGroupChildComplexType) e.nextElement();
            final String foreignKey = child.getForeignKey();
            if (childIds.containsKey(foreignKey)) {
                throw new ValidationException("Group ID " + id + ": child group id " + foreignKey + " occurs more that once !");
            }
            childIds.put(foreignKey, foreignKey);
        }
        return childIds;
    }

    /**
     * Wraps every location from timeSeriesSets.getLocations() together with its default criteria
     * looked up by id. The array is then sorted by String.compareTo on the names, which is
     * case-sensitive, so "Zwolle" sorts before "amsterdam". Inserting into a LinkedHashMap keeps
     * that name order for all later iteration. If two locations share an id, the one later in name
     * order replaces the earlier one.
     */
    private static LinkedHashMap createLocationMap(TimeSeriesSets timeSeriesSets,
                                                   HashMap<String, SkillScorePeriods> locationIdCriteriaMap) {
        final LinkedHashMap<String, ThresholdSkillScoreLocation> locMap = new LinkedHashMap<String, ThresholdSkillScoreLocation>(0);
        final Locations locations = timeSeriesSets.getLocations();
        ThresholdSkillScoreLocation[] locArray = new ThresholdSkillScoreLocation[locations.size()];
        int count = 0;
        final int n = locations.size();
        for (int i = 0; i < n; i++) {
            final Location location = locations.get(i);
            SkillScorePeriods defaultLocationCriteria = locationIdCriteriaMap.get(location.getId());
            locArray[count] = new ThresholdSkillScoreLocation(location, defaultLocationCriteria);
            count++;
        }

        // sort list of location by their name
        Arrays.sort(locArray, new Comparator<ThresholdSkillScoreLocation>() {
            public int compare(ThresholdSkillScoreLocation loc1, ThresholdSkillScoreLocation loc2) {
               return loc1.getName().compareTo(loc2.getName());
           }
        });
        for (int i = 0; i < locArray.length; i++) {
            ThresholdSkillScoreLocation loc = locArray[i];
            locMap.put(loc.getId(), loc);
        }
        return locMap;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Selecting or deselecting the group applies the same value to every location. Any individual
     * location selections made before are overwritten.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        Iterator i = this.locations.values().iterator();
        while(i.hasNext()) {
            ThresholdSkillScoreLocation location = (ThresholdSkillScoreLocation)i.next();
            location.setSelected(selected);
        }
    }

    /**
     * The group criteria return to the configured default, which may be null. Each location then
     * restores its own default.
     */
    public void restoreDefaultCriteria() {
        this.criteria = defaultGroupCriteria;
        Iterator i = this.locations.values().iterator();
        while(i.hasNext()) {
            ThresholdSkillScoreLocation location = (ThresholdSkillScoreLocation)i.next();
            location.restoreDefaultCriteria();
        }
    }

    /**
     * Clears the group criteria and the criteria of every location.
     */
    public void clearCriteria() {
        this.criteria = null;
        Iterator i = this.locations.values().iterator();
        while(i.hasNext()) {
            ThresholdSkillScoreLocation location = (ThresholdSkillScoreLocation)i.next();
            location.clearCriteria();
        }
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

    public void setSubGroup(boolean subGroup) {
        this.subGroup = subGroup;
    }

    public boolean getIsSubGroup() {
        return this.subGroup;
    }

    /**
     * True exactly when the group has no child ids. Groups built from castor with child elements
     * are therefore never leaves.
     */
    public boolean isLeaf() {
        if (subGroupIds.size() > 0) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Iterates the map values, which equal the keys, in the order the children were configured.
     */
    public Iterator<String> subGroupIterator() {
        return this.subGroupIds.values().iterator();
    }

    /**
     * Returns true as soon as any time series set matches the parameter. A meta group has no sets,
     * so it always returns false.
     */
    public boolean isParameterVisible(Parameter parameter) {
        if (parameter == null) {
            throw new IllegalArgumentException("argument 'parameter' is null ! ");
        }
        final int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            if (timeSeriesSets.get(i).parameterEquals(parameter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the internal map itself, so changes made through it affect this group.
     */
    public HashMap<String, ThresholdSkillScoreLocation> getLocations() {
        return this.locations;
    }

    /**
     * Returns a list of ParameterLocationModules which are used in this group.<p/>
     * searchedLocation = null means: return those of all selected locations.<p/>
     *
     * @param searchedLocation
     * @return LinkedHashMap<ParameterLocationModule, ParameterLocationModule>
     */
    public LinkedHashMap<ParameterLocationModule, ParameterLocationModule> getSelectedParameterLocationModule(Location searchedLocation) {
        // Visits every time series set, then every location in that set. A location is used when
        // it matches searchedLocation, or for any location when searchedLocation is null. With
        // null, only locations whose entry is selected contribute. When a specific location is
        // asked for, selection is ignored. Each used location adds one ParameterLocationModule per
        // module of the set. The map collapses duplicates by ParameterLocationModule equality,
        // keeping the first one in set, location, module order. For example, two sets with the
        // same parameter that both contain location L and module M give a single entry.
        final LinkedHashMap<ParameterLocationModule, ParameterLocationModule> locParModMap =
               new LinkedHashMap<ParameterLocationModule, ParameterLocationModule>();
         final int n = timeSeriesSets.size();
         for (int i = 0; i < n; i++) {
             TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
             final ModuleInstanceDescriptors modules = timeSeriesSet.getModuleInstanceDescriptors();
             final Parameter parameter = timeSeriesSet.getParameter();
             final Locations locations = timeSeriesSet.getLocations();
             final int m = locations.size();
             for (int j = 0; j < m; j++) {
                 final Location location = locations.get(j);
                 if (searchedLocation == null || searchedLocation.equals(location)) {
                     // Looks up this group's own wrapper by location id, since that wrapper holds
                     // the selection state.
                     ThresholdSkillScoreLocation tssLocation = (ThresholdSkillScoreLocation)this.locations.get(location.getId());
                     if (tssLocation.isSelected() || searchedLocation != null) {
                         for (int k = 0; k < modules.size(); k++) {
                             final ModuleInstanceDescriptor module = modules.get(k);
                             ParameterLocationModule parLocMod = new ParameterLocationModule(parameter, location, module);
                             if (!locParModMap.containsKey(parLocMod)) {
                                 locParModMap.put(parLocMod, parLocMod);
                             }
                         }
                     }
                 }
             }
         }
         return locParModMap;
     }

    /**
     * Returns map of module id to module for all time series sets of the required threshold time series type.
     * @param requiredSkillScoreTimeSeriesType  int
     * @return Map<String, ModuleInstanceDescriptor>
     */
    public Map<String, ModuleInstanceDescriptor> getModuleInstances(int requiredSkillScoreTimeSeriesType) {
        // Only sets whose time series type maps to the requested value through
        // ThresholdSkillScoreUtil.getThresholdTimeSeriesType contribute. Modules are keyed by id,
        // and the result is a HashMap, so it has no defined order.
        final Map<String, ModuleInstanceDescriptor> map = new HashMap<String, ModuleInstanceDescriptor>();
        final int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (ThresholdSkillScoreUtil.getThresholdTimeSeriesType(timeSeriesSet.getTimeSeriesType()) == requiredSkillScoreTimeSeriesType) {
                final ModuleInstanceDescriptors modules = timeSeriesSet.getModuleInstanceDescriptors();
                for (int j = 0; j < modules.size(); j++) {
                    final ModuleInstanceDescriptor module = modules.get(j);
                    // When several sets list the same module id, the first descriptor found is
                    // kept.
                    if (map.get(module.getId()) == null) {
                        map.put(module.getId(), module);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Returns true if a threshold time series for the specified parameter and location exists <p/>
     * in this skill score group.
     * @param location Location
     * @param parameter Parameter
     * @return boolean
     */
    public boolean hasLocationParameter(Location location, Parameter parameter) {
        // The parameter and the location must both occur in the same time series set. A parameter
        // in one set and the location in another does not count.
        if (location == null) {
            throw new IllegalArgumentException("argument location is null !");
        }
        if (parameter == null) {
            throw new IllegalArgumentException("argument parameter is null !");
        }
        final int n = this.timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet timeSeriesSet = this.timeSeriesSets.get(i);
            if (timeSeriesSet.parameterEquals(parameter) && timeSeriesSet.containsLocation(location)) {
                return true;
            }
        }
        return false;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return this.timeSeriesSets;
    }

    /**
     * Equality rests on the id alone. The hash comparison is an early exit, and it never rejects
     * an equal group because hashCode is the id's hash.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.hashCode() != o.hashCode()) {
            return false;
        }
        if (!(o instanceof ThresholdSkillScoreGroup)) {
            return false;
        }
        final ThresholdSkillScoreGroup group = (ThresholdSkillScoreGroup) o;
        if (!this.id.equals(group.id)) {
            return false;
        }
        return true;
    }

    /**
     * The id is never null, because the constructor rejects a null id.
     */
    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * Both branches yield the same text as the name, which equals the id when castor supplied no
     * name.
     */
    public String toString() {
        if (toString == null) {
            if (this.name.equals(this.id)) {
                toString = id;
            }
            else {
                toString = name;
            }
        }
        return toString;

    }

    /**
     * Refuses null. Use clearCriteria to remove the criteria, which also clears them on all
     * locations.
     */
    public void setCriteria(SkillScorePeriods criteria) {
        if (criteria == null) {
            throw new IllegalArgumentException("Criteria == null");
        }
        this.criteria = criteria;
    }

    public SkillScorePeriods getCriteria() {
        return this.criteria;
    }
}
