package nl.ixvodex.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out keys that are unique within this run, one per object that asks for one.
 */
public final class IdentityKey {

    private static final AtomicLong LAST = new AtomicLong();

    private IdentityKey() {
    }

    public static long next() {
        return LAST.incrementAndGet();
    }
}
