package nl.ixvodex.fews.master.tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetMetaDataComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexTypeItem;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.LocalMcIdTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigRevisionSetCreator implements AutoCloseable {

    private final static Logger log = LogManager.getLogger();
    /**
     * All data sources from the client config; one of them is chosen as the target by creation
     * time, and close() closes every one of them.
     */
    private final ExtendedDataSource[] eds;
    /**
     * US collator at PRIMARY strength, so sorting ignores case and accent differences, for example
     * "Icons" and "icons" compare as equal.
     */
    private final Collator coll;

    public ConfigRevisionSetCreator(final ExtendedDataSource[] eds) {
        this.eds = eds;

        coll = Collator.getInstance(Locale.US);
        coll.setStrength(Collator.PRIMARY);
    }

    /**
     * Fills both maps from one table, keyed by (table, version) and by (upper-cased table,
     * version), each holding the ids in query order; a LinkedHashSet drops repeated ids. The table
     * and idColumn strings are concatenated into the SQL.
     */
    private static void add(final ExtendedDataSource ds, final Map<Box<String, String>, LinkedHashSet<String>> tableVersionEntry,
        final Map<Box<String, String>, LinkedHashSet<String>> tableVersionEntryUpperCaseTableNames,
        final String table, final String idColumn) throws SQLException {
        ds.executeQuery(
            "SELECT " + idColumn + " AS idColumn, version" +
                " FROM " + table +
                " WHERE synchLevel=11", (ExtendedResultSet rs) -> {
                while (rs.next()) {
                    final String id = rs.getString("idColumn");
                    final String version = rs.getString("version");
                    // Rows whose version is "uncommitted" are left out of the revision set.
                    if (version.equals("uncommitted")) {
                        continue;
                    }
                    // WorkflowFiles ids starting with "MC_" or "MC:" are excluded, and only for
                    // that table.
                    if ("WorkflowFiles".equals(table) && (id.startsWith("MC_") || id.startsWith("MC:"))) {
                        continue;
                    }

                    tableVersionEntry.computeIfAbsent(new Box<>(table, version), box -> new LinkedHashSet<>()).add(id);
                    // The upper-cased map is the one compared with the stored set, whose keys are
                    // upper-cased the same way, so a table stored as "IDMAPS" still matches live
                    // rows from "IdMaps".
                    tableVersionEntryUpperCaseTableNames.computeIfAbsent(new Box<>(table.toUpperCase(), version), box -> new LinkedHashSet<>()).add(id);
                }
            });
    }

    /**
     * Counts ids present in the first map but absent under the same key in the second; calling it
     * twice with the maps swapped counts both additions and removals. Each differing key is logged
     * and appended to sb as "(table, version, id, id...)", even when the key only has extra ids on
     * the second side and so adds no ids of its own.
     */
    public int countNumberOfChanges(
        final Map<Box<String, String>, LinkedHashSet<String>> tableVersionEntry1,
        final Map<Box<String, String>, LinkedHashSet<String>> tableVersionEntry2,
        final String from,
        final StringBuilder sb) {
        int n = 0;
        int nEntries = 0;
        StringBuilder changes = new StringBuilder();
        for (Entry<Box<String, String>, LinkedHashSet<String>> entry : tableVersionEntry1.entrySet()) {
            final LinkedHashSet<String> idSet1 = entry.getValue();
            final Box<String, String> key = entry.getKey();
            final String table = key.getObject0();
            final String version = key.getObject1();
            final LinkedHashSet<String> idSet2 = tableVersionEntry2.get(key);
            if (idSet1.equals(idSet2)) {
                continue;
            }
            // The id list is per key, while n keeps counting across all keys.
            nEntries = 0;
            changes.setLength(0);

            for (String id : idSet1) {
                if (idSet2 == null || !idSet2.contains(id)) {
                    n++;
                    // Caps the listed ids so the summary stays short. With 25 missing ids, n grows
                    // by 25, ids 1 to 19 are appended, the 20th becomes "..." and the rest only
                    // count.
                    if (nEntries++ >= 20) {
                        continue; // prevent exceeding 255 chars
                    }
                    if (nEntries == 20) {
                        changes.append("...");
                        continue;
                    }
                    changes.append(", ").append(id);
                }
            }
            // The warning appears only when this key has ids missing from the second map; the info
            // line and the sb entry are written for every differing key.
            if (nEntries > 0) {
                log.warn("Detected inconsistency in " + from + ", a new ConfigRevisionSet will now be automatically " +
                    "created to resolve this");
            }
            log.info("Inconsistency : " + table + " version " + version + changes);
            sb.append("(" + table + ", " + version + changes + ")");
        }
        return n;
    }

    /**
     * Total number of ids across all keys, used when there is no stored set to compare against, so
     * every live entry counts as one change.
     */
    private static int countNumberOfChanges(final Map<Box<String, String>, LinkedHashSet<String>> tableVersionEntry1) {
        // A one-element array because the lambda cannot assign to a local int.
        final int[] n = new int[1];
        tableVersionEntry1.values().forEach(ids -> n[0] += ids.size());
        return n[0];
    }

    private int validateConfigRevisionSetWithUpperCaseTableNames(final ExtendedDataSource ds,
        final int i,
        final Map<Box<String, String>, LinkedHashSet<String>> tableVersionEntryUpperCaseTableNames,
        final StringBuilder sb) throws Exception {
        // The newest set is the one with the maximum creationTime; if several share that time,
        // whichever row the query returns first is used.
        final String latestRevisionId = ds.parse(
            "SELECT revisionId FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
            (ExtendedResultSet rs) -> rs.next() ? rs.getString("revisionId") : null);
        if (latestRevisionId == null) {
            // Probably no ConfigRevisionSets exist yet
            return countNumberOfChanges(tableVersionEntryUpperCaseTableNames);
        }

        // The dataSet blob is read as gzip-compressed UTF-8 XML and unmarshalled without schema
        // validation; any failure here propagates and is not handled by the catch below.
        final ConfigRevisionSetComplexType latestConfigRevisionSet = ds.getLocal().parseBlob(
            "SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?",
            (ExtendedPreparedStatement stmt) -> stmt.setString("revisionId", latestRevisionId),
            (BlobInputStream bis) -> {
                try (InputStreamReader isr = new InputStreamReader(new UnsyncBufferedInputStream(new SafeGZipInputStream(bis)), "UTF-8")) {
                    return CastorUtils.unmarshallSkipValidation(isr, "ConfigRevisionSets.xml",
                        ConfigRevisionSetComplexType.class);
                }
            });

        try {
            Map<Box<String, String>, LinkedHashSet<String>> latestTableVersionEntry = new LinkedHashMap<>();
            for (ConfigRevisionSetTableVersionComplexType tableVersion : latestConfigRevisionSet.getTableVersion()) {
                for (final ConfigRevisionSetTableVersionComplexTypeItem entry : tableVersion.getConfigRevisionSetTableVersionComplexTypeItem()) {
                    final String table = tableVersion.getTable();
                    final String version = tableVersion.getVersion();
                    final String id = entry.getEntry();
                    // Stored table names are upper-cased so the keys line up with the upper-cased
                    // live map.
                    latestTableVersionEntry.computeIfAbsent(new Box<>(table.toUpperCase(), version), box -> new LinkedHashSet<>()).add(id);
                }
            }

            // Only at trace level, the stored set is sorted by table and version and written to
            // "ConfigRevisionSet<i>_latest.xml" in the working directory, with i the data source
            // index.
            if (log.isTraceEnabled()) {
                Arrays.sort(latestConfigRevisionSet.getTableVersion(), (v1, v2) -> {
                    int c;
                    if ((c = coll.compare(v1.getTable(), v2.getTable())) != 0) {
                        return c;
                    }
                    if ((c = coll.compare(v1.getVersion(), v2.getVersion())) != 0) {
                        return c;
                    }
                    return 0;
                });
                try (FileOutputStream fos = new FileOutputStream("ConfigRevisionSet" + i + "_latest.xml");
                     BufferedOutputStream bos = new BufferedOutputStream(fos);
                     OutputStreamWriter osw = new OutputStreamWriter(bos)) {
                    CastorUtils.marshal(osw,
                        "configRevisionSet.xml",
                        latestConfigRevisionSet,
                        "configRevisionSet",
                        "configRevisionSets.xsd", true);
                }
            }
            // n1 counts live ids missing from the stored set, n2 stored ids no longer live; their
            // sum is the number of changes.
            final int n1 = countNumberOfChanges(tableVersionEntryUpperCaseTableNames, latestTableVersionEntry,
                "latest ConfigRevisionSet " + latestRevisionId, sb);
            final int n2 = countNumberOfChanges(latestTableVersionEntry, tableVersionEntryUpperCaseTableNames, "active config", sb);
            return n1 + n2;
        } catch (Exception e) {
            ds.execute("DELETE FROM ConfigRevisionSets WHERE revisionId=?", (ExtendedPreparedStatement ps) -> ps.setString("revisionId", latestRevisionId));
        }
        return countNumberOfChanges(tableVersionEntryUpperCaseTableNames);
    }

    /**
     * Builds and stores a new revision set from the live entries with their original table-name
     * case, recording the change count and the summary of differences.
     */
    private void createDefaultConfigRevisionSet(final ExtendedDataSource ds, final int i,
        final String configRevisionSetId,
        final int numberOfChanges,
        final Map<Box<String, String>, LinkedHashSet<String>> tableVersionEntryNormalTableNames,
        final StringBuilder changesSummary) throws Exception {
        final ConfigRevisionSetComplexType defaultConfigRevisionSet = new ConfigRevisionSetComplexType();
        final ConfigRevisionSetMetaDataComplexType metaData = new ConfigRevisionSetMetaDataComplexType();
        // The comment is cut to 254 characters, so a 300-character summary keeps only its first
        // 254.
        metaData.setCommentText(changesSummary.length() > 254 ? changesSummary.substring(0, 254) : changesSummary.toString());
        metaData.setRevisionId(configRevisionSetId);
        metaData.setCreationUserId("DatabaseInitializationTool");
        metaData.setCreationTime(new Date());
        metaData.setNumberOfChanges(numberOfChanges);
        defaultConfigRevisionSet.setMetaData(metaData);

        final Set<Entry<Box<String, String>, LinkedHashSet<String>>> entrySet = tableVersionEntryNormalTableNames.entrySet();
        final Entry<Box<String, String>, LinkedHashSet<String>>[] entries = entrySet.toArray(new Entry[entrySet.size()]);
        // Keys are sorted by table and then version, and ids within each key are sorted too, so
        // the same live data always yields the same document regardless of query order.
        Arrays.sort(entries, (e1, e2) -> {
            int c;
            if ((c = coll.compare(e1.getKey().getObject0(), e2.getKey().getObject0())) != 0) {
                return c;
            }
            if ((c = coll.compare(e1.getKey().getObject1(), e2.getKey().getObject1())) != 0) {
                return c;
            }
            return 0;
        });
        for (Entry<Box<String, String>, LinkedHashSet<String>> entry : entries) {
            final Box<String, String> key = entry.getKey();
            final String table = key.getObject0();
            final String version = key.getObject1();
            final ConfigRevisionSetTableVersionComplexType tableVersionComplexType = new ConfigRevisionSetTableVersionComplexType();
            defaultConfigRevisionSet.addTableVersion(tableVersionComplexType);
            tableVersionComplexType.setTable(table);
            tableVersionComplexType.setVersion(version);

            final String[] ids = Clasz.strings.newArrayFrom(entry.getValue());
            Arrays.sort(ids, (e1, e2) -> coll.compare(e1, e2));
            for (final String id : ids) {
                final ConfigRevisionSetTableVersionComplexTypeItem tableVersionComplexTypeItem = new ConfigRevisionSetTableVersionComplexTypeItem();
                tableVersionComplexTypeItem.setEntry(id);
                tableVersionComplexType.addConfigRevisionSetTableVersionComplexTypeItem(tableVersionComplexTypeItem);
            }
        }
        // At trace level the new set is also written to "ConfigRevisionSet<i>_out.xml" before it
        // is stored.
        if (log.isTraceEnabled()) {
            try (FileOutputStream fos = new FileOutputStream("ConfigRevisionSet" + i + "_out.xml");
                 BufferedOutputStream bos = new BufferedOutputStream(fos);
                 OutputStreamWriter osw = new OutputStreamWriter(bos)) {
                CastorUtils.marshal(osw,
                    "configRevisionSet.xml",
                    defaultConfigRevisionSet,
                    "configRevisionSet",
                    "configRevisionSets.xsd", true);
            }
        }
        new ConfigRevisionSetsTable(ds).addConfigRevisionSet(defaultConfigRevisionSet,
            configRevisionSetId,
            metaData.getCreationUserId(), metaData.getCommentText(), numberOfChanges);
    }

    public void run(final Map<String, String> versionedConfigTables, final int indexMainDataSourceList) throws Exception {
        final ExtendedDataSource ds = eds[indexMainDataSourceList];
        try {
            log.info("Creating " + ds);
            // Normal-case keys feed the stored document; upper-cased keys feed the comparison.
            LinkedHashMap<Box<String, String>, LinkedHashSet<String>> tableVersionEntryNormalTableNames = new LinkedHashMap<>();
            LinkedHashMap<Box<String, String>, LinkedHashSet<String>> tableVersionEntryUpperCaseTableNames = new LinkedHashMap<>();

            // Tables are processed in sorted order, so both LinkedHashMaps get a stable insertion
            // order. The id column comes from versionedConfigTables by the same table name.
            final String[] array = Clasz.strings.newArrayFrom(FewsSqlUtils.VERSIONED_CONFIG_TABLES);
            Arrays.sort(array);
            for (String table : array) {
                // A missing table is logged and skipped, so its entries are simply absent from the
                // new set.
                if (!ds.tableExists(table)) {
                    log.error("Table " + table + " is missing");
                    continue;
                }
                add(ds, tableVersionEntryNormalTableNames, tableVersionEntryUpperCaseTableNames, table,
                    versionedConfigTables.get(table));
            }
            final StringBuilder sb = new StringBuilder();
            final int numberOfChanges = validateConfigRevisionSetWithUpperCaseTableNames(ds, indexMainDataSourceList,
                tableVersionEntryUpperCaseTableNames, sb);
            // Zero differences in both directions means the newest stored set already matches, so
            // nothing is written.
            if (numberOfChanges == 0) {
                log.info("Current ConfigRevisionSet is already correct, no changes made");
                return;
            }

            // remove previous automatically generated
            ds.execute("DELETE FROM ConfigRevisionSets WHERE creationUserId=?",
                (ExtendedPreparedStatement ps) -> ps.setString("creationUserId", "DatabaseInitializationTool"));
            // The revision id sequence is keyed by the local MC id, or by
            // "DatabaseInitializationTool" when none is set.
            final String customerId = new LocalMcIdTable(ds).getMcId();
            final String configRevisionSetId = Sequences.getNewConfigRevisionSetsId(ds,
                customerId == null ? "DatabaseInitializationTool" : customerId);
            // When no differing key was described (for example when no stored set existed), a
            // fixed comment is used instead.
            if (sb.length() == 0) {
                sb.append("Automatically generated by DatabaseInitialization");
            }
            createDefaultConfigRevisionSet(ds, indexMainDataSourceList, configRevisionSetId, numberOfChanges,
                tableVersionEntryNormalTableNames, sb);
            // Re-validates against the newest stored set, which logs any inconsistency that
            // remains; the returned count is not used.
            validateConfigRevisionSetWithUpperCaseTableNames(ds, indexMainDataSourceList, tableVersionEntryUpperCaseTableNames, sb);
        } catch (Exception e) {
            log.error("Could not create or validate ConfigRevisionSet %s", e);
            throw e;
        }
    }

    /**
     * Picks the data source whose ConfigRevisionSets has the latest creationTime. A source with no
     * rows reports Long.MIN_VALUE, and only a strictly greater time replaces the best, so ties and
     * the all-empty case keep the lower index, with 0 as default.
     */
    private int getDataSourceIndexWithLatestRemoteConfigRevisionSet() throws SQLException {
        long best = Long.MIN_VALUE;
        int indexWithBest = 0;
        for (int i = 0, n = eds.length; i < n; i++) {
            ExtendedDataSource d = eds[i];

            final long creationTime = d.parse(
                "SELECT creationTime FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
                (ExtendedResultSet rs) -> rs.next() ? rs.getTimeStampAsMillis("creationTime") : Long.MIN_VALUE);
            if (creationTime > best) {
                best = creationTime;
                indexWithBest = i;
            }
        }
        return indexWithBest;
    }

    private void run() throws Exception {
        // Maps each versioned table to the column holding its entry id; these names are placed
        // directly into the SELECT built by add.
        final Map<String, String> versionedConfigTables = new HashMap<>();
        versionedConfigTables.put("SystemConfigurations", "configTypeId");
        versionedConfigTables.put("RegionConfigurations", "configTypeId");
        versionedConfigTables.put("WorkflowFiles", "workflowId");
        versionedConfigTables.put("ModuleInstanceConfigs", "moduleInstanceId");
        versionedConfigTables.put("ModuleParameters", "moduleParameterId");
        versionedConfigTables.put("ModuleInstanceDatasets", "moduleInstanceId");
        versionedConfigTables.put("DisplayConfigurations", "configTypeId");
        versionedConfigTables.put("IdMaps", "idMapId");
        versionedConfigTables.put("UnitConversions", "unitConversionId");
        versionedConfigTables.put("FlagConversions", "flagConversionId");
        versionedConfigTables.put("CorrelationTravelTimes", "travelTimesId");
        versionedConfigTables.put("CorrelationEventSets", "eventSetsId");
        versionedConfigTables.put("CoefficientSets", "coefficientSetsId");
        versionedConfigTables.put("ReportTemplates", "configTypeId");
        versionedConfigTables.put("ReportImages", "reportImageId");
        versionedConfigTables.put("MapLayers", "mapLayerId");
        versionedConfigTables.put("Icons", "iconId");
        versionedConfigTables.put("RootConfigFiles", "rootConfigFileId");
        versionedConfigTables.put("PiServiceConfigurations", "clientId");
        versionedConfigTables.put("PiClientConfigurations", "clientId");
        versionedConfigTables.put("ColdStates", "coldStateId");


        final int indexMainDataSourceList = getDataSourceIndexWithLatestRemoteConfigRevisionSet();
        log.info("Updating ConfigRevisionSets in " + indexMainDataSourceList + " " + eds[indexMainDataSourceList] + " since that database has the latest ConfigRevisionSet");

        run(versionedConfigTables, indexMainDataSourceList);
    }

    @Override
    public void close() {
        for (ExtendedDataSource ds : eds) {
            ds.close();
        }
    }

    /**
     * Opens the data sources named in the client config file, runs one full pass and closes them
     * through try-with-resources. Returns 0 on success and 1 after logging a RuntimeException,
     * while checked exceptions propagate to the caller.
     */
    public static int run(final File clientConfig) throws Exception {
        try {
            final ExtendedDataSource[] eds = DatabaseInitializationClientConfigUtils.getDataSourcesFromClientConfigFile(clientConfig,
                "DefaultConfigRevisionSetCreator", 1);
            try (ConfigRevisionSetCreator configRevisionSetCreator = new ConfigRevisionSetCreator(eds)) {
                configRevisionSetCreator.run();
            }
            return 0;
        } catch (RuntimeException e) {
            log.error("Error while creating ConfigRevisionSet. Rerun after the errors have been fixed, %s", e);
            return 1;
        }
    }
}
