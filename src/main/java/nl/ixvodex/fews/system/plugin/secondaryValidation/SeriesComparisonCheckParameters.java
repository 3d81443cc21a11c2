/*
 * Holds the inputs of one series comparison check: the output flag, whether flags get updated, the
 * validating variable ids, time series keyed by variable and by variable and location, the full
 * time axis, two location id lists, and a set of time series groups. Everything is set once in the
 * constructor and then only read through getters. Arrays and maps are kept by reference; only the
 * group set is wrapped as a read-only view.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

final class SeriesComparisonCheckParameters {
    private final int outputFlag;
    private final boolean updateFlags;
    /**
     * Outer key is the variable id, inner key the location id, as getTimeSeriesArray reads it.
     */
    private final Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap;
    private final Map<String, TimeSeriesArrays> variableMap;
    private final String[] validatingVariableIds;
    private final long[] allTimes;
    private final String[] locationIds1;
    private final String[] locationIds2;
    private final Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet;

    public int getOutputFlag() {
        return outputFlag;
    }

    public boolean updateFlags() {
        return updateFlags;
    }

    public Map<String, Map<String, TimeSeriesArray>> getVariableLocationTimeSeriesArrayMap() {
        return variableLocationTimeSeriesArrayMap;
    }

    /**
     * Looks up the variable first, then the location; returns null when either key is absent, so
     * callers must check for null.
     */
    public TimeSeriesArray getTimeSeriesArray(String variableId, String locationId) {
        final Map<String, TimeSeriesArray> map = variableLocationTimeSeriesArrayMap.get(variableId);
        if (map == null)
            return null;
        else
            return map.get(locationId);
    }

    public String[] getValidatingVariableIds() {
        return validatingVariableIds;
    }

    public Map<String, TimeSeriesArrays> getVariableMap() {
        return variableMap;
    }

    public long[] getAllTimes() {
        return allTimes;
    }

    public String[] getLocationsIds1() {
        return locationIds1;
    }

    public String[] getLocationsIds2() {
        return locationIds2;
    }

    public Set<TimeSeriesGroup> getTimeSeriesGroupLastUpdateSet() {
        return timeSeriesGroupsLastUpdateSet;
    }

    /**
     * outputMode is not stored; it only decides updateFlags.
     */
    public SeriesComparisonCheckParameters(int outputFlag,
                                           int outputMode,
                                           String[] validatingVariableIds,
                                           Map<String, TimeSeriesArrays> variableMap,
                                           Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap,
                                           long[] allTimes,
                                           String[] locationIds1,
                                           String[] locationIds2,
                                           Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) {
        this.outputFlag = outputFlag;
        // output mode 1 means that flags are updated
        updateFlags = (outputMode == 1);

        this.validatingVariableIds = validatingVariableIds;
        this.variableMap = variableMap;
        this.variableLocationTimeSeriesArrayMap = variableLocationTimeSeriesArrayMap;

        this.allTimes = allTimes;
        this.locationIds1 = locationIds1;
        this.locationIds2 = locationIds2;

        // The view throws NullPointerException for a null set, and changes made later to the
        // passed set still show through it.
        this.timeSeriesGroupsLastUpdateSet = Collections.unmodifiableSet(timeSeriesGroupsLastUpdateSet);

    }

}
