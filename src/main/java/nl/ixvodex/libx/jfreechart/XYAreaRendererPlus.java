package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.PublicCloneable;
import org.jfree.util.ShapeUtilities;

/**
 * Area renderer that skips items with a NaN x, treats a NaN y as zero, and builds each series area
 * from its first to its last valid item.
 */
public class XYAreaRendererPlus extends XYAreaRenderer implements Cloneable, PublicCloneable, Serializable {

	static class XYAreaRendererState extends XYItemRendererState {

		/** The polygon under construction for the current series. */
		public Polygon area;

		public Line2D line;

		public XYAreaRendererState(PlotRenderingInfo info) {
			super(info);
			this.area = new Polygon();
			this.line = new Line2D.Double();
		}
	}

	/**
	 * Creates a new renderer.
	 * 
	 * @param type
	 *            the type of the renderer, must be one of:
	 *            <ul>
	 *            <li><code>XYAreaRenderer.AREA</code>;</li>
	 *            <li><code>XYAreaRenderer.AREA_AND_SHAPES</code>;</li>
	 *            <li><code>XYAreaRenderer.LINES</code>;</li>
	 *            <li><code>XYAreaRenderer.SHAPES</code>.</li>
	 *            </ul>
	 */
	public XYAreaRendererPlus(int type) {
		// Null tool tip and URL generators.
		super(type, null, null);
	}

	/**
	 * Initialises the renderer. This method will be called before the first
	 * item is rendered, giving the renderer an opportunity to initialise any
	 * state information it wants to maintain. The renderer can do nothing if
	 * it chooses.
	 * 
	 * @param g2
	 *            the graphics device.
	 * @param dataArea
	 *            the area inside the axes.
	 * @param plot
	 *            the plot.
	 * @param data
	 *            the data.
	 * @param info
	 *            an optional info collection object to return data back to
	 *            the caller.
	 * 
	 * @return The renderer state.
	 */
	@Override
	public XYItemRendererState initialise(Graphics2D g2,
		Rectangle2D dataArea, XYPlot plot, XYDataset data,
		PlotRenderingInfo info) {

		XYAreaRendererState state = new XYAreaRendererState(info);
		// Every item is passed to drawItem, even off-screen ones. Otherwise the polygon could miss
		// the item that starts it or the one that closes and fills it.
		state.setProcessVisibleItemsOnly(false);
		return state;

	}

