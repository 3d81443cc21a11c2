package nl.ixvodex.libx.jfreechart;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.DateTick;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.ValueTick;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.text.TextBlock;
import org.jfree.text.TextBlockAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * A date axis that is suited for set of {@linkplain TimeStepTick} ticks. Each tick will
 * be drawn at the corresponding time step interval.
 *
 */
public class TimeStepsDateAxis extends DateAxisPlus {

	/**
	 * Processed in array order. Earlier entries claim tick dates first.
	 */
	private TimeStepTick[] timeStepTicks = null;
	private Stroke tickStroke = XYPlot.DEFAULT_GRIDLINE_STROKE;
	private DateFormat dateFormat = null	;

	/**
	 * Constructor
	 * @param timeStepTicks
	 * @param timeZone
	 */
	public TimeStepsDateAxis(TimeStepTick[] timeStepTicks, TimeZone timeZone) {
		super(0L, timeZone);
		this.timeStepTicks = timeStepTicks;
	}
	
	/**
	 * Draws the axis on a Java 2D graphics device (such as the screen or a
	 * printer).
	 *
	 * @param g2  the graphics device (<code>null</code> not permitted).
	 * @param cursor  the cursor location.
	 * @param plotArea  the area in which the plot should be drawn.
	 * @param dataArea  the area inside the axes.
	 * @param edge  the location of the axis.
	 *
	 * @return The axis state (never <code>null</code>).
	 */
	protected AxisState drawTickMarksAndLabels(Graphics2D g2, double cursor, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge) {

		AxisState state = new AxisState(cursor);

		List ticksDrawn = new ArrayList();
		// Maps each tick date to the TimeStepTick that claimed it.
		Map tickDates = new HashMap(50);
		
		// For each TimeStepTick: configure the unit and format, regenerate the ticks, then draw
		// only the dates not yet claimed.
		for (TimeStepTick timeStepTick : timeStepTicks) {
			//
			//Set the time step and formatting
			//
			tickTimeStep = timeStepTick.getTimeStep();
			dateFormat = timeStepTick.getLabelFormat();
			tickStroke = timeStepTick.getStroke();
			
			//Setup the tick unit based on max timestep (use date)
			long maxMillis = tickTimeStep.getMaximumStepMillis();
			TimeUnit tickTimeUnit = TimeUnit.getLargestUnit(maxMillis, TimeUnit.MINUTE);
			// WEEK has no case in convertTimeUnitToDateTickUnit, so week steps are expressed in
			// days. Example: a 604800000 ms step becomes DAY with count 7.
			if (tickTimeUnit == TimeUnit.WEEK) {
				tickTimeUnit = TimeUnit.DAY;
			}
	        // The count is maxMillis divided by the unit length, truncated. Example: a 21600000 ms
	        // step with unit HOUR gives a count of 6.
	        DateTickUnit tickUnit = new DateTickUnit(convertTimeUnitToDateTickUnit(tickTimeUnit), (int) (maxMillis / tickTimeUnit.getMillis()));
	        // No change event is fired, and automatic tick unit selection is turned off so this
	        // unit is kept.
	        setTickUnit(tickUnit, false, true);

	        List allTicks = refreshTicks(g2, state, dataArea, edge);

	        RectangleInsets tickLabelInsets = getTickLabelInsets();
    		
	        //reuse the used-pixel buffer when its size still fits
			int arraySize = (int) dataArea.getWidth() + 1;
			if (usedPixels == null || usedPixels.length != arraySize) {
				usedPixels = arraySize < 0 ? Clasz.booleans.emptyArray() : new boolean[arraySize];
			} else {
				Arrays.fill(usedPixels, false);
			}

			if (isAxisLineVisible()) {
				drawAxisLine(g2, cursor, dataArea, edge);		
			}

			Font font = timeStepTick.getLabelFont();
			g2.setFont(font);
			FontMetrics metrics = g2.getFontMetrics(font);
			
			for (int i = 0, n = allTicks.size(); i < n; i++) {
				DateTick tick = (DateTick) allTicks.get(i);
				TimeStepTick timeStepTick2 = (TimeStepTick) tickDates.get(tick.getDate());
				// A date already claimed by a tick with a mark or stroke is skipped. A label-only
				// claim can be overtaken by this tick.
				if (timeStepTick2 == null || isLabelOnly(timeStepTick2)) {

					tickDates.put(tick.getDate(), timeStepTick);

					if (timeStepTick.isLabelVisible()) {
						drawTickLabel(g2, cursor, dataArea, edge, tick, metrics, tickLabelInsets);
					}
					if (timeStepTick.isTickMarkVisible()) {
						// 2 pixels into the data area, 0 outward.
						drawMinorTickMark(g2, cursor, dataArea, edge, tick, 2, 0);
					}
					ticksDrawn.add(tick);
				}
			}
		}
		// A date overtaken from a label-only tick appears in this list more than once.
		state.setTicks(ticksDrawn);
		return state;
	}
	
