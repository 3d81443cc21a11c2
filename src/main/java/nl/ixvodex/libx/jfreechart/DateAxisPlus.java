/*
 * Extends the JFreeChart date axis so that tick units, tick positions and tick labels follow a
 * fixed time step and optional per-field tick positions. A constructor records the step size,
 * which builds the candidate major tick units and drops units whose size does not divide, or is
 * not divided by, the step. Tick dates are then snapped onto that step and onto forced calendar
 * field values. When drawing, a per-pixel flag array drops any label, together with its mark, that
 * would overlap an earlier one, and an optional selected time is drawn first in its own paint.
 * setRange caches the range bounds that valueToJava2D then uses, so the range must be set before
 * values are converted.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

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
 * Several members share state within one draw pass: the usedPixels flags, the cached axisMin and
 * axisLength, and the range-dependent format that both the labels and the selected tick read.
 */
public class DateAxisPlus extends DateAxis {

    /**
     * When non-null, autoAdjustRange applies this range instead of deriving one from the dataset.
     */
    private Range unzoomedRange = null;
    /**
     * When true, calculateAnchorPoint places each label midway between its tick and the next one
     * instead of on the tick itself.
     */
    private boolean centerLabelsBetweenTicks = false;
    /**
     * Null means drawTickMarksAndLabels draws no minor tick marks.
     */
    private DateTickUnit minorTickUnit = null;
    /**
     * Zero turns off both the tick unit filtering in isValidDateTickUnit and the snapping in
     * allignWithTimeStep.
     */
    private long timeStepMillis;
    /**
     * Maps a Calendar field constant to a forced value for that field. It is created on the first
     * setTickMarkPosition call.
     */
    private HashMap<Integer, Integer> tickMarkPositions = null;
    /**
     * axisMin and axisLength are copies of the current range, written only by setRange and read by
     * valueToJava2D.
     */
    private double axisMin = 0;
    private double axisLength = 0;
    /**
     * One flag per horizontal pixel of the data area, set for the pixels that drawn labels cover.
     * It is cleared at the start of each drawTickMarksAndLabels call.
     */
    protected boolean[] usedPixels = null;
    /**
     * Long.MIN_VALUE means no time is selected.
     */
    private long selectedTime = Long.MIN_VALUE;
    private Paint selectedTimeTickPaint = null;
    /**
     * Null until setDateFormatOverride or setSelectedDateTick is called. Once set,
     * getDateFormatOverride takes its format from here instead of from the superclass.
     */
    private RangeDependentDateFormat rangeDependentDateFormat = null;
    /**
     * When non-null, calculateLowestVisibleTickValue takes the first tick from this step and
     * ignores the tick unit.
     */
    protected TimeStep tickTimeStep = null;

    /**
     * The argument 0 selects the long constructor, so every tick unit is accepted and no snapping
     * is done.
     */
    public DateAxisPlus() {
        this(0, TimeZone.getDefault());
    }

    /**
     * The step's minimum size in milliseconds is used for the unit filtering and snapping. The
     * step itself is kept for placing the first tick.
     */
    public DateAxisPlus(TimeStep tickTimeStep, TimeZone timeZone) {
        super(null, timeZone);
        this.tickTimeStep = tickTimeStep;
        setTimeStepSize(tickTimeStep.getMinimumStepMillis());
    }

    public DateAxisPlus(long timeStepMillis, TimeZone timeZone) {
        super(null, timeZone);
        setTimeStepSize(timeStepMillis);
    }

    public void setMinorTickUnit(DateTickUnit minorTickUnit) {
        this.minorTickUnit = minorTickUnit;
    }

    public Range getUnzoomedRange() {
        return unzoomedRange;
    }

    public void setUnzoomedRange(Range unzoomedRange) {
        this.unzoomedRange = unzoomedRange;
    }

    /**
     * Rebuilds the standard tick units each time the step changes. The superclass constructor has
     * already stored the time zone that the formats need.
     */
    private void setTimeStepSize(long timeStepMillis) {
        this.timeStepMillis = timeStepMillis;
        setStandardTickUnits(createTimeStepDependantDateTickUnits(getTimeZone()));
    }

    /**
     * Accepts a unit when the larger of the two sizes is an exact multiple of the smaller. With a
     * 15-minute step (900000 ms), a 1-hour unit passes (3600000 % 900000 = 0), a 5-minute unit
     * passes (900000 % 300000 = 0), and a 20-minute unit fails (1200000 % 900000 = 300000).
     */
    private boolean isValidDateTickUnit(DateTickUnit dateTickUnit) {
        if (timeStepMillis == 0) return true;
        else {
            final double tickSize = dateTickUnit.getSize();
            return tickSize > timeStepMillis ? tickSize % timeStepMillis == 0 : timeStepMillis % tickSize == 0;
        }
    }

