package nl.ixvodex.fews.master.data.configdata;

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
 * Insert / Retrieve ConfigData from the database.
 */
public class ConfigRevisionSetManipulater extends SynchDataManipulater
{
    public ConfigRevisionSetManipulater()
    {
        // Ties this manipulater to ConfigRevisionSet's record type and XML element name.
        super(ConfigRevisionSet.RECORD_TYPE,true,ConfigRevisionSet.XML_ELEMENT_NAME,false);
    }// end Constructor: ConfigRevisionSetManipulater()

    /**
     * Retrieves data from the database
     * @param theParams The parameters from the SOAP message. May be null if none were sent.
     * @param theConn The database connection to retreive the data from.
     * @return A synch query avaialbel to retrieve the data from
     */
    public SynchQuery getFromDatabase(Document theParams,DatabaseConnection theConn) throws MCException
    {
        // WARNING: The order here is crucial.
        String sqlQuery =
            "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, dataSet " +
            "FROM "+ConfigRevisionSet.RECORD_TYPE;
        // The column order must match the indices read by ConfigRevisionSet(Object[]): revisionId
        // and creationTime first, then creationUserId, commentText, numberOfChanges and dataSet at
        // indices 2 to 5. Reordering feeds values into the wrong fields or makes the casts fail.
        return runDatabaseQuery(sqlQuery, theParams, theConn);
    }// end getFromDatabase(Document)


    public SynchQuery getListFromDatabase(Document theParams,DatabaseConnection theConn) throws MCException
    {
        // WARNING: The order here is crucial.
        String sqlQuery =
            "SELECT revisionId, creationTime " +
            "FROM "+ConfigRevisionSet.RECORD_TYPE;
        // Only two columns are selected, so each row has length 2, not beyond IDENT_INDEX. Each
        // row becomes an incomplete ConfigRevisionSet with no BLOB.
        return runDatabaseQuery(sqlQuery, theParams, theConn);
    }// end getListFromDatabase(Document)

    /**
     * Returns the query for determining if a given data set already exists on the database
     * @return The exists query
     */
    protected String getExistsQuery()
    {
        return ConfigRevisionSet.EXISTS_SQL;
    }// end getExistsQuery()

    /**
     * Returns the query for inserting a data set into the database
     * @return The inserts query
     */
    protected String getInsertQuery()
    {
        return ConfigRevisionSet.INSERT_SQL;
    }// end getInsertQuery()

    /**
     * Returns the query for updating a data set on the database
     * @return The update query
     */
    protected String getUpdateQuery()
    {
        return ConfigRevisionSet.UPDATE_SQL;
    }// end getUpdateQuery()

    /**
     * Creates the SynchData object. Note the items in the data array should be in exactly the same order
     * as the columns defined by the query SQL for the query on the database
     * @param theData The data array, in order as defined by the query SQL
     * @return The synch data object constructed from the array
     */
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException
    {
        return new ConfigRevisionSet(theData);
    }// end constructFromDbQuery(Object[])

    /**
     * Creates the synch data object from its XML metadata.
     * @param theData The metadata node
     * @param isComplete True sets to a complete object.
     * @return The newly created SynchData object
     */
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
    {
        return new ConfigRevisionSet(theData,isComplete);
    }// end constructFromXml

    /**
     * Indicates whether records of this type may be changed after creation.
     * @return false, config revision sets are immutable
     */
    public boolean isMutable()
    {
        return false;
    }// end isMutable

    /**
     * Looks up all local ConfigData Objects to find out which ones match the search.
     * @param sqlQuery The select query to run
     * @param params The search parameters
     * @param dbConn The database connection
     * @return The set up synch query
     * @throws MCException if the record type is incorrect or the query cannot be set up
     */
    private SynchQuery runDatabaseQuery(String sqlQuery, Document params, DatabaseConnection dbConn) throws MCException
    {
        // Check that the record type is correct
        if(!checkRecordType(params,getRecordType()))
        {
            // A request for another record type is refused before any query is built.
            throw new MCInvalidRequestException("ErrorInvalidMessage","Search parameter has incorrect record type.");
        }// end if
        // This is a single primary key (so must be specified).
        Map<String,String> pkSpecifier = new HashMap<String,String>(1);
        // The single entry keys the column revisionId to the attribute name revisionid used in the
        // XML metadata, since a revision set is identified by that id alone.
        pkSpecifier.put("revisionId","revisionid");
        DatabaseQuerier querier = new DatabaseQuerier(null,pkSpecifier,null,dbConn);
        querier.setQuery(sqlQuery,null,params,this);
        return querier.setupQuery(this);
    }// end runDatabaseQuery

}// end class ConfigRevisionSetManipulator
