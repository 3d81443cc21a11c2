/*
 * Holds one task record that is copied between MasterControllers and converts it between three
 * forms: an XML element, a database row array and the parameter list for the Tasks table. A Task
 * is either complete, carrying every column, or incomplete, carrying only the task id and
 * modification time, as built from a list query row or list XML. insert and getLobData refuse
 * incomplete ones. The row constructor and getDBParams translate between Java null and the
 * DatabaseConnection NULL_* sentinels, while insert uses the stored modification time to decide
 * whether a row is written.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stores permanent task data that is shared between MasterControllers
 */

public final class Task extends SynchData {
    private static final long serialVersionUID = -4455209110391148068L;

    Task(Node theMetadata, boolean isComplete) throws MCException {
        // The element must be named task; this check sits outside the try below, so a wrong name
        // surfaces with its own message rather than the generic parse error.
        if (!theMetadata.getNodeName().equals(XML_ELEMENT_NAME))
            throw new MCInvalidRequestException(
                    "ErrorInvalidMessage",
                    "Attempting to create Task with wrong XML node. Got "
                            + theMetadata.getNodeName());
        amComplete = isComplete;
        // Every attribute lookup goes through this map; a missing required attribute makes
        // getNamedItem return null, and the resulting NullPointerException is caught below and
        // reported as an invalid message.
        NamedNodeMap theData = theMetadata.getAttributes();
        try {
            // taskid and modificationtime are read for both forms, so list XML holding only these
            // two attributes still yields a usable incomplete Task.
            myTaskID = theData.getNamedItem("taskid").getNodeValue();
            myModificationTime = StringUtils.parseTime(theData.getNamedItem("modificationtime").getNodeValue());
            // Only a complete element must carry the remaining attributes; the task properties
            // never travel in XML and are set separately through setLobData.
            if (amComplete) {
                myWorkFlowID = theData.getNamedItem("workflowid").getNodeValue();
                // Boolean.valueOf yields true only for the text true in any letter case; any other
                // value, such as yes or 1, gives false.
                amAbleToFailover = Boolean.valueOf(theData.getNamedItem("canfailover").getNodeValue());
                // A non-numeric priority throws NumberFormatException, which is wrapped into the
                // same parse error.
                myPriority = new Integer(theData.getNamedItem("priority").getNodeValue());
                myStatus = theData.getNamedItem("taskstatus").getNodeValue();
                myCreationTaskRunID = theData.getNamedItem("creationtaskrunid").getNodeValue();
                myCreationTime = StringUtils.parseTime(theData.getNamedItem("creationtime").getNodeValue());
                myOwnerMCID = theData.getNamedItem("ownermcid").getNodeValue();
                // The attributes from here on are optional: an absent one leaves its field null,
                // and addMetaData in turn omits it on output.
                if (theData.getNamedItem("expirytime") == null)
                    myExpiryTime = null;
                else
                    myExpiryTime = StringUtils.parseTime(theData.getNamedItem("expirytime").getNodeValue());
                if (theData.getNamedItem("firstduetime") == null)
                    myFirstDueTime = null;
                else
                    myFirstDueTime = StringUtils.parseTime(theData.getNamedItem("firstduetime").getNodeValue());
                if (theData.getNamedItem("repeattime") == null)
                    myRepeatPeriod = null;
                else
                    myRepeatPeriod = StringUtils.parseInterval(theData.getNamedItem("repeattime").getNodeValue());
                if (theData.getNamedItem("pendingsincetime") == null)
                    myPendingSinceTime = null;
                else
                    myPendingSinceTime = StringUtils.parseTime(theData.getNamedItem("pendingsincetime").getNodeValue());
                if (theData.getNamedItem("description") == null)
                    myDescription = null;
                else
                    myDescription = theData.getNamedItem("description").getNodeValue();

                if (theData.getNamedItem("repeatuntiltime") == null)
                    myRepeatUntilTime = null;
                else
                    myRepeatUntilTime = StringUtils.parseTime(theData.getNamedItem("repeatuntiltime").getNodeValue());
                if (theData.getNamedItem("tasktag") == null)
                    myTaskTag = null;
                else
                    myTaskTag = theData.getNamedItem("tasktag").getNodeValue();
                if (theData.getNamedItem("whatifid") == null)
                    myWhatIfId = null;
                else
                    myWhatIfId = theData.getNamedItem("whatifid").getNodeValue();
                Node namedItem = theData.getNamedItem("encodedtaskrepeattime");
                encodedTaskRepeatTime = namedItem == null ? null : namedItem.getNodeValue();
            }
        } catch (Exception e) {
            // Any parsing failure, including a badly formatted time or interval, is reported as an
            // invalid request with the cause attached.
            throw new MCInvalidRequestException(
                    "ErrorInvalidMessage",
                    "Error parsing Task XML metadata", e);
        }
    }

