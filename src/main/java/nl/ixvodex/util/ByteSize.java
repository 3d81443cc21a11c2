package nl.ixvodex.util;

/**
 * Formats byte counts for people, e.g. 1536 gives "1.5 KB".
 */
public final class ByteSize {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

    private ByteSize() {
    }

    // (used by runs.TaskRunTime): bytes per second for bytes moved in nanos, e.g. "12 MB/s"; "" when no
    // time was spent
    public static String formatSpeed(long bytes, long nanos) {
        if (nanos <= 0) return "";
        return toString((long) (bytes * 1e9 / nanos)) + "/s";
    }

    /** Bytes per second for bytes moved since time started. */
    public static String formatSpeed(long bytes, ElapsedTime time) {
        return formatSpeed(bytes, time.toNanos());
    }

    public static String toString(long bytes) {
        if (bytes < 0) return '-' + toString(-bytes);
        if (bytes < 1024) return bytes + " B";
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, value < 10 ? "%.1f %s" : "%.0f %s", value, UNITS[unit]);
    }

    /**
     * An object whose toString is toString(bytes), e.g. for a log message that is only formatted
     * when it is written.
     */
    public static Object toStringLazy(final long bytes) {
        return new Object() {
            @Override
            public String toString() {
                return ByteSize.toString(bytes);
            }
        };
    }
}
