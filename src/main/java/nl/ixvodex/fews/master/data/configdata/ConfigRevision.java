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
 * Synchronisable record of a single configuration revision.
 */
public class ConfigRevision extends SynchData
{
    private static final long serialVersionUID = 2058998506347727419L;
    /**
     * An incomplete instance carries only the revision id and creation time, which is all
     * addListData writes. The user, comment and change count stay null.
     */
    private boolean amComplete = false;
    public final static String XML_ELEMENT_NAME = "configrevision";
    private final String myRevisionId;
    private final Integer myNumberOfChanges;
    private final String myCreationUserId;
    private final String myCommentText;
    private final Date   myCreationTime;

    /**
     * Record type for configuration data
     */
    public static final String RECORD_TYPE = "ConfigRevisions";

    /**
     * Database table name
     */
    public static final String DATABASE_TABLE = "ConfigRevisions";

    /**
     * Number of BLOB objects held by this class
     */
    private static final int NUM_LOBS = 0;

    /**
     * Primary Key query String:
     * Retrieves the creation time of the revision with the given revision id.
     */
    static final String EXISTS_SQL =
    "SELECT creationTime FROM ConfigRevisions WHERE revisionId = ?";

    /**
     * SQL Data insertion String
     * This is the String used to insert the data into the database. There are (6) columns.
     */
    static final String INSERT_SQL =
    "INSERT INTO ConfigRevisions (creationUserId, commentText, " +
    "numberOfChanges, creationTime, localAvailableTime, revisionId) " +
    "VALUES(?,?,?,?,?,?)";

    static final String UPDATE_SQL =
        "UPDATE ConfigRevisions " +
        " SET creationUserId=?, commentText=?, numberOfChanges=?, " +
        "creationTime=?, localAvailableTime=? WHERE revisionId = ?";

