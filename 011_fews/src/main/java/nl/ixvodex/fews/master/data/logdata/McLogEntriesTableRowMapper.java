/*
 * Describes the LogEntries table by a fixed list of twelve columns and builds a SELECT statement
 * that names every column in that order.
 */
package nl.ixvodex.fews.master.data.logdata;

public class McLogEntriesTableRowMapper {
    private static final String[] TABLE_COLUMNS = {
        "taskRunId",
        "logEntryId",
        "creationTime",
        "logLevel",
        "synchLevel",
        "logMessage",
        "expiryTime",
        "eventCode",
        "moduleInstanceId",
        "localModificationTime",
        "eventAcknowledged",
        "eventProcessed"
    };
    private static final String TABLE_NAME = "LogEntries";


    public String[] getColumnNames() {
        return TABLE_COLUMNS;
    }

    public String getTableName() {
        return TABLE_NAME;
    }


    public String getSelectQueryString() {
        StringBuffer selectQueryString = new StringBuffer();
        selectQueryString.append("SELECT ");
        for (int i = 0; i < getColumnNames().length; i++) {
            String columnName = getColumnNames()[i];
            selectQueryString.append(columnName + ", ");
        }
        // The loop leaves ", " after the last column. Replacing only that comma keeps the space,
        // so the result reads "SELECT taskRunId, logEntryId, ..., eventProcessed FROM LogEntries".
        int replaceIndex = selectQueryString.lastIndexOf(", ");
        selectQueryString.replace(replaceIndex, replaceIndex + 1, "");
        selectQueryString.append("FROM " + getTableName());

        return selectQueryString.toString();
    }
}
