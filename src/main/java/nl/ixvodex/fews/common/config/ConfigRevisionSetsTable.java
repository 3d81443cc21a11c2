/*
 * Stores configuration revision sets as rows of the ConfigRevisionSets table and reads them back.
 * Each row holds metadata columns (revision id, creation time and user, comment, change count), a
 * gzip-compressed XML dataSet listing, per table and version, the config entries of that revision,
 * plus an XML column of encoded partition sequences and an MC update request time. A revision is
 * written either as a whole complex type or built up in a per-instance buffer through
 * addDefaultConfiguration calls and then flushed by updateConfigRevisionSetsDataSet. The read side
 * unmarshals dataSet, or falls back to a metadata-only revision when it is missing, and turns its
 * entries into DefaultConfigFileData or global row ids. Two single-entry caches hold the last
 * partition sequences read and the latest revision id.
 */
package nl.ixvodex.fews.common.config;

import nl.ixvodex.sql.BlobInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetMetaDataComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexTypeItem;
import nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType;
import nl.ixvodex.fews.castor.EncodedPartitionSequencesComplexType;
import nl.ixvodex.fews.common.configupload.CMConfigFilesTable;
import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.configupload.DefaultConfigFileData;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;

/**
 * Not thread-safe for the buffer: the buffer and both caches are plain fields of one instance, so
 * concurrent users must share it with care; the caches are read into a local before use so each
 * check and its value come from the same Box.
 */
public final class ConfigRevisionSetsTable {

    /**
     * Non-null; every query and update goes through this source.
     */
    private final ExtendedDataSource dataSource;
    /**
     * Single-entry cache of the last successful getEncodedPartitionSequences call, keyed by
     * revision id; a lookup for another id replaces it.
     */
    private Box<String, Map<String, String>> lastEncodedPartitionSequences = null;
    /**
     * US collator at PRIMARY strength, so comparisons ignore case and accent differences; it
     * orders the buffer's keys and the entry sets within them.
     */
    private final Collator collator;

    /**
     * Pending (table, version) to entry ids; null until first initialised, filled by
     * addDefaultConfiguration and emptied by updateConfigRevisionSetsDataSet.
     */
    private Map<CompoundKey<String, String>, TreeSet<String>> configRevisionSetBuffer = null;
    /**
     * Latest revision id paired with the ConfigRevisionSets modification time it was read at;
     * stale once that time changes.
     */
    private Box<Long, String> latestRevisionCache = null;

    /**
     * Rejects a null source up front so later calls never fail on it.
     */
    public ConfigRevisionSetsTable(ExtendedDataSource dataSource) {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");

        this.collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);

