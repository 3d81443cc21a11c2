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
 * Representation of the <code>importstatus</code> metadata entry
 */
public final class ImportStatus extends SynchData
{
    private static final long serialVersionUID = 1150678175819676001L;

    /**
     * Create an ImportStatus object from an XML DOM object
     * @param theMetadata    XML DOM object containing <code>importstatus</code> metadata
     * @param isComplete true if the metadata is complete
     * @throws MCException if metadata is invalid or cannot be parsed
     */
    ImportStatus(Node theMetadata, boolean isComplete) throws MCException
    {
        // The node name must be "importstatus"; any other element is rejected before a field is
        // set.
        if (! theMetadata.getNodeName().equals(ImportStatus.XML_ELEMENT_NAME))
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to create ImportStatus with wrong XML node. Got " + theMetadata.getNodeName());
        amComplete = isComplete;

        // Get all the components of the task and construct the object
        NamedNodeMap theData = theMetadata.getAttributes();

        // A missing required attribute fails with a NullPointerException from
        // getNamedItem(...).getNodeValue(). A bad number or time fails in parsing. Both become
        // MCInvalidRequestException.
        try
        {
            // These three attributes are the ones addListData writes, so a listing element is
            // enough to build an incomplete object.
            myMcId = theData.getNamedItem("importstatusmcid").getNodeValue();
            myDataFeedId = theData.getNamedItem("datafeedid").getNodeValue();
            myModificationTime = StringUtils.parseTime(theData.getNamedItem("modificationtime").getNodeValue());
            // These attributes come only in full metadata from addMetaData. The log is never an
            // XML attribute; it arrives through setLobData.
            if (amComplete)
            {
                myDirectory = theData.getNamedItem("directory").getNodeValue();
                myLastImportTime = StringUtils.parseTime(theData.getNamedItem("lastimporttime").getNodeValue());
                myLastFileImported = theData.getNamedItem("lastfileimported").getNodeValue();
                // A non-numeric count throws NumberFormatException, which the catch below turns
                // into MCInvalidRequestException.
                myFilesReadCount = new Integer(theData.getNamedItem("filesreadcount").getNodeValue());
                myFilesFailedCount = new Integer(theData.getNamedItem("filesfailedcount").getNodeValue());
                myCreationTime = StringUtils.parseTime(theData.getNamedItem("creationtime").getNodeValue());
                // expirytime is optional. When it is absent the record has no expiry, and
                // addMetaData leaves the attribute out again when writing.
                if (theData.getNamedItem("expirytime") == null)
                {
                    myExpiryTime = null;
                }
                else
                {
                    myExpiryTime = StringUtils.parseTime(theData.getNamedItem("expirytime").getNodeValue());
                }
            }
        }
        catch(Exception e)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Error parsing Task XML metadata", e);
        }
    }
    
    /**
     * Creates an ImportStatus record from a list of objects obtained from the Database
     * @param theData   list of objects obtained from the Database
     * @throws MCException if the objects are of the wrong type or inconsistent
     */
    ImportStatus(Object[] theData) throws MCException
    {
        // Rows with exactly 3 columns come from the listing query (mcId, dataFeedId,
        // modificationTime). Any longer row is treated as the 11-column full query and must have
        // all 11 elements in that order.
        amComplete = theData.length > 3;
        
        myMcId = (String) theData[0];
        myDataFeedId = (String) theData[1];
        myModificationTime = (Date) theData[2];
        
        if (amComplete)
        {
            myDirectory = (String) theData[3];
            myLastImportTime = (Date) theData[4];
            myLastFileImported = (String) theData[5];
            myFilesReadCount = (Integer) theData[6];
            myFilesFailedCount = (Integer) theData[7];
            // Null columns arrive as a SqlNull marker rather than Java null, so the marker must be
            // checked before the cast.
            if (theData[8] instanceof DatabaseConnection.SqlNull)
                myLog = null;
            else
                myLog = (char[]) theData[8];
            myCreationTime = (Date) theData[9];
            if (theData[10] instanceof DatabaseConnection.SqlNull)
                myExpiryTime = null;
            else
                myExpiryTime = (Date) theData[10];
        }
    }

    /**
     * Insert or update this object in the database (as necessary)
     * @param theConn   database connection to use
     * @param isOverwriteNewer if true, overwrite the records even if they metadata is newer
     * @throws MCException on error
     */
    @Override
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
    {
        // An incomplete object lacks the directory, counts and times that the INSERT and UPDATE
        // statements need.
        if (! amComplete) 
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to insert incomplete ImportStatus entry into the database");
        
        // The existence check and the write share one transaction. endTransaction runs in the
        // finally block whether or not commit was reached.
        theConn.beginTransaction();
        try
        {
            // The returned row holds only the stored modificationTime, keyed on both parts of the
            // primary key.
            Object[] aExisting = theConn.executeQueryOneRow(EXISTS_SQL, new Object[] { myMcId, myDataFeedId });
            
            if (aExisting == null)
            {
                theConn.executeStatement(INSERT_SQL, getDBParams());
            }
            else
            {
                // The update needs a strictly newer modification time unless it is forced. If both
                // times are 10:00, the stored row is left unchanged.
                if (isOverwriteNewer || myModificationTime.after((Date) aExisting[0]))
                {
                    theConn.executeStatement(UPDATE_SQL, getDBParams());
                }
            }
            theConn.commit();
        }
        finally
        {
            theConn.endTransaction();
        }
    }

    /**
     * Return parameters which can be passed to database query templates 
     * @return parameters for database query templates
     */
    @Override
    public Object[] getDBParams()
    {
        // The order must match the placeholders of both INSERT_SQL and UPDATE_SQL. The last two
        // values, mcId and dataFeedId, fill the UPDATE's WHERE clause. new Date() becomes
        // localAvailableTime, stamped at write time. Nulls are sent as typed null markers.
        return new Object[]{myDirectory, 
                            myLastImportTime,
                            myLastFileImported, 
                            myFilesReadCount,
                            myFilesFailedCount, 
                            myLog == null ? DatabaseConnection.NULL_CLOB : myLog, 
                            myCreationTime, 
                            new Date(),
                            myExpiryTime == null ? DatabaseConnection.NULL_DATE : myExpiryTime, 
                            myModificationTime,
                            myMcId,
                            myDataFeedId
                            };
    }

    /**
     * Add metadata XML element for this object to the given node
     * @param theRoot Node to which metadata element will be added as child
     * @throws MCException on error
     */
    @Override
    protected void addMetaData(Node theRoot) throws MCException
    {
        try
        {
            Element anImportStatus = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            anImportStatus.setAttribute("importstatusmcid", myMcId);
            anImportStatus.setAttribute("datafeedid", myDataFeedId);
            anImportStatus.setAttribute("directory", myDirectory);
            // This needs a complete object. On an incomplete one, a null time or count throws, and
            // that surfaces as MCUnavailableException. The log is not part of this element.
            anImportStatus.setAttribute("lastimporttime", StringUtils.formatTime(myLastImportTime));
            anImportStatus.setAttribute("lastfileimported", myLastFileImported);
            anImportStatus.setAttribute("filesreadcount", String.valueOf(myFilesReadCount.intValue()));
            anImportStatus.setAttribute("filesfailedcount", String.valueOf(myFilesFailedCount.intValue()));
            anImportStatus.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            anImportStatus.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            if (myExpiryTime != null)
            {
                anImportStatus.setAttribute("expirytime", StringUtils.formatTime(myExpiryTime));
            }
               
            theRoot.appendChild(anImportStatus);
        }
        catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain ImportStatus metadata", e);
        }
    }
    
    /**
     * Add metadata Listing XML element for this object to the given node
     * @param theRoot Node to which metadata element will be added as child
     * @throws MCException on error
     */
    @Override
    protected void addListData(Node theRoot) throws MCException
    {
        try
        {
            // A listing carries only the key and modificationTime, which are the attributes the
            // XML constructor reads when the data is not complete.
            Element anImportStatus = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            anImportStatus.setAttribute("importstatusmcid", myMcId);
            anImportStatus.setAttribute("datafeedid", myDataFeedId);
            anImportStatus.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
               
            theRoot.appendChild(anImportStatus);
        }
        catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain ImportStatus metadata", e);
        }
    }

    /**
     * Return the number of Lobs in this object.
     * @return the number of Lobs in this object
     */
    @Override
    protected int getNumLobs()
    {
        // The log is the only LOB.
        return NUM_BLOBS;
    }

    /**
     * Retrieve data from the Lob specified by theIndex.
     * @param theIndex  0-based index of the lob to be retrieved
     * @return the requested lob data
     * @throws MCException on error
     */
    @Override
    protected Object getLobData(int theIndex) throws MCException
    {
        // theIndex is ignored because there is a single LOB. The result is null when no log is
        // stored.
        if (! amComplete)
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Request for CLOB data from incomplete object");
        else 
            return myLog;
    }

    /**
     * Return the size of Lobs in this object.
     * @return the size of Lobs in this object
     */
    @Override
    public int getLobSize()
    {
        // The size is counted in chars of the log, and is 0 when there is none.
        return myLog == null ? 0 : myLog.length;
    }

    /**
     * Set the lob data irrespective of whether there is any already.
     * @param theData
     */
    @Override
    public void setLobData(Object theData)
    {
        // Null clears the log. Any type other than char[] is rejected.
        if (theData == null)
            myLog = null;
        else if (theData instanceof char[])
            myLog = (char[])theData;
        else
            throw new IllegalArgumentException("Wrong type passed to setLobData method");
    }

    /**
     * Return true if this task was created from complete data
     * @return true #amComplete == true
     */
    @Override
    public boolean isComplete() { return amComplete; }
    
    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getLastModification()
     */
    @Override
    public Date getLastModification() throws MCException
    {
        return myModificationTime;
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getPrimaryKey
     */
    @Override
    public Object[] getPrimaryKey() throws MCException
    {
        // The key is composite, and its parts appear in the same order as in the WHERE clauses of
        // EXISTS_SQL and UPDATE_SQL.
        return new String[]{myMcId, myDataFeedId};
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#setExpiryTime
     */
    @Override
    public void setExpiryTime(Date theExpiryTime) throws MCException
    {
        myExpiryTime = theExpiryTime;
    }
    
    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getSystemActivityInformation
     */
    @Override
    public Object[] getSystemActivityInformation() throws MCException
    {
        // Import statuses write no SystemActivities row, unlike MCCpt.insert.
        return null;
    }
    
    /**
     * Sets the taskRunId, not relevant for ImportStatus objects., so is ignored.
     * @param theTaskRunId
     */
    @Override
    public void setTaskRunId(String theTaskRunId)
    {

    }
    
    /**
     * Returns the table name into which this object is nominally recorded.
     * @return 'ImportStatus'.
     */
    @Override
    public String getDBTableName()
    {
        return DATABASE_TABLE;
        
    }

    /**
     * ImportStatus entries do not use the taskRunId field, so this method returns null.
     * @return
     */
    @Override
    public String getTaskRunId()
    {
        return null;
    }
    
    private Date myModificationTime = null;
    private char[] myLog;
    private String myDataFeedId;

    /**
     * This is false unless a constructor found full data; insert and getLobData depend on it.
     */
    private boolean amComplete = false;

    private static final int NUM_BLOBS = 1;

    // Static constants for use in creating the XML objects from the database
    public static final String XML_ELEMENT_NAME = "importstatus";
    public static final String RECORD_TYPE = "ImportStatus";
    
    // The database table
    public static final String DATABASE_TABLE = "ImportStatus";

    // SQL Statements
    static final String EXISTS_SQL = "SELECT modificationTime FROM ImportStatus WHERE mcId = ? AND dataFeedId = ?";
    /**
     * The column order here is the order getDBParams returns, with the key columns last.
     */
    static final String INSERT_SQL = "INSERT INTO ImportStatus( "
                    + "directory, "
                    + " lastImportTime, "
                    + "lastFileImported ,"
                    + "filesReadCount ,"
                    + "filesFailedCount ,"
                    + "log ,"
                    + "  creationTime , "
                    + "localAvailableTime, "
                    + "expiryTime, "
                    + "modificationTime, "
                    + " mcId, "
                    + "dataFeedId) "
                    + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    /**
     * The SET columns are in the same order as the INSERT columns, so one parameter array from
     * getDBParams serves both statements.
     */
    static final String UPDATE_SQL = "UPDATE ImportStatus SET "
                    + " directory=?, lastImportTime=?, lastFileImported=?, filesReadCount=?, filesFailedCount=?, "
                    + " log=?, "
                    + " creationTime=?, "
                    + "localAvailableTime=?, "
                    + "expiryTime=?, "
                    + "modificationTime=? "
                    + " WHERE mcId=? AND dataFeedId=?"; 
    private String myMcId;
    private Date myExpiryTime = null;
    private String myDirectory;
    private String myLastFileImported;
    private Date myLastImportTime;
    private Integer myFilesReadCount;
    private Integer myFilesFailedCount;
    private Date myCreationTime = null;

    /**
     * @return the Datafeed id
     */
    public String getDataFeedId()
    {
        return myDataFeedId;
    }

    /**
     * @return the data feed mcId
     */
    public String getMcId()
    {
        return myMcId;
    }

    /**
     * @return the directory
     */
    public String getDirectory()
    {
        return myDirectory;
    }

    /**
     * @return the files failed count
     */
    public Integer getFilesFailedCount()
    {
        return myFilesFailedCount;
    }

    /**
     * @return the files read count
     */
    public Integer getFilesReadCount()
    {
        return myFilesReadCount;
    }

    /**
     * @return the last imported file name
     */
    public String getLastFileImported()
    {
        return myLastFileImported;
    }

    /**
     * @return the last import time
     */
    public Date getLastImportTime()
    {
        return myLastImportTime;
    }
    
    
}
