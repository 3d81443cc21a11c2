/*
 * Stores distinct long times in parallel key and used-flag arrays whose length is always a power
 * of two, so masking with length minus one replaces a modulo. Lookup, insertion and removal start
 * at indexOf and probe linearly to the next slot, wrapping at the end. add grows the table through
 * ensureCapacity before put, keeping at most half the slots used, so every probe loop meets a free
 * slot and ends. remove keeps probe chains unbroken by re-inserting the entries that follow a
 * freed slot.
 */
package nl.ixvodex.util;

import java.util.Arrays;

import nl.ixvodex.util.function.LongConsumer;

/**
 * A set of times (longs) without boxing, kept in an open-addressing hash table. Iteration and
 * toArray follow the table, not the order of adding; toSortedArray gives them in time order.
 */
public class TimeSet {
    /**
     * Only slots whose used flag is set hold a member; other entries may keep stale values after
     * remove or clear.
     */
    private long[] keys;
    private boolean[] used;
    private int size = 0;

    public TimeSet() {
        this(16);
    }

    public TimeSet(int initialCapacity) {
        int capacity = 16;
        while (capacity < initialCapacity * 2) capacity <<= 1;
        keys = new long[capacity];
        used = new boolean[capacity];
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean contains(long time) {
        // Probing stops at the first unused slot, which is why remove must not leave a gap inside
        // a cluster.
        for (int i = indexOf(time, keys.length); used[i]; i = (i + 1) & (keys.length - 1)) {
            if (keys[i] == time) return true;
        }
        return false;
    }

    /**
     * False when the time is already in the set.
     */
    public boolean add(long time) {
        // Checking first means a duplicate neither grows the table nor changes size.
        if (contains(time)) return false;
        ensureCapacity(size + 1);
        put(time);
        size++;
        return true;
    }

    public void addAll(long[] times) {
        for (long time : times) add(time);
    }

    public void addAll(TimeSet set) {
        for (int i = 0; i < set.keys.length; i++) {
            if (set.used[i]) add(set.keys[i]);
        }
    }

    /**
     * False when the time was not in the set.
     */
    public boolean remove(long time) {
        int i = indexOf(time, keys.length);
        while (used[i] && keys[i] != time) i = (i + 1) & (keys.length - 1);
        if (!used[i]) return false;
        used[i] = false;
        size--;
        // re-insert the rest of the cluster so lookups do not stop at the freed slot
        for (int j = (i + 1) & (keys.length - 1); used[j]; j = (j + 1) & (keys.length - 1)) {
            used[j] = false;
            put(keys[j]);
        }
        return true;
    }

    public void clear() {
        Arrays.fill(used, false);
        size = 0;
    }

    public void ensureCapacity(int capacity) {
        // Grows only when capacity would fill more than half the slots; the table never shrinks.
        if (capacity * 2 <= keys.length) return;
        long[] oldKeys = keys;
        boolean[] oldUsed = used;
        int length = keys.length;
        while (capacity * 2 > length) length <<= 1;
        keys = new long[length];
        used = new boolean[length];
        for (int i = 0; i < oldKeys.length; i++) {
            // Entries are re-hashed because indexOf masks with the new length.
            if (oldUsed[i]) put(oldKeys[i]);
        }
    }

    /**
     * Long.MAX_VALUE when empty.
     */
    public long getMin() {
        long res = Long.MAX_VALUE;
        for (int i = 0; i < keys.length; i++) {
            if (used[i] && keys[i] < res) res = keys[i];
        }
        return res;
    }

    /**
     * Long.MIN_VALUE when empty.
     */
    public long getMax() {
        long res = Long.MIN_VALUE;
        for (int i = 0; i < keys.length; i++) {
            if (used[i] && keys[i] > res) res = keys[i];
        }
        return res;
    }

    public long[] toArray() {
        if (size == 0) return Clasz.longs.emptyArray();
        long[] res = new long[size];
        int n = 0;
        for (int i = 0; i < keys.length; i++) {
            if (used[i]) res[n++] = keys[i];
        }
        return res;
    }

    public long[] toSortedArray() {
        long[] res = toArray();
        Arrays.sort(res);
        return res;
    }

    public long[] toReverseSortedArray() {
        long[] res = toSortedArray();
        // Swaps from both ends toward the middle, reversing the ascending array in place.
        for (int i = 0, j = res.length - 1; i < j; i++, j--) {
            long t = res[i];
            res[i] = res[j];
            res[j] = t;
        }
        return res;
    }

    public <E extends Throwable> void forEach(LongConsumer<E> consumer) throws E {
        for (int i = 0; i < keys.length; i++) {
            if (used[i]) consumer.accept(keys[i]);
        }
    }

    private void put(long time) {
        int i = indexOf(time, keys.length);
        while (used[i]) i = (i + 1) & (keys.length - 1);
        keys[i] = time;
        used[i] = true;
    }

    private static int indexOf(long time, int length) {
        // Multiplying by the odd constant and folding the high half into the low half spreads
        // nearby times over different slots before masking.
        long h = time * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32)) & (length - 1);
    }

    @Override
    public String toString() {
        return Arrays.toString(toSortedArray());
    }
}
