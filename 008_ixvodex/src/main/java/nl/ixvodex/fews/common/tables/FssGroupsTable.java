/*
 * Reads and writes FSS group definitions in the FssGroups table, keyed by controller and entryId.
 * A group id can occur in several rows. Reads ignore rows with status 'D' and take the row with
 * the latest creationTime, then the highest globalRowId, as the current definition. getFssGroups
 * builds a lookup by group id and by entryId for one controller and reuses its last result while
 * the table's modification time is unchanged. addIfAbsent inserts a group only when no current row
 * exists and falls back to getFssGroup when a concurrent insert produced a duplicate.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;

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

public class FssGroupsTable {
    private final ExtendedDataSource dataSource;

    /**
     * Last result of getFssGroups, reused only if the table modification time and the controller
     * both match.
     */
    private FssGroups last = null;

    public FssGroupsTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void checkKeysAndIndices() throws Exception {
        FewsSqlUtils.checkPrimaryKey(dataSource, "FssGroups", "mcId", "entryId");
        FewsSqlUtils.checkIndex(dataSource, "FssGroups", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "FssGroups", false, "localModificationTime");
    }

    /**
     * Rows are grouped by uniqueColumn, and after sorting, the last row of each run of equal keys
     * defines the group. The groups are stored by their fssGroupId.
     */
    public FssGroups getFssGroups(McDescriptor mcDescriptor, String uniqueColumn) throws Exception {
        Arguments.require.notNull(mcDescriptor);

        FssGroups last = this.last;
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("FssGroups");
        if (last != null && last.getTableModificationTime() == tableModificationTime && last.getMc().equals(mcDescriptor))
            return last;

        MemoryResultSet rs = dataSource.getLocal().parse("SELECT mcId, entryId, fssGroupId, name, " +
                        "description, priority, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, fssGroupStatus, creationTime, globalRowId" +
                        " FROM FssGroups WHERE mcId = ? AND fssGroupStatus<> 'D'",
                s -> s.setString("mcId", mcDescriptor.getId()),
                tableResultSet -> new MemoryResultSet((ExtendedResultSet) tableResultSet));

        // the most recent row per unique column value is used
        rs.sort(uniqueColumn, "creationTime", "globalRowId");

        rs.setKeyColumns(uniqueColumn);
        LinkedHashMap<String, FssGroup> groupsById = new LinkedHashMap<>();
        LongMap<FssGroup> groupsByEntryId = new LongMap<>();
        // isKeyDifferentFromNextRow is true only on the final row of each key run, which is the
        // newest one after the sort.
        rs.forEachWhere(rs::error, rs::isKeyDifferentFromNextRow, () -> {
            FssGroup fssGroup = readRow(rs, mcDescriptor);
            CollectionUtils.extend(groupsById, fssGroup.getId(), fssGroup);
        });
        // Every entryId, including those of older rows, maps to the current group of its
        // fssGroupId. For example, rows for group A with entryIds 5 (older) and 9 (newer) both map
        // to the group built from row 9.
        rs.forEach(rs::error, () -> groupsByEntryId.extend(rs.getLong("entryId"), groupsById.get(rs.getString("fssGroupId"))));
        FssGroups fssGroups = new FssGroups(mcDescriptor, tableModificationTime, groupsById, groupsByEntryId);
        this.last = fssGroups;
        return fssGroups;
    }

    public FssGroups getFssGroups(McDescriptor mcDescriptor) throws Exception {
      return getFssGroups(mcDescriptor, "fssGroupId");
    }

    /**
     * A NULL maxAwakeCount, gotoSleepSeconds or releaseSlotsSeconds is read as Integer.MAX_VALUE
     * before the seconds are converted. Status "S" means suspended, and any other value means not
     * suspended.
     */
    private static FssGroup readRow(ExtendedResultSet rs, McDescriptor mcDescriptor) throws SQLException {
        long entryId = rs.getLong("entryId");
        String id = rs.getString("fssGroupId");
        String name = rs.getString("name");
        String description = rs.getString("description");
        boolean allowUnmapped = rs.getInt("allowUnmapped") == 1;
        int maxAwakeCount = rs.getInt("maxAwakeCount", Integer.MAX_VALUE);
        int readyCount = rs.getInt("readyCount");
        long gotoSleepMillis = TimeSpanUtils.toMillis(rs.getInt("gotoSleepSeconds", Integer.MAX_VALUE));
        long releaseSlotsMillis = TimeSpanUtils.toMillis(rs.getInt("releaseSlotsSeconds", Integer.MAX_VALUE));
        boolean suspended = TextUtils.equals(rs.getString("fssGroupStatus"), "S");
        int priority = rs.getInt("priority");
        long globalRowId = rs.getLong("globalRowId");
        return new FssGroup(mcDescriptor, entryId, id, name, description, allowUnmapped, readyCount, maxAwakeCount, gotoSleepMillis, releaseSlotsMillis, suspended, priority, globalRowId);
    }

    /**
     * Defaults: the name equals the id, the description is empty, unmapped work is allowed, one
     * ready shell, no awake limit, no release delay, active status and priority 0.
     */
    public FssGroup addIfAbsent(McDescriptor mcDescriptor, String fssGroupId) throws SQLException {
        // five minutes to go to sleep
        return addIfAbsent(mcDescriptor, fssGroupId, fssGroupId, "", true, 1, Integer.MAX_VALUE, 300000L, 0, false, 0);
    }

    /**
     * Returns the existing current row when there is one. Otherwise it inserts a new row and
     * returns what was inserted, or the winning row after a race.
     */
    public FssGroup addIfAbsent(McDescriptor mcDescriptor, String fssGroupId, String name, String description, boolean allowUnmapped, int readyCount, int maxAwakeCount, long gotoSleepMillis, long releaseSlotsMillis, boolean suspended, int priority) throws SQLException {
        final FssGroup existing = getFssGroup(mcDescriptor, fssGroupId);
        if (existing != null) return existing;

        FssGroup inserted = dataSource.tryExecute("INSERT INTO FSSGroups(mcId, entryId, fssGroupId, name, description, fssGroupStatus, " +
                "allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, priority)", (connection, statement) -> {
            // The entryId comes from the shared entryIdSequence and is used to find the new row's
            // globalRowId.
            long entryId = connection.getLong("SELECT NEXT VALUE FOR entryIdSequence");

            statement.setString("mcId", mcDescriptor.getId());
            statement.setLong("entryId", entryId);

            statement.setString("fssGroupId", fssGroupId);
            statement.setString("name", name);
            statement.setString("description", description == null ? "" : description);
            statement.setString("fssGroupStatus", suspended ? "S" : "A");
            statement.setInt("allowUnmapped", allowUnmapped ? 1 : 0);
            statement.setInt("readyCount", readyCount);
            statement.setInt("priority", priority);
            // Integer.MAX_VALUE and Long.MAX_VALUE are stored as NULL, the same encoding that
            // readRow turns back into a maximum.
            if (maxAwakeCount == Integer.MAX_VALUE) statement.setNull("maxAwakeCount", Types.INTEGER);
            else statement.setInt("maxAwakeCount", maxAwakeCount);
            if (gotoSleepMillis == Long.MAX_VALUE) statement.setNull("gotoSleepSeconds", Types.INTEGER);
            else statement.setInt("gotoSleepSeconds", TimeSpanUtils.toSeconds(gotoSleepMillis));
            if (releaseSlotsMillis == Long.MAX_VALUE) statement.setNull("releaseSlotsSeconds", Types.INTEGER);
            else statement.setInt("releaseSlotsSeconds", TimeSpanUtils.toSeconds(releaseSlotsMillis));

            FewsSqlUtils.executeInsert(statement);

            int count = connection.getInt("SELECT COUNT(*) FROM FSSGroups WHERE mcId=? AND fssGroupId=? AND fssGroupStatus<>'D'", s -> {
                s.setString("mcId", mcDescriptor.getId());
                s.setString("fssGroupId", fssGroupId);
            });

            // More than one non-deleted row for this id means another insert happened at the same
            // time. Null is returned before commit, and the method then rereads the current group
            // with getFssGroup.
            if (count > 1) return null;

            long globalRowId = connection.getLong("SELECT globalRowId FROM FSSGroups WHERE mcId=? AND entryId=? AND fssGroupStatus<>'D'", s -> {
                s.setString("mcId", mcDescriptor.getId());
                s.setLong("entryId", entryId);
            });
            FewsSqlUtils.commit(statement);
            return new FssGroup(mcDescriptor, entryId, fssGroupId, name, description, allowUnmapped, readyCount, maxAwakeCount, gotoSleepMillis, releaseSlotsMillis, suspended, priority, globalRowId);
        });
        if (inserted != null) return inserted;
        return getFssGroup(mcDescriptor, fssGroupId);
    }

    /**
     * Returns null if there is no non-deleted row for the id. Otherwise the row sorted last by
     * creationTime and then globalRowId is returned.
     */
    public FssGroup getFssGroup(McDescriptor mcDescriptor, String fssGroupId) throws SQLException {
        MemoryResultSet rs = dataSource.getLocal().parse("SELECT fssGroupId, entryId, name, " +
                        "description, priority, allowUnmapped, readyCount, maxAwakeCount, gotoSleepSeconds, releaseSlotsSeconds, fssGroupStatus, creationTime, globalRowId" +
                        " FROM FssGroups WHERE mcId=? AND fssGroupId=? AND fssGroupStatus<>'D'",
                s -> {
                    s.setString("mcId", mcDescriptor.getId());
                    s.setString("fssGroupId", fssGroupId);
                }, rs1 -> new MemoryResultSet((ExtendedResultSet) rs1));

        if (rs.isEmpty()) return null;

        rs.sort("creationTime", "globalRowId");

        rs.last();
        return readRow(rs, mcDescriptor);
    }

    /**
     * Overwrites every editable column of the single row identified by the group's globalRowId.
     * entryId, fssGroupId and mcId stay unchanged.
     */
    public void updateFssGroups(FssGroup fssGroup) throws SQLException {
        dataSource.execute("UPDATE FSSGroups SET name=?, description=?, priority=?, allowUnmapped=?, readyCount=?, " +
                "maxAwakeCount=?, gotoSleepSeconds=?, releaseSlotsSeconds=?, fssGroupStatus=?  WHERE globalRowId=?", (ExtendedPreparedStatement s) -> {

            s.setString("name", fssGroup.getName());
            s.setString("description", fssGroup.getDescription());
            s.setInt("priority", fssGroup.getPriority());
            s.setInt("allowUnmapped", fssGroup.isAllowUnmapped() ? 1 : 0);
            s.setInt("readyCount", fssGroup.getReadyCount());
            if (fssGroup.getMaxAwakeCount() == Integer.MAX_VALUE) s.setNull("maxAwakeCount", Types.INTEGER);
            else s.setInt("maxAwakeCount", fssGroup.getMaxAwakeCount());
            // Milliseconds are cut down to whole seconds, so 90500 ms is stored as 90.
            if (fssGroup.getGotoSleepMillis() == Long.MAX_VALUE) s.setNull("gotoSleepSeconds", Types.INTEGER);
            else s.setInt("gotoSleepSeconds", (int) (fssGroup.getGotoSleepMillis() / 1000L));
            if (fssGroup.getReleaseSlotsMillis() == Long.MAX_VALUE) s.setNull("releaseSlotsSeconds", Types.INTEGER);
            else s.setInt("releaseSlotsSeconds", (int) (fssGroup.getReleaseSlotsMillis() / 1000L));
            s.setString("fssGroupStatus", fssGroup.isSuspended() ? "S" : "A");
            s.setLong("globalRowId", fssGroup.getRowId());
            FewsSqlUtils.tryCommitExecuteUpdate(s);
        });
    }

    /**
     * Marks rows as deleted by status 'D' rather than removing them. The match is on fssGroupId
     * alone, so rows with this id are marked for every mcId. All reads in this class skip these
     * rows.
     */
    public void deleteFssGroup(String fssGroupId) throws SQLException {
        dataSource.execute("UPDATE FSSGroups SET fssGroupStatus='D' WHERE fssGroupId=?", (ExtendedPreparedStatement s) -> {
            s.setString("fssGroupId", fssGroupId);
            FewsSqlUtils.tryCommitExecuteUpdate(s);
        });
    }
}
