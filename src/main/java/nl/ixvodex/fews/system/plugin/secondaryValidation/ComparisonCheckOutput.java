/*
 * Collects what a comparison check did while it flagged values: the earliest and latest flagged
 * times, the number of log registrations, the distinct arrays it changed, the ids of the changed
 * variables, and the input arrays and ids from the latest registration. registerLog is the only
 * method that adds data; clear resets the counter and both collections but keeps the times and the
 * input references.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class ComparisonCheckOutput {
    private final Set<String> updatedVariableIdSet;
    /**
     * A LinkedHashSet, so each changed array appears once, in the order it was first registered.
     */
    private final Set<TimeSeriesArray> updatedTimeSeriesArrays;
    private long start;
    private long end;
    private TimeSeriesArrays inputArrays;
    private String[] inputVariableIds;
    private int logCounter;

    public ComparisonCheckOutput() {
        this.updatedVariableIdSet = new HashSet<String>();
        this.updatedTimeSeriesArrays = new LinkedHashSet<TimeSeriesArray>();
        // The extreme starting values make the first registerLog set both start and end to its
        // time; until then, start is greater than end.
        this.start = Long.MAX_VALUE;
        this.end = Long.MIN_VALUE;
        this.inputArrays = null;
        this.inputVariableIds = null;
        this.logCounter = 0;
    }

    @Override
    public String toString() {
        return "start=" + DateUtils.toString(this.start) + ", end=" + DateUtils.toString(this.end) + ", updatedVariableIdSet=" + this.updatedVariableIdSet + ", logCounter=" + this.logCounter;
    }

    /**
     * start, end and the input references are kept, so the period keeps growing across clear
     * calls.
     */
    public void clear() {
        this.logCounter = 0;
        this.updatedTimeSeriesArrays.clear();
        this.updatedVariableIdSet.clear();
    }

    public int getLogCounter() {
        return this.logCounter;
    }

    public long getStart() {
        return this.start;
    }

    public long getEnd() {
        return this.end;
    }

    /**
     * Each call widens the period to include time n; for example, registering 300 and then 100
     * gives start 100 and end 300. The input arrays and ids are replaced on each call, so the last
     * call wins.
     */
    public void registerLog(final long n, final TimeSeriesArray timeSeriesArray, final String s, final TimeSeriesArrays inputArrays, final String[] array) {
        this.start = Math.min(n, this.start);
        this.end = Math.max(n, this.end);
        this.inputArrays = inputArrays;
        this.inputVariableIds = ObjectUtils.unsafe(array);
        ++this.logCounter;
        this.updatedTimeSeriesArrays.add(timeSeriesArray);
        // A null variable id still counts as a log and still records the array.
        if (s != null) {
            this.updatedVariableIdSet.add(s);
        }
    }

    public String[] getUpdatedVariableIds() {
        // Built from a HashSet, so the order of the ids is not defined.
        return Clasz.strings.newArrayFrom(this.updatedVariableIdSet);
    }

    public TimeSeriesArray[] getUpdatedTimeSeriesArrays() {
        return TimeSeriesArray.clasz.newArrayFrom(this.updatedTimeSeriesArrays);
    }

    public TimeSeriesArrays getInputVariableTimeSeriesArrays() {
        return this.inputArrays;
    }

    public String[] getInputVariableIds() {
        return ObjectUtils.unsafe(this.inputVariableIds);
    }
}
