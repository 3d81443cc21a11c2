/*
 * Supplies shared empty sorted collections and a read-only MultiMap wrapper. The wrapper holds the
 * given map and delegates every read to it, wrapping each returned collection in a java.util
 * unmodifiable view. Later changes to the underlying map therefore show through, while callers
 * cannot change it through the returned collections. Range views are wrapped again, so submaps
 * stay read-only.
 */
package nl.ixvodex.fews.master.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Utility class with methods that operate on or return MultiMaps.
 */
public final class MultiMaps
{
    /**
     * Private so the class is used only through its static members.
     */
    private MultiMaps()
    {
    }

    /**
     * The empty (immutable) set.  This set is serializable.
     */
    @SuppressWarnings({"unchecked"})
    public static final SortedSet<?> EMPTY_SORTEDSET = Collections.unmodifiableSortedSet(new TreeSet<Object>());

    /**
     * The empty (immutable) map.  This map is serializable.
     */
    @SuppressWarnings({"unchecked"})
    public static final SortedMap<?, ?> EMPTY_SORTEDMAP = Collections.unmodifiableSortedMap(new TreeMap<Object, Object>());

    /**
     * The empty (immutable) multimap.
     */
    @SuppressWarnings({"unchecked"})
    public static final MultiMap<?, ?> EMPTY_MULTIMAP = unmodifiableMultiMap(new TreeMultiMap<Object, Object>());

    /**
     * Return an unmodifiable view of the given MultiMap.
     *
     * @param multiMap the MultiMap
     * @return an unmodifiable view of the given MultiMap
     */
    public static <K, V> MultiMap<K, V> unmodifiableMultiMap(final MultiMap<K, V> multiMap)
    {
        return new UnmodifiableMultiMap<K, V>(multiMap);
    }

    private static class UnmodifiableMultiMap<K, V> extends AbstractMultiMap<K, V>
    {
        /**
         * The wrapped map itself, not a copy; a null argument is stored as given and throws
         * NullPointerException on first delegation.
         */
        private final MultiMap<K, V> map;

        public UnmodifiableMultiMap(MultiMap<K, V> map)
        {
            this.map = map;
        }

        public Collection<V> valuesWithKey(final K key)
        {
            return Collections.unmodifiableCollection(map.valuesWithKey(key));
        }

        @Override
        protected Collection<MultiMap.Entry<K, V>> entriesWithKey(K key)
        {
            // This view does not support per-key entry access, so any call that reaches it fails.
            throw new UnsupportedOperationException();
        }

        public SortedSet<K> keySet()
        {
            return Collections.unmodifiableSortedSet(map.keySet());
        }

        public Collection<MultiMap.Entry<K, V>> entries()
        {
            return Collections.unmodifiableCollection(map.entries());
        }

        @Override
        public Comparator<? super K> comparator()
        {
            return map.comparator();
        }

        /**
         * Wraps the submap again so the range view keeps the read-only restriction; the range
         * rules are those of the wrapped map.
         */
        public MultiMap<K, V> subMap(K keyFrom, K keyTo)
        {
            return new UnmodifiableMultiMap<K, V>(map.subMap(keyFrom, keyTo));
        }

        public MultiMap<K, V> headMap(K keyTo)
        {
            return new UnmodifiableMultiMap<K, V>(map.headMap(keyTo));
        }

        public MultiMap<K, V> tailMap(K keyFrom)
        {
            return new UnmodifiableMultiMap<K, V>(map.tailMap(keyFrom));
        }
    }
}
