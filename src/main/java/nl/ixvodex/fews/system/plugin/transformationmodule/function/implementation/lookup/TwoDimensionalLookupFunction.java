/*
 * Computes one output value per time step by two-dimensional table lookup: the table rows are
 * grouped into runs of equal input1, and each run holds an input2-to-output curve.
 * setCoefficientSet must run before calculate, because it builds the shared arrays input1Table,
 * input1Index, input2Table and outputTable from the coefficient set. calculate first turns input1
 * into a fractional group position and adjusts it for the extrapolation type. It then interpolates
 * input2 in the two neighbouring groups and blends the two results linearly by the fraction. init
 * does nothing, so no other setup order is needed.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.lookup.LookupUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;

import org.apache.log4j.Logger;

/**
 * The table rows are grouped by input1. The position of input1 between two adjacent tables is found by interpolation
 * over the input1 values.
 * <p/>
 * Between the rows the function does a linear interpolation. Values outside the range of input1 are handled
 * according to the extrapolation type of the coefficient set.
 * <p/>
 * The input2 values are also determined by interpolation.
 */
public class TwoDimensionalLookupFunction implements SingleTimeFunction, CoefficientSetConsumer {

    private static final Logger log = Logger.getLogger(MultipleTableLookupFunction.class);

    protected InputVariable input1 = new InputVariable(); // specified to values written in the work area
    protected InputVariable input2 = new InputVariable(); // specified to values written in the work area
    protected OutputVariable output = new OutputVariable();  // value written in the work area

    private String extrapolationMethod = null;
    private String interpolationMethod = null;

    public static String EXTRAPOLATE = "extrapolate";
    public static String LINEAR = "linear";
    public static String CLASS = "class";
    public static String NONE = "notAllowed";
    public static String MAXMIN = "maxmin";

    /**
     * One input1 value per group, in row order; it is checked for ascending or descending order at
     * the end of setCoefficientSet.
     */
    float[] input1Table = null;
    /**
     * Index array interpolated against input1Table in calculate, so the result is a group position
     * rather than a table value.
     */
    float[] input1Index = null;
    /**
     * Per group, the input2 values and (in outputTable) the matching outputs; both inner arrays of
     * a group have the same length.
     */
    float[][] input2Table = null;
    float[][] outputTable = null;

    int input1Position = 0;

    boolean searchClosestPoint = false;

    public void calculate() throws WorkflowPluginException {
        if (log.isDebugEnabled()) {
            log.debug("Starting calculation for time" + new Date(output.time));
        }

        // A missing input leaves output.value unchanged for this time step.
        if (Float.isNaN(input1.value)) {
            return;
        }
        if (Float.isNaN(input2.value)) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Input1 is " + input1.value + " input2 is " + input2.value);
        }

        // If input1Index holds 0, 1, 2 for input1Table {10, 20, 30}, an input1 of 25 gives
        // rowPosition 1.5. With the class interpolation type, searchClosestPoint asks for the
        // closest point instead.
        float rowPosition = TransformationModuleUtils.interpolate(input1Table, input1Index, input1.value, true, false, searchClosestPoint);
        if (log.isDebugEnabled()) {
            log.debug("Value of input1 is " + input1.value + " relative positions for this value is " + rowPosition);
        }

        // row position has an interpretation. The 'float' part is the relative position between the two tables. If entries of the table ar consistent
        // the fractional part has the value 0 < x < 1
        rowPosition = TransformationModuleUtils.adjustIndexForOutOfRangeCondition(rowPosition, input1Table.length - 1, extrapolationMethod);
        // NaN here means the adjusted position is not allowed by the extrapolation type, so no
        // output is written.
        if (Float.isNaN(rowPosition)) {
            return;
        }

        // Find surrounding rows rows
        int lowerRow = (int) rowPosition;
        // Clamping keeps lowerRow + 1 a valid group. For 3 groups and rowPosition 2.0, lowerRow
        // becomes 1 and the fraction becomes 1.0, which yields exactly the upper group's value.
        if (lowerRow > input1Table.length - 2) {
            lowerRow = input1Table.length - 2;
        }

        // Find lower value of row
        double valueLowerRow = TransformationModuleUtils.interpolate(input2Table[lowerRow], outputTable[lowerRow], input2.value, true, false, false);
        double valueUpperRow = TransformationModuleUtils.interpolate(input2Table[lowerRow + 1], outputTable[lowerRow + 1], input2.value, true, false, false);
        if (log.isDebugEnabled()) {
            log.debug("Lower row " + lowerRow + " has value " + valueLowerRow + " next row has value " + valueUpperRow);
        }

