/*
 * Makes the globalRowId column consistent across several configured databases, so that no id is
 * reused within a source or across tables and each source can later issue ids ending in its own
 * index (id % 100). For each table with a globalRowId column, the primary key and globalRowId from
 * every source are merged by primary key into one in-memory result set. From that set an action is
 * chosen for each source: keep its ids, or renumber them to ids ending in 98 or 99. Batched
 * UPDATEs then apply the actions, and detection repeats until no source needs one. After that,
 * each source's globalRowId sequence is restarted above the highest id found for its index,
 * checked, and the other sequences are validated. The preparation steps must run first: primary
 * key lists are read and compared, some tables are cleared, creationTimes are checked, and maxima
 * are read from DeletedRows; mergingResultSet holds only one table at a time.
 */
package nl.ixvodex.fews.master.tools.globalrowidregenerator;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsTable;
import nl.ixvodex.fews.common.sql.DatabaseSchemaInfoTable;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.LocalMcIdTable;
import nl.ixvodex.fews.common.tables.McSynchStatusTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.tables.SequencesValidater;
import nl.ixvodex.fews.common.util.JVMMemory;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.common.util.StringDeduplicator;
import nl.ixvodex.fews.master.tools.DatabaseInitializationClientConfigUtils;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.hsqldb.HyperExtendedConnection;
import nl.ixvodex.sql.oracle.OracleExtendedConnection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances own the given data sources: close() closes every one of them, and the static run
 * method creates and closes an instance with try-with-resources.
 */
public class GlobalRowIdRegenerator implements AutoCloseable {
	private static final Logger log = LogManager.getLogger(GlobalRowIdRegenerator.class);

	/**
	 * Modulus that splits a globalRowId into a database int id, taken as globalRowId % 100; for
	 * example 12345 belongs to database int id 45. Sequences are also stepped by this amount so
	 * that each source keeps one suffix.
	 */
	private static final int MAX_DATABASE_INT_ID_COUNT = 100;
	/**
	 * Database int id that validateMaintenanceModeAllowed skips like a source in maintenance mode.
	 */
	private static final int DATABASE_ID_FIXED_SEQUENCE_VALIDATION = 97;
	/**
	 * Suffix given to rows renumbered under SET_98; its counter is
	 * maxGlobalRowIdPerDatabaseIntId[98].
	 */
	private static final int DATABASE_ID_RENUMBERED = 98;
	/**
	 * Suffix given to rows renumbered under SET_99 and the suffix whose presence makes a source
	 * leave NONE; its counter is maxGlobalRowIdPerDatabaseIntId[99].
	 */
	private static final int DATABASE_ID_RESET_TO_99 = 99;
	private static final int SEQUENCE_MIN_DELTA = 10;
	/**
	 * Margin added above the highest id seen when restarting a sequence. For example, a maximum of
	 * 7302 for index 2 becomes 7402 after detection and the sequence starts at 107402.
	 */
	private static final long ROW_ID_GAP_FROM_EXISTING = 100000L;
	/**
	 * Per table, the first 999 creationTime inconsistencies are logged individually, the 1000th
	 * logs one notice, and later ones are only counted.
	 */
	private static final int LOG_ERROR_THRESHOLD = 1000;
	/**
	 * Progress is logged whenever the global renumbered row counter reaches a multiple of this
	 * value, so the interval runs across tables.
	 */
	private static final int LOG_PROGRESS_ROW_COUNT = 50000;
	/**
	 * A renumbering connection that has not been pinged for longer than this (30 seconds) has its
	 * pending batch flushed and committed, and a trivial query is sent on it.
	 */
	private static final long MAXIMUM_INACTIVITY_DEFAULT_POSTGRESQL_MILLIS = 30000L;

	/**
	 * The array index of a source is also the database int id its globalRowId sequence is set to,
	 * so the order of the configured connections matters.
	 */
	private final ExtendedDataSource[] dataSources;
	/**
	 * Union of the upper-case names of the tables with a globalRowId column over all sources, in
	 * discovery order; detection and renumbering visit the tables in this order.
	 */
	private final Set<String> upperCaseTableNames = new LinkedHashSet<String>();
	/**
	 * One map per source from upper-case table name to that table's primary key columns, in key
	 * order; a table that a source lacks has no entry in that source's map.
	 */
	private final Map<String, String[]>[] tablePrimaryKeyColumnNameMaps;
	/**
	 * Passed to every MemoryResultSet so that repeated string key values share one instance in
	 * memory.
	 */
	private final StringDeduplicator fewsDeduplicator = new StringDeduplicator();

	private final int size;
	/**
	 * Every globalRowId seen in earlier rows and tables of the current detection pass, in any
	 * source; a hit means the id is already used by another row.
	 */
	private final RowIdSet globalRowIdSet = new RowIdSet();
	/**
	 * One set per source of the ids seen in the current detection pass, used to find duplicates
	 * inside a single source.
	 */
	private final RowIdSet[] rowIdSets;
	/**
	 * Action per source for the current pass. Within a pass it only escalates, from NONE to SET_98
	 * to SET_99, never back.
	 */
	private final GlobalRowIdRegeneratorAction[] globalRowIdRegeneratorActions;

	/**
	 * These three counters are reset at the start of each detection pass; renumberedRowCount also
	 * drives progress logging and the per-table count.
	 */
	private long renumberedRowCount = 0;
	private long totalRowCount = 0;
	private long renumberedTableCount = 0;

	/**
	 * Merged rows of the table being processed: the primary key columns first, then one column
	 * tmp<index><column> per source, sorted by primary key, with null where a source lacks the
	 * row; it is set to null after each table.
	 */
	private MemoryResultSet mergingResultSet = null;
	/**
	 * Filled from each source's DeletedRows table, and copied into maxGlobalRowIdPerDatabaseIntId
	 * at the start of every detection pass so that ids of deleted rows are never issued again.
	 */
	private final long[] maxGlobalRowIdPerDatabaseIntIdFromDeletedRows;
	/**
	 * Highest id seen per suffix (id % 100). After detection each entry is raised by 100, and
	 * renumbering advances the 98 and 99 entries by 100 for every id it issues.
	 */
	private final long[] maxGlobalRowIdPerDatabaseIntId = new long[MAX_DATABASE_INT_ID_COUNT];

	/**
	 * Names are compared exactly, so callers must pass upper-case names; the excluded table is
	 * skipped by detection, renumbering and the creationTime check.
	 */
	private static final Predicate<String> UPPERCASE_TABLENAME_FILTER = tableName -> !"LASTDATABASECONNECTION".equals(tableName);

	// tables excluded from the creationTime validation
	private static final Predicate<String> CHECK_CREATIONTIME_TABLENAME_FILTER = tableName -> {
		if ("MASTERCONTROLLERS".equals(tableName)) {
			return false;
		}
		if ("FORECASTINGSHELLS".equals(tableName)) {
			return false;
		}
		if ("IMPORTSTATUS".equals(tableName)) {
			return false;
		}
		if ("MCFAILOVERPRIORITIES".equals(tableName)) {
			return false;
		}
		if ("WHATIFSCENARIOS".equals(tableName)) {
			return false;
		}
		if ("LIVEMCAVAILABILITIES".equals(tableName)) {
			return false;
		}
		return true;
	};

	/**
	 * Special single-purpose runs chosen by system properties; a null action means a full
	 * regeneration.
	 */
	public enum ToolAction {
		FIX_SEQUENCES,
		ACTIVATE_MAINTENANCEMODE,
		DEACTIVATE_MAINTENANCEMODE,
		CHECK_CREATION_TIMES,
		RESET_TO_99;
	}

	/**
	 * Checks the properties in a fixed order of precedence: fixSequences,
	 * activateMaintenanceMode=true, activateMaintenanceMode=false, checkCreationTimes, resetTo99.
	 * The first match wins, and later matches are logged as errors and ignored. For example,
	 * -DfixSequences=true -DresetTo99=true gives FIX_SEQUENCES plus an error for resetTo99.
	 * fixSequences and activateMaintenanceMode must match case exactly, while the last two ignore
	 * case.
	 */
	public static ToolAction getSpecialToolAction() {
		ToolAction toolAction = null;
		if ("true".equals(System.getProperty("fixSequences"))) {
			toolAction = ToolAction.FIX_SEQUENCES;
		}
		if ("true".equals(System.getProperty("activateMaintenanceMode"))) {
			if (toolAction == null) {
				toolAction = ToolAction.ACTIVATE_MAINTENANCEMODE;
			} else {
				log.error("Skipping activateMaintenanceMode, this option cannot be combined with " + toolAction);
			}
		}
		if ("false".equals(System.getProperty("activateMaintenanceMode"))) {
			if (toolAction == null) {
				toolAction = ToolAction.DEACTIVATE_MAINTENANCEMODE;
			} else {
				log.error("Skipping de-activateMaintenanceMode, this option cannot be combined with " + toolAction);
			}
		}
		if ("true".equalsIgnoreCase(System.getProperty("checkCreationTimes"))) {
			if (toolAction == null) {
				toolAction = ToolAction.CHECK_CREATION_TIMES;
			} else {
				log.error("Skipping option checkCreationTimes, this option cannot be combined with " + toolAction);
			}
		}
		if ("true".equalsIgnoreCase(System.getProperty("resetTo99"))) {
			if (toolAction == null) {
				toolAction = ToolAction.RESET_TO_99;
			} else {
				log.error("Skipping option resetTo99, this option cannot be combined with " + toolAction);
			}
		}
		return toolAction;
	}

