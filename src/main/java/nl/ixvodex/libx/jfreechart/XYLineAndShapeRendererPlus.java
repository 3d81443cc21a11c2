/*
 * Line and shape renderer that can limit which data points get a shape: none, only the last item
 * of each series, or, for any other setting, every item. Only the item pass is filtered; other
 * passes go to the base renderer unchanged.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

public class XYLineAndShapeRendererPlus extends XYLineAndShapeRenderer {
	private final MarkerVisibilityEnumStringType shapeVisibility;

	public XYLineAndShapeRendererPlus(final boolean lines, final MarkerVisibilityEnumStringType shapeVisibility) {
		// The base renderer's shape drawing is switched off entirely for NONE.
		super(lines, shapeVisibility != MarkerVisibilityEnumStringType.NONE);
		this.shapeVisibility = shapeVisibility;
	}

	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {
		if (isItemPass(pass)) {
			if (shapeVisibility == MarkerVisibilityEnumStringType.NONE) return;
			// ONLYLAST lets only the last item of each series through: in a series of 10 items,
			// only item 9 gets a shape.
			if (shapeVisibility == MarkerVisibilityEnumStringType.ONLYLAST && item < dataset.getItemCount(series) - 1) return;
			super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
		} else {
			// Passes other than the item pass are forwarded unchanged, so filtering shapes never
			// removes the lines.
			super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
		}
	}
}
