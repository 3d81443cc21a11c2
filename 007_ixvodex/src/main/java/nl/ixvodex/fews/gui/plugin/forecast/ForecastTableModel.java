/*
 * Table model for forecast task runs. It maps each row to one run and each column constant to a
 * value taken from that run or its task run descriptor. Sorting does not reorder the items array:
 * sortByColumn stores an index array from ForecastTableSorter, and getValueAt, getTaskRun and
 * getIsCurrent translate view rows through it. setItems replaces the runs and sorts them again by
 * the last column and direction used.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;

public class ForecastTableModel extends AbstractTableModel
{
	/**
	 * Model column indexes; getColumnClass, getItemValue and ForecastTableCellEditor all switch on
	 * these values, so a renumbering must stay consistent across them.
	 */
	public static final int COLUMN_APPROVED_STATUS = 0;
	public static final int COLUMN_SUCCESS_STATUS = 1;
	public static final int COLUMN_USED_STATE_TYPE = 2;
	public static final int COLUMN_SOURCE_FORECAST = 3;
	public static final int COLUMN_T0 = 4;
	public static final int COLUMN_DISPATCH_TIME = 5;
	public static final int COLUMN_WORKFLOW = 6;
	public static final int COLUMN_WHAT_IF_SCENARIO = 7;
	public static final int COLUMN_DESCRIPTION = 8;
	public static final int COLUMN_FDO = 9;
	public static final int COLUMN_FSS = 10;
	public static final int COLUMN_FSS_GROUP_ID = 11;
	public static final int COLUMN_RUN_TIME = 12;
	public static final int COLUMN_OUTPUT_TIME_SPAN = 13;
	public static final int COLUMN_TIME_SERIES_BLOB_COUNT = 14;
	public static final int COLUMN_TASK_RUN_ID = 15;
	public static final int COLUMN_TASK_ID = 16;

	private String[] columnNames = null;
	private ForecastTaskRun[] items = null;
	/**
	 * Maps a view row to an index into items; null means rows are in items order.
	 */
	int[] indexes;
	private int lastSortedColumn;
	private boolean lastAscent;
	private boolean cellsEditable = false;

	public ForecastTableModel(String[] columnNames, ForecastTaskRun[] taskRunItems, boolean cellsEditable) throws IllegalArgumentException
	{
		super();
		Arguments.require.notNull(columnNames).notNull(taskRunItems);

		this.columnNames = columnNames;
		this.items = taskRunItems;
		this.cellsEditable = cellsEditable;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return items.length;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public Object getValueAt(int row, int col)
	{
		int rowIndex = row;
		if (indexes != null)
			rowIndex = indexes[row];
		return getItemValue(rowIndex,col);
	}

	public void sortByColumn(int col, boolean ascent)
	{
		lastSortedColumn = col;
		lastAscent = ascent;
		// Clearing the index array first means any getValueAt or getRowIndex call made on this
		// model during sorting reads rows in plain items order.
		indexes = null;
		indexes = ForecastTableSorter.sort(col,ascent,this);
		this.fireTableDataChanged();
	}

	/**
	 * Compares descriptors by reference and returns the view row (getTaskRun applies the sort
	 * mapping), or -1 when no row holds the same descriptor.
	 */
	public int getRow(ForecastTaskRun runItem)
	{
		for (int i = 0; i < getRowCount() ; i++)
		{
			ForecastTaskRun item = (ForecastTaskRun) getTaskRun(i);
			if (runItem.getTaskRunDescriptor() == item.getTaskRunDescriptor())
				return i;
		}
		return -1;
	}

	public int getRowIndex(int row)
	{
		int rowIndex = row;
		if (indexes != null)
			rowIndex = indexes[row];
		return rowIndex;
	}

	public Class getColumnClass(int c) {
		switch (c)
		{
			case COLUMN_APPROVED_STATUS: 
				return Integer.class;
			case COLUMN_SUCCESS_STATUS:
				return Integer.class;
			case COLUMN_USED_STATE_TYPE:
				return Integer.class;
			case COLUMN_SOURCE_FORECAST:
				return Object.class;
			case COLUMN_T0:
				return Date.class;
			case COLUMN_DISPATCH_TIME:
				return Date.class;
			case COLUMN_WORKFLOW:
				return String.class;
			case COLUMN_WHAT_IF_SCENARIO:
				return String.class;
			case COLUMN_DESCRIPTION:
				return String.class;
			case COLUMN_FDO:
				return String.class;
			case COLUMN_FSS:
				return String.class;
			case COLUMN_FSS_GROUP_ID:
				return String.class;
			case COLUMN_RUN_TIME:
				return Long.class;
			case COLUMN_OUTPUT_TIME_SPAN:
				return Long.class;
			case COLUMN_TIME_SERIES_BLOB_COUNT:
				return Integer.class;
			case COLUMN_TASK_RUN_ID:
				return String.class;
			case COLUMN_TASK_ID:
				return String.class;
			default:
				return Object.class;
		}
	}

	private Object getItemValue(int itemIndex,int col)
	{
		ForecastTaskRun item = items[itemIndex];
		switch (col)
		{
			case COLUMN_APPROVED_STATUS:
				return new Integer(item.getForecastApprovedStatusDisplay().getStatus());
			case COLUMN_SUCCESS_STATUS:
				return new Integer(item.getForecastSuccessStatusDisplay().getStatus());
			case COLUMN_USED_STATE_TYPE:
				return new Integer(item.getForecastUsedStateDisplay().getStatus());
			case COLUMN_SOURCE_FORECAST:
				return item.getTaskRunDescriptor().getId();
			case COLUMN_T0:
				return new Date(item.getTaskRunDescriptor().getTime0());
			case COLUMN_DISPATCH_TIME:
				return new Date(item.getTaskRunDescriptor().getScheduledDispatchTime());
			case COLUMN_WORKFLOW:
				return item.getWorkflowName();
			case COLUMN_WHAT_IF_SCENARIO:
				return item.getWhatIfScenarioName();
			case COLUMN_DESCRIPTION:
				return item.getDescription();
			case COLUMN_FDO:
				return item.getFdoName();
			case COLUMN_FSS:
				return item.getTaskRunDescriptor().getConcatenatedForecastingShellIds();
			case COLUMN_FSS_GROUP_ID:
				return item.getFssGroupId();
			case COLUMN_RUN_TIME:
				// Long.MIN_VALUE marks a run that has not completed, which gives an empty cell.
				// Otherwise the value is completion minus dispatch time, for example 61000 minus
				// 1000 gives 60000 ms.
				TaskRunDescriptor taskDescriptor = item.getTaskRunDescriptor();
				long endTime = taskDescriptor.getCompletionTime();
				if (endTime == Long.MIN_VALUE)
					return null;
				return endTime - taskDescriptor.getDispatchTime();
			case COLUMN_OUTPUT_TIME_SPAN:
				long timeSpan = item.getTaskRunDescriptor().getTimeSeriesOutputTimeSpanMillis();
				// Long.MIN_VALUE again means no value and gives null, so the cell shows nothing.
				if (timeSpan == Long.MIN_VALUE)
					return null;
				return timeSpan;
			case COLUMN_TIME_SERIES_BLOB_COUNT:
				return item.getTaskRunDescriptor().getTimeSeriesBlobCount();
			case COLUMN_TASK_RUN_ID:
				return item.getTaskRunDescriptor().getId();
			case COLUMN_TASK_ID:
				return item.getTaskRunDescriptor().getTaskDescriptor().getId();
			default:
				return "null";
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		// The three status columns are never editable, whatever the constructor flag says.
		if (col == COLUMN_APPROVED_STATUS || col == COLUMN_SUCCESS_STATUS || col == COLUMN_USED_STATE_TYPE)
			return false;
		else
			return cellsEditable;
	}

	public Object getTaskRun(int row)
	{
		return items[getRowIndex(row)];
	}

	public Object[] getTaskRuns(int[] rows)
	{
		final Object[] taskRuns = new Object[rows.length];
		for (int i = 0; i < taskRuns.length; i++)
			taskRuns[i] = getTaskRun(rows[i]);
		return taskRuns;
	}

	public boolean getIsCurrent(int row)
	{
		return (items[getRowIndex(row)]).isCurrent();
	}

	public void setItems(ForecastTaskRun[] taskRunItems)
	{
		// Replaces the runs and re-sorts with the stored column and direction. Before any sort or
		// reset these are column 0 with ascent false.
		Arguments.require.notNull(taskRunItems);
		this.items = taskRunItems;
		indexes = null;
		sortByColumn(lastSortedColumn,lastAscent);
	}

	/**
	 * Only stores dispatch time with ascent false; it takes effect on the next setItems, not
	 * immediately.
	 */
	public void resetDefaultSortingOptions()
	{
		lastSortedColumn = COLUMN_DISPATCH_TIME;
		lastAscent = false;
	}

	/**
	 * Indexes items directly without the sort mapping, so row here is a raw item index and not a
	 * view row.
	 */
	public ForecastTaskRun getForecastTaskRun(int row)
	{
		return items[row];
	}
}