    Task(Object[] theData) throws MCException {
        // Rows from the list query have only taskId and modificationTime, so a length of 2 is not
        // greater than MANAGE_INDEX and the Task is incomplete; the full query returns 19 columns.
        amComplete = (theData.length > MANAGE_INDEX);
        myTaskID = (String) theData[0];
        myModificationTime = (Date) theData[1];
        // Indices from MANAGE_INDEX follow the column order of the full SELECT in
        // TaskManipulater.getFromDatabase; for example index 4 is canRunOnFailover and index 12 is
        // taskProperties, so changing either list without the other shifts every later field.
        if (amComplete) {
            myWorkFlowID = (String) theData[MANAGE_INDEX];
            myOwnerMCID = (String) theData[MANAGE_INDEX + 1];
            // The failover flag is stored as an Integer and is true only when it equals
            // DatabaseConnection.TRUE.
            amAbleToFailover = ((Integer) theData[MANAGE_INDEX + 2]).equals(DatabaseConnection.TRUE);
            myPriority = (Integer) theData[MANAGE_INDEX + 3];
            // Database nulls arrive as DatabaseConnection sentinel objects rather than Java null,
            // since equals is called on each element; they are turned back into null here, the
            // reverse of what getDBParams does.
            myFirstDueTime = theData[MANAGE_INDEX + 4].equals(DatabaseConnection.NULL_DATE) ? null : (Date) theData[MANAGE_INDEX + 4];
            myRepeatPeriod = theData[MANAGE_INDEX + 5].equals(DatabaseConnection.NULL_INTERVAL) ? null : (Interval) theData[MANAGE_INDEX + 5];
            myStatus = (String) theData[MANAGE_INDEX + 6];
            myPendingSinceTime = theData[MANAGE_INDEX + 7].equals(DatabaseConnection.NULL_DATE) ? null : (Date) theData[MANAGE_INDEX + 7];
            myCreationTaskRunID = (String) theData[MANAGE_INDEX + 8];
            myCreationTime = (Date) theData[MANAGE_INDEX + 9];
            myTaskProperties = theData[MANAGE_INDEX + 10].equals(DatabaseConnection.NULL_CLOB) ? null : (char[]) theData[MANAGE_INDEX + 10];
            myExpiryTime = theData[MANAGE_INDEX + 11].equals(DatabaseConnection.NULL_DATE) ? null : (Date) theData[MANAGE_INDEX + 11];
            myDescription = theData[MANAGE_INDEX + 12].equals(DatabaseConnection.NULL_STRING) ? null : (String) theData[MANAGE_INDEX + 12];
            myRepeatUntilTime = theData[MANAGE_INDEX + 13].equals(DatabaseConnection.NULL_DATE) ? null : (Date) theData[MANAGE_INDEX + 13];
            myTaskTag = theData[MANAGE_INDEX + 14].equals(DatabaseConnection.NULL_STRING) ? null : (String) theData[MANAGE_INDEX + 14];
            myWhatIfId = theData[MANAGE_INDEX + 15].equals(DatabaseConnection.NULL_STRING) ? null : (String) theData[MANAGE_INDEX + 15];
            encodedTaskRepeatTime = theData[MANAGE_INDEX + 16].equals(DatabaseConnection.NULL_STRING) ? null : (String) theData[MANAGE_INDEX + 16];
        }
    }

    @Override
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException {
        // Only a complete Task holds every column, so an incomplete one cannot be written.
        if (!amComplete)
            throw new MCInvalidRequestException(
                    "ErrorInvalidMessage",
                    "Attempting to insert incomplete Task entry into the database");
        // The existence check and the write share one transaction; endTransaction runs in the
        // finally block even when a query throws.
        theConn.beginTransaction();
        try {
            Object[] anExisting = theConn.executeQueryOneRow(Task.EXISTS_SQL,
                    new Object[]{myTaskID});
            // With no existing row the task is inserted; otherwise it replaces the stored row only
            // when forced or strictly newer. For example, a stored time of 10:00 and an incoming
            // 09:00 with isOverwriteNewer false leave the row untouched, equal times also skip the
            // update, and the transaction is still committed.
            if (anExisting == null)
                theConn.executeStatement(Task.INSERT_SQL, getDBParams());
            else if (isOverwriteNewer
                    || (myModificationTime.after((java.util.Date) anExisting[0])))
                theConn.executeStatement(Task.UPDATE_SQL, getDBParams());
            theConn.commit();
        } finally {
            theConn.endTransaction();
        }
    }

    public String getTaskId() {
        return myTaskID;
    }

