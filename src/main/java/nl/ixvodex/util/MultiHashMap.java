/*
 * Maps each key to a list of values and creates the list on the first add for that key. Every
 * lookup goes through getList, which remembers the last key asked for and its list, or null, so
 * repeated calls for the same key skip the hash lookup. When add creates a list it refreshes that
 * cache, which keeps a cached null from going stale.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiHashMap<K, V>
{
	private final Map<K, List<V>> map;

	private K lastKey = null;
	private List<V> lastList = null;

	public MultiHashMap(int capacity)
	{
		map = new HashMap<K, List<V>>(capacity);
	}

	public void add(K key, V value)
	{
		List<V> list = getList(key);

		if(list == null)
		{
			list = new ArrayList<V>(1);
			map.put(key, list);
			lastKey = key;
			lastList = list;
		}

		list.add(value);
	}

	public boolean containsKey(K key)
	{
		return map.containsKey(key);
	}

	public Iterator<V> iterator(K key)
	{
		List<V> list = getList(key);

		if(list == null)
		{
			return EmptyIterator.EMPTY_ITERATOR;
		}

		return list.iterator();
	}

	public Set<K> keySet()
	{
		return map.keySet();
	}

	public Collection<V> values(K key)
	{
		List<V> list = getList(key);

		if(list == null)
		{
			return Collections.emptyList();
		}

		return Collections.unmodifiableList(list);
	}

	public int size(K key)
	{
		List<V> list = getList(key);

		if(list == null)
		{
			return 0;
		}

		return list.size();
	}

	public V[] toArray(K key, V[] a)
	{
		List<V> list = getList(key);

		if(list == null)
		{
			return ObjectArrayUtils.resize(a, 0);
		}

		return list.toArray(a);
	}

	/**
	 * Keys must not be null, since key.equals is called on them; a miss caches null for that key
	 * until add replaces it.
	 */
	private List<V> getList(K key)
	{
		if(key.equals(lastKey))
		{
			return lastList;
		}

		lastKey = key;
		lastList = map.get(key);

		return lastList;
	}
}
