/*
 * Keeps, in memory, the version of each config file that belongs to the current revision and to
 * the previous one, keyed by directory name and file id, plus the versions queued for deletion,
 * and writes these into the config tables and revision-set table. initCurrentRevisionBuffer loads
 * the latest stored revision into both maps. Callers then edit the current map and the deletion
 * map through the small mutators near the end. commitAllUncommitted, or its NoGUI variant, turns
 * the difference between the two maps into synchLevel updates, activates uncommitted rows and
 * expires deleted versions in one transaction. createRevision stores the current map as a new
 * revision set, and other methods count or classify differences against stored revisions.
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
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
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
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DatabaseRevisionManager
{
    public static final Clasz<DefaultConfigFileData> clasz = Clasz.get(DefaultConfigFileData.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared reader for stored revision sets, used for lookups. createRevision builds its own
     * instance for writing.
     */
    private final ConfigRevisionSetsTable revisionSetsTable;
    private final ExtendedDataSource dataSource;
    /**
     * Cache of the last revision created or fetched. getRevision returns it without a database
     * read when the requested id matches.
     */
    private ConfigRevisionData storedRevision = null;
    /**
     * Maps (directory name, file id) to the version in the current revision. Until a commit, a
     * value may be the literal "uncommitted", which commitAllUncommitted replaces with the new
     * revision id.
     */
    private final Map<CompoundKey<String, String>, String> currentRevisionConfigFilesVersionMap = new HashMap<>();
    /**
     * Baseline that the current map is diffed against when committing. It only changes through
     * initCurrentRevisionBuffer and replacePreviousRevisionWithCurrent; neither commit method
     * refreshes it.
     */
    private final Map<CompoundKey<String, String>, String> previousRevisionConfigFilesVersionMap = new HashMap<>();
    /**
     * For each (directory, id), the versions queued for deletion. The entry "uncommitted" marks a
     * row that was never committed; the getters below count these separately.
     */
    private final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesMap = new HashMap<>();
    /**
     * A US collator at PRIMARY strength treats strings that differ only in case or accents as
     * equal. It orders the revision-set map built in createRevision.
     */
    private final Collator collator;

    public DatabaseRevisionManager(ExtendedDataSource dataSource)
    {
        this.dataSource = dataSource;
        revisionSetsTable = new ConfigRevisionSetsTable(dataSource);
        collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * Groups the versions from both maps by key. A key present in only one map counts as added or
     * removed; a key in both with different versions counts as changed. Example: left {A:1, B:2}
     * and right {B:3, C:1} give addOrRemove 2 (A and C) and change 1 (B). The one-element arrays
     * serve as counters that the lambda can change.
     */
    private static void countChangedRevisionFiles(Map<CompoundKey<String, String>, String> left, Map<CompoundKey<String, String>, String> right, int[] addOrRemoveCount, int[] changeCount)
    {
        final Map<CompoundKey<String, String>, List<String>> map = new HashMap<>();
        left.forEach((k, v) -> map.computeIfAbsent(k, x -> new ArrayList<>()).add(v));
        right.forEach((k, v) -> map.computeIfAbsent(k, x -> new ArrayList<>()).add(v));
        map.values().forEach(l ->
        {
            if(l.size() == 1)
            {
                addOrRemoveCount[0]++;
            }
            else if(!l.get(0).equals(l.get(1)))
            {
                changeCount[0]++;
            }
        });
    }

    /**
     * Sets synchLevel on the row with this id and version in the table that belongs to the key's
     * directory. The table and id column names are formatted into the SQL, and the values are
     * bound by name. It differs from tryUpdateSynchLevel only in calling executeUpdate rather than
     * tryExecuteUpdate.
     */
    private static void updateSynchLevel(ExtendedConnection connection, CompoundKey<String, String> currentKey, String activeVersion, int synchLevel) throws SQLException
    {
        final String directoryName = currentKey.getKey0();
        final String id = currentKey.getKey1();
        final String table = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
        final String idField = ConfigFileDetails.getIDName(table);

        try(final ExtendedPreparedStatement statement = connection.prepareStatement(String.format("UPDATE %s SET synchLevel=? WHERE %s = ? AND version = ?", table, idField)))
        {
            statement.setString(idField, id);
            statement.setString("version", activeVersion);
            statement.setInt("synchLevel", synchLevel);
            FewsSqlUtils.executeUpdate(statement);
        }
    }

    /**
     * Same UPDATE as updateSynchLevel but run through FewsSqlUtils.tryExecuteUpdate. Callers use
     * it for versions that leave the revision, while the entering version goes through
     * updateSynchLevel.
     */
    private static void tryUpdateSynchLevel(ExtendedConnection connection, CompoundKey<String, String> currentKey, String activeVersion, int synchLevel) throws SQLException
    {
        final String directoryName = currentKey.getKey0();
        final String id = currentKey.getKey1();
        final String table = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
        final String idField = ConfigFileDetails.getIDName(table);

        try(final ExtendedPreparedStatement statement = connection.prepareStatement(String.format("UPDATE %s SET synchLevel=? WHERE %s = ? AND version = ?", table, idField)))
        {
            statement.setString(idField, id);
            statement.setString("version", activeVersion);
            statement.setInt("synchLevel", synchLevel);
            FewsSqlUtils.tryExecuteUpdate(statement);
        }
    }

    /**
     * For each config table, collects the ids that have uncommitted rows and marks each one's
     * currently active row inactive. Only after that does it activate the uncommitted rows under
     * newRevisionID, so the old active row is switched off before its replacement becomes active.
     */
    private static void setUncommittedActive(String newRevisionID, ExtendedConnection connection) throws SQLException
    {
        CollectionUtils.forEach(ConfigFileDetails.getConfigFileTypes(), cfTable ->
        {
            final Set<String> set = new HashSet<>();
            final String id = ConfigFileDetails.getIDName(cfTable);
            ConfigDataAccess.getUncommittedConfigFileIds(connection, cfTable, set, id);
            for(String cfId : set)
            {
                ConfigDataAccess.setCurrentActiveConfigInactive(connection, cfTable, id, cfId);
            }
            ConfigDataAccess.setUncommittedActiveWithNewVersion(newRevisionID, connection, cfTable);
        });
    }

    /**
     * Runs the same steps as setUncommittedActive, table by table. It is used by
     * commitAllUncommittedNoGUI.
     */
    private static void setUncommittedActiveNoGUI(String newRevisionID, ExtendedConnection connection) throws SQLException
    {
        CollectionUtils.forEach(ConfigFileDetails.getConfigFileTypes(), cfTable ->
        {
            final Set<String> set = new HashSet<>();
            final String id = ConfigFileDetails.getIDName(cfTable);
            ConfigDataAccess.getUncommittedConfigFileIds(connection, cfTable, set, id);
            for(final String cfId : set)
            {
                ConfigDataAccess.setCurrentActiveConfigInactive(connection, cfTable, id, cfId);
            }
            ConfigDataAccess.setUncommittedActiveWithNewVersion(newRevisionID, connection, cfTable);
        });
    }

    /**
     * Refuses to run when two current files in one directory differ only by case. Otherwise it
     * stamps a revision record with the current time and truncated user id and groups the current
     * map into (table, version) -> file ids. It stores the result in its own transaction when
     * connection is null, or inside the caller's transaction otherwise. The record is then cached
     * for getRevision.
     */
    public void createRevision(ExtendedConnection connection, String revisionId, String commentText, int revisionType) throws Exception
    {
        final String duplicateFile = getDuplicatesIgnoreCase(currentRevisionConfigFilesVersionMap.keySet());
        if(duplicateFile != null)
        {
            log.error("Cannot create revision because the active files " + duplicateFile
                      + " are duplicates. Please ensure there are no two files active whose file name only differs by case, or which are located in different subdirectories.");
            throw new Exception("duplicate files detected.");
        }
        final String userName = FewsSqlUtils.getTruncatedUserId();
        ConfigRevisionData configRevision = new ConfigRevisionData(revisionId, System.currentTimeMillis(), userName, commentText, revisionType);
        // Keys here are (table, version) pairs. Because the comparator uses the PRIMARY collator,
        // two keys that differ only in case or accents share one entry, and their file ids are
        // merged.
        Map<CompoundKey<String, String>, TreeSet<String>> tableNameToFiles = new TreeMap<>(new CompoundKeyComparator(collator));
        fillDefaultConfig(tableNameToFiles, currentRevisionConfigFilesVersionMap);
        ConfigRevisionSetComplexType configRevisionList = ConfigRevisionSetsTable.fillConfigRevisionSetComplexType(configRevision, tableNameToFiles);

        final ConfigRevisionSetsTable cfrsTable = new ConfigRevisionSetsTable(dataSource);
        if(connection == null)
        {
            cfrsTable.addConfigRevisionSet(configRevisionList, revisionId, userName, commentText, revisionType);
        }
        else
        {
            ConfigRevisionSetsTable.addConfigRevisionSetWithinTransaction(connection, configRevisionList, revisionId, userName, commentText, revisionType);
        }
        storedRevision = configRevision;
    }

    /**
     * Compares every pair of keys, which is quadratic in the map size. The identity check skips
     * comparing a key with itself. It returns the first clash as "a and b", or null when there is
     * none. Example: (dirA, Foo.xml) and (dirA, foo.xml) give "Foo.xml and foo.xml". The same ids
     * in different directories do not clash.
     */
    private static String getDuplicatesIgnoreCase(Set<CompoundKey<String, String>> files)
    {
        for(CompoundKey<String, String> compoundKey : files)
        {
            final String directory = compoundKey.getKey0();
            final String fileId = compoundKey.getKey1();
            for(CompoundKey<String, String> otherCompoundKeys : files)
            {
                if(compoundKey == otherCompoundKeys)
                {
                    continue;
                }
                if(directory.equals(otherCompoundKeys.getKey0()) && fileId.equalsIgnoreCase(otherCompoundKeys.getKey1()))
                {
                    return fileId + " and " + otherCompoundKeys.getKey1();
                }
            }
        }
        return null;
    }

    /**
     * With no stored revision at all, the configuration counts as changed. Otherwise it counts
     * differences against the latest revision.
     */
    public boolean hasConfigurationChanged() throws Exception
    {
        final ConfigRevisionData lastRevision = revisionSetsTable.getLatestRevision();
        return lastRevision == null || hasConfigurationChanged(lastRevision.getRevisionId());
    }

    public ConfigRevisionData getLatestRevision() throws Exception
    {
        return revisionSetsTable.getLatestRevision();
    }

    /**
     * Deletes the revision-set rows with this id and commits. It returns the number of rows
     * deleted, which is 0 when the id is unknown.
     */
    public int deleteInactiveConfigRevision(final String revisionID) throws Exception
    {
        String sqlCommand = "DELETE FROM ConfigRevisionSets WHERE revisionId=?";
        return dataSource.tryExecute(sqlCommand, connectionAsObject ->
        {
            ExtendedPreparedStatement pS = connectionAsObject;
            pS.setString("revisionId", revisionID);
            int numberDeletedRevisions = pS.executeUpdate();
            log.info("Deleted revision " + numberDeletedRevisions);
            FewsSqlUtils.commit(pS);
            return numberDeletedRevisions;
        });
    }

    /**
     * Keeps only the latest revision and deletes all others. When no revision exists, it returns 0
     * without running the DELETE.
     */
    public int removeAllInactiveConfigRevisions() throws Exception
    {
        String sqlCommand = "DELETE FROM ConfigRevisionSets WHERE revisionId <> ?";
        final ConfigRevisionData latestRevision = getLatestRevision();
        if(latestRevision == null)
        {
            return 0;
        }
        final String currentRevisionID = latestRevision.getRevisionId();
        return dataSource.tryExecute(sqlCommand, connectionAsObject ->
        {
            ExtendedPreparedStatement pS = connectionAsObject;
            pS.setString("revisionId", currentRevisionID);
            int numberDeletedRevisions = pS.executeUpdate();
            log.info("Deleted revisions " + numberDeletedRevisions);
            FewsSqlUtils.commit(pS);
            return numberDeletedRevisions;
        });
    }

    /**
     * Reads from the table only when nothing is cached or the cached id differs. A successful read
     * replaces the cache, so alternating ids cause a read each time.
     */
    public ConfigRevisionData getRevision(String revisionID) throws Exception
    {
        if(storedRevision == null || !revisionID.equals(storedRevision.getRevisionId()))
        {
            storedRevision = revisionSetsTable.getRevision(revisionID);
        }
        return storedRevision;
    }

    /**
     * Returns the ids of the revisions the table reports between the two timestamps, in the order
     * the table returns them.
     */
    public List<String> retrieveRevisionIds(Timestamp startTime, Timestamp endTime) throws Exception
    {
        ConfigRevisionData[] revisionsToShow = revisionSetsTable.getRevisions(startTime, endTime);

        List<String> revisionIds = new ArrayList<>();

        for(ConfigRevisionData data : Arrays.asList(revisionsToShow))
        {
            revisionIds.add(data.getRevisionId());
        }
        return revisionIds;
    }

    /**
     * Sums the differences over all config tables. For a null revisionId, every row in every table
     * counts as a change. Otherwise a table whose full row set equals the revision's default
     * config adds nothing, and one that differs adds its added-or-removed and changed counts from
     * countChangedFiles.
     */
    private int getNumberOfChanges(String revisionId) throws Exception
    {
        int changeCount = 0;

        for(String fileType : ConfigFileDetails.getConfigFileTypes())
        {
            final String id = ConfigFileDetails.getIDName(fileType);
            final CMConfigFilesTable table = new CMConfigFilesTable(dataSource, fileType, id);
            Set<DefaultConfigFileData> allConfigFiles = table.getAll();
            if(revisionId == null)
            {
                changeCount += allConfigFiles.size();
                continue;
            }
            Set<DefaultConfigFileData> defaultConfig = revisionSetsTable.getDefaultConfigForTable(fileType, revisionId);
            if(!allConfigFiles.equals(defaultConfig))
            {
                int[] addCount = new int[] { 0 };
                int[] changeCountL = new int[] { 0 };
                countChangedFiles(allConfigFiles, defaultConfig, addCount, changeCountL);
                changeCount += addCount[0] + changeCountL[0];
            }
        }
        return changeCount;
    }

    /**
     * Groups entries of both sets by file id. The right set is added first, so index 0 comes from
     * right when both sets hold the id. An id found once counts as added or removed, and two
     * entries that are not equal count as changed. When more than two entries share an id, only
     * the first two are compared.
     */
    private static void countChangedFiles(final Set<DefaultConfigFileData> left, final Set<DefaultConfigFileData> right, int[] addCount, int[] changeCount)
    {
        final Map<String, List<DefaultConfigFileData>> map = new HashMap<>();
        for(DefaultConfigFileData d : right)
            map.computeIfAbsent(d.getId(), k -> new ArrayList<>()).add(d);

        for(DefaultConfigFileData d : left)
            map.computeIfAbsent(d.getId(), k -> new ArrayList<>()).add(d);

        map.values().forEach(v ->
        {
            if(v.size() == 1)
            {
                addCount[0]++;
            }
            else if(!v.get(0).equals(v.get(1)))
            {
                changeCount[0]++;
            }
        });
    }

    /**
     * Classifies each working file against a stored revision. Files equal to a revision entry are
     * UNCHANGED. Those sharing an id with a remaining revision entry are DELETED if their default
     * version is a deleted or inactive marker, and MODIFIED otherwise. All others are NEW. A null
     * or empty revisionId makes everything NEW. Revision entries with no working counterpart are
     * not reported, and the array order is unspecified because it comes from a HashSet.
     */
    public RevisionComparisonResult[] compareToRevision(Map<String, Set<DefaultConfigFileData>> configMap, String revisionId) throws Exception
    {
        Set<DefaultConfigFileData> unmodifiedData = new HashSet<>();
        Set<DefaultConfigFileData> modifiedData = new HashSet<>();
        Set<DefaultConfigFileData> newData = new HashSet<>();
        Set<DefaultConfigFileData> deletedData = new HashSet<>();

        for(String fileType : ConfigFileDetails.getConfigFileTypes())
        {
            final Set<DefaultConfigFileData> ds = configMap.get(fileType);
            // Copies the caller's set because entries are removed from it below. A file type
            // missing from configMap is treated as empty.
            final Set<DefaultConfigFileData> configFiles = ds != null? new HashSet<>(ds): new HashSet<DefaultConfigFileData>();
            if(revisionId == null || revisionId.isEmpty())
            {
                newData.addAll(configFiles);
                continue;
            }
            final Set<DefaultConfigFileData> defaultConfig = revisionSetsTable.getDefaultConfigForTable(fileType, revisionId);

            // The intersection uses DefaultConfigFileData.equals. It is removed from both sides so
            // that only differing entries remain for the id match below.
            final Set<DefaultConfigFileData> unmodifiedConfig = new HashSet<>(defaultConfig);
            unmodifiedConfig.retainAll(configFiles);
            defaultConfig.removeAll(unmodifiedConfig);
            configFiles.removeAll(unmodifiedConfig);

            unmodifiedData.addAll(unmodifiedConfig);

            final Set<DefaultConfigFileData> remainingConfig = new HashSet<>();
            // Matching is by id only. The inner loop can hit the same working file for several
            // revision entries, but the result sets hold it once.
            for(DefaultConfigFileData configFileData : configFiles)
            {
                for(DefaultConfigFileData defaultConfigFile : defaultConfig)
                {
                    if(defaultConfigFile.getId().equals(configFileData.getId()))
                    {
                        if(DefaultConfigFileData.isDeletedOrInactiveFileVersion(configFileData.getDefaultVersion()))
                        {
                            deletedData.add(configFileData);
                        }
                        else
                        {
                            modifiedData.add(configFileData);
                        }
                        remainingConfig.add(configFileData);
                    }
                }
            }
            // What remains has no id counterpart in the revision, so it is new.
            configFiles.removeAll(remainingConfig);
            newData.addAll(configFiles);
        }
        final Set<RevisionComparisonResult> result = new HashSet<>();
        for(DefaultConfigFileData next : unmodifiedData)
        {
            result.add(new RevisionComparisonResult(next, ConfigRevisionModificationType.UNCHANGED));
        }
        for(DefaultConfigFileData next : modifiedData)
        {
            result.add(new RevisionComparisonResult(next, ConfigRevisionModificationType.MODIFIED));
        }
        for(DefaultConfigFileData next : newData)
        {
            result.add(new RevisionComparisonResult(next, ConfigRevisionModificationType.NEW));
        }
        for(DefaultConfigFileData next : deletedData)
        {
            result.add(new RevisionComparisonResult(next, ConfigRevisionModificationType.DELETED));
        }
        return result.toArray(new RevisionComparisonResult[result.size()]);
    }

    /**
     * Inverts the version map to (table, version) -> file ids, with ids in natural, case-sensitive
     * order. Example: {(dirA, f1):v1, (dirA, f2):v1} becomes {(tableA, v1): {f1, f2}}.
     */
    private static void fillDefaultConfig(Map<CompoundKey<String, String>, TreeSet<String>> tableNameToFiles, Map<CompoundKey<String, String>, String> currentRevisionConfigFilesVersionMap)
    {
        currentRevisionConfigFilesVersionMap.forEach((k, v) ->
        {
            final String directoryName = k.getKey0();
            final String table = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
            final CompoundKey<String, String> tableKey = new CompoundKey<>(table, v);
            final TreeSet<String> files = tableNameToFiles.computeIfAbsent(tableKey, t -> new TreeSet<>());
            files.add(k.getKey1());
        });
    }

    public String getConfigRevisionSetsXml(final String revisionID) throws Exception
    {
        return revisionSetsTable.getConfigRevisionSetsXml(revisionID);
    }

    /**
     * With a null revisionId, this is true as soon as any config row exists in any table.
     */
    public boolean hasConfigurationChanged(String revisionId) throws Exception
    {
        return getNumberOfChanges(revisionId) > 0;
    }

    /**
     * Loads the latest revision into the current map and copies it into the previous map. Right
     * after loading, getChangedRevisionFilesCount is 0, and a commit only touches what callers
     * change afterwards. Neither map is cleared first, so a second call merges entries into what
     * is already there. Any failure is rethrown unchecked.
     */
    public void initCurrentRevisionBuffer()
    {
        try
        {
            final ConfigRevisionData lastRevisionData = getLatestRevision();
            if(lastRevisionData != null)
            {
                final String curRevisionID = lastRevisionData.getRevisionId();
                log.info("Getting latest/current revision from data store: " + curRevisionID);
                log.info("Latest/current revision creation date: " + new Date(lastRevisionData.getCreationTime()));
                log.info("Latest/current revision comment: " + lastRevisionData.getCommentText());
                getRevisionConfigFilesMap(curRevisionID, currentRevisionConfigFilesVersionMap);
                previousRevisionConfigFilesVersionMap.putAll(currentRevisionConfigFilesVersionMap);
                log.info("Latest/current revision size: " + currentRevisionConfigFilesVersionMap.size());
            }
            else
            {
                log.info("No latest/current revision found in data store");
            }
        }
        catch(Exception e)
        {
            throw new RuntimeException("Unable to get latest revision from data store", e);
        }
    }

    /**
     * Collects every (directory, id, version) referenced by any stored revision. The set removes
     * triples repeated across revisions. PiClientConfigurations is skipped, as in
     * getRevisionConfigFilesMap.
     */
    public Set<TripleKey<String, String, String>> getAllConfigFilesRevisionMap() throws Exception
    {
        final Set<TripleKey<String, String, String>> result = new HashSet<>();

        final ConfigRevisionData[] revisions = revisionSetsTable.getRevisions();
        for(final ConfigRevisionData revision : revisions)
        {
            final String revisionId = revision.getRevisionId();
            for(final String fileType : revisionSetsTable.getTableNamesToRestore(revisionId))
            {
                if(fileType.equals("PiClientConfigurations"))
                {
                    continue;
                }
                Set<DefaultConfigFileData> defaultConfig = revisionSetsTable.getDefaultConfigForTable(fileType, revisionId);
                final String directoryName = ConfigFileDetails.getDirectoryName(fileType);
                for(final DefaultConfigFileData data : defaultConfig)
                {
                    final String id = data.getId();
                    final String version = data.getDefaultVersion();
                    final TripleKey<String, String, String> key = new TripleKey<>(directoryName, id, version);
                    result.add(key);
                }
            }
        }

        return result;
    }

    /**
     * Adds the revision's (directory, id) -> version entries into the caller's map. An existing
     * key is overwritten, and the PiClientConfigurations table is left out.
     */
    public void getRevisionConfigFilesMap(String revisionId, Map<CompoundKey<String, String>, String> versionMap) throws Exception
    {
        for(final String fileType : revisionSetsTable.getTableNamesToRestore(revisionId))
        {
            if(fileType.equals("PiClientConfigurations"))
            {
                continue;
            }
            final Set<DefaultConfigFileData> defaultConfig = revisionSetsTable.getDefaultConfigForTable(fileType, revisionId);
            final String directoryName = ConfigFileDetails.getDirectoryName(fileType);
            for(final DefaultConfigFileData data : defaultConfig)
            {
                final String id = data.getId();
                final String version = data.getDefaultVersion();
                final CompoundKey<String, String> key = new CompoundKey<>(directoryName, id);
                versionMap.put(key, version);
            }
        }
    }

    /**
     * The number of keys added, removed or given a new version in the current map since the
     * previous baseline.
     */
    public int getChangedRevisionFilesCount()
    {
        int[] addOrRemoveCount = { 0 };
        int[] changeCount = { 0 };
        countChangedRevisionFiles(currentRevisionConfigFilesVersionMap, previousRevisionConfigFilesVersionMap, addOrRemoveCount, changeCount);
        return addOrRemoveCount[0] + changeCount[0];
    }

    /**
     * For each current entry whose version differs from the baseline, the baseline version's row
     * drops to synchLevel 0 and the current version's row is set to 11. Example: previous v1 and
     * current v2 put the v1 row at 0 and the v2 row at 11. A newly added file only gets the 11
     * update, and unchanged entries issue no SQL.
     */
    public void changeDefaultConfigs(final ExtendedConnection connection) throws SQLException
    {
        BiConsumer<CompoundKey<String, String>, String, SQLException> c = (cfName, ver) ->
        {
            final String previousRevision = this.previousRevisionConfigFilesVersionMap.get(cfName);
            if(TextUtils.equals(previousRevision, ver))
            {
                return;
            }
            if(previousRevision != null)
            {
                tryUpdateSynchLevel(connection, cfName, previousRevision, 0);
            }
            updateSynchLevel(connection, cfName, ver, 11);
        };
        CollectionUtils.forEach(currentRevisionConfigFilesVersionMap, c);
    }

    /**
     * Every baseline entry whose key no longer appears in the current map has its old version's
     * row set back to synchLevel 0.
     */
    public void deactivateMissingConfigs(final ExtendedConnection connection) throws SQLException
    {
        BiConsumer<CompoundKey<String, String>, String, SQLException> c = (key, value) ->
        {
            if(currentRevisionConfigFilesVersionMap.containsKey(key))
            {
                return;
            }
            tryUpdateSynchLevel(connection, key, value, 0);
        };

        CollectionUtils.forEach(previousRevisionConfigFilesVersionMap, c);
    }

    /**
     * Runs everything in one transaction, in this order: reset removed files, move synch levels,
     * activate uncommitted rows under the new id, expire deleted versions, commit. On SQLException
     * it returns false and leaves the in-memory maps as they were. On success it clears the
     * deletion queue and rewrites "uncommitted" values to newRevisionID. It throws
     * IllegalStateException if any "uncommitted" value survives.
     */
    public boolean commitAllUncommitted(final String newRevisionID)
    {
        try
        {
            dataSource.execute(connectionObject ->
            {
                ExtendedConnection connection = connectionObject;
                log.info("Deactivating missing configs");
                // During these two calls, uncommitted files still carry the version "uncommitted"
                // in the current map. changeDefaultConfigs therefore addresses those rows by that
                // version before setUncommittedActive runs.
                deactivateMissingConfigs(connection);
                log.info("Changing default configs");
                changeDefaultConfigs(connection);
                log.info("Setting uncommitted config active");
                setUncommittedActive(newRevisionID, connection);
                log.info("Setting expiry time for deleted config");
                // Each queued version of each deleted file is marked with an expiry time in the
                // table that belongs to its directory.
                CollectionUtils.forEach(getDeletedConfigFilesMap(), (k, v) ->
                {
                    final String directoryName = k.getKey0();
                    final String id = k.getKey1();
                    final String table = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
                    final String idField = ConfigFileDetails.getIDName(table);

                    CollectionUtils.forEach(v, version ->
                            ConfigDataAccess.markByExpiryTime(connection, table, id, idField, version));
                });
                // The transaction start time is captured before commit, and the touch scheduling
                // for each config table receives it.
                final long transactionStartTime = connection.getTransactionStartTime();
                connection.commit();
                FewsSqlUtils.CONFIG_TABLES.forEach(table -> FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, transactionStartTime, table));
            });
        }
        catch(SQLException e)
        {
            log.error("Failed committing all uncommitted config due to \n%s", e);
            return false;
        }
        deletedConfigFilesMap.clear();
        replaceAllCurrentUncommittedWithNewVersion(newRevisionID);
        if(currentRevisionConfigFilesVersionMap.containsValue("uncommitted"))
        {
            log.error("Replacing uncommitted config with new version failed");
            throw new IllegalStateException("Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
        }
        return true;
    }

    /**
     * Performs the same transaction as commitAllUncommitted without the progress logging. An
     * SQLException propagates to the caller instead of yielding false, so when this method returns
     * normally the result is true.
     */
    public boolean commitAllUncommittedNoGUI(final String newRevisionID) throws SQLException
    {
        dataSource.execute(connectionObject ->
        {
            ExtendedConnection connection = connectionObject;
            deactivateMissingConfigs(connection);
            changeDefaultConfigs(connection);
            setUncommittedActiveNoGUI(newRevisionID, connection);
            CollectionUtils.forEach(getDeletedConfigFilesMap(), (k, v) ->
            {
                final String directoryName = k.getKey0();
                final String id = k.getKey1();
                final String table = ConfigFileDetails.getTableNameFromDirectoryName(directoryName);
                final String idField = ConfigFileDetails.getIDName(table);

                CollectionUtils.forEach(v, version ->
                        ConfigDataAccess.markByExpiryTime(connection, table, id, idField, version));
            });
            final long transactionStartTime = connection.getTransactionStartTime();
            connection.commit();
            FewsSqlUtils.CONFIG_TABLES.forEach(table -> FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, transactionStartTime, table));
        });
        deletedConfigFilesMap.clear();
        replaceAllCurrentUncommittedWithNewVersion(newRevisionID);
        if(currentRevisionConfigFilesVersionMap.containsValue("uncommitted"))
        {
            log.error("Replacing uncommitted config with new version failed");
            throw new IllegalStateException("Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
        }
        return true;
    }

    /**
     * Orders keys by the first part, then the second, each through the given collator. It returns
     * 0 only when both parts are equal under that collator's strength.
     */
    public static final class CompoundKeyComparator implements Comparator<CompoundKey<String, String>>
    {
        private final Collator collator;

        public CompoundKeyComparator(Collator collator)
        {
            this.collator = collator;
        }

        @Override
        public int compare(CompoundKey<String, String> o1, CompoundKey<String, String> o2)
        {
            int cmp0 = collator.compare(o1.getKey0(), o2.getKey0());
            if(cmp0 != 0)
            {
                return cmp0;
            }
            int cmp1 = collator.compare(o1.getKey1(), o2.getKey1());
            if(cmp1 != 0)
            {
                return cmp1;
            }
            return 0;
        }
    }

    /**
     * Reconciles synchLevel flags with the current map, skipping the ActionConfigurations table.
     * In each other table, rows at 11 whose version is not the current one go to 0, and current
     * entries for this directory without an 11 row go to 11. All tables share one transaction
     * committed at the end. An SQLException is logged and not rethrown.
     */
    public void repairSynchLevels()
    {
        try
        {
            dataSource.execute(connectionObject ->
            {
                ExtendedConnection connection = connectionObject;
                CollectionUtils.forEach(ConfigFileDetails.getConfigFileTypes(), cfTable ->
                {
                    if(TextUtils.equalsIgnoreCase(cfTable, "ActionConfigurations"))
                    {
                        return;
                    }
                    log.debug("Checking if synch levels need to be fixed for " + cfTable);
                    final String directoryName = ConfigFileDetails.getDirectoryName(cfTable);
                    final String idName = ConfigFileDetails.getIDName(cfTable);
                    // Holds (id, version) pairs of rows currently at synchLevel 11. The contains
                    // check below relies on Box equality over both parts.
                    final Set<Box<String, String>> synchLevel11Files = ConfigDataAccess.getAllSynchLevel11ConfigFiles(connection, cfTable, idName);
                    final Set<Box<String, String>> ourFiles = new HashSet<>();
                    for(final Box<String, String> box : synchLevel11Files)
                    {
                        final String id = box.getObject0();
                        final String version = box.getObject1();
                        final CompoundKey<String, String> dirAndId = new CompoundKey<>(directoryName, id);
                        if(TextUtils.equals(currentRevisionConfigFilesVersionMap.get(dirAndId), version))
                        {
                            continue;
                        }
                        ourFiles.add(box);
                    }
                    for(final Box<String, String> box : ourFiles)
                    {
                        final String id = box.getObject0();
                        final String version = box.getObject1();
                        log.info("Fixing synch level from 11 to 0 for Table: " + cfTable + " id: " + id + " version: " + version);
                        // The last two arguments are the new and the expected old level, 0 and 11
                        // here; the second pass below swaps them.
                        ConfigDataAccess.tryUpdateSynchLevelForConfigFile(connection, cfTable, idName, id, version, 0, 11);
                    }
                    final Set<Box<String, String>> theirFiles = new HashSet<>();
                    // The current map covers every directory, so entries belonging to other tables
                    // are skipped here.
                    for(Map.Entry<CompoundKey<String, String>, String> entry : currentRevisionConfigFilesVersionMap.entrySet())
                    {
                        CompoundKey<String, String> dirAndId = entry.getKey();
                        String keyDirectoryName = dirAndId.getKey0();
                        String id = dirAndId.getKey1();
                        String version = entry.getValue();
                        if(!TextUtils.equals(keyDirectoryName, directoryName))
                        {
                            continue;
                        }
                        Box<String, String> box = new Box<>(id, version);
                        if(synchLevel11Files.contains(box))
                        {
                            continue;
                        }
                        theirFiles.add(box);
                    }
                    for(Box<String, String> box : theirFiles)
                    {
                        String version = box.getObject1();
                        String id = box.getObject0();
                        log.info("Fixing synch level from 0 to 11 for Table: " + cfTable + " id: " + id + " version: " + version);
                        ConfigDataAccess.tryUpdateSynchLevelForConfigFile(connection, cfTable, idName, id, version, 11, 0);
                    }
                });
                connection.commit();
            });
        }
        catch(SQLException e)
        {
            log.error("Failed restoring synch levels due to \n%s", e);
        }
    }

    /**
     * Builds a version string as id, ";" and the next sequence value. Example: id "abc" with
     * sequence value 42 gives "abc;42". It returns null when the sequence cannot be read.
     */
    public String getNewConfigVersion(String id)
    {
        String revision = null;
        try
        {
            revision = id + ";" + dataSource.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
        }
        catch(SQLException e)
        {
            log.error("Could not retrieve new revision version from dataStore");
        }
        return revision;
    }

    /**
     * Checks each entry of the given map, which shadows the field of the same name, against the
     * database. An entry is returned when no row with that id and version has an expiryTime beyond
     * the threshold, or when its query fails. One query runs per entry.
     */
    public Map<CompoundKey<String, String>, String> getMissingConfigs(Map<CompoundKey<String, String>, String> currentRevisionConfigFilesVersionMap)
    {
        final Map<CompoundKey<String, String>, String> result = new HashMap<>();
        currentRevisionConfigFilesVersionMap.forEach((k, v) ->
        {
            final String dirname = k.getKey0();
            final String id = k.getKey1();
            final String table = ConfigFileDetails.getTableNameFromDirectoryName(dirname);
            final String idName = ConfigFileDetails.getIDName(table);
            final String checkQuery = String.format("SELECT %s FROM %s WHERE %s = ? AND version = ? AND expiryTime > ?", idName, table, idName);
            try
            {
                this.dataSource.executeQuery(checkQuery, stmtObj ->
                {
                    ExtendedPreparedStatement stmt = stmtObj;
                    final long transactionStartTime = stmt.getConnection().getTransactionStartTime();
                    stmt.setString(idName, id);
                    stmt.setString("version", v);
                    // The threshold is transaction start plus 24 * 3600000 ms, which is 86,400,000
                    // ms or one day. A row due to expire within the next day therefore counts as
                    // missing.
                    stmt.setTimestamp("expiryTime", transactionStartTime + 24 * 3600000);
                }, rsObj ->
                {
                    ExtendedResultSet rs = rsObj;
                    if(!rs.next())
                    {
                        result.put(k, v);
                        log.info("Config file not present in database anymore: " + dirname + "/" + id + " with version " + v);
                    }
                });
            }
            catch(SQLException e)
            {
                result.put(k, v);
                log.error("Error retrieving %s/%s with version %s due to %s", dirname, id, v, e);
            }
        });
        return result;
    }

    /**
     * Deletes the "uncommitted" row of every file queued with that version, each in its own
     * statement and commit, so one failure is logged and does not stop the others. Afterwards
     * "uncommitted" is removed from every queued set, including those whose delete failed. Keys
     * left with empty sets stay in the map.
     */
    public void removeDeletedUncommittedConfigFiles()
    {
        CollectionUtils.forEach(getDeletedUncommittedConfigFiles(), file ->
        {
            final String dirName = file.getKey0();
            final String id = file.getKey1();
            final String table = ConfigFileDetails.getTableNameFromDirectoryName(dirName);
            final String idName = ConfigFileDetails.getIDName(table);
            final String deleteQuery = String.format("DELETE FROM %s WHERE %s = ? AND version = ? ", table, idName);
            try
            {
                this.dataSource.execute(deleteQuery, (connectionObject, statementObject) ->
                {
                    ExtendedConnection c = connectionObject;
                    ExtendedPreparedStatement pS = statementObject;
                    pS.setString(idName, id);
                    pS.setString("version", "uncommitted");
                    pS.execute();
                    c.commit();
                });
            }
            catch(SQLException e)
            {
                log.error("Unable to delete uncommitted file %s due to %s", id, e);
            }
        });
        deletedConfigFilesMap.forEach((k, v) -> v.remove("uncommitted"));
    }

    /**
     * A read-only view, not a copy, so it reflects later edits to the map.
     */
    public Map<CompoundKey<String, String>, String> getCurrentRevisionConfigFilesVersionMap()
    {
        return Collections.unmodifiableMap(currentRevisionConfigFilesVersionMap);
    }

    public String removeFromCurrentRevision(CompoundKey<String, String> key)
    {
        return currentRevisionConfigFilesVersionMap.remove(key);
    }

    /**
     * Returns the version previously stored for the key, or null.
     */
    public String addToCurrentRevision(CompoundKey<String, String> key, String version)
    {
        return currentRevisionConfigFilesVersionMap.put(key, version);
    }

    public String getCurrentActiveVersion(CompoundKey<String, String> key)
    {
        return currentRevisionConfigFilesVersionMap.get(key);
    }

    public String getPreviousActiveVersion(CompoundKey<String, String> key)
    {
        return previousRevisionConfigFilesVersionMap.get(key);
    }

    /**
     * Unlike addToCurrentRevision, this does nothing when the key is absent.
     */
    public void replaceCurrentActiveVersion(CompoundKey<String, String> key, String newValue)
    {
        currentRevisionConfigFilesVersionMap.replace(key, newValue);
    }

    /**
     * Only values equal to "uncommitted" change. Example: {A:"uncommitted", B:"v1"} with revision
     * "r7" becomes {A:"r7", B:"v1"}.
     */
    public void replaceAllCurrentUncommittedWithNewVersion(String revision)
    {
        currentRevisionConfigFilesVersionMap.replaceAll((k, v) -> TextUtils.equals(v, "uncommitted") ? revision : v);
    }

    /**
     * Makes the current map the new baseline, so the next commit only writes what changes after
     * this call.
     */
    public void replacePreviousRevisionWithCurrent()
    {
        previousRevisionConfigFilesVersionMap.clear();
        previousRevisionConfigFilesVersionMap.putAll(currentRevisionConfigFilesVersionMap);
    }

    /**
     * A read-only view of the outer map. The inner version sets are the live ones.
     */
    public Map<CompoundKey<String, String>, Set<String>> getDeletedConfigFilesMap()
    {
        return Collections.unmodifiableMap(deletedConfigFilesMap);
    }

    /**
     * Creates the version set on first use. Adding the same version twice leaves a single entry.
     */
    public void addToDeletedFiles(CompoundKey<String, String> key, String versionToDelete)
    {
        deletedConfigFilesMap.computeIfAbsent(key, unExpiredConfig -> new HashSet<>());
        deletedConfigFilesMap.get(key).add(versionToDelete);
    }

    public void clearDeletedConfigFilesMap()
    {
        deletedConfigFilesMap.clear();
    }

    /**
     * Counts queued versions that are not "uncommitted". Example: {A:{v1, "uncommitted"}, B:{v2}}
     * gives 3 total minus 1 uncommitted, which is 2.
     */
    public int getDeletedConfigFilesSize()
    {
        int uncommittedVersions = getDeletedUncommittedCount();
        int totalVersions = getDeletedCount();
        return totalVersions - uncommittedVersions;
    }

    /**
     * Counts "uncommitted" entries across all queued sets. Each set holds it at most once, so this
     * equals the number of keys returned by getDeletedUncommittedConfigFiles.
     */
    public int getDeletedUncommittedCount()
    {
        Collection<Set<String>> deletedFiles = deletedConfigFilesMap.values();
        AtomicInteger uncommittedVersions = new AtomicInteger();
        deletedFiles.forEach(c ->
        {
            uncommittedVersions.addAndGet(CollectionUtils.count(c, version -> "uncommitted".equals(version)));
        });
        return uncommittedVersions.get();
    }

    /**
     * Total number of queued versions over all files, uncommitted ones included.
     */
    private int getDeletedCount()
    {
        Collection<Set<String>> deletedFiles = deletedConfigFilesMap.values();
        AtomicInteger totalVersions = new AtomicInteger();
        deletedFiles.forEach(c -> totalVersions.addAndGet(c.size()));
        return totalVersions.get();
    }

    /**
     * Keys whose queued versions include "uncommitted", in the map's iteration order.
     */
    public List<CompoundKey<String, String>> getDeletedUncommittedConfigFiles()
    {
        final List<CompoundKey<String, String>> result = new ArrayList<>();
        deletedConfigFilesMap.forEach((key, v) ->
        {
            if(v.contains("uncommitted"))
            {
                result.add(key);
            }
        });
        return result;
    }

    /**
     * Copies the entries, so later changes to newRevision do not show up here. The previous
     * baseline is left untouched.
     */
    public void replaceCurrentRevision(Map<CompoundKey<String, String>, String> newRevision)
    {
        currentRevisionConfigFilesVersionMap.clear();
        currentRevisionConfigFilesVersionMap.putAll(newRevision);
    }
}
