/*
 * Draws stacked XY bars in a single pass, one item per call. Each bar starts on the sum of the
 * earlier series' values at the same x, read from a TableXYDatasetPlus, with positive and negative
 * values stacked separately. In percentage mode every value is divided by the stack total for that
 * item. findRangeBounds reports 0..1 in percentage mode and otherwise the stacked bounds computed
 * by DatasetUtilitiesPlus.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Local extensions of {@link StackedXYBarRenderer}.
 */
public class StackedXYBarRendererPlus extends StackedXYBarRenderer
{
	@Override
	public int getPassCount()
	{
		// One pass means each bar's fill and outline are drawn in the same drawItem call.
		return 1;
	}

	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
		XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
		CrosshairState crosshairState, int pass)
	{

		// Both interfaces are needed: one supplies the bar intervals, the other the by-x lookup of
		// the earlier series.
		if (!(dataset instanceof IntervalXYDataset) || !(dataset instanceof TableXYDatasetPlus))
		{
			throw new IllegalArgumentException("dataset not instanceof IntervalXYDataset or dataset not instanceof TableXYDatasetPlus");
		}

		IntervalXYDataset intervalXYData = (IntervalXYDataset) dataset;
		double value = intervalXYData.getYValue(series, item);

		if (Double.isNaN(value))
		{
			return;
		}

		double base = 0.0;
		double x = intervalXYData.getXValue(series, item);

		if (super.getRenderAsPercentages())
		{
			// The total is taken over all series at this item. The same total later divides the
			// earlier series' values, so stacks in percentage mode end at 1.0.
			base = DatasetUtilities.calculateStackTotal((TableXYDataset) dataset, item);
			value = value / base;
		}

		// calculate the value of the stacked bar between the 0.0 base line
		// and the current series
		double positive = 0.0;
		double negative = 0.0;

		TableXYDatasetPlus table = (TableXYDatasetPlus) dataset;

		int index = 0;
		while (index < series)
		{
			// x is looked up as a long
			double v = table.getYValue(index, (long) x);

			if (!Double.isNaN(v))
			{
				if (super.getRenderAsPercentages())
				{
					v = v / base;
				}
				if (v > 0.0)
				{
					positive = positive + v;
				}
				else
				{
					negative = negative + v;
				}
			}
			index++;
		}

		RectangleEdge edge = plot.getRangeAxisEdge();
		double lvalue;
		double uvalue;
		// A zero value takes the negative branch and gives a bar of zero height.
		if (value > 0.0)
		{
			lvalue = rangeAxis.valueToJava2D(positive, dataArea, edge);
			uvalue = rangeAxis.valueToJava2D(positive + value, dataArea, edge);
		}
		else
		{
			lvalue = rangeAxis.valueToJava2D(negative, dataArea, edge);
			uvalue = rangeAxis.valueToJava2D(negative + value, dataArea, edge);
		}
		edge = plot.getDomainAxisEdge();
		double start = intervalXYData.getStartXValue(series, item);
		if (Double.isNaN(start))
		{
			return;
		}
		double translatedStart = domainAxis.valueToJava2D(start, dataArea, edge);
		double end = intervalXYData.getEndXValue(series, item);
		if (Double.isNaN(end))
		{
			return;
		}
		double translatedEnd = domainAxis.valueToJava2D(end, dataArea, edge);

		// Bars are at least one pixel wide, so very narrow intervals stay visible.
		double translatedWidth = Math.max(1.0, Math.abs(translatedEnd - translatedStart));
		double translatedHeight = Math.abs(uvalue - lvalue);
		if (getMargin() > 0.0)
		{
			// The margin is a fraction of the width split over both sides. For 40 px and a margin
			// of 0.1, the bar is 36 px wide and starts 2 px later.
			double cut = translatedWidth * getMargin();
			translatedWidth = translatedWidth - cut;
			translatedStart = translatedStart + cut / 2;
		}
		Rectangle2D.Double bar = null;
		PlotOrientation orientation = plot.getOrientation();
		if (orientation == PlotOrientation.HORIZONTAL)
		{
			// In horizontal orientation the value runs along x, and the bar's y origin is the
			// translated end of the interval.
			bar = new Rectangle2D.Double(Math.min(uvalue, lvalue), translatedEnd,
				translatedHeight, translatedWidth);
		}
		else if (orientation == PlotOrientation.VERTICAL)
		{
			bar = new Rectangle2D.Double(translatedStart, Math.min(uvalue, lvalue),
				translatedWidth, translatedHeight);
		}
		Paint itemPaint = getItemPaint(series, item);
		if (getGradientPaintTransformer() != null && itemPaint instanceof GradientPaint)
		{
			GradientPaint gp = (GradientPaint) itemPaint;
			itemPaint = getGradientPaintTransformer().transform(gp, bar);
		}
		g2.setPaint(itemPaint);
		g2.fill(bar);
		// Outlines are skipped for bars 3 px wide or less.
		if (isDrawBarOutline() && Math.abs(translatedEnd - translatedStart) > 3)
		{
			g2.setStroke(getItemStroke(series, item));
			g2.setPaint(getItemOutlinePaint(series, item));
			g2.draw(bar);
		}

	}

	/**
	 * Determines the bounds of all the values in the dataset, assuming that the values will be stacked.
	 * 
	 * @param dataset
	 *            the dataset.
	 * 
	 * @return The range, or <code>null</code> if the dataset is <code>null</code>.
	 * 
	 * @see Range
	 */
	@Override
	public Range findRangeBounds(XYDataset dataset)
	{
		if (dataset == null)
		{
			return null;
		}
		Range r;
		// if there are percentages request, the range is 0.0 to 1.0

		if (super.getRenderAsPercentages())
		{
			r = new Range(0.0, 1.0);
		}
		else
		{
			// Casts without a check, so a dataset that is not a TableXYDatasetPlus fails here
			// unless percentage mode is on.
			r = DatasetUtilitiesPlus.findStackedRangeBounds((TableXYDatasetPlus) dataset, 0.0);
		}
		return r;
	}
}
