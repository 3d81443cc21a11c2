/*
 * Stores and queries log entries in the LogEntries database table, inserting them in batches under
 * sequential ids per task run and reading them back, with XML-encoded messages expanded into extra
 * fields. Entries flagged temporary bypass the table: addAll diverts them to one temporary file
 * per task run, written through a single shared stream, and saveTemporary later replays that file
 * into the table while deleteTemporary or close discards it. Forecaster-note queries fetch log
 * type 5 rows by SQL and then filter them in memory by area and, when enabled, by event time.
 * Polling for the latest unacknowledged entry steps up through log levels and keeps a lower bound
 * on local available time for each query type, so later polls scan fewer rows. Most database
 * operations retry the whole operation with a new connection on SQLRecoverableException.
 */
package nl.ixvodex.fews.util.tables;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.tables.TableUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogEntriesTable {

	/**
	 * Shared by every instance; debug messages are only built after isDebugEnabled is checked.
	 */
	private static final Logger log = Logger.getLogger(LogEntriesTable.class);

	private final ExtendedDataSource dataSource;

	/**
	 * Default lifetime for entries that carry no expiry time, in milliseconds: the configured day
	 * count times 86,400,000, capped at 100 maximum-length years. With the default of 5 days this
	 * gives 432,000,000 ms; the long literal keeps the product from overflowing int.
	 */
	private final long expiryTimeSpanMillis = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT", 5) * (24 * 60 * 60 * 1000L),
	                                                   100L * TimeUnit.YEAR.getMaximumMillis());
	/**
	 * Same rule as expiryTimeSpanMillis but for log type 5 entries, with its own configuration
	 * key.
	 */
	private final long expiryTimeSpanMillisManual = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL", 5) *
	                                                         (24 * 60 * 60 * 1000L), 100L * TimeUnit.YEAR.getMaximumMillis());

	/**
	 * Cache of the next free logEntryId for each decorated task run id; filled by the database
	 * query in newLogId on first use and cleared once it holds more than 100 keys.
	 */
	private transient Map<String, Integer> newLogIdPerTaskRunId = new HashMap<String, Integer>(100);

	/**
	 * When true, forecaster notes are filtered by their event time in memory rather than by
	 * logCreationTime in SQL.
	 */
	private boolean useForecasterNoteEventTime = false;

	//temporary log stuff
	private final Map<String, File> temporaryLogFiles = new ConcurrentHashMap<String, File>();
	/**
	 * Task run id that temporaryLogStream currently writes to; null when the open stream, if any,
	 * belongs to no run and must not be reused.
	 */
	private volatile String lastTemporaryTaskRunId = null;
	/**
	 * The single open output stream for temporary entries; switching task runs closes it and opens
	 * another in validateTemporaryLogStream.
	 */
	private volatile DataOutputStream temporaryLogStream = null;

	/**
	 * Rejects a null data source at construction, so every later method may use dataSource without
	 * checking it.
	 */
	public LogEntriesTable(ExtendedDataSource dataSource) {
		if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	/**
	 * The primary key is the pair (taskRunId, logEntryId), which is why newLogId only has to keep
	 * ids unique within one decorated task run; the indices cover the columns the queries below
	 * filter on.
	 */
	public void checkPrimaryKeysAndIndices() throws SQLException {
		TableUtils.checkPrimaryKey(dataSource, "LogEntries", new String[]{"taskRunId", "logEntryId"});
		TableUtils.checkIndex(dataSource, "LogEntries", "localAvailableTime", false);
		TableUtils.checkIndex(dataSource, "LogEntries", "logType", false);
		TableUtils.checkIndex(dataSource, "LogEntries", "eventProcessed", false);
		TableUtils.checkIndex(dataSource, "LogEntries", "expiryTime", false);
		TableUtils.checkIndex(dataSource, "LogEntries", "logLevel", false);
	}

	/**
	 * Returns the next logEntryId for the decorated task run id and advances the cached counter.
	 * On a cache miss it scans all ids already stored for that run and takes the highest plus one:
	 * stored ids 0 and 3 give 4, and 5 is cached for the next call. Synchronized because the cache
	 * is a plain HashMap.
	 */
	private synchronized int newLogId(final String decoratedTaskRunId, final ExtendedConnection connection) throws SQLException {
		Integer intObject = newLogIdPerTaskRunId.get(decoratedTaskRunId);
		if(intObject != null) {
			newLogIdPerTaskRunId.put(decoratedTaskRunId, intObject + 1);
			return intObject;
		}
		// A recoverable SQL failure is passed on to the caller, which retries with a new
		// connection.
		while (true) {
			try {
				int res = 0;
				// Runs on the caller's connection, so it reads within the same connection as the
				// insert that will use the id.
				try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT logEntryId FROM LogEntries WHERE taskRunId = ?")) {
					statement.setString("taskRunId", decoratedTaskRunId);
					try (ResultSet resultSet = statement.executeQuery()) {
						while (resultSet.next()) {
							try {
								int logEntryId = resultSet.getInt(1);
								// Tracks the maximum by hand instead of using SQL MAX; with no
								// rows res stays 0, so a new run starts at id 0.
								if (logEntryId >= res) {
									res = logEntryId + 1;
								}
							} catch (SQLRecoverableException e) {
								// Recoverable failures propagate so addAll can retry with a new
								// connection; any other error on a single row is ignored and that
								// row does not count toward the maximum.
								throw e;
							} catch (Exception ignore) {
							}
						}
					}
				}
				// Clearing the whole cache keeps it small; the cleared runs simply fall back to
				// the database scan on their next call.
				if(newLogIdPerTaskRunId.size() > 100) {
					newLogIdPerTaskRunId.clear();
				}
				// Stores res + 1 because res itself is handed out now.
				newLogIdPerTaskRunId.put(decoratedTaskRunId, res + 1);
				return res;
			} catch (SQLRecoverableException e) {
				throw e;
			}
		}
	}

	/**
	 * Temporary entries are written to their temp file first; only the remaining entries are
	 * inserted, in one transaction committed after the last batch.
	 */
	public void addAll(LogEntry[] logEntries) throws DataStoreException {
		logEntries = addTemporary(logEntries);
		// An empty remainder avoids opening a connection at all.
		if (logEntries.length == 0) return; //continue immediately if only temporary info messages
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection(); ExtendedPreparedStatement insertStatement = connection.prepareStatement(
						"INSERT INTO LogEntries (logEntryId, taskRunId, moduleInstanceId, logType, logCreationTime, logLevel, " +
						"eventCode,  eventAcknowledged, eventProcessed, logMessage, expiryTime, localAvailableTime) VALUES (?, ?, " +
						"?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
					// One local available time, rounded to whole seconds, is shared by the whole
					// batch.
					long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
					for (int i = 0; i < logEntries.length; i++) {
						// Entries for which no task run id can be found are skipped rather than
						// failing the batch.
						boolean successful = setParameters(insertStatement, localAvailableTime, logEntries[i]);
						if (successful) {
							insertStatement.addBatch();
							// Flushes the batch early when the statement's buffer is full; the
							// final executeBatch sends what is left.
							insertStatement.executeBatchWhenBufferFull();
						}
					}
					insertStatement.executeBatch();
					connection.commit();
					return;
				}
			} catch (SQLRecoverableException e) {
				// Any recoverable failure restarts the whole batch on a new connection; the
				// statement and connection are closed by try-with-resources first.
				if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				throw new DataStoreException(e);
			}
		}
	}

	/**
	 * Splits the array in one pass: temporary entries go to their temp file, the rest are
	 * compacted to the front of a copy. For [A, T, B] with T temporary, the copy starts as [A,
	 * null, null], B moves to index 1, and the result is resized to [A, B]. The input array is
	 * returned unchanged when nothing is temporary.
	 */
	private LogEntry[] addTemporary(LogEntry[] logEntries) {
		LogEntry[] res = null;
		int j = 0;
		boolean error = false;
		for (int i = 0; i < logEntries.length; i++) {
			LogEntry entry = logEntries[i];
			if (!entry.isTemporary()) {
				// Once a copy exists, later non-temporary entries shift left over the gaps left by
				// temporary ones; j counts the kept entries.
				if (res != null && i != j) {
					res[j] = entry;
				}
				j++;
				continue;
			}
			if (res == null) {
				// The copy is made lazily at the first temporary entry, holding the entries before
				// it.
				res = ObjectArrayUtils.copyOfRange(logEntries, 0, i, new LogEntry[logEntries.length]);
			}

			// After the first write failure the remaining temporary entries are neither written
			// nor kept, and the error is logged once.
			if (!error) {
				try {
					addTemporary(entry);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					error = true;
				}
			}
		}

		if (res == null) {
			return logEntries; //no temporary messages found, array unchanged
		}

		// All entries were temporary, so the shared empty array is returned.
		if (j == 0) {
			return LogEntry.EMPTY_ARRAY; //no non-temporary messages left
		}

		return ObjectArrayUtils.resize(res, new LogEntry[j]);
	}

	/**
	 * Appends one entry as a fixed record of six fields; readEntryFromTempFile must read them back
	 * in exactly this order and with the same types. Synchronized because all task runs share one
	 * output stream.
	 */
	private synchronized void addTemporary(LogEntry entry) throws IOException {
		assert entry.isTemporary();

		// The temp record has no room for user, topology node, template or event time, so such
		// entries are refused.
		if (isXmlClobRequired(entry)) {
			throw new IllegalArgumentException("isXmlClobRequired(entry)");
		}

		String taskRunId = entry.getTaskRunId();
		validateTemporaryLogStream(taskRunId);

		DataOutputStream stream = temporaryLogStream;
		// writeUTF throws on a null string or one longer than 65,535 encoded bytes; the
		// array-level caller logs that and stops writing temporary entries.
		stream.writeUTF(entry.getModuleInstanceId());
		stream.writeInt(entry.getType());
		stream.writeLong(entry.getCreationTime());
		stream.writeInt(entry.getLevel());
		stream.writeUTF(entry.getEventCode());
		stream.writeUTF(entry.getMessage());
	}

	/**
	 * Ensures temporaryLogStream writes to the file of the given task run: a matching run keeps
	 * the current stream, otherwise the current one is closed and the run's file is opened, in
	 * append mode if it already exists.
	 */
	private void validateTemporaryLogStream(String taskRunId) throws IOException {
		if (TextUtils.equals(lastTemporaryTaskRunId, taskRunId)) return;

		if (temporaryLogStream != null) {
			// Cleared before close so that a failed close does not leave the stream marked as
			// belonging to the old run.
			lastTemporaryTaskRunId = null;
			try {
				temporaryLogStream.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		File file = temporaryLogFiles.get(taskRunId);
		if (file != null) {
			//this could happen if multiple simultaneous temporary ifd runs exist
			log.error("Multiple simultaneous temporary ifd runs detected " + taskRunId);
			lastTemporaryTaskRunId = taskRunId;
			// Appending keeps the records already written for this run when the stream switches
			// back to it.
			temporaryLogStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));
			return;
		}

		file = File.createTempFile("log_", ".tmp");
		// Also removed by the JVM at exit if neither saveTemporary, deleteTemporary nor close
		// removes it.
		file.deleteOnExit();

		lastTemporaryTaskRunId = taskRunId;
		temporaryLogFiles.put(taskRunId, file);
		temporaryLogStream = new DataOutputStream(FileUtils.newBufferedOutputStream(file));
	}

	/**
	 * Replays the temporary entries of one task run into the table and deletes the file. Removing
	 * the map entry first means a second call for the same run finds nothing and returns.
	 */
	public void saveTemporary(String taskRunId) throws DataStoreException {
		File file = temporaryLogFiles.remove(taskRunId);
		if (file == null) {
			if (log.isDebugEnabled()) log.debug("No info messages with event code or error messages available for " + taskRunId);
			return;
		}

		// Closing the stream flushes its buffer so the file holds every record before it is read;
		// a file of an older run was already closed when the stream switched away from it.
		if (TextUtils.equals(lastTemporaryTaskRunId, taskRunId)) {
			lastTemporaryTaskRunId = null;
			try {
				temporaryLogStream.close();
			} catch (IOException e) {
				throw new DataStoreException(e.getMessage(), e);
			}
		}

		// One builder is refilled for each record; the task run id set here is the only field not
		// stored in the file.
		LogEntry.Builder builder = new LogEntry.Builder();
		builder.setTaskRunId(taskRunId);

		List<LogEntry> list = new ArrayList<LogEntry>();
		try {
			try(DataInputStream stream = new DataInputStream(FileUtils.newBufferedInputStream(file))) {
				while (true) {
					readEntryFromTempFile(stream, builder);
					list.add(builder.build());
					// Inserts in chunks, once the list reaches 1,001 entries, so a long file does
					// not build one huge list.
					if (list.size() > 1000) {
						addAll(list.toArray(new LogEntry[list.size()]));
						list.clear();
					}
				}
			}
		} catch (EOFException e) {
			//expected
			try {
				FileUtils.deleteIfExists(file);
			} catch (IOException e1) {
				log.error(e1.getMessage(), e1);
			}
			addAll(list.toArray(new LogEntry[list.size()]));
			list.clear();
		}catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Discards the temporary entries of one task run without inserting them; does nothing when the
	 * run has no file.
	 */
	public void deleteTemporary(String taskRunId) throws DataStoreException {
		File file = temporaryLogFiles.remove(taskRunId);
		if (file == null) return;

		if (TextUtils.equals(lastTemporaryTaskRunId, taskRunId)) {
			lastTemporaryTaskRunId = null;
			try {
				temporaryLogStream.close();
			} catch (IOException e) {
				throw new DataStoreException(e.getMessage(), e);
			}
		}

		try {
			FileUtils.deleteIfExists(file);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Must mirror the write order in addTemporary(LogEntry); an EOFException from the first read
	 * marks the end of the file for saveTemporary.
	 */
	private static void readEntryFromTempFile(DataInputStream stream, LogEntry.Builder builder) throws IOException {
		builder.setModuleInstanceId(stream.readUTF());
		builder.setType(stream.readInt());
		builder.setCreationTime(stream.readLong());
		builder.setLevel(stream.readInt());
		builder.setEventCode(stream.readUTF());
		builder.setMessage(stream.readUTF());
	}

	public void setUseForecastNoteEventTime(boolean useForecasterNoteEventTime) {
		this.useForecasterNoteEventTime = useForecasterNoteEventTime;
	}

	/**
	 * An SQL builder with no filters, so all rows of the table are read.
	 */
	public LogEntry[] getAll() throws DataStoreException {
		if (log.isDebugEnabled()) log.debug("getAll()");
		LogEntriesTableSql sql = new LogEntriesTableSql.Builder()
				.build();
		return getLogEntries(sql);
	}

	/**
	 * Each public forecaster-note variant reads log type 5 rows and passes the area filter on:
	 * null for all areas, an empty array for notes without an area, or the given ids.
	 */
	public LogEntry[] getForecasterNotes() throws DataStoreException {
		if (log.isDebugEnabled()) log.debug("getForecasterNotes()");
		// Period.ANY_TIME also switches off the in-memory event time check in getForecasterNotes.
		LogEntry[] allManual = getForecasterNotesLogEntries(5, Period.ANY_TIME);
		return getForecasterNotes(allManual, null, Period.ANY_TIME);
	}

	public LogEntry[] getForecasterNotes(Period period) throws DataStoreException {
		if (period == null) throw new IllegalArgumentException("period == null");
		if (log.isDebugEnabled()) log.debug("getForecasterNotes period = " + period.toString());
		LogEntry[] allManual = getForecasterNotesLogEntries(5, period);
		return getForecasterNotes(allManual, null, period);
	}

	/**
	 * The empty array selects notes whose area id is null or empty.
	 */
	public LogEntry[] getForecasterNotesWithoutArea() throws DataStoreException {
		if (log.isDebugEnabled()) log.debug("getForecasterNotesWithoutArea()");
		LogEntry[] allManual = getForecasterNotesLogEntries(5, Period.ANY_TIME);
		return getForecasterNotes(allManual, new String[0], Period.ANY_TIME);
	}

	public LogEntry[] getForecasterNotesWithoutArea(Period period) throws DataStoreException {
		if (period == null) throw new IllegalArgumentException("period == null");
		if (log.isDebugEnabled()) log.debug("getForecasterNotesWithoutArea period = " + period.toString());
		LogEntry[] allManual = getForecasterNotesLogEntries(5, period);
		return getForecasterNotes(allManual, new String[0], period);
	}

	public LogEntry[] getForecasterNotes(String areaId) throws DataStoreException {
		if (areaId == null) throw new IllegalArgumentException("areaId == null");
		if (log.isDebugEnabled()) log.debug("getForecasterNotes areaId = " + areaId);
		LogEntry[] allManual = getForecasterNotesLogEntries(5, Period.ANY_TIME);
		return getForecasterNotes(allManual, new String[]{areaId}, Period.ANY_TIME);
	}

	public LogEntry[] getForecasterNotes(String areaId, Period period) throws DataStoreException {
		if (areaId == null) throw new IllegalArgumentException("areaId == null");
		if (period == null) throw new IllegalArgumentException("period == null");
		if (log.isDebugEnabled()) log.debug("getForecasterNotes  areaId = " + areaId + " period = " + period.toString());
		LogEntry[] allManual = getForecasterNotesLogEntries(5, period);
		return getForecasterNotes(allManual, new String[]{areaId}, period);
	}

	/**
	 * An empty array is refused here because internally it means notes without an area.
	 */
	public LogEntry[] getForecasterNotes(String[] areaIds) throws DataStoreException {
		if (areaIds == null) throw new IllegalArgumentException("areaIds == null");
		if (areaIds.length < 1) throw new IllegalArgumentException("areaIds.length < 1");
		if (log.isDebugEnabled()) log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaIds, ','));
		LogEntry[] allManual = getForecasterNotesLogEntries(5, Period.ANY_TIME);
		return getForecasterNotes(allManual, areaIds, Period.ANY_TIME);
	}

	public LogEntry[] getForecasterNotes(String[] areaIds, Period period) throws DataStoreException {
		if (areaIds == null) throw new IllegalArgumentException("areaIds == null");
		if (areaIds.length < 1) throw new IllegalArgumentException("areaIds.length < 1");
		if (period == null) throw new IllegalArgumentException("period == null");
		if (log.isDebugEnabled()) log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaIds, ',') + "  period = " + period.toString());
		LogEntry[] allManual = getForecasterNotesLogEntries(5, period);
		return getForecasterNotes(allManual, areaIds, period);
	}

	/**
	 * Without the event time option, or for other log types, the SQL filters by period itself, on
	 * log creation time.
	 */
	private LogEntry[] getForecasterNotesLogEntries(int logType, Period period) throws DataStoreException {
		LogEntriesTableSql sql;
		if (useForecasterNoteEventTime && logType == 5) {
			//use SQL period filter on logCreationTime for non-forecaster notes only
			//forecaster notes will be filtered by eventTime rather than logCreationTime
			//which is determined using XML parsing in getForecasterNotes()
			sql = new LogEntriesTableSql.Builder()
					.logType(logType)
					.build();
		}else{
			sql = new LogEntriesTableSql.Builder()
					.logType(logType)
					.period(period)
					.build();
		}
		return getLogEntries(sql);
	}

	/**
	 * Runs the built SQL with its parameters bound by position and returns the rows as entries,
	 * without duplicates and in no fixed order because they are collected in a HashSet.
	 */
	public LogEntry[] getLogEntries(LogEntriesTableSql sql) throws DataStoreException {
		while (true) {
			try {
				Set<LogEntry> res = new HashSet<LogEntry>();
				try (ExtendedConnection connection = dataSource.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql.getSql())) {
					Object[] parameters = sql.getParameters();
					for ( int i = 0, n = parameters.length; i < n; i++ ) {
						statement.setObject(i + 1, parameters[i]);
					}

					try (ExtendedResultSet resultSet = statement.executeQuery()) {
						while (resultSet.next()) {
							try {
								LogEntry entry = readRow(resultSet);
								// Rows that readRow turns into null are left out.
								if (entry == null) continue;
								res.add(entry);
							} catch (SQLRecoverableException e) {
								throw e;
							} catch (Exception e) {
								// Other failures on a single row go to resultSet.error instead of
								// ending the query.
								resultSet.error(e);
							}
						}
						return res.toArray(new LogEntry[res.size()]);
					}
				}
			} catch (SQLRecoverableException e) {
				// Recoverable failures rerun the whole query on a new connection; other SQL errors
				// become DataStoreException.
				if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (SQLException e) {
				throw new DataStoreException(e);
			}
		}
	}

	/**
	 * Turns one row into a LogEntry. The stored task run id carries ensemble partition data, which
	 * is split back into the plain task run id, partition and partition count.
	 */
	public static LogEntry readRow(ExtendedResultSet resultSet) throws Exception {
		String decoratedTaskRunId = resultSet.getString("taskRunId");
		int logEntryId = resultSet.getInt("logEntryId");
		String moduleInstanceId = resultSet.getString("moduleInstanceId");
		int logType = resultSet.getInt("logType");
		long logCreationTime = resultSet.getTimeStampAsMillis("logCreationTime");
		int logLevel = resultSet.getInt("logLevel");
		String eventCode = resultSet.getString("eventCode");
		boolean acknowledged = resultSet.getInt("eventAcknowledged") != 0;
		boolean processed = resultSet.getInt("eventProcessed") != 0;
		String msgBody;
		try(Reader reader = resultSet.getCharacterStream("logMessage")) {
			msgBody = IOUtils.toString(reader, new char[1024]);
		}
		long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");

		// Deal with message that is clob of xml
		LogEntry.Builder builder = new LogEntry.Builder();
		// XML message bodies are written by setParameters for entries with extra fields; they are
		// unmarshalled into the builder, while other bodies become the plain message.
		if(IOUtils.isXml(msgBody)) {
			LogEntriesXmlClob clob = new LogEntriesXmlClob();
			clob.unmarshal(msgBody, builder);
		}
		else {
			builder.setMessage(msgBody);
		}

		String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		// These setters run after unmarshal, so column values overwrite any of the same fields the
		// XML filled.
		builder.setTaskRunId(taskRunId)
			.setEnsemblePartition(TaskRunIdDecorationUtils.getEnsemblePartition(decoratedTaskRunId, taskRunId))
			.setEnsemblePartitionCount(TaskRunIdDecorationUtils.getEnsemblePartitionCount(decoratedTaskRunId, taskRunId))
			.setId(logEntryId)
			.setType(logType)
			.setCreationTime(logCreationTime)
			.setLevel(logLevel)
			.setModuleInstanceId(moduleInstanceId)
			.setEventCode(eventCode)
			.setEventAcknowledged(acknowledged)
			.setProcessed(processed)
			.setExpiryTime(expiryTime)
		;
		return builder.build();
	}

	/**
	 * Keeps only entries that need an XML message, then applies the event time and area filters.
	 * For areaIds {"A"}, a note with area "A" is kept and a note without an area is dropped; for
	 * an empty array the reverse holds.
	 */
	private LogEntry[] getForecasterNotes(LogEntry[] logEntries, String[] areaIds, Period period) {
		// The event time is only checked when the SQL was run without a period, which happens when
		// the option is on; ANY_TIME needs no check.
		final boolean checkEventTime = useForecasterNoteEventTime && period != Period.ANY_TIME;
		ArrayList<LogEntry> res = new ArrayList<LogEntry>(logEntries.length);
		for (int i = 0; i < logEntries.length; i++) {
			LogEntry logEntry = logEntries[i];
			if (isXmlClobRequired(logEntry)) {
				if(areaIds == null && !checkEventTime){
					res.add(logEntry); // get all manual messages
				}else {
					if (!checkEventTime || period.contains(logEntry.getEventTime())) {
						if (areaIds == null) {
							res.add(logEntry); // get all manual messages
						} else if (areaIds.length < 1 && (logEntry.getAreaId() == null || logEntry.getAreaId().isEmpty())) {
							res.add(logEntry); // get manual messages without area id
						} else if (logEntry.getAreaId() != null && !logEntry.getAreaId().isEmpty() && StringArrayUtils.contains(areaIds, logEntry.getAreaId())) {
							res.add(logEntry); //get manual messages for areaId's
						}
					}
				}
			}
		}
		return res.toArray(new LogEntry[ res.size() ]);
	}

	/**
	 * Binds one entry to the insert statement and returns false when no task run id can be found.
	 * The id falls back to the root task run id, then to "none" on an embedded data source.
	 */
	private boolean setParameters(ExtendedPreparedStatement statement, long localAvailableTime, LogEntry logEntry) throws SQLException, DataStoreException {
		String taskRunId = logEntry.getTaskRunId();
		if (taskRunId == null) {
			taskRunId = FewsInstance.getRootTaskRunId();
		}
		if (taskRunId == null && dataSource.isEmbedded()) {
			taskRunId = "none";
		}
		if (taskRunId == null) {
			return false;
		}

		// The partition data is folded into the stored task run id, and ids are numbered within
		// that decorated id.
		String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunId, logEntry.getEnsemblePartition(), logEntry.getEnsemblePartitionCount());
		int logEntryId = newLogId(decoratedTaskRunId, statement.getConnection());
		long expiryTime = logEntry.getExpiryTime();
		// Long.MIN_VALUE marks an unset expiry; the default span is added to the creation time,
		// e.g. 1,000,000,000 + 432,000,000 = 1,432,000,000 ms with 5 days.
		if (expiryTime == Long.MIN_VALUE) {
			if (logEntry.getType() == 5) {
				expiryTime = logEntry.getCreationTime() + expiryTimeSpanMillisManual;
			} else {
				expiryTime = logEntry.getCreationTime() + expiryTimeSpanMillis;
			}
		}

		statement.setString("taskRunId", decoratedTaskRunId);
		statement.setInt("logEntryId", logEntryId);
		statement.setString("moduleInstanceId", logEntry.getModuleInstanceId());
		statement.setInt("logType", logEntry.getType());
		statement.setTimestamp("logCreationTime", logEntry.getCreationTime());
		statement.setInt("logLevel", logEntry.getLevel());
		statement.setString("eventCode", logEntry.getEventCode());
		statement.setInt("eventAcknowledged", logEntry.isAcknowledged() ? 1 : 0);
		statement.setInt("eventProcessed", logEntry.isProcessed() ? 1 : 0);
		// Entries with extra fields are stored as XML so that readRow can restore them.
		if(isXmlClobRequired(logEntry)) {
			LogEntriesXmlClob clob = new LogEntriesXmlClob();
			statement.setClob("logMessage", clob.marshal(logEntry));
		}
		else {
			statement.setClob("logMessage", logEntry.getMessage());
		}
		statement.setTimestamp("expiryTime", expiryTime);
		statement.setTimestamp("localAvailableTime", localAvailableTime);
		return true;
	}

	/**
	 * True when any field beyond the plain table columns is set, meaning the message must be
	 * stored as XML; an event time of Long.MIN_VALUE counts as unset.
	 */
	public static boolean isXmlClobRequired(LogEntry logEntry) {
		return logEntry.getUserId() != null ||
				logEntry.getTopologyNodeId()!=null ||
				logEntry.getTemplateId()!=null ||
				logEntry.getEventTime() != Long.MIN_VALUE;
	}

	/**
	 * Marks as acknowledged every entry whose creation time lies in the period, after clipping the
	 * period to the timestamps the data source supports.
	 */
	public void acknowledgeAll(Period period) throws SQLException {
		while (true) {
			period = period.getCommon(dataSource.getSupportedTimeStampPeriod());
			try (ExtendedConnection connection = dataSource.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(
					"UPDATE LogEntries SET eventAcknowledged = 1 WHERE (logCreationTime BETWEEN ? AND ?) AND (eventAcknowledged IS NULL OR" +
					" eventAcknowledged = 0)")) {
				statement.setTimestamp(1, period.getStartTime());
				statement.setTimestamp(2, period.getEndTime());
				int count = statement.executeUpdate();
				assert count >= 0;
				connection.commit();
				// A recoverable failure repeats the update on a new connection; other SQL errors
				// propagate.
				return;
			} catch (SQLRecoverableException e) {
			}
		}
	}

	/**
	 * Runs arbitrary SQL with positional parameters and returns every row as an array of column
	 * values. Only String, Integer and Date parameters are accepted; Date is bound as a timestamp
	 * of its milliseconds, and any other value, null included, raises IllegalArgumentException.
	 */
	public Object[][] getLogEntries(String sql, ArrayList<Object> values) throws DataStoreException {
		try {
			ArrayList<Object[]> res = new ArrayList<Object[]>();
			try (ExtendedConnection connection = dataSource.getConnection(); ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
				for ( int i = 0; i < values.size(); i++ ) {
					int index = i + 1;
					Object objVal = values.get(i);
					if ( objVal instanceof String ) {
						statement.setString(index, (String)objVal);
					} else if ( objVal instanceof Integer ) {
						statement.setInt(index, ((Integer)objVal).intValue() );
					} else if ( objVal instanceof Date ) {
						statement.setTimestamp(index, ((Date)objVal).getTime());
					} else {
						throw new IllegalArgumentException("Unsupported parameter value type: " + objVal);
					}
				}


				try (ResultSet resultSet = statement.executeQuery()) {
					ResultSetMetaData metaData = resultSet.getMetaData();
					int columnCount = metaData.getColumnCount();
					while (resultSet.next()) {
						Object[] results = new Object[columnCount];
						for ( int i = 0; i < results.length; i++ ) {
							results[i] = resultSet.getObject(i + 1);
						}
						res.add(results);
					}
				}

			}
			// The inner arrays of length 2 are replaced by the row arrays, so each row keeps the
			// query's column count.
			return res.toArray(new Object[res.size()][2]);
		}catch (SQLException e) {
			throw new DataStoreException(e);
		}

	}

	/**
	 * Binds one connection to the calling thread; meant to be paired with
	 * deallocateConnectionFromCurrentThread.
	 */
	public void allocateConnectionToCurrentThread() {
		try {
			dataSource.allocateConnectionsToCurrentThread(1);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void deallocateConnectionFromCurrentThread() {
		dataSource.deallocateConnectionsFromCurrentThread();
	}

	/**
	 * Requires a non-empty areaIds, so each note returned has a non-empty area id among them.
	 */
	public Map<String, ArrayList<LogEntry>> getSortedForecasterNotes(String[] areaIds, Period period) throws Exception {
		LogEntry[] localEntriesDataArray = getForecasterNotes(areaIds, period);
		return processResultSet(localEntriesDataArray);		
	}

	/**
	 * Groups entries by area id, skipping those with an empty area; a failure on any entry, such
	 * as a null area id, is rethrown as a plain Exception without its cause.
	 */
	public static Map<String, ArrayList<LogEntry>> processResultSet(LogEntry[] logEntryArray) throws Exception {
		Map<String, ArrayList<LogEntry>> res = new HashMap<String, ArrayList<LogEntry>>();
		for(LogEntry logEntry: logEntryArray) {
			try{
				if(!logEntry.getAreaId().isEmpty()){
					ArrayList<LogEntry> logEntries = res.get(logEntry.getAreaId());
					if(logEntries == null){
						logEntries = new ArrayList<>();
						res.put(logEntry.getAreaId(), logEntries);
					}				
					logEntries.add(logEntry);
				}
			}catch(Exception ex){
				throw new Exception("Failed to create log entry");
			}
		}
		return res;
	}

	/**
	 * Closes the shared temporary stream and deletes every registered temporary file; failures are
	 * logged, not thrown.
	 */
	public void close() {
		if (temporaryLogStream != null) {
			try {
				temporaryLogStream.close();
			} catch (IOException e) {
				log.error("Failed to close temp ifd log file\n" + temporaryLogStream);
			}
		}
		for ( File file : temporaryLogFiles.values() ) {
			try {
				FileUtils.deleteIfExists(file);
			} catch (Exception e) {
				log.error("Failed to delete temp ifd log file\n" + file);
			}
		}
	}

	//todo synchronise access to minAvailableTime
	private volatile long
			notManualMinAvailableTime = DateUtils.YEAR1900,
			manualMinAvailableTime    = DateUtils.YEAR1900,
			anyMinAvailableTime       = DateUtils.YEAR1900;

	/**
	 * Log level of the latest unacknowledged entry of any type, or null when none is found.
	 */
	@Deprecated
	public Level getLastUnacknLogLevel(long timeSpan) throws SQLException {
		LogEntry res = getLastUnacknLogEntry(timeSpan, Query.ANY_MESSAGE);
		if (res != null) return Level.toLevel(res.getLevel());
		return null;
	}

	/**
	 * Selects which rows the unacknowledged-entry poll considers: all types, all but log type 5,
	 * or only log type 5.
	 */
	public enum Query {
		ANY_MESSAGE, NOT_MANUAL_MESSAGE, MANUAL_MESSAGE
	}

	/**
	 * Picks the SQL and the stored lower bound on local available time for the query type. The
	 * main query returns rows at the latest creation time among unacknowledged entries at or above
	 * a level, while the bound query uses a fixed level of WARN, or INFO for manual messages.
	 */
	public LogEntry getLastUnacknLogEntry(long timeSpan, Query messageType) throws SQLException {
		String sql, minAvailableTimeSql;
		long minAvailableTime;
		switch (messageType) {
			case NOT_MANUAL_MESSAGE:
				sql = "SELECT logEntryId, taskRunId, moduleInstanceId, logType, logCreationTime, logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime FROM LogEntries WHERE logCreationTime = (SELECT MAX(logCreationTime) FROM LogEntries WHERE logCreationTime >= ? AND localAvailableTime >= ? AND logLevel >= ? AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL) AND logType <> 5)";
				minAvailableTimeSql = "SELECT MIN(localAvailableTime) FROM LogEntries WHERE logCreationTime >= ? AND localAvailableTime >= ? AND logLevel >= " + Level.WARN.toInt() + " AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL) AND logType <> 5";
				minAvailableTime = notManualMinAvailableTime;
				break;
			case MANUAL_MESSAGE:
				sql = "SELECT logEntryId, taskRunId, moduleInstanceId, logType, logCreationTime, logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime FROM LogEntries WHERE logCreationTime = (SELECT MAX(logCreationTime) FROM LogEntries WHERE logCreationTime >= ? AND localAvailableTime >= ?  AND logLevel >= ?  AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL) AND logType = 5 AND eventCode <> 'DataStore.NewCurrentRun')";
				minAvailableTimeSql = "SELECT MIN(localAvailableTime) FROM LogEntries WHERE logCreationTime >= ? AND localAvailableTime >= ?  AND logLevel >= " + Level.INFO.toInt() + "  AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL) AND logType = 5 AND eventCode <> 'DataStore.NewCurrentRun'";
				minAvailableTime = manualMinAvailableTime;
				break;
			case ANY_MESSAGE:
				sql = "SELECT logEntryId, taskRunId, moduleInstanceId, logType, logCreationTime, logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime FROM LogEntries WHERE logCreationTime = (SELECT MAX(logCreationTime) FROM LogEntries WHERE logCreationTime >= ?  AND localAvailableTime >= ?  AND logLevel >= ? AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL))";
				minAvailableTimeSql = "SELECT MIN(localAvailableTime) FROM LogEntries WHERE logCreationTime >= ?  AND localAvailableTime >= ?  AND logLevel >= " + Level.WARN.toInt() + " AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL)";
				minAvailableTime = anyMinAvailableTime;
				break;
			default:
				throw new IllegalArgumentException("messageType");
		}
		return getLastUnacknLogEntry(timeSpan, messageType, sql, minAvailableTimeSql, minAvailableTime);
	}

	/**
	 * Steps up through the levels: the first query uses INFO for manual messages and WARN
	 * otherwise, and ERROR and FATAL are only tried once an entry has been found. Afterwards the
	 * stored lower bound for this query type is replaced by getMinAvailableTime; on any
	 * non-recoverable error null is returned and the bound is left as it was.
	 */
	private LogEntry getLastUnacknLogEntry(long timeSpan, Query messageType, String sql, String minAvailableTimeSql, long minAvailableTime) {
		LogEntry res = null;
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection()) {
					// Only entries created within timeSpan of the virtual current time count.
					long minLogCreationTime = VirtualTime.currentTimeMillis() - timeSpan;
					try (ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
						statement.setTimestamp("logCreationTime", minLogCreationTime);
						statement.setTimestamp("localAvailableTime", minAvailableTime);
						if (messageType == Query.MANUAL_MESSAGE) {
							res = getMostSevereUnacknowledged(statement, Level.INFO, res, true);
						}
						res = getMostSevereUnacknowledged(statement, Level.WARN, res, messageType != Query.MANUAL_MESSAGE);
						res = getMostSevereUnacknowledged(statement, Level.ERROR, res, false);
						res = getMostSevereUnacknowledged(statement, Level.FATAL, res, false);
					}
					minAvailableTime = getMinAvailableTime(connection, res != null, minLogCreationTime, minAvailableTime, minAvailableTimeSql);
					//todo synchronise
					switch(messageType){
						case NOT_MANUAL_MESSAGE:
							notManualMinAvailableTime = minAvailableTime;
							break;
						case MANUAL_MESSAGE:
							manualMinAvailableTime = minAvailableTime;
							break;
						case ANY_MESSAGE:
							anyMinAvailableTime = minAvailableTime;
							break;
						default:
							throw new IllegalArgumentException("messageType");
					}
					return res;
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
	}

	/**
	 * Returns the next lower bound for localAvailableTime: with no entry found, the connection's
	 * creation time minus one minute; otherwise the earliest matching available time minus one
	 * minute, e.g. 10:00:00 gives 09:59:00, so the next poll also rescans that minute.
	 */
	private static long getMinAvailableTime(ExtendedConnection connection, boolean entryFound, long minLogCreationTime, long minAvailableTime, String minAvailableTimeSql) throws SQLException {
		if (!entryFound) {
			return connection.getCreationTime() - 60000L;
		}
		try (ExtendedPreparedStatement statement = connection.prepareStatement(minAvailableTimeSql)) {
			statement.setTimestamp("logCreationTime", minLogCreationTime);
			statement.setTimestamp("localAvailableTime", minAvailableTime);
			try (ExtendedResultSet resultSet = statement.executeQuery()) {
				boolean successful = resultSet.next();
				if (!successful) {
					return connection.getCreationTime() - 60000L;
				}
				// The connection's creation time is passed as the second argument when reading the
				// MIN result.
				return resultSet.getTimeStampAsMillis(1, connection.getCreationTime()) - 60000L;
			}
		}
	}

	/**
	 * Returns existing when it is already at least as severe as level, e.g. ERROR (40000) against
	 * ERROR; otherwise reruns the statement with the level bound. A later call that is not the
	 * first and has nothing found returns null without querying.
	 */
	private static LogEntry getMostSevereUnacknowledged(ExtendedPreparedStatement statement, Level level, LogEntry existing, boolean firstCall) throws Exception {
		if (!firstCall && existing == null) return null;
		if (existing != null && existing.getLevel() >= level.toInt()) return existing;
		statement.setInt("logLevel", level.toInt());
		LogEntry res = null;
		try (ExtendedResultSet resultSet = statement.executeQuery()) {
			while (resultSet.next()) {
				// Acknowledged rows are skipped again here on top of the SQL filter.
				if (resultSet.getInt("eventAcknowledged") != 0) continue;
				int logLevel = resultSet.getInt("logLevel");
				// Keeps the most severe row; among rows of equal level the last one read wins.
				if (res != null && logLevel < res.getLevel()) continue;
				res = readRow(resultSet);
			}
		}
		// A query with no result keeps the entry found at the lower level.
		if (res == null) return existing;
		return res;
	}

	/**
	 * Deletes every log type 5 row and returns the number removed, retrying on recoverable
	 * failures.
	 */
	public int deleteAllManualLocalMessages() throws DataStoreException{
		while(true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection()) {
					try(ExtendedPreparedStatement statement = connection.prepareStatement("DELETE FROM LogEntries WHERE logType=5")){
						int res = statement.executeUpdate("");
						connection.commit();
						return res;
					}
				}
			}catch ( SQLRecoverableException e ) {
				if ( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + e.getMessage());
			}catch ( Exception e ) {
				throw new DataStoreException(e);
			}
		}
	}
}
