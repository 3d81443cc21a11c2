/*
 * Records task runs as rows of the SystemActivities table, each with a taskRunId, a taskRunType
 * and an expiryTime. The two addAll overloads insert many ids in one batch with a fixed
 * DateUtils.YEAR2100 expiry. add first obtains a fresh id from Sequences.getNewTaskRunId and then
 * inserts it. addSource inserts only when the local source has no row for that id yet.
 * ensureMinimalExpiryTime can later push an existing row's expiry forward.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.Source;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.function.Consumer;

public class SystemActivitiesTable {
	private final ExtendedDataSource dataSource;

	public SystemActivitiesTable(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void addAll(final TaskRun[] taskRuns, final String taskRunType) throws SQLException {
		// An empty array returns before the server time is read or any statement is opened, so no
		// empty batch is ever executed.
		if (taskRuns.length == 0) return;
		final long currentServerTime = dataSource.getCurrentServerTime();
		// Every queued row shares the same type and the YEAR2100 expiry; rows are queued with
		// addInsertBatch and are sent and committed together once, after the loop.
		dataSource.execute("INSERT INTO SystemActivities (taskRunId, taskRunType, expiryTime)", (Consumer<ExtendedPreparedStatement>)statement -> {
			for (TaskRun taskRun : taskRuns) {
				setParameters(taskRunType, currentServerTime, statement, taskRun.getTaskRunId());
				FewsSqlUtils.addInsertBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}

	private static void setParameters(String taskRunType, long currentServerTime,
			ExtendedPreparedStatement statement, String taskRunId) throws SQLException
	{
		statement.setString("taskRunId", taskRunId);
		statement.setString("taskRunType", taskRunType);
		statement.setTimestamp("expiryTime", DateUtils.YEAR2100);
	}

	/**
	 * Same batch insert as the TaskRun overload, but it takes the ids directly.
	 */
	public void addAll(final String[] taskRunIds, final String taskRunType) throws SQLException {
		if (taskRunIds.length == 0) return;
		final long currentServerTime = dataSource.getCurrentServerTime();
		dataSource.execute("INSERT INTO SystemActivities (taskRunId, taskRunType, expiryTime)", (Consumer<ExtendedPreparedStatement>)statement -> {
			for (String taskRunId : taskRunIds) {
				setParameters(taskRunType, currentServerTime, statement, taskRunId);
				FewsSqlUtils.addInsertBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}

	public void addSource(final Source source) throws SQLException {
		Arguments.require.notNull(source);
		// This is a one-element array so that the result-set lambda can record a hit. Only whether
		// a first row exists matters, and a hit makes the method return without inserting.
		final boolean[] sourceFound = new boolean[1];
		dataSource.getLocal().executeQuery("SELECT taskRunId FROM SystemActivities WHERE taskRunId=?", statement -> statement.setString("taskRunId", source.getTaskRunID()), resultSet -> {
			if (resultSet.next()) {
				sourceFound[0] = true;
			}
		});
		if (sourceFound[0]) return;
		privateAdd(source.getTaskRunID(), source.getSourceType(), DateUtils.YEAR2100);
	}

	public String add(final String taskId, final String taskRunType) throws SQLException {
		return add(taskId, taskRunType, DateUtils.YEAR2100);
	}

	public String add(final String taskId, final String taskRunType, final long expiryTime) throws SQLException {
		// The new id is derived by Sequences from taskId; it is inserted and then returned so the
		// caller can refer to the row.
		final String taskRunId = Sequences.getNewTaskRunId(taskId, dataSource);
		privateAdd(taskRunId, taskRunType, expiryTime);
		return taskRunId;
	}

	private void privateAdd(final String taskRunId, final String taskRunType, final long expiryTime) throws SQLException {
		dataSource.execute("INSERT INTO SystemActivities (taskRunId, taskRunType, expiryTime)", (Consumer<ExtendedPreparedStatement>)statement -> {
			statement.setString("taskRunId", taskRunId);
			statement.setString("taskRunType", taskRunType);
			statement.setTimestamp("expiryTime", expiryTime);
			FewsSqlUtils.commitInsert(statement);
		});
	}

	public void ensureMinimalExpiryTime(final String taskRunId, final long expiryTime) throws SQLException {
		// Moves the expiry later only when the stored value is below expiryTime. A stored 1000
		// with expiryTime 5000 becomes 5000 + 86400000 (one day in ms) = 86405000, while a stored
		// 5000 or 6000 stays as it is. The second expiryTime placeholder is bound under the name
		// expiryTime_2.
		dataSource.execute("UPDATE SystemActivities SET expiryTime=? WHERE taskRunId=? AND expiryTime<?", (Consumer<ExtendedPreparedStatement>)statement ->{
			statement.setString("taskRunId", taskRunId);
			statement.setTimestamp("expiryTime", expiryTime + 86400000L);
			statement.setTimestamp("expiryTime_2", expiryTime);
			FewsSqlUtils.tryCommitExecuteUpdate(statement);
		});
	}
}
