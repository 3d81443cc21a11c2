/*
 * Presents a fixed set of scalar time series as a JFreeChart interval dataset, with X as the
 * sample time in milliseconds and Y as the sample value, optionally raised by a per-series local
 * datum. The constructor asks the chart listeners once per series whether it is drawn as bars and
 * whether it belongs to a shaded area, and stores the answers in arrays indexed like the series.
 * Bar series get a time interval around each sample and are stacked on each other. Series sharing
 * an area key are merged into a band, which the inner difference dataset exposes as a lower and an
 * upper series. Range bounds scan every series for its extreme values.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.XmlChartBuilder;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.libx.jfreechart.AreaDataSets;
import nl.ixvodex.libx.jfreechart.FlagDataSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;

public class TimeSeriesXYIntervalModel implements TimeSeriesChartBeanModel, IntervalXYDataset, TableXYDataset, RangeInfo, FlagDataSet, AreaDataSets {
    private final TimeSeriesArrays timeSeriesArrays;
    private final TimeSeriesArray[] arrays;
    private final ChartListeners listeners;
    /**
     * Dataset listeners registered here, or through an area dataset, are all notified together by
     * update().
     */
    private final List datasetChangeListeners = new ArrayList();
    /**
     * When true, values are returned as stored; when false, each value is raised by its series'
     * entry in localDatums.
     */
    private boolean datumLocal = true;

    /**
     * The arrays from here to localDatums are sized to the series count in the constructor and
     * indexed by series number.
     */
    private boolean[] bars;
    private boolean[] statisticBars;
    private Object[] areaKeys;
    private TimeSeriesDifferenceDataSet[] areaDataSets;

    private double localDatums[];
    private TimeStep cardinalTimeStep = SimpleEquidistantTimeStep.TEN_MINUTES;
    /**
     * True when the arrays report one common regular time step; bars are stacked only in that
     * case.
     */
    private boolean allSameRegularTimeStep;

    private boolean includeUnreliableValuesInRange = true;

    public TimeSeriesXYIntervalModel(TimeSeriesArrays timeSeriesArrays, ChartListeners listeners) {
        if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays");
        if (timeSeriesArrays.containsCoverages()) throw new IllegalArgumentException("argument timeSeriesArrays should only contain TimeSeriesFloatArrays");
        this.timeSeriesArrays = timeSeriesArrays;
        // This must be assigned before the loop, because getLocalDatum reads it.
        this.arrays = timeSeriesArrays.toArray();
        this.listeners = listeners;
        this.bars = new boolean[timeSeriesArrays.size()];
        this.statisticBars = new boolean[timeSeriesArrays.size()];
        this.areaKeys  = new Object[timeSeriesArrays.size()];
        this.areaDataSets = new TimeSeriesDifferenceDataSet[timeSeriesArrays.size()];
        this.localDatums = new double[timeSeriesArrays.size()];
        TimeStep timeStep = timeSeriesArrays.getCommonTimeStep();
        allSameRegularTimeStep =  timeStep != null && timeStep.isRegular();
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            String lineStyle = listeners.fireGetSeriesLineStyle(array);
            bars[i] = "bar".equals(lineStyle);
            if (bars[i] && listeners.fireIsSeriesStatistic(array))
                 statisticBars[i] = true;
            Object areaKey = listeners.fireGetAreaKey(array);
            // The contains check runs before areaKeys[i] is set, so only the first series carrying
            // a key gets a difference dataset; later series with the same key keep a null entry.
            if (areaKey != null && !ObjectArrayUtils.contains(areaKeys, areaKey))
                areaDataSets[i] = new TimeSeriesDifferenceDataSet(i, areaKey);
            areaKeys[i] = areaKey;
            localDatums[i] = getLocalDatum(i);
        }
    }

    public Number getStartX(int series, int item) {
        return packDouble(getStartXValue(series, item));
    }

    /**
     * For a bar, the width is the step length when the step is equidistant. Otherwise, for an
     * accumulative series it is the gap back to the previous sample, and for any other series it
     * is the gap to the nearest neighbouring sample. An accumulative bar ends at its sample time,
     * so it starts one width earlier. Other bars are centred on the sample. With an hourly step
     * and a sample at T, the start is T minus 3600000 for an accumulative series and T minus
     * 1800000 otherwise.
     */
    public double getStartXValue(int series, int item) {
        if (!bars[series])
            return getXValue(series, item);
        TimeSeriesArray array = arrays[series];
        boolean isCumulative = array.getHeader().getParameterType().equals(ParameterType.ACCUMULATIVE);
        boolean isEquidistant = array.getTimeStep().isEquidistantMillis();
        long currentTime = array.getTime(item);
        long barWidth;
        if (isEquidistant) {
            barWidth = array.getTimeStep().getStepMillis();
        }   else if (isCumulative) {
            long previousTime;
            if (item == 0) {
                // The first sample has no predecessor of its own, so the earliest start time over
                // all non-empty series serves as its left edge.
                previousTime = getEarliestTime();
                if (previousTime == Long.MAX_VALUE) //no series has any values
                    previousTime = currentTime;
            } else {
                previousTime = array.getTime(item - 1);
            }
            barWidth = currentTime - previousTime;
        } else {
            long closestTime = getClosestTime(currentTime, array, item);
            barWidth = Math.abs(currentTime - closestTime);
        }
        if (isCumulative)
            return currentTime - barWidth;
        else
            return currentTime - (0.5 * barWidth);
    }

    public Number getEndX(int series, int item) {
       return packDouble(getEndXValue(series, item));
    }

    /**
     * Mirrors getStartXValue. An accumulative bar ends exactly at its sample time; any other bar
     * ends half a width after it.
     */
    public double getEndXValue(int series, int item) {
        if (!bars[series])
            return getXValue(series, item);
        TimeSeriesArray array = arrays[series];
        boolean isCummulative = array.getHeader().getParameterType().equals(ParameterType.ACCUMULATIVE);
        if (isCummulative)
            return getXValue(series, item);
        else {
            boolean isEquidistant = array.getTimeStep().isEquidistantMillis();
            long currentTime = array.getTime(item);
            long barWidth;
            if (isEquidistant) {
                barWidth = array.getTimeStep().getStepMillis();
            }  else {
                long closestTime = getClosestTime(currentTime, array, item);
                barWidth = Math.abs(currentTime - closestTime);
            }
            return currentTime + (0.5 * barWidth);
        }
    }

    public Number getStartY(int series, int item) {
        return packDouble(getStartYValue(series, item));
    }

    /**
     * For a stacked bar, the start is the highest value, at the same time, among the other bar
     * series that is still below this series' value, or 0 if there is none. Example: bar series
     * with 5 and 3 at time t give a start of 3 for the first and 0 for the second, because 5 is
     * not below 3. Area series delegate to the band lower edge instead.
     */
    public double getStartYValue(int series, int item) {
        if (areaKeys[series] != null)
            return getAreaStartYValue(series, item);
        TimeSeriesArray array = arrays[series];
        long time = array.getTime(item);
        float endValue = array.getValue(item);
        if (!datumLocal)
            endValue = (float) (endValue + localDatums[series]);
        // A missing value yields NaN, which packDouble turns into null, so JFreeChart skips the
        // item.
        if (Float.isNaN(endValue))
            return Double.NaN;
        if (!allSameRegularTimeStep) //bars are only stacked when all series share a regular time step
            return 0;
        double res = 0;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            if (i != series && bars[i]) {
                TimeSeriesArray array2 = arrays[i];
                int index2 = array2.indexOfTime(time);
                if (index2 != -1) {
                    float value = array2.getValue(index2);
                    if (!datumLocal)
                        value = (float) (value + localDatums[i]);
                    // Equal or higher values from other series are skipped, so two bars with the
                    // same value both start at 0 or below the lower neighbour.
                    if (value >= endValue)
                        continue;
                    // Because res starts at 0, negative values never raise the start, and a bar
                    // with a value of 0 or less starts at 0.
                    if (value > res)
                        res = value;
                }
            }
        }
        return res;
    }

    /**
     * Gives the lower edge of an area band as the minimum, at this sample's time, over all series
     * sharing the area key. Series with a sample at that exact time are included; others are
     * ignored.
     */
    private double getAreaStartYValue(int series, int item) {
        Object areaKey = areaKeys[series];
        int indexOf = ObjectArrayUtils.indexOf(areaKeys, areaKey);
        // Only the first series with a given key carries the band; the others return NaN so they
        // add no duplicate fill.
        if (indexOf != series) //not first
            return Double.NaN;
        TimeSeriesArray array = arrays[series];
        long time = array.getTime(item);
        double res = Double.POSITIVE_INFINITY;
        // With a single series in the area, the band runs from 0 up to that series' value.
        if (ObjectArrayUtils.indexOf(areaKeys, areaKey) == ObjectArrayUtils.lastIndexOf(areaKeys, areaKey))
            //its the only series with this key.
            return 0;
        else {
            for (int i = 0; i < areaKeys.length; i++) {
                Object key = areaKeys[i];
                if (key != null && key.equals(areaKey)) {
                    TimeSeriesArray array2 = arrays[i];
                    int index2 = array2.indexOfTime(time);
                    if (index2 != -1) {
                        float value = array2.getValue(index2);
                        if (value > res)
                            continue;
                        res = value;
                    }
                }
            }
        }
        // No series with this key had a sample at this time.
        if (res == Double.POSITIVE_INFINITY)
            return Double.NaN;
        return res;
    }

    /**
     * Counterpart of getAreaStartYValue that takes the maximum. For a key shared by series with
     * values 2 and 7 at time t, the band spans 2 to 7. Unlike the lower edge there is no
     * single-series special case, so a lone series returns its own value.
     */
    private double getAreaEndYValue(int series, int item) {
        Object areaKey = areaKeys[series];
        int indexOf = ObjectArrayUtils.indexOf(areaKeys, areaKey);
        if (indexOf != series) //not first
            return Double.NaN;
        TimeSeriesArray array = arrays[series];
        long time = array.getTime(item);
        double res = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < areaKeys.length; i++) {
            Object key = areaKeys[i];
            if (key != null && key.equals(areaKey)) {
                TimeSeriesArray array2 = arrays[i];
                int index2 = array2.indexOfTime(time);
                if (index2 != -1) {
                    float value = array2.getValue(index2);
                    if (value < res)
                        continue;
                    res = value;
                }
            }
        }
        if (res == Double.NEGATIVE_INFINITY)
            return Double.NaN;
        return res;
    }

    public Number getEndY(int series, int item) {
        return packDouble(getEndYValue(series, item));
    }

    public double getEndYValue(int series, int item) {
        if (areaKeys[series] != null)
            return getAreaEndYValue(series, item);
        else
            return getYValue(series, item);
    }

    public DomainOrder getDomainOrder() {
        return DomainOrder.NONE;
    }

    public int getItemCount(int series) {
        return arrays[series].size();
    }

    /**
     * Returns the raw sample time as a Long; it does not go through packDouble.
     */
    public Number getX(int series, int item) {
        return new Long(arrays[series].getTime(item));
    }

    public double getXValue(int series, int item) {
        return arrays[series].getTime(item);
    }

    public byte getFlag(int series, int item) { return arrays[series].getFlag(item); }

    public byte getOutOfDetectonRangeFlag(int series, int item) { return arrays[series].getOutOfDetectionRangeFlag(item); }

    public byte getState(int series, int item) { return arrays[series].getState(item); }

    public boolean hasComment(int series, int item) {
        return arrays[series].getComment(item) != null;
    }

    public boolean isManual(int series, int item) {
        return arrays[series].isManualValue(item);
    }

    public Number getY(int series, int item) {
        return packDouble(getYValue(series, item));
    }

    /**
     * A datum applies only when the header is a FewsTimeSeriesHeader whose parameter group has a
     * datum. The datum is then the location's Z coordinate, passed through the group's display
     * unit conversion when one exists. All other series get 0.
     */
    private double getLocalDatum(int series) {
        TimeSeriesArray floatArray = arrays[series];
        TimeSeriesHeader header = floatArray.getHeader();
        if (header instanceof FewsTimeSeriesHeader) {
           FewsTimeSeriesHeader fewsHeader = ((FewsTimeSeriesHeader)header);
           boolean hasDatum = fewsHeader.getParameter().getGroup().hasDatum();
           if (hasDatum) {
               float datum = (float) fewsHeader.getLocation().getGeoPoint().getZ();
               UnitConversion displayUnitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
               if (displayUnitConversion == null)
                   return datum;
                else
                   return displayUnitConversion.convert(datum);
           }
        }
        return 0;
    }

    public double getYValue(int series, int item) {
        TimeSeriesArray floatArray = arrays[series];
        // Indexes past the end of this series give NaN instead of failing. TableXYDataset callers
        // may ask up to getItemCount(), which is the longest series length.
        if (item < floatArray.size()) {
            if (datumLocal)
                return floatArray.getValue(item);
            else
                return floatArray.getValue(item) + localDatums[series];
        }
        return Double.NaN;
    }

    public int getSeriesCount() {
        return timeSeriesArrays.size();
    }

    /**
     * The key is the caption supplied by the chart listeners, so indexOf depends on captions being
     * distinct. The first match wins.
     */
    public Comparable getSeriesKey(int series) {
        return listeners.fireGetSeriesCaption(arrays[series]);
    }

    public int indexOf(Comparable seriesKey) {
        for (int i = 0, n = getSeriesCount(); i < n; i++) {
            if (getSeriesKey(i).equals(seriesKey)) return i;
        }
        return -1;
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
     * A fresh event with this model as both source and dataset is sent to each listener, in
     * registration order.
     */
    public void update() {
        Iterator iterator = datasetChangeListeners.iterator();
        while (iterator.hasNext()) {
            DatasetChangeListener listener = (DatasetChangeListener)iterator.next();
            listener.datasetChanged(new DatasetChangeEvent(this, this));
        }
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    /**
     * Changing this does not notify listeners; update() must be called for charts to redraw with
     * the new offsets.
     */
    public void setDatumIsLocal(boolean datumIsLocal) {
        this.datumLocal = datumIsLocal;
    }

    /**
     * JFreeChart treats a null Number as a missing value, so NaN is mapped to null here.
     */
    private Double packDouble(double d) {
        if (Double.isNaN(d))
            return null;
        else
            return new Double(d);
    }

    /**
     * Takes the minimum over all non-empty series, using the reliable-or-doubtful minimum index
     * unless unreliable values are included. Any non-empty bar series pulls the bound down to at
     * most 0, so bars always have their base in view. Example: bar values from 4 to 9 give a lower
     * bound of 0. The includeInterval argument is not consulted. The result is NaN when nothing
     * was found.
     */
    public double getRangeLowerBound(boolean includeInterval) {
        double res = Double.POSITIVE_INFINITY;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays[i];
            if (!array.isEmpty()) {
                if (bars[i] && 0 < res) {
                    res = 0;
                }
                int index = includeUnreliableValuesInRange ?
                        TimeSeriesUtils.indexOfMinIncludeUNRELIABLES(array, 0, array.size()) :
                        TimeSeriesUtils.indexOfMinReliableOrDoubtful(array, 0, array.size());
                if (index != -1) {
                    float value = array.getValue(index);
                    if (!datumLocal)
                        value = (float) (value + localDatums[i]);
                    if (value < res) {
                        res = value;
                    }
                }
            }
        }
        if (res == Double.POSITIVE_INFINITY)
            return Double.NaN;
        return res;
    }

    /**
     * Same scan as getRangeLowerBound, taking maxima, so any non-empty bar series keeps 0 at or
     * below the upper bound. Example: bar values from -6 to -2 give an upper bound of 0.
     */
    public double getRangeUpperBound(boolean includeInterval) {
        double res = Double.NEGATIVE_INFINITY;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays[i];
            if (!array.isEmpty()) {
                if (bars[i] && 0 > res) {
                    res = 0;
                }
                int index = includeUnreliableValuesInRange ?
                        TimeSeriesUtils.indexOfMaxIncludeUNRELIABLES(array, 0, array.size()) :
                        TimeSeriesUtils.indexOfMaxReliableOrDoubtful(array, 0, array.size());
                if (index != -1) {
                    float value = array.getValue(index);
                    if (!datumLocal)
                        value = (float) (value + localDatums[i]);
                    if (value > res) {
                        res = value;
                    }
                }
            }
        }
        if (res == Double.NEGATIVE_INFINITY)
            return Double.NaN;
        return res;
    }

    /**
     * A NaN lower bound, meaning no usable values, is reported as no range at all, so the chart
     * can fall back to its own default.
     */
    public Range getRangeBounds(boolean includeInterval) {
        double lower = getRangeLowerBound(includeInterval);
        if (Double.isNaN(lower)) return null;
        double upper = getRangeUpperBound(includeInterval);
        return new Range(lower, upper);
    }

    public boolean isIncludeUnreliableValuesInRange() {
        return includeUnreliableValuesInRange;
    }

    public void setIncludeUnreliableValuesInRange(boolean includeUnreliableValuesInRange) {
        this.includeUnreliableValuesInRange = includeUnreliableValuesInRange;
    }

    public Object getSeries(int series) {
        return arrays[series];
    }

    /**
     * Null for every series that is not the first to carry its area key.
     */
    public XYDataset getAreaDataSet(int series) {
        return areaDataSets[series];
    }

    public Paint getAreaPaint(int series) {
        if (areaDataSets[series] != null) {
            return areaDataSets[series].getPaint();
        }
        return null;
    }

    public boolean getIsStatisticBar(int series) {
        // Guards against indexes outside the series count by answering false.
        if ((statisticBars == null) || (series >= statisticBars.length))
            return false;
        return statisticBars[series];
    }

    public boolean isAccumulativeSeries(int series) {
        if ((series < 0) || (series >= arrays.length))
            return false;
        TimeSeriesArray timeSeriesArray = arrays[series];
        return timeSeriesArray.getHeader().getParameterType().equals(ParameterType.ACCUMULATIVE);
   }

    /**
     * TableXYDataset expects one shared item count, so the longest series length is used. Shorter
     * series answer NaN through getYValue for the extra indexes.
     */
    public int getItemCount() {
        int count = 0;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays[i];
            count = Math.max(count, array.size());
        }
        return count;
    }

    /**
     * Picks whichever neighbour of the sample is nearer in time, and the previous one on a tie. At
     * either end of the series, the earliest or latest time over all series takes the place of the
     * missing neighbour.
     */
    private long getClosestTime(long currentTime, TimeSeriesArray array, int item) {
        long nextTime;
        if (item + 1 >= array.size())
            nextTime = getLatestTime();
        else
            nextTime = array.getTime(item + 1);

        long previousTime;
        if (item == 0)
            previousTime = getEarliestTime();
        else
            previousTime = array.getTime(item - 1);
        if (nextTime - currentTime < currentTime - previousTime)
            return nextTime;
        else
            return previousTime;
    }

    /**
     * Returns Long.MAX_VALUE when every series is empty, which callers must check for.
     */
    private long getEarliestTime() {
        long earliestTime = Long.MAX_VALUE;
        for (TimeSeriesArray array: arrays) {
            if (array.size() == 0)
                continue;
            long startTime = array.getStartTime();
            if (startTime < earliestTime)
                earliestTime = startTime;
        }
        return earliestTime;
    }

    /**
     * Returns Long.MIN_VALUE when every series is empty.
     */
    private long getLatestTime() {
        long latestTime = Long.MIN_VALUE;
        for (TimeSeriesArray array: arrays) {
            if (array.size() == 0)
                continue;
            long endTime = array.getEndTime();
            if (endTime > latestTime)
                latestTime = endTime;
        }
        return latestTime;
    }

    /**
     * Exposes one area band as a two-series dataset, with series 0 as the lower edge and series 1
     * as the upper edge. Both use the X values of the owning series, whatever series number is
     * asked for. Listener and group calls are forwarded to the outer model, so its update() also
     * refreshes the band.
     */
    private class TimeSeriesDifferenceDataSet implements XYDataset {
        private final int seriesIndex;
        private final Object dataSetKey;

        public TimeSeriesDifferenceDataSet(int seriesIndex, Object dataSetKey) {
            this.seriesIndex = seriesIndex;
            this.dataSetKey = dataSetKey;
        }


        /**
         * The colour comes from the area key when it is a display-group subplot area or an XML
         * chart area; any other key type gives null.
         */
        public Paint getPaint() {
            if (dataSetKey instanceof DisplayGroups.SubPlotArea) {
                DisplayGroups.SubPlotArea area = (DisplayGroups.SubPlotArea)dataSetKey;
                return area.getColor();
            }  else if (dataSetKey instanceof XmlChartBuilder.ChartArea) {
                XmlChartBuilder.ChartArea area = (XmlChartBuilder.ChartArea)dataSetKey;
                return area.getColor();
            }
            return null;
        }

        public DomainOrder getDomainOrder() {
            return DomainOrder.NONE;
        }

        /**
         * The series argument is ignored because both edges share the owning series' sample times.
         */
        public int getItemCount(int series) {
            return TimeSeriesXYIntervalModel.this.getItemCount(seriesIndex);
        }

        public Number getX(int series, int item) {
            return TimeSeriesXYIntervalModel.this.getX(seriesIndex, item);
        }

        public double getXValue(int series, int item) {
            return TimeSeriesXYIntervalModel.this.getXValue(seriesIndex, item);
        }

        public Number getY(int series, int item) {
            return packDouble(getYValue(series, item));
        }

        /**
         * Both edges are computed across all series sharing the key at the owning series' sample
         * time. This returns NaN for the edges when no series has a value there.
         */
        public double getYValue(int series, int item) {
            if (series == 0)
                return getAreaStartYValue(seriesIndex, item);
            else
                return getAreaEndYValue(seriesIndex, item);
        }

        public int getSeriesCount() {
            return 2;
        }

        public Comparable getSeriesKey(int series) {
            return TimeSeriesXYIntervalModel.this.getSeriesKey(seriesIndex);
        }

        public int indexOf(Comparable seriesKey) {
            throw new UnsupportedOperationException("indexOf(Comparable seriesKey) not supported yet !");
        }

        public void addChangeListener(DatasetChangeListener listener) {
            TimeSeriesXYIntervalModel.this.addChangeListener(listener);
        }

        public void removeChangeListener(DatasetChangeListener listener) {
            TimeSeriesXYIntervalModel.this.removeChangeListener(listener);
        }

        public DatasetGroup getGroup() {
            return TimeSeriesXYIntervalModel.this.getGroup();
        }

        public void setGroup(DatasetGroup group) {
            TimeSeriesXYIntervalModel.this.setGroup(group);
        }
    }

}