    protected AxisState drawTickMarksAndLabels(Graphics2D g2, double maxAxisLabelWidth, Rectangle2D plotArea,
                                               Rectangle2D dataArea, RectangleEdge edge) {
        // Minor marks are drawn first, so the major marks and labels are painted over them.
        if (minorTickUnit != null) drawMinorTickMarks(g2, maxAxisLabelWidth, dataArea, edge);

        AxisState state = new AxisState(maxAxisLabelWidth);
        // For horizontal edges the DateAxis implementation of refreshTicks delegates to
        // refreshTicksHorizontal below. The returned list is modified further down.
        List ticks = refreshTicks(g2, state, dataArea, edge);
        Font tickLabelFont = getTickLabelFont();
        final FontMetrics fontMetrics = g2.getFontMetrics(tickLabelFont);
        final RectangleInsets tickLabelInsets = getTickLabelInsets();

        // One extra flag is added so that both edge pixels get an index: a width of 400.7 gives
        // 401 flags. The array is reused while the width stays the same and is only reallocated
        // when the width changes.
        final int usedPixelsLength = (int) dataArea.getWidth() + 1;
        if (usedPixels == null || usedPixels.length != usedPixelsLength) {
            usedPixels = usedPixelsLength < 0 ? Clasz.booleans.emptyArray(): new boolean[usedPixelsLength];
        }
        Arrays.fill(usedPixels, false);

        if (isAxisLineVisible()) drawAxisLine(g2, maxAxisLabelWidth, dataArea, edge);

        // The selected time is inserted at index 0 so it is drawn first and claims its pixels.
        // Regular labels that overlap it are then dropped by the isUsed test. setSelectedDateTick
        // always sets rangeDependentDateFormat, so the format is available here.
        if (selectedTime != Long.MIN_VALUE) {
            DateFormat format = rangeDependentDateFormat.getDateFormatForRange(getRange());
            final Date date = DateUtils.toDate(selectedTime);
            DateTick label = date == null ? null :
                    new DateTick(date, format.format(selectedTime), TextAnchor.CENTER, TextAnchor.CENTER, 0);

            ticks.add(0, label);
        }

        double ol = getTickMarkOutsideLength();
        double il = getTickMarkInsideLength();
        // The state receives every tick, including the ones the loop below drops for overlapping.
        state.setTicks(ticks);

        g2.setFont(tickLabelFont);
        for (int i = 0, ticksSize = ticks.size(); i < ticksSize; i++) {
            ValueTick t = (ValueTick) ticks.get(i);
            if (isTickLabelsVisible()) {
                g2.setPaint(getTickLabelPaint());
                float[] anchorPoint = calculateAnchorPoint(t, maxAxisLabelWidth, dataArea, edge);
                TextBlock textBlock = new CenteredTextBlock();
                String[] lines = TextUtils.split(t.getText(), '\n');
                int maxLineWdth = 0;
                // Index 0 is the selected tick only while a selection exists. Otherwise it is an
                // ordinary tick drawn in the normal label paint.
                if (selectedTime != Long.MIN_VALUE && i == 0) // Draw first (selected time) tick in its own paint
                    maxLineWdth = addLabelLinesToTextBlock(g2, fontMetrics, textBlock, lines, maxLineWdth, selectedTimeTickPaint);
                else
                    maxLineWdth = addLabelLinesToTextBlock(g2, fontMetrics, textBlock, lines, maxLineWdth, g2.getPaint());

                // The bounds are computed before drawing so that labels running past the right
                // edge of the data area can be dropped.
                Shape labelBounds = textBlock.calculateBounds(g2, anchorPoint[0], anchorPoint[1], edge == RectangleEdge.TOP ? TextBlockAnchor.BOTTOM_CENTER : TextBlockAnchor.TOP_CENTER, anchorPoint[0], anchorPoint[1], t.getAngle());
                // Gives the anchor's x offset from the left edge of the data area, which is the
                // index into usedPixels that markUsed and isUsed expect.
                int labelPosition = (int) (anchorPoint[0] - dataArea.getMinX());
                int labelWidth = (int) (maxLineWdth + tickLabelInsets.getLeft() + tickLabelInsets.getRight());
                // skip the whole tick (label and mark) when its label does not fit or overlaps another label
                if (labelBounds.getBounds2D().getMaxX() > dataArea.getMaxX() || isUsed(labelPosition, labelWidth)) continue;
                // The pixels are claimed before drawing so that later ticks in the list test
                // against this label.
                markUsed(labelPosition, labelWidth);
                textBlock.draw(g2, anchorPoint[0], anchorPoint[1], edge == RectangleEdge.TOP ? TextBlockAnchor.BOTTOM_CENTER : TextBlockAnchor.TOP_CENTER, anchorPoint[0], anchorPoint[1], t.getAngle());
            }

            if (isTickMarksVisible()) {
                // Converts through the overridden valueToJava2D, which uses the range that
                // setRange cached.
                float xx = (float) valueToJava2D(t.getValue(), dataArea, edge);
                Line2D.Double mark = null;
                g2.setStroke(getTickMarkStroke());
                g2.setPaint(getTickMarkPaint());

                // The second argument serves as the axis line's coordinate across the axis. Each
                // mark reaches ol outward and il inward from it, and which way is outward depends
                // on the edge.
                if (edge == RectangleEdge.LEFT) {
                    mark = new Line2D.Double(maxAxisLabelWidth - ol, xx,
                            maxAxisLabelWidth + il, xx);
                } else if (edge == RectangleEdge.RIGHT) {
                    mark = new Line2D.Double(maxAxisLabelWidth + ol, xx,
                            maxAxisLabelWidth - il, xx);
                } else if (edge == RectangleEdge.TOP) {
                    mark = new Line2D.Double(xx, maxAxisLabelWidth - ol, xx,
                            maxAxisLabelWidth + il);
                } else if (edge == RectangleEdge.BOTTOM) {
                    mark = new Line2D.Double(xx, maxAxisLabelWidth + ol, xx,
                            maxAxisLabelWidth - il);
                }

                g2.draw(mark);
            }
        }

        // Moves the state cursor past the widest label (left and right edges) or the tallest label
        // (top and bottom edges), so that later drawing starts beyond the tick labels.
        if (isTickLabelsVisible()) {
            double used = 0.0;
            if (edge == RectangleEdge.LEFT) {
                used = findMaximumTickLabelWidth(ticks, g2, plotArea,
                                isVerticalTickLabels());
                state.cursorLeft(used);
            } else if (edge == RectangleEdge.RIGHT) {
                used = findMaximumTickLabelWidth(ticks, g2, plotArea,
                                isVerticalTickLabels());
                state.cursorRight(used);
            } else if (edge == RectangleEdge.TOP) {
                used = findMaximumTickLabelHeight(ticks, g2, plotArea,
                                isVerticalTickLabels());
                state.cursorUp(used);
            } else if (edge == RectangleEdge.BOTTOM) {
                used = findMaximumTickLabelHeight(ticks, g2, plotArea,
                                isVerticalTickLabels());
                state.cursorDown(used);
            }
        }

        return state;
    }