	/**
	 * Requires a non-null, non-empty array and allocates one map, one id set and one action (NONE)
	 * per source; size is always dataSources.length.
	 */
	public GlobalRowIdRegenerator(ExtendedDataSource[] dataSources) {
		Arguments.require.notNullAndNotEmpty(dataSources);
		this.dataSources = dataSources;
		int dataSourceCount = dataSources.length;
		tablePrimaryKeyColumnNameMaps = Clasz.maps.withInitial(dataSourceCount, HashMap::new);
		size = dataSources.length;
		rowIdSets = RowIdSet.clasz.withInitial(dataSourceCount, RowIdSet::new);
		// Gets its values later from readMaxGlobalRowIdsFromDeletedRows().
		maxGlobalRowIdPerDatabaseIntIdFromDeletedRows = LongArrayUtils.create(0L, MAX_DATABASE_INT_ID_COUNT - 1L);
		globalRowIdRegeneratorActions = new GlobalRowIdRegeneratorAction[dataSourceCount];
		Arrays.fill(globalRowIdRegeneratorActions, GlobalRowIdRegeneratorAction.NONE);

	}

	private static enum GlobalRowIdRegeneratorAction {
		NONE, // ignored, no change to rows
		SET_98, // renumbered to *98, unless another data source keeps its globalRowId for the same row
		/**
		 * Every non-null id in the source gets a fresh id from the *99 counter, whatever the other
		 * sources hold.
		 */
		SET_99;
	}

