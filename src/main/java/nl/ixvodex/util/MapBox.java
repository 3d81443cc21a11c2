/*
 * Bundles a concurrent map of cache boxes, an atomic memory-size counter and a box reference that
 * starts null.
 */
package nl.ixvodex.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class MapBox<K, V> {

	final ConcurrentHashMap<K, Cache.Box<K, V>> map = new ConcurrentHashMap<>();
	/**
	 * Starts at the shallow size of an empty ConcurrentHashMap.
	 */
	final AtomicLong memorySize = new AtomicLong(MemorySizeUtils.SHALLOW_SIZE_OF_CONCURRENT_HASH_MAP);
	Cache.Box<K, V> lastBox = null;
}
