/*
 * Stores and queries log entries in the LogEntries table through an ExtendedDataSource. Both
 * addAll paths run under one shared AutoLock. They give each entry the next logEntryId for its
 * decorated task run from an in-memory cache seeded from the table, bind the columns in
 * setParameters, and commit through a Committer keyed on taskRunId and logEntryId. Reads go
 * through readRow, which rebuilds LogEntry objects and unmarshals an XML message when the row
 * carries one; the forecaster-note getters then filter by area and event time in memory. The
 * unacknowledged-entry lookups keep a lower bound on modification time per query kind in volatile
 * fields, so that repeated polls scan fewer rows.
 */
package nl.ixvodex.fews.common.logging;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogEntriesTable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Used only to build the sorted result array in getLogEventProcessorEmailAlertLogEntries.
     */
    private static final Clasz<LogEntry> logEntries = Clasz.get(LogEntry.class);

    private final ExtendedDataSource dataSource;
    private final Committer committer;

    /**
     * Next free logEntryId per decorated task run id. Insertion order matters: newLogId re-inserts
     * a key on every use and evicts the first key once the map holds more than 1000, so the least
     * recently used run is dropped. It is only touched inside the synchronized newLogId and
     * afterStorageReplaced.
     */
    private final Map<String, Integer> newLogIdPerTaskRunId = new LinkedHashMap<String, Integer>(1000);
    /**
     * When true, forecaster-note queries leave the period out of the SQL, and getForecasterNotes
     * checks the period against each entry's event time instead.
     */
    private boolean useForecasterNoteEventTime = false;

    /**
     * Held for a whole insert batch by both addAll overloads, so id allocation and batch execution
     * of two inserts never interleave; callers can also take it through lock().
     */
    private final AutoLock lock = new AutoLock();
    /**
     * Set to the wall-clock time after each committed insert; starts at construction time.
     */
    private volatile long lastLocalModificationTime = System.currentTimeMillis();

    /**
     * Lower bounds on local modification time, one for each Query kind. Starting at YEAR1900 means
     * the first poll of each kind scans the whole requested period; getLastUnacknLogEntry raises
     * them after every successful poll.
     */
    private volatile long notManualMinAvailableTime = DateUtils.YEAR1900;
    private volatile long manualMinAvailableTime = DateUtils.YEAR1900;
    private volatile long anyMinAvailableTime = DateUtils.YEAR1900;
    /**
     * One-slot cache of the statement text built last by getSql.
     */
    private String lastSql = null;

    public LogEntriesTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // This committer serves both addAll paths; acknowledge and acknowledgeAll create their
        // own.
        this.committer = new Committer("LogEntries", "taskRunId", "logEntryId");
    }

    /**
     * Skipped for VJDBC data sources and for embedded local databases. Otherwise it checks the
     * composite primary key and one index per filtered column, with the boolean argument true only
     * for globalRowId, and checks synchLevel for a conflicting index.
     */
    public void checkKeysAndIndices() throws SQLException {
        if (dataSource instanceof VjdbcExtendedDataSource) return;
        if (dataSource.getLocal().isEmbedded()) return;
        FewsSqlUtils.checkPrimaryKey(dataSource, "LogEntries", "taskRunId", "logEntryId");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "creationTime");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "eventProcessed");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "logLevel");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "LogEntries", "synchLevel");
    }

    /**
     * Returns the next logEntryId for a task run and advances the cache. Example: an empty cache
     * is seeded with the recent rows, where run A has max id 7, giving A=8; a call for A returns 8
     * and stores 9. A run B not in the cache falls back to SELECT MAX. If B's max is 4, the call
     * returns 5 and stores 6. Synchronized because inserts from different threads share the map.
     */
    private synchronized int newLogId(final String cachedTaskRunId, final ExtendedConnection cachedConnection) throws SQLException {
        // Seeding happens only when the cache is empty and the table has a creationTime column. It
        // covers rows created up to 600000 ms (ten minutes) before the connection's transaction
        // start, so older runs fall through to the per-run MAX query.
        if (newLogIdPerTaskRunId.isEmpty() && dataSource.getTableMetaData("LogEntries").containsColumn("creationTime"))
            cachedConnection.executeQuery("SELECT taskRunId, MAX(logEntryId) AS logEntryId FROM LogEntries WHERE creationTime > ? GROUP BY taskRunId",
                    statement -> statement.setTimestamp("creationTime", cachedConnection.getTransactionStartTime() - 600000L),
                    rs -> rs.forEach(() -> CollectionUtils.extend(newLogIdPerTaskRunId, rs.getString("taskRunId"), rs.getInt("logEntryId") + 1)));

        // Removing and re-putting moves the key to the end of the insertion order, which keeps
        // eviction least-recently-used.
        Integer id = newLogIdPerTaskRunId.remove(cachedTaskRunId);
        if (id != null) {
            newLogIdPerTaskRunId.put(cachedTaskRunId, id + 1);
            return id;
        }
        // The -1 fallback makes the first id 0 when parseSingleRow yields no value.
        final int maxId = cachedConnection.parseSingleRow(
                "SELECT MAX(logEntryId) FROM LogEntries WHERE taskRunId = ?",
                statement -> statement.setString("taskRunId", cachedTaskRunId),
                rs -> rs.getInt(1), -1);
        // Evicts exactly one entry, the oldest in insertion order, before adding the new key.
        if (newLogIdPerTaskRunId.size() > 1000) {
            Iterator<Map.Entry<String, Integer>> iterator = newLogIdPerTaskRunId.entrySet().iterator();
            iterator.next();
            iterator.remove();
        }
        // Stores maxId + 2 because maxId + 1 is handed out by this call.
        newLogIdPerTaskRunId.put(cachedTaskRunId, maxId + 2);
        return maxId + 1;
    }

    /**
     * Every entry must carry the same decorated task run id, since the commit and download use the
     * id of the first entry. The lock is taken inside the statement callback, so ids are allocated
     * and the batch is executed and committed as one locked step.
     */
    public void addAll(final LogEntry[] cachedLogEntries) throws Exception {
        Arguments.require.allEquals(cachedLogEntries, LogEntry::getDecoratedTaskRunId);
        dataSource.execute("INSERT INTO LogEntries (logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], logLevel, eventCode,  eventAcknowledged, eventProcessed[, buildNumber], logMessage, expiryTime [, logCreationTime])", (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
            try (AutoLock ignored = lock.lock()) {
                for (LogEntry entry : cachedLogEntries)
                    if (setParameters(statement, entry))
                        FewsSqlUtils.addInsertBatch(statement, entry.getCreationTime());
                statement.executeBatch();
                committer.commitAndDownload(statement, cachedLogEntries[0].getDecoratedTaskRunId());
                // Updated only after the commit succeeds; an exception leaves the previous time in
                // place.
                lastLocalModificationTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Inserts all entries from a TemporaryLogReader. The empty try block waits for any running
     * insert to finish. One connection is then allocated to this thread and released in the
     * finally block. If another thread has taken the lock by the time tryLock runs, the method
     * returns without reading anything. A null reader also means nothing to insert.
     */
    public void addAll(Supplier<TemporaryLogReader, Exception> cachedProvider) throws Exception {
        try (AutoLock cachedLock = lock.lock()) {
        } // waits until a running insert has released the lock

        dataSource.allocateConnectionsToCurrentThread(1, "insert log messages");
        try {
            try (AutoLock cachedLock = this.lock.tryLock()) {
                if (cachedLock == null) {
                    return;
                }
                try (TemporaryLogReader reader = cachedProvider.get()) {
                    if (reader == null) return;
                    dataSource.execute("INSERT INTO LogEntries (logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], logLevel, eventCode,  eventAcknowledged, eventProcessed[, buildNumber], logMessage, expiryTime [, logCreationTime])", (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
                        // Rewinds the reader so that reading up to the first null covers every
                        // stored entry.
                        reader.first();
                        for (LogEntry cachedLogEntry; (cachedLogEntry = reader.read()) != null; )
                            if (setParameters(statement, cachedLogEntry))
                                FewsSqlUtils.addInsertBatch(statement, cachedLogEntry.getCreationTime());
                        statement.executeBatch();
                        // The commit uses the reader's task run id, so the entries in one reader
                        // are expected to share it.
                        committer.commitAndDownload(statement, reader.getDecoratedTaskRunId());
                        lastLocalModificationTime = System.currentTimeMillis();
                    });
                }
            }
        } finally {
            dataSource.deallocateConnectionsFromCurrentThread();
        }
    }

    public void setUseForecastNoteEventTime(boolean useForecastNoteEventTime) {
        this.useForecasterNoteEventTime = useForecastNoteEventTime;
    }

    /**
     * An unrestricted builder, so every row in the table is read.
     */
    public LogEntry[] getAll() throws Exception {
        if (log.isDebugEnabled()) log.debug("getAll()");
        return getLogEntries(new LogEntriesTableSql.Builder().build());
    }

    /**
     * The forecaster-note getters all read entries of log type 5 and pass an area filter to the
     * private filter. A null array keeps any area, an empty array keeps only entries with no area,
     * and a non-empty array keeps entries whose area is listed.
     */
    public LogEntry[] getForecasterNotes() throws Exception {
        if (log.isDebugEnabled()) log.debug("getForecasterNotes()");
        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), null, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(Period period) throws Exception {
        Arguments.require.notNull(period);
        if (log.isDebugEnabled()) log.debug("getForecasterNotes period = " + period);
        return getForecasterNotes(getForecasterNotesLogEntries(5, period), null, period);
    }

    public LogEntry[] getForecasterNotesWithoutArea() throws Exception {
        if (log.isDebugEnabled()) log.debug("getForecasterNotesWithoutArea()");
        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), Clasz.strings.emptyArray(), Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotesWithoutArea(Period period) throws Exception {
        Arguments.require.notNull(period);
        if (log.isDebugEnabled()) log.debug("getForecasterNotesWithoutArea period = " + period);
        return getForecasterNotes(getForecasterNotesLogEntries(5, period), Clasz.strings.emptyArray(), period);
    }

    public LogEntry[] getForecasterNotes(String areaId) throws Exception {
        Arguments.require.notNull(areaId);
        if (log.isDebugEnabled()) log.debug("getForecasterNotes areaId = " + areaId);
        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), new String[]{areaId}, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(String areaId, Period period) throws Exception {
        Arguments.require.notNull(areaId).notNull(period);
        if (log.isDebugEnabled()) log.debug("getForecasterNotes  areaId = " + areaId + " period = " + period);
        return getForecasterNotes(getForecasterNotesLogEntries(5, period), new String[]{areaId}, period);
    }

    public LogEntry[] getForecasterNotes(String[] areaIds) throws Exception {
        Arguments.require.notNullAndNotEmpty(areaIds);
        if (log.isDebugEnabled()) log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaIds, ','));
        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), areaIds, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(String[] areaIds, Period period) throws Exception {
        Arguments.require.notNullAndNotEmpty(areaIds).notNull(period);
        if (log.isDebugEnabled()) log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaIds, ',') + "  period = " + period);
        return getForecasterNotes(getForecasterNotesLogEntries(5, period), areaIds, period);
    }

    /**
     * With event-time filtering on and log type 5, the period is not put into the SQL. The private
     * getForecasterNotes then applies it to each entry's event time.
     */
    private LogEntry[] getForecasterNotesLogEntries(int logType, Period period) throws Exception {
        LogEntriesTableSql sql;
        if (useForecasterNoteEventTime && logType == 5) {
            sql = new LogEntriesTableSql.Builder().logType(5).build();
        } else {
            sql = new LogEntriesTableSql.Builder().logType(logType).period(period).build();
        }
        return getLogEntries(sql);
    }

    /**
     * Binds the builder's parameters, applies fetch size and max rows only when they are set, and
     * maps each row through readRow. Checked exceptions from readRow are rethrown through
     * sneakyThrow because the supplier cannot declare them. Null results are dropped by the
     * nonNull filter.
     */
    public LogEntry[] getLogEntries(LogEntriesTableSql sql) throws Exception {
        return dataSource.getLocal().parse(
                sql.getSql(),
                statement -> {
                    setParameters(sql, statement);
                    if (sql.hasFetchSize()) statement.setFetchSize(sql.getFetchSize());
                    if (sql.hasMaxRows()) statement.setMaxRows(sql.getMaxRows());
                },
                rs -> rs.toArray(LogEntry.clasz, rs::error,
                        () -> {
                            try {
                                return readRow(rs);
                            } catch (Exception e) {
                                throw sneakyThrow(e);
                            }
                        },
                        Objects::nonNull));
    }

    /**
     * Binds parameters by 1-based position; Level values are stored as the integers from
     * toIntLevel, and all other values are passed to setObject unchanged.
     */
    private static void setParameters(LogEntriesTableSql sql, ExtendedPreparedStatement statement) throws SQLException {
        Object[] parameters = sql.getParameters();
        for (int i = 0, length = parameters.length; i < length; i++) {
            Object parameter = parameters[i];
            if (parameter instanceof Level) parameter = toIntLevel((Level) parameter);
            statement.setObject(i + 1, parameter);
        }
    }

    /**
     * The findColumn calls with two names match the bracketed column pairs in the SQL texts. A
     * missing buildNumber becomes -1, a null expiryTime becomes YEAR2100, and a logLevel that
     * toLevel does not know makes the read throw.
     */
    private static LogEntry readRow(ExtendedResultSet rs) throws Exception {
        final String taskRunId = rs.getString("taskRunId");
        final int id = rs.getInt("logEntryId");
        final String moduleInstanceId = rs.getString("moduleInstanceId");
        final int synchLevel = rs.getInt(rs.findColumn("synchLevel", "logType"));
        final long creationTime = rs.getTimeStampAsMillis(rs.findColumn("creationTime", "logCreationTime"));
        final Level level = toLevel(rs.getInt("logLevel"));
        final String eventCode = rs.getString("eventCode");
        final boolean acknowledged = 0 != rs.getInt("eventAcknowledged");
        final boolean processed = 0 != rs.getInt("eventProcessed");
        final int buildNumber = rs.getInt("buildNumber", -1);
        final String logMessage;
        try (Reader reader = rs.getCharacterStream("logMessage")) {
            // Reads the whole character stream into one string through a 1024-char buffer; the try
            // closes the stream.
            logMessage = IOUtils.toString(reader, new char[1024]);
        }
        final long expiryTime = rs.getTimeStampAsMillis("expiryTime", DateUtils.YEAR2100);
        final LogEntry.Builder builder = new LogEntry.Builder();
        // XML is unmarshalled only for a non-zero synch level and an XML-looking message;
        // otherwise the text is kept as the plain message. The column values set afterwards take
        // precedence over any of the same fields the XML also filled.
        if (synchLevel == 0 || !IOUtils.isXml(logMessage))
            builder.setMessage(logMessage);
        else
            new LogEntriesXmlClob().unmarshal(logMessage, builder);
        return builder
                .setDecoratedTaskRunId(taskRunId).setId(id).setSynchLevel(synchLevel)
                .setCreationTime(creationTime).setLevel(level).setModuleInstanceId(moduleInstanceId)
                .setEventCode(eventCode).setEventAcknowledged(acknowledged).setProcessed(processed).setBuildNumber(buildNumber)
                .setExpiryTime(expiryTime).build();
    }

    /**
     * Keeps only entries that carry extra note fields, as tested by isXmlClobRequired. The period
     * check applies only when event-time filtering is on and the period is not ANY_TIME. Example
     * with areaIds {"X"}: area "X" is kept, while a null or empty area is dropped. With an empty
     * areaIds, only entries with a null or empty area pass.
     */
    private LogEntry[] getForecasterNotes(LogEntry[] entries, String[] areaIds, Period period) {
        boolean checkPeriod = useForecasterNoteEventTime && period != Period.ANY_TIME;
        ArrayList<LogEntry> forecasterNotes = new ArrayList<>(entries.length);
        for (LogEntry entry : entries) {
            if (!isXmlClobRequired(entry))
                continue;
            if (areaIds == null && !checkPeriod)
                forecasterNotes.add(entry);
            else if (!checkPeriod || period.contains(entry.getEventTime())) {
                if (areaIds == null)
                    forecasterNotes.add(entry);
                else if (areaIds.length < 1 && (entry.getAreaId() == null || entry.getAreaId().isEmpty()))
                    forecasterNotes.add(entry);
                else if (entry.getAreaId() != null && !entry.getAreaId().isEmpty() && StringArrayUtils.contains(areaIds, entry.getAreaId()))
                    forecasterNotes.add(entry);
            }
        }
        return LogEntry.clasz.newArrayFrom(forecasterNotes);
    }

    /**
     * Updates in chunks of 1000, each chunk in its own execute call and commit. For example, 2500
     * entries give chunks 0–999, 1000–1999 and 2000–2499. A failure in a later chunk leaves the
     * earlier chunks committed.
     */
    public void markProcessed(final LogEntry[] entries) throws SQLException {
        if (entries.length == 0) return;
        final int chunk = 1000;
        for (int i = 0, length = entries.length; i < length; i += chunk) {
            // A final copy of the loop index, so the lambda can capture the chunk start.
            final int start = i;
            dataSource.execute("UPDATE LogEntries SET eventProcessed = 1 WHERE logEntryId=? AND taskRunId=?", (Consumer<ExtendedPreparedStatement, SQLException>) statement -> {
                for (int j = start, min = Math.min(length, start + chunk); j < min; j++) {
                    statement.setInt("logEntryId", entries[j].getId());
                    statement.setString("taskRunId", entries[j].getDecoratedTaskRunId());
                    FewsSqlUtils.addUpdateBatch(statement);
                }
                statement.executeBatch();
                FewsSqlUtils.commit(statement);
            });
        }
    }

    /**
     * Allocates the id on the statement's own connection, so the cache seeding uses that
     * transaction's start time. The message column gets marshalled XML when the entry has extra
     * note fields, and the plain message otherwise. An IOException from marshalling is rethrown as
     * SQLException.
     */
    private boolean setParameters(ExtendedPreparedStatement statement, LogEntry logEntry) throws SQLException {
        final String decoratedTaskRunId = logEntry.getDecoratedTaskRunId();
        final ExtendedConnection connection = statement.getConnection();
        final int logEntryId = newLogId(decoratedTaskRunId, connection);
        statement.setString("taskRunId", decoratedTaskRunId);
        statement.setInt("logEntryId", logEntryId);
        statement.setString("moduleInstanceId", logEntry.getModuleInstanceId());
        // findParameter picks whichever of the two bracketed parameter names the statement was
        // prepared with.
        statement.setInt(statement.findParameter("synchLevel", "logType"), logEntry.getSynchLevel());
        statement.setInt("logLevel", toIntLevel(logEntry.getLevel()));
        statement.setString("eventCode", logEntry.getEventCode());
        statement.setInt("eventAcknowledged", logEntry.isAcknowledged() ? 1 : 0);
        statement.setInt("eventProcessed", logEntry.isProcessed() ? 1 : 0);
        statement.setInt("buildNumber", logEntry.getBuildNumber());

        if (isXmlClobRequired(logEntry)) {
            LogEntriesXmlClob logEntriesXmlClob = new LogEntriesXmlClob();
            try {
                statement.setString("logMessage", logEntriesXmlClob.marshal(logEntry));
            } catch (IOException e) {
                throw new SQLException(e.getMessage(), e);
            }
        } else {
            statement.setString("logMessage", logEntry.getMessage());
        }

        statement.setTimestamp("expiryTime", logEntry.getExpiryTime());
        statement.setTimestamp(statement.findParameter("creationTime", "logCreationTime"), logEntry.getCreationTime());
        return true;
    }

    /**
     * Only the six exact stored values are accepted; any other integer throws
     * IllegalArgumentException.
     */
    public static Level toLevel(int intLevel) {
        switch (intLevel) {
            case 0:
                return Level.TRACE;
            case 10000:
                return Level.DEBUG;
            case 20000:
                return Level.INFO;
            case 30000:
                return Level.WARN;
            case 40000:
                return Level.ERROR;
            case 50000:
                return Level.FATAL;
            default:
                throw new IllegalArgumentException("unknown " + intLevel);
        }
    }

    /**
     * Compares by identity against the six standard log4j levels, so any custom Level throws. This
     * is the inverse of toLevel.
     */
    public static int toIntLevel(final Level level) {
        Arguments.require.notNull(level);
        if (level == Level.FATAL) return 50000;
        if (level == Level.ERROR) return 40000;
        if (level == Level.WARN) return 30000;
        if (level == Level.INFO) return 20000;
        if (level == Level.DEBUG) return 10000;
        if (level == Level.TRACE) return 0;
        throw new IllegalArgumentException("unknown " + level);
    }

    /**
     * Same mapping as toLevel, written as an if chain.
     */
    public static Level intToLevel(int intLevel) {
        if (intLevel == 50000) return Level.FATAL;
        if (intLevel == 40000) return Level.ERROR;
        if (intLevel == 30000) return Level.WARN;
        if (intLevel == 20000) return Level.INFO;
        if (intLevel == 10000) return Level.DEBUG;
        if (intLevel == 0) return Level.TRACE;
        throw new IllegalArgumentException("unknown " + intLevel);
    }

    /**
     * An eventTime of Long.MIN_VALUE counts as unset. Any user, topology node, template or set
     * event time makes the message be stored as XML.
     */
    public static boolean isXmlClobRequired(LogEntry entry) {
        return entry.getUserId() != null
                || entry.getTopologyNodeId() != null || entry.getTemplateId() != null || entry.getEventTime() != Long.MIN_VALUE;
    }

    /**
     * Clamps the period to the timestamp range the data source supports, then acknowledges every
     * unacknowledged row, whether null or 0, created inside it. The commit runs only when rows
     * changed. Returns the number of updated rows.
     */
    public int acknowledgeAll(Period period) throws Exception {
        Period common = period.getCommon(dataSource.getSupportedTimeStampPeriod());
        return dataSource.tryExecute("UPDATE LogEntries SET eventAcknowledged = 1  WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?) AND (eventAcknowledged IS NULL OR eventAcknowledged = 0)", statement -> {
            String parameterName = statement.findParameter("creationTime", "logCreationTime");
            statement.setTimestamp(parameterName, common.getStartTime());
            // The end time goes into the placeholder right after the resolved start-time
            // parameter.
            statement.setTimestamp(statement.findParameter(parameterName) + 1, common.getEndTime());
            int update = FewsSqlUtils.countExecuteUpdate(statement);
            if (update == 0) return 0;
            new Committer("LogEntries").commitAndDownload(statement);
            return update;
        });
    }

    /**
     * All keys must share one decorated task run id; it is read once from the first key and bound
     * for every row in the batch.
     */
    public void acknowledge(final LogEntry.Key[] keys) throws Exception {
        Arguments.require.notNullAndNotEmpty(keys).allEquals(keys, LogEntry.Key::getDecoratedTaskRunId);
        dataSource.execute("UPDATE LogEntries SET eventAcknowledged = 1 WHERE taskRunId = ? AND logEntryId = ?", (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
            final String decoratedTaskRunId = keys[0].getDecoratedTaskRunId();
            for (LogEntry.Key key : keys) {
                statement.setString("taskRunId", decoratedTaskRunId);
                statement.setInt("logEntryId", key.getId());
                FewsSqlUtils.addUpdateBatch(statement);
            }
            statement.executeBatch();
            new Committer("LogEntries", "taskRunId", "logEntryId").commitAndDownload(statement, decoratedTaskRunId);
        });
    }

    /**
     * Runs arbitrary SQL with positional parameters, which must be String, Integer or Date;
     * anything else, including null, throws. Each row is returned as an Object array covering
     * every result column.
     */
    public Object[][] getLogEntries(String sql, final ArrayList<Object> parameters) throws Exception {
        return dataSource.getLocal().parse(sql, statement -> {
            for (int i = 0; i < parameters.size(); i++) {
                final int column = i + 1;
                final Object param = parameters.get(i);
                if (param instanceof String)
                    statement.setString(column, (String) param);
                else if (param instanceof Integer)
                    statement.setInt(column, (Integer) param);
                else if (param instanceof Date)
                    statement.setTimestamp(column, ((Date) param).getTime());
                else
                    throw new IllegalArgumentException("Unsupported parameter value type: " + param);
            }

        }, rs -> {
            ArrayList<Object[]> arrayList = new ArrayList<>();

            int columnCount = rs.getMetaData().getColumnCount();

            while (rs.next()) {
                Object[] row = new Object[columnCount];
                for (int i = 0; i < row.length; i++)
                    row[i] = rs.getObject(i + 1);
                arrayList.add(row);
            }
            // toArray fills the new outer array with the collected row arrays, so the inner length
            // of 2 does not limit the column count.
            return arrayList.toArray(new Object[arrayList.size()][2]);
        });
    }

    /**
     * areaIds must be non-empty, as required by the array overload of getForecasterNotes.
     */
    public Map<String, ArrayList<LogEntry>> getSortedForecasterNotes(String[] areaIds, Period period) throws Exception {
        LogEntry[] resultSet = getForecasterNotes(areaIds, period);
        return processResultSet(resultSet);
    }

    /**
     * Groups entries by area id and skips entries whose area id is empty. Any exception while
     * grouping, such as a null area id, is replaced by a plain Exception with a fixed message.
     */
    public static Map<String, ArrayList<LogEntry>> processResultSet(LogEntry[] resultSet) throws Exception {
        Map<String, ArrayList<LogEntry>> sortedLogEntries = new HashMap<String, ArrayList<LogEntry>>();
        for (LogEntry logEntry : resultSet)
            try {
                if (!logEntry.getAreaId().isEmpty())
                    sortedLogEntries.computeIfAbsent(logEntry.getAreaId(), k -> new ArrayList<>()).add(logEntry);
            } catch (Exception e) {
                throw new Exception("Failed to create log entry");
            }
        return sortedLogEntries;
    }

    /**
     * Clearing the cache makes the next newLogId reseed from the replaced table. This synchronizes
     * on the same monitor as newLogId.
     */
    public void afterStorageReplaced() {
        synchronized (this) {
            newLogIdPerTaskRunId.clear();
        }
    }

    @Deprecated
    public Level getLastUnacknLogLevel(long period, long now) throws SQLException {
        // Level of the latest unacknowledged entry of any message kind, or null when none is
        // found.
        LogEntry lastUnacknLogEntry = getLastUnacknLogEntry(period, Query.ANY_MESSAGE, now);
        return lastUnacknLogEntry != null ? lastUnacknLogEntry.getLevel() : null;
    }

    public int getRecordCount() {
        // Returns -1 after logging when the count query fails.
        try {
            return dataSource.getLocal().getInt("SELECT count(*) FROM LogEntries");
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return -1;
        }
    }

    public long getLastLocalModificationTime() {
        return lastLocalModificationTime;
    }

    /**
     * Sets the expiry time of every row of one task run on a dedicated connection, closed by the
     * try. SQL failures are logged and not rethrown.
     */
    public void updateExpiryTimes(String taskRunID, long expiryTime) {
        String sql = "UPDATE LogEntries SET expiryTime = ? WHERE taskRunId = ?";
        try (ExtendedConnection cachedConnection = dataSource.getConnection();
             ExtendedPreparedStatement st = cachedConnection.prepareStatement(sql)) {
            st.setTimestamp("expiryTime", expiryTime);
            st.setString("taskRunId", taskRunID);
            FewsSqlUtils.tryCommitExecuteUpdate(st);
        } catch (SQLException ex) {
            log.error("Failed to update expiry time of log entries connected to task run " + taskRunID + "\nDue to " + ex.getMessage(), ex);
        }
    }

    public ExtendedDataSource getDataSource() {
        return dataSource;
    }

    public enum Query {ANY_MESSAGE, NOT_MANUAL_MESSAGE, MANUAL_MESSAGE}

    /**
     * Picks the query pair and stored bound for the message kind. The main query returns the rows
     * at the latest creation time among unacknowledged rows at or above a level bound in parameter
     * 4. The min query fixes that level at 30000 (WARN) for ANY and NOT_MANUAL and at 20000 (INFO)
     * for MANUAL. MANUAL restricts to synch level 5 without the named event code; NOT_MANUAL
     * excludes level 5.
     */
    public LogEntry getLastUnacknLogEntry(long period, Query messageType, long now) throws SQLException {
        String sql, minSql;
        long minAvailable;
        switch (messageType) {
            case ANY_MESSAGE:
                sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE  ([creationTime][logCreationTime] BETWEEN ? AND ?)   AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= ? AND eventAcknowledged = 0)";
                minSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?)   AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= 30000 AND eventAcknowledged = 0";
                minAvailable = anyMinAvailableTime;
                break;
            case MANUAL_MESSAGE:
                sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE  ([creationTime][logCreationTime] BETWEEN ? AND ?) AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= ? AND eventAcknowledged = 0 AND [synchLevel][logType] = 5 AND eventCode <> 'DataStore.NewCurrentRun')";
                minSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE  ([creationTime][logCreationTime] BETWEEN ? AND ?) AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= 20000  AND eventAcknowledged = 0 AND [synchLevel][logType] = 5 AND eventCode <> 'DataStore.NewCurrentRun'";
                minAvailable = manualMinAvailableTime;
                break;
            case NOT_MANUAL_MESSAGE:
                sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?)   AND [localModificationTime][localAvailableTime] >= ? AND logLevel >= ? AND eventAcknowledged = 0 AND [synchLevel][logType] <> 5)";
                minSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?)  AND [localModificationTime][localAvailableTime] >= ? AND logLevel >= 30000 AND eventAcknowledged = 0 AND [synchLevel][logType] <> 5";
                minAvailable = notManualMinAvailableTime;
                break;
            default:
                throw new IllegalArgumentException("messageType");
        }
        return getLastUnacknLogEntry(period, messageType, sql, minSql, minAvailable, now);
    }

    /**
     * Reads rows of the given event codes, or of synch level 5 when that flag is set, whose chosen
     * time column lies in [startTime - period, startTime]. Event codes bind from parameter 3 on.
     * With no codes and no flag it returns an empty array without querying. Errors are logged, and
     * an empty array is returned.
     */
    public LogEntry[] getRecentEntries(final long period, final String[] eventCodes, final boolean hasManualEventCode, final long startTime, final boolean isCreationTimeAvailable) throws SQLException {
        if (eventCodes.length == 0 && !hasManualEventCode) return LogEntry.clasz.emptyArray();
        try {
            return dataSource.getLocal().parse(
                    getSql(eventCodes.length, hasManualEventCode, isCreationTimeAvailable),
                    statement -> {
                        statement.setTimestamp(1, startTime - period);
                        statement.setTimestamp(2, startTime);
                        for (int i = 0; i < eventCodes.length; i++)
                            statement.setString(3 + i, eventCodes[i]);
                    },
                    rs -> rs.toArray(LogEntry.clasz, rs::error,
                            () -> {
                                try {
                                    return readRow(rs);
                                } catch (Exception e) {
                                    throw sneakyThrow(e);
                                }
                            },
                            Objects::nonNull));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return LogEntry.clasz.emptyArray();
        }
    }

    /**
     * The last generated SQL is reused when its placeholder count is 2 plus the number of event
     * codes and it filters on the same time column and the same manual-message condition.
     */
    private String getSql(int eventCodesLength, boolean hasManualEventCode, boolean isCreationTimeAvailable) {
        String sql = lastSql;
        // The bracketed pairs are used in the same form as in the other statement texts.
        String column = isCreationTimeAvailable ? "[creationTime][logCreationTime]" : "[localModificationTime][localAvailableTime]";

        // The synch-level clause appears both in the manual-plus-codes form and in the no-code
        // form, so a cached text matches when its presence equals hasManualEventCode or no codes.
        if (sql != null && TextUtils.countChar(sql, '?') == 2 + eventCodesLength && sql.contains(column + " BETWEEN")
                && sql.contains("[synchLevel][logType] = 5") == (hasManualEventCode || eventCodesLength == 0))
            return sql;
        // Example: two codes with the flag give "eventCode IN (?,?) OR [synchLevel][logType] = 5",
        // four placeholders in all.
        String[] s = Clasz.strings.newArray(eventCodesLength);
        Arrays.fill(s, "?");
        if (eventCodesLength > 0 && hasManualEventCode)
            sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE (" + column + " BETWEEN ? AND ?) AND (eventCode IN (" + TextUtils.join(s, ",") + ") OR [synchLevel][logType] = 5)";
        else if (eventCodesLength > 0)
            sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE (" + column + " BETWEEN ? AND ?) AND eventCode IN (" + TextUtils.join(s, ",") + ")";
        else
            sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE (" + column + " BETWEEN ? AND ?) AND [synchLevel][logType] = 5";
        lastSql = sql;
        return sql;
    }

    /**
     * Example: period 3600000, now T and a stored bound T - 600000 give minStartTime T - 600000.
     * The hour-long creation window stays, but only rows modified in the last ten minutes are
     * scanned. Severity escalates: MANUAL starts at INFO and the others at WARN, and ERROR and
     * FATAL are queried only after a hit. On success the new bound is stored for this kind; on any
     * exception it is logged, null is returned and the bound is kept.
     */
    private LogEntry getLastUnacknLogEntry(final long period, final Query messageType, final String sql, final String minSql, final long minAvailable, final long now) {
        try {
            return dataSource.getLocal().tryExecute(connection -> {
                long minStartTime = Math.max(minAvailable, now - period);
                LogEntry mostSevere = null;
                try (ExtendedPreparedStatement statement = connection.prepareStatement(FewsSqlUtils.decorateSqlWithTimeSpan(sql, minStartTime))) {
                    // Parameters 1 to 3 are bound once; only the level in parameter 4 changes
                    // between the level queries.
                    statement.setTimestamp(1, now - period);
                    statement.setTimestamp(2, now);
                    statement.setTimestamp(3, minStartTime);
                    if (messageType == Query.MANUAL_MESSAGE)
                        mostSevere = getMostSevereUnacknowledged(statement, Level.INFO, mostSevere, true);
                    mostSevere = getMostSevereUnacknowledged(statement, Level.WARN, mostSevere, messageType != Query.MANUAL_MESSAGE);
                    mostSevere = getMostSevereUnacknowledged(statement, Level.ERROR, mostSevere, false);
                    mostSevere = getMostSevereUnacknowledged(statement, Level.FATAL, mostSevere, false);
                }
                long newMinAvailable = getMinAvailableTime(connection, mostSevere != null, now - period, minAvailable, minSql, now);
                switch (messageType) {
                    case ANY_MESSAGE:
                        anyMinAvailableTime = newMinAvailable;
                        break;
                    case MANUAL_MESSAGE:
                        manualMinAvailableTime = newMinAvailable;
                        break;
                    case NOT_MANUAL_MESSAGE:
                        notManualMinAvailableTime = newMinAvailable;
                        break;
                    default:
                        throw new IllegalArgumentException("messageType");
                }
                return mostSevere;
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * With no unacknowledged entry found, the bound becomes the current wall-clock time minus one
     * minute. Otherwise it is the earliest modification time of matching rows minus one minute,
     * and the current time when that is null or absent. The one-minute margin keeps rows modified
     * just before the bound in view on the next poll.
     */
    private static long getMinAvailableTime(ExtendedConnection connection, boolean anyUnacknowledged, long since, long minAvailable, String sql, long now) throws SQLException {
        long min = System.currentTimeMillis();
        return !anyUnacknowledged ? min - 60000L : connection.parseSingleRow(sql,
                statement -> {
                    statement.setTimestamp(1, since);
                    statement.setTimestamp(2, now);
                    statement.setTimestamp(3, Math.max(minAvailable, since));
                },
                rs -> rs.getTimeStampAsMillis(1, min) - 60000L,
                min - 60000L);
    }

    /**
     * Lower log4j intLevel means more severe. A found entry at least as severe as minLevel is
     * returned without a query. Example: a found WARN (300) against minLevel ERROR (200) triggers
     * a query for logLevel >= 40000. An ERROR row found there replaces the WARN; with no row, the
     * WARN is kept. When not in charge and nothing has been found yet, it returns null without
     * querying.
     */
    private static LogEntry getMostSevereUnacknowledged(ExtendedPreparedStatement statement, Level minLevel, LogEntry mostSevere, boolean weInCharge) throws Exception {
        if (!weInCharge && mostSevere == null) return null;
        if (mostSevere != null && mostSevere.getLevel().intLevel() <= minLevel.intLevel()) return mostSevere;
        statement.setInt(4, toIntLevel(minLevel));
        LogEntry newMostSevere = null;
        try (ExtendedResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                // Acknowledged rows are skipped again in memory, even though the query already
                // filters on eventAcknowledged = 0.
                if (rs.getInt("eventAcknowledged") != 0) continue;
                Level newLevel = toLevel(rs.getInt("logLevel"));
                // Less severe rows are skipped; an equally or more severe later row replaces the
                // current one, so among equals the last row read wins.
                if (newMostSevere != null && newLevel.intLevel() > newMostSevere.getLevel().intLevel()) continue;
                newMostSevere = readRow(rs);
            }
        }
        return newMostSevere != null ? newMostSevere : mostSevere;
    }

    /**
     * Deletes every row with synch level 5, commits, and returns the deleted row count.
     */
    public int deleteAllManualLocalMessages() throws Exception {
        return dataSource.tryExecute("DELETE FROM LogEntries WHERE [synchLevel][logType]=?",
                (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
                    statement.setInt(1, 5);
                    int rowCount = statement.executeUpdate();
                    FewsSqlUtils.commit(statement);
                    return rowCount;
                });
    }

    /**
     * Runs the builder's query and collects the globalRowId of every result row under table
     * LOGENTRIES. It deletes those rows through DeletedRowsProcessor only when any were collected
     * and logs the processor's result. Returns the count the builder reported while collecting.
     */
    public int deleteLogEntries(LogEntriesTableSql sql, String parentDirectory) throws Exception {
        DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, parentDirectory, new RowIdSet(), Long.MAX_VALUE);
        long globalRowIdGenerationCachedTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdGenerationCachedTime, parentDirectory);
        int rowCount = dataSource.getLocal().parse(sql.getSql(),
                statement -> setParameters(sql, statement),
                resultSet -> deletedRowsBuilder.addForEach("LOGENTRIES", "globalRowId", resultSet));
        if (!deletedRowsBuilder.isEmpty()) {
            log.info(deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataSource))));
        }
        return rowCount;
    }

    /**
     * A '*' in the event code acts as a wildcard, turned into '%' for LIKE. Only unprocessed rows
     * modified after the given time count. The map has at most one key, the event code as given,
     * and is empty when nothing matches.
     */
    public Map<String, RowIdSet> getMatchingLogEntriesGlobalRowIdsByEventCode(final String eventCode, final long minimalModificationTime) throws SQLException {
        final Map<String, RowIdSet> rowIdEventCodeMap = new HashMap<>();
        if (eventCode.contains("*")) {
            dataSource.executeQuery("SELECT globalRowId FROM LogEntries WHERE eventProcessed = 0 AND localModificationTime > ? AND eventCode LIKE ?", statement -> {
                        statement.setTimestamp("localModificationTime", minimalModificationTime);
                        statement.setString("eventCode", eventCode.replace('*', '%'));
                    },
                    rs -> {
                        while (rs.next())
                            rowIdEventCodeMap
                                    .computeIfAbsent(eventCode, k -> new RowIdSet())
                                    .add(rs.getLong("globalRowId"));
                    });
        } else {
            dataSource.executeQuery("SELECT globalRowId FROM LogEntries WHERE eventProcessed = 0 AND localModificationTime > ? AND eventCode=?", statement -> {
                        statement.setTimestamp("localModificationTime", minimalModificationTime);
                        statement.setString("eventCode", eventCode);
                    },
                    rs -> {
                        while (rs.next())
                            rowIdEventCodeMap
                                    .computeIfAbsent(eventCode, k -> new RowIdSet())
                                    .add(rs.getLong("globalRowId"));
                    });
        }
        return rowIdEventCodeMap;
    }

    /**
     * The statement has exactly 20 placeholders, so ids go in chunks of 20. A short last chunk is
     * padded with its first id: [a, b, c] binds a, b, c, a, a, and so on. The repeats do not
     * change the IN result. All chunks are batched and committed once.
     */
    public void markProcessed(RowIdSet globalRowIds) throws SQLException {
        if (globalRowIds.isEmpty()) return;
        dataSource.execute("UPDATE LogEntries SET eventProcessed = 1 WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", (ExtendedPreparedStatement statement) -> {
            globalRowIds.forEachChunk(20, rowIds -> {
                int globalRowIdParamIndex = statement.findParameter("globalRowId");
                int rowIdSize = rowIds.length;
                for (int i = 0; i < 20; i++)
                    statement.setLong(globalRowIdParamIndex + i, i < rowIdSize ? rowIds[i] : rowIds[0]);
                FewsSqlUtils.addUpdateBatch(statement);
            });
            statement.executeBatch();
            FewsSqlUtils.commit(statement);
        });
    }

    /**
     * Fetches entries by globalRowId in chunks of 20, padded like markProcessed. Manual mode reads
     * the full columns and takes the event time from localModificationTime. Otherwise only the
     * keys, creation time and globalRowId are read, with level INFO and expiry 0.
     */
    public LogEntry[] getLogEventProcessorEmailAlertLogEntries(RowIdSet globalRowIds, boolean manual) throws SQLException {
        ArrayList<LogEntry> oldEntries = new ArrayList<>();
        LogEntry.Builder builder = new LogEntry.Builder();
        globalRowIds.forEachChunk(20, rowIds -> {
            dataSource.executeQuery(manual
                            ? "SELECT globalRowId, taskRunId, logEntryId, creationTime, logLevel, synchLevel, logMessage, expiryTime, eventCode, moduleInstanceId, localModificationTime, eventAcknowledged, eventProcessed FROM LogEntries WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                            : "SELECT globalRowId, taskRunId, logEntryId, creationTime FROM LogEntries WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    statement -> {
                        int rowIdsSize = rowIds.length;
                        for (int i = 0; i < 20; i++)
                            statement.setLong(i + 1, i < rowIdsSize ? rowIds[i] : rowIds[0]);
                    },
                    rs -> {
                        while (rs.next()) {
                            builder.setDecoratedTaskRunId(rs.getString("taskRunId"));
                            builder.setId(rs.getInt("logEntryId"));
                            builder.setCreationTime(rs.getTimeStampAsMillis("creationTime"));
                            builder.setGlobalRowId(rs.getLong("globalRowId"));
                            if (manual) {
                                builder.setLevel(toLevel(rs.getInt("logLevel")));
                                builder.setSynchLevel(rs.getInt("synchLevel"));
                                builder.setMessage(rs.getString("logMessage"));
                                builder.setExpiryTime(rs.getTimeStampAsMillis("expiryTime"));
                                builder.setEventCode(rs.getString("eventCode"));
                                builder.setModuleInstanceId(rs.getString("moduleInstanceId"));
                                builder.setEventTime(rs.getTimeStampAsMillis("localModificationTime"));
                                builder.setEventAcknowledged(rs.getInt("eventAcknowledged") == 1);
                                builder.setProcessed(rs.getInt("eventProcessed") == 1);
                            } else {
                                builder.setLevel(Level.INFO);
                                builder.setExpiryTime(0L);
                            }
                            oldEntries.add(builder.build());
                        }
                    });
        });
        LogEntry[] logEntries = LogEntriesTable.logEntries.newArrayFrom(oldEntries);
        // Sorts by creation time ascending, comparing the sign of the long difference instead of
        // casting it to int.
        Arrays.sort(logEntries, (o1, o2) -> {
            long diff = o1.getCreationTime() - o2.getCreationTime();
            return diff != 0 ? (diff < 0 ? -1 : 1) : 0;
        });
        return logEntries;
    }

    /**
     * Returns the held AutoLock; the caller must close it, and while it is held both addAll paths
     * wait.
     */
    public AutoLock lock() {
        return lock.lock();
    }

    // rethrows a checked exception from a lambda that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // After erasure the cast is unchecked, so the original exception propagates unchanged. The
        // RuntimeException return type lets callers write throw for flow analysis.
        throw (T) thrown;
    }
}
