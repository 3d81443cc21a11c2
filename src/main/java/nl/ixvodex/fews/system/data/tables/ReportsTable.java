/*
 * Stores reports in the Reports table and lets callers poll for reports that became locally
 * available since their previous poll. continueScan keeps lastScanTime between calls, so repeated
 * calls return newly stored rows plus those in a one-minute overlap; readRow turns each row into a
 * Report resolved against the caller's task run descriptors. addAll writes reports with
 * localAvailableTime set to the insert time, which is the column later scans select on. Each
 * Report is given this object as its storage, and getBlob loads its content on demand, through a
 * blob handle when the driver offers one, otherwise by querying on task run id and report id.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Report;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class ReportsTable implements ReportsStorage {
	private static final Logger log = Logger.getLogger(ReportsTable.class);

	private final ExtendedDataSource dataSource;
	/**
	 * Start of the next scan window in milliseconds; it begins at DateUtils.YEAR1000 so the first
	 * scan reads rows from that point on, and it is moved only after a scan has gone through all
	 * rows.
	 */
	private long lastScanTime = DateUtils.YEAR1000;

	ReportsTable(final ExtendedDataSource dataSource) throws DataStoreException {
		if (dataSource == null)
			throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	/**
	 * Returns reports whose localAvailableTime is at or after lastScanTime minus one minute. A row
	 * that cannot be turned into a Report is passed to resultSet.error and skipped; a failure of
	 * the query itself is only logged, so the caller gets the reports read so far, possibly none,
	 * and the window stays where it was.
	 */
	public Report[] continueScan(final TaskRunDescriptors taskRunDescriptorList,
			final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) throws DataStoreException {

		final ArrayList<Report> res = new ArrayList<Report>();

		if (log.isDebugEnabled()) {
			log.debug("Search for new rows in Reports with local available time after " + new Date(lastScanTime));
		}
		try {

			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement(
						"SELECT reportId, taskRunId, moduleInstanceId, subjectTaskRunId, creationTime, blob, subDirName, expiryTime FROM Reports WHERE localAvailableTime >= ?");
				try {
					// With lastScanTime 1,000,000 the query asks for rows from 940,000 on, so rows
					// near the window edge can be returned by two successive scans and callers may
					// see the same report twice.
					statement.setTimestamp(1, new Timestamp(lastScanTime - 60000));//look back 1 minute before the last scan
					// Taken before the query runs, so rows stored while it runs fall inside the
					// next scan. It is stored only once all rows have been read.
					final long scanTime = System.currentTimeMillis();
					final ExtendedResultSet resultSet = statement.executeQuery();
					try {
						while (resultSet.next()) {
							try {
								final Report report = readRow(resultSet, taskRunDescriptorList);
								if (report == null)
									continue;
								res.add(report);
							} catch (Exception e) {
								resultSet.error(e);
							}
						}
						lastScanTime = scanTime;
					} finally {
						resultSet.close();
					}
				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			log.error("Error during reading reports table" + e.getMessage(), e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Rows found " + res.size() + " records");
		}
		return res.toArray(new Report[res.size()]);
	}

	/**
	 * Builds a Report from the current row. Throws DataStoreException when the task run is not in
	 * the given descriptors. A null, empty or "none" subjectTaskRunId maps to TaskRunDescriptor.NONE.
	 */
	private Report readRow(final ExtendedResultSet resultSet,
			final TaskRunDescriptors taskRunDescriptors) throws SQLException, DataStoreException {
		final String taskRunId = resultSet.getString("taskRunId");
		final String id = resultSet.getString("reportId");
		final String moduleInstanceId = resultSet.getString("moduleInstanceId");
		final long creationTime = resultSet.getTimeStampAsMillis("creationTime");

		final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
		if (taskRunDescriptor == null) {
			throw new DataStoreException(
					"Could not find the task run '" + taskRunId + "' " +
							"while constructing the warm module instance run descriptor '" + moduleInstanceId + '\'' +
							"\nThis can be caused by an inconsistent database if the constraints " +
							"between the tables are not enforced.");
		}
		final String subjectTaskRunId = resultSet.getString("subjectTaskRunId");
		final TaskRunDescriptor subjectTaskRunDescriptor;
		if (subjectTaskRunId == null || subjectTaskRunId.length() == 0 || "none".equals(subjectTaskRunId)) {
			subjectTaskRunDescriptor = TaskRunDescriptor.NONE;
		} else {
			subjectTaskRunDescriptor = taskRunDescriptors.get(subjectTaskRunId);
			if (subjectTaskRunDescriptor == null) {
				throw new DataStoreException(
						"Could not find the subject task run '" + subjectTaskRunId + "' " +
								"while constructing the warm module instance run descriptor '" + moduleInstanceId + '\'' +
								"\nThis can be caused by an inconsistent database if the constraints " +
								"between the tables are not enforced.");
			}
		}
		// A null expiryTime counts as Long.MAX_VALUE and the task run's own expiry caps it: row
		// expiry 3000 with task run expiry 5000 gives 3000, no row expiry gives 5000.
		long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
		expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

		// -1 marks that no handle was taken; getBlob uses it to choose a query on the table
		// instead of the handle stream.
		final long blobHandle = resultSet.isBlobHandleSupported() ? resultSet.getBlobHandle("blob") : -1;

		return new Report(taskRunDescriptor, moduleInstanceId, id, subjectTaskRunDescriptor,
				creationTime, expiryTime, this, blobHandle);
	}

	/**
	 * Inserts every report through the insert row of one updatable cursor on a single connection,
	 * and all rows of one call share the same localAvailableTime. Only SQLException is wrapped as
	 * DataStoreException.
	 */
	public void addAll(final Report[] reports) throws DataStoreException {

		// Rounded to whole seconds before it is stored, and continueScan compares its window
		// against this stored value.
		final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

		try {
			// open connection
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM Reports",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				// The cursor only gives access to the insert row, so at most one existing row is
				// fetched.
				statement.setMaxRows(1);
				try {
					// open cursor
					final ExtendedResultSet resultSet = statement.executeQuery();
					try {
						for (int i = 0; i < reports.length; i++) {
							final Report report = reports[i];
							final TaskRunDescriptor taskRunDescriptor = report.getTaskRunDescriptor();

							if (log.isDebugEnabled()) {
								log.debug("Add ReportRow:" + report);
							}

							resultSet.moveToInsertRow();
							resultSet.updateString("taskRunId", taskRunDescriptor.getSystemActivityDescriptor().getId());
							resultSet.updateString("moduleInstanceId", report.getModuleInstanceId());
							resultSet.updateString("reportId", report.getId());
							// NONE is stored as the text none, which readRow maps back to
							// TaskRunDescriptor.NONE.
							if (report.getSubjectTaskRunDescriptor() == TaskRunDescriptor.NONE)
								resultSet.updateString("subjectTaskRunId", "none");
							else
								resultSet.updateString("subjectTaskRunId", report.getSubjectTaskRunDescriptor().getSystemActivityDescriptor().getId());
							resultSet.updateBlobWithBytes("blob", report.getBlob());
							resultSet.updateTimestamp("creationTime", report.getCreationTime());
							resultSet.updateTimestamp("expiryTime", report.getExpiryTime());
							resultSet.updateTimestamp("localAvailableTime", now);
							resultSet.updateString("subDirName", "none");
							resultSet.insertRow();
							// Yields the thread after each insert, letting other threads run
							// during a long batch.
							Thread.yield();
						}
					} finally {
						resultSet.close();
					}
				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		} catch (SQLException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Handle -1 means readRow took no blob handle, so the row is looked up by task run id and
	 * report id and null is returned when no such row exists. Otherwise the bytes are read from
	 * the data source's stream for that handle. Both SQL and IO errors become DataStoreException.
	 */
	public byte[] getBlob(final Report report) throws DataStoreException {
		try {
			if (report.getBlobHandle() == -1) {
				final TaskRunDescriptor taskRunDescriptor = report.getTaskRunDescriptor();
				final ExtendedConnection connection = dataSource.getConnection();
				try {
					final ExtendedPreparedStatement statement = connection.prepareStatement(
							"SELECT * FROM Reports WHERE taskRunId=? AND reportId=?");
					try {
						statement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
						statement.setString(2, report.getId());
						final ExtendedResultSet resultSet = statement.executeQuery();
						try {
							final boolean hasRow = resultSet.next();
							if (!hasRow)
								return null;
							return resultSet.getBlobAsBytes("blob");
						} finally {
							resultSet.close();
						}
					} finally {
						statement.close();
					}
				} finally {
					connection.close();
				}
			} else {
				try {
					return IOUtils.readBytes(dataSource.getBlobInputStream(report.getBlobHandle()));
				} catch (IOException e) {
					throw new DataStoreException(e);
				}
			}
		} catch (SQLException e) {
			throw new DataStoreException("Error during reading warm module instance state blob:" + report, e);
		}
	}
}
