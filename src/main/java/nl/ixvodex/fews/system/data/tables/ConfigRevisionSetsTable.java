/*
 * Reads and writes rows of the ConfigRevisionSets table, where each row stores a revision as a
 * gzip-compressed XML data set that lists entry names under table and version pairs. Reads go
 * through three single-entry caches held in fields. The latest revision's time, id, user and
 * comment are refreshed whenever the table's modification time changes. A revision's file map and
 * its encoded partition sequences are kept only for the last revision id asked for.
 * getChangedConfigFileNames compares two maps from getRevision for one table, and addRevision
 * turns a map of changed files into XML, gzips it into chunks and inserts it as a row.
 */
package nl.ixvodex.fews.system.data.tables;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetMetaDataComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexTypeItem;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;

public final class ConfigRevisionSetsTable {
    private final ExtendedDataSource dataSource;

    /**
     * Holds the latest revision info stamped with the table modification time seen when it was
     * read; the quad holds creation time, revision id, user and comment, in the order the getters
     * above read them.
     */
    private @Nullable Box<Long, QuadBox<Long, String, String, String>> lastRevisionId = null;
    /**
     * Keeps only the most recently requested revision map, so asking for a different id replaces
     * it.
     */
    private @Nullable Box<String, Map<CompoundKey<String, String>, TreeSet<String>>> lastRevision = null;
    /**
     * Keeps the encoded partition sequences of a single revision id, replaced on each lookup of
     * another id.
     */
    private @Nullable Box<String, Map<String, String>> lastEncodedPartitionSequences = null;

    public ConfigRevisionSetsTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getLatestRevisionId() throws Exception {
        return getLatestRevisionInfo().getValue1();
    }

    String getLatestRevisionUser() throws Exception {
        return getLatestRevisionInfo().getValue2();
    }

    String getLatestRevisionComment() throws Exception {
        return getLatestRevisionInfo().getValue3();
    }

    long getLatestRevisionTime() throws Exception {
        return getLatestRevisionInfo().getValue0();
    }

    /**
     * Compares the cached stamp with the table's current modification time and queries only on a
     * mismatch, selecting the rows whose creationTime equals the table maximum. The field is read
     * once into a local so the check and the returned value come from the same box.
     */
    private QuadBox<Long, String, String, String> getLatestRevisionInfo() throws Exception {
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("ConfigRevisionSets");
        Box<Long, QuadBox<Long, String, String, String>> lastRevisionId = this.lastRevisionId;
        if (lastRevisionId == null || lastRevisionId.getObject0() != tableModificationTime) {
            MemoryResultSet resultSet = dataSource.getLocal().parse(
                    "SELECT creationTime, revisionId, creationUserId, commentText FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
                    statement -> {
                        // A fetch size of zero leaves the row batching to the driver's default.
                        statement.setFetchSize(0);
                    },
                    results -> {
                        MemoryResultSet memoryResultSet = new MemoryResultSet(results);
                        // Several rows can share the maximum creation time; sorting by revisionId
                        // and moving to the last row picks the one that sorts last, so ids r1 and
                        // r2 with equal times yield r2.
                        memoryResultSet.sort(new String[]{"revisionId"});
                        memoryResultSet.last();
                        return memoryResultSet;
                    });
            // an empty table is cached with Long.MIN_VALUE so the next call queries again
            //noinspection unchecked
            lastRevisionId = resultSet.isEmpty() ?
                    new Box(Long.MIN_VALUE, new QuadBox(null, null, null, null)) :
                    new Box(tableModificationTime,
                            new QuadBox(
                                    resultSet.getRequiredTimeStampAsMillis("creationTime"),
                                    resultSet.getRequiredString("revisionId"),
                                    resultSet.getRequiredString("creationUserId"),
                                    resultSet.getString("commentText")
                            ));
            // Publishes the fresh box so later calls with an unchanged table skip the query.
            this.lastRevisionId = lastRevisionId;
        }
        return lastRevisionId.getObject1();
    }

