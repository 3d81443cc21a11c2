/*
 * Writes export candidates back as new versions of their configuration files. For each candidate
 * it derives a new version and file names, builds a new ConfigFile holding the exported content,
 * and adds it to the original file's storage. When the storage has no directory, the new file is
 * also registered as the default configuration for its table. The data store is refreshed once,
 * after all candidates are stored.
 */
package nl.ixvodex.fews.configeditor.export;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.configmanagement.ConfigConnection;
import nl.ixvodex.fews.configmanagement.ConfigFileDetails;
import nl.ixvodex.fews.configmanagement.ConfigInsert;
import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.util.language.Messages;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataStoreExportHandler implements ExportHandler {
    private static final Logger log = LogManager.getLogger();
    private static final Messages MESSAGES = Messages.initLanguage(ConfigManagementApplication.class.getPackage().getName(), "messages");
    private DataStore dataStore;

    public DataStoreExportHandler(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public void handle(List<ExportCandidate> exportCandidates) throws DataStoreException {
        final Set<String> affectedTables = new HashSet<String>();
        int modified = 0;
        for (ExportCandidate exportCandidate : exportCandidates) {
            // prepare storage
            ConfigFile oldConfigFile = exportCandidate.getOriginalConfigFile();
            ConfigFilesStorage storage = oldConfigFile.getStorage();

            // determine new version and file basename names
            String newVersion = ConfigManFileOperations.getNewFileVersion(oldConfigFile, dataStore.getDataSource());
            String newFileOriginalName = null;
            String newFileName = null;

            // Without a directory, the first "digits.digits" in a name is replaced, so "Foo 1.00
            // Default" with new version 1.01 becomes "Foo 1.01 Default".
            if (storage.getDir() == null) {
                newFileOriginalName = oldConfigFile.getOriginalFileName().replaceFirst("\\d+\\.\\d+", newVersion);
                newFileName = oldConfigFile.getFileNamePostFix() == null ? null :
                        oldConfigFile.getFileNamePostFix().replaceFirst("\\d+\\.\\d+", newVersion);
                // The version stored on the new ConfigFile is then replaced by a generated one, so
                // it can differ from the version written into the names.
                newVersion = ConfigManFileOperations.generateVersion();
                modified = 1;
            } else {
                File oldFile = oldConfigFile.getFile();
                // With a directory, String.replace swaps every literal occurrence of the old
                // version in the file name, keeping the same parent folder.
                File newFile = new File(oldFile.getParent(), oldFile.getName().replace(oldConfigFile.getVersion(), newVersion));
                newFileOriginalName = newFile.getAbsolutePath();
                newFileName = oldConfigFile.getFileNamePostFix() == null ? null :
                        oldConfigFile.getFileNamePostFix().replace(oldConfigFile.getVersion(), newVersion);

            }

            // create new configFile
            ConfigFile newConfigFile =
                    new ConfigFile(
                            storage,
                            null,
                            oldConfigFile.getBareName(),
                            oldConfigFile.getExtension(),
                            oldConfigFile.isNameIncludesExtension(),
                            newVersion,
                            System.currentTimeMillis(),
                            newFileName,
                            null,
                            oldConfigFile.getSynchLevel()
                    );
            // Binary content takes precedence; text is used only when no bytes are present.
            if (exportCandidate.getBinaryContent() != null) {
                newConfigFile.setUnsavedBytes(exportCandidate.getBinaryContent());
            } else {
                newConfigFile.setUnsavedText(exportCandidate.getTextContent());
            }

            // With a zero version increment, the file at the computed new name is deleted before
            // the storage write.
            if (ConfigManFileOperations.getVersionIncrement() == 0f) {
                File oldFile = new File(newFileOriginalName);
                oldFile.delete();
            }
            // save in the storage
            try {
                // Any failure from the storage is rethrown as a DataStoreException, which stops
                // the loop before the refresh.
                storage.addAll(new ConfigFile[]{newConfigFile}, new HashMap<>());
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }

            // set the default configuration if the storage has no directory
            if (storage.getDir() == null) {
                final String tableName = storage.getName();
                String idName = ConfigFileDetails.getIDName(tableName);
                String filename = newConfigFile.getName();
                String version = newConfigFile.getVersion();
                try {
                    // The static connection is pointed at this data store before the default
                    // configuration row is inserted.
                    ConfigConnection.setDataSource(dataStore);
                    ConfigInsert.insertDefaultConfiguration(tableName, idName, filename, version);
                } catch (Exception ex) {
                    throw new DataStoreException("Exception while trying to set config file '" +
                            newConfigFile.toString() + "' to active. Message was: " + ex.getMessage(), ex);
                }

                // Table names are collected in upper case, covering both the storage table and its
                // default table.
                affectedTables.add(ConfigFileDetails.getDefaultTableName(storage.getName()).toUpperCase());
            }
            affectedTables.add(storage.getName().toUpperCase());
        }
        // now refresh the datastore;
        log.info("Refreshing datastore for modified tables.");
        // Refresh runs once after the loop, so it is skipped if any candidate throws.
        dataStore.refresh();
    }
}
