/*
 * Reads the CurrentModuleInstanceRuns table and returns the decorated task run ids of current
 * module runs, optionally only those made available from a given time on. The public method owns
 * the connection and statement, and reruns the whole query whenever a SQLRecoverableException
 * escapes. The private helper strips the decorations from each row and groups runs by module
 * instance or prefixed group id plus ensemble id. For each group it records the newest run among
 * rows whose ensemble partition is -1 or equals the partition count. It then drops the other rows
 * that are newer than that run.
 */
package nl.ixvodex.fews.system.synch;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class SynchCurrentModuleRunsTable
{
	private static final Logger log = Logger.getLogger(SynchCurrentModuleRunsTable.class);

	/**
	 * Each call takes a connection from here and closes it before returning or retrying.
	 */
	private final ExtendedDataSource dataSource;

	public SynchCurrentModuleRunsTable(final ExtendedDataSource dataSource)
	{
		if (dataSource == null)
		{
			throw new IllegalArgumentException("dataSource == null");
		}
		this.dataSource = dataSource;
	}

	/**
	 * A null availableFrom reads every row; otherwise only rows whose localAvailableTime is at or
	 * after it are read. The loop has no retry limit and ends only with a result or with an
	 * SQLException that is not recoverable.
	 */
	public String[] getTaskRunIds(final Date availableFrom) throws SQLException {
		while (true) {
			try {
				ExtendedConnection connection = dataSource.getConnection();
				try {
					if (availableFrom != null) {
						ExtendedPreparedStatement statement = connection.prepareStatement(
							"SELECT taskRunId, moduleInstanceId, modificationTime" +
							" from CurrentModuleInstanceRuns where localAvailableTime >= ?");
						try {
							statement.setTimestamp("localAvailableTime", availableFrom.getTime());
							return getTaskRunIds(statement);
						} finally {
							statement.close();
						}
					} else {
						ExtendedPreparedStatement statement = connection.prepareStatement(
							"SELECT taskRunId, moduleInstanceId, modificationTime" +
							" from CurrentModuleInstanceRuns");
						try {
							return getTaskRunIds(statement);
						} finally {
							statement.close();
						}
					}
				}
				finally {
					// Closing in finally means every retry starts with a new connection.
					connection.close();
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The result is built from a set of decorated ids, so duplicates collapse and the order does
	 * not follow the query.
	 */
	private static String[] getTaskRunIds(final ExtendedPreparedStatement statement) throws SQLException {
		ExtendedResultSet resultSet = statement.executeQuery();
		try {
			List<QuadKey<CompoundKey<String, String>, String, Long, String>> rows = null;
			Map<CompoundKey<String, String>, CompoundKey<String, Long>> latestApprovedForecasts = null;
			while (resultSet.next()) {
				// The list and map are created on the first row only; with no rows the method
				// returns the shared empty array below.
				if (rows == null) {
					rows = new ArrayList<QuadKey<CompoundKey<String,String>,String,Long,String>>();
					latestApprovedForecasts = new HashMap<CompoundKey<String,String>, CompoundKey<String,Long>>();
				}
				try {
					String decoratedTaskRunId = resultSet.getString("taskRunId");
					String decoratedModuleInstanceId = resultSet.getString("moduleInstanceId");
					long approveTime = resultSet.getTimeStampAsMillis("modificationTime");

					String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
					String moduleInstanceOrPrefixedGroupId = ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(decoratedModuleInstanceId);
					String ensembleId = ModuleInstanceIdDecorationUtils.getEnsembleId(decoratedModuleInstanceId, moduleInstanceOrPrefixedGroupId);
					int ensemblePartition = ModuleInstanceIdDecorationUtils.getEnsemblePartition(decoratedModuleInstanceId, moduleInstanceOrPrefixedGroupId, ensembleId);
					int ensemblePartitionCount = ModuleInstanceIdDecorationUtils.getEnsemblePartitionCount(decoratedModuleInstanceId,  moduleInstanceOrPrefixedGroupId, ensembleId);
					CompoundKey<String, String> key = new CompoundKey<String, String>(moduleInstanceOrPrefixedGroupId, ensembleId);
					rows.add(new QuadKey<CompoundKey<String, String>,String,Long,String>(
							key,
							taskRunId,
							approveTime,
							decoratedTaskRunId));

					// Only rows with partition -1 or partition equal to the count feed the
					// newest-run map. Because the test is >=, a later row with an equal
					// modification time replaces the earlier one.
					if (ensemblePartition == -1 || ensemblePartition == ensemblePartitionCount) {
						CompoundKey<String, Long> box = latestApprovedForecasts.get(key);
						if (box == null || approveTime >= box.getKey1())
							latestApprovedForecasts.put(key, new CompoundKey<String, Long>(taskRunId, approveTime));
					}
				} catch (SQLRecoverableException e)	{
					throw e;
				} catch (Exception e) {
					resultSet.error(e);
				}
			}

			if (rows == null)
				return StringArrayUtils.EMPTY_ARRAY;

			// filter out any taskRunIds that are not the latest approved taskRunId for either the paired
			// or overall model and ensemble id combination
			Set<String> taskRunIds = new HashSet<String>();
			for(int i = 0, n = rows.size(); i < n; i++) {
				QuadKey<CompoundKey<String, String>, String, Long, String> row = rows.get(i);
				CompoundKey<String, String> key = row.getKey0();
				String taskRunId = row.getKey1();
				long approveTime = row.getKey2();
				String decoratedTaskRunId = row.getKey3();

				CompoundKey<String, Long> box = latestApprovedForecasts.get(key);
				// A row is kept if its group has no qualifying run, if it is that run, or if it is
				// not newer. Example: group K has a qualifying run A at 100 and non-qualifying
				// runs B at 150 and C at 80; A and C are kept and B is dropped.
				if (box == null || TextUtils.equals(box.getKey0(), taskRunId) || (box.getKey1() >= approveTime))
					taskRunIds.add(decoratedTaskRunId);
			}

			return taskRunIds.toArray(new String[taskRunIds.size()]);
		}
		finally {
			resultSet.close();
		}
	}
}
