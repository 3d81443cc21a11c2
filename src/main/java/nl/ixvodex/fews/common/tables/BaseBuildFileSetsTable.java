/*
 * Stores base build file sets, each a list of relative path and hash pairs, as gzip-compressed XML
 * rows in BaseBuildFileSets, and reads them back. add marshals the pairs, compresses them in
 * memory and inserts one new row. getAvailableBuilds lists one BaseBuild per build type,
 * implementation version and build number, carrying the globalRowId of that build's newest row.
 * That globalRowId is what geBaseBuildFiles takes to load and unmarshal the file list. The build
 * list is cached per instance and reused while the table's modification time is unchanged.
 */
package nl.ixvodex.fews.common.tables;

import java.io.IOException;
import java.io.InputStreamReader;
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
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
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
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

public class BaseBuildFileSetsTable {
    private final ExtendedDataSource dataSource;
    /**
     * Pairs the table modification time seen at load with the builds found then; it is replaced as
     * a whole and read into a local once, so the time check and the returned array come from the
     * same pair.
     */
    private Box<Long, BaseBuild[]> availableBuildsCache = null;

    public BaseBuildFileSetsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    public void add(String buildType, String implementationVersion, int buildNumber, String creationUserId, String commentText, Box<String, String>[] files) throws Exception {
        final ChunkedByteArrayOutputStream xml = new ChunkedByteArrayOutputStream();
        // The chain is Writer, buffer, gzip, then chunked memory; try-with-resources closes it
        // before the insert, so the gzip trailer is in xml before its chunks are read.
        try (Writer writer = new OutputStreamWriter(new FastBufferedOutputStream(new ExtendedGZIPOutputStream(xml, 512, 2)), StandardCharsets.UTF_8)) {
            marshall(files, writer);
        }
        final String mcId = FewsSqlUtils.getMcId(dataSource);
        // Each call takes a new entryId and inserts a new row, even for a build already stored;
        // getAvailableBuilds then keeps only the newest row of each build.
        final long entryId = dataSource.getLong("SELECT NEXT VALUE FOR EntryIdSequence");
        dataSource.execute(
                "INSERT INTO BaseBuildFileSets (mcId, entryId, buildType, implementationVersion, buildNumber, creationUserId, commentText, expiryTime, compressedXml)",
                (connection, _statement) -> {
                    final ExtendedPreparedStatement statement = _statement;
                    statement.setString("mcId", mcId);
                    statement.setLong("entryId", entryId);
                    statement.setString("buildType", buildType);
                    statement.setString("implementationVersion", implementationVersion);
                    statement.setInt("buildNumber", buildNumber);
                    statement.setString("creationUserId", FewsSqlUtils.getTruncatedUserId(creationUserId));
                    statement.setString("commentText", commentText);
                    // New sets get the fixed DateUtils.YEAR2100 expiry time.
                    statement.setTimestamp("expiryTime", DateUtils.YEAR2100);
                    statement.setBinaryStream("compressedXml", new ChunkedByteArrayInputStream(xml.getChunks()));
                    FewsSqlUtils.commitInsert(statement);
                });
    }

    public BaseBuild[] getAvailableBuilds() throws Exception {
        // A missing table yields an empty array instead of a failing query.
        if (!dataSource.tableExists("BaseBuildFileSets")) {
            return BaseBuild.clasz.emptyArray();
        }
        long modificationTime = dataSource.getTableModificationTime("BaseBuildFileSets");
        final Box<Long, BaseBuild[]> cache = availableBuildsCache;
        // A cache hit needs an exactly equal modification time; a copy is returned so callers
        // cannot change the cached array.
        if (cache != null && cache.getObject0() == modificationTime) {
            return BaseBuild.clasz.copyOfArray(cache.getObject1());
        }
        final MemoryResultSet bbResultSet = dataSource.parse("SELECT buildType, implementationVersion, buildNumber, creationTime, globalRowId FROM BaseBuildFileSets", MemoryResultSet::new);
        // Sorting puts rows of one build next to each other, oldest first, with globalRowId
        // breaking creationTime ties.
        bbResultSet.sort("buildType", "implementationVersion", "buildNumber", "creationTime", "globalRowId");
        bbResultSet.setKeyColumns("buildType", "implementationVersion", "buildNumber");
        // A row is kept only when its key differs from the next row's, which keeps the last row of
        // each group. Example: rows (A, 1.0, 5, t1) and (A, 1.0, 5, t2) with t1 < t2 give one
        // BaseBuild, built from the t2 row.
        BaseBuild[] baseBuilds = bbResultSet.toArrayWhere(
                BaseBuild.clasz,
                e -> bbResultSet.error(e),
                bbResultSet::isKeyDifferentFromNextRow,
                () -> {
                    try {
                        return new BaseBuild(getBaseBuildName(bbResultSet), bbResultSet.getLong("globalRowId"));
                    } catch (Throwable t) {
                        // The factory lambda cannot declare checked exceptions, so they are passed
                        // on unchanged through rethrow.
                        throw rethrow(t);
                    }
                }
        );
        // The cache is stored under the modification time read before the query.
        availableBuildsCache = new Box<>(modificationTime, baseBuilds);
        return BaseBuild.clasz.copyOfArray(baseBuilds);
    }

    private static String getBaseBuildName(ExtendedResultSet rs) throws SQLException {
        return BaseBuildUtils.getBaseBuildName(rs.getString("buildType"), rs.getString("implementationVersion"), rs.getInt("buildNumber"));
    }

    public BaseBuildFile[] geBaseBuildFiles(long globalRowId) throws Exception {
        final BaseBuildFileSetComplexType bbfs = dataSource.parseBlob(
                "SELECT compressedXml FROM BaseBuildFileSets WHERE globalRowId = ?"
                , s -> s.setLong("globalRowId", globalRowId)
                , blob -> CastorUtils.unmarshallSkipValidation(new InputStreamReader(new UnsyncBufferedInputStream(new SafeGZipInputStream(blob)), StandardCharsets.UTF_8), "database", BaseBuildFileSetComplexType.class)
        );
        // Each file element becomes a BaseBuildFile holding its relative path and hash.
        return BaseBuildFile.clasz.newArrayFromMapped(bbfs.getFile(), f -> new BaseBuildFile(f.getRelativePath(), f.getHash()));
    }

    private static void marshall(Box<String, String>[] files, Writer writer) throws IOException {
        final BaseBuildFileSetComplexType baseBuildFileSet = new BaseBuildFileSetComplexType();
        // Pair element 0 is the relative path and element 1 is the hash; the set keeps the array's
        // order.
        for (Box<String, String> file : files) {
            final BaseBuildFileComplexType baseBuildFile = new BaseBuildFileComplexType();
            baseBuildFile.setRelativePath(file.getObject0());
            baseBuildFile.setHash(file.getObject1());
            baseBuildFileSet.addFile(baseBuildFile);
        }
        CastorUtils.marshal(writer, "writer", baseBuildFileSet, "baseBuildFileSet", "baseBuildFileSet.xsd", false);
    }

    // rethrows checked exceptions from lambdas that can not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type lets callers write throw rethrow(t) where the compiler
        // expects a value or a throw.
        throw (T) thrown;
    }
}
