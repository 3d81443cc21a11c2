package nl.ixvodex.util;

/**
 * A map key made of two parts; two keys are equal when both parts are equal (null parts allowed).
 */
public final class CompoundKey<K0, K1> {
    @SuppressWarnings("rawtypes")
    public static final Clasz<CompoundKey> clasz = Clasz.get(CompoundKey.class);

    private final K0 key0;
    private final K1 key1;

    public CompoundKey(K0 key0, K1 key1) {
        this.key0 = key0;
        this.key1 = key1;
    }

    public K0 getKey0() {
        return key0;
    }

    public K1 getKey1() {
        return key1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CompoundKey)) return false;
        CompoundKey<?, ?> other = (CompoundKey<?, ?>) o;
        return ObjectUtils.equals(key0, other.key0) && ObjectUtils.equals(key1, other.key1);
    }

    @Override
    public int hashCode() {
        int h = key0 == null ? 0 : key0.hashCode();
        return 29 * h + (key1 == null ? 0 : key1.hashCode());
    }
}
