package nl.ixvodex.util;

/**
 * Facts about the memory of this JVM.
 */
public final class MemoryManager {
    /**
     * The most heap memory the JVM will use, in bytes.
     */
    public static final long HEAP_SIZE = Runtime.getRuntime().maxMemory();

    private MemoryManager() {
    }

    // (used by runs.TaskRunTime): the largest heap in use after a garbage collection seen since the last
    // reset, sampled at the reset and at every query
    private static volatile long maxMemoryAfterGC = 0L;

    public static synchronized void resetMaxMemoryUsage() {
        maxMemoryAfterGC = getUsedMemoryAfterLastGC();
    }

    public static synchronized long getMaxMemoryAfterGC() {
        maxMemoryAfterGC = Math.max(maxMemoryAfterGC, getUsedMemoryAfterLastGC());
        return maxMemoryAfterGC;
    }

    /** The heap in use after the last garbage collection, see SystemUtils. */
    public static long getUsedMemoryAfterLastGC() {
        return SystemUtils.getUsedMemoryAfterLastGC();
    }
}