    /**
     * Returns a map from table and version pairs to the sorted entry names of that revision. A
     * null id yields an empty map without any query. On a cache hit the same map instance stored
     * in the field is returned, so a caller that changes it changes the cached copy too.
     */
    public Map<CompoundKey<String, String>, TreeSet<String>> getRevision(@Nullable String revisionId) throws Exception {
        if (revisionId == null)
            return Collections.emptyMap();
        Box<String, Map<CompoundKey<String, String>, TreeSet<String>>> lastRevision = this.lastRevision;
        if (lastRevision != null && TextUtils.equals(lastRevision.getObject0(), revisionId))
            return lastRevision.getObject1();
        final ConfigRevisionSetComplexType configRevisionSetComplexType = dataSource.getLocal().parseBlob(
                "SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?",
                statement -> {
                    statement.setString("revisionId", revisionId);
                },
                stream -> {
                    // A missing blob yields null, which becomes an empty map below.
                    if (stream == null)
                        return null;
                    // The blob is gzip data; it is decompressed, buffered, read as UTF-8 and
                    // unmarshalled without schema validation, and the reader is closed when
                    // parsing ends.
                    try (LineReader reader = new LineReader(FastBufferedInputStream.create(new SafeGZipInputStream(stream), "ConfigRevisionSets.xml"), StandardCharsets.UTF_8)) {
                        return CastorUtils.unmarshallSkipValidation(reader, ConfigRevisionSetComplexType.class);
                    }
                });

        // This early return happens before the cache is written, so a revision with no data set is
        // queried again on every call.
        if (configRevisionSetComplexType == null)
            return Collections.emptyMap();

        Map<CompoundKey<String, String>, TreeSet<String>> result = new HashMap<>();
        for (int i = 0, tableVersionCount = configRevisionSetComplexType.getTableVersionCount(); i < tableVersionCount; i++) {
            final ConfigRevisionSetTableVersionComplexType tableVersion = configRevisionSetComplexType.getTableVersion(i);
            // Repeated table and version pairs merge into one set, and the TreeSet keeps names
            // sorted and drops duplicates.
            final TreeSet<String> files = result.computeIfAbsent(new CompoundKey<>(tableVersion.getTable(), tableVersion.getVersion()), key -> new TreeSet<>());
            for (int j = 0, configRevisionSetTableVersionComplexTypeItemCount = tableVersion.getConfigRevisionSetTableVersionComplexTypeItemCount(); j < configRevisionSetTableVersionComplexTypeItemCount; j++) {
                final ConfigRevisionSetTableVersionComplexTypeItem item = tableVersion.getConfigRevisionSetTableVersionComplexTypeItem(j);
                files.add(item.getEntry());
            }
        }

        this.lastRevision = new Box<>(revisionId, result);
        return result;
    }


    /**
     * Follows the same single-entry pattern as getRevision, but the lookup is delegated to the
     * static reader in the common config class; a null id gives an empty map.
     */
    Map<String, String> getEncodedPartitionSequences(@Nullable String revisionId) throws Exception {
        if (revisionId == null)
            return Collections.emptyMap();
        Box<String, Map<String, String>> lastEncodedPartitionSequences = this.lastEncodedPartitionSequences;
        if (lastEncodedPartitionSequences != null && TextUtils.equals(lastEncodedPartitionSequences.getObject0(), revisionId))
            return lastEncodedPartitionSequences.getObject1();

        Map<String, String> encodedPartitionSequences = nl.ixvodex.fews.common.config.ConfigRevisionSetsTable.readEncodedPartitionSequences(
                dataSource, revisionId);
        this.lastEncodedPartitionSequences = new Box<>(revisionId, encodedPartitionSequences);
        return encodedPartitionSequences;
    }

