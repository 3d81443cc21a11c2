/*
 * Keeps a config manager patch jar and its build details in a table where the newest row, by
 * modification time, counts as the current patch. getRowId finds that row and is used by the
 * methods that add, download or inspect the patch. add updates that row in place when one exists
 * and otherwise inserts a new one. downloadPatch skips the transfer when the local file's
 * timestamp already matches, and getPatchModificationDate caches its answer against the table
 * modification time.
 */
package nl.ixvodex.fews.common.tables;

import java.io.File;
import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.CmConfigFileData;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.output.LongOutput;
import nl.ixvodex.util.output.Output;

public final class CmConfigFilesTable {
    private final ExtendedDataSource dataSource;
    /**
     * Maps the last seen table modification time to the patch row's modification time; null until
     * the first call.
     */
    private Box<Long, Long> patchModificationTimeCache = null;

    public CmConfigFilesTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    public CmConfigFileData getPatchData() throws SQLException {
        MemoryResultSet rs = dataSource.parse("SELECT mcId, entryId, modificationTime, globalRowId, buildType, implementationVersion, buildNumber, creationUserId, commentText FROM CmConfigFiles", (resultSet -> new MemoryResultSet(resultSet)));
        // An empty table means there is no patch, and null is returned.
        if (rs.isEmpty()) return null;
        // Rows are ordered by modification time, with mcId and entryId breaking ties, so last()
        // gives the current patch; getRowId uses the same order.
        rs.sort("modificationTime", "mcId", "entryId");
        rs.last();
        String mcId = rs.getRequiredString("mcId");
        String buildType = rs.getRequiredString("buildType");
        String implementationVersion = rs.getRequiredString("implementationVersion");
        int buildNumber = rs.getRequiredInt("buildNumber");
        String creationUserId = rs.getRequiredString("creationUserId");
        // commentText is optional, unlike the other columns read here.
        String commentText = rs.getString("commentText");
        long modificationTimeMillis = rs.getRequiredTimeStampAsMillis("modificationTime");
        return new CmConfigFileData(modificationTimeMillis, mcId, buildType, implementationVersion, buildNumber, creationUserId, commentText);
    }

    public long getPatchModificationDate() throws Exception {
        Box<Long, Long> modificationCache = this.patchModificationTimeCache;
        final long tableModificationTime = dataSource.getTableModificationTime("CmConfigFiles");
        // A cache hit needs the current table modification time to equal the stored one; otherwise
        // the table is queried again.
        if (modificationCache != null && modificationCache.getObject0() == tableModificationTime) return modificationCache.getObject1();

        LongOutput patchModificationTimeOutput = Output.of(Long.MIN_VALUE);
        getRowId(patchModificationTimeOutput);
        // When the table is empty the output keeps Long.MIN_VALUE, and that value is cached and
        // returned as well.
        modificationCache = new Box<>(tableModificationTime, patchModificationTimeOutput.get());
        this.patchModificationTimeCache = modificationCache;
        return patchModificationTimeOutput.get();
    }

    public void add(FastBufferedInputStream patchInputStream, XManifest manifest, String userId) throws Exception {
        Arguments.require.notNull(patchInputStream).notNull(manifest);
        long rowId = getRowId(null);
        // Long.MIN_VALUE from getRowId means there is no row yet; otherwise the current row is
        // overwritten, so add keeps a single current patch.
        if (rowId == Long.MIN_VALUE) {
            String mcId = FewsSqlUtils.getMcId(dataSource);
            dataSource.execute("INSERT INTO CmConfigFiles (mcId, entryId, patchFileBlob, compressedXml, buildType, implementationVersion, buildNumber, creationUserId)", (connection, statement) -> {
                long entryId = connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence");
                ExtendedPreparedStatement ps = statement;
                ps.setString("mcId", mcId);
                ps.setLong("entryId", entryId);
                // Insert and update share updateFields, so both paths write the same columns from
                // the manifest and user id.
                CmConfigFilesTable.updateFields(patchInputStream, manifest, userId, ps);
                FewsSqlUtils.commitInsert(ps);
            });
        } else {
            dataSource.execute("UPDATE CmConfigFiles SET " +
                    "patchFileBlob = ?, " +
                    "compressedXml=?, " +
                    "buildType = ?, " +
                    "implementationVersion = ?, " +
                    "buildNumber = ?, " +
                    "creationUserId = ? " +
                    " WHERE globalRowId=?", (connection, statement) -> {
                ExtendedPreparedStatement ps = statement;
                ps.setLong("globalRowId", rowId);
                CmConfigFilesTable.updateFields(patchInputStream, manifest, userId, ps);
                FewsSqlUtils.commitUpdate(ps);
            });
        }
    }

