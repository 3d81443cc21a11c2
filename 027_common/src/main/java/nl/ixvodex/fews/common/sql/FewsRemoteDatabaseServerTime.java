/*
 * Keeps a clock aligned with the database for this process. get() estimates the current database
 * time from the monotonic nanoTime clock and a measured offset, and never returns less than a
 * value it has returned before. update() first makes sure the single LastIssuedTimestamp row
 * exists. At most once per 10 seconds it then re-reads the database time and the stored last
 * issued time, and writes the local value back once it is 30 seconds or more ahead of the stored
 * one. The stored value is folded into lastIssuedTime on each read, so local times never drop
 * below it. reset() returns every field to its start value, so the next update() checks the table
 * again.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedConnection;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;

public final class FewsRemoteDatabaseServerTime implements ServerTime {
    private static final Logger log = LogManager.getLogger();

    /**
     * Highest time returned by get(), also raised to remoteLastIssuedTime on each fetch; it only
     * increases until reset().
     */
    private final AtomicLong lastIssuedTime = new AtomicLong(0);
    /**
     * Expired until the first successful fetch, then runs for 10 seconds, during which update()
     * skips the database round trip.
     */
    private volatile Timeout fetchValidTimeout = Timeout.EXPIRED;
    private volatile boolean initialClockDriftMessageLogged = false;
    private volatile long remoteLastIssuedTime = 0;
    /**
     * Monotonic millis minus database millis at the last fetch, so nanoTime/1e6 minus deltaMillis
     * estimates the current database time.
     */
    private volatile long deltaMillis = 0;
    /**
     * Plain fields, unlike the volatile ones above, written only by ensureRowExists() and reset().
     */
    private boolean rowExists = false;
    private boolean rowExistsInitialised = false;
    private final AutoLock writeLock = new AutoLock("serverTimeWrite");

    @Override
    public long get() {
        // Example: with deltaMillis 5000 and nanoTime/1e6 at 1005000 the estimate is 1000000; if
        // lastIssuedTime already holds 1000200, that larger value is returned, so results never
        // decrease across threads.
        return lastIssuedTime.updateAndGet(last -> Math.max(last, System.nanoTime() / 1000000L - deltaMillis));
    }

    @Override
    public void update(ExtendedConnection connection) throws SQLException {
        if (!ensureRowExists(connection)) return;
        if (fetchValidTimeout.isTimeLeft()) return;
        fetchClockDriftAndLastIssuedTime(connection);
        // Writes back only when the local time is at least 30 s past the stored one; e.g. stored
        // 1000000 and local 1031000 differ by 31000, which triggers the update.
        if (lastIssuedTime.get() - remoteLastIssuedTime < 30000) return;
        updateLastIssuedTimestampTable(connection);
    }

    @Override
    public void reset() {
        lastIssuedTime.set(0);
        fetchValidTimeout = Timeout.EXPIRED;
        remoteLastIssuedTime = 0;
        deltaMillis = 0;
        rowExists = false;
        rowExistsInitialised = false;
    }

    /**
     * Checked once until reset(); any outcome, including failure, is cached in rowExistsInitialised
     * and returned on later calls without querying again.
     */
    private boolean ensureRowExists(final ExtendedConnection connection) throws SQLException {
        if (rowExistsInitialised) return rowExists;
        final ExtendedDataSource source =
                (ExtendedDataSource) ObjectUtils.ignoreCloseable(connection.getDataSource());
        if (!source.tableExists("LastIssuedTimestamp")) {
            log.error("LastIssuedTimestamp table is missing, please verify whether the 2017.02 data_update script has been run");
            rowExistsInitialised = true;
            return false;
        }
        if (!source.getTableColumnNames("LastIssuedTimestamp").contains("localModificationTime")) {
            log.error("LastIssuedTimestamp.localModificationTime column is missing, please verify whether the 2017.02 data_update script has been run");
            rowExistsInitialised = true;
            return false;
        }
        // The table and column checks passed; the singleRowKey constraint should leave zero or one
        // row.
        final int count = connection.getInt("SELECT COUNT(*) FROM LastIssuedTimestamp");
        if (count > 1) {
            log.error("LastIssuedTimestamp contains multiple rows, this should not be possible due the singleRowKey constraint");
            rowExistsInitialised = true;
            return false;
        } else if (count == 0) {
            // The INSERT lists columns without VALUES, so FewsSqlPreprocessor.applyInsert appends
            // the bracketed creationTime, modificationTime, localModificationTime and
            // localAvailableTime columns; dateTime starts at YEAR2000, so any issued time replaces
            // it.
            connection.execute("INSERT INTO LastIssuedTimestamp (singleRowKey, dateTime, globalRowId)",
                    parameter -> {
                        ExtendedPreparedStatement insertStatement = (ExtendedPreparedStatement)parameter;
                        insertStatement.setInt("singleRowKey", 0);
                        insertStatement.setTimestamp("dateTime", DateUtils.YEAR2000);
                        insertStatement.setLong("globalRowId", Sequences.getNewGlobalRowId(insertStatement.getConnection()));
                        // A unique constraint violation means the row appeared after the count, so
                        // it is ignored; on PostgreSQL the failed statement aborts the
                        // transaction, hence the rollback.
                        try {
                            FewsSqlUtils.commitInsert(insertStatement);
                        } catch (SQLUniqueConstraintViolationException e) {
                            if (source.getDatabaseType() == DatabaseType.POSTGRESQL) {
                                connection.rollback();
                            }
                        }
                    });
            log.warn("Missing row added to LastIssuedTimestamp.localModificationTime, this can only happen when the row is deleted by a non FEWS process");
        }
        rowExists = true;
        rowExistsInitialised = true;
        return true;
    }

    private void fetchClockDriftAndLastIssuedTime(ExtendedConnection connection) throws SQLException {
        for (int retries = 0; ; ) {
            if (!connection.getAutoCommit())
                throw new SQLException("transaction not allowed when fetching the database clock time");
            // On a VJDBC connection to PostgreSQL, clock_timestamp() is used because
            // CURRENT_TIMESTAMP there gives the transaction start time instead of the moment of
            // the query.
            final String sql = connection instanceof VjdbcExtendedConnection &&
                    connection.getDataSource().getDatabaseType() == DatabaseType.POSTGRESQL ?
                    "SELECT clock_timestamp() AS databaseTime, dateTime FROM LastIssuedTimestamp" :
                    "SELECT CURRENT_TIMESTAMP AS databaseTime, dateTime FROM LastIssuedTimestamp";

            try (ExtendedPreparedStatement selectStatement = connection.prepareStatement(sql)) {
                // Timing covers executing the statement and reading both columns, which bounds how
                // stale databaseTime can be.
                final ElapsedTime elapsed = ElapsedTime.start();
                selectStatement.setFetchSize(0);
                try (ExtendedResultSet resultSet = selectStatement.executeQuery()) {
                    if (!resultSet.next()) {
                        throw new SQLException("LastIssuedTimestamp table is empty");
                    }
                    final long requiredTimeStampAsMillis = resultSet.getRequiredTimeStampAsMillis("databaseTime");
                    remoteLastIssuedTime = resultSet.getRequiredTimeStampAsMillis("dateTime");
                    if (elapsed.toMillis() > 5000) {
                        // retries++ < 10 lets 10 retries through, so up to 11 slow attempts run
                        // before the recoverable exception.
                        if (retries++ < 10) continue; // retry before failing
                        throw new SQLRecoverableException("Cannot calculate clock discrepancy with database, DatabaseTime response too slow ");
                    }
                    final long currentTimeMillis = System.currentTimeMillis();
                    // A drift beyond 300000 ms throws an Error, not an SQLException, so callers
                    // that catch SQLException do not absorb it.
                    final long difference = currentTimeMillis - requiredTimeStampAsMillis;
                    // 5 minutes drift allowed
                    if (Math.abs(difference) > 300000)
                        throw new Error("Access to database forbidden, too much difference between JVM and database time " +
                                DateUtils.toString(currentTimeMillis) + " vs " +
                                DateUtils.toString(requiredTimeStampAsMillis) + ", difference: " +
                                DateUtils.formatTimeSpanMillis(Math.abs(difference)) + " for " + ObjectUtils.ignoreCloseable(connection.getDataSource()) + " Please verify your ntp settings.");
                    if (!initialClockDriftMessageLogged) {
                        log.info("Difference between JVM and database time {}", new Supplier[]{() -> DateUtils.formatTimeSpanMillis(Math.abs(difference))});
                        initialClockDriftMessageLogged = true;
                    }
                    // Example: nanoTime/1e6 at 1005000 and databaseTime 1000000 give deltaMillis
                    // 5000, which get() subtracts later.
                    deltaMillis = System.nanoTime() / 1000000L - requiredTimeStampAsMillis;
                    // Keeps the local clock from falling below the time already stored in the
                    // table.
                    lastIssuedTime.updateAndGet(current -> Math.max(current, remoteLastIssuedTime));
                    fetchValidTimeout = Timeout.start(10000);
                }
                return;
            }
        }
    }

    private void updateLastIssuedTimestampTable(final ExtendedConnection connection) throws SQLException {
        if (((ExtendedDataSource) ObjectUtils.ignoreCloseable(connection.getDataSource())).isReadOnly()) return;
        // tryLock returns null while another thread holds the lock, which is held only around this
        // same write, so this call skips.
        try (AutoLock ignored = writeLock.tryLock()) {
            if (ignored == null) return;
            // Discards any pending work on the connection so that the UPDATE and commit form their
            // own transaction.
            connection.rollback();
            // WHERE dateTime < ? lets the stored value only grow, so a concurrent writer with a
            // lower time cannot move it back; the second placeholder is bound as dateTime_2, and
            // FewsSqlPreprocessor passes UPDATE LastIssuedTimestamp statements through unchanged.
            try (ExtendedPreparedStatement statement = connection.prepareStatement("UPDATE LastIssuedTimestamp SET dateTime=? WHERE singleRowKey=0 AND dateTime < ?")) {
                final long lastIssued = lastIssuedTime.get();
                statement.setTimestamp("dateTime", lastIssued);
                statement.setTimestamp("dateTime_2", lastIssued);
                statement.executeUpdate();
                connection.commit();
            }
        }
    }
}
