/*
 * Formats a millisecond duration as day, hour and minute parts such as "3d 1h 5m" and parses that
 * text back to milliseconds, exposed as a NumberFormat. Seconds and milliseconds are truncated on
 * output.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * The travel time format it allows storage and retrieval of time spans in milliseconds as "3d 1h 5m" strings.
 */
public class TravelTimeFormat extends NumberFormat
{
    public TravelTimeFormat()
    {
    }

    @Override
    public StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos)
    {
        // The fractional milliseconds are truncated before formatting.
        return format((long) number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos)
    {
        // Long.MIN_VALUE appends nothing, and zero prints "0m".
        if(number == Long.MIN_VALUE)
        {
            return toAppendTo;
        }
        else if(number == 0)
        {
            toAppendTo.append("0m");
            return toAppendTo;
        }

        // For 263100000 ms the parts are 3 days, 1 hour and 5 minutes, giving "3d 1h 5m". A zero
        // part is skipped, so 3600000 gives "1h ", and 30000 appends nothing.
        final long days = number / 86400000L;
        final long hours = number % 86400000L / 3600000L;
        final long minutes = number % 3600000L / 60000L;
        if(days != 0)
        {
            toAppendTo.append(days);
            toAppendTo.append("d ");
        }
        if(hours != 0)
        {
            toAppendTo.append(hours);
            toAppendTo.append("h ");
        }
        if(minutes != 0)
        {
            toAppendTo.append(minutes);
            toAppendTo.append("m");
        }
        return toAppendTo;
    }

    @Override
    public Number parse(final String source, final ParsePosition parsePosition)
    {
        // Reads optional day, hour and minute parts in that order, each ended by its letter and
        // searched from the end of the previous part. For "3d 1h 5m" this gives 3, 1 and 5 and
        // moves the index to 8. A letter at position 0 is not taken as a part, and non-numeric
        // text between letters throws NumberFormatException.
        int marker = parsePosition.getIndex();
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int day = source.indexOf('d', marker);
        if(day > 0)
        {
            days = Integer.parseInt(source.substring(marker, day).trim());
            marker = day + 1;
        }

        int hour = source.indexOf('h',marker);
        if(hour > 0)
        {
            hours = Integer.parseInt(source.substring(marker, hour).trim());
            marker = hour + 1;
        }

        int minute = source.indexOf('m',marker);
        if(minute > 0)
        {
            minutes = Integer.parseInt(source.substring(marker, minute).trim());
            marker = minute + 1;
        }
        
        parsePosition.setIndex(marker);
        // The int parts are widened to long by the long factors, and the total is returned boxed
        // as a Long.
        return days * 86400000L
                + hours * 3600000L
                + minutes * 60000L;
    }
}