    private static void updateFields(FastBufferedInputStream patchInputStream, XManifest manifest, String userId, ExtendedPreparedStatement ps) throws SQLException {
        ps.setBinaryStream("patchFileBlob", patchInputStream);
        // compressedXml is cleared on every write.
        ps.setBinaryStream("compressedXml", null);
        ps.setInt("buildNumber", manifest.getBuildNumber());
        ps.setString("implementationVersion", manifest.getImplementationVersion());
        ps.setString("buildType", manifest.getBuildType());
        // The user id is cut to 30 by leftUtf before it is stored.
        ps.setString("creationUserId", TextUtils.leftUtf(userId, 30));
    }

    public XManifest getConfigManagerPatchManifest() throws Exception {
        try {
            long rowId = getRowId(null);
            // With no patch stored there is no manifest, and null is returned.
            if (rowId == Long.MIN_VALUE) return null;

            // The blob is written to a temporary jar because the manifest is read from a file; the
            // finally block deletes it even when reading fails.
            File tempPatchFile = File.createTempFile("patch", ".jar");
            try {
                dataSource.consumeBlob(
                        "SELECT patchFileBlob FROM CMConfigFiles WHERE globalRowId=?",
                        (statement) -> statement.setLong("globalRowId", rowId),
                        (inputStream) -> FileUtils.writeBytes(tempPatchFile, inputStream));
                return SystemUtils.getManifest(tempPatchFile);
            } finally {
                FileUtils.delete(tempPatchFile);
            }
        } catch (Exception e) {
            // Every failure, including SQL errors, is wrapped with a message that includes the
            // cause's message.
            throw new Exception("Error while determining manifest from config manager patch jar file\n" + e.getMessage(), e);
        }
    }

    /**
     * Returns the global row id of the newest row, or Long.MIN_VALUE when the table is empty; when
     * an output is given, it also receives that row's modification time.
     */
    private long getRowId(LongOutput patchModificationTimeOutput) throws Exception {
        MemoryResultSet rs = dataSource.parse("SELECT mcId, entryId, modificationTime, globalRowId FROM CMConfigFiles", (statement) -> statement.setFetchSize(0), (resultSet -> new MemoryResultSet(resultSet)));
        if (rs.isEmpty()) return Long.MIN_VALUE;
        rs.sort("modificationTime", "mcId", "entryId");
        rs.last();
        if (patchModificationTimeOutput != null) patchModificationTimeOutput.set(rs.getRequiredTimeStampAsMillis("modificationTime"));
        return rs.getRequiredLong("globalRowId");
    }

    public boolean downloadPatch(File patchFile) throws Exception {
        LongOutput patchModificationTimeOutput = Output.of(Long.MIN_VALUE);
        final long rowId = getRowId(patchModificationTimeOutput);
        if (rowId == Long.MIN_VALUE) return false;
        final long patchModificationTime = patchModificationTimeOutput.get();
        // A local file whose timestamp is within 2000 ms of the row's is taken as current; for
        // example, a row time of 10000 and a file time of 11500 differ by 1500, so nothing is
        // downloaded and true is returned.
        if (patchModificationTime != Long.MIN_VALUE && Math.abs(patchModificationTime - patchFile.lastModified()) < 2000) return true;

        return dataSource.parseBlob("SELECT patchFileBlob FROM CMConfigFiles WHERE globalRowId=?", (statement) -> {
            statement.setLong("globalRowId", rowId);
        }, (patchInputStream) -> {
            // A null blob is reported as no patch (false), and the file is not written.
            if (patchInputStream == null) return false;
            FileUtils.writeBytes(patchFile, patchInputStream);
            // The file gets the row's modification time, so the timestamp check above skips the
            // next download.
            FileUtils.setLastModified(patchFile, patchModificationTimeOutput.get());
            return true;
        });
    }
}
