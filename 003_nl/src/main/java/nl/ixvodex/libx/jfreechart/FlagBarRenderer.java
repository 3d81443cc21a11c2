/*
 * Draws colored flag strips beneath an XY plot for items read from a FlagDataSet, one horizontal
 * strip each for quality, origin, comment marker and validation step. Drawing runs over six
 * passes. In each pass an item's flags map to at most one quality color and one origin color, and
 * later passes paint over earlier ones, so a higher pass wins where strips overlap. The first
 * drawItem after initialise computes the plot edges and resets the per-pixel color arrays and
 * getter caches. Pass 0 also records which flag kinds occur at all, so later passes can skip
 * querying them.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

public final class FlagBarRenderer extends XYBarRenderer {
	/**
	 * Pixel height of each strip; the four strips start at plotBottom + 1, + 7, + 13 and + 19,
	 * each the height of the one above.
	 */
	static final int FLAG_BAR_HEIGHT = 6;

	/**
	 * Set by initialise and cleared by the first drawItem that finds a positive plot width; while
	 * set, that drawItem recomputes all cached layout.
	 */
	private boolean dirty = true;

	/**
	 * One slot per pixel column of its strip, indexed by pixel x minus plotLeft, holding the color
	 * last filled there; fillRect compares against it to skip fills that would change nothing.
	 */
	private Color[] qualityColors = Clasz.colors.emptyArray();
	private Color[] originColors = Clasz.colors.emptyArray();
	private Color[] commentColors = Clasz.colors.emptyArray();
	private Color[] validationStepColors = Clasz.colors.emptyArray();
	/**
	 * Set only during pass 0 when an item shows that kind of flag; passes 1 to 5 skip the dataset
	 * query when the matching flag is still false.
	 */
	private boolean anyAbnormalState = false;
	private boolean anyOutOfDetectionRangeFlag = false;
	private boolean anyManual = false;
	private boolean anyComment = false;
	private boolean anyValidationStepColor = false;

	// Cached values
	private RectangleEdge domainAxisEdge = null;
	private int plotBottom = 0;
	private int plotLeft = 0;
	private int plotRight = 0;
	private Rectangle2D dataArea = null;
	private ValueAxis domainAxis = null;
	/**
	 * Domain-axis units covered by one horizontal pixel, used by valueToJava2D to reuse a
	 * conversion for x-values closer than half a pixel.
	 */
	private double pixelWidth = 0.0;

	// Optimize getting of value to Java2D coordinate
	private double lastJava2D = 0;
	private double lastXValue = 0;

	// Optimize getting of xValue
	private XYDataset lastXValueDataset = null;
	private int lastXValueSeries = -1;
	/**
	 * Three-slot cache of recent x-values for the current dataset and series, slot 0 newest, since
	 * drawItem asks for the previous, current and next item in turn.
	 */
	private double lastXValue0Item = Double.NaN, lastXValue1Item = Double.NaN, lastXValue2Item = Double.NaN;
	private double lastXValue0 = Double.NaN, lastXValue1 = Double.NaN, lastXValue2 = Double.NaN;

	// Optimize getting of item count
	private XYDataset lastItemCountDataset = null;
	private int lastItemCountSeries = -1;
	private int lastItemCount = -1;

	/**
	 * Last dataset cast to FlagDataSet, kept so the cast is repeated only when a different dataset
	 * arrives.
	 */
	private FlagDataSet flagDataset = null;

	public void drawItem(Graphics2D g2, XYItemRendererState itemState, Rectangle2D dataArea, PlotRenderingInfo info,
			XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
			CrosshairState crosshairState, int pass) {
		// Cache info
		if (dirty) {
			this.domainAxis = domainAxis;
			this.dataArea = dataArea;

			RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
			domainAxisEdge = plot.getDomainAxisEdge();
			// plotBottom is the pixel row of the plot's visual bottom; with an inverted range axis
			// the upper bound is drawn there, otherwise the lower bound.
			if (rangeAxis.isInverted())
				plotBottom = MathUtils.round(rangeAxis.valueToJava2D(rangeAxis.getRange().getUpperBound(), dataArea, rangeAxisEdge));
			else
				plotBottom = MathUtils.round(rangeAxis.valueToJava2D(rangeAxis.getRange().getLowerBound(), dataArea, rangeAxisEdge));
			plotLeft = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getLowerBound(), dataArea, domainAxisEdge));
			plotRight = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getUpperBound(), dataArea, domainAxisEdge));
			int width = plotRight - plotLeft;
			// Returning while dirty is still true makes the next item retry the layout, and
			// nothing is drawn while the plot has no width.
			if (width <= 0)
				return;
			// For example, a domain range of 86,400,000 over 864 pixels gives 100,000 units per
			// pixel.
			pixelWidth = domainAxis.getRange().getLength() / (plotRight - plotLeft);

			// The background is drawn once per render and only covers the quality strip's rows.
			drawFlagBarBackground(g2, plotLeft, plotBottom, width);

			// Init colors
			qualityColors = initColorArray(qualityColors, width);
			originColors = initColorArray(originColors, width);
			commentColors = initColorArray(commentColors, width);
			validationStepColors = initColorArray(validationStepColors, width);

			// Init xValue caching
			lastJava2D = Double.NaN;
			lastXValue = Double.NaN;

			// Init detection of empty flag bar
			anyManual = false;
			anyAbnormalState = false;
			anyOutOfDetectionRangeFlag = false;
			anyComment = false;
			anyValidationStepColor = false;

			// Init getter optimization
			lastItemCountDataset = null;
			// Nulling the remembered datasets forces the item-count and x-value caches to refill,
			// since the data may have changed between renders.
			lastXValueDataset = null;

			// Cache is up to date
			dirty = false;
		}

		// Get neighboring items
		int prevItem = item > 0 ? item - 1 : item;
		// At the ends the item is its own neighbour, so the first and last strips reach only one
		// pixel beyond their own x.
		int nextItem = item < getItemCount(dataset, series) - 1 ? item + 1 : item;

		// Get flags
		FlagDataSet flagDataset = this.flagDataset;
		// The cast assumes every dataset given to this renderer implements FlagDataSet; any other
		// XYDataset throws ClassCastException here.
		if (flagDataset != dataset) {
			flagDataset = (FlagDataSet) dataset;
			this.flagDataset = flagDataset;
		}
		// After pass 0 found no manual item, false is used without asking the dataset; the same
		// false or 0 default makes the color getters return null for that kind.
		boolean manual = pass > 0 && !anyManual ? false : flagDataset.isManual(series, item);
		byte flag = flagDataset.getFlag(series, item);
		byte flagSource = flagDataset.getFlagSource(series, item);
		byte outOfRange = pass > 0 && !anyOutOfDetectionRangeFlag ? 0 : flagDataset.getOutOfDetectionRangeFlag(series, item);
		byte state = pass > 0 && !anyAbnormalState ? 0 : flagDataset.getState(series, item);
		// An item counts as missing only when its flag is not reliable and its y-value is NaN.
		boolean missing = !TimeSeriesArray.isReliable(flag) && Double.isNaN(dataset.getYValue(series, item));
		boolean hasComment = pass > 0 && !anyComment ? false : flagDataset.hasComment(series, item);
		// Since && binds before ||, the validation color is queried in pass 0 always, in pass 1
		// only if pass 0 found one, and never from pass 2 on.
		Color validationColor = pass > 0 && !anyValidationStepColor || pass > 1 ? null : flagDataset.getValidationStepColor(series, item);

		// Detect whether any of these flags occur, so later passes can skip them
		if (pass == 0 && manual)
			anyManual = true;
		if (pass == 0 && outOfRange != 0)
			anyOutOfDetectionRangeFlag = true;
		if (pass == 0 && state != 0)
			anyAbnormalState = true;
		if (pass == 0 && hasComment)
			anyComment = true;
		if (pass == 0 && validationColor != null)
			anyValidationStepColor = true;

		// Get colors from flags
		Color qualityColor = getQualityColor(pass, flag, flagSource, outOfRange, state, missing);
		Color originColor = getOriginColor(pass, flag, missing, manual);

		// Any colors to draw or continue with next pass?
		if (qualityColor == null && originColor == null && !hasComment && validationColor == null)
			return;

		// Get neighboring x-values in Java2D coordinates
		double prevX = valueToJava2D(getXValue(dataset, series, prevItem));
		// Item, previous and next overlap between consecutive calls, so most of these lookups hit
		// the x-value and pixel caches.
		double currX = valueToJava2D(getXValue(dataset, series, item));
		double nextX = valueToJava2D(getXValue(dataset, series, nextItem));

		// Flag item outside visible range?
		if (prevX < plotLeft && nextX < plotLeft)
			return;
		// The item is skipped only when both neighbours lie off the same side, because its strip
		// reaches halfway to each neighbour.
		if (prevX > plotRight && nextX > plotRight)
			return;

		// Fill bars in 4 steps: 1. quality, 2. origin, 3. comment, 4. validation step
		fillRect(g2, prevX, currX, nextX, plotBottom + 1, qualityColor, plotLeft, plotRight, qualityColors);
		fillRect(g2, prevX, currX, nextX, plotBottom + 7, originColor, plotLeft, plotRight, originColors);
		if (hasComment)
			fillRect(g2, prevX, currX, nextX, plotBottom + 13, PredefinedColor.VALUE_HAS_COMMENT_MARKER_BACKGROUND.getColor(), plotLeft,
					plotRight, commentColors);
		if (validationColor != null)
			fillRect(g2, prevX, currX, nextX, plotBottom + 19, validationColor, plotLeft, plotRight, validationStepColors);
	}

	/**
	 * For item 5 the calls ask for 4, 5 and 6. For item 6 they ask for 5, 6 and 7, so only 7 is
	 * read from the dataset and the oldest slot is dropped.
	 */
	private double getXValue(XYDataset dataset, int series, int item) {
		// Get xValue
		if (lastXValueDataset != dataset || lastXValueSeries != series) {
			// Invalidate xValue cache
			lastXValue0Item = lastXValue1Item = lastXValue2Item = -1;

			// Store dataset and series for caching
			lastXValueDataset = dataset;
			lastXValueSeries = series;
		}
		// A slot item of -1 marks it empty after a dataset or series change; NaN never equals an
		// item, so the initial slots also miss.
		if (lastXValue0Item == item)
			return lastXValue0;
		else if (lastXValue1Item == item)
			return lastXValue1;
		else if (lastXValue2Item == item)
			return lastXValue2;
		else {
			// New value
			lastXValue2Item = lastXValue1Item;
			lastXValue1Item = lastXValue0Item;
			lastXValue0Item = item;
			lastXValue2 = lastXValue1;
			lastXValue1 = lastXValue0;
			lastXValue0 = dataset.getXValue(series, item);
			return lastXValue0;
		}
	}

	/**
	 * Single-entry cache of the item count, keyed by dataset identity and series index.
	 */
	private int getItemCount(XYDataset dataset, int series) {
		if (lastItemCountDataset == dataset && lastItemCountSeries == series)
			return lastItemCount;
		else {
			lastItemCountDataset = dataset;
			lastItemCountSeries = series;
			lastItemCount = dataset.getItemCount(series);
			return lastItemCount;
		}
	}

	private double valueToJava2D(double xValue) {
		// When lastXValue is NaN, after the layout reset, the comparison is false and the axis is
		// asked. Otherwise values within half a pixel of the last one reuse its pixel position.
		if (Math.abs(lastXValue - xValue) < pixelWidth / 2)
			return lastJava2D;
		else {
			lastJava2D = domainAxis.valueToJava2D(xValue, dataArea, domainAxisEdge);
			lastXValue = xValue;
			return lastJava2D;
		}
	}

	public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, XYDataset dataset, PlotRenderingInfo info) {
		// Marks the cached layout stale so the next drawItem recomputes it for the current data
		// area, axes and plot width.
		dirty = true;
		return super.initialise(g2, dataArea, plot, dataset, info);
	}

	public int getPassCount() {
		// Six passes cover the highest pass number handled by getQualityColor, which is 5.
		return 6;
	}

	/**
	 * Reflects only what pass 0 of the most recent render saw.
	 */
	boolean isAnyValidationStepColor() {
		return anyValidationStepColor;
	}

	private static Color[] initColorArray(Color[] colors, int width) {
		// The array is reused and cleared when the plot width is unchanged; otherwise a new,
		// all-null array of the new width is returned.
		if (colors.length != width)
			return new Color[width];
		Arrays.fill(colors, null);
		return colors;
	}

	private static void drawFlagBarBackground(Graphics2D g2, int x, int y, int width) {
		Shape clip = g2.getClip();
		// The strips lie below the data area, so the current clip is lifted while filling and
		// restored afterwards.
		g2.setClip(null);
		g2.setPaint(PredefinedColor.FLAG_BAR_BACKGROUND.getColor());
		g2.fillRect(x, y + 1, width, FLAG_BAR_HEIGHT);
		g2.setClip(clip);
	}

	private static void fillRect(Graphics2D g2, double prevX, double curX, double nextX, int y, Color color, int left, int right, Color[] colors) {
		if (color == null)
			return;

		// With prevX 100, currX 110 and nextX 120, start is round(105) - 1 = 104 and end is
		// round(115) + 1 = 116, so neighbouring strips overlap by a pixel.
		int start = MathUtils.round((prevX + curX) / 2) - 1;
		int end = MathUtils.round((nextX + curX) / 2) + 1;
		if (start < left)
			start = left;
		if (end > right)
			end = right;
		if (start >= end)
			return;

		// Only color this part if different
		boolean changed = false;
		int last = end - left;
		// Colors are compared by reference, so an equal but distinct Color instance still counts
		// as a change.
		for (int index = start - left; index < last; index++) {
			if (colors[index] != color) {
				changed = true;
				colors[index] = color;
			}
		}
		// When every covered column already holds this color, the fill is skipped.
		if (!changed)
			return;

		// Draw the bar
		Shape clip = g2.getClip();
		g2.setClip(null);
		g2.setPaint(color);
		// The filled width is end - start + 1, so pixel end itself is painted too; for the example
		// above that is 13 pixels.
		g2.fillRect(start, y, end - start + 1, FLAG_BAR_HEIGHT);
		g2.setClip(clip);
	}

	private static Color getOriginColor(int pass, byte flag, boolean missing, boolean manual) {
		// Pass 0 gives automatically completed, pass 1 manually completed, pass 2 corrected
		// non-missing, and pass 3 corrected missing items; later passes paint over earlier ones.
		if (pass == 0 && !missing && !manual && TimeSeriesArray.isCompleted(flag))
			return PredefinedColor.VALUE_AUTOMATICALLY_COMPLETED_FOREGROUND.getColor();
		else if (pass == 1 && manual && !missing && TimeSeriesArray.isCompleted(flag))
			return PredefinedColor.VALUE_MANUAL_COMPLETED_FOREGROUND.getColor();
		else if (pass == 2 && !missing && TimeSeriesArray.isCorrected(flag))
			return PredefinedColor.VALUE_AUTOMATICALLY_CORRECTED_FOREGROUND.getColor();
		else if (pass == 3 && missing && TimeSeriesArray.isCorrected(flag))
			return PredefinedColor.VALUE_MANUAL_CORRECTED_FOREGROUND.getColor();
		else
			return null;
	}

	private static Color getQualityColor(int pass, byte flag, byte flagSource, byte outOfRange, byte state, boolean missing) {
		// Each quality condition belongs to one pass, so an item showing several flags ends up in
		// the color of its highest matching pass.
		if (pass == 0 && missing)
			return PredefinedColor.VALUE_MISSING_BACKGROUND.getColor();
		else if (pass == 1 && outOfRange == 1)
			return PredefinedColor.VALUE_BELOW_DETECTION_RANGE_BACKGROUND.getColor();
		else if (pass == 2 && outOfRange == 2)
			return PredefinedColor.VALUE_ABOVE_DETECTION_RANGE_BACKGROUND.getColor();
		else if (pass == 2 && state == 3)
			return PredefinedColor.VALUE_ICE_BACKGROUND.getColor();
		else if (pass == 2 && state == 1)
			return PredefinedColor.VALUE_DRIED_BACKGROUND.getColor();
		else if (pass == 2 && state == 2)
			return PredefinedColor.VALUE_INUNDATED_BACKGROUND.getColor();
		else if (pass == 3 && TimeSeriesArray.isDoubtful(flag))
			return PredefinedColor.VALUE_DOUBTFUL_BACKGROUND.getColor();
		else if (pass == 4 && !missing && TimeSeriesArray.isUnreliable(flag))
			return PredefinedColor.VALUE_UNRELIABLE_BACKGROUND.getColor();
		else if (pass == 5 && flagSource == 17)
			return PredefinedColor.VALUE_PERSISTENT_UNRELIABLE_BACKGROUND.getColor();
		else if (pass == 5 && flagSource == 16)
			return PredefinedColor.VALUE_PERSISTENT_UNRELIABLE_BACKGROUND.getColor();
		else
			return null;
	}
}
