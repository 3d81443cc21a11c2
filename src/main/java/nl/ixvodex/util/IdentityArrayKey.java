package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Key of any number of identity keys (see IdentityKey) or other longs. The array is not copied and
 * must not be changed afterwards.
 */
public final class IdentityArrayKey implements Key {
    private final long[] keys;
    private final int hashCode;

    public IdentityArrayKey(long[] keys) {
        this.keys = keys;
        this.hashCode = Arrays.hashCode(keys);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IdentityArrayKey)) return false;
        IdentityArrayKey other = (IdentityArrayKey) o;
        return hashCode == other.hashCode && Arrays.equals(keys, other.keys);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return Arrays.toString(keys);
    }
}
