/*
 * Reads and writes rows of the Reports table, each holding one report's keys and its content as a
 * blob. Two query methods build nested SQL joins that pick rows for each module instance.
 * getLatestReports takes the rows with the newest modificationTime, and getCurrentReports takes
 * the rows of the task run approved last. Both turn each result row into a Report through readRow.
 * addAll batch-inserts reports after copying their content into memory, and createInputStream and
 * consume fetch one report's blob through sqlFindRow.
 */
package nl.ixvodex.fews.common.tables;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;

import nl.ixvodex.fews.common.mc.Report;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.function.Consumer;

public class ReportsTable {

	// just any date in the distant future
	private static final long NON_DELETED_EXPIRY_TIME = DateUtils.getTime(2100, 1, 1);

	/**
	 * Shared by createInputStream and consume. A row is found by reportId, taskRunId and
	 * moduleInstanceId together, so all three parameters must be set.
	 */
	private final String sqlFindRow = "SELECT blob FROM Reports WHERE reportId=? AND taskRunId=? AND moduleInstanceId = ?";

	private final ExtendedDataSource dataSource;

	/* ---------------------------------------------------------------------- */

	public ReportsTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/* ---------------------------------------------------------------------- */

	public Report[] getLatestReports(String[] moduleInstanceIds, FILTER_OPTION option) throws SQLException {
		// The inner query finds the newest modificationTime per module instance. When ids are
		// given, INCLUDE keeps only those modules and any other option excludes them. Null or
		// empty ids leave every module in.
		String filterString = "SELECT moduleInstanceId, MAX(modificationTime) maxtime FROM reports ";
		if(moduleInstanceIds != null && moduleInstanceIds.length > 0) {
			filterString += "WHERE moduleInstanceId ";
			filterString += option == FILTER_OPTION.INCLUDE ? "IN (" : "NOT IN (";
			filterString += SqlUtils.toCommaSeparatedString(moduleInstanceIds) + ")";
		}
		filterString += " GROUP BY moduleInstanceId";
		String sql = "SELECT t1.taskrunId, t1.moduleinstanceId, t1.reportId, t1.subjectTaskRunId, t1.subdirName FROM reports t1 " +
				"INNER JOIN (" + filterString;
		// Joining back on both time and module keeps only each module's newest rows. If a module
		// has reports at times 5 and 9, only those at 9 are returned, and all rows that share time
		// 9 are returned.
		sql += ") t2 ON t1.modificationTime = t2.maxtime AND t1.moduleInstanceId = t2.moduleInstanceId";
		final ArrayList<Report> reports = new ArrayList<Report>(10);
		dataSource.getLocal().executeQuery(sql, rs -> { ExtendedResultSet rset = (ExtendedResultSet) rs;
			while(rset.next()) {
				readRow(reports, rset);
			}
		});
		return Report.clasz.newArrayFrom(reports);
	}
	
	public Report[] getCurrentReports(String[] moduleInstanceIds, FILTER_OPTION option) throws SQLException {
		// The innermost query finds, per module instance, the latest approvedTime among
		// completions of that module's task runs. The ids are filtered by the same INCLUDE / NOT
		// IN rule as getLatestReports.
		String mrTight = "SELECT m.moduleInstanceId, MAX(c.approvedTime) maxtime FROM moduleInstanceRuns m, taskRunCompletions c WHERE m.taskRunId = c.taskRunId ";
		if(moduleInstanceIds != null && moduleInstanceIds.length > 0) {
			mrTight += "AND m.moduleInstanceId ";
			mrTight += option == FILTER_OPTION.INCLUDE ? "IN (" : "NOT IN (";
			mrTight += SqlUtils.toCommaSeparatedString(moduleInstanceIds) + ")";
		}
		mrTight += " GROUP BY m.moduleInstanceId";
		String mrTime = "SELECT t1.taskRunId, t2.moduleInstanceId FROM taskRunCompletions t1 " +
				"INNER JOIN (" + mrTight;
		// Completions are matched by approvedTime alone, so any task run approved at that exact
		// time is picked. The outer join on taskRunId and moduleInstanceId then keeps only the
		// reports of that module.
		mrTime += ") t2 ON t1.approvedTime = t2.maxtime";
		String sql = "SELECT r.taskrunId, r.moduleinstanceId, r.reportId, r.subjectTaskRunId, r.subdirName FROM reports r " +
				"INNER JOIN (" + mrTime;
		sql += ") t3 ON r.taskRunId = t3.taskRunId AND r.moduleInstanceId = t3.moduleInstanceId";
		final ArrayList<Report> reports = new ArrayList<Report>(10);
		dataSource.getLocal().executeQuery(sql, rs -> { ExtendedResultSet rset = (ExtendedResultSet) rs;
		while(rset.next()) {
			readRow(reports, rset);
		}});
		return Report.clasz.newArrayFrom(reports);
	}

