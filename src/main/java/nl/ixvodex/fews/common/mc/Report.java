/*
 * Describes one stored report by its report id, task run id and module instance id, and gives
 * access to its raw bytes from either a local file or a blob in the reports table. The constructor
 * that is used decides the source: it sets one of file and reportsTable and leaves the other null.
 * getRawStream and consumeRaw test reportsTable for null to pick the branch.
 */
package nl.ixvodex.fews.common.mc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.common.tables.ReportsTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.function.Consumer;

public final class Report
{
	public static final Clasz<Report> clasz = Clasz.get(Report.class);

	private final ReportsTable reportsTable;
	private final String taskRunId;
	private final int reportId;
	private final String moduleInstanceId;
	private final File file;

	public Report(final File file, final int reportId, final String taskRunId, final String moduleInstanceId)
	{
		Arguments.require.notNull(file);
		this.file = file;
		this.reportsTable = null;
		this.reportId = reportId;
		this.taskRunId = taskRunId;
		this.moduleInstanceId = moduleInstanceId;
	}

	public Report(final ExtendedDataSource dataSource, final int reportId, final String taskRunId, final String moduleInstanceId)
	{
		Arguments.require.notNull(dataSource);
		this.reportsTable = new ReportsTable(dataSource);
		this.file = null;
		this.reportId = reportId;
		this.taskRunId = taskRunId;
		this.moduleInstanceId = moduleInstanceId;
	}

	public int getReportId()
	{
		return this.reportId;
	}

    public String getTaskRunId()
    {
    	return taskRunId;
    }

    public String getModuleInstanceId()
	{
		return this.moduleInstanceId;
	}

	public BufferedInputStream getRawStream() throws IOException
	{
		try
		{
			// A null reportsTable marks a file-backed report; otherwise the blob is looked up in
			// the table by this report's three ids.
			return reportsTable == null ? FileUtils.newBufferedInputStream(file) : reportsTable.createInputStream(this);
		}
		catch (final Exception e)
		{
			// Any failure, checked or not, reaches the caller as an IOException with the original
			// as its cause.
			throw new IOException(e.getMessage(), e);
		}
	}

	public <E extends Throwable> void consumeRaw(final Consumer<BufferedInputStream, E> consumer) throws E, IOException
	{
		if (reportsTable == null)
		{
			FileUtils.consume(file, in -> consumer.accept((BufferedInputStream) in));
			return;
		}
		try
		{
			reportsTable.consume(this, consumer);
		}
		catch (final RuntimeException | Error e)
		{
			// Runtime exceptions and errors pass through unchanged; every other throwable,
			// including the consumer's own E, is wrapped as an IOException.
			throw e;
		}
		catch (final Throwable throwable)
		{
			throw new IOException(throwable.getMessage(), throwable);
		}
	}
}
