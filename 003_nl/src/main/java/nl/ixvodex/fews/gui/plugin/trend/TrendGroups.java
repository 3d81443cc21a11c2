/*
 * Holds the trend display's configured groups, built from the XML display definition, and answers
 * lookups about them. The constructor stores the groups in array order and also in an id-keyed map
 * whose insertion order drives every iteration, and it gathers all groups' time series sets into
 * one combined list. validate() must run once after construction: it marks referenced groups as
 * subgroups and then fills unset ago-period lengths and threshold ids from the defaults or from
 * parent groups. The GUI later uses the selection flags on the groups to collect
 * parameter/location/module combinations for display.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.TrendDisplayComplexType;
import nl.ixvodex.fews.castor.TrendGroupComplexType;
import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

import org.exolab.castor.xml.ValidationException;

public class TrendGroups implements Iterable<TrendGroup> {
    /**
     * Marker threshold id meaning "not set"; it is compared case-insensitively in
     * supplyAgoPeriodLength.
     */
    private static final String NOT_DEFINED = "unknown";

    /**
     * Empty instance whose ago period is Long.MIN_VALUE and whose threshold id is the NOT_DEFINED
     * marker; toString reports it as "NONE".
     */
    public static final TrendGroups NONE = new TrendGroups();
    /**
     * Kept in the given order and used by size() and get(int); if two groups share an id, both
     * stay here while the map keeps only the later one, so iteration and get(String) see fewer
     * groups than size() reports.
     */
    private final TrendGroup[] array;
    private final Map<String, TrendGroup> map;
    /**
     * Concatenation of every group's sets in array order, built once in the constructor;
     * duplicates across groups are kept.
     */
    private final TimeSeriesSets timeSeriesSets;
    /**
     * Ago period for top-level groups that leave it unset, in the same unit the groups store;
     * Long.MIN_VALUE stands for "not set" throughout this class.
     */
    private final long defaultAgoPeriodLength;
    private final String defaultThresholdId;

    public static TrendGroups createGroupsFromCastor(TrendDisplayComplexType displayComplexType,
                                                     RegionConfig regionConfig,
                                                     long defaultAgoPeriodLength,
                                                     String defaultThresholdId) throws ValidationException {
        if (displayComplexType == null)
            throw new IllegalArgumentException("argument displayComplexType is null !");
        if (regionConfig == null)
            throw new IllegalArgumentException("argument regionConfig is null !");
        // Each group is converted against the region config; a failure there propagates as
        // ValidationException and no instance is created.
        TrendGroup[] groups = new TrendGroup[displayComplexType.getGroupCount()];
        TrendGroupComplexType[] groupComplexTypes = displayComplexType.getGroup();
        for (int i = 0; i < groupComplexTypes.length; i++) {
            TrendGroupComplexType groupComplexType = groupComplexTypes[i];
            groups[i] = TrendGroup.createGroupFromCastor(groupComplexType, regionConfig);
        }
        // Subgroup links are not checked here; the caller still has to call validate().
        return new TrendGroups(groups, defaultAgoPeriodLength, defaultThresholdId);
    }

    public TrendGroups(TrendGroup[] groups, long defaultAgoPeriodLength,
                       String defaultThresholdId) {
        // keep a reference to the group list
        this.array = groups;
        // verify and process
        map = new LinkedHashMap<String, TrendGroup>(groups.length);
        // The initial capacity of 100 only presizes the list; more sets simply grow it.
        List<TimeSeriesSet> sets = new ArrayList<TimeSeriesSet>(100);
        for (int i = 0; i < groups.length; i++) {
            TrendGroup group = groups[i];
            if (group == null) {
                // The check runs before the map is touched for that index, but entries for earlier
                // indices are already in the map when it throws.
                throw new IllegalArgumentException("groups[" + i + "] == null");
            }
            // LinkedHashMap keeps first-insertion order, so iteration follows the array order
            // except that a repeated id replaces the earlier value in its original position.
            map.put(group.getId(), group);
            TimeSeriesSets groupSets = group.getTimeSeriesSets();
            int n = groupSets.size();
            for (int j = 0; j < n; j++) {
                sets.add(groupSets.get(j));
            }
        }
        TimeSeriesSet[] seriesSets = sets.toArray(new TimeSeriesSet[sets.size()]);
        timeSeriesSets = new TimeSeriesSets(seriesSets);
        this.defaultAgoPeriodLength = defaultAgoPeriodLength;
        this.defaultThresholdId = defaultThresholdId;
    }

    /**
     * Only used for NONE; the empty map and NONE time series sets make iteration and lookups yield
     * nothing.
     */
    private TrendGroups() {
        array = new TrendGroup[0];
        map = new HashMap<String, TrendGroup>(0);
        timeSeriesSets = TimeSeriesSets.NONE;
        defaultAgoPeriodLength = Long.MIN_VALUE;
        defaultThresholdId = NOT_DEFINED;
    }

    /**
     * Subgroup flags have to be set before supplyAgoPeriodLength runs, because that step only
     * starts recursion from groups that are not subgroups.
     */
    public void validate() throws ValidationException {
        // check sub -groups and connect sub groups.
        for (TrendGroup group : this) {
            for (Iterator<String> j = group.subGroupIterator(); j.hasNext();) {
                String id = j.next();
                TrendGroup subGroup = map.get(id);
                if (subGroup == null) {
                    throw new ValidationException("Group ID " + group.getId()
                        + ": subgroup id " + id + " does not exist !");
                }
                // A group referenced by any other group becomes a subgroup, so it is hidden as a
                // root in the input tree and in getGroupId is matched directly.
                subGroup.setSubGroup(true);
            }
        }
        supplyAgoPeriodLength();
    }

    /**
     * Pass one fills each group from the defaults, then recurses into the subgroups of each
     * top-level group so that unset subgroup periods inherit the parent's period instead.
     */
    private void supplyAgoPeriodLength() {
        for (TrendGroup group : this) {
            // Example: a top group with no period and a default of 3600000 gets 3600000; its unset
            // subgroup then gets 3600000 from the recursive call, and so does that subgroup's own
            // unset child.
            if (group.getAgoPeriodLength() == Long.MIN_VALUE) {
                group.setAgoPeriodLength(defaultAgoPeriodLength);
            }
            // Any threshold id equal to "unknown" in any letter case is replaced by the default
            // id.
            if (group.getThresholdId().equalsIgnoreCase(NOT_DEFINED)) {
                group.setThresholdId(defaultThresholdId);
            }
            if (!group.getIsSubGroup()) {
                supplyAgoPeriodLength(group);
            }
        }
    }

    /**
     * get(id) cannot return null here because validate() has already rejected unknown subgroup
     * ids.
     */
    private void supplyAgoPeriodLength(TrendGroup group) {
        long periodLength = group.getAgoPeriodLength();
        for (Iterator<String> i = group.subGroupIterator(); i.hasNext();) {
            String id = i.next();
            TrendGroup subGroup = get(id);
            // Only unset values are replaced, so a subgroup's own period wins over the parent's
            // and is then passed on to its children.
            if (subGroup.getAgoPeriodLength() == Long.MIN_VALUE) {
                subGroup.setAgoPeriodLength(periodLength);
            }
            // Thresholds are not inherited from the parent; an unset subgroup threshold always
            // takes the class default.
            if (subGroup.getThresholdId().equalsIgnoreCase(NOT_DEFINED)) {
                subGroup.setThresholdId(defaultThresholdId);
            }
            supplyAgoPeriodLength(subGroup);
        }
    }

    /**
     * Returns null when nothing matches. A top-level group is only matched through its subgroups,
     * never on its own location and parameter. Each matching group overwrites the result, so the
     * last match in iteration order decides.
     */
    public String getGroupId(Location location, Parameter parameter) {
        String groupId = null;

        if (location == null)
            throw new IllegalArgumentException("argument locId is null !");
        if (parameter == null)
            throw new IllegalArgumentException("argument parId is null !");
        // A subgroup can be matched twice, once directly and once through its parent's recursion;
        // both paths assign the same id.
        for (TrendGroup group : this) {
            if (!group.getIsSubGroup()) {
                String topGroupId = getGroupId(group, location, parameter);
                if (topGroupId != null) {
                    groupId = topGroupId;
                }
            }
            else {
                if (group.hasLocationParameter(location, parameter)) {
                    groupId = group.getId();
                }
            }
        }
        return groupId;
    }

    /**
     * Walks the subgroup tree depth-first; a deeper match assigned after a shallower one wins.
     * Example: if subgroup B of A and B's child C both hold the pair, the recursive call for B
     * returns C, replacing B.
     */
    private String getGroupId(TrendGroup group, Location location, Parameter parameter) {
        String groupId = null;

        for (Iterator<String> i = group.subGroupIterator(); i.hasNext();) {
            String id = i.next();
            TrendGroup subGroup = get(id);
            if (subGroup.hasLocationParameter(location, parameter)) {
                groupId = subGroup.getId();
            }
            String subGroupId = getGroupId(subGroup, location, parameter);
            if (subGroupId != null) {
                groupId = subGroupId;
            }
        }
        return groupId;
    }

    public int size()
    {
        return array.length;
    }

    public TrendGroup get(int index)
    {
        return array[index];
    }

    public TrendGroup get(String id)
    {
        return (TrendGroup)map.get(id);
    }

    public Iterator<TrendGroup> iterator()
    {
        return map.values().iterator();
    }

    /**
     * Each group narrows its own sets to the given parameters and locations, and the results are
     * concatenated in iteration order; the capacity from locations.size() only presizes the list.
     */
    public TimeSeriesSets createTimeSeriesSets(Parameters parameters, Locations locations) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(locations.size());
        for (TrendGroup group : this) {
            TimeSeriesSets subSets = group.getTimeSeriesSets().createSubSets(parameters, locations);
            int m = subSets.size();
            for (int j = 0; j < m; j++)
                res.add(subSets.get(j));
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Filters the combined list from the constructor by parameter only, keeping its order.
     */
    public TimeSeriesSets getTimeSeriesSets(Parameters parameters) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            if (parameters.contains(set.getParameter()))
                res.add(set);
        }
        return new TimeSeriesSets(res);
    }

    public TimeSeriesSets getTimeSeriesSets()
    {
        return timeSeriesSets;
    }

    /**
     * Equality and the hash use only the id-to-group map, so the defaults and the array order do
     * not take part.
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;
        TrendGroups groups = (TrendGroups)other;
        if (!map.equals(groups.map))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        return map.hashCode();
    }


    /**
     * Called by the input panel before it reapplies the tree selection, so flags from earlier
     * selections do not remain.
     */
    public void deselectAll() {
        for (TrendGroup item : this) {
            item.setSelected(false);
        }
    }

    /**
     * Merges the combinations of all selected groups in iteration order, skipping any already
     * collected according to equals, so the first occurrence keeps its position.
     */
    public ArrayList<ParameterLocationModule> getSelectedParameterLocationModule() {
        ArrayList<ParameterLocationModule> locParModList = new ArrayList<ParameterLocationModule>();
        for (TrendGroup group : this) {
            if (group.isSelected()) {
                ArrayList<ParameterLocationModule> grouplocParModList = group.getLocationsParametersModules();
                for (Iterator iter = grouplocParModList.iterator(); iter.hasNext();) {
                    ParameterLocationModule parLocMod = (ParameterLocationModule)iter.next();
                    if (!locParModList.contains(parLocMod)) {
                        locParModList.add(parLocMod);
                    }
                }
            }
        }
        return locParModList;
    }

    /**
     * Only NONE gets a readable name; any other instance uses Object's default text.
     */
    public String toString() {
        if (this == NONE)
            return "NONE";

        return super.toString();
    }
}