	private void readRow(final ArrayList<Report> reports, ExtendedResultSet rset) throws SQLException {
		// Columns are read by name, so the SELECT lists of both query methods must supply all five
		// columns.
		Report r = new Report(dataSource, rset.getInt("reportId"), rset.getString("taskRunId"), rset.getString("moduleInstanceId"), rset.getString("subjectTaskRunId"), rset.getString("subDirName"));
		reports.add(r);
	}


	/*----------------------------------------------------------------------------------------------------------------*/

	public void addAll(final Report[] rows) throws Exception {
		String sql = "INSERT INTO Reports (reportId, taskRunId, moduleInstanceId, subjectTaskRunId, blob, subDirName, expiryTime)";
		// Taken once, so every row inserted in this call gets the same creation and modification
		// timestamps.
		final long creationTime = dataSource.getCurrentServerTime();
		
		dataSource.execute(sql, p -> { ExtendedPreparedStatement s = (ExtendedPreparedStatement)p;
			for(Report row : rows) {
				setParameters(s, row, creationTime);
				s.addBatch();
				// Flushes the batch whenever its buffer fills. executeBatch then sends whatever
				// remains before the single commit. An empty array inserts no rows but still
				// commits.
				s.executeBatchWhenBufferFull();
			}
			s.executeBatch();
			FewsSqlUtils.commit(s);
		});
	}

	private void setParameters(final ExtendedPreparedStatement s,
							   final Report row,
							   final long creationTime) throws Exception {
		s.setInt("reportId", row.getReportId());
		s.setString("taskRunId", row.getTaskRunId());
		s.setString("moduleInstanceId", row.getModuleInstanceId());
		// A null subjectTaskRunId or subDirName is stored as the string "none".
		s.setString("subjectTaskRunId", row.getSubjectTaskRunId() == null ? "none" : row.getSubjectTaskRunId());
		s.setString("subDirName", row.getSubDirName() == null ? "none" : row.getSubDirName());
		s.setTimestamp("expiryTime", NON_DELETED_EXPIRY_TIME);
		s.setTimestamp("creationTime", creationTime);
		s.setTimestamp("localModificationTime", creationTime);
		s.setTimestamp("modificationTime", creationTime);
		// The whole report content is copied into memory through a 1024-byte buffer before it is
		// bound as the blob.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		row.consumeRaw(in -> IOUtils.copy(in, bytes, new byte[1024]));
		s.setBlob("blob", bytes.toByteArray());
	}
	
	public InputStream createInputStream(Report r) throws Exception {
		return dataSource.getLocal().getBlobInputStream(sqlFindRow, s -> { ExtendedPreparedStatement st = (ExtendedPreparedStatement)s;
			st.setInt("reportId", r.getReportId());
			st.setString("taskRunId", r.getTaskRunId());
			st.setString("moduleInstanceId", r.getModuleInstanceId());
		});
	}

	public <E extends Throwable> void consume(Report r, Consumer<InputStream, E> consumer) throws E, Exception {
		// Checked before any query runs, so a null consumer fails without touching the database.
		Objects.requireNonNull(consumer);
		dataSource.getLocal().consumeBlob(sqlFindRow, s -> { ExtendedPreparedStatement st = (ExtendedPreparedStatement)s;
			st.setInt("reportId", r.getReportId());
			st.setString("taskRunId", r.getTaskRunId());
			st.setString("moduleInstanceId", r.getModuleInstanceId());
		}, x -> consumer.accept(x));
	}
}
