/*
 * Manages configuration revisions in the database, where each revision records which
 * default-config entries (an id plus a default version) belong to each config table type.
 * createRevision adds a revision row and copies the current entries that differ from the previous
 * revision's stored set. getNumberOfChanges, compareToRevision and restoreRevision compare current
 * entries with stored ones by set intersection, so they depend on DefaultConfigFileData equality.
 * retrieveRevision resolves each stored entry to a ConfigFile through the lazily built
 * tableNameConfigFilesMap and passes it to a ConfigFileHandler, which is how isHealthyRevision
 * checks a revision. Throughout, an empty default version marks an entry as deleted.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.configmanagement.ConfigConnection;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.common.IllegalRevisionIdException;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.tables.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.tables.DefaultConfigFilesTable;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionData;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionStoreStorage;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionsStorage;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public class DatabaseRevisionManager implements RevisionManager {
    private final ConfigRevisionsStorage revisionsStorage;
    private final ConfigRevisionStoreStorage revisionStoreStorage;
    /**
     * The logger is named after the RevisionManager interface, not this class, so its messages
     * appear under that logger name.
     */
    private static final Logger log = Logger.getLogger(RevisionManager.class);
    /**
     * The handler in isHealthyRevision sets this to false, and that method resets and reads it
     * only while holding healthyLock.
     */
    Boolean healthy = true;
    private final Object healthyLock = new Object();
    private DataStore dataStore;

    public DataStore getDataStore() {
        return dataStore;
    }

    /**
     * Null until the first call to getConfigFiles, which fills it once; later calls reuse it.
     */
    private Map<String, ConfigFiles> tableNameConfigFilesMap = null;

    /**
     * Caches the config revision data of the current config revsison to the field 'storedRevision'.
     */
    ConfigRevisionData storedRevision = null;

    private ConfigRevisionData getStoredRevision() {
        return storedRevision;
    }

    private void setStoredRevision(ConfigRevisionData storedRevision) {
        this.storedRevision = storedRevision;
    }

    /**
     * Both storages come from the data store's runs storage, and a failure to get either one
     * propagates as DataStoreException.
     */
    public DatabaseRevisionManager(DataStore dataStore) throws DataStoreException {
        this.dataStore = dataStore;
        revisionStoreStorage = this.dataStore.getRunsStorage().getConfigRevisionStoreStorage();
        revisionsStorage = this.dataStore.getRunsStorage().getConfigRevisionsStorage();
    }

    @Override
    public void createRevision(String revisionId, String comment) throws IllegalRevisionIdException, DataStoreException {
        // The duplicate check runs before any write, so a revision id that is already in use
        // leaves storage untouched.
        if (isAlreadyInUse(revisionId)) {
            log.error("Cannot create revision because the revision Id already exists:" + revisionId);
            throw new IllegalRevisionIdException("Revision id: '" + revisionId + "' is already in use.");
        }
        // The same timestamp is passed for both time arguments of ConfigRevisionData.
        long theEntryTime = System.currentTimeMillis();
        // This is read before the new row is added, so it names the predecessor; it is null when
        // no revision exists yet, and then every current entry is counted and copied.
        String previousRevisionId = revisionsStorage.getLatestRevisionId();
        int theNumberOfChanges = getNumberOfChanges(previousRevisionId);
        ConfigRevisionData configRevisionData = new ConfigRevisionData(revisionId,
                theEntryTime,
                System.getProperty("user.name"),
                comment,
                theNumberOfChanges,
                theEntryTime);
        try {
            // Order matters: the row is added first and then cached, so a following getRevision
            // for this id needs no query, and the entries are copied last; an SQLException from
            // either storage call is wrapped in DataStoreException.
            revisionsStorage.addRevision(configRevisionData);
            setStoredRevision(configRevisionData);
            createRevisionCopy(configRevisionData.getRevisionId(), previousRevisionId);
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    private boolean isAlreadyInUse(String theRevisionId) throws DataStoreException {
        return revisionsStorage.isExistingRevisionId(theRevisionId);
    }

    @Override
    public boolean hasConfigurationChanged() throws DataStoreException {
        // When no revision exists at all, the configuration counts as changed; otherwise the
        // current tables are compared with the latest revision.
        String currentRevisionId = revisionsStorage.getLatestRevisionId();
        return currentRevisionId == null || hasConfigurationChanged(currentRevisionId);
    }

    @Override
    public ConfigRevisionData getRevision(String revisionId) throws Exception {
        // A single-entry cache: storage is queried only when nothing is cached or the requested id
        // differs from the cached revision's id.
        if (getStoredRevision() == null || !revisionId.equals(getStoredRevision().getRevisionId())) {
            setStoredRevision(revisionsStorage.getRevision(revisionId));
        }
        return getStoredRevision();
    }

    @Override
    public List<String> retrieveRevisionIds(Timestamp startDate, Timestamp endDate) throws Exception {
        // Ids are returned in the order that storage returns the revisions for the given time
        // range.
        ConfigRevisionData[] revisionsArray = revisionsStorage.getRevisions(startDate, endDate);
        List<String> revisions = new ArrayList<String>();
        for (ConfigRevisionData revisionData : Arrays.asList(revisionsArray)) {
            revisions.add(revisionData.getRevisionId());
        }
        return revisions;
    }

    /**
     * For each config table type, counts current entries with no equal entry in the revision's
     * stored set, that is, new or changed entries. Entries present only in the revision are not
     * counted. Example: current {A v2, B v1} and revision {A v1, B v1} give intersect {B v1}, so
     * {A v2} remains and the count is 1.
     */
    private int getNumberOfChanges(String revisionId) throws DataStoreException {
        int numberOfChanges = 0;
        Set<String> tableNameSet = ConfigFileDetails.getConfigFileTypes();
        for (Iterator iter = tableNameSet.iterator(); iter.hasNext();) {
            String tableName = (String)iter.next();
            String defaultTableName = ConfigFileDetails.getDefaultTableName(tableName);
            String id = ConfigFileDetails.getIDName(tableName);
            // A table accessor is built for each type from the default table name and id column
            // name that ConfigFileDetails supplies.
            DefaultConfigFilesTable defaultConfigFilesTable = new DefaultConfigFilesTable(dataStore.getDataSource(), defaultTableName, id);

            // The set returned by getAll is modified below with removeAll.
            Set<DefaultConfigFileData> currentDCFData = defaultConfigFilesTable.getAll();
            if (revisionId != null) {
                Set<DefaultConfigFileData> revisionDCFData = revisionStoreStorage.getDefaultConfigForTable(tableName,
                        revisionId);
                //check if the config has changed.
                if (!currentDCFData.equals(revisionDCFData)) {
                    // get intersect of current and rev
                    Set<DefaultConfigFileData> intersect = new HashSet<DefaultConfigFileData>(revisionDCFData);
                    intersect.retainAll(currentDCFData);
                    // remove intersect from current
                    currentDCFData.removeAll(intersect); //just leave new and changed stuff
                    // After the common entries are removed, the current set holds only the entries
                    // that differ from the revision.
                    numberOfChanges += currentDCFData.size();
                }
            } else {
                // Without a revision every current entry counts as a change.
                numberOfChanges += currentDCFData.size();
            }

        }
        return numberOfChanges;
    }

    /**
     * Classifies the caller's entries, keyed by table type name, against a revision. An entry
     * equal to a stored one is UNCHANGED. An entry whose id matches a differing stored entry is
     * MODIFIED, or DELETED when its default version is empty. An entry with no id match is NEW.
     * Stored entries without a current counterpart are not reported, and keys that are not among
     * ConfigFileDetails' types are ignored.
     */
    @Override
    public AnnotatedDefaultConfigFileData[] compareToRevision(Map<String, Set<DefaultConfigFileData>> defaultConfigFileDataMap, String revisionId) throws DataStoreException {

        Set<DefaultConfigFileData> unModifiedData = new HashSet<DefaultConfigFileData>();
        Set<DefaultConfigFileData> changedData = new HashSet<DefaultConfigFileData>();
        Set<DefaultConfigFileData> newData = new HashSet<DefaultConfigFileData>();
        Set<DefaultConfigFileData> deletedData = new HashSet<DefaultConfigFileData>();

        Set<String> tableNameSet = ConfigFileDetails.getConfigFileTypes();
        for (String tableName : tableNameSet) {

            Set<DefaultConfigFileData> currentDCFData = defaultConfigFileDataMap.get(tableName);

            // The sets are copied so that the removeAll calls below never change the caller's map;
            // a table missing from the map counts as empty.
            if (currentDCFData != null) {
                currentDCFData = new HashSet<DefaultConfigFileData>(currentDCFData);
            } else {
                currentDCFData = new HashSet<DefaultConfigFileData>();
            }

            // A null or empty revision id skips the comparison, so every supplied entry is classed
            // as NEW.
            if (revisionId != null && revisionId.length() != 0) {

                Set<DefaultConfigFileData> revisionDCFData = revisionStoreStorage.getDefaultConfigForTable(tableName,
                        revisionId);
                // get intersect of current and rev
                Set<DefaultConfigFileData> intersect = new HashSet<DefaultConfigFileData>(revisionDCFData);
                intersect.retainAll(currentDCFData);
                // remove intersect from current and revisionData
                revisionDCFData.removeAll(intersect);
                currentDCFData.removeAll(intersect);
                unModifiedData.addAll(intersect);

                //get the changed items
                Set<DefaultConfigFileData> currentDataToRemove = new HashSet<DefaultConfigFileData>();
                Set<DefaultConfigFileData> revisionDataToRemove = new HashSet<DefaultConfigFileData>();
                // Example: current {X v3} against revision {X v2} are not equal, but the ids match
                // and v3 is not empty, so X is MODIFIED; with an empty version instead, X would be
                // DELETED.
                for (DefaultConfigFileData configData : currentDCFData) {
                    for (DefaultConfigFileData revisionData : revisionDCFData) {
                        if (revisionData.getId().equals(configData.getId())) {
                            //same id but a different entry than in the revision
                            if (configData.getDefaultVersion().length() == 0) {
                                //this has been deleted as its version is empty
                                deletedData.add(configData);
                            } else {
                                //this means it has changed
                                changedData.add(configData);
                            }
                            //from now on do not examine it. add to datato remove
                            currentDataToRemove.add(configData);
                        }
                    }
                }
                //remove the changed and deleted entries, leaving the new ones
                currentDCFData.removeAll(currentDataToRemove);

                // What remains has no id in the revision at all, so it is new.
                newData.addAll(currentDCFData);
            } else {
                // treat all current as new
                newData.addAll(currentDCFData);
            }
        }

        // annotate each entry with its modification type
        Set<AnnotatedDefaultConfigFileData> resultSet = new HashSet<AnnotatedDefaultConfigFileData>();

        for (DefaultConfigFileData data : unModifiedData) {
            resultSet.add(new AnnotatedDefaultConfigFileData(data, ConfigRevisionModificationType.UNCHANGED));
        }
        for (DefaultConfigFileData data : changedData) {
            resultSet.add(new AnnotatedDefaultConfigFileData(data, ConfigRevisionModificationType.MODIFIED));
        }

        for (DefaultConfigFileData data : newData) {
            resultSet.add(new AnnotatedDefaultConfigFileData(data, ConfigRevisionModificationType.NEW));
        }

        for (DefaultConfigFileData data : deletedData) {
            resultSet.add(new AnnotatedDefaultConfigFileData(data, ConfigRevisionModificationType.DELETED));
        }

        // The result is built from a HashSet, so the array order is unspecified and entries are
        // not grouped by type.
        return resultSet.toArray(new AnnotatedDefaultConfigFileData[0]);
    }

    /**
     * Drops entries whose default version is null or empty, which mark deletions. They are
     * collected first and removed afterwards so the set is not changed while it is being iterated.
     */
    private void removeDeletedItems(Set<DefaultConfigFileData> defaultConfigData) {
        Set<DefaultConfigFileData> itemsToRemove = new HashSet<DefaultConfigFileData>();
        for (DefaultConfigFileData data : defaultConfigData) {
            if (data.getDefaultVersion() == null || data.getDefaultVersion().length() == 0) {
                itemsToRemove.add(data);
            }
        }
        defaultConfigData.removeAll(itemsToRemove);
    }

    /**
     * Retrieves the config files from the restore storage and calls the methods of the
     * implementation of the ConfigFileHandler for each restore file.
     */
    @Override
    public final void retrieveRevision(String revisionId, ConfigFileHandler aConfigFileHandler) throws DataStoreException {

        // Only the tables that storage lists for this revision are visited.
        List<String> tableNames = Arrays.asList(revisionStoreStorage.getTableNamesToRestore(revisionId));
        for (String tableName : tableNames) {
            Set<DefaultConfigFileData> configFileData = revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);
            // getConfigFiles throws IllegalArgumentException for a table name outside its fixed
            // map, which ends the whole walk.
            ConfigFiles configFiles = getConfigFiles(tableName);
            for (final DefaultConfigFileData defaultConfigFileData : configFileData) {
                // An empty version is a deletion marker, and there is no file to look up for it.
                if (defaultConfigFileData.getDefaultVersion().length() == 0) {
                    continue;
                }

                // The lookup is keyed by the entry id through a minimal Identifiable together with
                // the default version; the handler receives whatever get returns, and
                // isHealthyRevision treats null as a missing file.
                ConfigFile configFile = configFiles.get(new Identifiable() {
                    @Override
                    public String getId() {
                        return defaultConfigFileData.getId();
                    }
                }, defaultConfigFileData.getDefaultVersion());
                aConfigFileHandler.handle(tableName, defaultConfigFileData.getId(), defaultConfigFileData.getDefaultVersion(), configFile);
            }
        }
    }

    /**
     * @return number of default config entries that have been restored
     * @throws nl.ixvodex.fews.configmanagement.common.IllegalRevisionIdException
     *         if the revision does not exist
     */
    @Override
    public final int restoreRevision(String revisionId) throws IllegalRevisionIdException, DataStoreException {
        // For each table stored for the revision, deletion markers are dropped from both sides and
        // identical entries are removed. Each remaining revision entry is then written back, and
        // each current entry whose id has no remaining revision entry is deactivated. Example:
        // revision {A v1, B v2} and current {A v1, C v1} give an add of B v2 and a deactivation of
        // C, so the result is 2.
        int restoredEntries = 0;
        ConfigRevisionStoreStorage aRevisionsStoreStorage = dataStore.getRunsStorage().getConfigRevisionStoreStorage();

        // The existence check comes first, so an unknown id fails before any progress is reported
        // or any table is touched.
        if (!isAlreadyInUse(revisionId)) {
            log.error("Cannot restore revision because the revision Id does not exist:" + revisionId);
            throw new IllegalRevisionIdException("Revision id '" + revisionId + "' does not exist and cannot be restored.");
        }
        String[] tableNames = aRevisionsStoreStorage.getTableNamesToRestore(revisionId);
        // Progress goes through ConfigThreadTask's static methods: the length is the number of
        // tables, and the 0-based index is set before each table is processed.
        ConfigThreadTask.setLengthOfTask(tableNames.length);
        for (int i = 0; i < tableNames.length; i++) {
            ConfigThreadTask.setCurrent(i);
            Set<DefaultConfigFileData> someData = aRevisionsStoreStorage.getDefaultConfigForTable(tableNames[i], revisionId);

            // Writes go through ConfigConnection's data source, as in createRevisionCopy.
            DefaultConfigFilesTable defaultConfigFilesTable = new DefaultConfigFilesTable(ConfigConnection.getDataSource(),
                    ConfigFileDetails.getDefaultTableName(tableNames[i]),
                    ConfigFileDetails.getIDName(tableNames[i]));

            Set<DefaultConfigFileData> currentDCFData = defaultConfigFilesTable.getAll();

            // remove empty versions so that if there e.g. is a workingdir version with no version, that one is treated as deleted
            removeDeletedItems(someData);
            removeDeletedItems(currentDCFData);

            // Remove items that are identical
            // Get intersect of current and rev
            Set<DefaultConfigFileData> intersect = new HashSet<DefaultConfigFileData>(someData);
            intersect.retainAll(currentDCFData);
            // Remove intersect from current and revision
            someData.removeAll(intersect);
            currentDCFData.removeAll(intersect);

            //Check and act on the items with different versions
            //When the version is actually not null then add it this can not be a deleted one.
            for (Iterator iter = someData.iterator(); iter.hasNext();) {
                DefaultConfigFileData defaultConfigFileData = (DefaultConfigFileData)iter.next();
                String version = defaultConfigFileData.getDefaultVersion();
                if (version != null && version.length() > 0) {
                    defaultConfigFilesTable.addDefaultConfig(defaultConfigFileData);
                    restoredEntries += 1;
                }
            }
            // Check whether there is something in the current revision that does not exist
            // in the revision being restored.
            for (DefaultConfigFileData configData : currentDCFData) {
                // Matching against the revision remainder means that a current entry whose id was
                // just re-added with the revision's version is not also deactivated; for example,
                // current B v3 against revision B v2 gives one add and no deactivation.
                boolean deactivate = true;
                for (DefaultConfigFileData revisionData : someData) {
                    if (revisionData.getId().equals(configData.getId())) {
                        deactivate = false;
                        break;
                    }
                }
                if (deactivate) {
                    defaultConfigFilesTable.deactivateDefaultConfig(configData.getId());
                    restoredEntries += 1;
                }
            }
        }
        return restoredEntries;
    }

    /**
     * Writes into the revision store every current entry when there is no previous revision.
     * Otherwise it writes only the entries that differ from the previous revision's stored set,
     * and it skips deletion markers for ids that are absent from that set's remainder. Example:
     * previous {A v1, B v1} and current {A v1, B "", C ""} store only B "", because C never
     * existed before.
     */
    private void createRevisionCopy(String revisionId, String previousRevisionId) throws DataStoreException, SQLException {
        ExtendedDataSource dataSource = ConfigConnection.getDataSource();
        Set<String> tableNameSet = ConfigFileDetails.getConfigFileTypes();
        for (Iterator iter = tableNameSet.iterator(); iter.hasNext();) {
            String tableName = (String)iter.next();
            String defaultTableName = ConfigFileDetails.getDefaultTableName(tableName);
            String id = ConfigFileDetails.getIDName(tableName);
            DefaultConfigFilesTable defaultConfigFilesTable = new DefaultConfigFilesTable(dataSource, defaultTableName, id);
            Set<DefaultConfigFileData> someDCFData = defaultConfigFilesTable.getAll();
            if (previousRevisionId == null) {
                // No previous revision: store every current entry in this revision.
                for (DefaultConfigFileData configData : someDCFData) {
                    revisionStoreStorage.addDefaultConfiguration(tableName, revisionId, configData);
                }
            } else {
                Set<DefaultConfigFileData> revisionDCFData = revisionStoreStorage.getDefaultConfigForTable(tableName,
                        previousRevisionId);

                // No need to add intersect
                // Get intersect of current and rev
                Set<DefaultConfigFileData> intersect = new HashSet<DefaultConfigFileData>(revisionDCFData);
                // Entries identical to the previous revision are not copied again, so a revision
                // stores only entries that differ from its predecessor's stored set.
                intersect.retainAll(someDCFData);
                // Remove intersect from current and previous revision
                someDCFData.removeAll(intersect);
                revisionDCFData.removeAll(intersect);

                // items which are in the rev but are currently removed
                // are included in the current list
                // marked with 0Length default Config Version.
                for (DefaultConfigFileData configData : someDCFData) {
                    boolean insert = true;
                    if (configData.getDefaultVersion().length() == 0) {
                        // means this id has been deleted, look whether it existed in the
                        //previous release.
                        insert = false;
                        for (DefaultConfigFileData revisionData : revisionDCFData) {
                            if (revisionData.getId().equals(configData.getId())) {
                                insert = true;
                                break;
                            }
                        }
                    }

                    if (insert) {
                        revisionStoreStorage.addDefaultConfiguration(tableName, revisionId, configData);
                    }
                }
            }
        }

    }

    /**
     * Runs the retrieve of the config files and
     * returns false if one or more filesForDefaultConfig do not have content.
     * This method could take long as it has to go through all entries for the config.
     *
     * @return false if one or more config files could not be retrieved
     */
    @Override
    public boolean isHealthyRevision(String revisionId) throws DataStoreException {

        // An anonymous class cannot assign a local variable, so the result goes through the
        // healthy field; the lock keeps concurrent checks from overwriting each other's result.
        synchronized (healthyLock) {
            healthy = true;
            retrieveRevision(revisionId, new ConfigFileHandler() {
                @Override
                public void handle(String tableName, String configFileId, String version, ConfigFile configFile) {
                    // Only entries that have a version but no resolved file fail the check, and
                    // each one is logged instead of stopping at the first.
                    if (version != null && version.length() > 0 && configFile == null) {
                        log.warn("Could not retrieve configuration file " + configFileId + " (" + version + ") in table " + tableName + " from the datastore.");
                        healthy = false;
                    }
                }
            });
            return healthy;
        }
    }

    /**
     * Maps the fixed table type names to the ConfigFiles collections of the Config that dataStore
     * returns on the first call. The map is reused afterwards, and an unknown name throws
     * IllegalArgumentException.
     */
    public ConfigFiles getConfigFiles(String theTableName) {
        if (tableNameConfigFilesMap == null) {
            Config config = dataStore.getConfig();
            tableNameConfigFilesMap = new HashMap<String, ConfigFiles>(18);
            tableNameConfigFilesMap.put("SystemConfigurations", config.getSystemConfigFiles());
            tableNameConfigFilesMap.put("RegionConfigurations", config.getRegionConfigFiles());
            tableNameConfigFilesMap.put("MapLayers", config.getMapLayerFiles());
            tableNameConfigFilesMap.put("WorkflowFiles", config.getWorkflowFiles());
            tableNameConfigFilesMap.put("ModuleInstanceConfigs", config.getModuleConfigFiles());
            tableNameConfigFilesMap.put("ModuleParameters", config.getModuleParFiles());
            tableNameConfigFilesMap.put("ModuleInstanceDatasets", config.getModuleDataSetFiles());
            tableNameConfigFilesMap.put("DisplayConfigurations", config.getDisplayConfigFiles());
            tableNameConfigFilesMap.put("IdMaps", config.getIdMapFiles());
            tableNameConfigFilesMap.put("UnitConversions", config.getUnitConversionsFiles());
            tableNameConfigFilesMap.put("FlagConversions", config.getFlagConversionsFiles());
            tableNameConfigFilesMap.put("CorrelationTravelTimes", config.getTravelTimesFiles());
            tableNameConfigFilesMap.put("ReportTemplates", config.getReportTemplateFiles());
            tableNameConfigFilesMap.put("ReportImages", config.getReportImageFiles());
            tableNameConfigFilesMap.put("Icons", config.getIconFiles());
            tableNameConfigFilesMap.put("RootConfigFiles", config.getRootConfigFiles());
            tableNameConfigFilesMap.put("CorrelationEventSets", config.getCorrelationEventSetsFiles());
            tableNameConfigFilesMap.put("CoefficientSets", config.getCoefficientSetsFiles());
            tableNameConfigFilesMap.put("ColdStates", config.getColdStatesConfigFiles());
        }

        ConfigFiles res = tableNameConfigFilesMap.get(theTableName);
        if (res == null) {
            throw new IllegalArgumentException("Unkown config file storage type: " + theTableName);
        }
        return res;
    }

    /**
     * Getting the config file content from the file store
     * returns a map with compound key
     * that has the directory of the file type as prefix and the filename as suffix
     * and the config file as value.
     * Files without a known directory or name are skipped.
     */
    @Override
    public Map<CompoundKey<String, String>, ConfigFile> getConfigurationFilesContent(String revisionId) throws Exception {
        Map<CompoundKey<String, String>, ConfigFile> configurationFiles = new HashMap<CompoundKey<String, String>, ConfigFile>();
        // Unlike retrieveRevision, empty-version entries are not skipped here; lookups that return
        // null are dropped by the check below.
        List<String> tableNames = Arrays.asList(revisionStoreStorage.getTableNamesToRestore(revisionId));
        for (String tableName : tableNames) {
            Set<DefaultConfigFileData> configFileData = revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);
            ConfigFiles configFiles = getConfigFiles(tableName);
            String directoryName = ConfigFileDetails.getDirectoryName(tableName);
            for (final DefaultConfigFileData defaultConfigFileData : configFileData) {
                ConfigFile configFile = configFiles.get(new Identifiable() {
                    @Override
                    public String getId() {
                        return defaultConfigFileData.getId();
                    }
                }, defaultConfigFileData.getDefaultVersion());

                if (configFile != null && configFile.getName() != null && directoryName != null) {
                    // The key combines the table type's directory with the file name, so two
                    // entries that resolve to the same directory and name leave only the one
                    // iterated last.
                    configurationFiles.put(new CompoundKey<String, String>(directoryName, configFile.getName()), configFile);
                }
            }
        }

        return configurationFiles;
    }

    @Override
    public boolean hasConfigurationChanged(String revisionId) throws DataStoreException {
        // Any new or changed entry in any table type makes this true.
        return getNumberOfChanges(revisionId) > 0;
    }

}
