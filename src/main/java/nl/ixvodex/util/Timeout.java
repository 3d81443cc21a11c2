package nl.ixvodex.util;

/**
 * A time limit that starts when it is made.
 */
public final class Timeout {
    private final long endNanos;

    private Timeout(long millis) {
        this.endNanos = System.nanoTime() + millis * 1000000L;
    }

    /**
     * A limit of millis from now.
     */
    public static Timeout start(long millis) {
        return new Timeout(millis);
    }

    /**
     * The millis left, 0 once the limit has passed.
     */
    public long getRemainingMillis() {
        return Math.max(0, (endNanos - System.nanoTime()) / 1000000L);
    }

    public boolean isExpired() {
        return endNanos - System.nanoTime() <= 0;
    }
}
