/*
 * Static helpers for the database layer, most of them acting on an ExtendedDataSource or
 * ExtendedConnection. A static initializer reads the tags of create_iso.sql once and turns them
 * into table-name lists and case-insensitive lookup sets. Insert and update helpers stamp
 * creation, modification and local time parameters from the connection's transaction start time
 * before executing. Their commit helpers schedule a later touch of the local time when a
 * transaction ran long. Values kept in single-row tables (mc id, schema times, maintenance flag,
 * failover, synch switch) are cached per data source identity key plus that table's modification
 * time, so a write to the table produces a new key and a fresh read. Other methods upgrade the
 * schema, wait on maintenance or switched-off synchronization while logging state changes, delete
 * rows in chunks, add size hints to SQL and move database urls to and from properties.
 */
package nl.ixvodex.fews.common.sql;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.Names;
import nl.ixvodex.sql.SqlScript;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableInfo;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObfuscationUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReflectionUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.UserPassword;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utilities needed for the use of SQL databases in FEWS.
 */
public final class FewsSqlUtils {

    private static final Logger log = LogManager.getLogger();

    /**
     * Every list and set below is filled once in the static initializer from create_iso.sql; a
     * table with no tags still lands in ALL_TABLES and NON_SYNCHRONIZED_TABLES.
     */
    public static final UnmodifiableList<String> ALL_TABLES;
    public static final UnmodifiableList<String> REPLICATE_TABLES;
    /**
     * SYNCHRONIZED_TABLES and NON_SYNCHRONIZED_TABLES use the same tag test, one negated, so
     * together they split ALL_TABLES with no table in both.
     */
    public static final UnmodifiableList<String> SYNCHRONIZED_TABLES;
    public static final UnmodifiableList<String> NON_SYNCHRONIZED_TABLES;
    public static final UnmodifiableList<String> SINGLE_ROW_TABLES;
    /**
     * Synchronized tables minus those also tagged MC-MC-ONLY.
     */
    public static final UnmodifiableList<String> SYNCHRONIZED_MC_OC_TABLES;
    public static final UnmodifiableList<String> CONFIG_TABLES;
    public static final UnmodifiableList<String> VERSIONED_CONFIG_TABLES;
    public static final UnmodifiableList<String> XML_CONFIG_TABLES;

    /**
     * These sets hash names with TextUtils.hashIgnoreCase so the is...Table lookups match a name
     * whatever its case; the lists keep the script's spelling.
     */
    private static final UnmodifiableSet<String> ALL_TABLES_SET;
    private static final UnmodifiableSet<String> XML_CONFIG_TABLES_SET;
    private static final UnmodifiableSet<String> CONFIG_TABLES_SET;
    private static final UnmodifiableSet<String> VERSIONED_CONFIG_TABLES_SET;
    private static final UnmodifiableSet<String> OPTIONAL_CONFIG_TABLES_SET;
    /**
     * Each of these five sets needs the SYNCHRONIZED tag plus one more, so a table tagged, for
     * example, SMALL but not SYNCHRONIZED is in none of them.
     */
    static final UnmodifiableSet<String> SYNCHRONIZED_HIGH_PRIORITY_TABLES_SET;
    static final UnmodifiableSet<String> SYNCHRONIZED_SMALL_TABLES_SET;
    static final UnmodifiableSet<String> SYNCHRONIZED_OC_INITIAL_SYNCH_TABLES_SET;
    static final UnmodifiableSet<String> SYNCHRONIZED_STATUS_TABLES_SET;
    static final UnmodifiableSet<String> SYNCHRONIZED_INTERRUPTIBLE_TABLES_SET;

    public static final UnmodifiableList<String> ROLLING_BARRELED_TABLES;

    /**
     * Per-table column information from the script, keyed by the case-insensitive hash of the
     * table name; getColumnType reads it to refine numeric column types.
     */
    static final UnmodifiableSet<TableInfo> TABLE_INFOS;

    public static final long CONFIG_NOT_DOWNLOADED_SCHEMA_CREATION_TIMESTAMP = 0;

    /**
     * Holds, per data source identity key, the small id computed by getDatabaseIntId, so the
     * sequence is only read again once the cache has dropped the entry.
     */
    private static final IdentityCache<Integer> DATABASE_INT_ID_CACHE = new IdentityCache<>();

    /**
     * Threshold in milliseconds for the later local-time touch after a commit; the 30 second
     * default matches the touch method's name, and unit tests can lower it through the setter at
     * the end of the class.
     */
    private static long doLaterTouchMinTransactionMillis = 30_000;