	/**
	 * Draws the visual representation of a single data item.
	 * 
	 * @param g2
	 *            the graphics device.
	 * @param state
	 *            the renderer state.
	 * @param dataArea
	 *            the area within which the data is being drawn.
	 * @param info
	 *            collects information about the drawing.
	 * @param plot
	 *            the plot (can be used to obtain standard color information
	 *            etc).
	 * @param domainAxis
	 *            the domain axis.
	 * @param rangeAxis
	 *            the range axis.
	 * @param dataset
	 *            the dataset.
	 * @param series
	 *            the series index (zero-based).
	 * @param item
	 *            the item index (zero-based).
	 * @param crosshairState
	 *            crosshair information for the plot (<code>null</code>
	 *            permitted).
	 * @param pass
	 *            the pass index.
	 */
	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state,
		Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot,
		ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset,
		int series, int item, CrosshairState crosshairState, int pass) {

		// do nothing if item is not visible
		if (!getItemVisible(series, item)) {
			return;
		}
		XYAreaRendererState areaState = (XYAreaRendererState) state;

		double x1 = dataset.getXValue(series, item);
		double y1 = dataset.getYValue(series, item);
		if (Double.isNaN(x1)) {
			return;
		}
		// A NaN y is drawn at the zero baseline instead of breaking the area.
		if (Double.isNaN(y1)) {
			y1 = 0.0;
		}

		double transX1 = domainAxis.valueToJava2D(x1, dataArea, plot
			.getDomainAxisEdge());
		double transY1 = rangeAxis.valueToJava2D(y1, dataArea, plot
			.getRangeAxisEdge());

		double x0;
		double y0;
		// Neighbours skip NaN x values. At either end the item itself is returned, so that half of
		// the hotspot has zero width.
		int previousItem = getPreviousValidItem(dataset, series, item);
		x0 = dataset.getXValue(series, previousItem);
		y0 = dataset.getYValue(series, previousItem);

		if (Double.isNaN(y0)) {
			y0 = 0.0;
		}
		double transX0 = domainAxis.valueToJava2D(x0, dataArea, plot
			.getDomainAxisEdge());
		double transY0 = rangeAxis.valueToJava2D(y0, dataArea, plot
			.getRangeAxisEdge());

		double x2;
		double y2;
		int nextItem = getNextValidItem(dataset, series, item);
		x2 = dataset.getXValue(series, nextItem);
		y2 = dataset.getYValue(series, nextItem);

		if (Double.isNaN(y2)) {
			y2 = 0.0;
		}

		double transX2 = domainAxis.valueToJava2D(x2, dataArea, plot
			.getDomainAxisEdge());
		double transY2 = rangeAxis.valueToJava2D(y2, dataArea, plot
			.getRangeAxisEdge());

		double zeroY = rangeAxis.valueToJava2D(0.0, dataArea, plot
			.getRangeAxisEdge());

		Polygon block = null;
		//Bottum Left block of the plot
		block = addBlockLeftBottom(plot, transX0, transX1, transY0, transY1, zeroY, block);
		
		// Bottum Right block of the plot
		block = addBlockRightBottom(plot, transX1, transX2, transY1, transY2, zeroY, block);

		// Fill the series area through the valid item
		int validItem = getFirstValidItem(dataset, series);
		// The first valid item starts a fresh polygon at the baseline, replacing the previous
		// series' polygon.
		if (item == validItem) {
			areaState.area = new Polygon();
			double transZeroY = rangeAxis.valueToJava2D(0.0, dataArea, plot
				.getRangeAxisEdge());
			if (plot.getOrientation() == PlotOrientation.VERTICAL) {
				areaState.area.addPoint((int) transX1, (int) transZeroY);
			} else if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
				areaState.area.addPoint((int) transZeroY, (int) transX1);
			}
		}
		if (plot.getOrientation() == PlotOrientation.VERTICAL) {
			// Vertices are truncated to whole pixels.
			areaState.area.addPoint((int) transX1, (int) transY1);
		} else if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
			areaState.area.addPoint((int) transY1, (int) transX1);
		}

		PlotOrientation orientation = plot.getOrientation();
		Stroke s = getItemStroke(series, item);
		Paint p = getItemPaint(series, item);
		g2.setPaint(p);
		g2.setStroke(s);

		// draw the item shape
		Shape shape = null;
		if (getPlotShapes()) {
			shape = getItemShape(series, item);
			if (orientation == PlotOrientation.VERTICAL) {
				shape = ShapeUtilities.createTranslatedShape(shape, transX1,
					transY1);
			} else if (orientation == PlotOrientation.HORIZONTAL) {
				shape = ShapeUtilities.createTranslatedShape(shape, transY1,
					transX1);
			}
			g2.draw(shape);
		}
		int firstItem = validItem;
		// draw the item line if necessary..
		if (getPlotLines() && (item > firstItem)) {
			if (plot.getOrientation() == PlotOrientation.VERTICAL) {
				areaState.line.setLine(transX0, transY0, transX1, transY1);
			} else if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
				areaState.line.setLine(transY0, transX0, transY1, transX1);
			}
			g2.draw(areaState.line);
		}

		// fill the area under the chart
		int lastItem = getLastValidItem(dataset, series);
		// Filled only at the last valid item and only when there are at least two valid items; the
		// closing vertex drops back to the baseline.
		if ((getPlotArea()) && (item > firstItem) && (item == lastItem)) {
			if (orientation == PlotOrientation.VERTICAL) {
				areaState.area.addPoint((int) transX1, (int) zeroY);
			} else if (orientation == PlotOrientation.HORIZONTAL) {
				areaState.area.addPoint((int) zeroY, (int) transX1);
			}
			g2.fill(areaState.area);
			if (isOutline()) {
				g2.setStroke(getItemOutlineStroke(series, item));
				g2.setPaint(getItemOutlinePaint(series, item));
				g2.draw(areaState.area);
			}
		}

		int domainAxisIndex = plot.getDomainAxisIndex(domainAxis);
		int rangeAxisIndex = plot.getRangeAxisIndex(rangeAxis);
		updateCrosshairValues(crosshairState, x1, y1, domainAxisIndex,
			rangeAxisIndex, transX1, transY1, orientation);

		EntityCollection entities = state.getEntityCollection();
		if (entities != null && block != null) {
			// block is always set by addBlockLeftBottom, so every drawn item gets an entity.
			addEntity(entities, block, dataset, series, item, 0.0, 0.0);
		}
	}

	/**
	 * first valid item for the series.
	 */
	private int getFirstValidItem(XYDataset dataset, int series) {
		// If every x is NaN this returns the last index, and -1 for an empty series.
		int firstValidItem = dataset.getItemCount(series) - 1;
		for(int x =0; x <= dataset.getItemCount(series)-1; x++) {
			if(Double.isNaN(dataset.getXValue(series, x))) {
				continue;
			}
			firstValidItem = x;
			break;	
		}
		return firstValidItem ;
	}
	
	/**
	 * Last valid item for the series.
	 */
	private int getLastValidItem(XYDataset dataset, int series) {
		// If every x is NaN this returns 0.
		int lastValidItem = 0;
		for(int x = dataset.getItemCount(series) -1 ; x >=0 ; x--) {
			if(Double.isNaN(dataset.getXValue(series, x))) {
				continue;
			}
			lastValidItem = x;
			break;	
		}
		return lastValidItem ;
	}
	
	/**
	 * Gets the previous valid item for the series.
	 */
	private int getPreviousValidItem(XYDataset dataset, int series, int item) {
		// Returns item itself when no earlier valid item exists.
		int validItem = item;
		for(int x = item-1; x >=0; x--) {
			if(Double.isNaN(dataset.getXValue(series, x))) {
				continue;
			}
			else {
				validItem = x;
				break;
			}
		}
		return validItem;
	}
	
	/**
	 * Gets the next valid item for the series.
	 */
	private int getNextValidItem(XYDataset dataset, int series, int item) {
		// Returns item itself when no later valid item exists.
		int validItem = item;
		for(int x = item+1; x <= dataset.getItemCount(series) - 1; x++) {
			if(Double.isNaN(dataset.getXValue(series, x))) {
				continue;
			}
			else {
				validItem = x;
				break;
			}
		}
		return validItem;
	}
	
	/**
	 * Bottom Left block of the plot.
	 */
	private Polygon addBlockLeftBottom(XYPlot plot, double transX0, double transX1, double transY0, 
							double transY1, double zeroY, Polygon block) 
	{

		// Vertices: baseline at the left midpoint, the averaged height at that midpoint, then the
		// item itself.
		if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
			block = new Polygon();
			block.addPoint((int) zeroY, (int) ((transX0 + transX1) / 2.0));
			block.addPoint((int) ((transY0 + transY1) / 2.0),
				(int) ((transX0 + transX1) / 2.0));
			block.addPoint((int) transY1, (int) transX1);
		} else {
			block = new Polygon();
			block.addPoint((int) ((transX0 + transX1) / 2.0), (int) zeroY);
			block.addPoint((int) ((transX0 + transX1) / 2.0),
				(int) ((transY0 + transY1) / 2.0));
			block.addPoint((int) transX1, (int) transY1);
		}
		return block;	
	}
	
	/**
	 * Bottom right block of the plot.
	 */
	private Polygon addBlockRightBottom(XYPlot plot, double transX1, double transX2, double transY1, 
							double transY2, double zeroY, Polygon block) 
	{

		// Appends the right-midpoint height and then the baseline, closing the hotspot that
		// addBlockLeftBottom began.
		if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
			block.addPoint((int) ((transY1 + transY2) / 2.0),
				(int) ((transX1 + transX2) / 2.0));
			block.addPoint((int) zeroY, (int) ((transX1 + transX2) / 2.0));
		} else {

			block.addPoint((int) ((transX1 + transX2) / 2.0),
				(int) ((transY1 + transY2) / 2.0));
			block.addPoint((int) ((transX1 + transX2) / 2.0), (int) zeroY);
		}
		return block;	
	}
	
}
