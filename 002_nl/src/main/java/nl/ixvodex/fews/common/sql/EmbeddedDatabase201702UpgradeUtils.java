/*
 * Upgrades an embedded database schema in place to the 201702 layout. While it runs, touching of
 * table modification times and flushing of the log entries table are switched off, and the finally
 * block switches both back on even when a step fails. Steps that may already have been applied,
 * such as index, constraint and trigger drops, swallow their exceptions, while column checks make
 * renames, additions and drops run only when needed, so the upgrade can run against a partly
 * upgraded database.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.util.CollectionUtils;

import org.apache.log4j.Logger;

public final class EmbeddedDatabase201702UpgradeUtils {

	private static final Logger log = Logger.getLogger(EmbeddedDatabase201702UpgradeUtils.class);

	private EmbeddedDatabase201702UpgradeUtils() {
	}

	public static void upgradeTo201702(ExtendedDataSource dataSource) throws Exception {
		FewsSqlPreprocessor.setDisableTouchTableModificationTimes(true);
		LogEntriesTableLogAppender.setFlushDisabled(true);
		try {
			try {
				dataSource.commit("DROP INDEX ThresholdEvents_expiryTime");
			} catch (Exception e) {
				//ignore
			}
			try {
				dataSource.commit("DROP INDEX Threshold_expiryTime");
			} catch (Exception e) {
				//ignore
			}
			try {
				dataSource.commit("CREATE INDEX ThresholdEvents_exp ON ThresholdEvents (expiryTime)");
			} catch (Exception e) {
				//ignore
			}
			try {
				dataSource.commit("ALTER TABLE WorkflowTargetFsss DROP CONSTRAINT FK_WorkflowTargetFsss");
			} catch (Exception e) {
				//ignore
			}
			DefaultConfigFileConverter.convertDefaultConfigFiles(dataSource);

			// Remove local int id and related triggers:
			try {
				dataSource.commit("DROP TRIGGER LocalIntIdTrigger");
			} catch (Exception e) {
				//ignore
			}
			try {
				dataSource.commit("DROP TRIGGER SamplesLocalIntIdTrigger");
			} catch (Exception e) {
				//ignore
			}
			dropLocalIntIdColumn(dataSource, "TimeSeries");
			dropLocalIntIdColumn(dataSource, "Samples");

			renameColumn(dataSource, "LogEntries", "logType", "synchLevel", "INTEGER");
			renameColumn(dataSource, "LogEntries", "logCreationTime", "creationTime", "TIMESTAMP(3)");

			// Example: a task run whose module instance runs were modified at 10:00 and 10:05 gets
			// approvedTime 10:05; a task run with none gets NULL from the subquery, which the
			// second statement replaces with its completion time when its status is A or B.
			if (dataSource.tableExists("CurrentModuleInstanceRuns")) {
				/*
				 * Take the approved time from the latest modificationTime in CurrentModuleInstanceRuns, fall back to the completion time
				 * for approved tasks, then drop the table.
				 */
				dataSource.commit("UPDATE TaskRunCompletions a SET approvedTime = (SELECT MAX(modificationTime) FROM CurrentModuleInstanceRuns b WHERE a.taskRunId = b.taskRunId)");
				dataSource.commit(
						"UPDATE TaskRunCompletions SET approvedTime = taskRunCompletionTime WHERE approvedTime IS NULL AND taskRunCompletionStatus IN ('A', 'B')");
				dataSource.commit("DROP TABLE CurrentModuleInstanceRuns");
			}

			update201702ExpiryTimes(dataSource);

			/*
			 * Add the missing time and global row id columns to all tables
			 */
			final DefaultColumnsCreationUtil defaultColumnsCreateUtil = new DefaultColumnsCreationUtil();

			// The metadata is read once per table before its changes, so a table whose
			// localAvailableTime is renamed does not get the _lmt index, which is created only
			// when localModificationTime is newly added.
			CollectionUtils.forEach(FewsSqlUtils.ALL_TABLES, tableName -> {
				if (log.isInfoEnabled()) {
					log.info("Upgrade table " + tableName);
				}
				final MemoryResultSetMetaData metaData = dataSource.getTableMetaData(tableName);
				if (metaData.containsColumn("localAvailableTime")) {
					renameColumn(dataSource, tableName, "localAvailableTime", "localModificationTime", "TIMESTAMP(3)");
				} else if (!metaData.containsColumn("localModificationTime")) {
					dataSource.commit("ALTER TABLE " + tableName + " ADD localModificationTime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP NOT NULL");
					dataSource.commit("CREATE INDEX " + tableName + "_lmt ON " + tableName + " (localModificationTime)");
				}

				if (!metaData.containsColumn("modificationTime")) {
					dataSource.commit("ALTER TABLE " + tableName + " ADD modificationTime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP NOT NULL");
				}

				if (!metaData.containsColumn("creationTime")) {
					dataSource.commit("ALTER TABLE " + tableName + " ADD creationTime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP NOT NULL");
				}

				defaultColumnsCreateUtil.addGlobalRowIdColumn(dataSource, tableName);
			});

			if (dataSource.tableExists("DatabaseCreateTime"))
				dataSource.commit("DROP TABLE DatabaseCreateTime");
		} finally {
			FewsSqlPreprocessor.setDisableTouchTableModificationTimes(false);
			LogEntriesTableLogAppender.setFlushDisabled(false);
		}
	}

	/**
	 * All updates run on one connection and are committed together after every TaskRuns row is
	 * processed; if any update fails, the exception is rethrown from the row callback and the
	 * commit is not reached.
	 */
	private static void update201702ExpiryTimes(final ExtendedDataSource dataSource) throws SQLException {
		/*
		 * Copies the expiry time of each task run to its module instance runs and task run completions
		 */
		dataSource.execute(given -> {
			final ExtendedConnection connection = (ExtendedConnection) given;
			try (final ExtendedPreparedStatement psUpdateModuleInstanceRuns = connection
					.prepareStatement("UPDATE ModuleInstanceRuns SET expiryTime=? WHERE taskRunId = ?");
					final ExtendedPreparedStatement psUpdateTaskRunCompletions = connection
							.prepareStatement("UPDATE TaskRunCompletions SET expiryTime=? WHERE taskRunId = ?")) {

				connection.executeQuery("SELECT taskRunId, expiryTime FROM TaskRuns", given1 -> {
					final ExtendedResultSet resultSet = (ExtendedResultSet) given1;
					resultSet.forEach(() -> {
						try {
							String taskRunId = resultSet.getString("taskRunId");
							long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
							updateExpiryTime(psUpdateModuleInstanceRuns, taskRunId, expiryTime);
							updateExpiryTime(psUpdateTaskRunCompletions, taskRunId, expiryTime);
						} catch (Throwable e) {
							// sneakyThrow always throws the original SQLException or error
							// unchanged, so this throw is never reached with a returned value and
							// checked exceptions can still pass the callback.
							throw sneakyThrow(e);
						}
					});
				});
				connection.commit();
			}
		});
	}

	/**
	 * Binds by parameter name and runs the update at once, one statement per call, setting the
	 * millisecond expiry time as a timestamp.
	 */
	private static void updateExpiryTime(final ExtendedPreparedStatement ps, final String taskRunId, final long expiryTime) throws SQLException {
		ps.setString("taskRunId", taskRunId);
		ps.setTimestamp("expiryTime", expiryTime);
		ps.executeUpdate();
	}

	/**
	 * Does nothing when the column is already gone. An index on localIntId is looked up with the
	 * flag false and then true, and is dropped before the column itself.
	 */
	private static void dropLocalIntIdColumn(final ExtendedDataSource dataSource, final String tableName) throws SQLException {
		if (!dataSource.getTableMetaData(tableName).containsColumn("localIntId")) {
			return;
		}
		String indexName = dataSource.getIndexName(tableName, false, "localIntId");
		if (indexName == null) {
			indexName = dataSource.getIndexName(tableName, true, "localIntId");
		}
		if (indexName != null) {
			dataSource.commit("DROP INDEX " + indexName);
		}
		dataSource.commit("ALTER TABLE " + tableName + " DROP localIntId");
	}

	/**
	 * Returns early when the new name already exists, so a second run issues nothing; Derby gets
	 * RENAME COLUMN, while other data sources get ALTER TABLE ... ALTER ... TO. Example: renaming
	 * LogEntries.logType to synchLevel on Derby issues RENAME COLUMN LogEntries.logType TO
	 * synchLevel.
	 */
	private static void renameColumn(final ExtendedDataSource dataSource, final String table, final String oldName,
			final String newName, final String newDataType) throws SQLException {
		if (dataSource.getTableMetaData(table).containsColumn(newName))
			return;

		if (dataSource instanceof DerbyExtendedDataSource)
			dataSource.commit("RENAME COLUMN " + table + '.' + oldName + " TO " + newName);
		else
			dataSource.commit("ALTER TABLE " + table + " ALTER " + oldName + " TO " + newName);
	}

	/* Rethrows any throwable unchanged from a lambda that cannot declare checked exceptions */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
