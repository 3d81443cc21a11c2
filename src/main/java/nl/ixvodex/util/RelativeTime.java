package nl.ixvodex.util;

/**
 * A time relative to another: multiplier / divider time units, e.g. the shift of a calendar time
 * step.
 */
public final class RelativeTime {
    private final TimeUnit timeUnit;
    private final int multiplier;
    private final int divider;

    public RelativeTime(TimeUnit timeUnit, int multiplier, int divider) {
        if (timeUnit == null) throw new IllegalArgumentException("timeUnit == null");
        if (divider <= 0) throw new IllegalArgumentException("divider <= 0: " + divider);
        this.timeUnit = timeUnit;
        this.multiplier = multiplier;
        this.divider = divider;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public int getDivider() {
        return divider;
    }

    /**
     * The count and unit char, e.g. "3H", with "/divider" for a part of a unit.
     */
    public String getId() {
        return multiplier + Character.toString(timeUnit.getCharId()) + (divider == 1 ? "" : "/" + divider);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RelativeTime)) return false;
        RelativeTime other = (RelativeTime) o;
        return timeUnit.equals(other.timeUnit) && multiplier == other.multiplier && divider == other.divider;
    }

    @Override
    public int hashCode() {
        return (timeUnit.hashCode() * 31 + multiplier) * 31 + divider;
    }

    @Override
    public String toString() {
        return getId();
    }
}
