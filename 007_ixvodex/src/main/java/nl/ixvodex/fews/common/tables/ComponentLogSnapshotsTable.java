/*
 * Keeps one row per log task run in ComponentLogFileSnapshots and drives a request and response
 * cycle for snapshot zips. A row is created with addEmptyRow, and requestSnapshot or
 * requestSnapshots stamps a requested time on it. isSnapshotRequested tells the producing side
 * whether to upload, updateSnapshot stores the zip together with a completed time, and
 * consumeSnapshot streams the zip back. getGlobalRowId and isSnapshotRequested each cache only
 * their most recent answer, and that answer is valid only while the table modification time
 * reported by the data source stays the same, so repeated polling runs no query until some write
 * touches the table.
 */
package nl.ixvodex.fews.common.tables;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.function.Consumer;

/** Reading and writing snapshot zip files for ComponentLogFileSnapshots table. */
public class ComponentLogSnapshotsTable {
    private final ExtendedDataSource dataSource;
    private TripleBox<String, Long, Long> lastGlobalRowId = null; // only remember one value, minimize memory consumption, value will change over time
    private TripleBox<Long, Long, Boolean> lastValue = null; // only remember one value, minimize memory consumption, value will change over time

    public ComponentLogSnapshotsTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Inserts only the run id and expiry time and commits inside the same callback; snapshotZip
     * and the requested and completed times are left for the later updates.
     */
    public void addEmptyRow(String logTaskRunId, long expiryTime) throws Exception {
        dataSource.execute("INSERT INTO ComponentLogFileSnapshots (logTaskRunId, expiryTime)", (ExtendedPreparedStatement ps) -> {
            ps.setString("logTaskRunId", logTaskRunId);
            ps.setTimestamp("expiryTime", expiryTime);
            FewsSqlUtils.commitInsert(ps);
        });
    }

    /**
     * Resolves a run id to its globalRowId, reusing the cached triple (run id, table modification
     * time, row id) when both the id and the modification time match; any write to the table
     * discards the cached value, even a write to another row.
     */
    public long getGlobalRowId(String logTaskRunId) throws Exception {
        // Read the field once so the check and the return below use the same triple even if
        // another thread replaces the field meanwhile.
        TripleBox<String, Long, Long> lastGlobalRowId = this.lastGlobalRowId;
        long modificationTime = dataSource.getTableModificationTime("ComponentLogFileSnapshots");
        if (lastGlobalRowId != null && lastGlobalRowId.getValue0().equals(logTaskRunId) && lastGlobalRowId.getValue1() == modificationTime)
            return lastGlobalRowId.getValue2();

        long globalRowId = dataSource.getLong("SELECT globalRowId FROM ComponentLogFileSnapshots WHERE logTaskRunId=?",
                (ExtendedPreparedStatement ps) -> ps.setString("logTaskRunId", logTaskRunId));

        // Overwrites the single cache slot, so alternating between two run ids runs a query on
        // every call.
        this.lastGlobalRowId = new TripleBox<>(logTaskRunId, modificationTime, globalRowId);
        return globalRowId;
    }

    public boolean isSnapshotRequested(String logTaskRunId) throws Exception {
        return isSnapshotRequested(getGlobalRowId(logTaskRunId));
    }

    /**
     * Returns true only while a request younger than one hour (3600_000 ms) is pending. For
     * example, with requestedTime at now minus 30 minutes and completedTime at now minus 2 hours,
     * the completion predates the request and the result is true; once updateSnapshot writes a
     * completed time later than the request, the result is false.
     */
    public boolean isSnapshotRequested(final long globalRowId) throws Exception {
        TripleBox<Long, Long, Boolean> lastValue = this.lastValue;
        long modificationTime = dataSource.getTableModificationTime("ComponentLogFileSnapshots");
        // Same caching rule as getGlobalRowId, keyed on globalRowId instead of logTaskRunId; a cached
        // true is not reused because the request can time out without any table write.
        if (lastValue != null && lastValue.getValue0() == globalRowId && lastValue.getValue1() == modificationTime && !lastValue.getValue2())
            return lastValue.getValue2();

        boolean value = dataSource.parseSingleRow("SELECT snapshotRequestedTime, snapshotCompletedTime FROM ComponentLogFileSnapshots WHERE globalRowId=?", (ExtendedPreparedStatement ps)
                -> ps.setLong("globalRowId", globalRowId), (ExtendedResultSet rs) -> {
            long requestedTime = rs.getTimeStampAsMillis("snapshotRequestedTime");
            long completedTime = rs.getTimeStampAsMillis("snapshotCompletedTime");
            // The code treats Long.MIN_VALUE as the marker for an unset timestamp column.
            if (requestedTime == Long.MIN_VALUE)
                return false; // snapshot has not been requested
            if (requestedTime < System.currentTimeMillis() - 3600_000)
                return false; // snapshot request has timed out
            if (completedTime == Long.MIN_VALUE)
                return true; // snapshot has been requested
            if (completedTime < requestedTime)
                return true; // previous snapshot is completed, waiting for new snapshot

            return false;
        }, false);

        this.lastValue = new TripleBox<>(globalRowId, modificationTime, value);
        return value;
    }

