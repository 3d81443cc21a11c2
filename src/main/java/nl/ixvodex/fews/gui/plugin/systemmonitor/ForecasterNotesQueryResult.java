package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.util.sql.ExtendedResultSet;

/**
 * Table data for forecaster-note log rows. It adds a "userid" column whose values are split off
 * the front of the log message.
 */
public class ForecasterNotesQueryResult implements QueryResult {

    private ExtendedResultSet resultSet = null;
    private int numCol = 0,
            numRow = 0;
    private int[] columnIds = null;
    private String[] columnNames = null;
    private Class[] columnClasses = null;
    private Object[][] array = null;

    public ForecasterNotesQueryResult(ExtendedResultSet resultSet, int maxRows) throws SQLException {
        if (resultSet == null)
            throw new IllegalArgumentException("Argument 'resultSet' is null.");
        this.resultSet = resultSet;
        this.numCol = determineTableColumns();
        this.numRow = getResultSetRecordCount(maxRows);
        this.array = createArrayFromResultSet();
    }

    private int determineTableColumns() throws SQLException {
        ResultSetMetaData resMetadata = resultSet.getMetaData();
        // One more than the result-set columns, to make room for the userid column inserted below.
        // numCol and the row arrays depend on this count.
        int columnCount = resMetadata.getColumnCount() + 1;
        ArrayList<String> namesList = new ArrayList<String>(columnCount);
        ArrayList<Integer> columnList = new ArrayList<Integer>(columnCount);
        ArrayList<Class> classList = new ArrayList<Class>(columnCount);
        // Cycle through each of the columns
        for (int i = 1; i <= resMetadata.getColumnCount(); i++) {
            String columnName = resMetadata.getColumnName(i);
            namesList.add(columnName.toLowerCase()); // in lowercase
            columnList.add(resultSet.findColumn(columnName));
            try {
                // If a column's class cannot be loaded, Object is used.
                classList.add(Class.forName(resMetadata.getColumnClassName(i)));
            } catch (Exception e) {
                classList.add(Object.class);
            }
        }
        // add a USERID column, this will be removed from the MESSAGE column
        namesList.add(2, "userid");
        // -1 means there is no result-set column. The userid column is filled from the message and
        // is never read through columnIds. The result set needs at least two columns, or add(2,
        // ...) throws IndexOutOfBoundsException.
        columnList.add(2, Integer.valueOf(-1));
        classList.add(2, String.class);

        this.columnNames = namesList.toArray(new String[namesList.size()]);
        this.columnClasses = classList.toArray(new Class[classList.size()]);
        this.columnIds = new int[columnList.size()];
        for (int i = 0; i < this.columnIds.length; i++)
            this.columnIds[i] = columnList.get(i).intValue();

        // The first column is displayed as a String whatever its SQL type.
        this.columnClasses[0] = String.class;
        // Rename the eventcode column to segmentid
        for (int i = 0; i < this.columnNames.length; i++) {
            // Only the first "eventcode" column is renamed. createArrayFromResultSet relies on the
            // name "segmentid".
            if (this.columnNames[i].equals("eventcode")) {
                this.columnNames[i] = "segmentid";
                break; // succesful
            }
        }
        return (columnCount);
    }

    /**
     * Moves to the last row to count the rows, which requires a scrollable result set. If that
     * fails, the count stays 0 and the table is empty. The count is capped at maxRows.
     */
    private int getResultSetRecordCount(int maxRows) {
        int count = 0;

        try {
            resultSet.last();
            count = resultSet.getRow();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // Do not Cycle through for all entries
        count = Math.min(count, maxRows);

        return (count);
    }

    private Object[][] createArrayFromResultSet() throws SQLException {
        // The logmessage and userid cells are filled after the column loop, once the message has
        // been split.
        Object[][] obj = new Object[numRow][numCol];

        // Cycle through each of the rows in the database
        for (int row = 0; row < numRow; row++) {
            LogBrowserUtil.setResultSetRow(this.resultSet, row);

            // Spliting the Logmessage by USERID ---------------------
            String logMessage = "";
            // A "logmessage" column is required. Without one, logCol stays -1 and the write after
            // the loop fails.
            int logCol = -1;
            int userCol = -1;

            // Cycle through each of the columns
            for (int col = 0; col < numCol; col++) {
                String tableName = this.columnNames[col];

                // Do some data conversion
                if (tableName.equals("loglevel")) {
                    obj[row][col] = LogBrowserUtil.convertLOGLEVELValueToName(this.resultSet.getObject(this.columnIds[col]));
                } else if (tableName.equals("logmessage")) {
                    // Spliting the Logmessage by USERID ---------------------
                    logMessage = this.resultSet.getClobAsString(this.columnIds[col]);
                    logCol = col;
                } else if (tableName.equals("logcreationtime")) {
                    obj[row][col] = this.resultSet.getTimestamp(this.columnIds[col]);
                } else if (tableName.equals("eventacknowledged")) {
                    obj[row][col] = this.resultSet.getInt(this.columnIds[col]);
                } else if (tableName.equals("segmentid")) {
                    // Replace eventCode by a more meaningful Name
                    obj[row][col] = LogBrowserUtil.convertForecastNotesEventCodeToName(String.valueOf(this.resultSet.getObject(this.columnIds[col])));
                } else if (tableName.equals("userid")) {
                    userCol = col;
                } else {
                    obj[row][col] = this.resultSet.getObject(this.columnIds[col]);
                }
            } // end for column
            // Spliting the Logmessage by USERID ---------------------
            if (userCol > -1) {
                // Splits at the first ':' only. "u1:level high: 3m" gives user "u1" and text
                // "level high: 3m". With no ':', the user is "" and the text is the whole message.
                char prefix = ':';
                obj[row][userCol] = getUserId(logMessage, prefix);
                logMessage = getText(logMessage, prefix);
            }
            obj[row][logCol] = logMessage;

        }
        return (obj);
    }


    /**
     * Split a string using the character as the token
     * @param string The string to be split up
     * @param ch The character token
     * @return The userID
     */
    private String getUserId(String string, char ch) {
        int pos = string.indexOf(ch);

        if (pos == -1) // nothing found
            return ("");

        return (string.substring(0, pos));
    }

    /**
     * Split a string using the character as the token
     * @param string The string to be split up
     * @param ch The character token
     * @return The message body
     */
    private String getText(String string, char ch) {
        int pos = string.indexOf(ch);

        if (pos == -1) // nothing found
            return (string);

        return (string.substring(pos + 1));
    }

    /**
     * Coordinates out of range are ignored silently.
     */
    public void updateArray(Object obj, int col, int row) {
        if (col > -1 && col < this.numCol && row > -1 && row < this.numRow)
            this.array[row][col] = obj;
    }

    public ExtendedResultSet getResultSet() {
        return (this.resultSet);
    }

    public int getNumCol() {
        return (this.numCol);
    }

    public int getNumRow() {
        return (this.numRow);
    }

    public String[] getColumnNames() {
        // The getters return the internal arrays themselves, so changes made by callers are seen
        // here.
        return (this.columnNames);
    }

    public Object[][] getArray() {
        return (this.array);
    }

    public Class[] getColumnClasses() {
        return (this.columnClasses);
    }


}