    /**
     * Adds every line with the given paint in the current font of g2. It returns the largest of
     * the incoming maxLineWdth and each line's width truncated to int, so callers can chain calls
     * with a running maximum.
     */
    protected static int addLabelLinesToTextBlock(Graphics2D g2, FontMetrics fontMetrics, TextBlock textBlock, String[] lines, int maxLineWdth, Paint paint) {
        for (int j = 0; j < lines.length; j++) {
            String line = lines[j];
            textBlock.addLine(line, g2.getFont(), paint);
            int lineWidth = (int) fontMetrics.getStringBounds(line, g2).getWidth();
            maxLineWdth = lineWidth > maxLineWdth ? lineWidth : maxLineWdth;
        }
        return maxLineWdth;
    }

    /**
     * Draws unlabeled marks for minorTickUnit at fixed lengths. It uses the same edge-dependent
     * geometry as the major marks, with corrw as the axis coordinate. It must only be called while
     * minorTickUnit is non-null.
     */
    protected void drawMinorTickMarks(Graphics2D g2, double corrw, Rectangle2D dataArea, RectangleEdge edge) {
        List ticks = refreshMinorTicksHorizontal();
        Font tickLabelFont = getTickLabelFont();
        g2.setFont(tickLabelFont);
        // Minor marks have no outside part and reach 2 units inward from the axis line.
        double ol = 0;
        double il = 2;
        for (Iterator it = ticks.iterator(); it.hasNext();) {
            ValueTick t = (ValueTick) it.next();
            float xx = (float) valueToJava2D(t.getValue(), dataArea, edge);
            Line2D.Double mark = null;
            g2.setStroke(getTickMarkStroke());
            g2.setPaint(getTickMarkPaint());

            if (edge == RectangleEdge.LEFT) {
                mark = new Line2D.Double(corrw - ol, xx, corrw + il, xx);
            } else if (edge == RectangleEdge.RIGHT) {
                mark = new Line2D.Double(corrw + ol, xx, corrw - il, xx);
            } else if (edge == RectangleEdge.TOP) {
                mark = new Line2D.Double(xx, corrw - ol, xx, corrw + il);
            } else if (edge == RectangleEdge.BOTTOM) {
                mark = new Line2D.Double(xx, corrw + ol, xx, corrw - il);
            }

            g2.draw(mark);
        }
    }

