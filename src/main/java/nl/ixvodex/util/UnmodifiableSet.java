package nl.ixvodex.util;

import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.ToIntFunction;

/**
 * A fixed set of elements looked up by a hash code that the set computes with the given function,
 * e.g. the hash of a name, and a test on the element.
 */
public class UnmodifiableSet<T> {
    private final T[] elements;
    private final int[] hashes;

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
