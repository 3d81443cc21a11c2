package nl.ixvodex.util;

/**
 * Formats byte counts for people, e.g. 1536 gives "1.5 KB".
 */
public final class ByteSize {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

    private ByteSize() {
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
}
