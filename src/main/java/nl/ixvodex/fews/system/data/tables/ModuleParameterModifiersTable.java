/*
 * Stores module parameter modifiers in the ModuleParameterModifiers table and reads them back
 * incrementally. Each modifier carries configuration XML for one or more config file names and
 * belongs to a modifier descriptor. continueScan reads rows made available since one minute before
 * the previous scan. Each row is resolved first against the system activity descriptors and then
 * against the modifier descriptors, so those descriptors must already be loaded. A row whose
 * descriptor is still unknown is dropped and is read again only if a later scan's overlap still
 * covers it. addAll writes several file names under a marker moduleInstanceId, joined by '|' ahead
 * of the XML, and readRow splits them apart again.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

class ModuleParameterModifiersTable  implements ModuleParameterModifiersStorage {
	private static final Logger log = Logger.getLogger(ModuleParameterModifiersTable.class);
	private final ExtendedDataSource dataSource;

	/**
	 * Lower bound for the next scan, starting at DateUtils.YEAR1000. It is replaced by the start
	 * time of each scan that reads all its rows.
	 */
	private long lastScanTime = DateUtils.YEAR1000;
	/**
	 * moduleInstanceId value marking a row whose configXml begins with '|'-separated config file
	 * names.
	 */
	private static final String MULTIPLE_CONFIG_FILES = "multiple_configfiles";

	ModuleParameterModifiersTable(ExtendedDataSource dataSource) throws DataStoreException {
		if (dataSource == null)
			throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	/**
	 * continue a scan with the rows made available since the previous scan
	 */
	@Override
	public ModuleParameterModifier[] continueScan(SystemActivityDescriptors systemActivityDescriptors,
												  ModifierDescriptors modifierDescriptors) throws DataStoreException {

		if (log.isDebugEnabled()) {
			log.debug("Search for new rows in ModuleParameterModifiers with local available time after " + new Date(lastScanTime - 60000L));
		}
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement(
						"SELECT taskRunId, modifierId, moduleInstanceId, configXml, synchLevel, creationTime," +
								" expiryTime FROM ModuleParameterModifiers WHERE localAvailableTime >= ?");
				try {
					// A one-minute overlap: for example, lastScanTime 1,000,000 queries from
					// 940,000.
					statement.setTimestamp(1, new Timestamp(lastScanTime - 60000L));
					// Taken before the query so rows written during it fall inside the next
					// window.
					final long scanTime = System.currentTimeMillis();
					final ExtendedResultSet resultSet = statement.executeQuery();
					try {
						final ArrayList<ModuleParameterModifier> res = new ArrayList<ModuleParameterModifier>();
						while (resultSet.next()) {
							try {
								final ModuleParameterModifier modifier = readRow(systemActivityDescriptors, modifierDescriptors, resultSet);
								if (modifier == null) continue;
								res.add(modifier);
							} catch (Exception e) {
								resultSet.error(e);
							}
						}
						if (log.isDebugEnabled())
							log.debug("Rows found " + res.size() + " records");
						// Set before the result set is closed. If a close fails, the bound has
						// still advanced even though DataStoreException is thrown.
						lastScanTime = scanTime;
						return res.toArray(new ModuleParameterModifier[res.size()]);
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
	 * Returns null, dropping the row, in four cases: the task run is unknown (logged), the
	 * modifier descriptor is unknown, the descriptor is not visible, or configXml is null. A
	 * non-numeric modifierId throws and is handled per row by continueScan.
	 */
	private static ModuleParameterModifier readRow(final SystemActivityDescriptors systemActivityDescriptors,
												   final ModifierDescriptors modifierDescriptors,
												   final ExtendedResultSet resultSet) throws SQLException {

		final String taskRunId = resultSet.getString("taskRunId");
		final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
		if (systemActivityDescriptor == null) {
			log.error("systemActivityDescriptor == null");
			return null;
		}
		final int modifierId = Integer.parseInt(resultSet.getString("modifierId"));

		final ModifierDescriptor modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);
		if (modifierDescriptor == null) {
			return null;
		}
		if (!modifierDescriptor.isVisible()) {
			return null;
		}

		final String moduleInstanceId = TextUtils.intern(resultSet.getString("moduleInstanceId"));

		String configXml;
		final String[] configFileNames;
		if (moduleInstanceId.equals(MULTIPLE_CONFIG_FILES)) {
			// stored as "file1|file2|...|configXml"
			configXml = resultSet.getClobAsString("configXml");
			// The names hold no '<', so the XML starts after the last '|' before its first '<' and
			// may itself contain '|'. Text without '<' is read as XML with no file names.
			final int xmlStart = configXml.lastIndexOf('|', configXml.indexOf('<')) + 1;
			// Example: "a.xml|b.xml|<x>1|2</x>" gives indexOf('<') 12 and lastIndexOf('|', 12) 11,
			// so xmlStart is 12. That yields the names a.xml and b.xml and the XML "<x>1|2</x>".
			// StringTokenizer skips empty tokens, so doubled '|' produce no empty names.
			StringTokenizer stringTokenizer = new StringTokenizer(configXml.substring(0, xmlStart), "|");
			configFileNames = new String[stringTokenizer.countTokens()];
			for (int i = 0; i < configFileNames.length; i++) {
				configFileNames[i] = stringTokenizer.nextToken().intern();
			}
			configXml = configXml.substring(xmlStart);
		} else {
			// For any other moduleInstanceId, that id itself is the only config file name.
			configFileNames = new String[]{moduleInstanceId};
			configXml = resultSet.getClobAsString("configXml");
		}

		if (configXml == null) {
			log.error("configXml == null");
			return null;
		}

		return new ModuleParameterModifier(modifierDescriptor, configFileNames, configXml);
	}

	/**
	 * Inserts every modifier through the insert row of a one-row updatable select, all sharing the
	 * same whole-second now as localAvailableTime. Only SQLException is wrapped into
	 * DataStoreException here.
	 */
	@Override
	public void addAll(ModuleParameterModifier[] modifiers) throws DataStoreException {
		final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ModuleParameterModifiers",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					statement.setMaxRows(1);
					final ExtendedResultSet resultSet = statement.executeQuery();
					try {
						for (ModuleParameterModifier modifier : modifiers) {
							addRow(now, resultSet, modifier);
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
	 * Fills and inserts one row. With exactly one file name, that name becomes moduleInstanceId
	 * and the XML is stored as is. Any other count uses the marker and writes each name followed
	 * by '|' ahead of the XML. For example, a.xml and b.xml give "a.xml|b.xml|" plus the XML.
	 */
	private static void addRow(final long now, final ExtendedResultSet resultSet,
							   final ModuleParameterModifier modifier) throws SQLException {
		resultSet.moveToInsertRow();
		resultSet.updateString("taskRunId", modifier.getSystemActivityDescriptor().getId());
		resultSet.updateString("modifierId", Integer.toString(modifier.getModifierId()));
		String[] configFileNames = modifier.getConfigFileNames();
		if (configFileNames.length == 1) {
			resultSet.updateString("moduleInstanceId", modifier.getConfigFileNames()[0]);
			resultSet.updateClobWithString("configXml", modifier.getConfigXml());
		} else {
			resultSet.updateString("moduleInstanceId", MULTIPLE_CONFIG_FILES);
			StringBuilder stringBuilder = new StringBuilder(100);
			for (int i = 0; i < configFileNames.length; i++) {
				stringBuilder.append(configFileNames[i] + '|');
			}
			stringBuilder.append(modifier.getConfigXml());
			resultSet.updateClobWithString("configXml", stringBuilder.toString());
		}
		final ModifierDescriptor modifierDescriptor = modifier.getModifierDescriptor();
		resultSet.updateInt("synchLevel", modifierDescriptor.getSynchLevel());
		resultSet.updateTimestamp("creationTime", modifierDescriptor.getCreationTime());
		// Written straight from the descriptor; unlike ModifiersTable.updateRow, no value is
		// mapped to null here.
		resultSet.updateTimestamp("expiryTime", modifierDescriptor.getExpiryTime());
		resultSet.updateTimestamp("localAvailableTime", now);
		resultSet.insertRow();
	}
}
