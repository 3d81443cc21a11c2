/*
 * Shows two float arrays, stored under the "original" and "modified" keys, on one JFreeChart plot:
 * the original as a line and the modified as a filled area, with tick labels hidden on both axes.
 * setValues only records an array in the map; nothing reaches the chart until rebuild builds a new
 * plot and chart from the map. The constructor builds the first chart before any values can be
 * set, so both series start empty. The two NumberAxis objects are made once and reused by every
 * plot, and each series takes its marker, line style and colour from DisplayOptions under the same
 * key.
 */
package nl.ixvodex.fews.gui.plugin.prtf.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.HashMap;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.util.display.DisplayOptions;
import nl.ixvodex.util.ArrayConversionUtils;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;

public class PrtfChartBean extends JPanel
{
	/**
	 * These two keys are used three ways: for the value map, for the DisplayOptions lookups, and
	 * as the series names of the two datasets.
	 */
	public static final String MODIFIED_KEY = "modified";
	public static final String ORIGINAL_KEY = "original";

	/**
	 * Maps a key to the float[] passed to setValues; getPlotValues casts each entry back to
	 * float[].
	 */
	private HashMap valueMap = new HashMap();

	private final DisplayOptions displayOptions;

	/**
	 * The panel is created once and kept, while the chart inside it is replaced on every rebuild.
	 */
	private ChartPanel chartPanel = null;
	private JFreeChart chart;

	/**
	 * Both axes outlive each plot; rebuild attaches them to the new plot instead of making new
	 * ones.
	 */
	private NumberAxis xaxis;
	private NumberAxis yaxis;

	// --------------------------------------------------------------------------

	public PrtfChartBean(DisplayOptions displayOptions)
	{
		super.setOpaque(true);
		super.setLayout(new BorderLayout());
		super.setBackground(Color.white);

		this.displayOptions = displayOptions;

		// Runs while the map is still empty, so both datasets have zero items until rebuild is
		// called.
		initChart();
	}

	// --------------------------------------------------------------------------

	private void initChart()
	{
		// create the axis
		xaxis = new NumberAxis();
		xaxis.setTickLabelsVisible(false);
		yaxis = new NumberAxis();
		yaxis.setTickLabelsVisible(false);

		// create the plot
		XYPlot plot = new XYPlot();
		plot.setDomainAxis(xaxis);
		plot.setRangeAxis(yaxis);
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		initPlot(plot);

		// create the chart and chartpanel
		chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		// In JFreeChart's argument order this enables the save and print menu entries and disables
		// the properties entry, zooming and tooltips.
		chartPanel = new ChartPanel(chart, false, true, true, false, false);

		chartPanel.setBackground(Color.white);

		// enable the view buffer to avoid flickering
		// cancel the tooltip caching to avoid memory hogging
		chartPanel.setRefreshBuffer(true);
		// With no entity collection the panel records no chart entities while drawing, so nothing
		// is kept per data item.
		chartPanel.getChartRenderingInfo().setEntityCollection(null);

		// set all kinds of attributes
		chart.setAntiAlias(false);
		chart.setBackgroundPaint(Color.white);

		// and finally, add this to the container
		add(chartPanel);
	}

	// --------------------------------------------------------------------------

	private void initPlot(XYPlot plot)
	{
		// retrieve the plot values and create the datasets
		// we need two datasets, as we want to handle 2 different renderer types

		double[] originals = getPlotValues(ORIGINAL_KEY);
		// A key that was never set, or was set to null, yields a zero-length array, so the models
		// below never get null and never throw.
		double[] modified = getPlotValues(MODIFIED_KEY);

		PrtfIntervalModel origmodel = new PrtfIntervalModel(ORIGINAL_KEY, originals);
		PrtfIntervalModel modmodel = new PrtfIntervalModel(MODIFIED_KEY, modified);

		// create renderers

		String marker = displayOptions.getMarker(ORIGINAL_KEY);
		int markersize = displayOptions.getMarkersize(ORIGINAL_KEY);
		Shape shape = SeriesShapes.getShape(marker, markersize);

		String lineStyle = displayOptions.getLineStyle(ORIGINAL_KEY);
		Stroke stroke = SeriesShapes.getStroke(lineStyle);

		Color color = displayOptions.getColor(ORIGINAL_KEY);

		// Dataset 0 is drawn as plain lines with no tooltip generator; series index 0 is the only
		// series the model has.
		StandardXYItemRenderer originalRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, null);
		originalRenderer.setSeriesShape(0, shape);
		originalRenderer.setSeriesStroke(0, stroke);
		originalRenderer.setSeriesPaint(0, color);

		// second renderer

		marker = displayOptions.getMarker(MODIFIED_KEY);
		markersize = displayOptions.getMarkersize(MODIFIED_KEY);
		shape = SeriesShapes.getShape(marker, markersize);

		lineStyle = displayOptions.getLineStyle(MODIFIED_KEY);
		stroke = SeriesShapes.getStroke(lineStyle);

		color = displayOptions.getColor(MODIFIED_KEY);

		// The modified series is filled as an area, so it sits underneath the original line.
		XYAreaRenderer modifiedRenderer = new XYAreaRenderer(XYAreaRenderer.AREA);
		modifiedRenderer.setSeriesShape(0, shape);
		modifiedRenderer.setSeriesStroke(0, stroke);
		modifiedRenderer.setSeriesPaint(0, color);

		// set the datasets
		plot.setDataset(0, origmodel);
		// Dataset and renderer indexes must match: index 0 pairs the original data with the line
		// renderer and index 1 pairs the modified data with the area renderer.
		plot.setDataset(1, modmodel);

		// and finally, the renderers
		plot.setRenderer(0, originalRenderer);
		plot.setRenderer(1, modifiedRenderer);
	}

	// --------------------------------------------------------------------------

	private double[] getPlotValues(String key)
	{
		final float[] values = (float[]) valueMap.get(key);
		// Stands in for a missing entry so that PrtfIntervalModel, which rejects null, always gets
		// an array.
		if (values == null) return new double[0];
		// Each float is widened to double in a new array, so later edits to the stored float[]
		// show only after the next rebuild.
		return ArrayConversionUtils.toDoubleArray(values);
	}

	public void setValues(String key, float[] values)
	{
		// Only stores the array; call rebuild to make it visible. A second call with the same key
		// replaces the first.
		valueMap.put(key, values);
	}

	public void rebuild()
	{
		// detach the previous plot from the shared axes
		XYPlot oldPlot = chart.getXYPlot();
		// The old plot still listens to the shared axes; unhooking it stops the axes from keeping
		// and notifying plots that are no longer shown.
		xaxis.removeChangeListener(oldPlot);
		yaxis.removeChangeListener(oldPlot);

		// create the plot
		XYPlot plot = new XYPlot();
		plot.setDomainAxis(xaxis);
		plot.setRangeAxis(yaxis);
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		initPlot(plot);

		// create the chart
		chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		chart.setAntiAlias(false);
		chart.setBackgroundPaint(Color.white);
		// Reuses the existing panel, so its place in this container and its settings stay as they
		// are.
		chartPanel.setChart(chart);
	}
}
