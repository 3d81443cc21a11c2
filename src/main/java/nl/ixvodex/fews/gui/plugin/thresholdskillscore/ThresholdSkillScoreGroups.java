/*
 * Collects the configured threshold skill score groups into one collection that can be read by
 * position or by id, and merges their per-group data into views covering the whole display. Groups
 * are built from the Castor display configuration. validate() then resolves each group's subgroup
 * ids and flags the referenced groups as subgroups; getGroupId reads those flags, so validate()
 * must run first. The time series sets of all groups are joined once at construction, and the
 * other queries walk the groups in id-map order, merging or delegating per group.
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
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

import org.exolab.castor.xml.ValidationException;

public class ThresholdSkillScoreGroups implements Iterable<ThresholdSkillScoreGroup> {
    /**
     * Shared empty collection with no groups, an empty map and TimeSeriesSets.NONE, so size(),
     * iteration and every merge method give empty results.
     */
    public static final ThresholdSkillScoreGroups NONE = new ThresholdSkillScoreGroups();

    /**
     * Groups in the order given, used by get(int) and size(); unlike the map it keeps groups whose
     * ids repeat.
     */
    private final ThresholdSkillScoreGroup[] array;
    /**
     * Maps each id to its group in first-insertion order and drives iteration, get(String), equals
     * and hashCode. A repeated id keeps its first position but holds the last group with that id,
     * so iteration can visit fewer groups than size() reports.
     */
    private final Map<String, ThresholdSkillScoreGroup> map;
    /**
     * Time series sets of every group joined in array order, fixed at construction.
     */
    private final TimeSeriesSets timeSeriesSets;

    /**
     * Builds one group per Castor group element, in document order, and lets any
     * ValidationException from a group propagate unchanged. Subgroup ids are not resolved here, so
     * callers still need validate().
     */
    public static ThresholdSkillScoreGroups createGroupsFromCastor(ThresholdSkillScoreDisplayComplexType displayComplexType,
                                                                   RegionConfig regionConfig) throws ValidationException {

        if (displayComplexType == null) {
            throw new IllegalArgumentException("argument displayComplexType is null !");
        }
        if (regionConfig == null) {
            throw new IllegalArgumentException("argument regionConfig is null !");
        }

        // A group array shorter than getGroupCount() leaves null slots, which the constructor
        // rejects with IllegalArgumentException.
        ThresholdSkillScoreGroup[] groups = new ThresholdSkillScoreGroup[displayComplexType.getGroupCount()];

        ThresholdSkillScoreGroupComplexType[] groupComplexTypes = displayComplexType.getGroup();
        for (int i = 0; i < groupComplexTypes.length; i++) {
            ThresholdSkillScoreGroupComplexType groupComplexType = groupComplexTypes[i];
            groups[i] = ThresholdSkillScoreGroup.createGroupFromCastor(groupComplexType, regionConfig);
        }

        return new ThresholdSkillScoreGroups(groups);
    }

    /**
     * Uses the given array itself, with no copy; a null slot aborts construction with an
     * IllegalArgumentException naming its index.
     */
    public ThresholdSkillScoreGroups(ThresholdSkillScoreGroup[] groups) {
        this.array = groups;
        this.map = new LinkedHashMap<String, ThresholdSkillScoreGroup>(groups.length);

        List<TimeSeriesSet> sets = new ArrayList<TimeSeriesSet>(100);
        for (int i = 0; i < groups.length; i++) {
            ThresholdSkillScoreGroup group = groups[i];
            if (group == null) {
                throw new IllegalArgumentException("groups[" + i + "] == null");
            }
            map.put(group.getId(), group);

            TimeSeriesSets groupSets = group.getTimeSeriesSets();
            int n = groupSets.size();
            for (int j = 0; j < n; j++)
                sets.add(groupSets.get(j));
        }
        this.timeSeriesSets = new TimeSeriesSets(sets);
    }

    private ThresholdSkillScoreGroups() {
        this.array = new ThresholdSkillScoreGroup[0];
        this.map = new HashMap<String, ThresholdSkillScoreGroup>(0);
        this.timeSeriesSets = TimeSeriesSets.NONE;
    }

    /**
     * Looks up every subgroup id of every group in the id map and flags the group it finds as a
     * subgroup. The first unknown id throws a ValidationException naming the group and the id, and
     * flags set before it stay set.
     */
    public void validate() throws ValidationException {
        for (ThresholdSkillScoreGroup group : this) {
            for (Iterator j = group.subGroupIterator(); j.hasNext();) {
                String id = (String) j.next();
                ThresholdSkillScoreGroup subGroup = map.get(id);
                if (subGroup == null) {
                    throw new ValidationException("Group ID " + group.getId() + ": subgroup id " + id + " does not exist !");
                }
                subGroup.setSubGroup(true);
            }
        }
    }

    /**
     * Keeps the last hit across all groups in map order and returns null when none matches. A
     * top-level group is searched only through its subgroup tree, while a subgroup is matched
     * directly. Example: with map order A (top, subgroups B and C), B, C and the pair present in
     * both B and C, A's tree yields C, then B matches, then C matches again, so the result is C.
     */
    public String getGroupId(Location location, Parameter parameter) {
        String groupId = null;
        if (location == null) {
            throw new IllegalArgumentException("argument locId is null !");
        }
        if (parameter == null) {
            throw new IllegalArgumentException("argument parId is null !");
        }
        for (ThresholdSkillScoreGroup group : this) {
            if (group.getIsSubGroup() == false) {
                String topGroupId = getGroupId(group, location, parameter);
                if (topGroupId != null)
                    groupId = topGroupId;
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
     * Depth-first over the subgroup ids: a subgroup's own match is overridden by any match deeper
     * in its tree, and later subgroups override earlier ones, so the last and deepest match wins.
     */
    private String getGroupId(ThresholdSkillScoreGroup group, Location location, Parameter parameter) {
        String groupId = null;
        for (Iterator i = group.subGroupIterator(); i.hasNext();) {
            String id = (String) i.next();
            ThresholdSkillScoreGroup subGroup = get(id);
            if (subGroup.hasLocationParameter(location, parameter)) {
                groupId = subGroup.getId();
            }
            String subGroupId = getGroupId(subGroup, location, parameter);
            if (subGroupId != null)
                groupId = subGroupId;
        }
        return groupId;
    }

    /**
     * Counts the array, so a repeated id is counted each time it occurs.
     */
    public int size() {
        return array.length;
    }

    public ThresholdSkillScoreGroup get(int index) {
        return array[index];
    }

    public ThresholdSkillScoreGroup get(String id) {
        return map.get(id);
    }

    /**
     * Iterates the map values, so the loops in this class visit each distinct id once, in
     * first-seen order.
     */
    public Iterator<ThresholdSkillScoreGroup> iterator() {
        return map.values().iterator();
    }

    /**
     * Each group narrows its own sets to the given parameters and locations, and the results are
     * joined in group order.
     */
    public TimeSeriesSets createTimeSeriesSets(Parameters parameters, Locations locations) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(locations.size());
        for (ThresholdSkillScoreGroup group : this) {
            TimeSeriesSets subSets = group.getTimeSeriesSets().createSubSets(parameters, locations);
            int m = subSets.size();
            for (int j = 0; j < m; j++)
                res.add(subSets.get(j));
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Filters the joined sets to those whose parameter is in parameters and keeps their order; it
     * returns a new, possibly empty TimeSeriesSets.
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

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Equality and hashCode use only the id map, so array order, repeated ids and the joined time
     * series sets play no part.
     */
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;
        final ThresholdSkillScoreGroups groups = (ThresholdSkillScoreGroups) other;
        if (!map.equals(groups.map)) return false;
        return true;
    }

    public int hashCode() {
        return map.hashCode();
    }

    public void deselectAll() {
        for (ThresholdSkillScoreGroup item : this)
            item.setSelected(false);
    }

    public void restoreDefaultCriteria() {
        for (ThresholdSkillScoreGroup item : this)
            item.restoreDefaultCriteria();
    }

    public void clearCriteria() {
        for (ThresholdSkillScoreGroup item : this)
            item.clearCriteria();
    }

    /**
     * Passes a null location through to each group's lookup.
     */
    public LinkedHashMap<ParameterLocationModule, ParameterLocationModule> getSelectedParameterLocationModule() {
        return getSelectedParameterLocationModule(null);
    }

    public LinkedHashMap<ParameterLocationModule, ParameterLocationModule> getSelectedParameterLocationModule(Location location) {
        LinkedHashMap<ParameterLocationModule, ParameterLocationModule> locParModMap
                = new LinkedHashMap<ParameterLocationModule, ParameterLocationModule>();

        for (ThresholdSkillScoreGroup group : this) {
            LinkedHashMap groupLocParMod = group.getSelectedParameterLocationModule(location);

            for (Iterator j = groupLocParMod.values().iterator(); j.hasNext();) {
                ParameterLocationModule parLocMod = (ParameterLocationModule) j.next();

                // A module equal to one already collected is skipped, so the first occurrence and
                // its position in the merged order are kept.
                if (!locParModMap.containsKey(parLocMod)) {
                    locParModMap.put(parLocMod, parLocMod);
                }
            }
        }
        return locParModMap;
    }

    /**
     * Merges module instances from all groups by module id, and the first one found for an id
     * wins; the local map hides the field of the same name.
     */
    public Map<String, ModuleInstanceDescriptor> getModuleInstances(int requiredSkillScoreTimeSeriesType) {
        Map<String, ModuleInstanceDescriptor> map = new HashMap<String, ModuleInstanceDescriptor>();
        for (ThresholdSkillScoreGroup group : this) {
            Map modules = group.getModuleInstances(requiredSkillScoreTimeSeriesType);
            for (Iterator j = modules.values().iterator(); j.hasNext();) {
                ModuleInstanceDescriptor module = (ModuleInstanceDescriptor) j.next();
                if (map.get(module.getId()) == null)
                    map.put(module.getId(), module);
            }
        }
        return map;
    }
}