	/**
	 * Walks the merged creationTime rows. In each row the first source with a non-null
	 * creationTime becomes the reference. A later source's value counts as an inconsistency only
	 * if it is non-null, differs from the reference and is not the year-2000 value; a reference
	 * equal to the year-2000 value is replaced instead. Results are returned through the
	 * one-element arrays so the caller can add them up. For example, reference 2020 and source 2
	 * holding 2021 gives one inconsistency, while a reference of the year-2000 value and 2021
	 * silently replaces the reference.
	 */
	private void validatePrimaryKeyCreationTimes(final String TABLE_NAME, int[] creationTimeCounterPerTable, int[] errorCounterPerTable, String[] firstErrorPerTable) throws SQLException {

		// Nothing was merged when no source holds the table, or the table is empty.
		if (mergingResultSet == null || mergingResultSet.size() == 0) {
			return;
		}

		mergingResultSet.beforeFirst();
		// The primary key names are looked up only at the first inconsistency, from the map of the
		// source where it was found, and then reused for the rest of the table.
		int primaryKeyCount = -1;
		String[] primaryKeys = null;

		final MemoryResultSetMetaData tmpResultSetMetaData = mergingResultSet.getMetaData();

		while (mergingResultSet.next()) {
			creationTimeCounterPerTable[0]++;
			long mainCreationTime = Long.MIN_VALUE;
			ExtendedDataSource mainDataSource = null;

			for (int dataSourceIndex = 0; dataSourceIndex < size; dataSourceIndex++) {
				final String TMP_CREATION_TIME_COLUMN = "tmp" + dataSourceIndex + "creationTime";

				final ExtendedDataSource CUR_DATA_SOURCE = dataSources[dataSourceIndex];

				if (mainDataSource == null) {
					// Long.MIN_VALUE is only a fallback; wasNull() decides whether the source
					// holds the row at all.
					final long creationTime_ = mergingResultSet.getTimeStampAsMillis(TMP_CREATION_TIME_COLUMN, Long.MIN_VALUE);
					if (!mergingResultSet.wasNull()) {
						mainCreationTime = creationTime_;
						mainDataSource = CUR_DATA_SOURCE;
					}
				} else {
					final long creationTime_ = mergingResultSet.getTimeStampAsMillis(TMP_CREATION_TIME_COLUMN, Long.MIN_VALUE);
					if (!mergingResultSet.wasNull() && creationTime_ != Long.MIN_VALUE && creationTime_ != mainCreationTime && creationTime_ != DateUtils.YEAR2000) {
						if (mainCreationTime == DateUtils.YEAR2000) {
							mainCreationTime = creationTime_;
						} else {

							if (primaryKeyCount == -1 || primaryKeys == null) {
								primaryKeys = tablePrimaryKeyColumnNameMaps[dataSourceIndex].get(TABLE_NAME);
								primaryKeyCount = (primaryKeys == null ? 0 : primaryKeys.length);
							}

							StringBuilder primaryKeyValueBuilder = new StringBuilder();
							// The primary key columns are the first columns of the merged set in
							// SELECT order, so index i maps to column i + 1; values are formatted
							// as longs for numeric types and as strings otherwise.
							for (int primaryKeyIndex = 0; primaryKeyIndex < primaryKeyCount; primaryKeyIndex++) {
								if (primaryKeyIndex > 0) {
									primaryKeyValueBuilder.append(", ");
								}
								try {
									primaryKeyValueBuilder.append(tmpResultSetMetaData.getColumnLabel(primaryKeyIndex + 1)).append("='");
									if (SqlUtils.isNumericColumn(tmpResultSetMetaData.getColumnType(primaryKeyIndex + 1))) {
										primaryKeyValueBuilder.append(mergingResultSet.getLong(primaryKeyIndex + 1)).append('\'');
									} else {
										primaryKeyValueBuilder.append(mergingResultSet.getString(primaryKeyIndex + 1)).append('\'');
									}
								} catch (Exception e) {
									log.error("Unsupported type " + tmpResultSetMetaData.getColumnType(primaryKeyIndex + 1) + " in table " + TABLE_NAME + " "
											+ e.getMessage());
								}
							}
							errorCounterPerTable[0]++;

							if (errorCounterPerTable[0] < LOG_ERROR_THRESHOLD) {
								String errorMessage = "{" + primaryKeyValueBuilder + "} " + DateUtils.toString(mainCreationTime) + "' ("
										+ mainDataSource.getUrl() + "), was '" + DateUtils.toString(creationTime_) + "' (" + CUR_DATA_SOURCE.getUrl() + ")";
								log.warn(TABLE_NAME + ": Inconsistent creationTime" + (errorCounterPerTable[0] == 1 ? "" : "s") + " for primary key"
										+ (primaryKeyCount == 1 ? "" : "s") + " " + errorMessage);
								// Keeps the first message so the final summary can quote one
								// example per table.
								if (firstErrorPerTable[0] == null) {
									firstErrorPerTable[0] = errorMessage;
								}
							} else {
								if (errorCounterPerTable[0] == LOG_ERROR_THRESHOLD) {
									log.warn(TABLE_NAME + ": more than " + LOG_ERROR_THRESHOLD + " errors, further logging skipped");
								}
							}
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * For every synchronized table that passes both filters, merges the creationTime of every
	 * source that has the table and checks it row by row. The merged set is dropped after each
	 * table even on failure. Counts are added up, and if any table had an inconsistency a single
	 * RuntimeException lists every such table with its first example; otherwise a summary is
	 * logged. It requires that readPrimaryKeyColumnNames has filled the maps for every source.
	 */
	private void validatePrimaryKeyCreationTimes() throws SQLException {
		final int DATASOURCE_COUNT = dataSources.length;
		int tableValidationCount = 0;
		int tablesWithErrorCount = 0;
		int creationTimeErrorCount = 0;
		int primaryKeyCombinationCount = 0;

		final StringBuilder errorSummary = new StringBuilder();

		final long validationStartNanos = System.nanoTime();
		// The tables come from FewsSqlUtils.SYNCHRONIZED_TABLES, not from upperCaseTableNames, so
		// a synchronized table without a primary key entry for a source that has it stops the
		// check with an exception.
		for (final String TABLE_NAME_ : FewsSqlUtils.SYNCHRONIZED_TABLES) {
			final String TABLE_NAME = TABLE_NAME_.toUpperCase();

			if (!CHECK_CREATIONTIME_TABLENAME_FILTER.test(TABLE_NAME)) {
				continue;
			}

			int[] creationTimeCounterPerTable = { 0 };
			int[] errorCounterPerTable = { 0 };
			String[] firstErrorPerTable = { null };

			if (!UPPERCASE_TABLENAME_FILTER.test(TABLE_NAME)) {
				continue;
			}

			try {

				for (int dataSourceIndex = 0; dataSourceIndex < DATASOURCE_COUNT; dataSourceIndex++) {
					final ExtendedDataSource CUR_DATA_SOURCE = dataSources[dataSourceIndex];

					if (log.isDebugEnabled()) {
						log.debug("Validating creationTimes for " + CUR_DATA_SOURCE.getUrl() + " in " + TABLE_NAME);
					}
					// A source without the table just contributes no column values, which then
					// read as null in the merge.
					if (CUR_DATA_SOURCE.tableExists(TABLE_NAME)) {
						final String primaryKeys[] = tablePrimaryKeyColumnNameMaps[dataSourceIndex].get(TABLE_NAME);
						if (primaryKeys == null) {
							throw new RuntimeException("No primary keys found for " + TABLE_NAME + " in " + dataSources[dataSourceIndex].getUrl());
						}
						if (log.isDebugEnabled()) {
							log.debug("Scanning table " + TABLE_NAME + " in " + CUR_DATA_SOURCE.getUrl());
						}
						try (ExtendedConnection extendedConnection = CUR_DATA_SOURCE.getConnection()) {
							insertOrMergeColumnForPrimaryKeysInMemoryResultSet(
									extendedConnection,
									dataSourceIndex,
									TABLE_NAME,
									tablePrimaryKeyColumnNameMaps[dataSourceIndex].get(TABLE_NAME),
									"creationTime");
						}
					} else {
						continue;
					}
				}

				validatePrimaryKeyCreationTimes(TABLE_NAME, creationTimeCounterPerTable, errorCounterPerTable, firstErrorPerTable);
				tableValidationCount++;
				creationTimeErrorCount += errorCounterPerTable[0];
				primaryKeyCombinationCount += creationTimeCounterPerTable[0];
			} finally {
				clear();
			}

			// Only tables with errors appear in the summary; clean tables are logged at debug
			// level.
			if (errorCounterPerTable[0] > 0 || firstErrorPerTable[0] != null) {
				String logMessage = " " + errorCounterPerTable[0] + " inconsistent creationTime" + (errorCounterPerTable[0] == 1 ? "" : "s")
						+ " for a total of " + creationTimeCounterPerTable[0] + " unique primary key combination"
								+ (creationTimeCounterPerTable[0] == 1 ? "" : "s");

				tablesWithErrorCount++;
				errorSummary.append("\n  " + TABLE_NAME + ": " + logMessage + ", first inconsistency : " + firstErrorPerTable[0]);
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Table " + TABLE_NAME + ": Validation primary keys and creation time successful.");
				}
			}
		}

		String summary = creationTimeErrorCount + " failed creationTimes for in total " + primaryKeyCombinationCount + " primary key combination"
				+ (primaryKeyCombinationCount == 1 ? "" : "s") + " in " + tablesWithErrorCount + " / " + tableValidationCount + " tables in "
				+ DateUtils.formatDurationNanos(validationStartNanos);

		if (errorSummary.length() > 0) {
			throw new RuntimeException("\n  validation failed: " + "Non-unique combination of primary key values and creationTime detected. " + "\n  The "
					+ "2017.02" +
					" and later MC synch requires each combination of creationTime and primary key values to occur only once.\n" +
					"  Summary: " + summary + ", " +
					errorSummary);
		}
		log.info("Validation primary keys and creation time successful, summary: " + summary);
		return;
	}

	/**
	 * this method requires that the action for the globalRowId has been determined
	 * 
	 * @param tableName
	 * @throws SQLException
	 */
	private void applyGlobalRowIdRegeneratorAction(final String tableName) throws SQLException {
		if (mergingResultSet == null) {
			return;
		}
		// Reaching this point means some source holds the table but it is empty.
		if (mergingResultSet.size() == 0) {
			log.info("No action required for globalRowIds for " + tableName);
			return;
		} else {
			mergingResultSet.beforeFirst();
		}
		// Rows are found by their old id, which relies on the globalRowId index checked in
		// readPrimaryKeyColumnNames; every occurrence of that id in the table gets the new value.
		final String updateGlobalRowId = "UPDATE " + tableName + " SET globalRowId=? WHERE globalRowId=?";

		// Connections and statements are opened only for sources that renumber at least one row,
		// and only when their first row is reached.
		final ExtendedConnection[] extendedConnectionArray = new ExtendedConnection[size];
		final ExtendedPreparedStatement[] extendedPreparedStatementArray = new ExtendedPreparedStatement[size];

		if (log.isDebugEnabled()) {
			logDebugResultSet(tableName);
		}

		final long startRenumbering = renumberedRowCount;
		final int[] renumberedRowCountPerDataSource = new int[size];
		try {

			for (int dataSourceIndex = 0; dataSourceIndex < size; dataSourceIndex++) {
				if (globalRowIdRegeneratorActions[dataSourceIndex] != GlobalRowIdRegeneratorAction.NONE) {
					log.info("Processing action " + globalRowIdRegeneratorActions[dataSourceIndex] + " setting " + mergingResultSet.size()
							+ " globalRowIds for " + tableName + " in " + dataSources[dataSourceIndex].getUrl());
				}
			}

			// Starts at Long.MIN_VALUE, so a connection is pinged on the first row after it is
			// opened and then at most every 30 seconds; only the ping updates the timestamp.
			long[] lastConnectionActivityTimestampArray = new long[size];
			Arrays.fill(lastConnectionActivityTimestampArray, Long.MIN_VALUE);
			while (mergingResultSet.next()) {

				// Reset for every row, so a kept id is shared only between sources holding the
				// same primary key.
				long newGlobalRowIdToUseForOthers = Long.MIN_VALUE;
				for (int dataSourceIndex = 0; dataSourceIndex < size; dataSourceIndex++) {

					// keep idle connections alive by flushing the batch and issuing a trivial query
					final long checkStartConnectionValidTime = System.currentTimeMillis();
					// Pending updates are executed and committed before the ping, so long tables
					// are committed in parts rather than in one transaction.
					if (extendedConnectionArray[dataSourceIndex] != null &&
							lastConnectionActivityTimestampArray[dataSourceIndex] < checkStartConnectionValidTime - MAXIMUM_INACTIVITY_DEFAULT_POSTGRESQL_MILLIS) {

						ExtendedPreparedStatement extendedPreparedStatement = extendedPreparedStatementArray[dataSourceIndex];
						if (extendedPreparedStatement != null) {
							extendedPreparedStatement.executeBatch();
							extendedConnectionArray[dataSourceIndex].commit();
						}

						final String sql;
						// Uses a trivial query valid for the dialect: DUAL for Oracle connections,
						// an HSQLDB system table for HyperExtendedConnection, and a bare SELECT 1
						// otherwise.
						if (extendedConnectionArray[dataSourceIndex] instanceof OracleExtendedConnection) {
							sql = "SELECT 1 FROM DUAL";
						} else
							if (extendedConnectionArray[dataSourceIndex] instanceof HyperExtendedConnection) {
								sql = "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS";
							} else {
								sql = "SELECT 1";
							}
						try (Statement statement = extendedConnectionArray[dataSourceIndex].createStatement();
								ResultSet resultSet = statement.executeQuery(sql)) {
							resultSet.next();
						}
						lastConnectionActivityTimestampArray[dataSourceIndex] = checkStartConnectionValidTime;
					}

					final String tmpGlobalRowId = "tmp" + dataSourceIndex + "globalRowId";
					// A NONE source's rows are never updated; it only supplies the shared id.
					if (globalRowIdRegeneratorActions[dataSourceIndex] == GlobalRowIdRegeneratorAction.NONE) {
						// conserving globalRowId, the first one found is reused by the data sources renumbered to *98
						if (newGlobalRowIdToUseForOthers == Long.MIN_VALUE) {
							final long globalRowIdInDataSource = mergingResultSet.getLong(tmpGlobalRowId);
							if (!mergingResultSet.wasNull()) {
								newGlobalRowIdToUseForOthers = globalRowIdInDataSource;
							}
						}
					} else {
						long globalRowIdInDataSource = mergingResultSet.getLong(tmpGlobalRowId);
						// A null column means the source does not hold this primary key, so there
						// is nothing to update.
						if (!mergingResultSet.wasNull()) {
							ExtendedConnection extendedConnection = extendedConnectionArray[dataSourceIndex];
							if (extendedConnection == null || extendedConnection.isClosed()) {
								extendedConnectionArray[dataSourceIndex] = extendedConnection = dataSources[dataSourceIndex].getConnection();
							}

							ExtendedPreparedStatement extendedPreparedStatement = extendedPreparedStatementArray[dataSourceIndex];
							if (extendedPreparedStatement == null || extendedPreparedStatement.isClosed()) {
								extendedPreparedStatementArray[dataSourceIndex] = extendedPreparedStatement = extendedConnection.prepareStatement(updateGlobalRowId);
							}

							final long newGlobalRowId;

							if (globalRowIdRegeneratorActions[dataSourceIndex] == GlobalRowIdRegeneratorAction.SET_99) {
								// Pre-increments the shared counter by 100 so every issued id
								// keeps suffix 99. For example, when no *99 ids existed, detection
								// leaves the counter at 99, so the first row gets 199 and the next
								// 299.
								newGlobalRowId = maxGlobalRowIdPerDatabaseIntId[99] += MAX_DATABASE_INT_ID_COUNT;
							} else {
								// Taking the kept id makes the renumbered source agree with the
								// NONE source for the same row.
								if (newGlobalRowIdToUseForOthers != Long.MIN_VALUE) {
									newGlobalRowId = newGlobalRowIdToUseForOthers;
								} else {
									newGlobalRowId = maxGlobalRowIdPerDatabaseIntId[98] += MAX_DATABASE_INT_ID_COUNT;
								}
							}

							extendedPreparedStatement.setLong("globalRowId", newGlobalRowId);
							extendedPreparedStatement.setLong("globalRowId_2", globalRowIdInDataSource);
							extendedPreparedStatement.addBatch();
							renumberedRowCountPerDataSource[dataSourceIndex]++;
							// Sends the batch once the statement's buffer fills, which bounds
							// memory on large tables.
							extendedPreparedStatement.executeBatchWhenBufferFull();

							if (++renumberedRowCount % LOG_PROGRESS_ROW_COUNT == 0) {
								log.info("Progress " + renumberedRowCountPerDataSource[dataSourceIndex] + " / " + mergingResultSet.size()
										+ " setting globalRowIds for " + tableName + " action " + globalRowIdRegeneratorActions[dataSourceIndex]
										+ " in " + dataSources[dataSourceIndex].getUrl());
							}

						}
					}
				}
			}

			for (int dataSourceIndex = 0; dataSourceIndex < size; dataSourceIndex++) {
				if (globalRowIdRegeneratorActions[dataSourceIndex] != GlobalRowIdRegeneratorAction.NONE) {
					log.info("Completed action " + globalRowIdRegeneratorActions[dataSourceIndex] + " setting " + renumberedRowCountPerDataSource[dataSourceIndex]
							+ " globalRowIds for " + tableName + " in " + dataSources[dataSourceIndex].getUrl());
				}
			}

			// Flushes the remaining batched updates for every source before the commits below.
			for (int dataSourceIndex = 0; dataSourceIndex < extendedPreparedStatementArray.length; dataSourceIndex++) {
				ExtendedPreparedStatement extendedPreparedStatement = extendedPreparedStatementArray[dataSourceIndex];
				if (extendedPreparedStatement != null) {
					extendedPreparedStatement.executeBatch();
				}
			}
			for (int dataSourceIndex = 0; dataSourceIndex < extendedConnectionArray.length; dataSourceIndex++) {
				ExtendedConnection extendedConnection = extendedConnectionArray[dataSourceIndex];
				if (extendedConnection != null) {
					extendedConnection.commit();
				}
			}
		} finally {
			// A table counts as renumbered when at least one update was queued, even if the pass
			// then failed.
			if (startRenumbering != renumberedRowCount) {
				renumberedTableCount++;
			}
			// Closing errors are ignored so that one failing close does not stop the others or
			// hide the original exception.
			try {
				for (int dataSourceIndex = 0; dataSourceIndex < extendedPreparedStatementArray.length; dataSourceIndex++) {
					ExtendedPreparedStatement extendedPreparedStatement = extendedPreparedStatementArray[dataSourceIndex];
					if (extendedPreparedStatement != null) {
						extendedPreparedStatement.close();
					}

				}
			} catch (Exception e) {
				// Ignore
			}
			try {
				for (int dataSourceIndex = 0; dataSourceIndex < extendedConnectionArray.length; dataSourceIndex++) {
					ExtendedConnection extendedConnection = extendedConnectionArray[dataSourceIndex];
					if (extendedConnection != null) {
						extendedConnection.close();
					}
				}
			} catch (Exception e) {
				// Ignore
			}
		}
	}

	/**
	 * Rebuilds the merged globalRowId set for each table, because detection kept none, and applies
	 * the actions fixed by the last detection pass. The *98 and *99 counters keep growing across
	 * tables, so ids issued in different tables never collide. A source without the table simply
	 * contributes nothing for it.
	 */
	private void applyGlobalRowIdRegeneratorActions() throws SQLException {
		final int DATASOURCE_COUNT = dataSources.length;
		for (String tableName : upperCaseTableNames) {

			if (!UPPERCASE_TABLENAME_FILTER.test(tableName)) {
				continue;
			}

			try {

				for (int dataSourceIndex = 0; dataSourceIndex < DATASOURCE_COUNT; dataSourceIndex++) {
					final ExtendedDataSource CUR_DATA_SOURCE = dataSources[dataSourceIndex];

					if (log.isDebugEnabled()) {
						log.debug("Validating globalRowIds and determining maximum globalRowId for " + CUR_DATA_SOURCE.getUrl() + " in " + tableName);
					}
					if (CUR_DATA_SOURCE.tableExists(tableName)) {
						final String primaryKeys[] = tablePrimaryKeyColumnNameMaps[dataSourceIndex].get(tableName);
						if (primaryKeys == null) {
							throw new RuntimeException("No primary keys found for " + tableName + " in " + dataSources[dataSourceIndex].getUrl());
						}
						// Logged at info here, unlike in detection, because this pass changes
						// data.
						log.info("Scanning table " + tableName + " in " + CUR_DATA_SOURCE.getUrl());
						try (ExtendedConnection extendedConnection = CUR_DATA_SOURCE.getConnection()) {
							insertOrMergeColumnForPrimaryKeysInMemoryResultSet(
									extendedConnection,
									dataSourceIndex,
									tableName,
									tablePrimaryKeyColumnNameMaps[dataSourceIndex].get(tableName),
									"globalRowId");
						}
					} else {
						continue;
					}
				}

				this.applyGlobalRowIdRegeneratorAction(tableName);
			} finally {
				clear();
			}
		}

		log.info("In total " +
				renumberedRowCount + " records of "
				+ totalRowCount + " rows in "
				+ renumberedTableCount + " tables have been issued a unique globalRowId in " + dataSources.length
				+ (dataSources.length == 1 ? " dataSource" : " dataSources"));
	}

	/**
	 * Restarts each source's globalRowId sequence from its own suffix. The start value is the
	 * highest id seen for that index (already raised by 100 in detection) plus 100000, stepped by
	 * 100. For example, index 2 with a maximum of 7302 becomes 7402 and then 107402. Any failure
	 * stops the whole run with the index and source named.
	 */
	private void updateGlobalRowIdSequencesWithDatabaseIntId() throws Exception {
		for (int dataSourceIndex = 0; dataSourceIndex < dataSources.length; dataSourceIndex++) {
			ExtendedDataSource curDataSource = dataSources[dataSourceIndex];
			try (ExtendedConnection extendedConnection = curDataSource.getConnection()) {

				final long sequenceGlobalRowId0 = maxGlobalRowIdPerDatabaseIntId[dataSourceIndex] + ROW_ID_GAP_FROM_EXISTING;
				log.info("Setting GlobalRowIdSequence in " + curDataSource.getUrl() + " to " + (dataSourceIndex) + " starting from " + sequenceGlobalRowId0);
				Sequences.initializeGlobalRowIdSequenceValue(extendedConnection, sequenceGlobalRowId0, MAX_DATABASE_INT_ID_COUNT, SEQUENCE_MIN_DELTA);
			} catch (Exception e) {
				throw new IllegalStateException("Error while resetting global row ids to *" + dataSourceIndex + " in " + dataSources[dataSourceIndex], e);
			}
		}
	}

	/**
	 * For each source, draws ids from the sequence until one ends in the source index, giving it
	 * eleven attempts in all, and fails if none does. It then draws one more and requires it to
	 * differ from the first by a non-zero multiple of 100; for example 107402 followed by 107502
	 * passes. The ids drawn are used up.
	 */
	private void verifyGlobalRowIdSequences() throws Exception {
		for (int dataSourceIndex = 0; dataSourceIndex < dataSources.length; dataSourceIndex++) {
			ExtendedDataSource curDataSource = dataSources[dataSourceIndex];
			try (ExtendedConnection extendedConnection = curDataSource.getConnection()) {

				long sequenceGlobalRowId1;

				sequenceGlobalRowId1 = Sequences.getNewGlobalRowId(extendedConnection);
				for (int i = 0; i < 10; i++) {
					if (sequenceGlobalRowId1 % MAX_DATABASE_INT_ID_COUNT != dataSourceIndex) {
						sequenceGlobalRowId1 = Sequences.getNewGlobalRowId(extendedConnection);
					}
				}

				if (sequenceGlobalRowId1 % MAX_DATABASE_INT_ID_COUNT != dataSourceIndex) {
					throw new IllegalStateException("sequenceGlobalRowId1 % " + MAX_DATABASE_INT_ID_COUNT + " != i in " + curDataSource + ", was "
							+ sequenceGlobalRowId1);
				}

				long sequenceGlobalRowId0 = Sequences.getNewGlobalRowId(extendedConnection);
				if (sequenceGlobalRowId0 == sequenceGlobalRowId1 || (sequenceGlobalRowId0 - sequenceGlobalRowId1) % MAX_DATABASE_INT_ID_COUNT != 0) {
					throw new IllegalStateException("Illegal increment in GlobalRowIdSequence in " + dataSources[dataSourceIndex].getUrl() + ", "
							+ sequenceGlobalRowId1 + " vs " + sequenceGlobalRowId0);
				}
				if (log.isDebugEnabled()) {
					log.debug("Successfully obtained two sequences " + sequenceGlobalRowId1 + " " + sequenceGlobalRowId0);
				}
			}

		}
	}

	/**
	 * Runs SequencesValidater once per source, with the other sources as its comparison set, and
	 * then updates that source's schema modification time.
	 */
	private void fixAllSequences() throws Exception {
		final long startValidationSequencesNano = System.nanoTime();

		for (int dataSourceIndex = 0; dataSourceIndex < dataSources.length; dataSourceIndex++) {

			final ExtendedDataSource mainDataSource = dataSources[dataSourceIndex];
			final ExtendedDataSource[] otherDataSources = Arrays.stream(dataSources)
					.filter(e -> e != mainDataSource)
					.toArray(ExtendedDataSource[]::new);

			new SequencesValidater(true, null, dataSourceIndex, mainDataSource, otherDataSources).run();
			DatabaseSchemaInfoTable.updateSchemaModificationTime(mainDataSource);
		}
		log.info("Validated sequences for all datasources in " + DateUtils.formatDurationNanos(startValidationSequencesNano));
	}

	/**
	 * Deletes all rows of each named table in every source, but only after a COUNT(*) shows it is
	 * not empty, so an empty table is neither logged nor touched; every table is committed on its
	 * own connection.
	 */
	private void clearTables(String... tableNames) throws SQLException {
		ObjectArrayUtils.forEach(dataSources, (final ExtendedDataSource sourceDataSource) -> {
			ObjectArrayUtils.forEach(tableNames, (tableName) -> {
				try (ExtendedConnection extendedConnection = sourceDataSource.getConnection()) {
					final String getSizeTableSql = "SELECT COUNT(*) FROM " + tableName;
					final long sizeTable = extendedConnection.getLong(getSizeTableSql);
					if (sizeTable > 0) {
						log.info("The " + tableName + " table of dataSource " + sourceDataSource.getUrl() + "' contains " + sizeTable
								+ (sizeTable == 1 ? " entry" : " entries") + ". Clearing table " + tableName);
						extendedConnection.commit("DELETE FROM " + tableName);
					}
				}
			});
		});
	}

	/**
	 * Takes (table, column) pairs in child-to-parent order so that rows referencing a task run are
	 * removed before the TaskRuns row itself. There is one DELETE per id per table. A failure,
	 * such as a missing table or a constraint violation, is only logged at debug level and
	 * skipped, so the remaining deletes still run.
	 */
	private static void deleteUnknownSystemActivityTree(final ExtendedDataSource sourceDataSource, final String[] taskRunIdSet, final String... tableColumnPairs) {
		// execute for each child from bottom to top
		for (int tableColumnIndex = 0; tableColumnIndex < tableColumnPairs.length; tableColumnIndex += 2) {
			String tableName = tableColumnPairs[tableColumnIndex];
			String columnName = tableColumnPairs[tableColumnIndex + 1];
			for (String taskRunId : taskRunIdSet) {
				try {
					sourceDataSource.tryExecute("DELETE FROM " + tableName + " WHERE " + columnName + "=?", (final ExtendedConnection c, final ExtendedPreparedStatement p) -> {
						p.setString(1, taskRunId);
						int rowCount = p.executeUpdate();
						FewsSqlUtils.commit(p);
						return rowCount;
					});
				} catch (Exception e) {
					if (log.isDebugEnabled()) {
						log.debug("Could not delete " + taskRunId + " FROM " + tableName + ", " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * In every source, collects the taskRunIds in SystemActivities that start with "unknown" and
	 * removes the rows carrying them from the listed tables; a source without such ids is left
	 * untouched.
	 */
	private void deleteUnknownSystemActivityTree() throws Exception {
		ObjectArrayUtils.forEach(dataSources, (final ExtendedDataSource sourceDataSource) -> {
			String[] taskRunIdSet = sourceDataSource.parse(
					"SELECT taskRunId FROM SystemActivities WHERE taskRunId LIKE ?",
					(final ExtendedPreparedStatement preparedStatement) -> {
						preparedStatement.setString(1, "unknown%");
					},
					(final ExtendedResultSet resultSet) -> {
						ArrayList<String> localRunSetIdList = new ArrayList<>();
						while (resultSet.next()) {
							localRunSetIdList.add(resultSet.getString("taskRunId"));
						}
						return Clasz.strings.newArrayFrom(localRunSetIdList);
					});

			if (taskRunIdSet.length == 0) {
				return;
			} else {
				log.info("Deleting " + taskRunIdSet.length + " taskRunIds with illegal prefix.");
			}
			deleteUnknownSystemActivityTree(sourceDataSource, taskRunIdSet,
					"FewsSessions", "taskRunId",
					"FloodPeriods", "taskRunId",
					"ModuleInstanceRuns", "taskRunId",
					"TaskRunCompletions", "taskRunId",
					"HistoricalEvents", "taskRunId",
					"LogEntries", "taskRunId",
					"TimeSeries", "creatorTaskRunId",
					"Modifiers", "taskRunId",
					"Samples", "taskRunId",
					"TaskRuns", "taskRunId");
		});
	}

	/**
	 * With two or more sources and no -DallowMaintenanceMode=true, every source that has an
	 * action, is not in maintenance mode and does not have database int id 99 or 97 stops the run.
	 * It gets an order message when its int id differs from its index, and a maintenance-mode
	 * message otherwise. For example, with three sources where source 1 needs SET_99, has int id 1
	 * and is not in maintenance, the second message is thrown.
	 */
	private void validateMaintenanceModeAllowed() throws SQLException {
		if (dataSources.length < 2) {
			// If there is only a single data source we allow the normal order + order does not matter.

			return;
		} else if ("true".equalsIgnoreCase(System.getProperty("allowMaintenanceMode"))) {
			// Entering maintenance mode allowed override.
			return;
		}
		for (int index = 0; index < dataSources.length; index++) {
			final ExtendedDataSource dataSource = dataSources[index];
			final int databaseIntId = Sequences.getDatabaseIntId(dataSource);
			if (databaseIntId == DATABASE_ID_RESET_TO_99) {
				continue;
			}
			if (FewsSqlUtils.isMaintenanceMode(dataSource)) {
				continue;
			}
			if (globalRowIdRegeneratorActions[index] == GlobalRowIdRegeneratorAction.NONE) {
				continue;
			}
			if (databaseIntId == DATABASE_ID_FIXED_SEQUENCE_VALIDATION) {
				continue;
			}
			if (databaseIntId != index) {
				throw new RuntimeException("Detected inconsistent order of specified database connections with earlier DatabaseInitialization runs. "
						+ "Cannot continue operating on database " + dataSource
						+ " unless either order of database connections is unchanged, "
						+ " maintenance mode is activated or -DallowMaintenanceMode=true is specified"
						+ ", expected " + index
						+ ", was " + databaseIntId);
			}
			throw new RuntimeException("Cannot continue operating on database  " + dataSource + " unless maintenance mode is activated or -DallowMaintenanceMode=true is specified.");
		}
	}

	/**
	 * Drops the merged set so the next table starts a new merge and the memory can be reclaimed.
	 */
	private void clear() {
		mergingResultSet = null;
	}

	/**
	 * Judges one merged row; Long.MIN_VALUE marks a source that does not hold it. A repeat inside
	 * one source means SET_99. An id already used by an earlier row in any source also means
	 * SET_99, unless every other source is SET_99 already, so that one source can keep its ids. An
	 * id ending in 99 makes its source at least SET_98, or SET_99 if it differs from the row's
	 * first *99 id. A non-*99 id that differs from the row's first non-*99 id means SET_99. For
	 * example, 1200 in source 0 and 1301 in source 1 puts source 1 on SET_99.
	 */
	private void determineMaxGlobalRowIdsAndGlobalRowIdRegeneratorAction(final String tableName, final long[] globalRowIdPerDataSource) {
		long singleGlobalRowId = Long.MIN_VALUE;
		int singleGlobalRowIdDataSourceIndex = -1;
		long singleOtherGlobalRowId = Long.MIN_VALUE;
		int singleOtherGlobalRowIdDataSourceIndex = -1;
		for (int dataSourceIndex = 0; dataSourceIndex < size; dataSourceIndex++) {
			final long globalRowId = globalRowIdPerDataSource[dataSourceIndex];
			if (globalRowId == Long.MIN_VALUE) {
				continue;
			}

			// add() returns false for an id the source already used in this pass, in any table.
			if (!rowIdSets[dataSourceIndex].add(globalRowId)) {
				if (globalRowIdRegeneratorActions[dataSourceIndex] != GlobalRowIdRegeneratorAction.SET_99) {
					log.info("Renumbering to *99, duplicate globalRowId in dataSource for table " + tableName + " of dataSource "
							+ dataSources[dataSourceIndex].getUrl() + ", " + globalRowId);
					globalRowIdRegeneratorActions[dataSourceIndex] = GlobalRowIdRegeneratorAction.SET_99;
				}
			}

			// The current row's ids enter the global set only after the whole row is judged, so
			// equal ids held by several sources for the same row never count as a conflict.
			if (globalRowIdSet.contains(globalRowId)) {
				// set data source back to *99 as soon as the same globalRowId is used by (multiple tables) in multiple dataSources
				if ((globalRowIdRegeneratorActions[dataSourceIndex] != GlobalRowIdRegeneratorAction.SET_99)
						&& (ObjectArrayUtils.countReference(globalRowIdRegeneratorActions, GlobalRowIdRegeneratorAction.SET_99) < size - 1)) {

					log.info("Renumbering to *99, global conflict of globalRowId in dataSource for table " + tableName + " of dataSource "
							+ dataSources[dataSourceIndex].getUrl() + ", " + globalRowId + " with another table in other dataSource");
					globalRowIdRegeneratorActions[dataSourceIndex] = GlobalRowIdRegeneratorAction.SET_99;
				}
			}

			// Ids here are non-negative in practice; the suffix indexes the maximum array
			// directly.
			final int databaseIntId = (int) (globalRowId % MAX_DATABASE_INT_ID_COUNT);
			if (databaseIntId == DATABASE_ID_RESET_TO_99) {
				if (globalRowId > maxGlobalRowIdPerDatabaseIntId[DATABASE_ID_RESET_TO_99]) {
					maxGlobalRowIdPerDatabaseIntId[DATABASE_ID_RESET_TO_99] = globalRowId;
				}
				if (singleGlobalRowId == Long.MIN_VALUE) {
					singleGlobalRowId = globalRowId;
					singleGlobalRowIdDataSourceIndex = dataSourceIndex;
				}
				// The reference itself always matches, so the first source with a *99 id, and any
				// that agree with it, get SET_98 rather than SET_99.
				if (globalRowId != singleGlobalRowId) {
					if (globalRowIdRegeneratorActions[dataSourceIndex] != GlobalRowIdRegeneratorAction.SET_99) {
						log.info("Renumbering to *99, inconsistent *99 globalRowId in table " + tableName + ", "
								+ singleGlobalRowId + " of dataSource " + dataSources[singleGlobalRowIdDataSourceIndex].getUrl()
								+ " vs " + globalRowId + " of dataSource " + dataSources[dataSourceIndex].getUrl());
						globalRowIdRegeneratorActions[dataSourceIndex] = GlobalRowIdRegeneratorAction.SET_99;
					}
				} else {
					if (globalRowIdRegeneratorActions[dataSourceIndex] == GlobalRowIdRegeneratorAction.NONE) {
						log.info("Renumbering to *98, detected *99 globalRowId " + globalRowId + " in table " + tableName + " of dataSource "
								+ dataSources[dataSourceIndex].getUrl());
						globalRowIdRegeneratorActions[dataSourceIndex] = GlobalRowIdRegeneratorAction.SET_98;
					}
				}
			} else {
				if (globalRowId > maxGlobalRowIdPerDatabaseIntId[databaseIntId]) {
					maxGlobalRowIdPerDatabaseIntId[databaseIntId] = globalRowId;
				}

				if (singleOtherGlobalRowId == Long.MIN_VALUE) {
					singleOtherGlobalRowId = globalRowId;
					singleOtherGlobalRowIdDataSourceIndex = dataSourceIndex;
				}
				if (globalRowId != singleOtherGlobalRowId) {
					if (globalRowIdRegeneratorActions[dataSourceIndex] != GlobalRowIdRegeneratorAction.SET_99) {
						log.info("Renumbering to 99 activated due to conflict with other non-*99 globalRowId in table " + tableName + " "
								+ singleOtherGlobalRowId + " of dataSource " + dataSources[singleOtherGlobalRowIdDataSourceIndex].getUrl()
								+ " vs " + globalRowId + " of dataSource " + dataSources[dataSourceIndex].getUrl());
						globalRowIdRegeneratorActions[dataSourceIndex] = GlobalRowIdRegeneratorAction.SET_99;
					}
				}
			}
		}
	}

	/**
	 * determines the maximum globalRowIds and the action per data source from the merged rows of a table
	 * @param tableName
	 * @throws SQLException
	 */
	private void determineMaxGlobalRowIdsAndGlobalRowIdRegeneratorAction(final String tableName) throws SQLException {
		if (mergingResultSet == null) {
			return;
		}
		mergingResultSet.beforeFirst();
		long[] globalRowIdPerDataSource = new long[size];

		while (mergingResultSet.next()) {

			// Refilled for every row so that a null never carries over the previous row's id.
			java.util.Arrays.fill(globalRowIdPerDataSource, Long.MIN_VALUE);

			for (int dataSourceIndex = 0; dataSourceIndex < size; dataSourceIndex++) {
				final long globalRowId = mergingResultSet.getLong("tmp" + dataSourceIndex + "globalRowId");
				if (!mergingResultSet.wasNull()) {
					globalRowIdPerDataSource[dataSourceIndex] = globalRowId;
				}
			}

			determineMaxGlobalRowIdsAndGlobalRowIdRegeneratorAction(tableName, globalRowIdPerDataSource);

			for (long globalRowId : globalRowIdPerDataSource) {
				if (globalRowId != Long.MIN_VALUE) {
					globalRowIdSet.add(globalRowId);
				}
			}
		}
		totalRowCount += mergingResultSet.size();
	}

	/**
	 * Reads one column of the current merged row as a boxed value or null. Only BIGINT, INTEGER
	 * and VARCHAR are handled; any other type throws, which the only caller treats as the end of
	 * its dump.
	 */
	private Object getPKValueOrGlobalRowId(String tableName, int primaryKeyIndex, int primaryKeyType) throws SQLException {
		switch (primaryKeyType) {
			case Types.BIGINT:
				long longValue = mergingResultSet.getLong(primaryKeyIndex);
				return (mergingResultSet.wasNull() ? null : longValue);
			case Types.INTEGER:
				int intValue = mergingResultSet.getInt(primaryKeyIndex);
				return (mergingResultSet.wasNull() ? null : intValue);
			case Types.VARCHAR:
				String stringValue = mergingResultSet.getString(primaryKeyIndex);
				return (mergingResultSet.wasNull() ? null : stringValue);
			default:
				throw new RuntimeException("Missing sqlType " + primaryKeyType + " at " + primaryKeyIndex + " in " + tableName);
		}
	}

	/**
	 * Logs the column labels and then the rows of the merged set until the text passes about 1000
	 * characters; the RuntimeException only stops forEach early. The cursor is rewound at the end
	 * so the caller can walk the rows again. It is called only when debug logging is on, although
	 * it logs at info.
	 */
	private void logDebugResultSet(final String tableName) throws SQLException {

		// print all data

		mergingResultSet.beforeFirst();
		final StringBuilder logBuilder = new StringBuilder(tableName);
		logBuilder.append("\n");
		// This counts every column, including the tmp columns, not just the primary key columns.
		final int primaryKeyCount = mergingResultSet.getMetaData().getColumnCount();
		for (int i = 0; i < primaryKeyCount; i++) {
			if (i > 0) {
				logBuilder.append('\t');
			}
			logBuilder.append(mergingResultSet.getMetaData().getColumnLabel(i + 1));
		}

		logBuilder.append("\n");
		try {
			mergingResultSet.forEach(e -> {
			}, () -> {
				if (logBuilder.length() > 1000) {// max 1kb
					throw new RuntimeException();
				}

				for (int i = 0; i < primaryKeyCount; i++) {
					int primaryKeyType = mergingResultSet.getMetaData().getColumnType(i + 1);
					if (i > 0) {
						logBuilder.append('\t');
					}
					logBuilder.append(getPKValueOrGlobalRowId(tableName, i + 1, primaryKeyType));
				}
				logBuilder.append("\n");
				if (logBuilder.length() > 1000) {// max 1kb
					throw new RuntimeException();
				}
			});
		} catch (RuntimeException e) {
			// Fine, enough written
		}
		log.info(logBuilder);
		mergingResultSet.beforeFirst();
	}

	/**
	 * The first source that has the table copies its entire result into a new MemoryResultSet and
	 * sorts it by the first primaryKeyCount columns. Each later source streams its rows through
	 * the insert row; insertOrMergeWithExistingSortedRow joins a row to the existing row with the
	 * same primary key or adds it, and the final sort puts any added rows back in primary key
	 * order. Memory grows with the number of distinct primary keys across all sources.
	 */
	private void insertOrMergeGlobalRowIdsForPrimaryKeysInMemoryResultSet(final ExtendedResultSet extendedResultSet, int dataSourceIndex, final String tableName,
			final String columnName, int primaryKeyCount) throws SQLException {
		extendedResultSet.setFetchSize(100000);
		// The first data source holding the table creates the merged set and nulls every other
		// source's tmp column. Later sources null all tmp columns except their own and merge into
		// the row with the same primary key.
		if (mergingResultSet == null) {
			int[] logRowCountWrapper = { 0 };
			// The filter accepts every row, and string values go through the shared deduplicator.
			mergingResultSet = new MemoryResultSet(
					extendedResultSet,
					(resultSet) -> true,
					fewsDeduplicator == null ? (sequence) -> TextUtils.intern((String) sequence) : (sequence) -> fewsDeduplicator.deduplicate((String) sequence));
			mergingResultSet.beforeFirst();
			mergingResultSet.forEach(
					(exception -> {
						mergingResultSet.error(exception);
					}),
					() -> {
						for (int fillDataSourceIndex = 0; fillDataSourceIndex < size; fillDataSourceIndex++) {
							if (fillDataSourceIndex != dataSourceIndex) {
								mergingResultSet.updateNull("tmp" + fillDataSourceIndex + columnName);
							}
						}
						logRowCountWrapper[0]++;
						if (logRowCountWrapper[0] % 100000 == 0) {
							log.info("Scanned " + logRowCountWrapper[0] + " / " + mergingResultSet.size() + " records"
									+ " in " + tableName
									+ " " + dataSources[dataSourceIndex].getUrl());
						}

					});
			if (log.isDebugEnabled()) {
				log.debug("Found " + mergingResultSet.size() + " records"
						+ " in " + tableName
						+ " " + dataSources[dataSourceIndex].getUrl());
			}
			mergingResultSet.sort(primaryKeyCount);
			return;
		} else {
			int[] logRowCountWrapper = { 0 };
			extendedResultSet.forEach(
					(exception -> {
						extendedResultSet.error(exception);
					}),
					() -> {
						// After the copy, only this source's tmp column keeps its value; every
						// other source's tmp column is set to null.
						mergingResultSet.moveToInsertRow();
						mergingResultSet.updateRowFrom(extendedResultSet, primaryKeyCount);
						// add globalRowId only, other fields are null, leads in setting null after merge
						for (int fillDataSourceIndex = 0; fillDataSourceIndex < size; fillDataSourceIndex++) {
							if (fillDataSourceIndex != dataSourceIndex) {
								mergingResultSet.updateNull("tmp" + fillDataSourceIndex + columnName);
							}
						}
						logRowCountWrapper[0]++;
						if (log.isInfoEnabled() && logRowCountWrapper[0] % 100000 == 0) {
							log.info("Merged " + logRowCountWrapper[0] + " / " + mergingResultSet.size() + " records"
									+ " in " + tableName
									+ " " + dataSources[dataSourceIndex].getUrl());
						}
						mergingResultSet.insertOrMergeWithExistingSortedRow();
					});
			// last insert is not sorted yet
			mergingResultSet.sort(primaryKeyCount);
			if (log.isInfoEnabled()) {
				log.info("Merged to a total of " + mergingResultSet.size() + " records"
						+ " in " + tableName
						+ " " + dataSources[dataSourceIndex].getUrl());
			}
		}
	}

	/**
	 * Builds a query in which the column appears once per source under an alias, so that every
	 * source returns the same layout with its own value in every tmp column; the merge then keeps
	 * only its own. For example, with two sources and primary key taskRunId: SELECT taskRunId,
	 * globalRowId AS tmp0globalRowId, globalRowId AS tmp1globalRowId FROM T. All rows are read;
	 * there is no WHERE clause.
	 */
	private void insertOrMergeColumnForPrimaryKeysInMemoryResultSet(final ExtendedConnection extendedConnection, int dataSourceIndex, final String tableName,
			final String[] primaryKeys, final String columnName) throws SQLException {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT ");
		for (String primaryKey : primaryKeys) {
			sqlBuilder.append(primaryKey).append(", ");
		}
		int newDataSourceIndex = 0;
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sqlBuilder.append(", ");
			}
			sqlBuilder.append(columnName + " AS tmp").append(newDataSourceIndex++).append(columnName);
		}

		sqlBuilder.append(" FROM ").append(tableName);

		extendedConnection.executeQuery(sqlBuilder.toString(), (final ExtendedResultSet extendedResultSet) -> {
			extendedResultSet.setFetchSize(100000);
			insertOrMergeGlobalRowIdsForPrimaryKeysInMemoryResultSet(extendedResultSet, dataSourceIndex, tableName, columnName, primaryKeys.length);
		});
	}

	/**
	 * Detects renumber action per data source for globalRowId
	 * 
	 * @return true when data update is required, otherwise false
	 * @throws SQLException
	 */

	private boolean detectGlobalRowIdRegeneratorActions() throws SQLException {
		final int DATASOURCE_COUNT = dataSources.length;

		LongArrayUtils.copy(maxGlobalRowIdPerDatabaseIntIdFromDeletedRows, maxGlobalRowIdPerDatabaseIntId);
		// clear maximum global row id from rollover in case no data has been found for rolled over ID.
		maxGlobalRowIdPerDatabaseIntId[99] = -1;
		totalRowCount = 0;
		renumberedRowCount = 0;
		renumberedTableCount = 0;

		globalRowIdSet.clear();
		for (RowIdSet rowIdSet : rowIdSets) {
			rowIdSet.clear();
		}

		Arrays.fill(globalRowIdRegeneratorActions, GlobalRowIdRegeneratorAction.NONE);

		for (String tableName : upperCaseTableNames) {

			log.info("Memory before " + tableName + ": " + JVMMemory.getDetailedReport());

			if (!UPPERCASE_TABLENAME_FILTER.test(tableName)) {
				continue;
			}

			try {

				for (int dataSourceIndex = 0; dataSourceIndex < DATASOURCE_COUNT; dataSourceIndex++) {
					final ExtendedDataSource CUR_DATA_SOURCE = dataSources[dataSourceIndex];

					if (log.isDebugEnabled()) {
						log.debug("Validating globalRowIds and determining maximum globalRowId for " + CUR_DATA_SOURCE.getUrl() + " in " + tableName);
					}
					if (CUR_DATA_SOURCE.tableExists(tableName)) {
						final String primaryKeys[] = tablePrimaryKeyColumnNameMaps[dataSourceIndex].get(tableName);
						if (primaryKeys == null) {
							throw new RuntimeException("No primary keys found for " + tableName + " in " + dataSources[dataSourceIndex].getUrl());
						}
						try (ExtendedConnection extendedConnection = CUR_DATA_SOURCE.getConnection()) {
							insertOrMergeColumnForPrimaryKeysInMemoryResultSet(
									extendedConnection,
									dataSourceIndex,
									tableName,
									tablePrimaryKeyColumnNameMaps[dataSourceIndex].get(tableName),
									"globalRowId");
						}
					} else {
						continue;
					}
				}

				this.determineMaxGlobalRowIdsAndGlobalRowIdRegeneratorAction(tableName);
			} finally {
				clear();
			}
		}

		// Raises the counters to the next free value of each suffix, so renumbering only ever
		// issues ids above the current maximum. For example, when no *99 id was found the -1
		// becomes 99.
		maxGlobalRowIdPerDatabaseIntId[98] = maxGlobalRowIdPerDatabaseIntId[98] + MAX_DATABASE_INT_ID_COUNT;
		maxGlobalRowIdPerDatabaseIntId[99] = maxGlobalRowIdPerDatabaseIntId[99] + MAX_DATABASE_INT_ID_COUNT;

		log.info("GlobalRowIdRegeneratorAction detection complete, current sequence for *98 at " + maxGlobalRowIdPerDatabaseIntId[DATABASE_ID_RENUMBERED]
				+ ", for *99 at " + maxGlobalRowIdPerDatabaseIntId[DATABASE_ID_RESET_TO_99]);

		for (int dataSourceIndex = 0; dataSourceIndex < globalRowIdRegeneratorActions.length; dataSourceIndex++) {
			final GlobalRowIdRegeneratorAction globalRowIdRegeneratorAction = globalRowIdRegeneratorActions[dataSourceIndex];
			log.info(dataSources[dataSourceIndex].getUrl() + ", action: " + globalRowIdRegeneratorAction
					+ ", maxGlobalRowId: " + maxGlobalRowIdPerDatabaseIntId[dataSourceIndex]);

			maxGlobalRowIdPerDatabaseIntId[dataSourceIndex] = maxGlobalRowIdPerDatabaseIntId[dataSourceIndex] + MAX_DATABASE_INT_ID_COUNT;
		}
		// regenerate() repeats detection and renumbering until this is false, meaning a pass found
		// every source on NONE.
		return ObjectArrayUtils.countReference(globalRowIdRegeneratorActions, GlobalRowIdRegeneratorAction.NONE) != globalRowIdRegeneratorActions.length;
	}

	/**
	 * Lists the base tables in the connection's catalog and schema and keeps only those with a
	 * globalRowId column, apart from the three names skipped by name. It adds each kept table's
	 * upper-case name to the shared name set and its primary key columns to this source's map, and
	 * runs FewsSqlUtils.checkIndex on its globalRowId column. The map is cleared first, but the
	 * shared name set is not, so it collects names from every source.
	 */
	private void readPrimaryKeyColumnNames(int dataSourceIndex) throws Exception {
		final ExtendedDataSource sourceDatasource = dataSources[dataSourceIndex];
		tablePrimaryKeyColumnNameMaps[dataSourceIndex].clear();
		// Retrieve all upper case table names (order does not matter)
		log.info("Retrieving primary keys for " + dataSourceIndex + " " + sourceDatasource.getUrl());
		try (ExtendedConnection extendedConnection = sourceDatasource.getConnection()) {
			try (final ResultSet resultSet = extendedConnection.getMetaData().getTables(extendedConnection.getCatalog(), extendedConnection.getSchema(), null,
					new String[] { "TABLE" })) {
				while (resultSet.next()) {
					String tableName = resultSet.getString("TABLE_NAME");
					if (tableName.equalsIgnoreCase("dual")) {
						continue; // Oracle table
					}
					if (tableName.equalsIgnoreCase("RecordsPendingDeletion")) {
						continue; // only transient data that should not go through initialization
					}
					if (tableName.equalsIgnoreCase("LastIssuedTimeStamp")) {
						continue;
					}
					// Tables without the column are skipped with a warning rather than stopping
					// the run.
					if (!SqlUtils.columnExists(extendedConnection, tableName, "globalRowId")) {
						// Try crash-proof
						log.warn("Ignoring table " + tableName + " without globalRowId");
						continue;
					}
					String[] primaryKeys = SqlUtils.getPrimaryKeys(extendedConnection, tableName);
					final String TABLE_NAME = tableName.toUpperCase();
					upperCaseTableNames.add(TABLE_NAME);
					tablePrimaryKeyColumnNameMaps[dataSourceIndex].put(TABLE_NAME, primaryKeys);
					FewsSqlUtils.checkIndex(sourceDatasource, tableName, true, new String[] { "globalRowId" });
				}
			}
		}
	}

	/**
	 * Every source reads into the same array, so it ends up covering the DeletedRows tables of all
	 * sources.
	 */
	private void readMaxGlobalRowIdsFromDeletedRows() throws Exception {
		ObjectArrayUtils.forEach(dataSources, (curDataSource) -> {
			try (ExtendedConnection c = curDataSource.getConnection()) {
				DeletedRowsTable.readMaxGlobalRowIdsFromDeletedRows(c, maxGlobalRowIdPerDatabaseIntIdFromDeletedRows);
			}
		});
	}

	/**
	 * After reading every source, checks that each table has the same number of primary key
	 * columns, with the same names in the same order (ignoring case), in every source that has it;
	 * the first source holding the table is the reference. A table present in only one source
	 * always passes.
	 */
	private void readAndVerifyPrimaryKeyColumnNames() throws Exception {

		log.info("Collecting primary key column names from tables with a globalRowId in all configured datasources.");

		// See if all databases realize the primary keys of tables with globalRowId in the same manner
		for (int dataSourceIndex = 0; dataSourceIndex < dataSources.length; dataSourceIndex++) {
			readPrimaryKeyColumnNames(dataSourceIndex);
		}

		for (String tableName : upperCaseTableNames) {
			String[] primaryKeys = null;
			int primaryKeyDataSourceIndex = -1;
			for (int dataSourceIndex = 0; dataSourceIndex < dataSources.length; dataSourceIndex++) {
				String[] pks = tablePrimaryKeyColumnNameMaps[dataSourceIndex].get(tableName);
				if (pks != null) {
					if (primaryKeys == null) {
						primaryKeys = pks;
						primaryKeyDataSourceIndex = dataSourceIndex;
					} else {
						if (primaryKeys.length != pks.length) {
							throw new IllegalStateException("Primary key differ in length " + TextUtils.join(primaryKeys, ',') + " vs " + TextUtils.join(pks, ','));
						}
						for (int pkIndex = 0; pkIndex < primaryKeys.length; pkIndex++) {
							if (!primaryKeys[pkIndex].equalsIgnoreCase(pks[pkIndex])) {
								throw new IllegalStateException("Primary key mismatch at index " + dataSourceIndex + " in table " + tableName + ", " + TextUtils.join(primaryKeys, ',')
										+ " vs " + TextUtils.join(pks, ',')
										+ " between " + dataSources[primaryKeyDataSourceIndex] + " and " + dataSources[dataSourceIndex].getUrl());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Must run while table modification time touching is enabled; otherwise it throws at once.
	 * With true, only sources that have an action are marked; with false, every source is cleared.
	 * Each source gets the current time plus its index as one of the two times, for example T, T+1
	 * and T+2 for three sources.
	 */
	private void setMaintenanceRunningAndTouchDatabaseSchemaModificationTimeWhenRequiredAndPossible(final boolean maintenanceRunning) throws SQLException {
		if (FewsSqlPreprocessor.isDisableTouchTableModificationTimes()) {
			throw new IllegalStateException();
		}
		final long currentTimeMillis = System.currentTimeMillis();
		for (int dataSourceIndex = 0; dataSourceIndex < dataSources.length; dataSourceIndex++) {
			// Only try to touch other modification time when maintenance is requested or requested with actual action.
			// If initialization does nothing, there is no need to touch in-compatible databases from other versions.
			if (!maintenanceRunning || globalRowIdRegeneratorActions[dataSourceIndex] != GlobalRowIdRegeneratorAction.NONE) {
				DatabaseSchemaInfoTable.update(maintenanceRunning, currentTimeMillis + dataSourceIndex, currentTimeMillis, dataSources[dataSourceIndex]);
			}
		}
	}

	/**
	 * Checks every source for a DatabaseSchemaInfo table and logs each one that lacks it, then
	 * throws once if any source lacks it.
	 */
	private void validateDataSources() throws SQLException {
		final boolean[] missingDatabaseSchemaInfo = { true };
		ObjectArrayUtils.forEach(dataSources, (dataSource) -> {
			if (!dataSource.tableExists("DatabaseSchemaInfo")) {
				missingDatabaseSchemaInfo[0] = false;
				log.error("DataSource " + dataSource.getUrl() + " has not been upgraded to " + "2017.02"
						+ ". Please make sure the data update scripts have been run.");
			}
		});
		if (!missingDatabaseSchemaInfo[0]) {
			throw new IllegalStateException("GlobalRowIds cannot be generated because there is no DatabaseSchemaInfo table.");
		}
	}

	/**
	 * Runs the whole regeneration in a fixed order. The checks and clean-up run before any id is
	 * read. The deleted-row maxima are read once, before the detect-and-apply loop. Sequences are
	 * reset only after detection finds nothing left to do. Whatever happens, the finally block
	 * marks maintenance as over in every source.
	 */
	public void regenerate() throws Exception {
		try {
			validateDataSources();
			readAndVerifyPrimaryKeyColumnNames();
			clearTables("LiveMcAvailabilities", "ProcessedDeletedRows");
			deleteUnknownSystemActivityTree();
			this.validatePrimaryKeyCreationTimes();
			int runCount = 0;
			// With three sources the limit is 7; since the check is runCount > MAX_RUN_COUNT, at
			// most 8 renumbering passes run before the exception.
			final int MAX_RUN_COUNT = 1 + size * 2;
			readMaxGlobalRowIdsFromDeletedRows();
			while (detectGlobalRowIdRegeneratorActions()) {
				if (runCount > MAX_RUN_COUNT) {
					throw new RuntimeException("Exceeded maximum amount of " + MAX_RUN_COUNT + " runs for regenerating globalRowIds");
				}
				// Runs before anything is changed, so a refused source stops the run before the
				// first UPDATE.
				validateMaintenanceModeAllowed();
				setMaintenanceRunningAndTouchDatabaseSchemaModificationTimeWhenRequiredAndPossible(true);
				// Touching table modification times is disabled only for the bulk renumbering; the
				// inner finally enables it again so the outer finally can pass its guard.
				FewsSqlPreprocessor.setDisableTouchTableModificationTimes(true);
				try {
					applyGlobalRowIdRegeneratorActions();
				} finally {
					FewsSqlPreprocessor.setDisableTouchTableModificationTimes(false);
				}

				// Cached metadata is dropped after each pass so the next detection reads the
				// databases afresh.
				ObjectArrayUtils.forEach(dataSources, ((ExtendedDataSource dataSource) -> {
					((DefaultExtendedDataSource) dataSource).clearMetaDataCache();
				}));

				runCount++;
			}
			updateGlobalRowIdSequencesWithDatabaseIntId();
			verifyGlobalRowIdSequences();
			fixAllSequences();
		} catch (final Throwable throwable) {
			log.error("Error while running database initialization, %s", throwable);
			throw throwable;
		} finally {
			setMaintenanceRunningAndTouchDatabaseSchemaModificationTimeWhenRequiredAndPossible(false);
		}
	}

	/**
	 * Renumbers every row in every source to *99 ids and restarts every globalRowId sequence from
	 * 99 in steps of 100. Deleted-row records are cleared both before and after, and several
	 * tables of transient controller data are emptied first. Detection runs only for its side
	 * effects on the counters and maxima. The finally block marks every source as in maintenance,
	 * whether or not the reset succeeded.
	 */
	private void resetTo99() throws Exception {
		validateDataSources();
		readAndVerifyPrimaryKeyColumnNames();

		clearTables("DeletedRows", "MasterControllers", "ForecastingShells", "LiveMcAvailabilities", "VersionRunning", "LogCollectorServices",
				"ProcessedDeletedRows");

		// Use the table checks to detect an action at all, but then overwrite with SET_99.
		detectGlobalRowIdRegeneratorActions();
		// Every source then has an action, so the maintenance update below touches all of them.
		Arrays.fill(globalRowIdRegeneratorActions, GlobalRowIdRegeneratorAction.SET_99);

		setMaintenanceRunningAndTouchDatabaseSchemaModificationTimeWhenRequiredAndPossible(true);
		try {
			FewsSqlPreprocessor.setDisableTouchTableModificationTimes(true);
			applyGlobalRowIdRegeneratorActions();
			ObjectArrayUtils.forEach(dataSources, ((ExtendedDataSource dataSource) -> {
				((DefaultExtendedDataSource) dataSource).clearMetaDataCache();
			}));
			FewsSqlPreprocessor.setDisableTouchTableModificationTimes(false);

			ObjectArrayUtils.forEach(dataSources, (curDataSource) -> {
				try (ExtendedConnection extendedConnection = curDataSource.getConnection()) {

					log.info("Setting GlobalRowIdSequence in " + curDataSource.getUrl() + " to 99");
					Sequences.initializeGlobalRowIdSequenceValue(extendedConnection, 99L, MAX_DATABASE_INT_ID_COUNT, SEQUENCE_MIN_DELTA);
					extendedConnection.commit("DELETE FROM DeletedRows");
				} catch (Exception t) {
					throw new IllegalStateException("Error while resetting global row ids to *99 in " + curDataSource, t);
				}
			});
		} catch (final Throwable throwable) {
			log.error("Error while running database initialization, %s", throwable);
			throw throwable;
		} finally {
			FewsSqlPreprocessor.setDisableTouchTableModificationTimes(false);
			setMaintenanceRunningAndTouchDatabaseSchemaModificationTimeWhenRequiredAndPossible(true);
		}
	}

	/**
	 * Closes every data source given to the constructor.
	 */
	@Override
	public void close() {
		for (final ExtendedDataSource extendedDataSource : dataSources) {
			extendedDataSource.close();
		}
	}

	/**
	 * Reads each source's local MC id and then, in every source that has one, records that it
	 * synchronises with every other source that has one. For example, three sources that all have
	 * ids give six calls; a source without an id is skipped on both sides.
	 */
	private void enableSynch() throws Exception {
		log.info("Processing -DenableSynch=true");
		final String[] mcIds = new String[dataSources.length];
		final int DATASOURCE_COUNT = dataSources.length;

		for (int dataSourceIndex = 0; dataSourceIndex < DATASOURCE_COUNT; dataSourceIndex++) {
			LocalMcIdTable localMcIdTable = new LocalMcIdTable(dataSources[dataSourceIndex]);
			mcIds[dataSourceIndex] = localMcIdTable.getMcId();
		}

		for (int dataSourceIndexTarget = 0; dataSourceIndexTarget < DATASOURCE_COUNT; dataSourceIndexTarget++) {
			if (mcIds[dataSourceIndexTarget] != null) {
				for (int dataSourceIndexSource = 0; dataSourceIndexSource < DATASOURCE_COUNT; dataSourceIndexSource++) {
					if (dataSourceIndexTarget != dataSourceIndexSource) {
						if (mcIds[dataSourceIndexSource] != null) {
							McSynchStatusTable synchStatusTable = new McSynchStatusTable(dataSources[dataSourceIndexTarget]);
							synchStatusTable.setMcSynch(mcIds[dataSourceIndexTarget], mcIds[dataSourceIndexSource], true);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns 0 when the chosen work completes; any failure is thrown to the static run method,
	 * which turns it into exit code 1. Without a special action, enableSynch runs only after a
	 * successful regeneration and only when -DenableSynch=true.
	 */
	private int run(final ToolAction toolAction) throws Exception {

		if (toolAction == null) {
			regenerate();
			if ("true".equalsIgnoreCase(System.getProperty("enableSynch"))) {
				enableSynch();
			}
		} else {
			switch (toolAction) {
				case ACTIVATE_MAINTENANCEMODE: {
					final long currentTimeMillis = System.currentTimeMillis();
					log.info("Processing activation of maintenance mode");
					for (int dataSourceIndex = 0, dataSourcesLength = dataSources.length; dataSourceIndex < dataSourcesLength; dataSourceIndex++) {
						DatabaseSchemaInfoTable.update(true, currentTimeMillis + dataSourceIndex, currentTimeMillis, dataSources[dataSourceIndex]);
					}
					break;
				}
				case DEACTIVATE_MAINTENANCEMODE: {
					final long currentTimeMillis = System.currentTimeMillis();
					log.info("Processing de-activation of maintenance mode");
					for (int dataSourceIndex = 0, dataSourcesLength = dataSources.length; dataSourceIndex < dataSourcesLength; dataSourceIndex++) {
						DatabaseSchemaInfoTable.update(false, currentTimeMillis + dataSourceIndex, currentTimeMillis, dataSources[dataSourceIndex]);
					}
					break;
				}
				// The primary key maps are filled first because the check needs them; the
				// comparison of key lists across sources is not run here.
				case CHECK_CREATION_TIMES:
					log.info("Processing check creation times.");
					for (int dataSourceIndex = 0; dataSourceIndex < dataSources.length; dataSourceIndex++) {
						readPrimaryKeyColumnNames(dataSourceIndex);
					}
					this.validatePrimaryKeyCreationTimes();
					break;
				// Runs only the per-source sequence validation, without reading table names or
				// primary keys.
				case FIX_SEQUENCES:
					log.info("Processing fix sequences");
					this.fixAllSequences();
				break;

				case RESET_TO_99:
					log.info("Processing resetTo99");
					this.resetTo99();
				break;

				default:
					log.error("Unsupport special tool action : " + toolAction);
			}
		}

		return 0;
	}

	/**
	 * Shorthand for a full regeneration with no special action.
	 */
	public static int run(final File clientConfigFile) {
		return run(clientConfigFile, null);

	}

	/**
	 * The connectionCount property is clamped to the range 1 to 15: absent or unparsable gives 1,
	 * "0" gives 1 and "40" gives 15. Any exception, including one while reading the configuration,
	 * is logged with its message and gives exit code 1; the data sources are closed either way.
	 */
	public static int run(final File clientConfigFile, final ToolAction toolAction) {
		try {
			final String maximumConnectionCountString = System.getProperty("connectionCount");
			final ExtendedDataSource[] dataSources = DatabaseInitializationClientConfigUtils.getDataSourcesFromClientConfigFile(
					clientConfigFile,
					"DatabaseInitialization",
					Math.min(Math.max(1, maximumConnectionCountString == null ? 1
							: TextUtils.tryParseInt(maximumConnectionCountString, 1)), 15));
			try (final GlobalRowIdRegenerator globalRowIdRegenerator = new GlobalRowIdRegenerator(dataSources)) {
				int exitCode = globalRowIdRegenerator.run(toolAction);
				return exitCode;
			}
		} catch (Exception e) {
			log.error("Error while regenerating globalRowIds. "
					+ "For guidance how to fix the reported errors see the Delft-FEWS wiki about the DatabaseInitialization tool or schema validation or ask Delft-FEWS Support. "
					+ "Rerun after the problems have been fixed, " +
					e.getMessage(), e);
			return 1;
		}
	}
}
