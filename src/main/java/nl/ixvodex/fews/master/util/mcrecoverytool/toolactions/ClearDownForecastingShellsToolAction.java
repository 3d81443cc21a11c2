/*
 * Builds a single-step action that deletes ForecastingShells rows of this tool's MC whose
 * FssStatus row was last modified more than an hour before the database server's current time. The
 * count query and the globalRowId selection share one FROM/WHERE template, so both work on the
 * same join of ForecastingShells and FssStatus. The parameter setter fills the MC id and the
 * cut-off time. The result callback turns the one aggregate row into a count and a report line.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolActionBuilder;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolFunction;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;

public class ClearDownForecastingShellsToolAction implements MCRecoveryToolFunction {

    @Override
    public CommandLineToolAction apply(final CommandLineOption<MCRecoveryTool> commandLineToolOption) {
        MCRecoveryTool mcRecoveryTool = commandLineToolOption.getCommandLineTool();
        String name = "Deletion of all Forecasting Shell Servers that are down for at least one hour";
        ExtendedDataSource dataSource = mcRecoveryTool.getDataSource();
        // Joins each shell to its status row by fssRowId; the two placeholders are the MC id and
        // the cut-off time, in that order.
        String deletionTemplate = " FROM ForecastingShells fss, FssStatus status WHERE status.fssRowId = fss.globalRowId AND fss.mcId = ? AND status.modificationTime < ?";
        MCRecoveryToolActionBuilder mcRecoveryToolActionBuilder = new MCRecoveryToolActionBuilder(mcRecoveryTool, name);
        return mcRecoveryToolActionBuilder.deleteFromTable(name,
                                                           "ForecastingShells",
                                                           "SELECT COUNT(fss.globalRowId) cnt, MAX(fss.localModificationTime) maxLocalModificationTime, MIN(fss.creationTime) minCreationTime, MAX(fss.creationTime) maxCreationTime" + deletionTemplate,
                                                           ps ->
                                                           {
                                                               // Parameters are bound by qualified column name,
                                                               // matching the prefixes used in the template.
                                                               ps.setString("fss.mcId", mcRecoveryTool.getMcId());
                                                               // The cut-off is server time minus 3600_000 ms, one
                                                               // hour: if the server reports 10:00:00, shells whose
                                                               // status changed before 09:00:00 match. It is
                                                               // recomputed each time the setter runs, not fixed
                                                               // when the action is built.
                                                               ps.setTimestamp("status.modificationTime", dataSource.getCurrentServerTime() - 3600_000);
                                                           },
                                                           rs ->
                                                           {
                                                               // An empty result gives null instead of a count.
                                                               if (!rs.next()) {
                                                                   return null;
                                                               }

                                                               long cnt = rs.getLong("cnt");
                                                               if (cnt == 0) {
                                                                   // With a zero count the time columns are not read,
                                                                   // so they are marked used before returning.
                                                                   rs.markColumnsUsed("maxLocalModificationTime", "minCreationTime", "maxCreationTime");
                                                                   return new Box<>(cnt, "No rows to delete in table ForecastingShells with down status");
                                                               }

                                                               return new Box<>(
                                                                       cnt,
                                                                       String.format(
                                                                               "Detected %d rows for deletion in table ForecastingShells, lastUpdate %s, oldest %s newest %s ",
                                                                               rs.getLong("cnt"),
                                                                               DateUtils.toString(rs.getTimeStampAsMillis("maxLocalModificationTime")),
                                                                               DateUtils.toString(rs.getTimeStampAsMillis("minCreationTime")),
                                                                               DateUtils.toString(rs.getTimeStampAsMillis("maxCreationTime"))));
                                                           },
                                                           "SELECT fss.globalRowId" + deletionTemplate)
                .build();
    }
}
