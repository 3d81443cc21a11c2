/*
 * Workflow plugin that, for each configured error model set, reads an observed series and one or
 * more simulated series, runs an auto-order or fixed-order error model on them and writes the
 * updated values to an output series. run loads the configuration through init, opens the output
 * view, then calls runErrorModel per set; runErrorModel reads inputs via getInputValues, checks
 * them, builds the model chosen by setModelType, clamps the result and writes it through
 * setOutputValues. Instance fields carry state between these steps: simulatedPeriod from the
 * simulated read sizes the output, and maxGapLength and defaultValue set by interpolateArray steer
 * the gap fillers.
 */
package nl.ixvodex.fews.system.plugin.errormodel;

import java.util.Arrays;

import nl.ixvodex.fews.castor.AutoOderMethodComplexType;
import nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice;
import nl.ixvodex.fews.castor.ErrorModelSetsComplexType;
import nl.ixvodex.fews.castor.FixedOderMethodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod.AutoOrderErrorModel;
import nl.ixvodex.fews.system.plugin.errormodel.fixedOrderMethod.FixedOrderErrorModel;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ErrorModel extends AbstractWorkflowPlugin implements WorkflowPlugin {

    private static final Logger log = Logger.getLogger(ErrorModel.class);

    /**
     * Values of modelType chosen by setModelType; runErrorModel switches on them to build the
     * model.
     */
    public static final int AUTO_ORDER_ERROR_MODEL = 0;
    public static final int FIXED_ORDER_ERROR_MODEL = 1;
    /**
     * Selectors passed to getTimeSeriesSet and getInputValues to pick the simulated, observed or
     * output series of a set.
     */
    private static final int SIMULATED = 0;
    private static final int OBSERVED = 1;
    private static final int UPDATED = 2;

    /**
     * Configuration unmarshalled by init; run iterates over its error model sets.
     */
    private ErrorModelSetsComplexType errorRun;
    /**
     * Opened once in run and used only by setOutputValues to read and write the output series;
     * inputs are read through a fresh view in getInputValues.
     */
    private TimeSeriesView timeSeriesView;
    /**
     * Result of the current set, replaced for every set; either the model output or, on fallback,
     * the simulated array itself.
     */
    private double[] updated;
    /**
     * Period of the simulated arrays, set when the SIMULATED input is read and used by
     * setOutputValues to size the output array, so the simulated read must happen before the
     * write.
     */
    private Period simulatedPeriod = null;
    /**
     * Set together with modelChoice by setModelType at the start of each set.
     */
    private int modelType;
    private ErrorModelSetComplexTypeChoice modelChoice;
    /**
     * Created anew for each valid set in runErrorModel.
     */
    private AbstractErrorModel errorModel;

    @Override
    public void run(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble) throws WorkflowPluginException, DataStoreException {
        if (log.isDebugEnabled())
            log.debug("ErrorModel started for Task - " + taskRunDescriptor);

        // Base init must come first, because init reads the configuration file and task run
        // descriptor that it stores.
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);

        init();

        try {
            // A DataStoreException here is wrapped in WorkflowPluginException, while one thrown by
            // init propagates unwrapped.
            timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        } catch (final DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        final ErrorModelSetComplexType[] errorModelSets = errorRun.getErrorModelSet();

        // Sets run in configuration order, each reading its own inputs and writing its own output;
        // a WorkflowPluginException from any set stops the remaining ones.
        for (int i = 0; i < errorModelSets.length; i++) {
            if (log.isDebugEnabled())
                log.debug("Started error model run: " + i);

            runErrorModel(errorModelSets[i]);

            if (log.isDebugEnabled())
                log.debug("Finished error model run: " + i);
        }

        if (log.isDebugEnabled())
            log.debug("ErrorModel.Finished");
    }

    private void runErrorModel(final ErrorModelSetComplexType errorModelSet) throws WorkflowPluginException {
        if (errorModelSet == null) throw new NullPointerException("Argument 'errorModelSet' is missing");

        // Must precede the switch below, which reads the modelType and modelChoice set here; a
        // choice with neither method throws.
        setModelType(errorModelSet.getErrorModelSetComplexTypeChoice());

        double[] observed;
        double[] simulation;
        long calculationTimeStepSize;

        try {
            // Step size in milliseconds of the observed series' time step, passed only to the
            // auto-order model.
            calculationTimeStepSize = getCaluclationTimeStepSize(errorModelSet);
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e);
        }

        if (log.isDebugEnabled())
            log.debug("Reading measurement values");

        // Observed is read before simulated; the simulated read also records simulatedPeriod for
        // the later write.
        observed = getInputValues(OBSERVED, errorModelSet);

        if (log.isDebugEnabled())
            log.debug("Reading simulation values");

        simulation = getInputValues(SIMULATED, errorModelSet);

        // Observed is cut to the simulated length when longer, e.g. 10 observed and 8 simulated
        // values keep the first 8; a shorter observed array is passed on unchanged.
        if (observed.length > simulation.length)
            observed = Utils.subArray(observed, 0, simulation.length);

        // check the observed and simulation series
        boolean valid = true;
        // A set is rejected when every observed value is NaN, including values set to NaN by the
        // range filter in getInputValues.
        if (!DoubleArrayUtils.containsNonNaN(observed)) {
            valid = false;
            TimeSeriesSet set = getObservedTimeSeriesSet(errorModelSet);
            log.warn("ErrorModel.InvalidData: All observed values missing for parameter,location(s): " +
                    set.getParameter() + "," + set.getLocations());
        }

        // A single NaN in the simulation rejects the set; overlapArrays leaves NaN at any time
        // where none of the simulated arrays supplies a value.
        if (DoubleArrayUtils.containsNaN(simulation)) {
            valid = false;
            TimeSeriesSets sets = getSimulationTimeSeriesSets(errorModelSet);
            log.error("ErrorModel.InvalidData: Simulated values contain missing values for timeseries sets: " + getInfoAboutTimeSeriesSets(sets));
        }

        // Both invalid input and a WorkflowPluginException from the model lead to writing the
        // simulation itself, still clamped below.
        if (valid) {

            // modelType is always one of these two cases here because setModelType throws
            // otherwise, so errorModel is assigned before use.
            switch (modelType) {
                case AUTO_ORDER_ERROR_MODEL: {

                    TimeSeriesSet observedSet = getObservedTimeSeriesSet(errorModelSet);
                    // These descriptions go to the auto-order model only; the fixed-order model
                    // gets just its method configuration and the task run descriptor.
                    String observedTimeSeriesSetInfo = "parameter: " + observedSet.getParameter() + ", location(s): " + observedSet.getLocations();

                    TimeSeriesSets simulationSets = getSimulationTimeSeriesSets(errorModelSet);
                    String simulationTimeSeriesSetsInfo = getInfoAboutTimeSeriesSets(simulationSets);

                    errorModel = new AutoOrderErrorModel(modelChoice.getAutoOrderMethod(), super.getTaskRunDescriptor(), calculationTimeStepSize, observedTimeSeriesSetInfo, simulationTimeSeriesSetsInfo);
                    break;
                }
                case FIXED_ORDER_ERROR_MODEL: {
                    errorModel = new FixedOrderErrorModel(modelChoice.getFixedOrderMethod(), super.getTaskRunDescriptor());
                    break;
                }
            }

            try {
                // Only WorkflowPluginException triggers the fallback; any other exception from the
                // model propagates out of run.
                errorModel.runErrorModel(observed, simulation);
                updated = errorModel.getUpdatedValues();
            } catch (WorkflowPluginException e) {
                log.warn("ErrorModel.InvalidData: " + e.getMessage(), e);
                // The fallback shares the simulation array, so the clamping below changes it in
                // place.
                updated = simulation;
                log.warn("Due to unreliable values, writing original simulated values to datastore.");
            }

        } else {
            updated = simulation;
            log.warn("Due to unreliable values, writing original simulated values to datastore.");
        }

        // Check max and min results
        checkUpdatedValues(updated, errorModelSet);

        if (log.isDebugEnabled())
            log.debug("Writing (updated) values");

        // UPDATED yields a one-element array holding the output variable's set.
        final TimeSeriesSetComplexType[] outputSet = getTimeSeriesSet(UPDATED, errorModelSet);
        setOutputValues(updated, outputSet[0]);
    }

    /**
     * Builds one newline-terminated parameter and location(s) line per set, used in log messages
     * and the auto-order model's description.
     */
    private String getInfoAboutTimeSeriesSets(TimeSeriesSets sets) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < sets.size(); i++) {
            TimeSeriesSet set = sets.get(i);
            buffer.append("parameter: ");
            buffer.append(set.getParameter());
            buffer.append(", location(s): ");
            buffer.append(set.getLocations());
            buffer.append('\n');
        }
        return buffer.toString();
    }

    /**
     * Converts the first observed set's time step using the region's time steps in GMT and returns
     * its length in milliseconds.
     */
    private long getCaluclationTimeStepSize(ErrorModelSetComplexType errorModelSet) throws ValidationException //ValidationException - when fails to create time step from castor
    {
        // retrieve the observed  time series set
        TimeSeriesSetComplexType[] timeSeriesSet = this.getTimeSeriesSet(OBSERVED, errorModelSet);

        TimeStepComplexType castorTimeSeries = timeSeriesSet[0].getTimeStep();

        TimeStep fromCastor = CastorUtils.createTimeStepFromCastor(castorTimeSeries, super.getRegionConfig().getTimeSteps(), DateUtils.GMT);

        return fromCastor.getStepMillis();
    }

    /**
     * @param updated       - values to be checked
     * @param errorModelSet - configuration section
     */

    private void checkUpdatedValues(final double[] updated, final ErrorModelSetComplexType errorModelSet) {
        // Max result
        if (errorModelSet.hasMaxResult() && log.isDebugEnabled())
            log.debug("Setting the maximum value for the Updated values to: " + errorModelSet.getMaxResult());

        // Min result
        if (errorModelSet.hasMinResult() && log.isDebugEnabled())
            log.debug("Setting the minimum value for the Updated values to: " + errorModelSet.getMinResult());

        // check if values are less than min maxresult
        for (int i = 0; i < updated.length; i++) {
            // Clamps in place with min applied before max, so with min 0 and max 10 a value of -3
            // becomes 0 and 12 becomes 10; if min exceeds max every value ends at max. NaN fails
            // both comparisons and stays NaN.
            if (errorModelSet.hasMinResult() && updated[i] < errorModelSet.getMinResult())
                updated[i] = errorModelSet.getMinResult();

            if (errorModelSet.hasMaxResult() && updated[i] > errorModelSet.getMaxResult())
                updated[i] = errorModelSet.getMaxResult();
        }
    }

    /**
     * Auto-order wins when both methods are present; modelChoice is stored even when the exception
     * below is thrown.
     */
    private void setModelType(final ErrorModelSetComplexTypeChoice errorModelSetComplexTypeChoice)
            throws WorkflowPluginException {
        modelChoice = errorModelSetComplexTypeChoice;
        if (errorModelSetComplexTypeChoice.getAutoOrderMethod() != null)
            modelType = AUTO_ORDER_ERROR_MODEL;
        else if (errorModelSetComplexTypeChoice.getFixedOrderMethod() != null)
            modelType = FIXED_ORDER_ERROR_MODEL;
        else
            // this will never happen, but just in case.
            throw new WorkflowPluginException("Unknown error model type: " + errorModelSetComplexTypeChoice);
    }

    //reads the input values for the specified variableType
    private double[] getInputValues(final int variableType, final ErrorModelSetComplexType errorModel) throws WorkflowPluginException {
        // getTimeSeriesSet leaves a null slot for every configured id without a matching input
        // variable, which the check below reports as a missing set.
        final TimeSeriesSetComplexType[] timeSeriesSets = getTimeSeriesSet(variableType, errorModel);

        if (timeSeriesSets == null || ObjectArrayUtils.containsNull(timeSeriesSets))
            switch (variableType) {
                case SIMULATED:
                    throw new WorkflowPluginException("Could not find simulated time series set.");
                case OBSERVED:
                    throw new WorkflowPluginException("Could not find observed time series set.");
                default:
                    throw new WorkflowPluginException("Unknown input variable type: " + variableType);
            }

        try {
            // Inputs are resolved in GMT, unlike the output set, which uses the workflow's time
            // step zone.
            final TimeSeriesSets sets = TimeSeriesSet.createFromCastor(timeSeriesSets, super.getRegionConfig(), DateUtils.GMT);
            // A fresh view is created for each read instead of reusing the timeSeriesView field.
            final TimeSeriesArrays timeSeriesArrays = super.getDataStore()
                    .createTimeSeriesView(getTaskRunDescriptor(), getModuleInstanceDescriptor(), getEnsemble())
                    .read(sets);
            if (timeSeriesArrays.containsCoverages()) throw new WorkflowPluginException("Timeseries set contains arrays not of type TimeSeriesFloatArray" + sets);

            final double[] values;
            switch (variableType) {
                case SIMULATED:
                    // Several simulated arrays are merged into one over the union of their times.
                    values = overlapArrays(timeSeriesArrays);
                    simulatedPeriod = timeSeriesArrays.getPeriod();
                    break;
                case OBSERVED:
                    if (timeSeriesArrays.size() > 1)
                        throw new WorkflowPluginException("Multiple time series retrieved for time series set: " + sets);

                    TimeSeriesArray floatArray = timeSeriesArrays.get(0);

                    // set unreliable values to missing.
                    if (log.isDebugEnabled())
                        log.debug("Setting unreliable values to missing for Observed timeseries.");

                    // Flags are turned into missing values before interpolation so that such
                    // values become gaps the fillers may fill.
                    floatArray.setAllUnreliableToMissing();

                    // Set doubtful values to missing
                    if (errorModel.getIgnoreDoubtful()) {
                        if (log.isDebugEnabled())
                            log.debug("Setting doubtful values to missing for Observed timeseries.");

                        floatArray.setAllDoubtFulToMissing();
                    }
                    values = new double[floatArray.size()];

                    // does interpolation in the array.
                    if (errorModel.getInterpolationOptions() != null)
                        interpolateArray(floatArray, errorModel.getInterpolationOptions());

                    // skip values
                    if (errorModel.hasMaxObserved() && log.isDebugEnabled())
                        log.debug("Skipping Observed values greater than: " + errorModel.getMaxObserved());

                    if (errorModel.hasMinObserved() && log.isDebugEnabled())
                        log.debug("Skipping Observed values smaller than: " + errorModel.getMinObserved());


                    // Range filtering runs after interpolation, so filled values outside the
                    // observed limits are also set to NaN; e.g. with maxObserved 100 a value of
                    // 120 becomes NaN.
                    for (int i = 0, n = floatArray.size(); i < n; i++) {
                        values[i] = floatArray.getValue(i);

                        if (errorModel.hasMaxObserved() && values[i] > errorModel.getMaxObserved())
                            values[i] = Double.NaN;

                        if (errorModel.hasMinObserved() && values[i] < errorModel.getMinObserved())
                            values[i] = Double.NaN;
                    }
                    break;
                default:
                    throw new WorkflowPluginException("Unknown input variable type: " + variableType);
            }
            return values;
        } catch (final ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (final DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    private double[] overlapArrays(TimeSeriesArrays timeSeriesArrays) {
        // Union of all times across the arrays; each slot starts as NaN.
        final long[] times = timeSeriesArrays.toAllTimesArray();

        final double[] values = new double[times.length];
        Arrays.fill(values, Double.NaN);

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            for (int j = 0; j < times.length; j++) {
                final long time = times[j];
                int index = array.indexOfTime(time);
                // The first array in list order with a non-NaN value at a time wins; later arrays
                // only fill slots still NaN. E.g. array A holding NaN at t2 and array B holding 5
                // at t2 give 5 there, while non-NaN values from A are never overwritten.
                if (index != -1 && Double.isNaN(values[j]))
                    values[j] = array.getValue(index);
            }
        }

        return values;
    }

    /**
     * @param interpolationOptions Run file interpolation object.
     */
    private void interpolateArray(final TimeSeriesArray floatArray, final ErrorModelInterpolationComplexType interpolationOptions) {
        // No interpolation options or no array means nothing is filled.
        if (interpolationOptions == null) return;
        if (floatArray == null) return;

        // The gap limit and default are stored in fields because the filler objects read them
        // during fillInnerGaps; without gapLength the limit is the array size, so every gap
        // qualifies.
        if (interpolationOptions.hasGapLength())
            maxGapLength = interpolationOptions.getGapLength();
        else
            maxGapLength = floatArray.size();


        if (interpolationOptions.hasDefaultValue())
            defaultValue = interpolationOptions.getDefaultValue();
        else
            defaultValue = Double.NaN;

        // Type 1 fills linearly, 2 repeats the preceding value, 0 writes the default value; any
        // other type leaves the gaps as they are.
        final int type = interpolationOptions.getInterpolationType().getType();
        switch (type) {
            case 1:
                if (log.isDebugEnabled())
                    log.debug("Filling gaps for Observed values using Linear interpolation.");

                floatArray.fillInnerGaps(linearFiller);
                break;
            case 2:
                if (log.isDebugEnabled())
                    log.debug("Filling gaps for Observed values using Block interpolation.");

                floatArray.fillInnerGaps(blockFiller);
                break;
            case 0:
                if (log.isDebugEnabled())
                    log.debug("Filling gaps for Observed values using Default value: " + defaultValue);

                floatArray.fillInnerGaps(defaultFiller);
                break;
            default:
                break;
        }
    }

    /**
     * Writes a float output to the time series data store
     *
     * @param values
     */
    private void setOutputValues(final double[] values, TimeSeriesSetComplexType timeSeriesSet)
            throws WorkflowPluginException {
        try {
            // The output set is resolved in the workflow's time step zone.
            final TimeSeriesSet set = TimeSeriesSet.createFromCastor(timeSeriesSet, super.getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());

            // Reads the existing output series so values can be written into it; more than one
            // array is rejected.
            final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(set);
            if (timeSeriesArrays.size() > 1)
                throw new WorkflowPluginException("Multiple time series retrieved for time series set: " + set);

            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
            if (timeSeriesArray.isCoverage())
                throw new WorkflowPluginException("Time series array not instance of TimeSeriesFloatArray" + timeSeriesArray);

            // Stretches the output array to the simulated period, then compares its size with
            // values; any mismatch throws before anything is written.
            timeSeriesArray.ensurePeriod(simulatedPeriod);
            if (timeSeriesArray.size() != values.length)
                throw new WorkflowPluginException("Length of input timeseries set differs from output timeseries set for the forecast");

            // Values are narrowed to float on write.
            for (int i = 0, n = timeSeriesArray.size(); i < n; i++)
                timeSeriesArray.setValue(i, (float) values[i]);

            // Writes the array set back through the same view it was read from.
            timeSeriesView.write(timeSeriesArrays);
        } catch (final ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (final DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Pre-initialisation
     */
    private void init() throws DataStoreException {
        if (log.isDebugEnabled())
            log.debug("Started Error model initialisation");

        // Unmarshals the plugin configuration into errorRun; a DataStoreException here leaves run
        // unwrapped.
        errorRun = super.getConfigFile().unmarshal(ErrorModelSetsComplexType.class, getTaskRunDescriptor());

        if (log.isDebugEnabled())
            log.debug("Finished Error models initialisation");
    }

    private TimeSeriesSet getObservedTimeSeriesSet(ErrorModelSetComplexType errorModelSet)
            throws WorkflowPluginException {
        // retrieve the observed  time series set
        TimeSeriesSetComplexType[] timeSeriesSet = this.getTimeSeriesSet(OBSERVED, errorModelSet);

        // convert castor to internal
        try {
            // Converts the first observed set in the workflow's time step zone; the result feeds
            // only log messages and model descriptions.
            return TimeSeriesSet.createFromCastor(timeSeriesSet[0], super.getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    private TimeSeriesSets getSimulationTimeSeriesSets(ErrorModelSetComplexType errorModelSet)
            throws WorkflowPluginException {
        // retrieve the simulated time series sets
        TimeSeriesSetComplexType[] timeSeriesSet = this.getTimeSeriesSet(SIMULATED, errorModelSet);

        // convert castor to internal
        try {
            // Simulated sets are converted in GMT, as in getInputValues.
            return TimeSeriesSet.createFromCastor(timeSeriesSet, super.getRegionConfig(), DateUtils.GMT);
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Gets the timeseriest location for SIMULATED, OBSERVED or UPDATED series.
     */
    private static TimeSeriesSetComplexType[] getTimeSeriesSet(
            final int type,
            final ErrorModelSetComplexType errorModelSetComplexType) {
        // A null set, or a choice with neither method, yields null, which getInputValues reports
        // as a missing series.
        if (errorModelSetComplexType == null) return null;

        final ErrorModelSetComplexTypeChoice errorModelSetComplexTypeChoice =
                errorModelSetComplexType.getErrorModelSetComplexTypeChoice();
        final AutoOderMethodComplexType autoOrderMethod = errorModelSetComplexTypeChoice.getAutoOrderMethod();
        final FixedOderMethodComplexType fixedOrderMethod = errorModelSetComplexTypeChoice.getFixedOrderMethod();
        String[] parameterIds;
        switch (type) {
            case SIMULATED:
                if (autoOrderMethod != null)
                    parameterIds = autoOrderMethod.getSimulatedTimeSeriesId();
                else if (fixedOrderMethod != null)
                    parameterIds = fixedOrderMethod.getSimulatedTimeSeriesId();
                else return null;
                break;
            case OBSERVED:
                parameterIds = new String[1];
                if (autoOrderMethod != null)
                    parameterIds[0] = autoOrderMethod.getObservedTimeSeriesId();
                else if (fixedOrderMethod != null)
                    parameterIds[0] = fixedOrderMethod.getObservedTimeSeriesId();
                else return null;
                break;
            case UPDATED:
                // The output set is returned directly, without matching against input variables.
                return new TimeSeriesSetComplexType[] { errorModelSetComplexType.getOutputVariable().getTimeSeriesSet() };
            default:
                return null;
        }

        // Places each input variable's set at the position of its id in parameterIds, so the
        // result follows the configured id order: ids [a, b] with input variables b then a give
        // [set of a, set of b]. An id with no matching variable leaves null; a repeated variable
        // id keeps the last match.
        final VariableComplexType[] inputVariables = errorModelSetComplexType.getInputVariable();
        final TimeSeriesSetComplexType[] sets = new TimeSeriesSetComplexType[parameterIds.length];
        int index;
        for (VariableComplexType inputVariable : inputVariables)
            if ((index = ObjectArrayUtils.indexOf(parameterIds, inputVariable.getVariableId())) > -1) sets[index] = inputVariable.getTimeSeriesSet();

        return sets;
    }

    /**
     * Fills an inner gap by linear interpolation unless it is longer than maxGapLength, in which
     * case false is returned and the gap stays missing.
     */
    private final TimeSeriesArrayFiller linearFiller = new TimeSeriesArrayFiller() {
        public boolean fill(final TimeSeriesArray timeSeriesArray, final int start, final int length) {
            // Inner gaps have a known value on each side, which interpolation needs.
            assert start > 0;
            assert length < timeSeriesArray.size() - 1;
            assert length > 0;

            if (length > maxGapLength)
                return false;

            timeSeriesArray.interpolateLinear(start, length);
            return true;
        }
    };

    /**
     * Repeats the value just before the gap across it: values 2, NaN, NaN, 5 with start 1 and
     * length 2 become 2, 2, 2, 5. Gaps longer than maxGapLength are left unfilled.
     */
    private final TimeSeriesArrayFiller blockFiller = new TimeSeriesArrayFiller() {
        public boolean fill(final TimeSeriesArray timeSeriesArray, final int start, final int length) {
            assert start > 0;
            assert length < timeSeriesArray.size() - 1;
            assert length > 0;

            if (length > maxGapLength)
                return false;

            timeSeriesArray.copySingleValueToRange(timeSeriesArray, start - 1, start, length);
            return true;
        }
    };
    /**
     * Both are set by interpolateArray before each fillInnerGaps call and read by the three
     * fillers.
     */
    private int maxGapLength;
    private double defaultValue;

    /**
     * With a NaN default the gap is marked missing; otherwise scalar arrays get the default as a
     * float, while non-scalar arrays are left unchanged and still report success.
     */
    private final TimeSeriesArrayFiller defaultFiller = new TimeSeriesArrayFiller() {
        public boolean fill(final TimeSeriesArray timeSeriesArray, final int start, final int length) {
            // These asserts allow gaps at the array edges, unlike those of the other two fillers.
            assert start >= 0;
            assert length <= timeSeriesArray.size();
            assert length > 0;

            if (length > maxGapLength)
                return false;

            if (Double.isNaN(defaultValue))
                timeSeriesArray.setValuesMissing(start, length);
            else if (timeSeriesArray.isScalar())
                timeSeriesArray.setFloatValues(start, length, (float) defaultValue);

            return true;
        }
    };
}
