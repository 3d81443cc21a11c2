/*
 * Imports a zipped configuration into the database as a new revision, and exports chosen file
 * versions back to a zip. processImportFilesNoGUI runs in a fixed order: it loads config groups
 * from the bundled configurationManagement.xml, collects import candidates, validates them,
 * inserts them and marks each one UNCOMMITTED in the current revision, then commits. Errors for
 * the user collect in one ArrayBuilder, and any of them stops the process before the next stage.
 * downloadZippedConfig looks up each file's description and content by table, id and version, and
 * writes one zip entry for each.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Imports and exports zipped configuration without GUI/Swing classes.
 */

@SuppressWarnings("JavaDoc")
public final class ConfigRevisionFromZipLoader {
    /**
     * Shared logger for this class.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Only static members are used, so instances are never created.
     */
    private ConfigRevisionFromZipLoader() {
    }

    /**
     * Imports the given config file and commits it as a new revision.
     *
     * @return commitErrors, when not commitErrors.isEmpty() commit failed
     */
    public static String[] processImportFilesNoGUI(File importFile, String commitComment, DatabaseRevisionManager dbRevisionMgr,
                                               String sourceSystem, ExtendedDataSource dataSource, String username) throws Exception {
        // Candidates are found against the groups read from the bundled resource on each call.
        List<ConfigGroup> configGroups = getConfigGroups();

        ArrayBuilder<String> userMessageErrors = Clasz.strings.newArrayBuilder();
        ConfigImportInfoNoGUI importInfo = ConfigFileImportUtilsNoGUI.getModifiedImportCandidatesNoGUI(dbRevisionMgr,
                importFile, dataSource, configGroups, userMessageErrors);

        ConfigFileImportCandidateNoGUI[] importCandidates = importInfo.getCandidates();
        Map<CompoundKey<String, String>, String> missingFilesVersions = importInfo.getMissingConfigDataVersionMap();

        ConfigInsertNoGUI configInsert = new ConfigInsertNoGUI(dataSource);
        configInsert.checkImportCandidatesNoGUI(importCandidates, userMessageErrors);
        // Stops before any insert when validation reported errors.
        if (!userMessageErrors.isEmpty())
            return userMessageErrors.build();

        // A large file stops the import with an exception rather than a returned error.
        if (configInsert.isLargeFileEncountered())
            throw new Exception("Too large file encountered.");

        // Inserts and marks changes in the current revision. Errors from failed candidates stop
        // the run before the commit.
        insertIntoConfigTablesNoGUI(importCandidates, missingFilesVersions,
                dbRevisionMgr, configInsert, userMessageErrors);
        if (!userMessageErrors.isEmpty())
            return userMessageErrors.build();

        commitConfigNoGUI(commitComment, dbRevisionMgr, sourceSystem, username);
        // The empty array is also returned when commitConfigNoGUI stops early without creating a
        // revision.
        return Clasz.strings.emptyArray();
    }

    /**
     * Parse configurationManagement.xml in jar
     */
    private static List<ConfigGroup> getConfigGroups() throws IOException, ValidationException, MarshalException {
        // The resource is resolved relative to this class's package, and both the stream and the
        // reader are closed after parsing.
        try (InputStream inputStream = ConfigRevisionFromZipLoader.class.getResourceAsStream("configurationManagement.xml");
             InputStreamReader configurationManagement = new InputStreamReader(inputStream)) {
            return ConfigFileDetails.initConfigManagementSettings(configurationManagement);
        }
    }

    /**
     * Placeholder version recorded in the current revision for imported files until
     * commitAllUncommittedNoGUI swaps in a real revision id.
     */
    public static final String UNCOMMITTED = "uncommitted";

