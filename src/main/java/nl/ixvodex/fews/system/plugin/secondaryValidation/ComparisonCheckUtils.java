/*
 * Static helpers for comparison checks. They index each variable's series by location while
 * limiting how many distinct location sets the variables may use. They also check that a variable
 * map is not empty, find a time index within half a second of a target time, and merge the series
 * of several groups, keeping the first of any repeated header. Two overloads write the series of
 * updated variables back through the variable storage, split by whether the series' time series
 * group is in a given set. Any problem is reported as a WorkflowPluginException that names the
 * check or variable.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class ComparisonCheckUtils {
    private static final long CLOSEST_TIMESTEP_TOLERANCE_MILLIS = 500L;

    /**
     * Adds the array's location to set and files the array under variable s and its location in
     * map. The n value is only the capacity of a new inner map, and s2 names the check in error
     * messages. One variable cannot hold two arrays at the same location.
     */
    private static void hashLocationTimeSeriesArray(final TimeSeriesArray<TimeSeriesHeader> timeSeriesArray, final Set<String> set, final Map<String, Map<String, TimeSeriesArray>> map, final String s, final int n, final String s2) throws WorkflowPluginException {
        final String getLocationId = timeSeriesArray.getHeader().getLocationId();
        set.add(getLocationId);
        Map<String, TimeSeriesArray> map2 = map.get(s);
        if (map2 == null) {
            map2 = new HashMap<>(n);
            map.put(s, map2);
        }
        if (map2.containsKey(getLocationId)) {
            throw new WorkflowPluginException("Duplicate location '" + getLocationId + "' at variable '" + s + " in " + s2);
        }
        map2.put(getLocationId, timeSeriesArray);
    }

    /**
     * Fills map2 with variable to location to array. set receives the first location set seen and
     * set2 the second distinct one. Sets that are non-empty on entry count as already seen. A
     * third distinct location set is an error. For example, A at {L1,L2}, B at {L1,L2} and C at
     * {L3} give set {L1,L2} and set2 {L3}; adding D at {L4} would throw.
     */
    public static void hashVariablesLocationTimeSeriesArrays(final Map<String, TimeSeriesArrays> map, final Map<String, Map<String, TimeSeriesArray>> map2, final Set<String> set, final Set<String> set2, final String s) throws WorkflowPluginException {
        for (final Map.Entry<String, TimeSeriesArrays> entry : map.entrySet()) {
            final String s2 = entry.getKey();
            final TimeSeriesArrays<TimeSeriesHeader> value = entry.getValue();
            final Set<String> set3 = new HashSet<String>();
            for (int size = value.size(), i = 0; i < size; ++i) {
                final TimeSeriesArray<TimeSeriesHeader> timeSeriesArray = value.get(i);
                hashLocationTimeSeriesArray(timeSeriesArray, set3, map2, s2, size, s);
            }
            // Each variable must have at least one series, since an empty location set cannot be
            // compared.
            if (set3.isEmpty()) {
                throw new WorkflowPluginException("Variable '" + s2 + "' has no locations in " + s);
            }
            if (set.isEmpty()) {
                set.addAll(set3);
            }
            else {
                if (set.equals(set3)) {
                    continue;
                }
                if (set2.isEmpty()) {
                    set2.addAll(set3);
                }
                else {
                    if (set2.equals(set3)) {
                        continue;
                    }
                    throw new WorkflowPluginException("Too many different locations at '" + s2 + "' in " + s);
                }
            }
        }
        // Both sets can be empty only when map has no entries and the caller passed empty sets.
        if (set.isEmpty() && set2.isEmpty()) {
            throw new WorkflowPluginException("No locations in " + s);
        }
        // At most one of the two sets may hold several locations; the other must have a single
        // location to compare against them, so {L1,L2} against {L3,L4} fails.
        if (set.size() > 1 && set2.size() > 1) {
            throw new WorkflowPluginException("Cannot compare different location sets in " + s);
        }
    }

    /**
     * Throws if the map has no entries or any variable has no series; a variable that passes has
     * at least one array.
     */
    public static void validateVariableMap(final Map<String, TimeSeriesArrays> map, final String s) throws WorkflowPluginException {
        final Iterator<Map.Entry<String, TimeSeriesArrays>> iterator = map.entrySet().iterator();
        if (!iterator.hasNext()) {
            throw new WorkflowPluginException("No variables available in " + s);
        }
        while (iterator.hasNext()) {
            final Map.Entry<String, TimeSeriesArrays> entry = iterator.next();
            if (entry.getValue().isEmpty()) {
                throw new WorkflowPluginException("Empty variable found for '" + entry.getKey() + "' in " + s);
            }
        }
    }

    /**
     * Takes the closest time step and accepts it only if it is strictly less than 500 ms away. For
     * example, a target of 10:00:00.000 matches a step at 10:00:00.400 but not one at
     * 10:00:00.500, which gives -1.
     */
    public static int getClosestTimeIndexWithinTolerance(final TimeSeriesArray timeSeriesArray, final long n) {
        final int n2 = timeSeriesArray.closestIndexOfTime(n);
        if (n2 != -1 && Math.abs(n - timeSeriesArray.getTime(n2)) < 500L) {
            return n2;
        }
        return -1;
    }

    public static long[] getAllTimes(final TimeSeriesArrays[] array) {
        // Works on the merged series, so a series that appears in several groups adds its times
        // only once.
        return getTimeSeriesArrays(array).toAllTimesArray();
    }

    public static Locations getLocations(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        return FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays).getLocations();
    }

    /**
     * Goes through the groups in order and keeps the first array for each header, so later
     * duplicates are dropped. Every header must be a FewsTimeSeriesHeader, or the cast fails.
     */
    private static TimeSeriesArrays getTimeSeriesArrays(final TimeSeriesArrays[] array) {
        final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, array.length);
        final TimeSeriesKeys set = new TimeSeriesKeys();
        for (int length = array.length, i = 0; i < length; ++i) {
            for (int size = array[i].size(), j = 0; j < size; ++j) {
                final TimeSeriesArray element = array[i].get(j);
                if (set.add((FewsTimeSeriesHeader)element.getHeader())) {
                    timeSeriesArrays.add(element);
                }
            }
        }
        return timeSeriesArrays;
    }

    public static TimeSeriesArrays getTimeSeriesArrays(final Collection<TimeSeriesArrays> collection) {
        // The merge order, and so which duplicate is kept, follows the collection's iteration
        // order.
        return getTimeSeriesArrays(collection.toArray(new TimeSeriesArrays[collection.size()]));
    }

    /**
     * For each variable whose id the check output lists as updated, it gathers that variable's
     * arrays. Each array is filed in list3 if its time series group is in set, and in list2
     * otherwise. Each non-empty list is written in a separate storage call, and a data store
     * failure is wrapped with the check id.
     */
    public static void writeUpdatedTimeSeries(final SecondaryValidationLoggerInfo secondaryValidationLoggerInfo, final SecondaryValidationVariableStorage secondaryValidationVariableStorage, final Set<TimeSeriesGroup> set, final Map<String, TimeSeriesArrays> map, final ComparisonCheckOutput comparisonCheckOutput) throws Exception {
        final String[] getUpdatedVariableIds = comparisonCheckOutput.getUpdatedVariableIds();
        final ArrayList<TimeSeriesArray<TimeSeriesHeader>> list = new ArrayList<TimeSeriesArray<TimeSeriesHeader>>();
        final ArrayList<TimeSeriesArray<TimeSeriesHeader>> list2 = new ArrayList<TimeSeriesArray<TimeSeriesHeader>>();
        final ArrayList<TimeSeriesArray<TimeSeriesHeader>> list3 = new ArrayList<TimeSeriesArray<TimeSeriesHeader>>();
        for (final Map.Entry<String, TimeSeriesArrays> entry : map.entrySet()) {
            if (StringArrayUtils.contains(getUpdatedVariableIds, entry.getKey())) {
                try {
                    final TimeSeriesArrays<TimeSeriesHeader> value = entry.getValue();
                    for (int size = value.size(), i = 0; i < size; ++i) {
                        final TimeSeriesArray<TimeSeriesHeader> timeSeriesArray = value.get(i);
                        // list records every array already filed, so an array shared by two
                        // variables is filed only once.
                        if (!list.contains(timeSeriesArray)) {
                            list.add(timeSeriesArray);
                            if (set.contains(((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getTimeSeriesGroup())) {
                                list3.add(timeSeriesArray);
                            }
                            else {
                                list2.add(timeSeriesArray);
                            }
                        }
                    }
                    if (!list2.isEmpty()) {
                        secondaryValidationVariableStorage.writeTimeSeriesArrays(new TimeSeriesArrays(list2.toArray((TimeSeriesArray<TimeSeriesHeader>[])new TimeSeriesArray[list2.size()])));
                    }
                    if (!list3.isEmpty()) {
                        secondaryValidationVariableStorage.writeTimeSeriesArrays(new TimeSeriesArrays(list3.toArray((TimeSeriesArray<TimeSeriesHeader>[])new TimeSeriesArray[list3.size()])));
                    }
                }
                catch (final DataStoreException cause) {
                    throw new WorkflowPluginException("Error while writing time series array to data store: " + secondaryValidationLoggerInfo.getId(), cause);
                }
            }
        }
    }

    /**
     * Same as the other overload, but only arrays whose header location equals s are gathered, so
     * a per-location check writes back just that location's series.
     */
    public static void writeUpdatedTimeSeries(final SecondaryValidationLoggerInfo secondaryValidationLoggerInfo, final SecondaryValidationVariableStorage secondaryValidationVariableStorage, final Set<TimeSeriesGroup> set, final String s, final Map<String, TimeSeriesArrays> map, final ComparisonCheckOutput comparisonCheckOutput) throws Exception {
        final String[] getUpdatedVariableIds = comparisonCheckOutput.getUpdatedVariableIds();
        final ArrayList<TimeSeriesArray<TimeSeriesHeader>> list = new ArrayList<TimeSeriesArray<TimeSeriesHeader>>();
        final ArrayList<TimeSeriesArray<TimeSeriesHeader>> list2 = new ArrayList<TimeSeriesArray<TimeSeriesHeader>>();
        final ArrayList<TimeSeriesArray<TimeSeriesHeader>> list3 = new ArrayList<TimeSeriesArray<TimeSeriesHeader>>();
        for (final Map.Entry<String, TimeSeriesArrays> entry : map.entrySet()) {
            if (StringArrayUtils.contains(getUpdatedVariableIds, entry.getKey())) {
                try {
                    final TimeSeriesArrays<TimeSeriesHeader> value = entry.getValue();
                    for (int size = value.size(), i = 0; i < size; ++i) {
                        final TimeSeriesArray<TimeSeriesHeader> timeSeriesArray = value.get(i);
                        final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
                        if (fewsTimeSeriesHeader.getLocationId().equals(s) && !list.contains(timeSeriesArray)) {
                            list.add(timeSeriesArray);
                            if (set.contains(fewsTimeSeriesHeader.getTimeSeriesGroup())) {
                                list3.add(timeSeriesArray);
                            }
                            else {
                                list2.add(timeSeriesArray);
                            }
                        }
                    }
                    if (!list2.isEmpty()) {
                        secondaryValidationVariableStorage.writeTimeSeriesArrays(new TimeSeriesArrays(list2.toArray((TimeSeriesArray<TimeSeriesHeader>[])new TimeSeriesArray[list2.size()])));
                    }
                    if (!list3.isEmpty()) {
                        secondaryValidationVariableStorage.writeTimeSeriesArrays(new TimeSeriesArrays(list3.toArray((TimeSeriesArray<TimeSeriesHeader>[])new TimeSeriesArray[list3.size()])));
                    }
                }
                catch (final DataStoreException cause) {
                    throw new WorkflowPluginException("Error while writing time series array to data store: " + secondaryValidationLoggerInfo.getId(), cause);
                }
            }
        }
    }

    /**
     * The class has static members only and is not meant to be instantiated.
     */
    private ComparisonCheckUtils() {
    }
}
