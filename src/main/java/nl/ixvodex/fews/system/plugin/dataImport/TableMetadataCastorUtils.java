/*
 * Turns table metadata configuration read through Castor into TimeSeriesTableMetadata objects that
 * describe the columns of an imported table. createTimeSeriesTableMetadata converts each
 * configured table in turn through getTimeSeriesTableMetadata. That method walks the column
 * choices in order and fills parallel per-column arrays indexed by column position. It records
 * which column types occur and rejects duplicates and invalid combinations, then hands all arrays
 * to the TimeSeriesTableMetadata constructor. No state is kept between calls; the parser lookup
 * function and the flag source column definitions are only read.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.EnumSet;

import nl.ixvodex.fews.castor.AttributeColumnComplexType;
import nl.ixvodex.fews.castor.ColumnComplexType;
import nl.ixvodex.fews.castor.DateColumnComplexType;
import nl.ixvodex.fews.castor.DateTimeColumnComplexType;
import nl.ixvodex.fews.castor.FlagColumnComplexType;
import nl.ixvodex.fews.castor.FlagSourceColumnColumnComplexType;
import nl.ixvodex.fews.castor.PropertyColumnComplexType;
import nl.ixvodex.fews.castor.QualifierColumnComplexType;
import nl.ixvodex.fews.castor.SampleIdColumnComplexType;
import nl.ixvodex.fews.castor.TableMetadataComplexType;
import nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.TimeColumnComplexType;
import nl.ixvodex.fews.castor.ValueColumnComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.ColumnType;

import org.exolab.castor.xml.ValidationException;

/**
 * Utility class for table meta data
 */
@SuppressWarnings("unchecked")
public final class TableMetadataCastorUtils {

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private TableMetadataCastorUtils() {
	}

	/**
	 * Produces one result per input, in the same order; an empty input yields an empty array, and
	 * the first invalid table aborts the whole call with its exception, so no partly filled array
	 * is returned.
	 */
	public static TimeSeriesTableMetadata[] createTimeSeriesTableMetadata(final TableMetadataComplexType[] tableMetadatas,
																		  final Function<String, Supplier<Parser<TimeSeriesContentHandler>, Exception>, Error> parsers,
																		  final FlagSourceColumns flagSourceColumns,
																		  final boolean allowMultipleIdentifierColumns) throws Exception {
		final TimeSeriesTableMetadata[] timeSeriesTableMetadata = new TimeSeriesTableMetadata[tableMetadatas.length];
		// The output array has the input's length, so index i of the result always describes
		// tableMetadatas[i].
		for (int i = 0; i < timeSeriesTableMetadata.length; i++)
			timeSeriesTableMetadata[i] = getTimeSeriesTableMetadata(tableMetadatas[i], parsers, flagSourceColumns, allowMultipleIdentifierColumns);

		return timeSeriesTableMetadata;
	}

