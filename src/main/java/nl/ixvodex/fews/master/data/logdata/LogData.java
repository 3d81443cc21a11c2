package nl.ixvodex.fews.master.data.logdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An object to hold/manipulate a log entry, including storing it through a database connection.
 */
public final class LogData extends SynchData {

    private static Logger log = Logger.getLogger( LogData.class );

    private static final long serialVersionUID = 1925688784286988028L;

    /**
     * Constructor called with a node from an XML parsed tree
     * @param theData
     *            The XML node (with element name XML_ELEMENT_NAME) to create the logdata from
     * @param isComplete
     *            True if complete data was passed
     * @throws MCException
     *             On failure to create a data object from the passed object
     */
    LogData( Node theData, boolean isComplete ) throws MCException {
        // Only a "logentry" element is accepted; any other node is rejected before any attribute
        // is read.
        if( !theData.getNodeName().equals( LogData.XML_ELEMENT_NAME ) )
            throw new MCInvalidRequestException( "ErrorInvalidMessage", "Wrong node type received by LogData." );

        NamedNodeMap theMap = theData.getAttributes();
        try {
            // The key and creation time are read in both modes because they identify the entry. A
            // missing attribute makes getNamedItem return null and a non-numeric id fails
            // Integer.valueOf; the catch below turns both into MCInvalidRequestException.
            myLogEntryID = Integer.valueOf( theMap.getNamedItem( "logentryid" ).getNodeValue() );
            myLogCreateTime = StringUtils.parseTime( theMap.getNamedItem( "creationtime" ).getNodeValue() );
            myTaskRunID = theMap.getNamedItem( "taskrunid" ).getNodeValue();
            if( isComplete ) {
                myLogLevel = Integer.valueOf( theMap.getNamedItem( "loglevel" ).getNodeValue() );
                myLogType = Integer.valueOf( theMap.getNamedItem( "logtype" ).getNodeValue() );
                mySysActType = theMap.getNamedItem( "sysacttype" ).getNodeValue();

                // Optional attributes left out of the XML keep their null defaults, except
                // eventprocessed, which becomes 0.
                if( theMap.getNamedItem( "expirytime" ) != null )
                    myExpiryTime = StringUtils.parseTime( theMap.getNamedItem( "expirytime" ).getNodeValue() );
                if( theMap.getNamedItem( "acknowledged" ) != null )
                    myAcknowledged = Boolean.valueOf( theMap.getNamedItem( "acknowledged" ).getNodeValue() );
                if( theMap.getNamedItem( "moduleinstanceid" ) != null )
                    myModuleInstanceId = theMap.getNamedItem( "moduleinstanceid" ).getNodeValue();
                if( theMap.getNamedItem( "eventcode" ) != null )
                    myEventCode = theMap.getNamedItem( "eventcode" ).getNodeValue();
                if( theMap.getNamedItem( "eventprocessed" ) != null )
                    myEventProcessed = Integer.valueOf( theMap.getNamedItem( "eventprocessed" ).getNodeValue() );
                else
                    myEventProcessed = 0;
            }
            else {
                // These fields are final and must be set on every path, so an incomplete object
                // sets them to null explicitly.
                myLogLevel = null;
                myLogType = null;
                mySysActType = null;
            }
            this.amComplete = isComplete;
        }
        catch( Exception e ) {
            throw new MCInvalidRequestException( "ErrorInvalidMessage",
                "LogData: Unable to parse passed metadata information." );
        }
    }

