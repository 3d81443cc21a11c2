package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import nl.ixvodex.util.sql.ExtendedResultSet;

public class LogBrowserQueryResult implements QueryResult {
    // These members can be set in the constructor of the class
    private boolean searchForUserId = false;
    private ExtendedResultSet resultSet = null;

    // These members can be changed by calling private methods
    private int numCol = 0;
    private int numRow = 0;
    private int columnIDs[] = null;
    private String columnNames[] = null;
    private Object array[][] = null;
    private Class columnClasses[];

    // Constructor

    public LogBrowserQueryResult(
    ExtendedResultSet resultSet, int maxRows, boolean searchForUserId)
    throws SQLException {
        if (resultSet == null) {
            throw new IllegalArgumentException(
        "Argument 'resultSet' is null.");
        }

        this.searchForUserId = searchForUserId;
        this.resultSet = resultSet;

        // Setup column names
        numCol = determineTableColumns();
        // Count number of records returned by query;
        // need number of records in advance for method 'createArrayFromResultSet()'
        numRow = getResultSetRecordCount(maxRows);
        // Fill 2-dimensional object array.
        // The array contains all records of the selection.
        array = createArrayFromResultSet();
    }

    // METHODS

    private int determineTableColumns()
    throws SQLException {
        ResultSetMetaData resMetadata = resultSet.getMetaData();
        int columnCount = resMetadata.getColumnCount() + 1;
        columnNames = new String[columnCount];
        columnClasses = new Class[columnCount];
        columnIDs = new int[columnCount];
    
        for (int i = 1; i <= resMetadata.getColumnCount(); i++) {
        int tableColumnIndex;
        if (i > 2) {
            tableColumnIndex = i;
        }
        else {
            tableColumnIndex = i - 1;
        }
    
        columnNames[tableColumnIndex] = resMetadata.getColumnName(i).toLowerCase();
    
        // Find the 'id' of this column.
        columnIDs[tableColumnIndex] = resultSet.findColumn(columnNames[tableColumnIndex]);
    
        try {
            columnClasses[tableColumnIndex] =
            Class.forName(resMetadata.getColumnClassName(i));
        }
        catch (Exception e) {
            columnClasses[tableColumnIndex] = Object.class;
        }
        }
    
        // Add column for user id
        columnNames[2] = "userid";
        columnIDs[2] = -1;
        columnClasses[2] = String.class;
        // The log level column holds the level name
        columnClasses[0] = String.class;
    
        return columnCount;
    }

    private int getResultSetRecordCount(int maxRows) {
        int count = 0;
    
        try {
            resultSet.last();
            count = resultSet.getRow();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
    
        count = Math.min(count, maxRows);
    
        return count;
    }

    private Object[][] createArrayFromResultSet() throws SQLException {
        Object [][] obj = new Object[numRow][numCol];
        for (int i = 0; i < numRow; i++) {
            LogBrowserUtil.setResultSetRow(resultSet, i);
    
            obj[i][0] = getResultSetColumnValue(0);
            obj[i][1] = getResultSetColumnValue(1);
            obj[i][3] = getResultSetColumnValue(3);
    
            // Separate user id from message text
            // and put the separate columns the table.
            Object objText = getResultSetColumnValue(4);
            for (int col = 5; col < numCol; col++) {
                obj[i][col] = getResultSetColumnValue(col);
            }
            if (searchForUserId && objText != null) {
                String text = (String) objText;
                obj[i][2] = getUserId(text, ':');
                obj[i][4] = getText(text, ':');
            }
            else {
                obj[i][2] = "";
                obj[i][4] = objText;
            }
        }
    
        return obj;
    }

    private Object getResultSetColumnValue(int col) {
        Object obj = null;
    
        try {
            if (columnNames[col].equals("loglevel")) {
                obj =
                LogBrowserUtil.convertLOGLEVELValueToName(resultSet.getObject(columnIDs[col]));
            }
            // The message is read as a CLOB string.
            else if (columnNames[col].equals("logmessage")) {
                obj = resultSet.getClobAsString(columnIDs[col]);
            }
            // The creation time is read as a timestamp.
            else if (columnNames[col].equals("logcreationtime")) {
                obj = resultSet.getTimestamp(columnIDs[col]);
            }
            else if (columnNames[col].equals("eventacknowledged")) {
                obj = resultSet.getInt(columnIDs[col]);
            }
            else {
                obj = resultSet.getObject(columnIDs[col]);
            }
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
    
        return obj;
    }

    // This routine will return a substring before the character 'ch'.
    // If there is no character 'ch' in string an empty string will be
    // returned.
    private String getUserId(String string, char ch) {
        int pos = string.indexOf(ch);
        if (pos == -1) {
            return "";
        }
        return string.substring(0, pos);
    }

    // This routine will return a substring after the character 'ch'.
    // If there is no character 'ch' in string, the entire string is
    // returned.
    private String getText(String string, char ch) {
        int pos = string.indexOf(ch);
        if (pos == -1) {
            return string;
        }
        return string.substring(pos + 1);
    }

    // Method used to update the object array of the query result.
    @Override
    public void updateArray(Object obj, int col, int row) {
        if (col > -1 && col < numCol && row > -1 && row < numRow) {
            array[row][col] = obj;
        }
    }

    @Override
    public ExtendedResultSet getResultSet() { return resultSet; }

    @Override
    public int getNumCol() { return numCol; }

    @Override
    public int getNumRow() { return numRow; }

    @Override
    public String[] getColumnNames() { return columnNames; }

    @Override
    public Object[][] getArray() { return array; }

    @Override
    public Class[] getColumnClasses() { return columnClasses; }

}
