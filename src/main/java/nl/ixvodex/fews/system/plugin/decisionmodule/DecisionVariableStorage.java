/*
 * Maps configured decision variable ids to time series sets and reads and writes their series
 * through one time series view bound to the task run, module instance and ensemble. The
 * constructor turns each variable definition into a TimeSeriesSet and rejects a repeated id, so
 * each id maps to exactly one set. Reads by id go through getTimeSeriesSet, which throws for
 * unknown ids, and then through the view. makeArrayWithConstantValue and
 * makeArrayWithNonConstantValue build decision series over an evaluation period from the stored
 * series. They return the result without writing it, so a caller must pass it to write to store
 * it.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule;

import java.util.HashMap;
import java.util.Set;

import nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DecisionVariableStorage
{
    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;
    /**
     * Created once in the constructor; every read and write in this class goes through it.
     */
    private final TimeSeriesView timeSeriesView;
    /**
     * Variable id to its time series set; filled only in the constructor.
     */
    private final HashMap<String, TimeSeriesSet> globalTimeSeriesSetsHashMap = new HashMap<>();

    /**
     * Used only to raise the error for a null or empty id list in readTimeSeriesArrays.
     */
    private ConfigFile configFile;

    public DecisionVariableStorage(final DecisionVariableDefinitionComplexType[] variableDefinitionComplexTypes,
                                   final DataStore dataStore,
                                   final TaskRunDescriptor taskRunDescriptor,
                                   final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                   final Ensemble ensemble,
                                   final ConfigFile configFile) throws Exception {

        this.configFile = configFile;

        if (variableDefinitionComplexTypes == null)
            throw new IllegalArgumentException("DecisionValidationVariableStorage: variableDefinitionComplexTypes is null.");

        if (dataStore == null)
            throw new IllegalArgumentException("DecisionValidationVariableStorage: dataStore is null.");

        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("DecisionValidationVariableStorage: taskRunDescriptor is null.");

        if (moduleInstanceDescriptor == null)
            throw new IllegalArgumentException("DecisionValidationVariableStorage: moduleInstanceDescriptor is null.");

        if (ensemble == null)
            throw new IllegalArgumentException("DecisionValidationVariableStorage: ensemble is null.");

        this.dataStore = dataStore;

        timeSeriesView = this.dataStore.createTimeSeriesView(taskRunDescriptor,
                moduleInstanceDescriptor,
                ensemble);

        // Example: definitions with ids a, b, a build sets for a and b, then stop with a
        // WorkflowPluginException at the second a.
        for (int index = 0; index < variableDefinitionComplexTypes.length; ++index) {
            DecisionVariableDefinitionComplexType variableDefinitionComplexType = variableDefinitionComplexTypes[index];
            String variableId = variableDefinitionComplexType.getVariableId();

            if (globalTimeSeriesSetsHashMap.containsKey(variableId)) {
                throw new WorkflowPluginException("Invalid configuration: multiple time series defined with id '" +
                        variableId + "' " +
                        "in DecisionModule config '" + moduleInstanceDescriptor.getName() + "'.");
            } else {
                // Each set is resolved against the task run's region config and the workflow's
                // time step time zone.
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableDefinitionComplexType.getTimeSeriesSet(),
                        taskRunDescriptor.getRegionConfig(), taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
                globalTimeSeriesSetsHashMap.put(variableId, timeSeriesSet);
            }
        }
    }

    /**
     * Never returns null: a null id raises IllegalArgumentException and an unknown id raises
     * WorkflowPluginException.
     */
    public TimeSeriesSet getTimeSeriesSet(String variableId) throws WorkflowPluginException {
        if (variableId == null) throw new IllegalArgumentException("DecisionVariableStorage: variableId is null.");

        TimeSeriesSet timeSeriesSet = this.globalTimeSeriesSetsHashMap.get(variableId);

        if (timeSeriesSet == null)
            throw new WorkflowPluginException("Invalid configuration: input time series with id '" + variableId +
                    "' not defined in config.");

        return timeSeriesSet;
    }

    /**
     * Reads through the view's readOne; a DataStoreException passes to the caller.
     */
    public TimeSeriesArray getOneTimeSeriesArray(final TimeSeriesSet timeSeriesSets) throws DataStoreException {
        if (timeSeriesSets == null)
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesSets is null.");

        return timeSeriesView.readOne(timeSeriesSets);
    }

    /**
     * Both an unknown id and a datastore failure reach the caller as WorkflowPluginException, the
     * latter carrying the datastore message.
     */
    public  TimeSeriesArray readOneTimeSeriesArray(String variableId) throws WorkflowPluginException {

        TimeSeriesArray timeSeriesArray = null;

        try {
            TimeSeriesSet timeSeriesSets = this.getTimeSeriesSet(variableId);
            if (timeSeriesSets != null) {
                try {
                    timeSeriesArray = this.getOneTimeSeriesArray(timeSeriesSets);
                } catch (DataStoreException ex) {
                    throw new WorkflowPluginException("Problem reading timeSeriesSet from datasore: " + ex.getMessage(), ex);
                }
            }
        } catch (WorkflowPluginException ex) {
            throw new WorkflowPluginException(ex);
        }

        return timeSeriesArray;
    }

    /**
     * Returns one array per id, in the order given; the first unknown id or read failure stops the
     * read. A null or empty id array is an error raised from configFile.
     */
    public TimeSeriesArrays readTimeSeriesArrays(final String[] variableIds) throws Exception {
        if (variableIds==null || variableIds.length==0)
            throw configFile.error("no variables defined for DecisionVariableDefinition");

        TimeSeriesArray[] readTimeSeriesArrays = new TimeSeriesArray[variableIds.length];
        int index = 0;
        for (String variableId : variableIds) {
            TimeSeriesSet timeSeriesSet = this.getTimeSeriesSet(variableId);
            try {
                readTimeSeriesArrays[index++] = this.getOneTimeSeriesArray(timeSeriesSet);
            } catch (DataStoreException ex) {
                throw new WorkflowPluginException("Problem reading timeSeriesSet from datasore: " + ex.getMessage(), ex);
            }
        }

        return new TimeSeriesArrays(TimeSeriesArray.clasz.resizeArray(readTimeSeriesArrays, index));
    }

    /**
     * Any exception from the view is rethrown as a WorkflowPluginException carrying its message.
     */
    public void write(final TimeSeriesArrays timeSeriesArrays) throws WorkflowPluginException {
        try {
            timeSeriesView.write(timeSeriesArrays);
        } catch (Exception ex) {
            throw new WorkflowPluginException("Error while writing time series array to data store: "+ExceptionUtils.getMessage(ex), ex);
        }
    }

    public void write(final TimeSeriesArray timeSeriesArray) throws WorkflowPluginException {
        write(new TimeSeriesArrays(timeSeriesArray));
    }

    /**
     * Reads the variable's series and sets every value whose time lies in the evaluation period,
     * both ends included, to transitionValue. It returns only that period. Example: an hourly
     * series with the period 10:00 to 12:00 gets the value at 10:00, 11:00 and 12:00, and the
     * returned array holds those three steps. Nothing is written to the datastore here.
     */
    public TimeSeriesArray makeArrayWithConstantValue(final String variableId,
                                                final float transitionValue,
                                                final Period evaluationPeriod) throws WorkflowPluginException {
        TimeSeriesArray timeSeriesArray;

        final TimeSeriesSet timeSeriesSet = getTimeSeriesSet(variableId);

        try {
            timeSeriesArray = getOneTimeSeriesArray(timeSeriesSet);
            long evaluationPeriodStart = evaluationPeriod.getStartTime();
            long evaluationPeriodEnd = evaluationPeriod.getEndTime();

            for (int i = 0; i < timeSeriesArray.size(); i++) {
                final long time = timeSeriesArray.getTime(i);

                if (time >= evaluationPeriodStart && time <= evaluationPeriodEnd)
                    timeSeriesArray.setValue(i, transitionValue);
            }

            return timeSeriesArray.subArray(evaluationPeriod);

        } catch (DataStoreException e) {
            throw new WorkflowPluginException("Error reading from variableStorage", e);
        }
    }

    /**
     * times are offsets from the evaluation period start, and values holds one value per offset.
     * The first and last offsets are taken as the earliest and latest, so times should be in
     * ascending order. The window is widened to cover both the shifted times and the evaluation
     * period, cleared to missing, and filled with the given values on their snapped time steps.
     * The gaps are then filled by linear interpolation and the window is returned. Example: hourly
     * steps, a period of 10:00 to 14:00, and offsets 0 and 1 hour with values 5 and 7 give 5 at
     * 10:00 and 7 from 11:00 through 14:00.
     */
    public TimeSeriesArray makeArrayWithNonConstantValue(final String variableId,
                                                               final long[] times,
                                                               final float[] values,
                                                               final Period evaluationPeriod) throws WorkflowPluginException {
        if (times==null || values==null || evaluationPeriod==null)
            throw new WorkflowPluginException("Error writing timeseries values to variableStorage");

        final TimeSeriesSet timeSeriesSet = getTimeSeriesSet(variableId);

        try {
            long[] newTimes = Clasz.longs.copyOfArray(times);
            final TimeSeriesArray originalTimeSeriesArray = getOneTimeSeriesArray(timeSeriesSet);
            // With no times the stored series is returned whole, not cut to the evaluation period.
            if (newTimes.length==0)
                return originalTimeSeriesArray;

            for (int i=0; i<newTimes.length; i++)
                newTimes[i] += evaluationPeriod.getStartTime();

            // A negative first offset or a last offset past the period end widens the window
            // beyond the evaluation period.
            final long evaluationPeriodStart = Math.min(newTimes[0], evaluationPeriod.getStartTime());
            final long evaluationPeriodEnd = Math.max(newTimes[newTimes.length-1], evaluationPeriod.getEndTime());

            // Works on a new array built from the read one; the window is then set to missing so
            // that only the given values remain in it.
            final TimeSeriesArray timeSeriesArray = new TimeSeriesArray(originalTimeSeriesArray);

            for (int i = 0; i < timeSeriesArray.size(); i++) {
                final long time = timeSeriesArray.getTime(i);

                if (time >= evaluationPeriodStart && time <= evaluationPeriodEnd)
                    timeSeriesArray.putOriginalMissingValue(time);
            }

            final TimeStep timeStep = originalTimeSeriesArray.getTimeStep();
            long timestamp = timeStep.nearestTime(newTimes[0]);
            int previousIndex = -1;
            for (int i = 0; i < newTimes.length; i++) {
                timestamp = timeStep.nearestTime(newTimes[i]);

                int index = timeSeriesArray.indexOfTime(timestamp);
                // When consecutive times snap to the same time step index, only the first of their
                // values is stored.
                if (previousIndex != index) {
                    timeSeriesArray.putValue(timestamp, values[i]);
                }

                previousIndex = index;
            }

            // If the last value lands before the step nearest the period end, it is repeated there
            // so that interpolation carries it to the end of the period.
            long timeStepEnd = timeStep.nearestTime(evaluationPeriod.getEndTime());
            if (timestamp < timeStepEnd) {
                timeSeriesArray.putValue(timeStepEnd, values[newTimes.length-1]);
            }

            return interpolateBetweenValues(variableId, timeSeriesArray, new Period(evaluationPeriodStart, evaluationPeriodEnd))
                    .subArray(new Period(evaluationPeriodStart, evaluationPeriodEnd));

        } catch (DataStoreException e) {
            throw new WorkflowPluginException("Error reading from variableStorage", e);
        }
    }

    /**
     * Fills each run of missing values that has a non-missing value on both sides by linear
     * interpolation, starting at the evaluation period start, and returns the result in a new
     * array. Example: for values 5, NaN, NaN, 8 with the start at index 0, the gap at index 1 gets
     * interpolationStepCount 3. Indices 0 to 3 are copied, and the two values between 5 and 8 are
     * interpolated.
     */
    private static TimeSeriesArray interpolateBetweenValues(final String variableName,
                                                            final TimeSeriesArray timeSeriesArray,
                                                            final Period evaluationPeriod) throws WorkflowPluginException {
        final TimeSeriesArray resultTimeSeriesArray = new TimeSeriesArray(timeSeriesArray);

        int startIndex = timeSeriesArray.indexOfTime(evaluationPeriod.getStartTime());
        // A start before the series moves to index 0, and a start after the series is an error. A
        // start inside the series that is not on one of its times keeps the negative index. The
        // warning is logged in both cases that do not throw.
        if (startIndex < 0) {
            if (evaluationPeriod.getStartTime() < timeSeriesArray.getStartTime())
                startIndex = 0;
            else if (evaluationPeriod.getStartTime() > timeSeriesArray.getEndTime())
                throw new WorkflowPluginException("Decision for interpolate variable " + variableName +
                        " for array " + timeSeriesArray + " was applied outside the simulation period at " +
                        evaluationPeriod);

            log.warn("Decision for interpolate variable {} for array {} was applied outside the simulation period at {}", variableName, timeSeriesArray, DateUtils.toString(evaluationPeriod.getStartTime()));
        }

        // If there is no missing value from the start onward, there is nothing to fill.
        int nextMissingValueIndex = timeSeriesArray.indexOfMissing(startIndex);
        if (nextMissingValueIndex < 0) {
            return resultTimeSeriesArray;
        }

        // A gap at the start index has no value before it, so it is skipped and the search moves
        // to the next gap after the next real value. If no real value follows, the loop below does
        // not run.
        if (nextMissingValueIndex == startIndex) {
            for (int i = nextMissingValueIndex + 1; i < timeSeriesArray.size(); i++) {
                if (!timeSeriesArray.isMissingValue(i)) {
                    nextMissingValueIndex = timeSeriesArray.indexOfMissing(i);
                    break;
                }
            }
        }

        int index = nextMissingValueIndex + 1;
        // Stops when the gap reaches the last index, which has nothing after it, or when
        // indexOfMissing finds no later gap.
        while (nextMissingValueIndex < timeSeriesArray.size() - 1 && nextMissingValueIndex > startIndex) {
            int interpolationStepCount = 1;

            // Counts the missing values plus one up to the next real value; index ends on that
            // value, or on the last index if none follows.
            for (int i = nextMissingValueIndex + 1; i < timeSeriesArray.size(); i++) {
                ++interpolationStepCount;
                index = i;

                if (!Float.isNaN(timeSeriesArray.getValue(i))) {
                    break;
                }
            }

            if (nextMissingValueIndex + interpolationStepCount <= timeSeriesArray.size()) {
                // interpolateLinear works in place: the range with its two bounding values is copied into the
                // result, which then fills the values between them
                resultTimeSeriesArray.copy(nextMissingValueIndex - 1, timeSeriesArray, nextMissingValueIndex - 1, interpolationStepCount + 1);
                TimeSeriesUtils.interpolateLinear(resultTimeSeriesArray, nextMissingValueIndex, interpolationStepCount - 1);
            }

            // The search continues from the right bound of the gap just handled.
            nextMissingValueIndex = timeSeriesArray.indexOfMissing(index);
        }

        return resultTimeSeriesArray;
    }

    /**
     * The ids come out in HashMap iteration order, not in definition order.
     */
    public String[] getVariableIds() {
        Set<String> keys = globalTimeSeriesSetsHashMap.keySet();
        return keys.toArray(new String[keys.size()]);
    }
}
