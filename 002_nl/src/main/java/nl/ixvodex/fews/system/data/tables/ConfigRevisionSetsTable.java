/*
 * Reads configuration revision data from the ConfigRevisionSets table and keeps a one-slot cache
 * for each of its two lookups. getLatestRevisionInfo picks the row with the greatest creationTime.
 * It reuses its cached answer while the table's modification time is unchanged. getRevision
 * streams one row's gzipped XML blob, unmarshals it and folds it into a map from (table, version)
 * pairs to sorted entry ids. It caches only the most recently requested revision id.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.log4j.Logger;

public class ConfigRevisionSetsTable {
    private static final Logger log = Logger.getLogger(ConfigRevisionSetsTable.class);


    private final ExtendedDataSource dataSource;

    /**
     * Cached latest-revision answer: value0 is the table modification time it was read at, then
     * revision id, creation user and comment.
     */
    private QuadBox<Long, String, String, String> lastRevisionId = null;
    /**
     * Single-entry cache of the last revision built by getRevision, keyed by its revision id.
     */
    private Box<String, Map<CompoundKey<String, String>, TreeSet<String>>> lastRevision = null;


    public ConfigRevisionSetsTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getLatestRevisionId() throws Exception {
        return getLatestRevisionInfo().getValue1();
    }

    public String getLatestRevisionUser() throws Exception {
        return getLatestRevisionInfo().getValue2();
    }

    public String getLatestRevisionComment() throws Exception {
        return getLatestRevisionInfo().getValue3();
    }

    public QuadBox<Long, String, String, String> getLatestRevisionInfo() throws Exception {
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("ConfigRevisionSets");
        // cached result stays valid as long as the table has not been modified
        QuadBox<Long, String, String, String> result = lastRevisionId;
        if (result != null && result.getValue0() == tableModificationTime)
            return result;
        // If several rows share the maximum creationTime, parseSingleRow decides which one is
        // used; the final null argument is what it passes back when no row is found.
        result =
                dataSource.getLocal().parseSingleRow(
                        "SELECT revisionId, creationUserId, commentText FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
                        resultSet -> new QuadBox<>(
                                tableModificationTime,
                                resultSet.getString("revisionId"),
                                resultSet.getString("creationUserId"),
                                resultSet.getString("commentText")),
                        null);
        // An empty table still yields a cached placeholder with null id, user and comment, so
        // repeated calls on an unchanged empty table skip the query. For example, cached at time
        // 1000 and still 1000 returns at once; after an insert the time changes and the query runs
        // again.
        if (result == null)
            result = new QuadBox<>(tableModificationTime, null, null, null);
        lastRevisionId = result;
        return result;
    }

    public Map<CompoundKey<String, String>, TreeSet<String>> getRevision(String revisionId) throws Exception {
        // A null id means there is no revision, so the answer is an empty immutable map without
        // any database access.
        if (revisionId == null)
            return Collections.emptyMap();
        Box<String, Map<CompoundKey<String, String>, TreeSet<String>>> lastRevision0 = lastRevision;
        // A cache hit hands back the same map instance that an earlier call returned.
        if (lastRevision0 != null && lastRevision0.getObject0().equals(revisionId)) {
            if (log.isDebugEnabled())
                log.debug("Getting revision from cache: " + revisionId);
            return lastRevision0.getObject1();
        }

        if (log.isDebugEnabled())
            log.debug("Getting revision from database: " + revisionId);
        // The blob callback cannot assign a local variable, so the unmarshalled object is carried
        // out through this reference.
        AtomicReference<ConfigRevisionSetComplexType> configRevisionSetRef = new AtomicReference<>();
        dataSource.getLocal().consumeBlob(
                "SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?",
                pst -> pst.setString("revisionId", revisionId),
                bis -> {
                    // The blob is gzip-decompressed, buffered and decoded as UTF-8 before the XML
                    // is unmarshalled without schema validation; try-with-resources closes the
                    // reader chain.
                    try (InputStreamReader reader = new InputStreamReader(new UnsyncBufferedInputStream(new SafeGZipInputStream(bis)), "UTF-8")) {
                        ConfigRevisionSetComplexType configRevisionSet = CastorUtils.unmarshallSkipValidation(
                                reader, "ConfigRevisionSets.xml", ConfigRevisionSetComplexType.class);
                        configRevisionSetRef.set(configRevisionSet);
                    }
                });
        Map<CompoundKey<String, String>, TreeSet<String>> result = new HashMap<>();
        ConfigRevisionSetComplexType configRevisionSet = configRevisionSetRef.get();
        int tableVersionCount = configRevisionSet.getTableVersionCount();
        for (int i = 0; i < tableVersionCount; i++) {
            ConfigRevisionSetTableVersionComplexType tableVersionType = configRevisionSet.getTableVersion(i);
            String configTypeId = tableVersionType.getTable();
            String version = tableVersionType.getVersion();
            // Table-version elements with the same table and version merge into one set, and the
            // TreeSet keeps entries sorted and drops duplicates. For example, two elements for
            // ("IdMaps", "1.0") listing a,b and b,c give {a,b,c}.
            TreeSet<String> ids = result.computeIfAbsent(new CompoundKey<>(configTypeId, version), k -> new TreeSet<>());
            int itemCount = tableVersionType.getConfigRevisionSetTableVersionComplexTypeItemCount();
            for (int j = 0; j < itemCount; j++) {
                nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexTypeItem item =
                        tableVersionType.getConfigRevisionSetTableVersionComplexTypeItem(j);
                String entry = item.getEntry();
                ids.add(entry);
            }
        }
        // The cache is replaced only after the whole map has been built, so a failure while
        // parsing leaves the previous entry in place.
        lastRevision = new Box<>(revisionId, result);
        return result;
    }

}
