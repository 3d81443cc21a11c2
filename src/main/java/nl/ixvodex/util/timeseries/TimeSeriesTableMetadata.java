/*
 * Describes the column layout of a time-series table, with each column's type and settings held in
 * parallel arrays indexed by column position. The constructor checks that every array matches
 * columnTypes in length and that the date, time and forecast columns form a consistent set. It
 * then caches the position of each single-role column, or -1 when absent, and builds index lists
 * for roles that may repeat. Readers query by column index or fetch those cached positions, and
 * they create per-column parsers and date formats on demand. remainNonSkippedColumns builds a
 * compacted copy through the same constructor, so the copy passes the same checks.
 */
package nl.ixvodex.util.timeseries;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.Parser;

import static nl.ixvodex.util.Clasz.ints;
import static nl.ixvodex.util.ObjectArrayUtils.containsNonNull;
import static nl.ixvodex.util.ObjectArrayUtils.countReference;
import static nl.ixvodex.util.timeseries.ColumnType.*;

/**
 * All state is assigned in the constructor, and no method changes it afterwards, so
 * remainNonSkippedColumns can hand out this instance when nothing needs removing.
 */
public final class TimeSeriesTableMetadata
{
	private final String tableName;
	/**
	 * Taken from columnNames.length, which the constructor's length checks make equal to
	 * columnTypes.length.
	 */
	private final int columnCount;
    /**
     * Number of SKIPPED columns; zero lets remainNonSkippedColumns return this instance unchanged.
     */
    private final int skippedColumnsCount;
	/**
	 * This and the following per-column arrays share one length and are indexed by column
	 * position.
	 */
	private final ColumnType[] columnTypes;
	private final String[] columnNames;
	private final String[] columnPatterns;
	private final String[] columnLocationIds;
	private final String[] columnParameterIds;
	private final String[] columnUnits;
	private final String[] columnPrefixes;
	private final String[] columnPropertyKeys;
	private final String[] columnAttributeIds;
    private final String[] columnFlagSourceColumnIds;
	/**
	 * A null entry means the column has no value parser; createParsers leaves that slot null.
	 */
	private final Supplier<Parser<TimeSeriesContentHandler>, Exception>[] columnValueParserFactories;
	private final int[] columnTimes;
	private final int[] columnDayOfMonths;
	/**
	 * Position of the first column of each single-role type, or -1 when the table has none; with
	 * usedForExporting several columns may share a type and only the first is recorded.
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
	private final int locationIdColumnIndex;
	private final int parameterIdColumnIndex;
	private final int commentColumnIndex;
	private final int userColumnIndex;
	/**
	 * Set only when exactly one FLAG column exists; with none or several it is -1 and
	 * valueColumnFlagColumnIndices is used instead.
	 */
	private final int flagColumnIndex;
	private final int unitColumnIndex;
	private final int sampleIdColumnIndex;
	/**
	 * Largest entry of columnTimes, computed once in the constructor.
	 */
	private final int columnMaxTime;
	private final int columnMaxDayOfMonth;
    private final int limitSymbolColumnIndex;
	/**
	 * Ascending positions of every column of the matching repeatable type; empty when there is
	 * none.
	 */
	private final int[] attributeColumnIndices;
	private final int[] qualifierColumnIndices;
	private final int[] propertyColumnIndices;
	/**
	 * Per column, the FLAG column matched to that VALUE column, else -1; it is left non-final
	 * because a helper called from the constructor fills it.
	 */
	private int[] valueColumnFlagColumnIndices;
    private final int[] flagSourceColumnIndices;
    private final boolean[] columnIgnoreForEnumerationParameters;
    private final boolean[] columnIgnoreForNumericalParameters;
    /**
     * Kept so remainNonSkippedColumns rebuilds the copy under the same count limits.
     */
    private final boolean usedForExporting;

	public String getTableName() { return tableName; }

