/*
 * Stores single base build files in BaseBuildFiles, each gzip-compressed and keyed by the SHA-256
 * hash of its content. upload walks a bin zip, filters its entries, hashes each kept file, reports
 * it to the caller and inserts it only when no row with that hash and the YEAR2100 expiry exists
 * yet. When the zip has Delft_Util.jar at its root, upload reads that jar back through
 * downloadFile to return its manifest. downloadFile picks the newest row for a hash and
 * decompresses it into a destination file.
 */
package nl.ixvodex.fews.common.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ExtendedGZIPOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseBuildFilesTable {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;

    public BaseBuildFilesTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    // assumes that the hash refers to a Delft_Util.jar in the base build
    private XManifest getManifestFromBaseBuild(final String hash) {
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("Delft_Util", ".jar");
            // The hash is downloaded into a temporary jar so that SystemUtils.getManifest can read
            // it from a File; any failure becomes an IllegalStateException.
            downloadFile(new byte[8192], hash, tmpFile);
            return SystemUtils.getManifest(tmpFile);
        } catch (Exception e) {
            throw new IllegalStateException("Error while determining manifest from Delft_Util.jar from basebuild");
        } finally {
            if (tmpFile != null)
                tmpFile.delete();
        }
    }

    public XManifest upload(final InputStream binZip, BiConsumer<String, String, Error> processBuildFile) throws Exception {
        XManifest delftUtilManifest = null;
        try (ZipInputStream zipInputStream = new ZipInputStream(binZip)) {
            // Top-level folders whose files are kept; entries under any other first folder are
            // skipped.
            final Set<String> folders = new HashSet<>(Arrays.asList("windows", "linux"));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory())
                    continue;

                final String path = zipEntry.getName();
                String name = new File(path).getName();
                // One classes.jsa entry anywhere aborts the whole upload, including entries not
                // yet read.
                if (name.equals("classes.jsa"))
                    throw new Exception("Corrupt bin zip, jre classes.jsa is not allowed");

                if (BaseBuildUtils.isNonJreExecutable(name))
                    continue;

                // Only files below the windows or linux root folder, or directly in the root of the zip, are taken.
                String lastFolderHierarchy = TextUtils.leftFrom(path, '/');
                // A null result means the path has no folder, so root-level files pass this check.
                if (lastFolderHierarchy != null && !folders.contains(lastFolderHierarchy))
                    continue;

                int chunkSize = 256 * 1024;
                // The whole entry is read into memory as 256 KiB chunks; the hash and the
                // compressed copy are both made from these chunks.
                byte[][] chunks = IOUtils.readChunks(zipInputStream, chunkSize);
                String hash = ChecksumUtils.toSha256(chunks);
                // The callback runs for each kept entry, also for files already stored.
                processBuildFile.accept(path, hash);
                byte[][] compressedChunks = compress(chunkSize, chunks);

                // Only rows with the YEAR2100 expiry count as present; a row with the same hash
                // and any other expiry leads to a new insert.
                if (dataSource.getInt("SELECT COUNT(1) FROM BaseBuildFiles WHERE hash=? AND expiryTime=?", s -> {
                    s.setString("hash", hash);
                    s.setTimestamp("expiryTime", DateUtils.YEAR2100);
                }) > 0) {
                    if (log.isDebugEnabled()) log.debug("Hash already available for " + path);
                    // The whole path is compared, ignoring case, so only a Delft_Util.jar at the
                    // zip root sets the manifest; windows/Delft_Util.jar does not.
                    if (TextUtils.equalsIgnoreCase(path, "Delft_Util.jar"))
                        delftUtilManifest = getManifestFromBaseBuild(hash);
                    continue;
                }

                final String mcId = FewsSqlUtils.getMcId(dataSource);
                final long entryId = dataSource.getLong("SELECT NEXT VALUE FOR EntryIdSequence");

                dataSource.execute("INSERT INTO BaseBuildFiles (mcId, entryId, hash, expiryTime, compressedFile)", (connection, _statement) -> {
                    final ExtendedPreparedStatement statement = _statement;
                    statement.setString("mcId", mcId);
                    statement.setLong("entryId", entryId);
                    statement.setString("hash", hash);
                    statement.setTimestamp("expiryTime", DateUtils.YEAR2100);
                    statement.setBinaryStream("compressedFile", new ChunkedByteArrayInputStream(compressedChunks));
                    FewsSqlUtils.commitInsert(statement);
                });

                // This runs after the insert because getManifestFromBaseBuild reads the file back
                // from the table by hash.
                if (TextUtils.equalsIgnoreCase(path, "Delft_Util.jar"))
                    delftUtilManifest = getManifestFromBaseBuild(hash);
            }
        }
        // Null when the zip has no root-level Delft_Util.jar.
        return delftUtilManifest;
    }

    /**
     * Output chunks use the same size as the input chunks. The inner try closes the gzip stream
     * first, which writes its trailer before getChunks is called.
     */
    public static byte[][] compress(int chunkSize, byte[][] chunks) throws IOException {
        try (ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream(chunkSize, chunkSize)) {
            try (GZIPOutputStream gzipOut = new ExtendedGZIPOutputStream(out, 512, 2)) {
                for (byte[] chunk : chunks) {
                    gzipOut.write(chunk);
                }
            }
            return out.getChunks();
        }
    }

    public void downloadFile(final byte[] buffer, String hash, File dstFile) throws Exception {
        final MemoryResultSet statusRs = dataSource.parse(
                "SELECT hash, creationTime, globalRowId FROM BaseBuildFiles WHERE hash = ?"
                , s -> s.setString("hash", hash)
                , MemoryResultSet::new
        );
        // No row with this hash raises an IOException rather than creating an empty file.
        if (statusRs.isEmpty())
            throw new IOException("Can not found base build file with hash " + hash);
        // The last row after sorting is the one with the newest creationTime, with the highest
        // globalRowId breaking ties.
        statusRs.sort("hash", "creationTime", "globalRowId");
        statusRs.last();
        long globalRowId = statusRs.getLong("globalRowId");

        dataSource.consumeBlob(
                "SELECT compressedFile FROM BaseBuildFiles WHERE globalRowId = ?"
                , s -> {
                    s.setLong("globalRowId", globalRowId);
                    s.setMaxRows(1);
                }
                , blob -> {
                    // The destination's parent directory is created on demand.
                    FileUtils.ensureDirExists(dstFile.getParentFile());
                    // The output stream is bound to the transaction, and commit is reached only
                    // after the whole blob has been decompressed and copied.
                    try (Transaction t = new Transaction(); OutputStream out = FileUtils.newOutputStream(dstFile, t)) {
                        IOUtils.copy(new SafeGZipInputStream(blob), out, buffer);
                        t.commit();
                    } catch (IOException ioe) {
                        // IOExceptions pass through as they are; other exceptions are wrapped in
                        // an IOException that keeps their message and cause.
                        throw ioe;
                    } catch (Exception e) {
                        throw new IOException(e.getMessage(), e);
                    }
                });
    }
}
