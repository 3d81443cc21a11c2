/*
 * Builds the parts of a time series chart panel: the domain axis, the legends and titles, the
 * colour scales and the per-series colours. The fields hold the chart state: the series shown, the
 * sub plots with their keys, the axis and legend settings and the chosen colours. initXAxis picks
 * an axis type from these flags and sets it on the combined plot. The create methods build bottom,
 * right and text legends, and addLegendsAndTitles attaches whichever legend fields are non-null to
 * the chart. getSeries and getLegendItems translate between legend items and series arrays.
 * createColors fills the colour map per series header.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierTimeSeriesHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesModifierUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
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
import nl.ixvodex.libx.jfreechart.event.LegendChangeEvent;
import nl.ixvodex.libx.jfreechart.event.LegendChangeListener;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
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
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

/**
 * Bean that contains a chart (one or multiple plots) and its legends.
 */
public class TimeSeriesChartBean extends JPanel {

    /** Whether to use the color scheme. */
    private boolean useColorScheme = true;

    /** DateFormat for the x-axis. */
    private DateFormat dateFormat = new SimpleDateFormat();

    /** Number format for the x-axis of the duration curve. */
    private NumberFormat durationCurveXAxisFormat;

    /** Left axis time series per plot key. */
    private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;

    /** Keys of the sub plots. */
    private Object[] plotKeys = null;

    /** Time series as shown in the chart. */
    private TimeSeriesArrays timeSeriesArrays = null;

    /** Colors. */
    private Map colors = new HashMap();

    /** Location for the legend. */
    private LegendTitlePlus.LegendLocation legendLocation = LegendTitlePlus.LegendLocation.HORIZONTAL;

    /** Chart title. */
    private String title = null;

    /** Title shown under the legends. */
    private String bottomTitle = null;

    /** Label of the x-axis. */
    private String xAxisLabel = null;

    /** Number of fraction digits of the x-axis labels. */
    private int xAxisPrecision = 1;

    /** Show/hide legend. */
    private boolean legendVisible = true;

    /** The plots. */
    private XYPlotPlus[] subPlots = null;

    /** The combined domain plot. */
    private CombinedDomainXYPlotPlus plot;

    /** Right legends, one per sub plot. */
    private Title[] rightLegends = null;

    /** Legend. */
    private LegendTitlePlus bottomLegend = null;

    /** Title shown under the legend. */
    private TableTitle bottomTextTitle = null;

    /** The x-axis (domain axis). */
    private ValueAxis xAxis;

    /** General chart options. */
    private final ChartOptions chartOptions;

    /** The chart. */
    private JFreeChartPlus chart;

    /** Is rating curve logarithmic axis. */
    private boolean ratingCurveLogarithmicAxis = false;

    /** Is the plot scalar. */
    private boolean scalarPlot = true;

    /** Positions axis labels between the ticks. */
    private boolean centerXAxisLabelsBetweenTicks = false;

    /** The minor date tick unit. */
    private DateTickUnit dateMinorTickUnit = null;

    /** The date tick unit/interval. */
    private DateTickUnit dateTickUnit = null;

    /** Tick time step. */
    private TimeStep tickTimeStep = null;

    /** Time step ticks. */
    private TimeStepTick[] timeStepTicks = null;

    /** The time zone. */
    private TimeZone timeZone = TimeZone.getDefault();

    /** Axis title (label) font. */
    private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;

    /** The x-axis tick (label) font. */
    private Font xAxisTickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;

    /** The bottom title font. */
    private Font bottomTitleFont = SwingUtils.getScaledFont(new Font("SansSerif", Font.PLAIN, 12));

    /** The legend font. */
    private Font legendFont = null;

    /** Whether this chart is rendering a duration plot. */
    private boolean durationPlot = false;

    /** The chart title font. */
    private Font titleFont = SwingUtils.getScaledFont(JFreeChart.DEFAULT_TITLE_FONT);

