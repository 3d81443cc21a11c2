/*
 * Stores the files of a base build zip in the BaseBuildFiles table, with each file gzip-compressed
 * and keyed by the SHA-256 hash of its contents, and writes a stored file back to disk by hash.
 * upload walks the zip and filters the entries, then hashes and compresses each file that is kept.
 * It inserts a row only when no row with that hash and the YEAR2100 expiry exists yet. For
 * Delft_Util.jar the stored copy is fetched again through downloadFile into a temporary file so
 * that its manifest can be read and returned.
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

public class BaseBuildFilesTable
{
    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;

    public BaseBuildFilesTable(ExtendedDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * Reads the manifest from the copy already stored in the table rather than from the zip
     * stream, which upload has consumed by then. The temporary jar is deleted in the finally block
     * whether the read succeeds or fails.
     */
    private XManifest getManifestFromBaseBuild(String hash) throws Exception
    {
        File f = File.createTempFile("Delft_Util", ".jar");

        try
        {
            byte[] buffer = new byte[8192];
            downloadFile(buffer, hash, f);

            return SystemUtils.getManifest(f);
        }
        catch (Exception ex)
        {
            // The wrapped message adds context but keeps the original exception as the cause.
            throw new Exception("Error while determining manifest from Delft_Util.jar from base build\n" + ex.getMessage(), ex);
        }
        finally
        {
            FileUtils.delete(f);
        }
    }

    /**
     * Returns the manifest of Delft_Util.jar, or null when the zip has no such entry at its root.
     */
    public XManifest upload(InputStream inputStream, BiConsumer<String, String, Error> progressCallBack) throws Exception
    {
        XManifest manifest = null;

        try (ZipInputStream zis = new ZipInputStream(inputStream))
        {
            ZipEntry zipEntry;

            Set<String> folderFilter = new HashSet<>(Arrays.asList("windows", "linux", "spelling"));
            while ((zipEntry = zis.getNextEntry()) != null)
            {
                if (zipEntry.isDirectory()) continue;

                String filePath = zipEntry.getName();
                File zipEntryFile = new File(filePath);
                String fileName = zipEntryFile.getName();
                // A classes.jsa entry aborts the whole upload, but entries processed before it
                // have already been inserted.
                if (fileName.equals("classes.jsa"))
                {
                    throw new Exception("Corrupt bin zip, jre classes.jsa is not allowed");
                }
                if (BaseBuildUtils.isNonJreExecutable(fileName)) continue;

                // An entry is skipped only when leftFrom yields a top folder other than windows,
                // linux or spelling, so paths for which it yields null are kept.
                String topFolder = TextUtils.leftFrom(filePath, '/');
                if (topFolder != null && !folderFilter.contains(topFolder)) continue;

                // Great a file. Read it completely into memory to sha it.
                int chunkSize = 1 << 18;
                byte[][] chunks = IOUtils.readChunks(zis, chunkSize);
                String hash = ChecksumUtils.toSha256(chunks);

                // The callback runs before the duplicate check, so files that are already stored
                // are reported too.
                progressCallBack.accept(filePath, hash);

                byte[][] compressedChunks = compress(chunkSize, chunks);

                @SuppressWarnings(value = "unused")
                Object dataChunks = null;

                // Only rows with the YEAR2100 expiry count as existing copies, so a row with the
                // same hash but any other expiry still leads to a new insert.
                int count = dataSource.getInt("SELECT COUNT(1) FROM BaseBuildFiles WHERE hash=? AND expiryTime=?",
                        stm ->
                        {
                            stm.setString("hash", hash);
                            stm.setTimestamp("expiryTime", DateUtils.YEAR2100);
                        });
                if (count > 0)
                {
                    log.debug("Hash already available for {}", filePath);

                    // The match is on the full entry path, ignoring case, so a Delft_Util.jar
                    // inside a subfolder does not set the manifest.
                    if (TextUtils.equalsIgnoreCase(filePath, "Delft_Util.jar"))
                    {
                        manifest = getManifestFromBaseBuild(hash);
                    }

                    continue; // Already uploaded
                }

                String mcId = FewsSqlUtils.getMcId(dataSource);
                dataSource.execute("INSERT INTO BaseBuildFiles (mcId, entryId, hash, expiryTime, compressedFile)",
                        (conn, stm) ->
                        {
                            // The entry id is taken from EntryIdSequence on the same connection
                            // that runs the insert.
                            long entryId = conn.getLong("SELECT NEXT VALUE FOR EntryIdSequence");

                            stm.setString("mcId", mcId);
                            stm.setLong("entryId", entryId);
                            stm.setString("hash", hash);
                            stm.setTimestamp("expiryTime", DateUtils.YEAR2100);
                            // The already compressed chunks are streamed into the blob without
                            // being merged into one array.
                            stm.setBinaryStream("compressedFile", new ChunkedByteArrayInputStream(compressedChunks));
                            FewsSqlUtils.commitInsert(stm);
                        });

                if (TextUtils.equalsIgnoreCase(filePath, "Delft_Util.jar"))
                {
                    manifest = getManifestFromBaseBuild(hash);
                }
            }
        }

        return manifest;
    }

    /**
     * Gzips the chunks into a ChunkedByteArrayOutputStream that uses the same chunk size. The
     * inner try closes the gzip stream first, so the gzip trailer is written before getChunks
     * reads the output; reading inside that block would return incomplete data.
     */
    public static byte[][] compress(int chunkSize, byte[][] chunks) throws IOException
    {
        try (ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream(chunkSize, chunkSize))
        {
            try (GZIPOutputStream stream = new ExtendedGZIPOutputStream(outputStream, 512, 2))
            {
                for (byte[] chunk : chunks) stream.write(chunk);
            }
            return outputStream.getChunks();
        }
    }


    /**
     * The caller's buffer is reused for the copy. The target's parent directory is created when it
     * is missing. The method throws an IOException when no row has the hash.
     */
    public void downloadFile(byte[] buffer, String hash, File targetFile) throws Exception
    {
        MemoryResultSet memoryResultSet = (MemoryResultSet) dataSource.parse(
                "SELECT creationTime, globalRowId FROM BaseBuildFiles WHERE hash = ?",
                stm -> stm.setString("hash", hash),
                res ->
                {
                    MemoryResultSet rs = new MemoryResultSet(res);
                    return rs;
                });

        if (memoryResultSet.isEmpty()) throw new IOException("Can not find base build file with hash " + hash);

        // Sorting ascending and taking the last row selects the newest copy, with globalRowId
        // breaking ties. For example, rows (t1, 5) and (t2, 3) with t2 later than t1 select
        // globalRowId 3.
        memoryResultSet.sort("creationTime", "globalRowId");
        memoryResultSet.last();
        long globalRowId = memoryResultSet.getRequiredLong("globalRowId");

        dataSource.consumeBlob("SELECT compressedFile FROM BaseBuildFiles WHERE globalRowId = ?",
                s ->
                {
                    s.setLong("globalRowId", globalRowId);
                    // setMaxRows(1) limits the blob query to at most one row.
                    s.setMaxRows(1);
                },
                o ->
                {
                    FileUtils.ensureDirExists(targetFile.getParentFile());
                    try (Transaction tr = new Transaction();
                         SafeGZipInputStream zis = new SafeGZipInputStream(o);
                         OutputStream outputStream = FileUtils.newOutputStream(targetFile, tr))
                    {
                        IOUtils.copy(zis, outputStream, buffer);
                        // commit is reached only after the whole decompressed stream has been
                        // copied into the output.
                        tr.commit();
                    }
                    catch (IOException e)
                    {
                        throw e;
                    }
                    catch (Exception ex)
                    {
                        throw new IOException(ex.getMessage(), ex);
                    }
                });
    }
}
