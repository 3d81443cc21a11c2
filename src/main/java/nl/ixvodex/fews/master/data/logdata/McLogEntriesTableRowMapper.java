/*
 * Builds a SELECT statement over the twelve LogEntries columns, in the order of the column array.
 */
package nl.ixvodex.fews.master.data.logdata;

public class McLogEntriesTableRowMapper {
    /**
     * This order fixes both getColumnNames and the column order of the generated query.
     */
    private static final String[] TABLE_COLUMNS = new String[]{"taskRunId", "logEntryId", "creationTime", "logLevel", "synchLevel", "logMessage", "expiryTime", "eventCode", "moduleInstanceId", "localModificationTime", "eventAcknowledged", "eventProcessed"};
    private static final String TABLE_NAME = "LogEntries";

    public String[] getColumnNames() {
        return TABLE_COLUMNS;
    }

    public String getSelectQueryString() {
        StringBuilder builder = new StringBuilder("SELECT ");
        for(int i = 0; i < this.getColumnNames().length; ++i) {
            // A comma goes only before the second and later columns, giving SELECT taskRunId,
            // logEntryId, ... FROM LogEntries.
            if (i > 0) {
                builder.append(", ");
            }

            builder.append(this.getColumnNames()[i]);
        }

        builder.append(" FROM ").append("LogEntries");
        return builder.toString();
    }
}
