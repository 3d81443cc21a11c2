/*
 * Turns an archive query and its result objects into a sorted table model for the task run dialog.
 * The query's runtime type selects one of four pairs of builders: one builds the column layout and
 * one builds a comparator on archive file name. The results are copied into a Glazed Lists event
 * list, and a SortedList ordered by that comparator is wrapped together with the layout in a
 * SortedListEventTableModel. The factory keeps no state between calls, and every call builds fresh
 * comparator and format objects.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;

import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.fews.archiveserver.query.ConfigurationQuery;
import nl.ixvodex.fews.archiveserver.query.ConfigurationQueryResult;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQuery;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQueryResult;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQuery;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQueryResult;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQuery;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQueryResult;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks.ResultsTableFormat.SortedTableColumn;

/**
 * Holds only static members. Each table type is added as one pair of private builders plus one
 * instanceof branch in the entry method.
 */
public class ArchiveQueryResultsTableModelFactory {

	/**
	 * Header keys handed to each SortedTableColumn. The number in each key does not match the
	 * order in which a format adds its columns, so moving a column needs no change to its key.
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
     * The query only picks the layout and is not read further. Every element of queryResults must
     * be the result class that matches the query, because both the comparator and the column
     * getters cast each element to that class.
     */
    public static SortedListEventTableModel createArchiveQueryResultsTableModel(final Object query, final Object[] queryResults)
    {
		// An empty results array still yields a valid model with zero rows.
		final EventList eventList = new BasicEventList();
		eventList.addAll(Arrays.asList(queryResults));
		
		// Both stay null unless a branch below matches, and the later check on tableFormat depends
		// on that.
		Comparator comparator = null;
		ResultsTableFormat tableFormat = null;
		
		// The four checks are separate ifs, not an else chain. A query that passes more than one
		// instanceof test ends up with the format and comparator of the last matching branch.
		if (query instanceof ForecastRunQuery) {
			tableFormat = buildForecastRunTableFormat();
			comparator = buildForecastRunComparator();
		}
		if (query instanceof ThresholdCrossingsQuery) {
			tableFormat = buildThresholdCrossingsTableFormat();
			comparator = buildThresholdCrossingComparator();
		}
		if (query instanceof ExternalDataQuery) {
			tableFormat = buildExternalDataFormat();
			comparator = buildExternalDataComparator();
		}
		if (query instanceof ConfigurationQuery) {
			tableFormat = buildConfigurationTableFormat();
			comparator = buildConfigurationComparator();
		}
				
		// Every branch sets tableFormat and comparator together, so a non-null format means the
		// comparator is set as well.
		if (tableFormat != null) {
	        // Rows start out ordered by the comparator. The SortedList is built on the event list,
	        // so rows later added to that list also show up in sorted order.
	        final SortedList sortedList = new SortedList(eventList, comparator);
	        return new SortedListEventTableModel(sortedList, tableFormat);
	    }
		
		// A null query fails every instanceof test and reaches this line, where query.getClass()
		// throws a NullPointerException rather than this exception.
		throw new IllegalStateException("Unrecognized query type: "+query.getClass());
    }

	/**
	 * Orders forecast run results by the file name of their archive, using that name's own
	 * compareTo. Two results with equal names compare as 0, and their relative order is then left
	 * to SortedList.
	 */
	private static Comparator buildForecastRunComparator() {
		return new Comparator() {
			public int compare(final Object object1, final Object object2) {
				final ForecastRunQueryResult result1 = (ForecastRunQueryResult)object1;
				final ForecastRunQueryResult result2 = (ForecastRunQueryResult)object2;
				return result1.getForecastRunArchive().getFileName().compareTo(result2.getForecastRunArchive().getFileName());
			}
		};
	}