    /**
     * Builds an instance from an XML element named XML_ELEMENT_NAME. revisionid and creationtime
     * are always required. creationuserid, commenttext and numberofchanges are read only when
     * isComplete is true, and all three are required then.
     */
    ConfigRevision(Node theNode, boolean isComplete) throws MCException
    {
        if(!theNode.getNodeName().equals(XML_ELEMENT_NAME))
            throw new MCInvalidRequestException("ErrorInvalidMessage",
            "ConfigRevision cannot initialise metadata. Invalid Metadata tag passed: "+theNode.getNodeName());
        amComplete = isComplete;

        NamedNodeMap theAttribs = theNode.getAttributes();
        // Any failure while reading is rethrown as MCInvalidRequestException. Examples are a
        // missing attribute, where getNamedItem returns null, or a non-numeric numberofchanges.
        try
        {
            myRevisionId = theAttribs.getNamedItem("revisionid").getNodeValue();
            myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
            if(isComplete)
            {
                myCreationUserId = theAttribs.getNamedItem("creationuserid").getNodeValue();
                myCommentText = theAttribs.getNamedItem("commenttext").getNodeValue();
                myNumberOfChanges = Integer.valueOf(theAttribs.getNamedItem("numberofchanges").getNodeValue());
            }
            else
            {
                myCreationUserId = null;
                myCommentText = null;
                myNumberOfChanges = null;
            }// end else
        }
        catch(Exception e)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Unable to read metadata info",e);
        }// end catch
    }// end Constructor: ConfigRevision(Node,boolean)

    /**
     * Constructs an instance from a database query result.
     *
     * @param theData the data object array containing information.
     */
    ConfigRevision(Object[] theData)
    {
        // The array layout is positional: 0 revisionId, 1 creationTime, then 2 creationUserId, 3
        // commentText, 4 numberOfChanges. Any array longer than 2 is taken as complete and must
        // then hold at least 5 entries, or indexing throws ArrayIndexOutOfBoundsException.
        amComplete = theData.length>2;
        myRevisionId = (String) theData[0];
        myCreationTime = (Date) theData[1];
        if(amComplete)
        {
            myCreationUserId = (String) theData[2];
            // A database NULL comment becomes an empty string here. A revision read back from the
            // database and written out again therefore stores "" rather than NULL.
            if (theData[3] instanceof DatabaseConnection.SqlNull)
            {
                myCommentText = "";
            }
            else
            {
                myCommentText = (String) theData[3];
            }// end else

            myNumberOfChanges = (Integer) theData[4];
        }
        else
        {
            myCreationUserId = null;
            myCommentText = null;
            myNumberOfChanges = null;
        }// end else
    }// end Constructor: ConfigRevision(Object[])

    /**
     * Returns if this object is "complete" or just a reference.
     *
     * @return true for complete, false if only a reference entry.
     */
    public boolean isComplete()
    {
        return amComplete;
    }// end isComplete()

    /**
     * Dummy override
     */
    public void setTaskRunId(String theTaskRunId)
    { return; }// end setTaskRunId

    /**
     * Revisions have no task run: null is always returned, and setTaskRunId ignores its argument.
     */
    public String getTaskRunId()
    {
        return null;
    }// end getTaskRunId

    /**
     * Returns the database table name.
     * @return the table name
     */
    public String getDBTableName()
    {
        // RECORD_TYPE and DATABASE_TABLE hold the same string, so either names the same table.
        return RECORD_TYPE;
    }// end getDBTableName()


    /**
     * Returns the primary key array for this Synch Data object
     * @return The primary key array
     * @throws MCException if the primary key cannot be established
     */
    public Object[] getPrimaryKey() throws MCException
    {
        // The revision id alone is the primary key, so the array always has exactly one element.
        return new String[] {myRevisionId};
    }// end getPrimaryKey()

    /**
     * Returns the last modification time of this object, as given in the Metadata.
     * This is the data used for choosing what data from the local database to transfer
     * to the remote one, so do NOT include the time of insertion into the local database
     * @return The last modification time of the object
     */
    public Date getLastModification() throws MCException
    {
        return myCreationTime;
    }// end getLastModification

    /**
     * Revisions do not expire, and the expiry time is ignored.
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
     * Inserts this object into a database
     * @param theConn The database connection
     * @throws MCException if an error occurs inserting the data into the database, or if this
     * object is not allowed to be inserted into a database
     */
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
    {
        // Only complete objects are written, since an incomplete one has null user, comment and
        // change count to bind.
        if(!amComplete)
            throw new MCInvalidRequestException("ErrorInvalidMessage",
            "Attempting to insert an incomplete ConfigRevision");

        // The existence check and the write share one transaction, committed only when both
        // succeed. endTransaction runs on every path, including exceptions.
        theConn.beginTransaction();
        try
        {
            Object[] anEntry;

            anEntry = theConn.executeQueryOneRow(
                EXISTS_SQL,
                new Object[]{myRevisionId});

            if (anEntry == null)
            {
                theConn.executeStatement(INSERT_SQL,getDBParams());
            }
            else if(isOverwriteNewer || (myCreationTime.after((Date)anEntry[0])))
            {
                // Reached when overwriting is requested or the incoming creation time is strictly
                // later than the stored one. With equal or older times the stored row is left as
                // it is, but the transaction is still committed.
                theConn.executeStatement(UPDATE_SQL,getDBParams());
            }
            theConn.commit();
        }
        finally
        {
            theConn.endTransaction();
        }
    }// end insert(DatabaseConnection)

    /**
     * Returns the array of parameters to be inserted into the database
     * @return The parameter array, in the column order of the insert and update statements,
     * with the revision id last
     */
    public Object[] getDBParams()
    {
        // The order matches both INSERT_SQL and UPDATE_SQL, which list the same five columns
        // followed by revisionId. One array therefore serves both statements, with revisionId
        // binding the WHERE clause of the update.
        Object[] theElements = new Object[6];
        theElements[0] = myCreationUserId;
        theElements[1] = myCommentText;
        theElements[2] = myNumberOfChanges;
        theElements[3] = myCreationTime;
        // localAvailableTime is stamped with the time of this call. It differs from creationTime,
        // which is what getLastModification reports.
        theElements[4] = new Date();
        theElements[5] = myRevisionId;
        return theElements;
    }// end getDBParams()

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#addMetaData
     */
    protected void addMetaData(Node theRoot) throws MCException
    {
        Element aModState = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
        try
        {
            aModState.setAttribute("revisionid",myRevisionId);
            aModState.setAttribute("creationtime",StringUtils.formatTime(myCreationTime));
            aModState.setAttribute("creationuserid",myCreationUserId);
            aModState.setAttribute("commenttext",myCommentText);
            // On an incomplete instance myNumberOfChanges is null, so this throws and the catch
            // reports MCUnavailableException.
            aModState.setAttribute("numberofchanges",myNumberOfChanges.toString());

            theRoot.appendChild(aModState);
        }
        catch(Exception e)
        {
            throw new MCUnavailableException("Unable to obtain ConfigRevision metadata",e);
        }// end catch
    }// end addMetaData(Node)

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#addListData
     */
    protected void addListData(Node theRoot) throws MCException
    {
        // List entries carry only the id and creation time, matching what the XML constructor
        // requires when isComplete is false.
        Element aModState = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
        try
        {
            aModState.setAttribute("revisionid",myRevisionId);
            aModState.setAttribute("creationtime",StringUtils.formatTime(myCreationTime));
            theRoot.appendChild(aModState);
        }
        catch(Exception e)
        {
            throw new MCUnavailableException("Unable to obtain ConfigRevision metadata",e);
        }// end catch
    }// end addListData(Node)

    public int getLobSize()
    {
        // This type holds no BLOBs, so the LOB methods report zero and ignore data.
        return 0;
    }// end getLobSize

    protected Object getLobData(int theBlobIndex) throws MCException
    {
        return null;
    }// end getLobData

    public void setLobData(Object theItem)
    {
        return;
    }// end setLobData

    protected int getNumLobs()
    {
        return 0;
    }// end getNumLobs

}// end Class ConfigRevision
