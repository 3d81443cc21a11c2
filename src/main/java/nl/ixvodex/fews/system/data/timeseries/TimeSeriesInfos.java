/*
 * Holds an array of time series infos and derives filtered sub-sets from it by time series set,
 * parameter, location, task run and qualifiers. Lookups by location or parameter go through two
 * lazily built maps that group the array's infos by location or parameter, keeping array order
 * within each group. Any change to the array through set or sort drops both maps, so they are
 * regrouped on the next lookup. Most sub-sets are built in two passes over the same groups: one
 * counts the matches and the other fills an array of exactly that size.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

/**
 * Set of TimeSeriesInfo objects.
 */
public class TimeSeriesInfos {

    /**
     * Shared empty set over TimeSeriesInfo.EMPTY_ARRAY; several sub-set methods return this
     * instance instead of a new empty set when nothing matches.
     */
    public static final TimeSeriesInfos NONE = new TimeSeriesInfos();
    public static final Clasz<TimeSeriesInfos> clasz = Clasz.get(TimeSeriesInfos.class);

    /**
     * The array handed to the public array constructor is kept by reference, so set and sort also
     * change the caller's array.
     */
    private final TimeSeriesInfo[] array;
    /**
     * Built on the first lookup by location and set back to null by set and sort; null means not
     * built yet.
     */
    private HashMap<Location, TimeSeriesInfo[]> perLocationMap = null;
    private HashMap<Parameter, TimeSeriesInfo[]> perParameterMap = null;
    /**
     * Only incrementVersion changes this counter; set and sort leave it as it is.
     */
    private int version = 0;

    private TimeSeriesInfos() {
        array = TimeSeriesInfo.EMPTY_ARRAY;
    }

    public TimeSeriesInfos(final TimeSeriesInfo[] timeSeriesInfos) {
        if (timeSeriesInfos  == null) {
            throw new NullPointerException("argument timeSeriesInfos");
        }
        array = timeSeriesInfos;
    }

    /**
     * All infos of the given infos, in their order (e.g. the infos of each interval statistic).
     */
    public TimeSeriesInfos(final TimeSeriesInfos[] timeSeriesInfos) {
        // Concatenates the given sets in order, so a set of two infos followed by a set of three
        // gives five infos.
        final java.util.ArrayList<TimeSeriesInfo> list = new java.util.ArrayList<TimeSeriesInfo>();
        for (TimeSeriesInfos infos : timeSeriesInfos)
            for (int i = 0; i < infos.size(); i++) list.add(infos.get(i));
        array = list.toArray(new TimeSeriesInfo[list.size()]);
    }

    public TimeSeriesInfo get(final int index) {
        return array[index];
    }

    /**
     * Both maps are dropped because the new info may belong to another location or parameter than
     * the one it replaces.
     */
    void set(final int index, final TimeSeriesInfo info) {
        perLocationMap = null;
        perParameterMap = null;
        array[index] = info;
    }

    /**
     * Both maps are dropped because each group keeps the array's order, which sorting changes.
     */
    public void sort(final Comparator<TimeSeriesInfo> comparator) {
        perLocationMap = null;
        perParameterMap = null;
        Arrays.sort(array, comparator);
    }

    /**
     * Scans only the infos of each set's parameter, so the result is ordered by the sets and then
     * by array order. A set that appears twice in timeSeriesSets adds its infos twice. With no
     * match it returns a new empty set, not NONE.
     */
    public TimeSeriesInfos subSet(final TimeSeriesSets timeSeriesSets) {
        // Count
        int count = 0;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final TimeSeriesInfo[] array = getArray(timeSeriesSet.getParameter());
            if (array != null) {
                for (TimeSeriesInfo timeSeriesInfo : array) {
                    // This count must use the same test as the fill pass below, or res would have
                    // the wrong size.
                    if (timeSeriesSet.equals(timeSeriesInfo.getTimeSeriesSet())) count++;
                }
            }
        }

