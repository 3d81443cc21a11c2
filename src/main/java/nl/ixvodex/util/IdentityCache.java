package nl.ixvodex.util;

import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * Values computed once per identity key (see IdentityKey) and kept while the cache is within its
 * memory budget; the least recently used values are dropped first.
 */
public final class IdentityCache<V> {
    private static final long MAX_MEMORY = 16L * 1024 * 1024;

    private final java.util.LinkedHashMap<Long, V> map = new java.util.LinkedHashMap<>(16, 0.75f, true);
    private final java.util.HashMap<Long, Long> sizes = new java.util.HashMap<>();
    private long memory = 0;

    /**
     * Null when nothing is kept under key.
     */
    public synchronized V get(long key) {
        return map.get(key);
    }

    public synchronized void clear() {
        map.clear();
        sizes.clear();
        memory = 0;
    }

    /**
     * The value kept under key, else function applied to argument, kept under key.
     */
    public synchronized <A> V computeIfAbsent(long key, Function<A, V> function, A argument, ToLongFunction<V> memorySize) {
        V res = map.get(key);
        if (res != null) return res;
        res = function.apply(argument);
        long size = memorySize.applyAsLong(res);
        map.put(key, res);
        sizes.put(key, size);
        memory += size;
        java.util.Iterator<Long> keys = map.keySet().iterator();
        while (memory > MAX_MEMORY && map.size() > 1) {
            Long oldest = keys.next();
            keys.remove();
            memory -= sizes.remove(oldest);
        }
        return res;
    }

    /**
     * Keeps value under key, with memorySize as its cost, and returns it; the oldest values are
     * dropped when the cache grows too big.
     */
    public synchronized V cache(long key, V value, long memorySize) {
        Long previous = sizes.put(key, memorySize);
        if (previous != null) memory -= previous;
        map.put(key, value);
        memory += memorySize;
        java.util.Iterator<Long> keys = map.keySet().iterator();
        while (memory > MAX_MEMORY && map.size() > 1) {
            Long oldest = keys.next();
            if (oldest == key) continue;
            keys.remove();
            memory -= sizes.remove(oldest);
        }
        return value;
    }
}
