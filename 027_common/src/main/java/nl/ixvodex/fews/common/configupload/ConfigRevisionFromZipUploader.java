package nl.ixvodex.fews.common.configupload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.CompoundKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Uploads configuration files from a zip import as a new revision, without a GUI. The steps run in
 * a fixed order: collect, check, insert, commit. Inserted files only get a real version in the
 * commit step.
 */
public final class ConfigRevisionFromZipUploader {

    private static final Logger log = LogManager.getLogger();
    /**
     * Placeholder version given to freshly inserted files in the current revision until the commit
     * step assigns the new config version.
     */
    public static final String UNCOMMITTED = "uncommitted";

    private ConfigRevisionFromZipUploader() {
    }

    /**
     * A failure in any step throws before the later steps run. A too-large file therefore aborts
     * before anything is inserted, and nothing is committed if insertion fails.
     */
    public static void processImportFilesNoGUI(File importFile, String comment,
                                               DatabaseRevisionManager manager, String schemaVersion,
                                               ExtendedDataSource extendedDataSource, String userId) throws Exception {
        // Collect the candidate files for import.
        final ConfigImportInfoNoGUI result = ConfigFileImportUtilsNoGUI.getModifiedImportCandidatesNoGUI(manager, importFile, extendedDataSource, getConfigGroups());

        final ConfigFileImportCandidateNoGUI[] candidates = result.getCandidates();
        final Map<CompoundKey<String, String>, String> missingConfigDataVersionMap = result.getMissingConfigDataVersionMap();

        // Verify the collected candidate files.
        final ConfigInsertNoGUI configInsert = new ConfigInsertNoGUI(extendedDataSource);
        configInsert.checkImportCandidatesNoGUI(candidates);

        // Checked after all candidates are checked but before any insert, so one oversized file
        // keeps the whole import out of the database.
        if (configInsert.isLargeFileEncountered()) {
            throw new Exception("Too large file encountered.");
        }

        // Insert the checked candidate files into the database.
        insertIntoConfigTablesNoGUI(candidates, missingConfigDataVersionMap, manager, configInsert);

        // Commit the files with the correct version.
        commitConfigNoGUI(comment, manager, schemaVersion, userId);
    }

    private static List<ConfigGroup> getConfigGroups() throws IOException, ValidationException, MarshalException {
        List<ConfigGroup> configGroups;
        // The resource name has no leading slash, so it is resolved relative to this class's
        // package.
        try (InputStream inputStream = ConfigRevisionFromZipUploader.class.getResourceAsStream("configurationManagement.xml");
             InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        ) {
            configGroups = ConfigFileDetails.initConfigManagementSettings(inputStreamReader);
        }
        return configGroups;
    }

    /**
     * @param candidates              The candidates for import.
     * @param configDataVersionMapMap The config files that are missing from the import; they are removed from the
     *                                current revision. May be null.
     * @throws Exception Thrown when the insertion did not go correctly.
     */
    private static void insertIntoConfigTablesNoGUI(ConfigFileImportCandidateNoGUI[] candidates,
                                                    Map<CompoundKey<String, String>, String> configDataVersionMapMap,
                                                    DatabaseRevisionManager manager, ConfigInsertNoGUI configInsert) throws Exception {
        // Insert all candidates into the config tables and the current revision with UNCOMMITTED as version.
        log.info("Import.Started: Import of configuration started.");
        // Candidates rejected by doInsertCandidateNoGUI are skipped silently and do not enter the
        // current revision.
        for (ConfigFileImportCandidateNoGUI candidate : candidates) {
                if (configInsert.doInsertCandidateNoGUI(candidate)) {
                    String directoryName = ConfigFileDetails.getDirectoryName(candidate.getTableName());
                    String configType = candidate.getConfigType();
                    // Key is the table's directory name plus the config type, the same shape of
                    // key used for the removals below.
                    CompoundKey configKey = new CompoundKey(directoryName, configType);
                    // Mark the just inserted file as uncommitted in the current revision.
                    String putRes = manager.addToCurrentRevision(configKey, UNCOMMITTED);
                    // A non-null result means the key already had a version, which is now replaced
                    // by UNCOMMITTED.
                    if (putRes != null && log.isDebugEnabled()) {
                        log.debug("Overwriting version " + putRes + " with " + UNCOMMITTED);
                    }
                    log.info("Import of " + candidate.getImportFile().getName() + " completed successfully.");
                }
        }
        // A null map means no files are removed from the revision.
        if (configDataVersionMapMap != null) {
            // For those files marked missing, remove them from the revision.
            for (Map.Entry<CompoundKey<String, String>, String> entry : configDataVersionMapMap.entrySet()) {
                CompoundKey key = entry.getKey();
                String removeRes = manager.removeFromCurrentRevision(key);
                if (removeRes != null && log.isDebugEnabled()) {
                    log.debug("Removing version " + removeRes + " for " + key.getKey0());
                }
            }
        }
    }