    static {
        try {
            // Any IOException while reading the script is rethrown as an Error below, so class
            // initialization fails and no method of this class can be used.
            SqlScript sqlScript = new SqlScript("create_iso.sql");
            ALL_TABLES = Clasz.strings.listUnsafe(sqlScript.getAllTables(table -> true));
            // Any table name longer than 30 characters in the script aborts class initialization.
            if (ALL_TABLES.getMax(String::length) > 30) throw new Error("Maximum table name length of 30 exceeded");
            // These three tables remain in ALL_TABLES and the tag-based lists but are left out of
            // REPLICATE_TABLES.
            Set<String> excludedFromReplication = Set.of("AccessKeyHashes", "BaseBuildFiles", "BaseBuildFileSets");
            REPLICATE_TABLES = Clasz.strings.listUnsafe(Clasz.strings.newArrayFromWhere(ALL_TABLES, table -> !excludedFromReplication.contains(table)));
            SYNCHRONIZED_TABLES = Clasz.strings.listUnsafe(sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "SYNCHRONIZED")));
            NON_SYNCHRONIZED_TABLES = Clasz.strings.listUnsafe(sqlScript.getAllTables(tags -> !StringArrayUtils.contains(tags, "SYNCHRONIZED")));
            SINGLE_ROW_TABLES = Clasz.strings.listUnsafe(sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "SINGLE_ROW")));
            // Example: a table tagged SYNCHRONIZED and MC-MC-ONLY is in SYNCHRONIZED_TABLES but
            // not in this list.
            SYNCHRONIZED_MC_OC_TABLES = Clasz.strings.listUnsafe(sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "SYNCHRONIZED") && !StringArrayUtils.contains(tags, "MC-MC-ONLY")));
            CONFIG_TABLES = Clasz.strings.listUnsafe(sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "CONFIG")));
            // containsAll needs both tags, so a CONFIG table without VERSIONED appears only in
            // CONFIG_TABLES.
            VERSIONED_CONFIG_TABLES = Clasz.strings.listUnsafe(sqlScript.getAllTables(tags -> StringArrayUtils.containsAll(tags, new String[]{"VERSIONED", "CONFIG"})));
            XML_CONFIG_TABLES = Clasz.strings.listUnsafe(sqlScript.getAllTables(tags -> StringArrayUtils.containsAll(tags, new String[]{"XML", "CONFIG"})));
            SYNCHRONIZED_HIGH_PRIORITY_TABLES_SET = new UnmodifiableSet<>(
                    sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "SYNCHRONIZED") && StringArrayUtils.contains(tags, "HIGH_PRIORITY")), TextUtils::hashIgnoreCase);
            SYNCHRONIZED_SMALL_TABLES_SET = new UnmodifiableSet<>(
                    sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "SYNCHRONIZED") && StringArrayUtils.contains(tags, "SMALL")), TextUtils::hashIgnoreCase);
            SYNCHRONIZED_OC_INITIAL_SYNCH_TABLES_SET = new UnmodifiableSet<>(
                    sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "SYNCHRONIZED") && StringArrayUtils.contains(tags, "OC_INITIAL_SYNCH")), TextUtils::hashIgnoreCase);
            SYNCHRONIZED_STATUS_TABLES_SET = new UnmodifiableSet<>(
                    sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "SYNCHRONIZED") && StringArrayUtils.contains(tags, "STATUS")), TextUtils::hashIgnoreCase);
            SYNCHRONIZED_INTERRUPTIBLE_TABLES_SET = new UnmodifiableSet<>(
                    sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "SYNCHRONIZED") && StringArrayUtils.contains(tags, "INTERRUPTIBLE")), TextUtils::hashIgnoreCase);
            // The next four sets copy the finished lists, so their membership is the same as the
            // list they mirror.
            CONFIG_TABLES_SET = new UnmodifiableSet<>(Clasz.strings.newArrayFrom(CONFIG_TABLES), TextUtils::hashIgnoreCase);
            ALL_TABLES_SET = new UnmodifiableSet<>(Clasz.strings.newArrayFrom(ALL_TABLES), TextUtils::hashIgnoreCase);
            VERSIONED_CONFIG_TABLES_SET = new UnmodifiableSet<>(Clasz.strings.newArrayFrom(VERSIONED_CONFIG_TABLES), TextUtils::hashIgnoreCase);
            XML_CONFIG_TABLES_SET = new UnmodifiableSet<>(Clasz.strings.newArrayFrom(XML_CONFIG_TABLES), TextUtils::hashIgnoreCase);
            // Optional config tables have no public list; they can only be queried through
            // isOptionalConfigTable.
            OPTIONAL_CONFIG_TABLES_SET = new UnmodifiableSet<>(
                    sqlScript.getAllTables(tags -> StringArrayUtils.contains(tags, "OPTIONAL") && StringArrayUtils.contains(tags, "CONFIG")), TextUtils::hashIgnoreCase);
            // Rolling barreled tables come from the script's own getter, not from a tag test.
            ROLLING_BARRELED_TABLES = Clasz.strings.listUnsafe(sqlScript.getRollingBarreledTables());
            // Keyed by the case-insensitive hash of the table name, matching the lookup in
            // getColumnType.
            TABLE_INFOS = new UnmodifiableSet<>(sqlScript.getTableInfos(), tableInfo -> TextUtils.hashIgnoreCase(tableInfo.getTableName()));
        } catch (IOException e) {
            throw new Error(e);
        }
    }

    /**
     * No instances; every member is static.
     */
    private FewsSqlUtils() {
    }

    /***
     * Returns the next value of the GlobalRowIdSequence modulo 100, cached per data source.
     * Acquires a global row id when not cached yet.
     */
    public static int getDatabaseIntId(ExtendedConnection connection) throws SQLException {
        // Passing the caller's connection lets the sequence be read on that connection instead of
        // a new one from the data source.
        return getDatabaseIntId(connection.getDataSource(), connection);
    }

    public static int getDatabaseIntId(ExtendedDataSource connection) throws SQLException {
        return getDatabaseIntId(connection, null);
    }

    /**
     * Null data source is rejected, while a null connection means the data source is queried
     * directly.
     */
    private static int getDatabaseIntId(ExtendedDataSource dataSource, ExtendedConnection sourceConnectionIfAvailable) throws SQLException {
        Arguments.require.notNull(dataSource).nullable(sourceConnectionIfAvailable);
        // A cached value is returned without any database access, so repeated calls for one data
        // source agree while the entry is cached.
        Integer cachedValue = DATABASE_INT_ID_CACHE.get(dataSource.getIdentityKey());
        if (cachedValue != null) return cachedValue;
        String getNextGlobalRowId = "SELECT NEXT VALUE FOR GlobalRowIdSequence";
        // Each miss consumes one value of GlobalRowIdSequence.
        long globalId = sourceConnectionIfAvailable == null ? dataSource.getLong(getNextGlobalRowId) : sourceConnectionIfAvailable.getLong(getNextGlobalRowId);
        // Only the last two decimal digits are kept: a sequence value of 123457 gives 57, the same
        // modulo deleteRows applies to an origin row id when it compares the two.
        int selectedModulo100 = (int) (globalId % 100);
        // The size passed along estimates the memory of the cached entry for the cache's own
        // accounting.
        DATABASE_INT_ID_CACHE.cache(dataSource.getIdentityKey(), selectedModulo100,
                Box.clasz.getShallowMemorySize() + MemorySizeUtils.BOXED_LONG_SIZE + MemorySizeUtils.BOXED_INT_SIZE);
        return selectedModulo100;
    }

    public static boolean isConfigTable(String tableName) {
        // Every is...Table check below works the same way: it hashes the name case-insensitively,
        // then confirms with equalsIgnoreCase, so "timeseries" finds a table spelled "TimeSeries".
        return CONFIG_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    public static boolean isVersionedConfigTable(String tableName) {
        return VERSIONED_CONFIG_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    public static boolean isXmlConfig(String tableName) {
        return XML_CONFIG_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    public static boolean isKnownTable(String tableName) {
        return ALL_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    public static boolean isOptionalConfigTable(String tableName) {
        return OPTIONAL_CONFIG_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    public static boolean isHighPrioritySynchTable(String tableName) {
        // These synch checks only match tables carrying the SYNCHRONIZED tag along with the named
        // tag.
        return SYNCHRONIZED_HIGH_PRIORITY_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    public static boolean isSmallSynchTable(String tableName) {
        return SYNCHRONIZED_SMALL_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    public static boolean isOCInitialSynchTable(String tableName) {
        return SYNCHRONIZED_OC_INITIAL_SYNCH_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    public static boolean isStatusSynchTable(String tableName) {
        return SYNCHRONIZED_STATUS_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    public static boolean isInterruptibleSynchTable(String tableName) {
        return SYNCHRONIZED_INTERRUPTIBLE_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, TextUtils::equalsIgnoreCase) != null;
    }

    /**
     * Returns the type of a result set column, made more precise for global row ids and the known tables.
     *
     * @param tableName  The table name
     * @param metaData   Meta data of result set
     * @param i          Index of column in result set
     */
    public static int getColumnType(String tableName, ResultSetMetaData metaData, int i) throws SQLException {
        // Refinement order: the timezone timestamp type first, then non-numeric types unchanged,
        // then the globalRowId and NEXTVAL labels, then the table's declared integer and bigint
        // columns; any column that reaches the end keeps the driver's type.
        int columnType = metaData.getColumnType(i);
        if (columnType == -101) { // Oracle TIMESTAMP WITH TIME ZONE
            // Callers then read such a column as a plain timestamp instead of a vendor-specific
            // type.
            return Types.TIMESTAMP;
        }
        if (!SqlUtils.isNumericColumn(columnType)) {
            // Only numeric columns are refined, since those are the ones a driver may report more
            // loosely than the script declares them.
            return columnType;
        }
        String columnLabel = metaData.getColumnLabel(i);
        // A globalRowId label is BIGINT for any table, even when tableName is null.
        if (TextUtils.equalsIgnoreCase(columnLabel, "globalRowId")) {
            return Types.BIGINT;
        }
        // A NEXTVAL label, as a sequence query may return, is also read as BIGINT.
        if (TextUtils.equalsIgnoreCase(columnLabel, "NEXTVAL")) {
            return Types.BIGINT;
        }
        if (tableName == null) {
            return columnType;
        }
        // A table name not in the script, or no table name, leaves the driver's type unchanged.
        TableInfo tableInfo = TABLE_INFOS.get(TextUtils.hashIgnoreCase(tableName), tableName, (ti, tn) -> TextUtils.equalsIgnoreCase(tn, ti.getTableName()));
        if (tableInfo == null) {
            return columnType;
        }
        // Integer columns are checked before bigint ones, so a label listed in both sets would
        // come back as INTEGER; example: a column declared as integer that the driver reports as
        // NUMERIC is returned as Types.INTEGER.
        if (tableInfo.getIntegerColumns().get(TextUtils.hashIgnoreCase(columnLabel), columnLabel, (s1, s2) -> TextUtils.equalsIgnoreCase(s1, s2)) != null) {
            return Types.INTEGER;
        }
        if (tableInfo.getBigintColumns().get(TextUtils.hashIgnoreCase(columnLabel), columnLabel, (s1, s2) -> TextUtils.equalsIgnoreCase(s1, s2)) != null) {
            return Types.BIGINT;
        }
        return columnType;
    }

    /**
     * Check whether the given table has an index on the given columns, and if not logs an error.
     * The positive test case (where we expect this method to pass) will generally be much faster
     * because it will only perform an index check, while the negative test case needs to read the
     * table metadata.
     */
    public static void checkIndex(ExtendedDataSource c, String table, boolean unique, String... columns) throws SQLException {
        // The fast path is a single index lookup; the column metadata is read only when no
        // matching index is found.
        if (c.getIndexName(table, unique, columns) != null) return;
        Names tableColumns = c.getTableColumnNames(table);
        for (String column : columns) {
            // A table missing any of the columns is skipped without logging, because an index on
            // absent columns cannot be expected.
            if (!tableColumns.contains(column)) return; // table without these columns is ok
        }
        String uniqueText = unique ? "unique index" : "index";
        // Example: checkIndex(ds, "Foo", true, "a", "b") on a table without that index logs "Foo
        // table should have an unique index on a,b".
        log.error(table + " table should have an " + uniqueText + " on " + TextUtils.join(columns, ','));
    }

    /**
     * Logs an error when the given table has an index, unique or not, on the given columns.
     */
    public static void checkForConflictingIndex(ExtendedDataSource c, String table, String... columns) throws SQLException {
        // Both a non-unique and a unique index count as a conflict; either one logs the same
        // error.
        if (c.getIndexName(table, false, columns) != null || c.getIndexName(table, true, columns) != null) {
            log.error("Index on " + TextUtils.join(columns, ',') + " for table " + table + " is not allowed");
        }
    }

    /**
     * Logs an error when the primary key of the given table does not consist of the given columns, in any order.
     */
    public static void checkPrimaryKey(ExtendedDataSource c, String table, String... columns) throws SQLException {
        String[] primaryKey = c.getPrimaryKey(table);
        // Column case and order are ignored: an existing key {"ID", "NAME"} passes a check for
        // "name", "id".
        if (equalsIgnoreCaseAndOrder(primaryKey, columns)) return;
        // An empty key array is reported as "no primary key" instead of an empty column list.
        String existingPrimaryKey = primaryKey.length == 0 ? "no primary key" : TextUtils.join(primaryKey, '/');
        log.error(table + " table should have primary key on " + TextUtils.join(columns, '/') + " instead of " + existingPrimaryKey);
    }

    public static void checkForeignKey(ExtendedDataSource c, String table, String foreignKeyTable, String... foreignKeyColumns) throws SQLException {
        // The referencing columns and the referenced columns are taken to have the same names.
        checkForeignKey(c, table, foreignKeyColumns, foreignKeyTable, foreignKeyColumns);
    }

    /**
     * Logs an error when the given columns of the table have no foreign key to the given table and columns.
     */
    public static void checkForeignKey(ExtendedDataSource c, String table, String[] columns, String foreignKeyTable,
            String[] foreignKeyColumns) throws SQLException {
        Box<String, String[]> fk = c.getForeignKey(table, columns);
        // Passes only when a key exists on these columns and both the referenced table and its
        // columns match, ignoring case and column order; a null result or any mismatch logs an
        // error.
        if (fk != null && TextUtils.equalsIgnoreCase(fk.getObject0(), foreignKeyTable) && equalsIgnoreCaseAndOrder(fk.getObject1(), foreignKeyColumns)) return;
        log.error(
                table + " table should have a foreign key constraint to " + foreignKeyTable + "(" + TextUtils.join(foreignKeyColumns, ',') +
                        ")");
    }

    /**
     * When the transaction took long, later sets the local modification time of the rows written in it
     * to the transaction start time of a new connection.
     */
    public static void doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(ExtendedConnection connection,
            final long creationTime, final String tableName) {
        // The assertion runs only with assertions enabled; without them a connection in manual
        // commit mode is not checked.
        assert connection.getAutoCommit();
        // A transaction shorter than the threshold leaves its rows as they are, and nothing is
        // scheduled.
        if (connection.getElapsedTime().toMillis() < doLaterTouchMinTransactionMillis) {
            return;
        }
        ExtendedDataSource dataSource = connection.getDataSource();
        // The update runs later on a separate connection from the same data source; the bracketed
        // pair lists both local time column names, the same pair that findColumn and findParameter
        // receive elsewhere in this class.
        dataSource.executeLater(laterConnection ->
                laterConnection.execute("UPDATE " + tableName + " SET [localModificationTime][localAvailableTime]=? " +
                        "WHERE [localModificationTime][localAvailableTime]=?", ps -> {
                    ((DefaultExtendedConnection) laterConnection).makeWritableDespiteMarkedReadOnly();
                    // Rows still carrying the original transaction's start time get the later
                    // connection's start time, so rows written by a long transaction end up with a
                    // local time taken after it committed, not when it began.
                    ps.setTimestamp(1, laterConnection.getTransactionStartTime());
                    ps.setTimestamp(2, creationTime);
                    ps.executeUpdate();
                    laterConnection.commit();
                }));
    }

    public static boolean isVisibleOnNextContinueScan(ExtendedResultSet resultSet, long creationTime) throws SQLException {
        // Long.MAX_VALUE makes every row invisible; the method returns false without reading the
        // value, though the column is still looked up.
        if (creationTime == Long.MAX_VALUE) {
            resultSet.findColumn("localModificationTime", "localAvailableTime");
            return false;
        }
        // The comparison is inclusive: with creationTime 1000, a row whose local time is exactly
        // 1000 counts as visible.
        return resultSet.getTimeStampAsMillis(resultSet.findColumn("localModificationTime", "localAvailableTime")) >= creationTime;
    }

    public static void markLocalModificationTimeUsed(ExtendedResultSet resultSet) throws SQLException {
        // Finds the local time column under either name, then marks it used on the result set.
        resultSet.markColumnUsed(resultSet.findColumn("localModificationTime", "localAvailableTime"));
    }

    public static int readStringAsInt(ExtendedResultSet rs, String columnName) throws SQLException {
        int i = rs.findColumn(columnName);
        int columnType = rs.getColumnType(i);
        // Integer types, and NUMERIC with scale 0, are read as numbers with -1 passed for null;
        // every other type is read as text.
        if (SqlUtils.isIntegerColumn(columnType) || (columnType == Types.NUMERIC && rs.getMetaData().getScale(i) == 0)) {
            // Integer columns are read directly
            return rs.getInt(i, -1);
        }
        String s = rs.getString(i);
        // Null text gives -1, the same value a stored -1 gives, so callers that need to tell them
        // apart check wasNull.
        if (s == null) return -1;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Non-numeric text fails: a value "12a" in column foo raises "foo should be an integer
            // 12a".
            throw new SQLException(columnName + " should be an integer " + s);
        }
    }

    public static int readRequiredStringAsInt(ExtendedResultSet rs, String columnName) throws SQLException {
        int result = readStringAsInt(rs, columnName);
        // wasNull reflects the last getter used by readStringAsInt, so a null column fails here
        // while a stored -1 is accepted.
        SqlUtils.ensureNotNull(rs.wasNull(), columnName);
        return result;
    }

    public static void logErrorForeignKeyMissing(ExtendedResultSet resultSet, String integratedItemKey) {
        try {
            // Reports the missing key through the result set's error handling instead of throwing,
            // so the caller keeps iterating.
            resultSet.error(new SQLException("Can not find " + integratedItemKey
                    + " in the index, local available time is not touched to actual commit time"));
        } catch (SQLRecoverableException e) {
            // A recoverable exception is not expected here; with assertions off it is silently
            // dropped.
            assert false;
        }
    }

    public static void commitUpdate(ExtendedPreparedStatement ps) throws SQLException {
        // Default times are set and the update executed before the commit, which may also schedule
        // the later touch; zero updated rows raises an SQLException before anything is committed.
        executeUpdate(ps);
        commit(ps);
    }

    public static void executeUpdate(ExtendedPreparedStatement ps) throws SQLException {
        if (tryExecuteUpdate(ps)) return;
        // Zero updated rows is treated as failure; the message includes the statement's text form.
        throw new SQLException("Failed to update " + ps);
    }

    public static boolean tryCommitExecuteUpdate(ExtendedPreparedStatement ps) throws SQLException {
        boolean updated = tryExecuteUpdate(ps);
        if (updated) {
            // Commits only when a row changed and rolls back otherwise; the upsert callbacks in
            // this class return this boolean to report whether the update found a row.
            commit(ps);
        } else {
            ObjectUtils.ignoreCloseable(ps.getConnection()).rollback();
        }
        return updated;
    }

    public static boolean tryExecuteUpdate(ExtendedPreparedStatement ps) throws SQLException {
        // Any positive count counts as success, so an update touching several rows is also true.
        return countExecuteUpdate(ps) > 0;
    }

    public static int countExecuteUpdate(ExtendedPreparedStatement ps) throws SQLException {
        // Every update path goes through here, so the modification and local times are always set
        // before executing.
        setDefaultUpdateParameters(ps);
        return ps.executeUpdate();
    }

    private static void setDefaultUpdateParameters(ExtendedPreparedStatement ps) throws SQLException {
        ExtendedConnection connection = ObjectUtils.ignoreCloseable(ps.getConnection());
        // Both times use the transaction start, so all rows written in one transaction share a
        // single stamp; commit later passes the same value to find those rows for the touch.
        long now = connection.getTransactionStartTime();
        // findParameter picks whichever of the two local time names the statement actually has.
        ps.setTimestamp(ps.findParameter("localModificationTime", "localAvailableTime"), now);
        ps.setTimestamp("modificationTime", now);
        // Only on SQL Server is a second modificationTime_2 parameter bound, with the same value;
        // other databases never see it.
        if (connection.getDataSource().getDatabaseType() == DatabaseType.MSSQL) {
            ps.setTimestamp("modificationTime_2", now);
        }
    }

    public static void executeInsert(ExtendedPreparedStatement ps) throws SQLException {
        // With no explicit time, creationTime defaults to the transaction start as well.
        executeInsert(ps, ObjectUtils.ignoreCloseable(ps.getConnection()).getTransactionStartTime());
    }

    public static void commitInsert(ExtendedPreparedStatement ps) throws SQLException {
        executeInsert(ps);
        commit(ps);
    }

    public static void commitInsert(ExtendedPreparedStatement ps, long time) throws SQLException {
        executeInsert(ps, time);
        commit(ps);
    }

    public static void executeInsert(ExtendedPreparedStatement ps, long timeCreation) throws SQLException {
        // creationTime takes the given value, while the modification and local times always use
        // the transaction start.
        setDefaultInsertParameters(ps, timeCreation);
        ps.executeUpdate();
    }

    public static void addInsertBatch(ExtendedPreparedStatement ps) throws SQLException {
        addInsertBatch(ps, ObjectUtils.ignoreCloseable(ps.getConnection()).getTransactionStartTime());
    }

    public static void addInsertBatch(ExtendedPreparedStatement ps, long timeCreation) throws SQLException {
        setDefaultInsertParameters(ps, timeCreation);
        ps.addBatch();
        // Each row is buffered and the statement flushes when its buffer is full; rows still
        // buffered stay pending for the caller to execute.
        ps.executeBatchWhenBufferFull();
    }

    public static void addUpdateBatch(ExtendedPreparedStatement ps) throws SQLException {
        // Update batches get the same default times as single updates.
        setDefaultUpdateParameters(ps);
        ps.addBatch();
        ps.executeBatchWhenBufferFull();
    }

    private static void setDefaultInsertParameters(ExtendedPreparedStatement ps, long timeCreation) throws SQLException {
        ps.setTimestamp("creationTime", timeCreation);
        long now = ObjectUtils.ignoreCloseable(ps.getConnection()).getTransactionStartTime();
        ps.setTimestamp("modificationTime", now);
        ps.setTimestamp(ps.findParameter("localModificationTime", "localAvailableTime"), now);
    }

    /**
     * Commits and, when the transaction took long, later touches the local modification time of the table.
     */
    public static void commit(ExtendedPreparedStatement ps) throws SQLException {
        ExtendedConnection connection = ObjectUtils.ignoreCloseable(ps.getConnection());
        String tableName = ps.getTableName();
        // The start time is read before commit so it belongs to the transaction being committed,
        // which is the stamp the later touch looks for.
        long now = connection.getTransactionStartTime();
        connection.commit();
        doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, now, tableName);
    }

    public static void commit(ExtendedConnection connection, String tableName) throws SQLException {
        // The same commit-then-touch sequence for callers holding a connection instead of a
        // statement.
        long now = connection.getTransactionStartTime();
        connection.commit();
        doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, now, tableName);
    }

    public static void updateLastDatabaseConnectionEndTime(ExtendedDataSource ds) throws SQLException {
        // A null data source is ignored, so callers without a database can call this without
        // checking.
        if (ds == null) return;
        // Only meant for embedded databases or unit tests; the assertion is only checked with
        // assertions enabled.
        assert ds.isEmbedded() || SystemUtils.isUnitTestRunning();
        // The update callback reports through its boolean whether a row was changed; the insert
        // statement covers a table that has no row yet.
        ds.upsert(
                "UPDATE LastDatabaseConnection SET endTime=?",
                ps -> {
                    ExtendedConnection connection = ObjectUtils.ignoreCloseable(ps.getConnection());
                    // The connection may be marked read only
                    DefaultExtendedConnection con = (DefaultExtendedConnection) connection;
                    // The connection may be marked read only, yet the end time must still be
                    // written.
                    con.makeWritableDespiteMarkedReadOnly();
                    ps.setTimestamp("endTime", System.currentTimeMillis());
                    return tryCommitExecuteUpdate(ps);
                },
                "INSERT INTO LastDatabaseConnection (startTime, endTime)",
                ps -> {
                    // An inserted row has no start time, since only the end is known at this
                    // point.
                    ps.setNull("startTime", Types.TIMESTAMP);
                    ps.setTimestamp("endTime", System.currentTimeMillis());
                    commitInsert(ps);
                }
        );
    }

    public static void updateLastDatabaseConnectionStartTime(ExtendedDataSource ds) throws SQLException {
        assert ds != null;
        // Works on the local data source, where the LastDatabaseConnection table lives.
        assert ds.getLocal().isEmbedded() || SystemUtils.isUnitTestRunning();
        ds.getLocal().upsert(
                "UPDATE LastDatabaseConnection SET startTime=?, endTime=NULL",
                ps -> {
                    ps.setTimestamp("startTime", System.currentTimeMillis());
                    return tryCommitExecuteUpdate(ps);
                },
                "INSERT INTO LastDatabaseConnection (startTime, endTime[, singleRowKey])",
                ps -> {
                    // singleRowKey 0 is the key that the other single-row reads in this class
                    // filter on.
                    ps.setInt("singleRowKey", 0);
                    ps.setTimestamp("startTime", System.currentTimeMillis());
                    ps.setNull("endTime", Types.TIMESTAMP);
                    commitInsert(ps);
                }
        );
    }

    private static boolean equalsIgnoreCaseAndOrder(String[] as, String[] bs) {
        // Arrays of different length never match; after that each element of the first must occur,
        // case-insensitively, in the second, e.g. {"A","b"} matches {"B","a"}.
        if (as.length != bs.length) return false;
        for (String a : as) {
            if (StringArrayUtils.indexOfIgnoreCase(bs, a) != -1) continue;
            return false;
        }
        return true;
    }

    public static void initJdbc() {
        if (SystemUtils.IS_LINUX) {
            // Points secure random seeding at the non-blocking urandom device on Linux, a common
            // setting so seeding does not block while connections are opened.
            System.setProperty("java.security.egd", "file:/dev/./urandom");
        }

        // Sets the private driversInitialized flag of DriverManager through reflection; a checked
        // reflection failure is passed on unchecked by ExceptionUtils.uncheck instead of being
        // declared.
        ExceptionUtils.uncheck(() -> {
            // Mark the drivers of java.sql.DriverManager as already initialized
            ReflectionUtils.putStaticBoolean(DriverManager.class.getDeclaredField("driversInitialized"), true);
        });
    }

    /**
     * Returned when no mc id is stored.
     */
    private static final String UNKNOWN_MC_ID = new String("UNKNOWN_MC_ID");

    /**
     * Keyed by data source identity key and LocalMcId modification time, so a changed mc id yields
     * a new key and is read again.
     */
    private static final Cache<Box<Long, Long>, String> MC_ID_CACHE = new Cache<>();

    public static String getMcId(ExtendedDataSource dataSource) throws SQLException {
        return getMcId(dataSource, "unknown");
    }

    public static String getMcId(ExtendedDataSource dataSource, String fallbackValue) throws SQLException {
        // Reading the table modification time first puts any change to LocalMcId into the key
        // before the lookup.
        long tableModificationTime = dataSource.getTableModificationTime("LocalMcId");
        Box<Long, Long> cacheKey = new Box<>(dataSource.getIdentityKey(), tableModificationTime);
        String mcId = MC_ID_CACHE.computeIfAbsent(cacheKey,
                () -> dataSource.tryExecute(FewsSqlUtils::computeMcId),
                key -> MemorySizeUtils.sizeOf((Object) key),
                value -> MemorySizeUtils.sizeOf(value));
        // The sentinel never reaches callers; getMcId(dataSource) returns "unknown" when no id is
        // stored.
        if (TextUtils.internEquals(mcId, UNKNOWN_MC_ID)) return fallbackValue;
        return mcId;
    }

    private static String computeMcId(ExtendedConnection c) throws SQLException {
        ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(c.getDataSource());
        // A missing table gives the sentinel.
        if (!dataSource.tableExists("LocalMcId")) return UNKNOWN_MC_ID;
        // No row with singleRowKey 0 also gives the sentinel, since that is the fallback value
        // passed to the parse.
        String mcId = c.parseSingleRow(
                "SELECT mcId FROM LocalMcId WHERE singleRowKey=0",
                rs -> rs.getRequiredString("mcId"), UNKNOWN_MC_ID);
        // An id wrapped in double quotes, such as "abc" with its quotes, fails instead of being
        // used.
        if (mcId.startsWith("\"") && mcId.endsWith("\"")) {
            throw new SQLException("Please fix LocalMcId table, invalid mc id with quotes");
        }
        return mcId;
    }

    public static void setMcId(ExtendedConnection connection, String mcId) throws SQLException {
        Arguments.require.notNull(mcId);
        // Compares with a fresh read, not the cache, and skips the write when the id is unchanged;
        // a missing row or table reads as the sentinel and so always leads to the write.
        if (mcId.equals(computeMcId(connection))) return;
        connection.upsert(
                "UPDATE LocalMcId SET mcId = ? WHERE singleRowKey = 0",
                ps -> {
                    ps.setString("mcId", mcId);
                    // When the update changes no row it rolls back and the insert below creates
                    // the single row.
                    return tryCommitExecuteUpdate(ps);
                },
                "INSERT INTO LocalMcId (mcId, singleRowKey)",
                ps -> {
                    ps.setString("mcId", mcId);
                    ps.setInt("singleRowKey", 0);
                    commitInsert(ps);
                });
    }

    /**
     * Builds an insert statement with a parameter for each of the given columns.
     */
    @Deprecated
    public static String getInsertSql(String table, String[] columns) {
        // One "?" per column; two columns give the values list "?, ?", and column names are
        // lowercased.
        String[] values = new String[columns.length];
        Arrays.fill(values, "?");
        return "INSERT INTO " + table + " (" + TextUtils.join(columns, column -> column.toLowerCase(), ',', '\0') + ") VALUES (" + TextUtils.join(values, ", ") + ")";
    }

    /**
     * Schema modification time per data source, keyed like the mc id cache but on the
     * DatabaseSchemaInfo modification time.
     */
    private static final Cache<Box<Long, Long>, Long> SCHEMA_MODIFICATION_TIME_CACHE = new Cache<>();

    public static long getSchemaModificationTime(ExtendedDataSource dataSource) throws SQLException {
        long tableModificationTime = dataSource.getTableModificationTime("DatabaseSchemaInfo");
        Box<Long, Long> cacheKey = new Box<>(dataSource.getIdentityKey(), tableModificationTime);
        return SCHEMA_MODIFICATION_TIME_CACHE.computeIfAbsent(cacheKey,
                () -> dataSource.tryExecute(FewsSqlUtils::computeSchemaModificationTime),
                key -> MemorySizeUtils.sizeOf((Object) key),
                value -> MemorySizeUtils.sizeOf((Object) value));
    }

    public static long getSchemaModificationTime(ExtendedConnection connection) throws SQLException {
        ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
        long tableModificationTime = dataSource.getTableModificationTime("DatabaseSchemaInfo");
        Box<Long, Long> cacheKey = new Box<>(dataSource.getIdentityKey(), tableModificationTime);
        // This overload computes on the caller's connection instead of opening one; the cache
        // entries are shared with the data source overload.
        return SCHEMA_MODIFICATION_TIME_CACHE.computeIfAbsent(cacheKey,
                () -> computeSchemaModificationTime(connection),
                key -> MemorySizeUtils.sizeOf((Object) key),
                value -> MemorySizeUtils.sizeOf((Object) value));
    }

    /**
     * Sources in order: schemaModificationTime from DatabaseSchemaInfo, then the creation column
     * of DatabaseCreateTime, then DateUtils.YEAR2000 as the last fallback.
     */
    public static long computeSchemaModificationTime(ExtendedConnection connection) throws SQLException {
        ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
        if (dataSource.tableExists("DatabaseSchemaInfo")) {
            long schemaModificationTime = connection.parseSingleRow(
                    "SELECT schemaModificationTime FROM DatabaseSchemaInfo",
                    resultSet -> resultSet.getRequiredTimeStampAsMillis("schemaModificationTime"), Long.MIN_VALUE);
            // Long.MIN_VALUE is the no-row fallback, so an empty DatabaseSchemaInfo falls through
            // to the older table.
            if (schemaModificationTime != Long.MIN_VALUE) {
                return schemaModificationTime;
            }
        }
        // A missing or empty schema info only logs for central databases; embedded ones continue
        // silently.
        if (!dataSource.isEmbedded()) {
            log.debug("Central database is not upgraded to 2017.02, DatabaseSchemaInfo table missing or empty");
        }
        if (dataSource.tableExists("DatabaseCreateTime")) {
            // The bracket pair lists the two possible creation column names, and the value is read
            // by column index 1, so either name works.
            return connection.parseSingleRow(
                    "SELECT [creationTime][databaseCreateTime] FROM DatabaseCreateTime",
                    resultSet -> resultSet.getTimeStampAsMillis(1), DateUtils.YEAR2000);
        }
        return DateUtils.YEAR2000;
    }

    public static long getGlobalRowIdRegenerationTime(ExtendedDataSource dataSource) throws SQLException {
        long tableModificationTime = dataSource.getTableModificationTime("DatabaseSchemaInfo");
        Box<Long, Long> cacheKey = new Box<>(dataSource.getIdentityKey(), tableModificationTime);
        // The cache field used here is declared further down; static fields are initialized before
        // any method can run, so the order of declaration does not matter.
        return GLOBAL_ROW_ID_REGENERATION_TIME_CACHE.computeIfAbsent(cacheKey,
                () -> computeGlobalRowIdRegenerationTime(dataSource),
                key -> MemorySizeUtils.sizeOf((Object) key),
                value -> MemorySizeUtils.sizeOf((Object) value));
    }

    /**
     * Same fallback chain as computeSchemaModificationTime, but queried through the data source
     * and with a non-required timestamp read.
     */
    public static long computeGlobalRowIdRegenerationTime(ExtendedDataSource dataSource) throws SQLException {
        if (dataSource.tableExists("DatabaseSchemaInfo")) {
            long globalRowIdRegenerationTime = dataSource.parseSingleRow("SELECT globalRowIdRegenerationTime FROM DatabaseSchemaInfo",
                    resultSet -> resultSet.getTimeStampAsMillis("globalRowIdRegenerationTime"), Long.MIN_VALUE);
            if (globalRowIdRegenerationTime != Long.MIN_VALUE) {
                return globalRowIdRegenerationTime;
            }
        }
        if (!dataSource.isEmbedded()) {
            // An unset regeneration time is logged as an error for central databases, not at debug
            // level.
            log.error("Central database globalRowIdRegenerationTime not set, check the schema validation and run the DatabaseInitializationTool");
        }
        if (dataSource.tableExists("DatabaseCreateTime")) {
            return dataSource.parseSingleRow(
                    "SELECT [creationTime][databaseCreateTime] FROM DatabaseCreateTime",
                    resultSet -> resultSet.getTimeStampAsMillis(1), DateUtils.YEAR2000);
        }
        return DateUtils.YEAR2000;
    }

    private static final Cache<Box<Long, Long>, Long> GLOBAL_ROW_ID_REGENERATION_TIME_CACHE = new Cache<>();

    /**
     * Each cache below holds one flag per data source, or per pair for the synch switch, keyed
     * with the modification time of the table the flag is read from.
     */
    private static final Cache<Box<Long, Long>, Boolean> MAINTENANCE_MODE_CACHE = new Cache<>();

    private static final Cache<TripleBox<Long, Long, Long>, Boolean> SYNCH_SWITCHED_ON_CACHE = new Cache<>();

    private static final Cache<Box<Long, Long>, Boolean> FAILOVER_CACHE = new Cache<>();

    public static boolean isMaintenanceMode(ExtendedDataSource dataSource) throws SQLException {
        // Runs an empty task so a connection exists before the table modification time for the key
        // is read.
        dataSource.execute(c -> {
        }); // Establish connection if needed
        long tableModificationTime = dataSource.getTableModificationTime("DatabaseSchemaInfo");
        Box<Long, Long> cacheKey = new Box<>(dataSource.getIdentityKey(), tableModificationTime);
        return MAINTENANCE_MODE_CACHE.computeIfAbsent(cacheKey,
                () -> computeMaintenanceMode(dataSource),
                key -> MemorySizeUtils.sizeOf((Object) key),
                value -> MemorySizeUtils.sizeOf((Object) value));
    }

    private static boolean computeMaintenanceMode(ExtendedDataSource c) throws SQLException {
        // A database without DatabaseSchemaInfo is never in maintenance mode, and a missing row
        // also reads as false.
        if (!c.tableExists("DatabaseSchemaInfo")) return false;
        return c.parseSingleRow(
                "SELECT maintenanceRunning FROM DatabaseSchemaInfo WHERE singleRowKey=0",
                resultSet -> resultSet.getInt("maintenanceRunning") != 0, false);
    }

    private static boolean computeIsFailoverMode(ExtendedDataSource dataSource) throws Exception {
        // Looks up this data source's own mc id in its LiveMcAvailabilities table; no entry means
        // no failover.
        LiveMcAvailabilitiesTable table = new LiveMcAvailabilitiesTable(dataSource);
        LiveMcAvailability entry = table.getMcAvailability(getMcId(dataSource));
        if (entry == null) return false;
        return entry.isFailover();
    }

    public static boolean isFailover(ExtendedDataSource dataSource) throws Exception {
        // embedded database is never in failover mode
        if (dataSource.isEmbedded()) return false;
        dataSource.execute(connection -> {
        }); // Establish connection if needed
        // The key uses the LiveMcAvailabilities modification time, so a change in availability is
        // seen on the next call.
        long tableModificationTime = dataSource.getTableModificationTime("LiveMcAvailabilities");
        Box<Long, Long> cacheKey = new Box<>(dataSource.getIdentityKey(), tableModificationTime);
        return FAILOVER_CACHE.computeIfAbsent(cacheKey,
                () -> computeIsFailoverMode(dataSource),
                key -> MemorySizeUtils.sizeOf((Object) key),
                value -> MemorySizeUtils.sizeOf((Object) value));
    }

    public static void ensureSynchSwitchedOn(ExtendedDataSource a, ExtendedDataSource b) throws SQLException {
        if (isSynchSwitchedOn(a, b)) return;
        // Throws instead of waiting; waitWhileSwitchedOff is the polling alternative.
        throw new SynchSwitchedOff();
    }

    public static boolean isSynchSwitchedOn(ExtendedDataSource a, ExtendedDataSource b) throws SQLException {
        // An embedded second data source always counts as switched on, and nothing is read.
        if (b.isEmbedded()) return true;
        // Both data sources get a connection before the modification time and the mc id are read.
        a.execute(c -> {
        }); // Establish connection if needed
        b.execute(c -> {
        });
        long tableModificationTime = b.getTableModificationTime("McSynchStatus");
        // Both identity keys are in the key, so the switch for one direction of a pair is cached
        // apart from the other direction.
        TripleBox<Long, Long, Long> cacheKey = new TripleBox<>(a.getIdentityKey(), b.getIdentityKey(), tableModificationTime);
        return SYNCH_SWITCHED_ON_CACHE.computeIfAbsent(cacheKey,
                () -> computeSynchSwitchedOn(a, b),
                key -> MemorySizeUtils.sizeOf((Object) key),
                value -> MemorySizeUtils.sizeOf((Object) value));
    }

    private static boolean computeSynchSwitchedOn(ExtendedDataSource a, ExtendedDataSource b) throws SQLException {
        String aMcId = getMcId(a);
        // Reads the second data source's McSynchStatus row for the first one's mc id; a missing
        // row counts as switched off, any non-zero enabled as on.
        return b.parseSingleRow(
                "SELECT enabled FROM McSynchStatus WHERE remoteMcId=?",
                statement -> statement.setString("remoteMcId", aMcId),
                resultSet -> resultSet.getInt("enabled") != 0, false);
    }

    public static void setGlobalRowIdRegenerationTime(ExtendedDataSource a, long time) throws SQLException {
        // commitUpdate throws when no row is updated, so this fails with an SQLException on a
        // DatabaseSchemaInfo table without a row.
        a.execute("UPDATE DatabaseSchemaInfo SET globalRowIdRegenerationTime = ?", (slaveConnection, updateGlobalRegenerationTime) -> {
            ((DefaultExtendedConnection) slaveConnection).makeWritableDespiteMarkedReadOnly();
            updateGlobalRegenerationTime.setTimestamp("globalRowIdRegenerationTime", time);
            commitUpdate(updateGlobalRegenerationTime);
        });
    }

    public static void setSchemaModificationTime(ExtendedDataSource ds, long time) throws SQLException {
        // Same pattern as setGlobalRowIdRegenerationTime; an empty DatabaseSchemaInfo makes this
        // throw.
        ds.execute("UPDATE DatabaseSchemaInfo SET schemaModificationTime = ?", (slaveConnection, updateSchemaModificationTime) -> {
            ((DefaultExtendedConnection) slaveConnection).makeWritableDespiteMarkedReadOnly();
            updateSchemaModificationTime.setTimestamp("schemaModificationTime", time);
            commitUpdate(updateSchemaModificationTime);
        });
    }

    /**
     * Updates the database schema with create_iso.sql and update_iso.sql when their modification time
     * differs from the creation time stored in DatabaseSchemaInfo.
     *
     * @param ds           Datasource where upgrade is running.
     * @param createIfNull When true the stored creation time is updated, or a DatabaseSchemaInfo row is created.
     * @return true if the database was empty, otherwise false
     */
    public static boolean updateDatabaseSchema(ExtendedDataSource ds, boolean createIfNull) throws SQLException, IOException {
        // Long.MIN_VALUE, used when the table or row is missing, cannot equal a script timestamp,
        // so such a database is always upgraded.
        long localCreationTime = Long.MIN_VALUE;
        if (ds.tableExists("DatabaseSchemaInfo")) {
            localCreationTime = ds.parseSingleRow(
                    "SELECT creationTime FROM DatabaseSchemaInfo",
                    rs -> rs.getRequiredTimeStampAsMillis("creationTime"),
                    Long.MIN_VALUE
            );
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Both scripts must be on the context class path; a missing one fails with a
        // NullPointerException.
        URL schemaUrl = Objects.requireNonNull(loader.getResource("create_iso.sql"));
        URL updateUrl = Objects.requireNonNull(loader.getResource("update_iso.sql"));
        // The later of the two script timestamps wins: create at 1000 and update at 2000 give
        // 2000, so a change to either script triggers an upgrade.
        long jarCreationTime = Math.max(schemaUrl.openConnection().getLastModified(), updateUrl.openConnection().getLastModified());
        // A matching stored time means the schema is current, and no script runs.
        if (localCreationTime == jarCreationTime) return false;
        // Runs the scripts and returns whether the database had no tables before they ran.
        boolean alwaysUpdateDatabaseSchema = alwaysUpdateDatabaseSchema(ds);
        // Without createIfNull no time is stored, so the next call runs the scripts again; the
        // result only reports whether the database was empty.
        if (!createIfNull) return alwaysUpdateDatabaseSchema;
        if (alwaysUpdateDatabaseSchema) {
            // A database that was empty has no schema info row yet, so one is inserted holding the
            // script time.
            createSchemaInfoRow(ds, jarCreationTime);
            return true;
        }
        // An existing database gets the script time stored; when the update finds no row, one is
        // inserted instead.
        boolean updatedCreationTime = ds.tryExecute("UPDATE DatabaseSchemaInfo SET creationTime = ?", (c, ps) -> {
            ps.setTimestamp("creationTime", jarCreationTime);
            return tryCommitExecuteUpdate(ps);
        });
        if (!updatedCreationTime) {
            createSchemaInfoRow(ds, jarCreationTime);
        }
        return false;
    }

    private static boolean alwaysUpdateDatabaseSchema(ExtendedDataSource ds) throws SQLException, IOException {
        // The table names are captured before any script runs, and both scripts receive this same
        // set.
        Set<String> initialTables = ds.tryExecute(c -> SqlUtils.getUpperCaseTableNames(c));
        boolean empty = initialTables.isEmpty();
        URL schemaUrl = Objects.requireNonNull(Thread.currentThread().getContextClassLoader().getResource("create_iso.sql"));
        // Only the create script time marks the backup as current; update_iso.sql is not part of
        // that check.
        long jarCreationTime = schemaUrl.openConnection().getLastModified();

        File dataBaseFile = ds.getFile();
        // The backup is a zip under the user's home directory named after the database file; a
        // data source without a file has no backup at all.
        File backupFile = dataBaseFile == null ? null : new File(System.getProperty("user.home"), ".fews/empty_db/" + dataBaseFile.getName() + ".zip");
        // The backup counts as current only when its file time equals the create script time,
        // which is the value set after writing it below.
        boolean backupUpToDate = dataBaseFile != null && backupFile.lastModified() == jarCreationTime;
        // An empty database with a current backup is restored from it, and the create script is
        // skipped below.
        if (empty && backupUpToDate) ds.restore(backupFile);

        // An existing database is first updated with update_iso.sql
        if (!empty) {
            // The update script only runs on a database that already had tables.
            SqlScript script = new SqlScript("update_iso.sql");
            ds.execute(c -> script.execute(c, initialTables));
            // When TimeSeries has a globalRowId column but no unique index on it, each initial
            // table gets a unique index on globalRowId named after the table, e.g. X gets "CREATE
            // UNIQUE INDEX X ON X (globalRowId)".
            if (ds.getTableMetaData("TimeSeries").containsColumn("globalRowId") && ds.getIndexName("TimeSeries", true, new String[]{"globalRowId"}) == null) {
                log.info("Create indices on globalRowId");
                CollectionUtils.forEach(initialTables, table -> ds.commit(String.format("CREATE UNIQUE INDEX %s ON %s (globalRowId)", table, table)));
            }
        }

        // The create script runs for any non-empty database and for an empty one without a current
        // backup.
        if (!empty || !backupUpToDate) {
            SqlScript script = new SqlScript("create_iso.sql");
            DefaultColumnsCreationUtil columnsCreationUtil = new DefaultColumnsCreationUtil();
            // Hooks from DefaultColumnsCreationUtil run before and after each table the script
            // creates.
            script.setBeforeTableCreateListener(columnsCreationUtil::beforeTableCreate);
            script.setAfterTableCreatedListener(DefaultColumnsCreationUtil::afterTableCreated);
            ds.execute(c -> script.execute(c, initialTables));
        }

        // A freshly built empty database is backed up, and the backup gets the script time so that
        // later empty databases restore it instead of running the script.
        if (empty && !backupUpToDate && backupFile != null) {
            FileUtils.deleteIfExists(backupFile);
            FileUtils.ensureDirExists(backupFile.getParentFile());
            ds.backup(backupFile);
            FileUtils.setLastModified(backupFile, jarCreationTime);
        }

        // Reports emptiness as it was before any script or restore ran.
        return empty;
    }

    public static void createSchemaInfoRow(ExtendedDataSource ds, long creationTime) throws SQLException {
        assert ds.isEmbedded() || SystemUtils.isUnitTestRunning();
        // With assertions off, a central database outside unit tests is left untouched instead of
        // failing.
        if (!ds.getLocal().isEmbedded() && !SystemUtils.isUnitTestRunning()) return;
        ds.getLocal().execute(
                "INSERT INTO DatabaseSchemaInfo(singleRowKey, schemaModificationTime, globalRowIdRegenerationTime)",
                statement -> {
                    statement.setInt("singleRowKey", 0);
                    long now = System.currentTimeMillis();
                    statement.setTimestamp("schemaModificationTime", now);
                    statement.setTimestamp("globalRowIdRegenerationTime", now);
                    // The given creationTime becomes the row's creationTime through commitInsert,
                    // while schema modification and regeneration times are set to the current
                    // time.
                    commitInsert(statement, creationTime);
                }
        );
    }

    public static void ensureNoMaintenanceMode(ExtendedDataSource ds) throws SQLException {
        if (!isMaintenanceMode(ds)) return;
        // Throws at once; waitWhileMaintenanceMode is the waiting alternative.
        throw new MaintenanceModeDetected();
    }

    /**
     * Waits while maintenance mode is active.
     * Logs a warning at most once an hour while maintenance mode lasts.
     */
    public static <E extends Throwable> void waitWhileMaintenanceMode(ExtendedDataSource ds, String mode) throws SQLException, E {
        if (!isMaintenanceMode(ds)) return;
        log.warn("Detected maintenance mode, " + mode + " suspended until maintenance mode has ended");
        // Polls every 10 seconds; the Scheduler lets the repeated warning fire at most once per
        // hour.
        ElapsedTime started = ElapsedTime.start();
        Scheduler logLongMaintenanceModeWarning = new Scheduler(3_600_000L);
        while (true) {
            ThreadUtils.sleep(10_000L); // 10 sec
            if (!isMaintenanceMode(ds)) break;
            logLongMaintenanceModeWarning.runIfDue(() -> log.warn(mode + " cannot continue since maintenance mode is still active"));
        }
        // The metadata cache is cleared afterwards so metadata read before or during maintenance
        // is not reused.
        log.info("Resuming %s from maintenance mode after %s", mode, started);
        ((DefaultExtendedDataSource) ds).clearMetaDataCache();
    }

    private static String getMcSynchComponentId(ExtendedDataSource master, ExtendedDataSource slave) throws SQLException {
        // Capped at 64 characters: two 30-character mc ids give 85 characters, of which the first
        // 64 are kept.
        String componentId = "Synchronization from " + getMcId(master) + " to " + getMcId(slave);
        if (componentId.length() > 64) {
            componentId = TextUtils.left(componentId, 64);
        }
        return componentId;
    }

    private static String getMcSynchEventCode(String event, ExtendedDataSource master, ExtendedDataSource slave) throws SQLException {
        // The event code joins event, source mc id and destination mc id with dots, also capped at
        // 64 characters.
        String synchComponentId = event + "." + getMcId(master) + "." + getMcId(slave);
        if (synchComponentId.length() > 64) {
            synchComponentId = TextUtils.left(synchComponentId, 64);
        }
        return synchComponentId;
    }

    public static void waitWhileMaintenanceMode(ExtendedDataSource a, ExtendedDataSource b) throws SQLException {
        // An embedded second data source never waits.
        if (b.isEmbedded()) return;
        boolean[] maintenanceMode = {isMaintenanceMode(a), isMaintenanceMode(b)};
        if (!maintenanceMode[0] && !maintenanceMode[1]) return;
        String synchComponentId = getMcSynchComponentId(a, b);
        // When the second data source is in maintenance the warning has no event code prefix; when
        // only the first is, it is prefixed with the McSynchSuspended event code.
        String logPrefix = maintenanceMode[1] ? "" : (getMcSynchEventCode("SYSLOG.McSynchSuspended", a, b) + ": ");
        log.warn(logPrefix + synchComponentId + " suspended until maintenance mode ended");
        // The do-while sleeps at least once, then waits until neither side is in maintenance;
        // afterwards both metadata caches are cleared.
        do {
            ThreadUtils.sleep(10_000L); // 10 sec
        } while (isMaintenanceMode(a) || isMaintenanceMode(b));
        String event = getMcSynchEventCode("SYSLOG.McSynchResumed", a, b);
        log.info(event + ": Resuming " + synchComponentId + " after maintenance mode ended");
        ((DefaultExtendedDataSource) a).clearMetaDataCache();
        ((DefaultExtendedDataSource) b).clearMetaDataCache();
    }

    public static void waitWhileSwitchedOff(ExtendedDataSource a, ExtendedDataSource b) throws SQLException {
        if (isSynchSwitchedOn(a, b)) return;
        String synchComponentId = getMcSynchComponentId(a, b);
        String eventSwitchOff = getMcSynchEventCode("SYSLOG.McSynchSuspended", a, b);
        log.warn(eventSwitchOff + ": " + synchComponentId + " suspended until failover ended until switched on in the admin interface");
        // Polls the cached switch every 10 seconds until the pair is switched on; unlike the
        // maintenance wait, no metadata cache is cleared.
        do {
            ThreadUtils.sleep(10_000L); // 10 sec
        } while (!isSynchSwitchedOn(a, b));
        String eventResumed = getMcSynchEventCode("SYSLOG.McSynchResumed", a, b);
        log.info(eventResumed + ": Resuming " + synchComponentId);
    }

    /**
     * Last logged failover status per data source pair, used to log only when the status changes.
     */
    private static final Map<Box<Long, Long>, Boolean> FAILOVER_STATUS = new HashMap<>();

    public static boolean detectAndLogFalseFailover(ExtendedDataSource a, ExtendedDataSource b) throws Exception {
        if (b.isEmbedded()) return false;
        boolean aFailover = FewsSqlUtils.isFailover(a);
        boolean bFailover = FewsSqlUtils.isFailover(b);
        // Failover on either side counts as failover for the pair.
        boolean failover = aFailover || bFailover;
        Box<Long, Long> simplifiedPair = new Box<>(a.getIdentityKey(), b.getIdentityKey());
        Boolean oldFailoverStatus = FAILOVER_STATUS.put(simplifiedPair, failover);
        // The first call for a pair always logs, even the resume message when there is no
        // failover; after that only a change logs, e.g. statuses false, false, true log on the
        // first and third call.
        if (oldFailoverStatus == null || oldFailoverStatus != failover) {
            String synchComponentId = getMcSynchComponentId(a, b);
            if (failover) {
                // Names the side in failover: "both", "src" for the first data source, "dst" for
                // the second.
                String fromMcId = aFailover && bFailover ? "both" : aFailover ? "src" : "dst";
                String eventStart = getMcSynchEventCode("SYSLOG.RemoteMcFailoverStarted", a, b);
                log.warn(eventStart + ": Forecast data synchronisation for " + synchComponentId +
                        " suspended until failover (" + fromMcId + ") ended, only status is to be synchronized.");
            } else {
                String eventEnd = getMcSynchEventCode("SYSLOG.RemoteMcFailoverEnded", a, b);
                log.info(eventEnd + ": Resuming forecast data synchronisation " + synchComponentId + " after failover");
            }
        }
        return failover;
    }

    /**
     * Despite its name the map stores the switched-on flag for each pair.
     */
    private static final Map<Box<Long, Long>, Boolean> SWITCHED_OFF_STATUS = new HashMap<>();

    public static boolean detectAndLogSwitchedOff(ExtendedDataSource a, ExtendedDataSource b) throws SQLException {
        if (b.isEmbedded()) return false;
        boolean switchedOff = !isSynchSwitchedOn(a, b);
        Box<Long, Long> simplifiedPair = new Box<>(a.getIdentityKey(), b.getIdentityKey());
        Boolean oldSwitchOn = SWITCHED_OFF_STATUS.put(simplifiedPair, !switchedOff);
        // Because on is stored and off is computed, old == switchedOff means the state changed:
        // previously on (true) and now off (true) logs, as does previously off and now on.
        if (oldSwitchOn == null || oldSwitchOn == switchedOff) {
            String synchComponentId = FewsSqlUtils.getMcSynchComponentId(a, b);
            if (switchedOff) {
                String eventSwitchOff = getMcSynchEventCode("SYSLOG.McSynchSuspended", a, b);
                log.warn(eventSwitchOff + ": Forecast data synchronisation for " + synchComponentId +
                        " suspended until switched on in the admin interface, only status is to be synchronized.");
            } else {
                String eventResumed = getMcSynchEventCode("SYSLOG.McSynchResumed", a, b);
                log.info(eventResumed + ": Resuming forecast data synchronisation " + synchComponentId + " after being switched off in the admin interface");
            }
        }
        return switchedOff;
    }

    /**
     * Returns true when synchronization is switched off; changes in switched off and failover status are logged.
     */
    public static boolean detectAndLogForecastDataSynchronizationSuspended(ExtendedDataSource a, ExtendedDataSource b) throws Exception {
        // Switched off wins, and failover is then not checked or logged.
        if (detectAndLogSwitchedOff(a, b)) return true;
        // The failover check runs for its change logging; both of its outcomes return false, so
        // only a switched-off pair makes this method return true.
        if (detectAndLogFalseFailover(a, b)) return false;
        return false;
    }

    private static String getLogDebugChildRowsSql(ExtendedConnection connection, String table, ArrayList<String> fkInfo) throws SQLException {
        // fkInfo holds one triple per key column and its first element is the child table; an
        // empty list gives no SQL.
        if (fkInfo.isEmpty()) return null;
        String childTable = fkInfo.get(0);
        StringBuilder sb = new StringBuilder("SELECT ");
        // fkInfo holds a triple (child table, child column, parent column) per key column
        for (int i = 0, ic = fkInfo.size(); i < ic; i += 3) {
            String pkColumn = fkInfo.get(i + 2);
            if (i > 0) sb.append(", ");
            sb.append("p.").append(pkColumn);
        }
        sb.append(", MAX(p.modificationTime) as p_mt, MAX(p.localModificationTime) AS p_lmt, MAX(p.creationTime) AS p_ct");
        // expiryTime maxima are only selected for tables that have the column, so the query also
        // works on tables without it.
        if (SqlUtils.columnExists(connection, table, "expiryTime")) {
            sb.append(", MAX(p.expiryTime) AS p_et");
        }
        sb.append(", MAX(c.globalRowId) AS c_rowId, MAX(c.modificationTime) as c_mt, MAX(c.localModificationTime) AS c_lmt, MAX(c.creationTime) AS c_ct");
        if (SqlUtils.columnExists(connection, childTable, "expiryTime")) {
            sb.append(", MAX(c.expiryTime) AS c_et");
        }
        sb.append(" FROM ").append(table).append(" p,");
        sb.append(childTable).append(" c");
        sb.append(" WHERE p.globalRowId=?");
        for (int i = 0, ic = fkInfo.size(); i < ic; i += 3) {
            String fkColumn = fkInfo.get(i + 1);
            String pkColumn = fkInfo.get(i + 2);
            sb.append(" AND ").append("p.").append(pkColumn).append("=c.").append(fkColumn);
        }
        sb.append(" GROUP BY ");
        for (int i = 0, ic = fkInfo.size(); i < ic; i += 3) {
            String pkColumn = fkInfo.get(i + 2);
            if (i > 0) sb.append(", ");
            sb.append("p.").append(pkColumn);
        }
        return sb.toString();
    }

    private static void logResultSet(String message, ExtendedResultSet rs, Level level) throws SQLException {
        // Skips all result reading when the level is disabled.
        if (!log.isEnabled(level)) return;
        int columnCount = rs.getColumnCount();
        StringBuilder sb = new StringBuilder();
        // Times are formatted in GMT, with "none" for a null timestamp read as Long.MIN_VALUE.
        FastDateFormat f = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null);
        // Every row's columns are appended to one builder, so all rows end up in a single log
        // message.
        while (rs.next()) {
            for (int i = 0; i < columnCount; i++) {
                if (i > 0) sb.append(", ");
                sb.append(rs.getColumnName(i + 1)).append('=');
                switch (rs.getColumnType(i + 1)) {
                    case Types.INTEGER:
                    case Types.BIGINT:
                    case Types.NUMERIC:
                        sb.append(rs.getLong(i + 1));
                        break;
                    case Types.TIMESTAMP:
                        long time = rs.getTimeStampAsMillis(i + 1);
                        if (time == Long.MIN_VALUE) {
                            sb.append("none");
                        } else {
                            sb.append(f.format(time));
                        }
                        break;
                    case Types.VARCHAR:
                        sb.append(rs.getString(i + 1));
                        break;
                    case Types.BIT:
                    case Types.TINYINT:
                        sb.append(rs.getInt(i + 1));
                        break;
                    default:
                        // Column types without a case are shown as their numeric type code instead
                        // of a value.
                        sb.append("Unsupported type " + rs.getColumnType(i + 1));
                        break;
                }
            }
        }
        // A query without rows logs nothing.
        if (sb.length() > 0) {
            log.log(level, message + sb.toString());
        }
    }

    public static void logForeignKeyViolationCausingChildRows(ExtendedConnection c, String table, long globalRowId, String exceptionMessage,
            Level level) throws SQLException {
        // Nothing is queried when the level is disabled.
        if (!log.isEnabled(level)) return;
        Map<String, ArrayList<String>> foreignKeyToChildTableMap = new HashMap<>();
        // Standard JDBC exported keys list one row per column of each foreign key that references
        // this table; the data source's canonical spelling of the table name is passed.
        try (ResultSet rs = c.getMetaData().getExportedKeys(c.getCatalog(), c.getSchema(), c.getDataSource().getCanonicalTableName(table))) {
            while (rs.next()) {
                String fkName = rs.getString("FK_NAME");
                if (fkName == null) continue;
                // With an exception message only keys named in it are kept; a null message keeps
                // every key.
                if (exceptionMessage != null && !exceptionMessage.contains(fkName)) {
                    log.debug("Skipping %s", fkName);
                    continue;
                }
                // Appends the triple for this column to the key's list; multi-column keys add one
                // triple per row.
                ArrayList<String> addChild = foreignKeyToChildTableMap.computeIfAbsent(fkName, s -> new ArrayList<>());
                addChild.add(rs.getString("FKTABLE_NAME"));
                addChild.add(rs.getString("FKCOLUMN_NAME"));
                addChild.add(rs.getString("PKCOLUMN_NAME"));
            }
        }
        foreignKeyToChildTableMap.entrySet().forEach(childInfo -> {
            try {
                String sql = getLogDebugChildRowsSql(c, table, childInfo.getValue());
                if (sql != null) {
                    // Each key's query is bound to the one parent row id, listing the child rows
                    // that still point at it.
                    c.executeQuery(sql, stat -> stat.setLong(1, globalRowId), rs -> {
                        logResultSet("Foreign key violation caused by one or more child records in table " + childInfo.getValue().get(0) + ": ", rs, level);
                    });
                }
            } catch (SQLException e) {
                // A failure for one key is logged and the remaining keys are still tried.
                log.error("Could not find violated foreignKey %s", e);
            }
        });
    }

    /**
     * @param origin             Description of the caller, origins starting with ImportAmalgamate are handled strictly
     * @param originGlobalRowId  Global row id of the origin, used to see whether the origin belongs to this database
     * @param failedDeletedPairs Receives the global row ids that could not be deleted
     */
    public static void deleteRows(ExtendedDataSource connection, String origin, long originGlobalRowId, final String table,
            final RowIdSet idSet, final RowIdSet deleted, final RowIdSet failedDeletedPairs) throws SQLException {
        // An empty id set opens no connection; otherwise a writable connection is used even if it
        // is marked read only.
        if (idSet.isEmpty()) return;
        connection.execute(c -> {
            ((DefaultExtendedConnection) c).makeWritableDespiteMarkedReadOnly();
            deleteRows(c, origin, originGlobalRowId, table, idSet, deleted, failedDeletedPairs);
        });
    }

    public static void deleteRows(ExtendedConnection connection, String origin, long originGlobalRowId, final String table,
            final RowIdSet idSet, final RowIdSet deleted, final RowIdSet failedDeletedPairs) throws SQLException {
        if (idSet.isEmpty()) return;
        // The starting size lets the end of the method count only the failures added by this call.
        int numberFailedBatchDeletedPairs = failedDeletedPairs.size();

        // First delete in chunks to minimize the number of transactions
        final int bulkSize = 20; // Must match the number of parameters in the statement
        RowIdSet batchNotDeleted = new RowIdSet();
        // The placeholder count must equal bulkSize, since deleteGlobalRowIds fills exactly 20
        // parameters.
        connection.execute("DELETE FROM " + table + " WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", ps -> {
            // Each chunk is deleted and committed on its own; a failed chunk is rolled back and
            // its ids go to batchNotDeleted.
            idSet.forEachChunk(bulkSize, ids -> deleteGlobalRowIds(ps, ids, deleted, batchNotDeleted));
        });

        // When every chunk succeeded there is nothing left to retry.
        if (batchNotDeleted.isEmpty()) return;

        // Try to individually delete the rows of the chunks that failed
        int originMcId = getDatabaseIntId(connection);
        SQLException[] finalAmalgamateException = new SQLException[]{null};
        boolean delete = originGlobalRowId % 100 == originMcId;
        boolean isAmalgamateOrigin = origin.startsWith("ImportAmalgamate");
        // Retries each id of the failed chunks alone, with its own commit, so one blocking row no
        // longer stops the others.
        connection.execute("DELETE FROM " + table + " WHERE globalRowId = ?", ps -> {
            batchNotDeleted.forEach(globalRowId -> {
                try {
                    ps.setLong("globalRowId", globalRowId);
                    int deletedRows = ps.executeUpdate();
                    connection.commit();
                    if (deletedRows > 0) deleted.add(globalRowId);
                } catch (SQLRecoverableException e) {
                    throw e;
                } catch (SQLException e) {
                    connection.rollback();
                    failedDeletedPairs.add(globalRowId);
                    // Amalgamate origins log child rows for each failure and keep the last
                    // exception; other origins whose row id matches this database log and keep
                    // only the first; all remaining origins neither log nor keep one.
                    if (isAmalgamateOrigin || (delete && finalAmalgamateException[0] == null)) {
                        finalAmalgamateException[0] = e;
                        logForeignKeyViolationCausingChildRows(connection, table, globalRowId, e.getMessage(), Level.WARN);
                    }
                }
            });
        });

        // Ids deleted by now are dropped from the failed set, including ids added there by earlier
        // calls.
        failedDeletedPairs.removeAll(deleted);

        int rejectedDeleted = failedDeletedPairs.size() - numberFailedBatchDeletedPairs;
        // No new failures means nothing is reported.
        if (rejectedDeleted == 0) return;
        String originalMessage = finalAmalgamateException[0] == null ? "" : finalAmalgamateException[0].getMessage();
        String deleteMessage = String.format("Failed to delete %s from table %s for %s and globalRowId %s\n%s", rejectedDeleted, table,
                origin, originGlobalRowId, originalMessage);
        // Severity: an amalgamate origin from this database throws; a foreign non-amalgamate
        // origin logs info; the two mixed cases log a warning.
        if (delete && isAmalgamateOrigin) {
            throw new RuntimeException("Amalgamate.Error " + deleteMessage);
        } else if (!delete && !isAmalgamateOrigin) {
            log.info(deleteMessage);
        } else {
            log.warn(deleteMessage);
        }
    }

    private static void deleteGlobalRowIds(ExtendedPreparedStatement ps, long[] ids, RowIdSet deleted, RowIdSet batchNotDeleted) throws SQLException {
        try {
            // Unused parameters repeat the first id
            int idc = ids.length;
            for (int i = 0; i < 20; i++) {
                ps.setLong(i + 1, i < idc ? ids[i] : ids[0]);
            }
            ps.executeUpdate();
            ObjectUtils.ignoreCloseable(ps.getConnection()).commit();
            // Every id of a committed chunk is recorded as deleted, whatever count the statement
            // returned.
            deleted.addAll(ids);
        } catch (SQLRecoverableException e) {
            // A recoverable exception is rethrown so a lost connection ends the call instead of
            // leading to row-by-row retries.
            throw e;
        } catch (SQLException e) {
            ObjectUtils.ignoreCloseable(ps.getConnection()).rollback();
            batchNotDeleted.addAll(ids);
        }
    }

    public static boolean is201702OrNewerDatabase(ExtendedDataSource dataSource) throws SQLException {
        // A database without TimeSeries is treated as new by all three version checks.
        if (!dataSource.tableExists("TimeSeries")) return true;
        // Walks the table list from the end down to index 1; the first table that exists decides,
        // through whether it has a globalRowId column.
        for (int i = ALL_TABLES.size() - 1; i > 0; i--) {
            String t = ALL_TABLES.get(i);
            if (dataSource.tableExists(t)) {
                return dataSource.getTableColumnNames(t).contains("globalRowId");
            }
        }
        return true;
    }

    public static boolean is201802OrNewerDatabase(ExtendedDataSource dataSource) throws SQLException {
        if (!dataSource.tableExists("TimeSeries")) return true;
        // The presence of ComponentLogFileSnapshots is what marks this version.
        return dataSource.tableExists("ComponentLogFileSnapshots");
    }

    public static boolean is201902OrNewerDatabase(ExtendedDataSource dataSource) throws SQLException {
        if (!dataSource.tableExists("TimeSeries")) return true;
        Names tableColumnNames = dataSource.getTableColumnNames("TimeSeries");
        // Both the z and blobGZipCompressionRatio columns must exist on TimeSeries.
        return tableColumnNames.contains("z") && tableColumnNames.contains("blobGZipCompressionRatio");
    }

    /**
     * Returns the given user id truncated to at most 30 characters, as stored in the database.
     */
    public static String getTruncatedUserId(String userId) {
        // Cut with TextUtils.leftUtf at a limit of 30.
        return TextUtils.leftUtf(userId, 30);
    }

    /**
     * Returns the display name of the current user, truncated like {@link #getTruncatedUserId(String)}.
     */
    public static String getTruncatedUserId() {
        return getTruncatedUserId(SystemUtils.getUserDisplayName());
    }

    public static boolean matchesUserId(String userId) {
        // Only the current user's name is truncated, so the argument must already be the stored,
        // truncated form to match.
        return TextUtils.equals(userId, getTruncatedUserId());
    }

    static void setDoLaterTouchMinTransactionMillisForUnitTest(long msec) {
        doLaterTouchMinTransactionMillis = msec;
    }

    /**
     * ROWS_TEXT and ROWS are parallel arrays: the label at an index describes the row count at the
     * same index.
     */
    private static final String[] ROWS_TEXT = new String[]{"50", "100", "500", "1k", "5k", "10k", "50k", "100k"};

    private static final int[] ROWS = new int[]{50, 100, 500, 1_000, 5_000, 10_000, 50_000, 100_000};

    /**
     * One cache map per row bucket, so the same SQL gets its own decorated form for each bucket.
     */
    private static final Map<String, String>[] DECORATE_SQL_WITH_NUMBER_OF_ROWS_CACHE = Clasz.maps.withInitial(ROWS.length, ConcurrentHashMap::new);

    public static String decorateSqlWithNumberOfRows(String sql, int rows) {
        // Example of the result: "SELECT id FROM T" in the 1k bucket becomes "SELECT id AS
        // \"id#rows=1k\" FROM T".
        int i = IntArrayUtils.binarySearchClosest(ROWS, rows);
        return DECORATE_SQL_WITH_NUMBER_OF_ROWS_CACHE[i].computeIfAbsent(sql, value -> decorateSql(value, "rows=" + ROWS_TEXT[i]));
    }

    /**
     * UNITS and MILLIS are parallel: MILLIS holds each unit's maximum length in milliseconds.
     */
    private static final TimeUnit[] UNITS = new TimeUnit[]{TimeUnit.SECOND, TimeUnit.MINUTE, TimeUnit.HOUR, TimeUnit.DAY, TimeUnit.WEEK, TimeUnit.MONTH, TimeUnit.YEAR};

    private static final long[] MILLIS = Clasz.longs.newArrayFromMapped(UNITS, TimeUnit::getMaximumMillis);

    private static final Map<String, String>[] DECORATE_SQL_WITH_TIME_SPAN_CACHE = Clasz.maps.withInitial(MILLIS.length, ConcurrentHashMap::new);

    public static String decorateSqlWithTimeSpan(String sql, long startTimeMillis) {
        long elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
        // The elapsed time since startTimeMillis selects a unit bucket, and that unit's name plus
        // "s" becomes the suffix.
        int iUnit = LongArrayUtils.binarySearchClosest(MILLIS, elapsedTimeMillis);
        return DECORATE_SQL_WITH_TIME_SPAN_CACHE[iUnit].computeIfAbsent(sql, value -> decorateSql(value, UNITS[iUnit] + "s"));
    }

    private static String decorateSql(String originalSql, String suffix) {
        // The SQL must start with "SELECT " and contain "FROM", both matched case-sensitively, or
        // the argument check fails.
        Arguments.require.notNull(originalSql).isTrue(String::startsWith, "SELECT ", originalSql).isTrue(String::contains, "FROM", originalSql);
        int pFrom = originalSql.indexOf("FROM");
        assert pFrom != -1;
        int pComma = originalSql.indexOf(",");
        // A first comma directly after '[' is not taken as the column separator; the next comma is
        // used instead.
        if (pComma != -1 && originalSql.charAt(pComma - 1) == '[') {
            pComma = originalSql.indexOf(",", pComma + 1);
        }
        // The first column ends at whichever of the comma or FROM comes first.
        int pFromOrComma = pComma == -1 || pComma >= pFrom ? pFrom : pComma;
        String columns = originalSql.substring("SELECT ".length(), pFromOrComma).trim();
        // First columns longer than 21 characters stay undecorated, except the bracketed
        // globalRowId/localIntId pair.
        if (columns.length() > 21 && !columns.equals("[globalRowId][localIntId]")) return originalSql; // Only short first columns are decorated
        String alias = columns + "#" + suffix;
        // Example: "SELECT globalRowId, x FROM T" with suffix "rows=50" gives "SELECT globalRowId
        // AS \"globalRowId#rows=50\" , x FROM T".
        return "SELECT " + columns + " AS \"" + alias + "\" " + originalSql.substring(pFromOrComma);
    }

    public static void addDatabaseUrlProperty(String url, LinkedHashMap<String, String> properties) {
        // A null url adds no property.
        if (url == null) return;
        // A url carrying no user and password is stored as is; one with credentials is encoded
        // first.
        boolean alreadyEncrypted = SqlUtils.parse(url).getUserPassword() == UserPassword.NONE;
        // The "@" form is tested before the shorter oracle prefix, which it starts with, so both
        // strip their full prefix.
        if (url.startsWith("jdbc:oracle:thin:@")) {
            putUrlProperty(properties, "oracle.url", url.substring("jdbc:oracle:thin:@".length()), alreadyEncrypted);
        } else if (url.startsWith("jdbc:oracle:thin:")) {
            putUrlProperty(properties, "oracle.url", url.substring("jdbc:oracle:thin:".length()), alreadyEncrypted);
        } else if (url.startsWith("jdbc:postgresql://")) {
            putUrlProperty(properties, "postgresql.url", url.substring("jdbc:postgresql://".length()), alreadyEncrypted);
        } else if (url.startsWith("jdbc:sqlserver://")) {
            putUrlProperty(properties, "sqlserver.url", url.substring("jdbc:sqlserver://".length()), alreadyEncrypted);
        } else if (url.startsWith("jdbc:vjdbc:servlet:")) {
            putUrlProperty(properties, "proxy.url", url.substring("jdbc:vjdbc:servlet:".length()), alreadyEncrypted);
        } else if (url.startsWith("https://")) {
            // An https url is kept whole, prefix included, under proxy.url.
            putUrlProperty(properties, "proxy.url", url, alreadyEncrypted);
        } else {
            // plain
            putUrlProperty(properties, "database.url", url, alreadyEncrypted);
        }
    }

    private static void putUrlProperty(LinkedHashMap<String, String> properties, String propertyName, String databaseUrl, boolean alreadyEncrypted) {
        if (alreadyEncrypted) {
            CollectionUtils.extend(properties, propertyName, databaseUrl);
        } else {
            try {
                // The encoded url gets a leading '@', which is how decryptUrl recognizes values it
                // must decode.
                CollectionUtils.extend(properties, propertyName, "@" + ObfuscationUtils.obfuscate(databaseUrl));
            } catch (Exception e) {
                // Any encoding failure is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    public static String getDatabaseUrlProperty() {
        // By default a value that fails to decode is returned as it is rather than throwing.
        return getDatabaseUrlProperty(true);
    }

    public static String getDatabaseUrlProperty(boolean ignoreDecryptionError) {
        // Properties are checked in a fixed order and the first one present wins: oracle,
        // postgresql, sqlserver, proxy, then database.url.
        if (SystemUtils.getProperty("oracle.url") != null) {
            String url = decryptUrl(SystemUtils.getProperty("oracle.url"), ignoreDecryptionError);
            assert url != null; // property not null
            // A value that already contains '@' only gets the thin prefix; otherwise "@" is added,
            // so "X" becomes "jdbc:oracle:thin:@X".
            if (url.contains("@")) return "jdbc:oracle:thin:" + url;
            return "jdbc:oracle:thin:@" + url;
        }
        if (SystemUtils.getProperty("postgresql.url") != null) {
            return "jdbc:postgresql://" + decryptUrl(SystemUtils.getProperty("postgresql.url"), ignoreDecryptionError);
        }
        if (SystemUtils.getProperty("sqlserver.url") != null) {
            return "jdbc:sqlserver://" + decryptUrl(SystemUtils.getProperty("sqlserver.url"), ignoreDecryptionError);
        }
        if (SystemUtils.getProperty("proxy.url") != null) {
            // A proxy value is always rebuilt with the servlet prefix.
            return "jdbc:vjdbc:servlet:" + decryptUrl(SystemUtils.getProperty("proxy.url"), ignoreDecryptionError);
        }
        if (SystemUtils.getProperty("database.url") != null) {
            return decryptUrl(SystemUtils.getProperty("database.url"), ignoreDecryptionError);
        }
        // No property set means no url.
        return null;
    }

    public static String decryptUrl(String obfuscatedUrl) {
        return decryptUrl(obfuscatedUrl, true);
    }

    // Urls starting with @ are obfuscated, other urls are returned as is
    public static String decryptUrl(String url, boolean ignoreDecryptionError) {
        Arguments.require.notNull(url);
        // A url of at most one character, even "@" alone, is returned unchanged.
        if (url.length() <= 1) return url;
        if (url.charAt(0) != '@') return url;
        try {
            // Decodes everything after the '@' marker.
            return ObfuscationUtils.deobfuscate(url.substring(1));
        } catch (Exception e) {
            // When errors are ignored the still-encoded url comes back; otherwise only the cause's
            // message is kept in the RuntimeException.
            if (ignoreDecryptionError) return url;
            throw new RuntimeException(e.getMessage());
        }
    }

    public static boolean isFewsApplication(String application) {
        // Exact names, plus the McSynch_ and AI: prefixes, are accepted; null and any other name
        // give false.
        if (application == null) return false;
        if (application.equals("MC")) return true;
        if (application.startsWith("McSynch_")) return true;
        if (application.startsWith("AI:")) return true;
        if (application.equals("FEWS")) return true;
        if (application.equals("WebserviceInstance")) return true;
        if (application.equals("FSS Wake-up monitor")) return true;
        if (application.equals("Forecasting Shell")) return true;
        return application.equals("Operator Client");
    }

    public static String tryGetCatalog(ExtendedDataSource dataSource) {
        try {
            return dataSource.tryExecute(connection -> {
                try (ResultSet result = connection.getMetaData().getCatalogs()) {
                    // Returns the first catalog name, or null when the driver lists none.
                    if (!result.next()) return null;
                    return result.getString(1);
                }
            });
        } catch (Exception continueWithNull) {
            // Any failure, including a failed connection, gives null.
            return null;
        }
    }

    public static void validateFewsSchema(ExtendedDataSource dataSource) throws Exception {
        // An explicit schema in the data source skips the check.
        if (dataSource.getSchema() != null) return;
        if (dataSource.tableExists("ConfigRevisionSets")) return;
        String[] schemasWithFewsData = dataSource.tryExecute(connection -> SqlUtils.getSchemasWithTable(connection, "ConfigRevisionSets"));
        // When no schema holds ConfigRevisionSets the error says so; otherwise it names the
        // connection's default schema as the wrong one.
        if (schemasWithFewsData.length == 0) throw new Exception("ConfigRevisionSets table not found in any schema");
        throw new Exception(String.format("Default database schema %s is not a FEWS schema. Please add the schema to the database url or change the default schema",
                dataSource.tryExecute(Connection::getSchema)));
    }
}
