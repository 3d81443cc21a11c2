/*
 * Interpolates an output from several input values in a table stored as columns, where every
 * column but the last is a key and the last holds the outputs. Rows are sorted by the first key,
 * then by the next key within each run of equal values, and the constructor checks this order.
 * lookup walks the key columns recursively. At each column it brackets the input value, narrows to
 * the rows sharing each bracket value, recurses on them and interpolates linearly between the two
 * results. At the last key column the work goes to FloatArrayUtils.getInterpolatedValueY.
 */
package nl.ixvodex.fews.util.structures;

import nl.ixvodex.util.FloatArrayUtils;

public class FloatLookupTable {
	private final float[][] lookupTable;
	private boolean extrapolation = false;

	public FloatLookupTable(final float[][] lookupTable) {
		if (lookupTable == null)
			throw new IllegalArgumentException("lookupTable missing");
		if (lookupTable.length < 2)
			throw new IllegalArgumentException("Lookup table has invalid size! Expected at least two columns.");
		final long length = lookupTable[0].length;
		for (int i = 1; i < lookupTable.length; i++)
			if (length != lookupTable[i].length)
				throw new IllegalArgumentException("All columns in lookup table must have same length! " +
						"Found column 1: " + length + ",column " + i + ": " + lookupTable[i].length);
		if (!checkValuesAreAscending(lookupTable, 0, 0, lookupTable[0].length))
			throw new IllegalArgumentException("The lookup columns must be in ascending order!");
		// The array reference is kept as given, so later changes to it by the caller change the
		// lookups.
		this.lookupTable = lookupTable;
	}

	public float lookup(final float[] lookupValues) {
		if (lookupValues == null)
			throw new IllegalArgumentException("lookupValues");
		if (lookupValues.length != getInputValueCount())
			throw new IllegalArgumentException("lookupValues length != lookupInputValueCount()");
		return getInterpolatedValues(lookupTable, lookupValues, 0, 0, lookupTable[0].length);
	}

	private float getInterpolatedValues(final float[][] lookupTable, final float[] lookupValues,
	                                    final int lookupColumn, final int startIndex, final int endIndex) {
		if (lookupColumn == lookupTable.length - 2) {
			if (startIndex == endIndex)
				return lookupTable[lookupColumn + 1][startIndex];
			final float[] xs = FloatArrayUtils.copyOfRange(lookupTable[lookupColumn], startIndex, endIndex - startIndex);
			final float[] ys = FloatArrayUtils.copyOfRange(lookupTable[lookupColumn + 1], startIndex, endIndex - startIndex);
			return FloatArrayUtils.getInterpolatedValueY(xs, ys, lookupValues[lookupColumn]);
		}
		final float[] column = lookupTable[lookupColumn];
		final float lookupValue = lookupValues[lookupColumn];
		float lowerValue = Float.NaN;
		float upperValue = Float.NaN;
		// The values are scanned in ascending order, leaving lowerValue as the largest value below
		// the input and upperValue as the first value above it. For a run 1,1,2,2,3 and input 2.5,
		// that gives 2 and 3.
		for (int i = startIndex; i < endIndex; i++) {
			final float colValue = column[i];
			if (colValue == lookupValue) {
				lowerValue = lookupValue;
				upperValue = lookupValue;
				break;
			}
			if (colValue < lookupValue) lowerValue = colValue;
			else if (colValue > lookupValue) {
				upperValue = colValue;
				break;
			}
		}
		// outside the range of this column: use the nearest value
		if (Float.isNaN(lowerValue)) {
			lowerValue = upperValue;
		} else if (Float.isNaN(upperValue)) {
			upperValue = lowerValue;
		}
		int newStartIndex = -1;
		int newEndIndex = -1;
		// Equal key values sit next to each other because of the sort order, so the first match
		// and the last match plus one bound exactly their rows.
		for (int i = startIndex; i < endIndex; i++) {
			if (column[i] == lowerValue) {
				if (newStartIndex < 0) newStartIndex = i;
				newEndIndex = i + 1;
			}
		}
		final float lowerReturn = getInterpolatedValues(lookupTable, lookupValues, lookupColumn + 1, newStartIndex, newEndIndex);
		// Equal bounds come from an exact hit or from clamping, and returning here avoids a zero
		// divisor below.
		if (lowerValue == upperValue) return lowerReturn;
		newStartIndex = -1;
		newEndIndex = -1;
		for (int i = startIndex; i < endIndex; i++) {
			if (column[i] == upperValue) {
				if (newStartIndex < 0) newStartIndex = i;
				newEndIndex = i + 1;
			}
		}
		final float upperReturn = getInterpolatedValues(lookupTable, lookupValues, lookupColumn + 1, newStartIndex, newEndIndex);

		// With lower 2 giving 10, upper 3 giving 20 and input 2.5, the result is 10 / 1 * 0.5 + 10
		// = 15.
		return (upperReturn - lowerReturn) / (upperValue - lowerValue) * (lookupValue - lowerValue) + lowerReturn;
	}

	public int getInputValueCount() {
		return lookupTable.length - 1;
	}

	/**
	 * The last key column must rise strictly within each group, and earlier columns must not fall.
	 * Each run of equal values is checked again on the next column; for example, keys 1,1,2 with
	 * 5,6,5 pass, while 5,5 under the same first key fails.
	 */
	private static boolean checkValuesAreAscending(final float[][] lookupTable, final int lookupColumn,
	                                               final int startIndex, final int endIndex) {
		if (lookupTable.length <= 1) return false;
		final float[] column = lookupTable[lookupColumn];
		float prevValue = column[startIndex];
		if (lookupColumn == lookupTable.length - 2) {
			for (int i = startIndex + 1; i < endIndex; i++) {
				if (column[i] <= prevValue) return false;
				prevValue = column[i];
			}
			return true;
		}
		int newStartIndex = startIndex;
		int newEndIndex = startIndex + 1;
		for (int i = startIndex + 1; i < endIndex; i++) {
			final float colValue = column[i];
			if (colValue == prevValue) {
				newEndIndex = i + 1;
			} else {
				if (colValue < prevValue) return false;
				if (!checkValuesAreAscending(lookupTable, lookupColumn + 1, newStartIndex, newEndIndex))
					return false;
				newStartIndex = i;
				newEndIndex = i + 1;
			}
			prevValue = colValue;
		}
		// The final run is never closed inside the loop, so it is checked here.
		return checkValuesAreAscending(lookupTable, lookupColumn + 1, newStartIndex, newEndIndex);
	}
}
