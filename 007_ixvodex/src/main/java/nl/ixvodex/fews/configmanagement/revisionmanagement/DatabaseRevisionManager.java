/*
 * Keeps track of which version of each configuration file is active and stores, compares and
 * restores configuration revisions in the database. Revision metadata and per-table file versions
 * are read through the two revision storages built in the constructor. Comparisons between the
 * live config tables and a stored revision either count differences or sort files into unchanged,
 * modified, new and deleted. Edits are tracked in three in-memory maps: the current active
 * versions, a snapshot of the previous ones, and the versions marked for deletion.
 * commitAllUncommitted writes these edits in one transaction, and the maps only reflect the
 * database after initCurrentRevisionBuffer or replaceCurrentRevision has filled them.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configmanagement.CMDefaultConfigFilesTable;
import nl.ixvodex.fews.configmanagement.ConfigConnection;
import nl.ixvodex.fews.configmanagement.ConfigDataAccess;
import nl.ixvodex.fews.configmanagement.ConfigFileDetails;
import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wrapper of {@link ConfigRevisionsStorage} and {@link ConfigRevisionStoreStorage}.
 */
public final class DatabaseRevisionManager {
    public static final Clasz<DefaultConfigFileData> clasz = Clasz.get(DefaultConfigFileData.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Gives access to revision metadata: the latest revision, lookup by id, existence checks and
     * time-range queries.
     */
    private final ConfigRevisionsStorage revisionsStorage;
    /**
     * Gives access to the table names and the per-table file versions that a stored revision
     * contains.
     */
    private final ConfigRevisionStoreStorage revisionStoreStorage;
    private final DataStore dataStore;
    /**
     * Result flag written by the handler inside isHealthyRevision. It is a field because a lambda
     * cannot assign a local variable.
     */
    private Boolean healthy = Boolean.TRUE;

    /**
     * Built lazily by getConfigFiles on first use and then reused. It maps a config table name to
     * the ConfigFiles collection that loads file content for that table.
     */
    private Map<String, ConfigFiles<? extends Identifiable>> tableNameConfigFilesMap = null;
    /**
     * One-entry cache for getRevision. createRevision also sets it to the revision it has just
     * written.
     */
    private ConfigRevisionData storedRevision = null;
    /**
     * Active version per file, keyed by directory name and file key. The accessor methods edit it,
     * commits read it, and createRevision stores it as a revision. The value "uncommitted" marks a
     * version that has not been committed yet.
     */
    private final Map<CompoundKey<String, String>, String> currentRevisionConfigFilesVersionMap = new HashMap<>();
    /**
     * Snapshot of the active versions as they stood before the current edits. Comparing it with
     * the current map shows which files were added, removed or switched to another version.
     */
    private final Map<CompoundKey<String, String>, String> previousRevisionConfigFilesVersionMap = new HashMap<>();
    /**
     * For each file key, the set of versions that are marked for deletion. On commit, every
     * version here gets an expiry mark. An "uncommitted" entry instead leads
     * removeDeletedUncommittedConfigFiles to delete that row.
     */
    private final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesMap = new HashMap<>();
    /**
     * US collator with PRIMARY strength, so comparisons ignore case and accent differences. It is
     * used to order revision keys in createRevision.
     */
    private final Collator collator;

    private ConfigDataAccess dataAccess;

    //~ Constructors .................................................................................................

    public DatabaseRevisionManager(final DataStore dataStore) throws IOException, SQLException {
        super();
        this.dataStore = dataStore;
        // Both storages come from the same RevisionStorageTables, so they read the revision tables
        // of the same data source as the data store.
        final RevisionStorageTables revisionTables = new RevisionStorageTables(dataStore.getDataSource());
        this.revisionStoreStorage = revisionTables.getConfigRevisionStoreStorage();
        this.revisionsStorage = revisionTables.getConfigRevisionsStorage();

        collator = Collator.getInstance(Locale.US);
        // With PRIMARY strength, "Icons" and "icons" compare as equal. A TreeMap that uses
        // CompoundKeyComparator therefore treats such keys as one key.
        collator.setStrength(Collator.PRIMARY);

        dataAccess = new ConfigDataAccess(
                ConfigManagementApplication.getConfigGroupList(), ConfigManagementApplication.getValidationRefsMap());
    }

    //~ Static methods ...............................................................................................

    private static void countChangedRevisionFiles(
            final Map<CompoundKey<String, String>, String> currentRevisionFilesMap,
            final Map<CompoundKey<String, String>, String> previousRevisionFilesMap,
            final int[] unpaired,
            final int[] changedCount
                                                 ) {
        // Groups the version of each key from both maps into one list, current first and previous
        // second. Each map holds a key at most once, so a list has one or two entries. One entry
        // means the key exists in only one map (unpaired). Two unequal entries mean the version
        // changed. For example, current {A:v2, B:v1, C:v1} against previous {A:v1, B:v1} gives A
        // changed and C unpaired, so 1 each.
        final Map<CompoundKey<String, String>, List<String>> revisionFilesMapKeys = new HashMap<>();
        currentRevisionFilesMap.forEach((entryKey, entryVersion) -> revisionFilesMapKeys
                .computeIfAbsent(entryKey, key -> new ArrayList<>())
                .add(entryVersion));
        previousRevisionFilesMap.forEach((entryKey, entryVersion) -> revisionFilesMapKeys
                .computeIfAbsent(entryKey, key -> new ArrayList<>())
                .add(entryVersion));
        revisionFilesMapKeys.values().forEach(defaultConfigFileDatas -> {
            if (defaultConfigFileDatas.size() == 1) {
                unpaired[0]++;
            } else if (!defaultConfigFileDatas.get(0).equals(defaultConfigFileDatas.get(1))) {
                changedCount[0]++;
            }
        });
    }

    /**
     * Sets the synchLevel of the single row identified by file id and version. The table name and
     * id column come from the key's directory name through ConfigFileDetails and are concatenated
     * into the SQL. The values are bound by column name, not by placeholder position.
     */
    private static void updateSynchLevel(
            final ExtendedConnection connection,
            final CompoundKey<String, String> keyEntry,
            final String version,
            final int synchLevel
                                        ) throws SQLException {
        final String directoryName = keyEntry.getKey0();
        final String configFileId = keyEntry.getKey1();
        final String tableName = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
        final String idColumnName = ConfigFileDetails.getIDName(tableName);

        try (ExtendedPreparedStatement pstmt = connection.prepareStatement(
                "UPDATE " + tableName + " SET synchLevel=? WHERE " + idColumnName + " = ? AND version = ?"
        )) {
            pstmt.setString(idColumnName, configFileId);
            pstmt.setString("version", version);
            pstmt.setInt("synchLevel", synchLevel);
            FewsSqlUtils.executeUpdate(pstmt);
        }
    }


    /**
     * For each config table, finds the ids that have uncommitted rows. It first sets the currently
     * active row of each such id inactive, then gives all uncommitted rows of the table
     * newVersion. Doing it in this order means the older active version is switched off before the
     * new one takes over. It runs inside the caller's connection, so nothing is committed here.
     */
    private static void setUncommittedActive(
            final ProgressMonitorPlus progressMonitorPlus,
            final String newVersion,
            final ExtendedConnection connection
                                            ) throws SQLException {
        // The cast picks the project's own Consumer, whose lambda may throw SQLException. A
        // failure on any table therefore reaches the caller's catch and the caller's transaction
        // is not committed.
        CollectionUtils.forEach(
                ConfigFileDetails.getConfigFileTypes(), (Consumer<String>) tableName -> {
                    progressMonitorPlus.setNote("Committing files for " + tableName);
                    final Set<String> ids = new HashSet<>();
                    final String idColumnName = ConfigFileDetails.getIDName(tableName);
                    ConfigDataAccess.getUncommittedConfigFileIds(connection, tableName, ids, idColumnName);
                    for (final String id : ids) {
                        ConfigDataAccess.setCurrentActiveConfigInactive(
                                connection, tableName, idColumnName, id);
                    }
                    ConfigDataAccess.setUncommittedActiveWithNewVersion(newVersion, connection, tableName);
                }
        );
    }

    //~ Methods ......................................................................................................

    /**
     * Create a new revisionset in the database, with the given id and comment. No config files will be copied, it is
     * only remembered which and which version of the config files are active.
     *
     * @param  comment the comment that will be associated with the new revision.
     * @throws DataStoreException if problems occur.
     * @throws SQLException       if problems occur.
     */
    public void createRevision(
            final ExtendedConnection connection,
            final String revisionId,
            final String comment,
            final int configVersion
                              ) throws Exception {
        // Case-only duplicate ids in one directory are rejected before anything is written. In
        // that case the revision is not stored and storedRevision keeps its old value.
        final String duplicateIds = getDuplicatesIgnoreCase(currentRevisionConfigFilesVersionMap.keySet());
        if (duplicateIds != null) {
            log.error(
                    "Cannot create revision because the active files " + duplicateIds
                            + " are duplicates. Please ensure there are no two files active whose file name only differs by case, or which are located in different subdirectories.");
            throw new DataStoreException("duplicate files detected.");
        }
        // The revision records the truncated user id and the current wall-clock time as its
        // creation time.
        final String user = FewsSqlUtils.getTruncatedUserId();
        final ConfigRevisionData revision = new ConfigRevisionData(
                revisionId, System.currentTimeMillis(), user, comment, configVersion
        );
        // Regroups the current map from (directory, file) → version into (table name, version) →
        // file names. The outer map is ordered by the case-insensitive CompoundKeyComparator.
        final Map<CompoundKey<String, String>, TreeSet<String>> defaultConfigFiles = new TreeMap<>(
                new CompoundKeyComparator(collator));
        fillDefaultConfig(defaultConfigFiles, currentRevisionConfigFilesVersionMap);

        final ConfigRevisionSetComplexType configRevisionSet = ConfigRevisionSetsTable.fillConfigRevisionSetComplexType(
                revision, defaultConfigFiles);
        final nl.ixvodex.fews.common.config.ConfigRevisionSetsTable configRevisionSetsTable = new nl.ixvodex.fews.common.config.ConfigRevisionSetsTable(dataStore.getDataSource());
        // Without a connection, the revision set is written on its own. With a connection, it
        // joins the caller's transaction and is only saved when that caller commits.
        if (connection == null) {

            configRevisionSetsTable.addConfigRevisionSet(
                    configRevisionSet, revisionId, user, comment, configVersion);
        } else {
            nl.ixvodex.fews.common.config.ConfigRevisionSetsTable.addConfigRevisionSetWithinTransaction(
                    connection, configRevisionSet, revisionId, user, comment, configVersion);
        }
        storedRevision = revision;
    }

    /**
     * Compares every key with every other key, which takes n² steps. Keys are unique in a set, so
     * a match can only be two ids in the same directory that differ only in case. For example,
     * ("Icons","a.png") and ("Icons","A.png") give "a.png and A.png" or the reverse, depending on
     * the iteration order. Returns null when there is no such pair.
     */
    private static String getDuplicatesIgnoreCase(final Set<CompoundKey<String, String>> keys) {
        for (final CompoundKey<String, String> key1 : keys) {
            final String directory = key1.getKey0();
            final String id = key1.getKey1();
            for (final CompoundKey<String, String> key2 : keys) {
                // key1 != key2 compares references. This stops a key from matching itself, because
                // the inner loop walks the same set.
                if (key1 != key2 && directory.equals(key2.getKey0())
                        && id.equalsIgnoreCase(key2.getKey1())) {
                    return id + " and " + key2.getKey1();
                }
            }
        }
        return null;
    }

    /**
     * Compare the current copy of configuration with the copy stored in the latest revision.
     *
     * @return true if the configuration has been changed.
     * @throws DataStoreException if problems occur.
     * @throws SQLException       if problems occur.
     */
    public boolean hasConfigurationChanged() throws Exception {
        final ConfigRevisionData revData = revisionsStorage.getLatestRevision();
        // If no revision has ever been stored, every current file counts as a change.
        if (revData == null) {
            return true;
        }
        return hasConfigurationChanged(revData.getRevisionId());
    }

    /**
     * @return return the latestRevision of the revision storage.
     * @throws DataStoreException if problems occur.
     * @throws SQLException       if problems occur.
     */
    public ConfigRevisionData getLatestRevision() throws Exception {
        return revisionsStorage.getLatestRevision();
    }

    /**
     * Deletes all revisions stored in the database except for the latest revision stored in the database.
     *
     * @return number of deleted revisions.
     * @throws Exception
     */
    public int removeAllInactiveConfigRevisions() throws Exception {
        int revisionsRemoved = 0;
        // Everything except the latest revision is removed, including revisions that are newer in
        // id order but not the latest by the storage's definition.
        final String latestRevisionId = getLatestRevision().getRevisionId();
        // Only rows of ConfigRevisionSets are deleted. The per-table file version rows are not
        // touched by this statement.
        final String deleteRevisionsSql = "DELETE FROM ConfigRevisionSets WHERE revisionId <> ?";
        try (ExtendedConnection connection = dataStore.getDataSource().getConnection();
             ExtendedPreparedStatement pstmt = connection.prepareStatement(deleteRevisionsSql)) {
            pstmt.setString("revisionId", latestRevisionId);
            // The update count is the number of revision rows removed, and it is returned
            // unchanged after the commit.
            revisionsRemoved = pstmt.executeUpdate();
            log.info("Deleted revisions " + revisionsRemoved);
            FewsSqlUtils.commit(pstmt);

        }

        return revisionsRemoved;
    }

    /**
     * Retrieve the ConfigRevisionData of the given revisionId. If the revision cannot be found or if problems occur, an
     * exception will be thrown.
     *
     * @param  revisionId The revision id to be retrieved.
     * @return The ConfigRevisionData of the given revisionId.
     * @throws DataStoreException if problems occur.
     * @throws SQLException       if problems occur.
     */
    public ConfigRevisionData getRevision(final String revisionId) throws Exception {
        // Reuses the cached revision when the id matches. Otherwise it loads the revision and
        // replaces the cache, so only the last requested revision is kept.
        if (storedRevision == null || !revisionId.equals(storedRevision.getRevisionId())) {
            storedRevision = revisionsStorage.getRevision(revisionId);
        }
        return storedRevision;
    }

    /**
     * Returns the list of revisionId. If not revisions are found, a slim list will be returned (size >= 0).
     *
     * @param  startTime Start time of the period to retrieve.
     * @param  endTime   End time of the period to retrieve.
     * @return Slim list with revisionIds.
     * @throws DataStoreException if problems occur.
     * @throws SQLException       if problems occur.
     */
    public List<String> retrieveRevisionIds(Timestamp startTime, Timestamp endTime) throws Exception {
        final List<String> revisionIds = new ArrayList<>();
        // Ids are returned in the order in which the storage returns the revisions for the time
        // range.
        ConfigRevisionData[] data = revisionsStorage.getRevisions(startTime, endTime);
        for (ConfigRevisionData item : Arrays.asList(data)) {
            revisionIds.add(item.getRevisionId());
        }
        return revisionIds;
    }

    //~ Methods ......................................................................................................

    private int getNumberOfChanges(final String revisionToCompare) throws Exception {
        // Counts the differences between the live default-config tables and a revision, table by
        // table. With no revision id, every current default counts as a change.
        int changedCount = 0;
        for (final String tableName : ConfigFileDetails.getConfigFileTypes()) {
            final String idColumnName = ConfigFileDetails.getIDName(tableName);

            final CMDefaultConfigFilesTable table = new CMDefaultConfigFilesTable(
                    dataStore.getDataSource(), tableName, idColumnName);
            // Reads every current default entry of this table straight from the database.
            final Set<DefaultConfigFileData> currentDefaultConfigs = table.getAll();
            if (revisionToCompare == null) {
                changedCount += currentDefaultConfigs.size();
                continue;
            }

            final Set<DefaultConfigFileData> defaultConfigsInRevision =
                    revisionStoreStorage.getDefaultConfigForTable(tableName, revisionToCompare);

            // Tables whose current set equals the revision set add nothing. Only differing tables
            // are counted in detail.
            if (!currentDefaultConfigs.equals(defaultConfigsInRevision)) {
                final int[] unpaired = new int[] {0};
                final int[] changed = new int[] {0};
                countChangedFiles(currentDefaultConfigs, defaultConfigsInRevision, unpaired, changed);
                changedCount += unpaired[0] + changed[0];
            }
        }
        return changedCount;
    }

    /**
     * Groups revision files first and then current files by file id. A group with one entry is a
     * file that exists on only one side. A group whose first two entries differ is a changed
     * version. Example: revision {a v1, c v1}, current {a v2, b v1} gives a changed, b and c
     * unpaired, so 1 changed and 2 unpaired. Only the first two entries of a group are compared,
     * so a group is counted at most once.
     */
    private static void countChangedFiles(
            final Set<DefaultConfigFileData> currentFiles,
            final Set<DefaultConfigFileData> revisionFiles,
            final int[] unpaired,
            final int[] changedCount
                                         ) {
        final Map<String, ArrayList<DefaultConfigFileData>> defaultConfigFilesOnId = new HashMap<>();
        for (DefaultConfigFileData revisionFile : revisionFiles) {
            defaultConfigFilesOnId.computeIfAbsent(
                    revisionFile.getId(), (Function<String, ArrayList<DefaultConfigFileData>>) id -> new ArrayList<>()
            ).add(revisionFile);
        }
        for (DefaultConfigFileData currentFile : currentFiles) {
            defaultConfigFilesOnId.computeIfAbsent(currentFile.getId(), id -> new ArrayList<>()).add(currentFile);
        }
        defaultConfigFilesOnId.values().forEach(
                defaultConfigFileDatas -> {
                    if (defaultConfigFileDatas.size() == 1) {
                        unpaired[0]++;
                        return;
                    }
                    if (!defaultConfigFileDatas.get(0).equals(defaultConfigFileDatas.get(1))) {
                        changedCount[0]++;
                    }
                }
        );
    }

    /**
     * Sorts the current files of each config table into UNCHANGED, MODIFIED, NEW or DELETED
     * relative to the revision. Files that exist only in the revision are not reported. Example:
     * revision {a v1, b v1}, current {a v2, b v1, c v1} gives b UNCHANGED, a MODIFIED and c NEW.
     */
    public RevisionComparisonResult[] compareToRevision(
            Map<String, Set<DefaultConfigFileData>> currentFilesRelativePath,
            String latestRevisionId
                                                       ) throws Exception {
        final Set<DefaultConfigFileData> unchangedFiles = new HashSet<>();
        final Set<DefaultConfigFileData> changedFiles = new HashSet<>();
        final Set<DefaultConfigFileData> newFiles = new HashSet<>();
        final Set<DefaultConfigFileData> deletedFiles = new HashSet<>();

        for (final String tableName : ConfigFileDetails.getConfigFileTypes()) {

            // The caller's set is copied because the steps below remove entries from it. A table
            // that is missing from the map is treated as empty.
            final Set<DefaultConfigFileData> currentDefaultConfigs =
                    currentFilesRelativePath.get(tableName) != null
                            ? new HashSet<>(currentFilesRelativePath.get(tableName))
                            : new HashSet<DefaultConfigFileData>();

            // A null or empty revision id makes every current file NEW.
            if (latestRevisionId == null || latestRevisionId.isEmpty()) {
                newFiles.addAll(currentDefaultConfigs);
                continue;
            }

            final Set<DefaultConfigFileData> defaultConfigsInRevision =
                    revisionStoreStorage.getDefaultConfigForTable(tableName, latestRevisionId);
            // The intersection holds files with the same id and version on both sides, assuming
            // DefaultConfigFileData equality covers both. They are taken out of both sides so that
            // only differences are left to match by id.
            final Set<DefaultConfigFileData> unchanged = new HashSet<>(defaultConfigsInRevision);
            unchanged.retainAll(currentDefaultConfigs);
            defaultConfigsInRevision.removeAll(unchanged);

            currentDefaultConfigs.removeAll(unchanged);

            unchangedFiles.addAll(unchanged);

            Set<DefaultConfigFileData> changed = new HashSet<>();
            // Each remaining current file is matched by id against the remaining revision files. A
            // hit whose current version is a deleted or inactive marker counts as DELETED, and any
            // other hit counts as MODIFIED.
            for (DefaultConfigFileData currentFile : currentDefaultConfigs) {
                for (DefaultConfigFileData fileInRevision : defaultConfigsInRevision) {
                    if (fileInRevision.getId().equals(currentFile.getId())) {
                        if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(currentFile.getDefaultVersion())) {
                            deletedFiles.add(currentFile);
                        } else {
                            changedFiles.add(currentFile);
                        }
                        changed.add(currentFile);
                    }
                }
            }
            // Current files that had no id match in the revision count as NEW. This includes files
            // whose current version is a deleted marker but which never appeared in the revision.
            currentDefaultConfigs.removeAll(changed);
            newFiles.addAll(currentDefaultConfigs);
        }

        // The results are collected in a HashSet, so the order of the returned array is
        // unspecified.
        Set<RevisionComparisonResult> revisionComparisonResults = new HashSet<>();

        for (final DefaultConfigFileData fileData : unchangedFiles) {
            revisionComparisonResults.add(new RevisionComparisonResult(fileData, ConfigRevisionModificationType.UNCHANGED));
        }
        for (DefaultConfigFileData changedFile : changedFiles) {
            revisionComparisonResults.add(new RevisionComparisonResult(changedFile, ConfigRevisionModificationType.MODIFIED));
        }
        for (final DefaultConfigFileData newFile : newFiles) {
            revisionComparisonResults.add(new RevisionComparisonResult(newFile, ConfigRevisionModificationType.NEW));
        }
        for (final DefaultConfigFileData deletedFile : deletedFiles) {
            revisionComparisonResults.add(new RevisionComparisonResult(deletedFile, ConfigRevisionModificationType.DELETED));
        }
        return revisionComparisonResults.toArray(new RevisionComparisonResult[revisionComparisonResults.size()]);
    }