    /**
     * Constructor called with a row of values from a database query
     * @param theData
     *            The row values; more than three values means complete data
     */
    public LogData( Object[] theData ) throws MCException {
        // The row layout depends on the query. The list query gives 3 columns (taskRunId,
        // logEntryId, logCreationTime) and so an incomplete object. The full query gives 12
        // columns in the SELECT order of LogDataManipulater.getFromDatabase.
        amComplete = theData.length > 3;
        myTaskRunID = (String)theData[0];
        myLogEntryID = (Integer)theData[1];
        myLogCreateTime = (Date)theData[2];
        if( amComplete) {
            myLogLevel = (Integer)theData[3];
            myLogType = (Integer)theData[4];
            myLogMessage = theData[5] instanceof DatabaseConnection.SqlNull ? null : (char[])theData[5];
            // Nullable columns arrive as DatabaseConnection.SqlNull markers rather than Java null,
            // so each one is tested before the cast.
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
            // Index 9 is b.taskRunType from SystemActivities, not a LogEntries column.
            mySysActType = (String)theData[9];
            // Acknowledged is stored as an integer. Only a value equal to DatabaseConnection.TRUE
            // reads as true; any other non-null value reads as false.
            if( theData[10] instanceof DatabaseConnection.SqlNull ) 
                myAcknowledged = null;
            else
                myAcknowledged = ((Integer)theData[10]).equals(DatabaseConnection.TRUE);
            // A null column reads as 0, the same default the XML constructor uses.
            if( theData[11] instanceof DatabaseConnection.SqlNull ) 
                myEventProcessed = 0;
            else
                myEventProcessed = (Integer)theData[11];
        }
        else {
            myLogLevel = null;
            myLogType = null;
            mySysActType = null;
        }
    }

    /**
     * Gets the number of lobs in this object
     * @return int The number of lobs
     */
    @Override
    protected int getNumLobs() {
        // The log message is the only lob, so getLobData ignores its index.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLobSize() {
        return myLogMessage == null ? 0 : myLogMessage.length;
    }

    /**
     * Gets the clob textual data from the object
     * @param theLobIndex
     *            The number of the lob to get the data from
     * @return Object The lobdata
     */
    @Override
    protected Object getLobData( int theLobIndex ) throws MCException {
        return myLogMessage;
    }

    /**
     * Returns the log message
     * @return LogMessage log message
     */
    public String getLogMessage() {
        return myLogMessage == null ? null : new String( myLogMessage );
    }

    /**
     * Inserts this object into the database db, overwriting any older data in the db.
     * @param theConn
     *            The database connection to use
     * @param isOverwriteNewer
     *            Whether to overwrite the database with this data, even if it is newer
     * @throws MCException
     *             On database handling error
     */
    @Override
    public void insert( DatabaseConnection theConn, boolean isOverwriteNewer ) throws MCException {
        // An incomplete object has no level, type or activity type. INSERT_SQL, UPDATE_SQL and the
        // SystemActivities insert all need them.
        if( !amComplete )
            throw new MCInvalidRequestException( "ErrorInvalidMessage",
                "Attempting to write LogData from an incomplete LogData object" );
        // The existence check, parent insert and insert or update run in one transaction.
        // endTransaction runs in finally whether or not commit was reached.
        theConn.beginTransaction();
        try {
            // Per EXISTS_SQL, the row holds only the stored logCreationTime, which is compared
            // below.
            Object[] anEntry = theConn.executeQueryOneRow( EXISTS_SQL, getPrimaryKey() );
            if( anEntry == null ) {

                // The log entry may satisfy the reference integrity if there's already a SystemActivites record
                if( theConn.executeQueryOneRow( "SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?",
                    new Object[] { myTaskRunID } ) == null )
                    theConn.executeStatement( "INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)",
                        getSystemActivityInformation() );

                theConn.executeStatement( INSERT_SQL, getDBParams() );
            }
            else {
                // Unless isOverwriteNewer is set, only a strictly later creation time replaces the
                // row. An equal time leaves it unchanged.
                if( isOverwriteNewer || myLogCreateTime.after( (Date)anEntry[0] ) )
                    theConn.executeStatement( UPDATE_SQL, getDBParams() );
            }
            theConn.commit();
        }
        finally {
            theConn.endTransaction();
        }
    }

