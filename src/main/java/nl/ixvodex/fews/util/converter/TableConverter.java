/*
 * Converts a value through a two-row lookup table by interpolation, and back again when the table
 * allows it. The constructor copies the x and y rows, flips both rows when x is descending so that
 * x always ends up ascending, and rejects a table whose x row is in neither order. It then keeps a
 * reverse table only when y is monotonic: the same table when y ascends, or both rows reversed
 * when y descends. Without a reverse table, reverse conversion gives NaN. The extrapolation flag
 * is shared by both directions and is read on each call.
 */
package nl.ixvodex.fews.util.converter;

import nl.ixvodex.util.FloatArrayUtils;

public class TableConverter implements Converter
{
	private final float[][] lookupTable;
	private final float[][] reverseLookupTable;
	private boolean extrapolation = false;

	public TableConverter(float[][] lookupTable)
	{
		if (lookupTable == null)
		{
			throw new IllegalArgumentException("lookupTable missing");
		}
		if (lookupTable.length != 2)
		{
			throw new IllegalArgumentException("Lookup table has invalid size! Expected float[2][n], found float[" + lookupTable.length + "][n]");
		}

		// Check float[2][n] input table. First column needs to be x and in ascending or descending order.

		float[] xin = new float[lookupTable[0].length];
		float[] yin = new float[lookupTable[1].length];

		// The lengths are compared before copying so that the copy calls get destination arrays of
		// the matching size.
		if (xin.length != yin.length)
		{
			throw new IllegalArgumentException("X and Y column of lookup table must have same length! Found x: " + xin.length + ", y: " + yin.length);
		}

		FloatArrayUtils.copy(lookupTable[0], xin);
		FloatArrayUtils.copy(lookupTable[1], yin);

		if (!FloatArrayUtils.isAscending(xin))
		{
			// check reverse ordering
			FloatArrayUtils.reverseOrder(xin);
			if (!FloatArrayUtils.isAscending(xin))
			{
				float failingValue = getFirstNonAscendingValue(xin);
				throw new IllegalArgumentException("The first column in the lookup table must be in ascending or descending order! This fails for value " + failingValue);
			}
			// y is flipped together with x so each x keeps its own y; for example x {3,2,1} with y
			// {30,20,10} becomes x {1,2,3} with y {10,20,30}.
			FloatArrayUtils.reverseOrder(yin);
		}

		this.lookupTable = new float[][]{xin, yin};

		// check whether Y column is reversible
		if (!FloatArrayUtils.isAscending(yin))
		{
			// This could be reversible
			float[] yreverse = new float[yin.length];
			FloatArrayUtils.copy(yin, yreverse);
			FloatArrayUtils.reverseOrder(yreverse);
			if (!FloatArrayUtils.isAscending(yreverse))
			{
				// not reversible
				reverseLookupTable = null;
			}
			else
			{
				// reversible
				float[] xreverse = new float[xin.length];
				FloatArrayUtils.copy(xin, xreverse);
				FloatArrayUtils.reverseOrder(xreverse);
				// For example, x {1,2,3} with y {30,20,10} gives a reverse table of x {3,2,1} with
				// y {10,20,30}, so y ascends when it is used as the axis.
				reverseLookupTable = new float[][]{xreverse, yreverse};
			}
		}
		else
		{
			// ascending order --> save same table
			reverseLookupTable = this.lookupTable;
		}
	}

	private float getFirstNonAscendingValue(float[] floatArray)
	{
		return floatArray[FloatArrayUtils.getFirstNonAscendingIndex(floatArray)];
	}

	public double convert(double input)
	{
		// The input is narrowed to float before it is interpolated over the ascending x row.
		return FloatArrayUtils.getInterpolatedValueY(lookupTable[0], lookupTable[1], (float) input, extrapolation);
	}

	public double reverseConvert(double input)
	{
		if (isReversable())
		{
			// The rows are swapped so that y serves as the axis and the result is read from the x
			// row.
			return FloatArrayUtils.getInterpolatedValueY(reverseLookupTable[1], reverseLookupTable[0], (float) input, extrapolation);
		}
		else
		{
			return Double.NaN;
		}
	}

	public boolean isReversable()
	{
		return reverseLookupTable != null;
	}

	public void setExtrapolationAllowed(boolean extrapolate)
	{
		extrapolation = extrapolate;
	}

	public boolean isExtrapolationAllowed()
	{
		return extrapolation;
	}

	public int getRows()
	{
		return lookupTable[0].length;
	}

	/**
	 * Column 0 is x and column 1 is y; rows follow the stored ascending-x order, which is the
	 * reverse of the caller's order when x was given descending.
	 */
	public float getValue(int row, int col)
	{
		return lookupTable[col][row];
	}
}
