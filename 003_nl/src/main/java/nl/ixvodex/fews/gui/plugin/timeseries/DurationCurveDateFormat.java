/*
 * Lets a duration-curve number formatter act as a date format, so a date's millisecond value is
 * written and read as an offset within that formatter's period rather than as a calendar date.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

public class DurationCurveDateFormat extends FastDateFormat
{
	private final DurationCurveNumberFormat durationNumberFormat;

	public DurationCurveDateFormat(DurationCurveNumberFormat durationNumberFormat)
	{
		super("", TimeZoneUtils.GMT, Locale.US);
		this.durationNumberFormat = durationNumberFormat;
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
	{
		StringBuffer result = durationNumberFormat.format(date.getTime(), toAppendTo, fieldPosition);
		// If a zero time wrote no text at all, the period's end time is formatted into the same
		// buffer instead.
		if (date.getTime() == 0 && result.length() == 0)
			return durationNumberFormat.format(durationNumberFormat.getPeriod().getEndTime(), toAppendTo, fieldPosition);
		else
			return result;
	}

	@Override
	public Date parse(String source, ParsePosition pos)
	{
		Number value = durationNumberFormat.parse(source, pos);
		// A failed parse (a null number) gives the epoch date rather than null.
		return value == null ? new Date(0) : new Date(value.longValue());
	}

	@Override
	public DurationCurveDateFormat duplicate()
	{
		// The copy gets its own number formatter, which shares only the same Period object.
		DurationCurveNumberFormat format = new DurationCurveNumberFormat();
		format.setPeriod(durationNumberFormat.getPeriod());
		return new DurationCurveDateFormat(format);
	}

	@Override
	public DurationCurveDateFormat clone()
	{
		// Cloning goes through duplicate, so a clone never shares the formatter instance.
		return duplicate();
	}
}
