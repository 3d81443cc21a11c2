/*
 * Tracks the last modification time of each database table, using the TableLocalModificationTimes
 * table when it exists and FewsOldDatabaseModificationTimes otherwise. Writers call
 * touchTableModificationTimes inside a transaction and afterCommit after it, which raises each
 * table's in-memory time. Readers call refresh to pull the rows changed since the last server time
 * into a copy-on-write snapshot array, and getModificationTime to read a table's time. isValid
 * decides whether the last refresh is recent enough, and invalidate and reset force a new one.
 * globalRowIdMap links database rows to Entry objects and is rebuilt whenever it is empty or an
 * unknown row id shows up.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Savepoint;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of TableModificationTimes for FEWS, uses a few direct sql queries.
 */
public final class FewsTableModificationTimes implements TableModificationTimes {
    private static final Logger log = LogManager.getLogger();
    /**
     * Read once at class load from the system property; when false, isValid reports an embedded
     * database as current without looking at the snapshot.
     */
    private static boolean fetchWhenEmbedded = "true".equals(System.getProperty("fetchWhenEmbedded"));

    /**
     * One entry per table in FewsSqlUtils.ALL_TABLES except TableLocalModificationTimes itself;
     * each entry's index is its slot in the snapshot array.
     */
    private final UnmodifiableSet<Entry> entries;
    /**
     * Maps a row's globalRowId to its Entry, or to Entry.NONE for rows to skip; an empty map
     * forces a re-fetch in refresh and makes isValid return false.
     */
    private final ConcurrentMap<Long, Entry> globalRowIdMap = new ConcurrentHashMap<>();
    private final FewsOldDatabaseModificationTimes oldDatabaseModificationTimes = new FewsOldDatabaseModificationTimes();
    /**
     * Slots 0 to entries.size()-1 hold each table's modificationTime, followed by the server time,
     * the local wall-clock time and the version of the last refresh; the array is replaced as a
     * whole and never changed after publishing.
     */
    private final AtomicReference<long[]> modificationTimesSnapshot;
    /**
     * Cached result of the existence check; the next flag says whether this one is known yet.
     */
    private volatile boolean modificationTimesTableExists = false;
    private volatile boolean modificationTimesTableExistsInitialized = false;
    /**
     * Incremented by each refresh and stored in the snapshot; invalidate lifts minimalVersion
     * above it so older snapshots fail isValid.
     */
    private final AtomicLong version = new AtomicLong(1);
    private final AtomicLong minimalVersion = new AtomicLong(0);

    /**
     * Changes the flag for this JVM and keeps the system property in step with it.
     */
    public static void setFetchWhenEmbedded(boolean fetchWhenEmbedded) {
        FewsTableModificationTimes.fetchWhenEmbedded = fetchWhenEmbedded;
        System.setProperty("fetchWhenEmbedded", Boolean.toString(fetchWhenEmbedded));
    }

    public FewsTableModificationTimes() {
        String[] tableNames = Clasz.strings.newArrayFromWhere(FewsSqlUtils.ALL_TABLES, x -> !TextUtils.equalsIgnoreCase(x, "TableLocalModificationTimes"));
        AtomicInteger indexCounter = new AtomicInteger();
        entries = new UnmodifiableSet<>(Entry.clasz.newArrayFromMapped(tableNames, x -> new Entry(indexCounter.getAndIncrement(), x)));
        // All slots except the version start at 1, meaning not yet read: isValid rejects a local
        // time of 1, no change is logged for a previous time of 1, and the first refresh reads
        // every row because its threshold is 1 minus the tolerance.
        long[] times = new long[entries.size() + 3];
        Arrays.fill(times, 0, times.length - 1, 1);
        modificationTimesSnapshot = new AtomicReference<>(times);
    }

    /**
     * Lets a newly created TableLocalModificationTimes switch this instance from the old mechanism
     * without another existence query; other table names are ignored.
     */
    public void afterTableCreated(final String tableName) {
        if (modificationTimesTableExists) {
            // nothing to do
            return;
        }

        if (!"TableLocalModificationTimes".equalsIgnoreCase(tableName)) {
            return;
        }

        modificationTimesTableExists = true;
        modificationTimesTableExistsInitialized = true;
    }

