package nl.ixvodex.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out keys that are unique within this run, one per object that asks for one. An instance
 * holds such a key for use in maps (equal when the keys are equal).
 */
public final class IdentityKey {

    private static final AtomicLong LAST = new AtomicLong();

    private final long key;

    public IdentityKey(long key) {
        this.key = key;
    }

    public static long next() {
        return LAST.incrementAndGet();
    }

    public static IdentityKey from(IdentityKeyProvider provider) {
        return new IdentityKey(provider.getIdentityKey());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IdentityKey && ((IdentityKey) obj).key == key;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(key);
    }

    @Override
    public String toString() {
        return Long.toString(key);
    }
}
