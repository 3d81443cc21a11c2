/*
 * Defines three forecast priorities, each with a display name and an integer id running from -1
 * for LOW to 1 for HIGH. It resolves a name to its constant without regard to case, through a set
 * keyed by the case-insensitive hash of each name.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum ForecastPriority {
    LOW("Low", -1),
    NORMAL("Normal", 0),
    HIGH("High", 1),
    ;

    private static final UnmodifiableSet<ForecastPriority> SET =
            new UnmodifiableSet<ForecastPriority>(values(), item -> TextUtils.hashIgnoreCase(item.name));

    private final String name;
    private final int intId;

    ForecastPriority(final String name, int intId) {
        this.name = name;
        this.intId = intId;
    }

    /**
     * Looks up the hash bucket, then compares names ignoring case, so "high" and "HIGH" both give
     * HIGH. An unknown name throws IllegalArgumentException instead of returning null.
     */
    static ForecastPriority getForecastPriority(String forecastPriority) {
        Arguments.require.notNull(forecastPriority);
        final ForecastPriority priority = SET.get(TextUtils.hashIgnoreCase(forecastPriority), forecastPriority,
                ForecastPriority::nameEqualsIgnoreCase);
        if (priority != null) return priority;
        throw new IllegalArgumentException("Not a valid name for a forecast priority.");
    }

    @Override
    public String toString() {
        // HIGH, for example, prints as "High:1".
        return String.format("%s:%d", name, intId);
    }

    public String getName() {
        return name;
    }

    private boolean nameEqualsIgnoreCase(String anotherName) {
        return name.equalsIgnoreCase(anotherName);
    }

    public int getIntId() {
        return intId;
    }

}