    /** Listens to legend changes. */
    private final LegendChangeListener legendListener = new LegendChangeListener() {
        // Only selection changes fire. Old and new values are both null, and a property change
        // with null values is always delivered, so listeners have to read the current selection
        // themselves.
        public void legendChanged(LegendChangeEvent event) {
            if (event.isSelectionChanged())
                firePropertyChange("selectedLegendItems", null, null);
        }
    };

    /** Selected series. */
    private LegendItem[] selectedLegendItems = new LegendItem[0];

    /** Horizontal value axis. */
    private boolean horizontalValueAxis = false;

    /** Minimum width of the right legends. */
    private double rightLegendSpace = 0d;

    /** Has paint scale plot. */
    private boolean hasPaintScale = false;

    /** Locale for value format. */
    private final Locale languageLocale;

    /**
     * Picks the axis type in priority order. A date axis is used for scalar non-duration plots or
     * whenever a paint scale exists. Otherwise a logarithmic axis is used for rating curve or
     * scalar map series when that flag is set. Otherwise a duration number axis or a plain number
     * axis is used. For example, a duration plot with no paint scale skips the date branch even
     * when scalarPlot is true.
     */
    private void initXAxis() {
        boolean ratingCurve = false;
        long tickStepMillis = 0;
        // With no series the defaults stand: not a rating curve, and a step of 0, which
        // createDateAxis treats as non-equidistant.
        if (timeSeriesArrays != null) {
            TimeSeriesArray.Type commonType = timeSeriesArrays.getCommonType();
            ratingCurve = commonType == TimeSeriesArray.Type.RATING_CURVE || commonType == TimeSeriesArray.Type.SCALAR_MAP;
            TimeStep timeStep = timeSeriesArrays.getCommonTimeStep();
            // Only equidistant steps supply a step length. Other time steps keep 0.
            if (timeStep instanceof SimpleEquidistantTimeStep)
                tickStepMillis = timeStep.getStepMillis();
        }
        if ((scalarPlot && !durationPlot) || hasPaintScale)
            xAxis = createDateAxis(dateFormat, tickStepMillis);
        else if (ratingCurve && ratingCurveLogarithmicAxis)
            xAxis = createLogarithmicAxis();
        else
            xAxis = durationPlot ? createDurationPlotNumberAxis() : createDomainNumberAxis();
        // Zero margins let the data run right up to both ends of the axis.
        xAxis.setAutoRange(true);
        xAxis.setVerticalTickLabels(false);
        xAxis.setUpperMargin(0.0);
        xAxis.setLowerMargin(0.0);
        xAxis.setAutoRange(true);
        xAxis.setTickLabelPaint(PredefinedColor.PLOT_TICK_LABEL.getColor(useColorScheme));
        xAxis.setTickMarkPaint(PredefinedColor.PLOT_TICK_MARK.getColor(useColorScheme));
        xAxis.setLabelPaint(PredefinedColor.PLOT_AXIS_LABEL.getColor(useColorScheme));
        xAxis.setLabelFont(axisTitleFont);
        xAxis.setTickLabelFont(xAxisTickLabelFont);
        // The listener is registered on the newly created axis, so each call wires its own axis.
        xAxis.addChangeListener(this::timeAxisChangeListener);

        // Replaces the combined plot's domain axis, so plot must already exist before this runs.
        plot.setDomainAxis(xAxis);
    }

