/*
 * Formats millisecond times as an offset from the start of a settable period, for labelling a
 * duration curve. The unit depends on the period length: years above four 365-day years, days
 * above four days, and otherwise clock-style hours, minutes, seconds and milliseconds. The double
 * overload adds line breaks and the percentage of the period elapsed.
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

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

public class DurationCurveNumberFormat extends NumberFormat {

    private static Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

    /**
     * Two-digit pattern used to pad clock fields and for parsing.
     */
    private final NumberFormat defaultNumberFormat = new DecimalFormat("00");
    /**
     * Sixteen spaces, returned in place of empty text.
     */
    private final String emptyString = TextUtils.string(' ', 16);

    /**
     * All offsets and percentages are measured against this period. The period starts as ANY_TIME
     * until setPeriod is called.
     */
    private Period period = Period.ANY_TIME;

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        String line = format((long)number, toAppendTo, pos).toString();
        // Each space that follows a number and a run of non-digits becomes a line break, putting
        // each number-and-unit pair on its own line.
        String result = line.replaceAll("(\\d+ \\D+) ", "$1\n");

        // The percentage is truncated by the int cast. For example, a period from 0 to 1000 with
        // number 250 adds a line reading "25%".
        if (number >= period.getStartTime() && number <= period.getEndTime() && period.getDuration() > 0L)  {
            int percentage = (int)((number - period.getStartTime())*100/(period.getEndTime() - period.getStartTime()));
            result += "\n" + percentage + '%';
        }
        if (result.length() < 1) {
            return new StringBuffer(emptyString);
        } else {
            return new StringBuffer(result);
        }
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        // The sign and the "0" for a zero offset are written only for periods of at most four
        // days. Longer periods are formatted from the raw time instead.
        long timeSpan = number - period.getStartTime();
        if (timeSpan == 0L && period.getDuration() <= 345600000L) {
            toAppendTo.append('0');
        } else if (timeSpan < 0 && period.getDuration() <= 345600000L) {
            timeSpan = -timeSpan;
            toAppendTo.append('-');
        }

        // periods over four years of 365 days are shown in years, over four days in days
        if (period.getDuration() > 126144000000L) {
            String yearTimeUnitString = messages.getString("Statistics.Timespan." + TimeUnit.YEAR.getName());
            // For example, for a five-year period, a time 547.5 days after the start gives 1.5
            // followed by the year unit text.
            addTimeUnits(toAppendTo, 31536000000L, yearTimeUnitString, number);
        } else if (period.getDuration() > 345600000L){
            String dayTimeUnitString = messages.getString("Statistics.Timespan." + TimeUnit.DAY.getName());
            addTimeUnits(toAppendTo, 86400000L, dayTimeUnitString, number);
        } else {
            // Short periods are split into unit values, which are then visited in the reverse of
            // TimeUnit's natural order.
            Map<TimeUnit, Integer> timeUnitValues = TimeUnit.splitIntoUnits(timeSpan);
            String delimiter = "";
            List<TimeUnit> timeUnits = new ArrayList<TimeUnit>(timeUnitValues.keySet());
            Collections.sort(timeUnits, Collections.reverseOrder());
            // At most two units other than hours are written; an hour entry gives back the unit it
            // used. The check comes first, so an hour reached after the budget is spent still
            // stops the loop.
            int timeUnitsLeft = 2;
            for (TimeUnit timeUnit : timeUnits) {
                int calendarFieldNumber = timeUnit.getCalendarFieldNumber();
                if (--timeUnitsLeft < 0) {
                    break;
                }
                if (calendarFieldNumber == Calendar.HOUR_OF_DAY){
                    timeUnitsLeft++;
                }

                Integer value = timeUnitValues.get(timeUnit);
                switch (calendarFieldNumber) {
                    case Calendar.HOUR_OF_DAY: {
                        toAppendTo.append(delimiter);
                        toAppendTo.append(defaultNumberFormat.format(value));
                        delimiter = ":";
                        // Missing neighbouring units are padded with "00". If the split gives one
                        // hour and 30 minutes, with hours visited first, the text is "01:30:00".
                        if (timeUnitValues.get(TimeUnit.MINUTE) == null) {
                            toAppendTo.append(":00");
                        }
                        break;
                    }
                    case Calendar.MINUTE: {
                        toAppendTo.append(delimiter);
                        if (timeUnitValues.get(TimeUnit.HOUR) == null) {
                            toAppendTo.append("00:");
                        }
                        toAppendTo.append(defaultNumberFormat.format(value));
                        delimiter = ":";
                        if (timeUnitValues.get(TimeUnit.SECOND) == null) {
                            toAppendTo.append(":00");
                        }
                        break;
                    }
                    case Calendar.SECOND: {
                        toAppendTo.append(delimiter);
                        if (timeUnitValues.get(TimeUnit.HOUR) == null && timeUnitValues.get(TimeUnit.MINUTE) == null) {
                            toAppendTo.append("00:00:");
                        }
                        // The absolute value is taken here because the sign was already written
                        // above.
                        toAppendTo.append(defaultNumberFormat.format(Math.abs(value)));
                        break;
                    }
                    case Calendar.MILLISECOND: {
                        // Milliseconds are appended after a dot, padded to three digits.
                        toAppendTo.append('.');
                        toAppendTo.append(new DecimalFormat("000").format(value));
                        break;
                    }
                    default: {
                        toAppendTo.append(delimiter);
                        delimiter = " ";
                        toAppendTo.append(value.toString());
                        toAppendTo.append(delimiter);
                        String timeUnitString = messages.getString("Statistics.Timespan." + timeUnit.getName());
                        toAppendTo.append(timeUnitString);
                        toAppendTo.append('\n');
                    }
                }
            }
        }
        return toAppendTo;
    }

    private void addTimeUnits(StringBuffer toAppendTo, long timeUnitDuration, String timeUnitString, long time) {
        // The unit text becomes a literal suffix of the pattern, with up to two decimals.
        NumberFormat numberFormat = new DecimalFormat("#######0.## " + timeUnitString);
        // Offsets before the period start come out negative, with the minus sign written by
        // DecimalFormat.
        double timeInYears = ((double)time - period.getStartTime()) / timeUnitDuration;
        toAppendTo.append(numberFormat.format(timeInYears));
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        // Parses with the two-digit pattern, so unit texts and separators written by format are
        // not read back.
        return defaultNumberFormat.parse(source, parsePosition);
    }
}
