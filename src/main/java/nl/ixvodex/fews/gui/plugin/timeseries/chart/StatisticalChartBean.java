/*
 * Builds one of four JFreeChart statistical charts (histogram, normal-distribution curve, scatter
 * plot or box plot) from an IntervalXYDataset and shows it inside this Swing panel.
 * createChartPanel is the entry point. It clears the panel and calls createChart, which picks a
 * per-type method by function type. That method checks the dataset's concrete class and hands it
 * to a builder that sets up axes, renderer, markers and a frameless legend. Any exception while
 * building is logged and replaced by an empty placeholder histogram. The title from setTitle is
 * applied only inside createChartPanel, so it must be set before that call.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.jfreechart.BoxAndWhiskerRendererPlus;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.BoxAndWhiskerToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.SimpleHistogramDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class StatisticalChartBean extends JPanel {
    private static final Logger log = Logger.getLogger(StatisticalChartBean.class);
    /**
     * Localized bundle for this package; supplies chart titles, axis labels and marker labels by
     * key.
     */
    private static Messages messages = Messages.initLanguage(StatisticalChartBean.class.getPackage().getName(), "messages");

    /**
     * Chart built by the last createChartPanel call that got a non-null dataset; returned by
     * getChart.
     */
    private JFreeChart chart;
    /**
     * Null means no title; it is read only while createChartPanel runs.
     */
    private String title = null;
    /**
     * Font for the TextTitle that addTitles puts on the chart.
     */
    private Font titleFont = JFreeChart.DEFAULT_TITLE_FONT;

    public void createChartPanel(IntervalXYDataset dataset, TimeSeriesStatisticalFunction.FunctionType type) {
        // Clearing first makes a repeated call replace the old chart panel instead of adding a
        // second one; a null dataset leaves the panel empty.
        removeAll();

        if (dataset == null) {
            return;
        }

        try {
            // A dataset of the wrong class throws IllegalArgumentException, and a null type throws
            // NullPointerException in the switch; both land in the catch below.
            chart = createChart(dataset, type);
        }
        catch (Exception e) {
            log.error(e.getMessage());
            // The placeholder has no data, so the panel shows empty axes rather than nothing.
            chart = createDummyChart(null);
        }

        // Null only when createChart hit its default branch, in which case the panel stays empty.
        if (chart == null) {
            return;
        }

        // Replaces the builder's localized title with this bean's title; addTitles below sets it
        // again with titleFont.
        chart.setTitle(getTitle());

        final ChartPanelPlus chartPanel = new ChartPanelPlus(chart, false, true, true, true, true);
        super.setOpaque(true);
        super.setLayout(new BorderLayout());

        super.setBackground(Color.white);
        // ChartPanel scales anything larger than its maximum draw size from a smaller image, so
        // raising the limit to 10000 draws the chart directly at panel size.
        chartPanel.setMaximumDrawWidth(10000);
        chartPanel.setMaximumDrawHeight(10000);
        chartPanel.setBackground(Color.white);

        // Let the chart paint into its own buffer.
        chartPanel.setRefreshBuffer(true);
        // Mouse zooming is switched off on both axes.
        chartPanel.setHorizontalZoom(false);
        chartPanel.setVerticalZoom(false);

        // Records per-item chart entities during drawing. Item tooltips and mouse hit
        // tests read from those entities.
        chartPanel.getChartRenderingInfo().setEntityCollection(new StandardEntityCollection());
        chart.setAntiAlias(false);
        chart.setBackgroundPaint(Color.white);

        // Must run after chart is assigned, since addTitles writes to that field.
        addTitles();
        // With BorderLayout and no constraint, the chart panel goes in the centre and fills the
        // bean.
        this.add(chartPanel);
    }

    /**
     * Maps each statistical function type to its builder; returning null tells createChartPanel to
     * show no chart.
     */
    private JFreeChart createChart(IntervalXYDataset dataset, TimeSeriesStatisticalFunction.FunctionType functionType) {
        switch (functionType) {
            case FREQUENCYDISTRIBUTION:
                return createChartHistogram(dataset);
            case GAUSSIANCURVE:
                return createChartNormalDistribution(dataset);
            case SCATTERPLOT:
                return createChartScatterPlot(dataset);
            case BOXPLOT:
                return createChartBoxPlot(dataset);
            default:
                return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * With no title, null is passed on to the chart; otherwise a TextTitle in titleFont replaces
     * the one set earlier.
     */
    private void addTitles() {
        final String displayedTitle = getTitle();
        if (displayedTitle == null) {
            chart.setTitle(displayedTitle);
        }
        else {
            chart.setTitle(new TextTitle(displayedTitle, titleFont));
        }
    }

    // Returns an empty chart, shown when creating the real chart failed.
    private JFreeChart createDummyChart(IntervalXYDataset dataset) {
        final JFreeChart chart = ChartFactory.createHistogram(
                "Statistical function",
                null,
                null,
                dataset,
                PlotOrientation.VERTICAL,
                true,
                false,
                false);
        return chart;
    }

    private JFreeChart createChartHistogram(IntervalXYDataset dataset) {
        // Only a SimpleHistogramDataset carries bins; any other class throws, and createChartPanel
        // then shows the placeholder.
        if (!(dataset instanceof SimpleHistogramDataset)) {
            throw new IllegalArgumentException("dataset is not of type SimpleHistogramDataset.");
        }
        final SimpleHistogramDataset histogramDataset = (SimpleHistogramDataset) dataset;
        return createHistogram(
                messages.getString("histogram"),
                null,
                messages.getString("frequency"),
                histogramDataset,
                PlotOrientation.VERTICAL,
                true,
                false,
                false);
    }

    /**
     * Works like ChartFactory.createHistogram but takes a SimpleHistogramDataset so that the bin
     * end values can be read and drawn as boundary lines.
     */
    private JFreeChart createHistogram(
            String title,
            String xAxisLabel,
            String yAxisLabel,
            SimpleHistogramDataset dataset,
            PlotOrientation orientation,
            boolean legend,
            boolean tooltips,
            boolean urls) {

        if (orientation == null) {
            throw new IllegalArgumentException("Null 'orientation' argument.");
        }
        NumberAxis xAxis = new NumberAxis(xAxisLabel);
        // Without this, values such as 100 to 120 would be squeezed into a range starting at 0.
        xAxis.setAutoRangeIncludesZero(false);
        ValueAxis yAxis = new NumberAxis(yAxisLabel);

        XYItemRenderer renderer = new XYBarRenderer();
        if (tooltips) {
            renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());
        }
        if (urls) {
            renderer.setURLGenerator(new StandardXYURLGenerator());
        }
        renderer.setSeriesPaint(0, Color.blue);
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setOrientation(orientation);
        // Bins are the items of series 0. For example, bins ending at 5, 10 and 15 produce black
        // vertical lines at x = 5, 10 and 15, drawn behind the bars.
        int binSize = dataset.getItemCount(0);
        if (binSize != 0) {
            for (int i = 0; i < binSize; i++) {
                final double endValue = dataset.getEndXValue(0, i);
                final ValueMarker binMarker = new ValueMarker(endValue, Color.BLACK, plot.getDomainGridlineStroke());
                plot.addDomainMarker(binMarker, Layer.BACKGROUND);
            }
        }
        final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
        // Subtitle 0 is the legend only when legend is true; every caller here passes true, and
        // with false this lookup has no legend to find.
        final LegendTitle legendTitle = (LegendTitle) chart.getSubtitle(0);
        legendTitle.setFrame(BlockBorder.NONE);
        return chart;
    }

    private JFreeChart createChartNormalDistribution(IntervalXYDataset dataset) {
        // The curve and its optional mean and standard-deviation entries must come as named series
        // of an XYSeriesCollection.
        if (!(dataset instanceof XYSeriesCollection)) {
            throw new IllegalArgumentException("dataset is not of type XYSeriesCollection.");
        }
        final XYSeriesCollection seriesCollection = (XYSeriesCollection) dataset;
        return createXYLineChart(
                messages.getString("normaldistribution"),
                null,
                messages.getString("probability"),
                seriesCollection,
                PlotOrientation.VERTICAL,
                true,
                true,
                false);
    }

    private JFreeChart createXYLineChart(String title, String xAxisLabel, String yAxisLabel, XYSeriesCollection dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
        if (orientation == null) {
            throw new IllegalArgumentException("Null 'orientation' argument.");
        }
        final NumberAxis xAxis = new NumberAxis(xAxisLabel);
        xAxis.setAutoRangeIncludesZero(false);
        final NumberAxis yAxis = new NumberAxis(yAxisLabel);
        // Lines are drawn without point shapes, giving a smooth curve.
        XYItemRenderer renderer = new XYLineAndShapeRenderer(true, false);
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setOrientation(orientation);

        // The mean arrives as a series keyed "mean" whose first x value is the mean. It is removed
        // from the caller's collection so it does not appear in the legend, which means a second
        // build from the same collection draws no mean marker.
        if (dataset.indexOf("mean") > -1) { // Add vertical line for mean.
            final XYSeries meanSeries = dataset.getSeries("mean");
            dataset.removeSeries(meanSeries); // Don't show in legend.
            // The cast requires the series to store its x values as Double.
            final double meanValue = (Double) meanSeries.getX(0);
            ValueMarker meanMarker = new ValueMarker(meanValue, Color.RED, plot.getDomainGridlineStroke());
            meanMarker.setLabel(messages.getString("marker.mean"));
            meanMarker.setLabelTextAnchor(TextAnchor.BOTTOM_CENTER);
            meanMarker.setLabelAnchor(RectangleAnchor.BOTTOM);
            plot.addDomainMarker(meanMarker, Layer.BACKGROUND);

            // Read only when a mean exists. With mean 10 and standard deviation 2, black lines
            // appear at 8 and 12, labelled with the negative and positive standard-deviation text.
            if (dataset.indexOf("standarddeviation") > -1) { // Add vertical lines for mean +- standard deviation.
                final XYSeries sdSeries = dataset.getSeries("standarddeviation");
                dataset.removeSeries(sdSeries); // Don't show in legend
                final double standardDeviation = (Double) sdSeries.getX(0);
                ValueMarker leftSDMarker = new ValueMarker(meanValue - standardDeviation, Color.BLACK, plot.getDomainGridlineStroke());
                leftSDMarker.setLabel("-" + messages.getString("marker.standarddev"));
                leftSDMarker.setLabelTextAnchor(TextAnchor.BOTTOM_CENTER);
                leftSDMarker.setLabelAnchor(RectangleAnchor.BOTTOM);
                plot.addDomainMarker(leftSDMarker, Layer.BACKGROUND);
                ValueMarker rightSDMarker = new ValueMarker(meanValue + standardDeviation, Color.BLACK, plot.getDomainGridlineStroke());
                rightSDMarker.setLabel(messages.getString("marker.standarddev"));
                rightSDMarker.setLabelTextAnchor(TextAnchor.BOTTOM_CENTER);
                rightSDMarker.setLabelAnchor(RectangleAnchor.BOTTOM);
                plot.addDomainMarker(rightSDMarker, Layer.BACKGROUND);
            }
        }

        if (tooltips) {
            renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());
        }
        if (urls) {
            renderer.setURLGenerator(new StandardXYURLGenerator());
        }
        // After the removals above, series 0 is the first series still in the collection, normally
        // the curve itself.
        renderer.setSeriesPaint(0, Color.blue);
        final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
        final LegendTitle legendTitle = (LegendTitle) chart.getSubtitle(0);
        legendTitle.setFrame(BlockBorder.NONE);
        return chart;
    }

    private JFreeChart createChartScatterPlot(IntervalXYDataset dataset) {
        if (!(dataset instanceof XYSeriesCollection)) {
            throw new IllegalArgumentException("dataset is not of type XYSeriesCollection.");
        }
        final XYSeriesCollection seriesCollection = (XYSeriesCollection) dataset;
        // The x label comes from the first series' description, which may be null and then leaves
        // the axis unlabelled; the y label is fixed.
        String xLabel = "X-series";
        if (seriesCollection != null && seriesCollection.getSeriesCount() > 0) {
            final XYSeries firstSeries = seriesCollection.getSeries(0);
            if (firstSeries != null) {
                xLabel = firstSeries.getDescription();
            }
        }

        return createScatterPlot(
                messages.getString("scatterplot"),
                xLabel,
                "Y-series",
                seriesCollection,
                PlotOrientation.VERTICAL,
                true,
                true,
                false);
    }

    /**
     * Neither axis is forced to include zero, so clustered points fill the plot.
     */
    private JFreeChart createScatterPlot(String title, String xAxisLabel, String yAxisLabel, IntervalXYDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
        if (orientation == null) {
            throw new IllegalArgumentException("Null 'orientation' argument.");
        }

        final NumberAxis xAxis = new NumberAxis(xAxisLabel);
        xAxis.setAutoRangeIncludesZero(false);
        final NumberAxis yAxis = new NumberAxis(yAxisLabel);
        yAxis.setAutoRangeIncludesZero(false);
        final XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);

        XYToolTipGenerator toolTipGenerator = null;
        if (tooltips) {
            toolTipGenerator = new StandardXYToolTipGenerator();
        }
        XYURLGenerator urlGenerator = null;
        if (urls) {
            urlGenerator = new StandardXYURLGenerator();
        }
        // Shapes only, no connecting lines, as a scatter plot needs.
        final XYItemRenderer renderer = new XYLineAndShapeRenderer(false, true);
        // When tooltips or urls is false, a null generator is set, so no tooltip or link is
        // produced.
        renderer.setBaseToolTipGenerator(toolTipGenerator);
        renderer.setURLGenerator(urlGenerator);
        renderer.setSeriesPaint(0, Color.blue);
        plot.setRenderer(renderer);
        plot.setOrientation(orientation);

        final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
        final LegendTitle legendTitle = (LegendTitle) chart.getSubtitle(0);
        legendTitle.setFrame(BlockBorder.NONE);
        return chart;

    }

    /**
     * Each XYSeries becomes one box built from its y values; its x values are ignored. The series
     * key is the row (legend) key and its description is the category, so a series keyed A and
     * described S1 with y values 1, 2 and 3 gives one box under S1 labelled A.
     */
    private JFreeChart createChartBoxPlot(IntervalXYDataset dataset) {
        if (!(dataset instanceof XYSeriesCollection)) {
            throw new IllegalArgumentException("dataset is not of type XYSeriesCollection.");
        }
        final XYSeriesCollection seriesCollection = (XYSeriesCollection) dataset;

        // An empty collection cannot form any box and is rejected; createChartPanel then shows the
        // placeholder.
        if (seriesCollection == null || seriesCollection.getSeriesCount() == 0) {
            throw new IllegalArgumentException("dataset does not contain data.");
        }

        final DefaultBoxAndWhiskerCategoryDataset categoryDataset = new DefaultBoxAndWhiskerCategoryDataset();
        for (int i = 0; i < seriesCollection.getSeriesCount(); i++) {
            final List list = new ArrayList();
            final XYSeries series = seriesCollection.getSeries(i);
            final Comparable categoryKey = series.getDescription();

            for (int k = 0; k < series.getItemCount(); k++) {
                // A null y value throws here, which also ends in the placeholder chart.
                final double valueY = series.getY(k).doubleValue();
                list.add(new Double(valueY));
            }
            categoryDataset.add(list, series.getKey(), categoryKey);
        }
        return createBoxAndWhiskerChart(
                messages.getString("boxplot"),
                null,
                messages.getString("axis.value"),
                categoryDataset,
                true);
    }

    /**
     * Boxes are drawn unfilled, and tooltips show the box statistics of the item under the mouse.
     */
    private JFreeChart createBoxAndWhiskerChart(String title, String categoryAxisLabel, String valueAxisLabel, BoxAndWhiskerCategoryDataset dataset, boolean legend) {
        final CategoryAxis categoryAxis = new CategoryAxis(categoryAxisLabel);
        final NumberAxis valueAxis = new NumberAxis(valueAxisLabel);
        valueAxis.setAutoRangeIncludesZero(false);
        final BoxAndWhiskerRendererPlus renderer = new BoxAndWhiskerRendererPlus();
        renderer.setFillBox(false);
        renderer.setMaxBarWidth(20);
        renderer.setBaseToolTipGenerator(new BoxAndWhiskerToolTipGenerator());
        final CategoryPlot plot = new CategoryPlot(dataset, categoryAxis, valueAxis, renderer);
        final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
        final LegendTitle legendTitle = (LegendTitle) chart.getSubtitle(0);
        legendTitle.setFrame(BlockBorder.NONE);
        return chart;
    }


    /**
     * Null until a chart has been built.
     */
    public JFreeChart getChart() {
        return chart;
    }
}
