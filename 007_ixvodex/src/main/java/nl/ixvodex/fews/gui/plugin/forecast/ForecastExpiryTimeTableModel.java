package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.Arguments;

/**
 * This class handles the functionality of the task runs table model.
 */
public class ForecastExpiryTimeTableModel extends AbstractTableModel
{
    /**
     * Column index of approved status.
     */
    public static final int COLUMN_APPROVED_STATUS = 0;
	/**
     * Column index of success status.
     */
    public static final int COLUMN_SUCCESS_STATUS = 1;
    /**
     * Column index of used state type.
     */
    public static final int COLUMN_USED_STATE_TYPE = 2;
    /**
     * Column index of t0.
     */
    public static final int COLUMN_T0 = 3;
    /**
     * Column index of dispatch time.
     */
    public static final int COLUMN_DISPATCH_TIME = 4;
    /**
     * Column index of workflow.
     */
    public static final int COLUMN_WORKFLOW = 5;
    /**
     * Column index of what if scenario.
     */
    public static final int COLUMN_WHAT_IF_SCENARIO = 6;
    /**
     * Column index of description.
     */
    public static final int COLUMN_DESCRIPTION = 7;
    /**
     * Column index of FDO.
     */
    public static final int COLUMN_FDO = 8;
    /**
     * Column index of FSS.
     */
    public static final int COLUMN_FSS = 9;
    /**
     * Column index of FSS group.
     */
    public static final int COLUMN_FSS_GROUP_ID = 10;
    
    /**
     * Column index of expiry time.
     */
    public static final int COLUMN_EXPIRY_TIME = 11;
    
    /**
     * Column index of life time.
     */
    public static final int COLUMN_LIFE_TIME = 12;
    
    /**
     * Column index of task run id.
     */
    public static final int COLUMN_TASK_RUN_ID = 13;
    /**
     * Column index of task id.
     */
    public static final int COLUMN_TASK_ID = 14;

    private String[] columnNames = null;
    private Object[] items = null;
    /**
     * Maps view rows to positions in items after a sort. Null means rows are shown in stored
     * order. When set, it needs one entry per item.
     */
    int[] indexes = null;    // used for storing last order of elements
    private int lastSortedColumn = 0;
    private boolean lastAscent = false;
    
    private boolean cellsEditable = false;
  
    
	/**
	 * Constructs an instance of the class.
	 * 
	 * @param columnNames The names of the column headers.
	 * @param items The values, these are forecast task runs.
	 * @param cellsEditable edit or noneditable
	 * 
	 * @throws IllegalArgumentException
	 */
	public ForecastExpiryTimeTableModel(String[] columnNames, Object[] items, boolean cellsEditable) throws IllegalArgumentException
	{
		Arguments.require.notNull(columnNames).notNull(items);
		
		this.columnNames = columnNames;
	    this.items = items;
	    this.cellsEditable = cellsEditable;
	}
	/*
	 * Methods from AbstractTableModel
	 */
	/**
	 * Returns the number of columns in the model.
	 * @return The number of columns
	 */
	public int getColumnCount()
	{
	    return this.columnNames.length;
	}
	
	/**
	 * Returns the number of rows in the model.
	 * @return The number of rows
	 */
	public int getRowCount()
	{
	    return this.items.length;
	}
	
	/**
	 * Returns the column name for a given column index.
	 * 
	 * @param column The column index
	 * @return The column name
	 */
	public String getColumnName(int column)
	{
	    return this.columnNames[column];
	}
	
	/**
	 * Returns the value at a given row and column.
	 * 
	 * @param rowIndex The row index
	 * @param columnIndex The column index
	 * 
	 * @return The value of the column specified by columnIndex and the row specified by rowIndex
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
	    // rowIndex is a view row and is translated through indexes before the item is read.
	    int index = rowIndex;
	    if (this.indexes != null)
	    {
	        index = this.indexes[rowIndex];
	    }
	    return getItemValue(index, columnIndex);
	}
	/**
	 * Sorts the table column.
	 * 
	 * @param column the column index
	 * @param ascent do ascending sort
	 */
	public void sortByColumn(int column, boolean ascent)
	{
	    this.lastSortedColumn = column;
	    this.lastAscent = ascent;
	    // Clearing indexes first means any lookups the sorter makes through this model read items
	    // in stored order, so the returned array holds positions in items.
	    this.indexes = null;
	    this.indexes = ForecastTableSorter.sort(column,ascent, this);
	    
	    // Every row may have moved, so the whole table is reported as changed.
	    this.fireTableDataChanged();
	}
	