    /**
     * FssStatus and FewsSessions always report the current time, so they always look changed; with
     * the table present the result is the in-memory Entry time, which is only ever raised and
     * needs no query.
     */
    public long getModificationTime(ExtendedConnection connection, String tableName) throws SQLException {
        if ("FssStatus".equalsIgnoreCase(tableName)) {
            return System.currentTimeMillis();
        }

        if ("FewsSessions".equalsIgnoreCase(tableName)) {
            return System.currentTimeMillis();
        }

        if (!getModificationTimesTableExists(connection))
            return oldDatabaseModificationTimes.getModificationTime(connection, tableName);

        // Case-insensitive lookup, matching Entry.hashCode and equals.
        Entry entry = entries.get(TextUtils.hashIgnoreCase(tableName), tableName, Entry::tableNameEqualsIgnoreCase);
        if (entry == null) {
            throw new SQLException("Table " + tableName + " does not exist in sql script");
        }
        return entry.lastLocalModificationTime.get();
    }

    /**
     * Queries the data source only until the answer is known; reset clears it so the next call
     * asks again.
     */
    private boolean getModificationTimesTableExists(ExtendedConnection connection) throws SQLException {
        if (modificationTimesTableExistsInitialized) return modificationTimesTableExists;
        modificationTimesTableExists = ObjectUtils.ignoreCloseable(connection.getDataSource()).tableExists("TableLocalModificationTimes");
        modificationTimesTableExistsInitialized = true;
        return modificationTimesTableExists;
    }

    public void touchTableModificationTimes(ExtendedConnection connection, String[] tableNames) throws SQLException {
        if (FewsSqlPreprocessor.isTouchTableModificationTimesDisabled()) return;
        for (String tableName : tableNames) {
            // Internal tables, the always-current status and session tables, and names containing
            // '$' are never recorded.
            if (tableName == null || tableName.equalsIgnoreCase("GridBinFile") || tableName.equalsIgnoreCase("TableLocalModificationTimes") || tableName.equalsIgnoreCase("LastIssuedTimestamp") || tableName.equalsIgnoreCase("FssStatus") || tableName.equalsIgnoreCase("FewsSessions") || tableName.contains("$")) {
                continue;
            }
            if (!getModificationTimesTableExists(connection)) {
                oldDatabaseModificationTimes.touchTableModificationTime(connection, tableName);
            } else {
                Entry entry = entries.get(TextUtils.hashIgnoreCase(tableName), tableName, Entry::tableNameEqualsIgnoreCase);
                if (entry == null) {
                    ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
                    // unknown tables are only tolerated in an embedded database without globalRowId in TimeSeries
                    if (!dataSource.isEmbedded() || dataSource.getTableColumnNames("TimeSeries").contains("globalRowId")) {
                        throw new SQLException("Table " + tableName + " does not exist in sql script");
                    }
                } else {
                    // If tryExecuteUpdate reports failure, the map is cleared so the next refresh
                    // re-reads row ids and isValid returns false meanwhile, and a
                    // SQLRecoverableException marks the transaction as one a retry may complete.
                    assert entry.globalRowId != -1;
                    connection.execute("UPDATE TableLocalModificationTimes SET WHERE globalRowId=?", (p) -> {
                        p.setLong("globalRowId", entry.globalRowId);
                        if (FewsSqlUtils.tryExecuteUpdate(p)) return;
                        globalRowIdMap.clear();
                        throw new SQLRecoverableException();
                    });
                }
            }
        }
    }

    /**
     * Checks only the cached flag, so nothing is recorded before the existence check has run; each
     * time becomes max(old + 1, time), e.g. old 1000 with time 900 gives 1001, with time 2000
     * gives 2000.
     */
    public void afterCommit(long time, String[] tableNames) {
        if (!modificationTimesTableExists) return;
        for (String tableName : tableNames) {
            if (tableName == null || tableName.equalsIgnoreCase("FssStatus") || tableName.equalsIgnoreCase("FewsSessions"))
                continue;
            Entry entry = entries.get(TextUtils.hashIgnoreCase(tableName), tableName, Entry::tableNameEqualsIgnoreCase);
            if (entry != null) {
                entry.lastLocalModificationTime.updateAndGet(x -> Math.max(x + 1, time));
            }
        }
    }

