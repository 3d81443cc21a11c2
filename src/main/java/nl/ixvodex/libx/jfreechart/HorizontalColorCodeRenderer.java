/*
 * Paints each item of an interval dataset as a rectangle colored by the paint scale from its
 * y-value, spanning its start-to-end x interval. Each series gets its own horizontal band of the
 * range axis, with series 0 at the top.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;

public class HorizontalColorCodeRenderer extends XYBarRenderer {
	private PaintScale paintScale = null;

	public void drawItem(Graphics2D g2, XYItemRendererState itemState, Rectangle2D dataArea, PlotRenderingInfo info,
	                     XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
	                     CrosshairState crosshairState, int pass) {
		// Nothing to paint if no paint scale set
		if (paintScale == null)
			return;

		// Get data
		IntervalXYDataset intervalDataset = (IntervalXYDataset) dataset;
		// Items with a NaN x or y value draw nothing.
		if (Double.isNaN(intervalDataset.getXValue(series, item)))
			return;
		double yValue = intervalDataset.getYValue(series, item);
		if (Double.isNaN(yValue))
			return;
		double startXValue = intervalDataset.getStartXValue(series, item);
		double endXValue = intervalDataset.getEndXValue(series, item);

		// Color bar
		g2.setPaint(paintScale.getPaint(yValue));
		double startPixel = domainAxis.valueToJava2D(startXValue, dataArea, plot.getDomainAxisEdge());
		double endPixel = domainAxis.valueToJava2D(endXValue, dataArea, plot.getDomainAxisEdge());
		// A reversed or zero-width pixel span draws nothing; with assertions enabled it stops here
		// instead.
		if (startPixel >= endPixel) {
			assert false;
			return;
		}
		// Compute y positions
		double lower = dataset.getSeriesCount() - series - 1;
		// Series i occupies range-axis values from count - i - 1 to count - i; with 3 series,
		// series 0 spans 2 to 3 and series 2 spans 0 to 1.
		double upper = dataset.getSeriesCount() - series;
		if (getMargin() > 0) {
			// A margin of 0.2 gives an inset of 0.2, shrinking a band from 2 to 3 into 2.1 to 2.9.
			double inset = (upper - lower) * getMargin();
			lower += inset / 2;
			upper -= inset / 2;
		}
		double lowerPixel = rangeAxis.valueToJava2D(lower, dataArea, plot.getRangeAxisEdge());
		double upperPixel = rangeAxis.valueToJava2D(upper, dataArea, plot.getRangeAxisEdge());
		// Taking min and abs keeps the height positive whichever way the range axis runs.
		g2.fill(new Rectangle2D.Double(startPixel, Math.min(lowerPixel, upperPixel), endPixel - startPixel, Math.abs(upperPixel - lowerPixel)));
	}

	public void setPaintScale(PaintScale paintScale) {
		this.paintScale = paintScale;
		// The change event tells listeners such as the owning plot to redraw with the new scale.
		fireChangeEvent();
	}

	public LegendItem getLegendItem(int datasetIndex, int seriesIndex) {
		return super.getLegendItem(datasetIndex, seriesIndex);
	}
}
