/*
 * Computes one output value from two inputs by looking them up in a two-dimensional table and
 * interpolating across and between its rows. The table comes from the coefficient set's rows,
 * which setCoefficientSet groups into one row per run of equal input1 values. When those rows are
 * empty, it records the PI table ids instead and builds the same arrays later from the two time
 * series passed to setLookupTables. calculate needs the tables to exist. On its first call it
 * converts the tables in place from the configured units to the units in the variable headers,
 * then uses input1 to pick and blend two adjacent rows, each interpolated on input2.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexTypeSequence;
import nl.ixvodex.fews.castor.TwoDimensionalLookupPiTableComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.ConfigUnitConversionsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.LookupTableConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as the calculation and also as a coefficient-set, lookup-table and unit-conversion
 * consumer, so the tables and conversions must be supplied before calculate uses them.
 */
public class TwoDimensionalLookupFunction implements Calculation, CoefficientSetConsumer, LookupTableConsumer, ConfigUnitConversionsConsumer {

    private static final Logger log = LogManager.getLogger();

    @Input Variable input1 = null;
    @Input Variable input2 = null;
    @Output Variable output = null;

    /**
     * These strings are compared with the toString of the configured interpolation and
     * extrapolation types in setCoefficientSet; MAXMIN is not compared anywhere here.
     */
    public final static String EXTRAPOLATE = "extrapolate"; // def: linear for values outside of curve
    public final static String CLASS = "class"; // def: use left of two closest points in x-domain for values between points
    public final static String NONE = "notAllowed"; // def: NaN for values outside of curve
    public final static String MAXMIN = "maxmin"; // def: minimum or maximum value outside of curve

    // 2 dimensional look-up table
    float[] input1Table = null; // 1D array of input1 values
    /**
     * Interpolating input1Index against input1Table turns an input1 value into a fractional row
     * position that calculate splits into a row and a fraction.
     */
    float[] input1Index = null; // 1D index array of input1 values
    /**
     * Row i holds the input2 values for input1Table[i], and outputTable[i] holds the matching
     * outputs at the same positions; rows may have different lengths.
     */
    float[][] input2Table = null;   // 2D array of input2 values
    float[][] outputTable = null; // 2D array of output values

    // indicate how value found relative to the x values
    boolean input1SearchClosestPoint = false; // search closest point, no interpolation
    boolean input2SearchClosestPoint = false; // search closest point, no interpolation
    boolean input1AllowExtrapolation = true; // extrapolate if value outside range
    boolean input2AllowExtrapolation = true; // extrapolate if value outside range
    /**
     * Each pair is derived from one extrapolation type, so AllowExtrapolation and
     * NaNWhenExtrapolating are never both true; any other type leaves both false.
     */
    boolean input1NaNWhenExtrapolating = false; // set to NaN if value outside range
    boolean input2NaNWhenExtrapolating = false; // set to NaN if value outside range

    // Look-up table configuration, if not used and configure loop up tables in module instance
    private boolean consumeLookupTable = false;
    private String lookupLocationId = null;
    private String lookupInputParameterId1 = null;
    private String lookupInputParameterId2 =null ;
    private String lookupOutputParameterId = null;
    private String lookupQualifierId = null;

    /**
     * Read from the optional coefficient set sequence; a null unit means that table is used
     * without conversion.
     */
    private String input1ConfigUnit = null;
    private String input2ConfigUnit = null;
    private String outputConfigUnit = null;
    /**
     * Makes the in-place conversion run once, because converting the same arrays twice would apply
     * the factor twice.
     */
    private boolean unitConversionApplied = false;
    private UnitConversions configUnitConversions = null;

