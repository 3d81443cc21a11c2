/*
 * Maps TaskRuns table rows to TaskRun records for synchronisation. Two SELECT statements, one with
 * every column and one with only the key and modification time, both go through runDatabaseQuery.
 * That method checks the request's record type and wraps the SQL in a DatabaseQuerier keyed on
 * taskRunId. The exists, insert and update statements and the two factory methods are handed to
 * the base class through overrides, and TaskRun builds each record from either a result row or an
 * XML node.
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

public class TaskRunManipulater extends SynchDataManipulater
{

    public TaskRunManipulater()
    {
        // Passes the base class the record type "TaskRuns", the XML element name "taskrun" and two
        // flags.
        super("TaskRuns", false, "taskrun", true);

    }

    public SynchQuery getFromDatabase(final Document theParams, final DatabaseConnection theConn)
        throws MCException
    {

        // The column order here decides the order of values in each row handed to
        // constructFromDbQuery.
        String aSQL =
            "SELECT taskRunId, modificationTime, taskId, taskDispatchMCId,"
                + " taskDispatchFSSId, taskDispatchTime, scheduledDispatchTime,"
                + " taskRunStatus, expiryTime FROM TaskRuns";

        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    public boolean isMutable()
    {
        return true;
    }

    public SynchQuery getListFromDatabase(final Document theParams, final DatabaseConnection theConn)
        throws MCException
    {

        // The listing query carries only the key and modification time, which is enough to compare
        // versions without loading the other columns.
        String aSQL = "SELECT taskRunId, modificationTime FROM TaskRuns";

        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    /**
     * Runs the given select query, restricted by the search parameters.
     */
    private SynchQuery runDatabaseQuery(final String theDataSelectQuery,
                                           final Document theParams,
                                           final DatabaseConnection theConn) throws MCException
    {
        // Check that the record type is correct
        if (!checkRecordType(theParams, getRecordType()))
        {
            // A request whose parameters name another record type is rejected before any SQL is
            // built.
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Search parameter has incorrect record type.");
        }

        // Construct the query
        Map aPKSpecifier = new HashMap(1);
        // Pairs the key column with its lowercase XML attribute name; task runs have a single key
        // column.
        aPKSpecifier.put("taskRunId", "taskrunid");
        DatabaseQuerier aQuerier =
            new DatabaseQuerier("modificationTime", aPKSpecifier, "taskRunId",
                                theConn);

        // The query text and search parameters are set first; setupQuery then produces the
        // SynchQuery returned to the caller.
        aQuerier.setQuery(theDataSelectQuery, null, theParams, this);
        return aQuerier.setupQuery(this);

    }

    protected String getExistsQuery()
    {
        // Returns the stored modificationTime and taskRunStatus for one taskRunId, which is the
        // only parameter.
        return "SELECT modificationTime, taskRunStatus from TaskRuns WHERE taskRunId = ?";
    }

    protected String getInsertQuery()
    {
        // Insert and update list the same columns in the same order with taskRunId last, so one
        // parameter array in that order fits both statements.
        return "INSERT INTO TaskRuns(taskID, taskDispatchMcId, taskDispatchFssId,"
            + " taskDispatchTime, taskRunStatus, expiryTime, modificationTime,"
            + " localAvailableTime,scheduledDispatchTime, taskRunId)"
            + " VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    protected String getUpdateQuery()
    {
        return "UPDATE TaskRuns SET taskId=?, taskDispatchMcId=?, taskDispatchFssId=?,"
            + " taskDispatchTime=?, taskRunStatus=?, expiryTime=?, modificationTime=?,"
            + " localAvailableTime=?, scheduledDispatchTime=?"
            + " WHERE taskRunId=?";
    }

    protected SynchData constructFromDbQuery(final Object[] theData) throws MCException
    {
        return new TaskRun(theData);
    }

    protected SynchData constructFromXml(final Node theData, final boolean isComplete)
        throws MCException
    {
        return new TaskRun(theData, isComplete);
    }

}