    @Override
    public Object[] getDBParams() {
        // The order must match the column lists of INSERT_SQL and UPDATE_SQL, 20 values in all;
        // taskId comes last so the same array fills the WHERE clause of the update. Null fields
        // become the DatabaseConnection sentinels, and localAvailableTime is set to the time of
        // this call, so each call gives a fresh timestamp.
        return new Object[]{myWorkFlowID, myOwnerMCID,
                amAbleToFailover ? DatabaseConnection.TRUE
                        : DatabaseConnection.FALSE, myPriority,
                myFirstDueTime == null ? DatabaseConnection.NULL_DATE
                        : myFirstDueTime,
                myRepeatPeriod == null ? DatabaseConnection.NULL_INTERVAL
                        : myRepeatPeriod,
                myDescription == null ? DatabaseConnection.NULL_STRING
                        : myDescription, myStatus,
                myCreationTaskRunID, myCreationTime,
                myTaskProperties == null ? DatabaseConnection.NULL_CLOB
                        : myTaskProperties,
                myExpiryTime == null ? DatabaseConnection.NULL_DATE
                        : myExpiryTime, myModificationTime,
                myPendingSinceTime == null ? DatabaseConnection.NULL_DATE
                        : myPendingSinceTime,
                (myRepeatUntilTime == null ? DatabaseConnection.NULL_DATE
                        : myRepeatUntilTime),
                new java.util.Date(),
                (myTaskTag == null ? DatabaseConnection.NULL_STRING
                        : myTaskTag),
                (myWhatIfId == null ? DatabaseConnection.NULL_STRING
                        : myWhatIfId),
                (encodedTaskRepeatTime == null ? DatabaseConnection.NULL_STRING
                        : encodedTaskRepeatTime), myTaskID};
    }

    @Override
    protected void addMetaData(Node theRoot) throws MCException {
        // Writes the full XML form that the XML constructor reads back with isComplete true;
        // optional fields are written only when set, and the task properties are left out. Any
        // exception, including one from time formatting, is reported as MCUnavailableException.
        try {
            Element aTask = theRoot.getOwnerDocument().createElement(
                    XML_ELEMENT_NAME);
            aTask.setAttribute("taskid", myTaskID);
            aTask.setAttribute("canfailover", String.valueOf(amAbleToFailover));
            aTask.setAttribute("creationtaskrunid", myCreationTaskRunID);
            aTask.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            aTask.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            aTask.setAttribute("ownermcid", myOwnerMCID);
            aTask.setAttribute("workflowid", myWorkFlowID);
            aTask.setAttribute("taskstatus", myStatus);
            aTask.setAttribute("priority", String.valueOf(myPriority));
            aTask.setAttribute("ownermcid", myOwnerMCID);
            if (myFirstDueTime != null)
                aTask.setAttribute("firstduetime", StringUtils
                        .formatTime(myFirstDueTime));
            if (myRepeatPeriod != null)
                aTask.setAttribute("repeattime", StringUtils
                        .formatInterval(myRepeatPeriod));
            if (myExpiryTime != null)
                aTask.setAttribute("expirytime", StringUtils
                        .formatTime(myExpiryTime));
            if (myPendingSinceTime != null)
                aTask.setAttribute("pendingsincetime", StringUtils
                        .formatTime(myPendingSinceTime));
            if (myDescription != null)
                aTask.setAttribute("description", myDescription);
            if (myRepeatUntilTime != null)
                aTask.setAttribute("repeatuntiltime", StringUtils
                        .formatTime(myRepeatUntilTime));
            if (myTaskTag != null)
                aTask.setAttribute("tasktag", myTaskTag);
            if (myWhatIfId != null)
                aTask.setAttribute("whatifid", myWhatIfId);
            if (encodedTaskRepeatTime != null)
                aTask.setAttribute("encodedtaskrepeattime", encodedTaskRepeatTime);
            theRoot.appendChild(aTask);
        } catch (Exception e) {
            throw new MCUnavailableException(
                    "Unable to obtain Task metadata", e);
        }
    }

    @Override
    protected void addListData(Node theRoot) throws MCException {
        // Writes only the two attributes the XML constructor reads for an incomplete Task, giving
        // the short form used for listing records.
        try {
            Element aTask = theRoot.getOwnerDocument().createElement(
                    XML_ELEMENT_NAME);
            aTask.setAttribute("taskid", myTaskID);
            aTask.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            theRoot.appendChild(aTask);
        } catch (Exception e) {
            throw new MCUnavailableException(
                    "Unable to obtain Task metadata", e);
        }
    }

    @Override
    protected Object getLobData(int theBlobIndex) throws MCException {
        // The index is ignored because the task properties are the only LOB, as NUM_BLOBS states;
        // the result may be null when none are stored.
        if (!amComplete)
            throw new MCInvalidRequestException(
                    "ErrorInvalidMessage",
                    "Request for BLOB data from incomplete object");
        return myTaskProperties;
    }

    @Override
    protected int getNumLobs() {
        return NUM_BLOBS;
    }

