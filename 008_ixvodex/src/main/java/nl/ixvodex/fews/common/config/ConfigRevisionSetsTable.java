/*
 * Stores and reads rows of the ConfigRevisionSets table through an ExtendedDataSource. A revision
 * set is marshalled to XML, gzip-compressed into byte chunks by toBytes, and inserted with its
 * user, comment and change count, either with its own commit or on a connection the caller
 * supplies. Encoded partition sequences are kept as XML text in the same row:
 * setEncodedPartitionSequences writes them, and readEncodedPartitionSequences reads them back as a
 * map keyed by workflow id. Two single-entry caches on the instance save repeat queries, one for
 * the latest revision id and one for the last requested partition-sequence map.
 */
package nl.ixvodex.fews.common.config;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType;
import nl.ixvodex.fews.castor.EncodedPartitionSequencesComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

public final class ConfigRevisionSetsTable {
    private final ExtendedDataSource dataSource;

    /**
     * Holds the map for the most recently requested revision id only; a request for another id
     * replaces it.
     */
    private Box<String, Map<String, String>> lastEncodedPartitionSequences = null;
    /**
     * Pairs the table modification time seen at the last query with the revision id found at that
     * time.
     */
    private Box<Long, String> latestRevisionCache = null;

    public ConfigRevisionSetsTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void addConfigRevisionSet(ConfigRevisionSetComplexType configRevisionSets,
                                     String configRevisionId, String userId, String comment, int nrChanges) throws Exception {
        // Compression runs before any statement is prepared, so a marshalling failure leaves the
        // table untouched.
        final byte[][] bytes = toBytes(configRevisionSets);
        dataSource.execute(
                "INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)",
                (Consumer<ExtendedPreparedStatement>) query -> {
                    query.setString("revisionId", configRevisionId);
                    query.setString("creationUserId", userId);
                    query.setString("commentText", comment);
                    query.setInt("numberOfChanges", nrChanges);
                    // The chunks from toBytes are streamed as they are, without first being joined
                    // into one array.
                    query.setBinaryStream("dataSet", new ChunkedByteArrayInputStream(bytes));
                    FewsSqlUtils.commitInsert(query);
                });
    }

    public void setEncodedPartitionSequences(String configRevisionId, EncodedPartitionSequencesComplexType encodedPartitionSequences) throws Exception {
        dataSource.execute(
                "UPDATE ConfigRevisionSets SET encodedPartitionSequencesXml=? WHERE revisionId=?",
                (Consumer<ExtendedPreparedStatement>) query -> {
                    query.setString("revisionId", configRevisionId);
                    // The XML is stored as text in the row; readEncodedPartitionSequences parses
                    // it back with validation skipped.
                    query.setString("encodedPartitionSequencesXml", CastorUtils.getXmlText(encodedPartitionSequences, "encodedPartitionSequences", "encodedPartitionSequences.xsd"));
                    FewsSqlUtils.commitUpdate(query);
                });
    }

    /**
     * May be called within a transaction already in progress
     */
    public static void addConfigRevisionSetWithinTransaction(ExtendedConnection connection, ConfigRevisionSetComplexType configRevisionSets,
                                                             String configRevisionId, String userId, String comment, int nrChanges) throws Exception {
        final byte[][] bytes = toBytes(configRevisionSets);
        try (ExtendedPreparedStatement query = connection.prepareStatement(
                "INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)")) {
            query.setString("revisionId", configRevisionId);
            query.setString("creationUserId", userId);
            query.setString("commentText", comment);
            query.setInt("numberOfChanges", nrChanges);
            query.setBinaryStream("dataSet", new ChunkedByteArrayInputStream(bytes));
            // Unlike addConfigRevisionSet, this only executes the insert and leaves committing to
            // the code that owns the connection.
            FewsSqlUtils.executeInsert(query);
        }
    }

