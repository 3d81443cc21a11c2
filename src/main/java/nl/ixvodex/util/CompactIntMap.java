package nl.ixvodex.util;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.function.ToIntFunction;

/**
 * A fixed map from int keys, computed from the elements themselves, to the elements.
 */
public class CompactIntMap<T> {
    private final Map<Integer, T> map;

    public CompactIntMap(T[] elements, ToIntFunction<? super T, ? extends RuntimeException> keyFunction) {
        map = new HashMap<>(elements.length * 2);
        for (T element : elements)
            map.putIfAbsent(keyFunction.applyAsInt(element), element);
    }

    /**
     * The element with this key, or null.
     */
    public T get(int key) {
        return map.get(key);
    }
}