    /**
     * Create the x-axis (domain axis) for the combined domain plot.
     *
     * @param dateFormat      date format used if the x-axis is a time axis
     * @param tickStepMillis  the common time step (in millis) or 0 if it is not equidistant
     * @return    the created axis
     */
    private ValueAxis createDateAxis(final DateFormat dateFormat, long tickStepMillis) {
        // Tick sources are checked in order: explicit time step ticks first, then a configured
        // tick time step, then the series step with optional tick units. The first branch returns
        // at once, so the date format override and label centering below are not applied to it.
        DateAxisPlus valueAxis;
        if (timeStepTicks != null) {
            DateAxisPlus dateAxis = new TimeStepsDateAxis(timeStepTicks, timeZone);
            dateAxis.setTickMarkPosition(DateTickMarkPosition.START);
            return dateAxis;
        }
        if (this.tickTimeStep != null) {
            DateAxisPlus dateAxis = new DateAxisPlus(tickTimeStep, timeZone);
            long tickStepMillis2 = tickTimeStep.getStepMillis();
            // The step is expressed in the unit returned for it. A week result is turned into days
            // so that the tick unit can be given as a day count.
            TimeUnit timeUnit = TimeUnit.getLargestUnit(tickStepMillis2, TimeUnit.MINUTE);
            // Week steps are expressed in days
            if (timeUnit == TimeUnit.WEEK)
                timeUnit = TimeUnit.DAY;
            // Integer division truncates any remainder. For example, a two-week step counted in
            // DAY units gives 1209600000 / 86400000 = 14.
            int unitCount = (int) (tickStepMillis2 / timeUnit.getMillis());
            dateAxis.setTickUnit(new DateTickUnit(convertTimeUnitToDateTickUnit(timeUnit), unitCount));
            valueAxis = dateAxis;
        }
        else {
            // tickStepMillis is 0 here when the series step is not equidistant. The optional major
            // and minor tick units then override the automatic choice.
            DateAxisPlus dateAxis = new DateAxisPlus(tickStepMillis, timeZone);
            if (dateTickUnit != null)
                dateAxis.setTickUnit(dateTickUnit);
            if (dateMinorTickUnit != null)
                dateAxis.setMinorTickUnit(dateMinorTickUnit);
            valueAxis = dateAxis;
        }
        // Tick marks sit at the start of each interval.
        valueAxis.setTickMarkPosition(DateTickMarkPosition.START);
        valueAxis.setDateFormatOverride(dateFormat);
        valueAxis.setCenterLabelsBetweenTicks(centerXAxisLabelsBetweenTicks);
        return valueAxis;
    }

    /**
     * Create a number axis for a duration plot.
     */
    private ValueAxis createDurationPlotNumberAxis() {
        UnzoomableNumberAxis durationAxis = new UnzoomableNumberAxis();
        // The duration axis keeps the separately configured number format. addLegendsAndTitles
        // skips its own format for duration plots, so this format is not overwritten.
        durationAxis.setNumberFormatOverride(durationCurveXAxisFormat);
        // Zero is not forced into the range, so the axis spans only the data.
        durationAxis.setAutoRangeIncludesZero(false);
        return durationAxis;
    }

    /**
     * Create a simple domain (x) number axis.
     */
    private static ValueAxis createDomainNumberAxis() {
        // Used for non-time domains that are neither duration plots nor logarithmic rating curves.
        NumberAxisPlus axis = new NumberAxisPlus();
        axis.setAutoRangeIncludesZero(false);
        return axis;
    }

    private static ValueAxis createLogarithmicAxis() {
        // With the strict values flag off, JFreeChart's logarithmic axis does not throw on zero or
        // negative data values.
        LogarithmicAxisPlus axis = new LogarithmicAxisPlus("X");
        axis.setAutoRangeIncludesZero(false);
        axis.setStrictValuesFlag(false);
        return axis;
    }

