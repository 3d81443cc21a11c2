/*
 * Snapshot of row counts for ten MC configuration tables, kept so that two snapshots can be
 * compared. createMcConfigTableStatistics runs one COUNT query per table, in turn, on a single
 * data source. McConfigFiles, FssGroups and Tasks are filtered by the given MC id, and the other
 * tables are counted whole. getMcConfigTablesDiffSummary names only the tables whose counts differ
 * from another snapshot, while toString lists all ten counts.
 */
package nl.ixvodex.fews.common.mc.config;

import java.sql.SQLException;
import java.text.DecimalFormat;

import nl.ixvodex.sql.ExtendedDataSource;

public class McConfigTableStatistics {
	private final int mcConfigFilesCount;
	private final int fssGroupsCount;
	private final int workflowMappingsCount;
	private final int whatIfScenariosCount;
	private final int tasksCount;
	private final int actionConfigurationsCount;
	private final int liveMcAvailabilitiesCount;
	private final int eventActionMappingsCount;
	private final int mcFailoverPrioritiesCount;
	private final int mcSynchStatusCount;

	/**
	 * Parameter order is not field order: eventActionMappingsCount comes before
	 * liveMcAvailabilitiesCount, and mcSynchStatusCount comes before mcFailoverPrioritiesCount.
	 * The factory below passes its values in this parameter order.
	 */
	McConfigTableStatistics(final int mcConfigFilesCount,
							final int fssGroupsCount,
							final int workflowMappingsCount,
							final int whatIfScenariosCount,
							final int tasksCount,
							final int actionConfigurationsCount,
							final int eventActionMappingsCount,
							final int liveMcAvailabilitiesCount,
							final int mcSynchStatusCount,
							final int mcFailoverPrioritiesCount) {

		this.mcConfigFilesCount = mcConfigFilesCount;
		this.fssGroupsCount = fssGroupsCount;
		this.workflowMappingsCount = workflowMappingsCount;
		this.whatIfScenariosCount = whatIfScenariosCount;
		this.tasksCount = tasksCount;
		this.actionConfigurationsCount = actionConfigurationsCount;
		this.eventActionMappingsCount = eventActionMappingsCount;
		this.liveMcAvailabilitiesCount = liveMcAvailabilitiesCount;
		this.mcSynchStatusCount = mcSynchStatusCount;
		this.mcFailoverPrioritiesCount = mcFailoverPrioritiesCount;
	}

