package nl.ixvodex.util;

/**
 * Walks through segments (runs of consecutive positions) of an array.
 */
public interface ArraySegmentIterator {
    /**
     * Moves to the next segment; false when there is none.
     */
    boolean next();

    int getSegmentPos();

    int getSegmentLength();
}