    /**
     * Adds the legends and titles to the chart.
     */
    private void addLegendsAndTitles() {
        // Subtitles are added in this order, so the bottom text title is placed after the bottom
        // legend. Right legends are handed to the chart as per-subplot titles instead. The flag
        // passed is true only for the VERTICAL_IN location.
        if (bottomLegend != null)
            chart.addSubtitle(bottomLegend);
        if (rightLegends != null)
            chart.setSubPlotTitles(Arrays.asList(rightLegends), legendLocation == LegendTitlePlus.LegendLocation.VERTICAL_IN);
        if (bottomTextTitle != null)
            chart.addSubtitle(bottomTextTitle);

        // The label and number format are skipped when a paint scale exists. The format is only
        // applied to number or logarithmic axes, and never to duration plots, which keep their own
        // format. For example, a precision of 1 shows exactly one decimal, using the locale's
        // separator, such as 12,5 in a comma-decimal locale.
        if (xAxis != null && !hasPaintScale) {
            xAxis.setLabel(xAxisLabel);
            if (!durationPlot) {
                NumberFormat xAxisFormat = NumberFormat.getInstance(languageLocale);
                xAxisFormat.setMinimumFractionDigits(xAxisPrecision);
                xAxisFormat.setMaximumFractionDigits(xAxisPrecision);
                if (xAxis instanceof NumberAxisPlus || xAxis instanceof LogarithmicAxisPlus)
                    ((NumberAxis) xAxis).setNumberFormatOverride(xAxisFormat);
            }
        }

        String title = this.title;
        // Duration plots append the visible period to the title. A title "Flow" becomes "Flow, "
        // followed by the period string. That string starts with a space, so the two parts are
        // separated by two spaces.
        if (durationPlot) {
            String durationTitle = "";
            if (title != null && !title.isEmpty())
                durationTitle = title + ", ";
            Period duration = getZoomedPeriod();
            durationTitle += getPeriodAsString(duration);
            title = durationTitle;
        }

        // A null title is passed on as null, which removes any existing chart title. Otherwise a
        // TextTitle is built with the title font and the colour from the scheme.
        if (title == null)
            chart.setTitle(title);
        else
            chart.setTitle(new TextTitle(title,
                titleFont,
                PredefinedColor.PLOT_LABEL.getColor(useColorScheme),
                Title.DEFAULT_POSITION,
                Title.DEFAULT_HORIZONTAL_ALIGNMENT,
                Title.DEFAULT_VERTICAL_ALIGNMENT,
                Title.DEFAULT_PADDING));
    }

    /**
     * Show the duration range in the title.
     *
     * @param duration    the duration to show
     * @return a string showing the duration
     */
    private String getPeriodAsString(final Period duration) {
        // Milliseconds are shown by default. Durations above 126144000000 ms (1460 days) are
        // divided into 365-day units, and those above 345600000 ms (4 days) into days. For
        // example, a 10-day period is 864000000 ms; divided by 86400000 this gives 10, shown as
        // "10 " plus the localised day name. A 2-day period stays in ms.
        long divider = 1;
        String durationUnit = "ms";
        if (duration.getDuration() > 126144000000L) {
            divider = 31536000000L;
            durationUnit = TimeUnit.YEAR.getLocaleName();
        }
        else if (duration.getDuration() > 345600000) {
            divider = 86400000;
            durationUnit = TimeUnit.DAY.getLocaleName();
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.## " + durationUnit,
            DecimalFormatSymbols.getInstance(languageLocale));
        // The regex removes a newline and whatever follows it on that line, replacing it with a
        // space. A two-line formatted date such as "A\nB" therefore becomes "A ", which keeps the
        // title on one line.
        return " " + dateFormat.format(duration.getStartDate()).replaceAll("\\n.*", " ") + " / " +
            dateFormat.format(duration.getEndDate()).replaceAll("\\n.*", " ") + " " +
            "(" + decimalFormat.format((double) duration.getDuration() / divider) + ")";
    }

