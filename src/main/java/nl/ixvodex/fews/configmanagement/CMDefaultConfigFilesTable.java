/*
 * Reads and updates which config file versions are marked as default in one config files table,
 * using the synchLevel column: 11 for default and 9 for uncommitted. getAll collects the id and
 * version of rows at either level, skipping MC workflow and obsolete files. setConfigDefault marks
 * one id and version as default, and deactivateDefaultConfig sets synchLevel 0 on every row of an
 * id. The dataValid flag reports whether the last getAll read every row without an error.
 */
package nl.ixvodex.fews.configmanagement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public final class CMDefaultConfigFilesTable {
	private final static Logger log = Logger.getLogger(CMDefaultConfigFilesTable.class);

	public static final int DEFAULT_CONFIG_SYNCH_LEVEL = 11;
	public static final int UNCOMMITTED_CONFIG_SYNCH_LEVEL = 9;

	private final ExtendedDataSource dataSource;

	private final String tableName;
	private final String tableNameUpperCase;
	/**
	 * Holds the table name exactly as given; it is the name passed to the file-type checks and
	 * stored in each DefaultConfigFileData.
	 */
	private final String strippedTableName;
	private final String idColumnName;

	private final String sqlAllConfigFileData;
	private final String sqlUpdate;
	private final String sqlUpdateDeactivate;

	private boolean dataValid = true;

	public String getTableName() {
		return tableName;
	}

	public String getTableNameUpperCase() {
		return tableNameUpperCase;
	}

	public boolean isDataValid() {
		return dataValid;
	}

	public CMDefaultConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName) {
		if (dataSource == null) {
			throw new IllegalArgumentException("dataSource == null");
		}
		if (tableName == null) {
			throw new IllegalArgumentException("tableName == null");
		}
		if(idColumnName == null) {
			throw new IllegalArgumentException("idColumnName == null");
		}
		this.dataSource = dataSource;
		this.tableName = tableName;
		this.tableNameUpperCase = tableName.toUpperCase();
		this.strippedTableName = tableName;
		// Selects the id and version of every row whose synchLevel is 11 or 9. For example, table
		// ModuleInstanceFiles with id column moduleInstanceId yields ... WHERE synchLevel IN (11,
		// 9).
		sqlAllConfigFileData = "SELECT " + idColumnName + ", version, [localModificationTime][localAvailableTime]" +
			    " FROM " + tableName + " WHERE synchLevel IN (" + DEFAULT_CONFIG_SYNCH_LEVEL + ", " + UNCOMMITTED_CONFIG_SYNCH_LEVEL + ')';
		// Matches both id and version, so only that one version row gets the new synchLevel.
		sqlUpdate = "UPDATE " + tableName + " SET synchLevel = ? WHERE " + idColumnName + " = ? AND version = ?";
		// Matches on id alone, so every version row of that config file is changed.
		sqlUpdateDeactivate = "UPDATE " + tableName + " SET synchLevel = ? WHERE " + idColumnName + " = ?";
		this.idColumnName = idColumnName;
	}

	/**
	 * Returns null for MC workflow or obsolete files so getAll skips them. A deleted or inactive
	 * version becomes the empty string, and a null id throws, which getAll records as a row error.
	 */
	private DefaultConfigFileData readRow(ResultSet resultSet) throws SQLException, DataStoreException {
		String id = resultSet.getString(idColumnName);
		if (id == null) {
			throw new DataStoreException("SQL script is corrupt, configTypeId is required");
		}
		if (DefaultConfigFileData.isMcWorkflowFile(strippedTableName, id)) {
			return null;
		}
		if (ConfigFilesTable.isObsoleteConfigFile(strippedTableName, id)) {
			return null;
		}
		String version = resultSet.getString("version");
		if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(version)) {
			version = "";
		}
		return new DefaultConfigFileData(strippedTableName, id, version);

	}

	public Set<DefaultConfigFileData> getAll() throws Exception {
		if (log.isDebugEnabled()) log.debug("Search for all entries " + tableName + ' ');
		// Reset at the start of each call. A failing row sets it false, but the remaining rows are
		// still read, so the returned set can be partial.
		dataValid = true;
		return dataSource.parse(sqlAllConfigFileData, resultSet -> {
			// A HashSet, so rows that DefaultConfigFileData considers equal appear only once.
			Set<DefaultConfigFileData> defaultConfigFiles = new HashSet<DefaultConfigFileData>();
			while (resultSet.next()) {
				try {
					DefaultConfigFileData defaultConfigFileData = readRow(resultSet);
					if (defaultConfigFileData != null) defaultConfigFiles.add(defaultConfigFileData);
				}
				catch (Exception e) {
					resultSet.error(e);
					dataValid = false;
				}
			}
			return defaultConfigFiles;
		});
	}

	public void setConfigDefault(final DefaultConfigFileData defaultConfigFileData) throws Exception {
		if (defaultConfigFileData == null) throw new IllegalArgumentException("defaultConfigFileData must not be null");
		if (defaultConfigFileData.getId() == null) throw new IllegalArgumentException("defaultConfigFileData.getId() must not be null");
		dataSource.execute(sqlUpdate, preparedStatement -> {
			// Parameters are bound by column name, not position. The row is updated only if it
			// carries this exact default version.
			preparedStatement.setString(idColumnName, defaultConfigFileData.getId());
			preparedStatement.setString("version", defaultConfigFileData.getDefaultVersion());
			preparedStatement.setInt("synchLevel", DEFAULT_CONFIG_SYNCH_LEVEL);
			FewsSqlUtils.tryCommitExecuteUpdate(preparedStatement);
		});
	}

	public void deactivateDefaultConfig(final String configTypeId) throws Exception {
		if (configTypeId == null) throw new IllegalArgumentException("configTypeId must not be null");
		dataSource.execute(sqlUpdateDeactivate, preparedStatement -> {
			preparedStatement.setString(idColumnName, configTypeId);
			// synchLevel 0 is neither 11 nor 9, so after this update getAll no longer returns that
			// id.
			preparedStatement.setInt("synchLevel", 0);
			FewsSqlUtils.tryCommitExecuteUpdate(preparedStatement);
		});
	}
}
