package nl.ixvodex.util;

/**
 * Helpers for char arrays.
 */
public final class CharArrayUtils {

    private CharArrayUtils() {
    }

    /**
     * Same contract as System.arraycopy; overlapping ranges in one array are copied correctly.
     */
    public static Character[] box(char[] array) {
        final Character[] res = new Character[array.length];
        for (int i = 0; i < array.length; i++) res[i] = array[i];
        return res;
    }

    public static void arraycopy(char[] source, int sourcePosition, char[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    public static void fill(char[] array, int fromPosition, int length, char value) {
        for (int i = fromPosition, to = fromPosition + length; i < to; i++)
            array[i] = value;
    }

    /**
     * The index of the first ch in array[pos .. pos + length), or -1.
     */
    public static int indexOf(char[] array, int pos, int length, char ch) {
        for (int i = pos, to = pos + length; i < to; i++)
            if (array[i] == ch) return i;
        return -1;
    }

    /**
     * True when the two ranges hold the same chars.
     */
    public static boolean equals(char[] array1, int pos1, int length1, char[] array2, int pos2, int length2) {
        if (length1 != length2) return false;
        for (int i = 0; i < length1; i++)
            if (array1[pos1 + i] != array2[pos2 + i]) return false;
        return true;
    }

    // S5a (region.IdsCompressUtils): a copy of array with newLength chars, cut or padded with zeros
    public static char[] resize(char[] array, int newLength) {
        return java.util.Arrays.copyOf(array, newLength);
    }

    /**
     * The number of elements equal to c.
     */
    public static int count(char[] array, char c) {
        int res = 0;
        for (char e : array) {
            if (e == c) res++;
        }
        return res;
    }

    public static final char[] EMPTY_ARRAY = new char[0];

    /**
     * array itself when it has room for minCapacity elements, else a copy of at least that length
     * (growing by half at least).
     */
    public static char[] ensureCapacity(char[] array, int minCapacity) {
        if (array.length >= minCapacity) return array;
        return java.util.Arrays.copyOf(array, Math.max(minCapacity, array.length + (array.length >> 1)));
    }
}
