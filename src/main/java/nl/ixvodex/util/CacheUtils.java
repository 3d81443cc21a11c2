package nl.ixvodex.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Operations on all caches at once. The caches hold their entries softly, so the garbage collector
 * empties them under memory pressure; getGcClearCount counts those clears.
 */
public final class CacheUtils {
    private static final AtomicLong gcClearCount = new AtomicLong();
    private static final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    /**
     * A softly held probe, renewed after every clear. The GC clears soft references together, so
     * a cleared probe means that the caches were cleared by the GC as well.
     */
    private static volatile SoftReference<Object> probe = new SoftReference<>(new Object(), queue);

    static {
        Thread thread = new Thread(CacheUtils::watch, "CacheUtils.gcClearWatcher");
        thread.setDaemon(true);
        thread.start();
    }

    private CacheUtils() {
    }

    private static void watch() {
        while (true) {
            try {
                queue.remove();
            } catch (InterruptedException e) {
                return;
            }
            gcClearCount.incrementAndGet();
            probe = new SoftReference<>(new Object(), queue);
        }
    }

    /**
     * The number of times the garbage collector cleared the caches since this class was loaded.
     */
    public static long getGcClearCount() {
        return gcClearCount.get();
    }

    public static void clearAll() {
        Cache.clearAll();
    }

    /**
     * The memory held by all caches together, in bytes.
     */
    public static long getMemoryUsage() {
        return Cache.getMemorySizeAll();
    }
}
