/*
 * Builds the tick lists for a JFreeChart logarithmic axis in both orientations, with its own label
 * rules and a fallback to evenly spaced linear ticks when a vertical range is too narrow for
 * decade ticks. When marked as a converter axis, the range comes from a reference axis and each
 * label is the tick value passed through a ticks converter, so the axis shows another axis's scale
 * in other units. Both tick methods read the range through the overridden getRange and label
 * through makeTickLabel and formatTickLabel. Labelling may change the fraction digits of the
 * inherited numberFormatterObj, and that change stays in place for later labels.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.ReferenceAxisConsumer;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;

import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.Tick;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * Local extensions of LogarithmicAxis.
 */
public class LogarithmicAxisPlus extends LogarithmicAxis implements ReferenceAxisConsumer
{

	/**
	 * When true, getRange follows the reference axis and formatTickLabel converts values before
	 * formatting.
	 */
	private boolean isConverterAxis = false;
	/**
	 * Axis whose range is borrowed on a converter axis; while null the axis keeps its own range.
	 */
	private NumberAxis referenceAxis = null;
	/**
	 * Converts values for converter-axis labels; while null or NONE, every such label is "-".
	 */
	private AxisTicksConverter ticksConverter = null;

	public LogarithmicAxisPlus(final String label)
	{
		super(label);
	}

	/**
	 * Decade bounds are rounded with Math.rint, so for a range of 3..2000 the decades run from
	 * rint(0.48)=0 to rint(3.30)=3. Positions are generated in ascending order, and the first one
	 * past the upper bound ends the method.
	 */
	@Override
	@SuppressWarnings("unchecked")
    protected List<Tick> refreshTicksHorizontal(
		Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge
	)
	{
		Range range = getRange();
		double lowestTickValue = range.getLowerBound();

		// Special case for lower bound <= 0.0
		if (smallLogFlag && (lowestTickValue < SMALL_LOG_VALUE))
		{
			lowestTickValue = SMALL_LOG_VALUE;
		}
		double highestTickValue = range.getUpperBound();
		int lowestTickCount = (int) Math.rint(
			switchedLog10(lowestTickValue));
		int highestTickCount = (int) Math.rint(
			switchedLog10(highestTickValue));
		// If both ends round to the same positive decade, the lower decade steps down when its
		// power of ten lies above the lower bound. For 400..600 both round to 3, and 1000 > 400,
		// so the ticks start at 100.
		if ((lowestTickCount == highestTickCount)
			&& (lowestTickCount > 0))
		{
			if (Math.pow(10.0, lowestTickCount) > lowestTickValue)
			{
				lowestTickCount = lowestTickCount - 1;
			}
		}
		int previousZeroTick = 0;
		List ticks = new ArrayList();
		// For each decade, 1/2 digits are logged as minor tick.
		// Large number space is smaller (fewer digits) then smaller number
		// space.
		// For standard logarithmic ticks each decade [nx, ..., n(x+1)>
		// is divided in 10 equal heights.
		for (int i = lowestTickCount; i <= highestTickCount; i++)
		{
			for (int j = 0; j < 10; j++)
			{
				String tickLabel = "";
				double tickPosition;
				if (smallLogFlag)
				{
					// The scaledloop is used to determine
					// the label.
					tickPosition = Math.pow(10.0, i) + Math.pow(10.0, i) * j;
					int scaledloop = j;
					// Sub-unit positions get at most -i fraction digits, so i = -2 gives two
					// decimals for 0.01. The formatter keeps that setting for later labels.
					if (expTickLabelsFlag || (i < 0 && tickPosition > 0.0 && tickPosition < 1.0))
					{
						if (j == 0 || ((i > -4) && (scaledloop < 2))
							|| (tickPosition >= highestTickValue))
						{
							numberFormatterObj.setMaximumFractionDigits(-i);
							tickLabel = makeTickLabel(tickPosition, true);
						}
					}
					else
					{
						// Labels for plain numbers: every j = 0, every j < 5 while i < 1, and j <
						// 4 - i otherwise. For i = 1 that labels 10, 20 and 30, and for i = 3 only
						// 1000. The tick at or past the upper bound is labelled too.
						if (i < 1 && j < 5 || j < 4 - i)
						{
							scaledloop = 0;
						}
						if (scaledloop < 1 || tickPosition >= highestTickValue)
						{
							tickLabel = makeTickLabel(tickPosition);
						}
						else
						{
							tickLabel = "";
						}
					}
				}
				else
				{ // Standard logarithmic exponential ticks
					// After a zero tick the previous step is replayed.
					if (previousZeroTick != 0)
					{
						j--;
					}
					// This position is slightly corrected for positive
					// exponents (floating point).
					if (i >= 0)
					{
						tickPosition = Math.pow(10.0, i) + Math.pow(10.0, i) * j;
					}
					else
					{
						// Negative exponents give negative decades: i = -1 yields -10, -9, ... -1,
						// which keeps positions ascending into i = 0.
						tickPosition = -(Math.pow(10.0, -i)
							- Math.pow(10.0, -i - 1) * j);
					}
					// Correction for when a zero has just been processed.
					if (previousZeroTick != 0)
					{
						previousZeroTick = 0;
					}
					else
					{
						// A range that spans zero gets a tick at 0 in place of the tick at 1.0.
						if ((Math.abs(tickPosition - 1) < 0.0001) && (lowestTickValue <= 0.0)
							&& (highestTickValue >= 0.0))
						{ // 1.0 is positioned at the x=0-axis
							tickPosition = 0.0;
							// And now we want a shorter bar one loop
							// further.
							previousZeroTick = 1;
						}
					}
					if ((expTickLabelsFlag && (j < 2)) || (j < 1)
						|| ((i < 1) && (j < 5)) || (j < 4 - i)
						|| (tickPosition >= highestTickValue))
					{
						tickLabel = makeTickLabel(tickPosition);
					}
				}
				if (tickPosition > highestTickValue)
				{
					return ticks;
				}
				// The SMALL_LOG_VALUE tolerance keeps a tick that lies on the lower bound despite
				// rounding.
				if (tickPosition >= lowestTickValue - SMALL_LOG_VALUE)
				{
					TextAnchor anchor;
					TextAnchor rotationAnchor;
					double angle = 0.0;

					if (isVerticalTickLabels())
					{
						anchor = TextAnchor.CENTER_RIGHT;
						rotationAnchor = TextAnchor.CENTER_RIGHT;
						if (edge == RectangleEdge.TOP)
						{
							angle = Math.PI / 2.0;
						}
						else
						{
							angle = -Math.PI / 2.0;
						}
					}
					else
					{
						if (edge == RectangleEdge.TOP)
						{
							anchor = TextAnchor.BOTTOM_CENTER;
							rotationAnchor = TextAnchor.BOTTOM_CENTER;
						}
						else
						{
							anchor = TextAnchor.TOP_CENTER;
							rotationAnchor = TextAnchor.TOP_CENTER;
						}
					}
					Tick tick = new NumberTick(
						Double.valueOf(tickPosition), tickLabel, anchor,
						rotationAnchor, angle);
					ticks.add(tick);
				}
			}
		}
		return ticks;
	}


