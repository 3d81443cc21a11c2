/*
 * Checks the database schema: validate runs checkKeysAndIndices on a fixed list of tables and on
 * the table modification times, then, on PostgreSQL only, looks for bytea columns stored with
 * compression. The storage check reads the system catalogs pg_type, pg_class and pg_attribute,
 * joins them in memory through oid maps, and logs an error per offending column instead of
 * throwing.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsTable;
import nl.ixvodex.fews.common.rollingbarrel.ProcessedDeletedRowsTable;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class ConstraintValidator {
    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;

    public ConstraintValidator(@NotNull ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The checks run in order, and the first one that throws stops the rest, including the storage
     * check.
     */
    public void validate() throws Exception {
        new FssGroupsTable(dataSource).checkKeysAndIndices();
        new ForecastingShellsTable(dataSource).checkKeysAndIndices();
        new UsersTable(dataSource).checkKeysAndIndices();
        new UserToGroupsMappingsTable(dataSource).checkKeysAndIndices();
        new UserSettingsTable(dataSource).checkKeysAndIndices();
        new AccessKeyHashesTable(dataSource).checkKeysAndIndices();
        new LogEntriesTable(dataSource).checkKeysAndIndices();
        new MasterControllersTable(dataSource).checkKeysAndIndices();
        new McConfigFilesTable(dataSource).checkKeysAndIndices();
        new DeletedRowsTable(dataSource, "").checkKeysAndIndices();
        new ProcessedDeletedRowsTable(dataSource).checkKeysAndIndices();
        FewsTableModificationTimes.checkKeysAndIndices(dataSource);
        validateBlobCompressionDisabled();
    }

    private void validateBlobCompressionDisabled() throws Exception {
        // Other databases are skipped because the pg_ catalogs queried below exist only in
        // PostgreSQL.
        if (!(dataSource instanceof PostgreSqlExtendedDataSource)) return;

        // Maps each type oid to its name so pg_attribute rows can be matched on the type name
        // bytea.
        LongMap<String> typeOidToTypeName = new LongMap<>();
        dataSource.executeQuery(
                "SELECT oid, typname FROM pg_type",
                (ExtendedResultSet resultSet) -> resultSet.forEach(() ->
                        typeOidToTypeName.extend(resultSet.getLong("oid"), resultSet.getString("typname"))));

        // Maps each relation oid to its table name, used to skip system tables and to name the
        // table in the log message.
        LongMap<String> relationOidToRelnameName = new LongMap<>();
        dataSource.executeQuery(
                "SELECT oid, relname FROM pg_class",
                (ExtendedResultSet resultSet) -> resultSet.forEach(() ->
                        relationOidToRelnameName.extend(resultSet.getLong("oid"), resultSet.getString("relname"))));

        // Every attribute of every relation is scanned; for example a bytea column with storage
        // "x" in a user table is logged, while the same column with "e", or any column in a pg_
        // table, is not.
        dataSource.executeQuery(
                "SELECT attrelid, attname, atttypid, attstorage FROM pg_attribute",
                (ExtendedResultSet resultSet) -> resultSet.forEach(() -> {
                    String type = typeOidToTypeName.get(resultSet.getLong("atttypid"));
                    if (!TextUtils.equals(type, "bytea")) return;
                    String tableName = relationOidToRelnameName.get(resultSet.getLong("attrelid"));
                    if (tableName.startsWith("pg_")) return;
                    String columnName = resultSet.getString("attname");
                    String modus = resultSet.getString("attstorage");
                    // "e" is external storage without compression
                    if (TextUtils.equals(modus, "e")) return;
                    log.error("bytea column {} in table {} should be stored uncompressed (external)", columnName, tableName);
                }));
    }
}
