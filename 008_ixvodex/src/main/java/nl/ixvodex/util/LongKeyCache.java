/*
 * A long-keyed cache whose entries can be dropped all at once, either by clear() or by the garbage
 * collector. The entries sit in a map held through a SoftReference. Once that reference is
 * cleared, getMap builds an empty map tagged with the next clear count. get and cache can report
 * that count to the caller. addMemorySize uses it to drop size updates aimed at a map that has
 * since been replaced. A static weak registry lets clearAll and getMemorySizeAll reach every
 * registered cache, and a one-entry lastBox shortcut skips the map lookup when the same key is
 * read repeatedly.
 */
package nl.ixvodex.util;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class LongKeyCache<V> implements MemorySizeProvider, Iterable<V>, Disposable {
    public static final Clasz<LongKeyCache> clasz = Clasz.get(LongKeyCache.class);
    /**
     * Shared no-op cache: cache() hands the value straight back and never stores it.
     */
    public static final LongKeyCache NONE = new LongKeyCache();
    /**
     * Weak keys let an undisposed cache still be garbage collected; the values are unused nulls.
     */
    private static final WeakHashMap<LongKeyCache, Object> INSTANCES;

    static {
        SystemUtils.load(MemoryManager.class);
        INSTANCES = new WeakHashMap<LongKeyCache, Object>();
    }

    /**
     * One generation of cache contents; clearCount is fixed at creation and identifies that
     * generation, and memorySize starts at the map's own shallow size.
     */
    private static final class MapBox<V> {
        private final int clearCount;

        private MapBox(int clearCount) {
            this.clearCount = clearCount;
        }

        final LongMap<Box<V>> map = new LongMap<Box<V>>();
        final AtomicLong memorySize = new AtomicLong(LongMap.clasz.getShallowMemorySize());
        /**
         * Last box looked up or stored; remove resets it so a later get cannot return a removed
         * value.
         */
        private Box<V> lastBox = null;
    }

    public static final class Box<V> {
        public static final Clasz<Box> clasz = Clasz.get(Box.class);

        final long key;
        final V value;
        /**
         * Caller-supplied size of the value alone; the per-entry overhead is added and subtracted
         * separately by cache and remove.
         */
        final long memorySize;

        private Box(long key, V value, long memorySize) {
            this.key = key;
            this.value = value;
            this.memorySize = memorySize;
        }
    }

    private final AtomicReference<SoftReference<MapBox<V>>> reference = new AtomicReference<SoftReference<MapBox<V>>>();
    private final AtomicInteger clearCount = new AtomicInteger();

    public LongKeyCache() {
        // NONE is built during static initialization before INSTANCES is assigned, so it returns
        // here and is never registered.
        if (NONE == null)
            return;
        synchronized (INSTANCES) {
            CollectionUtils.extend(INSTANCES, this, null);
        }
    }

    public V get(long key) {
        return get(key, null);
    }

    /**
     * On a hit, clearCountOut[0] receives the generation's clear count; on a miss it is left
     * untouched and null is returned.
     */
    public V get(long key, int[] clearCountOut) {
        final MapBox<V> map = getMap();
        final Box<V> lastBox = map.lastBox;
        if (lastBox != null && lastBox.key == key) {
            if (clearCountOut != null) {
                clearCountOut[0] = map.clearCount;
            }
            return lastBox.value;
        }
        final Box<V> box = map.map.get(key);
        if (box == null)
            return null;
        map.lastBox = box;
        if (clearCountOut != null) {
            clearCountOut[0] = map.clearCount;
        }
        return box.value;
    }

    /**
     * Example: cache reported count 3, then the collector cleared the map; getMap here creates a
     * map with count 4, so 3 != 4 and the size is discarded.
     */
    public void addMemorySize(int expectedClearCount, long size) {
        final MapBox<V> map = getMap();
        if (map.clearCount != expectedClearCount)
            return;
        map.memorySize.addAndGet(size);
    }

    /**
     * Returns only the value size recorded at cache time, without entry overhead, or 0 for an
     * absent key.
     */
    public long getMemorySize(long key) {
        final Box<V> box = getMap().map.get(key);
        if (box == null)
            return 0L;
        return box.memorySize;
    }

    public V remove(long key) {
        final MapBox<V> map = getMap();
        Box<V> box = map.map.remove(key);
        if (map.lastBox != null && map.lastBox.key == key)
            map.lastBox = null;
        if (box == null)
            return null;
        // Subtracts exactly what cache added for this entry; sizes added later through
        // addMemorySize are not taken back.
        map.memorySize.addAndGet(-MemorySizeUtils.SHALLOW_SIZE_OF_HASH_MAP_ENTRY - MemorySizeUtils.REFERENCE_SIZE - Box.clasz.getShallowMemorySize() - box.memorySize);
        return box.value;
    }

    public V cache(long key, V value, long memorySize) {
        return cache(key, value, memorySize, null);
    }

    /**
     * If the key is already present, the existing value wins, the new one is discarded, the size
     * is unchanged and clearCountOut is not written.
     */
    public V cache(long key, V value, long memorySize, int[] clearCountOut) {
        if (this == LongKeyCache.NONE)
            return value;
        final MapBox<V> map = getMap();
        final Box<V> box = new Box<V>(key, value, memorySize);
        final Box<V> oldBox = map.map.putIfAbsent(key, box);
        if (oldBox != null) {
            map.lastBox = oldBox;
            return oldBox.value;
        }
        // Per-entry cost: a map entry, a reference, a Box header and the caller's value size.
        map.memorySize.addAndGet(MemorySizeUtils.SHALLOW_SIZE_OF_HASH_MAP_ENTRY + MemorySizeUtils.REFERENCE_SIZE + Box.clasz.getShallowMemorySize() + memorySize);
        map.lastBox = box;
        if (clearCountOut != null) {
            clearCountOut[0] = map.clearCount;
        }
        return value;
    }

    /**
     * Returns the live map, or creates and installs an empty one with the next clear count; every
     * call that creates a map consumes a count.
     */
    private MapBox<V> getMap() {
        final SoftReference<MapBox<V>> ref = reference.get();
        if (ref != null) {
            final MapBox<V> mapBox = ref.get();
            if (mapBox != null)
                return mapBox;
        }

        //a new map box gets a new clear count, so memory sizes reported with an older clear count are ignored
        final MapBox<V> mapBox = new MapBox<V>(clearCount.getAndIncrement());
        final SoftReference<MapBox<V>> newRef = new SoftReference<MapBox<V>>(mapBox);
        // Re-reads the reference and returns any live map found there, discarding the one just
        // built.
        final SoftReference<MapBox<V>> oldRef = reference.get();
        if (oldRef != null) {
            final MapBox<V> oldMapBox = oldRef.get();
            if (oldMapBox != null)
                return oldMapBox;
        }

        reference.set(newRef);
        return mapBox;
    }

    public void clear() {
        // Dropping the reference starts a new generation on next access, so previously returned
        // clear counts become stale.
        reference.set(null);
    }

    @Override
    public long getMemorySize() {
        final SoftReference<MapBox<V>> ref = reference.get();
        if (ref == null)
            return 0L;
        final MapBox<V> mapBox = ref.get();
        if (mapBox == null)
            return 0L;
        return mapBox.memorySize.get();
    }

    public static void clearAll() {
        synchronized (INSTANCES) {
            // Iterating the WeakHashMap under the same lock that the constructor and dispose use.
            for (LongKeyCache cache : INSTANCES.keySet())
                cache.clear();
        }
    }

    public static long getMemorySizeAll() {
        long memorySize = 0L;
        synchronized (INSTANCES) {
            for (LongKeyCache cache : INSTANCES.keySet())
                memorySize += cache.getMemorySize();
        }
        return memorySize;
    }

    @Override
    public Iterator<V> iterator() {
        // getMap may create a fresh empty map here, in which case the empty iterator is returned.
        final MapBox<V> mapBox = this.getMap();
        final LongMap<Box<V>> map = mapBox.map;
        if (map.isEmpty())
            return EmptyIterator.getInstance();

        final Iterator<Box<V>> iterator = map.values().iterator();
        return new Iterator<V>() {
            private Box<V> box = null;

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
                // Uses the box from the preceding next() to subtract the same overhead cache
                // added.
                mapBox.memorySize.addAndGet(-MemorySizeUtils.SHALLOW_SIZE_OF_HASH_MAP_ENTRY - MemorySizeUtils.REFERENCE_SIZE - Box.clasz.getShallowMemorySize() - box.memorySize);
                iterator.remove();
            }
        };
    }

    /**
     * Exposes the Box entries themselves, whose key and value fields are package-private.
     */
    public Iterator<LongMap.Entry<Box<V>>> entryIterator() {
        final MapBox<V> mapBox = this.getMap();
        final LongMap<Box<V>> map = mapBox.map;
        if (map.isEmpty())
            return EmptyIterator.getInstance();

        final Iterator<LongMap.Entry<Box<V>>> iterator = map.entrySet().iterator();
        return new Iterator<LongMap.Entry<Box<V>>>() {
            private Box<V> box = null;

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public LongMap.Entry<Box<V>> next() {
                LongMap.Entry<Box<V>> entry = iterator.next();
                box = entry.getValue();
                return entry;
            }

            @Override
            public void remove() {
                mapBox.memorySize.addAndGet(-MemorySizeUtils.SHALLOW_SIZE_OF_HASH_MAP_ENTRY - MemorySizeUtils.REFERENCE_SIZE - Box.clasz.getShallowMemorySize() - box.memorySize);
                iterator.remove();
            }
        };
    }

    @Override
    public void dispose() {
        // Clears the contents and unregisters, so clearAll and getMemorySizeAll no longer see this
        // cache.
        clear();
        synchronized (INSTANCES) {
            INSTANCES.remove(this);
        }
    }

    @Override
    public String toString() {
        if(this ==NONE)
            return "NONE";
        return super.toString();
    }
}
