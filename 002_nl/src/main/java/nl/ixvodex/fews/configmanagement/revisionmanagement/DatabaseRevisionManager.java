/*
 * Tracks configuration revisions held in a database and keeps in-memory buffers that map each
 * config file, keyed by directory name and file name, to its active version.
 * initCurrentRevisionBuffer fills a current buffer and a previous buffer from the latest revision.
 * Callers then edit the current buffer and a deleted-files buffer, and those edits are measured
 * against the previous buffer. commitAllUncommitted writes the buffered state to the config tables
 * in one transaction and swaps "uncommitted" versions for a real version string. createRevision
 * refuses to run while any "uncommitted" value remains, so that swap has to come first. Other
 * public methods compare, restore, check or export stored revisions by reading the revision store
 * and the config tables on each call.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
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
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.log4j.Logger;

/**
 * Only the cached revision, the lazily built table map and the three version buffers survive
 * between calls; everything else is read from the database on each call.
 */
public final class DatabaseRevisionManager {

    public static final Clasz<DefaultConfigFileData> clasz = Clasz.get(DefaultConfigFileData[]::new);

    private static final Logger log = org.apache.log4j.Logger.getLogger(DatabaseRevisionManager.class);

    private final ConfigRevisionsStorage revisionsStorage;
    private final ConfigRevisionStoreStorage revisionStoreStorage;
    private final DataStore dataStore;
    /**
     * Result flag of isHealthyRevision; it is a field so that the retrieval callback lambda can
     * assign it.
     */
    private Boolean healthy = true;
    /**
     * Built on the first call to getConfigFiles; maps a config table name to the store that
     * resolves a file id and version to its content.
     */
    private Map<String, ConfigFiles<? extends Identifiable>> tableNameConfigFilesMap = null;

    /**
     * Last revision read by getRevision or written by createRevision; getRevision returns it
     * without a database read when the requested ID matches.
     */
    private ConfigRevisionData storedRevision = null;

    /**
     * Current state: (directory name, file name) to active version. The value "uncommitted" marks
     * a file that is not yet committed, and createRevision refuses to run while any such value is
     * present.
     */
    private final Map<CompoundKey<String, String>, String> currentRevisionConfigFilesVersionMap = new HashMap<>();
    /**
     * Snapshot of the current buffer taken at load time or by replacePreviousRevisionWithCurrent;
     * change counts and synch-level updates are computed as differences against it.
     */
    private final Map<CompoundKey<String, String>, String> previousRevisionConfigFilesVersionMap = new HashMap<>();
    /**
     * Files to expire at the next commit: (directory name, file name) to the ids to mark. Its size
     * counts keys, not ids.
     */
    private final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesMap = new HashMap<>();

    /**
     * US collator with PRIMARY strength, so case and accent differences are ignored: "Regions" and
     * "regions" compare as equal when ordering revision keys.
     */
    private final Collator collator;

    private ConfigDataAccess dataAccess;

