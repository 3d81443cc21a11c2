/*
 * Generic delete step configured with an affected-rows query, a delete query, one parameter
 * setter, a report function and a row filter. validate checks that the table exists. isActionable
 * runs the affected-rows query, copies its result into a MemoryResultSet and lets the tool confirm
 * the deletion using the report function. run executes the delete query, collects the globalRowIds
 * that pass the filter into the tool's DeletedRowsBuilder, and removes them through the tool's
 * DeletedRowsProcessor. The same setter binds both queries, so both must use the same parameters.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import java.sql.SQLException;

import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.rollingbarrel.ProcessedDeletedRowsInfo;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteToolAction implements CommandLineToolAction {

    private static final Logger log = LogManager.getLogger();

    private final MCRecoveryTool mcRecoveryTool;

    private final String title;
    private final String tableName;
    private final String affectedRowsSql;
    /**
     * Turns the affected-rows result into a count and a message used for the confirmation.
     */
    private final Function<MemoryResultSet, Box<Long, String>, Exception> affectedRowsReportFunction;
    private final String deleteSql;
    private final Consumer<ExtendedPreparedStatement, Exception> setter;
    /**
     * Decides, for each row of the delete query, whether its globalRowId is collected.
     */
    private final Predicate<ExtendedResultSet, SQLException> globalRowIdFilter;

    public DeleteToolAction(MCRecoveryTool mcRecoveryTool, String title, String tableName, String affectedRowsSql,
                            Consumer<ExtendedPreparedStatement, Exception> setter,
                            Function<MemoryResultSet, Box<Long, String>, Exception> affectedRowsReportFunction,
                            String deleteSql,
                            Predicate<ExtendedResultSet, SQLException> globalRowIdFilter) {
        this.mcRecoveryTool = mcRecoveryTool;
        this.title = title;
        this.tableName = tableName;
        this.deleteSql = deleteSql;
        this.affectedRowsSql = affectedRowsSql;
        this.setter = setter;
        this.affectedRowsReportFunction = affectedRowsReportFunction;
        this.globalRowIdFilter = globalRowIdFilter;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void validate() throws Exception {
        ExtendedDataSource dataSource = this.mcRecoveryTool.getDataSource();
        if (!dataSource.tableExists(tableName))
            throw new RuntimeException(String.format("Table %s does not exist in %s", tableName, dataSource));
    }

    @Override
    public boolean isActionable() throws Exception {
        log.info(title);
        // The report function receives an in-memory copy of the result, not the live result set.
        MemoryResultSet resultSet = mcRecoveryTool.getDataSource().parse(affectedRowsSql, setter, resultSet1 -> new MemoryResultSet(resultSet1));
        return mcRecoveryTool.confirmDeletion(affectedRowsReportFunction, resultSet);
    }

    @Override
    public void run() throws Exception {
        ExtendedDataSource ds = mcRecoveryTool.getDataSource();
        DeletedRowsBuilder builder = mcRecoveryTool.getDeletedRowsBuilder();
        DeletedRowsProcessor deletedRowsProcessor = mcRecoveryTool.getDeletedRowsProcessor();
        // The table name is upper-cased when recorded with the ids, and the filter is tested on
        // each row the delete query returns.
        ds.executeQuery(deleteSql, setter, resultSet -> builder.addForEachWithWhere(tableName.toUpperCase(), "globalRowId", resultSet, globalRowIdFilter));

        // delete rows
        if (!builder.isEmpty()) {
            long newGlobalRowId = Sequences.getNewGlobalRowId(ds);
            ProcessedDeletedRowsInfo info = deletedRowsProcessor.deleteRows(builder.build(newGlobalRowId));
            // deleteRows may return null, in which case no summary is logged.
            if (info != null) {
                log.info(info.getSummary());
            }
        }
    }
}
