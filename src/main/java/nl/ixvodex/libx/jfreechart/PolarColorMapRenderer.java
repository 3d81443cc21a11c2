/*
 * Paints a colour map on a polar plot. Each dataset item gives an angle interval as its x range, a
 * radius interval as its y range, and a z value that the paint scale turns into a colour.
 * drawSeries reads the dataset both as an IntervalXYDataset and as an XYZDataset, maps the four
 * corners through setPoint, and fills the straight-edged quadrilateral between them. Items whose
 * paint is ColorUtils.TRANSPARENT_COLOR are skipped; the check is by identity.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ColorUtils;

import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.chart.renderer.DefaultPolarItemRenderer;
import org.jfree.chart.renderer.LookupPaintScale;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;

public class PolarColorMapRenderer extends DefaultPolarItemRenderer
{
	private static final int MARGIN = 20;

	/**
	 * These arrays are shared by all instances. drawSeries uses its own arrays per call, reused
	 * for every cell of that call.
	 */
	private static final int[] xs = new int[4];
	private static final int[] ys = new int[4];

	private PaintScale paintScale = new LookupPaintScale();
	private boolean flipDirection = false;

	public PolarColorMapRenderer()
	{
	}

	public PaintScale getPaintScale()
	{
		return paintScale;
	}

	public void setPaintScale(final PaintScale paintScale)
	{
		// A null scale is rejected before it replaces the current one, and listeners are told so
		// the chart redraws.
		Arguments.require.notNull(paintScale);
		this.paintScale = paintScale;
		fireChangeEvent();
	}

	public boolean isFlipDirection()
	{
		return flipDirection;
	}

	public void setFlipDirection(final boolean flipDirection)
	{
		// No change event is fired here, so the new direction shows only on the next redraw.
		this.flipDirection = flipDirection;
	}

	@Override
	public void drawSeries(final Graphics2D g2, final Rectangle2D dataArea, final PlotRenderingInfo info, final PolarPlot plot, final XYDataset dataset, final int series)
	{
		IntervalXYDataset intervalDataset = (IntervalXYDataset) dataset;
		XYZDataset zDataset = (XYZDataset) dataset;
		boolean flipDirection = this.flipDirection;
		final int[] xs = new int[4];
		final int[] ys = new int[4];

		int count = dataset.getItemCount(series);
		for (int e = 0; e < count; e++)
		{
			double z = zDataset.getZValue(series, e);

			Paint paint = paintScale.getPaint(z);
			if (paint == ColorUtils.TRANSPARENT_COLOR)
				continue;
			g2.setPaint(paint);

			double startX = intervalDataset.getStartXValue(series, e);
			double endX = intervalDataset.getEndXValue(series, e);
			double startY = intervalDataset.getStartYValue(series, e);
			double endY = intervalDataset.getEndYValue(series, e);

			// Corners go start-angle/inner, end-angle/inner, end-angle/outer, start-angle/outer,
			// which keeps the outline from crossing itself.
			setPoint(plot, startX, startY, dataArea, xs, ys, 0, flipDirection);
			setPoint(plot, endX, startY, dataArea, xs, ys, 1, flipDirection);
			setPoint(plot, endX, endY, dataArea, xs, ys, 2, flipDirection);
			setPoint(plot, startX, endY, dataArea, xs, ys, 3, flipDirection);

			g2.fillPolygon(xs, ys, 4);
		}
	}

	/**
	 * Converts an angle in degrees and a radius to pixels inside the data area inset by MARGIN.
	 * Angle 0 points up and angles grow clockwise; flipDirection turns this half a turn, so 0
	 * points down. Radii below the axis lower bound are clamped to the centre. For a lower bound
	 * of 0, a maxRadius of 10, a radius of 5 and a 200 px square, the point lies 50 px from the
	 * centre.
	 */
	private static void setPoint(final PolarPlot plot, final double angle, double radiusMax, final Rectangle2D dataArea, final int[] xs, final int[] ys, final int index, final boolean flipDirection)
	{
		double direction = Math.toRadians(angle + (flipDirection ? 90 : -90));
		double minX = dataArea.getMinX() + MARGIN;
		double maxX = dataArea.getMaxX() - MARGIN;
		double minY = dataArea.getMinY() + MARGIN;
		double maxY = dataArea.getMaxY() - MARGIN;
		double w = maxX - minX;
		double h = maxY - minY;
		double wh = Math.min(w, h);
		double centerX = minX + w / 2.0;
		double centerY = minY + h / 2.0;
		double radiusMin = plot.getAxis().getLowerBound();
		double maxRadius = plot.getMaxRadius();
		radiusMax = Math.max(radiusMax, radiusMin);
		double dx = wh / 2 * Math.cos(direction);
		double dy = wh / 2 * Math.sin(direction);
		xs[index] = Math.round((float) (centerX + dx * (radiusMax - radiusMin) / (maxRadius - radiusMin)));
		ys[index] = Math.round((float) (centerY + dy * (radiusMax - radiusMin) / (maxRadius - radiusMin)));
	}


}