    /**
     * Walks from the lowest visible tick in steps of the chosen unit while the date is strictly
     * before the axis maximum, so a tick that falls exactly on the maximum is left out.
     */
    protected List refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea,
            RectangleEdge edge) {
        List result = new ArrayList();
        g2.setFont(getTickLabelFont());

        // Auto selection chooses among the standard units, which are the ones kept by
        // createTimeStepDependantDateTickUnits.
        if (isAutoTickUnitSelection()) selectAutoTickUnit(g2, dataArea, edge);

        DateTickUnit unit = getTickUnit();
        Date tickDate = calculateLowestVisibleTickValue(unit);
        final Date maximumDate = getMaximumDate();
        while (tickDate.before(maximumDate)) {
            // A date the timeline hides produces no tick, and the loop advances by the unit's roll
            // step instead of its full size.
            if (! isHiddenValue(tickDate.getTime())) {

                DateFormat formatter = getDateFormatOverride();
                String tickLabel;
                // The override is the range-dependent format when one was set, through the
                // overridden getDateFormatOverride. Otherwise the unit's own format is used.
                if (formatter != null) tickLabel = formatter.format(tickDate);
                else tickLabel = getTickUnit().dateToString(tickDate);
                TextAnchor anchor;
                TextAnchor rotationAnchor;
                double angle = 0.0;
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
                DateTick tick = new DateTick(tickDate, tickLabel, anchor,
                        rotationAnchor, angle);
                result.add(tick);
                tickDate = unit.addToDate(tickDate, getTimeZone());
            } else tickDate = unit.rollDate(tickDate, getTimeZone());
        }
        return result;
    }

    /**
     * Unlike the major ticks, the end is inclusive (<=) and hidden dates are not skipped. The
     * single-space label is never drawn, because drawMinorTickMarks only draws marks.
     */
    public List refreshMinorTicksHorizontal() {
        List result = new ArrayList();
        DateTickUnit unit = minorTickUnit;
        Date tickDate = calculateLowestVisibleTickValue(unit);
        Date upDate = calculateHighestVisibleTickValue(unit);
        while (tickDate.getTime() <= upDate.getTime()) {
            DateTick tick = new DateTick(tickDate, " ", TextAnchor.CENTER,
                    TextAnchor.CENTER, 0.0);
            result.add(tick);
            tickDate = unit.addToDate(tickDate);
        }
        return result;
    }

    /**
     * Calculates the value of the lowest visible tick on the axis.
     *
     * @param unit  the tick unit.
     *
     * @return The value of the lowest visible tick on the axis.
     */
    public Date calculateLowestVisibleTickValue(DateTickUnit unit) {
        // With a tick step set, the first tick is the time that tickTimeStep.nextTime returns for
        // the axis minimum, whatever the unit.
        if( tickTimeStep != null) {
            final Date minimumDate = getMinimumDate();
            final long nextTime = tickTimeStep.nextTime(minimumDate.getTime());
            return new Date(nextTime);
        }
        else {
            // If the minimum is itself a standard date, it becomes the first tick. Otherwise the
            // next standard date is used, which the superclass derives from the overridden
            // previousStandardDate plus one unit.
            Date previous = previousStandardDate(getMinimumDate(), unit);
            if (previous.equals(getMinimumDate())) return previous;
            else return nextStandardDate(getMinimumDate(), unit);
        }
    }

    /**
     * Returns the highest visible tick on the axis.
     *
     * @param unit  the tick unit.
     *
     * @return The highest visible tick on the axis.
     */
    public Date calculateHighestVisibleTickValue(DateTickUnit unit) {
        // Returns the next standard date only when it equals the maximum. Otherwise it returns the
        // previous standard date, which is at or before the maximum.
        Date next = nextStandardDate(getMaximumDate(), unit);
        if (nextStandardDate(getMaximumDate(), unit).equals(getMaximumDate()))
            return next;
        else return previousStandardDate(getMaximumDate(), unit);
    }

    public void setCenterLabelsBetweenTicks(boolean centerLabelsBetweenTicks) {
        this.centerLabelsBetweenTicks = centerLabelsBetweenTicks;
    }

    /**
     * For vertical labels the rotated text width plus the top and bottom insets gives the height.
     * For horizontal labels the height is the line count times the line height, plus a third of a
     * line for each gap between lines, plus the insets. Two lines at 12 pixels high give 24 + 4
     * plus the insets.
     */
    protected double findMaximumTickLabelHeight(List ticks, Graphics2D g2,
            Rectangle2D drawArea, boolean vertical) {
        RectangleInsets insets = getTickLabelInsets();
        Font tickLabelFont = getTickLabelFont();
        double height = 0.0;
        if (vertical) {
            FontMetrics fm = g2.getFontMetrics(tickLabelFont);
            Iterator iterator = ticks.iterator();
            while (iterator.hasNext()) {
                Rectangle2D bounds = TextUtilities.getTextBounds(((Tick)
                        iterator.next()).getText(), g2, fm);
                if (bounds.getWidth() + insets.getTop()
                        + insets.getBottom() > height) {
                    height = bounds.getWidth() + insets.getTop()
                             + insets.getBottom();
                }
            }
        } else {
            // The sample string is only used to get the font's line height. The height does not
            // depend on the actual label text.
            LineMetrics lm = tickLabelFont.getLineMetrics("ABCxyz", g2
                    .getFontRenderContext());
            int tickCount = getLabelLineCount(ticks);
            height = tickCount * lm.getHeight() + (tickCount-1) * lm.getHeight()/3f
                    + insets.getTop() + insets.getBottom();
        }
        return height;
    }

    /**
     * Returns the largest number of newline-separated lines in any tick label. It never returns
     * less than 1, even for an empty list.
     */
    protected static int getLabelLineCount(List ticks) {
        int maxLineCount = 1;
        for (final Object tick1 : ticks) {
            Tick tick = (Tick) tick1;
            final int lineCount = TextUtils.countChar(tick.getText(), '\n') + 1;
            if(lineCount > maxLineCount) maxLineCount = lineCount;
        }
        return maxLineCount;
    }

    /**
     * In centered mode the anchor moves to the midpoint between the tick and the tick one unit
     * later. For daily ticks at 00:00, labels sit at 12:00.
     */
    protected float[] calculateAnchorPoint(ValueTick tick, double corrw,
            Rectangle2D dataArea, RectangleEdge edge) {
        if (!centerLabelsBetweenTicks) {
            return super.calculateAnchorPoint(tick, corrw, dataArea, edge);
        }
        float[] anchor = new float[2];
        double value = tick.getValue();
        Date startDate = new Date((long) value);
        DateTickUnit tickUnit = getTickUnit();
        double valueMin = value;
        double valueMax = tickUnit.addToDate(startDate, getTimeZone()).getTime();
        double valueCenter = (valueMin + valueMax) / 2;
        // A midpoint outside the range puts the anchor at (-1000, -1000), far outside the data
        // area.
        if (!getRange().contains(valueCenter)) {
            anchor[0] = -1000;
            anchor[1] = -1000;
            return anchor;
        }
        if (edge == RectangleEdge.TOP) {
            anchor[0] = (float) valueToJava2D(valueCenter, dataArea, edge);
            // The anchor is offset from the axis coordinate by the tick label inset on that side
            // plus 2 units.
            anchor[1] = (float) (corrw - getTickLabelInsets().getBottom() - 2d);
        } else if (edge == RectangleEdge.BOTTOM) {
            anchor[0] = (float) valueToJava2D(valueCenter, dataArea, edge);
            anchor[1] = (float) (corrw + getTickLabelInsets().getTop() + 2d);
        } else if (edge == RectangleEdge.LEFT) {
            anchor[0] = (float) (corrw - getTickLabelInsets().getLeft() - 2d);
            anchor[1] = (float) valueToJava2D(valueCenter, dataArea, edge);
        } else if (edge == RectangleEdge.RIGHT) {
            anchor[0] = (float) (corrw + getTickLabelInsets().getRight() + 2d);
            anchor[1] = (float) valueToJava2D(valueCenter, dataArea, edge);
        }
        return anchor;
    }

    /**
     * A stored unzoomed range takes precedence over the dataset. Otherwise the bounds the
     * superclass computes are passed through the overridden setRange, which refreshes axisMin and
     * axisLength while keeping auto range on and sending no notification.
     */
    @Override
    public void autoAdjustRange() {
        if (unzoomedRange != null) {
            setRange(unzoomedRange, false, false);
            return;
        }

        super.autoAdjustRange(); // sets range from dataset
        Range range = getRange();
        double lower = range.getLowerBound();
        double upper = range.getUpperBound();

        setRange(new Range(lower, upper), false, false);
    }

    // TODO: check if this works (especially around 0:00 (for global results))
    protected Date previousStandardDate(Date date, DateTickUnit unit) {
        FastGregorianCalendar calendarInstance = FastGregorianCalendar.getInstance(getTimeZone(), Locale.getDefault(), null);
        calendarInstance.setTime(date);
        allignWithTimeStep(calendarInstance, unit);
        setOverrulingValues(unit, calendarInstance);
        return calendarInstance.getTime();
    }

    /**
     * Moves the field back by one. When the field is already at its actual minimum, the next
     * larger field is moved back first, recursively, because roll alone wraps without carrying. On
     * 1 March 00:10, calling this on HOUR_OF_DAY moves the month to February, then the day from 1
     * to 28 in a non-leap year, then the hour from 0 to 23, giving 28 February 23:10. Fields not
     * listed are left unchanged.
     */
    private static void rollBack(Calendar calendarInstance, int field) {
        final int actualMinimum = calendarInstance.getActualMinimum(field);
        final int actualValue = calendarInstance.get(field);
        if (Calendar.YEAR == field) {
        } else if (Calendar.MONTH == field) {
            if (actualValue == actualMinimum) rollBack(calendarInstance, Calendar.YEAR);
        } else if (Calendar.DAY_OF_MONTH == field) {
            if (actualValue == actualMinimum) rollBack(calendarInstance, Calendar.MONTH);
        } else if (Calendar.HOUR_OF_DAY == field) {
            if (actualValue == actualMinimum) rollBack(calendarInstance, Calendar.DAY_OF_MONTH);
        } else if (Calendar.MINUTE == field) {
            if (actualValue == actualMinimum) rollBack(calendarInstance, Calendar.HOUR_OF_DAY);
        } else if (Calendar.SECOND == field) {
            if (actualValue == actualMinimum) rollBack(calendarInstance, Calendar.MINUTE);
        } else if (Calendar.MILLISECOND == field) {
            if (actualValue == actualMinimum) rollBack(calendarInstance, Calendar.SECOND);
        } else return;
        calendarInstance.roll(field, -1);
    }

    /**
     * Snaps to the nearest earlier multiple of the smaller of the step and the unit size, counted
     * in epoch milliseconds rather than local calendar time. Both branches end at the same time.
     * At 10:40 with a 1-hour step, the remainder is 40 minutes, so the time moves forward to 11:00
     * and then back one step to 10:00.
     */
    private void allignWithTimeStep(Calendar calendarInstance, DateTickUnit unit) {
        if (timeStepMillis == 0) return;
        final long tickSizeMillis = timeStepMillis < unit.getSize() ? timeStepMillis : (long) unit.getSize();
        final long calendarMillis = calendarInstance.getTimeInMillis();
        final long remainingMillis = calendarMillis % tickSizeMillis;
        if (remainingMillis == 0) return; // already aligned
        final long millisBefore = remainingMillis; // millis to subtract for previous aligned time
        final long millisAfter = tickSizeMillis - remainingMillis; // millis to add for next aligned time
        if (millisBefore <= millisAfter) calendarInstance.setTimeInMillis(calendarMillis - millisBefore); // subtract from calendar for previous aligned time
        else { // start from the next aligned time
            long millis = calendarMillis + millisAfter;
            while (millis > calendarMillis) millis -= tickSizeMillis; // step back to the aligned time at or before calendarMillis
            calendarInstance.setTimeInMillis(millis);
        }
    }

    /**
     * Sets each field smaller than the unit's field to its forced position, working from
     * milliseconds up to months, following Calendar's constant order (MONTH < DAY_OF_MONTH <
     * HOUR_OF_DAY < MINUTE < SECOND < MILLISECOND). A field whose value is below the target first
     * borrows from the next larger field, so the result does not move forward in time. For a DAY
     * unit with START positions, 14:25:10.300 becomes 14:00:00.000 on the same day.
     */
    private void setOverrulingValues(DateTickUnit unit, Calendar calendarInstance) {
        int unitCalendarField = unit.getCalendarField();
        if (unitCalendarField < Calendar.MILLISECOND) {
            int tickPos = getOverrulingTickMarkPosition(Calendar.MILLISECOND);
            if (tickPos != -1) {
                if (calendarInstance.get(Calendar.MILLISECOND) < tickPos) rollBack(calendarInstance, Calendar.SECOND);
                calendarInstance.set(Calendar.MILLISECOND, tickPos);
            }
        }
        if (unitCalendarField < Calendar.SECOND) {
            int tickPos = getOverrulingTickMarkPosition(Calendar.SECOND);
            if (tickPos != -1) {
                if (calendarInstance.get(Calendar.SECOND) < tickPos) rollBack(calendarInstance, Calendar.MINUTE);
                calendarInstance.set(Calendar.SECOND, tickPos);
            }
        }
        if (unitCalendarField < Calendar.MINUTE) {
            int tickPos = getOverrulingTickMarkPosition(Calendar.MINUTE);
            if (tickPos != -1) {
                if (calendarInstance.get(Calendar.MINUTE) < tickPos) rollBack(calendarInstance, Calendar.HOUR_OF_DAY);
                calendarInstance.set(Calendar.MINUTE, tickPos);
            }
        }
        if (unitCalendarField < Calendar.HOUR_OF_DAY) {
            int tickPos = getOverrulingTickMarkPosition(Calendar.HOUR_OF_DAY);
            if (tickPos != -1) {
                if (calendarInstance.get(Calendar.HOUR_OF_DAY) < tickPos)
                    rollBack(calendarInstance, Calendar.DAY_OF_MONTH);
                calendarInstance.set(Calendar.HOUR_OF_DAY, tickPos);
            }
        }
        if (unitCalendarField < Calendar.DAY_OF_MONTH) {
            int tickPos = getOverrulingTickMarkPosition(Calendar.DAY_OF_MONTH);
            if (tickPos != -1) {
                if (calendarInstance.get(Calendar.DAY_OF_MONTH) < tickPos) rollBack(calendarInstance, Calendar.MONTH);
                // The target day is clamped to the month's length: position 31 in a 30-day month
                // sets day 30.
                int max = calendarInstance.getActualMaximum(Calendar.DAY_OF_MONTH);
                int min = max < tickPos ? max : tickPos;
                calendarInstance.set(Calendar.DAY_OF_MONTH, min);
            }
        }
        if (unitCalendarField < Calendar.MONTH) {
            int tickPos = getOverrulingTickMarkPosition(Calendar.MONTH);
            if (tickPos != -1) {
                if (calendarInstance.get(Calendar.MONTH) < tickPos) rollBack(calendarInstance, Calendar.YEAR);
                calendarInstance.set(Calendar.MONTH, tickPos);
            }
        }
    }

    /**
     * An explicit position from setTickMarkPosition wins. Otherwise the value follows the
     * superclass START, MIDDLE or END setting, with months zero-based as in Calendar (6 is July,
     * 11 is December). YEAR and unlisted fields return -1, which means the field is left alone. A
     * stored value of -1 therefore behaves like no setting.
     */
    private int getOverrulingTickMarkPosition(int calendarField) {
        int pos = getTickMarkPosition(calendarField);
        if (pos != -1) return pos;
        else {
            DateTickMarkPosition tickMarkPosition = super.getTickMarkPosition();
            if (tickMarkPosition == DateTickMarkPosition.START) {
                switch (calendarField) {
                    case Calendar.YEAR:
                        break;
                    case Calendar.MONTH:
                        return 0;
                    case Calendar.DAY_OF_MONTH:
                        return 1;
                    case Calendar.HOUR_OF_DAY:
                        return 0;
                    case Calendar.MINUTE:
                        return 0;
                    case Calendar.SECOND:
                        return 0;
                    case Calendar.MILLISECOND:
                        return 0;
                    default:
                        return -1;
                }
            } else if (tickMarkPosition == DateTickMarkPosition.MIDDLE) {
                switch (calendarField) {
                    case Calendar.YEAR:
                        break;
                    case Calendar.MONTH:
                        return 6;
                    case Calendar.DAY_OF_MONTH:
                        return 1;
                    case Calendar.HOUR_OF_DAY:
                        return 12;
                    case Calendar.MINUTE:
                        return 30;
                    case Calendar.SECOND:
                        return 30;
                    case Calendar.MILLISECOND:
                        return 500;
                    default:
                        return -1;
                }
            } else { // end
                switch (calendarField) {
                    case Calendar.YEAR:
                        break;
                    case Calendar.MONTH:
                        return 11;
                    case Calendar.DAY_OF_MONTH:
                        return 31;
                    case Calendar.HOUR_OF_DAY:
                        return 23;
                    case Calendar.MINUTE:
                        return 59;
                    case Calendar.SECOND:
                        return 59;
                    case Calendar.MILLISECOND:
                        return 999;
                    default:
                        return -1;
                }
            }
        }
        return -1;
    }


    /**
     * Builds the candidate units from milliseconds up to a century, keeping each one only if
     * isValidDateTickUnit accepts it. The Locale.US formats give English month abbreviations in
     * the labels, whatever the default locale is.
     */
    public TickUnitSource createTimeStepDependantDateTickUnits(TimeZone zone) {
        if (zone == null) {
            throw new IllegalArgumentException("Null 'zone' argument.");
        }
        TickUnits units = new TickUnits();

        FastDateFormat milliOrMinuteSecondFormat = FastDateFormat.getInstance("HH:mm.ss.SSS", zone, Locale.US, null);
        FastDateFormat minuteSecondFormat = FastDateFormat.getInstance("HH:mm.ss", zone, Locale.US, null);
        FastDateFormat hourMinuteFormat = FastDateFormat.getInstance("HH:mm", zone, Locale.US, null);
        FastDateFormat dateHourMinuteFormat = FastDateFormat.getInstance("d-MMM, HH:mm", zone, Locale.US, null);
        FastDateFormat dateFormat = FastDateFormat.getInstance("d-MMM", zone, Locale.US, null);
        FastDateFormat monthYearFormat = FastDateFormat.getInstance("MMM-yyyy", zone, Locale.US, null);
        FastDateFormat yearFormat = FastDateFormat.getInstance("yyyy", zone, Locale.US, null);

        addMillisFormatting(units, milliOrMinuteSecondFormat);
        addSecondFormatting(units, minuteSecondFormat);
        addMinuteFormatting(units, hourMinuteFormat);
        addHourFormatting(units, dateHourMinuteFormat, hourMinuteFormat);
        addDayFormatting(units, dateFormat);
        addMonthFormatting(units, monthYearFormat);
        addYearFormatting(units, yearFormat);

        return units;

    }

    /**
     * Each unit's second pair is its roll step, which rollDate uses in refreshTicksHorizontal to
     * move past hidden dates.
     */
    private void addYearFormatting(TickUnits units, DateFormat yearFormat) {

        DateTickUnit unit;
        unit = new DateTickUnit(DateTickUnit.YEAR, 1, DateTickUnit.MONTH, 1, yearFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.YEAR, 2, DateTickUnit.MONTH, 3, yearFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.YEAR, 5, DateTickUnit.YEAR, 1, yearFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);

        unit = new DateTickUnit(DateTickUnit.YEAR, 10, DateTickUnit.YEAR, 1, yearFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.YEAR, 25, DateTickUnit.YEAR, 5, yearFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.YEAR, 50, DateTickUnit.YEAR, 10, yearFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.YEAR, 100, DateTickUnit.YEAR, 20, yearFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);

    }

    private void addMonthFormatting(TickUnits units, DateFormat monthFormat) {

        DateTickUnit unit;
        unit = new DateTickUnit(DateTickUnit.MONTH, 1, DateTickUnit.DAY, 1, monthFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MONTH, 2, DateTickUnit.DAY, 1, monthFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MONTH, 3, DateTickUnit.MONTH, 1, monthFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MONTH, 4, DateTickUnit.MONTH, 1, monthFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MONTH, 6, DateTickUnit.MONTH, 1, monthFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);

    }

    /**
     * Unlike every other candidate, the 7-day and 10-day units are added without the step check.
     */
    private void addDayFormatting(TickUnits units, DateFormat dayFormat) {

        DateTickUnit unit;

        unit = new DateTickUnit(DateTickUnit.DAY, 1, DateTickUnit.HOUR, 1, dayFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.DAY, 2, DateTickUnit.HOUR, 1, dayFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.DAY, 3, DateTickUnit.HOUR, 1, dayFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.DAY, 4, DateTickUnit.HOUR, 1, dayFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.DAY, 5, DateTickUnit.HOUR, 1, dayFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        units.add(new DateTickUnit(DateTickUnit.DAY, 7, DateTickUnit.DAY, 1, dayFormat));
        units.add(new DateTickUnit(DateTickUnit.DAY, 10, DateTickUnit.DAY, 1, dayFormat));
        unit = new DateTickUnit(DateTickUnit.DAY, 15, DateTickUnit.DAY, 1, dayFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);

    }

    /**
     * The 12-hour unit adds the date to its label. The smaller hour units show only the time.
     */
    private void addHourFormatting(TickUnits units, DateFormat dateHourMinute, DateFormat hourMinuteFormat) {

        DateTickUnit unit;

        unit = new DateTickUnit(DateTickUnit.HOUR, 1, DateTickUnit.MINUTE, 5, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.HOUR, 2, DateTickUnit.MINUTE, 10, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.HOUR, 4, DateTickUnit.MINUTE, 30, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.HOUR, 6, DateTickUnit.HOUR, 1, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.HOUR, 12, DateTickUnit.HOUR, 1, dateHourMinute);
        if (isValidDateTickUnit(unit)) units.add(unit);

    }

    /**
     * Second units use the "HH:mm.ss" labels.
     */
    private void addSecondFormatting(TickUnits units, DateFormat minuteSeconds) {

        DateTickUnit unit;

        unit = new DateTickUnit(DateTickUnit.SECOND, 1, DateTickUnit.SECOND, 5, minuteSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.SECOND, 2, DateTickUnit.SECOND, 10, minuteSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.SECOND, 5, DateTickUnit.SECOND, 1, minuteSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.SECOND, 10, DateTickUnit.SECOND, 1, minuteSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.SECOND, 15, DateTickUnit.SECOND, 5, minuteSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.SECOND, 20, DateTickUnit.SECOND, 5, minuteSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.SECOND, 30, DateTickUnit.SECOND, 5, minuteSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);

    }

    /**
     * Millisecond units use the format that also shows milliseconds.
     */
    private void addMillisFormatting(TickUnits units, DateFormat milliSeconds) {

        DateTickUnit unit;

        unit = new DateTickUnit(DateTickUnit.MILLISECOND, 10, DateTickUnit.MILLISECOND, 5, milliSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MILLISECOND, 50, DateTickUnit.MILLISECOND, 10, milliSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MILLISECOND, 100, DateTickUnit.MILLISECOND, 1, milliSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MILLISECOND, 500, DateTickUnit.MILLISECOND, 1, milliSeconds);
        if (isValidDateTickUnit(unit)) units.add(unit);

    }

    private void addMinuteFormatting(TickUnits units, DateFormat hourMinuteFormat) {

        DateTickUnit unit;

        unit = new DateTickUnit(DateTickUnit.MINUTE, 1, DateTickUnit.SECOND, 5, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MINUTE, 2, DateTickUnit.SECOND, 10, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MINUTE, 5, DateTickUnit.MINUTE, 1, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MINUTE, 10, DateTickUnit.MINUTE, 1, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MINUTE, 15, DateTickUnit.MINUTE, 5, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MINUTE, 20, DateTickUnit.MINUTE, 5, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);
        unit = new DateTickUnit(DateTickUnit.MINUTE, 30, DateTickUnit.MINUTE, 5, hourMinuteFormat);
        if (isValidDateTickUnit(unit)) units.add(unit);

    }

    /**
     * Forces the given Calendar field to this value (Calendar numbering, months zero-based) when
     * tick dates are aligned, instead of the default taken from the tick mark position. A later
     * call for the same field replaces the earlier value.
     */
    public void setTickMarkPosition(int calendarField, int tickMarkPosition) {
        if (tickMarkPositions == null) tickMarkPositions = new HashMap<>();
        tickMarkPositions.put(calendarField, tickMarkPosition);
    }

    /**
     * Returns -1 when no position is stored for the field.
     */
    private int getTickMarkPosition(int calendarField) {
        if (tickMarkPositions != null) {
            Integer p = tickMarkPositions.get(calendarField);
            if (p != null) return p;
        }
        return -1;
    }

    /**
     * Maps linearly with the axisMin and axisLength that setRange cached. With a range of 0 to
     * 1000 and an area starting at x 50 that is 400 wide, value 250 maps to 50 + 0.25 * 400 = 150,
     * or 350 when inverted. On vertical edges values grow upward from the bottom unless the axis
     * is inverted.
     */
    public double valueToJava2D(double value, Rectangle2D area,
                                RectangleEdge edge) {

        if (RectangleEdge.isTopOrBottom(edge)) {
            final double minValue = area.getX();
            final double maxValue = area.getMaxX();
            if (isInverted()) return maxValue + (value - axisMin) / axisLength * (minValue - maxValue);
            else return minValue + (value - axisMin) / axisLength * (maxValue - minValue);
        } else {
            assert RectangleEdge.isLeftOrRight(edge);
            final double minValue = area.getMinY();
            final double maxValue = area.getMaxY();
            if (isInverted()) return minValue + (value - axisMin) / axisLength * (maxValue - minValue);
            else return maxValue - (value - axisMin) / axisLength * (maxValue - minValue);
        }
    }

    @Override
    public void setRange(Range range, boolean turnOffAutoRange,
                         boolean notify) {
        // The cache is filled before delegating, so any redraw that the superclass's notification
        // triggers already converts values with the new range.
        axisMin = range.getLowerBound();
        axisLength = range.getLength();
        super.setRange(range, turnOffAutoRange, notify);
    }

    /**
     * Wraps the format so that its range-dependent variant is looked up again on each
     * getDateFormatOverride call. The superclass only receives the variant for the current range.
     */
    public void setDateFormatOverride(DateFormat dateFormatOverride) {
        rangeDependentDateFormat = new RangeDependentDateFormat(dateFormatOverride);
        super.setDateFormatOverride(rangeDependentDateFormat.getDateFormatForRange(getRange()));
    }

    /**
     * Replaces the range-dependent format even when it clears the selection, so the ordinary tick
     * labels also take their format from dateFormat afterwards. Passing Long.MIN_VALUE clears the
     * selected time and its paint.
     */
    public void setSelectedDateTick(long time, DateFormat dateFormat, Paint selectedTimeTickPaint) {
        rangeDependentDateFormat = new RangeDependentDateFormat(dateFormat);
        if (time != Long.MIN_VALUE) {
            selectedTime = time;
            this.selectedTimeTickPaint = selectedTimeTickPaint;
        } else {
            selectedTime = Long.MIN_VALUE;
            this.selectedTimeTickPaint = null;
        }
    }

    /**
     * Flags the inclusive span from position minus half the width to position plus half the width,
     * skipping indices outside the array. Position 100 with width 59 flags pixels 71 to 129.
     */
    protected void markUsed(final int position, final int labelWidth) {
		int lStartPosition = position - labelWidth / 2;
		int lEndPosition = position + labelWidth / 2;
		for( int i = lStartPosition; i <= lEndPosition; i++ ) {
			if( i >= 0 && i < usedPixels.length )
				usedPixels[i] = true;
		}
	}

    /**
     * Checks the same span that markUsed flags and reports whether any pixel in it is taken.
     * Indices outside the array are ignored.
     */
    protected boolean isUsed(final int lPosition, final int lLabelWidth) {
		int lStartPosition = lPosition - lLabelWidth / 2;
		int lEndPosition = lPosition + lLabelWidth / 2;
		for( int i = lStartPosition; i <= lEndPosition; i++ ) {
			if( i >= 0 && i < usedPixels.length && usedPixels[i])
				return true;
		}
		return false;
	}

    @Override
    public DateFormat getDateFormatOverride() {
        // Once a range-dependent format exists, the format is chosen again for the current range
        // on every call.
        if( rangeDependentDateFormat == null ) return super.getDateFormatOverride();
        return rangeDependentDateFormat.getDateFormatForRange(getRange());
    }

}
