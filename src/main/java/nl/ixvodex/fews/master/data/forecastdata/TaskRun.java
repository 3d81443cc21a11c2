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
 * Represents the detail of a specific task run
 *
 */
public final class TaskRun extends SynchData {

    private static final long serialVersionUID = -2903060889351813788L;

    /**
     * Construct a TaskRun
     *
     * @param theDispatchTime the dispatch time for the task
     * @param theScheduledDispatchTime the time at which the dispatch was scheduled for
     * @param theExpiryTime the time when the task run is no longer of use
     * @param theModificationTime the last modification time for the task
     * @param theTaskDispatchFSSID the dispatch fss id
     * @param theTaskDispatchMCID the dispatch mc id
     * @param theTaskID the id of the initiating task
     * @param theTaskRunID the id of this task instance
     * @param theTaskRunStatus the status of the task execution
     */
    public TaskRun(Date theDispatchTime, Date theScheduledDispatchTime,
            Date theExpiryTime, Date theModificationTime,
            String theTaskDispatchFSSID, String theTaskDispatchMCID,
            String theTaskID, String theTaskRunID, String theTaskRunStatus) {
        myDispatchTime = theDispatchTime;
        myScheduledDispatchTime = theScheduledDispatchTime;
        myExpiryTime = theExpiryTime;
        myModificationTime = theModificationTime;
        myTaskDispatchFSSID = theTaskDispatchFSSID;
        myTaskDispatchMCID = theTaskDispatchMCID;
        myTaskID = theTaskID;
        // Only a full record carries a task id, so a null task id marks this object as a list
        // entry holding just the run id and modification time.
        amComplete = (theTaskID != null);
        myTaskRunID = theTaskRunID;
        myTaskRunStatus = theTaskRunStatus;
    }