    /**
     * Returns to the constructor state: existence unknown, no row ids, snapshot slots back to 1;
     * each entry's lastLocalModificationTime is kept.
     */
    public void reset() {
        modificationTimesTableExists = false;
        modificationTimesTableExistsInitialized = false;
        globalRowIdMap.clear();
        entries.forEach(x -> x.globalRowId = -1);
        long[] times = new long[entries.size() + 3];
        Arrays.fill(times, 0, times.length - 1, 1);
        modificationTimesSnapshot.set(times);
    }

    /**
     * Example: with version 5, minimalVersion becomes at least 6, the current snapshot holding 5
     * fails isValid, and the next refresh stores 6 and passes again.
     */
    public void invalidate() {
        minimalVersion.accumulateAndGet(version.get() + 1, Math::max);
    }

    /**
     * Inserts a row for each entry without a row id in one batch and one commit, stamped with the
     * transaction start time; auto-commit must be on when called and is restored afterwards.
     */
    private void addMissingRows(ExtendedConnection connection) throws SQLException {
        long transactionStartTime = connection.getTransactionStartTime();
        assert connection.getAutoCommit();
        connection.setAutoCommit(false);
        String s = "INSERT INTO TableLocalModificationTimes (tableName, globalRowId)";
        try {
            connection.execute(s, (p) -> {
                entries.forEachWhere(x -> x.globalRowId == -1, x -> {
                    setParametersNewEntry(transactionStartTime, p, x);
                    p.addBatch();
                });
                p.executeBatch();
                connection.commit();
            });
        } catch (SQLUniqueConstraintViolationException e) {
            // PostgreSQL aborts the whole transaction after an error, so it is rolled back before
            // the retry, and the retry wraps each row in a savepoint for the same reason.
            if (connection.getDataSource().getDatabaseType() == DatabaseType.POSTGRESQL) {
                connection.rollback();
            }
            // retry row by row, rows already added by another thread are skipped
            connection.execute(s, (p) -> {
                entries.forEachWhere(x -> x.globalRowId == -1, x -> {
                    setParametersNewEntry(transactionStartTime, p, x);
                    Savepoint savepoint = connection.getDataSource().getDatabaseType() == DatabaseType.POSTGRESQL ? connection.setSavepoint() : null;
                    try {
                        p.executeUpdate();
                        if (savepoint != null) connection.releaseSavepoint(savepoint);
                        // Each row commits on its own, so a duplicate skips only that row.
                        connection.commit();
                    } catch (SQLUniqueConstraintViolationException e1) {
                        if (savepoint != null) connection.rollback(savepoint);
                        log.debug("Row for %s added by other thread", x.tableName);
                    }
                });
            });
        } finally {
            connection.setAutoCommit(true);
        }
    }

    /**
     * modificationTime 1 is the not-yet-written marker that readModificationTimes does not report
     * as a decrease; the name is stored upper-case.
     */
    private static void setParametersNewEntry(long localModificationTime, ExtendedPreparedStatement p, Entry x) throws SQLException {
        p.setLong("globalRowId", Sequences.getNewGlobalRowId(p.getConnection()));
        p.setString("tableName", x.tableName.toUpperCase());
        p.setTimestamp("creationTime", 0);
        p.setTimestamp("modificationTime", 1);
        p.setTimestamp("localModificationTime", localModificationTime);
    }

    /**
     * Copies the current snapshot, stamps server time, local time and a new version, then
     * overwrites times of rows whose localModificationTime is after the previous server time minus
     * the tolerance; e.g. server time 10000 with tolerance 2000 reads rows after 8000.
     */
    public void refresh(final ExtendedConnection connection) throws SQLException {
        if (!getModificationTimesTableExists(connection)) {
            return;
        }
        if (globalRowIdMap.isEmpty()) {
            fetchGlobalRowIdsAndAddMissingRows(connection);
        }

        long[] times = modificationTimesSnapshot.get();
        long[] newTimes = Clasz.longs.copyOfArray(times);
        ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
        newTimes[entries.size()] = dataSource.getCurrentServerTime();
        newTimes[entries.size() + 1] = System.currentTimeMillis();
        newTimes[entries.size() + 2] = version.incrementAndGet();

        long threshold = times[entries.size()] - dataSource.getToleranceMillis();
        // False means a row id not in the map, so ids are fetched again, missing rows added and
        // the read repeated.
        if (!readModificationTimes(connection, times, newTimes, threshold)) {
            fetchGlobalRowIdsAndAddMissingRows(connection);
            readModificationTimes(connection, times, newTimes, threshold);
        }

        // Publishes only if no other refresh replaced the snapshot meanwhile; otherwise this
        // result is dropped, though version has already moved on.
        modificationTimesSnapshot.compareAndSet(times, newTimes);
    }