    private static void insertIntoConfigTablesNoGUI(ConfigFileImportCandidateNoGUI[] importCandidates, Map<CompoundKey<String, String>, String> missingFilesVersions,
                                                    DatabaseRevisionManager dbRevisionMgr, ConfigInsertNoGUI configInsert,
                                                    ArrayBuilder<String> userMessageErrors) throws Exception {
        log.info("Import.Started: Import of configuration started.");

        // Add modifications to the current revision
        for (ConfigFileImportCandidateNoGUI importCandidate : importCandidates) {
            // Only candidates that insert successfully are added to the current revision, and the
            // others leave their messages in userMessageErrors.
            boolean ok = configInsert.doInsertCandidateNoGUI(importCandidate, userMessageErrors);
            if (ok) {
                String tableName = importCandidate.getTableName();
                String dirName = ConfigFileDetails.getDirectoryName(tableName);
                String configId = importCandidate.getConfigType();
                // Keys on the directory name derived from the table name together with the config
                // id. Any earlier version held under that key is replaced and returned.
                String replaced = dbRevisionMgr.addToCurrentRevision(new CompoundKey<>(dirName, configId), UNCOMMITTED);

                if (replaced != null) {
                    log.debug("Overwriting version %s with %s", replaced, UNCOMMITTED);
                }
                log.info("Import of %s completed successfully.", importCandidate.getImportFile().getName());
            }
        }


        // Files named in missingFilesVersions are removed from the current revision.
        if (missingFilesVersions != null) {
            for (Map.Entry<CompoundKey<String, String>, String> entry : missingFilesVersions.entrySet()) {
                CompoundKey<String, String> compoundKey = entry.getKey();
                String replaced = dbRevisionMgr.removeFromCurrentRevision(compoundKey);
                if (replaced != null) {
                    log.debug("Removing version %s for %s", replaced, compoundKey.getKey0());
                }
            }
        }
    }

    private static void commitConfigNoGUI(String commitComment, DatabaseRevisionManager dbRevisionMgr, String sourceSystem, String username) throws Exception {
        try {
            // The order matters: a new revision id is obtained first, then uncommitted rows are
            // stamped with it, then the changes are counted, and only then is the revision record
            // written.
            String currentRevisionId = dbRevisionMgr.getNewConfigVersion(sourceSystem);

            // A null id, a failed stamp or zero changes each end the commit quietly, with no
            // revision record and no exception.
            if (currentRevisionId == null)
                return;

            // Update all uncommitted files to use this new version
            if (!dbRevisionMgr.commitAllUncommittedNoGUI(currentRevisionId))
                return;

            int numberOfChanges = dbRevisionMgr.getChangedRevisionFilesCount();
            if (numberOfChanges == 0)
                return;

            boolean commitSuccess = handleConfigRevisionNoGUI(commitComment, currentRevisionId, numberOfChanges, dbRevisionMgr);
            if (commitSuccess) {
                // The working revision becomes the previous one only after the revision record was
                // created.
                dbRevisionMgr.replacePreviousRevisionWithCurrent();
            }
            log.info("CM.SaveAll: User %s created a new revision with id %s with comment: %s", username, currentRevisionId, commitComment);
        } finally {
            log.debug("Closing progress monitor");
            log.debug("Progress monitor closed");
        }
    }

    /**
     * Creates the revision; an empty comment is stored as "None".
     */
    public static boolean handleConfigRevisionNoGUI(String commitComment, String currentRevisionId, int numberOfChanges,
                                                    DatabaseRevisionManager dbRevisionMgr) throws Exception {
        // Any failure in createRevision surfaces as an exception, so this method returns true
        // whenever it returns at all.
        boolean completeSuccess;
        dbRevisionMgr.createRevision(null, currentRevisionId,
                commitComment.isEmpty() ? "None" : commitComment, numberOfChanges);
        completeSuccess = true;
        return completeSuccess;
    }