	/**
	 * Validates the layout first, then copies and indexes it; it fails on the first violated rule,
	 * before any field is assigned.
	 */
	public TimeSeriesTableMetadata(
		String tableName,
		ColumnType[] columnTypes,
		String[] columnNames,
		String[] columnPatterns,
		String[] columnLocationIds,
		String[] columnParameterIds,
		String[] columnUnits,
		Supplier<Parser<TimeSeriesContentHandler>, Exception>[] columnValueParserFactories,
		int[] columnTimes,
		int[] columnDayOfMonths,
		String[] columnPrefixes,
		String[] columnPropertyKeys,
		String[] columnAttributeIds,
        boolean[] columnIgnoreForEnumerationParameters,
        boolean[] columnIgnoreForNumericalParameters,
		String[] columnFlagSourceColumnIds,
		boolean usedForExporting
	)
	{
        // When importing, each date and time part may appear in at most one column, so the single
        // cached index identifies it; exporting lifts that cap.
        final int maximum = usedForExporting ? Integer.MAX_VALUE : 1;
	    // The date rules say DATE_TIME excludes DATE, TIME and every part column, DATE excludes
	    // YEAR, MONTH and DAY, and those three appear all together or not at all. SECOND needs
	    // MINUTE and HOUR, and MINUTE needs HOUR. A table must hold a VALUE or COMMENT column.
	    // Example: TIME with YEAR and MONTH but no DAY and no DATE breaks the first not rule.
	    Arguments.require.notNull(columnTypes).notNullAndLengthOf(columnTypes.length, columnTimes)
            .notNullAndLengthOf(columnTypes.length, columnFlagSourceColumnIds)
            .notNullAndLengthOf(columnTypes.length, columnNames)
			.notNullAndLengthOf(columnTypes.length, columnPatterns)
			.notNullAndLengthOf(columnTypes.length, columnLocationIds)
			.notNullAndLengthOf(columnTypes.length, columnParameterIds)
			.notNullAndLengthOf(columnTypes.length, columnUnits)
			.notNullAndLengthOf(columnTypes.length, columnValueParserFactories)
			.notNullAndLengthOf(columnTypes.length, columnTimes)
			.notNullAndLengthOf(columnTypes.length, columnDayOfMonths)
			.notNullAndLengthOf(columnTypes.length, columnPrefixes)
			.notNullAndLengthOf(columnTypes.length, columnPropertyKeys)
	        .notNullAndLengthOf(columnTypes.length, columnAttributeIds)
            .notNullAndLengthOf(columnTypes.length, columnFlagSourceColumnIds)
            .notNullAndLengthOf(columnTypes.length, columnIgnoreForEnumerationParameters)
            .notNullAndLengthOf(columnTypes.length, columnIgnoreForNumericalParameters)

		    .max(maximum, countReference(columnTypes, DATE_TIME))
		    .max(maximum, countReference(columnTypes, DATE))
		    .max(maximum, countReference(columnTypes, YEAR))
		    .max(maximum, countReference(columnTypes, MONTH))
		    .max(maximum, countReference(columnTypes, DAY))
		    .max(maximum, countReference(columnTypes, TIME))
		    .max(maximum, countReference(columnTypes, HOUR))
		    .max(maximum, countReference(columnTypes, MINUTE))
		    .max(maximum, countReference(columnTypes, SECOND))
			.not (countReference(columnTypes, TIME) == 1 && countReference(columnTypes, DATE) == 0 && (countReference(columnTypes, YEAR) == 0 || countReference(columnTypes, MONTH) == 0 || countReference(columnTypes, DAY) == 0))
			.not (countReference(columnTypes, TIME) == 1 && countReference(columnTypes, DATE_TIME) > 0)
			.not (countReference(columnTypes, DATE) == 1 && countReference(columnTypes, DATE_TIME) > 0)
			.not ((countReference(columnTypes, YEAR) == 1 || countReference(columnTypes, MONTH) == 1 || countReference(columnTypes, DAY) == 1) && (countReference(columnTypes, YEAR) == 0 || countReference(columnTypes, MONTH) == 0 || countReference(columnTypes, DAY) == 0))
			.not (countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, YEAR) > 0)
			.not (countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, MONTH) > 0)
			.not (countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, DAY) > 0)
			.not (countReference(columnTypes, DATE) == 1 && countReference(columnTypes, YEAR) > 0)
			.not (countReference(columnTypes, DATE) == 1 && countReference(columnTypes, MONTH) > 0)
			.not (countReference(columnTypes, DATE) == 1 && countReference(columnTypes, DAY) > 0)
			.not (countReference(columnTypes, SECOND) == 1 && (countReference(columnTypes, MINUTE) == 0 || countReference(columnTypes, HOUR) == 0))
			.not (countReference(columnTypes, MINUTE) == 1 && countReference(columnTypes, HOUR) == 0)
			.not (countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, HOUR) > 0)
			.not (countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, MINUTE) > 0)
			.not (countReference(columnTypes, DATE_TIME) == 1 && countReference(columnTypes, SECOND) > 0)
			.not (countReference(columnTypes, TIME) == 1 && countReference(columnTypes, HOUR) > 0)
			.not (countReference(columnTypes, TIME) == 1 && countReference(columnTypes, MINUTE) > 0)
			.not (countReference(columnTypes, TIME) == 1 && countReference(columnTypes, SECOND) > 0)

		    // Forecast
		    .max(maximum, countReference(columnTypes, FORECAST_DATE_TIME))
		    .max(maximum, countReference(columnTypes, FORECAST_DATE))
		    .max(maximum, countReference(columnTypes, FORECAST_TIME))
			.not (countReference(columnTypes, FORECAST_TIME) == 1 && countReference(columnTypes, FORECAST_DATE_TIME) > 0)
			.not (countReference(columnTypes, FORECAST_DATE) == 1 && countReference(columnTypes, FORECAST_DATE_TIME) > 0)

		    .max(1, countReference(columnTypes, COMMENT))
		    .max(1, countReference(columnTypes, USER))
		    .max(1, countReference(columnTypes, LOCATION))
		    .max(1, countReference(columnTypes, PARAMETER))
		    .max(1, countReference(columnTypes, UNIT))
		    .max(1, countReference(columnTypes, SAMPLE_ID))
			.not (countReference(columnTypes, VALUE) == 0 && countReference(columnTypes, COMMENT) == 0)

			.max(128, countReference(columnTypes, FLAG_SOURCE_COLUMN));

		// Assignment starts only after the whole validation chain has passed.
		this.tableName = tableName;
		this.columnCount = columnNames.length;
        this.skippedColumnsCount = countReference(columnTypes, SKIPPED);
		this.columnTypes = columnTypes.clone();
		this.columnNames = columnNames.clone();
		this.columnPatterns = columnPatterns.clone();
		this.columnLocationIds = columnLocationIds.clone();
		this.columnParameterIds = columnParameterIds.clone();
		this.columnUnits = columnUnits.clone();
		this.columnPrefixes = columnPrefixes;
		this.columnPropertyKeys = columnPropertyKeys;
		this.columnAttributeIds = columnAttributeIds;
		this.columnFlagSourceColumnIds = columnFlagSourceColumnIds;
		this.columnValueParserFactories = columnValueParserFactories.clone();
		this.columnIgnoreForEnumerationParameters = columnIgnoreForEnumerationParameters;
        this.columnIgnoreForNumericalParameters = columnIgnoreForNumericalParameters;
        // The lookups read the copied array, so the cached positions describe exactly the stored
        // types.
        this.dateTimeColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, DATE_TIME);
		this.dateColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, DATE);
		this.yearColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, YEAR);
		this.monthColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, MONTH);
		this.dayColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, DAY);
		this.timeColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, TIME);
		this.hourColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, HOUR);
		this.minuteColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, MINUTE);
		this.secondColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, SECOND);
		this.forecastDateTimeColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, FORECAST_DATE_TIME);
		this.forecastDateColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, FORECAST_DATE);
		this.forecastTimeColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, FORECAST_TIME);
		this.locationIdColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, LOCATION);
		this.parameterIdColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, PARAMETER);
		// FLAG has no count limit, so a single index is kept only for a lone flag column; picking
		// the first of several would attach it to the wrong value columns.
		this.flagColumnIndex = countReference(columnTypes, FLAG) == 1 ? ObjectArrayUtils.indexOf(this.columnTypes, FLAG) : -1;
		this.commentColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, COMMENT);
		this.userColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, USER);
		this.unitColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, UNIT);
		this.sampleIdColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, SAMPLE_ID);
        this.limitSymbolColumnIndex = ObjectArrayUtils.indexOf(this.columnTypes, LIMIT_SYMBOL);
        // Copied so later changes to the caller's array cannot alter the stored times or
        // columnMaxTime.
        this.columnTimes = ints.copyOfArray(columnTimes);
		this.columnDayOfMonths = columnDayOfMonths.clone();
		this.columnMaxTime = IntArrayUtils.max(this.columnTimes);
		this.columnMaxDayOfMonth = IntArrayUtils.max(this.columnDayOfMonths);
		
		// The count rules above already force YEAR, MONTH and DAY to appear together, so testing
		// yearColumnIndex alone covers the split-date case.
		if (this.timeColumnIndex != -1 && this.dateColumnIndex == -1 && this.yearColumnIndex == -1) throw new IllegalArgumentException("Also specify a date column or a year, month and day column, when time column is specified");
		// A pattern on only one of DATE and TIME is rejected, in either direction, because the two
		// columns are read as a pair.
		if (this.timeColumnIndex != -1 && this.dateColumnIndex != -1 && columnPatterns[this.timeColumnIndex] != null && columnPatterns[this.dateColumnIndex] == null) throw new IllegalArgumentException("Also specify a date pattern when a time pattern is specified");
		if (this.timeColumnIndex != -1 && this.dateColumnIndex != -1 && columnPatterns[this.dateColumnIndex] != null && columnPatterns[this.timeColumnIndex] == null) throw new IllegalArgumentException("Also specify a time pattern when a date pattern is specified");

		// The checks that follow read columnPatterns[forecastDateColumnIndex], which is in range
		// only because this rule guarantees that index is not -1.
		if (this.forecastTimeColumnIndex != -1 && this.forecastDateColumnIndex == -1) throw new IllegalArgumentException("Also specify a forecast date column when a forecast time column is specified");
		if (this.forecastTimeColumnIndex != -1 && columnPatterns[forecastTimeColumnIndex] != null && columnPatterns[forecastDateColumnIndex] == null) throw new IllegalArgumentException("Also specify a forecast date pattern when a forecast time pattern specified");
		if (this.forecastTimeColumnIndex != -1 && columnPatterns[forecastDateColumnIndex] != null && columnPatterns[forecastTimeColumnIndex] == null) throw new IllegalArgumentException("Also specify a forecast time pattern when a forecast date pattern specified");
		// A VALUE column with its own fixed unit cannot coexist with a UNIT column; example: types
		// [VALUE, UNIT] with columnUnits[0] set to a unit string fail here.
		for (int i = 0; i < columnTypes.length; i++)
			if (columnTypes[i] == VALUE && columnUnits[i] != null && unitColumnIndex != -1)
				throw new IllegalArgumentException("When unit specified for value column, unit column should not be specified");

		// These lists are built from the caller's array, which holds the same types as the stored
		// copy.
		this.attributeColumnIndices = getColumnIndices(columnTypes, ATTRIBUTE);
		this.qualifierColumnIndices = getColumnIndices(columnTypes, QUALIFIER);
		this.propertyColumnIndices = getColumnIndices(columnTypes, PROPERTY);
		this.flagSourceColumnIndices = getColumnIndices(columnTypes, FLAG_SOURCE_COLUMN);

		// Runs after the validation above and fills valueColumnFlagColumnIndices; it throws when a
		// flag column has no matching value column.
		createValueColumnFlagColumnIndexMap(columnTypes, columnParameterIds, columnLocationIds);

		this.usedForExporting = usedForExporting;
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public ColumnType getColumnType(int columnIndex)
	{
		return columnTypes[columnIndex];
	}

	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	/**
	 * Returns a copy so callers cannot change the stored names.
	 */
	public String[] getColumnNames() { return columnNames.clone(); }

	public String getColumnPattern(int columnIndex)
	{
		return columnPatterns[columnIndex];
	}

	public String getColumnLocationId(int columnIndex)
	{
		return columnLocationIds[columnIndex];
	}

	public String getColumnParameterId(int columnIndex)
	{
		return columnParameterIds[columnIndex];
	}

	public String getColumnPrefix(int columnIndex)
	{
		return columnPrefixes[columnIndex];
	}

	public String getColumnPropertyKey(int columnIndex)
	{
		return columnPropertyKeys[columnIndex];
	}

	public String getColumnAttributeId(int columnIndex)
	{
		return columnAttributeIds[columnIndex];
	}

	public String getFlagSourceColumnId(int columnIndex)
	{
		return columnFlagSourceColumnIds[columnIndex];
	}

	/**
	 * Returns the int configured for this column; getColumnMaxTime reports the largest of these.
	 */
	public int getColumnTime(int columnIndex)
	{
		return columnTimes[columnIndex];
	}

	public int getColumnDayOfMonth(int columnIndex)
	{
		return columnDayOfMonths[columnIndex];
	}

    public boolean isColumnIgnoreForEnumerationParameters(int columnIndex)
    {
        return columnIgnoreForEnumerationParameters[columnIndex];
    }

    public boolean isColumnIgnoreForNumericalParameters(int columnIndex)
    {
        return columnIgnoreForNumericalParameters[columnIndex];
    }
	
	/**
	 * The largest per-column time value, precomputed so callers need not scan every column.
	 */
	public int getColumnMaxTime()
	{
		return columnMaxTime;
	}

	public int getColumnMaxDayOfMonth()
	{
		return columnMaxDayOfMonth;
	}

	public String getColumnUnit(int columnIndex) { return columnUnits[columnIndex]; }

	public Supplier<Parser<TimeSeriesContentHandler>, Exception> getColumnValueParserFactory(int columnIndex)
	{
		return columnValueParserFactories[columnIndex];
	}

	public int getDateTimeColumnIndex()
	{
		return dateTimeColumnIndex;
	}

	public int getForecastDateTimeColumnIndex()
	{
		return forecastDateTimeColumnIndex;
	}

	public int getForecastDateColumnIndex()
	{
		return forecastDateColumnIndex;
	}

	public int getForecastTimeColumnIndex()
	{
		return forecastTimeColumnIndex;
	}

	public int getDateColumnIndex()
	{
		return dateColumnIndex;
	}

	public int getYearColumnIndex()
	{
		return yearColumnIndex;
	}

	public int getMonthColumnIndex()
	{
		return monthColumnIndex;
	}

	public int getDayColumnIndex()
	{
		return dayColumnIndex;
	}

	public int getTimeColumnIndex()
	{
		return timeColumnIndex;
	}

	public int getHourColumnIndex()
	{
		return hourColumnIndex;
	}

	public int getMinuteColumnIndex()
	{
		return minuteColumnIndex;
	}

	public int getSecondColumnIndex()
	{
		return secondColumnIndex;
	}

	public int getLocationIdColumnIndex()
	{
		return locationIdColumnIndex;
	}

	public int getParameterIdColumnIndex()
	{
		return parameterIdColumnIndex;
	}

	public int getCommentColumnIndex() { return commentColumnIndex; }

	public int getUserColumnIndex() { return userColumnIndex; }

	public int getFlagColumnIndex()
	{
		return flagColumnIndex;
	}

	public int getUnitColumnIndex() { return unitColumnIndex; }

	public int getSampleIdColumnIndex()
	{
		return sampleIdColumnIndex;
	}

	/**
	 * Each name getter returns null when the table lacks that column, instead of indexing with -1.
	 */
	public String getDateTimeColumnName()
	{
		return dateTimeColumnIndex == -1 ? null : columnNames[dateTimeColumnIndex];
	}

	public String getDateColumnName()
	{
		return dateColumnIndex == -1 ? null : columnNames[dateColumnIndex];
	}

	public String getYearColumnName()
	{
		return yearColumnIndex == -1 ? null : columnNames[yearColumnIndex];
	}

	public String getMonthColumnName()
	{
		return monthColumnIndex == -1 ? null : columnNames[monthColumnIndex];
	}

	public String getDayColumnName()
	{
		return dayColumnIndex == -1 ? null : columnNames[dayColumnIndex];
	}

	public String getTimeColumnName()
	{
		return timeColumnIndex == -1 ? null : columnNames[timeColumnIndex];
	}

	public String getHourColumnName()
	{
		return hourColumnIndex == -1 ? null : columnNames[hourColumnIndex];
	}

	public String getMinuteColumnName()
	{
		return minuteColumnIndex == -1 ? null : columnNames[minuteColumnIndex];
	}

	public String getSecondColumnName()
	{
		return secondColumnIndex == -1 ? null : columnNames[secondColumnIndex];
	}

	public String getForecastDateTimeColumnName()
	{
		return forecastDateTimeColumnIndex == -1 ? null : columnNames[forecastDateTimeColumnIndex];
	}

	public String getForecastDateColumnName()
	{
		return forecastDateColumnIndex == -1 ? null : columnNames[forecastDateColumnIndex];
	}

	public String getForecastTimeColumnName()
	{
		return forecastTimeColumnIndex == -1 ? null : columnNames[forecastTimeColumnIndex];
	}

	public String getLocationIdColumnName()
	{
		return locationIdColumnIndex == -1 ? null : columnNames[locationIdColumnIndex];
	}

	public String getParameterIdColumnName()
	{
		return parameterIdColumnIndex == -1 ? null : columnNames[parameterIdColumnIndex];
	}

	public String getCommentColumnName()
	{
		return commentColumnIndex == -1 ? null : columnNames[commentColumnIndex];
	}

	public String getUserColumnName()
	{
		return userColumnIndex == -1 ? null : columnNames[userColumnIndex];
	}

	/**
	 * Also null when several FLAG columns exist, since flagColumnIndex is -1 in that case.
	 */
	public String getFlagColumnName() {return flagColumnIndex == -1 ? null : columnNames[flagColumnIndex];}

    /**
     * Builds a copy that keeps every non-SKIPPED column in its original order. Example: types
     * [DATE_TIME, SKIPPED, VALUE] give 3 - 1 = 2 slots, filled from positions 0 and 2, so VALUE
     * moves to index 1. Passing the copy through the constructor recomputes every cached index
     * against the new positions and reruns validation.
     */
    public TimeSeriesTableMetadata remainNonSkippedColumns()
    {
        if (skippedColumnsCount == 0)
            return this;

        // The count held in skippedColumnsCount is exact, so newColumnCount slots fit every kept
        // column.
        final int newColumnCount = columnCount - skippedColumnsCount;
        final ColumnType[] columnTypes = new ColumnType[newColumnCount];
        final String[] columnNames = new String[newColumnCount];
        final String[] columnPatterns = new String[newColumnCount];
        final String[] columnLocationIds = new String[newColumnCount];
        final String[] columnParameterIds = new String[newColumnCount];
        final String[] units = new String[newColumnCount];
        final String[] columnPropertyKeys = new String[newColumnCount];
        final String[] columnPrefixes = new String[newColumnCount];
        final String[] columnAttributeIds = new String[newColumnCount];
        final String[] columnFlagSourceColumnIds = new String[newColumnCount];
        final boolean[] columnIgnoreForEnumerationParameters = new boolean[newColumnCount];
        final boolean[] columnIgnoreForNumericalParameters = new boolean[newColumnCount];
        final int[] columnTimes = new int[newColumnCount];
        final int[] columnDayOfMonths = new int[newColumnCount];
        final Supplier[] columnValueParserFactories = new Supplier[newColumnCount];
        // Write position in the compacted arrays; after the loop it equals newColumnCount.
        int index = 0;
        for (int i = 0; i < columnCount; i++)
        {
            // Skipped columns are left out of every parallel array at once, so the arrays stay
            // aligned.
            if (this.columnTypes[i] == SKIPPED)
                continue;

            columnTypes[index] = this.columnTypes[i];
            columnNames[index] = this.columnNames[i];
            columnPatterns[index] = this.columnPatterns[i];
            columnLocationIds[index] = this.columnLocationIds[i];
            columnParameterIds[index] = this.columnParameterIds[i];
            units[index] = this.columnUnits[i];
            columnValueParserFactories[index] = this.columnValueParserFactories[i];
            columnTimes[index] = this.columnTimes[i];
            columnDayOfMonths[index] = this.columnDayOfMonths[i];
            columnPrefixes[index] = this.columnPrefixes[i];
            columnPropertyKeys[index] = this.columnPropertyKeys[i];
            columnAttributeIds[index] = this.columnAttributeIds[i];
            columnFlagSourceColumnIds[index] = this.columnFlagSourceColumnIds[i];
            columnIgnoreForEnumerationParameters[index] = this.columnIgnoreForEnumerationParameters[i];
            columnIgnoreForNumericalParameters[index] = this.columnIgnoreForNumericalParameters[i];
            index++;
        }

        // The resize calls use index, the number of columns actually copied.
        return new TimeSeriesTableMetadata(tableName,
            ColumnType.clasz.resizeArray(columnTypes, index),
            Clasz.strings.resizeArray(columnNames, index),
            Clasz.strings.resizeArray(columnPatterns, index),
            Clasz.strings.resizeArray(columnLocationIds, index),
            Clasz.strings.resizeArray(columnParameterIds, index),
            Clasz.strings.resizeArray(units, index),
            Supplier.clasz.resizeArray(columnValueParserFactories, index),
            Clasz.ints.resizeArray(columnTimes, index),
            Clasz.ints.resizeArray(columnDayOfMonths, index),
            Clasz.strings.resizeArray(columnPrefixes, index),
            Clasz.strings.resizeArray(columnPropertyKeys, index),
            Clasz.strings.resizeArray(columnAttributeIds, index),
            columnIgnoreForEnumerationParameters,
            columnIgnoreForNumericalParameters,
            Clasz.strings.resizeArray(columnFlagSourceColumnIds, index),
            usedForExporting);
    }

    /**
     * Returns one slot per column and calls each non-null factory's get once per invocation; any
     * exception from a factory propagates and no array is returned.
     */
    public Parser<TimeSeriesContentHandler>[] createParsers() throws Exception
	{
		final Parser<TimeSeriesContentHandler>[] parsers = new Parser[columnCount];
		for (int i = 0; i < parsers.length; i++)
		{
			final Supplier<Parser<TimeSeriesContentHandler>, Exception> factory = columnValueParserFactories[i];
			if (factory != null)
				parsers[i] = factory.get();
		}
		return parsers;
	}

	/**
	 * Returns one slot per column, with null wherever no pattern is set.
	 */
	public FastDateFormat[] createDateTimeFormats(TimeZone timeZone)
	{
		final FastDateFormat[] formats = new FastDateFormat[columnCount];
		for (int i = 0; i < formats.length; i++)
		{
			final String pattern = columnPatterns[i];
			if (pattern != null)
			{
				final ColumnType columType = columnTypes[i];
				// TIME and FORECAST_TIME columns are formatted in GMT regardless of the timeZone
				// argument; every other patterned column uses timeZone.
				final boolean isGmt = columType == TIME || columType == FORECAST_TIME;
				formats[i] = FastDateFormat.getInstance(pattern, isGmt ? TimeZoneUtils.GMT : timeZone, Locale.US, null);
			}
		}
		return formats;
	}

	/**
	 * Qualifier ordinals run from 0 to this count minus 1, in column order.
	 */
	public int getQualifierColumnCount()
	{
		return qualifierColumnIndices.length;
	}

	/**
	 * Maps the j-th qualifier column, counted from 0, to its table position.
	 */
	public int getQualifierColumnIndex(int j)
	{
		return qualifierColumnIndices[j];
	}

	public int getPropertyColumnCount()
	{
		return propertyColumnIndices.length;
	}

	/**
	 * Maps the j-th property column to its table position; j must be below getPropertyColumnCount.
	 */
	public int getPropertyColumnIndex(int j)
	{
		return propertyColumnIndices[j];
	}

	public int getAttributeColumnCount()
	{
		return attributeColumnIndices.length;
	}

	/**
	 * Takes an ordinal among attribute columns, not a table position, and returns that column's
	 * table position.
	 */
	public int getAttributeColumnIndex(int attributeColumnIndex)
	{
		return attributeColumnIndices[attributeColumnIndex];
	}

	/**
	 * Flag source columns may number up to 128, as the constructor allows.
	 */
	public int getFlagSourceColumnCount() { return flagSourceColumnIndices.length; }
	public int getFlagSourceColumnIndex(int i) { return flagSourceColumnIndices[i]; }


	/**
	 * With several FLAG columns, each one is matched to the first VALUE column whose parameter id
	 * and location id both equal its own. Example: flag at 4 with parameter P and location L, and
	 * value at 1 with P and L, set entry 1 to 4. A flag column that matches no value column raises
	 * an error naming its parameter id, or its location id when the parameter id is null.
	 */
	private void createValueColumnFlagColumnIndexMap(ColumnType[] columnTypes, String[] columnParameterIds, String[] columnLocationIds)
	{
		final int[] flagColumnIndices = getColumnIndices(columnTypes, FLAG);
		valueColumnFlagColumnIndices = new int[columnTypes.length];
		// Starting every entry at -1 marks non-value and unmatched columns; when there are fewer
		// than two flag columns the array stays all -1.
		Arrays.fill(valueColumnFlagColumnIndices, -1);

		// When only one flag column in the table, no need to create explicit map, as we will use this single flag column for all the value columns.
		if (flagColumnIndices.length > 1)
		{
			for (int i : flagColumnIndices)
			{
				String parameterId = columnParameterIds[i];
				String locationId = columnLocationIds[i];
				boolean match = false;
				for (int j = 0; j < columnTypes.length; j++)
				{
					if (columnTypes[j] == VALUE && TextUtils.equals(columnParameterIds[j], parameterId) && TextUtils.equals(columnLocationIds[j], locationId))
					{
						valueColumnFlagColumnIndices[j] = i;
						match = true;
						break;
					}
				}
				if (!match)
					throw new RuntimeException(String.format("Config.Error: Flag column configured with %s which does not have a value column",
						parameterId == null ? "location id "+locationId : "parameter id "+parameterId));
			}
		}
	}

	/**
	 * Returns -1 for columns that are not VALUE columns and whenever the table has fewer than two
	 * FLAG columns.
	 */
	public int getValueColumnFlagColumnIndex(int index)
	{
		return valueColumnFlagColumnIndices[index];
	}

	/**
	 * Counts first so the result has exactly one slot per matching column, filled in ascending
	 * position order.
	 */
	private static int[] getColumnIndices(ColumnType[] columnTypes, ColumnType type)
	{
		final int columnCount = countReference(columnTypes, type);
		final int[] indices;
		// With no match, the shared empty array from ints is returned instead of a new one.
		if (columnCount == 0)
			indices = ints.emptyArray();
		else
		{
			indices = new int[columnCount];
			for (int i = 0, index = 0; i < columnTypes.length; i++) if (columnTypes[i] == type) indices[index++] = i;
		}
		return indices;
	}

	public int getLimitSymbolColumnIndex()
	{
		return limitSymbolColumnIndex;
	}

	/**
	 * True when at least one column has a non-null name.
	 */
	public boolean containsColumnNames()
	{
		return containsNonNull(columnNames);
	}

	public boolean containsColumnParameterId()
	{
		return containsNonNull(columnParameterIds);
	}

	public boolean containsColumnLocationId()
	{
		return containsNonNull(columnLocationIds);
	}

	/**
	 * True only when exactly one VALUE column exists, so a table with two or more returns false.
	 */
	public boolean hasValueColumn()
	{
		return countReference(columnTypes, VALUE) == 1;
	}

	/**
	 * The constructor allows at most one COMMENT column, so this is true exactly when the table
	 * has one.
	 */
	public boolean hasCommentColumn()
	{
		return countReference(columnTypes, COMMENT) == 1;
	}

	/**
	 * USER is capped at one column, so a count of 1 means the column is present.
	 */
	public boolean hasUserColumn()
	{
		return countReference(columnTypes, USER) == 1;
	}
}
