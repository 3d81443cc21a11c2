package nl.ixvodex.util;

/**
 * Helpers for int arrays.
 */
public final class IntArrayUtils {

    private IntArrayUtils() {
    }

    /**
     * Same contract as System.arraycopy; overlapping ranges in one array are copied correctly.
     */
    public static void arraycopy(int[] source, int sourcePosition, int[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    public static void fill(int[] array, int fromPosition, int length, int value) {
        for (int i = fromPosition, to = fromPosition + length; i < to; i++)
            array[i] = value;
    }

    public static final int[] EMPTY_ARRAY = new int[0];

    // DigitPatternCompressUtils: src into dst (as FloatArrayUtils.copy)
    public static void copy(int[] src, int[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
    }

    /**
     * Number of elements equal to value.
     */
    public static int count(int[] array, int value) {
        int res = 0;
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) res++;
        return res;
    }

    // (used by runs.LocalIntIdList): all arrays one after the other
    public static int[] join(int[][] arrays) {
        int length = 0;
        for (int[] array : arrays) length += array.length;
        final int[] res = new int[length];
        int pos = 0;
        for (int[] array : arrays) {
            System.arraycopy(array, 0, res, pos, array.length);
            pos += array.length;
        }
        return res;
    }

    public static int[] resize(int[] array, int newSize) {
        return java.util.Arrays.copyOf(array, newSize);
    }

    /**
     * True when a value occurs more than once.
     */
    public static boolean containsDuplicates(int[] array) {
        int[] sorted = array.clone();
        java.util.Arrays.sort(sorted);
        for (int i = 1; i < sorted.length; i++) {
            if (sorted[i] == sorted[i - 1]) return true;
        }
        return false;
    }

    /**
     * The smallest element; Integer.MAX_VALUE for an empty array.
     */
    public static int min(int[] array) {
        int res = Integer.MAX_VALUE;
        for (int value : array) {
            if (value < res) res = value;
        }
        return res;
    }

    public static int max(int[] array) {
        int res = Integer.MIN_VALUE;
        for (int i = 0; i < array.length; i++)
            if (array[i] > res) res = array[i];
        return res;
    }

    /**
     * The last index in pos .. pos + length - 1 that holds value, or -1.
     */
    public static int indexOfLast(int[] array, int pos, int length, int value) {
        for (int i = pos + length - 1; i >= pos; i--) {
            if (array[i] == value) return i;
        }
        return -1;
    }

    /**
     * Index of the first element equal to value, -1 when there is none.
     */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) return i;
        return -1;
    }

