/*
 * Static helpers for database access: they classify tables by the tags in the create_iso.sql
 * script, stamp the time columns on inserts and updates and commit them, and create or upgrade the
 * schema from the create and update scripts. Per-database values such as the mc id, schema times,
 * maintenance, failover and synch switch state sit in static caches. Each cache key pairs the data
 * source identity key with the modification time of the table read, so a value is recomputed only
 * after that table changes. Wait and detect methods poll these lookups to pause source-to-target
 * synchronization and log state changes.
 */
package nl.ixvodex.fews.common.sql;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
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
import nl.ixvodex.sql.oracle.OracleExtendedConnection;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedConnection;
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
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All members are static and the constructor is private. The table constants are built once in the
 * static initializer, and class loading fails with an Error when the create script cannot be read.
 */
public final class FewsSqlUtils {

    private static final Logger log = LogManager.getLogger();

    /**
     * Every table declared in create_iso.sql, in the order getAllTables returns them.
     * is201702OrNewerDatabase relies on that order by probing from the last entry backwards.
     */
    public static final UnmodifiableList<String> ALL_TABLES;
    /**
     * All tables except the three names excluded in the static initializer; the exclusion is by
     * exact, case-sensitive name.
     */
    public static final UnmodifiableList<String> REPLICATE_TABLES;
    /**
     * Tables whose tag array in the script contains SYNCHRONIZED. NON_SYNCHRONIZED_TABLES holds
     * the rest, so the two lists together cover ALL_TABLES.
     */
    public static final UnmodifiableList<String> SYNCHRONIZED_TABLES;
    public static final UnmodifiableList<String> NON_SYNCHRONIZED_TABLES;
    /**
     * Synchronized tables minus those also tagged MC-MC-ONLY.
     */
    public static final UnmodifiableList<String> SYNCHRONIZED_MC_OC_TABLES;
    public static final UnmodifiableList<String> CONFIG_TABLES;
    public static final UnmodifiableList<String> VERSIONED_CONFIG_TABLES;
    public static final UnmodifiableList<String> XML_CONFIG_TABLES;
    /**
     * The private sets are hashed with TextUtils.hashIgnoreCase and probed with equalsIgnoreCase,
     * so the is...Table methods match a table name in any letter case.
     */
    private static final UnmodifiableSet<String> ALL_TABLES_SET;
    private static final UnmodifiableSet<String> XML_CONFIG_TABLES_SET;
    private static final UnmodifiableSet<String> CONFIG_TABLES_SET;
    private static final UnmodifiableSet<String> VERSIONED_CONFIG_TABLES_SET;
    private static final UnmodifiableSet<String> OPTIONAL_CONFIG_TABLES_SET;
    static final UnmodifiableSet<String> SYNCHRONIZED_HIGH_PRIORITY_TABLES_SET;
    static final UnmodifiableSet<String> SYNCHRONIZED_SMALL_TABLES_SET;
    static final UnmodifiableSet<String> SYNCHRONIZED_OC_INITIAL_SYNCH_TABLES_SET;
    static final UnmodifiableSet<String> SYNCHRONIZED_STATUS_TABLES_SET;
    static final UnmodifiableSet<String> SYNCHRONIZED_INTERRUPTIBLE_TABLES_SET;
    public static final UnmodifiableList<String> ROLLING_BARRELED_TABLES;
    /**
     * Per-table column information from the script, keyed by the case-insensitive hash of the
     * table name; getColumnType reads its integer and bigint column sets.
     */
    static final UnmodifiableSet<TableInfo> TABLE_INFOS;
    public static final long CONFIG_NOT_DOWNLOADED_SCHEMA_CREATION_TIMESTAMP = 0L;

    static {
        // getAllTables hands each table's tag array to the predicate, so a filter such as
        // contains(tn, "SYNCHRONIZED") selects tables by tag rather than by name.
        try {
            SqlScript script = new SqlScript("create_iso.sql");
            ALL_TABLES = Clasz.strings.listUnsafe(script.getAllTables(Predicate.<String[]>all()));
            // One name longer than 30 characters aborts class initialization, so no constant in
            // this class is ever built from an over-long name.
            if (ALL_TABLES.getMax(String::length) > 30) {
                throw new Error("Maximum table name length of 30 exceeded");
            }

            // These three tables are kept out of REPLICATE_TABLES; every other table is
            // replicated.
            Set<String> replicateExclusions = Set.of("AccessKeyHashes", "BaseBuildFiles", "BaseBuildFileSets");
            REPLICATE_TABLES = Clasz.strings.listUnsafe(Clasz.strings.newArrayFromWhere(ALL_TABLES,name-> !replicateExclusions.contains(name)));

            SYNCHRONIZED_TABLES = Clasz.strings.listUnsafe(script.getAllTables(tn -> StringArrayUtils.contains(tn, "SYNCHRONIZED")));
            NON_SYNCHRONIZED_TABLES = Clasz.strings.listUnsafe(script.getAllTables(tn -> !StringArrayUtils.contains(tn, "SYNCHRONIZED")));
            SYNCHRONIZED_MC_OC_TABLES = Clasz.strings.listUnsafe(script.getAllTables(tn -> StringArrayUtils.contains(tn, "SYNCHRONIZED") && !StringArrayUtils.contains(tn, "MC-MC-ONLY")));
            CONFIG_TABLES = Clasz.strings.listUnsafe(script.getAllTables(tn -> StringArrayUtils.contains(tn, "CONFIG")));
            // containsAll needs both tags on the same table; a table tagged only CONFIG is in
            // CONFIG_TABLES but not here.
            VERSIONED_CONFIG_TABLES = Clasz.strings.listUnsafe(script.getAllTables(tn -> StringArrayUtils.containsAll(tn, new String[]{"VERSIONED", "CONFIG"})));
            XML_CONFIG_TABLES = Clasz.strings.listUnsafe(script.getAllTables(tn -> StringArrayUtils.containsAll(tn, new String[]{"XML", "CONFIG"})));

            // Each synchronized subset needs the SYNCHRONIZED tag plus its own tag, so a
            // HIGH_PRIORITY tag on a non-synchronized table has no effect.
            SYNCHRONIZED_HIGH_PRIORITY_TABLES_SET = new UnmodifiableSet<String>(script.getAllTables(tn -> StringArrayUtils.contains(tn, "SYNCHRONIZED") && StringArrayUtils.contains(tn, "HIGH_PRIORITY")), TextUtils::hashIgnoreCase);
            SYNCHRONIZED_SMALL_TABLES_SET = new UnmodifiableSet<String>(script.getAllTables(tn -> StringArrayUtils.contains(tn, "SYNCHRONIZED") && StringArrayUtils.contains(tn, "SMALL")), TextUtils::hashIgnoreCase);
            SYNCHRONIZED_OC_INITIAL_SYNCH_TABLES_SET = new UnmodifiableSet<String>(script.getAllTables(tn -> StringArrayUtils.contains(tn, "SYNCHRONIZED") && StringArrayUtils.contains(tn, "OC_INITIAL_SYNCH")), TextUtils::hashIgnoreCase);
            SYNCHRONIZED_STATUS_TABLES_SET = new UnmodifiableSet<String>(script.getAllTables(tn -> StringArrayUtils.contains(tn, "SYNCHRONIZED") && StringArrayUtils.contains(tn, "STATUS")), TextUtils::hashIgnoreCase);
            SYNCHRONIZED_INTERRUPTIBLE_TABLES_SET = new UnmodifiableSet<String>(script.getAllTables(tn -> StringArrayUtils.contains(tn, "SYNCHRONIZED") && StringArrayUtils.contains(tn, "INTERRUPTIBLE")), TextUtils::hashIgnoreCase);
            // These four sets are copied from the lists above, so a list and its set always hold
            // the same names.
            CONFIG_TABLES_SET = new UnmodifiableSet<String>(Clasz.strings.newArrayFrom(CONFIG_TABLES), TextUtils::hashIgnoreCase);
            ALL_TABLES_SET = new UnmodifiableSet<String>(Clasz.strings.newArrayFrom(ALL_TABLES), TextUtils::hashIgnoreCase);
            VERSIONED_CONFIG_TABLES_SET = new UnmodifiableSet<String>(Clasz.strings.newArrayFrom(VERSIONED_CONFIG_TABLES), TextUtils::hashIgnoreCase);
            XML_CONFIG_TABLES_SET = new UnmodifiableSet<String>(Clasz.strings.newArrayFrom(XML_CONFIG_TABLES), TextUtils::hashIgnoreCase);
            OPTIONAL_CONFIG_TABLES_SET =  new UnmodifiableSet<String>(script.getAllTables(array -> StringArrayUtils.contains(array, "OPTIONAL") &&  StringArrayUtils.contains(array, "CONFIG")), TextUtils::hashIgnoreCase);
            ROLLING_BARRELED_TABLES = Clasz.strings.listUnsafe(script.getRollingBarreledTables());
            TABLE_INFOS = new UnmodifiableSet<TableInfo>(script.getTableInfos(), info -> TextUtils.hashIgnoreCase(info.getTableName()));
        }
        catch (IOException e) {
            // Rethrown as an Error, so the first use of the class fails with an initialization
            // error and every later use cannot load the class.
            throw new Error(e);
        }
    }


    private FewsSqlUtils() {
    }


    /**
     * Runs the sequence query on the given connection, so it joins that connection's transaction
     * instead of opening a new one.
     */
    public static int getDatabaseIntId(ExtendedConnection connection) throws SQLException {
        return getDatabaseIntId(connection.getDataSource(), connection);
    }

    /**
     * A null connection makes the private overload run the sequence query through the data source
     * itself.
     */
    public static int getDatabaseIntId(ExtendedDataSource extendedDataSource) throws SQLException {
        return getDatabaseIntId(extendedDataSource, (ExtendedConnection) null);
    }

    /**
     * Maps a data source identity key to its two-digit database id, so the sequence is drawn from
     * only on the first call per data source.
     */
    private static final IdentityCache<Integer> DATABASE_INT_ID_CACHE = new IdentityCache<Integer>();

