package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.libx.jfreechart.CenteredTextBlock;
import nl.ixvodex.util.TextUtils;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTick;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.Tick;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueTick;
import org.jfree.data.Range;
import org.jfree.text.TextBlock;
import org.jfree.text.TextBlockAnchor;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * A date axis with optional minor tick marks, multi-line tick labels and tick units aligned with a time step.
 * The values on the axis are <code>java.util.Date</code> objects, converted to the
 * <code>double</code> primitive type for the purpose of plotting on a chart.
 *
 */
public class DateAxisPlus extends DateAxis {
    
    /** Unzoomed range. */
    private Range unzoomedRange = null;
    /**
     * Range the automatic range is widened to include. It is ignored while unzoomedRange is set.
     */
    private Range minimumRange = null;
    /**
     * Range the automatic range is clipped to. It is applied after minimumRange. It is ignored
     * while unzoomedRange is set.
     */
    private Range maximumRange = null;

    /** Center the labels between the minor tick marks. */
    private boolean centerLabelsBetweenTicks = false;
    
    /** Tick unit for minor tick marks. */
    private DateTickUnit minorTickUnit = null;
    
    /** Minor tick mark lengths. */
    private float minorTickMarkInsideLength = 2;
    private float minorTickMarkOutsideLength = 0;

    /** Time step in millis */
    private long timeStepMillis;
    /** If set then the given value takes precedence over the tick unit. */
    private HashMap<Integer, Integer> tickMarkPositions;

    /**
     * Copies of the lower bound and length of the current range. They are refreshed only by
     * setRange(Range, boolean, boolean) and are read by valueToJava2D.
     */
    private double axisMin;
    private double axisLength;

    /**
     * Creates a new axis with the given time step determining the allignment of the Tick Unit
     *
     * @param timeStepSize time step size in millis
     */
    public DateAxisPlus(long timeStepSize) {
        super();
        // Replaces the standard tick units with those that fit the time step.
        this.setTimeStepSize(timeStepSize);
    }

    /**
     * Creates a new axis with a null time step, this resets the date tick units to the default set
     */
    public DateAxisPlus() {
        super();
        // A step of 0 keeps every standard unit.
        this.setTimeStepSize(0);
    }

    /**
     * Returns the tick unit for minor tick marks on the axis.
     * 
     * @return The tick unit (possibly <code>null</code>).
     * 
     * @see #setMinorTickUnit(DateTickUnit)
     */
    public DateTickUnit getMinorTickUnit() {
        return minorTickUnit;
    }

    /**
     * Sets the tick unit for minor tick marks on the axis.
     * 
     * @param minorTickUnit The tick unit for minor tick marks (<code>null</code> permitted).
     * 
     * @see #getMinorTickUnit()
     */
    public void setMinorTickUnit(DateTickUnit minorTickUnit) {
        this.minorTickUnit = minorTickUnit;
    }

    /**
     * Returns the length of tick marks in the axis line. This is the length that the marks extend inside the plot
     * area.
     * 
     * @return The length.
     * 
     * @see #setMinorTickMarkInsideLength(float)
     */
    public float getMinorTickMarkInsideLength() {
        return minorTickMarkInsideLength;
    }

    /**
     * Sets the length of tick marks in the axis line. This is the length that the marks extend inside the plot area.
     * 
     * @param length The length.
     * 
     * @see #getMinorTickMarkInsideLength()
     */
    public void setMinorTickMarkInsideLength(float length) {
        minorTickMarkInsideLength = length;
    }

    /**
     * Returns the length of tick marks outside the plot area. This is the length that the marks extend outside the
     * plot area.
     * 
     * @return The length (in Java2D units).
     * 
     * @see #setMinorTickMarkOutsideLength(float)
     */
    public float getMinorTickMarkOutsideLength() {
        return minorTickMarkOutsideLength;
    }

    /**
     * Sets the length of the minor tick marks, extending outside the plot area.
     * 
     * @param length The length (in Java2D units).
     * 
     * @see #getMinorTickMarkOutsideLength()
     */
    public void setMinorTickMarkOutsideLength(float length) {
        minorTickMarkOutsideLength = length;
    }

    /**
     * Gets the range to restore when zooming out
     * 
     * @return the start range for zooming out
     */
    public Range getUnzoomedRange() {
        return unzoomedRange;
    }
    
    /**
     * Sets the range to restore when zooming. Null resets the range to the default
     * 
     * @param unzoomedRange new unzoomed range
     */
    public void setUnzoomedRange(Range unzoomedRange) {
        this.unzoomedRange = unzoomedRange;
    }

    public Range getMaximumRange() {
        return maximumRange;
    }

    public void setMaximumRange(Range rangeOfData) {
        this.maximumRange = rangeOfData;
    }

    public Range getMinimumRange() {
        return minimumRange;
    }

