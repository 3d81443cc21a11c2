/*
 * Adapts a list of time series to the JFreeChart interval XY dataset so a chart can plot them.
 * Each series index picks one array from the list, and the X value of a point is its item index.
 * Start, end and plain Y all return the same stored float, or null where the array marks the value
 * missing, so the chart leaves a gap there.
 */
package nl.ixvodex.visalmo;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.AbstractIntervalXYDataset;

public class TimeSeriesDataSet extends AbstractIntervalXYDataset {

    private final TimeSeriesArrays timeSeriesArrays;

    /**
     * Rejects null at once, so later lookups by series index never run against a missing list.
     */
    public TimeSeriesDataSet(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null)
            throw new NullPointerException("argument timeSeriesArrays");
        this.timeSeriesArrays = timeSeriesArrays;
    }

    /**
     * Start, end and plain X all equal the item index, so each point's interval has zero width;
     * item 5 sits at x = 5.
     */
    public Number getStartX(int series, int item) {
        return new Long(item);
    }

    public Number getEndX(int series, int item) {
        return new Long(item);
    }

    public Number getStartY(int series, int item) {
        TimeSeriesArray floatArray = timeSeriesArrays.get(series);
        if (floatArray.isMissingValue(item)) {
            return null;
        }

        return new Float(floatArray.getValue(item));
    }

    public Number getEndY(int series, int item) {
        TimeSeriesArray floatArray = timeSeriesArrays.get(series);
        if (floatArray.isMissingValue(item)) {
            return null;
        }

        return new Float(floatArray.getValue(item));
    }

    public int getItemCount(int series) {
        return timeSeriesArrays.get(series).size();
    }

    public Number getX(int series, int item) {
        return new Long(item);
    }

    public Number getY(int series, int item) {
        TimeSeriesArray floatArray = timeSeriesArrays.get(series);
        if (floatArray.isMissingValue(item)) {
            return null;
        }

        return new Float(floatArray.getValue(item));
    }

    public int getSeriesCount() {
        return timeSeriesArrays.size();
    }

    /**
     * Every series reports the same key.
     */
    public Comparable getSeriesKey(int series) {
        return "temp";
    }

    /**
     * Listener and group calls are ignored, so registered listeners never hear of changes to the
     * arrays.
     */
    public void addChangeListener(DatasetChangeListener listener) {
    }

    public void removeChangeListener(DatasetChangeListener listener) {
    }

    public DatasetGroup getGroup() {
        return null;
    }

    public void setGroup(DatasetGroup group) {}
}