    /**
     * Derives a small id from the next value of GlobalRowIdSequence: a sequence value of 4217
     * gives 4217 % 100 = 17. A cache hit returns without touching the sequence. A miss consumes
     * one sequence value and caches the remainder under the data source identity key. deleteRows
     * compares this id with localIntId % 100 to decide whether rows are local.
     */
    private static int getDatabaseIntId(ExtendedDataSource extendedDataSource, ExtendedConnection connection) throws SQLException {
        Arguments.require
            .notNull(extendedDataSource)
            .nullable(connection);
        Integer persistedIntId = DATABASE_INT_ID_CACHE.get(extendedDataSource.getIdentityKey());
        if (persistedIntId != null) {
            return persistedIntId;
        }
        String getGlobalRowIdFromDatabase = "SELECT NEXT VALUE FOR GlobalRowIdSequence";
        int localIntId = (int) ((connection == null ? extendedDataSource.getLong(getGlobalRowIdFromDatabase) : connection.getLong(getGlobalRowIdFromDatabase)) % 100);
        DATABASE_INT_ID_CACHE.cache(extendedDataSource.getIdentityKey(), localIntId, Box.clasz.getShallowMemorySize() + MemorySizeUtils.BOXED_LONG_SIZE + MemorySizeUtils.BOXED_INT_SIZE);
        return localIntId;
    }


