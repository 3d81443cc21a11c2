/*
 * Keeps running counters of rows, bytes and durations for one synchronisation channel, each
 * counted in three scopes: overall, the current month, and this object's lifetime. The total and
 * monthly counters are stored in one LocalSynchTimes row keyed by remote id, table name and synch
 * level. init loads that row, and the package-private increment methods add to all three scopes at
 * once. save writes the row back, first trying an update and then an insert. A null remote id
 * makes both init and save no-ops. Session counters are never loaded or stored, so they restart at
 * zero with each instance, and saveWhenNeeded limits writes to one per minute.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.Types;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;

public class ChannelStatistics {
    public static final Clasz<ChannelStatistics> clasz = Clasz.get(ChannelStatistics[]::new);

    private final ChannelFilter filter;
    private final ExtendedDataSource dstDataSource;

    /**
     * Null until init supplies one. While it is null, save returns at once, so all counters live
     * in memory only.
     */
    private volatile String srcMcId = null;
    /**
     * Zero means unknown. setParameters stores zero as NULL, and init reads NULL back as zero, so
     * the value round-trips.
     */
    private volatile long lastSuccessfulSynchStartTime = 0;
    private volatile long lastFailedTime = 0;

    /**
     * Total and monthly counters are loaded by init and written by save; the monthly ones are
     * cleared by resetMonthFields on a month change.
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

    /**
     * Session counters are neither loaded by init nor written by save, so they only cover the
     * lifetime of this instance.
     */
    private volatile long thisSessionInsertedRows = 0;
    private volatile long thisSessionUpdateRows = 0;
    private volatile long thisSessionInsertedFailedRows = 0;
    private volatile long thisSessionUpdateFailedRows = 0;
    private volatile long thisSessionInsertedBytes = 0;
    private volatile long thisSessionUpdatedBytes = 0;
    private volatile long thisSessionNetworkBytes = 0;
    private volatile long thisSessionDurationMillis = 0;
    private volatile long thisSessionDownDurationMillis = 0;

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
     * Wall-clock time of the last save attempt. It is set before any database work, so even a save
     * that throws postpones the next saveWhenNeeded write by a minute.
     */
    private volatile long lastSaveTime = 0;


    public ChannelStatistics(ChannelFilter filter, ExtendedDataSource dstDataSource) {
        this.filter = filter;
        this.dstDataSource = dstDataSource;
    }

    /**
     * Loads the stored counters for this channel. With a null id it only records the null and
     * leaves every counter as it was.
     */
    public void init(String srcMcId) throws SQLException {
        this.srcMcId = srcMcId;
        if (srcMcId == null) return;

        String sql = "SELECT maxAgeMillis, lastSuccessfulSynchStartTime, lastFailedTime " +
                ", totalInsertedBytes [, totalNetworkBytes]" +
                ", totalInsertedRows " +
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
                " FROM LocalSynchTimes " +
                "WHERE remoteMcId=? AND tableName=? AND synchLevel=?";

        // Binds the three key columns by name, matching the WHERE clause of the update in save.
        dstDataSource.parseSingleRow(sql, statement -> {
            statement.setString("remoteMcId", srcMcId);
            statement.setString("tableName", filter.getTable());
            statement.setInt("synchLevel", filter.getSynchLevel());
        }, set -> {

            lastSuccessfulSynchStartTime = set.getTimeStampAsMillis("lastSuccessfulSynchStartTime", 0L);

            // A stored start time is only kept when it was recorded under the same max age as the
            // filter's. A NULL maxAgeMillis reads as Long.MAX_VALUE, which matches how
            // setParameters writes that value, so such a filter keeps its time. A stored 86400000
            // against a filter max age of 3600000 sets it to 0 instead.
            if (filter.getMaxAge() != set.getLong("maxAgeMillis", Long.MAX_VALUE)) {
                lastSuccessfulSynchStartTime = 0;
            }

            lastFailedTime = set.getTimeStampAsMillis("lastFailedTime", 0L);

            totalInsertedBytes = set.getLong("totalInsertedBytes");
            totalUpdatedBytes = set.getLong("totalUpdatedBytes");
            totalInsertedRows = set.getLong("totalInsertedRows");
            totalUpdatedRows = set.getLong("totalUpdatedRows");
            // The network byte columns are read with a default of 0, unlike the other counters.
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
        }, false);
    }

    /**
     * Persists every total and monthly counter plus a heartbeat for this channel. The update
     * callback runs first, and the insert callback is used when that update reports it did not
     * apply.
     */
    public void save() throws SQLException {
        if (srcMcId == null) return;
        lastSaveTime = System.currentTimeMillis();

        String updateSql = "UPDATE LocalSynchTimes SET maxAgeMillis=?, lastSuccessfulSynchStartTime=?, lastFailedTime=?, " +
                "totalInsertedBytes=?" +
                ", totalUpdatedBytes=?" +
                "[, totalNetworkBytes=?]" +
                ", totalInsertedRows=?, totalUpdatedRows=?" +
                ", totalInsertedFailedRows=?, totalUpdatedFailedRows=?" +
                ", totalDurationMillis=?, totalDownDurationMillis=?" +
                ", thisMonthInsertedBytes=?, thisMonthUpdatedBytes=?" +
                "[, thisMonthNetworkBytes=?]" +
                ", thisMonthInsertedRows=?, thisMonthUpdatedRows=?" +
                ", thisMonthInsertedFailedRows=?, thisMonthUpdatedFailedRows=?" +
                ", thisMonthDurationMillis=?, thisMonthDownDurationMillis=?" +
                ", lastHeartbeatTime=? WHERE remoteMcId=? AND tableName=? AND synchLevel=?";

        String insertSql = "INSERT INTO LocalSynchTimes " +
                " ( maxAgeMillis, lastSuccessfulSynchStartTime, lastFailedTime, " +
                "totalInsertedBytes[, totalNetworkBytes]" +
                " ,totalInsertedRows" +
                " , totalInsertedFailedRows" +
                " , totalUpdatedBytes" +
                " , totalUpdatedRows" +
                " , totalUpdatedFailedRows" +
                " , totalDurationMillis" +
                " , totalDownDurationMillis" +
                " , thisMonthInsertedBytes" +
                " , thisMonthInsertedRows" +
                " , thisMonthInsertedFailedRows" +
                " , thisMonthUpdatedBytes" +
                "[, thisMonthNetworkBytes]" +
                ", thisMonthUpdatedRows" +
                " , thisMonthUpdatedFailedRows" +
                " , thisMonthDurationMillis" +
                " , thisMonthDownDurationMillis, remoteMcId, tableName, synchLevel, lastHeartbeatTime)";

        // Only the update path makes the connection writable even when it is marked read-only.
        // Both paths bind the same named parameters through setParameters and commit on their own.
        dstDataSource.upsert(updateSql, statement -> {
                    ((DefaultExtendedConnection) statement.getConnection()).makeWritableDespiteMarkedReadOnly();
                    setParameters(statement);
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                },
                insertSql, statement -> {
                    setParameters(statement);
                    FewsSqlUtils.commitInsert(statement);
                });
    }

    public long getLastSaveTime() {
        return lastSaveTime;
    }

    /**
     * Binds parameters by name, so one method serves both the update and the insert whatever their
     * column order. A Long.MAX_VALUE max age and a zero start time are written as NULL, which is
     * the inverse of the defaults init applies when reading.
     */
    private void setParameters(ExtendedPreparedStatement statement) throws SQLException {
        statement.setString("remoteMcId", srcMcId);
        statement.setString("tableName", filter.getTable());
        statement.setInt("synchLevel", filter.getSynchLevel());

        if (filter.getMaxAge() == Long.MAX_VALUE) {
            statement.setNull("maxAgeMillis", Types.BIGINT);
        } else {
            statement.setLong("maxAgeMillis", filter.getMaxAge());
        }

        // lastFailedTime is always cleared in the stored row; the value init loaded into the field
        // is not written back.
        statement.setTimestamp("lastFailedTime", null);
        // The heartbeat takes the connection's transaction start time rather than the local clock.
        statement.setTimestamp("lastHeartbeatTime", statement.getConnection().getTransactionStartTime());
        if (lastSuccessfulSynchStartTime == 0) {
            statement.setTimestamp("lastSuccessfulSynchStartTime", null);
        } else {
            statement.setTimestamp("lastSuccessfulSynchStartTime", lastSuccessfulSynchStartTime);
        }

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
     * Clears the monthly scope only; totals and session counters carry on.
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
    /**
     * Every increment method adds the same amount to the total, monthly and session scope, so the
     * three move together until a month change clears the monthly one.
     */
    void incrementDurationMillis(long howMany) {
        totalDurationMillis += howMany;
        thisMonthDurationMillis += howMany;
        thisSessionDurationMillis += howMany;
    }
    /**
     * Turns a cumulative session figure into increments. Starting from a session value of 0, calls
     * with 500 and then 800 add 500 and then 300 to the total and monthly figures. A later call
     * with 700 adds nothing but lowers the session value, so a following 900 adds 200.
     */
    void setThisSessionDownDurationMillis(long totalSinceStart) {
        // argument is the cumulative value since the session started, only the growth is added
        totalDownDurationMillis += Math.max(totalSinceStart - thisSessionDownDurationMillis, 0);
        thisMonthDownDurationMillis += Math.max(totalSinceStart - thisSessionDownDurationMillis, 0);
        thisSessionDownDurationMillis = totalSinceStart;
    }
    void incrementInsertedBytes(long howMany) {
        totalInsertedBytes += howMany;
        thisMonthInsertedBytes += howMany;
        thisSessionInsertedBytes += howMany;
    }
    void incrementUpdatedBytes(long howMany) {
        totalUpdatedBytes += howMany;
        thisMonthUpdatedBytes += howMany;
        thisSessionUpdatedBytes += howMany;
    }

    void incrementNetworkBytes(long howMany) {
        totalNetworkBytes += howMany;
        thisMonthNetworkBytes += howMany;
        thisSessionNetworkBytes += howMany;
    }
    void incrementInsertedRows(long howMany) {
        totalInsertedRows += howMany;
        thisMonthInsertedRows += howMany;
        thisSessionInsertedRows += howMany;
    }
    void incrementUpdatedRows(long howMany) {
        totalUpdatedRows += howMany;
        thisMonthUpdatedRows += howMany;
        thisSessionUpdateRows += howMany;
    }
    void incrementInsertedFailedRows(long howMany) {
        totalInsertedFailedRows += howMany;
        thisMonthInsertedFailedRows += howMany;
        thisSessionInsertedFailedRows += howMany;
    }
    void incrementUpdatedFailedRows(long howMany) {
        totalUpdatedFailedRows += howMany;
        thisMonthUpdatedFailedRows += howMany;
        thisSessionUpdateFailedRows += howMany;
    }

    void setLastSuccessfulSynchStartTime(long lastSuccessfulSynchStartTime) {

        // reset if we entered the next month
        ComplexEquidistantTimeStep oneMonth = ComplexEquidistantTimeStep.MONTH;
        // previousTime of the month step maps each time to a month boundary. When the two results
        // differ, the new time lies in another month, earlier or later, and the monthly counters
        // restart. While the stored time is 0, after a fresh record or a max-age mismatch in init,
        // a current time differs, so the monthly figures loaded by init are cleared.
        if (oneMonth.previousTime(lastSuccessfulSynchStartTime) !=
            oneMonth.previousTime(this.lastSuccessfulSynchStartTime))
            resetMonthFields(); // clean up everything from previous month.
        this.lastSuccessfulSynchStartTime = lastSuccessfulSynchStartTime;
    }

    /**
     * Writes at most once per 60000 ms, counted from the last save attempt. Earlier calls return
     * without touching the database.
     */
    void saveWhenNeeded() throws Exception {
        if ((System.currentTimeMillis()-lastSaveTime)<(60000))
            return; // don't save to often.
        save();
    }

    public ChannelFilter getFilter() {
        return filter;
    }

    public String getSrcMcId() {
        return srcMcId;
    }

    /**
     * Zero when nothing is stored, or when init discarded the stored time because the max age
     * changed.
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
     * Holds the latest cumulative value passed to setThisSessionDownDurationMillis, not a sum of
     * increments.
     */
    public long getThisSessionDownDurationMillis() {
        return thisSessionDownDurationMillis;
    }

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
