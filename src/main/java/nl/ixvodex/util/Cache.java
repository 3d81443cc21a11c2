/*
 * Caches values by key in a map that sits behind a soft reference, so the garbage collector can
 * drop every entry of a cache at once under memory pressure. Each cache also keeps a running
 * estimate of its memory use. Each entry is a Box holding its key, its value and its own size.
 * Every add adds the entry's size plus the map's growth for one more slot, and every removal takes
 * the same amounts back off. A one-entry shortcut, lastBox, answers repeated lookups of the same
 * key before the map is consulted. A weak registry of instances lets clearAll and getMemorySizeAll
 * act on every cache still reachable.
 */
package nl.ixvodex.util;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.function.ToLongFunction;

public final class Cache<K, V> implements MemorySizeProvider, Iterable<V>, Disposable {

    /**
     * Shared do-nothing cache: cache(key, value) on it hands the value back without storing it.
     */
    public static final Cache NONE = new Cache();

    static {
        SystemUtils.load(MemoryManager.class);
    }

    /**
     * Weak keys let caches that are no longer used drop out of the registry without calling
     * dispose.
     */
    private static final WeakHashMap<Cache, Object> INSTANCES = new WeakHashMap<Cache, Object>();

    private SoftReference<MapBox<K, V>> reference = new SoftReference<MapBox<K, V>>(null);

    public Cache() {
        // While NONE is being built, INSTANCES is not yet assigned either, so registering here
        // would fail; NONE therefore never enters the registry and is skipped by clearAll and
        // getMemorySizeAll.
        if (NONE == null) return; // Static initialization order causes NONE to be null
        synchronized (INSTANCES) {
            INSTANCES.put(this, null);
        }
    }

    public V get(K key) {
        MapBox<K, V> mapBox = reference.get();
        // A null map means nothing was cached yet, or the collector cleared the soft reference or
        // clear was called; each reads as a miss.
        if (mapBox == null) return null;

        Box<K, V> lastBox = mapBox.lastBox;
        if (lastBox != null && lastBox.key.equals(key)) return lastBox.value;

        Box<K, V> box = mapBox.map.get(key);
        if (box == null) return null;
        return box.value;
    }

    public <E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> V computeIfAbsent(final K key, final Function<K, V, E1> loader, final ToLongFunction<K, E2> keyMemorySize, final ToLongFunction<V, E3> valueMemorySize) throws E1, E2, E3 {
        final MapBox<K, V> mapBox = addMapBoxIfAbsent();

        Box<K, V> lastBox = mapBox.lastBox;
        if (lastBox != null && lastBox.key.equals(key)) return lastBox.value;

        // The map's computeIfAbsent runs the loader at most once per absent key. Inside it the new
        // entry is not yet in the map, so size() is the count before insertion, matching the delta
        // taken off again by remove.
        Box<K, V> box = mapBox.map.computeIfAbsent(key, k -> {
            try {
                // Multithreadproof, only done once
                V value = loader.apply(k);
                long entrySize = keyMemorySize.applyAsLong(key) + valueMemorySize.applyAsLong(value);
                mapBox.memorySize.addAndGet(getShallowMemoryDelta(mapBox.map.size()) + entrySize);
                return new Box<K, V>(key, value, entrySize);
            } catch (Throwable e) {
                throw ExceptionUtils.sneakyThrow(e);
            }
        });
        // lastBox is a single field written without a lock; racing threads only change which entry
        // the shortcut remembers.
        mapBox.lastBox = box;
        return box.value;
    }

    public <E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> V computeIfAbsent(final K key, final Supplier<V, E1> supplier, final ToLongFunction<K, E2> keyMemorySize, final ToLongFunction<V, E3> valueMemorySize) throws E1, E2, E3 {
        final MapBox<K, V> mapBox = addMapBoxIfAbsent();

        Box<K, V> lastBox = mapBox.lastBox;
        if (lastBox != null && lastBox.key.equals(key)) return lastBox.value;

        Box<K, V> box = mapBox.map.get(key);

        // defaultIfNull evaluates its second argument first, so computeIfAbsent runs even when get
        // found the entry; for a present key it returns that entry without calling the supplier.
        box = ObjectUtils.defaultIfNull(box, mapBox.map.computeIfAbsent(key, k -> {
            try {
                // Multithreadproof, only done once
                V value = supplier.get();
                long entrySize = keyMemorySize.applyAsLong(key) + valueMemorySize.applyAsLong(value);
                mapBox.memorySize.addAndGet(getShallowMemoryDelta(mapBox.map.size()) + entrySize);
                return new Box<K, V>(key, value, entrySize);
            } catch (Throwable e) {
                throw ExceptionUtils.sneakyThrow(e);
            }
        }));
        mapBox.lastBox = box;
        return box.value;
    }