	/**
	 * Each column choice is mapped to a ColumnType plus its type-specific settings in parallel
	 * arrays, then the set of present types is checked against the combination rules below before
	 * construction; any violation throws instead of returning.
	 */
	public static TimeSeriesTableMetadata getTimeSeriesTableMetadata(final TableMetadataComplexType tableMetadata,
																	  final Function<String, Supplier<Parser<TimeSeriesContentHandler>, Exception>, Error> parsers,
																	  final FlagSourceColumns flagSourceColumns,
																	  final boolean allowMultipleIdentifierColumns) throws Exception {

		// Each choice entry is one table column, so this count fixes the length of every
		// per-column array below.
		final int columnCount = tableMetadata.getTableMetadataComplexTypeChoiceCount();

		// All arrays share the column index; slots that do not apply to a column's type keep their
		// defaults (null, false or 0), e.g. a DATE column at index 0 gets a pattern in
		// fewsFieldFormats[0] while locationIds[0] stays null.
		final ColumnType[] columnTypes = new ColumnType[columnCount];
		final String[] columnNames = new String[columnCount];
		final String[] fewsFieldFormats = new String[columnCount];
		final String[] locationIds = new String[columnCount];
		final String[] parameterIds = new String[columnCount];
		final String[] valueUnits = new String[columnCount];
		final String[] qualifierPrefixes = new String[columnCount];
		final String[] propertyKeys = new String[columnCount];
		final String[] attributeIds = new String[columnCount];
		final boolean[] ignoreForEnumerationParameters = new boolean[columnCount];
		final boolean[] ignoreForNumericalParameters = new boolean[columnCount];
		final String[] flagSourceColumnIds = new String[columnCount];
		// Filled only for value columns; 0 remains where no time or day is configured.
		final int[] defaultTimes = new int[columnCount];
		final int[] defaultDays = new int[columnCount];
		// Java cannot create a generic array directly, so a raw Supplier array is cast, which is
		// what the class-level unchecked suppression covers.
		final Supplier<Parser<TimeSeriesContentHandler>, Exception>[] valueParsers = (Supplier<Parser<TimeSeriesContentHandler>, Exception>[]) new Supplier[columnCount];

		// Collects the types seen so far, used both for the duplicate check inside the loop and
		// for the combination checks after it.
		final EnumSet<ColumnType> presentColumnTypes = EnumSet.noneOf(ColumnType.class);

		for (int c = 0; c < columnCount; c++) {
			// The else-if chain tests the item's getters in a fixed order and the first non-null
			// one decides the column type; an item with none set falls through to the final
			// exception.
			TableMetadataComplexTypeChoiceItem item = tableMetadata.getTableMetadataComplexTypeChoice(c).getTableMetadataComplexTypeChoiceItem();
			if (item.getDateTimeColumn() != null) {
                DateTimeColumnComplexType column = item.getDateTimeColumn();
                columnTypes[c] = ColumnType.DATE_TIME;
                // Date and time style columns also keep their pattern in fewsFieldFormats; plain
                // year, month, day, hour, minute and second columns store only a name.
                columnNames[c] = column.getName();
                fewsFieldFormats[c] = column.getPattern();
            } else if (item.getDateColumn() != null) {
                DateColumnComplexType column = item.getDateColumn();
                columnTypes[c] = ColumnType.DATE;
                columnNames[c] = column.getName();
                fewsFieldFormats[c] = column.getPattern();
            } else if (item.getYearColumn() != null) {
                ColumnComplexType column = item.getYearColumn();
                columnTypes[c] = ColumnType.YEAR;
                columnNames[c] = column.getName();
			} else if (item.getMonthColumn() != null) {
                ColumnComplexType column = item.getMonthColumn();
                columnTypes[c] = ColumnType.MONTH;
                columnNames[c] = column.getName();
			} else if (item.getDayColumn() != null) {
                ColumnComplexType column = item.getDayColumn();
                columnTypes[c] = ColumnType.DAY;
                columnNames[c] = column.getName();
			} else if (item.getTimeColumn() != null) {
                TimeColumnComplexType column = item.getTimeColumn();
                columnTypes[c] = ColumnType.TIME;
                columnNames[c] = column.getName();
                fewsFieldFormats[c] = column.getPattern();
			} else if (item.getHourColumn() != null) {
                ColumnComplexType column = item.getHourColumn();
                columnTypes[c] = ColumnType.HOUR;
                columnNames[c] = column.getName();
			} else if (item.getMinuteColumn() != null) {
                ColumnComplexType column = item.getMinuteColumn();
                columnTypes[c] = ColumnType.MINUTE;
                columnNames[c] = column.getName();
			} else if (item.getSecondColumn() != null) {
                ColumnComplexType column = item.getSecondColumn();
                columnTypes[c] = ColumnType.SECOND;
                columnNames[c] = column.getName();
			} else if (item.getForecastDateTimeColumn() != null) {
                DateTimeColumnComplexType column = item.getForecastDateTimeColumn();
                columnTypes[c] = ColumnType.FORECAST_DATE_TIME;
                columnNames[c] = column.getName();
                fewsFieldFormats[c] = column.getPattern();
            } else if (item.getForecastDateColumn() != null) {
                DateColumnComplexType column = item.getForecastDateColumn();
                columnTypes[c] = ColumnType.FORECAST_DATE;
                columnNames[c] = column.getName();
                fewsFieldFormats[c] = column.getPattern();
			} else if (item.getForecastTimeColumn() != null) {
				TimeColumnComplexType column = item.getForecastTimeColumn();
				columnTypes[c] = ColumnType.FORECAST_TIME;
				columnNames[c] = column.getName();
				fewsFieldFormats[c] = column.getPattern();
			} else if (item.getFlagColumn() != null) {
                FlagColumnComplexType column = item.getFlagColumn();
                columnTypes[c] = ColumnType.FLAG;
                columnNames[c] = column.getName();
                // Flag columns carry their own location and parameter ids, stored in the same
                // arrays that value columns use.
                locationIds[c] = column.getLocationId();
                parameterIds[c] = column.getParameterId();
			} else if (item.getCommentColumn() != null) {
                ColumnComplexType column = item.getCommentColumn();
                columnTypes[c] = ColumnType.COMMENT;
                columnNames[c] = column.getName();
			} else if (item.getUserColumn() != null) {
                ColumnComplexType column = item.getUserColumn();
                columnTypes[c] = ColumnType.USER;
                columnNames[c] = column.getName();
			} else if (item.getLocationColumn() != null) {
                ColumnComplexType column = item.getLocationColumn();
                columnTypes[c] = ColumnType.LOCATION;
                columnNames[c] = column.getName();
			} else if (item.getParameterColumn() != null) {
                ColumnComplexType column = item.getParameterColumn();
                columnTypes[c] = ColumnType.PARAMETER;
                columnNames[c] = column.getName();
			} else if (item.getQualifierColumn() != null) {
                QualifierColumnComplexType column = item.getQualifierColumn();
                columnTypes[c] = ColumnType.QUALIFIER;
                // A missing prefix becomes the empty string, so qualifier columns always have a
                // non-null prefix slot.
                qualifierPrefixes[c] = column.getPrefix() != null ? column.getPrefix() : "";
                columnNames[c] = column.getName();
			} else if (item.getFlagSourceColumn() != null) {
				FlagSourceColumnColumnComplexType column = item.getFlagSourceColumn();
				columnTypes[c] = ColumnType.FLAG_SOURCE_COLUMN;
				// The configured id must resolve in flagSourceColumns, otherwise configuration is
				// rejected before the id is stored.
				if (flagSourceColumns.get(column.getId()) == null)
					throw new WorkflowPluginException("unknown flag source column id configured");
				flagSourceColumnIds[c] = column.getId();
                columnNames[c] = column.getName();
			} else if (item.getLimitSymbolColumn() != null) {
                ColumnComplexType column = item.getLimitSymbolColumn();
                columnTypes[c] = ColumnType.LIMIT_SYMBOL;
                columnNames[c] = column.getName();
			} else if (item.getValueColumn() != null) {
                ValueColumnComplexType column = item.getValueColumn();
                columnTypes[c] = ColumnType.VALUE;
                columnNames[c] = column.getName();
                locationIds[c] = column.getLocationId();
                parameterIds[c] = column.getParameterId();
                valueUnits[c] = column.getUnit();
                // A parser is optional; when given, its id is resolved through the parsers
                // function and an unresolved id fails with the id in the message, while value
                // columns without a parser leave their valueParsers slot null.
                if (column.getParser() != null) {
                    Supplier<Parser<TimeSeriesContentHandler>, Exception> parser = parsers.apply(column.getParser());
                    if (parser == null)
                        throw new WorkflowPluginException("unknown parser id configured " + column.getParser());
                    valueParsers[c] = parser;
                }
                // Without a configured time the default time stays 0; the day of month below is
                // copied unconditionally.
                if (column.getTime() != null)
                    defaultTimes[c] = CastorUtils.parseTime(column.getTime());
                defaultDays[c] = column.getDayOfMonth();
                ignoreForEnumerationParameters[c] = column.getIgnoreForEnumerationParameters();
                ignoreForNumericalParameters[c] = column.getIgnoreForNumericalParameters();
			} else if (item.getUnitColumn() != null) {
                ColumnComplexType column = item.getUnitColumn();
                columnTypes[c] = ColumnType.UNIT;
                columnNames[c] = column.getName();
			} else if (item.getSkippedColumn() != null) {
                ColumnComplexType column = item.getSkippedColumn();
                columnTypes[c] = ColumnType.SKIPPED;
                columnNames[c] = column.getName();
			} else if (item.getSampleIdColumn() != null) {
                SampleIdColumnComplexType column = item.getSampleIdColumn();
                columnTypes[c] = ColumnType.SAMPLE_ID;
                columnNames[c] = column.getName();
                // Sample id columns share the qualifierPrefixes array with qualifier columns and
                // likewise default a missing prefix to the empty string.
                qualifierPrefixes[c] = column.getPrefix() != null ? column.getPrefix() : "";
			} else if (item.getPropertyColumn() != null) {
                PropertyColumnComplexType column = item.getPropertyColumn();
                columnTypes[c] = ColumnType.PROPERTY;
                // Property columns store their key in propertyKeys at the same index; other
                // columns leave it null.
                propertyKeys[c] = column.getKey();
                columnNames[c] = column.getName();
			} else if (item.getAttributeColumn() != null) {
				AttributeColumnComplexType column = item.getAttributeColumn();
				columnTypes[c] = ColumnType.ATTRIBUTE;
				// Attribute columns store their id in attributeIds at the same index.
				attributeIds[c] = column.getId();
				columnNames[c] = column.getName();
            } else {
                // Reached only when none of the getters above returned a column.
                throw new RuntimeException("Unknown column type");
            }

			// A column type may only occur more than once when it allows multiple columns
			final ColumnType columnType = columnTypes[c];
			// EnumSet.add returns false when the type was already seen, so a second column of the
			// same type passes only if that type's allowMultiple returns true for the given flag;
			// the first occurrence of any type always passes.
			if (!presentColumnTypes.add(columnType) &&
				!columnType.allowMultiple(allowMultipleIdentifierColumns))
				throw new ValidationException("Config.Error: Only one " + columnType + " column allowed");
		}

		// Column names are all or nothing: a table with no names at all passes, but mixing named
		// and unnamed columns fails, e.g. three columns with only the second unnamed report
		// "Column 2 of type ..." using 1-based numbering.
		if (ObjectArrayUtils.containsNonNull(columnNames) && ObjectArrayUtils.containsNull(columnNames)) {
			String errorString = "\nThe following columns don't have a name attribute:\n";
			for (int i = 0; i < columnNames.length; i++)
				if (columnNames[i] == null)
					errorString += "Column " + (i + 1) + " of type " + columnTypes[i] + "\n";
			throw new Exception("Config.Error: When specifying column names, each column should have a name." + errorString);
		}

		// Validate columns
		if ((presentColumnTypes.contains(ColumnType.TIME) || presentColumnTypes.contains(ColumnType.HOUR)) &&
			!presentColumnTypes.contains(ColumnType.DATE) && !presentColumnTypes.contains(ColumnType.YEAR))
			throw new ValidationException("Config.Error: When specifying a time column or a time through an hour column, " +
										  "also specify a date column or year, month and day column");
		// Year, month and day must appear together, so YEAR and MONTH without DAY fails; combined
		// with the preceding time check, a TIME or HOUR column therefore needs either a DATE
		// column or the full year, month and day set.
		if ((presentColumnTypes.contains(ColumnType.YEAR) || presentColumnTypes.contains(ColumnType.MONTH) || presentColumnTypes.contains(ColumnType.DAY)) &&
			(!presentColumnTypes.contains(ColumnType.YEAR) || !presentColumnTypes.contains(ColumnType.MONTH) || !presentColumnTypes.contains(ColumnType.DAY)))
			throw new ValidationException("Config.Error: When specifying a year, month or day column, all three columns must be used.");
		// Second requires both hour and minute, and the next check makes minute require hour,
		// giving a nested hour, minute, second chain.
		if (presentColumnTypes.contains(ColumnType.SECOND) && (!presentColumnTypes.contains(ColumnType.HOUR) || !presentColumnTypes.contains(ColumnType.MINUTE)))
			throw new ValidationException("Config.Error: When specifying a second column, also specify an hour and minute column.");
		if (presentColumnTypes.contains(ColumnType.MINUTE) && !presentColumnTypes.contains(ColumnType.HOUR))
			throw new ValidationException("Config.Error: When specifying a minute column, also specify an hour column.");
		// A separate date column and a combined date/time column are mutually exclusive.
		if (presentColumnTypes.contains(ColumnType.DATE) && presentColumnTypes.contains(ColumnType.DATE_TIME))
			throw new ValidationException("Config.Error: When specifying a date column don't specify a date/time column");
		// The forecast rules mirror the observation ones: a forecast time needs a forecast date,
		// and the forecast date and forecast date/time columns exclude each other.
		if (presentColumnTypes.contains(ColumnType.FORECAST_TIME) && !presentColumnTypes.contains(ColumnType.FORECAST_DATE))
			throw new ValidationException("Config.Error: When specifying a forecast time column also specify a forecast date column");
		if (presentColumnTypes.contains(ColumnType.FORECAST_DATE) && presentColumnTypes.contains(ColumnType.FORECAST_DATE_TIME))
			throw new ValidationException("Config.Error: When specifying a forecast date column don't specify a date/time column");

		// A table with only date, location or other identifier columns is rejected because it
		// would carry neither values nor comments.
		if (!presentColumnTypes.contains(ColumnType.VALUE) && !presentColumnTypes.contains(ColumnType.COMMENT))
			throw new ValidationException("Config.Error: At least one value column or comment column is required");

		// The arrays are passed in the same index order they were filled, together with the table
		// name and the allowMultipleIdentifierColumns flag used in the duplicate check.
		return new TimeSeriesTableMetadata(tableMetadata.getName(), columnTypes, columnNames, fewsFieldFormats,
                locationIds, parameterIds, valueUnits, valueParsers, defaultTimes, defaultDays, qualifierPrefixes, propertyKeys, attributeIds, ignoreForEnumerationParameters, ignoreForNumericalParameters,
                flagSourceColumnIds, allowMultipleIdentifierColumns);
	}
}
