/*
 * Holds int identifiers for interval statistics of time series infos. The class cannot be
 * instantiated; each identifier comes from one shared Index counter.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.util.Index;

public final class TimeSeriesInfoIntervalStatistics {
    private TimeSeriesInfoIntervalStatistics() {}

    /**
     * Each constant calls INDEX.next() during static initialization in declaration order, so
     * inserting or reordering a constant changes the values of every constant after it.
     */
    private static final Index INDEX = new Index(1);

    public static final int NUMBER_OF_VALUES                = INDEX.next();
    public static final int PERCENTAGE_AVAILABLE            = INDEX.next();
    public static final int PERCENTAGE_RELIABLE             = INDEX.next();
    public static final int PERCENTAGE_UNRELIABLE           = INDEX.next();
    public static final int PERCENTAGE_DOUBTFUL             = INDEX.next();
    public static final int MINIMUM                         = INDEX.next();
    public static final int MAXIMUM                         = INDEX.next();
    public static final int MEAN                            = INDEX.next();
    public static final int ABOVE_THRESHOLD                 = INDEX.next();
    public static final int BELOW_THRESHOLD                 = INDEX.next();
    public static final int PERCENTAGE_SOFT_MIN             = INDEX.next();
    public static final int PERCENTAGE_HARD_MIN             = INDEX.next();
    public static final int PERCENTAGE_SOFT_MAX             = INDEX.next();
    public static final int PERCENTAGE_HARD_MAX             = INDEX.next();
    public static final int PERCENTAGE_SAME_READING         = INDEX.next();
    public static final int PERCENTAGE_RATE_OF_CHANGE       = INDEX.next();
    public static final int NUMBER_OF_PERIODS_SAME_READING  = INDEX.next();
    public static final int PERCENTAGE_OSCILLATION          = INDEX.next();
}
