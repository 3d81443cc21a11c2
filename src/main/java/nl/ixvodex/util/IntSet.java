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

    public boolean contains(int value) {
        for (int i = indexOf(value, keys.length); used[i]; i = (i + 1) & (keys.length - 1)) {
            if (keys[i] == value) return true;
        }
        return false;
    }

    /**
     * False when the value is already in the set.
     */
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
