/*
 * Hosts a JFreeChart time-series chart in a Swing panel and builds the vertical axes of its
 * subplots. subPlots and plotKeys are parallel arrays: subplot i draws the series whose plot key
 * is plotKeys[i]. For each plot and axis side, getTimeSeriesArrays picks the series to draw,
 * leaving out marker series, and createVerticalAxis turns the chart options of those series into
 * one configured axis. Subplots that share a vertical scale are handled in two steps:
 * buildSubPlotToSharedRangeMaps collects their combined ranges, then setSubPlotsToEqualScale
 * applies them. Zoom state lives on the shared horizontal axis xAxis and in a ZoomHistory, and
 * tick and period setters push their values to that axis only when it has a suitable type.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import com.keypoint.PngEncoder;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.ChartUtilitiesPlus;
import nl.ixvodex.libx.jfreechart.DateAxisPlus;
import nl.ixvodex.libx.jfreechart.LogarithmicAxisPlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.TimeStepTick;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.Range;

public class TimeSeriesChartBean extends JPanel
{
    /**
     * Formats dates in the panel's zone; setTimeZone updates it together with the timeZone field.
     */
    private DateFormat dateFormat = new SimpleDateFormat();

    /**
     * For each plot key, the series drawn on its left axis; buildSubPlotToSharedRangeMaps derives
     * the shared-scale group of each subplot from these.
     */
    private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
    private Object[] plotKeys = null;

    private ChartPanelPlus chartPanel = null;

    private Period unzoomedPeriod;
    /**
     * Starts as NEVER and is only returned for non-scalar plots, so it can still be NEVER there
     * until setZoomedPeriod has succeeded once.
     */
    private Period zoomedPeriod = Period.NEVER;
    private final ZoomHistory zoomHistory = new ZoomHistory();

    /**
     * When non-null, createVerticalAxis gives this range to every NumberAxisPlus, ahead of any
     * configured series range.
     */
    private Range subplotsMinimumRange = null;

    private TimeSeriesArrays timeSeriesArrays = null;
    private TimeSeriesArrays markerTimeSeriesArrays = null;
    private boolean datumLocal = true;
    private String globalDatumName = "global datum";
    private String xAxisLabel = null;
    private XYPlotPlus[] subPlots = null;
    /**
     * May be a DateAxisPlus or an UnzoomableNumberAxis, so every setter checks the type before
     * casting.
     */
    private ValueAxis xAxis; // zie setUnzoomedPeriod en setZoomedPeriod
    private final ChartOptions chartOptions;

    private boolean ratingCurveLogarithmicAxis = false;
    /**
     * Decides whether getZoomedPeriod reads the live axis range or the stored zoomedPeriod, and
     * whether setUnzoomedPeriod touches the axis.
     */
    private boolean scalarPlot = true;
    /**
     * Subplot plot key to shared-scale key; setSubPlotsToEqualScale reads only this map, so it
     * must already hold the pairs collected by buildSubPlotToSharedRangeMaps.
     */
    private Map<Object, Object> subPlotKeyToSharedPlotKeyMap = new HashMap<Object, Object>();
    private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;

    private DateTickUnit dateMinorTickUnit = null;
    private DateTickUnit dateTickUnit = null;
    private TimeStep tickTimeStep = null;
    private TimeStepTick[] timeStepTicks = null;
    private TimeZone timeZone = TimeZone.getDefault();

    private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
    private Font tickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
    /**
     * When true, vertical axis captions use xAxisLabel, except in colour-map bar plots.
     */
    private boolean hasPaintScale = false;

    private final Locale languageLocale;

    /**
     * Minimum label and tick-label spaces for NumberAxisPlus vertical axes, chosen by axis side in
     * createVerticalAxis.
     */
    private double leftAxisTickLabelSpace = 0;
    private double leftAxisLabelSpace = 0;
    private double rightAxisTickLabelSpace = 0;
    private double rightAxisLabelSpace = 0;
    /**
     * Default margin handed to getBarMargin when a horizontal colour code axis is built.
     */
    private double barMargin = 0;

    /**
     * For each plot key, looks up the shared-scale key of its left-axis series. Member subplots
     * get the zoom listener, and their current vertical ranges are merged per shared key with
     * Range::combine, so ranges [0, 5] and [2, 10] in one group become [0, 10]. Subplots with no
     * shared key are left out of both maps.
     */
    private void buildSubPlotToSharedRangeMaps(final Map<Object, Object> sharedPlotKeys, final Map<Object, Range> sharedRanges) {
        final TSDChartOptions chartOptions = (TSDChartOptions) this.chartOptions;
        for (int i = 0; i < plotKeys.length; i++) {
            final Object plotKey = plotKeys[i];
            final Object sharedPlotKey = getSharedPlotKey(leftArraysPerPlotKey.get(plotKey), chartOptions);
            if (sharedPlotKey != null) {
                // this subplot is member of a set of subplots with equal vertical axis
                sharedPlotKeys.put(plotKey, sharedPlotKey);
                // Only subplots in a shared group get the listener, so zooming one member can
                // reach the others.
                subPlots[i].setZoomRangeListener(this::zoomRangeChangedListener);
                // find the widest vertical range for each set of subplots with equal vertical axis
                sharedRanges.merge(sharedPlotKey, subPlots[i].getRangeAxis().getRange(), Range::combine);
            }
        }
    }

    /**
     * Sets every member subplot to the widest range of its group; members whose shared key has no
     * range entry keep their current range.
     */
    private void setSubPlotsToEqualScale(final Map<Object, Range> sharedRanges) {
        for (int i = 0; i < plotKeys.length; i++) {
            final Object plotKey = plotKeys[i];
            final Object sharedPlotKey = subPlotKeyToSharedPlotKeyMap.get(plotKey);
            if (sharedPlotKey != null) {
                final Range range = sharedRanges.get(sharedPlotKey);
                if (range != null) {
                    subPlots[i].getRangeAxis().setRange(range);
                }
            }
        }
    }

    /**
     * For scalar plots the axis bounds are epoch milliseconds as doubles; casting to long drops
     * the fractional part before rounding to whole seconds.
     */
    public Period getZoomedPeriod()
    {
        if (scalarPlot) {
            Range range = xAxis.getRange();
            return new Period(DateUtils.roundTimeToWholeSeconds((long) range.getLowerBound()), DateUtils.roundTimeToWholeSeconds((long) range.getUpperBound()));
        } else {
            return zoomedPeriod;
        }
    }

    public void clearZoomHistory()
    {
        zoomHistory.clearHistory();
    }

    public void gotoPreviousRangeInHistory()
    {
        // Passes the subplots and the current horizontal and vertical zoom flags to the history,
        // which restores the earlier range.
        zoomHistory.gotoPreviousRange(subPlots, getAllowHorizontalZoom(), getAllowVerticalZoom());
    }

    public void gotoNextRangeInHistory()
    {
        zoomHistory.gotoNextRange(subPlots, getAllowHorizontalZoom(), getAllowVerticalZoom());
    }

    public void setZoomedPeriod(Period zoomedPeriod)
    {
        // The three sentinel checks run before the axis type check, so bad periods throw even when
        // the axis is not a date axis.
        if (zoomedPeriod == null) throw new IllegalArgumentException("period == null");
        if (zoomedPeriod == Period.ANY_TIME) throw new IllegalArgumentException("period == Period.ANY_TIME");
        if (zoomedPeriod == Period.NEVER) throw new IllegalArgumentException("period == Period.NEVER");
        // On a non-date axis the call is ignored and the stored zoomedPeriod keeps its old value.
        if (!(xAxis instanceof DateAxisPlus)) {
            return;
        }
        this.zoomedPeriod = zoomedPeriod;
        xAxis.setRange(new Range(zoomedPeriod.getStartTime(), zoomedPeriod.getEndTime()));
    }

    public void setAllowHorizontalZoom(boolean allow)
    {
        // Needs chartPanel to be set; the permission is read back through getAllowHorizontalZoom.
        chartPanel.setDomainZoom(allow);
    }

    public boolean getAllowHorizontalZoom()
    {
        return chartPanel.getDomainZoomable();
    }

    public void setAllowVerticalZoom(boolean allow)
    {
        chartPanel.setRangeZoom(allow);
    }

    public boolean getAllowVerticalZoom()
    {
        return chartPanel.getRangeZoomable();
    }

    public void setMinimumRange(Range subplotsMinimumRange)
    {
        this.subplotsMinimumRange = subplotsMinimumRange;
    }

    public void setUnzoomedPeriod(Period unzoomedPeriod)
    {
        // Null throws, but NEVER (compared with equals) is silently ignored and the previous
        // unzoomed period stays.
        if (unzoomedPeriod == null) {
            throw new IllegalArgumentException("unzoomedPeriod == null");
        }
        if (unzoomedPeriod.equals(Period.NEVER)) {
            return;
        }
        this.unzoomedPeriod = unzoomedPeriod;

        // The range is pushed only for scalar plots with an existing axis; either axis type gets
        // the same millisecond range.
        if (xAxis != null && scalarPlot) {
            if (xAxis instanceof DateAxisPlus) {
                ((DateAxisPlus) xAxis).setUnzoomedRange(new Range(unzoomedPeriod.getStartTime(), unzoomedPeriod.getEndTime()));
            }
            if (xAxis instanceof UnzoomableNumberAxis) {
                ((UnzoomableNumberAxis) xAxis).setUnzoomedRange(new Range(unzoomedPeriod.getStartTime(), unzoomedPeriod.getEndTime()));
            }
        }
    }

    /**
     * Saves the chart's current appearance to a file.
     *
     * @param file   the file.
     * @param width  the width.
     * @param height the height.
     * @throws IOException if there is an I/O error.
     */
    public void saveChartAs(File file, int width, int height)
        throws IOException
    {
        // Renders at the requested size, which need not match the on-screen panel size.
        ChartUtilitiesPlus.saveChart(file, chartPanel.getChart(), width, height);
    }

    public JFreeChart getChart()
    {
        return chartPanel.getChart();
    }

    public int getChartWidth()
    {
        return chartPanel.getWidth();
    }

    public int getChartHeight()
    {
        return chartPanel.getHeight();
    }

    /**
     * Renders off screen at the given size and PNG-encodes the whole image in memory; false
     * switches off alpha encoding and 0 selects the encoder's filter.
     */
    public InputStream chartToInputStream(int width, int height, int compressionLevel) throws IOException
    {
        BufferedImage image = chartPanel.getChart().createBufferedImage(width, height, null);
        byte[] bytes = new PngEncoder(image, false, 0, compressionLevel).pngEncode();
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Returns the non-marker series that belong to this plot, either through their plot key (the
     * header when no key is set) or through SHOW_IN_ALL_PLOTS, and that have an axis key on the
     * requested side. The result can be empty.
     */
    private TimeSeriesArrays getTimeSeriesArrays(Object plot, boolean leftAxis)
    {
        TimeSeriesArrays arrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 1);
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            if (!isMarkerTimeSeriesArray(array)) {
                Object key = chartOptions.getPlotKey(array);
                if (key == null) key = array.getHeader();
                // SHOW_IN_ALL_PLOTS is tested by identity before equals, so a series meant for all
                // plots is not checked against the plot key.
                if (key == ChartOptions.SHOW_IN_ALL_PLOTS || key.equals(plot)) {  // of naar de correcte plot gaan, of het is een allplot
                    if (leftAxis ? (chartOptions.getLeftAxisKey(array) != null) : (chartOptions.getRightAxisKey(array) != null)) {
                        arrays.add(array);
                    }
                }
            }
        }
        return arrays;
    }

    /**
     * Needs markerTimeSeriesArrays to be set; only series drawn as vertical lines are kept.
     */
    private TimeSeriesArrays getVerticalLineMarkerTimeSeriesArrays() {
        TimeSeriesArrays arrays = new TimeSeriesArrays(markerTimeSeriesArrays.getHeaderClass(), 1);
        for (int i = 0, size = markerTimeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray array = markerTimeSeriesArrays.get(i);
            if (isVerticalLineMarkerTimeSeriesArray(array)) {
                arrays.add(array);
            }
        }
        return arrays;
    }

    /**
     * A series counts as a marker when its header is a value of markerHeadersMap or when it is
     * drawn as a vertical line.
     */
    private boolean isMarkerTimeSeriesArray(TimeSeriesArray array) {
        if (markerHeadersMap != null && markerHeadersMap.values().contains((FewsTimeSeriesHeader) array.getHeader())) {
            return true;
        }
        return isVerticalLineMarkerTimeSeriesArray(array);
    }

    private boolean isVerticalLineMarkerTimeSeriesArray(TimeSeriesArray array) {
        String seriesLineStyle = chartOptions.getSeriesLineStyle(array);
        double seriesLineWidth = chartOptions.getSeriesLineWidth(array);
        // A negative line width counts as having no stroke, so such a series is never a
        // vertical-line marker.
        if (seriesLineWidth < 0) {
            return false;
        } else {
            return SeriesShapes.getStroke(seriesLineStyle, (float) seriesLineWidth) == SeriesShapes.STROKE_VERTICAL_LINE;
        }
    }

    /**
     * Only the first series is consulted: an override of TRUE means global datum and returns
     * false, and null falls back to datumLocal. Empty arrays throw on get(0).
     */
    private boolean isLocalDatum(TimeSeriesArrays arrays) {
        Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(arrays.get(0));
        if (overrulingGlobalDatum != null) {
            return !overrulingGlobalDatum;
        } else {
            return datumLocal;
        }
    }

    /**
     * Picks the axis class by priority: explicit tick values, horizontal colour code plot,
     * right-axis converter, logarithmic rating curve, tick count, else a plain NumberAxisPlus.
     * Margins, number format, fonts, minimum range, caption and auto-range are then applied to the
     * chosen axis.
     */
    private NumberAxis createVerticalAxis(TimeSeriesArrays arrays, boolean leftAxis, String datumName, Object plotKey)
    {
        // The axis key comes from the first series, so arrays must be non-empty and share one axis
        // key.
        final Object key = leftAxis ? chartOptions.getLeftAxisKey(arrays.get(0)) : chartOptions.getRightAxisKey(arrays.get(0));
        final double[] axisTickValues = chartOptions.getAxisTickValues(key);
        final int axisTicksNumber = chartOptions.getAxisTicksNumber(key);
        AxisTicksConverter converter = null;
        // Only right axes get a converter; left axes always skip the converter branch.
        if (!leftAxis) {
            converter = chartOptions.getAxisTicksConverter(arrays.get(0));
        }
        NumberAxis verticalAxis;
        if (axisTickValues != null) {
            verticalAxis = new NonLinearTicksNumberAxis(axisTickValues);
        } else if (chartOptions.isHorizontalColorCodePlot(plotKey)) {
            verticalAxis = new HorizontalColorCodeNumberAxis(arrays, chartOptions.getBarMargin(plotKey, barMargin));
        } else if (converter != null) {
            verticalAxis = new ConverterNumberAxis(converter);
            verticalAxis.setNumberFormatOverride(
                TimeSeriesDisplayUtils.getNumberFormatFractionDigitsAlwaysEqualToPrecision(
                    chartOptions.getRatingPrecision(arrays.get(0)), languageLocale));
            // The converter axis takes its tick unit from the series' left axis key when one
            // exists, else from its own key; NaN means no unit is configured.
            final Object leftAxisKey = chartOptions.getLeftAxisKey(arrays.get(0));
            final double unit;
            if (leftAxisKey == null) {
                unit = chartOptions.getAxisTickUnit(key);
            } else {
                unit = chartOptions.getAxisTickUnit(leftAxisKey);
            }
            if (!Double.isNaN(unit)) {
                verticalAxis.setTickUnit(new NumberTickUnit(unit));
            }
        } else if (arrays.getCommonType() == TimeSeriesArray.Type.RATING_CURVE && ratingCurveLogarithmicAxis) {
            // The strict flag is off so non-positive values do not raise an error on the
            // logarithmic axis, and zero is not forced into the range.
            LogarithmicAxisPlus logarithmicAxis = new LogarithmicAxisPlus("Y");
            logarithmicAxis.setAutoRangeIncludesZero(false);
            logarithmicAxis.setStrictValuesFlag(false);
            verticalAxis = logarithmicAxis;
        } else if (axisTicksNumber > 0) {
            verticalAxis = new NonLinearTicksNumberAxis(axisTicksNumber);
        } else {
            verticalAxis = new NumberAxisPlus();
            final double scaleUnit = chartOptions.getAxisTickUnit(key);
            if (!Double.isNaN(scaleUnit)) {
                verticalAxis.setTickUnit(new NumberTickUnit(scaleUnit));
            }
        }
        verticalAxis.setUpperMargin(chartOptions.getAxisUpperMargin(key));
        verticalAxis.setLowerMargin(chartOptions.getAxisLowerMargin(key));

        // The converter axis keeps the precision-based format set above instead of the configured
        // tick format.
        if (!(verticalAxis instanceof ConverterNumberAxis)) {
            NumberFormat numberFormat = chartOptions.getAxisTickNumberFormat(key);
            if (numberFormat != null) {
                verticalAxis.setNumberFormatOverride(numberFormat);
            }
        }

        verticalAxis.setAutoRangeIncludesZero(false);

        final Font axisLabelFont = chartOptions.getAxisTitleFont(key);
        if (axisLabelFont != null) {
            verticalAxis.setLabelFont(axisLabelFont);
        } else {
            verticalAxis.setLabelFont(axisTitleFont);
        }

        final Font tickLabelFont1 = chartOptions.getAxisTickLabelFont(key);
        if (tickLabelFont1 != null) {
            verticalAxis.setTickLabelFont(tickLabelFont1);
        } else {
            verticalAxis.setTickLabelFont(tickLabelFont);
        }

        // Zero becomes sticky only when a configured bound is exactly 0; with no configured range
        // it stays off.
        final Range minimumRange = getMinimumRange(arrays);
        verticalAxis.setAutoRangeStickyZero(minimumRange == null ?
            false : minimumRange.getLowerBound() == 0 || minimumRange.getUpperBound() == 0);
        if (verticalAxis instanceof NumberAxisPlus) {
            final NumberAxisPlus verticalAxisPlus = (NumberAxisPlus) verticalAxis;
            if (leftAxis) {
                verticalAxisPlus.setMinLabelSpace(leftAxisLabelSpace);
                verticalAxisPlus.setMinTickLabelSpace(leftAxisTickLabelSpace);
            } else {
                verticalAxisPlus.setMinLabelSpace(rightAxisLabelSpace);
                verticalAxisPlus.setMinTickLabelSpace(rightAxisTickLabelSpace);
            }
            verticalAxisPlus.setScaleUnit(chartOptions.getAxisScaleUnit(key));
            // Rating curves always take the configured range, even when it is null. Without one,
            // constant data is padded by one unit: if the reliable or doubtful values all equal
            // 3.0 the minimum range is [2.0, 4.0].
            if (subplotsMinimumRange != null) { // this range must always have priority over the defined axis range
                verticalAxisPlus.setMinimumRange(subplotsMinimumRange);
            } else if (arrays.containsRatingCurve() || minimumRange != null) {
                verticalAxisPlus.setMinimumRange(minimumRange);
            } else {
                final float minReliableOrDoubtful = TimeSeriesDisplayUtils.getMinReliableOrDoubtful(chartOptions, arrays, datumLocal);
                final float maxReliableOrDoubtful = TimeSeriesDisplayUtils.getMaxReliableOrDoubtful(chartOptions, arrays, datumLocal);
                if (minReliableOrDoubtful == maxReliableOrDoubtful) { // constant values get a range of one unit on either side
                    verticalAxisPlus.setMinimumRange(new Range(minReliableOrDoubtful - 1, maxReliableOrDoubtful + 1));
                } else {
                    verticalAxisPlus.setMinimumRange(null);
                }
            }
        }

        // axis caption bepalen
        if (axisTitleFont.getSize() <= 1.1) {
            // getSize returns an int, so any title font of size 1 or less blanks the caption.
            verticalAxis.setLabel("");
        } else {
            // Horizontal colour code plots get no caption at all in this branch.
            if (!chartOptions.isHorizontalColorCodePlot(plotKey)) {
                boolean isColorMapBarsPlot = chartOptions.isColorMapBarsPlot(chartOptions.getPlotKey(arrays.get(0)));
                // With a paint scale the shared xAxisLabel is used (except for colour-map bar
                // plots); otherwise a subplot label or configured caption, falling back to the
                // key's text.
                String theAxisCaption = hasPaintScale && !isColorMapBarsPlot ? xAxisLabel : getAxisCaption(plotKey, key, leftAxis);
                if (theAxisCaption == null) {
                    theAxisCaption = key.toString();
                }

                // Only parameters whose group is not NONE can carry a datum suffix.
                boolean hasDatum = false;
                if (key instanceof Parameter) {
                    final Parameter parameter = (Parameter) key;
                    if (parameter.getGroup() != ParameterGroup.NONE) {
                        hasDatum = parameter.getGroup().hasDatum();
                    }
                }

                // For a datum converter on a local-datum chart the global datum name is appended
                // after two spaces; otherwise datumName is appended only for parameters whose
                // group has a datum.
                if (converter != null && converter instanceof DatumAxisTicksConverter) {
                    theAxisCaption = datumLocal ? theAxisCaption + "  " + globalDatumName : theAxisCaption;
                } else if (datumName != null && hasDatum) {
                    theAxisCaption = theAxisCaption + "  " + datumName;
                }
                verticalAxis.setLabel(theAxisCaption);
            }
        }
        // Set last, after the minimum range and caption have been configured.
        verticalAxis.setAutoRange(chartOptions.isVerticalAxisAutoRange(key));
        return verticalAxis;
    }

    /**
     * Only left axes of DisplayGroups.SubPlot keys use the subplot's own label; a null label falls
     * back to the configured caption.
     */
    private String getAxisCaption(final Object plotKey, final Object axisKey, final boolean leftAxis) {
        String label = leftAxis && plotKey instanceof DisplayGroups.SubPlot ? ((DisplayGroups.SubPlot) plotKey).getAxisLabel() : null;
        return label != null ? label : chartOptions.getAxisCaption(axisKey);
    }

    /**
     * Combines the configured min and max of every series with non-zero line width, each shifted
     * by its datum, so a min of 2 with datum 10 gives 12. Missing bounds become NaN, and a NaN
     * comparison is always false, so they never win. With no bounds at all it returns null; with
     * only one side the other bound is NaN.
     */
    private Range getMinimumRange(TimeSeriesArrays arrays)
    {
        double minRange = Double.POSITIVE_INFINITY;
        double maxRange = Double.NEGATIVE_INFINITY;
        for (int i = 0, size = arrays.size(); i < size; i++) {
            TimeSeriesArray array = arrays.get(i);
            if (chartOptions.getSeriesLineWidth(array) != 0) {
                final Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(array);
                // The local datum is used unless the series overrides it to TRUE (global) or the
                // chart uses a global datum.
                float datum = TimeSeriesDisplayUtils.getDatum(array, !(overrulingGlobalDatum != null && overrulingGlobalDatum) && datumLocal);
                Double theMinRange = chartOptions.getSeriesMin(array);
                double minimumRange = theMinRange == null ? Double.NaN : theMinRange + datum;
                if (minimumRange < minRange) {
                    minRange = minimumRange;
                }
                Double theMaxRange = chartOptions.getSeriesMax(array);
                double maximumRange = theMaxRange == null ? Double.NaN : theMaxRange + datum;
                if (maximumRange > maxRange) {
                    maxRange = maximumRange;
                }
            }
        }
        if (minRange == Double.POSITIVE_INFINITY && maxRange == Double.NEGATIVE_INFINITY) return null;
        if (minRange == Double.POSITIVE_INFINITY) minRange = Double.NaN;
        if (maxRange == Double.NEGATIVE_INFINITY) maxRange = Double.NaN;
        return new Range(minRange, maxRange);
    }

    /**
     * Converts the unit and delegates, so unsupported units throw UnsupportedOperationException
     * before anything is stored.
     */
    public void setDateTickUnit(TimeUnit dateTickUnit, int stepsize) {
        if (dateTickUnit == null)
            throw new IllegalArgumentException("unit == null");
        setDateTickUnit(new DateTickUnit(convertTimeUnitToDateTickUnit(dateTickUnit), stepsize));
    }

    public void setDateTickUnit(DateTickUnit dateTickUnit) {
        if (dateTickUnit == null) {
            throw new IllegalArgumentException("dateTickUnit == null");
        }
        // Stored even when no date axis exists yet; it is pushed to the axis only when that axis
        // is a DateAxisPlus.
        this.dateTickUnit = dateTickUnit;
        if (xAxis != null) {
            if (xAxis instanceof DateAxisPlus) {
                ((DateAxisPlus) xAxis).setTickUnit(this.dateTickUnit);
            }
        }
    }

    /**
     * Only stored here; nothing in these methods applies it to the axis.
     */
    public void setTickTimeStep(TimeStep tickTimeStep) {
        this.tickTimeStep = tickTimeStep;
    }

    public void setTimeStepTicks(TimeStepTick[] tickMarks) {
        this.timeStepTicks = tickMarks;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Integer.MIN_VALUE means no position is set; axes that are not date axes are also left alone.
     */
    private void setDateTickMarkPosition(TimeUnit dateTickUnit, int multiple) {
        if (multiple == Integer.MIN_VALUE) {
            return;
        }
        if (!(xAxis instanceof DateAxisPlus)) {
            return;
        }
        ((DateAxisPlus) xAxis).setTickMarkPosition(convertTimeUnitToCalendarUnit(dateTickUnit), multiple);
    }

    /**
     * HOUR maps to the 24-hour field HOUR_OF_DAY; any unit not among these six checks throws.
     */
    private static int convertTimeUnitToCalendarUnit(TimeUnit timeUnit) {
        if (TimeUnit.SECOND == timeUnit)
            return Calendar.SECOND;
        if (TimeUnit.MINUTE == timeUnit)
            return Calendar.MINUTE;
        if (TimeUnit.HOUR == timeUnit)
            return Calendar.HOUR_OF_DAY;
        if (TimeUnit.DAY == timeUnit)
            return Calendar.DAY_OF_MONTH;
        if (TimeUnit.MONTH == timeUnit)
            return Calendar.MONTH;
        if (TimeUnit.YEAR == timeUnit)
            return Calendar.YEAR;
        throw new UnsupportedOperationException("TimeUnit type " + timeUnit.getName() + " not supported! ");
    }

    /**
     * Handles the same six units as convertTimeUnitToCalendarUnit, so both conversions accept and
     * reject the same inputs.
     */
    private static int convertTimeUnitToDateTickUnit(TimeUnit timeUnit) {
        if (TimeUnit.SECOND == timeUnit)
            return DateTickUnit.SECOND;
        if (TimeUnit.MINUTE == timeUnit)
            return DateTickUnit.MINUTE;
        if (TimeUnit.HOUR == timeUnit)
            return DateTickUnit.HOUR;
        if (TimeUnit.DAY == timeUnit)
            return DateTickUnit.DAY;
        if (TimeUnit.MONTH == timeUnit)
            return DateTickUnit.MONTH;
        if (TimeUnit.YEAR == timeUnit)
            return DateTickUnit.YEAR;
        throw new UnsupportedOperationException("TimeUnit type " + timeUnit.getName() + " not supported! ");
    }

    /**
     * Same pattern as setDateTickUnit: null throws, the value is stored, and it is pushed only to
     * a DateAxisPlus.
     */
    public void setDateMinorTickUnit(DateTickUnit dateMinorTickUnit) {
        if (dateMinorTickUnit == null) {
            throw new IllegalArgumentException("dateTickUnit == null");
        }
        this.dateMinorTickUnit = dateMinorTickUnit;
        if (xAxis != null) {
            if (xAxis instanceof DateAxisPlus) {
                ((DateAxisPlus) xAxis).setMinorTickUnit(this.dateMinorTickUnit);
            }
        }
    }

}
