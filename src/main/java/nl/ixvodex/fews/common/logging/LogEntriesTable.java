/*
 * Stores, reads, acknowledges and deletes rows of the LogEntries table through one
 * ExtendedDataSource. Inserts go through addAll, which allocates a per-task-run logEntryId for
 * each entry via newLogId, sends one batch and commits it against the task run of the first entry.
 * On a unique-key clash, addAll clears the id cache and retries once. Reads either build SQL with
 * LogEntriesTableSql or use inline statements, and turn each row into a LogEntry with readRow.
 * Forecaster-note reads then filter log type 5 entries in memory by area and event time. The id
 * cache, the last-built recent-entries SQL and the one-time warning flag are shared instance
 * state; only the id methods are synchronized on the instance.
 */
package nl.ixvodex.fews.common.logging;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.rollingbarrel.ProcessedDeletedRowsInfo;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LogEntriesTable {
	private static final Logger log = LogManager.getLogger();
	private static final Clasz<LogEntry> logEntries = Clasz.get(LogEntry.class);
	/**
	 * Bound on the number of task runs kept in the id cache. Because newLogId evicts only when the
	 * size is already above this value, the map settles at 1001 entries.
	 */
	private static final int NEW_LOG_IDS_LIMIT = 1000;
	private final ExtendedDataSource dataSource;
	private final Committer committer;
	@SuppressWarnings("Java8MapForEach")
	private final Map<String, Integer> newLogIdPerTaskRunId = new LinkedHashMap<>(NEW_LOG_IDS_LIMIT);
	/**
	 * Set on the first newLogId call whether or not the preload query ran, so that query runs at
	 * most once per instance.
	 */
	private boolean anyLogIdGenerated = false;
	/**
	 * When true, forecaster-note queries fetch all type 5 rows without a period, and the period is
	 * then applied to each note's event time in memory.
	 */
	private boolean useForecasterNoteEventTime = false;
	/**
	 * Makes the "too many unacknowledged" warning in getLastUnacknLogEntry appear at most once per
	 * instance; later counts are logged at debug level.
	 */
	private boolean tooManyUnacknowledgedLogged = false;
	private volatile long notManualMinAvailableTime = DateUtils.YEAR1900;
	private volatile long manualMinAvailableTime = DateUtils.YEAR1900;
	private volatile long anyMinAvailableTime = DateUtils.YEAR1900;

	public LogEntriesTable(final ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		// Committer keyed on the table and its primary key columns; privateAddAll and acknowledge
		// commit through it per task run id.
		committer = new Committer("LogEntries", "taskRunId", "logEntryId");
	}

	public void checkKeysAndIndices() throws SQLException {
		// No keys or indices are verified for a remote VJDBC source or for an embedded database;
		// the method just returns.
		if (dataSource instanceof VjdbcExtendedDataSource) return; // no check on a remote VJDBC data source

		if (dataSource.getLocal().isEmbedded()) return; // no check on an embedded database

		//Determine primary key constraint
		FewsSqlUtils.checkPrimaryKey(dataSource, "LogEntries", "taskRunId", "logEntryId");

		//Determine master index constraints
		FewsSqlUtils.checkIndex(dataSource, "LogEntries", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "creationTime");
		FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "eventProcessed");

		// Unlike the other columns, expiryTime and synchLevel are only checked for a conflicting
		// index, not for a required one.
		FewsSqlUtils.checkForConflictingIndex(dataSource, "LogEntries", "expiryTime");
		FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "logLevel");
		FewsSqlUtils.checkForConflictingIndex(dataSource, "LogEntries", "synchLevel");
	}

	/**
	 * Returns the next free logEntryId for a task run and advances the cache. Callers run it
	 * inside a transaction on the given connection. The first call also preloads MAX(logEntryId)+1
	 * for every task run with rows created less than 600000 ms (ten minutes) before the
	 * transaction start time. Preloading only happens when the table has a creationTime column.
	 */
	private synchronized int newLogId(final String taskRunId, final ExtendedConnection connection) throws SQLException {
		if (!anyLogIdGenerated && dataSource.getTableColumnNames("LogEntries").contains("creationTime")) {
			connection.executeQuery(
					"SELECT taskRunId, MAX(logEntryId) AS logEntryId FROM LogEntries WHERE creationTime > ? GROUP BY taskRunId",
					(ExtendedPreparedStatement statement) -> statement.setTimestamp("creationTime", connection.getTransactionStartTime() - 600000L),
					(ExtendedResultSet rs) -> rs.forEach(() -> CollectionUtils.extend(newLogIdPerTaskRunId, rs.getRequiredString("taskRunId"), rs.getInt("logEntryId") + 1))
			);
		}
		anyLogIdGenerated = true;

		// remove and re-add so the task run id moves to the end of the insertion order
		final Integer newLogId = newLogIdPerTaskRunId.remove(taskRunId);
		if (newLogId != null) {
			newLogIdPerTaskRunId.put(taskRunId, newLogId + 1);
			return newLogId;
		}
		// Cache miss: read the current maximum id for the task run from the database; -1 is the
		// fallback value given to parseSingleRow.
		final int maxLogId = connection.parseSingleRow("SELECT MAX(logEntryId) FROM LogEntries WHERE taskRunId = ?", (ExtendedPreparedStatement statement) -> statement.setString("taskRunId", taskRunId), (ExtendedResultSet rs) -> rs.getInt(1), -1);
		// Drop the least recently used task run before adding a new one, so the cache stays
		// bounded.
		if (newLogIdPerTaskRunId.size() > NEW_LOG_IDS_LIMIT) {
			final Iterator<?> iterator = newLogIdPerTaskRunId.entrySet().iterator();
			iterator.next();
			iterator.remove();
		}
		// Example: if the maximum is 7, this call returns 8 and caches 9. With the -1 fallback it
		// returns 0 and caches 1.
		newLogIdPerTaskRunId.put(taskRunId, maxLogId + 2);
		return maxLogId + 1;
	}

	/**
	 * Forces the next id newLogId returns for this task run to be logId. Removing the key first
	 * moves it to the end of the order, so it counts as most recently used.
	 */
	public synchronized void setNewLogId(final String taskRunId, final int logId) {
		newLogIdPerTaskRunId.remove(taskRunId);
		newLogIdPerTaskRunId.put(taskRunId, logId);
	}

	public void addAll(final LogEntry[] logEntries) throws Exception {
		// All entries must share one decorated task run id, because privateAddAll commits using
		// the id of the first entry only.
		Arguments.require.allEquals(logEntries, LogEntry::getDecoratedTaskRunId);
		try {
			privateAddAll(logEntries);
		}
		catch (SQLUniqueConstraintViolationException e) {
			// A unique-key clash means a cached id was already taken, for example by another
			// writer. Clearing every cached id makes the retry read fresh maxima from the
			// database. anyLogIdGenerated stays true, so the preload does not run again. A second
			// failure propagates to the caller.
			synchronized (this) {
				newLogIdPerTaskRunId.clear();
			}
			privateAddAll(logEntries);
		}
	}

	/**
	 * Inserts all entries in one batch, commits for the task run of entry 0 and restarts the
	 * since-update timer. The array needs at least one entry, since entry 0 is read after the
	 * batch. Each entry takes a new id from newLogId while it is added to the batch.
	 */
	private void privateAddAll(final LogEntry[] logEntries) throws Exception {
		dataSource.execute("INSERT INTO LogEntries (logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], logLevel, eventCode, " +
					   	   " eventAcknowledged, eventProcessed[, buildNumber], logMessage, expiryTime [, logCreationTime])", (Consumer<ExtendedPreparedStatement, Exception>)statement -> {
						   for (final LogEntry logEntry : logEntries)
							   if (setParameters(statement, logEntry)) FewsSqlUtils.addInsertBatch(statement, logEntry.getCreationTime());
						   statement.executeBatch();
						   committer.commitAndDownload(statement, logEntries[0].getDecoratedTaskRunId());
						   sinceLocalUpdateElapsedTime = ElapsedTime.start();
					   }
		);
	}

	/**
	 * Streams entries from the reader in chunks. A chunk is flushed once it holds 100 entries or
	 * 1,048,576 units of summed getMemorySize, whichever comes first. Example: with entries of
	 * 20000 each, the 53rd entry brings the size to 1,060,000, so 53 entries are flushed. Each
	 * chunk goes through addAll, so every chunk must hold a single task run.
	 */
	public void addAll(final TemporaryLogReader reader) throws Exception {
		final ArrayBuilder<LogEntry> builder = LogEntry.clasz.newArrayBuilder();
		long size = 0;
		int count = 0;
		for (LogEntry logEntry; (logEntry = reader.read()) != null;) {
			builder.add(logEntry);
			count += 1;
			size += logEntry.getMemorySize();
			if (count < 100 && size < 1_048_576) continue;
			addAll(builder.build());
			count = 0;
			size = 0;
			builder.clear();
		}
		if (count > 0) addAll(builder.build());
	}

	public void setUseForecastNoteEventTime(final boolean useForecastNoteEventTime) {
		this.useForecasterNoteEventTime = useForecastNoteEventTime;
	}

	public LogEntry[] getAll() throws Exception {
		log.debug("getAll()");
		return getLogEntries(new LogEntriesTableSql.Builder().build());
	}

	public LogEntry[] getForecasterNotes() throws Exception {
		log.debug("getForecasterNotes()");
		// Forecaster notes are log type 5. A null area array means no area filter at all.
		return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), null, Period.ANY_TIME);
	}

	/**
	 * Method to get FEWS notes
	 * @param period period for which the FEWS notes should be included.
	 * @throws Exception Any exception
	 */
	public LogEntry[] getForecasterNotes(final Period period) throws Exception {
		Arguments.require.notNull(period);
		log.debug("getForecasterNotes period = %s", period);
		return getForecasterNotes(getForecasterNotesLogEntries(5, period), null, period);
	}

	public LogEntry[] getForecasterNotesWithoutArea() throws Exception {
		log.debug("getForecasterNotesWithoutArea()");
		// An empty area array, unlike null, keeps only notes whose area id is null or empty.
		return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), Clasz.strings.emptyArray(), Period.ANY_TIME);
	}

	/**
	 * Method to get FEWS notes without areaId
	 * @param period period for which the FEWS notes should be included.
	 * @throws Exception Any exception
	 */
	public LogEntry[] getForecasterNotesWithoutArea(final Period period) throws Exception {
		Arguments.require.notNull(period);
		log.debug("getForecasterNotesWithoutArea period = %s", period);
		return getForecasterNotes(getForecasterNotesLogEntries(5, period), Clasz.strings.emptyArray(), period);
	}

	public LogEntry[] getForecasterNotes(final String areaId) throws Exception {
		Arguments.require.notNull(areaId);
		log.debug("getForecasterNotes areaId = %s", areaId);
		return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), new String[] {areaId}, Period.ANY_TIME);
	}

	/**
	 * Method to get FEWS notes that are part of a given area
	 * @param period period for which the FEWS notes should be included.
	 * @throws Exception Any exception
	 */
	public LogEntry[] getForecasterNotes(final String areaId, final Period period) throws Exception {
		Arguments.require.notNull(areaId).notNull(period);
		log.debug("getForecasterNotes  areaId = %s period = %s", areaId, period);
		return getForecasterNotes(getForecasterNotesLogEntries(5, period), new String[] {areaId}, period);
	}

	public LogEntry[] getForecasterNotes(final String[] areaId) throws Exception {
		Arguments.require.notNullAndNotEmpty(areaId);
		if (log.isDebugEnabled()) log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaId, ','));
		return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), areaId, Period.ANY_TIME);
	}

	/**
	 * Method to get FEWS notes that are part of a given area
	 * @param period period for which the FEWS notes should be included.
	 * @throws Exception Any exception
	 */
	public LogEntry[] getForecasterNotes(final String[] areaId, final Period period) throws Exception {
		Arguments.require.notNullAndNotEmpty(areaId).notNull(period);
		if (log.isDebugEnabled()) log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaId, ',') + "  period = " + period);
		return getForecasterNotes(getForecasterNotesLogEntries(5, period), areaId, period);
	}

	/**
	 * In event-time mode, type 5 rows are fetched for all time, because the period is matched
	 * against each note's event time afterwards rather than in SQL. For any other case, the period
	 * goes into the SQL builder.
	 */
	private LogEntry[] getForecasterNotesLogEntries(final int logType, final Period period) throws Exception {
		final LogEntriesTableSql sql;
		if (useForecasterNoteEventTime && logType == 5) {
			sql = new LogEntriesTableSql.Builder().logType(5).build();
		}
		else {
			sql = new LogEntriesTableSql.Builder().logType(logType).period(period).build();
		}
		return getLogEntries(sql);
	}

	/**
	 * Runs one wildcard query per event code and merges the results into a HashSet, so an entry
	 * matched by several codes appears once as far as LogEntry equality allows. An empty code set
	 * runs a single query filtered only by period and level.
	 */
	public Set<LogEntry> getLogEntries(final Period period, final Set<String> eventCodeSet, final Level logLevel) throws Exception {
		Set<LogEntry> logEntrySet = new HashSet<>();
		if (!eventCodeSet.isEmpty()) {
			for (final String eventCode : eventCodeSet) {
				final LogEntriesTableSql.Builder builder = getBuilderWithPeriodAndLevel(period, logLevel);
				builder.setEventCodeWithWildCard(eventCode);
				logEntrySet.addAll(Arrays.asList(getLogEntries(builder.build())));
			}
		}
		else {
			final LogEntriesTableSql.Builder builder = getBuilderWithPeriodAndLevel(period, logLevel);
			logEntrySet.addAll(Arrays.asList(getLogEntries(builder.build())));

		}
		return logEntrySet;
	}

	private static LogEntriesTableSql.Builder getBuilderWithPeriodAndLevel(final Period period, final Level logLevel) {
		LogEntriesTableSql.Builder builder = new LogEntriesTableSql.Builder().period(period);
		// A null level leaves the query without a level filter.
		if (logLevel != null) builder = builder.logLevel(logLevel, true);
		return builder;
	}

	public LogEntry[] getLogEntries(final LogEntriesTableSql sql) throws Exception {
		// Fetch size and max rows are only applied when the SQL object carries them. Each row goes
		// through readRow, and null results are filtered out.
		return dataSource.getLocal().parse(sql.getSql(), (ExtendedPreparedStatement statement) -> {
					setParameters(sql, statement);
					if (sql.hasFetchSize()) statement.setFetchSize(sql.getFetchSize());
					if (sql.hasMaxRows()) statement.setMaxRows(sql.getMaxRows());
				}, (ExtendedResultSet rs) -> rs.toArray(LogEntry.clasz, rs::error, () -> readRow(rs), Objects::nonNull)
		);
	}

	private static void setParameters(final LogEntriesTableSql sql, final ExtendedPreparedStatement statement) throws SQLException {
		final Object[] parameters = sql.getParameters();
		for (int i = 0, length = parameters.length; i < length; i++) {
			Object parameter = parameters[i];
			// Level parameters are stored as the integers from toIntLevel. Statement parameter
			// positions are 1-based, hence i + 1.
			if (parameter instanceof Level) parameter = toIntLevel((Level)parameter);
			statement.setObject(i + 1, parameter);
		}
	}
	private static LogEntry readRow(final ExtendedResultSet rs) throws Exception {
		final String taskRunId = rs.getRequiredString("taskRunId");
		final int logId = rs.getRequiredInt("logEntryId");
		final String moduleInstanceId = rs.getString("moduleInstanceId");
		// Log type and creation time are looked up under either of two column names, so the same
		// reader serves both column layouts.
		final int logType = rs.getRequiredInt(rs.findColumn("synchLevel", "logType"));
		final long creationTime = rs.getRequiredTimeStampAsMillis(rs.findColumn("creationTime", "logCreationTime"));
		final Level level = toLevel(rs.getRequiredInt("logLevel"));
		final String eventCode = rs.getString("eventCode");
		final boolean eventAcknowledged = rs.getRequiredInt("eventAcknowledged") != 0;
		final boolean eventProcessed = rs.getRequiredInt("eventProcessed") != 0;
		// A missing build number reads as 0, and a missing expiry time below reads as YEAR2100.
		final int buildNumber = rs.getInt("buildNumber", 0);

		final String logMessage = rs.getString("logMessage");
		final long expiryTime = rs.getTimeStampAsMillis("expiryTime", DateUtils.YEAR2100);

		final LogEntry.Builder builder = new LogEntry.Builder();
		// Only entries of type other than 0 whose message is XML are unmarshalled into the
		// builder. The setters below run afterwards, so column values replace any of the same
		// fields the XML set.
		if (logType == 0 || !IOUtils.isXml(logMessage)) {
			builder.setMessage(logMessage);
		}
		else {
			new LogEntriesXmlClob().unmarshal(logMessage, builder);
		}
		builder.setDecoratedTaskRunId(taskRunId)
				.setId(logId)
				.setSynchLevel(logType)
				.setCreationTime(creationTime)
				.setLevel(level)
				.setModuleInstanceId(moduleInstanceId)
				.setEventCode(eventCode)
				.setEventAcknowledged(eventAcknowledged)
				.setProcessed(eventProcessed)
                .setBuildNumber(buildNumber)
				.setExpiryTime(expiryTime);
		return builder.build();
	}

	/**
	 * Filters notes in memory. Only entries that need the XML clob (see isXmlClobRequired) are
	 * kept. Event time must fall in the period when searching by time. With a null area array,
	 * every remaining note is kept. With an empty array, only notes without an area are kept.
	 * Otherwise a note is kept when its area is in the array: for {"A","B"}, a note in "B" is kept
	 * and one with no area is dropped.
	 */
	private LogEntry[] getForecasterNotes(final LogEntry[] userManualNotes, final String[] areaId, final Period period) {
		final boolean searchByTime = useForecasterNoteEventTime && period != Period.ANY_TIME;
		final ArrayBuilder<LogEntry> builder = LogEntry.clasz.newArrayBuilder();
		for (final LogEntry logEntry : userManualNotes) {
			if (!isXmlClobRequired(logEntry)) continue;
			if (areaId == null && !searchByTime) {
				// No Area and no Period query required
				builder.add(logEntry);
			}
			else if (!searchByTime || period.contains(logEntry.getEventTime())) {
				// Period query present. Check Period
				if (areaId == null) {
					builder.add(logEntry);
				}
				else if (areaId.length < 1 && (logEntry.getAreaId() == null || logEntry.getAreaId().isEmpty())) {
					// Area query present. Check Area
					builder.add(logEntry);
				}
				else if (logEntry.getAreaId() != null && !logEntry.getAreaId().isEmpty() && StringArrayUtils.contains(areaId, logEntry.getAreaId())) {
					builder.add(logEntry);
				}
			}
		}
		return builder.build();
	}


	private boolean setParameters(final ExtendedPreparedStatement statement, final LogEntry entry) throws SQLException {
		final String taskRunId = entry.getDecoratedTaskRunId();
		// A new id is taken from the cache for each entry as it is bound, so ids used by a batch
		// that later fails are not reused unless the cache is cleared.
		final int logEntryId = newLogId(taskRunId, statement.getConnection());
		statement.setString("taskRunId", taskRunId);
		statement.setInt("logEntryId", logEntryId);
		statement.setString("moduleInstanceId", entry.getModuleInstanceId());
		statement.setInt(statement.findParameter("synchLevel", "logType"), entry.getSynchLevel());
		statement.setInt("logLevel", toIntLevel(entry.getLevel()));
		statement.setString("eventCode", entry.getEventCode());
		// Log4j gives more severe levels smaller intLevel values. An unacknowledged entry must
		// therefore be WARN, ERROR or FATAL.
		assert entry.isAcknowledged() || entry.getLevel().intLevel() <= Level.WARN.intLevel();
		statement.setInt("eventAcknowledged", entry.isAcknowledged() ? 1 : 0);
		statement.setInt("eventProcessed", entry.isProcessed() ? 1 : 0);
		statement.setInt("buildNumber", entry.getBuildNumber());
        // Entries carrying a user, topology node, template or event time are stored as XML in
        // logMessage. An IOException from marshalling is rethrown as SQLException so the statement
        // callback's exception type still fits.
        if (isXmlClobRequired(entry)) {
			final LogEntriesXmlClob clob = new LogEntriesXmlClob();
			try {
				statement.setString("logMessage", clob.marshal(entry));
			}
			catch (IOException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
        else {
            // Do not convert null to "".
            statement.setString("logMessage", entry.getMessage());
        }
		statement.setTimestamp("expiryTime", entry.getExpiryTime());
		statement.setTimestamp(statement.findParameter("creationTime", "logCreationTime"), entry.getCreationTime());
		// The return value lets privateAddAll skip entries, but this implementation adds every
		// entry.
		return true; // always add statement to batch
	}

	/**
	 * Converts an int logLevel from the database to a Log4J level.
	 */
	public static Level toLevel(final int logLevel) {
		// The stored integers step by 10000 from TRACE at 0 to FATAL at 50000. Any other value
		// throws IllegalArgumentException.
		switch (logLevel) {
			case 0: return Level.TRACE;
			case 10000: return Level.DEBUG;
			case 20000: return Level.INFO;
			case 30000: return Level.WARN;
			case 40000: return Level.ERROR;
			case 50000: return Level.FATAL;
			default: throw new IllegalArgumentException("unknown " + logLevel);
		}
	}

	/**
	 * Converts a Log4J level to an int level that can be stored in the database.
	 */
	public static int toIntLevel(final Level level) {
		Arguments.require.notNull(level);
		// Levels are matched by identity. Log4j levels such as OFF or ALL, and custom levels,
		// reach the exception.
		if (level == Level.FATAL) return 50000;
		if (level == Level.ERROR) return 40000;
		if (level == Level.WARN ) return 30000;
		if (level == Level.INFO ) return 20000;
		if (level == Level.DEBUG) return 10000;
		if (level == Level.TRACE) return 0;

		throw new IllegalArgumentException("unknown " + level);
	}

    public static boolean isXmlClobRequired(final LogEntry entry) {
        // Long.MIN_VALUE stands for "no event time", so an entry with none of these four fields
        // keeps its message as plain text.
        return entry.getUserId() != null || entry.getTopologyNodeId() != null || entry.getTemplateId() != null || entry.getEventTime() != Long.MIN_VALUE;
    }

    public int acknowledgeAll() throws Exception {
		// Marks every unacknowledged row acknowledged. The commit is skipped when no row changed;
		// the result is the number of rows updated.
		return dataSource.tryExecute("UPDATE LogEntries SET eventAcknowledged = 1 WHERE eventAcknowledged = 0", (Function<ExtendedPreparedStatement, Integer, Exception>)statement -> {
			final int count = FewsSqlUtils.countExecuteUpdate(statement);
			if (count == 0) return 0;
			new Committer("LogEntries").commitAndDownload(statement);
			return count;
		});
	}

	@SuppressWarnings("NestedTryStatement")
	public void acknowledge(final LogEntry.Key[] keys) throws Exception {
		// Keys must be non-empty and share one task run. The task run of keys[0] is bound for
		// every row of the batch.
		Arguments.require.notNullAndNotEmpty(keys).allEquals(keys, LogEntry.Key::getDecoratedTaskRunId);
		dataSource.execute("UPDATE LogEntries SET eventAcknowledged = 1 WHERE taskRunId = ? AND logEntryId = ?", (Consumer<ExtendedPreparedStatement, Exception>)statement -> {
			final String taskRunId = keys[0].getDecoratedTaskRunId();
			for (final LogEntry.Key key : keys) {
				statement.setString("taskRunId", taskRunId);
				statement.setInt("logEntryId", key.getId());
				FewsSqlUtils.addUpdateBatch(statement);
			}
			statement.executeBatch();
			new Committer("LogEntries", "taskRunId", "logEntryId").commitAndDownload(statement, taskRunId);
		});
	}
	
	/**
	 * Restarted after each committed insert batch in privateAddAll, so it measures time since the
	 * last local insert.
	 */
	private volatile ElapsedTime sinceLocalUpdateElapsedTime = ElapsedTime.start();
	
	/**
	 * Runs arbitrary SQL with String, Integer or Date parameters. Any other type, including null,
	 * throws IllegalArgumentException. Dates are bound as timestamps from their millisecond value.
	 * Each row comes back as an Object array in column order.
	 */
	public Object[][] getLogEntries(final String sql, final ArrayList<Object> parameters) throws Exception {
		return dataSource.getLocal().parse(sql, (ExtendedPreparedStatement statement) -> {
			for (int i = 0; i < parameters.size(); i++) {
				final int index = i + 1;
				final Object value = parameters.get(i);
				if (value instanceof String) {
					statement.setString(index, (String) value);
				} else if (value instanceof Integer) {
					statement.setInt(index, (Integer) value);
				} else if (value instanceof Date) {
					statement.setTimestamp(index, ((Date) value).getTime());
				} else {
					throw new IllegalArgumentException("Unsupported parameter value type: " + value);
				}
			}
		}, (ExtendedResultSet resultSet) -> {
			final ArrayList<Object[]> rows = new ArrayList<>();
			final int columnCount = resultSet.getColumnCount();
			while (resultSet.next()) {
				final Object[] row = new Object[columnCount];
				for (int i = 0; i < row.length; i++) {
					Object value = resultSet.getObject(i + 1);
					// Clob cells are read fully into text, so a returned row holds a String rather
					// than a Clob handle.
					if (value instanceof Clob) {
						try (Reader reader = ((Clob)value).getCharacterStream()) {
							value = IOUtils.readAll(reader);
						}
					}
					row[i] = value;
				}
				rows.add(row);
			}
			return rows.toArray(new Object[rows.size()][]);
		});
	}

    public Map<String, ArrayList<LogEntry>> getSortedForecasterNotes(final String[] areaId, final Period period) throws Exception {
        return processResultSet(getForecasterNotes(areaId, period));
    }

    /**
     * Groups notes by area id. Notes with an empty area are skipped. Any exception inside the
     * loop, such as a null area id, is rethrown as an IOException without the cause.
     */
    public static Map<String, ArrayList<LogEntry>> processResultSet(final LogEntry[] logEntries) throws Exception {
        final Map<String, ArrayList<LogEntry>> sortedNotes = new HashMap<>();
		LogEntry entry;
        for (final LogEntry value : logEntries) {
            try {
                entry = value;
                if (!entry.getAreaId().isEmpty()) {
                    sortedNotes.computeIfAbsent(entry.getAreaId(), s -> new ArrayList<>()).add(entry);
                }
            }
            catch (Exception e) {
                throw new IOException("Failed to create log entry");
            }
        }
        return sortedNotes;
    }

    @Deprecated
	public Level getLastUnacknLogLevel(long duration, long endTime) throws Exception {
        // Uses any message type, no future window and no bulk acknowledgement of WARN rows; only
        // the level of the entry found is returned.
        final LogEntry logEntry = getLastUnacknLogEntry(duration, Query.ANY_MESSAGE, endTime, false, false);
        return logEntry != null ? logEntry.getLevel() : null;
	}

	public ElapsedTime getSinceLocalUpdateElapsedTime() {
		return sinceLocalUpdateElapsedTime;
	}

    public void updateExpiryTimes(final TaskRunId taskRunId, final long expiryTime) {
        try {
        	// Runs one update and commit for each decorated form of the task run id.
        	dataSource.execute("UPDATE LogEntries SET expiryTime = ? WHERE taskRunId = ?", (Consumer<ExtendedPreparedStatement, SQLException>) statement -> taskRunId.forEachDecorated(runId->{
        		statement.setTimestamp("expiryTime", expiryTime);
        		statement.setString("taskRunId", runId);
        		FewsSqlUtils.tryCommitExecuteUpdate(statement);
        	}));
        }
        catch (SQLException e) {
            // A failed update is only logged. The caller cannot tell that expiry times were left
            // unchanged.
            log.error("Failed to update expiry time of log entries connected to task run " + taskRunId + "\n" +
            		"Due to %s", e);
        }
    }

    public ExtendedDataSource getDataSource() {
	    return dataSource;
    }

	/**
	 * Acknowledges only rows of exactly this level, not lower or higher ones.
	 */
	private void acknowledgeAll(Level level) throws SQLException {
		dataSource.execute("UPDATE LogEntries SET eventAcknowledged=1 WHERE eventAcknowledged=0 AND logLevel=?", (Consumer<ExtendedPreparedStatement, SQLException>)statement->{
			statement.setInt("logLevel", toIntLevel(level));
			FewsSqlUtils.commitUpdate(statement);
		});
	}

	/**
	 * ANY_MESSAGE accepts every log type, NOT_MANUAL_MESSAGE skips type 5, and MANUAL_MESSAGE
	 * accepts only type 5.
	 */
	public enum Query {
		ANY_MESSAGE, NOT_MANUAL_MESSAGE, MANUAL_MESSAGE
	}

	/**
	 * Scans every unacknowledged row and remembers the one with the latest time that is WARN or
	 * more severe, matches the query and falls inside the window. Ties keep the first row read,
	 * because equal times are skipped. When such a row exists, all unacknowledged INFO rows are
	 * acknowledged if any INFO row was seen, and WARN rows are acknowledged when
	 * acknowledgeLowerOrEqual is set. INFO rows are never returned.
	 */
	public LogEntry getLastUnacknLogEntry(final long queryDurationInSec, final Query query, final long endTime, final boolean includeFuture, final boolean acknowledgeLowerOrEqual) throws Exception {

		final BooleanOutput infoFound = Output.of(false);
		final BooleanOutput warningFound = Output.of(false);

		final long lastEntryId = dataSource.getLocal().parse(
			"SELECT globalRowId, [synchLevel][logType], [creationTime][logCreationTime], logLevel FROM LogEntries WHERE eventAcknowledged = 0",
			(ExtendedResultSet rs) -> {

				// Example: endTime 10,000,000 and duration 3,600,000 give the window 6,400,000 to
				// 10,000,000. With includeFuture, the upper bound moves 3600000 ms later, to
				// 13,600,000.
				final long startTime = endTime - queryDurationInSec;
				final long stopTime = (includeFuture) ? endTime + 3600000L : endTime;

				long lastEntryMessageTime = Long.MIN_VALUE;
				long lastRowId = Long.MIN_VALUE;
				int count = 0;
				while (rs.next()) {
					count++;
					final Level level = toLevel(rs.getInt("logLevel"));
					// These flags count every unacknowledged row, whether or not it lies in the
					// window or matches the query.
					if (level == Level.INFO) infoFound.set(true);
					if (level == Level.WARN) warningFound.set(true);
					
					final int logType = rs.getInt(rs.findColumn("synchLevel", "logType"));
					final long time = rs.getTimeStampAsMillis(rs.findColumn("creationTime", "logCreationTime"));
					final long id = rs.getLong("globalRowId");
	
					// skip if not of the right class, out of range, or not last
					if (level.intLevel()  > Level.WARN.intLevel() || 
							logType == 5 && query == Query.NOT_MANUAL_MESSAGE ||
							logType != 5 && query == Query.MANUAL_MESSAGE ||
							time < startTime || time > stopTime ||
							time <= lastEntryMessageTime) continue;
						
					// Reached only for a qualifying row later than any kept so far.
					lastRowId = id;
					lastEntryMessageTime = time;
				}
				// Warns only when more than 1000 rows are pending and no bulk acknowledgement is
				// about to shrink that backlog.
				if (count > 1000 && !tooManyUnacknowledgedLogged && !infoFound.get() && !(warningFound.get() && acknowledgeLowerOrEqual)) {
					log.warn("%d unacknowledged log entries in database", count);
					tooManyUnacknowledgedLogged = true;
				}
				else {
					log.debug("%d unacknowledged log entries in database", count);
				}
				return lastRowId;
			});

		// With no qualifying row, nothing is acknowledged, even if INFO or WARN rows were seen.
		if (lastEntryId == Long.MIN_VALUE) return null;

		if (infoFound.get()) acknowledgeAll(Level.INFO);
		if (warningFound.get() && acknowledgeLowerOrEqual) acknowledgeAll(Level.WARN);

		return getLogEntryByRowId(lastEntryId);
	}

	/**
	 * Returns null when no row has this globalRowId.
	 */
	private LogEntry getLogEntryByRowId(final long globalRowId) throws Exception {
		return dataSource.getLocal().parseSingleRow(
				"SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], " +
						"logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE globalRowId = ?",
				(ExtendedPreparedStatement statement) -> {
					statement.setLong(1, globalRowId);
				},
				LogEntriesTable::readRow,
				null
		);
	}

	public LogEntry[] getRecentEntries(final long durationInSec, final String[] eventCodes, final boolean getAllModuleEvents, final long untilTime, boolean useCreationTime) throws SQLException {
		// With no event codes and no request for module events, the result is empty and no query
		// runs.
		if (eventCodes.length == 0 && !getAllModuleEvents) return LogEntry.clasz.emptyArray();

		try {
			return dataSource.getLocal().parse(getSql(eventCodes.length, getAllModuleEvents, useCreationTime), (ExtendedPreparedStatement statement) -> {
				// set user specified parameters
				int i = 1;
				// BETWEEN is inclusive, so rows stamped exactly at untilTime - durationInSec or at
				// untilTime are included.
				statement.setTimestamp(i++, untilTime - durationInSec);
				statement.setTimestamp(i++, untilTime);
				for (final String eventCode : eventCodes) {
					statement.setString(i++, eventCode);
				}
			}, (ExtendedResultSet recentEntries) -> recentEntries
			.toArray(LogEntry.clasz, recentEntries::error, () -> readRow(recentEntries), Objects::nonNull));
		}
		catch (Exception e) {
			// Any failure is logged and turned into an empty result, so callers cannot tell it
			// apart from no matching rows.
			log.error(e);
			return LogEntry.clasz.emptyArray();
		}
	}

	/**
	 * Holds the statement built by the last getSql call. It is replaced whenever a call needs a
	 * different shape.
	 */
	private String lastSql = null;
	/**
	 * Reuses the previous SQL when it has 2 + numberOfEventCodes placeholders, the same timestamp
	 * column and the same shape. Three shapes are built: codes plus type 5, codes only, and type 5
	 * only.
	 */
	private String getSql(int numberOfEventCodes, boolean getAllModuleEvents, boolean useCreationTime) {
		final String lastSql = this.lastSql;
		final String timestamp = useCreationTime ? "[creationTime][logCreationTime]" : "[localModificationTime][localAvailableTime]";
		// Example: 3 codes with module events needs 5 placeholders and the " OR
		// [synchLevel][logType]" part. The type-5-only shape has 2 placeholders, so the shapes
		// never match each other by accident.
		if (lastSql != null &&
				TextUtils.countChar(lastSql, '?') == 2 + numberOfEventCodes &&
				lastSql.contains(timestamp + " BETWEEN") &&
				lastSql.contains(" OR [synchLevel][logType]") == (numberOfEventCodes > 0 && getAllModuleEvents)) return lastSql;

		final String sql;
		// One placeholder per event code, joined with commas into the IN list.
		final String[] qm = new String[numberOfEventCodes];
		Arrays.fill(qm, "?");
		if (numberOfEventCodes > 0 && getAllModuleEvents) {
			sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], " +
						"logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE (" +
						timestamp + " BETWEEN ? AND ?) AND (eventCode IN (" + TextUtils.join(qm, ",") + ") OR [synchLevel][logType] = 5)";
		}
		else if (numberOfEventCodes > 0) {
			sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], " +
						"logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE (" +
						timestamp + " BETWEEN ? AND ?) AND eventCode IN (" + TextUtils.join(qm, ",") + ")";
		}
		else {
			sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], " +
						"logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE (" +
						timestamp + " BETWEEN ? AND ?) AND [synchLevel][logType] = 5";
		}
		this.lastSql = sql;

		return sql;
	}

	public int deleteAllManualLocalMessages() throws Exception {
		// Deletes every type 5 row directly and commits. Unlike deleteLogEntries, it records no
		// deleted-row ids.
		return dataSource.tryExecute("DELETE FROM LogEntries WHERE [synchLevel][logType]=?",
			(BiFunction<ExtendedConnection, ExtendedPreparedStatement, Integer, Exception>) (connection, statement) -> {
			    statement.setInt(1, 5);
				final int rowCount = statement.executeUpdate();
				FewsSqlUtils.commit(statement);
				return rowCount;
	    });
	}

	/**
	 * The query must return a globalRowId column. Each returned row id is collected under
	 * LOGENTRIES, and the count is whatever addForEach reports. With deleteRows false, or when
	 * nothing matched, rows are only counted. Otherwise they are deleted through the processor
	 * under a fresh global row id.
	 */
	public int deleteLogEntries(final LogEntriesTableSql sql, final String moduleInstanceId, final boolean deleteRows) throws Exception {
		final DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, moduleInstanceId, new RowIdSet(), Long.MAX_VALUE);
		final long rowIdBase = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
		final DeletedRowsBuilder deletedRows = new DeletedRowsBuilder(rowIdBase, moduleInstanceId);
		final int count = dataSource.getLocal().parse(sql.getSql(), (ExtendedPreparedStatement statement) -> setParameters(sql, statement),
				(ExtendedResultSet resultSet) -> deletedRows.addForEach("LOGENTRIES", "globalRowId", resultSet));
		if (deleteRows && !deletedRows.isEmpty()) {
			final ProcessedDeletedRowsInfo info = deletedRowsProcessor.deleteRows(deletedRows.build(Sequences.getNewGlobalRowId(dataSource)));
			log.info(info);
		}
		return count;
	}

    public Map<String, RowIdSet> getMatchingLogEntriesGlobalRowIdsByEventCode(final String eventCodePattern, final long tMin) throws SQLException {
        final Map<String, RowIdSet> logEntriesMap = new HashMap<>();
        // A pattern with '*' is run as LIKE with '*' turned into '%', for example "FLOOD.*"
        // becomes "FLOOD.%". In that branch, a '_' in the pattern also acts as a LIKE
        // single-character wildcard.
        if (eventCodePattern.contains("*")) {
            dataSource.executeQuery("SELECT globalRowId FROM LogEntries WHERE eventProcessed = 0 AND localModificationTime > ? AND eventCode LIKE ?",
                    (ExtendedPreparedStatement statement) -> {
						statement.setTimestamp("localModificationTime", tMin);
                        statement.setString("eventCode", eventCodePattern.replace('*', '%'));
                    },
                    (ExtendedResultSet rs) -> {
                        while (rs.next()) {
                            // Only unprocessed rows modified strictly after tMin are collected.
                            // The map has at most one key, the pattern itself, and stays empty
                            // when nothing matches.
                            logEntriesMap.computeIfAbsent(eventCodePattern, k -> new RowIdSet()).add(rs.getRequiredLong("globalRowId"));
                        }
                    }
            );
        }
        else {
            dataSource.executeQuery("SELECT globalRowId FROM LogEntries WHERE eventProcessed = 0 AND localModificationTime > ? AND eventCode=?",
                    (ExtendedPreparedStatement statement) -> {
						statement.setTimestamp("localModificationTime", tMin);
                        statement.setString("eventCode", eventCodePattern);
                    },
                    (ExtendedResultSet rs) -> {
                        while (rs.next()) {
                            logEntriesMap.computeIfAbsent(eventCodePattern, k -> new RowIdSet()).add(rs.getRequiredLong("globalRowId"));
                        }
                    }
            );
        }
        return logEntriesMap;
    }


    public void markProcessed(final RowIdSet rowIdSet) throws SQLException {
		// An empty set returns before any statement is issued.
		if (rowIdSet.isEmpty()) return;
		rowIdSet.forEachChunk(20, globalRowIds-> {
			// The chunk length picks the prebuilt statement with exactly that many placeholders.
			// If 45 ids arrive as chunks of 20, 20 and 5, the statements used are entries 19, 19
			// and 4. Each chunk commits on its own.
			dataSource.execute(SET_PROCESSED_SQL[globalRowIds.length-1], (Consumer<ExtendedPreparedStatement, SQLException>) statement -> {
				final int index = statement.findParameter("globalRowId");
				for (int i = 0; i < globalRowIds.length; i++) statement.setLong(index + i, globalRowIds[i]);
				FewsSqlUtils.tryCommitExecuteUpdate(statement);
			});
		});
	}

	@SuppressWarnings("SpellCheckingInspection")
	private static final String[] SET_PROCESSED_SQL;
	static {
		// Entry i has i+1 placeholders: entry 0 ends in "IN (?)" and entry 2 in "IN (?,?,?)".
		final String[] args = new String[20];
		Arrays.fill(args, "?");
		SET_PROCESSED_SQL = new String[20];
		for (int i = 0; i < SET_PROCESSED_SQL.length; i++)
			SET_PROCESSED_SQL[i] = "UPDATE LogEntries SET eventProcessed = 1 WHERE globalRowId IN (" + TextUtils.join(args, 0, i + 1, ",") + ")";
	}

	/**
	 * Loads entries by global row id, 20 ids per query. Without details, each entry carries only
	 * its key, creation time and row id, with level INFO and expiry 0. With details,
	 * localModificationTime becomes the event time. The result is sorted by ascending creation
	 * time.
	 */
	public LogEntry[] getLogEventProcessorEmailAlertLogEntries(final RowIdSet rowIdSet, final boolean includeDetails) throws SQLException {
		final ArrayList<LogEntry> logEntryList = new ArrayList<>();
		// One builder is reused for every row. Each branch sets the same fields on every row, so
		// values are overwritten from row to row.
		final LogEntry.Builder builder = new LogEntry.Builder();
		rowIdSet.forEachChunk(20, globalRowIds-> {
			dataSource.executeQuery(includeDetails ?
				"SELECT globalRowId, taskRunId, logEntryId, creationTime, " +
					"logLevel, synchLevel, logMessage, expiryTime, " +
					"eventCode, moduleInstanceId, localModificationTime, " +
					"eventAcknowledged, eventProcessed FROM LogEntries " +
				"WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" :
				"SELECT globalRowId, taskRunId, logEntryId, creationTime " +
					"FROM LogEntries WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				(ExtendedPreparedStatement statement) -> {
					final int size = globalRowIds.length;
					// unused parameter slots repeat the first row id
					for (int i = 0; i < 20; i++) statement.setLong(i + 1, i < size ? globalRowIds[i] : globalRowIds[0]);
				},
				(ExtendedResultSet rs) -> {
					while (rs.next()) {
						builder.setDecoratedTaskRunId(rs.getRequiredString("taskRunId"));
						builder.setId(rs.getRequiredInt("logEntryId"));
						builder.setCreationTime(rs.getRequiredTimeStampAsMillis("creationTime"));
						builder.setGlobalRowId(rs.getRequiredLong("globalRowId"));

						if (includeDetails) {
							builder.setLevel(toLevel(rs.getRequiredInt("logLevel")));
							builder.setSynchLevel(rs.getRequiredInt("synchLevel"));
							builder.setMessage(rs.getRequiredString("logMessage"));
							builder.setExpiryTime(rs.getRequiredTimeStampAsMillis("expiryTime"));
							builder.setEventCode(rs.getString("eventCode"));
							builder.setModuleInstanceId(rs.getString("moduleInstanceId"));
							builder.setEventTime(rs.getRequiredTimeStampAsMillis("localModificationTime"));
							builder.setEventAcknowledged(rs.getRequiredInt("eventAcknowledged") == 1);
							builder.setProcessed(rs.getRequiredInt("eventProcessed") == 1);
						}
						else {
							builder.setLevel(Level.INFO);
							builder.setExpiryTime(0L);
						}
						logEntryList.add(builder.build());
					}
				}
			);
		});
		final LogEntry[] logEntries = LogEntriesTable.logEntries.newArrayFrom(logEntryList);
		// Mapping the long difference to -1, 0 or 1 avoids the truncation that an int cast would
		// cause. The sort is stable, so equal creation times keep their load order.
		Arrays.sort(logEntries, (o1, o2) -> {
			final long diff = o1.getCreationTime() - o2.getCreationTime();
			return diff != 0 ? diff < 0 ? -1 : 1 : 0;
		});
		return logEntries;
	}
}
