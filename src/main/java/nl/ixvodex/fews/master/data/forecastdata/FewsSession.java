package nl.ixvodex.fews.master.data.forecastdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Synchdata class which corresponds to a Fews session.
 */
public final class FewsSession extends SynchData
{
    private static final long serialVersionUID = 209063089623148931L;

    /**
     * Constructs an instance from a database row.
     * @param theData Fixed-size array containing database fields in order.
     * @throws MCException If error occurs during initialisation.
     */
    public FewsSession( final Object[] theData ) throws MCException
    {
        // Complete rows must have 11 columns, in this order: taskRunId, modificationTime,
        // ocAddress, userId, sessionMcId, loginTime, lastRequestTime, sessionType, pid,
        // description, clientSystemInfo.
        amComplete = theData.length > 2;

        myTaskRunID = (String) theData[0];
        myModificationTime = (Date) theData[1];
        if ( amComplete )
        {
            myOcAddress = (String) theData[2];
            myUserID = (String) theData[3];
            mySessionMCID = (String) theData[4];
            // Note we are assuming that a Date will not be defined by an empty string...
            myLoginTime = (Date) theData[5];
            // A SQL null arrives as a SqlNull marker rather than Java null, so each nullable
            // column is tested before the cast.
            if ( theData[6] instanceof DatabaseConnection.SqlNull )
                myLastRequestTime = null;
            else
                myLastRequestTime = (Date) theData[6];
            // A null session type becomes 0. That keeps getSystemActivityInformation and
            // addMetaData working, and maps the session to TASK_RUN_TYPE.
            if ( theData[7] instanceof DatabaseConnection.SqlNull )
                mySessionType = 0;
            else
                mySessionType = (Integer) theData[7];
            if ( theData[8] instanceof DatabaseConnection.SqlNull )
                myPID = null;
            else
                myPID = (Integer) theData[8];
            if ( theData[9] instanceof DatabaseConnection.SqlNull )
                myDesc = null;
            else
                myDesc = (String) theData[9];
            if ( theData[10] instanceof DatabaseConnection.SqlNull )
                myClientSystemInfo = null;
            else
                myClientSystemInfo = (char[]) theData[10];
        }
    }

    /**
     * Constructs an instance from an XML DOM object.
     * DOM node is expected to be a XML_ELEMENT_NAME element.
     *
     * @param theNode Root DOM Node for FewsSession record.
     * @param isComplete         Flag to indicate whether this is a complete object rather than metadata only.
     * @throws MCException If error occurs during initialisation.
     */
    FewsSession( final Node theNode, final boolean isComplete ) throws MCException
    {
        // This is assigned before the name check because the field is final and this constructor
        // must assign it.
        amComplete = isComplete;
        if ( !theNode.getNodeName().equals( XML_ELEMENT_NAME ) )
        {
            throw new MCInvalidRequestException( "ErrorInvalidMessage",
                    "FewsSession cannot initialise metadata. Invalid Metadata tag passed: " +
                            theNode.getNodeName() );
        }
        final NamedNodeMap theAttribs = theNode.getAttributes();
        try
        {
            // A missing required attribute, or a malformed time, ends in the catch below as
            // MCInvalidRequestException.
            myTaskRunID = theAttribs.getNamedItem("taskrunid").getNodeValue();
            myModificationTime = StringUtils.parseTime( theAttribs.getNamedItem("modificationtime").getNodeValue() );
            if ( amComplete )
            {
                myOcAddress = theAttribs.getNamedItem("ocaddress").getNodeValue();
                myUserID = theAttribs.getNamedItem("userid").getNodeValue();
                mySessionMCID = theAttribs.getNamedItem("sessionmcid").getNodeValue();
                myLoginTime = StringUtils.parseTime( theAttribs.getNamedItem("logintime").getNodeValue() );
                // lastrequesttime, sessiontype, pid and description are optional and default to
                // null, 0, null and null. Client system info is never read from XML; it arrives
                // through setLobData.
                if ( theAttribs.getNamedItem("lastrequesttime") == null )
                    myLastRequestTime = null;
                else
                    myLastRequestTime = StringUtils.parseTime( theAttribs.getNamedItem("lastrequesttime").getNodeValue() );
                final Node sessionType = theAttribs.getNamedItem("sessiontype");
                if ( sessionType == null )
                    mySessionType = 0;
                else
                    mySessionType = Integer.parseInt(sessionType.getNodeValue());
                final Node pid = theAttribs.getNamedItem("pid");
                if ( pid == null )
                    myPID = null;
                else
                    myPID = Integer.parseInt(pid.getNodeValue());
                final Node desc = theAttribs.getNamedItem("description");
                if ( desc == null )
                    myDesc = null;
                else
                    myDesc = desc.getNodeValue();
            }
        }
        catch ( final Exception e )
        {
            throw new MCInvalidRequestException( "ErrorInvalidMessage", "Unable to read metadata info", e );
        }
    }