    /**
     * Requires that the plot key has left-axis arrays with at least one series, because the axis
     * key is taken from the first array. For colour map bar plots, the caption is only looked up
     * when the key is a Parameter. Otherwise a missing caption falls back to the key's text.
     */
    private PaintScaleLegend createPaintScaleLegend(Object plotKey) {
        TimeSeriesArrays arrays = leftArraysPerPlotKey.get(plotKey);
        Object leftAxisKey = chartOptions.getLeftAxisKey(arrays.get(0));
        String axis;
        if (chartOptions.isColorMapBarsPlot(plotKey))
            axis = leftAxisKey instanceof Parameter ? chartOptions.getAxisCaption((Parameter) leftAxisKey) : leftAxisKey.toString();
        else {
            axis = chartOptions.getAxisCaption(leftAxisKey);
            if (axis == null)
                axis = leftAxisKey.toString();
        }
        NumberAxis scaleAxis = new NumberAxis(axis);
        scaleAxis.setLabelFont(axisTitleFont);
        PaintScale paintScale = getPaintScale(plotKey, arrays);
        PaintScaleLegend legend = new PaintScaleLegend(paintScale, scaleAxis);
        // The legend's axis range is set to the scale's bounds, so the colour strip and its axis
        // labels line up.
        scaleAxis.setRange(new Range(paintScale.getLowerBound(), paintScale.getUpperBound()));
        legend.setAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        legend.setAxisOffset(0.);
        // The large bottom margin and left position put a narrow strip, 10 units wide, at the top
        // left of the subplot's legend area.
        legend.setMargin(new RectangleInsets(0.0, 5d, 50d, 5d));
        legend.setPadding(new RectangleInsets(0d, 10, 10, 10));
        legend.setStripWidth(10.);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
        legend.setPosition(RectangleEdge.LEFT);
        return legend;
    }

    private PaintScale getPaintScale(Object plotKey, TimeSeriesArrays arrays) {
        // A paint scale configured for the plot key wins. Otherwise a gray scale is built over the
        // range of the reliable and doubtful values.
        PaintScale paintScale = chartOptions.getPaintScale(plotKey);
        if (paintScale != null)
            return paintScale;
        float min = arrays.getMinReliableOrDoubtful(), max = arrays.getMaxReliableOrDoubtful();
        // The gray scale needs a non-empty range. When min is not below max, for example when all
        // values are 2.0, or when either bound is NaN, the scale falls back to 0 to 1.
        if (min < max)
            return new GrayPaintScale(min, max);
        return new GrayPaintScale(0, 1);
    }

    /**
     * The condition is the exact complement of the one in createRightLegends. A bottom legend is
     * only made for the HORIZONTAL location or a horizontal value axis, so the two kinds of legend
     * never both exist.
     */
    private LegendTitlePlus createBottomLegend() {
        if (legendLocation != LegendTitlePlus.LegendLocation.HORIZONTAL && !horizontalValueAxis)
            return null;
        if (!legendVisible)
            return null;
        // Built on the combined plot, so a single legend lists the items of every sub plot.
        LegendTitlePlus legend = new LegendTitlePlus(plot);
        legend.setLegendLabelColor(PredefinedColor.PLOT_LEGEND_LABEL.getColor(useColorScheme));
        legend.setSelectedLegendLabelColor(PredefinedColor.PLOT_LEGEND_LABEL_SELECTED.getColor(useColorScheme));
        legend.addLegendChangeListener(legendListener);
        legend.setMargin(new RectangleInsets(1, 1, 1, 1));
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        if (legendFont != null)
            legend.setItemFont(legendFont);
        // Carries the current selection over to the new legend so that rebuilding the chart keeps
        // it highlighted.
        legend.setLegendItemsSelected(selectedLegendItems);
        return legend;
    }

    private TableTitle createBottomTextTitle() {
        // Returns null when there is no bottom title text or legends are hidden.
        // addLegendsAndTitles then adds nothing for it.
        if (bottomTitle == null)
            return null;
        if (!legendVisible)
            return null;
        TableTitle legend = new TableTitle(bottomTitle);
        legend.setMargin(new RectangleInsets(1, 1, 1, 1));
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        legend.setFont(bottomTitleFont);
        return legend;
    }

