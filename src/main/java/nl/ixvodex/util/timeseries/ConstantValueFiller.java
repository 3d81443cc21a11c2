/*
 * Writes one fixed float value into a range of a TimeSeriesArray, calling setValue once per index
 * from start to start + length - 1. Only series with float values are supported; any other series
 * throws UnsupportedOperationException.
 */
package nl.ixvodex.util.timeseries;

public class ConstantValueFiller implements TimeSeriesArrayFiller {

    private final float value;

    public ConstantValueFiller(final float value) {
        this.value = value;
    }

    public boolean fill(final TimeSeriesArray series, final int start, final int length) {
        assert length != 0;

        if (series.floatValues != null) {
            for (int i = start, n = start + length; i < n; i++) {
                series.setValue(i, value);
            }
        } else {
            throw new UnsupportedOperationException("Not implemented");
        }

        return true;
    }
}
