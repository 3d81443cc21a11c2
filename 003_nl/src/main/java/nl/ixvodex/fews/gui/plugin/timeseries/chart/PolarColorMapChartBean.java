/*
 * Shows scalar-map time series as a vertical stack of charts, one chart per distinct plot key.
 * Each chart is a polar color map, or, when its series come from a longitudinal 2D profile, an XY
 * color plot with an inverted vertical axis. init and updateTimeSeriesArrays store the series and
 * call rebuild, which groups them by plot key, recreates every chart with its legends and titles,
 * and ends with update(time) so the new datasets show the scalar maps for the current time.
 * subPlots and subPlotTimeSeriesArrays are parallel arrays indexed by chart, and setTime walks
 * both. The font setters also change existing axes at once, while the title, legend, background
 * and flip settings only take effect on the next rebuild.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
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
import nl.ixvodex.util.FastDateFormat;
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
import org.jfree.chart.axis.Axis;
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
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

public class PolarColorMapChartBean extends JPanel implements CustomChartBean {
    private static final Logger log = LogManager.getLogger();
    private Color backgroundColor = PredefinedColor.GENERAL_BACKGROUND.getColor();
    private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor();
    private Image plotBackgroundImage = null;

    /**
     * Distinct plot keys in first-seen order, each producing one chart at the same index in
     * subPlots.
     */
    private Object[] plotKeys = null;
    private boolean verticalLegend = false;
    private String title = "untitled";
    private String bottomTitle = null;
    private boolean legendVisible = true;

    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * Replaced as a whole on every rebuild; BoxLayout stacks these panels top to bottom.
     */
    private ChartPanel[] subPlots = new ChartPanel[0];
    /**
     * Series shown by each chart, indexed like subPlots; setTime assumes both arrays have the same
     * length.
     */
    private TimeSeriesArrays[] subPlotTimeSeriesArrays = TimeSeriesArrays.clasz.emptyArray();
    private LegendTitlePlus[] legends = LegendTitlePlus.clasz.emptyArray();
    private TableTitle bottomTextTitle = null;
    /**
     * Stays Long.MIN_VALUE until the first update or setTime call; rebuild passes it back to
     * update so a rebuilt chart shows the same moment.
     */
    private long time = Long.MIN_VALUE;
    private final ChartOptions chartOptions;

    private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
    private Font tickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
    private Font bottomTitleFont = SwingUtils.getScaledFont(new Font("SansSerif", Font.PLAIN, 12));
    private Font legendFont = null;
    private Font titleFont = JFreeChart.DEFAULT_TITLE_FONT;
    /**
     * The two label spaces are passed to radius axes as minimum spaces and are reset to 0 whenever
     * the panel is resized.
     */
    private double domainAxisTickLabelSpace = 0d;
    private double domainAxisLabelSpace = 0d;
    /**
     * Used as the minimum width of legends placed on the right when verticalLegend is set.
     */
    private double rightLegendSpace = 0d;
    /**
     * Created by init and filled by createColors while each chart is built; a repeated header
     * overwrites its earlier entry.
     */
    private Map<TimeSeriesHeader, Color> colors = null;
    private boolean flipDirection = false;
    private String xAxisLabel = "Chainage (m)";
    private String yAxisLabel = "Depth (m)";


    /**
     * Only clears the stored label spaces and repaints; existing axes keep their settings until
     * the next rebuild creates new radius axes.
     */
    private void resizedListener(ComponentEvent evt) {
        domainAxisLabelSpace = 0d;
        domainAxisTickLabelSpace = 0d;
        repaint();
    }

    /**
     * The BorderLayout set first is replaced by the Y-axis BoxLayout below, so charts stack
     * vertically; the panel is opaque only when the background alpha is 255, letting a translucent
     * background show the parent.
     */
    public PolarColorMapChartBean(ChartOptions chartOptions) {
        Arguments.require.notNull(chartOptions);
        this.chartOptions = chartOptions;
        addComponentListener(new ComponentResizedAdapter(evt -> resizedListener(evt)));
        setLayout(new BorderLayout());
        setBackground(backgroundColor);
        setOpaque(backgroundColor.getAlpha() == 255);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void setXAxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }

    public void setYAxisLabel(String yAxisLabel) {
        this.yAxisLabel = yAxisLabel;
    }

    public void setTitleFont(Font titleFont) {
        // A null font falls back to a scaled copy of the default chart title font.
        this.titleFont = titleFont == null ? SwingUtils.getScaledFont(JFreeChart.DEFAULT_TITLE_FONT) : titleFont;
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

    public void setPlotBackgroundImage(Image plotBackgroundImage) {
        this.plotBackgroundImage = plotBackgroundImage;
    }

    /**
     * Order matters: the old arrays are cleared, the keys and per-key series are computed, and
     * only then are charts created, since createSubPlot reads subPlotTimeSeriesArrays[i]. Legends
     * come after the charts because each wraps a chart's plot, and update(time) comes last so the
     * new datasets get data. With no series there are no keys and the panel stays empty.
     */
    public void rebuild() {
        removeAll();
        clearPlot();
        plotKeys = getPlotKeys();
        subPlotTimeSeriesArrays = new TimeSeriesArrays[plotKeys.length];
        // Passing true keeps only series that have a left axis key.
        for (int i = 0; i < subPlotTimeSeriesArrays.length; i++) subPlotTimeSeriesArrays[i]
            = getTimeSeriesArrays(timeSeriesArrays, plotKeys[i], true);
        createSubPlots();
        addSubPlots();
        legends = createLegends();
        bottomTextTitle = createBottomTextTitle();
        // The main title goes on the top chart only and the bottom title on the last chart, so the
        // stack reads as one figure.
        if(subPlots.length > 0 && title != null) {
            subPlots[0].getChart().setTitle(new TextTitle(title, titleFont, PredefinedColor.PLOT_LABEL.getColor(),
                    Title.DEFAULT_POSITION, Title.DEFAULT_HORIZONTAL_ALIGNMENT, Title.DEFAULT_VERTICAL_ALIGNMENT,
                    Title.DEFAULT_PADDING));
        }
        if(subPlots.length > 0 && bottomTextTitle != null) {
            subPlots[subPlots.length - 1].getChart().addSubtitle(bottomTextTitle);
        }
        // legends is null when legends are hidden; otherwise it has one entry per chart at the
        // same index.
        if(legends != null) {
            for (int i = 0; i < legends.length; i++) {
                subPlots[i].getChart().addSubtitle(legends[i]);
            }
        }
        update(time);
        repaint();
    }

    /**
     * The titles are set before initialize because rebuild reads them. Unlike init, this path
     * neither applies keepFirstUnit nor recreates the color map.
     */
    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, String title, String bottomTitle) {
        this.title = title;
        this.bottomTitle = bottomTitle;
        initialize(timeSeriesArrays);
        updateUI();
    }

    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) {
        // These are cleared before the rebuild, so it shows no titles.
        this.title = null;
        this.bottomTitle = null;
        initialize(timeSeriesArrays);
        updateUI();
    }


    @Override
    public Color getTimeSeriesArrayColor(TimeSeriesArray timeSeriesArray) {
        // Looks the color up by header; a series whose color was never created yields null.
        return colors.get(timeSeriesArray.getHeader());
    }

    @Override
    public void init(TimeSeriesArrays timeSeriesArrays) {
        // Requires a non-null set whose series, when there are any, all have the SCALAR_MAP type.
        Arguments.require.notNull(timeSeriesArrays)
                .isTrue(timeSeriesArrays.isEmpty() ||
                        timeSeriesArrays.getCommonType() == TimeSeriesArray.Type.SCALAR_MAP)
                .isTrue(timeSeriesArrays.isEmpty() ||
                        (timeSeriesArrays.getCommonDomainParameterCount() == 2) || true);
        // Plot keys and charts are built from this stored set, while the color map is sized on the
        // argument.
        this.timeSeriesArrays = TimeSeriesUtils.keepFirstUnit(timeSeriesArrays);
        plotKeys = getPlotKeys();
        colors = new HashMap<TimeSeriesHeader, Color>(timeSeriesArrays.size());
        rebuild();
    }

    @Override
    public void update(long time) {
        setTime(time);
        for (ChartPanel subPlot : subPlots) {
            if(subPlot.getChart().getPlot() instanceof XYPlot) {
                subPlot.getChart().getXYPlot().getDomainAxis().configure();
                subPlot.getChart().getXYPlot().getRangeAxis().configure();
            }
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setTime(long time) {
        // For chart i, the j-th series feeds the j-th dataset. indexOfTime returning -1 means the
        // series has no value at that time, and the dataset is given null. On a read error the
        // dataset is also set to null, so the chart does not keep the previous time's map.
        this.time = time;
        for (int i = 0; i < subPlots.length; i++) {
            Plot plot = subPlots[i].getChart().getPlot();
            TimeSeriesArrays timeSeriesArrays = subPlotTimeSeriesArrays[i];
            int nTimeSeriesArray = timeSeriesArrays.size();
            for (int j = 0; j < nTimeSeriesArray; j++) {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
                ScalarMapXYZDataSet dataSet = getDataSet(plot, j);
                int index = timeSeriesArray.indexOfTime(time);
                try {
                    dataSet.setScalarMap(index == -1 ? null : timeSeriesArray.getScalarMap(index));
                } catch (IOException e) {
                    log.error(e);
                    try {
                        dataSet.setScalarMap(null);
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * A polar plot has a single dataset and ignores index, while an XY plot holds one dataset per
     * series at its index.
     */
    private static ScalarMapXYZDataSet getDataSet(Plot plot, int index) {
        return plot instanceof PolarPlot ? (ScalarMapXYZDataSet) ((PolarPlot) plot).getDataset() : (ScalarMapXYZDataSet ) ((XYPlot) plot).getDataset(index);
    }

    @Override
    public void setDateFormat(FastDateFormat dateFormat) {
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
        // Null is ignored and the previous font kept; legends pick the font up only on the next
        // rebuild.
        if (legendFont == null) return;
        this.legendFont = legendFont;
    }

    @Override
    public void setAxisTitleFont(Font axisTitleFont) {
        // Changes existing charts at once and is also read by axes built later. Polar plots get it
        // on both the radius axis label and the angle labels.
        this.axisTitleFont = axisTitleFont;
        for (ChartPanel subPlot : subPlots) {
            Plot plot = subPlot.getChart().getPlot();
            if(plot instanceof PolarPlot) {
                PolarPlot polarPlot = (PolarPlot)plot;
                polarPlot.getAxis().setLabelFont(axisTitleFont);
                polarPlot.setAngleLabelFont(axisTitleFont);
            } else {
                XYPlot xyPlot = (XYPlot) plot;
                xyPlot.getDomainAxis().setLabelFont(axisTitleFont);
                xyPlot.getRangeAxis().setLabelFont(axisTitleFont);
            }
        }
    }

    @Override
    public void setBottomTitleFont(Font bottomTitleFont) {
        // Applies at once to the existing bottom title, if any, and to titles created by later
        // rebuilds.
        this.bottomTitleFont = bottomTitleFont;
        if(bottomTextTitle != null) {
            bottomTextTitle.setFont(bottomTitleFont);
        }
    }
    @Override
    public void setTickLabelFont(Font tickLabelFont) {
        // As with the axis title font, existing axes change at once; for polar plots only the
        // radius axis has tick labels set here.
        this.tickLabelFont = tickLabelFont;
        for (ChartPanel subPlot : subPlots) {
            Plot plot = subPlot.getChart().getPlot();
            if(plot instanceof PolarPlot) {
                ((PolarPlot) subPlot.getChart().getPlot()).getAxis().setTickLabelFont(tickLabelFont);
            } else {
                XYPlot xyPlot = (XYPlot) plot;
                xyPlot.getDomainAxis().setTickLabelFont(tickLabelFont);
                xyPlot.getRangeAxis().setTickLabelFont(tickLabelFont);
            }
        }
    }

    @Override
    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    /**
     * Builds one entry per chart; entries are null when legends are vertical or hidden.
     */
    private LegendTitlePlus[] createBottomLegends() {
        LegendTitlePlus[] bls = new LegendTitlePlus[subPlots.length];
        for (int i = 0; i < bls.length; i++) {
            bls[i] = createBottomLegend(subPlots[i].getChart().getPlot());
        }
        return bls;
    }

    /**
     * Returns null for a vertical or hidden legend, so the caller has nothing to add.
     */
    private LegendTitlePlus createBottomLegend(Plot plot) {
        if (verticalLegend) return null;
        if (!legendVisible) return null;
        LegendTitlePlus legend = new LegendTitlePlus(plot);
        legend.setMargin(new RectangleInsets(1d, 1d, 1d, 1d));
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        if (legendFont != null) legend.setItemFont(legendFont);
        return legend;
    }

    /**
     * The bottom title is also dropped when legends are hidden, and null means no subtitle is
     * added in rebuild.
     */
    private TableTitle createBottomTextTitle() {
        if(bottomTitle == null) return null;
        if (!legendVisible) return null;
        TableTitle legend = new TableTitle(bottomTitle);
        legend.setMargin(new RectangleInsets(1d, 1d, 1d, 1d));
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        legend.setFont(bottomTitleFont);
        return legend;
    }

    /**
     * Returns null when legends are hidden. A vertical legend sits on the right with at least
     * rightLegendSpace width; otherwise it goes below the plot.
     */
    private LegendTitlePlus[] createLegends() {
        if (!legendVisible) return null;
        LegendTitlePlus[] legends = new LegendTitlePlus[subPlots.length];
        for (int i = 0; i < subPlots.length; i++) {
            LegendTitlePlus legend = new LegendTitlePlus(subPlots[i].getChart().getPlot());
            legend.setMargin(new RectangleInsets(1d, 1d, 1d, 1d));
            legend.setPosition(verticalLegend ? RectangleEdge.RIGHT : RectangleEdge.BOTTOM);
            legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
            legend.setVerticalAlignment(VerticalAlignment.TOP);
            if (legendFont != null) legend.setItemFont(legendFont);
            if (verticalLegend) legend.setMinimumWidth(rightLegendSpace);
            legends[i] = legend;
        }
        return legends;
    }

    /**
     * Picks each series color by priority: a fixed series color, which is also reserved in the
     * releaser; else the releaser's unique color near the preferred color; else the next unique
     * color. Each result is passed through the LINES remapping factory before being stored by
     * header.
     */
    private void createColors(final TimeSeriesArrays timeSeriesArrays, final UniqueColorReleaser uniqueColorReleaser) {
        int nTimeSeriesArray = timeSeriesArrays.size();
        for (int i = 0; i < nTimeSeriesArray; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final Color fixedColor = chartOptions.getSeriesColor(timeSeriesArray);
            Color color;
            if (fixedColor == null) {
                final Color preferredColor = chartOptions.getPreferredSeriesColor(timeSeriesArray);
                if (preferredColor == null) {
                    color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(uniqueColorReleaser.getUniqueColor());
                } else {
                    color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(uniqueColorReleaser.getUniqueColor(preferredColor));
                }
            } else {
                color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(fixedColor);
                uniqueColorReleaser.reserveColor(color);
            }
            colors.put(timeSeriesArray.getHeader(), color);
        }
    }

    /**
     * A series without a plot key uses its header as key. The LinkedHashSet drops duplicates but
     * keeps first-seen order: series with keys A, B, A give [A, B] and so two charts.
     */
    private Object[] getPlotKeys() {
        Set<Object> set = new LinkedHashSet<Object>();
        int nTimeSeriesArray = timeSeriesArrays.size();
        for (int i = 0; i < nTimeSeriesArray; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            Object key = chartOptions.getPlotKey(timeSeriesArray);
            if (key == null) key = timeSeriesArray.getHeader();
            set.add(key);
        }
        return set.toArray();
    }

    /**
     * Reserves every fixed color, or the preferred color when no fixed one exists, before
     * createColors asks the releaser for any unique color.
     */
    private void reservePreferredColors(final TimeSeriesArrays timeSeriesArrays, final UniqueColorReleaser uniqueColorReleaser) {
        int nTimeSeriesArray = timeSeriesArrays.size();
        for (int i = 0; i < nTimeSeriesArray; i++) {
            Color color = chartOptions.getSeriesColor(timeSeriesArrays.get(i));
            if (color != null) {
                uniqueColorReleaser.reserveColor(color);
            } else {
                Color preferredColor = chartOptions.getPreferredSeriesColor(timeSeriesArrays.get(i));
                if (preferredColor != null) uniqueColorReleaser.reserveColor(preferredColor);
            }
        }
    }

    /**
     * Resets to empty arrays rather than null, so setTime and the font setters loop zero times
     * until the charts are rebuilt.
     */
    private void clearPlot() {
        subPlots = new ChartPanel[0];
        subPlotTimeSeriesArrays = TimeSeriesArrays.clasz.emptyArray();
        legends = LegendTitlePlus.clasz.emptyArray();
    }

    /**
     * Adds panels in plot-key order, which BoxLayout shows top to bottom.
     */
    private void addSubPlots() {
        for (ChartPanel subPlot : subPlots) {
            add(subPlot);
        }
    }

    /**
     * Fills a local array and assigns the field only after every chart is built.
     */
    private void createSubPlots() {
        ChartPanel[] subPlots = new ChartPanel[plotKeys.length];
        for (int i = 0; i < plotKeys.length; i++) {
            subPlots[i] = createSubPlot(plotKeys[i], subPlotTimeSeriesArrays[i]);
        }
        this.subPlots = subPlots;
    }

    /**
     * The chart type follows from the first series: a LONGITUDINAL_2D_PROFILE post-processing type
     * gives an XY plot with one dataset per series, anything else a polar plot of only the first
     * series and dataset. Colors are created with a fresh releaser per chart, so uniqueness is
     * only kept within one chart.
     */
    private ChartPanel createSubPlot(Object plotKey, final TimeSeriesArrays timeSeriesArrays) {
        final boolean is2D = ((FewsTimeSeriesHeader)timeSeriesArrays.get(0).getHeader()).
                getTimeSeriesSet().getCoveragePostProcessing().getType() ==
                    TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE;

        final ScalarMapXYZDataSet[] datasets = new ScalarMapXYZDataSet[timeSeriesArrays.size()];
        for (int i = 0; i < datasets.length; i++) {
            ScalarMapXYZDataSet dataSet = new ScalarMapXYZDataSet();
            // Only 2D profiles scale their x values by the chainage multiplier from the options.
            if(is2D) dataSet.setXAxisUnitConversionMultiplier((float)chartOptions.getChainageMultiplier());
            dataSet.setName(chartOptions.getSeriesCaption(timeSeriesArrays.get(i)));
            datasets[i] = dataSet;
        }

        // The same paint scale drives the renderer and the color bar, so bar and plot colors
        // match.
        PaintScale paintScale = getPaintScale(plotKey, timeSeriesArrays);
        final Plot plot = is2D ? createXYZPlot(timeSeriesArrays, datasets, paintScale) :
                createPolarPlot(timeSeriesArrays.get(0),
                        datasets[0], paintScale);

        plot.setBackgroundPaint(plotBackgroundColor);
        plot.setOutlineVisible(false);
        // Background alpha 1 draws the image fully opaque over the background color.
        if(plotBackgroundImage != null) {
            plot.setBackgroundAlpha(1F);
            plot.setBackgroundImage(plotBackgroundImage);
        }

        final UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser(chartOptions.getDefaultColors());
        reservePreferredColors(timeSeriesArrays, uniqueColorReleaser);
        createColors(timeSeriesArrays, uniqueColorReleaser);

        JFreeChart chart = new JFreeChartPlus(plot);
        chart.setAntiAlias(false);
        chart.setBackgroundPaint(backgroundColor);
        // The default legend is removed in favour of the color bar; series legends are added by
        // rebuild.
        chart.removeLegend();
        chart.addSubtitle(createPaintScaleLegend(plotKey, paintScale));
        ChartPanel subPlot = new ChartPanel(chart) {
            @Override
            public String getToolTipText(MouseEvent event) {
                ScalarMapXYZDataSet dataSet = datasets[0];
                if(dataSet.getSeriesCount() == 0) return null;
                Rectangle2D screenDataArea = getScreenDataArea();
                double x = screenDataArea.getCenterX();
                double y = screenDataArea.getCenterY();
                double yy = event.getY() - y;
                double xx = event.getX() - x;
                double radius = Math.sqrt(xx * xx + yy * yy);
                double rUnit = radius / ((screenDataArea.getHeight() - 40) / 2);
                if(rUnit > 1) return null;
                double yVal = (rUnit * (dataSet.getMaxY() - dataSet.getMinY())) + dataSet.getMinY();
                double xVal = (Math.toDegrees(Math.atan2(xx, yy)) * -1) + 180;
                int yIndex = dataSet.getClosestIndexY((float)yVal);
                if(yIndex == -1) return null;
                int xIndex = dataSet.getClosestIndexX((float)xVal);
                if(xIndex == -1) return null;
                Float zVal = dataSet.getZValueForXYIndices(yIndex, xIndex);
                return "<html>" + zVal + "<br/>(" + dataSet.getYValue(yIndex) + ", " +
                        dataSet.getXValue(xIndex) + ")</html>";
            }
        };
        // Raising the maximum draw size lets large panels be drawn at their real size up to 10000
        // pixels instead of being scaled up.
        subPlot.setMaximumDrawWidth(10000);
        subPlot.setMaximumDrawHeight(10000);
        subPlot.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        subPlot.setRefreshBuffer(true);
        subPlot.addMouseListener(new MouseReleasedAdapter(evt -> mouseReleasedListener(evt)));
        // With no entity collection, no chart entities are gathered while drawing; the tooltip is
        // worked out from the geometry instead.
        subPlot.getChartRenderingInfo().setEntityCollection(null);
        subPlot.setMouseZoomable(false);
        return subPlot;
    }

    /**
     * flipDirection is read only here, so changing it needs a rebuild to show.
     */
    private PolarPlotPlus createPolarPlot(TimeSeriesArray timeSeriesArray,
                                          ScalarMapXYZDataSet dataSet, PaintScale paintScale) {
        PolarPlotPlus polarPlot = new PolarPlotPlus();
        polarPlot.setDataset(dataSet);
        polarPlot.setAxis(createRadiusAxis(timeSeriesArray));
        PolarColorMapRenderer renderer = new PolarColorMapRenderer();
        renderer.setFlipDirection(flipDirection);
        renderer.setPaintScale(paintScale);
        polarPlot.setRenderer(renderer);
        return polarPlot;
    }

    /**
     * Dataset i holds series i. The vertical axis is inverted so larger values plot lower, and
     * when the sigma reference range is not the EMPTY constant it fixes that axis's range.
     */
    private XYPlotPlus createXYZPlot(TimeSeriesArrays timeSeriesArrays, ScalarMapXYZDataSet[] datasets, PaintScale paintScale) {
        XYPlotPlus xyPlot = new XYPlotPlus();
        for (int i = 0; i < datasets.length; i++) {
            xyPlot.setDataset(i, datasets[i]);
        }

        NumberAxisPlus domainAxis = new NumberAxisPlus(xAxisLabel);
        xyPlot.setDomainAxis(domainAxis);

        // The label is given an extra line made of a single space.
        NumberAxisPlus rangeAxis = new NumberAxisPlus(yAxisLabel + "\n ");
        rangeAxis.setInverted(true);

        xyPlot.setRangeAxis(rangeAxis);
        FloatRange sigmaReferenceRange = timeSeriesArrays.getSigmaReferenceRange();
        if(sigmaReferenceRange != FloatRange.EMPTY) {
            rangeAxis.setRange(new Range(sigmaReferenceRange.getLowerValue(), sigmaReferenceRange.getUpperValue()));
        }
        XYZColorRenderer renderer = new XYZColorRenderer(false);
        renderer.setPaintScale(paintScale);
        xyPlot.setRenderer(renderer);
        return xyPlot;
    }

    /**
     * Axis options come from the series' right axis key. Explicit tick values give a non-linear
     * tick axis, else a tick unit is set when it is not NaN. The range comes from the series'
     * first domain axis and also becomes the default range, and zero is sticky when either bound
     * is 0. Auto range stays off while configuring and is finally set from the options.
     */
    private NumberAxis createRadiusAxis(TimeSeriesArray timeSeriesArray) {
        final Object key = chartOptions.getRightAxisKey(timeSeriesArray);
        NumberAxisPlus domainAxis;
        final double[] tickValues = chartOptions.getAxisTickValues(key);
        if (tickValues != null) {
            domainAxis = new NonLinearTicksNumberAxis(tickValues);
        } else {
            domainAxis = new NumberAxisPlus();
            final double tickUnit = chartOptions.getAxisTickUnit(key);
            if (!Double.isNaN(tickUnit)) domainAxis.setTickUnit(new NumberTickUnit(tickUnit));
        }
        domainAxis.setUpperMargin(chartOptions.getAxisUpperMargin(key));
        domainAxis.setLowerMargin(chartOptions.getAxisLowerMargin(key));
        domainAxis.setAutoRange(false);
        final NumberFormat numberFormat = chartOptions.getAxisTickNumberFormat(key);
        if (numberFormat != null) domainAxis.setNumberFormatOverride(numberFormat);
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setLabelFont(axisTitleFont);
        domainAxis.setTickLabelFont(tickLabelFont);
        domainAxis.setMinLabelSpace(domainAxisLabelSpace);
        domainAxis.setMinTickLabelSpace(domainAxisTickLabelSpace);
        domainAxis.setScaleUnit(chartOptions.getAxisScaleUnit(key));
        final Range range = JFreeChartUtils.toRange(timeSeriesArray.getDomainAxisRange(0));
        domainAxis.setAutoRangeStickyZero(range.getLowerBound() == 0d || range.getUpperBound() == 0d);
        domainAxis.setRange(range);
        domainAxis.setDefaultRange(range);
        String axisLabel;
        // Font sizes are ints, so this hides the label only for sizes 0 or 1.
        if (axisTitleFont.getSize() <= 1.1) {
            axisLabel = "";
        } else {
            axisLabel = chartOptions.getAxisCaption(key);
            if (axisLabel == null) axisLabel = key.toString();
        }
        domainAxis.setLabel(axisLabel);
        domainAxis.setAutoRange(chartOptions.isVerticalAxisAutoRange(key));
        return domainAxis;
    }

    /**
     * Consumes popup-trigger releases so later listeners that check isConsumed skip them.
     */
    private void mouseReleasedListener(MouseEvent evt) {
        if (evt.isConsumed()) return;
        if (evt.isPopupTrigger()) evt.consume();
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
    }

    /**
     * Unlike init, keeps the color map and stores the set without keepFirstUnit.
     */
    private void initialize(TimeSeriesArrays timeSeriesArrays) {
        this.timeSeriesArrays = timeSeriesArrays;
        plotKeys = getPlotKeys();
        rebuild();
    }

    /**
     * A paint scale from the options wins. Otherwise a gray scale spans the reliable or doubtful
     * values; equal bounds are widened with nextUp, because GrayPaintScale rejects a lower bound
     * that is not below the upper, so values all 2.0 give 2.0 to the next float above.
     */
    private PaintScale getPaintScale(Object plotKey, TimeSeriesArrays timeSeriesArrays) {
        PaintScale paintScale = chartOptions.getPaintScale(plotKey);
        if (paintScale != null) return paintScale;
        float minValue = timeSeriesArrays.getMinReliableOrDoubtful();
        float maxValue = timeSeriesArrays.getMaxReliableOrDoubtful();
        if (minValue == maxValue)
            return new GrayPaintScale(minValue, Math.nextUp(minValue));
        else
            return new GrayPaintScale(minValue, maxValue);
    }

    /**
     * Filters the full stored set by the plot key again and labels the bar with the left axis
     * caption of the first match, or the key's toString. The bar axis spans exactly the paint
     * scale bounds and the bar sits to the right of the plot.
     */
    private PaintScaleLegend createPaintScaleLegend(Object plotKey, PaintScale paintScale) {
        TimeSeriesArrays timeSeriesArrays = getTimeSeriesArrays(this.timeSeriesArrays, plotKey, true);
        Object key = chartOptions.getLeftAxisKey(timeSeriesArrays.get(0));
        String axisLabel = chartOptions.getAxisCaption(key);
        if (axisLabel == null) axisLabel = key.toString();
        NumberAxis scaleAxis = new NumberAxis(axisLabel);
        scaleAxis.setLabelFont(axisTitleFont);
        PaintScaleLegend legend = new PaintScaleLegend(paintScale, scaleAxis);
        scaleAxis.setRange(new Range(paintScale.getLowerBound(), paintScale.getUpperBound()));
        legend.setAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        legend.setAxisOffset(0d);
        legend.setMargin(new RectangleInsets(0d, 5d, 50d, 5d));
        legend.setPadding(new RectangleInsets(0d, 10d, 10d, 10d));
        legend.setStripWidth(10d);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
        legend.setPosition(RectangleEdge.RIGHT);
        return legend;
    }

    /**
     * Groups with the same header fallback as getPlotKeys so the series match the computed keys;
     * series without the chosen axis key, left or right, are left out.
     */
    public TimeSeriesArrays getTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, Object plotKey,
                                                boolean leftAxisKey) {
        final TimeSeriesArrays tsas = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 1);
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            Object key = chartOptions.getPlotKey(timeSeriesArray);
            if (key == null) key = timeSeriesArray.getHeader();
            if (!key.equals(plotKey)) continue;
            Object axisKey;
            if (leftAxisKey)
                axisKey = chartOptions.getLeftAxisKey(timeSeriesArray);
            else
                axisKey = chartOptions.getRightAxisKey(timeSeriesArray);
            if (axisKey == null) continue;
            tsas.add(timeSeriesArray);
        }
        return tsas;
    }
}
