/*
 * Maps one input value to an output value by interpolating in a two-column table taken from the
 * coefficient set. setCoefficientSet reads the table into two parallel arrays and reverses them if
 * the inputs descend, so that interpolate sees increasing inputs. calculate then runs per time
 * step. A NaN input leaves outputVariable.value unchanged.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.LookupTableComplexType;
import nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType;
import nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.lookup.LookupUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;

public class SimpleTableLookupFunction implements SingleTimeFunction,
    CoefficientSetConsumer 
{
    private InputVariable inputVariable = new InputVariable();
    private OutputVariable outputVariable = new OutputVariable();

    /**
     * These are parallel arrays, so input[i] and output[i] form one table row, in ascending input
     * order after setCoefficientSet.
     */
    private float[] input = null;
    private float[] output = null;

    private String interpolationMethod = null;
    private boolean allowExtrapolation = false;

    public static String LINEAR = "linear";
    public static String CLASS ="class";
    /**
     * True for every interpolation type except "linear". This is the reverse of
     * MultipleTableLookupFunction, which enables the search only for "class".
     */
    private boolean useClassInterpolation = false;

    /**
     * {@inheritDoc}
     */
    public void calculate() throws WorkflowPluginException {
        if (Float.isNaN(inputVariable.value)) {
            return;
        }
        // Extrapolation past the ends of the table is allowed only when the configured type is
        // EXTRAPOLATE.
        outputVariable.value = TransformationModuleUtils.interpolate(this.input, this.output, this.inputVariable.value, allowExtrapolation, false, useClassInterpolation);
    }

    /**
     * {@inheritDoc}
     */
    public void init() throws WorkflowPluginException {

    }

    /**
     * {@inheritDoc}
     */
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        SimpleTableLookupCoefficientSetComplexType simpleTableLookupCoefficientSetComplexType = (SimpleTableLookupCoefficientSetComplexType) coefficientSet;
        LookupTableComplexType lookupTableComplexType = simpleTableLookupCoefficientSetComplexType.getLookupTable();

        int rows = lookupTableComplexType.getLookupTableRowCount();
        input = new float[rows];
        output = new float[rows];

        for (int i = 0; i< rows; i++ ) {
            input[i] = lookupTableComplexType.getLookupTableRow(i).getInput();
            output[i] = lookupTableComplexType.getLookupTableRow(i).getOutput();
        }
        LookupUtils.isAscendingOrDescending(input);
        // interpolate searches the inputs in ascending order, so a descending table is turned around
        if (input[0] > input[rows - 1]) {
            // Both arrays are reversed together so that each pair stays matched. For example,
            // inputs {3, 2, 1} with outputs {30, 20, 10} become {1, 2, 3} and {10, 20, 30}.
            FloatArrayUtils.reverseOrder(input);
            FloatArrayUtils.reverseOrder(output);
        }
        this.interpolationMethod = simpleTableLookupCoefficientSetComplexType.getInterpolationType().toString();
        this.allowExtrapolation = simpleTableLookupCoefficientSetComplexType.
            getExtrapolationType().equals(ExtrapolationTypeLookup.EXTRAPOLATE);
        useClassInterpolation = !interpolationMethod.equals(LINEAR);
    }
}
