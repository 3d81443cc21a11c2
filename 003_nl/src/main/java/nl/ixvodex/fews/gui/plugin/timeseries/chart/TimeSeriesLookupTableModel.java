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

/**
 * This class, a {@link Dataset} implementation, is not thread safe. The user
 * has to be sure that bean is not updated on the one hand while it's data are read on
 * the another.
 * <p/>
 * The user must also be sure that the underlying {@link TimeSeriesArrays} do
 * not change. Time series data i.e. vector values can be not freezed, i.e.
 * bean user should assure that time series data or vectors do not change
 * while this bean reads them. It is assumed that geometry can not be updated.
 */
@SuppressWarnings({"ForLoopReplaceableByForEach", "SuspiciousNameCombination"})
public class TimeSeriesLookupTableModel implements

        TimeSeriesChartBeanModel, IntervalXYDataset, XYDataset, TableXYDataset, RangeInfo, FlagDataSet {

    /**
     * Thread-safe list of time series arrays i.e. thread-safe set of {@link
     * TimeSeriesArray}s. Net time series arrays will not be added or removed
     * from this set in the life time of this bean.
     */
    private final TimeSeriesArrays     timeSeriesArrays;
    /**
     * array cashing underlying time series arrays for performance
     */
    private final TimeSeriesArray[]    arrays;

    private final List<DatasetChangeListener>         datasetChangeListeners      = new ArrayList<DatasetChangeListener>();
    private final List<LookupTableSeries>     lookupTableSeriesList   = new ArrayList<LookupTableSeries>();

    private boolean datumLocal=true;
    private int itemsCount=0;

    //local data
    private float minValueLocal=Float.NaN;
    private float maxValueLocal=Float.NaN;
    //global data
    private float minValueGlobal=Float.NaN;
    private float maxValueGlobal=Float.NaN;

    /**
     * Create new TimeSeriesLookupTableModel on underlying timeSeriesArrays.
     */
    public TimeSeriesLookupTableModel(TimeSeriesArrays timeSeriesArrays, ChartOptions options, boolean showModifiedValues, long time, DateFormat timeFormat) {
        // Both arguments are required; a null fails here, before any field is set.
        if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays == null");
        if (options == null) throw new NullPointerException("argument chartOptions == null");
        // Only rating-curve and scalar-map arrays can be shown as lookup tables; every other
        // common type is rejected.
        if (timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.RATING_CURVE && timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.SCALAR_MAP)
            throw new IllegalArgumentException("timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.RATING_CURVE && timeSeriesArrays.getCommonType() "+
                "!= TimeSeriesArray.Type.SCALAR_MAP");

        this.timeSeriesArrays=timeSeriesArrays;
        // Snapshot taken once, so getSeries must be given indexes in the same order as
        // timeSeriesArrays.
        this.arrays = timeSeriesArrays.toArray();
        boolean displayDepthOnYaxis = false;
        if (options!=null&&options instanceof TSDChartOptions){
            displayDepthOnYaxis = ((TSDChartOptions)options).getDisplayOptions().isStageAxisVertical();
        }

        this.minValueLocal =Float.POSITIVE_INFINITY;
        this.maxValueLocal =Float.NEGATIVE_INFINITY;
        this.minValueGlobal =Float.POSITIVE_INFINITY;
        this.maxValueGlobal =Float.NEGATIVE_INFINITY;

        float xMinMax[]=new float[2];
        xMinMax[0]=Float.MAX_VALUE;
        xMinMax[1]=-Float.MAX_VALUE;
        int size=timeSeriesArrays.size();

        for (int i = 0; i<size; i++) {
            TimeSeriesArray ts = timeSeriesArrays.get(i);
            // A series object supplied by the chart options is used as is. Otherwise the header
            // type decides: a LookupTableHeader gives a pseudo series, any other header an object
            // series built for the given time.
            Object obj = options.getSeriesObject(ts);
            LookupTableSeries l;
            if (obj instanceof LookupTableSeries) l = (LookupTableSeries)obj;
            else {
                if (ts.getHeader() instanceof LookupTableHeader)
                    l = new LookupTablePseudoSeries(ts, displayDepthOnYaxis, showModifiedValues, timeFormat);
                else
                    l = new LookupTableObjectSeries(ts, displayDepthOnYaxis, showModifiedValues, time, timeFormat); 

            }
            lookupTableSeriesList.add(l);
            // Long.MIN_VALUE means no time was given. Then no x-range is collected and no series
            // is updated to a time.
            if (time!=Long.MIN_VALUE){
                float xMinMaxSeries[] = l.getXrange(time);
                if (xMinMaxSeries!=null){
                    // The combined x-range is the union over all series. For example, ranges [0,
                    // 5] and [2, 8] give [0, 8].
                    xMinMax[0] = Math.min(xMinMax[0],xMinMaxSeries[0]);
                    xMinMax[1] = Math.max(xMinMax[1],xMinMaxSeries[1]);
                }
            }
        }
        //make all series range Axis as same as others in case of object series
        for (int i=0;i<lookupTableSeriesList.size();i++){
            LookupTableSeries series = lookupTableSeriesList.get(i);
            // Only non-modifiable series get the shared interpolation range, so they all span the
            // same x-axis.
            if (!series.isModifiable()){
                // If both sentinels are still in place, no series reported a range, and the series
                // keep their own.
                if (xMinMax[0]!=Float.MAX_VALUE &&
                    xMinMax[1]!=-Float.MAX_VALUE) series.setInterpolationRange(xMinMax);
            }
            // Series are updated before their y-extremes are read, so the bounds below belong to
            // the selected time.
            if (time!=Long.MIN_VALUE) series.update(time);
            itemsCount = Math.max(itemsCount, series.getSeriesLength());
            float localMinY=series.getYmin();
            float localMaxY=series.getYmax();
            // Math.min and Math.max pass NaN through. One series with a NaN extreme makes the
            // bound NaN, and getRangeBounds then returns null.
            minValueLocal=Math.min(minValueLocal, localMinY);
            maxValueLocal=Math.max(maxValueLocal, localMaxY);
        }
        // Global bounds are copied from the local ones, so setDatumIsLocal does not change the
        // reported range.
        minValueGlobal=minValueLocal;
        maxValueGlobal=maxValueLocal;

        // No listener can be registered yet at this point, so this call notifies nobody.
        update();
    }

    public DomainOrder getDomainOrder() {
        return DomainOrder.NONE;
    }

    public int getItemCount(int series) {
        return getLookupTabelSeriesItemCount(series);
    }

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

    public int getSeriesCount() {
        // One lookup series is added per array in the constructor, so this count also bounds
        // indexes into lookupTableSeriesList.
        return timeSeriesArrays.size();
    }

    public LookupTableKey getSeriesKey(int series) {
        return lookupTableSeriesList.get(series).getLookupTableKey();
    }

    public int indexOf(Comparable seriesKey) {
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

    public double getStartYValue(int series, int item) {
        // Bars always start at zero and end at the item's y value (see getEndY).
        return 0;
    }

    public Number getEndY(int series, int item) {
        return getY(series, item);
    }

    public double getEndYValue(int series, int item) {
        return getYValue(series, item);
    }


    /**
     * Returns the lower bound of the range of values in the object series.
     *
     * @param includeInterval ignored - set true for all kind of series
     *
     * @return lower bound of the range of values in the object series.
     */
    public double getRangeLowerBound(boolean includeInterval) {
        if (datumLocal)
            return minValueLocal;
        else
            return minValueGlobal;
    }

    /**
     * Returns the upper bound of the range of values in the object series.
     *
     * @param includeInterval ignored - set true for all kind of series
     *
     * @return upper bound of the range of values in the object series.
     */
    public double getRangeUpperBound(boolean includeInterval) {
        if (datumLocal)
            return maxValueLocal;
        else
            return maxValueGlobal;
    }

    public Range getRangeBounds(boolean includeInterval) {
        final double rangeLowerBound = getRangeLowerBound(includeInterval);
        // A NaN lower bound makes the bounds null, leaving the axis range to the chart. The upper
        // bound is not checked separately.
        if (Double.isNaN(rangeLowerBound)) return null;
        final double rangeUpperBound = getRangeUpperBound(includeInterval);
        return new Range(rangeLowerBound, rangeUpperBound);
    }

    public void addChangeListener(DatasetChangeListener changeListener) {
        datasetChangeListeners.add(changeListener);
    }

    public void removeChangeListener(DatasetChangeListener changeListener) {
        datasetChangeListeners.remove(changeListener);
    }

    public DatasetGroup getGroup() {
        return null;
    }

    public void setGroup(DatasetGroup datasetGroup) {
    }

  // TimeSeriesChartBeanModel extra methods implementation -----------------

  public void update() {
    // A new event is sent to each listener. A listener that adds or removes listeners during this
    // loop makes the ArrayList iterator throw ConcurrentModificationException.
    for (DatasetChangeListener datasetChangeListener : datasetChangeListeners)
      datasetChangeListener.datasetChanged(new DatasetChangeEvent(this, this));
  }

    public void setIncludeUnreliableValuesInRange(boolean include) {
        //ignore
    }

    public void setDatumIsLocal(boolean local) {
      datumLocal=local;
    }

    public void setShowUnreliableValuesInChart(boolean show) {
        //ignore
    }

    /*
   * Gets the series underlying time series array for performance optimized access
   * on <code>arrays</code> array named basket.
   */
    public Object getSeries(int series) {
        // Returns the raw TimeSeriesArray, not the LookupTableSeries built from it.
        return arrays[series];
    }

    /**
     * Packs double value to its object package class in order to return null
     * for the <code>Double.NaN</code> values.
     *
     * @param value double value to pack
     * @return packed double value as <code>Double</code> object packed
     *         version o returned value or <code>null</code> if <code>value</code>
     *         above is <code>Double.NaN</code>
     */
    @SuppressWarnings({"ReturnOfNull"})
    private Double packDouble(double value) {
        // NaN is returned as null so the chart treats the value as missing rather than plotting
        // it.
        return Double.isNaN(value) ? null : value;
    }


    // TableXYDataset item count. It is the length of the longest series, taken in the constructor.
    public int getItemCount() {
     return itemsCount;
  }

    private int getLookupTabelSeriesItemCount(int series){
    return lookupTableSeriesList.get(series).getSeriesLength();
    }

    private double getLookupTableSeriesXValue(int series, int item){
    return lookupTableSeriesList.get(series).getXValue(item);
  }

  private double getLookupTableSeriesYValue(int series, int item){
    return lookupTableSeriesList.get(series).getYValue(item);
  }

  private byte getLookupTableSeriesFlag(int series, int item) {
    return lookupTableSeriesList.get(series).getFlag(item);
  }

  public double getLookupTableSeriesStartXValue(int series, int item){
    double start=lookupTableSeriesList.get(series).getXValue(item);
    // The first item has no predecessor, so its interval starts at its own x.
    if (item-1<0) return start;
    double end=lookupTableSeriesList.get(series).getXValue(item-1);
    // Starts halfway to the previous x. For example, x values 2 then 6 give item 1 a start of 6 -
    // (6 - 2) / 2 = 4.
    return start-((start-end)/2);
  }

  public double getLookupTableSeriesEndXValue(int series, int item){
    LookupTableSeries lookupTableSeries=lookupTableSeriesList.get(series);
    double end = lookupTableSeries.getXValue(item);
    // The last item has no successor, so its interval ends at its own x.
    if (item+1>=lookupTableSeries.getSeriesLength()) return end;
    double start=getLookupTableSeriesXValue(series,item+1);
    // Ends halfway to the next x. For example, x values 2 then 6 give item 0 an end of 2 + (6 - 2)
    // / 2 = 4, which matches the start of item 1.
    return end+((start-end)/2);
  }



    public byte getFlag(int series, int item){
        return getLookupTableSeriesFlag(series, item);
    }

    public byte getFlagSource(int series, int item){
        // Only the flag comes from the series. Source, detection range, state, comment and manual
        // are fixed for every item.
        return FlagSource.NONE.toByte();
    }

    public byte getOutOfDetectionRangeFlag(int series, int item){
        return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE.toByte();
    }

    public byte getState(int series, int item){
        return State.NORMAL.toByte();
    }

    public boolean hasComment(int series, int item){
        return false;
    }

    public boolean isManual(int series, int item){
        return false;
    }

  public boolean containsRanges(int series) {
    return false;
  }

  public String getXYValueToolTip(int series, int item) {
      return lookupTableSeriesList.get(series).getXYValueToolTip(item);
  }
  
}
