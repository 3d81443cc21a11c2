package nl.ixvodex.util;

/**
 * Creates ArraySegmentIterators.
 */
public final class ArraySegmentIteratorUtils {

    private ArraySegmentIteratorUtils() {
    }

    /**
     * An iterator over one segment of length positions from pos.
     */
    public static ArraySegmentIterator createSingleSegmentIterator(final int pos, final int length) {
        return new ArraySegmentIterator() {
            private boolean done = false;

            public boolean next() {
                if (done) return false;
                done = true;
                return true;
            }

            public int getSegmentPos() {
                return pos;
            }

            public int getSegmentLength() {
                return length;
            }
        };
    }
}