	/**
	 * Each column is an anonymous subclass whose getValue takes one result row and reads a single
	 * field of its forecast run or archive.
	 */
	private static ResultsTableFormat buildForecastRunTableFormat() {
		final SortedTableColumn columnT0 = new SortedTableColumn(HEADER_T0) {
			public Object getValue(final Object queryResult) {
				// The run's time zero is wrapped in FormatedDate rather than returned as is. The
				// threshold and external data formats wrap their dates the same way.
				return new FormatedDate(((ForecastRunQueryResult)queryResult).getForecastRun().getTime0());
			}
		};
        
		final SortedTableColumn columnWorkflow = new SortedTableColumn(HEADER_WORKFLOW) {
			public Object getValue(final Object queryResult) {
				return ((ForecastRunQueryResult)queryResult).getForecastRun().getWorkflowId();
			}
		};
        
		final SortedTableColumn columnWhatIfScenario = new SortedTableColumn(HEADER_WHAT_IF_SCENARIO) {
			public Object getValue(final Object queryResult) {
				return ((ForecastRunQueryResult)queryResult).getForecastRun().getWhatIfScenarioId();
			}
		};
        
		final SortedTableColumn columnEventsForecast = new SortedTableColumn(HEADER_EVENTS_FORECAST) {
			public Object getValue(final Object queryResult) {
				return ((ForecastRunQueryResult)queryResult).getForecastRun().getCrossingEventsSimulated();
			}
		};
        
		final SortedTableColumn columnEventsObserved = new SortedTableColumn(HEADER_EVENTS_OBSERVED) {
			public Object getValue(final Object queryResult) {
				return ((ForecastRunQueryResult)queryResult).getForecastRun().getCrossingEventsExternal();
			}
		};
        
		final SortedTableColumn columnBuildVersion = new SortedTableColumn(HEADER_BUILD_VERSION) {
			public Object getValue(final Object queryResult) {
				return ((ForecastRunQueryResult)queryResult).getForecastRun().getBuildVersion();
			}
		};
        
		final SortedTableColumn columnConfigVersion = new SortedTableColumn(HEADER_CONFIG_VERSION) {
			public Object getValue(final Object queryResult) {
				return ((ForecastRunQueryResult)queryResult).getForecastRun().getConfigurationVersion();
			}
		};
        

		final SortedTableColumn columnSortedFileName = new SortedTableColumn(HEADER_ARCHIVE_FILE_NAME) {
			public Object getValue(final Object queryResult) {
				return ((ForecastRunQueryResult)queryResult).getForecastRunArchive().getFileName();
			}
		};
        
	    // The columns are added in a different order than they are declared above. The file name
	    // column comes before the configuration and build versions.
	    final ResultsTableFormat format = new ResultsTableFormat();
	    format.addSortedTableColumn(columnT0);
	    format.addSortedTableColumn(columnWorkflow);
	    format.addSortedTableColumn(columnWhatIfScenario);
	    format.addSortedTableColumn(columnEventsForecast);
	    format.addSortedTableColumn(columnEventsObserved);
	    format.addSortedTableColumn(columnSortedFileName);
	    format.addSortedTableColumn(columnConfigVersion);
	    format.addSortedTableColumn(columnBuildVersion);
		return format;
	}

	/**
	 * Same ordering as the forecast run comparator, but it reads the archive of a threshold
	 * crossing result. It throws ClassCastException if it is given any other result type.
	 */
	private static Comparator buildThresholdCrossingComparator() {
		return new Comparator() {
			public int compare(final Object object1, final Object object2) {
				final ThresholdCrossingsQueryResult result1 = (ThresholdCrossingsQueryResult)object1;
				final ThresholdCrossingsQueryResult result2 = (ThresholdCrossingsQueryResult)object2;
				return result1.getThresholdCrossingArchive().getFileName().compareTo(result2.getThresholdCrossingArchive().getFileName());
			}
		};
	}

	/**
	 * Builds five columns from a threshold crossing result. Its event columns reuse the forecast
	 * run header keys but read them from the threshold crossing object.
	 */
	private static ResultsTableFormat buildThresholdCrossingsTableFormat() {
		final SortedTableColumn columnEventsForecast = new SortedTableColumn(HEADER_EVENTS_FORECAST) {
			public Object getValue(final Object queryResult) {
				return ((ThresholdCrossingsQueryResult)queryResult).getThresholdCrossing().getCrossingEventsSimulated();
			}
		};
        
		final SortedTableColumn columnEventsObserved = new SortedTableColumn(HEADER_EVENTS_OBSERVED) {
			public Object getValue(final Object queryResult) {
				return ((ThresholdCrossingsQueryResult)queryResult).getThresholdCrossing().getCrossingEventsExternal();
			}
		};
        
		final SortedTableColumn columnStartDate = new SortedTableColumn(HEADER_START_DATE) {
			public Object getValue(final Object queryResult) {
				// Start and end dates are both wrapped in FormatedDate, as in the forecast run T0
				// column.
				return new FormatedDate(((ThresholdCrossingsQueryResult)queryResult).getThresholdCrossing().getStartDate());
			}
		};
        
		final SortedTableColumn columnEndDate = new SortedTableColumn(HEADER_END_DATE) {
			public Object getValue(final Object queryResult) {
				return new FormatedDate(((ThresholdCrossingsQueryResult)queryResult).getThresholdCrossing().getEndDate());
			}
		};
        

		final SortedTableColumn columnSortedFileName = new SortedTableColumn(HEADER_ARCHIVE_FILE_NAME) {
			public Object getValue(final Object queryResult) {
				return ((ThresholdCrossingsQueryResult)queryResult).getThresholdCrossingArchive().getFileName();
			}
		};
        
	   // The resulting order is start date, end date, the two event counts, then archive file
	   // name.
	   final ResultsTableFormat format = new ResultsTableFormat();
	    format.addSortedTableColumn(columnStartDate);
	    format.addSortedTableColumn(columnEndDate);
	    format.addSortedTableColumn(columnEventsForecast);
	    format.addSortedTableColumn(columnEventsObserved);
	    format.addSortedTableColumn(columnSortedFileName);
		return format;
	}

