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
}
