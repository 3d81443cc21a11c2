/*
 * Extends the JFreeChart number axis with bounded auto-ranging, fixed ticks in their own colours,
 * stable axis space and multi-line axis labels. autoAdjustRange fits the data range between an
 * optional minimum and maximum range and snaps the bounds to a scale unit. When fixed ticks exist,
 * drawTickMarksAndLabels draws each fixed tick on its own pass and then the regular ticks.
 * activeFixedTick, activeFixedColor and usedPixels are shared with refreshTicks and
 * getTickLabelPaint to pick the tick and colour for each pass and to drop overlapping labels.
 * reserveSpace and drawLabel keep remembered minimum sizes so the axis does not shrink between
 * redraws.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueTick;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueAxisPlot;
import org.jfree.data.Range;
import org.jfree.data.RangeType;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * Extended NumberAxis.
 */
public class NumberAxisPlus extends NumberAxis {

    /**
     * When set, autoAdjustRange applies this range as is and ignores the data, minimumRange,
     * maximumRange and scaleUnit.
     */
    private Range defaultRange = null;
    /**
     * autoAdjustRange widens the data range to cover at least this range; if it equals
     * maximumRange, the axis is pinned to it.
     */
    private Range minimumRange = null;
    /**
     * autoAdjustRange clamps the bounds to this range, and a non-null value also switches off the
     * data margins in the non-sticky-zero branch.
     */
    private Range maximumRange = null;
    /**
     * True after autoAdjustRange found no data range and fell back to 0..1.
     */
    private boolean noDataAutoRange = false;
    /**
     * NaN disables snapping; otherwise the lower bound is floored and the upper bound ceiled to
     * multiples of this step.
     */
    private double scaleUnit = Double.NaN;

    // Fixed ticks.
    private final List<Float> fixedTicks = new ArrayList<Float>();
    /**
     * Parallel to fixedTicks: index i of the three lists describes one fixed tick, which
     * addFixedTick and clearFixedTicks keep aligned.
     */
    private final List<Color> fixedTickColors = new ArrayList<Color>();
    /**
     * Integer.MIN_VALUE means the label is formatted with the axis tick unit instead of a fixed
     * number of decimals.
     */
    private final List<Integer> fixedTickPrecisions = new ArrayList<Integer>();
    /**
     * Non-null only during a fixed-tick drawing pass; refreshTicks then returns just this tick.
     */
    private ValueTick activeFixedTick = null;
    /**
     * Non-null only during a fixed-tick pass; getTickLabelPaint returns it instead of the normal
     * paint.
     */
    private Color activeFixedColor = null;
    /**
     * Cursor passed by the last regular-tick pass, used by refreshTicks to compute anchor points
     * when filtering.
     */
    private double activeCursor = Double.NaN;
    /**
     * One flag per pixel row of the data area, set where a fixed tick label already sits, so
     * regular labels are not drawn over it.
     */
    private boolean[] usedPixels = Clasz.booleans.emptyArray();

    /**
     * Per-line insets returned by getLabelInsets while drawLabel draws a wrapped label; null
     * otherwise.
     */
    private RectangleInsets tempLabelInsets = null;
    /**
     * Remembered label thickness; getLabelSpace never returns less and raises it as labels grow.
     */
    private double minLabelSpace = 0d;
    /**
     * Remembered tick label thickness; getTickLabelSpace only raises it, and the drawing code uses
     * it to place the cursor.
     */
    private double minTickLabelSpace = 0d;
    /**
     * When true, refreshTicks drops the upper tick if its label would extend past the top of the
     * data area.
     */
    private boolean noWhiteSpace = false;

    public NumberAxisPlus() {
    }

    public NumberAxisPlus(String label) {
        super(label);
    }

