/*
 * Static helpers for working with the database through ExtendedDataSource and ExtendedConnection,
 * built around the table definitions in the create_iso.sql script, which the class loads once when
 * it initializes. The insert and update helpers set the bookkeeping timestamp parameters from the
 * connection's transaction start time, commit, close, and then move the committed rows'
 * localModificationTime forward to the current server time. Read-only lookups of database-wide
 * values such as mcId, the schema times, maintenance mode, failover and the synch switch go
 * through static caches. Their keys combine the data source identity with the modification time of
 * the table the value is read from, so a change to that table produces a new key. On top of these
 * lookups sit polling loops that suspend synchronization, plus schema checks that only log,
 * chunked child-row deletion, and SQL alias decoration.
 */
package nl.ixvodex.fews.common.sql;

import java.io.File;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlScript;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.oracle.OracleExtendedConnection;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedConnection;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.Supplier;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

import static nl.ixvodex.sql.SqlUtils.columnExists;
import static nl.ixvodex.sql.SqlUtils.isIntegerColumn;
import static nl.ixvodex.util.DateUtils.YEAR2000;
import static nl.ixvodex.util.DateUtils.formatDurationNanos;
import static nl.ixvodex.util.MemorySizeUtils.sizeOf;
import static nl.ixvodex.util.StringArrayUtils.indexOfIgnoreCase;
import static nl.ixvodex.util.SystemUtils.IS_64_BIT;
import static nl.ixvodex.util.SystemUtils.IS_LINUX;
import static nl.ixvodex.util.SystemUtils.IS_MS_WINDOWS;
import static nl.ixvodex.util.TextUtils.equalsIgnoreCase;
import static nl.ixvodex.util.TextUtils.hash32IgnoreCase;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.ThreadUtils.sleep;

/**
 * Static-only utility; all shared state lives in the static final fields filled by the static
 * initializer below, so every method can be called from any thread without setup.
 */
public final class FewsSqlUtils {
    private static final Logger log = Logger.getLogger(FewsSqlUtils.class);

    /**
     * Every table the create script declares, in script order; is201702Database relies on the last
     * entry being the last table the script creates.
     */
    public static final List<String> ALL_TABLES;
    public static final List<String> SYNCHRONIZED_TABLES;
    /**
     * Script tables whose tags contain "config"; kept both as this list and, for case-insensitive
     * lookup, in CONFIG_TABLES_SET.
     */
    public static final List<String> CONFIG_TABLES;
    /**
     * Hashed with hash32IgnoreCase so isConfigTable can find a table name regardless of its case.
     */
    private static final ReadOnlyHashSet<String> CONFIG_TABLES_SET;
    private static final ReadOnlyHashSet<String> OPTIONAL_CONFIG_TABLES_SET;
    public static final List<String> ROLLING_BARRELED_TABLES;
    /**
     * Map from table name to the set of column names the script marks as modifiable; stored
     * exactly as the script returns it.
     */
    public static final Map<String, ReadOnlyHashSet<String>> MODIFIABLE_COLUMNS;
    public static final long CONFIG_NOT_DOWNLOADED_SCHEMA_CREATION_TIMESTAMP = 0;
    /**
     * Each cache below is keyed by the data source identity plus the modification time of the
     * table the value is read from, so a write to that table changes the key and forces a fresh
     * read.
     */
    private static final Cache<Box<Long, Long>, String> MC_ID_CACHE;
    private static final Cache<Box<Long, Long>, Long> SCHEMA_MODIFICATION_TIME_CACHE;
    private static final Cache<Box<Long, Long>, Long> GLOBAL_ROW_ID_REGENERATION_TIME_CACHE;
    private static final Cache<Box<Long, Long>, Boolean> MAINTENANCE_MODE_CACHE;
    /**
     * Keyed by local identity, remote identity and the remote SystemStatusMetrics modification
     * time, because the switch state is read from the remote side for the local mcId.
     */
    private static final Cache<TripleBox<Long, Long, Long>, Boolean> SYNCH_SWITCHED_ON_CACHE;
    private static final Cache<Box<Long, Long>, Boolean> FAILOVER_CACHE;

    static {
        // The script is parsed once per class load; an IOException is rethrown as an Error, so
        // class initialization fails and every later use of the class fails with it.
        try {
            SqlScript script = new SqlScript("create_iso.sql");
            ALL_TABLES = Collections.unmodifiableList(Arrays.asList(script.getAllTables(Predicate.ALL)));
            SYNCHRONIZED_TABLES = Collections.unmodifiableList(Arrays.asList(script.getSynchronizedTables()));
            CONFIG_TABLES = Collections.unmodifiableList(Arrays.asList(script.getAllTables(tags -> tags.contains("config"))));
            CONFIG_TABLES_SET = new ReadOnlyHashSet<>(Clasz.strings.newArrayFrom(CONFIG_TABLES), TextUtils::hash32IgnoreCase);
            OPTIONAL_CONFIG_TABLES_SET = new ReadOnlyHashSet<>(script.getAllTables(tags -> tags.contains("optionalConfig")), TextUtils::hash32IgnoreCase);
            ROLLING_BARRELED_TABLES = Collections.unmodifiableList(Arrays.asList(script.getRollingBarreledTables()));
            // Unlike the lists above, this map is not wrapped in an unmodifiable view here.
            MODIFIABLE_COLUMNS = script.getModifiableColumns();
        } catch (IOException e) {
            throw new Error(e);
        }

        // The caches are created after the script is parsed, which means a failure to read the
        // script leaves them unset.
        MC_ID_CACHE = new Cache<>();
        SCHEMA_MODIFICATION_TIME_CACHE = new Cache<>();
        GLOBAL_ROW_ID_REGENERATION_TIME_CACHE = new Cache<>();
        MAINTENANCE_MODE_CACHE = new Cache<>();
        SYNCH_SWITCHED_ON_CACHE = new Cache<>();
        FAILOVER_CACHE = new Cache<>();
    }

    private FewsSqlUtils() {
    }

    /**
     * Case-insensitive membership test: "TimeSeries" and "TIMESERIES" give the same answer,
     * because both the hash and the final comparison ignore case.
     */
    public static boolean isConfigTable(String table) {
        return CONFIG_TABLES_SET.get(hash32IgnoreCase(table), table, String::equalsIgnoreCase) != null;
    }

    public static boolean isOptionalConfigTable(String table) {
        return OPTIONAL_CONFIG_TABLES_SET.get(hash32IgnoreCase(table), table, String::equalsIgnoreCase) != null;
    }

    /**
     * Logs an error but never throws for a missing index. Embedded databases are skipped. No error
     * is logged when a matching index already exists, or when any of the columns is absent from
     * the table's metadata.
     */
    public static void checkIndex(ExtendedDataSource dataSource, String table, boolean unique, String... columns) throws SQLException {
        if (dataSource.isEmbedded()) return;

        if (dataSource.getIndexName(table, unique, columns) != null) return;

        MemoryResultSetMetaData metaData = dataSource.getTableMetaData(table);
        for (String column : columns) {
            if (!metaData.containsColumn(column)) {
                return; // Only checking indices if columns exist
            }
        }
        // Only the wording of the logged message depends on unique; the index lookup above used
        // the same flag.
        String indexType = unique ? "unique index" : "index";
        log.error(table + " table should have an " + indexType + " on " + join(columns, ','));
    }

