/*
 * Reads and writes FSS group rows per mc in the FssGroups table. Rows with status 'D' count as
 * deleted, and where several live rows share a group id, the latest by creationTime then
 * globalRowId is taken as current. getFssGroups builds an FssGroups snapshot keyed by group and by
 * entryId, and keeps the last default-grouped snapshot in a field, reusing it while the table
 * modification time and mc are unchanged. addIfAbsent looks the group up with getFssGroup, inserts
 * only when it is absent, and re-reads when the insert is abandoned. updateFssGroups addresses one
 * row by globalRowId, and deleteFssGroup only marks rows with status 'D'.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.sql.Types;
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

public class FssGroupsTable {
    private final ExtendedDataSource dataSource;
    /**
     * Holds only the most recently loaded result grouped by fssGroupId, for one mc at a time. It
     * is reused while the table modification time and the mc both match.
     */
    private FssGroups last = null;

    public FssGroupsTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void checkKeysAndIndices() throws Exception {
        // Requires (mcId, entryId) as primary key and an index on globalRowId, the column
        // updateFssGroups uses to find a row.
        FewsSqlUtils.checkPrimaryKey(dataSource, "FssGroups", "mcId", "entryId");
        FewsSqlUtils.checkIndex(dataSource, "FssGroups", true, "globalRowId");
    }

    /**
     * group names the column that rows are sorted and keyed on; only the default "fssGroupId" can
     * return or replace the cached snapshot.
     */
    public FssGroups getFssGroups(final McDescriptor mc, final String group) throws Exception {
        Arguments.require.notNull(mc);
        FssGroups result = last;
        // Stored in the result and compared on the next call, so any newer table modification time
        // forces a fresh query instead of the cached snapshot.
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("FssGroups");
        if (result != null
                && "fssGroupId".equals(group)
                && result.getTableModificationTime() == tableModificationTime
                && result.getMc().equals(mc)) return result;
        final MemoryResultSet rows = dataSource.getLocal().parse("SELECT " +
                "mcId, entryId, fssGroupId, name, description, priority, " +
                "allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, " +
                "fssGroupStatus, creationTime, globalRowId " +
                "FROM FssGroups WHERE mcId = ? AND fssGroupStatus<> 'D'"
                , s -> {
                    final ExtendedPreparedStatement es = (ExtendedPreparedStatement) s;
                    es.setString("mcId", mc.getId());
                }
                , r -> new MemoryResultSet((ExtendedResultSet) r));
        // Within each key, rows end up ordered oldest first, e.g. two rows of group "A" created at
        // t1 and t2 leave the t2 row last in the run.
        rows.sort(group, "creationTime", "globalRowId");
        rows.setKeyColumns(group);
        final LinkedHashMap<String, FssGroup> groups = new LinkedHashMap<>();
        final LongMap<FssGroup> entryMap = new LongMap<>();
        // Only rows whose key differs from the next row are read, which after the sort is the last
        // and thus latest row of each key.
        rows.forEachWhere(rows::error, rows::isKeyDifferentFromNextRow, () -> {
            final FssGroup fssGroup = readRow(rows, mc);
            CollectionUtils.extend(groups, fssGroup.getId(), fssGroup);
        });
        // Every row's entryId, older duplicates included, maps to the group chosen above for its
        // fssGroupId, so in the t1/t2 example both entryIds resolve to the t2 group.
        rows.forEach(rows::error, () ->
                entryMap.extend(rows.getLong("entryId"), groups.get(rows.getString("fssGroupId"))));
        result = new FssGroups(mc, tableModificationTime, groups, entryMap);
        // Snapshots built with another grouping are returned but never cached, so they cannot be
        // served to a default-grouped caller.
        if ("fssGroupId".equals(group)) last = result;
        return result;
    }

    public FssGroups getFssGroups(final McDescriptor mc) throws Exception {
        return getFssGroups(mc, "fssGroupId");
    }

    /**
     * Reads the current row. Null maxAwakeCount, gotoSleepSeconds and releaseSlotsSeconds fall
     * back to Integer.MAX_VALUE before conversion; allowUnmapped is true only for 1, and only
     * status 'S' means suspended.
     */
    private static FssGroup readRow(final ExtendedResultSet rs, McDescriptor mc) throws SQLException {

        final long entryId = rs.getLong("entryId");
        final String groupId = rs.getString("fssGroupId");
        final String name = rs.getString("name");
        final String description = rs.getString("description");
        final boolean allowUnmapped = rs.getInt("allowUnmapped") == 1;
        final int maxAwakeCount = rs.getInt("maxAwakeCount", Integer.MAX_VALUE);
        final int readyCount = rs.getInt("readyCount");
        final long gotoSleepMillis = TimeSpanUtils.toMillis(rs.getInt("gotoSleepSeconds", Integer.MAX_VALUE));
        final long releaseSlotsMillis = TimeSpanUtils.toMillis(rs.getInt("releaseSlotsSeconds", Integer.MAX_VALUE));
        final boolean suspended = TextUtils.equals(rs.getString("fssGroupStatus"), "S");
        final int priority = rs.getInt("priority");
        final long rowId = rs.getLong("globalRowId");
        return new FssGroup(mc, entryId, groupId, name, description, allowUnmapped, readyCount, maxAwakeCount,
                gotoSleepMillis, releaseSlotsMillis, suspended, priority, rowId);
    }

    /**
     * Uses defaults: name equal to groupId, empty description, unmapped allowed, readyCount 1, no
     * maxAwakeCount limit, go-to-sleep after 5 minutes (300000 ms), release slots after 0 ms,
     * active, priority 0.
     */
    public FssGroup addIfAbsent(McDescriptor mc, String groupId) throws SQLException {
        return addIfAbsent(mc, groupId, groupId
                , "", true, 1, Integer.MAX_VALUE, 5 * 60000L, 0, false, 0);
    }

    public FssGroup addIfAbsent(McDescriptor mc, String groupId, String name, String description
            , boolean allowUnmapped, int readyCount, int maxAwakeCount, long gotoSleepMillis, long releaseSlotsMillis
            , boolean suspended, int priority
    ) throws SQLException {
        // An existing live group is returned unchanged, even if its settings differ from the
        // arguments.
        final FssGroup existing = getFssGroup(mc, groupId);
        if (existing != null) return existing;

        final FssGroup result = dataSource.tryExecute("" +
                "INSERT INTO FSSGroups(mcId, entryId, fssGroupId, " +
                "name, description, fssGroupStatus, allowUnmapped, " +
                "readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, priority" +
                ")", (BiFunction<ExtendedConnection, ExtendedPreparedStatement, FssGroup>) (c, s) -> {
                    final ExtendedConnection ec = (ExtendedConnection) c;
                    final ExtendedPreparedStatement es = (ExtendedPreparedStatement) s;
                    // Taken from the sequence first because entryId is part of the primary key and
                    // is needed below to read back globalRowId.
                    final long entryId = ec.getLong("SELECT NEXT VALUE FOR entryIdSequence");
                    es.setString("mcId", mc.getId());
                    es.setLong("entryId", entryId);
                    es.setString("fssGroupId", groupId);
                    es.setString("name", name);
                    // A null description is stored as an empty string, but the returned FssGroup
                    // still holds the null.
                    es.setString("description", description == null ? "" : description);
                    es.setString("fssGroupStatus", suspended ? "S" : "A");
                    es.setInt("allowUnmapped", allowUnmapped ? 1 : 0);
                    es.setInt("readyCount", readyCount);
                    es.setInt("priority", priority);
                    // Integer.MAX_VALUE (and Long.MAX_VALUE for the time spans below) means no
                    // limit and is stored as SQL NULL.
                    if (maxAwakeCount == Integer.MAX_VALUE) es.setNull("maxAwakeCount", Types.INTEGER);
                    else es.setInt("maxAwakeCount", maxAwakeCount);
                    if (gotoSleepMillis == Long.MAX_VALUE) es.setNull("gotoSleepSeconds", Types.INTEGER);
                    else es.setInt("gotoSleepSeconds", TimeSpanUtils.toSeconds(gotoSleepMillis));
                    if (releaseSlotsMillis == Long.MAX_VALUE) es.setNull("releaseSlotsSeconds", Types.INTEGER);
                    else es.setInt("releaseSlotsSeconds", TimeSpanUtils.toSeconds(releaseSlotsMillis));
                    FewsSqlUtils.executeInsert(es);

                    // Counts live rows for this mc and group after the insert; more than one means
                    // another row already exists, e.g. inserted by another writer after the
                    // existence check.
                    final int groupCount = ec.getInt("SELECT COUNT(*) FROM FSSGroups " +
                            "WHERE mcId=? AND fssGroupId=? " +
                            "AND fssGroupStatus<>'D'"
                            , s1 -> {
                                final ExtendedPreparedStatement es2 = (ExtendedPreparedStatement) s1;
                                es2.setString("mcId", mc.getId());
                                es2.setString("fssGroupId", groupId);
                            });
                    // Returns without committing, so the inserted row is not made permanent and
                    // the caller falls back to reading the existing group.
                    if (groupCount > 1) { //rollback
                        return null;
                    }

                    // globalRowId is not bound in the insert, so it is read back by (mcId,
                    // entryId) of the row just inserted.
                    final long globalRowId = ec.getLong("SELECT globalRowId FROM FSSGroups " +
                            "WHERE mcId=? AND entryId=? " +
                            "AND fssGroupStatus<>'D'"
                            , s1 -> {
                                final ExtendedPreparedStatement es2 = (ExtendedPreparedStatement) s1;
                                es2.setString("mcId", mc.getId());
                                es2.setLong("entryId", entryId);
                            });
                    // Committed only after the duplicate check has passed.
                    FewsSqlUtils.commit(es);
                    return new FssGroup(mc, entryId, groupId, name, description, allowUnmapped, readyCount, maxAwakeCount,
                            gotoSleepMillis, releaseSlotsMillis, suspended,
                            priority, globalRowId);
                });
        // A null result from the transaction leads to re-reading the group, returning whichever
        // live row is now latest, or null if none.
        if (result != null) return result;
        return getFssGroup(mc, groupId);
    }

    /**
     * Returns null when the mc has no live row with this groupId.
     */
    public FssGroup getFssGroup(McDescriptor mc, String groupId) throws SQLException {
        final MemoryResultSet rows = dataSource.getLocal().parse("SELECT " +
                        "fssGroupId, entryId, name, description, " +
                        "priority, allowUnmapped, " +
                        "readyCount, maxAwakeCount, gotoSleepSeconds, " +
                        "releaseSlotsSeconds, fssGroupStatus, " +
                        "creationTime, globalRowId" +
                        " FROM FssGroups WHERE mcId=? AND " +
                        "fssGroupId=? AND fssGroupStatus<>'D'"
                , s -> {
                    final ExtendedPreparedStatement es = (ExtendedPreparedStatement) s;
                    es.setString("mcId", mc.getId());
                    es.setString("fssGroupId", groupId);
                }
                , r -> new MemoryResultSet((ExtendedResultSet) r));
        if (rows.isEmpty()) return null;
        rows.sort("creationTime", "globalRowId");
        // With several live rows for one group, the latest by creationTime then globalRowId wins,
        // matching getFssGroups.
        rows.last(); //use latest row
        return readRow(rows, mc);
    }

    /**
     * Changes only the row whose globalRowId equals fssGroup.getRowId(); mcId, entryId and
     * fssGroupId stay as stored.
     */
    public void updateFssGroups(FssGroup fssGroup) throws SQLException {
        dataSource.execute("UPDATE FSSGroups " +
                "SET " +
                "name=?, " +
                "description=?, " +
                "priority=?, " +
                "allowUnmapped=?, " +
                "readyCount=?, " +
                "maxAwakeCount=?, " +
                "gotoSleepSeconds=?, " +
                "releaseSlotsSeconds=?, " +
                "fssGroupStatus=?  " +
                "WHERE globalRowId=?", (Consumer<ExtendedPreparedStatement>) s -> {
            s.setString("name", fssGroup.getName());
            s.setString("description", fssGroup.getDescription());
            s.setInt("priority", fssGroup.getPriority());
            s.setInt("allowUnmapped", fssGroup.isAllowUnmapped() ? 1 : 0);
            s.setInt("readyCount", fssGroup.getReadyCount());
            if (fssGroup.getMaxAwakeCount() == Integer.MAX_VALUE) s.setNull("maxAwakeCount", Types.INTEGER);
            else s.setInt("maxAwakeCount", fssGroup.getMaxAwakeCount());
            if (fssGroup.getGotoSleepMillis() == Long.MAX_VALUE) s.setNull("gotoSleepSeconds", Types.INTEGER);
            else s.setInt("gotoSleepSeconds", (int) (fssGroup.getGotoSleepMillis() / 1000));
            if (fssGroup.getReleaseSlotsMillis() == Long.MAX_VALUE) s.setNull("releaseSlotsSeconds", Types.INTEGER);
            else s.setInt("releaseSlotsSeconds", (int) (fssGroup.getReleaseSlotsMillis() / 1000));
            // Writes only 'S' or 'A', so this update never marks a group as deleted.
            s.setString("fssGroupStatus", fssGroup.isSuspended() ? "S" : "A");
            s.setLong("globalRowId", fssGroup.getRowId());
            FewsSqlUtils.tryCommitExecuteUpdate(s);
        });
    }

    /**
     * Marks every row with this fssGroupId as deleted, across all mcs, so later reads skip them
     * while the rows stay in the table.
     */
    public void deleteFssGroup(String fssGroupId) throws SQLException {
        dataSource.execute("UPDATE FSSGroups SET fssGroupStatus='D' "
                + "WHERE fssGroupId=?", (Consumer<ExtendedPreparedStatement>) s -> {
            s.setString("fssGroupId", fssGroupId);
            FewsSqlUtils.tryCommitExecuteUpdate(s);
        });
    }

}
