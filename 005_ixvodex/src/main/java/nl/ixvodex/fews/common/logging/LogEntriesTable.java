/*
 * Stores and reads log entries in a LogEntries database table. Inserts give each entry a
 * logEntryId that is unique within its task run, taken from a cache that holds the next free id
 * and is filled from recent rows and from MAX queries; after a unique-key clash the cache is
 * emptied and the insert is tried once more. Readers build SQL through LogEntriesTableSql or
 * inline strings, and readRow turns each row into a LogEntry; extra fields travel as XML in the
 * message column. Other methods acknowledge, mark processed, expire and delete rows. They also
 * find the most severe unacknowledged entry, using a stored lower time bound per query type to
 * narrow later scans.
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
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides basic services for the LogEntries table.
 */
public class LogEntriesTable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Used at the end of getLogEventProcessorEmailAlertLogEntries to turn the collected list into
     * a typed array.
     */
    private static final Clasz<LogEntry> logEntries = Clasz.get(LogEntry.class);

    private final ExtendedDataSource dataSource;
    /**
     * Shared committer for inserts, keyed on the taskRunId and logEntryId columns; acknowledge and
     * acknowledgeAll create their own committers instead.
     */
    private final Committer committer;
    /**
     * Maps a decorated task run id to the next logEntryId to hand out. Insertion order matters:
     * newLogId and setNewLogId remove and re-put a key to make it newest, and newLogId evicts the
     * oldest key once more than 1000 are held. Guarded by the instance monitor.
     */
    private final Map<String, Integer> newLogIdPerTaskRunId = new LinkedHashMap<String, Integer>(1000);
    /**
     * Becomes true on the first newLogId call so the seeding query from recent rows runs once per
     * instance, even after afterStorageReplaced clears the map.
     */
    private boolean anyLogIdGenerated = false;
    /**
     * When set, forecaster-note queries are not limited by period in SQL; getForecasterNotes
     * filters them by event time in memory instead.
     */
    private boolean useForecasterNoteEventTime = false;

    /**
     * Holds twenty UPDATE statements; the entry at index i has i + 1 placeholders, so
     * markProcessed(RowIdSet) can pick a statement that exactly fits a chunk of 1 to 20 row ids.
     */
    private static final String[] SET_PROCESSED_SQL = new String[20];
    static {
        String[] params = new String[20];
        Arrays.fill(params, "?");

        // Example: at i = 2 the join covers params[0..2], giving "globalRowId IN (?,?,?)".
        for (int i = 0; i < SET_PROCESSED_SQL.length; i++)
            SET_PROCESSED_SQL[i] = "UPDATE LogEntries SET eventProcessed = 1 WHERE globalRowId IN ("+TextUtils.join(params, 0, i + 1, ",")+")";
    }

    /**
     * Selects which log types getLastUnacknLogEntry considers: all, only those whose type column
     * is not 5, or only type 5.
     */
    public enum Query {
        ANY_MESSAGE,
        NOT_MANUAL_MESSAGE,
        MANUAL_MESSAGE;
    }

    /**
     * Creates a LogEntriesTable on the given data source.
     *
     * @param dataSource Database where the LogEntries table is stored.
     */
    public LogEntriesTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // Single-table committer keyed on taskRunId and logEntryId; privateAddAll passes it the
        // task run id of the batch it commits.
        committer = new Committer("LogEntries", "taskRunId", "logEntryId");
    }

    public void checkKeysAndIndices() throws SQLException {
        // Key and index checks are skipped for vjdbc data sources and for embedded local
        // databases.
        if (dataSource instanceof VjdbcExtendedDataSource) return;
        if (dataSource.getLocal().isEmbedded()) return;

        // Checks the composite primary key, the flagged index on globalRowId and plain indices on
        // the columns the queries below filter on.
        FewsSqlUtils.checkPrimaryKey(dataSource, "LogEntries", "taskRunId", "logEntryId");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "creationTime");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "eventProcessed");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "LogEntries", false, "logLevel");

        // Also checks that no conflicting index exists on synchLevel.
        FewsSqlUtils.checkForConflictingIndex(dataSource, "LogEntries", "synchLevel");
    }

    /**
     * Returns the next logEntryId for a task run and records the one after it, so repeated calls
     * for one run need no query. Synchronized because the cache map and the seeding flag are
     * shared between threads.
     */
    private synchronized int newLogId(String decoratedTaskRunId, final ExtendedConnection connection) throws SQLException {
        if (!anyLogIdGenerated) {
            // Runs only if the table has a creationTime column. It seeds the cache with
            // MAX(logEntryId) + 1 for every task run that has rows created in the 600000 ms (ten
            // minutes) before the transaction started. Example: a run whose newest id is 41 is
            // stored as 42.
            if (dataSource.getTableMetaData("LogEntries").containsColumn("creationTime"))
                connection.executeQuery(
                        "SELECT taskRunId, MAX(logEntryId) AS logEntryId FROM LogEntries WHERE creationTime > ? GROUP BY taskRunId",
                        ps -> ps.setTimestamp("creationTime", connection.getTransactionStartTime() - 600000L),
                        rs -> rs.forEach(() -> CollectionUtils.extend(newLogIdPerTaskRunId, rs.getString("taskRunId"), rs.getInt("logEntryId") + 1)));
            anyLogIdGenerated = true;
        }

        // Removing and re-putting the key on a hit moves it to the newest position, so runs in
        // active use are the last to be evicted.
        Integer nextLogId = newLogIdPerTaskRunId.remove(decoratedTaskRunId);
        if (nextLogId != null) {
            newLogIdPerTaskRunId.put(decoratedTaskRunId, nextLogId + 1);
            return nextLogId;
        }

        // On a cache miss the highest stored id for the run is read, with -1 as the fallback value
        // given to parseSingleRow, so that case yields 0 as the first id.
        final Integer previousMaxLogId = connection.parseSingleRow(
                "SELECT MAX(logEntryId) FROM LogEntries WHERE taskRunId = ?",
                ps -> ps.setString("taskRunId", decoratedTaskRunId),
                rs -> rs.getInt(1),
                -1);

        // Keeps the cache bounded. Once it holds more than 1000 runs, the first key in iteration
        // order, which is the least recently stored, is dropped before the new key goes in.
        if (newLogIdPerTaskRunId.size() > 1000) {
            Iterator<Map.Entry<String, Integer>> iter = newLogIdPerTaskRunId.entrySet().iterator();
            iter.next();
            iter.remove();
        }
        // Example: if the stored maximum is 7, this call returns 8 and leaves 9 in the cache for
        // the next entry of the same run.
        newLogIdPerTaskRunId.put(decoratedTaskRunId, previousMaxLogId + 2);

        return previousMaxLogId + 1;
    }

    /**
     * Overrides the next id for a run; the remove before put makes the key newest in the eviction
     * order.
     */
    public synchronized void setNewLogId(String decoratedTaskRunId, int newLogId) {
        newLogIdPerTaskRunId.remove(decoratedTaskRunId);
        newLogIdPerTaskRunId.put(decoratedTaskRunId, newLogId);
    }

    /////////////////////////////////////////////////
    // Add
    /////////////////////////////////////////////////

    /** Add entries */
    public void addAll(final LogEntry[] logEntries) throws Exception {
        // All entries must share one decorated task run id, because privateAddAll commits by the
        // id of the first entry.
        Arguments.require.allEquals(logEntries, LogEntry::getDecoratedTaskRunId);

        // On a unique-key clash the id cache may be stale, for example when another writer
        // inserted rows for the same run. Clearing it makes newLogId read the maxima again, and
        // the batch is retried once; a second failure is thrown to the caller.
        try {
            privateAddAll(logEntries);
        } catch (SQLUniqueConstraintViolationException uniqueConstraintViolationException) {
            synchronized (this) {
                newLogIdPerTaskRunId.clear();
            }
            privateAddAll(logEntries);
        }
    }

    private void privateAddAll(final LogEntry[] logEntries) throws Exception {
        // Column list with bracketed alternative names; the ExtendedPreparedStatement lookups in
        // setParameters, such as findParameter("synchLevel", "logType"), address whichever name
        // applies.
        final String sql = "INSERT INTO LogEntries (logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], logLevel, eventCode,  eventAcknowledged, eventProcessed[, buildNumber], logMessage, expiryTime [, logCreationTime])";
        dataSource.execute(sql, (Consumer<ExtendedPreparedStatement>) ps -> {
            // Each entry gets a fresh id from newLogId inside setParameters. Since setParameters
            // returns true, every entry is added to the batch along with its creation time.
            for (LogEntry logEntry : logEntries)
                if (setParameters(ps, logEntry))
                    FewsSqlUtils.addInsertBatch(ps, logEntry.getCreationTime());

            ps.executeBatch();
            // Commits the batch; then sinceLocalUpdateElapsedTime restarts so callers can see how
            // long ago the last local insert finished.
            committer.commitAndDownload(ps, logEntries[0].getDecoratedTaskRunId());
            sinceLocalUpdateElapsedTime = ElapsedTime.start();
        });
    }

    /**
     * Streams entries from the reader and inserts them in chunks, flushing after 100 entries or
     * once their summed memory size reaches 1 MiB. Example: with entries of 20480 bytes each, the
     * 52nd entry brings the total to 1064960 bytes and triggers a flush. Each chunk goes through
     * addAll(LogEntry[]), so all entries in a chunk must share one task run id.
     */
    public void addAll(TemporaryLogReader reader) throws Exception {
        ArrayBuilder<LogEntry> arrayBuilder = LogEntry.clasz.newArrayBuilder();

        LogEntry logEntry;
        int size = 0;
        long totalSize = 0;

        while ((logEntry = reader.read()) != null) {
            arrayBuilder.add(logEntry);
            size++;
            totalSize += logEntry.getMemorySize();
            if (size >= 100 || totalSize >= 1024 * 1024) {
                addAll(arrayBuilder.build());
                size = 0;
                totalSize = 0;
                arrayBuilder.clear();
            }
        }

        // Flushes the final partial chunk; an empty reader inserts nothing.
        if (size > 0)
            addAll(arrayBuilder.build());
    }

    public void setUseForecastNoteEventTime(boolean useForecasterNoteEventTime) {
        this.useForecasterNoteEventTime = useForecasterNoteEventTime;
    }

    /////////////////////////////////////////////////
    // LogEntries Loaders
    /////////////////////////////////////////////////

    public LogEntry[] getAll() throws Exception {
        if (log.isDebugEnabled()) log.debug("getAll()");

        // A builder with no filters set, so every row of the table is read.
        LogEntriesTableSql sql = new LogEntriesTableSql.Builder().build();

        return getLogEntries(sql);
    }

    public LogEntry[] getForecasterNotes() throws Exception {
        if (log.isDebugEnabled()) log.debug("getForecasterNotes()");

        // Reads all rows of log type 5. A null area filter keeps every entry that carries
        // XML-packed fields, whatever its area.
        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), null, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(Period period) throws Exception {
        Arguments.require.notNull(period);

        if (log.isDebugEnabled()) log.debug("getForecasterNotes period = " + period);

        return getForecasterNotes(getForecasterNotesLogEntries(5, period), null, period);
    }

    public LogEntry[] getForecasterNotesWithoutArea() throws Exception {
        if (log.isDebugEnabled()) log.debug("getForecasterNotesWithoutArea()");

        // An empty area array keeps only entries whose area id is null or empty.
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

        // Wraps the single area in an array, so only entries of exactly that area are kept.
        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), new String[] {areaId}, Period.ANY_TIME);
   }

   public LogEntry[] getForecasterNotes(String areaId, Period period) throws Exception {
        Arguments.require.notNull(areaId)
                .notNull(period);

        if (log.isDebugEnabled()) log.debug("getForecasterNotes " +
                " areaId = " + areaId +
                " period = " + period);

        return getForecasterNotes(getForecasterNotesLogEntries(5, period), new String[] {areaId}, period);
    }

    public LogEntry[] getForecasterNotes(String[] areaId) throws Exception {
        // Unlike the single-area forms, the array must be non-null and non-empty; an empty array
        // is only produced by the WithoutArea methods.
        Arguments.require.notNullAndNotEmpty(areaId);

        if (log.isDebugEnabled()) log.debug("getForecasterNotes " +
                " areaId's= " + TextUtils.join(areaId, ','));

        return getForecasterNotes(getForecasterNotesLogEntries(5, Period.ANY_TIME), areaId, Period.ANY_TIME);
    }

    public LogEntry[] getForecasterNotes(String[] areaId, Period period) throws Exception {
        Arguments.require.notNullAndNotEmpty(areaId)
                .notNull(period);

        if (log.isDebugEnabled()) log.debug("getForecasterNotes " +
                " areaId's= " + TextUtils.join(areaId, ',') +
                "  period = " + period);

        return getForecasterNotes(getForecasterNotesLogEntries(5, period), areaId, period);
    }

    /**
     * Builds the SQL for one log type. For type 5 with event-time mode on, the period is left out
     * of the SQL, because the in-memory filter in getForecasterNotes(LogEntry[], String[], Period)
     * then applies it to the event time.
     */
    private LogEntry[] getForecasterNotesLogEntries(int logType, Period period) throws Exception {
        LogEntriesTableSql sql;

        if (useForecasterNoteEventTime && logType == 5)
            sql = new LogEntriesTableSql.Builder().logType(5).build();
        else
            sql = new LogEntriesTableSql.Builder().logType(logType).period(period).build();

        return getLogEntries(sql);
    }

    /**
     * With no requests, a single query runs on period and level. Otherwise one query runs per
     * request, each request used as a wildcard event code, and the results are merged into one
     * set, so duplicates are dropped as far as LogEntry equality allows.
     */
    public Set<LogEntry> getLogEntries(Period period, Set<String> requests, Level logLevel) throws Exception {
        Set<LogEntry> logEntrySet = new HashSet<>();
        LogEntriesTableSql.Builder logEntriesTableSqlBuilder;
        if (!requests.isEmpty()) {
            for (String request : requests) {
                logEntriesTableSqlBuilder = getBuilderWithPeriodAndLevel(period, logLevel);
                logEntriesTableSqlBuilder.setEventCodeWithWildCard(request);
                logEntrySet.addAll(Arrays.asList(getLogEntries(logEntriesTableSqlBuilder.build())));
            }
            return logEntrySet;
        }
        logEntriesTableSqlBuilder = getBuilderWithPeriodAndLevel(period, logLevel);
        logEntrySet.addAll(Arrays.asList(getLogEntries(logEntriesTableSqlBuilder.build())));
        return logEntrySet;
    }

    /**
     * The level filter is added only when a level is given; a null level leaves the query
     * unfiltered by level.
     */
    private static LogEntriesTableSql.Builder getBuilderWithPeriodAndLevel(Period period, Level logLevel) {
        LogEntriesTableSql.Builder logEntriesTableSqlBuilder = new LogEntriesTableSql.Builder().period(period);
        if (logLevel != null)
            logEntriesTableSqlBuilder =  logEntriesTableSqlBuilder.logLevel(logLevel, true);
        return logEntriesTableSqlBuilder;
    }

    /**
     * Runs a built query on the local database, applying fetch size and max rows only when the SQL
     * object sets them. Every row goes through readRow, and the nonNull filter passed to toArray
     * drops null results.
     */
    public LogEntry[] getLogEntries(LogEntriesTableSql sql) throws Exception {
        return dataSource.getLocal().parse(sql.getSql(),
                ps -> {
                    setParameters(sql, ps);
                    if (sql.hasFetchSize()) ps.setFetchSize(sql.getFetchSize());
                    if (sql.hasMaxRows()) ps.setMaxRows(sql.getMaxRows());
                },
                rs -> rs.toArray(LogEntry.clasz, rs::error, () -> readRow(rs), Objects::nonNull));
    }

    /**
     * Binds parameters by position starting at 1. Level values are stored as integers in the
     * table, so they are converted first; for example WARN is bound as 30000.
     */
    private static void setParameters(LogEntriesTableSql sql, ExtendedPreparedStatement ps) throws SQLException {
        Object[] parameters = sql.getParameters();
        int i = 0;
        for (int j = parameters.length; i < j; ++i) {
            Object parameter = parameters[i];
            if (parameter instanceof Level) parameter = LogEntriesTable.toIntLevel((Level) parameter);
            //noinspection argument.type.incompatible
            ps.setObject(i + 1, parameter);
        }
    }

    /**
     * Maps one result row to a LogEntry. The pair lookups via findColumn pick whichever
     * alternative column name the result set has.
     */
    private static LogEntry readRow(ExtendedResultSet rs) throws Exception {
        final String decoratedTaskRunId = rs.getString("taskRunId");
        final int logEntryId = rs.getInt("logEntryId");
        final String moduleInstanceId = rs.getString("moduleInstanceId");
        final int synchLevel = rs.getInt(rs.findColumn("synchLevel", "logType"));
        final long creationTime = rs.getTimeStampAsMillis(rs.findColumn("creationTime", "logCreationTime"));
        final Level logLevel = toLevel(rs.getInt("logLevel"));
        final String eventCode = rs.getString("eventCode");
        final boolean eventAcknowledged = rs.getInt("eventAcknowledged") != 0;
        final boolean eventProcessed = rs.getInt("eventProcessed") != 0;
        // A missing build number reads as -1, and a missing expiry time reads as
        // DateUtils.YEAR2100.
        final int buildNumber = rs.getInt("buildNumber", -1);
        final String logMessage;
        try (Reader r = rs.getCharacterStream("logMessage")) {
            logMessage = IOUtils.toString(r, new char[1024]);
        }
        final long expiryTime = rs.getTimeStampAsMillis("expiryTime", DateUtils.YEAR2100);

        LogEntry.Builder builder = new LogEntry.Builder();
        // Type-0 rows and messages that are not XML are taken as plain text. Otherwise the message
        // is XML written by setParameters, and unmarshalling it restores the message plus the
        // extra fields into the builder.
        if (synchLevel == 0 || !IOUtils.isXml(logMessage))
            builder.setMessage(logMessage);
        else
            new LogEntriesXmlClob().unmarshal(logMessage, builder);

        // Column values are applied after the XML so that they take precedence for these fields.
        builder.setDecoratedTaskRunId(decoratedTaskRunId)
                .setId(logEntryId)
                .setSynchLevel(synchLevel)
                .setCreationTime(creationTime)
                .setLevel(logLevel)
                .setModuleInstanceId(moduleInstanceId)
                .setEventCode(eventCode)
                .setEventAcknowledged(eventAcknowledged)
                .setProcessed(eventProcessed)
                .setBuildNumber(buildNumber)
                .setExpiryTime(expiryTime);

        return builder.build();
    }

    /**
     * Keeps only entries with XML-packed fields, then filters by event time and area. Event time
     * is checked only in event-time mode with a bounded period. A null area array keeps every
     * area. An empty array keeps only entries with no area. Otherwise the entry's area must be in
     * the array. Example: for areaId {"A"}, an entry with area "B" or with no area is dropped.
     */
    private LogEntry[] getForecasterNotes(LogEntry[] entries, String[] areaId, Period period) {
        boolean hasEventTime = useForecasterNoteEventTime && period != Period.ANY_TIME;

        ArrayBuilder<LogEntry> ab = LogEntry.clasz.newArrayBuilder();
        for (final LogEntry entry : entries)
            if (isXmlClobRequired(entry))
                if (areaId == null && !hasEventTime)
                    ab.add(entry);
                else if (!hasEventTime || period.contains(entry.getEventTime()))
                    if (areaId == null)
                        ab.add(entry);
                    else if (areaId.length < 1 && (entry.getAreaId() == null || entry.getAreaId().isEmpty()))
                        ab.add(entry);
                    else if (entry.getAreaId() != null && !entry.getAreaId().isEmpty() && StringArrayUtils.contains(areaId, entry.getAreaId()))
                        ab.add(entry);

        return ab.build();
    }

    /**
     * Updates rows by their key pair in batches of 1000, each batch run and committed as its own
     * statement. Example: 2500 entries give batches of 1000, 1000 and 500. An empty array returns
     * without touching the database.
     */
    public void markProcessed(final LogEntry[] entries) throws SQLException {
        if (entries.length == 0) return;

        final int batchSize = 1000;

        for (int i = 0, entriesLength = entries.length; i < entriesLength; i += batchSize) {
            final int fromIndex = i;
            dataSource.execute("UPDATE LogEntries SET eventProcessed = 1 WHERE logEntryId=? AND taskRunId=?",
                    (Consumer<ExtendedPreparedStatement>) ps -> {
                        // The upper bound is clamped to the array length, so the last batch may be
                        // short.
                        for (int j = fromIndex, jn = Math.min(entriesLength, fromIndex + batchSize); j < jn; j++) {
                            LogEntry entry = entries[j];
                            ps.setInt("logEntryId", entry.getId());
                            ps.setString("taskRunId", entry.getDecoratedTaskRunId());
                            FewsSqlUtils.addUpdateBatch(ps);
                        }
                        ps.executeBatch();
                        FewsSqlUtils.commit(ps);
                    });
        }
    }

    /////////////////////////////////////////////////
    // Set parameters
    /////////////////////////////////////////////////

    private boolean setParameters(final ExtendedPreparedStatement ps, LogEntry logEntry) throws SQLException {
        final String decoratedTaskRunId = logEntry.getDecoratedTaskRunId();
        final int logEntryId = newLogId(decoratedTaskRunId, ps.getConnection());
        ps.setString("taskRunId", decoratedTaskRunId);
        ps.setInt("logEntryId", logEntryId);
        ps.setString("moduleInstanceId", logEntry.getModuleInstanceId());
        ps.setInt(ps.findParameter("synchLevel", "logType"), logEntry.getSynchLevel());
        ps.setInt("logLevel", toIntLevel(logEntry.getLevel()));
        ps.setString("eventCode", logEntry.getEventCode());
        ps.setInt("eventAcknowledged", logEntry.isAcknowledged() ? 1 : 0);
        ps.setInt("eventProcessed", logEntry.isProcessed() ? 1 : 0);
        ps.setInt("buildNumber", logEntry.getBuildNumber());

        // Entries with user, topology node, template or event time must be stored as XML, because
        // the table has no columns for those fields; readRow reverses this.
        if (isXmlClobRequired(logEntry)) {
            LogEntriesXmlClob xmlClob = new LogEntriesXmlClob();
            try {
                ps.setString("logMessage", xmlClob.marshal(logEntry));
            } catch (IOException exception) {
                // Should never happen since writing XML to a string
                throw new SQLException(exception.getMessage(), exception);
            }
        } else {
            ps.setString("logMessage", logEntry.getMessage());
        }

        ps.setTimestamp("expiryTime", logEntry.getExpiryTime());
        // The creation time goes to whichever of creationTime or logCreationTime the statement
        // has.
        ps.setTimestamp(ps.findParameter("creationTime", "logCreationTime"), logEntry.getCreationTime());

        return true;
    }

    /**
     * Inverse of toIntLevel: the table stores levels as multiples of 10000, with TRACE at 0 and
     * FATAL at 50000. Any other value throws IllegalArgumentException.
     */
    public static Level toLevel(int level) {
        switch (level) {
            case 20000:
                return Level.INFO;
            case 30000:
                return Level.WARN;
            case 40000:
                return Level.ERROR;
            case 50000:
                return Level.FATAL;
            case 10000:
                return Level.DEBUG;
            case 0:
                return Level.TRACE;
        }
        throw new IllegalArgumentException("unknown " + level);
    }

    /**
     * Levels other than the six standard ones, such as custom log4j levels, throw
     * IllegalArgumentException; comparison is by identity with the Level constants.
     */
    public static int toIntLevel(Level level) {
        Arguments.require.notNull(level);
        if (level == Level.FATAL)
            return  50000;
        else if (level == Level.ERROR)
            return  40000;
        else if (level == Level.WARN)
            return 30000;
        else if (level == Level.INFO)
            return 20000;
        else if (level == Level.DEBUG)
            return 10000;
        else if (level == Level.TRACE)
            return 0;

        throw new IllegalArgumentException("unknown " + level);
    }

    /**
     * Same mapping as toLevel, written as an if chain.
     */
    public static Level intToLevel(int level) {
        if (level == 50000)
            return  Level.FATAL;
        else if (level == 40000)
            return  Level.ERROR;
        else if (level == 30000)
            return Level.WARN;
        else if (level == 20000)
            return Level.INFO;
        else if (level == 10000)
            return Level.DEBUG;
        else if (level == 0)
            return Level.TRACE;

        throw new IllegalArgumentException("unknown " + level);
    }

    /**
     * True when any field without its own table column is set; Long.MIN_VALUE marks an unset event
     * time.
     */
    public static boolean isXmlClobRequired (LogEntry logEntry) {
        return      logEntry.getUserId() != null ||
                logEntry.getTopologyNodeId() != null ||
                logEntry.getTemplateId() != null ||
                logEntry.getEventTime() != Long.MIN_VALUE;
    }

    public int acknowledgeAll(Period period) throws Exception {
        // Narrows the period to the range the database can store as timestamps before using it as
        // query bounds.
        period = period.getCommon(dataSource.getSupportedTimeStampPeriod());

        final Period finalPeriod = period;
        return dataSource.tryExecute(
                "UPDATE LogEntries " +
                        "SET eventAcknowledged = 1 " +
                        " WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?)" +
                        " AND (eventAcknowledged IS NULL OR eventAcknowledged = 0)",
                ps -> {
                    // The second placeholder comes right after the first, so its index is the
                    // first one's index plus one.
                    String creationTime = ps.findParameter("creationTime", "logCreationTime");
                    ps.setTimestamp(creationTime, finalPeriod.getStartTime());
                    ps.setTimestamp(ps.findParameter(creationTime) + 1, finalPeriod.getEndTime());
                    int count = FewsSqlUtils.countExecuteUpdate(ps);
                    // Commits only when rows changed; the return value is the number of newly
                    // acknowledged rows.
                    if (count == 0)
                        return 0;
                    new Committer("LogEntries").commitAndDownload(ps);
                    return count;
                });
    }

    /**
     * All keys must belong to one task run; the id of the first key is bound for every row, and
     * the commit uses it as well.
     */
    public void acknowledge(final LogEntry.Key[] ids) throws Exception {
        Arguments.require.notNullAndNotEmpty(ids)
                .allEquals(ids, LogEntry.Key::getDecoratedTaskRunId);

        String sql = "UPDATE LogEntries SET eventAcknowledged = 1 WHERE taskRunId = ? AND logEntryId = ?";
        dataSource.execute(sql, (Consumer<ExtendedPreparedStatement>) ps -> {
            String decoratedTaskRunId = ids[0].getDecoratedTaskRunId();
            for (LogEntry.Key id : ids) {
                ps.setString("taskRunId", decoratedTaskRunId);
                ps.setInt("logEntryId", id.getId());
                FewsSqlUtils.addUpdateBatch(ps);
            }

            ps.executeBatch();
            new Committer("LogEntries", "taskRunId", "logEntryId")
                    .commitAndDownload(ps, decoratedTaskRunId);
        });
    }

    /**
     * Runs caller-supplied SQL. Only String, Integer and Date parameters are bound, a Date as a
     * timestamp of its milliseconds; any other type, including null, throws
     * IllegalArgumentException. Each row comes back as an Object array holding every column in
     * order.
     */
    public Object[][] getLogEntries(String strSql, final ArrayList<Object> parameters) throws Exception {
        return dataSource.getLocal().parse(strSql, ps -> {
            for (int i = 0; i < parameters.size(); i++) {
                final int index = i + 1;
                Object value = parameters.get(i);
                if (value instanceof String)
                    ps.setString(index, (String) value);
                else if (value instanceof Integer)
                    ps.setInt(index, (Integer) value);
                else if (value instanceof Date)
                    ps.setTimestamp(index, ((Date) value).getTime());
                else
                    throw new IllegalArgumentException("Unsupported parameter value type: " + value);
            }
        }, resultSet -> {
            ArrayList<Object[]> list = new ArrayList<Object[]>();

            final int columnCount = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                Object[] row = new Object[columnCount];
                for (int i = 0; i < row.length; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                list.add(row);
            }
            return list.toArray(new Object[list.size()][2]);
        });
    }

    public Map<String, ArrayList<LogEntry>> getSortedForecasterNotes(String[] areaIds, Period period) throws Exception {
        return processResultSet(getForecasterNotes(areaIds, period));
    }

    /**
     * Groups entries by area id and skips entries with an empty area. Any exception while
     * grouping, including one from a null area id, is rethrown as an IOException.
     */
    public static Map<String, ArrayList<LogEntry>> processResultSet(final LogEntry[] entries) throws Exception {
        Map<String, ArrayList<LogEntry>> noteMap = new HashMap<String, ArrayList<LogEntry>>();
        for (final LogEntry entry : entries) {
            try {
                if (!entry.getAreaId().isEmpty())
                    noteMap.computeIfAbsent(entry.getAreaId(), k -> new ArrayList<>()).add(entry);
            } catch (Exception exception) {
                throw new IOException("Failed to create log entry");
            }
        }
        return noteMap;
    }

    /**
     * Empties the id cache; newLogId then reads each run's maximum from the new storage.
     */
    public synchronized void afterStorageReplaced() {
        newLogIdPerTaskRunId.clear();
    }

    /////////////////////////////////////////////////
    // Statistics and housekeeping information
    /////////////////////////////////////////////////

    /**
     * Get the level of the most severe unacknowledged log added to the time span.
     *
     * @param timeSpanMs The time span before endTime in milliseconds.
     * @param endTime    The end of the required time span.
     * @return The most severe level of the unacknowledged logs added during the time span or
     * null if no logs are available.
     */

    @Deprecated
    public Level getLastUnacknLogLevel(long timeSpanMs, long endTime) throws SQLException {
        // Searches all message types and returns only the level of the entry found.
        LogEntry entry = getLastUnacknLogEntry(timeSpanMs, Query.ANY_MESSAGE, endTime);
        return entry != null ? entry.getLevel() : null;
    }

    /**
     * Returns number of records currently available in LogEntries table.
     *
     * @return the number of log entries stored in the LogEntries table, or -1
     * if a SQLException occurs.
     */
    public int getRecordCount() {
        try {
            // Counts all rows; a SQLException is logged and reported as -1.
            return dataSource.getLocal().getInt("SELECT count(*) FROM LogEntries");
        } catch (SQLException e) {
            log.error(e);
            return -1;
        }
    }

    /**
     * Restarted by privateAddAll after each committed insert.
     */
    private volatile ElapsedTime sinceLocalUpdateElapsedTime = ElapsedTime.start();
    public ElapsedTime getSinceLocalUpdateElapsedTime() {
        return sinceLocalUpdateElapsedTime;
    }

    public void updateExpiryTimes(String taskRunId, long expiryTime) {
        String sql = "UPDATE LogEntries SET expiryTime = ? WHERE taskRunId = ?";
        try {
            // A failure is logged and not thrown, so callers go on whether or not the expiry times
            // changed.
            dataSource.execute(sql, ps -> {
                ps.setTimestamp("expiryTime", expiryTime);
                ps.setString("taskRunId", taskRunId);
                FewsSqlUtils.tryCommitExecuteUpdate(ps);
            });
        } catch (SQLException se) {
            log.error("Failed to update expiry time of log entries connected to task run " + taskRunId + "\nDue to %s", se);
        }
    }

    public ExtendedDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Per-query-type lower bounds on local modification time. getLastUnacknLogEntry starts its
     * scan at the later of this bound and the requested start, then stores a new bound. They start
     * at DateUtils.YEAR1900 so the first search is not narrowed.
     */
    private volatile long notManualMinAvailableTime = DateUtils.YEAR1900;
    private volatile long manualMinAvailableTime = DateUtils.YEAR1900;
    private volatile long anyMinAvailableTime = DateUtils.YEAR1900;

    /**
     * Get the most severe unacknowledged log entry added within the time span.
     * @param timeSpan The time span to meassure back from the end time.
     * @param messageType The message types to include
     * @param endTime The end time.
     * @return The most severe entry.
     * @throws SQLException
     */
    public LogEntry getLastUnacknLogEntry(long timeSpan, Query messageType, long endTime) throws SQLException {
        String sql;
        String minAvailableTimeSql;
        long minAvailableTime;
        switch (messageType) {
            case NOT_MANUAL_MESSAGE: {
                // This type excludes type-5 rows.
                sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?)  " +
                        " AND [localModificationTime][localAvailableTime] >= ? AND logLevel >= ? AND eventAcknowledged = 0 AND [synchLevel][logType] <> 5)";
                minAvailableTimeSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE ([creationTime][logCreationTime] BETWEEN ? AND ?) " +
                        " AND [localModificationTime][localAvailableTime] >= ? AND logLevel >= 30000 AND eventAcknowledged = 0 AND [synchLevel][logType] <> 5";
                minAvailableTime = notManualMinAvailableTime;
                break;
            }
            case MANUAL_MESSAGE: {
                // Type-5 rows only, without the DataStore.NewCurrentRun event code; the min query
                // starts at 20000, the INFO code.
                sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE " +
                        " ([creationTime][logCreationTime] BETWEEN ? AND ?) AND [localModificationTime][localAvailableTime] >= ? "+
                        " AND logLevel >= ? AND eventAcknowledged = 0 AND [synchLevel][logType] = 5" +
                        " AND eventCode <> 'DataStore.NewCurrentRun')";
                minAvailableTimeSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE " +
                        " ([creationTime][logCreationTime] BETWEEN ? AND ?) AND [localModificationTime][localAvailableTime] >= ? "+
                        " AND logLevel >= 20000  AND eventAcknowledged = 0 AND [synchLevel][logType] = 5" +
                        " AND eventCode <> 'DataStore.NewCurrentRun'";
                minAvailableTime = manualMinAvailableTime;
                break;
            }
            case ANY_MESSAGE: {
                sql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE [creationTime][logCreationTime] = (SELECT MAX([creationTime][logCreationTime]) FROM LogEntries WHERE " +
                        " ([creationTime][logCreationTime] BETWEEN ? AND ?)  " +
                        " AND [localModificationTime][localAvailableTime] >= ? " +
                        " AND logLevel >= ? AND eventAcknowledged = 0)";
                minAvailableTimeSql = "SELECT MIN([localModificationTime][localAvailableTime]) FROM LogEntries WHERE" +
                        " ([creationTime][logCreationTime] BETWEEN ? AND ?)  " +
                        " AND [localModificationTime][localAvailableTime] >= ? " +
                        " AND logLevel >= 30000 AND eventAcknowledged = 0";
                minAvailableTime = anyMinAvailableTime;
                break;
            }
            default: throw new IllegalArgumentException("messageType");
        }

        // The chosen stored bound is passed in; the private overload stores the new bound for this
        // type when it finishes.
        return getLastUnacknLogEntry(timeSpan, messageType, sql, minAvailableTimeSql, minAvailableTime, endTime);
    }


    public LogEntry[] getRecentEntries(final long timeSpanMs,
                                 final String[] requestedEventCodes,
                                 final boolean returnManualLogs,
                                 final long endTime,
                                 boolean useCreationTime) throws SQLException {
        // Nothing can match when there are no event codes and manual logs are not wanted, so no
        // query runs.
        if (requestedEventCodes.length == 0 && !returnManualLogs) return LogEntry.clasz.emptyArray();
        try {
            // Placeholder 1 is the start of the window, placeholder 2 its end, and event codes
            // start at 3. Example: a 3600000 ms span ending at T binds T - 3600000 and T.
            return dataSource.getLocal().parse(getSql(requestedEventCodes.length, returnManualLogs, useCreationTime), ps -> {
                    ps.setTimestamp(1, endTime - timeSpanMs);
                    ps.setTimestamp(2, endTime);
                    for (int i = 0; i < requestedEventCodes.length; i++)
                        ps.setString(i + 3, requestedEventCodes[i]);

                    },
                    rs -> rs.toArray(LogEntry.clasz, rs::error, () -> readRow(rs), Objects::nonNull));
        } catch (Exception e) {
            log.error(e);
            return LogEntry.clasz.emptyArray();
        }
    }

    /**
     * Caches only the most recently built statement, reused while the next call needs the same
     * shape.
     */
    private String lastSql = null;
    private String getSql(int requestedEventCodesLength, boolean returnManualLogs, boolean useCreationTime) {
        String lastSql = this.lastSql;
        String timeColumn;
        if (useCreationTime) {
            timeColumn = "[creationTime][logCreationTime]";
        } else {
            timeColumn = "[localModificationTime][localAvailableTime]";
        }
        // the cached statement must also match whether manual logs are included
        if (lastSql == null || TextUtils.countChar(lastSql, '?') != (1 + 1 + requestedEventCodesLength) || !lastSql.contains(timeColumn + " BETWEEN")
                || lastSql.contains(" OR [synchLevel][logType] = 5)") != (requestedEventCodesLength > 0 && returnManualLogs)) {
            String[] params = Clasz.strings.newArray(requestedEventCodesLength);
            Arrays.fill(params, "?");
            // With codes and manual logs, rows match either a code or type 5. With codes only, the
            // code list applies. The last branch, reached with no codes, selects only type-5 rows.
            if (requestedEventCodesLength > 0 && returnManualLogs) {
                lastSql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE (" + timeColumn + " BETWEEN ? AND ?) AND (eventCode IN (" + TextUtils.join(params, ",") + ") OR [synchLevel][logType] = 5)";
            } else if (requestedEventCodesLength > 0) {
                lastSql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE (" + timeColumn + " BETWEEN ? AND ?) AND eventCode IN (" + TextUtils.join(params, ",") + ")";
            } else {
                lastSql = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed, logMessage, expiryTime[, buildNumber] FROM LogEntries WHERE (" + timeColumn + " BETWEEN ? AND ?) AND [synchLevel][logType] = 5";
            }

            this.lastSql = lastSql;
        }

        return lastSql;
    }

    /**
     * Get the most severe level entries of unacknowledged entries meeting the
     * search criteria for the last time span before endTime.
     *
     * @param timeSpanMs         The time span before the endTime.
     * @param messageType        The message types to include.
     * @param sql
     * @param minAvailableTimeSql
     * @param minAvailableTime
     * @return The last entries of the greatest severity meeting the search
     * criteria or null if none available.
     */
    private LogEntry getLastUnacknLogEntry(long timeSpanMs, final Query messageType, final String sql, final String minAvailableTimeSql, final long minAvailableTime, long endTime) {
        try {
            return dataSource.getLocal().tryExecute(conn -> {
                final long startTime = endTime - timeSpanMs;

                // Starting at the later of the stored bound and the window start skips rows
                // already known to be older than any unacknowledged match.
                long queryStartTime = Math.max(minAvailableTime, startTime);
                LogEntry logEntry = null;

                try (ExtendedPreparedStatement ps = conn.prepareStatement(FewsSqlUtils.decorateSqlWithTimeSpan(sql, queryStartTime))) {
                    ps.setTimestamp(1, startTime);
                    ps.setTimestamp(2, endTime);
                    ps.setTimestamp(3, queryStartTime);

                    // Manual messages start at INFO, others at WARN. The ERROR and FATAL queries
                    // run only if a lower level already found something. Example: a WARN hit
                    // triggers the ERROR query; if that finds nothing, the FATAL query still runs,
                    // because a WARN result is less severe than FATAL.
                    if (messageType == Query.MANUAL_MESSAGE) logEntry = getMostSevereUnacknowledged(ps, Level.INFO, logEntry, true);
                    logEntry = getMostSevereUnacknowledged(ps, Level.WARN, logEntry, messageType != Query.MANUAL_MESSAGE);
                    logEntry = getMostSevereUnacknowledged(ps, Level.ERROR, logEntry, false);
                    logEntry = getMostSevereUnacknowledged(ps, Level.FATAL, logEntry, false);
                }

                // The bound is computed with the old value and then written to the field for the
                // message type.
                long nextMinAvailableTime = getMinAvailableTime(conn, logEntry != null, startTime, minAvailableTime, minAvailableTimeSql, endTime);

                switch (messageType) {
                    case NOT_MANUAL_MESSAGE:
                        notManualMinAvailableTime = nextMinAvailableTime;
                        break;
                    case MANUAL_MESSAGE:
                        manualMinAvailableTime = nextMinAvailableTime;
                        break;
                    case ANY_MESSAGE:
                        anyMinAvailableTime = nextMinAvailableTime;
                        break;
                    default:
                        throw new IllegalArgumentException("messageType");
                }

                return logEntry;
            });
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }

    /**
     * Without a hit, later searches only need rows from one minute before now. With a hit, the
     * bound is the earliest local modification time of the remaining unacknowledged matches minus
     * one minute, or now minus one minute when there is none.
     */
    private static long getMinAvailableTime(ExtendedConnection conn,
                                            boolean hasUnacknowledgedEntry,
                                            long startTime,
                                            long minAvailableTime,
                                            String strSql,
                                            long endTime) throws SQLException {
        long currentTime = System.currentTimeMillis();
        if (!hasUnacknowledgedEntry) {
            // If no entry meeting the search criteria is available, notice new events
            // from one minute before now.
            return currentTime - 60000L;
        }

        return conn.parseSingleRow(strSql,
                ps -> {
                    ps.setTimestamp(1, startTime);
                    ps.setTimestamp(2, endTime);
                    ps.setTimestamp(3, Math.max(minAvailableTime, startTime));
                },
                rs -> rs.getTimeStampAsMillis(1, currentTime) - 60000L,
                currentTime - 60000L);
    }

    /**
     * Returns the current best entry, or a more severe one found at the given level. A query that
     * is not required is skipped when nothing has been found yet. It is also skipped when the
     * current entry is at least as severe, since a lower log4j intLevel means more severe.
     */
    private static LogEntry getMostSevereUnacknowledged(ExtendedPreparedStatement ps, Level level,
                                                        LogEntry mostSevereUnacknowledged, boolean required) throws Exception {
        if (!required && mostSevereUnacknowledged == null)
            return null;
        if (mostSevereUnacknowledged != null && mostSevereUnacknowledged.getLevel().intLevel() <= level.intLevel())
            return mostSevereUnacknowledged;

        LogEntry unacknowledged = null;
        // The fourth placeholder is the minimum level code, so rows at this level or above are
        // returned.
        ps.setInt(4, toIntLevel(level));
        try (ExtendedResultSet rs = ps.executeQuery()) {
            // Among unacknowledged rows, those less severe than the current pick are skipped, so
            // the last row of the highest severity wins.
            while (rs.next()) {
                if (rs.getInt("eventAcknowledged") != 0) continue;
                Level unacknLogLevel = toLevel(rs.getInt("logLevel"));
                if (unacknowledged != null && unacknLogLevel.intLevel() > unacknowledged.getLevel().intLevel())
                    continue;
                unacknowledged = readRow(rs);
            }
        }
        // If this level found nothing, the earlier result is kept.
        if (unacknowledged == null) {
            return mostSevereUnacknowledged;
        } else
            return unacknowledged;
    }

    public int deleteAllManualLocalMessages() throws Exception {
        // Deletes every type-5 row, commits, and returns the number of rows removed.
        return dataSource.tryExecute("DELETE FROM LogEntries WHERE [synchLevel][logType]=?", (conn, ps) -> {
            ps.setInt(1, 5);
            int rowsDeleted = ps.executeUpdate();
            FewsSqlUtils.commit(ps);
            return rowsDeleted;
        });
    }

    /**
     * Runs the given query, collecting the globalRowId of each matching row into a deletion
     * builder under the LOGENTRIES table name. Only if any were collected does it get a new global
     * row id, delete the rows through DeletedRowsProcessor and log the result. Returns the value
     * produced while collecting.
     */
    public int deleteLogEntries(LogEntriesTableSql logEntriesTableSql, String rollId) throws Exception {
        DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, rollId, new RowIdSet(), Long.MAX_VALUE);
        long regenerationTime =  FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        DeletedRowsBuilder builder = new DeletedRowsBuilder(regenerationTime, rollId);
        int rowsDeleted = dataSource.getLocal().parse(logEntriesTableSql.getSql(), ps -> setParameters(logEntriesTableSql, ps),
                rs -> builder.addForEach("LOGENTRIES", "globalRowId", rs));
        if (!builder.isEmpty()) {
            long globalRowId = Sequences.getNewGlobalRowId(dataSource);
            String deletedRows = deletedRowsProcessor.deleteRows(builder.build(globalRowId));

            log.info(deletedRows);
        }
        return rowsDeleted;
    }
    
    /**
     * Returns the unprocessed rows changed after lowerBound whose event code matches, keyed by the
     * requested code exactly as given. A '*' in the code is a wildcard and becomes the SQL '%'.
     * When nothing matches, the map is empty and has no key.
     */
    public Map <String, RowIdSet> getMatchingLogEntriesGlobalRowIdsByEventCode(String requestedEventCode, long lowerBound) throws SQLException {
        HashMap<String, RowIdSet> eventCodeMapping = new HashMap<>();
        
        if (!requestedEventCode.contains("*")) {
            dataSource.executeQuery("SELECT globalRowId FROM LogEntries WHERE eventProcessed = 0 AND localModificationTime > ? AND eventCode=?", ps -> {
                ps.setTimestamp("localModificationTime", lowerBound);
                ps.setString("eventCode", requestedEventCode);

                }, rs -> {
                    RowIdSet set = null;
                    while (rs.next()) {
                        set = eventCodeMapping.computeIfAbsent(requestedEventCode, k -> new RowIdSet());
                        set.add(rs.getLong("globalRowId"));
                    }
                });

        } else {
            dataSource.executeQuery("SELECT globalRowId FROM LogEntries WHERE eventProcessed = 0 AND localModificationTime > ? AND eventCode LIKE ?", ps -> {
                ps.setTimestamp("localModificationTime", lowerBound);
                // Example: "Alert.*" is matched with LIKE 'Alert.%'.
                ps.setString("eventCode", requestedEventCode.replace('*', '%'));
            }, rs -> {
                RowIdSet set = null;
                while (rs.next()) {
                    set = eventCodeMapping.computeIfAbsent(requestedEventCode, k -> new RowIdSet());
                    set.add(rs.getLong("globalRowId"));
                }
            });

        }

        return eventCodeMapping;
    }

    /**
     * Marks rows processed in chunks of at most 20 ids, each chunk with the precompiled statement
     * of matching size and its own commit. An empty set returns at once.
     */
    public void markProcessed(RowIdSet globalRowIds) throws SQLException {
        if (globalRowIds.isEmpty()) return;

        globalRowIds.forEachChunk(20, chunk -> {
            final long[] rowIds = chunk;
            dataSource.execute(
                    SET_PROCESSED_SQL[rowIds.length - 1],
                    ps -> {
                        // Ids are bound to consecutive positions starting at the index of the
                        // first globalRowId placeholder.
                        int base = ps.findParameter("globalRowId");
                        for (int i = 0; i < rowIds.length; i++) {
                            ps.setLong(base + i, rowIds[i]);
                        }
                        FewsSqlUtils.tryCommitExecuteUpdate(ps);
                    });
        });
    }

    /**
     * Fetches entries by global row id in chunks of 20. With detail off only the key columns are
     * read, and level and expiry are set to INFO and 0. The result is sorted by ascending creation
     * time.
     */
    public LogEntry[] getLogEventProcessorEmailAlertLogEntries(RowIdSet globalRowIds, boolean detail) throws SQLException {
        ArrayList<LogEntry> logEntries = new ArrayList<>();
        // One builder is shared by all rows, so each row sets its fields on it before build is
        // called.
        LogEntry.Builder logEntry = new LogEntry.Builder();

        globalRowIds.forEachChunk(20, chunk -> {
            final long[] rowIds = chunk;
            dataSource.executeQuery(
                    detail ? "SELECT globalRowId, taskRunId, logEntryId, creationTime, logLevel, synchLevel, logMessage, expiryTime, eventCode, moduleInstanceId, localModificationTime, eventAcknowledged, eventProcessed FROM LogEntries WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" :
                            "SELECT globalRowId, taskRunId, logEntryId, creationTime FROM LogEntries WHERE globalRowId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    ps -> {
                        int length = rowIds.length;
                        // The statement always has 20 placeholders; unused ones repeat the first
                        // id of the chunk, which selects no extra rows. Example: a chunk of 3
                        // binds ids 1 to 3 and then the first id 17 times.
                        for (int i = 0; i < 20; i++) {
                            ps.setLong(i + 1, i < length ? rowIds[i] : rowIds[0]);
                        }
                    }, rs -> {
                        while (rs.next()) {
                            logEntry.setDecoratedTaskRunId(rs.getString("taskRunId"));
                            logEntry.setId(rs.getInt("logEntryId"));
                            logEntry.setCreationTime(rs.getTimeStampAsMillis("creationTime"));
                            logEntry.setGlobalRowId(rs.getLong("globalRowId"));
                            if (detail) {
                                logEntry.setLevel(toLevel(rs.getInt("logLevel")));
                                logEntry.setSynchLevel(rs.getInt("synchLevel"));
                                logEntry.setMessage(rs.getString("logMessage"));
                                logEntry.setExpiryTime(rs.getTimeStampAsMillis("expiryTime"));
                                logEntry.setEventCode(rs.getString("eventCode"));
                                logEntry.setModuleInstanceId(rs.getString("moduleInstanceId"));
                                // In detail mode the event time is taken from the
                                // localModificationTime column.
                                logEntry.setEventTime(rs.getTimeStampAsMillis("localModificationTime"));
                                logEntry.setEventAcknowledged(rs.getInt("eventAcknowledged") == 1);
                                logEntry.setProcessed(rs.getInt("eventProcessed") == 1);
                            } else {
                                logEntry.setLevel(Level.INFO);
                                logEntry.setExpiryTime(0);
                            }
                            logEntries.add(logEntry.build());
                        }
                    }
            );
        });

        LogEntry[] entries = LogEntriesTable.logEntries.newArrayFrom(logEntries);
        // Compares by the sign of the long difference rather than casting it to int.
        Arrays.sort(entries, (o1, o2) -> {
            long diff = o1.getCreationTime() - o2.getCreationTime();
            if (diff != 0) return diff < 0 ? -1 : 1;
            return 0;
        });

        return entries;
    }
}