	public static McConfigTableStatistics createMcConfigTableStatistics(
		final ExtendedDataSource mcDataSource, final String mcId) throws SQLException {
		// Each query returns one COUNT row, and its first column is read as an int. The lambda
		// binds the MC id to the named mcId parameter.
		final int mcConfigFilesCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM McConfigFiles WHERE mcId=?",
			statement -> {
				statement.setString("mcId", mcId);
			},
			resultSet -> resultSet.getInt(1), false);
		// FssGroups rows whose fssGroupStatus is 'D' are not counted.
		final int fssGroupsCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM FssGroups WHERE mcId=? AND fssGroupStatus<>'D'",
			statement -> {
				statement.setString("mcId", mcId);
			},
			resultSet -> resultSet.getInt(1), false);
		// No MC filter here: the mcId argument has no effect on this count or on the later
		// unfiltered counts.
		final int workflowMappingsCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM WorkflowTargetFsss",
			resultSet -> resultSet.getInt(1), false);
		final int whatIfScenariosCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM WhatIfScenarios WHERE visible=1",
			resultSet -> resultSet.getInt(1), false);
		// Only tasks owned by this MC with status P, S or R are counted, and the parameter is
		// bound under the name ownerMcId.
		final int tasksCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM Tasks WHERE ownerMcId=? AND taskStatus IN ('P', 'S', 'R')",
			statement -> {
				statement.setString("ownerMcId", mcId);
			},
			resultSet -> resultSet.getInt(1), false);
		final int actionConfigurationsCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM ActionConfigurations",
			resultSet -> resultSet.getInt(1), false);
		final int eventActionMappingsCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM EventActionMappings",
			resultSet -> resultSet.getInt(1), false);
		final int liveMcAvailabilitiesCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM LiveMcAvailabilities",
			resultSet -> resultSet.getInt(1), false);
		final int mcFailoverPrioritiesCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM McFailoverPriorities",
			resultSet -> resultSet.getInt(1), false);
		final int mcSynchStatusCount = mcDataSource.parseSingleRow(
			"SELECT COUNT(1) FROM McSynchStatus",
			resultSet -> resultSet.getInt(1), false);

		return new McConfigTableStatistics(mcConfigFilesCount, fssGroupsCount, workflowMappingsCount,
			whatIfScenariosCount, tasksCount, actionConfigurationsCount, eventActionMappingsCount,
			liveMcAvailabilitiesCount, mcSynchStatusCount, mcFailoverPrioritiesCount);
	}

	/**
	 * Adds one entry for a table whose counts differ, written as the signed difference local minus
	 * remote; equal counts add nothing. The first entry opens with '(' and later entries are
	 * separated by a space, which works because the builder stays empty until the first
	 * difference. With local 5 and remote 3 the entry is 'Tasks: +2'; with 3 and 5 it is 'Tasks:
	 * -2'.
	 */
	private void append(final StringBuilder stringBuilder, final String tableName, final int localCount,
						final int remoteCount) {
		if (localCount == remoteCount) {
			return;
		}
		stringBuilder.append(stringBuilder.length() == 0 ? "(" : " ");
		// The negative subpattern supplies only the '-' prefix, and the digits follow the positive
		// pattern. No grouping separator is added, so 12345 prints as +12345.
		final DecimalFormat df = new DecimalFormat("+####;-#");
		stringBuilder.append(tableName).append(": ").append(df.format(localCount - remoteCount));
	}

	/**
	 * Returns an empty string when all ten counts match. Example: FssGroups 4 against 3 and Tasks
	 * 2 against 5, with everything else equal, gives '(FssGroups: +1 Tasks: -3)'.
	 */
	public String getMcConfigTablesDiffSummary(final McConfigTableStatistics other)
		throws Exception {
		final StringBuilder stringBuilder = new StringBuilder();
		append(stringBuilder, "McConfigFiles", mcConfigFilesCount, other.mcConfigFilesCount);
		append(stringBuilder, "FssGroups", fssGroupsCount, other.fssGroupsCount);
		append(stringBuilder, "WorkflowMappings", workflowMappingsCount, other.workflowMappingsCount);
		append(stringBuilder, "WhatIfScenarios", whatIfScenariosCount, other.whatIfScenariosCount);
		append(stringBuilder, "Tasks", tasksCount, other.tasksCount);
		append(stringBuilder, "ActionConfigurations", actionConfigurationsCount, other.actionConfigurationsCount);
		append(stringBuilder, "EventActionMappings", eventActionMappingsCount, other.eventActionMappingsCount);
		append(stringBuilder, "LiveMcAvailabilities", liveMcAvailabilitiesCount, other.liveMcAvailabilitiesCount);
		append(stringBuilder, "McSynchStatus", mcSynchStatusCount, other.mcSynchStatusCount);
		append(stringBuilder, "McFailoverPriorities", mcFailoverPrioritiesCount, other.mcFailoverPrioritiesCount);
		// Close the parenthesis only if append opened one.
		if (stringBuilder.length() != 0) {
			stringBuilder.append(")");
		}
		return stringBuilder.toString();
	}

	@Override
	public String toString() {
		// Unlike the diff summary, this prints every count, zeros included, and puts
		// McFailoverPriorities before McSynchStatus.
		return String.format("McConfigFiles: %d FssGroups: %d, WorkflowMappings: %d, WhatIfScenarios: %d, Tasks: %d, " +
			"ActionConfigurations: %d, EventActionMappings: %d, LiveMcAvailabilities: %d, McFailoverPriorities: %d, " +
			"McSynchStatus: %d",
			mcConfigFilesCount, fssGroupsCount, workflowMappingsCount, whatIfScenariosCount, tasksCount,
			actionConfigurationsCount, eventActionMappingsCount, liveMcAvailabilitiesCount, mcFailoverPrioritiesCount,
			mcSynchStatusCount);
	}
}