    /**
     * Writes the given files and versions as a zip to the output stream.
     */
    public static void downloadZippedConfig(Map<CompoundKey<String, String>, String> fileIdsAndVersion,
                                            ExtendedDataSource extendedDataSource, OutputStream outputStream) {
        // Checked exceptions from setup and export are wrapped in RuntimeException.
        ConfigDataAccess configDataAccess = null;
        try {
            configDataAccess = new ConfigDataAccess(extendedDataSource, getConfigGroups());
        } catch (Exception e) {throw new RuntimeException(e);}
        try (Transaction transaction = new Transaction();
             ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
            exportCurrentConfig(zipOutputStream, fileIdsAndVersion, configDataAccess);
            transaction.commit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void exportCurrentConfig(final ZipOutputStream zipOutputStream,
                                            Map<CompoundKey<String, String>, String> fileIdsAndVersion,
                                            final ConfigDataAccess configDataAccess) {
        // Each key holds a directory name in key0 and a config file id in key1, and each value is
        // a version. The first failing entry ends the whole export.
        for (Map.Entry<CompoundKey<String, String>, String> entry : fileIdsAndVersion.entrySet()) {
            final CompoundKey<String, String> key = entry.getKey();
            final String configFileUnabbreviatedTableName = key.getKey0();
            final String configFileType = key.getKey1();
            final String fileVersion = entry.getValue();

            try {
                final String directorizedTableName = ConfigFileDetails.getTableNameFromDirectoryName(configFileUnabbreviatedTableName);
                final String id_column = ConfigFileDetails.getIDName(directorizedTableName);
                // Zip paths are rooted at Config/<directory name>.
                String configTypeDirectoryName = String.format("Config/%s", configFileUnabbreviatedTableName);
                writeNextZipEntry(zipOutputStream, configFileType, fileVersion, directorizedTableName,
                        id_column, configTypeDirectoryName, configDataAccess);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void writeNextZipEntry(ZipOutputStream zipOutputStream, String configFileType, String fileVersion,
                                          String configFileDirectorizedTableName,
                                          String idColumn, String configTypeDirectoryName, ConfigDataAccess configDataAccess) throws Exception {

        String description = configDataAccess.getDescriptionFromDB(configFileDirectorizedTableName,
                idColumn, configFileType, fileVersion);
        // The stored description may contain a relative path, and the last '/' separates the
        // subfolder from the file name. Example: description "sub/a.xml" under directory X gives
        // the entry "Config/X/sub/a.xml". A '/' at index 0 does not count as a separator.
        int indexOfDash = description.lastIndexOf('/');
        String relativeDirectory = indexOfDash > 0 ? description.substring(0, indexOfDash) : null;
        String subFolder = relativeDirectory != null ? configTypeDirectoryName + "/" + relativeDirectory : configTypeDirectoryName;
        String configFileName = indexOfDash > 0 ? description.substring(indexOfDash + 1) : description;

        int lobType = ConfigFileDetails.getLobType(configFileDirectorizedTableName);
        // lob type 1 is stored as text, the others as binary
        boolean isClob = lobType == 1;

        ZipEntry zipEntry = new ZipEntry(String.format("%s/%s", subFolder, configFileName));
        // putNextEntry also closes any previous entry, so entries are written one after another
        // into the same stream.
        zipOutputStream.putNextEntry(zipEntry);
        if (isClob) {
            String textContent = configDataAccess.retrieveContentFromDB(configFileDirectorizedTableName, idColumn, configFileType, fileVersion);
            // UncloseableOutputStream lets try-with-resources flush and close the buffer while the
            // zip stream stays open for later entries.
            try (BufferedOutputStream bos = FastBufferedOutputStream.create(new UncloseableOutputStream(zipOutputStream))) {
                IOUtils.writeText(bos, textContent);
            }
        } else {
            // Binary content is streamed straight into the current zip entry.
            configDataAccess.retrieveBlobFromDB(configFileDirectorizedTableName, idColumn, configFileType, fileVersion,
                    in -> in.transferTo(zipOutputStream));
        }
    }
}
