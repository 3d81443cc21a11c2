/*
 * Reads and writes action configurations in the ActionConfigurations table, mostly scoped by the
 * local mcId from FewsSqlUtils.getMcId. Each row is one version of an action, identified by
 * actionId and version; a synchLevel of 11 marks an active version and 0 an inactive one, which
 * setActive and addAllAndMakeActive switch. Inserts draw new entryIds from entryIdSequence and
 * serialise each configuration to XML through setParameters, while reads map rows back through
 * readRow into an ActionConfigurationBuilder, parsing configXml only when asked. Listing queries
 * sort rows in memory and keep one row per actionId and version.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import nl.ixvodex.fews.common.mc.ActionConfiguration;
import nl.ixvodex.fews.common.mc.ActionConfigurationBuilder;
import nl.ixvodex.fews.common.mc.ActionConfigurationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

public final class ActionConfigurationsTable {

	/**
	 * Far-future expiry written by setParameters on every inserted row.
	 */
	private final static long NON_DELETED_EXPIRY_TIME = DateUtils.getTime(2100, 1, 1);
	private final ExtendedDataSource dataSource;

	public ActionConfigurationsTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Set active in synch history
	 * @param actionConfiguration
	 * @return 0 if synchlevel has been updated, 1 to try again
	 * @throws Throwable
	 */
	public int setActive(ActionConfiguration actionConfiguration) throws Throwable {
		// Looks up the actionId of the given row first; when the row no longer exists there is
		// nothing to activate and 0 is returned.
		String actionId = dataSource.parseSingleRow(
			"SELECT actionId FROM ActionConfigurations" +
				" WHERE entryId=? AND mcId=?", statement -> {
				statement.setLong("entryId", actionConfiguration.getEntryId());
				statement.setString("mcId", actionConfiguration.getMcId());
			}, results -> {
				return results.getString("actionId");
			}, null);
		if(actionId == null)
			return 0;
		// deactivate all versions of this action
		int deactivated = dataSource.tryExecute("UPDATE ActionConfigurations" +
				" SET synchlevel=0" +
				" WHERE mcId=? AND actionId=?",
				(connection, statement) -> {
					statement.setString("mcId", actionConfiguration.getMcId());
					statement.setString("actionId", actionId);
					return FewsSqlUtils.tryCommitExecuteUpdate(statement) ? 0 : 1;
		});
		// Activation runs only after all versions of the action were set to 0 and that update was
		// committed; otherwise 1 tells the caller to try again.
		if(deactivated != 0)
			return 1;
		// activate the given version
		return dataSource.tryExecute(
			"UPDATE ActionConfigurations" +
				" SET synchlevel=11" +
				" WHERE mcId=? AND entryId = ?",
			(connection, statement) -> {
						statement.setString("mcId", actionConfiguration.getMcId());
						statement.setLong("entryId", actionConfiguration.getEntryId());
						return FewsSqlUtils.tryCommitExecuteUpdate(statement) ? 0 : 1;
			});
	}

	/**
	 * Inserts the configurations in one batch with one commit; an empty array returns before any
	 * database work. A configuration is skipped when its mcId differs from the local one, while a
	 * null on either side lets it through, and every inserted row takes the local mcId.
	 */
	public void addAll(final ActionConfiguration[] actionConfigurations) throws Exception {
		if(actionConfigurations.length == 0) return;
		final String mcId = FewsSqlUtils.getMcId(dataSource);
		dataSource.execute(
				"INSERT INTO ActionConfigurations " +
						" (mcId, entryId, actionId, configXml, name, description, creationUserId, synchLevel, " +
						"version, expiryTime)", statement -> {
					for(final ActionConfiguration actionConfiguration : actionConfigurations) {
						if(actionConfiguration.getMcId() == null || mcId == null || TextUtils.equals(actionConfiguration.getMcId(), mcId)) {
							setParameters(statement, actionConfiguration, mcId);
							FewsSqlUtils.addInsertBatch(statement);
						}
					}
					statement.executeBatch();
					FewsSqlUtils.commit(statement);
				});
	}

	/**
	 * Before inserting, sets the active rows (synchLevel 11) of the listed actionIds under the
	 * local mcId back to 0, so a newly inserted active version does not sit beside an older active
	 * one. Unlike addAll, no mcId filter is applied to the configurations.
	 */
	public void addAllAndMakeActive(final ActionConfiguration[] actionConfigurations, List<String> actionIds) throws Throwable {
		if(actionConfigurations.length == 0) return;
		final String mcId = FewsSqlUtils.getMcId(dataSource);

		if(!actionIds.isEmpty()) {
			// The ids are inlined as quoted literals with single quotes doubled, e.g. [a, o'k]
			// gives (actionId='a' OR actionId = 'o''k').
			String sql = "UPDATE ActionConfigurations" +
							" SET synchLevel=0" +
							" WHERE mcId=? AND synchLevel=11" +
							" AND (actionId=" + actionIds.stream().map(i -> "'" + i.replace("'", "''") + "'").collect(Collectors.joining(" OR actionId = ")) + ")";
			dataSource.tryExecute(sql, (connection, statement) -> {
				statement.setString("mcId", mcId);
				return FewsSqlUtils.tryCommitExecuteUpdate(statement);
			});
		}

		dataSource.execute(
				"INSERT INTO ActionConfigurations " +
						" (mcId, entryId, actionId, configXml, name, description, creationUserId, synchLevel, " +
						"version, expiryTime)", statement -> {
					for(final ActionConfiguration actionConfiguration : actionConfigurations) {
						setParameters(statement, actionConfiguration, mcId);
						FewsSqlUtils.addInsertBatch(statement);
					}
					statement.executeBatch();
					FewsSqlUtils.commit(statement);
				});
	}

	/**
	 * A null mcId means the local mcId. configXml is always parsed, and null is returned when no
	 * row matches.
	 */
	public ActionConfiguration getByPrimaryKey(final long entryId, String mcId) throws Exception {
		if(mcId == null) mcId = FewsSqlUtils.getMcId(dataSource);
		String sql = "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel, "
				+ "configXml, creationTime"
				+ " FROM ActionConfigurations WHERE entryId=? AND mcId = ?";
		final String finalMcId = mcId;
		return dataSource.getLocal().parseSingleRow(sql, statement -> {
							statement.setString("mcId", finalMcId);
							statement.setLong("entryId", entryId);
						},

						resultSet -> {
							final ActionConfigurationBuilder builder = new ActionConfigurationBuilder(
									ActionConfigurationUtils.parseActionConfiguration(resultSet.getString("configXml")));
							readRow(builder, resultSet);
							return builder.build();
						}, null);
	}

	/**
	 * Lists every version stored under the local mcId, with or without the parsed XML.
	 */
	public ActionConfiguration[] getAll(final boolean readXml) throws Exception {
		final String mcId = FewsSqlUtils.getMcId(dataSource);
		String sql;
		if (readXml) sql = "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel, "
				+ "configXml, creationTime, globalRowId FROM ActionConfigurations WHERE mcId = ?";
		else
			sql = "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel, "
					+ "creationTime, globalRowId FROM ActionConfigurations WHERE mcId = ?";

		// ActionConfigurations are identified by actionId and version
		final MemoryResultSet resultSet = dataSource.getLocal().parse(sql, statement -> statement.setString("mcId", mcId), results->new MemoryResultSet(results));
		// Sorting by the key and then creationTime and globalRowId puts the newest duplicate last
		// in each actionId/version group, e.g. (A,1,t1), (A,1,t2), (A,2,t1) keep (A,1,t2) and
		// (A,2,t1).
		resultSet.sort("actionId", "version", "creationTime", "globalRowId");
		resultSet.setKeyColumns("actionId", "version");

		return getActionConfigurations(readXml, resultSet);
	}

	/**
	 * Same as getAll, restricted to active rows (synchLevel 11).
	 */
	public ActionConfiguration[] getActive(final boolean readXml) throws Exception {
		final String mcId = FewsSqlUtils.getMcId(dataSource);
		String sql;
		if (readXml) sql = "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel, "
				+ "configXml, creationTime, globalRowId FROM ActionConfigurations WHERE mcId = ? AND synchLevel=11";
		else
			sql = "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel, "
					+ "creationTime, globalRowId FROM ActionConfigurations WHERE mcId = ? AND synchLevel=11";

		// ActionConfigurations are identified by actionId and version
		final MemoryResultSet resultSet = dataSource.getLocal().parse(sql, statement -> statement.setString("mcId", mcId), results->new MemoryResultSet(results));
		resultSet.sort("actionId", "version", "creationTime", "globalRowId");
		resultSet.setKeyColumns("actionId", "version");

		return getActionConfigurations(readXml, resultSet);
	}

	/**
	 * Builds one configuration per row for which isKeyDifferentFromNextRow holds, the last row of
	 * its key group after sorting; without readXml the builder starts empty and only readRow's
	 * columns are filled.
	 */
	private static ActionConfiguration[] getActionConfigurations(final boolean readXml, final MemoryResultSet resultSet) throws Exception {
		return resultSet.toArrayWhere(ActionConfiguration.clasz,
				resultSet::error,
				resultSet::isKeyDifferentFromNextRow,
				() -> {
					final ActionConfigurationBuilder builder;
					if (readXml) {
						builder = new ActionConfigurationBuilder(
								ActionConfigurationUtils.parseActionConfiguration(resultSet.getString("configXml"))
						);
					} else {
						builder = new ActionConfigurationBuilder();
					}
					readRow(builder, resultSet);
					return builder.build();
				});
	}

	/**
	 * Not restricted to the local mcId; returns null when the actionId has no active row,
	 * otherwise the first configuration built from the sorted rows.
	 */
	public ActionConfiguration getActive(String actionId, final boolean readXml) throws Exception {
		String sql;
		if (readXml) sql = "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel, "
				+ "configXml, creationTime, globalRowId FROM ActionConfigurations WHERE actionId=? AND synchLevel=11";
		else
			sql = "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel, "
					+ "creationTime, globalRowId FROM ActionConfigurations WHERE actionId=? AND synchLevel=11";

		// ActionConfigurations are identified by actionId and version
		final MemoryResultSet resultSet = dataSource.getLocal().parse(sql, statement -> statement.setString("actionId", actionId), results->new MemoryResultSet(results));
		if(resultSet.isEmpty()) {
			return null;
		}
		resultSet.sort("actionId", "version", "creationTime", "globalRowId");
		resultSet.setKeyColumns("actionId", "version");
		resultSet.last();

		ActionConfiguration actionConfiguration[] = getActionConfigurations(readXml, resultSet);
		if(actionConfiguration.length == 0) {
			return null;
		}
		return actionConfiguration[0];
	}

	/**
	 * Every column except actionId is read with a required getter, and creationTime is converted
	 * to milliseconds.
	 */
	private static void readRow(final ActionConfigurationBuilder builder, final ExtendedResultSet resultSet) throws Exception {
		builder.setActionId(resultSet.getString("actionId"));
		builder.setSynchLevel(resultSet.getRequiredInt("synchLevel"));
		builder.setCreationUserId(resultSet.getRequiredString("creationUserId"));
		builder.setName(resultSet.getRequiredString("name"));
		builder.setDescription(resultSet.getRequiredString("description"));
		builder.setVersion(resultSet.getRequiredString("version"));
		builder.setMcId(resultSet.getRequiredString("mcId"));
		builder.setEntryId(resultSet.getRequiredLong("entryId"));
		builder.setCreationTime(resultSet.getRequiredTimeStampAsMillis("creationTime"));
	}

	/**
	 * Fills one insert row: mcId is the caller's value rather than the configuration's, entryId is
	 * drawn from entryIdSequence on the statement's own connection, a null name, description or
	 * creationUserId becomes "none", and a given creationUserId is passed through
	 * FewsSqlUtils.getTruncatedUserId.
	 */
	private static void setParameters(final ExtendedPreparedStatement statement, final ActionConfiguration actionConfiguration, String mcId) throws Exception {
		statement.setString("mcId", mcId);
		statement.setLong("entryId", ObjectUtils.ignoreCloseable(statement.getConnection()).getLong("SELECT NEXT VALUE FOR entryIdSequence"));
		statement.setString("actionId", actionConfiguration.getActionId());

		statement.setString("version", actionConfiguration.getVersion());
		statement.setString("name", actionConfiguration.getName() == null ? "none" : actionConfiguration.getName());
		statement.setString("description", actionConfiguration.getDescription() == null ? "none" : actionConfiguration.getDescription());
		statement.setString("creationUserId", actionConfiguration.getCreationUserId() == null ? "none" : FewsSqlUtils.getTruncatedUserId(actionConfiguration.getCreationUserId()));
		statement.setInt("synchLevel", actionConfiguration.getSynchLevel());
		statement.setTimestamp("expiryTime", NON_DELETED_EXPIRY_TIME);
		statement.setString("configXml", actionConfiguration.toXmlString());
	}

	/**
	 * Deletes one row by entryId and mcId, commits, and returns the update count, 0 when no row
	 * matched.
	 */
	public int delete(ActionConfiguration actionConfiguration) throws SQLException {
		return dataSource.tryExecute("DELETE FROM ActionConfigurations" +
				" WHERE entryId = ? AND mcId = ?",
				(connection, statement) -> {
					statement.setLong("entryId", actionConfiguration.getEntryId());
					statement.setString("mcId", actionConfiguration.getMcId());
					int i = statement.executeUpdate();
					FewsSqlUtils.commit(statement);
					return i;
				});
	}

	/**
	 * Appends a fresh value of ConfigRevisionSetsIdSequence, e.g. "1.0" with sequence value 42
	 * gives "1.0;42".
	 */
	public String getNewConfigFileVersion(String originalVersion) throws SQLException {
		return originalVersion + ";" + dataSource.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
	}

	/**
	 * Rows match on mcId and actionId, not entryId, so every stored version of each action gets
	 * the new description and configXml. There is one batch entry per configuration and a single
	 * commit, and a null description becomes "none".
	 */
	public void updateAll(ActionConfiguration[] actionConfigurations) throws SQLException {
		if(actionConfigurations.length == 0) {
			return;
		}
		dataSource.tryExecute("UPDATE ActionConfigurations SET description=?, configXml=? WHERE mcId=? AND actionId=?", statement -> {
					ObjectArrayUtils.forEach(actionConfigurations, actionConfiguration -> {
						statement.setString("description", actionConfiguration.getDescription() == null ? "none" : actionConfiguration.getDescription());
						statement.setString("mcId", actionConfiguration.getMcId());
						statement.setString("actionId", actionConfiguration.getActionId());
						statement.setString("configXml", actionConfiguration.toXmlString());
						FewsSqlUtils.addUpdateBatch(statement);
					});
					statement.executeBatch();
					FewsSqlUtils.commit(statement);
					return null;
				});
	}

	/**
	 * Deletes each configuration with its own executeUpdate and commits once at the end; an empty
	 * array still runs the commit.
	 */
	public void deleteAll(ActionConfiguration[] actionConfigurations) throws SQLException {
		dataSource.tryExecute(
			"DELETE FROM ActionConfigurations " +
				"WHERE mcId=? AND entryId=?", statement -> {
				for(ActionConfiguration actionConfiguration : actionConfigurations) {
					statement.setString("mcId", actionConfiguration.getMcId());
					statement.setLong("entryId", actionConfiguration.getEntryId());
					statement.executeUpdate();
				}
				FewsSqlUtils.commit(statement);
				return null;
			});
	}
}
