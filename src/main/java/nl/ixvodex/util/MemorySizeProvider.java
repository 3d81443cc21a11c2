package nl.ixvodex.util;

/**
 * An object that knows how many bytes of memory it takes.
 */
public interface MemorySizeProvider {
    long getMemorySize();
}
