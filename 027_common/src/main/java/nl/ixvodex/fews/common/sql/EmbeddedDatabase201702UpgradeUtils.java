/*
 * Upgrades an existing database schema and data to a newer layout in one fixed sequence of
 * idempotent-leaning steps. It drops obsolete indexes, triggers, constraints and columns, converts
 * default config files, and renames columns. It moves approval and expiry times into their new
 * tables, then adds timestamp and global row id columns to every table in FewsSqlUtils.ALL_TABLES.
 * Touching of table modification times is switched off for the whole run and switched back on in a
 * finally block.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.Names;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static-only utility; the private constructor blocks instantiation.
 */
public final class EmbeddedDatabase201702UpgradeUtils {

    private static final Logger log = LogManager.getLogger();

    private EmbeddedDatabase201702UpgradeUtils() { }

    public static void upgradeTo201702(ExtendedDataSource dataSource) throws Exception {
        // A Derby store gets its own engine-level upgrade before any SQL below runs against it.
        if (dataSource instanceof DerbyExtendedDataSource)
            ((DerbyExtendedDataSource) dataSource).upgrade();
        // The finally block sets this back to false, not to any earlier value, even when a step
        // throws.
        FewsSqlPreprocessor.setDisableTouchTableModificationTimes(true);
        try {
            // Each drop or create sits in its own try so that an index, trigger or constraint that
            // is already gone or already present does not abort the upgrade.
            try {
                dataSource.commit("DROP INDEX ThresholdEvents_expiryTime");
            } catch (Exception ignored) {}
            try {
                dataSource.commit("DROP INDEX Threshold_expiryTime");
            } catch (Exception ignored) {}
            try {
                dataSource.commit("CREATE INDEX ThresholdEvents_exp ON ThresholdEvents (expiryTime)");
            } catch (Exception ignored) {}
            try {
                dataSource.commit("ALTER TABLE WorkflowTargetFsss DROP CONSTRAINT FK_WorkflowTargetFsss");
            } catch (Exception ignored) {}

            DefaultConfigFileConverter.convertDefaultConfigFiles(dataSource);

            // Drop localIntId
            // Drop local int id triggers
            try {
                dataSource.commit("DROP TRIGGER LocalIntIdTrigger");
            } catch (Exception ignored) {}
            try {
                dataSource.commit("DROP TRIGGER SamplesLocalIntIdTrigger");
            } catch (Exception ignored) {}
            // Both calls return at once when the table has no localIntId column, so a rerun passes
            // through them.
            dropLocalIntIdColumn(dataSource, "TimeSeries");
            dropLocalIntIdColumn(dataSource, "Samples");

            // LogEntries
            renameColumn(dataSource, "LogEntries", "logType", "synchLevel");
            renameColumn(dataSource, "LogEntries", "logCreationTime", "creationTime");

            // Update approvedTime
            if (dataSource.tableExists("CurrentModuleInstanceRuns")) {
                // A task run with no matching CurrentModuleInstanceRuns row gets NULL here, since
                // the subquery then yields no value.
                dataSource.commit(
                        "UPDATE TaskRunCompletions a " +
                        "SET approvedTime = " +
                        "(SELECT MAX(modificationTime)" +
                        " FROM CurrentModuleInstanceRuns b WHERE a.taskRunId = b.taskRunId)");
                // Only NULL rows with status 'A' or 'B' fall back to the completion time; NULL
                // rows with any other status stay NULL.
                dataSource.commit(
                        "UPDATE TaskRunCompletions " +
                        "SET approvedTime = taskRunCompletionTime " +
                        "WHERE approvedTime IS NULL AND taskRunCompletionStatus IN ('A', 'B')");
                // Drop CurrentModuleInstanceRuns
                dataSource.commit("DROP TABLE CurrentModuleInstanceRuns");
            }

            // Populate expiryTime
            update201702ExpiryTimes(dataSource);

            // add new columns
            DefaultColumnsCreationUtil defaultColumnsCreationUtil = new DefaultColumnsCreationUtil();
            // The column list is read once per table before any change. For a table that still has
            // localAvailableTime, the column is only renamed, and no _lmt index is created for it.
            FewsSqlUtils.ALL_TABLES.forEach(tableName -> {
                log.info("Upgrade table {}", tableName);
                Names columns = dataSource.getTableColumnNames(tableName);
                if (columns.contains("localAvailableTime"))
                    renameColumn(dataSource, tableName, "localAvailableTime", "localModificationTime");
                else if (!columns.contains("localModificationTime")) {
                    // NOT NULL with a CURRENT_TIMESTAMP default gives every existing row a value,
                    // so the add succeeds on a filled table.
                    dataSource.commit(String.format("ALTER TABLE %s ADD localModificationTime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP NOT NULL", tableName));
                    dataSource.commit(String.format("CREATE INDEX %s_lmt ON %s (localModificationTime)", tableName, tableName));
                }
                if (!columns.contains("modificationTime"))
                    dataSource.commit(String.format("ALTER TABLE %s ADD modificationTime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP NOT NULL", tableName));
                if (!columns.contains("creationTime"))
                    dataSource.commit(String.format("ALTER TABLE %s ADD creationTime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP NOT NULL", tableName));
                // add global row ids
                defaultColumnsCreationUtil.addGlobalRowIdColumn(dataSource, tableName);
            });
            // drop DatabaseCreateTime
            if (dataSource.tableExists("DatabaseCreateTime"))
                dataSource.commit("DROP TABLE DatabaseCreateTime");
        } finally {
            FewsSqlPreprocessor.setDisableTouchTableModificationTimes(false);
        }
    }

