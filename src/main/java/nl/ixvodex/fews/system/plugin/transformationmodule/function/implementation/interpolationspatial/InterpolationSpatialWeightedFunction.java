/*
 * Computes, for one time step, a weighted average of the input values that are not NaN, dividing
 * only by the summed weights of those inputs and merging their flags into one output flag.
 * setFunctionComplexType must run first to store the configuration. init then reads the weights
 * and the minimum count from it. calculate can then run once per time step, reading inputVariable
 * and writing outputVariable.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;

import org.apache.log4j.Logger;

/**
 * Interpolation (weighted) of spatially related time series
 * <p/>
 * The output is the weighted average of the input values that are not missing. The weights of missing
 * inputs are left out of the total weight. When fewer than minInputValuesRequired inputs have a value,
 * the output is missing.
 */
public class InterpolationSpatialWeightedFunction implements FunctionComplexTypeConsumer, SingleTimeFunction {
    private static final Logger log = Logger.getLogger(InterpolationSpatialWeightedFunction.class);

    protected InputVariable[] inputVariable = null;
    /**
     * One weight per input, matched by index to inputVariable and filled by init; calculate
     * assumes both arrays hold at least numberOfInputs entries.
     */
    private float[] weights = null;
    protected OutputVariable outputVariable = new OutputVariable();

    private InterpolationSpatialWeightedComplexType interpolationSpatialWeightedComplexType = null;
    private int numberOfInputs = 0;
    /**
     * Holds 1 only until init replaces it with the configured value.
     */
    private int minInputValuesRequired = 1;

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        interpolationSpatialWeightedComplexType = (InterpolationSpatialWeightedComplexType) functionComplexType;
    }

    /**
     * Calculates the function.
     */
    public void calculate() throws WorkflowPluginException {
        float output = 0;
        float totalWeight = 0;
        byte outputFlag = 0;
        int nonNaNInputValueCount = 0;
        for (int i=0;i<numberOfInputs; i++) {
            // A NaN input is skipped completely, so its weight never reaches totalWeight. Example:
            // values 2, NaN, 4 with weights 1, 1, 3 give sum 2*1 + 4*3 = 14 over total weight 4,
            // so the output is 3.5.
            if (!Float.isNaN(inputVariable[i].value)) {
                totalWeight += weights[i];
                output += inputVariable[i].value * weights[i];
                outputFlag = TransformationModuleUtils.getCombinedFlag(inputVariable[i].flag, outputFlag);
                nonNaNInputValueCount ++;
            }
        }
        // The count of usable inputs decides the result, not the weight they carry. With the
        // example above and a minimum of 3, only two inputs count, so the output is missing.
        if (nonNaNInputValueCount >= this.minInputValuesRequired) {
            outputVariable.value = output / totalWeight;
            outputVariable.flag = outputFlag;
        } else {
            outputVariable.value = Float.NaN;
            // A missing result always gets flag 9, whatever the flags of the inputs were.
            outputVariable.flag = 9;
        }
    }

    /**
     * Initializes the function.
     */
    public void init() throws WorkflowPluginException {
        // This reads the stored configuration, so setFunctionComplexType must have been called
        // before init.
        this.numberOfInputs = interpolationSpatialWeightedComplexType.getWeightedInputVariableCount();
        weights = new float[numberOfInputs];
        for (int i=0; i < interpolationSpatialWeightedComplexType.getWeightedInputVariableCount(); i++) {
            this.weights[i]  = (float) interpolationSpatialWeightedComplexType.getWeightedInputVariable(i).getWeight();
        }
        this.minInputValuesRequired = interpolationSpatialWeightedComplexType.getMinInputValuesRequired();
        // A too-large minimum only produces a warning and does not stop the run; calculate then
        // writes NaN at every time step.
        if (minInputValuesRequired > numberOfInputs) {
            log.warn("Configuration error: for InterpolationSpatialWeighted the configured minInputValuesRequired (" +
                this.minInputValuesRequired + ") is greater than the number of input variables configured (" +
                this.numberOfInputs + "). Output values will all be missing. Please make sure that minInputValuesRequired is less than or equal to" +
                " the number of input variables.");
        }
    }

}