	/**
	 * Method returns the row with the specified task run descriptor in it.
	 *  
	 * @param taskRun
	 * @return The row index or -1 when taskrun is not in the model.
	 */
	public int getRow(ForecastTaskRun taskRun)
	{
		int row = 0;
	    boolean itemFound = false;
	    
	    // Linear scan over view rows. An empty model returns -1 at once.
	    while ( !itemFound && row < this.getRowCount() )
	    {
			ForecastTaskRun rowRun = (ForecastTaskRun)this.getTaskRun(row);
	        // Descriptors are compared by identity, not equals, so a run holding an equal but
	        // separate descriptor object is not found. The row returned is a view row.
	        if (taskRun.getTaskRunDescriptor() == rowRun.getTaskRunDescriptor())
	        {
	            itemFound = true;
	        }
	        else
	        {
	            row = row + 1;
	        }
	    }
	    if ( !itemFound )
        {
	        row = -1;
        }
	    return row;
	}
	
	/**
	 * Can be used to convert the row number for a sorted model to the unsorted row number
	 * suitable for use on items.
	 * 
	 * @param row
	 * 
	 * @return Unsorted row number suitable for use on items.
	 */
	public int getRowIndex(int row)
	{
		int index = row;
	    if (this.indexes != null)
	    {
	        index = this.indexes[row];
	    }
		return (index);
	}
	
	/**
	 * Returns the table column class for a given column.
	 * 
	 * @param column The column index
	 * @return The table class for a given column.
	 */
	public Class getColumnClass(int column) 
	{
		// Columns not listed here, including out-of-range indexes, report Object.
		Class columnClass = Object.class;
		switch(column)
		{
			case ForecastExpiryTimeTableModel.COLUMN_T0:
				columnClass = Date.class;
				break;
				
		    case ForecastExpiryTimeTableModel.COLUMN_EXPIRY_TIME:
		    	columnClass = Date.class;
		        break;
		        
			case ForecastExpiryTimeTableModel.COLUMN_DISPATCH_TIME:
				columnClass = Date.class;
				break;
				
			case ForecastExpiryTimeTableModel.COLUMN_WORKFLOW:
				columnClass = String.class;
				break;
				
			case ForecastExpiryTimeTableModel.COLUMN_WHAT_IF_SCENARIO:
				columnClass = String.class;
				break;
				
			case ForecastExpiryTimeTableModel.COLUMN_DESCRIPTION:
				columnClass = String.class;
				break;
				
			case ForecastExpiryTimeTableModel.COLUMN_FDO:
				columnClass = String.class;
				break;
				
			case ForecastExpiryTimeTableModel.COLUMN_FSS:
				columnClass = String.class;
				break;
				
			case ForecastExpiryTimeTableModel.COLUMN_FSS_GROUP_ID:
				columnClass = String.class;
				break;
				
		    case ForecastExpiryTimeTableModel.COLUMN_TASK_RUN_ID:
		    	columnClass = String.class;
		        break;
		     
		     case ForecastExpiryTimeTableModel.COLUMN_TASK_ID:
		    	 columnClass = String.class;
		    	 break;
				
		    case ForecastExpiryTimeTableModel.COLUMN_LIFE_TIME:
		    	columnClass = Long.class;
		        break;
		        
		    case ForecastExpiryTimeTableModel.COLUMN_APPROVED_STATUS:
		    	columnClass = Integer.class;
		        break;

		    case ForecastExpiryTimeTableModel.COLUMN_SUCCESS_STATUS:
		    	columnClass = Integer.class;
		        break;

		    case ForecastExpiryTimeTableModel.COLUMN_USED_STATE_TYPE:
		    	columnClass = Integer.class;
		        break;
		}
	    return columnClass;
	}
	
