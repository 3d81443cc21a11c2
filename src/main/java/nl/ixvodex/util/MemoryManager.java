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
}
