/*
 * An immutable closed range of doubles whose constructor rejects NaN bounds and a lower bound
 * above the upper one. The EMPTY singleton holds NaN bounds and is recognised only by identity, so
 * isEmpty, toFloatRange, equals and toString test for it before using the bounds.
 */
package nl.ixvodex.util;

/**
 * The doubles from lower to upper, both included. EMPTY holds no value.
 */
public final class DoubleRange {
    public static final DoubleRange EMPTY = new DoubleRange();

    private final double lowerValue;
    private final double upperValue;

    private DoubleRange() {
        lowerValue = Double.NaN;
        upperValue = Double.NaN;
    }

    public DoubleRange(double lowerValue, double upperValue) {
        if (Double.isNaN(lowerValue) || Double.isNaN(upperValue)) throw new IllegalArgumentException("NaN bound");
        // Equal bounds are allowed and give a range of one value.
        if (lowerValue > upperValue) throw new IllegalArgumentException("lowerValue > upperValue: " + lowerValue + " > " + upperValue);
        this.lowerValue = lowerValue;
        this.upperValue = upperValue;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public double getLowerValue() {
        return lowerValue;
    }

    public double getUpperValue() {
        return upperValue;
    }

    /**
     * The same range in floats; EMPTY gives FloatRange.EMPTY.
     */
    public FloatRange toFloatRange() {
        if (isEmpty()) return FloatRange.EMPTY;
        return new FloatRange((float) lowerValue, (float) upperValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DoubleRange)) return false;
        DoubleRange other = (DoubleRange) o;
        // EMPTY is equal only to itself, through the identity test above; pairing it with any
        // other range gives false.
        if (isEmpty() || other.isEmpty()) return false;
        return lowerValue == other.lowerValue && upperValue == other.upperValue;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so ranges that equals finds equal (0.0 == -0.0 is true)
        // also get the same hash.
        long h = 31 * Double.doubleToLongBits(lowerValue + 0.0) + Double.doubleToLongBits(upperValue + 0.0);
        return (int) (h ^ (h >>> 32));
    }

    @Override
    public String toString() {
        return isEmpty() ? "[]" : "[" + lowerValue + ", " + upperValue + ']';
    }
}
