package nl.ixvodex.fews.master.data.configdata;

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
 * Synchronisable configuration revision together with its data set BLOB.
 */
public class ConfigRevisionSet extends SynchData
{
    private static final long serialVersionUID = 7153976711192959433L;
    public final static String XML_ELEMENT_NAME = "configrevisionset";
    private final static int PK_INDEX = 0;
    /**
     * This is the index of creationUserId, the first column after the revision id and creation
     * time. An array longer than this is treated as a complete record.
     */
    private final static int IDENT_INDEX = 2;

    /**
     * Record type for configuration data
     */
    public static final String RECORD_TYPE = "ConfigRevisionSets";

    /**
     * Database table name
     */
    public static final String DATABASE_TABLE = "ConfigRevisionSets";


    /**
     * Number of BLOB objects held by this class
     */
    private static final int NUM_LOBS = 1;

    // Member data
    private boolean amComplete;
    /**
     * Only revisionId and creationTime are always filled. The other fields stay null on incomplete
     * instances.
     */
    private String revisionId;
    private Date creationTime;
    private String creationUserId;
    private String commentText;
    private Integer numberOfChanges;
    private byte[] dataSet;

    /**
     * Primary Key query String:
     * Retrieves the creation time of the revision set with the given revision id.
     */
    static final String EXISTS_SQL =
    "SELECT creationTime FROM ConfigRevisionSets WHERE revisionId = ?";

    /**
     * SQL Data insertion String
     * This is the String used to insert the data into the database. There are (7) columns.
     */
    static final String INSERT_SQL =
    "INSERT INTO ConfigRevisionSets (creationUserId, commentText, " +
    "numberOfChanges, dataSet, creationTime, localAvailableTime, revisionId) " +
    "VALUES(?,?,?,?,?,?,?)";

    static final String UPDATE_SQL =
    "UPDATE ConfigRevisionSets SET creationUserId=?, commentText=?, " +
    "numberOfChanges=?, dataSet=?, creationTime=?, localAvailableTime=? " +
    "WHERE revisionId = ?";

    /**
     * The positional layout must match the columns of ConfigRevisionSetManipulater's full query: 0
     * revisionId, 1 creationTime, 2 creationUserId, 3 commentText, 4 numberOfChanges, 5 dataSet. A
     * two-column list row gives an incomplete instance, and any longer array must hold all six
     * entries.
     */
    public ConfigRevisionSet(Object[] data)
    {
        // Assumption: The first 2 elements of the data array are the Revision
        // Id and the Creation Time.

        amComplete = data.length > IDENT_INDEX;
        revisionId = (String) data[0];
        creationTime = (Date) data[1];

        if(amComplete)
        {
            creationUserId = (String) data[IDENT_INDEX];
            // A database NULL comment stays null here, unlike in ConfigRevision, which maps it to
            // an empty string. addMetaData then omits the attribute.
            if (data[3] instanceof DatabaseConnection.SqlNull)
            {
                commentText = null;
            }
            else
            {
                commentText = (String) data[3];
            }// end else
            numberOfChanges = (Integer) data[4];
            // A NULL data set leaves dataSet null. getLobSize reports that as 0, and getDBParams
            // writes it back as NULL_BLOB.
            if (data[5] instanceof DatabaseConnection.SqlNull)
            {
                dataSet = null;
            }
            else
            {
                dataSet = (byte[]) data[5];
            }// end else
        }// end if
    }// end Constructor ConfigrevisionSet(Object[])

    /**
     * Create a Config DataSet from an XML and determine it's completeness.
     * @param metadata The XML node.
     * @param isComplete Flag to indicate whether it IS complete.
     * @throws MCException if the node is not a config revision set or cannot be parsed
     */
    public ConfigRevisionSet(Node metadata, boolean isComplete) throws MCException
    {
        // The data set BLOB is not read from the metadata. It stays null unless setLobData
        // supplies it, and a null data set is stored as NULL_BLOB.
        if(!metadata.getNodeName().equals(XML_ELEMENT_NAME))
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage","Attempting to create ConfigRevisionSet with wrong XML node. Got "+metadata.getNodeName());
        }

