/*
 * Adapts DurationCurveNumberFormat to the DateFormat interface by formatting and parsing a Date as
 * its millisecond value.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

public class DurationCurveDateFormat extends DateFormat {

    private final DurationCurveNumberFormat durationNumberFormat;

    public DurationCurveDateFormat(DurationCurveNumberFormat durationNumberFormat) {
        this.durationNumberFormat = durationNumberFormat;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        StringBuffer sb = durationNumberFormat.format(date.getTime(), toAppendTo, fieldPosition);
        // If the epoch date produced no text at all, the end of the format's period is formatted
        // instead.
        if (date.getTime() == 0L && sb.toString().length() == 0) {
            return durationNumberFormat.format(durationNumberFormat.getPeriod().getEndTime(), toAppendTo, fieldPosition);
        } else {
            return sb;
        }
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        Number number = durationNumberFormat.parse(source, pos);
        // A parse failure yields the epoch date rather than null.
        if (number == null){
            return new Date(0L);
        } else {
            return new Date(number.longValue());
        }
    }
}
