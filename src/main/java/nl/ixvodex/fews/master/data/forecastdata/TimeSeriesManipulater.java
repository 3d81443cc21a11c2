/*
 * Reads, inserts and updates TimeSeries table rows, and turns query results and XML into
 * TimeSeries records. getFromDatabase reads the request document, stores two flags in instance
 * fields and passes a SQL text to runDatabaseQuery, which wraps it in a DatabaseQuerier. The row
 * constructors then read the excludeBlobs value left by the most recent getFromDatabase call. For
 * batch writes, the public insertMultiple prepares the statements and the private insertMultiple
 * runs every record in one transaction. insertOneOfMany makes sure each record's task run exists
 * in SystemActivities before inserting it, and IdCacher keeps per-batch lookups so that repeated
 * task runs are queried once.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.RecordSet;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TimeSeriesManipulater extends SynchDataManipulater {

    /**
     * Set by each getFromDatabase call and read whenever rows are turned into TimeSeries.
     * getListFromDatabase leaves it unchanged, so list rows use whatever the last full query set,
     * or false before any.
     */
    private boolean excludeBlobs;
    /**
     * Set by getFromDatabase when the request has a filter element. It picks which of the two
     * SELECT texts is run.
     */
    private boolean hasUpdateFilter;

    public TimeSeriesManipulater() {
        super("TimeSeries", true, "timeseries", true);
    }

    @Override
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException {
        // The second argument is the excludeBlobs flag left by the last getFromDatabase call; it
        // is not taken from the row itself.
        return new TimeSeries(theData, excludeBlobs);
    }

    @Override
    public SynchData instantiateFromArray(Object[] theData) throws MCException {
        return new TimeSeries(theData, excludeBlobs);
    }

    @Override
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException {
        // XML input carries its own completeness flag, so the excludeBlobs field plays no part
        // here.
        return new TimeSeries(theData, isComplete);
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    /**
     * Reports whether any direct child of the root element has exactly the given node name. Only
     * presence counts, so an element such as <excludeBlobs>false</excludeBlobs> still yields true.
     * Deeper descendants are not searched.
     */
    public boolean documentContainsParam(Document theParams, String param) throws MCException {
        Node aRoot = theParams.getDocumentElement();
        NodeList list = aRoot.getChildNodes(); // direct child nodes of the root element
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeName().equals(param)) return true;
        }
        return false;
    }

    @Override
    public SynchQuery getFromDatabase(Document theParams,
                                      DatabaseConnection theConn) throws MCException {
        // A request with the wrong record type is rejected before either flag is changed.
        if (!checkRecordType(theParams, getRecordType()))
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");

        // Both flags are kept in fields because the row constructors called later through the
        // querier need excludeBlobs.
        excludeBlobs = documentContainsParam(theParams, ("excludeBlobs"));
        hasUpdateFilter = documentContainsParam(theParams, "filter");

        String aSQL = "";
        // With a filter, the series are read from TimeSeries alone. Without one, the query
        // inner-joins SystemActivities on the creator task run and adds b.taskRunType. Rows
        // lacking a matching SystemActivities entry are then left out, and each row carries one
        // extra column.
        if (hasUpdateFilter) {
            aSQL = "SELECT " +
                    "a.creatorTaskRunId, " +
                    "a.blobId, " +
                    "a.creationTime, " +
                    "a.taskRunId , " +
                    "a.moduleInstanceId, " +
                    "a.constantFlag, " +
                    "a.parameterId, " +
                    "a.locationId, " +
                    "a.beginTime, " +
                    "a.endTime, " +
                    "a.timeSeriesType, " +
                    "a.ensembleMemberId, " +
                    "a.valueType, " +
                    "a.timeStepId, " +
                    "a.externalForecastingStartTime, " +
                    "a.modifierId, " +
                    "a.sampleId, " +
                    "a.qualifierSetId, " +
                    "a.repeatCycleId, " +
                    "a.aggregationPeriod, " +
                    "a.blob, " +
                    "a.synchLevel, " +
                    "a.expiryTime, " +
                    "a.maxValue AS FROMDOUBLE_maxVal " +
                    "FROM TimeSeries a";
        } else {
            aSQL = "SELECT " +
                    "a.creatorTaskRunId, " +
                    "a.blobId, " +
                    "a.creationTime, " +
                    "a.taskRunId , " +
                    "a.moduleInstanceId, " +
                    "a.constantFlag, " +
                    "a.parameterId, " +
                    "a.locationId, " +
                    "a.beginTime, " +
                    "a.endTime, " +
                    "a.timeSeriesType, " +
                    "a.ensembleMemberId, " +
                    "a.valueType, " +
                    "a.timeStepId, " +
                    "a.externalForecastingStartTime, " +
                    "a.modifierId," +
                    "a.sampleId, " +
                    "a.qualifierSetId, " +
                    "a.repeatCycleId, " +
                    "a.aggregationPeriod, " +
                    "a.blob, " +
                    "a.synchLevel, " +
                    "a.expiryTime, " +
                    "a.maxValue AS FROMDOUBLE_maxVal, " +
                    "b.taskRunType " +
                    "FROM TimeSeries a, " +
                    "SystemActivities b " +
                    "WHERE a.creatorTaskRunId = b.taskRunId";

        }

        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    @Override
    public SynchQuery getListFromDatabase(Document theParams,
                                          DatabaseConnection theConn) throws MCException {
        if (!checkRecordType(theParams, getRecordType()))
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");
        String aSQL = "";

        // Lists only the two key columns and creationTime, with no join and no blob, whatever
        // flags the request holds.
        aSQL = "SELECT  a.creatorTaskRunId, " +
                "a.blobId, " +
                "a.creationTime " +
                "FROM TimeSeries a";

        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    private SynchQuery runDatabaseQuery(final String theDataSelectQuery,
                                        final Document theParams,
                                        final DatabaseConnection theConn) throws MCException {
        // Repeats the record-type check so that this helper rejects a wrong request on its own,
        // even though both callers check first.
        if (!checkRecordType(theParams, getRecordType()))
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");

        // Maps each aliased key column to a lowercase name. Together the two columns form the key
        // that the exists and update statements also bind.
        final Map<String, String> aPKSpecifier = new HashMap<String, String>(2);
        aPKSpecifier.put("a.creatorTaskRunId", "creatortaskrunid");
        aPKSpecifier.put("a.blobId", "blobid");
        DatabaseQuerier aQuerier = new DatabaseQuerier(null, aPKSpecifier, "creatorTaskRunId", theConn);
        aQuerier.addFilter(theParams);
        aQuerier.setQuery(theDataSelectQuery, "a", theParams, this);
        aQuerier.addCondition(theParams, "synchlevel", "level", "a.synchLevel", "=", 1);

        // setupQuery is called last, after the filter, the select text and the synch-level
        // condition have all been registered on the querier.
        return aQuerier.setupQuery(this);
    }

    @Override
    protected String getExistsQuery() {
        // Callers only test whether a row comes back. They bind the record's primary key as
        // creatorTaskRunId, then blobId.
        return "SELECT creationTime FROM TimeSeries WHERE creatorTaskRunId = ? AND blobId = ?";
    }

    @Override
    protected String getInsertQuery() {
        // creatorTaskRunId and blobId come last so that the 25 placeholders take the same
        // getDBParams array as the update statement. The update has 23 SET values followed by the
        // same two keys in its WHERE clause.
        return "INSERT " +
                "INTO TimeSeries (" +
                "localAvailableTime, " +
                "parameterId, " +
                "locationId, " +
                "beginTime, " +
                "endTime, " +
                "timeSeriesType, " +
                "ensembleMemberId, " +
                "blob, " +
                "creationTime, " +
                "synchLevel, " +
                "expiryTime, " +
                "valueType, " +
                "timeStepId, " +
                "externalForecastingStartTime, " +
                "modifierId, " +
                "sampleId, " +
                "qualifierSetId, " +
                "repeatCycleId, " +
                "aggregationPeriod, " +
                "constantFlag, " +
                "taskRunId, " +
                "moduleInstanceId, " +
                "maxValue, " +
                "creatorTaskRunId, " +
                "blobId)  " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
    }

    @Override
    protected String getUpdateQuery() {
        // The column order must stay identical to getInsertQuery, because one parameter array from
        // getDBParams serves both statements.
        return "UPDATE TimeSeries " +
                "SET localAvailableTime=?, " +
                "parameterId=?, " +
                "locationId=?, " +
                "beginTime=?, " +
                "endTime=?, " +
                "timeSeriesType=?, " +
                "ensembleMemberId=?, " +
                "blob=?, " +
                "creationTime=?, " +
                "synchLevel=?, " +
                "expiryTime=?, " +
                "valueType=?, " +
                "timeStepId=?, " +
                "externalForecastingStartTime=?, " +
                "modifierId=?, " +
                "sampleId=?, " +
                "qualifierSetId=?, " +
                "repeatCycleId=?, " +
                "aggregationPeriod=?, " +
                "constantFlag=?, " +
                "taskRunId=?, " +
                "moduleInstanceId=?, " +
                "maxValue=? " +
                "WHERE creatorTaskRunId=? AND blobId=?";
    }


    /**
     * Runs the whole batch in a single transaction that is committed only after the last record.
     * An IllegalArgumentException for a non-TimeSeries element, or a rethrown MCException, skips
     * the commit, while endTransaction still runs. The prepared statements belong to the caller
     * and are not closed here.
     */
    private void insertMultiple(final PreparedStatement existsStatement,
                                final PreparedStatement updateStatement,
                                final PreparedStatement insertStatement,
                                final PreparedStatement[] sysActStatements,
                                final List theData,
                                final DatabaseConnection theConn,
                                final boolean isOverwriteNewer,
                                final List<ProblemRecord> theProblemRecords,
                                final boolean isCheckingExistence) throws MCException {
        theConn.beginTransaction();
        try {
            // A fresh cache per batch, so cached task runs and blob ids never outlive this
            // transaction.
            final IdCacher aCacher = new IdCacher(theConn);
            try {
                for (final Iterator iter = theData.iterator(); iter.hasNext(); ) {
                    final Object anUncheckedRecord = iter.next();
                    if (!(anUncheckedRecord instanceof TimeSeries))
                        throw new IllegalArgumentException("Records must be TimeSeries type.");
                    final TimeSeries aRecord = (TimeSeries) anUncheckedRecord;

                    try {
                        // In overwrite mode a stored record is run through the update statement;
                        // a record not yet stored is inserted.
                        if (isOverwriteNewer) {
                            // Existence has just been checked here, so insertOneOfMany is told not
                            // to check it again.
                            if (theConn.executePreparedQueryOneRow(existsStatement, aRecord.getPrimaryKey()) == null)
                                insertOneOfMany(false, aRecord, theConn, sysActStatements, insertStatement, aCacher);
                            else
                                theConn.executePreparedStatement(updateStatement, aRecord.getDBParams(), true);
                        } else
                            insertOneOfMany(isCheckingExistence, aRecord, theConn, sysActStatements, insertStatement, aCacher);
                    } catch (MCException e) {
                        // a failure is only a problem when the record did not end up in the database
                        final Object[] anExisting = theConn.executePreparedQueryOneRow(existsStatement, aRecord.getPrimaryKey());
                        // Example: an insert that fails because the key is already stored finds
                        // the row on this second lookup, and the error is dropped. A failure that
                        // leaves no row is either recorded or, when no problem list is given, ends
                        // the batch without a commit.
                        if (anExisting == null) {
                            if (theProblemRecords == null)
                                throw e;
                            // Recording the problem lets the loop go on with the next record.
                            theProblemRecords.add(new ProblemRecord(getRecordType(), aRecord.getPrimaryKey(), e));
                        }
                    }
                }
                theConn.commit();
            } finally {
                aCacher.close();
            }
        } finally {
            theConn.endTransaction();
        }
    }

    @Override
    public void insertMultiple(final List theData,
                               final DatabaseConnection theConn,
                               final boolean isOverwriteNewer,
                               final List<ProblemRecord> theProblemRecords,
                               final boolean isCheckingExistence) throws MCException {
        // The five statements are prepared in a fixed nesting so that each is closed, in reverse
        // order, even if a later prepare or the batch itself throws.
        final PreparedStatement existsStatement = theConn.prepareStatement(getExistsQuery());
        try {
            final PreparedStatement updateStatement = theConn.prepareStatement(getUpdateQuery());
            try {
                final PreparedStatement insertStatement = theConn.prepareStatement(getInsertQuery());
                try {
                    final String exists_sysactQuery = "SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?";
                    final PreparedStatement sysactExistsStatement = theConn.prepareStatement(exists_sysactQuery);
                    try {
                        final String insert_sysactQuery = "INSERT " +
                                "INTO SystemActivities (" +
                                "taskRunId," +
                                "taskRunType," +
                                "localAvailableTime) " +
                                "VALUES(?,?,?)";
                        final PreparedStatement sysactInsertStatment = theConn.prepareStatement(insert_sysactQuery);
                        try {
                            // The order matters: insertOneOfMany reads the exists statement at
                            // index 0 and the insert statement at index 1.
                            final PreparedStatement[] sysActStatements = {sysactExistsStatement, sysactInsertStatment};
                            insertMultiple(existsStatement, updateStatement, insertStatement, sysActStatements, theData, theConn, isOverwriteNewer, theProblemRecords, isCheckingExistence);
                        } finally {
                            if (sysactInsertStatment != null) theConn.closeStatement(sysactInsertStatment);
                        }
                    } finally {
                        if (sysactExistsStatement != null) theConn.closeStatement(sysactExistsStatement);
                    }
                } finally {
                    theConn.closeStatement(insertStatement);
                }
            } finally {
                theConn.closeStatement(updateStatement);
            }
        } finally {
            theConn.closeStatement(existsStatement);
        }
    }

    private static final boolean INSERTION_MANAGES_SYSACTS = true;

    /**
     * When checking existence, records that already exist in the database are skipped.
     * Otherwise:
     * (a) Check if the records taskrun exists in the sysact table
     * (b) if it does not exist, insert parent task run in sysacts
     * (c) insert record
     */
    private void insertOneOfMany(
            final boolean isCheckingExistence, final TimeSeries theRecord, final DatabaseConnection theConn,
            final PreparedStatement[] theSysActStatements, final PreparedStatement theInsertStatement,
            final IdCacher theCacher) throws MCException {
        final PreparedStatement aSysActExistsStatement = theSysActStatements[0];
        final PreparedStatement aSysActInsertStatment = theSysActStatements[1];

        // Blob ids of a creator task run are read once per batch. For example, 50 records of one
        // task run cost a single blob query.
        if (isCheckingExistence) {
            // Primary key index 0 is the creator task run id and index 1 the blob id, the same
            // order the exists statement binds.
            final String taskrunId = (String) theRecord.getPrimaryKey()[0];
            if (!theCacher.hasBlobsFor(taskrunId))
                theCacher.cacheBlobIds(taskrunId);
            // The cached set reflects the rows stored when it was first read; records inserted
            // later in this batch are not added to it.
            if (!theCacher.hasBlobId(taskrunId, theRecord.getPrimaryKey()[1])) {
                final Object[] taskRunInfo = theRecord.getSystemActivityInformation();
                // Element 0 of the task run information is the SystemActivities key. The whole
                // array is bound to the three placeholders of the SystemActivities insert, so it
                // must hold taskRunId, taskRunType and localAvailableTime in that order.
                if (!theCacher.hasSysAct((String) taskRunInfo[0])) {
                    if (theConn.executePreparedQueryOneRow(aSysActExistsStatement, new Object[]{taskRunInfo[0]}) == null)
                        theConn.executePreparedStatement(aSysActInsertStatment, taskRunInfo, true);
                    // The task run is cached whether it was inserted just now or was already
                    // present, so each task run is looked up at most once per batch.
                    theCacher.addSysAct((String) taskRunInfo[0]);
                }
                theConn.executePreparedStatement(theInsertStatement, theRecord.getDBParams(), true);
            }
        } else {
            // Same SystemActivities step as above but without the blob check. A record whose key
            // is already stored still reaches the insert, and its failure is handled by the
            // caller's catch.
            final Object[] taskRunInfo = theRecord.getSystemActivityInformation();
            if (!theCacher.hasSysAct((String) taskRunInfo[0])) {
                if (theConn.executePreparedQueryOneRow(aSysActExistsStatement, new Object[]{taskRunInfo[0]}) == null)
                    theConn.executePreparedStatement(aSysActInsertStatment, taskRunInfo, true);
                theCacher.addSysAct((String) taskRunInfo[0]);
            }
            theConn.executePreparedStatement(theInsertStatement, theRecord.getDBParams(), true);
        }
    }

    /**
     * Per-batch memory of the task runs already known in SystemActivities and of the stored blob
     * ids per creator task run. It owns one prepared statement, so close must be called, as the
     * batch does in a finally block.
     */
    private static class IdCacher {
        private final Set<String> mySysActTaskRuns;
        private final Map<String, Set<Object>> myBlobIds = new HashMap<String, Set<Object>>();
        private final PreparedStatement myBlobsStatement;
        private final DatabaseConnection myDatabaseConnection;

        public IdCacher(final DatabaseConnection theConn) throws MCException {
            mySysActTaskRuns = new HashSet<String>();
            myDatabaseConnection = theConn;
            myBlobsStatement = theConn.prepareStatement("SELECT blobId FROM TimeSeries WHERE creatorTaskRunId = ?");
        }

        public void close() throws MCException {
            myBlobIds.clear();
            mySysActTaskRuns.clear();
            myDatabaseConnection.closeStatement(myBlobsStatement);
        }

        /**
         * True once cacheBlobIds has run for the task run, even when it found no rows.
         */
        public boolean hasBlobsFor(final String theCreatorTaskRunId) {
            return myBlobIds.containsKey(theCreatorTaskRunId);
        }

        public boolean hasSysAct(final String theCreatorTaskRunId) {
            return mySysActTaskRuns.contains(theCreatorTaskRunId);
        }

        public void addSysAct(final String theCreatorTaskRunId) {
            mySysActTaskRuns.add(theCreatorTaskRunId);
        }

        /**
         * Returns false both for a task run that is not cached and for an unknown blob id, so
         * callers cache the task run first.
         */
        public boolean hasBlobId(final String theCreatorTaskRunId, final Object theBlobId) {
            final Set<Object> aBlobIdSet = myBlobIds.get(theCreatorTaskRunId);
            if (aBlobIdSet == null)
                return false;
            return aBlobIdSet.contains(theBlobId);
        }

        /**
         * Reads every blobId row for the task run and closes the record set even on failure. It
         * then stores the set even when empty, so a task run with no stored series is not queried
         * again.
         */
        public void cacheBlobIds(final String theCreatorTaskRunId) throws MCException {
            final Set<Object> theBlobIds = new HashSet<Object>();
            final RecordSet blobIdRecords =
                    myDatabaseConnection.executePreparedQuery(myBlobsStatement, new Object[]{theCreatorTaskRunId});
            try {
                while (blobIdRecords.hasRow()) {
                    theBlobIds.add(blobIdRecords.getRow()[0]);
                    blobIdRecords.nextRow();
                }
            } finally {
                blobIdRecords.close();
            }
            myBlobIds.put(theCreatorTaskRunId, theBlobIds);
        }
    }
}