    /**
     * Case-insensitive membership test against the CONFIG-tagged set; the sibling is...Table
     * methods below work the same way on their own sets.
     */
    public static boolean isConfigTable(String tableName) {
        return CONFIG_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    public static boolean isVersionedConfigTable(String tableName) {
        return VERSIONED_CONFIG_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    public static boolean isXmlConfig(String tableName) {
        return XML_CONFIG_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    /**
     * True for any table declared in create_iso.sql, whatever its letter case.
     */
    public static boolean isKnownTable(String tableName) {
        return ALL_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    public static boolean isOptionalConfigTable(String tableName) {
        return OPTIONAL_CONFIG_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    public static boolean isHighPrioritySynchTable(String tableName) {
        return SYNCHRONIZED_HIGH_PRIORITY_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    public static boolean isSmallSynchTable(String tableName) {
        return SYNCHRONIZED_SMALL_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    public static boolean isOCInitialSynchTable(String tableName) {
        return SYNCHRONIZED_OC_INITIAL_SYNCH_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    public static boolean isStatusSynchTable(String tableName) {
        return SYNCHRONIZED_STATUS_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    public static boolean isInterruptibleSynchTable(String tableName) {
        return SYNCHRONIZED_INTERRUPTIBLE_TABLES_SET.get(TextUtils.hashIgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
    }

    /**
     * Maps a result-set column to the SQL type callers should read it as. Non-numeric types pass
     * through unchanged. Numeric ones are narrowed by column name, then by the table's declared
     * integer and bigint columns, so a generic NUMERIC column declared as an integer column in the
     * script comes back as Types.INTEGER.
     */
    public static int getColumnType(String tableName, ResultSetMetaData metaData, int columnIndex) throws SQLException {
        int sqlType = metaData.getColumnType(columnIndex);
        if (sqlType == -101) return Types.TIMESTAMP; // timestamp with time zone is read as a plain timestamp
        if (!SqlUtils.isNumericColumn(sqlType)) return sqlType;

        String columnName = metaData.getColumnLabel(columnIndex);
        // globalRowId and NEXTVAL are forced to BIGINT before the table lookup, so this holds even
        // when tableName is null or unknown.
        if (TextUtils.equalsIgnoreCase(columnName, "globalRowId")) return Types.BIGINT;
        if (TextUtils.equalsIgnoreCase(columnName, "NEXTVAL")) return Types.BIGINT;
        if (tableName == null) return sqlType;

        // An unknown table name leaves the database-reported type untouched.
        TableInfo tableInfo = TABLE_INFOS.get(TextUtils.hashIgnoreCase(tableName), tableName, (o1, o2) -> TextUtils.equalsIgnoreCase(o2, o1.getTableName()));
        if (tableInfo == null) return sqlType;
        // The integer set is checked first, so a column listed in both sets reports INTEGER.
        if (tableInfo.getIntegerColumns().get(TextUtils.hashIgnoreCase(columnName), columnName, TextUtils::equalsIgnoreCase) != null) return Types.INTEGER;
        if (tableInfo.getBigintColumns().get(TextUtils.hashIgnoreCase(columnName), columnName, TextUtils::equalsIgnoreCase) != null) return Types.BIGINT;
        return sqlType;
    }

    /**
     * Logs an error only when no matching index exists and every named column is present; it never
     * throws or creates the index.
     */
    public static void checkIndex(ExtendedDataSource extendedDataSource, String tableName, boolean unique, String... indexColumnNames) throws SQLException {
        if (extendedDataSource.getIndexName(tableName, unique, indexColumnNames) != null) {
            return;
        }
        Names columnNames = extendedDataSource.getTableColumnNames(tableName);
        for (String indexName : indexColumnNames) {
            // A missing column means the check does not apply yet, so the method returns silently
            // instead of logging.
            if (!columnNames.contains(indexName)) return;
        }
        String indexName = unique ? "unique index" : "index";
        log.error(tableName + " table should have an " + indexName + " on " + TextUtils.join(indexColumnNames, ','));
    }

    /**
     * The opposite of checkIndex: any unique or non-unique index on these columns is logged as an
     * error.
     */
    public static void checkForConflictingIndex(ExtendedDataSource extendedDataSource, String tableName, String... indexColumnNames) throws SQLException {
        if (extendedDataSource.getIndexName(tableName, false, indexColumnNames) == null && extendedDataSource.getIndexName(tableName, true, indexColumnNames) == null) {
            return;
        }
        log.error("Index on " + TextUtils.join(indexColumnNames, ',') + " for table " + tableName + " is not allowed");
    }

    /**
     * Compares the actual primary key with the expected columns ignoring case and order; an empty
     * key array is reported as "no primary key".
     */
    public static void checkPrimaryKey(ExtendedDataSource extendedDataSource, String tableName, String... primaryKeyColumns) throws SQLException {
        String[] primaryKey = extendedDataSource.getPrimaryKey(tableName);
        if (equalsIgnoreCaseAndOrder(primaryKey, primaryKeyColumns)) {
            return;
        }
        String primaryKeyError = primaryKey.length == 0 ? "no primary key" : TextUtils.join(primaryKey, '/');
        log.error(tableName + " table should have primary key on " + TextUtils.join(primaryKeyColumns, '/') + " instead of " + primaryKeyError);
    }

    /**
     * Shorthand for a foreign key whose column names are the same on both sides.
     */
    public static void checkForeignKey(ExtendedDataSource extendedDataSource, String tableName, String referencedTableName, String... columns) throws SQLException {
        checkForeignKey(extendedDataSource, tableName, columns, referencedTableName, columns);
    }

    /**
     * Passes only when a foreign key on foreignKeyColumns exists, points at referencedTableName
     * (any case) and uses the same referenced columns in any order; otherwise one error line is
     * logged.
     */
    public static void checkForeignKey(ExtendedDataSource extendedDataSource, String tableName, String[] foreignKeyColumns, String referencedTableName, String[] referencedColumns) throws SQLException {
        Box<String, String[]> referencedTableAndColumnNames = extendedDataSource.getForeignKey(tableName, foreignKeyColumns);
        if (referencedTableAndColumnNames != null &&
            TextUtils.equalsIgnoreCase(referencedTableAndColumnNames.getObject0(), referencedTableName) &&
            equalsIgnoreCaseAndOrder(referencedTableAndColumnNames.getObject1(), referencedColumns)) return;
        log.error(tableName + " table should have a foreign key constraint to " + referencedTableName +
            "(" + TextUtils.join(referencedColumns, ',') + ")");
    }


    /**
     * Threshold in milliseconds; only setDoLaterTouchMinTransactionMillisForUnitTest changes it.
     */
    private static long doLaterTouchMinTransactionMillis = 30000L; // minimum transaction duration before the local modification time is touched again

    /**
     * After a commit, re-stamps rows of tableName whose local modification or available time
     * equals the committed transaction's start time, using the start time of a later transaction.
     * Moving the value forward lets a scan that compares the column against a since time, as
     * isVisibleOnNextContinueScan does, still see rows whose original stamp lay behind it.
     * Transactions shorter than the threshold are skipped.
     */
    public static void doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(final ExtendedConnection connection,
                                                                                     final long transactionStartTime,
                                                                                     final String tableName) {
        assert connection.getAutoCommit();
        // With the default 30000 ms, a transaction that ran 12 s returns here; one that ran 45 s
        // schedules the update.
        if(connection.getElapsedTime().toMillis() < doLaterTouchMinTransactionMillis) return;

        // The update runs later on a separate connection, so its transaction start time is later
        // than transactionStartTime.
        connection.getDataSource().executeLater(laterConnection -> {
            laterConnection.execute("UPDATE " + tableName +
                " SET [localModificationTime][localAvailableTime]=? " +
                "WHERE [localModificationTime][localAvailableTime]=?", statement -> {
                ((DefaultExtendedConnection)laterConnection).makeWritableDespiteMarkedReadOnly();
                // Parameter 1 is the new value and parameter 2 selects the rows: every row still
                // carrying the old start time gets the later connection's start time.
                statement.setTimestamp(1, laterConnection.getTransactionStartTime());
                statement.setTimestamp(2, transactionStartTime);
                statement.executeUpdate();
                laterConnection.commit();
            });
        });
    }

    /**
     * A row is visible when its local modification (or available) time is at or after sinceMillis:
     * with sinceMillis 1000, a stamp of exactly 1000 returns true. Long.MAX_VALUE always yields
     * false.
     */
    public static boolean isVisibleOnNextContinueScan(ExtendedResultSet resultSet, long sinceMillis) throws SQLException {
        if(sinceMillis == Long.MAX_VALUE) {
            // only look up the column, its value is not needed
            resultSet.findColumn("localModificationTime", "localAvailableTime");
            return false;
        }
        return resultSet.getTimeStampAsMillis(resultSet.findColumn("localModificationTime", "localAvailableTime")) >= sinceMillis;
    }

    /**
     * Marks the local modification time (or local available time) column as used.
     */
    public static void markLocalModificationTimeUsed(ExtendedResultSet resultSet) throws SQLException {
        resultSet.markColumnUsed(resultSet.findColumn("localModificationTime", "localAvailableTime"));
    }

    /**
     * Reads an int from a column that may be stored as text. Integer columns and NUMERIC columns
     * with scale 0 use getInt with -1 for null. Any other type is read as a string: null gives -1,
     * "12" gives 12, and "abc" raises an SQLException naming the column.
     */
    public static int readStringAsInt(ExtendedResultSet set, String columnName) throws SQLException {
        int column = set.findColumn(columnName);
        int columnType = set.getColumnType(column);
        // Only non-integer types that are not whole-number NUMERIC take the text path.
        if (!SqlUtils.isIntegerColumn(columnType) && (columnType != Types.NUMERIC || set.getMetaData().getScale(column) != 0)) {
            String text = set.getString(column);
            if (text == null) return -1;
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                throw new SQLException(columnName + " should be an integer " + text);
            }
        }
        return set.getInt(column, -1);
    }

    /**
     * wasNull refers to the read just done by readStringAsInt, so it must come right after it with
     * no other getter in between.
     */
    public static int readRequiredStringAsInt(ExtendedResultSet set, String columnName) throws SQLException {
        int value = readStringAsInt(set, columnName);
        SqlUtils.ensureNotNull(set.wasNull(), columnName);
        return value;
    }

    /**
     * Reports through the result set instead of throwing, so the caller continues with the next
     * row.
     */
    public static void logErrorForeignKeyMissing(ExtendedResultSet set, String fkName) {
        try {
            set.error(new SQLException("Can not find " + fkName + " in the index, local available time is not touched to actual commit time"));
        }
        catch (SQLRecoverableException e) {
            assert false; // Can not occur
        }
    }

    /**
     * executeUpdate throws when no row changed, so commit is reached only after at least one row
     * was updated.
     */
    public static void commitUpdate(ExtendedPreparedStatement statement) throws SQLException {
        executeUpdate(statement);
        commit(statement);
    }

    /**
     * Turns a zero-row update into an SQLException naming the statement.
     */
    public static void executeUpdate(ExtendedPreparedStatement statement) throws SQLException {
        if (tryExecuteUpdate(statement)) return;
        throw new SQLException("Failed to update " + statement);
    }

    /**
     * Commits when a row changed and rolls back otherwise, so the transaction is closed either way
     * and the result tells the caller whether to insert instead.
     */
    public static boolean tryCommitExecuteUpdate(ExtendedPreparedStatement statement) throws SQLException {
        boolean updated = tryExecuteUpdate(statement);
        if (updated) {
            commit(statement);
        }
        else {
            ObjectUtils.ignoreCloseable(statement.getConnection()).rollback();
        }
        return updated;
    }

    public static boolean tryExecuteUpdate(ExtendedPreparedStatement statement) throws SQLException {
        int rowCount = countExecuteUpdate(statement);
        return rowCount > 0;
    }

    /**
     * Fills the standard time parameters first, so callers only bind their own columns; returns
     * the JDBC update count.
     */
    public static int countExecuteUpdate(ExtendedPreparedStatement statement) throws SQLException {
        setDefaultUpdateParameters(statement);
        return statement.executeUpdate();
    }

    /**
     * Stamps the local modification time (or local available time, whichever parameter the
     * statement has) and modificationTime with the transaction start time, so every row written in
     * one transaction carries the same time.
     */
    private static void setDefaultUpdateParameters(ExtendedPreparedStatement statement) throws SQLException {
        ExtendedConnection connection = ObjectUtils.ignoreCloseable(statement.getConnection());
        long now = connection.getTransactionStartTime();
        statement.setTimestamp(statement.findParameter("localModificationTime", "localAvailableTime"), now);
        statement.setTimestamp("modificationTime", now);

        // Without this extra binding an MSSQL update statement would leave modificationTime_2
        // unset.
        if (connection.getDataSource().getDatabaseType() == DatabaseType.MSSQL) {
            // MSSQL update statements carry a second modification time parameter
            statement.setTimestamp("modificationTime_2", now);
        }
    }

    /**
     * Uses the transaction start time as creation time, so creationTime equals modificationTime
     * for a plain insert.
     */
    public static void executeInsert(ExtendedPreparedStatement statement) throws SQLException {
        long now = ObjectUtils.ignoreCloseable(statement.getConnection()).getTransactionStartTime();
        executeInsert(statement, now);
    }

    public static void commitInsert(ExtendedPreparedStatement statement) throws SQLException {
        executeInsert(statement);
        commit(statement);
    }

    public static void commitInsert(ExtendedPreparedStatement statement, long creationTime) throws SQLException {
        executeInsert(statement, creationTime);
        commit(statement);
    }

    public static void executeInsert(ExtendedPreparedStatement statement, long creationTime) throws SQLException {
        setDefaultInsertParameters(statement, creationTime);
        statement.executeUpdate();
    }

    /**
     * Same stamping as executeInsert, but the row is queued in the batch; the statement executes
     * the batch once its buffer is full.
     */
    public static void addInsertBatch(ExtendedPreparedStatement statement) throws SQLException {
        long now = ObjectUtils.ignoreCloseable(statement.getConnection()).getTransactionStartTime();
        addInsertBatch(statement, now);
    }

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
     * creationTime can differ from the transaction start, for example when createSchemaInfoRow
     * passes a script modification time, while both modification columns always get the
     * transaction start.
     */
    private static void setDefaultInsertParameters(ExtendedPreparedStatement statement, long creationTime) throws SQLException {
        statement.setTimestamp("creationTime", creationTime);
        long transactionStartTime = ObjectUtils.ignoreCloseable(statement.getConnection()).getTransactionStartTime();
        statement.setTimestamp("modificationTime", transactionStartTime);
        statement.setTimestamp(statement.findParameter("localModificationTime", "localAvailableTime"), transactionStartTime);
    }

    /**
     * The start time is read before commit ends the transaction, and the table name comes from the
     * statement; both are handed to the delayed touch.
     */
    public static void commit(ExtendedPreparedStatement statement) throws SQLException {
        ExtendedConnection connection = ObjectUtils.ignoreCloseable(statement.getConnection());
        String tableName = statement.getTableName();
        long transactionStartTime = connection.getTransactionStartTime();
        connection.commit();
        doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, transactionStartTime, tableName);
    }

    /**
     * For callers without a statement; the start time must still be read before commit.
     */
    public static void commit(ExtendedConnection connection, String tableName) throws SQLException {
        long transactionStartTime = connection.getTransactionStartTime();
        connection.commit();
        doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, transactionStartTime, tableName);
    }


    /**
     * A null data source is accepted and does nothing. The update marks the connection writable
     * first, since the data source may be marked read-only.
     */
    public static void updateLastDatabaseConnectionEndTime(final ExtendedDataSource databaseStartupDataSource) throws SQLException {
        if(databaseStartupDataSource == null) return;
        assert databaseStartupDataSource.isEmbedded();
        // If no row exists the insert writes one with a null start time and the current end time.
        databaseStartupDataSource.upsert("UPDATE LastDatabaseConnection SET endTime=?", statement -> {
                ((DefaultExtendedConnection)ObjectUtils.ignoreCloseable(statement.getConnection())).makeWritableDespiteMarkedReadOnly();
                statement.setTimestamp("endTime", System.currentTimeMillis());
                return tryCommitExecuteUpdate(statement);
            },
            "INSERT INTO LastDatabaseConnection (startTime, endTime)", statement -> {
                statement.setNull("startTime", Types.TIMESTAMP);
                statement.setTimestamp("endTime", System.currentTimeMillis());
                commitInsert(statement);
            });
    }

    /**
     * Sets startTime and clears endTime, so a row with a null end time marks a session that has
     * started but not yet recorded its end.
     */
    public static void updateLastDatabaseConnectionStartTime(final ExtendedDataSource mcDataSource) throws SQLException {
        assert mcDataSource != null;
        assert mcDataSource.getLocal().isEmbedded();
        mcDataSource.getLocal().upsert("UPDATE LastDatabaseConnection SET startTime=?, endTime=NULL", statement -> {
                statement.setTimestamp("startTime", System.currentTimeMillis());
                return tryCommitExecuteUpdate(statement);
            },
            "INSERT INTO LastDatabaseConnection (startTime, endTime[, singleRowKey])", statement -> {
                // singleRowKey 0 is the fixed key of the single LastDatabaseConnection row.
                statement.setInt("singleRowKey", 0);
                statement.setTimestamp("startTime", System.currentTimeMillis());
                statement.setNull("endTime", Types.TIMESTAMP);
                commitInsert(statement);
            });
    }


    /**
     * True when both arrays have the same length and every name appears in columnNames ignoring
     * case: {"a","b"} matches {"B","A"}. Membership alone is checked, so {"a","a"} also matches
     * {"a","b"}.
     */
    private static boolean equalsIgnoreCaseAndOrder(String[] names, String[] columnNames) {
        if (names.length != columnNames.length) return false;
        for (String name : names) {
            if (StringArrayUtils.indexOfIgnoreCase(columnNames, name) == -1) {
                return false; // column missing
            }
        }
        return true;
    }


    /**
     * On Linux the java.security.egd property is pointed at the urandom device before any driver
     * is used.
     */
    public static void initJdbc() {
        if (SystemUtils.IS_LINUX) {
            System.setProperty("java.security.egd", "file:/dev/./urandom");
        }

        // mark the DriverManager drivers as already initialized
        ExceptionUtils.uncheck((nl.ixvodex.util.function.Runnable) () -> {
            // Sets DriverManager's private static driversInitialized flag through reflection, so
            // DriverManager treats its driver loading as done; reflection failures are rethrown
            // unchecked by ExceptionUtils.uncheck.
            Field driversInitialized = DriverManager.class.getDeclaredField("driversInitialized");
            ReflectionUtils.putStaticBoolean(driversInitialized, true);
        });
    }


    // ----------- LocalMcId ----------------
    public static String getMcId(ExtendedDataSource dataSource) throws SQLException {
        return getMcId(dataSource, "unknown");
    }

    /**
     * Returns the mc id stored in LocalMcId, or the given default when the table or its row is
     * missing. The cache key pairs the data source identity with the LocalMcId modification time,
     * so a change to that table forces a new read.
     */
    public static String getMcId(ExtendedDataSource dataSource, String notFoundDefaultInitializationDbUnitTest) throws SQLException {

        Box<Long, Long> key = new Box<Long, Long>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("LocalMcId"));
        String mcId = MC_ID_CACHE.computeIfAbsent(key, //
            () -> dataSource.tryExecute(FewsSqlUtils::computeMcId), //
            box -> MemorySizeUtils.sizeOf((Object) box), //
            value -> MemorySizeUtils.sizeOf(value));

        // The sentinel from computeMcId is converted to the caller's default here, so the cache
        // stays valid for callers that pass different defaults.
        if (TextUtils.internEquals(mcId, UNKNOWN_MC_ID)) return notFoundDefaultInitializationDbUnitTest;
        return mcId;
    }


    /**
     * A separate String instance used as a marker for "no mc id", kept apart from any real id
     * text.
     */
    private static final String UNKNOWN_MC_ID = new String("UNKNOWN_MC_ID");
    private static final Cache<Box<Long, Long>, String> MC_ID_CACHE = new Cache<Box<Long, Long>, String>();

    /**
     * Returns the sentinel when LocalMcId is absent or has no row with singleRowKey 0; a stored
     * value wrapped in double quotes is rejected with an SQLException.
     */
    private static String computeMcId(ExtendedConnection connection) throws SQLException {
        ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
        if (!dataSource.tableExists("LocalMcId")) return UNKNOWN_MC_ID;

        String mcId = connection.parseSingleRow(//
            "SELECT mcId FROM LocalMcId WHERE singleRowKey=0", //
            set -> set.getRequiredString("mcId"), //
            UNKNOWN_MC_ID);

        if (mcId.startsWith("\"") && mcId.endsWith("\"")) {
            throw new SQLException("Please fix LocalMcId table, invalid mc id with quotes");
        }
        return mcId;
    }

    /**
     * Writes the mc id to the single LocalMcId row: the update callback reports through
     * tryCommitExecuteUpdate whether a row changed, and the insert callback creates the row with
     * singleRowKey 0.
     */
    public static void setMcId(ExtendedConnection connection, String mcId) throws SQLException {
        Arguments.require.notNull(mcId);
        // No write when the stored id already equals mcId. A missing row yields the sentinel,
        // which never equals a caller's id, so the write still happens.
        if (mcId.equals(computeMcId(connection))) return;
        connection.upsert("UPDATE LocalMcId SET mcId = ? WHERE singleRowKey = 0", statement -> {
            statement.setString("mcId", mcId);
            return tryCommitExecuteUpdate(statement);
        }, "INSERT INTO LocalMcId (mcId, singleRowKey)", statement -> {
            statement.setString("mcId", mcId);
            statement.setInt("singleRowKey", 0);
            commitInsert(statement);
        });
    }
    // END ---------- LocalMcId ----------------

    @Deprecated
    public static String getInsertSql(String tableName, String[] columnNames) {
        // Builds an insert with lower-cased, comma-separated column names and one "?" per column;
        // two columns give VALUES (?, ?).
        String[] paramnames = new String[columnNames.length];
        Arrays.fill(paramnames, "?");
        return "INSERT INTO " + tableName + " (" +
            TextUtils.join(columnNames, column -> column.toLowerCase(), ',', '\0') + ")" +
            " VALUES (" + TextUtils.join(paramnames, ", ") + ")";
    }

    // ----------- SchemaModificationTime ----------------
    public static long getSchemaModificationTime(ExtendedDataSource dataSource) throws SQLException {
        // Cached per data source and DatabaseSchemaInfo modification time; a miss computes the
        // value through tryExecute on a connection of its own.
        Box<Long, Long> key = new Box<Long, Long>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("DatabaseSchemaInfo"));
        Long modification = SCHEMA_MODIFICATION_TIME_CACHE.computeIfAbsent(key, //
            () -> dataSource.tryExecute(FewsSqlUtils::computeSchemaModificationTime), //
            MemorySizeUtils::sizeOf, //
            MemorySizeUtils::sizeOf);
        return modification;
    }

    public static long getSchemaModificationTime(final ExtendedConnection connection) throws SQLException {
        ExtendedDataSource ds = ObjectUtils.ignoreCloseable(connection.getDataSource());
        Box<Long, Long> key = new Box<Long, Long>(ds.getIdentityKey(), ds.getTableModificationTime("DatabaseSchemaInfo"));
        // Same cache as the data source overload, but a miss computes on the caller's connection,
        // inside its transaction.
        Long modification = SCHEMA_MODIFICATION_TIME_CACHE.computeIfAbsent(key, () -> computeSchemaModificationTime(connection), //
            MemorySizeUtils::sizeOf, //
            MemorySizeUtils::sizeOf);
        return modification;
    }


    /**
     * Use {@link #getSchemaModificationTime(ExtendedDataSource)} instead
     **/
    public static long computeSchemaModificationTime(ExtendedConnection connection) throws SQLException {
        // Falls back in three steps: the schemaModificationTime row of DatabaseSchemaInfo, then
        // the creation time in DatabaseCreateTime, then DateUtils.YEAR2000.
        ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
        if (dataSource.tableExists("DatabaseSchemaInfo")) {
            // Long.MIN_VALUE marks "no row", which sends the method on to the fallbacks.
            long schemaModificationTime = connection.parseSingleRow("SELECT schemaModificationTime FROM DatabaseSchemaInfo", set -> set.getRequiredTimeStampAsMillis("schemaModificationTime"), Long.MIN_VALUE);
            if (schemaModificationTime != Long.MIN_VALUE) return schemaModificationTime;
        }

        if (!dataSource.isEmbedded()) {
            log.debug("Central database is not upgraded to 2017.02, DatabaseSchemaInfo table missing or empty");
        }

        // fall back to the database creation time
        if (dataSource.tableExists("DatabaseCreateTime")) {
            // The bracketed column pair lets the query read either column name of
            // DatabaseCreateTime; column 1 is read by position, so either name works, and a
            // missing row gives YEAR2000.
            return connection.parseSingleRow("SELECT [creationTime][databaseCreateTime] FROM DatabaseCreateTime", set -> set.getTimeStampAsMillis(1), DateUtils.YEAR2000);
        }

        return DateUtils.YEAR2000;
    }

    private static final Cache<Box<Long, Long>, Long> SCHEMA_MODIFICATION_TIME_CACHE = new Cache<Box<Long, Long>, Long>();
    // END ---------- SchemaModificationTime ----------------

    // ----------- GlobalRowIdRegenerationTime ----------------
    public static long getGlobalRowIdRegenerationTime(final ExtendedDataSource dataSource) throws SQLException {
        // Keyed on the DatabaseSchemaInfo modification time, so setGlobalRowIdRegenerationTime
        // changes are picked up once that table's time moves.
        Box<Long, Long> key = new Box<Long, Long>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("DatabaseSchemaInfo"));
        Long modification = GLOBAL_ROW_ID_REGENERATION_TIME_CACHE.computeIfAbsent(key, () -> computeGlobalRowIdRegenerationTime(dataSource), //
            MemorySizeUtils::sizeOf, //
            MemorySizeUtils::sizeOf);
        return modification;
    }

    /**
     * Same fallback chain as computeSchemaModificationTime, but the value is read with
     * getTimeStampAsMillis rather than the required variant. A null column, read as Long.MIN_VALUE
     * like a missing row, also falls through. For a central database this case is logged as an
     * error, not a debug line.
     */
    public static long computeGlobalRowIdRegenerationTime(ExtendedDataSource dataSource) throws SQLException {
        if (dataSource.tableExists("DatabaseSchemaInfo")) {
            long globalRowIdRegenerationTime = dataSource.parseSingleRow("SELECT globalRowIdRegenerationTime FROM DatabaseSchemaInfo",
                set -> set.getTimeStampAsMillis("globalRowIdRegenerationTime"), Long.MIN_VALUE);
            if (globalRowIdRegenerationTime != Long.MIN_VALUE) return globalRowIdRegenerationTime;
        }

        if (!dataSource.isEmbedded()) {
            log.error("Central database globalRowIdRegenerationTime not set, check the schema validation and run the DatabaseInitializationTool");
        }

        // fall back to the database creation time
        if (dataSource.tableExists("DatabaseCreateTime")) {
            return dataSource.parseSingleRow("SELECT [creationTime][databaseCreateTime] FROM DatabaseCreateTime", set -> set.getTimeStampAsMillis(1), DateUtils.YEAR2000);
        }

        return DateUtils.YEAR2000;
    }

    private static final Cache<Box<Long, Long>, Long> GLOBAL_ROW_ID_REGENERATION_TIME_CACHE = new Cache<Box<Long, Long>, Long>();


    // END ---------- GlobalRowIdRegenerationTime ----------------

    private static final Cache<Box<Long, Long>, Boolean> MAINTENANCE_MODE_CACHE = new Cache<Box<Long, Long>, Boolean>();


    /**
     * Cached per data source and DatabaseSchemaInfo modification time, so each poll in the wait
     * loops costs a query only after that table changes.
     */
    public static boolean isMaintenanceMode(final ExtendedDataSource dataSource) throws SQLException {
        // empty callback, executed before the table modification time lookup
        dataSource.execute(connection -> {
        });
        Box<Long, Long> key = new Box<Long, Long>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("DatabaseSchemaInfo"));
        Boolean maintenance = MAINTENANCE_MODE_CACHE.computeIfAbsent(key, () -> computeMaintenanceMode(dataSource), //
            MemorySizeUtils::sizeOf, //
            MemorySizeUtils::sizeOf);
        return maintenance;
    }

    /**
     * True only when the row with singleRowKey 0 has a non-zero maintenanceRunning; a missing
     * table or row means false.
     */
    private static boolean computeMaintenanceMode(final ExtendedDataSource dataSource) throws SQLException {
        if (!dataSource.tableExists("DatabaseSchemaInfo")) return false;
        return dataSource.parseSingleRow("SELECT maintenanceRunning FROM DatabaseSchemaInfo WHERE singleRowKey=0", //
            set -> set.getInt("maintenanceRunning") != 0, //
            Boolean.FALSE);
    }


    /**
     * Reads this data source's own mc id entry from LiveMcAvailabilities; no entry means no
     * failover.
     */
    private static boolean computeIsFailoverMode(final ExtendedDataSource dataSource) throws Exception {
        LiveMcAvailabilitiesTable table = new LiveMcAvailabilitiesTable(dataSource);
        LiveMcAvailability mcAvailability = table.getMcAvailability(getMcId(dataSource));
        if (mcAvailability == null) return false;
        return mcAvailability.isFailover();
    }


    /**
     * Embedded databases are never in failover. Others are cached per data source and
     * LiveMcAvailabilities modification time.
     */
    public static boolean isFailover(final ExtendedDataSource dataSource) throws Exception {
        if (dataSource.isEmbedded()) return false;
        // empty callback, executed before the table modification time lookup
        dataSource.execute(connection -> {
        });
        Box<Long, Long> key = new Box<Long, Long>(dataSource.getIdentityKey(), dataSource.getTableModificationTime("LiveMcAvailabilities"));
        Boolean failover = FAILOVER_CACHE.computeIfAbsent(key, () -> computeIsFailoverMode(dataSource), //
            MemorySizeUtils::sizeOf, //
            MemorySizeUtils::sizeOf);
        return failover;
    }

    private static final Cache<Box<Long, Long>, Boolean> FAILOVER_CACHE = new Cache<Box<Long, Long>, Boolean>();

    /**
     * Throws SynchSwitchedOff instead of returning false.
     */
    public static void ensureSynchSwitchedOn(final ExtendedDataSource source, final ExtendedDataSource target) throws SQLException {
        if (isSynchSwitchedOn(source, target)) return;
        throw new SynchSwitchedOff();
    }


    /**
     * Synchronization into an embedded target always counts as switched on. Otherwise the target's
     * McSynchStatus row for the source mc id decides.
     */
    public static boolean isSynchSwitchedOn(final ExtendedDataSource source, final ExtendedDataSource target) throws SQLException {
        if (target.isEmbedded()) return true;

        // empty callbacks, executed before the table modification time lookup
        source.execute(connection -> {
        });
        target.execute(connection -> {
        });
        // The key holds both identities and the target's McSynchStatus modification time, since
        // one target may hold rows for several sources.
        TripleBox<Long, Long, Long> key = new TripleBox<Long, Long, Long>(//
            source.getIdentityKey(), //
            target.getIdentityKey(), //
            target.getTableModificationTime("McSynchStatus"));
        Boolean switchedOn = SYNCH_SWITCHED_ON_CACHE.computeIfAbsent(key, () -> computeSynchSwitchedOn(source, target), //
            MemorySizeUtils::sizeOf, //
            MemorySizeUtils::sizeOf);
        return switchedOn;
    }


    private static final Cache<TripleBox<Long, Long, Long>, Boolean> SYNCH_SWITCHED_ON_CACHE = new Cache<TripleBox<Long, Long, Long>, Boolean>();

    /**
     * A missing McSynchStatus row for the source mc id means switched off, not on.
     */
    private static boolean computeSynchSwitchedOn(ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        String sourceMcId = getMcId(source);
        return target.parseSingleRow("SELECT enabled FROM McSynchStatus WHERE remoteMcId=?", //
            statement -> {
                statement.setString("remoteMcId", sourceMcId);
            }, set -> set.getInt("enabled") != 0, Boolean.FALSE);
    }


    /**
     * Updates every DatabaseSchemaInfo row without a WHERE clause; commitUpdate throws when the
     * table has no row.
     */
    public static void setGlobalRowIdRegenerationTime(final ExtendedDataSource dataSource, final long globalRowIdRegenerationTime) throws SQLException {
        dataSource.execute("UPDATE DatabaseSchemaInfo SET globalRowIdRegenerationTime = ?", (connection, statement) -> {
            ((DefaultExtendedConnection)connection).makeWritableDespiteMarkedReadOnly();
            statement.setTimestamp("globalRowIdRegenerationTime", globalRowIdRegenerationTime);
            commitUpdate(statement);
        });
    }

    /**
     * Same pattern as setGlobalRowIdRegenerationTime, for schemaModificationTime.
     */
    public static void setSchemaModificationTime(final ExtendedDataSource dataSource, final long schemaModificationTime) throws SQLException {
        dataSource.execute("UPDATE DatabaseSchemaInfo SET schemaModificationTime = ?", (connection, statement) -> {
            ((DefaultExtendedConnection)connection).makeWritableDespiteMarkedReadOnly();
            statement.setTimestamp("schemaModificationTime", schemaModificationTime);
            commitUpdate(statement);
        });
    }

    /**
     * Returns true if the schema was created in an empty database.
     */
    public static boolean updateDatabaseSchema(ExtendedDataSource extendedDataSource, boolean force) throws SQLException, IOException {
        // Skip when the schema was already updated with the current scripts.
        long creationTime = extendedDataSource.tableExists("DatabaseSchemaInfo") ? extendedDataSource.parseSingleRow("SELECT creationTime FROM DatabaseSchemaInfo", set -> set.getRequiredTimeStampAsMillis("creationTime"), Long.MIN_VALUE) : Long.MIN_VALUE;
        // The stored creationTime is compared with the newer of the two script resource
        // modification times; a missing resource fails fast through requireNonNull.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        long createIsoLastModifiedTime = Objects.requireNonNull(classLoader.getResource("create_iso.sql")).openConnection().getLastModified();
        long updateIsoLastModifiedTime = Objects.requireNonNull(classLoader.getResource("update_iso.sql")).openConnection().getLastModified();
        // Example: create_iso.sql stamped T1 and update_iso.sql stamped T2 later give T2. After a
        // forced run stores T2, the next start returns at the equality check without running any
        // script.
        long lastModifiedTime = Math.max(createIsoLastModifiedTime, updateIsoLastModifiedTime);
        if (creationTime == lastModifiedTime) return false;

        // Runs the scripts and learns whether the database was empty before.
        boolean upgrade = alwaysUpdateDatabaseSchema(extendedDataSource);
        // Without force the scripts still run, but creationTime is not recorded, so the next call
        // runs them again.
        if (!force) return upgrade;

        // An empty database has no DatabaseSchemaInfo row yet, so one is inserted with the script
        // time as creation time.
        if (upgrade) {
            createSchemaInfoRow(extendedDataSource, lastModifiedTime);
            return true;
        }

        // An upgraded database stores the new script time in its existing row; if no row was
        // updated, one is inserted instead.
        boolean updated = extendedDataSource.tryExecute("UPDATE DatabaseSchemaInfo SET creationTime = ?", (connection, statement) -> {
            statement.setTimestamp("creationTime", lastModifiedTime);
            return tryCommitExecuteUpdate(statement);
        });
        if (!updated) {
            createSchemaInfoRow(extendedDataSource, lastModifiedTime);
        }

        return false;
    }


    /**
     * Brings the schema up to date and returns whether the database had no tables. Empty databases
     * can be restored from a zipped backup under the user's home directory, which is valid only
     * while its file time equals create_iso.sql's modification time. Otherwise the update script
     * and then the create script run against the existing table names. A fresh empty database is
     * backed up afterwards for the next run.
     */
    private static boolean alwaysUpdateDatabaseSchema(ExtendedDataSource extendedDataSource) throws SQLException, IOException {
        Set<String> existingTableNames = extendedDataSource.tryExecute(connection -> SqlUtils.getUpperCaseTableNames(connection));
        boolean empty = existingTableNames.isEmpty();

        // Only create_iso.sql's time is used here, so a change to update_iso.sql alone does not
        // invalidate the backup.
        long lastModifiedTime = Objects.requireNonNull(Thread.currentThread().getContextClassLoader().getResource("create_iso.sql")).openConnection().getLastModified();
        File cacheFile = extendedDataSource.getFile();
        // With no database file there is no backup path, so backupExists stays false and no backup
        // is written.
        File backupDbFile = cacheFile == null ? null : new File(System.getProperty("user.home"), ".fews/empty_db/" + cacheFile.getName() + ".zip");
        boolean backupExists = cacheFile != null && backupDbFile.lastModified() == lastModifiedTime;


        // An empty database with a matching backup is restored and skips both scripts.
        if (empty && backupExists) {
            extendedDataSource.restore(backupDbFile);
        }

        if (!empty) {
            SqlScript updateScript = new SqlScript("update_iso.sql");
            extendedDataSource.execute(connection -> updateScript.execute(connection, existingTableNames));
            // When TimeSeries already has a globalRowId column but no unique index on it, every
            // existing table gets a unique globalRowId index named after the table.
            if (extendedDataSource.getTableMetaData("TimeSeries").containsColumn("globalRowId") && null == extendedDataSource.getIndexName("TimeSeries", true, "globalRowId")) {
                log.info("Create indices on globalRowId");
                CollectionUtils.forEach(existingTableNames, tableName ->
                    extendedDataSource.commit(String.format("CREATE UNIQUE INDEX %s ON %s (globalRowId)", tableName, tableName)));
            }
        }
        // The create script adds missing tables, with listeners that add default columns around
        // each table creation.
        if (!empty || !backupExists) {
            SqlScript createScript = new SqlScript("create_iso.sql");
            final DefaultColumnsCreationUtil defaultColumnsCreationUtil = new DefaultColumnsCreationUtil();
            createScript.setBeforeTableCreateListener(defaultColumnsCreationUtil::beforeTableCreate);
            createScript.setAfterTableCreatedListener(DefaultColumnsCreationUtil::afterTableCreated);
            extendedDataSource.execute(connection -> createScript.execute(connection, existingTableNames));
        }

        // An old backup is deleted and a new one written and stamped with the script time, so the
        // next empty database with this file name can be restored.
        if (empty && !backupExists && backupDbFile != null) {
            FileUtils.deleteIfExists(backupDbFile);
            FileUtils.ensureDirExists(backupDbFile.getParentFile());
            extendedDataSource.backup(backupDbFile);
            FileUtils.setLastModified(backupDbFile, lastModifiedTime);
        }
        return empty;
    }


    /**
     * Inserts the single DatabaseSchemaInfo row with both maintenance times set to now and
     * creationTime set to the given value through commitInsert. updateDatabaseSchema later
     * compares that value with the script times. When the local data source is not embedded,
     * nothing is written.
     */
    public static void createSchemaInfoRow(final ExtendedDataSource extendedDataSource, long creationTime) throws SQLException {
        assert extendedDataSource.isEmbedded();
        if (!extendedDataSource.getLocal().isEmbedded()) return;
        extendedDataSource.getLocal().execute("INSERT INTO DatabaseSchemaInfo(singleRowKey, schemaModificationTime, globalRowIdRegenerationTime)", (Consumer<ExtendedPreparedStatement>) statement -> {
            statement.setInt("singleRowKey", 0);
            long now = System.currentTimeMillis();
            statement.setTimestamp("schemaModificationTime", now);
            statement.setTimestamp("globalRowIdRegenerationTime", now);
            commitInsert(statement, creationTime);
        });
    }

    /**
     * Throws MaintenanceModeDetected instead of returning a flag.
     */
    public static void ensureNoMaintenanceMode(final ExtendedDataSource dataSource) throws SQLException {
        if (!isMaintenanceMode(dataSource)) return;
        throw new MaintenanceModeDetected();
    }

    /**
     * Blocks the calling thread while the database is in maintenance mode. It polls every 10 s and
     * logs the reminder through a Scheduler with a 3600000 ms period instead of on every poll. E
     * is never thrown by this body.
     */
    public static <E extends Throwable> void waitWhileMaintenanceMode(final ExtendedDataSource dataSource, String componentName) throws SQLException, E {
        if (!isMaintenanceMode(dataSource)) return;
        log.warn("Detected maintenance mode, " + componentName + " suspended until maintenance mode has ended");
        ElapsedTime elapsed = ElapsedTime.start();
        Scheduler scheduler = new Scheduler(3600000L);
        while (true) {
            ThreadUtils.sleep(10000L);
            if (!isMaintenanceMode(dataSource)) break;
            scheduler.runIfDue(() -> log.warn(componentName + " cannot continue since maintenance mode is still active"));
        }
        // After resuming, the metadata cache is cleared so later lookups reread table metadata.
        log.info("Resuming %s from maintenance mode after %s", componentName, elapsed);
        ((DefaultExtendedDataSource)dataSource).clearMetaDataCache();
    }


    private static String getMcSynchComponentId(ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        String componentId = "Synchronization from " + getMcId(source) + " to " + getMcId(target);
        if (componentId.length() > 64) componentId = TextUtils.left(componentId, 64); // truncate to 64 characters
        return componentId;
    }


    private static String getMcSynchEventCode(String prefix, ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        String eventCode = prefix + "." + getMcId(source) + "." + getMcId(target);
        if (eventCode.length() > 64) eventCode = TextUtils.left(eventCode, 64); // truncate to 64 characters
        return eventCode;
    }


    /**
     * An embedded target never waits. Otherwise the thread blocks, polling every 10 s, while
     * either side is in maintenance, then clears both metadata caches.
     */
    public static void waitWhileMaintenanceMode(ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        if (target.isEmbedded()) return;
        boolean sourceMaintenance = isMaintenanceMode(source);
        boolean tragetMaintenance = isMaintenanceMode(target);
        if (!sourceMaintenance && !tragetMaintenance) return;

        String synchs = getMcSynchComponentId(source, target);
        // The suspend event code is logged only when the target is not in maintenance, that is
        // when the wait is caused by the source alone.
        String sourcePrefix = (tragetMaintenance) ? "" : getMcSynchEventCode("SYSLOG.McSynchSuspended", source, target) + ": ";
        log.warn(sourcePrefix + synchs + " suspended until maintenance mode ended");
        do {
            ThreadUtils.sleep(10000L);
        }
        while (isMaintenanceMode(source) || isMaintenanceMode(target));
        String targetPrefix = getMcSynchEventCode("SYSLOG.McSynchResumed", source, target);
        log.info(targetPrefix + ": Resuming " + synchs + " after maintenance mode ended");
        ((DefaultExtendedDataSource)source).clearMetaDataCache();
        ((DefaultExtendedDataSource)target).clearMetaDataCache();
    }

    /**
     * Blocks, polling every 10 s, until the target's McSynchStatus enables the source again; the
     * event codes mark the suspend and resume in the log.
     */
    public static void waitWhileSwitchedOff(ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        if (isSynchSwitchedOn(source, target)) return;
        String synchPrefix = getMcSynchComponentId(source, target);
        log.warn(getMcSynchEventCode("SYSLOG.McSynchSuspended", source, target) + ": " + synchPrefix + " suspended until failover ended until switched on in the admin interface");
        do {
            ThreadUtils.sleep(10000L);
        } while (!isSynchSwitchedOn(source, target));
        log.info(getMcSynchEventCode("SYSLOG.McSynchResumed", source, target) + ": Resuming " + synchPrefix);
    }


    /**
     * Last failover state per source/target identity pair, used only to log transitions.
     */
    private static final Map<Box<Long, Long>, Boolean> FAILOVER_STATUS = new HashMap<Box<Long, Long>, Boolean>();

    /**
     * Returns whether either side is in failover and logs only when that state differs from the
     * previous call for the same pair; the first call for a pair always logs.
     */
    public static boolean detectAndLogFalseFailover(ExtendedDataSource source, ExtendedDataSource target) throws Exception {
        if (target.isEmbedded()) return false;

        boolean fewsFailover = isFailover(source);
        boolean cmsFailover = isFailover(target);

        boolean failover = (fewsFailover || cmsFailover);
        Box<Long, Long> key = new Box<Long, Long>(source.getIdentityKey(), target.getIdentityKey()); //
        Boolean oldFailover = FAILOVER_STATUS.put(key, failover);
        if (oldFailover == null || oldFailover.booleanValue() != failover) {
            String synchPrefix = getMcSynchComponentId(source, target);
            if (failover) {
                // Labels which side is in failover: both, only the source, or only the target.
                String details = (fewsFailover && cmsFailover) ? "both" : (fewsFailover) ? "src" : "dst";
                log.warn(getMcSynchEventCode("SYSLOG.RemoteMcFailoverStarted", source, target) + ": Forecast data synchronisation for " + synchPrefix + " suspended until failover (" + details + ") ended, only status is to be synchronized.");
            }
            else {
                log.info(getMcSynchEventCode("SYSLOG.RemoteMcFailoverEnded", source, target) + ": Resuming forecast data synchronisation " + synchPrefix + " after failover");
            }
        }
        return failover;
    }

    private static final Map<Box<Long, Long>, Boolean> SWITCHED_OFF_STATUS = new HashMap<Box<Long, Long>, Boolean>();


    /**
     * Returns true while synchronization is switched off, logging only on a change of state, as
     * detectAndLogFalseFailover does.
     */
    public static boolean detectAndLogSwitchedOff(ExtendedDataSource source, ExtendedDataSource target) throws SQLException {
        if (target.isEmbedded()) return false;
        boolean switchedOn = isSynchSwitchedOn(source, target);
        Box<Long, Long> key = new Box<Long, Long>(source.getIdentityKey(), target.getIdentityKey()); //
        Boolean oldSwitchedOn = SWITCHED_OFF_STATUS.put(key, switchedOn);
        if (oldSwitchedOn == null || oldSwitchedOn.booleanValue() != switchedOn) {
            String synchPrefix = getMcSynchComponentId(source, target);
            if (!switchedOn) {
                log.warn(getMcSynchEventCode("SYSLOG.McSynchSuspended", source, target) + ": Forecast data synchronisation for " + synchPrefix + " suspended until switched on in the admin interface, only status is to be synchronized.");
            }
            else {
                log.info(getMcSynchEventCode("SYSLOG.McSynchResumed", source, target) + ": Resuming forecast data synchronisation " + synchPrefix + " after being switched off in the admin interface");
            }
        }
        return !switchedOn;
    }

    /**
     * While switched off, failover is neither checked nor logged. Otherwise failover detection
     * runs for its logging only, so this method returns true just for the switched-off case.
     */
    public static boolean detectAndLogForecastDataSynchronizationSuspended(ExtendedDataSource source, ExtendedDataSource target) throws Exception {
        if (detectAndLogSwitchedOff(source, target)) return true; // Do not log failover while switched off
        if (detectAndLogFalseFailover(source, target)) return false;
        return false;
    }


    /**
     * Builds a diagnostic query that joins the parent row to its child rows. The list holds
     * triples of child table, child column and parent column, and the child table comes from the
     * first triple. For the triple (Child, parentId, id) it yields: SELECT p.id, ...max times...
     * FROM Parent p,Child c WHERE p.globalRowId=? AND p.id=c.parentId GROUP BY p.id. An empty list
     * gives null.
     */
    private static String getLogDebugChildRowsSql(ExtendedConnection connection, String rootTableName, //
        ArrayList<String> foreignKeyColunms) throws SQLException {
        if (foreignKeyColunms.isEmpty()) return null;
        String childTableName = foreignKeyColunms.get(0);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // Only whole triples are used; leftover entries after the last full triple are ignored.
        int metaDataColumns = foreignKeyColunms.size() / 3;
        for (int i = 0; i < metaDataColumns * 3; i += 3) {
            String parentColumn = foreignKeyColunms.get(i + 2);
            if (i > 0) sql.append(", ");
            sql.append("p.").append(parentColumn);
        }
        sql.append(", MAX(p.modificationTime) as p_mt, MAX(p.localModificationTime) AS p_lmt, MAX(p.creationTime) AS p_ct");
        // expiryTime maxima are added only for tables that have that column.
        if (SqlUtils.columnExists(connection, rootTableName, "expiryTime")) sql.append(", MAX(p.expiryTime) AS p_et");
        sql.append(", MAX(c.globalRowId) AS c_rowId, MAX(c.modificationTime) as c_mt, MAX(c.localModificationTime) AS c_lmt, MAX(c.creationTime) AS c_ct");
        if (SqlUtils.columnExists(connection, childTableName, "expiryTime")) sql.append(", MAX(c.expiryTime) AS c_et");
        sql.append(" FROM ").append(rootTableName).append(" p,");
        sql.append(childTableName).append(" c");
        sql.append(" WHERE p.globalRowId=?");
        metaDataColumns = foreignKeyColunms.size() / 3;
        for (int i = 0; i < metaDataColumns * 3; i += 3) {
            String childColumn = foreignKeyColunms.get(i + 1);
            String parentColumn = foreignKeyColunms.get(i + 2);
            sql.append(" AND ").append("p.").append(parentColumn).append("=c.").append(childColumn);
        }
        sql.append(" GROUP BY ");
        metaDataColumns = foreignKeyColunms.size() / 3;
        for (int i = 0; i < metaDataColumns * 3; i += 3) {
            String parentColumn = foreignKeyColunms.get(i + 2);
            if (i > 0) sql.append(", ");
            sql.append("p.").append(parentColumn);
        }
        return sql.toString();
    }

    /**
     * Appends every row and column into one message and logs it once; nothing is logged when the
     * level is disabled or the result set is empty.
     */
    private static void logResultSet(String message, ExtendedResultSet set, Level level) throws SQLException {
        if (!log.isEnabled(level)) return;
        int columnCount = set.getColumnCount();
        StringBuilder logMessage = new StringBuilder();
        // Timestamps are printed in GMT with millisecond precision.
        FastDateFormat formatter = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null);
        while (set.next()) {
            for (int i = 0; i < columnCount; i++) {
                if (i > 0) logMessage.append(", ");
                logMessage.append(set.getColumnName(i + 1)).append('=');
                // Types outside this switch are not read; their type number is printed instead.
                switch (set.getColumnType(i + 1)) {
                    case Types.BIT:
                    case Types.TINYINT:
                        logMessage.append(set.getInt(i + 1));
                        break;
                    case Types.BIGINT:
                    case Types.NUMERIC:
                    case Types.INTEGER:
                        logMessage.append(set.getLong(i + 1));
                        break;
                    case Types.VARCHAR:
                        logMessage.append(set.getString(i + 1));
                        break;
                    case Types.TIMESTAMP:
                        long value = set.getTimeStampAsMillis(i + 1);
                        // A null timestamp is read as Long.MIN_VALUE and printed as "none".
                        if (value == Long.MIN_VALUE) logMessage.append("none");
                        else logMessage.append(formatter.format(value));
                        break;
                    default:
                        logMessage.append("Unsupported type " + set.getColumnType(i + 1));
                }
            }
        }
        if (logMessage.length() > 0) log.log(level, message + logMessage.toString());
    }

    /**
     * Logs the child rows that still reference a parent row after a failed delete. When
     * foreignKeyConstraintName is non-null, only foreign keys whose names occur in it are
     * examined; deleteRows passes the SQL error message here.
     */
    public static void logForeignKeyViolationCausingChildRows(ExtendedConnection connection, String parentTableName,
        long parentGlobalRowId, String foreignKeyConstraintName, Level level) throws SQLException {
        if (!log.isEnabled(level)) return;
        // Table names are passed to getExportedKeys in the case each database stores them: lower
        // case for PostgreSQL, upper case for Oracle, unchanged otherwise.
        String name = connection instanceof PostgreSqlExtendedConnection ? parentTableName.toLowerCase() : connection instanceof OracleExtendedConnection ? parentTableName.toUpperCase() : parentTableName;
        Map<String, ArrayList<String>> foreignColumns = new HashMap<String, ArrayList<String>>();
        try (ResultSet meta = connection.getMetaData().getExportedKeys(connection.getCatalog(), connection.getSchema(), name)) {
            while (meta.next()) {
                String foreignKeyName = meta.getString("FK_NAME");
                if (foreignKeyName == null) continue;
                // contains is a substring test, so a foreign key name anywhere in the given text
                // matches.
                if (foreignKeyConstraintName != null && !foreignKeyConstraintName.contains(foreignKeyName)) {
                    log.debug("Skipping %s", foreignKeyName);
                    continue;
                }

                // Each exported key column adds one triple to its foreign key's list, in the order
                // getLogDebugChildRowsSql reads them.
                ArrayList<String> keyColumns = foreignColumns.computeIfAbsent(foreignKeyName, key -> new ArrayList<String>());
                keyColumns.add(meta.getString("FKTABLE_NAME"));
                keyColumns.add(meta.getString("FKCOLUMN_NAME"));
                keyColumns.add(meta.getString("PKCOLUMN_NAME"));
            }
        }

        foreignColumns.entrySet().forEach(entry -> {
            try {
                String nullSafeSql = getLogDebugChildRowsSql(connection, parentTableName, entry.getValue());
                if (nullSafeSql == null) return;
                connection.executeQuery(nullSafeSql, statement -> {
                    statement.setLong(1, parentGlobalRowId);
                }, set -> logResultSet("Foreign key violation caused by one or more child records in table " + //
                    entry.getValue().get(0) + ": ", set, level));
            }
            catch (SQLException e) {
                // A failure for one foreign key is logged and the remaining keys are still tried.
                log.error("Could not find violated foreignKey %s", e);
            }
        });
    }


    /**
     * Opens one data source transaction, marks the connection writable and delegates to the
     * connection overload; an empty id set opens no connection.
     */
    public static void deleteRows(ExtendedDataSource dataSource, String origin, long localIntId, final String tableName, RowIdSet globalRowIds, RowIdSet localDeletedRowIds, RowIdSet remoteDeletedRowIds) throws SQLException {
        if (globalRowIds.isEmpty()) return;
        dataSource.execute(connection -> { // start transaction
            ((DefaultExtendedConnection)connection).makeWritableDespiteMarkedReadOnly();
            deleteRows(connection, origin, localIntId, tableName, globalRowIds, localDeletedRowIds, remoteDeletedRowIds);
        });
    }


    /**
     * Deletes the given rows in chunks of 20 and retries the rows of failed chunks one by one,
     * committing after each statement. Deleted ids go to localDeletedRowIds and undeletable ones
     * to remoteDeletedRowIds. How a failure is reported depends on whether the rows are local and
     * whether the origin is an amalgamate import.
     */
    public static void deleteRows(ExtendedConnection connection, String origin, long localIntId, final String tableName, RowIdSet globalRowIds, RowIdSet localDeletedRowIds, RowIdSet remoteDeletedRowIds) throws SQLException {
        if (globalRowIds.isEmpty()) return;
        // remoteDeletedRowIds may already hold ids from earlier calls, so only growth past this
        // size counts as failures of this call.
        final int failCountBefore = remoteDeletedRowIds.size();
        final RowIdSet rowIdsToDelete = new RowIdSet();
        // The placeholder count must stay 20 to match forEachChunk(20) and the 20 parameters bound
        // in deleteGlobalRowIds.
        final String deleteInSql = "DELETE FROM " + tableName + " WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Failed chunks land in rowIdsToDelete, passed in the remoteDeletedRowIds slot of
        // deleteGlobalRowIds, for the retry below.
        connection.execute(deleteInSql, statement -> globalRowIds.forEachChunk(20, idsToDelete ->
            deleteGlobalRowIds(statement, idsToDelete, localDeletedRowIds, rowIdsToDelete)));
        // retry the rows of failed chunks one by one
        if (rowIdsToDelete.isEmpty()) return;
        SQLException[] sqlException = new SQLException[]{null};
        // Rows count as local when localIntId % 100 equals this database's id, for example 317 and
        // 17 on a database with id 17.
        boolean isLocal = localIntId % 100 == getDatabaseIntId(connection);
        final boolean isDuringAmalgamate = origin.startsWith("ImportAmalgamate");
        // Each id of a failed chunk is deleted in its own transaction, so one blocked row no
        // longer rolls back its neighbours.
        connection.execute("DELETE FROM " + tableName + " WHERE globalRowId = ?", statement -> rowIdsToDelete.forEach(deleteGlobalRowId -> {
            try {
                statement.setLong("globalRowId", deleteGlobalRowId);
                int deleteCount = statement.executeUpdate();
                connection.commit();
                if (deleteCount > 0) localDeletedRowIds.add(deleteGlobalRowId);
            }
            catch (SQLRecoverableException e) {
                // Recoverable errors escape both loops; only other SQL errors are treated as a row
                // that cannot be deleted.
                throw e;
            }
            catch (SQLException e) {
                connection.rollback();
                remoteDeletedRowIds.add(deleteGlobalRowId);
                // && binds tighter than ||: during amalgamate every failure is kept and logged,
                // otherwise only the first failure of a local delete.
                if (isDuringAmalgamate || isLocal && sqlException[0] == null) {
                    sqlException[0] = e;
                    FewsSqlUtils.logForeignKeyViolationCausingChildRows(connection, tableName, deleteGlobalRowId, e.getMessage(), Level.WARN);
                }
            }
        }));
        // Ids that a later attempt deleted are removed from the failure set.
        remoteDeletedRowIds.removeAll(localDeletedRowIds);
        // Example: 5 failures before the call and 8 after gives countFailed 3.
        int countFailed = remoteDeletedRowIds.size() - failCountBefore;
        if (countFailed == 0) return;
        final String errorMessages = sqlException[0] == null ? "" : sqlException[0].getMessage();
        String message = String.format("Failed to delete %s from table %s for %s and globalRowId %s\n%s", countFailed, tableName, origin, localIntId, errorMessages);
        // A local failure during amalgamate throws; a local or amalgamate failure alone is a
        // warning; other remote failures are logged at debug.
        if (isLocal && isDuringAmalgamate) {
            throw new RuntimeException("Amalgamate.Error " + message);
        }
        else if (isLocal || isDuringAmalgamate) {
            // warning for local deletes, debug for remote deletes
            log.warn(message);
        }
        else {
            log.debug(message);
        }
    }

    /**
     * Binds one chunk to the 20 placeholders and commits, or rolls back and records the whole
     * chunk as failed on any non-recoverable SQL error.
     */
    private static void deleteGlobalRowIds(final ExtendedPreparedStatement statement, final long[] idsToDelete, RowIdSet localDeletedRowIds, RowIdSet remoteDeletedRowIds) throws SQLException {
        try {
            final int bufferLimit = idsToDelete.length;
            for (int col = 0; col < 20; col++) {
                // Short chunks are padded with their first id: [7,8,9] binds 7,8,9 and then 7 in
                // the other 17 slots, which deletes nothing extra.
                statement.setLong(col + 1, col < bufferLimit ? idsToDelete[col] : idsToDelete[0]);
            }
            statement.executeUpdate();
            ObjectUtils.ignoreCloseable(statement.getConnection()).commit();
            localDeletedRowIds.addAll(idsToDelete);
        }
        catch (SQLRecoverableException e) {
            throw e;
        }
        catch (SQLException e) {
            ObjectUtils.ignoreCloseable(statement.getConnection()).rollback();
            remoteDeletedRowIds.addAll(idsToDelete);
        }
    }

    /**
     * A database without TimeSeries counts as new. Otherwise the last table of ALL_TABLES that
     * exists decides, by whether it has a globalRowId column.
     */
    public static boolean is201702OrNewerDatabase(ExtendedDataSource extendedDataSource) throws SQLException {
        if (!extendedDataSource.tableExists("TimeSeries")) return true;
        // The loop stops before index 0, so the first table of the script is never probed; when no
        // later table exists the result is true.
        for (int i = ALL_TABLES.size() - 1; i > 0; i--) {
            String lastTableName = ALL_TABLES.get(i);
            if (!extendedDataSource.tableExists(lastTableName)) continue;
            Names metaData = extendedDataSource.getTableColumnNames(lastTableName);
            return metaData.contains("globalRowId");
        }
        return true;
    }


    /**
     * Decided by the presence of the ComponentLogFileSnapshots table, again treating a database
     * without TimeSeries as new.
     */
    public static boolean is201802OrNewerDatabase(ExtendedDataSource extendedDataSource) throws SQLException {
        if (!extendedDataSource.tableExists("TimeSeries")) return true;
        return extendedDataSource.tableExists("ComponentLogFileSnapshots");
    }


    /**
     * TimeSeries must have both the z and blobGZipCompressionRatio columns.
     */
    public static boolean is201902OrNewerDatabase(ExtendedDataSource extendedDataSource) throws SQLException {
        if (!extendedDataSource.tableExists("TimeSeries")) return true;
        Names metaData = extendedDataSource.getTableColumnNames("TimeSeries");
        return metaData.contains("z") && metaData.contains("blobGZipCompressionRatio");
    }


    /**
     * Truncates the user id to at most 30 characters.
     */
    public static String getTruncatedUserId(String userId) {
        return TextUtils.leftUtf(userId, 30);
    }

    public static String getTruncatedUserId() {
        return getTruncatedUserId(SystemUtils.getUserDisplayName());
    }

    /**
     * Compares the user id with the truncated id of the current user.
     */
    public static boolean matchesUserId(String userId) {
        // Compares with the truncated display name of the current user, so a stored id that was
        // truncated the same way still matches.
        return TextUtils.equals(userId, getTruncatedUserId());
    }


    /**
     * ROWS_TEXT[i] is the label for ROWS[i]; the two arrays must stay the same length and order.
     */
    private static final String[] ROWS_TEXT = new String[]{"50", "100", "500", "1k", "5k", "10k", "50k", "100k"};
    private static final int[] ROWS = new int[]{50, 100, 500, 1000, 5000, 10000, 50000, 100000};
    /**
     * One concurrent map per bucket caches the decorated text for each SQL string, so each SQL
     * text is decorated once per bucket.
     */
    private static final Map<String, String>[] DECORATE_SQL_WITH_NUMBER_OF_ROWS_CACHE = Clasz.maps.withInitial(ROWS.length, ConcurrentHashMap::new);

    /**
     * Chooses the ROWS entry that binarySearchClosest returns for rows and labels the first select
     * column with it, for example "rows=1k" for the 1000 bucket.
     */
    public static String decorateSqlWithNumberOfRows(String sql, int rows) {
        int bucketIndex = IntArrayUtils.binarySearchClosest(ROWS, rows);
        return DECORATE_SQL_WITH_NUMBER_OF_ROWS_CACHE[bucketIndex].computeIfAbsent(sql, s -> decorateSql(sql, "rows=" + ROWS_TEXT[bucketIndex]));
    }


    /**
     * MILLIS[i] holds the maximum millis of UNITS[i], so a bucket index maps back to its unit.
     */
    private static final TimeUnit[] UNITS = new TimeUnit[]{TimeUnit.SECOND, TimeUnit.MINUTE, TimeUnit.HOUR, TimeUnit.DAY, TimeUnit.WEEK, TimeUnit.MONTH, TimeUnit.YEAR};
    private static final long[] MILLIS = Clasz.longs.newArrayFromMapped(UNITS, TimeUnit::getMaximumMillis);
    private static final Map<String, String>[] DECORATE_SQL_WITH_TIME_SPAN_CACHE = Clasz.maps.withInitial(MILLIS.length, ConcurrentHashMap::new);

    /**
     * Buckets the age of sinceMillis against MILLIS and labels the query with the unit's text
     * followed by "s".
     */
    public static String decorateSqlWithTimeSpan(String sql, long sinceMillis) {
        long millis = System.currentTimeMillis() - sinceMillis;
        int bucket = LongArrayUtils.binarySearchClosest(MILLIS, millis);
        return DECORATE_SQL_WITH_TIME_SPAN_CACHE[bucket].computeIfAbsent(sql, s -> decorateSql(sql, UNITS[bucket] + "s"));
    }


    /**
     * Renames the first select column to carry a label: "SELECT globalRowId FROM TimeSeries" with
     * "rows=1k" becomes SELECT globalRowId AS "globalRowId#rows=1k" FROM TimeSeries. The sql must
     * start with "SELECT " and contain FROM.
     */
    private static String decorateSql(String sql, String label) {
        Arguments.require.notNull(sql).isTrue(String::startsWith, "SELECT ", sql).isTrue(String::contains, "FROM", sql);
        int fromIndex = sql.indexOf("FROM");
        assert fromIndex != -1;
        int commaIndex = sql.indexOf(",");
        // A comma directly after '[' is skipped once, so only the next comma is taken as the end
        // of the first column.
        if (commaIndex != -1 && sql.charAt(commaIndex - 1) == '[') {
            commaIndex = sql.indexOf(",", commaIndex + 1);
        }
        // With several columns the first one ends at the comma: "SELECT a, b FROM t" becomes
        // SELECT a AS "a#label" , b FROM t.
        if (commaIndex != -1 && commaIndex < fromIndex) {
            fromIndex = commaIndex;
        }

        String columnName = sql.substring("SELECT ".length(), fromIndex).trim();
        // Columns longer than 21 characters are left undecorated, except the bracketed
        // globalRowId/localIntId pair.
        if (columnName.length() > 21 && !columnName.equals("[globalRowId][localIntId]")) return sql;

        return "SELECT " + columnName + " AS \"" + columnName + "#" + label + "\" " + sql.substring(fromIndex);
    }


    public static void addDatabaseUrlProperty(String url, LinkedHashMap<String, String> defaultProperties) {
        if (url == null) return;
        boolean plainText = SqlUtils.parse(url).getUserPassword() == UserPassword.NONE;
        // The "@" form of the Oracle prefix is tested first, since "jdbc:oracle:thin:" is a prefix
        // of it.
        if (url.startsWith("jdbc:oracle:thin:@")) {
            putUrlProperty(defaultProperties, "oracle.url", url.substring("jdbc:oracle:thin:@".length()), plainText);
        }
        else if (url.startsWith("jdbc:oracle:thin:")) {
            putUrlProperty(defaultProperties, "oracle.url", url.substring("jdbc:oracle:thin:".length()), plainText);
        }
        else if (url.startsWith("jdbc:postgresql://")) {
            putUrlProperty(defaultProperties, "postgresql.url", url.substring("jdbc:postgresql://".length()), plainText);
        }
        else if (url.startsWith("jdbc:sqlserver://")) {
            putUrlProperty(defaultProperties, "sqlserver.url", url.substring("jdbc:sqlserver://".length()), plainText);
        }
        else if (url.startsWith("jdbc:vjdbc:servlet:")) {
            putUrlProperty(defaultProperties, "proxy.url", url.substring("jdbc:vjdbc:servlet:".length()), plainText);
        }
        else if (url.startsWith("https://")) {
            putUrlProperty(defaultProperties, "proxy.url", url, plainText);
        }
        else {
            putUrlProperty(defaultProperties, "database.url", url, plainText);
        }
    }


    /**
     * Plain values are stored as they are; encoded values are prefixed with '@', which is the
     * marker decryptUrl checks.
     */
    private static void putUrlProperty(LinkedHashMap<String, String> defaultProperties, String key, String value, boolean plainText) {
        if (plainText) {
            CollectionUtils.extend(defaultProperties, key, value);
        }
        else {
            try {
                CollectionUtils.extend(defaultProperties, key, "@" + ObfuscationUtils.obfuscate(value));
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String getDatabaseUrlProperty() {
        return getDatabaseUrlProperty(true);
    }

    /**
     * Rebuilds a URL from the first property set, in the order oracle, postgresql, sqlserver,
     * proxy, database, re-adding each kind's prefix; proxy.url always gets "jdbc:vjdbc:servlet:"
     * in front. Returns null when none is set.
     */
    public static String getDatabaseUrlProperty(boolean decrypt) {
        if (SystemUtils.getProperty("oracle.url") != null) {
            String oracleUrlProperty = decryptUrl(SystemUtils.getProperty("oracle.url"), decrypt);
            assert oracleUrlProperty != null;
            // A decoded Oracle value that contains '@' gets the prefix without '@'; otherwise "@"
            // is added, so both stored Oracle forms round-trip.
            if (oracleUrlProperty.contains("@")) return "jdbc:oracle:thin:" + oracleUrlProperty;
            else return "jdbc:oracle:thin:@" + oracleUrlProperty;
        }
        if (SystemUtils.getProperty("postgresql.url") != null) {
            return "jdbc:postgresql://" + decryptUrl(SystemUtils.getProperty("postgresql.url"), decrypt);
        }
        if (SystemUtils.getProperty("sqlserver.url") != null) {
            return "jdbc:sqlserver://" + decryptUrl(SystemUtils.getProperty("sqlserver.url"), decrypt);
        }
        if (SystemUtils.getProperty("proxy.url") != null) {
            return "jdbc:vjdbc:servlet:" + decryptUrl(SystemUtils.getProperty("proxy.url"), decrypt);
        }
        if (SystemUtils.getProperty("database.url") != null) {
            return decryptUrl(SystemUtils.getProperty("database.url"), decrypt);
        }

        return null;
    }


    public static String decryptUrl(String obfuscatedUrl) {
        return FewsSqlUtils.decryptUrl(obfuscatedUrl, true);
    }


    /**
     * Values not starting with '@' and values of at most one character are returned unchanged. A
     * value that fails to decode is returned as given when decrypt is true, and raises a
     * RuntimeException when it is false.
     */
    public static String decryptUrl(String url, boolean decrypt) {
        Arguments.require.notNull(url);
        if (url.length() <= 1) return url;
        boolean plaintext = url.charAt(0) != '@';
        if (plaintext) return url;
        try {
            return ObfuscationUtils.deobfuscate(url.substring(1));
        }
        catch (Exception e) {
            if (decrypt) return url;
            throw new RuntimeException(e.getMessage());
        }
    }


    /**
     * Recognizes application names by exact match or, for "McSynch_" and "AI:", by prefix; null is
     * never recognized.
     */
    public static boolean isFewsApplication(String applicationName) {
        if (applicationName == null) return false;

        if (applicationName.equals("MC")) return true;
        if (applicationName.startsWith("McSynch_")) return true;
        if (applicationName.startsWith("AI:")) return true;
        if (applicationName.equals("FEWS")) return true;
        if (applicationName.equals("WebserviceInstance")) return true;
        if (applicationName.equals("FSS Wake-up monitor")) return true;
        if (applicationName.equals("Forecasting Shell")) return true;
        return (applicationName.equals("Operator Client"));
    }

    /**
     * Returns the first catalog reported by the database meta data, or null when it can not be read.
     */
    public static String tryGetCatalog(ExtendedDataSource ds) {
        try {
            return ds.tryExecute(c -> {
                try (ResultSet set = c.getMetaData().getCatalogs()) {
                    return set.next() ? set.getString(1) : null;
                }
            });
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Package-private test hook that changes the threshold for every later commit in the process.
     */
    static void setDoLaterTouchMinTransactionMillisForUnitTest(long doLaterTouchMinTransactionMillis) {
        FewsSqlUtils.doLaterTouchMinTransactionMillis = doLaterTouchMinTransactionMillis;
    }

    /**
     * Accepts a data source with an explicit schema or whose default schema has
     * ConfigRevisionSets. Otherwise it throws: one message when no schema has that table, another
     * naming the default schema when some other schema has it.
     */
    public static void validateFewsSchema(ExtendedDataSource dataSource) throws Exception {
        if (dataSource.getSchema() != null) return;
        if (dataSource.tableExists("ConfigRevisionSets")) return; // Default schema contains  the ConfigRevisionSets table, so is a FEWS schema

        String[] schemas = dataSource.tryExecute(c -> SqlUtils.getSchemasWithTable(c, "ConfigRevisionSets"));
        if (schemas.length == 0) throw new Exception("ConfigRevisionSets table not found in any schema");
        throw new Exception(String.format("Default database schema %s is not a FEWS schema. Please add the schema to the database url or change the default schema", //
            dataSource.tryExecute(c -> c.getSchema())));
    }
}
