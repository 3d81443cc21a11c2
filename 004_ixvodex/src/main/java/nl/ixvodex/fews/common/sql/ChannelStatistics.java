/*
 * Keeps running synchronisation counters for one channel, described by a ChannelFilter, between a
 * source mcId and the destination database, and stores them in a single LocalSynchTimes row.
 * Callers build the object, call init to load the newest stored row for that mcId pair, table and
 * synch level, then feed it through the increment and set methods while synchronising. Each
 * counter is kept three ways: as an all-time total, as a figure for the current month and as a
 * figure for this session. Totals and month figures are read from and written to the database;
 * session figures live only in memory and start at zero for every instance. Writes go through a
 * Scheduler, where save writes at once and saveWhenNeeded writes only when the scheduler finds it
 * due.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.Types;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;

public class ChannelStatistics {

    public static final Clasz<ChannelStatistics> clasz = Clasz.get(ChannelStatistics.class);

    private final ChannelFilter filter;
    private final ExtendedDataSource dstDataSource;
    /**
     * Null until init runs with a non-null id; privateSave writes nothing while either mcId is
     * still null, so the object then works as an in-memory counter only.
     */
    private volatile String srcMcId = null;
    private volatile String dstMcId = null;

    /**
     * A value of 0 means no time is known, and setParameters stores it as a NULL timestamp rather
     * than as time 0.
     */
    private volatile long lastSuccessfulSynchStartTime = 0L;
    private volatile long lastFailedTime = 0L;

    /**
     * All-time counters: init loads them from the stored row and setParameters writes them back,
     * so they keep growing across sessions.
     */
    private volatile long totalInsertedRows = 0L;
    private volatile long totalUpdatedRows = 0L;
    private volatile long totalInsertedFailedRows = 0L;
    private volatile long totalUpdatedFailedRows = 0L;

    private volatile long totalInsertedBytes = 0L;
    private volatile long totalUpdatedBytes = 0L;
    private volatile long totalNetworkBytes = 0L;
    private volatile long totalDurationMillis = 0L;
    private volatile long totalDownDurationMillis = 0L;

    /**
     * Session counters are never read from or written to the database, so each new instance begins
     * them at zero.
     */
    private volatile long thisSessionInsertedRows = 0L;
    private volatile long thisSessionUpdateRows = 0L;
    private volatile long thisSessionInsertedFailedRows = 0L;
    private volatile long thisSessionUpdateFailedRows = 0L;

    private volatile long thisSessionInsertedBytes = 0L;
    private volatile long thisSessionUpdatedBytes = 0L;
    private volatile long thisSessionNetworkBytes = 0L;
    private volatile long thisSessionDurationMillis = 0L;
    private volatile long thisSessionDownDurationMillis = 0L;

    /**
     * Month counters are persisted like the totals but are cleared by resetMonthFields when
     * setLastSuccessfulSynchStartTime moves into a different month.
     */
    private volatile long thisMonthTimeSpendMillis = 0L;
    private volatile long thisMonthInsertedRows = 0L;
    private volatile long thisMonthUpdatedRows = 0L;
    private volatile long thisMonthInsertedFailedRows = 0L;
    private volatile long thisMonthUpdatedFailedRows = 0L;
    private volatile long thisMonthInsertedBytes = 0L;
    private volatile long thisMonthUpdatedBytes = 0L;
    private volatile long thisMonthNetworkBytes = 0L;
    private volatile long thisMonthDurationMillis = 0L;
    private volatile long thisMonthDownDurationMillis = 0L;

    /**
     * Shared by save and saveWhenNeeded, so the forced path and the timed path run through the
     * same scheduler.
     */
    private final Scheduler saveScheduler = new Scheduler(60_000L, 0L);
    // database row id
    private long rowId = -1;

    public ChannelStatistics(ChannelFilter filter, ExtendedDataSource dstDataSource) {
        this.filter = filter;
        this.dstDataSource = dstDataSource;
    }

    public void init(final String srcMcId) throws SQLException {
        this.srcMcId = srcMcId;

        if (srcMcId == null)
            return;

        // The destination id is looked up before getLatestRowId, because that query binds dstMcId
        // as the row's mcId.
        this.dstMcId = FewsSqlUtils.getMcId(dstDataSource);
        // rowId stays -1 when no matching row exists yet; the INSERT branch of privateSave later
        // sets it to the id of the new row.
        rowId = getLatestRowId();

        // initialize values from the database
        dstDataSource.parseSingleRow("" +
                "SELECT maxAgeMillis, lastSuccessfulSynchStartTime, lastFailedTime " +
                ", totalInsertedBytes [, totalNetworkBytes], totalInsertedRows " +
                ", totalInsertedFailedRows " +
                ", totalUpdatedBytes " +
                ", totalUpdatedRows " +
                ", totalUpdatedFailedRows " +
                ", totalDurationMillis " +
                ", totalDownDurationMillis " +
                ", thisMonthInsertedBytes[, thisMonthNetworkBytes]" +
                ", thisMonthInsertedRows " +
                ", thisMonthInsertedFailedRows " +
                ", thisMonthUpdatedBytes " +
                ", thisMonthUpdatedRows " +
                ", thisMonthUpdatedFailedRows " +
                ", thisMonthDurationMillis " +
                ", thisMonthDownDurationMillis " +
                " FROM LocalSynchTimes WHERE globalRowId=?",
                set -> {
                    // Binds the row found by getLatestRowId, which may be -1 when no row exists;
                    // the trailing false argument is passed through to parseSingleRow as its
                    // default.
                    set.setLong("globalRowId", rowId);
                },
                set -> {

                    // A missing or NULL timestamp reads as 0, the same "unknown" value that
                    // setParameters turns back into NULL.
                    lastSuccessfulSynchStartTime = set.getTimeStampAsMillis("lastSuccessfulSynchStartTime", 0L);

                    // The Long.MAX_VALUE default matches setParameters, which stores an unlimited
                    // max age (Long.MAX_VALUE) as NULL, so an unlimited filter read back compares
                    // equal to itself.
                    if (filter.getMaxAge() != set.getLong("maxAgeMillis", Long.MAX_VALUE))
                        lastSuccessfulSynchStartTime = 0L; // reset because different filter

                    lastFailedTime = set.getTimeStampAsMillis("lastFailedTime", 0L);

                    totalInsertedBytes = set.getLong("totalInsertedBytes");
                    totalUpdatedBytes = set.getLong("totalUpdatedBytes");
                    totalInsertedRows = set.getLong("totalInsertedRows");
                    totalUpdatedRows = set.getLong("totalUpdatedRows");
                    // Unlike the other counters, the two network-byte columns, which sit in
                    // brackets in the query, are read with a default of 0.
                    totalNetworkBytes = set.getLong("totalNetworkBytes", 0);
                    totalInsertedFailedRows = set.getLong("totalInsertedFailedRows");
                    totalUpdatedFailedRows = set.getLong("totalUpdatedFailedRows");

                    totalDurationMillis = set.getLong("totalDurationMillis");
                    totalDownDurationMillis = set.getLong("totalDownDurationMillis");

                    thisMonthInsertedBytes = set.getLong("thisMonthInsertedBytes");
                    thisMonthUpdatedBytes = set.getLong("thisMonthUpdatedBytes");
                    thisMonthNetworkBytes = set.getLong("thisMonthNetworkBytes", 0);
                    thisMonthInsertedRows = set.getLong("thisMonthInsertedRows");
                    thisMonthUpdatedRows = set.getLong("thisMonthUpdatedRows");
                    thisMonthInsertedFailedRows = set.getLong("thisMonthInsertedFailedRows");
                    thisMonthUpdatedFailedRows = set.getLong("thisMonthUpdatedFailedRows");

                    thisMonthDurationMillis = set.getLong("thisMonthDurationMillis");
                    thisMonthDownDurationMillis = set.getLong("thisMonthDownDurationMillis");

                    return true;
                }, false);
    }

    /**
     * Finds the globalRowId of the newest LocalSynchTimes row for this destination, source, table
     * and synch level, or -1 if there is none.
     */
    private long getLatestRowId() throws SQLException {

        // The result is copied into a MemoryResultSet so that it can be sorted and scrolled after
        // the query has finished.
        final MemoryResultSet rows = (MemoryResultSet) dstDataSource.parse("" +
                "SELECT creationTime, globalRowId FROM LocalSynchTimes WHERE " +
                "mcId=? AND remoteMcId=? AND tableName=? AND synchLevel=?",
                set -> {
                    set.setString("mcId", dstMcId);
                    set.setString("remoteMcId", srcMcId);
                    set.setString("tableName", filter.getTable());
                    set.setInt("synchLevel", filter.getSynchLevel());
                },
                set -> new MemoryResultSet(set)
        );

        if (rows.isEmpty())
            return -1;

        // Sorting by creationTime and then globalRowId puts the newest row last, and two rows
        // created at the same time are ordered by id, so the pick is deterministic.
        rows.sort("creationTime", "globalRowId");
        rows.last();
        return rows.getLong("globalRowId");
    }

    /**
     * Saves the statistics to the database now, regardless of the save schedule.
     */
    public void save() throws SQLException {
        saveScheduler.runAnyhow(this::privateSave);
    }

    /**
     * Called regularly by the synchronising code; it goes through save, so a timed save and a
     * forced save use the same write path.
     */
    void saveWhenNeeded() throws Exception {
        saveScheduler.runIfDue(this::save);
    }

    private void privateSave() throws SQLException {

        // The volatile fields are copied to locals so that the null checks and the SQL below all
        // use the same values, even if init changes them concurrently.
        final String srcMcId = this.srcMcId;
        if (srcMcId == null)
            return;

        final String dstMcId = this.dstMcId;
        if (dstMcId == null)
            return;

        // upsert receives two statements: an UPDATE of the row at rowId and an INSERT that creates
        // a new row and records its globalRowId.
        dstDataSource.upsert("" +
                "UPDATE LocalSynchTimes SET " +
                "maxAgeMillis=?, " +
                "lastSuccessfulSynchStartTime=?, " +
                "lastFailedTime=?, " +
                "totalInsertedBytes=?, " +
                "totalUpdatedBytes=?[, totalNetworkBytes=?], " +
                "totalInsertedRows=?, " +
                "totalUpdatedRows=?, " +
                "totalInsertedFailedRows=?, " +
                "totalUpdatedFailedRows=?, " +
                "totalDurationMillis=?, " +
                "totalDownDurationMillis=?, " +
                "thisMonthInsertedBytes=?, " +
                "thisMonthUpdatedBytes=?[, thisMonthNetworkBytes=?], " +
                "thisMonthInsertedRows=?, " +
                "thisMonthUpdatedRows=?, " +
                "thisMonthInsertedFailedRows=?, " +
                "thisMonthUpdatedFailedRows=?, " +
                "thisMonthDurationMillis=?, " +
                "thisMonthDownDurationMillis=?, " +
                "lastHeartbeatTime=? " +
                "WHERE globalRowId=?",
                stmt -> {
                    final DefaultExtendedConnection con = (DefaultExtendedConnection) ObjectUtils.ignoreCloseable(stmt.getConnection());
                    // The UPDATE writes through this connection, which may be marked read-only, so
                    // the write permission is set before the statement runs.
                    con.makeWritableDespiteMarkedReadOnly();
                    stmt.setLong("globalRowId", rowId);
                    // Parameters are set by name, so the same setParameters call serves both the
                    // UPDATE and the INSERT despite their different column orders.
                    setParameters(stmt);
                    // The row count from the commit-and-execute helper is returned to upsert,
                    // unlike the INSERT callback, which returns nothing.
                    return FewsSqlUtils.tryCommitExecuteUpdate(stmt);
                },
                "INSERT INTO LocalSynchTimes " +
                " (mcId, entryId, maxAgeMillis" +
                ", lastSuccessfulSynchStartTime" +
                ", lastFailedTime" +
                ", totalInsertedBytes[, totalNetworkBytes] " +
                ",totalInsertedRows " +
                ", totalInsertedFailedRows " +
                ", totalUpdatedBytes " +
                ", totalUpdatedRows " +
                ", totalUpdatedFailedRows " +
                ", totalDurationMillis " +
                ", totalDownDurationMillis " +
                ", thisMonthInsertedBytes " +
                ", thisMonthInsertedRows " +
                ", thisMonthInsertedFailedRows " +
                ", thisMonthUpdatedBytes[, thisMonthNetworkBytes]" +
                ", thisMonthUpdatedRows " +
                ", thisMonthUpdatedFailedRows " +
                ", thisMonthDurationMillis " +
                ", thisMonthDownDurationMillis" +
                ", remoteMcId, tableName, synchLevel, lastHeartbeatTime)",
                stmt -> {
                    stmt.setString("mcId", dstMcId);
                    final ExtendedConnection con = (ExtendedConnection) ObjectUtils.ignoreCloseable(stmt.getConnection());
                    // entryId comes from a database sequence before the insert so that the new row
                    // can be found again by mcId and entryId.
                    final long entryId = con.getLong("SELECT NEXT VALUE FOR entryIdSequence");
                    stmt.setLong("entryId", entryId);
                    stmt.setString("remoteMcId", srcMcId);
                    stmt.setString("tableName", filter.getTable());
                    stmt.setInt("synchLevel", filter.getSynchLevel());
                    setParameters(stmt);
                    FewsSqlUtils.executeInsert(stmt);

                    // The generated globalRowId is read back and kept in rowId, so every later
                    // save targets this row with the UPDATE branch instead of inserting again.
                    rowId = con.parseSingleRow("SELECT globalRowId FROM LocalSynchTimes WHERE mcId=? AND entryId=?",
                            s -> {
                                s.setString("mcId", dstMcId);
                                s.setLong("entryId", entryId);
                            },
                            s -> s.getLong("globalRowId"),
                            -1L);
                    // Only checked when assertions are enabled; otherwise a failed lookup leaves
                    // rowId at -1 and the commit still happens.
                    assert rowId != -1L;
                    FewsSqlUtils.commit(stmt);
                });
    }

    /**
     * Binds every persisted statistic shared by the UPDATE and the INSERT, turning the "no value"
     * markers into SQL NULLs: Long.MAX_VALUE for max age and 0 for the two timestamps.
     */
    private void setParameters(ExtendedPreparedStatement stmt) throws SQLException {

        if (filter.getMaxAge() == Long.MAX_VALUE)
            stmt.setNull("maxAgeMillis", Types.BIGINT);
        else
            stmt.setLong("maxAgeMillis", filter.getMaxAge());

        if (lastFailedTime == 0)
            stmt.setTimestamp("lastFailedTime", null);
        else
            stmt.setTimestamp("lastFailedTime", lastFailedTime);

        // The heartbeat is the start time of the current transaction, not the wall clock, so a
        // save stamps the time its transaction began.
        stmt.setTimestamp("lastHeartbeatTime", stmt.getConnection().getTransactionStartTime());

        if (lastSuccessfulSynchStartTime == 0)
            stmt.setTimestamp("lastSuccessfulSynchStartTime", null);
        else
            stmt.setTimestamp("lastSuccessfulSynchStartTime", lastSuccessfulSynchStartTime);

        stmt.setLong("totalInsertedBytes", totalInsertedBytes);
        stmt.setLong("totalUpdatedBytes", totalUpdatedBytes);
        stmt.setLong("totalNetworkBytes", totalNetworkBytes);

        stmt.setLong("totalInsertedRows", totalInsertedRows);
        stmt.setLong("totalUpdatedRows", totalUpdatedRows);
        stmt.setLong("totalInsertedFailedRows", totalInsertedFailedRows);
        stmt.setLong("totalUpdatedFailedRows", totalUpdatedFailedRows);

        stmt.setLong("totalDurationMillis", totalDurationMillis);
        stmt.setLong("totalDownDurationMillis", totalDownDurationMillis);

        stmt.setLong("thisMonthInsertedBytes", thisMonthInsertedBytes);
        stmt.setLong("thisMonthUpdatedBytes", thisMonthUpdatedBytes);
        stmt.setLong("thisMonthNetworkBytes", thisMonthNetworkBytes);

        stmt.setLong("thisMonthInsertedRows", thisMonthInsertedRows);
        stmt.setLong("thisMonthUpdatedRows", thisMonthUpdatedRows);
        stmt.setLong("thisMonthInsertedFailedRows", thisMonthInsertedFailedRows);
        stmt.setLong("thisMonthUpdatedFailedRows", thisMonthUpdatedFailedRows);

        stmt.setLong("thisMonthDurationMillis", thisMonthDurationMillis);
        stmt.setLong("thisMonthDownDurationMillis", thisMonthDownDurationMillis);
    }

    /**
     * Clears every month counter, including thisMonthTimeSpendMillis, which no SQL statement here
     * reads or writes.
     */
    private void resetMonthFields() {
        thisMonthTimeSpendMillis = 0L;
        thisMonthInsertedRows = 0L;
        thisMonthUpdatedRows = 0L;
        thisMonthInsertedFailedRows = 0L;
        thisMonthUpdatedFailedRows = 0L;
        thisMonthInsertedBytes = 0L;
        thisMonthUpdatedBytes = 0L;
        thisMonthNetworkBytes = 0L;
        thisMonthDurationMillis = 0L;
        thisMonthDownDurationMillis = 0L;
    }

    /**
     * One measured interval is added to the total, month and session durations alike, so all three
     * stay in step within a session.
     */
    void incrementDuration(ElapsedTime time) {
        final long durationMillis = time.toMillis();
        totalDurationMillis += durationMillis;
        thisMonthDurationMillis += durationMillis;
        thisSessionDurationMillis += durationMillis;
    }

    /**
     * Takes the running down time of the session and adds only its growth to the total and month
     * figures. For example, with 3000 stored and 5000 passed, both grow by 2000 and 5000 is kept.
     * With 4000 passed instead, nothing is added, 4000 is kept, and a later 5000 then adds 1000.
     */
    void setThisSessionDownDurationMillis(long downMillis) {
        totalDownDurationMillis += Math.max(downMillis - thisSessionDownDurationMillis, 0L);
        thisMonthDownDurationMillis += Math.max(downMillis - thisSessionDownDurationMillis, 0L);
        thisSessionDownDurationMillis = downMillis;
    }

    void incrementInsertedBytes(long numberOfBytes) {
        // Each call may add at most 1L << 30, that is 1,073,741,824 bytes, when assertions are
        // enabled; negative amounts are rejected the same way.
        assert numberOfBytes >= 0 && numberOfBytes <= (1L << 30L);
        totalInsertedBytes += numberOfBytes;
        thisMonthInsertedBytes += numberOfBytes;
        thisSessionInsertedBytes += numberOfBytes;
    }

    void incrementUpdatedBytes(long numberOfBytes) {
        assert numberOfBytes >= 0 && numberOfBytes <= (1L << 30L);
        totalUpdatedBytes += numberOfBytes;
        thisMonthUpdatedBytes += numberOfBytes;
        thisSessionUpdatedBytes += numberOfBytes;
    }

    void incrementNetworkBytes(long numberOfBytes) {
        assert numberOfBytes >= 0 && numberOfBytes <= (1L << 30L);
        totalNetworkBytes += numberOfBytes;
        thisMonthNetworkBytes += numberOfBytes;
        thisSessionNetworkBytes += numberOfBytes;
    }

    void incrementInsertedRows(long numberOfRows) {
        // Only non-negative counts are allowed, so the three row counters can only grow, apart
        // from the month reset.
        assert numberOfRows >= 0;
        totalInsertedRows += numberOfRows;
        thisMonthInsertedRows += numberOfRows;
        thisSessionInsertedRows += numberOfRows;
    }

    void incrementUpdatedRows(long numberOfRows) {
        assert numberOfRows >= 0;
        totalUpdatedRows += numberOfRows;
        thisMonthUpdatedRows += numberOfRows;
        thisSessionUpdateRows += numberOfRows;
    }

    void incrementInsertedFailedRows(long numberOfRows) {
        assert numberOfRows >= 0;
        totalInsertedFailedRows += numberOfRows;
        thisMonthInsertedFailedRows += numberOfRows;
        thisSessionInsertedFailedRows += numberOfRows;
    }

    void incrementUpdatedFailedRows(long numberOfRows) {
        assert numberOfRows >= 0;
        totalUpdatedFailedRows += numberOfRows;
        thisMonthUpdatedFailedRows += numberOfRows;
        thisSessionUpdateFailedRows += numberOfRows;
    }

    void setLastSuccessfulSynchStartTime(long timestamp) {
        // Both times are rounded down to the start of their month. If they differ, the new time
        // falls in another month than the stored one, and the month counters restart before the
        // new time is stored.
        final ComplexEquidistantTimeStep groupStep = ComplexEquidistantTimeStep.MONTH;
        if(groupStep.previousTime(timestamp) != groupStep.previousTime(lastSuccessfulSynchStartTime)){
            resetMonthFields();
        }
        // Assigned only after the comparison, which needs the previous value to detect the change
        // of month.
        lastSuccessfulSynchStartTime = timestamp;
    }

    public ChannelFilter getFilter() {
        return filter;
    }

    public String getSrcMcId() {
        return srcMcId;
    }

    public long getLastSuccessfulSynchStartTime() {
        return lastSuccessfulSynchStartTime;
    }

    public long getTotalInsertedRows() {
        return totalInsertedRows;
    }

    public long getTotalUpdatedRows() {
        return totalUpdatedRows;
    }

    /**
     * The sum of the two all-time counters, read one after the other from volatile fields, so a
     * concurrent increment may be counted for only one of them.
     */
    public long getTotalInsertedAndUpdatedRows() {
        return totalInsertedRows + totalUpdatedRows;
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

    public long getTotalDownDurationMillis() {
        return totalDownDurationMillis;
    }

    public long getThisSessionInsertedRows() {
        return thisSessionInsertedRows;
    }

    public long getThisSessionUpdateRows() {
        return thisSessionUpdateRows;
    }

    /**
     * Sum of the in-memory session counts for inserted and updated rows; failed rows are counted
     * apart and not included.
     */
    public long getThisSessionInsertedAndUpdatedRows() {
        return thisSessionInsertedRows + thisSessionUpdateRows;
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

    /**
     * Sum of the session inserted and updated bytes; network bytes are counted on their own and
     * are not part of it.
     */
    public long getThisSessionInsertedAndUpdatedBytes() {
        return thisSessionInsertedBytes + thisSessionUpdatedBytes;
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
     * Returns the last value passed to setThisSessionDownDurationMillis, which can be lower than
     * an earlier one, unlike the total and month down times.
     */
    public long getThisSessionDownDurationMillis() {
        return thisSessionDownDurationMillis;
    }

    /**
     * Only resetMonthFields writes this field, and it sets it to zero.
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

    public long getThisMonthNetworkBytes() {
        return thisMonthNetworkBytes;
    }

    public long getThisMonthDurationMillis() {
        return thisMonthDurationMillis;
    }

    public long getThisMonthDownDurationMillis() {
        return thisMonthDownDurationMillis;
    }
}
