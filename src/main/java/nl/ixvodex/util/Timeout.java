package nl.ixvodex.util;

/**
 * A time limit that starts when it is made.
 */
public final class Timeout {
    private final long endNanos;

    private Timeout(long millis) {
        // A longer limit (as Long.MAX_VALUE, no time out configured) is INFINITE: millis * 1000000
        // would overflow and the limit would have passed at once.
        this.endNanos = System.nanoTime() + Math.min(millis, Long.MAX_VALUE / 2000000L) * 1000000L;
    }

    /**
     * A limit of millis from now.
     */
    /**
     * A timeout that does not expire in practice (after about 146 years).
     */
    public static final Timeout INFINITE = new Timeout(Long.MAX_VALUE / 2000000L);

    /**
     * A timeout that has already passed.
     */
    public static final Timeout EXPIRED = new Timeout(0);

    public static Timeout start(long millis) {
        return new Timeout(millis);
    }

    /**
     * The millis left, 0 once the limit has passed.
     */
    public long getRemainingMillis() {
        return Math.max(0, (endNanos - System.nanoTime()) / 1000000L);
    }

    /** The millis left, at most max. */
    public long limitMillis(long max) {
        return Math.min(max, getRemainingMillis());
    }

    public boolean isTimeLeft() {
        return !isExpired();
    }

    public boolean isExpired() {
        return endNanos - System.nanoTime() <= 0;
    }

    /** (used by the general adapter's WaitForFileCreationActivity) Throws once the limit has passed. */
    public void throwTimeoutExceptionIfExpired() throws java.util.concurrent.TimeoutException {
        if (isExpired()) throw new java.util.concurrent.TimeoutException("Time out expired");
    }
}
