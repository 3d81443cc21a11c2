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
 * Provides the functionality to manipulate TaskRunCompletion objects
 *
 */
public class TaskRunCompletionManipulater extends SynchDataManipulater {

    /**
     * Construct a TaskRunCompletionManipulater.
     */
    public TaskRunCompletionManipulater() {
        super(TaskRunCompletion.RECORD_TYPE, true,
            TaskRunCompletion.XML_ELEMENT_NAME, false);
    }

    /**
     * Get the TaskRunCompletions from the database. Searching is only performed on primary key.
     *
     * @param theParams the search parameters.
     * @param theConn the database connection.
     * @return the TaskRunCompletions from the database that match the search parameters.
     * @throws nl.ixvodex.fews.master.common.root.MCException if there is a problem getting the TaskRunCompletions
     */
    public SynchQuery getFromDatabase(Document theParams,
            DatabaseConnection theConn) throws MCException {

        // Column order must match the indices read by TaskRunCompletion(Object[]). Five columns
        // make the result complete.
        String aSQL = "SELECT taskRunId, modificationTime, taskRunCompletionTime, taskRunCompletionStatus," +
                " taskRunProperties FROM TaskRunCompletions";
        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    /**
     * Are objects of this type mutable.
     *
     * @return are objects of this type mutable.
     */
    public boolean isMutable() {
        return true;
    }

    /**
     * Get the TaskRunCompletion list from the database.
     *
     * @param theParams the search parameters
     * @param theConn the database connection
     * @return the TaskRunCompletion list from the database that match the search parameters.
     * @throws nl.ixvodex.fews.master.common.root.MCException if there is a problem getting the TaskRunCompletion list
     */
    public SynchQuery getListFromDatabase(Document theParams,
            DatabaseConnection theConn) throws MCException {
        // Two columns make TaskRunCompletion(Object[]) build incomplete list entries.
        String aSQL = "SELECT taskRunId, modificationTime FROM TaskRunCompletions";
        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    /**
     * Construct a TaskRunCompletion from database data.
     *
     * @param theData the data from the database
     * @throws nl.ixvodex.fews.master.common.root.MCException on error
     */
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException {
        return new TaskRunCompletion(theData);
    }

    /**
     * Run the TaskRunCompletion database query. Only supports searching on primary key.
     *
     * @param theDataSelectQuery the actual query.
     * @param theParams the query phrase and search parameters
     * @param theConn the database connection
     * @return the TaskRunCompletion results from the database.
     * @throws MCException on error
     */
    private SynchQuery runDatabaseQuery(
            String theDataSelectQuery,
            Document theParams,
            DatabaseConnection theConn) throws MCException {

        // First thing to do is to check that we have got the right type
        if (!checkRecordType(theParams, getRecordType())) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Search parameter has incorrect record type.");
        }

        // Only taskRunId is searchable. The map pairs the column with the attribute name taskrunid
        // used in the XML metadata.
        Map aPKSpecifier = new HashMap(1);
        aPKSpecifier.put("taskRunId", "taskrunid");
        DatabaseQuerier aQuerier = new DatabaseQuerier("modificationTime", aPKSpecifier,
                "taskRunId", theConn);
        aQuerier.setQuery(theDataSelectQuery, null, theParams, this);
        return aQuerier.setupQuery(this);
    }

    /**
     * Return the SQL for performing an exists query.
     *
     * @return the SQL for performing an exists query.
     */
    protected String getExistsQuery() {
        // These SQL constants are the same ones TaskRunCompletion.insert uses, so both paths agree
        // on column and parameter order.
        return TaskRunCompletion.EXISTS_SQL;
    }

    /**
     * Return the SQL for performing an insertion into the database.
     *
     * @return the SQL for performing an insert.
     */
    protected String getInsertQuery() {
        return TaskRunCompletion.INSERT_SQL;
    }

    /**
     * Return the SQL for performing an update.
     *
     * @return the SQL for performing an update.
     */
    protected String getUpdateQuery() {
        return TaskRunCompletion.UPDATE_SQL;
    }

    /**
     * Create a TaskRunCompletion from XML metadata.
     *
     * @param theData the XML metadata
     * @throws nl.ixvodex.fews.master.common.root.MCException if there is an error
     */
    protected SynchData constructFromXml(Node theData, boolean amComplete) throws MCException {
        // The flag decides whether completiontime and completionstatus are required in the node.
        return new TaskRunCompletion(theData, amComplete);
    }

}