	/**
	 * Reserves the height (or width) required to draw the axis on the
	 * specified graphics device (so that the other axes in a plot
	 * can be allocated space).
	 *
	 * @param g2  the graphics device.
	 * @param plot  the plot that the axis belongs to.
	 * @param plotArea  the area allocated for the plot.
	 * @param edge  the axis edge.
	 * @param space  the space already reserved (if any). This
	 *               <code>AxisSpace</code> instance is modified (in
	 *               place) and then returned as the result of the
	 *               method.
	 *
	 * @return The space required to draw the axis.
	 */
	public AxisSpace reserveSpace(Graphics2D g2, Plot plot, Rectangle2D plotArea, RectangleEdge edge, AxisSpace space) {

		if (space == null) {
			space = new AxisSpace();
		}
		
		//tick draw space
		space.add(findMaximumTickLabelHeight(g2), edge);

		return space;
	}

	/**
	 * @param g2 the graphics device
	 * @param dataArea the data area
	 * @param edge the axis edge
	 * @return the visible ticks
	 */
	protected List refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {

		List ticks = new ArrayList();

		g2.setFont(getTickLabelFont());

		DateTickUnit tickUnit = getTickUnit();
		Date tick = calculateLowestVisibleTickValue(tickUnit);
		Date upperDate = getMaximumDate();

		// Ticks run from the lowest visible tick up to, but not including, the maximum date.
		// Hidden dates are rolled past without a tick.
		while (tick.before(upperDate)) {

			if (isHiddenValue(tick.getTime())) {
				tick = tickUnit.rollDate(tick, getTimeZone());
				continue;
			}

			// work out the value, label and position
			String tickLabel;
			if (dateFormat != null) {
				tickLabel = dateFormat.format(tick);
			} else {
				tickLabel = getTickUnit().dateToString(tick);
			}

			TextAnchor anchor = null;
			TextAnchor rotationAnchor = null;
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

			// Each tick carries the stroke of the TimeStepTick being processed.
			DateTickPlus t = new DateTickPlus(tick, tickLabel, anchor, rotationAnchor, angle, tickStroke);
			ticks.add(t);

			tick = tickUnit.addToDate(tick, getTimeZone());
		}
		return ticks;
	}

	/**
	 * Draws the tick label
	 */
	private void drawTickLabel(Graphics2D g2, double cursor, Rectangle2D dataArea, RectangleEdge edge, DateTick tick, FontMetrics metrics, RectangleInsets tickLabelInsets) {
		g2.setPaint(getTickLabelPaint());
		float[] anchorPoint = calculateAnchorPoint(tick, cursor, dataArea, edge);
		TextBlock datalabel = new CenteredTextBlock();
		int width = addLabelLinesToTextBlock(g2, metrics, datalabel, TextUtils.split(tick.getText(), '\n'), 0, g2.getPaint());
		Shape hotspot = datalabel.calculateBounds(g2, anchorPoint[0], anchorPoint[1], TextBlockAnchor.TOP_CENTER, anchorPoint[0], anchorPoint[1],
				tick.getAngle());
		// The anchor is the label's top centre, so begin is the centre column relative to the data
		// area's left edge. Example: anchor x 150 and minX 50 give begin 100.
		int begin = (int) (anchorPoint[0] - dataArea.getMinX());
		int labelWidth = (int) (width + tickLabelInsets.getLeft() + tickLabelInsets.getRight());
		// A label is dropped when it reaches past the right edge of the data area or its columns
		// overlap a label already drawn.
		if (hotspot.getBounds2D().getMaxX() > dataArea.getMaxX() || isUsed(begin, labelWidth))
			return;
		markUsed(begin, labelWidth);
		datalabel.draw(g2, anchorPoint[0], anchorPoint[1], TextBlockAnchor.TOP_CENTER, anchorPoint[0], anchorPoint[1], tick.getAngle());
	}

