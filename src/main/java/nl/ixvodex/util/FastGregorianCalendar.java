package nl.ixvodex.util;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A Gregorian calendar that callers keep in a field and ask for again with getInstance, which
 * hands the same calendar back while the time zone and locale stay the same.
 */
public class FastGregorianCalendar extends GregorianCalendar {
    public static final Clasz<FastGregorianCalendar> clasz = Clasz.get(FastGregorianCalendar.class);
    private final Locale locale;

    public FastGregorianCalendar(TimeZone timeZone, Locale locale) {
        super(timeZone, locale);
        this.locale = locale;
    }

    /**
     * previous, cleared, when it has this time zone and locale; otherwise a new calendar.
     */
    public static FastGregorianCalendar getInstance(TimeZone timeZone, Locale locale, FastGregorianCalendar previous) {
        if (previous != null && previous.locale.equals(locale) && previous.getTimeZone().equals(timeZone)) {
            previous.clear();
            return previous;
        }
        return new FastGregorianCalendar(timeZone, locale);
    }

    // FloatDate: a copy with the same time zone, locale and time that the caller may change
    public FastGregorianCalendar duplicate() {
        return (FastGregorianCalendar) clone();
    }
}
