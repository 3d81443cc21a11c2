package nl.ixvodex.util;

import nl.ixvodex.util.function.ToLongFunction;

public final class LongClasz {

    private static final long[] EMPTY_ARRAY = new long[0];

    LongClasz() {
    }

    public long[] emptyArray() {
        return EMPTY_ARRAY;
    }

    public long[] copyOfArray(final long[] source) {
        if (source.length == 0) return emptyArray();
        final long[] dest = new long[source.length];
        System.arraycopy(source, 0, dest, 0, source.length);
        return dest;
    }

    public <I, E extends Throwable> long[] newArrayFromMapped(final I[] source, final ToLongFunction<I, E> valueProvider) throws E {
        if (source.length == 0) return emptyArray();
        final long[] output = new long[source.length];
        for (int i = 0; i < source.length; i++)
            output[i] = valueProvider.applyAsLong(source[i]);
        return output;
    }
}
