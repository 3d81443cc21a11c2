/*
 * Value key of three longs, equal only when all three match position by position; hashCode folds
 * them in order with factor 31, so permuted values usually hash differently.
 */
package nl.ixvodex.util;

/**
 * Key of three identity keys (see IdentityKey) or other longs, such as times.
 */
public final class IdentityTripleKey implements Key {
    private final long key0;
    private final long key1;
    private final long key2;

    public IdentityTripleKey(long key0, long key1, long key2) {
        this.key0 = key0;
        this.key1 = key1;
        this.key2 = key2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IdentityTripleKey)) return false;
        IdentityTripleKey other = (IdentityTripleKey) o;
        return key0 == other.key0 && key1 == other.key1 && key2 == other.key2;
    }

    @Override
    public int hashCode() {
        // E.g. (1, 2, 3) gives 31 * 33 + 3 = 1026, while (3, 2, 1) gives 2946.
        return 31 * (31 * Long.hashCode(key0) + Long.hashCode(key1)) + Long.hashCode(key2);
    }

    @Override
    public String toString() {
        return key0 + "," + key1 + ',' + key2;
    }
}