    private static byte[][] toBytes(ConfigRevisionSetComplexType configRevisionSets) throws IOException {
        ChunkedByteArrayOutputStream cos = new ChunkedByteArrayOutputStream();
        // The writer encodes to UTF-8, the buffered stream batches the writes, and the gzip stream
        // compresses into the chunked buffer.
        try (OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new GZIPOutputStream(cos)), "UTF-8")) {
            CastorUtils.marshal(writer, "configRevisionSets", configRevisionSets, "configRevisionSets", "configRevisionSets.xsd");
        }
        // Chunks are read only after the try block has closed the writer, because closing flushes
        // the buffer and writes the gzip trailer; read any earlier, the data would be cut short.
        byte[][] bytes = cos.getChunks();
        return bytes;
    }

    public String getLatestRevision() throws Exception {
        // The modification time is the cache key: if the cache holds (1000, "r7") and the table
        // still reports 1000, "r7" is returned with no query; an insert changes the time and
        // forces a new query.
        final long now = dataSource.getTableModificationTime("ConfigRevisionSets");
        // Copying the field to a local keeps the null check and both reads on the same Box, even
        // if another call replaces the field meanwhile.
        final Box<Long, String> latestRevisionCache = this.latestRevisionCache;
        if (latestRevisionCache != null && latestRevisionCache.getObject0() == now) return latestRevisionCache.getObject1();

        // Picks the row with the highest creationTime; on an empty table the null fallback is
        // returned and is also cached under the current time.
        final String latestRevision = dataSource.getLocal().parseSingleRow(
                "SELECT revisionId FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
                resultSet -> resultSet.getString("revisionId"), null);
        this.latestRevisionCache = new Box<>(now, latestRevision);
        return latestRevision;
    }

    public Map<String, String> getEncodedPartitionSequences(String configRevisionId) throws Exception {
        // A null id returns null without touching the cache or the database.
        if (configRevisionId == null) return null;

        final Box<String, Map<String, String>> lastEncodedPartitionSequences = this.lastEncodedPartitionSequences;
        // A cache hit returns the same map instance each time, so all callers share it.
        if (lastEncodedPartitionSequences != null && lastEncodedPartitionSequences.getObject0().equals(configRevisionId))
            return lastEncodedPartitionSequences.getObject1();

        final Map<String, String> encodedPartitionSequences = readEncodedPartitionSequences(dataSource, configRevisionId);
        // A revision whose XML column is null is not cached, so every later call for it queries
        // again.
        if (encodedPartitionSequences == null) return null;

        this.lastEncodedPartitionSequences = new Box<>(configRevisionId, encodedPartitionSequences);
        return encodedPartitionSequences;
    }

    public static Map<String, String> readEncodedPartitionSequences(ExtendedDataSource dataSource, String configRevisionId) throws Exception {
        final EncodedPartitionSequencesComplexType encodedPartitionSequences = dataSource.getLocal().parseSingleRow(
                "SELECT encodedPartitionSequencesXml FROM ConfigRevisionSets WHERE revisionId = ?",
                query -> query.setString("revisionId", configRevisionId),
                resultSet -> {
                    final String xml = resultSet.getString("encodedPartitionSequencesXml");
                    // A row without stored sequences yields null here, and the method passes that
                    // on as null rather than as an empty map.
                    if (xml == null) return null;

                    try (Reader reader = new StringReader(xml)) {
                        return (EncodedPartitionSequencesComplexType) CastorUtils.unmarshallSkipValidation(reader, "encodedPartitionSequencesXml.xml", EncodedPartitionSequencesComplexType.class);
                    }
                }, null);

        if (encodedPartitionSequences == null) return null;

        final HashMap<String, String> map = new HashMap<>();
        final int count = encodedPartitionSequences.getEncodedPartitionSequenceCount();
        for (int i = 0; i < count; i++) {
            final EncodedPartitionSequenceComplexType encodedPartitionSequence = encodedPartitionSequences.getEncodedPartitionSequence(i);
            // Each sequence is added under its workflow id, with the encoded value as the map
            // value.
            CollectionUtils.extend(map, encodedPartitionSequence.getWorkflowId(), encodedPartitionSequence.getValue());
        }
        return map;
    }

    public long getMcUpdateRequestTime(String revisionId) throws Exception {
        // Long.MIN_VALUE sits in the fallback slot where the other queries pass null, so the
        // method can still return a plain long.
        return dataSource.getLocal().parseSingleRow(
                "SELECT mcUpdateRequestTime FROM ConfigRevisionSets WHERE revisionId = ?",
                query -> query.setString("revisionId", revisionId),
                resultSet -> resultSet.getTimeStampAsMillis("mcUpdateRequestTime"),
                Long.MIN_VALUE);
    }

    public void touchMcUpdateRequestTime(String revisionId) throws Exception {
        dataSource.execute(
                "UPDATE ConfigRevisionSets SET mcUpdateRequestTime=? WHERE revisionId=?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, query) -> {
                    query.setString("revisionId", revisionId);
                    // The stored time is the start time of the transaction doing the update, not
                    // the moment the statement runs.
                    query.setTimestamp("mcUpdateRequestTime", connection.getTransactionStartTime());
                    FewsSqlUtils.commitUpdate(query);
                });
    }
}
