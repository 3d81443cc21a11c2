/*
 * Defines how default config file versions are stored per revision. One call adds a record; the
 * others look records up by revision, either for one config file, for one table, or for all tables
 * grouped by name. Each failure surfaces as DataStoreException.
 */
package nl.ixvodex.fews.system.data.tables.configrevision;

import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.DefaultConfigFileData;

public interface ConfigRevisionStoreStorage {
	String[] getTableNamesToRestore(String theRevisionId)
			throws DataStoreException;

	void addDefaultConfiguration(String theConfigTableName, String theRevisionId, DefaultConfigFileData theData)
			throws DataStoreException;

	DefaultConfigFileData getDefaultConfiguration(String theConfigTableName, String theConfigFileId,
												  String theRevisionId) throws DataStoreException;

	Set<DefaultConfigFileData> getDefaultConfigForTable(String theTableName, String theRevisionId)
			throws DataStoreException;

	public Map<String, Set<DefaultConfigFileData>> getDefaultConfigForRevision(String theRevisionId)
			throws DataStoreException;
}
