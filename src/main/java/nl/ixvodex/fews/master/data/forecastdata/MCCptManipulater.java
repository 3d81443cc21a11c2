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
 * Manipulator for MCCpt XML records.
 */
public class MCCptManipulater extends SynchDataManipulater
{
    /**
     * Creates a MCCpt manipulater.
     */
    public MCCptManipulater()
    {
        // The record type passed here is the table name "MCCpts", which equals MCCpt.RECORD_TYPE
        // and is checked against incoming queries.
        super(MCCpt.DATABASE_TABLE, false, MCCpt.XML_ELEMENT_NAME, true);
    }

    /**
     * Get all Task Run Ids necessary retrieve the listed objects from the database, according to the filter contained
     * in the query element
     * 
     * @param theQuery
     *          XML query filter element with one sub read3 with the following attributes: <ul> <li>taskrunid =
     *          {searchId}</li> </ul> ex. &lt;query&gt; &lt;read3 taskrunid = "A"&gt; &lt;/query&gt;
     *          If not specified, all the identifiers are retrieved.
     * @param theConn
     *          the database connection to use
     * @return SynchQuery object containing the identifiers
     * 
     * @throws MCException
     *           on error
     */
    @Override
    public SynchQuery getFromDatabase(Document theQuery, DatabaseConnection theConn) throws MCException
    {
        // The column order must match the indices read by MCCpt(Object[]). The 5 columns make
        // every result a complete object.
        String aQuery = "SELECT taskRunId, creationTime, mcId, fssId, cptId " +
                        "FROM MCCpts";
        return runDatabaseQuery(aQuery, theQuery, theConn);
    }

    /**
     * Returns False to indicate that MCCpts are not mutable objects. Thus, creation/modification times are (and must
     * be) identical so we return false for this method to avoid unnecessary checking.
     * 
     * @return false to indicate immutable objects
     */
    @Override
    public boolean isMutable()
    {
        // No modification time is tracked. MCCpt.insert compares creation times instead.
        return false;
    }

    /**
     * Gets all the listable information for the MCCpts.
     * 
     * @param theQuery
     *          XML query filter element
     * @param theConn
     *          the database connection to use
     * 
     * <pre>
     *          attributes:
     *          &lt;ul&gt;
     *          &lt;li&gt;taskruns = {searchId}&lt;/li&gt;
     *          &lt;/ul&gt;
     *          ex. &lt;query&gt;
     *          &lt;read3 taskrun = &quot;A&quot;&gt;
     *          &lt;/query&gt;
     *          If not specified, all the information is retrieved.
     * </pre>
     * 
     * @return SynchQuery object containing the listable information
     * 
     * @throws MCException
     *           on error
     */
    @Override
    public SynchQuery getListFromDatabase(Document theQuery, DatabaseConnection theConn) throws MCException
    {
        // Only 2 columns are selected, so MCCpt(Object[]) builds incomplete objects from these
        // rows.
        String aQuery = "SELECT taskRunId, creationTime" + 
                        " FROM MCCpts";
        return runDatabaseQuery(aQuery, theQuery, theConn);
    }

    /**
     * Builds and runs a query for this record type
     * @param theDataSelectQuery
     *          SQL query to select the relevant fields from the database for the record type
     * @param theParams
     *          XML query filter element which may include filter attributes
     * @param theConn
     *          the database connection to use when querying the database
     * @return SynchQuery object suitable for querying the database
     * @throws MCException
     */
    private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams, DatabaseConnection theConn) throws MCException
    {
        // A query naming any other record type is rejected before SQL is built.
        if (! checkRecordType(theParams, getRecordType()))
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");
        }

        // Set up the DatabaseQuerier object
        Map aPKSpecifier = new HashMap(1);
        // The key is the single column taskRunId, exposed in XML as taskrunid.
        aPKSpecifier.put("taskRunId", "taskrunid");
        // No modification-time column is given, in line with isMutable returning false. taskRunId
        // is passed as the third argument, where ImportStatusManipulater passes null.
        DatabaseQuerier aQuerier = new DatabaseQuerier(null, aPKSpecifier, "taskRunId", theConn);
        aQuerier.setQuery(theDataSelectQuery, null, theParams, this);

        // Create and return the query
        return aQuerier.setupQuery(this);
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getExistsQuery()
     */
    @Override
    protected String getExistsQuery()
    {
        return MCCpt.EXISTS_SQL;
    }
    
    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getInsertQuery()
     */
    @Override
    protected String getInsertQuery()
    {
        return MCCpt.INSERT_SQL;
    }
    
    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getUpdateQuery()
     */
    @Override
    protected String getUpdateQuery()
    {
        return MCCpt.UPDATE_SQL;
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromDbQuery(java.lang.Object[])
     */
    @Override
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException
    {
        return new MCCpt(theData);
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromXml(Node, boolean)
     */
    @Override
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
    {
        return new MCCpt(theData, isComplete);
    }
}