        amComplete = isComplete;

        NamedNodeMap data = metadata.getAttributes();
        try
        {
            revisionId = data.getNamedItem("revisionid").getNodeValue();
            creationTime = StringUtils.parseTime(data.getNamedItem("creationtime").getNodeValue());
            if(amComplete)
            {
                creationUserId = data.getNamedItem("creationuserid").getNodeValue();
                // commenttext is the only optional attribute of a complete element. An absent
                // attribute gives a null comment, mirroring addMetaData, which omits it when null.
                if (data.getNamedItem("commenttext") == null)
                {
                    commentText = null;
                }
                else
                {
                    commentText = data.getNamedItem("commenttext").getNodeValue();
                }// end else
                numberOfChanges = Integer.valueOf(data.getNamedItem("numberofchanges").getNodeValue());
            }// end if

        }
        catch(Exception e)
        {
            // A missing required attribute or a non-numeric numberofchanges ends up here as
            // MCInvalidRequestException.
            throw new MCInvalidRequestException("ErrorInvalidMessage","Error parsing ConfigRevisionSet XML metadata",e);
        }
    }// end Constructor: ConfigRevisionSet


    /**
     * Returns the database table name.
     * @return the table name
     */
    public String getDBTableName()
    {
        return RECORD_TYPE;
    }// end getDBTableName()


    /**
     * Returns the primary key array for this Synch Data object
     * @return The primary key array
     * @throws MCException if the primary key cannot be established
     */
    public Object[] getPrimaryKey() throws MCException
    {
        return new String[] {revisionId};
    }// end getPrimaryKey()

    /**
     * Returns the last modification time of this object, as given in the Metadata.
     * This is the data used for choosing what data from the local database to transfer
     * to the remote one, so do NOT include the time of insertion into the local database
     * @return The last modification time of the object
     */
    public Date getLastModification() throws MCException
    {
        return creationTime;
    }// end getLastModification

    /**
     * Revision sets do not expire, and the expiry time is ignored.
     */
    public void setExpiryTime(Date theExpiryTime) throws MCException
    {
        return;
    }// end setExpiryTime


    /**
     * Gets the system activity information for this object, for passing to the system activity table
     * @return The system activity information array:<br> <dl>
     * <dt>null<dd> if this object has no activity information to write</dl>
     * @throws MCException if an error occurs getting the system activity information
     */
    public Object[] getSystemActivityInformation() throws MCException
    {
        return null;
    }// end getSytemActivityInformation()

    /**
     * Inserts this object into the database, or updates the existing record if this one is newer
     * or overwriting is requested.
     * @param theConn The database connection
     * @throws MCException if this object is incomplete or the database access fails
     */
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
    {
        // An incomplete object has no user or change count to write, so it is refused before any
        // database access.
        if(!amComplete)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage","Attempting to write ConfigRevisionSet to database from an incomplete ConfigRevisionSet object");
        }// end if

        // The existence check and the write share one transaction, committed only when both
        // succeed. endTransaction runs on every path.
        theConn.beginTransaction();
        try
        {
            Object[] existingRecord = theConn.executeQueryOneRow(EXISTS_SQL, new Object[]{revisionId});
            if(existingRecord == null)
            {
                // It doesn't exist on the database, write it
                theConn.executeStatement(INSERT_SQL,getDBParams());
            }
            else if(creationTime.after((Date)existingRecord[0]) || isOverwriteNewer)
            {
                // Reached when the incoming creation time is strictly later than the stored one,
                // or when overwriting is requested. Equal or older times leave the stored row as
                // it is, though the transaction still commits.
                theConn.executeStatement(UPDATE_SQL,getDBParams());
            }// end elseif
            theConn.commit();
        }
        finally
        {
            theConn.endTransaction();
        }
    }// end insert(DatabaseConnection)


    /**
     * Revision sets have no task run: the id passed in is ignored, and getTaskRunId always returns
     * null.
     */
    public void setTaskRunId(String theTaskRunId)
    { return; }// end setTaskRunId

    public String getTaskRunId()
    {
        return null;
    }// end getTaskRunId

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#addMetaData
     */
    protected void addMetaData(Node theRoot) throws MCException
    {
        try
        {
            Element configRevisionSetElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            configRevisionSetElement.setAttribute("revisionid",revisionId);
            configRevisionSetElement.setAttribute("creationtime",StringUtils.formatTime(creationTime));
            configRevisionSetElement.setAttribute("creationuserid",creationUserId);
            if (commentText != null)
            {
                configRevisionSetElement.setAttribute("commenttext",commentText);
            }// end if
            // numberOfChanges is null on an incomplete instance, so this throws and surfaces as
            // MCUnavailableException.
            configRevisionSetElement.setAttribute("numberofchanges", String.valueOf(numberOfChanges.intValue()));

            theRoot.appendChild(configRevisionSetElement);
        }
        catch(Exception e)
        {
            throw new MCUnavailableException("Unable to obtain ConfigRevisionSet metadata",e);
        }// end catch
    }// end addMetaData(Node)

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#addListData
     */
    protected void addListData(Node theRoot) throws MCException
    {
        try
        {
            Element configRevisionSetElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            configRevisionSetElement.setAttribute("revisionid",revisionId);
            configRevisionSetElement.setAttribute("creationtime",StringUtils.formatTime(creationTime));

            theRoot.appendChild(configRevisionSetElement);
        }
        catch(Exception e)
        {
            throw new MCUnavailableException("Unable to obtain ConfigRevisionSet metadata",e);
        }// end catch
    }// end addListData(Node)

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getLobData
     */
    protected Object getLobData(int theLobIndex) throws MCException
    {
        // There is a single BLOB, so the index is not consulted. A complete instance may still
        // return null when it holds no data set.
        if(amComplete)
        {
            return dataSet;
        }// end if
        throw new MCInvalidRequestException("ErrorInvalidMessage","Request for BLOB data from incomplete ConfigRevisionSet object");
    }// end getLobData


    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getNumLobs
     */
    protected int getNumLobs()
    {
        return NUM_LOBS;
    }// end getNumLobs

    /**
     * Returns if this object is "complete" or just a reference.
     *
     * @return true for complete, false if only a reference entry.
     */
    public boolean isComplete()
    {
        return amComplete;
    }// end isComplete
    public int getLobSize()
    {
        // A missing data set counts as size 0.
        return dataSet == null ? 0 : dataSet.length;
    }// end getLobSize

    /**
     * Returns the array of parameters to be inserted into the database, with SQL null markers
     * for a missing comment or data set.
     * @return The parameter array, in the column order of the insert and update statements
     */
    protected Object[] getDBParams()
    {
        // The order matches INSERT_SQL and UPDATE_SQL, with revisionId last for the WHERE clause
        // of the update. A null comment or data set is passed as DatabaseConnection's null markers
        // rather than Java null. localAvailableTime takes the current time on every call.
        return new Object[] {creationUserId, (commentText == null ? (Object)DatabaseConnection.NULL_STRING : (Object)commentText), numberOfChanges,
                (dataSet == null ? (Object) DatabaseConnection.NULL_BLOB : (Object)dataSet), creationTime, new Date(), revisionId};
    }// end getDBParams()

    // LOB data
    public void setLobData(Object theData)
    {
        // null clears the data set. Anything other than byte[] is rejected with an unchecked
        // IllegalArgumentException rather than an MCException.
        if (theData == null)
            dataSet = null;
        else if(theData instanceof byte[])
        {
            dataSet = (byte[]) theData;
        }// end else
        else
            throw new IllegalArgumentException("Wrong type passed to setLobData method");
    }// end setLobData

}// end ConfigRevisionSet