    /**
     * Finishes the operation by updating the revision table and writing a status message.
     *
     * @param comment               The comment that will be added to the revision.
     * @param manager               A reference to the DatabaseRevisionManager that maps all revisions and keeps track of the current revision
     * @param schemaVersion         Passed to the manager to obtain the new config version.
     * @param currentUserIdentifier The user that is logged as creator of the revision.
     * @throws Exception Thrown when something went wrong with the manager.
     */
    private static void commitConfigNoGUI(String comment, DatabaseRevisionManager manager,
                                          String schemaVersion, String currentUserIdentifier) throws Exception {
        try {
            // Now create the new ConfigRevision.
            final String newConfigVersion = manager.getNewConfigVersion(schemaVersion);

            // A null version, or a failed commit of the uncommitted entries, ends the method
            // without creating a revision or logging the success message.
            if (newConfigVersion == null)
                return;

            // Make sure the versions of the tables are all up-to-date.
            if (!manager.commitAllUncommittedNoGUI(newConfigVersion))
                return;

            int changedRevisionFilesCount = manager.getChangedRevisionFilesCount();
            // Zero changed files means no revision is created and no success message is logged.
            if (changedRevisionFilesCount == 0) {
                return; // no changes since last configuration revision -> no need for a new revision
            }

            boolean isNewConfigVersionUsed = handleConfigRevisionNoGUI(comment, newConfigVersion, changedRevisionFilesCount, manager);
            // handleConfigRevisionNoGUI as shown always returns true, so the current revision
            // always replaces the previous one once a revision is created.
            if (isNewConfigVersionUsed) {
                // The new revision was added. Make sure that the current state of the revisions is preserved
                // for subsequent changes.
                manager.replacePreviousRevisionWithCurrent();
            }

            log.info("CM.SaveAll: User " + currentUserIdentifier + " created a new revision with id "
                    + newConfigVersion + " with comment: " + comment);

        } finally {
            if (log.isDebugEnabled()) {
                log.debug("Closing progress monitor");
            }
            if (log.isDebugEnabled()) {
                log.debug("Progress monitor closed");
            }
        }
    }

    /**
     * Handles the config version for the database revision manager.
     *
     * @param comment               The comment that should go with this revision.
     * @param newConfigVersion      The new revision for the config.
     * @param changedRevisionsCount The number of files that will change in the revision.
     * @param manager               A reference to the DatabaseRevisionManager that maps all
     *                              revisions and keeps track of the current revision
     * @return True if the config version was added to the database.
     * @throws Exception Thrown when something went wrong with the manager.
     */
    public static boolean handleConfigRevisionNoGUI(String comment, String newConfigVersion,
                                                    int changedRevisionsCount, DatabaseRevisionManager manager) throws Exception {
        // The comment must be non-null because isEmpty is called on it. An empty comment is stored
        // as "None".
        manager.createRevision(null, newConfigVersion, comment.isEmpty() ? "None" : comment,
                changedRevisionsCount);
        return true;
    }
}
