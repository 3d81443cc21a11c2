/*
 * Holds a list of time series descriptors in one array and answers queries for subsets by original
 * location, parameter, qualifier, display filters and task run selection. Lookups by a single
 * location, parameter or qualifier go through index maps keyed by that object's integer index;
 * each map is built on first use and kept for the life of the instance. Each of the three
 * multi-key subset queries remembers its last argument and result, and the derived location,
 * parameter and qualifier sets are also computed once. When every element is an
 * ExternalHistoricTimeSeriesInfo, arrays are allocated with that runtime component type so that
 * combine() can choose the specialised merge.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSetBuilder;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterSetBuilder;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierSetBuilder;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;

public class TimeSeriesInfos implements MemorySizeProvider, nl.ixvodex.fews.openapi.TimeSeriesInfos {
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesInfos.class);
    /**
     * Shared empty instance, compared by identity in several methods; while it is being
     * constructed the static field is still null, so its own last-subset fields start as null
     * rather than pointing to itself.
     */
    public static final TimeSeriesInfos NONE = new TimeSeriesInfos();

    /**
     * Wrapped directly, not copied, by the array constructor; sort() reorders it in place.
     */
    private final TimeSeriesInfo[] array;

    /**
     * Index maps from an index value to the infos that carry it; null until first used, and they
     * are never cleared afterwards.
     */
    private IntMap<TimeSeriesInfo[]> originalLocationMap = null;
    private IntMap<TimeSeriesInfo[]> parameterMap = null;
    private IntMap<TimeSeriesInfo[]> qualifierMap = null;

    /**
     * Single-entry caches for the three getSubSet(Locations/Parameters/Qualifiers) calls; the key
     * starts as the matching NONE set with NONE as its result, so asking for an equal empty set
     * returns NONE without scanning.
     */
    private TimeSeriesInfos lastOriginalLocationsSubset = TimeSeriesInfos.NONE;
    private Locations lastOriginalLocations = Locations.NONE;
    private TimeSeriesInfos lastParametersSubset = TimeSeriesInfos.NONE;
    private Parameters lastParameters = Parameters.NONE;
    private TimeSeriesInfos lastQualifiersSubSet = TimeSeriesInfos.NONE;
    private Qualifiers lastQualifiers = Qualifiers.NONE;
    /**
     * Derived sets, filled on first call of the matching getter and returned as they are after
     * that.
     */
    private Locations locations = null;
    private Parameters parameters = null;
    private Qualifiers qualifiers = null;

    private TimeSeriesInfos() {
        array = TimeSeriesInfo.EMPTY_ARRAY;
    }

    public TimeSeriesInfos(final TimeSeriesInfo[] timeSeriesInfos) {
        if (timeSeriesInfos == null)
            throw new NullPointerException("argument timeSeriesInfos");
        array = timeSeriesInfos;
    }

    /**
     * Concatenates the arrays of the given instances in order, for example sizes 2 and 3 give a
     * new array of 5. The result always has component type TimeSeriesInfo, whatever the parts
     * held.
     */
    public TimeSeriesInfos(final TimeSeriesInfos[] timeSeriesInfos) {
        if (timeSeriesInfos == null)
            throw new NullPointerException("argument timeSeriesInfos");

        int size = 0;
        for (TimeSeriesInfos seriesInfos : timeSeriesInfos)
            size += seriesInfos.array.length;

        array = new TimeSeriesInfo[size];

        int j = 0;
        for (TimeSeriesInfos seriesInfos : timeSeriesInfos) {
            TimeSeriesInfo[] infos = seriesInfos.array;
            ObjectArrayUtils.arraycopy(infos, 0, array, j, infos.length);
            j += infos.length;
        }
    }

    /**
     * Same concatenation for raw arrays, but the component type is ExternalHistoricTimeSeriesInfo
     * when every non-empty sub-array already has that runtime type; empty sub-arrays do not affect
     * the choice.
     */
    public TimeSeriesInfos(final TimeSeriesInfo[][] timeSeriesInfos) {
        if (timeSeriesInfos == null)
            throw new NullPointerException("argument timeSeriesInfos");

        int size = ObjectArrayUtils.countElements(timeSeriesInfos);
        array = isOnlyExternalHistorical(timeSeriesInfos) ? new ExternalHistoricTimeSeriesInfo[size] : new TimeSeriesInfo[size];

        int j = 0;
        for (TimeSeriesInfo[] infos : timeSeriesInfos) {
            ObjectArrayUtils.arraycopy(infos, 0, array, j, infos.length);
            j += infos.length;
        }
    }

    public TimeSeriesInfo get(final int index) {
        return array[index];
    }

    /**
     * Reorders the wrapped array in place, so any other holder of the same array sees the new
     * order; index maps built after this call list their infos in the new order.
     */
    public void sort(final Comparator<TimeSeriesInfo> comparator) {
        Arrays.sort(array, comparator);
    }

    /**
     * Returns the infos whose original location is in the given set, concatenated location by
     * location in the order of the set.
     */
    public TimeSeriesInfos getSubSet(final Locations originalLocations) {
        if (this == NONE)
            return NONE;

        // Cache hit on an equal argument returns the same instance as before, not a new copy.
        if (originalLocations.equals(lastOriginalLocations))
            return lastOriginalLocationsSubset;

        // The single-location path does not touch the cache, so the previously stored
        // multi-location result stays in place.
        if (originalLocations.size() == 1)
            return toInfos(getArray((Location) originalLocations.get(0)));

        TimeSeriesInfo[][] arrays = new TimeSeriesInfo[originalLocations.size()][];
        for (int i = 0, n = originalLocations.size(); i < n; i++)
            arrays[i] = getArray((Location) originalLocations.get(i));

        int size = ObjectArrayUtils.countElements(arrays);
        // Keeps the specialised array type when every per-location array has it, which preserves
        // combine() behaviour on the subset.
        TimeSeriesInfo[] array = isOnlyExternalHistorical(arrays) ? new ExternalHistoricTimeSeriesInfo[size] : new TimeSeriesInfo[size];
        ObjectArrayUtils.arraycopy(arrays, array);

        TimeSeriesInfos res = new TimeSeriesInfos(array);
        lastOriginalLocations = originalLocations;
        lastOriginalLocationsSubset = res;
        return res;
    }

    /**
     * Parameter counterpart of the location subset: concatenates the per-parameter arrays in the
     * order of the set and caches the result against an equal argument.
     */
    public TimeSeriesInfos getSubSet(final Parameters parameters) {
        if (this == NONE)
            return NONE;

        if (parameters.equals(lastParameters))
            return lastParametersSubset;

        if (parameters.size() == 1)
            return toInfos(getArray((Parameter) parameters.get(0)));

        TimeSeriesInfo[][] arrays = new TimeSeriesInfo[parameters.size()][];
        for (int i = 0, n = parameters.size(); i < n; i++)
            arrays[i] = getArray((Parameter) parameters.get(i));

        int size = ObjectArrayUtils.countElements(arrays);
        TimeSeriesInfo[] array = isOnlyExternalHistorical(arrays) ? new ExternalHistoricTimeSeriesInfo[size] : new TimeSeriesInfo[size];
        ObjectArrayUtils.arraycopy(arrays, array);

        TimeSeriesInfos res = new TimeSeriesInfos(array);
        lastParameters = parameters;
        lastParametersSubset = res;
        return res;
    }

    /**
     * Each info can carry several qualifiers and so appear in several per-qualifier arrays, so
     * this variant deduplicates with marks kept on the info objects and additionally requires the
     * info's qualifier set to pass QualifierUtils.includes for the grouped form of the requested
     * qualifiers.
     */
    public TimeSeriesInfos getSubSet(final Qualifiers qualifiers) {
        if (this == NONE)
            return NONE;

        if (qualifiers.equals(lastQualifiers))
            return lastQualifiersSubSet;

        if (qualifiers.size() == 1)
            return toInfos(getArray((Qualifier) qualifiers.get(0)));

        TimeSeriesInfo[][] arrays = new TimeSeriesInfo[qualifiers.size()][];
        for (int i = 0, n = qualifiers.size(); i < n; i++)
            arrays[i] = getArray((Qualifier) qualifiers.get(i));

        // Marks stay on the info objects between calls, so they are reset first on every
        // candidate; otherwise flags left over from an earlier query would skip or include infos
        // wrongly.
        clearMarks(arrays);

        final Qualifiers[] groupedQualifiers = QualifierUtils.getGroupedQualifiers(qualifiers);
        final int evaluatedFlag = 1;
        final int includeFlag = 2;

        int count = 0;
        boolean containsOnlyExternalHistorical = true;
        for (TimeSeriesInfo[] array : arrays) {
            for (TimeSeriesInfo timeSeriesInfo : array) {
                // The code relies on mark returning true only the first time the flag is set, so
                // an info listed under qualifiers A and B is tested once and counted once.
                boolean successful = timeSeriesInfo.mark(evaluatedFlag);
                if (successful && QualifierUtils.includes(timeSeriesInfo.getTimeSeriesSet().getQualifierSet(), groupedQualifiers)) {
                    timeSeriesInfo.mark(includeFlag);
                    // Any included info of another class forces a plain TimeSeriesInfo[] result.
                    if (timeSeriesInfo.getClass() != ExternalHistoricTimeSeriesInfo.class) containsOnlyExternalHistorical = false;
                    count++;
                }
            }
        }
        // An empty result returns NONE without updating the cache.
        if (count == 0)
            return NONE;

        TimeSeriesInfo[] array = containsOnlyExternalHistorical ? new ExternalHistoricTimeSeriesInfo[count] : new TimeSeriesInfo[count];
        final int addedFlag = 4;

        int i = 0;
        for (TimeSeriesInfo[] subArray : arrays)
            for (TimeSeriesInfo timeSeriesInfo : subArray) {
                if (timeSeriesInfo.isMarked(includeFlag)) {
                    // A separate flag prevents the second occurrence of an included info from
                    // being written again, which keeps the fill exactly equal to count.
                    boolean successful = timeSeriesInfo.mark(addedFlag);
                    if (successful)
                        array[i++] = timeSeriesInfo;
                }
            }

        TimeSeriesInfos res = new TimeSeriesInfos(array);
        lastQualifiers = qualifiers;
        lastQualifiersSubSet = res;
        return res;
    }

    private static void clearMarks(TimeSeriesInfo[][] arrays) {
        for (TimeSeriesInfo[] array : arrays)
            for (TimeSeriesInfo info : array)
                info.clearMark();
    }

    /**
     * Scans the full array twice with the same three conditions, first to count and then to fill
     * an exactly sized array; the result keeps the order of the wrapped array and is not cached.
     */
    public TimeSeriesInfos getSubSet(final Locations originalLocations,
                                     final Parameters parameters,
                                     final Qualifiers qualifiers) {
        if (this == NONE)
            return NONE;

        final Qualifiers[] groupedQualifiers = QualifierUtils.getGroupedQualifiers(qualifiers);

        int count = 0;
        for (TimeSeriesInfo timeSeriesInfo : array)
            if (originalLocations.contains(timeSeriesInfo.getOriginalLocation())
                    && parameters.contains(timeSeriesInfo.getTimeSeriesSet().getParameter())
                    && QualifierUtils.includes(timeSeriesInfo.getTimeSeriesSet().getQualifierSet(), groupedQualifiers))
                count++;
        if (count == 0)
            return NONE;

        TimeSeriesInfo[] res = new TimeSeriesInfo[count];
        int i = 0;
        for (TimeSeriesInfo timeSeriesInfo : array)
            if (originalLocations.contains(timeSeriesInfo.getOriginalLocation())
                    && parameters.contains(timeSeriesInfo.getTimeSeriesSet().getParameter())
                    && QualifierUtils.includes(timeSeriesInfo.getTimeSeriesSet().getQualifierSet(), groupedQualifiers))
                res[i++] = timeSeriesInfo;
        return new TimeSeriesInfos(res);
    }

    /**
     * Collects, over the per-parameter arrays of the given parameters, the infos for which
     * contains(131072) is true, using a counting pass and then a filling pass.
     */
    public TimeSeriesInfos getDownloadRequired(final Parameters parameters) {
        int count = 0;
        for (int i = 0, n = parameters.size(); i < n; i++) {
            TimeSeriesInfo[] array = getArray((Parameter) parameters.get(i));
            if (array != null)
                for (TimeSeriesInfo info : array)
                    if (info.contains(131072))
                        count++;
        }
        if (count == 0)
            return NONE;

        TimeSeriesInfo[] res = new TimeSeriesInfo[count];
        int j = 0;
        for (int i = 0, n = parameters.size(); i < n; i++) {
            TimeSeriesInfo[] array = getArray((Parameter) parameters.get(i));
            if (array != null)
                for (TimeSeriesInfo info : array)
                    if (info.contains(131072))
                        res[j++] = info;
        }
        // Trims the array when fewer entries were written than were counted.
        if (res.length != j)
            return new TimeSeriesInfos((TimeSeriesInfo[]) ObjectArrayUtils.resize(res, j));
        return new TimeSeriesInfos(res);
    }

    /**
     * Returns the infos of the location followed by those of each of its child locations at all
     * levels, keeping the specialised array type through the array-of-arrays constructor.
     */
    public TimeSeriesInfos getSubSet(final Location originalLocation) {
        Locations childLocations = originalLocation.getAllLevelChildLocations();
        // Without children the index map's own array is wrapped directly, so sorting the returned
        // instance also reorders that map entry.
        if (childLocations == Locations.NONE)
            return toInfos(getArray(originalLocation));

        TimeSeriesInfo[][] arrays = new TimeSeriesInfo[1 + childLocations.size()][];
        arrays[0] = getArray(originalLocation);
        for (int i = 0; i < childLocations.size(); i++)
            arrays[i + 1] = getArray((Location) childLocations.get(i));

        return new TimeSeriesInfos(arrays);
    }

    public TimeSeriesInfos getSubSet(final Parameter parameter) {
        return toInfos(getArray(parameter));
    }

    /**
     * Builds the set of distinct original locations on the first call and returns the stored set
     * on later calls.
     */
    public Locations getOriginalLocations() {
        Locations res = locations;
        if (res != null)
            return res;

        LocationSetBuilder builder = new LocationSetBuilder();
        for (TimeSeriesInfo info : array)
            builder.add(info.getOriginalLocation());

        res = builder.build();
        locations = res;
        return res;
    }

    public Parameters getParameters() {
        Parameters res = parameters;
        if (res != null)
            return res;

        ParameterSetBuilder builder = new ParameterSetBuilder();
        for (TimeSeriesInfo info : array)
            builder.add(info.getTimeSeriesSet().getParameter());

        res = builder.build();
        parameters = res;
        return res;
    }

    public Qualifiers getQualifiers() {
        Qualifiers res = qualifiers;
        if (res != null)
            return res;

        // Collects every qualifier of every info's qualifier set into one set; infos without
        // qualifiers add nothing.
        QualifierSetBuilder builder = new QualifierSetBuilder();
        for (TimeSeriesInfo info : array) {
            QualifierSet qualifierSet = info.getTimeSeriesSet().getQualifierSet();
            for (int i = 0, n = qualifierSet.size(); i < n; i++)
                builder.add(qualifierSet.get(i));
        }

        res = builder.build();
        qualifiers = res;
        return res;
    }


    /**
     * Returns the infos of the qualifier followed by those of each of its child qualifiers at all
     * levels; an info carrying both a parent and a child qualifier appears twice here, because no
     * deduplication is done.
     */
    public TimeSeriesInfos getSubSet(Qualifier qualifier) {
        Qualifiers childQualifiers = qualifier.getAllLevelChildQualifiers();
        if (childQualifiers == Qualifiers.NONE)
            return toInfos(getArray(qualifier));

        TimeSeriesInfo[][] arrays = new TimeSeriesInfo[1 + childQualifiers.size()][];
        arrays[0] = getArray(qualifier);
        for (int i = 0; i < childQualifiers.size(); i++)
            arrays[i + 1] = getArray((Qualifier) childQualifiers.get(i));

        return new TimeSeriesInfos(arrays);
    }

    /**
     * The getArray helpers never return null, so a key that is absent yields an instance around
     * the empty array rather than NONE.
     */
    private static TimeSeriesInfos toInfos(TimeSeriesInfo[] array) {
        if (array == null)
            return NONE;

        return new TimeSeriesInfos(array);
    }

    /**
     * Keeps the infos visible under the filters for the period, in array order; no visible info
     * gives NONE.
     */
    public TimeSeriesInfos getSubSet(final Filters filters, Period locationVisibilityPeriod) {
        TimeSeriesInfo[] res = new TimeSeriesInfo[array.length];
        int j = 0;
        for (TimeSeriesInfo timeSeriesInfo : array)
            if (timeSeriesInfo.isVisible(filters, locationVisibilityPeriod))
                res[j++] = timeSeriesInfo;
        return asList(res, 0, j);
    }

    /**
     * Starts from 16 by 16 and widens each side separately, so icons of 20x12 and 12x24 give
     * 20x24.
     */
    public Dimension getLargestWarningIconSize() {
        int width = 16, height = 16;
        for (TimeSeriesInfo timeSeriesInfo : array) {
            ThresholdWarningLevel warningLevel = timeSeriesInfo.getMaxWarningLevel();
            if (warningLevel != ThresholdWarningLevel.NONE) {
                Icon warningIcon = warningLevel.getWarningIcon();
                if (warningIcon != null) {
                    height = Math.max(height, warningIcon.getIconHeight());
                    width = Math.max(width, warningIcon.getIconWidth());
                }
            }
        }
        return new Dimension(width, height);
    }

    /**
     * An empty selection returns this instance itself. Otherwise non-simulated series are always
     * kept, and a simulated one is kept when it is active or its task run descriptor is in the
     * selection.
     */
    public TimeSeriesInfos getSubSet(final TaskRunDescriptorSelection taskRunDescriptors) {
        if (taskRunDescriptors.isEmpty())
            return this;

        TimeSeriesInfo[] res = new TimeSeriesInfo[array.length];
        int i = 0;
        for (TimeSeriesInfo timeSeriesInfo : array) {
            TaskRunDescriptor descriptor = timeSeriesInfo.getModuleRunDescriptor().getTaskRunDescriptor();
            if (!timeSeriesInfo.getTimeSeriesSet().getTimeSeriesType().isSimulated())
                res[i++] = timeSeriesInfo;
            else
                if (timeSeriesInfo.isActive())
                    res[i++] = timeSeriesInfo;
            else if (taskRunDescriptors.contains(descriptor))
                res[i++] = timeSeriesInfo;
        }
        return asList(res, 0, i);
    }

    /**
     * The choice rests only on the runtime component type of the wrapped array, which is why the
     * constructors and subset methods take care to allocate ExternalHistoricTimeSeriesInfo[] where
     * they can.
     */
    public TimeSeriesInfo combine() {
        Class clz = ExternalHistoricTimeSeriesInfo[].class;
        if (array.getClass() == clz)
            return ExternalHistoricTimeSeriesInfo.combine((ExternalHistoricTimeSeriesInfo[]) array);
        else
            return TimeSeriesInfo.combine(array);
    }

    // implementation
    
    private TimeSeriesInfo[] getArray(Location originalLocation) {
        // An absent key gives the shared empty array, so callers can iterate without a null check.
        return ObjectUtils.defaultIfNull(getOriginalLocationMap().get(originalLocation.getIndex()), TimeSeriesInfo.EMPTY_ARRAY);
    }

    /**
     * Groups the infos by the index of their original location in one pass and keeps the result in
     * the field.
     */
    private IntMap<TimeSeriesInfo[]> getOriginalLocationMap() {
        IntMap<TimeSeriesInfo[]> res = originalLocationMap;
        if (res != null)
            return res;

        IntMap<ArrayList<TimeSeriesInfo>> map = new IntMap<ArrayList<TimeSeriesInfo>>();

        int lastKey = -1;
        ArrayList<TimeSeriesInfo> list = null;
        for (TimeSeriesInfo timeSeriesInfo : array) {
            int key = timeSeriesInfo.getOriginalLocation().getIndex();
            // Consecutive infos with the same key reuse the previous list without a map lookup;
            // for location indexes 3,3,3,5,3 only three lookups happen.
            list = getList(map, key, lastKey, list);
            list.add(timeSeriesInfo);
            lastKey = key;
        }

        res = toArrayMap(map);
        originalLocationMap = res;
        return res;
    }

    private TimeSeriesInfo[] getArray(Parameter parameter) {
        return ObjectUtils.defaultIfNull(getParameterMap().get(parameter.getIndex()), TimeSeriesInfo.EMPTY_ARRAY);
    }

    /**
     * Same grouping by parameter index.
     */
    private IntMap<TimeSeriesInfo[]> getParameterMap() {
        IntMap<TimeSeriesInfo[]> res = parameterMap;
        if (res != null)
            return res;

        IntMap<ArrayList<TimeSeriesInfo>> map = new IntMap<ArrayList<TimeSeriesInfo>>();

        int lastKey = -1;
        ArrayList<TimeSeriesInfo> list = null;
        for (TimeSeriesInfo timeSeriesInfo : array) {
            int key = timeSeriesInfo.getTimeSeriesSet().getParameter().getIndex();
            list = getList(map, key, lastKey, list);
            list.add(timeSeriesInfo);
            lastKey = key;
        }

        res = toArrayMap(map);
        parameterMap = res;
        return res;
    }

    private TimeSeriesInfo[] getArray(Qualifier qualifier) {
        return ObjectUtils.defaultIfNull(getQualifierMap().get(qualifier.getIndex()), TimeSeriesInfo.EMPTY_ARRAY);
    }

    /**
     * Same grouping by qualifier index, but an info is added once for every qualifier in its set,
     * and infos whose set is QualifierSet.NONE are never indexed, so no qualifier lookup returns
     * them.
     */
    private IntMap<TimeSeriesInfo[]> getQualifierMap() {
        IntMap<TimeSeriesInfo[]> res = qualifierMap;
        if (res != null)
            return res;

        IntMap<ArrayList<TimeSeriesInfo>> map = new IntMap<ArrayList<TimeSeriesInfo>>();

        int lastKey = -1;
        ArrayList<TimeSeriesInfo> list = null;
        for (TimeSeriesInfo timeSeriesInfo : array) {
            QualifierSet qualifierSet = timeSeriesInfo.getTimeSeriesSet().getQualifierSet();
            if (qualifierSet != QualifierSet.NONE) {
                for (int i = 0, n = qualifierSet.size(); i < n; i++) {
                    int key = qualifierSet.get(i).getIndex();
                    list = getList(map, key, lastKey, list);
                    list.add(timeSeriesInfo);
                    lastKey = key;
                }
            }
        }

        res = toArrayMap(map);
        qualifierMap = res;
        return res;
    }

    // local helper methods

    private static ArrayList<TimeSeriesInfo> getList(IntMap<ArrayList<TimeSeriesInfo>> map,
            int key, int lastKey, ArrayList<TimeSeriesInfo> lastList) {
        // Returns the list for the key, creating it and putting it into the map on first sight;
        // the last-key shortcut assumes the caller passes the list it received for lastKey.
        if (lastKey == key)
            return lastList;

        ArrayList<TimeSeriesInfo> res = map.get(key);
        if (res != null)
            return res;

        res = new ArrayList<TimeSeriesInfo>();
        map.put(key, res);
        return res;
    }

    private static IntMap<TimeSeriesInfo[]> toArrayMap(IntMap<ArrayList<TimeSeriesInfo>> map) {
        // Sizes the new map as the key count divided by 0.75 and rounded up; for example, 7 keys
        // give 10.
        IntMap<TimeSeriesInfo[]> res = new IntMap<TimeSeriesInfo[]>(MathUtils.ceil(map.size() / 0.75));
        for (IntMap.Entry<ArrayList<TimeSeriesInfo>> entry : (Set<IntMap.Entry<ArrayList<TimeSeriesInfo>>>) map.entrySet()) {
            ArrayList<TimeSeriesInfo> infoList = entry.getValue();
            // Each list holds at least one info, so the type check always has an element to look
            // at.
            TimeSeriesInfo[] array = infoList.toArray(isOnlyExternalHistorical(infoList)?new ExternalHistoricTimeSeriesInfo[infoList.size()]: new TimeSeriesInfo[infoList.size()]);
            res.put(entry.getKey(), array);
        }
        return res;
    }

    /**
     * True when every non-empty sub-array has the runtime type ExternalHistoricTimeSeriesInfo[];
     * an input of only empty arrays also gives true.
     */
    private static boolean isOnlyExternalHistorical(TimeSeriesInfo[][] array) {
        for (TimeSeriesInfo[] info : array) {
            if (info.length != 0) {
                Class<ExternalHistoricTimeSeriesInfo[]> cls = ExternalHistoricTimeSeriesInfo[].class;
                Class<? extends TimeSeriesInfo[]> clz = info.getClass();
                if (clz != cls)
                    return false;
            }
        }
        return true;
    }

    /**
     * Compares exact classes, so a subclass instance counts as not external historical.
     */
    private static boolean isOnlyExternalHistorical(ArrayList<TimeSeriesInfo> list) {
        for (int i = 0, n = list.size(); i < n; i++) {
            if (list.get(i).getClass() != ExternalHistoricTimeSeriesInfo.class)
                return false;
        }
        return true;
    }
    
    public int size() {
        return array.length;
    }
    
    public boolean isEmpty() {
        return array.length == 0;
    }

    /**
     * Each set is narrowed to the info's own location, synch level and ensemble member before
     * being added, so several infos of one configured set give separate entries unless the
     * narrowed sets are equal under the HashSet.
     */
    public TimeSeriesSets getTimeSeriesSets() {
        Set<TimeSeriesSet> res = new HashSet<TimeSeriesSet>();
        for (TimeSeriesInfo timeSeriesInfo : array) {
            TimeSeriesSet timeSeriesSet = timeSeriesInfo.getTimeSeriesSet();
            if (timeSeriesSet != null)
                res.add(timeSeriesSet
                        .createForOriginalLocations(timeSeriesInfo.getOriginalLocation().asList())
                        .createForSynchLevel(timeSeriesInfo.getSynchLevel())
                        .createForEnsembleSelection(timeSeriesInfo.getEnsembleMember().toSelection()));
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Adds each info's size and, for time series sets whose original locations are
     * RegionLocations, the set's size once per distinct object by identity, so a set shared by
     * many infos is counted once.
     */
    public long getMemorySize() {
        if (this == NONE)
            return 0;

        long res = getShallowMemorySize();
        IdentityHashMap identityHashMap = new IdentityHashMap();
        for (TimeSeriesInfo info : array) {
            res += info.getMemorySize();
            TimeSeriesSet timeSeriesSet = info.getTimeSeriesSet();
            if (timeSeriesSet.getOriginalLocations().getClass() == RegionLocations.class) {
                Object existing = identityHashMap.put(timeSeriesSet, timeSeriesSet);
                if (existing == null)
                    res += timeSeriesSet.getMemorySize();
            }
        }
        return res;
    }

    /**
     * Covers this object, the wrapped array, the built index maps with their arrays, and the
     * shallow size of the three cached subsets.
     */
    private long getShallowMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.getShallowSizeOf(array);

        if (originalLocationMap != null) {
            res += originalLocationMap.getShallowMemUsage();
            for (TimeSeriesInfo[] timeSeriesInfos : originalLocationMap.values())
                res += MemorySizeUtils.getShallowSizeOf(timeSeriesInfos);
        }
        if (parameterMap != null) {
            res += parameterMap.getShallowMemUsage();
            for (TimeSeriesInfo[] timeSeriesInfos : parameterMap.values())
                res += MemorySizeUtils.getShallowSizeOf(timeSeriesInfos);
        }
        if (qualifierMap != null) {
            res += qualifierMap.getShallowMemUsage();
            for (TimeSeriesInfo[] timeSeriesInfos : qualifierMap.values())
                res += MemorySizeUtils.getShallowSizeOf(timeSeriesInfos);
        }

        // For NONE these fields are null, as described at the field declaration; for other
        // instances a fresh cache still points at NONE, whose own recursion stops there.
        if (lastOriginalLocationsSubset != null)
            res += lastOriginalLocationsSubset.getShallowMemorySize();
        if (lastParametersSubset != null)
            res += lastParametersSubset.getShallowMemorySize();
        if (lastQualifiersSubSet != null)
            res += lastQualifiersSubSet.getShallowMemorySize();
        return res;
    }

    public String toString() {
        if (this == NONE)
            return "NONE";
        return "size=" + array.length;
    }

    public boolean containsAny(Set<TimeSeriesGroup> set) {
        for (TimeSeriesInfo info : array)
            if (set.contains(info.getTimeSeriesGroup()))
                return true;
        return false;
    }

    /**
     * An empty range gives NONE, and a full range starting at 0 reuses the array without copying.
     * Otherwise the first length elements are copied into a new TimeSeriesInfo[]; the start of the
     * copy is index 0, not pos.
     */
    public static TimeSeriesInfos asList(TimeSeriesInfo[] array, int pos, int length) {
        if (length == 0)
            return TimeSeriesInfos.NONE;
        if (pos == 0 && array.length == length)
            return new TimeSeriesInfos(array);
        return new TimeSeriesInfos(ObjectArrayUtils.copyOfRange(array, 0, length, new TimeSeriesInfo[length]));
    }

    /**
     * Linear scan for the first info whose appliesTo accepts the header; -1 when none does.
     */
    public int indexOf(final FewsTimeSeriesHeader header) {
        TimeSeriesInfo[] array = this.array;
        for (int i = 0; i < array.length; i++)
            if (array[i].appliesTo(header))
                return i;
        return -1;
    }

    /**
     * Same first-match scan using appliesTo against another info rather than an equality test.
     */
    public int indexOf(final TimeSeriesInfo timeSeriesInfo) {
        TimeSeriesInfo[] array = this.array;
        for (int i = 0; i < array.length; i++)
            if (array[i].appliesTo(timeSeriesInfo))
                return i;
        return -1;
    }
}
