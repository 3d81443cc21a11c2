/*
 * Computes one output value per time step by a two-dimensional table lookup. The row input and the
 * column input are each mapped through their own monotonic lookup table to a fractional position.
 * The result is then read from a grid by interpolating along the columns within two neighbouring
 * rows and blending between those rows. setCoefficientSet must run before calculate, because it
 * parses the space-separated text tables, checks their direction and sizes, and fills every field
 * that calculate reads.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MultipleTableLookupFunction implements Calculation, CoefficientSetConsumer
{
    private static final Logger log = LogManager.getLogger();
    @Input Variable rowIndexLookupVariable = null;
    @Input Variable columnIndexLookupVariable = null;
    @Output Variable outputVariable = null;
    /**
     * Passed unchanged to adjustIndexForOutOfRangeCondition, which decides how a position beyond
     * either end of a lookup table is handled.
     */
    private String extrapolationMethod = null;
    private float[] columnLookup = null;
    private float[] rowLookup = null;
    /**
     * rowIndexes and columnIndexes get one entry per lookup value and act as the y-values when
     * interpolate turns a lookup value into a fractional position.
     */
    private float[] rowIndexes = null;
    private float[] columnIndexes = null;
    private static final String CLASS = "class";
    /**
     * True only when the configured interpolation type's text equals CLASS exactly, since this
     * comparison is case-sensitive.
     */
    private boolean searchClosestPoint = false;
    /**
     * Grid indexed [row][column], with one row per rowLookup value and one column per columnLookup
     * value.
     */
    private float[][] outputLookupTable = null;

    public MultipleTableLookupFunction()
    {
    }

    @Override
    public void calculate() throws Exception
    {
        // A NaN in either input returns early and leaves outputVariable unchanged for this time
        // step.
        final float rowLookupValue = rowIndexLookupVariable.value;
        if (Float.isNaN(rowLookupValue))
            return;

        final float columnLookupValue = columnIndexLookupVariable.value;
        if (Float.isNaN(columnLookupValue))
            return;

        if(log.isDebugEnabled())
        {
            log.debug("Starting calculation for time" + new Date(outputVariable.time));
        }

        if(log.isDebugEnabled())
        {
            log.debug( "Row lookup" + rowLookupValue + " Column lookup is " + columnLookupValue  );
        }

        // Turns the row input into a fractional row position; the column position is found the
        // same way below.
        float rowIndex = TransformationModuleUtils.interpolate(rowLookup, rowIndexes, rowLookupValue, true, false, searchClosestPoint);

        if(log.isDebugEnabled())
        {
            log.debug( " row lookup value is " + rowLookupValue + " row index for this value is " +  rowIndex );
        }

        // Checks the position against the last valid index, length - 1; if the result is NaN, the
        // check before the grid lookup stops the calculation.
        rowIndex = TransformationModuleUtils.adjustIndexForOutOfRangeCondition(rowIndex, rowLookup.length - 1, extrapolationMethod);


        float columnIndex = TransformationModuleUtils.interpolate(columnLookup, columnIndexes, columnLookupValue, true, false, searchClosestPoint);


        if(log.isDebugEnabled())
        {
            log.debug( "Column lookup value is " + columnLookupValue + " column index for this value is " +  columnIndex);
        }

        columnIndex = TransformationModuleUtils.adjustIndexForOutOfRangeCondition(columnIndex, columnLookup.length - 1, extrapolationMethod);

        if (Float.isNaN(rowIndex) || Float.isNaN(columnIndex))
            return;

        //we have interpolated the rows and columns
        //time to look-up
        //always interpolate the base-index to the higher index.
        //Columns has y-axis variables and rows have x-axis variables.

        int ixLowerRow = (int) rowIndex; //an integer index has been obtained for the row index, thus a factor showing how far between index = ixLowerRow and ixLowerRow +1 is rowIndex-ixLowerRow

        //check if ixLowerRow > rowLookup.length -2;
        if (ixLowerRow > (rowLookup.length - 2))
            ixLowerRow = rowLookup.length - 2;

        // ixLowerRow is the truncated row position, pulled back to length - 2 so that ixLowerRow +
        // 1 stays inside the grid. Both neighbouring rows are interpolated at the same fractional
        // column position, giving one value per row.
        double valueLowerRow = TransformationModuleUtils.interpolate(columnIndexes, outputLookupTable[ixLowerRow], columnIndex, true, false, false);
        double valueUpperRow = TransformationModuleUtils.interpolate(columnIndexes, outputLookupTable[ixLowerRow + 1], columnIndex, true, false, false);

        if(log.isDebugEnabled())
        {
            log.debug( "First row " + ixLowerRow + " valueLoweRow is " + valueLowerRow + " valueUpperRow is " + valueUpperRow  );
        }

        // Fraction of the way from the lower row to the upper row. For rowIndex 2.25 the lower row
        // is 2, the fraction is 0.25 and the output is valueLowerRow + 0.25 * (valueUpperRow -
        // valueLowerRow). With 5 rows and rowIndex 4.0 the lower row is clamped to 3, so the
        // fraction is 1.0 and row 4 is returned exactly.
        final double deriviateLine = rowIndex - (ixLowerRow*1.0f);
        float val = (float) (valueLowerRow + deriviateLine *(valueUpperRow - valueLowerRow));

        outputVariable.value = val;

        if(log.isDebugEnabled())
        {
            log.debug( "value lower row is " + valueLowerRow + " derivative line is " + deriviateLine + " output is " + outputVariable.value  );
        }

    }


    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception
    {
        // Any coefficient set of another type fails here with a ClassCastException.
        MultipleTableLookupCoefficientSetComplexType mtlCoeffSet = (MultipleTableLookupCoefficientSetComplexType)coefficientSet;
        columnLookup = convertStringArrayToFloatArray(mtlCoeffSet.getColumnIndexLookupTable());
        rowLookup = convertStringArrayToFloatArray(mtlCoeffSet.getRowIndexLookupTable());

        if(log.isDebugEnabled())
        {
            log.debug("row index and column index lookup table are both created");
        }

        //test if the tables are ascending or descending
        LookupUtils.isAscendingOrDescending(columnLookup);
        // Both lookup tables must be monotonic; a mixed table makes LookupUtils throw and stops
        // the configuration.
        LookupUtils.isAscendingOrDescending(rowLookup);

        extrapolationMethod = mtlCoeffSet.getExtrapolationType().toString();
        searchClosestPoint = mtlCoeffSet.getInterpolationType().toString().equals(CLASS);


        int nrRowIndices = rowLookup.length;
        int nrColumnIndices = columnLookup.length;
        // The index arrays take their lengths from the lookup tables, so interpolate can pair each
        // lookup value with its position.
        rowIndexes = TransformationModuleUtils.createIndexArray(nrRowIndices);
        columnIndexes = TransformationModuleUtils.createIndexArray(nrColumnIndices);

        final int nrRows = mtlCoeffSet.getOutputLookupTable().getLookupTableRowCount();
        // The grid must have exactly one row per row lookup value. Each parsed row must also hold
        // one number per column lookup value. Otherwise an Exception reports the counts, with the
        // row number given 1-based.
        if(nrRowIndices != nrRows)
        {
            throw new Exception( "The number of rows in the output table(" + nrRows +") is not equal to the length of the row index lookup table ("+ nrRowIndices + ")");
        }
        outputLookupTable = new float[nrRowIndices][nrColumnIndices];
        for (int rowCnt = 0; rowCnt < nrRowIndices;rowCnt++)
        {
            final float[] tempArray = convertStringArrayToFloatArray(mtlCoeffSet.getOutputLookupTable().getLookupTableRow(rowCnt));
            if(tempArray.length != columnLookup.length)
            {
                throw new Exception( "Row " + (rowCnt + 1) + " has " + tempArray.length + " numbers instead of the expected " + columnLookup.length);
            }
            for (int cnt = 0; cnt < nrColumnIndices; cnt++)
                 outputLookupTable[rowCnt][cnt] = tempArray[cnt];
        }

        if(log.isDebugEnabled())
        {
            log.debug("output lookup table is created");
        }
    }




    private float[] convertStringArrayToFloatArray(String input) throws Exception
    {

        //replace first all blank spaces in front of the lookup table
        String correctSpaceInput  = input;
        // Leading spaces are removed one at a time; replaceFirst deletes the first space, which is
        // the one at position 0.
        while((correctSpaceInput.length()> 0) && (correctSpaceInput.charAt(0) == ' '))
        {
           correctSpaceInput = correctSpaceInput.replaceFirst(" ","");
        }


        // Replacing triple spaces and then double spaces turns runs of two to four spaces into a
        // single separator before the split. Trailing separators are then dropped by split.
        correctSpaceInput = correctSpaceInput.replace("   "," ");
        correctSpaceInput = correctSpaceInput.replace("  "," ");

        final String[] temp = correctSpaceInput.split(" ");
        final float[] value = new float[temp.length];

        for (int i = 0; i < value.length; i++)
        {
            try
            {
                // A token that Float.parseFloat rejects is rethrown as an Exception that quotes
                // the token.
                value[i] = Float.parseFloat(temp[i]);
            }
            catch (NumberFormatException nfe)
            {
                throw new Exception("Incorrect format in table detected " + temp[i] + " table should be separated with spaces");
            }
        }
        return value;

    }
}
