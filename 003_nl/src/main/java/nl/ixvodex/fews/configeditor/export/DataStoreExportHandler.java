/*
 * Writes edited configuration content back to its storage as a new version and keeps the data
 * store in step. handle builds a renamed ConfigFile for each export candidate and adds it to the
 * candidate's storage. For storages without a directory, it also makes the file the active default
 * in the database. It then refreshes all touched tables in one call. When database-only storage
 * changed on an embedded data source, it may flag that an upload is needed.
 * uploadConfigurationToCentralDataStore carries out that upload: it validates the configuration,
 * reads settings, records a revision if anything changed and runs the synchronisation upload.
 */
package nl.ixvodex.fews.configeditor.export;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.configmanagement.ConfigConnection;
import nl.ixvodex.fews.configmanagement.ConfigDataAccess;
import nl.ixvodex.fews.configmanagement.ConfigInsert;
import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.VersionManager;
import nl.ixvodex.fews.configmanagement.revisionmanagement.DatabaseRevisionManager;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionManager;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * DataStore Export Handler
 * Adds the exported config files to their storage under a new version
 */
public class DataStoreExportHandler implements ExportHandler
{
    private static final Logger log = Logger.getLogger(DataStoreExportHandler.class);

    /**
     * Message bundle from the configuration management application's package, used for the
     * upload's log and error texts.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ConfigManagementApplication.class.getPackage().getName(), "messages");

    /**
     * Supplies the data source for version numbers and inserts, and is refreshed once every
     * candidate has been handled.
     */
    private DataStore dataStore;

    public DataStoreExportHandler(DataStore dataStore)
    {
        this.dataStore = dataStore;
    }

    @Override
    public void handle(List<ExportCandidate> exportCandidates) throws DataStoreException
    {
        // Table names are upper-cased into a set so that each table is refreshed once, even when
        // several candidates share a storage.
        Set<String> upperCaseTableNamesToRefresh = new HashSet<String>();
        // Set when any candidate lives in database-only storage; it later gates the upload-needed
        // flag.
        boolean databaseStorageAndChangesMade = false;
        for (ExportCandidate candidate : exportCandidates)
        {
            ConfigFile source = candidate.getOriginalConfigFile();
            ConfigFilesStorage storage = source.getStorage();
            // Next version string for this file, derived from the source and the data store's data
            // source.
            String fileVersion = ConfigManFileOperations.getNewFileVersion(source, dataStore.getDataSource());

            File file;
            String fileNamePostFix;
            String version;
            // A storage without a directory keeps its files only in the database.
            if (storage.getDir() == null)
            {  // Database only configuration
                // Only the first dotted number in the name is replaced. For example, 'Locations
                // 1.00 default.xml' with version '2.00' becomes 'Locations 2.00 default.xml'. The
                // stored version is freshly generated rather than fileVersion.
                file = new File(source.getOriginalFileName().replaceFirst("\\d+\\.\\d+", fileVersion));
                fileNamePostFix = source.getFileNamePostFix() == null ? null :
                                  source.getFileNamePostFix().replaceFirst("\\d+\\.\\d+", fileVersion);
                version = ConfigManFileOperations.generateVersion();
                databaseStorageAndChangesMade = true;
            }
            else
            {
                file = source.getFile();
                // Every literal occurrence of the old version in the name is replaced, and the
                // file stays in the same directory.
                file = new File(file.getParent(), file.getName().replace(source.getVersion(), fileVersion));
                fileNamePostFix = source.getFileNamePostFix() == null ? null : source.getFileNamePostFix().replace(source.getVersion(), fileVersion);
                version = fileVersion;
            }
            ConfigFile newConfigFile = new ConfigFile(storage, null, source.getBareName(), source.getExtension(), source.isNameIncludesExtension(),
                version, System.currentTimeMillis(), fileNamePostFix, null, source.getSynchLevel());

            // Binary content takes precedence over text. Afterwards the computed file is deleted
            // only when the version increment is zero, and then the new file is added to the
            // storage.
            if (candidate.getBinaryContent() != null)
                newConfigFile.setUnsavedBytes(candidate.getBinaryContent());
            else
                newConfigFile.setUnsavedText(candidate.getTextContent());

            // now delete the source file
            if (ConfigManFileOperations.getVersionIncrement() == 0.f)
                file.delete();

            // now add the file to the storage
            storage.addAll(new ConfigFile[]{newConfigFile});

            // if we are generating default configs, then insert it into the Default table:
            if (storage.getDir() == null)
            {
                String tableName = storage.getName();
                // The ID column name is derived from the storage table name.
                String columnName = ConfigFileDetails.getIDName(tableName);
                String columnValue = newConfigFile.getName();
                String activeVersion = newConfigFile.getVersion();
                // make the new config the default (active) one
                try
                {
                    // The data store is set as ConfigConnection's data source first, so that the
                    // insert goes to this store.
                    ConfigConnection.setDataSource(dataStore);
                    ConfigInsert.insertDefaultConfiguration(tableName, columnName, columnValue, activeVersion);
                }
                catch (Exception e)
                {
                    // A failed insert aborts the whole export. Files already added to storage stay
                    // there, and the refresh below is skipped.
                    throw new DataStoreException("Exception while trying to set config file '" + newConfigFile.toString() + "' to active. " +
                    "Message was: " + e.getMessage(), e);
                }

                // Database storages also need their default table refreshed, because the insert
                // changed it.
                upperCaseTableNamesToRefresh.add(ConfigFileDetails.getDefaultTableName(storage.getName()).toUpperCase());
            }
            upperCaseTableNamesToRefresh.add(storage.getName().toUpperCase());

        }
        log.info("Refreshing datastore for modified tables.");
        // A single refresh after the loop covers every table collected above.
        dataStore.refresh(upperCaseTableNamesToRefresh, Long.MAX_VALUE);
        // The upload flag is considered only for an embedded data source after database-only
        // changes.
        if (dataStore.getDataSource() != null && dataStore.getDataSource().isEmbedded() && databaseStorageAndChangesMade)
        {
            SessionManager sessionManager;
            try
            {
                sessionManager = SessionManager.getInstance();
            }
            catch(Exception e)
            {
                throw new DataStoreException("Exception while trying to get session manager. Message was: " + e.getMessage(), e);
            }
            if (sessionManager != null && sessionManager.getSession() != null)
            {
                // Only a session whose type id is 1 marks the configuration as needing upload;
                // other sessions leave the flag untouched.
                if (sessionManager.getSession().getSessionTypeId() == 1)
                    dataStore.getConfig().setConfigurationUploadNeeded(true);
            }
            else if (log.isDebugEnabled())
                log.debug("Session manager and/or session not initialised.");
        }
    }

