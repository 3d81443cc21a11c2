/*
 * Builds the table model that lists archived forecast runs as query results. The given runs are
 * copied into a Glazed Lists event list and wrapped in a SortedList ordered by T0 ascending. The
 * sorted list is paired with a six-column table format whose columns read T0, dispatch time,
 * workflow, what-if scenario, description and forecaster from each run. Every element must be a
 * ForecastTaskRun, because the comparator and every column getter cast without a check.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;

/**
 * Factory extracting the business logic of ForecastRuns
 * from the TableModel.
 */
public class ArchiveForecastRunTableModelFactory
{
	// key strings for the header names.
	private static final String HEADER_T0 = "ArchiveTaskGui.ResultsHeader0";
	/**
	 * Message keys for the headers: T0 uses the results key, and the other five columns use the
	 * export keys.
	 */
	private static final String HEADER_DISPATCH_TIME = "ArchiveTaskGui.ExportHeader0";
	private static final String HEADER_WORKFLOW = "ArchiveTaskGui.ExportHeader1";
	private static final String HEADER_WHAT_IF = "ArchiveTaskGui.ExportHeader2";
	private static final String HEADER_DESCRIPTION = "ArchiveTaskGui.ExportHeader3";
	private static final String HEADER_FORECASTER = "ArchiveTaskGui.ExportHeader4";

	public static SortedListEventTableModel createArchiveQueryResultsTableModel(Object[] forecastRuns)
	{
		EventList eventList = new BasicEventList();
		// Arrays.asList throws NullPointerException on a null array, and an empty array gives an
		// empty but valid model.
		eventList.addAll(Arrays.asList(forecastRuns));
		ResultsTableFormat tableFormat = buildForecastRunTableFormat();
		Comparator comparator = buildForecastRunComparator();
		// The SortedList keeps its elements in comparator order and re-sorts when the source event
		// list changes, so the table model always sees runs ordered by T0.
		SortedList sortedList = new SortedList(eventList, comparator);
		return new SortedListEventTableModel(sortedList, tableFormat);
	}

	/**
	 * Compares by ForecastRun.time0.
	 */
	private static Comparator buildForecastRunComparator() {
		return new Comparator() {
			public int compare(final Object object1, final Object object2) {
				ForecastTaskRun result1 = (ForecastTaskRun) object1;
				ForecastTaskRun result2 = (ForecastTaskRun) object2;

				// Boxing into Long and using compareTo gives the ascending order with no overflow
				// risk that subtracting two longs would have; for example, a run with T0 1000
				// sorts before one with T0 2000.
				return new Long(result1.getTime0()).compareTo(result2.getTime0());
			}
		};

	}

	/**
	 * Builds a table format for displaying the query results.
	 */
	private static ResultsTableFormat buildForecastRunTableFormat()
	{

		ResultsTableFormat.SortedTableColumn columnT0 =
				new ResultsTableFormat.SortedTableColumn(HEADER_T0)
				{
					public Object getValue(final Object forecastRun)
					{
						// getTime0 is passed to Date as epoch milliseconds and wrapped in
						// FormatedDate for display in this column.
						Date time0 = new Date(((ForecastTaskRun)forecastRun).getTime0());
						return new FormatedDate(time0);
					}
				};

		ResultsTableFormat.SortedTableColumn columnDispatchTime =
				new ResultsTableFormat.SortedTableColumn(HEADER_DISPATCH_TIME) {

					public Object getValue(Object forecastRun) {
						// Same conversion as the T0 column, applied to the dispatch time.
						Date dispatchTime = new Date(((ForecastTaskRun)forecastRun).getDispatchTime());
						return new FormatedDate(dispatchTime);						
					}
				};
		
		ResultsTableFormat.SortedTableColumn columnWorkflow =
				new ResultsTableFormat.SortedTableColumn(HEADER_WORKFLOW) {

					public Object getValue(final Object forecastRun)
					{
						return ((ForecastTaskRun)forecastRun).getWorkflowName();
					}
				};
		
		ResultsTableFormat.SortedTableColumn columnWhatIf =
				new ResultsTableFormat.SortedTableColumn(HEADER_WHAT_IF) {

					public Object getValue(final Object forecastRun)
					{
						return ((ForecastTaskRun)forecastRun).getWhatifScenName();
					}
				};
		
		ResultsTableFormat.SortedTableColumn columnDescription =
				new ResultsTableFormat.SortedTableColumn(HEADER_DESCRIPTION) {

					public Object getValue(final Object forecastRun)
					{
						return ((ForecastTaskRun)forecastRun).getDescription();
					}
				};
		
		ResultsTableFormat.SortedTableColumn columnForecaster =
				new ResultsTableFormat.SortedTableColumn(HEADER_FORECASTER) {

					public Object getValue(final Object forecastRun)
					{
						return ((ForecastTaskRun)forecastRun).getFdoName();
					}
				};

		// Columns are added here in the same sequence as the header constants, T0 first and
		// forecaster last.
		ResultsTableFormat format = new ResultsTableFormat();
		format.addSortedTableColumn(columnT0);
		format.addSortedTableColumn(columnDispatchTime);
		format.addSortedTableColumn(columnWorkflow);
		format.addSortedTableColumn(columnWhatIf);
		format.addSortedTableColumn(columnDescription);
		format.addSortedTableColumn(columnForecaster);


		return format;
	}
}