    /**
     * Logs at most one error: a non-unique index on the columns is reported and the method
     * returns, so a unique index on the same columns is looked up only when no non-unique one
     * exists.
     */
    public static void checkForConflictingIndex(ExtendedDataSource dataSource, String table, String... columns) throws SQLException {
        if (dataSource.isEmbedded()) return;

        if (dataSource.getIndexName(table, false, columns) != null) {
            log.error("Index on " + join(columns, ',') + " for table " + table + " is not allowed");
            return;
        }
        if (dataSource.getIndexName(table, true, columns) != null) {
            log.error("Index on " + join(columns, ',') + " for table " + table + " is not allowed");
        }
    }

    /**
     * Passes silently when the actual key columns equal the expected ones ignoring case and order;
     * otherwise logs the expected columns and the actual ones, joined by '/'.
     */
    public static void checkPrimaryKey(ExtendedDataSource dataSource, String table, String... columns) throws SQLException {
        String[] actualColumns = dataSource.getPrimaryKey(table);
        if (equalsIgnoreCaseAndOrder(actualColumns, columns)) return;

        // A table without a primary key yields an empty array, which is shown as "no primary key"
        // instead of an empty string.
        String actualPrimaryKeyColumns = actualColumns.length == 0 ? "no primary key" : join(actualColumns, '/');
        log.error(table + " table should have primary key on " + join(columns, '/') + " instead of " + actualPrimaryKeyColumns);
    }

    /**
     * Shorthand for a foreign key whose columns have the same names in both tables.
     */
    public static void checkForeignKey(ExtendedDataSource dataSource, String table, String referencedTable, String... columns) throws SQLException {
        checkForeignKey(dataSource, table, columns, referencedTable, columns);
    }

    /**
     * The constraint matches only when one exists on these columns, points at referencedTable
     * (ignoring case) and covers the same referenced columns in any order; any other outcome is
     * logged, not thrown.
     */
    public static void checkForeignKey(ExtendedDataSource dataSource, String table, String[] columns, String referencedTable, String[] referencedColumns) throws SQLException {
        Box<String, String[]> foreignKey = dataSource.getForeignKey(table, columns);
        if (foreignKey != null && equalsIgnoreCase(foreignKey.getObject0(), referencedTable) && equalsIgnoreCaseAndOrder(foreignKey.getObject1(), referencedColumns)) {
            return;
        }
        log.error(table + " table should have a foreign key constraint to " + referencedTable + '(' + join(referencedColumns, ',') + ')');
    }

    /**
     * Moves localModificationTime (or localAvailableTime) of rows stamped with the given time
     * forward to the current server time; failures are logged, not thrown, so a commit that
     * already succeeded is not reported as failed.
     */
    public static void touchLocalModificationTimeUninterruptible(final ExtendedDataSource dataSource, final long localModificationTime, final String tableName) throws SQLException {
        // Recent stamps are left alone. With a server time of 100000 ms and a
        // localModificationTime of 80000, 80000 > 70000, so the method returns at once; a stamp of
        // 60000 would be updated.
        if (localModificationTime > dataSource.getCurrentServerTime() - 30 * 1000) {
            return;
        }

        try {
            ThreadUtils.repeatOnInterruption(() -> {
                // The bracketed pair lists the same two column names that findColumn and
                // findParameter accept elsewhere in this class; the WHERE clause matches every row
                // committed with that transaction start time.
                String sql =
                        "UPDATE " + tableName + " " +
                                "SET [localModificationTime][localAvailableTime]=? " +
                                "WHERE [localModificationTime][localAvailableTime]=?";
                dataSource.execute(sql, (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, statement) -> {
                    ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
                    // The server time is read again here, so the new stamp is taken when the
                    // update runs rather than when the 30-second check was made.
                    statement.setTimestamp(1, dataSource.getCurrentServerTime());
                    statement.setTimestamp(2, localModificationTime);
                    statement.executeUpdate();
                    connection.commit();
                });
            });
        } catch (Exception e) {log.error(e.getMessage(), e);}
    }

    /**
     * A row counts as visible on the next continue scan when its local modification or available
     * time is at or after the threshold: with a threshold of 1000, a row stamped 1000 is visible
     * and one stamped 999 is not.
     */
    public static boolean isVisibleOnNextContinueScan(ExtendedResultSet resultSet, long highestLocalAvailableTime) throws SQLException {
        if (highestLocalAvailableTime == Long.MAX_VALUE) {
            // if max long then there is nothing visible
            resultSet.findColumn("localModificationTime", "localAvailableTime"); // Just to mark the column as used
            return false;
        }

        // Check visibility on next scan based on max of highestLocalModificationTime
        long localAvailableTime = resultSet.getTimeStampAsMillis(resultSet.findColumn("localModificationTime", "localAvailableTime"));
        return localAvailableTime >= highestLocalAvailableTime;
    }

    /**
     * For callers that never read the timestamp column but must still have it counted as used.
     */
    public static void markLocalModificationTimeUsed(ExtendedResultSet rs) throws SQLException {
        rs.markColumnUsed(rs.findColumn("localModificationTime", "localAvailableTime"));
    }