    /**
     * Config tables are refreshed and validated before any settings are read. An invalid
     * configuration stops the method before anything is uploaded.
     */
    public static void uploadConfigurationToCentralDataStore(DataStore dataStore, FewsSession session, SynchManager synchManager)
    throws Exception
    {
        dataStore.getConfig().refresh(TextUtils.toUpperCase(ConfigFileDetails.getConfigFileTypes()));
        if (!dataStore.getConfig().isDataValid())
            throw new DataStoreException("Cannot upload updated configuration to central data store, because configuration is not valid.");

        try
        {
            ConfigManagementApplication.readConfigManagementSettings();
        }
        catch (Exception e)
        {
            // Failures reading settings or references are wrapped with a localized hint, and
            // nothing is uploaded.
            throw new DataStoreException("Cannot upload updated configuration to central data store. " +
            "Message was: " + MESSAGES.getString("ConfigManagementApplication.errorConfManagerFile") + ExceptionUtils.getMessage(e), e);
        }
        // Read in the config refs
        try
        {
            ConfigManagementApplication.readConfigRefs();
        }
        catch (Exception e)
        {
            throw new DataStoreException("Cannot upload updated configuration to central data store. " +
            "Message was: " + MESSAGES.getString("ConfigManagementApplication.errorValidationFile") + ExceptionUtils.getMessage(e), e);
        }
        try
        {
            log.info(MESSAGES.getString("ConfigManagerEventType.updateStarted"));

            // read in the config data
            ConfigDataAccess dataAccess = new ConfigDataAccess(ConfigManagementApplication.getConfigGroupList(),
                ConfigManagementApplication.getValidationRefsMap());

            //get latest mc config unique versions:
            VersionManager versionManager = new VersionManager(dataAccess);
            // Unique versions are set for the session before the revision check, so a new revision
            // sees them.
            versionManager.setMCUniqueVersions(session);
            log.info(MESSAGES.getString("ConfigManagerEventType.updateFinished"));

            RevisionManager revisionManager = new DatabaseRevisionManager(dataStore);
            // A revision is created only when a configuration change is detected, but the upload
            // below runs in either case.
            if (revisionManager.hasConfigurationChanged())
            {
                log.info(MESSAGES.getString("ConfigManagerEventType.configurationChangeDetected"));
                String newRevisionId = VersionManager.getNewRevisionId(session);
                revisionManager.createRevision(newRevisionId, "Generated by ConfigUpdateScript");
            }
            else
                log.info(MESSAGES.getString("ConfigManagerEventType.noConfigurationChangeDetected"));
            synchManager.performConfigurationUpload();
        }
        catch (Exception e)
        {
            log.error(MESSAGES.getString("ConfigManagerEventType.synchWarn") + ExceptionUtils.getMessage(e), e);
            // A failed refresh is only logged, so the error that is rethrown is the original
            // upload error.
            try
            {
                dataStore.refresh();
            }
            catch (Exception exception)
            {
                log.error("Exception while trying to refresh data store after failed import. Message was: " + ExceptionUtils.getMessage(exception), exception);
            }

            throw new DataStoreException("Cannot upload updated configuration to central data store. Message was: " + ExceptionUtils.getMessage(e), e);
        }

    }
}
