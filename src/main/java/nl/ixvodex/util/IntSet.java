package nl.ixvodex.util;

import nl.ixvodex.util.function.IntConsumer;

/**
 * A set of ints without boxing, kept in an open-addressing hash table. Iteration follows the
 * table, not the order of adding.
 */
public class IntSet {
    private int[] keys = new int[16];
    private boolean[] used = new boolean[16];
    private int size = 0;

    public IntSet() {
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * A set with room for initialCapacity values before it grows.
     */
    public IntSet(int initialCapacity) {
        int length = 16;
        while (length < initialCapacity * 2) length <<= 1;
        keys = new int[length];
        used = new boolean[length];
    }

    /**
     * The values in ascending order.
     */
    public int[] toArray() {
        int[] res = new int[size];
        int n = 0;
        for (int i = 0; i < keys.length; i++) {
            if (used[i]) res[n++] = keys[i];
        }
        java.util.Arrays.sort(res);
        return res;
    }

    /**
     * The smallest value; Integer.MAX_VALUE for an empty set.
     */
    public int getMin() {
        int res = Integer.MAX_VALUE;
        for (int i = 0; i < keys.length; i++) {
            if (used[i] && keys[i] < res) res = keys[i];
        }
        return res;
    }

    /**
     * The largest value; Integer.MIN_VALUE for an empty set.
     */
    public int getMax() {
        int res = Integer.MIN_VALUE;
        for (int i = 0; i < keys.length; i++) {
            if (used[i] && keys[i] > res) res = keys[i];
        }
        return res;
    }

    public void clear() {
        java.util.Arrays.fill(used, false);
        size = 0;
    }

    /**
     * False when the value is not in the set. The values after it in its probe chain are put
     * again, so that they stay reachable.
     */
    public boolean remove(int value) {
        int i = indexOf(value, keys.length);
        while (used[i] && keys[i] != value) i = (i + 1) & (keys.length - 1);
        if (!used[i]) return false;
        used[i] = false;
        size--;
        for (int j = (i + 1) & (keys.length - 1); used[j]; j = (j + 1) & (keys.length - 1)) {
            used[j] = false;
            put(keys[j]);
        }
        return true;
    }

    /**
     * True when any value was removed.
     */
    public boolean removeAll(IntSet other) {
        boolean res = false;
        for (int i = 0; i < other.keys.length; i++) {
            if (other.used[i]) res |= remove(other.keys[i]);
        }
        return res;
    }

    public long getMemorySize() {
        return 32L + keys.length * 5L;
    }

    public boolean contains(int value) {
        for (int i = indexOf(value, keys.length); used[i]; i = (i + 1) & (keys.length - 1)) {
            if (keys[i] == value) return true;
        }
        return false;
    }

    /**
     * False when the value is already in the set.
     */
    /** Adds all values; true when any was not in the set yet. */
    public boolean addAll(int[] values) {
        boolean res = false;
        for (int value : values) res |= add(value);
        return res;
    }

    // (used by FlagSourceColumns): adds a value that must not be in the set yet
    public void extend(int value) {
        if (!add(value)) throw new DuplicateException(value, value, value);
    }

    public boolean add(int value) {
        if (contains(value)) return false;
        if ((size + 1) * 2 > keys.length) grow();
        put(value);
        size++;
        return true;
    }

    public <E extends Throwable> void forEach(IntConsumer<E> consumer) throws E {
        for (int i = 0; i < keys.length; i++) {
            if (used[i]) consumer.accept(keys[i]);
        }
    }

    private void put(int value) {
        int i = indexOf(value, keys.length);
        while (used[i]) i = (i + 1) & (keys.length - 1);
        keys[i] = value;
        used[i] = true;
    }

    private void grow() {
        int[] oldKeys = keys;
        boolean[] oldUsed = used;
        keys = new int[oldKeys.length * 2];
        used = new boolean[oldKeys.length * 2];
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldUsed[i]) put(oldKeys[i]);
        }
    }

    private static int indexOf(int value, int length) {
        int h = value * 0x9E3779B9;
        return (h ^ (h >>> 16)) & (length - 1);
    }
}
