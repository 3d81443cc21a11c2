/*
 * Keeps system activity descriptors in the SystemActivities table and lets callers pick up new
 * rows incrementally. addAll inserts one row per descriptor stamped with one shared time.
 * continueScan returns rows whose local available time lies at or after the previous scan start
 * minus one minute. delete removes a row by id, and removeDeletedFromMemory drops in-memory
 * descriptors whose rows no longer exist. The only shared state is lastScanTime, which only
 * continueScan reads and advances; each method takes its own connection and closes result set,
 * statement and connection in nested finally blocks.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

class SystemActivitiesTable implements SystemActivityDescriptorsStorage {
	private static final Logger log = Logger.getLogger(SystemActivitiesTable.class);
	private final ExtendedDataSource dataSource;
	/**
	 * Start of the next scan window in epoch milliseconds; it begins at DateUtils.YEAR1000 so the
	 * first continueScan reaches back that far, and afterwards holds the start time of the last
	 * successful scan.
	 */
	private long lastScanTime = DateUtils.YEAR1000;

	/**
	 * Rejects a null data source at once, so the methods never need to check it.
	 */
	SystemActivitiesTable(ExtendedDataSource dataSource) throws DataStoreException {
		if (dataSource == null) {
			throw new IllegalArgumentException("dataSource == null");
		}

		this.dataSource = dataSource;
	}

	/**
	 * Returns the rows made available since the previous scan as new descriptors, or an empty
	 * array when none match. Example: a scan started at 12:00:00 makes the next one query
	 * localAvailableTime >= 11:59:00. A SQLException, including one from opening the connection,
	 * becomes a DataStoreException and leaves lastScanTime unchanged, so the next call repeats the
	 * same window.
	 */
	@Override
	public SystemActivityDescriptor[] continueScan() throws DataStoreException {
		List<SystemActivityDescriptor> res = new ArrayList<SystemActivityDescriptor>();
		final long scanTime = System.currentTimeMillis();

	  	if (log.isDebugEnabled()) {
	  		log.debug("Search for new rows in SystemActivities with local available time after " + new Date(lastScanTime - 60000));
	  	}

		try {
			ExtendedConnection connection = dataSource.getConnection();
			try {
				ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId, taskRunType, localAvailableTime FROM SystemActivities WHERE localAvailableTime >= ?");
				try {
					statement.setTimestamp(1, new Timestamp(lastScanTime - 60000)); // Extra subtraction of 1 minute to prevent timestamps being skipped
					// The next window start is taken before the query runs, so rows made available
					// during the query fall inside the next window; the window only moves forward
					// when the scan succeeds. Consecutive scans overlap by
					// one minute, so a row can be returned more than once.
					ExtendedResultSet resultSet = statement.executeQuery();

					try {
						while (resultSet.next()) {
							try {

								final SystemActivityDescriptor systemActivityDescriptor = readRow(resultSet);
								if (systemActivityDescriptor == null) {
									continue;
								}
								res.add(systemActivityDescriptor);
							} catch (Exception e) {
								// A row that fails to convert, such as one with an unknown
								// taskRunType, is handed to resultSet.error rather than thrown
								// from here, and is not added to the result.
								resultSet.error(e);
							}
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
			throw new DataStoreException("Error during reading all module instance run descriptors", e);
		}
		lastScanTime = scanTime;

		if (log.isDebugEnabled()) {
			log.debug("Rows found " + res.size() + " records");
		}
		return res.toArray(new SystemActivityDescriptor[res.size()]);
	}

	/**
	 * Builds a descriptor from the current row; the type name must resolve through
	 * SystemActivityType.get, otherwise a DataStoreException reports the store as corrupt.
	 */
	private static SystemActivityDescriptor readRow(ExtendedResultSet resultSet) throws SQLException, DataStoreException {
		final String id = resultSet.getString("taskRunId");
		final String typeId = resultSet.getString("taskRunType");
		final SystemActivityType type = SystemActivityType.get(typeId);
		if (type == null) {
			throw new DataStoreException("Corrupt local data store, invalid systemActivityType:" + typeId);
		}
		final SystemActivityDescriptor res = new SystemActivityDescriptor(id, type);
		res.setLocalAvailableTime(resultSet.getTimeStampAsMillis("localAvailableTime"));
		return res;
	}

	/**
	 * Inserts one row per descriptor and stores the same timestamp, the current time rounded to
	 * whole seconds, in each descriptor, so memory and table agree. An empty array inserts
	 * nothing. A SQLException is rethrown as DataStoreException, and descriptors written before
	 * the failure already carry the new time.
	 */
	@Override
	public void addAll(SystemActivityDescriptor[] systemActivityDescriptors) throws DataStoreException {
		final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		try {
			ExtendedConnection connection = dataSource.getConnection();
			try {
				// The query only provides an updatable cursor for moveToInsertRow; setMaxRows(1)
				// limits what it fetches from the existing rows to one.
				ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM SystemActivities", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					statement.setMaxRows(1);

					ExtendedResultSet resultSet = statement.executeQuery();
					try {
						for (int i = 0; i < systemActivityDescriptors.length; i++) {
							SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors[i];
							resultSet.moveToInsertRow();
							resultSet.updateString("taskRunId", systemActivityDescriptor.getId());
							resultSet.updateString("taskRunType", systemActivityDescriptor.getType().getName());
							resultSet.updateTimestamp("localAvailableTime", now);
							resultSet.insertRow();
							systemActivityDescriptor.setLocalAvailableTime(now);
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
			throw new DataStoreException("Error during writing module instance run descriptor", e);
		}
	}

	/**
	 * Removes the row with the descriptor's id; when no row matches, nothing happens. Failures are
	 * logged and not thrown, so callers cannot tell a failed delete from a successful one.
	 */
	@Override
	public void delete(SystemActivityDescriptor systemActivityDescriptor) {
		try {
			ExtendedConnection connection = dataSource.getConnection();
			try {
				ExtendedPreparedStatement statement = connection.prepareStatement("DELETE FROM SystemActivities WHERE taskRunId = ?");
				try {
					statement.setString(1, systemActivityDescriptor.getId());
					statement.execute();
				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		} catch (SQLException e) {
			log.error("DataStore.Error: Failed to delete systemActivity from database :" + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Reconciles the in-memory collection with the table: every descriptor whose id still has a
	 * row is kept, and all others are removed. Ids in the table that the collection does not know
	 * are ignored. If the query fails, the error is logged and the collection is left untouched
	 * rather than emptied.
	 */
	@Override
	public void removeDeletedFromMemory(SystemActivityDescriptors systemActivityDescriptors) {
		final Set<SystemActivityDescriptor> living = new HashSet<SystemActivityDescriptor>();
		try {
			ExtendedConnection connection = dataSource.getConnection();
			try {
				ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId FROM SystemActivities");
				try {
					ExtendedResultSet resultSet = statement.executeQuery();
					try {
						while (resultSet.next()) {
							try {
								final String taskRunId = resultSet.getString("taskRunId");
								SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
								if (systemActivityDescriptor == null) {
									continue;
								}
								living.add(systemActivityDescriptor);
							} catch (Exception e) {
								resultSet.error(e);
							}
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
			log.error(e.getMessage(), e);
			return;
		}

		for (Iterator<SystemActivityDescriptor> iterator = systemActivityDescriptors.iterator(); iterator.hasNext();) {
			SystemActivityDescriptor systemActivityDescriptor = iterator.next();
			if (living.contains(systemActivityDescriptor)) {
				continue;
			}
			iterator.remove();
		}
	}
}
