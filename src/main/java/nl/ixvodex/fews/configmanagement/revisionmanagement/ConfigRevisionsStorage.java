/*
 * Declares storage operations for config revisions: listing them all or between startTime and
 * endTime, adding one, fetching the latest or one by id, and checking whether an id exists. Every
 * method may throw DataStoreException.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.sql.Timestamp;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface ConfigRevisionsStorage {
    ConfigRevisionData[] getRevisions() throws DataStoreException;

    ConfigRevisionData[] getRevisions(Timestamp startTime, Timestamp endTime) throws DataStoreException;

    void addRevision(ConfigRevisionData configRevisionData) throws DataStoreException;

    ConfigRevisionData getLatestRevision() throws DataStoreException;

    boolean isExistingRevisionId(String configRevisionId) throws DataStoreException;

    ConfigRevisionData getRevision(String id) throws DataStoreException;
}