    public static boolean contains(int[] array, int value) {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) return true;
        return false;
    }

    public static Integer[] box(int[] array) {
        Integer[] res = new Integer[array.length];
        for (int i = 0; i < array.length; i++)
            res[i] = array[i];
        return res;
    }

    /**
     * Adds amount to every element, in place.
     */
    public static void increment(int[] array, int amount) {
        for (int i = 0; i < array.length; i++)
            array[i] += amount;
    }

    /**
     * The values from up to and including to, e.g. create(0, 2) gives {0, 1, 2}.
     */
    public static int[] create(int from, int to) {
        int[] res = new int[to - from + 1];
        for (int i = 0; i < res.length; i++)
            res[i] = from + i;
        return res;
    }

    public static int[] select(int[] array, int[] indices) {
        int[] res = new int[indices.length];
        for (int i = 0; i < indices.length; i++)
            res[i] = array[indices[i]];
        return res;
    }

    /**
     * The index in haystack of each needle, -1 for a needle that is not found. Each needle is
     * first looked for just past the previous hit.
     */
    public static int[] indicesOf(int[] haystack, int[] needles) {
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

    public static int[] unbox(Integer[] array) {
        int[] res = new int[array.length];
        for (int i = 0; i < array.length; i++) res[i] = array[i];
        return res;
    }

    // (used by ConcurrentExtendOnlyHashSet): whether the values are ascending (equal neighbours allowed)
    public static boolean isSorted(int[] array) {
        for (int i = 1; i < array.length; i++) if (array[i] < array[i - 1]) return false;
        return true;
    }

    // TimeSeriesInfoWriter: whether the count values from start are ascending (equal neighbours allowed)
    public static boolean isSorted(int[] array, int start, int count) {
        for (int i = start + 1; i < start + count; i++) if (array[i] < array[i - 1]) return false;
        return true;
    }

    /** (used by the batch counts of DefaultExtendedStatement) */
    public static int sum(int[] array) {
        int res = 0;
        for (int value : array) res += value;
        return res;
    }

    /** (used by SqlUtils, DefaultExtendedDataSource): each element at least the one before it. */
    public static boolean isAscending(int[] array) {
        for (int i = 1; i < array.length; i++) if (array[i] < array[i - 1]) return false;
        return true;
    }

    /** (used by MemoryResultSet): the smallest of array[pos..pos+length-1] leaving out ignoreValue; Integer.MAX_VALUE when none. */
    public static int min(int[] array, int pos, int length, int ignoreValue) {
        int res = Integer.MAX_VALUE;
        for (int i = pos, n = pos + length; i < n; i++) if (array[i] != ignoreValue && array[i] < res) res = array[i];
        return res;
    }

    /** (used by MemoryResultSet): the largest of array[pos..pos+length-1]; Integer.MIN_VALUE when empty. */
    public static int max(int[] array, int pos, int length) {
        int res = Integer.MIN_VALUE;
        for (int i = pos, n = pos + length; i < n; i++) if (array[i] > res) res = array[i];
        return res;
    }

    // (used by FastXYLineAndShapeRenderer, ShapePainter): the array itself when it holds minCapacity,
    // else a copy grown to at least minCapacity (doubling)
    public static int[] ensureCapacity(int[] array, int minCapacity) {
        if (array.length >= minCapacity) return array;
        return java.util.Arrays.copyOf(array, Math.max(minCapacity, array.length * 2));
    }

    /**
     * The function applied to each element, e.g. parsing an array of texts.
     */
    public static <T, E extends Throwable> int[] toIntArray(T[] array, nl.ixvodex.util.function.ToIntFunction<? super T, E> function) throws E {
        int[] res = new int[array.length];
        for (int i = 0; i < array.length; i++) res[i] = function.applyAsInt(array[i]);
        return res;
    }

    /**
     * As Arrays.binarySearch over array[fromIndex..toIndex-1]; hint (the result of an earlier call,
     * may be negative) is tried first, and the step after it, for searches that move forward (used by
     * TableBackgroundColors).
     */
    public static int binarySearch(int[] array, int fromIndex, int toIndex, int value, int hint) {
        if (hint >= fromIndex && hint < toIndex) {
            if (array[hint] == value) return hint;
            if (hint + 1 < toIndex && array[hint + 1] == value && array[hint] < value) return hint + 1;
        }
        return java.util.Arrays.binarySearch(array, fromIndex, toIndex, value);
    }

    /**
     * The index of the element of the ascending array nearest to value; on a tie the lower one.
     * The array must not be empty.
     */
    public static int binarySearchClosest(int[] sortedArray, int value) {
        int index = java.util.Arrays.binarySearch(sortedArray, value);
        if (index >= 0) return index;
        int insertion = -index - 1;
        if (insertion == 0) return 0;
        if (insertion == sortedArray.length) return sortedArray.length - 1;
        return (long) value - sortedArray[insertion - 1] <= (long) sortedArray[insertion] - value ? insertion - 1 : insertion;
    }

    // (used by HDF4 reader): the length elements from pos
    public static int[] copyOfRange(int[] array, int pos, int length) {
        return java.util.Arrays.copyOfRange(array, pos, pos + length);
    }

    /** The ranges [aFrom, aTo) and [bFrom, bTo) hold the same values. */
    public static boolean equals(int[] a, int aFrom, int aTo, int[] b, int bFrom, int bTo) {
        return java.util.Arrays.equals(a, aFrom, aTo, b, bFrom, bTo);
    }
}
