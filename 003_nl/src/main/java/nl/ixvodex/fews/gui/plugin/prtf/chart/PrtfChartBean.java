/*
 * A Swing panel holding a JFreeChart plot that overlays two float series, stored under the keys
 * "original" and "modified". Each series is styled from the DisplayOptions entry for its key.
 * Values passed to setValues are only drawn after rebuild, which creates a fresh plot and chart
 * around the same two axes and swaps them into the existing ChartPanel. The constructor builds the
 * first chart from the still-empty value map, so both series start with no points.
 */
package nl.ixvodex.fews.gui.plugin.prtf.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.HashMap;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.util.display.DisplayOptions;
import nl.ixvodex.util.ArrayConversionUtils;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;

public class PrtfChartBean extends JPanel {

    // Value map keys
    public final static String MODIFIED_KEY = "modified";
    public final static String ORIGINAL_KEY = "original";

    /**
     * Maps each key to the float array last passed to setValues for it; a key never set gives an
     * empty series.
     */
    private HashMap valueMap = new HashMap();

    private final DisplayOptions displayOptions;

    private ChartPanel chartPanel = null;
    private JFreeChart chart;
    /**
     * Both axes are created once, with tick labels hidden, and reused by every rebuilt plot.
     */
    private NumberAxis xaxis;
    private NumberAxis yaxis;

    public PrtfChartBean(DisplayOptions displayOptions) {
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(PredefinedColor.CHART_BACKGROUND.getColor());

        this.displayOptions = displayOptions;
        initChart();
    }



    private void initChart() {
        xaxis = new NumberAxis();
        xaxis.setTickLabelsVisible(false);

        yaxis = new NumberAxis();
        yaxis.setTickLabelsVisible(false);
        XYPlot plot = new org.jfree.chart.plot.XYPlot();
        plot.setDomainAxis(xaxis);
        plot.setRangeAxis(yaxis);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        
        initPlot(plot);

        // Has no title and shows a legend.
        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        // The flags disable the properties menu, enable save and print, and disable zoom and
        // tooltips.
        chartPanel = new ChartPanel(chart, false, true, true, false, false);
        chartPanel.setBackground(PredefinedColor.CHART_BACKGROUND.getColor());
        // Draw the chart through an off-screen buffer
        chartPanel.setRefreshBuffer(true);
        // Don't keep chart entity info
        chartPanel.getChartRenderingInfo().setEntityCollection(null);
        // No anti aliasing
        chart.setAntiAlias(false);
        chart.setBackgroundPaint(PredefinedColor.CHART_BACKGROUND.getColor());
        this.add(chartPanel);

    }

    /**
     * Pairs dataset 0 (original values) with a standard item renderer and dataset 1 (modified
     * values) with a filled-area renderer. Each renderer takes its marker shape, size, line stroke
     * and colour from the display options for its own key. Only series 0 of each renderer is
     * styled, since each model holds a single series.
     */
    private void initPlot(XYPlot plot) {
        // Values
        double[] originals = getPlotValues(ORIGINAL_KEY);
		double[] modified = getPlotValues(MODIFIED_KEY);

        PrtfIntervalModel origmodel = new PrtfIntervalModel(ORIGINAL_KEY, originals);
        PrtfIntervalModel modmodel = new PrtfIntervalModel(MODIFIED_KEY, modified);
        //Displayoptions
        String marker = displayOptions.getMarker(ORIGINAL_KEY);
        int markersize = displayOptions.getMarkersize(ORIGINAL_KEY);
        Shape shape = SeriesShapes.getShape(marker, markersize);
        String lineStyle = displayOptions.getLineStyle(ORIGINAL_KEY);
        Stroke stroke = SeriesShapes.getStroke(lineStyle);
        Color color = displayOptions.getColor(ORIGINAL_KEY);
        // Renderer
        StandardXYItemRenderer originalRenderer = new StandardXYItemRenderer(2, null) ;
        originalRenderer.setSeriesShape(0, shape);
        originalRenderer.setSeriesStroke(0, stroke);
        originalRenderer.setSeriesPaint(0, color);

        //Displayoptions
        marker = displayOptions.getMarker(MODIFIED_KEY);
        markersize = displayOptions.getMarkersize(MODIFIED_KEY);
        shape = SeriesShapes.getShape(marker, markersize);
        lineStyle = displayOptions.getLineStyle(MODIFIED_KEY);
        stroke = SeriesShapes.getStroke(lineStyle);
        color = displayOptions.getColor(MODIFIED_KEY);
        // Renderer
        XYAreaRenderer modifiedRenderer = new org.jfree.chart.renderer.xy.XYAreaRenderer(XYAreaRenderer.AREA);
        modifiedRenderer.setSeriesShape(0, shape);
        modifiedRenderer.setSeriesStroke(0, stroke);
        modifiedRenderer.setSeriesPaint(0, color);

        // Attach
        plot.setDataset(0, origmodel);
        plot.setDataset(1, modmodel);
        plot.setRenderer(0, originalRenderer);
        plot.setRenderer(1, modifiedRenderer);
    }

    /**
     * Widens the stored floats to doubles for the interval model. A missing key yields a
     * zero-length array, so the plot gets an empty series rather than a null dataset.
     */
    private double[] getPlotValues(String key) {
        float[] values = (float[]) valueMap.get(key);
        return (values == null) ? new double[0] : ArrayConversionUtils.toDoubleArray(values);
    }

    /**
     * Stores the array reference under the key; the chart only shows it after the next rebuild.
     */
    public void setValues(String key, float[] values ) {
        this.valueMap.put(key, values);
    }

    /**
     * Rebuilds the plot from the current values and display options. A new chart is installed in
     * the same ChartPanel, so the panel's buffering and rendering settings carry over.
     */
    public void rebuild() {
        // The old plot is kept only so that the shared axes can be unhooked from it after the
        // swap.
        XYPlot oldPlot = chart.getXYPlot();
         org.jfree.chart.plot.XYPlot plot = new org.jfree.chart.plot.XYPlot();
        plot.setDomainAxis(xaxis);
        plot.setRangeAxis(yaxis);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        //Init data and renderers
        initPlot(plot);
        //Create chart element
        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        chart.setAntiAlias(false);
        chart.setBackgroundPaint(PredefinedColor.CHART_BACKGROUND.getColor());
        chartPanel.setChart(chart);
        // Detach the shared axes from the discarded plot
        oldPlot.setDomainAxis(null);
        oldPlot.setRangeAxis(null);
    }
}
