package nl.ixvodex.util;

/**
 * Time spans stored as whole seconds; Integer.MAX_VALUE seconds stands for Long.MAX_VALUE millis
 * (no limit) and back.
 */
public final class TimeSpanUtils {
    private TimeSpanUtils() {
    }

    public static long toMillis(int seconds) {
        return seconds == Integer.MAX_VALUE ? Long.MAX_VALUE : seconds * 1000L;
    }

    public static int toSeconds(long millis) {
        return millis == Long.MAX_VALUE ? Integer.MAX_VALUE : Math.toIntExact(millis / 1000L);
    }
}
