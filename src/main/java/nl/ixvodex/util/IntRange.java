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

    // (used by runs.EnsembleSelection): the range of the single value i
    public static IntRange create(int i) {
        return new IntRange(i, i);
    }

    // (used by runs.EnsembleSelection): null-safe equality of two ranges
    public static boolean equals(IntRange a, IntRange b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }

    /** The empty range: size 0, contains and intersects nothing, neutral for join. */
    public static final IntRange NONE = new IntRange(0, -1);
    public static final IntRange ANY = new IntRange(Integer.MIN_VALUE, Integer.MAX_VALUE);
    public static final IntRange ZERO_TO_ZERO = new IntRange(0, 0);
    public static final IntRange ONE_TO_ONE = new IntRange(1, 1);
    public static final IntRange[] EMPTY_ARRAY = new IntRange[0];
    public static final Clasz<IntRange> clasz = Clasz.get(IntRange.class);
    public static final int SHALLOW_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(IntRange.class);

    /**
     * This range stretched so that it holds i; NONE gives the range of just i.
     */
    public IntRange extendTo(int i) {
        if (isEmpty()) return create(i, i);
        if (contains(i)) return this;
        return create(Math.min(minInt, i), Math.max(maxInt, i));
    }

    /** (used by FssEnv): each int of the range, from min to max. */
    public <E extends Throwable> void forEach(nl.ixvodex.util.function.IntConsumer<E> consumer) throws E {
        for (long i = minInt; i <= maxInt; i++)
            consumer.accept((int) i);
    }

    public boolean isEmpty() {
        return maxInt < minInt;
    }

    public int size() {
        return isEmpty() ? 0 : (int) Math.min(Integer.MAX_VALUE, (long) maxInt - minInt + 1);
    }

    public boolean contains(int i) {
        return i >= minInt && i <= maxInt;
    }

    public boolean intersects(IntRange other) {
        if (isEmpty() || other.isEmpty()) return false;
        return minInt <= other.maxInt && other.minInt <= maxInt;
    }

    /** The smallest range that covers both; an empty range adds nothing. */
    public IntRange join(IntRange other) {
        if (other == null || other.isEmpty()) return this;
        if (isEmpty()) return other;
        if (other.minInt >= minInt && other.maxInt <= maxInt) return this;
        return new IntRange(Math.min(minInt, other.minInt), Math.max(maxInt, other.maxInt));
    }

    /**
     * False when the range has no lower bound (Integer.MIN_VALUE).
     */
    public boolean hasMin() {
        return minInt != Integer.MIN_VALUE;
    }

    /**
     * False when the range has no upper bound (Integer.MAX_VALUE).
     */
    public boolean hasMax() {
        return maxInt != Integer.MAX_VALUE;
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

    public boolean isNone() {
        return this == NONE;
    }

    public boolean fastEquals(IntRange other) {
        return other != null && minInt == other.minInt && maxInt == other.maxInt;
    }
}
