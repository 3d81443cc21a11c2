/*
 * Reads and writes FSS group records in the FssGroups table, where one fssGroupId can have several
 * rows per mcId and the newest row (by creationTime, then globalRowId) stands for the group.
 * getFssGroups builds a FssGroups snapshot from those newest rows and keeps the version without
 * deleted groups in last, reusing it while the table modification time and the mc stay the same.
 * readRow turns the current result-set row into a FssGroup and packs allowUnmapped and the status
 * into bit flags; setParameters writes the same fields back for updates and batch inserts.
 * Deleting only sets fssGroupStatus to 'D', and getFssGroup and the default getFssGroups leave
 * such rows or groups out.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpanUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;

public final class FssGroupsTable {
	private final ExtendedDataSource dataSource;
	/**
	 * Cached snapshot of the last non-deleted query; it is stored only when includeDeleted is
	 * false and is returned unchanged on a cache hit.
	 */
	private FssGroups last = null;
	
	public FssGroupsTable(final ExtendedDataSource dataSource) {this.dataSource = dataSource;}
	
	public void checkKeysAndIndices() throws Exception {
		// The primary key is (mcId, entryId), so each entryId is one row and one fssGroupId can
		// span several rows.
		FewsSqlUtils.checkPrimaryKey(dataSource, "FssGroups", "mcId", "entryId");
		FewsSqlUtils.checkIndex(dataSource, "FssGroups", true, "globalRowId");
	}
	
	public FssGroups getFssGroups(final McDescriptor mc) throws Exception {return getFssGroups(mc, false);}
	public FssGroups getFssGroupsIncludeDeleted(final McDescriptor mc) throws Exception {return getFssGroups(mc, true);}
	private FssGroups getFssGroups(final McDescriptor mc, final boolean includeDeleted) throws Exception {
		Arguments.require.notNull(mc);
		
		// Try to use the last requested FssGroups, first check the table modification time
		final FssGroups last = this.last;
		// The modification time is read before the query and stored in the snapshot, so a later
		// call reuses the snapshot only if no change was recorded after this point.
		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("FssGroups");
		// A request that includes deleted groups always queries again. So does a request for a
		// different mc, or any request made after the table changed. Otherwise the cached snapshot
		// is returned.
		if (
			includeDeleted ||
			last == null ||
			last.getTableModificationTime() != tableModificationTime ||
			!last.getMc().fastEquals(mc)
		) {
			// Use a MemoryResultSet for sorting the data and easier reading afterwards
			final MemoryResultSet fetch = dataSource.getLocal().parse(
				"SELECT mcId, entryId, fssGroupId, name, description, priority, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, fssGroupStatus, creationTime, globalRowId [, maintenanceRunning] FROM FssGroups WHERE mcId = ?",
				(ExtendedPreparedStatement ps) -> {
					ps.setString("mcId", mc.getId());
					ps.setFetchSize(0);
				},
				(ExtendedResultSet rs) -> new MemoryResultSet(rs)
			);
			
			// Sorted per fssGroupId, the latest record of each group is the last one of its key
			fetch.sort("fssGroupId", "creationTime", "globalRowId");
			// With fssGroupId as the key column, isKeyDifferentFromNextRow is true only on the
			// last row of each fssGroupId run. Example: rows A@t1, A@t2, B@t1 give reads of A@t2
			// and B@t1.
			fetch.setKeyColumns("fssGroupId");
			
			final LinkedHashMap<String, FssGroup> groupsById = new LinkedHashMap<>();
			final LongMap<FssGroup> groupsByEntryId = new LongMap<>();
			fetch.forEachWhere(fetch::error, fetch::isKeyDifferentFromNextRow,  () -> {
				final FssGroup group = readRow(fetch, mc);
				// Only the newest row decides. If it is deleted, the whole group is left out, even
				// when older rows of that group are not deleted.
				if (includeDeleted || !group.isDeleted()) {
					CollectionUtils.extend(groupsById, group.getId(), group);
				}
			});
			// The first pass left the cursor at the end. Rewinding lets the second pass visit
			// every row, including the older ones.
			fetch.beforeFirst();
			// Every entryId, including those of superseded rows, is paired with the group
			// currently held for its fssGroupId, which is null when that group was left out.
			fetch.forEach(
				fetch::error,
				() -> groupsByEntryId.extend(fetch.getRequiredLong("entryId"), groupsById.get(fetch.getString("fssGroupId")))
			);
			
			final FssGroups groups = new FssGroups(mc, tableModificationTime, groupsById, groupsByEntryId);
			// Only the result without deleted groups is cached
			if (!includeDeleted)
				this.last = groups;
			return groups;
		}
		
		return last;
	}
	
	private static FssGroup readRow(final ExtendedResultSet rs, final McDescriptor mc) throws SQLException {
		final long entryId                  = rs.getRequiredLong("entryId");
		final String fssGroupId             = rs.getRequiredString("fssGroupId");
		final String name                   = rs.getRequiredString("name");
		final String description            = rs.getString("description");
		final int readyCount                = rs.getRequiredInt("readyCount");
		// A NULL limit column is read as Integer.MAX_VALUE, the same value that the write paths
		// turn back into NULL.
		final int maxAwakeCount             = rs.getInt("maxAwakeCount", Integer.MAX_VALUE);
		final long gotoSleepMillis          = TimeSpanUtils.toMillis(rs.getInt("gotoSleepSeconds", Integer.MAX_VALUE));
		final long releaseSlotsMillis       = TimeSpanUtils.toMillis(rs.getInt("releaseSlotsSeconds", Integer.MAX_VALUE));
		final int priority                  = rs.getInt("priority");
		final long globalRowId              = rs.getRequiredLong("globalRowId");
		
		// Flags
		int flags                  = 0;
		if (rs.getInt("allowUnmapped") == 1)
			flags |= 1;
		final String fssGroupStatus = rs.getRequiredString("fssGroupStatus");
		if (TextUtils.equals(fssGroupStatus, "S"))
			flags |= 2;
		if (TextUtils.equals(fssGroupStatus, "D"))
			flags |= 4;

		// maintenanceRunning is an optional column, absent means not running
		boolean maintenanceRunning=false;
		if (rs.getInt("maintenanceRunning",0) == 1)
			maintenanceRunning = true;
		return new FssGroup(
			mc,
			entryId,
			fssGroupId,
			name,
			description,
			readyCount,
			maxAwakeCount,
			gotoSleepMillis,
			releaseSlotsMillis,
			flags,
			priority,
			globalRowId,
			maintenanceRunning
		);
	}

	public FssGroup addIfAbsent(final McDescriptor mc, final String idcode) throws SQLException {
		// Defaults: name equal to the id, empty description, readyCount 1, unbounded
		// maxAwakeCount, 300000 ms (300 s) before going to sleep, no release delay, flags 1
		// (allowUnmapped), priority 0, maintenance not running.
		return addIfAbsent(
			mc,
			idcode,
			idcode,
			"",
			1,
			Integer.MAX_VALUE,
			300000L,
			0L,
			1,
			0,
			false
		);
	}
	
	public FssGroup addIfAbsent(
		final McDescriptor mc,
		final String fssGroupId,
		final String name,
		final String description,
		final int readyCount,
		final int maxAwakeCount,
		final long gotoSleepMillis,
		final long releaseSlotsMillis,
		final int flags,
		final int priority,
		final boolean isMaintenanceRunning) throws SQLException {
		
		// First check if this fss group is not already there
		final FssGroup currentFssGroup = getFssGroup(mc, fssGroupId);
		// The fast path returns an existing group without touching the defaults passed in, so
		// those values do not overwrite it.
		if (currentFssGroup != null)
			return currentFssGroup;
		
		// Does not exist -> insert into DB
		final FssGroup newFssGroup = dataSource.tryExecute(
			"INSERT INTO FSSGroups(mcId, entryId, fssGroupId, name, description, fssGroupStatus, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, priority[, maintenanceRunning])",
			(BiFunction<ExtendedConnection, ExtendedPreparedStatement, FssGroup, SQLException>)(conn, ps) -> {
				// No checking on entryId, just read it from the sequence
				final long entryId = conn.getLong("SELECT NEXT VALUE FOR entryIdSequence");
				ps.setString("mcId", mc.getId());
				ps.setLong("entryId", entryId);
				ps.setString("fssGroupId", fssGroupId);
				ps.setString("name", name);
				ps.setString("description", description == null ? "" : description);
				// Only bits 1 and 2 of flags are stored. A new row gets status 'S' or 'A' and is
				// never written as 'D'.
				ps.setString("fssGroupStatus", (flags & 2) != 0 ? "S" : "A");
				ps.setInt("allowUnmapped", (flags & 1) != 0 ? 1 : 0);
				ps.setInt("maintenanceRunning",isMaintenanceRunning ? 1:0);
				ps.setInt("priority", priority);
				ps.setInt("readyCount", readyCount);
				if (maxAwakeCount == Integer.MAX_VALUE)
					ps.setNull("maxAwakeCount", Types.INTEGER);
				else
					ps.setInt("maxAwakeCount", maxAwakeCount);
				// Long.MAX_VALUE means no limit and is stored as NULL. Other values are converted
				// to whole seconds.
				if (gotoSleepMillis == Long.MAX_VALUE)
					ps.setNull("gotoSleepSeconds", Types.INTEGER);
				else
					ps.setInt("gotoSleepSeconds", TimeSpanUtils.toSeconds(gotoSleepMillis));
				if (releaseSlotsMillis == Long.MAX_VALUE)
					ps.setNull("releaseSlotsSeconds", Types.INTEGER);
				else
					ps.setInt("releaseSlotsSeconds", TimeSpanUtils.toSeconds(releaseSlotsMillis));
				FewsSqlUtils.executeInsert(ps);
				
				// Check if not accidentally added another non-deleted record
				final int nRecords = conn.getInt(
					"SELECT COUNT(*) FROM FSSGroups WHERE mcId=? AND fssGroupId=? AND fssGroupStatus<>'D'",
					ps2 -> {
						ps2.setString("mcId", mc.getId());
						ps2.setString("fssGroupId", fssGroupId);
					}
				);
				// Returning null skips the commit below, and the caller then falls back to
				// rereading the group that already exists.
				if (nRecords > 1) return null;
				
				// Only one record, get the rowId and return the created record
				final long globalRowId = conn.getLong("SELECT globalRowId FROM FSSGroups WHERE mcId=? AND entryId=? AND fssGroupStatus<>'D'", (ExtendedPreparedStatement ps2) -> {
					ps2.setString("mcId", mc.getId());
					ps2.setLong("entryId", entryId);
				});
				
				// Commit this transaction
				FewsSqlUtils.commit(ps);
				
				return new FssGroup(
					mc,
					entryId,
					fssGroupId,
					name,
					description,
					readyCount,
					maxAwakeCount,
					gotoSleepMillis,
					releaseSlotsMillis,
					flags,
					priority,
					globalRowId,
					isMaintenanceRunning
				);
			}
		);
		// A null result means the duplicate check found another non-deleted row, so the stored
		// group is returned in place of the one just built.
		if (newFssGroup != null) return newFssGroup;
		
		// null is returned if a record with the same fssGroupId exists -> read again and return existing
		return getFssGroup(mc, fssGroupId);
	}

	/**
	 * Returns the latest non-deleted fss group with the given fssGroupId, or null if it is not found.
	 */
	public FssGroup getFssGroup(final McDescriptor mc, final String fssGroupId) throws SQLException {
				
		// Use a MemoryResultSet for sorting and checking if the data is valid
		final MemoryResultSet fetch = dataSource.getLocal().parse(
			"SELECT fssGroupId, entryId, name, description, priority, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, fssGroupStatus, creationTime, globalRowId[, maintenanceRunning ] FROM FssGroups WHERE mcId=? AND fssGroupId=? AND fssGroupStatus<>'D'",
			(ExtendedPreparedStatement ps) -> {
				ps.setString("mcId", mc.getId());
				ps.setString("fssGroupId", fssGroupId);
				ps.setFetchSize(0);
			},
			(ExtendedResultSet rs) -> new MemoryResultSet(rs)
		);
		// No non-deleted row found: null is returned before sorting or reading.
		if (fetch.isEmpty()) return null;
		
		// The latest record is the last one after sorting
		fetch.sort("creationTime", "globalRowId");
		// The cursor is placed on the newest row, which readRow then reads.
		fetch.last();
		
		return readRow(fetch, mc);
	}
	
	/**
	 * Fills the shared columns of both UPDATE statements and the batch INSERT. The key columns
	 * (mcId, fssGroupId, entryId, globalRowId) are left to the caller.
	 */
	private static void setParameters(final ExtendedPreparedStatement ps, final FssGroup fssGroup) throws SQLException {
		ps.setString("name", fssGroup.getName());
		ps.setString("description", fssGroup.getDescription());
		ps.setInt("priority", fssGroup.getPriority());
		ps.setInt("allowUnmapped", fssGroup.isAllowUnmapped() ? 1 : 0);
		ps.setInt("maintenanceRunning",fssGroup.isMaintenanceRunning() ? 1 : 0);
		// Add values for awake, maxAwake and gotoSleep
		ps.setInt("readyCount", fssGroup.getMinAwakeCount());
		if (fssGroup.getMaxAwakeCount() == Integer.MAX_VALUE)
			ps.setNull("maxAwakeCount", Types.INTEGER);
		else
			ps.setInt("maxAwakeCount", fssGroup.getMaxAwakeCount());
		if (fssGroup.getGotoSleepMillis() == Long.MAX_VALUE)
			ps.setNull("gotoSleepSeconds", Types.INTEGER);
		else
			ps.setInt("gotoSleepSeconds", (int) (fssGroup.getGotoSleepMillis()/1000l));
		if (fssGroup.getReleaseSlotsMillis() == Long.MAX_VALUE)
			ps.setNull("releaseSlotsSeconds", Types.INTEGER);
		else
			ps.setInt("releaseSlotsSeconds", (int) (fssGroup.getReleaseSlotsMillis()/1000l));
		// Only 'S' or 'A' is written; rows become 'D' only through deleteAll or deleteFssGroup.
		ps.setString("fssGroupStatus", fssGroup.isSuspended() ? "S" : "A");
	}
	
	public void updateFssGroups(final FssGroup fssGroup) throws SQLException {
		// Exactly one row is targeted, through the globalRowId held by the group. Older rows of
		// the same fssGroupId keep their values.
		dataSource.execute(
			"UPDATE FSSGroups SET name=?, description=?, priority=?, allowUnmapped=?, readyCount=?, maxAwakeCount=?, gotoSleepSeconds=?, releaseSlotsSeconds=?, fssGroupStatus=?[, maintenanceRunning=?]  WHERE globalRowId=?",
			(Consumer<ExtendedPreparedStatement, SQLException>) (ExtendedPreparedStatement ps) -> {
				setParameters(ps, fssGroup);
				ps.setLong("globalRowId", fssGroup.getRowId());
				FewsSqlUtils.tryCommitExecuteUpdate(ps);
			}
		);
	}
	
	public void addAll(final FssGroup[] fssGroups) throws SQLException {
		// Sorting happens in place, so the caller's array order changes. Inserts then run in the
		// natural order of FssGroup.
		Arrays.sort(fssGroups);
		dataSource.tryExecute(
			"INSERT INTO FSSGroups(mcId, entryId, fssGroupId, name, description, fssGroupStatus, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, priority [, maintenanceRunning])",
			(BiFunction<ExtendedConnection, ExtendedPreparedStatement, Object, SQLException>)(conn, ps) -> {
				for(final FssGroup fssGroup : fssGroups) {
					// fssGroup may already have an entryId
					ps.setLong(
						"entryId",
						fssGroup.getEntryId() == Long.MIN_VALUE ? conn.getLong("SELECT NEXT VALUE FOR EntryIdSequence") : fssGroup.getEntryId()
					);
					ps.setString("mcId", fssGroup.getMc().getId());
					ps.setString("fssGroupId", fssGroup.getId());
					setParameters(ps, fssGroup);
					FewsSqlUtils.addInsertBatch(ps);
				}
				// The whole batch runs and is committed together, after every group has been
				// added.
				ps.executeBatch();
				FewsSqlUtils.commit(ps);
				return null;
			}
		);
	}
	
	public void updateAll(final FssGroup[] fssGroups) throws SQLException {
		if (fssGroups.length == 0) return;
		
		dataSource.tryExecute(
			"UPDATE FSSGroups SET name=?, description=?, priority=?, allowUnmapped=?, readyCount=?, maxAwakeCount=?, gotoSleepSeconds=?, releaseSlotsSeconds=?, fssGroupStatus=?[, maintenanceRunning=?] WHERE mcId=? AND fssGroupId=? AND fssGroupStatus<>'D'",
			(BiFunction<ExtendedConnection, ExtendedPreparedStatement, Object, SQLException>)(conn, ps) -> {
				for(final FssGroup fssGroup : fssGroups) {
					ps.setString("mcId", fssGroup.getMc().getId());
					ps.setString("fssGroupId", fssGroup.getId());
					setParameters(ps, fssGroup);
					FewsSqlUtils.addUpdateBatch(ps);
				}
				ps.executeBatch();
				FewsSqlUtils.commit(ps);
				return null;
			}
		);
	}
	
	public void deleteAll(final FssGroup[] fssGroups) throws SQLException {
		if (fssGroups.length == 0) return;
		
		// Marking uses mcId, entryId and fssGroupId, so only the exact rows passed in are marked
		// deleted.
		dataSource.execute("UPDATE FSSGroups SET fssGroupStatus='D' WHERE mcId=? AND entryId=? AND fssGroupId=?", (Consumer<ExtendedPreparedStatement, SQLException>) (ExtendedPreparedStatement ps) -> {
			for(final FssGroup fssGroup : fssGroups) {
				ps.setLong("entryId", fssGroup.getEntryId());
				ps.setString("mcId", fssGroup.getMc().getId());
				ps.setString("fssGroupId", fssGroup.getId());
				FewsSqlUtils.addUpdateBatch(ps);
			}
			ps.executeBatch();
			FewsSqlUtils.commitUpdate(ps);
		});
	}
	
	public void deleteFssGroup(final String fssGroupId) throws SQLException {
		// The WHERE clause has no mcId, so rows with this fssGroupId under every mcId are marked
		// deleted.
		dataSource.execute("UPDATE FSSGroups SET fssGroupStatus='D' WHERE fssGroupId=?", (Consumer<ExtendedPreparedStatement, SQLException>) (ExtendedPreparedStatement ps) -> {
			ps.setString("fssGroupId", fssGroupId);
			FewsSqlUtils.tryCommitExecuteUpdate(ps);
		});
	}
}
