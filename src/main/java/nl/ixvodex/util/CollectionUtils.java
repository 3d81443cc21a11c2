/*
 * Static helpers for collections, maps and queues: copying, bulk adds and removals, inserts that
 * reject duplicates, draining queues, and loops driven by predicates and consumers whose checked
 * exception type is generic, so a caller's exception passes straight through. Several loops check
 * for a List that is also RandomAccess and walk it by index; any other Iterable is walked with its
 * iterator. The class holds no mutable state, so each method depends only on its arguments.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.RandomAccess;
import java.util.Set;

import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.ToIntFunction;

/**
 * The suppression covers the raw casts below, such as (List<T>) iterable and the raw Map array.
 */
@SuppressWarnings("unchecked")
public final class CollectionUtils {
    /**
     * Has zero length and so no elements, which lets every caller share this one instance.
     */
    public static final Map[] EMPTY_MAP_ARRAY = {};

    private CollectionUtils() {
    }

    /**
     * Puts value under key; throws IllegalArgumentException when the map already holds the key.
     */
    public static <K, V> void putUniqueKey(final Map<K, V> map, final K key, final V value) {
        // containsKey is used instead of put's return value, so a key already mapped to null also
        // counts as a duplicate, and the map is left unchanged when the exception is thrown.
        if (map.containsKey(key)) throw new IllegalArgumentException("Duplicate key " + key);
        map.put(key, value);
    }

