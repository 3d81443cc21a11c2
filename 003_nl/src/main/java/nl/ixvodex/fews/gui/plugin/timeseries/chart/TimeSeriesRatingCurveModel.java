/*
 * Presents a set of rating-curve time series to JFreeChart as an interval, table, range and flag
 * dataset. The constructor builds one RatingCurveSeries per array, reusing one supplied by the
 * chart options if present. At a display time it widens all series to a shared x interpolation
 * range, updates them, and gathers the item count and y bounds. Value getters delegate to the
 * series at the given index, interval x edges are midpoints to neighbouring items, and NaN values
 * are returned as null Numbers. Most flag, state and setting methods return fixed values or do
 * nothing.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.ratingcurve.RatingCurveSeries;
import nl.ixvodex.libx.jfreechart.FlagDataSet;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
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

public class TimeSeriesRatingCurveModel implements TimeSeriesChartBeanModel, IntervalXYDataset, XYDataset, TableXYDataset, RangeInfo, FlagDataSet {
    private final TimeSeriesArrays timeSeriesArrays;
    /**
     * Snapshot of the arrays, taken at construction and used for series keys and getSeries.
     */
    private final TimeSeriesArray[] arrays;
    private final List<DatasetChangeListener> datasetChangeListeners = new ArrayList<DatasetChangeListener>();

    /**
     * Chooses between local and global y bounds; the constructor sets both to the same values.
     */
    private boolean datumLocal = true;
    private final List<RatingCurveSeries> ratingCurveSeriesList = new ArrayList<RatingCurveSeries>();
    /**
     * The largest series length over all curves.
     */
    private int itemsCount = 0;
    private float minValueLocal = Float.NaN;
    private float maxValueLocal = Float.NaN;
    private float minValueGlobal = Float.NaN;
    private float maxValueGlobal = Float.NaN;

    /**
     * A displayTime of Long.MIN_VALUE means no display time: no common x range is computed and no
     * series is updated. Only RATING_CURVE arrays are accepted.
     */
    public TimeSeriesRatingCurveModel(final TimeSeriesArrays timeSeriesArrays, final ChartOptions chartOptions, long displayTime) {
        if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays == null");
        if (chartOptions == null) throw new NullPointerException("argument chartOptions == null");
        if (timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.RATING_CURVE)
            throw new IllegalArgumentException("timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.RATING_CURVE");

        this.timeSeriesArrays = timeSeriesArrays;
        this.arrays = timeSeriesArrays.toArray();

        boolean stageAxisVertical = false;
        if (chartOptions != null && chartOptions instanceof TSDChartOptions) {
            TSDChartOptions res = (TSDChartOptions) chartOptions;
            stageAxisVertical = res.getDisplayOptions().isStageAxisVertical();
        }

        minValueLocal = Float.POSITIVE_INFINITY;
        maxValueLocal = Float.NEGATIVE_INFINITY;
        minValueGlobal = Float.POSITIVE_INFINITY;
        maxValueGlobal = Float.NEGATIVE_INFINITY;
        // Sentinels for a running union of the series x ranges: the ranges [0,5] and [2,8] merge
        // into [0,8].
        float[] xRange = new float[] { Float.MAX_VALUE, -Float.MAX_VALUE };
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            RatingCurveSeries ratingCurveSeries;
            final Object series = chartOptions.getSeriesObject(array);
            if (series != null && series instanceof RatingCurveSeries) {
                ratingCurveSeries = (RatingCurveSeries) series;
            } else {
                ratingCurveSeries = new RatingCurveSeries(array, stageAxisVertical);
            }
            ratingCurveSeriesList.add(ratingCurveSeries);
            // Series whose getXrange returns null do not contribute to the shared range.
            if (displayTime != Long.MIN_VALUE) {
                final float[] range = ratingCurveSeries.getXrange(displayTime);
                if (range != null) {
                    xRange[0] = Math.min(xRange[0], range[0]);
                    xRange[1] = Math.max(xRange[1], range[1]);
                }
            }
        }

        for (int i = 0; i < ratingCurveSeriesList.size(); i++) {
            final RatingCurveSeries ratingCurveSeries = ratingCurveSeriesList.get(i);
            // The shared range is applied only if at least one series contributed to both ends.
            if (xRange[0] != Float.MAX_VALUE && xRange[1] != -Float.MAX_VALUE) {
                ratingCurveSeries.setInterpolationRange(xRange);
            }
            if (displayTime != Long.MIN_VALUE) {
                ratingCurveSeries.update(displayTime);
            }

            itemsCount = Math.max(itemsCount, ratingCurveSeries.getSeriesLength());
            // Math.min and Math.max propagate NaN, so one series with a NaN extreme makes the
            // bound NaN, and getRangeBounds then returns null.
            final float minY = (float) ratingCurveSeries.getYmin();
            final float maxY = (float) ratingCurveSeries.getYmax();
            minValueLocal = Math.min(minValueLocal, minY);
            maxValueLocal = Math.max(maxValueLocal, maxY);
        }

        minValueGlobal = minValueLocal;
        maxValueGlobal = maxValueLocal;

        // Runs while no listener can yet be registered, so it notifies no one.
        update();
    }

    /**
     * No ordering of x values is promised to the chart.
     */
    public DomainOrder getDomainOrder() {
        return DomainOrder.NONE;
    }

    public int getItemCount(final int series) {
        return getRatingSeriesItemCount(series);
    }

    public Number getX(final int series, final int item) {
        return packDouble(getXValue(series, item));
    }

    public double getXValue(final int series, final int item) {
        return getRatingSeriesXValue(series, item);
    }

    public Number getY(final int series, final int item) {
        return packDouble(getYValue(series, item));
    }

    public double getYValue(final int series, final int item) {
        return getRatingSeriesYValue(series, item);
    }

    public int getSeriesCount() {
        return timeSeriesArrays.size();
    }

    /**
     * Series are keyed by location id, so several curves at one location share a key.
     */
    public Comparable getSeriesKey(final int series) {
        return arrays[series].getHeader().getLocationId();
    }

    public int indexOf(final Comparable seriesKey) {
        throw new UnsupportedOperationException("indexOf(Comparable seriesKey) not supported yet !");
    }

    public Number getStartX(final int series, final int item) {
        return packDouble(getStartXValue(series, item));
    }

    public double getStartXValue(final int series, final int item) {
        return getRatingSeriesStartXValue(series, item);
    }

    public Number getEndX(final int series, final int item) {
        return packDouble(getEndXValue(series, item));
    }

    public double getEndXValue(final int series, final int item) {
        return getRatingSeriesEndXValue(series, item);
    }

    public Number getStartY(final int series, final int item) {
        return packDouble(getStartYValue(series, item));
    }

    /**
     * Intervals start at 0 on the y axis, so bars rise from zero up to the y value.
     */
    public double getStartYValue(final int series, final int item) {
        return 0;
    }

    public Number getEndY(final int series, final int item) {
        return getY(series, item);
    }

    public double getEndYValue(final int series, final int item) {
        return getYValue(series, item);
    }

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

    /**
     * A NaN lower bound yields null, so the chart has no range information from this dataset.
     */
    public Range getRangeBounds(boolean includeInterval) {
        final double lower = getRangeLowerBound(includeInterval);
        if (Double.isNaN(lower)) {
            return null;
        }
        final double upper = getRangeUpperBound(includeInterval);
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
     * Each registered listener gets its own change event whose source and dataset are this model.
     */
    public void update() {
        for (Iterator i = datasetChangeListeners.iterator(); i.hasNext(); ) {
            final DatasetChangeListener listener = (DatasetChangeListener) i.next();
            listener.datasetChanged(new DatasetChangeEvent(this, this));
        }
    }

    /**
     * These three setters have no effect on this model.
     */
    public void setIncludeUnreliableValuesInRange(final boolean include) {
    }

    public void setEditMode(boolean value) {
    }

    public void setDatumIsLocal(boolean local) {
        this.datumLocal = local;
    }

    public void setShowUnreliableValuesInChart(boolean showUnreliableValuesInChart) {
    }

    /**
     * Returns the raw TimeSeriesArray, not the RatingCurveSeries.
     */
    public Object getSeries(final int series) {
        return arrays[series];
    }

    /**
     * NaN becomes null so the chart sees the item as missing.
     */
    private Double packDouble(final double value) {
        if (Double.isNaN(value)) return null;
        else return value;
    }

    // extra methods for x - y places-----------------------------------------------
    public int getItemCount() {
        return itemsCount;
    }

    private int getRatingSeriesItemCount(final int series) {
        return ratingCurveSeriesList.get(series).getSeriesLength();
    }

    private double getRatingSeriesXValue(final int series, final int item) {
        return ratingCurveSeriesList.get(series).getXValue(item);
    }

    private double getRatingSeriesYValue(final int series, final int item) {
        return ratingCurveSeriesList.get(series).getYValue(item);
    }

    private byte getRatingSeriesFlag(final int series, final int item) {
        return ratingCurveSeriesList.get(series).getFlag(item);
    }

    /**
     * Halfway to the previous x: x 10 with predecessor 6 gives 8. The first item returns its own
     * x.
     */
    public double getRatingSeriesStartXValue(final int series, final int item) {
        final double value = getRatingSeriesXValue(series, item);
        if (item - 1 < 0) {
            return value;
        } else {
            final double previousValue = getRatingSeriesXValue(series, item - 1);
            return value - (value - previousValue) / 2;
        }
    }

    /**
     * Halfway to the next x: x 10 with successor 14 gives 12. The last item returns its own x.
     */
    public double getRatingSeriesEndXValue(final int series, final int item) {
        final RatingCurveSeries objectSeries = ratingCurveSeriesList.get(series);
        final double value = objectSeries.getXValue(item);

        if (item + 1 >= objectSeries.getSeriesLength()) {
            return value;
        } else {
            final double nextTime = getRatingSeriesXValue(series, item + 1);
            return value + (nextTime - value) / 2;
        }
    }

    public byte getFlag(final int series, final int item) {
        return getRatingSeriesFlag(series, item);
    }

    /**
     * Rating-curve items carry no flag source, detection-range, state, comment or manual
     * information, so fixed defaults are returned.
     */
    public byte getFlagSource(final int series, final int item) {
        return FlagSource.NONE.toByte();
    }

    public byte getOutOfDetectionRangeFlag(final int series, final int item) {
        return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE.toByte();
    }

    public byte getState(final int series, final int item) {
        return State.NORMAL.toByte();
    }

    public boolean hasComment(int series, int item) {
        return false;
    }

    public boolean isManual(int series, int item) {
        return false;
    }
}
