/*
 * Registers task run ids in the SystemActivities table with a type and an expiry time. The two
 * addAll variants insert all their ids with expiry DateUtils.YEAR2100 and commit once. addSource
 * inserts only when no row has that id yet. add draws a fresh id from Sequences, inserts it and
 * returns it. ensureMinimalExpiryTime only ever raises an expiry.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.Source;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;

public final class SystemActivitiesTable {
	private final ExtendedDataSource dataSource;
	
	public SystemActivitiesTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public void addAll(final TaskRun[] runs, final String taskRunType) throws SQLException {
		// An empty array returns before touching the database, so no empty batch is executed.
		if (runs.length == 0) return;
		dataSource.getCurrentServerTime();
		// Every run is bound and queued, then the whole batch runs and is committed once, so all
		// rows share one commit.
		dataSource.execute("INSERT INTO SystemActivities (taskRunId, taskRunType, expiryTime)", statement -> {
			for (TaskRun run : runs) {
				setParameters(taskRunType, statement, run.getTaskRunId());
				FewsSqlUtils.addInsertBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}
	
	private static void setParameters(String taskRunType, ExtendedPreparedStatement statement, String taskRunId) throws SQLException {
		statement.setString ("taskRunId", taskRunId);
		statement.setString  ("taskRunType", taskRunType);
		statement.setTimestamp("expiryTime", DateUtils.YEAR2100);
	}
	
	/**
	 * Same batch insert as above, fed with plain ids instead of TaskRun objects.
	 */
	public void addAll(final String[] taskRunIds, final String taskRunType) throws SQLException {
		if (taskRunIds.length == 0) return;
		dataSource.getCurrentServerTime();
		dataSource.execute("INSERT INTO SystemActivities (taskRunId, taskRunType, expiryTime)", statement -> {
			for (String taskRunId : taskRunIds) {
				setParameters(taskRunType, statement, taskRunId);
				FewsSqlUtils.addInsertBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}
	
	public void addSource(final Source source) throws SQLException {
		Arguments.require.notNull(source);
		addSource(source.getTaskRunID(), source.getSourceType());
	}

	public void addSource(String taskRunId, String taskRunType) throws SQLException {
		Arguments.require.notNull(taskRunId).notNull(taskRunType);
		// A one-element array lets the result-set callback record a hit, since a lambda cannot
		// assign a local variable.
		final boolean[] found = {false};
		dataSource.getLocal().executeQuery("SELECT taskRunId FROM SystemActivities WHERE taskRunId=?",
			(ExtendedPreparedStatement statement) -> {
				statement.setString("taskRunId", taskRunId);
			}, (ExtendedResultSet resultSet) -> {
				if (resultSet.next()) {
					// row exists
					found[0] = true;
				}
			});
		// An existing row is left untouched, type and expiry included, so calling again with an id
		// already present inserts nothing.
		if (found[0]) {
			return;
		}
		privateAdd(taskRunId, taskRunType, DateUtils.YEAR2100);
	}
	
	public String add(String prefix, String taskRunType) throws SQLException {
		return add(prefix, taskRunType, DateUtils.YEAR2100);
	}
	
	/**
	 * Returns the newly generated id so the caller can refer to the inserted row.
	 */
	public String add(String prefix, String taskRunType, long expiryTime) throws SQLException {
		String taskRunId = Sequences.getNewTaskRunId(prefix, dataSource);
		privateAdd(taskRunId, taskRunType, expiryTime);
		return taskRunId;
	}
	
	private void privateAdd(final String taskRunId, final String taskRunType, final long expiryTime) throws SQLException {
		dataSource.execute("INSERT INTO SystemActivities (taskRunId, taskRunType, expiryTime)", statement -> {
			statement.setString   ("taskRunId",   taskRunId);
			statement.setString   ("taskRunType", taskRunType);
			statement.setTimestamp("expiryTime",  expiryTime);
			FewsSqlUtils.commitInsert(statement);
		});
	}
	
	public void ensureMinimalExpiryTime(final String taskRunId, final long expiryTime)
			throws SQLException {
		// Only rows whose expiry lies before the required minimum are updated, and they get the
		// minimum plus 86400000 ms. A row already at or past the minimum keeps its later expiry.
		// For a required time T, a row at T-1h becomes T+24h, and a row at T+2h stays.
		dataSource.execute("UPDATE SystemActivities SET expiryTime=?" +
				" WHERE taskRunId=? AND expiryTime<?", statement -> {
			statement.setString   ("taskRunId",   taskRunId);
			// one day beyond the required minimum
			statement.setTimestamp("expiryTime", expiryTime + 86400000L);
			// This second binding is the WHERE bound, which is the minimum itself.
			statement.setTimestamp("expiryTime_2", expiryTime);
			FewsSqlUtils.tryCommitExecuteUpdate(statement);
		});
	}
}
