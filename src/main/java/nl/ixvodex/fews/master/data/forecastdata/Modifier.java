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
 * Data object for Modifiers.
 */
public class Modifier extends SynchData
{

    /**
     * Fixed serialization id. Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -7981503306783937312L;
    /**
     * myTaskRunId and myModifierId together form the primary key, in that order in EXISTS_SQL,
     * UPDATE_SQL and getPrimaryKey().
     */
    private String myTaskRunId;
    private String myModifierId;
    private String myName;
    private String myDescription;
    private String myUserId;
    private Integer amEnabled;
    private Integer amEnabledInEnsembleRun;
    private Date myEnabledStartTime;
    private Date myEnabledEndTime;
    private Date myValidTime;
    private Integer amVisible;
    private Date myCreationTime;
    private Integer mySynchLevel;
    private Integer myPriority;
    private String myModType;
    private Date myExpiryTime;
    /**
     * Not a column of Modifiers. It is used only for the SystemActivities row and the XML
     * sysacttype attribute.
     */
    private String mySysActivityType;
    private Date myModificationTime;
    private String myWhatIfId;


    /**
     * Stays false unless a constructor finds complete data. insert() refuses to write while it is
     * false.
     */
    private boolean amComplete = false;

    //------------------------------------------------------------------------------------------
    //ADAPTATION START
    //  PK member(s) and their indexes in the Object array
    private static final int PK_INDEX = 0;
    //  A-Synch identification start index in the Object array
    private static final int IDENT_INDEX = 3;
    //  index of queued expiry member in the Object array
    private static final int EXPIRY_TIME_INDEX = 17;
    //  Number of Lobs
    private static final int NUM_BLOBS = 0;
    //ADAPTATION STOP
    //------------------------------------------------------------------------------------------

    public static final String XML_ELEMENT_NAME = "modifier";
    /**
     * Record type checked against search parameters by the manipulater.
     */
    public static final String RECORD_TYPE = "Modifiers";
    // Table name in database for this object
    public static final String DATABASE_TABLE = "Modifiers";

    // Queries
    //ADAPTATION START
    static final String EXISTS_SQL       = "SELECT modificationTime FROM Modifiers WHERE taskrunId = ? AND modifierId = ?";
    /**
     * 19 placeholders, matching the 19 entries of getDBParams(). taskrunId and modifierId come
     * last so the same array also fits UPDATE_SQL.
     */
    static final String INSERT_SQL       = "INSERT INTO Modifiers (modificationTime, creationTime, whatIfId, name, description, userId"
                                         + ", enabled, visible, synchLevel, enabledPeriodStartTime, enabledPeriodEndTime"
                                         + ", validTime, enabledInEnsembleRun,  modType, priority, expiryTime, localAvailableTime"
                                         + ", taskrunId, modifierId)"
                                         + "  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Column order before WHERE must stay identical to INSERT_SQL, because both share
     * getDBParams().
     */
    static final String UPDATE_SQL       = "UPDATE Modifiers"
                                         + " SET modificationTime=?, creationTime=?, whatIfId=?, name=?, description=?, userId=?"
                                         + ", enabled=?, visible=?, synchLevel=?, enabledPeriodStartTime=?, enabledPeriodEndTime=?"
                                         + ", validTime=?, enabledInEnsembleRun=?,  modType=?, priority=?, expiryTime=?, localAvailableTime=?"
                                         + " WHERE taskrunId = ? AND modifierId = ?";
    //ADAPTATION STOP


