package nl.ixvodex.util;

/**
 * Makes fresh iterators over the same segments, so the segments can be walked more than once.
 */
public interface ArraySegmentIteratorFactory {
    ArraySegmentIterator create();
}
