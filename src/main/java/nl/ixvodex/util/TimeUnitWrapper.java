package nl.ixvodex.util;

/**
 * A time unit as an item of a combo box: shows the given name, and hands the unit back.
 */
public final class TimeUnitWrapper {
    private final String name;
    private final TimeUnit timeUnit;

    public TimeUnitWrapper(String name, TimeUnit timeUnit) {
        this.name = name;
        this.timeUnit = timeUnit;
    }

    /** Shows the unit's locale name. */
    public TimeUnitWrapper(TimeUnit timeUnit) {
        this(timeUnit.getLocaleName(), timeUnit);
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public String toString() {
        return name;
    }
}