    /**
     * Collects the entries of one table that differ between two revisions. All files of a pair
     * present in only one revision count, plus files present under a shared pair only in the new
     * revision. For old (t,v1):[a,b] and new (t,v1):[b,c] the result is {c}; for old (t,v1):[a]
     * and new (t,v2):[x] it is {a,x}. Names dropped from a shared pair are not added.
     */
    public static Set<String> getChangedConfigFileNames(String table, Map<CompoundKey<String, String>, TreeSet<String>> oldRevision,
                                                        Map<CompoundKey<String, String>, TreeSet<String>> newRevision) {
        Set<String> changedFiles = new HashSet<>();
        oldRevision.forEach((compoundKey, files) -> {
            // The first key part is the table name, as built in getRevision.
            if (!TextUtils.equals(compoundKey.getKey0(), table))
                return;
            if (!newRevision.containsKey(compoundKey))
                changedFiles.addAll(files);
        });

        newRevision.forEach((compoundKey, files) -> {
            if (!TextUtils.equals(compoundKey.getKey0(), table))
                return;
            if (!oldRevision.containsKey(compoundKey))
                changedFiles.addAll(files);
        });
        // Only pairs found in both maps reach the set comparison, since pairs missing from the new
        // map were handled by the first loop.
        oldRevision.forEach((compoundKey, oldFiles) -> {
            if (!TextUtils.equals(compoundKey.getKey0(), table))
                return;
            final TreeSet<String> newKeyFiles = newRevision.get(compoundKey);
            if (newKeyFiles == null)
                return;
            CollectionUtils.forEachWhere(newKeyFiles, changedFile -> !oldFiles.contains(changedFile), changedFiles::add);
        });
        return changedFiles;
    }

    /**
     * Builds the XML object from the changed files, serializes it into compressed chunks before
     * the statement runs, then binds those chunks as the dataSet stream and commits the insert.
     */
    void addRevision(Map<CompoundKey<String, String>, List<String>> changedFiles) throws Exception {
        final ConfigRevisionSetComplexType newRevision = createRevisionComplexType(changedFiles);
        final byte[][] bytes = toBytes(newRevision);
        dataSource.execute("INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)", (Consumer) statement -> {
            final ExtendedPreparedStatement pstmt = (ExtendedPreparedStatement) statement;
            pstmt.setString("revisionId", "test");
            pstmt.setString("creationUserId", "test");
            pstmt.setString("commentText", "test");
            pstmt.setInt("numberOfChanges", 1);
            pstmt.setBinaryStream("dataSet", new ChunkedByteArrayInputStream(bytes));
            FewsSqlUtils.commitInsert(pstmt);
        });
    }

    /**
     * The inner try closes the writer, and with it the gzip stream, before the chunks are taken,
     * so the gzip trailer is already in the buffer when getChunks is called.
     */
    private static byte[][] toBytes(ConfigRevisionSetComplexType complexType) throws Exception {
        try (ChunkedByteArrayOutputStream bos = new ChunkedByteArrayOutputStream()) {
            try (LineWriter writer = new LineWriter(FastBufferedOutputStream.create(new GZIPOutputStream(bos), "configRevisionSets"), StandardCharsets.UTF_8)) {
                CastorUtils.marshal(writer, complexType, "configRevisionSets", "configRevisionSets.xsd");
            }
            return bos.getChunks();
        }
    }

    /**
     * Creates one table version element per map key, with one item per list entry in list order;
     * duplicate names in a list are kept, and the creation time comes from the current clock.
     */
    private static ConfigRevisionSetComplexType createRevisionComplexType(Map<CompoundKey<String, String>, List<String>> changedFiles) {
        final ConfigRevisionSetComplexType result = new ConfigRevisionSetComplexType();
        final ConfigRevisionSetMetaDataComplexType m = new ConfigRevisionSetMetaDataComplexType();
        m.setRevisionId("test");
        m.setCreationTime(DateUtils.toDate(System.currentTimeMillis()));
        m.setCommentText("test");
        m.setCreationUserId("test");
        m.setNumberOfChanges(1);
        result.setMetaData(m);

        for (Map.Entry<CompoundKey<String, String>, List<String>> table : changedFiles.entrySet()) {
            ConfigRevisionSetTableVersionComplexType t = new ConfigRevisionSetTableVersionComplexType();
            final CompoundKey<String, String> key = table.getKey();
            t.setTable(key.getKey0());
            t.setVersion(key.getKey1());
            table.getValue().forEach(changedFile -> {
                ConfigRevisionSetTableVersionComplexTypeItem item = new ConfigRevisionSetTableVersionComplexTypeItem();
                t.addConfigRevisionSetTableVersionComplexTypeItem(item);
                item.setEntry(changedFile);
            });
            result.addTableVersion(t);
        }
        return result;
    }

}
