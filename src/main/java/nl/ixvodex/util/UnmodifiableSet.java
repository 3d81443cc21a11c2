package nl.ixvodex.util;

import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.ToIntFunction;

/**
 * A fixed set of elements looked up by a hash code that the set computes with the given function,
 * e.g. the hash of a name, and a test on the element.
 */
public class UnmodifiableSet<T> implements UnmodifiableList<T> {
    private final T[] elements;
    private final int[] hashes;

    /**
     * Elements are found by their own hashCode.
     */
    public UnmodifiableSet(T[] elements) {
        this(elements, Object::hashCode);
    }

    @Override
    public int size() {
        return elements.length;
    }

    @Override
    public T get(int i) {
        return elements[i];
    }

    @Override
    public boolean contains(T t) {
        return indexOf(t) != -1;
    }

    public int indexOf(T t) {
        if (t == null) return -1;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] == t) return i;
        }
        for (int i = 0; i < elements.length; i++) {
            if (t.equals(elements[i])) return i;
        }
        return -1;
    }

    /**
     * Index of the first element that equals key by the given test, -1 if none. The hash code of
     * the key is accepted for callers of hashed sets; this set compares every element.
     */
    public <K> int indexOf(int keyHashCode, K key, java.util.function.BiPredicate<? super T, ? super K> equals) {
        for (int i = 0; i < elements.length; i++) {
            if (equals.test(elements[i], key)) return i;
        }
        return -1;
    }

    /**
     * The first element (in the given order) for which the predicate holds, else defaultValue.
     */
    public <E extends Throwable> T getFirst(nl.ixvodex.util.function.Predicate<? super T, E> predicate, T defaultValue) throws E {
        for (T element : elements) {
            if (predicate.test(element)) return element;
        }
        return defaultValue;
    }

    /**
     * The first element (in the given order) for which the predicate holds, else null.
     */
    public <E extends Throwable> T getFirst(nl.ixvodex.util.function.Predicate<? super T, E> predicate) throws E {
        return getFirst(predicate, null);
    }

    /**
     * This set and its arrays, not the elements.
     */
    public long getShallowMemUsage() {
        return MemorySizeUtils.getShallowSizeOfInstanceOf(UnmodifiableSet.class)
                + MemorySizeUtils.getShallowSizeOf(elements)
                + MemorySizeUtils.sizeOf(hashes);
    }

    public long getMemorySize() {
        return getShallowMemUsage();
    }

    public UnmodifiableSet(T[] elements, ToIntFunction<? super T, ? extends RuntimeException> hashFunction) {
        this.elements = elements.clone();
        this.hashes = new int[elements.length];
        for (int i = 0; i < elements.length; i++)
            hashes[i] = hashFunction.applyAsInt(elements[i]);
    }

    /**
     * The first element with this hash for which equals(element, key) holds, or null.
     */
    public <K, E extends Throwable> T get(int hash, K key, BiPredicate<? super T, ? super K, E> equals) throws E {
        for (int i = 0; i < elements.length; i++) {
            if (hashes[i] == hash && equals.test(elements[i], key)) return elements[i];
        }
        return null;
    }
}
