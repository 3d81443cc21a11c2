/*
 * Tracks which configuration file versions make up the current and the previous config revision,
 * stores revisions in the ConfigRevisionSets table and applies revision changes to the config
 * tables' synchLevel and version columns. Two in-memory maps, keyed by (directory name, client id)
 * and holding a version string, carry the state: the current map is edited by callers, and the
 * previous map is the baseline it is compared against. A typical cycle is
 * initCurrentRevisionBuffer, then edits through the add, remove and replace methods, then
 * commitAllUncommitted, createRevision and replacePreviousRevisionWithCurrent. Deleted files are
 * collected separately per key as a set of versions, and the commit methods use that set to mark
 * those rows by expiry time. Change counts come from grouping entries by key or id and counting
 * entries that appear on one side only or differ between the two sides.
 */
package nl.ixvodex.fews.common.configupload;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DatabaseRevisionManager {
    public static final Clasz<DefaultConfigFileData> clasz = Clasz.get(DefaultConfigFileData.class);

    private static final Logger log = LogManager.getLogger();

    private final ConfigRevisionSetsTable revisionSetsTable;
    private final ExtendedDataSource dataSource;
    /**
     * Single-entry cache for getRevision; createRevision also fills it with the revision it has
     * just written, so a later lookup of that id does not read the database.
     */
    private ConfigRevisionData storedRevision = null;

    /**
     * Working revision: (config directory name, client id) to the active version. Values may be
     * the literal "uncommitted" until a commit rewrites them to the new version.
     */
    private final Map<CompoundKey<String, String>, String> currentRevisionConfigFilesVersionMap = new HashMap<>();
    /**
     * Baseline that the working revision is compared against. It is filled from the same source at
     * start-up and refreshed by replacePreviousRevisionWithCurrent.
     */
    private final Map<CompoundKey<String, String>, String> previousRevisionConfigFilesVersionMap = new HashMap<>();
    /**
     * Versions of each file that are to be marked by expiry time at the next commit. A set may
     * hold "uncommitted", which removeDeletedUncommittedConfigFiles deletes outright instead.
     */
    private final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesMap = new HashMap<>();

    /**
     * US collator at PRIMARY strength, so keys that differ only by case or accents compare as
     * equal when building a revision's sorted table map.
     */
    private final Collator collator;

    /**
     * Both the revision table helper and the direct SQL in this class use the same data source.
     */
    public DatabaseRevisionManager(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
        this.revisionSetsTable = new ConfigRevisionSetsTable(dataSource);
        this.collator = Collator.getInstance(Locale.US);
        this.collator.setStrength(Collator.PRIMARY);
    }

    /**
     * Counts, over the union of keys, those present in only one map (notTouched) and those present
     * in both with different versions (touched); keys with equal versions add nothing. Example: a
     * = {k1:v2, k2:v1}, b = {k1:v1, k3:v1} gives touched 1 (k1) and notTouched 2 (k2, k3). The int
     * arrays act as out-parameters so the lambda can increment them.
     */
    private static void countChangedRevisionFiles(final Map<CompoundKey<String, String>, String> a,
            final Map<CompoundKey<String, String>, String> b, final int[] notTouched, final int[] touched) {

        final Map<CompoundKey<String, String>, List<String>> f = new HashMap<>();
        a.forEach((k, v) -> f.computeIfAbsent(k, h -> new ArrayList<>()).add(v));
        b.forEach((k, v) -> f.computeIfAbsent(k, h -> new ArrayList<>()).add(v));

        f.values().forEach(v -> {
            // A key maps to at most one value per map, so each list here has one or two entries.
            if (v.size() == 1) {
                notTouched[0]++;
            } else if (!v.get(0).equals(v.get(1))) {
                touched[0]++;
            }
        });

    }

    /**
     * Sets synchLevel on the single row of a config table matching the client id and version. The
     * key's first part is a directory name, so it is converted to the table name and its id column
     * first.
     */
    private static void updateSynchLevel(final ExtendedConnection connection, final CompoundKey<String, String> k,
            final String version, final int synchLevel) throws SQLException {

        final String tableDir = k.getKey0();
        final String clientId = k.getKey1();
        final String table = ConfigFileDetails.getTableNameFromDirectoryName(tableDir);
        final String idColumn = ConfigFileDetails.getIDName(table);
        // Table and column names cannot be bound as parameters, so they are built into the SQL
        // text, while the values are bound by parameter name.
        final String sql = "UPDATE " + table + " SET synchLevel=? WHERE " + idColumn + " = ? AND version = ?";
        try (final ExtendedPreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(idColumn, clientId);
            ps.setString("version", version);
            ps.setInt("synchLevel", synchLevel);
            FewsSqlUtils.executeUpdate(ps);
        }

    }

    /**
     * For every config file type, first deactivates the currently active row of each id that has
     * an uncommitted row, then lets the uncommitted rows take the given version; the deactivation
     * must come first so an id does not end up with two active rows.
     */
    private static void setUncommittedActive(final String version, final ExtendedConnection connection)
            throws SQLException {

        final Set<String> configFileTypes = ConfigFileDetails.getConfigFileTypes();
        CollectionUtils.forEach(configFileTypes, configFileType -> {
            final Set<String> activeIds = new HashSet<>();
            final String idName = ConfigFileDetails.getIDName(configFileType);

            // Fills activeIds with the client ids that have uncommitted rows in this table.
            ConfigDataAccess.getUncommittedConfigFileIds(connection, configFileType, activeIds, idName);
            for (final String activeId: activeIds) {
                ConfigDataAccess.setCurrentActiveConfigInactive(connection, configFileType, idName, activeId);
            }
            ConfigDataAccess.setUncommittedActiveWithNewVersion(version, connection, configFileType);
        });

    }

    /**
     * Runs the same per-type steps as setUncommittedActive and is called from
     * commitAllUncommittedNoGUI.
     */
    private static void setUncommittedActiveNoGUI(final String version, final ExtendedConnection connection)
            throws SQLException {

        final Set<String> configFileTypes = ConfigFileDetails.getConfigFileTypes();
        CollectionUtils.forEach(configFileTypes, configFileType -> {
            final Set<String> activeIds = new HashSet<>();
            final String idName = ConfigFileDetails.getIDName(configFileType);

            ConfigDataAccess.getUncommittedConfigFileIds(connection, configFileType, activeIds, idName);
            for (final String activeId: activeIds) {
                ConfigDataAccess.setCurrentActiveConfigInactive(connection, configFileType, idName, activeId);
            }
            ConfigDataAccess.setUncommittedActiveWithNewVersion(version, connection, configFileType);
        });

    }

    /**
     * Writes the working revision as a new revision set. A null connection makes the table helper
     * write on its own, and otherwise the write joins the caller's transaction. The working map is
     * grouped into (table name, version) to sorted client ids before conversion. Throws when two
     * active files in one directory have client ids equal apart from case.
     */
    public void createRevision(final ExtendedConnection connection, final String revisionId,
            final String comment, final int modificationType) throws Exception {
        // Checked before anything is written, so a rejected revision leaves the database and
        // storedRevision unchanged.
        final String duplicateClientIds = getDuplicatesIgnoreCase(currentRevisionConfigFilesVersionMap.keySet());
        if (duplicateClientIds != null) {
            final String errorMessage = "Cannot create revision because the active files " + duplicateClientIds
                    + " are duplicates. Please ensure there are no two files active whose file name only differs by case, or which are located in different subdirectories.";
            log.error(errorMessage);
            throw new Exception("duplicate files detected.");
        }

        final String userId = FewsSqlUtils.getTruncatedUserId();
        final ConfigRevisionData revision = new ConfigRevisionData(revisionId, System.currentTimeMillis(), userId,
                comment, modificationType);

        // The collator-based comparator merges table/version keys that differ only by case, and
        // the inner TreeSets keep client ids in natural string order.
        final TreeMap<CompoundKey<String, String>, TreeSet<String>> tables = new TreeMap<>(
                new CompoundKeyComparator(collator));
        fillDefaultConfig(tables, currentRevisionConfigFilesVersionMap);
        final ConfigRevisionSetComplexType revisionToWrite = ConfigRevisionSetsTable
                .fillConfigRevisionSetComplexType(revision, tables);

        final nl.ixvodex.fews.common.config.ConfigRevisionSetsTable table = new nl.ixvodex.fews.common.config.ConfigRevisionSetsTable(
                dataSource);
        if (connection == null) {
            table.addConfigRevisionSet(revisionToWrite, revisionId, userId, comment, modificationType);
        } else {
            nl.ixvodex.fews.common.config.ConfigRevisionSetsTable
                    .addConfigRevisionSetWithinTransaction(connection, revisionToWrite, revisionId, userId, comment,
                            modificationType);
        }
        // Caching here lets getRevision(revisionId) return this revision without a query.
        storedRevision = revision;

    }

    /**
     * Scans every pair of keys, giving quadratic time, and reports the first pair found in the
     * same directory whose client ids match ignoring case, e.g. (dir, "Foo") and (dir, "foo")
     * gives "Foo and foo". Returns null when there is no such pair, including for an empty set.
     */
    private static String getDuplicatesIgnoreCase
            (final Set<CompoundKey<String, String>> clientIds) {
        for (final CompoundKey<String, String> k : clientIds) {
            final String dir = k.getKey0();
            final String clientId = k.getKey1();
            for (final CompoundKey<String, String> h : clientIds) {
                // The reference check k != h skips comparing a key with itself; keys in different
                // directories never count as duplicates.
                if (k != h && dir.equals(h.getKey0()) && clientId.equalsIgnoreCase(h.getKey1())) {
                    return clientId + " and " + h.getKey1();
                }
            }
        }
        return null;
    }

    /**
     * With no stored revision at all, any configuration counts as changed; otherwise the database
     * tables are compared against the latest revision.
     */
    public boolean hasConfigurationChanged() throws Exception {
        final ConfigRevisionData latestRevision = revisionSetsTable.getLatestRevision();
        return latestRevision == null || hasConfigurationChanged(latestRevision.getRevisionId());
    }

    public ConfigRevisionData getLatestRevision() throws Exception {
        return revisionSetsTable.getLatestRevision();
    }

    /**
     * Deletes the revision set with this id and commits through the statement, returning the
     * number of rows removed (0 if the id is unknown).
     */
    public int deleteInactiveConfigRevision(final String revId) throws Exception {
        final String query = "DELETE FROM ConfigRevisionSets WHERE revisionId=?";
        try (final ExtendedConnection conn = dataSource.getConnection();
                final ExtendedPreparedStatement ps = conn.prepareStatement(query)) {
            ps.setString("revisionId", revId);
            final int revisionsDeleted = ps.executeUpdate();
            log.info("Deleted revision " + revisionsDeleted);
            FewsSqlUtils.commit(ps);
            return revisionsDeleted;
        }
    }

    /**
     * Keeps only the latest revision and deletes all others. Needs at least one stored revision,
     * because the latest revision's id is read without a null check.
     */
    public int removeAllInactiveConfigRevisions() throws Exception {
        final String curRevision = getLatestRevision().getRevisionId();
        return (int) dataSource.tryExecute(
                "DELETE FROM ConfigRevisionSets WHERE revisionId <> ?",
                object -> {
                    final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
                    ps.setString("revisionId", curRevision);
                    final int revisionsDeleted = ps.executeUpdate();
                    log.info("Deleted revisions " + revisionsDeleted);
                    FewsSqlUtils.commit(ps);
                    return revisionsDeleted;
                });
    }

    /**
     * Reuses the cached revision when the id matches and otherwise loads it and replaces the
     * cache, so alternating between two ids queries every time.
     */
    public ConfigRevisionData getRevision(final String revisionId) throws Exception {
        if (storedRevision == null || !revisionId.equals(storedRevision.getRevisionId())) {
            storedRevision = revisionSetsTable.getRevision(revisionId);
        }
        return storedRevision;
    }

    /**
     * Returns the ids in the order the revision table returns the revisions for the time range.
     */
    public List<String> retrieveRevisionIds(final Timestamp sinceDate, final Timestamp untilDate) throws Exception {
        final ConfigRevisionData[] revisions = revisionSetsTable.getRevisions(sinceDate, untilDate);
        final List<String> ids = new ArrayList<>();
        for (final ConfigRevisionData revision: Arrays.asList(revisions)) {
            ids.add(revision.getRevisionId());
        }
        return ids;
    }

    /**
     * Sums, over all config file types, the number of files in the database table that differ from
     * the given revision; hasConfigurationChanged only checks whether this is above zero.
     */
    private int getNumberOfChanges(final String revisionId) throws Exception {
        int numOfChanges = 0;
        for (final String table : ConfigFileDetails.getConfigFileTypes()) {
            final String clientIdName = ConfigFileDetails.getIDName(table);
            final Set<DefaultConfigFileData> currentFiles =
                    new CMConfigFilesTable(dataSource, table, clientIdName).getAll();
            // Without a revision to compare with, every current file counts as a change.
            if (revisionId == null) {
                numOfChanges += currentFiles.size();
            } else {
                final Set<DefaultConfigFileData> filesFromRevision =
                        revisionSetsTable.getDefaultConfigForTable(table, revisionId);
                // Equal sets skip the per-id count, so unchanged tables cost only the comparison.
                if (!currentFiles.equals(filesFromRevision)) {
                    final int[] notTouched = {0};
                    final int[] touched = {0};
                    countChangedFiles(currentFiles, filesFromRevision, notTouched, touched);
                    numOfChanges += notTouched[0] + touched[0];
                }
            }
        }
        return numOfChanges;
    }

    /**
     * Groups both sets by client id, with revision entries (b) added before current entries (a),
     * so in each list get(0) comes from b when the id exists there. An id found once counts as
     * notTouched; a longer list counts as touched when its first two entries are not equal.
     * Example: b = {A, B}, a = {A', C} with A' not equal to A gives touched 1 and notTouched 2, so
     * getNumberOfChanges adds 3.
     */
    private static void countChangedFiles(
            final Set<DefaultConfigFileData> a, final Set<DefaultConfigFileData> b, final int[] notTouched,
            final int[] touched) {

        final Map<String, List<DefaultConfigFileData>> f = new HashMap<>();
        for (final DefaultConfigFileData hh : b) {
            f.computeIfAbsent(hh.getId(), k -> new ArrayList<>()).add(hh);
        }
        for (final DefaultConfigFileData hh : a) {
            f.computeIfAbsent(hh.getId(), k -> new ArrayList<>()).add(hh);
        }

        f.values().forEach(v -> {
            if (v.size() == 1) {
                notTouched[0]++;
            } else if (!v.get(0).equals(v.get(1))) {
                touched[0]++;
            }
        });

    }

    /**
     * Classifies every file of the given per-table map against a stored revision as UNCHANGED,
     * MODIFIED, NEW or DELETED. With a null or empty revision id every file is NEW. Files only in
     * the revision are not reported, and because the results are collected in a HashSet the array
     * order is unspecified.
     */
    public RevisionComparisonResult[] compareToRevision(final Map<String, Set<DefaultConfigFileData>> tableMap,
            final String revisionId) throws Exception {

        final Set<DefaultConfigFileData> unchangedFiles = new HashSet<>();
        final Set<DefaultConfigFileData> modifiedFiles = new HashSet<>();
        final Set<DefaultConfigFileData> newFiles = new HashSet<>();
        final Set<DefaultConfigFileData> deletedFiles = new HashSet<>();

        for (final String table : ConfigFileDetails.getConfigFileTypes()) {
            final Set<DefaultConfigFileData> set = tableMap.get(table);
            // Copies the caller's set, since the steps below remove entries from it; a table
            // absent from the map counts as having no files.
            final Set<DefaultConfigFileData> currentFiles = set != null ? new HashSet<>(set) : new HashSet<>();
            if (revisionId != null && !revisionId.isEmpty()) {
                final Set<DefaultConfigFileData> filesFromRevision =
                        revisionSetsTable.getDefaultConfigForTable(table, revisionId);
                //the ones that stayed the 'same'.
                final Set<DefaultConfigFileData> files = new HashSet<>(filesFromRevision);
                // Entries equal on both sides are UNCHANGED and are taken out of both sets, so the
                // id matching below sees only entries that differ.
                files.retainAll(currentFiles);
                filesFromRevision.removeAll(files);
                currentFiles.removeAll(files);
                unchangedFiles.addAll(files);
                //the remaining that really modified versions and even got deleted through config revision set
                final Set<DefaultConfigFileData> toRemoveFromNew = new HashSet<>();
                // A remaining current file whose id also appears in the remaining revision entries
                // is a change of an existing file: DELETED when its version marks a deleted or
                // inactive file, otherwise MODIFIED.
                for (final DefaultConfigFileData current : currentFiles) {
                    for (final DefaultConfigFileData backup : filesFromRevision) {
                        final boolean isEqualId = backup.getId().equals(current.getId());
                        if (isEqualId) {
                            final boolean isDeleteFile = DefaultConfigFileData.isDeletedOrInactiveFileVersion(current.getDefaultVersion());
                            if (isDeleteFile)
                            {
                                deletedFiles.add(current);
                            } else {
                                modifiedFiles.add(current);
                            }
                            //both to be removed eventually
                            toRemoveFromNew.add(current);
                        }
                    }
                }
                currentFiles.removeAll(toRemoveFromNew);
                // What is left has no id match in the revision and is therefore NEW.
                newFiles.addAll(currentFiles);
            } else {
                newFiles.addAll(currentFiles);
            }
        }

        // A file that landed in more than one category yields one result per category.
        final Set<RevisionComparisonResult> resultSet = new HashSet<>();
        for (final DefaultConfigFileData unchangedFile : unchangedFiles) {
            resultSet.add(new RevisionComparisonResult(unchangedFile, ConfigRevisionModificationType.UNCHANGED));
        }
        for (final DefaultConfigFileData modifiedFile : modifiedFiles) {
            resultSet.add(new RevisionComparisonResult(modifiedFile, ConfigRevisionModificationType.MODIFIED));
        }
        for (final DefaultConfigFileData newFile : newFiles) {
            resultSet.add(new RevisionComparisonResult(newFile, ConfigRevisionModificationType.NEW));
        }
        for (final DefaultConfigFileData missingFile : deletedFiles) {
            resultSet.add(new RevisionComparisonResult(missingFile, ConfigRevisionModificationType.DELETED));
        }

        return resultSet.toArray(new RevisionComparisonResult[resultSet.size()]);
    }

    /**
     * Inverts the working map into (table name, version) to the set of client ids with that
     * version. Example: (dirA, X) to v1 and (dirA, Y) to v1 become one entry (table of dirA, v1)
     * to {X, Y}.
     */
    private static void fillDefaultConfig(final Map<CompoundKey<String, String>, TreeSet<String>> tables,
            final Map<CompoundKey<String, String>, String> filesVersionMap) {
        filesVersionMap.forEach((k, version) -> {
            final String tableName = ConfigFileDetails.getTableNameFromDirectoryName(k.getKey0());
            tables.computeIfAbsent(new CompoundKey<>(tableName, version), h -> new TreeSet<>()).add(k.getKey1());
        });
    }

    public String getConfigRevisionSetsXml(final String revisionId) throws Exception {
        return revisionSetsTable.getConfigRevisionSetsXml(revisionId);
    }

    /**
     * True when at least one file differs from the revision, or when revisionId is null and any
     * config file exists.
     */
    public boolean hasConfigurationChanged(final String revisionId) throws Exception {
        return getNumberOfChanges(revisionId) > 0;
    }

    //Initializes the current and the previous revision buffer from the latest revision in the data store.
    public void initCurrentRevisionBuffer() {
        // The maps are not cleared first, so loaded entries are merged into whatever they already
        // hold. Any failure is rethrown unchecked, which stops the caller instead of starting with
        // an empty revision.
        try {
            final ConfigRevisionData latestRevision = getLatestRevision();
            if (latestRevision != null) {
                final String revisionId = latestRevision.getRevisionId();
                log.info("Getting latest/current revision from data store: " + revisionId);
                log.info("Latest/current revision creation date: " + new Date(latestRevision.getCreationTime()));
                log.info("Latest/current revision comment: " + latestRevision.getCommentText());
                getRevisionConfigFilesMap(revisionId, currentRevisionConfigFilesVersionMap);
                // The previous map starts as a copy, so directly after start-up
                // getChangedRevisionFilesCount returns 0.
                previousRevisionConfigFilesVersionMap.putAll(currentRevisionConfigFilesVersionMap);
                log.info("Latest/current revision size: " + currentRevisionConfigFilesVersionMap.size());
            } else {
                log.info("No latest/current revision found in data store");
            }
        } catch (final Exception e) {
            throw new RuntimeException("Unable to get latest revision from data store", e);
        }
    }

    /**
     * Adds every file of the revision to the given map as (directory name, client id) to default
     * version, converting table names to directory names so the keys match the working maps. An
     * existing key is overwritten.
     */
    public void getRevisionConfigFilesMap(final String revisionId,
            final Map<CompoundKey<String, String>, String> configFiles) throws Exception {
        final Set<String> tables = revisionSetsTable.getTableNamesToRestore(revisionId);
        for (final String table : tables) {
            final Set<DefaultConfigFileData> configFilesFromRevision =
                    revisionSetsTable.getDefaultConfigForTable(table, revisionId);
            final String tableName = ConfigFileDetails.getDirectoryName(table);

            for (final DefaultConfigFileData configFileData : configFilesFromRevision) {
                final String clientId = configFileData.getId();
                final String version = configFileData.getDefaultVersion();
                configFiles.put(new CompoundKey<>(tableName, clientId), version);
            }
        }
    }

    /**
     * Number of keys added, removed or given another version since the baseline; see
     * countChangedRevisionFiles for the counting rules.
     */
    public int getChangedRevisionFilesCount() {
        final int[] notTouched = {0};
        final int[] touched = {0};
        countChangedRevisionFiles(currentRevisionConfigFilesVersionMap, previousRevisionConfigFilesVersionMap,
                notTouched, touched);
        return notTouched[0] + touched[0];
    }

    /**
     * For each working entry whose version differs from the baseline, resets the baseline
     * version's row to synchLevel 0 and sets the new version's row to 11. Example: previous v1,
     * current v2 updates row v1 to 0 and row v2 to 11; a new file with no previous version only
     * gets 11. Files missing from the working map are left to deactivateMissingConfigs.
     */
    public void changeDefaultConfigs(final ExtendedConnection connection) throws SQLException {
        CollectionUtils.forEach(currentRevisionConfigFilesVersionMap, (k, version) -> {
            final String previousVersion = previousRevisionConfigFilesVersionMap.get(k);
            // Same version on both sides needs no update.
            if (TextUtils.equals(previousVersion, version)) {
                return;
            }
            if (previousVersion != null) {
                updateSynchLevel(connection, k, previousVersion, 0);
            }
            updateSynchLevel(connection, k, version, 11);
        });
    }

    public void deactivateMissingConfigs(final ExtendedConnection connection) throws SQLException {
        final String excTemplate = "UPDATE %s SET synchLevel=? WHERE %s = ? AND version = ?";
        // Only baseline entries whose key is no longer in the working map are touched; their last
        // known version is reset to synchLevel 0.
        CollectionUtils.forEach(previousRevisionConfigFilesVersionMap, (k, version) -> {
            //only look at things that have been deleted
            if (currentRevisionConfigFilesVersionMap.containsKey(k)) {
                return;
            }
            final String tableDir = k.getKey0();
            final String clientId = k.getKey1();
            final String table = ConfigFileDetails.getTableNameFromDirectoryName(tableDir);
            final String idColumn = ConfigFileDetails.getIDName(table);
            // The table and id column are built into the SQL text because names cannot be bound as
            // parameters.
            final String sql = String.format(excTemplate, table, idColumn);
            try (final ExtendedPreparedStatement ps = connection.prepareStatement(sql)) {
                ps.setString(idColumn, clientId);
                ps.setString("version", version);
                ps.setInt("synchLevel", 0);
                FewsSqlUtils.executeUpdate(ps);
            }
        });

    }

    /**
     * Applies the in-memory revision to the database in one transaction and then updates the
     * in-memory state. Returns false on an SQLException, in which case the maps and the
     * deleted-files set are left unchanged so the commit can be retried.
     */
    public boolean commitAllUncommitted(final String newVersion) {
        try {
            dataSource.execute(objConn -> {
                final ExtendedConnection connection = (ExtendedConnection) objConn;

                //Deletion
                log.info("Deactivating missing configs");
                // Runs before setUncommittedActive while the working map may still hold
                // "uncommitted" versions, so both synchLevel steps match rows by the version
                // strings in the map at this point.
                deactivateMissingConfigs(connection);

                //Changes in version
                log.info("Changing default configs");
                changeDefaultConfigs(connection);

                log.info("Setting uncommitted config active");
                // Activates the uncommitted rows under newVersion after deactivating the rows they
                // replace.
                setUncommittedActive(newVersion, connection);
                log.info("Setting expiry time for deleted config");
                // Every collected version of each deleted file is marked by expiry time inside the
                // same transaction.
                CollectionUtils.forEach(getDeletedConfigFilesMap(), (key, versions) -> {
                    final String tableName = key.getKey0();
                    final String clientId = key.getKey1();
                    final String table = ConfigFileDetails.getTableNameFromDirectoryName(tableName);
                    final String idName = ConfigFileDetails.getIDName(table);
                    CollectionUtils.forEach(versions, version ->
                            ConfigDataAccess.markByExpiryTime(connection, table, clientId, idName, version)
                    );
                });

                // The touch calls run after the commit and use the same connection for each table
                // in FewsSqlUtils.CONFIG_TABLES.
                connection.commit();
                CollectionUtils.forEach(FewsSqlUtils.CONFIG_TABLES, config ->
                        FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, config)
                );
            });
        } catch (final SQLException e) {
            log.error("Failed committing all uncommitted config due to \n%s", e);
            return false;
        }

        // Only reached after the transaction succeeded: the deleted versions have been marked, and
        // "uncommitted" in the working map now stands for newVersion.
        deletedConfigFilesMap.clear();
        replaceAllCurrentUncommittedWithNewVersion(newVersion);

        // A leftover "uncommitted" would make the in-memory revision disagree with the database,
        // so this is treated as fatal and not returned as false.
        if (currentRevisionConfigFilesVersionMap.containsValue("uncommitted")) {
            log.error("Replacing uncommitted config with new version failed");
            throw new IllegalStateException(
                    "Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
        }

        return true;

    }

    /**
     * Performs the same transaction steps as commitAllUncommitted without progress logging, but
     * lets an SQLException propagate instead of returning false. It returns true whenever it
     * returns normally.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "WeakerAccess"})
    public boolean commitAllUncommittedNoGUI(final String newVersion) throws SQLException {
        dataSource.execute(objConn -> {
            final ExtendedConnection connection = (ExtendedConnection) objConn;

            //Deletion
            deactivateMissingConfigs(connection);

            //Changes in version
            changeDefaultConfigs(connection);

            setUncommittedActiveNoGUI(newVersion, connection);

            CollectionUtils.forEach(getDeletedConfigFilesMap(), (key, versions) -> {
                final String tableName = key.getKey0();
                final String clientId = key.getKey1();
                final String table = ConfigFileDetails.getTableNameFromDirectoryName(tableName);
                final String idName = ConfigFileDetails.getIDName(table);
                CollectionUtils.forEach(versions, version ->
                        ConfigDataAccess.markByExpiryTime(connection, table, clientId, idName, version)
                );
            });

            connection.commit();
            CollectionUtils.forEach(FewsSqlUtils.CONFIG_TABLES, config ->
                    FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, config)
            );
        });

        // As in commitAllUncommitted, in-memory state changes only after the transaction completed
        // without throwing.
        deletedConfigFilesMap.clear();
        replaceAllCurrentUncommittedWithNewVersion(newVersion);

        if (currentRevisionConfigFilesVersionMap.containsValue("uncommitted")) {
            log.error("Replacing uncommitted config with new version failed");
            throw new IllegalStateException(
                    "Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
        }

        return true;

    }

    /**
     * Makes synchLevel 11 in the database agree with the working map, for every config file type
     * except ActionConfigurations. Rows at 11 that are not the current version go to 0, and
     * current versions not at 11 go to 11. Example: a row (X, v1) at 11 while the map says X to v2
     * is reset to 0, and row (X, v2) is raised to 11. One commit covers all types, and an
     * SQLException is only logged.
     */
    public void repairSynchLevels() {
        try {
            dataSource.execute(objConn -> {
                final ExtendedConnection connection = (ExtendedConnection) objConn;
                final Set<String> configFileTypes = ConfigFileDetails.getConfigFileTypes();
                CollectionUtils.forEach(configFileTypes, configFileType -> {
                    // The check ignores case, so any spelling of ActionConfigurations is skipped.
                    if (TextUtils.equalsIgnoreCase(configFileType, "ActionConfigurations")) {
                        return;
                    }
                    log.debug("Checking if synch levels need to be fixed for " + configFileType);
                    final String configType = ConfigFileDetails.getDirectoryName(configFileType);
                    final String idName = ConfigFileDetails.getIDName(configFileType);
                    // Pairs of (client id, version) of every row in this table that currently has
                    // synchLevel 11.
                    final Set<Box<String, String>> files = ConfigDataAccess
                            .getAllSynchLevel11ConfigFiles(connection, configFileType, idName);
                    final Set<Box<String, String>> notCurrent = new HashSet<>();

                    // A row stays at 11 only when its version is exactly the working map's version
                    // for that id; ids absent from the map compare against null and are reset.
                    for (final Box<String, String> b : files) {
                        final String id = b.getObject0();
                        final String version = b.getObject1();
                        if (TextUtils.equals(currentRevisionConfigFilesVersionMap
                                .get(new CompoundKey<>(configType, id)), version)) {
                            continue;
                        }
                        notCurrent.add(b);
                    }
                    // Collected first and updated afterwards, so files keeps showing the state
                    // before the repair when the second pass checks membership.
                    for (final Box<String, String> b : notCurrent) {
                        final String id = b.getObject0();
                        final String version = b.getObject1();
                        log.info("Fixing synch level from 11 to 0 for Table: " + configFileType + " id: " + id
                                + " version: " + version);
                        ConfigDataAccess.updateSynchLevelForConfigFile(connection, configFileType, idName, id, version,
                                0, 11);
                    }

                    // Working entries are filtered by directory name, since the map's keys use
                    // directory names and not table names.
                    final Set<Box<String, String>> newlyCurrent = new HashSet<>();
                    for (final Map.Entry<CompoundKey<String, String>, String> e : currentRevisionConfigFilesVersionMap
                            .entrySet()) {
                        final String type = e.getKey().getKey0();
                        final String id = e.getKey().getKey1();
                        final String version = e.getValue();

                        if (!TextUtils.equals(type, configType)) {
                            continue;
                        }
                        final Box<String, String> file = new Box<>(id, version);
                        // Already at synchLevel 11, so no update is needed.
                        if (files.contains(file)) {
                            continue;
                        }
                        newlyCurrent.add(file);
                    }

                    for (final Box<String, String> b : newlyCurrent) {
                        final String version = b.getObject1();
                        final String id = b.getObject0();
                        log.info("Fixing synch level from 0 to 11 for Table: " + configFileType + " id: " + id
                                + " version: " + version);
                        ConfigDataAccess.updateSynchLevelForConfigFile(connection, configFileType, idName, id, version,
                                11, 0);
                    }

                });
                // Commits once for all config file types, so nothing is committed if any table
                // fails.
                connection.commit();

            });
        } catch (final SQLException e) {
            log.error("Failed restoring synch levels due to \n%s", e);
        }
    }

    /**
     * Joins the prefix and the next sequence value with a semicolon, e.g. "abc" and 42 give
     * "abc;42". Returns null when the sequence cannot be read, so callers must check for it.
     */
    public String getNewConfigVersion(final String startString) {
        try {
            final Long versionNumber = dataSource.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
            return startString + ";" + versionNumber;
        } catch (final SQLException e) {
            log.error("Could not retrieve new revision version from dataStore");
            return null;
        }
    }

    /**
     * Returns the entries of the given map whose (id, version) row is absent from its table, or
     * whose expiry time is not more than a day after the connection's transaction start. A query
     * that fails also counts the entry as missing, so the result errs toward reporting files.
     */
    public Map<CompoundKey<String, String>, String> getMissingConfigs(
            final Map<CompoundKey<String, String>, String> files) {
        final Map<CompoundKey<String, String>, String> missing = new HashMap<>();
        files.forEach((k, v) -> {
            final String tableDir = k.getKey0();
            final String id = k.getKey1();
            final String table = ConfigFileDetails.getTableNameFromDirectoryName(tableDir);
            final String idName = ConfigFileDetails.getIDName(table);
            // The table and id column come from the key's directory name and are built into the
            // SQL text; id, version and time bound are bound as parameters.
            final String sql = "SELECT " + idName + " FROM " + table + " WHERE " + idName
                    + " = ? AND version = ? AND expiryTime > ?";

            try {
                dataSource.executeQuery(sql, objPs -> {
                            final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) objPs;
                            final ExtendedConnection connection = ps.getConnection();
                            final long timeStamp = connection.getTransactionStartTime();
                            ps.setString(idName, id);
                            ps.setString("version", v);
                            // The bound is the transaction start plus one day, so a row due to
                            // expire within that day counts as missing.
                            ps.setTimestamp("expiryTime", timeStamp + TimeUnit.DAYS.toMillis(1));
                        },
                        objRs -> {
                            final ExtendedResultSet rs = (ExtendedResultSet) objRs;
                            if (rs.next()) {
                                return;
                            }
                            // Reached only when no row matched.
                            missing.put(k, v);
                            log.info("Config file not present in database anymore: " + tableDir + "/"
                                    + id + " with version " + v);
                        });
            } catch (final SQLException e) {
                missing.put(k, v);
                log.error("Error retrieving %s/%s with version %s due to %s", tableDir, id, v, e);
            }
        });
        return missing;
    }

    /**
     * Deletes from the database the "uncommitted" row of every file marked deleted with that
     * version, committing each file separately so one failure does not undo the others. Afterwards
     * "uncommitted" is dropped from every deleted-version set, even for files whose delete failed;
     * keys whose set becomes empty stay in the map.
     */
    public void removeDeletedUncommittedConfigFiles() {

        final String excTemplate = "DELETE FROM %s WHERE %s = ? AND version = ? ";
        CollectionUtils.forEach(getDeletedUncommittedConfigFiles(), k -> {
            final String tableDir = k.getKey0();
            final String id = k.getKey1();
            final String table = ConfigFileDetails.getTableNameFromDirectoryName(tableDir);
            final String idName = ConfigFileDetails.getIDName(table);
            final String sql = String.format(excTemplate, table, idName);

            try {
                dataSource.execute(sql, (objConn, objPs) -> {
                    final ExtendedConnection connection = (ExtendedConnection) objConn;
                    final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) objPs;
                    ps.setString(idName, id);
                    ps.setString("version", "uncommitted");
                    ps.execute();
                    connection.commit();
                });
            } catch (final SQLException e) {
                log.error("Unable to delete uncommitted file %s due to %s", id, e);
            }
        });
        deletedConfigFilesMap.forEach((key, v) -> v.remove("uncommitted"));

    }

    /**
     * Read-only view backed by the working map, so it shows later changes without copying.
     */
    public Map<CompoundKey<String, String>, String> getCurrentRevisionConfigFilesVersionMap() {
        return Collections.unmodifiableMap(currentRevisionConfigFilesVersionMap);
    }

    /**
     * Returns the removed version, or null when the file was not in the working revision.
     */
    public String removeFromCurrentRevision(final CompoundKey<String, String> files) {
        return currentRevisionConfigFilesVersionMap.remove(files);
    }

    /**
     * Returns the version it replaced, or null when the file is new to the working revision.
     */
    public String addToCurrentRevision(final CompoundKey<String, String> file, final String version) {
        return currentRevisionConfigFilesVersionMap.put(file, version);
    }

    public String getCurrentActiveVersion(final CompoundKey<String, String> k) {
        return currentRevisionConfigFilesVersionMap.get(k);
    }

    public String getPreviousActiveVersion(final CompoundKey<String, String> k) {
        return previousRevisionConfigFilesVersionMap.get(k);
    }

    /**
     * Map.replace changes only keys that already exist; a file not in the working revision is not
     * added.
     */
    public void replaceCurrentActiveVersion(final CompoundKey<String, String> k, final String version) {
        currentRevisionConfigFilesVersionMap.replace(k, version);
    }

    /**
     * Rewrites every "uncommitted" value to newVersion and leaves the other versions as they are;
     * called by the commit methods after their transaction.
     */
    public void replaceAllCurrentUncommittedWithNewVersion(final String newVersion) {
        currentRevisionConfigFilesVersionMap.replaceAll((k, v) -> {
            if (TextUtils.equals(v, "uncommitted")) {
                return newVersion;
            }
            return v;
        });
    }

    /**
     * Makes the working revision the new baseline, after which getChangedRevisionFilesCount
     * returns 0 until further edits.
     */
    public void replacePreviousRevisionWithCurrent() {
        previousRevisionConfigFilesVersionMap.clear();
        previousRevisionConfigFilesVersionMap.putAll(currentRevisionConfigFilesVersionMap);
    }

    /**
     * Read-only view backed by the deleted-files map, so it shows later changes.
     */
    public Map<CompoundKey<String, String>, Set<String>> getDeletedConfigFilesMap() {
        return Collections.unmodifiableMap(deletedConfigFilesMap);
    }

    /**
     * Versions are kept in a set, so adding the same version twice for a file records it once.
     */
    public void addToDeletedFiles(final CompoundKey<String, String> file, final String version) {
        deletedConfigFilesMap.computeIfAbsent(file, k -> new HashSet<>());
        deletedConfigFilesMap.get(file).add(version);
    }

    public void clearDeletedConfigFilesMap() {
        deletedConfigFilesMap.clear();
    }

    /**
     * Counts deleted versions other than "uncommitted". Example: {k1:{v1, uncommitted}, k2:{v3}}
     * has 3 versions, 1 uncommitted, and gives 2.
     */
    public int getDeletedConfigFilesSize() {
        final int uncommittedSize = getDeletedUncommittedCount();
        return getDeletedCount() - uncommittedSize;
    }

    /**
     * Each set contributes at most 1, since a set holds "uncommitted" once at most, so this equals
     * the number of files with a deleted uncommitted version.
     */
    public int getDeletedUncommittedCount() {
        final Collection<Set<String>> values = deletedConfigFilesMap.values();
        final AtomicInteger i = new AtomicInteger();
        values.forEach(v -> i.addAndGet(CollectionUtils
                .count(v, "uncommitted"::equals)));
        return i.get();
    }

    private int getDeletedCount() {
        final Collection<Set<String>> values = deletedConfigFilesMap.values();
        final AtomicInteger i = new AtomicInteger();

        values.forEach(v -> i.addAndGet(v.size()));
        return i.get();
    }

    /**
     * The files whose deleted versions include "uncommitted", in the map's iteration order.
     */
    public List<CompoundKey<String, String>> getDeletedUncommittedConfigFiles() {
        final List<CompoundKey<String, String>> files = new ArrayList<>();
        deletedConfigFilesMap.forEach((k, v) -> {
            if (v.contains("uncommitted")) {
                files.add(k);
            }
        });
        return files;
    }

    /**
     * Replaces the working revision with the given entries; the map passed in is copied, not kept.
     */
    public void replaceCurrentRevision(final Map<CompoundKey<String, String>, String> files) {
        currentRevisionConfigFilesVersionMap.clear();
        currentRevisionConfigFilesVersionMap.putAll(files);
    }

    /**
     * Orders keys by directory (or table) name first and client id second using the supplied
     * collator. With the class's PRIMARY-strength collator, keys equal apart from case or accents
     * compare as 0 and are merged in a TreeMap.
     */
    public static class CompoundKeyComparator implements Comparator<CompoundKey<String, String>> {

        private final Collator collator;

        public CompoundKeyComparator(final Collator collator) {
            this.collator = collator;
        }

        @Override
        public int compare(final CompoundKey<String, String> o1, final CompoundKey<String, String> o2) {
            // The second part decides only when the first parts compare equal.
            final int compareResult = collator.compare(o1.getKey0(), o2.getKey0());
            if (compareResult != 0) {
                return compareResult;
            }
            return collator.compare(o1.getKey1(), o2.getKey1());
        }
    }

}
