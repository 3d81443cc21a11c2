package nl.ixvodex.util;

/**
 * A collection that knows how many bytes of memory it takes, and how many elements it holds.
 */
public interface CollectionMemorySizeProvider extends MemorySizeProvider {
    int size();

    /**
     * The most elements that share one hash bucket (a measure of hash quality); 0 for a collection
     * without buckets.
     */
    default int getMaxElementsPerBucket() {
        return 0;
    }
}