    public void setMinimumRange(Range rangeOfData) {
        this.minimumRange = rangeOfData;
    }

    /**
     * Sets the default tick unit sets to unit that are valid
     *
     * @param timeStepSize time step size in millis
     */
    private void setTimeStepSize(long timeStepSize) {
        // The field must be assigned before the units are built, because isValidDateTickUnit reads
        // it. The formatters take the time zone current at this call, so a later time zone change
        // does not rebuild them.
        timeStepMillis = timeStepSize;
        this.setStandardTickUnits(this.createTimeStepDependantDateTickUnits(this.getTimeZone()));
    }

    /**
     * A tick unit fits the time step only when one size is a whole multiple of the other. A time
     * step of 0 accepts every unit. Example: with a 15-minute step (900 000 ms), 1 hour (3 600
     * 000) fits because 3 600 000 % 900 000 == 0, but 20 minutes (1 200 000) does not fit.
     */
    private boolean isValidDateTickUnit(DateTickUnit dateTickUnit) {
        if (timeStepMillis == 0) {
            return true;
        }
        double tickSize = dateTickUnit.getSize();
        if (tickSize > timeStepMillis) {
            return tickSize % timeStepMillis == 0;
        } else {
            return timeStepMillis % tickSize == 0;
        }
    }

    /**
     * Draw the axis tick marks and tick labels, and optional minor tick marks as well.
     * 
     * @param g2
     *            the graphics device (<code>null</code> not permitted).
     * @param cursor
     *            the cursor location.
     * @param plotArea
     *            the area within which the axes and plot should be drawn (<code>null</code> not permitted).
     * @param dataArea
     *            the area within which the data should be drawn (<code>null</code> not permitted).
     * @param edge
     *            the axis location (<code>null</code> not permitted).
     * 
     * @return The axis state (never <code>null</code>).
     */
    @Override
    @SuppressWarnings({"unchecked"})
    protected AxisState drawTickMarksAndLabels(final Graphics2D g2, final double cursor,
                                               final Rectangle2D plotArea, final Rectangle2D dataArea,
                                               final RectangleEdge edge) {
        // Minor marks are drawn first, so major marks and labels are painted over them.
        if (minorTickUnit != null) {
            drawMinorTickMarks(g2, cursor, dataArea, edge);
        }

        final AxisState state = new AxisState(cursor);

        // These ticks are only used here to count label lines. The single-line path lets the base
        // class recompute them.
        final List ticks = refreshTicks(g2, state, dataArea, edge);

        // single-line labels are drawn by the base class
        if (getLabelLineCount(ticks) == 1) {
            return super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);
        }

        // Multi-line labels are drawn here as CenteredTextBlocks anchored at their top centre (bottom
        // centre on a top axis), one block line for each '\n'-separated part.
        if (isAxisLineVisible()) {
            drawAxisLine(g2, cursor, dataArea, edge);
        }

        final double ol = getTickMarkOutsideLength();
        final double il = getTickMarkInsideLength();
        state.setTicks(ticks);
        g2.setFont(getTickLabelFont());
        for (Object tickObj : ticks) {
            ValueTick tick = (ValueTick) tickObj;
            if (isTickLabelsVisible()) {
                g2.setPaint(getTickLabelPaint());
                float[] anchorPoint = calculateAnchorPoint(tick, cursor, dataArea, edge);
                TextBlock textBlock = new CenteredTextBlock();
                String[] lines = TextUtils.split(tick.getText(), '\n');
                for (int i = 0; i < lines.length; i++) {
                    textBlock.addLine(lines[i], g2.getFont(), g2.getPaint());
                }
                textBlock.draw(g2, anchorPoint[0], anchorPoint[1], edge == RectangleEdge.TOP ? TextBlockAnchor.BOTTOM_CENTER : TextBlockAnchor.TOP_CENTER, anchorPoint[0],
                               anchorPoint[1], tick.getAngle());
            }
            if (isTickMarksVisible()) {
                float xx = (float) valueToJava2D(tick.getValue(), dataArea, edge);
                g2.setStroke(getTickMarkStroke());
                g2.setPaint(getTickMarkPaint());
                Line2D line = null;
                if (edge == RectangleEdge.LEFT) {
                    line = new Line2D.Double(cursor - ol, xx, cursor + il, xx);
                } else if (edge == RectangleEdge.RIGHT) {
                    line = new Line2D.Double(cursor + ol, xx, cursor - il, xx);
                } else if (edge == RectangleEdge.TOP) {
                    line = new Line2D.Double(xx, cursor - ol, xx, cursor + il);
                } else if (edge == RectangleEdge.BOTTOM) {
                    line = new Line2D.Double(xx, cursor + ol, xx, cursor - il);
                }
                g2.draw(line);
            }
        }