	/*
	 * For internal use
	 */
	private Object getItemValue(int threadIndex, int columnIndex)
	{
	    // Column indexes with no case yield the string "null".
	    Object value = "null";
	    // threadIndex is already a position in items, not a view row.
	    ForecastTaskRun thread = (ForecastTaskRun)this.items[threadIndex];
	    switch (columnIndex)
	    {
	    	case COLUMN_APPROVED_STATUS:
	        {
	            value = new Integer(thread.getForecastApprovedStatusDisplay().getStatus());
	            break;
	        }
	        case COLUMN_USED_STATE_TYPE:
	        {
	            value = new Integer(thread.getForecastUsedStateDisplay().getStatus());
	            break;
	        }
	        case COLUMN_SUCCESS_STATUS:
	        {
	            value = new Integer(thread.getForecastSuccessStatusDisplay().getStatus());
	            break;
	        }
			case COLUMN_T0:
			{
				value = new Date(thread.getTaskRunDescriptor().getTime0());
				break;
			}	
			case COLUMN_DISPATCH_TIME:
			{
				value = new Date(thread.getTaskRunDescriptor().getScheduledDispatchTime());
				break;
			}
			case COLUMN_WORKFLOW:
			{
				value = thread.getWorkflowName();
				break;
			}
			case COLUMN_WHAT_IF_SCENARIO:
			{
				value = thread.getWhatIfScenarioName();
				break;
			}
			case COLUMN_DESCRIPTION:
			{
				value = thread.getDescription();
				break;
			}
			case COLUMN_FDO:
			{
				value = thread.getFdoName();
				break;
			}
			case COLUMN_FSS:
			{
			    value = thread.getTaskRunDescriptor().getConcatenatedForecastingShellIds();
				break;
			}
			case COLUMN_FSS_GROUP_ID:
			{
				value = thread.getFssGroupId();
				break;
			}
			case COLUMN_EXPIRY_TIME:
			{
				value = new Date(thread.getTaskRunDescriptor().getExpiryTime());
				break;
			}
			case COLUMN_LIFE_TIME:
			{
				// Boxed as Long, which matches getColumnClass and the cast in the cell editor.
				value = thread.getTaskRunDescriptor().getLifeTime();
				break;
			}
			case COLUMN_TASK_RUN_ID:
			{
				value = thread.getTaskRunDescriptor().getId();
				break;
			}
			case COLUMN_TASK_ID:
			{
				value = thread.getTaskRunDescriptor().getTaskDescriptor().getId();
				break;
			}
	    }
	    return value;
	}
	
    /**
     * Returns <code>true</code> if the cell at <code>rowIndex</code> and <code>columnIndex</code>
     * is editable.
     * 
     * @return <code>true</code> if the cell at <code>rowIndex</code> and <code>columnIndex</code>
     * is editable.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
    	// The state columns are not editable.
    	if (   columnIndex != COLUMN_APPROVED_STATUS
			&& columnIndex != COLUMN_SUCCESS_STATUS
			&& columnIndex != COLUMN_USED_STATE_TYPE)
    	{
    		// The status columns stay read-only even when the model was created editable. All
    		// other columns follow cellsEditable.
    		return this.cellsEditable;
    	}
    	return false;
    }
    
    /**
     * Returns the task run the associated model.
     * 
     * @param row The row index
     * @return Task run element.
     */
    public Object getTaskRun(int row)
    {
        // Takes a view row, so callers working from the table do not need to convert it first.
        return this.items[this.getRowIndex(row)];
    }
    
    /**
     * Replaces the items of the model and sorts them again on the last sorted column.
     * 
     * @param values The new items, these are forecast task runs.
     */
    public void setItems(Object[] values)
    {
    	Arguments.require.notNull(values);
    	
    	this.items = values;
		// Also update the indexes list
		this.indexes = null;
		// Resorting on the last column keeps the user's order for the new items and notifies
		// listeners. Before any sort has been requested, this sorts on column 0 (approved status),
		// descending.
		this.sortByColumn(lastSortedColumn, lastAscent);
    }
    
    public void resetDefaultSortingOptions()
    {
    	// 11 is COLUMN_EXPIRY_TIME. Only the stored options change here; nothing is resorted until
    	// setItems or sortByColumn is called.
    	this.lastSortedColumn = 11;
        this.lastAscent = true;
    }
}
