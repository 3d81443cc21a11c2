package nl.ixvodex.util;

/**
 * Map key made of four parts; two keys are equal when all four parts are equal (null parts allowed).
 */
public final class QuadKey<A, B, C, D> {
    private final A first;
    private final B second;
    private final C third;
    private final D fourth;

    public QuadKey(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @SuppressWarnings("rawtypes")
    public static final Clasz<QuadKey> clasz = Clasz.get(QuadKey.class);

    public A getKey0() {
        return first;
    }

    public B getKey1() {
        return second;
    }

    public C getKey2() {
        return third;
    }

    public D getKey3() {
        return fourth;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QuadKey)) return false;
        QuadKey<?, ?, ?, ?> other = (QuadKey<?, ?, ?, ?>) o;
        return ObjectUtils.equals(first, other.first) && ObjectUtils.equals(second, other.second) && ObjectUtils.equals(third, other.third) && ObjectUtils.equals(fourth, other.fourth);
    }

    public int hashCode() {
        int h = first == null ? 0 : first.hashCode();
        h = 29 * h + (second == null ? 0 : second.hashCode());
        h = 29 * h + (third == null ? 0 : third.hashCode());
        return 29 * h + (fourth == null ? 0 : fourth.hashCode());
    }

    /**
     * The four parts, e.g. in the name of the polar stereographic datum a key stands for.
     */
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ", " + fourth + ')';
    }
}
