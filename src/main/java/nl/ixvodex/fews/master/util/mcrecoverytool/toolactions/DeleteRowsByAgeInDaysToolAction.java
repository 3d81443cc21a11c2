/*
 * Builds a delete action for one table, fixed in the constructor, that removes rows whose
 * creationTime is more than the given number of days before the database server's current time.
 * apply computes the cutoff once. It then gives MCRecoveryToolActionBuilder a count query for the
 * confirmation report, a setter that binds the cutoff, a report function and the id query used for
 * deletion. Both queries share one WHERE clause, so the reported rows and the deleted rows are
 * chosen by the same condition.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolActionBuilder;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolFunction;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

public class DeleteRowsByAgeInDaysToolAction implements MCRecoveryToolFunction {
    private final String tableName;

    public DeleteRowsByAgeInDaysToolAction(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public CommandLineToolAction apply(CommandLineOption<MCRecoveryTool> commandLineOption) throws Exception {
        MCRecoveryTool mcRecoveryTool = commandLineOption.getCommandLineTool();
        // Example: 30 days puts the cutoff 2,592,000,000 ms before server time. days is a long and
        // the literal is a long, so the product is not limited to the int range.
        long days = TextUtils.parseInt(commandLineOption.getArgumentValues()[0]);
        // 86400000 ms per day
        long timeMs =  mcRecoveryTool.getDataSource().getCurrentServerTime()- days * 86400000L;
        String title = String.format("Delete from table %s with creationTime older than %d days (before %s)", tableName, days, DateUtils.toString(timeMs));
        MCRecoveryToolActionBuilder builder = new MCRecoveryToolActionBuilder(mcRecoveryTool, title);
        String where = " WHERE creationTime < ?";
        builder.deleteFromTable(title,
                tableName,
                "SELECT COUNT(globalRowId) cnt, MAX(localModificationTime) maxLocalModificationTime, MIN(creationTime) minCreationTime, MAX(creationTime) maxCreationTime FROM " + tableName + where,
                preparedStatement -> {
                    ExtendedPreparedStatement ps = preparedStatement;
                    ps.setTimestamp("creationTime", timeMs);
                },
                resultSet -> {
                    Box<Long, String> result;
                    MemoryResultSet rs = resultSet;
                    // COUNT without GROUP BY is expected to give exactly one row. No row at all
                    // gives a null report.
                    if (!rs.next())
                        result = null;
                    else {
                        long cnt = rs.getLong("cnt");
                        if (cnt == 0) {
                            // When nothing matches, the MAX and MIN columns are not read, so they
                            // are marked as used explicitly.
                            rs.markColumnsUsed("maxLocalModificationTime", "minCreationTime", "maxCreationTime");
                            result = new Box<>(0L, String.format("No rows to delete in table %s older than %d days", tableName, days));
                        } else {
                            // The message shows the cutoff along with the newest modification time
                            // and the oldest and newest creation times among the matched rows.
                            result = new Box<>(cnt, String.format("Detected %d rows for deletion in table %s all rows with older than %d days (creationTime before %s), lastUpdate %s, oldest %s newest %s ",
                                    cnt,
                                    tableName,
                                    days,
                                    DateUtils.toString(timeMs),
                                    DateUtils.toString(rs.getTimeStampAsMillis("maxLocalModificationTime")),
                                    DateUtils.toString(rs.getTimeStampAsMillis("minCreationTime")),
                                    DateUtils.toString(rs.getTimeStampAsMillis("maxCreationTime"))));
                        }
                    }
                    return result;
                },
                "SELECT globalRowId FROM " + tableName + where);
        return builder.build();
    }
}
