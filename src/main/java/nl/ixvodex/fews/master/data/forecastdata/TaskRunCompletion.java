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
 * The data that represents the completion of a task run.
 *
 */
public final class TaskRunCompletion extends SynchData {

    private static final long serialVersionUID = 1433387340837037498L;

    /**
     * Create a TaskRunCompletion.
     *
     * @param theNode the XML metadata describing this object
     * @throws nl.ixvodex.fews.master.common.root.MCException if there is an error
     */
    TaskRunCompletion(Node theNode, boolean isComplete) throws MCException {
        if (!theNode.getNodeName().equals(XML_ELEMENT_NAME)) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "TaskRunCompletion cannot initialise metadata. Invalid Metadata tag " +
                    "passed: " + theNode.getNodeName());
        }
        amComplete = isComplete;

        NamedNodeMap theAttribs = theNode.getAttributes();
        try {
            myTaskRunID = theAttribs.getNamedItem("taskrunid").getNodeValue();
            myModificationTime = StringUtils.parseTime(
                    theAttribs.getNamedItem("modificationtime").getNodeValue());
            // A complete record must have both completiontime and completionstatus. If either is
            // missing, the NullPointerException is reported as an invalid message.
            // taskRunProperties is never read from XML; it arrives through setLobData.
            if (amComplete) {
                myTaskCompletionTime = StringUtils.parseTime(
                        theAttribs.getNamedItem("completiontime").getNodeValue());
                myTaskCompletionStatus = theAttribs.
                        getNamedItem("completionstatus").getNodeValue();
            }
        }
        catch (Exception e) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Unable to read metadata info", e);
        }
    }

    /**
     * Create a TaskRunCompletion from the result of a database query.
     *
     * @param theData the data from the database query.
     */
    TaskRunCompletion(Object[] theData) {
        // Rows follow the manipulater's SELECT order: taskRunId, modificationTime, completionTime,
        // completionStatus, taskRunProperties. The two-column list query yields an incomplete
        // object.
        amComplete = theData.length > 2;
        myTaskRunID = (String) theData[0];
        myModificationTime = (Date) theData[1];
        if (amComplete) {
            myTaskCompletionTime = (Date) theData[2];
            myTaskCompletionStatus = (String) theData[3];
            // A null properties column arrives as a SqlNull marker rather than Java null.
            if (theData[4] instanceof DatabaseConnection.SqlNull) {
                myTaskRunProperties = null;
            }
            else {
                myTaskRunProperties = (char[]) theData[4];
            }
        }
    }
    

    /**
     * Insert the object into the database.
     *
     * @param theConn the database connection
     * @param allowOverwrite should objects with earlier modification times overwrite later ones?
     * @throws nl.ixvodex.fews.master.common.root.MCException if there is a database/SQL problem
     */
    public void insert(DatabaseConnection theConn, boolean allowOverwrite) throws MCException {

        // An incomplete object has no status or completion time to write, so it is rejected before
        // any transaction starts.
        if (!amComplete) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Attempting to insert an incomplete TaskRunCompletion into the database");
        }

        theConn.beginTransaction();
        try {
            // EXISTS_SQL selects only modificationTime, read as anExisting[0].
            Object[] anExisting = theConn.executeQueryOneRow(EXISTS_SQL, new Object[]
                    {myTaskRunID});
            if (anExisting == null) {
                theConn.executeStatement(INSERT_SQL, getDBParams());
            }
            else if (allowOverwrite || myModificationTime.after((Date) anExisting[0])) {
                theConn.executeStatement(UPDATE_SQL, getDBParams());
            }
            theConn.commit();
        }
        finally {
            theConn.endTransaction();
        }
    }

    /**
     * Return the database parameters representing this object. NB, the order should be as
     * specified in the insert statement, nulls should be passed as the null CLOB value.
     *
     * @return the database parameters representing this object
     */
    public Object[] getDBParams() {
        // The order matches INSERT_SQL and UPDATE_SQL, with taskRunId last for the UPDATE's WHERE
        // clause. Absent properties become NULL_CLOB.
        return new Object[] {myTaskCompletionStatus, myTaskCompletionTime,
                myModificationTime, myTaskRunProperties ==
                null ? DatabaseConnection.NULL_CLOB : myTaskRunProperties,
                new Date(), myTaskRunID};
    }

    /**
     * Create the XML metadata representation for this object
     *
     * @param theRoot the root node
     * @throws nl.ixvodex.fews.master.common.root.MCException on error
     */
    protected void addMetaData(Node theRoot) throws MCException {
        try {
            Element aCompletion =
                    theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            // The properties are not part of the XML; they travel separately as the single LOB.
            aCompletion.setAttribute("completionstatus", myTaskCompletionStatus);
            aCompletion.setAttribute("completiontime",
                    StringUtils.formatTime(myTaskCompletionTime));
            aCompletion.setAttribute("modificationtime",
                    StringUtils.formatTime(myModificationTime));
            aCompletion.setAttribute("taskrunid", myTaskRunID);
            theRoot.appendChild(aCompletion);
        }
        catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain TaskRunCompletion metadata", e);
        }
    }

    /**
     * Create the XML metadata representation for this object
     *
     * @param theRoot the root node
     * @throws nl.ixvodex.fews.master.common.root.MCException  on error
     */
    protected void addListData(Node theRoot) throws MCException {
        try {
            Element aCompletion = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            aCompletion.setAttribute("modificationtime", StringUtils.formatTime
                    (myModificationTime));
            aCompletion.setAttribute("taskrunid", myTaskRunID);
            theRoot.appendChild(aCompletion);
        }
        catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain TaskRunCompletion metadata", e);
        }
    }

    /**
     * Return any LOB data for the object
     *
     * @param theLobIndex the index of the BLOB
     * @return the corresponding data for the blob
     */
    protected Object getLobData(int theLobIndex) throws MCException {
        // The index is ignored because there is only one LOB. A complete object without properties
        // returns null here.
        if (!amComplete) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Request for BLOB data from incomplete object");
        }
        return myTaskRunProperties;

    }

    /**
     * Return the number of BLOBs for this object
     *
     * @return the number of BLOBs for this object
     */
    protected int getNumLobs() {
        return NUM_BLOBS;
    }

    /**
     * Return the size of the BLOB for this object
     *
     * @return the size of the BLOB for this object
     */
    public int getLobSize() {
        // The size counts chars, not bytes, and is 0 when no properties are set.
        return (myTaskRunProperties == null) ? 0 : myTaskRunProperties.length;
    }

    /**
     * Is the data complete
     *
     * @return is the data complete
     */
    public boolean isComplete() {
        return amComplete;
    }

    /**
     * Return the last modification time for the task run completion
     *
     * @return the last modification time for the task run completion
     * @throws MCException if there is a problem obtaining the last modification time
     */
    public Date getLastModification() throws MCException {
        return myModificationTime;
    }

    /**
     * Ignored; task run completions have no expiry time.
     *
     * @param theExpiryTime the new expiry time
     * @throws MCException if there is a problem setting the expiry time
     */
    public void setExpiryTime(Date theExpiryTime) throws MCException {
    }

    /**
     * Return the fields used to uniquely identify the object
     *
     * @return the fields used to uniquely identify the object
     * @throws MCException if there is a problem getting the primary key
     */
    public Object[] getPrimaryKey() throws MCException {
        return new String[] {myTaskRunID};
    }

    /**
     * Return the details to be used on the system activities table for this object. Not required
     * for Task Run Completions.
     *
     * @return null
     * @throws MCException thrown if there is a problem getting the system activity information
     */
    public Object[] getSystemActivityInformation() throws MCException {
        return null;
    }

    /**
     * Set the LOB data for the object
     *
     * @param theData the data to be set for the object
     */
    public void setLobData(Object theData) {
        // Only char[] or null is accepted, matching the char[] cast in the query constructor. Any
        // other type throws IllegalArgumentException.
        if (theData == null) {
            myTaskRunProperties = null;
        }
        else {
            if (theData instanceof char[]) {
                myTaskRunProperties = (char[]) theData;
            }
            else {
                throw new IllegalArgumentException("Wrong type passed to setLobData method");
            }
        }
    }

    public void setTaskRunId(String theTaskRunId) {
        myTaskRunID = theTaskRunId;
    }

    public String getTaskRunId() {
        return myTaskRunID;
    }

    public String getDBTableName() {
        return RECORD_TYPE;
    }

    // Data
    private String myTaskCompletionStatus = null;
    private Date myTaskCompletionTime = null;
    private char[] myTaskRunProperties = null;
    private String myTaskRunID = null;
    private boolean amComplete = false;
    private Date myModificationTime = null;

    // Constants
    public static final String XML_ELEMENT_NAME = "taskruncompletion";
    public static final String RECORD_TYPE = "TaskRunCompletions";
    public static final String DATABASE_TABLE = "TaskRunCompletions";
    private static final int NUM_BLOBS = 1;

    static final String EXISTS_SQL = "SELECT modificationTime FROM TaskRunCompletions" + " WHERE taskRunId = ?";

    static final String INSERT_SQL = "INSERT INTO TaskRunCompletions (taskRunCompletionStatus," +
            " taskRunCompletionTime, modificationTime, taskRunProperties," +
            " localAvailableTime, taskRunId) VALUES(?, ?, ?, ?, ?, ?)";

    static final String UPDATE_SQL = "UPDATE TaskRunCompletions SET" +
            " taskRunCompletionStatus=?, taskRunCompletionTime=?, modificationTime=?, taskRunProperties=?, localAvailableTime=?" +
            " WHERE taskRunId = ?";


}
