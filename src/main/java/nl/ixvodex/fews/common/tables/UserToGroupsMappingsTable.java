/*
 * Reads, adds and removes rows of the UserToGroupsMappings table, each of which links a user
 * (userMcId plus userEntryId) to a group name. Reads run on the local data source and come back in
 * one of three forms: UserToGroupMapping arrays ordered by creationTime then globalRowId, plain
 * lists of group names, or sets of globalRowId. Removal never issues a DELETE itself. It collects
 * the globalRowIds of the matching rows and passes them to a DeletedRowsProcessor as
 * USERTOGROUPSMAPPINGS entries. Inserts take mcId from the data source and entryId from
 * entryIdSequence.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.mc.UserToGroupMapping;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.UnmodifiableList;

import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkForeignKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkPrimaryKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commitInsert;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getGlobalRowIdRegenerationTime;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getMcId;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.Clasz.strings;

public final class UserToGroupsMappingsTable {
    private final ExtendedDataSource dataSource;

    public UserToGroupsMappingsTable(final ExtendedDataSource dataSource) {this.dataSource = dataSource;}

    public void checkKeysAndIndices() throws Exception {
        // The mapping's own key is (mcId, entryId), and the user it points to must exist in Users
        // under the same two-column key.
        checkPrimaryKey(dataSource, "UserToGroupsMappings", "mcId", "entryId");
        checkForeignKey(dataSource, "UserToGroupsMappings", new String[]{"userMcId", "userEntryId"}, "Users", new String[]{"mcId", "entryId"});
        checkIndex(dataSource, "UserToGroupsMappings", true, "globalRowId");
    }

    /**
     * The join with Users leaves out mappings whose user has been renamed to the "*deleted"
     * marker, which is what UsersTable.markDeleted does, so soft-deleted members are not returned
     * for a group.
     */
    public UserToGroupMapping[] getAllByGroupId(final String groupId) throws SQLException {
        return parseRows(dataSource.getLocal().parse("SELECT utgm.mcId, utgm.entryId, utgm.userMcId, utgm.userEntryId, utgm.userGroup, utgm.creationTime, utgm.globalRowId" +
                " FROM UserToGroupsMappings utgm, Users u" +
                " WHERE utgm.userMcId = u.mcId" +
                " AND utgm.userEntryId = u.entryId" +
                " AND userGroup = ?" +
                " AND u.userName <> '*deleted'", statement -> statement.setString("userGroup", groupId), MemoryResultSet::new));
    }

    /**
     * There is no join here, so mappings of a soft-deleted user are still returned.
     */
    public UserToGroupMapping[] get(final User user) throws SQLException {
        return parseRows(dataSource.getLocal().parse("SELECT mcId, entryId, userMcId, userEntryId, userGroup, creationTime, globalRowId" +
                " FROM UserToGroupsMappings" +
                " WHERE userMcId=? AND userEntryId = ?", statement -> {
            statement.setString("userMcId", user.getMcId());
            statement.setLong("userEntryId", user.getEntryId());
            statement.setFetchSize(0);
        }, MemoryResultSet::new));
    }

    /**
     * This is static and runs on the caller's connection, so it can share that connection's
     * transaction. Rows with a null group name are skipped. When nothing matches, the shared empty
     * list is returned instead of a new builder result.
     */
    public static UnmodifiableList<String> getMappingsByUser(ExtendedConnection con, User user) throws Exception {
        require.notNull(con).notNull(user);

        MemoryResultSet resultSet = con.parse("SELECT userGroup FROM UserToGroupsMappings WHERE userMcId=? AND userEntryId = ?", statement -> {
            statement.setString("userMcId", user.getMcId());
            statement.setLong("userEntryId", user.getEntryId());
            statement.setFetchSize(0);
        }, MemoryResultSet::new);

        if (resultSet.isEmpty()) {
            return strings.emptyList();
        }
        final ListBuilder<String> builder = strings.newListBuilder();
        while (resultSet.next()) {
            final String userGroup = resultSet.getString("userGroup");
            if (userGroup != null) {
                builder.add(userGroup);
            }
        }
        return builder.build();
    }

    /**
     * The empty check returns before the sort. Sorting by creationTime with globalRowId as
     * tie-break puts the oldest mapping first. Row errors are routed to resultSet::error while the
     * array is built.
     */
    private static UserToGroupMapping[] parseRows(MemoryResultSet resultSet) throws SQLException {
        if (resultSet.isEmpty()) {
            return UserToGroupMapping.clasz.emptyArray();
        }
        resultSet.sort("creationTime", "globalRowId");
        return resultSet.toArray(UserToGroupMapping.clasz, resultSet::error, () -> parseRow(resultSet));
    }

    /**
     * Only the user and group columns reach the result. The mapping's own mcId, entryId,
     * creationTime and globalRowId are selected only so the rows can be sorted.
     */
    private static UserToGroupMapping parseRow(ExtendedResultSet resultSet) throws SQLException {
        final String userMcId = resultSet.getRequiredString("userMcId");
        final long userEntryId = resultSet.getRequiredLong("userEntryId");
        final String userGroup = resultSet.getRequiredString("userGroup");
        return new UserToGroupMapping(userMcId, userEntryId, userGroup);
    }

    /**
     * Collects the globalRowId of every mapping of the user, whatever the group. Both delete and
     * UsersTable.addRelatedRowsToDeletedRowsTable use the result.
     */
    public RowIdSet getRowIds(final User user) throws Exception {
        return dataSource.getLocal().parse(
                "SELECT globalRowId FROM UserToGroupsMappings WHERE userMcId = ? AND userEntryId = ?",
                p -> {p.setString("userMcId", user.getMcId()); p.setLong("userEntryId", user.getEntryId());},
                r -> { var rows = new RowIdSet(); r.forEach(() -> rows.add(r.getRequiredLong("globalRowId"))); return rows; });
    }

    /**
     * This is the same lookup as getRowIds, narrowed to a single group name.
     */
    private RowIdSet getUserToGroupMappingsGlobalRowIds(long userId, String userMcId, String groupId) throws Exception {
        return dataSource.getLocal().parse(
                "SELECT globalRowId FROM UserToGroupsMappings WHERE userMcId = ? AND userEntryId = ? and userGroup = ?",
                p -> {
                    p.setString("userMcId", userMcId);
                    p.setLong("userEntryId", userId);
                    p.setString("userGroup", groupId);
                },
                r -> { var rows = new RowIdSet(); r.forEach(() -> rows.add(r.getRequiredLong("globalRowId"))); return rows; });
    }

    public void delete(final User user) throws Exception {
        var rowids = getRowIds(user);
        deleteUserToGroupMappings(user.getMcId(), rowids);
    }

    public void deleteUserFromGroup(long id, String mcId, String groupid) throws Exception {
        var rowids = getUserToGroupMappingsGlobalRowIds(id, mcId, groupid);
        deleteUserToGroupMappings(mcId, rowids);
    }

    /**
     * The regeneration time is read first so the builder can stamp the entries. Every row id is
     * queued under the table name USERTOGROUPSMAPPINGS. When the set is empty, nothing is written
     * and no new globalRowId is drawn from Sequences.
     */
    private void deleteUserToGroupMappings(String mcId, RowIdSet rowids) throws Exception {
        var regenerationTime = getGlobalRowIdRegenerationTime(dataSource);
        var rawData = new DeletedRowsProcessor(dataSource, mcId, new RowIdSet(), Long.MAX_VALUE);
        var deletedRows = new DeletedRowsBuilder(regenerationTime, "AI");
        rowids.forEach((rowid) -> deletedRows.add("USERTOGROUPSMAPPINGS", rowid));
        if (!deletedRows.isEmpty())
            rawData.deleteRows(deletedRows.build(Sequences.getNewGlobalRowId(dataSource)));
    }

    /**
     * The user's mcId must be non-null and its entryId must be 0 or more. The new row's mcId comes
     * from the data source and can differ from the user's mcId.
     */
    public void addUserMapping(final User user, final String groupId) throws SQLException {
        require.notNull(groupId).notNull(user.getMcId()).isTrue(user.getEntryId() > -1);

        final String mcId = getMcId(dataSource);

        dataSource.execute("INSERT INTO UserToGroupsMappings (mcId, entryId, userMcId, userEntryId, userGroup)", (c, ps) -> {
            // entryId is drawn inside the callback on the same connection c that performs the
            // insert.
            long entryId = c.getLong("SELECT NEXT VALUE FOR entryIdSequence");
            ps.setString("mcId", mcId);
            ps.setLong("entryId", entryId);
            ps.setString("userMcId", user.getMcId());
            ps.setLong("userEntryId", user.getEntryId());
            ps.setString("userGroup", groupId);
            commitInsert(ps);
        });
    }
}
