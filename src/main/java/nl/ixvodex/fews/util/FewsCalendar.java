/*
 * Keeps one fixed shift per instance, chosen in the constructor, and applies it both ways.
 * setTimeInMillis adds it before storing and getTimeInMillis subtracts it, so a time that is set
 * and then read back is unchanged while the superclass holds the shifted time.
 */
package nl.ixvodex.fews.util;

import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

/**
 * A calendar class that shifts time by the user setting <em>FEWS_GUI_TIME_SHIFT_MILLIS</em>, or otherwise by the
 * environment variable <em>FEWS_GUI_TIME_SHIFT_MINUTES</em>.
 */
public class FewsCalendar extends FastGregorianCalendar {

    private final static long TIME_SHIFT_MILLIS;

    static {
        String timeDelayMillisString = SystemUtils.getenv("FEWS_GUI_TIME_SHIFT_MINUTES");
        long timeDelayMinutes = timeDelayMillisString == null ? 0 : TextUtils.parseLong(timeDelayMillisString, Long.MIN_VALUE);
        // An unparsable value is signalled by Long.MIN_VALUE and gives no shift; for example, "90"
        // minutes gives 5,400,000 ms.
        TIME_SHIFT_MILLIS = timeDelayMinutes == Long.MIN_VALUE ? 0 : timeDelayMinutes * 60000L;
    }

    private final long fewsGuiTimeShiftMillis;

    public FewsCalendar(TimeZone tz) {
        this(tz, Locale.getDefault());
    }

    public FewsCalendar(TimeZone tz, Locale locale) {
        super(tz, locale);
        long timeShift = 0;
        String fewsGuiTimeShiftMillisString = UserSettings.isInitialized() ? UserSettings.getString("WaterCoach", "FEWS_GUI_TIME_SHIFT_MILLIS", null) : null;

        // A user setting, when present, wins even if it is unparsable; it then gives no shift
        // rather than the environment value.
        if (fewsGuiTimeShiftMillisString == null) {
            timeShift = TIME_SHIFT_MILLIS;
        } else {
            timeShift = TextUtils.parseLong(fewsGuiTimeShiftMillisString, Long.MIN_VALUE);
        }

        this.fewsGuiTimeShiftMillis = timeShift != Long.MIN_VALUE ? timeShift : 0;
    }

    public long getTimeDelayMillis() {
        return fewsGuiTimeShiftMillis;
    }

    @Override
    public void setTimeInMillis(long time) {
        super.setTimeInMillis(time + fewsGuiTimeShiftMillis);
    }

    @Override
    public long getTimeInMillis() {
        return super.getTimeInMillis() - fewsGuiTimeShiftMillis;
    }
}