    /**
     * Calculate plugin
     * <ul>
     * <li>Search the values in the 2D loop up table that are closest the values of the two input values.</li>
     * <li>Calculate the output value from then four values around the closet point in the loop up table.</li>
     * </ul>
     * @throws Exception
     */
    @Override
    public void calculate() throws Exception {
        if (log.isDebugEnabled()) log.debug("Starting calculation for time " + new Date(output.time));
        // Conversion waits until calculate because the target units come from the variable
        // headers. The flag is set first, so even a failed conversion lookup is not retried.
        if (!unitConversionApplied) {
            unitConversionApplied = true;
            applyConversion(input1Table, input1ConfigUnit, input1.header.getUnit());
            applyConversion(input2Table, input2ConfigUnit, input2.header.getUnit());
            applyConversion(outputTable, outputConfigUnit, output.header.getUnit());
        }
        // A NaN input leaves output.value unchanged.
        if (Float.isNaN(input1.value)) return; // nothing to do
        if (Float.isNaN(input2.value)) return; // nothing to do
        if (log.isDebugEnabled())log.debug("Input1 is " + input1.value + " input2 is " + input2.value);
        // Interpolate the first input to get the appropriate row
        float relativePosition = TransformationModuleUtils.interpolate(input1Table, input1Index, input1.value, input1AllowExtrapolation, false, input1SearchClosestPoint, input1NaNWhenExtrapolating);
        if (log.isDebugEnabled())log.debug("Value of input1 is " + input1.value + " relative positions for this value is " + relativePosition);
        // A NaN position, for example input1 outside the range when extrapolation gives NaN, also
        // leaves the output unchanged.
        if (Float.isNaN(relativePosition)) return;
        // For example, a position of 2.3 selects row 2 and the row after it.
        int row = (int) Math.floor(relativePosition);
        // With 4 input1 values a position of 3.4 is clamped to row 2, and the fraction becomes
        // 1.4, which extrapolates past row 3. A negative position is clamped to row 0 with a
        // negative fraction.
        if (row > (input1Table.length - 2)) row = input1Table.length - 2; // make sure we have two rows to interpolate
        if (row < 0) row = 0;

        // Interpolate the second input for the row above and for the next row
        double valueLastRow = TransformationModuleUtils.interpolate(input2Table[row], outputTable[row], input2.value,
                                                                    input2AllowExtrapolation, false, input2SearchClosestPoint, input2NaNWhenExtrapolating);
        // Both rows use the same input2 settings, so each row gives an output for input2 on its
        // own input2 grid.
        double valueNextRow = TransformationModuleUtils.interpolate(input2Table[row + 1], outputTable[row + 1], input2.value,
                                                                    input2AllowExtrapolation, false, input2SearchClosestPoint, input2NaNWhenExtrapolating);
        if (log.isDebugEnabled())log.debug("Lower row " + row + " has value " + valueLastRow + " next row has value " + valueNextRow);

        // Find the value between the two values for the row above and the row below
        double fraction = relativePosition - 1.0f * row;
        output.value = (float) (valueLastRow + fraction * (valueNextRow - valueLastRow));
        if (log.isDebugEnabled())log.debug("value lower row is " + valueLastRow + " derivative line is " + fraction + " output is " + output.value);
    }

    /**
     * Counts how many consecutive table rows from row share that row's input1 value. For input1
     * values 1,1,1,2,2, row 0 gives 3 and row 3 gives 2.
     */
    private static int countLength(int row, TwoDimensionalLookupTableComplexType c) {
        if (c.getLookupTableRowCount() == 0) return 0;
        float value = c.getLookupTableRow(row).getInput1();
        for (int row2 = row; row2 < c.getLookupTableRowCount(); row2++) {
            if (value != c.getLookupTableRow(row2).getInput1()) return row2 - row;
        }
        return c.getLookupTableRowCount() - row;
    }

    /**
     * Same run count as above for a flat array; it is used when the table comes from time series.
     */
    private static int countLength(int row, float[] data) {
        float value = data[row];
        for (int row2 = row; row2 < data.length; row2++) {
            if (value != data[row2]) return row2 - row;
        }
        return data.length - row;
    }

    /**
     * Counts runs of equal input1 values, not distinct values, so the sequence 1,1,2,1 gives 3
     * rows. This must match the row increments in initLookUpTable.
     */
    private static int countInput1(TwoDimensionalLookupTableComplexType c) {
        if (c.getLookupTableRowCount() == 0) return 0;
        float value = c.getLookupTableRow(0).getInput1();
        int i = 1;
        for (int row = 1; row < c.getLookupTableRowCount(); row++) {
            if (value != c.getLookupTableRow(row).getInput1()) {
                i++;
                value = c.getLookupTableRow(row).getInput1();
            }
        }
        return i;
    }

