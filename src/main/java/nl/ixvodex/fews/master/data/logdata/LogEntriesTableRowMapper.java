package nl.ixvodex.fews.master.data.logdata;

import nl.ixvodex.fews.master.data.common.RowObject;
import nl.ixvodex.fews.master.data.common.TableRowMapper;

/**
 * RowMapper which maps LogEntries rows to the LogEntriesTableRowObject class.
 * 
 * 
 */
public class LogEntriesTableRowMapper extends TableRowMapper {

    /**
     * The order must match the indices read in LogEntriesTableRowObject. Here index 9 is
     * localAvailableTime, whereas in LogDataManipulater's query it is taskRunType.
     */
    private static final String[] TABLE_COLUMNS =
        new String[] { "taskRunId", "logEntryID", "logCreationTime", "logLevel", "logType", "logMessage", "expiryTime",
            "eventCode", "moduleInstanceId", "localAvailableTime", "eventAcknowledged", "eventProcessed" };

    private static final String TABLE_NAME = "LogEntries";

    /**
     * Get the columns required by the rowobject and rowmapper.
     * @return The set of columns a view should contain to be able to retrieve data from a table with the rowobject
     *         class
     */
    @Override
    public String[] getColumnNames() {
        return TABLE_COLUMNS;
    }

    /**
     * Get the name of the table to which this rowmapper corresponds
     * @return The table to which everything in this rowmapper matches
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Create a thick rowobject from a row of values
     * @param theRow
     *            The data belonging to the row
     * @return A rowobject with the values the row contained
     */
    @Override
    public RowObject createRowObject( Object[] theRow ) {
        // Each row becomes a new object whose indices follow TABLE_COLUMNS.
        LogEntriesTableRowObject anObject = new LogEntriesTableRowObject( theRow );
        return anObject;
    }

}
