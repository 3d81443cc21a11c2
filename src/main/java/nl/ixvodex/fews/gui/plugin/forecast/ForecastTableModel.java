package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.TextUtils;

/**
 * Data model of class ForecastListBox
 */

public class ForecastTableModel extends AbstractTableModel
{

    public final static int COLUMN_APPROVED_STATUS = 0;
    public final static int COLUMN_SUCCESS_STATUS = 1;
    public final static int COLUMN_USED_STATE_TYPE = 2;
    public final static int COLUMN_T0 = 3;
    public final static int COLUMN_DISPATCH_TIME = 4;
    public final static int COLUMN_WORKFLOW = 5;
    public final static int COLUMN_WHAT_IF_SCENARIO = 6;
    public final static int COLUMN_DESCRIPTION = 7;
    public final static int COLUMN_FDO = 8;

    /**
     * names of columns; user can specify.
     */
    private String[] columnNames = null;
    /*
     * Array contains taskRuns
     */
    private Object[] items = null;
    /**
     * sorted indexes
     */
    int[] indexes;
    /**
     * helper object that sorts the rows according to user specified column and
     * ascent
     */
    ForecastTableSorter sorter;
    /**
     * last clicked column
     */
    private int lastSortedColumn;
    /**
     * last sorting ascent
     */
    private boolean lastAscent;
    /**
     * if true the columns other than the status columns are editable
     */
    private boolean cellsEditable = false;

