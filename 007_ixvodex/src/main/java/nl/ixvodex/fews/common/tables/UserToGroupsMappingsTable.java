/*
 * Reads, adds and removes rows of UserToGroupsMappings, each linking a user, keyed by userMcId and
 * userEntryId, to a group name. Both lookups load their rows into a MemoryResultSet and pass them
 * to parseRows, which orders them and builds one UserToGroupMapping per row. The delete methods
 * issue no DELETE themselves: they collect the globalRowId of each matching row and hand that list
 * to deleteUserToGroupMappings, which has a DeletedRowsProcessor remove the rows.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.mc.UserToGroupMapping;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;

public class UserToGroupsMappingsTable {
	private final ExtendedDataSource dataSource;

	public UserToGroupsMappingsTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Verifies the primary key (mcId, entryId), the foreign key from (userMcId, userEntryId) to
	 * Users (mcId, entryId), and the globalRowId index.
	 */
	public void checkKeysAndIndices() throws Exception {
		FewsSqlUtils.checkPrimaryKey(dataSource, "UserToGroupsMappings", "mcId", "entryId");
		FewsSqlUtils.checkForeignKey(dataSource, "UserToGroupsMappings", new String[] { "userMcId", "userEntryId" }, "Users", new String[] { "mcId", "entryId" });
		FewsSqlUtils.checkIndex(dataSource, "UserToGroupsMappings", true, "globalRowId");
	}

	public UserToGroupMapping[] getAllByGroupId(String userGroupId) throws SQLException {
		// The join drops mappings of users whose userName is '*deleted'; get(User) applies no such
		// filter and returns a user's mappings regardless of the name.
		return parseRows(dataSource.getLocal().parse(
				"SELECT utgm.mcId, utgm.entryId, utgm.userMcId, utgm.userEntryId, utgm.userGroup, utgm.creationTime, utgm.globalRowId FROM UserToGroupsMappings utgm, Users u WHERE utgm.userMcId = u.mcId AND utgm.userEntryId = u.entryId AND userGroup = ? AND u.userName <> '*deleted'",
				statement -> statement.setString("userGroup", userGroupId),
				resultSet -> new MemoryResultSet((ExtendedResultSet) resultSet)));
	}

	public UserToGroupMapping[] get(User user) throws SQLException {
		return parseRows(dataSource.getLocal().parse(
				"SELECT mcId, entryId, userMcId, userEntryId, userGroup, creationTime, globalRowId FROM UserToGroupsMappings WHERE userMcId=? AND userEntryId = ?",
				statement -> {
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
				},
				resultSet -> new MemoryResultSet((ExtendedResultSet) resultSet)));
	}

	private static UserToGroupMapping[] parseRows(MemoryResultSet resultSet) throws SQLException {
		if (resultSet.isEmpty())
			return UserToGroupMapping.clasz.emptyArray();
		// creationTime and globalRowId are read only for this sort and never reach the built
		// objects: oldest first, ties broken by globalRowId, e.g. (t=5,id=9), (t=5,id=12),
		// (t=7,id=3).
		resultSet.sort("creationTime", "globalRowId");
		return resultSet.toArray(UserToGroupMapping.clasz, resultSet::error, () -> parseRow(resultSet));
	}

	private static UserToGroupMapping parseRow(ExtendedResultSet resultSet) throws SQLException {
		String mcId = resultSet.getString("mcId");
		long entryId = resultSet.getLong("entryId");
		String userMcId = resultSet.getString("userMcId");
		long userEntryId = resultSet.getLong("userEntryId");
		String userGroup = resultSet.getString("userGroup");
		return new UserToGroupMapping(mcId, entryId, userMcId, userEntryId, userGroup);
	}

	/**
	 * Collects every globalRowId of the user's mapping rows; an empty list means the user has
	 * none, which deleteUserToGroupMappings turns into a no-op.
	 */
	private List<Long> getUserToGroupMappingsGlobalRowIds(User user) throws Exception {
		List<Long> globalRowIds = new ArrayList<>();
		MemoryResultSet results = dataSource.parse(
				"SELECT globalRowId, creationTime FROM UserToGroupsMappings WHERE userMcId = ? AND userEntryId = ?",
				statement -> {
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
				},
				resultSet -> new MemoryResultSet((ExtendedResultSet) resultSet));
		if (results.isEmpty()) return globalRowIds;
		while (results.next())
			globalRowIds.add(results.getLong("globalRowId"));
		return globalRowIds;
	}

	/**
	 * Same collection narrowed to one group, used by deleteUserFromGroup so the user's rows for
	 * other groups are kept.
	 */
	private List<Long> getUserToGroupMappingsGlobalRowIds(Long userEntryId, String userMcId, String userGroup) throws Exception {
		List<Long> globalRowIds = new ArrayList<>();
		MemoryResultSet results = dataSource.parse(
				"SELECT globalRowId, creationTime FROM UserToGroupsMappings WHERE userMcId = ? AND userEntryId = ? and userGroup = ?",
				statement -> {
					statement.setString("userMcId", userMcId);
					statement.setLong("userEntryId", userEntryId);
					statement.setString("userGroup", userGroup);
				},
				resultSet -> new MemoryResultSet((ExtendedResultSet) resultSet));
		if (results.isEmpty()) return globalRowIds;
		while (results.next())
			globalRowIds.add(results.getLong("globalRowId"));
		return globalRowIds;
	}

	public void delete(User user) throws Exception {
		List<Long> deletedIds = getUserToGroupMappingsGlobalRowIds(user);
		deleteUserToGroupMappings(user.getMcId(), deletedIds);
	}

	public void deleteUserFromGroup(Long userEntryId, String userMcId, String userGroup) throws Exception {
		List<Long> deletedIds = getUserToGroupMappingsGlobalRowIds(userEntryId, userMcId, userGroup);
		deleteUserToGroupMappings(userMcId, deletedIds);
	}

	/**
	 * mcId comes from the caller, the user's mcId, and is passed to the DeletedRowsProcessor; the
	 * builder is stamped with the regeneration time read from the database.
	 */
	private void deleteUserToGroupMappings(String mcId, List<Long> deletedIds) throws Exception {
		long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
		DeletedRowsProcessor processor = new DeletedRowsProcessor(dataSource, mcId, new RowIdSet(), Long.MAX_VALUE);
		DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, "AI");
		for (Long deletedId : deletedIds)
			deletedRowsBuilder.add("USERTOGROUPSMAPPINGS", deletedId);
		if (!deletedRowsBuilder.isEmpty()) {
			// A new global row id is drawn only when at least one row is listed, so an empty list
			// consumes no sequence value and deletes nothing.
			long sequenceId = Sequences.getNewGlobalRowId(dataSource);
			processor.deleteRows(deletedRowsBuilder.build(sequenceId));
		}
	}

	public void addUserMapping(User user, String userGroup) throws SQLException {
		// Requires a non-null group and user mcId and a user entryId of 0 or more; a user with
		// entryId -1 fails here, before any sequence value is taken.
		Arguments.require.notNull(userGroup)
				.notNull(user.getMcId())
				.isTrue(user.getEntryId() > -1);
		// The row's own key is a fresh entryId from entryIdSequence plus the data source's mcId;
		// the user's key goes into userMcId and userEntryId.
		long entryId = dataSource.getLong("SELECT NEXT VALUE FOR entryIdSequence");
		String mcId = FewsSqlUtils.getMcId(dataSource);
		dataSource.execute("INSERT INTO UserToGroupsMappings (mcId, entryId, userMcId, userEntryId, userGroup)",
				statement -> {
					statement.setString("mcId", mcId);
					statement.setLong("entryId", entryId);
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
					statement.setString("userGroup", userGroup);
					FewsSqlUtils.commitInsert(statement);
				});
	}
}
