/*
 * Declares the storage operations for configuration revision records: listing all of them or those
 * created in a time window, adding one, finding the latest revision id, and checking or fetching a
 * single revision by id.
 */
package nl.ixvodex.fews.system.data.tables.configrevision;

import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface ConfigRevisionsStorage {
    public ConfigRevisionData[] getRevisions() throws DataStoreException;
    public ConfigRevisionData[] getRevisions(Timestamp creationTimeStart, Timestamp creationTimeEnd) throws DataStoreException;
    public void addRevision(ConfigRevisionData configRevisionData) throws DataStoreException;
    public String getLatestRevisionId() throws DataStoreException;
    boolean isExistingRevisionId(String theRevisionId) throws DataStoreException;
    ConfigRevisionData getRevision(String theRevisionId) throws SQLException, DataStoreException;
}
