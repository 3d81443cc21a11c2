/*
 * Static helpers for the schema built from the create_iso.sql script: which tables carry which
 * tags, schema creation and upgrade, and bookkeeping rows such as the MC id, schema times and
 * maintenance, failover and synch flags. The static block parses the script once into immutable
 * table lists and case-insensitive sets, and the is…Table predicates and getColumnType look names
 * up in them. Insert and update helpers fill the creation, modification and local-time parameters
 * from the connection's transaction start, then commit() closes the statement and connection and
 * restamps rows of transactions older than 30 s. Per-database values are cached under keys built
 * from the data source identity and a table's modification time, so a change to that table yields
 * a new key and a fresh read.
 */
package nl.ixvodex.fews.common.sql;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlScript;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.oracle.OracleExtendedConnection;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedConnection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsSqlUtils {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Every list and set below is filled once by the static block from the table tags in
	 * create_iso.sql; the List.of copies cannot be modified.
	 */
	public static final List<String> ALL_TABLES;
	public static final List<String> SYNCHRONIZED_TABLES;
	public static final List<String> SYNCHRONIZED_MC_OC_TABLES;
	public static final List<String> CONFIG_TABLES;
	public static final List<String> VERSIONED_CONFIG_TABLES;
	public static final List<String> XML_CONFIG_TABLES;
	/**
	 * All script tables except the three named in excludedFromReplication, in script order.
	 */
	public static final UnmodifiableList<String> REPLICATE_TABLES;
	public static final UnmodifiableList<String> SINGLE_ROW_TABLES;

	/**
	 * Each set hashes with TextUtils.hash32IgnoreCase and is queried with
	 * String::equalsIgnoreCase, so lookups match any letter case of a table name.
	 */
	private static final ReadOnlyHashSet<String> ALL_TABLES_SET;
	private static final ReadOnlyHashSet<String> XML_CONFIG_TABLES_SET;
	private static final ReadOnlyHashSet<String> CONFIG_TABLES_SET;
	private static final ReadOnlyHashSet<String> VERSIONED_CONFIG_TABLES_SET;
	private static final ReadOnlyHashSet<String> OPTIONAL_CONFIG_TABLES_SET;

	public static final ReadOnlyHashSet<String> SYNCHRONIZED_HIGH_PRIORITY_TABLES_SET;
	public static final ReadOnlyHashSet<String> SYNCHRONIZED_SMALL_TABLES_SET;
	public static final ReadOnlyHashSet<String> SYNCHRONIZED_OC_INITIAL_SYNCH_TABLES_SET;
	public static final ReadOnlyHashSet<String> SYNCHRONIZED_STATUS_TABLES_SET;
	public static final ReadOnlyHashSet<String> SYNCHRONIZED_INTERRUPTIBLE_TABLES_SET;

	public static final List<String> ROLLING_BARRELED_TABLES;
	/**
	 * Keyed by the table name as spelled in the script; containsColumn first maps the caller's
	 * spelling onto that key.
	 */
	public static final Map<String, ReadOnlyHashSet<String>> MODIFIABLE_COLUMNS;
	public static final Map<String, ReadOnlyHashSet<String>> INTEGER_COLUMNS;
	public static final Map<String, ReadOnlyHashSet<String>> BIGINT_COLUMNS;

	public static final long CONFIG_NOT_DOWNLOADED_SCHEMA_CREATION_TIMESTAMP = 0L;

	static {
		// An IOException while reading the script, or an over-long table name, throws an Error, so
		// class initialization fails and FewsSqlUtils cannot be used.
		try {
			SqlScript createScript = new SqlScript("create_iso.sql");
			ALL_TABLES = List.of(createScript.getAllTables(Predicate.ALL));
			// Each table name may be at most 30 characters; one name of 31 characters stops
			// initialization.
			if (CollectionUtils.getMax(ALL_TABLES, String::length) > 30)
				throw new Error("Maximum table name length of 30 exceeded");
			// Each predicate receives the tag array of one table; for example a table tagged
			// SYNCHRONIZED and MC-MC-ONLY is in SYNCHRONIZED_TABLES but not in
			// SYNCHRONIZED_MC_OC_TABLES.
			SYNCHRONIZED_TABLES = List.of(createScript.getAllTables(t -> StringArrayUtils.contains(t, "SYNCHRONIZED")));
			SYNCHRONIZED_MC_OC_TABLES = List.of(
				createScript.getAllTables(t -> StringArrayUtils.contains(t, "SYNCHRONIZED") && !StringArrayUtils.contains(t, "MC-MC-ONLY")));
			CONFIG_TABLES = List.of(createScript.getAllTables(t -> StringArrayUtils.contains(t, "CONFIG")));
			VERSIONED_CONFIG_TABLES = List.of(createScript.getAllTables(t -> StringArrayUtils.containsAll(t, "VERSIONED", "CONFIG")));
			XML_CONFIG_TABLES = List.of(createScript.getAllTables(t -> StringArrayUtils.containsAll(t, "XML", "CONFIG")));
			// These three tables are left out of REPLICATE_TABLES; the others keep their script
			// order.
			Set<String> excludedFromReplication = Set.of("AccessKeyHashes", "BaseBuildFiles", "BaseBuildFileSets");
			REPLICATE_TABLES = Clasz.strings.listUnsafe(Clasz.strings.newArrayFromWhere(ALL_TABLES, table -> !excludedFromReplication.contains(table)));
			SINGLE_ROW_TABLES = Clasz.strings.listUnsafe(createScript.getAllTables(t -> StringArrayUtils.contains(t, "SINGLE_ROW")));

			// Each synch subset needs the SYNCHRONIZED tag as well as its own tag; a table tagged
			// HIGH_PRIORITY without SYNCHRONIZED is not in the set.
			SYNCHRONIZED_HIGH_PRIORITY_TABLES_SET = new ReadOnlyHashSet<>(
				createScript.getAllTables(t -> StringArrayUtils.contains(t, "SYNCHRONIZED") && StringArrayUtils.contains(t, "HIGH_PRIORITY")),
				TextUtils::hash32IgnoreCase);
			SYNCHRONIZED_SMALL_TABLES_SET = new ReadOnlyHashSet<>(
				createScript.getAllTables(t -> StringArrayUtils.contains(t, "SYNCHRONIZED") && StringArrayUtils.contains(t, "SMALL")),
				TextUtils::hash32IgnoreCase);
			SYNCHRONIZED_OC_INITIAL_SYNCH_TABLES_SET = new ReadOnlyHashSet<>(
				createScript.getAllTables(t -> StringArrayUtils.contains(t, "SYNCHRONIZED") && StringArrayUtils.contains(t, "OC_INITIAL_SYNCH")),
				TextUtils::hash32IgnoreCase);
			SYNCHRONIZED_STATUS_TABLES_SET = new ReadOnlyHashSet<>(
				createScript.getAllTables(t -> StringArrayUtils.contains(t, "SYNCHRONIZED") && StringArrayUtils.contains(t, "STATUS")),
				TextUtils::hash32IgnoreCase);
			SYNCHRONIZED_INTERRUPTIBLE_TABLES_SET = new ReadOnlyHashSet<>(
				createScript.getAllTables(t -> StringArrayUtils.contains(t, "SYNCHRONIZED") && StringArrayUtils.contains(t, "INTERRUPTIBLE")),
				TextUtils::hash32IgnoreCase);

			CONFIG_TABLES_SET = new ReadOnlyHashSet<>(Clasz.strings.newArrayFrom(CONFIG_TABLES), TextUtils::hash32IgnoreCase);
			ALL_TABLES_SET = new ReadOnlyHashSet<>(Clasz.strings.newArrayFrom(ALL_TABLES), TextUtils::hash32IgnoreCase);
			VERSIONED_CONFIG_TABLES_SET = new ReadOnlyHashSet<>(
				Clasz.strings.newArrayFrom(VERSIONED_CONFIG_TABLES),
				TextUtils::hash32IgnoreCase);
			XML_CONFIG_TABLES_SET = new ReadOnlyHashSet<>(Clasz.strings.newArrayFrom(XML_CONFIG_TABLES), TextUtils::hash32IgnoreCase);

			OPTIONAL_CONFIG_TABLES_SET = new ReadOnlyHashSet<>(
				createScript.getAllTables(t -> StringArrayUtils.contains(t, "OPTIONAL") && StringArrayUtils.contains(t, "CONFIG")),
				TextUtils::hash32IgnoreCase);
			ROLLING_BARRELED_TABLES = List.of(createScript.getRollingBarreledTables());

			// Column names grouped by table for columns declared with the given SQL type;
			// getColumnType narrows numeric types with them.
			MODIFIABLE_COLUMNS = createScript.getModifiableColumns();
			INTEGER_COLUMNS = createScript.getColumns("INTEGER");
			BIGINT_COLUMNS = createScript.getColumns("BIGINT");

		} catch (IOException e) {
			throw new Error(e);
		}
	}

	private FewsSqlUtils() {
	}

	/**
	 * -1 means not yet read; once set, the value is kept for the life of the class, whatever
	 * database is passed later.
	 */
	private static int databaseIntId = -1;

	/**
	 * The id is the next value of globalRowIdSequence modulo 100, so it ranges 0..99; for example,
	 * a sequence value of 123456789 gives 89. Only the first call draws from the sequence.
	 */
	public static int getDatabaseIntId(ExtendedConnection connection) throws SQLException {
		if (databaseIntId != -1)
			return databaseIntId;
		int intId = (int) (connection.getLong("SELECT NEXT VALUE FOR globalRowIdSequence") % 100);
		databaseIntId = intId;
		return intId;
	}

	/**
	 * Case-insensitive membership test: "timeseries" and "TimeSeries" give the same answer.
	 */
	public static boolean isConfigTable(String tableName) {
		return CONFIG_TABLES_SET.get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase) !=
			null;
	}

	public static boolean isVersionedConfigTable(String tableName) {
		return VERSIONED_CONFIG_TABLES_SET.get(
			TextUtils.hash32IgnoreCase(tableName), tableName,
			String::equalsIgnoreCase) != null;
	}

	public static boolean isXmlConfig(String tableName) {
		return XML_CONFIG_TABLES_SET.get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase) !=
			null;
	}

	public static boolean isKnownTable(String tableName) {
		return ALL_TABLES_SET.get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase) != null;
	}

	public static boolean isOptionalConfigTable(String tableName) {
		return OPTIONAL_CONFIG_TABLES_SET.get(
			TextUtils.hash32IgnoreCase(tableName),
			tableName,
			String::equalsIgnoreCase) != null;
	}


	public static boolean isHighPrioritySynchTable(String tableName) {
		return SYNCHRONIZED_HIGH_PRIORITY_TABLES_SET.get(
			TextUtils.hash32IgnoreCase(tableName),
			tableName,
			String::equalsIgnoreCase) != null;
	}

	public static boolean isSmallSynchTable(String tableName) {
		return SYNCHRONIZED_SMALL_TABLES_SET.get(
			TextUtils.hash32IgnoreCase(tableName),
			tableName,
			String::equalsIgnoreCase) != null;
	}

	public static boolean isOCInitialSynchTable(String tableName) {
		return SYNCHRONIZED_OC_INITIAL_SYNCH_TABLES_SET.get(
			TextUtils.hash32IgnoreCase(tableName),
			tableName,
			String::equalsIgnoreCase) != null;
	}

	public static boolean isStatusSynchTable(String tableName) {
		return SYNCHRONIZED_STATUS_TABLES_SET.get(
			TextUtils.hash32IgnoreCase(tableName),
			tableName,
			String::equalsIgnoreCase) != null;
	}

	public static boolean isInterruptibleSynchTable(String tableName) {
		return SYNCHRONIZED_INTERRUPTIBLE_TABLES_SET.get(
			TextUtils.hash32IgnoreCase(tableName),
			tableName,
			String::equalsIgnoreCase) != null;
	}

	/**
	 * Returns false for a table not in the script, a table with no entry in the map, or a column
	 * not listed for that table.
	 */
	static boolean containsColumn(Map<String, ReadOnlyHashSet<String>> map, String tableName, String columnName) {
		// get returns the stored element, which replaces the caller's spelling with the script's
		// spelling used as the map key.
		tableName = ALL_TABLES_SET.get(TextUtils.hash32IgnoreCase(tableName), tableName, String::equalsIgnoreCase);
		if (tableName == null)
			return false;
		ReadOnlyHashSet<String> columns = map.get(tableName);
		if (columns == null)
			return false;
		return columns.get(TextUtils.hash32IgnoreCase(columnName), columnName, String::equalsIgnoreCase) != null;
	}

	/**
	 * Maps the driver's type of a result column onto the type the code reads it as, using the
	 * script's declared types when the JDBC type is numeric.
	 */
	public static int getColumnType(String tableName, ResultSetMetaData metaData, int columnIndex) throws SQLException {
		int columnType = metaData.getColumnType(columnIndex);
		if (columnType == -101)
			return Types.TIMESTAMP; // Oracle TIMESTAMP WITH TIME ZONE
		// Non-numeric types are returned as reported; only numeric columns need narrowing.
		if (!SqlUtils.isNumericColumn(columnType))
			return columnType;
		String columnLabel = metaData.getColumnLabel(columnIndex);
		if (TextUtils.equalsIgnoreCase(columnLabel, "globalRowId")) // sequence on globalRowId can produce integer values > 32 bits
			return Types.BIGINT;
		if (TextUtils.equalsIgnoreCase(columnLabel, "NEXTVAL")) // globalRowIdSequence
			return Types.BIGINT;

		// Without a table name the script's column lists cannot be consulted.
		if (tableName == null)
			return columnType;

		// INTEGER is checked before BIGINT, so a column listed under both is treated as INTEGER.
		if (containsColumn(INTEGER_COLUMNS, tableName, columnLabel))
			return Types.INTEGER;

		if (containsColumn(BIGINT_COLUMNS, tableName, columnLabel))
			return Types.BIGINT;

		return columnType;
	}

	/**
	 * Only logs an error; it never creates an index or throws.
	 */
	public static void checkIndex(ExtendedDataSource dataSource, String tableName, boolean unique, String... columns)
		throws SQLException {
		if (dataSource.isEmbedded()) // For creation of the database is Ok.
			return;
		if (dataSource.getIndexName(tableName, unique, columns) != null)
			return;
		// When any listed column is absent from the table, the check is skipped without logging.
		MemoryResultSetMetaData metaData = dataSource.getTableMetaData(tableName);
		for (String column : columns)
			if (!metaData.containsColumn(column))
				return; // this can happen during database upgrades
		String indexType = unique ? "unique index" : "index";
		log.error(tableName + " table should have an " + indexType + " on " + TextUtils.join(columns, ','));
	}

	/**
	 * Logs an error when a unique or a non-unique index exists on exactly these columns.
	 */
	public static void checkForConflictingIndex(ExtendedDataSource dataSource, String tableName, String... columns)
		throws SQLException {
		if (dataSource.isEmbedded()) // For creation of the database is OK.
			return;
		if (dataSource.getIndexName(tableName, false, columns) == null &&
			dataSource.getIndexName(tableName, true, columns) == null)
			return;
		log.error("Index on " + TextUtils.join(columns, ',') + " for table " + tableName + " is not allowed");
	}

	/**
	 * Column order and case are ignored; a table without a primary key gets "no primary key" in
	 * the message.
	 */
	public static void checkPrimaryKey(ExtendedDataSource dataSource, String tableName, String... columns)
		throws SQLException {
		String[] primaryKey = dataSource.getPrimaryKey(tableName);
		if (equalsIgnoreCaseAndOrder(primaryKey, columns))
			return;
		String actualKey = primaryKey.length == 0 ? "no primary key" : TextUtils.join(primaryKey, '/');
		log.error(tableName + " table should have primary key on " + TextUtils.join(columns, '/') + " instead of " + actualKey);
	}

	/**
	 * Shorthand for a foreign key whose columns have the same names in the child and in the
	 * referenced table.
	 */
	public static void checkForeignKey(
		ExtendedDataSource dataSource,
		String tableName,
		String referencedTable,
		String... columns) throws SQLException {
		checkForeignKey(dataSource, tableName, columns, referencedTable, columns);
	}

	/**
	 * Passes when the data source reports a foreign key on the columns, pointing at
	 * referencedTable (case ignored) with the same referenced columns in any order.
	 */
	public static void checkForeignKey(
		ExtendedDataSource dataSource,
		String tableName,
		String[] columns,
		String referencedTable,
		String[] referencedColumns) throws SQLException {
		Box<String, String[]> foreignKey = dataSource.getForeignKey(tableName, columns);
		if (foreignKey != null && TextUtils.equalsIgnoreCase(foreignKey.getObject0(), referencedTable)
			&& equalsIgnoreCaseAndOrder(foreignKey.getObject1(), referencedColumns))
			return;
		log.error(
			tableName + " table " +
				"should have a foreign " + "key constraint to " + referencedTable + "(" +
				TextUtils.join(referencedColumns, ',') + ")");
	}

	/**
	 * Restamps rows whose local time still equals transactionStartTime with the current server
	 * time, so a scan from a later time still sees rows that were committed long after their
	 * stamp.
	 */
	public static void touchLocalModificationTimeUninterruptible(ExtendedDataSource dataSource,
																 long transactionStartTime,
																 String tableName)
		throws SQLException {
		// Transactions that started within the last 30 s are skipped; for example, started at T
		// and checked at T+45000 ms, 45000 exceeds 30000 and the update runs, while at T+10000 ms
		// it does not.
		if (transactionStartTime > dataSource.getCurrentServerTime() - 30000L)
			return;
		try {
			// The update is repeated when the thread is interrupted, and the connection is made
			// writable even if marked read-only.
			ThreadUtils.repeatOnInterruption(
				() -> dataSource.execute(
					"UPDATE " +
						tableName +
						" SET [localModificationTime]" +
						"[localAvailableTime]=? WHERE [localModificationTime][localAvailableTime]=?",
					(BiConsumer<ExtendedConnection, ExtendedPreparedStatement, SQLException>) (connection, statement) -> {
						((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
						// Parameter 1 is the new stamp, parameter 2 selects the rows stamped with
						// the transaction start.
						statement.setTimestamp(1, dataSource.getCurrentServerTime());
						statement.setTimestamp(2, transactionStartTime);
						statement.executeUpdate();
						connection.commit();
					}));
		} catch (Exception e) {
			// Any failure is logged, not thrown, so the caller's already committed work stands.
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * True when the row's local time is at or after continueTime, meaning a scan continued from
	 * that time returns the row again.
	 */
	public static boolean isVisibleOnNextContinueScan(ExtendedResultSet resultSet, long continueTime)
		throws SQLException {
		// Long.MAX_VALUE means no continue scan follows, so the answer is false, but the column is
		// still looked up so the result set counts it as read.
		if (continueTime == Long.MAX_VALUE) {
			resultSet.findColumn("localModificationTime", "localAvailableTime");   // mark as used
			return false;
		}
		return resultSet.getTimeStampAsMillis(resultSet.findColumn("localModificationTime",
			"localAvailableTime")) >= continueTime;
	}

	/**
	 * Finds whichever of the two local-time columns the result set has and marks it as read.
	 */
	public static void markLocalModificationTimeUsed(ExtendedResultSet resultSet) throws SQLException {
		resultSet.markColumnUsed(resultSet.findColumn("localModificationTime", "localAvailableTime"));
	}

	/**
	 * Reads an int from a column that may be an integer type, a NUMERIC with scale 0, or text;
	 * null reads as -1.
	 */
	public static int readStringAsInt(ExtendedResultSet resultSet, String columnLabel) throws SQLException {
		int columnIndex = resultSet.findColumn(columnLabel);
		ResultSetMetaData metaData = resultSet.getMetaData();
		int type = metaData.getColumnType(columnIndex);
		// For numeric columns getInt supplies -1 as the value when the column is null.
		if (SqlUtils.isIntegerColumn(type) || type == Types.NUMERIC && metaData.getScale(columnIndex) == 0)
			return resultSet.getInt(columnIndex, -1);
		// Text columns are parsed with Integer.parseInt; for example "42" gives 42 and "4.2"
		// throws.
		String s = resultSet.getString(columnIndex);
		if (s == null)
			return -1;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// The parse error is turned into an SQLException naming the column and the text.
			throw new SQLException(columnLabel + " should be an integer " + s);
		}
	}

	/**
	 * Relies on wasNull reflecting the read just done in readStringAsInt, so a null column throws
	 * instead of returning -1.
	 */
	public static int readRequiredStringAsInt(ExtendedResultSet rs, String columnName) throws SQLException {
		int result = readStringAsInt(rs, columnName);
		if (rs.wasNull()) throw new SQLException(columnName + " is null");
		return result;
	}

	/**
	 * Reports through the result set's error handler rather than throwing to the caller.
	 */
	public static void logErrorForeignKeyMissing(ExtendedResultSet resultSet, String columnLabels) {
		try {
			resultSet.error(
				new SQLException(
					"Can not find " + columnLabels +
						" in the index, local available time is not touched to actual commit time"));
		} catch (SQLException e) {
			// error is not expected to throw here; with assertions enabled it fails loudly.
			assert false;
		}
	}

	/**
	 * Executes, commits and closes the statement.
	 */
	public static void commitUpdate(ExtendedPreparedStatement statement) throws SQLException {
		// executeUpdate throws when no row matched, so nothing is committed in that case.
		executeUpdate(statement);
		commit(statement);
	}

	/**
	 * Zero updated rows is an error here; use tryExecuteUpdate when a missing row is acceptable.
	 */
	public static void executeUpdate(ExtendedPreparedStatement statement) throws SQLException {
		if (tryExecuteUpdate(statement))
			return;
		throw new SQLException("Failed to update " + statement);
	}

	/**
	 * Executes, commits and closes the statement. Returns false without committing when no row was updated.
	 */
	public static boolean tryCommitExecuteUpdate(ExtendedPreparedStatement statement) throws SQLException {
		// On false the statement and connection stay open for the caller.
		if (!tryExecuteUpdate(statement))
			return false;
		commit(statement);
		// commit has already committed and released the statement; the connection is fetched to
		// close it as well.
		ExtendedConnection connection = statement.getConnection();
		statement.close();
		connection.close();
		return true;
	}

	/**
	 * True when at least one row changed.
	 */
	public static boolean tryExecuteUpdate(ExtendedPreparedStatement statement) throws SQLException {
		return countExecuteUpdate(statement) > 0;
	}

	/**
	 * Fills the timestamp parameters before running, so the caller sets only its own parameters.
	 */
	public static int countExecuteUpdate(ExtendedPreparedStatement statement) throws SQLException {
		setDefaultUpdateParameters(statement);
		return statement.executeUpdate();
	}

	/**
	 * Sets the update parameters for localModificationTime and modificationTime to the transaction start time.
	 */
	private static void setDefaultUpdateParameters(ExtendedPreparedStatement statement) throws SQLException {
		// All timestamp parameters get the connection's transaction start, so every row of one
		// transaction carries the same time.
		long transactionStartTime = statement.getConnection().getTransactionStartTime();
		int localModificationTime = statement.findParameter("localModificationTime", "localAvailableTime");
		statement.setTimestamp(localModificationTime, transactionStartTime);
		// A table with both columns (the MC's configuration tables): the update keeps the two equal.
		int localAvailableTime = statement.findParameter("localAvailableTime", "localModificationTime");
		// With only one of the two columns present, both findParameter calls return the same index
		// and that parameter is set once.
		if (localAvailableTime != localModificationTime) statement.setTimestamp(localAvailableTime, transactionStartTime);
		statement.setTimestamp("modificationTime", transactionStartTime);
		// Only MSSQL update statements carry a second modificationTime parameter (elsewhere a
		// modificationTime_2 is a parameter of the caller, e.g. the heartbeat's expected time).
		if (statement.getConnection().getDataSource().getDatabaseType() == nl.ixvodex.sql.DatabaseType.MSSQL)
			statement.setTimestamp("modificationTime_2", transactionStartTime);
	}

	/**
	 * Uses the transaction start as the creation time.
	 */
	public static void executeInsert(ExtendedPreparedStatement statement) throws SQLException {
		executeInsert(statement, statement.getConnection().getTransactionStartTime());
	}

	public static void commitInsert(ExtendedPreparedStatement statement) throws SQLException {
		executeInsert(statement);
		commit(statement);
	}

	/**
	 * Commits with an explicit creation time instead of the transaction start.
	 */
	public static void commitInsert(ExtendedPreparedStatement statement, long transactionStartTime) throws SQLException {
		executeInsert(statement, transactionStartTime);
		commit(statement);
	}

	/**
	 * creationTime may differ from the modification and local times, which always take the
	 * transaction start.
	 */
	public static void executeInsert(ExtendedPreparedStatement statement, long creationTime) throws SQLException {
		setDefaultInsertParameters(statement, creationTime);
		statement.executeUpdate();
	}

	/**
	 * Batched variant; rows go to the statement's buffer instead of running one by one.
	 */
	public static void addInsertBatch(ExtendedPreparedStatement statement) throws SQLException {
		addInsertBatch(statement, statement.getConnection().getTransactionStartTime());
	}

	public static void addInsertBatch(ExtendedPreparedStatement statement, long creationTime) throws SQLException {
		setDefaultInsertParameters(statement, creationTime);
		statement.addBatch();
		// The buffer is sent only when full; rows added after the last full buffer remain in it
		// after this call.
		statement.executeBatchWhenBufferFull();
	}

	/**
	 * Batched update with the same default parameters as countExecuteUpdate.
	 */
	public static void addUpdateBatch(ExtendedPreparedStatement statement) throws SQLException {
		setDefaultUpdateParameters(statement);
		statement.addBatch();
		statement.executeBatchWhenBufferFull();
	}

	/**
	 * Sets creationTime from the argument and modificationTime plus local times from the
	 * transaction start.
	 */
	private static void setDefaultInsertParameters(ExtendedPreparedStatement statement, long creationTime)
		throws SQLException {
		statement.setTimestamp("creationTime", creationTime);
		long transactionStartTime = statement.getConnection().getTransactionStartTime();
		statement.setTimestamp("modificationTime", transactionStartTime);
		int localModificationTime = statement.findParameter("localModificationTime", "localAvailableTime");
		statement.setTimestamp(localModificationTime, transactionStartTime);
		// A table with both columns (the MC's configuration tables): the insert sets the two equal.
		int localAvailableTime = statement.findParameter("localAvailableTime", "localModificationTime");
		if (localAvailableTime != localModificationTime) statement.setTimestamp(localAvailableTime, transactionStartTime);
	}

	/**
	 * Commits and closes statement.
	 */
	public static void commit(ExtendedPreparedStatement statement) throws SQLException {
		// Everything the touch needs is read before the connection closes.
		ExtendedConnection connection = statement.getConnection();
		ExtendedDataSource dataSource = connection.getDataSource();
		// The data source, table name and start time are read before closing, because the touch
		// runs after the connection is closed.
		String tableName = statement.getTableName();
		long transactionStartTime = connection.getTransactionStartTime();
		connection.commit();
		statement.close();
		connection.close();
		// Runs after close, so the restamp uses its own connection through the data source and
		// only for transactions older than 30 s.
		touchLocalModificationTimeUninterruptible(dataSource, transactionStartTime, tableName);
	}

	/**
	 * Commits and closes connection.
	 */
	public static void commit(ExtendedConnection connection, String tableName) throws SQLException {
		// The start time must be read before commit, which ends the transaction.
		long transactionStartTime = connection.getTransactionStartTime();
		connection.commit();
		connection.close();
		// Same restamp as in commit(statement): only transactions that started over 30 s ago are
		// touched.
		touchLocalModificationTimeUninterruptible(connection.getDataSource(), transactionStartTime, tableName);
	}

	/**
	 * A null data source is ignored; otherwise it must be embedded when assertions are enabled.
	 */
	public static void updateLastDatabaseConnectionEndTime(ExtendedDataSource local) throws SQLException {
		//noinspection VariableNotUsedInsideIf
		if (local == null)
			return;
		assert local.isEmbedded();

		// The update is tried first; its callback returns whether a row changed, and the insert
		// creates the row with a null startTime.
		local.upsert(
			"UPDATE LastDatabaseConnection SET endTime=?",
			stmt -> {
				((DefaultExtendedConnection) stmt.getConnection()).makeWritableDespiteMarkedReadOnly();
				stmt.setTimestamp("endTime", System.currentTimeMillis());
				return tryCommitExecuteUpdate(stmt);
			},
			"INSERT INTO LastDatabaseConnection (startTime, endTime)",
			stmt -> {
				// No start time is known when the row is created here, so startTime is set to SQL
				// NULL.
				stmt.setNull("startTime", Types.TIMESTAMP);
				stmt.setTimestamp("endTime", System.currentTimeMillis());
				commitInsert(stmt);
			});
	}

	/**
	 * Records a new connection start on the embedded local database and clears endTime.
	 */
	public static void updateLastDatabaseConnectionStartTime(ExtendedDataSource central) throws SQLException {
		assert central != null;
		assert central.getLocal().isEmbedded();
		central.getLocal().upsert(
			"UPDATE LastDatabaseConnection SET startTime=?, endTime=NULL",
			stmt -> {
				stmt.setTimestamp("startTime", System.currentTimeMillis());
				return tryCommitExecuteUpdate(stmt);
			},
			"INSERT INTO LastDatabaseConnection (startTime, endTime[, singleRowKey])",
			stmt -> {
				// The inserted row uses singleRowKey 0, the key the other single-row tables in
				// this file also use.
				stmt.setInt("singleRowKey", 0);
				stmt.setTimestamp("startTime", System.currentTimeMillis());
				stmt.setNull("endTime", Types.TIMESTAMP);
				commitInsert(stmt);
			});
	}

	/**
	 * Same length and each element of a found in b, case ignored; for example {"A","b"} matches
	 * {"B","a"}. Duplicates are not paired one to one: {"x","x"} matches {"X","y"}.
	 */
	private static boolean equalsIgnoreCaseAndOrder(String[] a, String[] b) {
		if (a.length != b.length)
			return false;
		for (String aaa : a)
			if (StringArrayUtils.indexOfIgnoreCase(b, aaa) == -1)
				return false;
		return true;
	}

	/**
	 * On Linux the JDK's SecureRandom seed source is set to /dev/./urandom, which does not block
	 * waiting for entropy.
	 */
	public static void initJdbc() {
		if (SystemUtils.IS_LINUX)
			System.setProperty("java.security.egd", "file:/dev/./urandom");
	}

	/**
	 * Returns the folder of the jar holding the class; without a jar, build\lib under the working
	 * directory if present, else the working directory.
	 */
	@SuppressWarnings({ "HardcodedFileSeparator", "HardcodedLineSeparator" })
	private static File getLibraryPath(Class c) {
		File jarFile = SystemUtils.getJarFile(c);
		if (jarFile != null)
			return jarFile.getParentFile();
		File user = new File(System.getProperty("user.dir"));
		File dir = new File(user, "build\\lib");
		if (dir.exists())
			return dir;
		return user;
	}

	/**
	 * Values per data source identity and LocalMcId modification time; the key and value size
	 * functions let the cache account for memory.
	 */
	private static final Cache<Box<Long, Long>, String> MC_ID_CACHE = new Cache<>();

	/**
	 * A change to the LocalMcId table changes its modification time and so the key, which forces a
	 * fresh read instead of a stale cached id.
	 */
	public static String getMcId(final ExtendedDataSource dataSource) throws SQLException {
		Box<Long, Long> key = new Box<>(
			dataSource.getIdentityKey(),
			dataSource.getTableModificationTime("LocalMcId"));
		// On a miss the id is read through tryExecute on a connection of the data source.
		return MC_ID_CACHE.computeIfAbsent(
			key,
			() -> {
				try {
					return dataSource.tryExecute(FewsSqlUtils::computeMcId);
				} catch (SQLException e) {
					// rethrow lets the SQLException leave the cache's supplier lambda unchanged.
					throw rethrow(e);
				}
			},
			k -> MemorySizeUtils.sizeOf((Object) k),
			v -> MemorySizeUtils.sizeOf(v));
	}

	/**
	 * The placeholder "unknown" from computeMcId is replaced by the caller's fallback.
	 */
	public static String getMcId(ExtendedDataSource dataSource, String fallbackValue) throws SQLException {
		String mcId = getMcId(dataSource);
		return mcId.equals("unknown") ? fallbackValue : mcId;
	}

	/**
	 * Gives "unknown" when the LocalMcId table does not exist or has no row with singleRowKey 0.
	 */
	private static String computeMcId(ExtendedConnection connection) throws SQLException {
		if (!connection.getDataSource().tableExists("LocalMcId"))
			return "unknown";
		// parseSingleRow returns the third argument when the query yields no row.
		return connection.parseSingleRow(
			"SELECT mcId FROM LocalMcId WHERE singleRowKey=0",
			r -> r.getString("mcId"),
			"unknown");
	}

	/**
	 * Does nothing when the stored id already equals mcId; otherwise updates the single row or
	 * inserts it with singleRowKey 0.
	 */
	public static void setMcId(ExtendedConnection connection, String mcId) throws SQLException {
		Arguments.require.notNull(mcId);
		String oldMcId = computeMcId(connection);
		// Avoids a write, and a new LocalMcId modification time, when the id is unchanged.
		if (mcId.equals(oldMcId)) // already updated
			return;

		connection.upsert(
			"UPDATE LocalMcId SET mcId = ? WHERE singleRowKey = 0",
			stmt -> {
				stmt.setString("mcId", mcId);
				return tryCommitExecuteUpdate(stmt);
			},
			"INSERT INTO LocalMcId (mcId, singleRowKey)",
			stmt -> {
				stmt.setString("mcId", mcId);
				stmt.setInt("singleRowKey", 0);
				commitInsert(stmt);
			});
	}

	/**
	 * Builds a plain INSERT with one "?" per column and lower-cased column names; two columns give
	 * "VALUES (?, ?)".
	 */
	@Deprecated
	public static String getInsertSql(String tableName, String[] columnNames) {
		String[] kees = new String[columnNames.length];
		Arrays.fill(kees, "?");
		// The placeholders are joined with ", " and the lower-cased names with ','.
		return "INSERT INTO " + tableName +
			" (" + TextUtils.join(columnNames, columnName -> columnName.toLowerCase(), ',', '\0') + ") VALUES (" + TextUtils.join(kees, ", ") + ")";
	}

	/**
	 * Shared by both getSchemaModificationTime overloads, keyed by data source identity and
	 * DatabaseSchemaInfo modification time.
	 */
	private static final Cache<Box<Long, Long>, Long> SCHEMA_MODIFICATION_TIME_CACHE = new Cache<>();

	/**
	 * Reads through the data source; the connection overload below fills the same cache.
	 */
	public static long getSchemaModificationTime(ExtendedDataSource dataSource) throws SQLException {
		Box<Long, Long> key = new Box<>(
			dataSource.getIdentityKey(),
			dataSource.getTableModificationTime("DatabaseSchemaInfo"));
		return SCHEMA_MODIFICATION_TIME_CACHE.computeIfAbsent(
			key,
			() -> {
				try {
					return dataSource.tryExecute(FewsSqlUtils::computeSchemaModificationTime);
				} catch (SQLException e) {
					throw rethrow(e);
				}
			},
			k -> MemorySizeUtils.sizeOf((Object) k),
			v -> MemorySizeUtils.sizeOf((Object) v));
	}

	/**
	 * Return schema modification time as recorded in the DatabaseSchemaInfo table in the current schema.
	 */
	public static long getSchemaModificationTime(ExtendedConnection connection) throws SQLException {
		// Same key as the data source overload, so either overload may fill the entry the other
		// reads.
		ExtendedDataSource dataSource = connection.getDataSource();
		Box<Long, Long> key = new Box<>(
			dataSource.getIdentityKey(),
			dataSource.getTableModificationTime("DatabaseSchemaInfo"));
		return SCHEMA_MODIFICATION_TIME_CACHE.computeIfAbsent(
			key,
			() -> {
				try {
					return computeSchemaModificationTime(connection);
				} catch (SQLException e) {
					throw rethrow(e);
				}
			},
			k -> MemorySizeUtils.sizeOf((Object) k),
			v -> MemorySizeUtils.sizeOf((Object) v));
	}

	/**
	 * Falls back in order: DatabaseSchemaInfo's value, then the creation time in
	 * DatabaseCreateTime, then DateUtils.YEAR2000.
	 */
	static long computeSchemaModificationTime(ExtendedConnection connection) throws SQLException {

		ExtendedDataSource dataSource = connection.getDataSource();
		// Long.MIN_VALUE is the no-row default and tells an empty table apart from any stored
		// time.
		if (dataSource.tableExists("DatabaseSchemaInfo")) {
			long ts = connection.parseSingleRow(
				"SELECT schemaModificationTime FROM DatabaseSchemaInfo",
				r -> r.getTimeStampAsMillis("schemaModificationTime"),
				Long.MIN_VALUE);
			if (ts != Long.MIN_VALUE) // table is not empty
				return ts;
		}
		if (!dataSource.isEmbedded())
			log.debug("Central database is not upgraded to 2017.02, DatabaseSchemaInfo table missing or empty");
		// The bracketed column pair in the query lists the two column names this table may have.
		if (dataSource.tableExists("DatabaseCreateTime")) {
			return connection.parseSingleRow(
				"SELECT [creationTime][databaseCreateTime] FROM DatabaseCreateTime",
				r -> r.getTimeStampAsMillis(1),
				DateUtils.YEAR2000);
		}
		// Neither table has a usable row, so a fixed year-2000 time is returned.
		return DateUtils.YEAR2000;
	}

	/**
	 * Separate cache, but keyed on the same DatabaseSchemaInfo modification time as the schema
	 * time.
	 */
	private static final Cache<Box<Long, Long>, Long> GLOBAL_ROW_ID_REGENERATION_TIME_CACHE = new Cache<>();

	/**
	 * Any write to DatabaseSchemaInfo, such as setGlobalRowIdRegenerationTime, changes the key and
	 * forces a fresh read.
	 */
	public static long getGlobalRowIdRegenerationTime(ExtendedDataSource dataSource) throws SQLException {
		Box<Long, Long> key = new Box<>(
			dataSource.getIdentityKey(),
			dataSource.getTableModificationTime("DatabaseSchemaInfo"));
		return GLOBAL_ROW_ID_REGENERATION_TIME_CACHE.computeIfAbsent(
			key,
			() -> {
				try {
					return computeGlobalRowIdRegenerationTime(dataSource);
				} catch (SQLException e) {
					throw rethrow(e);
				}
			},
			k -> MemorySizeUtils.sizeOf((Object) k),
			v -> MemorySizeUtils.sizeOf((Object) v));
	}

	/**
	 * Same fallback chain as computeSchemaModificationTime, but a missing value on a central
	 * database is logged as an error.
	 */
	static long computeGlobalRowIdRegenerationTime(ExtendedDataSource dataSource)
		throws SQLException {
		if (dataSource.tableExists("DatabaseSchemaInfo")) {
			long ts = dataSource.parseSingleRow(
				"SELECT globalRowIdRegenerationTime FROM DatabaseSchemaInfo",
				r -> r.getTimeStampAsMillis("globalRowIdRegenerationTime"),
				Long.MIN_VALUE);
			if (ts != Long.MIN_VALUE) // table is not empty
				return ts;
		}

		// Embedded databases fall back silently.
		if (!dataSource.isEmbedded())
			log.error("Central database globalRowIdRegenerationTime not set, please run the DatabaseInitializationTool");

		if (dataSource.tableExists("DatabaseCreateTime")) {
			return dataSource.parseSingleRow(
				"SELECT [creationTime][databaseCreateTime] FROM DatabaseCreateTime",
				r -> r.getTimeStampAsMillis(1),
				DateUtils.YEAR2000);
		}

		return DateUtils.YEAR2000;
	}

	/**
	 * Cache of the maintenanceRunning flag per data source identity and DatabaseSchemaInfo
	 * modification time.
	 */
	private static final Cache<Box<Long, Long>, Boolean> MAINTENANCE_MODE_CACHE = new Cache<>();

	/**
	 * The flag is re-read only when DatabaseSchemaInfo's modification time changes; otherwise the
	 * cached answer is returned.
	 */
	public static boolean isMaintenanceMode(ExtendedDataSource dataSource) throws SQLException {
		// An empty callback runs on the data source before the key is read; isFailover and
		// isSynchSwitchedOn do the same.
		dataSource.execute(connection -> { });
		Box<Long, Long> key = new Box<>(
			dataSource.getIdentityKey(),
			dataSource.getTableModificationTime("DatabaseSchemaInfo"));
		return MAINTENANCE_MODE_CACHE.computeIfAbsent(
			key,
			() -> {
				try {
					return computeMaintenanceMode(dataSource);
				} catch (SQLException e) {
					throw rethrow(e);
				}
			},
			k -> MemorySizeUtils.sizeOf((Object) k),
			v -> MemorySizeUtils.sizeOf((Object) v));
	}

	/**
	 * False when DatabaseSchemaInfo is absent or has no row with singleRowKey 0; any nonzero
	 * maintenanceRunning means true.
	 */
	private static boolean computeMaintenanceMode(ExtendedDataSource dataSource) throws SQLException {
		if (!dataSource.tableExists("DatabaseSchemaInfo"))
			return false;
		return dataSource.parseSingleRow(
			"SELECT maintenanceRunning FROM DatabaseSchemaInfo WHERE singleRowKey=0",
			r -> r.getInt("maintenanceRunning") != 0,
			false);
	}

	/**
	 * Looks up this data source's MC in LiveMcAvailabilities; an MC without an entry is not in
	 * failover.
	 */
	private static boolean computeIsFailoverMode(ExtendedDataSource dataSource) throws Exception {
		LiveMcAvailability mcAvailability =
			new LiveMcAvailabilitiesTable(dataSource).getMcAvailability(getMcId(dataSource));
		return mcAvailability != null && mcAvailability.isFailover();
	}

	/**
	 * Cache keyed by data source identity and LiveMcAvailabilities modification time.
	 */
	private static final Cache<Box<Long, Long>, Boolean> FAILOVER_CACHE = new Cache<>();

	/**
	 * Returns true if the MC of the data source is in failover. Always false for an embedded data source.
	 */
	public static boolean isFailover(ExtendedDataSource dataSource) throws Exception {
		// An embedded data source is never checked, and its answer is not cached.
		if (dataSource.isEmbedded())
			return false;
		dataSource.execute((connection) -> {});
		Box<Long, Long> key = new Box<>(
			dataSource.getIdentityKey(),
			dataSource.getTableModificationTime("LiveMcAvailabilities"));
		return FAILOVER_CACHE.computeIfAbsent(
			key,
			() -> {
				try {
					return computeIsFailoverMode(dataSource);
				} catch (Throwable e) {
					throw rethrow(e);
				}
			},
			k -> MemorySizeUtils.sizeOf((Object) k),
			v -> MemorySizeUtils.sizeOf((Object) v));
	}

	/**
	 * Three-part key: destination identity, source identity and the source's McSynchStatus
	 * modification time.
	 */
	private static final Cache<TripleBox<Long, Long, Long>, Boolean> SYNCH_SWITCHED_ON_CACHE = new Cache<>();

	/**
	 * Throws SynchSwitchedOff when isSynchSwitchedOn gives false.
	 */
	public static void ensureSynchSwitchedOn(ExtendedDataSource dst, ExtendedDataSource src) throws SQLException {
		if (isSynchSwitchedOn(dst, src))
			return;

		throw new SynchSwitchedOff();
	}

	/**
	 * An embedded source always counts as switched on, with no query.
	 */
	public static boolean isSynchSwitchedOn(ExtendedDataSource dst, ExtendedDataSource src) throws SQLException {
		if (src.isEmbedded())
			return true;
		dst.execute((connection) -> {});
		src.execute((connection) -> {});
		// A change in the source's McSynchStatus table changes the key and forces a new query.
		TripleBox<Long, Long, Long> key = new TripleBox<>(
			dst.getIdentityKey(),
			src.getIdentityKey(),
			src.getTableModificationTime("McSynchStatus"));
		return SYNCH_SWITCHED_ON_CACHE.computeIfAbsent(
			key,
			() -> {
				try {
					return computeSynchSwitchedOn(dst, src);
				} catch (SQLException e) {
					throw rethrow(e);
				}
			},
			k -> MemorySizeUtils.sizeOf((Object) k),
			v -> MemorySizeUtils.sizeOf((Object) v));
	}

	/**
	 * Reads the source's McSynchStatus row for the destination's MC id; no row means switched off.
	 */
	private static boolean computeSynchSwitchedOn(ExtendedDataSource dst, ExtendedDataSource src) throws SQLException {
		String remoteMcId = getMcId(dst);
		// enabled is treated as a flag: any nonzero value is on.
		return src.parseSingleRow(
			"SELECT enabled FROM McSynchStatus WHERE remoteMcId=?",
			stmt -> stmt.setString("remoteMcId", remoteMcId),
			r -> r.getInt("enabled") != 0,
			false);
	}

	/**
	 * Updates every row of DatabaseSchemaInfo; commitUpdate throws when the table has no row.
	 */
	public static void setGlobalRowIdRegenerationTime(ExtendedDataSource dataSource,
													  final long globalRowIdRegenerationTime)
		throws SQLException {
		// The connection is made writable even if marked read-only, since this runs on otherwise
		// read-only connections.
		dataSource.execute(
			"UPDATE DatabaseSchemaInfo SET globalRowIdRegenerationTime = ?",
			(BiConsumer<ExtendedConnection, ExtendedPreparedStatement, SQLException>) (connection, statement) -> {
				((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
				statement.setTimestamp("globalRowIdRegenerationTime", globalRowIdRegenerationTime);
				commitUpdate(statement);
			});
	}

	/**
	 * Same pattern as setGlobalRowIdRegenerationTime, for the schema modification time.
	 */
	public static void setSchemaModificationTime(ExtendedDataSource dataSource,
												 final long schemaModificationTime) throws SQLException {
		dataSource.execute("UPDATE DatabaseSchemaInfo SET schemaModificationTime = ?",
			(BiConsumer<ExtendedConnection, ExtendedPreparedStatement, SQLException>) (connection, statement) -> {
				((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
				statement.setTimestamp("schemaModificationTime", schemaModificationTime);
				commitUpdate(statement);
			});
	}

	/**
	 * @return true when the database was created, false when an existing database was updated.
	 */
	public static boolean updateDatabaseSchema(ExtendedDataSource dataSource,
											   boolean updateCurrentTimestampIfDatabaseWasCreated)
		throws SQLException, IOException {
		// A database with no tables at all is created; any existing table means an upgrade.
		boolean create;
		try (ExtendedConnection connection = dataSource.getConnection()) {
			// Names are upper-cased so the scripts can compare them without regard to case.
			Set<String> tableNames = SqlUtils.getUpperCaseTableNames(connection);
			create = tableNames.isEmpty();

			// The update script runs only on an existing database and before the create script, so
			// the create script then works on the upgraded tables.
			if (!create) {
				SqlScript updateScript = new SqlScript("update_iso.sql");
				updateScript.execute(connection, tableNames);
			}
			// The create script runs in both cases and receives the current table names.
			SqlScript createScript = new SqlScript("create_iso.sql");
			DefaultColumnsCreationUtil columnsCreationUtil = new DefaultColumnsCreationUtil();
			// Listeners let DefaultColumnsCreationUtil act just before and just after each table
			// is created.
			createScript.setBeforeTableCreateListener(columnsCreationUtil::beforeTableCreate);
			createScript.setAfterTableCreatedListener(DefaultColumnsCreationUtil::afterTableCreated);
			createScript.execute(connection, tableNames);
		}

		// The schema info row is written only for a new database and only when the caller asks for
		// it.
		if (create && updateCurrentTimestampIfDatabaseWasCreated)
			createSchemaInfoRow(dataSource);

		return create;
	}

	/**
	 * Must be called on an embedded data source; returns without writing when its local data
	 * source is not embedded.
	 */
	public static void createSchemaInfoRow(ExtendedDataSource dataSource) throws SQLException {
		assert dataSource.isEmbedded();
		// The insert goes to the local data source, which here must be embedded as well.
		if (!dataSource.getLocal().isEmbedded())
			return;
		dataSource.getLocal().execute(
			"INSERT INTO DatabaseSchemaInfo(singleRowKey, schemaModificationTime, globalRowIdRegenerationTime)",
			(Consumer<ExtendedPreparedStatement, SQLException>) statement -> {
				statement.setInt("singleRowKey", 0);
				long now = System.currentTimeMillis();
				statement.setTimestamp("schemaModificationTime", now);
				statement.setTimestamp("globalRowIdRegenerationTime", now);
				commitInsert(statement);
			});
	}

	/**
	 * Throws MaintenanceModeDetected when the database reports maintenance.
	 */
	public static void ensureNoMaintenanceMode(ExtendedDataSource database) throws SQLException {
		if (!isMaintenanceMode(database))
			return;

		throw new MaintenanceModeDetected();
	}

	/**
	 * Returns at once without maintenance; otherwise polls every 10 s until it ends.
	 */
	public static <E extends Throwable> void waitWhileMaintenanceMode(ExtendedDataSource dataSource,
																	  String title) throws SQLException, E {
		if (!isMaintenanceMode(dataSource))
			return;

		// title names the suspended activity in every log line.
		log.warn("Detected maintenance mode, " + title + " suspended until maintenance mode has ended");
		long startTime = System.nanoTime();
		long lastReportTime = startTime;
		for (; ; ) {
			// The 10 s pause bounds how often isMaintenanceMode is called; a cached answer costs
			// no query.
			ThreadUtils.sleep(10000L);
			if (!isMaintenanceMode(dataSource))
				break;

			long now = System.nanoTime();
			// Nanoseconds divided by 1000000 give milliseconds; for example after 3600.5 s the
			// difference is 3600500 ms, above 3600000, so a new warning is logged and the clock
			// resets.
			if ((now - lastReportTime) / 1000000L > 3600000L) { // report at most once an hour
				log.warn(
					title +
						" cannot continue since maintenance mode is still active");
				lastReportTime = now;
			}
		}
		// After the wait the metadata cache of the data source is cleared, so table metadata
		// cached before the maintenance is read again.
		log.info("Resuming " + title +
			" from maintenance mode after " + DateUtils.formatDurationNanos(startTime));
		((DefaultExtendedDataSource) dataSource).clearMetaDataCache();
	}

	/**
	 * Text names the first argument's MC as the source; 21 characters of fixed text plus " to "
	 * leave 39 for the two ids before the 64-character cut.
	 */
	private static String getMcSynchComponentId(ExtendedDataSource remote, ExtendedDataSource local)
		throws SQLException {
		String s = "Synchronization from " + getMcId(remote) + " to " + getMcId(local);
		// Longer text is cut to its first 64 characters.
		if (s.length() > 64) // truncate to ComponentId max length
			return TextUtils.left(s, 64);
		return s;
	}

	/**
	 * Builds prefix.remoteId.localId, cut to 64 characters.
	 */
	private static String getMcSynchEventCode(String prefix, ExtendedDataSource remote, ExtendedDataSource local)
		throws SQLException {
		String s = prefix + '.' + getMcId(remote) + '.' + getMcId(local);
		if (s.length() > 64) // truncate to eventCode max length
			return TextUtils.left(s, 64);
		return s;
	}

	/**
	 * Blocks while the local or the remote database is in maintenance mode. Returns immediately for an embedded
	 * remote data source.
	 */
	public static void waitWhileMaintenanceMode(ExtendedDataSource local, ExtendedDataSource remote)
		throws SQLException {
		// An embedded remote data source is never in maintenance here.
		if (remote.isEmbedded())
			return;

		//noinspection LocalCanBeFinal
		boolean maintenanceModeLocal = isMaintenanceMode(local);
		//noinspection LocalCanBeFinal
		boolean maintenanceModeRemote = isMaintenanceMode(remote);

		if (!maintenanceModeLocal && !maintenanceModeRemote)
			return;

		// Component id used in the suspend and resume log lines.
		String mcId = getMcSynchComponentId(local, remote);
		// The event code prefix is added only when the remote database is not in maintenance, that
		// is only the local one is.
		String warningPrefix =
			maintenanceModeRemote
				? ""
				: getMcSynchEventCode("SYSLOG.McSynchSuspended", local, remote) + ": ";
		log.warn(warningPrefix + mcId + " suspended until maintenance mode ended");
		// Loops until neither side reports maintenance, checking every 10 s.
		do
			ThreadUtils.sleep(10000L);
		while (isMaintenanceMode(local) || isMaintenanceMode(remote));

		// After the wait both metadata caches are cleared, so table metadata of each side is read
		// again.
		String eventCode = getMcSynchEventCode("SYSLOG.McSynchResumed", local, remote);
		log.info(eventCode + ": Resuming " + mcId + " after maintenance mode ended");
		((DefaultExtendedDataSource) local).clearMetaDataCache();
		((DefaultExtendedDataSource) remote).clearMetaDataCache();
	}

	/**
	 * Blocks, polling every 10 s, until the synch from src to dst is switched on; unlike the
	 * maintenance wait, it logs no hourly reminder.
	 */
	public static void waitWhileSwitchedOff(ExtendedDataSource dst, ExtendedDataSource src)
		throws SQLException {
		if (isSynchSwitchedOn(dst, src))
			return;

		String mcId = getMcSynchComponentId(dst, src);
		log.warn(
			getMcSynchEventCode("SYSLOG.McSynchSuspended", dst, src) +
				": " + mcId + " suspended until failover ended until switched on in the admin interface");

		// Each check is cheap while McSynchStatus is unchanged, because isSynchSwitchedOn uses its
		// cache.
		for (; ; ) {
			ThreadUtils.sleep(10000L);
			if (isSynchSwitchedOn(dst, src))
				break;
		}

		log.info(getMcSynchEventCode("SYSLOG.McSynchResumed", dst, src) + ": Resuming " + mcId);
	}

	/**
	 * Last failover state per pair of data source identities, so only changes are logged.
	 */
	private static final Map<Box<Long, Long>, Boolean> FAILOVER_STATUS = new HashMap<>();

	/**
	 * Returns true when either side is in failover; an embedded dst always gives false without a
	 * check.
	 */
	public static boolean detectAndLogFalseFailover(ExtendedDataSource src, ExtendedDataSource dst)
		throws Exception {
		if (dst.isEmbedded())
			return false;

		boolean srcFailover = isFailover(src);
		boolean dstFailover = isFailover(dst);
		boolean failover = srcFailover || dstFailover;
		Box<Long, Long> key = new Box<>(src.getIdentityKey(), dst.getIdentityKey());
		// put returns the previous state; null means this pair is seen for the first time.
		Boolean failoverStatus = FAILOVER_STATUS.put(key, failover);

		// Logs on the first call for a pair and on each change; for example false, false, true
		// logs resumed, nothing, then suspended.
		if (failoverStatus == null || failoverStatus != failover) {
			String mcId = getMcSynchComponentId(src, dst);
			if (failover) {
				// who tells which side is in failover: both, src or dst.
				String who = srcFailover && dstFailover ? "both" : srcFailover ? "src" : "dst";
				log.warn(
					getMcSynchEventCode("SYSLOG.McSynchSuspended", src, dst) +
						": Forecast data synchronisation for " + mcId + " suspended until failover (" + who +
						") ended, only status is to be synchronized.");
			} else
				log.info(
					getMcSynchEventCode("SYSLOG.McSynchResumed", src, dst) +
						": Resuming forecast data synchronisation " + mcId + " after failover");
		}
		return failover;
	}

	/**
	 * Holds the last switched-on state per pair of identities, true meaning switched on.
	 */
	private static final Map<Box<Long, Long>, Boolean> SWITCHED_OFF_STATUS = new HashMap<>();

	/**
	 * Returns true when synch is switched off; an embedded src always gives false.
	 */
	public static boolean detectAndLogSwitchedOff(ExtendedDataSource dst, ExtendedDataSource src)
		throws SQLException {
		if (src.isEmbedded())
			return false;

		boolean switchedOn = isSynchSwitchedOn(dst, src);
		Box<Long, Long> key = new Box<>(dst.getIdentityKey(), src.getIdentityKey());
		// Changes are logged the same way as in detectAndLogFalseFailover.
		Boolean switchedOnStatus = SWITCHED_OFF_STATUS.put(key, switchedOn);

		if (switchedOnStatus == null || switchedOnStatus != switchedOn) {
			String mcId = getMcSynchComponentId(dst, src);
			if (!switchedOn) {
				log.warn(
					getMcSynchEventCode("SYSLOG.McSynchSuspended", dst, src) +
						": Forecast data synchronisation for " + mcId +
						" suspended until switched on in the admin interface, only status is to be synchronized.");
			} else
				log.info(
					getMcSynchEventCode("SYSLOG.McSynchResumed", dst, src) +
						": Resuming forecast data synchronisation " + mcId +
						" after being switched off in the admin interface");
		}
		// Inverts the stored state: the caller asks whether synch is switched off.
		return !switchedOn;
	}

	/**
	 * True when synch is switched off or either side is in failover.
	 */
	public static boolean detectAndLogForecastDataSynchronizationSuspended(ExtendedDataSource dst,
																		   ExtendedDataSource src)
		throws Exception {
		if (detectAndLogSwitchedOff(dst, src))
			return true;

		// Reached only when switched on, so while switched off failover changes are neither
		// checked nor logged.
		if (detectAndLogFalseFailover(dst, src))
			return true;

		return false;
	}

	/**
	 * Builds a query that, for one parent row, shows the key columns and latest times of the
	 * parent and of its child rows linked by one foreign key; an empty list gives null.
	 */
	private static String getLogDebugChildRowsSql(ExtendedConnection connection, String parentTableName,
												  ArrayList<String> foreignKeyList)
		throws SQLException {
		if (foreignKeyList.isEmpty())
			return null;
		// All triples of one foreign key name come from the same child table, so the first triple
		// gives it.
		String childTableName = foreignKeyList.get(0);
		StringBuilder builder = new StringBuilder("SELECT ");
		// the list holds triples of child table, child column and parent column
		for (int pkColumn = 0, n = foreignKeyList.size(); pkColumn < n; pkColumn += 3) {
			String pkColumnName = foreignKeyList.get(pkColumn + 2);
			if (pkColumn > 0)
				builder.append(", ");
			builder.append("p.").append(pkColumnName);
		}
		// MAX over the group lets the query return one row per parent key with the latest times.
		builder.append(", MAX(p.modificationTime) as p_mt, MAX(p.localModificationTime) AS p_lmt, MAX(p" +
			".creationTime) AS p_ct");
		// expiryTime is added only when the table has that column.
		if (SqlUtils.columnExists(connection, parentTableName, "expiryTime"))
			builder.append(", MAX(p.expiryTime) AS p_et");
		builder.append(", MAX(c.globalRowId) AS c_rowId, MAX(c.modificationTime) as c_mt, MAX(c" +
			".localModificationTime) AS c_lmt, MAX(c.creationTime) AS c_ct");
		if (SqlUtils.columnExists(connection, childTableName, "expiryTime"))
			builder.append(", MAX(c.expiryTime) AS c_et");
		// Example with the triple (Child, parentId, globalRowId): FROM Parent p,Child c WHERE
		// p.globalRowId=? AND p.globalRowId=c.parentId GROUP BY p.globalRowId.
		builder.append(" FROM ")
			.append(parentTableName)
			.append(" p,");
		builder.append(childTableName).append(" c");
		builder.append(" WHERE p.globalRowId=?");
		// One equality per foreign key column pair; a two-column key adds two AND terms.
		for (int fkColumn = 0, n = foreignKeyList.size(); fkColumn < n; fkColumn += 3) {
			String fkColumnName = foreignKeyList.get(fkColumn + 1);
			String pkColumnName = foreignKeyList.get(fkColumn + 2);
			builder.append(" AND ").append("p.").append(pkColumnName)
				.append("=c.")
				.append(fkColumnName);
		}
		// GROUP BY repeats the parent key columns listed in the SELECT clause.
		builder.append(" GROUP BY ");
		for (int pkColumnLabel = 0, n = foreignKeyList.size(); pkColumnLabel < n; pkColumnLabel += 3) {
			String pkColumnName = foreignKeyList.get(pkColumnLabel + 2);
			if (pkColumnLabel > 0)
				builder.append(", ");
			builder.append("p.").append(pkColumnName);
		}
		return builder.toString();
	}

	/**
	 * Returns at once when level is off, so no rows are read for nothing.
	 */
	private static void logResultSet(String logString, ExtendedResultSet resultSet, Level level)
		throws SQLException {
		if (!log.isEnabled(level))
			return;
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();
		StringBuilder builder = new StringBuilder();
		// Times are shown in GMT with milliseconds.
		FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US,
			null);
		while (resultSet.next()) {
			for (int clnIndx = 0; clnIndx < columnCount; clnIndx++) {
				if (clnIndx > 0)
					builder.append(", ");
				builder.append(metaData.getColumnLabel(clnIndx + 1)).append('=');
				// Integer and NUMERIC columns are read as long, so NUMERIC fractions are not
				// shown; other types print only their type code.
				switch (metaData.getColumnType(clnIndx + 1)) {
					case Types.BIGINT:
					case Types.INTEGER:
					case Types.NUMERIC:
						builder.append(resultSet.getLong(clnIndx + 1));
						break;
					case Types.VARCHAR:
						builder.append(resultSet.getString(clnIndx + 1));
						break;
					case Types.TIMESTAMP:
						builder.append(sdf.format(resultSet.getTimeStampAsMillis(clnIndx + 1)));
						break;
					default:
						builder.append("Unsupported type ").append(metaData.getColumnType(clnIndx + 1));
				}
			}
		}
		// Nothing is logged when the result set has no rows.
		if (builder.length() > 0)
			log.log(level, logString + builder.toString());
	}

	/**
	 * Logs the child rows that block deleting one parent row: reads the table's exported foreign
	 * keys, keeps those named in errorMessage, and queries each.
	 */
	@SuppressWarnings("VariableNotUsedInsideIf")
	public static void logForeignKeyViolationCausingChildRows(ExtendedConnection connection,
															  String parentTableName,
															  long parentGlobalRowId,
															  String errorMessage,
															  Level level) throws SQLException {
		if (!(log.isEnabled(level)))
			return;
		// The name is adapted to how each database folds identifiers, so getExportedKeys finds the
		// table.
		final String parentTableNameDb;
		if (connection instanceof PostgreSqlExtendedConnection)
			parentTableNameDb = parentTableName.toLowerCase(); // PostgreSql uses lowercase identifiers
		else if (connection instanceof OracleExtendedConnection)
			parentTableNameDb = parentTableName.toUpperCase(); // Oracle uses uppercase identifiers
		else
			parentTableNameDb = parentTableName;

		Map<String, ArrayList<String>> foreignKeyMap = new HashMap<>();
		// Each row describes one column of one foreign key from a child table to this parent.
		try (ResultSet foreignKeys = connection.getMetaData().getExportedKeys(
			connection.getCatalog(),
			connection.getSchema(),
			parentTableNameDb)) {
			while (foreignKeys.next()) {
				String fkName = foreignKeys.getString("FK_NAME");
				if (fkName == null)
					continue;

				// A null errorMessage keeps every foreign key; otherwise only keys named in the
				// message are checked.
				if (errorMessage != null && !errorMessage.contains(fkName)) {
					if (log.isDebugEnabled())
						log.debug("Skipping " + fkName);
					continue;
				}
				// Rows of the same foreign key name share one list, three entries per column.
				ArrayList<String> foreignKeyList = foreignKeyMap.computeIfAbsent(
					fkName,
					k -> new ArrayList<>());
				foreignKeyList.add(foreignKeys.getString("FKTABLE_NAME"));
				foreignKeyList.add(foreignKeys.getString("FKCOLUMN_NAME"));
				foreignKeyList.add(foreignKeys.getString("PKCOLUMN_NAME"));
			}
		}
		// The query uses the caller's table name, not the case-adjusted one.
		foreignKeyMap.entrySet().forEach(e -> {
			String parentTableName0 = parentTableName;
			try {
				// Each foreign key is queried separately, so one failure does not stop the others.
				String sql = getLogDebugChildRowsSql(connection, parentTableName0, e.getValue());
				if (sql != null) {
					connection.executeQuery(
						sql,
						stmt -> stmt.setLong(1, parentGlobalRowId),
						r -> logResultSet(
							"Foreign key violation caused by one or more child records in table " + e.getValue()
								.get(0) +
								": ", r, level));
				}
			} catch (SQLException e1) {
				// A failed query is logged and the next foreign key is tried.
				log.error("Could not find violated foreignKey " + e1.getMessage(), e1);
			}
		});
	}

	/**
	 * Does nothing for an empty deleteRowIds; otherwise runs the connection overload on a
	 * connection made writable.
	 */
	public static void deleteRows(final ExtendedDataSource database,
								  final String parentTableName,
								  final long parentGlobalRowId,
								  final String deleteTableName,
								  final RowIdSet deleteRowIds, final RowIdSet deletedRowIds,
								  final RowIdSet foreignKeyRowIds)
		throws SQLException {
		// Avoids opening a connection when there is nothing to delete.
		if (deleteRowIds.isEmpty())
			return;
		database.execute(connection -> {
			((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
			deleteRows(
				connection,
				parentTableName,
				parentGlobalRowId,
				deleteTableName,
				deleteRowIds,
				deletedRowIds,
				foreignKeyRowIds);
		});
	}

	/**
	 * Deletes rows in chunks of 20 and then retries rows of failed chunks one by one; deleted ids
	 * go to deletedRowIds, rows still blocked stay in foreignKeyRowIds.
	 */
	public static void deleteRows(final ExtendedConnection connection,
								  final String parentTableName,
								  final long parentGlobalRowId,
								  final String deleteTableName,
								  final RowIdSet deleteRowIds,
								  final RowIdSet deletedRowIds,
								  final RowIdSet foreignKeyRowIds) throws SQLException {
		// Example: 45 ids give chunks of 20, 20 and 5; the last chunk fills its 15 spare
		// parameters with its first id.
		connection.execute(
			"DELETE FROM " + deleteTableName + " WHERE" +
				" globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
			stmt -> deleteRowIds.forEachChunk(
				20,
				globalRowIds -> deleteGlobalRowIds(stmt, globalRowIds, deletedRowIds, foreignKeyRowIds)));

		// Empty here means every chunk was committed, assuming foreignKeyRowIds was empty on
		// entry.
		if (foreignKeyRowIds.isEmpty()) // no failed batch commits, all rows deleted
			return;

		// One-element array so the lambda can record the first error.
		final SQLException[] ownError = { null };
		// Row ids whose value modulo 100 equals this database's id count as own; for them failures
		// are logged at WARN, others at DEBUG.
		boolean ownGlobalRowId = parentGlobalRowId % 100 == getDatabaseIntId(connection);
		// Each row is deleted and committed by itself, so one blocked row does not undo the
		// others.
		connection.execute(
			"DELETE FROM " + deleteTableName + " WHERE" +
				" globalRowId = ?",
			stmt -> foreignKeyRowIds.forEach(
				(LongConsumer) globalRowId -> {
					try {
						try {
							stmt.setLong("globalRowId", globalRowId);
							int count = stmt.executeUpdate();
							connection.commit();
							// A count of 0 means the row was already gone; it stays in
							// foreignKeyRowIds.
							if (count > 0)
								deletedRowIds.add(globalRowId); //batch failed, row was deleted
						} catch (SQLException e) {
							// Only the first failure on an own row triggers the child-row search,
							// which limits extra queries.
							if (ownGlobalRowId && ownError[0] == null) { // Only the first error is logged
								ownError[0] = e;
								FewsSqlUtils.logForeignKeyViolationCausingChildRows(
									connection,
									deleteTableName,
									globalRowId,
									e.getMessage(),
									Level.WARN);
							}
						}
					} catch (SQLException logError) {
						// An SQLException from the child-row logging leaves the lambda unchecked
						// through rethrow.
						throw rethrow(logError);
					}
				}));

		// What remains are rows that still could not be deleted.
		foreignKeyRowIds.removeAll(deletedRowIds);
		if (foreignKeyRowIds.isEmpty())
			return;

		String stackTrace = ownError[0] == null ? "" : ownError[0].getMessage();
		// The message carries only the first error's text, and only for own rows.
		if (ownGlobalRowId)
			log.warn(
				"Failed to delete {} from table {} for {} and globalRowId {}\n{}",
				foreignKeyRowIds.size(), (Object) deleteTableName, parentTableName, parentGlobalRowId, stackTrace);
		else
			log.debug(
				"Failed to delete {} from table {} for {} and globalRowId {}\n{}",
				foreignKeyRowIds.size(), (Object) deleteTableName, parentTableName, parentGlobalRowId, stackTrace);
	}

	/**
	 * Deletes one chunk; a recoverable error stops the whole deletion, other SQL errors mark the
	 * chunk's ids for the one-by-one retry.
	 */
	private static void deleteGlobalRowIds(ExtendedPreparedStatement statement,
										   long[] globalRowIds,
										   RowIdSet deletedRowIds,
										   RowIdSet foreignKeyRowIds) throws SQLException {
		try {
			int batchSize = 20;
			int length = globalRowIds.length;
			// Repeating the first id keeps all 20 placeholders bound without naming a row outside
			// the chunk.
			for (int i = 0; i < batchSize; i++) // Unused parameters repeat the first id
				statement.setLong(i + 1, i < length ? globalRowIds[i] : globalRowIds[0]);
			statement.executeUpdate();
			statement.getConnection().commit();
			deletedRowIds.addAll(globalRowIds);
		} catch (SQLRecoverableException e) {
			throw e;
		} catch (SQLException e) {
			// The whole chunk is rolled into the retry set, since which row failed is unknown.
			foreignKeyRowIds.addAll(globalRowIds); // Find a row that is causing a child record
		}
	}

	/**
	 * A database without TimeSeries counts as empty and thus as of this level; otherwise the last
	 * script table must exist with a globalRowId column.
	 */
	public static boolean is201702Database(ExtendedDataSource dataSource) throws SQLException {
		if (!dataSource.tableExists("TimeSeries"))
			return true; // empty database

		// Any SQL error during the check counts as not of this level.
		try { // the last of ALL_TABLES must exist and contain globalRowId
			String tbl = ALL_TABLES.get(ALL_TABLES.size() - 1);
			//noinspection LocalCanBeFinal
			boolean exists = dataSource.tableExists(tbl);
			if (!exists)
				return false;

			//noinspection LocalCanBeFinal
			boolean contains = dataSource.getTableMetaData(tbl).containsColumn("globalRowId");
			return contains;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * True only when TimeSeries exists and has column a; an empty database gives false here.
	 */
	public static boolean is201902Database(ExtendedDataSource dataSource) throws SQLException {
		if (!dataSource.tableExists("TimeSeries"))
			return false; // empty database

		try {
			boolean contains = dataSource.getTableMetaData("TimeSeries").containsColumn("a");
			return contains;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * User ids are cut with TextUtils.leftUtf to 30.
	 */
	public static String getTruncatedUserId(String userId) {
		return TextUtils.leftUtf(userId, 30);
	}

	public static String getTruncatedUserId() {
		return getTruncatedUserId(SystemUtils.getUserDisplayName());
	}

	/**
	 * Compares with the current user's name after the same cut, so an id stored truncated still
	 * matches.
	 */
	public static boolean matchesUserId(String userId) {
		return TextUtils.equals(userId, getTruncatedUserId());
	}

	/**
	 * Parallel arrays: ROWS_TEXT[i] is the label for the bucket ROWS[i].
	 */
	private static final String[] ROWS_TEXT = { "50", "100", "500", "1k", "5k", "10k", "50k", "100k" };
	private static final int[] ROWS = { 50, 100, 500, 1000, 5000, 10000, 50000, 100000 };
	/**
	 * One concurrent map per row bucket, caching the decorated SQL for each distinct statement.
	 */
	private static final Map<String, String>[] DECORATE_SQL_WITH_NUMBER_OF_ROWS_CACHE = Clasz.maps.withInitial(
		ROWS.length,
		ConcurrentHashMap::new);

	/**
	 * Picks a row bucket with IntArrayUtils.binarySearchClosest and decorates the statement with
	 * that bucket's label.
	 */
	public static String decorateSqlWithNumberOfRows(String sql, int rows) {
		// The bucket index chooses both the label and the cache map, so each statement is
		// decorated once per bucket.
		int index = IntArrayUtils.binarySearchClosest(ROWS, rows);
		return DECORATE_SQL_WITH_NUMBER_OF_ROWS_CACHE[index].computeIfAbsent(
			sql,
			k -> decorateSql(k, "rows=" + ROWS_TEXT[index]));
	}

	/**
	 * Time span buckets; MILLIS holds each unit's maximum length in milliseconds.
	 */
	private static final TimeUnit[] UNITS = {
		TimeUnit.SECOND, TimeUnit.MINUTE, TimeUnit.HOUR, TimeUnit.DAY, TimeUnit.WEEK,
		TimeUnit.MONTH, TimeUnit.YEAR };
	private static final long[] MILLIS = Clasz.longs.newArrayFromMapped(UNITS, u -> u.getMaximumMillis());
	private static final Map<String, String>[] DECORATE_SQL_WITH_TIME_SPAN_CACHE = Clasz.maps.withInitial(
		MILLIS.length,
		ConcurrentHashMap::new);

	/**
	 * The span is the time from since to now; its bucket names the unit used in the label.
	 */
	public static String decorateSqlWithTimeSpan(String sql, long since) {
		long timeSpan = System.currentTimeMillis() - since;
		int index = LongArrayUtils.binarySearchClosest(MILLIS, timeSpan);
		return DECORATE_SQL_WITH_TIME_SPAN_CACHE[index].computeIfAbsent(
			sql,
			k -> decorateSql(k, UNITS[index] + "s"));
	}

	/**
	 * Gives the first selected column an alias made of itself, '#' and the suffix; the SQL must
	 * start with "SELECT " and contain FROM.
	 */
	private static String decorateSql(String sql, String suffix) {
		Arguments.require.notNull(sql)
			.isTrue(String::startsWith, "SELECT ", sql)
			.isTrue(String::contains, "FROM", sql);
		int fromIndex = sql.indexOf("FROM");
		assert fromIndex != -1;
		// The first comma ends the first column when it comes before FROM.
		int comma = sql.indexOf(",");
		if (comma != -1 && sql.charAt(comma - 1) == '[') // skip a comma directly after '['
			comma = sql.indexOf(",", comma + 1);
		// Example: "SELECT globalRowId, x FROM T" with suffix rows=1k becomes SELECT globalRowId
		// AS "globalRowId#rows=1k" , x FROM T.
		if (comma != -1 && comma < fromIndex)
			fromIndex = comma;
		// field is the text of the first column alone.
		String field = sql.substring("SELECT ".length(), fromIndex).trim();
		// long first columns are left undecorated
		if (field.length() > 16 + 5 && !field.equals("[globalRowId][localIntId]"))
			return sql;
		// The rest of the statement follows unchanged, starting at the comma or at FROM.
		return "SELECT " + field + " AS \"" + field + "#" + suffix + "\" " + sql.substring(fromIndex);
	}

	/**
	 * Stores the URL without its driver prefix under a key naming the driver; a null URL is
	 * ignored.
	 */
	public static void addDatabaseUrlProperty(String url, LinkedHashMap<String, String> properties) {
		if (url == null)
			return;
		// Only URLs without user and password may be stored in clear text; others are encrypted.
		boolean isClearTextOk = SqlUtils.parse(url).getUserPassword() == UserPassword.NONE;
		// The "@" form is checked first, because "jdbc:oracle:thin:" is also a prefix of it.
		if (url.startsWith("jdbc:oracle:thin:@"))
			putUrlProperty(properties, "oracle.url", url.substring("jdbc:oracle:thin:@".length()), isClearTextOk);
		else if (url.startsWith("jdbc:oracle:thin:"))
			putUrlProperty(properties, "oracle.url", url.substring("jdbc:oracle:thin:".length()), isClearTextOk);
		else if (url.startsWith("jdbc:postgresql://"))
			putUrlProperty(properties, "postgresql.url", url.substring("jdbc:postgresql://".length()), isClearTextOk);
		else if (url.startsWith("jdbc:sqlserver://"))
			putUrlProperty(properties, "sqlserver.url", url.substring("jdbc:sqlserver://".length()), isClearTextOk);
		else if (url.startsWith("jdbc:vjdbc:servlet:"))
			putUrlProperty(properties, "proxy.url", url.substring("jdbc:vjdbc:servlet:".length()), isClearTextOk);
		else if (url.startsWith("https://"))
			putUrlProperty(properties, "proxy.url", url, isClearTextOk);
		else
			putUrlProperty(properties, "database.url", url, isClearTextOk);
	}

	/**
	 * An encrypted value is marked with a leading '@' so decryptUrl can tell it from clear text.
	 */
	@SuppressWarnings("StringConcatenationMissingWhitespace")
	private static void putUrlProperty(LinkedHashMap<String, String> properties, String key, String url,
									   boolean isClearTextAllowed) {
		// Encryption failures are wrapped in a RuntimeException.
		if (isClearTextAllowed)
			CollectionUtils.extend(properties, key, url);
		else
			try {
				CollectionUtils.extend(
					properties,
					key,
					'@' + EncryptionUtils.encrypt(url, "KEY_PLACEHOLDER_24_CHARS"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
	}

	/**
	 * Rebuilds the JDBC URL from the first property found: oracle, postgresql, sqlserver, proxy,
	 * then database.url.
	 */
	public static String getDatabaseUrlProperty() {
		if (SystemUtils.getProperty("oracle.url") != null) {
			String url = decryptUrl(SystemUtils.getProperty("oracle.url"));
			// A value that contains '@' already has its separator, so only "jdbc:oracle:thin:" is
			// put back.
			if (url.contains("@"))
				return "jdbc:oracle:thin:" + url;
			return "jdbc:oracle:thin:@" + url;
		}
		if (SystemUtils.getProperty("postgresql.url") != null)
			return "jdbc:postgresql://" + decryptUrl(SystemUtils.getProperty("postgresql.url"));
		if (SystemUtils.getProperty("sqlserver.url") != null)
			return "jdbc:sqlserver://" + decryptUrl(SystemUtils.getProperty("sqlserver.url"));
		if (SystemUtils.getProperty("proxy.url") != null)
			return "jdbc:vjdbc:servlet:" + decryptUrl(SystemUtils.getProperty("proxy.url"));
		return decryptUrl(SystemUtils.getProperty("database.url"));
	}

	/**
	 * null stays null; values of length 0 or 1 and values not starting with '@' are returned
	 * unchanged.
	 */
	public static String decryptUrl(String url) {
		if (url == null)
			return null;
		if (url.length() <= 1)
			return url;
		if (url.charAt(0) != '@')
			return url; // not encrypted
		try {
			return EncryptionUtils.decrypt(url.substring(1), "KEY_PLACEHOLDER_24_CHARS");
		} catch (Exception e) {
			// When decryption fails, the stored text, with its '@', is returned.
			return url;
		}
	}

	/**
	 * Known application names match exactly; McSynch_ and AI: match as prefixes; null is not one.
	 */
	public static boolean isFewsApplication(String application) {
		if (application == null)
			return false;
		if (application.equals("MC"))
			return true;
		if (application.startsWith("McSynch_"))
			return true;
		if (application.startsWith("AI:"))
			return true;
		if (application.equals("FEWS"))
			return true;
		if (application.equals("WebserviceInstance"))
			return true;
		if (application.equals("FSS Wake-up monitor"))
			return true;
		if (application.equals("Forecasting Shell"))
			return true;
		return application.equals("Operator Client");
	}

	/**
	 * Throws the given throwable unchecked, so checked exceptions can pass through lambdas.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked, so callers can write throw rethrow(e) and the compiler sees a
		// RuntimeException leave the lambda.
		throw (T) thrown;
	}

	/**
	 * Opens a connection for each call, even when the id is already cached.
	 */
	public static int getDatabaseIntId(ExtendedDataSource dataSource) throws SQLException {
		try (ExtendedConnection connection = dataSource.getConnection()) {
			return getDatabaseIntId(connection);
		}
	}

	/**
	 * After a committed transaction that started more than 30 s ago, its rows are restamped (as
	 * touchLocalModificationTimeUninterruptible does), so scans since its start still see them.
	 */
	public static void doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(final ExtendedConnection connection,
																					 final long transactionStartTime,
																					 final String tableName) {
		// Runs the restamp at once on the calling thread; errors are logged, not thrown.
		try {
			touchLocalModificationTimeUninterruptible(connection.getDataSource(), transactionStartTime, tableName);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}
}
