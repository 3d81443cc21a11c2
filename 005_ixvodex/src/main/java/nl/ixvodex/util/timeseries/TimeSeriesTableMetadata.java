/*
 * Holds the validated column layout of a time-series table: each column has a ColumnType plus
 * parallel per-column settings, all indexed by column position. Those settings are name, pattern,
 * location and parameter ids, unit, value parser factory, time and day offsets, prefix, property
 * key, attribute id, flag-source id, enumeration and numerical switches, and an optional default
 * value. The constructor checks the arrays and the allowed combinations of date, time and other
 * column types. It then precomputes the position of each single-use column type (-1 when absent),
 * the position lists of repeatable types, and a map from value columns to flag columns. Callers
 * read positions, names and settings through getters and build per-column tools with createParsers
 * and createDateTimeFormats. remainNonSkippedColumns rebuilds the layout without SKIPPED columns
 * through the same constructor, so every derived position matches the compacted arrays.
 */
package nl.ixvodex.util.timeseries;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.Parser;

import static nl.ixvodex.util.ObjectArrayUtils.countReference;
import static nl.ixvodex.util.timeseries.TimeSeriesTableMetadata.ColumnType.*;

public final class TimeSeriesTableMetadata {
    public String getTableName() {
        return tableName;
    }

    /**
     * The number given to each constant is a bit set read only by allowMultiple. With bit 1 alone,
     * allowMultiple is always false. With bit 2, it is always true. With bit 4, it is true only
     * when isSetDateTime is true.
     */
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

        /**
         * Shared type helper; the constructor and remainNonSkippedColumns use it to copy and
         * resize ColumnType arrays.
         */
        public static final Clasz<ColumnType> clasz = Clasz.get(ColumnType.class);

        private final int flags;

        ColumnType(final int flags) {
            this.flags = flags;
        }

