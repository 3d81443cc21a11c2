/*
 * Persists what-if scenario descriptors in the WhatIfScenarios table, opening and closing a
 * connection, statement and result set inside each call. continueScan reads the rows whose
 * localAvailableTime falls in the window since the previous scan and turns each into a
 * WhatIfScenarioDescriptor through readRow, passing this table to the descriptor as its storage.
 * addAll inserts new rows through insertRow, and updateAll rewrites existing rows through
 * updateRow; both stamp every row of one call with a single current time. The only state shared
 * between calls is lastScanTime, which each completed scan moves forward. An SQLException leaves
 * every public method as a DataStoreException.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

/**
 * SqlBasedTable for what-if scenarios
 */
public class WhatIfScenariosTable implements WhatIfScenariosStorage {
	private static final Logger log = Logger.getLogger(WhatIfScenariosTable.class);
	/**
	 * Maximum name length that insertRow writes; longer names are cut to their first 64
	 * characters.
	 */
	private static final int NAME_FIELD_LENGTH = 64;

	private final ExtendedDataSource dataSource;
	/**
	 * Lower bound in milliseconds for the next continueScan query. It starts at
	 * DateUtils.YEAR1000, and each scan whose read loop completes moves it to the time that scan's
	 * query was issued.
	 */
	private long lastScanTime = DateUtils.YEAR1000;

	/**
	 * Package-private. A null data source is rejected here with IllegalArgumentException, not at
	 * the first query.
	 */
	WhatIfScenariosTable(ExtendedDataSource dataSource) throws DataStoreException {
		if (dataSource == null) {
			throw new IllegalArgumentException("dataSource == null");
		}
		this.dataSource = dataSource;
	}