    /**
     * Method to retrieve LOB data. Expects valid blob index value.
     *
     * {@inheritDoc}
     *
     */
    protected Object getLobData( final int theBlobIndex ) throws MCException
    {
        // The index is ignored because this class has exactly one LOB.
        return myClientSystemInfo;
    }

    /**
     * Add metadata fields to XML DOM root Node.
     *
     * {@inheritDoc}
     *
     */
    protected void addMetaData( final Node theRoot ) throws MCException
    {
        try
        {
            final Element aSession = theRoot.getOwnerDocument().createElement( XML_ELEMENT_NAME );
            aSession.setAttribute("ocaddress", myOcAddress);
            aSession.setAttribute("taskrunid", myTaskRunID);
            aSession.setAttribute("userid", myUserID);
            aSession.setAttribute("sessionmcid", mySessionMCID);
            aSession.setAttribute("logintime", StringUtils.formatTime(myLoginTime));
            aSession.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            // Optional fields are written only when set, matching the null defaults in the XML
            // constructor, so they survive a round trip.
            if ( myLastRequestTime != null )
               aSession.setAttribute("lastrequesttime", StringUtils.formatTime( myLastRequestTime ));
            // sessiontype is always written, so this needs a complete object. On a list-only
            // object mySessionType is null and the failure surfaces as MCUnavailableException.
            aSession.setAttribute("sessiontype",mySessionType.toString());
            if ( myPID != null )
               aSession.setAttribute("pid", myPID.toString());
            if ( myDesc != null )
              aSession.setAttribute("description", myDesc);
            theRoot.appendChild(aSession);
        }
        catch ( final Exception e )
        {
            throw new MCUnavailableException( "Unable to obtain FewsSession metadata", e );
        }
    }

    /**
     * Add list-only data fields to XML DOM root Node - task run id and modification time.
     *
     * {@inheritDoc}
     *
     */
    protected void addListData( final Node theRoot ) throws MCException
    {
        try
        {
            final Element aSession = theRoot.getOwnerDocument().createElement( XML_ELEMENT_NAME );
            aSession.setAttribute("taskrunid", myTaskRunID);
            aSession.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            theRoot.appendChild(aSession);
        }
        catch ( final Exception e )
        {
            throw new MCUnavailableException( "Unable to obtain FewsSession metadata", e );
        }
    }

    /**
     * Returns number of Lobs (for sessions, this is 1, the client system info as a char array).
     *
     * {@inheritDoc}
     *
     */
    protected int getNumLobs()
    {
        return 1;
    }

    /**
     * Gets the LOB size.
     *
     * {@inheritDoc}
     *
     */
    public int getLobSize()
    {
        // A session without client system info reports size 0.
        return myClientSystemInfo != null ? myClientSystemInfo.length : 0;
    }

