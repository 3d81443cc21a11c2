package nl.ixvodex.util.scalars;

/**
 * The value of a scalar map series at one time: one value for every combination of the values of
 * its domain axes, the last axis varying fastest. With 3 frequencies and 4 directions there are 12
 * values, the value at frequency f and direction d at index f * 4 + d. A missing value is NaN.
 */
public final class ScalarMap {
    private final float[] values;
    private final float[][] domainAxesValues;

    /**
     * The arrays are copied, so the caller may reuse its buffers.
     */
    public ScalarMap(float[] values, float[][] domainAxesValues) {
        if (values == null) throw new IllegalArgumentException("values == null");
        if (domainAxesValues == null || domainAxesValues.length == 0) throw new IllegalArgumentException("No domain axes");
        int size = 1;
        this.domainAxesValues = new float[domainAxesValues.length][];
        for (int i = 0; i < domainAxesValues.length; i++) {
            if (domainAxesValues[i] == null || domainAxesValues[i].length == 0)
                throw new IllegalArgumentException("No values for domain axis " + i);
            this.domainAxesValues[i] = domainAxesValues[i].clone();
            size *= domainAxesValues[i].length;
        }
        if (size != values.length)
            throw new IllegalArgumentException("Number of values (" + values.length + ") does not match the domain axes (" + size + ")");
        this.values = values.clone();
    }

    public int getDomainAxisCount() {
        return domainAxesValues.length;
    }

    /**
     * The number of values.
     */
    public int size() {
        return values.length;
    }

    public int getDomainAxisValueCount(int domainAxisIndex) {
        return domainAxesValues[domainAxisIndex].length;
    }

    public void readDomainAxisValues(int domainAxisIndex, float[] buffer) {
        float[] axis = domainAxesValues[domainAxisIndex];
        if (buffer.length != axis.length)
            throw new IllegalArgumentException("buffer.length " + buffer.length + " != " + axis.length);
        System.arraycopy(axis, 0, buffer, 0, axis.length);
    }

    public void readValues(float[] buffer) {
        if (buffer.length != values.length)
            throw new IllegalArgumentException("buffer.length " + buffer.length + " != " + values.length);
        System.arraycopy(values, 0, buffer, 0, values.length);
    }

    // (used by chart lookup axis): the value at domainValue along domain axis domainAxisIndex (the
    // other axes at their first value), linearly interpolated between the two nearest axis
    // values; NaN outside the axis range
    public float toValue(float domainValue, int domainAxisIndex) throws java.io.IOException {
        final float[] axis = domainAxesValues[domainAxisIndex];
        final int stride = getStride(domainAxisIndex);
        return interpolate(axis, values, stride, domainValue, false);
    }

    // (used by chart lookup axis): the inverse of toValue: the domain value along domain axis
    // domainAxisIndex at which the values (rising or falling) reach value; NaN when they never do
    public float toDomainValue(float value, int domainAxisIndex) throws java.io.IOException {
        final float[] axis = domainAxesValues[domainAxisIndex];
        final int stride = getStride(domainAxisIndex);
        return interpolate(axis, values, stride, value, true);
    }

    private int getStride(int domainAxisIndex) {
        int stride = 1;
        for (int i = domainAxisIndex + 1; i < domainAxesValues.length; i++) stride *= domainAxesValues[i].length;
        return stride;
    }

    private static float interpolate(float[] axis, float[] values, int stride, float x, boolean inverse) {
        if (Float.isNaN(x)) return Float.NaN;
        for (int i = 0; i + 1 < axis.length; i++) {
            float x0 = inverse ? values[i * stride] : axis[i];
            float x1 = inverse ? values[(i + 1) * stride] : axis[i + 1];
            float y0 = inverse ? axis[i] : values[i * stride];
            float y1 = inverse ? axis[i + 1] : values[(i + 1) * stride];
            if (Float.isNaN(x0) || Float.isNaN(x1)) continue;
            if (x < Math.min(x0, x1) || x > Math.max(x0, x1)) continue;
            if (x0 == x1) return y0;
            return y0 + (x - x0) / (x1 - x0) * (y1 - y0);
        }
        if (axis.length == 1) {
            float x0 = inverse ? values[0] : axis[0];
            if (x == x0) return inverse ? axis[0] : values[0];
        }
        return Float.NaN;
    }
}
