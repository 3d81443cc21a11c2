/*
 * Formats millisecond values as an offset from the start of a settable period, for duration-curve
 * labels. Periods of up to four days are written clock-style: a sign, then at most two units, or
 * three once hours appear, such as hh:mm:ss. Longer periods become a decimal count of days, or of
 * years above four times 365 days. The double variant also appends the value's percentage of the
 * period when the value lies inside it. Parsing reads only a plain number.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

public class DurationCurveNumberFormat extends NumberFormat
{

	/**
	 * Pads to two digits, so 5 becomes "05"; parse uses it as well.
	 */
	private final NumberFormat defaultNumberFormat = new DecimalFormat("00");

	// returned instead of an empty result
	private final String emptyString = TextUtils.string(' ', 16);

	/**
	 * Start and end times of this period are the reference for every formatted offset and
	 * percentage.
	 */
	private Period period = Period.ANY_TIME;

	public Period getPeriod()
	{
		return period;
	}

	public void setPeriod(Period period)
	{
		this.period = period;
	}

	@Override
	public StringBuffer format(double value, StringBuffer toAppendTo, FieldPosition pos)
	{
		// The whole buffer is read back, including any text it held before, and the space after
		// each "number unit" group becomes a line break.
		String longDateNoSeconds = format((long)value, toAppendTo, pos).toString().replaceAll("(\\d+ \\D+) ", "$1\n");
		if (value >= period.getStartTime() && value <= period.getEndTime() && period.getDuration() > 0L)
		{
			// Integer percentage, truncated: with a period from 0 to 1000, a value of 250 appends
			// "25%".
			longDateNoSeconds += "\n" + (int)((value - period.getStartTime()) * 100.0 / (period.getEndTime() - period.getStartTime())) + "%";
		}
		// Sixteen spaces stand in for an empty result.
		return longDateNoSeconds.length() < 1 ? new StringBuffer(emptyString) : new StringBuffer(longDateNoSeconds);
	}

	@Override
	public StringBuffer format(long value, StringBuffer toAppendTo, FieldPosition pos)
	{
		long diff = value - period.getStartTime();
		// Longer periods are written by addTimeUnits, whose decimal format carries its own sign.
		boolean clockStyle = period.getDuration() <= 345600000L;
		if (clockStyle && diff == 0)
			toAppendTo.append('0');
		else if (clockStyle && diff < 0)
		{
			diff = -diff;
			toAppendTo.append('-');
		}

		// 126144000000 ms is four times 365 days.
		if (period.getDuration() > 126144000000L)
		{
			// More than 4 * 365 days
			addTimeUnits(toAppendTo, 31536000000L, TimeUnit.YEAR.getLocaleName(), value);
		}
		else if (period.getDuration() > 345600000L)
		{
			// More than 4 days
			addTimeUnits(toAppendTo, 86400000L, TimeUnit.DAY.getLocaleName(), value);
		}
		else
		{
			// In clock style a negative diff has already been made positive, with the sign
			// written.
			Map<TimeUnit, Integer> unitFieldMap = TimeUnit.splitIntoUnits(diff);
			String separator = "";

			List<TimeUnit> units = new ArrayList<TimeUnit>(unitFieldMap.keySet());
			// Units are visited in the reverse of TimeUnit's natural order.
			Collections.sort(units, Collections.<TimeUnit>reverseOrder());

			// Budget of units still allowed: each unit spends one and an hour gives one back, so
			// hour, minute and second all fit.
			int compactness = 2;

			for (TimeUnit timeUnit : units)
			{
				int field = timeUnit.getCalendarFieldNumber();

				if (--compactness < 0)
				{
					break;
				}

				if (field == Calendar.HOUR_OF_DAY)
				{
					// We have a time format so allow one additional unit to be shown
					compactness++;
				}

				Integer fieldValue = unitFieldMap.get(timeUnit);

				switch (field)
				{
				// Milliseconds go after a dot with three digits, for example ".045".
				case Calendar.MILLISECOND:
					toAppendTo.append('.');
					toAppendTo.append(new DecimalFormat("000").format(fieldValue));
					break;
				case Calendar.HOUR_OF_DAY:
					toAppendTo.append(separator);
					toAppendTo.append(defaultNumberFormat.format(fieldValue));
					separator=":";
					// An hour with no minutes part still reads as "hh:00".
					if (unitFieldMap.get(TimeUnit.MINUTE) == null)
					{
						toAppendTo.append(":00");
					}
					break;
				case Calendar.MINUTE:
					toAppendTo.append(separator);
					if (unitFieldMap.get(TimeUnit.HOUR) == null)
					{
						toAppendTo.append("00:");
					}
					toAppendTo.append(defaultNumberFormat.format(fieldValue));
					separator=":";
					if (unitFieldMap.get(TimeUnit.SECOND) == null)
					{
						toAppendTo.append(":00");
					}
					break;
				case Calendar.SECOND:
					toAppendTo.append(separator);
					if ((unitFieldMap.get(TimeUnit.HOUR) == null) && (unitFieldMap.get(TimeUnit.MINUTE) == null))
					{
						toAppendTo.append("00:00:");
					}
					// Seconds are written without sign, because any sign is already in the buffer.
					toAppendTo.append(defaultNumberFormat.format(Math.abs(fieldValue)));
					break;
				// Larger units are written as value, space, unit name and a line break, and later
				// units are then separated by a space.
				default:
					toAppendTo.append(separator);
					separator = " ";
					toAppendTo.append(fieldValue.toString()).append(separator).append(timeUnit.getLocaleName()).append('\n');
				}
			}
		}
		return toAppendTo;
	}

	private void addTimeUnits(StringBuffer toAppendTo, long duration, String unitLocaleName, long value)
	{
		// The unit name is literal text in the pattern, so 1.5 days writes "1.5 " followed by the
		// name; negative offsets get DecimalFormat's minus sign.
		String days = new DecimalFormat("#######0.## " + unitLocaleName).format(((double)value - period.getStartTime()) / duration);
		toAppendTo.append(days);
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition)
	{
		// Reads only a plain number, not the unit or clock text that format produces.
		return defaultNumberFormat.parse(source, parsePosition);
	}
}
