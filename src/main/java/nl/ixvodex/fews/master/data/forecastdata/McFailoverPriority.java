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
 * Data object for McFailoverPriority.
 */
public class McFailoverPriority extends SynchData
{

    /**
     * Fixed serialization id. Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -270202055407571981L;
    public static final String XML_ELEMENT_NAME = "mcfailoverpriority";
    //------------------------------------------------------------------------------------------
    //ADAPTATION START
    //  PK member(s) and their index in the Object array
    private static final int PK_INDEX = 0;
    //  A-Synch identification index in the Object array
    private static final int IDENT_INDEX = 2;
    //------------------------------------------------------------------------------------------


    // Name of record
    public static final String RECORD_TYPE = "McFailoverPriorities";
    // Table name in database for this object
    public static final String DATABASE_TABLE = "McFailoverPriorities";

    // Data members
    private boolean amComplete;


    /**
     * priority is the sole primary key. It is the WHERE parameter in EXISTS_SQL and UPDATE_SQL.
     */
    private Integer priority;
    private String mcId;
    private Date modificationTime;
    /**
     * Set only for complete objects. It stays null when built from a list row or partial XML.
     */
    private Integer amActive;


    // Queries
    static final String EXISTS_SQL       = "SELECT modificationTime FROM McFailoverPriorities WHERE priority = ?";
    /**
     * Placeholder order must match getDBParams(). priority comes last so that the same array also
     * fits UPDATE_SQL, where it is the WHERE parameter.
     */
    static final String INSERT_SQL       = "INSERT INTO McFailoverPriorities (modificationTime, mcId, active, localAvailableTime, priority)  VALUES(?,?,?,?,?) ";
    static final String UPDATE_SQL       = "UPDATE McFailoverPriorities SET modificationTime = ?, mcId = ?, active = ?, localAvailableTime = ?  WHERE priority = ?";

