/*
 * Computes a recursive low-pass filter over a scalar or grid time series and writes each result
 * into the output series. calculate first checks that input and output share a time step and are
 * both scalars or both grids, then takes the times within the run period. For each time that also
 * exists in the input, it gets the coefficient set valid at that time. It adds the b-weighted
 * input terms and then the a-weighted earlier output terms, and stores the sum before moving on,
 * so later times can read it as a previous output. The provider, run period, input and output must
 * all be set before calculate runs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.filter;

import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.RetrieveExistingOutputDataBeforeCalculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Low pass filter: for every output time
 * y[n] = sum over k of b[k]*x[n-k] + sum over k of a[k]*y[n-1-k]
 * where x is the input and y the (already existing) output.
 * A missing input value makes the output missing; missing previous output values are ignored.
 */
public class FilterLowPassFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput,
        CoefficientSetProviderConsumer, RetrieveExistingOutputDataBeforeCalculation,
        ExtendViewPeriodWithTimeStepFunction, TransformationRunPeriodConsumer {

    /**
     * Input series read by calculate; the x[n-k] terms are found by stepping back k array indexes,
     * which is why validateTimeSteps requires the same time step as the output.
     */
    TimeSeriesArray input = null;
    /**
     * Output series that is both read and written: existing values at lower indexes supply the
     * y[n-1-k] terms, and calculate stores new values into it in place.
     */
    TimeSeriesArray output = null;
    /**
     * Must be set before calculate, otherwise getCoefficientSet fails with a NullPointerException
     * on the first time that has input.
     */
    private CoefficientSetProvider coefficientSetProvider = null;
    /**
     * Limits the times returned by createOutputTimes; only those times are calculated.
     */
    private Period runPeriod = null;

    public FilterLowPassFunction() {
    }

    public void init() {
    }

    /**
     * We need 25 timesteps
     *
     * @return our number of time steps
     */
    public int getNumberOfTimeSteps() {
        // Fixed count that does not depend on how many a or b coefficients are configured;
        // calculate skips any term whose index would fall before index 0 instead of failing.
        return 25;
    }

    public void setTransformationRunPeriod(Period runPeriod) {
        this.runPeriod = runPeriod;
    }

    public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) {
        this.coefficientSetProvider = coefficientSetProvider;
    }

    /**
     * Looks up the set valid at the given time and throws a WorkflowPluginException if there is
     * none or it has no castor content; the cast throws a ClassCastException if a set of another
     * filter type is configured for that time.
     */
    private FilterLowPassCoefficientSetComplexType getCoefficientSet(long time)
            throws WorkflowPluginException {

        CoefficientSet coefficientSet = coefficientSetProvider.retrieveValidCoefficientSet(time);
        if (coefficientSet == null) {
            throw new WorkflowPluginException("No coefficientSet valid for time " + new Date(time) +
                    ". Please make sure that in the configuration there is a coefficientSet valid for this time.");
        }
        CoefficientSetBaseComplexType coefficientSetBaseComplexType =  coefficientSet.getCoefficientSetComplexType();
        if (coefficientSetBaseComplexType == null) {
            throw new WorkflowPluginException("No coefficientSet valid for time " + new Date(time) +
                    ". Please make sure that in the configuration there is a coefficientSet valid for this time.");
        }
        return (FilterLowPassCoefficientSetComplexType) coefficientSetBaseComplexType;

    }

    @Override
    public void calculate() throws WorkflowPluginException {
        // Both checks run before any buffer is allocated or any value is written, so a
        // misconfigured pair leaves the output unchanged.
        validateTimeSteps(input, output);
        TransformationModuleUtils.validateScalarsOrGrids(input, output);

        // For grids, the three buffers are sized once to the output geometry's cell count and
        // reused for every time and every k.
        boolean grids = output.isCoverage();
        int cellCount = -1;
        float[] previousInputCoverageValues = null;
        float[] previousOutputCoverageValues = null;
        float[] outputCoverageValues = null;
        if (grids) {
            cellCount = output.getRequiredGeometry().size();
            previousInputCoverageValues = new float[cellCount];
            previousOutputCoverageValues = new float[cellCount];
            outputCoverageValues = new float[cellCount];
        }

        // The loop below is driven by these times, not by the input's times, so input values
        // outside the run period are only used as history terms.
        long[] times = createOutputTimes();

        for (int indexOfTime = 0; indexOfTime < times.length; indexOfTime++) {
            long currentOutputTime = times[indexOfTime];
            // Times missing from the input are skipped and the output at those times is not
            // touched.
            int currentInputIndex = input.indexOfTime(currentOutputTime);

            if (currentInputIndex != -1) {
                int currentOutputIndex = output.indexOfTime(currentOutputTime);
                // A missing value is inserted first so the current time has a valid output index
                // and every earlier output lies at a lower index for the a-terms.
                if (currentOutputIndex == -1) {
                    output.putMissingValue(currentOutputTime);
                    currentOutputIndex = output.indexOfTime(currentOutputTime);
                }

                // Fetched for every time, so different coefficient sets can apply within one run
                // period.
                FilterLowPassCoefficientSetComplexType coefficientSetComplexType =
                        getCoefficientSet(currentOutputTime);
                float[] aCoefficients = coefficientSetComplexType.getA();
                float[] bCoefficients = coefficientSetComplexType.getB();

                // Starts as the input's flag at the current time and becomes 9 as soon as any
                // input term is missing.
                byte outputFlag = input.getFlag(currentInputIndex);

                if (grids) {
                    // reset the values in the output coverage to 0
                    for (int cell = 0; cell < cellCount; cell++) {
                        // The buffer still holds the previous time's result, so it must be cleared
                        // before accumulating.
                        outputCoverageValues[cell] = 0;
                    }
                    // step 1: calculate the input part of the equation:
                    for (int k = 0; k < bCoefficients.length; k++) {
                        // Example: with three b coefficients and currentInputIndex 1, k = 2 gives
                        // -1 and is skipped, so only x[1] and x[0] contribute.
                        int previousInputIndex = currentInputIndex - k;
                        if (previousInputIndex >= 0) {
                            Coverage previousInputCoverage = input.getCoverage(previousInputIndex);
                            // A missing input grid makes every cell NaN; because NaN plus any
                            // number stays NaN, later b and a terms cannot restore those cells.
                            if (previousInputCoverage == null) {
                                for (int cell = 0; cell < cellCount; cell++) {
                                    outputCoverageValues[cell] = Float.NaN;
                                }
                                outputFlag = 9;
                            }
                            else {
                                readCoverageValues(previousInputCoverage, previousInputCoverageValues);
                                for (int cell = 0; cell < cellCount; cell++) {
                                    if (Float.isNaN(previousInputCoverageValues[cell])) {
                                        outputCoverageValues[cell] = Float.NaN;
                                    }
                                    else {
                                        outputCoverageValues[cell] += bCoefficients[k] * previousInputCoverageValues[cell];
                                    }
                                }
                            }
                        }
                    }

                    // step 2: add the output part of the equation
                    for (int k = 0; k < aCoefficients.length; k++) {
                        // Example: with currentOutputIndex 5 and two a coefficients, output
                        // indexes 4 and 3 are read.
                        int previousOutputIndex = currentOutputIndex - 1 - k;
                        if (previousOutputIndex >= 0) {
                            Coverage previousOutputCoverage = output.getCoverage(previousOutputIndex);
                            if (previousOutputCoverage != null) {
                                readCoverageValues(previousOutputCoverage, previousOutputCoverageValues);
                                for (int cell = 0; cell < cellCount; cell++) {
                                    // Missing earlier output cells add nothing instead of turning
                                    // the result NaN.
                                    if (!Float.isNaN(previousOutputCoverageValues[cell])) {
                                        outputCoverageValues[cell] += aCoefficients[k] * previousOutputCoverageValues[cell];
                                    }
                                }
                            }
                        }
                    }
                    // step 3: write outputcoverage to output at current index
                    FloatArrayUtils.replaceInfinity(outputCoverageValues, Float.NaN);
                    // Infinities from overflowing sums were turned into NaN just before this; if
                    // every cell ends up NaN, a missing value is stored instead of an all-NaN
                    // coverage.
                    if (FloatArrayUtils.containsNonNaN(outputCoverageValues)) {
                        Coverage outputCoverage = new Coverage(output.getRequiredGeometry(), outputCoverageValues);
                        output.putValue(currentOutputTime, outputCoverage);
                    } else {
                        output.putMissingValue(currentOutputTime);
                    }
                    // The flag is set by index, which stays valid because the time was already
                    // present in the output before the value was written.
                    output.setFlag(currentOutputIndex, outputFlag);

                } else {// no grids, only scalar time series calculations
                    // Scalar version of the same sum. Example: b = {0.5, 0.5}, a = {0.2}, x[n] =
                    // 4, x[n-1] = 2 and y[n-1] = 10 give 0.5*4 + 0.5*2 + 0.2*10 = 5. A NaN input
                    // term makes outputValue NaN, and the a terms added afterwards keep it NaN.
                    float outputValue = 0;
                    for (int k = 0; k < bCoefficients.length; k++) {
                        int previousInputIndex = currentInputIndex - k;
                        if (previousInputIndex >= 0) {
                            float previousInputValue = input.getValue(previousInputIndex);

                            if (Float.isNaN(previousInputValue)) {
                                outputValue = Float.NaN;
                                outputFlag = 9;
                            } else {
                                outputValue += (bCoefficients[k] * previousInputValue);
                            }
                        }
                    }
                    for (int k = 0; k < aCoefficients.length; k++) {
                        int previousOutputIndex = currentOutputIndex - 1 - k;
                        if (previousOutputIndex >= 0) {
                            float previousOutputValue = output.getValue(previousOutputIndex);
                            if (!Float.isNaN(previousOutputValue)) {  // missing previous output values are ignored
                                outputValue += aCoefficients[k] * previousOutputValue;
                            }
                        }
                    }
                    // Stores the value and flag together; unlike the grid path, infinities are not
                    // replaced here.
                    output.putValue(currentOutputTime, outputValue, outputFlag);
                }
            }
        }
    }

    /**
     * Fills the caller's buffer with the coverage's cell values and turns an IOException into a
     * WorkflowPluginException, keeping the cause.
     */
    private void readCoverageValues(Coverage coverage, float[] buffer) throws WorkflowPluginException {
        try {
            coverage.read(buffer);
        } catch (IOException e) {
            throw new WorkflowPluginException("IOException while trying to read coverage values in " +
                    FilterLowPassFunction.class.getSimpleName() + ". Message was " + e.getMessage(), e);
        }
    }

    /**
     * With an irregular output time step the input's times within the run period are used; with a
     * regular one the output's times are used.
     */
    private long[] createOutputTimes() {
        if (!output.getTimeStep().isRegular()) {
            return TransformationModuleUtils.getTimesWithinRunPeriod(input, runPeriod);
        }
        return TransformationModuleUtils.getTimesWithinRunPeriod(output, runPeriod);
    }


    /**
     * Uses equals on the time steps, so any difference between the two, not only a different
     * length, is rejected.
     */
    private static void validateTimeSteps(TimeSeriesArray input, TimeSeriesArray output) throws WorkflowPluginException {
        if (!input.getTimeStep().equals(output.getTimeStep())) {
            throw new WorkflowPluginException("Invalid configuration: this transformation can only handle input and output " +
                    "variables with the same time step.");
        }
    }

}
