package nl.ixvodex.util;

/**
 * Base of immutable objects whose hash code is costly: it is calculated once, on first use, by
 * calculateHashCode. Equality is decided by fastEquals, which subclasses implement; it may use the
 * cached hash code to reject quickly.
 */
public abstract class CachedHashCode<T extends CachedHashCode<T>> implements FastEquals<T> {
    /**
     * 0 means not yet calculated; a hash code that really is 0 is just calculated again.
     */
    private int hashCode = 0;

    protected abstract int calculateHashCode();

    @Override
    public final int hashCode() {
        int res = hashCode;
        if (res != 0) return res;
        res = calculateHashCode();
        hashCode = res;
        return res;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        return fastEquals((T) o);
    }
}
