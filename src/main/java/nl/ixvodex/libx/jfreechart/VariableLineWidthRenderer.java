/*
 * Draws each series as a polyline whose segment widths are read, at the same item, from a
 * companion series at index series plus arraysToLineWidthArrayCount. In the line pass drawItem
 * converts each point to pixels and draws the segment from the previous point, which it keeps in
 * instance fields. Items of a series must therefore arrive in order, without another series
 * interleaved. In the item pass a marker is drawn only where the width changes at the next item,
 * through super.drawItem, which calls drawSecondaryPass to paint the shape in markerPaint.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.fews.util.display.SeriesShapes;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.util.ShapeUtilities;

public class VariableLineWidthRenderer extends XYLineAndShapeRenderer {
	/**
	 * Integer.MIN_VALUE marks no valid point; these fields carry the previous point between
	 * drawItem calls.
	 */
	private int pixelX = Integer.MIN_VALUE;
	private int pixelY = Integer.MIN_VALUE;
	private int previousPixelY = Integer.MIN_VALUE;
	private int previousPixelX = Integer.MIN_VALUE;

	/**
	 * Renderer-wide flags gating drawItem; the per-series setters overwrite them, so the latest
	 * call for any series decides for all series.
	 */
	private boolean linesVisible;
	private boolean shapesVisible;
	private int arraysToLineWidthArrayCount = 0;
	private int lineWidthScaleFactor = 1;
	private Paint markerPaint = null;
	private String strokeStyle = null;

	public VariableLineWidthRenderer(boolean linesVisible, boolean shapesVisible) {
		super(linesVisible, shapesVisible);
		this.linesVisible = linesVisible;
		this.shapesVisible = shapesVisible;
	}
	
	@Override public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea,
		PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series,
		int item, CrosshairState crosshairState, int pass)
	{
		// Only the superclass line pass 0 and item pass 1 are expected.
		assert pass <= 1;
		float lineWidth;

		if (!linesVisible && !shapesVisible)
			return;

		int nItems = dataset.getItemCount(series);

		if (isItemPass(pass)) {
			// The last item has no successor, so it never gets a marker. E.g. widths 1,1,3,3 mark
			// only item 1; a next width of 0 or less, or NaN, gives none.
			if (shapesVisible && item != nItems - 1) {
				lineWidth = (float) dataset.getYValue(series + arraysToLineWidthArrayCount, item);
				double nextValue = dataset.getYValue(series + arraysToLineWidthArrayCount, item + 1);
				if ((nextValue > 0) && (nextValue != lineWidth)) {
					super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item,
						crosshairState, pass);
				}
			}
			return;
		}

		double x = dataset.getXValue(series, item);
		double y = dataset.getYValue(series, item);
		// The segment ending at this item uses this item's width.
		lineWidth = (float) dataset.getYValue(series + arraysToLineWidthArrayCount, item);

		// A NaN coordinate breaks the line on both sides of this point.
		if (Double.isNaN(x) || Double.isNaN(y)) {
			pixelX = Integer.MIN_VALUE;
			pixelY = Integer.MIN_VALUE;
		} else {
			pixelX = (int) domainAxis.valueToJava2D(x, dataArea, plot.getDomainAxisEdge());
			pixelY = (int) rangeAxis.valueToJava2D(y, dataArea, plot.getRangeAxisEdge());
		}

		if (pixelX != Integer.MIN_VALUE && previousPixelX != Integer.MIN_VALUE && pixelY != Integer.MIN_VALUE
			&& previousPixelY != Integer.MIN_VALUE) {
			// draw line
			if (item != nItems - 1) {
				flushLine(g2, series, item, lineWidth);
			} else {
				// At the last item no segment is drawn into it and the saved points are cleared,
				// so the next series does not join onto this one.
				pixelX = Integer.MIN_VALUE;
				pixelY = Integer.MIN_VALUE;
				previousPixelX = Integer.MIN_VALUE;
				previousPixelY = Integer.MIN_VALUE;
			}
		}
		previousPixelX = item == nItems - 1 ? Integer.MIN_VALUE : pixelX;
		previousPixelY = item == nItems - 1 ? Integer.MIN_VALUE : pixelY;
	}

	private void flushLine(Graphics2D g2, int series, int item, float lineWidth) {
		// Width 0 skips the segment; otherwise the stroke width is the scaled width rounded up,
		// e.g. 1.2 with scale factor 2 gives 3.
		if (lineWidth != 0 && getItemVisible(series, item)) {
			Stroke stroke = SeriesShapes.getStroke(strokeStyle, (float) Math.ceil(lineWidthScaleFactor * lineWidth));
			g2.setStroke(stroke);
			g2.setPaint(getItemPaint(series, item));
			g2.drawLine(previousPixelX, previousPixelY, pixelX, pixelY);
		}
	}

	@Override protected void drawSecondaryPass(Graphics2D g2, XYPlot plot, XYDataset dataset, int pass, int series,
		int item, ValueAxis domainAxis, Rectangle2D dataArea, ValueAxis rangeAxis, CrosshairState crosshairState,
		EntityCollection entities)
	{
		// Works like the superclass marker drawing but fills and outlines in markerPaint instead
		// of the series paints; a NaN coordinate draws nothing.
		double x = dataset.getXValue(series, item);
		double y = dataset.getYValue(series, item);

		if (Double.isNaN(y) || Double.isNaN(x))
			return;

		PlotOrientation orientation = plot.getOrientation();
		RectangleEdge xAxisLocation = plot.getDomainAxisEdge();
		RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
		double transX = domainAxis.valueToJava2D(x, dataArea, xAxisLocation);
		double transY = rangeAxis.valueToJava2D(y, dataArea, yAxisLocation);

		Shape entityHotspot = null;

		// draw the item marker in the marker paint
		if (getItemShapeVisible(series, item)) {
			Shape shape = getItemShape(series, item);
			if (orientation == PlotOrientation.HORIZONTAL) {
				shape = ShapeUtilities.createTranslatedShape(shape, transY, transX);
			} else if (orientation == PlotOrientation.VERTICAL) {
				shape = ShapeUtilities.createTranslatedShape(shape, transX, transY);
			}
			entityHotspot = shape;
			if (shape.intersects(dataArea)) {
				if (getItemShapeFilled(series, item)) {
					g2.setPaint(markerPaint);
					g2.fill(shape);
				}
				if (getDrawOutlines()) {
					g2.setPaint(markerPaint);
					g2.setStroke(getItemOutlineStroke(series, item));
					g2.draw(shape);
				}
			}
		}

		double xx = transX;
		double yy = transY;
		// Label and entity anchors are screen x and y, so horizontal plots swap the translated
		// values.
		if (orientation == PlotOrientation.HORIZONTAL) {
			xx = transY;
			yy = transX;
		}

		// draw the item label if there is one...
		if (isItemLabelVisible(series, item)) {
			drawItemLabel(g2, orientation, dataset, series, item, xx, yy, (y < 0.0));
		}

		// submit the current data point as a crosshair candidate
		updateCrosshairValues(crosshairState, x, y, plot.getDomainAxisIndex(domainAxis), plot
			.getRangeAxisIndex(rangeAxis), transX, transY, plot.getOrientation());

		// Entities are added only for points inside the data area; the hotspot is null when the
		// shape is hidden.
		if (entities != null && dataArea.contains(xx, yy))
			addEntity(entities, entityHotspot, dataset, series, item, xx, yy);
	}

	@Override public void setSeriesShapesVisible(int series, boolean visible) {
		super.setSeriesShapesVisible(series, visible);
		shapesVisible = visible;
	}

	@Override public void setSeriesLinesVisible(int series, boolean visible) {
		super.setSeriesLinesVisible(series, visible);
		linesVisible = visible;
	}

	public void setArraysToLineWidthArrayCount(int arraysToLineWidthArrayCount) {
		this.arraysToLineWidthArrayCount = arraysToLineWidthArrayCount;
	}

	/**
	 * Multiplies every width read from the data before flushLine rounds it up.
	 */
	public void setLineWidthScaleFactor(int lineWidthScaleFactor) {
		this.lineWidthScaleFactor = lineWidthScaleFactor;
	}

	public void setMarkerPaint(Paint markerPaint) {
		this.markerPaint = markerPaint;
	}

	public void setStrokeStyle(String style) {
		this.strokeStyle = style;
	}
}
