/*
 * Bundles the inputs of a flags comparison check so they can be passed around as one object: the
 * input and output variable maps, the validating variable ids, a lookup of arrays by variable and
 * then location, the full time axis, two location id lists and a set of time series groups. The
 * constructor stores every argument as given, except that the group set is wrapped read-only. The
 * output flag is the one mutable field and is changed only through setOutputFlag.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

final class FlagsComparisonCheckParameters {
    private final boolean updateFlags;
    private final Map<String, TimeSeriesArrays> inputVariableMap;
    private final Map<String, TimeSeriesArrays> outputVariableMap;
    private final Map<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap;
    private final String[] validatingVariableIds;
    private final Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet;

    private final long[] allTimes;
    private final String[] locationIds1, locationIds2;
    /**
     * Starts at -1 and keeps that value until setOutputFlag is called.
     */
    private byte outputFlag = -1;

    /**
     * Shows only the variable/location lookup, not the other fields.
     */
    public String toString() {
        return variableLocationTimeSeriesArrayMap.toString();
    }

    public boolean updateFlags() {
        return updateFlags;
    }

    public Map<String, Map<String, TimeSeriesArray>> getVariableLocationTimeSeriesArrayMap() {
        return variableLocationTimeSeriesArrayMap;
    }

    /**
     * Two-step lookup that returns null when either the variable id or the location id has no
     * entry.
     */
    public TimeSeriesArray getTimeSeriesArray(String variableId, String locationId) {
        Map<String, TimeSeriesArray> map = variableLocationTimeSeriesArrayMap.get(variableId);
        if (map == null) return null;
        return map.get(locationId);
    }

    public Map<String, TimeSeriesArrays> getInputVariableMap() {
        return inputVariableMap;
    }

    public Map<String, TimeSeriesArrays> getOutputVariableMap() {
        return outputVariableMap;
    }

    public String[] getValidatingVariableIds() {
        return validatingVariableIds;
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

    public byte getOutputFlag() {
        return outputFlag;
    }

    public void setOutputFlag(byte outputFlag) {
        this.outputFlag = outputFlag;
    }

    public Set<TimeSeriesGroup> getTimeSeriesGroupLastUpdateSet() {
        return timeSeriesGroupsLastUpdateSet;
    }

    public FlagsComparisonCheckParameters(int outputMode, Map<String, TimeSeriesArrays> inputVariableMap,
                                          Map<String, TimeSeriesArrays> outputVariableMap, String[] validatingVariableIds, HashMap<String, Map<String, TimeSeriesArray>> variableLocationTimeSeriesArrayMap, long[] allTimes, String[] locationIds1, String[] locationIds2, Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) {
        // Only an output mode of exactly 1 turns flag updating on; every other value leaves it
        // off.
        this.updateFlags                          = outputMode == 1;
        this.inputVariableMap                     = inputVariableMap;
        this.outputVariableMap                    = outputVariableMap;
        this.validatingVariableIds                = validatingVariableIds;
        this.variableLocationTimeSeriesArrayMap   = variableLocationTimeSeriesArrayMap;
        this.allTimes                             = allTimes;
        this.locationIds1                         = locationIds1;
        this.locationIds2                         = locationIds2;
        // A null argument becomes an empty set, so the getter never returns null, and callers of
        // the getter cannot add to or remove from the set.
        this.timeSeriesGroupsLastUpdateSet        = Collections.unmodifiableSet(timeSeriesGroupsLastUpdateSet != null? timeSeriesGroupsLastUpdateSet: new HashSet<>());
    }
}
