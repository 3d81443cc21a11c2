/*
 * Holds a fixed collection of threshold skill score groups built from Castor display
 * configuration. The groups are indexed by position (array) and by id (an insertion-ordered map),
 * and every group's time series sets are gathered into one flat list at construction. validate
 * must run before getGroupId, because it marks which groups are subgroups and confirms every
 * referenced subgroup id exists, and getGroupId depends on both. The remaining methods loop over
 * the groups through the map iterator and merge the per-group results; where two groups yield the
 * same key, the first one seen is kept.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayComplexType;
import nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.None;

import org.exolab.castor.xml.ValidationException;

/**
 * Implements None so callers can test for the shared empty NONE instance with isNone instead of
 * checking for null.
 */
public class ThresholdSkillScoreGroups implements Iterable<ThresholdSkillScoreGroup>, None {
    public static final ThresholdSkillScoreGroups NONE = new ThresholdSkillScoreGroups();

    private final ThresholdSkillScoreGroup[] array;
    private final Map<String, ThresholdSkillScoreGroup> map;
    private final TimeSeriesSets timeSeriesSets;
    private final FewsEnvironment environment;

    /**
     * Creates one group per Castor group element, passing regionConfig and time to each, and
     * rejects null arguments before doing any work. Any exception from creating a single group
     * propagates, and no collection is returned.
     */
    public static ThresholdSkillScoreGroups createGroupsFromCastor(ThresholdSkillScoreDisplayComplexType displayComplexType, RegionConfig regionConfig, long time) throws Exception {
        if (displayComplexType == null) throw new IllegalArgumentException("argument displayComplexType is null !");
        if (regionConfig == null) throw new IllegalArgumentException("argument regionConfig is null !");

        ThresholdSkillScoreGroup[] groups = new ThresholdSkillScoreGroup[displayComplexType.getGroupCount()];

        ThresholdSkillScoreGroupComplexType[] complexTypes = displayComplexType.getGroup();
        for (int i = 0; i < complexTypes.length; ++i) {
            groups[i] = ThresholdSkillScoreGroup.createGroupFromCastor(complexTypes[i], regionConfig, time);
        }
        return new ThresholdSkillScoreGroups(groups);
    }

    /**
     * Rejects a null entry and names its index in the message. If two groups share an id, the
     * later one replaces the earlier in the map, while the array still holds both. Time series
     * sets are concatenated in array order and duplicates are kept.
     */
    public ThresholdSkillScoreGroups(ThresholdSkillScoreGroup[] array) {
        environment = FewsInstance.getEnvironment();
        this.array = array;
        this.map = new LinkedHashMap<String, ThresholdSkillScoreGroup>(array.length);
        List<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>(100);
        for (int i = 0; i < array.length; i++) {
            ThresholdSkillScoreGroup group = array[i];
            if (group == null) throw new IllegalArgumentException("groups[" + i + "] == null");
            this.map.put(group.getId(), group);
            TimeSeriesSets sets = group.getTimeSeriesSets();
            for (int j = 0, n = sets.size(); j < n; ++j) {
                list.add(sets.get(j));
            }
        }
        this.timeSeriesSets = new TimeSeriesSets(list);
    }

    /**
     * Used only to build NONE: no groups, an empty map and TimeSeriesSets.NONE.
     */
    private ThresholdSkillScoreGroups() {
        this.array = ThresholdSkillScoreGroup.clasz.emptyArray();
        this.map = new HashMap<String, ThresholdSkillScoreGroup>(0);
        this.timeSeriesSets = TimeSeriesSets.NONE;
        environment = FewsInstance.getEnvironment();
    }

    /**
     * Throws ValidationException naming both the parent group and the missing subgroup id. Found
     * subgroups are only ever flagged true here, so running this a second time changes nothing.
     */
    public void validate() throws Exception {
        for (ThresholdSkillScoreGroup group : this) {
            for (Iterator<String> i = group.subGroupIterator(); i.hasNext();) {
                String subGroupId = i.next();

                ThresholdSkillScoreGroup subGroup = this.map.get(subGroupId);
                if (subGroup == null) {
                    throw new ValidationException("Group ID " + group.getId() + ": subgroup id " + subGroupId + " does not exist !");
                }
                subGroup.setSubGroup(true);
            }
        }
    }

    /**
     * Scans groups in insertion order. For each top-level group it searches that group's subgroup
     * tree; for each subgroup it tests direct membership at the environment's system time. A later
     * match overwrites an earlier one, so the last match wins, and the top-level groups' own
     * locations are not tested. Example: if top-level A has subgroup B containing the location,
     * and a later subgroup C also contains it, the result is C. Returns null when nothing matches.
     */
    public String getGroupId(Location locId, Parameter parId) {
        String groupId = null;

        if (locId == null) throw new IllegalArgumentException("argument locId is null !");
        if (parId == null) throw new IllegalArgumentException("argument parId is null !");

        for (ThresholdSkillScoreGroup group : this) {
            if (!group.getIsSubGroup()) {
                String subGroupId = getGroupId(group, locId, parId);
                if (subGroupId != null) {
                    groupId = subGroupId;
                }
            } else if (group.hasLocationParameter(locId, parId, environment.getSystemTime())) {
                groupId = group.getId();
            }
        }
        return groupId;
    }

