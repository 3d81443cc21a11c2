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
 * This class maps XML query requests for import statuses onto the ImportStatus table and builds
 * ImportStatus objects from the results.
 */
public class ImportStatusManipulater extends SynchDataManipulater
{
    /**
     * Creates an ImportStatus manipulater.
     */
    public ImportStatusManipulater()
    {
        super("ImportStatus", false, ImportStatus.XML_ELEMENT_NAME, false);
    }

    /**
     * Get all Import Status Ids necessary retrieve the listed objects from the
     * database, according to the filter contained in the query element
     *
     * @param theQuery      XML query filter element
     * @param theConn       the connection to use when obtaining the objects
     *
     *          XML query filter element with one sub read3 with the following
     *          attributes: <ul> <li>importstatusmcid = {searchId}</li>
     *          </ul>
     *          ex. &lt;query&gt;
     *          &lt;read3 importstatusmcid = "A"&gt;
     *          &lt;/query&gt;
     *          If not specified, all the identifiers are retrieved.
     * @return SynchQuery object containing the identifiers
     *
     * @throws MCException
     *             on error
     */
    @Override
    public SynchQuery getFromDatabase(Document theQuery, DatabaseConnection theConn) throws MCException
    {
        // The column order must match the indices read by ImportStatus(Object[]). The 11 columns
        // make every result a complete object.
        String aQuery = "SELECT mcId, dataFeedId, modificationTime, " +
                        "directory, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log, " +
                        "creationTime, expiryTime " +
                        " FROM ImportStatus";
        return runDatabaseQuery(aQuery, theQuery, theConn);
    }

    /**
     * Returns true to indicate that ImportStatuses are mutable objects. This
     * results in the modificationTime being included in the query result for
     * each applicable identifier.
     * @return true to indicate mutable objects
     */
    @Override
    public boolean isMutable()
    {
        // Because import statuses are mutable, ImportStatus.insert compares modification times
        // before updating.
        return true;
    }

    /**
     * Gets all the listable information for the ImportStatuses.
     *
     * @param theQuery
     *            XML query filter element
     * @param theConn
     *            the connection to use
     *
     * <pre>
     *          XML query filter element with one sub read3 with the following
     *          attributes:
     *          &lt;ul&gt;
     *          &lt;li&gt;ImportStatuses = {searchId}&lt;/li&gt;
     *          &lt;/ul&gt;
     *          ex. &lt;query&gt;
     *          &lt;read3 ImportStatus = &quot;A&quot;&gt;
     *          &lt;/query&gt;
     *          If not specified, all the information is retrieved.
     * </pre>
     *
     * @return SynchQuery object containing the listable information
     *
     * @throws MCException
     *             on error
     */
    @Override
    public SynchQuery getListFromDatabase(Document theQuery, DatabaseConnection theConn) throws MCException
    {
        // Only 3 columns are selected, so ImportStatus(Object[]) builds incomplete objects from
        // these rows.
        String aQuery = "SELECT mcId, dataFeedId,  modificationTime"  + " FROM ImportStatus";
        return runDatabaseQuery(aQuery, theQuery, theConn);
    }

    /**
     * Builds and runs a query for this record type
     *
     * @param theDataSelectQuery
     *            SQL query to select the relevant fields from the database for
     *            the record type
     * @param theQuery
     *            XML query filter element which may include filter attributes
     * @param theConn
     *            the database connection to use when querying the database
     * @return SynchQuery object suitable for querying the database
     * @throws MCException
     */
    private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theQuery, DatabaseConnection theConn) throws MCException
    {
        // A query naming any other record type is rejected before SQL is built.
        if (! checkRecordType(theQuery, getRecordType()))
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                            "Search parameter has incorrect record type.");
        }

        // Set up the DatabaseQuerier object
        Map aPKSpecifier = new HashMap(1);
        // Each entry maps a database key column to its XML attribute name. Both are needed because
        // the key is mcId plus dataFeedId.
        aPKSpecifier.put("mcId", "importstatusmcid");
        aPKSpecifier.put("dataFeedId", "datafeedid");
        // The modification-time column is passed here in line with isMutable returning true.
        // MCCptManipulater passes null in this place.
        DatabaseQuerier aQuerier = new DatabaseQuerier("modificationTime", aPKSpecifier, null, theConn);
        aQuerier.setQuery(theDataSelectQuery, null, theQuery, this);

        // Create and return the query
        return aQuerier.setupQuery(this);
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getExistsQuery()
     */
    @Override
    protected String getExistsQuery()
    {
        return ImportStatus.EXISTS_SQL;
    }
    
    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getInsertQuery()
     */
    @Override
    protected String getInsertQuery()
    {
        return ImportStatus.INSERT_SQL;
    }
    
    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getUpdateQuery()
     */
    @Override
    protected String getUpdateQuery()
    {
        return ImportStatus.UPDATE_SQL;
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromDbQuery(java.lang.Object[])
     */
    @Override
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException
    {
        return new ImportStatus(theData);
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromXml(Node, boolean)
     */
    @Override
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
    {
        return new ImportStatus(theData, isComplete);
    }
}
