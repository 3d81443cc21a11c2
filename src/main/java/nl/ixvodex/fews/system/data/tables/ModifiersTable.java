/*
 * Stores modifier descriptors in the Modifiers table and reads them back incrementally.
 * continueScan returns the rows whose localAvailableTime is at or after one minute before the
 * previous scan. It resolves each row's taskRunId against the given system activity descriptors,
 * then advances the scan time kept in this instance. addAll inserts new rows, and updateAll
 * rewrites rows already stored, matched by task run id and modifier id. Both fill the row through
 * updateRow, which sets localAvailableTime to the current whole second, so a later scan picks the
 * written rows up again.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

class ModifiersTable implements ModifierDescriptorsStorage {
	private static final Logger log = Logger.getLogger(ModifiersTable.class);
	private final ExtendedDataSource dataSource;

	/**
	 * Lower bound for the next continueScan query. It starts at DateUtils.YEAR1000 so that the
	 * first scan takes in rows with any later localAvailableTime. After each completed scan it
	 * holds the time that scan started.
	 */
	private long lastScanTime = DateUtils.YEAR1000;

	/**
	 * Rejects a null data source with IllegalArgumentException; the data source supplies a fresh
	 * connection for every call.
	 */
	ModifiersTable(ExtendedDataSource dataSource) throws DataStoreException {
		if (dataSource == null)
			throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	/** continue a scan with the rows made available since the previous scan (with one minute overlap) */
	@Override
	public ModifierDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {

		final ArrayList<ModifierDescriptor> res = new ArrayList<ModifierDescriptor>();

		if (log.isDebugEnabled()) {
			log.debug("Search for new rows in Modifiers with local available time after " + new Date(lastScanTime));
		}
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId, modifierId, name, description, modType, priority, userId, enabled, enabledInEnsembleRun, enabledPeriodStartTime, enabledPeriodEndTime, validTime, visible, creationTime, modificationTime, synchLevel, expiryTime FROM Modifiers WHERE localAvailableTime >= ?");
				try {
					// The 60000 ms overlap reaches back before the previous scan. For example,
					// lastScanTime 1,000,000 queries from 940,000. Rows stored in that minute can
					// therefore be returned again by consecutive scans.
					statement.setTimestamp(1, new Timestamp(lastScanTime - 60000L));
					// Taken before the query runs, so rows made available while it executes fall
					// inside the next scan's window.
					final long scanTime = System.currentTimeMillis();
					final ExtendedResultSet resultSet = statement.executeQuery();

					try {
						while (resultSet.next()) {
							// A row whose readRow throws is handed to resultSet.error and the loop
							// continues. Examples are a taskRunId missing from
							// systemActivityDescriptors or a non-numeric modifierId. One bad row
							// does not abort the scan.
							try {
								final ModifierDescriptor modifierDescriptor = readRow(systemActivityDescriptors, resultSet);
								if (modifierDescriptor == null) continue;
								res.add(modifierDescriptor);
							} catch (Exception e) {
								resultSet.error(e);
							}
						}
						// Reached only after every row was iterated. If the query or iteration
						// throws SQLException, the old bound stays and the next scan repeats the
						// same window.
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
		} catch (SQLException e) {
			throw new DataStoreException("Error during reading all module instance run descriptors", e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Rows found " + res.size() + " records");
		}

		return res.toArray(new ModifierDescriptor[res.size()]);
	}

	/**
	 * Builds one descriptor from the current row and interns its strings through TextUtils.intern.
	 * The row's taskRunId must resolve in systemActivityDescriptors; otherwise DataStoreException
	 * is thrown and continueScan skips the row.
	 */
	private static ModifierDescriptor readRow(final SystemActivityDescriptors systemActivityDescriptors,
											  final ExtendedResultSet resultSet) throws SQLException, DataStoreException {

		final String taskRunId = resultSet.getString("taskRunId");
		final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
		if (systemActivityDescriptor == null) {
			throw new DataStoreException("Could not find the systemActivity '" + taskRunId + "' while " +
					"constructing the modifier descriptor '" + taskRunId + '\'' + "\nThis can be caused by an" +
					" inconsistent database if the constraints between the tables are not enforced.");
		}
		// modifierId is kept as text, so it is parsed here, and updateRow writes it back with
		// Integer.toString.
		final int modifierId = Integer.parseInt(resultSet.getString("modifierId"));
		final String creationUserId = TextUtils.intern(resultSet.getString("userId"));
		final String name = TextUtils.intern(resultSet.getString("name"));
		final String description = TextUtils.intern(resultSet.getString("description"));
		final boolean enabled = resultSet.getInt("enabled") != 0;
		
		// Null period bounds read as open: a missing start becomes Long.MIN_VALUE and a missing
		// end Long.MAX_VALUE. In the other direction, updateRow writes both columns as null for
		// Period.ANY_TIME.
		final long enabledPeriodStartTime = resultSet.getTimeStampAsMillis("enabledPeriodStartTime", Long.MIN_VALUE);
		final long enabledPeriodEndTime = resultSet.getTimeStampAsMillis("enabledPeriodEndTime", Long.MAX_VALUE);
		final Period enabledPeriod = Period.create(enabledPeriodStartTime, enabledPeriodEndTime);
		
		final boolean visible = resultSet.getInt("visible") != 0;
		final long creationTime = resultSet.getTimeStampAsMillis("creationTime");
		final long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
		final int synchLevel = resultSet.getInt("synchLevel");
		final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
		// A null validTime reads as Long.MAX_VALUE, which updateRow writes back as null.
		final long validTime = resultSet.getTimeStampAsMillis("validTime", Long.MAX_VALUE);
		final boolean enableInEnsembleRun = resultSet.getInt("enabledInEnsembleRun") != 0;
		final String modType =  TextUtils.intern(resultSet.getString("modType"));
		final int priority = resultSet.getInt("priority");
		return new ModifierDescriptor(
				systemActivityDescriptor, modifierId, name, description, creationUserId, enabled, enabledPeriod,
				visible, synchLevel, priority, modType, creationTime, modificationTime, expiryTime, validTime, enableInEnsembleRun);
	}

	/**
	 * Inserts each descriptor through the insert row of an updatable forward-only result set.
	 * setMaxRows(1) keeps the opening SELECT from fetching the table's rows, since only the insert
	 * row is used. The first exception stops the loop and is wrapped in DataStoreException;
	 * descriptors after it are not inserted.
	 */
	@Override
	public void addAll(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		// Shared by every row written in this call, as both modificationTime and
		// localAvailableTime.
		final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM Modifiers",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					statement.setMaxRows(1);
					final ExtendedResultSet resultSet = statement.executeQuery();
					try {
						for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
							resultSet.moveToInsertRow();
							log.debug("save new modifier " + modifierDescriptor);
							updateRow(now, resultSet, modifierDescriptor);
							resultSet.insertRow();
						}
					} catch (Exception e) {
						throw new DataStoreException(e);
					} finally {
						resultSet.close();
					}
				} catch (Exception e) {
					throw new DataStoreException(e);
				} finally {
					statement.close();
				}
			} catch (Exception e) {
				throw new DataStoreException(e);
			} finally {
				connection.close();
			}
		} catch (SQLException e) {
			throw new DataStoreException("Error during writing module instance run descriptor", e);
		}
	}

	/**
	 * For each descriptor, re-executes the keyed select with its task run id and its modifier id
	 * as text, then overwrites the first matching row. A descriptor with no stored row is skipped
	 * without notice, so this method never creates rows.
	 */
	@Override
	public void updateAll(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement(
						"SELECT * FROM Modifiers WHERE taskRunId = ? AND modifierId = ?",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
						statement.setString(1, modifierDescriptor.getSystemActivityDescriptor().getId());
						statement.setString(2, Integer.toString(modifierDescriptor.getModifierId()));

						final ExtendedResultSet resultSet = statement.executeQuery();
						try {
							final boolean hasRow = resultSet.next();
							if (!hasRow) continue;
							if (log.isDebugEnabled()) {
								log.debug("save existing modifier " + modifierDescriptor);
							}
							updateRow(now, resultSet, modifierDescriptor);
							resultSet.updateRow();
						} catch (Exception e) {
							throw new DataStoreException(e);
						} finally {
							resultSet.close();
						}
					}
				} catch (Exception e) {
					throw new DataStoreException(e);
				} finally {
					statement.close();
				}
			} catch (Exception e) {
				throw new DataStoreException(e);
			} finally {
				connection.close();
			}
		} catch (SQLException e) {
			throw new DataStoreException("Error writing modifier descriptor ", e);
		}
	}

	/**
	 * Copies the descriptor into the current row or insert row; the caller must follow with
	 * insertRow or updateRow. modificationTime and localAvailableTime take now rather than a
	 * descriptor value. Sentinel values become nulls: Period.ANY_TIME clears both period bounds,
	 * an expiry of Long.MIN_VALUE clears expiryTime with an error logged, and a valid time of
	 * Long.MAX_VALUE clears validTime.
	 */
	private static void updateRow(long now, ExtendedResultSet resultSet, ModifierDescriptor modifierDescriptor) throws SQLException {
		resultSet.updateString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
		resultSet.updateString("modifierId", Integer.toString(modifierDescriptor.getModifierId()));
		resultSet.updateString("name", modifierDescriptor.getName());
		resultSet.updateString("userId", modifierDescriptor.getUserId());
		resultSet.updateString("description", modifierDescriptor.getDescription());
		resultSet.updateInt("enabled", modifierDescriptor.isEnabled() ? 1 : 0);
		// Checked only with assertions enabled; otherwise a NEVER period takes the else branch
		// like any bounded period.
		assert modifierDescriptor.getEnabledPeriod() != Period.NEVER;
		// Identity comparison, so only the shared ANY_TIME instance is written as open bounds; any
		// other period has its start and end stored.
		if (modifierDescriptor.getEnabledPeriod() == Period.ANY_TIME) {
			resultSet.updateNull("enabledPeriodStartTime");
			resultSet.updateNull("enabledPeriodEndTime");
		}
		else {
			resultSet.updateTimestamp("enabledPeriodStartTime", modifierDescriptor.getEnabledPeriod().getStartTime());
			resultSet.updateTimestamp("enabledPeriodEndTime", modifierDescriptor.getEnabledPeriod().getEndTime());
		}			
		resultSet.updateInt("visible", modifierDescriptor.isVisible() ? 1 : 0);
		resultSet.updateTimestamp("creationTime", modifierDescriptor.getCreationTime());
		resultSet.updateTimestamp("modificationTime", now);
		if (modifierDescriptor.getExpiryTime() == Long.MIN_VALUE){
			resultSet.updateNull("expiryTime");
			log.error("Expiry time is incorrect");
		}else{
			resultSet.updateTimestamp("expiryTime", modifierDescriptor.getExpiryTime());
		}
		if (modifierDescriptor.getValidTime() == Long.MAX_VALUE){
			resultSet.updateNull("validTime");
		}else{
			resultSet.updateTimestamp("validTime", modifierDescriptor.getValidTime());
		}
		resultSet.updateTimestamp("localAvailableTime", now);
		resultSet.updateInt("synchLevel", modifierDescriptor.getSynchLevel());
		resultSet.updateInt("enabledInEnsembleRun", modifierDescriptor.isEnabledInEnsembleRun() ? 1 : 0);
		resultSet.updateInt("priority", modifierDescriptor.getPriority());
		resultSet.updateString("modType", modifierDescriptor.getModType());
	}
}
