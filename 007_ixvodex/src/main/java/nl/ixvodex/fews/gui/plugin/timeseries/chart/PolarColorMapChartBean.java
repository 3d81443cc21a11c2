/*
 * Shows scalar map time series as color-mapped charts, one ChartPanel per plot key, stacked top to
 * bottom in this panel. init or updateTimeSeriesArrays store the data and call rebuild, which
 * groups the arrays by plot key and builds for each group its datasets, a polar plot or, for
 * longitudinal 2D profiles, an XY plot, a paint scale legend and optional titles and legends.
 * setTime and update then load the scalar map valid at one time step into every dataset. The
 * arrays plotKeys, subPlotTimeSeriesArrays and subPlots are parallel by index, and the colors map
 * filled while sub plots are built is created only in init, so init must run before the other data
 * entry points.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartUtils;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.PolarColorMapRenderer;
import nl.ixvodex.libx.jfreechart.PolarPlotPlus;
import nl.ixvodex.libx.jfreechart.TableTitle;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.libx.jfreechart.XYZColorRenderer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.GrayPaintScale;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.title.PaintScaleLegend;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

/**
 * Panel showing scalar map {@link nl.ixvodex.util.timeseries.TimeSeriesArrays} as polar color maps,
 * or as XYZ color plots for longitudinal 2D profiles, with one sub plot per plot key.
 */

public class PolarColorMapChartBean extends javax.swing.JPanel implements CustomChartBean {
    /**
     * Receives the IOException raised when a scalar map cannot be read in setTime.
     */
    private static final Logger log = LogManager.getLogger();

    private Color backgroundColor = PredefinedColor.GENERAL_BACKGROUND.getColor();
    private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor();
    private java.awt.Image plotBackgroundImage = null;

    private Object[] plotKeys = null;
    private boolean verticalLegend = false;
    private String title = "untitled"; // NOTE: this is an arbitrary title meant to show that no title was set
    private String bottomTitle = null;
    private boolean legendVisible = true;
    private TimeSeriesArrays timeSeriesArrays = null;

    /**
     * Index i holds the chart for plotKeys[i]; replaced as a whole by createSubPlots on every
     * rebuild.
     */
    private ChartPanel[] subPlots = new ChartPanel[0];           // outer element which can optionally contain the actual plot
    /**
     * Per sub plot, the arrays that share that plot key and have a left axis key; index j within
     * an entry matches dataset j of that sub plot.
     */
    private TimeSeriesArrays[] subPlotTimeSeriesArrays = (TimeSeriesArrays[])TimeSeriesArrays.clasz.emptyArray();
    private LegendTitlePlus[] legends = LegendTitlePlus.clasz.emptyArray();
    private TableTitle bottomTextTitle = null;
    /**
     * Long.MIN_VALUE until a time is set; rebuild replays this value through update so newly built
     * datasets show the current step.
     */
    private long time = Long.MIN_VALUE;
    private final ChartOptions chartOptions;

    private Font axisTitleFont = org.jfree.chart.axis.Axis.DEFAULT_AXIS_LABEL_FONT;
    private Font tickLabelFont = org.jfree.chart.axis.Axis.DEFAULT_TICK_LABEL_FONT;
    private Font bottomTitleFont = SwingUtils.getScaledFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
    private Font legendFont = null;
    private Font titleFont = JFreeChart.DEFAULT_TITLE_FONT;

    /**
     * Minimum radius axis label spaces, read by createRadiusAxis whenever sub plots are built; the
     * resize listener sets both back to zero.
     */
    private double domainAxisTickLabelSpace = 0.0;
    private double domainAxisLabelSpace = 0.0;
    /**
     * Used as the minimum width of each legend only when legends are placed vertically on the
     * right.
     */
    private double rightLegendSpace = 0.0;
    /**
     * Series color per header, created in init and filled by createColors during each sub plot
     * build; getTimeSeriesArrayColor reads it.
     */
    private Map<TimeSeriesHeader, Color> colors = null;
    private boolean flipDirection = false;

    private String xAxisLabel = "Chainage (m)";
    private String yAxisLabel = "Depth (m)";

    // -------------------------------------
    // event handling
    // -------------------------------------

    private void resizedListener(ComponentEvent e) {
        // The label spaces only affect radius axes created afterwards, so charts already built
        // keep their current spacing until the next rebuild.
        domainAxisLabelSpace = 0.0; // reset label space
        domainAxisTickLabelSpace = 0.0; // reset tick label space
        repaint();
    }

