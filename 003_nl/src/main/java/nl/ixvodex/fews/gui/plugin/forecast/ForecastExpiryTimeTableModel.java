/*
 * Adapts an array of ForecastTaskRun items to a Swing table: each row is one run, and each of the
 * fifteen columns is a value taken from the run or its TaskRunDescriptor. Sorting never reorders
 * the items array. sortByColumn instead stores a permutation in indexes, and getValueAt,
 * getRowIndex and getTaskRun map each displayed row through it. setItems swaps in new data and
 * reapplies the last sort column and direction, so the order survives a refresh.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;

public class ForecastExpiryTimeTableModel extends AbstractTableModel {
	/**
	 * Model column indexes that getColumnClass, getItemValue and isCellEditable switch on; headers
	 * line up only if the constructor's columnNames array lists them in this order.
	 */
	public static final int COLUMN_APPROVED_STATUS=0;
	public static final int COLUMN_SUCCESS_STATUS=1;
	public static final int COLUMN_USED_STATE_TYPE=2;
	public static final int COLUMN_T0=3;
	public static final int COLUMN_DISPATCH_TIME =4;
	public static final int COLUMN_WORKFLOW=5;
	public static final int COLUMN_WHAT_IF_SCENARIO=6;
	public static final int COLUMN_DESCRIPTION=7;
	public static final int COLUMN_FDO=8;
	public static final int COLUMN_FSS=9;
	public static final int COLUMN_FSS_GROUP_ID=10;
	public static final int COLUMN_EXPIRY_TIME =11;
	public static final int COLUMN_LIFE_TIME =12;
	public static final int COLUMN_TASK_RUN_ID=13;
	public static final int COLUMN_TASK_ID =14;

	private String[] columnNames =null;
	private Object[] items=null;
	/**
	 * Maps displayed row to item index; null means identity order, so row n shows items[n].
	 */
	int[] indexes = null;
	/**
	 * Until resetDefaultSortingOptions is called, re-sorting in setItems uses column 0 (approved
	 * status) descending.
	 */
	private int lastSortedColumn=0;
	private boolean lastAscent=false;
	private boolean cellsEditable=false;

	public ForecastExpiryTimeTableModel(String[] columnNames, Object[] items, boolean cellsEditable)
			throws IllegalArgumentException
	{
		// Both arrays must be non-null; every element of items must be a ForecastTaskRun, because
		// getItemValue and getRow cast to it.
		Arguments.require.notNull(columnNames).notNull(items);
		this.columnNames=columnNames;
		this.items=items;
		this.cellsEditable=cellsEditable;
	}

	public int getColumnCount(){
		return columnNames.length;
	}

	public int getRowCount(){
		return items.length;
	}

	public String getColumnName(int column){
		return columnNames[column];
	}

	public Object getValueAt(int row, int column){
		int itemIndex=row;
		if(indexes!=null)
			itemIndex=indexes[row];
		return getItemValue(itemIndex,column);
	}

	public void sortByColumn(int lastSortedColumn, boolean lastAscent) {
		this.lastSortedColumn = lastSortedColumn;
		this.lastAscent = lastAscent;

		// Clearing the permutation first means any getValueAt call made while sorting reads rows
		// in plain item order rather than through the old mapping.
		indexes = null;
		indexes = ForecastTableSorter.sort(lastSortedColumn, lastAscent, this);
		fireTableDataChanged();
	}

	/**
	 * Scans displayed rows and matches on descriptor identity (==), not equals, so returns the
	 * displayed row of that run or -1; run must be non-null.
	 */
	public int getRow(ForecastTaskRun run){
		for(int index=0; index<getRowCount(); index++){
			ForecastTaskRun taskRun=(ForecastTaskRun)getTaskRun(index);
			if(run.getTaskRunDescriptor() == taskRun.getTaskRunDescriptor())
				return index;
		}
		return -1;
	}

	public int getRowIndex(int row){
		// Example: with indexes {2,0,1}, displayed row 0 yields item index 2.
		int rowIndex=row;
		if(indexes!=null)
			rowIndex=indexes[row];
		return rowIndex;
	}

	public Class getColumnClass(int column){
		// The types returned here match the objects getItemValue builds for each column, so the
		// table can pick matching renderers and comparators.
		switch(column){
			case COLUMN_APPROVED_STATUS:return Integer.class;
			case COLUMN_SUCCESS_STATUS:return Integer.class;
			case COLUMN_USED_STATE_TYPE:return Integer.class;
			case COLUMN_T0:return Date.class;
			case COLUMN_DISPATCH_TIME:return Date.class;
			case COLUMN_WORKFLOW:return String.class;
			case COLUMN_WHAT_IF_SCENARIO:return String.class;
			case COLUMN_DESCRIPTION:return String.class;
			case COLUMN_FDO:return String.class;
			case COLUMN_FSS:return String.class;
			case COLUMN_FSS_GROUP_ID:return String.class;
			case COLUMN_EXPIRY_TIME:return Date.class;
			case COLUMN_LIFE_TIME:return Long.class;
			case COLUMN_TASK_RUN_ID:return String.class;
			case COLUMN_TASK_ID:return String.class;

			default:
				return Object.class;
		}
	}

	private Object getItemValue(int itemIndex, int column){

		ForecastTaskRun run=(ForecastTaskRun)items[itemIndex];
		TaskRunDescriptor taskRunDescriptor=run.getTaskRunDescriptor();

		switch(column){

			case COLUMN_APPROVED_STATUS: return new Integer(run.getForecastApprovedStatusDisplay().getStatus());
			case COLUMN_SUCCESS_STATUS: return new Integer(run.getForecastSuccessStatusDisplay().getStatus());
			case COLUMN_USED_STATE_TYPE: return new Integer(run.getForecastUsedStateDisplay().getStatus());
			case COLUMN_T0: return new Date(taskRunDescriptor.getTime0());
			case COLUMN_DISPATCH_TIME:
				long dispatchTime=taskRunDescriptor.getDispatchTime();
				// When getDispatchTime returns Long.MIN_VALUE, the scheduled dispatch time is
				// shown instead.
				if(dispatchTime==Long.MIN_VALUE)
					dispatchTime=taskRunDescriptor.getScheduledDispatchTime();
				return new Date(dispatchTime);
			case COLUMN_WORKFLOW: return run.getWorkflowName();
			case COLUMN_WHAT_IF_SCENARIO: return run.getWhatIfScenarioName();
			case COLUMN_DESCRIPTION: return run.getDescription();
			case COLUMN_FDO: return run.getFdoName();
			case COLUMN_FSS: return taskRunDescriptor.getConcatenatedForecastingShellIds();
			case COLUMN_FSS_GROUP_ID: return run.getFssGroupId();
			case COLUMN_EXPIRY_TIME:return new Date(taskRunDescriptor.getExpiryTime());
			case COLUMN_LIFE_TIME:return taskRunDescriptor.getLifeTime();
			case COLUMN_TASK_RUN_ID:return taskRunDescriptor.getId();
			case COLUMN_TASK_ID:return taskRunDescriptor.getTaskDescriptor().getId();

			default:
				// Columns outside 0 to 14 yield the literal string "null", not a null reference.
				return "null";
		}
	}

	public boolean isCellEditable(int row,int column){
		// The three status columns are never editable; every other column follows the constructor
		// flag.
		if(column==COLUMN_APPROVED_STATUS||column==COLUMN_SUCCESS_STATUS||column==COLUMN_USED_STATE_TYPE)
			return false;
		return cellsEditable;
	}

	public Object getTaskRun(int index){
		// index is a displayed row; it is mapped through the sort permutation before indexing
		// items.
		return items[getRowIndex(index)];
	}

	public void setItems(Object[] items){
		Arguments.require.notNull(items);
		this.items=items;
		// The old permutation may point past the end of the new array, so it is dropped before
		// re-sorting.
		indexes = null;
		sortByColumn(lastSortedColumn, lastAscent);
	}

	public void resetDefaultSortingOptions(){
		// Only stores the settings; they take effect at the next setItems call.
		lastSortedColumn=COLUMN_EXPIRY_TIME;
		lastAscent=true;
	}
}