    /**
     * Follows the NumberAxis auto-range steps (range type, zero inclusion, fixed auto range,
     * minimum size, sticky zero, margins) with extra steps added. Example: data 3.7..7.2,
     * minimumRange 0..5, maximumRange 0..6 and scaleUnit 0.5 give lower 0 and upper 7.2 → 6 before
     * the margins. setRange is called with false, false, so auto-ranging stays on and no change
     * event is sent.
     */
    protected void autoAdjustRange() {
        // Reset first so the flag reflects only this adjustment.
        noDataAutoRange = false;
        if (defaultRange != null) {
            // Use the default range, from which maximum and minimum range are always excluded.
            setRange(defaultRange, false, false);
            return; // the axis bounds are fixed, no adjustment is required
        }

        // Repair NumberAxis behavior for equal min/max.
        if (isRangeFixedBetweenMinAndMax()) {
            // Unlike the other paths, this uses the one-argument setRange.
            setRange(minimumRange);
            return;
        }

        Plot p = getPlot();
        if (p == null) {
            return;
        }

        if (p instanceof ValueAxisPlot) {
            ValueAxisPlot vap = (ValueAxisPlot) p;
            Range r = vap.getDataRange(this);
            noDataAutoRange = (r == null);

            double upper, lower;
            if (r == null) {
                // With no data, 0..1 is the starting range, which minimumRange and maximumRange
                // can still change.
                upper = 1;
                lower = 0;
            } else {
                upper = r.getUpperBound();
                lower = r.getLowerBound();
            }

            // Extend with minimum range.
            if (minimumRange != null) {
                if (minimumRange.getLowerBound() < lower) lower = minimumRange.getLowerBound();
                if (minimumRange.getUpperBound() > upper) upper = minimumRange.getUpperBound();
            }

            // Limit to maximum range.
            if (maximumRange != null) {
                lower = Math.max(lower, maximumRange.getLowerBound());
                upper = Math.min(upper, maximumRange.getUpperBound());
            }

            // Apply scale for lower bound.
            if (!Double.isNaN(scaleUnit)) lower = Math.floor(lower / scaleUnit) * scaleUnit;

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
            double range = upper - lower;

            double fixedRange = getFixedAutoRange();
            if (fixedRange > 0.0) {
                lower = upper - fixedRange;
            } else {
                double minRange = getAutoRangeMinimumSize();
                if (range < minRange) {
                    // The shortfall is split evenly; a POSITIVE axis that then dips below zero is
                    // shifted up. Example: 0..0 with minimum size 1 becomes -0.5..0.5, then 0..1.
                    double expand = (minRange - range) / 2;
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
                if (getAutoRangeStickyZero()) {
                    // Sticky zero: a margin may not push a bound past zero from the side it is on.
                    if (upper <= 0.0) {
                        upper = Math.min(0.0, upper + getUpperMargin() * range);
                    } else {
                        // Without data, the margin step for a positive upper bound is skipped.
                        if (r != null) {
                            upper = Math.max(upper, r.getUpperBound() + getUpperMargin() * range);
                        }
                    }
                    if (lower >= 0.0) {
                        lower = Math.max(0.0, lower - getLowerMargin() * range);
                    } else {
                        if (r != null) {
                            lower = Math.min(lower, r.getLowerBound() - getLowerMargin() * range);
                        }
                    }
                } else {
                    // Margins are added only when data exists and no maximum range is set, so a
                    // clamped range keeps its limits.
                    if ((r != null) && !isMaxRangeFixed()) {
                        upper = Math.max(upper, r.getUpperBound() + getUpperMargin() * range);
                        lower = Math.min(lower, r.getLowerBound() - getLowerMargin() * range);
                    }
                }
            }

            // Ceiling happens after the margins: upper 7.2 with unit 0.5 gives ceil(14.4) × 0.5 =
            // 7.5.
            if (!Double.isNaN(scaleUnit)) upper = Math.ceil(upper / scaleUnit) * scaleUnit;

            setRange(new Range(lower, upper), false, false);
        }
    }

    private boolean isMaxRangeFixed() {
        return maximumRange != null;
    }

    private boolean isRangeFixedBetweenMinAndMax() {
        return minimumRange != null && minimumRange.equals(maximumRange);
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
     * Each call adds one entry to all three parallel lists; the value is drawn only if it is not
     * NaN.
     */
    public void addFixedTick(float value, Color color, int precision) {
        fixedTicks.add(value);
        fixedTickColors.add(color);
        fixedTickPrecisions.add(precision);
    }

    public void clearFixedTicks() {
        fixedTicks.clear();
        fixedTickColors.clear();
        fixedTickPrecisions.clear();
    }

    /**
     * With fixed ticks, runs one super pass per fixed tick that fits, then one pass for the
     * regular ticks, and merges the returned states. The shared fields tell refreshTicks and
     * getTickLabelPaint which pass is running.
     */
    protected AxisState drawTickMarksAndLabels(Graphics2D g, double x, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge) {

        AxisState state;

        if (dataArea.isEmpty()) {
            // Data area is empty, fixed ticks are not drawn.
            state = super.drawTickMarksAndLabels(g, x, plotArea, dataArea, edge);
        } else if (fixedTicks.isEmpty()) {
            // No fixed ticks requested.
            state = super.drawTickMarksAndLabels(g, x, plotArea, dataArea, edge);
            // On left and right edges the cursor is moved by the remembered tick label space, not
            // the measured one, so the axis label keeps a stable distance.
            if (edge == RectangleEdge.LEFT) {
                state.setCursor(x - minTickLabelSpace);
            } else if (edge == RectangleEdge.RIGHT) {
                state.setCursor(x + minTickLabelSpace);
            }
        } else {

            int h = Math.max((int) dataArea.getHeight(), 0);
            // h + 1 entries so every row offset from 0 to h can be indexed; the array is
            // reallocated only when the height changes and is cleared otherwise.
            if (usedPixels == null || usedPixels.length != h + 1) usedPixels = new boolean[h + 1];
            else Arrays.fill(usedPixels, false);

            FontMetrics metrics = g.getFontMetrics(getTickLabelFont());
            int height = metrics.getHeight();

            state = null;
            for (int i = 0, size = fixedTicks.size(); i < size; i++) {
                float value = fixedTicks.get(i);
                if (!Float.isNaN(value)) {
                    activeFixedTick = createTick(value, edge, fixedTickPrecisions.get(i));
                    activeFixedColor = fixedTickColors.get(i);
                    double[] anchorPoint = calculateAnchorPoint(activeFixedTick, x, dataArea, edge);
                    // Row offset of the tick's y anchor from the top of the data area, truncated
                    // to an int.
                    int pixel = (int) (anchorPoint[1] - dataArea.getMinY());
                    // A fixed tick whose label band overlaps an earlier fixed tick is skipped, so
                    // list order decides which one wins.
                    if (!isUsed(pixel, height)) {
                        markUsed(pixel, height);
                        // activeFixedTick is set, so this super call draws only that tick, in
                        // activeFixedColor.
                        AxisState s = super.drawTickMarksAndLabels(g, x, plotArea, dataArea, edge);
                        if (state == null) {
                            state = s;
                        } else {
                            // Tick lists are merged, and the furthest extent (max) of all passes
                            // is kept.
                            state.getTicks().addAll(s.getTicks());
                            if (s.getMax() > state.getMax()) {
                                state.setMax(s.getMax());
                            }
                        }
                    }
                }
            }
            // Cleared before the regular pass, so refreshTicks returns the filtered regular ticks
            // and the label paint goes back to normal.
            activeFixedColor = null;
            activeFixedTick = null;

            // Stored for refreshTicks, which computes anchor points for the usedPixels check from
            // this cursor.
            this.activeCursor = x;
            AxisState s = super.drawTickMarksAndLabels(g, x, plotArea, dataArea, edge);
            if (state == null) {
                state = s;
            } else {
                state.getTicks().addAll(s.getTicks());
                if (s.getMax() > state.getMax()) {
                    state.setMax(s.getMax());
                }
            }

            // Adjust cursor, to get minimum widths axis.
            if (state.getCursor() > s.getCursor()) {
                // For top and bottom edges, the smaller of the merged and regular cursors is kept;
                // left and right edges are then overwritten below.
                state.setCursor(s.getCursor());
            }
            if (edge == RectangleEdge.LEFT) {
                state.setCursor(x - minTickLabelSpace);
            } else if (edge == RectangleEdge.RIGHT) {
                state.setCursor(x + minTickLabelSpace);
            }
        }

        return state;
    }

    /**
     * Fixed tick labels are measured separately and the widest, including insets, wins. With
     * vertical labels their height plus the top and bottom insets is used.
     */
    protected double findMaximumTickLabelWidth(List ticks, Graphics2D g, Rectangle2D plotArea, boolean vertical) {
        double max = super.findMaximumTickLabelWidth(ticks, g, plotArea, vertical);
        if (fixedTicks.isEmpty()) {
            return max;
        }

        FontMetrics metrics = g.getFontMetrics(getTickLabelFont());
        RectangleInsets insets = getTickLabelInsets();

        for (int i = 0, size = fixedTicks.size(); i < size; i++) {
            float value = fixedTicks.get(i);
            if (!Float.isNaN(value)) {
                String str = getFixedTickLabel(value, fixedTickPrecisions.get(i));
                Rectangle2D bounds = TextUtilities.getTextBounds(str, g, metrics);
                double d = vertical ? bounds.getHeight() + insets.getTop() + insets.getBottom()
                        : bounds.getWidth() + insets.getLeft() + insets.getRight();
                if (d > max) {
                    max = d;
                }
            }
        }

        return max;
    }

    /**
     * Marks a band of height / 2 rows on each side of the pixel. Example: height 12 at pixel 100
     * marks rows 94 to 106; rows outside the array are ignored.
     */
    private void markUsed(int pixel, int height) {
        int from = pixel - height / 2;
        int to = pixel + height / 2;
        for (int i = from; i <= to; i++) {
            if (i >= 0 && i < usedPixels.length) {
                usedPixels[i] = true;

            }
        }
    }

    /**
     * Checks the same band as markUsed and returns true when any row in it is already taken.
     */
    private boolean isUsed(int pixel, int height) {
        int from = pixel - height / 2;
        int to = pixel + height / 2;
        for (int i = from; i <= to; i++) {
            if (i >= 0 && i < usedPixels.length) {
                if (usedPixels[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * JFreeChart reads the tick label paint through this getter, which returns the fixed tick
     * colour during a fixed-tick pass.
     */
    public Paint getTickLabelPaint() {
        if (activeFixedColor != null) {
            return activeFixedColor;
        } else {
            return super.getTickLabelPaint();
        }

    }

    /**
     * The upper tick is the one with the largest value, or the smallest when the axis is inverted;
     * NaN values are skipped.
     */
    private int getUpperTickIndex(List ticks) {
        double[] values = DoubleArrayUtils.toDoubleArray(ticks.toArray(), o -> ((ValueTick)o).getValue());
        if (isInverted()) {
            return DoubleArrayUtils.argMinSkipNaN(values);
        } else {
            return DoubleArrayUtils.argMaxSkipNaN(values);
        }
    }

    /**
     * Does nothing unless noWhiteSpace is set; -1 means there is no tick to examine. The label top
     * is estimated as the anchor y minus the current font size of g2. If that is above the data
     * area, the tick is removed from the given list, which is then returned.
     */
    private List removeUpperTick(List ticks, Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
        if (!noWhiteSpace) return ticks;

        int index = getUpperTickIndex(ticks);
        if (index == -1) return ticks;

        ValueTick tick = (ValueTick) ticks.get(index);
        double[] anchorPoint = calculateAnchorPoint(tick, state.getCursor(), dataArea, edge);
        double y = anchorPoint[1] - g2.getFont().getSize();
        if (y < dataArea.getMinY()) ticks.remove(index);

        return ticks;
    }

    @Override
    public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
        // Without fixed ticks, only the upper-tick removal is added to the normal ticks.
        if (fixedTicks.isEmpty()) return removeUpperTick(super.refreshTicks(g2, state, dataArea, edge), g2, state, dataArea, edge);

        if (activeFixedTick != null) {
            List fixedTicksList = new ArrayList(1);
            fixedTicksList.add(activeFixedTick);
            return removeUpperTick(fixedTicksList, g2, state, dataArea, edge);
        } else {
            // Regular pass: normal ticks whose label band overlaps a fixed tick label marked in
            // usedPixels are dropped.
            List ticks = super.refreshTicks(g2, state, dataArea, edge);
            List filteredTicks = new ArrayList(ticks.size());

            FontMetrics metrics = g2.getFontMetrics(getTickLabelFont());
            int height = metrics.getHeight();

            for (int i = 0, size = ticks.size(); i < size; i++) {
                ValueTick tick = (ValueTick) ticks.get(i);
                double[] anchorPoint = calculateAnchorPoint(tick, activeCursor, dataArea, edge);
                int pixel = (int) (anchorPoint[1] - dataArea.getMinY());
                if (!isUsed(pixel, height)) {
                    filteredTicks.add(tick);
                }
            }

            return removeUpperTick(filteredTicks, g2, state, dataArea, edge);
        }
    }

    /**
     * Builds a tick for the fixed value with the same anchors for label and rotation. Vertical
     * labels are turned -90° on the left edge and +90° on the other edges. Horizontal labels are
     * right-aligned on the left edge and left-aligned on the others.
     */
    private ValueTick createTick(float value, RectangleEdge edge, int precision) {
        String label = getFixedTickLabel(value, precision);
        double angle = 0.0;

        TextAnchor anchor1;
        TextAnchor anchor2;
        if (isVerticalTickLabels()) {
            if (edge == RectangleEdge.LEFT) {
                anchor1 = TextAnchor.BOTTOM_CENTER;
                anchor2 = TextAnchor.BOTTOM_CENTER;
                angle = -Math.PI / 2.0;
            } else {
                anchor1 = TextAnchor.BOTTOM_CENTER;
                anchor2 = TextAnchor.BOTTOM_CENTER;
                angle = Math.PI / 2.0;
            }
        } else {
            if (edge == RectangleEdge.LEFT) {
                anchor1 = TextAnchor.CENTER_RIGHT;
                anchor2 = TextAnchor.CENTER_RIGHT;
            } else {
                anchor1 = TextAnchor.CENTER_LEFT;
                anchor2 = TextAnchor.CENTER_LEFT;
            }
        }

        return new NumberTick(new Double(value), label, anchor1, anchor2, angle);
    }

    private String getFixedTickLabel(float value, int precision) {
        String s;
        // Integer.MIN_VALUE selects the axis tick unit format; any other value formats with
        // TextUtils, that precision and the current decimal separator.
        if (precision != Integer.MIN_VALUE) {
            char decimalSeparator = TextUtils.getDecimalSeparator();
            s = TextUtils.format(value, decimalSeparator, precision, precision, new char[20]);
        } else {
            s = getTickUnit().valueToString(value);
        }
        return s;
    }

    /**
     * Adds the label space and the tick label space from the helpers below, which never report
     * less than their remembered minimums, so the reserved space does not shrink between layouts.
     */
    public AxisSpace reserveSpace(Graphics2D g2, Plot plot, Rectangle2D plotArea, RectangleEdge edge, AxisSpace space) {
        if (space == null) {
            space = new AxisSpace();
        }

        // If the axis is not visible, no additional space is required...
        if (!isVisible()) {
            return space;
        }

        // Band space is fixed dimension, only add once...
        double fixedDim = getFixedDimension();
        if (fixedDim > 0.0) {
            space.ensureAtLeast(fixedDim, edge);
        }

        double tickLabelSpace = getTickLabelSpace(g2, plotArea, edge);
        space.add(getLabelSpace(g2, plotArea, edge) + tickLabelSpace, edge);
        return space;
    }

    private double getTickLabelSpace(Graphics2D g2, Rectangle2D plotArea, RectangleEdge edge) {
        if (!isTickLabelsVisible()) return 0;

        double space;
        g2.setFont(getTickLabelFont());
        AxisState dummyState = new AxisState();
        // Ticks are computed with a throwaway state and the plot area. In fixed-tick mode, the
        // filtering uses usedPixels and activeCursor left by the last drawing pass.
        List ticks = refreshTicks(g2, dummyState, plotArea, edge);

        if (RectangleEdge.isTopOrBottom(edge)) {
            space = findMaximumTickLabelHeight(ticks, g2, plotArea, isVerticalTickLabels());
        } else {
            space = findMaximumTickLabelWidth(ticks, g2, plotArea, isVerticalTickLabels());
        }

        // Only grows: a smaller measurement returns the stored minimum, and a larger one replaces
        // it.
        if (space <= minTickLabelSpace) {
            space = minTickLabelSpace;
        } else {
            minTickLabelSpace = space;
        }

        return space;
    }

    /**
     * Returns the larger of the measured label thickness and minLabelSpace. A label that wraps to
     * more than four lines is returned without being stored, so it does not raise the remembered
     * minimum.
     */
    private double getLabelSpace(Graphics2D g2, Rectangle2D plotArea, RectangleEdge edge) {
        Rectangle2D area = getLabelEnclosure(g2, plotArea, edge);
        double space = RectangleEdge.isTopOrBottom(edge) ? area.getHeight() : area.getWidth();

        if (space < minLabelSpace) {
            return minLabelSpace;
        }

        String label = getLabel();
        if (label != null) {
            FontMetrics metrics = g2.getFontMetrics(getLabelFont());
            label = TextUtils.wrap(label, RectangleEdge.isLeftOrRight(edge) ? plotArea.getHeight() : plotArea.getWidth(), metrics);
            int n = TextUtils.countChar(label, '\n') + 1;
            if (n > 4) {
                return space;
            }
        }

        minLabelSpace = space;
        return space;
    }

    /**
     * Bounding box of the label after wrapping. One line's height is multiplied by the line count,
     * e.g. 14 × 3 = 42 for three lines. The insets are added, then the box is rotated by the label
     * angle, turned a further -90° on left and right edges.
     */
    private Rectangle2D getLabelEnclosure(Graphics2D g2, Rectangle2D plotArea, RectangleEdge edge) {
        String label = getLabel();
        if (label == null || label.isEmpty()) {
            return new Rectangle2D.Double();
        }

        FontMetrics metrics = g2.getFontMetrics(getLabelFont());
        Rectangle2D bounds = TextUtilities.getTextBounds(label, g2, metrics);
        label = TextUtils.wrap(label, RectangleEdge.isLeftOrRight(edge) ? plotArea.getHeight() : plotArea.getWidth(), metrics);
        int n = TextUtils.countChar(label, '\n') + 1;
        bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() * n);

        RectangleInsets insets = getLabelInsets();
        bounds = insets.createOutsetRectangle(bounds);

        double angle = getLabelAngle();
        if (edge == RectangleEdge.LEFT || edge == RectangleEdge.RIGHT) {
            angle -= Math.PI / 2.0;
        }
        AffineTransform transformer = AffineTransform.getRotateInstance(angle, bounds.getCenterX(), bounds.getCenterY());
        Shape labelBounds = transformer.createTransformedShape(bounds);
        return labelBounds.getBounds2D();
    }

    /**
     * Returns the per-line insets set by drawLabel while a wrapped label is being drawn, and the
     * normal insets otherwise.
     */
    public RectangleInsets getLabelInsets() {
        RectangleInsets result;
        if (tempLabelInsets != null) {
            result = tempLabelInsets;
        } else {
            result = super.getLabelInsets();
        }
        return result;
    }

    /**
     * On left and right edges, a label that wraps at the data area height is drawn one line at a
     * time through super.drawLabel, each call moving the state cursor further out.
     */
    protected AxisState drawLabel(String label, Graphics2D g2, Rectangle2D plotState, Rectangle2D dataArea, RectangleEdge edge,
                                  AxisState state) {
        if (label == null) {
            return state;
        }

        if (!RectangleEdge.isLeftOrRight(edge)) {
            return super.drawLabel(label, g2, plotState, dataArea, edge, state);
        }

        FontMetrics metrics = g2.getFontMetrics(getLabelFont());
        String wrappedLabel = TextUtils.wrap(label, dataArea.getHeight(), metrics);

        int index = wrappedLabel.indexOf('\n');
        if (index == -1) {
            return super.drawLabel(label, g2, plotState, dataArea, edge, state);
        }

        String[] lines = TextUtils.split(wrappedLabel, '\n');

        RectangleInsets originalInsets = getLabelInsets();

        // Lines are drawn from last to first, so the last line sits nearest the axis and the first
        // line furthest out. Only the first line keeps the left inset and only the last keeps the
        // right, so the lines pack tightly.
        for (int i = lines.length - 1; i >= 0; i--) {
            String line = lines[i];

            double left = (i == 0) ? originalInsets.getLeft() : 0d;
            double right = (i == lines.length - 1) ? originalInsets.getRight() : 0d;
            tempLabelInsets = new RectangleInsets(originalInsets.getUnitType(), originalInsets.getTop(), left, originalInsets.getBottom(),
                    right);

            state = super.drawLabel(line, g2, plotState, dataArea, edge, state);
        }

        // Reset so later calls to getLabelInsets return the normal insets again.
        tempLabelInsets = null;
        return state;
    }

    /**
     * After the standard unit selection, the tick unit is doubled until the visible ticks fit the
     * data height at the estimated label height. Example: 200 px and 20 px labels allow 10 ticks;
     * 25 ticks at unit 1 go to unit 2 (about 13), then unit 4 (about 7). At most 100 doublings are
     * made.
     */
    @Override
    protected void selectVerticalAutoTickUnit(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
        super.selectVerticalAutoTickUnit(g2, dataArea, edge);

        // Double the tick unit until the labels fit in the data area.
        NumberTickUnit currentUnit;
        final int limit = 100;
        for (int i = 0; i < limit; i++) {
            int currentCount = calculateVisibleTickCount();
            double maxHeight = estimateMaximumTickLabelHeight(g2);
            if (currentCount <= dataArea.getHeight() / maxHeight) break;
            currentUnit = getTickUnit();
            // Keeps automatic tick unit selection on and sends no change event.
            setTickUnit(new NumberTickUnit(currentUnit.getSize() * 2), false, false);
        }
    }

    public double getMinLabelSpace() {
        return minLabelSpace;
    }

    public void setMinLabelSpace(double minLabelSpace) {
        this.minLabelSpace = minLabelSpace;
    }

    public double getMinTickLabelSpace() {
        return minTickLabelSpace;
    }

    public void setMinTickLabelSpace(double minTickLabelSpace) {
        this.minTickLabelSpace = minTickLabelSpace;
    }

    public void setNoWhiteSpace(boolean noWhiteSpace) {
        this.noWhiteSpace = noWhiteSpace;
    }

    public boolean isNoDataAutoRange() {
        return noDataAutoRange;
    }
}
