/*
 * Reads and writes rows of the Reports table, where each report is a blob keyed by report id, task
 * run id and module instance id. The two query methods return Report descriptors built with this
 * table's data source, so their bytes are fetched later through createInputStream or consume,
 * which share the same keyed select. addAll goes the other way: it copies each report's bytes into
 * memory and inserts them in batches.
 */
package nl.ixvodex.fews.common.tables;

import java.io.BufferedInputStream;
import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.fews.common.mc.Report;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

public final class ReportsTable
{
	/**
	 * Written as the expiry time of every row that addAll inserts.
	 */
	private static final long NON_DELETED_EXPIRY_TIME = DateUtils.getTime(2100,1,1);
	private final String sqlFindRow = "SELECT blob FROM Reports WHERE reportId=? AND taskRunId=? AND moduleInstanceId = ?";
	private final ExtendedDataSource dataSource;

	/**
	 * INCLUDE keeps only the given module instance ids and EXCLUDE keeps all others; the option is
	 * ignored when the id list is null or empty.
	 */
	public enum FILTER_OPTION {INCLUDE,EXCLUDE;};

	public ReportsTable(final ExtendedDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * The inner query finds each module instance's latest modificationTime, and the join returns
	 * the report rows with exactly that time. If module A has reports at times 5 and 9, only those
	 * at 9 come back, and two reports that share time 9 both do.
	 */
	public Report[] getLatestReports(final String[] moduleInstanceIds, FILTER_OPTION filterOption) throws SQLException
	{
		String latestReportsSql = "SELECT moduleInstanceId, MAX(modificationTime) maxtime FROM reports ";
		// With a null or empty list no WHERE clause is added, and every module instance takes
		// part.
		if (moduleInstanceIds != null && moduleInstanceIds.length > 0)
		{
			latestReportsSql += "WHERE " + "moduleInstanceId " + (filterOption == FILTER_OPTION.INCLUDE ? "IN (" : "NOT IN (") + SqlUtils.toCommaSeparatedString(moduleInstanceIds) + ")";
		}
		latestReportsSql += " GROUP BY moduleInstanceId";

		latestReportsSql = "SELECT t1.taskrunId, t1.moduleinstanceId, t1.reportId FROM reports t1 INNER JOIN (" + latestReportsSql;
		latestReportsSql += ") t2 ON t1.modificationTime = t2.maxtime AND t1.moduleInstanceId = t2.moduleInstanceId";

		// read the report descriptors of the latest report for each moduleinstance
		final ArrayList<Report> reportDescriptors = new ArrayList<Report>(10);
		dataSource.getLocal().executeQuery(latestReportsSql, r -> {
			while (r.next())
				readRow(reportDescriptors, r);
		});
		return Report.clasz.newArrayFrom(reportDescriptors);
	}

	/**
	 * Three nested queries: the latest approvedTime per module instance over the completions of
	 * its task runs, then the task runs completed at that time, then the reports of that task run
	 * and module instance. The join in the middle step matches on approvedTime alone.
	 */
	public Report[] getCurrentReports(final String[] moduleInstanceIds, FILTER_OPTION filterOption) throws SQLException
	{
		// determine the latest approved time for each module instance
		String latestApprovedSql = "SELECT m.moduleInstanceId, MAX(c.approvedTime) maxtime FROM moduleInstanceRuns m, taskRunCompletions c WHERE m.taskRunId = c.taskRunId ";
		if (moduleInstanceIds != null && moduleInstanceIds.length > 0)
		{
			// AND rather than WHERE, because the WHERE clause already holds the join condition.
			latestApprovedSql += "AND " + "m.moduleInstanceId " + (filterOption == FILTER_OPTION.INCLUDE ? "IN (" : "NOT IN (") + SqlUtils.toCommaSeparatedString(moduleInstanceIds) + ")";
		}
		latestApprovedSql += " GROUP BY m.moduleInstanceId";

		// determine the latest taskRunId for each module instance
		latestApprovedSql = "SELECT t1.taskRunId, t2.moduleInstanceId FROM taskRunCompletions t1 INNER JOIN (" + latestApprovedSql;
		latestApprovedSql += ") t2 ON t1.approvedTime = t2.maxtime";

		// determine the latest report for each module instance
		String latestReportsSql = "SELECT r.taskrunId, r.moduleinstanceId, r.reportId FROM reports r INNER JOIN (" + latestApprovedSql;
		latestReportsSql += ") t3 ON r.taskRunId = t3.taskRunId AND r.moduleInstanceId = t3.moduleInstanceId";

		// read the report descriptors of these reports
		final ArrayList<Report> reportDescriptors = new ArrayList<Report>(10);
		dataSource.getLocal().executeQuery(latestReportsSql, r -> {
			while (r.next())
				readRow(reportDescriptors, r);
		});
		return Report.clasz.newArrayFrom(reportDescriptors);
	}

	private void readRow(ArrayList<Report> reportDescriptors, ExtendedResultSet r) throws SQLException
	{
		// Passing dataSource makes each descriptor table-backed, so reading its content queries
		// the table again.
		reportDescriptors.add(new Report(dataSource, r.getRequiredInt("reportId"), r.getRequiredString("taskRunId"), r.getRequiredString("moduleInstanceId")));
	}

	public void addAll(final Report[] reports) throws Exception
	{
		final String assignment = "INSERT INTO Reports (reportId, taskRunId, moduleInstanceId, blob, expiryTime)";
		// Taken once, so all rows of one call share the same creation and modification timestamps.
		final long currentServerTime = dataSource.getCurrentServerTime();
		dataSource.execute(assignment, statement -> {
			for (Report report : reports)
			{
				setParameters(statement, report, currentServerTime);
				statement.addBatch();
				// Sends the batch when the buffer fills; the executeBatch after the loop sends the
				// rest before the commit.
				statement.executeBatchWhenBufferFull();
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}

	private void setParameters(ExtendedPreparedStatement statement, Report report, long currentServerTime) throws Exception
	{
		statement.setInt("reportId", report.getReportId());
		statement.setString("taskRunId", report.getTaskRunId());
		statement.setString("moduleInstanceId", report.getModuleInstanceId());
		statement.setTimestamp("expiryTime", NON_DELETED_EXPIRY_TIME);
		statement.setTimestamp("creationTime", currentServerTime);
		statement.setTimestamp("localModificationTime", currentServerTime);
		statement.setTimestamp("modificationTime", currentServerTime);

		// The whole report is held in memory as a byte array before it is set as the blob; the
		// stream is closed when the block ends.
		try (final ChunkedByteArrayOutputStream chunkedByteArrayOutputStream = new ChunkedByteArrayOutputStream())
		{
			// set the blob
			report.consumeRaw(r -> r.transferTo(chunkedByteArrayOutputStream));
			statement.setBlob("blob", chunkedByteArrayOutputStream.toByteArray());
		}
	}


	public BufferedInputStream createInputStream(final Report report) throws Exception
	{
		return dataSource.getLocal().getBlobInputStream(sqlFindRow,
				statement -> {
					statement.setInt("reportId", report.getReportId()); 
					statement.setString("taskRunId", report.getTaskRunId());
					statement.setString("moduleInstanceId", report.getModuleInstanceId());
				});
	}

	public <E extends Throwable> void consume(final Report report, final Consumer<BufferedInputStream, E> consumer) throws E, Exception
	{
		// One connection is reserved for the current thread while the blob is read, and the
		// finally block releases it even when the consumer throws.
		dataSource.getLocal().allocateConnectionsToCurrentThread(1, true, "download report");
		try
		{
			dataSource.getLocal().consumeBlob(sqlFindRow,
					statement -> {
						statement.setInt("reportId", report.getReportId());
						statement.setString("taskRunId", report.getTaskRunId());
						statement.setString("moduleInstanceId", report.getModuleInstanceId());
					},
					consumer::accept);
		}
		finally
		{
			dataSource.getLocal().deallocateConnectionsFromCurrentThread();
		}
	}
}