    /**
     * Store a FewsSession object in the database.
     * Will create entries in both FewsSessions and SystemActivities tables.
     * If an existing main table record is found, it will be updated
     * if the current Modification Time is more recent, unless parameter
     * requests overwriting of newer data.
     *
     * @param theConn The current database connection object
     * @param isOverwriteNewer If true then data is always inserted, overwriting existing record
     *         even if record is more recent.
     * @throws MCException If error occurs during write.
     */
    public void insert( final DatabaseConnection theConn, final boolean isOverwriteNewer ) throws MCException
    {
        // Start a transaction
        theConn.beginTransaction();
        try
        {
            // Attempt to fetch an existing record for this task run
            final Object[] anExisting = theConn.executeQueryOneRow( EXISTS_SQL,
                    new Object[] {myTaskRunID} );
            // Only the main table is checked; SystemActivities is checked separately below.
            if ( anExisting == null ) // No such record, no need to compare times
            {
                // No existing record, do System Activity actions and insert this
                if ( theConn.executeQueryOneRow( "SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?",
                        new Object[] {myTaskRunID} ) == null )
                    theConn.executeStatement( "INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)",
                            getSystemActivityInformation() );
                theConn.executeStatement( INSERT_SQL, getDBParams() );
            }
            else if ( isOverwriteNewer ||
                      myModificationTime.after( (Date) anExisting[0] ) ) // Overwrite requested or proposed insert is more recent.
            {
                // The update leaves SystemActivities alone, so the task run type recorded at first
                // insert stays even if the session type later changes.
                theConn.executeStatement( UPDATE_SQL, getDBParams() );
            }
            theConn.commit();
        }
        finally
        {
            // This is in finally so the transaction is always ended. On an exception the commit is
            // skipped.
            theConn.endTransaction();
        }
    }

    /**
     * Gets an ordered array of column values to be used in a generic
     * INSERT or UPDATE statement (for populating FewsSessions table).
     * Order corresponds to order of columns in prepared
     * statement sql - see static INSERT_SQL and UPDATE_SQL string definitions.
     *
     * {@inheritDoc}
     *
     */
    public Object[] getDBParams()
    {
        // taskRunId comes last so one array fits both INSERT_SQL and UPDATE_SQL. Nullable fields
        // are replaced by DatabaseConnection's typed null markers rather than passed as Java null.
        // mySessionType is not guarded, so it must be set.
        return new Object[]{
                myOcAddress,
                myUserID,
                mySessionMCID,
                myLoginTime,
                myLastRequestTime != null ? myLastRequestTime : DatabaseConnection.NULL_DATE,
                myModificationTime,
                new Date(),    // Time of insertion
                mySessionType,
                myPID != null ? myPID : DatabaseConnection.NULL_INTEGER,
                myDesc != null ? myDesc : DatabaseConnection.NULL_STRING,
                myClientSystemInfo != null ? myClientSystemInfo : DatabaseConnection.NULL_STRING, // Client system info
                myTaskRunID   // Unique record identifier
        };
    }

    /**
     * Whether this object holds complete data rather than metadata only.
     *
     * {@inheritDoc}
     *
     */
    public boolean isComplete()
    {
        return amComplete;
    }

	/**
    * Provides an implementation of the SynchData abstract method
    * for retrieving a modification time.
    *
    * {@inheritDoc}
    *
    */
   public Date getLastModification() throws MCException {
       return myModificationTime;
   }
   
    /**
     * Provides an implementation of the SynchData abstract method
     * for retrieving the primary key fields of a metadata record.
     *
     * {@inheritDoc}
     *
     */
    public Object[] getPrimaryKey() throws MCException
    {
        // The key is the task run id alone, matching EXISTS_SQL.
        return new String[]{myTaskRunID};
    }

    /**
     * Provides implementation of the SynchData abstract method
     * for setting expiry time for a metadata record - does nothing.
     *
     * {@inheritDoc}
     *
     */
    public void setExpiryTime( final Date theExpiryTime ) throws MCException
    {
        // Do nothing
    }

