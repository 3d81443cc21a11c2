package nl.ixvodex.fews.gui.plugin.systemmonitor;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.util.language.Messages;

public class LogBrowserTableModel extends AbstractTableModel {
    int indexes[];
    LogBrowserTableSorter sorter;
    
    private int numCols = 0;
    private int numRows = 0;
    private boolean columnVisibility[] = null;
    private String columnNamesTranslated[] = null;
    // These members can be changed by outside classes
    private Object array[][] = null;
    // Language translation
    private static Messages messages = getLanguage();

    private int eventAcknowledgedColumn = -1;
    private Class[] columnClasses;

    // CONSTRUCTOR
    public LogBrowserTableModel(int numCols, String columnNames[],
    Class[] columnClasses, boolean[] columnVisibility)
    throws IllegalArgumentException {
        if (columnNames == null) {
            throw new IllegalArgumentException(
        "Argument 'columnNames' is null.");
        }

        if (columnVisibility == null) {
            throw new IllegalArgumentException(
        "Argument 'columnVisibility' is null.");
        }

        if (columnClasses == null) {
            throw new IllegalArgumentException(
        "Argument 'columnClasses' is null.");
        }

        if (columnNames.length != columnVisibility.length) {
            throw new IllegalArgumentException(
        "Arguments 'columnNames' and 'columnVisibility' must have the same length !");
        }

        if (columnNames.length != columnClasses.length) {
            throw new IllegalArgumentException(
        "Arguments 'columnNames' and 'columnClasses' must have the same length !");
        }

        this.numCols = numCols;
        this.columnVisibility = columnVisibility;
        this.columnNamesTranslated = translateNames(columnNames);
        this.columnClasses = columnClasses;
        array = new Object[0][numCols];
    }

    // METHODS

    // Maps the number of a visible column to the index
    // of that column among all defined columns,
    // skipping the columns that are not visible.
    protected int getNumber(int col) {
        int n = col;
        int i = 0;
        do {
            if (!columnVisibility[i]) {
                n = n + 1;
            }
            i = i + 1;
        }
        while (i < n);

        while (!columnVisibility[n]) {
            n = n + 1;
        }

        return n;
    }

    public void setRows(int numRows, Object array[][]) {
        indexes = null;

        if ( array == null ) {
            throw new IllegalArgumentException(
        "Argument 'array' is null.");
        }
        this.numRows = numRows;
        this.array = array;
    }

    public void removeRows() {
        indexes = null;
        numRows = 0;
        array = new Object[0][numCols];
    }

    // This routine will translate the column names
    // using the language messages and remember the
    // index of the eventAcknowledged column.
    private String[] translateNames(String[] columnNames) {
        String[] translated = new String[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            String columnName = columnNames[i].toLowerCase();
        
            String key = "LogBrowserPanel.".concat(columnName);
            translated[i] = messages.getString(key);

            if (columnName.equalsIgnoreCase(
            "eventAcknowledged")) {
                eventAcknowledgedColumn = i;
            }
        }
    
        return translated;

    }

    @Override
    public int getColumnCount() {
        int n = 0;
        for (int i = 0; i < columnNamesTranslated.length; i++) {
            if (columnVisibility[i]) {
                n++;
            }
        }
    
        return n;
    }

    @Override
    public int getRowCount() {
        return numRows;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Sort index is used to display the user sorted rows
        // However, the method 'getValueAt(...)' still needs
        // the original data set to retrieve the data values.
        // The sort index makes it easy to keep the model
        // untouched and persistent.
        int rowIndex = row;

        if (indexes != null) {
            rowIndex = indexes[row];
        }
        return array[rowIndex][getNumber(col)];
    }

    @Override
    public String getColumnName(int col) {
        return columnNamesTranslated[getNumber(col)];
    }

    @Override
    public Class getColumnClass(int col) {
        int colNumber = getNumber(col);
        return columnClasses[colNumber];
    }

    // Do the sorting
    public void sortByColumn(int column, boolean isAscent) {
        if (sorter == null) {
            sorter = new LogBrowserTableSorter(this);
        }

        // The method 'getValueAt(...)' will only return the sorted data
        // when index is used. The sort routine of the sorter will
        // return the index according to the sort order and column.
        sorter.sort(column, isAscent);
        fireTableDataChanged();
    }

    // This routine will return the row 'ordering' index.
    // When the data is not sorted
    // the row index equals the row number.
    public int[] getIndexes() {
        int n = getRowCount();
        if (indexes != null && indexes.length == n) {
            return indexes;
        }

        indexes = new int[n];

        for (int i = 0; i < n; i++) {
            indexes[i] = i;
        }

        return indexes;
    }

    // This routine will return a row index
    // derived from a row number.
    // When the data is not sorted
    // the row index equals the row number.
    public int getRowIndex(int row) {
        int rowIndex = row;

        if (indexes != null) {
            rowIndex = indexes[row];
        }

        return rowIndex;
    }

    public Object getValueAtRowIndex(int rowIndex, int col) {
        Object obj = null;

        if (col < numCols) {
            obj = array[rowIndex][col];
        }
    
        return obj;
    }

    // This method should give you the proper result
    // when 'col' is the column index of an existing column
    // and 'row' is the row index of an existing row
    public Object getValueAtColumnIndex(int row, int col) {
        int rowIndex = row;

        if (indexes != null) {
            rowIndex = indexes[row];
        }

        // Check for existence of the original
        // row index and column index.
        // The original 'row' index and the 'col' index
        // counts start from zero.
        if (rowIndex < numRows && col < numCols) {
            return array[rowIndex][col];
        }

        return null;
    }

    // TO READ LANGUAGE INFORMATION
    private static void initLanguage() {
        messages = Messages.
        initLanguage(SystemMonitorDialog.class.getPackage().
        getName(), "messages");
    }

    public static Messages getLanguage() {
        if (messages == null) {
            initLanguage();
        }
        return messages;
    }

    protected int getEventAcknowledgedColumn() {
        return eventAcknowledgedColumn;
    }
}
