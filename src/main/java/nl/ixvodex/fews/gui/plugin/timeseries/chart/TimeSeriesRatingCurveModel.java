/*
 * Adapts a set of time series arrays to JFreeChart's XY dataset interfaces, so that each array is
 * drawn as a rating curve. The constructor wraps each array in a RatingCurveSeries and aligns
 * their interpolation x range at the display time. It also computes the item count and the y
 * bounds, once. After that, every point query is passed by series index to the list of rating
 * curve series. Interval x bounds are the midpoints to neighbouring points, and interval y runs
 * from zero up to the point's value. Dataset listeners are told about changes through update(),
 * which the constructor calls as its last step.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.ratingcurve.RatingCurveSeries;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;

public class TimeSeriesRatingCurveModel implements TimeSeriesChartBeanModel, IntervalXYDataset, XYDataset, TableXYDataset, RangeInfo {
    private final TimeSeriesArrays timeSeriesArrays;
    private final TimeSeriesArray[] arrays;
    private final ChartListeners listeners;
    private final List<DatasetChangeListener> datasetChangeListeners = new ArrayList<DatasetChangeListener>();
    /**
     * Holds one entry per array, in the same order as the arrays, so a single series index
     * addresses both this list and arrays.
     */
    private final List<RatingCurveSeries> ratingCurveSeriesList = new ArrayList<RatingCurveSeries>();
    /**
     * Passed to each series only while the constructor runs; changing it later only switches which
     * bound pair the range methods return.
     */
    private boolean datumLocal = true;
    /**
     * The largest series length, computed in the constructor and reported by the no-argument
     * getItemCount().
     */
    private int itemsCount = 0;
    /**
     * NaN only until the constructor replaces all four bounds with infinities before scanning the
     * series.
     */
    private float minValueLocal = Float.NaN;
    private float maxValueLocal = Float.NaN;
    private float minValueGlobal = Float.NaN;
    private float maxValueGlobal = Float.NaN;

    public TimeSeriesRatingCurveModel(TimeSeriesArrays timeSeriesArrays, ChartListeners listeners, long displayTime) {

        if (timeSeriesArrays == null)
            throw new NullPointerException("argument timeSeriesArrays == null");
        if (listeners == null)
            throw new NullPointerException("argument listeners == null");
        if (timeSeriesArrays.containsScalars())
            throw new IllegalArgumentException("timeSeriesArrays contains scalars !");
        if (timeSeriesArrays.containsCoverages())
            throw new IllegalArgumentException("timeSeriesArrays contains coverages !");

        this.timeSeriesArrays = timeSeriesArrays;
        // This snapshot of the arrays supplies the series keys and the objects returned by
        // getSeries.
        this.arrays = timeSeriesArrays.toArray();
        this.listeners = listeners;

        minValueLocal = Float.POSITIVE_INFINITY;
        maxValueLocal = Float.NEGATIVE_INFINITY;
        minValueGlobal = Float.POSITIVE_INFINITY;
        maxValueGlobal = Float.NEGATIVE_INFINITY;
        // Sentinel pair that grows into the union of all series x ranges; it stays at the
        // sentinels when no display time is given or no series returns a range.
        final float[] xRange = {Float.MAX_VALUE, -Float.MAX_VALUE};

        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            Object series = listeners.fireGetSeriesObject(array);
            RatingCurveSeries ratingCurveSeries;
            // A series supplied through the listeners is reused; otherwise a new one is built from
            // the array.
            if (series == null || !(series instanceof RatingCurveSeries))
                ratingCurveSeries = new RatingCurveSeries(array);
            else
                ratingCurveSeries = (RatingCurveSeries) series;
            ratingCurveSeriesList.add(ratingCurveSeries);
            ratingCurveSeries.setDatumIsLocal(datumLocal);
            // Long.MIN_VALUE means no display time, so no x range is collected and, later, no
            // series is updated.
            if (displayTime != Long.MIN_VALUE) {
                float[] range = ratingCurveSeries.getXrange(displayTime);
                if (range != null) {
                    xRange[0] = Math.min(xRange[0], range[0]);
                    xRange[1] = Math.max(xRange[1], range[1]);
                }
            }
        }

        // A second pass is needed because the shared x range is known only after every series has
        // been visited.
        for (int i = 0; i < ratingCurveSeriesList.size(); i++) {
            RatingCurveSeries ratingCurveSeries = ratingCurveSeriesList.get(i);
            // The range is applied only when both ends have moved off their sentinels.
            if (xRange[0] != Float.MAX_VALUE && xRange[1] != -Float.MAX_VALUE)
                ratingCurveSeries.setInterpolationRange(xRange);
            if (displayTime != Long.MIN_VALUE)
                ratingCurveSeries.update(displayTime);
            itemsCount = Math.max(itemsCount, ratingCurveSeries.getSeriesLength());
            float minY = ratingCurveSeries.getYmin();
            float maxY = ratingCurveSeries.getYmax();
            // With no arrays, the bounds stay at positive and negative infinity, so getRangeBounds
            // returns null because lower exceeds upper.
            minValueLocal = Math.min(minValueLocal, minY);
            maxValueLocal = Math.max(maxValueLocal, maxY);
        }
        // The global bounds are copied from the local ones, so both pairs hold the same values.
        minValueGlobal = minValueLocal;
        maxValueGlobal = maxValueLocal;
        update();
    }

    public DomainOrder getDomainOrder() {
        return DomainOrder.NONE;
    }

    /**
     * This is the length of one series, which can be less than the no-argument getItemCount().
     */
    public int getItemCount(int series) {
        return getRatingSeriesItemCount(series);
    }

    /**
     * packDouble turns NaN into null so that the chart treats the point as missing.
     */
    public Number getX(int series, int item) {
        return packDouble(getXValue(series, item));
    }

    public double getXValue(int series, int item) {
        return getRatingSeriesXValue(series, item);
    }

    public Number getY(int series, int item) {
        return packDouble(getYValue(series, item));
    }

    public double getYValue(int series, int item) {
        return getRatingSeriesYValue(series, item);
    }

    public int getSeriesCount() {
        return timeSeriesArrays.size();
    }

    public Comparable getSeriesKey(int series) {
        // The location id is the key, so two arrays at the same location give equal keys.
        return arrays[series].getHeader().getLocationId();
    }

    public int indexOf(Comparable seriesKey) {
        throw new UnsupportedOperationException("indexOf(Comparable seriesKey) not supported yet !");
    }

    public Number getStartX(int series, int item) {
        return packDouble(getStartXValue(series, item));
    }

    public double getStartXValue(int series, int item) {
        return getRatingSeriesStartXValue(series, item);
    }

    public Number getEndX(int series, int item) {
        return packDouble(getEndXValue(series, item));
    }

    public double getEndXValue(int series, int item) {
        return getRatingSeriesEndXValue(series, item);
    }

    public Number getStartY(int series, int item) {
        return packDouble(getStartYValue(series, item));
    }

    public double getStartYValue(int series, int item) {
        // Every interval bar starts at zero and ends at the point's y value.
        return 0;
    }

    public Number getEndY(int series, int item) {
        return getY(series, item);
    }

    public double getEndYValue(int series, int item) {
        return getYValue(series, item);
    }

    /**
     * includeInterval is ignored; datumLocal alone chooses between the local and global bounds.
     */
    public double getRangeLowerBound(boolean includeInterval) {
        if (datumLocal)
            return minValueLocal;
        else
            return minValueGlobal;
    }

    public double getRangeUpperBound(boolean includeInterval) {
        if (datumLocal)
            return maxValueLocal;
        else
            return maxValueGlobal;
    }

    public Range getRangeBounds(boolean includeInterval) {
        double lower = getRangeLowerBound(includeInterval);
        double upper = getRangeUpperBound(includeInterval);
        // A NaN lower bound, or a lower bound above the upper one, means there is no usable y
        // extent, so no range is reported to the chart.
        if (Double.isNaN(lower) || lower > upper)
            return null;
        return new Range(lower, upper);
    }

    public void addChangeListener(DatasetChangeListener listener) {
        datasetChangeListeners.add(listener);
    }

    public void removeChangeListener(DatasetChangeListener listener) {
        datasetChangeListeners.remove(listener);
    }

    public DatasetGroup getGroup() {
        return null;
    }

    public void setGroup(DatasetGroup group) {

    }

    /**
     * A new event, with this model as both source and dataset, is built for each registered
     * listener.
     */
    public void update() {
        for (Iterator iterator = datasetChangeListeners.iterator(); iterator.hasNext(); ) {
            DatasetChangeListener listener = (DatasetChangeListener) iterator.next();
            listener.datasetChanged(new DatasetChangeEvent(this, this));
        }
    }

    public void setIncludeUnreliableValuesInRange(boolean include) {
    }

    public void setDatumIsLocal(boolean local) {
        this.datumLocal = local;
    }

    public Object getSeries(int series) {
        return arrays[series];
    }

    private Double packDouble(double value) {
        return Double.isNaN(value) ? null : value;
    }

    /**
     * Returns the longest series length, so callers must not assume every series has this many
     * items.
     */
    public int getItemCount() {
        return itemsCount;
    }

    private int getRatingSeriesItemCount(int series) {
        return ratingCurveSeriesList.get(series).getSeriesLength();
    }

    private double getRatingSeriesXValue(int series, int item) {
        return ratingCurveSeriesList.get(series).getXValue(item);
    }

    private double getRatingSeriesYValue(int series, int item) {
        return ratingCurveSeriesList.get(series).getYValue(item);
    }

    /**
     * Returns the midpoint to the previous x. For example, with x values 2 and 6 at items 0 and 1,
     * the start of item 1 is 6 - (6 - 2) / 2 = 4, while item 0 returns its own x of 2.
     */
    public double getRatingSeriesStartXValue(int series, int item) {
        double value = getRatingSeriesXValue(series, item);
        if (item - 1 < 0)
            return value;
        double prevValue = getRatingSeriesXValue(series, item - 1);
        return value - (value - prevValue) / 2.;
    }

    /**
     * Returns the midpoint to the next x. With the same values, the end of item 0 is 2 + (6 - 2) /
     * 2 = 4, which meets the start of item 1, and the last item returns its own x.
     */
    public double getRatingSeriesEndXValue(int series, int item) {
        RatingCurveSeries objectSeries = ratingCurveSeriesList.get(series);
        double value = objectSeries.getXValue(item);
        if (item + 1 >= objectSeries.getSeriesLength())
            return value;
        double nextValue = getRatingSeriesXValue(series, item + 1);
        return value + (nextValue - value) / 2.;
    }

}
