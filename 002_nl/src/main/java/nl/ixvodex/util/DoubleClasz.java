/*
 * Builds, grows, trims and copies double arrays, and turns arrays, lists, iterables and maps into
 * double arrays by applying a mapper and an optional value filter. The filtering builders start
 * from the shared empty array and grow it through ensureCapacity as accepted values arrive. They
 * finish with resizeArray, so the returned length equals the number of values kept. Exceptions
 * from mappers and predicates pass straight through the generic throws clauses, and the partly
 * built array is dropped.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.function.DoublePredicate;
import nl.ixvodex.util.function.ToDoubleBiFunction;
import nl.ixvodex.util.function.ToDoubleFunction;

@SuppressWarnings("NumericCastThatLosesPrecision")
public final class DoubleClasz {
    /**
     * Empty results share this one zero-length array; it has no elements, so handing the same
     * instance to many callers exposes no contents.
     */
    private static final double[] EMPTY_ARRAY = new double[0];

    /*package*/ DoubleClasz() {
        // prevent direct instantiation
    }

    /**
     * Returns 8, the byte size of a Java double, as a double.
     */
    public double getShallowMemorySize() {
        return 8.0;
    }

    public double[] emptyArray() {
        return EMPTY_ARRAY;
    }

    /**
     * Returns the shared empty array for length 0, and a negative length makes the allocation
     * throw NegativeArraySizeException. An OutOfMemoryError is replaced by one whose message adds
     * the requested length to the original message, e.g. "not enough memory to create array of
     * 5000000 Java heap space".
     */
    public double[] newArray(int length) {
        if (length == 0) {
            return emptyArray();
        }
        try {
            return new double[length];
        } catch (final OutOfMemoryError ex) {
            throw new OutOfMemoryError("not enough memory to create array of " + length + ' ' + ex.getMessage());
        }
    }

    /**
     * Returns values itself when the length already matches and the shared empty array for 0, so
     * the result is not always a new array. Otherwise a new array gets the first min(length,
     * values.length) elements and zeros after them: resizing {1, 2, 3} to 5 gives {1, 2, 3, 0, 0},
     * and resizing it to 2 gives {1, 2}.
     */
    public double[] resizeArray(double[] values, int length) {
        Arguments.require.notNull(values).notNegative(length);
        if (length == 0) return emptyArray();

        final int valuesLength = values.length;
        if (valuesLength == length) return values;
        double[] newValues = new double[length];
        final int copyLength = length < valuesLength ? length : valuesLength;
        if (copyLength > 0) DoubleArrayUtils.arraycopy(values, 0, newValues, 0, copyLength);
        return newValues;
    }

    /**
     * Treats every existing slot as used, so the whole old array is copied when it grows.
     */
    public double[] ensureCapacity(double[] values, int size) {
        return ensureCapacity(values, values.length, size);
    }

    public double[] ensureCapacity(double[] values, int affectedCount, int minCapacity) {
        return ensureCapacity(values, affectedCount, minCapacity, 0);
    }

    /**
     * Returns values untouched when it already holds minCapacity slots. Otherwise the new capacity
     * is minCapacity * 3 / 2 + 1, so 1 gives 2, 3 gives 5 and 10 gives 16, and only the first
     * affectedCount elements are copied. If that arithmetic overflows and drops below minCapacity,
     * minCapacity itself is used. A nonzero filler is written into every slot from affectedCount
     * to the end; with filler 0 those slots keep the default zeros.
     */
    public double[] ensureCapacity(double[] values, int affectedCount, int minCapacity, int filler) {
        Arguments.require.notNull(values);
        final int oldCapacity = values.length;
        if (oldCapacity >= minCapacity) {
            return values;
        } else {
            int newCapacity = minCapacity * 3 / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            final double[] newValues = new double[newCapacity];
            DoubleArrayUtils.arraycopy(values, 0, newValues, 0, affectedCount);
            if (filler != 0) {
                final int fillNum = newCapacity - affectedCount;
                DoubleArrayUtils.fill(newValues, affectedCount, fillNum, filler);
            }
            return newValues;
        }
    }

    public double[] copyOfArray(double[] values) {
        return copyOfArrayRange(values, 0, values.length);
    }

    public double[] copyOfArrayRange(double[] values, int fromIdx, int length) {
        return copyOfArrayRange(values, fromIdx, length, length);
    }

    /**
     * Copies length elements starting at fromIdx into a new array of newLength, leaving the tail
     * zero when newLength exceeds length; newLength 0 returns the shared empty array without
     * reading values.
     */
    public double[] copyOfArrayRange(double[] values, int fromIdx, int length, int newLength) {
        if (newLength == 0) return emptyArray();

        final double[] newValues = new double[newLength];
        DoubleArrayUtils.arraycopy(values, fromIdx, newValues, 0, length);
        return newValues;
    }

    /**
     * Maps every element, keeps the values the predicate accepts and trims the result to the count
     * kept. The minimum passed to ensureCapacity is capped at input.length, but the growth factor
     * can still overshoot: with three inputs all kept, the capacity goes to 2 and then to 5, and
     * resizeArray cuts the result back to 3.
     */
    public <I, E1 extends Throwable, E2 extends Throwable> double[] newArrayFromMappedWhere(final I[] input, final ToDoubleFunction<I, E1> mapper, final DoublePredicate<E2> postWhere) throws E1, E2 {
        double[] values = EMPTY_ARRAY;
        int j = 0;
        for (final I i : input) {
            final double value = mapper.applyAsDouble(i);
            if (postWhere.test(value)) {
                values = ensureCapacity(values, Math.min(j + 1, input.length));
                values[j++] = value;
            }
        }
        return resizeArray(values, j);
    }

    /**
     * The array is presized to input.length and j reaches that length, so resizeArray hands back
     * the same array.
     */
    public <I, E extends Throwable> double[] newArrayFromMapped(final I[] input, final ToDoubleFunction<I, E> mapper) throws E {
        final double[] values = newArray(input.length);
        int j = 0;
        for (final I i : input) {
            values[j++] = mapper.applyAsDouble(i);
        }
        return resizeArray(values, j);
    }

    @SuppressWarnings("unused")
    public double[] newArrayFrom(final double[] input, final int[] indexes) {
        final double[] values = newArray(indexes.length);
        for (int i = 0; i < values.length; i++) {
            values[i] = input[indexes[i]];
        }
        return values;
    }

    /**
     * Keeps accepted values in their original order, growing the result the same way as the mapped
     * variant.
     */
    public <E extends Throwable> double[] newArrayFromWhere(double[] values, final DoublePredicate<E> where) throws E {
        double[] newValues = EMPTY_ARRAY;
        int j = 0;
        for (final double value : values) {
            if (where.test(value)) {
                newValues = ensureCapacity(newValues, Math.min(j + 1, values.length));
                newValues[j++] = value;
            }
        }
        return resizeArray(newValues, j);
    }

    /**
     * Reads the list by index and calls size() again to cap the growth minimum.
     */
    public <I, E1 extends Throwable, E2 extends Throwable> double[] newArrayFromMappedWhere(final UnmodifiableList<I> input, final ToDoubleFunction<I, E1> mapper, final DoublePredicate<E2> postWhere) throws E1, E2 {
        double[] newValues = EMPTY_ARRAY;
        int j = 0;
        final int size = input.size();
        for (int i = 0; i < size; i++) {
            final double value = mapper.applyAsDouble(input.get(i));
            if (postWhere.test(value)) {
                newValues = ensureCapacity(newValues, Math.min(j + 1, input.size()));
                newValues[j++] = value;
            }
        }
        return resizeArray(newValues, j);
    }

    public <I, E extends Throwable> double[] newArrayFromMapped(final UnmodifiableList<I> input, final ToDoubleFunction<I, E> mapper) throws E {
        final double[] values = newArray(input.size());
        int j = 0;
        for (int i = 0; i < values.length; i++) {
            values[j++] = mapper.applyAsDouble(input.get(i));
        }
        return resizeArray(values, j);
    }

    /**
     * An ArrayList is read by index into an array presized to its size. Any other Iterable has no
     * known size, so its result grows through ensureCapacity with an uncapped minimum of j + 1 and
     * is trimmed at the end.
     */
    public <I, E extends Throwable> double[] newArrayFromMapped(final Iterable<I> input, final ToDoubleFunction<I, E> mapper) throws E {
        int j = 0;
        if (input instanceof ArrayList) {
            final ArrayList<?> list = (ArrayList<?>) input;
            final double[] values = newArray(list.size());
            for (int i = 0, size = list.size(); i < size; i++) {
                @SuppressWarnings("unchecked") final double value = mapper.applyAsDouble((I) list.get(i));
                values[j++] = value;
            }
            return resizeArray(values, j);
        } else {
            double[] newValues = EMPTY_ARRAY;
            for (final I i : input) {
                final double value = mapper.applyAsDouble(i);
                newValues = ensureCapacity(newValues, j + 1);
                newValues[j++] = value;
            }
            return resizeArray(newValues, j);
        }
    }

    /**
     * Values follow the map's entry iteration order, so a HashMap gives no particular order; the
     * size read up front caps the growth minimum.
     */
    public <K, V, E extends Throwable> double[] newArrayFromKeyValues(final Map<K, V> input, final ToDoubleBiFunction<K, V, E> mapper) throws E {
        double[] newValues = EMPTY_ARRAY;
        int j = 0;
        final int size = input.size();
        for (final Map.Entry<K, V> entry : input.entrySet()) {
            final double value = mapper.applyAsDouble(entry.getKey(), entry.getValue());
            newValues = ensureCapacity(newValues, Math.min(j + 1, size));
            newValues[j++] = value;
        }
        return resizeArray(newValues, j);
    }

    /**
     * Returns 0 or 1 unchanged and otherwise applies the same 3 / 2 + 1 growth as ensureCapacity,
     * falling back to minCapacity when the arithmetic overflows below it.
     */
    private static int newCapacity(int minCapacity) {
        if (minCapacity <= 1) return minCapacity;

        int newCapacity = minCapacity * 3 / 2 + 1;
        if (newCapacity < minCapacity)
            newCapacity = minCapacity;
        return newCapacity;
    }

    /**
     * Splits the same way as the Iterable mapper above: an ArrayList is read by index with the
     * growth minimum capped at its size, and any other Iterable grows with j + 1. Only values that
     * postWhere accepts after mapping are kept.
     */
    public <I, E1 extends Throwable, E2 extends Throwable> double[] newArrayFromWhere(final Iterable<? extends I> input, final ToDoubleFunction<I, E1> mapper, final DoublePredicate<E2> postWhere) throws E1, E2 {
        double[] values = EMPTY_ARRAY;
        int j = 0;
        if (input instanceof ArrayList) {
            final ArrayList<? extends I> list = (ArrayList<? extends I>) input;
            for (int i = 0, size = list.size(); i < size; i++) {
                @SuppressWarnings("unchecked") final double value = mapper.applyAsDouble(list.get(i));
                if (postWhere.test(value)) {
                    values = ensureCapacity(values, Math.min(j + 1, list.size()));
                    values[j++] = value;
                }
            }
            return resizeArray(values, j);
        } else {
            for (final I i : input) {
                final double value = mapper.applyAsDouble(i);
                if (!postWhere.test(value)) continue;
                values = ensureCapacity(values, j + 1);
                values[j++] = value;
            }
            return resizeArray(values, j);
        }
    }
}
