/*
 * Tracks log snapshot requests and uploads in ComponentLogFileSnapshots, one row per log task run
 * id. A requester stamps snapshotRequestedTime through requestSnapshot or requestSnapshots. The
 * component polls isSnapshotRequested, then stores the zip through updateSnapshot, which stamps
 * snapshotCompletedTime. The zip is later read through consumeSnapshot. Id and request lookups are
 * cached in two fields and reused only while the table's modification time is unchanged.
 */
package nl.ixvodex.fews.common.tables;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.function.Consumer;

public class ComponentLogSnapshotsTable {
	private final ExtendedDataSource dataSource;
	/**
	 * Holds logTaskRunId, table modification time and the globalRowId found for that pair. It is
	 * replaced whole on each miss.
	 */
	private TripleBox<String, Long, Long> lastGlobalRowId = null;
	/**
	 * Holds globalRowId, table modification time and the last request result. Only a false result
	 * is reused, because a true result can turn false once an hour has passed with no table
	 * change.
	 */
	private TripleBox<Long, Long, Boolean> lastValue = null;

	public ComponentLogSnapshotsTable(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Adds empty row for this log task run id
	 *
	 * @param logTaskRunId ID of log task run
	 * @param expiryTime time at which this empty row will expire
	 * @throws Exception
	 */
	public void addEmptyRow(final String logTaskRunId, final long expiryTime) throws Exception {
		dataSource.execute("INSERT INTO ComponentLogFileSnapshots (logTaskRunId, expiryTime)", ps -> {
			ps.setString("logTaskRunId", logTaskRunId);
			ps.setTimestamp("expiryTime", expiryTime);
			FewsSqlUtils.commitInsert(ps);
		});
	}

	public long getGlobalRowId(final String logTaskRunId) throws Exception {
		// The field is copied to a local once, so all three values checked and returned come from
		// the same box even if another call replaces it meanwhile.
		final TripleBox<String, Long, Long> lastGlobalRowId = this.lastGlobalRowId;
		final long modificationTime = dataSource.getTableModificationTime("ComponentLogFileSnapshots");
		if(lastGlobalRowId != null && lastGlobalRowId.getValue0().equals(logTaskRunId) && lastGlobalRowId.getValue1() == modificationTime)
			return lastGlobalRowId.getValue2();

		final long globalRowId = dataSource.getLong("SELECT globalRowId FROM ComponentLogFileSnapshots WHERE logTaskRunId=?",
			s -> {
				s.setString("logTaskRunId", logTaskRunId);
			});
		this.lastGlobalRowId = new TripleBox<>(logTaskRunId, modificationTime, globalRowId);
		return globalRowId;
	}

	public boolean isSnapshotRequested(final String logTaskRunId) throws Exception {
		return isSnapshotRequested(getGlobalRowId(logTaskRunId));
	}

	public boolean isSnapshotRequested(final long globalRowId) throws Exception {
		final TripleBox<Long, Long, Boolean> lastValue = this.lastValue;
		final long modificationTime = dataSource.getTableModificationTime("ComponentLogFileSnapshots");
		if(lastValue != null && lastValue.getValue0() == globalRowId && lastValue.getValue1() == modificationTime && !lastValue.getValue2())
			return lastValue.getValue2();

		// Example: a request at 10:00 with a completion at 09:30 gives true until 11:00. A
		// completion at 10:05 gives false.
		final boolean result = dataSource.parseSingleRow(
			"SELECT snapshotRequestedTime, snapshotCompletedTime FROM ComponentLogFileSnapshots WHERE globalRowId=?",
			s -> {
				s.setLong("globalRowId", globalRowId);
			}, (ExtendedResultSet rs) -> {
				// Long.MIN_VALUE is treated as a missing timestamp in the checks below.
				final long requestTime = rs.getTimeStampAsMillis("snapshotRequestedTime");
				final long completedTime = rs.getTimeStampAsMillis("snapshotCompletedTime");
				if(requestTime == Long.MIN_VALUE) return false; // no request yet
				if(requestTime < System.currentTimeMillis() - 60 * 60 * 1000) return false; // older than one hour
				if(completedTime == Long.MIN_VALUE) return true; // not provided yet
				return completedTime < requestTime; // completed before the request, so a new snapshot is still pending
			}, Boolean.FALSE);
		this.lastValue = new TripleBox<>(globalRowId, modificationTime, result);
		return result;
	}

	public void updateSnapshot(final String logTaskRunId, final InputStream snapshotZip) throws Exception {
		final long globalRowId = getGlobalRowId(logTaskRunId);
		// One connection is bound to this thread for the blob upload and is always released in the
		// finally block.
		dataSource.allocateConnectionsToCurrentThread(1, true, "upload log snapshot");
		try {
			dataSource.execute("UPDATE ComponentLogFileSnapshots SET snapshotZip=?, snapshotCompletedTime=? WHERE globalRowId=?",
				s -> {
					s.setBinaryStream("snapshotZip", snapshotZip);
					s.setLong("globalRowId", globalRowId);
					// Taking the completion time from the transaction start time uses the same
					// clock as requestSnapshot(s). This keeps the completedTime < requestTime
					// comparison meaningful.
					s.setTimestamp("snapshotCompletedTime", s.getConnection().getTransactionStartTime());
					FewsSqlUtils.commitUpdate(s);
				});
		} finally {
			dataSource.deallocateConnectionsFromCurrentThread();
		}
	}

	public void consumeSnapshot(final long globalRowId, final Consumer<InputStream, Exception> consumer) throws Exception {
		dataSource.allocateConnectionsToCurrentThread(1, true, "download component snapshot");
		try {
			dataSource.consumeBlob("SELECT snapshotZip FROM ComponentLogFileSnapshots WHERE globalRowId=?",
				s -> {
					s.setLong("globalRowId", globalRowId);
				}, consumer::accept);
		} finally {
			dataSource.deallocateConnectionsFromCurrentThread();
		}
	}

	public List<Box<String, Long>> getGlobalRowIds(final String[] logTaskRunIds) throws SQLException {
		// Ids are put into the IN list as text by SqlUtils instead of bound parameters. One query
		// returns an id pair for every matching row.
		final String sql = "SELECT logTaskRunId, globalRowId FROM ComponentLogFileSnapshots WHERE logTaskRunId IN (" +
			SqlUtils.toCommaSeparatedString(logTaskRunIds) + ")";
		return dataSource.parse(sql, (ExtendedResultSet rs) -> {
			final List<Box<String, Long>> result = new ArrayList<>();
			while(rs.next()) {
				final long globalRowId = rs.getLong("globalRowId");
				final String logTaskRunId = rs.getString("logTaskRunId");
				result.add(new Box<>(logTaskRunId, globalRowId));
			}
			return result;
		});
	}

	/**
	 * Requests snapshots for all given log task run ids
  	 */
	public void requestSnapshots(final String[] logTaskRunIds) throws SQLException {
		final String sql = "UPDATE ComponentLogFileSnapshots SET snapshotRequestedTime=? WHERE logTaskRunId IN (" +
			SqlUtils.toCommaSeparatedString(logTaskRunIds) + ")";
		dataSource.execute(sql, ps -> {
			// All matched rows receive the same request time, the start of this transaction.
			ps.setTimestamp("snapshotRequestedTime", ps.getConnection().getTransactionStartTime());
			FewsSqlUtils.commitUpdate(ps);
		});
	}

	/**
	 * Requests snapshot for the given log task run id
	 */
	public void requestSnapshot(final String logTaskRunId) throws SQLException {
		dataSource.execute("UPDATE ComponentLogFileSnapshots SET snapshotRequestedTime=? WHERE logTaskRunId=?",
			ps -> {
				ps.setString("logTaskRunId", logTaskRunId);
				ps.setTimestamp("snapshotRequestedTime", ps.getConnection().getTransactionStartTime());
				FewsSqlUtils.commitUpdate(ps);
			});
	}

	/**
	 * Ensures that record for given log task run ID has expiry time of at least one day after given minimal expiry time.
	 *
	 * @param logTaskRunId log task run id
	 * @param expiryTime minimal required expiry time
	 * @throws SQLException
	 */
	public void ensureMinimalExpiryTime(String logTaskRunId, long expiryTime) throws SQLException {
		dataSource.execute("UPDATE ComponentLogFileSnapshots SET expiryTime=? WHERE logTaskRunId=? AND expiryTime<?",
			ps -> {
				ps.setString("logTaskRunId", logTaskRunId);
				// Example: with expiryTime T, only rows whose expiry is below T are moved to T
				// plus 86,400,000 ms. Rows already at T or later keep their value. expiryTime_2
				// binds the second placeholder on the expiryTime column.
				ps.setTimestamp("expiryTime", expiryTime + 24 * 60 * 60 * 1000L);
				ps.setTimestamp("expiryTime_2", expiryTime);
				FewsSqlUtils.tryCommitExecuteUpdate(ps);
			});
	}
}
