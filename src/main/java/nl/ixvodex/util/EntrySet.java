/*
 * Keeps Entry objects in a power-of-two bucket table where each element is its own chain node,
 * linked through the package-visible Entry.next field, so an element can be in at most one set at
 * a time. Entry.NULL_ENTRY in next marks an element that is in no set, while null marks the end of
 * a chain; addEntry and createEntry insist on NULL_ENTRY, and removeValue and clear restore it.
 * Lookups mask the stored hashCode to a bucket and compare that hash before calling fastEquals, an
 * id comparison or a caller-supplied test. intern is the insertion path with duplicate detection,
 * and add and extend build on it.
 */
package nl.ixvodex.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Duplicable;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

public class EntrySet<V extends Entry> extends AbstractSet<V> implements Duplicable<EntrySet<V>> {
    public static final Clasz<EntrySet> clasz = Clasz.get(EntrySet.class);

    /**
     * Default initial capacity = 16; used when none specified in constructor.
     */
    private static final int DEFAULT_INITIAL_CAPACITY = 16;
    /**
     * Default load factor.
     */
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;
    /* Maximum capacity, a power of two */
    private static final int MAXIMUM_CAPACITY = 1 << 30;

    /**
     * The table, resized as necessary. Length MUST always be a power of two.
     */
    private Entry[] table;
    /**
     * Count of linked elements: addEntry and createEntry increment it, removeValue decrements it
     * and clear zeroes it.
     */
    private int size = 0;
    /**
     * Size at which addEntry doubles the table, normally capacity times loadFactor; it becomes
     * Integer.MAX_VALUE once the table reaches MAXIMUM_CAPACITY.
     */
    private int threshold;
    private final float loadFactor;
    /**
     * Allocates the table arrays, both at construction and on every resize.
     */
    private final Clasz<V> elementClasz;

    /**
     * Rounds the requested capacity up to a power of two so indexFor can mask instead of divide;
     * for example 20 becomes 32 buckets with threshold 24 at load factor 0.75, and 0 gives a
     * single bucket with threshold 0.
     */
    private EntrySet(Clasz<V> elementClasz, int initialCapacity, float loadFactor) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException(String.format("Illegal initial capacity: %d", initialCapacity));

        if (initialCapacity > MAXIMUM_CAPACITY)
            initialCapacity = MAXIMUM_CAPACITY;

        if (loadFactor <= 0 || Float.isNaN(loadFactor))
            throw new IllegalArgumentException(String.format("Illegal load factor: %s", loadFactor));

        int capacity = 1;
        while (capacity < initialCapacity)
            capacity <<= 1;

