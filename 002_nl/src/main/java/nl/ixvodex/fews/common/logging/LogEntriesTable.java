/*
 * Stores and reads log entries in the LogEntries table through an ExtendedDataSource. Inserts take
 * a fresh logEntryId per decorated task run id from a cached counter, which is seeded by scanning
 * the ids already stored. They are batched under a shared lock and committed through a Committer,
 * which also updates lastLocalModificationTime. Reads turn rows into LogEntry objects through
 * readRow, which decodes an XML message into the extra note fields. Forecaster notes are logType 5
 * rows, filtered in memory by area and event time. The unacknowledged-entry lookups keep a lower
 * bound per Query kind in volatile fields, and each call uses it to narrow the next scan.
 */
package nl.ixvodex.fews.common.logging;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.synchronization.DeletedRowsBuilder;
import nl.ixvodex.fews.common.synchronization.DeletedRowsProcessor;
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Supplier;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogEntriesTable
{
    // Max 100 entries.
    private static final int MAX_TASK_RUN_ID_COUNT = 100;
    private static final Logger log = Logger.getLogger(LogEntriesTable.class);


    /**
     * Picks which unacknowledged entries getLastUnacknLogEntry considers. NOT_MANUAL_MESSAGE
     * leaves out logType 5 rows. MANUAL_MESSAGE keeps only logType 5 rows whose eventCode is not
     * DataStore.NewCurrentRun. ANY_MESSAGE has no logType condition.
     */
    public enum Query {ANY_MESSAGE, NOT_MANUAL_MESSAGE, MANUAL_MESSAGE}

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Next free logEntryId for each decorated task run id. It is read and advanced only inside the
     * synchronized newLogId, and afterStorageReplaced empties it.
     */
    private final Map<String, Integer> newLogIdPerTaskRunId = new HashMap<>(100);
    /**
     * When true, forecaster-note queries drop the period from the SQL, and getForecasterNotes
     * filters the notes by their event time instead.
     */
    private boolean useForecasterNoteEventTime = false;

    /**
     * Held while a batch of inserts is built and committed. Callers can also hold it through
     * lock() to keep addAll out.
     */
    private final AutoLock lock = new AutoLock();
    /**
     * Set to the current time after each committed insert batch. Before any insert it holds the
     * construction time.
     */
    private volatile long lastLocalModificationTime = System.currentTimeMillis();

    /**
     * The three lower bounds below are kept per Query kind for the local modification/available
     * time. They start at 1900, so the first lookup of each kind is bounded only by its period,
     * and each getLastUnacknLogEntry call of that kind overwrites its own field.
     */
    private volatile long notManualMinAvailableTime = DateUtils.YEAR1900;
    private volatile long manualMinAvailableTime = DateUtils.YEAR1900;
    private volatile long anyMinAvailableTime = DateUtils.YEAR1900;

    /**
     * Holds the single SQL string getSql built last, so calls with the same shape reuse it instead
     * of rebuilding it.
     */
    private String lastSql = null;

    public LogEntriesTable(final ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // The Committer is keyed on the table's two-column key, taskRunId plus logEntryId, and the
        // insert paths pass a decorated task run id to it.
        this.committer = new Committer("LogEntries", "taskRunId", "logEntryId");
    }

    @SuppressWarnings("IfCanBeAssertion")
    public void checkKeysAndIndices() throws SQLException {
        // Vjdbc data sources and embedded local databases skip every check. Otherwise the primary
        // key and each listed index are verified, and a conflicting index on synchLevel is looked
        // for.
        if (dataSource instanceof VjdbcExtendedDataSource)
            return;

        if (dataSource.getLocal().isEmbedded()) {
            return;
        }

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
     * Returns the cached id for the task run and stores id + 1, so repeated calls hand out 7, 8, 9
     * and so on. On a cache miss it scans every stored logEntryId of that task run. Being
     * synchronized keeps two inserting threads from receiving the same id.
     */
    private synchronized int newLogId(final String taskRunId, final ExtendedConnection connection) throws SQLException {
        final Integer logId = newLogIdPerTaskRunId.get(taskRunId);
        if (logId != null) {
            newLogIdPerTaskRunId.put(taskRunId, logId + 1);
            return logId;
        }

        return connection.<Integer>parse("SELECT logEntryId FROM LogEntries WHERE taskRunId = ?",

                (Consumer<ExtendedPreparedStatement>) statement -> statement.setString("taskRunId", taskRunId),

                (ExtendedResultSet resultSet) -> {
                    // Starts at 0, so a task run with no rows gets id 0 and the cache then holds
                    // 1.
                    int nextLogId = 0;
                    while (resultSet.next())
                        try {
                            int logEntryId = resultSet.getInt(1);
                            // Tracks the highest id plus one. Stored ids 0, 1 and 4 give nextLogId
                            // 5, which is returned while 6 is cached.
                            if (logEntryId >= nextLogId)
                                nextLogId = logEntryId + 1;
                        } catch (SQLRecoverableException ignore) {
                            // Recoverable SQL errors, such as a lost connection, are rethrown. Any
                            // other failure to read a single id only skips that row.
                            throw ignore;
                        } catch (Exception ignore) {
                            // Ignore.
                        }

                    // The cache is emptied before the new entry is put, so it never holds more
                    // than 101 task runs.
                    if (newLogIdPerTaskRunId.size() > MAX_TASK_RUN_ID_COUNT)
                        newLogIdPerTaskRunId.clear();

                    newLogIdPerTaskRunId.put(taskRunId, nextLogId + 1);

                    return nextLogId;
                });
    }

    /**
     * All entries must share one decorated task run id, because the commit and download below use
     * the first entry's id for the whole batch.
     */
    public void addAll(final LogEntry[] logEntries) throws Exception {
        Arguments.require.allEquals(logEntries, LogEntry::getDecoratedTaskRunId);

        dataSource.execute("INSERT INTO LogEntries (logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], logLevel, eventCode,  eventAcknowledged, eventProcessed[, buildNumber], logMessage, expiryTime [, logCreationTime])",
                (Consumer<ExtendedPreparedStatement>) statement -> {
                    // The lock covers id assignment, the batch execution and the commit together.
                    // The statement's connection is the one newLogId scans when an id is not
                    // cached.
                    try (AutoLock lock = this.lock.lock()) {
                        for (LogEntry logEntry : logEntries)
                            if (setParameters(statement, logEntry))
                                FewsSqlUtils.addInsertBatch(statement, logEntry.getCreationTime());

                        statement.executeBatch();
                        committer.commitAndDownload(statement, logEntries[0].getDecoratedTaskRunId());
                        lastLocalModificationTime = System.currentTimeMillis();
                    }
                });
    }

    /**
     * Inserts every entry a TemporaryLogReader yields. If another thread wins the lock after the
     * wait, the call returns without reading anything.
     */
    public void addAll(final Supplier<TemporaryLogReader, Exception> readerSupplier) throws Exception {
        // Acquired and released straight away: this only waits for a current holder to finish.
        try (AutoLock lock = this.lock.lock()) {
            // Only waits until the lock is free.
        }
        // Binds one connection to this thread for the whole read-and-insert. The finally block
        // below releases it on every exit path.
        dataSource.allocateConnectionsToCurrentThread(1);
        try {
            try (AutoLock lock = this.lock.tryLock()) {
                // tryLock yields null when the lock is taken, and in that case nothing is
                // inserted.
                if (lock == null)
                    return;

                try (TemporaryLogReader reader = readerSupplier.get()) {
                    // A null reader from the supplier means there is nothing to write.
                    if (reader == null)
                        return;

                    dataSource.execute("INSERT INTO LogEntries (logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], logLevel, eventCode,  eventAcknowledged, eventProcessed[, buildNumber], logMessage, expiryTime [, logCreationTime])",
                            (Consumer<ExtendedPreparedStatement>) statement -> {
                                LogEntry logEntry;
                                // Rewinds the reader so the batch starts from its first entry.
                                reader.first();
                                while ((logEntry = reader.read()) != null)
                                    if (setParameters(statement, logEntry))
                                        FewsSqlUtils.addInsertBatch(statement, logEntry.getCreationTime());

                                statement.executeBatch();
                                // The commit uses the reader's task run id, so all entries in the
                                // reader are expected to belong to that task run.
                                committer.commitAndDownload(statement, reader.getDecoratedTaskRunId());
                                lastLocalModificationTime = System.currentTimeMillis();
                            });
                }
            }
        } finally {
            dataSource.deallocateConnectionsFromCurrentThread();
        }
    }

    public void setUseForecastNoteEventTime(final boolean useForecasterNoteEventTime) {
        this.useForecasterNoteEventTime = useForecasterNoteEventTime;
    }

    public LogEntry[] getAll() throws Exception {
        if (log.isDebugEnabled())
            log.debug("getAll()");

        // A builder with no settings gives the unfiltered query over the whole table.
        return getLogEntries(new LogEntriesTableSql.Builder().build());
    }

    public LogEntry[] getForecasterNotes() throws Exception {
        if (log.isDebugEnabled())
            log.debug("getForecasterNotes()");

        // In all the getForecasterNotes overloads, 5 is the logType of forecaster notes. A null
        // area list means no area filter, and an empty list keeps only notes without an area.
        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), null, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(final Period period) throws Exception {
        Arguments.require.notNull(period);
        if (log.isDebugEnabled())
            log.debug("getForecasterNotes period = " + period);

        return getForecasterNotes(getForecasterNotesLogEntries(5, period), null, period);
    }

    public LogEntry[] getForecasterNotesWithoutArea() throws Exception {
        if (log.isDebugEnabled())
            log.debug("getForecasterNotesWithoutArea()");

        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), Clasz.strings.emptyArray(), Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotesWithoutArea(final Period period) throws Exception {
        Arguments.require.notNull(period);
        if (log.isDebugEnabled())
            log.debug("getForecasterNotesWithoutArea period = " + period);

        return getForecasterNotes(getForecasterNotesLogEntries(5, period), Clasz.strings.emptyArray(), period);
    }

    public LogEntry[] getForecasterNotes(final String areaId) throws Exception {
        Arguments.require.notNull(areaId);
        if (log.isDebugEnabled())
            log.debug("getForecasterNotes areaId = " + areaId);

        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), new String[]{areaId}, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(final String areaId, final Period period) throws Exception {
        Arguments.require.notNull(areaId).notNull(period);
        if (log.isDebugEnabled())
            log.debug("getForecasterNotes  areaId = " + areaId + " period = " + period);

        return getForecasterNotes(getForecasterNotesLogEntries(5, period), new String[]{areaId}, period);
    }

    public LogEntry[] getForecasterNotes(final String[] areaIds) throws Exception {
        Arguments.require.notNullAndNotEmpty(areaIds);
        if (log.isDebugEnabled())
            log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaIds, ','));

        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), areaIds, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(final String[] areaIds, final Period period) throws Exception {
        Arguments.require.notNullAndNotEmpty(areaIds).notNull(period);
        if (log.isDebugEnabled())
            log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaIds, ',') + "  period = " + period);

        return getForecasterNotes(getForecasterNotesLogEntries(5, period), areaIds, period);
    }

    /**
     * With the event-time mode on, logType 5 queries leave out the period so that
     * getForecasterNotes can filter by event time. Any other combination passes the period to the
     * SQL builder.
     */
    private LogEntry[] getForecasterNotesLogEntries(final int logType, final Period period) throws Exception {
        final LogEntriesTableSql sql;
        if (useForecasterNoteEventTime && logType == 5)
            sql = new LogEntriesTableSql.Builder()
                    .logType(5)
                    .build();
        else
            sql = new LogEntriesTableSql.Builder()
                    .logType(logType)
                    .period(period)
                    .build();
        return getLogEntries(sql);
    }

    public LogEntry[] getLogEntries(final LogEntriesTableSql sql) throws Exception {
        // Parameters are bound by position from sql.getParameters(), and fetch size and max rows
        // are set only when the SQL object carries them. Rows map through readRow, and null
        // results are dropped from the array.
        return dataSource.getLocal().parse(sql.getSql(),

                (ExtendedPreparedStatement statement) -> {
                    setParameters(sql, statement);
                    if (sql.hasFetchSize())
                        statement.setFetchSize(sql.getFetchSize());
                    if (sql.hasMaxRows())
                        statement.setMaxRows(sql.getMaxRows());
                },

                (ExtendedResultSet resultSet) -> resultSet.toArray(
                        LogEntry.clasz,
                        resultSet::error,
                        () -> readRow(resultSet), Objects::nonNull));
    }

    private static void setParameters(final LogEntriesTableSql sql, final ExtendedPreparedStatement statement) throws SQLException {
        final Object[] parameters = sql.getParameters();
        // JDBC parameter indexes are 1-based, so parameters[0] binds to index 1.
        for (int i = 0, parametersLength = parameters.length; i < parametersLength; i++)
            statement.setObject(i + 1, parameters[i]);
    }

    /**
     * Builds one LogEntry from the current row without moving the cursor. It is used by
     * getLogEntries, getRecentEntries and the severity scan.
     */
    private static LogEntry readRow(final ExtendedResultSet resultSet) throws Exception {
        final String taskRunId = resultSet.getString("taskRunId");
        final int logEntryId = resultSet.getInt("logEntryId");
        final String moduleInstanceId = resultSet.getString("moduleInstanceId");
        // findColumn is given both names of the column, so the row is read whichever one the table
        // uses.
        final int synchLevel = resultSet.getInt(resultSet.findColumn("synchLevel", "logType"));
        final long creationTime = resultSet.getTimeStampAsMillis(resultSet.findColumn("creationTime", "logCreationTime"));
        final int level = resultSet.getInt("logLevel");
        final String eventCode = resultSet.getString("eventCode");
        final boolean acknowledged = resultSet.getInt("eventAcknowledged") != 0;
        final boolean processed = resultSet.getInt("eventProcessed") != 0;
        // -1 is the fallback build number, and expiryTime below falls back to the year 2100.
        final int buildNumber = resultSet.getInt("buildNumber", -1);

        final String message;
        try (Reader reader = resultSet.getCharacterStream("logMessage")) {
            // The message is read as a character stream through a 1024-char buffer.
            message = IOUtils.toString(reader, new char[1024]);
        }

        final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", DateUtils.YEAR2100);

        final LogEntry.Builder builder = new LogEntry.Builder();

        // Rows with synchLevel 0, or with a message that is not XML, keep their raw text.
        // Otherwise the XML clob fills the builder, including the message.
        if (synchLevel != 0 && IOUtils.isXml(message))
            new LogEntriesXmlClob().unmarshal(message, builder);
        else
            builder.setMessage(message);

        // These setters run after unmarshal, so the column values win over any same field set from
        // the XML.
        builder
                .setDecoratedTaskRunId(taskRunId)
                .setId(logEntryId)
                .setSynchLevel(synchLevel)
                .setCreationTime(creationTime)
                .setLevel(level)
                .setModuleInstanceId(moduleInstanceId)
                .setEventCode(eventCode)
                .setEventAcknowledged(acknowledged)
                .setProcessed(processed)
                .setBuildNumber(buildNumber)
                .setExpiryTime(expiryTime);

        return builder.build();
    }

    /**
     * Keeps only entries that carry note fields (see isXmlClobRequired). An entry passes the
     * event-time check when the event-time mode is on and the period is bounded. It then passes
     * the area check when areaIds is null, or when areaIds is empty and the entry has no area, or
     * when its non-empty area is in the list. For example, with areaIds {"A"} an entry with area
     * "B" or no area is dropped.
     */
    private LogEntry[] getForecasterNotes(final LogEntry[] entries, final String[] areaIds, final Period period) {
        final boolean filterByEventTime = useForecasterNoteEventTime && period != Period.ANY_TIME;

        final ArrayList<LogEntry> list = new ArrayList<>(entries.length);
        for (LogEntry entry : entries)
            if (isXmlClobRequired(entry))
                if (areaIds == null && !filterByEventTime)
                    list.add(entry);
                else if (!filterByEventTime || period.contains(entry.getEventTime()))
                    if (areaIds == null)
                        list.add(entry);
                    else if (areaIds.length < 1 && (entry.getAreaId() == null || entry.getAreaId().isEmpty()))
                        list.add(entry);
                    else if (entry.getAreaId() != null && !entry.getAreaId().isEmpty() && StringArrayUtils.contains(areaIds, entry.getAreaId()))
                        list.add(entry);

        return LogEntry.clasz.newArrayFrom(list);
    }

    public void markProcessed(final LogEntry[] logEntries) throws SQLException {
        if (logEntries.length == 0)
            return;

        // Updates run in chunks of 1000, each with its own execute and commit. 2500 entries give
        // the ranges 0-999, 1000-1999 and 2000-2499.
        int batchSize = 1000;
        final int length = logEntries.length;
        for (int i = 0; i < length; i += batchSize) {
            // start is copied into a final local because the lambda cannot capture the changing
            // loop variable.
            final int start = i;
            dataSource.execute("UPDATE LogEntries SET eventProcessed = 1 WHERE logEntryId=? AND taskRunId=?",

                    (Consumer<ExtendedPreparedStatement>) statement -> {
                        final int end = Math.min(length, start + batchSize);
                        for (int i1 = start; i1 < end; i1++) {
                            statement.setInt("logEntryId", logEntries[i1].getId());
                            statement.setString("taskRunId", logEntries[i1].getDecoratedTaskRunId());
                            FewsSqlUtils.addUpdateBatch(statement);
                        }

                        statement.executeBatch();
                        FewsSqlUtils.commit(statement);
                    });
        }
    }

    /**
     * Binds one insert row. The logEntryId always comes from newLogId, so the entry's own id is
     * not written. The creation-time column receives the connection's transaction start time; the
     * entry's creation time goes separately to addInsertBatch. As shown, it returns true for every
     * entry.
     */
    private boolean setParameters(final ExtendedPreparedStatement statement, final LogEntry entry) throws SQLException {
        final String decoratedTaskRunId = entry.getDecoratedTaskRunId();
        final int newLogId = newLogId(decoratedTaskRunId, statement.getConnection());
        statement.setString("taskRunId", decoratedTaskRunId);
        statement.setInt("logEntryId", newLogId);
        statement.setString("moduleInstanceId", entry.getModuleInstanceId());
        // findParameter picks whichever of the two column names the statement uses.
        statement.setInt(statement.findParameter("synchLevel", "logType"), entry.getSynchLevel());
        statement.setInt("logLevel", entry.getLevel());
        statement.setString("eventCode", entry.getEventCode());
        statement.setInt("eventAcknowledged", entry.isAcknowledged() ? 1 : 0);
        statement.setInt("eventProcessed", entry.isProcessed() ? 1 : 0);
        statement.setInt("buildNumber", entry.getBuildNumber());
        // Entries with note fields are stored as marshalled XML. An IOException while marshalling
        // is rethrown as an SQLException with the same message and cause.
        if (isXmlClobRequired(entry)) {
            LogEntriesXmlClob clob = new LogEntriesXmlClob();
            try {
                statement.setString("logMessage", clob.marshal(entry));
            } catch (IOException ex) {
                throw new SQLException(ex.getMessage(), ex);
            }
        } else
            statement.setString("logMessage", entry.getMessage());
        statement.setTimestamp("expiryTime", entry.getExpiryTime());
        statement.setTimestamp(statement.findParameter("creationTime", "logCreationTime"), statement.getConnection().getTransactionStartTime());
        return true;
    }

    /**
     * True when a user id, topology node id or template id is set, or when the event time differs
     * from Long.MIN_VALUE, which marks an unset event time. readRow and getForecasterNotes rely on
     * the same test.
     */
    public static boolean isXmlClobRequired(final LogEntry entry) {
        return entry.getUserId() != null ||
                entry.getTopologyNodeId() != null ||
                entry.getTemplateId() != null ||
                entry.getEventTime() != Long.MIN_VALUE;
    }

    public int acknowledgeAll(final Period period) throws Exception {
        // The period is first cut to the time range the data source can store, so the bound
        // timestamps stay inside it.
        final Period common = period.getCommon(dataSource.getSupportedTimeStampPeriod());
        return dataSource.tryExecute("UPDATE LogEntries SET eventAcknowledged = 1 " +
                " WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?) AND (eventAcknowledged IS NULL OR eventAcknowledged = 0)", (statement) -> {
            final String columnName = statement.findParameter("creationTime", "logCreationTime");
            statement.setTimestamp(columnName, common.getStartTime());
            // The end time binds to the index just after the start-time parameter, since the two ?
            // marks of BETWEEN are adjacent.
            statement.setTimestamp(statement.findParameter(columnName) + 1, common.getEndTime());
            int i = FewsSqlUtils.countExecuteUpdate(statement);
            // When no row changed, the commit and download are skipped and 0 is returned.
            // Otherwise the number of updated rows is returned.
            if (i == 0)
                return 0;
            new Committer("LogEntries").commitAndDownload(statement);
            return i;
        });
    }

    public void acknowledge(final LogEntry.Key[] keys) throws Exception {
        // Every key must share the first key's decorated task run id, because that single id is
        // bound to each row and used for the commit.
        Arguments.require.notNullAndNotEmpty(keys).allEquals(keys, LogEntry.Key::getDecoratedTaskRunId);

        dataSource.execute("UPDATE LogEntries SET eventAcknowledged = 1 WHERE taskRunId = ? AND logEntryId = ?",

                (Consumer<ExtendedPreparedStatement>) statement -> {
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
     * Runs caller-supplied SQL and returns each row as an array of its column values. Only String,
     * Integer and Date parameters are bound; any other value, null included, throws
     * IllegalArgumentException. A Date binds as a timestamp taken from its millisecond time.
     */
    public Object[][] getLogEntries(final String sql, final ArrayList<Object> parameters) throws Exception {
        return dataSource.getLocal().parse(sql,

                statement -> {
                    for (int i = 0; i < parameters.size(); i++) {
                        final int parameterIndex = i + 1;
                        final Object parameterValue = parameters.get(i);
                        if (parameterValue instanceof String)
                            statement.setString(parameterIndex, (String) parameterValue);
                        else if (parameterValue instanceof Integer)
                            statement.setInt(parameterIndex, (Integer) parameterValue);
                        else if (parameterValue instanceof Date)
                            statement.setTimestamp(parameterIndex, ((Date) parameterValue).getTime());
                        else
                            throw new IllegalArgumentException("Unsupported parameter value type: " + parameterValue);
                    }
                },

                resultSet -> {
                    final ArrayList<Object[]> result = new ArrayList<Object[]>();
                    final int columnCount = resultSet.getMetaData().getColumnCount();
                    while (resultSet.next()) {
                        final Object[] row = new Object[columnCount];
                        for (int i = 0; i < row.length; i++)
                            row[i] = resultSet.getObject(i + 1);

                        result.add(row);
                    }

                    return result.toArray(new Object[result.size()][2]);
                });

    }

    public void allocateConnectionToCurrentThread() {
        // With exactly one connection in the data source, nothing is bound. Otherwise a failure to
        // allocate is rethrown unchecked.
        if (dataSource.getConnectionCount() == 1)
            return;

        try {
            dataSource.allocateConnectionsToCurrentThread(1);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetches the notes for the given areas and period, then groups them per area id.
     */
    public Map<String, ArrayList<LogEntry>> getSortedForecasterNotes(final String[] areaIds, final Period period) throws Exception {
        final LogEntry[] forecasterNotes = getForecasterNotes(areaIds, period);
        return processResultSet(forecasterNotes);
    }

    /**
     * Groups entries by area id and skips entries whose area id is empty. Any exception raised
     * while grouping an entry is rethrown as a plain Exception with a fixed message.
     */
    public static Map<String, ArrayList<LogEntry>> processResultSet(final LogEntry[] entryPoints) throws Exception {
        final Map<String, ArrayList<LogEntry>> map = new HashMap<String, ArrayList<LogEntry>>();
        for (LogEntry entryPoint : entryPoints)
            try {
                if (entryPoint.getAreaId().isEmpty())
                    continue;

                map.computeIfAbsent(entryPoint.getAreaId(), (key) -> new ArrayList<LogEntry>()).add(entryPoint);
            } catch (Exception e) {
                throw new Exception("Failed to create log entry");
            }

        return map;
    }

    public void afterStorageReplaced() {
        // Emptying the cache makes the next insert for each task run rescan the new storage for
        // its highest id.
        newLogIdPerTaskRunId.clear();
    }

    @Deprecated
    public Level getLastUnacknLogLevel(final long period, final long now) throws SQLException {
        final LogEntry lastUnacknLogEntry = getLastUnacknLogEntry(period, Query.ANY_MESSAGE, now);
        if (lastUnacknLogEntry != null)
            return Level.toLevel(lastUnacknLogEntry.getLevel());
        return null;
    }

    public int getRecordCount() {
        try {
            // A failed count is logged and reported as -1.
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
     * Sets the same expiry time on every row of the task run. Failures are logged and not
     * rethrown.
     */
    public void updateExpiryTimes(final String taskRunId, final long expiryTime) {
        final String sql = "UPDATE LogEntries SET expiryTime = ? WHERE taskRunId = ?";
        try {
            try (ExtendedConnection connection = dataSource.getConnection()) {
                try (ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                    statement.setTimestamp("expiryTime", expiryTime);
                    statement.setString("taskRunId", taskRunId);
                    FewsSqlUtils.tryCommitExecuteUpdate(statement);
                }
            }
        } catch (SQLException e) {
            log.error("Failed to update expiry time of log entries connected to task run " + taskRunId + "\nDue to " + e.getMessage(), e);
        }
    }

    /**
     * Picks the query pair for the requested kind, together with that kind's cached lower bound.
     * The main SQL selects the rows at the latest creation time among matches, with parameters for
     * the creation range (1, 2), the lower bound (3) and the minimum level (4). The second SQL
     * finds the earliest available time of matching rows. Its fixed 30000 and 20000 are log4j's
     * WARN and INFO integer levels, the levels each kind's scan starts from.
     */
    public LogEntry getLastUnacknLogEntry(final long period, final Query messageType, final long now) throws SQLException {
        final String sql;
        final String minAvailableTimeSql;
        final long minAvailableTime;

        switch (messageType) {
            case NOT_MANUAL_MESSAGE:
                sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?)  " +
                        " AND [localModificationTime][localAvailableTime] >= ? AND logLevel >= ? AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL) AND [synchLevel][logType] <> 5)";
                minAvailableTimeSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?)  AND [localModificationTime][localAvailableTime] >= ? AND logLevel >= 30000 AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL) AND [synchLevel][logType] <> 5";
                minAvailableTime = notManualMinAvailableTime;
                break;
            case MANUAL_MESSAGE:
                sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE  ([creationTime][logCreationTime] BETWEEN ? AND ?) AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= ? AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL) AND [synchLevel][logType] = 5" +
                        " AND eventCode <> 'DataStore.NewCurrentRun')";
                minAvailableTimeSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE  ([creationTime][logCreationTime] BETWEEN ? AND ?) AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= 20000  AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL) AND [synchLevel][logType] = 5 AND eventCode <> 'DataStore.NewCurrentRun'";
                minAvailableTime = manualMinAvailableTime;
                break;
            case ANY_MESSAGE:
                sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE  ([creationTime][logCreationTime] BETWEEN ? AND ?)  " +
                        " AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= ? AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL))";
                minAvailableTimeSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?)  " +
                        " AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= 30000 AND (eventAcknowledged = 0 OR eventAcknowledged IS NULL)";
                minAvailableTime = anyMinAvailableTime;
                break;
            default:
                throw new IllegalArgumentException("messageType");
        }

        return getLastUnacknLogEntry(period, messageType, sql, minAvailableTimeSql, minAvailableTime, now);
    }

    /**
     * Returns entries whose chosen time column lies between now - period and now, and that have
     * one of the event codes, or are logType 5 rows when addXMLEntry is set. For example, period
     * 3600000 and now T bind T - 3600000 and T, and then the codes from index 3 on. No codes
     * without addXMLEntry gives an empty array, and any failure is logged and also gives an empty
     * array.
     */
    public LogEntry[] getRecentEntries(final long period, final String[] eventCodes, final boolean addXMLEntry, final long now, final boolean onCreationTime) throws SQLException {
        if (eventCodes.length == 0 && !addXMLEntry)
            return LogEntry.clasz.emptyArray();

        try {
            return dataSource.getLocal().parse(getSql((eventCodes.length), addXMLEntry, onCreationTime),

                    (ExtendedPreparedStatement statement) -> {
                        statement.setTimestamp(1, now - period);
                        statement.setTimestamp(2, now);
                        for (int i = 0; i < eventCodes.length; i++)
                            statement.setString(3 + i, eventCodes[i]);
                    },

                    (ExtendedResultSet resultSet) -> resultSet.toArray(
                            LogEntry.clasz,
                            resultSet::error,
                            () -> readRow(resultSet), Objects::nonNull));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return LogEntry.clasz.emptyArray();
        }
    }

    /**
     * Builds the SELECT for getRecentEntries. The time field is the creation time or the local
     * modification/available time, depending on onCreationTime.
     */
    private String getSql(final int codeCount, final boolean addXmlEntry, final boolean onCreationTime) {
        final String result = lastSql;
        final String timeField = onCreationTime ? "[creationTime][logCreationTime]" : "[localModificationTime][localAvailableTime]";

        // Reuse the previous statement when it has the same parameter count, time field and note clause
        if (result != null && TextUtils.countChar(result, '?') == 2 + codeCount && result.contains(timeField + " BETWEEN")
                && result.contains("OR [synchLevel][logType] = 5") == (codeCount > 0 && addXmlEntry))
            return result;

        // One ? per event code, joined with commas into the IN list, for example (?,?,?) for three
        // codes.
        final String[] parameters = Clasz.strings.newArray(codeCount);
        Arrays.fill(parameters, "?");

        final String sql;
        // Three forms: codes or notes, codes only, or notes only when codeCount is 0.
        if (codeCount > 0 && addXmlEntry)
            sql = "SELECT " +
                    "logEntryId, " +
                    "taskRunId, " +
                    "moduleInstanceId, " +
                    "[synchLevel][logType], " +
                    "[creationTime][logCreationTime], " +
                    "logLevel, " +
                    "eventCode, " +
                    "eventAcknowledged, " +
                    "eventProcessed, " +
                    "logMessage, " +
                    "expiryTime" +
                    "[, buildNumber] " +
                    "FROM LogEntries WHERE (" +
                    timeField + " BETWEEN ? AND ?) AND " +
                    "(eventCode IN (" + TextUtils.join(parameters, ",") + ") OR " +
                    "[synchLevel][logType] = 5)";
        else if (codeCount > 0)
            sql = "SELECT " +
                    "logEntryId, " +
                    "taskRunId, " +
                    "moduleInstanceId, " +
                    "[synchLevel][logType], " +
                    "[creationTime][logCreationTime], " +
                    "logLevel, " +
                    "eventCode, " +
                    "eventAcknowledged, " +
                    "eventProcessed, " +
                    "logMessage, " +
                    "expiryTime" +
                    "[, buildNumber] " +
                    "FROM LogEntries WHERE (" +
                    timeField + " BETWEEN ? AND ?) AND " +
                    "eventCode IN (" + TextUtils.join(parameters, ",") + ')';
        else
            sql = "SELECT " +
                    "logEntryId, " +
                    "taskRunId, " +
                    "moduleInstanceId, " +
                    "[synchLevel][logType], " +
                    "[creationTime][logCreationTime], " +
                    "logLevel, " +
                    "eventCode, " +
                    "eventAcknowledged, " +
                    "eventProcessed, " +
                    "logMessage, " +
                    "expiryTime" +
                    "[, buildNumber] " +
                    "FROM LogEntries WHERE (" +
                    timeField + " BETWEEN ? AND ?) AND " +
                    "[synchLevel][logType] = 5";

        lastSql = sql;

        return sql;
    }

    /**
     * Runs the severity scan on one statement, then stores the new lower bound for this kind. Any
     * failure is logged and gives null.
     */
    private LogEntry getLastUnacknLogEntry(final long period, final Query messageType, final String sql, final String minAvailableTimeSql,
                                           final long minAvailableTime, final long now) {
        try {
            return dataSource.getLocal().tryExecute((ExtendedConnection conn) -> {
                // Example: now 10:00 and a one-hour period give limit 09:00. A cached bound of
                // 09:30 raises minTime to 09:30, while a cached bound of 08:00 leaves it at 09:00.
                final long limit = now - period;
                final long minTime = Math.max(minAvailableTime, limit);

                LogEntry result = null;
                final String preparedQuery = FewsSqlUtils.decorateSqlWithTimeSpan(sql, minTime);
                try (ExtendedPreparedStatement statement = conn.prepareStatement(preparedQuery)) {
                    statement.setTimestamp(1, limit);
                    statement.setTimestamp(2, now);
                    statement.setTimestamp(3, minTime);

                    // Only the manual kind scans from INFO up, and INFO is its required first
                    // step. The other kinds start with a required WARN step.
                    if (messageType == Query.MANUAL_MESSAGE) //1st check the manual log messages
                        result = getMostSevereUnacknowledged(statement, Level.INFO, result, true);

                    //2nd check the warning messages
                    result = getMostSevereUnacknowledged(statement, Level.WARN, result, messageType != Query.MANUAL_MESSAGE);

                    //3rd check the Errors messages
                    result = getMostSevereUnacknowledged(statement, Level.ERROR, result, false);

                    //4th check the Fatal messages
                    result = getMostSevereUnacknowledged(statement, Level.FATAL, result, false);
                }

                // The bound is recomputed after every scan, and it uses whether an entry was
                // found.
                final long minAvailableTimeResult = getMinAvailableTime(conn, result != null, limit, minAvailableTime, minAvailableTimeSql, now);

                switch (messageType) {
                    case NOT_MANUAL_MESSAGE:
                        notManualMinAvailableTime = minAvailableTimeResult;
                        break;
                    case MANUAL_MESSAGE:
                        manualMinAvailableTime = minAvailableTimeResult;
                        break;
                    case ANY_MESSAGE:
                        anyMinAvailableTime = minAvailableTimeResult;
                        break;
                    default:
                        throw new IllegalArgumentException("messageType");
                }

                return result;
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * With nothing unacknowledged, the bound becomes the current clock time minus one minute.
     * Otherwise it is the earliest available time of matching rows minus one minute. A null or
     * missing value falls back to the current time minus one minute. The next scan of this kind
     * starts no earlier than this bound.
     */
    private static long getMinAvailableTime(ExtendedConnection connection, boolean anyUnacknowledgedMessage, long minLogTime, long minAvailableTime, String minAvailableTimeSql, long now) throws SQLException {
        final long currentTime = System.currentTimeMillis();
        if (!anyUnacknowledgedMessage)
            return currentTime - 60000L;

        return connection.parseSingleRow(minAvailableTimeSql,
                (ExtendedPreparedStatement statement) -> {
                    statement.setTimestamp(1, minLogTime);
                    statement.setTimestamp(2, now);
                    statement.setTimestamp(3, Math.max(minAvailableTime, minLogTime));
                },
                (ExtendedResultSet resultSet) -> resultSet.getTimeStampAsMillis(1, currentTime) - 60000L,
                currentTime - 60000L);
    }

    private static LogEntry getMostSevereUnacknowledged(final ExtendedPreparedStatement statement, final Level level, final LogEntry result,
                                                        final boolean mandatory) throws Exception {
        // A non-mandatory step with no earlier result returns null at once. A result already at or
        // above this level is returned without a query.
        if (!mandatory && result == null)
            return null;

        if (result != null && result.getLevel() >= level.toInt())
            return result;

        // Only the level parameter changes, so the range and bound parameters bound earlier stay
        // in place.
        statement.setInt(4, level.toInt());

        LogEntry levelResult = null;
        try (ExtendedResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                // Acknowledged rows are skipped, and among the rest the one with the highest level
                // is kept. On equal levels the later row replaces the earlier one.
                if (resultSet.getInt("eventAcknowledged") != 0)
                    continue;

                final int logLevel = resultSet.getInt("logLevel");
                if (levelResult != null && logLevel < levelResult.getLevel())
                    continue;

                levelResult = readRow(resultSet);
            }
        }
        // When this level finds nothing, the earlier result is kept.
        if (levelResult == null) {
            return result;
        } else {
            return levelResult;
        }
    }

    public int deleteAllManualLocalMessages() throws Exception {
        // Deletes every logType 5 row and commits. The deleted row count is returned.
        return dataSource.tryExecute("DELETE FROM LogEntries WHERE [synchLevel][logType]=?", (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
            statement.setInt(1, 5);
            int i = statement.executeUpdate();
            FewsSqlUtils.commit(statement);
            return i;
        });
    }

    /**
     * The given SQL selects the rows to delete, and their globalRowIds are collected under the
     * LOGENTRIES table name. When any were collected, a new global row id is drawn and the
     * DeletedRowsProcessor removes them, with its result logged at info. The returned count is the
     * value addForEach gives for the selected rows.
     */
    public int deleteLogEntries(final LogEntriesTableSql sql, final String source) throws Exception {
        final DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, source, new RowIdSet(), Long.MAX_VALUE);
        final long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        final DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, source);
        final int rowCountAffected = dataSource.getLocal().parse(sql.getSql(),

                (ExtendedPreparedStatement statement) -> setParameters(sql, statement),

                (ExtendedResultSet resultSet) -> deletedRowsBuilder.addForEach("LOGENTRIES", "globalRowId", resultSet));

        if (!deletedRowsBuilder.isEmpty()) {
            final long lastChangedGlobalRowId = Sequences.getNewGlobalRowId(dataSource);
            log.info(deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(lastChangedGlobalRowId)));
        }
        return rowCountAffected;
    }

    /**
     * Returns the held lock, and the caller must close it to release it. While it is held, the
     * array addAll blocks and the reader addAll waits or returns early.
     */
    public AutoLock lock() {
        return lock.lock();
    }
}
