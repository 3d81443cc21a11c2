package nl.ixvodex.util;

/**
 * A function of one float, applied element by element to arrays.
 */
public abstract class OneArgFloatMathFunction {

    /**
     * The function of one value, through the array form (the functions of OneArgFloatMathFunctions
     * implement only that form).
     */
    public float run(float a) {
        float[] r = new float[1];
        run(r, 0, 1, new float[]{a}, 0, 1);
        return r[0];
    }

    /**
     * dst[dstPos + i] = run(a[aPos + i]); both lengths must be equal.
     */
    public void run(float[] dst, int dstPos, int dstLength, float[] a, int aPos, int aLength) {
        if (dstLength != aLength) throw new IllegalArgumentException("dstLength != aLength");
        for (int i = 0; i < dstLength; i++)
            dst[dstPos + i] = run(a[aPos + i]);
    }
}