    /**
     * Construct from XML description.
     * @param theMetadata The XML metadata describing the object.
     * @param isComplete True if this is a complete definition of the object.
     * @throws MCException On error parsing XML.
     */
    public Modifier(Node theMetadata, boolean isComplete) throws MCException
    {
        // Rejects any node other than <modifier> before reading attributes.
        if (!theMetadata.getNodeName().equals(XML_ELEMENT_NAME))
            throw new MCInvalidRequestException( "ErrorInvalidMessage",
                                                 "Attempting to create Modifier with wrong XML node. Got " + theMetadata.getNodeName());
        amComplete = isComplete;
        NamedNodeMap theData = theMetadata.getAttributes();
        try
        {
            // The key and modification time are required in both partial and complete XML. A
            // missing one fails through the catch below.
            myTaskRunId = theData.getNamedItem("taskrunid").getNodeValue();
            myModifierId = theData.getNamedItem("modifierid").getNodeValue();
            myModificationTime = StringUtils.parseTime(theData.getNamedItem("modificationtime").getNodeValue());

            if (amComplete)
            {
                // For complete data every attribute up to priority is required. whatifid and the
                // four optional times stay null when absent.
                myCreationTime = StringUtils.parseTime(theData.getNamedItem("creationtime").getNodeValue());
                myName = theData.getNamedItem("name").getNodeValue();
                myDescription = theData.getNamedItem("description").getNodeValue();
                myUserId = theData.getNamedItem("userid").getNodeValue();
                amEnabled = new Integer(theData.getNamedItem("enabled").getNodeValue());
                amVisible = new Integer(theData.getNamedItem("visible").getNodeValue());
                mySynchLevel = new Integer(theData.getNamedItem("synchlevel").getNodeValue());
                mySysActivityType = theData.getNamedItem("sysacttype").getNodeValue();
                amEnabledInEnsembleRun = new Integer(theData.getNamedItem("enabledinensemblerun").getNodeValue());
                myModType = theData.getNamedItem("modtype").getNodeValue();
                myPriority = new Integer(theData.getNamedItem("priority").getNodeValue());
                if (theData.getNamedItem("whatifid") != null)
                    myWhatIfId = theData.getNamedItem("whatifid").getNodeValue();
                if (theData.getNamedItem("enabledperiodstarttime") != null)
                    myEnabledStartTime = StringUtils.parseTime(theData.getNamedItem("enabledperiodstarttime").getNodeValue());
                if (theData.getNamedItem("enabledperiodendtime") != null)
                    myEnabledEndTime = StringUtils.parseTime(theData.getNamedItem("enabledperiodendtime").getNodeValue());
                if (theData.getNamedItem("validtime") != null)
                    myValidTime = StringUtils.parseTime(theData.getNamedItem("validtime").getNodeValue());
                if (theData.getNamedItem("expirytime") != null)
                    myExpiryTime = StringUtils.parseTime(theData.getNamedItem("expirytime").getNodeValue());
            }
        }
        catch (Exception e)
        {
            // Every parse failure, such as a missing attribute, a non-numeric integer or a bad
            // time, is reported as an invalid message.
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Error parsing Modifier XML metadata", e);
        }
    }

    /**
     * Construct from database result set.  Can be partial data.
     * @param theData Database record content.
     * @throws MCException On database error.
     */
    public Modifier(Object[] theData) throws MCException
    {
        // Three columns (taskrunId, modifierId, modificationTime) give a partial object. A
        // complete row must supply 19 entries, indices 0 to 18.
        amComplete = theData.length > IDENT_INDEX;
        myTaskRunId = (String)theData[0];
        myModifierId = (String)theData[1];
        myModificationTime = (Date)theData[2];
        if (amComplete)
        {
            myCreationTime = (Date)theData[3];
            // Nullable columns arrive as SqlNull markers, which are mapped back to null here and
            // on the other nullable fields.
            myWhatIfId = (theData[4] instanceof DatabaseConnection.SqlNull ? null : (String) theData[4]);
            myName = (String)theData[5];
            myDescription = (String)theData[6];
            myUserId = (String)theData[7];
            amEnabled = (Integer)theData[8];
            amVisible = (Integer)theData[9];
            mySynchLevel = (Integer)theData[10];
            myEnabledStartTime = (theData[11] instanceof DatabaseConnection.SqlNull ? null : (Date) theData[11]);
            myEnabledEndTime = (theData[12] instanceof DatabaseConnection.SqlNull ? null : (Date) theData[12]);
            myValidTime = (theData[13] instanceof DatabaseConnection.SqlNull ? null : (Date) theData[13]);
            amEnabledInEnsembleRun = (Integer)theData[14];
            myModType = (String)theData[15];
            myPriority = (Integer) theData[16];
            // Index 17 holds the expiry time.
            myExpiryTime = (theData[EXPIRY_TIME_INDEX] instanceof DatabaseConnection.SqlNull ? null : (Date) theData[EXPIRY_TIME_INDEX]);
            // Index 18 holds the system activity type, which has no column in INSERT_SQL.
            mySysActivityType = (String)theData[18];
        }
    }

    /**
     * Adds data to the given xml node.  This adds only the A-Synch identification
     * data to the XML node, all other fields are ignored.
     * @param theRoot The XML node to add data to.
     * @throws MCException On error adding the data.
     */
    @Override
    protected void addListData(Node theRoot) throws MCException
    {
        try
        {
            // List data carries only the key and modification time, matching what a partial object
            // holds.
            Element aModifierElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            aModifierElement.setAttribute("taskrunid", myTaskRunId);
            aModifierElement.setAttribute("modifierid", myModifierId);
            aModifierElement.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));

