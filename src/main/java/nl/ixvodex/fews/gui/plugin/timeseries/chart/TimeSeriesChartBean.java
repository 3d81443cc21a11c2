/*
 * Shows a set of time series arrays as one JFreeChart combined plot, with one subplot per plot
 * key, all sharing a single x axis. Every per-series choice comes from the registered listeners
 * through ChartListeners: plot key, left or right axis key, color, line style, thresholds,
 * captions and markers. init or updateTimeSeriesArrays stores the arrays and replaces the x axis.
 * rebuild then removes the old subplots and, for each plot key, builds datasets, renderers,
 * vertical axes, threshold and time markers, then the legends, titles and zoom. The tooltip
 * override and the mouse listener map screen points back into each subplot's data area to find the
 * nearest sample, marker or flag bar, and fire click and selection events to the listeners. A zoom
 * history keeps up to 10 x ranges, each with the y range of every subplot at that moment.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import com.keypoint.PngEncoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesModifierUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.FewsStatisticHeader;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.EditableValueMarker;
import nl.ixvodex.libx.jfreechart.FastXYLineAndShapeRenderer;
import nl.ixvodex.libx.jfreechart.FixedXYBarRenderer;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.libx.jfreechart.StackedXYAreaRendererPlus;
import nl.ixvodex.libx.jfreechart.XYDifferenceRendererPlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.libx.jfreechart.XYStepRenderer;
import nl.ixvodex.libx.jfreechart.event.LegendChangeEvent;
import nl.ixvodex.libx.jfreechart.event.LegendChangeListener;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;
import org.jfree.ui.VerticalAlignment;

public class TimeSeriesChartBean extends JPanel {
    /**
     * Codes returned by getClosestFlagBar for the three rows of the flag bar under each subplot; 0
     * there means the point is on no bar.
     */
    private static final int ORIGIN_BAR = 1;
    private static final int QUALITY_BAR = 2;
    private static final int COMMENT_BAR = 3;

    private static final Color CHART_BACKGROUND_COLOR = Color.white;

    /**
     * Shared by all instances and read from the package of TimeSeriesDialog; used for the time
     * unit words in duration plot titles and for the color chooser title.
     */
    private static Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * The constructor and setDateFormat replace this with a copy whose pattern has every space
     * turned into a newline, so axis labels break onto several lines; tooltips turn the newlines
     * back into spaces before showing a date.
     */
    private DateFormat dateFormat = new SimpleDateFormat(); // default = system locale
    /**
     * Format of the numeric x axis for non-scalar plots that are not duration plots; built with
     * the decimal symbols of languageLocale.
     */
    private NumberFormat profileXAxisFormat;
    /**
     * Used for the numeric x axis when durationPlot is set; initXAxis reads it, so replacing it
     * takes effect at the next init.
     */
    private NumberFormat durationCurveXAxisFormat;

    /**
     * Maps a TimeSeriesHeader to the model that holds it. One model serves all arrays on one axis
     * side of one subplot, so many headers share one model. Stays null until the first rebuild,
     * and getModel returns null until then.
     */
    private Map chartModelsPerArray = null;
    /**
     * Plot key to the arrays drawn against the left axis of that subplot; filled by createSubPlot
     * and read by cursor updates and click handling.
     */
    private Map leftArraysPerPlotKey = null;
    /**
     * Plot key to the arrays drawn against the right axis; an array with both axis keys appears in
     * both maps.
     */
    private Map rightArraysPerPlotKey = null;
    /**
     * Distinct plot keys in order of first appearance; index i matches subPlots[i] and the subplot
     * index JFreeChart reports for a mouse point, so screen hits are turned into plot keys through
     * this array.
     */
    private Object[] plotKeys = null;
    private ChartPanelPlus chartPanel = null;
    /**
     * Full x range used for unzoom on date and duration axes; may be null, in which case rebuild
     * lets the axes find their own range.
     */
    private Period unzoomedPeriod;
    /**
     * When null, rebuild falls back to unzoomedPeriod and then keeps the result, so a later
     * rebuild reapplies the same period.
     */
    private Period zoomedPeriod = null; // period to be used when an instance is specified by the user explicitly
    /**
     * Zoom history of x ranges; entry k here and entry k of savedRangesYAxis come from the same
     * savePreviousRange call, and both lists are trimmed together to at most 10 entries.
     */
    private LinkedList<Range> savedRangesXAxis = new LinkedList<Range>();
    /**
     * For each saved x range, the y range of every subplot in subplot order, so an undo restores
     * both directions.
     */
    private LinkedList<List<Range>> savedRangesYAxis = new LinkedList<List<Range>>();
    /**
     * Position in the zoom history that undo and redo move; -1 while the history is empty, so the
     * first save makes it 0.
     */
    private int indexPreviousRange = -1;
    /**
     * When set, replaces the computed minimum range of every vertical axis created from then on.
     */
    private Range subplotsMinimumRange = null;

    /**
     * Arrays given to the last init; plot keys, axis groups and colors are all derived from this
     * set during rebuild.
     */
    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * Color per key: a TimeSeriesHeader for arrays, or a model series header for extra profile
     * series. Replaced by a fresh map on each init, so colors are handed out again on every init.
     */
    private Map colors = null;
    /**
     * When false, a location's elevation is added to values of parameter groups that have a datum;
     * a listener may overrule this per array.
     */
    private boolean datumLocal = true;
    /**
     * Appended to the vertical axis caption when a listener decides the datum choice for the first
     * array on that axis.
     */
    private String localDatumName = "local datum";
    private String globalDatumName = "global datum";

    /**
     * Tooltip texts shown by the tooltip override when the mouse is over one of the three flag bar
     * rows; each may be replaced through a constructor argument.
     */
    private String originBarToolTip = "origin bar";
    private String qualityBarToolTip = "quality bar";
    private String commentBarToolTip = "comment bar";

    /**
     * Chart background; when both this and plotBackgroundColor are white, createSubPlot makes the
     * subplot background fully transparent.
     */
    private Color backgroundColor = CHART_BACKGROUND_COLOR;
    private Color plotBackgroundColor = Color.white;
    private Image plotBackgroundImage = null;
    private Image plotForegroundImage = null;
    /**
     * Time marker key to its times. A plain key applies to every subplot, a MarkerPlotKey only to
     * the subplot of its plot key. Insertion order is kept, so when two markers are equally close
     * to the mouse the one put first wins. Changes show only after the next rebuild.
     */
    private Map<Object, long[]> timeMarkerTimes = new LinkedHashMap<Object, long[]>();

    /**
     * When true, createRightLegends builds one legend per subplot; when false, createBottomLegend
     * builds a single legend for the whole chart. The two never coexist.
     */
    private boolean verticalLegend = false; // vertical plots on the right side
    private String title = null;
    private String bottomTitle = null;
    /**
     * Applied to the x axis by addLegendsAndTitles during rebuild.
     */
    private String xAxisLabel = null;

    /**
     * When false, neither legends nor the bottom text title are created by rebuild.
     */
    private boolean legendVisible = true;
    /**
     * Subplots of the last rebuild in plot key order; subPlotsList holds the same plots and gives
     * the subplot count for the zoom history.
     */
    private XYPlot[] subPlots = null;
    private ArrayList<XYPlot> subPlotsList = null;
    /**
     * Parent plot that owns the shared x axis and stacks the subplots; created once in initChart
     * and reused by every rebuild.
     */
    private CombinedDomainXYPlot plot;
    private LegendTitlePlus[] rightLegends = null;
    private LegendTitlePlus bottomLegend = null;
    private TextTitle bottomTextTitle = null;
    /**
     * Replaced by initXAxis on each init, so every setter that touches it also stores its value in
     * a field that initXAxis applies again to the new axis.
     */
    private TimeSeriesChartBeanAxis xAxis;

    /**
     * All per-series configuration, markers, colors and events go through this object; its answers
     * are read while building, so they apply from the next rebuild on.
     */
    private final ChartListeners listeners = new ChartListeners();

    /**
     * Created once in initChart; rebuild only swaps its subplots, subtitles and title.
     */
    private JFreeChartPlus chart;

    /**
     * Copied into each subplot at creation as the number of threshold markers below and above the
     * data that the value range may be stretched to include; a change applies from the next
     * rebuild.
     */
    private int maxLowerThresholdsIncluded = 1;
    private int maxUpperThresholdsIncluded = 1;
    /**
     * Pushed into every model at creation and by its setter, so models can leave unreliable values
     * out of auto range.
     */
    private boolean includeUnreliableValuesInAutoRange = true;
    /**
     * When true, renderers draw a flag bar under the data, the x tick labels are moved down by 5
     * pixels and tooltips first check the bar rows.
     */
    private boolean includeDataLabels = false;
    /**
     * Set by init from the arrays, but only when they are non-empty, so an empty init keeps the
     * earlier value. When true the x axis is a date axis, and time zoom events, click events and
     * cursor markers are active.
     */
    private boolean scalarPlot = true;
    /**
     * Type of the first array of the last non-empty init; chooses the model class, the renderer
     * color path and the tooltip style.
     */
    private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
    /**
     * Variable threshold markers per (plot key, header); filled only when the arrays of a subplot
     * do not share one threshold set, and shown for one array at a time while the mouse hovers
     * near it.
     */
    private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> leftThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>();
    private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> rightThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>();
    /**
     * Extra range value markers (e.g. target lines), drawn on the left axis of every plot.
     */
    Marker[] rangeValueMarkers = null;
    /**
     * Indexed like plotKeys; true when the subplot has per-array threshold markers, so the tooltip
     * knows when to clear them again.
     */
    private boolean[] plotHasVariableThresholdMarkers = new boolean[0];
    /**
     * Filter for threshold markers; null or empty shows every level threshold of a set.
     */
    private ThresholdGroupList selectedThresholdGroups = null;
    /**
     * (plot key, is-left) to the last vertical axis built for it; copyRangeSettings uses it to
     * carry a manual y range into the axis of the next rebuild.
     */
    Map<CompoundKey<Object, Boolean>, ValueAxis> existingAxesMap = new HashMap<CompoundKey<Object, Boolean>, ValueAxis>();

    /**
     * To listen for time zooms.
     */
    private AxisChangeListener timeAxisChangeListener = new AxisChangeListener() {
        // Each time change on the x axis, zooms included, reports the new rounded period;
        // non-scalar plots report nothing because their x axis is not a time axis.
        public void axisChanged(AxisChangeEvent event) {
            if (!scalarPlot)
                return;
            listeners.fireZoomPeriodChanged(getZoomedPeriod());
        }
    };

    /**
     * Long.MIN_VALUE means no cursor; every scalar subplot starts with a cursor marker at this
     * value until setCursorTime moves it.
     */
    private long cursorTime = Long.MIN_VALUE;
    /**
     * The next three fields are kept so initXAxis can apply them again to each new x axis.
     */
    private boolean centerXAxisLabelsBetweenTicks = false;
    private DateTickUnit dateMinorTickUnit = null;
    private DateTickUnit dateTickUnit = null;
    /**
     * Also switches the grid: a size of 0 hides the grid lines, and a size of at most 1.1 hides
     * the vertical axis captions.
     */
    private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
    private Font tickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
    /**
     * Font of the threshold marker labels; null keeps the JFreeChart default.
     */
    private Font thresholdLabelFont = null;
    /**
     * Set from a menu: every plot is drawn stacked, also when its configuration does not ask for it.
     */
    private boolean stackPlotMenuItemSelected = false;
    /**
     * Font of the bottom text title; the setter also changes a title that already exists.
     */
    private Font bottomTitleFont = new Font("SansSerif", Font.PLAIN, 12);
    /**
     * Null keeps the legend item font chosen by the legend itself.
     */
    private Font legendFont = null;
    /**
     * Switches the x axis to numeric, appends the zoomed period to the title, shows only time
     * markers whose plain String key ends with "%", and adds percentiles to tooltips of statistic
     * series.
     */
    private boolean durationPlot = false;
    /**
     * Line style value that also draws a horizontal range marker at the series' first value, see
     * createConstantMarkers.
     */
    private static final String LINE_STYLE_CONSTANT = "constant";
    /**
     * Font of the chart title; used when addLegendsAndTitles builds the title during rebuild.
     */
    private Font titleFont = JFreeChart.DEFAULT_TITLE_FONT;

    /**
     * Does nothing when the same arrays are already selected. Otherwise it stores the selection,
     * finds the legend items of those arrays and marks them in the current legends. The stored
     * selection is also read by createRenderer at the next rebuild and by each left mouse release.
     */
    public void setSelection(TimeSeriesArrays selection) {
        if (TimeSeriesModifierUtils.areArraysSame(selectedSeries, selection))
            return;
        
        selectedSeries = selection;
        selectedLegendItems = getLegendItems(selection);
        setLegendItemSelection(selectedLegendItems);
    }

	/**
	 * Both legend kinds are tried because only one of them exists, depending on verticalLegend and
	 * legendVisible.
	 */
	private void setLegendItemSelection(LegendItem[] selectedLegendItems) {
		if (rightLegends != null)
		    for (LegendTitlePlus rightLegend : rightLegends)
		        rightLegend.setLegendItemsSelected(selectedLegendItems);
		if (bottomLegend != null)
		    bottomLegend.setLegendItemsSelected(selectedLegendItems);
	}

    /**
     * True only for a date x axis, that is for scalar plots that are not duration plots, as chosen
     * by initXAxis.
     */
    public boolean isZoomablePlot() {
        return plot.getDomainAxis() instanceof DateAxis;
    }

    /**
     * Changes an existing bottom title at once; later titles read the field.
     */
    public void setBottomTitleFont(Font bottomTitleFont) {
        this.bottomTitleFont = bottomTitleFont;
        if (bottomTextTitle != null)
            bottomTextTitle.setFont(bottomTitleFont);
    }

    public boolean isDurationPlot() {
        return durationPlot;
    }

    /**
     * Read by initXAxis, rebuild and the tooltips, so it must be set before init or
     * updateTimeSeriesArrays to take full effect.
     */
    public void setDurationPlot(boolean durationPlot) {
        this.durationPlot = durationPlot;
    }

    /**
     * A null font is ignored, so there is no way back to the default once a font is set.
     */
    public void setThresholdLabelFont(Font thresholdLabelFont) {
        if (thresholdLabelFont == null) return;
        this.thresholdLabelFont = thresholdLabelFont;
    }

    public void setStackPlotMenuItemSelected(boolean stackPlotMenuItemSelected) {
        // Read at each rebuild and by the tooltip search; when true every subplot is drawn and
        // searched as stacked.
        this.stackPlotMenuItemSelected = stackPlotMenuItemSelected;
    }

    public Font getTickLabelFont() {
        return tickLabelFont;
    }

    /**
     * The x axis changes at once; vertical axes get the font when createVerticalAxis builds them
     * at the next rebuild.
     */
    public void setTickLabelFont(Font tickLabelFont) {
        this.tickLabelFont = tickLabelFont;
        if (xAxis != null)
            xAxis.setTickLabelFont(tickLabelFont);
    }

    public Font getAxisTitleFont() {
        return axisTitleFont;
    }

    /**
     * As with the tick font, only the x axis changes at once; vertical axis captions follow at the
     * next rebuild.
     */
    public void setAxisTitleFont(Font axisTitleFont) {
        this.axisTitleFont = axisTitleFont;
        if (xAxis != null)
            xAxis.setLabelFont(axisTitleFont);
    }

    public void setXAxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }

    public void setLegendFont(Font legendFont) {
        // A null font is ignored, leaving the previous legend font in place.
        if (legendFont == null)
            return;
        this.legendFont = legendFont;
    }

    /**
     * Only the stored times are cleared; markers already placed on subplots stay until the next
     * rebuild.
     */
    public void removeTimeMarkers() {
        timeMarkerTimes.clear();
    }

    /**
     * Key that limits a time marker to the subplot of one plot key. Equality covers both parts, so
     * putting the same pair again replaces its times. Both parts are dereferenced in equals and
     * hashCode, so neither may be null.
     */
    private static class MarkerPlotKey {
        Object markerKey;
        Object plotKey;

        private MarkerPlotKey(Object markerKey, Object plotKey) {
            this.markerKey = markerKey;
            this.plotKey = plotKey;
        }

        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            final MarkerPlotKey that = (MarkerPlotKey)obj;

            if (!markerKey.equals(that.markerKey)) return false;
            if (!plotKey.equals(that.plotKey)) return false;

            return true;
        }

        public int hashCode() {
            int result;
            result = markerKey.hashCode();
            // Combines the two hash codes with the factor 29, matching equals, which compares both
            // parts.
            result = 29 * result + plotKey.hashCode();
            return result;
        }
    }

    public TimeSeriesChartBean(String localDatumName, String globalDatumName) {
        // Uses no unzoomed period, the default DateFormat and the default flag bar tooltips.
        this(null, DateFormat.getInstance(), localDatumName, globalDatumName);
    }

    /**
     * @param dateFormat        the date format is going to have all spaces replaced with newline characters
     * @param localDatumName
     * @param globalDatumName
     * @throws IllegalArgumentException the an argument is illegal
     */
    public TimeSeriesChartBean(Period unzoomedPeriod, DateFormat dateFormat, String localDatumName, String globalDatumName) {
        // Leaves the three flag bar tooltips at their defaults and takes the locale from
        // Application.
        this(unzoomedPeriod, dateFormat, localDatumName, globalDatumName, null, null, null);
    }

    /**
     * @param dateFormat        the date format is going to have all spaces replaced with newline characters
     * @param localDatumName
     * @param globalDatumName
     * @throws IllegalArgumentException the an argument is illegal
     */
    public TimeSeriesChartBean(Locale languageLocale, Color backgroundColor, Period unzoomedPeriod, DateFormat dateFormat, String localDatumName, String globalDatumName) {
        // No title font, so the chart keeps JFreeChart's default title font.
        this(languageLocale, null, backgroundColor, unzoomedPeriod, dateFormat, localDatumName, globalDatumName, null, null, null);
    }

    public TimeSeriesChartBean(Locale languageLocale, Font titleFont, Color backgroundColor, Period unzoomedPeriod, DateFormat dateFormat, String localDatumName, String globalDatumName) {
        this(languageLocale, titleFont, backgroundColor, unzoomedPeriod, dateFormat, localDatumName, globalDatumName, null, null, null);
    }

    /**
     * @param dateFormat         the date format is going to have all spaces replaced with newline characters
     * @param originBarToolTip,  null for default, Tool tip when the left button of the mouse is over the origin bar (flagBar - middle line)
     * @param qualityBarToolTip, null for default, Tool tip when the left button of the mouse is over the quality bar (flagBar - top line)
     * @param commentBarToolTip, null for default, Tool tip when the left button of the mouse is over the comment bar (flagBar - bottom line)
     * @throws IllegalArgumentException the an argument is illegal
     */
    public TimeSeriesChartBean(Period unzoomedPeriod, DateFormat dateFormat, String localDatumName, String globalDatumName,
                               String originBarToolTip, String qualityBarToolTip, String commentBarToolTip) {
        // Uses the application language locale and the white default chart background.
        this(Application.getLanguageLocale(), null, CHART_BACKGROUND_COLOR,
                unzoomedPeriod, dateFormat, localDatumName, globalDatumName,
                originBarToolTip, qualityBarToolTip, commentBarToolTip);
    }

    /**
     * @param languageLocale             to display the chart nicely, symbols of the decimal formatter
     * @param unzoomedPeriod             Is used to set the breadth of the x-axis when supplied.
     * @param dateFormat                 the date format is going to have all spaces replaced with newline characters
     * @param localDatumName,            String describing 'local datum'
     * @param globalDatumName,           String describing 'global datum'
     * @param originBarToolTip,          null for default, Tool tip when the left button of the mouse is over the origin bar (flagBar - middle line)
     * @param qualityBarToolTip,         null for default, Tool tip when the left button of the mouse is over the quality bar (flagBar - top line)
     * @param commentBarToolTip,         null for default, Tool tip when the left button of the mouse is over the comment bar (flagBar - bottom line)
     * @throws IllegalArgumentException the an argument is illegal
     */
    public TimeSeriesChartBean(Locale languageLocale,
                               Font titleFont,
                               Color backgroundColor,
                               Period unzoomedPeriod,
                               DateFormat dateFormat,
                               String localDatumName,
                               String globalDatumName,
                               String originBarToolTip,
                               String qualityBarToolTip,
                               String commentBarToolTip) {

        // Both datum names must be non-null because they can be appended to axis captions.
        if (localDatumName == null) {
            throw new IllegalArgumentException("argument localDatumName is null !");
        }
        if (globalDatumName == null) {
            throw new IllegalArgumentException("argument globalDatumName is null !");
        }
        if (originBarToolTip != null)
            this.originBarToolTip = originBarToolTip;
        if (qualityBarToolTip != null)
            this.qualityBarToolTip = qualityBarToolTip;
        if (commentBarToolTip != null)
            this.commentBarToolTip = commentBarToolTip;

        if (backgroundColor != null)
            this.backgroundColor = backgroundColor;
        // The locale is required because every number format of the chart is built from its
        // decimal symbols.
        if (languageLocale == null)
            throw new IllegalArgumentException("argument languageLocale is null.");
        if (titleFont != null)
            this.titleFont = titleFont;

        this.localDatumName = localDatumName;
        this.globalDatumName = globalDatumName;
        this.unzoomedPeriod = unzoomedPeriod;
        this.languageLocale = languageLocale;
        // Both numeric x axis formats show one decimal, with the locale's decimal separator.
        profileXAxisFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(languageLocale));
        durationCurveXAxisFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(languageLocale));

        // The caller's format is cloned so it stays unchanged. Spaces become newlines, so for
        // example "dd-MM-yyyy HH:mm" becomes "dd-MM-yyyy" and "HH:mm" on two label lines.
        if (dateFormat instanceof SimpleDateFormat) {
            this.dateFormat = (DateFormat)dateFormat.clone();
            String s = ((SimpleDateFormat)this.dateFormat).toPattern();
            s = s.replace(' ', '\n');
            ((SimpleDateFormat)this.dateFormat).applyPattern(s);
        } else {
            // A format that is not a SimpleDateFormat is used as given, so its labels stay on one
            // line.
            this.dateFormat = dateFormat;
        }
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(Color.white);

        // Builds the plot, chart and panel once; later init calls only replace the x axis and the
        // subplots.
        initChart();
    }

    /**
     * Arrays must be all scalar or all coverage. The plot type is taken from the arrays only when
     * they are non-empty. The x axis is replaced to suit that type, the color map is emptied so
     * colors are handed out again, and rebuild then builds every subplot.
     */
    public void init(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null) {
            throw new NullPointerException("argument timeSeriesArrays");
        }
        if (timeSeriesArrays.containsScalarsAndCoverages()) {
            throw new IllegalArgumentException("argument timeSeriesArrays should contain only float arrays or only coverages arrays, not both !");
        }

        this.timeSeriesArrays = timeSeriesArrays;
        if (!timeSeriesArrays.isEmpty()) {
            scalarPlot = timeSeriesArrays.containsScalars();
            currentTimeSeriesType = timeSeriesArrays.get(0).getType();
        }

        plotKeys = getPlotKeys();
        initXAxis();

        colors = new HashMap(timeSeriesArrays.size());
        rebuild();
    }

    /**
     * Chooses a date axis for scalar, non-duration plots and a numeric axis otherwise. The step
     * size is passed only for equidistant common steps, and is 0 for irregular or mixed steps.
     * Stored tick units, label centring and fonts are applied again because this is a new axis
     * object. Setting it on the combined plot shares it with every subplot.
     */
    private void initXAxis() {
        long timeStepSize = 0;
        if (timeSeriesArrays != null) {
            TimeStep timeStep = timeSeriesArrays.getCommonTimeStep();
            if (timeStep instanceof SimpleEquidistantTimeStep)
                timeStepSize = timeStep.getStepMillis();
        }
        if (scalarPlot && !durationPlot)
            xAxis = new TimeSeriesChartBeanAxis(TimeSeriesChartBeanAxis.Type.DATE, dateFormat, new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(languageLocale)), timeStepSize);
        else {
            xAxis = new TimeSeriesChartBeanAxis(TimeSeriesChartBeanAxis.Type.NUMBER, dateFormat, new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(languageLocale)));
            xAxis.setNumberFormatOverride(durationPlot ? durationCurveXAxisFormat : profileXAxisFormat);
        }
        if (dateTickUnit != null)
            xAxis.setTickUnit(dateTickUnit);
        if (dateMinorTickUnit != null)
            xAxis.setMinorTickUnit(dateMinorTickUnit);
        xAxis.setCenterLabelsBetweenTicks(centerXAxisLabelsBetweenTicks);
        xAxis.setLabelFont(axisTitleFont);
        xAxis.setTickLabelFont(tickLabelFont);
        xAxis.addChangeListener(timeAxisChangeListener);

        plot.setDomainAxis(xAxis.getAxis());
    }

    /**
     * Subtitles are added in this order: bottom legend, then bottom text title. For duration plots
     * the zoomed period is added to the title, for example title "Q" becomes "Q, " followed by the
     * text of getPeriodAsString.
     */
    private void addLegendsAndTitles() {
        if (bottomLegend != null) {
            chart.addSubtitle(bottomLegend);
        }
        if (rightLegends != null) {
            chart.setSubPlotTitles(Arrays.asList(rightLegends));
        }
        if (bottomTextTitle != null) {
            chart.addSubtitle(bottomTextTitle);
        }
        if (xAxis != null)
            xAxis.setLabel(xAxisLabel);

        String displayedTitle = title;
        if (durationPlot) {
            if (displayedTitle != null && displayedTitle.length() != 0)
                displayedTitle += ", ";
            else
                displayedTitle = "";
            displayedTitle += getPeriodAsString(getZoomedPeriod());
        }

        // A null title clears the chart title; any other text, even empty, gets a TextTitle in
        // titleFont.
        if (displayedTitle == null) {
            chart.setTitle(displayedTitle);
        } else
            chart.setTitle(new TextTitle(displayedTitle, titleFont));
    }

    /**
     * Picks a unit by length: above 126144000000 ms it uses years of 31536000000 ms, above
     * 345600000 ms it uses days of 86400000 ms, otherwise milliseconds. For example, a 10 day
     * period is 864000000 ms, above the 4 day limit, so the duration shows as 10 followed by the
     * day word. Each date keeps only its first line.
     */
    private String getPeriodAsString(Period period) {
        long timeUnitDuration = 1; // msec
        String timeUnitString = "msec";
        if (period.getDuration() > 126144000000L) { // more than 4 years of 365 days
            timeUnitDuration = 31536000000L;
            timeUnitString = messages.getString("Statistics.Timespan." + TimeUnit.YEAR.getName());
        } else if (period.getDuration() > 345600000L) { // more than 4 days
            timeUnitDuration = 86400000L;
            timeUnitString = messages.getString("Statistics.Timespan." + TimeUnit.DAY.getName());
        }
        NumberFormat numberFormat = new DecimalFormat("0.## " + timeUnitString, DecimalFormatSymbols.getInstance(languageLocale));

        // Each newline and the rest of the line after it become a space, so the two-line axis
        // pattern shrinks to its first line.
        String startDateString = dateFormat.format(period.getStartDate()).replaceAll("\\n.*", " ");
        String endDateString = dateFormat.format(period.getEndDate()).replaceAll("\\n.*", " ");

        String durationString = numberFormat.format((double)period.getDuration() / timeUnitDuration);

        // Result has the form " start / end (duration)", with a leading space.
        return ' '+startDateString + " / " + endDateString + " (" + durationString + ')';
    }

    /**
     * Returns null when legends are per subplot or hidden. The new legend reports clicks through
     * legendListener and shows the current selection again, because rebuild creates new legend
     * objects.
     */
    private LegendTitlePlus createBottomLegend() {
        if (verticalLegend) {
            return null;
        }
        if (!legendVisible) {
            return null;
        }
        LegendTitlePlus res = new LegendTitlePlus(plot);
        res.addLegendChangeListener(legendListener);
        res.setMargin(new RectangleInsets(1.0, 1.0, 1.0, 1.0));
        res.setPosition(RectangleEdge.BOTTOM);
        res.setVerticalAlignment(VerticalAlignment.TOP);
        if (legendFont != null)
            res.setItemFont(legendFont);

        if (selectedLegendItems != null)
        	res.setLegendItemsSelected(selectedLegendItems);
        return res;
    }

    /**
     * Returns null without a bottom title, or when legends are hidden, since the title is bound to
     * the legend area.
     */
    private TextTitle createBottomTextTitle() {
        if (bottomTitle == null) {
            return null;
        }
        if (!legendVisible) {
            return null;
        }
        TextTitle res = new TextTitle(bottomTitle);
        res.setMargin(new RectangleInsets(1.0, 1.0, 1.0, 1.0));
        res.setPosition(RectangleEdge.BOTTOM);
        res.setHorizontalAlignment(HorizontalAlignment.LEFT);
        res.setVerticalAlignment(VerticalAlignment.TOP);
        res.setFont(bottomTitleFont);
        return res;
    }

    /**
     * Returns one legend per subplot, in subPlots order, so subPlots must already be built;
     * rebuild calls this only after createSubPlots.
     */
    private LegendTitlePlus[] createRightLegends() {
        if (!verticalLegend) {
            return null;
        }
        if (!legendVisible) {
            return null;
        }

        LegendTitlePlus[] res = new LegendTitlePlus[subPlots.length];
        for (int i = 0; i < subPlots.length; i++) {
            LegendTitlePlus legend = new LegendTitlePlus(subPlots[i]);
            legend.addLegendChangeListener(legendListener);
            legend.setMargin(new RectangleInsets(1.0, 1.0, 1.0, 1.0));
            legend.setPosition(RectangleEdge.LEFT);
            legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
            legend.setVerticalAlignment(VerticalAlignment.TOP);
            if (legendFont != null)
                legend.setItemFont(legendFont);

            if (selectedLegendItems != null)
            	legend.setLegendItemsSelected(selectedLegendItems);

            res[i] = legend;
        }

        return res;
    }

    /**
     * Turns a click or selection in a legend into arrays and reports them; the reported arrays are
     * null when no clicked item belongs to a time series array.
     */
    private LegendChangeListener legendListener = new LegendChangeListener() {
        public void legendChanged(LegendChangeEvent event) {
            LegendItem[] legendItems = event.getLegendItems();
            TimeSeriesArrays arrays = getSeries(legendItems);
            listeners.fireSelectionChanged(arrays);
        }
    };

    /**
     * For each subplot with a chart bean model, every clicked legend item is matched against that
     * subplot's legend items. Returns null when timeSeriesArrays is null or nothing matches; the
     * result is created on the first match.
     */
    private TimeSeriesArrays getSeries(LegendItem[] legendItems) {
        if (timeSeriesArrays == null) {
            return null;
        }
        TimeSeriesArrays res = null;
        for (XYPlot subPlot : subPlots) {
            if (!(subPlot.getDataset() instanceof TimeSeriesChartBeanModel))
                continue;
            LegendItemCollection items = subPlot.getLegendItems();
            for (LegendItem legendItem : legendItems) {
                TimeSeriesArray series = getTimeSeriesForLegendItem(legendItem, items);
                if (series != null) {
                    if (res == null)
                        res = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), legendItems.length);
                    res.add(series);
                }
            }
        }
        return res;
    }

    /**
     * An item matches on both series index and series key. The series comes from the clicked
     * item's own dataset, and series objects that are not a TimeSeriesArray give null.
     */
    private static TimeSeriesArray getTimeSeriesForLegendItem(LegendItem legendItem, LegendItemCollection items) {
        TimeSeriesChartBeanModel dataSet = (TimeSeriesChartBeanModel)legendItem.getDataset();
        for (int i = 0; i < items.getItemCount(); i++) {
            LegendItem plotItem = items.get(i);
            if (plotItem.getSeriesIndex() == legendItem.getSeriesIndex() &&
                    plotItem.getSeriesKey().equals(legendItem.getSeriesKey())) {
                Object series = dataSet.getSeries(legendItem.getSeriesIndex());
                if (series instanceof TimeSeriesArray)
                    return (TimeSeriesArray)series;
            }
        }
        return null;
    }

    /**
     * Reverse of getSeries: collects the legend items of every series of the primary dataset
     * (index 0) of each subplot that is among the given arrays. Returns null for null or empty
     * input, before the first rebuild, or when nothing matches.
     */
    private LegendItem[] getLegendItems(TimeSeriesArrays arrays) {
        if(arrays==null || arrays.isEmpty())
            return null;
    	
        if(subPlots==null)
        	return null;
        
        ArrayList<LegendItem> items = new ArrayList<LegendItem>();

        for (XYPlot subPlot : subPlots) {
            if (!(subPlot.getDataset() instanceof TimeSeriesChartBeanModel))
                continue;

            TimeSeriesChartBeanModel chartBeanModel = (TimeSeriesChartBeanModel) subPlot.getDataset();
            LegendItemCollection collection = subPlot.getLegendItems();

            for (int i = 0; i < subPlot.getSeriesCount(); i++) {
                TimeSeriesArray series = (TimeSeriesArray) chartBeanModel.getSeries(i);
                if(TimeSeriesModifierUtils.containsArray(arrays, series)) {
                    for (int j = 0, m = collection.getItemCount(); j < m; j++) {
                        LegendItem legendItem = collection.get(j);
                        if(legendItem.getSeriesIndex()==i)
                            items.add(legendItem);
                    }
                }
            }
        }

        if(!items.isEmpty())
            return items.toArray(new LegendItem[items.size()]);
        else
            return null;
    }

    /**
     * A fixed color is remapped and reserved. A preferred color asks the releaser for a unique
     * color near it, but ensemble members other than MAIN use the remapped preferred color as is,
     * so they share one color. Without either, the next unique color is used. Only the first color
     * found for a header is kept, so an array on both axes keeps its left color.
     */
    private void createColors(TimeSeriesArrays timeSeriesArrays, UniqueColorReleaser uniqueColorReleaser) {
        Color color;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            TimeSeriesHeader header = array.getHeader();
            Color fixedColor = listeners.fireGetSeriesColor(array);
            if (fixedColor == null) { // no fixed color, check for preferred color
                Color preferredColor = listeners.fireGetPreferredSeriesColor(array);
                if (preferredColor == null) {
                    color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(uniqueColorReleaser.getUniqueColor());
                } else if (header instanceof FewsTimeSeriesHeader) { // preferred color exists, only remap for MAIN ensemble member
                    color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(uniqueColorReleaser.getUniqueColor(preferredColor));
                    // do not remap the colors for any other ensembles than main
                    if (((FewsTimeSeriesHeader)header).getEnsembleMember() != EnsembleMember.MAIN)
                        color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(preferredColor);
                } else { // preferred color exists, other header than FEWS
                    color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(uniqueColorReleaser.getUniqueColor(preferredColor));
                }
            } else { // fixed color, reserve the fixed color
                color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(fixedColor);
                uniqueColorReleaser.reserveColor(color);
            }
            if (colors.get(header) == null) {
                colors.put(header, color);
            }
        }
    }

    /**
     * Unlike createColors this stores the releaser's color without remapping, and it overwrites
     * any color already stored under the key.
     */
    private Color addColor(Object key, UniqueColorReleaser uniqueColorReleaser, Color preferredColor) {
        Color color;
        if (preferredColor == null)
            color = uniqueColorReleaser.getUniqueColor();
        else
            color = uniqueColorReleaser.getUniqueColor(preferredColor);
        colors.put(key, color);
        return color;
    }

    /**
     * Null when the array's header was never given a color in this init.
     */
    private Color getColor(TimeSeriesArray array) {
        return (Color)colors.get(array.getHeader());
    }

    /**
     * Asks the listeners for the plot key of each array; keys are compared with equals, so equal
     * keys share a subplot, and the order of first appearance becomes the subplot order. Keys must
     * not be null because getTimeSeriesArrays calls equals on them.
     */
    private Object[] getPlotKeys() {
        Set set = new LinkedHashSet(); // keeps the order in which the plot keys are found
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            Object plotKey = listeners.fireGetPlotKey(array);
            set.add(plotKey);
        }
        return set.toArray();
    }

    /**
     * Runs before createColors for the same subplot, so unique colors handed out for arrays
     * without a preference avoid colors that a later array has fixed or prefers.
     */
    private void reservePreferredColors(TimeSeriesArrays arrays, UniqueColorReleaser uniqueColorReleaser) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            Color color = listeners.fireGetSeriesColor(arrays.get(i));
            if (color != null) {
                uniqueColorReleaser.reserveColor(color);
            } else {
                Color preferredColor = listeners.fireGetPreferredSeriesColor(arrays.get(i));
                if (preferredColor != null) {
                    uniqueColorReleaser.reserveColor(preferredColor);
                }
            }
        }
    }

    /**
     * Built once per bean. The default date axis is replaced by initXAxis on each init; the
     * combined plot keeps a 15 pixel gap between subplots with the x axis at the bottom.
     */
    private void initChart() {

        xAxis = new TimeSeriesChartBeanAxis(TimeSeriesChartBeanAxis.Type.DATE, dateFormat,
                new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(languageLocale)));
        xAxis.setLabelFont(axisTitleFont);
        xAxis.setTickLabelFont(tickLabelFont);
        xAxis.addChangeListener(timeAxisChangeListener);

        plot = new CombinedDomainXYPlot(xAxis.getAxis());
        plot.setGap(15.0); // distance between subplots
        plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setOrientation(PlotOrientation.VERTICAL);

        chart = new JFreeChartPlus(null, titleFont, plot, false);
        chartPanel = new ChartPanelPlus(chart, true, true, true, true, true) {
            // Order of checks: flag bar rows when data labels are on; then the non-scalar tooltip;
            // then the nearest scalar sample within 30 pixels; then a time marker within 10
            // pixels; then plain time and value at the mouse. Returns null when the mouse is
            // outside every subplot.
            public String getToolTipText(MouseEvent e) {
                Point2D zoomedPoint = new Point2D.Double(e.getX(), e.getY());
                if (includeDataLabels) {
                    int closestFlagBar = getClosestFlagBar(zoomedPoint);
                    if (closestFlagBar == QUALITY_BAR)
                        return qualityBarToolTip;
                    else if (closestFlagBar == ORIGIN_BAR)
                        return originBarToolTip;
                    else if (closestFlagBar == COMMENT_BAR)
                        return commentBarToolTip;
                }
                if (currentTimeSeriesType != TimeSeriesArray.Type.SCALAR)
                	return getNonScalarPlotToolTip(zoomedPoint);

                // scalar plot
                long[] closestTimeOutput = new long[1];
                // These one-element arrays act as output parameters of the search methods.
                double[] clickedValue = new double[1];
                boolean[] localDatum = new boolean[1];
                int[] clickedPlotIndex = new int[1];
                // Seeded with the bean's datum choice; getClosestArray overwrites it when a
                // listener overrules the datum for the subplot's first array.
                localDatum[0] = TimeSeriesChartBean.this.datumLocal;

                TimeSeriesArray closestArray = getClosestArray(zoomedPoint, closestTimeOutput, clickedValue, localDatum, clickedPlotIndex);
                if (closestArray != null) {
                    // Add the variable threshold markers if they are available
                    Marker[] markers = getRangeMarkers(clickedPlotIndex[0], closestArray, true);
                    // Replaces every range marker of the subplot with this array's own thresholds
                    // while the mouse is near it, so uniform thresholds, constant markers and
                    // extra range markers are not shown meanwhile.
                    if (markers != null) addRangeMarkers(clickedPlotIndex[0], markers, true);

                    // The right axis key is cast to Parameter here, so for a scalar plot a right
                    // axis key must be a Parameter or null.
                    final Parameter rightAxisKey = (Parameter)listeners.fireGetRightAxisKey(closestArray);
                    final AxisTicksConverter axisTicksConverter = rightAxisKey != null ? listeners.fireGetAxisRatingCurve(rightAxisKey) : null;
                    if (axisTicksConverter != null) { // special case
                        // lookup the time in the numbers
                        int index = closestArray.indexOfTime(closestTimeOutput[0]);
                        // The time came from this array's own samples, so indexOfTime finds it;
                        // the value is converted through the rating curve for the second unit in
                        // the tooltip.
                        float value = closestArray.getValue(index);
                        return getToolTip(closestArray, closestTimeOutput[0], localDatum[0], axisTicksConverter.convert(value, closestTimeOutput[0]), rightAxisKey);
                    }
                    return getToolTip(closestArray, closestTimeOutput[0], localDatum[0]);
                } else if (clickedPlotIndex[0]>-1 && plotHasVariableThresholdMarkers[clickedPlotIndex[0]]) {
                    // If there was no closest array found, check whether there are displayed variable thresholds and if so: remove them
                    removeRangeMarkers(clickedPlotIndex[0]);
                }
                // Also overwrites closestTimeOutput with the marker time or the time under the
                // mouse.
                Object closestMarkerKey = getClosestTimeMarkerKey(zoomedPoint, closestTimeOutput);
                if (closestMarkerKey != null)
                    return getToolTip(closestMarkerKey, closestTimeOutput[0]);
                else if (closestTimeOutput[0] != Long.MIN_VALUE) {
                    // just tooltip text of mouse position
                    double value = clickedValue[0];
                    // Fallback text: the time under the mouse on one line, followed by the
                    // left-axis value at the mouse height.
                    String timeText = TimeSeriesChartBean.this.dateFormat.format(new Date(closestTimeOutput[0]));
                    timeText = timeText.replace('\n', ' ');
                    return timeText + ' ' + NumberFormat.getInstance(languageLocale).format(value);
                } else
                    return null;
            }
        };

        // ChartPanel scales a chart drawn at its maximum draw size when the panel is larger; these
        // large limits keep the chart drawn at panel size.
        chartPanel.setMaximumDrawWidth(10000);
        chartPanel.setMaximumDrawHeight(10000);
        chartPanel.setBackground(Color.white);
        chartPanel.setRefreshBuffer(true);
        // Only time zoom is on; setAllowVerticalZoom can enable range zoom later.
        chartPanel.setHorizontalZoom(true);
        chartPanel.setVerticalZoom(false);
        chartPanel.addMouseListener(mouseListener);
        // No chart entities are collected; tooltips and clicks find series, markers and flag bars
        // with this class's own distance searches instead.
        chartPanel.getChartRenderingInfo().setEntityCollection(null);

        // set anti aliasing to false, best results daily and more series
        chart.setAntiAlias(false);
        // Applied once here; subplots compare this paint with white in createSubPlot.
        chart.setBackgroundPaint(backgroundColor);

        add(chartPanel);
    }

    /**
     * For each time unit the listeners may give a tick mark position; a null answer leaves that
     * unit at the axis default. Called at the end of each rebuild because the x axis may have been
     * replaced.
     */
    private void initDateTickMarkUnits() {
        Integer position = listeners.fireGetDateTickMarkPosition(TimeUnit.SECOND);
        setDateTickMarkPosition(TimeUnit.SECOND, position);

        position = listeners.fireGetDateTickMarkPosition(TimeUnit.MINUTE);
        setDateTickMarkPosition(TimeUnit.MINUTE, position);

        position = listeners.fireGetDateTickMarkPosition(TimeUnit.HOUR);
        setDateTickMarkPosition(TimeUnit.HOUR, position);

        position = listeners.fireGetDateTickMarkPosition(TimeUnit.DAY);
        setDateTickMarkPosition(TimeUnit.DAY, position);

        position = listeners.fireGetDateTickMarkPosition(TimeUnit.MONTH);
        setDateTickMarkPosition(TimeUnit.MONTH, position);

        position = listeners.fireGetDateTickMarkPosition(TimeUnit.YEAR);
        setDateTickMarkPosition(TimeUnit.YEAR, position);
    }

    /**
     * Provides the key of the closest time marker in x-range and returns a time into closestTimeOutput
     * return timeMarkerKey, null if no key is found within x-range of 10 pixels,
     * closestTimeOutput gets Long.MIN_VALUE if no subplot is found,
     * the time at the x position if the search results in nothing within the x-range of 10 pixels
     */
    private Object getClosestTimeMarkerKey(Point2D point, long[] closestTimeOutput) {
        // JFreeChart records subplot areas at unscaled chart size, so the mouse point is unscaled
        // for the lookup and the data area is scaled back to screen size for distances.
        Point2D unscaledZoomPoint = unscale(point); // only compute once
        int subplotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(unscaledZoomPoint);
        if (subplotIndex == -1) {
            closestTimeOutput[0] = Long.MIN_VALUE;
            return null;
        }
        ChartRenderingInfo info = chartPanel.getChartRenderingInfo();
        PlotRenderingInfo plotInfo = info.getPlotInfo();
        PlotRenderingInfo subplotInfo = plotInfo.getSubplotInfo(subplotIndex);
        Rectangle2D rawDataArea = subplotInfo.getDataArea();
        Rectangle2D zoomedDataArea = scale(rawDataArea);

        double minDistance = Double.MAX_VALUE;
        Object res = null;
        long closestTime = Long.MIN_VALUE;

        // The subplot index equals the index into plotKeys, which filters markers meant for other
        // subplots.
        Object plotKey = plotKeys[subplotIndex];

        for (Map.Entry<Object, long[]> entry : timeMarkerTimes.entrySet()) {
            Object key = entry.getKey();
            long[] times = entry.getValue();
            Object markerKey;
            if (key instanceof MarkerPlotKey) {
                MarkerPlotKey markerPlotKey = (MarkerPlotKey)key;
                if (!markerPlotKey.plotKey.equals(plotKey))
                    continue;
                markerKey = markerPlotKey.markerKey;
            } else {
                markerKey = key;
            }

            for (int i = 0; i < times.length; i++) {
                long time = times[i];
                double x = xAxis.valueToJava2D(time, zoomedDataArea);
                double distance = Math.abs(point.getX() - x);
                // Strict comparison keeps the first marker found among equally close ones.
                if (distance < minDistance) {
                    minDistance = distance;
                    res = markerKey;
                    closestTime = time;
                }
            }
        }
        // For example, a marker drawn at x 105 with the mouse at x 100 is 5 pixels away and is
        // returned; at 15 pixels the time under the mouse is returned instead.
        if (minDistance > 10) {// pixels
            res = null;
            closestTime = (long)xAxis.java2DToValue(point.getX(), zoomedDataArea);
        }

        closestTimeOutput[0] = closestTime;
        return res;
    }

    /**
    * Returns all the range markers for the requested subplot.
    * @param subplotIndex requested subplot
    * @param array time series array that contains the requested markers
    * @return null if requested markers are not available
    */
    private Marker[] getRangeMarkers(int subplotIndex, TimeSeriesArray array, boolean left) {
        // Null unless the array got its own markers, which only happens when the subplot's arrays
        // do not share one threshold set.
        Object plotKey = plotKeys[subplotIndex];
        CompoundKey<Object, TimeSeriesHeader> key = new CompoundKey<Object, TimeSeriesHeader>(plotKey, array.getHeader());
        if (left) {
	        return leftThresholdMarkers.get(key);
        } else {
            return rightThresholdMarkers.get(key);
        }
    }

    /**
     * Removes the subplots and every title except the main one, so rebuild can add fresh ones
     * without duplicates.
     */
    private void clearPlot() {
        if (subPlots != null) {
            for (int i = 0; i < subPlots.length; i++)
                plot.remove(subPlots[i]);
        }
        chart.clearSubPlotTitles();
        chart.clearSubtitles();
    }

    /**
     * Each subplot keeps the weight set by initPlot, so its share of the chart height comes from
     * the plot weight listener.
     */
    private void addSubPlots() {
        for (XYPlot subPlot : subPlots)
            plot.add(subPlot, subPlot.getWeight());
    }

    /**
     * Arrays not shown in the chart are ignored. Because models are shared, this refreshes the
     * whole dataset of that axis side.
     */
    public void update(TimeSeriesArray array) {
        TimeSeriesChartBeanModel model = getModel(array);
        if (model == null)
            return;
        model.update();
    }

    /**
     * @param array
     * @return null, if not found
     */
    private TimeSeriesChartBeanModel getModel(TimeSeriesArray array) {
        // Null before the first rebuild and for headers not in the chart.
        if (chartModelsPerArray == null)
            return null;
        return (TimeSeriesChartBeanModel)chartModelsPerArray.get(array.getHeader());
    }

    /**
     * @param timeSeriesArrays set of {@link nl.ixvodex.util.timeseries.TimeSeriesArray TimeSeriesArray}
     * @param title            if the title is null then no title is set/displayed
     * @param bottomTitle      if the bottomTitle is null then no title is set/displayed
     * @throws IllegalArgumentException if any of the arguments are illegal
     */
    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, String title, String bottomTitle) {
        // Both titles are stored before init because rebuild builds the title objects from them.
        this.title = title;
        this.bottomTitle = bottomTitle;
        this.init(timeSeriesArrays);
        // Lets Swing refresh the panel's look after the subplots have been replaced.
        updateUI();
    }

    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) {
        this.init(timeSeriesArrays);
        updateUI();
    }

    public boolean isDatumLocal() {
        return datumLocal;
    }

    /**
     * Only stored; the values and axes follow at the next rebuild, while tooltips use it at once.
     */
    public void setDatumLocal(boolean isDatumLocal) {
        this.datumLocal = isDatumLocal;
    }

    /**
     * Set all axes on auto-range to get the values from the underlying data
     */
    public void zoomOut() {
        // Every subplot's vertical axis recomputes its range from the data, and then the x axis
        // does the same.
        for (int i = 0; i < subPlots.length; i++) {
            XYPlot subPlot = subPlots[i];
            ValueAxis rangeAxis = subPlot.getRangeAxis();
            rangeAxis.configure(); //Does nothing if autoRange==false ; not used if fixed tick labels present
        }
        xAxis.configure(); //Does nothing if autoRange==false
    }

    /**
     * Sets range for all axes on auto-range to get the values from the underlying data
     * except for chart for which fixed range is set
     */
    public void adjustAutoRange() {
        // Unlike zoomOut, fixed-range axes and the x axis are left alone.
        for (int i = 0; i < subPlots.length; i++) {
            XYPlot subPlot = subPlots[i];
            ValueAxis rangeAxis = subPlot.getRangeAxis();
            if (rangeAxis.isAutoRange()) {
                rangeAxis.configure();
            }
        }
    }


    private void createSubPlots() {
        // Axes kept in existingAxesMap are detached from their old subplots, so those subplots
        // stop receiving change events from them.
        for (ValueAxis valueAxis : existingAxesMap.values()) {
            Plot p = valueAxis.getPlot();
            if (p == null)
                continue;
            valueAxis.removeChangeListener(p);
            valueAxis.setPlot(null);
        }

        chartModelsPerArray = new HashMap<TimeSeriesHeader, TimeSeriesChartBeanModel>(timeSeriesArrays.size()); // x/y data + config data of a series (perArray)
        leftArraysPerPlotKey = new HashMap<Object, TimeSeriesArrays>(plotKeys.length); // group of x/y data arrays per plotKey, considering only arrays which DO have a leftAxisKey
        rightArraysPerPlotKey = new HashMap<Object, TimeSeriesArrays>(plotKeys.length); // group of x/y data arrays per plotKey, considering only arrays which DO have a rightAxisKey
        leftThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>(0); // threshold markers(variable eg coming from parameter settings) for left axis markers in 1 plot
        rightThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>(0); // threshold markers (variable eg coming from parameter settings) for right axis markers in 1 plot
        // All three arrays are sized by plot key count and indexed like plotKeys.
        plotHasVariableThresholdMarkers = new boolean[plotKeys.length];
        subPlots = new XYPlot[plotKeys.length];
        subPlotsList = new ArrayList<XYPlot>(plotKeys.length);
        for (int i = 0; i < plotKeys.length; i++) {
            subPlots[i] = createSubPlot(plotKeys[i], i);
            subPlotsList.add(subPlots[i]);
        }
    }

    private XYPlot createSubPlot(Object plotKey, int plotIndex) {
        // Builds one subplot: background, marker limits, shared x axis, the left and right array
        // groups with their colors, thresholds, axes, datasets and renderers, then domain markers,
        // crosshairs, constant markers and extra range markers.
        XYPlotPlus res = new XYPlotPlus();
        res.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
        res.setBackgroundPaint(plotBackgroundColor);
        // With both backgrounds white the subplot background is fully transparent; a background or
        // foreground image makes it opaque again.
        if (chart.getBackgroundPaint().equals(Color.white) && plotBackgroundColor.equals(Color.white))
            res.setBackgroundAlpha(0.f);
        if (plotBackgroundImage != null) {
            res.setBackgroundAlpha(1.0f);
            res.setBackgroundImage(plotBackgroundImage);
        }
        if (plotForegroundImage != null) {
            res.setBackgroundAlpha(1.0f);
            res.setForegroundImage(plotForegroundImage);
        }

        // Time markers never stretch the x range; thresholds may stretch the value range up to the
        // configured counts.
        res.setMaxDomainLowerValueMarkersIncluded(0);
        res.setMaxDomainUpperValueMarkersIncluded(0);

        res.setMaxValueLowerValueMarkersIncluded(maxLowerThresholdsIncluded);
        res.setMaxValueUpperValueMarkersIncluded(maxUpperThresholdsIncluded);

        res.setDomainAxis(xAxis.getAxis());

        //Retrieve the timeseries to display in this plot. Separated by whether or not a left axis key has been set.
        //Note that a timeseries can be in both arrays when both keys have been set
        TimeSeriesArrays leftArrays = getTimeSeriesArrays(plotKey, true);
        // An array with both axis keys lands in both groups.
        TimeSeriesArrays rightArrays = getTimeSeriesArrays(plotKey, false);

        // A fresh releaser per subplot, so colors are unique within a subplot but may repeat
        // across subplots.
        UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser();
        reservePreferredColors(leftArrays, uniqueColorReleaser);
        reservePreferredColors(rightArrays, uniqueColorReleaser);
        createColors(leftArrays, uniqueColorReleaser);
        createColors(rightArrays, uniqueColorReleaser);

        leftArraysPerPlotKey.put(plotKey, leftArrays);
        rightArraysPerPlotKey.put(plotKey, rightArrays);

        // Right-axis thresholds are only built when the left side gave none: a null left result
        // means no left arrays, thresholds that vary per array, or no marker paint or stroke from
        // the listeners. Then initPlot builds each axis, a rating-curve right axis is linked to
        // the left one, and copyRangeSettings carries each manual range over from the previous
        // build.
        ValueMarker[] leftThresholdMarkers = createThresholdMarkers(res, plotKey, plotIndex, leftArrays, true);
        ValueMarker[] rightThresholdMarkers = leftThresholdMarkers == null ?
                createThresholdMarkers(res, plotKey, plotIndex, rightArrays, false) : null;

        //Create the left axis and set the thresholds as appropriate
        NumberAxis leftVerticalAxis = initPlot(res, leftArrays, leftThresholdMarkers, uniqueColorReleaser, true);
        //Set the axis range and so forth equal to the current one (if axis already present)
        copyRangeSettings (leftVerticalAxis, plotKey, true);

        //Create the right axis and set the thresholds as appropriate (skip the thresholds if we already did the lefts)
        NumberAxis rightVerticalAxis = initPlot(res, rightArrays, rightThresholdMarkers, uniqueColorReleaser, false);

        //If the right axis is a rating curve axis link it to the left axis
        if (rightVerticalAxis instanceof RatingCurveNumberAxis) {
            ((RatingCurveNumberAxis)rightVerticalAxis).setReferenceAxis(leftVerticalAxis);
        }
        //Set the axis range and so forth equal to the current one (if axis already present)
        copyRangeSettings (rightVerticalAxis, plotKey, false);

        res.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        // The right-side dataset, at index 1, is plotted against range axis 1.
        res.mapDatasetToRangeAxis(1, 1);
        // sets the cursor time marker
        if (scalarPlot) {
            // Added first and as the only background domain marker, since time markers go to the
            // foreground layer; updateCursorMarkers depends on that to find it.
            EditableValueMarker cursorTimeMarker = new EditableValueMarker(Long.MIN_VALUE, Color.BLACK, res.getDomainGridlineStroke());
            res.addDomainMarker(cursorTimeMarker, Layer.BACKGROUND);

            for (Map.Entry<Object, long[]> entry : timeMarkerTimes.entrySet()) {
                Object key = entry.getKey();
                if (key instanceof MarkerPlotKey) {
                    MarkerPlotKey markerPlotKey = (MarkerPlotKey)key;
                    if (!markerPlotKey.plotKey.equals(plotKey))
                        continue;
                    addTimeMarker(res, markerPlotKey.markerKey, entry.getValue());
                } else {
                    // In duration plots only plain String keys ending with "%", such as "50%", are
                    // drawn; other plain keys are skipped.
                    if(durationPlot) {
                        if(!(key instanceof String))
                            continue;
                        String keyString = (String)key;
                        if(!keyString.endsWith("%"))
                            continue;
                    }
                    addTimeMarker(res, key, entry.getValue());
                }
            }
        } else if (currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE) {
            // Coverage plots get their x-axis markers from the left arrays instead of time
            // markers.
            LongitudinalProfileMarkers markers = new LongitudinalProfileMarkers(leftArrays, listeners);
            addDomainMarkers(res, markers.getXAxisMarkers());
        }

        res.setDomainCrosshairVisible(true);
        res.setDomainCrosshairLockedOnData(false);
        res.setRangeCrosshairVisible(true);
        res.setRangeCrosshairLockedOnData(false);
        // Only left arrays are checked for constant line styles.
        if(leftArrays != null)
        createConstantMarkers(res, leftArrays); //Only create the horizontal lines for the leftseries
        // The same marker objects are added to every subplot, on axis 0.
        if (rangeValueMarkers != null) addThresholdMarkers(res, rangeValueMarkers, true);

        // the grid must be set off or on, the grid does not respond on a changed font size.
        res.setDomainGridlinesVisible(axisTitleFont.getSize() != 0);
        res.setRangeGridlinesVisible(axisTitleFont.getSize() != 0);
        return res;
    }

    /**
     * The marker is drawn at the first value in the array's own color; empty arrays, NaN first
     * values and non-scalar arrays get none.
     */
    private void createConstantMarkers(XYPlotPlus res, TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            String lineStyle = listeners.fireGetSeriesLineStyle(timeSeriesArray);
            Color color = getColor(timeSeriesArray);
            if (lineStyle != null && lineStyle.equals(LINE_STYLE_CONSTANT)) {
                Stroke stroke = SeriesShapes.getStroke("solid", 1);
                if (timeSeriesArray.isScalar()) {
                    float[] values = timeSeriesArray.toFloatArray();
                    if (values.length > 0 && !(new Float(values[0]).isNaN())) {
                        ValueMarker marker = new ValueMarker(values[0], color, stroke, color, stroke, 1f);
                        res.addRangeMarker(marker);
                    }
                }
            }
        }
    }

    /**
     * If the previous axis for the same plot key and side had a manual range, for example 0 to 5
     * after a zoom, the new axis gets auto range off and 0 to 5. The new axis is then recorded for
     * the next rebuild.
     */
    private void copyRangeSettings(NumberAxis verticalAxis, Object plotKey, boolean left) {
        if (verticalAxis == null)
            return;
        CompoundKey<Object, Boolean> key = new CompoundKey<Object, Boolean>(plotKey, left);
        ValueAxis existingAxis = existingAxesMap.get(key);
        if (existingAxis != null) {
            boolean autoRange = existingAxis.isAutoRange();
            verticalAxis.setAutoRange(autoRange);
            if (!autoRange) {
                verticalAxis.setRange(existingAxis.getRange());
            }
        }
        existingAxesMap.put(key, verticalAxis);
    }

    private static void addDomainMarkers(XYPlot plot, ValueMarker[] markers) {
        // Markers go to the foreground layer, where changeThresholdColor also looks for them.
        for (int i = 0; i < markers.length; i++) {
            plot.addDomainMarker(markers[i]);
        }
    }

    private void addTimeMarker(XYPlot plot, Object timeMarkerKey, long[] times) {
        // No paint from the listeners means the marker is not drawn.
        Paint paint = listeners.fireGetDomainMarkerColor(timeMarkerKey);
        if (paint == null)
            return;
        Stroke stroke = SeriesShapes.getStroke(listeners.fireGetDomainMarkerLineStyle(timeMarkerKey));
        String label = listeners.fireGetDomainMarkerLabel(timeMarkerKey);

        // Bar and none strokes draw nothing; every other stroke draws one vertical line per time,
        // labelled at the top.
        if (stroke == SeriesShapes.STROKE_BAR) { // bars are not implemented
            return;
        } else if (stroke == SeriesShapes.STROKE_NONE) {
            return;
        } else {
            for (int i = 0; i < times.length; i++) {
                long time = times[i];
                // Long.MIN_VALUE stands for no time and is skipped.
                if (time == Long.MIN_VALUE)
                    continue;
                ValueMarker marker = new ValueMarker(time, paint, stroke);
                marker.setLabel(label);
                marker.setLabelTextAnchor(TextAnchor.TOP_CENTER);
                plot.addDomainMarker(marker);
            }
        }
    }

    private NumberAxis initPlot(XYPlot plot,
                         TimeSeriesArrays arrays,
                         ValueMarker[] thresholdMarkers,
                         UniqueColorReleaser uniqueColorReleaser,
                         boolean left) {
        // An empty group gets no axis, dataset or renderer, and null is returned.
        if (arrays.isEmpty())
            return null;

        String datumName = null;
        // The first array decides the datum for the whole axis; datumName stays null when no
        // listener answers, so the caption then gets no datum name.
        Boolean isOverrulingGlobalDatum = listeners.fireIsOverrulingGlobalDatum(arrays.get(0));
        boolean localDatum;
        if (isOverrulingGlobalDatum != null) {
            localDatum = !isOverrulingGlobalDatum;
            if (localDatum) {
                datumName = localDatumName;
            } else {
                datumName = globalDatumName;
            }
        } else {
            localDatum = this.datumLocal;
        }
        plot.setWeight(listeners.fireGetPlotWeight(arrays.get(0)));

        // Create axis and add to the subplot
        NumberAxis verticalAxis = createVerticalAxis(arrays, left, datumName);
        // The right group goes to index 1 only when a left axis exists; a subplot with only right
        // arrays draws them on index 0.
        int axisIndex = (!left && plot.getRangeAxis(0) != null ? 1 : 0);
        plot.setRangeAxis(axisIndex, verticalAxis);
        if (thresholdMarkers != null) {
            addThresholdMarkers(plot, thresholdMarkers, axisIndex == 0);
        }
        verticalAxis.setInverted(listeners.fireIsSeriesValueAxisInverted(arrays.get(0)));

        TimeSeriesChartBeanModel model = createChartModel(arrays, localDatum);
        // Stacked when the first array asks for it or the stack menu item is on.
        XYItemRenderer renderer = createRenderer(arrays, model, uniqueColorReleaser, listeners.fireIsStackPlot(arrays.get(0)) || stackPlotMenuItemSelected, left);
        plot.setDataset(axisIndex, model);
        plot.setRenderer(axisIndex, renderer);
        // The range is read from the axis after the dataset is set, so it reflects the data when
        // the axis is on auto range.
        double rangeSize = plot.getRangeAxis(axisIndex).getRange().getLength();
        verticalAxis = checkVerticalAxisLabels(verticalAxis, rangeSize);
        return verticalAxis;
    }

    /**
    * Checks if the vertical ticks will fit into the alloted space, if not, adjust the tick unit.
    * This can happen with extreme bandspacing.
    * @param verticalAxis
    * @return verticalAxis
    */
    private NumberAxis checkVerticalAxisLabels(NumberAxis verticalAxis, double rangeSize)
    {
        // Height of one label: font size plus top and bottom insets plus 4. Example: panel height
        // 400, font 10, insets 2 and 2 give 18, so 22 labels fit. A range of 100 with tick 1 needs
        // 100, so the tick doubles to 2, 4 and then 8, where 12 labels are needed. Before layout
        // the height is 0, so the tick grows until it exceeds the range.
        double lblHeight = verticalAxis.getTickLabelFont().getSize()
                + verticalAxis.getTickLabelInsets().getTop()
                + verticalAxis.getTickLabelInsets().getBottom()
                + 4;
        int labelsFit = getHeight()/(int)lblHeight;
        double tickUnit = verticalAxis.getTickUnit().getSize();
        // Only fixed tick units are checked; auto tick selection already picks units that fit.
        if ( Double.isNaN (tickUnit) || verticalAxis.isAutoTickUnitSelection())
            return verticalAxis;

        int numNeeded = (int)(rangeSize/tickUnit);

        while ( numNeeded > labelsFit ) {
            tickUnit = 2 * tickUnit;
            numNeeded = (int)(rangeSize/tickUnit);
        }
        verticalAxis.setTickUnit(new NumberTickUnit(tickUnit));
        return verticalAxis;
    }

    private static void addThresholdMarkers(XYPlot plot, Marker[] thresholdMarkers, boolean left) {
        // Index 0 is the left axis, 1 the right; all threshold markers go to the foreground layer.
        int axisIndex = (left ? 0 : 1);
        for (int i = 0; i < thresholdMarkers.length; i++) {
            plot.addRangeMarker(axisIndex, thresholdMarkers[i], Layer.FOREGROUND);
        }
    }

    private void addRangeMarkers(int subplotIndex, Marker[] markers, boolean left) {
        // getSubplots keeps the order of addSubPlots, so the index matches plotKeys. Every range
        // marker of the subplot is removed first.
        XYPlot subPlot = (XYPlot)plot.getSubplots().get(subplotIndex); // get requested subplot
        if (subPlot == null) return;
        subPlot.clearRangeMarkers();
        addThresholdMarkers(subPlot, markers, left);
    }

    private void removeRangeMarkers(int subplotIndex) {
        XYPlot subPlot = (XYPlot)plot.getSubplots().get(subplotIndex);
        if (subPlot != null) {
            subPlot.clearRangeMarkers();
        }
    }

    /**
     * Returns null for an empty group. Coverage and rating curve models also receive the current
     * "systemTime" marker time; all other types use the interval model. Every header of the group
     * is mapped to this one model.
     */
    private TimeSeriesChartBeanModel createChartModel(TimeSeriesArrays arrays, boolean datumLocal) {
        if (arrays.isEmpty())
            return null;

        TimeSeriesChartBeanModel timeSeriesChartModel;
        if (currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE)
            timeSeriesChartModel = new TimeSeriesLongitudinalModel(arrays, listeners, getTimeMarkerTime("systemTime"));
        else if (currentTimeSeriesType == TimeSeriesArray.Type.RATING_CURVE)
            timeSeriesChartModel = new TimeSeriesRatingCurveModel(arrays, listeners, getTimeMarkerTime("systemTime"));
        else
            timeSeriesChartModel = new TimeSeriesXYIntervalModel(arrays, listeners);

        timeSeriesChartModel.setDatumIsLocal(datumLocal);
        timeSeriesChartModel.setIncludeUnreliableValuesInRange(includeUnreliableValuesInAutoRange);

        for (int j = 0, m = arrays.size(); j < m; j++) { // loop over time series arrays
            TimeSeriesArray array = arrays.get(j);
            chartModelsPerArray.put(array.getHeader(), timeSeriesChartModel);
        }
        return timeSeriesChartModel;
    }

    /**
     * Returns markers to draw when the arrays share one threshold set and datum. Otherwise each
     * array's markers are stored for hover display, and all their values, sorted and without
     * duplicates, are set as range-extending values, so the axis range can include thresholds not
     * drawn at the moment. It returns null in that case.
     */
    private ValueMarker[] createThresholdMarkers(XYPlotPlus plot, Object plotKey, int plotIndex, TimeSeriesArrays arrays, boolean left) {
        if (arrays.isEmpty())
            return null;

        // The first array decides the datum for the threshold values.
        boolean localDatum = isLocalDatum(arrays);

        double[] datum = new double[1];
        ThresholdValueSet[] sets = new ThresholdValueSet[arrays.size()];
        ThresholdValueSet set = getThresholdValueSet(arrays, datum, localDatum, sets);
        if (set != null)
            return createThresholdMarkers(set, datum[0]);
        else { // Threshold values are variable, several sets are retrieved
            double[] mValues = new double[0]; // array of marker values that might prove useful for extending the yaxis range
            for (int j = 0, k = arrays.size(); j < k; j++) {
                ThresholdValueSet currSet = sets[j];
                if (currSet == null)
                    continue;

                TimeSeriesArray array = arrays.get(j);
                double currDatum = getDatum(array, localDatum);
                ValueMarker[] markers = createThresholdMarkers(currSet, currDatum);
                if (markers != null) {
                    CompoundKey<Object, TimeSeriesHeader> key = new CompoundKey<Object, TimeSeriesHeader>(plotKey, array.getHeader());
                    if (left) {
                        leftThresholdMarkers.put(key, markers);
                    } else {
                        rightThresholdMarkers.put(key, markers);
                    }
                    plotHasVariableThresholdMarkers[plotIndex] = true;
                    double[] val = new double[markers.length];
                    for (int m = 0; m < markers.length; m++) val[m] = markers[m].getValue();
                    mValues = DoubleArrayUtils.join(mValues, val);
                }
            }
            if (mValues.length > 0) {// if markers were found for this plot, store the values to the plot
                Arrays.sort(mValues);
                mValues = DoubleArrayUtils.removeDuplicates(mValues);
                plot.setRangeExtendingValues(mValues);
            }
            return null;
        }

    }

    private ValueMarker[] createThresholdMarkers(ThresholdValueSet set, double datum) {
        List res = new ArrayList(); // List<ValueMarker>
        double labelLeftInset;
        // Label inset is a thirtieth of the panel width but at least 20 pixels, for example 30 for
        // a width of 900; before layout the width is 0 and 120 is used.
        if (getWidth() < 1) {
            labelLeftInset = 120;
        } else {
            labelLeftInset = Math.max(getWidth() / 30, 20);
        }
        for (int i = 0, n = set.getLevelThresholdValuesCount(); i < n; i++) {

            // Paint and stroke come from the "threshold" key on every pass, so a missing paint or
            // a bar or none stroke gives null for the whole set.
            Paint paint = listeners.fireGetDomainMarkerColor("threshold");
            if (paint == null)
                return null;
            Stroke stroke = SeriesShapes.getStroke(listeners.fireGetDomainMarkerLineStyle("threshold"));
            if (stroke == SeriesShapes.STROKE_BAR) {
                return null; // TODO: implement bars
            } else if (stroke == SeriesShapes.STROKE_NONE) {
                return null;
            }
            LevelThresholdValue levelThreshold = set.getLevelThresholdValue(i);
            // With no selected threshold groups, every level threshold is drawn.
            if (selectedThresholdGroups == null || selectedThresholdGroups.isEmpty() ||
                    ThresholdUtils.containsLevelThreshold(levelThreshold.getLevelThresholdId(), selectedThresholdGroups)) {
                // Label fallback: the value's own label, then the threshold's name, then the
                // value's toString; a threshold whose label stays blank is skipped.
                String thresholdLabel = levelThreshold.getLabel();
                if (thresholdLabel == null)
                    thresholdLabel = levelThreshold.getLevelThreshold().getName();

                if (thresholdLabel.trim().equalsIgnoreCase("")) {
                   thresholdLabel = levelThreshold.toString();
                }
                if(!thresholdLabel.trim().equalsIgnoreCase("")) { // if the thresholdLabel was empty it has to be replaced by the
                                                                  // toString() value which in its turn must not be empty

                   float value = levelThreshold.getValue();
                   // The value is converted with the display unit of the first time series set's
                   // parameter group, then shifted by the datum; for example 2.5 with datum 10
                   // becomes 12.5.
                   UnitConversion displayUnitConversion =  set.getTimeSeriesSets().get(0).getParameter().getGroup().getDisplayUnitConversion();
                   if (displayUnitConversion != null)
                       value = displayUnitConversion.convert(value);

                   value += datum;

                    ValueMarker marker = new ValueMarker(value, paint, stroke, paint, stroke, 1f);
                    marker.setLabel(thresholdLabel);

                    marker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
                    marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
                    // Labels sit 5 pixels below the line and are moved right by the inset.
                    marker.setLabelOffset(new RectangleInsets(5, labelLeftInset, 0, 0));
                    if (thresholdLabelFont != null) marker.setLabelFont(thresholdLabelFont);
                    res.add(marker);
                }
            }
        }
        return (ValueMarker[])res.toArray(new ValueMarker[res.size()]);
    }

    /**
     * The datum is 0 unless the header is a FewsTimeSeriesHeader whose parameter group has a datum
     * and global datum is wanted; it is then the location's Z, converted to the display unit when
     * a conversion exists.
     */
    private static float getDatum(TimeSeriesArray array, boolean datumLocal) {
        assert array != null;
        float res = 0;
        if (array.getHeader() instanceof FewsTimeSeriesHeader) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            boolean hasDatum = header.getTimeSeriesSet().getParameter().getGroup().hasDatum();
            if (hasDatum && !datumLocal) {
                res = (float)header.getLocation().getGeoPoint().getZ(); // TODO: FloatPoint Z would be nice
                // Z value in the display unit of the parameter
                UnitConversion displayUnitConversion =  header.getParameter().getGroup().getDisplayUnitConversion();
                if (displayUnitConversion != null) res = displayUnitConversion.convert(res);
            }
        }
        return res;
    }

    private XYItemRenderer createRenderer(
            TimeSeriesArrays timeSeriesArrays,
            TimeSeriesChartBeanModel model,
            UniqueColorReleaser uniqueColorReleaser,
            boolean stackPlot, boolean left) {
        // One renderer holds shape, stroke and paint for every series and hands each series to one
        // of the sub-renderers below, which are shared by all series of this axis side.
        OverrulableStandardXYRenderer result = new OverrulableStandardXYRenderer(3, timeSeriesArrays.size());
        result.setDisplayFlagBar(includeDataLabels);
        XYLineAndShapeRenderer shapeAndLineRenderer = new FastXYLineAndShapeRenderer(true, true);
        shapeAndLineRenderer.setDrawSeriesLineAsPath(true);
        XYLineAndShapeRenderer onlyLineRenderer = new FastXYLineAndShapeRenderer(true, false);
        onlyLineRenderer.setDrawSeriesLineAsPath(true);
        XYLineAndShapeRenderer onlyShapeRenderer = new FastXYLineAndShapeRenderer(false, true);
        XYBarRenderer barRenderer = new FixedXYBarRenderer();
        XYAreaRenderer areaRenderer = new XYAreaRenderer(XYAreaRenderer.AREA);
        StackedXYAreaRendererPlus stackedAreaRenderer = new StackedXYAreaRendererPlus(XYAreaRenderer.AREA);
        XYDifferenceRendererPlus differenceRenderer = new XYDifferenceRendererPlus();
        XYStepRenderer stepRenderer = new XYStepRenderer();
        XYStepAreaRenderer stepAreaRenderer = new XYStepAreaRenderer();

        // Bars leave a margin of 0.1, use the item's y interval and draw an outline, which
        // selection turns into a thick gray dashed line.
        barRenderer.setMargin(0.1);
        barRenderer.setUseYInterval(true);
        barRenderer.setDrawBarOutline(true);

        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            // An array is selected when its header is in the current selection.
            boolean isSelected = selectedSeries != null && selectedSeries.get(array.getHeader()) != null;
            boolean step = listeners.fireGetSeriesIsStep(array);
            Shape shape = listeners.fireGetSeriesShape(array);
            String lineStyle = listeners.fireGetSeriesLineStyle(array);
            // Selected series get ";thick" added to their line style, so they are drawn heavier.
            if (lineStyle != null && isSelected)
                lineStyle += ";thick";

            double lineWidth = listeners.fireGetSeriesLineWidth(array);

            final Stroke stroke = SeriesShapes.getStroke(lineStyle, (float)lineWidth);
            Color color = getColor(array);
            String caption = listeners.fireGetSeriesCaption(array);
            result.setSeriesShape(i, shape);
            result.setSeriesStroke(i, stroke);
            result.setSeriesPaint(i, color);

            // the series visibility in the legend is based on the axis key of this side
            final Object axisKey;
            // The legend decision uses the axis key of the side being built.
            if (left) axisKey = listeners.fireGetLeftAxisKey(array);
            else      axisKey = listeners.fireGetRightAxisKey(array);

            // if the axis is a Fews parameter and the array is not a parameterId of its group
            // we need to hide them, since these arrays are inside another plot containing both the ratingcurve and the ratingcurve source 

            boolean ratingCurveArray = false;
            // A Parameter axis key whose group does not contain the array's parameter marks a
            // rating-curve array, whose legend entry is hidden.
            if (axisKey instanceof Parameter) {
                final Parameter parameter = (Parameter)axisKey;
                if (parameter.getGroup() != ParameterGroup.NONE)
                    ratingCurveArray = !parameter.getGroup().getParameters()
                        .containsId(array.getHeader().getParameterId());
            }

            // A legend entry needs a non-rating-curve array, a non-empty caption and the
            // listener's consent.
            boolean visible = !ratingCurveArray && 
                              caption!=null &&
                              caption.length() > 0
                           && listeners.fireIsSeriesVisibleInLegend(array);
            result.setSeriesVisibleInLegend(i, visible);

            Object subPlotArea = listeners.fireGetAreaKey(array);
            // Precedence of renderer choice: area key, stack, step, bar stroke, area stroke, no
            // shape, no stroke, and finally line with shapes. Coverage series go through
            // setLongProfileSeriesPaint because model series indexes differ from array indexes.
            if (subPlotArea != null) {
                result.setOverrulingRenderer(i, differenceRenderer);
                Color areaColor = listeners.fireGetAreaColor(array);
                differenceRenderer.setSeriesPaint(i, areaColor);
            } else if (stackPlot) {
                result.setOverrulingRenderer(i, stackedAreaRenderer);
                if (currentTimeSeriesType != TimeSeriesArray.Type.COVERAGE)
                    stackedAreaRenderer.setSeriesPaint(i, color);
                else
                    setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel)model, stackedAreaRenderer, uniqueColorReleaser, color);
            } else if (step) {
                if(stroke == SeriesShapes.STROKE_AREA) {
                    result.setOverrulingRenderer(i, stepAreaRenderer);
                    if (currentTimeSeriesType != TimeSeriesArray.Type.COVERAGE) {
                        stepAreaRenderer.setSeriesStroke(i, stroke);
                        stepAreaRenderer.setSeriesPaint(i, color);
                    } else
                        setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel)model, stepAreaRenderer, uniqueColorReleaser, color);
                }
                else {
                    result.setOverrulingRenderer(i, stepRenderer);
                    if (currentTimeSeriesType != TimeSeriesArray.Type.COVERAGE) {
                        stepRenderer.setSeriesStroke(i, stroke);
                        stepRenderer.setSeriesPaint(i, color);
                    } else
                        setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel)model, stepRenderer, uniqueColorReleaser, color);
                }
            } else if (stroke == SeriesShapes.STROKE_BAR) {
                result.setOverrulingRenderer(i, barRenderer);
                if (currentTimeSeriesType != TimeSeriesArray.Type.COVERAGE) {
                    barRenderer.setSeriesPaint(i, color);
                    if (isSelected) {
                        barRenderer.setSeriesOutlineStroke(i, SeriesShapes.getStroke("dashed;thick"));
                        barRenderer.setSeriesOutlinePaint(i, Color.GRAY);
                    } else {
                        barRenderer.setSeriesOutlinePaint(i, color);
                        barRenderer.setSeriesOutlineStroke(i, SeriesShapes.STROKE_NONE);
                    }
                } else
                    setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel)model, barRenderer, uniqueColorReleaser, color);
            } else if (stroke == SeriesShapes.STROKE_AREA) {
                result.setOverrulingRenderer(i, areaRenderer);
                if (currentTimeSeriesType != TimeSeriesArray.Type.COVERAGE)
                    areaRenderer.setSeriesPaint(i, color);
                else
                    setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel)model, areaRenderer, uniqueColorReleaser, color);
            } else if (shape == SeriesShapes.SHAPE_NONE) {
                result.setOverrulingRenderer(i, onlyLineRenderer);
                if (currentTimeSeriesType != TimeSeriesArray.Type.COVERAGE) {
                    onlyLineRenderer.setSeriesStroke(i, stroke);
                    onlyLineRenderer.setSeriesPaint(i, color);
                } else
                    setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel)model, onlyLineRenderer, uniqueColorReleaser, color);
            } else if(stroke == SeriesShapes.STROKE_NONE) {
                result.setOverrulingRenderer(i, onlyShapeRenderer);
                if (currentTimeSeriesType != TimeSeriesArray.Type.COVERAGE) {
                    onlyShapeRenderer.setSeriesShape(i, shape);
                    onlyShapeRenderer.setSeriesPaint(i, color);
                } else
                    setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel)model, onlyShapeRenderer, uniqueColorReleaser, color);
            } else {
                result.setOverrulingRenderer(i, shapeAndLineRenderer);
                if (currentTimeSeriesType != TimeSeriesArray.Type.COVERAGE) {
                    shapeAndLineRenderer.setSeriesOutlinePaint(i, color);
                    shapeAndLineRenderer.setSeriesShape(i, shape);
                    shapeAndLineRenderer.setSeriesStroke(i, stroke);
                    shapeAndLineRenderer.setSeriesPaint(i, color);
                    if (shapeAndLineRenderer instanceof FastXYLineAndShapeRenderer) {
                        // The listener's maximum time span for this array is passed to the line
                        // renderer.
                        long maxTimeSpanMillis = listeners.fireGetMaxTimeSpanMillis(array);
                        ((FastXYLineAndShapeRenderer)shapeAndLineRenderer).setMaxTimeSpanMillis(maxTimeSpanMillis);
                    }
                } else
                    setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel)model, shapeAndLineRenderer, uniqueColorReleaser, color);
            }
        }
        return result;
    }

    private void setLongProfileSeriesPaint(int tmsArrayIndex,
                                           TimeSeriesLongitudinalModel model,
                                           XYItemRenderer renderer,
                                           UniqueColorReleaser uniqueColorReleaser,
                                           Color longProfileColor) {
        // The model maps array index i to a run of profile series; a negative first index means
        // the array has none.
        int longProfileSeriesIndex = model.getFirstSeriesIndex(tmsArrayIndex);
        if (longProfileSeriesIndex < 0)
            return;

        renderer.setSeriesPaint(longProfileSeriesIndex, longProfileColor);
        renderer.setSeriesStroke(longProfileSeriesIndex, model.getSeriesStroke(longProfileSeriesIndex));
        renderer.setSeriesShape(longProfileSeriesIndex, model.getSeriesShape(longProfileSeriesIndex));

        // For example, first index 4 with count 3: series 4 gets the array color, while 5 and 6
        // get colors through addColor, seeded with the model's own series colors.
        int count = model.getProfileSeriesCount(tmsArrayIndex);
        if (count < 2)
            return;

        int firstIndex = longProfileSeriesIndex + 1;
        int lastIndex = longProfileSeriesIndex + count;
        for (int i = firstIndex; i < lastIndex; i++) {
            Color color = addColor(model.getSeriesHeader(i), uniqueColorReleaser, model.getSeriesColor(i));
            renderer.setSeriesPaint(i, color);
            renderer.setSeriesStroke(i, model.getSeriesStroke(i));
            renderer.setSeriesShape(i, model.getSeriesShape(i));
        }
    }

    public void addListener(TimeSeriesChartBeanListener listener) {
        // Listeners are queried during init and rebuild, so ones added later take effect from the
        // next rebuild.
        listeners.add(listener);
    }

    public void removeListener(TimeSeriesChartBeanListener listener) {
        listeners.removeListener(listener);
    }

    public void rebuild() {
        // set active unzoomed period
        if (unzoomedPeriod != null && (scalarPlot||durationPlot)) {
            // Sets the unzoom target before any zooming. Then subplots are rebuilt with freshly
            // computed plot keys; legends come after subplots because right legends are made per
            // subplot, and old legends lose the listener first. The zoom is applied before the
            // history is saved; titles come after, because a duration title shows the zoomed
            // period.
            xAxis.setUnzoomedRange(new Range(unzoomedPeriod.getStartTime(), unzoomedPeriod.getEndTime()));
        }
        clearPlot();
        plotKeys = getPlotKeys();
        createSubPlots();
        addSubPlots();
        if (bottomLegend != null)
            bottomLegend.removeLegendChangeListener(legendListener);
        bottomLegend = createBottomLegend();
        if (rightLegends != null) {
            for (LegendTitlePlus rightLegend : rightLegends) {
                rightLegend.removeLegendChangeListener(legendListener);
            }
        }
        rightLegends = createRightLegends();
        bottomTextTitle = createBottomTextTitle();

        if (zoomedPeriod == null)
            zoomedPeriod = unzoomedPeriod;
        if (zoomedPeriod == null) { // The following resets all the limits for the axis
            zoomOut();
        } else
            setZoomedPeriod(zoomedPeriod);

        savePreviousRange();

        addLegendsAndTitles();
        initDateTickMarkUnits();
    }

    public Period getZoomedPeriod() {
        // Scalar plots read the live x range, rounded to whole seconds, so zooms done with the
        // mouse are included.
        if (scalarPlot) {
            Range range = xAxis.getRange();
            return new Period(
                    DateUtils.roundTimeToWholeSeconds((long)range.getLowerBound()),
                    DateUtils.roundTimeToWholeSeconds((long)range.getUpperBound()));
        }
        return zoomedPeriod; // null for plots without x axis period
    }
    /**
     * Used for the undo Zoom button, zooms to the previous state of the chart
     * This function is similar to the setZoomedPeriod but a range is given and, therefore, roundTimeToWholeSeconds() is not needed
     * @param range
    **/
    public void setRangeChart(Range range)
    {
        // Undo and redo set the x range first, then the saved y ranges at the same history index.
        if (xAxis != null)
        {
            xAxis.setRange(range);
            setYRangeChart(); //set the yranges
        }
    }
    /**
     * Used for the undo Zoom button, zooms to the previous state of the chart
    **/
    private void setYRangeChart()
    {
        // Uses the history entry at indexPreviousRange and assumes the subplot count is the same
        // as when it was saved.
        List<Range> rangeVector = savedRangesYAxis.get(indexPreviousRange);
        for (int i =0; i<subPlotsList.size(); i++)
        {
          XYPlot subPlot = (XYPlot)plot.getSubplots().get(i); // get requested subplot
          Range range = rangeVector.get(i);
          subPlot.getRangeAxis().setRange(range);
        }
    }
    /**
     * Only has effect when the x axis is a date axis.
     * @param period the new zoomed period
     */
    public void setZoomedPeriod(Period period) {
        // A numeric x axis ignores the call, and the stored zoomed period is left unchanged.
        if(xAxis.getType() != TimeSeriesChartBeanAxis.Type.DATE)
            return;

        zoomedPeriod = period;
        if (xAxis != null)
        {
            xAxis.setRange(new Range(period.getStartTime(), period.getEndTime()));
        }
    }

    public void setAllowHorizontalZoom(boolean allowZoom) {
        // Passed straight on to the chart panel's domain zoom switch.
        chartPanel.setDomainZoom(allowZoom);
    }

    public void setAllowVerticalZoom(boolean allowZoom) {
        chartPanel.setRangeZoom(allowZoom);
    }

    public boolean isPreviousZoomAvailable()
    {
        // Entry 0 is the oldest saved range, so undo is possible only from a later entry.
        return indexPreviousRange > 0;
    }

    public boolean isNextZoomAvailable()
    {
        // Redo is possible while the index is before the last saved entry.
        return indexPreviousRange < savedRangesXAxis.size()-1;
    }

    public Range getPreviousXRange()
    {
        // Steps back one entry, clamped at 0; for example index 3 returns entry 2.
        indexPreviousRange--;
        if (indexPreviousRange < 0)
            indexPreviousRange=0;
        return savedRangesXAxis.get(indexPreviousRange);
    }
    public List<Range> getYRange()
    {
        // The y ranges stored with the x range at the current index.
        return savedRangesYAxis.get(indexPreviousRange);
    }

    public Range getNextXRange()
    {
        // Steps forward one entry, clamped at the last entry.
        indexPreviousRange++;
        if (indexPreviousRange+1 > savedRangesXAxis.size())
            indexPreviousRange=savedRangesXAxis.size()-1;
        return savedRangesXAxis.get(indexPreviousRange);
    }

    public void savePreviousRange()
    {
        Range range = xAxis.getRange();
        // Nothing is saved before any subplot exists.
        if (range == null || plot.getSubplots()==null || plot.getSubplots().isEmpty())
            return;

        // A range equal to any saved one is not stored again.
        if (savedRangesXAxis.contains(range))
            return;
        savedRangesXAxis.add(range);
        List<Range> storedYRanges = new ArrayList<Range>();
        for (int i =0; i<subPlotsList.size(); i++)
        {
            XYPlot subPlot = (XYPlot)plot.getSubplots().get(i);
            storedYRanges.add(subPlot.getRangeAxis().getRange());
        }
        savedRangesYAxis.add(storedYRanges);
        // Past 10 entries the oldest pair is dropped and the index stays where it was, which then
        // points to the newest entry.
        if (savedRangesXAxis.size()>10)
        {
            savedRangesXAxis.removeFirst();
            savedRangesYAxis.removeFirst();
        }
        else
            indexPreviousRange++;

    }

    /**
      * To set the minimum y-range for all the subplots.
      */
     public void setMinimumRange(Range range) {
         // Takes effect for vertical axes built at the next rebuild.
         subplotsMinimumRange = range;
     }

    public Period getUnzoomedPeriod() {
        return unzoomedPeriod;
    }

    public void setUnzoomedPeriod(Period unzoomedPeriod) {
        // Period.NEVER is ignored, which keeps the previous unzoomed period.
        if(unzoomedPeriod.equals(Period.NEVER))
            return;

        this.unzoomedPeriod = unzoomedPeriod;
        // The axis is updated at once for date and duration axes; otherwise only the field
        // changes.
        if(xAxis!=null && (scalarPlot || durationPlot)) {
            xAxis.setUnzoomedRange(new Range(unzoomedPeriod.getStartTime(), unzoomedPeriod.getEndTime()));
        }
    }

    /**
     * Save chart as a PNG file.
     */
    public void saveChartAs(File file, int width, int height) throws IOException {
        // Writes the chart drawn at the given size, not at the panel's size.
        ChartUtilities.saveChartAsPNG(file, chartPanel.getChart(), width, height);
    }

    /**
     * write the chart to stream.
     */
    public void chartToOutputStream(OutputStream outputStream, int width, int height) throws IOException {
        ChartUtilities.writeChartAsPNG(outputStream, chartPanel.getChart(), width, height);
    }

    /**
     * @param width            = width in pixels
     * @param height           = height in pixels
     * @param compressionLevel = from 0 to 9
     * @return the chart as a PNG file into a byte array
     * @throws IOException because of the encoded PNG could not be created
     */
    public byte[] chartToByteArray(int width, int height, int compressionLevel) throws IOException {
        // Draws the chart at the given size without collecting rendering info and encodes it as
        // PNG without an alpha channel.
        BufferedImage chartImage = chartPanel.getChart().createBufferedImage(width, height, null);
        PngEncoder encoder = new PngEncoder(chartImage, false, 0, compressionLevel);
        return encoder.pngEncode();
    }

    /**
     * @param width            = width in pixels
     * @param height           = height in pixels
     * @param compressionLevel = from 0 to 9
     * @return the chart as a PNG file in an input stream
     * @throws IOException because of the encoded PNG could not be created
     */
    public InputStream chartToInputStream(int width, int height, int compressionLevel) throws IOException {
        // Same encoding as chartToByteArray, wrapped in an in-memory stream.
        BufferedImage chartImage = chartPanel.getChart().createBufferedImage(width, height, null);
        PngEncoder encoder = new PngEncoder(chartImage, false, 0, compressionLevel);
        byte[] pngData = encoder.pngEncode();
        return new ByteArrayInputStream(pngData);
    }

    private TimeSeriesArrays getTimeSeriesArrays(Object plotKey, boolean left) {
        // Returns a new collection on every call, so callers such as getClosestArray may add to it
        // freely.
        TimeSeriesArrays res = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 1);
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            Object k = listeners.fireGetPlotKey(array);
            // Keeps arrays of this plot key that have an axis key for the requested side.
            if (k.equals(plotKey) )
                if (left ? listeners.fireGetLeftAxisKey(array) != null : listeners.fireGetRightAxisKey(array) != null)
                    res.add(array);
        }
        return res;
    }

    private boolean isLocalDatum(TimeSeriesArrays arrays) {
        // The first array decides: a listener answer overrules the bean's datum choice, a null
        // answer keeps it. The group must not be empty.
        Boolean isOverrulingGlobalDatum = listeners.fireIsOverrulingGlobalDatum(arrays.get(0));
        boolean localDatum;
        if (isOverrulingGlobalDatum != null) localDatum = !isOverrulingGlobalDatum;
        else localDatum = this.datumLocal;
        return localDatum;
    }

    private NumberAxis createVerticalAxis(TimeSeriesArrays arrays, boolean left, String datumName) {
        // The axis key of the first array decides the axis type for the whole group.
        Object axisKey;
        if (left)
            axisKey = listeners.fireGetLeftAxisKey(arrays.get(0));
        else
            axisKey = listeners.fireGetRightAxisKey(arrays.get(0));
        double[] tickValues = listeners.fireGetAxisTickValues(axisKey);
        AxisTicksConverter ratingCurve = listeners.fireGetAxisRatingCurve(axisKey);

        NumberAxisPlus res;
        // Order of axis types: fixed tick values give a non-linear tick axis; a rating curve gives
        // a rating-curve axis that takes its tick unit from the left axis key; otherwise a plain
        // axis with the key's own tick unit. A NaN tick unit leaves automatic tick selection on.
        if (tickValues != null) {
            res = new NonLinearTicksNumberAxis(tickValues);
        } else if (ratingCurve != null) {
            res = new RatingCurveNumberAxis(ratingCurve);
            // look for tick unit defined on the left axis, because the right axis has no tickunit defined
            Object leftAxisKey = listeners.fireGetLeftAxisKey(arrays.get(0));
            final double tickUnit = listeners.fireGetAxisTickUnit(leftAxisKey);
            if (!Double.isNaN(tickUnit))
                res.setTickUnit(new NumberTickUnit(tickUnit));
        } else {
            res = new NumberAxisPlus();
            final double tickUnit = listeners.fireGetAxisTickUnit(axisKey);
            if (!Double.isNaN(tickUnit))
                res.setTickUnit(new NumberTickUnit(tickUnit));
        }

        res.setUpperMargin(listeners.fireGetAxisUpperMargin(axisKey));
        res.setLowerMargin(listeners.fireGetAxisLowerMargin(axisKey));

        NumberFormat numberFormat = listeners.fireGetAxisNumberFormat(axisKey);
        if (numberFormat != null)
            res.setNumberFormatOverride(numberFormat);

        // Zero is not forced into the range; the range only sticks to zero when the minimum range
        // has a bound at exactly 0.
        res.setAutoRangeIncludesZero(false);
        res.setLabelFont(axisTitleFont);
        res.setTickLabelFont(tickLabelFont);

        double scaleUnit = listeners.fireGetAxisScaleUnit(axisKey);
        res.setScaleUnit(scaleUnit);
        // The bean-wide minimum range, when set, wins over the range derived from the series
        // limits.
        Range minimumRange = getMinimumRange(arrays);
        res.setAutoRangeStickyZero(minimumRange != null && (minimumRange.getLowerBound() == 0.0 || minimumRange.getUpperBound() == 0.0));

        if (subplotsMinimumRange != null) {
            res.setMinimumRange(subplotsMinimumRange);
        } else {
            res.setMinimumRange(minimumRange);
        }

        // A tiny title font hides the caption. Otherwise the datum name is added after two spaces,
        // but only for Parameter keys whose group has a datum.
        if (axisTitleFont.getSize() <= 1.1) {
            res.setLabel("");
        } else {
            String caption = listeners.fireGetAxisCaption(axisKey);
            boolean hasDatum = false;
            if (axisKey instanceof Parameter) {
                final Parameter parameter = (Parameter)axisKey;
                if (parameter.getGroup() != ParameterGroup.NONE)
                    hasDatum = parameter.getGroup().hasDatum();
            }
            if (datumName != null && hasDatum)
                caption = caption + "  " + datumName;
            res.setLabel(caption);
        }
        // The listener's auto-range answer; copyRangeSettings may later switch it off to keep a
        // manual range.
        res.setAutoRange(listeners.fireGetVerticalAxisAutoRange(axisKey));
        return res;
    }

    private Range getMinimumRange(TimeSeriesArrays arrays) {
       // Merges the listeners' series limits, each shifted by its array's datum. Missing limits
       // become NaN, and NaN never wins a comparison, so they are skipped. Example: limits 1 to 5
       // and an upper limit of 8 give 1 to 8. Returns null when no limit was found, and a missing
       // side becomes NaN.
       double lower = Double.POSITIVE_INFINITY;
       double upper = Double.NEGATIVE_INFINITY;
       for (int i = 0, n = arrays.size(); i < n; i++) { // loop over time series arrays
           TimeSeriesArray floatArray = arrays.get(i);
           Boolean overrulingGlobalDatumObject = listeners.fireIsOverrulingGlobalDatum(floatArray);
           // A true listener answer means global datum; a false or missing answer keeps the bean's
           // datum choice.
           boolean overrulingGlobalDatum = overrulingGlobalDatumObject != null && overrulingGlobalDatumObject;
           boolean datumLocal = !overrulingGlobalDatum && this.datumLocal;
           float datum = getDatum(floatArray, datumLocal);

           Double seriesMin = listeners.fireGetSeriesMin(floatArray);
           double min = seriesMin == null ? Double.NaN : seriesMin + datum;
           if (min < lower) lower = min;

           Double seriesMax = listeners.fireGetSeriesMax(floatArray);
           double max = seriesMax == null ? Double.NaN : seriesMax + datum;
           if (max > upper) upper = max;
       }
       if (lower == Double.POSITIVE_INFINITY && upper == Double.NEGATIVE_INFINITY) {
           return null;
       }
       if (lower == Double.POSITIVE_INFINITY) lower = Double.NaN;
       if (upper == Double.NEGATIVE_INFINITY) upper = Double.NaN;
       return new Range(lower, upper);
   }

    /**
     * Fills sets with each array's threshold set, indexed like arrays. Returns a set only when
     * every array with thresholds can share it: the same set id, or a different id with equal
     * level values and the same datum. For example, two arrays with different ids and different
     * values put two ids in the map, so null is returned and the caller builds markers per array.
     */
    private ThresholdValueSet getThresholdValueSet(TimeSeriesArrays arrays, double[] uniqueDatum, boolean datumLocal, ThresholdValueSet[] sets) {
        HashMap<String, Double> map = new HashMap<String, Double>();
        ThresholdValueSet uniqueSet = null;
        for (int j = 0, m = arrays.size(); j < m; j++) { // loop over time series arrays
            TimeSeriesArray array = arrays.get(j);

            ThresholdValueSet thresholdValueSet = listeners.fireGetSeriesThresholds(array);
            if (thresholdValueSet == null)
                continue; // no axis values applicable

            sets[j] = thresholdValueSet;
            double currentDatum = getDatum(array, datumLocal);
            Double datum = map.get(thresholdValueSet.getId());
            if (datum == null) {
                if (uniqueSet == null) {
                    uniqueSet = thresholdValueSet;
                    uniqueDatum[0] = currentDatum;
                    map.put(thresholdValueSet.getId(), currentDatum);
                } else if (!uniqueSet.levelThresholdValuesEqual(thresholdValueSet) || Double.compare(uniqueDatum[0], currentDatum) != 0) {
                    map.put(thresholdValueSet.getId(), currentDatum);
                }
            } else if (Double.compare(currentDatum, datum.doubleValue()) != 0) {
                map.put(thresholdValueSet.getId(), currentDatum);
            }
        }
        // More than one id with its own values means the thresholds vary per array.
        if (map.size() > 1) uniqueSet = null;
        return uniqueSet;
    }
    /**
     * Set major tick units.
     * Otherwise the automatic tick unit selection is used.
     */
    public void setDateTickUnit(TimeUnit unit, int multiplier) {
        // Converts the time unit, so units other than second through year throw
        // UnsupportedOperationException.
        if (unit == null) {
            throw new IllegalArgumentException("unit == null");
        }
        setDateTickUnit(new DateTickUnit(convertTimeUnitToDateTickUnit(unit), multiplier));
    }

    /**
     * Set major tick units.
     * Otherwise the automatic tick unit selection is used.
     */
    public void setDateTickUnit(DateTickUnit dateTickUnit) {

        if (dateTickUnit == null) {
            throw new IllegalArgumentException("dateTickUnit == null");
        }
        //todo: check: if dateTickUnit is different from the previous dateTickUnit
        this.dateTickUnit = dateTickUnit;
        if (xAxis != null)
            xAxis.setTickUnit(this.dateTickUnit);
    }

    private void setDateTickMarkPosition(TimeUnit unit, Integer position) {
        // A null position keeps the axis default for that unit.
        if (position == null)
            return;

        xAxis.setDateTickMarkPosition(convertTimeUnitToCalendarUnit(unit), position);
    }

    private static int convertTimeUnitToCalendarUnit(TimeUnit timeUnit) {
        if (TimeUnit.SECOND == timeUnit) {
            return Calendar.SECOND;
        } else if (TimeUnit.MINUTE == timeUnit) {
            return Calendar.MINUTE;
        } else if (TimeUnit.HOUR == timeUnit) {
            // Hours map to the 24-hour calendar field.
            return Calendar.HOUR_OF_DAY;
        } else if (TimeUnit.DAY == timeUnit) {
            return Calendar.DATE;
        } else if (TimeUnit.MONTH == timeUnit) {
            return Calendar.MONTH;
        } else if (TimeUnit.YEAR == timeUnit) {
            return Calendar.YEAR;
        } else {
            throw new UnsupportedOperationException("TimeUnit type " + timeUnit.getName() + " not supported! ");
        }
    }

    private static int convertTimeUnitToDateTickUnit(TimeUnit timeUnit) {
        if (TimeUnit.SECOND == timeUnit) {
            return DateTickUnit.SECOND;
        } else if (TimeUnit.MINUTE == timeUnit) {
            return DateTickUnit.MINUTE;
        } else if (TimeUnit.HOUR == timeUnit) {
            return DateTickUnit.HOUR;
        } else if (TimeUnit.DAY == timeUnit) {
            return DateTickUnit.DAY;
        } else if (TimeUnit.MONTH == timeUnit) {
            return DateTickUnit.MONTH;
        } else if (TimeUnit.YEAR == timeUnit) {
            return DateTickUnit.YEAR;
        } else {
            throw new UnsupportedOperationException("TimeUnit type " + timeUnit.getName() + " not supported! ");
        }
    }

    /**
     * Set minor tick units.
     * Otherwise the automatic tick unit selection is used.
     */
    public void setDateMinorTickUnit(DateTickUnit dateTickUnit) {
        if (dateTickUnit == null) {
            throw new IllegalArgumentException("dateTickUnit == null");
        }
        //todo: check: if dateTickUnit is different from the previous dateTickUnit
        this.dateMinorTickUnit = dateTickUnit;
        if (xAxis != null)
            xAxis.setMinorTickUnit(this.dateMinorTickUnit);
    }

    /**
     * If true, the DateAxis labels are centred between the ticks
     */
    public void setCentreDateLabelsBetweenTicks(boolean centre) {
        centerXAxisLabelsBetweenTicks = centre;
        // Stored and, when an axis exists, applied to it now; initXAxis applies it to later axes.
        if (xAxis != null)
            xAxis.setCenterLabelsBetweenTicks(centerXAxisLabelsBetweenTicks);
    }

    public Color getTimeSeriesArrayColor(TimeSeriesArray array) {
        // Null before the first init or for arrays without an assigned color.
        if (colors == null)
            return null;
        return (Color)colors.get(array.getHeader());
    }

    private final MouseListener mouseListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
            // The popup trigger is consumed and only the left button goes further.
            if (e.isPopupTrigger())
                e.consume();
            if (!SwingUtilities.isLeftMouseButton(e)) return;

            // A double click without Ctrl goes to the chart's double-click handling and may open a
            // color chooser for the nearest marker.
            if (e.getClickCount() == 2 && !e.isControlDown()) { // chart.handleDoubleClick only reacts on special area's
                chart.handleDoubleClick(e.getX(), e.getY(), chartPanel.getChartRenderingInfo());
                changeThresholdColor(new Point(e.getX(), e.getY()));
            }
            // Every left release is passed on as a click, with the Ctrl state, and in scalar plots
            // the series click event is fired as well.
            chart.handleClick(e.getX(), e.getY(), chartPanel.getChartRenderingInfo(), e.isControlDown());
            if (!scalarPlot)
                return;

            long[] closestTimeOutput = new long[1];
            double[] clickedValue = new double[1];

            // Without a selection one event is fired with a null array and the raw time under the
            // mouse; otherwise one event is fired per selected array, with the time snapped to
            // that array's time step.
            if (selectedSeries == null) {
                getValuesFromPoint(e.getPoint(), null, closestTimeOutput, clickedValue);
                if (closestTimeOutput[0] != Long.MIN_VALUE)
                    listeners.fireSeriesDoubleClicked(null, closestTimeOutput[0], (float)clickedValue[0]);
            } else {
                for (int i = 0, n = selectedSeries.size(); i < n; i++) {
                    TimeSeriesArray array = selectedSeries.get(i);
                    getValuesFromPoint(e.getPoint(), array, closestTimeOutput, clickedValue);
                    if (closestTimeOutput[0] != Long.MIN_VALUE)
                        listeners.fireSeriesDoubleClicked(array, closestTimeOutput[0], (float)clickedValue[0]);
                }
            }
        }

        public void mouseExited(MouseEvent e) {
            // Repaints so hover drawings such as crosshairs are redrawn when the mouse leaves.
            repaint();
            super.mouseExited(e);
        }

    };

    private void updateCursorMarkers() {
        // Nothing happens before the first init or for non-scalar plots, which have no cursor
        // marker.
        if (plotKeys == null) {
            return;
        }
        if (!scalarPlot)
            return;
        for (int i = 0; i < plotKeys.length; i++) {
            Object plotKey = plotKeys[i];
            // Subplot i belongs to plotKeys[i], and its first background domain marker is the
            // cursor marker added by createSubPlot.
            XYPlot xyPlot = (XYPlot)plot.getSubplots().get(i);
            EditableValueMarker marker = (EditableValueMarker)xyPlot.getDomainMarkers(Layer.BACKGROUND).iterator().next();
            marker.setValue(cursorTime);

            TimeSeriesArrays leftArrays = (TimeSeriesArrays)leftArraysPerPlotKey.get(plotKey);
            if (leftArrays != null && scalarPlot) {
                updateFixedTicks(cursorTime, xyPlot, leftArrays, true);
            }
        }
    }

    /**
     * Replaces the axis' fixed ticks with one tick per non-empty array at its value nearest the
     * time, in the array's color. A precision of Integer.MIN_VALUE passes a null format, leaving
     * the axis default; otherwise the value shows exactly that many decimals.
     */
    private void updateFixedTicks(long time, XYPlot plot, TimeSeriesArrays arrays, boolean left) {
        int axisIndex = left ? 0 : 1;
        // Vertical axes built by createVerticalAxis are NumberAxisPlus, which makes this cast
        // hold.
        NumberAxisPlus numberAxis = (NumberAxisPlus)plot.getRangeAxis(axisIndex);
        numberAxis.clearFixedTicks();
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            if (array.isEmpty())
                continue;
            Color color = getColor(array);
            int index = array.closestIndexOfTime(time);
            if (index != -1) {
                float value = array.getValue(index);
                int precision = listeners.fireGetPrecision(array);
                NumberFormat numberFormat;
                if (precision == Integer.MIN_VALUE) {
                    numberFormat = null;
                } else {
                    numberFormat = NumberFormat.getInstance(languageLocale);
                    numberFormat.setMinimumFractionDigits(precision);
                    numberFormat.setMaximumFractionDigits(precision);
                }
                numberAxis.addFixedTick(value, color, numberFormat);
            }
        }
    }

    private void getValuesFromPoint(Point point, TimeSeriesArray array, long[] closestTimeOutput, double[] valueOutput) {
        Point2D.Double point2d = new Point2D.Double(point.getX(), point.getY());
        // Looks up the subplot at unscaled chart size, then scales its data area back to screen
        // size for the value conversion.
        Point2D unscaledZoomPoint = unscale(point2d); // only compute once
        int subplotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(unscaledZoomPoint);
        if (subplotIndex == -1) {
            closestTimeOutput[0] = Long.MIN_VALUE;
            return;
        }
        ChartRenderingInfo info = chartPanel.getChartRenderingInfo();
        PlotRenderingInfo plotInfo = info.getPlotInfo();
        PlotRenderingInfo subplotInfo = plotInfo.getSubplotInfo(subplotIndex);
        Rectangle2D rawDataArea = subplotInfo.getDataArea();
        Rectangle2D zoomedDataArea = scale(rawDataArea);

        XYPlot xyPlot = (XYPlot)plot.getSubplots().get(subplotIndex);
        Object ployKey = plotKeys[subplotIndex];
        TimeSeriesArrays leftTimeSeriesArrays = (TimeSeriesArrays)leftArraysPerPlotKey.get(ployKey);
        final ValueAxis valueAxis;
        // The left axis is used for arrays drawn on it; all other cases read axis 1, and without
        // one the value output is left unchanged.
        if (array != null && leftTimeSeriesArrays.containsHeader(array.getHeader()))
            valueAxis = xyPlot.getRangeAxis();
        else
            valueAxis = xyPlot.getRangeAxis(1);
        if (valueAxis != null)
            valueOutput[0] = valueAxis.java2DToValue(point.getY(), zoomedDataArea, RectangleEdge.LEFT);
        double plotTime = xAxis.java2DToValue(point.getX(), zoomedDataArea);
        // With an array, the time is snapped to that array's time step; otherwise it is the raw
        // time under the mouse.
        if (array != null)
            closestTimeOutput[0] = array.getTimeStep().nearestTime((long)plotTime);
        else
            closestTimeOutput[0] = (long)plotTime;
    }

    /**
     * @param point                        window coordinate
     * @param closestTimeOutput            result
     * @param valueOutput                  result
     * @param datumLocal
     * @param clickedPlotIndex result of clicked plot index, -1 if no plot is found
     * @return array or null if no close enough array for requested time was found
     */
    private TimeSeriesArray getClosestArray(Point2D point, long[] closestTimeOutput, double[] valueOutput, boolean[] datumLocal, int[] clickedPlotIndex) {
        // The output index is set before the early return, so callers also learn which subplot was
        // hit when no array is close.
        Point2D unscaledZoomPoint = unscale(point); // only compute once
        int subplotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(unscaledZoomPoint);
        clickedPlotIndex[0] = subplotIndex;
        if (subplotIndex == -1) {
            closestTimeOutput[0] = Long.MIN_VALUE;
            return null;
        }
        ChartRenderingInfo info = chartPanel.getChartRenderingInfo();
        PlotRenderingInfo plotInfo = info.getPlotInfo();
        PlotRenderingInfo subplotInfo = plotInfo.getSubplotInfo(subplotIndex); // get requested subplot
        Rectangle2D rawDataArea = subplotInfo.getDataArea(); // get raw data area of requested subplot
        Rectangle2D zoomedDataArea = scale(rawDataArea); // rawDataArea is scaled by zoom factors

        XYPlot xyPlot = (XYPlot)plot.getSubplots().get(subplotIndex); // get requested subplot
        Object plotKey = plotKeys[subplotIndex]; // get plot key for requested subplot

        double minDistance = Double.MAX_VALUE; // set search to infinity
        double minDistanceX = Double.MAX_VALUE; // set search to infinity
        TimeSeriesArray res = null; // no best array found yet
        long closestTime = Long.MIN_VALUE; // no closest time found yet
        long closestTimeX = Long.MIN_VALUE; // no closest time found yet

        // Check for left and right axis, both require a different axis handler
        ValueAxis valueLeftAxis = xyPlot.getRangeAxis(); // get value axis of requested subplot
        // The right axis is only used for arrays in the right group.
        ValueAxis valueRightAxis = xyPlot.getRangeAxisCount() > 1 ? xyPlot.getRangeAxis(1) : null; // get value axis of requested subplot

        TimeSeriesArrays timeSeriesArrays;
        timeSeriesArrays = getTimeSeriesArrays(plotKey, true);
        final TimeSeriesArrays rightArrays = getTimeSeriesArrays(plotKey, false);
        // Left and right arrays are searched together; an array in both groups is visited twice.
        if (rightArrays != null && !rightArrays.isEmpty())
            timeSeriesArrays.addAll(rightArrays); // get time series arrays for requested plot key

        if (!timeSeriesArrays.isEmpty()) {
            Boolean isOverrulingGlobalDatum = listeners.fireIsOverrulingGlobalDatum(timeSeriesArrays.get(0));
            if (isOverrulingGlobalDatum != null) {
                datumLocal[0] = !isOverrulingGlobalDatum;
            }
        }

        // Check if the series are stacked
        TimeSeriesArray stackValues;
        // For stacked plots each sample is compared at its stacked height, built up in array order
        // by getClosestStackValue.
        if (!timeSeriesArrays.isEmpty() && (listeners.fireIsStackPlot(timeSeriesArrays.get(0)) || stackPlotMenuItemSelected)) {
            stackValues = new TimeSeriesArray(new TextHeader("stackValues"), IrregularTimeStep.INSTANCE, timeSeriesArrays.countUniqueTimes());
        } else {
            stackValues = null;
        }

        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) { // loop over time series arrays
            TimeSeriesArray array = timeSeriesArrays.get(i);
            // With global datum, the location elevation of datum parameter groups is added, as
            // getLocalDatum returns it.
            float offSet = datumLocal[0] ? 0f : getLocalDatum(array.getHeader());

            for (int j = 0, m = array.size(); j < m; j++) { // loop over time series samples
                long time = array.getTime(j); // get current time

                // Only samples inside the visible x range count. closestTimeX tracks the nearest
                // sample time on x alone, including NaN values, as a fallback time.
                if (xAxis.getRange().contains(time)) {
                    double x = xAxis.valueToJava2D(time, zoomedDataArea);
                    double distanceX = Math.abs(point.getX() - x);
                    if (distanceX < minDistanceX) {
                        minDistanceX = distanceX;
                        closestTimeX = time;
                    }

                    float value = array.getValue(j); // get current value
                    if (Float.isNaN(value)) // skip undefined values
                        continue;

                    if (stackValues != null) {
                        value = getClosestStackValue(stackValues, time, value);
                    }

                    value += offSet; // Based on datum
                    double y;
                    if (valueRightAxis != null && rightArrays.containsHeader(array.getHeader()))
                        y = valueRightAxis.valueToJava2D(value, zoomedDataArea, RectangleEdge.RIGHT);
                    else
                        y = valueLeftAxis.valueToJava2D(value, zoomedDataArea, RectangleEdge.LEFT);

                    double distance = point.distance(x, y); // compute distance of windows coordinates of current data item to window coordinates of cursor
                    // Distances are in screen pixels in both directions, so the nearest drawn
                    // point wins.
                    if (distance < minDistance) { // if distance is smaller than previous distances
                        minDistance = distance;
                        res = array; // store array because it is now closest
                        closestTime = time; // store time because it is now closest (currently x or y does not have to be stored)
                    }

                }
            }
        }
        // The value at the mouse height is read on the axis of the found array, or on the left
        // axis when none was found.
        if (valueRightAxis != null && res != null && rightArrays.containsHeader(res.getHeader())) {
            valueOutput[0] = valueRightAxis.java2DToValue(point.getY(), zoomedDataArea, RectangleEdge.RIGHT);
        } else {
            valueOutput[0] = valueLeftAxis.java2DToValue(point.getY(), zoomedDataArea, RectangleEdge.LEFT);
        }

        // Farther than 30 pixels counts as no hit, and the nearest sample time on x alone is
        // returned instead.
        if (minDistance > 30) {// pixels
            closestTimeOutput[0] = closestTimeX;
            return null;
        }

        // TODO check if closest time is rounded to sec, if so no need to round in below
        closestTimeOutput[0] = closestTime;

        return res;
    }

    /**
     * Finds the foreground range or domain marker nearest the double-click. Range markers are
     * compared by vertical pixel distance and domain markers by horizontal distance, with ties
     * going to domain markers. Within 10 pixels, a marker whose outline paint is an EditableColor
     * gets a color from the chooser, with the old alpha kept; the color is changed in place and
     * saved as a threshold setting.
     */
    private void changeThresholdColor(Point2D point) {
        Point2D unscaledZoomPoint = unscale(point);
        int subplotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(unscaledZoomPoint);
        if (subplotIndex == -1) {
            return;
        }
        ChartRenderingInfo info = chartPanel.getChartRenderingInfo();
        PlotRenderingInfo plotInfo = info.getPlotInfo();
        PlotRenderingInfo subplotInfo = plotInfo.getSubplotInfo(subplotIndex);
        Rectangle2D rawDataArea = subplotInfo.getDataArea();
        Rectangle2D zoomedDataArea = scale(rawDataArea);

        XYPlot xyPlot = (XYPlot)plot.getSubplots().get(subplotIndex);

        double minDistance = Double.MAX_VALUE;

        ValueAxis valueAxis = xyPlot.getRangeAxis();
        double y;
        double x = point.getX();

        ValueMarker res = null;
        // Only the left axis is used to place range markers, so right-axis markers are measured as
        // if on the left axis.
        Collection markers = xyPlot.getRangeMarkers(Layer.FOREGROUND);
        if (markers != null) {
            for (Iterator iterator = markers.iterator(); iterator.hasNext();) {
                Marker marker = (Marker)iterator.next();
                if (marker instanceof ValueMarker) {
                    double value = ((ValueMarker)marker).getValue();
                    y = valueAxis.valueToJava2D(value, zoomedDataArea, RectangleEdge.LEFT);
                    double distance = Math.abs(point.distance(x, y));
                    if (distance < minDistance) {
                        minDistance = distance;
                        res = (ValueMarker)marker;
                    }
                }
            }
        }

        y = point.getY();
        markers = xyPlot.getDomainMarkers(Layer.FOREGROUND);
        if (markers != null) {
            for (Iterator iterator = markers.iterator(); iterator.hasNext();) {
                Marker marker = (Marker)iterator.next();
                if (marker instanceof ValueMarker) {
                    double value = ((ValueMarker)marker).getValue();
                    x = xAxis.valueToJava2D(value, zoomedDataArea); //the value is the unitised time, convert
                    double distance = Math.abs(point.distance(x, y));
                    if (distance <= minDistance) {
                        minDistance = distance;
                        res = (ValueMarker)marker;
                    }
                }
            }
        }
        if (minDistance > 10) {
            return;
        }
        assert res != null;
        Paint paint = res.getOutlinePaint();
        if (paint instanceof EditableColor) {
            EditableColor color = (EditableColor)paint;
            // Cancelling the chooser returns null and leaves the color unchanged.
            Color newColor = JColorChooser.showDialog(null, messages.getString("ChooseColor"), color.getInitialColor());
            if (newColor == null)
                return;
            newColor = ColorUtils.createAlphaColor(newColor, color.getAlpha());
            color.setRGB(newColor.getRGB());
            RemappingColorFactory.getInstance(RemappingColorFactory.Type.THRESHOLDS).saveUserSettings(color);
        }
    }

    /**
     * Keeps a running sum per time. Example: arrays with 2 and then 3 at the same time return 2
     * and then 5; a NaN sum so far is not added.
     */
    private static float getClosestStackValue(TimeSeriesArray stackValues, long time, float value) {
        int index = stackValues.indexOfTime(time);
        if (index == -1) {
            stackValues.put(time, value);
        } else {
            float prevValue = stackValues.getValue(index);
            if (!Float.isNaN(prevValue))
                value += prevValue;
            stackValues.put(time, value);
        }
        return value;
    }

    /**
     * Checks pixel rows just below the lower bound of each subplot's left axis: 1 to 4 is quality,
     * 4 to 8 is origin and 7 to 12 is comment. Later checks overwrite earlier ones, so the overlap
     * between 7 and 8 counts as comment, and the last matching subplot wins. Example: bound at y
     * 300 and mouse at 306 gives the origin bar.
     */
    private int getClosestFlagBar(Point2D point) {
        int barCode = 0;
        for (int i = 0; i < plot.getSubplots().size(); i++) { // loop over subplots
            XYPlot xyPlot = (XYPlot)plot.getSubplots().get(i); // get requested subplot
            ValueAxis valueAxis = xyPlot.getRangeAxis(); // get value axis of requested subplot
            Rectangle2D rawDataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(i).getDataArea(); // get raw data area of requested subplot
            Rectangle2D zoomedDataArea = scale(rawDataArea); // rawDataArea is scaled by zoom factors
            double translatedLowerBound = valueAxis.valueToJava2D(valueAxis.getRange().getLowerBound(), zoomedDataArea, RectangleEdge.LEFT);
            if (point.getY() > translatedLowerBound + 1 && point.getY() < translatedLowerBound + 4) {
                barCode = QUALITY_BAR;
            }
            if (point.getY() > translatedLowerBound + 4 && point.getY() < translatedLowerBound + 8) {
                barCode = ORIGIN_BAR;
            }
            if (point.getY() > translatedLowerBound + 7 && point.getY() < translatedLowerBound + 12) {
                barCode = COMMENT_BAR;
            }
        }
        return barCode;
    }

    /**
     * Searches every series of the model behind the subplot's first left array. Within 10 pixels
     * it names the series with its x and y values, where coverage plots call x the chainage.
     * Otherwise it shows only the x value under the mouse, and null is returned outside subplots
     * or when the subplot has no left arrays.
     */
    private String getNonScalarPlotToolTip(Point2D point) {
        Point2D unscaledZoomPoint = unscale(point); // only compute once
        int subplotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(unscaledZoomPoint);
        if (subplotIndex == -1) {
            return null;
        }

        XYPlot xyPlot = (XYPlot)plot.getSubplots().get(subplotIndex); // get requested subplot
        Object plotKey = plotKeys[subplotIndex]; // get plot key for requested subplot

        TimeSeriesArrays timeSeriesArrays;
        timeSeriesArrays = getTimeSeriesArrays(plotKey, true);
        if (timeSeriesArrays.size() < 1)
            return null;

        Rectangle2D rawDataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(subplotIndex).getDataArea(); // get raw data area of requested subplot
        Rectangle2D zoomedDataArea = scale(rawDataArea); // rawDataArea is scaled by zoom factors
        double minDistance = Double.MAX_VALUE; // set search to infinity
        double minDistanceX = Double.MAX_VALUE; // set search to infinity
        // Placeholders only; they are read only after a point within 10 pixels has set them.
        double closestX = Double.MIN_VALUE; // no closest x found yet
        double closestY = Double.MIN_VALUE; // no closest y found yet

        ValueAxis valueAxis = xyPlot.getRangeAxis(); // get value axis of requested subplot
        TimeSeriesChartBeanModel model = getModel(timeSeriesArrays.get(0));
        int series = -1;
        for (int i = 0, n = model.getSeriesCount(); i < n; i++) { // loop over series of the model
            for (int j = 0, m = model.getItemCount(i); j < m; j++) { // loop over series items
                double xValue = model.getXValue(i,j);  // get current xValue

                if (xAxis.getRange().contains(xValue)) {
                    double x = xAxis.valueToJava2D(xValue, zoomedDataArea);
                    double distanceX = Math.abs(point.getX() - x);
                    if (distanceX < minDistanceX) {
                        minDistanceX = distanceX;
                    }

                    double yValue = model.getYValue(i,j); // get current value
                    if (Double.isNaN(yValue)) // skip undefined values
                        continue;
                    double y = valueAxis.valueToJava2D(yValue, zoomedDataArea, RectangleEdge.LEFT);

                    double distance = point.distance(x, y); // compute distance of windows coordinates of current data item to window coordinates of cursor
                    if (distance < minDistance) { // if distance is smaller than previous distances
                        minDistance = distance;
                        series = i;
                        closestX = xValue;
                        closestY = yValue;
                    }

                }
            }
        }

        if (minDistance > 10) {// pixels
            double xValue = xAxis.java2DToValue(point.getX(), zoomedDataArea);
            return NumberFormat.getInstance(languageLocale).format(xValue);
        }
        NumberFormat fmt = NumberFormat.getInstance(languageLocale);
        if (currentTimeSeriesType ==  TimeSeriesArray.Type.COVERAGE)
        	return model.getSeriesKey(series)+": chainage = "+fmt.format(closestX)+"  value = "+fmt.format(closestY);
        else
        	return model.getSeriesKey(series)+": x = "+fmt.format(closestX)+"  y = "+fmt.format(closestY);
    }


    /**
     * Unlike getDatum, returns the raw location Z without display unit conversion.
     */
    private static float getLocalDatum(Object key) {
        if (key instanceof FewsTimeSeriesHeader) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)key;
            boolean hasDatum = header.getTimeSeriesSet().getParameter().getGroup().hasDatum();
            if (hasDatum) {
                return (float)header.getLocation().getGeoPoint().getZ(); // TODO: FloatPoint Z would be nice
            }
        }
        return 0;
    }

    private Point2D unscale(Point2D point) {
        // Converts panel coordinates to the chart's drawing coordinates: remove the insets, then
        // divide by the scale. Example: scale 2, no insets, x 200 becomes 100.
        double x = (point.getX() - getInsets().left) / chartPanel.getScaleX();
        double y = (point.getY() - getInsets().top) / chartPanel.getScaleY();
        return new Point2D.Double(x,y);
    }

    private Rectangle2D scale(Rectangle2D dataArea) {
        // Inverse of unscale: multiply by the scale, then add the insets, turning a recorded data
        // area into panel pixels.
        Insets insets = getInsets();
        double x = dataArea.getX() * chartPanel.getScaleX() + insets.left;
        double y = dataArea.getY() * chartPanel.getScaleY() + insets.top;
        double w = dataArea.getWidth() * chartPanel.getScaleX();
        double h = dataArea.getHeight() * chartPanel.getScaleY();
        return new Rectangle2D.Double(x, y, w, h);
    }

    private String getToolTip(TimeSeriesArray timeSeriesFloatArray, long time, boolean localDatum, float value, Parameter rightAxisParameter) {
        // Extends the normal tooltip with the left unit, the rating-curve value and the right
        // unit. The left unit is found by the array's parameter id in the default region
        // configuration, so that parameter must be configured.
        String toolTip = getToolTip(timeSeriesFloatArray, time, localDatum);
        Parameter leftAxisParameter = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().
                getParameters().get(timeSeriesFloatArray.getHeader().getParameterId());
        return  toolTip + ' ' +
                leftAxisParameter.getGroup().getDisplayUnit() + ", " +
                NumberFormat.getInstance(languageLocale).format(value) + ' ' +
                rightAxisParameter.getGroup().getDisplayUnit();
    }

    private static float calculatePercentile(TimeSeriesArray array, int index) {
        // Position of the sample time within the array's period, in percent. Example: period 0 to
        // 1000 with t 250 gives 25. Returns -1 for times outside the period or an empty period.
        long t = array.getTime(index);
        Period period = array.getPeriod();
        if (t >= period.getStartTime() && t <= period.getEndTime() && period.getDuration() > 0)
            return (float)((100.0 * (t - period.getStartTime())) / (period.getEndTime() - period.getStartTime()));
        return -1.0f;
    }

    private String getToolTip(TimeSeriesArray timeSeriesFloatArray, long time, boolean localDatum) {
        // Returns null when the time is not a sample time of the array or its value is NaN.
        int i = timeSeriesFloatArray.indexOfTime(time);
        if (i == -1)    /// check if closest time is actually in array
            return null;
        String caption = listeners.fireGetSeriesCaption(timeSeriesFloatArray);
        String timeText = dateFormat.format(new Date(time));
        timeText = timeText.replace('\n', ' ');

        float value = timeSeriesFloatArray.getValue(i);
        if (Float.isNaN(value))
            return null;
        // With global datum the elevation is added, matching what is drawn.
        if (!localDatum)
            value += getLocalDatum(timeSeriesFloatArray.getHeader());
        String valueText = NumberFormat.getInstance(languageLocale).format(value);
        // Statistic series in duration plots also show the percentile; -1 from calculatePercentile
        // means none.
        if (durationPlot && timeSeriesFloatArray.getHeader() instanceof FewsStatisticHeader){
            float percentile = calculatePercentile(timeSeriesFloatArray, i);
            if (percentile > -1.0f) {
                String percentileText = NumberFormat.getInstance(languageLocale).format(percentile);
                valueText += " (" + percentileText + " %)";
            }
        }
        String tooltipText = caption + ":" + "date = " + timeText + ", " + "value = " + valueText;
        String comment = timeSeriesFloatArray.getComment(i);
        // A comment goes above the value text, with each ';' becoming a line break, all turned
        // into multi-line HTML.
        if (comment!=null) {
            comment = comment.replaceAll(";","\n");
            tooltipText = HtmlUtils.getMultiLineHtmlText(comment+'\n'+tooltipText);
        }
        return tooltipText;
    }

    private String getToolTip(Object timeMarkerKey, long time) {
        // Caption from the listeners, followed by the marker time on one line.
        String caption = listeners.fireGetDomainMarkerToolTip(timeMarkerKey);
        String timeText = dateFormat.format(new Date(time));
        timeText = timeText.replace('\n', ' ');
        return caption + ": " + timeText;
    }

    public boolean isVerticalLegend() {
        return verticalLegend;
    }

    public void setVerticalLegend(boolean verticalLegend) {
        // Read only when rebuild creates the legends.
        this.verticalLegend = verticalLegend;
    }

    public boolean isLegendVisible() {
        return legendVisible;
    }

    /**
     * defaults to TRUE
     *
     * @param legendVisible
     */
    public void setLegendVisible(boolean legendVisible) {
        // Read by rebuild; hiding legends also hides the bottom text title.
        this.legendVisible = legendVisible;
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    public int getMaxLowerThresholdsIncluded() {
        return maxLowerThresholdsIncluded;
    }

    /**
     * sets the maximum number of thresholds that should be included in the lower value axis in all subplots.
     * default is 1.
     *
     * @param maxLowerThresholdsIncluded
     */
    public void setMaxLowerThresholdsIncluded(int maxLowerThresholdsIncluded) {
        // Copied into each subplot at its creation, so it takes effect at the next rebuild.
        this.maxLowerThresholdsIncluded = maxLowerThresholdsIncluded;
    }

    public int getMaxUpperThresholdsIncluded() {
        return maxUpperThresholdsIncluded;
    }

    /**
     * sets the maximum number of thresholds that should be included in the upper value axis in all subplots.
     * default is 1.
     *
     * @param maxUpperThresholdsIncluded
     */
    public void setMaxUpperThresholdsIncluded(int maxUpperThresholdsIncluded) {
        // Copied into each subplot at its creation, so it takes effect at the next rebuild.
        this.maxUpperThresholdsIncluded = maxUpperThresholdsIncluded;
    }

    public void draw(Graphics2D g2, Rectangle2D area) {
        // Draws the chart into any graphics target without the panel, for example for printing.
        chart.draw(g2, area);
    }

    public BufferedImage createBufferedImage(int width, int height) {
        // Renders the chart itself, independent of the panel size.
        return chart.createBufferedImage(width, height);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRangeValueMarkers(Marker[] rangeValueMarkers) {
        // Added to every subplot by createSubPlot, so it takes effect at the next rebuild.
        this.rangeValueMarkers = rangeValueMarkers;
    }

    public void setTitleFont(Font font) {
        // A null font falls back to JFreeChart's default; the title is rebuilt with it at the next
        // rebuild.
        titleFont = font == null ? JFreeChart.DEFAULT_TITLE_FONT : font;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }


    public boolean isIncludeUnreliableValuesInAutoRange() {
        return includeUnreliableValuesInAutoRange;
    }

    /**
     * default = true
     *
     * @param includeUnreliableValuesInAutoRange
     */
    public void setIncludeUnreliableValuesInAutoRange(boolean includeUnreliableValuesInAutoRange) {
        // Also updates the models that already exist; a shared model may be updated more than
        // once, with the same value.
        this.includeUnreliableValuesInAutoRange = includeUnreliableValuesInAutoRange;
        if (chartModelsPerArray == null)
            return;
        for (Iterator iterator = chartModelsPerArray.values().iterator(); iterator.hasNext();) {
            TimeSeriesChartBeanModel model = (TimeSeriesChartBeanModel)iterator.next();
            model.setIncludeUnreliableValuesInRange(includeUnreliableValuesInAutoRange);
        }
    }

    public boolean isIncludeDataLabels() {
        return includeDataLabels;
    }

    /**
     * If TRUE, then a small bar with the flag quality is included in the chart.
     * default = FALSE;
     *
     * @param includeDataLabels
     */
    public void setIncludeDataLabels(boolean includeDataLabels) {
        // Moving the tick labels down by 5 pixels makes room for the flag bar, and the early
        // return keeps the shift from being applied twice. Renderers pick up the flag bar at the
        // next rebuild.
        if (this.includeDataLabels == includeDataLabels)
            return;
        ValueAxis axis = xAxis.getAxis();
        RectangleInsets insets = axis.getTickLabelInsets();
        RectangleInsets newInsets;
        if (includeDataLabels)
            newInsets = new RectangleInsets(insets.getTop() + 5, insets.getLeft(), insets.getBottom(), insets.getRight());
        else
            newInsets = new RectangleInsets(insets.getTop() - 5, insets.getLeft(), insets.getBottom(), insets.getRight());
        axis.setTickLabelInsets(newInsets);
        this.includeDataLabels = includeDataLabels;
    }

    public void addPopupMenuItems(JMenuItem[] menuItems, boolean newSeparator) {
        // The newSeparator argument has no effect.
        chartPanel.addPopupMenuItems(menuItems); // newSeparator is not used
    }

    /**
     * Same newline treatment as the constructor; the axis gets the new format at once, and
     * tooltips and titles use it from then on.
     */
    public void setDateFormat(DateFormat dateFormat) {
        if (dateFormat == null) {
            throw new IllegalArgumentException("dateFormat == null");
        }
        if (dateFormat instanceof SimpleDateFormat) {
            this.dateFormat = (DateFormat)dateFormat.clone();
            String s = ((SimpleDateFormat)this.dateFormat).toPattern();
            s = s.replace(' ', '\n');
            ((SimpleDateFormat)this.dateFormat).applyPattern(s);
        } else {
            this.dateFormat = dateFormat;
        }
        xAxis.setDateFormatOverride(this.dateFormat);
    }

    public void removeTimeMarker(Object timeMarkerKey) {
        // Removes plain keys only; per-plot markers are keyed by the private MarkerPlotKey, which
        // callers cannot build.
        timeMarkerTimes.remove(timeMarkerKey);
    }

    /**
     * Add special joint-less time markers to the chart.
     *
     * @param timeMarkerKey used to reference to configuration data, eg line style
     * @param time          in milli seconds, no effect when Long.MIN_VALUE
     * @throws IllegalArgumentException if timeMarkerKey == null.
     * @see nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartListeners
     */
    public void putTimeMarker(Object timeMarkerKey, long time) {
        if (timeMarkerKey == null) {
            throw new IllegalArgumentException("timeMarkerKey == null");
        }
        // Any earlier times under the same key are replaced.
        timeMarkerTimes.put(timeMarkerKey, new long[]{time});
    }

    public void putTimeMarker(Object key, long[] times) {
        // Keeps the caller's array without copying, so later changes to it are seen at the next
        // rebuild.
        if (key == null) {
            throw new IllegalArgumentException("key == null");
        }
        if (times == null) {
            throw new IllegalArgumentException("times == null");
        }
        timeMarkerTimes.put(key, times);
    }

    public void putTimeMarker(Object timeMarkerKey, Object plotKey, long time) {
        if (timeMarkerKey == null) {
            throw new IllegalArgumentException("timeMarkerKey == null");
        }
        if (plotKey == null) {
            throw new IllegalArgumentException("plotKey == null");
        }
        // Limits this marker to the subplot whose plot key equals plotKey.
        timeMarkerTimes.put(new MarkerPlotKey(timeMarkerKey, plotKey), new long[]{time});
    }

    public void putTimeMarker(Object timeMarkerKey, Object plotKey, long[] times) {
        // Neither key is checked here; a null part fails once the map calls hashCode.
        timeMarkerTimes.put(new MarkerPlotKey(timeMarkerKey, plotKey), times);
    }

    public long[] getTimeMarkerTimes(Object timeMarkerKey) {
        // Only plain keys can be found; per-plot markers return null.
        return timeMarkerTimes.get(timeMarkerKey);
    }

    public long getTimeMarkerTime(Object timeMarkerKey) {
        // First time of the marker, or Long.MIN_VALUE when the key is unknown or has no times; the
        // models use this for "systemTime".
        long[] times = getTimeMarkerTimes(timeMarkerKey);
        if (times == null) return Long.MIN_VALUE;
        if (times.length == 0) return Long.MIN_VALUE;
        return times[0];
    }

    /**
     * @return cursor time of this chart, which is visible in the scalar chart
     */
    public long getCursorTime() {
        // Long.MIN_VALUE until a cursor time is set.
        return cursorTime;
    }

    /**
     * Set the time of the cursor of this chart, which is visible in the scalar chart.
     * No effect when Long.MIN_VALUE
     *
     * @param cursorTime
     */
    public void setCursorTime(long cursorTime) {
        // Long.MIN_VALUE and the current time are ignored; other times move every subplot's cursor
        // marker and its fixed ticks at once.
        if (cursorTime == Long.MIN_VALUE || this.cursorTime == cursorTime)
            return;
        this.cursorTime = cursorTime;
        updateCursorMarkers();
    }

    public NumberFormat getDurationCurveXAxisFormat() {
        return durationCurveXAxisFormat;
    }

    public void setDurationCurveXAxisFormat(NumberFormat durationCurveXAxisFormat) {
        // Read by initXAxis, so it applies from the next init.
        this.durationCurveXAxisFormat = durationCurveXAxisFormat;
    }

    public void setPlotBackgroundColor(Color plotBackgroundColor) {
        // Read by createSubPlot, so it applies from the next rebuild.
        this.plotBackgroundColor = plotBackgroundColor;
    }
    public void setPlotBackgroundImage(Image plotBackgroundImage) {
        // An image makes the subplot background opaque at the next rebuild.
        this.plotBackgroundImage = plotBackgroundImage;
    }

    public void setPlotForegroundImage(Image plotForegroundImage) {
        this.plotForegroundImage = plotForegroundImage;
    }

    /**
     * Zooms based on the time of the cursor.
     *
     * @param zoomIn
     */
    public void zoom(boolean zoomIn) {
        // Zooms around the cursor time at the top of the data area; a cursor left of the data
        // area, including Long.MIN_VALUE, is clamped to the left edge.
        double x = Math.max(chartPanel.getScreenDataArea().getMinX(), xAxis.valueToJava2D(cursorTime, chartPanel.getScreenDataArea()));
        double y = chartPanel.getScreenDataArea().getMinY();
        chartPanel.zoom(new Point2D.Double(x, y), zoomIn);
    }

    /**
     * Sets selected threshold groups that will be used to filter the set of high and low thresholds.
     *
     * @param selectedThresholdGroups
     */
    public void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
        // Applied when threshold markers are built at the next rebuild.
        this.selectedThresholdGroups = selectedThresholdGroups;
    }

    public void unzoom() {
        // Returns the x axis to its automatic range; the vertical axes are not touched.
        xAxis.autoAdjustRange();
    }


	/**
	 * Assigned once in the constructor and used for every number format, so all numbers follow one
	 * locale.
	 */
	private final Locale languageLocale;
	/**
	 * Legend items of the current selection, applied again to new legends by createBottomLegend
	 * and createRightLegends.
	 */
	private LegendItem[] selectedLegendItems = null;
    /**
     * Current selection; createRenderer draws its arrays thicker and each left mouse release fires
     * one event per selected array.
     */
    private TimeSeriesArrays selectedSeries = null;

}
