/*
 * Counts rows in ten MC configuration tables with one COUNT query each and keeps the results as a
 * snapshot. Two snapshots can be compared into a short summary that lists only the tables whose
 * counts differ. McConfigFiles, FssGroups and Tasks are filtered by the given MC id;
 * WhatIfScenarios is filtered on visible=1; the other six tables are counted as a whole.
 */
package nl.ixvodex.fews.common.mc.config;

import java.sql.SQLException;
import java.text.DecimalFormat;

import nl.ixvodex.sql.ExtendedDataSource;

public final class McConfigTableStatistics {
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
     * The parameter order differs from the field order: event action mappings come before live MC
     * availabilities, and synch status comes before failover priorities. Callers must follow this
     * parameter order, as the factory below does.
     */
    McConfigTableStatistics(int mcConfigFilesCount,
                            int fssGroupsCount,
                            int workflowMappingsCount,
                            int whatIfScenariosCount,
                            int tasksCount,
                            int actionConfigurationsCount,
                            int eventActionMappingsCount,
                            int liveMcAvailabilitiesCount,
                            int mcSynchStatusCount,
                            int mcFailoverPrioritiesCount) {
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

    public static McConfigTableStatistics createMcConfigTableStatistics(ExtendedDataSource dataSource, String mcId) throws SQLException {
        // Each query returns one row whose first column is read as an int and unwrapped through
        // Number. FssGroups excludes status 'D', and Tasks counts only statuses P, S and R for the
        // owner MC.
        int mcConfigFilesCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM McConfigFiles WHERE mcId=?", ps -> ps.setString("mcId", mcId), rs -> rs.getInt(1), false))
                .intValue();
        int fssGroupsCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM FssGroups WHERE mcId=? AND fssGroupStatus<>'D'", ps -> ps.setString("mcId", mcId), rs -> rs.getInt(1), false))
                .intValue();
        int workflowMappingsCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM WorkflowTargetFsss", rs -> rs.getInt(1), false))
                .intValue();
        int whatIfScenariosCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM WhatIfScenarios WHERE visible=1", rs -> rs.getInt(1), false))
                .intValue();
        int tasksCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM Tasks WHERE ownerMcId=? AND taskStatus IN ('P', 'S', 'R')", ps -> ps.setString("ownerMcId", mcId), rs -> rs.getInt(1), false))
                .intValue();
        int actionConfigurationsCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM ActionConfigurations", rs -> rs.getInt(1), false))
                .intValue();
        int eventActionMappingsCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM EventActionMappings", rs -> rs.getInt(1), false))
                .intValue();
        int liveMcAvailabilitiesCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM LiveMcAvailabilities", rs -> rs.getInt(1), false))
                .intValue();
        int mcFailoverPrioritiesCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM McFailoverPriorities", rs -> rs.getInt(1), false))
                .intValue();
        int mcSynchStatusCount = ((Number) dataSource.parseSingleRow("SELECT COUNT(1) FROM McSynchStatus", rs -> rs.getInt(1), false))
                .intValue();

        return new McConfigTableStatistics(
                mcConfigFilesCount,
                fssGroupsCount,
                workflowMappingsCount,
                whatIfScenariosCount,
                tasksCount,
                actionConfigurationsCount,
                eventActionMappingsCount,
                liveMcAvailabilitiesCount,
                mcSynchStatusCount,
                mcFailoverPrioritiesCount);
    }

    /**
     * Equal counts add nothing. The first differing entry opens the bracket and later entries are
     * separated by a space. The difference is computed in long, so extreme int counts cannot
     * overflow. The pattern always prints a sign, for example 7 against 4 gives "+3" and 4 against
     * 7 gives "-3".
     */
    private void append(StringBuilder sb, String name, int count1, int count2) {
        if(count1 == count2) return;
        sb.append(sb.length() == 0 ? "(" : " ");
        DecimalFormat decimalFormat = new DecimalFormat("+####;-#");
        sb.append(name).append(": ").append(decimalFormat.format((long)count1 - (long)count2));
    }

    /**
     * Differences are this snapshot minus statistics2, in the fixed table order below. Example:
     * FssGroups 3 against 5 and Tasks 12 against 10 give "(FssGroups: -2 Tasks: +2)". When all
     * counts match, the result is an empty string.
     */
    public String getMcConfigTablesDiffSummary(McConfigTableStatistics statistics2) {
        StringBuilder diff = new StringBuilder();
        append(diff, "McConfigFiles", mcConfigFilesCount, statistics2.mcConfigFilesCount);
        append(diff, "FssGroups", fssGroupsCount, statistics2.fssGroupsCount);
        append(diff, "WorkflowMappings", workflowMappingsCount, statistics2.workflowMappingsCount);
        append(diff, "WhatIfScenarios", whatIfScenariosCount, statistics2.whatIfScenariosCount);
        append(diff, "Tasks", tasksCount, statistics2.tasksCount);
        append(diff, "ActionConfigurations", actionConfigurationsCount, statistics2.actionConfigurationsCount);
        append(diff, "EventActionMappings", eventActionMappingsCount, statistics2.eventActionMappingsCount);
        append(diff, "LiveMcAvailabilities", liveMcAvailabilitiesCount, statistics2.liveMcAvailabilitiesCount);
        append(diff, "McSynchStatus", mcSynchStatusCount, statistics2.mcSynchStatusCount);
        append(diff, "McFailoverPriorities", mcFailoverPrioritiesCount, statistics2.mcFailoverPrioritiesCount);
        // The closing bracket is added only when at least one entry opened the bracket.
        if(diff.length() != 0) {
            diff.append(")");
        }
        return diff.toString();
    }

    @Override
    public String toString() {
        // Lists all ten counts on one line. The arguments follow the label order, with failover
        // priorities before synch status.
        return String.format("McConfigFiles: %d FssGroups: %d, WorkflowMappings: %d, WhatIfScenarios: %d, Tasks: %d, ActionConfigurations: %d, EventActionMappings: %d, LiveMcAvailabilities: %d, McFailoverPriorities: %d, McSynchStatus: %d",
                mcConfigFilesCount,
                fssGroupsCount,
                workflowMappingsCount,
                whatIfScenariosCount,
                tasksCount,
                actionConfigurationsCount,
                eventActionMappingsCount,
                liveMcAvailabilitiesCount,
                mcFailoverPrioritiesCount,
                mcSynchStatusCount);
    }
}
