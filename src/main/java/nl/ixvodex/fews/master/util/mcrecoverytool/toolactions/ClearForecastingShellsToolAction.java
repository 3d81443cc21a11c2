/*
 * Builds a single-step action that deletes the ForecastingShells rows of this tool's MC whose
 * fssId is one of the ids given as command-line arguments. The arguments are parsed to ints, and a
 * placeholder list sized to them is built into a shared WHERE template. That template backs both
 * the count query and the globalRowId selection. The parameter setter binds the MC id and then
 * each id in argument order, and the result callback turns the one aggregate row into a count and
 * a report line.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import java.util.Arrays;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolActionBuilder;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolFunction;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

public class ClearForecastingShellsToolAction implements MCRecoveryToolFunction {
    /**
     * Parses each argument with TextUtils.parseInt in order, so position i of the result matches
     * argument i and the array has the input's length.
     */
    private static int[] parseFssIntIds(final String[] s) {
        int[] fssIds = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            fssIds[i] = TextUtils.parseInt(s[i]);
        }
        return fssIds;
    }

    @Override
    public CommandLineToolAction apply(final CommandLineOption<MCRecoveryTool> commandLineToolOption) {
        MCRecoveryTool mcRecoveryTool = commandLineToolOption.getCommandLineTool();
        // The title repeats the raw argument text, not the parsed ids.
        String name = String.format("Deletion of Forecasting Shell Servers for specified fssIds %s",
                                    commandLineToolOption.getArgumentValuesAsText());
        MCRecoveryToolActionBuilder mcRecoveryToolActionBuilder = new MCRecoveryToolActionBuilder(mcRecoveryTool, name);
        int[] fssIds = parseFssIntIds(commandLineToolOption.getArgumentValues());
        // One question mark per id, joined with comma and space; three ids give " WHERE mcId = ?
        // AND fssId IN (?, ?, ?)".
        String[] temp = new String[fssIds.length];
        Arrays.fill(temp, "?");
        String deletionTemplate = " WHERE mcId = ? AND fssId IN (" + TextUtils.join(temp, ", ") + ")";
        return mcRecoveryToolActionBuilder.deleteFromTable(name,
                                                           "ForecastingShells",
                                                           "SELECT COUNT(globalRowId) cnt, MAX(localModificationTime) maxLocalModificationTime, MIN(creationTime) minCreationTime, MAX(creationTime) maxCreationTime FROM ForecastingShells" + deletionTemplate,
                                                           ps ->
                                                           {
                                                               // The MC id fills the first placeholder, so the ids
                                                               // start at position 2.
                                                               ps.setString("mcId", mcRecoveryTool.getMcId());

                                                               for (int i = 0; i < fssIds.length; i++) {
                                                                   int fssId = fssIds[i];
                                                                   // Positions are one-based and shifted past the mcId
                                                                   // placeholder: ids 4 and 7 are bound at positions 2
                                                                   // and 3.
                                                                   ps.setInt(i + 2, fssId);
                                                               }
                                                           },
                                                           rs ->
                                                           {
                                                               // An empty result gives null instead of a count.
                                                               if (!rs.next()) {
                                                                   return null;
                                                               }

                                                               long cnt = rs.getLong("cnt");
                                                               if (cnt == 0) {
                                                                   // The time columns are not read when the count is
                                                                   // zero, so they are marked used here.
                                                                   rs.markColumnsUsed("maxLocalModificationTime", "minCreationTime", "maxCreationTime");
                                                                   return new Box<>(cnt,
                                                                                    String.format("No rows to delete in table ForecastingShells with fssId in %s",
                                                                                                  commandLineToolOption.getArgumentValuesAsText()));
                                                               }

                                                               return new Box<>(
                                                                       cnt,
                                                                       String.format(
                                                                               "Detected %d rows for deletion in table ForecastingShells, lastUpdate %s, oldest %s newest %s ",
                                                                               cnt,
                                                                               DateUtils.toString(rs.getTimeStampAsMillis("maxLocalModificationTime")),
                                                                               DateUtils.toString(rs.getTimeStampAsMillis("minCreationTime")),
                                                                               DateUtils.toString(rs.getTimeStampAsMillis("maxCreationTime"))));
                                                           },
                                                           "SELECT globalRowId FROM ForecastingShells" + deletionTemplate)
                .build();
    }
}
