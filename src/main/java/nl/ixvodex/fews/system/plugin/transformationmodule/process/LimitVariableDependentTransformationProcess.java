/*
 * Runs a transformation whose function depends on the values of limit variables. run collects the
 * limit variable ids from the range configuration and reads their time series from the
 * VariableStorage set through setVariableStorage, which must happen before run. It then checks
 * that every variable has the same number of location series and intersects their periods per
 * location. Next it cuts the values to that common period and lets FunctionRangeFactory split the
 * times into ranges. For each range, runTransformation starts one child process from
 * ProcessFactory per run period and hands it the same variable storage.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType;
import nl.ixvodex.fews.castor.RangeConditionComplexType;
import nl.ixvodex.fews.castor.RangeDependentTransformationComplexType;
import nl.ixvodex.fews.castor.TransformationFunctionComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionRange;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class LimitVariableDependentTransformationProcess implements TransformationProcess
{
    private static final Logger log = Logger.getLogger(LimitVariableDependentTransformationProcess.class);
    /**
     * Supplies the id used in logs and process creation, and the range transformations when no
     * period-dependent configuration is given.
     */
    private TransformationFunctionComplexType type;
    /**
     * When non-null, createFunctionPeriods takes its range transformations instead of those of
     * type; createLimitVariableIdSet prefers type whenever type has at least one range
     * transformation.
     */
    private PeriodDependentTransformationComplexType periodDependentTransformationComplexType;
    /**
     * Stays null until setVariableStorage is called; run dereferences it when reading the limit
     * variables.
     */
    private VariableStorage variableStorage = null;
    private TaskRunDescriptor taskRunDescriptor;
    private DataStore dataStore;
    /**
     * Optional; when null, GMT is used and each function range is run as one period.
     */
    private TransformationPeriodCondition transformationPeriodCondition;
    /**
     * Only stored and reported back here; the caller sets it through
     * endsAtStartTimeNextTransformation.
     */
    private boolean endsAtStartTimeNextTransformation = false;

    @Override
    public String toString()
    {
        // The marshalled XML of type is the whole result; on a marshalling or validation failure
        // only a debug message is logged and whatever was written so far, possibly nothing, is
        // returned.
        StringBuilder buf = new StringBuilder(300);
        StringWriter stringWriter = new StringWriter();
        try
        {
            type.marshal(stringWriter);
        }
        catch (MarshalException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Error while trying to log process info");
            }
        }
        catch (ValidationException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Error while trying to log process info");
            }
        }
        buf.append(stringWriter);
        return buf.toString();
    }

    public LimitVariableDependentTransformationProcess(DataStore dataStore,
                                                       PeriodDependentTransformationComplexType periodDependentTransformationComplexType,
                                                       TaskRunDescriptor taskRunDescriptor, TransformationFunctionComplexType type,
                                                       TransformationPeriodCondition transformationPeriodCondition)
    {
        this.taskRunDescriptor = taskRunDescriptor;
        this.type = type;
        this.dataStore = dataStore;
        this.periodDependentTransformationComplexType = periodDependentTransformationComplexType;
        this.transformationPeriodCondition = transformationPeriodCondition;
    }

    public TransformationFunctionComplexType getType()
    {
        return type;
    }

    @Override
    public boolean isEndsAtStartTimeNextTransformation()
    {
        return endsAtStartTimeNextTransformation;
    }

    @Override
    public void endsAtStartTimeNextTransformation(boolean endsAtStartTimeNextTransformation)
    {
        this.endsAtStartTimeNextTransformation = endsAtStartTimeNextTransformation;
    }

    @Override
    public void run() throws WorkflowPluginException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Start limit variable dependend run with id:" + type.getId());
        }
        Set limitSet = createLimitVariableIdSet();
        Map<String, TimeSeriesArrays> limitVariableTimeSeriesMap = createLimitVariableTimeSeriesArrays(limitSet);
        checkLocationConfig(limitVariableTimeSeriesMap);
        // The first id of the key set, and the location of its first array, fix the location used
        // to build the first common period.
        Set keySet = limitVariableTimeSeriesMap.keySet();
        String firstId = (String) keySet.iterator().next();
        TimeSeriesArrays timeSeriesArrays = limitVariableTimeSeriesMap.get(firstId);
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
        String locationId = timeSeriesArray.getHeader().getLocationId();

        Map<String, TimeSeriesArray> limitVariableTimeSeriesArray = new HashMap<String, TimeSeriesArray>();
        // Fills limitVariableTimeSeriesArray with the array matching locationId for each id and
        // returns the intersection of their periods.
        Period joinedPeriod = createCommonPeriod(limitVariableTimeSeriesMap, keySet, limitVariableTimeSeriesArray, locationId);
        if (log.isDebugEnabled())
        {
            log.debug("Process has " + limitVariableTimeSeriesMap.size() + " limit variables");
        }

        if (log.isDebugEnabled())
        {
            log.debug("The common period of the limit variables is " + joinedPeriod);
        }

        Map limitVariableFloatArray = truncateTimeSeriesArraysToCommonPeriod(keySet, limitVariableTimeSeriesArray, joinedPeriod);

        // The time steps come from the first variable's first array, cut to the common period.
        timeSeriesArray = limitVariableTimeSeriesMap.get(firstId).get(0).subArray(joinedPeriod);
        long[] times = timeSeriesArray.toTimesArray();
        // The loop count comes from the first variable's array count; checkLocationConfig has
        // already made this equal for all variables.
        int n = timeSeriesArrays.size();
        for (int i=0; i < n; i++)
        {
            // With a single series per variable the location is null and the period and times
            // computed above are reused; with several, each pass recomputes them for location i,
            // e.g. locations A and B give one pass on A's arrays and one on B's.
            String currentLocationId = timeSeriesArrays.size() > 1 ? timeSeriesArrays.get(i).getHeader().getLocationId() : null;
            if (currentLocationId != null)
            {
                joinedPeriod = createCommonPeriod(limitVariableTimeSeriesMap, keySet, limitVariableTimeSeriesArray, currentLocationId);
                limitVariableFloatArray = truncateTimeSeriesArraysToCommonPeriod(keySet, limitVariableTimeSeriesArray, joinedPeriod);
                times = limitVariableTimeSeriesArray.get(firstId).subArray(joinedPeriod).toTimesArray();
            }
            ArrayList<FunctionRange> periodsWithConstantFunction = createFunctionPeriods(times, limitVariableFloatArray);
            // A null result ends the whole run, so locations after i are not processed.
            if (periodsWithConstantFunction == null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("No period found for which transformation with id:" + type.getId() +
                          (transformationPeriodCondition != null ? " and period condition: " + transformationPeriodCondition : "") +
                          " could run for location:" + timeSeriesArrays.get(i).getHeader().getLocationId() + " transformation will not be started");
                }
                return;
            }
            if (log.isDebugEnabled())
            {
                log.debug("In the period " + joinedPeriod + " the function is valid for " + periodsWithConstantFunction.size() + " periods");
            }

            int m = periodsWithConstantFunction.size();
            for (int j = 0; j < m; j++)
            {
                // True only when range j ends exactly where range j+1 starts, e.g. ranges ending
                // and starting at the same time t5 give true for the first; the last range always
                // gets false.
                boolean endTimeIsAtStartTimeNextProcess = j < m - 1 && periodsWithConstantFunction.get(j).getEndTime() == periodsWithConstantFunction.get(j + 1).getStartTime();
                runTransformation(periodsWithConstantFunction.get(j), currentLocationId, endTimeIsAtStartTimeNextProcess);
            }
        }
    }

    /**
     * Returns a new map from each id to the float values of its array cut to joinedPeriod, so all
     * arrays cover the same period as the times passed with them.
     */
    private static Map truncateTimeSeriesArraysToCommonPeriod(Set keySet, Map<String, TimeSeriesArray> limitVariableTimeSeriesArray, Period joinedPeriod)
    {
        Map<String, float[]> limitVariableFloatArray = new HashMap<String, float[]>();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext())
        {
            String limitId = (String) iterator.next();
            TimeSeriesArray currentTimeSeriesArray = limitVariableTimeSeriesArray.get(limitId).subArray(joinedPeriod);
            limitVariableFloatArray.put(limitId, currentTimeSeriesArray.toFloatArray());
        }
        return limitVariableFloatArray;
    }

    /**
     * Throws when any two variables have different numbers of arrays; -1 marks that no size has
     * been seen yet. Sizes 2, 2, 3 throw at the third variable, while an empty map passes.
     */
    private static void checkLocationConfig(Map<String, TimeSeriesArrays> limitVariableTimeSeriesArrays) throws WorkflowPluginException
    {
        int checkSize = -1;
        Set keySet = limitVariableTimeSeriesArrays.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            TimeSeriesArrays timeSeriesArrays = limitVariableTimeSeriesArrays.get(key);
            if ((checkSize != timeSeriesArrays.size()) && (checkSize != -1))
            {
                throw new WorkflowPluginException("Configuration error, configuration of locations is not consistent for the function ranges");
            }
            checkSize = timeSeriesArrays.size();
        }
    }

    /**
     * Only the ranges of the first range transformation are read; the set drops duplicate limit
     * variable ids.
     */
    private Set createLimitVariableIdSet()
    {
        Set<String> limitSet = new HashSet<String>();
        RangeConditionComplexType[] ranges = type.getRangeTransformationCount() > 0 ?
                                             type.getRangeTransformation(0).getRange() :
                                             periodDependentTransformationComplexType.getPeriodDependentTransformationComplexTypeChoice().getRangeTransformation(0).getRange();
        for (RangeConditionComplexType rangeConditionComplexType : ranges)
        {
            limitSet.add(rangeConditionComplexType.getLimitVariableId());
        }
        return limitSet;
    }

    private ArrayList<FunctionRange> createFunctionPeriods(long[] times, Map limitVariableFloatArray) throws WorkflowPluginException
    {
        // The choice between the two configurations is made here on every call, so each location
        // gets a new FunctionReader and factory.
        RangeDependentTransformationComplexType[] rangeDependentTransformationComplexTypes =
              periodDependentTransformationComplexType != null ?
              periodDependentTransformationComplexType.getPeriodDependentTransformationComplexTypeChoice().getRangeTransformation() :
              type.getRangeTransformation();
        FunctionReader functionReader = new FunctionReader(rangeDependentTransformationComplexTypes);
        FunctionRangeFactory functionFactory = new FunctionRangeFactory();
        return functionFactory.createFunctionRanges(times, functionReader, limitVariableFloatArray);
    }

    private void runTransformation(FunctionRange functionRange, String locationId, boolean endTimeIsAtStartTimeNextProcess) throws WorkflowPluginException
    {
        // The time zone is passed to ProcessFactory, which uses it when creating the child
        // process.
        TimeZone timeZone = transformationPeriodCondition == null ? DateUtils.GMT : transformationPeriodCondition.getTimeZone();
        ProcessFactory processFactory = new ProcessFactory(dataStore, taskRunDescriptor, timeZone);
        FunctionChoiceGroup functionChoiceGroup = functionRange.getFunctionChoiceGroup();
        Period functionPeriod = new Period(functionRange.getStartTime(), functionRange.getEndTime());
        // The period condition may split the range into several run periods or return none.
        Period[] runPeriods = transformationPeriodCondition != null ?
                         transformationPeriodCondition.getRunPeriods(functionPeriod) : new Period[]{functionPeriod};
        if (runPeriods == null)
        {
            return;
        }
        // A single Period.NEVER means the condition excludes this range entirely.
        if (runPeriods.length == 1 && runPeriods[0].equals(Period.NEVER))
        {
            return;
        }

        for (int i = 0; i < runPeriods.length; i++)
        {
            Period runPeriod = runPeriods[i];
            try
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Starting limit variable process with id " + type.getId() + " for period " + runPeriod);
                }
                functionRange.getLimitVariablesRange();
                if (log.isDebugEnabled())
                {
                    log.debug("creating transformation process for this period");
                }
                // The child gets the range's function choice, its output flag, this
                // transformation's id and the current run period.
                TransformationProcess transformationProcess = processFactory.createProcess(functionChoiceGroup, null, functionRange.getOutputFlag(), type.getId(), runPeriod);
                transformationProcess.endsAtStartTimeNextTransformation(endTimeIsAtStartTimeNextProcess);
                transformationProcess.setVariableStorage(variableStorage);
                transformationProcess.run();
            }
            catch(Exception e)
            {
                log.info("Error while running transformation with id " + type.getId() + " for period " + runPeriod);
                log.info("Message was " + ExceptionUtils.getMessage(e), e);
                log.info("Transformation will be aborted");
            }
        }
    }

    /**
     * Intersects, through getCommon, the periods of the array each variable has for locationId,
     * starting from the first id's period. As a side effect it overwrites
     * limitVariableTimeSeriesArray with these arrays, so later calls to
     * truncateTimeSeriesArraysToCommonPeriod read the arrays of this location. Returns null for an
     * empty key set.
     */
    private static Period createCommonPeriod(Map<String, TimeSeriesArrays> limitVariableTimeSeriesArrays,
                                       Set keySet, Map<String, TimeSeriesArray> limitVariableTimeSeriesArray, String locationId)
          throws WorkflowPluginException
    {
        Period joinedPeriod = null;
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext())
        {
            String limitId = (String) iterator.next();
            TimeSeriesArrays currentTimeSeriesArrays = limitVariableTimeSeriesArrays.get(limitId);
            TimeSeriesArray matchingArray = retrieveMatchingTimeSeriesArray(currentTimeSeriesArrays, locationId);
            joinedPeriod = joinedPeriod != null ? joinedPeriod.getCommon(matchingArray.getPeriod()) : matchingArray.getPeriod();
            limitVariableTimeSeriesArray.put(limitId, matchingArray);
        }
        return joinedPeriod;
    }

    private Map<String, TimeSeriesArrays> createLimitVariableTimeSeriesArrays(Set limitSet) throws WorkflowPluginException
    {
        Map<String, TimeSeriesArrays> limitVariableTimeSeriesArrays = new HashMap<String, TimeSeriesArrays>();
        Iterator iterator = limitSet.iterator();
        while (iterator.hasNext())
        {
            String limitVariableId = (String) iterator.next();
            if (log.isDebugEnabled())
            {
                log.debug("Retrieving time series array for limit variable id:" + limitVariableId);
            }
            // One TimeSeriesArrays per limit variable, possibly holding one array per location.
            TimeSeriesArrays timeSeriesArrays = variableStorage.retrieveTimeSeriesArrays(limitVariableId, 0L, true);
            limitVariableTimeSeriesArrays.put(limitVariableId, timeSeriesArrays);
        }
        return limitVariableTimeSeriesArrays;
    }

    /**
     * A lone array is returned whatever its location, so a variable with one series is shared by
     * every location. Otherwise the array whose header location equals locationId is returned, and
     * an exception is thrown when there is none.
     */
    private static TimeSeriesArray retrieveMatchingTimeSeriesArray(TimeSeriesArrays timeSeriesArrays,String locationId) throws WorkflowPluginException
    {
        if (timeSeriesArrays.size() == 1)
        {
            return timeSeriesArrays.get(0);
        }
        int n = timeSeriesArrays.size();
        for (int i=0; i < n; i++)
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (timeSeriesArray.getHeader().getLocationId().equals(locationId))
            {
                return timeSeriesArray;
            }
        }
        throw new WorkflowPluginException("Error while trying to find a matching timeSeriesArray for location:" + locationId);
    }

    @Override
    public void setVariableStorage(VariableStorage variableStorage) {
        this.variableStorage = variableStorage;
    }
}
