/*
 * A Swing panel that holds the settings and state of a time series chart: date and number formats,
 * display flags, time markers, zoom actions, listener lists, and the annotations drawn on its
 * plots. Most setters only store a value. setIncludeUnreliableValuesInAutoRange,
 * setShowUnreliableValues and setFilteredTimes also push the new value into the per-array chart
 * models or sub plot datasets when those exist. Time markers live in one insertion-ordered map,
 * keyed either by the caller's key or by a key-plus-plot pair. addAnnotations builds product info
 * text, forecast time lines and flag source, user and comment labels for each series. Zooming
 * works through chartPanel and xAxis, so both must be assigned before zoom, unzoom or
 * setIncludeDataLabels run.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.product.DisplayableProductInfos;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.DateAxisPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.XYMultipleLineAnnotation;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.libx.jfreechart.XYPointerAnnotationPlus;
import nl.ixvodex.libx.jfreechart.XYTextAnnotationPlus;
import nl.ixvodex.util.Corner;
import nl.ixvodex.util.DateFormatUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer {

    /**
     * Default axis format: GMT and US locale. It is replaced by setDateFormat.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Starts as the very same object as dateFormat. setDateFormat gives the two separate objects
     * only when it receives a plain FastDateFormat.
     */
    private DateFormat toolTipDateFormat = dateFormat;
    private  NumberFormat durationCurveXAxisFormat;

    /**
     * Raw map whose values are iterated as TimeSeriesChartBeanModel. While it is null, the setters
     * that forward flags to the models just store the flag and return.
     */
    private Map chartModelsPerArray = null;
    private ChartPanelPlus chartPanel = null;
    /**
     * Source of the y ranges returned by getYRange.
     */
    private final ZoomHistory zoomHistory = new ZoomHistory();
    private boolean showUnreliableValues=true;
    private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
    private Image plotBackgroundImage = null;
    private Image plotForegroundImage = null;
    /**
     * LinkedHashMap keeps markers in insertion order. A marker stored with a plot key sits under a
     * MarkerPlotKey, so looking it up or removing it with the bare key does not find it.
     */
    private final Map<Object, long[]> timeMarkerTimes = new LinkedHashMap<Object, long[]>();
    private String title = null;
    private String bottomTitle = null;
    private Object plotId = null;
    /**
     * Null until sub plots exist. In that state getSubPlotCount reports 0 and setFilteredTimes
     * only stores the times.
     */
    private XYPlotPlus[] subPlots = null;
    private ValueAxis xAxis;
    private final ChartOptions chartOptions;
    private final Listeners<Period> zoomPeriodChangeListeners = new Listeners<Period>();
    private final Listeners<TimeSeriesArrays> selectionChangeListeners = new Listeners<TimeSeriesArrays>();
    private final Listeners<TimeSeriesArray> legendCheckBoxClickedListeners = new Listeners<TimeSeriesArray>();
    private final Listeners<ChartClickEvent> seriesDoubleClickedListeners = new Listeners<ChartClickEvent>();
    private final Listeners<PlotClickEvent> plotClickedListeners = new Listeners<PlotClickEvent>();

    private JFreeChartPlus chart;
    private boolean includeUnreliableValuesInAutoRange = true;
    private boolean includeDataLabels = false;
    private boolean showThresholdColorsInBackground = false;
    private boolean validationStepsAvailable = false;
    private boolean flagSourcesVisible = false;
    private boolean usersVisible = false;
    private boolean commentsVisible = false;
    private boolean logarithmicDomainAxis = false;
    /**
     * Set by setDomainAxisLogarithmic and cleared by resetLogarithmicDomainAxisToConfigured. It
     * records whether logarithmicDomainAxis was chosen explicitly rather than taken from
     * configuration.
     */
    private boolean isDomainLogarithmicAxisManuallySet = false;
    private boolean ratingCurveLogarithmicAxis = false;
    private boolean ratingCurveIncludeUnreliableValues = true;
    /**
     * Kept here and also handed to every TimeSeriesXYIntervalModel dataset by setFilteredTimes.
     */
    private long[] filteredTimes = null;

    private DisplayableProductInfos productInfos = DisplayableProductInfos.NONE;


    Marker[] rangeValueMarkers = null;
    Marker[] domainValueMarkers = null;
    private ThresholdGroupList selectedThresholdGroups = null;
    /**
     * Long.MIN_VALUE means no cursor time. getTimeMarkerTime uses the same sentinel for an absent
     * marker.
     */
    private long cursorTime = Long.MIN_VALUE;
    private Font titleFont = SwingUtils.getScaledFont(18f);
    private boolean editingMode = false;
    private boolean horizontalValueAxis = false;

    /**
     * Renders through chart, so chart must already be assigned.
     */
    public BufferedImage createBufferedImage(int width, int height) {
        return chart.createBufferedImage(width, height);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleFont(Font font) {
        // A null font falls back to the JFreeChart default title font, so the field never holds
        // null after this call.
        titleFont = font == null ? JFreeChart.DEFAULT_TITLE_FONT : font;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    public void setPlotId(Object plotId) {
        this.plotId = plotId;
    }

    public boolean isIncludeUnreliableValuesInAutoRange() {
        return includeUnreliableValuesInAutoRange;
    }

    public void setIncludeUnreliableValuesInAutoRange(boolean includeUnreliableValuesInAutoRange) {
        this.includeUnreliableValuesInAutoRange = includeUnreliableValuesInAutoRange;
        // The flag is stored before this check, so it is kept even while no models exist.
        if (chartModelsPerArray == null) return;
        for (TimeSeriesChartBeanModel timeSeriesChartBeanModel :
                (Collection<TimeSeriesChartBeanModel>)chartModelsPerArray.values()) {
            timeSeriesChartBeanModel.setIncludeUnreliableValuesInRange(includeUnreliableValuesInAutoRange);
        }
    }

    public boolean isIncludeDataLabels() {
        return includeDataLabels;
    }

    public void setShowThresholdColorsInBackground(boolean showThresholdColorsInBackground){
        this.showThresholdColorsInBackground = showThresholdColorsInBackground;
    }

    public void setShowUnreliableValues(boolean showUnreliableValues) {
        this.showUnreliableValues = showUnreliableValues;
        // Same pattern as the auto range flag: store first, then forward to each existing model.
        if (chartModelsPerArray == null) return;
        for (TimeSeriesChartBeanModel model : (Collection<TimeSeriesChartBeanModel>) chartModelsPerArray.values())
            model.setShowUnreliableValuesInChart(showUnreliableValues);
    }

    /**
     * validationStepsAvailable is stored on every call, even when the label flag is unchanged and
     * the method returns early below.
     */
    public void setIncludeDataLabels(boolean includeDataLabels, boolean validationStepsAvailable) {
        this.validationStepsAvailable = validationStepsAvailable;
        if ((this.includeDataLabels == includeDataLabels)) return;

        // Switching labels on adds 5 to the top tick label inset, and switching them off subtracts
        // 5. For example, a top inset of 2 becomes 7 and then goes back to 2. The early return
        // above ensures each change shifts the inset only once, so repeated calls with the same
        // value cannot make it drift.
        RectangleInsets tickLabelInsets = xAxis.getTickLabelInsets();
        RectangleInsets insets;
        if (includeDataLabels) insets = new RectangleInsets(tickLabelInsets.getTop() + 5, tickLabelInsets.getLeft(), tickLabelInsets.getBottom(), tickLabelInsets.getRight());
        else insets = new RectangleInsets(tickLabelInsets.getTop() - 5, tickLabelInsets.getLeft(), tickLabelInsets.getBottom(), tickLabelInsets.getRight());
        xAxis.setTickLabelInsets(insets);

        // The flag is updated only after the axis insets, so it always matches the inset state
        // applied.
        this.includeDataLabels = includeDataLabels;
    }

    public boolean isCommentsVisible() {
        return commentsVisible;
    }

    public void setCommentsVisible(boolean commentsVisible) {
        this.commentsVisible = commentsVisible;
    }

    public void setProductInfos(DisplayableProductInfos productInfos) {
        this.productInfos = productInfos;
    }

    public boolean isUsersVisible() {
        return usersVisible;
    }

    public void setUsersVisible(boolean usersVisible) {
        this.usersVisible = usersVisible;
    }

    public boolean isFlagSourcesVisible() {
        return flagSourcesVisible;
    }

    public void setFlagSourcesVisible(boolean flagSourcesVisible) {
        this.flagSourcesVisible = flagSourcesVisible;
    }

    public void setRatingCurveLogarithmicAxis(boolean ratingCurveLogarithmicAxis) {
        this.ratingCurveLogarithmicAxis = ratingCurveLogarithmicAxis;
    }

    public void setDomainAxisLogarithmic(boolean logarithmicDomainAxis) {
        this.logarithmicDomainAxis = logarithmicDomainAxis;
        this.isDomainLogarithmicAxisManuallySet = true;
    }

    public void resetLogarithmicDomainAxisToConfigured() {
        this.isDomainLogarithmicAxisManuallySet = false;
    }

    public void setRatingCurveIncludeUnreliableValues(boolean ratingCurveIncludeUnreliableValues) {
        this.ratingCurveIncludeUnreliableValues = ratingCurveIncludeUnreliableValues;
    }

    public void addPopupMenuItems(JMenuItem[] menuItems,boolean translate) {
        // Forwards the items to chartPanel, which must already exist.
        chartPanel.addPopupMenuItems(menuItems);
    }

    public void setDateFormat(FastDateFormat dateFormat) {
        if (dateFormat == null) throw new IllegalArgumentException("dateFormat == null");
        // The check is for the exact class. Only a plain FastDateFormat gets the tool tip and line
        // break changes; a subclass is used unchanged for both the axis and tool tips.
        if (dateFormat.getClass() == FastDateFormat.class) {
            // The tool tip format is built from duplicate() rather than from the argument itself,
            // and a time zone pattern is then appended to it.
            toolTipDateFormat = dateFormat.duplicate();
            TimeZoneUtils.appendTimeZonePattern((SimpleDateFormat)toolTipDateFormat);

            this.dateFormat = dateFormat.duplicate();
            // The axis format also comes from duplicate(). Its pattern is rewritten so the date
            // and time parts sit on separate lines.
            String pattern = ((SimpleDateFormat) this.dateFormat).toPattern();
            pattern = DateFormatUtils.insertLineBreakBetweenDateAndTime(pattern);
            ((SimpleDateFormat) this.dateFormat).applyPattern(pattern);
        } else {
            this.dateFormat = dateFormat;
            this.toolTipDateFormat = dateFormat;
        }
    }

    public void setRangeValueMarkers(Marker[] rangeValueMarkers) {
        this.rangeValueMarkers = rangeValueMarkers;
    }

    public void setDomainValueMarkers(Marker[] domainValueMarkers) {
        this.domainValueMarkers = domainValueMarkers;
    }

    /**
     * Removes only an entry stored under exactly this key. Markers put with a plot key need the
     * matching MarkerPlotKey.
     */
    public void removeTimeMarker(Object key) { timeMarkerTimes.remove(key);}

    public void putTimeMarker(Object key, long time) {
        if (key == null)
            throw new IllegalArgumentException("timeMarkerKey == null");
        // A single time is wrapped in a one-element array, so every map value has the same long[]
        // shape.
        timeMarkerTimes.put(key, new long[]{time});
    }

    public void putTimeMarker(Object key, long[] times) {
        if (key == null)
            throw new IllegalArgumentException("key == null");
        if (times == null)
            throw new IllegalArgumentException("times == null");
        timeMarkerTimes.put(key, times);
    }

    public void putTimeMarker(Object key, Object plotKey, long time) {
        if (key == null)
            throw new IllegalArgumentException("timeMarkerKey == null");
        if (plotKey == null)
            throw new IllegalArgumentException("plotKey == null");
        // Pairing the marker key with the plot key lets the same marker key hold different times
        // on different plots.
        timeMarkerTimes.put(new MarkerPlotKey(key, plotKey), new long[]{time});
    }

    public void putTimeMarker(Object key, Object plotKey, long[] times) {
        timeMarkerTimes.put(new MarkerPlotKey(key, plotKey), times);
    }

    public long[] getTimeMarkerTimes(Object key) {
        return timeMarkerTimes.get(key);
    }

    /**
     * Returns the first stored time, or Long.MIN_VALUE when the key is absent or its array is
     * empty. For example, {500, 900} gives 500.
     */
    public long getTimeMarkerTime(Object key) {
        long[] timeMarkerTimes = getTimeMarkerTimes(key);
        if (timeMarkerTimes == null) return Long.MIN_VALUE;
        if (timeMarkerTimes.length == 0) return Long.MIN_VALUE;
        return timeMarkerTimes[0];
    }

    public long getCursorTime() {
        return cursorTime;
    }

    public void setCursorTime(long cursorTime) {
        // An unchanged value returns without calling updateCursorMarkers.
        if (this.cursorTime == cursorTime) return;
        this.cursorTime = cursorTime;
        updateCursorMarkers();
    }

    public NumberFormat getDurationCurveXAxisFormat() {
        return durationCurveXAxisFormat;
    }

    public void setDurationCurveXAxisFormat(NumberFormat durationCurveXAxisFormat) {
        this.durationCurveXAxisFormat = durationCurveXAxisFormat;
    }

    public void setPlotBackgroundColor(Color plotBackgroundColor) {
        this.plotBackgroundColor = plotBackgroundColor;
    }

    public void setPlotBackgroundImage(Image plotBackgroundImage) {
        this.plotBackgroundImage = plotBackgroundImage;
    }

    public void setPlotForegroundImage(Image plotForegroundImage) {
        this.plotForegroundImage = plotForegroundImage;
    }

    public List<Range> getYRange() {
        return zoomHistory.getYRanges();
    }

    public void zoom(boolean zoomIn) {
        // The zoom anchor is the cursor time's screen x, clamped so it is never left of the data
        // area, at the top edge of the data area. On a non-inverted axis, a cursor time before the
        // visible range, such as the Long.MIN_VALUE default, is clamped to the area's left edge.
        double x = Math.max(chartPanel.getScreenDataArea().getMinX(), xAxis.valueToJava2D(cursorTime, chartPanel.getScreenDataArea(), RectangleEdge.TOP));
        double y = chartPanel.getScreenDataArea().getMinY();
        chartPanel.zoom(new Point2D.Double(x, y), zoomIn);
    }

    public void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
        this.selectedThresholdGroups = selectedThresholdGroups;
    }

    public void unzoom() {
        // Only DateAxisPlus and UnzoomableNumberAxis are auto-adjusted. Any other axis type keeps
        // its current range.
        if (xAxis instanceof DateAxisPlus) {
            ((DateAxisPlus)xAxis).autoAdjustRange();
        } else if (xAxis instanceof UnzoomableNumberAxis) {
            ((UnzoomableNumberAxis)xAxis).autoAdjustRange();
        }
    }

    public boolean isEditingMode() {
        return editingMode;
    }

    public void setEditingMode(boolean editingMode) {
        this.editingMode = editingMode;
    }

    public boolean isHorizontalValueAxis() {
        return horizontalValueAxis;
    }

    public void setHorizontalValueAxis(boolean horizontalValueAxis) {
        this.horizontalValueAxis = horizontalValueAxis;
    }

    /**
     * Adds all annotations for one dataset of a plot. Product info text is added once for the
     * plot; forecast lines and flag source, user or comment labels are added for each array and
     * attached to datasetIndex.
     */
    private void addAnnotations(XYPlotPlus plot, TimeSeriesArrays arrays, int datasetIndex) {
        // Product info text is added only when the header class is FewsTimeSeriesHeader or a
        // subclass. The applicable texts are joined with blank lines and placed in the top-left
        // corner, and only if the result is not blank.
        if (FewsTimeSeriesHeader.class.isAssignableFrom(arrays.getHeaderClass())) {
            String[] displayableProductInfo = productInfos.getApplicableText(FewsTimeSeriesHeaders.getHeaders(arrays));
            String text = TextUtils.join(displayableProductInfo,0,displayableProductInfo.length, "\n\n");
            if(TextUtils.trimToNull(text) != null) plot.addAnnotation(new XYTextAnnotationPlus(text, Corner.TOP_LEFT));
        }

        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = arrays.get(i);
            if (chartOptions.isForecastTimeMarkerVisible(timeSeriesArray)) {
                // May return null when there is nothing to draw, which is why the result is
                // checked before looping.
                XYAnnotation[] annotations = getForecastTimeAnnotation(timeSeriesArray, plot.getRangeAxis());
                if (annotations != null)
                    for (XYAnnotation annotation : annotations) plot.addAnnotation(annotation, datasetIndex);
            }

            // When none of the three kinds of label is visible, the value-by-value scan is skipped
            // for this array.
            if (!(flagSourcesVisible || usersVisible || commentsVisible)) continue;

            // only annotate a value where its flag source, user or comment differs from the previous one
            byte previousFlagSource = 0;
            String previousUser = null;
            String previousComment = null;
            int previousCommentInt = 0;
            int valueCount = timeSeriesArray.size();
            for (int j = 0; j < valueCount; j++) {
                // Missing values are skipped entirely and do not update any of the previous-value
                // trackers.
                if (timeSeriesArray.isMissingValue(j)) continue;

                byte flagSource = timeSeriesArray.getFlagSource(j);
                String user = timeSeriesArray.getUser(j);
                int commentInt = timeSeriesArray.getCommentIntValue(j);
                // The comment text is fetched only when the comment's int value differs from the
                // last one remembered. Otherwise the remembered text is reused.
                String comment = commentInt == previousCommentInt ? previousComment : timeSeriesArray.getComment(j);

                // A flag source equal to the previous one is blanked to 0. For example, flag
                // sources 3, 3, 5 produce labels for 3, none, then 5.
                if (flagSource == previousFlagSource) flagSource = 0;
                else previousFlagSource = flagSource;

                // A repeated comment becomes null. A new one updates both the remembered text and
                // its int value, keeping the shortcut above in step.
                if (TextUtils.equals(comment, previousComment)) comment = null;
                else {
                    previousComment = comment;
                    previousCommentInt = commentInt;
                }

                // A repeated user becomes null, so only changes of user are labelled.
                if (TextUtils.equals(user, previousUser)) user = null;
                else previousUser = user;

                String annotationText = getAnnotation(flagSource, user, comment);
                if (annotationText == null) continue;
                XYAnnotation annotation;
                // Rating curves get a text block in the bottom-right corner. Other series get a
                // pointer at the value's time and value, at angle 90.
                if (timeSeriesArray.isRatingCurve()) {
                    annotation = new XYTextAnnotationPlus(annotationText, Corner.BOTTOM_RIGHT);
                } else {
                    annotation = new XYPointerAnnotationPlus(annotationText, timeSeriesArray.getTime(j), timeSeriesArray.getValue(j), 90);
                }
                plot.addAnnotation(annotation, datasetIndex);
            }
        }
    }

    /**
     * Works in two passes: first it counts the visible, non-empty parts, then it fills an array of
     * exactly that size in a fixed order of flag source label, user, comment. For example, with a
     * visible non-zero flag source, users hidden and a visible comment, the count is 2 and the
     * array is the flag label followed by the comment. It returns null when the count is 0.
     */
    private String getAnnotation(byte flagSource, String user, String comment) {
        int count = 0;
        if (flagSourcesVisible && flagSource != 0) count++;
        if (usersVisible && user != null) count++;
        if (commentsVisible && comment != null) count++;
        if (count == 0) return null;

        String[] a = new String[count];
        int index = 0;
        if (flagSourcesVisible && flagSource != 0) a[index++] = chartOptions.getFlagSourceLabel(flagSource);
        if (usersVisible && user != null) a[index++] = user;
        if (commentsVisible && comment != null) a[index] = comment;
        // The parts are joined with newlines.
        return TextUtils.join(a, '\n', '\0');
    }

    /**
     * Returns null when the header has no forecast time (Long.MIN_VALUE), when the array is empty,
     * or when every value is missing. Otherwise it draws one three-point line for each non-NaN
     * value, starting at the first non-missing index: horizontally from (time, value) to
     * (forecastTime, value), then vertically to the range boundary.
     */
    private XYAnnotation[] getForecastTimeAnnotation(TimeSeriesArray timeSeriesArray, ValueAxis rangeAxis) {
        long forecastTime = timeSeriesArray.getHeader().getForecastTime();
        if (forecastTime == Long.MIN_VALUE) return null;
        if (timeSeriesArray.isEmpty()) return null;
        int index = timeSeriesArray.indexOfNonMissing(0);
        if (index == -1) return null;
        double rangeBoundary;
        // The lower bound is used, or the upper bound on an inverted axis, so the vertical leg
        // always ends at the visual bottom of the plot.
        if (rangeAxis.isInverted())
            rangeBoundary = rangeAxis.getRange().getUpperBound();
        else
            rangeBoundary = rangeAxis.getRange().getLowerBound();
        // Each line uses the stroke and paint of the series' own legend graphic.
        LegendGraphic legendGraphic = getSeriesStyle(timeSeriesArray);
        List<XYAnnotation> annotationList = new ArrayList<XYAnnotation>(timeSeriesArray.size());
        for (int i = index, n = timeSeriesArray.size(); i < n; i++) {
            float value = timeSeriesArray.getValue(i);
            // NaN values after the first non-missing index are skipped too, so no line is drawn
            // for them.
            if (Float.isNaN(value)) continue;
            long time = timeSeriesArray.getTime(i);
            annotationList.add(new XYMultipleLineAnnotation(new double[] {time, forecastTime, forecastTime},
                new double[] {value, value, rangeBoundary}, legendGraphic.getLineStroke(), legendGraphic.getLinePaint()));
        }
        return annotationList.toArray(new XYAnnotation[annotationList.size()]);
    }

    public void addZoomPeriodChangeListener(Listener<Period> listener) {
        zoomPeriodChangeListeners.add(listener);
    }

    public void addSelectionChangeListener(Listener<TimeSeriesArrays> listener) {
        selectionChangeListeners.add(listener);
    }

    public void addLegendCheckBoxClickedListener(Listener<TimeSeriesArray> listener) {
        legendCheckBoxClickedListeners.add(listener);
    }

    public void addPlotClickedListener(Listener<PlotClickEvent> listener) {
        plotClickedListeners.add(listener);
    }

    public void addSeriesDoubleClickedListener(Listener<ChartClickEvent> listener) {
        seriesDoubleClickedListeners.add(listener);
    }

    /**
     * Returns the listener collection itself, so anything added to it is notified like listeners
     * added through addSelectionChangeListener.
     */
    public Listeners<TimeSeriesArrays> getHackForModifiersSelectionChangeListeners() {
        return selectionChangeListeners;
    }

    public Listeners<ChartClickEvent> getHackForModifiersSeriesDoubleClickedListeners() {
        return seriesDoubleClickedListeners;
    }


    /**
     * The times are always stored. When sub plots exist, they are also passed to each plot whose
     * primary dataset is a TimeSeriesXYIntervalModel; other datasets are left alone.
     */
    public void setFilteredTimes(long[] filteredTimes) {
        this.filteredTimes = filteredTimes;
        if (subPlots == null) return;
        for (XYPlotPlus plot : subPlots) {
            XYDataset dataset = plot.getDataset();
            if (!(dataset instanceof TimeSeriesXYIntervalModel)) continue;
            TimeSeriesXYIntervalModel timeSeriesXYIntervalModel = (TimeSeriesXYIntervalModel)dataset;
            timeSeriesXYIntervalModel.setFilteredTimes(filteredTimes);
        }

    }

    public int getSubPlotCount() {
        return subPlots == null ? 0 : subPlots.length;
    }


    /**
     * Composite map key for markers that belong to one plot. Both parts must be non-null, because
     * equals and hashCode call methods on each of them.
     */
    private static final class MarkerPlotKey {
        Object markerKey;
        Object plotKey;

        private MarkerPlotKey(Object markerKey, Object plotKey) {
            this.markerKey = markerKey;
            this.plotKey = plotKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact same class, so only another MarkerPlotKey can be equal.
            if (o == null || getClass() != o.getClass()) return false;

            MarkerPlotKey key = (MarkerPlotKey)o;
            return markerKey.equals(key.markerKey) && plotKey.equals(key.plotKey);
        }

        @Override
        public int hashCode() {
            // Combines the two hashes as 29 times the marker hash plus the plot hash. For example,
            // hashes 1 and 2 give 31.
            int result = markerKey.hashCode();
            result = 29 * result + plotKey.hashCode();
            return result;
        }
    }


}
