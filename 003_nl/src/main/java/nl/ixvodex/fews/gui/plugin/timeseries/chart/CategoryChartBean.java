/*
 * Draws time series arrays as a horizontal stacked-bar category chart with JFreeChart, building
 * one category subplot per distinct plot key under a combined plot whose subplots share one range
 * axis. init, updateTimeSeriesArrays and initialize store the arrays, collect the plot keys, start
 * a fresh colour map and call rebuild. rebuild records the label and legend widths of the previous
 * build, reads the chart properties from the panel, removes the old subplots and titles, then
 * creates subplots, renderers, range axes, legends and titles again. chartOptions supplies every
 * per-series setting: plot key, axis keys, dataset, colours, shapes, captions and axis limits.
 * existingAxesMap carries manual axis ranges from one build to the next, and a resize resets the
 * remembered widths so they are measured again at the new size.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.CategoryAxisPlus;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.ChartProperties;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.SeriesProperties;
import nl.ixvodex.libx.jfreechart.TableTitle;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedRangeCategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

/**
 * Class for plotting the timeSeriesArrays into a stacked category bar chart.
 */

public class CategoryChartBean extends JPanel implements CustomChartBean, ChartSerializer {
    /**
     * Applied to the chart in initChart; rebuild replaces the field with the background paint read
     * from the panel's chart properties when those properties exist.
     */
    private Color backgroundColor = PredefinedColor.PANEL_BACKGROUND.getColor();
    /**
     * Paint given to each new subplot in createSubPlot; rebuild overwrites it from the chart
     * properties, so a value from setPlotBackgroundColor lasts only until a rebuild that finds
     * properties.
     */
    private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor();
    private final Image plotBackgroundImage = null;

    /**
     * Time shown in the subtitle; addLegendsAndTitles draws the subtitle unless this equals
     * Long.MIN_VALUE.
     */
    private long displayTime = VirtualTime.currentTimeMillis();
    /**
     * Default subtitle format, in GMT with US locale; the constructor or setDateFormat can replace
     * it.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Distinct plot keys in first-seen order, as built by getPlotKeys; createSubPlots makes one
     * subplot per entry, in this order.
     */
    private Object[] plotKeys = null;
    private ChartPanelPlus chartPanel = null;

    private final Locale languageLocale;
    /**
     * When non-null it takes the place of the computed minimum range in both createRangeAxis
     * variants.
     */
    private Range subplotsMinimumRange = null;
    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * Maps each series header to its colour; a new map is created on every init or initialize,
     * filled by createColors and read by getTimeSeriesArrayColor and createRenderer.
     */
    private Map colors = null;
    /**
     * When true, getDatum adds no elevation offset unless chartOptions overrules a series to the
     * global datum.
     */
    private boolean datumLocal = true;

    /**
     * Appended to an axis caption, after two spaces, when the axis parameter group has a datum and
     * the first series carries an overruling datum flag.
     */
    private static final String localDatumName = "local datum";
    private static final String globalDatumName = "global datum";

    //Plot
    private boolean verticalLegend = false;
    private String title = null;
    private String bottomTitle = null;
    private String xAxisLabel = null;
    private boolean legendVisible = true;

    /**
     * Subplots from the last rebuild; clearPlot removes them from the combined plot before new
     * ones are made, and the detect and clear methods read their axes.
     */
    private CategoryPlot[] subPlots = null;
    private TextTitle timeSubTitle = null;
    /**
     * Combined plot whose subplots share the range axis; each subplot keeps its own domain axis.
     */
    private CombinedRangeCategoryPlot plot;
    private LegendTitlePlus[] rightLegends = null;
    private LegendTitlePlus bottomLegend = null;
    private TableTitle bottomTextTitle = null;

    /**
     * Shared range axis of the combined plot; rebuild replaces it only when there is at least one
     * series.
     */
    private NumberAxisPlus rangeAxis;

    private final ChartOptions chartOptions;
    private JFreeChartPlus chart;
    /**
     * Range axis per pair of plot key and left-side flag from the previous build;
     * copyRangeSettings reads it to keep a manual range across rebuilds and then stores the new
     * axis. Entries are only added or replaced, never removed.
     */
    Map<CompoundKey<Object, Boolean>, ValueAxis> existingAxesMap = new HashMap<>();
    //End plot

    private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
    private Font tickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
    /**
     * Font of the bottom text table, scaled by SwingUtils for the screen.
     */
    private Font bottomTitleFont = SwingUtils.getScaledFont(new Font("SansSerif", Font.PLAIN, 12));
    private Font legendFont = null;
    private Font titleFont = JFreeChart.DEFAULT_TITLE_FONT;

    /**
     * These five widths hold the largest label, tick-label and legend space seen in the previous
     * build, so new axes and legends start no narrower and the layout does not jump between
     * rebuilds; the resize listener sets them back to zero.
     */
    private double leftAxisTickLabelSpace = 0.0D;
    private double leftAxisLabelSpace = 0.0D;
    private double rightAxisTickLabelSpace = 0.0D;
    private double rightAxisLabelSpace = 0.0D;
    private double rightLegendSpace = 0.0D;

    private final FewsEnvironment environment;

