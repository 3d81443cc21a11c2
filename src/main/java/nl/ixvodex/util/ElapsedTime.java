package nl.ixvodex.util;

/**
 * Time passed since start(), shown in log messages.
 */
public final class ElapsedTime {
    private final long startNanos;

    private ElapsedTime(long startNanos) {
        this.startNanos = startNanos;
    }

    public static ElapsedTime start() {
        return new ElapsedTime(System.nanoTime());
    }

    public long toNanos() {
        return System.nanoTime() - startNanos;
    }

    public long toMillis() {
        return toNanos() / 1000000L;
    }

    /**
     * The time passed until now, for example "1234 ms".
     */
    @Override
    public String toString() {
        return (System.nanoTime() - startNanos) / 1000000L + " ms";
    }
}
