/*
 * Maps the WhatIfScenarios table to WhatIfScenario objects and writes them back in batches. Reads
 * build each scenario from its columns but leave out the whatIfConfig text; instead each scenario
 * gets a callback that fetches that text by id through the same data source. The listing without
 * ids keeps only visible rows, while the lookup by ids also returns hidden ones. Inserts and
 * updates share setParameters, which resets pendingDeletion to 0 and expiryTime to
 * DateUtils.YEAR2100. hideAll changes only visible and pendingDeletion.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;

import nl.ixvodex.fews.common.mc.WhatIfScenario;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;

public class WhatIfScenariosTable {
	private final ExtendedDataSource dataSource;

	public WhatIfScenariosTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	private WhatIfScenario parseWhatIfScenario(ExtendedResultSet resultSet) throws Exception {
		String whatIfId = resultSet.getString("whatIfId");
		String description = resultSet.getString("description");
		String creationTaskRunId = resultSet.getString("creationTaskRunId");
		// Both flags count as true only when the stored value is exactly 1; 0 or any other number
		// reads as false.
		int visible = resultSet.getInt("visible");
		int persistent = resultSet.getInt("persistent");
		String name = resultSet.getString("name");
		String userDefinedId = resultSet.getString("userDefinedId");
		long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
		return new WhatIfScenario(whatIfId, name, description, creationTaskRunId, userDefinedId,
			visible == 1,
			persistent == 1,
			expiryTime,
			(final String scenarioId) -> {
				return WhatIfScenario.getWhatIfConfigString(dataSource, scenarioId);
			}
		);
	}

	public WhatIfScenario[] getWhatIfScenarios() throws Exception {
		final ArrayBuilder<WhatIfScenario> whatIfScenarios = Clasz.get(WhatIfScenario.class).newArrayBuilder();
		ExtendedDataSource local = dataSource.getLocal();
		local.executeQuery("SELECT whatIfId, description, creationTaskRunId, visible, persistent, name, userDefinedId,"
			+ " expiryTime FROM WhatIfScenarios", resultSet -> {
			resultSet.forEach(() -> {
				WhatIfScenario scenario = parseWhatIfScenario(resultSet);
				// Hidden rows, such as those left by hideAll, are skipped here.
				if (!scenario.isVisible()) return;
				whatIfScenarios.add(scenario);
			});
		});
		return whatIfScenarios.build();
	}

	public WhatIfScenario[] getWhatIfScenarios(final String[] whatIfIds) throws Exception {
		// An empty id array returns an empty result at once, so no query with an empty IN list is
		// built.
		if (whatIfIds.length == 0) return WhatIfScenario.clasz.emptyArray();
		String query = "SELECT whatIfId, description, creationTaskRunId, visible, persistent, "
			+ "name, userdefinedId, expiryTime "
			+ "FROM WhatIfScenarios WHERE whatIfId IN ("
			+ SqlUtils.toCommaSeparatedString(whatIfIds)
			+ ")";
		final ArrayBuilder<WhatIfScenario> whatIfScenarios = WhatIfScenario.clasz.newArrayBuilder();
		ExtendedDataSource local = dataSource.getLocal();
		local.executeQuery(query, resultSet -> {
			while (resultSet.next()) {
				WhatIfScenario scenario = parseWhatIfScenario(resultSet);
				whatIfScenarios.add(scenario);
			}
		});
		return whatIfScenarios.build();
	}

	/**
	 * The returned Reader streams the whatIfConfig column of the row with this whatIfId.
	 */
	public Reader getWhatIfConfigReader(final String whatIfId) throws Exception {
		ExtendedDataSource local = dataSource.getLocal();
		return local.getClobReader("SELECT whatIfConfig FROM WhatIfScenarios WHERE whatIfId = ?",
			statement -> {
				statement.setString("whatIfId", whatIfId);
			});
	}

	private static void setParameters(ExtendedPreparedStatement statement, WhatIfScenario whatIfScenario) throws Exception {
		statement.setString("description", whatIfScenario.getDescription());
		statement.setString("creationTaskRunId", whatIfScenario.getCreationTaskRunId());
		statement.setString("whatIfConfig", whatIfScenario.getWhatIfConfigString());
		statement.setInt("visible", whatIfScenario.isVisible() ? 1 : 0);
		statement.setInt("persistent", whatIfScenario.isPersistent() ? 1 : 0);
		// Every insert and update through here clears pendingDeletion and writes
		// DateUtils.YEAR2100 as expiryTime, not the scenario's own expiry value; an update
		// therefore reverses an earlier hideAll when the scenario is visible.
		statement.setInt("pendingDeletion", 0);
		statement.setTimestamp("expiryTime", DateUtils.YEAR2100);
		statement.setString("name", whatIfScenario.getName());
		statement.setString("whatIfId", whatIfScenario.getWhatIfId());
		statement.setString("userDefinedId", whatIfScenario.getUserDefinedId());

	}

	public void addAll(final WhatIfScenario[] whatIfScenarios) throws Exception {
		// One server time is read before the batch and passed with every inserted row, so all rows
		// of a call share the same value.
		long creationTime = dataSource.getCurrentServerTime();
		dataSource.execute("INSERT INTO WhatIfScenarios (description, creationTaskRunId, whatIfConfig,"
			+ " visible, persistent, pendingDeletion, expiryTime, name, whatIfId[, userDefinedId])", (connection, statement) ->
		{
			for (WhatIfScenario whatIfScenario : whatIfScenarios) {
				setParameters(statement, whatIfScenario);
				FewsSqlUtils.addInsertBatch(statement, creationTime);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}

	public void updateAll(final WhatIfScenario[] whatIfScenarios) throws Exception {
		dataSource.getCurrentServerTime();
		// Rows match on whatIfId. The userDefinedId is written along with the other columns.
		dataSource.execute("UPDATE WhatIfScenarios SET description=?, creationTaskRunId=?, whatIfConfig=?,"
			+
			" visible=?, persistent=?, pendingDeletion=?, expiryTime=?, name=?[, userDefinedId=?] WHERE whatIfId=?", (connection, statement) ->
		{
			for (WhatIfScenario whatIfScenario : whatIfScenarios) {
				setParameters(statement, whatIfScenario);
				statement.setString("userDefinedId", whatIfScenario.getUserDefinedId());

				FewsSqlUtils.addUpdateBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}

	/**
	 * Hiding keeps the rows: visible drops to 0 and pendingDeletion is set to 1, matched by
	 * whatIfId. After this, getWhatIfScenarios() omits them.
	 */
	public void hideAll(final WhatIfScenario[] whatIfScenarios) throws Exception {
		dataSource.getCurrentServerTime();
		dataSource.execute("UPDATE WhatIfScenarios SET visible=?,"
			+ " pendingDeletion=? WHERE whatIfId=?", (connection, statement) ->
		{
			for (WhatIfScenario whatIfScenario : whatIfScenarios) {
				statement.setInt("visible", 0);
				statement.setInt("pendingDeletion", 1);
				statement.setString("whatIfId", whatIfScenario.getWhatIfId());
				FewsSqlUtils.addUpdateBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}
}
