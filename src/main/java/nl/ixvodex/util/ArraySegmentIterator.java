package nl.ixvodex.util;

/**
 * Walks through segments (runs of consecutive positions) of an array.
 */
public interface ArraySegmentIterator {
    /**
     * An iterator without segments.
     */
    ArraySegmentIterator EMPTY = new ArraySegmentIterator() {
        public boolean next() {
            return false;
        }

        public int getSegmentPos() {
            throw new IllegalStateException("no segment");
        }

        public int getSegmentLength() {
            throw new IllegalStateException("no segment");
        }
    };

    /**
     * Moves to the next segment; false when there is none.
     */
    boolean next();

    int getSegmentPos();

    int getSegmentLength();
}
