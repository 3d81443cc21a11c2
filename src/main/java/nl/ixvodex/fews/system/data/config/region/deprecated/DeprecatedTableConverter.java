/*
 * Converts values through a two-column lookup table by interpolation, and back again when the
 * second column is monotonic. The constructor copies both columns, flips the table into ascending
 * x order when needed, and builds a second table for reverse lookups, or none when y goes both up
 * and down. convert and reverseConvert only read these arrays, with extrapolation off until
 * setExtrapolationAllowed enables it.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FloatArrayUtils;

import static nl.ixvodex.util.FloatArrayUtils.copy;
import static nl.ixvodex.util.FloatArrayUtils.isAscending;
import static nl.ixvodex.util.FloatArrayUtils.reverseOrder;

@Deprecated
final public class DeprecatedTableConverter implements DeprecatedConverter {
    final private float[][] lookupTable;
    final private float[][] reverseLookupTable;
    private boolean extrapolation = false;

    public DeprecatedTableConverter(float[][] table) {
        // Needs exactly two rows: table[0] holds x and table[1] holds y.
        Arguments.require.notNull(table).equals(2, table.length);

        float[] x = new float[table[0].length];
        float[] y = new float[table[1].length];
        if (x.length != y.length) {
            throw new IllegalArgumentException(String.format("X and Y column of lookup table must have same length! Found x: %d, y: %d", x.length, y.length));
        }

        copy(table[0], x);
        copy(table[1], y);

        // A descending x column is reversed together with y so pairs stay matched. Example: x
        // {3,2,1}, y {10,20,30} becomes x {1,2,3}, y {30,20,10}.
        if (!isAscending(x)) {
            reverseOrder(x);
            if (!isAscending(x)) {
                // The value is looked up in the reversed x array.
                throw new IllegalArgumentException("The first column in the lookup table must be in ascending or descending order! This fails for value " + getFirstNonAscendingValue(x));
            } else {
                reverseOrder(y);
            }
        }

        this.lookupTable = new float[][]{x, y};

        // Reverse lookups interpolate x from y, so y must ascend. Continuing the example, y
        // {30,20,10} reverses to {10,20,30} with x {3,2,1}, and reverseConvert(20) gives 2. An
        // already ascending y reuses the forward table.
        if (!isAscending(y)) {
            float[] reversedY = new float[y.length];
            copy(y, reversedY);
            reverseOrder(reversedY);
            if (!isAscending(reversedY)) {
                // y is neither ascending nor descending, so several x can share one y and reverse
                // lookups stay disabled.
                reverseLookupTable = null;
            } else {
                float[] reversedX = new float[x.length];
                copy(x, reversedX);
                reverseOrder(reversedX);
                reverseLookupTable = new float[][]{reversedX, reversedY};
            }
        } else {
            reverseLookupTable = lookupTable;
        }
    }

    private static float getFirstNonAscendingValue(float[] values) {
        return values[getFirstNonAscendingIndex(values)];
    }

    public double convert(double value) {
        return FloatArrayUtils.getInterpolatedValueY(lookupTable[0], lookupTable[1], (float) value, extrapolation);
    }

    public double reverseConvert(double value) {
        if (isReversible()) {
            // Columns swapped: y is the lookup axis and x the result.
            return FloatArrayUtils.getInterpolatedValueY(reverseLookupTable[1], reverseLookupTable[0], (float) value, extrapolation);
        } else {
            return Double.NaN;
        }
    }

    public boolean isReversible() {
        return reverseLookupTable != null;
    }

    public void setExtrapolationAllowed(boolean allowed) {
        extrapolation = allowed;
    }

    public boolean isExtrapolationAllowed() {
        return extrapolation;
    }

    public int getRows() {
        return lookupTable[0].length;
    }

    public float getValue(int row, int column) {
        // Column 0 is x and 1 is y, in stored order, which may be reversed from the input.
        return lookupTable[column][row];
    }

    public int getLastFlag() {
        return -1;
    }

    /**
     * Returns the first index whose value is below its predecessor, or -1 when there is none or
     * fewer than two values.
     */
    private static int getFirstNonAscendingIndex(float[] values) {
        if (values.length <= 1) {
            return -1;
        }

        float last = values[0];
        for (int i = 1; i < values.length; i++) {
            final float value = values[i];
            if (value < last) {
                return i;
            }
            last = value;
        }

        return -1;
    }

    @Override
    public String toString() {
        return "table";
    }
}
