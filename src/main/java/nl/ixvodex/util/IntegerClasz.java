/*
 * Creates, grows, trims and fills int arrays, and builds int arrays by mapping and filtering the
 * elements of arrays, lists, iterables and maps. The building methods share one pattern. Each
 * starts from the shared empty array or a presized array and appends at a running count s. It
 * grows through ensureCapacity when s reaches the length, then finishes with resizeArray, which
 * trims to s or returns the array itself when it already fits. Zero-length results are the single
 * shared empty array, so callers must not expect a fresh instance.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.function.IntPredicate;
import nl.ixvodex.util.function.ToIntBiFunction;
import nl.ixvodex.util.function.ToIntFunction;

public final class IntegerClasz {
    private static final int[] EMPTY_ARRAY = {};

    /**
     * Package-private, so instances are made only from within this package.
     */
    IntegerClasz() {}

    /**
     * Returns the constant 4, matching the byte width of a Java int.
     */
    public long getShallowMemorySize() {
        return 4L;
    }

    public int[] emptyArray() {
        return EMPTY_ARRAY;
    }

    public IntArrayBuilder newArrayBuilder() {
        return new IntArrayBuilder();
    }

    /** @throws OutOfMemoryError if not enough memory to create array*/
    public int[] newArray(final int size) {
        // Size zero returns the shared empty array instead of allocating; a negative size still
        // reaches new int[] and throws NegativeArraySizeException.
        if (size == 0) return emptyArray();
        try {
            return new int[size];
        } catch (OutOfMemoryError e) {
            // The rethrown error carries the requested size ahead of the original message, so a
            // log shows how many elements were asked for.
            throw new OutOfMemoryError("not enough memory to create array of " + size + ' ' + e.getMessage());
        }
    }

    public int[] resizeArray(final int[] array, final int newSize) {
        Arguments.require.notNull(array).notNegative(newSize);
        if (newSize == 0) return emptyArray();
        final int oldSize = array.length;
        // An equal length returns the same array, not a copy, so writes through the result affect
        // the caller's array.
        if (oldSize == newSize) return array;
        final int[] resized = new int[newSize];
        // Shrinking keeps the first newSize elements; growing copies all old ones and leaves the
        // new tail zero.
        final int copySize = newSize < oldSize ? newSize :oldSize;
        if (copySize > 0) IntArrayUtils.arraycopy(array, 0, resized, 0, copySize);
        return resized;
    }

    public int[] ensureCapacity(final int[] array, final int currentSize) {
        // Treats every slot of the array as in use, so the whole array is copied when it grows.
        return ensureCapacity(array, array.length, currentSize);
    }

    public int[] ensureCapacity(final int[] array, final int size, final int newCapacity) {
        return ensureCapacity(array, size, newCapacity, 0);
    }

    public int[] ensureCapacity(final int[] array, final int size, final int newCapacity, final int fillValue) {
        Arguments.require.notNull(array);
        // When capacity is already enough, nothing is allocated and the same array comes back.
        if (array.length >= newCapacity) return array;
        // Grows to one and a half times the request plus one, e.g. 10 gives 16, so repeated
        // appends reallocate rarely.
        final int computed = newCapacity * 3 / 2 + 1;
        // check for overflow
        final int extendedNewCapacity = computed < newCapacity ? newCapacity : computed;
        final int[] extendedArray = new int[extendedNewCapacity];
        // Only the first size elements are copied into the larger array.
        IntArrayUtils.arraycopy(array, 0, extendedArray, 0, size);
        // New int arrays start zeroed, so filling is needed only for a nonzero fillValue; it
        // covers every slot from size to the end.
        if (fillValue != 0) IntArrayUtils.fill(extendedArray, size, extendedNewCapacity - size, fillValue);
        return extendedArray;
    }

    public int[] copyOfArray(final int[] source) {
        return copyOfArrayRange(source, 0, source.length);
    }

    public int[] copyOfArrayRange(final int[] source, final int sourceOffset, final int sourceSize) {
        return copyOfArrayRange(source, sourceOffset, sourceSize, sourceSize);
    }

    public int[] copyOfArrayRange(final int[] source, final int sourceOffset, final int sourceSize, final int newSize) {
        // A newSize larger than sourceSize leaves the extra trailing slots zero.
        if (newSize == 0) return emptyArray();
        final int[] dest = new int[newSize];
        IntArrayUtils.arraycopy(source, sourceOffset, dest, 0, sourceSize);
        return dest;
    }

    public <I, E1 extends Throwable, E2 extends Throwable>
    int[] newArrayFromMappedWhere(final I[] source, final ToIntFunction<I, E1> valueProvider, final IntPredicate<E2> test) throws E1, E2 {
        int[] output = EMPTY_ARRAY;
        int s = 0;
        for (final I element : source) {
            final int value = valueProvider.applyAsInt(element);
            if (test.test(value)) {
                // The request is capped at source.length, but ensureCapacity still adds half
                // again, so matches grow the buffer 0 to 2 to 5 to 10; resizeArray trims the slack
                // at the end.
                output = ensureCapacity(output, Math.min(s + 1, source.length));
                output[s++] = value;
            }
        }
        return resizeArray(output, s);
    }

    public <I, E extends Throwable>
    int[] newArrayFromMapped(final I[] source, final ToIntFunction<I, E> valueProvider) throws E {
        final int[] output = newArray(source.length);
        int s = 0;
        for (final I element : source) {
            final int value = valueProvider.applyAsInt(element);
            output[s++] = value;
        }
        // The output was presized to source.length and every element was stored, so s equals that
        // length and resizeArray returns output itself.
        return resizeArray(output, s);
    }

    public int[] newArrayFrom(final int[] source, final int[] indices) {
        final int[] output = newArray(indices.length);
        for (int i = 0; i < output.length; i++) {
            // Each index picks one source element; indices may repeat, and an index outside
            // source's range throws ArrayIndexOutOfBoundsException.
            output[i] = source[indices[i]];
        }
        return output;
    }

    public <E extends Throwable> int[] newArrayFromWhere(final int[] source, final IntPredicate<E> test) throws E {
        int[] output = EMPTY_ARRAY;
        int s = 0;
        for (final int v : source) {
            if (test.test(v)) {
                // Same growth as the mapping overload, but the stored value is the tested element
                // itself.
                output = ensureCapacity(output, Math.min(s + 1, source.length));
                output[s++] = v;
            }
        }
        return resizeArray(output, s);
    }

    public <I, E1 extends Throwable, E2 extends Throwable>
    int[] newArrayFromMappedWhere(final UnmodifiableList<I> source, final ToIntFunction<I, E1> valueProvider, final IntPredicate<E2> test) throws E1, E2 {
        int[] output = EMPTY_ARRAY;
        int s = 0;
        for (int i = 0, size = source.size(); i < size; i++) {
            final I element = source.get(i);
            final int value = valueProvider.applyAsInt(element);
            if (test.test(value)) {
                output = ensureCapacity(output, Math.min(s + 1, size));
                output[s++] = value;
            }
        }
        return resizeArray(output, s);
    }

    public <I, E extends Throwable>
    int[] newArrayFromMapped(final UnmodifiableList<I> source, final ToIntFunction<I, E> valueProvider) throws E {
        final int[] output = newArray(source.size());
        int s = 0;
        // Loops over output.length, which is the list size read once before any mapping.
        for (int i = 0; i < output.length; i++) {
            final I element = source.get(i);
            final int value = valueProvider.applyAsInt(element);
            output[s++] = value;
        }
        return resizeArray(output, s);
    }

    /**
     * An ArrayList source is read by index, any other iterable is iterated.
     */
    @SuppressWarnings("unchecked")
    public <I, E extends Throwable>
    int[] newArrayFromMapped(final Iterable<I> source, final ToIntFunction<I, E> valueProvider) throws E {
        int s = 0;
        if (source instanceof ArrayList) {
            final ArrayList<I> list = (ArrayList<I>)source;
            // An ArrayList's size is known up front, so the output is allocated once and never
            // grows.
            final int[] output = newArray(list.size());
            for (int i = 0, size = list.size(); i < size; i++) {
                final I element = list.get(i);
                final int value = valueProvider.applyAsInt(element);
                output[s++] = value;
            }
            return resizeArray(output, s);
        } else {
            int[] output = EMPTY_ARRAY;
            for (final Object e : source) {
                final I element = (I)e;
                final int value = valueProvider.applyAsInt(element);
                // Without a known size the request is uncapped, so growth relies solely on
                // ensureCapacity's margin.
                output = ensureCapacity(output, s + 1);
                output[s++] = value;
            }
            return resizeArray(output, s);
        }
    }

    public <K, V, E extends Throwable>
    int[] newArrayFromKeyValues(final Map<K, V> source, final ToIntBiFunction<K, V, E> valueProvider) throws E {
        int[] output = EMPTY_ARRAY;
        int s = 0;
        final int size = source.size();
        // Values follow the map's entry iteration order, so a map without a defined order gives a
        // result without one.
        for (final Map.Entry<K, V> element : source.entrySet()) {
            final int value = valueProvider.applyAsInt(element.getKey(), element.getValue());
            output = ensureCapacity(output, Math.min(s + 1, size));
            output[s++] = value;
        }
        return resizeArray(output, s);
    }

    private static int newCapacity(final int capacity) {
        if (capacity <= 1) return capacity;
        final int computed = capacity * 3 / 2 + 1;
        // check for overflow
        return computed < capacity ? capacity : computed;
    }

    @SuppressWarnings("unchecked")
    public <I, E1 extends Throwable, E2 extends Throwable>
    int[] newArrayFromWhere(final Iterable<? extends I> source, final ToIntFunction<I, E1> valueProvider, final IntPredicate<E2> test) throws E1, E2 {
        int[] output = EMPTY_ARRAY;
        int s = 0;
        // An ArrayList caps growth requests at its size; any other iterable is read through its
        // iterator with uncapped requests.
        if (source instanceof ArrayList) {
            final ArrayList<? extends I> list = (ArrayList<? extends I>)source;
            for (int i = 0, size = list.size(); i < size; i++) {
                final I element = list.get(i);
                final int value = valueProvider.applyAsInt(element);
                if (test.test(value)) {
                    output = ensureCapacity(output, Math.min(s + 1, size));
                    output[s++] = value;
                }
            }
            return resizeArray(output, s);
        } else {
            for (final Object e : source) {
                final I element = (I)e;
                final int value = valueProvider.applyAsInt(element);
                if (test.test(value)) {
                    output = ensureCapacity(output, s + 1);
                    output[s++] = value;
                }
            }
            return resizeArray(output, s);
        }
    }

}