    /**
     * Returns false at the first unknown row id and true once all rows are read; rows mapped to
     * Entry.NONE are skipped.
     */
    private boolean readModificationTimes(ExtendedConnection connection, long[] times, long[] newTimes, long threshold) throws SQLException {
        return connection.parse("SELECT globalRowId, modificationTime FROM TableLocalModificationTimes WHERE localModificationTime > ?", (p) -> {
                    p.setFetchSize(0);
                    p.setTimestamp("localModificationTime", threshold);
                },
                (ExtendedResultSet s) -> {
                    while (s.next()) {
                        long globalRowId = s.getRequiredLong("globalRowId");
                        Entry entry = globalRowIdMap.get(globalRowId);
                        if (entry == null) {
                            return false;
                        } else if (entry == Entry.NONE) {
                            continue;
                        }
                        newTimes[entry.index] = s.getRequiredTimeStampAsMillis("modificationTime");
                        ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
                        // A decrease is logged once per distinct bad value, tracked in
                        // lastInvalidModificationTime; a new time of 1 is a freshly inserted row
                        // and not reported.
                        if (newTimes[entry.index] < times[entry.index] && newTimes[entry.index] != 1 && newTimes[entry.index] != entry.lastInvalidModificationTime.get()) {
                            String s1 = dataSource.getLocal() == dataSource ? "" : "Remote ";
                            log.error("Modification time of " + s1 + entry.tableName + " is decreased with " + (times[entry.index] - newTimes[entry.index]) + " milliseconds, this is not allowed " + DateUtils.toString(newTimes[entry.index]));
                            entry.lastInvalidModificationTime.set(newTimes[entry.index]);
                        }
                        // A previous time of 1 means this is the first read, so no change is
                        // logged.
                        if (times[entry.index] == newTimes[entry.index]) continue;
                        if (times[entry.index] != 1) {
                            String s1 = dataSource.getLocal() == dataSource ? "" : "Remote ";
                            log.debug("%sTable changed %s %tc", s1, entry.tableName, newTimes[entry.index]);
                        }
                        // Feeds the database time into the same strictly growing time that
                        // getModificationTime returns.
                        entry.lastLocalModificationTime.updateAndGet(x -> Math.max(x + 1, newTimes[entry.index]));
                    }
                    return true;
                });
    }

    /**
     * Fetches row ids and, if some entries still lack one, inserts their rows and fetches again.
     */
    private void fetchGlobalRowIdsAndAddMissingRows(final ExtendedConnection connection) throws SQLException {
        fetchGlobalRowIds(connection);
        if (!entries.anyMatch(x -> x.globalRowId == -1)) {
            return;
        }

        // When touching is disabled no rows are inserted, so those entries stay at -1.
        if (FewsSqlPreprocessor.isTouchTableModificationTimesDisabled()) return;

        addMissingRows(connection);
        fetchGlobalRowIds(connection);
        assert !entries.anyMatch(x -> x.globalRowId == -1);
    }

    /**
     * True only when row ids are known and the last refresh happened, was not invalidated, and
     * lies under 3000 ms away (100 ms in unit tests) in either direction of the clock.
     */
    public boolean isValid(ExtendedConnection connection) {
        if (globalRowIdMap.isEmpty()) {
            return false;
        } else if (ObjectUtils.ignoreCloseable(connection.getDataSource()).isEmbedded() && !fetchWhenEmbedded) {
            //assume that it is the one true database and no remote
            return true;
        }
        long[] times = modificationTimesSnapshot.get();
        long time = times[entries.size() + 1];
        if (time == 1) {
            return false;
        } else if (times[entries.size() + 2] < minimalVersion.get()) {
            return false;
        } else {
            return Math.abs(System.currentTimeMillis() - time) < (SystemUtils.isUnitTestRunning() ? 100 : 3000);
        }
    }