    /**
     * The order matches the placeholders of both INSERT_SQL and UPDATE_SQL: ten data columns, then
     * logEntryId and taskRunId, which form the WHERE clause of UPDATE_SQL. Nulls go in as typed
     * NULL_* markers. localAvailableTime is always the time of this call.
     */
    @Override
    public Object[] getDBParams() {
        Object ackParam;
        // There are three states: null is written as NULL_INTEGER, so an unknown acknowledgement
        // is not stored as false.
        if( myAcknowledged == null )
            ackParam = DatabaseConnection.NULL_INTEGER;
        else if( myAcknowledged )
            ackParam = DatabaseConnection.TRUE;
        else
            ackParam = DatabaseConnection.FALSE;
        return new Object[]
            { myLogLevel, myLogType, myLogCreateTime, myLogMessage == null ? DatabaseConnection.NULL_CLOB : myLogMessage,
                myExpiryTime == null ? DatabaseConnection.NULL_DATE : myExpiryTime, new Date(),
                myEventCode == null ? DatabaseConnection.NULL_STRING : myEventCode,
                myModuleInstanceId == null ? DatabaseConnection.NULL_STRING : myModuleInstanceId, ackParam,
                myEventProcessed == null ? 0 : myEventProcessed, myLogEntryID, myTaskRunID };
    }

    /**
     * Gets the primary key of the log
     * @return Object[] the primary key
     */
    @Override
    public Object[] getPrimaryKey() throws MCException {
        // The order follows the EXISTS_SQL parameters: taskRunId, then logEntryId.
        return new Object[] { myTaskRunID, myLogEntryID };
    }

    /**
     * Returns the time this log entry was created on its originating site
     * @return Date The creation time of the log entry
     */
    @Override
    public Date getLastModification() throws MCException {
        return myLogCreateTime;
    }

    /**
     * Add the meta data for this object to an XML node &lt;logdata&gt;
     * @param theRoot
     *            to which the element should be added
     * @throws MCException
     *             On error with creating the new element
     */
    @Override
    protected void addMetaData( Node theRoot ) throws MCException {
        // Requires a complete object, because loglevel and logtype are written without a null
        // check.
        Element anEntry = theRoot.getOwnerDocument().createElement( LogData.XML_ELEMENT_NAME );
        anEntry.setAttribute( "taskrunid", myTaskRunID );
        anEntry.setAttribute( "logentryid", myLogEntryID.toString() );
        anEntry.setAttribute( "loglevel", myLogLevel.toString() );
        anEntry.setAttribute( "logtype", myLogType.toString() );
        anEntry.setAttribute( "creationtime", StringUtils.formatTime( myLogCreateTime ) );
        anEntry.setAttribute( "sysacttype", mySysActType );
        if( myExpiryTime != null )
            anEntry.setAttribute( "expirytime", StringUtils.formatTime( myExpiryTime ) );
        if( myModuleInstanceId != null )
            anEntry.setAttribute( "moduleinstanceid", myModuleInstanceId );
        if( myEventCode != null )
            anEntry.setAttribute( "eventcode", myEventCode );
        if( myAcknowledged != null )
            anEntry.setAttribute( "acknowledged", String.valueOf( myAcknowledged.booleanValue() ) );
        // A value of 0 is left out because the XML constructor restores an absent eventprocessed
        // as 0.
        if( myEventProcessed != null && myEventProcessed != 0 )
            anEntry.setAttribute( "eventprocessed", String.valueOf( myEventProcessed ) );
        theRoot.appendChild( anEntry );
    }

    /**
     * Add the basis for the xml list (details below &lt;synchdatalist&gt;)
     * @param theRoot
     *            The node from which the new nodes should be added
     * @throws MCException
     *             On failure to add the xml data
     */
    @Override
    protected void addListData( Node theRoot ) throws MCException {
        // Only the three attributes the incomplete XML constructor reads are written.
        Element anEntry = theRoot.getOwnerDocument().createElement( LogData.XML_ELEMENT_NAME );
        anEntry.setAttribute( "taskrunid", myTaskRunID );
        anEntry.setAttribute( "logentryid", myLogEntryID.toString() );
        anEntry.setAttribute( "creationtime", StringUtils.formatTime( myLogCreateTime ) );
        theRoot.appendChild( anEntry );
    }

    /**
     * Gets the eventcode associated with this system activity
     * @return String The eventcode concerned with this event. May be null.
     */
    public String getEventCode() throws MCException {
        return this.myEventCode;
    }

    /**
     * Whether this object contains complete data
     * @return complete
     */
    @Override
    public boolean isComplete() {
        return amComplete;
    }

