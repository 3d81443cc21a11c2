/*
 * Measures how wide, in pixels, the text of a date format can get for a FontMetrics, and rewrites
 * date patterns to drop their seconds, minutes or hours. For the width, the widest weekday and
 * widest month names are measured by formatting sample instants; the pattern with those text
 * fields stripped is then formatted once and measured, and the three widths are added. The pattern
 * rewrites are regex replacements, applied in place to a FastDateFormat or SimpleDateFormat
 * through applyPattern.
 */
package nl.ixvodex.util;

import java.awt.FontMetrics;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    private static final long dayStepMillis = SimpleEquidistantTimeStep.DAY.getStepMillis();
    /**
     * Base instant 15 day steps after epoch zero; the sampling loops add day steps or 30-day steps
     * to it.
     */
    private static final long millis15Jan = dayStepMillis * 15;
    /**
     * Matches runs of three or more M, the text month fields; numeric MM stays in the pattern and
     * is measured as part of the stripped format.
     */
    private static final Pattern PATTERN_M = Pattern.compile("MMM[M]*");
    private static final Pattern PATTERN_E = Pattern.compile("E[E]*");
    /**
     * Matches from an optional colon before ss to the end, so "HH:mm:ss.SSS" becomes "HH:mm".
     */
    private static final Pattern SECONDS_PATTERN = Pattern.compile("[:]?ss.*");
    /**
     * Matches from an optional colon before mm to the end, so "HH:mm:ss" becomes "HH'H'", where
     * the quoted H is a literal.
     */
    private static final Pattern MINUTES_PATTERN = Pattern.compile("[:]?mm.*");
    /**
     * Matches from the first run of H, h, K or k to the end, so "dd-MM-yyyy HH:mm" becomes
     * "dd-MM-yyyy " and then trims to "dd-MM-yyyy".
     */
    private static final Pattern HOURS_PATTERN = Pattern.compile("[HhKk]+.*");

    public static int calculateMaxStringWidth(final FastDateFormat format,
                                              final FontMetrics metrics) {
        // Formats of this type are measured by formatting one fixed sample time instead of by
        // analysing the pattern.
        if ((Object) format instanceof RelativeT0DateFormat) {
            return metrics.stringWidth(format.format(DateUtils.getTime(2190, 11, 28, 20, 59)));
        }

        final String pattern = format.toPattern();

        final int maxTextWidthWeekDay = getMaxTextWidthWeekDay(metrics, format, pattern);
        final int maxTextWidthForMonth = getMaxTextWidthForMonth(metrics, format, pattern);

        final Matcher matcherE = PATTERN_E.matcher(pattern);
        // Strips weekday fields first, then month text fields, but leaves separators and numeric
        // fields so their width is still measured.
        final String withOldDays = matcherE.replaceAll("");

        final Matcher matcherM = PATTERN_M.matcher(withOldDays);
        final String withoutMonths = matcherM.replaceAll("");
        final FastDateFormat withoutMonthsFormat = FastDateFormat.getInstance(withoutMonths,
                format.getTimeZone(), format.getLocale(), null);

        // Digits and separators are measured once, at epoch zero; the month and weekday text
        // widths are added as separately measured maxima. For "EEE dd MMM yyyy", the result is
        // width(" dd  yyyy" at 0) + widest "EE" + widest "MMM".
        final int withEmptyMonthAndDays = metrics.stringWidth(withoutMonthsFormat.format(0L));

        return withEmptyMonthAndDays + maxTextWidthWeekDay + maxTextWidthForMonth;
    }

    private static int getMaxTextWidthForMonth(final FontMetrics metrics,
                                               final FastDateFormat format, final String pattern) {
        // Counts every M in the whole pattern rather than one run; four or more measure full month
        // names, exactly three measure short names, and fewer add nothing because numeric months
        // stay in the stripped pattern.
        final int countM = TextUtils.countChar(pattern, 'M');
        int maxTextWithMonth = 0;
        if (countM > 3) {
            final FastDateFormat monthsLongFormat = FastDateFormat.getInstance("MMMM",
                    format.getTimeZone(), format.getLocale(), null);
            maxTextWithMonth = getMaxTextWidthMonthForFormat(metrics, monthsLongFormat);
        } else if (countM > 2) {
            final FastDateFormat monthsShortFormat = FastDateFormat.getInstance("MMM",
                    format.getTimeZone(), format.getLocale(), null);
            maxTextWithMonth = getMaxTextWidthMonthForFormat(metrics, monthsShortFormat);
        }

        return maxTextWithMonth;
    }

    private static int getMaxTextWidthWeekDay(final FontMetrics metrics, final FastDateFormat format,
                                              final String pattern) {
        // Four or more E measure "EEEE", two or three measure "EE", one measures "E", and zero
        // adds nothing.
        final int countE = TextUtils.countChar(pattern, 'E');
        int maxTextWithWeekDay = 0;
        if (countE > 3) {
            final FastDateFormat monthsLongFormat = FastDateFormat.getInstance("EEEE",
                    format.getTimeZone(), format.getLocale(), null);
            maxTextWithWeekDay = getMaxTextWidthWeekDayForFormat(metrics, monthsLongFormat);
        } else if (countE > 1) {
            final FastDateFormat monthsShortFormat = FastDateFormat.getInstance("EE",
                    format.getTimeZone(), format.getLocale(), null);
            maxTextWithWeekDay = getMaxTextWidthWeekDayForFormat(metrics, monthsShortFormat);
        } else if (countE == 1) {
            final FastDateFormat monthsShortFormat = FastDateFormat.getInstance("E",
                    format.getTimeZone(), format.getLocale(), null);
            maxTextWithWeekDay = getMaxTextWidthWeekDayForFormat(metrics, monthsShortFormat);
        }
        return maxTextWithWeekDay;
    }

    private static int getMaxTextWidthWeekDayForFormat(final FontMetrics metrics,
                                                       final FastDateFormat monthsLongFormat) {

        int maxTextWithWeekDay = 0;
        // Seven consecutive day steps cover each weekday once; the widest formatted name is kept.
        for (int i = 0; i < 7; i++) {
            final long time = millis15Jan + i * dayStepMillis;
            final int stringWidth = metrics.stringWidth(monthsLongFormat.format(time));
            if (stringWidth >= maxTextWithWeekDay) {
                maxTextWithWeekDay = stringWidth;
            }
        }
        return maxTextWithWeekDay;
    }

    private static int getMaxTextWidthMonthForFormat(final FontMetrics metrics,
                                                     final FastDateFormat monthsLongFormat) {

        int maxTextWithMonth = 0;
        for (int i = 0; i < 12; i++) {
            // Thirty-day steps starting 15 day steps in keep each sample mid-month, so with
            // day-long steps the twelve samples fall in twelve different months.
            final long time = millis15Jan + i * 30 * dayStepMillis;
            final int stringWidth = metrics.stringWidth(monthsLongFormat.format(time));
            if (stringWidth >= maxTextWithMonth) {
                maxTextWithMonth = stringWidth;
            }
        }
        return maxTextWithMonth;
    }

    public static String removeSecondsFromFormatString(final String format) {
        return SECONDS_PATTERN.matcher(format).replaceAll("").trim();
    }

    public static String removeMinutesFromFormatString(final String format) {
        return MINUTES_PATTERN.matcher(format).replaceAll("'H'").trim();
    }

    public static String removeHoursFromFormatString(final String format) {
        return HOURS_PATTERN.matcher(format).replaceAll("").trim();
    }

    public static String insertLineBreakBetweenDateAndTime(final String text) {
        // Every space is replaced, not only the one between date and time, so "dd MMM yyyy HH:mm"
        // breaks into four lines.
        return text.replace(' ', '\n');
    }

    public static String removeLineBreakBetweenDateAndTime(final String text) {
        return text.replace('\n', ' ');
    }

    /**
     * Changes the passed format in place and returns it. An empty pattern comes back unchanged,
     * and a pattern reduced to nothing returns null: "ss" gives null, while "HH:mm:ss" becomes
     * "HH:mm".
     */
    public static DateFormat removeSeconds(final DateFormat format) {

        if (format instanceof FastDateFormat) {
            final String oldPattern = ((FastDateFormat) format).toPattern();
            if (oldPattern.isEmpty()) return format;

            final String newPattern = removeSecondsFromFormatString(oldPattern);

            if ((newPattern != null) && newPattern.isEmpty()) return null;

            ((FastDateFormat) format).applyPattern(newPattern);
        }

        if (format instanceof SimpleDateFormat) {
            final String oldPattern = ((SimpleDateFormat) format).toPattern();
            if (oldPattern.isEmpty()) return format;

            final String newPattern = removeSecondsFromFormatString(oldPattern);

            if ((newPattern != null) && newPattern.isEmpty()) return null;

            ((SimpleDateFormat) format).applyPattern(newPattern);
        }

        return format;
    }

    /**
     * Works like removeSeconds with the minutes pattern: "HH:mm" becomes "HH'H'", while "mm:ss"
     * leaves nothing and returns null.
     */
    public static DateFormat removeMinutes(final DateFormat format) {

        if (format instanceof FastDateFormat) {
            final String oldPattern = ((FastDateFormat) format).toPattern();
            if (oldPattern.isEmpty()) return format;

            final String newPattern = removeMinutesFromFormatString(oldPattern);

            if ((newPattern != null) && newPattern.isEmpty()) return null;

            ((FastDateFormat) format).applyPattern(newPattern);
        }

        if (format instanceof SimpleDateFormat) {
            final String oldPattern = ((SimpleDateFormat) format).toPattern();
            if (oldPattern.isEmpty()) return format;

            final String newPattern = removeMinutesFromFormatString(oldPattern);

            if ((newPattern != null) && newPattern.isEmpty()) return null;

            ((SimpleDateFormat) format).applyPattern(newPattern);
        }

        return format;
    }

    /**
     * Works like removeSeconds with the hours pattern: "HH:mm" leaves nothing and returns null,
     * while "dd-MM-yyyy HH:mm" keeps only the date part.
     */
    public static DateFormat removeHours(final DateFormat format) {

        if (format instanceof FastDateFormat) {
            final String oldPattern = ((FastDateFormat) format).toPattern();
            if (oldPattern.isEmpty()) return format;

            final String newPattern = removeHoursFromFormatString(oldPattern);

            if ((newPattern != null) && newPattern.isEmpty()) return null;

            ((FastDateFormat) format).applyPattern(newPattern);
        }

        if (format instanceof SimpleDateFormat) {
            final String oldPattern = ((SimpleDateFormat) format).toPattern();
            if (oldPattern.isEmpty()) return format;

            final String newPattern = removeHoursFromFormatString(oldPattern);

            if ((newPattern != null) && newPattern.isEmpty()) return null;

            ((SimpleDateFormat) format).applyPattern(newPattern);
        }

        return format;
    }
}