    /**
     * Create a TaskRun from supplied metadata
     *
     * @param theNode the node specifying the metadata
     * @throws nl.ixvodex.fews.master.common.root.MCException  on error
     */
    TaskRun(Node theNode, boolean isComplete) throws MCException {
        // The flag decides which attributes are required. A list entry has only taskrunid and
        // modificationtime, which is what addListData writes.
        amComplete = isComplete;
        if (!theNode.getNodeName().equals(XML_ELEMENT_NAME)) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "TaskRun cannot initialise metadata. Invalid Metadata tag " +
                    "passed: " + theNode.getNodeName());
        }

        NamedNodeMap theAttribs = theNode.getAttributes();
        // A missing required attribute makes getNamedItem return null, and the
        // NullPointerException that follows is reported below as an invalid message. Unparseable
        // times are reported the same way.
        try {
            myTaskRunID = theAttribs.getNamedItem("taskrunid").getNodeValue();
            myModificationTime = StringUtils.parseTime(
                    theAttribs.getNamedItem("modificationtime").getNodeValue());
            // Scheduled dispatch time, expiry time and dispatch FSS id are optional and become
            // null when absent. addMetaData leaves them out when null, so the XML round trip keeps
            // them null.
            if (amComplete) {
                myTaskID = theAttribs.getNamedItem("taskid").getNodeValue();
                myTaskRunStatus =
                        theAttribs.getNamedItem("taskrunstatus").getNodeValue();
                myTaskDispatchMCID =
                        theAttribs.getNamedItem("dispatchmcid").getNodeValue();
                myDispatchTime = StringUtils.parseTime(
                        theAttribs.getNamedItem("dispatchtime").getNodeValue());
                // These may not be present
                if (theAttribs.getNamedItem("scheduledispatchtime") == null) {
                    myScheduledDispatchTime = null;
                }
                else {
                    myScheduledDispatchTime = StringUtils.parseTime(
                            theAttribs.getNamedItem("scheduledispatchtime").getNodeValue());
                }
                if (theAttribs.getNamedItem("expirytime") == null) {
                    myExpiryTime = null;
                }
                else {
                    myExpiryTime = StringUtils.parseTime(
                            theAttribs.getNamedItem("expirytime").getNodeValue());
                }
                if (theAttribs.getNamedItem("dispatchfssid") == null) {
                    myTaskDispatchFSSID = null;
                }
                else {
                    myTaskDispatchFSSID =
                            theAttribs.getNamedItem("dispatchfssid").getNodeValue();
                }
            }
        }
        catch (Exception e) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Unable to read metadata info", e);
        }
    }

    /**
     * Construct a TaskRun object from a SQL query.
     *
     * @param theData the data retrieved from the SQL query.
     * @throws nl.ixvodex.fews.master.common.root.MCException  on error
     */
    TaskRun(Object[] theData) throws MCException {
        // The list query returns two columns (taskRunId, modificationTime), so it yields an
        // incomplete object. A full row must follow the indices below: 2 task id, 3 MC id, 4 FSS
        // id, 5 dispatch time, 6 scheduled time, 7 status, 8 expiry.
        amComplete = theData.length > 2;
        myTaskRunID = (String) theData[0];
        myModificationTime = (Date) theData[1];
        if (amComplete) {
            myTaskID = (String) theData[2];
            myTaskDispatchMCID = (String) theData[3];
            myDispatchTime = (Date) theData[5];
            myTaskRunStatus = (String) theData[7];
            // Database nulls arrive as SqlNull markers, not Java null. Casting a marker to Date
            // without this check would throw ClassCastException.
            if (theData[6] instanceof DatabaseConnection.SqlNull) {
                myScheduledDispatchTime = null;
            }
            else {
                myScheduledDispatchTime = (Date) theData[6];
            }
            if (theData[8] instanceof DatabaseConnection.SqlNull) {
                myExpiryTime = null;
            }
            else {
                myExpiryTime = (Date) theData[8];
            }
            if (theData[4] instanceof DatabaseConnection.SqlNull) {
                myTaskDispatchFSSID = null;
            }
            else {
                myTaskDispatchFSSID = (String) theData[4];
            }
        }
    }

    /**
     * @return null
     */
    protected Object getLobData(int theBlobIndex) throws MCException {
        return null;
    }

    /**
     * @return The taskID
     */
    public String getTaskId() {
        return myTaskID;
    }

    /**
     * Create the XML metadata representation for this object
     *
     * @param theRoot the root node
     * @throws nl.ixvodex.fews.master.common.root.MCException  on error
     */
    protected void addMetaData(Node theRoot) throws MCException {
        try {
            Element aTaskRun = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            // Writes every mandatory attribute that the XML constructor reads for a complete
            // record, so it is meant for complete objects.
            aTaskRun.setAttribute("taskid", myTaskID);
            aTaskRun.setAttribute("taskrunid", myTaskRunID);
            aTaskRun.setAttribute("taskrunstatus", myTaskRunStatus);
            aTaskRun.setAttribute("dispatchmcid", myTaskDispatchMCID);
            aTaskRun.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            aTaskRun.setAttribute("dispatchtime", StringUtils.formatTime(myDispatchTime));
            if (myExpiryTime != null) {
                aTaskRun.setAttribute("expirytime", StringUtils.formatTime(myExpiryTime));
            }
            if (myTaskDispatchFSSID != null) {
                aTaskRun.setAttribute("dispatchfssid", myTaskDispatchFSSID);
            }
            if (myScheduledDispatchTime != null) {
                aTaskRun.setAttribute("scheduledispatchtime",
                        StringUtils.formatTime(myScheduledDispatchTime));
            }

            theRoot.appendChild(aTaskRun);
        }
        catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain TaskRun metadata", e);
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
            Element aTaskRun = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            // Carries exactly the two fields the incomplete XML constructor reads.
            aTaskRun.setAttribute("taskrunid", myTaskRunID);
            aTaskRun.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            theRoot.appendChild(aTaskRun);
        }
        catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain TaskRun metadata", e);
        }
    }

    /**
     * Return the number of BLOBs.
     *
     * @return the number of BLOBs
     */
    protected int getNumLobs() {
        return 0;
    }

    /**
     * Return the size of the BLOB.
     *
     * @return the size of the BLOB
     */
    public int getLobSize() {
        return 0;
    }

    /**
     * Insert the task run into the system database
     *
     * @param theConn the database connection
     * @param allowOverwrite should older versions overwrite newer
     * @throws nl.ixvodex.fews.master.common.root.MCException  on error
     */
    public void insert(DatabaseConnection theConn, boolean allowOverwrite) throws MCException {
        // The existence check, the SystemActivities insert and the TaskRuns write share one
        // transaction. If any step throws, commit is skipped, and endTransaction runs either way.
        theConn.beginTransaction();
        try {
            Object[] anExisting = theConn.executeQueryOneRow(EXISTS_SQL, new Object[]{myTaskRunID});
            // anExisting follows EXISTS_SQL: [0] modificationTime, [1] taskRunStatus. Without a
            // TaskRuns row, a SystemActivities row is added only if none exists for this id. An
            // existing row is updated if allowOverwrite is set, if it is older, or if times are
            // equal and the incoming status is not "R". For example, stored 10:00 with incoming
            // 10:00 "C" updates, while incoming 10:00 "R" or 09:59 is skipped. This path does not
            // read the stored status, unlike shouldOverwriteExisting.
            if (anExisting == null) {
                //Search system activities for existing record
                if (theConn.executeQueryOneRow("SELECT taskRunId FROM SystemActivities" +
                        " WHERE taskRunId = ?", new Object[]{myTaskRunID}) == null) {
                    //If don't have one, add a new one
                    theConn.executeStatement("INSERT INTO SystemActivities"
                            + " (taskRunId,taskRunType,localAvailableTime)"
                            + " VALUES(?,?,?)",
                            getSystemActivityInformation());
                }
                theConn.executeStatement(INSERT_SQL, getDBParams());
            }
            else if (allowOverwrite || myModificationTime.after((Date) anExisting[0]) ||
                    (myModificationTime.equals((Date) anExisting[0]) &&
                    !myTaskRunStatus.equals("R"))) {
                // Equal modification times only overwrite when the new task run is not in status "R"
                theConn.executeStatement(UPDATE_SQL, getDBParams());
            }
            theConn.commit();

        }
        finally {
            theConn.endTransaction();
        }
    }

    /**
     * Return the the database metadata parameter list. The order is the same as the query
     * specified for insertion, using the database null values where appropriate.
     *
     * @return the database parameter list
     */
    public Object[] getDBParams() {
        // The order matches both INSERT_SQL and UPDATE_SQL, with taskRunId last so the same array
        // also fills the UPDATE's WHERE clause. Nullable fields become typed NULL markers.
        // localAvailableTime is stamped with the current time on every write.
        return new Object[]{myTaskID, myTaskDispatchMCID, myTaskDispatchFSSID == null ?
                DatabaseConnection.NULL_STRING : myTaskDispatchFSSID, myDispatchTime,
                myTaskRunStatus,
                myExpiryTime == null ? DatabaseConnection.NULL_DATE : myExpiryTime, myModificationTime,
                new Date(), myScheduledDispatchTime == null ? DatabaseConnection.NULL_DATE :
                    myScheduledDispatchTime, myTaskRunID};
    }

    /**
     * Is this a complete record of the Task run object?
     *
     * @return is this complete?
     */
    public boolean isComplete() {
        return amComplete;
    }

    /**
     * Return the last modification time.
     *
     * @return the last modification time
     * @throws nl.ixvodex.fews.master.common.root.MCException  on error
     */
    public Date getLastModification() throws MCException {
        return myModificationTime;
    }

    /**
     * Return the primary key for this object
     *
     * @return the primary key
     * @throws MCException if there is a problem getting the primary key
     */
    public Object[] getPrimaryKey() throws MCException {
        return new String[] {myTaskRunID};
    }

    /**
     * Set the expiry time.
     *
     * @param theExpiryTime the time after which the data is old
     * @throws MCException if there is a problem setting the expiry time
     */
    public void setExpiryTime(Date theExpiryTime) throws MCException {
        myExpiryTime = theExpiryTime;
    }

    /**
     * Return the details on the system activity information for this object
     *
     * @return the details on the system activity
     * @throws MCException thrown if there is a problem getting the system activity information
     */
    public Object[] getSystemActivityInformation() throws MCException {
        // Order matches the SystemActivities insert in insert(): taskRunId, taskRunType,
        // localAvailableTime.
        return new Object[] {myTaskRunID, TASK_RUN_TYPE, new Date()};
    }

    /**
     * Do nothing.
     *
     * @param theData ignored
     */
    public void setLobData(Object theData) {
    }

    /**
     * Changes the primary key used by getPrimaryKey and getDBParams. Completeness is unaffected.
     */
    public void setTaskRunId(String theTaskRunId) {
        myTaskRunID = theTaskRunId;
    }

    public String getTaskRunId() {
        return myTaskRunID;
    }

    public String getDBTableName() {
        return RECORD_TYPE;
    }

    @Override
    protected boolean shouldOverwriteExisting(Object[] theExistsReturn) throws MCException
    {
        Date theExistsModificationTime = (Date) theExistsReturn[0];
        String theExistsStatus = (String) theExistsReturn[1];
       // theExistsReturn follows EXISTS_SQL: [0] modificationTime, [1] taskRunStatus. A newer
       // incoming record always wins. At equal times it wins only when it replaces a stored "R"
       // with a status other than "R". For example, stored 10:00 "R" with incoming 10:00 "C"
       // overwrites, while stored 10:00 "C" with incoming 10:00 "C" is kept.
       return theExistsModificationTime.before(getLastModification())
               || (theExistsModificationTime.equals(getLastModification())
               && theExistsStatus.equals("R") && !myTaskRunStatus.equals("R"));
    }


    // Data
    private Date myDispatchTime = null;
    private Date myScheduledDispatchTime = null;
    private Date myExpiryTime;
    private Date myModificationTime;
    private String myTaskDispatchFSSID = null;
    private String myTaskDispatchMCID = null;
    private String myTaskID = null;
    private String myTaskRunID = null;
    private String myTaskRunStatus = null;
    /**
     * Fixed at construction; a list entry can never become complete.
     */
    private final boolean amComplete;

    // Constants
    public static final String XML_ELEMENT_NAME = "taskrun";
    public static final String RECORD_TYPE = "TaskRuns";
    private static final String TASK_RUN_TYPE = "FS";
    public static final String DATABASE_TABLE = "TaskRuns";

    /**
     * Callers read the result by index, so column order here matters.
     */
    static final String EXISTS_SQL = "SELECT modificationTime, taskRunStatus" +
                            " from TaskRuns WHERE taskRunId = ?";

    /**
     * The placeholder order must match getDBParams.
     */
    static final String INSERT_SQL = "INSERT INTO TaskRuns(taskID,"
                                  + " taskDispatchMcId, taskDispatchFssId, taskDispatchTime,"
                                  + " taskRunStatus, expiryTime, modificationTime, localAvailableTime,"
                                  + "scheduledDispatchTime, taskRunId)"
                                  + " VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Same parameter order as INSERT_SQL, with taskRunId last for the WHERE clause, so getDBParams
     * serves both statements.
     */
    static final String UPDATE_SQL = "UPDATE TaskRuns SET taskId=?, "
                           + "taskDispatchMcId=?, taskDispatchFssId=?,"
                           + " taskDispatchTime=?, taskRunStatus=?,"
                           + " expiryTime=?, modificationTime=?, localAvailableTime=?,"
                           + " scheduledDispatchTime=? WHERE taskRunId=?";

}
