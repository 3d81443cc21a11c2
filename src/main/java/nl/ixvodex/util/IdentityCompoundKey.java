package nl.ixvodex.util;

/**
 * Key of two identity keys (see IdentityKey) or other longs, such as an identity key and a time.
 */
public final class IdentityCompoundKey implements Key {
    private final long key0;
    private final long key1;

    public IdentityCompoundKey(long key0, long key1) {
        this.key0 = key0;
        this.key1 = key1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IdentityCompoundKey)) return false;
        IdentityCompoundKey other = (IdentityCompoundKey) o;
        return key0 == other.key0 && key1 == other.key1;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(key0) + Long.hashCode(key1);
    }

    @Override
    public String toString() {
        return key0 + "," + key1;
    }
}
