/*
 * Runs a transformation whose function is chosen per time step by range conditions on limit
 * variables. run collects the limit variable ids from the first range transformation, loads their
 * series from the VariableStorage and checks that their location counts match. It then cuts the
 * series to a common period and passes the times and values to FunctionRangeFactory, which returns
 * FunctionRange pieces that each carry a function and a start and end time. Each piece, split
 * further by an optional period condition, runs as a SingleTransformationProcess built by
 * ProcessFactory, and gaps without a function can be written as missing values. setVariableStorage
 * must be called before run.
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
import nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup;
import nl.ixvodex.fews.castor.TransformationFunctionComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionRange;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable.FunctionReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class LimitVariableDependentTransformationProcess implements TransformationProcess {
    private static final Logger log = LogManager.getLogger();
    /**
     * When true, stretches of the common period that no FunctionRange covers are still run with
     * the first function and the missing-value flag set; when false, run stops as soon as no
     * function period is found.
     */
    private final boolean writeMissingsOutsideRangeLimits;
    private final TransformationFunctionComplexType transformationComplexType;
    /**
     * Null for a plain range transformation; when set, range transformations and limit variable
     * ids are read from it instead of from transformationComplexType.
     */
    private final PeriodDependentTransformationComplexType periodDependentTransformationComplexType;
    /**
     * Stays null until setVariableStorage is called; loading limit variables in run dereferences
     * it, and every SingleTransformationProcess created here gets this same instance.
     */
    private VariableStorage variableStorage = null;
    private final TaskRunDescriptor taskRunDescriptor;
    private final DataStore dataStore;
    /**
     * May be null, which means each function period runs as a whole in GMT; otherwise it supplies
     * the time zone and splits function periods into run periods.
     */
    private final TransformationPeriodCondition transformationPeriodCondition;
    /**
     * Set from outside when another period-dependent process starts where this one ends; it is
     * passed on only for run periods that end where the condition says its period ends.
     */
    private boolean endsAtStartTimeNextTransformation = false;
    private final Ensemble defaultEnsemble;
    private final String mouseOverLabel;

    @Override
    public String getMouseOverLabel() {
        return mouseOverLabel;
    }

    @Override
    public String toString() {
        // Returns the configuration marshalled as XML; if marshalling fails, the failure is only
        // logged at debug level and whatever was written so far, possibly nothing, is returned.
        StringBuilder result = new StringBuilder(300);
        StringWriter sw = new StringWriter();
        try {
            transformationComplexType.marshal(sw);
        } catch (MarshalException | ValidationException e) {
            if (log.isDebugEnabled()) {
                log.debug("Error while trying to log process info");
            }
        }
        result.append(sw);

        return result.toString();
    }

    public LimitVariableDependentTransformationProcess(DataStore dataStore,
            PeriodDependentTransformationComplexType periodDependentTransformationComplexType,
            TaskRunDescriptor taskRunDescriptor, TransformationFunctionComplexType type,
            TransformationPeriodCondition condition, boolean writeMissingsOutsideRangeLimits,
            Ensemble defaultEnsemble) {
        // Only the transformation itself is required; the period-dependent part, the condition and
        // the ensemble may all be null here.
        if (type == null) {
            throw new IllegalArgumentException("transformationComplexType is null.");
        }

        this.writeMissingsOutsideRangeLimits = writeMissingsOutsideRangeLimits;
        this.taskRunDescriptor = taskRunDescriptor;
        this.transformationComplexType = type;
        // The label is fixed at construction from the transformation description and handed to
        // every sub-process created in runTransformation.
        this.mouseOverLabel = type.getDescription();
        this.dataStore = dataStore;
        this.periodDependentTransformationComplexType = periodDependentTransformationComplexType;
        transformationPeriodCondition = condition;
        this.defaultEnsemble = defaultEnsemble;
    }

    public TransformationFunctionComplexType getType() {
        return transformationComplexType;
    }

    @Override
    public boolean isEndsAtStartTimeNextTransformation() {
        return endsAtStartTimeNextTransformation;
    }

    @Override
    public String getTransformationId() {
        return transformationComplexType.getId();
    }

    @Override
    public void endsAtStartTimeNextTransformation(boolean endsAtStartTimeNextTransformation) {
        this.endsAtStartTimeNextTransformation = endsAtStartTimeNextTransformation;
    }

    /**
     * The steps must stay in this order: createCommonPeriod fills timeSeriesArraysMap, which
     * truncateTimeSeriesArraysToCommonPeriod then reads, and the times array must come from the
     * same common period as the truncated values.
     */
    @Override
    public void run() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Start limit variable dependent run with id: " + transformationComplexType.getId());
        }

        //create set of limit variable id's
        Set limitVariableIdSet = createLimitVariableIdSet();

        //create map of arrays for given limit variables
        Map limitVariableArraysMap = createLimitVariableTimeSeriesArrays(limitVariableIdSet);

        //config of locations has to be the same for all limit variables.
        checkLocationConfig(limitVariableArraysMap);

        //get some values of the first limit variable in the map
        String firstLimitVariableId = (String) limitVariableIdSet.iterator().next();
        // The ids are in a HashSet, so the first id is whichever the iteration yields first, not
        // the first in the configuration, and an empty set makes next() throw
        // NoSuchElementException; this variable's first location is the one matched in every other
        // variable.
        String locationId = ((TimeSeriesArrays) limitVariableArraysMap.get(firstLimitVariableId)).get(0).getHeader()
                .getLocationId();

        //determine the common period
        HashMap timeSeriesArraysMap = new HashMap();
        // commonPeriod is null if the id set is empty; otherwise it starts as the period of the
        // first matched array and is combined through getCommon with each further one.
        Period commonPeriod = createCommonPeriod(limitVariableArraysMap, limitVariableIdSet, timeSeriesArraysMap,
                locationId);

        if (log.isDebugEnabled()) {
            log.debug("Process has " + limitVariableArraysMap.size() + " limit variables");
            log.debug("The common period of the limit variables is " + commonPeriod);
        }

        ArrayList periodWithFunctionList;

        Map truncatedTimeSeriesArraysToFloatArrays = truncateTimeSeriesArraysToCommonPeriod(limitVariableIdSet,
                timeSeriesArraysMap, commonPeriod);

        TimeSeriesArrays firstTimeSeries = (TimeSeriesArrays) limitVariableArraysMap.get(firstLimitVariableId);
        // The time steps come from the first array of the first limit variable, cut to the common
        // period; they are the grid on which functions are chosen and gaps are found.
        long[] times = firstTimeSeries.get(0).subArray(commonPeriod).toTimesArray();

        //process generation of series per location
        int numLocations = firstTimeSeries.size();

        // One pass per array of the first limit variable; checkLocationConfig has already ensured
        // that every limit variable has this many arrays.
        for (int i = 0; i < numLocations; i++) {
            periodWithFunctionList = createFunctionPeriods(times, truncatedTimeSeriesArraysToFloatArrays);

            if (periodWithFunctionList == null) {
                if (log.isDebugEnabled()) {
                    log.debug("No period found for which transformation with id: " + transformationComplexType.getId() +
                            (transformationPeriodCondition != null ?
                                    " and period condition: " + transformationPeriodCondition : "") +
                            " could run for location: " + firstTimeSeries.get(i).getHeader().getLocationId() +
                            " the output of this transformation will be set to missing");
                }
                // Without missing-value writing, a null result ends the whole run, so locations
                // after this one are not processed.
                if (!writeMissingsOutsideRangeLimits) {
                    return;
                }
            }
            // With missing-value writing on, a null list makes searchForPeriodsWithoutFunction
            // return the whole time span as one gap, so all output for it is written as missing.
            if (writeMissingsOutsideRangeLimits) {
                writeMissingValuesForPeriodsWithoutFunction(times, periodWithFunctionList);
            }
            // Once its gaps are handled, nothing is left to run for this location.
            if (periodWithFunctionList == null) {
                continue;
            }

            assert (periodWithFunctionList != null);
            if (log.isDebugEnabled()) {
                log.debug("In the period " + commonPeriod + " the function is valid for " +
                        periodWithFunctionList.size() + " periods");
            }

            int numFunctionPeriods = periodWithFunctionList.size();

            for (int j = 0; j < numFunctionPeriods; j++) { // iterate over all periods in which a function is valid
                FunctionRange functionRange = (FunctionRange) periodWithFunctionList.get(j);
                // false, so these pieces write the function's computed output.
                runTransformation(functionRange, false);
            }
        }
    }

    /**
     * Runs each gap with the first function that a fresh FunctionReader gives for that period,
     * with writeMissingValuesToOutput set to true, so output in the gap is set to missing rather
     * than computed.
     */
    private void writeMissingValuesForPeriodsWithoutFunction(long[] times,
            ArrayList<FunctionRange> periodWithFunctionList) throws Exception {
        ArrayList<Period> periodList = searchForPeriodsWithoutFunction(times, periodWithFunctionList);
        for (Period period : periodList) {
            RangeTransformationsSequenceGroup rangeTransformationsSequenceGroup;
            if (periodDependentTransformationComplexType != null) {
                rangeTransformationsSequenceGroup = periodDependentTransformationComplexType
                        .getPeriodDependentTransformationComplexTypeChoice().getRangeTransformationsSequenceGroup();
            } else {
                rangeTransformationsSequenceGroup = transformationComplexType
                        .getTransformationFunctionComplexTypeChoice().getRangeTransformationsSequenceGroup();
            }
            RangeDependentTransformationComplexType[] rangeTransformations = rangeTransformationsSequenceGroup
                    .getRangeTransformation();
            FunctionReader functionReader = new FunctionReader(rangeTransformations);
            FunctionRange firstFunction = functionReader.getFirstFunction(period);
            runTransformation(firstFunction, true);
        }
    }

    /**
     * Scans the time steps and records the maximal runs that no FunctionRange covers, where a
     * range covers both its start and its end. Long.MAX_VALUE means no gap is open. A gap closes
     * at the first covered step after it, so that step is also its end time. Example: with steps 1
     * to 5 and one range covering 2 to 3, the gaps are [1,2] and [4,5], and the trailing gap
     * closes at the last step. A null list yields one gap over all steps, which needs at least one
     * step.
     */
    private static ArrayList<Period> searchForPeriodsWithoutFunction(long[] times,
            ArrayList<FunctionRange> periodWithFunctionList) {
        long startTimePeriodWithoutFunction = Long.MAX_VALUE;
        ArrayList<Period> periodList = new ArrayList<>();
        if (periodWithFunctionList == null) {
            periodList.add(new Period(times[0], times[times.length - 1]));
            return periodList;
        }
        for (long time : times) {
            boolean timeStepFound = false;
            for (FunctionRange functionRange : periodWithFunctionList) {
                if (functionRange.getStartTime() <= time && functionRange.getEndTime() >= time) {
                    timeStepFound = true;
                    break;
                }
            }
            if (timeStepFound && startTimePeriodWithoutFunction != Long.MAX_VALUE) {
                periodList.add(new Period(startTimePeriodWithoutFunction, time));
                startTimePeriodWithoutFunction = Long.MAX_VALUE;
            }
            if (!timeStepFound && startTimePeriodWithoutFunction == Long.MAX_VALUE) {
                startTimePeriodWithoutFunction = time;
            }
        }
        if (startTimePeriodWithoutFunction != Long.MAX_VALUE) {
            periodList.add(new Period(startTimePeriodWithoutFunction, times[times.length - 1]));
        }
        return periodList;
    }

    /**
     * Cuts each limit variable's matched series to the common period and stores its values as
     * float arrays keyed by id; timeSeriesArraysMap must already hold every id, as
     * createCommonPeriod leaves it.
     */
    private static Map truncateTimeSeriesArraysToCommonPeriod(Set limitVariableIdSet,
            Map<String, TimeSeriesArray> timeSeriesArraysMap, Period commonPeriod) {
        Map truncatedTimeSeriesArraysToFloatArrays = new HashMap();
        Iterator limitIdIterator = limitVariableIdSet.iterator();
        while (limitIdIterator.hasNext()) {
            String limitVariableId = (String) limitIdIterator.next();
            truncatedTimeSeriesArraysToFloatArrays.put(limitVariableId,
                    timeSeriesArraysMap.get(limitVariableId).subArray(commonPeriod).toFloatArray());
        }
        return truncatedTimeSeriesArraysToFloatArrays;
    }

    private static void checkLocationConfig(Map<String, TimeSeriesArrays> limitVariableArraysMap)
            throws Exception {
        // -1 means no count has been seen yet; every limit variable must have the same number of
        // arrays, so counts 2, 2, 3 throw on the third.
        int prevNumberOfLocations = -1;
        for (String limitVariableId : limitVariableArraysMap.keySet()) {
            TimeSeriesArrays timeSeriesArrays = limitVariableArraysMap.get(limitVariableId);
            if (prevNumberOfLocations != timeSeriesArrays.size() && prevNumberOfLocations != -1) {
                throw new Exception("Configuration error, configuration of locations is " +
                        "not consistent for the function ranges");
            }
            prevNumberOfLocations = timeSeriesArrays.size();
        }

        // This second pass only warns; limit variables with more than one array still take part.
        for (Map.Entry<String, TimeSeriesArrays> rangeLimitVariableEntry : limitVariableArraysMap
                .entrySet()) {
            TimeSeriesArrays rangeLimitVariableTimeSeriesArrays = rangeLimitVariableEntry.getValue();
            if (rangeLimitVariableTimeSeriesArrays != null && rangeLimitVariableTimeSeriesArrays.size() > 1) {
                log.warn("Configuration error: limit variable with id '" + rangeLimitVariableEntry.getKey() +
                        "' contains multiple locations and/or multiple ensemble members. For this limit variable " +
                        "only the time series of the first ensemble member for the first location is used. " +
                        "For rangeTransformations please use limit variables that contain only one " +
                        "location and only one ensemble member.");
            }
        }
    }

    /**
     * Limit variable ids come only from the range conditions of the first range transformation,
     * and the set drops ids repeated across its conditions. At least one range transformation must
     * exist, which ProcessQueue checks for the plain range case.
     */
    private Set createLimitVariableIdSet() {
        Set limitVariableSet = new HashSet();
        RangeTransformationsSequenceGroup rangeTransformationsSequenceGroup;
        if (periodDependentTransformationComplexType != null) {
            rangeTransformationsSequenceGroup = (periodDependentTransformationComplexType
                    .getPeriodDependentTransformationComplexTypeChoice().getRangeTransformationsSequenceGroup());
        } else {
            rangeTransformationsSequenceGroup = (transformationComplexType
                    .getTransformationFunctionComplexTypeChoice().getRangeTransformationsSequenceGroup());
        }
        RangeDependentTransformationComplexType firstRangeTransformation =
                rangeTransformationsSequenceGroup.getRangeTransformation(0);
        RangeConditionComplexType[] rangeConditions = firstRangeTransformation.getRange();
        for (RangeConditionComplexType rangeCondition : rangeConditions) {
            limitVariableSet.add(rangeCondition.getLimitVariableId());
        }
        return limitVariableSet;
    }

    /**
     * Builds a FunctionReader over all range transformations and lets FunctionRangeFactory split
     * the times into FunctionRange pieces using the limit variable values; run treats a null
     * return as no function period at all.
     */
    private ArrayList<FunctionRange> createFunctionPeriods(long[] times, Map limitVariableTimeSeriesArrays)
            throws Exception {
        RangeTransformationsSequenceGroup rangeTransformationsSequenceGroup;
        if (periodDependentTransformationComplexType != null) {
            rangeTransformationsSequenceGroup = periodDependentTransformationComplexType
                    .getPeriodDependentTransformationComplexTypeChoice().getRangeTransformationsSequenceGroup();
        } else {
            rangeTransformationsSequenceGroup = transformationComplexType
                    .getTransformationFunctionComplexTypeChoice().getRangeTransformationsSequenceGroup();
        }
        RangeDependentTransformationComplexType[] rangeTransformations = rangeTransformationsSequenceGroup
                .getRangeTransformation();
        FunctionReader functionReader = new FunctionReader(rangeTransformations);
        FunctionRangeFactory functionRangeFactory = new FunctionRangeFactory();
        return functionRangeFactory.createFunctionRanges(times, functionReader,
                limitVariableTimeSeriesArrays);
    }

    private void runTransformation(FunctionRange functionRange, boolean writeMissingValuesToOutput) throws Exception {
        TimeZone timeZone = transformationPeriodCondition == null ? TimeZoneUtils.GMT
                : transformationPeriodCondition.getTimeZone();
        // A new factory is built on each call, always with ConfigFile.NONE and the time zone
        // picked just above.
        ProcessFactory processFactory = new ProcessFactory(dataStore, taskRunDescriptor, timeZone, defaultEnsemble,
                ConfigFile.NONE);
        FunctionChoiceGroup functionChoiceGroup = functionRange.getFunctionChoiceGroup();

        Period functionPeriod = new Period(functionRange.getStartTime(), functionRange.getEndTime());
        // Without a condition, the whole function period is one run period; a condition may return
        // null or just Period.NEVER, and in both cases nothing runs.
        Period[] runPeriods = transformationPeriodCondition != null ?
                transformationPeriodCondition.getRunPeriods(functionPeriod) : new Period[] {functionPeriod};
        if (runPeriods == null) {
            return;
        }
        if (runPeriods.length == 1 && runPeriods[0].equals(Period.NEVER)) {
            return;
        }
        for (Period period : runPeriods) {
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Starting limit variable process with id " + transformationComplexType.getId()
                            + " for period " + period);
                }
                if (log.isDebugEnabled()) {
                    log.debug("creating transformation process for this period");
                }
                boolean endsAtStartTimeNextTransformation;
                long endTime = period.getEndTime();

                // The stored flag is passed on only when endTime equals what the condition's
                // getEndTimePeriod returns for it; all other run periods get false.
                if (this.transformationPeriodCondition != null
                        && endTime == this.transformationPeriodCondition.getEndTimePeriod(endTime)) {
                    endsAtStartTimeNextTransformation = this.endsAtStartTimeNextTransformation;
                } else {
                    endsAtStartTimeNextTransformation = false;
                }
                // Null, not false, when the option is absent from the configuration.
                Boolean useRelatedInputLocationForOutputMatching =
                        transformationComplexType.hasUseRelatedInputLocationForOutputMatching() ?
                                transformationComplexType.getUseRelatedInputLocationForOutputMatching() : null;
                // The factory gets this piece's function, output flag and run period, with no
                // condition, and the result is cast to SingleTransformationProcess.
                SingleTransformationProcess singleTransformationProcess =
                        (SingleTransformationProcess) processFactory.createProcess(functionChoiceGroup, null,
                                functionRange.getOutputFlag(), transformationComplexType.getId(),
                                period, useRelatedInputLocationForOutputMatching,
                                transformationComplexType.getUseRelatedOutputLocationForInputMatching(),
                                mouseOverLabel);
                singleTransformationProcess.endsAtStartTimeNextTransformation(endsAtStartTimeNextTransformation);
                singleTransformationProcess.setVariableStorage(variableStorage);
                singleTransformationProcess.setWriteMissingValuesToOutput(writeMissingValuesToOutput);
                singleTransformationProcess.run();
            } catch (Exception ex) {
                log.error("Error while running transformation with id {} for period {}. Message was {}",
                        transformationComplexType.getId(), period, ex);
                log.error("Transformation will be stopped.");
            }
        }
    }

    /**
     * Matches each limit variable's arrays to locationId and records the matched array in
     * timeSeriesArraysMap, a side effect that the later truncation depends on.
     */
    private static Period createCommonPeriod(Map<String, TimeSeriesArrays> limitVariableArraysMap, Set limitVariableIdSet,
            Map<String, TimeSeriesArray> timeSeriesArraysMap, String locationId)
            throws Exception {
        Period commonPeriod = null;
        Iterator limitIdIterator = limitVariableIdSet.iterator();
        while (limitIdIterator.hasNext()) {
            String limitVariableId = (String) limitIdIterator.next();
            TimeSeriesArrays limitVariableArrays = limitVariableArraysMap.get(limitVariableId);
            TimeSeriesArray timeSeriesArray = retrieveMatchingTimeSeriesArray(limitVariableArrays, locationId);

            commonPeriod = commonPeriod != null ?
                    commonPeriod.getCommon(timeSeriesArray.getPeriod()) : timeSeriesArray.getPeriod();
            timeSeriesArraysMap.put(limitVariableId, timeSeriesArray);
        }
        return commonPeriod;
    }

    /**
     * Loads each limit variable's arrays through variableStorage, passing null and 0L and the same
     * range transformation group that createLimitVariableIdSet read.
     */
    private Map<String, TimeSeriesArrays> createLimitVariableTimeSeriesArrays(Set limitVariableIdSet)
            throws Exception {
        Map limitVariableTimeSeriesArraysMap = new HashMap();
        Iterator limitIdIterator = limitVariableIdSet.iterator();
        while (limitIdIterator.hasNext()) {
            String limitVariableId = (String) limitIdIterator.next();
            if (log.isDebugEnabled()) {
                log.debug("Retrieving time series array for rangeTransformation limit variable with id: " +
                        limitVariableId);
            }
            RangeTransformationsSequenceGroup sequenceGroup =
                    periodDependentTransformationComplexType != null ?
                            periodDependentTransformationComplexType
                                    .getPeriodDependentTransformationComplexTypeChoice().getRangeTransformationsSequenceGroup() :
                            transformationComplexType.getTransformationFunctionComplexTypeChoice()
                                    .getRangeTransformationsSequenceGroup();
            limitVariableTimeSeriesArraysMap.put(limitVariableId,
                    variableStorage.retrieveRangeLimitVariableTimeSeriesArrays(limitVariableId, null,
                            0L, sequenceGroup));
        }
        return limitVariableTimeSeriesArraysMap;
    }

    /**
     * A single array is returned whatever its location; with several, the one whose header
     * location equals locationId is returned, and no match throws.
     */
    private static TimeSeriesArray retrieveMatchingTimeSeriesArray(TimeSeriesArrays limitVariableArrays,
            String locationId) throws Exception {
        int numLocations = limitVariableArrays.size();
        if (numLocations == 1) {
            return limitVariableArrays.get(0);
        }
        //has to be the same for all arrays
        for (int i = 0; i < numLocations; i++) {
            TimeSeriesArray timeSeriesArray = limitVariableArrays.get(i);
            if (timeSeriesArray.getHeader().getLocationId().equals(locationId)) {
                return timeSeriesArray;
            }
        }
        throw new Exception("Error while trying to find a matching timeSeriesArray for location:" + locationId);
    }

    /**
     * Must be called before run, which reads the storage and hands it to every sub-process.
     */
    @Override
    public void setVariableStorage(VariableStorage variableStorage) {
        this.variableStorage = variableStorage;
    }
}