    /**
     * Retrieve look-up table for input arrays and specify look-up table processing.
     * @param coefficientSet
     * @throws Exception
     */
    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        // The cast throws ClassCastException if a different coefficient set type is passed.
        TwoDimensionalLookupCoefficientSetComplexType coefficientSets = (TwoDimensionalLookupCoefficientSetComplexType) coefficientSet;
        String extrapolationType = coefficientSets.getExtrapolationType().toString();
        String interpolationType = coefficientSets.getInterpolationType().toString();
        String extrapolationType2 = coefficientSets.getInput2ExtrapolationType().toString();
        String interpolationType2 = coefficientSets.getInput2InterpolationType().toString();
        // CLASS disables interpolation on that axis in favour of the closest point. Input1 and
        // input2 are configured independently.
        input1SearchClosestPoint = interpolationType.equals(CLASS);
        input2SearchClosestPoint = interpolationType2.equals(CLASS);
        input1AllowExtrapolation = extrapolationType.equals(EXTRAPOLATE);
        input2AllowExtrapolation = extrapolationType2.equals(EXTRAPOLATE);
        input1NaNWhenExtrapolating = extrapolationType.equals(NONE);
        input2NaNWhenExtrapolating = extrapolationType2.equals(NONE);
        TwoDimensionalLookupCoefficientSetComplexTypeSequence sequence = coefficientSets.getTwoDimensionalLookupCoefficientSetComplexTypeSequence();
        // If the sequence is missing, all three units stay null, so no conversion is applied.
        input1ConfigUnit = sequence == null ? null : sequence.getInput1Unit();
        input2ConfigUnit = sequence == null ? null : sequence.getInput2Unit();
        outputConfigUnit = sequence == null ? null : sequence.getOutputUnit();
        initLookUpTable(coefficientSets.getLookupTable());
    }

    private void initLookUpTable(TwoDimensionalLookupTableComplexType c) throws WorkflowPluginException {

        // Restore input1 table and create input1 index table

        int numberOfInputValue1 = countInput1(c);
        // The index array and input1Table are sized by the run count, one entry per row.
        input1Index = TransformationModuleUtils.createIndexArray(numberOfInputValue1);
        input1Table = new float[numberOfInputValue1];

        // Restore the input2 array

        int numberOfInputValue2 = countLength(0,c);

        // Restore the values for the rows of the 2D look-up table

        float[] input2Table = new float[numberOfInputValue2];
        float[] outputTable = new float[numberOfInputValue2];
        this.input2Table = new float[numberOfInputValue1][];
        this.outputTable = new float[numberOfInputValue1][];

        // An empty table switches to PI-table mode. The arrays stay zero-length until
        // setLookupTables rebuilds them.
        if (c.getLookupTableRowCount() == 0) {
            getLookupIds(c);
            return;
        }
        float oldInput1Table = c.getLookupTableRow(0).getInput1();
        input1Table[0] = oldInput1Table;
        int row = 0;
        int column = 0;
        for (int loop = 0; loop < c.getLookupTableRowCount(); loop++) {
            TwoDimensionalLookupTableRowComplexType r = c.getLookupTableRow(loop);
            // Rows are grouped by exact float equality of input1, so rows must be ordered with
            // each input1 value in one block.
            if (oldInput1Table == r.getInput1()) {
                input2Table[column] = r.getInput2();
                outputTable[column] = r.getOutput();
                column++;
            } else {
                // Column restarts at 1 because slot 0 of the new row is filled just below.
                column = 1;
                oldInput1Table = r.getInput1();

                // Length of the run that starts here, used to size the next row's buffers.
                numberOfInputValue2 = countLength(loop, c);

                // Check if input values are in ascending or descending order
                TransformationModuleUtils.isAscendingOrDescending(input2Table);
                // The finished run is stored under the current row before row is advanced.
                this.input2Table[row] = input2Table;
                this.outputTable[row] = outputTable;
                input2Table = new float[numberOfInputValue2];
                outputTable = new float[numberOfInputValue2];

                input2Table[0] = r.getInput2();
                outputTable[0] = r.getOutput();
                row++;
                // Each new run adds its input1 value at the next row position.
                input1Table[row] = r.getInput1();
            }
        }
        // Last row
        this.input2Table[row] = input2Table;
        this.outputTable[row] = outputTable;

        // Check if input values are in ascending or descending order
        TransformationModuleUtils.isAscendingOrDescending(input2Table);
        // Check if input table1 values are in ascending or descending order
        TransformationModuleUtils.isAscendingOrDescending(input1Table);
    }

    /**
     * Records the ids that identify the PI lookup table, which will supply the data, and marks
     * this function as needing it.
     */
    private void getLookupIds(TwoDimensionalLookupTableComplexType c) {

        // No data for first PI table
        TwoDimensionalLookupPiTableComplexType piTable = c.getPiTable();
        lookupLocationId = piTable.getLocationId();
        lookupInputParameterId1 = piTable.getInputParameterId1();
        lookupInputParameterId2 = piTable.getInputParameterId2();
        lookupOutputParameterId = piTable.getOutputParameterId();
        lookupQualifierId = piTable.getQualifierId();

        consumeLookupTable = true;
    }

    @Override
    public boolean isConsumeLookupTable() {
        return consumeLookupTable;
    }

    @Override
    public void setLookupTables(TimeSeriesArray[] lookupTables) throws Exception {

        /*************************** start reset table input1 and table input2 ********************/
        TimeSeriesArray input1LookupTable = lookupTables[0];
        // The first series holds input1 on its domain axis and input2 as its values. The second
        // holds the outputs at the same positions, so both must be non-empty.
        if (input1LookupTable.isEmpty()) {
            throw new Exception("No lookup table found for location " + lookupLocationId + ", lookupInputParameterId1 " + lookupInputParameterId1 + ", lookupInputParameterId2 " + lookupInputParameterId2);
        }
        ScalarMap input1Map = input1LookupTable.getScalarMap(0);
        Floats input1 = input1Map.getDomainAxis(0);
        Floats input2 = input1Map.getValues();

        TimeSeriesArray outputLookupTable = lookupTables[1];
        if (outputLookupTable.isEmpty()) {
            throw new Exception("No lookup table found for location " + lookupLocationId + ", lookupInputParameterId1 " + lookupInputParameterId1 + ", lookupOutputParameterId " + lookupOutputParameterId);
        }
        Floats outputDataTable = outputLookupTable.getScalarMap(0).getValues();
        /*************************** End reset table input1 and table input2 ********************/

        int size = input1.size();

        final float[] table1Array = new float[size]; // 1D array of input1 values
        float[] table2Array = new float[size];   // 1D array of input2 values
        float[] outputArray = new float[size];   // 1D array of output values

        // Copies the series into plain arrays so the grouping loop below reads fixed values.
        decompressFloatValues(input1, input2, outputDataTable, size, table2Array, table1Array, outputArray);
        // Fills input1Table with one entry per run of equal input1 values, which sets the number
        // of rows.
        getInputTable1(input1, size);

        // create input index table
        input1Index = TransformationModuleUtils.createIndexArray(input1Table.length);
        this.input2Table = new float[input1Table.length][];
        this.outputTable = new float[input1Table.length][];

        // Sizes the first row from the first run, as in initLookUpTable.
        int input2Length = countLength(0, table1Array);
        float[] input2Table = new float[input2Length];
        float[] outputTable = new float[input2Length];

        float oldInput1Table = input1.getValue(0);
        int input1Row = 0;
        int input2Row = 0;

        // Same grouping as initLookUpTable: equal consecutive input1 values fill one row, and a
        // changed value closes the row and starts the next.
        for (int index = 0; index < size; index++) {
            float lookupTable = input1.getValue(index);
            if (oldInput1Table == lookupTable) {
                input2Table[input2Row] = table2Array[index];
                outputTable[input2Row] = outputArray[index];
                input2Row++;
            } else {
                input2Row = 1;
                oldInput1Table = lookupTable;

                input2Length = countLength(index, table1Array);

                // Check if input values are in ascending or descending order
                TransformationModuleUtils.isAscendingOrDescending(input2Table);
                this.input2Table[input1Row] = input2Table;
                this.outputTable[input1Row] = outputTable;
                input2Table = new float[input2Length];
                outputTable = new float[input2Length];

                input2Table[0] = table2Array[index];
                outputTable[0] = outputArray[index];
                input1Row++;
                input1Table[input1Row] = lookupTable;
            }
        }
        // Last row
        this.input2Table[input1Row] = input2Table;
        this.outputTable[input1Row] = outputTable;
    }

    private void getInputTable1(Floats input1, int size) {
        float[] arrayInput1 = new float[size];
        // Starting with NaN makes the first value count as a change, because NaN never equals a
        // float.
        float oldInput1Table = Float.NaN;
        int index2 = 0;

        for (int index = 0; index < size; index++) {
            float lookupTable =input1.getValue(index);
            if (oldInput1Table != lookupTable) {
                oldInput1Table = lookupTable;
                arrayInput1[index2++] = lookupTable;
            }
        }
        // For example, 5,5,7,7,7 becomes 5,7.
        input1Table = FloatArrayUtils.resize(arrayInput1, index2); // resize to number of values
    }

    private static void decompressFloatValues(Floats input1, Floats input2, Floats outputDataTable, int size, float[] table2Array, float[] table1Array, float[] outputTable) {
        // Instant compression is turned off on all three series before their values are copied
        // out.
        input1.setInstantCompressionEnabled(false);
        input2.setInstantCompressionEnabled(false);
        outputDataTable.setInstantCompressionEnabled(false);

        for (int index = 0; index < size; index++) {
            table1Array[index] = input1.getValue(index);
            outputTable[index] = outputDataTable.getValue(index);
            table2Array[index] = input2.getValue(index);
        }
    }

    @Override
    public String getLookupLocationId() {
        return lookupLocationId;
    }

    @Override
    public String getLookupInputParameterId1() {
        return lookupInputParameterId1;
    }

    @Override
    public String getLookupInputParameterId2() {
        return lookupInputParameterId2;
    }

    @Override
    public String getLookupOutputParameterId() {
        return lookupOutputParameterId;
    }

    @Override
    public String getLookupQualifierId() {
        return lookupQualifierId;
    }

    /**
     * Converts each element in place; nothing changes when no conversion applies.
     */
    private void applyConversion(float[] a, String sourceUnits, String targetUnits) {
        UnitConversion unitConversion = getUnitConversion(sourceUnits, targetUnits);
        if (unitConversion == null) return;
        for (int loop = 0; loop < a.length; loop++) {
            a[loop] = unitConversion.convert(a[loop]);
        }
    }

    /**
     * Converts every element of every row in place, whatever the row lengths.
     */
    private void applyConversion(float[][] a, String sourceUnits, String targetUnits) {
        UnitConversion unitConversion = getUnitConversion(sourceUnits, targetUnits);
        if (unitConversion == null) return;
        for (int x = 0; x < a.length; x++) {
            for (int y = 0; y < a[x].length; y++) {
                a[x][y] = unitConversion.convert(a[x][y]);
            }
        }
    }

    /**
     * Returns null, so no conversion happens, when no config unit is set, when the units already
     * match, or when no conversion can be found; the last two cases are logged as configuration
     * errors.
     */
    private UnitConversion getUnitConversion(String sourceUnits, String targetUnits) {
        if (sourceUnits == null) return null;
        if (TextUtils.equals(sourceUnits, targetUnits)) return null;
        if (configUnitConversions == null) {
            log.error("Config.Error: Specify config units in parameters.xml when units in loop up tables are different from parameters");
            return null;
        }
        UnitConversion unitConversion = configUnitConversions.getExistingUnitConverter(sourceUnits, targetUnits);
        if (unitConversion == null) {
            log.error("Config.Error: No unit conversion found from " + sourceUnits + " to " + targetUnits + " in " + configUnitConversions.getConfigFile());
            return null;
        }
        return unitConversion;
    }

    @Override
    public void setConfigUnitConversionsConsumer(UnitConversions configUnitConversions) {
        this.configUnitConversions = configUnitConversions;
    }
}
