/*
 * Answers every offset and daylight-saving query from a private copy of the wrapped zone. The id
 * is set on the wrapper itself, and the display names come from the two stored strings. The
 * constructors without an id reuse the wrapped zone's id, and the two-argument one uses the same
 * name for standard and daylight time.
 */
package nl.ixvodex.util;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A time zone with the rules of another zone but its own id and display names, e.g. Europe/London
 * shown as "GMT/BST" with the names "GMT" and "BST".
 */
public class TimeZoneWrapper extends TimeZone {
    private final TimeZone timeZone;
    private final String standardName;
    private final String daylightName;

    public TimeZoneWrapper(TimeZone timeZone, String standardName) {
        this(timeZone, timeZone.getID(), standardName, standardName);
    }

    public TimeZoneWrapper(TimeZone timeZone, String standardName, String daylightName) {
        this(timeZone, timeZone.getID(), standardName, daylightName);
    }

    public TimeZoneWrapper(TimeZone timeZone, String id, String standardName, String daylightName) {
        // The clone keeps later changes to the caller's zone from reaching this wrapper, and
        // setRawOffset below changes only this copy.
        this.timeZone = (TimeZone) timeZone.clone();
        this.standardName = standardName;
        this.daylightName = daylightName;
        // setID stores the id in the TimeZone base class, so getID returns the given id rather
        // than the wrapped zone's id.
        setID(id);
    }

    @Override
    public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
        return timeZone.getOffset(era, year, month, day, dayOfWeek, milliseconds);
    }

    @Override
    public int getOffset(long date) {
        return timeZone.getOffset(date);
    }

    @Override
    public void setRawOffset(int offsetMillis) {
        timeZone.setRawOffset(offsetMillis);
    }

    @Override
    public int getRawOffset() {
        return timeZone.getRawOffset();
    }

    @Override
    public boolean useDaylightTime() {
        return timeZone.useDaylightTime();
    }

    @Override
    public boolean inDaylightTime(Date date) {
        return timeZone.inDaylightTime(date);
    }

    @Override
    public int getDSTSavings() {
        return timeZone.getDSTSavings();
    }

    @Override
    public String getDisplayName(boolean daylight, int style, Locale locale) {
        // style and locale are ignored: every style and every locale gets the same stored name.
        return daylight ? daylightName : standardName;
    }

    @Override
    public boolean hasSameRules(TimeZone other) {
        // Unwrapping the other zone makes the comparison run between the two inner zones, so ids
        // and display names play no part.
        if (other instanceof TimeZoneWrapper) other = ((TimeZoneWrapper) other).timeZone;
        return timeZone.hasSameRules(other);
    }
}
