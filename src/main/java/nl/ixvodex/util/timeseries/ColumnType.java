/*
 * Lists the kinds of column in a tabular time series layout, each with a bit mask that
 * allowMultiple reads to decide whether several columns of that kind are allowed.
 */
package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

public enum ColumnType {
    DATE_TIME(4),
    DATE(4),
    YEAR(4),
    MONTH(4),
    DAY(4),
    TIME(4),
    HOUR(4),
    MINUTE(4),
    SECOND(4),
    FORECAST_DATE_TIME(4),
    FORECAST_DATE(4),
    FORECAST_TIME(4),
    START_DATE_TIME(4),
    END_DATE_TIME(4),
    PARAMETER(1),
    LOCATION(1),
    QUALIFIER(2),
    ENSEMBLE(1),
    ENSEMBLEMEMBER(1),
    COMMENT(1),
    USER(1),
    FLAG(2),
    VALUE(2),
    UNIT(1),
    SKIPPED(2),
    SAMPLE_ID(1),
    PROPERTY(2),
    ATTRIBUTE(2),
    FLAG_SOURCE_COLUMN(2),
    LIMIT_SYMBOL(1),
    LINE_NUMBER(1);

    public static final Clasz<ColumnType> clasz = Clasz.get(ColumnType.class);

    private final int flags;

    ColumnType(final int flags) {
        this.flags = flags;
    }

    public boolean allowMultiple(final boolean isSetDateTime) {
        // Bit 2 allows several columns always, bit 4 only when isSetDateTime, bit 1 never. For
        // example, DATE(4) gives 4 & 2 = 0, false, but 4 & 6 = 4, true; PARAMETER(1) is false
        // either way.
        final int mask = isSetDateTime ? 2 + 4 : 2;
        return (flags & mask) != 0;
    }
}
