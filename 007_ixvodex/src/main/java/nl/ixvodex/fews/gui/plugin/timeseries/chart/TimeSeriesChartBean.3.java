/*
 * Builds and refreshes a Swing panel that shows time series in a JFreeChart combined plot. The
 * plot has one shared time axis and a stack of sub plots, one per plot key taken from the arrays.
 * initChart builds the time axis, combined plot, chart and panel once. createSubPlots and
 * addSubPlots then fill the plot with one sub plot per key, and clearPlot removes them again
 * before a rebuild. Position i in plotKeys lines up with subPlots[i], with the sub plot index in
 * the combined plot and with plotHasVariableThresholdMarkers[i]. Series colors, per-key left/right
 * array groups and threshold markers are shared maps that the mouse, legend and annotation helpers
 * read.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.SeriesProperties;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.MouseExitedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.Title;
import org.jfree.ui.RectangleEdge;

public class TimeSeriesChartBean extends JPanel {
    /**
     * Read by the backgroundColor initializer below; fields initialize in declaration order, so it
     * is already true there.
     */
    private boolean useColorScheme = true;
    private DateFormat dateFormat = new SimpleDateFormat();
    /**
     * Keyed by TimeSeriesHeader. Stays null until createSubPlots runs, and until then getModel
     * returns null for every array.
     */
    private Map chartModelsPerArray = null;                     // <TimeSeriesHeader, TimeSeriesChartBeanModel>
    /**
     * Arrays drawn against the left (index 0) and right (index 1) range axis of each plot key.
     * Both maps are rebuilt in createSubPlots.
     */
    private Map<Object,TimeSeriesArrays> leftArraysPerPlotKey = null;
    private Map<Object,TimeSeriesArrays> rightArraysPerPlotKey = null;
    private Object[] plotKeys = null;
    private ChartPanelPlus chartPanel = null;
    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * Keyed by series header, or by a marker header added in createColorsForMarkerArrays. Values
     * are the colors currently in use.
     */
    private Map colors = new HashMap();                         // <TimeSeriesHeader, Color>
    private boolean datumLocal = true;
    private Color backgroundColor = PredefinedColor.CHART_BACKGROUND.getColor(useColorScheme);

    /**
     * A key is either a MarkerPlotKey, which ties the times to one plot key, or a plain marker key
     * that counts in every sub plot. Insertion order decides ties in getClosestTimeMarkerKey,
     * because only a strictly smaller distance replaces the current best.
     */
    private final Map<Object, long[]> timeMarkerTimes = new LinkedHashMap<>();

    private String title = null;
    private String bottomTitle = null;

    private XYPlotPlus[] subPlots = null;                       // xy plots for time series arrays

    private CombinedDomainXYPlotPlus plot;
    private ValueAxis xAxis;
    private final ChartOptions chartOptions;
    private JFreeChartPlus chart;

    private boolean flagSourcesVisible = false;
    private boolean usersVisible = false;
    private boolean commentsVisible = false;

    private boolean equalScale = false;

    /**
     * Keyed by plot key plus header, so one series shown in two sub plots gets a separate marker
     * set in each.
     */
    private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> leftThresholdMarkers = new HashMap<>();
    private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> rightThresholdMarkers = new HashMap<>();
    /**
     * Replaced in createSubPlots by an array of plotKeys.length entries.
     */
    private boolean[] plotHasVariableThresholdMarkers = Clasz.booleans.emptyArray(); // Maps from plot index to boolean

    /**
     * Maps a series header to the header of the marker series drawn for it.
     */
    private Map<FewsTimeSeriesHeader,FewsTimeSeriesHeader> markerHeadersMap = null;

    private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
    private Font xAxisTickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
    private Font titleFont = SwingUtils.getScaledFont(JFreeChart.DEFAULT_TITLE_FONT);

    private boolean horizontalValueAxis = false;

    /**
     * For each array whose header has a marker header, gives that marker header the configured
     * marker color, or else the array's own color. The fallback reads the colors map, so array
     * colors must be stored first. putIfAbsent keeps any color the marker header already has.
     */
    private void createColorsForMarkerArrays(TimeSeriesArrays arrays) {
        if (markerHeadersMap == null || markerHeadersMap.isEmpty())
            return;
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesArray array = arrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            FewsTimeSeriesHeader header1 = markerHeadersMap.get(header);
            if (header1 != null) {
                Color markerColor = chartOptions.getMarkerColor(array);
                if (markerColor == null) {
                    markerColor = (Color) colors.get(header);
                }
                colors.putIfAbsent(header1, markerColor);
            }
        }
    }


    /**
     * Asks the releaser for a unique color, one based on the requested color when one is given.
     * Stores it under the key and returns it.
     */
    private Color addColor(Object chartModelsKey, UniqueColorReleaser uniqueColorReleaser, Color color) {
        Color preferredColor;
        if (color == null) {
            preferredColor = uniqueColorReleaser.getUniqueColor();
        } else {
            preferredColor = uniqueColorReleaser.getUniqueColor(color);
        }
        colors.put(chartModelsKey, preferredColor);
        return preferredColor;
    }

    private Color getColor(TimeSeriesArray array) {
        return (Color) colors.get(array.getHeader());
    }

    /**
     * Collects the distinct plot keys in first-seen order. Marker arrays and arrays flagged
     * SHOW_IN_ALL_PLOTS (an identity check) are skipped, and an array without a key falls back to
     * its header.
     */
    private Object[] getPlotKeys() {
        Set plotKeysSet = new LinkedHashSet();
        boolean sort = true;
        Class plotKeyClass = null;
        for (int i = 0, timeSeriesArraysSize = timeSeriesArrays.size(); i < timeSeriesArraysSize; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            if (isMarkerTimeSeriesArray(array))
                continue;
            Object plotKey = chartOptions.getPlotKey(array);
            if (plotKey == null)
                plotKey = array.getHeader();
            //Skip arrays that should be shown in all plots
            if (plotKey == ChartOptions.SHOW_IN_ALL_PLOTS)
                continue;
            plotKeysSet.add(plotKey);
            if (plotKeyClass == null)
                plotKeyClass = plotKey.getClass();
            // A key of another class than the first, or any non-Comparable key, turns sorting off,
            // since Arrays.sort would throw ClassCastException. Keys "b","a" become ["a","b"];
            // keys "b",1 stay ["b",1].
            if (plotKeyClass != plotKey.getClass() || !(plotKey instanceof Comparable))
                sort = false;
        }
        Object[] plotKeys = plotKeysSet.toArray();
        if (sort)
            Arrays.sort(plotKeys);
        return plotKeys;
    }

    /**
     * Key used when sub plots share one scale, which the assert requires. Returns null for marker
     * and SHOW_IN_ALL_PLOTS arrays. When plots are not split per ensemble and the header is a
     * FewsTimeSeriesHeader, the parameter group is returned, so all arrays of one group share a
     * key.
     */
    private Object getSharedPlotKey(TimeSeriesArray array, TSDChartOptions chartOptions) {
        assert equalScale;
        if (isMarkerTimeSeriesArray(array))
            return null;
        Object plotKey = chartOptions.getPlotKey(array, false);
        if (plotKey == null)
            plotKey = array.getHeader();
        //Skip arrays that should be shown in all plots
        if (plotKey == ChartOptions.SHOW_IN_ALL_PLOTS)
            return null;
        if (!chartOptions.getPlotPerEnsemble() && array.getHeader() instanceof FewsTimeSeriesHeader)
            return ((FewsTimeSeriesHeader) array.getHeader()).getParameter().getGroup();
        return plotKey;
    }

    /**
     * Null keys are passed over. Keys [null, G, G] give G, and [G, H] give null at H.
     */
    private Object getSharedPlotKey(TimeSeriesArrays arrays, TSDChartOptions chartOptions) {
        // returns the plot key shared by all arrays, or null when the arrays have different plot keys
        Object sharedKey = null;
        for (int i = 0; i < arrays.size(); i++) {
            Object key = getSharedPlotKey(arrays.get(i), chartOptions);
            if (sharedKey == null)
                sharedKey = key;
            else if (key != null && !key.equals(sharedKey))
                return null;
        }
        return sharedKey;
    }

    /**
     * Reserves in the releaser each array's explicit series color, or its preferred color when no
     * explicit one is set.
     */
    private void reservePreferredColors(TimeSeriesArrays arrays, UniqueColorReleaser uniqueColorReleaser) {
        int arraysSize = arrays.size();
        for (int i = 0; i < arraysSize; i++) {
            Color color = chartOptions.getSeriesColor(arrays.get(i));
            if (color != null) {
                uniqueColorReleaser.reserveColor(color);
            } else {
                Color preferredColor = chartOptions.getPreferredSeriesColor(arrays.get(i));
                if (preferredColor != null) {
                    uniqueColorReleaser.reserveColor(preferredColor);
                }
            }
        }
    }

    /**
     * Must run before sub plots are added, because they are placed in the combined plot and chart
     * built here.
     */
    private void initChart() {
        xAxis = createDateAxis(dateFormat, 0);
        xAxis.setVerticalTickLabels(false);
        // With zero margins the auto range ends exactly at the first and last data times.
        xAxis.setUpperMargin(0.00);
        xAxis.setLowerMargin(0.00);
        xAxis.setAutoRange(true);
        xAxis.setLabelFont(axisTitleFont);
        xAxis.setTickLabelFont(xAxisTickLabelFont);
        // Any range change on the time axis, from zooming or configure, calls
        // timeAxisChangeListener.
        xAxis.addChangeListener(this::timeAxisChangeListener);
        plot = new CombinedDomainXYPlotPlus(xAxis);
        plot.setGap(15);
        plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        //we allow both plot orientations
        plot.setOrientation(horizontalValueAxis ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL);
        chart = new JFreeChartPlus(null, titleFont, plot, false);
        chartPanel = new TimeSeriesChartPanel(this, chart, true, true, true, true, true);
        // The chart panel draws at the real panel size up to 10000 pixels and scales only beyond
        // that, so large panels are not blown up from a small buffer.
        chartPanel.setMaximumDrawWidth(10000);
        chartPanel.setMaximumDrawHeight(10000);

        chartPanel.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor(useColorScheme));
        chartPanel.setRefreshBuffer(true);
        chartPanel.setHorizontalZoom(true);
        // Drag zooming changes only the time axis; value axes are reset through zoomOut and
        // adjustAutoRange.
        chartPanel.setVerticalZoom(false);
        chartPanel.addMouseListener(new MouseReleasedAdapter(this::mouseReleasedListener));
        chartPanel.addMouseListener(new MouseExitedAdapter(this::mouseExitedListener));
        // With a null entity collection no chart entities are recorded while drawing.
        chartPanel.getChartRenderingInfo().setEntityCollection(null);

        chartPanel.addPropertyChangeListener(new ChartPropertyChangeListener(this));

        chart.setAntiAlias(false);
        chart.setBackgroundPaint(backgroundColor);

        add(chartPanel);
    }

    /**
     * Reads back the per-series properties the user may have edited in the panel. Bar and area
     * strokes draw only their fill, so the fill color is stored; every other style stores the
     * stroke color. Arrays without properties keep their old color.
     */
    private void updateColors() {
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            SeriesProperties seriesProperties = chartPanel.getSeriesProperties(array.getHeader());
            if (seriesProperties != null) {
                Stroke stroke = SeriesShapes.getStroke(chartOptions.getSeriesLineStyle(array), seriesProperties.getStrokeWidth());
                if (stroke == SeriesShapes.STROKE_BAR || stroke == SeriesShapes.STROKE_AREA) { // only fill color is used
                    colors.put(array.getHeader(), seriesProperties.getFillColor());
                } else {
                    colors.put(array.getHeader(), seriesProperties.getStrokeColor());
                }
            }
        }
    }

    /**
     * Returns the tooltip of the first LegendTitlePlus item under the point, or null when no
     * legend item is there.
     */
    private static String getToolTipLegend(Title[] subtitles, Point2D.Double point2D) {
        for (Title subtitle : subtitles) {
            if (subtitle instanceof LegendTitlePlus) {
                LegendItem legendItem = ((LegendTitlePlus) subtitle).getLegendItemAtPoint(point2D);
                if (legendItem != null)
                    return legendItem.getToolTipText();
            }
        }
        return null;
    }

    /**
     * Writes the index of the sub plot under p into subPlotIdx[0]. Outside any sub plot it sets
     * xValue[0] to Long.MIN_VALUE and returns "". It also returns "" when the sub plot has no
     * range axis, no format is found or yValue is NaN.
     */
    private String getTextLeftValue(Point2D.Double p, long[] xValue, int[] subPlotIdx, double yValue) {
        subPlotIdx[0] = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(p);
        String text = "";
        if (subPlotIdx[0] == -1) {
            xValue[0] = Long.MIN_VALUE;
            return text;
        }
        XYPlot plot = (XYPlot) this.plot.getSubplots().get(subPlotIdx[0]);
        if (plot.getRangeAxisCount() < 1) return text;


        ValueAxis axis1 = plot.getRangeAxis(0);
        NumberFormat leftNumberFormat = null;
        // Loops over the left arrays of every plot key. The format kept comes from the last
        // non-empty group in the map's iteration order, unless the axis override below replaces
        // it.
        for (TimeSeriesArrays timeSeriesArrays : leftArraysPerPlotKey.values()) {
            if (timeSeriesArrays.isEmpty()) continue;
            leftNumberFormat = getNumberFormat(timeSeriesArrays.get(0), true); // use number format of first array
        }

        if (axis1 instanceof NumberAxisPlus)
            leftNumberFormat = ((NumberAxisPlus) axis1).getNumberFormatOverride();
        if (leftNumberFormat == null) return text;
        if (Double.isNaN(yValue)) return text;
        return leftNumberFormat.format(yValue);
    }

    /**
     * Same out parameters and empty-string cases as the left version, but it answers only for sub
     * plots with exactly two range axes.
     */
    private String getTextRightValue(Point2D.Double p, long[] xValue, int[] subPlotIdx, double yValue) {
        subPlotIdx[0] = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(p);
        String text = "";
        if (subPlotIdx[0] == -1) {
            xValue[0] = Long.MIN_VALUE;
            return text;
        }
        XYPlot plot = (XYPlot) this.plot.getSubplots().get(subPlotIdx[0]);
        if (plot.getRangeAxisCount() != 2) return text;
        Rectangle2D subPlotDataArea = scale(chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(subPlotIdx[0]).getDataArea());

        ValueAxis axis2 = plot.getRangeAxis(1);
        NumberFormat rightNumberFormat = null;
        for (TimeSeriesArrays timeSeriesArrays : rightArraysPerPlotKey.values()) {
            if (timeSeriesArrays.isEmpty()) continue;
            rightNumberFormat = getNumberFormat(timeSeriesArrays.get(0), false); // use number format of first array
        }

        if (axis2 instanceof NumberAxisPlus)
            rightNumberFormat = ((NumberAxisPlus) axis2).getNumberFormatOverride();

        if (rightNumberFormat == null) return text;
        double value;
        // A ConverterNumberAxis turns the left value into the right unit. Any other axis maps the
        // mouse pixel y back to a value on the scaled data area.
        if (axis2 instanceof ConverterNumberAxis) {
            value = ((ConverterNumberAxis) axis2).getConvertedValue((float) yValue);
        } else {
            value = axis2.java2DToValue(p.getY(), subPlotDataArea, RectangleEdge.RIGHT);
        }
        if (Double.isNaN(value)) return text;
        return rightNumberFormat.format(value);
    }

    /**
     * Applies the configured tick mark position for each of the six units, from SECOND to YEAR.
     */
    private void initDateTickMarkUnits() {
        int tickMarkPosition1 = chartOptions.getDateTickMarkPosition(TimeUnit.SECOND);
        setDateTickMarkPosition(TimeUnit.SECOND, tickMarkPosition1);
        int tickMarkPosition2 = chartOptions.getDateTickMarkPosition(TimeUnit.MINUTE);
        setDateTickMarkPosition(TimeUnit.MINUTE, tickMarkPosition2);
        int tickMarkPosition3 = chartOptions.getDateTickMarkPosition(TimeUnit.HOUR);
        setDateTickMarkPosition(TimeUnit.HOUR, tickMarkPosition3);
        int tickMarkPosition4 = chartOptions.getDateTickMarkPosition(TimeUnit.DAY);
        setDateTickMarkPosition(TimeUnit.DAY, tickMarkPosition4);
        int tickMarkPosition5 = chartOptions.getDateTickMarkPosition(TimeUnit.MONTH);
        setDateTickMarkPosition(TimeUnit.MONTH, tickMarkPosition5);
        int tickMarkPosition6 = chartOptions.getDateTickMarkPosition(TimeUnit.YEAR);
        setDateTickMarkPosition(TimeUnit.YEAR, tickMarkPosition6);
    }

    /**
     * Finds the sub plot under the unscaled point. Over each marker that counts for that sub
     * plot's plot key, it then measures the pixel distance from the mouse x to every marker time.
     * It returns the key of the closest marker and writes its time to xValue[0]. Outside all sub
     * plots it returns null and writes Long.MIN_VALUE.
     */
    private Object getClosestTimeMarkerKey(Point2D java2DPoint, long[] xValue) {
        Point2D mousePoint = unscale(java2DPoint);
        int subPlotIdx = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(mousePoint);
        if (subPlotIdx == -1) {
            xValue[0] = Long.MIN_VALUE;
            return null;
        }
        Rectangle2D dataArea = scale(chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(subPlotIdx).getDataArea());
        Object plotKey = plotKeys[subPlotIdx];
        double minDiff = Double.MAX_VALUE;
        Object closestMarkerKey = null;
        long closestTime = Long.MIN_VALUE;
        for (Map.Entry<Object, long[]> entry : timeMarkerTimes.entrySet()) {

            Object markerPlotKey = entry.getKey();
            Object markerKey;
            if (markerPlotKey instanceof MarkerPlotKey) {
                MarkerPlotKey mpk = (MarkerPlotKey) markerPlotKey;
                if (!mpk.plotKey.equals(plotKey)) continue;
                markerKey = mpk.markerKey;
            } else {
                markerKey = markerPlotKey;
            }

            long[] markerTimes = entry.getValue();
            for (long markerTime : markerTimes) {
                double doubleTime = xAxis.valueToJava2D(markerTime, dataArea, RectangleEdge.TOP);
                double diff = Math.abs(java2DPoint.getX() - doubleTime);
                if (diff < minDiff) {
                    minDiff = diff;
                    closestMarkerKey = markerKey;
                    closestTime = markerTime;
                }
            }
        }
        // Markers more than 10 pixels away do not count. A marker drawn at x 105 with the mouse at
        // 100 (diff 5) is returned, but one at 112 (diff 12) gives null, and the time under the
        // mouse is returned instead.
        if (minDiff > 10) {
            closestMarkerKey = null;
            closestTime = (long) xAxis.java2DToValue(java2DPoint.getX(), dataArea, RectangleEdge.TOP);
        }
        xValue[0] = closestTime;
        return closestMarkerKey;
    }

    /**
     * Looks up by plot key plus header in the left or right map. Returns null when the series has
     * no markers in that sub plot.
     */
    private Marker[] getRangeMarkers(int plotIndex, TimeSeriesArray array, boolean isLeft) {
        Object plotKey = plotKeys[plotIndex];
        CompoundKey<Object, TimeSeriesHeader> markerPID9 = new CompoundKey<>(plotKey, array.getHeader());
        if (isLeft) {
            return leftThresholdMarkers.get(markerPID9);
        } else {
            return rightThresholdMarkers.get(markerPID9);
        }
    }

    /**
     * Removes the current sub plots and the sub plot titles and subtitles. The removal is skipped
     * while no sub plots exist yet.
     */
    private void clearPlot() {
        XYPlotPlus[] xyPlotPluses = subPlots;
        if (xyPlotPluses != null) {
            for (XYPlot plot : xyPlotPluses) {
                this.plot.remove(plot);
            }
        }
        chart.clearSubPlotTitles();
        chart.clearSubtitles();
    }

    /**
     * Adds the sub plots in array order with their own weights, so combined-plot index i keeps
     * matching plotKeys[i].
     */
    private void addSubPlots() {
        XYPlotPlus[] xyPlotPluses = subPlots;
        for (int i = 0, plotsLength = xyPlotPluses.length; i < plotsLength; i++) {
            XYPlot xyPlot = xyPlotPluses[i];
            plot.add(xyPlot, xyPlot.getWeight());
        }
        // With a zero-size axis title font the gap between sub plots shrinks from 15 to 3.
        if (axisTitleFont.getSize() == 0)
            plot.setGap(3);
    }

    /**
     * Refreshes the array's model. When it has visible annotations, it also rebuilds all
     * annotations of its sub plot from that plot key's left (axis 0) and right (axis 1) arrays.
     * Returns early when there is no model, nothing to annotate, or the array is in no sub plot.
     */
    public void update(TimeSeriesArray array) {
        TimeSeriesChartBeanModel model = getModel(array);
        if (model == null) return;
        model.update();
        if (!containsAnnotations(array)) return;
        int subPlotIndex = getSubPlotIndex(array);
        if (subPlotIndex == -1) return;
        Object plotKey = plotKeys[subPlotIndex];
        XYPlotPlus xyPlotPlus = subPlots[subPlotIndex];
        xyPlotPlus.clearAnnotations();
        TimeSeriesArrays leftArrays = leftArraysPerPlotKey.get(plotKey);
        addAnnotations(subPlots[subPlotIndex], leftArrays, 0);
        TimeSeriesArrays rightArrays = rightArraysPerPlotKey.get(plotKey);
        addAnnotations(xyPlotPlus, rightArrays, 1);
    }

    /**
     * True when any enabled annotation kind has data in the array: a non-zero constant flag
     * source, users or comments.
     */
    private boolean containsAnnotations(TimeSeriesArray array) {
        if (flagSourcesVisible && array.getConstantFlagSource() != 0) return true;
        if (usersVisible && array.containsUsers()) return true;
        if (commentsVisible && array.containsComments()) return true;
        return false;
    }

    /**
     * Returns the first sub plot whose TimeSeriesXYIntervalModel dataset holds the same array, or
     * -1 when none does.
     */
    private int getSubPlotIndex(TimeSeriesArray array) {
        for (int i = 0; i < subPlots.length; i++) {
            XYPlotPlus plot = subPlots[i];
            if (plot.getDataset() instanceof TimeSeriesXYIntervalModel && ((TimeSeriesXYIntervalModel) plot.getDataset()).getTimeSeriesArrays().containsSame(array))
                return i;
        }
        return -1;
    }

    private TimeSeriesChartBeanModel getModel(TimeSeriesArray timeSeriesArray) {
        if (chartModelsPerArray == null) return null;
        return (TimeSeriesChartBeanModel) chartModelsPerArray.get(timeSeriesArray.getHeader());
    }

    /**
     * The titles are stored before init and updateUI run.
     */
    public void updateTimeSeriesArrays(TimeSeriesArrays arrays, Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap, String title, String bottomTitle) {
        this.title = title;
        this.bottomTitle = bottomTitle;
        init(arrays,markerHeadersMap);
        updateUI();
    }

    public void updateTimeSeriesArrays(TimeSeriesArrays arrays, String title, String bottomTitle) {
        this.title = title;
        this.bottomTitle = bottomTitle;
        init(arrays);
        updateUI();
    }

    /**
     * Unlike the other overloads, the titles are cleared only after init, so init still sees the
     * previous titles and updateUI sees null.
     */
    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) {
        init(timeSeriesArrays);
        title = null;
        bottomTitle = null;
        updateUI();
    }

    public boolean isDatumLocal() {
        return datumLocal;
    }

    public void setDatumLocal(boolean localDatumSetting) {
        this.datumLocal = localDatumSetting;
    }

    /**
     * For each sub plot it turns auto range on, lets configure recompute the range from the data,
     * then restores the old auto-range flag. The range is refit once without changing the axis
     * mode. Under equal scale the shared scale is reset after each sub plot. The time axis is
     * refit last.
     */
    public void zoomOut() {
        if (subPlots == null) return;
        for (XYPlotPlus subPlot : subPlots) {
            XYPlot plot = subPlot;
            ValueAxis axis = plot.getRangeAxis();
            boolean autoRange = axis.isAutoRange();
            axis.setAutoRange(true);
            axis.configure();
            axis.setAutoRange(autoRange);
            if (equalScale) {
                resetSubPlotsToEqualScale();
            }
        }
        xAxis.configure();
    }

    public void zoomOutTimeAxis() {
        xAxis.configure();
    }

    /**
     * Refits only the value axes that are in auto range; fixed ranges stay as set. subPlots must
     * already exist.
     */
    public void adjustAutoRange() {
        for (XYPlotPlus subPlot : subPlots) {
            ValueAxis axis = subPlot.getRangeAxis();
            if (axis.isAutoRange()) axis.configure();
        }
    }

    /**
     * Needs timeSeriesArrays and plotKeys set beforehand. Every per-plot map is replaced, so
     * markers and groups from an earlier build are dropped.
     */
    private void createSubPlots() {
        chartModelsPerArray = new HashMap(timeSeriesArrays.size());
        leftArraysPerPlotKey = new HashMap<>(plotKeys.length);
        rightArraysPerPlotKey = new HashMap<>(plotKeys.length);
        //Init for each subplot
        leftThresholdMarkers = new HashMap<>(0);
        rightThresholdMarkers = new HashMap<>(0);
        plotHasVariableThresholdMarkers = new boolean[plotKeys.length];
        XYPlotPlus[] subPlots = new XYPlotPlus[plotKeys.length];
        for (int p = 0; p < plotKeys.length; p++) {
            subPlots[p] = createSubPlot(plotKeys[p], p);
        }

        // The field changes only once every sub plot is built, so a failure in createSubPlot
        // leaves the previous array in place.
        this.subPlots = subPlots;
    }

}