	/**
	 * Orders external data results by the file name of their external data archive.
	 */
	private static Comparator buildExternalDataComparator() {
		return new Comparator() {
			public int compare(final Object object1, final Object object2) {
				final ExternalDataQueryResult result1 = (ExternalDataQueryResult)object1;
				final ExternalDataQueryResult result2 = (ExternalDataQueryResult)object2;
				return result1.getExternalDataArchive().getFileName().compareTo(result2.getExternalDataArchive().getFileName());
			}
		};
	}

	/**
	 * Gives the same column set as the threshold crossing format, with a data type column placed
	 * in front.
	 */
	private static ResultsTableFormat buildExternalDataFormat() {
		final SortedTableColumn columnDataType = new SortedTableColumn(HEADER_DATA_TYPE) {
			public Object getValue(final Object queryResult) {
				return ((ExternalDataQueryResult)queryResult).getExternalData().getExternalDataType();
			}
		};
        
		final SortedTableColumn columnEventsForecast = new SortedTableColumn(HEADER_EVENTS_FORECAST) {
			public Object getValue(final Object queryResult) {
				return ((ExternalDataQueryResult)queryResult).getExternalData().getCrossingEventsSimulated();
			}
		};
        
		final SortedTableColumn columnEventsObserved = new SortedTableColumn(HEADER_EVENTS_OBSERVED) {
			public Object getValue(final Object queryResult) {
				return ((ExternalDataQueryResult)queryResult).getExternalData().getCrossingEventsExternal();
			}
		};
        
		final SortedTableColumn columnStartDate = new SortedTableColumn(HEADER_START_DATE) {
			public Object getValue(final Object queryResult) {
				return new FormatedDate(((ExternalDataQueryResult)queryResult).getExternalData().getStartDate());
			}
		};
        
		final SortedTableColumn columnEndDate = new SortedTableColumn(HEADER_END_DATE) {
			public Object getValue(final Object queryResult) {
				return new FormatedDate(((ExternalDataQueryResult)queryResult).getExternalData().getEndDate());
			}
		};
        

		final SortedTableColumn columnSortedFileName = new SortedTableColumn(HEADER_ARCHIVE_FILE_NAME) {
			public Object getValue(final Object queryResult) {
				return ((ExternalDataQueryResult)queryResult).getExternalDataArchive().getFileName();
			}
		};
        
	   // Data type is added first, ahead of the date range, the event counts and the file name.
	   final ResultsTableFormat format = new ResultsTableFormat();
	    format.addSortedTableColumn(columnDataType);
	    format.addSortedTableColumn(columnStartDate);
	    format.addSortedTableColumn(columnEndDate);
	    format.addSortedTableColumn(columnEventsForecast);
	    format.addSortedTableColumn(columnEventsObserved);
	    format.addSortedTableColumn(columnSortedFileName);
		return format;
	}

	/**
	 * Orders configuration results by the file name of their configuration archive.
	 */
	private static Comparator buildConfigurationComparator() {
		return new Comparator() {
			public int compare(final Object object1, final Object object2) {
				final ConfigurationQueryResult result1 = (ConfigurationQueryResult)object1;
				final ConfigurationQueryResult result2 = (ConfigurationQueryResult)object2;
				return result1.getConfigurationArchive().getFileName().compareTo(result2.getConfigurationArchive().getFileName());
			}
		};
	}


	/**
	 * Builds four columns: configuration version, start date, end date and archive file name.
	 */
	private static ResultsTableFormat buildConfigurationTableFormat() {
		final SortedTableColumn columnConfigVersion = new SortedTableColumn(HEADER_CONFIG_VERSION) {
			public Object getValue(final Object queryResult) {
				return ((ConfigurationQueryResult)queryResult).getConfiguration().getConfigurationVersion();
			}
		};
        
		final SortedTableColumn columnStartDate = new SortedTableColumn(HEADER_START_DATE) {
			public Object getValue(final Object queryResult) {
				// This getter and the end date getter return the configuration's dates as they
				// are, without the FormatedDate wrapper used by the other three builders.
				return ((ConfigurationQueryResult)queryResult).getConfiguration().getStartDate();
			}
		};
        
		final SortedTableColumn columnEndDate = new SortedTableColumn(HEADER_END_DATE) {
			public Object getValue(final Object queryResult) {
				return ((ConfigurationQueryResult)queryResult).getConfiguration().getEndDate();
			}
		};
        

		final SortedTableColumn columnSortedFileName = new SortedTableColumn(HEADER_ARCHIVE_FILE_NAME) {
			public Object getValue(final Object queryResult) {
				return ((ConfigurationQueryResult)queryResult).getConfigurationArchive().getFileName();
			}
		};
        
	   // The version column comes first and the file name last, as in the other formats.
	   final ResultsTableFormat format = new ResultsTableFormat();
	    format.addSortedTableColumn(columnConfigVersion);
	    format.addSortedTableColumn(columnStartDate);
	    format.addSortedTableColumn(columnEndDate);
	    format.addSortedTableColumn(columnSortedFileName);
		return format;
	}

    
 }
