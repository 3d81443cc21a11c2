/*
 * Plugs RecordUpdateExpiry records into the SynchDataManipulater framework. It builds records from
 * database rows or XML nodes, hands back the SQL strings the record class defines, and runs full
 * or list selections through a DatabaseQuerier keyed on pendingUpdateExpiryId. A static helper
 * reads the purge time stored under PURGE_TIME_ID and returns the rows written after it, so it can
 * be paired with createRecordUpdateExpiry to turn those rows into records.
 */
package nl.ixvodex.fews.master.data.recordupdateexpirydata;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.RecordSet;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RecordUpdateExpiryManipulater extends SynchDataManipulater {
    public static final String PURGE_TIME_ID = "RECORDS_UPDATE_EXPIRY";

    public RecordUpdateExpiryManipulater() {
        // The record type and XML element name are taken from RecordUpdateExpiry so that the
        // manipulater and the record class always agree on them.
        super(RecordUpdateExpiry.RECORD_TYPE, false, RecordUpdateExpiry.XML_ELEMENT_NAME, false);
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromDbQuery(java.lang.Object[])
     */
    @Override
    protected SynchData constructFromDbQuery(final Object[] data) throws MCException {
        // Arrays of two or fewer values yield an incomplete record, while the nine columns of
        // getFromDatabase yield a complete one that also has expiryTime.
        return new RecordUpdateExpiry(data);
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromXml(org.w3c.dom.Node,
     * boolean)
     */
    @Override
    protected SynchData constructFromXml(final Node theData, final boolean isComplete) throws MCException {
        // When isComplete is false, only the id and creation time attributes are read from the
        // node.
        return new RecordUpdateExpiry(theData, isComplete);
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getExistsQuery()
     */
    @Override
    protected String getExistsQuery() { return RecordUpdateExpiry.EXISTS_SQL; }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getFromDatabase(org.w3c.dom.Document,
     * nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
     */
    @Override
    public SynchQuery getFromDatabase(final Document params, final DatabaseConnection dbConnection)
            throws MCException {
        // The column order must match the indices the array constructor reads: id at 0,
        // creationTime at 1, and so on through timeSeriesType at 7 and expiryTime at 8.
        final String sqlQuery = "SELECT pendingUpdateExpiryId, creationTime, taskRunId, taskId, whatIfId,  " +
                "modifierId, newExpiryTime, timeSeriesType, expiryTime FROM RecordsPendingUpdateExpiry";
        return runDatabaseQuery(sqlQuery, params, dbConnection);
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getInsertQuery()
     */
    @Override
    protected String getInsertQuery() {
        return RecordUpdateExpiry.INSERT_SQL;
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getListFromDatabase(org.w3c.dom.Document,
     * nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
     */
    @Override
    public SynchQuery getListFromDatabase(final Document params, final DatabaseConnection dbConnection)
            throws MCException {
        // Only two columns are selected, so records built from these rows are incomplete and
        // insert rejects them.
        final String sqlQuery = "SELECT pendingUpdateExpiryId, creationTime FROM RecordsPendingUpdateExpiry";
        return runDatabaseQuery(sqlQuery, params, dbConnection);
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getUpdateQuery()
     */
    @Override
    protected String getUpdateQuery() {
        return RecordUpdateExpiry.UPDATE_SQL;
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#isMutable()
     */
    @Override
    public boolean isMutable() { return false; }

    /*
     * (non-Javadoc) Runs the database queries on the DatabaseQuerier.
     * @param dataSelectQuery  primary query to run this action
     * @param params query node containing parameters
     * @param dbConnection database connection to run query on
     * @return SynchQuery object set up to output the result of the query
     * @throws MCException if query set up was confused or did not succeed
     * @throws MCException if parameter is for the wrong record type.
     */
    private SynchQuery runDatabaseQuery(final String dataSelectQuery, final Document params,
                                               final DatabaseConnection dbConnection) throws MCException {
        // A request meant for another record type is refused before any query is built.
        if (!checkRecordType(params, getRecordType())) { throw new MCInvalidRequestException ("ErrorInvalidMessage",
                "Search parameter has incorrect record type.");}

        // Maps the database key column to the XML attribute name that RecordUpdateExpiry uses for
        // the same value.
        final Map pkSpecifier = new HashMap(1);
        pkSpecifier.put("pendingUpdateExpiryId", "pendingupdateexpiryid");

        final DatabaseQuerier querier = new DatabaseQuerier("creationTime", pkSpecifier, null, dbConnection);
        querier.setQuery(dataSelectQuery, null, params, this);
        return querier.setupQuery(this);
    }

    /**
     * If PurgeTimes has no row for PURGE_TIME_ID, or its purgeTime is null, every row is returned.
     * Otherwise only rows whose localAvailableTime is later than that time are returned. Either
     * way the rows are sorted oldest creationTime first.
     */
    public static RecordSet getAllSinceLastExpiryUpdate(final DatabaseConnection dbConnection)
            throws MCException {
        final Object[] purgeTimeRecord = dbConnection.executeQueryOneRow("SELECT purgeTime FROM PurgeTimes " +
                "WHERE purgeTimeId = ? ", new Object[] {RecordUpdateExpiryManipulater.PURGE_TIME_ID});
        Date lastPurgeTime = null;
        if (purgeTimeRecord != null) {
            lastPurgeTime = (Date)purgeTimeRecord[0];
        }

        RecordSet someRecords = null;
        String sqlQuery = "";
        if (lastPurgeTime == null) {
            sqlQuery = "SELECT pendingUpdateExpiryId, creationTime, taskRunId, taskId, whatIfId,  " +
                    "modifierId, newExpiryTime, timeSeriesType FROM RecordsPendingUpdateExpiry " +
                    "ORDER BY creationTime ASC";
            // Eight columns are selected with no expiryTime, so records built from these rows are
            // complete but have a null expiryTime.
            someRecords = dbConnection.executeQuery(sqlQuery, new Object[0]);
        } else {
            sqlQuery = "SELECT pendingUpdateExpiryId, creationTime, taskRunId, taskId, whatIfId,  " +
                    "modifierId, newExpiryTime, timeSeriesType FROM RecordsPendingUpdateExpiry " +
                    "WHERE localAvailableTime > ? ORDER BY creationTime ASC";
            // getDBParams stamps localAvailableTime with the current time on each insert or
            // update, so this filter picks the rows written after the stored purge time.
            someRecords = dbConnection.executeQuery(sqlQuery,new Object[] {lastPurgeTime});
        }
        return someRecords;
    }

    /**
     * Suited to rows from getAllSinceLastExpiryUpdate: with eight values the record counts as
     * complete and its expiryTime stays null.
     */
    public static final RecordUpdateExpiry createRecordUpdateExpiry (final Object[] data) throws MCException {
        return new RecordUpdateExpiry(data);
    }
}
