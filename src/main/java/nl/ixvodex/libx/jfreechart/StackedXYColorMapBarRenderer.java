/*
 * Draws each item as a stacked bar block coloured by the paint scale from its y value, while every
 * block gets the same height: the range axis upper bound divided by the series count. drawItem
 * places a block above the blocks of lower series at the same domain position. It then converts
 * the block to pixels through both axes and fills it, with an optional transformed gradient and
 * outline. Since drawItem reads the axis upper bound, the range from findRangeBounds, including
 * one set with setRange, directly sets block heights.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.LookupPaintScale;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.GradientPaintTransformer;
import org.jfree.ui.RectangleEdge;

public class StackedXYColorMapBarRenderer extends StackedXYBarRenderer {

	/**
	 * When non-null, findRangeBounds returns it instead of the stacked bounds unless percentage
	 * mode is on.
	 */
	private Range range = null;
	private PaintScale paintScale = new LookupPaintScale();

	@Override public int getPassCount() {
		return 1;
	}

	public void setRange(Range range) {
		this.range = range;
	}
	
	/**
	 * Sets the paint scale to use and sends a RendererChangeEvent to all
	 * registered listeners.
	 * 
	 * @param paintScale
	 *            the scale to use (<code>null</code> not permitted).
	 */
	public void setPaintScale(PaintScale paintScale) {
		if (paintScale == null) {
			throw new IllegalArgumentException("paintScale == null");
		} else {
			this.paintScale = paintScale;
			fireChangeEvent();
		}
	}
	
	@Override public void drawItem(
		Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea,
		PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis,
		ValueAxis rangeAxis, XYDataset dataset, int series, int item,
		CrosshairState crosshairState, int pass)
	{
		// Interval start and end x give the pixel width, and TableXYDatasetPlus gives the
		// lower-series lookup; any other dataset is rejected below.
		if (dataset instanceof IntervalXYDataset && dataset instanceof TableXYDatasetPlus) {
			final IntervalXYDataset otherDataset = ((IntervalXYDataset) dataset);
			final double y = otherDataset.getYValue(series, item);
			if (Double.isNaN(y)) return;

			//Defining the color
			double paintValue = y;
		
			//Defining our dimension of our bar
			double barWidth = rangeAxis.getUpperBound() / otherDataset.getSeriesCount();
			// Every item gets an equal height, e.g. upper bound 10 and 4 series give 2.5; the y
			// value only picks the colour.
			double barLength = barWidth;
		
			//Find the position on the domain 
			double position = otherDataset.getXValue(series, item);
			double total = 0.0;
			
			//Calculate Stacked Total
			if (super.getRenderAsPercentages()) {
				// With 3 of 4 series present at this item and barWidth 2.5, total is 7.5 and each
				// block becomes 1/3, so a full stack reaches 1.0 to match the 0 to 1 range from
				// findRangeBounds.
				total = calculateStackTotal((TableXYDataset) dataset, item, barWidth);
				barLength = barLength / total;
			}
						
			//Calculate the offset with the series beneath
			double base = 0.0;
			double baseNeg = 0.0;
			TableXYDatasetPlus tableDataset = (TableXYDatasetPlus) dataset;
			for (int i = 0; i < series; i++) {
				// Lower series are looked up with the domain position truncated to long rather
				// than with the item index; those with NaN there add nothing, so gaps close up.
				double v = tableDataset.getYValue(i, (long)position);
				if (Double.isNaN(v)) continue;
			
				double threTemp = barWidth;
				if (super.getRenderAsPercentages()) {
					threTemp = barWidth / total;
				}
				// Blocks are positive whenever the axis upper bound is, so base usually grows;
				// e.g. series 2 above two present series starts at 5.0 with barWidth 2.5.
				if (threTemp > 0.0) {
					base += threTemp;
				}
				else {
					baseNeg += threTemp;
				}
			}

			//calculate the lower and upper Y position
			double translatedY0;
			double translatedY1;

			RectangleEdge rangeAxisLocation = plot.getRangeAxisEdge();
			if (barLength > 0.0) {
				translatedY0 = rangeAxis.valueToJava2D(base, dataArea, rangeAxisLocation);
				translatedY1 = rangeAxis.valueToJava2D(base + barLength, dataArea, rangeAxisLocation);
			}
			else {
				translatedY0 = rangeAxis.valueToJava2D(baseNeg, dataArea, rangeAxisLocation);
				translatedY1 = rangeAxis.valueToJava2D(baseNeg + barLength, dataArea, rangeAxisLocation);
			}

			//Calculate the lower and upper X position	
			RectangleEdge domainAxisLocation = plot.getDomainAxisEdge();
			double startX = otherDataset.getStartXValue(series, item);
			if (Double.isNaN(startX)) return;
			double translatedStartX = domainAxis.valueToJava2D(startX, dataArea, domainAxisLocation);
			double endX = otherDataset.getEndXValue(series, item);
			if (Double.isNaN(endX)) return;
			double translatedEndX = domainAxis.valueToJava2D(endX, dataArea, domainAxisLocation);

			// At least one pixel wide, so very narrow intervals stay visible.
			double translatedWidth = Math.max(1, Math.abs(translatedEndX - translatedStartX));
			double translatedHeight = Math.abs(translatedY1 - translatedY0);

			// The margin trims the width and shifts the start and end by half the cut to keep the
			// bar centred, e.g. width 20 with margin 0.1 gives 18, starting 1 pixel later.
			if (getMargin() > 0.0) {
				double cut = translatedWidth * getMargin();
				translatedWidth = translatedWidth - cut;
				translatedStartX = translatedStartX + cut / 2;
				translatedEndX = translatedEndX + cut / 2;
			}

			//Create the rectangle
			Rectangle2D.Double bar = null;
			PlotOrientation orientation = plot.getOrientation();
			// Horizontal plots swap axes: range pixels run across and translatedEndX serves as the
			// top edge.
			if (orientation == PlotOrientation.HORIZONTAL) {
				bar = new Rectangle2D.Double(Math.min(translatedY0, translatedY1), translatedEndX, translatedHeight,
						translatedWidth);
			}
			else if (orientation == PlotOrientation.VERTICAL) {
				bar = new Rectangle2D.Double(translatedStartX, Math.min(translatedY0, translatedY1), translatedWidth,
						translatedHeight);
			}
			
			Paint p = paintScale.getPaint(paintValue);
			
			// handle gradient paint if specified
			if (getGradientPaintTransformer() != null) {
				if (p instanceof GradientPaint) {
					GradientPaint gradientPaint = (GradientPaint) p;
					GradientPaintTransformer gpt = getGradientPaintTransformer();
					// Fits the gradient to this bar's bounds.
					p = gpt.transform(gradientPaint, bar);
				}
			}
			
			g2.setPaint(p);
			g2.fill(bar);

			// draw the outline...
			if (isDrawBarOutline()) {
				Stroke stroke = getItemStroke(series, item);
				// Outlines are skipped for bars 3 pixels wide or less, measured before the margin
				// cut, since both ends shift equally.
				if (Math.abs(translatedEndX - translatedStartX) > 3) {
					g2.setStroke(stroke);
					g2.setPaint(getItemOutlinePaint(series, item));
					g2.draw(bar);
				}
			}
		} else {
			throw new IllegalArgumentException("dataset not instanceof IntervalXYDataset" + 
				" or dataset not instanceof TableXYDatasetPlus");
		}
	}
	
	/**
	 * Order: a null dataset gives null, percentage mode fixes 0 to 1, an explicit range comes
	 * next, else stacked bounds from base 0, which needs a TableXYDatasetPlus.
	 */
	@Override public Range findRangeBounds(XYDataset dataset) {
		if (dataset == null) {
			return null;
		}
		else if (super.getRenderAsPercentages()) {
			return new Range(0.0, 1.0);
		}
		else if (range != null) {
			return range;
		}
		else {
			return DatasetUtilitiesPlus.findStackedRangeBounds((TableXYDatasetPlus) dataset, 0.0);
		}
	}
	
	/**
	 * Returns unit times the number of series whose y at item is not NaN.
	 */
	private static double calculateStackTotal(TableXYDataset dataset, int item, double unit) {
		double total = 0.0;
		int seriesCount = dataset.getSeriesCount();
		for (int i = 0; i < seriesCount; i++) {
			final Number n = dataset.getYValue(i, item);
			if (Double.isNaN(n.doubleValue())) continue;
			total += unit;
		}
		return total;
	}
}
