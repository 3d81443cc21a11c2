/*
 * Builds a sortable table model for the results of an archive-server query, choosing the columns
 * and the row order by the concrete type of the query object. The one public method copies the
 * result array into a Glazed Lists BasicEventList. It then takes a ResultsTableFormat and a
 * Comparator from the matching pair of private builders, and wraps the list in a SortedList that
 * it hands to SortedListEventTableModel. Every comparator orders rows by the archive file name of
 * each result. Every column's getValue casts its row to the query's result type, so all rows must
 * be results of the kind the query produces.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;

import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.fews.archiveserver.query.ConfigurationQuery;
import nl.ixvodex.fews.archiveserver.query.ConfigurationQueryResult;
import nl.ixvodex.fews.archiveserver.query.CustomDataQuery;
import nl.ixvodex.fews.archiveserver.query.CustomDataQueryResult;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQuery;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQueryResult;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQuery;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQueryResult;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQuery;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQueryResult;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks.ResultsTableFormat.SortedTableColumn;

import org.apache.log4j.Logger;

public class ArchiveQueryResultsTableModelFactory
{
	/**
	 * Used only by checkCustomDataStartDateEndDate, which logs and does not stop the model from
	 * being built.
	 */
	private static final Logger log = Logger.getLogger(ArchiveQueryResultsTableModelFactory.class);

	/**
	 * Header keys given to each SortedTableColumn; several formats share one key, so every
	 * start-date column uses HEADER_START_DATE whatever the query type.
	 */
	private static final String HEADER_T0 = "ArchiveTaskGui.ResultsHeader0";
	private static final String HEADER_WORKFLOW = "ArchiveTaskGui.ResultsHeader1";
	private static final String HEADER_WHAT_IF_SCENARIO = "ArchiveTaskGui.ResultsHeader2";
	private static final String HEADER_EVENTS_FORECAST = "ArchiveTaskGui.ResultsHeader3";
	private static final String HEADER_EVENTS_OBSERVED = "ArchiveTaskGui.ResultsHeader4";
	private static final String HEADER_BUILD_VERSION = "ArchiveTaskGui.ResultsHeader5";
	private static final String HEADER_CONFIG_VERSION = "ArchiveTaskGui.ResultsHeader6";
	private static final String HEADER_ARCHIVE_FILE_NAME = "ArchiveTaskGui.ResultsHeader7";
	private static final String HEADER_START_DATE = "ArchiveTaskGui.ResultsHeader8";
	private static final String HEADER_END_DATE = "ArchiveTaskGui.ResultsHeader9";
	private static final String HEADER_DATA_TYPE = "ArchiveTaskGui.ResultsHeader10";
	private static final String HEADER_CUSTOM_ID = "ArchiveTaskGui.ResultsHeader11";



	/**
	 * Returns a model whose rows are queryResults sorted by archive file name and whose columns
	 * depend on the type of query. The array elements must be the result class that matches the
	 * query, because both the comparator and the column getters cast each row to that class. An
	 * unknown query type ends in IllegalStateException instead of a model with no columns.
	 */
	public static SortedListEventTableModel createArchiveQueryResultsTableModel(Object query, Object[] queryResults)
	{
		EventList eventList;
		eventList = new BasicEventList();
		// The array's own order does not matter, since the SortedList built below reorders the
		// rows by the comparator.
		eventList.addAll(Arrays.asList(queryResults));
		Comparator comparator = null;
		ResultsTableFormat tableFormat = null;
		// The type checks are separate ifs, not an else-if chain, so a query that is an instance
		// of more than one of these types keeps the format and comparator of the last matching
		// block.
		if (query instanceof ForecastRunQuery)
		{
			tableFormat = buildForecastRunTableFormat();
			comparator = buildForecastRunComparator();
		}
		if(query instanceof ThresholdCrossingsQuery)
		{
			tableFormat = buildThresholdCrossingsTableFormat();
			comparator = buildThresholdCrossingComparator();
		}
		if (query instanceof ExternalDataQuery)
		{
			tableFormat = buildExternalDataFormat();
			comparator = buildExternalDataComparator();
		}
		if (query instanceof ConfigurationQuery)
		{
			tableFormat = buildConfigurationTableFormat();
			comparator = buildConfigurationComparator();
		}
		if (query instanceof CustomDataQuery)
		{
			tableFormat = buildCustomDataTableFormat();
			comparator = buildCustomDataComparator();
			// Only the first result is inspected, and it is cast to CustomDataQueryResult, so an
			// element of another class here throws ClassCastException before the model is built.
			if (queryResults != null && queryResults.length > 0)
			{
				checkCustomDataStartDateEndDate((CustomDataQueryResult) queryResults[0]);
			}
		}
		// Every recognised branch sets tableFormat and comparator together, so a null format here
		// also means no comparator was chosen. A null query matches no branch, and
		// query.getClass() then throws NullPointerException while the message is being built.
		if (tableFormat == null)
		{
			throw new IllegalStateException("Unrecognized query type: " + query.getClass());
		}

		// The SortedList holds the rows in comparator order from the start, so the first display
		// is sorted by archive file name whichever column comes first in the format.
		SortedList sortedList = new SortedList(eventList, comparator);
		return new SortedListEventTableModel(sortedList, tableFormat);
	}

	/**
	 * Logs an error when the custom data of the given result has neither a start date nor an end
	 * date. Nothing is thrown and nothing is returned, so the caller goes on and the two date
	 * columns are built from the null values.
	 */
	private static void checkCustomDataStartDateEndDate(CustomDataQueryResult queryResult)
	{
		if (queryResult.getCustomData().getStartDate() == null && queryResult.getCustomData().getEndDate() == null)
		{
			log.error("Retrieving LogEntries: ARCHIVE_SERVER_URL in global.properties probably refers to the old archive server.\n" +
					" Old archive server does not support archiving/retrieving of the LogEntries ! Use archive server revision 32868 or higher");
		}
	}

	/**
	 * Orders forecast-run results by String.compareTo on the archive file name, which compares
	 * UTF-16 code units. Upper case therefore sorts before lower case: "B.zip" (66) comes before
	 * "a.zip" (97). A missing archive or file name throws NullPointerException during sorting.
	 */
	private static Comparator buildForecastRunComparator()
    {
        return new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                ForecastRunQueryResult result1 = (ForecastRunQueryResult) o1;
                ForecastRunQueryResult result2 = (ForecastRunQueryResult) o2;

                return result1.getForecastRunArchive().getFileName().compareTo(result2.getForecastRunArchive().getFileName());
            }
        };
    }
    private static ResultsTableFormat buildForecastRunTableFormat()
    {
    	// Dates in this format are wrapped in FormatedDate objects, so the cell holds a
    	// FormatedDate rather than the raw value returned by getTime0.
    	SortedTableColumn columnT0 = new SortedTableColumn(HEADER_T0)
        {
            public Object getValue(Object queryResult)
            {
				return new FormatedDate( ((ForecastRunQueryResult) queryResult).getForecastRun().getTime0());
            }
        };

        SortedTableColumn columnWorkflow = new SortedTableColumn(HEADER_WORKFLOW)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ForecastRunQueryResult) queryResult).getForecastRun().getWorkflowId();
            }
        };

        SortedTableColumn columnWhatIfScenario = new SortedTableColumn(HEADER_WHAT_IF_SCENARIO)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ForecastRunQueryResult) queryResult).getForecastRun().getWhatIfScenarioId();
            }
        };

        SortedTableColumn columnEventsForecast = new SortedTableColumn(HEADER_EVENTS_FORECAST)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ForecastRunQueryResult) queryResult).getForecastRun().getCrossingEventsSimulated();
            }
        };

        SortedTableColumn columnEventsObserved = new SortedTableColumn(HEADER_EVENTS_OBSERVED)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ForecastRunQueryResult) queryResult).getForecastRun().getCrossingEventsExternal();
            }
        };

    	SortedTableColumn columnBuildVersion = new SortedTableColumn(HEADER_BUILD_VERSION)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ForecastRunQueryResult) queryResult).getForecastRun().getBuildVersion();
            }
        };

    	SortedTableColumn columnConfigVersion = new SortedTableColumn(HEADER_CONFIG_VERSION)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ForecastRunQueryResult) queryResult).getForecastRun().getConfigurationVersion();
            }
        };

    	SortedTableColumn columnSortedFileName = new SortedTableColumn(HEADER_ARCHIVE_FILE_NAME)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ForecastRunQueryResult) queryResult).getForecastRunArchive().getFileName();
            }
        };

		// Column order on screen follows the order of these calls, not the order of declaration:
		// the file-name column comes sixth, before the configuration and build versions, although
		// it is declared last.
		ResultsTableFormat tableFormat = new ResultsTableFormat();
		tableFormat.addSortedTableColumn(columnT0);
		tableFormat.addSortedTableColumn(columnWorkflow);
		tableFormat.addSortedTableColumn(columnWhatIfScenario);
		tableFormat.addSortedTableColumn(columnEventsForecast);
		tableFormat.addSortedTableColumn(columnEventsObserved);
		tableFormat.addSortedTableColumn(columnSortedFileName);
		tableFormat.addSortedTableColumn(columnConfigVersion);
		tableFormat.addSortedTableColumn(columnBuildVersion);
		return tableFormat;
    }
    /**
     * Sorts threshold-crossing results by archive file name with the same case-sensitive
     * lexicographic rule as the forecast-run comparator.
     */
    private static Comparator buildThresholdCrossingComparator()
    {
        return new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                ThresholdCrossingsQueryResult result1 = (ThresholdCrossingsQueryResult) o1;
                ThresholdCrossingsQueryResult result2 = (ThresholdCrossingsQueryResult) o2;

                return result1.getThresholdCrossingArchive().getFileName().compareTo(result2.getThresholdCrossingArchive().getFileName());
            }
        };
    }

    /**
     * Sorts custom-data results by the file name of getCustomDataArchive, using String.compareTo
     * as the other comparators do.
     */
    private static Comparator buildCustomDataComparator()
    {
        return new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                CustomDataQueryResult result1 = (CustomDataQueryResult) o1;
                CustomDataQueryResult result2 = (CustomDataQueryResult) o2;

                return result1.getCustomDataArchive().getFileName().compareTo(result2.getCustomDataArchive().getFileName());
            }
        };
    }
    
    /**
     * Threshold-crossing rows show start and end dates wrapped in FormatedDate, the two
     * crossing-event values, and the archive file name.
     */
    private static ResultsTableFormat buildThresholdCrossingsTableFormat()
    {
    	
        SortedTableColumn columnEventsForecast = new SortedTableColumn(HEADER_EVENTS_FORECAST)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ThresholdCrossingsQueryResult) queryResult).getThresholdCrossing().getCrossingEventsSimulated();
            }
        };

        SortedTableColumn columnEventsObserved = new SortedTableColumn(HEADER_EVENTS_OBSERVED)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ThresholdCrossingsQueryResult) queryResult).getThresholdCrossing().getCrossingEventsExternal();
            }
        };

  SortedTableColumn columnStartDate = new SortedTableColumn(HEADER_START_DATE)
        {
    public Object getValue(Object queryResult)
        {
    return new FormatedDate(((ThresholdCrossingsQueryResult) queryResult).getThresholdCrossing().getStartDate());
        }
        };

        SortedTableColumn columnEndDate = new SortedTableColumn(HEADER_END_DATE)
        {
    public Object getValue(Object queryResult)
        {
    return new FormatedDate(((ThresholdCrossingsQueryResult) queryResult).getThresholdCrossing().getEndDate());
        }
        };

        SortedTableColumn columnSortedFileName = new SortedTableColumn(HEADER_ARCHIVE_FILE_NAME)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ThresholdCrossingsQueryResult) queryResult).getThresholdCrossingArchive().getFileName();
            }
        };


        // The dates are added first, so they lead the table even though the event columns are
        // declared above them.
        ResultsTableFormat tableFormat = new ResultsTableFormat();
		tableFormat.addSortedTableColumn(columnStartDate);
		tableFormat.addSortedTableColumn(columnEndDate);
		tableFormat.addSortedTableColumn(columnEventsForecast);
		tableFormat.addSortedTableColumn(columnEventsObserved);
		tableFormat.addSortedTableColumn(columnSortedFileName);
		return tableFormat;
    }

	/**
	 * Sorts external-data results by archive file name; a null archive or a null name in any row
	 * throws NullPointerException while the SortedList sorts.
	 */
	private static Comparator buildExternalDataComparator()
	{
		return new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				ExternalDataQueryResult result1 = (ExternalDataQueryResult) o1;
				ExternalDataQueryResult result2 = (ExternalDataQueryResult) o2;

				return result1.getExternalDataArchive().getFileName().compareTo(result2.getExternalDataArchive().getFileName());
			}
		};
	}

	/**
	 * External-data rows have the same date, event and file-name columns as threshold crossings,
	 * plus a leading data-type column taken from getExternalDataType.
	 */
	private static ResultsTableFormat buildExternalDataFormat()
    {
		SortedTableColumn columnDataType = new SortedTableColumn(HEADER_DATA_TYPE)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ExternalDataQueryResult) queryResult).getExternalData().getExternalDataType();
            }
        };

        SortedTableColumn columnEventsForecast = new SortedTableColumn(HEADER_EVENTS_FORECAST)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ExternalDataQueryResult) queryResult).getExternalData().getCrossingEventsSimulated();
            }
        };

        SortedTableColumn columnEventsObserved = new SortedTableColumn(HEADER_EVENTS_OBSERVED)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ExternalDataQueryResult) queryResult).getExternalData().getCrossingEventsExternal();
            }
        };

        SortedTableColumn columnStartDate = new SortedTableColumn(HEADER_START_DATE)
        {
            public Object getValue(Object queryResult)
            {
	            return new FormatedDate(((ExternalDataQueryResult) queryResult).getExternalData().getStartDate());
            }
        };

        SortedTableColumn columnEndDate = new SortedTableColumn(HEADER_END_DATE)
        {
            public Object getValue(Object queryResult)
            {
	            return new FormatedDate(((ExternalDataQueryResult) queryResult).getExternalData().getEndDate());
            }
        };

        SortedTableColumn columnSortedFileName = new SortedTableColumn(HEADER_ARCHIVE_FILE_NAME)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ExternalDataQueryResult) queryResult).getExternalDataArchive().getFileName();
            }
        };


        // Resulting column order: data type, start date, end date, forecast events, observed
        // events, archive file name.
        ResultsTableFormat tableFormat = new ResultsTableFormat();
		tableFormat.addSortedTableColumn(columnDataType);
		tableFormat.addSortedTableColumn(columnStartDate);
		tableFormat.addSortedTableColumn(columnEndDate);
		tableFormat.addSortedTableColumn(columnEventsForecast);
		tableFormat.addSortedTableColumn(columnEventsObserved);
		tableFormat.addSortedTableColumn(columnSortedFileName);
		return tableFormat;
    }

    /**
     * Custom-data rows have no event columns: only the custom id, start and end dates in
     * FormatedDate, and the archive file name.
     */
    private static ResultsTableFormat buildCustomDataTableFormat()
    {
    	SortedTableColumn columnCustomId = new SortedTableColumn(HEADER_CUSTOM_ID)
		{
			public Object getValue(Object queryResult)
			{
				return ((CustomDataQueryResult) queryResult).getCustomData().getCustomId();
			}
		};

        SortedTableColumn columnStartDate = new SortedTableColumn(HEADER_START_DATE)
        {
            public Object getValue(Object queryResult)
            {
	            // When the check in checkCustomDataStartDateEndDate has logged its error, this
	            // getter and the end-date getter below wrap the null dates they receive.
	            return new FormatedDate(((CustomDataQueryResult) queryResult).getCustomData().getStartDate());
            }
        };

        SortedTableColumn columnEndDate = new SortedTableColumn(HEADER_END_DATE)
        {
            public Object getValue(Object queryResult)
            {
	            return new FormatedDate(((CustomDataQueryResult) queryResult).getCustomData().getEndDate());
            }
        };

        SortedTableColumn columnSortedFileName = new SortedTableColumn(HEADER_ARCHIVE_FILE_NAME)
        {
            public Object getValue(Object queryResult)
            {
            	return ((CustomDataQueryResult) queryResult).getCustomDataArchive().getFileName();
            }
        };

        ResultsTableFormat tableFormat = new ResultsTableFormat();
		tableFormat.addSortedTableColumn(columnCustomId);
		tableFormat.addSortedTableColumn(columnStartDate);
		tableFormat.addSortedTableColumn(columnEndDate);
		tableFormat.addSortedTableColumn(columnSortedFileName);
		return tableFormat;
    }

	/**
	 * Sorts configuration results by the file name of getConfigurationArchive with case-sensitive
	 * String.compareTo.
	 */
	private static Comparator buildConfigurationComparator()
	{
		return new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				ConfigurationQueryResult result1 = (ConfigurationQueryResult) o1;
				ConfigurationQueryResult result2 = (ConfigurationQueryResult) o2;

				return result1.getConfigurationArchive().getFileName().compareTo(result2.getConfigurationArchive().getFileName());
			}
		};
	}

	/**
	 * Configuration rows show the configuration version, start and end dates, and the archive file
	 * name, in that order.
	 */
	private static ResultsTableFormat buildConfigurationTableFormat()
    {
		SortedTableColumn columnConfigVersion = new SortedTableColumn(HEADER_CONFIG_VERSION)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ConfigurationQueryResult) queryResult).getConfiguration().getConfigurationVersion();
            }
        };

        SortedTableColumn columnStartDate = new SortedTableColumn(HEADER_START_DATE)
        {
            public Object getValue(Object queryResult)
            {
            	// Unlike the other formats, the configuration start and end dates are returned as
            	// they are, without a FormatedDate wrapper, so cell rendering and column sorting
            	// see the raw date objects.
            	return ((ConfigurationQueryResult) queryResult).getConfiguration().getStartDate();
            }
        };

        SortedTableColumn columnEndDate = new SortedTableColumn(HEADER_END_DATE)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ConfigurationQueryResult) queryResult).getConfiguration().getEndDate();
            }
        };

        SortedTableColumn columnSortedFileName = new SortedTableColumn(HEADER_ARCHIVE_FILE_NAME)
        {
            public Object getValue(Object queryResult)
            {
            	return ((ConfigurationQueryResult) queryResult).getConfigurationArchive().getFileName();
            }
        };


        // Columns appear in the order they are added here, which matches the order in which they
        // are declared above.
        ResultsTableFormat tableFormat = new ResultsTableFormat();
		tableFormat.addSortedTableColumn(columnConfigVersion);
		tableFormat.addSortedTableColumn(columnStartDate);
		tableFormat.addSortedTableColumn(columnEndDate);
		tableFormat.addSortedTableColumn(columnSortedFileName);
		return tableFormat;
    }

}