    /**
     * Decade bounds use floor and ceil, so the decades enclose the range. Each decade gets only 1,
     * 2 and 3 times 10^i, and the top decade gets just its power of ten. For 5..500 the loop stops
     * at 1000, leaving 10, 20, 30, 100, 200 and 300.
     */
    @Override
	@SuppressWarnings("unchecked")
    protected List<Tick> refreshTicksVertical(
		Graphics2D g2,
		Rectangle2D dataArea, RectangleEdge edge
	)
	{
		double lowestTickValue = getRange().getLowerBound();

		// Special case for lower bound <= 0.0
		if (smallLogFlag && (lowestTickValue < SMALL_LOG_VALUE))
		{
			lowestTickValue = SMALL_LOG_VALUE;
		}

		double highestTickValue = getRange().getUpperBound();

		// Descriptions of below definitions
		// are in absolute numbers not logarithms.
		int lowestTickCount = (int) Math.floor(
			switchedLog10(lowestTickValue));
		int highestTickCount = (int) Math.ceil(
			switchedLog10(highestTickValue));
		int loopreplayed = 0;
		if ((lowestTickCount == highestTickCount)
			&& (lowestTickCount > 0))
		{
			if (Math.pow(10.0, lowestTickCount) > lowestTickValue)
			{
				lowestTickCount = lowestTickCount - 1;
			}
		}
		List ticks = new ArrayList();
		// For each decade, first digits are logged as minor ticks.
		// Large number space is smaller (fewer digits) then smaller number
		// space.
		// The for loop below if used for the standard logarithmic ticks.
		// For each decade [nx, ..., n(x+1)> the last line is not drawn.
		// This position is slightly corrected for positive exponents
		// (floating point),
		// thus last line is omitted.
		for (int i = lowestTickCount; i <= highestTickCount; i++)
		{
			int intervalCount = 3;
			if (i == highestTickCount)
			{
				intervalCount = 1;
			}
			for (int j = 0; j < intervalCount; j++)
			{
				String tickLabel;
				double tickPosition;
				if (smallLogFlag)
				{
					tickPosition = Math.pow(10.0, i) + Math.pow(10.0, i) * j;
					if ((j == 0))
					{
						if (log10TickLabelsFlag)
						{
							tickLabel = "10^" + i;
						}
						else if (expTickLabelsFlag)
						{
							tickLabel = "1e" + i;
						}
						else
						{
							// Negative exponents use the shared formatter, because formatTickLabel
							// would round 0.01 to "0".
							if (i >= 0)
							{
								tickLabel = formatTickLabel(tickPosition);
							}
							else
							{
								numberFormatterObj.setMaximumFractionDigits(-i);
								tickLabel = numberFormatterObj.format(tickPosition);
							}
						}
					}
					else
					{
						tickLabel = formatTickLabel(tickPosition);
					}
				}
				else
				{
					// After a zero tick the previous step is replayed.
					if (loopreplayed != 0)
					{
						j--;
					}
					if (i >= 0)
					{
						tickPosition = Math.pow(10.0, i) + Math.pow(10.0, i) * j;
					}
					else
					{
						tickPosition = -(Math.pow(10.0, -i) - Math.pow(10.0, -i - 1)
							* j);
					}
					if (j == 0)
					{
						if (loopreplayed != 0)
						{
							tickLabel = formatTickLabel(tickPosition);
							loopreplayed = 0;
						}
						else if (i > lowestTickCount && i < highestTickCount
							&& Math.abs(tickPosition - 1) < 0.0001)
						{ // 1.0 is positioned at the x=0-axis
							tickPosition = 0.0;
							// And now we want a shorter bar one loop further.
							loopreplayed = 1;
							tickLabel = formatTickLabel(0.0);
						}
						else if (log10TickLabelsFlag)
						{
							// The sign follows the decade, so i = -2 is labelled "-10^2", matching
							// its position of -100.
							tickLabel = (i < 0 ? "-" : "") + "10^" + Math.abs(i);
						}
						else if (expTickLabelsFlag)
						{
							tickLabel = (i < 0 ? "-" : "") + "1e" + Math.abs(i);
						}
						else
						{
							tickLabel = formatTickLabel(tickPosition);
						}
					}
					else
					{
						tickLabel = formatTickLabel(tickPosition);
						loopreplayed = 0;
					}
				}
				// If the upper bound is passed with two or fewer ticks collected, the decade ticks
				// are dropped and linear ticks are used. For 12..18, the 10 is below the range and
				// the 20 lies beyond it, so no ticks are kept.
				if (tickPosition > highestTickValue)
				{
					if (ticks.size() > 2)
					{
						return ticks;
					}
					ticks.clear();
					return getTicksForSmallDataRange(edge, ticks, lowestTickValue, highestTickValue);
				}
				if (tickPosition >= lowestTickValue - SMALL_LOG_VALUE)
				{
					TextAnchor anchor;
					TextAnchor rotationAnchor;
					double angle = 0.0;
					if (isVerticalTickLabels())
					{
						if (edge == RectangleEdge.LEFT)
						{
							anchor = TextAnchor.BOTTOM_CENTER;
							rotationAnchor = TextAnchor.BOTTOM_CENTER;
							angle = -Math.PI / 2.0;
						}
						else
						{
							anchor = TextAnchor.BOTTOM_CENTER;
							rotationAnchor = TextAnchor.BOTTOM_CENTER;
							angle = Math.PI / 2.0;
						}
					}
					else
					{
						if (edge == RectangleEdge.LEFT)
						{
							anchor = TextAnchor.CENTER_RIGHT;
							rotationAnchor = TextAnchor.CENTER_RIGHT;
						}
						else
						{
							anchor = TextAnchor.CENTER_LEFT;
							rotationAnchor = TextAnchor.CENTER_LEFT;
						}
					}
					Tick tick = new NumberTick(Double.valueOf(tickPosition),
						tickLabel, anchor, rotationAnchor, angle);
					ticks.add(tick);
				}
			}
		}
		return ticks;
	}


