/*
 * Stores and reads rows of the LogEntries table through an ExtendedDataSource, turning rows into
 * LogEntry objects and log4j Levels into integer codes 0 to 50000 and back. Inserts go through
 * addAll, which gives each entry a per-task-run logEntryId from an in-memory cache of next ids,
 * batches the rows, commits them and records the local modification time. Reads build SQL with
 * LogEntriesTableSql or hand-written statements and convert each row with readRow, which unpacks
 * an XML message body for entries that carry extra fields. The unacknowledged-entry lookups keep
 * one volatile lower time bound per Query type, and each call moves that bound forward. Other
 * methods acknowledge, mark processed, delete, or fetch entries by global row id, working in
 * chunks of 20 or 1000.
 */
package nl.ixvodex.fews.common.logging;

import java.io.IOException;
import java.io.Reader;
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
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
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
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances hold mutable state shared by all callers: the id cache, the SQL cache and the
 * per-query time bounds. Methods that touch the id cache are synchronized; the time fields are
 * volatile.
 */
public class LogEntriesTable {

    private static final Logger log = LogManager.getLogger();
    /**
     * Type helper for LogEntry, used to build the result array in
     * getLogEventProcessorEmailAlertLogEntries.
     */
    private static final Clasz<LogEntry> logEntries = Clasz.get(LogEntry.class);
     
    private final ExtendedDataSource dataSource;
    /**
     * Committer built with the table name and both key columns; privateAddAll uses it to commit
     * each insert batch for one task run.
     */
    private final Committer committer;
    /**
     * Maps a decorated task run id to the next logEntryId to hand out. Insertion order matters
     * because newLogId evicts the first key once the map holds more than 1000 entries, and
     * remove-then-put moves a key that is used again to the end.
     */
    private final Map<String, Integer> newLogIdPerTaskRunId = new LinkedHashMap<String, Integer>(1000);
    /**
     * Becomes true after the first newLogId call, so the bulk preload of recent max ids runs at
     * most once per instance.
     */
    private boolean anyLogIdGenerated = false;
    /**
     * When true, forecaster-note queries for log type 5 leave the period out of the SQL, and
     * getForecasterNotes filters on each entry's event time in memory.
     */
    private boolean useForecasterNoteEventTime = false;

    /**
     * Set after every insert batch is committed; volatile so pollers on other threads see the
     * latest value.
     */
    private volatile long lastLocalModificationTime = System.currentTimeMillis();

    /**
     * Lower bounds on local modification time, one per Query type, that getLastUnacknLogEntry uses
     * and then moves forward. They start at YEAR1900, so the first call for a type scans the whole
     * time window.
     */
    private volatile long notManualMinAvailableTime = DateUtils.YEAR1900;
    private volatile long manualMinAvailableTime = DateUtils.YEAR1900;
    private volatile long anyMinAvailableTime = DateUtils.YEAR1900;

    /**
     * Single-entry cache for getSql; it holds whichever query was built last.
     */
    private String lastSql = null;

    //--------------------------------------------------------------------------
     
    public LogEntriesTable(ExtendedDataSource dataSource) {
        // The data source is required; the committer created below is reused for every insert
        // batch.
        Arguments.require.notNull(dataSource);
        
        this.dataSource = dataSource;
        committer = new Committer("LogEntries", "taskRunId", "logEntryId");
    }

    //--------------------------------------------------------------------------

