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
}