	/**
	 * Emits six evenly spaced ticks: the lower bound, four steps of (upper - lower) / 5, then the
	 * upper bound itself. For 12..18 they fall at 12, 13.2, 14.4, 15.6, 16.8 and 18. Anchors and
	 * angles match refreshTicksVertical.
	 */
	private List<Tick> getTicksForSmallDataRange(final RectangleEdge edge, final List<Tick> ticks, final double lowerBound, final double upperBound)
	{
		String tickLabel;
		TextAnchor anchor;
		TextAnchor rotationAnchor;
		double angle = 0.0;
		if (isVerticalTickLabels())
		{
			if (edge == RectangleEdge.LEFT)
			{
				anchor = TextAnchor.BOTTOM_CENTER;
				rotationAnchor = TextAnchor.BOTTOM_CENTER;
				angle = -Math.PI / 2.0;
			}
			else
			{
				anchor = TextAnchor.BOTTOM_CENTER;
				rotationAnchor = TextAnchor.BOTTOM_CENTER;
				angle = Math.PI / 2.0;
			}
		}
		else
		{
			if (edge == RectangleEdge.LEFT)
			{
				anchor = TextAnchor.CENTER_RIGHT;
				rotationAnchor = TextAnchor.CENTER_RIGHT;
			}
			else
			{
				anchor = TextAnchor.CENTER_LEFT;
				rotationAnchor = TextAnchor.CENTER_LEFT;
			}
		}
		double tickPosition;
		final int tickCount = 5;
		final double changeTickLocation = (upperBound - lowerBound) / tickCount;
		tickPosition = lowerBound;
		tickLabel = formatTickLabel(tickPosition);
		for (int i = 0; i < tickCount; i++)
		{
			Tick tick = new NumberTick(Double.valueOf(tickPosition), tickLabel, anchor, rotationAnchor, angle);
			ticks.add(tick);
			tickPosition += changeTickLocation;
			tickLabel = formatTickLabel(tickPosition);
		}
		// The upper tick uses the bound directly rather than the accumulated position, which may
		// differ slightly after repeated additions.
		tickLabel = formatTickLabel(upperBound);
		Tick tick = new NumberTick(Double.valueOf(upperBound), tickLabel, anchor, rotationAnchor, angle);
		ticks.add(tick);

		return ticks;
	}

