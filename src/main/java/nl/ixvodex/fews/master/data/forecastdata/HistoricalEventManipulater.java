/*
 * Supplies HistoricalEvents SQL and object construction to the SynchDataManipulater framework,
 * taking the statements and the XML element name from HistoricalEvent. Both read paths go through
 * runDatabaseQuery, which checks the record type, builds a DatabaseQuerier keyed on taskRunId and
 * eventId under table alias a, and adds a synchlevel filter. The full query's column order is what
 * the HistoricalEvent row constructor indexes into.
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
 * Manipulater for HistoricalEvents records.
 */
public class HistoricalEventManipulater extends SynchDataManipulater {
    
    // can create proxy systemactivities
    private static final boolean INSERTION_MANAGES_SYSACTS = true;
    
    /**
     * Uses HistoricalEvent's record type and element name, so both classes share one definition.
     */
    public HistoricalEventManipulater () {
        super(HistoricalEvent.RECORD_TYPE, true, HistoricalEvent.XML_ELEMENT_NAME, true);
    }
    
    @Override
    public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn)
    throws MCException {
        // Joins SystemActivities to add taskRunType as the thirteenth column, which
        // HistoricalEvent keeps as sysActType. Events without a matching SystemActivities row are
        // left out by the join.
        String sqlSelect = "SELECT "
                + "a.taskRunId, a.eventId, a.creationTime, a.name, a.localAvailableTime, "
                + "a.visible, a.synchLevel, a.expiryTime, a.modificationtime, "
                + "a.beginTime, a.endTime, a.eventXml, b.taskRunType "
                + "FROM HistoricalEvents a , SystemActivities b "
                + "WHERE a.taskRunId = b.taskRunId";
        return runDatabaseQuery(sqlSelect, theParams, theConn);
    }
    
    @Override
    public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn)
    throws MCException {
        // Three columns only; HistoricalEvent treats a row this short as incomplete and keeps
        // modificationTime in creationTime.
        String sqlSelect = "SELECT "
                + " a.taskRunId, a.eventId, a.modificationTime"
                + " FROM HistoricalEvents a";
        return runDatabaseQuery(sqlSelect, theParams, theConn);
    }
    
    @Override
    protected String getExistsQuery() {
        return HistoricalEvent.EXISTS_SQL;
    }
    
    @Override
    protected String getInsertQuery() {
        return HistoricalEvent.INSERT_SQL;
    }
    
    @Override
    protected String getUpdateQuery() {
        return HistoricalEvent.UPDATE_SQL;
    }
    
    @Override
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException {
        return new HistoricalEvent(theData);
    }
    
    @Override
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException {
        return new HistoricalEvent(theData, isComplete);
    }
    
    @Override
    public boolean isMutable() {
        return true;
    }
    
    /**
     * Run a database query with the specified data selection query and the specified parameter document.
     * @param dataSelectQuery The query specifying which fields to select (i.e. in which order)
     * @param paramsDoc
     * @param dbConnection
     * @return A SynchQuery object
     * @throws MCException
     */
    private SynchQuery runDatabaseQuery(
            String dataSelectQuery,
            Document paramsDoc,
            DatabaseConnection dbConnection) throws MCException {
        if (!checkRecordType(paramsDoc, getRecordType())) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Search parameter has incorrect record type.");
        }
        // Both key columns carry the alias a so they match the prefixed column names in the
        // queries above.
        Map pkSpecifier = new HashMap(2);
        pkSpecifier.put(
                "a.taskRunId", "taskrunid");
        pkSpecifier.put(
                "a.eventId", "eventid");
        // Partitions on taskRunId, the same column the FewsSessions querier uses.
        DatabaseQuerier querier = new DatabaseQuerier(
                null, // no version field needed
                pkSpecifier,
                "taskRunId",
                dbConnection);
        // Alias a matches the prefix used for HistoricalEvents in both SELECT statements.
        querier.setQuery(dataSelectQuery, "a", paramsDoc, this);
        // filter on the synchlevel parameter
        querier.addCondition(paramsDoc, "synchlevel", "level", "a.synchLevel", "=", 1);
        // The query is built with the synchlevel condition added just above, which compares a
        // synchlevel value from the parameters against a.synchLevel with equality.
        return querier.setupQuery(this);
    }
}
