/*
 * Provides a non-decreasing clock for database work. The clock is local time corrected by the
 * measured drift against the database clock, and it is never lower than a value already issued or
 * the one stored in the single-row LastIssuedTimestamp table. update, given a connection,
 * refetches the database time and stored value at most once per 10 seconds. It recomputes the
 * drift and raises the local value. When the local value is 30 seconds or more ahead of the stored
 * one, it writes that value back. get may run on any thread and reads only atomic or volatile
 * fields.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.DateUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsRemoteDatabaseServerTime implements ServerTime {
	private static final Logger log = LogManager.getLogger();

	/**
	 * A drift beyond five minutes stops database access with an Error.
	 */
	private static final long CLOCK_LAG_ERROR_MILLIS = 5 * 60 * 1000L;
	private static final long SLOW_DATABASE_THRESHOLD_MILLIS = 5000;
	/**
	 * A round trip slower than 5 seconds is retried, and the tenth retry that is still slow fails.
	 */
	private static final int SLOW_DATABASE_COUNT = 10;

	private static final long MIN_TIME_BETWEEN_DATABASE_UPDATES = 10000;
	private static final long UPDATE_TIME_THRESHOLD_MILLIS = 30000;

	private final AtomicLong lastIssuedTime = new AtomicLong(0); // use atomic and lambda updateAndGet to prevent race condition with other thread

	private volatile long fetchTime = 0;
	private volatile long remoteLastIssuedTime = 0;
	private volatile long clockDriftMillis = 0;
	private boolean rowExists = false;
	private boolean rowExistsInitialised = false;
	private final AutoLock writeLock = new AutoLock();

	/**
	 * Returns the larger of the last issued value and the drift-corrected current time. For
	 * example, last issued 900, now 10,000 and drift 200 give 9,800. Calls within the same
	 * millisecond can return equal values.
	 */
	@Override
	public long get() {
		return lastIssuedTime.updateAndGet(l -> Math.max(l, System.currentTimeMillis() - clockDriftMillis));
	}

	/**
	 * Worked case: after a fetch at 50,000 ms, a call at 55,000 returns at once, while a call at
	 * 61,000 refetches. If the local value is then 120,000 and the stored value 100,000, the gap
	 * of 20,000 is below 30,000 and nothing is written.
	 */
	@Override
	public void update(ExtendedConnection connection) throws SQLException {
		if (!ensureRowExists(connection)) return;
		if (System.currentTimeMillis() - fetchTime < MIN_TIME_BETWEEN_DATABASE_UPDATES) {
			return;
		}
		fetchClockDriftAndLastIssuedTime(connection);

		if (lastIssuedTime.get() - remoteLastIssuedTime < UPDATE_TIME_THRESHOLD_MILLIS) { // do not update database before limit reached
			return;
		}

		updateLastIssuedTimestampTable(connection);
	}

	/**
	 * The result is cached after the first call. A missing table, a missing localModificationTime
	 * column or more than one row logs an error, and from then on this method returns false, which
	 * turns update off for good. An empty table gets a row with key 0 and YEAR2000. A unique
	 * violation from a concurrent insert is ignored.
	 */
	private boolean ensureRowExists(ExtendedConnection connection) throws SQLException {
		if (rowExistsInitialised) return rowExists;
		ExtendedDataSource dataSource = connection.getDataSource();
		if (!dataSource.tableExists("LastIssuedTimestamp")) {
			log.error("LastIssuedTimestamp table is missing, please verify whether the 2017.02 data_update script has been run");
			return !(rowExistsInitialised = true);
		}
		if (!dataSource.getTableMetaData("LastIssuedTimestamp").containsColumn("localModificationTime")) {
			log.error("LastIssuedTimestamp.localModificationTime column is missing, please verify whether the 2017.02 data_update script has been run");
			return !(rowExistsInitialised = true);
		}

		int rows = connection.getInt("SELECT COUNT(*) FROM LastIssuedTimestamp");
		if (rows > 1) {
			log.error("LastIssuedTimestamp contains multiple rows, this should not be possible due the singleRowKey constraint");
			return !(rowExistsInitialised = true);
		}
		if (rows == 0) {
			connection.execute("INSERT INTO LastIssuedTimestamp (singleRowKey, dateTime)", statement -> {
				statement.setInt("singleRowKey", 0);
				statement.setTimestamp("dateTime", DateUtils.YEAR2000);
				try {
					// Not commitInsert: that closes the connection, which is the one being handed out.
					FewsSqlUtils.executeInsert(statement);
					connection.commit();
				} catch (SQLUniqueConstraintViolationException ignore) {
				}
			});
			log.warn("Missing row added to LastIssuedTimestamp.localModificationTime, this can only happen when the row is deleted by a non FEWS process");
		}
		rowExistsInitialised = true;
		rowExists = true;
		return true;
	}

	/**
	 * Timing covers running the query and reading the row. A slow answer loops with a fresh
	 * statement, allowing eleven attempts before SQLRecoverableException. The drift is local minus
	 * database time, so it is positive when the local clock runs ahead.
	 */
	private void fetchClockDriftAndLastIssuedTime(ExtendedConnection connection) throws SQLException {
		int i = 0;
		while (true) {
			try (ExtendedPreparedStatement stmt = connection.prepareStatement("SELECT CURRENT_TIMESTAMP AS databaseTime, dateTime FROM LastIssuedTimestamp")) {
				long t0 = System.nanoTime();
				stmt.setFetchSize(1);
				connection.rollback(); // start a fresh transaction before reading
				try (ExtendedResultSet rs = stmt.executeQuery()) {
					if (!rs.next()) throw new SQLException("LastIssuedTimestamp table is empty");
					long databaseTime = rs.getTimeStampAsMillis("databaseTime");
					remoteLastIssuedTime = rs.getTimeStampAsMillis("dateTime");
					long dt = System.nanoTime() - t0;
					if (dt / 1000000 > SLOW_DATABASE_THRESHOLD_MILLIS) {
						if (i++ < SLOW_DATABASE_COUNT)
							continue; // retry a couple of times
						throw new SQLRecoverableException("Cannot calculate clock discrepancy with database, DatabaseTime response too slow ");
					}

					clockDriftMillis = System.currentTimeMillis() - databaseTime;
					if (Math.abs(clockDriftMillis) > CLOCK_LAG_ERROR_MILLIS) {
						throw new Error("Access to database forbidden, too much difference between JVM and database time " + DateUtils.toString(System.currentTimeMillis()) + " vs " + DateUtils.toString(databaseTime) +
								", difference: " + DateUtils.formatTimeSpanMillis(Math.abs(clockDriftMillis)) + " for " + connection.getDataSource() + " Please verify your ntp settings.");
					}
					lastIssuedTime.updateAndGet(l -> Math.max(l, remoteLastIssuedTime));
					fetchTime = System.currentTimeMillis();
				}
				break;
			}
		}
	}

	/**
	 * Skipped for read-only data sources and when another thread holds the write lock, in which
	 * case tryLock gives null. The "dateTime < ?" condition keeps the stored value from moving
	 * backwards when another process has already written a later one.
	 */
	private void updateLastIssuedTimestampTable(ExtendedConnection connection) throws SQLException {
		if (connection.getDataSource().isReadOnly()) {
			return;
		}

		try (AutoLock ignore = writeLock.tryLock()) {
			if (ignore == null) return;

			connection.rollback();
			try (ExtendedPreparedStatement stmt = connection.prepareStatement("UPDATE LastIssuedTimestamp SET dateTime=? WHERE singleRowKey=0 AND dateTime < ?")) {
				long issuedTime = lastIssuedTime.get();
				stmt.setTimestamp("dateTime", issuedTime);
				stmt.setTimestamp("dateTime_2", issuedTime);
				stmt.executeUpdate();
				connection.commit();
			}
		}
	}
}
