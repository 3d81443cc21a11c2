/*
 * Performs a two-dimensional table lookup for each time step. The row and column lookup values are
 * first turned into fractional positions within their lookup arrays. Inside the output table, each
 * of two neighbouring rows is interpolated at the column position, and the final value is
 * interpolated linearly between those rows. setCoefficientSet parses the space-separated table
 * strings, checks their sizes and must run before calculate. When either input is NaN, or no
 * position can be found, outputVariable.value keeps its previous value.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.lookup.LookupUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;

import org.apache.log4j.Logger;

public class MultipleTableLookupFunction implements SingleTimeFunction,
                                                    CoefficientSetConsumer {

    private static final Logger log = Logger.getLogger(MultipleTableLookupFunction.class);

    /**
     * The value of this variable is looked up in rowLookup to find a fractional row position. The
     * column variable is looked up in columnLookup in the same way.
     */
    private InputVariable rowIndexLookupVariable = new InputVariable(); // index number
    private InputVariable columnIndexLookupVariable = new InputVariable(); //index number
    private OutputVariable outputVariable = new OutputVariable();

    private String extrapolationMethod = null;
    private String interpolationMethod = null;

    private float[] columnLookup = null;
    private float[] rowLookup = null;
    /**
     * Position arrays made by createIndexArray, matching rowLookup and columnLookup in length.
     * They are the targets of interpolate, so a lookup value maps to a position.
     */
    private float[] rowIndexes = null;
    private float[] columnIndexes = null;

    public static String LINEAR = "linear";
    public static String CLASS ="class";
    public static String NONE = "notAllowed";
    public static String MAXMIN = "maxmin";
    /**
     * True only when the interpolation type is "class". It affects only how the row and column
     * positions are found, not the interpolation inside the output table.
     */
    private boolean searchClosestPoint = false;
    /**
     * The first dimension is the no of rows in the table
     * The second dimension the number of columns (note rows in columnIndexLookupVariable table)
     */
    private float[][] outputLookupTable = null;

    /**
     * {@inheritDoc}
     */
    public void calculate() throws WorkflowPluginException {
        //if row index or column index is missing return
        if (Float.isNaN(rowIndexLookupVariable.value)) {
            return;
        }
        if (Float.isNaN(columnIndexLookupVariable.value)) {
            return;
        }

         if (log.isDebugEnabled()) {
            log.debug("Starting calculation for time" + new Date(this.outputVariable.time));
        }
        if (log.isDebugEnabled()) {
            log.debug("Row lookup" + this.rowIndexLookupVariable.value  + " Column lookup is " + this.columnIndexLookupVariable.value);
        }

        // Turns the row lookup value into a position. Example, assuming rowIndexes 0, 1, 2:
        // rowLookup {10, 20, 30} with value 25 gives position 1.5.
        float rowPosition = TransformationModuleUtils.interpolate(rowLookup, rowIndexes, rowIndexLookupVariable.value, true, false, searchClosestPoint);
        if (log.isDebugEnabled()) {
            log.debug(" row lookup value is " +this.rowIndexLookupVariable.value + " row index for this value is "
                              + rowPosition);
        }
        // Applies the configured extrapolation type to positions beyond the last index
        // (rowLookup.length - 1). A NaN result is handled below.
        rowPosition = TransformationModuleUtils.adjustIndexForOutOfRangeCondition(rowPosition,(rowLookup.length-1), extrapolationMethod);
        float columnPosition = TransformationModuleUtils.interpolate(columnLookup, columnIndexes, this.columnIndexLookupVariable.value, true, false, searchClosestPoint);
        if (log.isDebugEnabled()) {
            log.debug("Column lookup value is " + this.columnIndexLookupVariable.value + " column index for this value is "
                              + columnPosition);
        }
        columnPosition = TransformationModuleUtils.adjustIndexForOutOfRangeCondition(columnPosition,(columnLookup.length-1), extrapolationMethod);

        if (Float.isNaN(rowPosition) || Float.isNaN(columnPosition)) { // it is not possible to get a value
            return ;
        }

        // The cast truncates the position to its lower row. The clamp to length - 2 keeps lowerRow
        // + 1 inside the table, so at least two rows are needed. Example: with 3 rows, position
        // 2.0 gives lowerRow 1 and a fraction of 1.0, which yields exactly the last row.
        int lowerRow = (int) rowPosition;
        if (lowerRow > (rowLookup.length - 2)) {
            lowerRow = (rowLookup.length - 2);
        }
        // Within a single row, the output values are interpolated against columnIndexes at the
        // fractional column position, with class search turned off.
        double valueLowerRow = TransformationModuleUtils.interpolate(columnIndexes, outputLookupTable[lowerRow], columnPosition, true, false,false);
        double valueUpperRow = TransformationModuleUtils.interpolate(columnIndexes, outputLookupTable[lowerRow + 1], columnPosition, true,false, false);
        if (log.isDebugEnabled()) {
            log.debug("First row " + lowerRow + " valueLoweRow is " + valueLowerRow + " valueUpperRow is " + valueUpperRow);
        }
        // This is the fractional distance past the lower row. For example, position 1.5 with
        // lowerRow 1 gives 0.5.
        double derivativeLine = (rowPosition - (lowerRow * 1.0f));

        // Blends the two row results linearly. Example: lower 4, upper 8 and fraction 0.5 give 4 +
        // 0.5 * 4 = 6.
        this.outputVariable.value = (float) (valueLowerRow + (derivativeLine * (valueUpperRow - valueLowerRow)));
        if (log.isDebugEnabled()) {
            log.debug("value lower row is " + valueLowerRow + " derivative line is " + derivativeLine +" output is " + this.outputVariable.value);
        }
        return ;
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
        MultipleTableLookupCoefficientSetComplexType multipleTableLookupCoefficientSetComplexType = (MultipleTableLookupCoefficientSetComplexType) coefficientSet;
        columnLookup = convertStringArrayToFloatArray(multipleTableLookupCoefficientSetComplexType.getColumnIndexLookupTable());
        rowLookup = convertStringArrayToFloatArray(multipleTableLookupCoefficientSetComplexType.getRowIndexLookupTable());
        if (log.isDebugEnabled()) {
            log.debug("row index and column index lookup table are both created");
        }
        LookupUtils.isAscendingOrDescending(columnLookup);
        LookupUtils.isAscendingOrDescending(rowLookup);
        this.extrapolationMethod = multipleTableLookupCoefficientSetComplexType.getExtrapolationType().toString();
        this.interpolationMethod = multipleTableLookupCoefficientSetComplexType.getInterpolationType().toString();
        // Any interpolation type other than "class" leaves searchClosestPoint false.
        this.searchClosestPoint = interpolationMethod.equals(CLASS);
        int lenghtRowIndexLookupTable = this.rowLookup.length;
        int lengthColumnLookupTable = this.columnLookup.length;

        this.rowIndexes = TransformationModuleUtils.createIndexArray(lenghtRowIndexLookupTable);
        this.columnIndexes = TransformationModuleUtils.createIndexArray(lengthColumnLookupTable);

        int rowsOutputLookupTable = multipleTableLookupCoefficientSetComplexType.getOutputLookupTable().getLookupTableRowCount();

        // The row count is checked here against the row lookup. Each row's column count is checked
        // in the loop below, so a ragged table is rejected.
        if (lenghtRowIndexLookupTable != rowsOutputLookupTable){
               throw new WorkflowPluginException("The number of rows in the output table(" + rowsOutputLookupTable +
                                                 ") is not equal to the length of the row index lookup table (" +
                                                 lenghtRowIndexLookupTable + ")");
        }
        this.outputLookupTable = new float[lenghtRowIndexLookupTable][lengthColumnLookupTable];
        for (int row = 0; row < lenghtRowIndexLookupTable; row++){
            String outputLookupTableDataArray = multipleTableLookupCoefficientSetComplexType.getOutputLookupTable().getLookupTableRow(row);
            float[] convertedArray = convertStringArrayToFloatArray(outputLookupTableDataArray);
            if (convertedArray.length != columnLookup.length) {
                   throw new WorkflowPluginException("Row " + (row + 1) +  " has " + convertedArray.length +
                                                                         " numbers instead of the expected " + this.columnLookup.length);
            }
            for (int column = 0; column < lengthColumnLookupTable ; column ++) {
				this.outputLookupTable[row][column] = convertedArray[column];
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("output lookup table is created");
        }
    }

    /**
     * Parses a space-separated list of numbers. Leading spaces are removed, runs of spaces are
     * collapsed, and the text is split on single spaces. Java's split drops trailing empty
     * strings, so trailing spaces do no harm. Example: "  1.5   2 3 " gives {1.5, 2, 3}. An empty
     * string, or any token that is not a number, raises WorkflowPluginException.
     */
    private float[] convertStringArrayToFloatArray(String in) throws WorkflowPluginException {
        String table = in;
        while ((table.length() > 0) && (table.charAt(0) == ' ')) {
            table = table.replaceFirst(" ", "");
        }
        // collapse any run of spaces between the numbers into a single space
        table = table.replaceAll(" +", " ");
        String[] split = table.split(" ");
        float[] out = new float[split.length];
        for (int i = 0; i < out.length; i++) {
            try {
                out[i] = new Float(split[i]).floatValue();
            } catch (NumberFormatException e) {
                throw new WorkflowPluginException("Incorrect format in table detected " + split[i] + " table should be separated with spaces");
            }
        }
        return out;
    }
}
