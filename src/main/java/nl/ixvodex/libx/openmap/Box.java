package nl.ixvodex.libx.openmap;

import nl.ixvodex.util.Clasz;

/**
 * A cached tile image with the time it was downloaded, so it can expire, and whether a new
 * download of it was requested. The accessors are static so the cache can hold these next to
 * plain images and markers.
 */
final class Box {
    private static final Clasz<Box> clasz = Clasz.get(Box.class);

    private final long timestamp;
    private final Object value;
    private volatile boolean downloadRequested = false;

    Box(long timestamp, Object value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    static long getTimestamp(Box box) {
        return box.timestamp;
    }

    static Object getValue(Box box) {
        return box.value;
    }

    static boolean isDownloadRequested(Box box) {
        return box.downloadRequested;
    }

    static void setDownloadRequested(Box box, boolean downloadRequested) {
        box.downloadRequested = downloadRequested;
    }

    /** Memory size of a box itself, without its value. */
    static Clasz<Box> getMemorySizer() {
        return clasz;
    }
}