        this.loadFactor = loadFactor;
        this.threshold = (int) (capacity * loadFactor);
        this.table = (Entry[]) elementClasz.newArray(capacity);
        this.elementClasz = elementClasz;
        init();
    }

    public EntrySet(Clasz<V> elementClasz, int initialCapacity) {
        this(elementClasz, initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    public EntrySet() {
        this((Clasz)Entry.clasz);
    }

    /**
     * Sets up the default 16-bucket table with threshold 12 directly rather than through the
     * private constructor.
     */
    public EntrySet(Clasz<V> elementClasz) {
        this.elementClasz = elementClasz;
        this.loadFactor = DEFAULT_LOAD_FACTOR;
        this.threshold = (int) (DEFAULT_INITIAL_CAPACITY * DEFAULT_LOAD_FACTOR);
        this.table = (Entry[]) elementClasz.newArray(DEFAULT_INITIAL_CAPACITY);
        init();
    }

    /**
     * Constructs a new EntrySet with the same values as the specified Set.  The EntrySet is created with initial
     * capacity sufficient to hold the values in the specified Set and the default load factor (0.75f).
     */
    public EntrySet(Clasz<V> elementClasz, Set<? extends V> values) {
        // Sizes the table so the copied values stay below the threshold: 30 values give 30 / 0.75
        // + 1 = 41, rounded up to 64 buckets with threshold 48. Values are then linked without a
        // duplicate check, and createEntry rejects any value already linked into a set.
        this(elementClasz, Math.max((int) (values.size() / DEFAULT_LOAD_FACTOR) + 1, DEFAULT_INITIAL_CAPACITY), DEFAULT_LOAD_FACTOR);
        putAllForCreate(values);
    }

    // Callback methods
    void init() {
    }

    /**
     * Keeps the low bits of the hash, which is valid only because the table length is a power of
     * two; with 16 buckets a hash of 53 lands in 53 & 15 = 5, and negative hashes still give an
     * index in range.
     */
    private static int indexFor(int h, int length) {
        return h & (length - 1);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Returns the stored element equal to value, matching on hash and then on identity or
     * value.fastEquals, or null when there is none; a null argument is rejected.
     */
    public V getEqualValue(V value) {
        if (value == null) throw new IllegalArgumentException("value == null");
        int hash = value.hashCode;
        int i = indexFor(hash, table.length);
        for (Entry<V> e = table[i]; e != null; e = e.next) {
            if (e.hashCode == hash)
                if (e == value || value.fastEquals(e))
                    return (V) e;
        }
        return null;
    }

    /**
     * Returns true only when intern hands back the argument itself rather than another stored
     * element.
     */
    public boolean add(V value) {
        return intern(value) == value;
    }

    /**
     * Inserts value, or, if intern returns a different equal element, throws DuplicateException
     * carrying the existing and new elements and, for Identifiable values, the id.
     */
    public void extend(V value) throws DuplicateException {
        V prev = intern(value);
        if (value == prev) return;
        if (value instanceof Identifiable)
            throw new DuplicateException(((Identifiable) value).getId(), prev, value);
        else
            throw new DuplicateException(null, prev, value);
    }

    /**
     * Returns the element already stored that matches value, or links value in and returns it;
     * callers tell the cases apart by comparing the result with the argument. Identifiable values
     * match on equal hash and equal id only, other values on identity or fastEquals. A null
     * argument returns null, and a zero hash is rejected as uninitialized.
     */
    public V intern(V value) {
        if (value == null)
            return null;

        int hash = value.hashCode;
        if (hash == 0) {
            throw new IllegalStateException("hashCode not initialized");
        }
        int i = indexFor(hash, table.length);
        if (value instanceof Identifiable) {
            String id = ((Identifiable) value).getId();
            for (Entry<V> e = table[i]; e != null; e = e.next) {
                if (e.hashCode == hash)
                    if (TextUtils.equals(((Identifiable) e).getId(), id))
                        return (V) e;
            }
        } else {
            for (Entry<V> e = table[i]; e != null; e = e.next) {
                if (e.hashCode == hash)
                    if (e == value || e.fastEquals(value))
                        return (V) e;
            }
        }
        addEntry(value, i);
        return value;
    }

    /**
     * Links value without looking for an equal element and without resizing; used only when
     * filling a table sized in advance, by the copy constructor and duplicate.
     */
    private void putForCreate(V value) {
        createEntry(value, indexFor(value.hashCode, table.length));
    }

    private void putAllForCreate(Collection<? extends V> values) {
        for (V value : values)
            putForCreate(value);
    }

    /**
     * Rehashes the contents of this map into a new array with a larger capacity.  This method is called automatically
     * when the number of keys in this map reaches its threshold. If current capacity is MAXIMUM_CAPACITY, this method
     * does not resize the map, but sets threshold to Integer.MAX_VALUE. This has the effect of preventing future calls.
     * <br/>
     * <B>Note.</b> The capacity must be a power of two
     */
    private void resize(int newCapacity) {
        Entry[] oldTable = table;
        int oldCapacity = oldTable.length;
        // At the maximum size the table stays as it is, and the huge threshold stops addEntry from
        // asking again.
        if (oldCapacity == MAXIMUM_CAPACITY) {
            threshold = Integer.MAX_VALUE;
            return;
        }
        Entry[] newTable = (Entry[]) elementClasz.newArray(newCapacity);
        transfer(newTable);
        table = newTable;
        // The threshold is recomputed from the new capacity: doubling 16 buckets at load factor
        // 0.75 moves it from 12 to 24.
        threshold = (int) (newCapacity * loadFactor);
    }

    /**
     * Transfers all entries from current table to newTable.
     */
    private void transfer(Entry[] newTable) {
        Entry[] src = table;
        int newCapacity = newTable.length;
        for (int j = 0; j < src.length; j++) {
            Entry e = src[j];
            if (e != null) {
                // The old bucket is cleared before its chain is moved. next is read before being
                // overwritten, and each element is pushed onto the head of its new bucket, so
                // chains come out in reversed order.
                src[j] = null;
                do {
                    Entry next = e.next;
                    int i = indexFor(e.hashCode, newCapacity);
                    e.next = newTable[i];
                    newTable[i] = e;
                    e = next;
                } while (e != null);
            }
        }
    }

    /**
     * Objects that are not Entry instances can never be members, so they return false without a
     * lookup.
     */
    @Override public boolean remove(Object o) {
        if(!(o instanceof Entry)){
            return false;
        }
        return removeValue((V)o)!=null;
    }

    public boolean remove(V value) {
        return removeValue(value)!=null;
    }

    /**
     * Reports true if at least one value was removed; each value goes through remove(Object), so
     * non-members are skipped.
     */
    public boolean removeAll(V[] values) {
        boolean changed=false;
        for (V value : values) {
            changed|=remove((Object) value);
        }
        return changed;
    }

    /**
     * Removes and returns the entry equal to the specified value.  Returns null if this set contains no such
     * entry.
     */
    public V removeValue(V value) {
        // value is dereferenced at once, so a null argument fails here with a
        // NullPointerException.
        int hash = value.hashCode;
        int i = indexFor(hash, table.length);
        Entry prev = table[i];
        Entry e = prev;
        while (e != null) {
            Entry next = e.next;
            if (e.hashCode == hash)
                if (e == value || value.fastEquals(e)) {
                    size--;
                    // Unlinks e from the bucket head or from its predecessor, then resets next to
                    // NULL_ENTRY so the element may be added to a set again.
                    if (prev == e)
                        table[i] = next;
                    else
                        prev.next = next;
                    e.next = Entry.NULL_ENTRY;
                    return (V) e;
                }
            prev = e;
            e = next;
        }
        // The loop ends only with e null, so a value that is not found returns null.
        return (V) e;
    }

    /**
     * Each element's next is reset to NULL_ENTRY, not merely dropped with the bucket heads, so
     * every former member can later be added to another set; the table keeps its length.
     */
    public void clear() {
        Entry[] tab = table;
        for (int i = 0; i < tab.length; i++) {
            for (Entry e = tab[i]; e != null; ) {
                Entry next = e.next;
                e.next = Entry.NULL_ENTRY;
                e = next;
            }
            tab[i] = null;
        }
        size = 0;
    }

    public boolean contains(Object o) {
        if(!(o instanceof Entry)){
            return false;
        }
        return contains((V)o);
    }

    public Iterator<V> iterator() {
        return new ValueIterator();
    }

    private boolean contains(V value) {
        if (value == null) throw new IllegalArgumentException("value == null");
        int hash = value.hashCode();
        int i = indexFor(hash, table.length);
        for (Entry<V> e = table[i]; e != null; e = e.next) {
            if (e.hashCode == hash)
                if (e == value || value.fastEquals(e))
                    return true;
        }
        return false;
    }

    /**
     * Walks the buckets in index order and each chain from its head; index points at the next
     * bucket to scan, and next holds the element the following call will return.
     */
    private class ValueIterator implements Iterator<V> {
        private Entry next = null;
        private int index = 0;// next slot to be entry processed
        private Entry current = null;// current processing entry

        ValueIterator() {
            // On an empty set no scan is done, so hasNext is false at once.
            if (size > 0) { // advance to first entry
                Entry[] t = table;
                while (index < t.length && (next = t[index++]) == null)
                    ;
            }
        }

        public final boolean hasNext() {
            return next != null;
        }

        public V next() {
            Entry e = next;
            if (e == null)
                throw new NoSuchElementException();

            // The successor is read before e is returned, so removing e through remove keeps the
            // position even though removeValue overwrites e.next.
            if ((next = e.next) == null) {
                Entry[] t = table;
                while (index < t.length && (next = t[index++]) == null)
                    ;
            }
            current = e;
            return (V) e;
        }

        /**
         * Clearing current allows only one remove per call to next; the element is unlinked
         * through removeValue.
         */
        public void remove() {
            if (current == null)
                throw new IllegalStateException();
            Entry k = current;
            current = null;
            EntrySet.this.removeValue((V) k);
        }
    }

    /**
     * Creates a duplicate of this EntrySet. The duplicate has the same number of buckets and size.  The values
     * themselves are not duplicated.
     */
    public EntrySet duplicate() {
        // Allocates a table of the same length as this one, and links the entries through
        // createEntry, which does not resize.
        EntrySet result = new EntrySet();
        result.table = (Entry[]) elementClasz.newArray(table.length);
        result.size = 0;
        result.init();
        result.putAllForCreate(this);
        return result;
    }


    /**
     * Adds the specified value in the specified bucket. It is the responsibility of this method to resize the table
     * if appropriate.
     */
    private void addEntry(V value, int bucketIndex) {
        // A next other than NULL_ENTRY means the value is already linked into some set, because a
        // chain end holds null, not NULL_ENTRY.
        if (value.next != Entry.NULL_ENTRY) {
            throw new IllegalArgumentException("Because the value is also the entry the value can only be added to one EntrySet");
        }
        value.next = table[bucketIndex];
        table[bucketIndex] = value;
        // The post-increment compares the count from before this insertion: with 16 buckets and
        // threshold 12, the thirteenth element sees 12 >= 12 and the table doubles to 32.
        if (size++ >= threshold)
            resize(2 * table.length);
    }

    /**
     * Like addEntry except that this version is used when creating entries as part of construction or duplication.
     * This version needn't worry about resizing the table.
     */
    private void createEntry(V value, int i) {
        if (value.next != Entry.NULL_ENTRY) {
            throw new IllegalArgumentException("Because the value is also the entry the value can only be added to one EntrySet");
        }
        value.next = table[i];
        table[i] = value;
        size++;
    }

    /**
     * Doubles the requested count once it reaches the threshold; with threshold 12, a request for
     * 16 resizes to 32 buckets and threshold 24, while requests below 12 change nothing.
     */
    public void ensureCapacity(int minCapacity) {
        if (minCapacity >= threshold)
            resize(minCapacity * 2);
    }

    /**
     * The lookup methods from here on search only the bucket chosen by the given hash and consider
     * only elements whose stored hashCode equals it exactly, so the caller must pass the same hash
     * the elements were built with.
     */
    public void getAll(int hash, Predicate<V, Error> predicate, Collection<V> collection) {
        Entry<V> e = table[indexFor(hash, table.length)];
        while (e != null) {
            if (e.hashCode == hash && predicate.test((V) e))
                collection.add((V) e);
            e = e.next;
        }
    }

    public V get(int hash, Predicate<V, Error> predicate) {
        Entry[] table = this.table;
        Entry<V> e = table[indexFor(hash, table.length)];
        while (e != null) {
            if (e.hashCode == hash)
                if (predicate.test((V) e))
                    return (V) e;
            e = e.next;
        }
        return null;
    }

    /**
     * Matches when both extracted keys equal the given ones; equals is invoked on id1 and id2,
     * with the values returned by getId1 and getId2 as arguments.
     */
    public V get(int parent, Function<V,Object, Error> getId1, Object id1, Function<V,Object, Error> getId2, Object id2) {
        Entry[] table = this.table;
        Entry<V> e = table[indexFor(parent, table.length)];
        while (e != null) {
            if (e.hashCode == parent)
                if (id1.equals(getId1.apply((V) e)) && id2.equals(getId2.apply((V) e)))
                    return (V) e;
            e = e.next;
        }
        return null;
    }

    public V get(int parent, Function<V, Object,Error> predicate, Object o1) {
        Entry[] table = this.table;
        Entry<V> e = table[indexFor(parent, table.length)];
        while (e != null) {
            if (e.hashCode == parent)
                if (o1.equals(predicate.apply((V) e)))
                    return (V) e;
            e = e.next;
        }
        return null;
    }

    public <K> V get(int parent, K key,  BiPredicate<V, K,Error> predicate) {
        Entry[] table = this.table;
        Entry<V> e = table[indexFor(parent, table.length)];
        while (e != null) {
            if (e.hashCode == parent)
                if (predicate.test((V)e, key))
                    return (V) e;
            e = e.next;
        }
        return null;
    }

    /**
     * Finds an element only when its stored hashCode equals Entry.hash(id) and its id equals id.
     */
    public V get(String id){
        return  get(Entry.hash(id),  id);
    }
    /**
     * Every element in the chain with that hash is cast to Identifiable before its id is compared.
     */
    public V get(int hash, String id){
        Entry<V> e = table[indexFor(hash, table.length)];
        while (e != null) {
            if (e.hashCode == hash)
                if (TextUtils.equals(((Identifiable)e).getId(),id))
                    return (V) e;
            e = e.next;
        }
        return null;
    }

    /**
     * Returns null both when nothing matches and when two or more elements match, so a null result
     * does not tell these cases apart.
     */
    public V getUnique(int parent, Predicate<V, Error> predicate) {
        Entry[] table = this.table;
        Entry<V> e = table[indexFor(parent, table.length)];
        Entry<V> found = null;
        while (e != null) {
            if (e.hashCode == parent)
                if (predicate.test((V) e))
                    if (found != null)
                        return null;
                    else
                        found = e;
            e = e.next;
        }
        return (V) found;
    }

    /**
     * Counts this object and the table array, not the elements linked from it.
     */
    public long getShallowMemUsage() {
        return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(table);
    }

    /**
     * Longest chain length over all buckets, which shows how well the hashes spread; 0 for an
     * empty set.
     */
    public int getMaxElementsPerBucket() {
        int val = 0;
        for (Entry entry : table) {
            val = Math.max(val, count(entry));
        }
        return val;
    }

    private static int count(Entry entry) {
        if (entry == null) return 0;
        int counter = 1;
        while ((entry = entry.next) != null) counter++;
        return counter;
    }

}
