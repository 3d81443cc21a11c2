/*
 * Keeps a config manager patch jar as a blob in the CmConfigFiles table and reads facts back from
 * it. add either inserts a new row for the current mcId or overwrites the blob of the existing
 * row. getPatchModificationDate reports the newest modificationTime over all rows.
 * getConfigManagerPatchManifest takes the newest row, copies its blob into a temporary jar file
 * and reads that jar's manifest.
 */
package nl.ixvodex.fews.common.tables;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Types;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.XManifest;

public class CmConfigFilesTable {
    private final ExtendedDataSource dataSource;

    public CmConfigFilesTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    public long getPatchModificationDate() throws SQLException {
        // All rows are loaded into memory; sorting ascending on modificationTime and moving to the
        // last row yields the maximum.
        final MemoryResultSet statusRs = dataSource.parse("SELECT modificationTime FROM CmConfigFiles  ", MemoryResultSet::new);
        if (statusRs.isEmpty())
            return Long.MIN_VALUE;
        statusRs.sort("modificationTime");
        statusRs.last();
        final Long modificationTime = statusRs.getTimeStampAsMillis("modificationTime");
        // A null timestamp on the newest row is also reported as Long.MIN_VALUE.
        return modificationTime != null ? modificationTime : Long.MIN_VALUE;

    }

    public void add(final InputStream patchFileData) throws Exception {

        final String mcId = FewsSqlUtils.getMcId(dataSource);
        final MemoryResultSet statusRs = dataSource.parse(
                "SELECT creationTime, globalRowId FROM CmConfigFiles WHERE mcId=? "
                , s -> s.setString("mcId", mcId)
                , MemoryResultSet::new
        );
        // With no row for this mcId, a new row is inserted with a fresh entryId from
        // EntryIdSequence; otherwise every row with this mcId gets the new blob.
        if (statusRs.isEmpty()) {//insert
            final long entryId = dataSource.getLong("SELECT NEXT VALUE FOR EntryIdSequence");
            // Only the column list is given; the values are bound by column name on the statement.
            dataSource.execute("INSERT INTO CmConfigFiles (mcId, entryId, patchFileBlob, compressedXml)", (connection, _statement) -> {
                final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) _statement;
                statement.setString("mcId", mcId);
                statement.setLong("entryId", entryId);
                statement.setBinaryStream("patchFileBlob", patchFileData);
                // compressedXml is set to NULL in both branches, so the patch lives only in
                // patchFileBlob.
                statement.setNull("compressedXml", Types.NULL);
                FewsSqlUtils.commitInsert(statement);
            });
        } else {
            //update
            dataSource.execute("UPDATE CmConfigFiles SET patchFileBlob = ?, compressedXml = ? WHERE mcId = ?",
                    (connection, _statement) -> {
                        final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) _statement;
                        statement.setString("mcId", mcId);
                        statement.setBinaryStream("patchFileBlob", patchFileData);
                        statement.setNull("compressedXml", Types.NULL);
                        FewsSqlUtils.commitUpdate(statement);
                    });


        }
    }

    public XManifest getConfigManagerPatchManifest() throws Exception {

        // Any failure in this block, including the empty-table check, reaches the caller as an
        // IllegalStateException with one fixed message.
        try {
            final MemoryResultSet cmRs = dataSource.parse(
                    "SELECT mcId, entryId, modificationTime, globalRowId FROM CMConfigFiles"
                    , MemoryResultSet::new);

            if (cmRs.isEmpty())
                throw new Exception("First upload the config manager patch in the admin interface");

            // Sorting on time, then mcId, then entryId makes the last row the newest, with ties
            // broken the same way on every call.
            cmRs.sort("modificationTime", "mcId", "entryId");
            cmRs.last();

            long globalRowId = cmRs.getLong("globalRowId");


            // The blob is written to a temporary file because SystemUtils.getManifest reads from a
            // File; the finally block deletes it whether or not reading succeeded.
            File file = File.createTempFile("Delft_Util", ".jar");

            try {
                dataSource.consumeBlob("SELECT patchFileBlob FROM CMConfigFiles WHERE globalRowId=?", s -> s.setLong("globalRowId", globalRowId), x ->
                {
                    FileUtils.writeBytes(file, x);
                });
                final XManifest manifest = SystemUtils.getManifest(file);
                return manifest;
            } finally {
                file.delete();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Error while determining manifest from config manager patch jar file.");
        }
    }
}
