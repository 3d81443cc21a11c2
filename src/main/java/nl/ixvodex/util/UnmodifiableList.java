/*
 * Defines a read-only indexed collection: implementers supply size, get and contains, and the
 * default methods visit indexes 0 to size()-1 through get. Callbacks use the project's functional
 * interfaces, whose type parameter E lets a callback's checked exception pass out of the default
 * method. asList wraps an array in an anonymous implementation.
 */
package nl.ixvodex.util;

import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongPredicate;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.ToFloatFunction;
import nl.ixvodex.util.function.ToIntFunction;
import nl.ixvodex.util.function.ToLongFunction;

public interface UnmodifiableList<T>
{
    int size();

    T get(int i);

    boolean contains(T t);

    default boolean isEmpty()
    {
        return size() == 0;
    }

    /**
     * Calls other.contains for each element of this list, so the cost rests on other's lookup. An
     * empty list gives false.
     */
    default boolean containsAny(UnmodifiableList<T> other)
    {
        Arguments.require.notNull(other);
        final int size = size();
        for (int i = 0; i < size; i++)
            if (other.contains(get(i)))
                return true;
        return false;
    }

    /**
     * Checks each element of other with this list's contains. An empty other gives true, and a
     * null other throws NullPointerException at other.size().
     */
    default boolean containsAll(UnmodifiableList<T> other)
    {
        for (int i = 0, n = other.size(); i < n; i++) {
            if (!contains(other.get(i))) return false;
        }
        return true;
    }

    /**
     * The first element for which the predicate holds, null when there is none.
     */
    default <E extends Throwable> T getFirst(Predicate<? super T, E> predicate) throws E
    {
        // A matching null element also yields null, which cannot be told apart from no match.
        for (int i = 0, n = size(); i < n; i++) {
            T t = get(i);
            if (predicate.test(t)) return t;
        }
        return null;
    }

    /**
     * size() is read once when the stream is built; each element is fetched with get only when the
     * stream reaches it.
     */
    default java.util.stream.Stream<T> stream()
    {
        return java.util.stream.IntStream.range(0, size()).mapToObj(this::get);
    }

    default <E extends Throwable> void forEach(Consumer<? super T, E> consumer) throws E
    {
        Arguments.require.notNull(consumer);
        // The loop bound is fixed by size() at the start.
        final int size = size();
        for (int i = 0; i < size; i++)
            consumer.accept(get(i));
    }

    default <E extends Throwable> void forEachReverse(Consumer<? super T, E> consumer) throws E
    {
        Arguments.require.notNull(consumer);
        // Same visit in the opposite order, from size()-1 down to 0; an empty list calls nothing.
        for (int i = size() - 1; i >= 0; i--)
            consumer.accept(get(i));
    }

    default <E1 extends Throwable, E2 extends Throwable> void forEachWhere(Predicate<? super T, E1> predicate, Consumer<? super T, E2> consumer) throws E1, E2
    {
        Arguments.require.notNull(predicate).notNull(consumer);
        final int size = size();

        for (int i = 0; i < size; i++)
        {
            // get is called once per element, and the same element goes to the predicate and, when
            // it holds, to the consumer. An exception from either stops the loop.
            T t = get(i);
            if (predicate.test(t))
                consumer.accept(t);
        }
    }

    default <E extends Throwable> int count(Predicate<? super T, E> predicate) throws E
    {
        Arguments.require.notNull(predicate);
        int count = 0;
        final int size = size();
        for (int i = 0; i < size; i++)
            if (predicate.test(get(i)))
                count++;

        return count;
    }

    // (used by runs.WhatIf): true when the predicate holds for every element (also for none)
    default <E extends Throwable> boolean allMatch(Predicate<? super T, E> predicate) throws E
    {
        Arguments.require.notNull(predicate);
        final int size = size();
        for (int i = 0; i < size; i++)
            if (!predicate.test(get(i)))
                return false;
        return true;
    }

    default <E extends Throwable> boolean anyMatch(Predicate<? super T, E> predicate) throws E
    {
        Arguments.require.notNull(predicate);
        final int size = size();
        // Stops at the first match; an empty list gives false.
        for (int i = 0; i < size; i++)
            if (predicate.test(get(i)))
                return true;
        return false;
    }

    /**
     * value is passed as the first argument and each element as the second, so one predicate can
     * be reused with different values.
     */
    default <V, E extends Throwable> boolean anyMatch(V value, BiPredicate<V,? super T, E> predicate) throws E
    {
        Arguments.require.notNull(predicate);
        final int size = size();
        for (int i = 0; i < size; i++)
            if (predicate.test(value, get(i)))
                return true;
        return false;
    }


    default <E extends Throwable> float[] toFloatArray(final ToFloatFunction<T, E> valueFunction) throws E
    {
        // Empty lists return Clasz.floats.emptyArray() without calling valueFunction. Otherwise
        // the result has one float per element, in index order.
        if (isEmpty())
            return Clasz.floats.emptyArray();
        final float[] result = new float[size()];
        for (int i = 0; i < result.length; i++)
            result[i] = valueFunction.applyAsFloat(get(i));
        return result;
    }

    /**
     * Keeps only values the predicate accepts, packed at the front, then resizes to count. For
     * mapped values [5, -1, 7] and a non-negative test, the result is [5, 7].
     */
    default <E1 extends Throwable, E2 extends Throwable> long[] toLongArray(final ToLongFunction<T, E1> valueFunction, final LongPredicate<E2> valuePredicate) throws E1, E2
    {
        final long[] result = new long[size()];
        int count = 0;
        for (int i = 0; i < result.length; i++)
        {
            final long value = valueFunction.applyAsLong(get(i));
            if (valuePredicate.test(value))
                result[count++] = value;
        }

        return LongArrayUtils.resize(result, count);
    }

    default <E extends Throwable> int getMax(ToIntFunction<T, E> integerValueFunction) throws E
    {
        // Starts at Integer.MIN_VALUE, which is also the result for an empty list.
        int result = Integer.MIN_VALUE;
        final int size = size();
        for (int i = 0; i < size; i++)
            result = Math.max(result, integerValueFunction.applyAsInt(get(i)));
        return result;
    }

    default <E extends Throwable> long getMax(ToLongFunction<T, E> longValueFunction) throws E
    {
        // Starts at Long.MIN_VALUE, which is also the result for an empty list.
        long result = Long.MIN_VALUE;
        final int size = size();
        for (int i = 0; i < size; i++)
            result = Math.max(result, longValueFunction.applyAsLong(get(i)));
        return result;
    }

    default <E extends Throwable> long getSum(ToLongFunction<T, E> longValueFunction) throws E
    {
        // Plain long addition, which wraps around on overflow; an empty list gives 0.
        long result = 0;
        final int size = size();
        for (int i = 0; i < size; i++)
            result += longValueFunction.applyAsLong(get(i));
        return result;
    }

    /**
     * Keeps a reference to the array rather than a copy, so later writes to the array show
     * through. contains is delegated to ObjectArrayUtils.contains.
     */
    public static <T> UnmodifiableList<T> asList(final T[] array)
    {
        return new UnmodifiableList<T>()
        {
            @Override
            public int size()
            {
                return array.length;
            }

            @Override
            public T get(final int i)
            {
                return array[i];
            }

            @Override
            public boolean contains(final T t)
            {
                return ObjectArrayUtils.contains(array, t);
            }
        };
    }
}