    /**
     * Depth-first search. A direct hit on a subgroup is overridden by any hit deeper in that
     * subgroup's tree. get returns null for an unknown id, so validate must already have accepted
     * every subgroup id. The subgroup links must also be acyclic, because the recursion keeps no
     * record of visited groups.
     */
    private String getGroupId(ThresholdSkillScoreGroup group, Location locId, Parameter parId) {
        String groupId = null;

        for (Iterator<String> i = group.subGroupIterator(); i.hasNext();) {
            ThresholdSkillScoreGroup subGroup = get(i.next());

            if (subGroup.hasLocationParameter(locId, parId, environment.getSystemTime())) {
                groupId = subGroup.getId();
            }
            String subGroupId = getGroupId(subGroup, locId, parId);
            if (subGroupId != null) {
                groupId = subGroupId;
            }
        }
        return groupId;
    }

    public int size() {
        return array.length;
    }

    public ThresholdSkillScoreGroup get(final int index) {
        return array[index];
    }

    public ThresholdSkillScoreGroup get(final String id) {
        return map.get(id);
    }

    /**
     * Iterates the map values, so a group whose id was duplicated is seen once here, although size
     * and get(int) still count both entries.
     */
    public Iterator<ThresholdSkillScoreGroup> iterator() {
        return this.map.values().iterator();
    }

    /**
     * A single substitutions map is passed to every group's createSubSets call, so whatever one
     * group stores in it is visible to the groups after it. Sets are appended group by group in
     * iteration order.
     */
    public TimeSeriesSets createTimeSeriesSets(Parameters parameters, Locations locations) {
        List<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>(locations.size());
        Map<String, Map<String, String>> substitutionsPerSeriesId = new HashMap<String, Map<String, String>>();
        for (ThresholdSkillScoreGroup group : this) {
            TimeSeriesSets sets = group.getTimeSeriesSets().createSubSets(parameters, locations, substitutionsPerSeriesId);
            for (int i = 0, n = sets.size(); i < n; ++i) {
                list.add(sets.get(i));
            }
        }
        return new TimeSeriesSets(list);
    }

    /**
     * Filters the list precomputed in the constructor by parameter membership and keeps the
     * original order; no group is asked again.
     */
    public TimeSeriesSets getTimeSeriesSets(Parameters parameters) {

        List<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>();
        for (int i = 0, n = timeSeriesSets.size(); i < n; ++i) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            Parameter par = set.getParameter();

            if (parameters.contains(par)) {
                list.add(set);
            }
        }
        return new TimeSeriesSets(list);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Equality depends only on the id-to-group map; the array and the time series sets are not
     * compared.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ThresholdSkillScoreGroups groups = (ThresholdSkillScoreGroups) o;
        if (!this.map.equals(groups.map)) return false;

        return true;
    }

    /**
     * Uses the map's hash, to match equals.
     */
    public int hashCode() {
        return map.hashCode();
    }

    public void deselectAll() {
        for (ThresholdSkillScoreGroup group : this) {
            group.setSelected(false);
        }
    }

    public void restoreDefaultCriteria() {
        for (ThresholdSkillScoreGroup group : this) {
            group.restoreDefaultCriteria();
        }
    }

    public void clearCriteria() {
        for (ThresholdSkillScoreGroup group : this) {
            group.clearCriteria();
        }
    }

    /**
     * Passes a null location on to the per-group query.
     */
    public LinkedHashMap<ParameterLocationModule, ParameterLocationModule> getSelectedParameterLocationModule() {
        return getSelectedParameterLocationModule(null);
    }

    /**
     * Merges each group's selection at the current system time. The first occurrence of an equal
     * ParameterLocationModule is kept, and the result follows the order in which items first
     * appear.
     */
    public LinkedHashMap<ParameterLocationModule, ParameterLocationModule> getSelectedParameterLocationModule(Location locId) {
        LinkedHashMap<ParameterLocationModule, ParameterLocationModule> set = new LinkedHashMap<ParameterLocationModule, ParameterLocationModule>();

        for (Iterator<ThresholdSkillScoreGroup> i = iterator(); i.hasNext();) {
            ThresholdSkillScoreGroup group = i.next();

            LinkedHashMap<ParameterLocationModule, ParameterLocationModule> localSet = group.getSelectedParameterLocationModule(locId, environment.getSystemTime());
            for (Iterator<ParameterLocationModule> j = localSet.values().iterator(); j.hasNext();) {
                ParameterLocationModule plm = j.next();

                if (!set.containsKey(plm)) {
                    set.put(plm, plm);
                }
            }
        }
        return set;
    }

    /**
     * Merges module instances by descriptor id; when several groups return the same id, the
     * descriptor from the first group in iteration order wins.
     */
    public Map<String, ModuleInstanceDescriptor> getModuleInstances(int timeZero) {
        Map<String, ModuleInstanceDescriptor> modMap = new HashMap<String, ModuleInstanceDescriptor>();
        for (Iterator<ThresholdSkillScoreGroup> i = iterator(); i.hasNext();) {
            ThresholdSkillScoreGroup selectableGroup = i.next();
            final Map groupModuleInstances = selectableGroup.getModuleInstances(timeZero);
            for (final Iterator groupModuleIterator = groupModuleInstances.values().iterator(); groupModuleIterator.hasNext();) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) groupModuleIterator.next();
                if (modMap.get(moduleInstanceDescriptor.getId()) == null) {
                    modMap.put(moduleInstanceDescriptor.getId(), moduleInstanceDescriptor);
                }
            }
        }
        return modMap;
    }

    public String toString() {
        // Prints "NONE" for the shared empty instance; all other instances use the default Object
        // text.
        if (this == NONE) return "NONE";
        return super.toString();
    }

    public boolean isNone() {
        return this == NONE;
    }

}