        // The cursor is moved by the widest or tallest label, so the space that labels take is
        // reserved on the edge the axis lies on.
        if (isTickLabelsVisible()) {
            if (edge == RectangleEdge.LEFT) {
                double used = findMaximumTickLabelWidth(ticks, g2, plotArea, isVerticalTickLabels());
                state.cursorLeft(used);
            } else if (edge == RectangleEdge.RIGHT) {
                double used = findMaximumTickLabelWidth(ticks, g2, plotArea, isVerticalTickLabels());
                state.cursorRight(used);
            } else if (edge == RectangleEdge.TOP) {
                double used = findMaximumTickLabelHeight(ticks, g2, plotArea, isVerticalTickLabels());
                state.cursorUp(used);
            } else if (edge == RectangleEdge.BOTTOM) {
                double used = findMaximumTickLabelHeight(ticks, g2, plotArea, isVerticalTickLabels());
                state.cursorDown(used);
            }
        }

        return state;
    }

    /**
     * Draws the minor tick marks.
     * 
     * @param g2
     *            the graphics device (<code>null</code> not permitted).
     * @param cursor
     *            the cursor.
     * @param dataArea
     *            the area inside the axes (<code>null</code> not permitted).
     * @param edge
     *            the edge.
     */
    protected void drawMinorTickMarks(final Graphics2D g2, final double cursor, final Rectangle2D dataArea,
                                      final RectangleEdge edge) {

        // Minor ticks come from refreshMinorTicksHorizontal for every edge and use the major tick
        // stroke and paint. minorTickUnit must not be null.
        final double ol = minorTickMarkOutsideLength;
        final double il = minorTickMarkInsideLength;

        java.util.List ticks = refreshMinorTicksHorizontal();
        g2.setFont(getTickLabelFont());
        for (Object tickObj : ticks) {
            ValueTick tick = (ValueTick) tickObj;
            float xx = (float) valueToJava2D(tick.getValue(), dataArea, edge);
            Line2D mark = null;
            g2.setStroke(getTickMarkStroke());
            g2.setPaint(getTickMarkPaint());
            if (edge == RectangleEdge.LEFT) {
                mark = new Line2D.Double(cursor - ol, xx, cursor + il, xx);
            } else if (edge == RectangleEdge.RIGHT) {
                mark = new Line2D.Double(cursor + ol, xx, cursor - il, xx);
            } else if (edge == RectangleEdge.TOP) {
                mark = new Line2D.Double(xx, cursor - ol, xx, cursor + il);
            } else if (edge == RectangleEdge.BOTTOM) {
                mark = new Line2D.Double(xx, cursor + ol, xx, cursor - il);
            }
            g2.draw(mark);
        }
    }

    /**
     * Calculates the positions of the tick labels for the axis, storing the results in the tick label list.
     * 
     * @param g2
     *            the graphics device.
     * @param dataArea
     *            the area in which the data should be drawn.
     * @param edge
     *            the location of the axis.
     * 
     * @return The ticks.
     * 
     * @see #refreshTicks(Graphics2D, AxisState, Rectangle2D, RectangleEdge)
     */
    @SuppressWarnings({"unchecked"})
    protected List refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
        // Ticks run from the first visible tick up to, but not including, the maximum date. Hidden
        // values are skipped without making a tick. The date format override, when set, is used
        // instead of the unit's own format.
        List<Tick> result = new ArrayList<Tick>();
        Font tickLabelFont = getTickLabelFont();
        g2.setFont(tickLabelFont);
        if (isAutoTickUnitSelection()) {
            selectAutoTickUnit(g2, dataArea, edge);
        }
        DateTickUnit unit = getTickUnit();
        Date tickDate = calculateLowestVisibleTickValue(unit);
        Date upperDate = getMaximumDate();
        while (tickDate.before(upperDate)) {
            if (isHiddenValue(tickDate.getTime())) {
                tickDate = unit.rollDate(tickDate, getTimeZone());
                continue;
            }

            DateFormat formatter = getDateFormatOverride();
            String tickLabel;
            if (formatter != null) {
                tickLabel = formatter.format(tickDate);
            } else {
                tickLabel = getTickUnit().dateToString(tickDate);
            }
            double angle = 0.0;
            TextAnchor anchor;
            TextAnchor rotationAnchor;
            // Vertical labels are turned a quarter turn, one way on the top edge and the other way
            // elsewhere.
            if (isVerticalTickLabels()) {
                anchor = TextAnchor.CENTER_RIGHT;
                rotationAnchor = TextAnchor.CENTER_RIGHT;
                if (edge == RectangleEdge.TOP) {
                    angle = Math.PI / 2.0;
                } else {
                    angle = -Math.PI / 2.0;
                }
            } else {
                if (edge == RectangleEdge.TOP) {
                    anchor = TextAnchor.BOTTOM_CENTER;
                    rotationAnchor = TextAnchor.BOTTOM_CENTER;
                } else {
                    anchor = TextAnchor.TOP_CENTER;
                    rotationAnchor = TextAnchor.TOP_CENTER;
                }
            }

            Tick tick = new DateTick(tickDate, tickLabel, anchor, rotationAnchor, angle);
            result.add(tick);
            tickDate = unit.addToDate(tickDate, getTimeZone());
        }

        return result;
    }

    /**
     * Calculates the positions of the minor tick marks for the axis and returns them as a list of ticks
     * (ready for drawing).
     * 
     * @return A list of ticks.
     */
    @SuppressWarnings({"unchecked"})
    public List refreshMinorTicksHorizontal() {
        // minorTickUnit must be set, it is used without a null check. Unlike the major ticks, a
        // tick on the upper bound is included.
        List result = new ArrayList();
                
        DateTickUnit unit = this.minorTickUnit;
        Date tickDate = calculateLowestVisibleTickValue(unit);
        Date upperDate = calculateHighestVisibleTickValue(unit);

        while (tickDate.getTime() <= upperDate.getTime()) {
            DateTick tick = new DateTick(tickDate, " ", TextAnchor.CENTER, TextAnchor.CENTER, 0.0);
            result.add(tick);
            tickDate = unit.addToDate(tickDate);
        }

        return result;
    }

    /**
     * Returns the minimum date itself when it already lies on a tick, otherwise the first tick
     * after it.
     */
    public Date calculateLowestVisibleTickValue(DateTickUnit unit) {
        Date res = previousStandardDate(this.getMinimumDate(), unit);
        if (res.equals(this.getMinimumDate())) {
            return res;
        }
        else {
            return nextStandardDate(this.getMinimumDate(), unit);
        }
    }
    /**
     * Returns the maximum date when it lies on a tick, otherwise the tick at or before it.
     */
    public Date calculateHighestVisibleTickValue(DateTickUnit unit) {
        Date res = nextStandardDate(this.getMaximumDate(), unit);
        if (nextStandardDate(this.getMaximumDate(), unit).equals(this.getMaximumDate())) {
            return res;
        }
        else {
            return previousStandardDate(this.getMaximumDate(), unit);
        }
    }

    /**
     * @return the centerLabelsBetweenTicks
     */
    public boolean isCenterLabelsBetweenTicks() {
        return centerLabelsBetweenTicks;
    }

    /**
     * @param centerLabelsBetweenTicks the centerLabelsBetweenTicks to set
     */
    public void setCenterLabelsBetweenTicks(boolean centerLabelsBetweenTicks) {
        this.centerLabelsBetweenTicks = centerLabelsBetweenTicks;
    }

    /**
     * Finds the maximum height for tick labels, with or without taking into
     * account the rotation.
     * 
     * @param ticks
     *            a list of ticks.
     * @param g2
     *            the graphics device.
     * @param drawArea
     *            the area in which the plot and the axes should be drawn.
     * @param vertical
     *            a flag that indicates whether or not the tick labels are
     *            vertical.
     * 
     * @return The maximum height.
     */
    @SuppressWarnings({"unchecked"})
    protected double findMaximumTickLabelHeight(List ticks, Graphics2D g2, Rectangle2D drawArea, boolean vertical) {

        RectangleInsets insets = getTickLabelInsets();
        Font font = getTickLabelFont();
        double maxHeight = 0.0;
        if (vertical) {
            FontMetrics fm = g2.getFontMetrics(font);
            Iterator iterator = ticks.iterator();
            while (iterator.hasNext()) {
                Tick tick = (Tick) iterator.next();
                Rectangle2D labelBounds = TextUtilities.getTextBounds(tick.getText(), g2, fm);
                // Vertical labels are rotated, so their text width becomes the height they take.
                if (labelBounds.getWidth() + insets.getTop() + insets.getBottom() > maxHeight) {
                    maxHeight = labelBounds.getWidth() + insets.getTop() + insets.getBottom();
                }
            }
        } else {
            LineMetrics metrics = font.getLineMetrics("ABCxyz", g2.getFontRenderContext());
            int labelLineCount = getLabelLineCount(ticks);
            // A third of a line height is left between lines. Example: line height 12 and 3 lines
            // give 36 + 8 = 44, plus the top and bottom insets.
            maxHeight = labelLineCount * metrics.getHeight() + (labelLineCount - 1) * metrics.getHeight() / 3 + insets.getTop() + insets.getBottom();
        }
        return maxHeight;

    }
    
    /**
     * Determines the number of lines for the tick labels.
     *
     * @param ticks list of ticks
     * @return number of text lines per label
     */
    protected static  int getLabelLineCount(List ticks) {
        // The result is at least 1, also for an empty list. Example: "12-Mar\n2009" counts as 2
        // lines.
        int  res = 1;
        for (Object t: ticks) {
            Tick tick = (Tick) t;
            String text = tick.getText();

            int nlCount = TextUtils.countChar(text, '\n');
            if (nlCount + 1 > res) {
                res = nlCount + 1;
            }
        }

        return res;
    }
    
    /**
     * Calculates the anchor point for a tick label.
     *
     * @param tick
     *            the tick.
     * @param cursor
     *            the drawing cursor (the distance from the edge of the plot to the axis).
     * @param dataArea
     *            the data area.
     * @param edge
     *            the edge along which the axis lies.
     * 
     * @return The anchor point.
     */
    @Override
    @SuppressWarnings({"unchecked", "boxing"})
    protected float[] calculateAnchorPoint(ValueTick tick, double cursor, Rectangle2D dataArea, RectangleEdge edge) {
        // When centring, the label sits halfway between this tick and the next tick of the major
        // unit. For day ticks at 00:00 it is at 12:00. If that midpoint is outside the axis range,
        // the label is put at (-1000, -1000), off the drawing area, so it is not seen.
        if (!centerLabelsBetweenTicks) {
            return super.calculateAnchorPoint(tick, cursor, dataArea, edge);            
        }
        float result[] = new float[2];
                
        double currentValue = tick.getValue();
        double nextValue = getTickUnit().addToDate(new Date((long) currentValue), getTimeZone()).getTime();
        double value = (currentValue + nextValue) / 2;
        
        if (!getRange().contains(value)) {
            result[0] = -1000;
            result[1] = -1000;
            return result;
        }

        if (edge == RectangleEdge.TOP) {
            result[0] = (float) valueToJava2D(value, dataArea, edge);
            result[1] = (float) (cursor - this.getTickLabelInsets().getBottom() - 2.0);
        } else if (edge == RectangleEdge.BOTTOM) {
            result[0] = (float) valueToJava2D(value, dataArea, edge);
            result[1] = (float) (cursor + this.getTickLabelInsets().getTop() + 2.0);
        } else if (edge == RectangleEdge.LEFT) {
            result[0] = (float) (cursor - this.getTickLabelInsets().getLeft() - 2.0);
            result[1] = (float) valueToJava2D(value, dataArea, edge);
        } else if (edge == RectangleEdge.RIGHT) {
            result[0] = (float) (cursor + this.getTickLabelInsets().getRight() + 2.0);
            result[1] = (float) valueToJava2D(value, dataArea, edge);
        }

        return result;
    }


    /**
     * unzoomedRange replaces the automatic range completely. Without it, the automatic range is
     * widened to cover minimumRange and then clipped to maximumRange. The clip comes last, so it
     * wins when the two conflict. Example: auto 10..20, minimum 0..15, maximum 5..30 gives 0..20
     * and then 5..20. If clipping leaves the lower bound above the upper one, the Range
     * constructor throws IllegalArgumentException.
     */
    @Override
    protected void autoAdjustRange() {
        if (unzoomedRange != null) {
            setRange(unzoomedRange, false, false);
        } else {
            super.autoAdjustRange();
            Range range = getRange();
            double lowerBound = range.getLowerBound();
            double upperBound = range.getUpperBound();

            if (minimumRange != null) {
                lowerBound = Math.min(lowerBound, minimumRange.getLowerBound());
                upperBound = Math.max(upperBound, minimumRange.getUpperBound());
            }
            if (maximumRange != null) {
                lowerBound = Math.max(lowerBound, maximumRange.getLowerBound());
                upperBound = Math.min(upperBound, maximumRange.getUpperBound());
            }

            setRange(new Range(lowerBound, upperBound), false, false);
        }
    }
    
    /**
     * Returns a "standard" date that precedes the specified date.
     * In addition, if a time step is given (and this value is not zero), then the roll back is alligned
     * to mimic a roll down to the beginning of a time step.
     * Lastly the result is aligned with the Overruling tick mark positions
     *
     * @param date  the date.
     * @param unit  the tick unit.
     * 
     * @return The previous standard date.
     * 
     * @see #nextStandardDate(Date, DateTickUnit) 
     * @see DateTickUnit
     */
    protected Date previousStandardDate(Date date, DateTickUnit unit) {

        Calendar c = Calendar.getInstance(this.getTimeZone());
        c.setTime(date);

        // The order is fixed: time step alignment first, then the forced field values. Both may
        // only move the date back.
        allignWithTimeStep(c, unit);
        setOverrulingValues(unit, c);

        return c.getTime();
    }

    /** Processes a roll back in the given field (and possibly also in the bigger fields if the value = min */
    private void rollBack(Calendar c, int field) {
        // Calendar.roll changes a single field and never carries. When the field is at its
        // minimum, the next larger field is rolled back first, which imitates a borrow. Example:
        // rolling HOUR_OF_DAY back from 00:00 on 1 March rolls the month to February, wraps the
        // day to the last day of February, then wraps the hour to 23. Fields not listed in the
        // switch are left untouched.
        int min = c.getActualMinimum(field);
        int value = c.get(field);
        switch(field) {
            case Calendar.YEAR: break; // nothing to add
            case Calendar.MONTH: {
                if (value == min)
                    rollBack(c, Calendar.YEAR);
                break;
            }
            case Calendar.DAY_OF_MONTH: {
                if (value == min)
                    rollBack(c, Calendar.MONTH);
                break;
            }
            case Calendar.HOUR_OF_DAY: {
                if (value == min)
                    rollBack(c, Calendar.DAY_OF_MONTH);
                break;
            }
            case Calendar.MINUTE: {
                if (value == min)
                    rollBack(c, Calendar.HOUR_OF_DAY);
                break;
            }
            case Calendar.SECOND: {
                if (value == min)
                    rollBack(c, Calendar.MINUTE);
                break;
            }
            case Calendar.MILLISECOND: {
                if (value == min)
                    rollBack(c, Calendar.SECOND);
                break;
            }
            default: return;
        }
        // finally processes the roll back for the required value
        c.roll(field, -1);
    }

    /** Performs the allignment with time step. */
    private void allignWithTimeStep(Calendar c, DateTickUnit unit) {
        // If no step, then no allignement
        if (timeStepMillis == 0) {
            return;
        }

        // ticks based on the shortest period of the time step and the tick unit
        long stepSize = timeStepMillis < unit.getSize()? timeStepMillis : (long) unit.getSize();

        // stepSize is the smaller of the time step and the tick unit size. The remainder is taken
        // on epoch milliseconds, so boundaries line up in UTC and not in the axis time zone. Both
        // branches end on the step boundary at or before the current time, so the date only ever
        // moves back. Example: with a step of 3 600 000 and a time of 6 000 000, mod is 2 400 000
        // and rest is 1 200 000. The loop starts at 7 200 000 and ends at 3 600 000, which equals
        // currentTime - mod.
        long currentTime = c.getTimeInMillis();
        long mod = currentTime%stepSize;
        if (mod == 0) {
            return;
        }
        long mod_rest = stepSize - mod;
        if (mod <= mod_rest ) {
            c.setTimeInMillis(currentTime - mod);
        }
        else {
            // step back to the last step boundary at or before the current time
            long t = currentTime + mod_rest;
            while (t > currentTime) {
                t -= stepSize;
            }
            c.setTimeInMillis(t);
        }
    }

    /* IF set then calendar must be rolled further based on the given tick mark positions*/
    private void setOverrulingValues(DateTickUnit displayUnit, Calendar c) {
        // The checks rely on the order of the Calendar constants, where a larger value means a
        // finer field (MONTH < DAY_OF_MONTH < HOUR_OF_DAY < MINUTE < SECOND < MILLISECOND). Only
        // fields finer than the display unit are forced. They are handled finest first. When the
        // current value is below the target, the next coarser field is rolled back, so the result
        // never moves past the input date. Example: day unit, hour position 6, 03:00 on the 5th
        // gives 06:00 on the 4th.
        int displayUnitField = displayUnit.getCalendarField();

        if (displayUnitField < Calendar.MILLISECOND) {
            int posMillis = getOverrulingTickMarkPosition(Calendar.MILLISECOND);
            if (posMillis != -1) {
                if (c.get(Calendar.MILLISECOND) < posMillis)
                    rollBack(c, Calendar.SECOND);
                c.set(Calendar.MILLISECOND, posMillis);
            }
        }
        if (displayUnitField < Calendar.SECOND) {
            int posSecond = getOverrulingTickMarkPosition(Calendar.SECOND);
            if (posSecond != -1) {
                if (c.get(Calendar.SECOND) < posSecond)
                    rollBack(c, Calendar.MINUTE);
                c.set(Calendar.SECOND, posSecond);
            }
        }
        if (displayUnitField < Calendar.MINUTE) {
            int posMinute = getOverrulingTickMarkPosition(Calendar.MINUTE);
            if (posMinute != -1) {
                if (c.get(Calendar.MINUTE) < posMinute)
                    rollBack(c, Calendar.HOUR_OF_DAY);
                c.set(Calendar.MINUTE, posMinute);
            }
        }
        if (displayUnitField < Calendar.HOUR_OF_DAY) {
            int posHour = getOverrulingTickMarkPosition(Calendar.HOUR_OF_DAY);
            if (posHour != -1) {
                if (c.get(Calendar.HOUR_OF_DAY) < posHour)
                    rollBack(c, Calendar.DAY_OF_MONTH);
                c.set(Calendar.HOUR_OF_DAY, posHour);
            }
        }
        if (displayUnitField < Calendar.DAY_OF_MONTH) {
            int posDay = getOverrulingTickMarkPosition(Calendar.DAY_OF_MONTH);
            if (posDay != -1) {
                if (c.get(Calendar.DAY_OF_MONTH) < posDay)
                    rollBack(c, Calendar.MONTH);
                // The day position is clamped to the length of the month, so 31 in April becomes
                // 30.
                int maxDay = c.getActualMaximum(Calendar.DATE);
                c.set(Calendar.DAY_OF_MONTH, (maxDay < posDay? maxDay : posDay));
            }
        }
        if (displayUnitField < Calendar.MONTH) {
            int posMonth = getOverrulingTickMarkPosition(Calendar.MONTH);
            if (posMonth != -1) {
                if (c.get(Calendar.MONTH) < posMonth)
                    rollBack(c, Calendar.YEAR);
                // MONTH is zero-based, so 0 is January and 11 is December.
                c.set(Calendar.MONTH, posMonth);
            }
        }
    }
    
    //<editor-fold defaultstate="collapsed" desc="Overruling tick mark positions">
    private int getOverrulingTickMarkPosition(int timeUnit) {
        // tick position overruled by individual setting
        int value = getTickMarkPosition(timeUnit);
        // A position set through setTickMarkPosition wins. Otherwise the base class START, MIDDLE
        // or END position is mapped to a field value. -1 means the field is left unchanged, and
        // that also happens for YEAR and other unlisted fields.
        if (value != -1) {
            return value;
        }

        // otherwise derived from the tick mark position of the base class
        DateTickMarkPosition position = super.getTickMarkPosition();
        if (position == DateTickMarkPosition.START) {
            switch (timeUnit) {
                case Calendar.MONTH: return 0;
                case Calendar.DAY_OF_MONTH: return 1;
                case Calendar.HOUR_OF_DAY: return 0;
                case Calendar.MINUTE: return 0;
                case Calendar.SECOND: return 0;
                case Calendar.MILLISECOND: return 0;
            }
        } else if (position == DateTickMarkPosition.MIDDLE) {
            switch (timeUnit) {
                case Calendar.MONTH: return 6;
                case Calendar.DAY_OF_MONTH: return 16;
                case Calendar.HOUR_OF_DAY: return 12;
                case Calendar.MINUTE: return 30;
                case Calendar.SECOND: return 30;
                case Calendar.MILLISECOND: return 500;
            }
        } else {
            switch (timeUnit) {
                case Calendar.MONTH: return 11;
                case Calendar.DAY_OF_MONTH: return 31;
                case Calendar.HOUR_OF_DAY: return 23;
                case Calendar.MINUTE: return 59;
                case Calendar.SECOND: return 59;
                case Calendar.MILLISECOND: return 999;
            }
        }
        // default or calendar unit not having tick position
        return -1;
    }
    
    /**
     * Creates a collection of standard date tick units. This collection will
     * be used by default, but you are free to create your own collection if
     * you want to (the {@link TickUnitSource} interface is a 
     * 'hook' that allows you to do this).
     *
     * @param zone  the time zone (<code>null</code> not permitted).
     *
     * @return The tick unit collection.
     *
     * @throws IllegalArgumentException if <code>zone</code> is 
     *     <code>null</code>.
     *
     * @see #setStandardTickUnits(TickUnitSource)
     */
    public TickUnitSource createTimeStepDependantDateTickUnits(TimeZone zone) {
        
        // Every formatter is given the zone, so tick labels are shown in axis time rather than in
        // the default zone.
        if (zone == null) {
            throw new IllegalArgumentException("Null 'zone' argument.");   
        }
        
        TickUnits units = new TickUnits();
        DateFormat f3 = new SimpleDateFormat("HH:mm");
        DateFormat f4 = new SimpleDateFormat("d-MMM, HH:mm");
        DateFormat f5 = new SimpleDateFormat("d-MMM");
        DateFormat f6 = new SimpleDateFormat("MMM-yyyy");
        DateFormat f7 = new SimpleDateFormat("yyyy");
        f3.setTimeZone(zone);
        f4.setTimeZone(zone);
        f5.setTimeZone(zone);
        f6.setTimeZone(zone);
        f7.setTimeZone(zone);
        
        DateTickUnit unit;
        // MINUTE range
        unit = new DateTickUnit(DateTickUnit.MINUTE, 1, DateTickUnit.SECOND, 5, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MINUTE, 2, DateTickUnit.SECOND, 10, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MINUTE, 5, DateTickUnit.MINUTE, 1, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MINUTE, 10, DateTickUnit.MINUTE, 1, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MINUTE, 15, DateTickUnit.MINUTE, 5, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MINUTE, 20, DateTickUnit.MINUTE, 5, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MINUTE, 30, DateTickUnit.MINUTE, 5, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }

        // HOUR range
        unit = new DateTickUnit(DateTickUnit.HOUR, 1, DateTickUnit.MINUTE, 5, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.HOUR, 2, DateTickUnit.MINUTE, 10, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.HOUR, 4, DateTickUnit.MINUTE, 30, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.HOUR, 6, DateTickUnit.HOUR, 1, f3);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.HOUR, 12, DateTickUnit.HOUR, 1, f4);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }

        // DAY range
        unit = new DateTickUnit(DateTickUnit.DAY, 1, DateTickUnit.HOUR, 1, f5);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.DAY, 2, DateTickUnit.HOUR, 1, f5);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.DAY, 3, DateTickUnit.HOUR, 1, f5);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.DAY, 4, DateTickUnit.HOUR, 1, f5);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.DAY, 5, DateTickUnit.HOUR, 1, f5);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        // The 7-day and 10-day units are added whatever the time step, so the collection is never
        // empty.
        unit = new DateTickUnit(DateTickUnit.DAY, 7, DateTickUnit.DAY, 1, f5);
        units.add(unit);
        unit = new DateTickUnit(DateTickUnit.DAY, 10, DateTickUnit.DAY, 1, f5);
        units.add(unit);
        unit = new DateTickUnit(DateTickUnit.DAY, 15, DateTickUnit.DAY, 1, f5);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }

        // MONTH range
        unit = new DateTickUnit(DateTickUnit.MONTH, 1, DateTickUnit.DAY, 1, f6);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MONTH, 2, DateTickUnit.DAY, 1, f6);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MONTH, 3, DateTickUnit.MONTH, 1, f6);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MONTH, 4, DateTickUnit.MONTH, 1, f6);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.MONTH, 6, DateTickUnit.MONTH, 1, f6);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }

        // YEAR range
        unit = new DateTickUnit(DateTickUnit.YEAR, 1, DateTickUnit.MONTH, 1, f7);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.YEAR, 2, DateTickUnit.MONTH, 3, f7);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.YEAR, 5, DateTickUnit.YEAR, 1, f7);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.YEAR, 10, DateTickUnit.YEAR, 1, f7);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.YEAR, 25, DateTickUnit.YEAR, 5, f7);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.YEAR, 50, DateTickUnit.YEAR, 10, f7);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        unit = new DateTickUnit(DateTickUnit.YEAR, 100, DateTickUnit.YEAR, 20, f7);
        if (isValidDateTickUnit(unit)) {
            units.add(unit);
        }
        return units;
    }

    /**
     * Sets a new value for the tick mark position for the given calendar unit, to be used instead of the value for
     * that unit used for the current DateTickUnit. <br/>
     * For a list of possible DateTickUnit calendar values and the ranges for their allowed tick mark values, see
     * {@link DateTickUnit}, {@link java.util.Calendar}.
     *
     * For the tick marks to be allignable with daylight saving time transitions positive values are required.
     *
     * @param calendarUnit   the calendar unit type.
     * @param tickMarkPosition the tick mark position.
     */
    public void setTickMarkPosition(int calendarUnit, int tickMarkPosition) {
        // The map is created on first use. A later value for the same unit replaces the earlier
        // one, and -1 behaves as if no value were set. No change event is fired.
        if (tickMarkPositions == null) {
            tickMarkPositions = new HashMap<Integer, Integer>();
        }
        tickMarkPositions.put(calendarUnit, tickMarkPosition);
    }
    /**
     * Retrieves the value of the tick mark position for the given calendar unit.
     * If no such value is set then -1 is returned.
     * @param calendarUnit the calendar unit type
     * @return The tick mark position or -1
     */
    private int  getTickMarkPosition(int calendarUnit) {
        if (tickMarkPositions != null) {
            Integer position =  tickMarkPositions.get(calendarUnit);
            if (position != null)
                return position;
        }
        return -1;
    }
    //</editor-fold>

    /** Converts a data value to a Java2D coordinate using the range bounds cached by setRange. */
    @Override
    public double valueToJava2D(double value, Rectangle2D area, RectangleEdge edge) {
        // Uses the cached bounds. Example: range 0..1000 on an area from x 50 to 250 maps value
        // 250 to 50 + 0.25 * 200 = 100. A zero-length range makes the double division give
        // Infinity or NaN rather than throw.
        if (RectangleEdge.isTopOrBottom(edge)) {
            final double minX = area.getX();
            final double maxX = area.getMaxX();
            if (isInverted())
                return maxX + (value - axisMin) / axisLength * (minX - maxX);
            else
                return minX + (value - axisMin) / axisLength * (maxX - minX);
        }
        else  {
            assert RectangleEdge.isLeftOrRight(edge);
            final double minY = area.getMinY();
            final double maxY = area.getMaxY();
            if (isInverted())
                return minY + (value - axisMin) / axisLength * (maxY - minY);
            else
                return maxY - (value - axisMin) / axisLength * (maxY - minY);
        }
    }

    /**
     * The bounds are cached before super.setRange, which may notify listeners that redraw and so
     * call valueToJava2D with the new range.
     */
    @Override
    public void setRange(Range range, boolean turnOffAutoRange, boolean notify) {
        axisMin = range.getLowerBound();
        axisLength = range.getLength();
        super.setRange(range, turnOffAutoRange, notify);
    }
}
