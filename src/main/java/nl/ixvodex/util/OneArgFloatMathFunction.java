package nl.ixvodex.util;

/**
 * A function of one float, applied element by element to arrays.
 */
public abstract class OneArgFloatMathFunction {

    public abstract float run(float a);

    /**
     * dst[dstPos + i] = run(a[aPos + i]); both lengths must be equal.
     */
    public void run(float[] dst, int dstPos, int dstLength, float[] a, int aPos, int aLength) {
        if (dstLength != aLength) throw new IllegalArgumentException("dstLength != aLength");
        for (int i = 0; i < dstLength; i++)
            dst[dstPos + i] = run(a[aPos + i]);
    }
}