        // This is the fraction between the two groups. If the adjusted position lies outside the
        // table, the fraction falls outside 0..1 and the line below extrapolates.
        double derivativeLine = rowPosition - (1.0f * lowerRow);
        // Example: valueLowerRow 4, valueUpperRow 8 and a fraction of 0.5 give 4 + 0.5 * 4 = 6.
        output.value = (float) (valueLowerRow + derivativeLine * (valueUpperRow - valueLowerRow));
        if (log.isDebugEnabled()) {
            log.debug("value lower row is " + valueLowerRow + " derivative line is " + derivativeLine + " output is " + output.value);
        }
    }

    public void init() throws WorkflowPluginException {

    }

    /**
     * Counts the consecutive rows from start that share the input1 of row start. For input1 values
     * {1,1,2,2,2} and start 2, it returns 3, the size of that group.
     */
    private static int countLength(int start, final TwoDimensionalLookupTableComplexType tableComplexType) {
        float firstValue = tableComplexType.getLookupTableRow(start).getInput1();
        for (int i = start; i < tableComplexType.getLookupTableRowCount(); i++) {
            if (firstValue != tableComplexType.getLookupTableRow(i).getInput1()) {
                return i - start;
            }
        }
        return tableComplexType.getLookupTableRowCount() - start;
    }

    /**
     * Counts runs of equal consecutive input1 values, which is the number of groups. A value that
     * comes back after a different one starts a new group, so {1,2,1} counts 3. At least one row
     * is needed because row 0 is read.
     */
    private static int countInput1(TwoDimensionalLookupTableComplexType twoDimensionalLookupTableComplexType) {
        float value = twoDimensionalLookupTableComplexType.getLookupTableRow(0).getInput1();
        int counter = 1;
        for (int i = 1; i < twoDimensionalLookupTableComplexType.getLookupTableRowCount(); i++) {
            if (value != twoDimensionalLookupTableComplexType.getLookupTableRow(i).getInput1()) {
                counter++;
                value = twoDimensionalLookupTableComplexType.getLookupTableRow(i).getInput1();
            }
        }
        return counter;
    }

    /**
     * Fails with ClassCastException when the set is not a two-dimensional lookup set.
     */
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        TwoDimensionalLookupCoefficientSetComplexType coefficientSetComplexType = (TwoDimensionalLookupCoefficientSetComplexType) coefficientSet;
        TwoDimensionalLookupTableComplexType tableComplexType = coefficientSetComplexType.getLookupTable();
        extrapolationMethod = coefficientSetComplexType.getExtrapolationType().toString();
        interpolationMethod = coefficientSetComplexType.getInterpolationType().toString();
        searchClosestPoint = interpolationMethod.equals(CLASS);

        int input1Counter = countInput1(tableComplexType);

        // Group arrays are sized from countInput1 before filling, so the loop below must form
        // exactly the same runs.
        input1Index = TransformationModuleUtils.createIndexArray(input1Counter);
        input1Table = new float[input1Counter];
        int numberOfValues = countLength(0, tableComplexType);
        float[] input2 = new float[numberOfValues];
        float[] output = new float[numberOfValues];
        input2Table = new float[input1Counter][];
        outputTable = new float[input1Counter][];

        // The first row opens group 0, so the loop's first iteration always takes the equal-input1
        // branch.
        float currentInput1 = tableComplexType.getLookupTableRow(0).getInput1();
        input1Table[0] = currentInput1;
        int input1Pos = 0;
        int input2Pos = 0;
        for (int i = 0; i < tableComplexType.getLookupTableRowCount(); i++) {
            TwoDimensionalLookupTableRowComplexType twoDimensionalLookupTableRowComplexType = tableComplexType.getLookupTableRow(i);
            if (currentInput1 == twoDimensionalLookupTableRowComplexType.getInput1()) {
                input2[input2Pos] = twoDimensionalLookupTableRowComplexType.getInput2();
                output[input2Pos] = twoDimensionalLookupTableRowComplexType.getOutput();
                input2Pos++;
            }
            else {
                // The changing row itself goes to index 0 of the new arrays, so the next free slot
                // is 1.
                input2Pos = 1;
                currentInput1 = twoDimensionalLookupTableRowComplexType.getInput1();
                numberOfValues = countLength(i, tableComplexType);
                // Checks the order of the group that has just been completed, before it is stored.
                LookupUtils.isAscendingOrDescending(input2);
                input2Table[input1Pos] = input2;
                outputTable[input1Pos] = output;

                input2 = new float[numberOfValues];
                output = new float[numberOfValues];
                input2[0] = twoDimensionalLookupTableRowComplexType.getInput2();
                output[0] = twoDimensionalLookupTableRowComplexType.getOutput();

                input1Pos++;
                input1Table[input1Pos] = twoDimensionalLookupTableRowComplexType.getInput1();
            }
        }

        // The last group is never followed by a change of input1, so it is stored here after the
        // loop.
        input2Table[input1Pos] = input2;
        outputTable[input1Pos] = output;

        LookupUtils.isAscendingOrDescending(input2);
        LookupUtils.isAscendingOrDescending(input1Table);
    }
}
