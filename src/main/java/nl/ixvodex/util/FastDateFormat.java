package nl.ixvodex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date format for one pattern, time zone and locale that formats and parses milliseconds
 * directly. Like SimpleDateFormat it is not thread safe.
 */
public class FastDateFormat extends SimpleDateFormat {
    private final String pattern;
    private final Locale locale;

    private FastDateFormat(String pattern, TimeZone timeZone, Locale locale) {
        super(pattern, locale);
        this.pattern = pattern;
        this.locale = locale;
        setTimeZone(timeZone);
        setLenient(false);
    }

    /**
     * An estimate of the memory a format takes, for memory-bounded caches.
     */
    public long getMemorySize() {
        return 1000L;
    }

    /**
     * Returns previous when it already has this pattern, time zone and locale, so callers can keep
     * one instance in a field and ask again cheaply; otherwise a new format.
     */
    public static FastDateFormat getInstance(String pattern, TimeZone timeZone, Locale locale, FastDateFormat previous) {
        if (previous != null && previous.pattern.equals(pattern) && previous.locale.equals(locale) && previous.getTimeZone().equals(timeZone))
            return previous;
        return new FastDateFormat(pattern, timeZone, locale);
    }

    /**
     * A format for a date and a time given apart, parsed with parseToMillis(date, time); previous
     * is returned when it already is that format.
     */
    public static FastDateFormat getInstance(String datePattern, String timePattern, TimeZone timeZone, Locale locale, FastDateFormat previous) {
        return getInstance(datePattern + ' ' + timePattern, timeZone, locale, previous);
    }

    /**
     * A new format with the pattern and time zone of the given one (a SimpleDateFormat, as the
     * explorer's date format), so a thread can format with its own instance.
     */
    public static FastDateFormat get(java.text.DateFormat format) {
        return new FastDateFormat(((SimpleDateFormat) format).toPattern(), format.getTimeZone(), Locale.getDefault());
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * A new format with the same pattern, time zone and locale, for a thread or a function that
     * formats with its own instance.
     */
    public FastDateFormat duplicate() {
        return new FastDateFormat(pattern, getTimeZone(), locale);
    }

    public String format(long time) {
        return format(new Date(time));
    }

    public long parseToMillis(String text) throws ParseException {
        return parse(text).getTime();
    }

    /**
     * Parses a date and a time given apart, for a format made from a date and a time pattern.
     */
    public long parseToMillis(String date, String time) throws ParseException {
        return parseToMillis(date + ' ' + time);
    }

    private SimpleDateFormat ignoreCaseLiteralsFormat = null;

    /**
     * With true, the literal parts of the pattern (quoted text and other non-letters) match the
     * parsed text regardless of case. Text fields such as month names already do.
     */
    public void setIgnoreCaseLiterals(boolean ignoreCaseLiterals) {
        if (!ignoreCaseLiterals) {
            ignoreCaseLiteralsFormat = null;
            return;
        }
        StringBuilder lowerCasePattern = new StringBuilder(pattern.length());
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '\'') quoted = !quoted;
            lowerCasePattern.append(quoted ? Character.toLowerCase(ch) : ch);
        }
        ignoreCaseLiteralsFormat = new SimpleDateFormat(lowerCasePattern.toString(), locale);
        ignoreCaseLiteralsFormat.setLenient(false);
    }

    @Override
    public Date parse(String text, java.text.ParsePosition pos) {
        if (ignoreCaseLiteralsFormat == null) return super.parse(text, pos);
        ignoreCaseLiteralsFormat.setTimeZone(getTimeZone());
        return ignoreCaseLiteralsFormat.parse(text.toLowerCase(Locale.ROOT), pos);
    }

    // (used by FastLayout): the class with its shallow memory size, for caches
    public static final Clasz<FastDateFormat> clasz = Clasz.get(FastDateFormat.class);

    // (used by SetTimesPanel): true when the pattern has an hour field k (1-24, midnight shown as 24:00
    // of the day before), outside quoted text
    public boolean isContainsKPart() {
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') quoted = !quoted;
            else if (!quoted && c == 'k') return true;
        }
        return false;
    }

    // (used by ThresholdExport to size its buffer): true when a formatted date can differ in length, that is
    // when the pattern has a text field (names of days, months, eras, am/pm, time zones) or an unpadded number
    // field (a letter standing once, outside quoted text)
    public boolean isDynamicLengthPattern() {
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') quoted = !quoted;
            else if (quoted || !Character.isLetter(c)) continue;
            else if ("EGazZXuF".indexOf(c) != -1) return true;
            else if (c == 'M' && pattern.startsWith("MMM", i)) return true;
            else if ((i == 0 || pattern.charAt(i - 1) != c) && (i + 1 == pattern.length() || pattern.charAt(i + 1) != c) && c != 'y') return true;
        }
        return false;
    }

    // (used by ThresholdExport): the length of every formatted date of a fixed-length pattern
    public int getFixedLength() {
        return format(0L).length();
    }
}
