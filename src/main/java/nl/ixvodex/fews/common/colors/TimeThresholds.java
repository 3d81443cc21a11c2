/*
 * Maps a time period to the color of the ascending threshold interval it falls in. The constructor
 * checks the lengths and their order, then copies both arrays so later changes made by the caller
 * have no effect. A period at or beyond the largest threshold gets the last color.
 */
package nl.ixvodex.fews.common.colors;

import java.awt.Color;

import nl.ixvodex.util.Arguments;

public final class TimeThresholds {
    private final int size;
    private final long[] periodLength;
    private final Color[] colors;
    private final long minPeriodLength;
    private final long maxPeriodLength;

    public TimeThresholds(final long[] periodLengths, final Color[] colors) {
        Arguments.require.notNull(periodLengths).ascending(periodLengths)
                .notNullAndLengthOf(periodLengths.length, colors);

        periodLength = periodLengths.clone();
        this.colors = colors.clone();
        size = periodLengths.length;
        minPeriodLength = periodLength[0];
        maxPeriodLength = periodLength[periodLength.length - 1];
    }

    public Color getLastColor() {
        return colors[size - 1];
    }

    // Color of the threshold interval the period falls in; below the first threshold only when that threshold is zero.
    public Color getColor(final long period) {
        final Color lastColor = colors[size - 1];

        if (period < minPeriodLength) {
            return minPeriodLength == 0 ? colors[0] : null;
        }
        if (period >= maxPeriodLength) {
            return lastColor;
        }
        // With thresholds {0, 60, 300}, a period of 100 first fails period < 60 at i=1, then stops
        // at i=2 and returns colors[1].
        for (int i = 1; i < periodLength.length; i++) {
            if (period < periodLength[i])
                return colors[i - 1];
        }
        return lastColor;
    }
}