    /**
     * Create the legend for each sub plot.
     *
     * @return    the created legends
     */
    private Title[] createRightLegends() {
        // Right legends are used only for vertical legend locations with a vertical value axis,
        // and only when legends are visible.
        if (legendLocation == LegendTitlePlus.LegendLocation.HORIZONTAL || horizontalValueAxis)
            return null;
        if (!legendVisible)
            return null;

        // Create a legend title for each sub plot
        XYPlotPlus[] subPlots = this.subPlots;
        // There is one legend per sub plot. plotKeys is read with the same index, so it must be in
        // the same order and at least as long as subPlots.
        Title[] result = new Title[subPlots.length];
        int i = 0;
        for (; i < result.length; i++) {
            // Horizontal colour code plots list their class breaks as legend items instead of
            // series.
            if (chartOptions.isHorizontalColorCodePlot(plotKeys[i])) {
                LegendTitlePlus legend = createRightLegend(subPlots[i]);
                ClassBreaks classes = chartOptions.getClassBreaks(plotKeys[i]);
                ClassBreakLegendItemSource source = new ClassBreakLegendItemSource(classes);
                legend.setSources(new LegendItemSource[]{source});
                result[i] = legend;
            }
            else if (chartOptions.getPaintScale(plotKeys[i]) != null || chartOptions.isColorMapBarsPlot(plotKeys[i])) {
                result[i] = createPaintScaleLegend(plotKeys[i]);
            }
            else {
                LegendTitlePlus legend = createRightLegend(subPlots[i]);
                result[i] = legend;
            }
        }
        return result;
    }

    /**
     * Create the legend for a sub plot.
     *
     * @param plot    the sub plot
     * @return    the created legend
     */
    private LegendTitlePlus createRightLegend(XYPlot plot) {
        // Configured like the bottom legend, but it is placed on the left of its sub plot. The
        // minimum width gives all right legends a common space.
        LegendTitlePlus legend = new LegendTitlePlus(plot);
        legend.setLegendLabelColor(PredefinedColor.PLOT_LEGEND_LABEL.getColor(useColorScheme));
        legend.setSelectedLegendLabelColor(PredefinedColor.PLOT_LEGEND_LABEL_SELECTED.getColor(useColorScheme));
        legend.addLegendChangeListener(legendListener);
        legend.setMargin(new RectangleInsets(1, 1, 1, 1));
        legend.setPosition(RectangleEdge.LEFT);
        legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        if (legendFont != null)
            legend.setItemFont(legendFont);
        legend.setLegendItemsSelected(selectedLegendItems);
        legend.setMinimumWidth(rightLegendSpace);
        return legend;
    }

