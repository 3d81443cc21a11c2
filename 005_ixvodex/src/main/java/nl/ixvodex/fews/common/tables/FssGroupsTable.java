/*
 * Reads and writes the FssGroups table for one descriptor's mcId, turning rows into FssGroup
 * objects. Rows are never physically removed: deleting sets fssGroupStatus to 'D', and every read
 * and the uniqueness check skip such rows. Several live rows can share an fssGroupId, and the
 * reads pick the one sorting last by creationTime and globalRowId. getFssGroups keeps its last
 * result in a field and rebuilds it only when the table modification time or the descriptor
 * changes. On write, a status of 'S' means suspended and 'A' active, and Integer.MAX_VALUE or
 * Long.MAX_VALUE limits are stored as SQL NULL.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpanUtils;

public class FssGroupsTable
{
    private final ExtendedDataSource dataSource;
    /**
     * Single-slot cache of the latest getFssGroups result; it holds one descriptor at a time, so
     * alternating descriptors force a full reload on each call.
     */
    private FssGroups last = null;

    public FssGroupsTable(ExtendedDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * Checks the composite primary key (mcId, entryId) and indices on globalRowId and
     * localModificationTime, passing true for the first index and false for the second.
     */
    public void checkKeysAndIndices() throws Exception
    {
        FewsSqlUtils.checkPrimaryKey(dataSource, "FssGroups", new String[] {"mcId", "entryId"});
        FewsSqlUtils.checkIndex(dataSource,"FssGroups", true, new String[] {"globalRowId"});
        FewsSqlUtils.checkIndex(dataSource,"FssGroups", false, new String[] {"localModificationTime"});
    }



    public FssGroups getFssGroups(final McDescriptor descriptor) throws Exception
    {
        Arguments.require.notNull(descriptor);
        // The field is copied once so the staleness test and the returned value refer to the same
        // object even if another call replaces the field meanwhile.
        FssGroups last = this.last;
        // Compared by exact equality below, so any change to the table, for any mcId, rebuilds the
        // whole result.
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("FssGroups");
        if(last == null || last.getTableModificationTime() != tableModificationTime || !last.getMc().equals(descriptor))
        {
            final MemoryResultSet set = dataSource.getLocal().parse("SELECT mcId, entryId, fssGroupId, name, description, priority, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, fssGroupStatus, creationTime, globalRowId FROM FssGroups WHERE mcId = ? AND fssGroupStatus<> 'D'",
                statement -> statement.setString("mcId", descriptor.getId()),
                result -> new MemoryResultSet((ExtendedResultSet)result) // read data to memory
            );
            // Sorting puts all rows of one fssGroupId next to each other, with the newest (by
            // creationTime, then globalRowId) last in its run.
            set.sort("fssGroupId", "creationTime", "globalRowId");
            set.setKeyColumns("fssGroupId");
            Map<String, FssGroup> fssGroupById = new LinkedHashMap<>();
            LongMap<FssGroup> groupedBy = new LongMap<>();

            // Only the last row of each fssGroupId run passes the filter. For rows (g1, t1), (g1,
            // t2), (g2, t1), readRow runs for (g1, t2) and (g2, t1), giving two map entries in
            // sorted id order.
            set.forEachWhere(set::error, set::isKeyDifferentFromNextRow,
                () ->
                {
                    FssGroup fssGroup = readRow(set, descriptor);
                    CollectionUtils.extend(fssGroupById, fssGroup.getId(), fssGroup);
                });
            // Second pass over every row, older duplicates included, so each entryId, even a stale
            // one, maps to the group object chosen for its fssGroupId.
            set.forEach(set::error,
                ()-> groupedBy.extend(set.getLong("entryId"), fssGroupById.get(set.getString("fssGroupId"))));
            last = new FssGroups(descriptor, tableModificationTime, fssGroupById, groupedBy);
            this.last = last;
        }
        return last;
    }

    /**
     * Reads the current row of the set. allowUnmapped is true only for the value 1, and suspended
     * only for status 'S'. A null maxAwakeCount becomes Integer.MAX_VALUE, and null second columns
     * default to Integer.MAX_VALUE before conversion to milliseconds.
     */
    private static FssGroup readRow(ExtendedResultSet set, McDescriptor descriptor) throws SQLException
    {
        long entryId = set.getLong("entryId");
        String fssGroupId = set.getString("fssGroupId");
        String name = set.getString("name");
        String description = set.getString("description");
        boolean allowUnmapped = set.getInt("allowUnmapped") == 1;
        int minAwakeCount = set.getInt("readyCount");
        int maxAwakeCount = set.getInt("maxAwakeCount", Integer.MAX_VALUE);
        long gotoSleepMillis = TimeSpanUtils.toMillis(set.getInt("gotoSleepSeconds", Integer.MAX_VALUE));
        long releaseSlotsMillis = TimeSpanUtils.toMillis(set.getInt("releaseSlotsSeconds", Integer.MAX_VALUE));
        boolean suspended = TextUtils.equals(set.getString("fssGroupStatus"), "S");
        int priority = set.getInt("priority");
        long rowId = set.getLong("globalRowId");
        return new FssGroup(descriptor, entryId, fssGroupId, name, description, allowUnmapped,
            minAwakeCount, maxAwakeCount, gotoSleepMillis, releaseSlotsMillis, suspended, priority, rowId);
    }

    /**
     * Defaults: the name equals the id, empty description, unmapped allowed, at least one awake,
     * no awake maximum, a 300000 ms (five minute) sleep delay, zero release delay, active,
     * priority 0.
     */
    public FssGroup addIfAbsent(McDescriptor descriptor, String fssGroupId) throws SQLException
    {
        return addIfAbsent(descriptor, fssGroupId, fssGroupId, "", true,
            1, Integer.MAX_VALUE, 300000L, 0L, false, 0);
    }


    public FssGroup addIfAbsent(McDescriptor descriptor, final String fssGroupId, final String name, final String description,
        final boolean allowUnmapped, final int minAwakeCount, final int maxAwakeCount,
        final long gotoSleepMillis, final long releaseSlotsMillis, final boolean suspended, final int priority)
        throws SQLException
    {
        // Returns the stored newest live group without writing when one already exists.
        FssGroup fssGroup = getFssGroup(descriptor, fssGroupId);
        if(fssGroup != null)
            return fssGroup;

        fssGroup = dataSource.tryExecute(
            "INSERT INTO FSSGroups(mcId, entryId, fssGroupId, name, description, fssGroupStatus, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, priority)",
            (connection, statement) ->
            {
                // The entryId is drawn from the database sequence on the same connection that
                // performs the insert.
                final long entryId = connection.getLong("SELECT NEXT VALUE FOR entryIdSequence");
                statement.setString("mcId", descriptor.getId());
                statement.setLong("entryId", entryId);
                statement.setString("fssGroupId", fssGroupId);
                statement.setString("name", name);
                // A null description is stored as an empty string, while the FssGroup returned
                // below carries the argument as given.
                statement.setString("description", description == null ? "" : description);
                statement.setString("fssGroupStatus", suspended ? "S" : "A");
                statement.setInt("allowUnmapped", allowUnmapped ? 1 : 0);
                statement.setInt("priority", priority);
                statement.setInt("readyCount", minAwakeCount);
                // MAX_VALUE limits are written as SQL NULL rather than as numbers.
                if(maxAwakeCount == Integer.MAX_VALUE)
                    statement.setNull("maxAwakeCount", Types.INTEGER);
                else
                    statement.setInt("maxAwakeCount", maxAwakeCount);
                if(gotoSleepMillis == Long.MAX_VALUE)
                    statement.setNull("gotoSleepSeconds", Types.INTEGER);
                else
                    statement.setInt("gotoSleepSeconds", TimeSpanUtils.toSeconds(gotoSleepMillis));
                if(releaseSlotsMillis == Long.MAX_VALUE)
                    statement.setNull("releaseSlotsSeconds", Types.INTEGER);
                else
                    statement.setInt("releaseSlotsSeconds", TimeSpanUtils.toSeconds(releaseSlotsMillis));

                FewsSqlUtils.executeInsert(statement);

                // verify uniqueness
                int count = connection.getInt(
                    "SELECT COUNT(*) FROM FSSGroups WHERE mcId=? AND fssGroupId=? AND fssGroupStatus<>'D'",
                    s ->
                    {
                        s.setString("mcId", descriptor.getId());
                        s.setString("fssGroupId", fssGroupId);
                    });

                // A count above one means another live row with this id exists, for example from a
                // concurrent insert. Returning null skips the commit, and the caller then falls
                // back to reading the stored group.
                if(count > 1)
                    return null;

                // globalRowId is absent from the insert column list, so it is read back here to
                // fill the returned object.
                final long rowId = connection.getLong(
                    "SELECT globalRowId FROM FSSGroups WHERE mcId=? AND entryId=? AND fssGroupStatus<>'D'",
                    s ->
                    {
                        s.setString("mcId", descriptor.getId());
                        s.setLong("entryId", entryId);
                    });
                FewsSqlUtils.commit(statement);
                return new FssGroup(descriptor, entryId, fssGroupId, name, description, allowUnmapped,
                    minAwakeCount, maxAwakeCount, gotoSleepMillis, releaseSlotsMillis, suspended, priority, rowId);
            });

        // the group may already exist
        return fssGroup != null? fssGroup : getFssGroup(descriptor, fssGroupId);
    }

    /**
     * Returns null when no live row exists. Otherwise it sorts by creationTime and globalRowId and
     * reads the last row, which matches the row getFssGroups picks for the same id.
     */
    public FssGroup getFssGroup(final McDescriptor descriptor, final String fssGroupId) throws SQLException
    {
        MemoryResultSet set = dataSource.getLocal().parse(
            "SELECT fssGroupId, entryId, name, description, priority, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, fssGroupStatus, creationTime, globalRowId FROM FssGroups WHERE mcId=? AND fssGroupId=? AND fssGroupStatus<>'D'",
            statement ->
            {
                statement.setString("mcId", descriptor.getId());
                statement.setString("fssGroupId", fssGroupId);
            },
            result -> new MemoryResultSet((ExtendedResultSet)result) // read all data to memory
        );
        if(set.isEmpty())
            return null;
        set.sort("creationTime", "globalRowId");
        set.last();

        return readRow(set, descriptor);
    }

    /**
     * Sets the value columns shared by the update statements and addAll's insert; callers set
     * mcId, entryId, fssGroupId or globalRowId themselves.
     */
    private static void setParameters(ExtendedPreparedStatement statement, FssGroup fssGroup) throws SQLException
    {
        statement.setString("name", fssGroup.getName());
        statement.setString("description", fssGroup.getDescription());
        statement.setInt("priority", fssGroup.getPriority());
        statement.setInt("allowUnmapped", fssGroup.isAllowUnmapped()? 1: 0);
        statement.setInt("readyCount", fssGroup.getMinAwakeCount());
        if(fssGroup.getMaxAwakeCount() == Integer.MAX_VALUE)
            statement.setNull("maxAwakeCount", java.sql.Types.INTEGER);
        else
            statement.setInt("maxAwakeCount", fssGroup.getMaxAwakeCount());
        if(fssGroup.getGotoSleepMillis() == Long.MAX_VALUE)
            statement.setNull("gotoSleepSeconds", java.sql.Types.INTEGER);
        else
            statement.setInt("gotoSleepSeconds", (int)(fssGroup.getGotoSleepMillis() / 1000));
        if(fssGroup.getReleaseSlotsMillis() == Long.MAX_VALUE)
            statement.setNull("releaseSlotsSeconds", java.sql.Types.INTEGER);
        else
            statement.setInt("releaseSlotsSeconds", (int)(fssGroup.getReleaseSlotsMillis() / 1000));
        statement.setString("fssGroupStatus", fssGroup.isSuspended()? "S" : "A");
    }

    /**
     * Updates exactly the row with this globalRowId, so older duplicates of the same fssGroupId
     * keep their values. The cache in getFssGroups notices the change only through the table
     * modification time.
     */
    public void updateFssGroups(final FssGroup fssGroup) throws SQLException
    {
        dataSource.execute("UPDATE FSSGroups SET name=?, description=?, priority=?, allowUnmapped=?, readyCount=?, maxAwakeCount=?, gotoSleepSeconds=?, releaseSlotsSeconds=?, fssGroupStatus=?  WHERE globalRowId=?",
            statement ->
            {
                setParameters(statement, fssGroup);
                statement.setLong("globalRowId", fssGroup.getRowId());
                FewsSqlUtils.tryCommitExecuteUpdate(statement);
            });
    }

    public void addAll(final FssGroup[] fssGroups) throws SQLException
    {
        // Sorts the caller's array in place using FssGroup's natural ordering before batching.
        Arrays.sort(fssGroups);
        dataSource.tryExecute(
            "INSERT INTO FSSGroups(mcId, entryId, fssGroupId, name, description, fssGroupStatus, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, priority)",
            (connection, statement) ->
            {
                for(FssGroup fssGroup : fssGroups)
                {
                    // Long.MIN_VALUE marks a group without an entryId, so a fresh one is drawn
                    // from the sequence. The drawn value is not written back to the FssGroup
                    // object.
                    statement.setLong("entryId", fssGroup.getEntryId() == Long.MIN_VALUE ? connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence") : fssGroup.getEntryId());
                    statement.setString("mcId", fssGroup.getMc().getId());
                    statement.setString("fssGroupId", fssGroup.getId());

                    setParameters(statement, fssGroup);
                    FewsSqlUtils.addInsertBatch(statement);
                }
                // The whole batch is executed and committed once, after all rows are added.
                statement.executeBatch();
                FewsSqlUtils.commit(statement);
                return null;
            });
    }

    public void updateAll(final FssGroup[] fssGroups) throws SQLException
    {
        // An empty array returns before any connection is used.
        if(fssGroups.length == 0) return;
        // Matches on mcId and fssGroupId, so every live row with that id is updated, including older
        // duplicates.
        dataSource.tryExecute(
            "UPDATE FSSGroups SET name=?, description=?, priority=?, allowUnmapped=?, readyCount=?, maxAwakeCount=?, gotoSleepSeconds=?, releaseSlotsSeconds=?, fssGroupStatus=? WHERE mcId=? AND fssGroupId=? AND fssGroupStatus<>'D'",
            (connection, statement) ->
            {
                for(FssGroup fssGroup : fssGroups)
                {
                    statement.setString("mcId", fssGroup.getMc().getId());
                    statement.setString("fssGroupId", fssGroup.getId());
                    setParameters(statement, fssGroup);
                    FewsSqlUtils.addUpdateBatch(statement);
                }
                statement.executeBatch();
                FewsSqlUtils.commit(statement);
                return null;
            });
    }

    public void deleteAll(final FssGroup[] fssGroups) throws SQLException
    {
        // An empty array returns without touching the database.
        if(fssGroups.length == 0)
            return;

        // Soft delete: matching on mcId, entryId and fssGroupId marks only that exact row as 'D',
        // leaving other rows with the same fssGroupId live.
        dataSource.execute(
            "UPDATE FSSGroups SET fssGroupStatus='D' WHERE mcId=? AND entryId=? AND fssGroupId=?",
            statement ->
            {
                for(FssGroup fssGroup : fssGroups)
                {
                    statement.setLong("entryId", fssGroup.getEntryId());
                    statement.setString("mcId", fssGroup.getMc().getId());
                    statement.setString("fssGroupId", fssGroup.getId());
                    FewsSqlUtils.addUpdateBatch(statement);
                }
                statement.executeBatch();
                FewsSqlUtils.commitUpdate(statement);
            });
    }

    /**
     * Matches on fssGroupId alone, so every row with this id, under any mcId and including older
     * duplicates, is marked 'D'.
     */
    public void deleteFssGroup(final String fssGroupId) throws SQLException
    {
        dataSource.execute(
            "UPDATE FSSGroups SET fssGroupStatus='D' WHERE fssGroupId=?",
            statement ->
            {
                statement.setString("fssGroupId", fssGroupId);
                FewsSqlUtils.tryCommitExecuteUpdate(statement);
            });
    }
}
