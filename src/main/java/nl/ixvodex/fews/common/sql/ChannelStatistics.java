/*
 * Keeps synchronization counters for one channel filter in three scopes (all-time totals, current
 * month and current session) and stores the totals and month figures in one LocalSynchTimes row of
 * the destination database. init must run first: it records the source id, finds the newest
 * matching row and loads its values, and privateSave skips all writes while the source or
 * destination id is still null. Each increment method adds the same amount to all three scopes.
 * setLastSuccessfulSynchStartTime clears the month scope when a new month begins. save writes
 * immediately, while saveWhenNeeded writes only when the scheduler says a save is due.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;

public final class ChannelStatistics {
	
	public static final Clasz<ChannelStatistics> clasz = Clasz.get(ChannelStatistics.class);		
	
	/**
	 * Supplies the table name, synch level and max age that identify and tag this channel's row.
	 */
	private final ChannelFilter filter;
	private final ExtendedDataSource dstDataSource;

	/**
	 * Stored as the row's remoteMcId; while null, init stops early and saves do nothing.
	 */
	private volatile String srcMcId = null;
	/**
	 * Destination id, stored as the row's mcId; read from dstDataSource in init.
	 */
	private volatile String dstMcId = null;

	private volatile long lastSuccessfulSynchStartTime = 0L;
	/**
	 * Zero means no failure recorded.
	 */
	private volatile long lastFailedTime=0L;

	private final AtomicLong totalInsertedRows = new AtomicLong(0L);
	private final AtomicLong totalUpdatedRows = new AtomicLong(0L);
	private final AtomicLong totalInsertedFailedRows = new AtomicLong(0L);
	private final AtomicLong totalUpdatedFailedRows = new AtomicLong(0L);
	private final AtomicLong totalInsertedBytes = new AtomicLong(0L);
	private final AtomicLong totalUpdatedBytes = new AtomicLong(0L);
	private final AtomicLong totalNetworkBytes = new AtomicLong(0L);
	private final AtomicLong totalDurationMillis = new AtomicLong(0L);
	private final AtomicLong totalDownDurationMillis = new AtomicLong(0L);

	//not used for synchronization itself but used for (presented) monitoring data
	private final AtomicLong thisSessionInsertedRows = new AtomicLong(0L);
	/**
	 * Session counters start at zero for each instance and are never loaded or written by init or
	 * save.
	 */
	private final AtomicLong thisSessionUpdateRows = new AtomicLong(0L);
	private final AtomicLong thisSessionInsertedFailedRows = new AtomicLong(0L);
	private final AtomicLong thisSessionUpdateFailedRows = new AtomicLong(0L);
	private final AtomicLong thisSessionInsertedBytes = new AtomicLong(0L);
	private final AtomicLong thisSessionUpdatedBytes = new AtomicLong(0L);
	private final AtomicLong thisSessionNetworkBytes = new AtomicLong(0L);
	private final AtomicLong thisSessionDurationMillis = new AtomicLong(0L);
	private final AtomicLong thisSessionDownDurationMillis = new AtomicLong(0L);

	//this-month aggregates, restored from the database upon start
	private final AtomicLong thisMonthTimeSpendMillis = new AtomicLong(0L); // only ever reset, never incremented
	private final AtomicLong thisMonthInsertedRows = new AtomicLong(0L);
	private final AtomicLong thisMonthUpdatedRows = new AtomicLong(0L);
	private final AtomicLong thisMonthInsertedFailedRows = new AtomicLong(0L);
	private final AtomicLong thisMonthUpdatedFailedRows = new AtomicLong(0L);
	private final AtomicLong thisMonthInsertedBytes = new AtomicLong(0L);
	private final AtomicLong thisMonthUpdatedBytes = new AtomicLong(0L);
	private final AtomicLong thisMonthNetworkBytes = new AtomicLong(0L);
	private final AtomicLong thisMonthDurationMillis = new AtomicLong(0L);
	private final AtomicLong thisMonthDownDurationMillis = new AtomicLong(0L);

	/**
	 * Governs how often saveWhenNeeded actually writes; save bypasses the due check through
	 * runAnyhow.
	 */
	private final Scheduler saveScheduler = new Scheduler(60000L, 0L);

	public ChannelStatistics(final ChannelFilter filter, final ExtendedDataSource dstDataSource) {
		this.filter = filter;
		this.dstDataSource = dstDataSource;
	}

	/**
	 * If no row matches rowId (for example -1 when nothing exists yet), the counters stay at zero
	 * and the first save inserts a fresh row.
	 */
	public void init(final String srcMcId) throws SQLException {
		this.srcMcId = srcMcId;

		if (srcMcId == null) return;

		// Must precede getLatestRowId, which binds dstMcId as the row's mcId.
		dstMcId = FewsSqlUtils.getMcId(dstDataSource);	//for lookup

		//for row lookup and creation
		rowId = getLatestRowId();

		String sql = 
				"SELECT maxAgeMillis, lastSuccessfulSynchStartTime, lastFailedTime " +
				", totalInsertedBytes " + 
				"[, totalNetworkBytes]" +		
				", totalInsertedRows " +
				", totalInsertedFailedRows " +
				", totalUpdatedBytes " +	
				", totalUpdatedRows " +	
				", totalUpdatedFailedRows " +
				", totalDurationMillis " +			
				", totalDownDurationMillis " +			
				", thisMonthInsertedBytes" +
				"[, thisMonthNetworkBytes]" +
				", thisMonthInsertedRows " +
				", thisMonthInsertedFailedRows " +			
				", thisMonthUpdatedBytes " +
				", thisMonthUpdatedRows " +			
				", thisMonthUpdatedFailedRows " +	
				", thisMonthDurationMillis " +
				", thisMonthDownDurationMillis " +
				" FROM LocalSynchTimes WHERE globalRowId=?";		

		// The trailing Boolean.FALSE is the value handed back when no row matches; the returned
		// flag is ignored here.
		dstDataSource.parseSingleRow(sql, (final ExtendedPreparedStatement stmt) -> {
			stmt.setLong("globalRowId", rowId);
		}, (final ExtendedResultSet rs) -> {
			// A NULL timestamp becomes 0, the same value used for "never synchronized".
			lastSuccessfulSynchStartTime = rs.getTimeStampAsMillis("lastSuccessfulSynchStartTime", 0);
			// A NULL maxAgeMillis is read as Long.MAX_VALUE, which mirrors setParameters storing
			// NULL for an unlimited max age, so unlimited matches unlimited.
			final long maxAge = rs.getLong("maxAgeMillis", Long.MAX_VALUE);
			// Example: the stored row says 86400000 but the filter now has 3600000, so the start
			// time drops to 0 and the next successful sync also clears the month counters in
			// setLastSuccessfulSynchStartTime.
			if (filter.getMaxAge() != maxAge /*filter adheres to entirely new statistics*/) {
				lastSuccessfulSynchStartTime = 0;
			}
			lastFailedTime = rs.getTimeStampAsMillis("lastFailedTime", 0);
			totalInsertedBytes.set(rs.getRequiredLong("totalInsertedBytes"));
			totalUpdatedBytes.set(rs.getRequiredLong("totalUpdatedBytes"));					
			totalInsertedRows.set(rs.getRequiredLong("totalInsertedRows"));
			totalUpdatedRows.set(rs.getRequiredLong("totalUpdatedRows"));	
			totalNetworkBytes.set(rs.getRequiredLong("totalNetworkBytes"));
			totalInsertedFailedRows.set(rs.getRequiredLong("totalInsertedFailedRows"));
			totalUpdatedFailedRows.set(rs.getRequiredLong("totalUpdatedFailedRows"));
			totalDurationMillis.set(rs.getRequiredLong("totalDurationMillis"));
			totalDownDurationMillis.set(rs.getRequiredLong("totalDownDurationMillis"));
			
			thisMonthInsertedBytes.set(rs.getRequiredLong("thisMonthInsertedBytes"));
			thisMonthUpdatedBytes.set(rs.getRequiredLong("thisMonthUpdatedBytes"));
			thisMonthNetworkBytes.set(rs.getRequiredLong("thisMonthNetworkBytes" ));					
			thisMonthInsertedRows.set(rs.getRequiredLong("thisMonthInsertedRows"));
			thisMonthUpdatedRows.set(rs.getRequiredLong("thisMonthUpdatedRows"));
			thisMonthInsertedFailedRows.set(rs.getRequiredLong("thisMonthInsertedFailedRows"));
			thisMonthUpdatedFailedRows.set(rs.getRequiredLong("thisMonthUpdatedFailedRows"));
			thisMonthDurationMillis.set(rs.getRequiredLong("thisMonthDurationMillis"));
			thisMonthDownDurationMillis.set(rs.getRequiredLong("thisMonthDownDurationMillis"));

			return Boolean.TRUE;
		}, Boolean.FALSE);
	}

	/**
	 * Looks up every row for this destination, source, table and synch level, and returns the
	 * globalRowId of the newest one, or -1 when none exists.
	 */
	private long getLatestRowId() throws SQLException {

		final String sql = 
				"SELECT creationTime, globalRowId " +
				"FROM LocalSynchTimes " +
				"WHERE mcId=? AND remoteMcId=? AND tableName=? AND synchLevel=?";

		final MemoryResultSet rs = dstDataSource.parse(sql,
				(final ExtendedPreparedStatement stmt) -> {
			stmt.setString("mcId", dstMcId); 
			stmt.setString("remoteMcId", srcMcId); 
			stmt.setString("tableName", filter.getTable());
			stmt.setInt("synchLevel", filter.getSynchLevel());
			// The whole result is copied into a MemoryResultSet so it can be sorted and walked
			// after the statement is gone.
			stmt.setFetchSize(0);
		}, (final ExtendedResultSet resultSet) -> new MemoryResultSet(resultSet));

		if (rs.isEmpty()) return -1L;

		// Several rows may match; sorting by creationTime and then globalRowId and moving to the
		// last row picks the newest, with equal creation times broken by the higher globalRowId.
		rs.sort("creationTime", "globalRowId");
		rs.last();

		final long globalRowId = rs.getRequiredLong("globalRowId");
		return globalRowId;
	}

	public void save() throws SQLException {
		saveScheduler.runAnyhow(this::privateSave);         
	}

	/**
	 * Called repeatedly by the synchronization loop; the scheduler decides whether save actually
	 * runs.
	 */
	void saveWhenNeeded() throws Exception {
		saveScheduler.runIfDue(this::save);
	}
	
	/**
	 * Writes the current totals and month counters, updating the row known by rowId or inserting a
	 * new one.
	 */
	private void privateSave() throws SQLException {	  

		// Volatile fields are copied to locals so the null checks and the later bindings see the
		// same values even if init runs concurrently.
		final String srcMcId = this.srcMcId;
		if (srcMcId == null) return;

		final String dstMcId = this.dstMcId;
		if (dstMcId == null) return;

		final String updateSQL =
				"UPDATE LocalSynchTimes SET " +
						"maxAgeMillis=?, " +
						"lastSuccessfulSynchStartTime=?, " +
						"lastFailedTime=?, " +
						"totalInsertedBytes=?, " + 
						"totalUpdatedBytes=?" +
						"[, totalNetworkBytes=?]" +
						", totalInsertedRows=?, " +
						"totalUpdatedRows=?, " +	
						"totalInsertedFailedRows=?, " +
						"totalUpdatedFailedRows=?, " +
						"totalDurationMillis=?, " +
						"totalDownDurationMillis=?, " +
						"thisMonthInsertedBytes=?, " + 
						"thisMonthUpdatedBytes=?" +
						"[, thisMonthNetworkBytes=?]" + 
						", thisMonthInsertedRows=?, " +
						"thisMonthUpdatedRows=?, " +	
						"thisMonthInsertedFailedRows=?, " +
						"thisMonthUpdatedFailedRows=?, " +
						"thisMonthDurationMillis=?, " +
						"thisMonthDownDurationMillis=?, " +		
						"lastHeartbeatTime=? " +	
						"WHERE globalRowId=?";

		final String insertSQL =
				"INSERT INTO LocalSynchTimes  (mcId, entryId, maxAgeMillis, lastSuccessfulSynchStartTime, lastFailedTime, totalInsertedBytes" +
						"[, totalNetworkBytes]" +
						" ,totalInsertedRows " +
						", totalInsertedFailedRows " +
						", totalUpdatedBytes " +	
						", totalUpdatedRows " +	
						", totalUpdatedFailedRows " +
						", totalDurationMillis " +			
						", totalDownDurationMillis " +			
						", thisMonthInsertedBytes " +
						", thisMonthInsertedRows " +
						", thisMonthInsertedFailedRows " +			
						", thisMonthUpdatedBytes" +
						"[, thisMonthNetworkBytes]" +
						", thisMonthUpdatedRows " +			
						", thisMonthUpdatedFailedRows " +	
						", thisMonthDurationMillis " +
						", thisMonthDownDurationMillis" +
						", remoteMcId, tableName, synchLevel, lastHeartbeatTime)";

		// The update callback keys on rowId; the insert callback builds a new row and then stores
		// its globalRowId in rowId so that later saves take the update path.
		dstDataSource.upsert(updateSQL, 
				(final ExtendedPreparedStatement stmt0) -> {
			// The connection is forced writable before the UPDATE runs even if it is marked
			// read-only.
			final DefaultExtendedConnection conn = (DefaultExtendedConnection) ObjectUtils.ignoreCloseable(stmt0.getConnection());
			conn.makeWritableDespiteMarkedReadOnly();

			stmt0.setLong("globalRowId", rowId);

			// setParameters binds the same named values for both statements, so a column added to
			// one SQL string must also be bound there.
			setParameters(stmt0);

			return FewsSqlUtils.tryCommitExecuteUpdate(stmt0);
		},
		insertSQL,
		(final ExtendedPreparedStatement stmt0) -> {
			stmt0.setString("mcId", dstMcId);

			final ExtendedConnection conn = ObjectUtils.ignoreCloseable(stmt0.getConnection());
			// entryId comes from a database sequence so that the new row can be found again by
			// mcId and entryId.
			final long entryId = conn.getLong("SELECT NEXT VALUE FOR entryIdSequence");
			stmt0.setLong("entryId", entryId);

			stmt0.setString("remoteMcId", srcMcId);              
			stmt0.setString("tableName", filter.getTable());
			stmt0.setInt("synchLevel", filter.getSynchLevel());

			setParameters(stmt0);

			FewsSqlUtils.executeInsert(stmt0);

			//register rowId                
			rowId = conn.parseSingleRow("SELECT globalRowId FROM LocalSynchTimes WHERE mcId=? AND entryId=?",
					(final ExtendedPreparedStatement stmt1) -> {
				stmt1.setString("mcId", dstMcId);
				stmt1.setLong("entryId", entryId);
			}, (final ExtendedResultSet rs) -> rs.getRequiredLong("globalRowId"), -1L);

			assert rowId != -1L;

			FewsSqlUtils.commit(stmt0);
		});
	}

	/**
	 * Binds every counter by name, plus maxAgeMillis, lastFailedTime, lastSuccessfulSynchStartTime
	 * and lastHeartbeatTime.
	 */
	private void setParameters(final ExtendedPreparedStatement stmt) throws SQLException {

		// An unlimited max age (Long.MAX_VALUE) is stored as NULL, which init reads back as
		// Long.MAX_VALUE.
		if (filter.getMaxAge() == Long.MAX_VALUE) stmt.setNull("maxAgeMillis", Types.BIGINT);
		else stmt.setLong("maxAgeMillis", filter.getMaxAge());

		// Zero means no failure recorded and is stored as NULL; init reads NULL back as 0.
		if (lastFailedTime == 0) stmt.setTimestamp("lastFailedTime", null);
		else stmt.setTimestamp("lastFailedTime", lastFailedTime);
		// The heartbeat is the start time of the current transaction, so an update and an insert
		// within one transaction get the same stamp.
		stmt.setTimestamp("lastHeartbeatTime", stmt.getConnection().getTransactionStartTime());

		// Zero is stored as NULL, in the same way as lastFailedTime.
		if (lastSuccessfulSynchStartTime == 0) stmt.setTimestamp("lastSuccessfulSynchStartTime", null);
		else stmt.setTimestamp("lastSuccessfulSynchStartTime", lastSuccessfulSynchStartTime);

		stmt.setLong("totalInsertedBytes", totalInsertedBytes.get());
		stmt.setLong("totalUpdatedBytes", totalUpdatedBytes.get());
		stmt.setLong("totalNetworkBytes", totalNetworkBytes.get());
		stmt.setLong("totalInsertedRows", totalInsertedRows.get());
		stmt.setLong("totalUpdatedRows", totalUpdatedRows.get());
		stmt.setLong("totalInsertedFailedRows", totalInsertedFailedRows.get());
		stmt.setLong("totalUpdatedFailedRows", totalUpdatedFailedRows.get());
		stmt.setLong("totalDurationMillis", totalDurationMillis.get());
		stmt.setLong("totalDownDurationMillis", totalDownDurationMillis.get());

		stmt.setLong("thisMonthInsertedBytes", thisMonthInsertedBytes.get());
		stmt.setLong("thisMonthUpdatedBytes", thisMonthUpdatedBytes.get());
		stmt.setLong("thisMonthNetworkBytes", thisMonthNetworkBytes.get());
		stmt.setLong("thisMonthInsertedRows", thisMonthInsertedRows.get());
		stmt.setLong("thisMonthUpdatedRows", thisMonthUpdatedRows.get());
		stmt.setLong("thisMonthInsertedFailedRows", thisMonthInsertedFailedRows.get());
		stmt.setLong("thisMonthUpdatedFailedRows", thisMonthUpdatedFailedRows.get());
		stmt.setLong("thisMonthDurationMillis", thisMonthDurationMillis.get());
		stmt.setLong("thisMonthDownDurationMillis", thisMonthDownDurationMillis.get());
	}

	/**
	 * Clears every month counter; totals and session counters are kept.
	 */
	private void resetMonthFields() {
		thisMonthTimeSpendMillis.set(0L);		
		thisMonthInsertedRows.set(0L);
		thisMonthUpdatedRows.set(0L);		
		thisMonthInsertedFailedRows.set(0L);
		thisMonthUpdatedFailedRows.set(0L);		
		thisMonthInsertedBytes.set(0L);
		thisMonthUpdatedBytes.set(0L);
		thisMonthNetworkBytes.set(0L);		
		thisMonthDurationMillis.set(0L);
		thisMonthDownDurationMillis.set(0L);
	}

	/**
	 * The elapsed time is added to all three scopes at once.
	 */
	void incrementDuration(final ElapsedTime et) {
		final long ms = et.toMillis();
		totalDurationMillis.addAndGet(ms);
		thisMonthDurationMillis.addAndGet(ms);
		thisSessionDurationMillis.addAndGet(ms);		
	}

	/**
	 * Takes the session's running down time, not a delta, and adds only its growth to total and
	 * month. Example: the stored session value is 5000 and the argument is 8000, so 3000 is added;
	 * an argument of 4000 adds 0 and lowers the session value to 4000, so a later 6000 adds 2000.
	 */
	void setThisSessionDownDurationMillis(final long downDurationMillis) {
		totalDownDurationMillis.addAndGet(Math.max(downDurationMillis - thisSessionDownDurationMillis.get(), 0));
		thisMonthDownDurationMillis.addAndGet(Math.max(downDurationMillis - thisSessionDownDurationMillis.get(), 0));
		thisSessionDownDurationMillis.set(downDurationMillis);
	}

	void incrementInsertedBytes(final long n) {
		// The range limit applies per call and is checked only when assertions are enabled.
		assert n >= 0 && n <= 1073741824L;
		totalInsertedBytes.addAndGet(n);
		thisMonthInsertedBytes.addAndGet(n);
		thisSessionInsertedBytes.addAndGet(n);
	}

	void incrementUpdatedBytes(final long n) {
		assert n >= 0 && n <= 1073741824L;
		totalUpdatedBytes.addAndGet(n);
		thisMonthUpdatedBytes.addAndGet(n);
		thisSessionUpdatedBytes.addAndGet(n);
	}

	void incrementNetworkBytes(final long n) {
		assert n >= 0 && n <= 1073741824L;
		totalNetworkBytes.addAndGet(n);
		thisMonthNetworkBytes.addAndGet(n);
		thisSessionNetworkBytes.addAndGet(n);
	}

	/**
	 * Row increments are checked only for non-negativity; there is no upper limit.
	 */
	void incrementInsertedRows(final long n) {
		assert n >= 0;
		totalInsertedRows.addAndGet(n);
		thisMonthInsertedRows.addAndGet(n);
		thisSessionInsertedRows.addAndGet(n);
	}

	void incrementUpdatedRows(final long n) {
		assert n >= 0;
		totalUpdatedRows.addAndGet(n);
		thisMonthUpdatedRows.addAndGet(n);
		thisSessionUpdateRows.addAndGet(n);
	}

	void incrementInsertedFailedRows(final long n) {
		assert n >= 0;
		totalInsertedFailedRows.addAndGet(n);
		thisMonthInsertedFailedRows.addAndGet(n);
		thisSessionInsertedFailedRows.addAndGet(n);
	}

	void incrementUpdatedFailedRows(final long n) {
		assert n >= 0;
		totalUpdatedFailedRows.addAndGet(n);
		thisMonthUpdatedFailedRows.addAndGet(n);
		thisSessionUpdateFailedRows.addAndGet(n);
	}

	/**
	 * Compares the month-step time preceding the new timestamp with the one preceding the stored
	 * timestamp; when they differ the month counters are cleared first. A stored time of 0 lies in
	 * the epoch's month, so the first timestamp after init or after a max-age change clears the
	 * counters loaded from the row.
	 */
	void setLastSuccessfulSynchStartTime(final long timeStamp) {
		//a new month starts with empty month aggregates
		if (ComplexEquidistantTimeStep.MONTH.previousTime(timeStamp) != 
				ComplexEquidistantTimeStep.MONTH.previousTime(lastSuccessfulSynchStartTime)) {
			resetMonthFields();
		}
		// Stored after the month check, which needs the previous value.
		lastSuccessfulSynchStartTime = timeStamp;
	}

	//---------------------------------------
	//Getters
	//---------------------------------------

	public ChannelFilter getFilter() {return filter;}

	public String getSrcMcId() {return srcMcId;}

	public long getLastSuccessfulSynchStartTime() {return lastSuccessfulSynchStartTime;}
	
	public long getTotalInsertedRows() {return totalInsertedRows.get();}
	public long getTotalUpdatedRows() {return totalUpdatedRows.get();}
	/**
	 * Two separate atomic reads, so an increment running at the same moment may be counted in only
	 * one of them.
	 */
	public long getTotalInsertedAndUpdatedRows() {return totalInsertedRows.get() + totalUpdatedRows.get();}
	
	public long getTotalInsertedFailedRows() {return totalInsertedFailedRows.get();}
	public long getTotalUpdatedFailedRows() {return totalUpdatedFailedRows.get();}

	public long getTotalInsertedBytes() {return totalInsertedBytes.get();}
	public long getTotalUpdatedBytes() {return totalUpdatedBytes.get();}
	public long getTotalNetworkBytes() {return totalNetworkBytes.get();}
	
	public long getTotalDurationMillis() {return totalDurationMillis.get();}
	public long getTotalDownDurationMillis() {return totalDownDurationMillis.get();}

	public long getThisSessionInsertedRows() {return thisSessionInsertedRows.get();}
	public long getThisSessionUpdateRows() {return thisSessionUpdateRows.get();}
	/**
	 * Read in the same way as the total sum, without a combined snapshot.
	 */
	public long getThisSessionInsertedAndUpdatedRows() {return thisSessionInsertedRows.get() + thisSessionUpdateRows.get();}
	
	public long getThisSessionInsertedFailedRows() {return thisSessionInsertedFailedRows.get();}
	public long getThisSessionUpdateFailedRows() {return thisSessionUpdateFailedRows.get();}

	public long getThisSessionInsertedBytes() {return thisSessionInsertedBytes.get();}
	/**
	 * Sum of two independent reads, like the other combined getters.
	 */
	public long getThisSessionInsertedAndUpdatedBytes() {return thisSessionInsertedBytes.get() + thisSessionUpdatedBytes.get();}
	public long getThisSessionUpdatedBytes() {return thisSessionUpdatedBytes.get();}
	public long getThisSessionNetworkBytes() {return thisSessionNetworkBytes.get();}
	
	public long getThisSessionDurationMillis() {return thisSessionDurationMillis.get();}
	public long getThisSessionDownDurationMillis() {return thisSessionDownDurationMillis.get();}

	public long getThisMonthTimeSpendMillis() {return thisMonthTimeSpendMillis.get();}
	
	public long getThisMonthInsertedRows() {return thisMonthInsertedRows.get();}
	public long getThisMonthUpdatedRows() {return thisMonthUpdatedRows.get();}
	
	public long getThisMonthInsertedFailedRows() {return thisMonthInsertedFailedRows.get();}
	public long getThisMonthUpdatedFailedRows() {return thisMonthUpdatedFailedRows.get();}

	public long getThisMonthInsertedBytes() {return thisMonthInsertedBytes.get();}
	public long getThisMonthUpdatedBytes() {return thisMonthUpdatedBytes.get();}
	public long getThisMonthNetworkBytes() {return thisMonthNetworkBytes.get();}	
	
	public long getThisMonthDurationMillis() {return thisMonthDurationMillis.get();}
	public long getThisMonthDownDurationMillis() {return thisMonthDownDurationMillis.get();}


	/**
	 * -1 until init finds a row or the first insert registers one; it keys init's SELECT and the
	 * UPDATE, and an insert overwrites it.
	 */
	private long rowId = -1L;	
}