            theRoot.appendChild(aModifierElement);
        }
        catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain Modifier metadata", e);
        }
    }

    /**
     * Adds the complete metadata of this object to the given xml node.
     * @param rootNode The XML node to add data to.
     * @throws MCException On error adding the data.
     */
    @Override
    protected void addMetaData(Node rootNode) throws MCException
    {
        try
        {
            Element element = rootNode.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            element.setAttribute("taskrunid", myTaskRunId);
            element.setAttribute("modifierid", myModifierId);
            element.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            // Requires a complete object. On a partial one the Integer fields are null, and the
            // failure is reported as MCUnavailableException.
            element.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            element.setAttribute("name", myName);
            element.setAttribute("description", myDescription);
            element.setAttribute("userid", myUserId);
            element.setAttribute("enabled", String.valueOf(amEnabled.intValue()));
            element.setAttribute("visible", String.valueOf(amVisible.intValue()));
            element.setAttribute("synchlevel", String.valueOf(mySynchLevel.intValue()));
            element.setAttribute("sysacttype", mySysActivityType);
            element.setAttribute("enabledinensemblerun", String.valueOf(amEnabledInEnsembleRun.intValue()));
            element.setAttribute("modtype", myModType);
            element.setAttribute("priority", String.valueOf(myPriority.intValue()));

            //if these times are null, this field just won't be written;  external systems
            //getting all fields won't find them and will assume the values are null, which is correct
            if (myEnabledStartTime != null)
                element.setAttribute("enabledperiodstarttime", StringUtils.formatTime(myEnabledStartTime));
            if (myEnabledEndTime != null)
                element.setAttribute("enabledperiodendtime", StringUtils.formatTime(myEnabledEndTime));
            if (myValidTime != null)
                element.setAttribute("validtime", StringUtils.formatTime(myValidTime));
            if (myExpiryTime != null)
                element.setAttribute("expirytime", StringUtils.formatTime(myExpiryTime));
            // whatifid is omitted when null. The XML constructor reads an absent whatifid back as
            // null.
            if (myWhatIfId != null)
                element.setAttribute("whatifid", myWhatIfId);
            rootNode.appendChild(element);
        }
        catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain Modifier metadata", e);
        }
    }

    /**
     * @return The database parameters for this object.
     */
    @Override
    public Object[] getDBParams()
    {
        //ADAPTATION START
        return new Object[] {
            //modificationTime
            myModificationTime,
            //creationTime
            myCreationTime,
            //whatIfId
            ( myWhatIfId==null ) ? DatabaseConnection.NULL_STRING : myWhatIfId,
            //name
            myName,
            //description
            myDescription,
            //userId
            myUserId,
            //enabled
            amEnabled,
            //visible
            amVisible,
            //synchLevel
            mySynchLevel,
            //enabledPeriodStartTime
            ( myEnabledStartTime==null ) ? DatabaseConnection.NULL_DATE : myEnabledStartTime,
            //enabledPeriodEndTime
            ( myEnabledEndTime==null ) ? DatabaseConnection.NULL_DATE : myEnabledEndTime,
            //validTime
            ( myValidTime==null ) ? DatabaseConnection.NULL_DATE : myValidTime,
            //enabledInEnsembleRun
            amEnabledInEnsembleRun,
            //modType
            myModType,
            //priority
            myPriority,
            //expiryTime
            ( myExpiryTime==null ) ? DatabaseConnection.NULL_DATE : myExpiryTime,
            //localAvailableTime
            new Date(),
            //First part of the primary key
            myTaskRunId,
            //Second part of the primary key
            myModifierId
        };
        //ADAPTATION STOP
    }

    /**
     * @return The last time the data was modified
     * @throws MCException On error obtaining the mod time.
     */
    @Override
    public Date getLastModification() throws MCException
    {
        // Compared against the stored modificationTime when list data is synchronised.
        return myModificationTime;
    }

    /**
     * @param theLobIndex Identifies which LOB data based on index into number of LOBs
     * @return The requested LOB
     * @throws MCException On error fetching the lob.
     */
    @Override
    protected Object getLobData(int theLobIndex) throws MCException
    {
        // No LobData
        return null;
    }

    /**
     * @return size of the LOBS associated with this object
     */
    @Override
    public int getLobSize()
    {
        // No LobData
        return 0;
    }

    /**
     * @return number of LOBS associated with this object
     */
    //ADAPTATION START
    @Override
    protected int getNumLobs()
    {
        // NUM_BLOBS is 0, consistent with getLobData returning null and getLobSize returning 0.
        return NUM_BLOBS;
    }
    //ADAPTATION STOP

    /**
     * @return The primary key for this object.
     * @throws MCException If there is an error obtaining the primary key.
     */
    @Override
    public Object[] getPrimaryKey() throws MCException
    {
        //ADAPTATION START
        return new Object[] { myTaskRunId , myModifierId };
        //ADAPTATION STOP
    }

    /**
     * @return The system activity type and system activity id.
     * @throws MCException On error getting the system activity information
     */
    @Override
    public Object[] getSystemActivityInformation() throws MCException
    {
        // Add this object to the SystemActivities table.
        return new Object[] { myTaskRunId, mySysActivityType, new Date() };
    }

    /**
     * @return The giving task run id.
     */
    @Override
    public String getTaskRunId()
    {
        // Also used as the taskRunId of the SystemActivities row written on first insert.
        return myTaskRunId;
    }

    /**
     * @return The name of the associated table for this object.
     */
    @Override
    public String getDBTableName()
    {
        return DATABASE_TABLE;
    }

    /**
     * Insert the current object into the given database.
     * @param theConn   The connection representing a database connection the insertion will take place in.
     * @throws MCException On error inserting the data into the database.
     */
    @Override
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
    {
        // Partial objects lack the non-key columns, so they are never written.
        if( amComplete == false )
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to write Modifier to database from an incomplete Modifier object");

        // All checks and writes below share one transaction. endTransaction in finally runs on
        // every path, while commit is reached only without an exception.
        theConn.beginTransaction();
        try
        {
            //ADAPTATION START
            // 1. Check if record already exists
            Object[] anExisting = theConn.executeQueryOneRow( EXISTS_SQL, new Object[] { myTaskRunId, myModifierId });
            //ADAPTATION STOP
            if( anExisting == null )
            {
                // Add this task run id to the system activities table.
                // Check this myTaskRunId does not already exist in system activities
                anExisting = theConn.executeQueryOneRow( "SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?", new Object[] { myTaskRunId });
                // Several modifiers can share one task run. The SystemActivities row is added only
                // for the first of them, so the same taskRunId is never inserted twice.
                if( anExisting == null )
                {
                    // Written before the Modifiers row, inside the same transaction.
                    theConn.executeStatement("INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)",
                                                              new Object[] { myTaskRunId, mySysActivityType, new Date() });
                }
                // 2. Insert the record
                theConn.executeStatement( INSERT_SQL, getDBParams() );
            }
            else if( myModificationTime.after( (Date)anExisting[0] )
                     || isOverwriteNewer ) // 3.  Otherwise Update
            {
                // When isOverwriteNewer is set, the existing row is always overwritten. Otherwise
                // it is left unchanged unless the condition above holds.
                theConn.executeStatement( UPDATE_SQL, getDBParams() );
            }
            // Also reached when nothing was written, so every successful call ends with a commit.
            theConn.commit();
        }
        finally
        {
            theConn.endTransaction();
        }
    }

    /**
     * @return Is the object complete or we only have partial data for it.
     */
    @Override
    public boolean isComplete()
    {
        return amComplete;
    }

    /**
     * Set the expiry time for this object.
     * @param theExpiryTime The new expiry time for this object.
     * @throws MCException On error applying the agreed expiry time.
     */
    @Override
    public void setExpiryTime(Date theExpiryTime) throws MCException
    {
        // Takes effect on the next insert or update through getDBParams(). null is written as
        // NULL_DATE.
        myExpiryTime = theExpiryTime;
    }

    /**
     * Adds the LOB data assuming the object database key has already been set
     * ie. primary key set.
     * @param theData the lobObject we want to save the LOB data to
     */
    //ADAPTATION START
    @Override
    public void setLobData(Object theData)
    //ADAPTATION STOP
    {
        // No LobData.
    }

    /**
     * Set the task run id for this object.
     * @param theTaskRunId The task run id to assign to the object.
     */
    @Override
    public void setTaskRunId(String theTaskRunId)
    {
        // Changes the first part of the primary key, so the next insert() checks and writes a
        // different row and SystemActivities entry.
        myTaskRunId = theTaskRunId;
    }

}