    /**
     * Provides an implementation of the SynchData abstract method
     * for retrieving the fields for insertion into the SystemActivities
     * table. Used by insert().
     *
     * {@inheritDoc}
     *
     */
    public Object[] getSystemActivityInformation() throws MCException
    {
        // The row order is taskRunId, taskRunType, localAvailableTime, as in the SystemActivities
        // INSERT in insert(). Session type 0 gives "OC" and any other value, such as 2, gives
        // "SR". This needs mySessionType set, which both constructors do for complete objects.
        return new Object[]{myTaskRunID, // PK in SystemActivities table
                mySessionType.intValue()==0 ? TASK_RUN_TYPE : SERVICE_TASK_RUN_TYPE,    // task run type depends on session type
                new Date()};        // Time of insertion
    }

    /**
     * Provides implementation of an abstract method for setting LOB data.
     * For this class the only lob is the char[] of client system info.
     *
     * {@inheritDoc}
     *
     */
    public void setLobData( final Object theData )
    {
        // A null argument clears the LOB, and any type other than char[] is rejected.
        if( theData == null )
        {
            myClientSystemInfo = null;
        }
        else
        {
            if ( !(theData instanceof char[] ) )
            {
                throw new IllegalArgumentException( "Wrong type passed to setLobData method" );
            }
            myClientSystemInfo = (char[]) theData;
        }
    }

    /**
     * Provides the implementation of the abstract method defined in
     * SynchData to return a hard-coded DB table ID.
     *
     * {@inheritDoc}
     *
     */
    public String getDBTableName()
    {
        return DATABASE_TABLE;
    }

    /**
     * Sets the task run ID.
     *
     * {@inheritDoc}
     *
     */
    public void setTaskRunId( final String theTaskRunId )
    {
        myTaskRunID = theTaskRunId;
    }

    /**
     * Gets the task run ID.
     *
     * {@inheritDoc}
     *
     */
    public String getTaskRunId()
    {
        return myTaskRunID;
    }

    private String myTaskRunID = null;
    private String myOcAddress = null;
    private String myUserID = null;
    private String mySessionMCID = null;
    private Date myLoginTime = null;
    private Date myLastRequestTime = null;
    /**
     * This is always assigned by both constructors, unlike the optional fields.
     */
    private Date myModificationTime;
    private Integer mySessionType = null;
    private Integer myPID = null;
    private String myDesc = null;
    private char[] myClientSystemInfo = null;
    
    /**
     * This is set once per constructor. It decides which fields were read and whether the object
     * can produce full metadata.
     */
    private final boolean amComplete;

    /**
     * Constant to define XML element name for this type of object.
     */
    public final static String XML_ELEMENT_NAME = "fewssession";
    /**
     * Constant to define XML record type name for this type of object.
     */
    public final static String RECORD_TYPE = "FewsSessions";
    /**
     * Constant to define database table name for this type of object.
     */
    public final static String DATABASE_TABLE = "FewsSessions";
    /**
     * Task run type stored in the SystemActivities table for session type 0.
     */
    private final static String TASK_RUN_TYPE = "OC";

    /**
     * Task run type stored in the SystemActivities table for other session types.
     */
    private final static String SERVICE_TASK_RUN_TYPE = "SR";

    /**
     * SQL statement string for an SQL SELECT which checks for an existing DB record.
     * Exists query only checks main table.
     */
    final static String EXISTS_SQL = "SELECT modificationTime from " + DATABASE_TABLE + " WHERE taskRunId = ?";
    /**
     * SQL statement for an SQL INSERT to store FewsSession in database
     */
    final static String INSERT_SQL = "INSERT INTO " + DATABASE_TABLE + "(ocAddress, userId, sessionMcId, loginTime, " +
            "lastRequestTime, modificationTime, localAvailableTime, sessionType, pid, description, clientSystemInfo, taskRunId) " +
            "VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * SQL statement for an SQL UPDATE to store FewsSession in database
     */
    final static String UPDATE_SQL = "UPDATE " + DATABASE_TABLE + " SET ocAddress=?, userId=?, sessionMcId=?, " +
            "loginTime=?, lastRequestTime=?, modificationTime=?, localAvailableTime=?, " +
            "sessionType=?, pid=?, description=?, clientSystemInfo=? " +
            "WHERE taskRunId=?";
}
