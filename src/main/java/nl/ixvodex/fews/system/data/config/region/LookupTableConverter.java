/*
 * Converts values through a two-column table: convert interpolates from x to y, and reverseConvert
 * interpolates from y to x. The factory methods fill a float[2][n] table from records. The
 * constructor checks the table's shape and reverses both columns if the x column fails the
 * ascending check. It then builds a reverse table whose y column passes that check, if y passes it
 * as is or reversed. A single extrapolation flag, set after construction, applies to both
 * directions.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.RatingCurveTableComplexType;
import nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType;
import nl.ixvodex.fews.castor.TransformationTableComplexType;
import nl.ixvodex.fews.castor.TransformationTableRecordComplexType;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.util.FloatArrayUtils;

public class LookupTableConverter implements IConverter {
    private final float[][] lookupTable;    //[column][row] 0=x,1=y
    private final float[][] reverseLookupTable;
    /**
     * Off until setExtrapolationAllowed is called; both convert and reverseConvert pass it to the
     * interpolation.
     */
    private boolean extrapolation = false;

    public static IConverter createFromCastor(RatingCurveTypeEnumStringType ratingCurveType,
                                              RatingCurveTableComplexType castorTable) {
        if (castorTable == null) throw new IllegalArgumentException("castorTable missing");
        if (ratingCurveType == null) throw new IllegalArgumentException("ratingCurveType");
        final RatingCurveTableRecordComplexType[] records = castorTable.getRatingCurveTableRecord();
        //create table and normalize x and y columns
        final int level, flow;  //column index of level and flow
        // The type code picks which column is x. With 0, level is x, so convert maps level to
        // flow; with 1, flow is x, so convert maps flow to level; any other code is rejected.
        if (ratingCurveType.getType() == 0) {
            level = 0;
            flow = 1;
        } else if (ratingCurveType.getType() == 1) {
            level = 1;
            flow = 0;
        } else {
            throw new IllegalArgumentException("Unknow RatingCurve type: " + ratingCurveType.toString());
        }
        final float[][] table = new float[2][records.length];
        for (int i = 0; i < records.length; i++) {
            table[level][i] = records[i].getLevel();
            table[flow][i] = records[i].getFlow();
        }
        return new LookupTableConverter(table);
    }

    /**
     * Input goes to column 0 and output to column 1, so convert maps input to output.
     */
    public static LookupTableConverter createFromCastor(TransformationTableComplexType castorTable) {
        if (castorTable == null) throw new IllegalArgumentException("castorTable missing");
        final TransformationTableRecordComplexType[] records = castorTable.getTableRecord();
        final float[][] table = new float[2][records.length];
        for (int i = 0; i < records.length; i++) {
            table[0][i] = records[i].getInput();
            table[1][i] = records[i].getOutput();
        }
        return new LookupTableConverter(table);
    }

    public LookupTableConverter(final float[][] lookupTable) {
        if (lookupTable == null) throw new IllegalArgumentException("lookupTable missing");
        if (lookupTable.length != 2) {
            throw new IllegalArgumentException("Lookup table has invalid size! Expected float[2][n], found float[" + lookupTable.length + "][n]");
        }

        // Lengths come from the caller's rows, so a length mismatch is caught before any copying;
        // the reversals below act only on these new arrays.
        final float[] xin = new float[lookupTable[0].length];
        final float[] yin = new float[lookupTable[1].length];
        if (xin.length != yin.length) {
            throw new IllegalArgumentException("X and Y column of lookup table must have same length! Found x: " + xin.length + ", y: " + yin.length);
        }
        FloatArrayUtils.copy(lookupTable[0], xin);
        FloatArrayUtils.copy(lookupTable[1], yin);

        // Example: x {3,2,1} fails the check, is reversed to {1,2,3}, and y is reversed too so
        // each pair stays together; x {1,3,2} fails both ways and is rejected.
        if (!FloatArrayUtils.isAscending(xin)) {
            FloatArrayUtils.reverseOrder(xin);
            if (!FloatArrayUtils.isAscending(xin)) {
                //still error
                throw new IllegalArgumentException("The first column in the lookup table must be in ascending or descending order!");
            } else {
                //xin has been normalized
                FloatArrayUtils.reverseOrder(yin);
            }
        }
        //xin, yin have been normalized
        this.lookupTable = new float[][] {xin, yin};
        //calculate reverse lookupTable
        if (!FloatArrayUtils.isAscending(yin)) {
            //try reverse
            final float[] yreverse = new float[yin.length];
            FloatArrayUtils.copy(yin, yreverse);
            FloatArrayUtils.reverseOrder(yreverse);
            // y fails in both orders, so no reverse table exists and reverseConvert returns NaN.
            if (!FloatArrayUtils.isAscending(yreverse)) reverseLookupTable = null;
            else {
                //reverse (normalized!) xin
                final float[] xreverse = new float[xin.length];
                // Reversing x along with y keeps the pairs aligned, e.g. x {1,2,3} with y
                // {30,20,10} gives reverse columns {3,2,1} and {10,20,30}.
                FloatArrayUtils.copy(xin, xreverse);
                FloatArrayUtils.reverseOrder(xreverse);
                //create reverseLookupTable
                reverseLookupTable = new float[][] {xreverse, yreverse};
            }
        } else reverseLookupTable = this.lookupTable;
    }

    // implements IConverter
    public float convert(final float input) {
        return FloatArrayUtils.getInterpolatedValueY(lookupTable[0], lookupTable[1], input, extrapolation);
    }

    // implements IConverter
    public float reverseConvert(final float input) {
        // Column 1 is passed as the search column and column 0 as the result, so the input is a y
        // value and the matching x is returned.
        if (isReversable())
            return FloatArrayUtils.getInterpolatedValueY(reverseLookupTable[1], reverseLookupTable[0], input, extrapolation);
        else
            return Float.NaN;
    }

    // implements IConverter
    public boolean isReversable() {
        return reverseLookupTable != null;
    }

    // implements IConverter
    public void setExtrapolationAllowed(final boolean extrapolate) {
        extrapolation = extrapolate;
    }

    // implements IConverter
    public boolean isExtrapolationAllowed() {
        return extrapolation;
    }

    /**
     * Returns the number of rows in the lookup table.
     * @return the number of rows in the lookup table.
     */
    public int getRows() {
        return lookupTable[0].length;
    }

    /**
     * Arguments are row then column, the opposite of the [column][row] storage; after
     * normalization, rows may be in the reverse of the source record order.
     */
    public float getValue(int row, int col) {
        return lookupTable[col][row];
    }
}
