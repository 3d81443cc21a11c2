/*
 * Keeps synchronization statistics for one channel, identified by its filter and a source id, and
 * persists them as a row of the LocalSynchTimes table in the destination data source. Counters
 * exist in three scopes: totals, the current month and the current session. The increment methods
 * raise all three scopes together. init must be called first: it resolves both ids, finds the
 * newest matching row and loads the persisted totals and month counters from it. save writes them
 * back, either updating that row or inserting a new one and remembering its globalRowId.
 * saveWhenNeeded limits saving to once per minute.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.Types;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;

public class ChannelStatistics {

    public static final Clasz<ChannelStatistics> clasz = Clasz.get(ChannelStatistics.class);

    /**
     * Supplies the table name, synch level and max age that, together with the two ids, select the
     * LocalSynchTimes row.
     */
    private final ChannelFilter filter;
    private final ExtendedDataSource dstDataSource;

    /**
     * Stays null until init gets a non-null id; while null, init and save return without touching
     * the database.
     */
    private volatile String srcMcId = null;
    private volatile String dstMcId = null;
    private volatile long lastSuccessfulSynchStartTime = 0;
    private volatile long lastFailedTime = 0;
    /**
     * The total and thisMonth counters are loaded by init and written by setParameters. The
     * thisSession counters below are never written or read from the database, so they restart at
     * zero with each new instance.
     */
    private volatile long totalInsertedRows = 0;
    private volatile long totalUpdatedRows = 0;
    private volatile long totalInsertedFailedRows = 0;
    private volatile long totalUpdatedFailedRows = 0;
    private volatile long totalInsertedBytes = 0;
    private volatile long totalUpdatedBytes = 0;
    private volatile long totalNetworkBytes = 0;
    private volatile long totalDurationMillis = 0;
    private volatile long totalDownDurationMillis = 0;
    private volatile long thisSessionInsertedRows = 0;
    private volatile long thisSessionUpdateRows = 0;
    private volatile long thisSessionInsertedFailedRows = 0;
    private volatile long thisSessionUpdateFailedRows = 0;
    private volatile long thisSessionInsertedBytes = 0;
    private volatile long thisSessionUpdatedBytes = 0;
    private volatile long thisSessionNetworkBytes = 0;
    private volatile long thisSessionDurationMillis = 0;
    private volatile long thisSessionDownDurationMillis = 0;
    /**
     * Cleared by resetMonthFields; not loaded or saved with the other month fields.
     */
    private volatile long thisMonthTimeSpendMillis = 0;
    private volatile long thisMonthInsertedRows = 0;
    private volatile long thisMonthUpdatedRows = 0;
    private volatile long thisMonthInsertedFailedRows = 0;
    private volatile long thisMonthUpdatedFailedRows = 0;
    private volatile long thisMonthInsertedBytes = 0;
    private volatile long thisMonthUpdatedBytes = 0;
    private volatile long thisMonthNetworkBytes = 0;
    private volatile long thisMonthDurationMillis = 0;
    private volatile long thisMonthDownDurationMillis = 0;
    /**
     * Wall-clock time of the latest save attempt; 0 until the first one, so the first
     * saveWhenNeeded call always saves.
     */
    private volatile long lastSaveTime = 0;

    /**
     * -1 means no row is known yet; getLatestRowId returns -1 when nothing matches, and the insert
     * path in save replaces it with the new row's id.
     */
    private long rowId = -1; // keeps track of the primary key of this entry in the LocalSynchTimes table

    public ChannelStatistics(final ChannelFilter filter, final ExtendedDataSource dstDataSource) {
        this.filter = filter;
        this.dstDataSource = dstDataSource;
    }

    /**
     * Must run before save or any increment that is meant to be persisted. A null srcMcId leaves
     * the instance detached: dstMcId stays null and rowId stays -1.
     */
    public void init(final String srcMcId) throws SQLException {
        this.srcMcId = srcMcId;
        if (srcMcId == null) {
            return;
        }

        // The row lookup below filters on dstMcId, so it must be resolved first.
        this.dstMcId = FewsSqlUtils.getMcId(dstDataSource);
        rowId = getLatestRowId();

        // Only the row callback copies values into the fields. Any field it does not set keeps its
        // current value, which is zero on a fresh instance. Bracketed network-byte columns are
        // read with a 0 default.
        dstDataSource.parseSingleRow(
                "SELECT maxAgeMillis, lastSuccessfulSynchStartTime, lastFailedTime" +
                        " , totalInsertedBytes [, totalNetworkBytes], totalInsertedRows" +
                        " , totalInsertedFailedRows" +
                        " , totalUpdatedBytes" +
                        " , totalUpdatedRows" +
                        " , totalUpdatedFailedRows" +
                        " , totalDurationMillis" +
                        " , totalDownDurationMillis" +
                        " , thisMonthInsertedBytes[, thisMonthNetworkBytes], thisMonthInsertedRows" +
                        " , thisMonthInsertedFailedRows" +
                        " , thisMonthUpdatedBytes" +
                        " , thisMonthUpdatedRows" +
                        " , thisMonthUpdatedFailedRows" +
                        " , thisMonthDurationMillis" +
                        " , thisMonthDownDurationMillis " +
                        " FROM LocalSynchTimes WHERE globalRowId=?",
                statement -> {
                    statement.setLong("globalRowId", rowId);
                },
                set -> {
                    lastSuccessfulSynchStartTime = set.getTimeStampAsMillis("lastSuccessfulSynchStartTime", 0L);
                    // A NULL maxAgeMillis reads as Long.MAX_VALUE, the same value that
                    // setParameters stores as NULL. For example, a filter without a max age
                    // matches a NULL column and keeps the stored time, while a filter with maxAge
                    // 3600000 against a stored 7200000 resets it.
                    if (filter.getMaxAge() != set.getLong("maxAgeMillis", Long.MAX_VALUE)) {
                        lastSuccessfulSynchStartTime = 0;    // reset last synch time for different maxAge filter
                    }
                    lastFailedTime = set.getTimeStampAsMillis("lastFailedTime", 0L);
                    totalInsertedBytes = set.getLong("totalInsertedBytes");
                    totalUpdatedBytes = set.getLong("totalUpdatedBytes");
                    totalInsertedRows = set.getLong("totalInsertedRows");
                    totalUpdatedRows = set.getLong("totalUpdatedRows");
                    totalNetworkBytes = set.getLong("totalNetworkBytes", 0L);
                    totalInsertedFailedRows = set.getLong("totalInsertedFailedRows");
                    totalUpdatedFailedRows = set.getLong("totalUpdatedFailedRows");
                    totalDurationMillis = set.getLong("totalDurationMillis");
                    totalDownDurationMillis = set.getLong("totalDownDurationMillis");
                    thisMonthInsertedBytes = set.getLong("thisMonthInsertedBytes");
                    thisMonthUpdatedBytes = set.getLong("thisMonthUpdatedBytes");
                    thisMonthNetworkBytes = set.getLong("thisMonthNetworkBytes", 0L);
                    thisMonthInsertedRows = set.getLong("thisMonthInsertedRows");
                    thisMonthUpdatedRows = set.getLong("thisMonthUpdatedRows");
                    thisMonthInsertedFailedRows = set.getLong("thisMonthInsertedFailedRows");
                    thisMonthUpdatedFailedRows = set.getLong("thisMonthUpdatedFailedRows");
                    thisMonthDurationMillis = set.getLong("thisMonthDurationMillis");
                    thisMonthDownDurationMillis = set.getLong("thisMonthDownDurationMillis");
                    return true;
                },
                false
        );
    }

    /**
     * Several rows can match the same mcId, remoteMcId, tableName and synchLevel. They are all
     * loaded into memory and sorted by creationTime, then globalRowId, and the id of the last one
     * is returned. For example, rows (creationTime 5, id 3), (5, 7) and (2, 9) sort to end at (5,
     * 7), so 7 is returned.
     */
    private long getLatestRowId() throws SQLException {
        MemoryResultSet set = dstDataSource.parse("" +
                        "SELECT creationTime, globalRowId" +
                        " FROM LocalSynchTimes" +
                        " WHERE mcId=?" +
                        " AND remoteMcId=?" +
                        " AND tableName=?" +
                        " AND synchLevel=?",
                statement -> {
                    statement.setString("mcId", dstMcId);
                    statement.setString("remoteMcId", srcMcId);
                    statement.setString("tableName", filter.getTable());
                    statement.setInt("synchLevel", filter.getSynchLevel());
                },
                resultSet -> new MemoryResultSet(resultSet)
        );
        if (set.isEmpty()) {
            return -1L;
        }
        set.sort("creationTime", "globalRowId");
        set.last();
        return set.getLong("globalRowId");
    }

    /**
     * Does nothing when init got a null source id. The update statement addresses the row through
     * rowId. The insert statement creates a row under a fresh entryId and then reads back that
     * row's globalRowId into rowId, so later updates address it.
     */
    public void save() throws SQLException {
        if (srcMcId == null) {
            return;
        }
        // Stamped before the database call, so a save that throws still counts for the 60-second
        // interval in saveWhenNeeded.
        this.lastSaveTime = System.currentTimeMillis();
        dstDataSource.upsert(
                "UPDATE LocalSynchTimes SET maxAgeMillis=?, lastSuccessfulSynchStartTime=?, lastFailedTime=?, totalInsertedBytes=?" +
                        ", totalUpdatedBytes=?[, totalNetworkBytes=?], totalInsertedRows=?" +
                        ", totalUpdatedRows=?, totalInsertedFailedRows=?, totalUpdatedFailedRows=?, totalDurationMillis=?" +
                        ", totalDownDurationMillis=?, thisMonthInsertedBytes=?, thisMonthUpdatedBytes=?[, thisMonthNetworkBytes=?]" +
                        ", thisMonthInsertedRows=?, thisMonthUpdatedRows=?, thisMonthInsertedFailedRows=?" +
                        ", thisMonthUpdatedFailedRows=?, thisMonthDurationMillis=?, thisMonthDownDurationMillis=?" +
                        ", lastHeartbeatTime=? WHERE globalRowId=?",
                statement -> {
                    ((DefaultExtendedConnection) statement.getConnection()).makeWritableDespiteMarkedReadOnly();
                    // Only globalRowId is set here; the remaining parameters come from
                    // setParameters. The cast requires the statement's connection to be a
                    // DefaultExtendedConnection.
                    statement.setLong("globalRowId", rowId);
                    setParameters(statement);
                    // The value returned to upsert is whatever tryCommitExecuteUpdate reports for
                    // this update.
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                },
                "INSERT INTO LocalSynchTimes " +
                        " (mcId, entryId, maxAgeMillis, lastSuccessfulSynchStartTime, lastFailedTime, totalInsertedBytes" +
                        "[, totalNetworkBytes] ,totalInsertedRows , totalInsertedFailedRows , totalUpdatedBytes , totalUpdatedRows " +
                        ", totalUpdatedFailedRows , totalDurationMillis , totalDownDurationMillis , thisMonthInsertedBytes " +
                        ", thisMonthInsertedRows , thisMonthInsertedFailedRows , thisMonthUpdatedBytes[, thisMonthNetworkBytes]" +
                        ", thisMonthUpdatedRows , thisMonthUpdatedFailedRows , thisMonthDurationMillis , thisMonthDownDurationMillis" +
                        ", remoteMcId, tableName, synchLevel, lastHeartbeatTime)",
                statement -> {
                    // The key columns mcId, remoteMcId, tableName and synchLevel are set only on
                    // insert; the update path leaves them as stored.
                    statement.setString("mcId", dstMcId);
                    // The sequence value gives the new row an entryId known before the insert,
                    // which is what the lookup of globalRowId below relies on.
                    long entryId = statement.getConnection().getLong("SELECT NEXT VALUE FOR entryIdSequence");
                    statement.setLong("entryId", entryId);
                    statement.setString("remoteMcId", srcMcId);
                    statement.setString("tableName", filter.getTable());
                    statement.setInt("synchLevel", filter.getSynchLevel());
                    setParameters(statement);
                    FewsSqlUtils.executeInsert(statement);
                    // The row is found again by mcId plus entryId. The default -1 is returned when
                    // no row comes back.
                    rowId = (long) statement.getConnection().parseSingleRow("" +
                            "SELECT globalRowId" +
                            " FROM LocalSynchTimes" +
                            " WHERE mcId=?" +
                            " AND entryId=?",
                            selectStatement -> {
                                selectStatement.setString("mcId", dstMcId);
                                selectStatement.setLong("entryId", entryId);
                            },
                            set -> {
                                return set.getLong("globalRowId");
                            },
                            -1L
                    );
                    // Checked only when assertions are enabled; otherwise rowId may remain -1.
                    assert rowId != -1;
                    // Commits after rowId is known, on the same connection as the insert and
                    // lookup.
                    FewsSqlUtils.commit(statement);
                }
        );
    }

    public long getLastSaveTime() {
        return lastSaveTime;
    }

    /**
     * Fills every statistics parameter shared by the update and insert statements, so both
     * statements must name the same parameters. Sentinel values become SQL NULL: a max age of
     * Long.MAX_VALUE and times of 0. This mirrors the defaults used when init reads the row back.
     */
    private void setParameters(final ExtendedPreparedStatement statement) throws SQLException {
        if (filter.getMaxAge() == Long.MAX_VALUE) {
            statement.setNull("maxAgeMillis", Types.BIGINT);
        } else {
            statement.setLong("maxAgeMillis", filter.getMaxAge());
        }
        if (lastFailedTime == 0)
            statement.setTimestamp("lastFailedTime", null);
        else
            statement.setTimestamp("lastFailedTime", lastFailedTime);
        // The heartbeat is the connection's transaction start time, not the time of this call.
        statement.setTimestamp("lastHeartbeatTime", statement.getConnection().getTransactionStartTime());
        if (lastSuccessfulSynchStartTime == 0)
            statement.setTimestamp("lastSuccessfulSynchStartTime", null);
        else
            statement.setTimestamp("lastSuccessfulSynchStartTime", lastSuccessfulSynchStartTime);
        statement.setLong("totalInsertedBytes", totalInsertedBytes);
        statement.setLong("totalUpdatedBytes", totalUpdatedBytes);
        statement.setLong("totalNetworkBytes", totalNetworkBytes);
        statement.setLong("totalInsertedRows", totalInsertedRows);
        statement.setLong("totalUpdatedRows", totalUpdatedRows);
        statement.setLong("totalInsertedFailedRows", totalInsertedFailedRows);
        statement.setLong("totalUpdatedFailedRows", totalUpdatedFailedRows);
        statement.setLong("totalDurationMillis", totalDurationMillis);
        statement.setLong("totalDownDurationMillis", totalDownDurationMillis);
        statement.setLong("thisMonthInsertedBytes", thisMonthInsertedBytes);
        statement.setLong("thisMonthUpdatedBytes", thisMonthUpdatedBytes);
        statement.setLong("thisMonthNetworkBytes", thisMonthNetworkBytes);
        statement.setLong("thisMonthInsertedRows", thisMonthInsertedRows);
        statement.setLong("thisMonthUpdatedRows", thisMonthUpdatedRows);
        statement.setLong("thisMonthInsertedFailedRows", thisMonthInsertedFailedRows);
        statement.setLong("thisMonthUpdatedFailedRows", thisMonthUpdatedFailedRows);
        statement.setLong("thisMonthDurationMillis", thisMonthDurationMillis);
        statement.setLong("thisMonthDownDurationMillis", thisMonthDownDurationMillis);
    }

    /**
     * Totals and session counters are left untouched; only the month scope restarts.
     */
    private void resetMonthFields() {
        thisMonthTimeSpendMillis = 0;
        thisMonthInsertedRows = 0;
        thisMonthUpdatedRows = 0;
        thisMonthInsertedFailedRows = 0;
        thisMonthUpdatedFailedRows = 0;
        thisMonthInsertedBytes = 0;
        thisMonthUpdatedBytes = 0;
        thisMonthNetworkBytes = 0;
        thisMonthDurationMillis = 0;
        thisMonthDownDurationMillis = 0;
    }

    /*
          And a bunch of utility methods for updating the statistics
     */

    void incrementDurationMillis(final long durationMillis) {
        totalDurationMillis += durationMillis;
        thisMonthDurationMillis += durationMillis;
        thisSessionDurationMillis += durationMillis;
    }

    /**
     * Takes the session's cumulative down time, not an increment. Only positive growth since the
     * previous call is added to the total and month values. For example, 300 then 500 adds 200; a
     * later 100 adds nothing but becomes the new baseline, so a following 250 adds 150.
     */
    void setThisSessionDownDurationMillis(final long thisSessionDownDurationMillis) {
        totalDownDurationMillis += Math.max(thisSessionDownDurationMillis - this.thisSessionDownDurationMillis, 0);
        thisMonthDownDurationMillis += Math.max(thisSessionDownDurationMillis - this.thisSessionDownDurationMillis, 0);
        this.thisSessionDownDurationMillis = thisSessionDownDurationMillis;
    }

    /**
     * Each increment method adds the same amount to the total, month and session counter of one
     * quantity. None of them checks the sign or overflow of the amount.
     */
    void incrementInsertedBytes(final long insertedBytes) {
        totalInsertedBytes += insertedBytes;
        thisMonthInsertedBytes += insertedBytes;
        thisSessionInsertedBytes += insertedBytes;
    }

    void incrementUpdatedBytes(final long updatedBytes) {
        totalUpdatedBytes += updatedBytes;
        thisMonthUpdatedBytes += updatedBytes;
        thisSessionUpdatedBytes += updatedBytes;
    }

    /**
     * Despite the parameter name, this counts network bytes, kept separately from inserted and
     * updated bytes.
     */
    void incrementNetworkBytes(final long updatedBytes) {
        totalNetworkBytes += updatedBytes;
        thisMonthNetworkBytes += updatedBytes;
        thisSessionNetworkBytes += updatedBytes;
    }

    void incrementInsertedRows(final long insertedRows) {
        totalInsertedRows += insertedRows;
        thisMonthInsertedRows += insertedRows;
        thisSessionInsertedRows += insertedRows;
    }

    void incrementUpdatedRows(final long updatedRows) {
        totalUpdatedRows += updatedRows;
        thisMonthUpdatedRows += updatedRows;
        thisSessionUpdateRows += updatedRows;
    }

    /**
     * The failed-row counters are kept apart from the successful ones; a failed insert does not
     * reduce totalInsertedRows.
     */
    void incrementInsertedFailedRows(final long insertedFailedRows) {
        totalInsertedFailedRows += insertedFailedRows;
        thisMonthInsertedFailedRows += insertedFailedRows;
        thisSessionInsertedFailedRows += insertedFailedRows;
    }

    void incrementUpdatedFailedRows(final long updatedFailedRows) {
        totalUpdatedFailedRows += updatedFailedRows;
        thisMonthUpdatedFailedRows += updatedFailedRows;
        thisSessionUpdateFailedRows += updatedFailedRows;
    }

    /**
     * Month counters are cleared when previousTime of the MONTH step gives different results for
     * the new and the old time. Whatever was added to them before this call is then lost. When the
     * old value is 0, as after a max-age mismatch in init, a current time lands in a different
     * month, so the month values loaded from the row are cleared.
     */
    void setLastSuccessfulSynchStartTime(final long lastSuccessfulSynchStartTime) {
        final ComplexEquidistantTimeStep month = ComplexEquidistantTimeStep.MONTH;
        if (month.previousTime(lastSuccessfulSynchStartTime) != month.previousTime(this.lastSuccessfulSynchStartTime)) {
            resetMonthFields();
        }
        this.lastSuccessfulSynchStartTime = lastSuccessfulSynchStartTime;
    }

    /**
     * Saves at most once per 60000 ms, measured from lastSaveTime. For example, with the last save
     * at 10000 a call at 65000 returns, while a call at 70000 saves.
     */
    void saveWhenNeeded() throws Exception {
        if (System.currentTimeMillis() - lastSaveTime < 60000) {
            return;
        }
        save();
    }

    public ChannelFilter getFilter() {
        return filter;
    }

    /**
     * Null until init has been called with a non-null id, and null after init(null).
     */
    public String getSrcMcId() {
        return srcMcId;
    }

    /**
     * May be 0, meaning no successful synch is known, either because none was stored or because
     * init reset it after a max-age change.
     */
    public long getLastSuccessfulSynchStartTime() {
        return lastSuccessfulSynchStartTime;
    }

    public long getTotalInsertedRows() {
        return totalInsertedRows;
    }

    public long getTotalUpdatedRows() {
        return totalUpdatedRows;
    }

    public long getTotalInsertedFailedRows() {
        return totalInsertedFailedRows;
    }

    public long getTotalUpdatedFailedRows() {
        return totalUpdatedFailedRows;
    }

    public long getTotalInsertedBytes() {
        return totalInsertedBytes;
    }

    public long getTotalUpdatedBytes() {
        return totalUpdatedBytes;
    }

    public long getTotalNetworkBytes() {
        return totalNetworkBytes;
    }

    public long getTotalDurationMillis() {
        return totalDurationMillis;
    }

    /**
     * Grows only through the positive deltas applied in setThisSessionDownDurationMillis.
     */
    public long getTotalDownDurationMillis() {
        return totalDownDurationMillis;
    }

    public long getThisSessionInsertedRows() {
        return thisSessionInsertedRows;
    }

    public long getThisSessionUpdateRows() {
        return thisSessionUpdateRows;
    }

    public long getThisSessionInsertedFailedRows() {
        return thisSessionInsertedFailedRows;
    }

    public long getThisSessionUpdateFailedRows() {
        return thisSessionUpdateFailedRows;
    }

    public long getThisSessionInsertedBytes() {
        return thisSessionInsertedBytes;
    }

    public long getThisSessionUpdatedBytes() {
        return thisSessionUpdatedBytes;
    }

    public long getThisSessionNetworkBytes() {
        return thisSessionNetworkBytes;
    }

    public long getThisSessionDurationMillis() {
        return thisSessionDurationMillis;
    }

    /**
     * Holds the last cumulative value passed in, even if that value was lower than an earlier one.
     */
    public long getThisSessionDownDurationMillis() {
        return thisSessionDownDurationMillis;
    }

    /**
     * Only ever set to 0 in this class; none of the increment methods touch it.
     */
    public long getThisMonthTimeSpendMillis() {
        return thisMonthTimeSpendMillis;
    }

    public long getThisMonthInsertedRows() {
        return thisMonthInsertedRows;
    }

    public long getThisMonthUpdatedRows() {
        return thisMonthUpdatedRows;
    }

    public long getThisMonthInsertedFailedRows() {
        return thisMonthInsertedFailedRows;
    }

    public long getThisMonthUpdatedFailedRows() {
        return thisMonthUpdatedFailedRows;
    }

    public long getThisMonthInsertedBytes() {
        return thisMonthInsertedBytes;
    }

    public long getThisMonthUpdatedBytes() {
        return thisMonthUpdatedBytes;
    }

    /**
     * Loaded with a 0 default when the stored row has no value for this column, and cleared
     * whenever the synch time moves to a different month.
     */
    public long getThisMonthNetworkBytes() {
        return thisMonthNetworkBytes;
    }

    public long getThisMonthDurationMillis() {
        return thisMonthDurationMillis;
    }

    /**
     * Like the other month values, persisted by save and cleared together with them by
     * resetMonthFields.
     */
    public long getThisMonthDownDurationMillis() {
        return thisMonthDownDurationMillis;
    }

}
