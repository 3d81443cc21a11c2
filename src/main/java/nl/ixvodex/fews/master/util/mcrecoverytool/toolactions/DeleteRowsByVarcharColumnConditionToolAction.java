/*
 * Builds a delete action for a fixed table and varchar column that removes rows whose column value
 * equals any command-line argument. apply writes one question mark per argument into an IN list.
 * It binds the arguments to those placeholders by position, both in the count query shown for
 * confirmation and in the id query used for deletion. Table and column names go into the SQL text
 * as given, while the argument values are always bound as parameters.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import java.util.Arrays;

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

public class DeleteRowsByVarcharColumnConditionToolAction implements MCRecoveryToolFunction {
    private final String tableName;
    private final String columnName;

    public DeleteRowsByVarcharColumnConditionToolAction(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    @Override
    public CommandLineToolAction apply(CommandLineOption<MCRecoveryTool> commandLineOption) {
        MCRecoveryTool mcRecoveryTool = commandLineOption.getCommandLineTool();
        String[] inRandomId = commandLineOption.getArgumentValues();
        String[] inRandomId_ = new String[inRandomId.length];
        // Example: the arguments "a" and "b" give " WHERE col IN (?, ?)". This array only decides
        // how many placeholders there are.
        Arrays.fill(inRandomId_, "?");

        String title = String.format("Delete from table %s with %s IN (%s)", tableName, columnName, commandLineOption.getArgumentValuesAsText());
        MCRecoveryToolActionBuilder builder = new MCRecoveryToolActionBuilder(mcRecoveryTool, title);
        String where = " WHERE " + columnName + " IN (" + TextUtils.join(inRandomId_, ", ") + ")";

        builder.deleteFromTable(title,
                tableName,
                "SELECT COUNT(globalRowId) cnt, MAX(localModificationTime) maxLocalModificationTime, MIN(creationTime) minCreationTime, MAX(creationTime) maxCreationTime FROM " + tableName + where,
                preparedStatement -> {
                    ExtendedPreparedStatement ps = preparedStatement;
                    for (int i = 0; i < inRandomId.length; i++) {
                        // Parameter indexes start at 1, so argument i is bound at i+1, in the same
                        // order as the placeholders.
                        ps.setString(i+1, inRandomId[i]);
                    }
                },
                resultSet -> {
                    Box<Long, String> result;
                    MemoryResultSet rs = resultSet;
                    // An aggregate without GROUP BY should give one row. No row gives a null
                    // report.
                    if (!rs.next())
                        result = null;
                    else {
                        long cnt = rs.getLong("cnt");
                        if (cnt == 0) {
                            // With zero matches the MAX and MIN columns are not read, so they are
                            // marked as used instead.
                            rs.markColumnsUsed("maxLocalModificationTime", "minCreationTime", "maxCreationTime");
                            result = new Box<>(0L, String.format("No rows to delete in table %s with columnName %s in %s", tableName, columnName, commandLineOption.getArgumentValuesAsText()));
                        } else {
                            result = new Box<>(cnt, String.format("Detected %d rows for deletion in table %s with %s in %s, lastUpdate %s, oldest %s newest %s ",
                                    cnt,
                                    tableName, columnName,
                                    TextUtils.join(inRandomId, ", "),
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