    public <I, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> V computeIfAbsent(final K key, final Function<I, V, E1> loader, final I argument, final ToLongFunction<K, E2> keyMemorySize, final ToLongFunction<V, E3> valueMemorySize) throws E1, E2, E3 {
        final MapBox<K, V> mapBox = addMapBoxIfAbsent();

        Box<K, V> lastBox = mapBox.lastBox;
        if (lastBox != null && lastBox.key.equals(key)) return lastBox.value;

        Box<K, V> box = mapBox.map.get(key);

        box = ObjectUtils.defaultIfNull(box, mapBox.map.computeIfAbsent(key, k -> {
            try {
                // Multithreadproof, only done once
                V value = loader.apply(argument);
                long entrySize = keyMemorySize.applyAsLong(key) + valueMemorySize.applyAsLong(value);
                mapBox.memorySize.addAndGet(getShallowMemoryDelta(mapBox.map.size()) + entrySize);
                return new Box<K, V>(key, value, entrySize);
            } catch (Throwable e) {
                throw ExceptionUtils.sneakyThrow(e);
            }
        }));
        mapBox.lastBox = box;

        return box.value;
    }

    /**
     * Returns the size recorded for the entry alone, without the map overhead counted into the
     * cache total.
     */
    public long getMemorySize(K key) {
        MapBox<K, V> mapBox = reference.get();
        if (mapBox == null) return 0;
        Box<K, V> box = mapBox.map.get(key);
        if (box == null) return 0;
        return box.memorySize;
    }

    public V remove(K key) {
        MapBox<K, V> mapBox;
        synchronized (this) {
            mapBox = reference.get();
        }
        if (mapBox == null) return null;

        // Entries are removed from the map before its new size is read, so the shallow delta is
        // the one for growing from the remaining count back to one more.
        Box<K, V> removed = mapBox.map.remove(key);
        if (removed == null) return null;

        mapBox.memorySize.addAndGet(-getShallowMemoryDelta(mapBox.map.size()) - removed.memorySize);
        // Dropping lastBox keeps get from returning the removed value through the shortcut.
        mapBox.lastBox = null;
        return removed.value;
    }


    public V cache(K key, V value, long entrySize) {
        if (this == NONE) return value; // never cache this

        final MapBox<K, V> mapBox = addMapBoxIfAbsent();
        final Box<K, V> newBox = new Box<K, V>(key, value, entrySize);
        final Box<K, V> existingOrNewBox = mapBox.map.putIfAbsent(key, newBox);
        // An existing entry wins: the new value and size are discarded, and the caller gets the
        // value already cached.
        if (existingOrNewBox != null) {
            mapBox.lastBox = existingOrNewBox;
            return existingOrNewBox.value;
        }

        mapBox.memorySize.addAndGet(getShallowMemoryDelta(mapBox.map.size()) + entrySize);
        mapBox.lastBox = newBox;
        return value;
    }

    public void replace(K key, V value, long entrySize) {
        final MapBox<K, V> mapBox = addMapBoxIfAbsent();
        final Box<K, V> newBox = new Box<K, V>(key, value, entrySize);
        final Box<K, V> oldBox = mapBox.map.put(key, newBox);

        // A new key adds map overhead plus its size. An existing key only adjusts by the
        // difference: for example, an old size of 40 and a new one of 100 gives +60.
        long delta =  oldBox == null
                ? getShallowMemoryDelta(mapBox.map.size()) + entrySize
                : entrySize - oldBox.memorySize;

        mapBox.memorySize.addAndGet(delta);
        mapBox.lastBox = newBox;
    }

