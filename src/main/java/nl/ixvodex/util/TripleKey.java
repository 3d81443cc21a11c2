package nl.ixvodex.util;

/**
 * Map key made of three parts; two keys are equal when all three parts are equal (null parts allowed).
 */
public final class TripleKey<A, B, C> {
    private final A first;
    private final B second;
    private final C third;

    public TripleKey(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TripleKey)) return false;
        TripleKey<?, ?, ?> other = (TripleKey<?, ?, ?>) o;
        return ObjectUtils.equals(first, other.first) && ObjectUtils.equals(second, other.second) && ObjectUtils.equals(third, other.third);
    }

    public int hashCode() {
        int h = first == null ? 0 : first.hashCode();
        h = 29 * h + (second == null ? 0 : second.hashCode());
        return 29 * h + (third == null ? 0 : third.hashCode());
    }

    // (used by ExportArchive): the three parts
    /**
     * The key and its three parts.
     */
    public long getMemorySize() {
        return MemorySizeUtils.getShallowSizeOfInstanceOf(TripleKey.class)
                + MemorySizeUtils.sizeOf(first) + MemorySizeUtils.sizeOf(second) + MemorySizeUtils.sizeOf(third);
    }

    public A getKey0() {
        return first;
    }

    public B getKey1() {
        return second;
    }

    public C getKey2() {
        return third;
    }
}
