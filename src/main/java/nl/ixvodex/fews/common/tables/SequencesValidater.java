/*
 * Brings seven database sequences up to at least the largest id already stored, so that later NEXT
 * VALUE calls do not hand out ids that are in use. run calls validateSequence once per sequence in
 * a fixed order. Each call reads the sequence's next value, asks a per-sequence getMaximum method
 * for the highest stored id, and spins the sequence up through
 * Sequences.spinToMinimalSequenceValue when it lags. The entry id, forecasting shell and web
 * service lookups read only the local source. ignoreRemoteMCException makes the global row id and
 * task id lookups stop on local failures but log and continue for other sources.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.regex.Pattern;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SequencesValidater {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Matches one or more ASCII digits and nothing else, so signs, empty strings and embedded
	 * letters are rejected before parsing.
	 */
	private static final Pattern POSITIVE_NUMBER_PATTERN = Pattern.compile("\\d+");
	/**
	 * When true, a sequence that still lags its maximum after spinning raises an error instead of
	 * only being logged.
	 */
	private final boolean databaseInitialization;
	/**
	 * When null, task ids are filtered by each source's own mc id and task run ids are not
	 * filtered at all; when set, it filters both.
	 */
	private final String nullableMcId;
	/**
	 * Only global row ids whose value modulo 100 equals this number count toward the global row id
	 * maximum.
	 */
	private final int databaseIntId;
	private final ExtendedDataSource dataSource;
	private final ExtendedDataSource[] allDataSources;

	public SequencesValidater(
			final boolean databaseInitialization,
			final String nullableMcId,
			final int databaseIntId,
			final ExtendedDataSource dataSource,
			final ExtendedDataSource... allDataSources
	) {
		this.databaseInitialization = databaseInitialization;
		this.nullableMcId = nullableMcId;
		this.databaseIntId = databaseIntId;
		this.dataSource = dataSource;
		// The local source comes first, followed by the extra sources.
		this.allDataSources = ExtendedDataSource.clasz.join(new ExtendedDataSource[]{dataSource}, allDataSources);
	}

	private void ignoreRemoteMCException(final ExtendedDataSource dataSource, final String message, final Exception e) throws Exception {
		// This is an identity check against the field, which the parameter shadows. The local
		// source rethrows, while any other source is logged so that processing continues with the
		// next table or source.
		if (dataSource == this.dataSource) throw e; // local database exceptions are always fatal
		log.error(message, e);
	}

	// ---------------------------------------------------------------------------------------------------
	// --- GlobalRowIdSequence
	// ---------------------------------------------------------------------------------------------------

	private long getMaximumGlobalRowIdSequenceValue(final String tableName, final RowIdSet globalRowIds, final RowIdSet duplicateRowIds) throws Exception {
		return dataSource.parse("SELECT globalRowId FROM " + tableName, resultSet -> {
			long result = 0;
			while (resultSet.next()) {
				long globalRowId = resultSet.getLong("globalRowId");
				// When add reports the id as already present in this source's scan, the id is also
				// kept in duplicateRowIds for checkGlobalRowIds.
				if (!globalRowIds.add(globalRowId)) duplicateRowIds.add(globalRowId);
				// Example with databaseIntId 7: the ids 1207, 1305 and 907 give 1207, because 1305
				// % 100 is 5 and 907 is smaller.
				if (globalRowId % 100 == databaseIntId && globalRowId > result) result = globalRowId;
			}
			return result;
		});
	}

	/**
	 * Called only with ids already flagged as repeated. It finds which tables hold each id and
	 * logs every table after the first. It throws only after all tables are scanned, so every
	 * clash gets reported.
	 */
	private void checkGlobalRowIds(final ExtendedDataSource dataSource, final RowIdSet globalRowIds) throws Exception {
		LongMap globalRowIdMap = new LongMap();
		final boolean[] duplicatesFound = new boolean[1];
		for (String tableName : FewsSqlUtils.ALL_TABLES) try {
			if (!dataSource.tableExists(tableName)) continue;
			if (!SqlUtils.columnExists(dataSource, tableName, "globalRowId")) continue;
			// The statement always has exactly 20 placeholders, matching the chunk size passed to
			// forEachChunk.
			final String sql = "SELECT globalRowId FROM " + tableName + " WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			final String upperCaseTableName = tableName.toUpperCase();
			globalRowIds.forEachChunk(20, chunk -> dataSource.executeQuery(sql, statement -> {
				// Repeating chunk[0] in a short chunk adds no result rows, since IN only tests
				// membership.
				int length = chunk.length;
				// pad an incomplete chunk with its first id
				for (int i = 0; i < 20; i++) statement.setLong(i + 1, i < length ? chunk[i] : chunk[0]);
			}, resultSet -> {
				while (resultSet.next()) {
					final long globalRowId = resultSet.getLong("globalRowId");
					// Names are upper-cased so the map holds one spelling. putIfAbsent keeps the
					// first table seen and returns it when the id shows up again, including a
					// second row in the same table.
					String otherTableName = (String) globalRowIdMap.putIfAbsent(globalRowId, upperCaseTableName);
					if (otherTableName != null) {
						log.error("Detected globalRowId " + globalRowId + " in table " + upperCaseTableName + " that is already present in table " + otherTableName);
						duplicatesFound[0] = true;
					}
				}
			}));
		} catch (SQLException e) {
			ignoreRemoteMCException(dataSource, "Error processing globalRowIds for table " + tableName + " in " + dataSource, e);
		}
		if (duplicatesFound[0]) throw new RuntimeException("Cannot continue due to duplicate globalRowIds");
	}

	private long getMaximumGlobalRowIdSequenceValue() throws Exception {
		// Starts at databaseIntId, so with no matching rows the result is that value itself, for
		// example 7.
		long maximumValue = databaseIntId;
		for (ExtendedDataSource dataSource : allDataSources) {
			// Both sets are fresh for each data source, so repeats are detected only within one
			// source, across its tables.
			RowIdSet globalRowIds = new RowIdSet();
			RowIdSet duplicateRowIds = new RowIdSet();
			for (String tableName : FewsSqlUtils.ALL_TABLES) {
				try {
					if (!dataSource.tableExists(tableName)) continue;
					if (!SqlUtils.columnExists(dataSource, tableName, "globalRowId")) continue;
					final long tableMaximumValue = getMaximumGlobalRowIdSequenceValue(tableName, globalRowIds, duplicateRowIds);
					if (tableMaximumValue > maximumValue) maximumValue = tableMaximumValue;
				} catch (SQLException e) {
					ignoreRemoteMCException(dataSource, "Error processing globalRowIds for table " + tableName + " in " + dataSource, e);
				}
			}
			// The slower per-table lookup runs only when the scan found a repeated id.
			if (!duplicateRowIds.isEmpty()) checkGlobalRowIds(dataSource, duplicateRowIds);
		}
		return maximumValue;
	}

	// ---------------------------------------------------------------------------------------------------
	// --- TaskIdSequence
	// ---------------------------------------------------------------------------------------------------

	private static int getTaskIdSequenceValue(final String str) {
		// remove leading server id
		final String str2;
		{
			// Everything up to the last colon is dropped, so "srv:a:123" becomes "123".
			final int colonLastIndex = str.lastIndexOf(':');
			str2 = colonLastIndex == -1 ? str : str.substring(colonLastIndex + 1);
		}
		// taskIds containing '_' are skipped
		if (str2.indexOf('_') != -1) return -1;
		// parse sequence id
		if (!POSITIVE_NUMBER_PATTERN.matcher(str2).matches()) return -1;
		// Ids containing an underscore or other non-digits have already returned -1; a
		// NumberFormatException, such as from a number too large for int, also ends as -1, so such
		// ids never raise the maximum.
		try {
			return TextUtils.tryParseInt(str2, -1);
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}

	private static long parseMaxTaskIdSequenceValue(final ExtendedResultSet resultSet) throws SQLException {
		// Starting at 0 means that an empty table, or one with only unparseable ids (-1), leaves
		// the maximum at 0.
		long maximum = 0;
		while (resultSet.next()) {
			final long value = getTaskIdSequenceValue(resultSet.getString("taskId"));
			if (value > maximum) maximum = value;
		}
		return maximum;
	}

	private long getMaximumTaskIdSequenceValue() throws Exception {
		long maximumValue = 0;
		for (ExtendedDataSource dataSource : allDataSources) {
			try {
				// Without a configured mc id, each source is asked for its own through
				// LocalMcIdTable; a null answer there means all tasks of that source are scanned.
				final String mcId = nullableMcId == null ? LocalMcIdTable.getMcId(dataSource) : nullableMcId;
				final long value = mcId == null ?
						dataSource.parse("SELECT taskId FROM Tasks", SequencesValidater::parseMaxTaskIdSequenceValue) :
						dataSource.parse("SELECT taskId FROM Tasks WHERE ownerMcId = ?", statement -> statement.setString("ownerMcId", mcId), SequencesValidater::parseMaxTaskIdSequenceValue);
				if (value > maximumValue) maximumValue = value;
			} catch (SQLException e) {
				ignoreRemoteMCException(dataSource, "Error while checking maximum taskId sequence value " + dataSource, e);
			}
		}
		return maximumValue;
	}

	// ---------------------------------------------------------------------------------------------------
	// --- TaskRunIdSequence
	// ---------------------------------------------------------------------------------------------------

	private static long getTaskRunIdSequenceValue(String str) {
		// remove leading server id
		{
			// Unlike task ids, the cut here is at the first colon, and everything from the first
			// '$' is dropped. "mc:4711$x" gives 4711, while "a:b:12" leaves "b:12" and returns -1.
			final int colonIndex = str.indexOf(":");
			if (colonIndex != -1) str = str.substring(colonIndex + 1, str.length());
		}
		// remove trailing '$' suffix
		{
			final int randomSuffixIndex = str.indexOf("$");
			if (randomSuffixIndex != -1) str = str.substring(0, randomSuffixIndex);
		}
		if (!POSITIVE_NUMBER_PATTERN.matcher(str).matches()) return -1;
		return TextUtils.tryParseLong(str, -1);
	}

	private static long parseMaxTaskRunIdSequenceValue(final ExtendedResultSet resultSet) throws SQLException {
		long maximum = 0;
		while (resultSet.next()) {
			final long value = getTaskRunIdSequenceValue(resultSet.getString("taskRunId"));
			if (value > maximum) maximum = value;
		}
		return maximum;
	}

	private long getMaximumTaskRunIdSequenceValue() {
		long maximumValue = 0;
		for (ExtendedDataSource dataSource : allDataSources) {
			try {
				final long value = nullableMcId == null ?
						dataSource.parse("SELECT taskRunId FROM SystemActivities", SequencesValidater::parseMaxTaskRunIdSequenceValue) :
						dataSource.parse("SELECT taskRunId FROM SystemActivities WHERE taskRunId LIKE ?", statement -> statement.setString(1, nullableMcId + ":%"), SequencesValidater::parseMaxTaskRunIdSequenceValue);
				if (value > maximumValue) maximumValue = value;
			} catch (SQLException e) {
				// Failures are logged for every source, the local one included, and the loop moves
				// on; the sequence is then checked against whatever the other sources gave.
				log.error("Could not find maximum taskRunId for " + dataSource + e.getMessage(), e);
			}
		}
		return maximumValue;
	}

	// ---------------------------------------------------------------------------------------------------
	// --- ConfigRevisionSetsIdSequence
	// ---------------------------------------------------------------------------------------------------

	private static long getRevisionIdSequencevalue(final String revisionId) {
		// Revision ids starting with "CM:" never count toward the maximum.
		if (revisionId.startsWith("CM:")) return 0;

		// lastColonIndex holds the first ':', or the first ';' if there is no colon, and the part
		// after it is parsed. "x:42" gives 42, "x;17" gives 17 and "55" gives 55, while
		// non-numeric text gives -1.
		int lastColonIndex = revisionId.indexOf(":");
		if (lastColonIndex == -1) lastColonIndex = revisionId.indexOf(";");

		final String numericRevisionSetId = lastColonIndex == -1 ? revisionId : revisionId.substring(lastColonIndex + 1, revisionId.length());
		return TextUtils.tryParseLong(numericRevisionSetId, -1);
	}

	private static long parseMaxConfigRevisionSetIdSequenceValue(final ExtendedResultSet resultSet, final String tableName, final String columnName) throws SQLException {
		long result = 0;
		while (resultSet.next()) {
			final String revisionId = resultSet.getString(columnName);
			// The literal "uncommitted" is skipped; other rows that fail to parse are logged and
			// ignored.
			if ("uncommitted".equals(revisionId)) continue;
			try {
				final long value = getRevisionIdSequencevalue(revisionId);
				if (value > result) result = value;
			} catch (Exception ignore) {
				log.error("Could not parse " + revisionId, ignore);
			}
		}
		return result;
	}

	private long getMaximumConfigRevisionSetIdSequenceValue() {
		long result = 0;
		for (ExtendedDataSource dataSource : allDataSources) {
			// One try covers ConfigRevisionSets and every versioned config table, so an
			// SQLException in one table skips the remaining tables of that source.
			try {
				long value = dataSource.parse("SELECT revisionId FROM ConfigRevisionSets", resultSet -> parseMaxConfigRevisionSetIdSequenceValue(resultSet, "ConfigRevisionSets", "revisionId"));
				if (value > result) result = value;
				for (String tableName : FewsSqlUtils.VERSIONED_CONFIG_TABLES) {
					// Each versioned table's version column is parsed by the same rules as
					// revisionId.
					value = dataSource.parse("SELECT version FROM " + tableName, resultSet -> parseMaxConfigRevisionSetIdSequenceValue(resultSet, tableName, "version"));
					if (value > result) result = value;
				}
			} catch (SQLException e) {
				log.error("Could not find maximum configRevisionSetsId for " + dataSource + e.getMessage(), e);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------------
	// --- EntryIdSequence
	// ---------------------------------------------------------------------------------------------------

	private long getMaximumEntryIdSequenceValue() throws SQLException {
		// The 21 listed tables are read only from the local source, each in its own execute call.
		// Any SQLException propagates out of validateSequence and run.
		final long[] maximum = { 0 };
		for (String tableName : new String[] { "Users", "AccessKeyHashes", "UserToGroupsMappings", "UserSettings",
				"IndexFilesSnapshots", "BaseBuildFiles", "BaseBuildFileSets", "McFailoverPriorities",
				"LocalSynchTimes", "MCConfigFiles", "CMConfigFiles", "MasterControllers", "FssGroups",
				"LiveMcAvailabilities", "WorkflowTargetFsss", "ActionConfigurations", "EventActionMappings",
				"ImportStatus", "TimeSeriesStatusSnapshots", "McSynchStatus", "PiClientDataSets" }) dataSource.execute(connection -> {
			long maxEntryId = connection.parse("SELECT entryId FROM " + tableName, resultSet -> {
				// The rows are copied into a MemoryResultSet so that getMaxLong(1) can take the
				// largest entryId from the copy.
				final MemoryResultSet maxResultSet = new MemoryResultSet(resultSet);
				return maxResultSet;
			}).getMaxLong(1);
			if (maxEntryId > maximum[0]) maximum[0] = maxEntryId;
		});
		return maximum[0];
	}

	// ---------------------------------------------------------------------------------------------------
	// --- ForecastingShellIdSequence
	// ---------------------------------------------------------------------------------------------------

	private long getMaximumForecastingShellIdSequence() throws SQLException {
		// Same approach as the entry id lookup, for fssId in ForecastingShells on the local source
		// only.
		final long[] maximum = { 0 };
		dataSource.execute(connection -> {
			long maxId = connection.parse("SELECT fssId FROM ForecastingShells", resultSet -> {
				final MemoryResultSet maxResultSet = new MemoryResultSet(resultSet);
				return maxResultSet;
			}).getMaxLong(1);
			if (maxId > maximum[0]) maximum[0] = maxId;
		});
		return maximum[0];
	}

	// ---------------------------------------------------------------------------------------------------
	// --- FewsWebServicesIdSequence
	// ---------------------------------------------------------------------------------------------------

	private long getMaximumWebServicesIdSequence() throws SQLException {
		// Same approach again, for webServiceId in FewsWebServices on the local source only.
		final long[] maximum = { 0 };
		dataSource.execute(connection -> {
			long maxId = connection.parse("SELECT webServiceId FROM FewsWebServices", resultSet -> {
				final MemoryResultSet maxResultSet = new MemoryResultSet(resultSet);
				return maxResultSet;
			}).getMaxLong(1);
			if (maxId > maximum[0]) maximum[0] = maxId;
		});
		return maximum[0];
	}

	// ---------------------------------------------------------------------------------------------------
	// --- Generic sequence validater
	// ---------------------------------------------------------------------------------------------------

	private void validateSequence(final String sequenceName, final int spinningIncrement, final Supplier<Long, Exception> getMaximumValue) throws Exception {
		// NEXT VALUE FOR advances the sequence, so each validation consumes one value even when no
		// spinning follows.
		final long value = dataSource.getLong("SELECT NEXT VALUE FOR " + sequenceName);
		log.debug("Validating maximum for {} with value {}", sequenceName, value);
		final long maximumValue = getMaximumValue.get();
		// Spins only when the maximum exceeds value: with value 10, a maximum of 11 spins and
		// a maximum of 10 does not.
		if (value < maximumValue) {
			log.debug("Spinning up " + sequenceName + " with value " + value + " to " + maximumValue);
			final long startTime = System.nanoTime();
			try (ExtendedConnection connection = dataSource.getConnection()) {
				// spinningIncrement is the step used while advancing: 100 for global row ids,
				// whose last two digits carry the database id, and 1 for the others.
				long newValue = Sequences.spinToMinimalSequenceValue(connection, sequenceName, maximumValue, spinningIncrement);
				if (databaseInitialization && newValue < maximumValue) {
					// The 8-character "Sequence" suffix is stripped for the message. For example,
					// TaskIdSequence ending at 5 against a maximum of 9 reads "TaskId < maxTaskId,
					// 5 vs 9 in ...".
					String prefix = sequenceName.endsWith("Sequence") ? sequenceName.substring(0, sequenceName.length() - 8) : sequenceName;
					throw new IllegalStateException(prefix + " < max" + prefix + ", " + newValue + " vs " + maximumValue + " in " + dataSource);
				}
				log.info("Sequence {} spinned up to {} in {}", sequenceName, newValue, DateUtils.formatDurationNanos(startTime));
			}
		}
	}

	public void run() throws Exception {
		final long startTime = System.nanoTime();
		// success is set only after all seven validations return, so the finally block logs either
		// completion or failure while any exception still propagates.
		boolean success = false;
		log.info("Validating sequences started");
		try {
			// The calls run in sequence, and a failure in one leaves the later sequences
			// unchecked.
			validateSequence("GlobalRowIdSequence", 100, this::getMaximumGlobalRowIdSequenceValue);
			validateSequence("TaskIdSequence", 1, this::getMaximumTaskIdSequenceValue);
			validateSequence("TaskRunIdSequence", 1, this::getMaximumTaskRunIdSequenceValue);
			validateSequence("ConfigRevisionSetsIdSequence", 1, this::getMaximumConfigRevisionSetIdSequenceValue);
			validateSequence("ForecastingShellIdSequence", 1, this::getMaximumForecastingShellIdSequence);
			validateSequence("EntryIdSequence", 1, this::getMaximumEntryIdSequenceValue);
			validateSequence("FewsWebServicesIdSequence", 1, this::getMaximumWebServicesIdSequence);
			success = true;
		} finally {
			if (success)
				log.info("Validating sequences completed in " + DateUtils.formatDurationNanos(startTime));
			else log.error("Validating sequences failed in " + DateUtils.formatDurationNanos(startTime));
		}
	}
}
