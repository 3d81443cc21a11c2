/*
 * Renders nothing for any item. The private constructor leaves INSTANCE as the only object, and
 * the same renderer is shared wherever it is set.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

public class NoneRenderer extends XYLineAndShapeRenderer
{
	public static final NoneRenderer INSTANCE = new NoneRenderer();

	private NoneRenderer()
	{
	}

	/**
	 * Left empty on purpose, so no shapes, lines or entities are added for any item.
	 */
	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass)
	{
		//nothing
	}
}