    /**
     * Reads every row; rows whose table is not in entries map to Entry.NONE so
     * readModificationTimes skips them instead of failing, and putIfAbsent keeps the first mapping
     * of an id.
     */
    private void fetchGlobalRowIds(ExtendedConnection connection) throws SQLException {
        connection.executeQuery("SELECT globalRowId, tableName FROM TableLocalModificationTimes",
                (p) -> p.setFetchSize(0),
                (s) -> s.forEach(() -> {
                    String tableName = s.getString("tableName");
                    Entry entry = entries.get(TextUtils.hashIgnoreCase(tableName), tableName, Entry::tableNameEqualsIgnoreCase);
                    long globalRowId = s.getRequiredLong("globalRowId");
                    if (entry == null) {
                        log.debug("Table no longer exists in sql script %s", tableName);
                        globalRowIdMap.putIfAbsent(globalRowId, Entry.NONE);
                    } else if ("TABLELOCALMODIFICATIONTIMES".equals(tableName)) {
                        globalRowIdMap.putIfAbsent(globalRowId, Entry.NONE);
                    } else if (entry.globalRowId == globalRowId) {
                        // nothing changed
                    } else {
                        entry.globalRowId = globalRowId;
                        Entry x = globalRowIdMap.putIfAbsent(globalRowId, entry);
                        if (x == null) {
                            // New map value
                        } else {
                            assert x.globalRowId == entry.globalRowId;
                            assert x == entry;
                        }
                    }
                }));
        // Entries whose id is not in the map fall back to -1, so
        // fetchGlobalRowIdsAndAddMissingRows inserts rows for them.
        entries.forEachWhere(x -> !globalRowIdMap.containsKey(x.globalRowId), x -> x.globalRowId = -1);
    }

    /**
     * Does nothing when the table is absent; otherwise has FewsSqlUtils check the indexes on
     * tableName and globalRowId and look for a conflicting index on localModificationTime.
     */
    public static void checkKeysAndIndices(final ExtendedDataSource dataSource) throws SQLException {
        if (!dataSource.tableExists("TableLocalModificationTimes")) return;
        FewsSqlUtils.checkIndex(dataSource, "TableLocalModificationTimes", true, "tableName");
        FewsSqlUtils.checkIndex(dataSource, "TableLocalModificationTimes", true, "globalRowId");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "TableLocalModificationTimes", "localModificationTime");
    }

    /**
     * Per-table state; NONE, with index -1, is the shared marker in globalRowIdMap for rows to
     * ignore, and globalRowId -1 means no row known yet; equality and hash ignore the case of the
     * table name.
     */
    private static final class Entry implements None {
        private static final Clasz<Entry> clasz = Clasz.get(Entry.class);
        private static final Entry NONE = new Entry();

        private final int index;
        private final String tableName;
        /**
         * Time returned by getModificationTime; only raised, via max(old + 1, new).
         */
        private final AtomicLong lastLocalModificationTime = new AtomicLong(0);
        private final AtomicLong lastInvalidModificationTime = new AtomicLong(0);
        /**
         * Written by fetchGlobalRowIds and reset while other threads read it, hence volatile.
         */
        private volatile long globalRowId = -1;

        @NoneConstructor(ReferencesOtherNones.NO)
        private Entry() {
            index = -1;
            tableName = "NONE";
        }

        private Entry(int index, String tableName) {
            this.index = index;
            this.tableName = tableName;
        }

        @Override
        public String toString() {
            return globalRowId + " " + tableName;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            return obj instanceof Entry && fastEquals((Entry) obj);
        }

        private boolean fastEquals(@Nullable final Entry other) {
            if (this == other) return true;
            if (other == null) return false;
            return this.tableName.equalsIgnoreCase(other.tableName);
        }

        @Override
        public int hashCode() {
            return TextUtils.hashIgnoreCase(tableName);
        }

        private boolean tableNameEqualsIgnoreCase(String tableName) {
            return this.tableName.equalsIgnoreCase(tableName);
        }

        public boolean isNone() {
            return this == NONE;
        }
    }
}
