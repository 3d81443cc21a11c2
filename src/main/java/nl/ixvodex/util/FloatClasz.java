package nl.ixvodex.util;

public final class FloatClasz {

    private static final float[] EMPTY_ARRAY = new float[0];

    FloatClasz() {
    }

    // (used by explorer: TimeSeriesViewUtils): a new zero filled array, the shared empty one for length 0
    public float[] newArray(final int length) {
        return length == 0 ? EMPTY_ARRAY : new float[length];
    }

    public float[] emptyArray() {
        return EMPTY_ARRAY;
    }

    public float[] copyOfArray(final float[] source) {
        if (source.length == 0) return emptyArray();
        final float[] dest = new float[source.length];
        System.arraycopy(source, 0, dest, 0, source.length);
        return dest;
    }

    /**
     * The array itself when it holds newCapacity values, else a copy grown to 1.5 times plus one.
     */
    public float[] ensureCapacity(final float[] array, final int newCapacity) {
        if (array.length >= newCapacity) return array;
        final int computed = newCapacity * 3 / 2 + 1;
        final float[] extendedArray = new float[computed < newCapacity ? newCapacity : computed];
        System.arraycopy(array, 0, extendedArray, 0, array.length);
        return extendedArray;
    }

    // (used by grid display): length values of source from start
    public float[] copyOfArrayRange(final float[] source, final int start, final int length) {
        return java.util.Arrays.copyOfRange(source, start, start + length);
    }
}
