package nl.ixvodex.util;

import nl.ixvodex.util.function.Supplier;

/**
 * Marks the threads whose sockets are not to be monitored (for instance while a database
 * connection is opened).
 */
public final class MonitorSocketFactory {
    private static final ThreadLocal<Boolean> UNMONITORED = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private MonitorSocketFactory() {
    }

    /**
     * Runs the supplier with monitoring off for the current thread and gives its result.
     */
    public static <T, E extends Throwable> T withoutMonitoring(Supplier<T, E> supplier) throws E {
        final Boolean before = UNMONITORED.get();
        UNMONITORED.set(Boolean.TRUE);
        try {
            return supplier.get();
        } finally {
            UNMONITORED.set(before);
        }
    }

    /**
     * Whether sockets opened by the current thread are monitored.
     */
    public static boolean isMonitored() {
        return !UNMONITORED.get();
    }
}