    /**
     * Forwards hasNext and next to t, but remove always throws UnsupportedOperationException, so
     * callers cannot delete through this iterator.
     */
    public static Iterator createReadOnlyIterator(final Iterator t) {
        return new Iterator() {
            public boolean hasNext() {
                return t.hasNext();
            }

            public Object next() {
                return t.next();
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * The copy starts from ObjectUtils.clone(list) and is refilled in order; elements implementing
     * Cloneable go in as ObjectUtils.clone results, and all other elements are shared by reference
     * with the source.
     */
    public static <T> List<T> createDeepCopy(final List<T> list) {
        final List<T> clonedList = ObjectUtils.clone(list);
        // Empties the clone so that it holds only the per-element results added below, never
        // content carried over from the source.
        clonedList.clear();

        final int listSize = list.size();

        for (int i = 0; i < listSize; i++) {
            final T item = list.get(i);

            if (item instanceof Cloneable) {
                final T clone = ObjectUtils.clone(item);
                clonedList.add(clone);
            } else {
                clonedList.add(item);
            }
        }

        return clonedList;
    }

    public static <T> List<T> toList(final Iterable<T> iterable) {
        final List<T> list = new ArrayList<>();

        for (final T t : iterable) {
            list.add(t);
        }

        return list;
    }

    /**
     * Returns the first element that ObjectUtils.equals matches, or null; a null result can
     * therefore mean either no match or a matched null element.
     */
    public static <T> T getEqualValue(final Iterable<T> iterable,final  T value) {
        for (final T t : iterable) {
            if(ObjectUtils.equals(t, value)) return t;
        }
        return null;
    }

    public static <T> List<T> toList(final Iterator<T> it) {
        final List<T> list = new ArrayList<>();

        while (it.hasNext()) {
            list.add(it.next());
        }

        return list;
    }

    public static <T, C extends Collection<T>> C addAll(final C collection, final T[] values) {
        return addAll(collection, values, 0, values.length);
    }

    /**
     * Adds values[offset] through values[offset + count - 1]; for example, offset 2 with count 3
     * adds indices 2, 3 and 4. Out-of-range indices fail only on access, after the earlier
     * elements have already been added.
     */
    public static <T, C extends Collection<T>> C addAll(final C collection, final T[] values,
                                                        final int offset, final int count) {
        for (int i = offset, end = offset + count; i < end; i++)
            collection.add(values[i]);

        return collection;
    }

    public static <K, V> void extend(final Map<K, V> map, final K k, final V v)
            throws DuplicateException {

        // putIfAbsent stores v only when k is absent or mapped to null; otherwise it returns the
        // existing value and leaves the map unchanged.
        final V extistingV = map.putIfAbsent(k, v);

        if (extistingV == null) return;

        throw new DuplicateException(k, extistingV, v);
    }

    /**
     * Returns whichever value the map holds for k after the call. With map {a=x}, intern(map, a,
     * y) returns x and keeps x; with an empty map it stores y and returns y.
     */
    public static <K, V> V intern(final Map<K, V> map, final K k, final V v) {

        final V extistingV = map.putIfAbsent(k, v);

        if (extistingV != null) return extistingV;

        return v;
    }

    public static <V> void extend(final Set<V> set, final V v) throws DuplicateException {
        if (set.add(v)) return;

        // add returned false, so v was already present; no key applies, so null goes in the key
        // slot.
        throw new DuplicateException(null, v, v);
    }

    /**
     * Overwrites without any duplicate check, unlike extend.
     */
    public static <K, V> void replace(final Map<K, V> map, final K k, final V v) {
        map.put(k, v);
    }

    public static <V> boolean removeAll(final Collection<V> collection, final V[] arrayOfVs) {

        boolean removed = false;

        for (final V v : arrayOfVs) {
            // Each array entry removes at most one occurrence: collection [a, a] with array [a]
            // leaves [a] and returns true.
            removed |= collection.remove(v);
        }

        return removed;
    }

    public static <V> boolean containsAny(final Collection<V> collection, final V[] arrayOfVs) {

        for (final V v : arrayOfVs) {
            if (collection.contains(v)) return true;
        }

        return false;
    }

    public static <V> List<V> pollAll(final Queue<V> queue) {
        final List<V> list = new ArrayList<>();

        V v;

        // poll returns null once the queue is empty, which ends the drain; elements come out in
        // poll order.
        while ((v = queue.poll()) != null) {
            list.add(v);
        }

        return list;
    }

    public static <V> void offerAll(final Queue<V> queue, final V[] arrayOfVs) {
        for (final V v : arrayOfVs) {
            // offer's boolean result is not checked, so an element the queue declines is not
            // reported.
            queue.offer(v);
        }
    }

    public static <V> void offerAll(final Queue<V> queue, final Iterable<V> vs) {
        for (final V v : vs) {
            queue.offer(v);
        }
    }

    public static <V> List<V> join(final List<V> list, final V... arrayOfVs) {
        // Copies into a new list, leaving the input list unchanged.
        final ArrayList<V> joinedList = new ArrayList<>(list);
        addAll(joinedList, arrayOfVs);
        return joinedList;
    }

    public static <T, E extends Throwable> int count(
            final Iterable<T> iterable, final Predicate<T, E> predicate) throws E {
        Arguments.require.notNull(iterable);

        int count = 0;

        for (final T t : iterable) {
            // An exception from the predicate propagates, and the partial count is lost.
            if (predicate.test(t)) count++;
        }

        return count;
    }

    public static <T, E extends Throwable> T getFirst(final Iterable<T> iterable,
                                                      final Predicate<T, E> predicate) throws E {
        Arguments.require.notNull(iterable);

        for (final T t : iterable) {
            if (predicate.test(t)) return t;
        }

        return null;
    }

    /**
     * Removes only the last element identical (==) to reference. Walking backward finds the last
     * occurrence first.
     */
    public static void removeLastReference(final List list, final Object reference)
    {
        for (int i = list.size() - 1; i >= 0; i--)
        {
            if (list.get(i) == reference)
            {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * Runs consumer only on elements for which predicate is false; returns true when consumer ran
     * at least once.
     */
    public static <T, E1 extends Throwable, E2 extends Throwable> boolean forEachNot(
            final Iterable<T> iterable, final Predicate<T, E1> predicate,
            final Consumer<T, E2> consumer) throws E1, E2 {

        boolean any = false;

        for (final T t : iterable) {
            if (predicate.test(t)) continue;

            consumer.accept(t);

            any = true;
        }

        return any;
    }

    public static <T, E extends Throwable> void forEachReverse(final List<T> list,
                                                               final Consumer<T, E> consumer) throws E {
        // Only RandomAccess lists are accepted, because the loop below uses indexed get from the
        // end.
        Arguments.require.isTrue(list instanceof RandomAccess);

        for (int i = list.size() - 1; i >= 0; i--) {
            consumer.accept(list.get(i));
        }
    }

    public static <T, E extends Throwable> void forEach(final Iterable<T> iterable,
                                                        final Consumer<T, E> consumer)
            throws E {
        if (iterable instanceof List && iterable instanceof RandomAccess) {
            final List<T> list = (List<T>) iterable;

            // size() is read on every pass, so elements the consumer appends to the list are
            // visited as well.
            for (int i = 0; i < list.size(); i++) {
                consumer.accept(list.get(i));
            }

            return;
        }

        for (final T t : iterable)
            consumer.accept(t);
    }

    public static <K, V, E extends Throwable> void forEach(final Map<K, V> map,
                                                           final BiConsumer<K, V, E> consumer)
            throws E {
        for (final Map.Entry<K, V> entry : map.entrySet()) {
            consumer.accept(entry.getKey(), entry.getValue());
        }
    }

    public static <K, V, E1 extends Throwable, E2 extends Throwable> void forEachWhere(
            final Map<K, V> map, final BiPredicate<K, V, E1> predicate,
            final BiConsumer<K, V, E2> consumer) throws E1, E2 {
        for (final Map.Entry<K, V> entry : map.entrySet()) {
            final K k = entry.getKey();
            final V v = entry.getValue();

            if (!predicate.test(k, v)) continue;

            consumer.accept(k, v);
        }
    }

    /**
     * Drains the queue by passing each polled element to consumer until poll returns null.
     */
    public static <T, E extends Throwable> void pollAll(final Queue<T> queue,
                                                        final Consumer<T, E> consumer)
            throws E {
        T t;

        while ((t = queue.poll()) != null) {
            boolean consumed = false;

            try {
                consumer.accept(t);

                consumed = true;
            } finally {
                // On failure the element goes back onto the queue through add before the exception
                // propagates. For example, queue [a, b] with a consumer that throws on a ends as
                // [b, a].
                if (!consumed)
                // consumer threw an exception, add item again
                {
                    queue.add(t);
                }
            }
        }
    }

    public static <T, E extends Throwable> boolean forEachWhere(
            final Iterable<T> iterable, final Predicate<T, E> predicate,
            final Consumer<T, E> consumer) throws E {

        boolean any = false;

        if (iterable instanceof List && iterable instanceof RandomAccess) {
            final List<T> list = (List<T>) iterable;
            // Size is read once here, so elements the consumer appends are not visited.
            final int listSize = list.size();

            for (int i = 0; i < listSize; i++) {
                final T t = list.get(i);

                if (!predicate.test(t)) continue;

                consumer.accept(t);

                any = true;
            }
        } else {
            for (final T t : iterable) {
                if (!predicate.test(t)) continue;

                consumer.accept(t);

                any = true;
            }
        }

        return any;
    }

    public static <T, E extends Throwable> int getMax(final Iterable<T> iterable,
                                                      final ToIntFunction<T, E> mapper)
            throws E {
        // An empty iterable returns Integer.MIN_VALUE, which matches the result for elements that
        // all map to MIN_VALUE.
        int max = Integer.MIN_VALUE;

        if (iterable instanceof List && iterable instanceof RandomAccess) {
            final List<T> list = (List<T>) iterable;
            final int listSize = list.size();

            for (int i = 0; i < listSize; i++) {
                final T t = list.get(i);

                final int mapped = mapper.applyAsInt(t);

                max = Math.max(max, mapped);
            }
        } else {
            for (final T t : iterable) {

                final int mapped = mapper.applyAsInt(t);

                max = Math.max(max, mapped);
            }
        }

        return max;
    }

    /**
     * Stops at the first element that passes and returns true; returns false for an empty
     * iterable.
     */
    public static <T, E extends Throwable> boolean isTrueForAny(final Iterable<T> iterable,
                                                                final Predicate<T, E> predicate)
            throws E {
        if (iterable instanceof List && iterable instanceof RandomAccess) {
            final List<T> list = (List<T>) iterable;
            final int listSize = list.size();

            for (int i = 0; i < listSize; i++) {
                final T t = list.get(i);

                if (predicate.test(t)) return true;
            }

            return false;
        }

        for (final T t : iterable) {
            if (predicate.test(t)) return true;
        }

        return false;
    }

    // S5a (ModifierDescriptors): removes the elements whose expiry time is not after currentTime; true when any was removed
    public static boolean removeExpired(Iterable<? extends Expirable> iterable, long currentTime) {
        boolean res = false;
        for (Iterator<? extends Expirable> it = iterable.iterator(); it.hasNext(); ) {
            // Expiry 100 at currentTime 100 is removed; expiry 101 is kept.
            if (it.next().getExpiryTime() > currentTime) continue;
            // Removes through the iterator, so the iterable's iterator must support remove.
            it.remove();
            res = true;
        }
        return res;
    }
}
