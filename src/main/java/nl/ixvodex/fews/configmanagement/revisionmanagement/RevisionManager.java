/*
 * Declares the revision operations the configuration manager uses: creating, restoring, comparing
 * and checking revisions, listing them by time range and reading their files.
 * DatabaseRevisionManager implements it, and the actions in this package call it directly.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.configmanagement.common.CorruptRevisionException;
import nl.ixvodex.fews.configmanagement.common.IllegalRevisionIdException;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.tables.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionData;
import nl.ixvodex.util.CompoundKey;

public interface RevisionManager {
    int restoreRevision(String revisionId) throws CorruptRevisionException, IllegalRevisionIdException,
            DataStoreException;

    void createRevision(String revisionId, String comment) throws IllegalRevisionIdException, DataStoreException;

    boolean hasConfigurationChanged(String revisionId) throws DataStoreException;

    boolean hasConfigurationChanged() throws DataStoreException;

    List<String> retrieveRevisionIds(Timestamp revisionsSince, Timestamp revisionsUntil) throws Exception;

    ConfigRevisionData getRevision(String revisionId) throws Exception;

    Map<CompoundKey<String, String>, ConfigFile> getConfigurationFilesContent(String revisionId) throws Exception;

    boolean isHealthyRevision(String revisionId) throws DataStoreException;

    /**
     * Callers receive the revision's files through the handler; the export action's handler skips
     * calls whose ConfigFile is null and counts the rest.
     */
    void retrieveRevision(String revisionId, ConfigFileHandler handler) throws DataStoreException;

    AnnotatedDefaultConfigFileData[] compareToRevision(Map<String, Set<DefaultConfigFileData>> configFiles, String revisionId)
            throws DataStoreException;
}
