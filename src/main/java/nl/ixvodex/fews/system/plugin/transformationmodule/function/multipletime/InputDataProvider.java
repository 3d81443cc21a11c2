/*
 * Reads single float values from a time series array, looked up either by index or by time. Scalar
 * arrays return their value directly; coverage arrays have the whole grid at that index read into
 * a buffer, and the value at the chosen cell index is returned.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime;

import java.io.IOException;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class InputDataProvider {
    private TimeSeriesArray in;
    private int cellIndex;
    private long cachedTime;
    private float buffer[];

    public int getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public TimeSeriesArray getIn() {
        return in;
    }

    public void setIn(TimeSeriesArray in) {
        this.in = in;
    }

    public InputDataProvider(TimeSeriesArray in) {
        this.in = in;
    }

    public float getValue(int index) throws IOException {
        long time = in.getTime(index);
        return getValue(time, index);
    }

    public float getValue(long time) throws IOException {
        int index = in.indexOfTime(time);
        return getValue(time, index);
    }

    /**
     * Both public overloads fill in whichever of time or index they were not given, then call this
     * method.
     */
    private float getValue(long time, int index) throws IOException {
        if (in.isScalar()) {
            return in.getValue(index);
        } else {
            assert in.isCoverage();
            if (time == cachedTime) {
                return buffer[cellIndex];
            }

            Coverage coverage = in.getCoverage(index);
            int cells = coverage.getGeometry().size();
            // The buffer is sized to the coverage geometry's cell count, so cellIndex must lie
            // between 0 and that count minus one.
            buffer = new float[cells];
            coverage.read(buffer);
            return buffer[cellIndex];
        }
    }
}
