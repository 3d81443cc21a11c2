/*
 * Holds, in final fields, the settings and data for one spatial homogeneity check. These are the
 * check name, the neighbour search settings (support point count, maximum search radius in meters,
 * distance power), the threshold criteria, the input and output series maps, the validating
 * variable ids, the arrays and their times, and the group sets. Arrays, maps and sets are stored
 * and returned as given, not copied, so the caller's later changes show through.
 * getValidatingVariableId links a time series back to its validating variable id through
 * groupsMap.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

final class SpatialHomogeneityCheckParameters {
    private final String checkName;
    private final int supportPointCount;
    private final int maxSearchRadiusMeters;
    private final double distancePower;
    /**
     * Kept in the order given, which toString and getThresholdCriterion follow.
     */
    private final SpatialHomogeneityCheckThresholdCriterion[] thresholdCriteria;

    private final Map<String, TimeSeriesArrays> inputVariableMap;
    private final Map<String, TimeSeriesArrays> outputVariableMap;
    private final String[] validatingVariableIds;
    private final TimeSeriesArrays arrays;
    private final long[] allTimes;
    /**
     * Maps each validating variable id to the time series groups that belong to it. Only
     * getValidatingVariableId reads it.
     */
    private final Map<String, Set<TimeSeriesGroup>> groupsMap;
    private final Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet;


    /**
     * Lists the scalar settings and each criterion by index. It leaves out the maps, arrays and
     * time series data.
     */
    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder();
        s.append("checkName=");
        s.append(checkName);
        s.append(",supportPointCount=");
        s.append(supportPointCount);
        s.append(",maxSearchRadiusMeters=");
        s.append(maxSearchRadiusMeters);
        s.append(",distancePower=");
        s.append(distancePower);
        for (int i = 0; i < thresholdCriteria.length; i++) {
            s.append(",thresholdCriteria[");
            s.append(i);
            s.append("]=");
            s.append(thresholdCriteria[i]);
        }
        return s.toString();
    }

    public String getCheckName() {
        return checkName;
    }

    public int getSupportPointCount() {
        return supportPointCount;
    }

    public int getMaxSearchRadiusMeters() {
        return maxSearchRadiusMeters;
    }

    public double getDistancePower() {
        return distancePower;
    }

    public int getThresholdCriterionCount() {
        return thresholdCriteria.length;
    }

    /**
     * Valid indexes run from 0 to getThresholdCriterionCount() - 1. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public SpatialHomogeneityCheckThresholdCriterion getThresholdCriterion(final int index) {
        return thresholdCriteria[index];
    }

    public Map<String, TimeSeriesArrays> getInputVariableMap() {
        return inputVariableMap;
    }

    public Map<String, TimeSeriesArrays> getOutputVariableMap() {
        return outputVariableMap;
    }

    /**
     * Returns the stored array itself, so writes to it change these parameters.
     */
    public String[] getValidatingVariableIdsStrings() {
        return validatingVariableIds;
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return arrays;
    }

    public long[] getAllTimes() {
        return allTimes;
    }

    public Set<TimeSeriesGroup> getTimeSeriesGroupsLastUpdateSet() {
        return timeSeriesGroupsLastUpdateSet;
    }

    /**
     * Scans the groupsMap entries and returns the first key whose set contains the array's group.
     * If a group sits in several sets, the key returned depends on the map's iteration order. The
     * header cast throws ClassCastException unless the header is a FewsTimeSeriesHeader.
     */
    public String getValidatingVariableId(final TimeSeriesArray timeSeriesArray) throws Exception {
        final TimeSeriesGroup timeSeriesGroup = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getTimeSeriesGroup();
        for (Iterator<Map.Entry<String, Set<TimeSeriesGroup>>> iterator = groupsMap.entrySet().iterator(); iterator.hasNext();) {
            final Map.Entry<String, Set<TimeSeriesGroup>> entry = iterator.next();
            if (entry.getValue().contains(timeSeriesGroup)) {
                return entry.getKey();
            }
        }
        // A group that belongs to no set is reported as a checked Exception rather than a null id.
        throw new Exception("TimeSeriesGroup not found");
    }

    /**
     * Stores every reference as given, with no null checks. A null thresholdCriteria fails only
     * later, in toString or getThresholdCriterionCount.
     */
    public SpatialHomogeneityCheckParameters(final String checkName,
                                             final int supportPointCount,
                                             final int maxSearchRadiusMeters,
                                             final double distancePower,
                                             final SpatialHomogeneityCheckThresholdCriterion[] thresholdCriteria,
                                             final Map<String, TimeSeriesArrays> inputVariableMap,
                                             final Map<String, TimeSeriesArrays> outputVariableMap,
                                             final String[] validatingVariableIds,
                                             final TimeSeriesArrays arrays,
                                             final long[] allTimes,
                                             final Map<String, Set<TimeSeriesGroup>> groupsMap,
                                             final Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) {
        this.checkName = checkName;
        this.supportPointCount = supportPointCount;
        this.maxSearchRadiusMeters = maxSearchRadiusMeters;
        this.distancePower = distancePower;
        this.thresholdCriteria = thresholdCriteria;
        this.inputVariableMap = inputVariableMap;
        this.outputVariableMap = outputVariableMap;
        this.validatingVariableIds = validatingVariableIds;
        this.arrays = arrays;
        this.allTimes = allTimes;
        this.groupsMap = groupsMap;
        this.timeSeriesGroupsLastUpdateSet = timeSeriesGroupsLastUpdateSet;
    }
}