    /**
     * Get the time series for the given legend items.
     *
     * @param selectedItems legend items of the legend(s)
     * @return the time series
     */
    private TimeSeriesArrays getSeries(LegendItem[] selectedItems) {
        // Returns null when no series are loaded. Otherwise, for each sub plot whose first dataset
        // is a chart model, it matches every selected item against that plot's legend items. The
        // result's capacity is the number of selected items.
        if (timeSeriesArrays == null)
            return null;
        TimeSeriesArrays series = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), selectedItems.length);
        for (XYPlotPlus plot : subPlots) {
            // Only the sub plot's primary dataset is checked here.
            if (!(plot.getDataset() instanceof TimeSeriesChartBeanModel))
                continue;
            LegendItemCollection legendItems = plot.getLegendItems();
            for (LegendItem item : selectedItems) {
                TimeSeriesArray timeSeriesArray = getTimeSeriesForLegendItem(item, legendItems);
                if (timeSeriesArray != null)
                    series.add(timeSeriesArray);
            }
        }
        return series;
    }

    private static TimeSeriesArray getTimeSeriesForLegendItem(LegendItem selectedItem, LegendItemCollection legendItems) {
        // The selected item's dataset is cast to the chart model, so items from other dataset
        // types cause a ClassCastException.
        TimeSeriesChartBeanModel plotDataset = (TimeSeriesChartBeanModel) selectedItem.getDataset();

        for (int i = 0; i < legendItems.getItemCount(); i++) {
            LegendItem legendItem = legendItems.get(i);
            // An item matches on both series index and series key. The series is then read from
            // the selected item's own dataset.
            if (legendItem.getSeriesIndex() == selectedItem.getSeriesIndex() && legendItem.getSeriesKey().equals(selectedItem.getSeriesKey())) {
                Object series = plotDataset.getSeries(selectedItem.getSeriesIndex());
                if (series instanceof TimeSeriesArray)
                    return (TimeSeriesArray) series;
            }
        }
        return null;
    }

    /**
     * Does the reverse of getSeries: it collects the legend items belonging to the given arrays.
     * If there are no arrays, no sub plots or no matches, it returns an empty array, never null.
     */
    private LegendItem[] getLegendItems(TimeSeriesArrays timeSeries) {
        if (timeSeries == null || timeSeries.isEmpty())
            return new LegendItem[0];

        if (subPlots == null)
            return new LegendItem[0];

        List<LegendItem> result = new ArrayList<>();
        for (XYPlotPlus subPlot : subPlots) {
            // Unlike getSeries, every dataset of each sub plot is scanned, and items are matched
            // on both series and dataset index.
            for (int i = 0; i < subPlot.getDatasetCount(); i++) {
                XYDataset dataset = subPlot.getDataset(i);
                if (!(dataset instanceof TimeSeriesChartBeanModel))
                    continue;
                TimeSeriesChartBeanModel plotDataset = (TimeSeriesChartBeanModel) dataset;

                LegendItemCollection legendItems = subPlot.getLegendItems();
                for (int j = 0; j < dataset.getSeriesCount(); j++) {
                    // Each series is cast to TimeSeriesArray before the membership test.
                    if (!TimeSeriesModifierUtils.containsArray(timeSeries, (TimeSeriesArray) plotDataset.getSeries(j)))
                        continue;
                    int itemCount = legendItems.getItemCount();
                    for (int k = 0; k < itemCount; k++) {
                        LegendItem legendItem = legendItems.get(k);
                        if (legendItem.getSeriesIndex() == j && legendItem.getDatasetIndex() == i)
                            result.add(legendItem);
                    }
                }
            }
        }
        if (result.isEmpty())
            return new LegendItem[0];

        return result.toArray(new LegendItem[result.size()]);
    }

    /**
     * A series colour is chosen by the first rule that applies. A configured base colour is used
     * when the header has no custom label extension; it is remapped and reserved with the
     * releaser. Otherwise, with no preferred colour, the releaser hands out a unique colour.
     * Otherwise a unique colour based on the preferred one is used. Each result passes through the
     * line colour remapping.
     */
    private void createColors(TimeSeriesArrays arrays, UniqueColorReleaser releaser) {
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray array = arrays.get(i);
            TimeSeriesHeader header = array.getHeader();
            Color uniqueColor;
            Color baseColor = chartOptions.getSeriesColor(array);
            if (baseColor != null && header.getCustomLabelExtension() == null) {
                uniqueColor = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(baseColor);
                releaser.reserveColor(uniqueColor);
            }
            else {
                Color preferredColor = chartOptions.getPreferredSeriesColor(array);
                if (preferredColor == null) {
                    Color color = releaser.getUniqueColor();
                    uniqueColor = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(color);
                }
                else if (header instanceof FewsTimeSeriesHeader) {
                    Color color = releaser.getUniqueColor(preferredColor);
                    uniqueColor = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(color);
                    FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
                    // Ensemble members other than the main one, with a valid index and not a
                    // modifier header, use the remapped preferred colour directly. All such
                    // members therefore share one colour rather than taking unique ones.
                    if (fewsHeader.getEnsembleMember() != EnsembleMember.MAIN && fewsHeader.getEnsembleMemberIndex() != -1 && !(header instanceof ModifierTimeSeriesHeader))
                        uniqueColor = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(preferredColor);
                }
                else {
                    Color color = releaser.getUniqueColor(preferredColor);
                    uniqueColor = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(color);
                }
            }
            // The first colour stored for a header is kept. Later calls do not replace it, even
            // though a colour was still drawn from the releaser.
            if (colors.get(header) == null)
                colors.put(header, uniqueColor);
        }
    }
}