	/**
	 * Returns descriptors for rows made locally available since the last scan, with one minute of
	 * overlap. For example, with lastScanTime at 10:00:00.000 the query asks for
	 * localAvailableTime >= 09:59:00.000, so a row stamped at 09:59:30 can be returned by two
	 * successive scans.
	 */
	@Override
	public WhatIfScenarioDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		final ArrayList<WhatIfScenarioDescriptor> res = new ArrayList<WhatIfScenarioDescriptor>();
		if (log.isDebugEnabled()) {
			log.debug("Search for new rows in WhatIfScenarios with local available time after " + new Date(lastScanTime - 60000));
		}
		try {
			ExtendedConnection connection = dataSource.getConnection();
			try {
				ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM WhatIfScenarios WHERE localAvailableTime >= ?");
				try {
					statement.setTimestamp(1, new Timestamp(lastScanTime - 60000));
					// Taken before the query runs, so rows stamped while the query executes still
					// fall inside the next window.
					final long scanTime = System.currentTimeMillis();
					ExtendedResultSet resultSet = statement.executeQuery();
					try {
						while (resultSet.next()) {
							try {
								// A row that fails to read is handed to resultSet.error instead of
								// ending the loop here.
								WhatIfScenarioDescriptor descriptor = readRow(resultSet);
								if (descriptor == null) {
									continue;
								}
								res.add(descriptor);
							} catch (Exception e) {
								resultSet.error(e);
							}
						}
						// Reached only when the loop finishes. If the query or a result-set call
						// throws SQLException, lastScanTime keeps its old value and the same
						// window is scanned again on the next call.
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
			throw new DataStoreException(e);
		}
		if (log.isDebugEnabled()) {
			log.debug("Rows found " + res.size() + " records");
		}
		return res.toArray(new WhatIfScenarioDescriptor[res.size()]);
	}

	/**
	 * Builds a descriptor from the current row. whatIfId, whatIfConfig and the creation,
	 * local-available and modification timestamps are required, and a missing one throws
	 * DataStoreException. name may stay null, description becomes an empty string, and a null
	 * expiryTime is passed on as Long.MIN_VALUE.
	 */
	private WhatIfScenarioDescriptor readRow(ExtendedResultSet resultSet) throws SQLException, DataStoreException {
		String whatIfId = resultSet.getString("whatIfId");
		if (whatIfId == null) {
			throw new DataStoreException("SQL script is corrupt, whatIfId is required");
		}
		String name = resultSet.getString("name");
		String description = resultSet.getString("description");
		if (description == null) {
			description = "";
		}

		// The config text is only checked for presence here; the descriptor is not given it, and
		// getXml reads it separately.
		String xmlText = resultSet.getClobAsString("whatIfConfig");
		if (xmlText == null) {
			throw new DataStoreException("SQL script is corrupt, xmlText is required");
		}
		long creationTime = resultSet.getTimeStampAsMillis("creationTime", Long.MIN_VALUE);
		if (creationTime == Long.MIN_VALUE) {
			throw new DataStoreException("SQL script is corrupt, creationTime is required");
		}
		long localAvailableTime = resultSet.getTimeStampAsMillis("localAvailableTime", Long.MIN_VALUE);
		if (localAvailableTime == Long.MIN_VALUE) {
			throw new DataStoreException("SQL script is corrupt, localAvailableTime is required");
		}
		long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE);
		long modificationTime = resultSet.getTimeStampAsMillis("modificationTime", Long.MIN_VALUE);
		if (modificationTime == Long.MIN_VALUE) {
			throw new DataStoreException("SQL script is corrupt, modificationTime is required");
		}
		// Flags are stored as integers, and any nonzero value counts as true.
		boolean visible = resultSet.getInt("visible")!=0;
		boolean persistent = resultSet.getInt("persistent")!=0;
		if (log.isDebugEnabled()) {
			log.debug("WhatIfDescriptor info read: id = " + whatIfId + " description = " + description);
		}
		return new WhatIfScenarioDescriptor(whatIfId, name, description, visible, persistent,
				creationTime, modificationTime, expiryTime, localAvailableTime, this);

	}

	/**
	 * Runs one scrollable, updatable query per descriptor id and rewrites the matched row in
	 * place. An id with no row throws, by which time the descriptors earlier in the array have
	 * already passed through updateRow. All rows of one call share the same currentTime.
	 */
	@Override
	public void updateAll(WhatIfScenarioDescriptor[] whatIfScenarios) throws DataStoreException {
		try {
			ExtendedConnection connection = dataSource.getConnection();
			try{
				ExtendedPreparedStatement statement = connection.prepareStatement(
						"SELECT * FROM WhatIfScenarios WHERE whatIfId = ? ", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				try {
					long currentTime = System.currentTimeMillis();
					for (int i = 0; i < whatIfScenarios.length; i++) {
						WhatIfScenarioDescriptor descriptor = whatIfScenarios[i];
						statement.setString(1, descriptor.getId());
						ExtendedResultSet row = statement.executeQuery();
						try {
							boolean hasRow = row.next();
							if (!hasRow) {
								throw new SQLException("Can not update, what-if row does not exist " + descriptor.getId());
							}
							updateRow(row, descriptor, currentTime);
						} finally {
							row.close();
						}
					}
				} finally {
					statement.close();
				}
			}finally{
				connection.close();
			}
		} catch (SQLException e) {
			throw new DataStoreException(e);
		}
	}

    /**
     * Reads the whatIfConfig text for the descriptor's id. Returns null when no row has that id,
     * throws DataStoreException when the row exists but the column is null, and wraps SQL failures
     * with the id in the message.
     */
    @Override
    public String getXml(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws DataStoreException {
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try{
                ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM WhatIfScenarios WHERE whatIfId = ?");
                try {
                    statement.setString(1, whatIfScenarioDescriptor.getId());
                    ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        boolean successful = resultSet.next();
                        if(!successful) return null;

                        String res = resultSet.getClobAsString("whatIfConfig");

                        if (res==null){
                            throw new DataStoreException("WhatIfCongXml is null "+whatIfScenarioDescriptor.getId());
                        }

                        return res;
                    }
                    finally {
                        resultSet.close();
                    }
                }
                finally {
                    statement.close();
                }
            }
            finally{
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error reading what-if config from database:"+whatIfScenarioDescriptor.getId(), e);
        }
    }


	/**
	 * Inserts one row per descriptor through the insert row of an updatable result set. The SELECT
	 * with setMaxRows(1) serves only to obtain that result set, and no existing row is read.
	 * Descriptors go in array order and share one currentTime.
	 */
	@Override
	public void addAll(WhatIfScenarioDescriptor[] whatIfScenarios) throws DataStoreException {
		try {
			ExtendedConnection connection = dataSource.getConnection();
			try{
				ExtendedPreparedStatement statement = connection.prepareStatement(
					"SELECT * FROM WhatIfScenarios",  ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					statement.setMaxRows(1);
					ExtendedResultSet resultSet = statement.executeQuery();
					try {
						long currentTime = new Date().getTime();
						for (int i = 0; i < whatIfScenarios.length; i++) {
							WhatIfScenarioDescriptor descriptor = whatIfScenarios[i];
							insertRow(resultSet, descriptor, currentTime);
						}
					} finally {
						resultSet.close();
					}
				} finally {
					statement.close();
				}
			}finally{
				connection.close();
			}
		} catch (SQLException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Fills and inserts one row from the descriptor; creationTaskRunId is always written as none.
	 */
	private static void insertRow(ExtendedResultSet resultSet, WhatIfScenarioDescriptor descriptor, long currentTime) throws SQLException, DataStoreException {
		resultSet.moveToInsertRow();
		resultSet.updateString("whatIfId", descriptor.getId());
		resultSet.updateString("description", descriptor.getDescription());
		resultSet.updateString("creationTaskRunId", "none");
		resultSet.updateTimestamp("creationTime", descriptor.getCreationTime());

		WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
		// Without a scenario there is no config text, so the error is logged and no row is
		// inserted for this descriptor. addAll carries on with the next descriptor.
		if(whatIfScenario==null){
			log.error("What-if scenario for existing task removed from database "+descriptor.getId());
			return;
		}
		resultSet.updateClobWithString("whatIfConfig", whatIfScenario.getXmlText());

		// The _lookup id and ids starting with _prtf are stamped at epoch 0 instead of
		// currentTime. With localAvailableTime 0 they meet continueScan's condition only while
		// lastScanTime is at most 60000 ms.
		if (descriptor.getId().equals("_lookup") || descriptor.getId().startsWith("_prtf"))
			resultSet.updateTimestamp("localAvailableTime", 0L);
		else
			resultSet.updateTimestamp("localAvailableTime", currentTime);

		resultSet.updateInt("visible", whatIfScenario.isVisible()?1:0);
		resultSet.updateInt("persistent", whatIfScenario.isPersistent()?1:0);

		resultSet.updateTimestamp("expiryTime", descriptor.getExpiryTime());
		resultSet.updateTimestamp("modificationTime", descriptor.getModificationTime());
		if (descriptor.getName()==null) {
			resultSet.updateNull("name");
		} else {
			String theName = descriptor.getName();

			// Example: a 70-character name is stored as its first 64 characters, and both the full
			// and the cut name are logged at info level.
			if (theName.length() > NAME_FIELD_LENGTH) {
				theName = theName.substring(0, NAME_FIELD_LENGTH);
				log.info(String.format("TableStorage.Info: WhatIfScenario name " +
						"\"%s\" too long, truncated to \"%s\".", descriptor.getName(), theName));
			}

			resultSet.updateString("name", theName);
		}

		resultSet.insertRow();
	}
	/**
	 * Rewrites only the config, visible and persistent columns, plus the times below; id, name,
	 * description, creation and expiry times keep their stored values. A null scenario writes
	 * nothing and skips updateRow.
	 */
	private static void updateRow(ExtendedResultSet resultSet, WhatIfScenarioDescriptor descriptor, long currentTime) throws SQLException, DataStoreException {
		WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
		if (whatIfScenario == null) {
			return;
		}
		resultSet.updateClobWithString("whatIfConfig", whatIfScenario.getXmlText());

		// For _lookup and _prtf ids neither timestamp moves, so the update does not bring the row
		// back into a continueScan window. Every other id gets currentTime for both.
		if (!descriptor.getId().equals("_lookup") && !descriptor.getId().startsWith("_prtf")) {
			resultSet.updateTimestamp("localAvailableTime", currentTime);
			resultSet.updateTimestamp("modificationTime", currentTime);
		}

		resultSet.updateInt("visible", whatIfScenario.isVisible() ? 1 : 0);
		resultSet.updateInt("persistent", whatIfScenario.isPersistent() ? 1 : 0);

		resultSet.updateRow();
	}
}
