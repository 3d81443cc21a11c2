/*
 * Reads and writes rows of the McSynchStatus table, each linking an mcId to a remoteMcId with an
 * enabled flag stored as an integer. Lookups by remoteMcId load the matching rows into memory and
 * use the newest one. The bulk add, update and delete methods each run one statement over an array
 * and commit once at the end. Switching synch on first clears the recorded start times in
 * LocalSynchTimes and then writes the status row.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;

public class McSynchStatusTable {
	/**
	 * The reading methods go through dataSource.getLocal(), while setMcSynch and the bulk methods
	 * use dataSource itself.
	 */
	private final ExtendedDataSource dataSource;

	public McSynchStatusTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	private McSynchStatus parseMcSynchStatus(ExtendedResultSet resultSet) throws Exception {
		String mcId = resultSet.getString("mcId");
		String remoteMcId = resultSet.getString("remoteMcId");
		// Any non-zero value counts as enabled, so a stored 2 reads as true just like 1.
		boolean enabled = resultSet.getInt("enabled") != 0;
		return new McSynchStatus(mcId, remoteMcId, enabled);
	}

	public McSynchStatus[] getAll() throws Exception {
		final ArrayBuilder<McSynchStatus> responses = Clasz.get(McSynchStatus.class).newArrayBuilder();
		dataSource.getLocal()
			.executeQuery("SELECT mcId, remoteMcId, enabled FROM McSynchStatus", resultSet -> {
				resultSet.forEach(() -> responses.add(parseMcSynchStatus(resultSet)));
			});
		return responses.build();
	}

	/**
	 * Returns null when no row has this remoteMcId, so a caller can tell an unset status from a
	 * switched-off one; isMcSyncSwitchedOn returns false in that case instead.
	 */
	public Boolean getMcSyncStatus(String remoteMcId) throws SQLException {
		MemoryResultSet resultSet = dataSource.getLocal()
			.parse("SELECT enabled, creationTime, globalRowId FROM McSynchStatus WHERE remoteMcId=?",
				parameters -> parameters.setString("remoteMcId", remoteMcId), resultSet1 -> new MemoryResultSet(resultSet1));
		if (resultSet.isEmpty()) {
			return null;
		} else {
			// Several rows may share a remoteMcId; sorting by creationTime, with globalRowId as
			// tie-breaker, and moving to the last row picks the newest, e.g. rows created at 10
			// and 20 give the enabled value of the row at 20.
			resultSet.sort("creationTime", "globalRowId");
			resultSet.last();
			return resultSet.getInt("enabled") != 0;
		}
	}

	public boolean isMcSyncSwitchedOn(String remoteMcId) throws SQLException {
		MemoryResultSet resultSet = dataSource.getLocal()
			.parse("SELECT enabled, creationTime, globalRowId FROM McSynchStatus WHERE remoteMcId=?",
				parameters -> parameters.setString("remoteMcId", remoteMcId), resultSet1 -> new MemoryResultSet(resultSet1));
		if (resultSet.isEmpty()) {
			return false;
		} else {
			resultSet.sort("creationTime", "globalRowId");
			resultSet.last();
			return resultSet.getInt("enabled") != 0;
		}
	}

	public void setMcSynch(String mcId, String remoteMcId, boolean enabled) throws Exception {
		// local synch start times have to be reset when McSynch is switched on
		if (enabled) {
			// The count check skips the update when LocalSynchTimes has no rows.
			int rowsInSynchTimes = dataSource.getInt("SELECT COUNT(1) FROM LocalSynchTimes");
			if (rowsInSynchTimes > 0) {
				dataSource.execute("UPDATE LocalSynchTimes SET lastSuccessfulSynchStartTime=NULL", statement -> {
					FewsSqlUtils.tryCommitExecuteUpdate(statement);
				});
			}
		}

		// The update matches on remoteMcId only, so every row with that remoteMcId gets the new
		// flag; the insert statement also supplies mcId and a fresh entryId.
		dataSource.upsert("UPDATE McSynchStatus SET enabled = ? WHERE remoteMcId = ?",
			statement -> {
				statement.setString("remoteMcId", remoteMcId);
				statement.setInt("enabled", enabled ? 1 : 0);
				return FewsSqlUtils.tryCommitExecuteUpdate(statement);
			},
			"INSERT INTO McSynchStatus (mcId, remoteMcId, enabled, entryId)", statement -> {
				setParameters(statement, mcId, remoteMcId, enabled);
				FewsSqlUtils.commitInsert(statement);
			});
	}

	private static void setParameters(ExtendedPreparedStatement statement, String mcId, String
		remoteMcId, boolean enabled) throws SQLException {
		statement.setString("mcId", mcId);
		statement.setString("remoteMcId", remoteMcId);
		// entryId is drawn from entryIdSequence over the statement's own connection, so each call,
		// including each batched row in addAll, takes the next sequence value.
		statement.setLong("entryId", ObjectUtils.ignoreCloseable(statement.getConnection()).getLong("SELECT NEXT VALUE FOR entryIdSequence"));
		statement.setInt("enabled", enabled ? 1 : 0);
	}

	public void addAll(final McSynchStatus[] mcSynchStatuses) throws SQLException {
		dataSource.execute("INSERT INTO McSynchStatus (mcId, remoteMcId, enabled, entryId)", (connection, statement) -> {
			for (McSynchStatus synchStatus : mcSynchStatuses) {
				setParameters(statement, synchStatus.getMcId(), synchStatus.getRemoteMcId(), synchStatus.isEnabled());
				FewsSqlUtils.addInsertBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}

	public void deleteAll(final McSynchStatus[] mcSynchStatuses) throws SQLException {
		dataSource.tryExecute("DELETE FROM McSynchStatus WHERE mcId=? AND remoteMcId=?", statement -> {
			for (McSynchStatus synchStatus : mcSynchStatuses) {
				statement.setString("mcId", synchStatus.getMcId());
				statement.setString("remoteMcId", synchStatus.getRemoteMcId());
				// Each delete runs at once rather than as a batch, and a single commit follows the
				// loop.
				statement.executeUpdate();
			}
			FewsSqlUtils.commit(statement);
			return null;
		});
	}

	public void updateAll(final McSynchStatus[] mcSynchStatuses) throws SQLException {
		dataSource.execute("UPDATE McSynchStatus SET enabled = ? WHERE mcId=? AND remoteMcId = ?", statement -> {
			for (McSynchStatus synchStatus : mcSynchStatuses) {
				statement.setString("mcId", synchStatus.getMcId());
				statement.setString("remoteMcId", synchStatus.getRemoteMcId());
				statement.setInt("enabled", synchStatus.isEnabled() ? 1 : 0);
				FewsSqlUtils.addUpdateBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}
}