    /**
     * Collects the entries first and removes them afterwards, because removing from the set while
     * iterating over it would throw ConcurrentModificationException.
     */
    private static void removeDeletedItems(Set<DefaultConfigFileData> configFiles) {
        final Set<DefaultConfigFileData> itemsToRemove = new HashSet<>();
        for (final DefaultConfigFileData currentConfig : configFiles) {
            if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(currentConfig.getDefaultVersion())) {
                itemsToRemove.add(currentConfig);
            }
        }
        configFiles.removeAll(itemsToRemove);
    }


    /**
     * Loops over the revision contained in the database and invoke the given file handler for each config file that is
     * not deleted or inactive.
     *
     * @param  revisionId     the revisionId of the revision, of which the config files should be handled.
     * @param  revisionFileHandler the handler to be invoked for each retrieved file.
     * @throws Exception if a config type in the revision is unknown or if problems occur.
     */
    public void retrieveRevision(
            final String revisionId,
            final ConfigFileHandler revisionFileHandler
                                ) throws Exception {
        // Like getConfigurationFilesContent, this skips ActionConfigurations; unlike it, this also
        // skips deleted or inactive versions. The handler still receives a null file when the version cannot be
        // loaded, and isHealthyRevision depends on that.
        final String[] tablesNames = revisionStoreStorage.getTableNamesToRestore(revisionId);
        // The table list comes from the revision itself, so tables that exist now but not in the
        // revision are not visited.
        final List<String> tableNamesList = Arrays.asList(tablesNames);
        for (final String tableName : tableNamesList) {
            //ActionConfigurations are skipped
            if (TextUtils.equals("ActionConfigurations", tableName)) {
                continue;
            }
            final Set<DefaultConfigFileData> defaultConfigsInRevision =
                    revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);
            ConfigFiles<? extends Identifiable> configFiles;
            try {
                // getConfigFiles throws IllegalArgumentException for table names it has no mapping
                // for. That exception is wrapped here with the table name.
                configFiles = getConfigFiles(tableName);
            } catch (IllegalArgumentException e) {
                throw new Exception("Could not retrieve revision due to unknown config type present " + tableName, e);
            }
            for (final DefaultConfigFileData revisionFile : defaultConfigsInRevision) {
                final String version = revisionFile.getDefaultVersion();
                if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(version)) {
                    continue;
                }
                final String configFileId = revisionFile.getId();
                // Content is loaded through the data store's ConfigFiles for this id and version.
                // The handler is called even when nothing was found.
                final ConfigFile file = configFiles.get(configFileId, version);
                revisionFileHandler.handle(tableName, configFileId, version, file);
            }
        }
    }

    /**
     * restore the current config tables with those from the revision. Only returns when the complete revision has been
     * restored.
     *
     * @param  resetRevisionId The revision to be restored. If it does not exist, an exception will be thrown.
     * @return number of changes applied to restore the data with revisionId.
     * @throws DataStoreException if there are problems while restoring the revision.
     * @throws SQLException       if there are problems while restoring the revision.
     */
    public int restoreRevision(final String resetRevisionId) throws Exception {
        // A local storage is built here and hides the field of the same name, so this method reads
        // through its own RevisionStorageTables instance.
        final ConfigRevisionStoreStorage revisionStoreStorage = new RevisionStorageTables(
                dataStore.getDataSource()).getConfigRevisionStoreStorage();

        // Checking that the id exists first means an unknown id fails before any table is changed.
        if (!revisionsStorage.isExistingRevisionId(resetRevisionId)) {
            log.error("Cannot restore revision because the revision Id does not exist:" + resetRevisionId);
            throw new DataStoreException("Revision id '" + resetRevisionId
                    + "' does not exist and cannot be restored.");
        }

        final String[] tableNames = revisionStoreStorage.getTableNamesToRestore(resetRevisionId);
        // Progress is reported as the index of the table out of the number of tables in the
        // revision.
        ConfigThreadTask.setLengthOfTask(tableNames.length);
        int changedCount = 0;
        for (int i = 0; i < tableNames.length; i++) {
            ConfigThreadTask.setCurrent(i);
            final String tableName = tableNames[i];
            final Set<DefaultConfigFileData> defaultConfigsInRevision =
                    revisionStoreStorage.getDefaultConfigForTable(tableName, resetRevisionId);

            // The table is opened on ConfigConnection's data source, not on the one from
            // dataStore.
            final CMDefaultConfigFilesTable table = new CMDefaultConfigFilesTable(
                    ConfigConnection.getDataSource(), tableName, ConfigFileDetails.getIDName(tableName));

            final Set<DefaultConfigFileData> currentDefaultConfigs = table.getAll();

            //Filter out the files that are marked as deleted, these should not be added back and should also
            //not be marked as deleted again.
            removeDeletedItems(defaultConfigsInRevision);
            removeDeletedItems(currentDefaultConfigs);

            //Find files that are present in current and in revision with the same version. These files do not need to be restored.
            final Set<DefaultConfigFileData> unchanged = new HashSet<>(defaultConfigsInRevision);
            unchanged.retainAll(currentDefaultConfigs);
            defaultConfigsInRevision.removeAll(unchanged);
            currentDefaultConfigs.removeAll(unchanged);

            //for every file in the revision, set the correct version as active.
            for (final DefaultConfigFileData currentFileInRevision : defaultConfigsInRevision) {
                if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(currentFileInRevision.getDefaultVersion())) {
                    continue;
                }
                // Any version currently active for this id is deactivated before the revision's
                // version is made the default. A file present in both with different versions
                // therefore ends with only the revision's version set.
                table.deactivateDefaultConfig(currentFileInRevision.getId());
                table.setConfigDefault(currentFileInRevision);
                changedCount++;
            }
            //for every file in the current config that is not found in the revision restore, mark it as deactivated.
            for (final DefaultConfigFileData currentFile : currentDefaultConfigs) {
                // Current files whose id still appears among the revision files were already
                // handled by the previous loop. Only ids with no revision entry are deactivated.
                // This includes files that the revision marks as deleted, because those were
                // filtered out above. Example: revision {a v1, b v3}, current {a v2, b v3, c v1}
                // gives b unchanged, a switched to v1 and c deactivated, so 2 is returned.
                if (!isDeactivate(defaultConfigsInRevision, currentFile)) {
                    continue;
                }
                table.deactivateDefaultConfig(currentFile.getId());
                changedCount++;
            }
        }
        return changedCount;
    }

    /**
     * Returns true when no revision file has the same id, found by a linear scan.
     */
    private static boolean isDeactivate(
            final Set<DefaultConfigFileData> defaultConfigsInRevision,
            final DefaultConfigFileData file
                                       ) {
        for (final DefaultConfigFileData fileInRevision : defaultConfigsInRevision) {
            if (fileInRevision.getId().equals(file.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns (directory, file) → version into (table name, version) → file names. For example,
     * (dir, "x") → "1" and (dir, "y") → "1" become one key (table of dir, "1") mapped to {"x",
     * "y"}. The inner sets use natural String order.
     */
    private static void fillDefaultConfig(
            final Map<CompoundKey<String, String>, TreeSet<String>> configFilesByTable,
            final Map<CompoundKey<String, String>, String> defaultConfigFiles
                                         ) {
        defaultConfigFiles.forEach(
                (configFileDetails, version) -> configFilesByTable.computeIfAbsent(
                        new CompoundKey<>(
                                ConfigFileDetails.getTableNameFromDirectoryName(configFileDetails.getKey0()),
                                version
                        ),
                        table -> new TreeSet<>()
                ).add(configFileDetails.getKey1())
        );
    }

    /**
     * Retrieves all files in the database revision to verify that the configuration in the database is not corrupt.
     *
     * @param  revisionId the revisionId to be checked.
     * @return boolean true if all config files can be retrieved, false if at least one file cannot be retrieved.
     * @throws DataStoreException when anything goes wrong while retrieving files from the datastore.
     */
    public boolean isHealthyRevision(final String revisionId) throws Exception {
        // Locking on this instance stops two concurrent checks from resetting or reading each
        // other's shared healthy flag. The flag starts at TRUE for every call.
        synchronized (this) {
            healthy = Boolean.TRUE;
            retrieveRevision(
                    revisionId, (tableName, configFileId, version, file) -> {
                        // A missing file does not stop the walk. Every missing file is logged and
                        // the flag only ever moves to FALSE.
                        if (!DefaultConfigFileData.isDeletedOrInactiveFileVersion(version) && file == null) {
                            log.warn(
                                    "Could not retrieve configuration file " + configFileId + " (" + version
                                            + ") in table " + tableName + " from the datastore.");
                            healthy = Boolean.FALSE;
                        }
                    }
            );
            return healthy;
        }
    }

    /**
     * Resolves a config table name to its file collection. The map is filled once from
     * dataStore.getConfig() and then reused by every call.
     */
    private ConfigFiles<? extends Identifiable> getConfigFiles(final String configFileTypeName) {
        // ActionConfigurations has no entry here. Both callers skip that table before calling this
        // method.
        if (tableNameConfigFilesMap == null) {
            final Config config = dataStore.getConfig();

            tableNameConfigFilesMap = new HashMap<>(18);
            tableNameConfigFilesMap.put("SystemConfigurations", config
                    .getSystemConfigFiles());
            tableNameConfigFilesMap.put("RegionConfigurations", config
                    .getRegionConfigFiles());
            tableNameConfigFilesMap.put("MapLayers", config
                    .getMapLayerFiles());
            tableNameConfigFilesMap.put("WorkflowFiles", config
                    .getWorkflowFiles());
            tableNameConfigFilesMap.put("ModuleInstanceConfigs", config
                    .getModuleConfigFiles());
            tableNameConfigFilesMap.put("ModuleParameters", config
                    .getModuleParFiles());
            tableNameConfigFilesMap.put("ModuleInstanceDatasets", config
                    .getModuleDataSetFiles());
            tableNameConfigFilesMap.put("DisplayConfigurations", config
                    .getDisplayConfigFiles());
            tableNameConfigFilesMap.put("IdMaps", config
                    .getIdMapFiles());
            tableNameConfigFilesMap.put("UnitConversions", config
                    .getUnitConversionsFiles());
            tableNameConfigFilesMap.put("FlagConversions", config
                    .getFlagConversionsFiles());
            tableNameConfigFilesMap.put("CorrelationTravelTimes", config
                    .getTravelTimesFiles());
            tableNameConfigFilesMap.put("ReportTemplates", config
                    .getReportTemplateFiles());
            tableNameConfigFilesMap.put("ReportImages", config
                    .getReportImageFiles());
            tableNameConfigFilesMap.put("Icons", config
                    .getIconFiles());
            tableNameConfigFilesMap.put("RootConfigFiles", config
                    .getRootConfigFiles());
            tableNameConfigFilesMap.put("CorrelationEventSets", config
                    .getCorrelationEventSetsFiles());
            tableNameConfigFilesMap.put("CoefficientSets", config
                    .getCoefficientSetsFiles());
            tableNameConfigFilesMap.put("ColdStates", config
                    .getColdStatesConfigFiles());
            tableNameConfigFilesMap.put("PiServiceConfigurations", config
                    .getPiServiceConfigFiles());
            tableNameConfigFilesMap.put("PiClientConfigurations", config
                    .getPiClientConfigFiles());

        }
        final ConfigFiles<? extends Identifiable> result = tableNameConfigFilesMap
                .get(configFileTypeName);
        // An unknown name throws IllegalArgumentException instead of returning null, so callers
        // never get a null collection.
        if (result == null) {
            throw new IllegalArgumentException("Unknown config file storage type: " + configFileTypeName);
        }
        return result;
    }

    /**
     * Retrieve all files of the given revision, returning the content of all files of the revision as a map mapping
     * paths to configfiles.
     *
     * @param  revisionId The revision id of the revision selected to retrieve files for.
     * @return map mapping paths to configfiles.
     * @throws Exception when revisionManager cannot retrieve the contents of the wanted revision.
     */
    public Map<CompoundKey<String, String>, ConfigFile> getConfigurationFilesContent(final String revisionId)
            throws Exception {
        // Unlike retrieveRevision, this method does not skip deleted or inactive versions. Any
        // version for which content can be loaded is included.
        Map<CompoundKey<String, String>, ConfigFile> items = new HashMap<>();
        final String[] tablesNames = revisionStoreStorage.getTableNamesToRestore(revisionId);
        for (final String tableName : Arrays.asList(tablesNames)) {
            //ActionConfigurations are skipped
            if (TextUtils.equals("ActionConfigurations", tableName)) {
                continue;
            }
            final Set<DefaultConfigFileData> defaultConfigsInRevision =
                    revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);
            final ConfigFiles<? extends Identifiable> configFiles = getConfigFiles(tableName);
            // Entries are keyed by directory name and the file's name, not the revision's file id.
            // Tables without a directory name contribute nothing.
            final String directoryName = ConfigFileDetails.getDirectoryName(tableName);
            for (final DefaultConfigFileData revisionFile : defaultConfigsInRevision) {
                final String configFileId = revisionFile.getId();
                final ConfigFile file = configFiles.get(configFileId, revisionFile.getDefaultVersion());
                // Files that cannot be loaded or that have no name are left out. If two files
                // share a directory and name, the one put last replaces the earlier one.
                if (file != null && file.getName() != null && directoryName != null) {
                    items.put(new CompoundKey<>(directoryName, file.getName()), file);
                }
            }
        }
        return items;
    }

    /**
     * Compare the current copy of configuration with the copy stored in the given revision.
     *
     * @param  revisionId the revision to be compared
     * @return true if the configuration has been changed.
     * @throws DataStoreException if problems occur.
     * @throws SQLException       if problems occur.
     */
    public boolean hasConfigurationChanged(final String revisionId) throws Exception {
        // Any nonzero count of unpaired or changed files counts as a change.
        return getNumberOfChanges(revisionId) > 0;
    }

    /**
     * Fills the current and previous revision maps with the versions of the config files in the latest revision,
     * keyed by directory name and file name.
     */
    public void initCurrentRevisionBuffer() {
        // Entries are added on top of whatever the two maps already hold, because neither map is
        // cleared first. Any failure is rethrown unchecked.
        try {
            final ConfigRevisionData latestRevision = getLatestRevision();
            if (latestRevision != null) {
                String latestRevisionId = latestRevision.getRevisionId();
                log.info("Getting latest/current revision from data store: " + latestRevisionId);
                log.info("Latest/current revision creation date: " + new Date(latestRevision.getCreationTime()));
                log.info("Latest/current revision comment: " + latestRevision.getCommentText());
                // The version recorded for each file is the one stored on the loaded file content,
                // keyed as in getConfigurationFilesContent.
                getConfigurationFilesContent(latestRevisionId).forEach(
                        (keyEntry, file) -> currentRevisionConfigFilesVersionMap.put(
                                keyEntry, file.getVersion()));
                // Both maps start with the same content, so a new session reports no changes until
                // the current map is edited.
                previousRevisionConfigFilesVersionMap.putAll(currentRevisionConfigFilesVersionMap);
                log.info("Latest/current revision size: " + currentRevisionConfigFilesVersionMap.size());
            } else {
                // Without a stored revision, the maps are left as they were.
                log.info("No latest/current revision found in data store");
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to get latest revision from data store", e);
        }
    }

    /**
     * Counts version changes between the current and previous maps plus the keys that have
     * deletions pending. With none, it returns false without asking. Otherwise it returns true
     * unless the user answers yes, so closing the dialog also returns true.
     */
    public boolean checkForConfigChanges(final ConfigurationManagementGui core) {
        final int count = getChangedRevisionFilesCount() + deletedConfigFilesMap.size();
        if (count == 0) {
            return false;
        }

        return JOptionPane.showOptionDialog(
                core, count
                        + " config changes detected that will be lost when exiting. Are you sure you want to close FEWS without saving all?",
                App.getProduct(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                null
        ) != JOptionPane.YES_OPTION;
    }

    /**
     * Sums unpaired and changed keys between the current and previous maps. Because only the sum
     * is returned, the order of the two counter arguments does not matter. Example: previous
     * {A:v1, B:v1}, current {A:v2, B:v1, C:uncommitted} gives 2.
     */
    public int getChangedRevisionFilesCount() {
        final int[] changed = new int[] {0};
        final int[] unpaired = new int[] {0};
        countChangedRevisionFiles(
                currentRevisionConfigFilesVersionMap, previousRevisionConfigFilesVersionMap, changed, unpaired);
        return changed[0] + unpaired[0];
    }

    /**
     * For each key whose current version differs from its previous one, the previous version's row
     * gets synchLevel 0 and the new version's row gets synchLevel 11. A key with no previous
     * version only gets the 11 update.
     */
    public void changeDefaultConfigs(final ExtendedConnection connection) throws SQLException {
        //first set the currentActiveConfigFiles values to synchLevels so that they will be exported correctly
        CollectionUtils.forEach(
                currentRevisionConfigFilesVersionMap, (BiConsumer<CompoundKey<String, String>, String>) (keyEntry, version) -> {
                    final String previousVersion = previousRevisionConfigFilesVersionMap.get(keyEntry);
                    if (TextUtils.equals(previousVersion, version)) {
                        return;
                    }
                    // A key that is new in the current map has no earlier row to reset.
                    if (previousVersion != null) {
                        updateSynchLevel(connection, keyEntry, previousVersion, 0);
                    }
                    updateSynchLevel(connection, keyEntry, version, 11);
                }
        );
    }

    /**
     * Keys that are in the previous map but no longer in the current map get synchLevel 0 on their
     * previous version's row. The rows themselves stay in the table.
     */
    public void deactivateMissingConfigs(final ExtendedConnection connection) throws SQLException {
        CollectionUtils.forEach(
                previousRevisionConfigFilesVersionMap,
                (BiConsumer<CompoundKey<String, String>, String>) (keyEntry, version) -> {
                    // Only keys that disappeared from the current map are affected. Version
                    // switches are handled by changeDefaultConfigs.
                    if (currentRevisionConfigFilesVersionMap.containsKey(keyEntry)) {
                        return;
                    }

                    final String directoryName = keyEntry.getKey0();
                    final String configFileId = keyEntry.getKey1();
                    final String tableName = ConfigFileDetails
                            .getTableNameFromDirectoryName(directoryName);
                    final String idColumnName = ConfigFileDetails.getIDName(tableName);

                    try (ExtendedPreparedStatement pstmt = connection.prepareStatement(
                            "UPDATE " + tableName + " SET synchLevel=? WHERE " + idColumnName
                                    + " = ? AND version = ?"
                    )) {
                        pstmt.setString(idColumnName, configFileId);
                        pstmt.setString("version", version);
                        pstmt.setInt("synchLevel", 0);
                        FewsSqlUtils.executeUpdate(pstmt);
                    }
                }
        );
    }

    /**
     * Writes all pending edits in one transaction. It returns false if any step fails, and in that
     * case the in-memory maps are left unchanged.
     */
    public boolean commitAllUncommitted(
            final ProgressMonitorPlus progressMonitorPlus,
            final String newVersion
                                       ) {
        final ExtendedDataSource dataSource = ConfigConnection.getDataSource();
        progressMonitorPlus.setMaximum(ConfigFileDetails.getConfigFileTypes().size());
        //We commit files in one transaction so that partial updates do not occur

        final long lastSynchTime;
        try (ExtendedConnection connection = dataSource.getConnection()) {
            // The transaction start time is captured before any work. It is used afterwards as the
            // modification time stamped on the config tables.
            lastSynchTime = connection.getTransactionStartTime();
            // Both synch-level steps compare the current and previous maps. They run before
            // setUncommittedActive, while the rows still carry the "uncommitted" version that the
            // maps refer to.
            deactivateMissingConfigs(connection);
            changeDefaultConfigs(connection);
            setUncommittedActive(progressMonitorPlus, newVersion, connection);
            // Each version listed as deleted for a key gets an expiry mark in that key's table.
            CollectionUtils.forEach(
                    getDeletedConfigFilesMap(),
                    (BiConsumer<CompoundKey<String, String>, Set<String>>) (keyEntry, versions) -> {
                        final String directoryName = keyEntry.getKey0();
                        final String configFileId = keyEntry.getKey1();
                        final String tableName = ConfigFileDetails
                                .getTableNameFromDirectoryName(directoryName);
                        final String idColumnName = ConfigFileDetails.getIDName(tableName);
                        CollectionUtils.forEach(
                                versions,
                                version -> ConfigDataAccess.markByExpiryTime(
                                        connection, tableName, configFileId, idColumnName, version)
                        );
                    }
            );
            // Nothing written above is committed before this point, so a failure in any earlier
            // step leaves the database as it was.
            connection.commit();

        } catch (SQLException e) {
            log.error("Failed committing all uncommitted config due to \n" + e.getMessage(), e);
            return false;
        }
        // The data has already been committed by now, so a failure while touching the modification
        // times is only logged and does not change the return value.
        try {
            //update the local modification time of the config tables with the start time of the commit transaction
            CollectionUtils.forEach(
                    FewsSqlUtils.CONFIG_TABLES, (Consumer<String>) tableName -> {
                        FewsSqlUtils.touchLocalModificationTimeUninterruptible(dataSource, lastSynchTime, tableName);
                    }
            );
        } catch (SQLException e) {
            //Just log, synch is optional.
            log.error(
                    "Failed to touch local modification time, when synchronisation is enabled this will postpone synchronisation of configuration.");
        }
        // From here on the in-memory state follows the committed database. Pending deletions are
        // dropped, and "uncommitted" entries in the current map take the new version. The previous
        // map is not touched here.
        deletedConfigFilesMap.clear();
        replaceAllCurrentUncommittedWithNewVersion(newVersion);
        // Check that no "uncommitted" value is left after the replacement. If one is, an
        // IllegalStateException is thrown even though the database commit succeeded.
        if (currentRevisionConfigFilesVersionMap.containsValue("uncommitted")) {
            final String message =
                    "Replacing uncommitted config with new version failed";
            log.error(message);
            throw new IllegalStateException(
                    "Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
        }
        return true;
    }

    /**
     * Builds a version string from the user name, a semicolon and the next value of
     * ConfigRevisionSetsIdSequence, for example "user1;42". If the sequence query fails, it
     * returns null.
     */
    public String getNewConfigVersion(final String username) {
        final Long val;
        try {
            val = dataStore.getDataSource().getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
            return username + ";" + val;
        } catch (SQLException e) {
            log.error("Could not retrieve new revision version from dataStore");
        }
        return null;
    }

    /**
     * Returns the files from the given map that have no row with the same id and version expiring
     * more than one day after the query's transaction start. A file with a database error counts
     * as missing too. Each file opens its own connection.
     */
    Map<CompoundKey<String, String>, String> getMissingConfigs(Map<CompoundKey<String, String>, ConfigFile> currentFiles) {
        final Map<CompoundKey<String, String>, String> missingConfigs = new HashMap<>();
        currentFiles.forEach(
                (keyEntry, file) -> {
                    final String directoryName = keyEntry.getKey0();
                    final String configFileId = keyEntry.getKey1();
                    final String tableName = ConfigFileDetails
                            .getTableNameFromDirectoryName(directoryName);
                    final String idColumnName = ConfigFileDetails.getIDName(tableName);
                    final String sql = "SELECT "
                            + idColumnName
                            + " FROM "
                            + tableName
                            + " WHERE "
                            + idColumnName
                            + " = ? AND version = ? AND expiryTime > ?";
                    final String version = file.getVersion();
                    try (final ExtendedConnection con = dataStore.getDataSource().getConnection();
                         final ExtendedPreparedStatement select = con.prepareStatement(sql)) {
                        // Example: with a transaction start time T, a row that expires at T + 2
                        // days counts as present, while one expiring at T + 1 hour counts as
                        // missing.
                        final long time = con.getTransactionStartTime();
                        select.setString(idColumnName, configFileId);
                        select.setString("version", version);
                        // one day after the transaction start time
                        select.setTimestamp("expiryTime", time + 24 * 60 * 60 * 1000L);
                        try (final ExtendedResultSet rs = select.executeQuery()) {
                            // A single matching row is enough for the file to count as present.
                            if (rs.next()) {
                                return;
                            }
                        }
                        missingConfigs.put(keyEntry, version);
                        log.info("Config file not present in database anymore: " + directoryName + "/" + configFileId
                                + " with version " + version);
                    } catch (SQLException e) {
                        // A query failure adds the file to the missing map just as a missing row
                        // does, so the result cannot tell the two cases apart.
                        missingConfigs.put(keyEntry, version);
                        log.error(
                                "Error retrieving " + directoryName + "/" + configFileId + " with version " + version
                                        + " due to " + e.getMessage(), e);
                    }
                }
        );
        return missingConfigs;
    }

    /**
     * For each key with a pending deletion of its "uncommitted" version, deletes that row from its
     * table and commits each file on its own. A failure for one file is logged and the loop goes
     * on to the next.
     */
    public void removeDeletedUncommittedConfigFiles() {
        CollectionUtils.forEach(
                getDeletedUncommittedConfigFiles(), (Consumer<CompoundKey<String, String>>) keyEntry -> {
                    final String directoryName = keyEntry.getKey0();
                    final String configFileId = keyEntry.getKey1();
                    final String tableName = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
                    final String idColumnName = ConfigFileDetails.getIDName(tableName);
                    final String version = "uncommitted";
                    final String sql = "DELETE FROM " + tableName + " WHERE " + idColumnName + " = ? AND version = ? ";
                    try (final ExtendedConnection con = dataStore.getDataSource().getConnection();
                         final ExtendedPreparedStatement select = con.prepareStatement(sql)) {
                        select.setString(idColumnName, configFileId);
                        select.setString("version", version);
                        select.execute();
                        // Each delete is committed on its own connection, so files deleted earlier
                        // stay deleted even if a later delete fails.
                        con.commit();
                    } catch (SQLException e) {
                        log.error("Unable to delete uncommitted file " + configFileId + " due to " + e
                                .getMessage(), e);
                    }
                }
        );
        // "uncommitted" is removed from every pending version set, even for keys whose delete
        // failed. Keys whose only pending version was "uncommitted" stay in the map with an empty
        // set.
        deletedConfigFilesMap.forEach((keyEntry, versions) -> versions.remove("uncommitted"));
    }

    /**
     * Rebuilds a revision set from the per-table version rows of an existing revision. It groups
     * file names under (table name, version), using the same comparator and case-insensitive name
     * sets as the revision keys.
     */
    public ConfigRevisionSetComplexType migrateOldStyleRevisionToCastorConfig(
            final ConfigRevisionData configRevisionData
                                                                             ) throws Exception {
        final Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);
        final Map<CompoundKey<String, String>, TreeSet<String>> revisionFiles = new TreeMap<>(
                new CompoundKeyComparator(collator));
        log.info("Export of config files for revision " + configRevisionData.getRevisionId() + " started.");
        retrieveRevision(
                configRevisionData.getRevisionId(), (tableName, configFileId, version, file) -> {
                    if (file == null && log.isDebugEnabled()) {
                        log.debug(
                                "Including missing config file in migrated ConfigRevisionSet: tableName: " + tableName
                                        + ", version: " + version + ", configFileId: " + configFileId);
                    }
                    // Files whose content cannot be loaded are still included, under their config
                    // file id instead of the loaded file's name. Because the name set uses the
                    // PRIMARY collator, names that differ only in case end up as one entry.
                    revisionFiles.computeIfAbsent(
                            new CompoundKey<>(tableName, version), k -> new TreeSet<>(collator)).add(
                            file == null ? configFileId : file.getName());
                }
        );
        return ConfigRevisionSetsTable.fillConfigRevisionSetComplexType(configRevisionData, revisionFiles);
    }

    /**
     * Read-only view of the live map: later edits through this class show up in the returned map.
     */
    public Map<CompoundKey<String, String>, String> getCurrentRevisionConfigFilesVersionMap() {
        return Collections.unmodifiableMap(currentRevisionConfigFilesVersionMap);
    }

    /**
     * Returns the version that was removed, or null if the key was absent.
     */
    public String removeFromCurrentRevision(final CompoundKey<String, String> key) {
        return currentRevisionConfigFilesVersionMap.remove(key);
    }

    /**
     * Adds or overwrites the key and returns the version it replaced, or null.
     */
    public String addToCurrentRevision(final CompoundKey<String, String> key, final String version) {
        return currentRevisionConfigFilesVersionMap.put(key, version);
    }

    public String getCurrentActiveVersion(final CompoundKey<String, String> key) {
        return currentRevisionConfigFilesVersionMap.get(key);
    }

    public String getPreviousActiveVersion(final CompoundKey<String, String> key) {
        return previousRevisionConfigFilesVersionMap.get(key);
    }

    /**
     * Map.replace only acts when the key is already present. An absent key is not added.
     */
    public void replaceCurrentActiveVersion(final CompoundKey<String, String> key, final String version) {
        currentRevisionConfigFilesVersionMap.replace(key, version);
    }

    /**
     * Every "uncommitted" value becomes newVersion. Other values and the previous map stay as they
     * are.
     */
    public void replaceAllCurrentUncommittedWithNewVersion(final String newVersion) {
        currentRevisionConfigFilesVersionMap.replaceAll((key, val) -> TextUtils.equals(val, "uncommitted") ? newVersion : val);
    }

    /**
     * Makes the current state the new baseline, after which getChangedRevisionFilesCount returns 0
     * until the next edit.
     */
    public void replacePreviousRevisionWithCurrent() {
        previousRevisionConfigFilesVersionMap.clear();
        previousRevisionConfigFilesVersionMap.putAll(currentRevisionConfigFilesVersionMap);
    }

    /**
     * Read-only view of the outer map only. The version sets inside it can still be changed
     * through addToDeletedFiles and removeDeletedUncommittedConfigFiles.
     */
    public Map<CompoundKey<String, String>, Set<String>> getDeletedConfigFilesMap() {
        return Collections.unmodifiableMap(deletedConfigFilesMap);
    }

    /**
     * Versions are kept in a set, so marking the same version twice records it once.
     */
    public void addToDeletedFiles(final CompoundKey<String, String> fileKey, final String version) {
        deletedConfigFilesMap.computeIfAbsent(fileKey, key -> new HashSet<>());
        deletedConfigFilesMap.get(fileKey).add(version);
    }

    public void clearDeletedConfigFilesMap() {
        deletedConfigFilesMap.clear();
    }

    /**
     * Key count minus the number of "uncommitted" entries. For example, keys A:{v1} and
     * B:{uncommitted} give 2 − 1 = 1.
     */
    public int getDeletedConfigFilesSize() {
        final int uncommittedCount = getDeletedUncommittedCount();
        return deletedConfigFilesMap.size() - uncommittedCount;
    }

    /**
     * Each version set holds "uncommitted" at most once, so this equals the number of keys that
     * have an uncommitted deletion pending.
     */
    public int getDeletedUncommittedCount() {
        final Collection<Set<String>> values = deletedConfigFilesMap.values();
        final AtomicInteger count = new AtomicInteger();
        values.forEach(
                versions -> count.addAndGet(
                        CollectionUtils.count(
                                versions, string -> "uncommitted".equals(string)
                        )
                )
        );
        return count.get();
    }

    /**
     * Returns the keys whose pending deletions include the "uncommitted" version, in the map's
     * iteration order.
     */
    public List<CompoundKey<String, String>> getDeletedUncommittedConfigFiles() {
        final List<CompoundKey<String, String>> uncommitedKeys = new ArrayList<>();
        deletedConfigFilesMap.forEach(
                (nonUncommitedCompoundKey, versions) -> {
                    if (versions.contains("uncommitted")) {
                        uncommitedKeys.add(nonUncommitedCompoundKey);
                    }
                }
        );
        return uncommitedKeys;
    }

    /**
     * Drops all current entries and rebuilds the map from the version on each loaded file. The
     * previous map and pending deletions are left as they are.
     */
    public void replaceCurrentRevision(final Map<CompoundKey<String, String>, ConfigFile> configFileMap) {
        currentRevisionConfigFilesVersionMap.clear();
        configFileMap.forEach(
                (key, file) -> currentRevisionConfigFilesVersionMap.put(key, file.getVersion()));
    }

    /**
     * Aligns the synchLevel column with the current map, table by table, in one transaction. Rows
     * with level 11 that are not the current version go to 0. Current versions that lack level 11
     * go to 11. A failure is only logged, and no change is committed.
     */
    public void repairSynchLevels(final ProgressMonitorPlus progressMonitorPlus) {
        try (final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection()) {
            CollectionUtils.forEach(
                    ConfigFileDetails.getConfigFileTypes(),
                    (Consumer<String>) tableName -> {
                        if (TextUtils.equalsIgnoreCase(tableName, "ActionConfigurations")) {
                            //ActionConfigurations are skipped, no synch level is set on these files.
                            return;
                        }
                        progressMonitorPlus.setNote(
                                "Checking if synch levels need to be fixed for " + tableName);
                        final String directoryName = ConfigFileDetails.getDirectoryName(tableName);
                        final String idColumnName = ConfigFileDetails.getIDName(tableName);
                        // These (id, version) pairs hold synchLevel 11 in the table now. They are
                        // read once and used by both passes below.
                        final Set<Box<String, String>> currentSynchLevel11Files = ConfigDataAccess
                                .getAllSynchLevel11ConfigFiles(
                                        connection, tableName, idColumnName);
                        final Set<Box<String, String>> invalidSynchLevel11Files = new HashSet<>();
                        for (final Box<String, String> synchLevel11File : currentSynchLevel11Files) {
                            final String id = synchLevel11File.getObject0();
                            final String version = synchLevel11File.getObject1();
                            final CompoundKey<String, String> compoundKey = new CompoundKey<>(
                                    directoryName, id);
                            // A level-11 row stays only if its version equals the current map's
                            // version for that file. A file missing from the current map gets null
                            // here, so all of its level-11 rows are reset. Example: the current
                            // map has (dir, a) → v2 and the table has (a, v1) at 11, so (a, v1)
                            // goes to 0.
                            if (TextUtils
                                    .equals(currentRevisionConfigFilesVersionMap.get(compoundKey), version)) {
                                //the version in the current revision keeps synch level 11
                                continue;
                            }
                            invalidSynchLevel11Files.add(synchLevel11File);
                        }
                        for (final Box<String, String> invalidSynchLevel11File : invalidSynchLevel11Files) {
                            final String id = invalidSynchLevel11File.getObject0();
                            final String version = invalidSynchLevel11File.getObject1();
                            log.info(
                                    "Fixing synch level from 11 to 0 for Table: " + tableName
                                            + " id: " + id + " version: " + version);
                            ConfigDataAccess.updateSynchLevelForConfigFile(
                                    connection, tableName, idColumnName, id, version,
                                    0, 11);
                        }
                        final Set<Box<String, String>> invalidSynchLevel0Files = new HashSet<>();
                        // Only current entries in this table's directory are checked. An entry
                        // whose (id, version) pair is not among the level-11 rows is raised to 11,
                        // so in the example (a, v2) is set to 11 if it was not already.
                        for (final Map.Entry<CompoundKey<String, String>, String> entry : currentRevisionConfigFilesVersionMap
                                .entrySet()) {
                            final CompoundKey<String, String> compoundKey = entry.getKey();
                            String directory = compoundKey.getKey0();
                            String id = compoundKey.getKey1();
                            String version = entry.getValue();
                            if (!TextUtils.equals(directory, directoryName)) {
                                continue;
                            }
                            final Box<String, String> synchLevel0File = new Box<>(id, version);
                            if (currentSynchLevel11Files.contains(synchLevel0File)) {
                                continue;
                            }
                            invalidSynchLevel0Files.add(synchLevel0File);
                        }
                        for (final Box<String, String> invalidSynchLevel0File : invalidSynchLevel0Files) {
                            final String version = invalidSynchLevel0File.getObject1();
                            final String id = invalidSynchLevel0File.getObject0();
                            log.info(
                                    "Fixing synch level from 0 to 11 for Table: " + tableName
                                            + " id: " + id + " version: " + version);
                            ConfigDataAccess.updateSynchLevelForConfigFile(
                                    connection, tableName, idColumnName, id, version,
                                    11,
                                    0);
                        }
                    }
            );
            // Both passes for all tables are committed together at the end, so a failure in any
            // table leaves every table unchanged.
            connection.commit();
        } catch (SQLException e) {
            log.error("Failed restoring synch levels due to \n" + e.getMessage(), e);
        }
    }

    /**
     * Orders keys by the first part and then the second, both through the given collator. With the
     * PRIMARY collator of this class, ("Icons","A") and ("icons","a") compare as equal, so a
     * TreeMap that uses this comparator merges them into one entry.
     */
    public static class CompoundKeyComparator implements Comparator<CompoundKey<String, String>> {
        private final Collator collator;

        public CompoundKeyComparator(final Collator collator) {
            this.collator = collator;
        }

        @Override
        public int compare(CompoundKey<String, String> o1, CompoundKey<String, String> o2) {
            // The first part decides unless it compares equal, in which case the second part
            // breaks the tie.
            int i = collator.compare(o1.getKey0(), o2.getKey0());
            if (i != 0) {
                return i;
            }
            return collator.compare(o1.getKey1(), o2.getKey1());
        }
    }


}
