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
 * A Data Manipulater for CurrentModuleInstanceRun objects
 *
 */
public class CurrentModInstManipulater extends SynchDataManipulater
{
    /**
     * CurrentModInstManipulater constructor. For CurrentModuleInstanceRun
     * the insertion does NOT manage system activities.
     */
    public CurrentModInstManipulater()
    {
        // The last flag is false. CurrentModuleInstanceRun.insert never writes SystemActivities,
        // and its getSystemActivityInformation returns null.
        super( CurrentModuleInstanceRun.RECORD_TYPE, false,
                CurrentModuleInstanceRun.XML_ELEMENT_NAME, false );
    }

    /**
     * Returns CurrentModuleInstanceRun objects for all CurrentModuleInstanceRuns
     * which match the search parameters in the given XML search criteria document.
     *
     * @param theParams the XML search parameters
     * @param theConn the database connection
     * @return a proxy object to hide the database interface
     * @throws MCException if an error occurs
     */
    public SynchQuery getFromDatabase( final Document theParams, final DatabaseConnection theConn )
        throws MCException
    {
        // The row constructor treats more than 2 columns as a complete record and reads taskRunId
        // at index 2. The column order must stay module id, time, task run.
        String aSQL = "SELECT moduleInstanceId, modificationTime, taskRunId FROM CurrentModuleInstanceRuns";
        return runDatabaseQuery( aSQL, theParams, theConn );
    }

    /**
     * Current module instance runs can be updated.
     *  {@inheritDoc}
     *
     */
	@Override
    public boolean isMutable() {
	   // An existing row can be replaced by a newer run of the same module instance. See
	   // CurrentModuleInstanceRun.insert.
	   return true;
	}

    /**
     * Returns CurrentModuleInstanceRun objects for all CurrentModuleInstanceRuns
     * which match the search parameters in the given XML search criteria document.
     *
     * @param theParams the XML search parameters
     * @param theConn the database connection
     * @return a proxy object to hide the database interface
     * @throws MCException if an error occurs
     */
    public SynchQuery getListFromDatabase( final Document theParams, final DatabaseConnection theConn )
        throws MCException
    {
        // With only two columns, the row constructor builds a list-only (incomplete) object with
        // no task run id.
        String aSQL = "SELECT moduleInstanceId, modificationTime FROM CurrentModuleInstanceRuns";
        return runDatabaseQuery( aSQL, theParams, theConn );
    }

    /**
     * Private helper method to execute the query returning CurrentModuleInstanceRuns DB data.
     * This involves setting up the SQL string with WHERE clause conditions as appropriate,
     * and setting up a generic DatabaseQuerier to execute the query and handle the results.
     *
     * @param theDataSelectQuery basic SELECT statement without WHERE clause
     * @param theParams the XML search parameters
     * @param theConn the database connection
     * @return a proxy object to hide the database interface
     * @throws MCException if an error occurs
     */
    private SynchQuery runDatabaseQuery( final String theDataSelectQuery, final Document theParams, final DatabaseConnection theConn )
        throws MCException
    {
        // Check parameters are OK
        if ( !checkRecordType( theParams, getRecordType() ) )
        {
            throw new MCInvalidRequestException( "ErrorInvalidMessage", "Search parameter has incorrect record type." );
        }

        // Set up querier
        Map aPKSpecifier = new HashMap(1);
        // The key is the module instance id alone, so the table holds one row per module instance.
        aPKSpecifier.put( "moduleInstanceId", "moduleinstanceid" );
        DatabaseQuerier aQuerier = new DatabaseQuerier( "modificationTime", aPKSpecifier, null, theConn );
        // The alias is null because the SELECT statements here use no table alias.
        aQuerier.setQuery( theDataSelectQuery, null, theParams, this );
        return aQuerier.setupQuery( this );
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected String getExistsQuery()
    {
        return CurrentModuleInstanceRun.EXISTS_SQL;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected String getInsertQuery()
    {
        return CurrentModuleInstanceRun.INSERT_SQL;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected String getUpdateQuery()
    {
        return CurrentModuleInstanceRun.UPDATE_SQL;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected SynchData constructFromDbQuery( final Object[] theData ) throws MCException
    {
        return new CurrentModuleInstanceRun( theData );
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected SynchData constructFromXml( final Node theData, final boolean isComplete ) throws MCException
    {
        return new CurrentModuleInstanceRun( theData, isComplete );
    }
}
