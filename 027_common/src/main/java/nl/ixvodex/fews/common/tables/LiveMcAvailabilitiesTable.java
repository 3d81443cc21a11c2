/*
 * Keeps a per-MC failover state in the LiveMcAvailabilities table, where one mcId may have several
 * rows and the one with the highest creationTime, then globalRowId, counts as current. Readers
 * sort each query's rows in memory and take that last row; writers insert a first row or update
 * that current row. The status enum is stored as the integers 0, 1 and 2 through the two private
 * mapping methods, so reads and writes must keep both mappings in step.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.TextUtils;

public final class LiveMcAvailabilitiesTable {
	private final ExtendedDataSource dataSource;

	public LiveMcAvailabilitiesTable(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Counts rows from getMcAvailabilities whose mcId differs from localMcId and whose
	 * isFailover() is false; a null localMcId is passed to TextUtils.equals unchanged.
	 */
	public int getRemoteMcCount(final String localMcId) throws Exception {
		int total = 0;
		for (final LiveMcAvailability mc : getMcAvailabilities()) {
			if (!TextUtils.equals(mc.getMcId(), localMcId) && !mc.isFailover()) {
				total++;
			}
		}
		return total;
	}

	public LiveMcAvailability[] getMcAvailabilities() throws Exception {
		final MemoryResultSet rows = dataSource.getLocal().parse(
				"SELECT mcId, isFailover, creationTime, globalRowId FROM LiveMcAvailabilities",
				statement -> statement.setFetchSize(0),
				resultSet -> new MemoryResultSet(resultSet)
		);
		// Sorting by mcId first puts rows for one MC next to each other, with the newest last, so
		// the key-change filter below can pick one row per MC.
		rows.sort("mcId", "creationTime", "globalRowId");
		rows.setKeyColumns("mcId");
		// A row is read only where its mcId differs from the next row's mcId, so for each MC only
		// its last, newest row becomes an element of the result.
		return rows.toArrayWhere(LiveMcAvailability.clasz,
				rows::error,
				rows::isKeyDifferentFromNextRow,
				() -> readRow(rows));
	}

	public LiveMcAvailability getMcAvailability(final String mcId) throws Exception {
		final MemoryResultSet resultSet = dataSource.getLocal().parse(
				"SELECT mcId, creationTime, globalRowId, isFailover FROM LiveMcAvailabilities WHERE mcId = ?",
				statement -> {
					statement.setString("mcId", mcId);
					statement.setFetchSize(0);
				},
				rs -> new MemoryResultSet(rs));
		// Returns null when the MC has no row at all, which callers must handle.
		if (resultSet.isEmpty()) {
			return null;
		}
		resultSet.sort("creationTime", "globalRowId");
		// After the ascending sort the last row is the current one, e.g. creationTime ties are
		// broken by the larger globalRowId.
		resultSet.last();
		return readRow(resultSet);
	}

	public void setMcAvailability(final LiveMcAvailability mcAvailability,
			boolean failSafe
	) throws SQLException {
		// Converted before any query, so an unsupported status throws before the database is
		// touched.
		final int failoverState = fromFailoverState(mcAvailability.getStatus());

		MemoryResultSet resultSet = dataSource.getLocal().parse(
				"SELECT creationTime, globalRowId FROM LiveMcAvailabilities WHERE mcId = ?",
				statement -> {
					statement.setString("mcId", mcAvailability.getMcId());
					statement.setFetchSize(0);
				},
				rs -> new MemoryResultSet(rs));
		if (resultSet.isEmpty()) {
			// try to insert if we get a duplicate key, select
			Boolean added = dataSource.tryExecute("INSERT INTO LiveMcAvailabilities (mcId, entryId, isFailover)",
					(connection, statement) -> {
						statement.setString("mcId", mcAvailability.getMcId());
						statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
						statement.setInt("isFailover", failoverState);
						FewsSqlUtils.executeInsert(statement);
						// check to see if we have added it
						int count = connection.getInt("SELECT COUNT(*) FROM LiveMcAvailabilities WHERE mcId=?", countStatement -> {
							countStatement.setString("mcId", mcAvailability.getMcId());
						});
						// More than one row means another writer inserted the same mcId at the
						// same time; returning false without a commit makes the method fall
						// through to updating the current row instead.
						if (count > 1) {
							return false;
						}
						FewsSqlUtils.commit(statement);
						return true;
					});
			if (added) {
				return;
			}
			// if failed reselect and try again
			resultSet = dataSource.getLocal().parse(
					"SELECT creationTime, globalRowId FROM LiveMcAvailabilities WHERE mcId = ?",
					statement -> {
						statement.setString("mcId", mcAvailability.getMcId());
						statement.setFetchSize(0);
					},
					rs -> new MemoryResultSet(rs));
		}
		// Both the first select and the reselect end here, so the update always targets the newest
		// row for this mcId.
		resultSet.sort("creationTime", "globalRowId");
		resultSet.last();
		long globalRowId = resultSet.getRequiredLong("globalRowId");
		// With failSafe the update leaves a row already at 2 (FAILOVER) unchanged, e.g. writing
		// NO_FAILOVER (0) over a stored 2 affects no row.
		dataSource.execute("UPDATE LiveMcAvailabilities SET isFailover = ? WHERE globalRowId = ?" + (failSafe ? " AND isFailover <> 2 " : ""),
				statement -> {
					statement.setLong("globalRowId", globalRowId);
					statement.setInt("isFailover", failoverState);
					FewsSqlUtils.commitUpdate(statement);
				});
	}

	public void updateMcAvailability(LiveMcAvailability availability) throws SQLException {
		final int failoverState = fromFailoverState(availability.getStatus());
		// Unlike setMcAvailability this updates every row of the mcId and inserts nothing, so an
		// mcId with no row stays absent.
		dataSource.execute("UPDATE LiveMcAvailabilities SET isFailover = ? WHERE mcId = ?",
				statement -> {
					statement.setString("mcId", availability.getMcId());
					statement.setInt("isFailover", failoverState);
					FewsSqlUtils.tryCommitExecuteUpdate(statement);
				});
	}

	/**
	 * Inverse of fromFailoverState; a stored value outside 0 to 2 makes readRow throw.
	 */
	private static FailoverStatus toFailoverState(final int isFailover) {
		switch (isFailover) {
			case 0:
				return FailoverStatus.NO_FAILOVER;
			case 1:
				return FailoverStatus.MANUAL_FAILOVER;
			case 2:
				return FailoverStatus.FAILOVER;
			default:
				throw new UnsupportedOperationException("Unsupported isFailover value " + isFailover);
		}
	}

	private static int fromFailoverState(final FailoverStatus failoverStatus) {
		switch (failoverStatus) {
			case NO_FAILOVER:
				return 0;
			case MANUAL_FAILOVER:
				return 1;
			case FAILOVER:
				return 2;
			default:
				throw new UnsupportedOperationException("Unsupported FailoverState " + failoverStatus);
		}
	}

	private static LiveMcAvailability readRow(final ExtendedResultSet rs) throws SQLException {
		final String mcId = rs.getRequiredString("mcId");
		final FailoverStatus status = toFailoverState(rs.getInt("isFailover"));
		return new LiveMcAvailability(mcId, status);
	}

	public void addAll(final LiveMcAvailability[] array) throws SQLException {
		dataSource.tryExecute("INSERT INTO LiveMcAvailabilities (mcId, entryId, isFailover)",
				(connection, statement) -> {
					for (final LiveMcAvailability mcAvailability : array) {
						statement.setString("mcId", mcAvailability.getMcId());
						// Each array element draws its own entryId from the sequence before its
						// insert is added to the batch.
						statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
						statement.setInt("isFailover", fromFailoverState(mcAvailability.getStatus()));

						FewsSqlUtils.addInsertBatch(statement);
					}

					// The whole batch is sent once after the loop and then committed in one step.
					statement.executeBatch();
					FewsSqlUtils.commit(statement);
					return null;
				});
	}

	public void updateAll(final LiveMcAvailability[] array) throws SQLException {
		dataSource.tryExecute("UPDATE LiveMcAvailabilities SET isFailover=? WHERE mcId=?",
				(connection, statement) -> {
					for (final LiveMcAvailability mcAvailability : array) {
						statement.setString("mcId", mcAvailability.getMcId());
						statement.setInt("isFailover", fromFailoverState(mcAvailability.getStatus()));

						FewsSqlUtils.addUpdateBatch(statement);
					}

					statement.executeBatch();
					FewsSqlUtils.commit(statement);
					return null;
				});
	}

	public void deleteAll(final LiveMcAvailability[] array) throws SQLException {
		// Deletes run one by one, removing all rows of each mcId, with a single commit after the
		// last.
		dataSource.tryExecute("DELETE FROM LiveMcAvailabilities WHERE mcId=?",
				statement -> {
					for (final LiveMcAvailability mcAvailability : array) {
						statement.setString("mcId", mcAvailability.getMcId());
						statement.executeUpdate();
					}
					FewsSqlUtils.commit(statement);
					return null;
				});
	}
}
