/*
 * Upgrades an embedded database schema to the 2017.02 layout through a fixed sequence of
 * statements, each committed on its own. It drops obsolete indexes, a foreign key, triggers and
 * localIntId columns, and renames LogEntries columns. It moves approval data out of
 * CurrentModuleInstanceRuns and copies expiry times from TaskRuns. It then gives each table in
 * FewsSqlUtils.ALL_TABLES the three timestamp columns and a global row id column. Touching of
 * table modification times is switched off for the whole run and switched back on in a finally
 * block. Many steps check the current schema or ignore errors, so steps already applied are
 * skipped on a later run.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class EmbeddedDatabase201702UpgradeUtils {
	private static final Logger log = LogManager.getLogger();

	private EmbeddedDatabase201702UpgradeUtils() {
	}

	/**
	 * Because each statement commits separately, a failure part way leaves earlier steps applied.
	 * Even then, the finally block turns modification-time touching back on.
	 */
	public static void upgradeTo201702(ExtendedDataSource dataSource) throws Exception {
		FewsSqlPreprocessor.setDisableTouchTableModificationTimes(true);
		try {
			dropIndexSilent(dataSource, "ThresholdEvents_expiryTime");
			dropIndexSilent(dataSource, "Threshold_expiryTime");
			// The index is recreated under a new name. Any failure, such as the index already
			// existing, is ignored.
			try {
				dataSource.commit("CREATE INDEX ThresholdEvents_exp ON ThresholdEvents (expiryTime)");
			} catch (Exception ignore) {
			}
			dropFkSilent(dataSource, "WorkflowTargetFsss", "FK_WorkflowTargetFsss");

			DefaultConfigFileConverter.convertDefaultConfigFiles(new ExtendedDataSource[]{dataSource});

			dropTriggerSilent(dataSource, "LocalIntIdTrigger");
			dropTriggerSilent(dataSource, "SamplesLocalIntIdTrigger");

			dropLocalIntIdColumn(dataSource, "TimeSeries");
			dropLocalIntIdColumn(dataSource, "Samples");

			renameColumn(dataSource, "LogEntries", "logType", "synchLevel", "INTEGER");
			renameColumn(dataSource, "LogEntries", "logCreationTime", "creationTime", "TIMESTAMP(3)");

			// The first UPDATE sets approvedTime to the latest modificationTime among the matching
			// CurrentModuleInstanceRuns rows, or to NULL when none match. The second then fills
			// those NULLs for statuses 'A' and 'B' before the source table is dropped.
			if (dataSource.tableExists("CurrentModuleInstanceRuns")) {
				dataSource.commit("UPDATE TaskRunCompletions a SET approvedTime = " +
						"(SELECT MAX(modificationTime) FROM CurrentModuleInstanceRuns b WHERE a.taskRunId = b.taskRunId)");
				// Completions with status 'A' or 'B' that still have no approvedTime get their completion time
				dataSource.commit("UPDATE TaskRunCompletions SET approvedTime = taskRunCompletionTime " +
						"WHERE approvedTime IS NULL AND taskRunCompletionStatus IN ('A', 'B')");
				dataSource.commit("DROP TABLE CurrentModuleInstanceRuns");
			}

			update201702ExpiryTimes(dataSource);

			final DefaultColumnsCreationUtil defaultColumnsCreationUtil = new DefaultColumnsCreationUtil();
			// Metadata is read once per table before any change, so every check below sees the
			// columns as they were on arrival. A table with localAvailableTime has it renamed. A
			// table with neither column gets a new localModificationTime column and an index named
			// <table>_lmt.
			CollectionUtils.forEach(FewsSqlUtils.ALL_TABLES, (Consumer<String, SQLException>) tableName -> {
				if (log.isInfoEnabled())
					log.info("Upgrade table " + tableName);

				MemoryResultSetMetaData localMetaData = dataSource.getTableMetaData(tableName);

				if (localMetaData.containsColumn("localAvailableTime")) {
					renameColumn(dataSource, tableName, "localAvailableTime", "localModificationTime", "TIMESTAMP(3)");
				} else if (!localMetaData.containsColumn("localModificationTime")) {
					dataSource.commit("ALTER TABLE " + tableName + " ADD localModificationTime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP NOT NULL");
					dataSource.commit("CREATE INDEX " + tableName + "_lmt ON " + tableName + " (localModificationTime)");
				}

				// Missing columns are added NOT NULL with CURRENT_TIMESTAMP as default, so
				// existing rows receive the time of the upgrade.
				if (!localMetaData.containsColumn("modificationTime")) {
					dataSource.commit("ALTER TABLE " + tableName + " ADD modificationTime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP NOT NULL");
				}

				if (!localMetaData.containsColumn("creationTime")) {
					dataSource.commit("ALTER TABLE " + tableName + " ADD creationTime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP NOT NULL");
				}

				// add global RowId column as the last step
				defaultColumnsCreationUtil.addGlobalRowIdColumn(dataSource, tableName);
			});
			if (dataSource.tableExists("DatabaseCreateTime")) {
				dataSource.commit("DROP TABLE DatabaseCreateTime");
			}
		} finally {
			FewsSqlPreprocessor.setDisableTouchTableModificationTimes(false);
		}
	}

	/**
	 * Works on a single connection. For every TaskRuns row, both prepared updates run with that
	 * run's id and expiry. Everything is committed once after the scan. Runs with no matching rows
	 * update nothing.
	 */
	private static void update201702ExpiryTimes(ExtendedDataSource dataSource) throws SQLException {
		// copy the expiryTime recorded in TaskRuns to the module instance runs and task run completions
		dataSource.execute(connection -> {
			try (ExtendedPreparedStatement updateModuleInstanceStatement = connection.prepareStatement("UPDATE ModuleInstanceRuns SET expiryTime=? WHERE taskRunId = ?");
			     ExtendedPreparedStatement updateTaskRunCompletionStatement = connection.prepareStatement("UPDATE TaskRunCompletions SET expiryTime=? WHERE taskRunId = ?")) {
				connection.executeQuery("SELECT taskRunId, expiryTime FROM TaskRuns", rs -> rs.forEach(() -> {
					String taskRunId = rs.getString("taskRunId");
					long expiryTime = rs.getTimeStampAsMillis("expiryTime");
					updateExpiryTime(updateModuleInstanceStatement, taskRunId, expiryTime);
					updateExpiryTime(updateTaskRunCompletionStatement, taskRunId, expiryTime);
				}));
				connection.commit();
			}
		});
	}

	/**
	 * Parameters are set by name rather than by position.
	 */
	private static void updateExpiryTime(ExtendedPreparedStatement statement, String taskRunId, long expiryTime) throws SQLException {
		statement.setString("taskRunId", taskRunId);
		statement.setTimestamp("expiryTime", expiryTime);
		statement.executeUpdate();
	}

	/**
	 * Like dropIndexSilent and dropFkSilent, ignores any failure, for example when the object no
	 * longer exists.
	 */
	private static void dropTriggerSilent(ExtendedDataSource dataSource, String triggerName) {
		try {
			dataSource.commit("DROP TRIGGER " + triggerName);
		} catch (Exception ignore) {
		}
	}

	private static void dropIndexSilent(ExtendedDataSource dataSource, String indexName) {
		try {
			dataSource.commit("DROP INDEX " + indexName);
		} catch (Exception ignore) {
		}
	}

	private static void dropFkSilent(ExtendedDataSource dataSource, String tableName, String fkName) {
		try {
			dataSource.commit("ALTER TABLE " + tableName + " DROP CONSTRAINT " + fkName);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Returns early when the column is already gone. Otherwise it looks up an index on localIntId,
	 * first with the flag false and then true, and drops any index found before dropping the
	 * column.
	 */
	private static void dropLocalIntIdColumn(ExtendedDataSource dataSource, String tableName) throws SQLException {
		MemoryResultSetMetaData timeSeriesMetaData = dataSource.getTableMetaData(tableName);
		if (!timeSeriesMetaData.containsColumn("localIntId")) {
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
	 * Does nothing when the target column already exists, which keeps repeated runs from failing.
	 * Derby gets RENAME COLUMN; other databases get ALTER TABLE ... ALTER ... TO.
	 */
	private static void renameColumn(ExtendedDataSource dataSource, String tableName, String fromColumnName, String toColumnName, String columnDataTypeSpecification) throws SQLException {
		if (dataSource.getTableMetaData(tableName).containsColumn(toColumnName)) {
			return;
		}
		if (dataSource instanceof DerbyExtendedDataSource) {
			dataSource.commit("RENAME COLUMN " + tableName + "." + fromColumnName + " TO " + toColumnName);
		} else {
			dataSource.commit("ALTER TABLE " + tableName + " ALTER " + fromColumnName + " TO " + toColumnName);
		}
	}
}
