/*
 * Converts table layout configuration objects into TimeSeriesTableMetadata, one result per
 * configured table. Each column of a table is classified by the first non-null choice in its
 * configuration item and recorded at its position in a set of parallel arrays, one array per
 * column attribute. After all columns are read, the set of column types seen is checked against
 * rules on which types must or must not appear together. Value parser ids are resolved through the
 * supplied function and flag source ids are checked against the flag source configuration. Any
 * violation aborts with an exception, so no partially built metadata is returned.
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;

public final class TableMetadataCastorUtils {
	
	/**
	 * Private constructor so the class cannot be instantiated; all its methods are static.
	 */
	private TableMetadataCastorUtils() { }
	
	/**
	 * Maps the input array one-to-one, keeping order, by calling getTimeSeriesTableMetadata for
	 * each table with the same shared arguments. An empty input gives an empty result. The first
	 * table that fails validation throws, and the whole call fails with it.
	 */
	public static TimeSeriesTableMetadata[] createTimeSeriesTableMetadata(
			TableMetadataComplexType[] castorTables,
			Function<String, Supplier<Parser<TimeSeriesContentHandler>, Exception>, Error> parsers,
			FlagSourceColumns flagSourceColumnsConfig,
			boolean allowMultiple,
			ConfigFile configFile) throws Exception {
	    // The result has the same length as the input, so tables[j] always belongs to
	    // castorTables[j].
	    TimeSeriesTableMetadata[] tables = new TimeSeriesTableMetadata[castorTables.length];
	    for (int j = 0; j < tables.length; j++)
	    	tables[j] = getTimeSeriesTableMetadata(castorTables[j], parsers, flagSourceColumnsConfig, allowMultiple, configFile);
	    return tables;
	}

	/**
	 * Builds the metadata for one table in two phases. The loop classifies each column and checks
	 * for duplicate types. The checks after the loop validate the combination of column types. A
	 * slot in the parallel arrays that a column's type does not use keeps its Java default: null
	 * for strings and parsers, 0 for ints, false for booleans.
	 */
	public static TimeSeriesTableMetadata getTimeSeriesTableMetadata(TableMetadataComplexType tableMetadata,
			Function<String, Supplier<Parser<TimeSeriesContentHandler>, Exception>, Error> parsers,
			FlagSourceColumns flagSourceColumnsConfig, boolean allowMultiple, ConfigFile configFile) throws Exception {
		// Every choice entry becomes one column, and its index i is the column's position in every
		// array below.
		final int count = tableMetadata.getTableMetadataComplexTypeChoiceCount();
        final TimeSeriesTableMetadata.ColumnType[] types = new TimeSeriesTableMetadata.ColumnType[count];
        final String[] names = new String[count];
        final String[] formats = new String[count];
        final String[] locations = new String[count];
        final String[] parameters = new String[count];
        // Only value columns write this array. They store -1 when no index is configured, so the
        // default 0 in other columns' slots does not mean "no index" there.
        final int[] ensembleMemberIndices = new int[count];
        final String[] units = new String[count];
        final String[] prefixes = new String[count];
        final String[] keys = new String[count];
        final String[] attributeIds = new String[count];
        final boolean[] ignoreForEnumerationParameters = new boolean[count];
		final boolean[] ignoreForNumericalParameters = new boolean[count];
		final boolean[] requireEnumerationParameters = new boolean[count];
		final boolean[] requireNumericalParameters = new boolean[count];
        final String[] flagSourceColumnIds = new String[count];
        final String[] defaultValues = new String[count];
        final int[] times = new int[count];
        final int[] daysOfMonth = new int[count];
        // Raw array creation, because Java cannot create an array of a parameterized type. Entries
        // stay null for value columns without a parser id and for every other column type.
        final Supplier<Parser<TimeSeriesContentHandler>, Exception>[] valueParsers = new Supplier[count];
        // Holds every distinct column type seen. The loop uses it to detect repeated types, and
        // the rules after the loop use it.
        final EnumSet<TimeSeriesTableMetadata.ColumnType> columnTypes = EnumSet.noneOf(TimeSeriesTableMetadata.ColumnType.class);
        for (int i = 0; i < count; i++) {
			// Exactly one getter of the item is expected to be non-null. The if-chain takes the
			// first non-null getter in its own order, so the branch order decides the type if more
			// than one is set.
			final TableMetadataComplexTypeChoiceItem column = tableMetadata.getTableMetadataComplexTypeChoice(i).getTableMetadataComplexTypeChoiceItem();
	    	if (column.getDateTimeColumn() != null) {
                final DateTimeColumnComplexType columnType = column.getDateTimeColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.DATE_TIME;
                names[i] = columnType.getName();
                formats[i] = columnType.getPattern();
            } else if (column.getDateColumn() != null) {
                final DateColumnComplexType columnType = column.getDateColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.DATE;
                names[i] = columnType.getName();
                formats[i] = columnType.getPattern();
            } else if (column.getYearColumn() != null) {
                final ColumnComplexType columnType = column.getYearColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.YEAR;
                names[i] = columnType.getName();
                // Split date and time parts get a fixed pattern rather than a configured one.
                // Year, month, day, hour, minute and second each receive their own fixed pattern.
                formats[i] = "yyyy";
            } else if (column.getMonthColumn() != null) {
                final ColumnComplexType columnType = column.getMonthColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.MONTH;
                names[i] = columnType.getName();
                formats[i] = "MM";
            } else if (column.getDayColumn() != null) {
                final ColumnComplexType columnType = column.getDayColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.DAY;
                names[i] = columnType.getName();
                formats[i] = "dd";
            } else if (column.getTimeColumn() != null) {
                final TimeColumnComplexType columnType = column.getTimeColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.TIME;
                names[i] = columnType.getName();
                formats[i] = columnType.getPattern();
            } else if (column.getHourColumn() != null) {
                final ColumnComplexType columnType = column.getHourColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.HOUR;
                names[i] = columnType.getName();
                formats[i] = "HH";
            } else if (column.getMinuteColumn() != null) {
                final ColumnComplexType columnType = column.getMinuteColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.MINUTE;
                names[i] = columnType.getName();
                formats[i] = "mm";
            } else if (column.getSecondColumn() != null) {
                final ColumnComplexType columnType = column.getSecondColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.SECOND;
                names[i] = columnType.getName();
                formats[i] = "ss";
            } else if (column.getForecastDateTimeColumn() != null) {
                final DateTimeColumnComplexType columnType = column.getForecastDateTimeColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.FORECAST_DATE_TIME;
                names[i] = columnType.getName();
                formats[i] = columnType.getPattern();
            } else if (column.getForecastDateColumn() != null) {
                final DateColumnComplexType columnType = column.getForecastDateColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.FORECAST_DATE;
                names[i] = columnType.getName();
                formats[i] = columnType.getPattern();
            } else if (column.getForecastTimeColumn() != null) {
                final TimeColumnComplexType columnType = column.getForecastTimeColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.FORECAST_TIME;
                names[i] = columnType.getName();
                formats[i] = columnType.getPattern();
            } else if (column.getStartDateTimeColumn() != null) {
                final DateTimeColumnComplexType columnType = column.getStartDateTimeColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.START_DATE_TIME;
                names[i] = columnType.getName();
                formats[i] = columnType.getPattern();
            } else if (column.getEndDateTimeColumn() != null) {
                final DateTimeColumnComplexType columnType = column.getEndDateTimeColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.END_DATE_TIME;
                names[i] = columnType.getName();
                formats[i] = columnType.getPattern();
            } else if (column.getFlagColumn() != null) {
            	final FlagColumnComplexType columnType = column.getFlagColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.FLAG;
                names[i] = columnType.getName();
                // A flag column carries its own location and parameter ids in the same arrays that
                // value columns use.
                locations[i] = columnType.getLocationId();
				parameters[i] = columnType.getParameterId();
            } else if (column.getCommentColumn() != null) {
				final ColumnComplexType columnType = column.getCommentColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.COMMENT;
				names[i] = columnType.getName();
			} else if (column.getUserColumn() != null) {
				final ColumnComplexType columnType = column.getUserColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.USER;
				names[i] = columnType.getName();
			} else if (column.getLocationColumn() != null) {
				final ColumnComplexType columnType = column.getLocationColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.LOCATION;
				names[i] = columnType.getName();
			} else if(column.getParameterColumn() != null) {
				final ColumnComplexType columnType = column.getParameterColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.PARAMETER;
				names[i] = columnType.getName();
			} else if (column.getQualifierColumn() != null) {
				final QualifierColumnComplexType columnType = column.getQualifierColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.QUALIFIER;
				// A missing prefix is stored as an empty string rather than null. Qualifier
				// columns also keep a default value, which may be null.
				prefixes[i] = columnType.getPrefix() == null ? "" : columnType.getPrefix();
				names[i] = columnType.getName();
				defaultValues[i] = columnType.getDefaultValue();
			} else if(column.getEnsembleColumn() != null) {
				final ColumnComplexType columnType = column.getEnsembleColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.ENSEMBLE;
				names[i] = columnType.getName();
			} else if (column.getEnsembleMemberColumn() != null) {
				final ColumnComplexType columnType = column.getEnsembleMemberColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.ENSEMBLEMEMBER;
				names[i] = columnType.getName();
			} else if(column.getFlagSourceColumn() != null) {
				final FlagSourceColumnColumnComplexType columnType = column.getFlagSourceColumn();
				// The id is optional. When it is absent the slot stays null and the configuration
				// is not consulted, so flagSourceColumnsConfig is only dereferenced for flag
				// source columns that have an id.
				if(columnType.getId() != null) {
					// An id that is not in the flag source configuration is rejected before it is
					// stored.
					if(flagSourceColumnsConfig.get(columnType.getId()) == null)
						throw new WorkflowPluginException("unknown flag source column id configured");
					flagSourceColumnIds[i] = columnType.getId();
				}
				types[i] = TimeSeriesTableMetadata.ColumnType.FLAG_SOURCE_COLUMN;
				names[i] = columnType.getName();

			} else if(column.getLimitSymbolColumn() != null) {
				final ColumnComplexType columnType = column.getLimitSymbolColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.LIMIT_SYMBOL;
				names[i] = columnType.getName();
			} else if (column.getValueColumn() != null) {
                final ValueColumnComplexType columnType = column.getValueColumn();
                types[i] = TimeSeriesTableMetadata.ColumnType.VALUE;
                names[i] = columnType.getName();
                locations[i] = columnType.getLocationId();
                parameters[i] = columnType.getParameterId();
				// -1 marks "no ensemble member index". For example, an unset index gives -1, while
				// a configured index 0 gives 0.
				ensembleMemberIndices[i] = columnType.hasEnsembleMemberIndex() ? columnType.getEnsembleMemberIndex(): -1;
                units[i] = columnType.getUnit();
                if(columnType.getParser() != null)
                {
					// The parser id is resolved by the caller-supplied function. A null result
					// means the id is unknown, and the exception names that id.
					final Supplier<Parser<TimeSeriesContentHandler>, Exception> valueParser = parsers.apply(columnType.getParser());
                	if (valueParser == null)
						throw new WorkflowPluginException("unknown parser id configured " + columnType.getParser());
				 	valueParsers[i] = valueParser;
                }
                // The time is parsed only when configured. Otherwise times[i] keeps 0.
                if (columnType.getTime() != null)
	                times[i] = CastorUtils.parseTime(columnType.getTime());
                // Copied unconditionally, so whatever the getter returns when nothing is
                // configured is what gets stored.
                daysOfMonth[i] = columnType.getDayOfMonth();
				ignoreForEnumerationParameters[i] = columnType.getIgnoreForEnumerationParameters();
				ignoreForNumericalParameters[i] = columnType.getIgnoreForNumericalParameters();
				requireEnumerationParameters[i] = columnType.getRequireEnumerationParameters();
				requireNumericalParameters[i] = columnType.getRequireNumericalParameters();
            } else if (column.getUnitColumn() != null) {
				final ColumnComplexType columnType = column.getUnitColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.UNIT;
				names[i] = columnType.getName();
			} else if (column.getSkippedColumn() != null) {
				final ColumnComplexType columnType = column.getSkippedColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.SKIPPED;
				names[i] = columnType.getName();
			} else if (column.getSampleIdColumn() != null) {
				final SampleIdColumnComplexType columnType = column.getSampleIdColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.SAMPLE_ID;
				names[i] = columnType.getName();
				// Same empty-string normalization as for qualifier prefixes.
				prefixes[i] = columnType.getPrefix() == null ? "" : columnType.getPrefix();
			} else if (column.getPropertyColumn() != null) {
				final PropertyColumnComplexType columnType = column.getPropertyColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.PROPERTY;
				// Property columns keep their key, and attribute columns keep their id, next to a
				// name and an optional pattern.
				keys[i] = columnType.getKey();
				names[i] = columnType.getName();
				formats[i] = columnType.getPattern();
			} else if (column.getAttributeColumn() != null) {
				final AttributeColumnComplexType columnType = column.getAttributeColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.ATTRIBUTE;
				attributeIds[i] = columnType.getId();
				names[i] = columnType.getName();
				formats[i] = columnType.getPattern();
			} else if (column.getLineNumberColumn() != null) {
				final ColumnComplexType columnType = column.getLineNumberColumn();
				types[i] = TimeSeriesTableMetadata.ColumnType.LINE_NUMBER;
				names[i] = columnType.getName();
			} else {
		       	throw new RuntimeException("Unknown column type");
		    }

			final TimeSeriesTableMetadata.ColumnType columnType = types[i];
			// EnumSet.add returns false when the type was already seen, so only the second and
			// later columns of a type are checked. Those are allowed only if the type's
			// allowMultiple answers true for the allowMultiple flag. For example, a second DATE
			// column fails here unless DATE allows repeats for that flag.
			if (!columnTypes.add(columnType) && !columnType.allowMultiple(allowMultiple))
				throw configFile.error("Only one %s column allowed", columnType);
        }

		// Names must be all-or-nothing. A table with no names at all passes, as does one where
		// every column is named, but a mix is rejected.
		if(ObjectArrayUtils.containsNonNull(names) && ObjectArrayUtils.containsNull(names)) {
			String message = "\nThe following columns don't have a name attribute:\n";
			// Lists each unnamed column by its 1-based position. For example, a named value column
			// followed by an unnamed flag column produces the line "Column 2 of type FLAG".
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				if(name == null)
					message += "Column " + (i + 1) + " of type " + types[i] + "\n";
			}
			throw configFile.error("When specifying column names, each column should have a name.%s", message);
		}

        // A TIME or HOUR column needs a DATE or YEAR column to supply the day. A DATE_TIME column
        // does not satisfy this rule.
        if ((columnTypes.contains(TimeSeriesTableMetadata.ColumnType.TIME) || columnTypes.contains(TimeSeriesTableMetadata.ColumnType.HOUR)) &&
                !columnTypes.contains(TimeSeriesTableMetadata.ColumnType.DATE) &&
                !columnTypes.contains(TimeSeriesTableMetadata.ColumnType.YEAR))
            throw configFile.error("When specifying a time column or a time through an hour column, " +
				"also specify a date column or year, month and day column");

        // Year, month and day come as a complete set or not at all. For example, YEAR and MONTH
        // without DAY fails here.
        if ((columnTypes.contains(TimeSeriesTableMetadata.ColumnType.YEAR) ||
                columnTypes.contains(TimeSeriesTableMetadata.ColumnType.MONTH) ||
                columnTypes.contains(TimeSeriesTableMetadata.ColumnType.DAY)) &&
                !(columnTypes.contains(TimeSeriesTableMetadata.ColumnType.YEAR) &&
                        columnTypes.contains(TimeSeriesTableMetadata.ColumnType.MONTH) &&
                        columnTypes.contains(TimeSeriesTableMetadata.ColumnType.DAY)))
			throw configFile.error("When specifying a year, month or day column, all three columns must be used.");

        // SECOND needs both HOUR and MINUTE. Together with the next rule, HOUR, MINUTE and SECOND
        // with YEAR, MONTH and DAY passes every time-part check.
        if (columnTypes.contains(TimeSeriesTableMetadata.ColumnType.SECOND) &&
        		(!columnTypes.contains(TimeSeriesTableMetadata.ColumnType.HOUR) || !columnTypes.contains(TimeSeriesTableMetadata.ColumnType.MINUTE)))
			throw configFile.error("When specifying a second column, also specify an hour and minute column.");

        // MINUTE alone, or MINUTE with SECOND but no HOUR, is rejected. SECOND without HOUR is
        // already caught by the rule above.
        if (columnTypes.contains(TimeSeriesTableMetadata.ColumnType.MINUTE) &&
				!columnTypes.contains(TimeSeriesTableMetadata.ColumnType.HOUR))
			throw configFile.error("When specifying a minute column, also specify an hour column.");

        // The day may come from a DATE column or a DATE_TIME column, not from both.
        if (columnTypes.contains(TimeSeriesTableMetadata.ColumnType.DATE) &&
                columnTypes.contains(TimeSeriesTableMetadata.ColumnType.DATE_TIME))
			throw configFile.error("When specifying a date column don't specify a date/time column");

        // The forecast time needs a forecast date to be combined with, mirroring the rule for
        // observation time columns.
        if (columnTypes.contains(TimeSeriesTableMetadata.ColumnType.FORECAST_TIME) && !columnTypes.contains(TimeSeriesTableMetadata.ColumnType.FORECAST_DATE))
			throw configFile.error("When specifying a forecast time column also specify a forecast date column");

        // Forecast date and forecast date/time are mutually exclusive, like DATE and DATE_TIME.
        if (columnTypes.contains(TimeSeriesTableMetadata.ColumnType.FORECAST_DATE) && columnTypes.contains(TimeSeriesTableMetadata.ColumnType.FORECAST_DATE_TIME))
			throw configFile.error("When specifying a forecast date column don't specify a date/time column");

        // At least one VALUE or COMMENT column is required. This also rejects a table with zero
        // columns, which passes every earlier check because its type set is empty.
        if (!columnTypes.contains(TimeSeriesTableMetadata.ColumnType.VALUE) && !columnTypes.contains(TimeSeriesTableMetadata.ColumnType.COMMENT))
			throw configFile.error("At least one value column or comment column is required");

        // All arrays are passed by position, so element i of every array describes the same column
        // i. allowMultiple and configFile are passed through as well.
        return new TimeSeriesTableMetadata(tableMetadata.getName(), types, names, formats, locations, parameters,
				ensembleMemberIndices, units, valueParsers, times, daysOfMonth, prefixes, keys, attributeIds, ignoreForEnumerationParameters, ignoreForNumericalParameters, requireEnumerationParameters, requireNumericalParameters,
				flagSourceColumnIds, defaultValues, allowMultiple, configFile);
	}
}
