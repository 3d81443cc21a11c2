/*
 * Keeps one modification time per known table, read from and written to the
 * TableLocalModificationTimes table, and falls back to FewsOldDatabaseModificationTimes while that
 * table does not exist. touchTableModificationTime bumps a table's row and returns the time to
 * record, and afterCommit folds that time into a local maximum. refresh pulls changed rows into a
 * snapshot array that is replaced rather than edited, and getModificationTime reads it, while
 * isValid tells whether the snapshot is recent enough. Concurrent refreshes keep the snapshot with
 * the highest version. Row ids in the shared table are cached per Entry and in globalRowIdMap, and
 * are reloaded when a lookup misses.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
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
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class FewsTableModificationTimes implements TableModificationTimes {
    private static final Logger log = Logger.getLogger(FewsTableModificationTimes.class);
    /**
     * When false, isValid accepts any snapshot on an embedded data source, so refreshing is not
     * required there.
     */
    private static boolean fetchWhenEmbedded = false;

    /**
     * One Entry per table in FewsSqlUtils.ALL_TABLES, numbered from 0 in that order; the number is
     * its slot in the snapshot array.
     */
    private final ReadOnlyHashSet<Entry> entries;
    /**
     * Maps a globalRowId from TableLocalModificationTimes to its Entry, or to Entry.NONE for names
     * no longer in the table list, so refresh can skip those rows.
     */
    private final ConcurrentMap<Long, Entry> globalRowIdMap = new ConcurrentHashMap<>();
    private final FewsOldDatabaseModificationTimes oldDatabaseModificationTimes = new FewsOldDatabaseModificationTimes();

    /**
     * Layout: one slot per entry, then the server time at the last refresh, the local clock at
     * that refresh, and the refresh version. All slots but the version start at 1, which means
     * never refreshed.
     */
    private final AtomicReference<long[]> modificationTimesSnapshot;
    private volatile boolean modificationTimesTableExists = false;
    private volatile boolean modificationTimesTableExistsInitialized = false;
    /**
     * Incremented by each refresh, giving every snapshot its own version.
     */
    private final AtomicLong version = new AtomicLong(1);
    /**
     * Snapshots whose version is below this are rejected by isValid; raised by invalidate.
     */
    private final AtomicLong minimalVersion = new AtomicLong(0);

    public static void setFetchWhenEmbedded(boolean fetchWhenEmbedded) {
        FewsTableModificationTimes.fetchWhenEmbedded = fetchWhenEmbedded;
    }

    public FewsTableModificationTimes() {
        AtomicInteger nextIndex = new AtomicInteger();
        entries = new ReadOnlyHashSet<>(Entry.clasz.newArrayFromMapped(FewsSqlUtils.ALL_TABLES, tableName -> new Entry(nextIndex.getAndIncrement(), tableName)));

        // Three trailing slots follow the table slots; Arrays.fill stops before the last one,
        // leaving the version at 0.
        long[] times = new long[entries.size() + 3];
        Arrays.fill(times, 0, times.length - 1, 1L);
        modificationTimesSnapshot = new AtomicReference<>(times);
    }

    @Override
    public void afterTableCreated(String tableName) {
        if (modificationTimesTableExists)
            return;
        if (!"TableLocalModificationTimes".equalsIgnoreCase(tableName))
            return;
        // Once the table has been created, later calls stop using the old fallback without
        // querying metadata.
        modificationTimesTableExists = true;
        modificationTimesTableExistsInitialized = true;
    }

    @Override
    public long getModificationTime(ExtendedConnection connection, String tableName) throws SQLException {
        if (!getModificationTimesTableExists(connection))
            return oldDatabaseModificationTimes.getModificationTime(connection, tableName);

        Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName, Entry::tableNameEqualsIgnoreCase);
        // Names are matched ignoring case against the fixed list; an unknown name is an error.
        if (entry == null)
            throw new SQLException("Table " + tableName + " does does not exist in sql script");
        // Takes the later of this process's own committed time and the last refreshed value.
        // Recording it in maxReleasedModificationTime makes later touches return a greater time.
        long max = Math.max(entry.lastLocalModificationTime.get(), modificationTimesSnapshot.get()[entry.index]);
        entry.maxReleasedModificationTime.getAndAccumulate(max, Math::max);
        return max;
    }

    /**
     * Asks the data source once and caches the answer; afterTableCreated can set it first.
     */
    private boolean getModificationTimesTableExists(ExtendedConnection connection) throws SQLException {
        if (modificationTimesTableExistsInitialized)
            return modificationTimesTableExists;
        modificationTimesTableExists = connection.getDataSource().tableExists("TableLocalModificationTimes");
        modificationTimesTableExistsInitialized = true;
        return modificationTimesTableExists;
    }

    @Override
    public long touchTableModificationTime(ExtendedConnection connection, String tableName) throws SQLException {
        // Long.MIN_VALUE means nothing was touched, which afterCommit ignores. Skipped are the
        // bookkeeping table itself, LastIssuedTimestamp and names containing '$'.
        if (FewsSqlPreprocessor.isTouchTableModificationTimesDisabled())
            return Long.MIN_VALUE;
        if (tableName.equalsIgnoreCase("TableLocalModificationTimes"))
            return Long.MIN_VALUE;
        if (tableName.equalsIgnoreCase("LastIssuedTimestamp"))
            return Long.MIN_VALUE;
        if (tableName.contains("$"))
            return Long.MIN_VALUE;

        if (!getModificationTimesTableExists(connection)) {
            oldDatabaseModificationTimes.touchTableModificationTime(connection, tableName);
            return Long.MIN_VALUE;
        }
        Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName, Entry::tableNameEqualsIgnoreCase);
        if (entry == null) {
            // An embedded database whose TimeSeries table has no globalRowId column tolerates
            // unknown tables; elsewhere they are an error.
            if (connection.getDataSource().isEmbedded() && !connection.getDataSource().getTableMetaData("TimeSeries").containsColumn("globalRowId"))
                return Long.MIN_VALUE;
            throw new SQLException("Table " + tableName + " does does not exist in sql script");
        }

        addRowIfNeeded(connection, entry);
        assert entry.globalRowId != -1;
        // The SET clause is empty here; FewsSqlPreprocessor.applyUpdate turns such a statement
        // into one that sets the modificationTime expression and the local time groups.
        return connection.tryExecute("UPDATE TableLocalModificationTimes SET WHERE globalRowId=?", statement -> {
            statement.setLong("globalRowId", entry.globalRowId);
            // When tryExecuteUpdate reports false, row ids are reloaded so that a changed
            // globalRowId is used, and the update is repeated once with executeUpdate.
            if (!FewsSqlUtils.tryExecuteUpdate(statement)) {
                fetchGlobalRowIds(connection);
                statement.setLong("globalRowId", entry.globalRowId);
                FewsSqlUtils.executeUpdate(statement);
            }
            // Returns a time after any already handed out by getModificationTime: with maxReleased
            // 5000 and a transaction start of 4000 the result is 5001; with a start of 6000 it is
            // 6000.
            return Math.max(connection.getTransactionStartTime(), entry.maxReleasedModificationTime.get() + 1);
        });
    }

    @Override
    public void afterCommit(String tableName, long modificationTime) {
        if (modificationTime == Long.MIN_VALUE)
            return;
        // Only moves forward: a time smaller than the stored one leaves it unchanged.
        entries.get(TextUtils.hash32IgnoreCase(tableName), tableName, Entry::tableNameEqualsIgnoreCase).lastLocalModificationTime.updateAndGet(old -> Math.max(old, modificationTime));
    }

    @Override
    public void afterConnectionClose(ExtendedDataSource dataSource, long modificationTime) throws SQLException {
        // Uses only the cached flag and never queries.
        if (!modificationTimesTableExists)
            return;
        FewsSqlUtils.touchLocalModificationTimeUninterruptible(dataSource, modificationTime, "TableLocalModificationTimes");
    }

    @Override
    public void reset() {
        // Forgets cached row ids and returns the snapshot to the never-refreshed state; per-entry
        // local and released times are kept.
        globalRowIdMap.clear();
        entries.forEach(e -> e.globalRowId = -1);
        long[] times = new long[entries.size() + 3];
        Arrays.fill(times, 0, times.length - 1, 1L);
        modificationTimesSnapshot.set(times);
    }

    /**
     * Makes snapshots taken before the current version invalid
     */
    @Override
    public void invalidate() {
        // Example: version 7 gives minimalVersion 8, so the current snapshot fails isValid until a
        // later refresh takes version 8 or more. Math::max keeps the bound from going down.
        minimalVersion.accumulateAndGet(version.get() + 1, Math::max);
    }

    /**
     * Creates the table's row on first touch. A unique violation means another writer inserted it
     * first, and the final fetch picks up its id either way. The INSERT names only tableName, yet
     * creationTime and the other times are bound by name, matching the columns
     * FewsSqlPreprocessor.applyInsert appends.
     */
    private void addRowIfNeeded(ExtendedConnection connection, Entry entry) throws SQLException {
        if (entry.globalRowId != -1)
            return;
        fetchGlobalRowIds(connection);
        if (entry.globalRowId != -1)
            return;
        long now = connection.getTransactionStartTime();
        try {
            connection.execute("INSERT INTO TableLocalModificationTimes (tableName)", p -> {
                // Stored upper case; lookups ignore case.
                p.setString("tableName", entry.tableName.toUpperCase());
                p.setTimestamp("creationTime", now);
                p.setTimestamp("modificationTime", now);
                p.setTimestamp("localModificationTime", now);
                p.executeUpdate();
            });
        } catch (SQLUniqueConstraintViolationException e) {
            if(log.isDebugEnabled()) log.debug("Row for " + entry.tableName + " added by other thread");
        }
        fetchGlobalRowIds(connection);
        assert entry.globalRowId != -1;
    }

    @Override
    public void refresh(ExtendedConnection connection) throws SQLException {
        if (!getModificationTimesTableExists(connection))
            return;
        long[] snapshot = modificationTimesSnapshot.get();
        // Works on a copy, so the published snapshot is never changed in place.
        long[] updated = Clasz.longs.copyOfArray(snapshot);
        updated[entries.size()] = connection.getDataSource().getCurrentServerTime();
        updated[entries.size() + 1] = System.currentTimeMillis();
        updated[entries.size() + 2] = version.incrementAndGet();

        // Rows changed since the previous server time, less the tolerance, are read again.
        // Example: previous 100000 and tolerance 2000 give threshold 98000. On the first refresh
        // that slot is 1, so every row with a later time qualifies.
        long threshold = snapshot[entries.size()] - connection.getDataSource().getToleranceMillis();
        String sql = FewsSqlUtils.decorateSqlWithTimeSpan("SELECT globalRowId, modificationTime FROM TableLocalModificationTimes" +
                        " WHERE localModificationTime > ?",
                threshold);
        connection.executeQuery(sql, p -> p.setTimestamp("localModificationTime", threshold),
                rs -> rs.forEach(() -> {
                    long globalRowId = rs.getLong("globalRowId");
                    Entry entry = globalRowIdMap.get(globalRowId);
                    // An unseen row id triggers one reload of the id map.
                    if (entry == null)
                        fetchGlobalRowIds(connection);
                    entry = globalRowIdMap.get(globalRowId);
                    if (entry == Entry.NONE)
                        return;
                    assert entry != null;
                    // Tables absent from the result keep the value copied from the old snapshot.
                    updated[entry.index] = rs.getTimeStampAsMillis("modificationTime");
                    // A decrease is logged as an error, but the new value is still taken.
                    if (updated[entry.index] < snapshot[entry.index]) {
                        String remote = connection.getDataSource().getLocal() == connection.getDataSource() ? "" : "Remote ";
                        log.error("Modification time of " + remote + entry.tableName + " is decreased with " + (snapshot[entry.index] - updated[entry.index]) + " milliseconds, this is not allowed " + DateUtils.toString(updated[entry.index]));
                    }
                    if(log.isDebugEnabled() && snapshot[entry.index] != updated[entry.index] && snapshot[entry.index] != 1)
                        log.debug((connection.getDataSource().getLocal() == connection.getDataSource() ? "" : "Remote ") + "Table changed " + entry.tableName + ' ' + DateUtils.toString(updated[entry.index]));
                }));
        // A concurrent refresh may have published meanwhile; getLatest keeps whichever array has
        // the higher version.
        modificationTimesSnapshot.accumulateAndGet(updated, FewsTableModificationTimes::getLatest);
    }

    /**
     * Compares slot by slot from the last slot (version) downwards, and the first difference
     * decides. Identical arrays keep current.
     */
    private static long[] getLatest(long[] current, long[] consider) {
        // Each refresh takes a distinct version, so the version slot normally decides alone; the
        // other slots matter only when versions are equal.
        for (int i = current.length - 1; i >= 0; i--) {
            long c = current[i];
            long n = consider[i];
            if (c > n)
                return current;
            if (n > c)
                return consider;
        }
        return current;
    }

    @Override
    public boolean isValid(ExtendedConnection connection) {
        // Embedded sources skip the check unless fetchWhenEmbedded is set.
        if (connection.getDataSource().isEmbedded() && !fetchWhenEmbedded)
            return true;

        long[] times = modificationTimesSnapshot.get();
        long time = times[entries.size() + 1];
        // 1 is the initial marker, so a never-refreshed snapshot is invalid.
        if (time == 1)
            return false;
        if (times[entries.size() + 2] < minimalVersion.get())
            return false;
        // Valid for 3 seconds after the refresh; abs also treats a refresh time 3 seconds or more
        // ahead of the clock as invalid.
        return Math.abs(System.currentTimeMillis() - time) < (3000);
    }

    /**
     * Loads every row and links its id to the matching entry; putIfAbsent keeps the first mapping
     * seen for an id.
     */
    private void fetchGlobalRowIds(ExtendedConnection connection) throws SQLException {
        connection.executeQuery("SELECT globalRowId, tableName FROM TableLocalModificationTimes",
                rs -> rs.forEach(() -> {
                    String tableName = rs.getString("tableName");
                    Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName, Entry::tableNameEqualsIgnoreCase);
                    long rowId = rs.getLong("globalRowId");
                    if (entry == null) {
                        if(log.isDebugEnabled()) log.debug("Table no longer exists in sql script " + tableName);
                        globalRowIdMap.putIfAbsent(rowId, Entry.NONE);
                    } else {
                        // Already linked, nothing to do.
                        if (entry.globalRowId == rowId)
                            return;
                        entry.globalRowId = rowId;
                        Entry other = globalRowIdMap.putIfAbsent(rowId, entry);
                        if (other == null)
                            return;
                        assert other.globalRowId == entry.globalRowId;
                        assert other == entry;
                    }
                }));
    }

    /**
     * Equality and hash ignore the case of tableName, matching lookups that combine
     * hash32IgnoreCase with tableNameEqualsIgnoreCase.
     */
    private final static class Entry {
        private static final Clasz<Entry> clasz = Clasz.get(Entry[]::new);
        /**
         * Placeholder for rows whose table is not in the list; its index -1 is never used because
         * refresh returns before indexing with it.
         */
        private static final Entry NONE = new Entry();

        private final int index;
        private final String tableName;
        /**
         * Latest time committed through this process, as reported to afterCommit.
         */
        private final AtomicLong lastLocalModificationTime = new AtomicLong(0);
        /**
         * Highest time returned by getModificationTime; touches return at least one more.
         */
        private final AtomicLong maxReleasedModificationTime = new AtomicLong(0);
        /**
         * -1 until fetched from TableLocalModificationTimes.
         */
        private volatile long globalRowId = -1;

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
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Entry entry = (Entry) o;

            return tableName.equalsIgnoreCase(entry.tableName);
        }

        @Override
        public int hashCode() {
            return TextUtils.hash32IgnoreCase(tableName);
        }

        private boolean tableNameEqualsIgnoreCase(String s) {
            return tableName.equalsIgnoreCase(s);
        }
    }
}