    /**
     * Both revision storages come from one RevisionStorageTables built over the data store's data
     * source.
     */
    public DatabaseRevisionManager(final DataStore dataStore) throws IOException, SQLException {
        this.dataStore = dataStore;
        final RevisionStorageTables revisionStorageTables = new RevisionStorageTables(dataStore.getDataSource());
        revisionStoreStorage = revisionStorageTables.getConfigRevisionStoreStorage();
        revisionsStorage = revisionStorageTables.getConfigRevisionsStorage();
        collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);
        dataAccess = new ConfigDataAccess(ConfigManagementApplication.getConfigGroupList(), ConfigManagementApplication.getValidationRefsMap());
    }

    /**
     * Linear scan by id only, ignoring version: returns false as soon as any file in the set has
     * the same id. For a set holding id "A", a file with id "A" gives false and one with id "B"
     * gives true.
     */
    private static boolean isDeactivate(final Set<DefaultConfigFileData> revisionConfigs, final DefaultConfigFileData configFile) {
        for (DefaultConfigFileData restoreFile : revisionConfigs) {
            if (restoreFile.getId().equals(configFile.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Orders keys by key0, then by key1, using the given collator. With a PRIMARY-strength
     * collator, ("Dir","File") and ("dir","file") compare as 0, so a TreeMap using this comparator
     * merges them into one entry.
     */
    public static class CompoundKeyComparator implements Comparator<CompoundKey<String, String>> {

        private final Collator collator;

        public CompoundKeyComparator(Collator collator) {
            this.collator = collator;
        }

        @Override
        public int compare(CompoundKey<String, String> k1, CompoundKey<String, String> k2) {
            final int result = collator.compare(k1.getKey0(), k2.getKey0());
            if (result != 0) {
                return result;
            }
            return collator.compare(k1.getKey1(), k2.getKey1());
        }
    }

    /**
     * Merges both maps into key to list of versions, current first and previous second. A list of
     * size 1 means the key exists on one side only (unmatched); a list of size 2 with unequal
     * versions counts as modified. Counts go into single-element arrays because the lambdas cannot
     * assign locals. Example: current {a:v1, b:v2}, previous {a:v1, c:v3} gives unmatched 2 (b, c)
     * and modified 0.
     */
    private static void countChangedRevisionFiles(
            final Map<CompoundKey<String, String>, String> currentMap,
            final Map<CompoundKey<String, String>, String> previousMap,
            final int[] unmatchedItems,
            final int[] modifiedItems) {
        final Map<CompoundKey<String, String>, List<String>> revisionsComparisonMap = new HashMap<>();
        currentMap.forEach((key, version) -> {
            final List<String> revisions = revisionsComparisonMap.computeIfAbsent(key, k -> new ArrayList<>());
            revisions.add(version);
        });
        previousMap.forEach((key, version) -> {
            final List<String> revisions = revisionsComparisonMap.computeIfAbsent(key, k -> new ArrayList<>());
            revisions.add(version);
        });
        // analyse results
        revisionsComparisonMap.values().forEach(revisionPair -> {
            if (revisionPair.size() == 1) {
                ++unmatchedItems[0];
            } else {
                if (!revisionPair.get(0).equals(revisionPair.get(1))) {
                    ++modifiedItems[0];
                }
            }
        });
    }

    /**
     * Table and id column are derived from the directory name and spliced into the SQL text,
     * because identifiers cannot be bound parameters. Only the row whose id and version both match
     * is updated.
     */
    private static void updateSynchLevel(
            final ExtendedConnection c,
            final CompoundKey<String, String> key,
            final String version,
            final int synchLevel) throws SQLException {
        final String directoryName = key.getKey0();
        final String configFileName = key.getKey1();
        final String table = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
        final String idName = ConfigFileDetails.getIDName(table);
        String query = "UPDATE %tablename% SET synchLevel=? WHERE %IDName% = ? AND version = ?".replace("%tablename%", table).replace("%IDName%", idName);
        try (final ExtendedPreparedStatement stmt = c.prepareStatement(query)) {
            stmt.setString(idName, configFileName);
            stmt.setString("version", version);
            stmt.setInt("synchLevel", synchLevel);
            FewsSqlUtils.executeUpdate(stmt);
        }
    }

    /**
     * For each config table, first collects the ids that have uncommitted rows and sets the
     * currently active row of each such id inactive. Only then are the uncommitted rows made
     * active under versionTimestamp. Each table updates the progress note.
     */
    private static void setUncommittedActive(
            final ProgressMonitorPlus progressMonitorPlus,
            final String versionTimestamp,
            final ExtendedConnection c) throws SQLException {
        CollectionUtils.forEach(ConfigFileDetails.getConfigFileTypes(), (final String table) -> {
            progressMonitorPlus.setNote("Committing files for " + table);
            final Set<String> uncommittedFileList = new HashSet<>();
            final String idName = ConfigFileDetails.getIDName(table);
            ConfigDataAccess.getUncommittedConfigFileIds(c, table, uncommittedFileList, idName);
            for (String id : uncommittedFileList) {
                ConfigDataAccess.setCurrentActiveConfigInactive(c, table, idName, id);
            }
            ConfigDataAccess.setUncommittedActiveWithNewVersion(versionTimestamp, c, table);
        });
    }

    /**
     * Creates a new revision using the given parameters and the currentConfigFiles map. If connection is null the revision is stored
     * outside of a transaction.
     */
    public void createRevision(
            final ExtendedConnection connection,
            final String revisionId,
            final String commentText,
            final int commitType) throws Exception {
        // Runs before anything is stored, so a case-only duplicate aborts the revision with a
        // DataStoreException and no database write.
        final String duplicate = getDuplicatesIgnoreCase(currentRevisionConfigFilesVersionMap.keySet());
        if (duplicate != null) {
            log.error("Cannot create revision because the active files " + duplicate +
                    " are duplicates. Please ensure there are no two files active whose file name only differs by case, or which are located in different subdirectories.");
            throw new DataStoreException("duplicate files detected.");
        }
        // fillDefaultConfig repeats this check per entry; checking here fails fast before the
        // revision data is built.
        if (currentRevisionConfigFilesVersionMap.values().contains("uncommitted")) {
            throw new IllegalStateException("Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
        }
        final String userId = FewsUtils.getTruncatedUserId();
        final ConfigRevisionData configRevisionData = new ConfigRevisionData(
                revisionId,
                System.currentTimeMillis(),
                userId,
                commentText,
                commitType);
        // Groups file names under (table name, version) keys. Keys are sorted with the
        // case-insensitive collator, so two keys that differ only in case end up in one entry.
        final Map<CompoundKey<String, String>, TreeSet<String>> defaultConfigFiles = new TreeMap<>(new CompoundKeyComparator(collator));
        fillDefaultConfig(defaultConfigFiles, currentRevisionConfigFilesVersionMap);
        final ConfigRevisionSetComplexType configRevisionSetComplexType = ConfigRevisionSetsTable.fillConfigRevisionSetComplexType(
                configRevisionData, defaultConfigFiles);
        // With a null connection the set is written directly through the data source. Otherwise it
        // joins the caller's transaction, and the caller commits or rolls back.
        if (connection == null) {
            nl.ixvodex.fews.common.config.ConfigRevisionSetsTable.addConfigRevisionSet(dataStore.getDataSource(), configRevisionSetComplexType, revisionId, userId, commentText, commitType);
        } else {
            nl.ixvodex.fews.common.config.ConfigRevisionSetsTable.addConfigRevisionSetWithinTransaction(connection, configRevisionSetComplexType, revisionId, userId, commentText, commitType);
        }
        // Caching the new revision lets a following getRevision with the same ID skip the
        // database.
        storedRevision = configRevisionData;
    }

    /**
     * Compares every pair of keys, O(n²). The reference check skips comparing a key with itself.
     * Directories must match exactly and names are compared ignoring case. Example:
     * ("Regions","Map.xml") and ("Regions","map.xml") return "Map.xml and map.xml" or the reverse,
     * depending on iteration order. Returns null when no such pair exists.
     */
    private static String getDuplicatesIgnoreCase(final Set<CompoundKey<String, String>> configFiles) {
        for (CompoundKey<String, String> configFile : configFiles) {
            final String dir0 = configFile.getKey0();
            final String name0 = configFile.getKey1();
            for (CompoundKey<String, String> configFile1 : configFiles) {
                final String dir1 = configFile1.getKey0();
                final String name1 = configFile1.getKey1();
                if (configFile != configFile1 && dir0.equals(dir1) && name0.equalsIgnoreCase(name1)) {
                    return name0 + " and " + name1;
                }
            }
        }
        return null;
    }

    /**
     * Checks if the configuration has changed w.r.t. the latest saved revision.
     *
     * @return true if the configuration has changed with respect to the last saved revision.
     * @throws Exception
     */
    public boolean hasConfigurationChanged() throws Exception {
        // When no revision has been stored yet, the whole configuration counts as changed.
        final ConfigRevisionData currentRevision = revisionsStorage.getLatestRevision();
        return (currentRevision == null ? true : hasConfigurationChanged(currentRevision.getRevisionId()));
    }

    /**
     * Returns the latest revision.
     *
     * @return the latest revision; may be null.
     * @throws Exception
     */
    public ConfigRevisionData getLatestRevision() throws Exception {
        return revisionsStorage.getLatestRevision();
    }

    /**
     * Removes all revisions stored from the database except the latest one
     *
     * @return The number of deleted revisions.
     * @throws Exception
     */
    public int removeAllInactiveConfigRevisions() throws Exception {
        // Deletes every ConfigRevisionSets row whose revisionId differs from the latest one,
        // commits through the statement, and returns the row count reported by executeUpdate.
        final ConfigRevisionData configRevisionData = getLatestRevision();
        String revisionId = configRevisionData.getRevisionId();
        int result = 0;
        String deleteQuery = "DELETE FROM ConfigRevisionSets WHERE revisionId <> ?";

        try (ExtendedConnection c = dataStore.getDataSource().getConnection();
             ExtendedPreparedStatement stmt = c.prepareStatement(deleteQuery)) {
            stmt.setString("revisionId", revisionId);
            result = stmt.executeUpdate();
            log.info("Deleted revisions " + result);
            FewsSqlUtils.commit(stmt);
        }
        return result;
    }

    /**
     * Retrieves the <tt>revision</tt> with the specified revision ID <tt>revisionId</tt>.
     *
     * @param revisionId, the unique revision ID.
     * @return the requested revision.
     * @throws Exception
     */
    public ConfigRevisionData getRevision(final String revisionId) throws Exception {
        // Caches only one revision; asking for a different ID replaces the cached entry.
        if (storedRevision == null || !revisionId.equals(storedRevision.getRevisionId())) {
            storedRevision = revisionsStorage.getRevision(revisionId);
        }
        return storedRevision;
    }

    /**
     * Returns the ids of the revisions between the given start and end time.
     *
     * @param startTime, the start time.
     * @param endTime,   the end time.
     * @return a list containing the ids of all revisions between start and end time.
     * @throws Exception
     */
    public List<String> retrieveRevisionIds(final Timestamp startTime, final Timestamp endTime) throws Exception {
        // Keeps the order in which the storage returns the revisions; the result is empty when
        // none fall in the range.
        final ConfigRevisionData[] revisions = revisionsStorage.getRevisions(startTime, endTime);
        final List<String> result = new ArrayList<>();
        for (ConfigRevisionData revision : Arrays.asList(revisions)) {
            result.add(revision.getRevisionId());
        }
        return result;
    }

    /**
     * Counts the changes of the configuration w.r.t. the given revision. If the given {@code revisionId} is null, every file of the current
     * configuration counts as a change.
     *
     * @return The number of changes if there has been changes, 0 otherwise.
     * @throws Exception
     */
    private int getNumberOfChanges(final String revisionId) throws Exception {
        // For each config table, reads all rows from the table and compares them as a set with the
        // revision's rows for that table. Tables whose sets are equal add nothing; otherwise
        // unmatched plus modified ids are added. With a null revisionId, every row in every table
        // is counted.
        int result = 0;
        final Set<String> tableNames = ConfigFileDetails.getConfigFileTypes();
        // loop over the tables defined in the config (stored in the database)
        for (String tableName : tableNames) {
            final String idFieldName = ConfigFileDetails.getIDName(tableName);
            final CMDefaultConfigFilesTable cmDefaultConfigFilesTable = new CMDefaultConfigFilesTable(
                    dataStore.getDataSource(), tableName, idFieldName);

            // get data from database
            final Set<DefaultConfigFileData> configInDatabase = cmDefaultConfigFilesTable.getAll();
            // If there is no revision, the whole current configuration is a new one.
            if (revisionId == null) {
                result += configInDatabase.size();
            } else {
                final Set<DefaultConfigFileData> revisionConfig = revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);

                // the files within the revision don't have to be in the same order as in the
                // current database, so we can't compare arrays
                if (!configInDatabase.equals(revisionConfig)) {
                    int[] unmatched = {0};
                    int[] changed = {0};
                    countChangedFiles(configInDatabase, revisionConfig, unmatched, changed);
                    result += unmatched[0] + changed[0];
                }
            }
        }
        return result;
    }

    /**
     * Groups entries by id, revision entries first and database entries second. An id seen once is
     * unmatched; two unequal entries count as modified. Example: revision {A v1, B v1} and
     * database {A v2, C v1} give modified 1 (A) and unmatched 2 (B, C). Only the first two entries
     * under one id are compared.
     */
    private static void countChangedFiles(final Set<DefaultConfigFileData> configInDatabase,
            final Set<DefaultConfigFileData> revisionConfig,
            final int[] unmatched,
            final int[] modified) {
        // find out which files have changed
        final Map<String, ArrayList<DefaultConfigFileData>> comparisonMap = new HashMap<>();
        for (DefaultConfigFileData rel : revisionConfig) {
            final ArrayList<DefaultConfigFileData> entry = comparisonMap.computeIfAbsent(rel.getId(), k -> new ArrayList<>());
            entry.add(rel);
        }
        for (DefaultConfigFileData fileData : configInDatabase) {
            final ArrayList<DefaultConfigFileData> entry = comparisonMap.computeIfAbsent(fileData.getId(), k -> new ArrayList<>());
            entry.add(fileData);
        }

        comparisonMap.values().forEach(fileData -> {
            // file is only present on one side
            if (fileData.size() == 1) {
                ++unmatched[0];
            } else if (!fileData.get(0).equals(fileData.get(1))) {
                // file has changed
                ++modified[0];
            }
        });
    }

    /**
     * Checks the difference between the current configuration and the revision with ID {@code revisionID} and returns an array of
     * {@link RevisionComparisonResult}
     * objects.
     *
     * @param newConfig,   the Map current Config mapping each configuration table name with a set of {@link DefaultConfigFileData}
     * @param revisionId,  the revision to compare with.
     * @throws Exception
     */
    public RevisionComparisonResult[] compareToRevision(
            final Map<String, Set<DefaultConfigFileData>> newConfig,
            final String revisionId) throws Exception {
        // Each table's set is copied before it is edited, so the caller's map is left unchanged.
        // Files equal on both sides are UNCHANGED. Of the rest, a new file whose id also appears
        // among the remaining revision files is DELETED if its version is deleted or inactive, and
        // MODIFIED otherwise. Remaining new files are NEW. Files present only in the revision
        // produce no result. Results are collected in a HashSet, so their order is unspecified.
        final Set<DefaultConfigFileData> nochanged = new HashSet<>();
        final Set<DefaultConfigFileData> modified = new HashSet<>();
        final Set<DefaultConfigFileData> fresh = new HashSet<>();
        final Set<DefaultConfigFileData> deleted = new HashSet<>();

        final Set<String> tableNames = ConfigFileDetails.getConfigFileTypes();
        // loop over the tables defined in the config (stored in the database)
        for (String tableName : tableNames) {
            Set<DefaultConfigFileData> newConfigSet = newConfig.get(tableName);
            if (newConfigSet != null) {
                newConfigSet = new HashSet<>(newConfigSet);
            } else {
                newConfigSet = new HashSet<>();
            }
            // If there is no revision, the whole current configuration is a new one.
            if (revisionId == null || revisionId.isEmpty()) {
                fresh.addAll(newConfigSet);
            } else {
                final Set<DefaultConfigFileData> revConfig = revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);
                final Set<DefaultConfigFileData> nosave = new HashSet<>(revConfig);
                nosave.retainAll(newConfigSet);
                revConfig.removeAll(nosave);
                newConfigSet.removeAll(nosave);
                nochanged.addAll(nosave);
                final Set<DefaultConfigFileData> intersect = new HashSet<>();
                for (DefaultConfigFileData newFile : newConfigSet) {
                    for (DefaultConfigFileData revFile : revConfig) {
                        if (revFile.getId().equals(newFile.getId())) {
                            if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(newFile.getDefaultVersion())) {
                                deleted.add(newFile);
                            } else {
                                modified.add(newFile);
                            }
                            intersect.add(newFile);
                        }
                    }
                }
                newConfigSet.removeAll(intersect);
                fresh.addAll(newConfigSet);
            }
        }

        final Set<RevisionComparisonResult> comparisonResults = new HashSet<>();

        for (DefaultConfigFileData rel : nochanged) {
            comparisonResults.add(new RevisionComparisonResult(rel, ConfigRevisionModificationType.UNCHANGED));
        }
        for (DefaultConfigFileData rel : modified) {
            comparisonResults.add(new RevisionComparisonResult(rel, ConfigRevisionModificationType.MODIFIED));
        }
        for (DefaultConfigFileData rel : fresh) {
            comparisonResults.add(new RevisionComparisonResult(rel, ConfigRevisionModificationType.NEW));
        }
        for (DefaultConfigFileData rel : deleted) {
            comparisonResults.add(new RevisionComparisonResult(rel, ConfigRevisionModificationType.DELETED));
        }
        return comparisonResults.toArray(new RevisionComparisonResult[comparisonResults.size()]);
    }

    /**
     * Matches are collected first and removed afterwards, because removing from a HashSet while
     * iterating over it would throw ConcurrentModificationException.
     */
    private static void removeDeletedItems(final Set<DefaultConfigFileData> set) {
        final Set<DefaultConfigFileData> removedItems = new HashSet<>();
        for (DefaultConfigFileData dfcd : set) {
            if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(dfcd.getDefaultVersion())) {
                removedItems.add(dfcd);
            }
        }
        set.removeAll(removedItems);
    }

    /**
     * Passes every active config file of the revision with ID {@code revisionId} to the given {@code fileHandler}.
     *
     * @param revisionId,       the revision ID
     * @param fileHandler
     * @throws Exception
     */
    public void retrieveRevision(
            final String revisionId,
            final ConfigFileHandler fileHandler) throws Exception {
        // Walks the tables listed for restoring this revision and skips ActionConfigurations.
        // Deleted or inactive versions are not passed on. The handler receives whatever
        // configFiles.get returns, which may be null; isHealthyRevision relies on seeing that
        // null.
        final List<String> revisedTables = Arrays.asList(revisionStoreStorage.getTableNamesToRestore(revisionId));

        for (String table : revisedTables) {
            if (!(TextUtils.equals("ActionConfigurations", table))) {
                final Set<DefaultConfigFileData> revConfig = revisionStoreStorage.getDefaultConfigForTable(table, revisionId);
                ConfigFiles<? extends Identifiable> configFiles;
                try {
                    configFiles = getConfigFiles(table);
                } catch (IllegalArgumentException e) {
                    // An unknown table name from getConfigFiles is rethrown as a checked Exception
                    // that names the table.
                    throw new Exception("Could not retrieve revision due to unknown config type present " + table, e);
                }

                for (DefaultConfigFileData classDefaultConfigFileData : revConfig) {
                    final String defaultVersion = classDefaultConfigFileData.getDefaultVersion();
                    // don't handle deleted or inactive files
                    if (!DefaultConfigFileData.isDeletedOrInactiveFileVersion(defaultVersion)) {
                        final String id = classDefaultConfigFileData.getId();
                        fileHandler.handle(table, id, defaultVersion, configFiles.get(id, defaultVersion));
                    }
                }
            }
        }
    }

    /**
     * Restores the given revision in the defaultConfig tables: files of the revision are set as default and files that are not in the
     * revision are deactivated.
     *
     * @return number of restored files.
     * @throws Exception
     */
    public int restoreRevision(final String revisionId) throws Exception {
        // Fails with a DataStoreException before any table is touched if the ID is unknown. For
        // each table, deleted or inactive entries are dropped from both sides, and entries equal
        // on both sides are left alone. Each remaining revision entry deactivates its id and is
        // then set as default. Each remaining current entry whose id is not among them is
        // deactivated. Example: revision {A v1, B v1} and current {A v2, C v1} restore A and B and
        // deactivate C, so the result is 3.
        final ConfigRevisionStoreStorage revisionStoreStorage = new RevisionStorageTables(dataStore.getDataSource()).getConfigRevisionStoreStorage();
        final boolean restoreIdFound = revisionsStorage.isExistingRevisionId(revisionId);

        if (!restoreIdFound) {
            log.error("Cannot restore revision because the revision Id does not exist:" + revisionId);
            throw new DataStoreException("Revision id '" + revisionId + "' does not exist and cannot be restored.");
        }

        int result = 0;
        String[] revisionTableNames = revisionStoreStorage.getTableNamesToRestore(revisionId);
        // The progress task length equals the number of tables, and the current index is set at
        // the start of each table.
        ConfigThreadTask.setLengthOfTask(revisionTableNames.length);

        for (int i = 0; i < revisionTableNames.length; i++) {
            ConfigThreadTask.setCurrent(i);
            Set<DefaultConfigFileData> restoredConfigSet = revisionStoreStorage.getDefaultConfigForTable(revisionTableNames[i], revisionId);
            CMDefaultConfigFilesTable cmDefaultConfigFilesTable = new CMDefaultConfigFilesTable(
                    ConfigConnection.getDataSource(), revisionTableNames[i], ConfigFileDetails.getIDName(revisionTableNames[i]));
            Set<DefaultConfigFileData> currentConfigSet = cmDefaultConfigFilesTable.getAll();
            removeDeletedItems(restoredConfigSet);
            removeDeletedItems(currentConfigSet);
            Set<DefaultConfigFileData> nosave = new HashSet<>(restoredConfigSet);
            nosave.retainAll(currentConfigSet);
            restoredConfigSet.removeAll(nosave);
            currentConfigSet.removeAll(nosave);
            for (DefaultConfigFileData restoredConfigItem : restoredConfigSet) {
                if (!DefaultConfigFileData.isDeletedOrInactiveFileVersion(restoredConfigItem.getDefaultVersion())) {
                    cmDefaultConfigFilesTable.deactivateDefaultConfig(restoredConfigItem.getId());
                    cmDefaultConfigFilesTable.setConfigDefault(restoredConfigItem);
                    result++;
                }
            }
            for (DefaultConfigFileData currentConfigItem : currentConfigSet) {
                if (isDeactivate(restoredConfigSet, currentConfigItem)) {
                    cmDefaultConfigFilesTable.deactivateDefaultConfig(currentConfigItem.getId());
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Groups the file names of the given config files map by table name and version.
     */
    private static void fillDefaultConfig(
            final Map<CompoundKey<String, String>, TreeSet<String>> tableToRevisionConfigFilesSet,
            final Map<CompoundKey<String, String>, String> configFilesMap) {
        // Turns (directory, file name) to version into (table name, version) to the sorted file
        // names. Example: ("Regions","a.xml")→"v1" and ("Regions","b.xml")→"v1" become (table of
        // "Regions","v1")→{a.xml, b.xml}. Inner TreeSets use natural, case-sensitive order. An
        // "uncommitted" version throws.
        configFilesMap.forEach((key, version) -> {
            final String key0 = key.getKey0();
            if (TextUtils.equals(version, "uncommitted")) {
                throw new IllegalStateException("Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
            }
            final String tableName = ConfigFileDetails.getTableNameFromDirectoryName(key0);
            final CompoundKey<String, String> tableToRevisionKey = new CompoundKey<>(tableName, version);
            TreeSet<String> configFilesSet = tableToRevisionConfigFilesSet.computeIfAbsent(tableToRevisionKey, k -> new TreeSet<>());
            configFilesSet.add(key.getKey1());
        });
    }

    /**
     * Checks whether all active config files of the revision can be retrieved from the datastore.
     */
    public boolean isHealthyRevision(final String revisionId) throws Exception {
        // Resets the flag and then walks the whole revision. The callback sets it to false for
        // each active file that the store cannot return and logs a warning for each one, so every
        // missing file is reported, not just the first.
        synchronized (healthy) {
            healthy = true;
            retrieveRevision(revisionId, (final String table, String id, String version, ConfigFile configFile) -> {
                if (!DefaultConfigFileData.isDeletedOrInactiveFileVersion(version) && configFile == null) {
                    log.warn("Could not retrieve configuration file " + id + " (" + version + ") in table " + table + " from the datastore.");
                    healthy = false;
                }
            });
        }
        return healthy;
    }

    /**
     * The map is built once from the data store's Config and reused afterwards. A table name that
     * has no entry throws IllegalArgumentException, which retrieveRevision wraps.
     */
    private ConfigFiles<? extends Identifiable> getConfigFiles(final String table) {
        if (tableNameConfigFilesMap == null) {
            final Config fewsConfig = dataStore.getConfig();
            tableNameConfigFilesMap = new HashMap<>(18);
            tableNameConfigFilesMap.put("SystemConfigurations", fewsConfig.getSystemConfigFiles());
            tableNameConfigFilesMap.put("RegionConfigurations", fewsConfig.getRegionConfigFiles());
            tableNameConfigFilesMap.put("MapLayers", fewsConfig.getMapLayerFiles());
            tableNameConfigFilesMap.put("WorkflowFiles", fewsConfig.getWorkflowFiles());
            tableNameConfigFilesMap.put("ModuleInstanceConfigs", fewsConfig.getModuleConfigFiles());
            tableNameConfigFilesMap.put("ModuleParameters", fewsConfig.getModuleParFiles());
            tableNameConfigFilesMap.put("ModuleInstanceDatasets", fewsConfig.getModuleDataSetFiles());
            tableNameConfigFilesMap.put("DisplayConfigurations", fewsConfig.getDisplayConfigFiles());
            tableNameConfigFilesMap.put("IdMaps", fewsConfig.getIdMapFiles());
            tableNameConfigFilesMap.put("UnitConversions", fewsConfig.getUnitConversionsFiles());
            tableNameConfigFilesMap.put("FlagConversions", fewsConfig.getFlagConversionsFiles());
            tableNameConfigFilesMap.put("CorrelationTravelTimes", fewsConfig.getTravelTimesFiles());
            tableNameConfigFilesMap.put("ReportTemplates", fewsConfig.getReportTemplateFiles());
            tableNameConfigFilesMap.put("ReportImages", fewsConfig.getReportImageFiles());
            tableNameConfigFilesMap.put("Icons", fewsConfig.getIconFiles());
            tableNameConfigFilesMap.put("RootConfigFiles", fewsConfig.getRootConfigFiles());
            tableNameConfigFilesMap.put("CorrelationEventSets", fewsConfig.getCorrelationEventSetsFiles());
            tableNameConfigFilesMap.put("CoefficientSets", fewsConfig.getCoefficientSetsFiles());
            tableNameConfigFilesMap.put("ColdStates", fewsConfig.getColdStatesConfigFiles());
            tableNameConfigFilesMap.put("PiServiceConfigurations", fewsConfig.getPiServiceConfigFiles());
            tableNameConfigFilesMap.put("PiClientConfigurations", fewsConfig.getPiClientConfigFiles());
        }
        final ConfigFiles<? extends Identifiable> result = tableNameConfigFilesMap.get(table);
        if (result == null) {
            throw new IllegalArgumentException("Unknown config file storage type: " + table);
        }
        return result;
    }

    /**
     * Returns a map with the configuration file content of the revision specified in the argument.
     *
     * @param revisionId. The revision identifier.
     * @return the map with the {@link ConfigFile} values and the relative path names as keys.
     * @throws Exception
     */
    public Map<CompoundKey<String, String>, ConfigFile> getConfigurationFilesContent(final String revisionId) throws Exception {
        // Keys are (directory name of the table, file name from the content). Entries are skipped
        // when the content or its name is null, or when the table has no directory name. A later
        // entry with the same key overwrites an earlier one.
        final Map<CompoundKey<String, String>, ConfigFile> result = new HashMap<>();
        final List<String> revisionTables = Arrays.asList(revisionStoreStorage.getTableNamesToRestore(revisionId));

        for (String table : revisionTables) {
            final Set<DefaultConfigFileData> currentConfigSet = revisionStoreStorage.getDefaultConfigForTable(table, revisionId);
            final ConfigFiles<? extends Identifiable> configFiles = getConfigFiles(table);
            final String directoryName = ConfigFileDetails.getDirectoryName(table);

            for (DefaultConfigFileData currentConfigFileData : currentConfigSet) {
                final ConfigFile configFile = configFiles.get(currentConfigFileData.getId(), currentConfigFileData.getDefaultVersion());
                if ((configFile != null && configFile.getName() != null) && directoryName != null) {
                    result.put(new CompoundKey<>(directoryName, configFile.getName()), configFile);
                }
            }
        }
        return result;
    }

    /**
     * Checks if the configuration in the database has changed w.r.t. the revision specified in the argument.
     *
     * @param revisionId.     The revision identifier or null. If null every file of the current configuration counts as a change.
     * @throws Exception
     */
    public boolean hasConfigurationChanged(final String revisionId) throws Exception {
        return getNumberOfChanges(revisionId) > 0;
    }

    /**
     * Loads the latest revision's files into the current buffer, taking versions from the file
     * content, and then copies them to the previous buffer. Both buffers therefore match and
     * getChangedRevisionFilesCount starts at 0. Existing entries are not cleared first. Any
     * failure is rethrown as a RuntimeException.
     */
    public void initCurrentRevisionBuffer() {
        try {
            final ConfigRevisionData latestRevision = getLatestRevision();
            if (latestRevision != null) {
                final String revisionId = latestRevision.getRevisionId();
                log.info("Getting latest/current revision from data store: " + revisionId);
                log.info("Latest/current revision creation date: " + new Date(latestRevision.getCreationTime()));
                log.info("Latest/current revision comment: " + latestRevision.getCommentText());
                final Map<CompoundKey<String, String>, ConfigFile> map = getConfigurationFilesContent(revisionId);
                map.forEach((path, cf) -> {
                    final String oldValue = currentRevisionConfigFilesVersionMap.put(path, cf.getVersion());
                });
                previousRevisionConfigFilesVersionMap.putAll(currentRevisionConfigFilesVersionMap);
                log.info("Latest/current revision size: " + currentRevisionConfigFilesVersionMap.size());
            } else {
                log.info("No latest/current revision found in data store");
            }
        } catch (Exception ex) {
            throw new RuntimeException("Unable to get latest revision from data store", ex);
        }
    }

    /**
     * Checks for changes w.r.t. the current revision. If there are changes, asks the user whether to exit without saving. It has to exit only if
     * the user chooses "Yes" in the Yes/No dialog.
     *
     * @param exitFrame - the frame that closes the configuration management tool.
     * @return {@code true} if the shut down has to be canceled, {@code false} otherwise.
     */
    public boolean checkForConfigChanges(final ConfigurationManagementGui exitFrame) {
        // Total is changed or unmatched files plus deleted-file keys. Zero returns false without
        // showing a dialog. JOptionPane.YES_OPTION and OK_OPTION are both 0, so "Yes" lets the
        // exit go ahead, while "No" or closing the dialog returns true and cancels the shutdown.
        final int changesOrDeletedAndExitConfirmation = getChangedRevisionFilesCount() + deletedConfigFilesMap.size();
        if (changesOrDeletedAndExitConfirmation == 0) {
            return false;
        } else {
            int responseSaving = JOptionPane.showOptionDialog(exitFrame,
                    changesOrDeletedAndExitConfirmation + " config changes detected that will " +
                            "be lost when exiting. Are you sure you want to close FEWS without saving all?",
                    App.getProduct(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
            return responseSaving != JOptionPane.OK_OPTION;
        }
    }

    /**
     * Compares the current buffer with the previous one; see countChangedRevisionFiles for how a
     * key is classified.
     */
    public int getChangedRevisionFilesCount() {
        int unmatchedItems[] = {0};
        int modifiedItems[] = {0};
        countChangedRevisionFiles(currentRevisionConfigFilesVersionMap, previousRevisionConfigFilesVersionMap, unmatchedItems, modifiedItems);
        return unmatchedItems[0] + modifiedItems[0];
    }

    /*
     * Updates the synch levels in the defaultConfig tables for the files whose version changed. This function is called before a new revision is
     * stored.
     */
    public void changeDefaultConfigs(final ExtendedConnection c) throws SQLException
    {
        // For each current entry whose version differs from the previous one, the old version's
        // row gets synch level 0 and the new version's row gets 11. Example: previous v1 and
        // current v2 set v1 to 0 and v2 to 11. A new file with no previous version only gets 11.
        // While a file is still uncommitted, the value "uncommitted" is what the WHERE clause
        // matches on.
        CollectionUtils.forEach(currentRevisionConfigFilesVersionMap, (final CompoundKey<String, String> key, final String version) -> {
            // get previous version
            final String previousVersion = previousRevisionConfigFilesVersionMap.get(key);
            if (TextUtils.equals(previousVersion, version)) {
                return;
            }
            if (previousVersion != null) {
                updateSynchLevel(c, key, previousVersion, 0);
            }
            updateSynchLevel(c, key, version, 11);
        });
    }

    /**
     * Files in the previous revision buffer that are not in the current revision buffer get synch level 0 in the defaultConfig table.
     */
    public void deactivateMissingConfigs(final ExtendedConnection c) throws SQLException {
        // Only keys that have dropped out of the current buffer are touched, and the row matched
        // is the version remembered in the previous buffer. It uses the same statement as
        // updateSynchLevel with level 0.
        CollectionUtils.forEach(previousRevisionConfigFilesVersionMap, (final CompoundKey<String, String> key, final String version) -> {
            // if current revision still contains this file, we don't need to deactivate it
            if (currentRevisionConfigFilesVersionMap.containsKey(key)) {
                return;
            }
            final String directoryName = key.getKey0();
            final String configFileName = key.getKey1();
            final String table = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
            final String idName = ConfigFileDetails.getIDName(table);
            String query = "UPDATE %tablename% SET synchLevel=? WHERE %IDName% = ? AND version = ?".replace("%tablename%", table).replace("%IDName%", idName);
            try (final ExtendedPreparedStatement stmt = c.prepareStatement(query)) {
                stmt.setString(idName, configFileName);
                stmt.setString("version", version);
                stmt.setInt("synchLevel", 0);
                FewsSqlUtils.executeUpdate(stmt);
            }
        });
    }

    /**
     * Everything runs on one connection and is committed once, in this order: synch levels of
     * dropped files, synch levels of changed versions, promotion of uncommitted rows, expiry of
     * deleted ids. The transaction start time is then used to touch every config table's local
     * modification time. On SQLException it logs and returns false, leaving all buffers untouched.
     */
    public boolean commitAllUncommitted(
            final ProgressMonitorPlus progressMonitorPlus,
            final String versionTimestamp) {
        final ExtendedDataSource ds = ConfigConnection.getDataSource();
        progressMonitorPlus.setMaximum(ConfigFileDetails.getConfigFileTypes().size());
        try (ExtendedConnection connection = ds.getConnection()) {
            final long updateTime = connection.getTransactionStartTime();
            deactivateMissingConfigs(connection);
            changeDefaultConfigs(connection);
            // copy uncommitted config to default config for all types
            setUncommittedActive(progressMonitorPlus, versionTimestamp, connection);
            // remove deleted config
            CollectionUtils.forEach(getDeletedConfigFilesMap(), (CompoundKey<String, String> key, Set<String> deletedConfigFileIds) -> {
                final String directoryName = key.getKey0();
                final String configFileName = key.getKey1();
                final String table = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
                final String idName = ConfigFileDetails.getIDName(table);
                CollectionUtils.forEach(deletedConfigFileIds, (String deletedConfigFileId) -> ConfigDataAccess.markByExpiryTime(connection, table, configFileName, idName, deletedConfigFileId));
            });
            connection.commit();
            CollectionUtils.forEach(FewsSqlUtils.CONFIG_TABLES, (String table) -> FewsSqlUtils.touchLocalModificationTimeUninterruptible(ds, updateTime, table));
        } catch (SQLException exception) {
            log.error("Failed committing all uncommitted config due to \n" + exception.getMessage(), exception);
            return false;
        }
        // Runs only after a successful commit: the deleted buffer is emptied and "uncommitted"
        // values take versionTimestamp, which createRevision requires.
        clearDeletedConfigFilesMap();
        replaceAllCurrentUncommittedWithNewVersion(versionTimestamp);
        if (getCurrentRevisionConfigFilesVersionMap().containsValue("uncommitted")) {
            log.error("Replacing uncommitted config with new version failed");
            throw new IllegalStateException("Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
        }
        return true;
    }

    /**
     * Version string is the prefix, a semicolon and the next value of
     * ConfigRevisionSetsIdSequence; for example prefix "x" and value 42 give "x;42". Returns null
     * when the sequence cannot be read.
     */
    public String getNewConfigVersion(String prefix) {
        try {
            ExtendedDataSource ds = dataStore.getDataSource();
            long versionId = ds.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
            return prefix + ';' + versionId;
        } catch (SQLException exception) {
            log.error("Could not retrieve new revision version from dataStore");
            return null;
        }
    }

    /**
     * Opens a connection per file and looks for a row with that id and version whose expiry lies
     * more than one day after the transaction start. A found row means the file is present. No
     * row, or an SQL error, records the key with its version as missing.
     */
    Map<CompoundKey<String, String>, String> getMissingConfigs(final Map<CompoundKey<String, String>, ConfigFile> configFiles) {
        final HashMap<CompoundKey<String, String>, String> missing = new HashMap<>();
        configFiles.forEach((final CompoundKey<String, String> key, final ConfigFile configFile) -> {
            final String directoryName = key.getKey0();
            final String fileName = key.getKey1();

            final String table = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
            final String idName = ConfigFileDetails.getIDName(table);
            final String query = "SELECT %IDName% FROM %tablename% WHERE %IDName% = ? AND version = ? AND expiryTime > ?".replace("%tablename%", table).replace("%IDName%", idName);

            final String version = configFile.getVersion();
            try (ExtendedConnection connection = dataStore.getDataSource().getConnection();
                 final ExtendedPreparedStatement stmt = connection.prepareStatement(query)) {
                final long timeTransaction = connection.getTransactionStartTime();
                stmt.setString(idName, fileName);
                stmt.setString("version", version);
                // one day after the transaction start
                stmt.setTimestamp("expiryTime", timeTransaction + 86400000L);
                try (final ExtendedResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return;
                    }
                }
                missing.put(key, version);
                log.info("Config file not present in database anymore: " + directoryName + '/' + fileName + " with version " + version);
            } catch (SQLException exception) {
                missing.put(key, version);
                log.error("Error retrieving " + directoryName + '/' + fileName + " with version " + version + " due to " + exception.getMessage(),
                        exception);
            }
        });
        return missing;
    }

    /**
     * Groups the revision's active files by (table name, version) to build the set format. A file
     * whose content cannot be retrieved is still added under its id. The local collator mirrors
     * the field's settings, so names differing only in case collapse within one version.
     */
    public ConfigRevisionSetComplexType migrateOldStyleRevisionToCastorConfig(final ConfigRevisionData configRevisionData) throws Exception {
        final Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);
        final Map<CompoundKey<String, String>, TreeSet<String>> configFileMap = new TreeMap<>(new DatabaseRevisionManager.CompoundKeyComparator(collator));
        log.info("Export of config files for revision " + configRevisionData.getRevisionId() + " started.");
        retrieveRevision(configRevisionData.getRevisionId(), (tableName, configFileId, version, config) -> {
            if (config == null && log.isDebugEnabled()) {
                log.debug("Including missing config file in migrated ConfigRevisionSet: tableName: " + tableName + ", version: " + version + ", configFileId: " + configFileId);
            }
            // If config file does not exist in database, we still want to add it to configFileMap
            // because we don't want to accidentally remove configuration files that are in the (old-style) revision.
            final CompoundKey<String, String> ck = new CompoundKey<>(tableName, version);
            // a config file can be present in multiple revisions with a different version
            // and with the same file name
            TreeSet<String> configFiles = configFileMap.computeIfAbsent(ck, k -> new TreeSet(collator));
            configFiles.add(config == null ? configFileId : config.getName());
        });
        return ConfigRevisionSetsTable.fillConfigRevisionSetComplexType(configRevisionData, configFileMap);
    }

    /**
     * Read-only view: it reflects later changes to the buffer, but it cannot be used to modify it.
     */
    public Map<CompoundKey<String, String>, String> getCurrentRevisionConfigFilesVersionMap() {
        return Collections.unmodifiableMap(currentRevisionConfigFilesVersionMap);
    }

    /**
     * Returns the removed version, or null if the key was not present.
     */
    public String removeFromCurrentRevision(final CompoundKey<String, String> configFileKey) {
        return currentRevisionConfigFilesVersionMap.remove(configFileKey);
    }

    /**
     * Returns the version that was replaced, or null for a new key.
     */
    public String addToCurrentRevision(final CompoundKey<String, String> configFileKey, final String version) {
        return currentRevisionConfigFilesVersionMap.put(configFileKey, version);
    }

    public String getCurrentActiveVersion(final CompoundKey<String, String> configFileKey) {
        return currentRevisionConfigFilesVersionMap.get(configFileKey);
    }

    /**
     * Every "uncommitted" value becomes versionTimestamp; all other versions are left unchanged.
     */
    public void replaceAllCurrentUncommittedWithNewVersion(String versionTimestamp) {
        currentRevisionConfigFilesVersionMap.replaceAll((CompoundKey<String, String> key, String version) -> {
            if (TextUtils.equals(version, "uncommitted")) {
                return versionTimestamp;
            }
            return version;
        });
    }

    /**
     * After this call getChangedRevisionFilesCount returns 0 until the current buffer changes
     * again.
     */
    public void replacePreviousRevisionWithCurrent() {
        previousRevisionConfigFilesVersionMap.clear();
        previousRevisionConfigFilesVersionMap.putAll(currentRevisionConfigFilesVersionMap);
    }

    public Map<CompoundKey<String, String>, Set<String>> getDeletedConfigFilesMap() {
        return Collections.unmodifiableMap(deletedConfigFilesMap);
    }

    /**
     * Creates the id set on first use; adding an id that is already present leaves the set
     * unchanged.
     */
    public void addToDeletedFiles(CompoundKey<String, String> configFileKey, String id) {
        deletedConfigFilesMap.computeIfAbsent(configFileKey, (k) -> new HashSet<>());
        Set<String> deletedIds = deletedConfigFilesMap.get(configFileKey);
        deletedIds.add(id);
    }

    public void clearDeletedConfigFilesMap() {
        deletedConfigFilesMap.clear();
    }

    /**
     * Counts file keys, not individual ids, matching how checkForConfigChanges counts deletions.
     */
    public int getDeletedConfigFilesSize() {
        return deletedConfigFilesMap.size();
    }

    /**
     * Rebuilds the current buffer from the given file contents. The previous buffer is left as it
     * was, so any differences count as changes.
     */
    public void replaceCurrentRevision(Map<CompoundKey<String, String>, ConfigFile> configFileMap) {
        currentRevisionConfigFilesVersionMap.clear();
        configFileMap.forEach((key, configFile) -> {
            String oldValue = currentRevisionConfigFilesVersionMap.put(key, configFile.getVersion());
        });
    }
}
