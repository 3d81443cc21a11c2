package nl.ixvodex.fews.master.data.logdata;

import java.util.Date;

import nl.ixvodex.fews.master.data.common.RowObject;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;

/**
 * Class modelling a Log Entry that can be compared between two operational databases (e.g., master and worker) to
 * determine the equivalence.
 * 
 * 
 */
public class LogEntriesTableRowObject extends RowObject {

    /**
     * Constructor which creates a thick object from a row of values
     * @param theData
     *            An array of objects as returned by the database driver; the log message is a char[] array, dates are
     *            Date objects
     */
    public LogEntriesTableRowObject( Object[] theData ) {
        // The indices follow LogEntriesTableRowMapper.TABLE_COLUMNS. Key, creation time, level,
        // type and message are cast without an SqlNull check.
        this.myTaskRunID = (String)theData[0];
        this.myLogEntryID = (Integer)theData[1];
        this.myLogCreateTime = (Date)theData[2];
        this.myLogLevel = (Integer)theData[3];
        this.myLogType = (Integer)theData[4];
        this.myLogMessage = (char[])theData[5];
        if( theData[6] instanceof DatabaseConnection.SqlNull )
            myExpiryTime = null;
        else
            myExpiryTime = (Date)theData[6];
        if( theData[7] instanceof DatabaseConnection.SqlNull )
            myEventCode = null;
        else
            myEventCode = (String)theData[7];
        if( theData[8] instanceof DatabaseConnection.SqlNull )
            myModuleInstanceId = null;
        else
            myModuleInstanceId = (String)theData[8];
        if( theData[9] instanceof DatabaseConnection.SqlNull )
            myLocalAvailableTime = null;
        else
            myLocalAvailableTime = (Date)theData[9];
        if( theData[10] instanceof DatabaseConnection.SqlNull )
            myAcknowledged = null;
        else
            myAcknowledged = ((Integer)theData[10]).equals( DatabaseConnection.TRUE );
        // Unlike LogData, a null value stays null here and is rendered below as an empty string,
        // not "0".
        if( theData[11] instanceof DatabaseConnection.SqlNull )
            myEventProcessed = null;
        else
            myEventProcessed = (Integer)theData[11];

    }

    /**
     * Get the columnames as they appear in the corresponding database table
     * @return A list of column names
     */
    public static final String[] getColumnNames() {
        // Delegates so the column list is kept only in the mapper.
        return new LogEntriesTableRowMapper().getColumnNames();
    }

    /**
     * Get the tablename from which the data in the object was created
     * @return The tablename from which the data was taken
     */
    public static final String getTableName() {
        return new LogEntriesTableRowMapper().getTableName();
    }

    /**
     * Gets the values of this row as strings; the acknowledged flag is not included.
     * @return The row values as strings
     */
    @Override
    public String[] getValuesAsStringList() {
        // Returns 11 values. Because acknowledged is skipped, the last entry (eventProcessed) sits
        // at index 10, where getColumnNames has eventAcknowledged.
        String aTaskRunId = myTaskRunID;
        String aLogEntryID = myLogEntryID.toString();
        String aLogCreateTime = formatDateTime( myLogCreateTime );
        String aLogLevel = myLogLevel.toString();
        String aLogType = myLogType.toString();
        String aLogMessage = new String( myLogMessage );

        // Null optional dates and event code become "" so that two rows can be compared as text.
        // moduleInstanceId is passed on as is and may be null.
        String anExpiryTime = myExpiryTime == null ? "" : formatDateTime( myExpiryTime );
        String anEventCode = myEventCode == null ? "" : myEventCode;
        String aModuleInstanceId = myModuleInstanceId;

        String aLocalAvailableTime = myLocalAvailableTime == null ? "" : formatDateTime( myLocalAvailableTime );

        String eventProcessedString = myEventProcessed == null ? "" : myEventProcessed.toString();
        return new String[] { aTaskRunId, aLogEntryID, aLogCreateTime, aLogLevel, aLogType, aLogMessage, anExpiryTime,
            anEventCode, aModuleInstanceId, aLocalAvailableTime, eventProcessedString };
    }

    /* A number of variables in this object that are needed for comparison */
    private String myTaskRunID;

    private Integer myLogEntryID;

    private Date myLogCreateTime;

    private Integer myLogLevel;

    private Integer myLogType;

    private char[] myLogMessage;

    private Date myExpiryTime;

    private String myEventCode;

    private String myModuleInstanceId;

    private Date myLocalAvailableTime;

    private Boolean myAcknowledged;

    private Integer myEventProcessed;

}
