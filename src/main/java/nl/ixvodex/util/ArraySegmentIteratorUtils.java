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

    /**
     * (used by transformation): an iterator over the segments positions[i], lengths[i] in that order.
     */
    public static ArraySegmentIterator createSegmentIterator(final int[] positions, final int[] lengths) {
        if (positions.length != lengths.length) throw new IllegalArgumentException("positions.length != lengths.length");
        return new ArraySegmentIterator() {
            private int index = -1;

            public boolean next() {
                if (index + 1 >= positions.length) return false;
                index++;
                return true;
            }

            public int getSegmentPos() {
                return positions[index];
            }

            public int getSegmentLength() {
                return lengths[index];
            }
        };
    }

    /**
     * (used by transformation): the segments of first, then those of second shifted by secondOffset;
     * both are walked once, as the result is.
     */
    public static ArraySegmentIterator createJoinedSegmentIterator(final ArraySegmentIterator first, final int secondOffset, final ArraySegmentIterator second) {
        return new ArraySegmentIterator() {
            private boolean inSecond = false;

            public boolean next() {
                if (!inSecond) {
                    if (first.next()) return true;
                    inSecond = true;
                }
                return second.next();
            }

            public int getSegmentPos() {
                return inSecond ? second.getSegmentPos() + secondOffset : first.getSegmentPos();
            }

            public int getSegmentLength() {
                return inSecond ? second.getSegmentLength() : first.getSegmentLength();
            }
        };
    }

    /**
     * (used by transformation): walks iterator to its end and returns a factory of new iterators over
     * the same segments.
     */
    public static ArraySegmentIteratorFactory createFactory(ArraySegmentIterator iterator) {
        int[] positions = new int[10];
        int[] lengths = new int[10];
        int n = 0;
        while (iterator.next()) {
            if (n == positions.length) {
                positions = java.util.Arrays.copyOf(positions, n * 2);
                lengths = java.util.Arrays.copyOf(lengths, n * 2);
            }
            positions[n] = iterator.getSegmentPos();
            lengths[n] = iterator.getSegmentLength();
            n++;
        }
        final int[] finalPositions = java.util.Arrays.copyOf(positions, n);
        final int[] finalLengths = java.util.Arrays.copyOf(lengths, n);
        return new ArraySegmentIteratorFactory() {
            public ArraySegmentIterator create() {
                return createSegmentIterator(finalPositions, finalLengths);
            }
        };
    }

    // (used by time series table fill): the remaining segments of iterator, taken now, so that later
    // changes to what the iterator was made from do not change them
    public static ArraySegmentIterator createImmuatableIterator(ArraySegmentIterator iterator) {
        int[] positions = new int[8];
        int[] lengths = new int[8];
        int count = 0;
        while (iterator.next()) {
            if (count == positions.length) {
                positions = java.util.Arrays.copyOf(positions, count * 2);
                lengths = java.util.Arrays.copyOf(lengths, count * 2);
            }
            positions[count] = iterator.getSegmentPos();
            lengths[count++] = iterator.getSegmentLength();
        }
        return createSegmentIterator(java.util.Arrays.copyOf(positions, count), java.util.Arrays.copyOf(lengths, count));
    }

    // (used by time series table fill): the positions both iterators cover, as segments in ascending
    // order (both iterators must give their segments in ascending order)
    public static ArraySegmentIterator createSharedSegmentIterator(ArraySegmentIterator first, ArraySegmentIterator second) {
        ArraySegmentIterator a = createImmuatableIterator(first);
        ArraySegmentIterator b = createImmuatableIterator(second);
        java.util.List<int[]> shared = new java.util.ArrayList<>();
        boolean hasA = a.next();
        boolean hasB = b.next();
        while (hasA && hasB) {
            int aStart = a.getSegmentPos(), aEnd = aStart + a.getSegmentLength();
            int bStart = b.getSegmentPos(), bEnd = bStart + b.getSegmentLength();
            int start = Math.max(aStart, bStart);
            int end = Math.min(aEnd, bEnd);
            if (start < end) shared.add(new int[]{start, end - start});
            if (aEnd <= bEnd) hasA = a.next();
            else hasB = b.next();
        }
        int[] positions = new int[shared.size()];
        int[] lengths = new int[shared.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = shared.get(i)[0];
            lengths[i] = shared.get(i)[1];
        }
        return createSegmentIterator(positions, lengths);
    }
}