        /**
         * Bit 2 always counts, and bit 4 counts only when isSetDateTime is true. Example:
         * DATE_TIME(4) with false gives mask 2 and 4 & 2 = 0, so false; with true the mask is 6
         * and 4 & 6 = 4, so true. VALUE(2) gives 2 & 2 = 2, so true either way. LOCATION(1) gives
         * 1 & 6 = 0, so false either way.
         */
        public boolean allowMultiple(final boolean isSetDateTime) {
            final int mask = isSetDateTime ? 2 + 4 : 2;
            return (flags & mask) != 0;
        }
    }

    private final String tableName;

    /**
     * columnCount comes from columnNames.length, which checkArguments ties to columnTypes.length.
     * skippedColumnsCount counts SKIPPED columns, and zero lets remainNonSkippedColumns return
     * this instance unchanged.
     */
    private final int columnCount, skippedColumnsCount;
    /**
     * Parallel per-column arrays indexed by column position. remainNonSkippedColumns moves entry i
     * of each one to the same compacted position, so they stay aligned.
     */
    private final ColumnType[] columnTypes;
    private final String[] columnNames;
    private final String[] columnPatterns;
    private final String[] columnLocationIds;
    private final String[] columnParameterIds;
    /**
     * May be null, in which case getEnsembleMemberIndex reports -1 for every column;
     * remainNonSkippedColumns always passes null here.
     */
    private final int[] ensembleMemberIndices;
    private final String[] columnUnits;
    /**
     * A null entry means the column has no value parser; createParsers leaves that slot null.
     */
    private final Supplier<Parser<TimeSeriesContentHandler>, Exception>[] columnValueParserFactories;
    private final String[] columnPrefixes;
    private final String[] columnPropertyKeys;
    private final String[] columnAttributeIds;
    private final String[] columnFlagSourceColumnIds;
    private final boolean[] columnIgnoreForEnumerationParameters;
    private final boolean[] columnIgnoreForNumericalParameters;
    private final boolean[] columnRequireEnumerationParameters;
    private final boolean[] columnRequireNumericalParameters;

    /**
     * Per-column integers whose maxima are cached in columnMaxTime and columnMaxDayOfMonth at
     * construction.
     */
    private final int[] columnTimes;
    private final int[] columnDayOfMonths;
    /**
     * Position of the first column of each type, as returned by ObjectArrayUtils.indexOf; the code
     * treats -1 as "no such column" throughout, for example in the name getters and the pattern
     * checks.
     */
    private final int dateTimeColumnIndex;
    private final int dateColumnIndex;
    private final int yearColumnIndex;
    private final int monthColumnIndex;
    private final int dayColumnIndex;
    private final int timeColumnIndex;
    private final int hourColumnIndex;
    private final int minuteColumnIndex;
    private final int secondColumnIndex;
    private final int forecastDateTimeColumnIndex;
    private final int forecastDateColumnIndex;
    private final int forecastTimeColumnIndex;
    private final int startDateTimeColumnIndex;
    private final int endDateTimeColumnIndex;
    private final int locationIdColumnIndex;
    private final int parameterIdColumnIndex;
    private final int ensembleIdColumnIndex;
    private final int ensembleMemberIdColumnIndex;
    private final int commentColumnIndex;
    private final int userColumnIndex;
    /**
     * flagColumnCount is the number of FLAG columns. flagColumnIndex is filled only when there is
     * exactly one; with two or more it stays -1, and the per-value mapping in
     * valueColumnFlagColumnIndices is used instead.
     */
    private final int flagColumnCount;
    private final int flagColumnIndex;
    private final int unitColumnIndex;
    private final int sampleIdColumnIndex;

    /**
     * Largest entry of columnTimes and of columnDayOfMonths, computed once in the constructor.
     */
    private final int columnMaxTime;
    private final int columnMaxDayOfMonth;
    private final int limitSymbolColumnIndex;

    /**
     * Ascending positions of every column of the repeatable types ATTRIBUTE, QUALIFIER, PROPERTY
     * and FLAG_SOURCE_COLUMN, built by getColumnIndices; empty when the type does not occur.
     */
    private final int[] attributeColumnIndices;
    private final int[] qualifierColumnIndices;
    private final int[] propertyColumnIndices;
    /**
     * Not final because it is assigned inside createValueColumnFlagColumnIndexMap rather than
     * directly in the constructor body. It has one entry per column: the FLAG column paired with
     * that VALUE column, or -1.
     */
    private int[] valueColumnFlagColumnIndices;
    private final int[] flagSourceColumnIndices;
    private final ConfigFile configFile;
    private final boolean usedForExporting;
    /**
     * May be null. remainNonSkippedColumns keeps it null rather than building an empty array.
     */
    private String[] defaultValues;
    private Map<Integer, String> defaultQualifiers = new HashMap<>();

    /**
     * Validates first, then stores arrays and derives positions, then checks the cross-column
     * rules that need those positions, and finally builds the position lists and the flag map.
     * Invalid layouts end in IllegalArgumentException from the explicit checks, or
     * RuntimeException when a flag column has no matching value column.
     */
    public TimeSeriesTableMetadata(final String tableName,
                                   final ColumnType[] columnTypes,
                                   final String[] columnNames,
                                   final String[] columnPatterns,
                                   final String[] columnLocationIds,
                                   final String[] columnParameterIds,
                                   final int[] ensembleMemberIndices,
                                   final String[] columnUnits,
                                   final Supplier<Parser<TimeSeriesContentHandler>, Exception>[] columnValueParserFactories,
                                   final int[] columnTimes,
                                   final int[] columnDayOfMonths,
                                   final String[] columnPrefixes,
                                   final String[] columnPropertyKeys,
                                   final String[] columnAttributeIds,
                                   final boolean[] columnIgnoreForEnumerationParameters,
                                   final boolean[] columnIgnoreForNumericalParameters,
                                   final boolean[] columnRequireEnumerationParameters,
                                   final boolean[] columnRequireNumericalParameters,
                                   final String[] columnFlagSourceColumnIds,
                                   String[] defaultValues,
                                   final boolean usedForExporting,
                                   final ConfigFile configFile) {
        // When exporting, a table may hold any number of each date and time column type. Otherwise
        // each of these types is capped at one column by the max checks in checkArguments.
        final int maxNumColumn = usedForExporting ? Integer.MAX_VALUE : 1;

        // Runs before any field is set or any array is indexed, so the later code can read every
        // per-column array at any column position.
        checkArguments(columnTypes, columnNames, columnUnits, columnTimes, columnDayOfMonths, columnFlagSourceColumnIds, columnValueParserFactories, columnPatterns, columnLocationIds, columnParameterIds, columnPrefixes, columnPropertyKeys, columnAttributeIds, columnIgnoreForEnumerationParameters, columnIgnoreForNumericalParameters, columnRequireEnumerationParameters, columnRequireNumericalParameters, maxNumColumn);

        this.tableName = tableName;
        this.columnCount = columnNames.length;
        // Counted on the argument array before any copy is made; remainNonSkippedColumns relies on
        // this count to size its compacted arrays.
        this.skippedColumnsCount = ObjectArrayUtils.countReference(columnTypes, ColumnType.SKIPPED);
        this.columnTypes = ColumnType.clasz.copyOfArray(columnTypes);
        this.columnNames = Clasz.strings.copyOfArray(columnNames);
        this.columnPatterns = Clasz.strings.copyOfArray(columnPatterns);
        this.columnLocationIds = Clasz.strings.copyOfArray(columnLocationIds);
        this.ensembleMemberIndices = ensembleMemberIndices == null ? null : Clasz.ints.copyOfArray(ensembleMemberIndices);
        this.columnParameterIds = Clasz.strings.copyOfArray(columnParameterIds);
        this.columnUnits = Clasz.strings.copyOfArray(columnUnits);
        this.columnPrefixes = ObjectUtils.unsafe(columnPrefixes);
        this.columnPropertyKeys = ObjectUtils.unsafe(columnPropertyKeys);
        this.columnAttributeIds = ObjectUtils.unsafe(columnAttributeIds);
        this.columnFlagSourceColumnIds = ObjectUtils.unsafe(columnFlagSourceColumnIds);
        this.columnValueParserFactories = columnValueParserFactories.clone();
        this.columnIgnoreForEnumerationParameters = ObjectUtils.unsafe(columnIgnoreForEnumerationParameters);
        this.columnIgnoreForNumericalParameters = ObjectUtils.unsafe(columnIgnoreForNumericalParameters);
        this.columnRequireEnumerationParameters = ObjectUtils.unsafe(columnRequireEnumerationParameters);
        this.columnRequireNumericalParameters = ObjectUtils.unsafe(columnRequireNumericalParameters);
        // Each single-use type gets the position of its first occurrence; checkArguments caps most
        // of these types at one column, but only maxNumColumn for date and time types when
        // exporting.
        this.dateTimeColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.DATE_TIME);
        this.dateColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.DATE);
        this.yearColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.YEAR);
        this.monthColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.MONTH);
        this.dayColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.DAY);
        this.timeColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.TIME);
        this.hourColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.HOUR);
        this.minuteColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.MINUTE);
        this.secondColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.SECOND);
        this.forecastDateTimeColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.FORECAST_DATE_TIME);
        this.forecastDateColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.FORECAST_DATE);
        this.forecastTimeColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.FORECAST_TIME);
        this.startDateTimeColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.START_DATE_TIME);
        this.endDateTimeColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.END_DATE_TIME);
        this.locationIdColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.LOCATION);
        this.parameterIdColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.PARAMETER);
        this.ensembleIdColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.ENSEMBLE);
        this.ensembleMemberIdColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.ENSEMBLEMEMBER);
        this.flagColumnCount = ObjectArrayUtils.countReference(this.columnTypes, ColumnType.FLAG);
        // Only a lone FLAG column gets a direct position; see createValueColumnFlagColumnIndexMap
        // for tables with several flag columns.
        this.flagColumnIndex = flagColumnCount == 1 ? ObjectArrayUtils.indexOf(columnTypes, ColumnType.FLAG) : -1;
        this.commentColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.COMMENT);
        this.userColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.USER);
        this.unitColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.UNIT);
        this.sampleIdColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.SAMPLE_ID);
        this.limitSymbolColumnIndex = ObjectArrayUtils.indexOf(columnTypes, ColumnType.LIMIT_SYMBOL);
        this.columnTimes = Clasz.ints.copyOfArray(columnTimes);
        this.columnDayOfMonths = Clasz.ints.copyOfArray(columnDayOfMonths);

        // Example: columnTimes {0, 60, 30} gives columnMaxTime 60.
        this.columnMaxTime = IntArrayUtils.max(columnTimes);
        this.columnMaxDayOfMonth = IntArrayUtils.max(columnDayOfMonths);

        this.defaultValues = defaultValues;
        // A time-of-day column alone cannot give a full timestamp, so a DATE column or a YEAR
        // column must also be present.
        if (timeColumnIndex != -1 && dateColumnIndex == -1 && yearColumnIndex == -1)
            throw new IllegalArgumentException("Also specify a date column or a year, month and day column, when time column is specified");
        // When both DATE and TIME columns exist, patterns must be given on both or on neither.
        // This check and the next one reject the two one-sided cases.
        if (timeColumnIndex != -1 && dateColumnIndex != -1 && columnPatterns[timeColumnIndex] != null && columnPatterns[dateColumnIndex] == null)
            throw new IllegalArgumentException("Also specify a date pattern when a time pattern is specified");
        if (timeColumnIndex != -1 && dateColumnIndex != -1 && columnPatterns[dateColumnIndex] != null && columnPatterns[timeColumnIndex] == null)
            throw new IllegalArgumentException("Also specify a time pattern when a date pattern is specified");
        // This check must come before the two pattern checks below: it ensures
        // forecastDateColumnIndex is not -1 whenever FORECAST_TIME exists, so
        // columnPatterns[forecastDateColumnIndex] cannot be read at position -1.
        if (forecastTimeColumnIndex != -1 && forecastDateColumnIndex == -1)
            throw new IllegalArgumentException("Also specify a forecast date column when a forecast time column is specified");
        if (forecastTimeColumnIndex != -1 && columnPatterns[forecastTimeColumnIndex] != null && columnPatterns[forecastDateColumnIndex] == null)
            throw new IllegalArgumentException("Also specify a forecast date pattern when a forecast time pattern specified");
        if (forecastTimeColumnIndex != -1 && columnPatterns[forecastDateColumnIndex] != null && columnPatterns[forecastTimeColumnIndex] == null)
            throw new IllegalArgumentException("Also specify a forecast time pattern when a forecast date pattern specified");
        this.configFile = configFile;
        // A unit may come either from a UNIT column for all values or from the per-column unit of
        // a VALUE column, never both. Any VALUE column with its own unit fails when a UNIT column
        // exists.
        for (int index = 0; index < columnTypes.length; index++)
            if (columnTypes[index] == ColumnType.VALUE && columnUnits[index] != null && unitColumnIndex != -1)
                throw new IllegalArgumentException("When unit specified for value column, unit column should not be specified");

        this.attributeColumnIndices = getColumnIndices(columnTypes, ColumnType.ATTRIBUTE);
        this.qualifierColumnIndices = getColumnIndices(columnTypes, ColumnType.QUALIFIER);
        this.propertyColumnIndices = getColumnIndices(columnTypes, ColumnType.PROPERTY);
        this.flagSourceColumnIndices = getColumnIndices(columnTypes, ColumnType.FLAG_SOURCE_COLUMN);
        
        // Must run after the constructor checks. It may throw when a flag column's parameter and
        // location ids match no value column.
        createValueColumnFlagColumnIndexMap(columnTypes, columnParameterIds, columnLocationIds);
        this.usedForExporting = usedForExporting;
    }

    /**
     * Every per-column array is passed to notNullAndLengthOf together with columnTypes.length.
     * Each max call pairs a limit with the count of one column type; maxNumColumn applies to date
     * and time types. The not calls list rejected combinations, for example TIME or DATE together
     * with DATE_TIME, only part of YEAR, MONTH and DAY, SECOND without HOUR and MINUTE, MINUTE
     * without HOUR, and a table with neither a VALUE nor a COMMENT column.
     */
    private void checkArguments(ColumnType[] columnTypes, String[] columnNames, String[] columnUnits, int[] columnTimes, int[] columnDayOfMonths, String[] columnFlagSourceColumnIds, Supplier<Parser<TimeSeriesContentHandler>, Exception>[] columnValueParserFactories, String[] columnPatterns, String[] columnLocationIds, String[] columnParameterIds, String[] columnPrefixes, String[] columnPropertyKeys, String[] columnAttributeIds, boolean[] columnIgnoreForEnumerationParameters, boolean[] columnIgnoreForNumericalParameters, boolean[] columnRequireEnumerationParameters, boolean[] columnRequireNumericalParameters, int maxNumColumn) {
        Arguments.require.notNull(columnTypes).
                notNullAndLengthOf(columnTypes.length, columnTimes).
                notNullAndLengthOf(columnTypes.length, columnFlagSourceColumnIds).
                notNullAndLengthOf(columnTypes.length, columnNames).
                notNullAndLengthOf(columnTypes.length, columnPatterns).
                notNullAndLengthOf(columnTypes.length, columnLocationIds).
                notNullAndLengthOf(columnTypes.length, columnParameterIds).
                notNullAndLengthOf(columnTypes.length, columnUnits).
                notNullAndLengthOf(columnTypes.length, columnValueParserFactories).
                notNullAndLengthOf(columnTypes.length, columnTimes).
                notNullAndLengthOf(columnTypes.length, columnDayOfMonths).
                notNullAndLengthOf(columnTypes.length, columnPrefixes).
                notNullAndLengthOf(columnTypes.length, columnPropertyKeys).
                notNullAndLengthOf(columnTypes.length, columnAttributeIds).
                notNullAndLengthOf(columnTypes.length, columnFlagSourceColumnIds).
                notNullAndLengthOf(columnTypes.length, columnIgnoreForEnumerationParameters).
                notNullAndLengthOf(columnTypes.length, columnIgnoreForNumericalParameters).
                notNullAndLengthOf(columnTypes.length, columnRequireEnumerationParameters).
                notNullAndLengthOf(columnTypes.length, columnRequireNumericalParameters).

                max(maxNumColumn, countReference(columnTypes, DATE_TIME)).
                max(maxNumColumn, countReference(columnTypes, DATE)).
                max(maxNumColumn, countReference(columnTypes, YEAR)).
                max(maxNumColumn, countReference(columnTypes, MONTH)).
                max(maxNumColumn, countReference(columnTypes, DAY)).
                max(maxNumColumn, countReference(columnTypes, TIME)).
                max(maxNumColumn, countReference(columnTypes, HOUR)).
                max(maxNumColumn, countReference(columnTypes, MINUTE)).
                max(maxNumColumn, countReference(columnTypes, SECOND)).
                not(countReference(columnTypes, TIME) == 1 && countReference(columnTypes, DATE) == 0 && (countReference(columnTypes, YEAR) == 0 || countReference(columnTypes, MONTH) == 0 || countReference(columnTypes, DAY) == 0)).
                not(countReference(columnTypes, TIME) == 1 && countReference(columnTypes, DATE_TIME) > 0).
                not(countReference(columnTypes, DATE) == 1 && countReference(columnTypes, DATE_TIME) > 0).
                not((countReference(columnTypes, YEAR) == 1 || countReference(columnTypes, MONTH) == 1 || countReference(columnTypes, DAY) == 1) && (countReference(columnTypes, YEAR) == 0 || countReference(columnTypes, MONTH) == 0 || countReference(columnTypes, DAY) == 0)).
                not(countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, YEAR) > 0).
                not(countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, MONTH) > 0).
                not(countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, DAY) > 0).
                not(countReference(columnTypes, DATE) == 1 && countReference(columnTypes, YEAR) > 0).
                not(countReference(columnTypes, DATE) == 1 && countReference(columnTypes, MONTH) > 0).
                not(countReference(columnTypes, DATE) == 1 && countReference(columnTypes, DAY) > 0).
                not(countReference(columnTypes, SECOND) == 1 && (countReference(columnTypes, MINUTE) == 0 || countReference(columnTypes, HOUR) == 0)).
                not(countReference(columnTypes, MINUTE) == 1 && countReference(columnTypes, HOUR) == 0).
                not(countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, HOUR) > 0).
                not(countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, MINUTE) > 0).
                not(countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, SECOND) > 0).
                not(countReference(columnTypes, TIME) == 1 && countReference(columnTypes, HOUR) > 0).
                not(countReference(columnTypes, TIME) == 1 && countReference(columnTypes, MINUTE) > 0).
                not(countReference(columnTypes, TIME) == 1 && countReference(columnTypes, SECOND) > 0).
                max(maxNumColumn, countReference(columnTypes, FORECAST_DATE_TIME)).
                max(maxNumColumn, countReference(columnTypes, FORECAST_DATE)).
                max(maxNumColumn, countReference(columnTypes, FORECAST_TIME)).
                max(maxNumColumn, countReference(columnTypes, START_DATE_TIME)).
                max(maxNumColumn, countReference(columnTypes, END_DATE_TIME)).
                not(countReference(columnTypes, FORECAST_TIME) == 1 && countReference(columnTypes, FORECAST_DATE_TIME) > 0).
                not(countReference(columnTypes, FORECAST_DATE) == 1 && countReference(columnTypes, FORECAST_DATE_TIME) > 0).
                max(1, countReference(columnTypes, COMMENT)).
                max(1, countReference(columnTypes, USER)).
                max(1, countReference(columnTypes, LOCATION)).
                max(1, countReference(columnTypes, PARAMETER)).
                max(1, countReference(columnTypes, UNIT)).
                max(1, countReference(columnTypes, SAMPLE_ID)).
                not(countReference(columnTypes, VALUE) == 0 && countReference(columnTypes, COMMENT) == 0).
                max(128, countReference(columnTypes, FLAG_SOURCE_COLUMN));
    }

    /**
     * Pairs each FLAG column with a VALUE column that has equal parameter and location ids. The
     * map has one slot per column and is pre-filled with -1. With zero or one FLAG column the map
     * stays all -1, and callers use flagColumnIndex instead.
     */
    private void createValueColumnFlagColumnIndexMap(ColumnType[] columnTypes, String[] columnParameterIds, String[] columnLocationIds) {
        int[] flagColumnIndices = getColumnIndices(columnTypes, ColumnType.FLAG);
        this.valueColumnFlagColumnIndices = new int[columnTypes.length];
        Arrays.fill(valueColumnFlagColumnIndices, -1);
        if (flagColumnIndices.length > 1) {
            for (int flagColumnIndex : flagColumnIndices) {
                String parameterId = columnParameterIds[flagColumnIndex];
                String locationId = columnLocationIds[flagColumnIndex];
                boolean found = false;
                for (int i = 0; i < columnTypes.length; i++)
                    if (columnTypes[i] == ColumnType.VALUE && TextUtils.equals(columnParameterIds[i], parameterId) && TextUtils.equals(columnLocationIds[i], locationId)) {
                        this.valueColumnFlagColumnIndices[i] = flagColumnIndex;
                        found = true;
                        break;
                    }
                // The message names the location id when the flag column has no parameter id, and
                // the parameter id otherwise.
                if (!found)
                    throw new RuntimeException(String.format("Config.Error: Flag column configured with %s which does not have a value column",
                            parameterId == null ? "location id " + locationId : "parameter id " + parameterId));
            }
        }
    }

    /**
     * Counts first so the result is sized exactly, then records matching positions in ascending
     * order. Example: types [VALUE, QUALIFIER, VALUE, QUALIFIER] with QUALIFIER gives [1, 3].
     */
    private static int[] getColumnIndices(final ColumnType[] columnTypes, final ColumnType flagColumnType) {
        final int count = ObjectArrayUtils.countReference(columnTypes, flagColumnType);
        final int[] ret;
        // With no match, the shared empty int array from Clasz.ints is returned instead of a new
        // one.
        if (count == 0)
            ret = Clasz.ints.emptyArray();
        else {
            ret = new int[count];
            int index = 0;
            for (int i = 0; i < columnTypes.length; i++)
                if (columnTypes[i] == flagColumnType)
                    ret[index++] = i;
        }
        return ret;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public ColumnType getColumnType(final int index) {
        return columnTypes[index];
    }

    public String getColumnName(final int index) {
        return columnNames[index];
    }

    public String[] getColumnNames() {
        return Clasz.strings.copyOfArray(columnNames);
    }

    public String getColumnPattern(final int index) {
        return columnPatterns[index];
    }

    public String getColumnLocationId(final int index) {
        return columnLocationIds[index];
    }

    public String getColumnParameterId(final int index) {
        return columnParameterIds[index];
    }

    /**
     * Returns -1 for every column when no ensemble member indices were supplied.
     */
    public int getEnsembleMemberIndex(final int index) {
        return ensembleMemberIndices == null ? -1 : ensembleMemberIndices[index];
    }

    public String getColumnPrefix(final int index) {
        return columnPrefixes[index];
    }

    public String getColumnPropertyKey(final int index) {
        return columnPropertyKeys[index];
    }

    public String getColumnAttributeId(final int index) {
        return columnAttributeIds[index];
    }

    public String getFlagSourceColumnId(final int index) {
        return columnFlagSourceColumnIds[index];
    }

    public int getColumnTime(final int index) {
        return columnTimes[index];
    }

    public int getColumnDayOfMonth(final int index) {
        return columnDayOfMonths[index];
    }

    public boolean isColumnIgnoreForEnumerationParameters(int index) {
        return columnIgnoreForEnumerationParameters[index];
    }

    public boolean isColumnIgnoreForNumericalParameters(int index) {
        return columnIgnoreForNumericalParameters[index];
    }

    public boolean isColumnRequireEnumerationParameters(int index) {
        return columnRequireEnumerationParameters[index];
    }

    public boolean isColumnRequireNumericalParameters(int index) {
        return columnRequireNumericalParameters[index];
    }

    /**
     * Largest per-column time value, cached at construction so callers need not scan columnTimes.
     */
    public int getColumnMaxTime() {
        return columnMaxTime;
    }

    public int getColumnMaxDayOfMonth() {
        return columnMaxDayOfMonth;
    }

    public String getColumnUnit(final int index) {
        return columnUnits[index];
    }

    public Supplier<Parser<TimeSeriesContentHandler>, Exception> getColumnValueParserFactory(final int index) {
        return columnValueParserFactories[index];
    }

    /**
     * Like every other *ColumnIndex getter here, this returns a position in the per-column arrays,
     * or -1 when the table has no column of that type.
     */
    public int getDateTimeColumnIndex() {
        return dateTimeColumnIndex;
    }

    public int getForecastDateTimeColumnIndex() {
        return forecastDateTimeColumnIndex;
    }

    public int getForecastDateColumnIndex() {
        return forecastDateColumnIndex;
    }

    public int getForecastTimeColumnIndex() {
        return forecastTimeColumnIndex;
    }

    public int getDateColumnIndex() {
        return dateColumnIndex;
    }

    public int getYearColumnIndex() {
        return yearColumnIndex;
    }

    public int getMonthColumnIndex() {
        return monthColumnIndex;
    }

    public int getDayColumnIndex() {
        return dayColumnIndex;
    }

    public int getTimeColumnIndex() {
        return timeColumnIndex;
    }

    public int getHourColumnIndex() {
        return hourColumnIndex;
    }

    public int getMinuteColumnIndex() {
        return minuteColumnIndex;
    }

    public int getSecondColumnIndex() {
        return secondColumnIndex;
    }

    public int getStartDateTimeColumnIndex() {
        return startDateTimeColumnIndex;
    }

    public int getEndDateTimeColumnIndex() {
        return endDateTimeColumnIndex;
    }

    public int getLocationIdColumnIndex() {
        return locationIdColumnIndex;
    }

    public int getParameterIdColumnIndex() {
        return parameterIdColumnIndex;
    }

    public int getEnsembleIdColumnIndex() {
        return ensembleIdColumnIndex;
    }

    public int getEnsembleMemberIdColumnIndex() {
        return ensembleMemberIdColumnIndex;
    }

    public int getCommentColumnIndex() {
        return commentColumnIndex;
    }

    public int getUserColumnIndex() {
        return userColumnIndex;
    }

    /**
     * Returns -1 when there are several FLAG columns, even though hasFlagColumn is then true; use
     * getValueColumnFlagColumnIndex in that case.
     */
    public int getFlagColumnIndex() {
        return flagColumnIndex;
    }

    /**
     * True for one or more FLAG columns, unlike getFlagColumnIndex, which is set only for exactly
     * one.
     */
    public boolean hasFlagColumn() {
        return flagColumnCount > 0;
    }

    public int getUnitColumnIndex() {
        return unitColumnIndex;
    }
    
    public int getSampleIdColumnIndex() {
        return sampleIdColumnIndex;
    }

    /**
     * This and the following name getters return null when the column type is absent, and never
     * index columnNames at position -1.
     */
    public String getDateTimeColumnName() {
        return dateTimeColumnIndex == -1 ? null : columnNames[dateTimeColumnIndex];
    }

    public String getDateColumnName() {
        return dateColumnIndex == -1 ? null : columnNames[dateColumnIndex];
    }

    public String getYearColumnName() {
        return yearColumnIndex == -1 ? null : columnNames[yearColumnIndex];
    }

    public String getMonthColumnName() {
        return monthColumnIndex == -1 ? null : columnNames[monthColumnIndex];
    }

    public String getDayColumnName() {
        return dayColumnIndex == -1 ? null : columnNames[dayColumnIndex];
    }

    public String getTimeColumnName() {
        return timeColumnIndex == -1 ? null : columnNames[timeColumnIndex];
    }

    public String getHourColumnName() {
        return hourColumnIndex == -1 ? null : columnNames[hourColumnIndex];
    }

    public String getMinuteColumnName() {
        return minuteColumnIndex == -1 ? null : columnNames[minuteColumnIndex];
    }

    public String getSecondColumnName() {
        return secondColumnIndex == -1 ? null : columnNames[secondColumnIndex];
    }

    public String getForecastDateTimeColumnName() {
        return forecastDateTimeColumnIndex == -1 ? null : columnNames[forecastDateTimeColumnIndex];
    }

    public String getForecastDateColumnName() {
        return forecastDateColumnIndex == -1 ? null : columnNames[forecastDateColumnIndex];
    }

    public String getForecastTimeColumnName() {
        return forecastTimeColumnIndex == -1 ? null : columnNames[forecastTimeColumnIndex];
    }

    public String getLocationIdColumnName() {
        return locationIdColumnIndex == -1 ? null : columnNames[locationIdColumnIndex];
    }

    public String getParameterIdColumnName() {
        return parameterIdColumnIndex == -1 ? null : columnNames[parameterIdColumnIndex];
    }

    public String getCommentColumnName() {
        return commentColumnIndex == -1 ? null : columnNames[commentColumnIndex];
    }

    public String getUserColumnName() {
        return userColumnIndex == -1 ? null : columnNames[userColumnIndex];
    }

    public String getFlagColumnName() {
        return flagColumnIndex == -1 ? null : columnNames[flagColumnIndex];
    }

    /**
     * Builds a layout without SKIPPED columns, keeping the order of the rest. Example: types
     * [DATE_TIME, SKIPPED, VALUE, SKIPPED, FLAG] keep columns 0, 2 and 4 as 0, 1 and 2, and the
     * rebuilt instance reports flagColumnIndex 2.
     */
    public TimeSeriesTableMetadata remainNonSkippedColumns() {
        // With nothing to drop, returning the same instance avoids rebuilding it and running
        // validation again.
        if (skippedColumnsCount == 0)
            return this;
        final int count = columnCount - skippedColumnsCount;
        // TODO: use array of objects instead of this to many arrays
        final ColumnType[] newColumnTypes = new ColumnType[count];
        final String[] newColumnNames = new String[count];
        final String[] newColumnPatterns = new String[count];
        final String[] newColumnLocationIds = new String[count];
        final String[] newColumnParameterIds = new String[count];
        final String[] newColumnUnits = new String[count];
        final String[] tmp = new String[count];
        final String[] newColumnPropertyKeys = new String[count];
        final String[] newColumnPrefixes = new String[count];
        final String[] newColumnAttributeIds = new String[count];
        final String[] newColumnFlagSourceColumnIds = new String[count];
        final int[] newColumnTimes = new int[count];
        final int[] newColumnDayOfMonths = new int[count];
        final Supplier[] newColumnValueParserFactories = new Supplier[count];
        final boolean[] newColumnIgnoreForEnumerationParameters = new boolean[count];
        final boolean[] newColumnIgnoreForNumericalParameters = new boolean[count];
        final boolean[] newColumnRequireEnumerationParameters = new boolean[count];
        final boolean[] newColumnRequireNumericalParameters = new boolean[count];
        // Stays null when this instance has no default values, so the rebuilt instance has none
        // either.
        final String[] newDefaultValues = defaultValues == null ? null : new String[count];
        int j = 0;
        // j counts kept columns and ends equal to count, so each resizeArray(…, j) call keeps the
        // full length of the compacted arrays.
        for (int i = 0; i < columnCount; i++)
            if (columnTypes[i] != SKIPPED) {
                newColumnTypes[j] = columnTypes[i];
                newColumnNames[j] = columnNames[i];
                newColumnPatterns[j] = columnPatterns[i];
                newColumnLocationIds[j] = columnLocationIds[i];
                newColumnParameterIds[j] = columnParameterIds[i];
                newColumnUnits[j] = columnUnits[i];
                newColumnValueParserFactories[j] = columnValueParserFactories[i];
                newColumnTimes[j] = columnTimes[i];
                newColumnDayOfMonths[j] = columnDayOfMonths[i];
                newColumnPrefixes[j] = columnPrefixes[i];
                newColumnPropertyKeys[j] = columnPropertyKeys[i];
                newColumnAttributeIds[j] = columnAttributeIds[i];
                newColumnFlagSourceColumnIds[j] = columnFlagSourceColumnIds[i];
                newColumnIgnoreForEnumerationParameters[j] = columnIgnoreForEnumerationParameters[i];
                newColumnIgnoreForNumericalParameters[j] = columnIgnoreForNumericalParameters[i];
                newColumnRequireEnumerationParameters[j] = columnRequireEnumerationParameters[i];
                newColumnRequireNumericalParameters[j] = columnRequireNumericalParameters[i];
                if (newDefaultValues != null) newDefaultValues[j] = defaultValues[i];
                j++;
            }
        // Going through the constructor revalidates the compacted layout and recomputes every
        // position, position list and the flag map. Ensemble member indices are passed as null, so
        // the result reports -1 for them.
        return new TimeSeriesTableMetadata(tableName, ColumnType.clasz.resizeArray(newColumnTypes,j),
                Clasz.strings.resizeArray(newColumnNames,j),
                Clasz.strings.resizeArray(newColumnPatterns,j), Clasz.strings.resizeArray(newColumnLocationIds,j),
                Clasz.strings.resizeArray(newColumnParameterIds,j), null, Clasz.strings.resizeArray(newColumnUnits,j),
                Supplier.clasz.resizeArray(newColumnValueParserFactories,j), Clasz.ints.resizeArray(newColumnTimes,j),
                Clasz.ints.resizeArray(newColumnDayOfMonths,j),
                Clasz.strings.resizeArray(newColumnPrefixes,j), Clasz.strings.resizeArray(newColumnPropertyKeys,j),
                Clasz.strings.resizeArray(newColumnAttributeIds,j),
                newColumnIgnoreForEnumerationParameters,newColumnIgnoreForNumericalParameters,
                newColumnRequireEnumerationParameters,newColumnRequireNumericalParameters,
                Clasz.strings.resizeArray(newColumnFlagSourceColumnIds,j), newDefaultValues, usedForExporting, configFile);
    }

    /**
     * Returns one slot per column, null where the column has no factory. Each call asks every
     * factory for a parser through get, and any exception from a factory propagates to the caller.
     */
    public Parser<TimeSeriesContentHandler>[] createParsers() throws Exception {
        final Parser[] parsers = new Parser[columnCount];
        for (int i = 0; i < parsers.length; i++) {
            final Supplier<Parser<TimeSeriesContentHandler>, Exception> parserFactory = columnValueParserFactories[i];
            if (parserFactory != null)
                parsers[i] = parserFactory.get();
        }
        return parsers;
    }

    /**
     * Returns one format per column, null where the column has no pattern. Locale.US fixes the
     * language used for month and day names in every pattern.
     */
    public FastDateFormat[] createDateTimeFormats(final TimeZone timeZone) {
        final FastDateFormat[] dateTimeFormats = new FastDateFormat[columnCount];
        for (int i = 0; i < dateTimeFormats.length; i++) {
            final String pattern = columnPatterns[i];
            if (pattern != null) {
                final ColumnType columnType = columnTypes[i];
                // TIME and FORECAST_TIME columns always use GMT, whatever timeZone is passed. All
                // other patterned columns, date columns included, use the supplied zone.
                final boolean isUtc = columnType == TIME || columnType == FORECAST_TIME;
                dateTimeFormats[i] = FastDateFormat.getInstance(pattern, isUtc ? TimeZoneUtils.GMT : timeZone, Locale.US, null);
            }
        }
        return dateTimeFormats;
    }

    public int getQualifierColumnCount() {
        return qualifierColumnIndices.length;
    }

    /**
     * index is the ordinal among qualifier columns, from 0 to getQualifierColumnCount() - 1. The
     * result is the column position; for [VALUE, QUALIFIER, VALUE, QUALIFIER], index 1 gives 3.
     * The property, attribute and flag-source getters below work the same way.
     */
    public int getQualifierColumnIndex(final int index) {
        return qualifierColumnIndices[index];
    }

    public int getPropertyColumnCount() {
        return propertyColumnIndices.length;
    }

    public int getPropertyColumnIndex(final int index) {
        return propertyColumnIndices[index];
    }

    public int getAttributeColumnCount() {
        return attributeColumnIndices.length;
    }

    public int getAttributeColumnIndex(final int index) {
        return attributeColumnIndices[index];
    }

    public int getFlagSourceColumnCount() {
        return flagSourceColumnIndices.length;
    }

    public int getFlagSourceColumnIndex(final int index) {
        return flagSourceColumnIndices[index];
    }

    /**
     * Reads the array passed to the constructor directly; containsDefaultValues reports whether
     * any entry is non-null.
     */
    public String getDefaultValue(final int column) {
        return defaultValues[column];
    }

    public boolean containsDefaultValues() {
        return ObjectArrayUtils.containsNonNull(defaultValues);
    }

    /**
     * valueColumnIndex is a column position. The result is the paired FLAG column position, or -1
     * for non-value columns, unpaired value columns, and tables with fewer than two flag columns.
     */
    public int getValueColumnFlagColumnIndex(final int valueColumnIndex) {
        return valueColumnFlagColumnIndices[valueColumnIndex];
    }
    
    public int getLimitSymbolColumnIndex() {
        return limitSymbolColumnIndex;
    }

    public boolean containsColumnNames() {
        return ObjectArrayUtils.containsNonNull(columnNames);
    }
    
    public boolean containsColumnType(ColumnType columnType) {
        return ObjectArrayUtils.contains(columnTypes, columnType);
    }

    public boolean containsColumnParameterId() {
        return ObjectArrayUtils.containsNonNull(columnParameterIds);
    }

    public boolean containsColumnLocationId() {
        return ObjectArrayUtils.containsNonNull(columnLocationIds);
    }

    /**
     * Counts VALUE columns, which may repeat, so any count of one or more is enough.
     */
    public boolean hasValueColumn() {
        return countReference(columnTypes, ColumnType.VALUE) >= 1;
    }

    /**
     * True only for exactly one COMMENT column; the USER check below works the same way.
     */
    public boolean hasCommentColumn() {
        return countReference(columnTypes, ColumnType.COMMENT) == 1;
    }
    
    public boolean hasUserColumn() {
        return countReference(columnTypes, ColumnType.USER) == 1;
    }
    
    public ConfigFile getConfigFile() {
        return configFile;
    }
}
