/*
 * Connects Task records to the synchronisation machinery of SynchDataManipulater: it supplies the
 * full and the list SELECT, the exists, insert and update SQL kept on Task, and factories that
 * build a Task from a database row or an XML element. Both queries go through runDatabaseQuery,
 * which checks the requested record type and then sets up a DatabaseQuerier keyed on taskId.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Data manipulater for Task records
 */

public class TaskManipulater extends SynchDataManipulater {

    public TaskManipulater() {
        super("Tasks", true, Task.XML_ELEMENT_NAME, false);
    }

    @Override
    public SynchQuery getFromDatabase(Document theParams,
            DatabaseConnection theConn) throws MCException {
        // Column order must match the row indices read by the Task array constructor: taskId and
        // modificationTime take positions 0 and 1, and the remaining 17 columns start at
        // MANAGE_INDEX.
        String aSQL = "SELECT taskId, modificationTime, workflowId, ownerMcId,"
                + " canRunOnFailover, taskPriority, taskFirstDueTime, taskRepeatTime AS FROMINTERVAL_taskRepeatTime, taskStatus, "
                + "taskPendingSinceTime, creationTaskRunId, creationTime, taskProperties, expiryTime, description, taskRepeatUntilTime, taskTag, whatIfId, encodedTaskRepeatTime FROM Tasks";
        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException {
        // Rows of this two-column query have length 2, so a Task built from one by
        // constructFromDbQuery is incomplete.
        String aSQL = "SELECT taskId, modificationTime FROM Tasks";
        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams, DatabaseConnection theConn) throws MCException {
        // The request document must name this manipulater's record type, otherwise it is rejected
        // before any SQL runs.
        if (!checkRecordType(theParams, getRecordType()))
            throw new MCInvalidRequestException(
                    "ErrorInvalidMessage",
                    "Search parameter has incorrect record type.");

        // Pairs the taskId column with the taskid attribute name that Task uses in its XML form.
        Map aPKSpecifier = new HashMap(1);
        aPKSpecifier.put("taskId", "taskid");
        DatabaseQuerier aQuerier = new DatabaseQuerier("modificationTime", aPKSpecifier, null, theConn);
        aQuerier.setQuery(theDataSelectQuery, null, theParams, this);
        return aQuerier.setupQuery(this);
    }

    @Override
    protected String getExistsQuery() {
        return Task.EXISTS_SQL;
    }

    @Override
    protected String getInsertQuery() {
        return Task.INSERT_SQL;
    }

    @Override
    protected String getUpdateQuery() {
        return Task.UPDATE_SQL;
    }

    @Override
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException {
        // Whether the result is complete follows from the row length, as decided in the Task array
        // constructor.
        return new Task(theData);
    }

    @Override
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException {
        return new Task(theData, isComplete);
    }

}
