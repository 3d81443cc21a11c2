package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.TextUtils;

/**
 * Table model over forecast task runs. Rows are shown in the order held in indexes, a permutation
 * of item positions that sortByColumn fills. The items array itself is never reordered here.
 */
public class ForecastExpiryTimeTableModel extends AbstractTableModel
{
   /**
    * Model column numbers. getColumnClass, getItemValue and the renderers all switch on these, so
    * they must stay in step.
    */
   public static final int COLUMN_APPROVED_STATUS = 0;
   public static final int COLUMN_SUCCESS_STATUS  = 1;
   public static final int COLUMN_USED_STATE_TYPE = 2;
   public static final int COLUMN_T0 = 3;
   public static final int COLUMN_DISPATCH_TIME = 4;
   public static final int COLUMN_WORKFLOW      = 5;
   public static final int COLUMN_WHAT_IF_SCENARIO = 6;
   public static final int COLUMN_DESCRIPTION = 7;
   public static final int COLUMN_FDO = 8;
   public static final int COLUMN_EXPIRY_TIME  = 9;

   private Object[]  items        = null;
   private String[]  columnNames  = null;

   /**
    * indexes[viewRow] gives the position in items. When it is null, the view row equals the item
    * row.
    */
   int[] indexes;
   ForecastTableSorter sorter;

   /**
    * Until resetDefaultSortingOptions runs, these hold column 0 with isAscent false.
    */
   private int     lastSortedColumn;
   private boolean lastAscent;

   private boolean cellsEditable          = false;

   public ForecastExpiryTimeTableModel (String[] columnNames, Object[] items, boolean cellsEditable)
      throws IllegalArgumentException
   {
      if (columnNames == null)
      {
         throw new IllegalArgumentException("Argument 'columnNames' is null.");
      }
      if (items == null)
      {
         throw new IllegalArgumentException("Argument 'items' is null.");
      }

      this.columnNames = columnNames;
      this.items = items;
      this.cellsEditable = cellsEditable;
   }

	/**
	 * Requests the number of columns in the table
	 *
	 * @return int of the columns in the table
	 */
   public int getColumnCount()
   {
      return columnNames.length;
   }

	/**
	 * Requests the number of rows in the table
	 *
	 * @return int of the rows in the table
	 */
   public int getRowCount()
   {
      return items.length;
   }

   /**
    * Requests the column name
    *
    * @param col the number of the column
    * @return the name of the column
    */
   public String getColumnName(int col)
   {
      return columnNames[col];
   }

	/**
	 * Returns an attribute value for the specified cell
	 *
	 * @param row
	 * @param col
	 * @return Object
	 */
   public Object getValueAt(int row, int col)
   {
      int rowIndex = row;

      if (indexes != null)
      {
         rowIndex = indexes[row];
      }

      Object obj = getItemValue(rowIndex, col);
      return obj;
   }

 /**
  * Sorts the table
  *
  * @param column of the tabel
  * @param isAscent
  *
  */
   public void sortByColumn(int column, boolean isAscent)
   {
      if (sorter == null)
      {
         // The sorter is created on the first sort.
         sorter = new ForecastTableSorter();
      }

      lastSortedColumn = column;
      lastAscent = isAscent;
      // The sorter reorders the array that getIndexes supplies, which is rebuilt first if the row
      // count has changed.
      sorter.sort(column, isAscent, this, getIndexes());
      fireTableDataChanged();
   }

	/**
	 * Retrieves the rows indexes as array in integers
	 *
	 * @return integer
	 */
   public int[] getIndexes()
   {
      int x = 0;
      int n = getRowCount();

      // An array of the right length is reused as is, so an existing sort order survives. Only a
      // change in size rebuilds it.
      if (indexes != null && indexes.length == n)
      {
         return indexes;
      }
      indexes = new int[n];
      while (x < n)
      {
         // The left index is evaluated before x++ increments, so each slot gets its own position:
         // n = 3 yields {0, 1, 2}.
         indexes[x] = x++;
      }
      return indexes;
   }

   /**
    * Returns the view row whose run has the same id, or -1 when none matches. The search is linear
    * over all rows.
    */
   public int getRow (ForecastTaskRun taskRunSearched)
   {
      // Loop all objects
      for (int row = 0; row < getRowCount(); row++)
      {
         ForecastTaskRun taskRun = (ForecastTaskRun)getTaskRun(row);
         if (TextUtils.equals(taskRunSearched.getId(), taskRun.getId()))
         {
            return row;
         }
      }
      return -1;
   }

