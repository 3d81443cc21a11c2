package nl.ixvodex.util;

import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Wraps a map that is not thread safe (for example a WeakHashMap cache) so that each read or
 * write has it to itself, since a read may also modify the wrapped map.
 */
public final class ReadWriteMap<K, V> {
    private final Map<K, V> map;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private ReadWriteMap(Map<K, V> map) {
        this.map = map;
    }

    public static <K, V> ReadWriteMap<K, V> create(Map<K, V> map) {
        if (map == null) throw new IllegalArgumentException("map == null");
        return new ReadWriteMap<K, V>(map);
    }

    public V get(K key) {
        lock.writeLock().lock();
        try {
            return map.get(key);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public V put(K key, V value) {
        lock.writeLock().lock();
        try {
            return map.put(key, value);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
