package nl.ixvodex.fews.master.data.logdata;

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
 * The manipulater for the LogData object
 * 
 */
public class LogDataManipulater extends SynchDataManipulater {

    /**
     * The constructor just passes the parameters to super.
     */
    public LogDataManipulater() {
        super( LogData.RECORD_TYPE, true, LogData.XML_ELEMENT_NAME, true );
    }

    /**
     * Reads Data from database.
     * @param theParams
     *            The parameter document from which the data is read
     * @param theConn
     *            The DatabaseConnection to be used for retrieving data
     * @return SynchQuery An object containing the log entry and having an iterator.
     * @throws MCException
     *             When retrieval of data from the database cannot be done
     */
    @Override
    public SynchQuery getFromDatabase( Document theParams, DatabaseConnection theConn ) throws MCException {
        // The column order must match the indices read by LogData(Object[]), with taskRunType at
        // index 9. Because of the inner join, log entries without a SystemActivities row are not
        // returned.
        String aSQL = "SELECT a.taskRunId, a.logEntryId, a.logCreationTime, a.logLevel, a.logType, "
            + " a.logMessage, a.expiryTime, a.eventCode, a.moduleInstanceId, b.taskRunType, a.eventAcknowledged, a.eventProcessed"
            + " FROM LogEntries a, SystemActivities b WHERE a.taskRunId = b.taskRunId ";
        return runDatabaseQuery( aSQL, theParams, theConn );
    }

    /**
     * Logs are immutable
     * @return False always.
     */
    @Override
    public boolean isMutable() {
        // Always false. The log entry classes do not change an entry's content after creation.
        return false;
    }

    /**
     * Retrieve a list of the database log entries. The XML returned contains creation time of the log entries, as well
     * as taskrunID and logentryid, to uniquely identify the log entry
     * @param theParams
     *            The parameter document from which the data is read
     * @param theConn
     *            The DatabaseConnection to be used for retrieving data
     * @return SynchQuery An object containing the log entry and having an iterator.
     * @throws MCException
     *             When retrieval of data from the database cannot be done
     */
    @Override
    public SynchQuery getListFromDatabase( Document theParams, DatabaseConnection theConn ) throws MCException {
        // Only three columns, so LogData builds an incomplete object (length 3 is not greater than
        // 3).
        String aSQL = "SELECT a.taskRunId, a.logEntryId, a.logCreationTime FROM LogEntries a , SystemActivities b WHERE a.taskRunId = b.taskRunId ";
        return runDatabaseQuery( aSQL, theParams, theConn );
    }

    /**
     * Run the database query with the DatabaseQuerier
     */
    private SynchQuery runDatabaseQuery( String theDataSelectQuery, Document theParams, DatabaseConnection theConn )
        throws MCException {
        // A parameter document for another record type is rejected before any query is built.
        if( !checkRecordType( theParams, getRecordType() ) )
            throw new MCInvalidRequestException( "ErrorInvalidMessage", "Search parameter has incorrect record type." );
        // Pairs each key column with the attribute name LogData uses in XML and
        // convertPKParamObject receives.
        Map aPKSpecifier = new HashMap( 2 );
        aPKSpecifier.put( "a.taskRunId", "taskrunid" );
        aPKSpecifier.put( "a.logEntryId", "logentryid" );
        DatabaseQuerier aQuerier = new DatabaseQuerier( null, aPKSpecifier, "taskRunId", theConn );
        // The data query's table alias "a" matches the alias used in both SELECT strings.
        aQuerier.setQuery( theDataSelectQuery, "a", theParams, this );
        // only retrieve selected types of log entries
        aQuerier.addCondition( theParams, "logtype", "type", "a.logType", "=", 1 );
        // only retrieve log entry above a certain priority
        aQuerier.addCondition( theParams, "loglevel", "moreseverethan", "a.logLevel", ">=", 1 );
        // only retrieve logentries which fit the source
        aQuerier.addCondition( theParams, "logsourcetype", "type", "b.taskRunType", "=", 0 );
        return aQuerier.setupQuery( this );
    }

    @Override
    protected String getExistsQuery() {
        return LogData.EXISTS_SQL;
    }

    @Override
    protected String getInsertQuery() {
        return LogData.INSERT_SQL;
    }

    @Override
    protected String getUpdateQuery() {
        return LogData.UPDATE_SQL;
    }

    @Override
    protected SynchData constructFromDbQuery( Object[] theData ) throws MCException {
        return new LogData( theData );
    }

    @Override
    protected SynchData constructFromXml( Node theData, boolean isComplete ) throws MCException {
        return new LogData( theData, isComplete );
    }

    @Override
    public Object convertPKParamObject( String pkParam, String pkAttributeName ) {
        // The pattern has no regex metacharacters, so this acts as an exact match. logentryid
        // becomes an Integer to fit the integer column that LogData casts; a non-numeric value
        // throws NumberFormatException. taskrunid stays a String.
        if( pkAttributeName.matches( "logentryid" ) )
            return Integer.valueOf( pkParam );
        return pkParam;
    }

}
