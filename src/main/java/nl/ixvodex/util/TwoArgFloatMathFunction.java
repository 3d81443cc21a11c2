package nl.ixvodex.util;

/**
 * A function of two floats, applied element by element to arrays. A function that only adds the
 * second (or first) argument is an incrementor of it, one that only multiplies by it a multiplier:
 * Coverage then shifts or scales its stored offset and resolution instead of every value.
 */
public abstract class TwoArgFloatMathFunction {

    public abstract float run(float a, float b);

    public boolean aIsIncrementor() {
        return false;
    }

    public boolean aIsMultiplier() {
        return false;
    }

    public boolean bIsIncrementor() {
        return false;
    }

    public boolean bIsMultiplier() {
        return false;
    }

    public void run(float[] dst, int dstPos, int dstLength, float[] a, int aPos, int aLength, float b) {
        if (dstLength != aLength) throw new IllegalArgumentException("dstLength != aLength");
        for (int i = 0; i < dstLength; i++)
            dst[dstPos + i] = run(a[aPos + i], b);
    }

    public void run(float[] dst, int dstPos, int dstLength, float a, float[] b, int bPos, int bLength) {
        if (dstLength != bLength) throw new IllegalArgumentException("dstLength != bLength");
        for (int i = 0; i < dstLength; i++)
            dst[dstPos + i] = run(a, b[bPos + i]);
    }

    public void run(float[] dst, int dstPos, int dstLength, float[] a, int aPos, int aLength, float[] b, int bPos, int bLength) {
        if (dstLength != aLength) throw new IllegalArgumentException("dstLength != aLength");
        if (dstLength != bLength) throw new IllegalArgumentException("dstLength != bLength");
        for (int i = 0; i < dstLength; i++)
            dst[dstPos + i] = run(a[aPos + i], b[bPos + i]);
    }

    // (Floats calls them with this spelling)
    public final boolean aIsIncrementer() {
        return aIsIncrementor();
    }

    public final boolean bIsIncrementer() {
        return bIsIncrementor();
    }
}
