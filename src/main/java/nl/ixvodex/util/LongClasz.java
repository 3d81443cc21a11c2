/*
 * Creates, copies and resizes long arrays, and fills new ones by mapping objects through a
 * ToLongFunction whose checked exception passes through to the caller. Several methods return one
 * shared empty array for a zero-length result instead of allocating. Each builder method returns a
 * fresh LongArrayBuilder.
 */
package nl.ixvodex.util;

import nl.ixvodex.util.function.ToLongFunction;

public final class LongClasz {

    private static final long[] EMPTY_ARRAY = new long[0];

    LongClasz() {
    }

    public LongArrayBuilder newArrayBuilder() {
        return new LongArrayBuilder();
    }

    /**
     * The key is not used; this form fits Map.computeIfAbsent.
     */
    public LongArrayBuilder newArrayBuilder(Object key) {
        return new LongArrayBuilder();
    }

    public long[] emptyArray() {
        return EMPTY_ARRAY;
    }

    public long[] copyOfArray(final long[] source) {
        // An empty source gives the shared empty array, not a distinct copy.
        if (source.length == 0) return emptyArray();
        final long[] dest = new long[source.length];
        System.arraycopy(source, 0, dest, 0, source.length);
        return dest;
    }

    public long[] copyOfArrayRange(final long[] source, final int start, final int length) {
        // A zero length returns the shared empty array without checking start against source.
        if (length == 0) return emptyArray();
        final long[] dest = new long[length];
        System.arraycopy(source, start, dest, 0, length);
        return dest;
    }

    public <I, E extends Throwable> long[] newArrayFromMapped(final I[] source, final ToLongFunction<I, E> valueProvider) throws E {
        if (source.length == 0) return emptyArray();
        final long[] output = new long[source.length];
        for (int i = 0; i < source.length; i++)
            output[i] = valueProvider.applyAsLong(source[i]);
        return output;
    }

    // (used by LongSet): as IntegerClasz.ensureCapacity/resizeArray for long arrays
    public long[] ensureCapacity(final long[] array, final int newCapacity) {
        Arguments.require.notNull(array);
        if (array.length >= newCapacity) return array;
        // Grows by half plus one, e.g. 10 gives 16; if the product overflows to below newCapacity,
        // newCapacity itself is used.
        final int computed = newCapacity * 3 / 2 + 1;
        final long[] extendedArray = new long[computed < newCapacity ? newCapacity : computed];
        System.arraycopy(array, 0, extendedArray, 0, array.length);
        return extendedArray;
    }

    public long[] resizeArray(final long[] array, final int newSize) {
        Arguments.require.notNull(array).notNegative(newSize);
        // Zero gives the shared empty array; a matching length returns array itself, any other
        // length a copy cut off or padded with zeros.
        if (newSize == 0) return emptyArray();
        if (array.length == newSize) return array;
        final long[] resized = new long[newSize];
        System.arraycopy(array, 0, resized, 0, Math.min(newSize, array.length));
        return resized;
    }

    /** (used by DefaultExtendedConnection) */
    public long[] newArray(final int length) {
        return new long[length];
    }

    /** (used by MemoryResultSet.sort): source[indices[i]] for each i. */
    public long[] newArrayFrom(final long[] source, final int[] indices) {
        final long[] result = new long[indices.length];
        // Indices may repeat, e.g. source {5,6} with indices {1,1} gives {6,6}.
        for (int i = 0; i < indices.length; i++) result[i] = source[indices[i]];
        return result;
    }

    public <I, E extends Throwable> long[] newArrayFromMapped(final java.util.Collection<I> source, final ToLongFunction<I, E> valueProvider) throws E {
        // An empty collection gets a new zero-length array, not the shared one.
        final long[] output = new long[source.size()];
        int i = 0;
        for (I element : source) output[i++] = valueProvider.applyAsLong(element);
        return output;
    }
}
