/*
 * Defines the fixed set of time units, from millisecond to year plus NONE, each with a name, a
 * localized display name, a char id, an int id, the shortest and longest length in millis, and the
 * Calendar field used to step by it. The static block indexes every predefined unit by name, by
 * char id and by int id so callers can look units up by any of them. Helpers pick the largest
 * fixed-length unit that divides a span and split a span into counts per unit, ordering units by
 * int id.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class TimeUnit implements Comparable<TimeUnit> {
    /**
     * Must stay above the unit constants: static fields initialise in textual order and the
     * constructor reads BUNDLE.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(TimeUnit.class.getName(), Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);
    public static final long SECOND_MILLIS = 1000;
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    public static final long WEEK_MILLIS = 7 * DAY_MILLIS;

    /**
     * Int ids run 0 to 8 with no gaps, because the static block stores each unit at UNITS[intId].
     */
    public static final TimeUnit MILLI = new TimeUnit("milli", 0, 'I', 1, 1, Calendar.MILLISECOND);
    public static final TimeUnit SECOND = new TimeUnit("second", 1, 'S', SECOND_MILLIS, SECOND_MILLIS, Calendar.SECOND);
    public static final TimeUnit MINUTE = new TimeUnit("minute", 2, 'N', MINUTE_MILLIS, MINUTE_MILLIS, Calendar.MINUTE);
    public static final TimeUnit HOUR = new TimeUnit("hour", 3, 'H', HOUR_MILLIS, HOUR_MILLIS, Calendar.HOUR_OF_DAY);
    public static final TimeUnit DAY = new TimeUnit("day", 4, 'D', DAY_MILLIS, DAY_MILLIS, Calendar.DAY_OF_MONTH);
    public static final TimeUnit WEEK = new TimeUnit("week", 5, 'W', WEEK_MILLIS, WEEK_MILLIS, Calendar.WEEK_OF_YEAR);
    /**
     * Month and year have a shortest and longest length that differ, which makes getMillis return
     * Long.MIN_VALUE and getLargestUnit skip them.
     */
    public static final TimeUnit MONTH = new TimeUnit("month", 6, 'M', 28 * DAY_MILLIS - HOUR_MILLIS, 31 * DAY_MILLIS, Calendar.MONTH);
    public static final TimeUnit YEAR = new TimeUnit("year", 7, 'Y', 365 * DAY_MILLIS, 366 * DAY_MILLIS, Calendar.YEAR);
    /**
     * Zero length: getMillis is 0, and getLargestUnit and splitIntoUnits skip it.
     */
    public static final TimeUnit NONE = new TimeUnit("none", 8, 'X', 0, 0, Calendar.ERA);

    private static final Map<String, TimeUnit> MAP;
    private static final Map<String, TimeUnit> CHAR_ID_MAP;
    private static final TimeUnit[] UNITS;

    public static TimeUnit get(String name) {
        return MAP.get(name);
    }

    public static TimeUnit getByCharId(char id) {
        return CHAR_ID_MAP.get(Character.toString(id));
    }

    /**
     * Throws ArrayIndexOutOfBoundsException outside 0 to 8; isValidIntId checks the range.
     */
    public static TimeUnit getByIntId(int id) {
        return UNITS[id];
    }

    public static boolean isValidIntId(int id) {
        return 0 <= id && id < UNITS.length;
    }

    static {
        // Runs after all unit constants exist; get and getByCharId return null for names or chars
        // not found here.
        TimeUnit[] constants = ClassUtils.getPredefinedInstances(TimeUnit.class);
        MAP = new HashMap<String, TimeUnit>(constants.length);
        CHAR_ID_MAP = new HashMap<String, TimeUnit>(constants.length);
        UNITS = new TimeUnit[constants.length];
        for (TimeUnit constant : constants) {
            MAP.put(constant.name, constant);
            CHAR_ID_MAP.put(Character.toString(constant.charId), constant);
            UNITS[constant.intId] = constant;
        }
    }

    private final String name;
    private final String localeName;
    private final char charId;
    private final int intId;
    private final long minimumMillis;
    private final long maximumMillis;
    private final int calendarFieldNumber;

    private TimeUnit(String name, int intId, char charId, long minimumMillis, long maximumMillis,
                     int calendarFieldNumber) {
        this.name = name;
        String localeName;
        try {
            // Looks up keys such as "TimeUnit.hour" and falls back to the plain name when the
            // bundle lacks it.
            localeName = BUNDLE.getString(getClass().getSimpleName() + '.' + name);
        } catch (MissingResourceException e) {
            localeName = name;
        }
        this.localeName = localeName;
        this.charId = charId;
        this.intId = intId;
        this.minimumMillis = minimumMillis;
        this.maximumMillis = maximumMillis;
        this.calendarFieldNumber = calendarFieldNumber;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, as get(String) takes it (lists and combo boxes show it, callers look the unit up
     * by it).
     */
    @Override
    public String toString() {
        return name;
    }

    public String getLocaleName() {
        return localeName;
    }

    /**
     * The display name for more than one, e.g. "hours": the bundle's "TimeUnit.hour.plural" when
     * present, else the display name with an s.
     */
    public String getLocalizedPluralName() {
        try {
            return BUNDLE.getString(getClass().getSimpleName() + '.' + name + ".plural");
        } catch (MissingResourceException e) {
            return localeName + 's';
        }
    }

    public char getCharId() {
        return charId;
    }

    public int getIntId() {
        return intId;
    }

    /**
     * Long.MIN_VALUE for a unit without one fixed length, so callers can tell month and year apart
     * from fixed units.
     */
    public long getMillis() {
        return minimumMillis != maximumMillis ? Long.MIN_VALUE : maximumMillis;
    }

    public long getMinimumMillis() {
        return minimumMillis;
    }

    public long getMaximumMillis() {
        return maximumMillis;
    }

    public int getCalendarFieldNumber() {
        return calendarFieldNumber;
    }

    /**
     * Scans UNITS from the highest int id down and returns the first fixed-length unit that
     * divides timeSpan exactly; MILLI when none does, noLengthUnit for 0.
     */
    public static TimeUnit getLargestUnit(long timeSpan, TimeUnit noLengthUnit) {
        if (timeSpan == 0) return noLengthUnit;
        for (int i = UNITS.length; --i >= 0; ) {
            TimeUnit timeUnit = UNITS[i];
            if (timeUnit == NONE) continue;
            if (timeUnit.minimumMillis != timeUnit.maximumMillis) continue;
            // 90 000 ms is not a whole week, day, hour or minute but is 90 seconds, so SECOND;
            // negative spans work too because a remainder of 0 keeps its sign.
            if (timeSpan % timeUnit.maximumMillis == 0) return timeUnit;
        }
        return MILLI;
    }

    /**
     * Greedy split from the largest unit down into a TreeMap ordered by int id; zero gives an
     * empty map.
     */
    public static Map<TimeUnit, Integer> splitIntoUnits(long timeSpan) {
        Map<TimeUnit, Integer> result = new TreeMap<TimeUnit, Integer>();
        if (timeSpan == 0) return result;
        boolean isNegative = timeSpan < 0;
        if (isNegative) {
            timeSpan *= -1;
        }
        List<TimeUnit> timeUnits = new ArrayList<TimeUnit>(TimeUnit.MAP.values());
        Collections.sort(timeUnits, Collections.reverseOrder());
        for (TimeUnit timeUnit : timeUnits) {
            long periodMillis = timeUnit.maximumMillis;
            // A year counts as 365 days here rather than its longest length of 366.
            if (timeUnit.calendarFieldNumber == Calendar.YEAR) {
                periodMillis = TimeUnit.DAY.maximumMillis * 365;
            }

            if (periodMillis > 0) {
                // A month counts as its longest length of 31 days: 32 days gives MONTH 1, leaving
                // one day, which gives DAY 1.
                int numberOfUnits = (int) Math.floor(timeSpan / periodMillis);
                if (numberOfUnits > 0) {
                    result.put(timeUnit, numberOfUnits);
                    timeSpan %= periodMillis;
                }
            }
        }
        // Counts are split from the absolute value and then all negated, so -32 days gives MONTH
        // -1 and DAY -1.
        if (isNegative) {
            for (Object o : result.keySet()) {
                TimeUnit timeUnit = (TimeUnit) o;
                result.put(timeUnit, result.get(timeUnit) * -1);
            }
        }
        return result;
    }

    /**
     * A zero on one side yields WEEK for that side, so the result is the larger unit dividing both
     * ends. Start 1 day (DAY) and end 25 hours (HOUR) give HOUR.
     */
    public static TimeUnit getLargestUnit(long startTime, long endTime, TimeUnit defaultUnit) {
        if (startTime == 0 && endTime == 0) return defaultUnit;
        TimeUnit startUnit = getLargestUnit(startTime, WEEK);
        TimeUnit endUnit = getLargestUnit(endTime, WEEK);
        return startUnit.maximumMillis < endUnit.maximumMillis ? startUnit : endUnit;
    }

    /**
     * Orders by int id, millisecond lowest; splitIntoUnits relies on this for its largest-first
     * pass and its map order.
     */
    public int compareTo(TimeUnit object) {
        int other = object.intId;
        if (intId > other) return 1;
        if (intId < other) return -1;
        return 0;
    }
}