    /**
     * Creates new instance of PolarColorMapChartBean
     */
    public PolarColorMapChartBean(ChartOptions chartOptions) {
        Arguments.require.notNull(chartOptions);
        this.chartOptions = chartOptions;

        // The adapter passes a generic event, hence the cast back to ComponentEvent.
        addComponentListener(new ComponentResizedAdapter(e -> resizedListener((ComponentEvent) e)));

        setLayout(new BorderLayout());
        setBackground(backgroundColor);
        // The panel paints its own background only when the background color is fully opaque, so a
        // translucent color lets the parent show through.
        setOpaque(backgroundColor.getAlpha() == 255);

        // This BoxLayout replaces the BorderLayout set above, so sub plots added in rebuild are
        // stacked vertically.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void setXAxisLabel(String s) {
        this.xAxisLabel = s;
    }

    public void setYAxisLabel(String s) {
        this.yAxisLabel = s;
    }

    public void setTitleFont(Font font) {
        // A null font falls back to the default chart title font scaled by SwingUtils rather than
        // clearing the title font.
        titleFont = (font == null) ? SwingUtils.getScaledFont(JFreeChart.DEFAULT_TITLE_FONT) : font;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public boolean isFlipDirection() {
        return flipDirection;
    }

    public void setFlipDirection(boolean flipDirection) {
        this.flipDirection = flipDirection;
    }

    public void setPlotBackgroundColor(Color plotBackgroundColor) {
        this.plotBackgroundColor = plotBackgroundColor;
    }

    public void setPlotBackgroundImage(java.awt.Image plotBackgroundImage) {
        this.plotBackgroundImage = plotBackgroundImage;
    }

    /**
     * Rebuild the Plot panel using the data set that is already set
     */
    public void rebuild() {

        // Old chart panels are detached from Swing and all per-sub-plot state is reset before
        // anything new is built, so no stale panel or legend survives a rebuild.
        removeAll(); // remove old content of panel
        clearPlot();

        // Each derived array below depends on plotKeys, so keys must be refreshed first; sub plot
        // i then gets only arrays whose plot key equals plotKeys[i] and that have a left axis key.
        plotKeys = getPlotKeys();
        subPlotTimeSeriesArrays = new TimeSeriesArrays[plotKeys.length];
        for (int i = 0; i < subPlotTimeSeriesArrays.length; i++)
            subPlotTimeSeriesArrays[i] = getTimeSeriesArrays(timeSeriesArrays, plotKeys[i], true);

        // createSubPlots reads subPlotTimeSeriesArrays and the legends read subPlots, which fixes
        // the order of these four calls.
        createSubPlots();
        addSubPlots();
        legends = createLegends();
        bottomTextTitle = createBottomTextTitle();

        // The main title goes only on the first sub plot so it appears once, at the top of the
        // stack; the bottom title goes only on the last sub plot.
        if (subPlots.length > 0 && title != null)
            subPlots[0].getChart().setTitle(new TextTitle(title,
                    titleFont,
                    PredefinedColor.PLOT_LABEL.getColor(),
                    Title.DEFAULT_POSITION,
                    Title.DEFAULT_HORIZONTAL_ALIGNMENT,
                    Title.DEFAULT_VERTICAL_ALIGNMENT,
                    Title.DEFAULT_PADDING));

        if (subPlots.length > 0 && bottomTextTitle != null)
            subPlots[subPlots.length - 1].getChart().addSubtitle(bottomTextTitle);

        // createLegends returns null when legends are hidden; otherwise it holds one legend per
        // sub plot, in the same order.
        if (legends != null)
            for (int i = 0; i < legends.length; i++)
                subPlots[i].getChart().addSubtitle(legends[i]);

        // New datasets start empty, so the stored time is pushed into them before repainting.
        update(time);
        repaint();
    }

    public void updateTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays, final String title, final String bottomTitle) {
        this.title = title;
        this.bottomTitle = bottomTitle;
        initialize(timeSeriesArrays);
        updateUI();
    }