    /**
     * Copies each task run's expiryTime from TaskRuns onto its ModuleInstanceRuns and
     * TaskRunCompletions rows. With autocommit off, all updates go through one connection and are
     * committed together after the full scan.
     */
    private static void update201702ExpiryTimes(ExtendedDataSource dataSource) throws SQLException {
        dataSource.execute((ExtendedConnection c) -> {
            c.setAutoCommit(false);
            try (ExtendedPreparedStatement moduleInstanceRunsUpdateStatement =
                         c.prepareStatement("UPDATE ModuleInstanceRuns SET expiryTime=? WHERE taskRunId = ?");
                 ExtendedPreparedStatement taskRunCompletionsUpdateStatement =
                         c.prepareStatement("UPDATE TaskRunCompletions SET expiryTime=? WHERE taskRunId = ?")) {
                c.executeQuery(
                        "SELECT taskRunId, expiryTime FROM TaskRuns",
                        (ExtendedResultSet taskRunsRs) -> taskRunsRs.forEach(() -> {
                            String taskRunId = taskRunsRs.getRequiredString("taskRunId");
                            long expiryTime = taskRunsRs.getRequiredTimeStampAsMillis("expiryTime");
                            updateExpiryTime(moduleInstanceRunsUpdateStatement, taskRunId, expiryTime);
                            updateExpiryTime(taskRunCompletionsUpdateStatement, taskRunId, expiryTime);
                        }));
                c.commit();
            }
        });
    }

    /**
     * Parameters are set by column name on the shared prepared statement, and each call overwrites
     * the values bound by the previous task run.
     */
    private static void updateExpiryTime(ExtendedPreparedStatement updateStatement, String taskRunId, long expiryTime) throws SQLException {
        updateStatement.setString("taskRunId", taskRunId);
        updateStatement.setTimestamp("expiryTime", expiryTime);
        updateStatement.executeUpdate();
    }

    private static void dropLocalIntIdColumn(ExtendedDataSource dataSource, String tableName) throws SQLException {
        if (!dataSource.getTableColumnNames(tableName).contains("localIntId"))
            return;
        // Looks the index up with the flag false, then true. Whichever index is found is dropped
        // before the column, and the column drop still runs when neither lookup finds one.
        String indexName = dataSource.getIndexName(tableName, false, "localIntId");
        if (indexName == null) indexName = dataSource.getIndexName(tableName, true, "localIntId");
        if (indexName != null)
            dataSource.commit(String.format("DROP INDEX %s", indexName));
        dataSource.commit(String.format("ALTER TABLE %s DROP localIntId", tableName));
    }

    private static void renameColumn(ExtendedDataSource dataSource, String tableName, String oldName, String newName) throws SQLException {
        // Skipping when the new name already exists lets a rerun after a finished rename pass
        // without error.
        if (dataSource.getTableColumnNames(tableName).contains(newName)) return;
        // Derby needs its own RENAME COLUMN syntax; other databases get ALTER TABLE ... ALTER ...
        // TO.
        if (dataSource instanceof DerbyExtendedDataSource)
            dataSource.commit("RENAME COLUMN " + tableName + "." + oldName + " TO " + newName);
        else
            dataSource.commit(String.format("ALTER TABLE %s ALTER %s TO %s", tableName, oldName, newName));
    }
}
