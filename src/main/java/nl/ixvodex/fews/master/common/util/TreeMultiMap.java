/*
 * Keeps several values per key in key order: a sorted map holds, for each key, a list of entries
 * in insertion order. put appends to the key's list and creates the list on first use.
 * entriesWithKey returns a live collection over that list. Emptied lists are only dropped when
 * keySet is called. subMap, headMap and tailMap wrap range views of the same sorted map, so they
 * share its lists and changes show through in both directions.
 */
package nl.ixvodex.fews.master.common.util;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * MultiMap implementation using jdk tree map.
 */
public class TreeMultiMap<K, V> extends AbstractMultiMap<K, V> {
	/**
	 * Maps each key to a LinkedList of EntryImpl; in a range view this is the parent's TreeMap
	 * view, not a copy.
	 */
	private final SortedMap myMap;

	public TreeMultiMap() {
		this((Comparator)null);
	}

	public TreeMultiMap(Comparator theComp) {
		myMap = new TreeMap(theComp);
	}


	public TreeMultiMap(MultiMap theMap) {
		// Takes the source's comparator first so that the copied keys sort the same way.
		this(theMap.comparator());
		putAll(theMap);
	}

	public TreeMultiMap(Map theMap) {
		this();
		putAllMapEntries(theMap);
	}

	public TreeMultiMap(SortedMap theMap) {
		this(theMap.comparator());
		putAllMapEntries(theMap);
	}

	@Override
	protected Collection entriesWithKey(Object theKey) {
		return new EntriesWithKeyCollection(theKey);
	}

	public void put(Object theKey, Object theValue) {
		// Duplicate pairs are kept: a second put of the same key and value adds another entry. On
		// a range view, the underlying TreeMap rejects a key outside the range.
		if (!myMap.containsKey(theKey)) {
			myMap.put(theKey, new LinkedList());
		}
		((List)myMap.get(theKey)).add(new EntryImpl(theKey, theValue));
	}

	public SortedSet keySet() {
		// Drops keys whose lists were emptied through entriesWithKey, so the returned set only
		// shows keys that still hold entries.
		sweepKeys();
		return new KeySet();
	}

	public Comparator comparator() {
		return myMap.comparator();
	}

	public MultiMap subMap(Object theKeyFrom, Object theKeyTo) {
		return new TreeMultiMap(myMap.subMap(theKeyFrom, theKeyTo), false);
	}

	public MultiMap headMap(Object theKeyTo) {
		return new TreeMultiMap(myMap.headMap(theKeyTo), false);
	}

	public MultiMap tailMap(Object theKeyFrom) {
		return new TreeMultiMap(myMap.tailMap(theKeyFrom), false);
	}

	/**
	 * Wraps an existing view instead of copying it; the flag only sets this signature apart from
	 * the public SortedMap constructor.
	 */
	private TreeMultiMap(SortedMap theView, boolean isIgnore) {
		myMap = theView;
	}


	private void sweepKeys() {
		for (Iterator eachList = myMap.values().iterator();eachList.hasNext();) {
			List aList = (List)eachList.next();
			if (aList.isEmpty()) {
				eachList.remove();
			}
		}
	}

	private class KeySet extends AbstractSet implements SortedSet {
		public KeySet() {
		}

		public Iterator iterator() {
			return myMap.keySet().iterator();
		}

		public int size() {
			return myMap.keySet().size();
		}

		public boolean isEmpty() {
			return myMap.keySet().isEmpty();
		}

		public void clear() {
			myMap.keySet().clear();
		}

		public Comparator comparator() {
			return TreeMultiMap.this.comparator();
		}

		public SortedSet subSet(Object theKeyFrom, Object theKeyTo) {
			return TreeMultiMap.this.subMap(theKeyFrom, theKeyTo).keySet();
		}

		public SortedSet headSet(Object theKeyTo) {
			return TreeMultiMap.this.headMap(theKeyTo).keySet();
		}

		public SortedSet tailSet(Object theKeyFrom) {
			return TreeMultiMap.this.tailMap(theKeyFrom).keySet();
		}

		public Object first() {
			return myMap.firstKey();
		}

		public Object last() {
			return myMap.lastKey();
		}
	}

	private class EntriesWithKeyCollection extends AbstractCollection {
		private final Object myKey;

		public EntriesWithKeyCollection(Object theKey) {
			myKey = theKey;
		}

		public Iterator iterator() {
			return baseEntries().iterator();
		}

		public int size() {
			return baseEntries().size();
		}

		public boolean isEmpty() {
			return baseEntries().isEmpty();
		}

		public void clear() {
			baseEntries().clear();
		}

		private Collection baseEntries() {
			// Looks the list up on every call, so the collection also covers entries added after
			// it was created. While the key is absent, it is empty and clear does nothing.
			return myMap.containsKey(myKey) ? (List)myMap.get(myKey) : Collections.EMPTY_LIST;
		}
	}

	private static class EntryImpl implements MultiMap.Entry {
		private final Object myKey;
		private Object myValue;

		public EntryImpl(Object theKey, Object theValue) {
			myKey = theKey;
			myValue = theValue;
		}

		public Object getKey() {
			return myKey;
		}

		public Object getValue() {
			return myValue;
		}

		public void setValue(Object theValue) {
			myValue = theValue;
		}

		@Override
		public boolean equals(Object theOther) {
			if (!(theOther instanceof MultiMap.Entry)) {
				return false;
			}
			MultiMap.Entry theEntry = (MultiMap.Entry)theOther;
			return	(getKey()==null ?
			theEntry.getKey()==null : getKey().equals(theEntry.getKey())) &&
			(getValue()==null ?
			theEntry.getValue()==null : getValue().equals(theEntry.getValue()));
		}

		@Override
		public int hashCode() {
			// XORs the key and value hashes, with null counting as 0, to match equals; because the
			// hash follows the value, it changes after setValue.
			return (getKey()==null ? 0 : getKey().hashCode()) ^
			(getValue()==null ? 0 : getValue().hashCode());
		}

		public String toString() {
			return String.valueOf(getKey()) + "=" + String.valueOf(getValue());
		}
	}
}