    /**
     * Looks up the row through getGlobalRowId first, so a cached id may be reused; the given
     * stream is bound as the blob content of that row.
     */
    public void updateSnapshot(String logTaskRunId, InputStream snapshot) throws Exception {
        long globalRowId = getGlobalRowId(logTaskRunId);

        dataSource.execute("UPDATE ComponentLogFileSnapshots SET snapshotZip=?, snapshotCompletedTime=? WHERE globalRowId=?", (ExtendedPreparedStatement ps) -> {
            ps.setBinaryStream("snapshotZip", snapshot);
            ps.setLong("globalRowId", globalRowId);
            ps.setTimestamp("snapshotCompletedTime", ps.getConnection().getTransactionStartTime()); // to be able to detect that the snapshot has been processed
            FewsSqlUtils.commitUpdate(ps);
        });
    }

    /**
     * consumer::accept adapts the caller's Consumer to the callback that consumeBlob expects, and
     * the blob stream of the one row is handed over inside that callback.
     */
    public void consumeSnapshot(long globalRowId, Consumer<InputStream, Exception> consumer) throws Exception {
        dataSource.consumeBlob("SELECT snapshotZip FROM ComponentLogFileSnapshots WHERE globalRowId=?",
                (ExtendedPreparedStatement ps) -> ps.setLong("globalRowId", globalRowId), consumer::accept);
    }

    /**
     * Returns one (logTaskRunId, globalRowId) pair per matching row; ids that have no row are
     * simply absent, and the order is whatever the database returns.
     */
    public List<Box<String, Long>> getGlobalRowIds(String[] logTaskRunIds) throws SQLException {
        String sql = "SELECT logTaskRunId, globalRowId FROM ComponentLogFileSnapshots WHERE logTaskRunId IN (" + SqlUtils.toCommaSeparatedString(logTaskRunIds) + ")";
        return dataSource.parse(sql, (ExtendedResultSet rs) -> {
            List<Box<String, Long>> boxes = new ArrayList<>();
            while (rs.next()) {
                long globalRowId = rs.getLong("globalRowId");
                String logTaskRunId = rs.getString("logTaskRunId");
                boxes.add(new Box<>(logTaskRunId, globalRowId));
            }

            return boxes;
        });
    }

    /**
     * Stamps all listed runs with the same transaction start time in one statement; the id list is
     * put into the SQL text by SqlUtils.toCommaSeparatedString, not bound as parameters.
     */
    public void requestSnapshots(String[] logTaskRunIds) throws SQLException {
        String sql = "UPDATE ComponentLogFileSnapshots SET snapshotRequestedTime=? WHERE logTaskRunId IN (" + SqlUtils.toCommaSeparatedString(logTaskRunIds) + ")";
        dataSource.execute(sql, (ExtendedPreparedStatement ps) -> {
            // The transaction start time is used so that this stamp can be compared with the
            // completed time, which updateSnapshot writes the same way.
            ps.setTimestamp("snapshotRequestedTime", ps.getConnection().getTransactionStartTime());
            FewsSqlUtils.commitUpdate(ps);
        });
    }

    public void requestSnapshot(String logTaskRunId) throws SQLException {
        dataSource.execute("UPDATE ComponentLogFileSnapshots SET snapshotRequestedTime=? WHERE logTaskRunId=?", (ExtendedPreparedStatement ps) -> {
            ps.setString("logTaskRunId", logTaskRunId);
            ps.setTimestamp("snapshotRequestedTime", ps.getConnection().getTransactionStartTime());
            FewsSqlUtils.commitUpdate(ps);
        });
    }

    /**
     * Only extends the expiry, never shortens it: a row whose expiryTime is already at least
     * minExpiryTime is left alone. With minExpiryTime T and a stored value of T minus 1 hour, the
     * new value is T plus 24 hours.
     */
    public void ensureMinimalExpiryTime(String logTaskRunId, long minExpiryTime) throws SQLException {
        dataSource.execute("UPDATE ComponentLogFileSnapshots SET expiryTime=? WHERE logTaskRunId=? AND expiryTime<?", (ExtendedPreparedStatement ps) -> {
            ps.setString("logTaskRunId", logTaskRunId);
            ps.setTimestamp("expiryTime", minExpiryTime + 24 * 3600_000); // add 1 day to the minimal expiry time
            // The second expiryTime placeholder, the one in the WHERE clause, is addressed as
            // expiryTime_2 and takes the bare minimum for the comparison.
            ps.setTimestamp("expiryTime_2", minExpiryTime);
            FewsSqlUtils.tryCommitExecuteUpdate(ps);
        });
    }
}
