/*
 * Deletes rows from one table after reporting what would be affected and asking for confirmation.
 * validate requires the table to exist in the tool's data source. isActionable runs
 * affectedRowsSql, buffers its rows in a MemoryResultSet and passes them with
 * affectedRowsReportFunction to the tool's confirmDeletion, whose answer it returns. run executes
 * deleteSql and commits it.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocalMcClearTableToolAction implements CommandLineToolAction
{
	private static final Logger log = LogManager.getLogger();
	private final MCRecoveryTool mcRecoveryTool;
	private final String title;
	private final String tableName;
	private final String affectedRowsSql;
	/**
	 * Maps the buffered affected rows to the Box<Long, String> that confirmDeletion receives.
	 */
	private final Function<MemoryResultSet, Box<Long, String>, Exception> affectedRowsReportFunction;
	private final String deleteSql;

	@SuppressWarnings("WeakerAccess")
	public LocalMcClearTableToolAction(final MCRecoveryTool mcRecoveryTool,
									   final String title,
									   final String tableName,
									   final String affectedRowsSql,
									   final Function<MemoryResultSet, Box<Long, String>, Exception> affectedRowsReportFunction,
									   final String deleteSql)
	{
		this.mcRecoveryTool = mcRecoveryTool;
		this.title = title;
		this.tableName = tableName;
		this.deleteSql = deleteSql;
		this.affectedRowsSql = affectedRowsSql;
		this.affectedRowsReportFunction = affectedRowsReportFunction;
	}

	@Override public String getTitle() {return this.title;}

	@Override public void validate() throws Exception
	{
		final ExtendedDataSource dataSource = this.mcRecoveryTool.getDataSource();
		if (!dataSource.tableExists(this.tableName))
		{
			throw new IllegalStateException(String.format("Table %s does not exist in %s", this.tableName, dataSource));
		}
	}

	@Override public boolean isActionable() throws Exception
	{
		log.info(this.title);
		// The statement binder sets nothing, so affectedRowsSql runs without bound parameters. The
		// rows are copied into a MemoryResultSet, and confirmDeletion works on that copy.
		final MemoryResultSet memoryResultSet = this.mcRecoveryTool.getDataSource().parse(this.affectedRowsSql,
																						  (ExtendedPreparedStatement statement) -> {},
																						  resultSet -> new MemoryResultSet(resultSet));

		return this.mcRecoveryTool.confirmDeletion(this.affectedRowsReportFunction, memoryResultSet);
	}

	@Override public void run() throws Exception
	{
		// No row count is checked, and the delete is committed in a single call on the data
		// source.
		this.mcRecoveryTool.getDataSource().commit(this.deleteSql);
	}
}
