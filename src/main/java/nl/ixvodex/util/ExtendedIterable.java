package nl.ixvodex.util;

/**
 * An iterable collection that also knows its size and, being hash based, the length of its
 * longest bucket chain (a measure of how well its elements hash).
 */
public interface ExtendedIterable<T> extends Iterable<T> {
    default int size() {
        int size = 0;
        for (T ignored : this) size++;
        return size;
    }

    // (used by runs.ModuleRunDescriptors): no elements
    default boolean isEmpty() {
        return size() == 0;
    }

    default int getMaxElementsPerBucket() {
        return 1;
    }
}