    /**
     * Returns -1 for a null value. Integer columns, and NUMERIC columns with scale 0, are read
     * directly. Any other type is read as text and parsed: "42" gives 42, while "4.2" or "abc"
     * raise an SQLException naming the column and the value.
     */
    public static int readStringAsInt(ExtendedResultSet rs, String columnName) throws SQLException {
        int columnIndex = rs.findColumn(columnName);
        ResultSetMetaData metaData = rs.getMetaData();
        int columnType = metaData.getColumnType(columnIndex);
        if (isIntegerColumn(columnType) || (columnType == Types.NUMERIC && metaData.getScale(columnIndex) == 0)) {
            return rs.getInt(columnIndex, -1);
        }

        String value = rs.getString(columnIndex);
        if (value == null) return -1;

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new SQLException(columnName + " should be an integer " + value);
        }
    }

    /**
     * Reports the missing key through the result set's own error channel instead of throwing; the
     * assert marks a recoverable exception as impossible here.
     */
    public static void logErrorForeignKeyMissing(ExtendedResultSet rs, String columnNames) {
        String message = "Can not find " + columnNames +" in the index, local available time is not touched to actual commit time";
        try {
            rs.error(new SQLException(message));
        } catch (SQLRecoverableException e) {
            assert false;
        }
    }

    /**
     * Requires at least one updated row; on success commit stamps the times, commits, closes the
     * statement and connection, and touches localModificationTime.
     */
    public static void commitUpdate(ExtendedPreparedStatement statement) throws SQLException {
        executeUpdate(statement);
        commit(statement);
    }

    /**
     * An update that changes zero rows is turned into an SQLException carrying the statement's
     * text.
     */
    public static void executeUpdate(ExtendedPreparedStatement statement) throws SQLException {
        if (tryExecuteUpdate(statement)) {
            return;
        }

        throw new SQLException("Failed to update " + statement);
    }

    /**
     * Returns false when no row changed, without committing or closing anything, so an upsert can
     * fall through to its insert half on the same connection.
     */
    @SuppressWarnings("Duplicates")
    public static boolean tryCommitExecuteUpdate(ExtendedPreparedStatement statement) throws SQLException {
        if (tryExecuteUpdate(statement)) {
            commit(statement);
            ExtendedConnection connection = statement.getConnection();
            statement.close();
            connection.close();
            return true;
        }

        return false;
    }

    public static boolean tryExecuteUpdate(ExtendedPreparedStatement statement) throws SQLException {
        return countExecuteUpdate(statement) > 0;
    }

    /**
     * Returns the raw JDBC update count after the bookkeeping timestamps have been set.
     */
    public static int countExecuteUpdate(ExtendedPreparedStatement statement) throws SQLException {
        setDefaultUpdateParameters(statement);
        return statement.executeUpdate();
    }

    private static void setDefaultUpdateParameters(ExtendedPreparedStatement statement) throws SQLException {
        // localModificationTime and modificationTime both get the transaction start time; commit
        // later passes that same value to touchLocalModificationTimeUninterruptible, whose WHERE
        // clause finds the rows by it.
        long localModificationTime = statement.getConnection().getTransactionStartTime();
        statement.setTimestamp(statement.findParameter("localModificationTime", "localAvailableTime"), localModificationTime);
        statement.setTimestamp("modificationTime", localModificationTime);
        // SQL Server statements carry a second modificationTime parameter, which must be bound to
        // the same value.
        if(statement instanceof SqlServerExtendedStatement) {
            statement.setTimestamp("modificationTime_2", localModificationTime);
        }
    }

    /**
     * Uses the transaction start time as creationTime, so creation and modification times are
     * equal for a newly inserted row.
     */
    public static void executeInsert(ExtendedPreparedStatement statement) throws SQLException {
        executeInsert(statement, statement.getConnection().getTransactionStartTime());
    }

    public static void commitInsert(ExtendedPreparedStatement statement) throws SQLException {
        executeInsert(statement);
        commit(statement);
    }

    public static void commitInsert(ExtendedPreparedStatement statement, long creationTime) throws SQLException {
        executeInsert(statement, creationTime);
        commit(statement);
    }

    /**
     * Sets the bookkeeping parameters and executes, but does not commit; the commitInsert variants
     * add the commit.
     */
    public static void executeInsert(ExtendedPreparedStatement statement, long creationTime) throws SQLException {
        setDefaultInsertParameters(statement, creationTime);
        statement.executeUpdate();
    }

    public static void addInsertBatch(ExtendedPreparedStatement statement) throws SQLException {
        addInsertBatch(statement, statement.getConnection().getTransactionStartTime());
    }

    /**
     * Queues the row and lets the statement flush its batch once the buffer is full; rows stay
     * queued until that happens.
     */
    public static void addInsertBatch(ExtendedPreparedStatement statement, long creationTime) throws SQLException {
        setDefaultInsertParameters(statement, creationTime);
        statement.addBatch();
        statement.executeBatchWhenBufferFull();
    }

    public static void addUpdateBatch(ExtendedPreparedStatement statement) throws SQLException {
        setDefaultUpdateParameters(statement);
        statement.addBatch();
        statement.executeBatchWhenBufferFull();
    }

    /**
     * Only creationTime can differ from the transaction start time; both modification timestamps
     * are always set to the transaction start time.
     */
    private static void setDefaultInsertParameters(ExtendedPreparedStatement statement, long creationTime) throws SQLException {
        statement.setTimestamp("creationTime", creationTime);
        long localModificationTime = statement.getConnection().getTransactionStartTime();
        statement.setTimestamp("modificationTime", localModificationTime);
        statement.setTimestamp(statement.findParameter("localModificationTime", "localAvailableTime"), localModificationTime);
    }

    /**
     * The data source, table name and transaction start time are captured before commit and close,
     * because the touch that follows runs after the connection has been closed.
     */
    public static void commit(ExtendedPreparedStatement statement) throws SQLException {
        ExtendedConnection connection = statement.getConnection();
        ExtendedDataSource dataSource = connection.getDataSource();
        String tableName = statement.getTableName();
        long localModificationTime = connection.getTransactionStartTime();

        connection.commit();
        statement.close();
        connection.close();

        touchLocalModificationTimeUninterruptible(dataSource, localModificationTime, tableName);
    }

    /**
     * Variant for work done without a prepared statement, so the table whose rows are touched must
     * be named by the caller.
     */
    public static void commit(ExtendedConnection connection, String tableName) throws SQLException {
        long localModificationTime = connection.getTransactionStartTime();
        connection.commit();
        connection.close();

        touchLocalModificationTimeUninterruptible(connection.getDataSource(), localModificationTime, tableName);
    }

    /**
     * A null pool is a no-op. The update half sets endTime on every row and commits; the insert
     * half is for a table without rows and leaves startTime null.
     */
    public static void updateLastDatabaseConnectionEndTime(ExtendedDataSource connectionPool) throws SQLException {
        if (connectionPool == null) {
            return;
        }

        // Update end time of last connection
        assert connectionPool.isEmbedded();
        connectionPool.upsert(
                "UPDATE LastDatabaseConnection SET endTime=?",
                (Predicate<ExtendedPreparedStatement>) statement -> {
                    ((DefaultExtendedConnection) statement.getConnection()).makeWritableDespiteMarkedReadOnly();
                    statement.setTimestamp("endTime", System.currentTimeMillis());
                    return tryCommitExecuteUpdate(statement);
                },
                "INSERT INTO LastDatabaseConnection (startTime, endTime)",
                (Consumer<ExtendedPreparedStatement>) statement -> {
                    statement.setNull("startTime", java.sql.Types.TIMESTAMP);
                    statement.setTimestamp("endTime", System.currentTimeMillis());
                    commitInsert(statement);
                }
        );
    }

    /**
     * Works on the local data source of the given one. The update half sets startTime to now and
     * clears endTime; the insert half creates the first row with the same values.
     */
    public static void updateLastDatabaseConnectionStartTime(ExtendedDataSource dataSource) throws SQLException {
        assert dataSource != null;
        assert dataSource.getLocal().isEmbedded();
        ExtendedDataSource localDataSource = dataSource.getLocal();
        localDataSource.upsert(
                "UPDATE LastDatabaseConnection SET startTime=?, endTime=NULL",
                (Predicate<ExtendedPreparedStatement>) statement -> {
                    statement.setTimestamp("startTime", System.currentTimeMillis());
                    return tryCommitExecuteUpdate(statement);
                },
                "INSERT INTO LastDatabaseConnection (startTime, endTime)",
                (Consumer<ExtendedPreparedStatement>) statement -> {
                    statement.setTimestamp("startTime", System.currentTimeMillis());
                    statement.setNull("endTime", java.sql.Types.TIMESTAMP);
                    commitInsert(statement);
                }
        );
    }

    /**
     * Each actual element needs a case-insensitive match somewhere in expected, and the lengths
     * must be equal: {"ID","Name"} matches {"name","id"}, while {"id"} does not match
     * {"id","name"}.
     */
    private static boolean equalsIgnoreCaseAndOrder(String[] actual, String[] expected) {
        if (actual.length != expected.length) return false;
        for(String element : actual) {
            if (indexOfIgnoreCase(expected, element) == -1) return false;
        }
        return true;
    }

    /**
     * Sets JDBC-related system properties for the running platform and only warns, never fails,
     * when the NTLM library cannot be found.
     */
    public static void initJdbc() {
        // Use /dev/urandom as entropy source on Linux systems
        if (IS_LINUX) System.setProperty("java.security.egd", "file:/dev/./urandom");

        if (IS_64_BIT && IS_MS_WINDOWS) {
            // On 64-bit Windows the directory holding the SQL Server data source's jar (or its
            // fallback) is added to the native library path before the library path is checked
            // below.
            SystemUtils.addLibraryPath(getLibraryPath(SqlServerExtendedDataSource.class));
            System.setProperty("ntlmauth_x64", "true");
            String java_library_path = System.getProperty("java.library.path");
            // Splitting on ';' matches the Windows path separator, which is correct because this
            // branch runs only on Windows.
            String[] paths = java_library_path == null ? null : java_library_path.split(";");

            if (paths == null || paths.length == 0) {
                log.warn("java.library.path is not set");
            }
            else {
                boolean found = false;
                // Every entry is checked; a single hit is enough to suppress the warning.
                for (String path : paths) {
                    if (new File(path, "ntlmauth_x64.dll").exists()) {
                        found = true;
                    }
                }
                if (!found) {
                    log.warn("ntlmauth_x64.dll could not be found in java.library.path: " + java_library_path);
                }
            }
        }
    }

    /**
     * The jar's parent directory when the class was loaded from a jar; otherwise the working
     * directory's build\lib when it exists, or the working directory itself.
     */
    private static File getLibraryPath(Class clazz) {
        File file = SystemUtils.getJarFile(clazz);
        if (file != null) return file.getParentFile();
        file = new File(System.getProperty("user.dir"));
        File libFolder;
        if (new File(file, "build\\lib").exists()) libFolder = new File(file, "build\\lib");
        else libFolder = file;
        return libFolder;
    }

    /**
     * The result depends on what exists. A missing LocalMcId table gives "unknown". A table
     * without row 0 gives null, which becomes "unknown" on an embedded database and an
     * IllegalStateException on a central one.
     */
    private static String computeMcId(ExtendedConnection connection) throws SQLException {
        ExtendedDataSource connectionPool = connection.getDataSource();
        String mcId = connectionPool.tableExists("LocalMcId") ? connection.parseSingleRow(
                "SELECT mcId FROM LocalMcId WHERE singleRowKey=0",
                (ExtendedResultSet rs) -> rs.getString("mcId"), null) : "unknown";

        if (mcId != null) return mcId;

        if (connectionPool.isEmbedded()) {
            return "unknown";
        }

        throw new IllegalStateException("No mcId available in " + connectionPool + " until the MasterController has started successfully for the very first time");
    }

    /**
     * A new LocalMcId modification time produces a new key, so setMcId is seen on the next call;
     * both size callbacks measure the cached string.
     */
    public static String getMcId(ExtendedDataSource dataSource) throws SQLException {
        Box<Long, Long> key = new Box<>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("LocalMcId"));
        return MC_ID_CACHE.computeIfAbsent(
                key,
                (Supplier<String>) () -> dataSource.tryExecute(FewsSqlUtils::computeMcId),
                value -> sizeOf(value),
                value -> sizeOf(value)
        );
    }

    /**
     * A null mcId is rejected. Nothing is written when the stored value already equals mcId;
     * otherwise row 0 is updated, or inserted when no row was updated.
     */
    public static void setMcId(ExtendedConnection connection, String mcId) throws SQLException {
        Arguments.require.notNull(mcId);

        if (mcId.equals(computeMcId(connection))) {
            return; // Already set
        }

        connection.upsert(
                "UPDATE LocalMcId SET mcId = ? WHERE singleRowKey = 0",
                (Predicate<ExtendedPreparedStatement>) statement -> {
                    statement.setString("mcId", mcId);
                    return tryCommitExecuteUpdate(statement);
                },
                "INSERT INTO LocalMcId (mcId, singleRowKey)",
                (Consumer<ExtendedPreparedStatement>) statement -> {
                    statement.setString("mcId", mcId);
                    statement.setInt("singleRowKey", 0);
                    commitInsert(statement);
                }
        );
    }

    @Deprecated
    public static String getInsertSql(String tableName, String[] fieldNames) {
        String[] placeholders = new String[fieldNames.length];
        Arrays.fill(placeholders, "?");
        return "INSERT INTO " + tableName + " ("
                + join(fieldNames, fieldName -> fieldName.toLowerCase(), ',', '\0')
                + ") VALUES ("
                + join(placeholders, ", ")
                + ')';
    }

    /**
     * Cached per DatabaseSchemaInfo modification time; the computation runs on a connection
     * obtained through tryExecute.
     */
    public static long getSchemaModificationTime(ExtendedDataSource dataSource) throws SQLException {
        Box<Long, Long> key = new Box<>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("DatabaseSchemaInfo"));
        return SCHEMA_MODIFICATION_TIME_CACHE.computeIfAbsent(
                key,
                (Supplier<Long>) () -> dataSource.tryExecute(FewsSqlUtils::computeSchemaModificationTime),
                value -> sizeOf(value),
                value -> sizeOf(value)
        );
    }

    /**
     * Shares the cache with the data source overload, but on a miss it reads through the caller's
     * connection, so it sees that connection's transaction.
     */
    public static long getSchemaModificationTime(ExtendedConnection connection) throws SQLException {
        ExtendedDataSource dataSource = connection.getDataSource();
        Box<Long, Long> key = new Box<>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("DatabaseSchemaInfo"));
        return SCHEMA_MODIFICATION_TIME_CACHE.computeIfAbsent(
                key,
                (Supplier<Long>) () -> computeSchemaModificationTime(connection),
                value -> sizeOf(value),
                value -> sizeOf(value)
        );
    }

    /**
     * Falls back in three steps: the DatabaseSchemaInfo value, then the database creation time
     * from DatabaseCreateTime, then YEAR2000. Long.MIN_VALUE is the parse default that marks an
     * empty DatabaseSchemaInfo table.
     */
    private static long computeSchemaModificationTime(ExtendedConnection connection) throws SQLException {
        ExtendedDataSource dataSource = connection.getDataSource();
        if (dataSource.tableExists("DatabaseSchemaInfo")) {
            long time = connection.parseSingleRow("SELECT schemaModificationTime FROM DatabaseSchemaInfo",
                    (ExtendedResultSet rs) -> rs.getTimeStampAsMillis("schemaModificationTime"),
                    Long.MIN_VALUE);
            if (time != Long.MIN_VALUE) return time;
        }
        if (!dataSource.isEmbedded()) {
            // Only log for a non embedded dataSource
            log.debug("Central database is not upgraded to 2017.02, DatabaseSchemaInfo table missing or empty");
        }
        if (dataSource.tableExists("DatabaseCreateTime")) {
            // The bracketed pair selects whichever of the two creation-time column names the table
            // has; the value is read by position, so the column name does not matter.
            return connection.parseSingleRow("SELECT [creationTime][databaseCreateTime] FROM DatabaseCreateTime", (ExtendedResultSet rs) -> rs.getTimeStampAsMillis(1), YEAR2000);
        }

        return YEAR2000;
    }

    /**
     * Uses the same DatabaseSchemaInfo-based key as the schema modification time, but a separate
     * cache, so the two values never overwrite each other.
     */
    public static long getGlobalRowIdRegenerationTime(ExtendedDataSource dataSource) throws SQLException {
        Box<Long, Long> key = new Box<>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("DatabaseSchemaInfo"));
        return GLOBAL_ROW_ID_REGENERATION_TIME_CACHE.computeIfAbsent(
                key,
                (Supplier<Long>) () -> computeGlobalRowIdRegenerationTime(dataSource),
                value -> sizeOf(value),
                value -> sizeOf(value)
        );
    }

    /**
     * Same fallback chain as computeSchemaModificationTime, except that a missing value on a
     * central database is logged as an error rather than at debug level.
     */
    private static long computeGlobalRowIdRegenerationTime(ExtendedDataSource connectionPool) throws SQLException {
        if (connectionPool.tableExists("DatabaseSchemaInfo")) {
            long time = connectionPool.parseSingleRow("SELECT globalRowIdRegenerationTime FROM DatabaseSchemaInfo",
                    (ExtendedResultSet rs) -> rs.getTimeStampAsMillis("globalRowIdRegenerationTime"),
                    Long.MIN_VALUE);
            if (time != Long.MIN_VALUE) {
                return time;
            }
        }
        if (!connectionPool.isEmbedded()) {
            log.error("Central database globalRowIdRegenerationTime not set, please run the DatabaseInitializationTool");
        }
        if (connectionPool.tableExists("DatabaseCreateTime")) {
            return connectionPool.parseSingleRow("SELECT [creationTime][databaseCreateTime] FROM DatabaseCreateTime", (ExtendedResultSet rs) -> rs.getTimeStampAsMillis(1), YEAR2000);
        }
        return YEAR2000;
    }

    /**
     * True while DatabaseSchemaInfo reports maintenanceRunning; cached until that table's
     * modification time changes.
     */
    public static boolean isMaintenanceMode(ExtendedDataSource connectionPool) throws SQLException {
        connectionPool.execute(c -> {/* No action, only executed before the table modification time is read */});

        Box<Long, Long> key = new Box<>(connectionPool.getIdentityKey(), connectionPool.getTableModificationTime("DatabaseSchemaInfo"));
        return MAINTENANCE_MODE_CACHE.computeIfAbsent(
                key,
                (Supplier<Boolean>) () -> computeMaintenanceMode(connectionPool),
                value -> sizeOf(value),
                value -> sizeOf(value)
        );
    }

    /**
     * A missing table, a missing row 0 or a maintenanceRunning of 0 all mean no maintenance.
     */
    private static boolean computeMaintenanceMode(ExtendedDataSource connectionPool) throws SQLException {
        if (!connectionPool.tableExists("DatabaseSchemaInfo")) {
            return false;
        }

        return connectionPool.parseSingleRow(
                "SELECT maintenanceRunning FROM DatabaseSchemaInfo WHERE singleRowKey=0",
                (ExtendedResultSet rs) -> rs.getInt("maintenanceRunning") != 0,
                false
        );
    }

    /**
     * Uncached read: true when the LiveMcAvailabilities row for the locally stored mcId has a
     * non-zero isFailOver; no matching row means false.
     */
    public static boolean computeIsFailoverMode(ExtendedDataSource dataSource) throws SQLException {
        return dataSource.parseSingleRow(
                "SELECT isFailOver " +
                   "FROM LiveMcAvailabilities " +
                   "WHERE mcId IN " +
                   "(SELECT mcId FROM LocalMcId)",
                (ExtendedResultSet rs) -> rs.getInt("isFailOver") != 0,
                false
        );
    }

    /**
     * Embedded databases are never in failover; otherwise the answer is cached until
     * LiveMcAvailabilities changes.
     */
    public static boolean isFailover(ExtendedDataSource dataSource) throws SQLException {
        if (dataSource.isEmbedded()) {
            return false;
        }
        dataSource.execute(c -> {/* No action, only executed before the table modification time is read */});

        Box<Long, Long> key = new Box<>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("LiveMcAvailabilities"));
        return FAILOVER_CACHE.computeIfAbsent(
                key,
                (Supplier<Boolean>) () -> computeIsFailoverMode(dataSource),
                value -> sizeOf(value),
                value -> sizeOf(value)
        );
    }

    /**
     * Throws SynchSwitchedOff instead of waiting; waitWhileSwitchedOff is the blocking
     * alternative.
     */
    public static void ensureSynchSwitchedOn(ExtendedDataSource local, ExtendedDataSource remote) throws SQLException {
        if (!isSynchSwitchedOn(local, remote)) {
            throw new SynchSwitchedOff();
        }
    }

    /**
     * An embedded remote is always treated as switched on, so neither the cache nor the remote
     * table is consulted.
     */
    public static boolean isSynchSwitchedOn(ExtendedDataSource local, ExtendedDataSource remote) throws SQLException {
        if (remote.isEmbedded()) {
            return true;
        }
        local.execute(c -> {/* No action, only executed before the table modification time is read */});
        remote.execute(c -> {/* No action, only executed before the table modification time is read */});

        TripleBox<Long, Long, Long> key = new TripleBox<>(
                local.getIdentityKey(),
                remote.getIdentityKey(),
                remote.getTableModificationTime("SystemStatusMetrics")
        );
        return SYNCH_SWITCHED_ON_CACHE.computeIfAbsent(
                key,
                (Supplier<Boolean>) () -> computeSynchSwitchedOn(local, remote),
                value -> sizeOf(value),
                value -> sizeOf(value)
        );
    }

    /**
     * Looks up the local mcId in the remote SystemStatusMetrics; a missing row or a
     * systemStatusDigestId of 0 both mean switched off.
     */
    private static boolean computeSynchSwitchedOn(ExtendedDataSource local, ExtendedDataSource remote) throws SQLException {
        String localMcId = getMcId(local);
        String sql =
                "SELECT systemStatusDigestId " +
                        "FROM SystemStatusMetrics " +
                              "WHERE systemStatusMcId=?";
        return remote.parseSingleRow(
                sql,
                (Consumer<ExtendedPreparedStatement>) statement -> statement.setString("systemStatusMcId", localMcId),
                (ExtendedResultSet rs) -> rs.getInt("systemStatusDigestId") != 0,
                false
        );
    }


    /**
     * Updates every DatabaseSchemaInfo row; commitUpdate throws when the table has no rows, since
     * zero rows changed.
     */
    public static void setGlobalRowIdRegenerationTime(ExtendedDataSource connectionPool, long time) throws SQLException {
        connectionPool.execute(
                "UPDATE DatabaseSchemaInfo SET globalRowIdRegenerationTime = ?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, statement) -> {
                    ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
                    statement.setTimestamp("globalRowIdRegenerationTime", time);
                    commitUpdate(statement);
                }
        );
    }

    /**
     * Same pattern as setGlobalRowIdRegenerationTime; the new value changes the table's
     * modification time, which leads the schema time caches to read it again.
     */
    public static void setSchemaModificationTime(ExtendedDataSource connectionPool, long time) throws SQLException {
        connectionPool.execute(
                "UPDATE DatabaseSchemaInfo SET schemaModificationTime = ?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, statement) -> {
                    ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
                    statement.setTimestamp("schemaModificationTime", time);
                    commitUpdate(statement);
                }
        );
    }

    /**
     * Returns whether the database had no tables. The update script runs only on a non-empty
     * database; the create script always runs and is given the existing upper-case table names.
     */
    public static boolean updateDatabaseSchema(ExtendedDataSource local, boolean updateSchemaInfo) throws SQLException, IOException {
        boolean empty;
        try (ExtendedConnection connection = local.getConnection()) {
            Set<String> dbTables = SqlUtils.getUpperCaseTableNames(connection);
            empty = dbTables.isEmpty();

            if (!empty) {
                SqlScript updateScript = new SqlScript("update_iso.sql");
                updateScript.execute(connection, dbTables);
            }

            SqlScript script = new SqlScript("create_iso.sql");
            DefaultColumnsCreationUtil columnsCreationUtil = new DefaultColumnsCreationUtil();
            // Column defaults are added by an instance listener before each table is created and
            // by a static listener after it is created.
            script.setBeforeTableCreateListener(columnsCreationUtil::beforeTableCreate);
            script.setAfterTableCreatedListener(DefaultColumnsCreationUtil::afterTableCreated);
            script.execute(connection, dbTables);
        }
        // The schema info row is inserted after the connection above has been closed, and only for
        // a database that was empty.
        if (empty && updateSchemaInfo) {
            // Initialize DatabaseSchemaInfo table
            createSchemaInfoRow(local);
        }
        return empty;
    }

    /**
     * Writes row 0 with both schema times set to the current wall-clock time; nothing is written
     * when the local data source is not embedded.
     */
    public static void createSchemaInfoRow(ExtendedDataSource connectionPool) throws SQLException {
        assert connectionPool.isEmbedded();
        if (!connectionPool.getLocal().isEmbedded()) {
            return;
        }

        connectionPool.getLocal().execute(
                "INSERT INTO DatabaseSchemaInfo(" +
                        "singleRowKey, " +
                        "schemaModificationTime, " +
                        "globalRowIdRegenerationTime)",
                (Consumer<ExtendedPreparedStatement>) statement -> {
                    statement.setInt("singleRowKey", 0);
                    long currentTime = System.currentTimeMillis();
                    statement.setTimestamp("schemaModificationTime", currentTime);
                    statement.setTimestamp("globalRowIdRegenerationTime", currentTime);
                    commitInsert(statement);
                }
        );
    }

    /**
     * Non-blocking counterpart of waitWhileMaintenanceMode: throws MaintenanceModeDetected as soon
     * as maintenance is active.
     */
    public static void ensureNoMaintenanceMode(final ExtendedDataSource connectionPool) throws SQLException {
        if (!isMaintenanceMode(connectionPool)) return;

        throw new MaintenanceModeDetected();
    }

    /**
     * Blocks the caller, polling every 10 seconds until maintenance mode ends; each poll goes
     * through the cache, which reads the database again only after DatabaseSchemaInfo has changed.
     */
    public static void waitWhileMaintenanceMode(ExtendedDataSource connectionPool, String action) throws SQLException {
        if (!isMaintenanceMode(connectionPool)) {
            return;
        }

        log.warn("Detected maintenance mode, " + action + " suspended until maintenance mode has ended");
        long startTime = System.nanoTime();
        long warnTime = startTime;

        // sleep until maintenance mode is off
        while (true) {
            sleep(10 * 1000);
            if (!isMaintenanceMode(connectionPool)) {
                log.info("Resuming " + action + " from maintenance mode after " + formatDurationNanos(startTime));
                return;
            }

            // Log maintenance mode reminder every hour only
            long now = System.nanoTime();
            // Nanoseconds are converted to milliseconds; the reminder fires once more than
            // 3,600,000 ms have passed since the last warning, so roughly on the 361st ten-second
            // poll.
            if ((now - warnTime) / 1000000 > 3600000) {
                log.warn(action + " cannot continue since maintenance mode is still active");
                warnTime = now;
            }
        }
    }

    /**
     * Names the synchronization in log lines from both mcIds, cut to at most 64 characters.
     */
    private static String getMcSynchComponentId(ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        String name = "Synchronization from " + getMcId(source) + " to " + getMcId(target);
        if (name.length() > 64) {
            name = TextUtils.left(name, 64);
        }
        return name;
    }

    /**
     * An embedded target needs no wait. The first warning gets the SYSLOG prefix only when the
     * source alone is in maintenance; polling continues until neither side is.
     */
    public static void waitWhileMaintenanceMode(ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        if (target.isEmbedded()) {
            return;
        }

        // If no maintenance mode is detected on either side then there is no need to wait (and to log)
        boolean sourceMaintenanceMode = isMaintenanceMode(source);
        boolean targetMaintenanceMode = isMaintenanceMode(target);
        if (!sourceMaintenanceMode && !targetMaintenanceMode) {
            return;
        }

        String componentId = getMcSynchComponentId(source, target);
        String warn = !targetMaintenanceMode ? "SYSLOG.McSynchSuspended: " : "";
        log.warn(warn + componentId + " suspended until maintenance mode ended");
        do {
            sleep(10 * 1000);
        } while (isMaintenanceMode(source) || isMaintenanceMode(target));
        log.info("SYSLOG.McSynchResumed: Resuming " + componentId + " after " + "maintenance mode ended");
    }

    /**
     * Same shape as the maintenance wait, but polls isFailover on both sides every 10 seconds
     * until neither reports failover.
     */
    public static void waitWhileFailover(ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        if(target.isEmbedded()) {
            return;
        }

        if (!isFailover(source) && !isFailover(target)) {
            return;
        }

        String componentId = getMcSynchComponentId(source, target);
        log.warn("SYSLOG.McSynchSuspended: " + componentId + " suspended until failover ended");
        do {
            sleep(10 * 1000);
        } while (isFailover(source) || isFailover(target));
        log.info("SYSLOG.McSynchResumed: Resuming " + componentId + " after failover");
    }

    /**
     * No embedded check is needed here because isSynchSwitchedOn already returns true for an
     * embedded target.
     */
    public static void waitWhileSwitchedOff(ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        if (isSynchSwitchedOn(source, target)) {
            return;
        }
        String componentId = getMcSynchComponentId(source, target);
        log.warn("SYSLOG.McSynchSuspended: " + componentId + " suspended until failover ended until switched on in the admin interface");
        do {
            sleep(10 * 1000);
        } while (!isSynchSwitchedOn(source, target));
        log.info("SYSLOG.McSynchResumed: Resuming " + componentId + " after switched off");
    }

    /**
     * columns holds flat triples of child table, foreign key column and parent key column, as
     * collected per constraint in logForeignKeyViolationCausingChildRows. The child table is taken
     * from the first triple.
     */
    private static String getLogDebugChildRowsSql(ExtendedConnection connection, String parentTable, ArrayList<String> columns) throws SQLException {
        if (columns.isEmpty()) {
            // Bail out if there are no parent keys
            return null;
        }
        // Example: the triple ("Child","parentId","id") for parent "Parent" produces SELECT p.id,
        // MAX(...)... FROM Parent p,Child c WHERE p.globalRowId=? AND p.id=c.parentId GROUP BY
        // p.id.
        String childTable = columns.get(0);
        StringBuilder s = new StringBuilder("SELECT ");

        // Select primary keys from parent
        for (int i = 0, n = columns.size(); i < n; i += 3) {
            String pkColumn = columns.get(i + 2);
            if (i > 0) s.append(", ");
            s.append("p.").append(pkColumn);
        }
        s.append(", MAX(p.modificationTime) as p_mt, MAX(p.localModificationTime) AS p_lmt, MAX(p.creationTime) AS p_ct");
        // expiryTime maxima are selected only when the column exists, because not every table has
        // it.
        if (columnExists(connection, parentTable, "expiryTime")) s.append(", MAX(p.expiryTime) AS p_et");

        s.append(", MAX(c.").append("globalRowId").append(") AS c_rowId");
        s.append(", MAX(c.modificationTime) as c_mt, MAX(c.localModificationTime) AS c_lmt, MAX(c.creationTime) AS c_ct");
        if (columnExists(connection, childTable, "expiryTime")) s.append(", MAX(c.expiryTime) AS c_et");

        // Select parent
        s.append(" FROM ").append(parentTable).append(" p,");
        // Select child table
        s.append(childTable).append(" c");
        // Parameter placeholder for globalRowId
        s.append(" WHERE p.").append("globalRowId").append("=?");
        // Join constraints
        for (int i = 0, n = columns.size(); i < n; i += 3) {
            String fkColumn = columns.get(i + 1);
            String pkColumn = columns.get(i + 2);

            s.append(" AND ").append("p.").append(pkColumn).append("=c.").append(fkColumn);
        }
        s.append(" GROUP BY ");
        for (int i = 0, n = columns.size(); i < n; i += 3) {
            String pkColumn = columns.get(i + 2);
            if (i > 0) s.append(", ");
            s.append("p.").append(pkColumn);
        }

        return s.toString();
    }

    /**
     * Builds nothing when the level is disabled. Every row of the result set goes into a single
     * log message, which is skipped when there were no rows.
     */
    private static void logResultSet(String message, ExtendedResultSet resultSet, Priority level) throws SQLException {
        if (!log.isEnabledFor(level)) {
            return;
        }
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();

        StringBuilder sb = new StringBuilder();
        // Timestamps are shown in GMT with milliseconds, so the output does not depend on the
        // local time zone.
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null);

        while (resultSet.next()) {
            for (int i = 0; i < columnCount; i++) {
                if (i > 0) sb.append(", ");
                sb.append(metaData.getColumnLabel(i + 1)).append('=');
                int columnType = metaData.getColumnType(i + 1);
                // Only TIMESTAMP, VARCHAR and integer-like types are rendered; other types show
                // their JDBC type code instead of a value.
                switch (columnType) {
                    case Types.TIMESTAMP:
                        sb.append(dateFormat.format(resultSet.getTimeStampAsMillis(i + 1)));
                        break;
                    case Types.VARCHAR:
                        sb.append(resultSet.getString(i + 1));
                        break;
                    case Types.BIGINT:
                    case Types.NUMERIC:
                    case Types.INTEGER:
                        sb.append(resultSet.getInt(i + 1));
                        break;
                    default:
                        sb.append("Unsupported type " + metaData.getColumnType(i + 1));
                }
            }
        }

        if (sb.length() > 0) {
            log.log(level, message + sb.toString());
        }
    }

    /**
     * Logs which child rows still reference the parent row behind a failed delete; lookup failures
     * for a constraint are logged, not thrown.
     */
    private static void logForeignKeyViolationCausingChildRows(final ExtendedConnection connection, final String tableName, final long globalRowId, String message, Priority level) throws SQLException {
        if (!log.isEnabledFor(level)) {
            return;
        }

        String table;
        // Metadata lookups compare table names exactly, so the name is lower-cased for PostgreSQL
        // and upper-cased for Oracle.
        if (connection instanceof PostgreSqlExtendedConnection) {
            table = tableName.toLowerCase();
        }
        else if (connection instanceof OracleExtendedConnection) {
            table = tableName.toUpperCase();
        }
        else {
            table = tableName;
        }

        // Per constraint name, the triples of child table, child column and parent column, in the
        // layout getLogDebugChildRowsSql expects.
        Map<String, ArrayList> foreignKeys = new HashMap<>();
        DatabaseMetaData metaData = connection.getMetaData();
        // getExportedKeys lists the foreign keys in other tables that point at this table, one
        // result row per key column.
        try (ResultSet resultSet = metaData.getExportedKeys(connection.getCatalog(), connection.getSchema(), table)) {
            while (resultSet.next()) {
                String foreignKeyName = resultSet.getString("FK_NAME");
                if (foreignKeyName == null) {
                    continue;
                }

                // When the error message is known, only constraints named in it are kept; a null
                // message keeps them all.
                if (message != null && !message.contains(foreignKeyName)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Skipping " + foreignKeyName);
                    }
                    continue;
                }

                ArrayList keys = foreignKeys.computeIfAbsent(foreignKeyName, k -> new ArrayList<>());
                keys.add(resultSet.getString("FKTABLE_NAME"));
                keys.add(resultSet.getString("FKCOLUMN_NAME"));
                keys.add(resultSet.getString("PKCOLUMN_NAME"));
            }
        }

        foreignKeys.entrySet().forEach(entry -> {
            try {
                // The SQL uses the table name as given, not the case-adjusted name used for the
                // metadata lookup.
                String sql = getLogDebugChildRowsSql(connection, tableName, entry.getValue());
                if (sql != null) {
                    connection.executeQuery(
                            sql,
                            (Consumer<ExtendedPreparedStatement>) statement -> statement.setLong(1, globalRowId),
                            (Consumer<ExtendedResultSet>) resultSet ->
                            {
                                String childTable = (String) entry.getValue().get(0);
                                logResultSet("Foreign key violation caused by one or more child records in table " + childTable + ": ", resultSet, level);
                            }
                    );
                }
            } catch (SQLException e) {
                log.error("Could not find violated foreignKey " + e.getMessage(),e);
            }
        });
    }

    /**
     * An empty set returns before any connection is taken; otherwise the deletion runs on one
     * pooled connection made writable despite the read-only flag.
     */
    public static void deleteRows(
            ExtendedDataSource connectionPool,
            String tableName, long globalRowId, String childTableName,
            RowIdSet childGlobalRowIds,
            RowIdSet sentGlobalRowIds, RowIdSet errorRowIds) throws SQLException {

        if (childGlobalRowIds.isEmpty()) {
            return;
        }

        connectionPool.execute(connection -> {
            ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
            deleteRows(connection, tableName, globalRowId, childTableName, childGlobalRowIds, sentGlobalRowIds, errorRowIds);
        });
    }

    /**
     * Deletes in two passes. Ids go 20 at a time into an IN list, and a failing chunk puts all its
     * ids into errorRowIds. Every id in errorRowIds is then retried alone, including any the
     * caller passed in, and rows actually deleted are added to sentGlobalRowIds.
     */
    public static void deleteRows(
            final ExtendedConnection connection,
            final String tableName, final long globalRowId, final String childTableName,
            final RowIdSet childGlobalRowIds,
            final RowIdSet sentGlobalRowIds, final RowIdSet errorRowIds
    ) throws SQLException {

        // The 20 placeholders match the chunk size passed to forEachChunk and the binding loop in
        // deleteGlobalRowIds.
        String sql = "DELETE FROM " + childTableName + " WHERE " + "globalRowId" + " IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        connection.execute(sql, (Consumer<ExtendedPreparedStatement>) statement ->
                childGlobalRowIds.forEachChunk(20,
                        chunk -> deleteGlobalRowIds(statement, chunk, sentGlobalRowIds, errorRowIds)));
        if (errorRowIds.isEmpty()) {
            return;
        }


        // A one-element array, because the lambda below can only update an effectively final
        // variable.
        final SQLException[] firstException = {null};
        sql = "DELETE FROM " + childTableName + " WHERE " + "globalRowId" + " = ?";
        connection.execute(sql, (Consumer<ExtendedPreparedStatement>) statement ->
                errorRowIds.forEach((LongConsumer) globalRowId1 -> {
                    try {
                        statement.setLong("globalRowId", globalRowId1);
                        int rowsDeleted = statement.executeUpdate();
                        // Committing after each row means a later failure cannot roll back earlier
                        // successful deletes.
                        connection.commit();
                        if (rowsDeleted > 0) {
                            sentGlobalRowIds.add(globalRowId1);
                        }
                    } catch (SQLException e) {
                        // Only the first failure is kept and traced to its child rows, so one bad
                        // batch does not produce a foreign key report per id.
                        if (firstException[0] == null) {
                            firstException[0] = e;
                            logForeignKeyViolationCausingChildRows(connection, childTableName, globalRowId1, e.getMessage(), Level.WARN);
                        }
                    }
                }));

        // Ids deleted in the retry pass leave the error set, so only rows that still exist and
        // could not be deleted remain.
        errorRowIds.removeAll(sentGlobalRowIds);

        if (errorRowIds.isEmpty()) {
            return;
        }

        SQLException sqlException = firstException[0];
        // Logged once with the remaining count and the first exception, which may be null when no
        // retry threw.
        log.error("Failed to delete " + errorRowIds.size() + " from table " + childTableName + " for " + tableName + " and globalRowId " + globalRowId + '\n' + (sqlException == null ? "" : sqlException.getMessage()), sqlException);
    }

    /**
     * Binds all 20 placeholders, padding unused ones with the first id: a chunk [7,8,9] is bound
     * as 7,8,9,7,7,... Duplicates in an IN list change nothing.
     */
    private static void deleteGlobalRowIds(ExtendedPreparedStatement statement, long[] globalRowIds, RowIdSet sentGlobalRowIds, RowIdSet errorRowIds) throws SQLException {
        try {
            // Set globalRowIds in the query
            int used = globalRowIds.length;
            for (int i = 0; i < 20; i++) {
                statement.setLong(1 + i, i < used ? globalRowIds[i] : globalRowIds[0]);
            }

            // Execute query
            statement.executeUpdate();
            // Each chunk is committed on its own, so a failing chunk does not undo the earlier
            // ones.
            statement.getConnection().commit();

            // Add deleted row ids to the sent row ids set
            sentGlobalRowIds.addAll(globalRowIds);
        } catch (SQLRecoverableException e) {throw e;} catch (SQLException e) {
            // Add row ids to error set and log the exception
            errorRowIds.addAll(globalRowIds);
            log.error(e.getMessage(), e);
        }
    }

    /**
     * True for a database without TimeSeries. Otherwise the last table of the create script must
     * exist and have a globalRowId column; an SQLException from these checks counts as false.
     */
    public static boolean is201702Database(ExtendedDataSource connectionPool) throws SQLException {
        //no TimeSeries table means empty database, nothing to upgrade
        if (!connectionPool.tableExists("TimeSeries")) {
            return true;
        }

        try {
            //table not existing can throw SQLException or not
            String lastTable = ALL_TABLES.get(ALL_TABLES.size() - 1);
            if (!connectionPool.tableExists(lastTable)) {
                return false;
            }

            MemoryResultSetMetaData metaData = connectionPool.getTableMetaData(lastTable);
            return metaData.containsColumn("globalRowId");
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Bucket labels, index for index with ROWS; each bucket has its own cache map.
     */
    private static final String[] ROWS_TEXT = {"50", "100", "500", "1k", "5k", "10k", "50k", "100k"};
    private static final int[] ROWS = {50, 100, 500, 1000, 5000, 10000, 50000, 100000};
    private static final Map<String, String>[] DECORATE_SQL_WITH_NUMBER_OF_ROWS_CACHE = Clasz.maps.withInitial(
            ROWS.length,
            ConcurrentHashMap::new
    );

    /**
     * Maps the row count to the bucket index binarySearchClosest returns, then decorates each
     * distinct SQL string once per bucket and reuses the result.
     */
    public static String decorateSqlWithNumberOfRows(String sql, int rows) {
        // Add a number of rows statement to sql
        int index = IntArrayUtils.binarySearchClosest(ROWS, rows);
        return DECORATE_SQL_WITH_NUMBER_OF_ROWS_CACHE[index].computeIfAbsent(sql, k -> decorateSql(sql, "rows=" + ROWS_TEXT[index]));
    }

    private static final TimeUnit[] UNITS = {TimeUnit.SECOND, TimeUnit.MINUTE, TimeUnit.HOUR, TimeUnit.DAY, TimeUnit.WEEK, TimeUnit.MONTH, TimeUnit.YEAR};
    /**
     * The longest span in milliseconds for each unit, in the same order as UNITS, used as bucket
     * bounds for the elapsed time.
     */
    private static final long[] MILLIS = Clasz.longs.newArrayFromMapped(UNITS, value -> value.getMaximumMillis());
    private static final Map<String, String>[] DECORATE_SQL_WITH_TIME_SPAN_CACHE = Clasz.maps.withInitial(
            MILLIS.length,
            ConcurrentHashMap::new
    );

    /**
     * Picks the time bucket for the elapsed time between startTime and now and caches the
     * decorated SQL per bucket and SQL text.
     */
    public static String decorateSqlWithTimeSpan(String sql, long startTime) {
        // Add the time span between startTime and now to sql
        long timeSpan = System.currentTimeMillis() - startTime;
        int index = LongArrayUtils.binarySearchClosest(MILLIS, timeSpan);
        return DECORATE_SQL_WITH_TIME_SPAN_CACHE[index].computeIfAbsent(sql, k -> decorateSql(sql, UNITS[index] + "s"));
    }

    private static final String SELECT = "SELECT ";

    /**
     * Requires SQL starting with "SELECT " and containing an upper-case "FROM". Example with
     * "rows=100": "SELECT id, name FROM T" becomes "SELECT id AS \"id#rows=100\" , name FROM T",
     * and "SELECT COUNT(*) FROM T" becomes "SELECT COUNT(*) AS \"COUNT(*)#rows=100\" FROM T".
     */
    private static String decorateSql(String sql, String addition) {
        // Add the addition to the alias of the first selected column
        Arguments.require
                .notNull(sql)
                .isTrue(String::startsWith, SELECT, sql)
                .isTrue(String::contains, "FROM", sql);
        int from = sql.indexOf("FROM");
        assert from != -1;
        int comma = sql.indexOf(",");

        // Make sure that we do not cut of a key that starts with a comma (Oracle quoting)
        if (comma != -1 && sql.charAt(comma - 1) == '[') {
            // Make sure we do not break the name of an Oracle quoted column
            comma = sql.indexOf(",", comma + 1);
        }
        // The first column ends at the first comma that comes before FROM; with no such comma it
        // runs up to FROM.
        if (comma != -1 && comma < from) {
            from = comma;
        }

        // Check if it is a column
        String column = sql.substring(SELECT.length(), from).trim();
        // First columns longer than 21 characters are returned unchanged, except the bracketed
        // globalRowId/localIntId pair, which is still aliased.
        if (column.length() > 21 && !column.equals("[globalRowId][localIntId]")) {
            // Longer expressions are not given an alias
            return sql;
        }
        // Alias the first column with the addition
        return SELECT + column + " AS \"" + column + '#' + addition + "\" " + sql.substring(from);
    }

    /**
     * Case-sensitive test of a connection's application name against a fixed set of exact names
     * and the two prefixes "McSynch_" and "AI:"; null gives false.
     */
    public static boolean isFewsApplication(String name) {
        if (name == null) {
            return false;
        }
        if (name.equals("MC")) {
            return true;
        }
        if (name.startsWith("McSynch_")) {
            return true;
        }
        if (name.startsWith("AI:")) {
            return true;
        }
        if (name.equals("FEWS")) {
            return true;
        }
        if (name.equals("WebserviceInstance")) {
            return true;
        }
        if (name.equals("FSS Wake-up monitor")) {
            return true;
        }
        if (name.equals("Forecasting Shell")) {
            return true;
        }
        if (name.equals("Operator Client")) {
            return true;
        }
        return false;
    }
}