    /**
     * Sets the expiry time of this object
     * @param theExpiryTime
     *            The new expiry time of this object
     */
    @Override
    public void setExpiryTime( Date theExpiryTime ) throws MCException {
        this.myExpiryTime = theExpiryTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getSystemActivityInformation() throws MCException {
        // These are the parameters of the SystemActivities insert in insert(): taskRunId,
        // taskRunType and the current time as localAvailableTime.
        return new Object[] { myTaskRunID, mySysActType, new Date() };
    }

    /**
     * Stores the passed object in the lob storage for this object.
     * @param theData
     *            The lobdata object to set. Should be a char[] object in this case.
     */
    @Override
    public void setLobData( Object theData ) {
        if( theData == null ) {
            myLogMessage = null;
        }
        else {
            // Only char[] is accepted. Any other type throws and leaves the current message
            // unchanged.
            if( theData instanceof char[] )
                myLogMessage = (char[])theData;
            else
                throw new IllegalArgumentException( "Wrong type passed to setLobData method" );
        }
    }

    /**
     * Return the name of the table in which this synchronizable data is stored in the database
     * @return String The database table name for the synchdata
     */
    @Override
    public String getDBTableName() {
        return DATABASE_TABLE;
    }

    /**
     * Set the task run id associated with this synch data
     * @param theTaskRunId
     *            The new task run id
     */
    @Override
    public void setTaskRunId( String theTaskRunId ) {
        this.myTaskRunID = theTaskRunId;
    }

    /**
     * Get the task run id associated with this synch data
     * @return String The task run id
     */
    @Override
    public String getTaskRunId() {
        return this.myTaskRunID;
    }

    /**
     * Marks a log message event as processed and stores that in the database
     */
    public void markEventAsProcessed(DatabaseConnection dbConnection) throws MCException {
        if( !amComplete )
            throw new MCInvalidRequestException( "ErrorInvalidRequest",
                "Attempting to write LogData from an incomplete LogData object" );
        // Written through insert with isOverwriteNewer true, because the creation time is
        // unchanged and would otherwise not count as newer. insert also runs its own transaction
        // and commit.
        this.myEventProcessed = EVENT_PROCESSED_CODE;  //set ourself as processed
        log.debug( "Marking log event processed. Eventcode=" + myEventCode + " of LogEntry with taskRunId=" + myTaskRunID + " and logEntryId="
            + myLogEntryID.toString() + ", log message: " + getLogMessage() );
        //update the database with this eventProcessed
        insert( dbConnection, true );
    }

    /**
     * Together with myLogEntryID this forms the primary key. It is not final because setTaskRunId
     * may replace it.
     */
    private String myTaskRunID;

    private final Integer myLogEntryID;

    private final Integer myLogLevel;

    private final Integer myLogType;

    private final Date myLogCreateTime;

    private char[] myLogMessage = null;

    private Date myExpiryTime = null;

    private String myModuleInstanceId = null;

    private String myEventCode = null;

    private final String mySysActType;

    private Boolean myAcknowledged = null;

    private Integer myEventProcessed = null;

    private final boolean amComplete;

    public static final String DATABASE_TABLE = "LogEntries";

    public static final String XML_DATA_ROOT_ELEMENT = "logdata";

    public static final String XML_ELEMENT_NAME = "logentry";

    public static final String RECORD_TYPE = "LogEntries";

    /**
     * Written by markEventAsProcessed. An absent or null eventProcessed is treated as 0.
     */
    public static final Integer EVENT_PROCESSED_CODE = 1;

    static final String EXISTS_SQL = "SELECT logCreationTime FROM LogEntries WHERE taskRunId = ? AND logEntryId = ?";

    /**
     * The column order must stay in step with getDBParams and UPDATE_SQL, because both statements
     * share the same parameter array.
     */
    static final String INSERT_SQL = "INSERT INTO LogEntries (logLevel, logType,  logCreationTime, logMessage, expiryTime, localAvailableTime, eventCode, moduleInstanceId, eventAcknowledged, eventProcessed, logEntryId, taskRunId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";

    static final String UPDATE_SQL = "UPDATE LogEntries SET logLevel=?, logType=?, logCreationTime=?, logMessage=?, expiryTime=?, localAvailableTime=?, eventCode=?, moduleInstanceId=?, eventAcknowledged=?, eventProcessed=? WHERE logEntryId =? and taskRunId=?";
    

}
