package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckOutput;
import nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckUtils;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationLogUtils;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.OutputLocationConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExpressionBasedInputVariableLoadingSecondaryValidation;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.LoggerInfoProvider;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.OutputVariableProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This implemented runner can only be used by {@link nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSecondaryValidator}'s
 * and validates time step by time step.
 * <p/>
 * The validator must also implement {@link nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.LoggerInfoProvider},
 * {@link nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.OutputVariableProvider} and
 * {@link nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExpressionBasedInputVariableLoadingSecondaryValidation}
 */
public class SingleTimeSecondaryValidationRunner implements SecondaryValidationProcessRunner {

    private static final Logger log = LogManager.getLogger();
    private final TaskRunDescriptor taskRunDescriptor;

    public SingleTimeSecondaryValidationRunner(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(Map<String, TimeSeriesSets> variableTimeSeriesSetsByParameterTypeId, Function function, SecondaryValidationVariableStorage storage, Map<String, TimeSeriesSet> variableSets) throws Exception {

        // These casts throw ClassCastException when the function lacks the required interfaces;
        // the factory checks only the annotation.
        SingleTimeSecondaryValidator secondaryValidator = (SingleTimeSecondaryValidator) function;
        SecondaryValidationLoggerInfo loggerInfo = ((LoggerInfoProvider) secondaryValidator).provideLoggerInfo();
        Field inputField = getInputField(secondaryValidator);
        // A single output Variable is injected once and reused for every location and time step,
        // so time and flag are overwritten each step.
        Variable outputVariable = getOutputVariable(secondaryValidator);

        OutputProvider outputProvider = OutputProviderFactory.getOutputProvider(variableSets, storage, (OutputVariableProvider) secondaryValidator);

        TimeSeriesSet locationLoopOriginArray = outputProvider.getTimeSeriesSetUsedInLoop();
        // Only locations visible at any time are looped; if there are none, nothing is validated
        // or written.
        Locations locations = locationLoopOriginArray.getOriginalLocations().getVisible(Period.ANY_TIME);

        InputSelector inputSelector = InputSelectorFactory.getInputSelector(locations.size(), secondaryValidator, variableSets, storage);

        // ids of the expression variables
        String[] variableIds = ((ExpressionBasedInputVariableLoadingSecondaryValidation) secondaryValidator).getExpressionVariableIds();

        // for all location
        for (int i = 0; i < locations.size(); i++) {

            Location location = locations.get(i);

            // if this function is a one to many location function set the location for each derive
            if(secondaryValidator instanceof OutputLocationConsumer){
                ((OutputLocationConsumer) secondaryValidator).setLocation(location);
            }

            // A fresh output is created per location, so the log count and the write decision are
            // per location.
            ComparisonCheckOutput output = new ComparisonCheckOutput();

            // get all other validating TimeSeriesSets, this can be none
            TimeSeriesSet[] otherValidatingTimeSeriesSets = outputProvider.getOtherValidatingTimeSeriesSet(location);

            // get validating array
            TimeSeriesSet sourceSelectionSet = locationLoopOriginArray.createSubSet(location);
            TimeSeriesArray array = getArray(storage, sourceSelectionSet, true);
            // A location without validating data is skipped entirely: nothing is logged and
            // nothing is written for it.
            if (array == null || array.isEmpty()) {
                log.debug("No input data found for validating array:" + sourceSelectionSet + ", this secondary validation will be skipped");
                continue;
            }

            TimeSeriesArray[] otherValidatingArrays = getOtherValidatingArrays(storage, otherValidatingTimeSeriesSets);

            // These are times where the combined location geometry changes, and the array's period
            // is split there so that each period has constant geometry.
            long[] validConstantaryRanges = getTimesWithConstantGeometry(locationLoopOriginArray, otherValidatingTimeSeriesSets, array);

            Period[] validPeriods = TransformationModuleUtils.createPeriods(array.getStartTime(), array.getEndTime(), validConstantaryRanges);

            // fill all input arrays
            for (Period validPeriod : validPeriods) {

                TimeSeriesSets[] inputTimeSeriesSetsArray = getInputTimeSeriesSets(inputSelector, location);

                // handle for all input TimeSeriesSets's
                for (TimeSeriesSets parameterInputTimeSeriesSets : inputTimeSeriesSetsArray) {

                    // get arrays from temp storage
                    TimeSeriesArrays secondaryValidationArrays = storage.getTimeSeriesArrays(parameterInputTimeSeriesSets, validPeriod, false);
                    // New Variables are injected per input set and period so that variables[j]
                    // lines up with secondaryValidationArrays.get(j). This happens before the skip
                    // check.
                    Variable[] variables = injectInputVariables(secondaryValidator, inputField, secondaryValidationArrays.size());

                    if (skipPeriodDueToTimeDependency(storage, variableIds, secondaryValidationArrays, parameterInputTimeSeriesSets)) {
                        continue;
                    }

                    // for all times in the valid period
                    long[] times = array.subArray(validPeriod).toTimesArray();
                    for (long timeMillis : times) {
                        // The flag is reset every step because updateOutputFlag treats null as
                        // "nothing to set", so a flag from an earlier step can never carry over.
                        outputVariable.time = timeMillis;
                        outputVariable.flag = null;

                        // This is an index into the full validating array, because flags are
                        // written to the full array and not to the sub-array.
                        int uniqueIdx = array.indexOfTime(timeMillis);
                        if (uniqueIdx == -1) {
                            continue;
                        }

                        // The step is skipped without calling validate when any input has no
                        // usable value near this time, so the output flag stays null.
                        if (!fillInputVariables(secondaryValidationArrays, outputVariable.time, variables, secondaryValidator.allowInputWithMissingValues())) {
                            continue;
                        }

                        // process the current time step
                        secondaryValidator.validate();

                        FlagSource flagSource = secondaryValidator.provideFlagSource();

                        // update the flag source
                        updateOutputFlag(outputVariable, array, uniqueIdx, output, secondaryValidator.updateFlags(), flagSource, secondaryValidationArrays, variableIds);

                        // update the flag source in other validating arrays if any
                        updateOutputFlagForOtherValidatingVariables(outputVariable, output, otherValidatingArrays, outputVariable.time, secondaryValidator.updateFlags(), flagSource, secondaryValidationArrays, variableIds);
                    }
                }
            }

            // logging
            logMessages(output, loggerInfo, location);

            // Writing happens once per location, after all periods, and only when flag updates are
            // allowed.
            if (secondaryValidator.updateFlags()) {
                writeOutput(storage, output, array, otherValidatingArrays);
            }
        }
    }

    /**
     * When this function contains variables that have a variable time index(variable.PREVIOUS_TIME_STEP)
     * These index-ed array are returned the extra for this constant time series.
     * When the periods to process are called for this set, <b>there should be something loaded</b>
     * the validation must be skipped on this period since it has no data at all.
     * <p/>
     * It can happen that there is data loaded by a time index, while another non index-ed array is not loaded since there is no
     * data for the valid period.
     *
     * @param storage              the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage} implemented
     * @param variableIds          the ids of the variables in this function
     * @param secondaryValidationArrays the input {@link nl.ixvodex.util.timeseries.TimeSeriesArrays} for a specific period
     * @param timeSeriesSets       the {@link nl.ixvodex.fews.system.data.config.region.TimeSeriesSets} of this array
     * @return when this period can be skipped true else false
     * @throws Exception when something goes wrong
     */
    @SuppressWarnings("JavadocReference")
    private static boolean skipPeriodDueToTimeDependency(SecondaryValidationVariableStorage storage, String[] variableIds, TimeSeriesArrays secondaryValidationArrays, TimeSeriesSets timeSeriesSets) throws Exception {

        // for this array nothing extra to find, it has no index-ed time series.
        if (variableIds.length <= secondaryValidationArrays.size())
            return false;

        // if this array is loaded already for any time, no need to process this one again.
        TimeSeriesArrays foundAll = storage.getTimeSeriesArrays(timeSeriesSets, Period.ANY_TIME, false);

        // Having fewer loaded arrays than variable ids means some variables are time-indexed. For
        // example, with 3 ids, 2 arrays for this period and 3 arrays at any time, the result is
        // true and the period is skipped.
        return foundAll.size() == variableIds.length;
    }

    /**
     * The actually loop creation is done, located here.
     * This is the same for every component that has a list of TimeSeriesSet and wants to convert this to a list of
     * {@link TimeSeriesSets}
     * This is the solution to loose the loading of location independent input time series for each location.
     * <p/>
     * Before this location loop, every timeSeriesSet must be taken in as is, (if this is of a single location)
     * when this is a multiple location set, this set must be represented by the {@code referenceLocation} map this
     * location to each location in the loop.
     *
     * @param timeSeriesSets     the complete list as one TimeSeriesSets for the loop, but must all be for one parameter
     * @param referenceLocation the referenceLocation as the reference to get
     * @param locations          the input locations for each loop step
     * @return the location loop
     */
    private static TimeSeriesSets[] createLocationLoop(TimeSeriesSet[] timeSeriesSets, Location referenceLocation, Locations locations) {

        // There is one TimeSeriesSets per loop location. With sets [A at ref, B at {L1,L2,L3}] the
        // result is [A,B@L1], [A,B@L2], [A,B@L3].
        List<TimeSeriesSets> loop = new ArrayList<TimeSeriesSets>();

        for (int i = 0; i < locations.size(); i++) {

            Location loopLocation = locations.get(i);

            TimeSeriesSet[] loopTimeSeriesSet = new TimeSeriesSet[timeSeriesSets.length];

            for (int j = 0; j < timeSeriesSets.length; j++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets[j];
                Locations originalLocations = timeSeriesSet.getOriginalLocations();

                // use the reference location in every iteration
                if (originalLocations.size() == 1) {
                    // Arguments.require throws when the values differ. The caller has already
                    // ensured that every single-location set uses the reference location.
                    Arguments.require.equals(originalLocations.get(0), referenceLocation);
                    loopTimeSeriesSet[j] = timeSeriesSet;
                } else {
                    // Every multi-location set must hold exactly the loop's locations, or this
                    // throws.
                    Arguments.require.equals(originalLocations, locations);
                    loopTimeSeriesSet[j] = timeSeriesSet.createForLocation(loopLocation);
                }
            }

            // tag on this entry
            loop.add(new TimeSeriesSets(loopTimeSeriesSet));
        }

        // return loop
        return loop.toArray(new TimeSeriesSets[loop.size()]);
    }

    /**
     * This method will produce a one location to many location loop
     * 1. one parameter TimeSeriesSet must be set for one location
     * 2. other location for each location in loop.
     * <p/>
     * All matching location from one original location and this one location must be produced.
     *
     * @param timeSeriesSets The TimeSeriesSets list in any order
     * @return the separate arrays for this loop, or null when the sets don't match this pattern
     */
    private static TimeSeriesSets[] getSingleParameterOneToManyLocationsLoop(TimeSeriesSet[] timeSeriesSets) {

        // Fewer than two sets cannot pair a single-location set with a multi-location set.
        if (timeSeriesSets.length < 2)
            return null;

        Parameter parameter = null;
        Location referenceLocation = null;
        Locations primaryLocations = null;
        for (TimeSeriesSet timeSeriesSet : timeSeriesSets) {

            if (parameter == null) {
                parameter = timeSeriesSet.getParameter();
            } else if (parameter != timeSeriesSet.getParameter()) {
                return null;
            }

            Locations originalLocations = timeSeriesSet.getOriginalLocations();
            if (originalLocations.size() == 1) {
                if (referenceLocation == null) {
                    referenceLocation = originalLocations.get(0);
                } else if (referenceLocation != originalLocations.get(0)) {
                    return null;
                }
            } else if (primaryLocations == null) {
                primaryLocations = originalLocations;
            } else if (!primaryLocations.equals(originalLocations)) {
                return null;
            }
        }

        // This pattern needs at least one single-location set and one multi-location set, all with
        // the same parameter; otherwise null selects the default single TimeSeriesSets.
        if (parameter == null || referenceLocation == null || primaryLocations == null) {
            return null;
        }

        return createLocationLoop(timeSeriesSets, referenceLocation, primaryLocations);
    }

    /**
     * Get the input set's for this component
     * <p/>
     * If all input sets are of a similar parameter, with one unique location the location loop (locationLoop) will be not null.
     * <p/>
     * Otherwise the input array('s) are filled together per location.
     *
     * @param inputSelector the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.runner.InputSelector} implemented
     * @param location              the current location in the location loop
     * @return the input TimeSeriesSets for each loop step
     * @see SingleTimeSecondaryValidationRunner#getSingleParameterOneToManyLocationsLoop(nl.ixvodex.fews.system.data.config.region.TimeSeriesSet[])
     */
    private static TimeSeriesSets[] getInputTimeSeriesSets(InputSelector inputSelector, Location location) throws Exception {

        TimeSeriesSet[] inputTimeSeriesSets = inputSelector.getTimeSeriesSets(location);

        // implement the new one location one parameter to many locations to one parameter sets
        TimeSeriesSets[] parameterLoops = getSingleParameterOneToManyLocationsLoop(inputTimeSeriesSets);
        // Each loop entry is then handled as a separate TimeSeriesSets in validate, with its own
        // variables and skip check.
        if (parameterLoops != null) {
            return parameterLoops;
        }

        // else just default, use it as it is.
        return new TimeSeriesSets[]{
                new TimeSeriesSets(inputTimeSeriesSets)
        };
    }

    /**
     * Create and inject the variables into the selected variable fields
     *
     * @param secondaryValidator the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSecondaryValidator}
     * @param inputField         the field to inject the variables
     * @param size               the size of the array
     * @throws java.lang.IllegalAccessException when injecting goes wrong
     */
    private static Variable[] injectInputVariables(SingleTimeSecondaryValidator secondaryValidator, Field inputField, int size) throws IllegalAccessException {
        Variable[] variables = createVariables(size);
        inputField.set(secondaryValidator, variables);
        return variables;
    }

    /**
     * @param timeSeriesSets    the set used in the location loop
     * @param secondaryValidationSets     the other validating sets
     * @param validatingArray   the array whose period is used
     * @return an array of the times
     */
    private static long[] getTimesWithConstantGeometry(TimeSeriesSet timeSeriesSets, TimeSeriesSet[] secondaryValidationSets, TimeSeriesArray validatingArray) {

        // TODO:
        // can be done smarter by just checking geometry for one timestep and see if it changes
        // if local array is smaller the the filtered get the times from the local array.

        TimeSeriesSets allTimeSeriesSets = mergeAllTimeSeriesSets(timeSeriesSets, secondaryValidationSets);
        // Locations of all sets are combined, so a geometry change in any of them splits the
        // period.
        Locations locations = allTimeSeriesSets.getOriginalLocations(Period.ANY_TIME);
        Period validityPeriod = validatingArray.getPeriod();
        return LocationUtils.getTimesInPeriod(locations, validityPeriod);
    }

    /**
     * Merges the set and the other validating sets into one TimeSeriesSets, the set first.
     *
     * @param timeSeriesSets        the set used in the location loop
     * @param secondaryValidationSets secondary validation sets Arrays
     * @return the merged TimeSeriesSets
     */
    private static TimeSeriesSets mergeAllTimeSeriesSets(TimeSeriesSet timeSeriesSets, TimeSeriesSet[] secondaryValidationSets) {

        // construct array with this array and the other validating arrays
        TimeSeriesSet[] allTimeSeriesSets = new TimeSeriesSet[secondaryValidationSets.length + 1];
        // The loop set is at index 0 and the other validating sets follow in their original order.
        allTimeSeriesSets[0] = timeSeriesSets;
        System.arraycopy(secondaryValidationSets, 0, allTimeSeriesSets, 1, secondaryValidationSets.length);
        return new TimeSeriesSets(allTimeSeriesSets);
    }

    /**
     * Write the generated arrays into the storage
     *
     * @param storage               the implemented {@link nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage}
     * @param output                the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckOutput}
     * @param secondaryValidationArray      the generated output array
     * @param otherValidatingArrays extra arrays not to be forgotten
     * @throws Exception when writing fails
     */
    private static void writeOutput(SecondaryValidationVariableStorage storage, ComparisonCheckOutput output, TimeSeriesArray secondaryValidationArray, TimeSeriesArray[] otherValidatingArrays) throws Exception {
        // The validating array and the other validating arrays are written as separate batches,
        // and writeOutputArray decides for each batch.
        writeOutputArray(storage, new TimeSeriesArrays(secondaryValidationArray), output);
        writeOutputArray(storage, new TimeSeriesArrays(otherValidatingArrays), output);
    }

    /**
     * @param outputVariable        the last outputVariable
     * @param output                the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckOutput}
     * @param otherValidatingArrays the other validating arrays to update
     * @param time                  the time step to check
     * @param updateFlags           when true, update the flag source, else not
     * @param flagSource            the used flagSource
     * @param timeSeriesArrays      the input arrays for logging
     * @param variableIds           the ids of the variables
     */
    private static void updateOutputFlagForOtherValidatingVariables(Variable outputVariable, ComparisonCheckOutput output, TimeSeriesArray[] otherValidatingArrays, long time, boolean updateFlags, FlagSource flagSource, TimeSeriesArrays timeSeriesArrays, String[] variableIds) {

        for (int i = 0; i < otherValidatingArrays.length; i++) {
            // Other validating arrays are only updated at exactly matching times; no tolerance is
            // applied here.
            int idx = otherValidatingArrays[i].indexOfTime(time);

            if (idx != -1) {
                updateOutputFlag(outputVariable, otherValidatingArrays[i], idx, output, updateFlags, flagSource, timeSeriesArrays, variableIds);
            }
        }
    }

    private static TimeSeriesArray[] getOtherValidatingArrays(SecondaryValidationVariableStorage storage, TimeSeriesSet[] otherValidatingTimeSeriesSets) throws Exception {

        List<TimeSeriesArray> otherValidatingArrays = new ArrayList<TimeSeriesArray>(otherValidatingTimeSeriesSets.length);

        // get all other arrays, sets without data are left out
        for (int i = 0; i < otherValidatingTimeSeriesSets.length; i++) {
            TimeSeriesArray otherArray = getArray(storage, otherValidatingTimeSeriesSets[i], true);
            if (otherArray != null) {
                otherValidatingArrays.add(otherArray);
            }
        }

        return otherValidatingArrays.toArray(new TimeSeriesArray[otherValidatingArrays.size()]);
    }

    /**
     * Extra, get the array for a set
     *
     * @param storage          the storage framework
     * @param timeSeriesSet    the series
     * @param cached           is cashable
     * @return the TimeSeriesArray, null when nothing is found
     * @throws Exception when more than one array is found
     */
    private static TimeSeriesArray getArray(SecondaryValidationVariableStorage storage, TimeSeriesSet timeSeriesSet, boolean cached)
            throws Exception {
        TimeSeriesArrays list = storage.getTimeSeriesArrays(new TimeSeriesSets(timeSeriesSet), cached);
        if (list.isEmpty())
            return null;

        // More than one array for a single set is an error; no array is chosen from them.
        if (list.size() > 1)
            throw new Exception("Only one array is allowed!");

        return list.get(0);
    }

    /**
     * Update the flag from output to the output array
     *
     * @param outputVariable     the variable
     * @param outputArray    the array to update
     * @param idx                the time index
     * @param output             the current ComparisonCheckOutput
     * @param updateFlags       if it needs to update
     * @param flagSource         the flag source to set
     * @param secondaryValidationArrays extra debug array information
     * @param variableIds        the ids of the variables if there are set
     */
    public static void updateOutputFlag(Variable outputVariable, TimeSeriesArray outputArray, int idx, ComparisonCheckOutput output,
                                        boolean updateFlags, FlagSource flagSource,
                                        TimeSeriesArrays secondaryValidationArrays, String[] variableIds) {

        // when the flag is not set we assume it was not relevant to set it
        if (outputVariable.flag == null) {
            // A null flag means the validator set nothing for this step, so nothing is logged or
            // changed.
            return;
        }

        // already marked as not useable.
        if (outputArray.isValueUnreliable(idx)) {
            // Already unreliable values are never changed and never registered in the output log.
            return;
        }

        // determine the current value source of the current date set
        byte currentFlagSource = outputArray.getFlagSource(idx);

        // values with these flag sources are not overridden
        if (currentFlagSource == 1 || currentFlagSource == 3) {
            // Values whose flag source is 1 or 3 are left as they are and are not counted in the
            // log.
            return;
        }

        // otherwise handle on the current flag.
        if (outputVariable.flag == Flag.CORRECTED_DOUBTFUL && outputArray.isValueReliable(idx)) {

            // only update when allowed to do so
            if (updateFlags) {
                outputArray.setValueDoubtful(idx);
                outputArray.setFlagSource(idx, flagSource.toByte());
            }

            // but log it the count of logs are used to define if it needs writing.
            output.registerLog(outputArray.getTime(idx), outputArray, "dummy", secondaryValidationArrays, variableIds);
        } else if (outputVariable.flag == Flag.CORRECTED_UNRELIABLE) {

            // only update when allowed to do so
            if (updateFlags) {
                outputArray.setValueUnreliable(idx);
                outputArray.setFlagSource(idx, flagSource.toByte());
            }

            // but log it the count of logs are used to define if it needs writing.
            output.registerLog(outputArray.getTime(idx), outputArray, "dummy", secondaryValidationArrays, variableIds);
        }
    }

    /**
     * Writes the arrays when something was logged, or when the running task run has flag source columns configured.
     *
     * @param storage the implemented {@link nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage}
     * @param arrays  the arrays to write
     * @param output  the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckOutput}
     * @throws Exception when writing fails
     */
    private static void writeOutputArray(SecondaryValidationVariableStorage storage, TimeSeriesArrays arrays, ComparisonCheckOutput output) throws Exception {
        TaskRunDescriptor runningTaskRunDescriptor = storage.getRunningTaskRunDescriptor();
        // Because && binds tighter than ||, writing happens in two cases. The first is when
        // something was logged and the arrays are non-empty. The second is when a running task
        // run's region config has flag source columns, which writes even without any log.
        if (output.getLogCounter() > 0 && !arrays.isEmpty()
                || runningTaskRunDescriptor != TaskRunDescriptor.NONE
                && !runningTaskRunDescriptor.getRunTime().getRegionConfig().getFlagSourceColumns().isEmpty()) {
            storage.writeTimeSeriesArrays(arrays);
        }
    }

    /**
     * Logs the result of the validation for this location using the {@link #taskRunDescriptor}.
     * <p/>
     * When something was logged by the output the message is logged, otherwise only when debug logging is enabled.
     *
     * @param output    the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckOutput}
     * @param loggerInfo  the logger info based on the validating and row array
     * @param location  the current location
     * @throws WorkflowPluginException when something goes wrong
     */
    private void logMessages(ComparisonCheckOutput output, SecondaryValidationLoggerInfo loggerInfo, Location location) throws WorkflowPluginException {

        // Results are logged normally only when something was registered; otherwise they are
        // logged only at debug level.
        if (output.getLogCounter() > 0) {
            SecondaryValidationLogUtils.logMessage(
                    loggerInfo, true, output.getUpdatedTimeSeriesArrays(), output.getLogCounter(), output.getStart(), output.getEnd(),
                    location, taskRunDescriptor,
                    output.getInputVariableTimeSeriesArrays(), output.getInputVariableIds()
            );
        } else if (log.isDebugEnabled()) {
            // create a log message to the debug log
            SecondaryValidationLogUtils.logMessage(
                    loggerInfo, false, output.getUpdatedTimeSeriesArrays(), output.getLogCounter(), output.getStart(), output.getEnd(),
                    location, taskRunDescriptor,
                    output.getInputVariableTimeSeriesArrays(), output.getInputVariableIds()
            );
        }
    }

    /**
     * Create and inject the variable into the selected outputField
     *
     * @param secondaryValidator the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSecondaryValidator}
     * @throws Exception when the output field is not found or injecting goes wrong
     */
    private static Variable getOutputVariable(SingleTimeSecondaryValidator secondaryValidator) throws Exception {
        Field outputField = getOutputField(secondaryValidator);
        Variable variable = new Variable();
        // This is the same Variable instance the runner updates, so times set on it are seen by
        // the validator.
        outputField.set(secondaryValidator, variable);
        return variable;
    }

    private static Variable[] createVariables(int size) {
        Variable[] variables = new Variable[size];
        for (int i = 0; i < variables.length; i++) {
            variables[i] = new Variable();
        }
        return variables;
    }

    private static Field getOutputField(SingleTimeSecondaryValidator secondaryValidator) throws Exception {

        ArrayList<Field> outputFields = TransformationModuleUtils.retrieveAllMatchingFields(secondaryValidator, Variable.class, Variable[].class, Output.class);

        // Exactly one @Output field is required; having none or several is a configuration error.
        if (outputFields.size() > 1 || outputFields.isEmpty()) {
            throw new Exception("Please check the annotations in class " + secondaryValidator.getClass() + ", only one field with annotation @Output is expected");
        }

        Field outputField = outputFields.get(0);
        // Making the field accessible lets private annotated fields be set by reflection.
        outputField.setAccessible(true);

        return outputField;
    }

    private static Field getInputField(SingleTimeSecondaryValidator secondaryValidator) throws Exception {

        ArrayList<Field> inputFields = TransformationModuleUtils.retrieveAllMatchingFields(secondaryValidator, Variable.class, Variable[].class, Input.class);

        // Exactly one @Input field is required; having none or several is a configuration error.
        if (inputFields.size() > 1 || inputFields.isEmpty()) {
            throw new Exception("Please check the annotations in class " + secondaryValidator.getClass() + ", only one field with annotation @INPUT is expected");
        }

        Field inputField = inputFields.get(0);
        inputField.setAccessible(true);

        return inputField;
    }

    /**
     * Fills a {@link nl.ixvodex.util.timeseries.Variable} with current values
     *
     * @param secondaryValidationArrays a {@link nl.ixvodex.util.timeseries.TimeSeriesArrays} containing the input arrays.
     * @param outputTime    timestamp of the current step
     * @param variables     {@link nl.ixvodex.util.timeseries.Variable} to fill
     * @param allowMissing  {@code true} only if the variables can have missing values
     * @return {@code true} if all variables were filled with valid data
     */
    private static boolean fillInputVariables(TimeSeriesArrays secondaryValidationArrays, long outputTime, Variable[] variables, boolean allowMissing) {
        for (int j = 0; j < secondaryValidationArrays.size(); j++) {
            TimeSeriesArray inputArray = secondaryValidationArrays.get(j);

            // get the closest time within tolerance at delta time offset
            int inputTimeIndex = ComparisonCheckUtils.getClosestTimeIndexWithinTolerance(inputArray, outputTime);

            // One input without a value within tolerance fails the whole step; earlier variables
            // keep the values already filled, but validate is not called.
            if (inputTimeIndex == -1) {
                return false;
            }

            // values with this value source can't be used for this time step
            if (inputArray.getValueSource(inputTimeIndex) == 5) {
                return false;
            }

            // When missing values are allowed, unreliable and missing values are passed into the
            // variables as they are.
            if (!allowMissing && (inputArray.isValueUnreliable(inputTimeIndex) || inputArray.isMissingValue(inputTimeIndex))) {
                return false;
            }

            // filling the variables
            variables[j].flag = Flag.get(inputArray.getFlag(inputTimeIndex));
            variables[j].value = inputArray.getValue(inputTimeIndex);

            // NOTE: the resolved last record time!!
            variables[j].time = inputArray.getTime(inputTimeIndex);
        }

        // With no input arrays this returns true and no variable is touched.
        return true;
    }
}