	/**
	 * @return Returns true if this {@linkplain TimeStepTick} is only holding a label. This means no tick mark.
	 */
	private static boolean isLabelOnly(TimeStepTick timeStepTick2) {

		// Label-only means no stroke and no visible tick mark.
		if (timeStepTick2.getStroke() != null) {
			return false;
		}
		return !timeStepTick2.isTickMarkVisible();
	}

	/**
	 * Finds the maximum tick label height.
	 *
	 * @param g2  the graphics device.
	 * @return The maximum height.
	 */
	private double findMaximumTickLabelHeight(Graphics2D g2) {

		RectangleInsets tickLabelInsets = getTickLabelInsets();

		double maxHeight = 0.0;
		for (TimeStepTick timeStepTick : timeStepTicks) {
			Font font = timeStepTick.getLabelFont();
			g2.setFont(font);
			// The sample string has capitals and descenders, so the height covers the full line.
			LineMetrics lm = font.getLineMetrics("ABCxyz", g2.getFontRenderContext());
			double lineheight = lm.getHeight();
			
			int lines = 1;
			if (timeStepTick.getLabelFormat() != null && timeStepTick.getLabelFormat() instanceof SimpleDateFormat) {
				SimpleDateFormat labelf = (SimpleDateFormat) timeStepTick.getLabelFormat();
				// One line per newline in the pattern, plus one.
				lines = TextUtils.countChar(labelf.toPattern(), '\n') + 1; 
			}
			// Lines are separated by a third of a line height. Example: 2 lines of 12 with insets
			// 2 and 2 gives 24 + 4 + 4 = 32.
			double height = lines * lineheight + (lines-1) * lineheight / 3 + tickLabelInsets.getTop() + tickLabelInsets.getBottom();
			
			if (height > maxHeight) {
				maxHeight = height;
			}
		}
		return maxHeight;
	}	

	/**
	 * Draws a minor tick.
	 *
	 * @param g2  the graphics device (<code>null</code> not permitted).
	 * @param cursor  the cursor location.
	 * @param dataArea  the data area (<code>null</code> not permitted).
	 * @param edge  the edge along which the axis lies (<code>null</code> not
	 *              permitted).
	 * @param tick  the tick (<code>null</code> not permitted).
	 * @param inLength  the inner length.
	 * @param outLength  the outer length.
	 */
	private void drawMinorTickMark(Graphics2D g2, double cursor, Rectangle2D dataArea, RectangleEdge edge, ValueTick tick, double inLength, double outLength) {

		Line2D mark = null;
		// Position along the axis. It is a y coordinate for LEFT and RIGHT edges.
		float xx = (float) valueToJava2D(tick.getValue(), dataArea, edge);
		g2.setStroke(getTickMarkStroke());
		g2.setPaint(getTickMarkPaint());
		if (edge == RectangleEdge.LEFT) {
			mark = new Line2D.Double(cursor - outLength, xx, cursor + inLength, xx);
		} else if (edge == RectangleEdge.RIGHT) {
			mark = new Line2D.Double(cursor + outLength, xx, cursor - inLength, xx);
		} else if (edge == RectangleEdge.TOP) {
			mark = new Line2D.Double(xx, cursor - outLength, xx, cursor + inLength);
		} else if (edge == RectangleEdge.BOTTOM) {
			mark = new Line2D.Double(xx, cursor + outLength, xx, cursor - inLength);
		}
		g2.draw(mark);
	}

	/**
	 * Converts the {@link TimeUnit} units to the {@link DateTickUnit}.
	 *
	 * @param unit  the unit
	 * 
	 * @return The relative interval.
	 */
	private static int convertTimeUnitToDateTickUnit(TimeUnit unit) {

		if (TimeUnit.SECOND == unit) {
			return DateTickUnit.SECOND;
		} else if (TimeUnit.MINUTE == unit) {
			return DateTickUnit.MINUTE;
		} else if (TimeUnit.HOUR == unit) {
			return DateTickUnit.HOUR;
		} else if (TimeUnit.DAY == unit) {
			return DateTickUnit.DAY;
		} else if (TimeUnit.MONTH == unit) {
			return DateTickUnit.MONTH;
		} else if (TimeUnit.YEAR == unit) {
			return DateTickUnit.YEAR;
		} else {
			throw new UnsupportedOperationException("TimeUnit type " + unit.getName() + " not supported! ");
		}
	}

}
