package nl.ixvodex.util;

public final class FloatClasz {

    private static final float[] EMPTY_ARRAY = new float[0];

    FloatClasz() {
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
}