    /**
     * On resize the minimum spaces on the current axes and legends and the remembered widths are
     * all zeroed before repainting, so the next layout measures what the new size needs instead of
     * keeping widths from the old size.
     */
    private final ComponentAdapter resizeListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent event) {
            //Reset the existing axis and legend space to zero so that
            //the required space is detected again.
            clearExistingRightLegendSpace();
            clearExistingVerticalAxisSpace();

            leftAxisLabelSpace = 0.0D;
            leftAxisTickLabelSpace = 0.0D;
            rightAxisLabelSpace = 0.0D;
            rightAxisTickLabelSpace = 0.0D;
            rightLegendSpace = 0.0D;

            repaint();
        }
    };

    /**
     * Uses the default locale, the JFreeChart title font, the panel background colour and the GMT
     * date format.
     */
    public CategoryChartBean(ChartOptions chartOptions) {
        this(null, null, null, null, chartOptions);
    }

    /**
     * Null arguments fall back to the field defaults, except chartOptions, which is required.
     * initChart runs last, so the plot, chart and panel exist only after construction;
     * setAxisTitleFont, setTickLabelFont and the zoom accessors depend on them.
     */
    public CategoryChartBean(Locale languageLocale, Font titleFont, Color backgroundColor, FastDateFormat dateFormat, final ChartOptions chartOptions) {
        if (chartOptions == null) {
            throw new IllegalArgumentException("chartOptions == null");
        }
        this.environment = FewsInstance.getEnvironment();
        this.chartOptions = chartOptions;

        if (languageLocale != null) {
            this.languageLocale = languageLocale;
        } else {
            this.languageLocale = Locale.getDefault();
        }
        if (backgroundColor != null) {
            this.backgroundColor = backgroundColor;
        }
        if (this.languageLocale == null) {
            throw new IllegalArgumentException("argument languageLocale is null.");
        }
        if (titleFont != null) {
            this.titleFont = titleFont;
        }
        if (dateFormat != null) {
            this.dateFormat = dateFormat;
        }
        addComponentListener(resizeListener);
        // The chart panel is added into the centre of this BorderLayout panel by initChart.
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        initChart();
    }

    public void setXAxisLabel(String s) {
        xAxisLabel = s;
    }

    public void setTitleFont(Font titleFont) {
        this.titleFont = titleFont == null ? JFreeChart.DEFAULT_TITLE_FONT : titleFont;
    }

    public void setPlotBackgroundColor(Color color) {
        plotBackgroundColor = color;
    }

    /**
     * configure makes each axis recompute its range, which undoes a zoom on auto-ranging axes.
     * subPlots is only set by rebuild, so this needs init or updateTimeSeriesArrays to have run
     * first.
     */
    public void zoomOut() {
        CategoryPlot[] plots = this.subPlots;

        for (CategoryPlot subPlot : plots) {
            subPlot.getRangeAxis().configure();
        }

        CategoryAxis domainAxis = this.plot.getDomainAxis();
        if (domainAxis != null) {
            domainAxis.configure();
        }
    }

    /**
     * Needs timeSeriesArrays to be set. The widths are recorded first because clearPlot and
     * createSubPlots replace the subplots and legends they are read from. Chart properties edited
     * in the panel take priority over the title and colours held in fields.
     */
    public void rebuild() {
        detectExistingLeftAxisSpace();
        detectExistingRightLegendSpace();
        ChartProperties chartProperties = chartPanel.getChartProperties();
        if (chartProperties != null) {
            if (chartProperties.getChartTitle() != null) {
                title = chartProperties.getChartTitle().getText();
            }
            backgroundColor = (Color) chartProperties.getBackgroundPaint();
            plotBackgroundColor = (Color) chartProperties.getPlotBackgroundPaint();
            plot.setOutlinePaint(chartProperties.getOutlinePaint());
            plot.setOutlineStroke(chartProperties.getOutlineStroke());
            plot.setInsets(chartProperties.getInsets());
        }

        // Clears all subtitles too, including the time subtitle, which addLegendsAndTitles adds
        // back.
        clearPlot();
        plotKeys = getPlotKeys();
        createSubPlots();

        // The shared axis is built from the first series' left axis key; with no series the
        // previous shared axis stays in place.
        if (!timeSeriesArrays.isEmpty()) {
            String datumName = getDatumName(timeSeriesArrays.get(0));
            rangeAxis = createRangeAxis(this.timeSeriesArrays, datumName);
            plot.setRangeAxis(rangeAxis);
        }

        // Subplots are added to the combined plot only after the shared range axis is in place,
        // and the legends are built afterwards because the bottom legend reads its items from the
        // combined plot.
        addSubPlots();
        bottomLegend = createBottomLegend();
        rightLegends = createRightLegends();
        bottomTextTitle = createBottomTextTitle();
        addLegendsAndTitles();
    }

    /**
     * The titles are stored before initialize because rebuild reads them in addLegendsAndTitles.
     */
    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, String title, String bottomTitle) {
        this.title = title;
        this.bottomTitle = bottomTitle;
        initialize(timeSeriesArrays);
        updateUI();
    }

    /**
     * Passing no titles removes any title and bottom title from the previous data.
     */
    public void updateTimeSeriesArrays(TimeSeriesArrays arrays) {
        title = null;
        bottomTitle = null;
        initialize(arrays);
        updateUI();
    }

    public boolean isDatumLocal() {
        return datumLocal;
    }

    public void setAllowHorizontalZoom(boolean allow) {
        chartPanel.setDomainZoom(allow);
    }

    public boolean getAllowHorizontalZoom() {
        return chartPanel.getDomainZoomable();
    }

    public void setAllowVerticalZoom(boolean allow) {
        chartPanel.setRangeZoom(allow);
    }

    public boolean getAllowVerticalZoom() {
        return chartPanel.getRangeZoomable();
    }

    /**
     * Returns null before the first init or for a header that createColors has not seen.
     */
    @Override
    public Color getTimeSeriesArrayColor(TimeSeriesArray timeSeriesArray) {
        if (colors == null) return null;
        else return (Color) colors.get(timeSeriesArray.getHeader());
    }

    @Override
    public void printChart() {
        chartPanel.printChart();
    }

    @Override
    public void saveChart() {
        chartPanel.saveChart();
    }

    @Override
    public void init(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null) {
            throw new IllegalArgumentException("timeSeriesArrays == null");
        } else if (!timeSeriesArrays.containsCoverages() && !timeSeriesArrays.containsRatingCurve()) {
            this.timeSeriesArrays = timeSeriesArrays;
            plotKeys = getPlotKeys();
            colors = new HashMap(timeSeriesArrays.size());
            rebuild();
        } else {
            throw new IllegalArgumentException("timeSeriesArrays must contain only  scalar time series arrays !");
        }
    }

    /**
     * Redraws the time subtitle immediately, whereas setTime only stores the time for the next
     * rebuild.
     */
    @Override
    public void update(long displayTime) {
        this.displayTime = displayTime;
        setChartSubTitle(displayTime);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setTime(long displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * Affects only subtitles made after this call, such as on the next update or rebuild.
     */
    @Override
    public void setDateFormat(FastDateFormat dateFormat) {
        if (dateFormat == null) {
            throw new IllegalArgumentException("dateFormat == null");
        }
        this.dateFormat = dateFormat;
    }

    @Override
    public void setDatumLocal(boolean datumLocal) {
        this.datumLocal = datumLocal;
    }

    /**
     * Read only by createBottomLegend and createRightLegends, so the change shows at the next
     * rebuild.
     */
    @Override
    public void setVerticalLegend(boolean verticalLegend) {
        this.verticalLegend = verticalLegend;
    }

    @Override
    public void setLegendVisible(boolean legendVisible) {
        // Read when legends and the bottom text table are built, so it takes effect at the next
        // rebuild.
        this.legendVisible = legendVisible;
    }

    @Override
    public void setTitle(String title) {
        // Used by addLegendsAndTitles, but rebuild replaces it with the panel's chart title when
        // one exists.
        this.title = title;
    }

    @Override
    public void setLegendFont(Font legendFont) {
        // A null font is ignored, so the previous legend font, or the legend default, stays in
        // use.
        if (legendFont == null) {
            return;
        }
        this.legendFont = legendFont;
    }

    /**
     * The domain axis gets the font at once; range axes pick it up when createRangeAxis builds
     * them at the next rebuild.
     */
    @Override
    public void setAxisTitleFont(Font axisTitleFont) {
        this.axisTitleFont = axisTitleFont;
        final CategoryAxis domainAxis = plot.getDomainAxis();
        if (domainAxis != null) {
            domainAxis.setLabelFont(axisTitleFont);
        }
    }

    /**
     * Also updates the bottom text table at once if it exists; otherwise the font is used when the
     * table is next built.
     */
    @Override
    public void setBottomTitleFont(Font bottomTitleFont) {
        this.bottomTitleFont = bottomTitleFont;
        if (bottomTextTitle != null) {
            bottomTextTitle.setFont(bottomTitleFont);
        }
    }

    /**
     * Applied to the domain axis now and to range axes on the next rebuild.
     */
    @Override
    public void setTickLabelFont(Font tickLabelFont) {
        this.tickLabelFont = tickLabelFont;
        CategoryAxis domainAxis = plot.getDomainAxis();
        if (domainAxis != null) {
            plot.getDomainAxis().setTickLabelFont(tickLabelFont);
        }
    }

    @Override
    public void setBottomTitle(String bottomTitle) {
        // Read by createBottomTextTitle at the next rebuild; a null value leaves the chart without
        // a bottom table.
        this.bottomTitle = bottomTitle;
    }


    /**
     * The previous time subtitle is removed first so that repeated updates keep a single time
     * subtitle.
     */
    private void setChartSubTitle(long time) {
        if (timeSubTitle != null) {
            chart.removeSubtitle(timeSubTitle);
        }
        TextTitle textTitle = new TextTitle(dateFormat.format(time), TextTitle.DEFAULT_FONT, PredefinedColor.PLOT_LABEL.getColor(), 
                Title.DEFAULT_POSITION, Title.DEFAULT_HORIZONTAL_ALIGNMENT, Title.DEFAULT_VERTICAL_ALIGNMENT, Title.DEFAULT_PADDING);
        timeSubTitle = textTitle;
        chart.addSubtitle(textTitle);
    }

    /**
     * A category margin of 0.05 leaves five percent of the axis length as the total gap between
     * categories.
     */
    private CategoryAxis createCategoryAxis() {
        CategoryAxisPlus categoryaxisplus = new CategoryAxisPlus();
        categoryaxisplus.setLabelFont(axisTitleFont);
        categoryaxisplus.setTickLabelFont(tickLabelFont);
        categoryaxisplus.setCategoryMargin(0.05D);
        return categoryaxisplus;
    }

    /**
     * Adds the titles that clearPlot removed. Right legends are attached to the subplots rather
     * than to the chart, in the same index order as subPlots.
     */
    private void addLegendsAndTitles() {
        if (bottomLegend != null) {
            chart.addSubtitle(bottomLegend);
        }

        if (rightLegends != null) {
            final List rl = Arrays.asList(rightLegends);
            chart.setSubPlotTitles(rl, false);
        }

        if (bottomTextTitle != null) {
            chart.addSubtitle(bottomTextTitle);
        }

        CategoryAxis domainAxis = plot.getDomainAxis();
        if (domainAxis != null) {
            plot.getDomainAxis().setLabel(xAxisLabel);
        }

        // Passing null removes any existing chart title.
        if (title == null) {
            chart.setTitle(title);
        } else {
            chart.setTitle(new TextTitle(title, titleFont, PredefinedColor.PLOT_LABEL.getColor(), 
                    Title.DEFAULT_POSITION, Title.DEFAULT_HORIZONTAL_ALIGNMENT, Title.DEFAULT_VERTICAL_ALIGNMENT, Title.DEFAULT_PADDING));
        }
        if (displayTime != Long.MIN_VALUE) {
            setChartSubTitle(displayTime);
        }
    }

    /**
     * A legend built from the combined plot collects the legend items of all its subplots into one
     * bottom legend.
     */
    private LegendTitlePlus createBottomLegend() {
        if (verticalLegend) {
            return null;
        }
        if (!legendVisible) {
            return null;
        } else {
            LegendTitlePlus legend = new LegendTitlePlus(plot);
            legend.setMargin(new RectangleInsets(1D, 1D, 1D, 1D));
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setVerticalAlignment(VerticalAlignment.TOP);
            if (legendFont != null) {
                legend.setItemFont(legendFont);
            }
            return legend;
        }
    }

    /**
     * Both a bottom title and visible legends are needed; either missing gives null and no table.
     */
    private TableTitle createBottomTextTitle() {
        if (bottomTitle == null) {
            return null;
        }
        if (!legendVisible) {
            return null;
        } else {
            TableTitle title = new TableTitle(bottomTitle);
            title.setMargin(new RectangleInsets(1D, 1D, 1D, 1D));
            title.setPosition(RectangleEdge.BOTTOM);
            title.setHorizontalAlignment(HorizontalAlignment.LEFT);
            title.setVerticalAlignment(VerticalAlignment.TOP);
            title.setFont(bottomTitleFont);
            return title;
        }
    }

    /**
     * One legend per subplot at the same index. Each gets the remembered rightLegendSpace as its
     * minimum width so all legends share the largest width seen.
     */
    private LegendTitlePlus[] createRightLegends() {
        if (!verticalLegend) return null;
        if (!legendVisible) return null;

        LegendTitlePlus[] legends = new LegendTitlePlus[subPlots.length];

        for (int i = 0; i < subPlots.length; i++) {
            LegendTitlePlus legend = new LegendTitlePlus(subPlots[i]);
            legend.setMargin(new RectangleInsets(1D, 1D, 1D, 1D));
            legend.setPosition(RectangleEdge.LEFT);
            legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
            legend.setVerticalAlignment(VerticalAlignment.TOP);

            if (legendFont != null)
                legend.setItemFont(legendFont);

            legend.setMinimumWidth(rightLegendSpace);
            legends[i] = legend;
        }
        return legends;
    }

    /**
     * Only headers not yet in the map get a colour, so a header that occurs more than once keeps
     * its first colour. The colour from chartOptions is remapped for lines and then reserved with
     * the releaser.
     */
    private void createColors(TimeSeriesArrays timeSeriesArray, UniqueColorReleaser releaser) {
        for (int i = 0, c = timeSeriesArray.size(); i < c; i++) {
            TimeSeriesArray array = timeSeriesArray.get(i);
            FewsTimeSeriesHeader fewstimeserieshenader = (FewsTimeSeriesHeader) array.getHeader();
            if (!colors.containsKey(fewstimeserieshenader)) {
                Color seriesColor = chartOptions.getSeriesColor(array);
                Color color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(seriesColor);
                releaser.reserveColor(color);
                colors.put(fewstimeserieshenader, color);
            }
        }
    }

    /**
     * The LinkedHashSet removes duplicates but keeps first-seen order. A series without a plot key
     * falls back to its header and so gets its own subplot. Example: plot keys A, none (header
     * h2), A, B give the keys [A, h2, B].
     */
    private Object[] getPlotKeys() {
        Set item = new LinkedHashSet();
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray serie = timeSeriesArrays.get(i);
            Object o = chartOptions.getPlotKey(serie);
            if (o == null) {
                o = serie.getHeader();
            }
            item.add(o);
        }

        return item.toArray();
    }

    /**
     * Reserves each series' explicit colour, or else its preferred colour; series with neither are
     * skipped.
     */
    private void reservePreferredColors(TimeSeriesArrays timeSeriesArray, UniqueColorReleaser releaser) {
        for (int i = 0, c = timeSeriesArray.size(); i < c; i++) {
            Color color = chartOptions.getSeriesColor(timeSeriesArray.get(i));
            if (color != null) {
                releaser.reserveColor(color);
            } else {
                Color color1 = chartOptions.getPreferredSeriesColor(timeSeriesArray.get(i));
                if (color1 != null) {
                    releaser.reserveColor(color1);
                }
            }
        }
    }

    /**
     * With horizontal orientation the categories run down the vertical axis and the shared value
     * axis lies along the bottom. The 10000 maximum draw size keeps the panel drawing at its real
     * size instead of scaling a smaller image. With a null entity collection no chart entities are
     * recorded while rendering.
     */
    private void initChart() {
        rangeAxis = new NumberAxisPlus();
        rangeAxis.setLabelFont(axisTitleFont);
        rangeAxis.setTickLabelFont(tickLabelFont);
        plot = new CombinedRangeCategoryPlot(rangeAxis);
        plot.setGap(15D);

        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setOrientation(PlotOrientation.HORIZONTAL);

        chart = new JFreeChartPlus(null, titleFont, plot, false);
        chartPanel = new ChartPanelPlus(chart, true, true, true, true, true);
        chartPanel.setMaximumDrawWidth(10000);
        chartPanel.setMaximumDrawHeight(10000);
        chartPanel.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        chartPanel.setRefreshBuffer(true);
        chartPanel.setHorizontalZoom(true);
        chartPanel.setVerticalZoom(false);
        // Clicks reach the chart only through mouseReleasedListener.
        chartPanel.addMouseListener(new MouseReleasedAdapter((event) -> {
            mouseReleasedListener((MouseEvent) event);
        }));
        chartPanel.getChartRenderingInfo().setEntityCollection(null);
        chart.setAntiAlias(false);
        chart.setBackgroundPaint(backgroundColor);
        add(chartPanel);
    }

    /**
     * Removes only the subplots from the last build, then all subplot titles and chart subtitles.
     */
    private void clearPlot() {
        if (subPlots != null) {
            for (CategoryPlot subPlot : subPlots) {
                plot.remove(subPlot);
            }
        }
        chart.clearSubPlotTitles();
        chart.clearSubtitles();
    }

    /**
     * Each subplot keeps the weight set by initPlot, which sets its share of the combined plot. A
     * tick font size of 0 also narrows the gap between subplots from 15 to 3.
     */
    private void addSubPlots() {

        for (CategoryPlot plot1 : subPlots) {
            plot.add(plot1, plot1.getWeight());
        }

        if (axisTitleFont.getSize() == 0) { // small fonts
            plot.setGap(3D);
        }
    }

    /**
     * Old axes are detached so they stop sending change events to, and pointing at, discarded
     * subplots, while they stay in existingAxesMap for copyRangeSettings.
     */
    private void createSubPlots() {
        for (ValueAxis axis : existingAxesMap.values()) {
            Plot plot = axis.getPlot();
            if (plot == null) {
                continue;
            }
            // Detach the previously created axis from its old plot
            axis.removeChangeListener(plot);
            axis.setPlot(null);
        }
        CategoryPlot[] categoryPlots = new CategoryPlot[plotKeys.length];
        for (int i = 0; i < plotKeys.length; i++) {
            categoryPlots[i] = createSubPlot(plotKeys[i], "Plot  " + (i + 1));
        }
        subPlots = categoryPlots;
    }

    /**
     * The subplot gets a fresh domain axis and a fresh colour releaser, so colours are reserved
     * within one subplot only. Colours are made for both left and right series; only the left
     * series are plotted here, and their axis takes over the previous manual range for this key.
     */
    private CategoryPlot createSubPlot(Object key, String plotName) {

        CategoryPlot plot = new CategoryPlot();
        plot.setBackgroundPaint(plotBackgroundColor);
        if (plotBackgroundImage != null) {
            plot.setBackgroundAlpha(1.0F);
            plot.setBackgroundImage(plotBackgroundImage);
        }
        plot.setDomainAxis(createCategoryAxis());

        final TimeSeriesArrays leftTimeSeriesArrays = getTimeSeriesArrays(key, true);
        final TimeSeriesArrays rightTimeSeriesArrays = getTimeSeriesArrays(key, false);

        UniqueColorReleaser releaser = new UniqueColorReleaser(chartOptions.getDefaultColors());
        reservePreferredColors(leftTimeSeriesArrays, releaser);
        reservePreferredColors(rightTimeSeriesArrays, releaser);

        createColors(leftTimeSeriesArrays, releaser);
        createColors(rightTimeSeriesArrays, releaser);

        NumberAxis leftAxis = initPlot(plot, leftTimeSeriesArrays, true, plotName, new HashSet<>());
        copyRangeSettings(leftAxis, key, true);

        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        // Links dataset index 1 to range axis index 1, the slot initPlot uses for a right-hand
        // axis.
        plot.mapDatasetToRangeAxis(1, 1);

        // Gridlines are hidden when the axis title font has size 0, the same small-font case that
        // narrows the subplot gap.
        plot.setDomainGridlinesVisible(axisTitleFont.getSize() != 0);
        plot.setRangeGridlinesVisible(axisTitleFont.getSize() != 0);

        return plot;
    }

    /**
     * Takes the largest value over all subplots, so the next build never starts narrower than any
     * axis of the last one. Index 0 is the left axis and index 1 the right axis, matching
     * initPlot.
     */
    private void detectExistingLeftAxisSpace() {
        // remember the largest label space currently used by the left and right range axes
        if (subPlots == null) return;

        for (CategoryPlot plot : subPlots) {
            if (plot.getRangeAxisCount() > 0) {
                NumberAxisPlus leftNA = (NumberAxisPlus) plot.getRangeAxis(0);
                double minLabelSpace = leftNA.getMinLabelSpace();
                if (minLabelSpace >= leftAxisLabelSpace) leftAxisLabelSpace = minLabelSpace;
                double minTickLabelSpace = leftNA.getMinTickLabelSpace();
                if (minTickLabelSpace >= leftAxisTickLabelSpace)
                    leftAxisTickLabelSpace = minTickLabelSpace;
            }

            if (plot.getRangeAxisCount() > 1) {
                NumberAxisPlus rightNA = (NumberAxisPlus) plot.getRangeAxis(1);
                double minLabelSpace = rightNA.getMinLabelSpace();
                if (minLabelSpace >= rightAxisLabelSpace) rightAxisLabelSpace = minLabelSpace;
                double minTickLabelSpace = rightNA.getMinTickLabelSpace();
                if (minTickLabelSpace >= rightAxisTickLabelSpace)
                    rightAxisTickLabelSpace = minTickLabelSpace;
            }
        }
    }

    /**
     * Keeps the widest right legend minimum width, which createRightLegends then applies to every
     * new legend.
     */
    private void detectExistingRightLegendSpace() {
        // remember the largest width currently used by the right legends
        if (rightLegends == null) return;

        for (LegendTitlePlus rightLegend : rightLegends) {
            double minimumWidth = rightLegend.getMinimumWidth();
            if (minimumWidth < rightLegendSpace) continue;
            rightLegendSpace = minimumWidth;
        }
    }

    /**
     * Zeroing every range axis's minimum spaces lets the next layout measure the label widths
     * again.
     */
    private void clearExistingVerticalAxisSpace() {
        if (subPlots == null) return;
        for (CategoryPlot plot : subPlots) {
            int rcount = plot.getRangeAxisCount();
            for (int j = 0; j < rcount; j++) {
                NumberAxisPlus numberaxisplus = (NumberAxisPlus) plot.getRangeAxis(j);
                numberaxisplus.setMinLabelSpace(0.0D);
                numberaxisplus.setMinTickLabelSpace(0.0D);
            }
        }
    }

    /**
     * Together with zeroing rightLegendSpace, this lets the legend width be measured again at the
     * new size.
     */
    private void clearExistingRightLegendSpace() {
        if (rightLegends == null) return;
        for (LegendTitlePlus rightLegend : rightLegends) {
            rightLegend.setMinimumWidth(0.0D);
        }
    }

    /**
     * A null axis, from a side with no series, stores nothing. If the previous axis for this key
     * and side was set by hand, its range is copied; an auto-range one only passes on the
     * auto-range flag. Either way the new axis replaces it in the map.
     */
    private void copyRangeSettings(NumberAxis newRangeAxis, Object key, boolean leftAxis) {
        if (newRangeAxis == null) return;
        final CompoundKey compoundKey = new CompoundKey(key, leftAxis);
        final ValueAxis numberaxis = (ValueAxis) existingAxesMap.get(compoundKey);
        if (numberaxis != null) {
            boolean autoRange = numberaxis.isAutoRange();
            newRangeAxis.setAutoRange(autoRange);
            if (!autoRange) {
                newRangeAxis.setRange(numberaxis.getRange());
            }
        }
        existingAxesMap.put(compoundKey, newRangeAxis);
    }

    /**
     * Returns null for an empty side. The datum name, weight, dataset, axis inversion and axis key
     * all come from the first series. A right axis moves to index 0 when no left axis exists, and
     * the dataset and renderer share that index so the series are drawn against that axis.
     */
    private NumberAxis initPlot(CategoryPlot plot, TimeSeriesArrays timeSeriesArrays,
                                boolean leftAxis, String plotName, Set<Object> legendItemKeys) {
        if (timeSeriesArrays.isEmpty())
            return null;

        String datumName = null;
        final Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(timeSeriesArrays.get(0));
        if (overrulingGlobalDatum != null) {
            if (!overrulingGlobalDatum) {
                datumName = localDatumName;
            } else {
                datumName = globalDatumName;
            }
        }

        plot.setWeight(chartOptions.getPlotWeight(timeSeriesArrays.get(0)));

        CategoryDataset dataset = (CategoryDataset) chartOptions.getSeriesObject(timeSeriesArrays.get(0));

        NumberAxis axis = createRangeAxis(timeSeriesArrays, leftAxis, datumName);
        int axisnr = leftAxis ? 0 : 1;
        if (axisnr != 0 && plot.getRangeAxis(0) == null) axisnr = 0;
        plot.setRangeAxis(axisnr, axis);
        axis.setInverted(chartOptions.isSeriesValueAxisInverted(timeSeriesArrays.get(0)));

        CategoryItemRenderer renderer = createRenderer(timeSeriesArrays, legendItemKeys);

        plot.setDataset(axisnr, dataset);
        plot.setRenderer(axisnr, renderer);

        // The tick check uses the length of the axis range as it stands now, before any later
        // range copy by copyRangeSettings.
        return checkVerticalAxisLabels(axis, plot.getRangeAxis(axisnr).getRange().getLength());
    }

    /**
     * Example: a 10 point font with insets of 2 and 2 gives a label height of 18; a height of 400
     * allows 22 labels. With range 100 and tick 2 there would be 50 labels, so the tick doubles to
     * 4 (25 labels), then 8 (12 labels), and stops at 8. Before layout the height is 0, so the
     * tick doubles until it exceeds the range. Axes that choose their own ticks are left
     * unchanged.
     */
    private NumberAxis checkVerticalAxisLabels(NumberAxis axis, double rangeLen) {
        // It may occur that the labels drawn on the vertical axis overlap (especially with very small font).
        // Based on the space available, the number of possible labels is calculated and
        // compared to the nr of labels actually drawn.
        // If too many labels are drawn, the tickunit must be increased.
        double labelHeight = axis.getTickLabelFont().getSize()
                + axis.getTickLabelInsets().getTop()
                + axis.getTickLabelInsets().getBottom()
                + 4D;

        int chartHeight = getHeight();
        int nrLabelsNeeded = chartHeight / (int) labelHeight;

        double tickUnit = axis.getTickUnit().getSize();
        if (Double.isNaN(tickUnit) || axis.isAutoTickUnitSelection()) {
            return axis;
        }

        int nrLabelsInRange = (int) (rangeLen / tickUnit);
        while (nrLabelsInRange > nrLabelsNeeded) {
            tickUnit = tickUnit * 2;
            nrLabelsInRange = (int) (rangeLen / tickUnit);
        }
        axis.setTickUnit(new NumberTickUnit(tickUnit));
        return axis;
    }

    /**
     * The datum stays 0 unless the header is a FewsTimeSeriesHeader, its parameter group has a
     * datum and datumLocal is false. The location height at the given time is then converted with
     * the group's display unit conversion, if there is one.
     */
    private static float getDatum(TimeSeriesArray timeSeriesArray, boolean datumLocal, long displayTime) {
        assert timeSeriesArray != null;
        float datum = 0;
        if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (fewsHeader.getTimeSeriesSet().getParameter().getGroup().hasDatum() && !datumLocal) {
                datum = (float) fewsHeader.getLocation().getGeoPoint(displayTime).getZ();
                final UnitConversion datumConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
                if (datumConversion != null) {
                    datum = datumConversion.convert(datum);
                }
            }
        }
        return datum;
    }

    /**
     * Styles start from chartOptions and are then overridden by the properties the user set on the
     * chart panel. Hidden strokes, fills and outlines are painted in the chart background colour,
     * and a hidden stroke becomes STROKE_NONE unless it is the bar stroke. The position in the
     * TimeSeriesCategoryModel decides the renderer series index. Paints are set only where none is
     * set yet, so when two series share an index the first one's colours win.
     */
    private CategoryItemRenderer createRenderer(TimeSeriesArrays timeSeriesArrays, Set<Object> legendItemKeys) {
        StackedBarRenderer renderer = new StackedBarRenderer();

        for (int i = 0, c = timeSeriesArrays.size(); i < c; i++) {
            TimeSeriesArray serie = timeSeriesArrays.get(i);

            // Set series color and shape
            Shape itemShape = chartOptions.getSeriesShape(serie);
            double seriesLineWidth = chartOptions.getSeriesLineWidth(serie);
            Stroke itemStroke = SeriesShapes.getStroke(chartOptions.getSeriesLineStyle(serie), (float) seriesLineWidth);
            Color color = getTimeSeriesArrayColor(serie);
            Paint shapeFillPaint = color, shapeOutlinePaint = color;
            Stroke shapeOutlineStroke = itemStroke;

            SeriesProperties seriesProperties = chartPanel.getSeriesProperties(serie.getHeader());
            if (seriesProperties != null) {
                String strokeStyle = seriesProperties.getStrokeStyle();
                String outlineStyle = seriesProperties.getOutlineStyle();

                if (seriesProperties.isStrokeVisible()) {
                    color = (Color) seriesProperties.getStrokeColor();
                    itemStroke = SeriesShapes.getStroke(strokeStyle, seriesProperties.getStrokeWidth());
                } else {
                    color = (Color) chart.getBackgroundPaint();
                    if (itemStroke != SeriesShapes.STROKE_BAR) {
                        itemStroke = SeriesShapes.STROKE_NONE;
                    }
                }
                if (seriesProperties.isShapeVisible()) {
                    shapeFillPaint = seriesProperties.getFillColor();
                    itemShape = SeriesShapes.getShape(seriesProperties.getShapeStyle(), seriesProperties.getShapeSize());
                } else {
                    shapeFillPaint = chart.getBackgroundPaint();
                    itemShape = SeriesShapes.SHAPE_NONE;
                }
                if (seriesProperties.isOutlineVisible()) {
                    shapeOutlinePaint = seriesProperties.getOutlineColor();
                    shapeOutlineStroke = SeriesShapes.getStroke(outlineStyle, seriesProperties.getOutlineWidth());
                } else {
                    shapeOutlinePaint = chart.getBackgroundPaint();
                }
            }

            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) serie.getHeader();
            TimeSeriesCategoryModel model = (TimeSeriesCategoryModel) chartOptions.getSeriesObject(serie);
            int seriesIndex = model.getSeriesIndex(header);

            // Set series legend visible
            final Object legendItemKey = chartOptions.getLegendItemKey(serie);
            // add returns false for a key already seen, so only the first series per legend key
            // appears in the legend, and only when its caption is not blank. A null key skips add
            // and hides the series. The set is new for each initPlot call, so the check covers one
            // renderer only.
            boolean visibleInLegend = (legendItemKey != null && legendItemKeys.add(legendItemKey))
                    && (TextUtils.trimToNull(chartOptions.getSeriesCaption(serie)) != null);
            renderer.setSeriesVisibleInLegend(seriesIndex, visibleInLegend);

            renderer.setSeriesShape(seriesIndex, itemShape);
            renderer.setSeriesStroke(seriesIndex, itemStroke);
            if (renderer.getSeriesPaint(seriesIndex) == null) {
                renderer.setSeriesPaint(seriesIndex, color);
            }
            if (renderer.getSeriesFillPaint(seriesIndex) == null) {
                renderer.setSeriesFillPaint(seriesIndex, shapeFillPaint);
            }
            if (renderer.getSeriesOutlinePaint(seriesIndex) == null) {
                renderer.setSeriesOutlinePaint(seriesIndex, shapeOutlinePaint);
            }
            renderer.setSeriesOutlineStroke(seriesIndex, shapeOutlineStroke);
        }
        return renderer;
    }

    /**
     * Applies the same header fallback as getPlotKeys, so the keys match. A series with both a
     * left and a right axis key appears in both lists, and one with neither appears in none.
     */
    private TimeSeriesArrays getTimeSeriesArrays(Object key, boolean left) {
        TimeSeriesArrays timeSeriesArrays1 = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 1);
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray serie = timeSeriesArrays.get(i);
            Object o = chartOptions.getPlotKey(serie);
            if (o == null) {
                o = serie.getHeader();
            }
            if (o.equals(key)) {
                if (left) {
                    if (chartOptions.getLeftAxisKey(serie) != null) {
                        timeSeriesArrays1.add(serie);
                    }
                } else {
                    if (chartOptions.getRightAxisKey(serie) != null) {
                        timeSeriesArrays1.add(serie);
                    }
                }
            }
        }

        return timeSeriesArrays1;
    }

    /**
     * The axis key comes from the first series. Fixed tick values give a non-linear tick axis;
     * otherwise a non-NaN tick unit fixes the tick size. Sticky zero is set only when a range
     * bound is exactly 0, and subplotsMinimumRange, when set, replaces the computed minimum. Tick
     * font size 1.1 or less leaves the label empty. The caption falls back to the key's toString,
     * and the datum name is added for a Parameter key whose group has a datum.
     */
    private NumberAxis createRangeAxis(TimeSeriesArrays timeSeriesArrays, boolean left, String datumName) {
        // given the properties of an external data series, call the chartOptions to
        // get back the properties to be used for creating the range axis
        NumberAxisPlus axis;

        final Object key;
        if (left) {
            key = chartOptions.getLeftAxisKey(timeSeriesArrays.get(0));
        } else {
            key = chartOptions.getRightAxisKey(timeSeriesArrays.get(0));
        }

        final double[] tickValues = chartOptions.getAxisTickValues(key);
        if (tickValues != null) {
            axis = new NonLinearTicksNumberAxis(tickValues);
        } else {
            axis = new NumberAxisPlus();
            final double tickUnitSize = chartOptions.getAxisTickUnit(key);
            if (!Double.isNaN(tickUnitSize)) {
                axis.setTickUnit(new NumberTickUnit(tickUnitSize));
            }
        }

        axis.setUpperMargin(chartOptions.getAxisUpperMargin(key));
        axis.setLowerMargin(chartOptions.getAxisLowerMargin(key));

        final NumberFormat numberFormat = chartOptions.getAxisTickNumberFormat(key);
        if (numberFormat != null) {
            axis.setNumberFormatOverride(numberFormat);
        }

        axis.setAutoRangeIncludesZero(false);

        axis.setLabelFont(axisTitleFont);
        axis.setTickLabelFont(tickLabelFont);
        if (left) {
            axis.setMinLabelSpace(leftAxisLabelSpace);
            axis.setMinTickLabelSpace(leftAxisTickLabelSpace);
        } else {
            axis.setMinLabelSpace(rightAxisLabelSpace);
            axis.setMinTickLabelSpace(rightAxisTickLabelSpace);
        }

        axis.setScaleUnit(chartOptions.getAxisScaleUnit(key));

        //determine if zero should be fixed, and what the minimum range should be
        final Range minimumRange = getMinimumRange(timeSeriesArrays);
        axis.setAutoRangeStickyZero((minimumRange.getLowerBound() == 0 || minimumRange.getUpperBound() == 0));
        axis.setMinimumRange(Objects.requireNonNullElse(subplotsMinimumRange, minimumRange));

        if (axisTitleFont.getSize() <= 1.1) { // small fonts: empty axis label
            axis.setLabel("");
        } else {
            String axisCaption = chartOptions.getAxisCaption(key);
            if (axisCaption == null) {
                axisCaption = key.toString();
            }
            boolean hasDatum = false;
            if (key instanceof Parameter) {
                Parameter parameter = (Parameter) key;
                if (parameter.getGroup() != ParameterGroup.NONE) {
                    hasDatum = parameter.getGroup().hasDatum();
                }
            }
            if (datumName != null && hasDatum) {
                axisCaption = axisCaption + "  " + datumName;
            }
            axis.setLabel(axisCaption);
        }

        // Auto-range is set last, after the minimum range and tick settings are in place.
        axis.setAutoRange(chartOptions.isVerticalAxisAutoRange(key));
        return axis;
    }

    /**
     * Builds the shared axis of the combined plot from the first series' left axis key. When fixed
     * tick values are given, the axis is set on the plot here as well as by rebuild. A null range
     * whose reliable or doubtful minimum and maximum are equal widens by one on each side, for
     * example 5 and 5 become 4 to 6.
     */
    private NumberAxisPlus createRangeAxis(TimeSeriesArrays timeSeriesArrays, String datumName) {
        NumberAxisPlus numberaxisplus;
        final Object key = chartOptions.getLeftAxisKey(timeSeriesArrays.get(0));
        double[] tickValues = chartOptions.getAxisTickValues(key);
        if (tickValues != null) {
            numberaxisplus = new NonLinearTicksNumberAxis(tickValues);
            plot.setRangeAxis(numberaxisplus);
        } else {
            numberaxisplus = new NumberAxisPlus();
            double tickUnitSize = chartOptions.getAxisTickUnit(key);
            if (!Double.isNaN(tickUnitSize)) {
                numberaxisplus.setTickUnit(new NumberTickUnit(tickUnitSize));
            }
        }
        numberaxisplus.setUpperMargin(chartOptions.getAxisUpperMargin(key));
        numberaxisplus.setLowerMargin(chartOptions.getAxisLowerMargin(key));
        NumberFormat numberformat = chartOptions.getAxisTickNumberFormat(key);
        if (numberformat != null) {
            numberaxisplus.setNumberFormatOverride(numberformat);
        }
        numberaxisplus.setAutoRangeIncludesZero(false);
        numberaxisplus.setLabelFont(axisTitleFont);
        numberaxisplus.setTickLabelFont(tickLabelFont);
        numberaxisplus.setMinLabelSpace(leftAxisLabelSpace);
        numberaxisplus.setMinTickLabelSpace(leftAxisTickLabelSpace);
        numberaxisplus.setScaleUnit(chartOptions.getAxisScaleUnit(key));
        Range range = getMinimumRange(timeSeriesArrays);
        numberaxisplus.setAutoRangeStickyZero(range != null && (range.getLowerBound() == 0 || range.getUpperBound() == 0));
        if (subplotsMinimumRange != null) {
            numberaxisplus.setMinimumRange(subplotsMinimumRange);
        } else if (range == null && timeSeriesArrays.getMaxReliableOrDoubtful() == timeSeriesArrays.getMinReliableOrDoubtful()) {
            float min = timeSeriesArrays.getMinReliableOrDoubtful() - 1;
            float max = timeSeriesArrays.getMaxReliableOrDoubtful() + 1;
            numberaxisplus.setMinimumRange(new Range(min, max));
        } else {
            numberaxisplus.setMinimumRange(range);
        }
        if (axisTitleFont.getSize() <= 1.1) {
            numberaxisplus.setLabel("");
        } else {
            String label = chartOptions.getAxisCaption(key);
            if (label == null) {
                label = key.toString();
            }
            boolean hasDatum = false;
            if (key instanceof Parameter) {
                Parameter parameter = (Parameter) key;
                if (parameter.getGroup() != ParameterGroup.NONE) {
                    hasDatum = parameter.getGroup().hasDatum();
                }
            }
            if (datumName != null && hasDatum) {
                label = (new StringBuilder()).append(label).append("  ").append(datumName).toString();
            }
            numberaxisplus.setLabel(label);
        }
        numberaxisplus.setAutoRange(chartOptions.isVerticalAxisAutoRange(key));
        return numberaxisplus;
    }

    /**
     * The minimum starts at the model minimum and is lowered by any series minimum plus its datum.
     * The maximum is the largest non-NaN series maximum plus datum, which replaces the model
     * maximum even when smaller. Example: model 2 to 10 and one series 1 to 5 with datum 3 gives 2
     * to 8. JFreeChart's Range rejects a lower bound above the upper bound.
     */
    private Range getMinimumRange(TimeSeriesArrays timeSeriesArrays) {
        TimeSeriesCategoryModel model = (TimeSeriesCategoryModel) chartOptions.getSeriesObject(timeSeriesArrays.get(0));
        double min = model.getSeriesMin();
        double max = model.getSeriesMax();

        double maxLimitAxisChart = Double.NEGATIVE_INFINITY;
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray seriesArray = timeSeriesArrays.get(i);

            Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(seriesArray);
            // The datum is local unless chartOptions overrules this series to global, and it is
            // read at the system time rather than displayTime.
            float datumOfSerie = getDatum(seriesArray, !(overrulingGlobalDatum != null && overrulingGlobalDatum) && datumLocal, this.environment.getSystemTime());

            double minimumRange = chartOptions.getSeriesMin(seriesArray) + datumOfSerie;
            if (minimumRange < min) {
                min = minimumRange;
            }
            double v = chartOptions.getSeriesMax(seriesArray) + datumOfSerie;
            if (!Double.isNaN(v) && v > maxLimitAxisChart) {
                maxLimitAxisChart = v;
            }
        }

        if (maxLimitAxisChart != Double.NEGATIVE_INFINITY) {
            max = maxLimitAxisChart;
        }

        return new Range(min, max);
    }

    /**
     * A consumed event is ignored and a popup trigger is consumed here, but left-button handling
     * continues after that. A plain double click calls handleDoubleClick and then handleClick as
     * well; the Control state is passed to handleClick.
     */
    private void mouseReleasedListener(MouseEvent event) {
        if (event.isConsumed())
            return;
        if (event.isPopupTrigger()) {
            event.consume();
        }
        if (!SwingUtilities.isLeftMouseButton(event))
            return;
        if (event.getClickCount() == 2 && !event.isControlDown()) {
            chart.handleDoubleClick(event.getX(), event.getY(), chartPanel.getChartRenderingInfo());
        }
        chart.handleClick(event.getX(), event.getY(), chartPanel.getChartRenderingInfo(), event.isControlDown());
    }

    /**
     * Unlike init, this also lets the chart panel clean up its stored series properties for the
     * new arrays before rebuilding.
     */
    private void initialize(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null) {
            throw new IllegalArgumentException("timeSeriesArrays == nul");
        } else if (!timeSeriesArrays.containsCoverages() && !timeSeriesArrays.containsRatingCurve()) {
            this.timeSeriesArrays = timeSeriesArrays;
            chartPanel.cleanUpProperties(timeSeriesArrays);
            plotKeys = getPlotKeys();
            colors = new HashMap(timeSeriesArrays.size());
            rebuild();
        } else {
            throw new IllegalArgumentException("timeSeriesArrays must contain only SCALAR time series arrays !");
        }
    }

    /**
     * Returns null when chartOptions gives no overruling datum flag, so no datum name is added to
     * the axis caption.
     */
    private String getDatumName(TimeSeriesArray timeSeriesArray) {
        String datumName = null;
        final Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(timeSeriesArray);
        if (overrulingGlobalDatum != null) {
            if (!overrulingGlobalDatum) {
                datumName = localDatumName;
            } else {
                datumName = globalDatumName;
            }
        }
        return datumName;
    }
}
