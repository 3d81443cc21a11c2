/*
 * Stores and reads build file sets, where each set is one database row holding a gzip-compressed
 * XML list of relative paths and hashes. add marshals the pairs into compressed chunks, then
 * inserts them with a fresh entry id and a fixed expiry time. getAvailableBuilds lists builds
 * without their file lists and caches that list against the table modification time.
 * geBaseBuildFiles decompresses and unmarshals one row's file list. deleteBaseBuild finds the
 * newest row for a build and passes its global row id to the deleted-rows processing.
 */
package nl.ixvodex.fews.common.tables;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import nl.ixvodex.fews.castor.BaseBuildFileComplexType;
import nl.ixvodex.fews.castor.BaseBuildFileSetComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.basebuilds.BaseBuildFile;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ExtendedGZIPOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.LineReader;

/*
 * Each build file set is stored as one row in the BaseBuildFileSets table.
 * The compressed xml of a row describes the individual build files of the set.
 */

public final class BaseBuildFileSetsTable {
    private final ExtendedDataSource dataSource;
    /**
     * Pairs the table modification time seen at the last query with the builds derived from it;
     * null until getAvailableBuilds first runs.
     */
    private Box<Long, BaseBuild[]> availableBuildsCache = null;

    public BaseBuildFileSetsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    @SuppressWarnings("boxing")
    public void add(
            String buildType,
            String implementationVersion,
            int buildNumber,
            String creationUserId,
            String commentText,
            Box<String, String>[] boxes) throws Exception {
        // The set is marshalled and compressed before the insert is started, so a marshalling
        // failure leaves the table untouched.
        byte[][] xms = toXmlBytes(boxes);

        String mcId = FewsSqlUtils.getMcId(dataSource);
        dataSource.execute("INSERT INTO BaseBuildFileSets (mcId, entryId, buildType, implementationVersion, buildNumber, creationUserId, commentText, expiryTime, compressedXml)", (connection, statement) -> {
            // The entry id is drawn from the sequence on the same connection that runs the insert.
            long entryId = ((ExtendedConnection) connection).getLong("SELECT NEXT VALUE FOR EntryIdSequence");
            ExtendedPreparedStatement ps = (ExtendedPreparedStatement) statement;
            ps.setString("mcId", mcId);
            ps.setLong("entryId", entryId);
            ps.setString("buildType", buildType);
            ps.setString("implementationVersion", implementationVersion);
            ps.setInt("buildNumber", buildNumber);
            // The user id is truncated before it is stored.
            ps.setString("creationUserId", FewsSqlUtils.getTruncatedUserId(creationUserId));
            ps.setString("commentText", commentText);
            ps.setTimestamp("expiryTime", DateUtils.YEAR2100);
            ps.setBinaryStream("compressedXml", new ChunkedByteArrayInputStream(xms));
            FewsSqlUtils.commitInsert(ps);
        });
    }

    private static byte[][] toXmlBytes(Box<String, String>[] boxes) throws IOException {
        try (ChunkedByteArrayOutputStream xmlStream = new ChunkedByteArrayOutputStream()) {
            // The inner try closes the writer before getChunks is called; closing flushes the
            // buffer and finishes the gzip stream, so without it the chunks would hold incomplete
            // data.
            try (Writer writer = new OutputStreamWriter(FastBufferedOutputStream.create(new ExtendedGZIPOutputStream(xmlStream, 512, 2)), StandardCharsets.UTF_8)) {
                BaseBuildFileSetsTable.marshall(boxes, writer);
            }
            return xmlStream.getChunks();
        }
    }