    /**
     * Construct from XML description.
     * @param theMetadata The XML metadata describing the McFailoverPriority object.
     * @param isComplete True if this is a complete definition of the object.
     * @throws MCException On error parsing XML.
     */
    public McFailoverPriority(Node theMetadata, boolean isComplete) throws MCException
    {
        // Rejects any node other than <mcfailoverpriority> before reading attributes.
        if (!theMetadata.getNodeName().equals(XML_ELEMENT_NAME))
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to create McFailoverPriority with wrong XML node. Got " + theMetadata.getNodeName());
        amComplete = isComplete;

        NamedNodeMap data = theMetadata.getAttributes();
        // getNamedItem returns null for an absent attribute. A missing required attribute
        // therefore fails here with an exception and is reported through the catch below.
        try
        {
            //  Parse values from the XML.
            priority = new Integer(data.getNamedItem("priority").getNodeValue());
            // priority and modificationtime are required even for partial objects, because list
            // data consists of exactly these two.
            modificationTime = StringUtils.parseTime(data.getNamedItem("modificationtime").getNodeValue());
            if (amComplete)
            {
                // active is required for a complete object; mcid is optional and stays null when
                // absent.
                amActive = new Integer(data.getNamedItem("active").getNodeValue());
                if (data.getNamedItem("mcid") != null)
                {
                    mcId = data.getNamedItem("mcid").getNodeValue();
                }
            }
        }
        catch (Exception e)
        {
            // Every parse failure, such as a missing attribute, a non-numeric priority or a bad
            // time, is reported as an invalid message.
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Error parsing McFailoverPriority XML metadata",
                                                e);
        }
    }

    /**
     * Construct from database result set.  Can be partial data.
     * @param data Database record content.
     * @throws MCException On database error.
     */
    public McFailoverPriority(Object[] data) throws MCException
    {
        // A list row has two columns (priority, modificationTime) and gives a partial object. A
        // full row has four and gives a complete one. The cut-off is IDENT_INDEX = 2.
        amComplete = data.length > IDENT_INDEX;

        //ADAPTATION START
        priority = (Integer) data[0];
        //ADAPTATION STOP
        modificationTime = (Date) data[1];
        if (amComplete)
        {
            // A NULL mcId column arrives as a SqlNull marker rather than null. Casting it to
            // String would throw.
            if( data[2] instanceof DatabaseConnection.SqlNull )
                mcId = null;
            else
                mcId = (String) data[2];
            // The full row must have at least four entries; index 3 is the active column.
            amActive = (Integer) data[3];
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
            Element mcPriorityElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            //ADAPTATION START
            mcPriorityElement.setAttribute("priority", String.valueOf(priority.intValue()));
            //ADAPTATION STOP

            mcPriorityElement.setAttribute("modificationtime", StringUtils.formatTime(modificationTime));
            theRoot.appendChild(mcPriorityElement);
        }
        catch (Exception e)
        {
            throw new MCUnavailableException( "Unable to obtain McFailoverPriority metadata",
                                              e);
        }
    }

    /**
     * Adds the complete metadata of this object to the given xml node.
     * @param theRoot The XML node to add data to.
     * @throws MCException On error adding the data.
     */
    @Override
    protected void addMetaData(Node theRoot) throws MCException
    {
        try
        {
            Element mcPriorityElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            //ADAPTATION START
            mcPriorityElement.setAttribute("priority", String.valueOf(priority.intValue()));
            //ADAPTATION STOP

            mcPriorityElement.setAttribute("modificationtime", StringUtils.formatTime(modificationTime));
            // A null mcId is left out rather than written empty. The XML constructor reads an
            // absent mcid back as null.
            if (mcId != null)
            {
                mcPriorityElement.setAttribute("mcid", mcId);
            }
            // Requires a complete object. On a partial one amActive is null, and the failure is
            // reported as MCUnavailableException.
            mcPriorityElement.setAttribute("active", String.valueOf(amActive.intValue()));
            theRoot.appendChild(mcPriorityElement);
        }
        catch (Exception e)
        {
            throw new MCUnavailableException( "Unable to obtain McFailoverPriority metadata",
                                              e);
        }
    }

    /**
     * @return The database parameters for this object.
     */
    @Override
    protected Object[] getDBParams()
    {
        // Order must match the placeholders in both INSERT_SQL and UPDATE_SQL. A null mcId is sent
        // as the NULL_STRING marker. localAvailableTime is always the time of this call, not a
        // value carried with the object.
        return new Object[] {
            modificationTime ,
            (mcId == null) ? DatabaseConnection.NULL_STRING : mcId ,
            amActive ,
            //localAvailableTime
            new Date(),
            //primary key
            priority,
        };
    }

    /**
     * @return The last time the data was modified
     * @throws MCException On error obtaining the mod time.
     */
    @Override
    public Date getLastModification() throws MCException
    {
        return modificationTime;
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
    @Override
    protected int getNumLobs()
    {
        // No LobData
        return 0;
    }

    /**
     * @return The primary key for this object.
     * @throws MCException If there is an error obtaining the primary key.
     */
    //ADAPTATION START
    @Override
    public Object[] getPrimaryKey() throws MCException
    {
        // Single-element key, matching the one placeholder in EXISTS_SQL.
        return new Object[] { priority };
    }
    //ADAPTATION STOP


    /**
     * @return The system activity type and system activity id.
     * @throws MCException On error getting the system activity information
     */
    @Override
    public Object[] getSystemActivityInformation() throws MCException
    {
        // Do not add this object to the system activities table.
        return null;
    }

    /**
     * @return The giving task run id.
     */
    @Override
    public String getTaskRunId()
    {
        // Not tied to a task run, in line with getSystemActivityInformation returning null.
        return null;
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
        // Partial objects lack active and mcId, so they are never written to the database.
        if( !amComplete )
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to write McFailoverPriority to database from an incomplete McFailoverPriority object");

        // The existence check and the write run in one transaction. endTransaction in finally runs
        // on every path, while commit is reached only when no exception occurred.
        theConn.beginTransaction();
        try
        {
            // 1. Check if record already exists
            Object[] existingRecord = theConn.executeQueryOneRow( EXISTS_SQL, new Object[]{ priority });

            // No row with this priority yet, so insert.
            if( existingRecord == null )
            {
                // 2. Insert the record
                theConn.executeStatement( INSERT_SQL, getDBParams() );
            }
            else if( modificationTime.after( (Date)existingRecord[0] )
                || isOverwriteNewer ) // 3.  Otherwise Update
            {
                // An existing row is overwritten only when the incoming modificationTime is
                // strictly later, or when isOverwriteNewer is set. With equal times, for example
                // both 10:00, nothing is written unless forced.
                theConn.executeStatement( UPDATE_SQL, getDBParams() );
            }
            // Also reached when the row was left untouched, so the transaction always ends with a
            // commit on success.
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
        // Null Operation.
    }

    /**
     * Adds the LOB data assuming the object database key has already been set
     * ie. primary key set.
     * @param theData the lobObject we want to save the LOB data to
     */
    @Override
    public void setLobData(Object theData)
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
        // Null Operation.
    }

}