	/**
	 * Retrieves an index for the specified row
	 *
	 * @param row
	 * @return index id
	 */
	public int getRowIndex(int row)
	{
		int rowindex = row;

		if (indexes != null)
		{    
			rowindex = indexes[row];
		}

		return rowindex;
	}

	/**
	 * Retrieves the classes for a column
	 *
	 * @param col
	 * @return Class
	 */
   public Class getColumnClass(int col)
	{
		Class rtn = Object.class;

    switch (col)
    {
      case COLUMN_APPROVED_STATUS: rtn = Integer.class; break;
      case COLUMN_SUCCESS_STATUS:  rtn = Integer.class; break;
      case COLUMN_USED_STATE_TYPE: rtn = Integer.class; break;
      case COLUMN_T0:              rtn = Date.class;    break;
      case COLUMN_DISPATCH_TIME:   rtn = Date.class;    break;
      case COLUMN_WORKFLOW:        rtn = String.class;  break;
      case COLUMN_WHAT_IF_SCENARIO:rtn = String.class;  break;
      case COLUMN_DESCRIPTION:     rtn = String.class;  break;
      case COLUMN_FDO:             rtn = String.class;  break;
      case COLUMN_EXPIRY_TIME:     rtn = Date.class;    break;
    }

		return rtn;
	}

	/**
	 * Returns an attribute value for the specified item
	 *
	 * @param rowIndex in the table to search for
	 * @param col in the table to search for
	 * @return Object
	 */
   private Object getItemValue(int rowIndex, int col)
   {
      // A column number not listed below yields the string "null".
      Object obj = "null";
      ForecastTaskRun taskRun = (ForecastTaskRun)items[rowIndex];

      switch (col)
      {
         // Status values are boxed to match Integer in getColumnClass.
         case COLUMN_APPROVED_STATUS: obj = new Integer(taskRun.getApprovedStatus());     break;
         case COLUMN_SUCCESS_STATUS:  obj = new Integer(taskRun.getSuccessStatus());      break;
         case COLUMN_USED_STATE_TYPE: obj = new Integer(taskRun.getUsedStateType());      break;
         // Times are wrapped in Date so the renderers can format them with a DateFormat.
         case COLUMN_T0:              obj = new Date(taskRun.getTime0());                 break;
         case COLUMN_DISPATCH_TIME:   obj = new Date(taskRun.getDispatchTime());          break;
         case COLUMN_WORKFLOW:        obj = taskRun.getWorkflowName();                    break;
         case COLUMN_WHAT_IF_SCENARIO:obj = taskRun.getWhatifScenName();                  break;
         case COLUMN_DESCRIPTION:     obj = taskRun.getDescription();                     break;
         case COLUMN_FDO:             obj = taskRun.getFdoName();                         break;
         case COLUMN_EXPIRY_TIME:     obj = new Date(taskRun.getExpiryTime());            break;
      }

      return obj;
   }

	/**
	 * Gives an indication if the cells are editable
	 *
	 * @param row in the table to search for
	 * @param col in the table to search for
	 * @return boolean with the indication
	 */
   public boolean isCellEditable(int row, int col)
	{
    // Status icon columns are never editable; all other columns follow the constructor flag.
    if ((col == COLUMN_APPROVED_STATUS) || (col == COLUMN_SUCCESS_STATUS) || (col == COLUMN_USED_STATE_TYPE))
    {
      return false;
    }
    else
    {
       return cellsEditable;
    }
	}

	/**
	 * Retrieves a TaskRun object for the specified row
	 *
	 * @param row in the table to search for
	 * @return Object
	 */
   public Object getTaskRun(int row)
   {
      // row is a view row and goes through the sort indexes.
      return items[getRowIndex(row)];
   }
   
   public Object[] getTaskRuns(int[] rows)
   {
      // Runs come back in the order of the given rows.
      Object[] taskRuns = new Object[rows.length];
      for (int i = 0; i < taskRuns.length; i++)
      {
         taskRuns[i] = getTaskRun(rows[i]);
      }
      return taskRuns;
   }

	/**
	 * Specifies the entire set of forecast runs for the table
	 *
	 * @param items the set of forecast runs
	 */
   public void setItems (Object[] items)
   {
      if (items == null)
      {
         throw new IllegalArgumentException("Argument 'items' is null.");
      }

      this.items = items;
      // Dropping indexes forces a fresh identity order sized for the new items before the last
      // sort is re-applied.
      indexes = null;
      sortByColumn(lastSortedColumn, lastAscent);
   }
   
   public void resetDefaultSortingOptions()
   {
      // Expiry time ascending takes effect on the next sortByColumn or setItems call.
      lastSortedColumn = COLUMN_EXPIRY_TIME;
      lastAscent = true;
   }
}
