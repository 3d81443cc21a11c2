package nl.ixvodex.util;

/**
 * Helpers for long arrays.
 */
public final class LongArrayUtils {
    public static final Class<long[]> ARRAY_CLASS = long[].class;

    /**
     * -1 when all are zero.
     */
    public static int indexOfNonZero(long[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] != 0L) return i;
        }
        return -1;
    }

    /**
     * The last index in fromIndex..toIndex-1 with a non-zero value, -1 when none.
     */
    public static int lastIndexOfNonZero(long[] array, int fromIndex, int toIndex) {
        for (int i = toIndex - 1; i >= fromIndex; i--) {
            if (array[i] != 0L) return i;
        }
        return -1;
    }

    /**
     * Ascending (equal neighbours allowed) over fromIndex..toIndex-1.
     */
    public static boolean isSorted(long[] array, int fromIndex, int toIndex) {
        for (int i = fromIndex + 1; i < toIndex; i++) {
            if (array[i] < array[i - 1]) return false;
        }
        return true;
    }

    /**
     * As Arrays.binarySearch over array[fromIndex..toIndex-1]; hint (the result of an earlier call,
     * may be negative) is tried first, and the step after it, for searches that move forward.
     */
    public static int binarySearch(long[] array, int fromIndex, int toIndex, long value, int hint) {
        if (hint >= fromIndex && hint < toIndex) {
            if (array[hint] == value) return hint;
            if (hint + 1 < toIndex && array[hint + 1] == value && array[hint] < value) return hint + 1;
        }
        return java.util.Arrays.binarySearch(array, fromIndex, toIndex, value);
    }

    // (used by chart): one shared empty array
    public static final long[] EMPTY_ARRAY = new long[0];

    private LongArrayUtils() {
    }

    /**
     * Sets every element to zero (e.g. to reuse a bit set).
     */
    public static void clear(long[] array) {
        java.util.Arrays.fill(array, 0L);
    }

    /**
     * Same contract as System.arraycopy; overlapping ranges in one array are copied correctly.
     */
    public static void arraycopy(long[] source, int sourcePosition, long[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    /**
     * Returns the same array when the length already matches; otherwise a copy that is cut off or
     * padded with zeros.
     */
    public static long[] resize(long[] array, int newSize) {
        if (array.length == newSize) return array;
        long[] newArray = new long[newSize];
        arraycopy(array, 0, newArray, 0, Math.min(newSize, array.length));
        return newArray;
    }

    /**
     * Cuts array into consecutive pieces of chunkSize elements; the last piece holds the rest.
     * For example 5 elements in chunks of 2 give pieces of 2, 2 and 1. An empty array gives no
     * pieces.
     */
    public static long[][] split(long[] array, int chunkSize) {
        long[][] res = new long[(array.length + chunkSize - 1) / chunkSize][];
        for (int i = 0; i < res.length; i++) {
            int pos = i * chunkSize;
            res[i] = new long[Math.min(chunkSize, array.length - pos)];
            arraycopy(array, pos, res[i], 0, res[i].length);
        }
        return res;
    }

    /**
     * Checks that pos and length select a range of array; name is the argument name for the
     * message.
     */
    public static void checkArg(String name, long[] array, int pos, int length) {
        if (array == null) throw new IllegalArgumentException(name + " == null");
        if (pos < 0 || length < 0 || pos + length > array.length)
            throw new IllegalArgumentException(name + ": pos " + pos + " length " + length + " outside array of " + array.length);
    }

    public static long[] select(long[] array, int[] indices) {
        long[] res = new long[indices.length];
        for (int i = 0; i < indices.length; i++)
            res[i] = array[indices[i]];
        return res;
    }

    /**
     * The index in haystack of each needle, -1 for a needle that is not found. Each needle is
     * first looked for just past the previous hit, so sorted times are found in one pass.
     */
    public static int[] indicesOf(long[] haystack, long[] needles) {
        int[] res = new int[needles.length];
        int prev = 0;
        for (int i = 0; i < needles.length; i++) {
            int index = -1;
            for (int j = prev; j < haystack.length; j++) {
                if (haystack[j] == needles[i]) {
                    index = j;
                    break;
                }
            }
            for (int j = 0; index == -1 && j < prev && j < haystack.length; j++) {
                if (haystack[j] == needles[i]) index = j;
            }
            res[i] = index;
            prev = index == -1 ? 0 : index + 1;
        }
        return res;
    }

    public static long[] unbox(Long[] array) {
        long[] res = new long[array.length];
        for (int i = 0; i < array.length; i++) res[i] = array[i];
        return res;
    }

    // (used by DatabaseTableSpaceAnalyser): the sum of the values
    public static long sum(long[] array) {
        long res = 0;
        for (long value : array) res += value;
        return res;
    }

    // (used by ReadOnlyHashSet.sort): the smallest value, Long.MAX_VALUE for an empty array
    public static long min(long[] array) {
        long res = Long.MAX_VALUE;
        for (long value : array) if (value < res) res = value;
        return res;
    }

    // (used by ReadOnlyHashSet.sort): the first index of value, or -1
    public static int indexOf(long[] array, long value) {
        for (int i = 0; i < array.length; i++) if (array[i] == value) return i;
        return -1;
    }

    // (used by ReadOnlyHashSet.sort): how often value occurs
    public static int count(long[] array, long value) {
        int res = 0;
        for (long element : array) if (element == value) res++;
        return res;
    }

    // (used by LongSet): the values as Long objects
    public static Long[] box(long[] array) {
        Long[] res = new Long[array.length];
        for (int i = 0; i < array.length; i++) res[i] = array[i];
        return res;
    }

    // (used by LongSet): whether every value is greater than the one before it
    public static boolean isAscending(long[] array) {
        for (int i = 1; i < array.length; i++) if (array[i] <= array[i - 1]) return false;
        return true;
    }

    /** The largest value; Long.MIN_VALUE when empty. */
    public static long max(long[] array) {
        return max(array, 0, array.length);
    }

    /** (used by MemoryResultSet): the largest of array[pos..pos+length-1]; Long.MIN_VALUE when empty. */
    public static long max(long[] array, int pos, int length) {
        long res = Long.MIN_VALUE;
        for (int i = pos, n = pos + length; i < n; i++) if (array[i] > res) res = array[i];
        return res;
    }

    /** (used by systemmonitor.TimeThresholds): strictly increasing over array[fromPosition..fromPosition+length-1], as ShortArrayUtils. */
    public static boolean isAscending(long[] array, int fromPosition, int length) {
        for (int i = fromPosition + 1, n = fromPosition + length; i < n; i++) if (array[i] <= array[i - 1]) return false;
        return true;
    }

    /** (used by chart): as Arrays.binarySearch over array[fromIndex..toIndex-1], which must be sorted ascending. */
    public static int binarySearch(long[] array, int fromIndex, int toIndex, long value) {
        return java.util.Arrays.binarySearch(array, fromIndex, toIndex, value);
    }

    /** (used by chart): index of the value nearest to value in the ascending array (the lower on a tie); -1 when empty. */
    public static int binarySearchClosest(long[] array, long value) {
        if (array.length == 0) return -1;
        int index = java.util.Arrays.binarySearch(array, value);
        if (index >= 0) return index;
        int insert = -index - 1;
        if (insert == 0) return 0;
        if (insert == array.length) return array.length - 1;
        return value - array[insert - 1] <= array[insert] - value ? insert - 1 : insert;
    }

    /** (used by chart): true when value is in the array. */
    public static boolean contains(long[] array, long value) {
        return indexOf(array, value) != -1;
    }

    /** (used by chart): a followed by b, in a new array. */
    public static long[] join(long[] a, long[] b) {
        if (b.length == 0) return a;
        if (a.length == 0) return b;
        long[] res = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, res, a.length, b.length);
        return res;
    }

    /**
     * The sorted union of two sorted arrays, each value once.
     */
    public static long[] merge(long[] a, long[] b) {
        long[] res = join(a, b);
        java.util.Arrays.sort(res);
        return removeDuplicates(res);
    }

    /** (used by chart): the sorted array without repeated values; the array itself when it has none. */
    public static long[] removeDuplicates(long[] sortedArray) {
        if (sortedArray.length < 2) return sortedArray;
        int size = 1;
        for (int i = 1; i < sortedArray.length; i++) if (sortedArray[i] != sortedArray[i - 1]) size++;
        if (size == sortedArray.length) return sortedArray;
        long[] res = new long[size];
        res[0] = sortedArray[0];
        for (int i = 1, j = 1; i < sortedArray.length; i++) if (sortedArray[i] != res[j - 1]) res[j++] = sortedArray[i];
        return res;
    }

    /**
     * The function applied to each element.
     */
    public static <T, E extends Throwable> long[] toLongArray(T[] array, nl.ixvodex.util.function.ToLongFunction<? super T, E> function) throws E {
        long[] res = new long[array.length];
        for (int i = 0; i < array.length; i++) res[i] = function.applyAsLong(array[i]);
        return res;
    }

    /**
     * array itself when it has room for minCapacity elements, else a copy of at least that length
     * (growing by half at least).
     */
    public static long[] ensureCapacity(long[] array, int minCapacity) {
        if (array.length >= minCapacity) return array;
        return java.util.Arrays.copyOf(array, Math.max(minCapacity, array.length + (array.length >> 1)));
    }

    // (used by transformation statistics and module): the length elements from pos
    public static long[] copyOfRange(long[] array, int pos, int length) {
        return java.util.Arrays.copyOfRange(array, pos, pos + length);
    }

    /**
     * Reverses the order of the elements in place.
     */
    public static void reverse(long[] array) {
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            long t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }

    /** An array of length elements, all value. */
    public static long[] create(long value, long length) {
        long[] res = new long[Math.toIntExact(length)];
        java.util.Arrays.fill(res, value);
        return res;
    }

    /** Copies source into dest, which has at least its length. */
    public static void copy(long[] source, long[] dest) {
        System.arraycopy(source, 0, dest, 0, source.length);
    }
}
