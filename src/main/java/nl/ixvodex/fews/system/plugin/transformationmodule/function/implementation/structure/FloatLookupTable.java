/*
 * Holds a column-major table whose leading columns are lookup keys and whose last column holds
 * results, and interpolates a result for a set of key values. The constructor checks shape and
 * ordering once, so lookup can rely on sorted keys. lookup descends column by column: it finds the
 * key values bracketing the target and the row blocks that share them, recurses into each block,
 * and blends the two results linearly. The final key column is interpolated against the result
 * column through FloatArrayUtils. A value outside a key's range is clamped to that key's nearest
 * entry.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;

public class FloatLookupTable
{
    private final float[][] lookupTable;

    public FloatLookupTable(final float[][] lookupTable)
    {
        if (lookupTable == null)
        {
            throw new IllegalArgumentException("lookupTable missing");
        }
        if (lookupTable.length < 2)
        {
            throw new IllegalArgumentException("Lookup table has invalid size! " +
                    "Expected at least two columns.");
        }

        // Every column must match the length of the first one, which is the row count; each row is
        // one table entry.
        final long size = lookupTable[0].length;
        for (int i = 1; i < lookupTable.length; i++)
        {
            if (size != lookupTable[i].length)
            {
                throw new IllegalArgumentException("All columns in lookup table must have same length! "
                        + "Found column 1: " + size + "," + "column " + i + ": " + lookupTable[i].length);
            }
        }

        // The check reads the first entry, so the columns need at least one row.
        if (!checkValuesAreAscending(lookupTable, 0, 0, lookupTable[0].length))
        {
            throw new IllegalArgumentException("The lookup columns must be in ascending order!");
        }

        this.lookupTable = lookupTable;
    }

    /**
     * Returns the value belonging to the lookupValues, interpolated between the table entries.
     *
     * @param lookupValues contains the lookup value for each column except the last, its length must match the input value count
     * @return the interpolated value from the last column
     */
    public float lookup(final float[] lookupValues)
    {
    	if (lookupValues == null)
    	{
    		throw new IllegalArgumentException("lookupValues");
    	}
		if (lookupValues.length != getInputValueCount())
    	{
			throw new IllegalArgumentException("lookupValues length != lookupInputValueCount()"); 
    	}
    	final float value = getInterpolatedValues(lookupTable, lookupValues, 0, 0, lookupTable[0].length);
        return value;
    }

    private float getInterpolatedValues(final float[][] table, final float[] values, final int column,
            final int start, final int end)
    {
        // At the last key column, the remaining block is interpolated directly against the result
        // column.
        if (column == table.length - 2)
        {
            if (start == end)
            {
                return table[column + 1][start];
            }
            return FloatArrayUtils.getInterpolatedValueY(Clasz.floats.copyOfArrayRange(table[column], start, end - start), Clasz.floats.copyOfArrayRange(table[column + 1], start, end - start), values[column]);
        }

        final float[] columnValues = table[column];
        final float value = values[column];

        float lower = Float.NaN;
        float upper = Float.NaN;
        // Because the keys ascend, lower ends as the largest key below the target and upper as the
        // first key above it; an exact match sets both.
        for (int i = start; i < end; i++)
        {
            final float columnValue = columnValues[i];
            if (columnValue == value)
            {
                lower = value;
                upper = value;
                break;
            }
            else if (columnValue < value)
            {
                lower = columnValue;
            }
            else if (columnValue > value)
            {
                upper = columnValue;
                break;
            }
        }

        // A target below every key leaves lower unset, and one above every key leaves upper unset;
        // copying the other bound clamps the lookup to the edge entry.
        if (Float.isNaN(lower))
        {
            lower = upper;
        }
        else if (Float.isNaN(upper))
        {
            upper = lower;
        }

        int lowerStart = -1;
        int lowerEnd = -1;
        // Equal keys are contiguous in a sorted column, so this records the block of rows sharing
        // the lower key for the next column to search.
        for (int i = start; i < end; i++)
        {
            if (columnValues[i] == lower)
            {
                lowerStart = lowerStart < 0 ? i : lowerStart;
                lowerEnd = i + 1;
            }
        }

        final float lowerValue = getInterpolatedValues(table, values, column + 1, lowerStart, lowerEnd);
        if (lower == upper)
        {
            return lowerValue;
        }

        int upperStart = -1;
        int upperEnd = -1;
        for (int i = start; i < end; i++)
        {
            if (columnValues[i] == upper)
            {
                upperStart = upperStart < 0 ? i : upperStart;
                upperEnd = i + 1;
            }
        }

        final float upperValue = getInterpolatedValues(table, values, column + 1, upperStart, upperEnd);
        // Example: keys 1 and 2, target 1.5 and block results 5.5 and 7.5 give (7.5 - 5.5) / 1 *
        // 0.5 + 5.5 = 6.5.
        return (upperValue - lowerValue) / (upper - lower) * (value - lower) + lowerValue;
    }

    public int getInputValueCount()
    {
        return lookupTable.length - 1;
    }

    private static boolean checkValuesAreAscending(final float[][] table, final int column, final int start, final int end)
    {
        if (table.length <= 1)
        {
            return false;
        }

        final float[] columnValues = table[column];
        float previousValue = columnValues[start];

        // The last key column must rise strictly within each block.
        if (column == table.length - 2)
        {
            for (int i = start + 1; i < end; i++)
            {
                if (columnValues[i] <= previousValue)
                {
                    return false;
                }
                previousValue = columnValues[i];
            }

            return true;
        }

        int s = start;
        int e = start + 1;

        for (int i = start + 1; i < end; i++)
        {
            final float value = columnValues[i];

            // Earlier columns may repeat values. Each run of equal keys is a block whose next
            // column is checked on its own, so keys [1,1,2] over [3,5,4] pass.
            if (value == previousValue)
            {
                e = i + 1;
            }
            else
            {
                if (value < previousValue)
                {
                    return false;
                }

                if (!checkValuesAreAscending(table, column + 1, s, e))
                {
                    return false;
                }

                s = i;
                e = i + 1;
            }

            previousValue = value;
        }

        // The final run is checked after the loop, because the loop only checks a run when a new
        // value ends it.
        return checkValuesAreAscending(table, column + 1, s, e);
    }
}