    public void updateTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays) {
        // This overload clears both titles, so rebuild draws neither a main nor a bottom title.
        this.title = null;
        this.bottomTitle = null;
        initialize(timeSeriesArrays);
        updateUI();
    }

    @Override
    public Color getTimeSeriesArrayColor(final TimeSeriesArray timeSeriesArray) {
        // Looks up by header in the map filled during sub plot creation; a header never shown in a
        // sub plot yields null.
        return colors.get(timeSeriesArray.getHeader());
    }

    /**
     * Sets the data set and rebuilds the panel
     *
     * @param timeSeriesArrays the data set
     */
    @Override
    public void init(final TimeSeriesArrays timeSeriesArrays) {
        // Only an empty set or one whose common type is SCALAR_MAP passes; anything else fails the
        // argument check before any state changes.
        Arguments.require.notNull(timeSeriesArrays).
                isTrue(timeSeriesArrays.isEmpty() || timeSeriesArrays.getCommonType() == TimeSeriesArray.Type.SCALAR_MAP).
                isTrue(timeSeriesArrays.isEmpty() || timeSeriesArrays.getCommonDomainParameterCount() == 2 || true);

        // Only arrays with the first unit found are kept, so one chart never mixes units.
        this.timeSeriesArrays = TimeSeriesUtils.keepFirstUnit(timeSeriesArrays);
        this.plotKeys = getPlotKeys();
        // Sized from the input set, which may hold more arrays than the filtered set stored above.
        this.colors = new HashMap<TimeSeriesHeader, Color>(timeSeriesArrays.size());

        rebuild();
    }

    @Override
    public void update(final long time) {
        setTime(time);
        // After new scalar maps are loaded, XY axes are reconfigured so any auto range follows the
        // new data; polar plots are skipped.
        for (ChartPanel subPlot : subPlots)
            if (subPlot.getChart().getPlot() instanceof XYPlot) {
                subPlot.getChart().getXYPlot().getDomainAxis().configure();
                subPlot.getChart().getXYPlot().getRangeAxis().configure();
            }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setTime(long time) {
        this.time = time;

        // Outer loop is per sub plot, inner loop per array in that sub plot, matched to dataset j
        // through getDataSet.
        for (int i = 0; i < subPlots.length; i++) {
            final Plot plot = subPlots[i].getChart().getPlot();
            final TimeSeriesArrays arrays = subPlotTimeSeriesArrays[i];
            final int n = arrays.size();
            for (int j = 0; j < n; j++) {
                final TimeSeriesArray array = arrays.get(j);
                final ScalarMapXYZDataSet dataset = getDataSet(plot, j);
                // indexOfTime gives -1 when the array has no value at this time; the dataset then
                // receives null and shows no data.
                final int idx = array.indexOfTime(time);
                try {
                    // getScalarMap may read data and throw IOException.
                    dataset.setScalarMap((idx == -1) ? null : array.getScalarMap(idx));
                } catch (IOException e) {
                    // On a read failure the error is logged and the dataset is emptied so it does
                    // not keep showing the previous time step; a second failure while clearing is
                    // ignored.
                    log.error(e.getMessage(), e);
                    try {
                        dataset.setScalarMap(null);
                    } catch (IOException e1) {}
                }
            }
        }
    }

    /**
     * A polar plot holds the single dataset given in createPolarPlot and returns it whatever j is;
     * an XY plot holds one dataset per array, stored at index j by createXYZPlot.
     */
    private static ScalarMapXYZDataSet getDataSet(final Plot plot, final int j) {
        if (plot instanceof PolarPlot)
            return (ScalarMapXYZDataSet) ((PolarPlot) plot).getDataset();
        else
            return (ScalarMapXYZDataSet) ((XYPlot) plot).getDataset(j);
    }

    // -------------------------------------
    // Needed here by implicit generated interface methods
    // -------------------------------------

    @Override
    public void setDateFormat(final DateFormat dateFormat) {
    }

    @Override
    public void setDatumLocal(boolean datumLocal) {
    }

    @Override
    public void setVerticalLegend(boolean verticalLegend) {
        this.verticalLegend = verticalLegend;
    }

    @Override
    public void setLegendVisible(boolean legendVisible) {
        this.legendVisible = legendVisible;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setLegendFont(Font legendFont) {
        // A null font is ignored, keeping the previous legend font.
        if (legendFont == null) return;
        this.legendFont = legendFont;
    }

    @Override
    public void setAxisTitleFont(Font axisTitleFont) {
        // The font is stored for axes built later and also applied now to every existing sub plot.
        this.axisTitleFont = axisTitleFont;
        for (ChartPanel chartPanel : subPlots) {
            final Plot plot = chartPanel.getChart().getPlot();
            // For polar plots the font goes to the radius axis label and the angle labels; for XY
            // plots to both axis labels.
            if (plot instanceof PolarPlot) {
                final PolarPlot polarPlot = (PolarPlot) plot;
                polarPlot.getAxis().setLabelFont(axisTitleFont);
                polarPlot.setAngleLabelFont(axisTitleFont);
            } else {
                final org.jfree.chart.plot.XYPlot xyPlot = (org.jfree.chart.plot.XYPlot) plot;
                xyPlot.getDomainAxis().setLabelFont(axisTitleFont);
                xyPlot.getRangeAxis().setLabelFont(axisTitleFont);
            }
        }
    }

    @Override
    public void setBottomTitleFont(Font bottomTitleFont) {
        // The stored font is used by createBottomTextTitle; an existing bottom title is updated in
        // place.
        this.bottomTitleFont = bottomTitleFont;
        if (bottomTextTitle != null) bottomTextTitle.setFont(bottomTitleFont);
    }

    @Override
    public void setTickLabelFont(Font tickLabelFont) {
        this.tickLabelFont = tickLabelFont;
        // Like setAxisTitleFont, this updates existing sub plots and keeps the font for axes
        // created by createRadiusAxis.
        for (ChartPanel subPlot : subPlots) {
            final Plot plot = subPlot.getChart().getPlot();
            if (plot instanceof PolarPlot)
                ((PolarPlot) subPlot.getChart().getPlot()).getAxis().setTickLabelFont(tickLabelFont);
            else {
                final org.jfree.chart.plot.XYPlot xyPlot = (org.jfree.chart.plot.XYPlot) plot;
                xyPlot.getDomainAxis().setTickLabelFont(tickLabelFont);
                xyPlot.getRangeAxis().setTickLabelFont(tickLabelFont);
            }
        }
    }

    @Override
    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    // -------------------------------------
    // Local methods
    // -------------------------------------
    private LegendTitlePlus[] createBottomLegends() {
        // One entry per sub plot; entries are null when legends are vertical or hidden.
        final LegendTitlePlus[] legendTitles = new LegendTitlePlus[subPlots.length];
        for (int i = 0; i < legendTitles.length; i++)
            legendTitles[i] = createBottomLegend(subPlots[i].getChart().getPlot());

        return legendTitles;
    }

    private LegendTitlePlus createBottomLegend(Plot plot) {
        // Returns null both for vertical legends and when legends are hidden, so callers must
        // accept null entries.
        if (verticalLegend) return null;
        if (!legendVisible) return null;
        final LegendTitlePlus legendTitle = new LegendTitlePlus(plot);
        legendTitle.setMargin(new org.jfree.ui.RectangleInsets(1, 1, 1, 1));
        legendTitle.setPosition(RectangleEdge.BOTTOM);
        legendTitle.setVerticalAlignment(VerticalAlignment.TOP);
        if (legendFont != null) legendTitle.setItemFont(legendFont);

        return legendTitle;
    }

    private TableTitle createBottomTextTitle() {
        // No bottom title is built without text, or when legends are hidden, since the bottom
        // title is tied to legend visibility.
        if (bottomTitle == null) return null;
        if (!legendVisible) return null;
        final TableTitle textTitle = new TableTitle(bottomTitle);

        textTitle.setMargin(new org.jfree.ui.RectangleInsets(1, 1, 1, 1));
        textTitle.setPosition(RectangleEdge.BOTTOM);
        textTitle.setHorizontalAlignment(org.jfree.ui.HorizontalAlignment.LEFT);
        textTitle.setVerticalAlignment(VerticalAlignment.TOP);
        textTitle.setFont(bottomTitleFont);

        return textTitle;
    }

    private LegendTitlePlus[] createLegends() {
        // Returns null rather than an empty array when legends are hidden; rebuild checks for null
        // before adding legends.
        if (!legendVisible) return null;

        final LegendTitlePlus[] legendTitles = new LegendTitlePlus[subPlots.length];
        for (int i = 0; i < subPlots.length; i++) {
            final LegendTitlePlus legendTitle = new LegendTitlePlus(subPlots[i].getChart().getPlot());
            legendTitle.setMargin(new org.jfree.ui.RectangleInsets(1, 1, 1, 1));
            // Vertical legends sit on the right with at least rightLegendSpace as width; otherwise
            // legends sit below the plot.
            legendTitle.setPosition(verticalLegend ? RectangleEdge.RIGHT : RectangleEdge.BOTTOM);
            legendTitle.setHorizontalAlignment(org.jfree.ui.HorizontalAlignment.LEFT);
            legendTitle.setVerticalAlignment(VerticalAlignment.TOP);
            if (legendFont != null) legendTitle.setItemFont(legendFont);
            if (verticalLegend) legendTitle.setMinimumWidth(rightLegendSpace);

            legendTitles[i] = legendTitle;
        }
        return legendTitles;
    }

    /**
     * Expects colors to exist already, so init must have run before any sub plot is built.
     */
    private void createColors(final TimeSeriesArrays timeSeriesArrays, UniqueColorReleaser colorReleaser) {
        final int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final Color color;
            // Color priority is the series color from the options, then a unique color close to
            // the preferred color, then the next free unique color; each is mapped through the
            // LINES remapping factory.
            final Color seriesColor = chartOptions.getSeriesColor(timeSeriesArray);
            if (seriesColor == null) {
                final Color preferredColor = chartOptions.getPreferredSeriesColor(timeSeriesArray);
                // Either way the releaser hands out a color not yet reserved, so series in one sub
                // plot get distinct colors.
                if (preferredColor == null)
                    color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(colorReleaser.getUniqueColor());
                else
                    color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(colorReleaser.getUniqueColor(preferredColor));
            } else {
                color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(seriesColor);
                // The remapped fixed color is reserved so later automatic picks avoid it.
                colorReleaser.reserveColor(color);
            }
            // A header in several sub plots gets the color chosen in the last one built.
            colors.put(timeSeriesArray.getHeader(), color);
        }
    }

    /**
     * Collects distinct plot keys in first-seen order; for example, arrays with keys A, B, A
     * produce [A, B], so two sub plots in that order.
     */
    private Object[] getPlotKeys() {
        final Set<Object> values = new LinkedHashSet<Object>();
        final int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            Object value = chartOptions.getPlotKey(timeSeriesArray);
            // An array without a plot key is keyed by its own header, giving it a sub plot of its
            // own unless another array shares that header.
            if (value == null) value = timeSeriesArray.getHeader();
            values.add(value);
        }
        return values.toArray();
    }

    /**
     * Runs before createColors so fixed and preferred colors are claimed before any automatic
     * color is handed out; a fixed series color takes precedence over a preferred one.
     */
    private void reservePreferredColors(final TimeSeriesArrays timeSeriesArrays, UniqueColorReleaser colorReleaser) {
        final int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            final Color seriesColor = chartOptions.getSeriesColor(timeSeriesArrays.get(i));
            if (seriesColor != null)
                colorReleaser.reserveColor(seriesColor);
            else {
                final Color preferredColor = chartOptions.getPreferredSeriesColor(timeSeriesArrays.get(i));
                if (preferredColor != null)
                    colorReleaser.reserveColor(preferredColor);
            }
        }
    }

    // clear sub plot state
    private void clearPlot() {
        // Only sub plot fields are reset; plotKeys, colors and the data set are left for rebuild
        // to refresh.
        subPlots = new ChartPanel[0];
        subPlotTimeSeriesArrays = (TimeSeriesArrays[])TimeSeriesArrays.clasz.emptyArray();
        legends = LegendTitlePlus.clasz.emptyArray();
    }

    private void addSubPlots() {
        for (ChartPanel subPlot : subPlots) add(subPlot);
    }

    /**
     * plotKeys and subPlotTimeSeriesArrays must have equal length, as rebuild ensures, since both
     * are read at the same index.
     */
    private void createSubPlots() {
        final ChartPanel[] chartPanels = new ChartPanel[plotKeys.length];
        for (int i = 0; i < plotKeys.length; i++)
            chartPanels[i] = createSubPlot(plotKeys[i], subPlotTimeSeriesArrays[i]);
        subPlots = chartPanels;
    }

    /**
     * Requires at least one array in the given set, since the first array decides the plot type,
     * the radius axis and the paint scale legend caption.
     */
    private ChartPanel createSubPlot(Object plotKey, TimeSeriesArrays timeSeriesArrays) {
        // The header of the first array is cast to FewsTimeSeriesHeader; a LONGITUDINAL_2D_PROFILE
        // post processing type selects an XY color plot, any other type a polar plot.
        final boolean longitudinalProfile = ((FewsTimeSeriesHeader)timeSeriesArrays.get(0).getHeader()).getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE;

        // One empty dataset per array; setTime fills them later with scalar maps.
        final ScalarMapXYZDataSet[] scalarMapXYZDataSetArr = new ScalarMapXYZDataSet[timeSeriesArrays.size()];

        for (int i = 0; i < scalarMapXYZDataSetArr.length; i++) {
            final ScalarMapXYZDataSet dataSet = new ScalarMapXYZDataSet();
            // For profiles the x values are scaled by the chainage multiplier from the options.
            if (longitudinalProfile)  dataSet.setXAxisUnitConversionMultiplier((float)chartOptions.getChainageMultiplier());
            dataSet.setName(chartOptions.getSeriesCaption(timeSeriesArrays.get(i)));
            scalarMapXYZDataSetArr[i] = dataSet;
        }
        // A paint scale from the options is used as is; otherwise a gray scale spans the values of
        // these arrays.
        final PaintScale paintScale = getPaintScale(plotKey, timeSeriesArrays);
        // A polar plot uses only the first array and first dataset, while an XY plot gets every
        // dataset.
        final Plot basePlot = longitudinalProfile ? createXYZPlot(timeSeriesArrays, scalarMapXYZDataSetArr, paintScale) :
                createPolarPlot(timeSeriesArrays.get(0), scalarMapXYZDataSetArr[0], paintScale);
        basePlot.setBackgroundPaint(plotBackgroundColor);
        basePlot.setOutlineVisible(false);
        // When an image is set, background alpha 1 draws it fully opaque over the plot background.
        if (plotBackgroundImage != null) {
            basePlot.setBackgroundAlpha(1);
            basePlot.setBackgroundImage(plotBackgroundImage);
        }

        // A fresh releaser per sub plot, so color uniqueness holds within one sub plot only.
        final UniqueColorReleaser colorReleaser = new UniqueColorReleaser();
        reservePreferredColors(timeSeriesArrays, colorReleaser);
        createColors(timeSeriesArrays, colorReleaser);

        final JFreeChart chart = new JFreeChartPlus(basePlot);
        chart.setAntiAlias(false);
        chart.setBackgroundPaint(backgroundColor);
        // The default legend is removed; the paint scale legend and, through rebuild, the
        // LegendTitlePlus legends take its place.
        chart.removeLegend();
        chart.addSubtitle(createPaintScaleLegend(plotKey, paintScale));

        // The tooltip maps the mouse position to polar coordinates of the first dataset and shows
        // the z value with its y and x values.
        final ChartPanel chartPanel = new ChartPanel(chart) {
            @Override
            public String getToolTipText(MouseEvent e) {
                final ScalarMapXYZDataSet scalarMapXYZDataSet = scalarMapXYZDataSetArr[0];
                // No tooltip while the dataset holds no data.
                if (scalarMapXYZDataSet.getSeriesCount() == 0) return null;
                final Rectangle2D area = getScreenDataArea();
                final double cx = area.getCenterX();
                final double cy = area.getCenterY();
                final double offsetY = e.getY() - cy;
                final double offsetX = e.getX() - cx;
                // radius relative to the polar area, 1 at the outer edge
                final double radius = Math.sqrt(offsetX * offsetX + offsetY * offsetY) / (area.getHeight() - 40) * 2;
                // Radius is the distance from the data area center divided by half of (height -
                // 40); for a height of 440 a point 100 pixels from the center gives 100 / 400 * 2
                // = 0.5, and values above 1 lie outside the polar area.
                if (radius > 1) return null;

                final float minDepth = scalarMapXYZDataSet.getMinY();
                final float maxDepth = scalarMapXYZDataSet.getMaxY();
                // Radius is scaled linearly between the dataset's min and max y; with min 0, max
                // 20 and radius 0.5 the depth is 10.
                final double depth = (maxDepth - minDepth) * radius + minDepth;
                // Angle is measured clockwise from the top: straight above gives 0, right 90,
                // below 180 and left 270 degrees.
                final double angle = (Math.atan2(offsetX, offsetY) / Math.PI) * -180 + 180;
                // A closest index of -1 means no matching y or x sample, and no tooltip is shown.
                final int yIdx = scalarMapXYZDataSet.getClosestIndexY((float)depth);
                if (yIdx == -1) return null;
                final int xIdx = scalarMapXYZDataSet.getClosestIndexX((float)angle);
                if (xIdx == -1) return null;

                return
                        "<html>" +
                        scalarMapXYZDataSet.getZValueForXYIndices(yIdx, xIdx) +
                        "<br/>(" + scalarMapXYZDataSet.getYValue(yIdx) + ", " + scalarMapXYZDataSet.getXValue(xIdx) + ")" +
                        "</html>";
            }
        };
        // A large maximum draw size makes the chart render at the panel's real size instead of
        // being drawn smaller and scaled up.
        chartPanel.setMaximumDrawWidth(10000);
        chartPanel.setMaximumDrawHeight(10000);
        chartPanel.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        chartPanel.setRefreshBuffer(true);
        chartPanel.addMouseListener(new MouseReleasedAdapter(e -> mouseReleasedListener((MouseEvent) e)));
        // Without an entity collection no chart entities are recorded; the tooltip above works
        // from mouse coordinates alone.
        chartPanel.getChartRenderingInfo().setEntityCollection(null);
        chartPanel.setMouseZoomable(false);

        return chartPanel;
    }

    private PolarPlotPlus createPolarPlot(final TimeSeriesArray columnTimeSeriesArray, final ScalarMapXYZDataSet dataSet, final PaintScale paintScale) {
        final PolarPlotPlus plot = new PolarPlotPlus();
        plot.setDataset(dataSet);
        plot.setAxis(createRadiusAxis(columnTimeSeriesArray));
        final PolarColorMapRenderer renderer = new PolarColorMapRenderer();
        // The renderer takes the flipDirection setting current at build time; changing it later
        // needs a rebuild.
        renderer.setFlipDirection(flipDirection);
        renderer.setPaintScale(paintScale);
        plot.setRenderer(renderer);
        return plot;
    }

    /**
     * Dataset i is stored at index i, which getDataSet relies on when setTime fills the XY
     * datasets.
     */
    private XYPlotPlus createXYZPlot(final TimeSeriesArrays timeSeriesArrays, final ScalarMapXYZDataSet[] dataSets, final PaintScale paintScale) {
        final XYPlotPlus plot = new XYPlotPlus();

        for (int i = 0; i < dataSets.length; i++) plot.setDataset(i, dataSets[i]);

        final NumberAxisPlus domainAxis = new NumberAxisPlus(xAxisLabel);
        plot.setDomainAxis(domainAxis);

        // The y label gets a second, blank line.
        final NumberAxisPlus rangeAxis = new NumberAxisPlus(yAxisLabel + '\n' + ' ');
        // Inverted so depth increases downward.
        rangeAxis.setInverted(true);
        plot.setRangeAxis(rangeAxis);

        final FloatRange sigmaReferenceRange = timeSeriesArrays.getSigmaReferenceRange();
        // A non-empty sigma reference range fixes the vertical range; otherwise the axis keeps its
        // default range.
        if (sigmaReferenceRange != FloatRange.EMPTY) {
            final Range range = new Range(sigmaReferenceRange.getLowerValue(), sigmaReferenceRange.getUpperValue());
            rangeAxis.setRange(range);
        }

        final XYZColorRenderer renderer = new XYZColorRenderer(false);
        renderer.setPaintScale(paintScale);
        plot.setRenderer(renderer);
        return plot;
    }

    /**
     * Builds the radius axis from the options entry keyed by the right axis key of the given
     * array.
     */
    private NumberAxis createRadiusAxis(TimeSeriesArray timeSeriesArray) {

        final Object axisKey = chartOptions.getRightAxisKey(timeSeriesArray);

        final NumberAxisPlus axis;

        // Explicit tick values select a non-linear tick axis; otherwise a fixed tick unit is
        // applied only when the options give a value other than NaN.
        final double[] tickValues = chartOptions.getAxisTickValues(axisKey);
        if (tickValues != null)
            axis = new NonLinearTicksNumberAxis(tickValues);
        else {
            final NumberAxisPlus naPlus = new NumberAxisPlus();
            final double tickUnit = chartOptions.getAxisTickUnit(axisKey);
            if (!Double.isNaN(tickUnit))
                naPlus.setTickUnit(new NumberTickUnit(tickUnit));
            axis = naPlus;
        }

        // The margins are applied to the space outside the data range.
        axis.setUpperMargin(chartOptions.getAxisUpperMargin(axisKey));
        axis.setLowerMargin(chartOptions.getAxisLowerMargin(axisKey));

        // Auto range is off while the range is set up; the option value decides the final setting
        // at the end.
        axis.setAutoRange(false);

        final NumberFormat tickNumberFormat = chartOptions.getAxisTickNumberFormat(axisKey);
        if (tickNumberFormat != null) axis.setNumberFormatOverride(tickNumberFormat);

        axis.setAutoRangeIncludesZero(false);
        axis.setLabelFont(axisTitleFont);
        axis.setTickLabelFont(tickLabelFont);

        axis.setMinLabelSpace(domainAxisLabelSpace);
        axis.setMinTickLabelSpace(domainAxisTickLabelSpace);
        axis.setScaleUnit(chartOptions.getAxisScaleUnit(axisKey));

        // The axis range comes from the first domain axis range of the array, and also becomes the
        // default range used when the axis is reset.
        final Range range = JFreeChartUtils.toRange(timeSeriesArray.getDomainAxisRange(0));
        // Sticky zero is on only when one range bound is exactly zero, e.g. 0 to 50 but not 5 to
        // 50.
        axis.setAutoRangeStickyZero(range.getLowerBound() == 0 || range.getUpperBound() == 0);

        axis.setRange(range);
        axis.setDefaultRange(range);
        // Font.getSize returns an int, so this hides the label for sizes of 1 or less.
        if (axisTitleFont.getSize() <= 1.1)
            axis.setLabel("");
        else {
            // Without a caption in the options the key's toString is used as the label.
            String s = chartOptions.getAxisCaption(axisKey);
            if (s == null) s = axisKey.toString();
            axis.setLabel(s);
        }

        // Called last so that autoRange does not take effect before the range and default range
        // are set.
        axis.setAutoRange(chartOptions.isVerticalAxisAutoRange(axisKey));

        return axis;
    }
    // -------------------------------------
    // event handling
    // -------------------------------------

    private void mouseReleasedListener(MouseEvent e) {
        // An event already consumed elsewhere is ignored; a popup trigger is consumed here.
        if (e.isConsumed()) return;
        if (e.isPopupTrigger()) e.consume();
        // Only left button releases go past this point.
        if (!SwingUtilities.isLeftMouseButton(e)) return;
    }

    /**
     * Unlike init, this neither checks the type nor keeps only the first unit, and it reuses the
     * colors map created by init.
     */
    private void initialize(final TimeSeriesArrays timeSeriesArrays) {
        this.timeSeriesArrays = timeSeriesArrays;
        this.plotKeys = getPlotKeys();
        rebuild();
    }

    /**
     * Result is also used by createPaintScaleLegend for the legend axis range.
     */
    private PaintScale getPaintScale(final Object plotKey, final TimeSeriesArrays timeSeriesArrays) {
        final PaintScale paintScale = chartOptions.getPaintScale(plotKey);
        if (paintScale != null) return paintScale;

        // Bounds are the smallest and largest values flagged reliable or doubtful across the sub
        // plot's arrays.
        final float min = timeSeriesArrays.getMinReliableOrDoubtful();
        final float max = timeSeriesArrays.getMaxReliableOrDoubtful();
        // Equal bounds would give a zero-width scale, which GrayPaintScale does not accept. The
        // upper bound is nudged to the next float value above it.
        if (min == max)
            return new GrayPaintScale(min, Math.nextUp(min));
        else
            return new GrayPaintScale(min, max);
    }

    /**
     * The arrays are filtered again from the full data set by plot key, and the first one's left
     * axis key names the scale axis.
     */
    private PaintScaleLegend createPaintScaleLegend(final Object plotKey, final PaintScale paintScale) {
        final TimeSeriesArrays timeSeriesArrays = getTimeSeriesArrays(this.timeSeriesArrays, plotKey, true);
        // Without a caption in the options, the left axis key's toString is used, so this key must
        // not be null; getTimeSeriesArrays keeps only arrays where it is set.
        final Object columnKey = chartOptions.getLeftAxisKey(timeSeriesArrays.get(0));
        String s = chartOptions.getAxisCaption(columnKey);
        if (s == null) s = columnKey.toString();
        final NumberAxis scaleAxis = new NumberAxis(s);
        scaleAxis.setLabelFont(axisTitleFont);
        final PaintScaleLegend legend = new PaintScaleLegend(paintScale, scaleAxis);
        // The scale axis spans exactly the paint scale bounds so ticks line up with the color
        // strip.
        scaleAxis.setRange(new Range(paintScale.getLowerBound(), paintScale.getUpperBound()));
        legend.setAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        legend.setAxisOffset(0);
        // The legend sits on the right side of the chart, with a 10 pixel wide color strip.
        legend.setMargin(new RectangleInsets(0, 5, 50, 5));
        legend.setPadding(new RectangleInsets(0, 10, 10, 10));
        legend.setStripWidth(10);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        legend.setHorizontalAlignment(org.jfree.ui.HorizontalAlignment.LEFT);
        legend.setPosition(RectangleEdge.RIGHT);
        return legend;
    }

    /**
     * Returns a new set holding the arrays whose plot key, or header if none, equals plotKey and
     * that have an axis key on the chosen side; input order is kept.
     */
    public TimeSeriesArrays getTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, Object plotKey, boolean leftAxis) {
        final TimeSeriesArrays arrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 1);
        final int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            Object subPlotKey = chartOptions.getPlotKey(timeSeriesArray);
            // Uses the same header fallback as getPlotKeys so the keys built there match here.
            if (subPlotKey == null) subPlotKey = timeSeriesArray.getHeader();
            if (subPlotKey.equals(plotKey)) {
                // leftAxis true checks the left axis key, false the right; arrays without that key
                // are dropped.
                final Object key = leftAxis ? chartOptions.getLeftAxisKey(timeSeriesArray) : chartOptions.getRightAxisKey(timeSeriesArray);
                if (key != null) arrays.add(timeSeriesArray);
            }
        }
        return arrays;
    }

}