	private String formatTickLabel(final double value)
	{
		final NumberFormat numberFormatOverride;
		// Converter labels narrow the value to float and convert it with 0L as the second
		// argument. Without an override format, the result is printed with Float.toString.
		if (isConverterAxis)
		{
			numberFormatOverride = getNumberFormatOverride();
			if (ticksConverter == null || ticksConverter.equals(AxisTicksConverter.NONE))
			{
				return "-";
			}
			if (numberFormatOverride != null)
			{
				return numberFormatOverride.format(ticksConverter.convert((float) value, 0L));
			}
			return Float.toString(ticksConverter.convert((float) value, 0L));
		}
		numberFormatOverride = getNumberFormatOverride();
		if (numberFormatOverride != null)
		{
			return numberFormatOverride.format(value);
		}
		// round to the nearest whole number
		return Long.toString((long) Math.rint(value));
	}

	/**
	 * When exponent labels are on or the flag is set, the shared formatter's output is lowercased,
	 * which lowercases its exponent marker. Otherwise formatTickLabel decides the text.
	 */
	protected String makeTickLabel(double value, boolean flag)
	{
		if (expTickLabelsFlag || flag)
		{
			// used by baseclass, I do not want Ee, but ee
			return numberFormatterObj.format(value).toLowerCase();
		}
		else
		{
			return formatTickLabel(value);
		}
    }


    public void setConverterAxis(final boolean isConverterAxis)
    {
		this.isConverterAxis = isConverterAxis;
    }

	@Override
	public void setReferenceAxis(NumberAxis referenceAxis)
	{
		this.referenceAxis = referenceAxis;
	}

	public void setTicksConverter(final AxisTicksConverter ticksConverter)
	{
		this.ticksConverter = ticksConverter;
	}

	/**
	 * Both tick methods call this method, so a converter axis with a reference axis spaces its
	 * ticks over that axis's range.
	 */
	@Override
	public Range getRange()
	{
		if (isConverterAxis && referenceAxis != null)
		{
			return referenceAxis.getRange();
		}
		return super.getRange();
	}


}
