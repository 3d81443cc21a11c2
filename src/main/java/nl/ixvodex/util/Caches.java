package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The caches of one owner (a layer, a task run), so they can be disposed together when the owner
 * is. NONE hands out Cache.NONE, which never stores anything.
 */
public final class Caches implements Disposable {
    public static final Caches NONE = new Caches();

    private final List<Cache<?, ?>> caches = new ArrayList<>();
    private final Map<Object, Cache<?, ?>> keyedCaches = new HashMap<>();

    /**
     * A new cache owned by these caches.
     */
    @SuppressWarnings("unchecked")
    public synchronized <K, V> Cache<K, V> add() {
        if (this == NONE) return Cache.NONE;
        Cache<K, V> cache = new Cache<>();
        caches.add(cache);
        return cache;
    }

    /**
     * The cache kept under the key, for example the class that uses it; made on first use.
     */
    @SuppressWarnings("unchecked")
    public synchronized <K, V> Cache<K, V> addIfAbsent(Object key) {
        if (this == NONE) return Cache.NONE;
        Cache<K, V> cache = (Cache<K, V>) keyedCaches.get(key);
        if (cache == null) {
            cache = add();
            keyedCaches.put(key, cache);
        }
        return cache;
    }

    public synchronized long getMemorySize() {
        long res = 0;
        for (Cache<?, ?> cache : caches) res += cache.getMemorySize();
        return res;
    }

    public synchronized void dispose() {
        if (this == NONE) return;
        for (Cache<?, ?> cache : caches) cache.dispose();
        caches.clear();
        keyedCaches.clear();
    }
}
