/*
 * Collects command-line tool actions in call order and wraps them in one CompoundToolAction under
 * a shared title. Callers create the builder with the tool and a title and add steps. They add
 * them directly, through the deleteFromTable variants (which wrap a DeleteToolAction), or through
 * deleteFromTableWithoutDeletedRows (which wraps a LocalMcClearTableToolAction). They call build
 * once every step is in. Each delete variant pairs a count query with a result-set callback that
 * turns the query's answer into a row count and a report line. reportAffectedRows reads one
 * aggregate row, while countGlobalRowIds scans every row and applies a per-row filter.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool;

import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.commandline.CompoundToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.DeleteToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.LocalMcClearTableToolAction;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

public class MCRecoveryToolActionBuilder {
    private final MCRecoveryTool mcRecoveryTool;
    /**
     * Steps in the order they were added; build hands them to the compound action in this same
     * order.
     */
    private final ArrayList<CommandLineToolAction> toolActions;
    private final String title;

    public MCRecoveryToolActionBuilder(final MCRecoveryTool mcRecoveryTool, final String title) {
        this.toolActions = new ArrayList<>();
        this.mcRecoveryTool = mcRecoveryTool;
        this.title = title;
    }

    /**
     * Appends one step and returns this builder so calls can be chained.
     */
    public MCRecoveryToolActionBuilder add(final CommandLineToolAction commandLineToolAction) {
        this.toolActions.add(commandLineToolAction);
        return this;
    }

    public MCRecoveryToolActionBuilder deleteFromTable(
            final String name,
            final String tableName,
            final String countSql,
            final Consumer<ExtendedPreparedStatement, Exception> countSqlParamsSetter,
            final Function<MemoryResultSet, Box<Long, String>, Exception> countSetter,
            final String deletionSql,
            final Predicate<ExtendedResultSet, SQLException> globalRowIdPredicate) {
        return add(
                new DeleteToolAction(
                        this.mcRecoveryTool,
                        name,
                        tableName,
                        countSql,
                        countSqlParamsSetter,
                        countSetter,
                        deletionSql,
                        globalRowIdPredicate));
    }

    /**
     * Same as the seven-argument variant, but the predicate passed on returns true for every row,
     * so no globalRowId is rejected by it.
     */
    public MCRecoveryToolActionBuilder deleteFromTable(
            final String name,
            final String tableName,
            final String countSql,
            final Consumer<ExtendedPreparedStatement, Exception> countSqlParamsSetter,
            final Function<MemoryResultSet, Box<Long, String>, Exception> countSetter,
            final String deletionSql) {
        return add(
                new DeleteToolAction(
                        this.mcRecoveryTool,
                        name,
                        tableName,
                        countSql,
                        countSqlParamsSetter,
                        countSetter,
                        deletionSql,
                        e -> true));
    }

    /**
     * Adds a step that counts the whole table with one aggregate query and clears it with a plain
     * DELETE FROM on the table. Unlike the other delete methods it returns void, so it cannot sit
     * in the middle of a call chain.
     */
    public void deleteFromTableWithoutDeletedRows(final String tableName) {
        add(
                new LocalMcClearTableToolAction(
                        this.mcRecoveryTool,
                        "Delete rows in table " + tableName + " (not using DeletedRows)",
                        tableName,
                        "SELECT COUNT(*) cnt, MAX(localModificationTime) maxLocalModificationTime, MIN(creationTime) minCreationTime, MAX(creationTime) maxCreationTime FROM " + tableName,
                        rs -> reportAffectedRows(tableName, rs),
                        "DELETE FROM " + tableName));
    }

    /**
     * Turns the single aggregate row of a COUNT/MAX/MIN query into a count and a message, and
     * returns null when the result set has no row at all. For example cnt 3 on table T yields a
     * box holding 3 and "Detected 3 row(s) for deletion in table T, lastUpdate ..., oldest ...
     * newest ...", filled from the three timestamp columns.
     */
    private static Box<Long, String> reportAffectedRows(final String tableName,
                                                        final ExtendedResultSet rs) throws SQLException {
        if (!rs.next()) {
            return null;
        }

        final long cnt = rs.getLong("cnt");
        if (cnt == 0) {
            // The time columns are not read on this path, so they are marked used before the short
            // message is returned.
            rs.markColumnsUsed("maxLocalModificationTime", "minCreationTime", "maxCreationTime");
            return new Box<>(cnt, String.format("No rows to delete in table %s", tableName));
        }

        return new Box<>(
                cnt,
                String.format(
                        "Detected %d row(s) for deletion in table %s, lastUpdate %s, oldest %s newest %s ",
                        cnt,
                        tableName,
                        DateUtils.toString(rs.getTimeStampAsMillis("maxLocalModificationTime")),
                        DateUtils.toString(rs.getTimeStampAsMillis("minCreationTime")),
                        DateUtils.toString(rs.getTimeStampAsMillis("maxCreationTime"))));
    }

    /**
     * Adds a delete step over every row of the table. The count query has no parameters, so the
     * setter is empty. The row selection is SELECT globalRowId over the whole table, combined with
     * the accept-all predicate of the six-argument variant.
     */
    public MCRecoveryToolActionBuilder deleteFromTable(
            final String tableName) {
        return deleteFromTable(
                "Delete all rows across the pool of MCs (using DeletedRows) in table " + tableName,
                tableName,
                "SELECT COUNT(*) cnt, MAX(localModificationTime) maxLocalModificationTime, MIN(creationTime) minCreationTime, MAX(creationTime) maxCreationTime FROM " + tableName,
                ps -> {
                },
                rs -> reportAffectedRows(tableName, rs),
                "SELECT globalRowId FROM " + tableName);
    }

    /**
     * Scans every row of the result, counting only rows the filter accepts and tracking the latest
     * localModificationTime and the earliest and latest creationTime among them. The filter is
     * called with the cursor on the current row, so it reads that row's columns. Example: two
     * accepted rows created at 100 and 300 give count 2, min 100 and max 300.
     */
    private static Box<Long, String> countGlobalRowIds(
            final ExtendedResultSet rs,
            final String tableName,
            Predicate<ExtendedResultSet, SQLException> globalRowIdFilter,
            String globalRowIdFilterDescription) throws SQLException {
        long cnt = 0;
        // Sentinel extremes that the first accepted row replaces; they reach the message only when
        // cnt is above zero, so a sentinel is never printed.
        long maxLocalModificationTime = Long.MIN_VALUE;
        long minCreationTime = Long.MAX_VALUE;
        long maxCreationTime = Long.MIN_VALUE;
        while (rs.next()) {
            if (!globalRowIdFilter.test(rs)) {
                continue;
            }

            cnt++;

            long localModificationTime = rs.getTimeStampAsMillis("localModificationTime");
            if (maxLocalModificationTime < localModificationTime) {
                maxLocalModificationTime = localModificationTime;
            }

            long creationTime = rs.getTimeStampAsMillis("creationTime");
            if (maxCreationTime < creationTime) {
                maxCreationTime = creationTime;
            }

            if (minCreationTime > creationTime) {
                minCreationTime = creationTime;
            }
        }

        if (cnt == 0) {
            // When no row passed the filter the timestamp columns may never have been read, so
            // they are marked used here.
            rs.markColumnsUsed("localModificationTime", "creationTime");
            return new Box<>(cnt, String.format("No rows to delete in table %s %s", tableName, globalRowIdFilterDescription));
        }

        return new Box<>(
                cnt,
                String.format(
                        "Detected %d row(s) for deletion in table %s, lastUpdate %s, oldest %s newest %s ",
                        cnt,
                        tableName,
                        DateUtils.toString(maxLocalModificationTime),
                        DateUtils.toString(minCreationTime),
                        DateUtils.toString(maxCreationTime)));
    }

    /**
     * Delete rows passing Predicate filter on globalRowId
     *
     * @param tableName         table name to delete from
     * @param globalRowIdFilter filter on globalRowId to pass for deletion
     * @param description       description of filter to show in output
     */
    public void deleteFromTableForGlobalRowIdsFilter(final String tableName,
                                                     final Predicate<ExtendedResultSet, SQLException> globalRowIdFilter,
                                                     final String description) {

        // The same predicate is used twice: inside countGlobalRowIds to count rows, and as the
        // globalRowIdPredicate for the globalRowId selection, so the reported count and the
        // selected rows follow one rule. The count query selects the two time columns that
        // countGlobalRowIds reads per row.
        deleteFromTable(
                String.format("Delete all row(s) in table %s %s", tableName, description),
                tableName,
                "SELECT globalRowId, localModificationTime, creationTime FROM " + tableName,
                ps -> {
                },
                rs -> countGlobalRowIds(
                        rs,
                        tableName,
                        globalRowIdFilter,
                        description),
                "SELECT globalRowId FROM " + tableName,
                globalRowIdFilter
        );
    }

    /**
     * Copies the collected steps into an array in insertion order, so steps added after this call
     * are not part of the returned action.
     */
    public CommandLineToolAction build() {
        return new CompoundToolAction(this.title, this.toolActions.toArray(CommandLineToolAction[]::new));
    }
}
