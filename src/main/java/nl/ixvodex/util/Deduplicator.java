/*
 * Two maps hold the canonical instances. One keys plain values by their own equals and hashCode.
 * The other keys arrays by an ArrayKey that compares content, because arrays themselves compare by
 * identity. Each map stores the first instance seen as both key and value, so later equal
 * arguments get that instance back. Everything interned stays strongly reachable until clear.
 */
package nl.ixvodex.util;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Shares equal values and equal arrays: intern returns the first instance that was seen equal to
 * the argument, so equal copies can be garbage collected. Not thread safe.
 */
public final class Deduplicator {
    private final HashMap<Object, Object> values = new HashMap<>();
    private final HashMap<ArrayKey, Object> arrays = new HashMap<>();

    public Deduplicator() {
    }

    @SuppressWarnings("unchecked")
    public <T> T intern(T value) {
        if (value == null) return null;
        // putIfAbsent returns the earlier instance, or null when value is new and now maps to
        // itself.
        Object res = values.putIfAbsent(value, value);
        return res == null ? value : (T) res;
    }

    public short[] internArray(short[] array) {
        if (array == null) return null;
        // The content hash is computed once here, not on every map probe. A new array becomes the
        // shared one itself, so it must not be changed after interning.
        return (short[]) internArrayObject(new ArrayKey(array, Arrays.hashCode(array)));
    }

    public int[] internArray(int[] array) {
        if (array == null) return null;
        return (int[]) internArrayObject(new ArrayKey(array, Arrays.hashCode(array)));
    }

    public long[] internArray(long[] array) {
        if (array == null) return null;
        return (long[]) internArrayObject(new ArrayKey(array, Arrays.hashCode(array)));
    }

    public float[] internArray(float[] array) {
        if (array == null) return null;
        return (float[]) internArrayObject(new ArrayKey(array, Arrays.hashCode(array)));
    }

    public double[] internArray(double[] array) {
        if (array == null) return null;
        return (double[]) internArrayObject(new ArrayKey(array, Arrays.hashCode(array)));
    }

    /**
     * The elements are interned first, so equal arrays share their elements too.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] internArray(T[] array, Clasz<T> clasz) {
        if (array == null) return null;
        // A copy is stored, never the caller's array. Each slot holds the interned element, e.g.
        // {"a", new String("a")} gives two slots with the same instance.
        T[] copy = clasz.newArray(array.length);
        for (int i = 0; i < array.length; i++) {
            copy[i] = intern(array[i]);
        }
        return (T[]) internArrayObject(new ArrayKey(copy, Arrays.hashCode(copy)));
    }

    public void clear() {
        values.clear();
        arrays.clear();
    }

    private Object internArrayObject(ArrayKey key) {
        // The key's own array is stored as the value, so a later equal key returns the array from
        // the first call.
        Object res = arrays.putIfAbsent(key, key.array);
        return res == null ? key.array : res;
    }

    /**
     * The hash is fixed when the key is built, so it matches only while the array's content stays
     * unchanged.
     */
    private static final class ArrayKey {
        final Object array;
        final int hash;

        ArrayKey(Object array, int hash) {
            this.array = array;
            this.hash = hash;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ArrayKey)) return false;
            ArrayKey that = (ArrayKey) o;
            // Comparing the stored hashes first rejects most unequal arrays without looking at
            // their content.
            if (that.hash != hash) return false;
            // Wrapping both arrays in Object[] lets deepEquals compare any primitive or object
            // array by content. Arrays of different element types are never equal.
            return Arrays.deepEquals(new Object[]{array}, new Object[]{that.array});
        }
    }
}