    public BaseBuild[] getAvailableBuilds() throws Exception {
        // A missing table counts as no builds, not as an error.
        if (!dataSource.tableExists("BaseBuildFileSets")) return BaseBuild.clasz.emptyArray();
        final long tableModificationTime = dataSource.getTableModificationTime("BaseBuildFileSets");
        // The field is read once into a local, so the check and the returned array use the same
        // Box even if another call replaces the cache meanwhile.
        Box<Long, BaseBuild[]> availableBuildsCache = this.availableBuildsCache;
        // The cached array is returned as a copy, so callers cannot alter the cache.
        if (availableBuildsCache != null && availableBuildsCache.getObject0() == tableModificationTime) return BaseBuild.clasz.copyOfArray(availableBuildsCache.getObject1());

        MemoryResultSet rs = dataSource.parse("SELECT buildType, implementationVersion, buildNumber, creationTime, globalRowId, creationUserId FROM BaseBuildFileSets",
                (statement -> ((ExtendedPreparedStatement) statement).setFetchSize(0)),
                (resultSet -> new MemoryResultSet((ExtendedResultSet) resultSet)));
        // After this sort, rows for the same build are adjacent and ordered oldest first, with
        // globalRowId breaking ties on creationTime.
        rs.sort("buildType", "implementationVersion", "buildNumber", "creationTime", "globalRowId");
        rs.setKeyColumns("buildType", "implementationVersion", "buildNumber");

        // Only rows whose key differs from the next row are kept, so each build yields its last,
        // newest row; for example, two rows for the same build type, version and number created at
        // t1 and t2 > t1 give one BaseBuild from the t2 row.
        BaseBuild[] availableBuilds = rs.toArrayWhere(BaseBuild.clasz, rs::error, rs::isKeyDifferentFromNextRow,
                () -> {
                    // the supplier cannot declare checked exceptions
                    try {
                        return new BaseBuild(
                                BaseBuildFileSetsTable.getBaseBuildName(rs),
                                rs.getRequiredLong("globalRowId"),
                                rs.getRequiredString("buildType"),
                                rs.getRequiredString("implementationVersion"),
                                rs.getRequiredInt("buildNumber"),
                                rs.getRequiredTimeStampAsMillis("creationTime"),
                                rs.getRequiredString("creationUserId"));
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                });
        // The cache holds the modification time read before the query, so a change made during the
        // query makes the next call query again.
        this.availableBuildsCache = new Box<>(tableModificationTime, availableBuilds);
        return BaseBuild.clasz.copyOfArray(availableBuilds);
    }

    private static String getBaseBuildName(ExtendedResultSet rs) throws SQLException {
        return BaseBuildUtils.getBaseBuildName(rs.getRequiredString("buildType"), rs.getRequiredString("implementationVersion"), rs.getRequiredInt("buildNumber"));
    }

    public BaseBuildFile[] geBaseBuildFiles(long globalRowId) throws Exception {
        // One connection is bound to this thread for the blob read and is always released in the
        // finally block.
        dataSource.allocateConnectionsToCurrentThread(1, true, "download base build file " + globalRowId);
        try {
            BaseBuildFileSetComplexType buildFileSetComplexType = dataSource.parseBlob(
                    "SELECT compressedXml FROM BaseBuildFileSets WHERE globalRowId = ?",
                    (statement) -> ((ExtendedPreparedStatement) statement).setLong("globalRowId", globalRowId),
                    (inputStream) -> {
                        // The stored blob is gzip-compressed XML, so it is decompressed before
                        // unmarshalling, and schema validation is skipped.
                        try (LineReader in = new LineReader(FastBufferedInputStream.create(new SafeGZipInputStream(inputStream), "baseBuildFilesTable"))) {
                            return CastorUtils.unmarshallSkipValidation(in, BaseBuildFileSetComplexType.class);
                        }
                    });
            // Files come back in the XML order, which is the order of the boxes given to add.
            return BaseBuildFile.clasz.newArrayFromMapped(buildFileSetComplexType.getFile(),
                    baseBuildFileComplexType -> new BaseBuildFile(baseBuildFileComplexType.getRelativePath(), baseBuildFileComplexType.getHash()));
        } finally {
            dataSource.deallocateConnectionsFromCurrentThread();
        }
    }

    private static void marshall(Box<String, String>[] boxes, Writer writer) throws IOException {
        BaseBuildFileSetComplexType baseBuildFileSetComplexType = new BaseBuildFileSetComplexType();
        // Object0 of each box becomes the relative path and object1 becomes the hash.
        for (Box<String, String> box : boxes) {
            BaseBuildFileComplexType baseBuildFileComplexType = new BaseBuildFileComplexType();
            baseBuildFileComplexType.setRelativePath(box.getObject0());
            baseBuildFileComplexType.setHash(box.getObject1());
            baseBuildFileSetComplexType.addFile(baseBuildFileComplexType);
        }
        CastorUtils.marshal(writer, "writer", baseBuildFileSetComplexType, "baseBuildFileSet", "baseBuildFileSet.xsd", false);
    }

    @SuppressWarnings("boxing")
    public void deleteBaseBuild(String userId, String buildType, String implementationVersion, Integer buildNumber) throws Exception {
        // As in getAvailableBuilds, a missing table means there is nothing to delete.
        if (!dataSource.tableExists("BaseBuildFileSets")) return;

        // The lookup runs on the local data source and matches the build type, version and number
        // exactly.
        MemoryResultSet rs = dataSource.getLocal().parse(
                "SELECT buildType, implementationVersion, buildNumber, creationTime, globalRowId FROM BaseBuildFileSets where buildType=? AND implementationVersion=? AND buildNumber=?",
                (statement -> {
                    ExtendedPreparedStatement ps = ((ExtendedPreparedStatement) statement);
                    ps.setString("buildType", buildType);
                    ps.setString("implementationVersion", implementationVersion);
                    ps.setInt("buildNumber", buildNumber);
                }),
                (resultSet -> new MemoryResultSet((ExtendedResultSet) resultSet)));
        rs.sort("creationTime", "globalRowId");
        // An unknown build is reported as an SQLException instead of being ignored.
        if (rs.isEmpty()) throw new SQLException("Base Build not found.");

        // After the sort, the last row is the newest one; only its global row id is queued for
        // deletion.
        rs.last();
        long globalRowId = rs.getRequiredLong("globalRowId");
        long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, userId, new RowIdSet(), Long.MAX_VALUE);

        DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, "AI");
        deletedRowsBuilder.add("BASEBUILDFILESETS", globalRowId);

        // Delete rows
        if (!deletedRowsBuilder.isEmpty()) {
            // The deleted-rows record is given its own new global row id before it is built and
            // processed.
            long deletedRowsGlobalRowId = Sequences.getNewGlobalRowId(dataSource);
            deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(deletedRowsGlobalRowId));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is not checked, so a checked Throwable is rethrown
        // unchanged without being declared; the RuntimeException return type lets callers write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }
}