    @Override
    public int getLobSize() {
        // Size is counted in characters of the properties array and is 0 when none are set.
        return myTaskProperties == null ? 0
                : myTaskProperties.length;
    }

    @Override
    public boolean isComplete() {
        return amComplete;
    }

    @Override
    public String getDBTableName() {
        return DATABASE_TABLE;
    }

    @Override
    public Date getLastModification() throws MCException {
        return myModificationTime;
    }

    @Override
    public Object[] getPrimaryKey() throws MCException {
        // The key is the task id alone, matching the taskId lookup in EXISTS_SQL and the WHERE
        // clause of UPDATE_SQL.
        return new String[]{myTaskID};
    }

    @Override
    public void setExpiryTime(Date theExpiryTime) throws MCException {
        // Only the in-memory field changes; the modification time is left as is, so this alone
        // does not make insert see the record as newer.
        myExpiryTime = theExpiryTime;
    }

    @Override
    public Object[] getSystemActivityInformation() throws MCException {
        return null;
    }

    /**
     * Set the task properties stored as BLOB data.
     *
     * @param theData Object representing the BLOB data as returned from
     *                getLobData. Might be null if no BLOB data is stored.
     */
    @Override
    public void setLobData(Object theData) {
        // Only char[] or null is accepted, matching the type getLobData returns; anything else
        // throws IllegalArgumentException.
        if (theData == null)
            myTaskProperties = null;
        else if (theData instanceof char[])
            myTaskProperties = (char[]) theData;
        else
            throw new IllegalArgumentException(
                    "Wrong type passed to setLobData method");
    }

    @Override
    public void setTaskRunId(String theTaskRunId) {
        // does nothing
    }

    @Override
    public String getTaskRunId() {
        // does nothing
        return null;
    }

    private String myTaskID = null;

    private String myWorkFlowID = null;

    private String myOwnerMCID = null;

    private boolean amAbleToFailover;

    private Integer myPriority;

    private Date myFirstDueTime = null;

    private Date myRepeatUntilTime = null;

    private Interval myRepeatPeriod = null;

    private String myStatus = null;

    private String myCreationTaskRunID = null;

    private Date myCreationTime = null;

    /**
     * Task properties form the single LOB column; they are filled from the database row or by
     * setLobData, never from XML.
     */
    private char[] myTaskProperties = null;

    private Date myExpiryTime = null;

    /**
     * When false, only myTaskID and myModificationTime are set and the other fields keep their
     * defaults.
     */
    private boolean amComplete = false;

    private Date myPendingSinceTime = null;

    /**
     * Compared in insert with the stored modificationTime to decide whether an existing row is
     * replaced.
     */
    private Date myModificationTime = null;

    private String myDescription = null;

    private String myTaskTag = null;

    private String myWhatIfId = null;

    /**
     * Kept as text beside myRepeatPeriod and copied unchanged to the database and the XML form.
     */
    private String encodedTaskRepeatTime = null;

    private static final int NUM_BLOBS = 1;

    public static final String XML_ELEMENT_NAME = "task";

    public static final String RECORD_TYPE = "Tasks";

    public static final String DATABASE_TABLE = "Tasks";

    /**
     * Position in a database row where the full-record columns begin; positions 0 and 1 hold
     * taskId and modificationTime.
     */
    private static final int MANAGE_INDEX = 2;

    private static final int TASK_INDEX = 6;

    /**
     * Returns only the stored modificationTime, which insert compares against this object's own.
     */
    static final String EXISTS_SQL = "SELECT modificationTime FROM Tasks WHERE taskId = ?";

    /**
     * Its 20 placeholders are bound in getDBParams order, ending with taskId.
     */
    static final String INSERT_SQL = "INSERT INTO Tasks "
            + "(workflowId,ownerMcId,canRunOnFailover,taskPriority,taskFirstDueTime,taskRepeatTime, description, taskStatus,"
            + "creationTaskRunId,creationTime,taskProperties,expiryTime, modificationTime, "
            + "taskPendingSinceTime, taskRepeatUntilTime, localAvailableTime, taskTag, whatIfId, encodedTaskRepeatTime, taskId) "
            + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Uses the same parameter array as INSERT_SQL, so the taskId in the last position binds to the
     * WHERE clause.
     */
    static final String UPDATE_SQL = "UPDATE Tasks "
            + "SET workflowId=?,ownerMcId=?,canRunOnFailover=?, taskPriority=?,taskFirstDueTime=?,taskRepeatTime=?, description=?, taskStatus=?,"
            + "creationTaskRunId=?,creationTime=?,taskProperties=?,expiryTime=?, modificationTime=?,taskPendingSinceTime=?, taskRepeatUntilTime=?, localAvailableTime=?, taskTag=?, whatIfId=?,encodedTaskRepeatTime=? "
            + "WHERE taskId = ?";

}
