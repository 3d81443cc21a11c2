package nl.ixvodex.fews.configmanagement.revisionmanagement;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

/**
 * Defines the methods for handling config files for the restore rolledback revisions.
 * DatabaseRevisionManager.retrieveRevision(String revisionId, handleConfigFile) accepts an
 * instance of this interface as an argument. If there is a need to save or manipulate the config
 * files then those methods should be placed in def implementation of this interface
 */
public interface ConfigFileHandler {
    /**
     * retrieveRevision calls this for each stored entry with a non-empty version; configFile can
     * be null, which isHealthyRevision reports as a file missing from the datastore.
     */
    void handle(String tableName, String configFileId, String version, ConfigFile configFile);
}
