/*
 * Turns a set of rating-curve or scalar-map time series into one JFreeChart dataset that supports
 * XY, interval, table and range queries. The constructor wraps each series in a LookupTableSeries:
 * the one from the chart options, or a pseudo series for lookup-table headers, or otherwise an
 * object series. It then makes a first pass to merge their x ranges at the display time into one
 * shared interpolation range. A second pass updates each series and gathers the y range and the
 * longest series length. Point, interval and flag queries delegate by series index into that list.
 * Interval bars reach from y 0 up to each value, and along x to the midpoints with neighbouring
 * items.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableKey;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableObjectSeries;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTablePseudoSeries;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableSeries;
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

public class TimeSeriesLookupTableModel implements TimeSeriesChartBeanModel, IntervalXYDataset, XYDataset, TableXYDataset, RangeInfo, FlagDataSet {
    private final TimeSeriesArrays timeSeriesArrays;
    /**
     * A snapshot taken once in the constructor. getSeries returns its elements by index.
     */
    private final TimeSeriesArray[] arrays;
    /**
     * Listeners are notified only when update() is called.
     */
    private final List<DatasetChangeListener> datasetChangeListeners = new ArrayList<DatasetChangeListener>();

    //xy data
    private final List<LookupTableSeries> lookupTableSeriesList = new ArrayList<LookupTableSeries>();

    //Range data
    private boolean datumLocal = true;

    //Total number of items
    private int itemsCount = 0;

    //Range data
    private float minValueOnDisplayTime = Float.NaN;
    private float maxValueOnDisplayTime = Float.NaN;
    /**
     * The absolute bounds are set in the constructor to the same values as the display-time range.
     */
    private float absoluteMinimum = Float.NaN;
    private float absoluteMaximum = Float.NaN;

    /**
     * Rejects null arrays or options, and any common type other than RATING_CURVE or SCALAR_MAP,
     * before building any state.
     */
    public TimeSeriesLookupTableModel(TimeSeriesArrays timeSeriesArrays, ChartOptions chartOptions, boolean unreliable, long displayTime, DateFormat tooltipDateFormat) {
        if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays == null");
        if (chartOptions == null) throw new NullPointerException("argument chartOptions == null");

        TimeSeriesArray.Type timeSeriesType = timeSeriesArrays.getCommonType();
        if (timeSeriesType != TimeSeriesArray.Type.RATING_CURVE && timeSeriesType != TimeSeriesArray.Type.SCALAR_MAP) {
            throw new IllegalArgumentException("timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.RATING_CURVE && timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.SCALAR_MAP");
        }

        this.timeSeriesArrays = timeSeriesArrays;
        this.arrays = timeSeriesArrays.toArray();

        boolean stageAxisVertical = false;
        // The stage axis orientation is read only from TSDChartOptions. Any other options leave it
        // horizontal (false).
        if (chartOptions != null && chartOptions instanceof TSDChartOptions) {
            TSDChartOptions chartOptions1 = (TSDChartOptions) chartOptions;
            stageAxisVertical = chartOptions1.getDisplayOptions().isStageAxisVertical();
        }

        //Range
        minValueOnDisplayTime = Float.POSITIVE_INFINITY;
        maxValueOnDisplayTime = Float.NEGATIVE_INFINITY;
        absoluteMinimum = Float.POSITIVE_INFINITY;
        absoluteMaximum = Float.NEGATIVE_INFINITY;

        //XY Range: {min, max}, shared by all series as interpolation range
        float[] xValueRangeOnDisplayTime = new float[]{Float.MAX_VALUE, -Float.MAX_VALUE};

        // First pass: creates one LookupTableSeries per array and widens the shared x range. For
        // example, series x ranges [0, 5] and [2, 8] at the display time merge to [0, 8].
        for (int i = 0, timeSeriesSize = timeSeriesArrays.size(); i < timeSeriesSize; i++) {
            TimeSeriesArray timeSeries = timeSeriesArrays.get(i);
            float[] xRangeOnDisplayTime = null;
            Object object = chartOptions.getSeriesObject(timeSeries);
            LookupTableSeries lookupTableSeries;
            if (object instanceof LookupTableSeries) {
                lookupTableSeries = (LookupTableSeries) object;
            } else if (timeSeries.getHeader() instanceof LookupTableHeader) {
                lookupTableSeries = new LookupTablePseudoSeries(timeSeries, stageAxisVertical, unreliable, tooltipDateFormat);
            } else {
                lookupTableSeries = new LookupTableObjectSeries(timeSeries, stageAxisVertical, unreliable);
            }

            lookupTableSeriesList.add(lookupTableSeries);

            // Long.MIN_VALUE means no display time, so no x ranges are gathered and the series are
            // not updated.
            if (displayTime != Long.MIN_VALUE) {
                xRangeOnDisplayTime = lookupTableSeries.getXrange(displayTime);
                if (xRangeOnDisplayTime != null) {
                    xValueRangeOnDisplayTime[0] = Math.min(xValueRangeOnDisplayTime[0], xRangeOnDisplayTime[0]);
                    xValueRangeOnDisplayTime[1] = Math.max(xValueRangeOnDisplayTime[1], xRangeOnDisplayTime[1]);
                }
            }
        }


        // The second pass has to follow the first, because every series needs the merged x range
        // before it is updated.
        for (int i = 0; i < lookupTableSeriesList.size(); i++) {
            LookupTableSeries lookupTableSeries = lookupTableSeriesList.get(i);

            // If both sentinels are unchanged, no series reported an x range, and the
            // interpolation range is left unset.
            if (xValueRangeOnDisplayTime[0] != Float.MAX_VALUE && xValueRangeOnDisplayTime[1] != -Float.MAX_VALUE) {
                lookupTableSeries.setInterpolationRange(xValueRangeOnDisplayTime);
            }

            if (displayTime != Long.MIN_VALUE) {
                lookupTableSeries.update(displayTime);
            }

            // itemsCount is the length of the longest series, as returned by the no-argument
            // getItemCount.
            itemsCount = Math.max(itemsCount, lookupTableSeries.getSeriesLength());

            float start = lookupTableSeries.getYmin();
            float end = lookupTableSeries.getYmax();

            // Math.min and Math.max return NaN if either argument is NaN, so one series reporting
            // NaN makes the bound NaN, and getRangeBounds then returns null.
            minValueOnDisplayTime = Math.min(minValueOnDisplayTime, start);
            maxValueOnDisplayTime = Math.max(maxValueOnDisplayTime, end);
        }

        absoluteMinimum = minValueOnDisplayTime;
        absoluteMaximum = maxValueOnDisplayTime;

        // The listener list is still empty at construction, so this call notifies no one. Later
        // calls notify the listeners added since.
        update();
    }

    public DomainOrder getDomainOrder() {
        return DomainOrder.NONE;
    }

    public int getItemCount(int series) {
        return getLookupTabelSeriesItemCount(series);
    }

    /**
     * packDouble turns a NaN value into null, so JFreeChart treats the point as missing.
     */
    public Number getX(int series, int item) {
        return packDouble(getXValue(series, item));
    }

    public double getXValue(int series, int item) {
        return getLookupTableSeriesXValue(series, item);
    }

    public Number getY(int series, int item) {
        return packDouble(getYValue(series, item));
    }

    public double getYValue(int series, int item) {
        return getLookupTableSeriesYValue(series, item);
    }

    public String getXYValueToolTip(int series, int item) {
        return lookupTableSeriesList.get(series).getXYValueToolTip(item);
    }

    /**
     * Equals the size of lookupTableSeriesList, because the constructor adds exactly one series
     * per array.
     */
    public int getSeriesCount() {
        return timeSeriesArrays.size();
    }

    public LookupTableKey getSeriesKey(int series) {
        return lookupTableSeriesList.get(series).getLookupTableKey();
    }

    public int indexOf(@SuppressWarnings({"rawtypes"}) Comparable comparable) {
        throw new UnsupportedOperationException("indexOf(Comparable seriesKey) not supported yet !");
    }

    public Number getStartX(int series, int item) {
        return packDouble(getStartXValue(series, item));
    }

    public double getStartXValue(int series, int item) {
        return getLookupTableSeriesStartXValue(series, item);
    }

    public Number getEndX(int series, int item) {
        return packDouble(getEndXValue(series, item));
    }

    public double getEndXValue(int series, int item) {
        return getLookupTableSeriesEndXValue(series, item);
    }

    public Number getStartY(int series, int item) {
        return packDouble(getStartYValue(series, item));
    }

    /**
     * Every interval bar starts at y 0. Together with getEndYValue, this makes each bar reach from
     * 0 to the item's value.
     */
    public double getStartYValue(int series, int item) {
        return 0.0;
    }

    public Number getEndY(int series, int item) {
        return getY(series, item);
    }

    public double getEndYValue(int series, int item) {
        return getYValue(series, item);
    }

    /**
     * datumLocal picks between the display-time and absolute bounds. The includeInterval flag is
     * not used.
     */
    public double getRangeLowerBound(boolean includeInterval) {
        return datumLocal ? minValueOnDisplayTime : absoluteMinimum;
    }

    public double getRangeUpperBound(boolean includeInterval) {
        return datumLocal ? maxValueOnDisplayTime : absoluteMaximum;
    }

    /**
     * A NaN lower bound means no usable range, so null is returned instead of a Range.
     */
    public Range getRangeBounds(boolean includeInterval) {
        double min = getRangeLowerBound(includeInterval);
        if (Double.isNaN(min)) {
            return null;
        }
        double max = getRangeUpperBound(includeInterval);
        return new Range(min, max);
    }

    public void addChangeListener(DatasetChangeListener listener) {
        datasetChangeListeners.add(listener);
    }

    public void removeChangeListener(DatasetChangeListener listener) {
        datasetChangeListeners.remove(listener);
    }

    public DatasetGroup getGroup() {
        return null;  //Todo: not sure if this is the most appropriate thing to be returning here...
    }

    public void setGroup(DatasetGroup datasetGroup) {
        //Todo: not sure if this is the most appropriate thing to be doing here...
    }

    /**
     * Builds a fresh event for each listener, with this dataset as both source and dataset.
     */
    public void update() {
        for (DatasetChangeListener listener : datasetChangeListeners) {
            listener.datasetChanged(new DatasetChangeEvent(this, this));
        }
    }

    /**
     * Unreliable values are handled by the flag passed to the constructor when series are built,
     * so this setter changes nothing.
     */
    public void setIncludeUnreliableValuesInRange(boolean enabled) {
        //ignored
    }

    /**
     * Only changes which bounds the range methods return. It does not call update(), so listeners
     * must be refreshed separately.
     */
    public void setDatumIsLocal(boolean datumIsLocal) {
        this.datumLocal = datumIsLocal;
    }

    public void setShowUnreliableValuesInChart(boolean show) {
        // ignored
    }

    public Object getSeries(int seriesIndex) {
        return arrays[seriesIndex];
    }

    /**
     * NaN becomes null. Any other value is boxed as a Double.
     */
    private Double packDouble(double value) {
        if (Double.isNaN(value))
            return null;
        else
            return value;
    }

    public int getItemCount() {
        return itemsCount;
    }

    /**
     * Returns the item count of the given series alone, read from its LookupTableSeries.
     */
    private int getLookupTabelSeriesItemCount(int series) {
        int startLookupTableSeriesItemCount = 0;
        if (series > 0) {
            //TOdo: Fill out this snippet of code.
        }
        int lookupTableSeriesItemCount = lookupTableSeriesList.get(series).getSeriesLength();

        return lookupTableSeriesItemCount;
    }

    private double getLookupTableSeriesXValue(int subSeries, int item) {
        return lookupTableSeriesList.get(subSeries).getXValue(item);
    }

    private double getLookupTableSeriesYValue(int subSeries, int item) {
        return lookupTableSeriesList.get(subSeries).getYValue(item);
    }

    private byte getLookupTableSeriesFlag(int subSeries, int item) {
        return lookupTableSeriesList.get(subSeries).getFlag(item);
    }

    /**
     * Halfway back to the previous item. For example, x = 10 with a previous x of 6 gives 10 - 4/2
     * = 8. The first item returns its own x.
     */
    public double getLookupTableSeriesStartXValue(int subSeries, int item) {
        double xValue = getLookupTableSeriesXValue(subSeries, item);
        if (item - 1 < 0) return xValue;

        double startXValue = xValue - (xValue - getLookupTableSeriesXValue(subSeries, item - 1)) / 2;
        return startXValue;
    }

    /**
     * Halfway forward to the next item. For example, x = 10 with a next x of 14 gives 12. The last
     * item returns its own x.
     */
    public double getLookupTableSeriesEndXValue(int subSeries, int item) {
        LookupTableSeries lookupTableSeries = lookupTableSeriesList.get(subSeries);
        double xValue = lookupTableSeries.getXValue(item);
        if (item + 1 >= lookupTableSeries.getSeriesLength()) return xValue;

        double endXValue = xValue + (getLookupTableSeriesXValue(subSeries, item + 1) - xValue) / 2;
        return endXValue;
    }

    /**
     * Only the flag comes from the series data. Flag source, detection range, state, comment and
     * manual markers are fixed defaults for every item.
     */
    public byte getFlag(int seriesIndex, int itemIndex) {
        return getLookupTableSeriesFlag(seriesIndex, itemIndex);
    }

    public byte getFlagSource(int seriesIndex, int itemIndex) {
        return FlagSource.NONE.toByte();
    }

    public byte getOutOfDetectionRangeFlag(int seriesIndex, int itemIndex) {
        return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE.toByte();
    }

    public byte getState(int seriesIndex, int itemIndex) {
        return State.NORMAL.toByte();
    }

    public boolean hasComment(int seriesIndex, int itemIndex) {
        return false;
    }

    public boolean isManual(int seriesIndex, int itemIndex) {
        return false;
    }

    public boolean containsRanges(int seriesIndex) {
        return false;
    }
}
