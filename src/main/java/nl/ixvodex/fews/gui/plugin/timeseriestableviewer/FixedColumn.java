/*
 * Defines the fixed set of columns for a time-series table viewer as enum constants. Each constant
 * binds six properties: a display name looked up through Messages.get when the enum class is
 * initialized, a ColumnGroup, a long flag built from TimeSeriesInfoStatistics constants that
 * selects the statistics the column needs, a value Type, an Aggregation and a Visibility. Other
 * code reads these through the Column getters, so it can use a column without knowing it is this
 * enum. After the constants exist, static initialization builds preset arrays from them: all
 * columns, those shown by default, those of SAMPLE visibility, and a hand-picked
 * interval-statistic set.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.util.Clasz;

/**
 * Declaration order matters. It fixes ordinal(), the natural compareTo order and the order of ALL,
 * so inserting a constant in the middle shifts every later ordinal. Each column down to
 * PERCENTILE_95 uses its own constant name as the Messages key. The period blocks further down
 * reuse shared keys such as PERCENTAGE, so several constants get the same localName and only their
 * group and enum name tell them apart.
 */
public enum FixedColumn implements Column {
    //general
    STATUS(Messages.get("STATUS"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.SYSTEM_ACTIVITY, Type.TEXT, Aggregation.UNIQUE, Visibility.OPTIONAL),
    /**
     * STATUS, TASK_RUN_ID, WORKFLOW_ID and TIME_0 all carry the SYSTEM_ACTIVITY flag, so showing
     * any one of them asks for the same statistic. They differ only in type, aggregation and
     * visibility. The first two are OPTIONAL and stay out of VISIBLE_BY_DEFAULT.
     */
    TASK_RUN_ID(Messages.get("TASK_RUN_ID"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.SYSTEM_ACTIVITY, Type.TEXT, Aggregation.UNIQUE, Visibility.OPTIONAL),
    WORKFLOW_ID(Messages.get("WORKFLOW_ID"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.SYSTEM_ACTIVITY, Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    /**
     * TIME_0 is the only one of the SYSTEM_ACTIVITY columns typed TIME_STAMP, and it is combined
     * with Aggregation.MAX rather than UNIQUE like its neighbours.
     */
    TIME_0(Messages.get("TIME_0"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.SYSTEM_ACTIVITY, Type.TIME_STAMP, Aggregation.MAX, Visibility.DEFAULT),
    /**
     * SAMPLE_ID is the first SAMPLE-visibility column, so it lands in both SAMPLES and
     * VISIBLE_BY_DEFAULT. It shares the SAMPLE flag with COMMENT further down.
     */
    SAMPLE_ID(Messages.get("SAMPLE_ID"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.SAMPLE, Type.TEXT, Aggregation.UNIQUE, Visibility.SAMPLE),
    /**
     * LOCATION_ID and LOCATION_NAME share the LOCATION flag but not visibility: the ID is DEFAULT
     * and the name is SAMPLE. Both pass the VISIBLE_BY_DEFAULT filter, but only the name goes into
     * SAMPLES.
     */
    LOCATION_ID(Messages.get("LOCATION_ID"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LOCATION, Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    LOCATION_NAME(Messages.get("LOCATION_NAME"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LOCATION, Type.TEXT, Aggregation.UNIQUE, Visibility.SAMPLE),
    /**
     * The three PARAMETER columns share the TIME_SERIES_SET flag and the same ID-is-DEFAULT,
     * names-are-SAMPLE split as the location pair. All three are also listed by hand in
     * DEFAULT_INTERVAL_STATISTIC.
     */
    PARAMETER_GROUP(Messages.get("PARAMETER_GROUP"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET,  Type.TEXT, Aggregation.UNIQUE, Visibility.SAMPLE),
    PARAMETER_ID(Messages.get("PARAMETER_ID"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET,  Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    PARAMETER_NAME(Messages.get("PARAMETER_NAME"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET,  Type.TEXT, Aggregation.UNIQUE, Visibility.SAMPLE),
    /**
     * COMMENT has SAMPLE visibility, so it appears both in SAMPLES and in VISIBLE_BY_DEFAULT.
     */
    COMMENT(Messages.get("COMMENT"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.SAMPLE, Type.TEXT, Aggregation.UNIQUE, Visibility.SAMPLE),
    DOMAIN_PARAMETER_IDS(Messages.get("DOMAIN_PARAMETER_IDS"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET,  Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    QUALIFIERS(Messages.get("QUALIFIERS"),ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET,  Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    /**
     * MODULE_INSTANCE is the only general column flagged TIME_SERIES_GROUP rather than
     * TIME_SERIES_SET.
     */
    MODULE_INSTANCE(Messages.get("MODULE_INSTANCE"),ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_GROUP,  Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    /**
     * From here through SIGMA, each column uses the LOCATION flag, FLOAT type and
     * Aggregation.NONE. This sets them apart from the text location columns above, which use
     * UNIQUE.
     */
    X(Messages.get("X"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LOCATION, Type.FLOAT, Aggregation.NONE, Visibility.DEFAULT),
    Y(Messages.get("Y"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LOCATION, Type.FLOAT, Aggregation.NONE, Visibility.DEFAULT),
    Z(Messages.get("Z"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LOCATION, Type.FLOAT, Aggregation.NONE, Visibility.DEFAULT),
    BED_LEVEL(Messages.get("BED_LEVEL"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LOCATION, Type.FLOAT, Aggregation.NONE, Visibility.DEFAULT),
    SIGMA(Messages.get("SIGMA"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LOCATION, Type.FLOAT, Aggregation.NONE, Visibility.DEFAULT),    
    /**
     * The two location time columns are OPTIONAL, so VISIBLE_BY_DEFAULT skips them, yet
     * DEFAULT_INTERVAL_STATISTIC names both explicitly. Changing their visibility therefore does
     * not remove them from that preset.
     */
    LOCATION_START_TIME(Messages.get("LOCATION_START_TIME"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LOCATION, Type.TIME_STAMP, Aggregation.NONE, Visibility.OPTIONAL),
    LOCATION_END_TIME(Messages.get("LOCATION_END_TIME"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LOCATION, Type.TIME_STAMP, Aggregation.NONE, Visibility.OPTIONAL),
    /**
     * TIME_SERIES_TYPE through CYCLE have identical settings: TIME_SERIES_SET flag, TEXT, UNIQUE,
     * DEFAULT. Only their names and display keys differ.
     */
    TIME_SERIES_TYPE(Messages.get("TIME_SERIES_TYPE"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET, Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    ENSEMBLE(Messages.get("ENSEMBLE"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET, Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    ENSEMBLE_MEMBER_ID(Messages.get("ENSEMBLE_MEMBER_ID"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET, Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    VALUE_TYPE(Messages.get("VALUE_TYPE"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET, Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    TIME_STEP(Messages.get("TIME_STEP"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET, Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    AGGREGATION_PERIOD(Messages.get("AGGREGATION_PERIOD"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET, Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    CYCLE(Messages.get("CYCLE"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET, Type.TEXT, Aggregation.UNIQUE, Visibility.DEFAULT),
    /**
     * This column has its own flag. Although typed TIME_STAMP like TIME_0, it uses UNIQUE instead
     * of MAX.
     */
    EXTERNAL_FORECAST_TIME(Messages.get("EXTERNAL_FORECAST_TIME"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.LAST_EXTERNAL_FORECAST_TIME, Type.TIME_STAMP, Aggregation.UNIQUE, Visibility.DEFAULT),
    /**
     * The flag is the bitwise OR of two TimeSeriesInfoStatistics constants, so getCalculationFlag
     * returns one long carrying the bits of both START_TIME and FIRST_VALUE. START pairs this with
     * MIN.
     */
    START(Messages.get("START"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.START_TIME | TimeSeriesInfoStatistics.FIRST_VALUE, Type.TIME_STAMP, Aggregation.MIN, Visibility.DEFAULT),
    /**
     * END mirrors START, using END_TIME with LAST_VALUE, but pairs it with MAX.
     */
    END(Messages.get("END"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.END_TIME | TimeSeriesInfoStatistics.LAST_VALUE, Type.TIME_STAMP, Aggregation.MAX, Visibility.DEFAULT),
    TIME_OF_VALIDITY(Messages.get("TIME_OF_VALIDITY"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_OF_VALIDITY, Type.TIME_STAMP, Aggregation.MIN, Visibility.DEFAULT),
    /**
     * TIME_SPAN ORs START_TIME and END_TIME, the same time constants that START and END use, so
     * its flag overlaps theirs. Its type is TIME_SPAN rather than TIME_STAMP.
     */
    TIME_SPAN(Messages.get("TIME_SPAN"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.START_TIME | TimeSeriesInfoStatistics.END_TIME, Type.TIME_SPAN, Aggregation.MAX, Visibility.DEFAULT),
    /**
     * TIMESTAMP_COUNT and STORED_TIMESTAMP_COUNT have identical settings (TIME_COUNT flag, INT,
     * SUM, DEFAULT) and differ only by name and key. The MISSING_TIMESTAMP_COUNT style columns
     * below reuse the TIMESTAMP_COUNT key, so they share this display name.
     */
    TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_COUNT, Type.INT, Aggregation.SUM, Visibility.DEFAULT),
    STORED_TIMESTAMP_COUNT(Messages.get("STORED_TIMESTAMP_COUNT"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_COUNT, Type.INT, Aggregation.SUM, Visibility.DEFAULT),
    /**
     * VALUE shares the MAX_VALUE flag and MAX aggregation with the MAX_VALUE column but has SAMPLE
     * visibility. It is the one SAMPLE column the VISIBLE_BY_DEFAULT filter excludes by identity,
     * so it appears only in SAMPLES.
     */
    VALUE(Messages.get("VALUE"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.MAX_VALUE, Type.FLOAT, Aggregation.MAX, Visibility.SAMPLE),
    /**
     * UNIT has SAMPLE visibility, so it is included both in SAMPLES and in VISIBLE_BY_DEFAULT.
     */
    UNIT(Messages.get("UNIT"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_SERIES_SET, Type.TEXT, Aggregation.UNIQUE, Visibility.SAMPLE),
    /**
     * MIN_VALUE and MIN_VALUE_TIME share the MIN_VALUE flag, so one calculation serves both. The
     * time column is OPTIONAL and uses UNIQUE where the value column uses MIN.
     */
    MIN_VALUE(Messages.get("MIN_VALUE"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.MIN_VALUE, Type.FLOAT, Aggregation.MIN, Visibility.DEFAULT),
    MIN_VALUE_TIME(Messages.get("MIN_VALUE_TIME"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.MIN_VALUE, Type.TIME_STAMP, Aggregation.UNIQUE, Visibility.OPTIONAL),
    /**
     * The MAX_VALUE pair follows the same pattern as the MIN_VALUE pair: a DEFAULT value column
     * with MAX and an OPTIONAL time column with UNIQUE.
     */
    MAX_VALUE(Messages.get("MAX_VALUE"), ColumnGroup.GENERAL,TimeSeriesInfoStatistics.MAX_VALUE, Type.FLOAT, Aggregation.MAX, Visibility.DEFAULT),
    MAX_VALUE_TIME(Messages.get("MAX_VALUE_TIME"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.MAX_VALUE, Type.TIME_STAMP, Aggregation.UNIQUE, Visibility.OPTIONAL),
    /**
     * MISSING uses the MISSING_PERCENTAGE flag. The MISSING group's columns further down use
     * MISSING_PERIODS instead. Despite its name, the constant MISSING_PERCENTAGE belongs to that
     * group and is displayed under the shared PERCENTAGE key, not this one.
     */
    MISSING(Messages.get("MISSING"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.MISSING_PERCENTAGE, Type.PERCENTAGE, Aggregation.MAX, Visibility.DEFAULT),
    /**
     * QUALITY and EDIT both OR two flags together and use Aggregation.NON_NULL_COUNT, which no
     * other column uses. QUALITY is SAMPLE and EDIT is DEFAULT, so both show by default but only
     * QUALITY is in SAMPLES.
     */
    QUALITY(Messages.get("QUALITY"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.CONTAINS_NON_MISSING_UNRELIABLE | TimeSeriesInfoStatistics.CONTAINS_DOUBTFUL, Type.TEXT, Aggregation.NON_NULL_COUNT, Visibility.SAMPLE),

    EDIT(Messages.get("EDIT"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.CONTAINS_CORRECTED | TimeSeriesInfoStatistics.CONTAINS_COMPLETED, Type.TEXT, Aggregation.NON_NULL_COUNT, Visibility.DEFAULT),
    /**
     * VALUE_RESOLUTION aggregates with MIN, while VALUE_BITS aggregates with MAX.
     */
    VALUE_RESOLUTION(Messages.get("VALUE_RESOLUTION"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.VALUE_RESOLUTION, Type.FLOAT, Aggregation.MIN, Visibility.DEFAULT),
    VALUE_BITS(Messages.get("VALUE_BITS"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.VALUE_BITS, Type.INT, Aggregation.MAX, Visibility.DEFAULT),
    /**
     * DISK_SPACE stands alone with SUM. The two per-item variants below OR DISK_SPACE with a count
     * flag, TIME_COUNT or VALUE_COUNT respectively. Their aggregations differ: MEAN for the
     * timestamp variant and MAX for the scalar variant.
     */
    DISK_SPACE(Messages.get("DISK_SPACE"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.DISK_SPACE, Type.TEXT, Aggregation.SUM, Visibility.DEFAULT),
    TIMESTAMP_DISK_SPACE(Messages.get("TIMESTAMP_DISK_SPACE"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.TIME_COUNT | TimeSeriesInfoStatistics.DISK_SPACE, Type.TEXT, Aggregation.MEAN, Visibility.DEFAULT),
    SCALAR_DISK_SPACE(Messages.get("SCALAR_DISK_SPACE"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.VALUE_COUNT | TimeSeriesInfoStatistics.DISK_SPACE, Type.TEXT, Aggregation.MAX, Visibility.DEFAULT),
    /**
     * FSS, PARTITION, BLOB_ID, BLOB_COUNT and WEIGHTED_BLOB_COUNT all carry the BLOB_COUNT flag
     * and INT type. They differ only in aggregation: UNIQUE for the first three, MAX for
     * BLOB_COUNT and SUM for WEIGHTED_BLOB_COUNT.
     */
    FSS(Messages.get("FSS"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.BLOB_COUNT, Type.INT, Aggregation.UNIQUE, Visibility.DEFAULT),
    PARTITION(Messages.get("PARTITION"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.BLOB_COUNT, Type.INT, Aggregation.UNIQUE, Visibility.DEFAULT),
    BLOB_ID(Messages.get("BLOB_ID"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.BLOB_COUNT, Type.INT, Aggregation.UNIQUE, Visibility.DEFAULT),
    BLOB_COUNT(Messages.get("BLOB_COUNT"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.BLOB_COUNT, Type.INT, Aggregation.MAX, Visibility.DEFAULT),
    WEIGHTED_BLOB_COUNT(Messages.get("WEIGHTED_BLOB_COUNT"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.BLOB_COUNT, Type.INT, Aggregation.SUM, Visibility.DEFAULT),
    SYNC_LEVEL(Messages.get("SYNC_LEVEL"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.SYNCH_LEVEL, Type.INT, Aggregation.UNIQUE, Visibility.DEFAULT),
    /**
     * EXPIRY and LIFE_SPAN have the same flag, type, aggregation and visibility. They differ only
     * in name and display key.
     */
    EXPIRY(Messages.get("EXPIRY"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.EXPIRY_TIME, Type.TIME_SPAN, Aggregation.MIN, Visibility.DEFAULT),
    MODIFIED(Messages.get("MODIFIED"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.MODIFIED_TIME, Type.TIME_STAMP, Aggregation.MAX, Visibility.DEFAULT),
    /**
     * LIFE_SPAN is the last column in ColumnGroup.GENERAL. Everything after it belongs to a
     * statistics group and is OPTIONAL.
     */
    LIFE_SPAN(Messages.get("LIFE_SPAN"), ColumnGroup.GENERAL, TimeSeriesInfoStatistics.EXPIRY_TIME, Type.TIME_SPAN, Aggregation.MIN, Visibility.DEFAULT),
    //statistics
    SUM(Messages.get("SUM"), ColumnGroup.BASIS_STATISTICS, TimeSeriesInfoStatistics.SUM, Type.FLOAT, Aggregation.NONE, Visibility.OPTIONAL),
    /**
     * The basis statistics columns each have their own flag, FLOAT type and Aggregation.NONE.
     * Being OPTIONAL, none of them reaches VISIBLE_BY_DEFAULT or SAMPLES.
     */
    MEAN(Messages.get("MEAN"), ColumnGroup.BASIS_STATISTICS, TimeSeriesInfoStatistics.MEAN, Type.FLOAT, Aggregation.NONE, Visibility.OPTIONAL),
    MEDIAN(Messages.get("MEDIAN"), ColumnGroup.BASIS_STATISTICS, TimeSeriesInfoStatistics.MEDIAN, Type.FLOAT, Aggregation.NONE, Visibility.OPTIONAL),
    STANDARD_DEVIATION(Messages.get("STANDARD_DEVIATION"), ColumnGroup.BASIS_STATISTICS, TimeSeriesInfoStatistics.STANDARD_DEVIATION, Type.FLOAT, Aggregation.NONE, Visibility.OPTIONAL),
    PERCENTILE_5(Messages.get("PERCENTILE_5"), ColumnGroup.BASIS_STATISTICS, TimeSeriesInfoStatistics.PERCENTILE_5, Type.FLOAT, Aggregation.NONE, Visibility.OPTIONAL),
    PERCENTILE_95(Messages.get("PERCENTILE_95"), ColumnGroup.BASIS_STATISTICS, TimeSeriesInfoStatistics.PERCENTILE_95, Type.FLOAT, Aggregation.NONE, Visibility.OPTIONAL),
    //missing statistics
    MISSING_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.MISSING, TimeSeriesInfoStatistics.MISSING_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    /**
     * Each period group from here to the end repeats one six-column pattern, all OPTIONAL and
     * sharing a single flag per group. The pattern is PERCENTAGE with MAX, TIMESTAMP_COUNT and
     * PERIOD_COUNT with SUM, AVG_PERIOD with NONE, MIN_PERIOD with MIN and MAX_PERIOD with MAX. A
     * new group should copy all six lines so its columns line up with the others.
     */
    MISSING_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.MISSING ,TimeSeriesInfoStatistics.MISSING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    MISSING_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.MISSING ,TimeSeriesInfoStatistics.MISSING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    /**
     * Among the period columns, the average is the one left at Aggregation.NONE; the minimum and
     * maximum take MIN and MAX.
     */
    MISSING_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.MISSING ,TimeSeriesInfoStatistics.MISSING_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    MISSING_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.MISSING ,TimeSeriesInfoStatistics.MISSING_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    MISSING_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.MISSING, TimeSeriesInfoStatistics.MISSING_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Original Reliable statistics
    ORIGINAL_RELIABLE_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.ORIGINAL_RELIABLE, TimeSeriesInfoStatistics.ORIGINAL_RELIABLE_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    /**
     * The ORIGINAL_RELIABLE group uses the ORIGINAL_RELIABLE_PERIODS flag for all six of its
     * columns, so showing any of them requests that one statistic.
     */
    ORIGINAL_RELIABLE_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.ORIGINAL_RELIABLE ,TimeSeriesInfoStatistics.ORIGINAL_RELIABLE_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    ORIGINAL_RELIABLE_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.ORIGINAL_RELIABLE ,TimeSeriesInfoStatistics.ORIGINAL_RELIABLE_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    ORIGINAL_RELIABLE_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.ORIGINAL_RELIABLE ,TimeSeriesInfoStatistics.ORIGINAL_RELIABLE_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    ORIGINAL_RELIABLE_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.ORIGINAL_RELIABLE ,TimeSeriesInfoStatistics.ORIGINAL_RELIABLE_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    ORIGINAL_RELIABLE_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.ORIGINAL_RELIABLE, TimeSeriesInfoStatistics.ORIGINAL_RELIABLE_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Corrected Reliable statistics
    CORRECTED_RELIABLE_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.CORRECTED_RELIABLE, TimeSeriesInfoStatistics.CORRECTED_RELIABLE_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    /**
     * The CORRECTED_RELIABLE and COMPLETED_RELIABLE groups differ from ORIGINAL_RELIABLE only in
     * their ColumnGroup and flag constant.
     */
    CORRECTED_RELIABLE_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.CORRECTED_RELIABLE ,TimeSeriesInfoStatistics.CORRECTED_RELIABLE_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    CORRECTED_RELIABLE_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.CORRECTED_RELIABLE ,TimeSeriesInfoStatistics.CORRECTED_RELIABLE_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    CORRECTED_RELIABLE_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.CORRECTED_RELIABLE ,TimeSeriesInfoStatistics.CORRECTED_RELIABLE_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    CORRECTED_RELIABLE_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.CORRECTED_RELIABLE ,TimeSeriesInfoStatistics.CORRECTED_RELIABLE_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    CORRECTED_RELIABLE_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.CORRECTED_RELIABLE, TimeSeriesInfoStatistics.CORRECTED_RELIABLE_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Completed Reliable statistics
    COMPLETED_RELIABLE_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.COMPLETED_RELIABLE, TimeSeriesInfoStatistics.COMPLETED_RELIABLE_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    COMPLETED_RELIABLE_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.COMPLETED_RELIABLE ,TimeSeriesInfoStatistics.COMPLETED_RELIABLE_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    COMPLETED_RELIABLE_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.COMPLETED_RELIABLE, TimeSeriesInfoStatistics.COMPLETED_RELIABLE_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    COMPLETED_RELIABLE_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.COMPLETED_RELIABLE, TimeSeriesInfoStatistics.COMPLETED_RELIABLE_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    COMPLETED_RELIABLE_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.COMPLETED_RELIABLE, TimeSeriesInfoStatistics.COMPLETED_RELIABLE_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    COMPLETED_RELIABLE_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.COMPLETED_RELIABLE, TimeSeriesInfoStatistics.COMPLETED_RELIABLE_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Original Doubtful statistics
    ORIGINAL_DOUBTFUL_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.ORIGINAL_DOUBTFUL, TimeSeriesInfoStatistics.ORIGINAL_DOUBTFUL_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    /**
     * The three DOUBTFUL groups follow the same ORIGINAL, CORRECTED, COMPLETED sequence as the
     * reliable ones, each with a matching _DOUBTFUL_PERIODS flag.
     */
    ORIGINAL_DOUBTFUL_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.ORIGINAL_DOUBTFUL ,TimeSeriesInfoStatistics.ORIGINAL_DOUBTFUL_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    ORIGINAL_DOUBTFUL_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.ORIGINAL_DOUBTFUL ,TimeSeriesInfoStatistics.ORIGINAL_DOUBTFUL_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    ORIGINAL_DOUBTFUL_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.ORIGINAL_DOUBTFUL ,TimeSeriesInfoStatistics.ORIGINAL_DOUBTFUL_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    ORIGINAL_DOUBTFUL_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.ORIGINAL_DOUBTFUL ,TimeSeriesInfoStatistics.ORIGINAL_DOUBTFUL_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    ORIGINAL_DOUBTFUL_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.ORIGINAL_DOUBTFUL, TimeSeriesInfoStatistics.ORIGINAL_DOUBTFUL_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Corrected Doubtful statistics
    CORRECTED_DOUBTFUL_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.CORRECTED_DOUBTFUL, TimeSeriesInfoStatistics.CORRECTED_DOUBTFUL_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    CORRECTED_DOUBTFUL_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.CORRECTED_DOUBTFUL ,TimeSeriesInfoStatistics.CORRECTED_DOUBTFUL_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    CORRECTED_DOUBTFUL_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.CORRECTED_DOUBTFUL ,TimeSeriesInfoStatistics.CORRECTED_DOUBTFUL_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    CORRECTED_DOUBTFUL_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.CORRECTED_DOUBTFUL ,TimeSeriesInfoStatistics.CORRECTED_DOUBTFUL_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    CORRECTED_DOUBTFUL_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.CORRECTED_DOUBTFUL ,TimeSeriesInfoStatistics.CORRECTED_DOUBTFUL_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    CORRECTED_DOUBTFUL_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.CORRECTED_DOUBTFUL, TimeSeriesInfoStatistics.CORRECTED_DOUBTFUL_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Completed Doubtful statistics
    COMPLETED_DOUBTFUL_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.COMPLETED_DOUBTFUL, TimeSeriesInfoStatistics.COMPLETED_DOUBTFUL_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    COMPLETED_DOUBTFUL_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.COMPLETED_DOUBTFUL ,TimeSeriesInfoStatistics.COMPLETED_DOUBTFUL_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    COMPLETED_DOUBTFUL_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.COMPLETED_DOUBTFUL, TimeSeriesInfoStatistics.COMPLETED_DOUBTFUL_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    COMPLETED_DOUBTFUL_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.COMPLETED_DOUBTFUL, TimeSeriesInfoStatistics.COMPLETED_DOUBTFUL_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    COMPLETED_DOUBTFUL_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.COMPLETED_DOUBTFUL, TimeSeriesInfoStatistics.COMPLETED_DOUBTFUL_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    COMPLETED_DOUBTFUL_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.COMPLETED_DOUBTFUL, TimeSeriesInfoStatistics.COMPLETED_DOUBTFUL_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Original Unreliable statistics
    ORIGINAL_UNRELIABLE_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.ORIGINAL_UNRELIABLE, TimeSeriesInfoStatistics.ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    /**
     * The UNRELIABLE groups are the only period groups whose flag names carry _NON_MISSING. Their
     * ColumnGroup names do not, so the pairing between group and flag has to be kept by hand.
     */
    ORIGINAL_UNRELIABLE_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.ORIGINAL_UNRELIABLE ,TimeSeriesInfoStatistics.ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    ORIGINAL_UNRELIABLE_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.ORIGINAL_UNRELIABLE ,TimeSeriesInfoStatistics.ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    ORIGINAL_UNRELIABLE_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.ORIGINAL_UNRELIABLE, TimeSeriesInfoStatistics.ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    ORIGINAL_UNRELIABLE_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.ORIGINAL_UNRELIABLE, TimeSeriesInfoStatistics.ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    ORIGINAL_UNRELIABLE_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.ORIGINAL_UNRELIABLE, TimeSeriesInfoStatistics.ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Corrected Unreliable statistics
    CORRECTED_UNRELIABLE_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.CORRECTED_UNRELIABLE, TimeSeriesInfoStatistics.CORRECTED_UNRELIABLE_NON_MISSING_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    CORRECTED_UNRELIABLE_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.CORRECTED_UNRELIABLE ,TimeSeriesInfoStatistics.CORRECTED_UNRELIABLE_NON_MISSING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    CORRECTED_UNRELIABLE_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.CORRECTED_UNRELIABLE ,TimeSeriesInfoStatistics.CORRECTED_UNRELIABLE_NON_MISSING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    CORRECTED_UNRELIABLE_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.CORRECTED_UNRELIABLE, TimeSeriesInfoStatistics.CORRECTED_UNRELIABLE_NON_MISSING_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    CORRECTED_UNRELIABLE_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.CORRECTED_UNRELIABLE, TimeSeriesInfoStatistics.CORRECTED_UNRELIABLE_NON_MISSING_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    CORRECTED_UNRELIABLE_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.CORRECTED_UNRELIABLE, TimeSeriesInfoStatistics.CORRECTED_UNRELIABLE_NON_MISSING_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Completed Unreliable statistics
    COMPLETED_UNRELIABLE_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.COMPLETED_UNRELIABLE, TimeSeriesInfoStatistics.COMPLETED_UNRELIABLE_NON_MISSING_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    COMPLETED_UNRELIABLE_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.COMPLETED_UNRELIABLE ,TimeSeriesInfoStatistics.COMPLETED_UNRELIABLE_NON_MISSING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    COMPLETED_UNRELIABLE_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.COMPLETED_UNRELIABLE ,TimeSeriesInfoStatistics.COMPLETED_UNRELIABLE_NON_MISSING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    COMPLETED_UNRELIABLE_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.COMPLETED_UNRELIABLE, TimeSeriesInfoStatistics.COMPLETED_UNRELIABLE_NON_MISSING_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    COMPLETED_UNRELIABLE_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.COMPLETED_UNRELIABLE, TimeSeriesInfoStatistics.COMPLETED_UNRELIABLE_NON_MISSING_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    COMPLETED_UNRELIABLE_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.COMPLETED_UNRELIABLE, TimeSeriesInfoStatistics.COMPLETED_UNRELIABLE_NON_MISSING_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Soft Min statistics
    SOFT_MIN_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.SOFT_MIN, TimeSeriesInfoStatistics.SOFT_MIN_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    /**
     * SOFT_MIN, SOFT_MAX, HARD_MIN and HARD_MAX form four consecutive groups, each with its own
     * flag and the standard six-column layout.
     */
    SOFT_MIN_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.SOFT_MIN ,TimeSeriesInfoStatistics.SOFT_MIN_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SOFT_MIN_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.SOFT_MIN ,TimeSeriesInfoStatistics.SOFT_MIN_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SOFT_MIN_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.SOFT_MIN, TimeSeriesInfoStatistics.SOFT_MIN_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    SOFT_MIN_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.SOFT_MIN, TimeSeriesInfoStatistics.SOFT_MIN_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    SOFT_MIN_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.SOFT_MIN, TimeSeriesInfoStatistics.SOFT_MIN_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Soft Max statistics
    SOFT_MAX_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.SOFT_MAX, TimeSeriesInfoStatistics.SOFT_MAX_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    SOFT_MAX_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.SOFT_MAX ,TimeSeriesInfoStatistics.SOFT_MAX_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SOFT_MAX_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.SOFT_MAX ,TimeSeriesInfoStatistics.SOFT_MAX_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SOFT_MAX_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.SOFT_MAX, TimeSeriesInfoStatistics.SOFT_MAX_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    SOFT_MAX_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.SOFT_MAX, TimeSeriesInfoStatistics.SOFT_MAX_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    SOFT_MAX_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.SOFT_MAX, TimeSeriesInfoStatistics.SOFT_MAX_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Hard Min statistics
    HARD_MIN_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.HARD_MIN, TimeSeriesInfoStatistics.HARD_MIN_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    HARD_MIN_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.HARD_MIN ,TimeSeriesInfoStatistics.HARD_MIN_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    HARD_MIN_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.HARD_MIN ,TimeSeriesInfoStatistics.HARD_MIN_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    HARD_MIN_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.HARD_MIN, TimeSeriesInfoStatistics.HARD_MIN_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    HARD_MIN_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.HARD_MIN, TimeSeriesInfoStatistics.HARD_MIN_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    HARD_MIN_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.HARD_MIN, TimeSeriesInfoStatistics.HARD_MIN_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Hard Max statistics
    HARD_MAX_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.HARD_MAX, TimeSeriesInfoStatistics.HARD_MAX_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    HARD_MAX_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.HARD_MAX ,TimeSeriesInfoStatistics.HARD_MAX_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    HARD_MAX_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.HARD_MAX ,TimeSeriesInfoStatistics.HARD_MAX_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    HARD_MAX_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.HARD_MAX, TimeSeriesInfoStatistics.HARD_MAX_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    HARD_MAX_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.HARD_MAX, TimeSeriesInfoStatistics.HARD_MAX_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    HARD_MAX_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.HARD_MAX, TimeSeriesInfoStatistics.HARD_MAX_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Same reading statistics
    SAME_READING_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.SAME_READING, TimeSeriesInfoStatistics.SAME_READING_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    /**
     * The SAME_READING group keeps the standard layout. Its six columns differ from the other
     * groups only in ColumnGroup and flag.
     */
    SAME_READING_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.SAME_READING ,TimeSeriesInfoStatistics.SAME_READING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SAME_READING_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.SAME_READING ,TimeSeriesInfoStatistics.SAME_READING_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SAME_READING_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.SAME_READING, TimeSeriesInfoStatistics.SAME_READING_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    SAME_READING_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.SAME_READING, TimeSeriesInfoStatistics.SAME_READING_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    SAME_READING_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.SAME_READING, TimeSeriesInfoStatistics.SAME_READING_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Rate of change statistics
    RATE_OF_CHANGE_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.RATE_OF_CHANGE, TimeSeriesInfoStatistics.RATE_OF_CHANGE_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    RATE_OF_CHANGE_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.RATE_OF_CHANGE ,TimeSeriesInfoStatistics.RATE_OF_CHANGE_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    RATE_OF_CHANGE_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.RATE_OF_CHANGE ,TimeSeriesInfoStatistics.RATE_OF_CHANGE_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    RATE_OF_CHANGE_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.RATE_OF_CHANGE, TimeSeriesInfoStatistics.RATE_OF_CHANGE_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    RATE_OF_CHANGE_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.RATE_OF_CHANGE, TimeSeriesInfoStatistics.RATE_OF_CHANGE_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    RATE_OF_CHANGE_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.RATE_OF_CHANGE, TimeSeriesInfoStatistics.RATE_OF_CHANGE_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Temporary shift statistics
    TEMPORARY_SHIFT_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.TEMPORARY_SHIFT, TimeSeriesInfoStatistics.TEMPORARY_SHIFT_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    /**
     * The TEMPORARY_SHIFT and OSCILLATION groups keep the same six-column layout and aggregations
     * as every group above.
     */
    TEMPORARY_SHIFT_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.TEMPORARY_SHIFT,TimeSeriesInfoStatistics.TEMPORARY_SHIFT_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    TEMPORARY_SHIFT_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.TEMPORARY_SHIFT ,TimeSeriesInfoStatistics.TEMPORARY_SHIFT_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    TEMPORARY_SHIFT_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.TEMPORARY_SHIFT, TimeSeriesInfoStatistics.TEMPORARY_SHIFT_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    TEMPORARY_SHIFT_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.TEMPORARY_SHIFT, TimeSeriesInfoStatistics.TEMPORARY_SHIFT_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    TEMPORARY_SHIFT_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.TEMPORARY_SHIFT, TimeSeriesInfoStatistics.TEMPORARY_SHIFT_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Oscillation statistics
    OSCILLATION_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.OSCILLATION, TimeSeriesInfoStatistics.OSCILLATION_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    OSCILLATION_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.OSCILLATION,TimeSeriesInfoStatistics.OSCILLATION_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    OSCILLATION_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.OSCILLATION ,TimeSeriesInfoStatistics.OSCILLATION_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    OSCILLATION_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.OSCILLATION, TimeSeriesInfoStatistics.OSCILLATION_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    OSCILLATION_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.OSCILLATION, TimeSeriesInfoStatistics.OSCILLATION_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    OSCILLATION_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.OSCILLATION, TimeSeriesInfoStatistics.OSCILLATION_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Series comparison statistics
    SERIES_COMPARISON_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.SERIES_COMPARISON, TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    /**
     * The SERIES_COMPARISON and FLAG_COMPARISON groups each bind all six columns to their own
     * _PERIODS flag.
     */
    SERIES_COMPARISON_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.SERIES_COMPARISON ,TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SERIES_COMPARISON_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.SERIES_COMPARISON ,TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SERIES_COMPARISON_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.SERIES_COMPARISON, TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    SERIES_COMPARISON_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.SERIES_COMPARISON, TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    SERIES_COMPARISON_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.SERIES_COMPARISON, TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Flag comparison statistics
    FLAG_COMPARISON_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.FLAG_COMPARISON, TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    FLAG_COMPARISON_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.FLAG_COMPARISON ,TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    FLAG_COMPARISON_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.FLAG_COMPARISON ,TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    FLAG_COMPARISON_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.FLAG_COMPARISON, TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    FLAG_COMPARISON_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.FLAG_COMPARISON, TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    FLAG_COMPARISON_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.FLAG_COMPARISON, TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL),
    //Spatial homogeneity statistics
    SPATIAL_HOMOGENEITY_PERCENTAGE(Messages.get("PERCENTAGE"), ColumnGroup.SPATIAL_HOMOGENEITY, TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS, Type.PERCENTAGE, Aggregation.MAX, Visibility.OPTIONAL),
    SPATIAL_HOMOGENEITY_TIMESTAMP_COUNT(Messages.get("TIMESTAMP_COUNT"), ColumnGroup.SPATIAL_HOMOGENEITY ,TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SPATIAL_HOMOGENEITY_PERIOD_COUNT(Messages.get("PERIOD_COUNT"), ColumnGroup.SPATIAL_HOMOGENEITY ,TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS, Type.INT, Aggregation.SUM, Visibility.OPTIONAL),
    SPATIAL_HOMOGENEITY_AVG_PERIOD(Messages.get("AVG_PERIOD"), ColumnGroup.SPATIAL_HOMOGENEITY, TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS, Type.TIME_SPAN, Aggregation.NONE, Visibility.OPTIONAL),
    SPATIAL_HOMOGENEITY_MIN_PERIOD(Messages.get("MIN_PERIOD"), ColumnGroup.SPATIAL_HOMOGENEITY, TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS, Type.TIME_SPAN, Aggregation.MIN, Visibility.OPTIONAL),
    /**
     * This final constant ends with the semicolon that closes the constant list. A constant added
     * after it needs the semicolon moved to the new last entry.
     */
    SPATIAL_HOMOGENEITY_MAX_PERIOD(Messages.get("MAX_PERIOD"), ColumnGroup.SPATIAL_HOMOGENEITY, TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS, Type.TIME_SPAN, Aggregation.MAX, Visibility.OPTIONAL);


    /**
     * The text returned by Messages.get is stored once, when the enum class is initialized.
     * getLocalName returns it unchanged, while toString shows it with underscores turned into
     * spaces.
     */
    final private String localName;
    final private ColumnGroup group;
    /**
     * This is a bitwise union of TimeSeriesInfoStatistics constants. Single-flag columns hold one
     * constant, and columns such as START hold the OR of two.
     */
    final private long calculationFlag;
    final private Type type;
    final private Aggregation aggregation;
    /**
     * Visibility is the only property the static presets read. VISIBLE_BY_DEFAULT and SAMPLES are
     * both derived from it.
     */
    final private Visibility visibility;

    /**
     * clasz must stay above the arrays that call it. A static field's initializer that refers by
     * simple name to a field declared later is rejected by the compiler as an illegal forward
     * reference.
     */
    static final Clasz<FixedColumn> clasz = Clasz.get(FixedColumn.class);
    /**
     * Enum constants are created before any other static field, so getEnumConstants here already
     * sees every constant, in declaration order.
     */
    static final FixedColumn[] ALL = FixedColumn.class.getEnumConstants();
    /**
     * A column is kept if its visibility is DEFAULT, or if it is SAMPLE and not VALUE. For
     * example, WORKFLOW_ID (DEFAULT) passes the first test, UNIT (SAMPLE) passes the second, VALUE
     * (SAMPLE) fails only because of the identity check, and STATUS (OPTIONAL) fails both. VALUE
     * can be compared here because all constants are already built.
     */
    static final FixedColumn[] VISIBLE_BY_DEFAULT = clasz.newArrayFromWhere(ALL,
        column-> (column.visibility==Visibility.DEFAULT) || (column.visibility==Visibility.SAMPLE && column!=VALUE));
    /**
     * SAMPLES holds every SAMPLE-visibility column: SAMPLE_ID, LOCATION_NAME, PARAMETER_GROUP,
     * PARAMETER_NAME, COMMENT, VALUE, UNIT and QUALITY. It is the only preset that contains VALUE.
     */
    static final FixedColumn[] SAMPLES = clasz.newArrayFromWhere(ALL,column-> column.visibility==Visibility.SAMPLE);
    /**
     * Unlike the two filtered presets, this list is written out by hand, so new columns never join
     * it automatically. It mixes visibilities: SAMPLE names, DEFAULT IDs and the two OPTIONAL
     * location times. These arrays are shared by all readers in the package, so a caller that
     * wants a different selection should build its own array rather than write into one of them.
     */
    static final FixedColumn[] DEFAULT_INTERVAL_STATISTIC = {
        LOCATION_ID,LOCATION_NAME, PARAMETER_GROUP, PARAMETER_ID, PARAMETER_NAME, QUALIFIERS, MODULE_INSTANCE, LOCATION_START_TIME,  LOCATION_END_TIME};

    /**
     * Enum constructors are implicitly private, so this runs only once per constant at class
     * initialization. By then the Messages.get argument has already been evaluated, so the display
     * name cannot change afterwards.
     */
    FixedColumn(final String localName, final ColumnGroup group, final long calculationFlag, final Type type, final Aggregation aggregation, final Visibility visibility) {
        this.localName = localName;
        this.group = group;
        this.calculationFlag=calculationFlag;
        this.type = type;
        this.aggregation = aggregation;
        this.visibility = visibility;
    }

    /**
     * Each getter returns the value stored by the constructor, so a column's Column view never
     * changes during the run.
     */
    @Override public ColumnGroup getGroup() {return group;}
    @Override public long getCalculationFlag() {return calculationFlag;}
    @Override public Type getType() {return type;}
    @Override public Aggregation getAggregation() {return aggregation;}
    @Override public Visibility getVisibility() {return visibility;}
    @Override public String getLocalName() {return localName;}

    /**
     * Replaces every underscore in the display text with a space. For example, a localName of
     * TIME_STEP would print as "TIME STEP", while text without underscores prints unchanged. The
     * enum name and valueOf are unaffected, so valueOf must be given the constant name, not this
     * string.
     */
    @Override public String toString() {return localName.replace('_',' ');}
}