        this.dataSource = dataSource;
    }

    /**
     * Compresses the revision set first so a marshalling error occurs before any database work;
     * the insert then commits through the data source's own connection.
     */
    public void addConfigRevisionSet(final ConfigRevisionSetComplexType configRevisionSet,
                                     final String revisionId, final String creationUserId,
                                     final String commentText, final int numberOfChanges) throws Exception {
        // Chunked bytes avoid one large contiguous array for big revision sets.
        final byte[][] dataSetBytes = toBytes(configRevisionSet);
        dataSource.execute("INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)",
                (ExtendedPreparedStatement ps) -> {
                    ps.setString("revisionId", revisionId);
                    ps.setString("creationUserId", creationUserId);
                    ps.setString("commentText", commentText);
                    ps.setInt("numberOfChanges", numberOfChanges);
                    final InputStream inputStream = new ChunkedByteArrayInputStream(dataSetBytes);
                    ps.setBinaryStream("dataSet", inputStream);
                    // Parameters are bound by column name, so the order of the setter calls does
                    // not matter.
                    FewsSqlUtils.commitInsert(ps);
                });
    }

    /**
     * Stores the sequences as uncompressed XML text, unlike dataSet; the cached value in
     * lastEncodedPartitionSequences is not cleared here, so a cached id keeps its old map in this
     * instance.
     */
    public void setEncodedPartitionSequences(final String revisionId, final EncodedPartitionSequencesComplexType encodedPartitionSequencesComplex) throws Exception {
        dataSource.execute("UPDATE ConfigRevisionSets SET encodedPartitionSequencesXml=? WHERE revisionId=?", (ExtendedPreparedStatement ps) -> {
            ps.setString("revisionId", revisionId);
            ps.setString("encodedPartitionSequencesXml", CastorUtils.getXmlText(encodedPartitionSequencesComplex, "encodedPartitionSequences", "encodedPartitionSequences.xsd"));
            FewsSqlUtils.commitUpdate(ps);
        });
    }

    /**
     * Same row as addConfigRevisionSet, but runs on the caller's connection and only executes the
     * insert, leaving commit or rollback to the caller's transaction.
     */
    public static void addConfigRevisionSetWithinTransaction(ExtendedConnection activeConnection,
                                                             ConfigRevisionSetComplexType configRevisionSet,
                                                             String revisionId,
                                                             String creationUserId,
                                                             String commentText,
                                                             int numberOfChanges) throws Exception {
        final byte[][] dataSetBytes = toBytes(configRevisionSet);
        try (ExtendedPreparedStatement ps = activeConnection.prepareStatement("INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)")) {
            ps.setString("revisionId", revisionId);
            ps.setString("creationUserId", creationUserId);
            ps.setString("commentText", commentText);
            ps.setInt("numberOfChanges", numberOfChanges);
            final InputStream inputStream = new ChunkedByteArrayInputStream(dataSetBytes);
            ps.setBinaryStream("dataSet", inputStream);
            // executeInsert rather than commitInsert, so the row becomes visible only when the
            // surrounding transaction commits.
            FewsSqlUtils.executeInsert(ps);
        }
    }

    /**
     * Marshals the revision set as UTF-8 XML through a gzip stream into an in-memory chunked
     * buffer and returns its chunks.
     */
    private static byte[][] toBytes(ConfigRevisionSetComplexType configRevisionSet) throws IOException {
        try (final ChunkedByteArrayOutputStream bos = new ChunkedByteArrayOutputStream("configRevisionSets")) {
            // The inner writer must be closed before reading the chunks, because closing it
            // finishes the gzip stream and writes its trailer; without that the stored bytes would
            // be truncated.
            try (LineWriter writer = new LineWriter(FastBufferedOutputStream.create(new GZIPOutputStream(bos), "configRevisionSets"), StandardCharsets.UTF_8)) {
                CastorUtils.marshal(writer, configRevisionSet, "configRevisionSet", "configRevisionSets.xsd");
            }
            // Runs after the inner try closed the writer, so the chunks hold the full compressed
            // stream.
            return bos.getChunks();
        }
    }

    /**
     * Returns workflow id to encoded sequence, or null when the id is null, the row is missing or
     * its XML column is null.
     */
    public Map<String, String> getEncodedPartitionSequences(final String configRevisionSetId) throws Exception {

        if (configRevisionSetId == null) return null;

        // Read once into a local so the id check and the returned map come from the same Box even
        // if another call replaces the field meanwhile.
        final Box lastEncodedPartitionSequences = this.lastEncodedPartitionSequences;
        if (lastEncodedPartitionSequences != null && ((String) lastEncodedPartitionSequences.getObject0()).equals(configRevisionSetId))
            return (Map<String, String>) lastEncodedPartitionSequences.getObject1();

        final Map<String, String> encodedPartitionSequences = readEncodedPartitionSequences(dataSource, configRevisionSetId);
        // Null results are not cached, so a revision without sequences is queried again on each
        // call.
        if (encodedPartitionSequences == null) return null;
        this.lastEncodedPartitionSequences = new Box<>(configRevisionSetId, encodedPartitionSequences);
        return encodedPartitionSequences;
    }

    /**
     * Static so it can be used without an instance; builds a fresh HashMap from each
     * encodedPartitionSequence element, passing its workflow id and value to
     * CollectionUtils.extend.
     */
    public static Map<String, String> readEncodedPartitionSequences(ExtendedDataSource dataSource, String configRevisionSetId) throws Exception {
        final EncodedPartitionSequencesComplexType encodedPartitionSequencesComplex =
                dataSource.getLocal().parseSingleRow(
                        "SELECT encodedPartitionSequencesXml FROM ConfigRevisionSets WHERE revisionId = ?",
                        ps -> ps.setString("revisionId", configRevisionSetId),
                        rs -> {
                            final String encodedPartitionSequencesXml = rs.getString("encodedPartitionSequencesXml");
                            if (encodedPartitionSequencesXml == null)
                                return null;
                            try (final LineReader lineReader = new LineReader(encodedPartitionSequencesXml, "encodedPartitionSequencesXml.xml")) {
                                return CastorUtils.unmarshallSkipValidation(lineReader, EncodedPartitionSequencesComplexType.class);
                            }
                        }, null);

        // Null covers both a missing row (the parseSingleRow fallback) and a null XML column.
        if (encodedPartitionSequencesComplex == null)
            return null;

        final HashMap<String, String> encodedPartitionSequences = new HashMap<>();
        // Elements are read by index up to the count taken once before the loop.
        for (int i = 0, count = encodedPartitionSequencesComplex.getEncodedPartitionSequenceCount(); i < count; i++) {
            final EncodedPartitionSequenceComplexType encodedPartitionSequenceComplex = encodedPartitionSequencesComplex.getEncodedPartitionSequence(i);
            CollectionUtils.extend(encodedPartitionSequences, encodedPartitionSequenceComplex.getWorkflowId(), encodedPartitionSequenceComplex.getValue());
        }
        return encodedPartitionSequences;
    }

    /**
     * Returns the stored time in epoch milliseconds; Long.MIN_VALUE is the fallback argument given
     * to parseSingleRow for when no row is read.
     */
    public long getMcUpdateRequestTime(final String configRevisionSetId)throws Exception
    {
        return dataSource.getLocal().parseSingleRow(
                "SELECT mcUpdateRequestTime FROM ConfigRevisionSets WHERE revisionId = ?",
                ps -> ps.setString("revisionId", configRevisionSetId),
                rs -> rs.getTimeStampAsMillis("mcUpdateRequestTime"), Long.MIN_VALUE
        );

    }

    /**
     * Stamps the revision with the transaction's start time taken from the connection, not the
     * local clock, so the value matches the time the database work ran.
     */
    public void touchMcUpdateRequestTime(final String configRevisionSetId)
            throws Exception
    {
        dataSource.execute("UPDATE ConfigRevisionSets SET mcUpdateRequestTime=? WHERE revisionId=?", (ExtendedConnection c, ExtendedPreparedStatement ps) ->
        {
            ps.setString("revisionId", configRevisionSetId);
            ps.setTimestamp("mcUpdateRequestTime", c.getTransactionStartTime());
            FewsSqlUtils.commitUpdate(ps);
        });
    }

    /**
     * Two queries: the first finds the revision id with the largest creationTime, the second loads
     * and unmarshals that row's dataSet; returns null when the table is empty.
     */
    public ConfigRevisionSetComplexType getLatestConfigRevisionComplexType() throws Exception {
        //Get latest Revision Id
        String latestRevisionId = dataSource.parse("SELECT revisionId FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)", rs -> rs.next() ? rs.getString("revisionId") : null);

        // The dataSet is gunzipped, read as UTF-8 and unmarshalled without schema validation.
        return latestRevisionId == null ? null : dataSource.getLocal().parseBlob(
                "SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?",
                ps -> ps.setString("revisionId", latestRevisionId),
                (BlobInputStream inputStream) -> {
                    try (LineReader lineReader = new LineReader(FastBufferedInputStream.create(new SafeGZipInputStream(inputStream), "database"), StandardCharsets.UTF_8)) {
                        return CastorUtils.unmarshallSkipValidation(lineReader, "ConfigRevisionSets.xml", ConfigRevisionSetComplexType.class);
                    }
                });
    }


    //Count number of changes between two configuration sets
    private static HashSet<TripleKey<String, String, String>> createKeysForCountingChanges(final ConfigRevisionSetComplexType revision) {
        // Builds one key per (table, version, entry) triple, so the same entry under another
        // version counts as a different key.
        final HashSet<TripleKey<String, String, String>> keys = new HashSet<>();

        // A null revision yields an empty set, so comparing against null counts every entry of the
        // other revision as a change.
        if (revision == null) return keys;

        // A triple listed twice collapses to one key in the set.
        for (ConfigRevisionSetTableVersionComplexType comptype : revision.getTableVersion()) {
            final String table = comptype.getTable();
            final String version = comptype.getVersion();
            // Every item of a table version becomes one key, with the table and version taken from
            // its parent element.
            for (ConfigRevisionSetTableVersionComplexTypeItem item : comptype.getConfigRevisionSetTableVersionComplexTypeItem())
                keys.add(new TripleKey<>(table, version, item.getEntry()));
        }
        return keys;
    }

    /**
     * Returns the size of the symmetric difference of the two key sets, that is entries present in
     * only one revision; either argument may be null.
     */
    public static int countNumberOfChanges(ConfigRevisionSetComplexType configRevision1, ConfigRevisionSetComplexType configRevision2) {
        HashSet<TripleKey<String, String, String>> keys1 = createKeysForCountingChanges(configRevision1);
        HashSet<TripleKey<String, String, String>> keys2 = createKeysForCountingChanges(configRevision2);

        // Size of keys1 before retainAll shrinks it to the intersection.
        int keysUnion = keys1.size();
        keys1.retainAll(keys2);
        int keysIntersection = keys1.size();

        // |keys1| + |keys2| minus twice the common keys; for keys1 {a,b,c} and keys2 {b,c,d,e}: 4
        // + 3 - 2*2 = 3, matching a, d and e.
        return keys2.size() + keysUnion - 2 * keysIntersection;
    }

    //Collects the global row ids of the records of the given table referenced by the config revision set, queried in batches of 20 entries
    private void addGlobalRowIds(
            ConfigRevisionSetComplexType revision,
            String table,
            String idColumnName,
            RowIdSet set)
            throws Exception {
        // Parameter 1 is the version; parameters 2 to 21 are the 20 ids of one batch.
        final String sql = "SELECT globalRowId FROM " + table + " WHERE version=? AND " + idColumnName + " IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        for (ConfigRevisionSetTableVersionComplexType comptype : revision.getTableVersion()) {
            if (!comptype.getTable().equalsIgnoreCase(table)) continue;
            final ConfigRevisionSetTableVersionComplexTypeItem[] items = comptype.getConfigRevisionSetTableVersionComplexTypeItem();
            if (items.length == 0) continue;
            // Each step of 20 runs one query; 23 items give two queries, starting at offsets 0 and
            // 20.
            for (int i = 0; i < items.length; i += 20) {
                final int offset = i;
                dataSource.executeQuery(sql, ps -> {
                    // For offset 20 of 23 items the ids bound are items 20, 21 and 22, then item
                    // 22 again for the 17 remaining slots; the duplicates add no extra rows since
                    // IN matches on values.
                    ps.setString("version", comptype.getVersion());
                    // remaining parameters of the last batch repeat the last entry
                    for (int j = offset, k = 0; k < 20; k++, j = Math.min(j + 1, items.length - 1))
                        ps.setString(2 + k, items[j].getEntry());
                }, (ExtendedResultSet rs) -> {
                    while (rs.next())
                        set.add(rs.getRequiredLong("globalRowId"));
                });
            }
        }
    }

    /**
     * For each versioned config table, its id column is the first primary-key column not named
     * VERSION (case-insensitive); all matching global row ids are collected into one set, which
     * stays empty for a null revision.
     */
    public RowIdSet getGlobalRowIdsForConfigRevisionSet(final ConfigRevisionSetComplexType revision) throws Exception {
        final RowIdSet set = new RowIdSet();
        if (revision == null) return set;

        // All tables add into the same set, so ids are merged across tables.
        CollectionUtils.forEach(FewsSqlUtils.VERSIONED_CONFIG_TABLES, table ->
                addGlobalRowIds(
                        revision,
                        table,
                        ObjectArrayUtils.getFirst(
                                dataSource.getPrimaryKey(table),
                                cName -> !cName.equalsIgnoreCase("VERSION")),
                        set));
        return set;
    }

    //Global row ids of all config revision sets except the latest one
    public RowIdSet getNonLatestConfigRevisionSetGlobalRowIds() throws Exception {
        // Uses the cached latest id, so this costs one extra query only when the table's
        // modification time has moved.
        String latestRevisionId = getLatestRevisionId();
        final RowIdSet set = new RowIdSet();
        // Every row whose revisionId differs from the latest one contributes its globalRowId.
        dataSource.getLocal().executeQuery("SELECT globalRowId FROM ConfigRevisionSets WHERE revisionId <> ?",
                (ExtendedPreparedStatement ps) -> ps.setString("revisionId", latestRevisionId),
                (ExtendedResultSet rs) -> {
                    while (rs.next())
                        set.add(rs.getRequiredLong("globalRowId"));
                });
        return set;
    }

    /**
     * Returns the revision id with the largest creationTime, served from latestRevisionCache while
     * ConfigRevisionSets keeps the same modification time.
     */
    public String getLatestRevisionId() throws Exception {
        //Check if we already fetched the latest revision id from the database for the current table modification time
        long tableModTime = dataSource.getTableModificationTime("ConfigRevisionSets");
        // Read once into a local so the time check and returned id belong to the same Box.
        final Box latestRevisionCache = this.latestRevisionCache;
        // A null id is cached as well, so an empty table is not queried again until the table is
        // modified.
        if (latestRevisionCache != null && ((Long) latestRevisionCache.getObject0()).longValue() == tableModTime) {
            return (String) latestRevisionCache.getObject1();
        }

        //Fetch the latest revision id and update the cache
        String revisionId = dataSource.getLocal().parseSingleRow(
                "SELECT revisionId FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
                rs -> rs.getString("revisionId"),
                null);
        // Replaces the cache with the time read before the query, so a change made during the
        // query leaves a stale time and the next call queries again.
        this.latestRevisionCache = new Box<>(tableModTime, revisionId);
        return revisionId;
    }

    //Get latest revision metadata
    public ConfigRevisionData getLatestRevision() throws Exception {
        // Selects the rows at the maximum creationTime and turns them into ConfigRevisionData.
        return dataSource.parse("SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
                ers -> {
                    // Rows for which readRow gives null are dropped by the nonNull filter.
                    final ConfigRevisionData[] revisions = ers.toArray(ConfigRevisionData.clasz, ers::error, () -> readRow(ers), Objects::nonNull);
                    // With several rows sharing the same maximum time only the first read is
                    // returned; none gives null.
                    return revisions.length > 0 ? revisions[0] : null;
                });
    }

    //Get all revisions metada
    public ConfigRevisionData[] getRevisions() throws Exception {
        // Newest first, by creationTime descending.
        return dataSource.parse("SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges FROM ConfigRevisionSets ORDER BY creationTime DESC",
                ers -> ers.toArray(ConfigRevisionData.clasz, ers::error, () -> readRow(ers), Objects::nonNull));
    }

    /**
     * Returns configuration revisions in given time frame
     *
     * @param intervalStart time for selection start, inclusive
     * @param intervalEnd   time for selection end, inclusive
     * @return configuration revisions
     * @throws Exception
     */
    public ConfigRevisionData[] getRevisions(Timestamp intervalStart, Timestamp intervalEnd) throws Exception {
        // BETWEEN includes both bounds; rows come back in the database's order since no ORDER BY
        // is given.
        return dataSource.parse("SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges " +
                        "FROM ConfigRevisionSets " +
                        "WHERE creationTime BETWEEN ? AND ?",
                ps -> {
                    ps.setTimestamp("creationTime", intervalStart);
                    // The upper bound is bound under creationTime_2, distinct from the lower
                    // bound's name creationTime.
                    ps.setTimestamp("creationTime_2", intervalEnd);
                },
                ers -> ers.toArray(ConfigRevisionData.clasz,
                        ers::error,
                        () -> readRow(ers),
                        Objects::nonNull));
    }

    /**
     * True when at least one row has this id; null or empty ids are rejected.
     */
    public boolean isExistingRevisionId(String revisionId) throws Exception {
        if (revisionId == null || revisionId.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument " + "revisionId" + '.');

        return dataSource.parse("SELECT 1 FROM ConfigRevisionSets WHERE revisionId = ?",
                ps -> {
                    // One row is enough to answer, so the driver need not fetch more.
                    ps.setMaxRows(1);
                    ps.setString(1, revisionId);
                },
                ResultSet::next);
    }

    //Get configuration revision
    public ConfigRevisionData getRevision(final String revisionId) throws Exception {
        if (revisionId == null || revisionId.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument " + "revisionId" + '.');

        // Returns null when no row has this id.
        return dataSource.parseSingleRow("SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges FROM ConfigRevisionSets WHERE revisionId = ?",
                ps -> ps.setString(1, revisionId),
                ConfigRevisionSetsTable::readRow,
                null);
    }

    /**
     * Maps one result row to ConfigRevisionData; all columns but commentText go through required
     * getters, so only the comment may be null.
     */
    private static ConfigRevisionData readRow(ExtendedResultSet rs) throws SQLException {
        final String revisionIdRead = rs.getRequiredString("revisionId");
        final long creationTime = rs.getRequiredTimeStampAsMillis("creationTime");
        final String creationUserId = rs.getRequiredString("creationUserId");
        // Optional column, read without the required check.
        final String commentText = rs.getString("commentText");
        final int numberOfChanges = rs.getRequiredInt("numberOfChanges");
        return new ConfigRevisionData(revisionIdRead, creationTime, creationUserId, commentText, numberOfChanges);
    }

    /**
     * Creates the buffer on first use, otherwise empties it, so a fresh batch of
     * addDefaultConfiguration calls never mixes with an earlier one.
     */
    public void initConfigRevisionSetBuffer() {
        // Keys are compared through the collator, so table or version names differing only in case
        // or accents share one entry.
        if (configRevisionSetBuffer == null)
            configRevisionSetBuffer = new TreeMap<>(new DatabaseRevisionManager.CompoundKeyComparator(collator));
        else
            configRevisionSetBuffer.clear();
    }

    /**
     * Builds a revision set from the metadata plus one tableVersion element per buffer key, with
     * items in the order of each entry set.
     */
    public static ConfigRevisionSetComplexType fillConfigRevisionSetComplexType(ConfigRevisionData revision, Map<CompoundKey<String, String>, TreeSet<String>> configRevisionSetBuffer) {
        final ConfigRevisionSetComplexType newRevisionSet = createCastorConfigRevision(revision);
        for (Map.Entry<CompoundKey<String, String>, TreeSet<String>> e : configRevisionSetBuffer.entrySet()) {
            final ConfigRevisionSetTableVersionComplexType castorTableVersion = new ConfigRevisionSetTableVersionComplexType();
            final CompoundKey<String, String> tableVersion = e.getKey();
            castorTableVersion.setTable(tableVersion.getKey0());
            final String version = tableVersion.getKey1();
            // A buffered version named uncommitted aborts the whole build with
            // IllegalStateException, before any data is written.
            if (TextUtils.equals(version, "uncommitted"))
                throw new IllegalStateException("Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
            castorTableVersion.setVersion(version);
            // The set is collator-ordered, so items come out sorted ignoring case and accents.
            for (String configFileId : e.getValue()) {
                final ConfigRevisionSetTableVersionComplexTypeItem PropertyFileVersionComplexType = new ConfigRevisionSetTableVersionComplexTypeItem();
                castorTableVersion.addConfigRevisionSetTableVersionComplexTypeItem(PropertyFileVersionComplexType);
                PropertyFileVersionComplexType.setEntry(configFileId);
            }
            newRevisionSet.addTableVersion(castorTableVersion);
        }
        return newRevisionSet;
    }

    /**
     * Adds one config file id under the key (tableName, default version of the metadata); the
     * configFileId argument is only null-checked, the id stored comes from configFileMetadata.
     */
    public void addDefaultConfiguration(String tableName, String configFileId, DefaultConfigFileData configFileMetadata) {
        if (tableName == null)
            throw new IllegalArgumentException("configTableName must not be null");
        if (configFileId == null)
            throw new IllegalArgumentException("the revisionId must not be null");
        if (configFileMetadata == null)
            throw new IllegalArgumentException("the config file metadata must not be null");
        if (configFileMetadata.getId() == null)
            throw new IllegalArgumentException("the config file id must not be null");


        // The version comes from the metadata's default version, not from an argument.
        final CompoundKey<String, String> tvk = new CompoundKey<>(tableName, configFileMetadata.getDefaultVersion());
        TreeSet<String> filenames;

        // Lazily creates the buffer so callers need not call initConfigRevisionSetBuffer first.
        if (configRevisionSetBuffer == null)
            initConfigRevisionSetBuffer();

        // Ids that collate equal at PRIMARY strength count as one, and TreeSet keeps the first one
        // added.
        filenames = configRevisionSetBuffer.computeIfAbsent(tvk, tvk1 -> new TreeSet<>(collator));
        filenames.add(configFileMetadata.getId());
    }

    /**
     * Flushes the buffer: builds the revision set from the metadata and buffered entries, gzips
     * it, overwrites that row's dataSet, then clears the buffer; expects the buffer to have been
     * created by initConfigRevisionSetBuffer or addDefaultConfiguration.
     */
    public void updateConfigRevisionSetsDataSet(ConfigRevisionData revision, String configRevisionSetId) throws Exception {
        if (configRevisionSetId == null)
            throw new IllegalArgumentException("the revisionId must not be null");

        // Throws before any write when a buffered version is uncommitted.
        final ConfigRevisionSetComplexType newRevisionSet = fillConfigRevisionSetComplexType(revision, configRevisionSetBuffer);

        try (final ChunkedByteArrayOutputStream bos = new ChunkedByteArrayOutputStream()) {
            marshalConfigRevisionSetsComplexType(newRevisionSet, bos);
            // Taken after marshalConfigRevisionSetsComplexType returned, when the gzip stream has
            // been finished.
            final byte[] bytes = bos.toByteArray();
            updateDefaultConfigSet(configRevisionSetId, bytes);
        }
        // Reached only when the update did not throw, so a failed write keeps the buffered
        // entries.
        configRevisionSetBuffer.clear();
    }

    /**
     * Replaces the dataSet column with already compressed bytes and commits; an unknown id updates
     * no row.
     */
    private void updateDefaultConfigSet(final String configRevisionSetId, final byte[] bytes) throws Exception {
        if (configRevisionSetId == null)
            throw new IllegalArgumentException("the revisionId must not be null");
        if (bytes == null)
            throw new IllegalArgumentException("the dataSet bytes must not be null");

        // Bound by name, so setting dataSet before revisionId matches the placeholders regardless
        // of order.
        dataSource.execute("UPDATE ConfigRevisionSets SET dataSet=? WHERE revisionId=?", (ExtendedConnection connection, ExtendedPreparedStatement ps) -> {
            ps.setBlob("dataSet", bytes);
            ps.setString("revisionId", configRevisionSetId);
            FewsSqlUtils.commitUpdate(ps);
        });
    }

    /**
     * @param configRevisionSetId Id of the configuration revision.
     * @return a set of all table names of a configuration revision
     * @throws Exception
     */
    public String[] getTableNamesToRestore(String configRevisionSetId) throws Exception {
        // Returns each table name listed in the revision once, in no set order.
        if (configRevisionSetId == null || configRevisionSetId.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument " + "revisionId" + '.');

        ConfigRevisionSetComplexType revisionToRestore = unmarshalConfigRevisionSetsComplexType(configRevisionSetId);
        //Fall back to basic (metdata only) revisionToRestore
        if (revisionToRestore == null) {
            // Without a dataSet the metadata-only revision has no table versions, so the result is
            // an empty array.
            revisionToRestore = createCastorConfigRevision(getRevision(configRevisionSetId));
        }

        //Create a list of all tables to restore
        final Set<String> tableNamesList = new HashSet<>();
        // Duplicate table names from several versions collapse in the HashSet.
        final int tvCount = revisionToRestore.getTableVersionCount();
        for (int i = 0; i < tvCount; i++) {
            final ConfigRevisionSetTableVersionComplexType tableVersion = revisionToRestore.getTableVersion(i);
            tableNamesList.add(tableVersion.getTable());
        }

        // An empty array, not null, when no tables are listed.
        return tableNamesList.toArray(Clasz.strings.emptyArray());
    }

    /**
     * @param configTableName     Name of the configuration table to restore.
     * @param configFileId        Id of the file in the configuration table.
     * @param configRevisionSetId Id of the configuration revision.
     * @return the configuration file record of the configuration table to restore
     * @throws Exception
     */
    public DefaultConfigFileData getDefaultConfiguration(String configTableName, String configFileId,
                                                         String configRevisionSetId) throws Exception {
        // Finds the version under which the revision lists configFileId in configTableName, or
        // returns null.
        if (configTableName == null || configTableName.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument " + "tableName" + '.');
        if (configFileId == null || configFileId.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument " + "configFileId" + '.');
        if (configRevisionSetId == null || configRevisionSetId.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument " + "revisionId" + '.');

        // Prefers the full dataSet; the metadata fallback has no entries, so that case ends in
        // null.
        ConfigRevisionSetComplexType revisionToRestore = unmarshalConfigRevisionSetsComplexType(configRevisionSetId);

        //Fall back to basic (metdata only) revisionToRestore
        if (revisionToRestore == null) {
            revisionToRestore = createCastorConfigRevision(getRevision(configRevisionSetId));
        }

        //Lookup the version for given config file id and table in the revision
        final int tvCount = revisionToRestore.getTableVersionCount();
        for (int i = 0; i < tvCount; i++) {
            final ConfigRevisionSetTableVersionComplexType tableVersion = revisionToRestore.getTableVersion(i);
            final String tableName = tableVersion.getTable();
            final String tableVersion2 = tableVersion.getVersion();
            // Table versions of other tables are skipped.
            if (!TextUtils.equals(tableName, configTableName)) continue;

            final int fvCount = tableVersion.getConfigRevisionSetTableVersionComplexTypeItemCount();
            for (int j = 0; j < fvCount; j++) {
                final ConfigRevisionSetTableVersionComplexTypeItem fv = tableVersion.getConfigRevisionSetTableVersionComplexTypeItem(j);
                final String entry = fv.getEntry();

                // Entries flagged as MC workflow files or obsolete config files are never
                // returned, even when their id matches.
                final boolean flaggedMCWorkFlowFile = DefaultConfigFileData.isMcWorkflowFile(tableName, entry);
                final boolean flaggedObsolete = CMConfigFilesTable.isObsoleteConfigFile(tableName, entry);
                // The first match wins; later versions of the same table listing the same id are
                // not looked at.
                if (!flaggedMCWorkFlowFile && !flaggedObsolete && TextUtils.equals(configFileId, entry)) {
                    return new DefaultConfigFileData(tableName, entry, tableVersion2);
                }
            }
        }
        // Null when no table version lists the id or it was filtered out.
        return null;
    }

    /**
     * Collects every entry of the named table across all its listed versions, skipping MC workflow
     * and obsolete files; empty when nothing is listed.
     */
    public Set<DefaultConfigFileData> getDefaultConfigForTable(String configTableName, String configRevisionSetId) throws Exception {
        if (configTableName == null || configTableName.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument " + "tableName");
        if (configRevisionSetId == null || configRevisionSetId.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument " + "revisionId" + '.');

        ConfigRevisionSetComplexType revisionToRestore = unmarshalConfigRevisionSetsComplexType(configRevisionSetId);

        //Fall back to basic (metdata only) revisionToRestore
        if (revisionToRestore == null) {
            revisionToRestore = createCastorConfigRevision(getRevision(configRevisionSetId));
        }

        final Set<DefaultConfigFileData> tableConfigFileVersions = new HashSet<>();
        final int tvCount = revisionToRestore.getTableVersionCount();
        for (int i = 0; i < tvCount; i++) {
            final ConfigRevisionSetTableVersionComplexType tableVersion = revisionToRestore.getTableVersion(i);
            final String tableName = tableVersion.getTable();
            final String version = tableVersion.getVersion();
            // Only table versions of the requested table contribute.
            if (!TextUtils.equals(tableName, configTableName)) continue;

            final int fvCount = tableVersion.getConfigRevisionSetTableVersionComplexTypeItemCount();
            for (int j = 0; j < fvCount; j++) {
                final ConfigRevisionSetTableVersionComplexTypeItem fv = tableVersion.getConfigRevisionSetTableVersionComplexTypeItem(j);
                final String entry = fv.getEntry();
                final boolean flaggedAsMCWorkFlowFile = DefaultConfigFileData.isMcWorkflowFile(tableName, entry);
                final boolean flaggedAsObsolete = CMConfigFilesTable.isObsoleteConfigFile(tableName, entry);

                // Entries that pass both checks are added with the version of their table element.
                if (!flaggedAsMCWorkFlowFile && !flaggedAsObsolete)
                    tableConfigFileVersions.add(new DefaultConfigFileData(tableName, entry, version));
            }
        }
        return tableConfigFileVersions;
    }

    /**
     * Like getDefaultConfigForTable but for every table at once, keyed by table name.
     */
    public Map<String, Set<DefaultConfigFileData>> getDefaultConfigForRevision(String configRevisionSetId) throws Exception {
        if (configRevisionSetId == null || configRevisionSetId.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument " + "revisionId" + '.');

        ConfigRevisionSetComplexType revisionToRestore = unmarshalConfigRevisionSetsComplexType(configRevisionSetId);

        //Fall back to basic (metdata only) revisionToRestore
        if (revisionToRestore == null) {
            revisionToRestore = createCastorConfigRevision(getRevision(configRevisionSetId));
        }

        final Map<String, Set<DefaultConfigFileData>> defaultTableConfigMap = new HashMap<>();
        final int tvCount = revisionToRestore.getTableVersionCount();
        for (int i = 0; i < tvCount; i++) {
            final ConfigRevisionSetTableVersionComplexType tableVersion = revisionToRestore.getTableVersion(i);
            final String tableName = tableVersion.getTable();
            final String tableVersion2 = tableVersion.getVersion();
            // The table key is created before filtering, so a table whose entries are all filtered
            // out still maps to an empty set.
            final Set<DefaultConfigFileData> defaultTableConfigFiles = defaultTableConfigMap.computeIfAbsent(tableName, k -> new HashSet<>());
            final int fvCount = tableVersion.getConfigRevisionSetTableVersionComplexTypeItemCount();
            for (int j = 0; j < fvCount; j++) {
                final ConfigRevisionSetTableVersionComplexTypeItem fv = tableVersion.getConfigRevisionSetTableVersionComplexTypeItem(j);
                final String entry = fv.getEntry();
                final boolean flaggedAsMCWorkFlowFile = DefaultConfigFileData.isMcWorkflowFile(tableName, entry);
                final boolean flaggedAsObsolete = CMConfigFilesTable.isObsoleteConfigFile(tableName, entry);
                // Same MC workflow and obsolete filter as the single-table methods.
                if (!flaggedAsMCWorkFlowFile && !flaggedAsObsolete)
                    defaultTableConfigFiles.add(new DefaultConfigFileData(tableName, entry, tableVersion2));
            }
        }
        return defaultTableConfigMap;
    }

    /**
     * Wraps the metadata in a revision set with no table versions, used as the fallback when
     * dataSet is missing and as the base in fillConfigRevisionSetComplexType.
     */
    private static ConfigRevisionSetComplexType createCastorConfigRevision(ConfigRevisionData revisionToRestore) {
        final ConfigRevisionSetMetaDataComplexType metadata = new ConfigRevisionSetMetaDataComplexType();
        metadata.setRevisionId(revisionToRestore.getRevisionId());
        metadata.setCreationTime(DateUtils.toDate(revisionToRestore.getCreationTime()));
        metadata.setCommentText(revisionToRestore.getCommentText());
        metadata.setCreationUserId(revisionToRestore.getCreationUserId());
        metadata.setNumberOfChanges(revisionToRestore.getNumberOfChanges());
        final ConfigRevisionSetComplexType castorRevision = new ConfigRevisionSetComplexType();
        castorRevision.setMetaData(metadata);
        return castorRevision;
    }

    /**
     * Loads the row's dataSet, gunzips it and unmarshals it without schema validation.
     */
    public ConfigRevisionSetComplexType unmarshalConfigRevisionSetsComplexType(final String configRevisionSetId) throws Exception {
        return dataSource.getLocal().parseBlob(
                "SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?",
                ps -> ps.setString("revisionId", configRevisionSetId),
                (BlobInputStream inputStream) -> {
                    // A missing dataSet stream gives null, so callers fall back to the row's
                    // metadata.
                    if (inputStream == null)
                        return null;

                    try (LineReader lineReader = new LineReader(FastBufferedInputStream.create(new SafeGZipInputStream(inputStream), "database"), StandardCharsets.UTF_8)) {
                        return CastorUtils.unmarshallSkipValidation(lineReader, "ConfigRevisionSets.xml", ConfigRevisionSetComplexType.class);
                    }
                });
    }

    /**
     * Returns the decompressed dataSet XML as text without unmarshalling it; unlike
     * unmarshalConfigRevisionSetsComplexType, a missing stream is an error here.
     */
    public String getConfigRevisionSetsXml(final String configRevisionSetId) throws Exception {
        return dataSource.getLocal().parseBlob(
                "SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?",
                ps -> ps.setString("revisionId", configRevisionSetId),
                inputStream -> {
                                // Throws rather than returning null so callers get the revision id
                                // in the message.
                                if (inputStream == null)
                                    throw new Exception("Could not find dataSet in ConfigRevisionSets for revisionId " + configRevisionSetId);
                                try (LineReader lineReader = new LineReader(FastBufferedInputStream.create(new SafeGZipInputStream(inputStream), "database"))) {
                                    return lineReader.readAll();
                                }
                });
    }

    /**
     * Writes the revision set as gzip-compressed UTF-8 XML to the given stream, in the same format
     * that the read methods gunzip and unmarshal.
     */
    public static void marshalConfigRevisionSetsComplexType(final ConfigRevisionSetComplexType configRevisionSet, final FastBufferedOutputStream outputStream) throws Exception {
        // Closing the writer finishes the gzip stream, so the output is complete only after this
        // try block ends.
        try (LineWriter lineWriter = new LineWriter(FastBufferedOutputStream.create(new GZIPOutputStream(outputStream), "configRevisionSets"), StandardCharsets.UTF_8)) {
            CastorUtils.marshal(lineWriter, configRevisionSet, "configRevisionSet", "configRevisionSets.xsd");
        }
    }
}
