package nl.ixvodex.util;

/**
 * A range of ints, both ends included, e.g. the ensemble member indices 1-50.
 */
public final class IntRange {
    private final int minInt;
    private final int maxInt;

    private IntRange(int minInt, int maxInt) {
        this.minInt = minInt;
        this.maxInt = maxInt;
    }

    public static IntRange create(int minInt, int maxInt) {
        return new IntRange(minInt, maxInt);
    }

    public int getMinInt() {
        return minInt;
    }

    public int getMaxInt() {
        return maxInt;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IntRange)) return false;
        IntRange other = (IntRange) o;
        return minInt == other.minInt && maxInt == other.maxInt;
    }

    @Override
    public int hashCode() {
        return minInt * 31 + maxInt;
    }

    @Override
    public String toString() {
        return minInt + "-" + maxInt;
    }
}