        // Fill
        final TimeSeriesInfo[] res = new TimeSeriesInfo[count];
        int j = 0;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final TimeSeriesInfo[] array = getArray(timeSeriesSet.getParameter());
            if (array != null) {
                for (TimeSeriesInfo timeSeriesInfo : array) {
                    if (timeSeriesSet.equals(timeSeriesInfo.getTimeSeriesSet())) res[j++] = timeSeriesInfo;
                }
            }
        }
        return new TimeSeriesInfos(res);
    }

    public TimeSeriesInfos subSet(final Parameter parameter) {
        if (this == NONE) return NONE;

        // Count
        int count = 0;
        for (TimeSeriesInfo timeSeriesInfo : this.array) {
            // Parameters are compared by identity, not by equals.
            if (timeSeriesInfo.getTimeSeriesSet().getParameter() == parameter) count++;
        }
        if (count == 0) return NONE;

        // Fill
        final TimeSeriesInfo[] res = new TimeSeriesInfo[count];
        int i = 0;
        for (TimeSeriesInfo timeSeriesInfo : this.array) {
            if (timeSeriesInfo.getTimeSeriesSet().getParameter() == parameter) {
                res[i++] = timeSeriesInfo;
            } 
        }

        return new TimeSeriesInfos(res);
    }

    /**
     * (used by config): the infos at one of the original locations, of one of the parameters and with a
     * qualifier set included by the qualifier groups; NONE when none is.
     */
    public TimeSeriesInfos getSubSet(final Locations originalLocations, final Parameters parameters,
                                     final nl.ixvodex.fews.system.data.config.region.Qualifiers qualifiers) {
        if (this == NONE) return NONE;
        // The qualifiers are grouped once, before the loop, rather than for each info.
        final nl.ixvodex.fews.system.data.config.region.Qualifiers[] groupedQualifiers = nl.ixvodex.fews.system.data.config.region.QualifierUtils.getGroupedQualifiers(qualifiers);
        final List<TimeSeriesInfo> res = new ArrayList<TimeSeriesInfo>();
        for (TimeSeriesInfo timeSeriesInfo : array) {
            if (originalLocations.contains(timeSeriesInfo.getOriginalLocation())
                    && parameters.contains(timeSeriesInfo.getTimeSeriesSet().getParameter())
                    && nl.ixvodex.fews.system.data.config.region.QualifierUtils.includes(timeSeriesInfo.getTimeSeriesSet().getQualifierSet(), groupedQualifiers))
                res.add(timeSeriesInfo);
        }
        if (res.isEmpty()) return NONE;
        return new TimeSeriesInfos(res.toArray(new TimeSeriesInfo[res.size()]));
    }

    public TimeSeriesInfos subSet(final Parameters parameters, final TimeSeriesSets timeSeriesSets) {
        return subSet(parameters, timeSeriesSets, false);
    }

    /**
     * A null timeSeriesSets applies no set restriction. With downloadRequired only infos that
     * require a download are kept. The order is that of parameters, then array order within each
     * parameter's group. No match gives NONE.
     */
    public TimeSeriesInfos subSet(
            final Parameters parameters, final TimeSeriesSets timeSeriesSets, final boolean downloadRequired) {

        // Count
        int count = 0;
        for (int i = 0, n = parameters.size(); i < n; i++) {
            final TimeSeriesInfo[] array = getArray(parameters.get(i));
            if (array != null) {
                for (TimeSeriesInfo info : array) {
                    if ((timeSeriesSets == null || timeSeriesSets.contains(info.getTimeSeriesSet())) &&
                            (!downloadRequired || info.isDownloadRequired())) count++;
                }
            }
        }
        if (count == 0) return NONE;

        // Fill
        final TimeSeriesInfo[] res = new TimeSeriesInfo[count];
        int j = 0;
        for (int i = 0, n = parameters.size(); i < n; i++) {
            final TimeSeriesInfo[] array = getArray(parameters.get(i));
            if (array != null) {
                for (TimeSeriesInfo info : array) {
                    if ((timeSeriesSets == null || timeSeriesSets.contains(info.getTimeSeriesSet())) &&
                            (!downloadRequired || info.isDownloadRequired())) res[j++] = info;
                }
            }

        }
        return new TimeSeriesInfos(ObjectArrayUtils.resize(res, j));
    }

    public TimeSeriesInfos subSet(final TaskRunDescriptors taskRunDescriptors, final Location location) {
        return subSet(taskRunDescriptors, location, null);
    }

    /**
     * Collects the infos of the location itself first, then those of each child location at all
     * levels in the order getAllLevelChildLocations gives, each filtered by getSubSet. When that
     * call returns null, only the location's own infos are used.
     */
    public TimeSeriesInfos subSet(
            final TaskRunDescriptors taskRunDescriptors, final Location location, final TimeSeriesSets timeSeriesSets) {

        final Locations childLocations = location.getAllLevelChildLocations();
        if (childLocations == null) return new TimeSeriesInfos(getSubSet(getArray(location), taskRunDescriptors, timeSeriesSets));

        final TimeSeriesInfo[][] res = new TimeSeriesInfo[1 + childLocations.size()][];
        // getArray returns null for a location without infos; getSubSet turns that into an empty
        // array, so join only sees arrays.
        res[0] = getSubSet(getArray(location), taskRunDescriptors, timeSeriesSets);
        for (int i = 0; i < childLocations.size(); i++) {
            res[i+1] = getSubSet(getArray(childLocations.get(i)), taskRunDescriptors, timeSeriesSets);
        }
        return new TimeSeriesInfos(ObjectArrayUtils.join(res));
    }

    public TimeSeriesInfos subSet(
            final TaskRunDescriptors taskRunDescriptors,
            final Parameter parameter,
            final TimeSeriesSets timeSeriesSets) {
        final TimeSeriesInfo[] res = getSubSet(getArray(parameter), taskRunDescriptors, timeSeriesSets);
        return new TimeSeriesInfos(res);
    }

    /**
     * lastTimeSeriesSet only ever holds a set that was already accepted. When an info has that
     * same set object, the contains lookup can be skipped with the same outcome. This also holds
     * in the fill pass, where the variable is not reset and still holds the last set accepted
     * while counting.
     */
    public TimeSeriesInfos subSet(final Locations locations, final TimeSeriesSets timeSeriesSets) {

        // Count
        int count = 0;
        TimeSeriesSet timeSeriesSet;
        TimeSeriesSet lastTimeSeriesSet = null;
        for (int i = 0, n = locations.size(); i < n; i++) {
            final TimeSeriesInfo[] array = getArray(locations.get(i));
            if (array != null) {
                for (TimeSeriesInfo info : array) {
                    timeSeriesSet = info.getTimeSeriesSet();
                    if ((timeSeriesSets == null || (lastTimeSeriesSet == timeSeriesSet) || 
                            timeSeriesSets.contains(timeSeriesSet))) {
                        lastTimeSeriesSet = timeSeriesSet;
                        count++;
                    }
                }
            }
        }

        // Fill
        final TimeSeriesInfo[] res = new TimeSeriesInfo[count];
        int j = 0;
        for (int i = 0, n = locations.size(); i < n; i++) {
            final TimeSeriesInfo[] array = getArray(locations.get(i));
            if (array != null) {
                for (TimeSeriesInfo info : array) {
                    timeSeriesSet = info.getTimeSeriesSet();
                    if ((timeSeriesSets == null || (lastTimeSeriesSet == timeSeriesSet) || 
                            timeSeriesSets.contains(timeSeriesSet))) {
                        lastTimeSeriesSet = timeSeriesSet;
                        res[j++] = info;
                    }
                }
            }
        }
        return new TimeSeriesInfos(res);
    }

    /**
     * Keeps an info from the given group when its set is in timeSeriesSets (or timeSeriesSets is
     * null) and its series type is external, or the info is active, or its task run is among
     * taskRunDescriptors. The task run list is only consulted for infos that are neither external
     * nor active.
     */
    private TimeSeriesInfo[] getSubSet(
            final TimeSeriesInfo[] array,
            final TaskRunDescriptors taskRunDescriptors,
            final TimeSeriesSets timeSeriesSets) {

        if (this.array == null || array == null) return TimeSeriesInfo.EMPTY_ARRAY;

        // res is sized for the whole group and trimmed afterwards: a group of five with three kept
        // gives an array of three. When all are kept, res is returned without a copy.
        final TimeSeriesInfo[] res = new TimeSeriesInfo[array.length];
        int i = 0;
        for (TimeSeriesInfo timeSeriesInfo : array) {
            TaskRunDescriptor descriptor = timeSeriesInfo.getModuleInstanceRunDescriptor().getTaskRunDescriptor();
            if (timeSeriesSets == null || timeSeriesSets.contains(timeSeriesInfo.getTimeSeriesSet())) {
                if (timeSeriesInfo.getTimeSeriesSet().getTimeSeriesType().isExternal())
                    res[i++] = timeSeriesInfo;
                else if (timeSeriesInfo.isActive()) {
                    res[i++] = timeSeriesInfo;
                }
                else if (taskRunDescriptors.contains(descriptor)) {
                    res[i++] = timeSeriesInfo;
                }
            }
        }
        if (res.length != i) return ObjectArrayUtils.resize(res, new TimeSeriesInfo[i]);
        return res;
    }

    public TimeSeriesInfo combine() {
        return TimeSeriesInfo.combine(array);
    }

    /**
     * Returns null when no info has the given location. The first call groups the whole array;
     * later calls only do a map lookup until set or sort drops the map.
     */
    private TimeSeriesInfo[] getArray(final Location location) {
        HashMap<Location,TimeSeriesInfo[]> perLocationMap = this.perLocationMap;
        if (perLocationMap != null) return perLocationMap.get(location);

        // Group in location list map
        final HashMap<Location,List<TimeSeriesInfo>> map = new HashMap<>();
        Location loc;
        Location lastLoc = null;
        List<TimeSeriesInfo> list = null;
        for (TimeSeriesInfo timeSeriesInfo : array) {
            loc = timeSeriesInfo.getLocation();
            // Consecutive infos with the same location object reuse the current list, which saves
            // a map lookup for each info in a run.
            if (lastLoc != loc) {
                lastLoc = loc;

                list = map.get(loc);
                if (list == null) {
                    list = new ArrayList<TimeSeriesInfo>();
                    map.put(loc, list);
                }
            }

            assert list != null;
            list.add(timeSeriesInfo);
        }

        // Convert to location TimeSeriesInfo array map
        perLocationMap = new HashMap<>(MathUtils.ceil(map.size() / 0.75));

        final Set<Map.Entry<Location,List<TimeSeriesInfo>>> entries = map.entrySet();
        for (Map.Entry<Location, List<TimeSeriesInfo>> entry : entries) {
            final List<TimeSeriesInfo> infoList = entry.getValue();
            final TimeSeriesInfo[] array = infoList.toArray(new TimeSeriesInfo[infoList.size()]);
            perLocationMap.put(entry.getKey(), array);
        }
        // The field is only assigned once the map is complete, so a lookup never sees a map that
        // is still being filled.
        this.perLocationMap = perLocationMap;
        return perLocationMap.get(location);
    }

    /**
     * Same grouping as getArray(Location), keyed by the parameter of each info's time series set;
     * returns null for a parameter without infos.
     */
    private TimeSeriesInfo[] getArray(final Parameter parameter) {
        HashMap<Parameter,TimeSeriesInfo[]> perParameterMap = this.perParameterMap;
        if (perParameterMap != null) return this.perParameterMap.get(parameter);

        // Group in parameter list map
        final HashMap<Parameter,List<TimeSeriesInfo>> map = new HashMap<>();
        Parameter loc;
        Parameter lastLoc = null;
        List<TimeSeriesInfo> list = null;
        for (TimeSeriesInfo timeSeriesInfo : array) {
            loc = timeSeriesInfo.getTimeSeriesSet().getParameter();
            if (lastLoc != loc) {
                lastLoc = loc;

                list = map.get(loc);
                if (list == null) {
                    list = new ArrayList<TimeSeriesInfo>();
                    map.put(loc, list);
                }
            }

            assert list != null;
            list.add(timeSeriesInfo);
        }

        // Convert to parameter TimeSeriesInfo array map
        perParameterMap = new HashMap<>(MathUtils.ceil(map.size() / 0.75));

        final Set<Map.Entry<Parameter,List<TimeSeriesInfo>>> entries = map.entrySet();
        for (Map.Entry<Parameter, List<TimeSeriesInfo>> entry : entries) {
            final List<TimeSeriesInfo> infoList = entry.getValue();
            final TimeSeriesInfo[] array = infoList.toArray(new TimeSeriesInfo[infoList.size()]);
            perParameterMap.put(entry.getKey(), array);
        }
        this.perParameterMap = perParameterMap;
        return this.perParameterMap.get(parameter);
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    /**
     * The module instance of the sets of all infos when they share one, else null (as the
     * headers' getCommonModuleInstanceDescriptor).
     */
    public ModuleInstanceDescriptor getCommonModuleInstanceDescriptor() {
        // Descriptors are compared with equals. For infos with module instances A, A and B, the
        // loop returns null at the third info; an empty set also gives null.
        if (array.length == 0) return null;
        final ModuleInstanceDescriptor moduleInstanceDescriptor = array[0].getTimeSeriesSet().getModuleInstanceDescriptor();
        for (int i = 1; i < array.length; i++)
            if (!moduleInstanceDescriptor.equals(array[i].getTimeSeriesSet().getModuleInstanceDescriptor()))
                return null;
        return moduleInstanceDescriptor;
    }

    public int getVersion() {
        return version;
    }

    public void incrementVersion() {
        version++;
    }
}
