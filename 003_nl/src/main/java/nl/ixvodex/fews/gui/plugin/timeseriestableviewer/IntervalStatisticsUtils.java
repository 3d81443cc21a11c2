/*
 * Sorts the interval statistic of a TimeSeriesInfo into percentage-valued or float-valued, and
 * picks a background colour for a percentage cell. getPercentageColor parses the cell text as an
 * integer and checks isInvertedColors. For inverted statistics it uses 100 minus the value, so a
 * low percentage gets the colour a high one would. The result is then mapped onto five bands, from
 * COLOR_0_50 up to COLOR_95_100. The value 999 is caught first and always gives black.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.Color;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoIntervalStatistics;

public final class IntervalStatisticsUtils {
    private IntervalStatisticsUtils() {
        // utility class
    }

    /**
     * The single-int Color constructor uses only the low 24 bits, so the leading FF byte is
     * dropped and all these colours are opaque.
     */
    public static final Color COLOR_0_50 = new Color(0xFFF79F81);
    public static final Color COLOR_50_80 = new Color(0xFFF5DA81);
    public static final Color COLOR_80_90 = new Color(0xFFF2F5A9);
    public static final Color COLOR_90_95 = new Color(0xFFD0F5A9);
    /**
     * A separate instance with the RGB of Color.GREEN.
     */
    public static final Color COLOR_95_100 = new Color(Color.GREEN.getRGB());

    /**
     * True only for the statistics compared below. getPercentageColor then colours 100 minus the
     * value, so 3 percent doubtful is coloured as 97, the top band.
     */
    public static boolean isInvertedColors(long statistic) {
        if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL) {
            return true;
        } else if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE) {
            return true;
        } else if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN) {
            return true;
        } else if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN) {
            return true;
        } else if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX) {
            return true;
        } else if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX) {
            return true;
        } else if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING) {
            return true;
        } else if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_OSCILLATION) {
            return true;
        } else return statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE;
    }

    /**
     * The inverted statistics plus AVAILABLE, RELIABLE, ABOVE_THRESHOLD and BELOW_THRESHOLD. The
     * last four are not inverted, so a high value lands in the high bands. info must be non-null
     * because it is dereferenced at once.
     */
    public static boolean isPercentageStatistic(TimeSeriesInfo info) {
        final long intervalsStatistics = info.getIntervalsStatistics();
        if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_OSCILLATION)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD)
            return true;

        return false;
    }

    /**
     * Only MINIMUM, MEAN and MAXIMUM count as float statistics.
     */
    public static boolean isFloatStatistic(TimeSeriesInfo info) {
        final long intervalsStatistics = info.getIntervalsStatistics();
        if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.MINIMUM)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.MEAN)
            return true;
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.MAXIMUM)
            return true;

        return false;
    }

    /**
     * value must be a String holding integer text. Any other type fails the cast with
     * ClassCastException, and non-integer text throws NumberFormatException. The assert runs only
     * when assertions are enabled.
     */
    public static Color getPercentageColor(Object value, TimeSeriesInfo info) {
        assert value != null;
        final boolean invertedColors = isInvertedColors(info.getIntervalsStatistics());
        int percentage = Integer.valueOf((String) value);
        // Checked before inversion, so 999 stays black for inverted statistics too. Otherwise 100
        // - 999 = -899 would fall into the lowest band.
        if (percentage == 999)
            return Color.BLACK;
        if (invertedColors)
            percentage = 100 - percentage;

        // Upper bounds are inclusive: 50 gives COLOR_0_50, 51 to 80 COLOR_50_80, and 96 or more
        // COLOR_95_100. Out-of-range values fall into the outer bands. For example, inverted 12
        // becomes 88, which gives COLOR_80_90.
        if (percentage <= 50)
            return COLOR_0_50;
        else if (percentage <= 80)
            return COLOR_50_80;
        else if (percentage <= 90)
            return COLOR_80_90;
        else if (percentage <= 95)
            return COLOR_90_95;
        return COLOR_95_100;
    }
}
