/*
 * Holds an immutable closed float interval. The NaN-bounded EMPTY singleton is told apart from
 * other ranges by identity, and join builds the smallest range covering both operands, reusing an
 * operand when it already covers the other.
 */
package nl.ixvodex.util;

/**
 * The floats from lower to upper, both included. EMPTY holds no value; joining with EMPTY gives
 * the other range.
 */
public final class FloatRange {
    public static final Clasz<FloatRange> clasz = Clasz.get(FloatRange.class);

    public static final FloatRange EMPTY = new FloatRange();

    private final float lowerValue;
    private final float upperValue;

    /**
     * Only EMPTY gets NaN bounds. The public constructor rejects NaN, so every other instance has
     * real bounds.
     */
    private FloatRange() {
        lowerValue = Float.NaN;
        upperValue = Float.NaN;
    }

    public FloatRange(float lowerValue, float upperValue) {
        if (Float.isNaN(lowerValue) || Float.isNaN(upperValue)) throw new IllegalArgumentException("NaN bound");
        if (lowerValue > upperValue) throw new IllegalArgumentException("lowerValue > upperValue: " + lowerValue + " > " + upperValue);
        this.lowerValue = lowerValue;
        this.upperValue = upperValue;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public float getLowerValue() {
        return lowerValue;
    }

    public float getUpperValue() {
        return upperValue;
    }

    public float getExtent() {
        return isEmpty() ? 0f : upperValue - lowerValue;
    }

    public boolean contains(float value) {
        return !isEmpty() && value >= lowerValue && value <= upperValue;
    }

    public FloatRange join(FloatRange other) {
        if (other == null || other.isEmpty()) return this;
        if (isEmpty()) return other;
        // When other lies inside this, e.g. [2,3] in [1,5], this is returned without a new object;
        // otherwise [1,3] joined with [2,5] gives [1,5].
        if (other.lowerValue >= lowerValue && other.upperValue <= upperValue) return this;
        return new FloatRange(Math.min(lowerValue, other.lowerValue), Math.max(upperValue, other.upperValue));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FloatRange)) return false;
        FloatRange other = (FloatRange) o;
        // Reached only for two distinct objects, so EMPTY equals only itself.
        if (isEmpty() || other.isEmpty()) return false;
        return lowerValue == other.lowerValue && upperValue == other.upperValue;
    }

    @Override
    public int hashCode() {
        // Adding 0.0f turns -0.0f into 0.0f, so bounds that == finds equal also hash equal.
        return 31 * Float.floatToIntBits(lowerValue + 0.0f) + Float.floatToIntBits(upperValue + 0.0f);
    }

    @Override
    public String toString() {
        return isEmpty() ? "[]" : "[" + lowerValue + ", " + upperValue + ']';
    }
}
