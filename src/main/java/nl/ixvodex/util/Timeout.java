package nl.ixvodex.util;

/**
 * A time limit that starts when it is made.
 */
public final class Timeout {
    private final long endNanos;

    private Timeout(long millis) {
        // at most INFINITE's span: a limit of Long.MAX_VALUE ms (a workflow without time out) overflowed into an expired one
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
}
