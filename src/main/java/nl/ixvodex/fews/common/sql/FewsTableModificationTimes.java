/*
 * Tracks the latest modification time per table of FewsSqlUtils.ALL_TABLES, read from
 * TableLocalModificationTimes when the database has that table and delegated to
 * FewsOldDatabaseModificationTimes otherwise. refresh reads rows changed since the previous
 * refresh into a copy of a shared snapshot array and publishes it atomically, and
 * getModificationTime combines that snapshot with times committed locally. Writers call
 * touchTableModificationTime inside a transaction and afterCommit after it; the touch returns a
 * time above any already handed out for that table. Rows are matched by globalRowId, which refresh
 * fetches and inserts when missing, and isValid reports whether the snapshot is recent and not
 * invalidated.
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
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsTableModificationTimes implements TableModificationTimes {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Read from the system property at class load; when set, isValid checks snapshot age for
	 * embedded databases too.
	 */
	private static boolean fetchWhenEmbedded = "true".equals(System.getProperty("fetchWhenEmbedded"));

	public static void setFetchWhenEmbedded(final boolean fetchWhenEmbedded) {
		FewsTableModificationTimes.fetchWhenEmbedded = fetchWhenEmbedded;
		System.setProperty("fetchWhenEmbedded", Boolean.toString(fetchWhenEmbedded));
	}

	private final ReadOnlyHashSet<Entry> entries;
	/**
	 * Maps each row id of TableLocalModificationTimes to its Entry, or to Entry.NONE for a table
	 * outside ALL_TABLES. Empty means ids must be fetched again: refresh checks this and a failed
	 * touch clears it.
	 */
	private final ConcurrentMap<Long, Entry> globalRowIdMap = new ConcurrentHashMap<>();
	private final FewsOldDatabaseModificationTimes oldDatabaseModificationTimes = new FewsOldDatabaseModificationTimes();
	/**
	 * Slots 0 to entries.size()-1 hold each table's time by Entry.index; the next three hold the
	 * server time, local wall-clock time and version of the refresh that built it. The value 1
	 * marks a slot never read.
	 */
	private final AtomicReference<long[]> modificationTimesSnapshot;
	private volatile boolean modificationTimesTableExists = false;
	private volatile boolean modificationTimesTableExistsInitialized = false;
	private final AtomicLong version = new AtomicLong(1);
	/**
	 * Snapshots whose version is below this fail isValid; only invalidate raises it.
	 */
	private final AtomicLong minimalVersion = new AtomicLong(0);

	public FewsTableModificationTimes() {
		final AtomicInteger nextIndex = new AtomicInteger();
		entries = new ReadOnlyHashSet<>(Entry.clasz.newArrayFromMapped(
			FewsSqlUtils.ALL_TABLES, tableName -> new Entry(nextIndex.getAndIncrement(), tableName)));
		// All slots but the version start at 1, the never-read marker tested by isValid and
		// readModificationTimes; the version slot starts at 0.
		final long[] snapshot = new long[entries.size() + 3];
		Arrays.fill(snapshot, 0, snapshot.length - 1, 1);
		modificationTimesSnapshot = new AtomicReference<>(snapshot);
	}

	@Override
	public void afterTableCreated(final String tableName) {
		// Only the creation of TableLocalModificationTimes itself matters, marking it as existing
		// without a query.
		if (modificationTimesTableExists) return;
		if (!"TableLocalModificationTimes".equalsIgnoreCase(tableName)) return;

		modificationTimesTableExists = true;
		modificationTimesTableExistsInitialized = true;
	}

	@Override
	public long getModificationTime(final ExtendedConnection connection, final String tableName) throws SQLException {
		if (!getModificationTimesTableExists(connection)) {
			//before table exists
			return oldDatabaseModificationTimes.getModificationTime(connection, tableName);
		}

		final Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName, (e, name) -> e.tableNameEqualsIgnoreCase(name));
		if (entry == null) throw new SQLException("Table " + tableName + " does not exist in sql script");

		// Example: a local commit recorded 2000 and the snapshot holds 1500, so 2000 is returned.
		final long max = Math.max(entry.lastLocalModificationTime.get(), modificationTimesSnapshot.get()[entry.index]);
		// Records the highest time handed out, which touchTableModificationTime must exceed.
		entry.maxReleasedModificationTime.getAndAccumulate(max, Math::max);
		return max;
	}

	private boolean getModificationTimesTableExists(final ExtendedConnection connection) throws SQLException {
		// Cached until reset; concurrent first calls may each query the data source.
		if (modificationTimesTableExistsInitialized) return modificationTimesTableExists;
		modificationTimesTableExists = connection.getDataSource().tableExists("TableLocalModificationTimes");
		modificationTimesTableExistsInitialized = true;
		return modificationTimesTableExists;
	}

	@Override
	public long touchTableModificationTime(final ExtendedConnection connection, final String tableName) throws SQLException {
		// Long.MIN_VALUE tells afterCommit there is nothing to record; the bookkeeping table
		// itself, LastIssuedTimestamp and names with a dollar sign are skipped the same way.
		if (FewsSqlPreprocessor.isTouchTableModificationTimesDisabled()) return Long.MIN_VALUE;

		if (tableName.equalsIgnoreCase("TableLocalModificationTimes")) return Long.MIN_VALUE;
		if (tableName.equalsIgnoreCase("LastIssuedTimestamp")) return Long.MIN_VALUE;
		if (tableName.contains("$")) return Long.MIN_VALUE;

		if (!getModificationTimesTableExists(connection)) {
			oldDatabaseModificationTimes.touchTableModificationTime(connection, tableName);
			return Long.MIN_VALUE;
		}

		final Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName, (e, name) -> e.tableNameEqualsIgnoreCase(name));
		if (entry == null) {
			if (connection.getDataSource().isEmbedded() && !connection.getDataSource().getTableMetaData("TimeSeries").containsColumn("globalRowId")) {
				return Long.MIN_VALUE; // embedded database without globalRowId columns
			}
			throw new SQLException("Table " + tableName + " does not exist in sql script");
		}
		assert entry.globalRowId != -1;

		return connection.tryExecute("UPDATE TableLocalModificationTimes SET WHERE globalRowId=?", (statementObject) -> {
			final ExtendedPreparedStatement statement = statementObject;
			statement.setLong("globalRowId", entry.globalRowId);
			// No updated row means the stored id matches no row; clearing the map makes the next
			// refresh refetch ids and add missing rows.
			if (!FewsSqlUtils.tryExecuteUpdate(statement)) {
				globalRowIdMap.clear(); //remove obsolete entries
				throw new SQLRecoverableException();
			}
			// Example: transaction start 900 with 1000 already handed out returns 1001, so a
			// reader that saw 1000 still sees this change as later.
			return Math.max(connection.getTransactionStartTime(), entry.maxReleasedModificationTime.get() + 1);
		});
	}

	@Override
	public void afterCommit(final String tableName, final long transactionTime) {
		// Skips the marker returned for untouched tables; any other name must be in ALL_TABLES, as
		// the looked-up entry is used directly.
		if (transactionTime == Long.MIN_VALUE) return;
		entries.get(TextUtils.hash32IgnoreCase(tableName), tableName, (e, name) -> e.tableNameEqualsIgnoreCase(name))
			.lastLocalModificationTime.updateAndGet(time -> Math.max(time, transactionTime));
	}

	@Override
	public void afterConnectionClose(final ExtendedDataSource source, final long transactionTime) throws SQLException {
		// Acts only once the table is known to exist, never querying for it here.
		if (!modificationTimesTableExists) return;
		FewsSqlUtils.touchLocalModificationTimeUninterruptible(source, transactionTime, "TableLocalModificationTimes");
	}

	@Override
	public void reset() {
		// Forces a new existence check and refetch of every row id, and returns all read times to
		// the never-read marker; the version counters keep running.
		modificationTimesTableExists = false;
		modificationTimesTableExistsInitialized = false;
		globalRowIdMap.clear();
		entries.forEach(entry -> {
			entry.globalRowId = -1; //to trigger refresh
		});
		final long[] snapshot = new long[entries.size() + 3];
		Arrays.fill(snapshot, 0, snapshot.length - 1, 1);
		modificationTimesSnapshot.set(snapshot);
	}

	@Override
	public void invalidate() {
		// Example: at version 5, minimalVersion becomes 6, so the current snapshot fails isValid
		// until a refresh publishes version 6; taking the max never lowers an earlier requirement.
		minimalVersion.accumulateAndGet(version.get() + 1, Math::max);
	}

	private void addMissingRows(final ExtendedConnection connection) throws SQLException {
		final long transactionStartTime = connection.getTransactionStartTime();
		// Expects auto-commit on entry; finally restores it whatever happens.
		assert connection.getAutoCommit();
		connection.setAutoCommit(false);
		try {
			//try to insert all rows in 1 batch
			connection.execute("INSERT INTO TableLocalModificationTimes (tableName)", (object) -> {
				final ExtendedPreparedStatement statement = object;
				entries.forEachWhere(e -> e.globalRowId == -1, entry -> {
					setParametersNewEntry(transactionStartTime, statement, entry);
					statement.addBatch();
				});
				statement.executeBatch();
				// One commit covers the batch, so a single existing row fails all of it and the
				// per-row path below runs instead.
				connection.commit();
			});
		} catch (SQLUniqueConstraintViolationException ignored) {
			//one row already exists: insert the rows one by one
			connection.execute("INSERT INTO TableLocalModificationTimes (tableName)", (object) -> {
				final ExtendedPreparedStatement statement = object;
				entries.forEachWhere(e -> e.globalRowId == -1, entry -> { //only insert missing entries
					setParametersNewEntry(transactionStartTime, statement, entry);
					try {
						statement.executeUpdate();
						// Each row commits on its own, so a duplicate from another writer skips
						// only that row.
						connection.commit();
					} catch (final SQLUniqueConstraintViolationException e2) {
						if (log.isDebugEnabled()) log.debug("Row for " + entry.tableName + " added by other thread");
					}
				});
			});
		} finally {
			connection.setAutoCommit(true);
		}
	}

	private static void setParametersNewEntry(
		final long localModificationTime, final ExtendedPreparedStatement statement, final Entry entry) throws SQLException {

		// The name is stored upper-cased while lookups ignore case; modificationTime 1 is the
		// never-read marker, so a new row is not logged as a decrease, and localModificationTime
		// set to the transaction start lets refresh queries pick it up.
		statement.setString("tableName", entry.tableName.toUpperCase());
		statement.setTimestamp("creationTime", 0);
		statement.setTimestamp("modificationTime", 1);
		statement.setTimestamp("localModificationTime", localModificationTime);
	}

	@Override
	public void refresh(final ExtendedConnection connection) throws SQLException {
		if (!getModificationTimesTableExists(connection)) return;

		// Ids are fetched here only on first use, after reset or after a failed touch.
		if (globalRowIdMap.isEmpty()) fetchGlobalRowIdsAndAddMissingRows(connection);

		final long[] oldSnapshot = modificationTimesSnapshot.get();
		// Works on a copy so readers of the shared snapshot never see a half-filled array.
		final long[] newSnapshot = Clasz.longs.copyOfArray(oldSnapshot);
		newSnapshot[entries.size()] = connection.getDataSource().getCurrentServerTime();
		newSnapshot[entries.size() + 1] = System.currentTimeMillis();
		newSnapshot[entries.size() + 2] = version.incrementAndGet();
		// Reads rows changed since the previous refresh's server time, widened by the data source
		// tolerance; on the first refresh that time is 1, so every row is read.
		final long since = oldSnapshot[entries.size()] - connection.getDataSource().getToleranceMillis();
		// False means an id unknown to the map appeared: fetch ids, add missing rows and read
		// again.
		if (!readModificationTimes(connection, oldSnapshot, newSnapshot, since)) {
			fetchGlobalRowIdsAndAddMissingRows(connection);
			readModificationTimes(connection, oldSnapshot, newSnapshot, since);
		}
		// Merges with any snapshot another refresh published meanwhile, keeping the later one.
		modificationTimesSnapshot.accumulateAndGet(newSnapshot, FewsTableModificationTimes::getLatest);
	}

	public boolean readModificationTimes(final ExtendedConnection connection, final long[] oldSnapshot, final long[] newSnapshot, final long since) throws SQLException {
		return connection.parse(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT globalRowId, modificationTime FROM TableLocalModificationTimes WHERE localModificationTime > ?", since),
			object -> {
				final ExtendedPreparedStatement preparedStatement = object;
				preparedStatement.setTimestamp("localModificationTime", since);
			},
			object -> {
				final ExtendedResultSet set = object;
				while (set.next()) {
					final long globalRowId = set.getLong("globalRowId");
					final Entry entry = globalRowIdMap.get(globalRowId);
					// Stops at the first unknown id, leaving newSnapshot partly filled until
					// refresh reads again.
					if (entry == null) return false; //new row id added
					if (entry == Entry.NONE) continue; //entry no longer exists in sql script
					newSnapshot[entry.index] = set.getTimeStampAsMillis("modificationTime");
					// A drop is logged, not rejected: the lower value is already stored.
					if (newSnapshot[entry.index] < oldSnapshot[entry.index] && newSnapshot[entry.index] != 1)
						log.error("Modification time of " + (connection.getDataSource().getLocal() == connection.getDataSource() ? "" : "Remote ") + entry.tableName + " is decreased with " + (oldSnapshot[entry.index] - newSnapshot[entry.index]) + " milliseconds, this is not allowed " + DateUtils.toString(newSnapshot[entry.index]));
					if (log.isDebugEnabled())
						if (oldSnapshot[entry.index] != newSnapshot[entry.index] && oldSnapshot[entry.index] != 1)
							log.debug((connection.getDataSource().getLocal() == connection.getDataSource() ? "" : "Remote ") + "Table changed " + entry.tableName + " " + DateUtils.toString(newSnapshot[entry.index]));

				}
				return true;
			});
	}

	private void fetchGlobalRowIdsAndAddMissingRows(final ExtendedConnection connection) throws SQLException {
		fetchGlobalRowIds(connection);
		if (!entries.anyMatch(e -> e.globalRowId == -1)) return;

		// With touching disabled, missing rows stay absent and their entries keep -1.
		if (FewsSqlPreprocessor.isTouchTableModificationTimesDisabled()) {
			return;
		}

		//add missing rows
		addMissingRows(connection);
		//refresh list of globalRowIds
		fetchGlobalRowIds(connection);
		assert !entries.anyMatch(e -> e.globalRowId == -1);
	}

	/**
	 * Compares slot by slot from the last slot (version) downwards and keeps the array with the
	 * first larger value, so concurrent refreshes never replace a snapshot with an older one, even
	 * when a table's modification time decreased.
	 */
	private static long[] getLatest(final long[] times, final long[] otherTimes) {
		// Example: last slots 7 and 8 pick the array with 8 before any table slot is compared.
		for (int i = times.length - 1; i >= 0; i--) {
			final long time = times[i];
			final long otherTime = otherTimes[i];

			if (time > otherTime) return times;
			if (otherTime > time) return otherTimes;
		}
		return times;//both are identical: either one can be returned
	}

	@Override
	public boolean isValid(final ExtendedConnection connection) {
		if (globalRowIdMap.isEmpty()) return false; //before refresh
		if (connection.getDataSource().isEmbedded() && !fetchWhenEmbedded) return true; //local database does not synchronize with other database

		final long[] snapshot = modificationTimesSnapshot.get();
		final long timestamp = snapshot[entries.size() + 1];
		if (timestamp == 1) return false; //not refreshed yet
		if (snapshot[entries.size() + 2] < minimalVersion.get()) return false; //got invalidated

		// Math.abs also rejects a refresh time in the future, such as after the clock was set
		// back.
		return Math.abs(System.currentTimeMillis() - timestamp) < 3000; //refresh no more than 3s ago
	}

	private void fetchGlobalRowIds(final ExtendedConnection connection) throws SQLException {
		connection.executeQuery("SELECT globalRowId, tableName FROM TableLocalModificationTimes", object -> {
			final ExtendedResultSet set = object;
			set.forEach(() -> {
				final String tableName = set.getString("tableName");
				final Entry entry = entries.get(TextUtils.hash32IgnoreCase(tableName), tableName, (e, name) -> e.tableNameEqualsIgnoreCase(name));
				final long globalRowId = set.getLong("globalRowId");
				if (entry == null) {
					if (log.isDebugEnabled())
						log.debug("Table no longer exists in sql script " + tableName);
					// Mapping to NONE lets readModificationTimes skip such rows instead of
					// treating them as new.
					globalRowIdMap.putIfAbsent(globalRowId, Entry.NONE);
					return; //table no longer occurs in sql script
				}
				if (entry.globalRowId == globalRowId) return;
				entry.globalRowId = globalRowId;
				final Entry entry2 = globalRowIdMap.putIfAbsent(globalRowId, entry);
				if (entry2 == null) return;
				assert entry2.globalRowId == entry.globalRowId;
				assert entry2 == entry;
			});
		});
		// Any entry whose id isn't in the map goes back to -1, so the caller sees its row as
		// missing.
		entries.forEachWhere(e -> !globalRowIdMap.containsKey(e.globalRowId), e -> {
			e.globalRowId = -1;
		});
	}

	/** (used by ConstraintValidator) Checks the indices of TableLocalModificationTimes, when the database has the table. */
	public static void checkKeysAndIndices(final nl.ixvodex.sql.ExtendedDataSource dataSource) throws java.sql.SQLException {
		if (!dataSource.tableExists("TableLocalModificationTimes")) return;
		FewsSqlUtils.checkIndex(dataSource, "TableLocalModificationTimes", true, "tableName");
		FewsSqlUtils.checkIndex(dataSource, "TableLocalModificationTimes", true, "globalRowId");
		FewsSqlUtils.checkForConflictingIndex(dataSource, "TableLocalModificationTimes", "localModificationTime");
	}

	private static final class Entry {
		private static final Clasz<Entry> clasz = Clasz.get(Entry.class);
		/**
		 * Placeholder for rows of tables outside ALL_TABLES; it has no snapshot slot.
		 */
		private static final Entry NONE = new Entry();

		private final int index; //index in modificationTimesSnapshot
		private final String tableName;
		private final AtomicLong lastLocalModificationTime = new AtomicLong(0); //last locally committed modification time
		private final AtomicLong maxReleasedModificationTime = new AtomicLong(0); //highest possible modification time that was released to application
		/**
		 * -1 means no row is known; set by fetches and reset, read by touches and inserts.
		 */
		private volatile long globalRowId = -1; //id of corresponding entry in TableLocalModificationTimes

		private Entry() {
			index = -1;
			tableName = "NONE";
		}

		private Entry(final int index, final String tableName) {
			this.index = index;
			this.tableName = tableName;
		}

		@Override
		public String toString() {
			return globalRowId + " " + tableName;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final Entry entry = (Entry) o;
			return tableName.equalsIgnoreCase(entry.tableName);
		}

		@Override
		public int hashCode() {
			return TextUtils.hash32IgnoreCase(tableName);
		}

		private boolean tableNameEqualsIgnoreCase(final String name) {
			return tableName.equalsIgnoreCase(name);
		}
	}
}
