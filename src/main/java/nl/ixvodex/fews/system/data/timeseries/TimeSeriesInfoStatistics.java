/*
 * Defines one bit-flag constant for each statistic that can be requested about time series, plus
 * preset masks that combine them. Callers build a long mask with bitwise OR and test for a
 * statistic with AND. All flags come from one shared allocator, called in the order the fields
 * appear, so that order fixes every value.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.util.Bits;

public final class TimeSeriesInfoStatistics {
    // each statistic is a distinct bit flag, allocated in declaration order
    private static final Bits BITS = new Bits();
    /**
     * Because values follow declaration order, inserting a new flag anywhere but at the end shifts
     * the value of every later constant; sixty flags are declared, fewer than the 64 bits of a
     * long.
     */
    public static final long LOCATION = BITS.nextLong();
    public static final long TIME_SERIES_SET = BITS.nextLong();
    public static final long TIME_SERIES_GROUP = BITS.nextLong();
    public static final long SYSTEM_ACTIVITY = BITS.nextLong();
    public static final long SAMPLE = BITS.nextLong();
    public static final long COMMENT = BITS.nextLong();
    public static final long BLOB_COUNT = BITS.nextLong();
    public static final long SYNCH_LEVEL = BITS.nextLong();
    public static final long DISK_SPACE = BITS.nextLong();
    public static final long START_TIME = BITS.nextLong();
    public static final long END_TIME = BITS.nextLong();
    public static final long TIME_OF_VALIDITY = BITS.nextLong();
    public static final long EXPIRY_TIME = BITS.nextLong();
    public static final long MODIFIED_TIME = BITS.nextLong();
    public static final long FIRST_VALUE = BITS.nextLong();
    public static final long LAST_VALUE = BITS.nextLong();
    public static final long LAST_EXTERNAL_FORECAST_TIME = BITS.nextLong();
    public static final long MIN_VALUE = BITS.nextLong();
    public static final long MAX_VALUE = BITS.nextLong();
    public static final long MAX_WARNING_LEVEL = BITS.nextLong();
    public static final long TIME_COUNT = BITS.nextLong();
    public static final long VALUE_BITS = BITS.nextLong();
    public static final long VALUE_COUNT = BITS.nextLong();
    public static final long VALUE_RESOLUTION = BITS.nextLong();
    /**
     * These four flags are not public, so code outside this package can ask for them only through
     * the FAST, SIMPLE or DEFAULT presets.
     */
    private static final long SOME_SERIES_COMPLETELY_MISSING = BITS.nextLong();
    static final long SOMEWHERE_AVAILABLE = BITS.nextLong();
    private static final long CONTAINS_NON_MISSING = BITS.nextLong();
    static final long CONTAINS_MISSING = BITS.nextLong();
    public static final long CONTAINS_CORRECTED = BITS.nextLong();
    public static final long CONTAINS_COMPLETED = BITS.nextLong();
    public static final long CONTAINS_NON_MISSING_UNRELIABLE = BITS.nextLong();
    public static final long CONTAINS_DOUBTFUL = BITS.nextLong();
    public static final long MEAN = BITS.nextLong();
    public static final long MEDIAN = BITS.nextLong();
    public static final long MISSING_PERCENTAGE = BITS.nextLong();
    public static final long PERCENTILE_5 = BITS.nextLong();
    public static final long PERCENTILE_95 = BITS.nextLong();
    public static final long STANDARD_DEVIATION = BITS.nextLong();
    public static final long SUM = BITS.nextLong();

    /**
     * Period flags for the missing, reliable, doubtful and unreliable non-missing classes are
     * split into original, corrected and completed variants, followed by one flag per check kind.
     */
    public static final long MISSING_PERIODS = BITS.nextLong();
    public static final long ORIGINAL_RELIABLE_PERIODS = BITS.nextLong();
    public static final long CORRECTED_RELIABLE_PERIODS = BITS.nextLong();
    public static final long COMPLETED_RELIABLE_PERIODS = BITS.nextLong();

    public static final long ORIGINAL_DOUBTFUL_PERIODS = BITS.nextLong();
    public static final long CORRECTED_DOUBTFUL_PERIODS = BITS.nextLong();
    public static final long COMPLETED_DOUBTFUL_PERIODS = BITS.nextLong();

    public static final long ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS = BITS.nextLong();
    public static final long CORRECTED_UNRELIABLE_NON_MISSING_PERIODS = BITS.nextLong();
    public static final long COMPLETED_UNRELIABLE_NON_MISSING_PERIODS = BITS.nextLong();

    public static final long SOFT_MIN_PERIODS = BITS.nextLong();
    public static final long SOFT_MAX_PERIODS = BITS.nextLong();
    public static final long HARD_MIN_PERIODS = BITS.nextLong();
    public static final long HARD_MAX_PERIODS = BITS.nextLong();
    public static final long SAME_READING_PERIODS = BITS.nextLong();
    public static final long RATE_OF_CHANGE_PERIODS = BITS.nextLong();
    public static final long TEMPORARY_SHIFT_PERIODS = BITS.nextLong();
    public static final long SERIES_COMPARISON_PERIODS = BITS.nextLong();
    public static final long FLAG_COMPARISON_PERIODS = BITS.nextLong();
    public static final long SPATIAL_HOMOGENEITY_PERIODS = BITS.nextLong();
    public static final long OSCILLATION_PERIODS = BITS.nextLong();

    /**
     * In two's complement, -1 has all 64 bits set, so ALL matches every declared flag, including
     * any appended later.
     */
    public static final long ALL = -1;
    public static final long FAST = SOME_SERIES_COMPLETELY_MISSING | CONTAINS_NON_MISSING | SOMEWHERE_AVAILABLE ;
    /**
     * The presets nest: SIMPLE contains all of FAST and DEFAULT contains all of SIMPLE, so a test
     * for a FAST flag succeeds on any of the three.
     */
    public static final long SIMPLE = FAST | FIRST_VALUE | LAST_VALUE | MIN_VALUE | MAX_VALUE | MAX_WARNING_LEVEL | LAST_EXTERNAL_FORECAST_TIME | CONTAINS_MISSING;
    public static final long DEFAULT = SIMPLE | CONTAINS_CORRECTED | CONTAINS_COMPLETED | CONTAINS_NON_MISSING_UNRELIABLE | CONTAINS_DOUBTFUL;
    /**
     * GENERAL holds only the six aggregate statistics and no FAST flag, so a caller wanting both
     * combines presets, for example DEFAULT | GENERAL.
     */
    public static final long GENERAL = SUM | MEAN | STANDARD_DEVIATION | MEDIAN | PERCENTILE_5 | PERCENTILE_95;

    /**
     * The private constructor blocks instantiation, so the class serves only as a holder of
     * constants.
     */
    private TimeSeriesInfoStatistics() {}
}
