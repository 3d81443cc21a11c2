/*
 * Storage contract for config revisions and the default config files stored per revision and
 * table. It covers reading and adding default config entries, recording revision metadata with an
 * administrator, and listing the tables to restore for a revision.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.DataStoreException;

public interface ConfigRevisionStoreStorage {
    String[] getTableNamesToRestore(String revisionId) throws DataStoreException;

    /**
     * This is the only method here that declares no DataStoreException.
     */
    void initConfigRevisionSetBuffer();

    void addDefaultConfiguration(String revisionId, String tableName, DefaultConfigFileData fileData) throws DataStoreException;

    void updateConfigRevisionSetsDataSet(ConfigRevisionData revisionData, String administrator) throws DataStoreException;

    DefaultConfigFileData getDefaultConfiguration(String configId, String tableName, String fileName) throws DataStoreException;

    /**
     * The date comes in as an already formatted string, not as a long timestamp like the ones
     * ConfigRevisionData holds.
     */
    Set<DefaultConfigFileData> getDefaultConfigForTable(String formattedDate, String tableName) throws DataStoreException;

    Map<String, Set<DefaultConfigFileData>> getDefaultConfigForRevision(String revisionId) throws DataStoreException ;
}
