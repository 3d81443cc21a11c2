/*
 * Converts Castor-bound table metadata configurations into TimeSeriesTableMetadata objects, one
 * per configured table and in the same order. Each choice item of a table describes one column.
 * Its kind is mapped to a ColumnType, and its name, pattern and value-column attributes are copied
 * into parallel arrays indexed by column position. A parser id on a value column is resolved
 * through the supplied FactoryResolver, and an unresolved id fails the whole conversion with
 * WorkflowPluginException.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.fews.castor.ColumnComplexType;
import nl.ixvodex.fews.castor.DateColumnComplexType;
import nl.ixvodex.fews.castor.DateTimeColumnComplexType;
import nl.ixvodex.fews.castor.TableMetadataComplexType;
import nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.TimeColumnComplexType;
import nl.ixvodex.fews.castor.ValueColumnComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Factory;
import nl.ixvodex.util.FactoryResolver;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata.ColumnType;

public class TableMetadataCastorUtils {

	/**
	 * Private constructor, so the class is only used through its static methods.
	 */
	private TableMetadataCastorUtils() {
	}

	/**
	 * Creates the table metadata description from castor generated data structures
	 *   
	 * @param tableMetadata table metadata
	 * @param parserFactoryResolver the parser factory resolver
	 * @return table metadata description
	 * @throws WorkflowPluginException If configuration error found
	 */
	public static TimeSeriesTableMetadata[] createTimeSeriesTableMetadata(TableMetadataComplexType[] tableMetadata, FactoryResolver<Parser<TimeSeriesContentHandler>> parserFactoryResolver) throws WorkflowPluginException {
		// The result has the same length and order as the input, so an empty input gives an empty
		// array; if any table throws, no partial result is returned.
		TimeSeriesTableMetadata[] res = new TimeSeriesTableMetadata[tableMetadata.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = getTimeSeriesTableMetadata(tableMetadata[i], parserFactoryResolver);
		}
		return res;
	}

	private static TimeSeriesTableMetadata getTimeSeriesTableMetadata(TableMetadataComplexType tableMetadata, FactoryResolver<Parser<TimeSeriesContentHandler>> parserFactoryResolver) throws WorkflowPluginException {
		// Each choice is one column, in document order; index i below is that column's position in
		// every parallel array.
		int choiceCount = tableMetadata.getTableMetadataComplexTypeChoiceCount();

		// Extract arrays
		ColumnType[] columnTypes = new ColumnType[choiceCount];
		String[] columnNames = new String[choiceCount];
		// Slots a column kind does not fill keep their default. For example, a FLAG column leaves
		// its pattern, location, parameter, unit and factory null, and its time and day-of-month
		// 0.
		String[] columnPatterns = new String[choiceCount];
		String[] columnLocationIds = new String[choiceCount];
		String[] columnParameterIds = new String[choiceCount];
		String[] columnUnits = new String[choiceCount];
		int[] columnTimes = new int[choiceCount];
		int[] columnDayOfMonths = new int[choiceCount];
		// Java cannot create a generic array, so a raw Factory array is allocated and assigned
		// unchecked.
		Factory<Parser<TimeSeriesContentHandler>>[] columnValueParserFactories = new Factory[choiceCount];
		for (int i = 0; i < choiceCount; i++) {
			// The chain below tests the kinds in a fixed order and the first non-null one wins; if
			// none is set, the column's type and name both stay null.
			TableMetadataComplexTypeChoiceItem choice = tableMetadata.getTableMetadataComplexTypeChoice(i).getTableMetadataComplexTypeChoiceItem();
			if (choice.getDateTimeColumn() != null) {
				DateTimeColumnComplexType column = choice.getDateTimeColumn();
				columnTypes[i] = ColumnType.DATE_TIME;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			}
			else if (choice.getDateColumn() != null) {
				DateColumnComplexType column = choice.getDateColumn();
				columnTypes[i] = ColumnType.DATE;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			}
			else if (choice.getTimeColumn() != null) {
				TimeColumnComplexType column = choice.getTimeColumn();
				columnTypes[i] = ColumnType.TIME;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			}
			else if (choice.getForecastDateTimeColumn() != null) {
				DateTimeColumnComplexType column = choice.getForecastDateTimeColumn();
				columnTypes[i] = ColumnType.FORECAST_DATE_TIME;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			}
			else if (choice.getForecastDateColumn() != null) {
				DateColumnComplexType column = choice.getForecastDateColumn();
				columnTypes[i] = ColumnType.FORECAST_DATE;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			}
			else if (choice.getForecastTimeColumn() != null) {
				TimeColumnComplexType column = choice.getForecastTimeColumn();
				columnTypes[i] = ColumnType.FORECAST_TIME;
				columnNames[i] = column.getName();
				columnPatterns[i] = column.getPattern();
			}
			else if (choice.getFlagColumn() != null) {
				// Flag, comment, location, parameter and skipped columns only carry a name, with
				// no pattern or value attributes.
				ColumnComplexType column = choice.getFlagColumn();
				columnTypes[i] = ColumnType.FLAG;
				columnNames[i] = column.getName();
			}
			else if (choice.getCommentColumn() != null) {
				ColumnComplexType column = choice.getCommentColumn();
				columnTypes[i] = ColumnType.COMMENT;
				columnNames[i] = column.getName();
			}
			else if (choice.getLocationColumn() != null) {
				ColumnComplexType column = choice.getLocationColumn();
				columnTypes[i] = ColumnType.LOCATION;
				columnNames[i] = column.getName();
			}
			else if (choice.getParameterColumn() != null) {
				ColumnComplexType column = choice.getParameterColumn();
				columnTypes[i] = ColumnType.PARAMETER;
				columnNames[i] = column.getName();
			}
			else if (choice.getValueColumn() != null) {
				ValueColumnComplexType column = choice.getValueColumn();
				columnTypes[i] = ColumnType.VALUE;
				columnNames[i] = column.getName();
				// Only value columns get location, parameter and unit ids; every other column kind
				// leaves these slots null.
				columnLocationIds[i] = column.getLocationId();
				columnParameterIds[i] = column.getParameterId();
				columnUnits[i] = column.getUnit();

				// The parser is optional; without one, the factory slot stays null for this
				// column.
				if (column.getParser() != null) {
					Factory<Parser<TimeSeriesContentHandler>> factory = parserFactoryResolver.get(column.getParser());
					// A null from the resolver means the id is unknown, which is a configuration
					// error rather than an absent parser.
					if (factory == null) {
						throw new WorkflowPluginException("unknown parser id configured " + column.getParser());
					}
					columnValueParserFactories[i] = factory;
				}
				if (column.getTime() != null) {
					// The configured time is converted to an int by CastorUtils.parseTime; when it
					// is absent the slot stays 0.
					columnTimes[i] = CastorUtils.parseTime(column.getTime());
				}
				// Day of month is copied whether or not a time was configured.
				columnDayOfMonths[i] = column.getDayOfMonth();
			}
			else if (choice.getSkippedColumn() != null) {
				ColumnComplexType column = choice.getSkippedColumn();
				columnTypes[i] = ColumnType.SKIPPED;
				columnNames[i] = column.getName();
			}
		}

		// All arrays are passed together with the table name and share the same column indexing,
		// so their lengths equal choiceCount.
		return new TimeSeriesTableMetadata(tableMetadata.getName(), columnTypes, columnNames, columnPatterns, columnLocationIds, columnParameterIds, columnUnits, columnValueParserFactories, columnTimes,
				columnDayOfMonths);
	}

}
