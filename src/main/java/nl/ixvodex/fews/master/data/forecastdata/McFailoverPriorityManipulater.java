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
 * SynchDataManipulator for the McFailoverPriority.
 */
public class McFailoverPriorityManipulater extends SynchDataManipulater
{
    /**
     * Create a Manipulater for the McFailoverPriority table.
     */
    public McFailoverPriorityManipulater()
    {
        // Wires this manipulater to the McFailoverPriorities table and the mcfailoverpriority XML
        // element.
        super( McFailoverPriority.DATABASE_TABLE,
               false,
               McFailoverPriority.XML_ELEMENT_NAME,
               false );
    }

    /**
     * Create a SynchData object from a database query.
     * @param theData Field contents of database query.
     * @return       The constructed object.
     * @throws MCException On error constructing the object.
     */
    @Override
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException
    {
        // Row width decides completeness. Four columns from getFromDatabase give a complete
        // object; two from getListFromDatabase give a partial one.
        return new McFailoverPriority(theData);
    }

    /**
     * Create a SynchData object from XML metadata description.
     * @param theData Document nodes describing the data.
     * @param isComplete True if this is a complete definition of the object.
     * @return        The constructed object.
     * @throws MCException On error converting the data to an object.
     */
    @Override
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
    {
        // Whether the node must carry active is decided by isComplete, not by the node itself.
        return new McFailoverPriority(theData, isComplete);
    }

    /**
     * Attempt to uniquely identify a SynchData object in the database.
     * @return     The unique identifier.
     */
    @Override
    protected String getExistsQuery()
    {
        return McFailoverPriority.EXISTS_SQL;
    }

    /**
     * Fetches data from database given the incomplete object information in the node.
     * @param theParams Document nodes describing the object to look for.
     * @param theConn   Database connection.
     * @return          The constructed object iterator.
     * @throws MCException On error querying the database.
     */
    @Override
    public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
    {
        // Column order must match the indices read by McFailoverPriority(Object[]): priority 0,
        // modificationTime 1, mcId 2, active 3.
        String sqlQuery = "SELECT priority, modificationTime, mcId, active FROM McFailoverPriorities";
        return runDatabaseQuery(sqlQuery, theParams, theConn);
    }

    /**
     * @return The string describing the query for inserting data.
     */
    @Override
    protected String getInsertQuery()
    {
        return McFailoverPriority.INSERT_SQL;
    }

    /**
     * For given query parameters this performs a search in the database
     * of the given type of SynchData Object returns list of summary information that is
     * smaller than usual complete XML representation.
     * @param theParams Document nodes describing the object to look for.
     * @param theConn   A DatabaseConnection to execute database operations on.
     * @return          The constructed object iterator.
     * @throws MCException On error querying the database.
     */
    @Override
    public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
    {
        // Only two columns, so rows from this query build partial objects (length 2 is not above
        // IDENT_INDEX).
        String sqlQuery = "SELECT priority, modificationTime FROM McFailoverPriorities";
        return runDatabaseQuery(sqlQuery, theParams, theConn);
    }

    /**
     * Update a SynchData object, that has been found to already be in the database to have an
     * earlier modification time (or from a preferred source), overwriting the
     * existing data in the database.
     * @return The string describing query for updating data.
     */
    @Override
    protected String getUpdateQuery()
    {
        return McFailoverPriority.UPDATE_SQL;
    }

    /**
     * @return True if the data managed by this manipulator is mutable, i.e.
     *         all updates completely overwrite old values.
     */
    @Override
    public boolean isMutable() {
        // Updates replace whole rows through UPDATE_SQL, which sets every non-key column.
        return true;
    }

  /**
   * Runs the query stored in <code>sqlQuery</code> on the database
   * <code>dbConn</code> with the parameters <code>params</code>
   *
   * @param sqlQuery Query to run
   * @param params Query parameters
   * @param dbConn THe database to run the query on
   * @return the result of the query run either as a SynchCompleteQuery or as a SynchSummaryQuery
   * @throws MCException on error running the query
   */
  private SynchQuery runDatabaseQuery(String sqlQuery, Document params, DatabaseConnection dbConn) throws MCException {
    // check if the query is correct
    if (!checkRecordType(params, getRecordType()))
    {
        // Parameters addressed to another record type are refused before any SQL runs.
        throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");
    }

    // Names the key column priority. This must stay in step with the name tested in
    // convertPKParamObject, which turns its text value into an Integer.
    Map pkSpecifier = new HashMap(1);
    pkSpecifier.put("priority", "priority");

    // Run the query
    DatabaseQuerier querier = new DatabaseQuerier("modificationTime", pkSpecifier, null, dbConn);
    // Both the full and the list query go through here, so the record-type check and key handling
    // are shared.
    querier.setQuery(sqlQuery, null, params, this);
    return querier.setupQuery(this);
  }

  /**
   * Overwrite this method to handle different primary key types
   *
   * @param pkParam      primary key parameter
   * @param pkAttributeName primary key attribute name, needed to determine which type to be used
   * @return a typed pk
   */
    @Override
    public Object convertPKParamObject(String pkParam, String pkAttributeName)
    {
        // matches() requires the whole name to match. With no pattern characters this accepts only
        // exactly "priority".
        if ( pkAttributeName.matches("priority") )
        {
            // Integer.valueOf throws NumberFormatException for non-numeric text such as "abc"; it
            // is not caught here.
            return Integer.valueOf(pkParam);
        }
        //default: return the parameter unchanged
        return pkParam;
    }

}
