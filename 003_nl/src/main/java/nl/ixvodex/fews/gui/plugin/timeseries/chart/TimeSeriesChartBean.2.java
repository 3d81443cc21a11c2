/*
 * Swing panel that builds and shows a time series chart made of several stacked subplots that
 * share one domain axis. init splits the input into marker series and plotted series and records
 * the range axes and backgrounds of the previous subplots. It then derives the plot keys and
 * whether any paint scale is configured, creates the domain axis with initXAxis and calls rebuild.
 * The domain axis is a date, logarithmic, duration or plain number axis, depending on the flags
 * set before init. addLegendsAndTitles attaches the bottom legends, the subplot legends, the
 * bottom text table and the main title to the chart. init uses chartPanel and initXAxis uses plot,
 * so both must be set before the first init call.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Font;
import java.awt.Paint;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.ClassBreakLegendItemSource;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.DateAxisPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.LogarithmicAxisPlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.TableTitle;
import nl.ixvodex.libx.jfreechart.TimeStepTick;
import nl.ixvodex.libx.jfreechart.TimeStepsDateAxis;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.GrayPaintScale;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.title.PaintScaleLegend;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer {

    private boolean logarithmicDomainAxis = false;
    /**
     * Stays true until init gets a non-empty input; it is then true when the input contains
     * scalars or any plot key has a paint scale.
     */
    private boolean scalarPlot = true;
    private boolean durationPlot = false;
    private boolean showThresholdColorsInBackground = false;
    /**
     * Recomputed on every init; when true the domain axis is always a date axis and only series
     * with the first unit are kept.
     */
    private boolean hasPaintScale = false;
    private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
    private boolean horizontalValueAxis = false;
    private NumberFormat durationCurveXAxisFormat;

    /**
     * Fixed pattern in GMT with US symbols; it formats the period in the duration title and
     * overrides the date axis labels.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private boolean ratingCurveLogarithmicAxis = false;
    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * Read by createPaintScaleLegend, which needs a non-empty entry for the plot key it is given.
     */
    private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
    /**
     * Holds one key per subplot; the store methods pair keys and subPlots by index.
     */
    private Object[] plotKeys = null;
    private ChartPanelPlus chartPanel = null;
    private TimeSeriesArrays markerTimeSeriesArrays = null;
    private Map colors = new HashMap();
    private boolean useColorScheme = true;
    private boolean datumLocal = true;
    /**
     * Compared with datumLocal in storeOldAxesRanges to tell whether saved axis ranges still
     * apply.
     */
    private boolean lastRebuildDatumLocal = true;
    private LegendTitlePlus.LegendLocation legendLocation = LegendTitlePlus.LegendLocation.HORIZONTAL;
    private String title = null;
    private String bottomTitle = null;
    private Object plotId = null;
    /**
     * First half of the key for saved axis ranges; init updates it only after storing, so ranges
     * are filed under the plot id of the chart being replaced.
     */
    private Object currentPlotId = null;
    private String xAxisLabel = null;
    private int xAxisPrecision = 1;
    private boolean legendVisible = true;
    private XYPlotPlus[] subPlots = null;
    private CombinedDomainXYPlotPlus plot;
    private Title[] rightLegends = null;
    private Title[] bottomLegends = null;
    private TableTitle bottomTextTitle = null;
    private ValueAxis xAxis;
    private final ChartOptions chartOptions;
    private JFreeChartPlus chart;
    // old ranges of the axes whose auto range is disabled
    Map<Object, Range> oldLeftAxesRanges = new HashMap<Object, Range>();
    /**
     * Same key scheme as the left map, for axes on any edge other than LEFT.
     */
    Map<Object, Range> oldRightAxesRanges = new HashMap<Object, Range>();
    /**
     * Keyed by plot key alone, unlike the axis range maps, and filled only while threshold colors
     * are shown in the background.
     */
    Map<Object, Paint> oldPlotBackgroundColors = new HashMap<>();
    private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;
    private boolean centerXAxisLabelsBetweenTicks = false;

    private DateTickUnit dateMinorTickUnit = null;
    private DateTickUnit dateTickUnit = null;
    private TimeStep tickTimeStep = null;
    /**
     * When set, it takes precedence over tickTimeStep and every other date tick setting in
     * createDateAxis.
     */
    private TimeStepTick[] timeStepTicks = null;
    private TimeZone timeZone = TimeZone.getDefault();
    // fonts scaled according to the system default
    private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
    private Font xAxisTickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
    private Font bottomTitleFont = SwingUtils.getScaledFont(12.0F);
    private Font legendFont = null;

    private Font titleFont = SwingUtils.getScaledFont(18.0F);

    // selected time series
    private TimeSeriesArrays selectedSeries = null;
    /**
     * Starts empty rather than null and is handed to every bottom legend built by
     * setupBottomLegendDetails.
     */
    private LegendItem[] selectedLegendItems = new LegendItem[0];
    private LegendItem[] checkedLegendItems = null;

    private final Locale languageLocale;

    /**
     * Same as the three-argument init with no selected series and no marker map.
     */
    public void init(TimeSeriesArrays timeSeriesArrays) {
        init(timeSeriesArrays, null, null);
    }

    public void init(TimeSeriesArrays timeSeriesArrays, Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap) {
        init(timeSeriesArrays, null, markerHeadersMap);
    }

    /**
     * Re-initialises the chart from a new set of series and rebuilds it.
     */
    public void init(TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays selectedSeries, Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap) {

        // Assigned before the argument checks, so even a call that throws replaces the previous
        // selection.
        this.selectedSeries = selectedSeries;

        if (timeSeriesArrays == null)
            throw new NullPointerException("argument timeSeriesArrays");
        // Float arrays and coverage arrays need different domain axes and plots, so a mix is
        // rejected.
        if (timeSeriesArrays.containsScalarsAndCoverages())
            throw new IllegalArgumentException("argument timeSeriesArrays should contain only float arrays "
                    + "or only coverages arrays, not both !");
        // cleanup properties as time series can be replaced
        chartPanel.cleanUpProperties(timeSeriesArrays);

        this.markerHeadersMap = markerHeadersMap;
        // Fresh empty collections with the caller's header class; the caller's collection is only
        // read and split between the two.
        this.timeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);
        this.markerTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);
        
        // Each array ends up in exactly one of the two collections, depending on whether
        // TSDChartOptions treats it as a marker.
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (TSDChartOptions.isMarkerTimeSeriesArray(timeSeriesArray, markerHeadersMap, chartOptions))
                this.markerTimeSeriesArrays.add(timeSeriesArray);
            else
                this.timeSeriesArrays.add(timeSeriesArray);
        }

        // Runs before plotKeys and currentPlotId are replaced, so it captures the subplots of the
        // chart currently shown.
        storeOldAxesRanges();
        storeOldPlotBackgroundColors();
        this.currentPlotId = plotId;

        // Uses the parameter, which still includes the marker arrays, not the filtered field.
        this.plotKeys = TSDChartOptions.getPlotKeys(timeSeriesArrays, markerHeadersMap, chartOptions);
        hasPaintScale = false;
        for (Object plotKey : plotKeys) {
            if (this.chartOptions.getPaintScale(plotKey) != null)
                this.hasPaintScale = true;
        }

        // With an empty input the previous scalarPlot and series type stay in effect.
        if (!timeSeriesArrays.isEmpty()) {
            this.scalarPlot = timeSeriesArrays.containsScalars() || hasPaintScale;
            this.currentTimeSeriesType = timeSeriesArrays.get(0).getType();
        }

        // there is only one color bar regardless how many axes
        // so if there is more than one axis, all axes need to be of the same unit
        if (hasPaintScale) {
            // For example, series in two different units leave only those with the unit of the
            // first series. The plot keys are then recomputed from that filtered set.
            this.timeSeriesArrays = TimeSeriesUtils.keepFirstUnit(this.timeSeriesArrays);
            this.plotKeys = TSDChartOptions.getPlotKeys(this.timeSeriesArrays, markerHeadersMap, chartOptions);
        }

        initXAxis();
        // Colors are reset on every init, sized to the full input including markers.
        this.colors = new HashMap(timeSeriesArrays.size());
        // Called last, after the new domain axis exists, because rebuild works from the fields set
        // above.
        rebuild();
    }

    /**
     * Saves the range of every range axis that is not auto-ranging, keyed by the previous plot id
     * and plot key, so a rebuild can keep a zoom the user set.
     */
    private void storeOldAxesRanges() {
        // When datumLocal changed since the last rebuild, all saved ranges are dropped rather than
        // reapplied.
        if (this.datumLocal != lastRebuildDatumLocal) {
            this.oldLeftAxesRanges.clear();
            this.oldRightAxesRanges.clear();
            return;
        }
        Object[] localPlotKeys = plotKeys;
        XYPlotPlus[] localSubPlots = subPlots;

        // Nothing is recorded unless previous keys and subplots both exist and match one to one.
        // For example, three keys against two subplots record nothing, and earlier entries stay as
        // they were.
        if (localPlotKeys == null) {
            return;
        }
        if (localSubPlots == null) {
            return;
        }
        if (localPlotKeys.length != localSubPlots.length) {
            return;
        }
        for (int i = 0; i < localSubPlots.length; i++) {
            CompoundKey compoundKey = new CompoundKey(this.currentPlotId, localPlotKeys[i]);
            XYPlot currentPlot = localSubPlots[i];
            int rangeAxisCount = currentPlot.getRangeAxisCount();
            for (int rangeAxisIndex = 0; rangeAxisIndex < rangeAxisCount; rangeAxisIndex++) {
                // Only the LEFT edge counts as left; axes on any other edge go into the right map.
                boolean left = currentPlot.getRangeAxisEdge(rangeAxisIndex) == RectangleEdge.LEFT;
                Map oldAxisRanges = left ? this.oldLeftAxesRanges : this.oldRightAxesRanges;
                ValueAxis valueAxis = currentPlot.getRangeAxis(rangeAxisIndex);
                if (valueAxis == null) {
                    continue;
                }
                // An axis back on auto range loses its saved entry, so a reset zoom is not
                // restored on the next rebuild.
                if (valueAxis.isAutoRange()) {
                    oldAxisRanges.remove(compoundKey);
                } else {
                    oldAxisRanges.put(compoundKey, valueAxis.getRange());
                }
            }
        }
    }

    /**
     * Records each previous subplot's background paint under its plot key, with the same
     * one-to-one precondition as storeOldAxesRanges; entries are overwritten but never removed
     * here.
     */
    private void storeOldPlotBackgroundColors() {
        if (!this.showThresholdColorsInBackground) {
            return;
        }
        Object[] localPlotKeys = plotKeys;
        XYPlotPlus[] localSubPlots = subPlots;
        if (localPlotKeys == null)
            return;
        if (localSubPlots == null)
            return;
        if (localPlotKeys.length != localSubPlots.length)
            return;
        for (int i = 0; i < localSubPlots.length; i++) {
            Object localPlotKey = localPlotKeys[i];
            XYPlot currentPlot = localSubPlots[i];
            oldPlotBackgroundColors.put(localPlotKey, currentPlot.getBackgroundPaint());
        }
    }

    /**
     * Chooses the domain axis and installs it on the combined plot. Paint scale plots, and scalar
     * plots that are not duration plots, get a date axis. Otherwise a logarithmic axis is used for
     * rating curves or scalar maps with ratingCurveLogarithmicAxis, or whenever
     * logarithmicDomainAxis is set. The remaining cases get the duration axis or a plain number
     * axis.
     */
    private void initXAxis() {
        long stepMillis = 0;
        boolean isRatingCurveOrScalarMap = false;
        if (timeSeriesArrays != null) {
            isRatingCurveOrScalarMap = timeSeriesArrays.getCommonType() == TimeSeriesArray.Type.RATING_CURVE || timeSeriesArrays.getCommonType() == TimeSeriesArray.Type.SCALAR_MAP;
            TimeStep timeStep = timeSeriesArrays.getCommonTimeStep();
            // Only an equidistant time step gives a step length; anything else leaves stepMillis
            // at 0.
            if (timeStep instanceof SimpleEquidistantTimeStep)
                stepMillis = timeStep.getStepMillis();
        }
        if ((scalarPlot && !durationPlot) || hasPaintScale)
            xAxis = createDateAxis(dateFormat, stepMillis);
        else {
            if ((isRatingCurveOrScalarMap && ratingCurveLogarithmicAxis) || logarithmicDomainAxis)
                xAxis = createLogarithmicAxis();
            else {
                if (durationPlot)
                    xAxis = createDurationPlotNumberAxis();
                else
                    xAxis = createDomainNumberAxis();
            }
        }

        xAxis.setAutoRange(true);
        xAxis.setVerticalTickLabels(false);
        // Zero margins make the data run to both ends of the axis.
        xAxis.setUpperMargin(0);
        xAxis.setLowerMargin(0);

        xAxis.setAutoRange(true);
        xAxis.setTickLabelPaint(PredefinedColor.PLOT_TICK_LABEL.getColor(useColorScheme));
        xAxis.setTickMarkPaint(PredefinedColor.PLOT_TICK_MARK.getColor(useColorScheme));
        xAxis.setLabelPaint(PredefinedColor.PLOT_AXIS_LABEL.getColor(useColorScheme));

        xAxis.setLabelFont(axisTitleFont);
        xAxis.setTickLabelFont(xAxisTickLabelFont);

        // Every call creates a new axis, so the listener is registered on that new instance.
        xAxis.addChangeListener(this::timeAxisChangeListener);
        plot.setDomainAxis(xAxis);
    }

    /**
     * Builds the date axis from the first available setting: explicit tick list, then tick time
     * step, then the series step with optional tick units.
     */
    private ValueAxis createDateAxis(DateFormat dateFormat, long stepMillis) {
        DateAxisPlus dateAxis;
        if (timeStepTicks != null) {
            dateAxis = new TimeStepsDateAxis(timeStepTicks, timeZone);
            dateAxis.setTickMarkPosition(DateTickMarkPosition.START);
            // Returns early, so the date format override and label centering below are not applied
            // to a tick list axis.
            return dateAxis;
        } else if (tickTimeStep != null) {
            dateAxis = new DateAxisPlus(tickTimeStep, timeZone);
            long tickStepMillis = tickTimeStep.getStepMillis();
            TimeUnit tickTimeUnit = TimeUnit.getLargestUnit(tickStepMillis, TimeUnit.MINUTE);
            // A week unit becomes a day unit: a 7-day step gives 604800000 / 86400000 = 7 day
            // ticks. The integer division drops any remainder.
            if (tickTimeUnit == TimeUnit.WEEK) tickTimeUnit = TimeUnit.DAY;
            dateAxis.setTickUnit(new DateTickUnit(convertTimeUnitToDateTickUnit(tickTimeUnit), (int) (tickStepMillis / tickTimeUnit.getMillis())));
        } else {
            dateAxis = new DateAxisPlus(stepMillis, timeZone);
            if (dateTickUnit != null) dateAxis.setTickUnit(dateTickUnit);
            if (dateMinorTickUnit != null) dateAxis.setMinorTickUnit(dateMinorTickUnit);
        }
        dateAxis.setTickMarkPosition(DateTickMarkPosition.START);
        dateAxis.setDateFormatOverride(dateFormat);
        dateAxis.setCenterLabelsBetweenTicks(centerXAxisLabelsBetweenTicks);
        return dateAxis;
    }

    /**
     * Uses durationCurveXAxisFormat as given and does not force zero into the auto range.
     */
    private ValueAxis createDurationPlotNumberAxis() {
        NumberAxis axis = new UnzoomableNumberAxis();
        axis.setNumberFormatOverride(durationCurveXAxisFormat);
        axis.setAutoRangeIncludesZero(false);
        return axis;
    }

    private static ValueAxis createDomainNumberAxis() {
        NumberAxis axis = new NumberAxisPlus();
        axis.setAutoRangeIncludesZero(false);
        return axis;
    }

    /**
     * Strict values are off and zero is not forced into the range.
     */
    private static ValueAxis createLogarithmicAxis() {
        LogarithmicAxisPlus axis = new LogarithmicAxisPlus("X");
        axis.setAutoRangeIncludesZero(false);
        axis.setStrictValuesFlag(false);
        return axis;
    }

    /**
     * Attaches the legends and titles built for the current chart and sets the main title.
     */
    private void addLegendsAndTitles() {
        if (bottomLegends != null) {
            for (int i = 0; i < bottomLegends.length; i++)
                chart.addSubtitle(bottomLegends[i]);
        }
        if (rightLegends != null) {
            chart.setSubPlotTitles(Arrays.asList(rightLegends), legendLocation == LegendTitlePlus.LegendLocation.VERTICAL_IN);
        }
        if (bottomTextTitle != null) {
            chart.addSubtitle(bottomTextTitle);
        }
        // The domain axis label and number format are set only for charts without a paint scale.
        if (xAxis != null && !hasPaintScale) {
            xAxis.setLabel(xAxisLabel);
            // Duration plots keep the format from createDurationPlotNumberAxis. For the others,
            // xAxisPrecision 1 shows 2.5 as "2.5", or "2,5" in a locale with a comma decimal
            // separator.
            if (!durationPlot) { // sets number format override (x axis)
                NumberFormat format = NumberFormat.getInstance(languageLocale);
                format.setMinimumFractionDigits(xAxisPrecision);
                format.setMaximumFractionDigits(xAxisPrecision);
                // Date axes are left alone because the cast only applies to the two number axis
                // types.
                if (xAxis instanceof NumberAxisPlus || xAxis instanceof LogarithmicAxisPlus)
                    ((NumberAxis) xAxis).setNumberFormatOverride(format);
            }
        }
        String titleText = title;
        if (durationPlot) {
            // The zoomed period is appended after a comma. A null or empty title yields only the
            // period text, which starts with a space.
            titleText = (titleText == null || titleText.isEmpty() ? "" : titleText + ", ") + getPeriodAsString(getZoomedPeriod());
        }
        // A null title is passed through as is instead of building a TextTitle.
        if (titleText == null) {
            chart.setTitle(titleText);
        } else
            chart.setTitle(new TextTitle(titleText, titleFont,
                    PredefinedColor.PLOT_LABEL.getColor(useColorScheme), Title.DEFAULT_POSITION, Title.DEFAULT_HORIZONTAL_ALIGNMENT, Title.DEFAULT_VERTICAL_ALIGNMENT, Title.DEFAULT_PADDING));
    }

    /**
     * Formats a period as start / end with its length. Above 126144000000 ms (1460 days) the
     * length is in years of 365 days, and above 345600000 ms (4 days) it is in days. For example,
     * 10 days prints "10 <day name>", while 3 days stays as 259200000 ms.
     */
    private String getPeriodAsString(Period period) {
        long durationForex = 1;
        String unitName = "ms";
        if (period.getDuration() > 126144000000L) {
            durationForex = 31536000000L;
            unitName = TimeUnit.YEAR.getLocaleName();
        } else if (period.getDuration() > 345600000L) {
            durationForex = 86400000L;
            unitName = TimeUnit.DAY.getLocaleName();
        }
        NumberFormat durationFormat = new DecimalFormat("0.## " + unitName, DecimalFormatSymbols.getInstance(languageLocale));
        // Each formatted date is cut at its first line break, with the rest of that line replaced
        // by a space.
        return " " +
                dateFormat.format(period.getStartDate()).replaceAll("\\n.*", " ") + " / " +
                dateFormat.format(period.getEndDate()).replaceAll("\\n.*", " ") +
                " (" + durationFormat.format(period.getDuration() / (double) durationForex) + ")";
    }

    /**
     * Builds the color bar shown left of a subplot. The caption comes from the left axis key of
     * the first series for that plot key, so that series list must be non-empty.
     */
    private PaintScaleLegend createPaintScaleLegend(Object plotKey) {
        TimeSeriesArrays series = leftArraysPerPlotKey.get(plotKey);
        Object leftAxisKey = chartOptions.getLeftAxisKey(series.get(0));
        String caption;
        if (chartOptions.isColorMapBarsPlot(plotKey)) {
            caption = leftAxisKey instanceof Parameter ? chartOptions.getAxisCaption((Parameter) leftAxisKey) : leftAxisKey.toString();
        } else {
            caption = chartOptions.getAxisCaption(leftAxisKey);
            if (caption == null)
                caption = leftAxisKey.toString();
        }
        NumberAxis scaleAxis = new NumberAxis(caption);
        scaleAxis.setLabelFont(axisTitleFont);

        PaintScale scale = getPaintScale(plotKey, series);
        PaintScaleLegend legend = new PaintScaleLegend(scale, scaleAxis);
        // The bar's axis spans exactly the scale's lower to upper bound.
        scaleAxis.setRange(new Range(scale.getLowerBound(), scale.getUpperBound()));

        legend.setAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        legend.setAxisOffset(0.0);
        legend.setMargin(new RectangleInsets(0, 5, 50, 5));
        legend.setPadding(new RectangleInsets(0, 10, 10, 10));
        legend.setStripWidth(10);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
        legend.setPosition(RectangleEdge.LEFT);
        return legend;
    }

    /**
     * Returns the configured scale for the plot key. Without one it builds a gray scale from the
     * reliable or doubtful data range.
     */
    private PaintScale getPaintScale(Object plotKey, TimeSeriesArrays series) {
        PaintScale scale = this.chartOptions.getPaintScale(plotKey);
        if (scale != null)
            return scale;
        float min = series.getMinReliableOrDoubtful();
        float max = series.getMaxReliableOrDoubtful();
        // When min is not below max, for example a single value or NaN, the scale falls back to 0
        // to 1.
        if (min < max)
            return new GrayPaintScale(min, max);
        return new GrayPaintScale(0.0, 1.0);
    }

    /**
     * Returns null unless the legend is visible and either horizontal or the value axis is
     * horizontal.
     */
    private Title[] createBottomLegends() {
        if (legendLocation != LegendTitlePlus.LegendLocation.HORIZONTAL && !horizontalValueAxis)
            return null;
        if (!legendVisible)
            return null;
        Title[] titles;
        // With several subplots and a horizontal color code plot, each plot key gets its own
        // legend built from its class breaks. All of them are attached to the combined plot.
        if (plotKeys.length > 1 && chartOptions.isHorizontalColorCodePlot(plotKeys[0])) {
            titles = new Title[plotKeys.length];
            for (int i = 0; i < plotKeys.length; i++) {
                LegendTitlePlus legend = setupBottomLegendDetails(plot);
                ClassBreaks classBreaks = chartOptions.getClassBreaks(plotKeys[i]);
                ClassBreakLegendItemSource legendItemSource = new ClassBreakLegendItemSource(classBreaks);
                legend.setSources(new LegendItemSource[]{legendItemSource});
                titles[i] = legend;
            }
        } else {
            titles = new Title[1];
            titles[0] = setupBottomLegendDetails(plot);
        }
        return titles;
    }

    /**
     * Builds one bottom legend with the scheme colors, the legend listener, optional font and the
     * current selection.
     */
    private LegendTitlePlus setupBottomLegendDetails(XYPlot currentPlot) {
        LegendTitlePlus legend = new LegendTitlePlus(currentPlot);
        legend.setLegendLabelColor(PredefinedColor.PLOT_LEGEND_LABEL.getColor(useColorScheme));
        legend.setSelectedLegendLabelColor(PredefinedColor.PLOT_LEGEND_LABEL_SELECTED.getColor(useColorScheme));
        legend.addLegendChangeListener(legendListener);
        legend.setMargin(new RectangleInsets(1, 1, 1, 1));
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        if (legendFont != null)
            legend.setItemFont(legendFont);
        legend.setLegendItemsSelected(selectedLegendItems, checkedLegendItems);
        return legend;
    }

    /**
     * Returns null when there is no bottom title or legends are hidden; the result is added in
     * addLegendsAndTitles.
     */
    private TableTitle createBottomTextTitle() {
        if (this.bottomTitle == null)
            return null;
        if (!legendVisible)
            return null;
        TableTitle title = new TableTitle(this.bottomTitle);
        title.setMargin(new RectangleInsets(1, 1, 1, 1));
        title.setPosition(RectangleEdge.BOTTOM);
        title.setHorizontalAlignment(HorizontalAlignment.LEFT);
        title.setVerticalAlignment(VerticalAlignment.TOP);
        title.setFont(bottomTitleFont);
        return title;
    }
}
