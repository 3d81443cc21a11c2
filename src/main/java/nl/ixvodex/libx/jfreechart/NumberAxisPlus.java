/*
 * Extends the JFreeChart number axis in three ways. Its auto range is bounded by optional default,
 * minimum and maximum ranges and rounded to a scale unit. It can draw fixed ticks, each with its
 * own colour and format, ahead of the regular ticks. On the left edge, a long axis label wraps
 * onto several lines. Fixed ticks work by calling the superclass drawing once per tick while
 * shared fields (activeFixedTick, activeFixedColor) steer the overridden refreshTicks and
 * getTickLabelPaint. Pixel rows already taken by labels are recorded in usedPixels, so a last
 * regular pass can drop colliding ticks.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.ValueTick;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueAxisPlot;
import org.jfree.data.Range;
import org.jfree.data.RangeType;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class NumberAxisPlus extends NumberAxis {
	private Range defaultRange = null;
	private Range minimumRange = null;
	private Range maximumRange = null;
	/**
	 * NaN turns rounding off; otherwise lower is floored and upper ceiled to multiples, e.g. unit
	 * 10 turns 13..47 into 10..50.
	 */
	private double scaleUnit = Double.NaN;
	/**
	 * These three lists are parallel, one index per fixed tick; addFixedTick and clearFixedTicks
	 * keep them the same length.
	 */
	private List<Double> fixedTicks = new ArrayList<Double>();
	private List<Color> fixedTickColors = new ArrayList<Color>();
	private List<NumberFormat> fixedTickNumberFormats = new ArrayList<NumberFormat>();
	/**
	 * Set only while a single fixed tick is being drawn; while non-null, refreshTicks returns just
	 * this tick and getTickLabelPaint returns activeFixedColor.
	 */
	private ValueTick activeFixedTick = null;
	private Color activeFixedColor = null;
	/**
	 * Cursor of the final regular pass, read by refreshTicks to place candidate ticks.
	 */
	private double activeCursor = Double.NaN;
	// vertical pixel rows of the data area already occupied by a fixed tick label
	private boolean[] usedPixels = BooleanArrayUtils.EMPTY_ARRAY;
	// overrides the label insets while drawing a single line of a wrapped label
	private RectangleInsets tempLabelInsets = null;

	public NumberAxisPlus() {
	}

	public NumberAxisPlus(String label) {
		super(label);
	}

	@Override
	protected void autoAdjustRange() {
		// A default range replaces the data range outright; the minimum, maximum, scale unit and
		// margins are not applied.
		if (defaultRange != null) {
			setRange(defaultRange, false, false);
			return;
		}
		Plot plot = getPlot();
		if (plot == null)
			return;
		if (!(plot instanceof ValueAxisPlot))
			return;
		ValueAxisPlot vap = (ValueAxisPlot) plot;
		Range dataRange = vap.getDataRange(this);
		double upper;
		double lower;
		if (dataRange == null) {
			upper = 1.0;
			lower = 0.0;
		} else {
			upper = dataRange.getUpperBound();
			lower = dataRange.getLowerBound();
		}
		// The minimum range only widens, e.g. data 2..5 with minimum 0..10 gives 0..10.
		if (minimumRange != null) {
			if (minimumRange.getLowerBound() < lower)
				lower = minimumRange.getLowerBound();
			if (minimumRange.getUpperBound() > upper)
				upper = minimumRange.getUpperBound();
		}
		// Applied after the minimum, so the maximum wins, e.g. data -5..50 with maximum 0..20
		// gives 0..20.
		if (maximumRange != null) {
			lower = Math.max(lower, maximumRange.getLowerBound());
			upper = Math.min(upper, maximumRange.getUpperBound());
		}
		if (!Double.isNaN(scaleUnit))
			lower = Math.floor(lower / scaleUnit) * scaleUnit;
		if (getRangeType() == RangeType.POSITIVE) {
			lower = Math.max(0.0, lower);
			upper = Math.max(0.0, upper);
		} else if (getRangeType() == RangeType.NEGATIVE) {
			lower = Math.min(0.0, lower);
			upper = Math.min(0.0, upper);
		}
		if (getAutoRangeIncludesZero()) {
			lower = Math.min(lower, 0.0);
			upper = Math.max(upper, 0.0);
		}
		// Span measured before margins, so margins are fractions of the clamped span.
		double range = upper - lower;
		double fixedAutoRange = getFixedAutoRange();
		// A fixed auto range ignores the minimum size and margins and keeps only the upper bound.
		if (fixedAutoRange > 0.0)
			lower = upper - fixedAutoRange;
		else {
			double minRange = getAutoRangeMinimumSize();
			// Grows equally both ways, then shifts back across zero for one-signed types, e.g.
			// POSITIVE 0.1..0.3 with minimum size 1 becomes -0.3..0.7, then 0..1.0.
			if (range < minRange) {
				double expand = (minRange - range) / 2.0;
				upper = upper + expand;
				lower = lower - expand;
				if (getRangeType() == RangeType.POSITIVE) {
					if (lower < 0.0) {
						upper = upper - lower;
						lower = 0.0;
					}
				} else if (getRangeType() == RangeType.NEGATIVE) {
					if (upper > 0.0) {
						lower = lower - upper;
						upper = 0.0;
					}
				}
			}
			// With sticky zero a margin never pushes a bound across zero.
			if (getAutoRangeStickyZero()) {
				if (upper <= 0.0)
					upper = Math.min(0.0, upper + getUpperMargin() * range);
				else if (dataRange != null)
					upper = Math.max(upper, Math.min(dataRange.getUpperBound(), upper) + getUpperMargin() * range);
				if (lower >= 0.0)
					lower = Math.max(0.0, lower - getLowerMargin() * range);
				else if (dataRange != null)
					lower = Math.min(lower, Math.max(dataRange.getLowerBound(), lower) - getLowerMargin() * range);
			} else if (dataRange != null) {
				// The max keeps upper from shrinking, e.g. upper 10, data upper 8, margin 0.05,
				// span 10 gives max(10, 8.5) = 10.
				upper = Math.max(upper, Math.min(dataRange.getUpperBound(), upper) + getUpperMargin() * range);
				lower = Math.min(lower, Math.max(dataRange.getLowerBound(), lower) - getLowerMargin() * range);
			}
		}
		// The upper bound is rounded only after margins, so the margin stays inside the rounded
		// range.
		if (!Double.isNaN(scaleUnit))
			upper = Math.ceil(upper / scaleUnit) * scaleUnit;
		setRange(new Range(lower, upper), false, false);
	}

	public Range getDefaultRange() {
		return defaultRange;
	}

	public void setDefaultRange(Range defaultRange) {
		this.defaultRange = defaultRange;
	}

	public Range getMaximumRange() {
		return maximumRange;
	}

	public void setMaximumRange(Range maximumRange) {
		this.maximumRange = maximumRange;
	}

	public Range getMinimumRange() {
		return minimumRange;
	}

	public void setMinimumRange(Range minimumRange) {
		this.minimumRange = minimumRange;
	}

	public double getScaleUnit() {
		return scaleUnit;
	}

	public void setScaleUnit(double scaleUnit) {
		this.scaleUnit = scaleUnit;
	}

	/**
	 * A null colour keeps the normal label paint and a null format uses the current tick unit.
	 */
	public void addFixedTick(double value, Color color, NumberFormat numberFormat) {
		fixedTicks.add(new Double(value));
		fixedTickColors.add(color);
		fixedTickNumberFormats.add(numberFormat);
	}

	public void clearFixedTicks() {
		fixedTicks.clear();
		fixedTickColors.clear();
		fixedTickNumberFormats.clear();
	}

	@Override
	protected AxisState drawTickMarksAndLabels(Graphics2D g2, double cursor, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge) {
		if (fixedTicks.isEmpty())
			return super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);

		AxisState res = null;

		// One flag per pixel row of the data area, reallocated only when its height changes and
		// cleared on every draw.
		if (usedPixels == null || usedPixels.length != (int) dataArea.getHeight() + 1)
			usedPixels = new boolean[(int) dataArea.getHeight() + 1];
		Arrays.fill(usedPixels, false);
		// Line height of the tick label font, used as the band each label occupies.
		int height = g2.getFontMetrics(getTickLabelFont()).getHeight();

		// draw the fixed ticks one at a time, skipping those overlapping an earlier one
		int n = fixedTicks.size();
		for (int i = 0; i < n; i++) {
			Double value = fixedTicks.get(i);
			if (Double.isNaN(value))
				continue;

			NumberFormat format = fixedTickNumberFormats.get(i);
			activeFixedTick = createTick(value, edge, format);
			activeFixedColor = fixedTickColors.get(i);
			// y is relative to the top of the data area, so it indexes usedPixels directly.
			float[] anchorPoint = calculateAnchorPoint(activeFixedTick, cursor, dataArea, edge);
			int y = (int) (anchorPoint[1] - dataArea.getMinY());
			// Fixed ticks added earlier take precedence; a later one overlapping them is not drawn
			// at all.
			if (isUsed(y, height))
				continue;
			markUsed(y, height);

			// This superclass call sees only activeFixedTick through refreshTicks and paints it in
			// activeFixedColor.
			AxisState axisState = super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);
			if (res == null) {
				res = axisState;
			} else {
				// Tick lists and the largest label extent of all passes are merged into the first
				// state.
				res.getTicks().addAll(axisState.getTicks());
				if (axisState.getMax() > res.getMax())
					res.setMax(axisState.getMax());
			}
		}

		// then draw the regular ticks that do not collide with the fixed ones
		activeFixedColor = null;
		activeFixedTick = null;
		// Both fields must be cleared so refreshTicks and getTickLabelPaint return to regular
		// behaviour.
		activeCursor = cursor;
		AxisState axisState = super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);
		if (res == null) {
			res = axisState;
		} else {
			res.getTicks().addAll(axisState.getTicks());
			if (axisState.getMax() > res.getMax())
				res.setMax(axisState.getMax());
		}
		// Keeps the smaller cursor of the two states.
		if (res.getCursor() > axisState.getCursor())
			res.setCursor(axisState.getCursor());
		return res;
	}

	@Override
	protected double findMaximumTickLabelWidth(List ticks, Graphics2D g2, Rectangle2D drawArea, boolean vertical) {
		// Fixed labels are measured too, so the reserved axis space fits them.
		double res = super.findMaximumTickLabelWidth(ticks, g2, drawArea, vertical);

		if (fixedTicks.isEmpty())
			return res;

		Font font = getTickLabelFont();
		FontMetrics fm = g2.getFontMetrics(font);
		RectangleInsets insets = getTickLabelInsets();

		int n = fixedTicks.size();
		for (int i = 0; i < n; i++) {
			Double value = fixedTicks.get(i);
			if (Double.isNaN(value))
				continue;
			NumberFormat format = fixedTickNumberFormats.get(i);
			String label = getFixedTickLabel(value.doubleValue(), format);
			Rectangle2D labelBounds = TextUtilities.getTextBounds(label, g2, fm);
			// For vertical labels the text height runs across the axis, so it counts as width.
			double width = (vertical ? labelBounds.getHeight() : labelBounds.getWidth()) + insets.getLeft() + insets.getRight();
			if (width > res)
				res = width;
		}

		return res;
	}

	/**
	 * Marks rows centerY - height/2 through centerY + height/2 inclusive, clipped to the array,
	 * e.g. centre 100 and height 15 mark rows 93 to 107.
	 */
	private void markUsed(int centerY, int height) {
		int y = centerY - height / 2;
		int n = centerY + height / 2;
		while (y <= n) {
			if (y >= 0 && y < usedPixels.length)
				usedPixels[y] = true;
			y++;
		}
	}

	/**
	 * Checks the same band markUsed would mark, returning on the first taken row.
	 */
	private boolean isUsed(int centerY, int height) {
		int y = centerY - height / 2;
		int n = centerY + height / 2;
		while (y <= n) {
			if (y >= 0 && y < usedPixels.length)
				if (usedPixels[y])
					return true;
			y++;
		}
		return false;
	}

	@Override
	public Paint getTickLabelPaint() {
		if (activeFixedColor != null)
			return activeFixedColor;
		return super.getTickLabelPaint();
	}

	@Override
	public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
		if (fixedTicks.isEmpty())
			return super.refreshTicks(g2, state, dataArea, edge);

		if (activeFixedTick != null) {
			List<ValueTick> res = new ArrayList<ValueTick>(1);
			res.add(activeFixedTick);
			return res;
		}

		// Regular ticks are filtered against fixed labels only; they are not marked, so their
		// mutual spacing is left to the superclass.
		List ticks = super.refreshTicks(g2, state, dataArea, edge);
		List<ValueTick> res = new ArrayList<ValueTick>(ticks.size());

		int height = g2.getFontMetrics(getTickLabelFont()).getHeight();

		int n = ticks.size();
		for (int i = 0; i < n; i++) {
			ValueTick tick = (ValueTick) ticks.get(i);
			float[] anchorPoint = calculateAnchorPoint(tick, activeCursor, dataArea, edge);
			int y = (int) (anchorPoint[1] - dataArea.getMinY());
			if (isUsed(y, height))
				continue;
			res.add(tick);
		}

		return res;
	}

	private ValueTick createTick(double tickValue, RectangleEdge edge, NumberFormat formatter) {
		String tickLabel = getFixedTickLabel(tickValue, formatter);

		double angle = 0.0;
		TextAnchor anchor;
		TextAnchor rotationAnchor;
		// Vertical labels are turned a quarter turn, opposite ways on the left and other edges.
		if (isVerticalTickLabels()) {
			if (edge == RectangleEdge.LEFT) {
				anchor = TextAnchor.BOTTOM_CENTER;
				rotationAnchor = TextAnchor.BOTTOM_CENTER;
				angle = -Math.PI / 2.0;
			} else {
				anchor = TextAnchor.BOTTOM_CENTER;
				rotationAnchor = TextAnchor.BOTTOM_CENTER;
				angle = Math.PI / 2.0;
			}
		} else {
			if (edge == RectangleEdge.LEFT) {
				anchor = TextAnchor.CENTER_RIGHT;
				rotationAnchor = TextAnchor.CENTER_RIGHT;
			} else {
				anchor = TextAnchor.CENTER_LEFT;
				rotationAnchor = TextAnchor.CENTER_LEFT;
			}
		}
		return new NumberTick(new Double(tickValue), tickLabel, anchor, rotationAnchor, angle);
	}

	/**
	 * Without a formatter the label matches the regular ticks through the current tick unit.
	 */
	private String getFixedTickLabel(double tickValue, NumberFormat formatter) {
		String tickLabel;
		if (formatter != null)
			tickLabel = formatter.format(tickValue);
		else
			tickLabel = getTickUnit().valueToString(tickValue);
		return tickLabel;
	}

	@Override
	public AxisSpace reserveSpace(Graphics2D g2, Plot plot, Rectangle2D plotArea, RectangleEdge edge, AxisSpace space) {
		space = super.reserveSpace(g2, plot, plotArea, edge, space);
		// Adds one label line height per line break the wrap introduces, with the wrap width being
		// the plot height less reserved top and bottom space; two breaks at height 14 add 28.
		if (edge.equals(RectangleEdge.LEFT)) {
			FontMetrics fontMetrics = g2.getFontMetrics(getLabelFont());
			int extraLineCount = TextUtils.countChar(TextUtils.wrap(getLabel(), plotArea.getHeight() - space.getTop() - space.getBottom(), fontMetrics), '\n');
			int extrtaLabelSpace = fontMetrics.getHeight() * extraLineCount;
			space.add(extrtaLabelSpace, edge);
		}
		return space;
	}

	@Override
	public RectangleInsets getLabelInsets() {
		RectangleInsets res = tempLabelInsets;
		if (res != null)
			return res;
		return super.getLabelInsets();
	}

	@Override
	protected AxisState drawLabel(String label, Graphics2D g2, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge, AxisState state) {
		// Only left-edge labels are wrapped.
		if (edge != RectangleEdge.LEFT)
			return super.drawLabel(label, g2, plotArea, dataArea, edge, state);

		FontMetrics fontMetrics = g2.getFontMetrics(getLabelFont());
		String wrapped = TextUtils.wrap(label, dataArea.getHeight(), fontMetrics);
		// A label that fits on one line is drawn unchanged.
		if (wrapped.indexOf('\n') == -1)
			return super.drawLabel(label, g2, plotArea, dataArea, edge, state);
		String[] lines = TextUtils.split(wrapped, '\n');

		// draw the lines from last to first, only the outer lines keep the outer insets
		RectangleInsets labelInsets = getLabelInsets();
		// Each superclass call moves the state cursor outward, so the last line, drawn first, sits
		// next to the axis; it keeps the right inset and the outermost first line keeps the left
		// inset.
		for (int i = lines.length - 1; i >= 0; i--) {
			String line = lines[i];
			double left = (i == 0) ? labelInsets.getLeft() : 0;
			double right = (i == lines.length - 1) ? labelInsets.getRight() : 0;
			tempLabelInsets = new RectangleInsets(labelInsets.getUnitType(), labelInsets.getTop(), left, labelInsets.getBottom(), right);
			// The superclass reads tempLabelInsets through the overridden getLabelInsets.
			state = super.drawLabel(line, g2, plotArea, dataArea, edge, state);
		}
		// Reset so later calls see the configured insets again.
		tempLabelInsets = null;
		return state;
	}
}
