package nl.ixvodex.util;

/**
 * Helpers for byte arrays.
 */
public final class ByteArrayUtils {

    private ByteArrayUtils() {
    }

    /**
     * Same contract as System.arraycopy; overlapping ranges in one array are copied correctly.
     */
    public static final byte[] EMPTY_ARRAY = new byte[0];

    public static void arraycopy(byte[] source, int sourcePosition, byte[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    public static void fill(byte[] array, int fromPosition, int length, byte value) {
        for (int i = fromPosition, to = fromPosition + length; i < to; i++)
            array[i] = value;
    }

    /**
     * Returns the same array when the length already matches; otherwise a copy that is cut off or
     * padded with zeros.
     */
    public static byte[] resize(byte[] array, int newSize) {
        if (array.length == newSize) return array;
        byte[] newArray = new byte[newSize];
        arraycopy(array, 0, newArray, 0, Math.min(newSize, array.length));
        return newArray;
    }

    /**
     * The number of elements equal to value.
     */
    public static int count(byte[] array, byte value) {
        int res = 0;
        for (byte b : array) if (b == value) res++;
        return res;
    }

    public static int indexOf(byte[] array, byte value) {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) return i;
        return -1;
    }

    /**
     * Searches length bytes from pos on; the index returned is into the whole array.
     */
    public static int indexOf(byte[] array, int pos, int length, byte value) {
        for (int i = pos, end = pos + length; i < end; i++)
            if (array[i] == value) return i;
        return -1;
    }

    /**
     * Concatenates the arrays into one new array.
     */
    public static byte[] join(byte[][] arrays) {
        int length = 0;
        for (byte[] array : arrays) length += array.length;
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] array : arrays) {
            arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }

    /**
     * True when both ranges have the same length and the same bytes.
     */
    public static boolean equals(byte[] array1, int offset1, int length1, byte[] array2, int offset2, int length2) {
        if (length1 != length2) return false;
        for (int i = 0; i < length1; i++)
            if (array1[offset1 + i] != array2[offset2 + i]) return false;
        return true;
    }

    // (used by Floats): a copy of length bytes from pos
    public static byte[] copyOfRange(byte[] array, int pos, int length) {
        checkArg("array", array, pos, length);
        byte[] res = new byte[length];
        System.arraycopy(array, pos, res, 0, length);
        return res;
    }

    // (used by Floats): the range pos..pos + length - 1 must lie in the array
    public static void checkArg(String name, byte[] array, int pos, int length) {
        if (array == null) throw new IllegalArgumentException(name + " == null");
        if (pos < 0) throw new IllegalArgumentException(name + " pos < 0");
        if (length < 0) throw new IllegalArgumentException(name + " length < 0");
        if (pos + length > array.length) throw new IllegalArgumentException(name + " pos + length > " + name + ".length");
    }

    // (used by TaskRunIdDecorationUtils): last index of value in length bytes from pos, -1 when absent
    public static int lastIndexOf(byte[] array, int pos, int length, byte value) {
        for (int i = pos + length - 1; i >= pos; i--)
            if (array[i] == value) return i;
        return -1;
    }

    /** (MemoryResultSet keeps blobs in chunks): the bytes in chunks of chunkSize, the last one shorter. */
    public static byte[][] split(byte[] array, int chunkSize) {
        final int count = array.length == 0 ? 0 : (array.length - 1) / chunkSize + 1;
        final byte[][] result = new byte[count][];
        for (int i = 0; i < count; i++) {
            final int pos = i * chunkSize;
            result[i] = copyOfRange(array, pos, Math.min(chunkSize, array.length - pos));
        }
        return result;
    }

    /** (used by MemoryResultSet): the number of bytes in all chunks. */
    public static long countElements(byte[][] arrays) {
        long res = 0;
        for (byte[] array : arrays) res += array.length;
        return res;
    }
}
