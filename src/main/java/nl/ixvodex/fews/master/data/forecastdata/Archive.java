/*
 * Represents one archive record, keyed by a task run id and a subject task run id, with a creation
 * time, an optional subject name and expiry time, and one binary payload. It is built either from
 * an XML element or from a database row and is complete or incomplete depending on how much was
 * read; only complete records can be inserted or hand out their payload. insert stores it in the
 * Archives table, registering the task run in SystemActivities first if needed, while addMetaData
 * and addListData write it back out as XML.
 */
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

public final class Archive extends SynchData
{ 
    private static final long serialVersionUID = -3452188343273128658L;

    /**
     * Requires the taskrunid, subjecttaskrunid and creationtime attributes; a missing one makes
     * getNamedItem return null, and the resulting exception is caught and rethrown as an
     * invalid-request error. The optional subjectname and expirytime are read only for complete
     * records. The payload is never read from XML and has to arrive through setLobData.
     */
    Archive(Node theNode, boolean theComplete) throws MCException
    {

        if (!theNode.getNodeName().equals(XML_ELEMENT_NAME))
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Archive cannot initialise metadata. Invalid Metadata tag passed: " + theNode.getNodeName());

        NamedNodeMap theAttribs = theNode.getAttributes();
        amComplete = theComplete;
        try
        {
            myTaskRunID = theAttribs.getNamedItem("taskrunid").getNodeValue();
            mySubjectTaskRunId = theAttribs.getNamedItem("subjecttaskrunid").getNodeValue();
            myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
            if (theComplete)
            {
                Node aNode = null;
                if ((aNode = theAttribs.getNamedItem("expirytime")) == null)
                    myExpiryTime = null;
                else
                    myExpiryTime = StringUtils.parseTime(aNode.getNodeValue());
                if ((aNode = theAttribs.getNamedItem("subjectname")) == null)
                    mySubjectName = null;
                else
                    mySubjectName = aNode.getNodeValue();
            }
        }
        catch (Exception e)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
        }
    }

    Archive(Object[] theData)
    {  // Data transmitted from the database
        // Row layouts follow ArchiveManipulater's queries: the list query's three columns give an
        // incomplete record, and the full query's six columns (subject name, blob and expiry time
        // at indexes 3 to 5) give a complete one.
        amComplete = theData.length > 3;
        myTaskRunID =(String)theData[0];
        mySubjectTaskRunId =(String)theData[1];
        myCreationTime=(Date)theData[2];

        if (amComplete)
        {
            // DatabaseConnection.SqlNull marks a database NULL and is mapped to a Java null.
            if (theData[3] instanceof DatabaseConnection.SqlNull)
                mySubjectName = null;
            else
                mySubjectName = (String)theData[3];
            
            if (theData[4] instanceof DatabaseConnection.SqlNull)
                myBlob = null;
            else
                myBlob = (byte[])theData[4];
            
            if (theData[5] instanceof DatabaseConnection.SqlNull)
                myExpiryTime = null;
            else
                myExpiryTime = (Date)theData[5];
        }
    }
    
    /**
     * Runs in its own transaction, where the EXISTS_SQL lookup by primary key returns the stored
     * creation time. With no row, the task run is added to SystemActivities if absent and then the
     * archive is inserted. With a row, it is updated only if isOverwriteNewer is set or this
     * creation time is strictly later, so a stored 10:00 against an incoming 10:00 is left
     * unchanged. endTransaction runs in finally, also when a statement throws and commit is
     * skipped.
     */
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
    {
        if (!amComplete)
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to insert an incomplete Archive");
        theConn.beginTransaction();
        try
        {
            Object[] anEntry = theConn.executeQueryOneRow(EXISTS_SQL, getPrimaryKey());
            if (anEntry == null)
            {
                if (theConn.executeQueryOneRow("SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?", new Object[] {myTaskRunID}) == null)
                    theConn.executeStatement("INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)", getSystemActivityInformation());
                theConn.executeStatement(INSERT_SQL, getDBParams());
            }
            else
            if (isOverwriteNewer || myCreationTime.after((Date)(anEntry[0])))
                theConn.executeStatement(UPDATE_SQL, getDBParams()); 
            theConn.commit();
        }
        finally
        {
            theConn.endTransaction();
        }
    }

    
    /**
     * The order matches both INSERT_SQL and UPDATE_SQL: five data columns, then taskRunId and
     * subjectTaskRunId, which are the WHERE keys in the update. A null subject name or expiry time
     * becomes a typed null marker, while a null blob is passed as is; localAvailableTime is the
     * moment this is called.
     */
    public Object[] getDBParams()
    {
        return new Object[]{(mySubjectName == null) ? DatabaseConnection.NULL_STRING : mySubjectName, myBlob, myCreationTime, (myExpiryTime == null) ?
                                DatabaseConnection.NULL_DATE : myExpiryTime, new Date(), myTaskRunID, mySubjectTaskRunId};
    }

    /**
     * Writes subjectname and expirytime only when set, matching what the XML constructor reads for
     * a complete record.
     */
    protected void addMetaData(Node theRoot) throws MCException
    {
        try {
            Element anArchive = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            anArchive.setAttribute("taskrunid", myTaskRunID);
            anArchive.setAttribute("subjecttaskrunid", mySubjectTaskRunId);
            anArchive.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            if (mySubjectName != null)
                anArchive.setAttribute("subjectname", mySubjectName);
            if (myExpiryTime != null)
                anArchive.setAttribute("expirytime", StringUtils.formatTime(myExpiryTime));
            theRoot.appendChild(anArchive);
        }
        catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain WarmState metadata", e);
        }
    }

    /**
     * Writes only the key and creation time attributes, the same fields an incomplete record
     * holds.
     */
    protected void addListData(Node theRoot) throws MCException
    {
        try {
        Element anArchive = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
        anArchive.setAttribute("taskrunid", myTaskRunID);
        anArchive.setAttribute("subjecttaskrunid", mySubjectTaskRunId);
        anArchive.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
        theRoot.appendChild(anArchive);
    }
    catch (Exception e)
    {
        throw new MCUnavailableException("Unable to obtain WarmState metadata", e);
    }
}

    /**
     * The index is ignored because there is exactly one payload.
     */
    protected Object getLobData(int theBlobIndex) throws MCException
    {
        if (!amComplete)
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Request for BLOB data from incomplete object");

        return myBlob;
    }

    protected int getNumLobs()
    {
        return NUM_LOBS;
    }

    public int getLobSize()
    {
        return (myBlob == null) ? 0 : myBlob.length;
    }
    
    public boolean isComplete()
    {
        return amComplete;
    }
    
    public Date getLastModification() throws MCException
    {
        return myCreationTime;
    }

    /**
     * Key order matches the two placeholders of EXISTS_SQL.
     */
    public Object[] getPrimaryKey() throws MCException
    {
        return new String[]{myTaskRunID, mySubjectTaskRunId};
    }
    
    public void setExpiryTime(Date theExpiryTime) throws MCException
    {
        myExpiryTime = theExpiryTime;
    }
    
    /**
     * Values for the SystemActivities insert in insert: task run id, type FS and the current time
     * as localAvailableTime.
     */
    public Object[] getSystemActivityInformation() throws MCException
    {
        return new Object[]{myTaskRunID,"FS", new Date()};
    }
    
    /**
     * Accepts only null or a byte array; any other type throws IllegalArgumentException.
     */
    public void setLobData(Object theData)
    {
        if (theData == null) {
            myBlob = null;
        } else if (theData instanceof byte[]) {
            myBlob = (byte[])theData;
        } else
            throw new IllegalArgumentException("Wrong type passed to setLobData method");
    }
    
    public void setTaskRunId(String theTaskRunId)
    {
        myTaskRunID = theTaskRunId;
    }
    
    public String getDBTableName()
    {
        return DATABASE_TABLE;
    }
    
    public String getTaskRunId()
    {
        return myTaskRunID;
    }
    
    private String myTaskRunID = null;
    private String mySubjectTaskRunId = null;
    private String mySubjectName = null;
    private Date myCreationTime = null;
    private Date myExpiryTime = null;
    private byte[] myBlob = null;
    /**
     * Set by the constructors, either from the XML flag as passed or from a database row having
     * more than three columns.
     */
    private boolean amComplete = false;

    public static final String XML_ELEMENT_NAME = "archive";
    public static final String RECORD_TYPE = "Archives";
    static final String DATABASE_TABLE = "Archives";
    private static final int NUM_LOBS = 1;
    static final String EXISTS_SQL = "SELECT creationTime FROM "+DATABASE_TABLE+" WHERE taskRunId = ? AND subjectTaskRunId = ?";
    static final String INSERT_SQL = "INSERT INTO "+DATABASE_TABLE+"(subjectName, blob, creationTime, expiryTime, localAvailableTime, taskRunId, subjectTaskRunId) VALUES(?,?,?,?,?,?,?)";
    static final String UPDATE_SQL = "UPDATE "+DATABASE_TABLE+" SET subjectName=?, blob=?, creationTime=?, expiryTime=?, localAvailableTime=?  WHERE taskRunId=? AND subjectTaskRunId=?";
}