    /**
     * constructs this object with some basic values
     * @param columnNames  String[]
     * @param items Object[]
     * @param cellsEditable set to true one is able to edit the table cells
     * @throws IllegalArgumentException
     */
    public ForecastTableModel(String[] columnNames,
                              Object[] items,
                              boolean cellsEditable)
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
        // getColumnCount comes from columnNames, so the names must cover every COLUMN_ index the
        // table shows. Both arrays are kept by reference.
        this.columnNames = columnNames;
        this.items = items;
        this.cellsEditable = cellsEditable;
    }

    /**
     * Returns the number of columns in the table.
     */
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /**
     * Returns the number of rows in this table.
     */
    public int getRowCount()
    {
        return items.length;
    }

    /**
     * Returns the headernames in the table ot the position col.
     */
    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    /**
     * Returns the value of cell in an Object.
     */
    public Object getValueAt(int row, int col)
    {
        // indexes maps a view row to a position in items. Before the first sort it is null and
        // rows map to themselves.
        int rowIndex = row;
        if (indexes != null)
              {
            rowIndex = indexes[row];
        }
        Object obj = getItemValue(rowIndex, col);
        return obj;
    }
    /**
     * Sorts the table on a certain column
     * @param column          index of the column that is clicked
     * @param isAscent           true to sort ascending
     */
    public void sortByColumn(int column, boolean isAscent)
    {
        if (sorter == null)
        {
            sorter = new ForecastTableSorter();
        }
        lastSortedColumn = column;
        lastAscent = isAscent;
        // lastSortedColumn and lastAscent start as column 0 (approved status), descending, unless
        // resetDefaultSortingOptions has run. setItems reuses them.
        sorter.sort(column, isAscent, this, getIndexes());
        fireTableDataChanged();
    }
    /**
     * Returns the sorted indexes of the table
     * @return int[]  sorted indexes
     */
    public int[] getIndexes()
    {
        // The identity map is rebuilt when it is missing or sized for another row count, e.g. 3
        // rows give {0, 1, 2}. Otherwise the current array is returned itself, so the sorter works
        // on the live mapping.
        int n = getRowCount();
        if (indexes == null ||
            indexes.length != n)
        {
            indexes = new int[n];
            for (int i = 0; i < n; i++)
            {
                indexes[i] = i;
            }
        }
        return indexes;
    }

    /**
     * @param taskRunSearched task run searched.
     * @return first row of Objects with taskRunId matching taskRunId in parameter. Will return
     * -1 if none was fount, otherwise will return a non-negative int.
     */
    public int getRow(ForecastTaskRun taskRunSearched)
    {
        // traverse tabel and see if taskRun matches selected taskRun.
        for (int row = 0; row < getRowCount(); row++)
        {
            // Matches by id, not by identity, and on duplicate ids the first view row wins. The
            // row returned is a view row, because getTaskRun goes through the sort indexes.
            // taskRunSearched must be non-null.
            ForecastTaskRun taskRun = (ForecastTaskRun) getTaskRun(row);
            if (TextUtils.equals(taskRunSearched.getId(), taskRun.getId()))
            {
                return row;
            }
        }
        return -1;
    }

    /**
     * @return index in data model of the given (possibly sorted) row.
     */
    public int getRowIndex(int row)
    {
        int rowIndex = row;
        if (indexes != null)
        {
            rowIndex = indexes[row];
        }
        return rowIndex;
    }

    /**
     * Returns the Class for the objects in a specific column
     */
    public Class getColumnClass(int col)
    {
        // JTable picks default renderers and editors by these classes, so each must agree with
        // what getItemValue returns for that column.
        switch (col)
        {
        case COLUMN_APPROVED_STATUS:
            return Integer.class;
        case COLUMN_SUCCESS_STATUS:
            return Integer.class;
        case COLUMN_USED_STATE_TYPE:
            return Integer.class;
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
        default:
            return Object.class;
        }
    }
    /**
     * Returns the value of <code>taskRun</code> for the given column
     * @param rowIndex index of item
     * @param col the column
     * @return the value
     */
    private Object getItemValue(int rowIndex, int col)
    {
        ForecastTaskRun taskRun = (ForecastTaskRun)items[rowIndex];
        switch (col)
        {
        case COLUMN_APPROVED_STATUS:
            return new Integer(taskRun.getApprovedStatus());
        case COLUMN_SUCCESS_STATUS:
            return new Integer(taskRun.getSuccessStatus());
        case COLUMN_USED_STATE_TYPE:
            return new Integer(taskRun.getUsedStateType());
        case COLUMN_T0:
            // Times are held as millisecond values and wrapped in a new Date on every call.
            return new Date(taskRun.getTime0());
        case COLUMN_DISPATCH_TIME:
            return new Date(taskRun.getDispatchTime());
        case COLUMN_WORKFLOW:
            return taskRun.getWorkflowName();
        case COLUMN_WHAT_IF_SCENARIO:
            return taskRun.getWhatifScenName();
        case COLUMN_DESCRIPTION:
            return taskRun.getDescription();
        case COLUMN_FDO:
            return taskRun.getFdoName();
        default:
            // Unknown columns show the literal text "null".
            return "null";
        }
    }
    /**
     * Checks whether the cell is editable or not.
     *
     * @return true if cell is editable. False if cell is not editable
     */
    public boolean isCellEditable(int row, int col)
    {
        // Status columns are never editable, whatever cellsEditable says.
        if (col == COLUMN_APPROVED_STATUS ||
            col == COLUMN_SUCCESS_STATUS ||
            col == COLUMN_USED_STATE_TYPE)
        {
            return false;
        }
        else
        {
            return cellsEditable;
        }

    }
    /**
     * Returns the task run stored in the table at the row
     * @param row
     * @return Object
     */
    public Object getTaskRun(int row)
    {
        return items[getRowIndex(row)];
    }

    /**
     * @param rows indexes of array of shown items to return.
     * @return array of taskruns stored in the table at the rows.
     */
    public Object[] getTaskRuns(int[] rows)
    {
        // rows are view rows, each mapped through the sort indexes. The result follows the order
        // of rows.
        Object[] taskRuns = new Object[rows.length];
        for (int i=0; i<taskRuns.length; i++)
        {
            taskRuns[i] = getTaskRun(rows[i]);
        }
        return taskRuns;
    }
    /**
     * Encapsulates get and isCurrent methods.
     * @param row
     * @return get of isCurrent.
     */
    public boolean getIsCurrent(int row)
    {
        ForecastTaskRun taskRun = (ForecastTaskRun)items[getRowIndex(row)];
        return taskRun.isCurrent();
    }

    public void setItems(Object[] items)
    {
        if (items == null)
        {
            throw new IllegalArgumentException("Argument 'items' is null.");
        }
        // The array is kept by reference, not copied.
        this.items = items;
        // reset indexes or sorting will use the indexes of the old items
        indexes = null;
        // always sort. Sorting will use the previous sorting method
        sortByColumn(lastSortedColumn, lastAscent);
    }


    /**
     * Resets the sorting options to the default: dispatch time descending.
     */
    public void resetDefaultSortingOptions()
    {
        // sort date descending
        lastSortedColumn = COLUMN_DISPATCH_TIME;
        // This only stores the options; they take effect at the next sortByColumn or setItems
        // call.
        lastAscent = false;
    }

}
