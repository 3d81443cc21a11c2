/*
 * Keeps a modification clock for each table of the SQL script, backed by one row per table in
 * TableLocalModificationTimes, and falls back to FewsOldDatabaseModificationTimes while that table
 * does not exist. Writers call touchTableModificationTimes inside a transaction and afterCommit
 * after it commits. Readers call refresh, which uses globalRowIdMap to map database row ids to
 * Entry objects, reads the rows changed since the last known server time and publishes a new
 * long[] snapshot by compare-and-set. isValid judges from that snapshot whether a refresh is
 * needed, and invalidate and reset force one. getModificationTime answers from each Entry's
 * lastLocalModificationTime, which afterCommit and refresh only raise.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsTableModificationTimes implements TableModificationTimes {
    private final static Logger log = LogManager.getLogger();

    /**
     * Read once from the system property; when false, isValid reports embedded data sources as
     * valid without checking how fresh the snapshot is.
     */
    private static boolean fetchWhenEmbedded = "true".equals(System.getProperty("fetchWhenEmbedded"));
    private final ReadOnlyHashSet<Entry> entries;
    /**
     * Maps a row's globalRowId to its Entry, or to Entry.NONE for rows whose table is no longer in
     * the script; an empty map means the ids must be fetched again.
     */
    private final ConcurrentMap<Long, Entry> globalRowIdMap = new ConcurrentHashMap<>();
    private final FewsOldDatabaseModificationTimes oldDatabaseModificationTimes = new FewsOldDatabaseModificationTimes();
    /**
     * Replaced as a whole, never changed in place, so refresh can publish with compare-and-set
     * against the array it started from.
     */
    private final AtomicReference<long[]> modificationTimesSnapshot;
    private volatile boolean modificationTimesTableExists = false;
    /**
     * Separate flag so that a cached false answer is not mistaken for "not yet checked".
     */
    private volatile boolean modificationTimesTableExistsInitialized = false;

    /**
     * Incremented by each refresh and stored in the snapshot's last slot; invalidate raises
     * minimalVersion above it so that older snapshots fail isValid.
     */
    private final AtomicLong version = new AtomicLong(1);
    private final AtomicLong minimalVersion = new AtomicLong(0);

    public static void setFetchWhenEmbedded(boolean fetchWhenEmbedded) {
        FewsTableModificationTimes.fetchWhenEmbedded = fetchWhenEmbedded;
        System.setProperty("fetchWhenEmbedded", Boolean.toString(fetchWhenEmbedded));
    }

    public FewsTableModificationTimes() {
        // Every script table except TableLocalModificationTimes itself gets an Entry.
        final String[] tableNames = Clasz.strings.newArrayFromWhere(FewsSqlUtils.ALL_TABLES,
                (String table) -> !TextUtils.equalsIgnoreCase(table, "TableLocalModificationTimes"));

        final AtomicInteger nextIndex = new AtomicInteger();
        // Indexes run from 0 to size-1 in array order and are also the slots in the snapshot
        // array.
        entries = new ReadOnlyHashSet<>(Entry.clasz.newArrayFromMapped(tableNames,
                table -> new Entry(nextIndex.getAndIncrement(), table)));

        // per-table modification times, followed by server time, refresh time and version
        final long[] times = new long[entries.size() + 3];
        // All slots except the version get 1, which marks "never read": isValid treats a refresh
        // time of 1 as no refresh, and readModificationTimes logs nothing for a table whose time
        // was 1.
        Arrays.fill(times, 0, times.length - 1, 1);
        modificationTimesSnapshot = new AtomicReference<>(times);
    }

    @Override public void afterTableCreated(final String tableName) {
        // Marks the table as present once it is created, so later calls stop using the
        // old-database fallback without querying the data source.
        if (modificationTimesTableExists) return;
        if (!"TableLocalModificationTimes".equalsIgnoreCase(tableName)) return;

        modificationTimesTableExists = true;
        modificationTimesTableExistsInitialized = true;
    }

    @Override public long getModificationTime(final ExtendedConnection connection, final String tableName) throws SQLException {
        if (!getModificationTimesTableExists(connection))
            return oldDatabaseModificationTimes.getModificationTime(connection, tableName);

        final Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName,
                (e, s) -> e.tableNameEqualsIgnoreCase(s));

        if (entry == null)
            throw new SQLException("Table " + tableName + " does not exist in sql script");

        return entry.lastLocalModificationTime.get();
    }

    private boolean getModificationTimesTableExists(final ExtendedConnection connection) throws SQLException {
        // Checks the data source only once; reset clears both flags so the next call checks again.
        if (modificationTimesTableExistsInitialized) return modificationTimesTableExists;
        final ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
        modificationTimesTableExists = dataSource.tableExists("TableLocalModificationTimes");
        modificationTimesTableExistsInitialized = true;
        return modificationTimesTableExists;
    }

    @Override public void touchTableModificationTimes(final ExtendedConnection connection, final String[] tableNames) throws SQLException {
        if (FewsSqlPreprocessor.isTouchTableModificationTimesDisabled()) return;

        for (String tableName : tableNames) {
            if (tableName == null) continue;
            if (tableName.equalsIgnoreCase("GridBinFile")) continue;
            if (tableName.equalsIgnoreCase("TableLocalModificationTimes")) continue;
            if (tableName.equalsIgnoreCase("LastIssuedTimestamp")) continue;
            // Names containing '$', and the listed bookkeeping tables, have no clock row and are
            // skipped.
            if (tableName.contains("$")) continue;

            if (!getModificationTimesTableExists(connection)) {
                oldDatabaseModificationTimes.touchTableModificationTime(connection, tableName);
                continue;
            }

            final Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName,
                    (e, s) -> e.tableNameEqualsIgnoreCase(s));

            if (entry == null) {
                final ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());

                // An embedded database whose TimeSeries table has no globalRowId column is skipped
                // for unknown tables; anywhere else an unknown table is an error.
                if (dataSource.isEmbedded() && !dataSource.getTableMetaData("TimeSeries").containsColumn("globalRowId"))
                    continue;

                throw new SQLException("Table " + tableName + " does not exist in sql script");
            }

            assert entry.globalRowId != -1;
            // Runs inside the caller's transaction, so the row's update becomes visible to other
            // readers only when that transaction commits.
            connection.execute("UPDATE TableLocalModificationTimes SET WHERE globalRowId=?", (ExtendedPreparedStatement statement) -> {
                statement.setLong("globalRowId", entry.globalRowId);
                // A failed update means the cached row id is stale; clearing the map makes isValid
                // return false and the next refresh fetch the ids again, and the recoverable
                // exception lets the caller retry.
                if (!FewsSqlUtils.tryExecuteUpdate(statement)) {
                    globalRowIdMap.clear();
                    throw new SQLRecoverableException();
                }
            });
        }
    }

    @Override public void afterCommit(final long commitTime, final String[] tableNames) {
        if (!modificationTimesTableExists) return;

        for (String tableName : tableNames) {
            if (tableName == null) continue;

            final Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName,
                    (e, s) -> e.tableNameEqualsIgnoreCase(s));

            if (entry == null) continue;

            // Strictly increasing even for equal commit times: previous 1000 with commitTime 1000
            // gives 1001, and previous 900 gives 1000.
            entry.lastLocalModificationTime.updateAndGet((long previous) -> Math.max(previous + 1, commitTime));
        }
    }

    @Override public void reset() {
        modificationTimesTableExists = false;
        modificationTimesTableExistsInitialized = false;

        globalRowIdMap.clear();

        // Row ids are forgotten so the next refresh fetches them again; lastLocalModificationTime
        // is kept, so the clocks do not run backwards.
        entries.forEach((Entry entry) -> entry.globalRowId = -1);

        final long[] times = new long[entries.size() + 3];
        Arrays.fill(times, 0, times.length - 1, 1);
        modificationTimesSnapshot.set(times);
    }

    @Override public void invalidate() {
        // With version 5 this sets minimalVersion to at least 6, so the current snapshot (version
        // at most 5) is invalid until the next refresh stores 6.
        minimalVersion.accumulateAndGet(version.get() + 1, Math::max);
    }

    /**
     * Inserts a row for each Entry still lacking a globalRowId, stamped with the transaction start
     * time; the caller must be in auto-commit mode, which is restored in the finally block.
     */
    private void addMissingRows(final ExtendedConnection connection) throws SQLException {
        final long transactionStartTime = connection.getTransactionStartTime();

        assert connection.getAutoCommit();
        connection.setAutoCommit(false);
        try {
            connection.execute("INSERT INTO TableLocalModificationTimes (tableName)", (ExtendedPreparedStatement statement) -> {
                entries.forEachWhere((Entry e) -> e.globalRowId == -1, (Entry entry) -> {
                    setParametersNewEntry(transactionStartTime, statement, entry);
                    statement.addBatch();
                });
                statement.executeBatch();
                connection.commit();
            });
        } catch (SQLUniqueConstraintViolationException e) {
            // batch failed because another thread inserted some rows, insert the remaining rows one by one
            connection.execute("INSERT INTO TableLocalModificationTimes (tableName)", (ExtendedPreparedStatement statement) -> {
                // Per-row fallback: each insert commits alone, and a duplicate from a concurrent
                // inserter is only logged, so the remaining rows still get inserted.
                entries.forEachWhere((Entry candidate) -> candidate.globalRowId == -1, (Entry entry) -> {
                    setParametersNewEntry(transactionStartTime, statement, entry);
                    try {
                        statement.executeUpdate();
                        connection.commit();
                    } catch (SQLUniqueConstraintViolationException f) {
                        log.debug("Row for %s added by other thread", entry.tableName);
                    }
                });
            });
        } finally {
            connection.setAutoCommit(true);
        }
    }

    private static void setParametersNewEntry(final long localModificationTime, final ExtendedPreparedStatement statement, final Entry entry) throws SQLException {
        statement.setString("tableName", entry.tableName.toUpperCase());
        // New rows start with modification time 1, the same "never modified" marker that the
        // snapshot uses.
        statement.setTimestamp("creationTime", 0L);
        statement.setTimestamp("modificationTime", 1L);
        statement.setTimestamp("localModificationTime", localModificationTime);
    }

    @Override public void refresh(final ExtendedConnection connection) throws SQLException {
        if (!getModificationTimesTableExists(connection)) return;

        // An empty map also occurs after touchTableModificationTimes has cleared it on a failed
        // update.
        if (globalRowIdMap.isEmpty())
            fetchGlobalRowIdsAndAddMissingRows(connection);

        final long[] times = modificationTimesSnapshot.get();
        final long[] newTimes = Clasz.longs.copyOfArray(times);

        final ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());

        newTimes[entries.size()] = dataSource.getCurrentServerTime();
        newTimes[entries.size() + 1] = System.currentTimeMillis();
        newTimes[entries.size() + 2] = version.incrementAndGet();

        // The first refresh uses the initial server time of 1, so sinceTime is 1 minus the
        // tolerance and all rows are read; later refreshes overlap the previous one by the
        // tolerance to cover clock differences.
        final long sinceTime = times[entries.size()] - dataSource.getToleranceMillis();

        // false means a row had an unknown globalRowId, so the ids are fetched (and missing rows
        // added) and the read is repeated into the same newTimes.
        if (!readModificationTimes(connection, times, newTimes, sinceTime)) {
            fetchGlobalRowIdsAndAddMissingRows(connection);
            readModificationTimes(connection, times, newTimes, sinceTime);
        }

        // If another thread published a snapshot in the meantime, this result is dropped rather
        // than overwriting the newer one.
        modificationTimesSnapshot.compareAndSet(times, newTimes);
    }

    /**
     * Copies each changed row's modificationTime into newTimes at its Entry's index and raises
     * that Entry's lastLocalModificationTime; returns false at the first row with an unknown
     * globalRowId.
     */
    public boolean readModificationTimes(ExtendedConnection connection, final long[] times, final long[] newTimes, final long sinceTime) throws SQLException {
        return (boolean) connection.parse(FewsSqlUtils.decorateSqlWithTimeSpan(
                "SELECT globalRowId, modificationTime FROM TableLocalModificationTimes WHERE localModificationTime > ?",
                sinceTime), (ExtendedPreparedStatement statement) ->
                        statement.setTimestamp("localModificationTime", sinceTime),

            (ExtendedResultSet resultSet) -> {
                while (resultSet.next()) {
                    final long globalRowId = resultSet.getLong("globalRowId");
                    final Entry entry = globalRowIdMap.get(globalRowId);
                    if (entry == null) return false;
                    if (entry == Entry.NONE) continue;

                    newTimes[entry.index] = resultSet.getTimeStampAsMillis("modificationTime");

                    final ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
                    if (newTimes[entry.index] < times[entry.index]) {
                        // A decrease is logged once per value: lastInvalidModificationTime
                        // suppresses repeats of the same bad time, and 1 (a newly inserted row) is
                        // not reported.
                        if (newTimes[entry.index] != 1 && newTimes[entry.index] != entry.lastInvalidModificationTime.get()) {
                            final String server = dataSource.getLocal() == dataSource ? "" : "Remote ";
                            log.error("Modification time of " + server + entry.tableName + " is decreased with "
                                    + (times[entry.index] - newTimes[entry.index]) + " milliseconds, this is not allowed " + DateUtils.toString(newTimes[entry.index]));
                            entry.lastInvalidModificationTime.set(newTimes[entry.index]);
                        }
                    }

                    if (times[entry.index] == newTimes[entry.index]) continue;

                    // No change is logged while the old time is still the initial 1, so the first
                    // read does not report every table.
                    if (times[entry.index] != 1) {
                        final String server = dataSource.getLocal() == dataSource ? "" : "Remote ";
                        log.debug("%sTable changed %s %tc", server, entry.tableName, newTimes[entry.index]);
                    }

                    // Same rule as afterCommit: the local clock moves to at least previous + 1, or
                    // to the database time when that is later.
                    entry.lastLocalModificationTime.updateAndGet((long previous) -> Math.max(previous + 1, newTimes[entry.index]));
                }
                return true;
            });
    }

    /**
     * Rows are only added when touching is enabled; otherwise entries without a row keep
     * globalRowId -1.
     */
    private void fetchGlobalRowIdsAndAddMissingRows(final ExtendedConnection connection) throws SQLException {
        fetchGlobalRowIds(connection);
        if (!entries.anyMatch(e -> e.globalRowId == -1))
            return;

        if (FewsSqlPreprocessor.isTouchTableModificationTimesDisabled())
            return;

        addMissingRows(connection);
        fetchGlobalRowIds(connection);
        assert !entries.anyMatch(e -> e.globalRowId == -1);
    }

    /**
     * Fresh only if ids are known, a refresh has happened, no invalidate has come after it, and it
     * is less than 3 seconds old; the embedded shortcut skips the last three checks.
     */
    @Override public boolean isValid(final ExtendedConnection connection) {
        if (globalRowIdMap.isEmpty()) return false;

        if (((ExtendedDataSource) ObjectUtils.ignoreCloseable(connection.getDataSource())).isEmbedded() && !fetchWhenEmbedded)
            return true;

        final long[] times = modificationTimesSnapshot.get();
        final long refreshedAt = times[entries.size() + 1];
        if (refreshedAt == 1)
            return false;

        if (times[entries.size() + 2] < minimalVersion.get())
            return false;

        // The absolute value also rejects the snapshot when the system clock has been set back by
        // 3 seconds or more.
        if (Math.abs(System.currentTimeMillis() - refreshedAt) >= 3 * 1000)
            return false;

        return true;
    }

    /**
     * Loads every row's id into its Entry and into globalRowIdMap; rows for unknown table names
     * are recorded as Entry.NONE so readModificationTimes skips them instead of returning false.
     */
    private void fetchGlobalRowIds(final ExtendedConnection connection) throws SQLException {
        connection.executeQuery("SELECT globalRowId, tableName FROM TableLocalModificationTimes", (ExtendedResultSet resultSet) -> {
            resultSet.forEach(() -> {
                final String tableName = resultSet.getString("tableName");
                Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName,
                        (e, s) -> e.tableNameEqualsIgnoreCase(s));

                final long globalRowId = resultSet.getLong("globalRowId");

                if (entry == null) {
                    log.debug("Table no longer exists in sql script %s", tableName);
                    globalRowIdMap.putIfAbsent(globalRowId, Entry.NONE);
                    return;
                }

                if (entry.globalRowId == globalRowId) return;
                entry.globalRowId = globalRowId;

                // putIfAbsent keeps the first mapping when another thread fetches the same ids at
                // the same time.
                Entry existing = globalRowIdMap.putIfAbsent(globalRowId, entry);
                if (existing == null) return;

                assert existing.globalRowId == entry.globalRowId;
                assert existing == entry;
            });
        });

        // Any Entry whose id did not end up as a key in the map is reset to -1, which
        // fetchGlobalRowIdsAndAddMissingRows treats as a missing row.
        entries.forEachWhere((entry) -> !globalRowIdMap.containsKey(entry.globalRowId),
                (entry) -> entry.globalRowId = -1);
    }
}