    public void checkKeysAndIndices() throws SQLException {
        // Key and index checks are skipped for VJDBC data sources and for an embedded local
        // database; in those cases this method does nothing.
        if (dataSource instanceof VjdbcExtendedDataSource)
            return;

        if (dataSource.getLocal().isEmbedded())
            return;

        // Checks the primary key on (taskRunId, logEntryId), a unique index on globalRowId, plain
        // indexes on columns the queries filter by, and a conflicting index on synchLevel.
        FewsSqlUtils.checkPrimaryKey(dataSource, "LogEntries", "taskRunId", "logEntryId");        
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "creationTime");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "eventProcessed");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "logLevel");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "LogEntries", "synchLevel");
    }

    //--------------------------------------------------------------------------
     
    private synchronized int newLogId(final String taskRunId, ExtendedConnection connection) throws SQLException {
        // The first call seeds the cache from the database; a table without a creationTime column
        // skips the preload, but the flag below is still set, so it is never tried again.
        if (!anyLogIdGenerated && dataSource.getTableMetaData("LogEntries").containsColumn("creationTime")) {   // Only on the first call.

            // Ignore all last logIds which are older than 10 minutes.
            connection.executeQuery(
                "SELECT taskRunId, MAX(logEntryId) AS logEntryId FROM LogEntries WHERE creationTime > ? GROUP BY taskRunId",
                (ExtendedPreparedStatement statement) -> {
                    // Only task runs with entries created in the 10 minutes before the transaction
                    // start are preloaded, which keeps the cache small.
                    statement.setTimestamp("creationTime", connection.getTransactionStartTime() - 10 * 60 * 1000L);
                },
                (ExtendedResultSet rs) -> {
                    rs.forEach(() -> {
                        // Stores max id + 1 per task run: a task run whose highest stored id is 7
                        // gets 8 as its next id.
                        CollectionUtils.extend(newLogIdPerTaskRunId, rs.getString("taskRunId"), rs.getInt("logEntryId") + 1);
                    });
                }
            );
        }
        // Set outside the if, so the preload condition fails on every later call even when the
        // table has no creationTime column.
        anyLogIdGenerated = true;

        // On a cache hit the key is removed and put back with id + 1, which also moves it to the
        // youngest position for eviction.
        Integer logId = newLogIdPerTaskRunId.remove(taskRunId);
        if (logId != null) {
            newLogIdPerTaskRunId.put(taskRunId, logId + 1);
            return logId;
        }
        else {
            // Cache miss: reads the highest stored id for this task run, with -1 as the fallback
            // value given to parseSingleRow, so a task run with no fallback result starts at id 0.
            int maxLogId = connection.parseSingleRow(
                "SELECT MAX(logEntryId) FROM LogEntries WHERE taskRunId = ?",
                (ExtendedPreparedStatement statement) -> {
                    statement.setString("taskRunId", taskRunId);
                },
                (ExtendedResultSet rs) -> {
                    return rs.getInt(1);
                },
                -1
            );

            // When the map holds more than 1000 entries, the oldest key in insertion order is
            // dropped before the new one is added; a dropped task run is simply looked up again
            // with MAX on its next use.
            if (newLogIdPerTaskRunId.size() > 1000) {
                Iterator<Map.Entry<String, Integer>> i = newLogIdPerTaskRunId.entrySet().iterator();
                i.next();
                i.remove();
            }
            // Worked case: MAX returns 41, so this call returns 42 and caches 43 for the next
            // entry of the same task run.
            newLogIdPerTaskRunId.put(taskRunId, maxLogId + 2);
            return maxLogId + 1;
        }
    }

    /**
     * Forces the next id handed out for a task run; remove-then-put makes the key the youngest for
     * eviction.
     */
    public synchronized void setNewLogId(String taskRunId, int logId) {
        newLogIdPerTaskRunId.remove(taskRunId);
        newLogIdPerTaskRunId.put(taskRunId, logId);
    }

    //--------------------------------------------------------------------------
     
    public void addAll(final LogEntry[] logEntries) throws Exception {
        // Every entry must share one decorated task run id, because privateAddAll commits the
        // whole batch under the first entry's id.
        Arguments.require.allEquals(logEntries, LogEntry::getDecoratedTaskRunId);

        try {
            privateAddAll(logEntries);
        }
        catch (SQLUniqueConstraintViolationException e) {
            // A unique-key clash means the cached ids are stale, so the cache is cleared and the
            // batch retried once with ids read fresh from MAX queries; a second clash propagates
            // to the caller.
            synchronized (this) {
                newLogIdPerTaskRunId.clear();
            }
            privateAddAll(logEntries);
        }
    }

    private void privateAddAll(final LogEntry[] logEntries) throws Exception{
        // The column list uses bracketed alternatives such as [synchLevel][logType]; setParameters
        // fills these through findParameter with both names. Ids are given out while binding, so a
        // failed batch has still moved the cache forward.
        dataSource.execute(
            "INSERT INTO LogEntries (" +
                "logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], logLevel, " +
                "eventCode,  eventAcknowledged, eventProcessed[, buildNumber], logMessage, expiryTime [, logCreationTime])",
            (ExtendedPreparedStatement statement) -> {
                int size = logEntries.length;
                for (int i = 0; i < size; i++) {
                    LogEntry logEntry = logEntries[i];
                    // setParameters returns true in every case, so each entry is added to the
                    // batch together with its creation time.
                    if (setParameters(statement, logEntry)) {
                        FewsSqlUtils.addInsertBatch(statement, logEntry.getCreationTime());
                    }
                }
                statement.executeBatch();
                // Commits using the first entry's task run id, which the allEquals check makes
                // stand for the whole batch.
                committer.commitAndDownload(statement, logEntries[0].getDecoratedTaskRunId());
                // Updated only after executeBatch and the commit succeed; an exception leaves the
                // old value.
                lastLocalModificationTime = System.currentTimeMillis();
            }
        );
    }

    /**
     * Streams entries from the reader and stores them in bounded batches, so a large temporary log
     * is never held in memory all at once.
     */
    public void addAll(TemporaryLogReader reader) throws Exception {
        int count = 0;
        long memorySize = 0;

        ArrayBuilder<LogEntry> logEntries = LogEntry.clasz.newArrayBuilder();
        for (LogEntry logEntry; (logEntry = reader.read()) != null;) {
            logEntries.add(logEntry);
            ++count;
            memorySize += logEntry.getMemorySize();
            // A batch is flushed at 100 entries or once the summed memory size reaches 1024*1024;
            // entries reporting 20480 each flush after 52, because 51 of them total only 1044480.
            if (count >= 100 || memorySize >= 1024 * 1024) {
                addAll(logEntries.build());
                count = 0;
                memorySize = 0;
                logEntries.clear();
            }
        }
        // Stores the last, partial batch; nothing is written when the reader yields no entries at
        // all.
        if (count > 0)
            addAll(logEntries.build());
    }

    /**
     * Changes how later forecaster-note queries filter by period; see getForecasterNotesLogEntries
     * and getForecasterNotes.
     */
    public void setUseForecastNoteEventTime(boolean useForecasterNoteEventTime) {
        this.useForecasterNoteEventTime = useForecasterNoteEventTime;
    }

    //--------------------------------------------------------------------------
     
    public LogEntry[] getAll() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("getAll()");
        }
        // A builder with no criteria set selects entries without a filter.
        return getLogEntries(new LogEntriesTableSql.Builder().build());
    }

    //--------------------------------------------------------------------------
     
    public LogEntry[] getForecasterNotes() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("getForecasterNotes()");
        }
        // Every forecaster-note overload queries log type 5 and then filters in memory; a null
        // area array means no area filtering.
        LogEntry[] logEntries = getForecasterNotesLogEntries(5, Period.ANY_TIME);
        return getForecasterNotes(logEntries, null, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(Period period) throws Exception {
        Arguments.require.notNull(period);

        if (log.isDebugEnabled()) {
            log.debug("getForecasterNotes period = " + period);
        }
        LogEntry[] logEntries = getForecasterNotesLogEntries(5, period);
        return getForecasterNotes(logEntries, null, period);
    }

    //--------------------------------------------------------------------------
     
    public LogEntry[] getForecasterNotesWithoutArea() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("getForecasterNotesWithoutArea()");
        }
        LogEntry[] logEntries = getForecasterNotesLogEntries(5, Period.ANY_TIME);
        // An empty area array, unlike null, keeps only notes that have no area id.
        return getForecasterNotes(logEntries, Clasz.strings.emptyArray(), Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotesWithoutArea(Period period) throws Exception {
        Arguments.require.notNull(period);

        if (log.isDebugEnabled()) {
            log.debug("getForecasterNotesWithoutArea period = " + period);
        }
        LogEntry[] logEntries = getForecasterNotesLogEntries(5, period);
        return getForecasterNotes(logEntries, Clasz.strings.emptyArray(), period);
    }

    //--------------------------------------------------------------------------
     
    public LogEntry[] getForecasterNotes(String areaId) throws Exception {
        Arguments.require.notNull(areaId);

        if (log.isDebugEnabled()) {
            log.debug("getForecasterNotes areaId = " + areaId);
        }
        LogEntry[] logEntries = getForecasterNotesLogEntries(5, Period.ANY_TIME);
        // A single area id is wrapped in a one-element array, so it follows the same area-matching
        // path as the array overloads.
        return getForecasterNotes(logEntries, new String[]{areaId}, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(String areaId, Period period) throws Exception {
        Arguments.require.notNull(areaId).notNull(period);

        if (log.isDebugEnabled()) {
            log.debug("getForecasterNotes  areaId = " + areaId + " period = " + period);
        }
        LogEntry[] logEntries = getForecasterNotesLogEntries(5, period);
        return getForecasterNotes(logEntries, new String[]{areaId}, period);
    }

    //--------------------------------------------------------------------------
     
    public LogEntry[] getForecasterNotes(String[] areaIds) throws Exception {
        // Unlike the without-area variants, these overloads reject an empty array, so an empty
        // list can never be read as "no area".
        Arguments.require.notNullAndNotEmpty(areaIds);

        if (log.isDebugEnabled()) {
            log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaIds, ','));
        }
        LogEntry[] logEntries = getForecasterNotesLogEntries(5, Period.ANY_TIME);
        return getForecasterNotes(logEntries, areaIds, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(String[] areaIds, Period period) throws Exception {
        Arguments.require.notNullAndNotEmpty(areaIds).notNull(period);

        if (log.isDebugEnabled()) {
            log.debug("getForecasterNotes  areaId's= " + TextUtils.join(areaIds, ',') + "  period = " + period);
        }
        LogEntry[] logEntries = getForecasterNotesLogEntries(5, period);
        return getForecasterNotes(logEntries, areaIds, period);
    }

    //--------------------------------------------------------------------------
     
    private LogEntry[] getForecasterNotesLogEntries(int logType, Period period) throws Exception {
        LogEntriesTableSql sql;
        
        // With event-time filtering on, the SQL leaves out the period and loads all type 5
        // entries; getForecasterNotes then checks each entry's event time against the period.
        if (useForecasterNoteEventTime && logType == 5) {
            sql = new LogEntriesTableSql.Builder().logType(5).build();
        }
        else {
            sql = new LogEntriesTableSql.Builder().logType(logType).period(period).build();
        }
        
        return getLogEntries(sql);
    }

    //--------------------------------------------------------------------------

    public Set<LogEntry> getLogEntries(Period period, Set<String> eventCodes, Level level) throws Exception {
        // Results are merged in a HashSet, so an entry matched by more than one event code is kept
        // once, as far as LogEntry equality allows.
        Set<LogEntry> logEntries = new HashSet<>();

        // Runs one query per event code, each with its own builder carrying the same period and
        // level; an empty set runs a single query without an event-code filter.
        if (!eventCodes.isEmpty()) {
            for (String eventCode : eventCodes) {
                LogEntriesTableSql.Builder builder = getBuilderWithPeriodAndLevel(period, level);
                builder.setEventCodeWithWildCard(eventCode);
                logEntries.addAll(Arrays.asList(getLogEntries(builder.build())));
            }
        }
        else {
            logEntries.addAll(Arrays.asList(getLogEntries(getBuilderWithPeriodAndLevel(period,level).build())));
        }

        return logEntries;
    }

    private static LogEntriesTableSql.Builder getBuilderWithPeriodAndLevel(Period period, Level level) {
        LogEntriesTableSql.Builder builder = new LogEntriesTableSql.Builder().period(period);
        // A null level leaves the level criterion off the query.
        if (level != null) {
            builder = builder.logLevel(level, true);
        }
        return builder;
    }

    /**
     * Binds the builder's parameters, applies fetch size and max rows only when the builder set
     * them, and maps every row with readRow.
     */
    public LogEntry[] getLogEntries(LogEntriesTableSql sql) throws Exception {
        return
            (LogEntry[])dataSource.getLocal().parse(
                sql.getSql(),
                (ExtendedPreparedStatement statement) -> {
                    setParameters(sql, statement);
                    if (sql.hasFetchSize())
                        statement.setFetchSize(sql.getFetchSize());
                    if (sql.hasMaxRows())
                        statement.setMaxRows(sql.getMaxRows());
                },
                (ExtendedResultSet rs) -> {
                    // Rows for which readRow gives null are dropped by the Objects::nonNull
                    // filter; rs::error is passed as the error handler.
                    return rs.toArray(LogEntry.clasz, rs::error, () -> readRow(rs), Objects::nonNull);
                }
            )
        ;
    }

    private static void setParameters(LogEntriesTableSql logEntriesTableSql, ExtendedPreparedStatement statement) throws SQLException {
        Object[] parameters = logEntriesTableSql.getParameters();
        for (int i = 0, c = parameters.length; i < c; i++) {
            Object parameter = parameters[i];
            // Level parameters are bound as their integer codes, for example WARN as 30000,
            // because the logLevel column stores those codes.
            if (parameter instanceof Level)
                parameter = toIntLevel((Level)parameter);
            statement.setObject(i + 1, parameter);
        }
    }

    /**
     * Column names with two alternatives are found through findColumn, so the same reader works
     * for either column name.
     */
    private static LogEntry readRow(ExtendedResultSet rs) throws Exception {
        LogEntry.Builder logEntryBuilder;

        String taskRunId = rs.getString("taskRunId");
        int logId = rs.getInt("logEntryId");
        String moduleInstanceId = rs.getString("moduleInstanceId");
        int synchLevel = rs.getInt(rs.findColumn("synchLevel", "logType"));
        long creationTime = rs.getTimeStampAsMillis(rs.findColumn("creationTime", "logCreationTime"));
        Level level = toLevel(rs.getInt("logLevel"));
        String eventCode = rs.getString("eventCode");
        boolean eventAcknowledged = rs.getInt("eventAcknowledged") != 0;
        boolean eventProcessed = rs.getInt("eventProcessed") != 0;
        // buildNumber is read with -1 as the default value.
        int buildNumber = rs.getInt("buildNumber", -1);
        String message;
        try (Reader reader = rs.getCharacterStream("logMessage")) {
            message = IOUtils.toString(reader, new char[1024]);
        }
        // The expiry time is read with YEAR2100 as the default value.
        long expiryTime = rs.getTimeStampAsMillis("expiryTime", DateUtils.YEAR2100);

        logEntryBuilder = new LogEntry.Builder();

        // Only entries with a non-zero synch level whose message is XML are unmarshalled into the
        // builder; all others keep the raw message.
        if (synchLevel != 0 && IOUtils.isXml(message)) {
            new LogEntriesXmlClob().unmarshal(message, logEntryBuilder);
        }
        else {
            logEntryBuilder.setMessage(message);
        }
        // The column values are set after unmarshalling, so any field the XML also set is
        // overwritten by the table column.
        logEntryBuilder.setDecoratedTaskRunId(taskRunId).setId(logId).
            setSynchLevel(synchLevel).
            setCreationTime(creationTime).
            setLevel(level).
            setModuleInstanceId(moduleInstanceId).
            setEventCode(eventCode).
            setEventAcknowledged(eventAcknowledged).
            setProcessed(eventProcessed).
            setBuildNumber(buildNumber).
            setExpiryTime(expiryTime);

        return (logEntryBuilder.build());
    }

    //--------------------------------------------------------------------------
     
    private LogEntry[] getForecasterNotes(LogEntry[] logEntries, String[] areaId, Period period) {
        // Event-time filtering runs only when the SQL left out the period, and never for ANY_TIME.
        boolean filterByEventTime = useForecasterNoteEventTime && period != Period.ANY_TIME;
        ArrayList<LogEntry> filteredLogEntries = new ArrayList<LogEntry>(logEntries.length);

        for (LogEntry logEntry : logEntries) {
            // Entries that need no XML body are always dropped here, so only entries that carry a
            // user, topology node, template or event time are returned.
            if (isXmlClobRequired(logEntry)) {
                // Without an area filter and without event-time filtering, every XML-bodied entry
                // is kept.
                if (areaId != null || filterByEventTime) {
                    if (!filterByEventTime || period.contains(logEntry.getEventTime())) {
                        if (areaId == null) {
                            filteredLogEntries.add(logEntry);
                        }
                        else if (areaId.length < 1 && ((logEntry.getAreaId()  == null) || (logEntry.getAreaId().isEmpty()))) {
                            //no areaId in the arguments and the logentry has no areaID, therefore keep
                            filteredLogEntries.add(logEntry);
                        }
                        else if ((logEntry.getAreaId() != null) && (!logEntry.getAreaId().isEmpty())) {
                            // With a non-empty area array, an entry is kept only when its own
                            // non-empty area id is in that array.
                            if (StringArrayUtils.contains(areaId,logEntry.getAreaId())) {
                                filteredLogEntries.add(logEntry);
                            }
                        }
                    }
                }
                else {
                    filteredLogEntries.add(logEntry);
                }
            }
        }
        return LogEntry.clasz.newArrayFrom(filteredLogEntries);
    }

    //--------------------------------------------------------------------------
     
    public void markProcessed(final LogEntry[] logEntries) throws SQLException {
        // An empty array returns at once, without opening a connection.
        if (logEntries.length == 0)
            return;

        final int chunkSize = 1000;
        // Updates run in chunks of 1000, each in its own execute call and commit: 2500 entries
        // give chunks of 1000, 1000 and 500, and an earlier chunk stays committed if a later one
        // fails.
        for (int chunkOffset = 0, chunkEnd = logEntries.length; chunkOffset < chunkEnd; chunkOffset += chunkSize) {
            // A copy is needed because the lambda can only capture an effectively final variable,
            // and chunkOffset changes on every pass.
            final int chunkOffset2 = chunkOffset;
            dataSource.execute(
                "UPDATE LogEntries SET eventProcessed = 1 WHERE logEntryId=? AND taskRunId=?",
                (ExtendedPreparedStatement statement) -> {
                    // The last chunk ends at the array length instead of a full 1000.
                    int chunkEnd2 = Math.min(chunkEnd, chunkOffset2 + chunkSize);
                    for (int i = chunkOffset2; i < chunkEnd2; i++) {
                        statement.setInt("logEntryId", logEntries[i].getId());
                        statement.setString("taskRunId", logEntries[i].getDecoratedTaskRunId());
                        FewsSqlUtils.addUpdateBatch(statement);
                    }
                    statement.executeBatch();
                    FewsSqlUtils.commit(statement);
                }
            );
        }
    }

    //--------------------------------------------------------------------------
     
    private boolean setParameters(ExtendedPreparedStatement statement, LogEntry logEntry) throws SQLException {
        String decoratedTaskRunId = logEntry.getDecoratedTaskRunId();

        // The stored id comes from the id cache rather than from the entry, so any id the entry
        // already carries is not written.
        int logId = newLogId(decoratedTaskRunId, statement.getConnection());

        statement.setString("taskRunId", decoratedTaskRunId);
        statement.setInt("logEntryId", logId);
        statement.setString("moduleInstanceId", logEntry.getModuleInstanceId());
        // The synch level goes to whichever of the synchLevel or logType parameters the statement
        // has.
        statement.setInt(statement.findParameter("synchLevel", "logType"), logEntry.getSynchLevel());
        statement.setInt("logLevel", toIntLevel(logEntry.getLevel()));
        statement.setString("eventCode", logEntry.getEventCode());
        statement.setInt("eventAcknowledged", logEntry.isAcknowledged() ? 1 : 0);
        statement.setInt("eventProcessed", logEntry.isProcessed() ? 1 : 0);
        statement.setInt("buildNumber", logEntry.getBuildNumber());

        // Entries with extra fields are stored as an XML body in logMessage; readRow unpacks it
        // again when the synch level is non-zero.
        if (isXmlClobRequired(logEntry)) {
            LogEntriesXmlClob xmlClob = new LogEntriesXmlClob();
            String clob = null;
            try {
                clob = xmlClob.marshal(logEntry);
                statement.setString("logMessage", clob);
            }
            catch (IOException e) {
                // A marshalling failure is wrapped in SQLException so that callers handle a single
                // exception type.
                throw new SQLException(e.getMessage(), e);
            }
        }
        else {
            statement.setString("logMessage", logEntry.getMessage());
        }

        statement.setTimestamp("expiryTime", logEntry.getExpiryTime());
        statement.setTimestamp(statement.findParameter("creationTime", "logCreationTime"), logEntry.getCreationTime());

        return true;
    }
     
    //--------------------------------------------------------------------------
     
    public static Level toLevel(int intLevel) {
        // Converts a stored code to a log4j Level; any code other than the six listed, such as
        // 25000, throws IllegalArgumentException.
        switch (intLevel) {
        case 0:     return Level.TRACE;
        case 10000: return Level.DEBUG;
        case 20000: return Level.INFO;
        case 30000: return Level.WARN;
        case 40000: return Level.ERROR;
        case 50000: return Level.FATAL;
        default:    throw new IllegalArgumentException("unknown " + intLevel);
        }
    }

    /**
     * The codes grow with severity (TRACE 0 to FATAL 50000), so SQL such as logLevel >= 30000
     * selects WARN, ERROR and FATAL. Any level outside these six throws.
     */
    public static int toIntLevel(Level level) {
        Arguments.require.notNull(level);

        if (level == Level.FATAL) return 50000;
        if (level == Level.ERROR) return 40000;
        if (level == Level.WARN)  return 30000;
        if (level == Level.INFO)  return 20000;
        if (level == Level.DEBUG) return 10000;
        if (level == Level.TRACE) return 0;

        throw new IllegalArgumentException("unknown " + level);
    }

    /**
     * Same mapping as toLevel, written as an if chain; unknown codes throw.
     */
    public static Level intToLevel(int level) {
        if (level == 50000) return Level.FATAL;
        if (level == 40000) return Level.ERROR;
        if (level == 30000) return Level.WARN;
        if (level == 20000) return Level.INFO;
        if (level == 10000) return Level.DEBUG;
        if (level == 0) return Level.TRACE;

        throw new IllegalArgumentException("unknown " + level);
    }

    //--------------------------------------------------------------------------

    public static boolean isXmlClobRequired(LogEntry logEntry) {
        // Long.MIN_VALUE marks an unset event time; any one of the four fields being set makes the
        // message go out as XML.
        return
            logEntry.getUserId() != null ||
            logEntry.getTopologyNodeId() != null ||
            logEntry.getTemplateId() != null ||
            logEntry.getEventTime() != Long.MIN_VALUE;
    }

    //--------------------------------------------------------------------------

    public int acknowledgeAll(Period period) throws Exception {
        // The requested period is clipped to the timestamp range the data source supports before
        // it is bound.
        final Period common = period.getCommon(dataSource.getSupportedTimeStampPeriod());
        return dataSource.tryExecute(
            "UPDATE LogEntries SET eventAcknowledged = 1  WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?) AND (eventAcknowledged IS NULL OR eventAcknowledged = 0)",
            (ExtendedPreparedStatement statement) -> {
                String parameter = statement.findParameter("creationTime", "logCreationTime");
                statement.setTimestamp(parameter, common.getStartTime());
                // The upper bound is bound at the index right after the lower bound, whichever
                // creation-time column name is in use.
                statement.setTimestamp(statement.findParameter(parameter) + 1, common.getEndTime());
                int nrOfAcknowledged = FewsSqlUtils.countExecuteUpdate(statement);
                // When no row changed, the method returns without committing or downloading.
                if (nrOfAcknowledged == 0)
                    return 0;

                new Committer("LogEntries").commitAndDownload(statement);
                return nrOfAcknowledged;
            }
        );
    }

    //--------------------------------------------------------------------------

    public void acknowledge(final LogEntry.Key[] keys) throws Exception {
        // All keys must belong to one task run, since the whole batch is bound and committed with
        // the first key's task run id.
        Arguments.require.notNullAndNotEmpty(keys).allEquals(keys, LogEntry.Key::getDecoratedTaskRunId);

        dataSource.execute(
            "UPDATE LogEntries SET eventAcknowledged = 1 WHERE taskRunId = ? AND logEntryId = ?",
            (ExtendedPreparedStatement statement) -> {
                String taskRunId = keys[0].getDecoratedTaskRunId();
                for (LogEntry.Key key: keys) {
                    statement.setString("taskRunId",taskRunId);
                    statement.setInt("logEntryId",key.getId());
                    FewsSqlUtils.addUpdateBatch(statement);
                }
                statement.executeBatch();

                // A new committer keyed on taskRunId and logEntryId commits the batch for this
                // task run.
                new Committer("LogEntries", "taskRunId", "logEntryId").commitAndDownload(statement, taskRunId);
            }
        );
    }
     
    //--------------------------------------------------------------------------
    
    public Object[][] getLogEntries(String sql, final ArrayList<Object> parameters) throws Exception {
        // Runs caller-supplied SQL and returns each row as an array of column values, in column
        // order.
        return dataSource.getLocal().parse(
            sql,
            (ExtendedPreparedStatement statement) -> {
                for (int i = 0; i < parameters.size(); i++) {
                    int index = i + 1;
                    Object parameter = parameters.get(i);
                    // Only String, Integer and Date parameters are bound; any other value,
                    // including null, throws IllegalArgumentException before the query runs.
                    if (parameter instanceof String) {
                        statement.setString(index, (String)parameter);
                    }
                    else if (parameter instanceof Integer) {
                        statement.setInt(index, (Integer)parameter);
                    }
                    else if (parameter instanceof Date) {
                        statement.setTimestamp(index, ((Date)parameter).getTime());
                    }
                    else {
                        throw new IllegalArgumentException("Unsupported parameter value type: " + parameter);
                    }
                }
            },
            (ExtendedResultSet rs) -> {
                ArrayList<Object[]> logEntries = new ArrayList<Object[]>();

                // The column count is read once from the metadata and used to size every row
                // array.
                int columns = rs.getMetaData().getColumnCount();
                while(rs.next()) {
                    Object[] logEntry = new Object[columns];

                    for (int j = 0; j < logEntry.length; j++) {
                        logEntry[j] = rs.getObject(j + 1);
                    }
                    logEntries.add(logEntry);
                }
                return logEntries.toArray(new Object[logEntries.size()][2]);
            }
        );
    }

    //--------------------------------------------------------------------------
     
    public Map<String, ArrayList<LogEntry>> getSortedForecasterNotes(String[] areaIds, Period period) throws Exception {
        return processResultSet(getForecasterNotes(areaIds, period));
    }

    //--------------------------------------------------------------------------
     
    public static Map<String, ArrayList<LogEntry>> processResultSet(LogEntry[] logEntries) throws Exception {
        // Groups notes by area id; entries with an empty area id are left out.
        Map<String, ArrayList<LogEntry>> notePerAreaId = new HashMap<String, ArrayList<LogEntry>>();

        for (LogEntry logEntry : logEntries) {
            try {
                if (!logEntry.getAreaId().isEmpty()) {
                    notePerAreaId.computeIfAbsent(logEntry.getAreaId(), areaId -> new ArrayList<LogEntry>()).add(logEntry);
                }
            }
            catch (Exception e) {
                // Any failure while grouping, such as a null area id making isEmpty throw, is
                // rethrown as a plain Exception with a fixed message.
                throw new Exception("Failed to create log entry");
            }
        }
        return notePerAreaId;
    }

    /**
     * Clears cached next ids so that later inserts read ids from the replaced storage. The
     * one-time preload does not run again, because anyLogIdGenerated stays true, so ids come from
     * per-task-run MAX queries.
     */
    public synchronized void afterStorageReplaced() {
        newLogIdPerTaskRunId.clear();
    }

    /**
     * Selects which message kinds getLastUnacknLogEntry looks at; each constant has its own SQL
     * and its own stored lower time bound.
     */
    public enum Query {
        ANY_MESSAGE,
        NOT_MANUAL_MESSAGE,
        MANUAL_MESSAGE,
    }

    @Deprecated
    public Level getLastUnacknLogLevel(long timeSpan, long currentTime) throws SQLException {
        // Returns the level of the result of an ANY_MESSAGE lookup, or null when nothing
        // unacknowledged is found.
        LogEntry logEntry = getLastUnacknLogEntry(timeSpan, Query.ANY_MESSAGE, currentTime);
        if (logEntry != null)
            return logEntry.getLevel();
        return null;
    }

    public int getRecordCount() {
        try {
            // Returns -1 instead of throwing when the count fails; the error is logged.
            return dataSource.getLocal().getInt("SELECT count(*) FROM LogEntries");
        }
        catch (SQLException e) {
            log.error(e.getMessage(), e);
            return -1;
        }
    }

    public long getLastLocalModificationTime() {
        return lastLocalModificationTime;
    }

    /**
     * Sets one expiry time on every entry of a task run; SQL failures are logged and not passed on
     * to the caller.
     */
    public void updateExpiryTimes(String taskRunId, long expiryTime) {
        String sql = "UPDATE LogEntries SET expiryTime = ? WHERE taskRunId = ?";
        try (ExtendedConnection conn = dataSource.getConnection();
            ExtendedPreparedStatement psUpdate = conn.prepareStatement(sql))
        {
            psUpdate.setTimestamp("expiryTime", expiryTime);
            psUpdate.setString("taskRunId", taskRunId);
            FewsSqlUtils.tryCommitExecuteUpdate(psUpdate);
        }
        catch (SQLException e) {
            log.error("Failed to update expiry time of log entries connected to task run " + taskRunId + "\nDue to " + e.getMessage(), e);
        }
    }

    public ExtendedDataSource getDataSource() {
        return dataSource;
    }
    // Returns null when no matching unacknowledged log message is found.
    public LogEntry getLastUnacknLogEntry(long timeSpan, Query messageType, long currentTime) throws SQLException {

        final String sql;
        final long minAvailableTime;
        final String minTimeSql;

        // Each query selects the rows whose creation time equals the latest creation time among
        // the matching unacknowledged rows, so one lookup may return several rows at that time.
        switch (messageType) {
        case NOT_MANUAL_MESSAGE:
            sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber]"
                + " FROM LogEntries"
                + " WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?)"
                + "   AND [localModificationTime][localAvailableTime] >= ? AND logLevel >= ? AND eventAcknowledged = 0 AND [synchLevel][logType] <> " + 5 + ")";
            // This query has its level threshold fixed in the SQL (30000 here) and finds the
            // earliest local time of the matching rows, which becomes the next lower bound.
            minTimeSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?) "
                + " AND [localModificationTime][localAvailableTime] >= ? AND logLevel >= " + 30000 + " AND eventAcknowledged = 0 AND [synchLevel][logType] <> " + 5;
            minAvailableTime = notManualMinAvailableTime;
            break;

        // Manual messages are entries whose synch level is 5, apart from the
        // DataStore.NewCurrentRun event code, with INFO (20000) as the threshold for the next
        // lower bound.
        case MANUAL_MESSAGE:
            sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber]"
                + " FROM LogEntries"
                + " WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE  ([creationTime][logCreationTime] BETWEEN ? AND ?) AND [localModificationTime][localAvailableTime] >= ? "
                + " AND logLevel >= ? AND eventAcknowledged = 0 AND [synchLevel][logType] = " + 5 + " AND eventCode <> 'DataStore.NewCurrentRun')";
            minTimeSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries"
                + " WHERE  ([creationTime][logCreationTime] BETWEEN ? AND ?) AND [localModificationTime][localAvailableTime] >= ? "
                + " AND logLevel >= " + 20000 + "  AND eventAcknowledged = 0"
                + " AND [synchLevel][logType] = " + 5 + " AND eventCode <> 'DataStore.NewCurrentRun'";
            minAvailableTime = manualMinAvailableTime;

            break;

        case ANY_MESSAGE:
            sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber]"
                + " FROM LogEntries"
                + " WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE  ([creationTime][logCreationTime] BETWEEN ? AND ?)"
                + "   AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= ? AND eventAcknowledged = 0)";
            minTimeSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?) "
                + "  AND [localModificationTime][localAvailableTime] >= ?  AND logLevel >= " + 30000 + " AND eventAcknowledged = 0";
            minAvailableTime = anyMinAvailableTime;
            break;

        default:
            throw new IllegalArgumentException("messageType");
        }
        return getLastUnacknLogEntry(timeSpan, messageType, sql, minTimeSql, minAvailableTime, currentTime);
    }
    /**
     * Builds the SELECT for getRecentEntries: the time window always takes the first two
     * placeholders, followed by one placeholder per event code.
     */
    private String getSql(int nrSearchCodes, boolean selectManualLogEntries, boolean displayEventsUseCreationTime) {
        String lastSql = this.lastSql;

        // Chooses which time column the window is applied to; the cache check below also compares
        // this column.
        String displayEventsTime = displayEventsUseCreationTime ? "[creationTime][logCreationTime]" : "[localModificationTime][localAvailableTime]";
        // The cached SQL is reused when its placeholder count equals 2 + nrSearchCodes and it uses
        // the same time column and the same manual-entry variant. Example: 3 codes need 5 '?'.
        if (lastSql != null && TextUtils.countChar(lastSql, '?') == 2 + nrSearchCodes && lastSql.contains(displayEventsTime + " BETWEEN")
            && lastSql.contains(" OR [synchLevel][logType]") == (nrSearchCodes > 0 && selectManualLogEntries))
            return lastSql;

        String[] nrQuestionMarks = Clasz.strings.newArray(nrSearchCodes);
        Arrays.fill(nrQuestionMarks, "?");
        String sql;
        // With codes and manual entries, rows match either a listed code or synch level 5; with
        // codes only, just the codes; with no codes, just synch level 5.
        if (nrSearchCodes > 0 && selectManualLogEntries) {
            sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber]"
                    + " FROM LogEntries"
                    + " WHERE (" + displayEventsTime + " BETWEEN ? AND ?) AND (eventCode IN (" + TextUtils.join(nrQuestionMarks, ",") + ")"
                    + " OR [synchLevel][logType] = " + 5 + ")";
        } else if (nrSearchCodes > 0) {
            sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber]"
                    + " FROM LogEntries"
                    + " WHERE (" + displayEventsTime + " BETWEEN ? AND ?) AND eventCode IN (" + TextUtils.join(nrQuestionMarks, ",") + ")";
        } else {
            sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber]"
                    + " FROM LogEntries"
                    + " WHERE (" + displayEventsTime + " BETWEEN ? AND ?) AND [synchLevel][logType] = " + 5;
        }
        // Replaces the cached SQL; the next call reuses it only when the placeholder count, time
        // column and variant all match.
        this.lastSql = sql;
        return sql;
    }

    public LogEntry[] getRecentEntries(
            final long timeSpan,
            final String[] eventCodeList,
            boolean selectManualLogEntries,
            final long currentTime,
            boolean displayEventsUseCreationTime
        ) throws SQLException
    {
        // No codes and no manual entries means nothing can match, so an empty array is returned
        // without a query.
        if (eventCodeList.length == 0 && !selectManualLogEntries)
            return LogEntry.clasz.emptyArray();

        try {
            return dataSource.getLocal().parse(
                getSql(eventCodeList.length, selectManualLogEntries, displayEventsUseCreationTime),
                (ExtendedPreparedStatement statement) -> {
                    // The window is currentTime - timeSpan to currentTime; event codes fill the
                    // placeholders from index 3 in array order.
                    statement.setTimestamp(1, currentTime - timeSpan);
                    statement.setTimestamp(2, currentTime);

                    for (int i = 0; i < eventCodeList.length; i++) {
                        statement.setString(3 + i, eventCodeList[i]);
                    }
                },
                (ExtendedResultSet rs) -> {
                    return rs.toArray(LogEntry.clasz, rs::error, () -> readRow(rs), Objects::nonNull);
                }
            );
        }
        catch (Exception e) {
            // Any failure is logged and turns into an empty result, so callers cannot tell an
            // error from "no entries".
            log.error(e.getMessage(), e);
            return LogEntry.clasz.emptyArray();
        }
    }

    /**
     * The parameter named notManualMinAvailableTime carries the stored lower bound for whichever
     * Query type is passed, not only NOT_MANUAL_MESSAGE.
     */
    private LogEntry getLastUnacknLogEntry(long timeSpan, final Query messageType, String sql, String minTimeSql, final long notManualMinAvailableTime, final long currentTime) {
        try {
            return dataSource.getLocal().tryExecute(
                (ExtendedConnection connection) -> {
                    long startTime = currentTime - timeSpan;

                    long minAvailableTime;
                    LogEntry lastUnacknLogEntry = null;

                    // Rows must be modified no earlier than the later of the stored bound and the
                    // window start: with a bound of 940000 and a window start of 900000, 940000 is
                    // used.
                    minAvailableTime = Math.max(notManualMinAvailableTime, startTime);

                    try (ExtendedPreparedStatement ps1 = connection.prepareStatement(FewsSqlUtils.decorateSqlWithTimeSpan(sql, minAvailableTime))) {
                        ps1.setTimestamp(1, startTime);
                        ps1.setTimestamp(2, currentTime);
                        ps1.setTimestamp(3, minAvailableTime);

                        if (messageType == Query.MANUAL_MESSAGE) {   // In case of forecaster notes, take into account Info messages also.
                            lastUnacknLogEntry = getMostSevereUnacknowledged(ps1, Level.INFO, lastUnacknLogEntry, true);
                        }

                        // Severity is raised step by step: the WARN query already returns ERROR
                        // and FATAL rows too. If it finds an ERROR entry, the ERROR step keeps it
                        // unchanged and only the FATAL query runs again; if nothing is found,
                        // ERROR and FATAL are skipped.
                        lastUnacknLogEntry = getMostSevereUnacknowledged(ps1, Level.WARN,  lastUnacknLogEntry, messageType != Query.MANUAL_MESSAGE);
                        lastUnacknLogEntry = getMostSevereUnacknowledged(ps1, Level.ERROR, lastUnacknLogEntry, false);
                        lastUnacknLogEntry = getMostSevereUnacknowledged(ps1, Level.FATAL, lastUnacknLogEntry, false);
                    }

                    // Works out the next lower bound from this lookup; it is stored only when the
                    // whole callback succeeds.
                    minAvailableTime = getMinAvailableTime(connection, lastUnacknLogEntry != null, startTime, notManualMinAvailableTime, minTimeSql, currentTime);

                    // Stores the bound in the field for this Query type, so the three query types
                    // never share a bound.
                    switch (messageType) {
                    case NOT_MANUAL_MESSAGE: this.notManualMinAvailableTime = minAvailableTime; break;
                    case MANUAL_MESSAGE: this.manualMinAvailableTime = minAvailableTime; break;
                    case ANY_MESSAGE: this.anyMinAvailableTime = minAvailableTime; break;
                    default: throw new IllegalArgumentException("messageType");
                    }

                    return lastUnacknLogEntry;
                }
            );
        }
        catch (Exception e) {
            // Errors are logged and reported as null, the same result as finding no entry.
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * When an entry was found, returns the earliest local time among matching rows minus one
     * minute; otherwise the current time minus one minute.
     */
    private static long getMinAvailableTime(ExtendedConnection connection, boolean messageFound, long startTime, final long notManualMinAvailableTime, String minTimeSql, final long currentTime)
        throws SQLException
        {
        long now = System.currentTimeMillis();
        if (messageFound) {
            return connection.parseSingleRow(
                minTimeSql,
                (ExtendedPreparedStatement statement) -> {
                    statement.setTimestamp(1, startTime);
                    statement.setTimestamp(2, currentTime);
                    statement.setTimestamp(3, Math.max(notManualMinAvailableTime, startTime));
                },
                (ExtendedResultSet rs) -> {
                    // Worked case: an earliest local time of 1000000 ms gives a bound of 940000. A
                    // null value falls back to now, giving now minus one minute, and the same
                    // value is used when no row comes back.
                    return rs.getTimeStampAsMillis(1, now) - 60 * 1000;
                },
                now - 60 * 1000
            );
         }
        else {
            return now - 60 * 1000;
        }
    }

    /**
     * Reuses ps1, which already has its first three parameters bound; only the level parameter at
     * index 4 changes between calls.
     */
    private static LogEntry getMostSevereUnacknowledged(ExtendedPreparedStatement ps, Level level, LogEntry lastUnacknLogEntry, boolean addMissingLevel) throws Exception {
        // When addMissingLevel is false and nothing was found yet, no query runs and null is
        // returned.
        if (!addMissingLevel && lastUnacknLogEntry == null)
            return null;

        // Log4j intLevel falls as severity rises (FATAL 100, ERROR 200, WARN 300), so <= here
        // means at least as severe.
        if (lastUnacknLogEntry != null && lastUnacknLogEntry.getLevel().intLevel() <= level.intLevel()) {
            // An entry at least this severe has already been found.
            return lastUnacknLogEntry;
        }

        // Binds the integer code, for example 40000 for ERROR, so the query returns rows at that
        // level or more severe.
        ps.setInt(4, LogEntriesTable.toIntLevel(level));
        LogEntry mostSevere = null;
        try (ExtendedResultSet rs = ps.executeQuery()) {
            // Keeps the most severe row in result order; on equal severity a later row replaces
            // the earlier one, and less severe rows are skipped.
            while (rs.next()) {
                if (rs.getInt("eventAcknowledged") != 0)
                    continue;

                Level rsLevel = toLevel(rs.getInt("logLevel"));
                if (mostSevere != null && rsLevel.intLevel() > mostSevere.getLevel().intLevel())
                    continue;

                mostSevere = readRow(rs);
            }
        }

        // When this level's query finds nothing, the entry from the earlier step is kept.
        if (mostSevere == null)
            return lastUnacknLogEntry;

        return mostSevere;
    }

    /**
     * Deletes every entry whose synch level or log type is 5, commits, and returns the number of
     * deleted rows.
     */
    public int deleteAllManualLocalMessages() throws Exception {
        return dataSource.tryExecute(
            "DELETE FROM LogEntries WHERE [synchLevel][logType]=?",
            (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
                statement.setInt(1, 5);
                int deletes = statement.executeUpdate();
                FewsSqlUtils.commit(statement);
                return deletes;
            }
        );
    }

    /**
     * Selects with the given LogEntriesTableSql, collects the globalRowId of each selected row
     * into a deleted-rows set, then deletes through DeletedRowsProcessor. The returned count is
     * what addForEach reports.
     */
    public int deleteLogEntries(LogEntriesTableSql logEntries, String source) throws Exception {
        DeletedRowsProcessor processor = new DeletedRowsProcessor(dataSource, source, new RowIdSet(), Long.MAX_VALUE);

        // The builder is tied to the current global-row-id regeneration time slot and to the given
        // source.
        long timeSlotId = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(timeSlotId, source);

        int count = dataSource.getLocal().parse(
                logEntries.getSql(),
                (ExtendedPreparedStatement statement) -> {
                    setParameters(logEntries, statement);},
                (ExtendedResultSet rs) -> {
                    return deletedRowsBuilder.addForEach("LOGENTRIES", "globalRowId", rs);}
        );

        // The delete and its logged result happen only when at least one row was selected; the
        // builder is finished with a new global row id.
        if (!deletedRowsBuilder.isEmpty())
            log.info(processor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataSource))));

        return count;
    }

    /**
     * Finds unprocessed entries modified after the given time whose event code matches; the result
     * has at most one key, the code exactly as given, and is empty when no row matches.
     */
    public Map<String, RowIdSet> getMatchingLogEntriesGlobalRowIdsByEventCode(String eventCode, long lastModificationTime) throws SQLException {
        Map<String,RowIdSet> res=new HashMap<>();
        // A code without '*' is matched exactly; otherwise it is matched with LIKE.
        if (!eventCode.contains("*")) {
            dataSource.executeQuery(
                "SELECT globalRowId FROM LogEntries WHERE eventProcessed = 0 AND localModificationTime > ? AND eventCode=?",
                (ExtendedPreparedStatement ps) -> {
                    ps.setTimestamp("localModificationTime", lastModificationTime);
                    ps.setString("eventCode", eventCode);
                },
                (ExtendedResultSet rs) -> {
                    while (rs.next()) {
                    final String code = eventCode;
                    res.computeIfAbsent(code, string -> new RowIdSet()).add(rs.getLong("globalRowId"));
                    }
                }
            );
        }
        else {
            // For example Import.* becomes the LIKE pattern Import.%.
            dataSource.executeQuery(
                "SELECT globalRowId FROM LogEntries WHERE eventProcessed = 0 AND localModificationTime > ? AND eventCode LIKE ?",
                (ExtendedPreparedStatement ps) -> {
                    ps.setTimestamp("localModificationTime", lastModificationTime);
                    ps.setString("eventCode", eventCode.replace('*', '%'));   // * = any character or any set of characters
                },
                (ExtendedResultSet rs) -> {
                    while (rs.next()) {
                        final String code=eventCode;
                        res.computeIfAbsent(code, string -> new RowIdSet()).add(rs.getLong("globalRowId"));
                    }
                }
            );
        }
        return res;
    }

    /**
     * Marks rows processed by global row id in chunks of 20, all as one batch with a single
     * commit; an empty set returns without a query.
     */
    public void markProcessed(final RowIdSet rowIds) throws SQLException {
        if (rowIds.isEmpty())
            return;

        final int batchSize = 20;
        dataSource.execute(
            "UPDATE LogEntries SET eventProcessed = 1 WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            (ExtendedPreparedStatement ps) -> {
                // A short last chunk is padded by repeating its first id, which leaves the IN list
                // unchanged: 45 ids give chunks of 20, 20 and 5, and the last one binds its first
                // id 16 times.
                rowIds.forEachChunk(batchSize, (long[] batch) -> {
                    int parameterIndex = ps.findParameter("globalRowId");
                    int batchSize2 = batch.length;
                    // always assign parameterCount values - first value is repeated to fill last batch
                    for (int i = 0; i < batchSize; i++)
                        ps.setLong(parameterIndex + i, i < batchSize2 ? batch[i] : batch[0]);
                    FewsSqlUtils.addUpdateBatch(ps);
                });
                ps.executeBatch();
                FewsSqlUtils.commit(ps);
            }
        );
    }

    /**
     * Fetches entries by global row id in chunks of 20, one query per chunk, and returns them
     * sorted by creation time. With retrieveAllColumns false, only key columns are read.
     */
    public LogEntry[] getLogEventProcessorEmailAlertLogEntries(
        final RowIdSet rowIds,
        final boolean retrieveAllColumns
    ) throws SQLException {
        final ArrayList<LogEntry> list = new ArrayList<>();
        // The one builder is not reset between rows, so each row must set every field its branch
        // uses, or values from an earlier row carry over.
        final LogEntry.Builder logEntryBuilder = new LogEntry.Builder();

        // Chunks are padded like markProcessed pads them; padding repeats an id, so no row is
        // returned twice from one chunk.
        rowIds.forEachChunk(20, (long[] batch) -> {
            String sql =
                retrieveAllColumns ?
                    "SELECT globalRowId, taskRunId, logEntryId, creationTime, logLevel, synchLevel, logMessage, " +
                    "expiryTime, eventCode, moduleInstanceId, localModificationTime, eventAcknowledged, eventProcessed " +
                    "FROM LogEntries WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" :
                    "SELECT globalRowId, taskRunId, logEntryId, creationTime " +
                    "FROM LogEntries WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
            ;

            dataSource.executeQuery(
                sql,
                (ExtendedPreparedStatement ps) -> {
                    int batchLength = batch.length;
                    for (int i = 0; i < 20; i++) // always assign 20 values to fill statement, the first value is repeated to fill last batch
                        ps.setLong(i + 1, i < batchLength ? batch[i] : batch[0]);
                },
                (ExtendedResultSet resultSet) -> {
                    while (resultSet.next()) {
                        logEntryBuilder.setDecoratedTaskRunId(resultSet.getString("taskRunId"));
                        logEntryBuilder.setId(resultSet.getInt("logEntryId"));
                        logEntryBuilder.setCreationTime(resultSet.getTimeStampAsMillis("creationTime"));
                        logEntryBuilder.setGlobalRowId(resultSet.getLong("globalRowId"));
                        if (retrieveAllColumns) {
                            logEntryBuilder.setLevel(LogEntriesTable.toLevel(resultSet.getInt("logLevel")));
                            logEntryBuilder.setSynchLevel(resultSet.getInt("synchLevel"));
                            logEntryBuilder.setMessage(resultSet.getString("logMessage"));
                            logEntryBuilder.setExpiryTime(resultSet.getTimeStampAsMillis("expiryTime"));
                            logEntryBuilder.setEventCode(resultSet.getString("eventCode"));
                            logEntryBuilder.setModuleInstanceId(resultSet.getString("moduleInstanceId"));
                            // The event time is filled from localModificationTime, not from a
                            // separate event-time column.
                            logEntryBuilder.setEventTime(resultSet.getTimeStampAsMillis("localModificationTime"));
                            logEntryBuilder.setEventAcknowledged(resultSet.getInt("eventAcknowledged") == 1);
                            logEntryBuilder.setProcessed(resultSet.getInt("eventProcessed") == 1);
                        }
                        else {
                            // Key-only rows get INFO and an expiry time of 0.
                            logEntryBuilder.setLevel(Level.INFO); // only the key columns were read, placeholder values for the rest
                            logEntryBuilder.setExpiryTime(0L);
                        }
                        list.add(logEntryBuilder.build());
                    }
                }
            );
        });

        LogEntry[] logEntries = LogEntriesTable.logEntries.newArrayFrom(list);
        // Results arrive in chunk order, so they are sorted by ascending creation time; comparing
        // the long difference's sign avoids the overflow a cast to int could cause.
        Arrays.sort(logEntries, (LogEntry o1, LogEntry o2) -> {
            // order by creation time, ascending
            long result = o1.getCreationTime() - o2.getCreationTime();
            if (result != 0)
                return (result < 0) ? -1 : 1;
            return 0;
        });

        return logEntries;
    }
}