    private MapBox<K, V> addMapBoxIfAbsent() {
        // Reads the field once so the check below can tell whether another thread installed a new
        // reference in the meantime.
        final SoftReference<MapBox<K, V>> snapshot = reference;
        final MapBox<K, V> mapBox = snapshot.get();
        if (mapBox != null) return mapBox; // no need to lock

        synchronized (this) {
            final SoftReference<MapBox<K, V>> current = reference;
            // If the reference is still the snapshot, its referent was already seen as null, so a
            // fresh map is needed. Otherwise another thread replaced it, and that map is used
            // unless it too has been collected.
            if (current != snapshot) {
                // If they are the same object then it has been (and still is) null
                final MapBox<K, V> currentBox = current.get();
                if (currentBox != null) return currentBox;
            }

            final MapBox<K, V> newMapBox = new MapBox<K, V>();
            reference = new SoftReference<MapBox<K, V>>(newMapBox);
            return newMapBox;
        }
    }

    public synchronized void clear() {
        // Only drops the reference. A thread that already holds the old map may still write to it,
        // but those writes no longer reach this cache.
        reference = new SoftReference<MapBox<K, V>>(null);
    }

    @Override
    public long getMemorySize() {
        MapBox<K, V> mapBox = reference.get();
        if (mapBox == null) return 0;
        return mapBox.memorySize.get();
    }

    public static void clearAll() {
        synchronized (INSTANCES) {
            for (Cache cache : INSTANCES.keySet()) {
                // Writes the field without taking each cache's own lock.
                cache.reference = new SoftReference<>(null);
            }
        }
    }

    public static long getMemorySizeAll() {
        long memorySize = 0;
        synchronized (INSTANCES) {
            // Caches whose maps are cleared count as zero.
            for (Cache<?, ?> cache : INSTANCES.keySet()) {
                memorySize += cache.getMemorySize();
            }
        }
        return memorySize;
    }

    @Override
    public Iterator<V> iterator() {
        MapBox<K, V> mapBox = reference.get();
        if (mapBox == null) return EmptyIterator.getInstance();

        final ConcurrentHashMap<K, Box<K, V>> map = mapBox.map;
        if (map.isEmpty()) return EmptyIterator.getInstance();

        // Iterates over the map as it is now. ConcurrentHashMap iterators are weakly consistent,
        // so concurrent adds may or may not show up. Holding mapBox keeps the map reachable while
        // iterating.
        final Iterator<Box<K, V>> iterator = map.values().iterator();
        return new Iterator<V>() {
            private Box<K, V> box = null;

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public V next() {
                box = iterator.next();
                return box.value;
            }

            @Override
            public void remove() {
                // Runs before the actual removal, so one is subtracted from size() to get the same
                // count the entry's addition was charged at.
                mapBox.memorySize.addAndGet(-getShallowMemoryDelta(mapBox.map.size() - 1) - box.memorySize);
                iterator.remove();

                // Clears the shortcut if it points at the removed key, so get cannot return the
                // removed value.
                if (mapBox.lastBox != null && box != null && box.key.equals(mapBox.lastBox.key))
                    mapBox.lastBox = null;
            }
        };
    }

    public boolean isEmpty() {
        MapBox<K, V> mapBox = reference.get();
        return mapBox == null || mapBox.map.isEmpty();
    }

    @Override
    public void dispose() {
        // Empties the cache before taking it out of the registry; after this, getMemorySizeAll and
        // clearAll ignore it.
        clear();
        synchronized (INSTANCES) {
            INSTANCES.remove(this);
        }
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return super.toString();
    }

    private static long getShallowMemoryDelta(int count) {
        // The cost of adding one entry when the map holds count entries. For count 3, this is the
        // map's shallow size at 4 minus its size at 3, plus one Box header.
        return MemorySizeUtils.getShallowSizeOfMap(count + 1) - MemorySizeUtils.getShallowSizeOfMap(count) + /*on average*/Box.clasz.getShallowMemorySize();
    }

    /**
     * One cache entry with the memory it takes.
     */
    static final class Box<K, V> {
        /**
         * Gives the shallow size of a Box, used in the per-entry overhead.
         */
        static final Clasz<Box> clasz = Clasz.get(Box.class);

        final K key;
        final V value;
        final long memorySize;

        Box(K key, V value, long memorySize) {
            this.key = key;
            this.value = value;
            this.memorySize = memorySize;
        }
    }

    // (used by transformation module): as cache(key, value, entrySize) for callers that do not know the
    // memory size of the value; only the map's own entry overhead is counted
    public V cache(K key, V value) {
        return cache(key, value, 0);
    }
}
