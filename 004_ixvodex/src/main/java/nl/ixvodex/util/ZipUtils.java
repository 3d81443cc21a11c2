/*
 * Writes files and directory trees into zip streams, copies entries between zip streams, checks
 * and rewrites zip files, and extracts zip streams into a directory. All zipFiles overloads end in
 * the five-argument version. That version turns each file's path, relative to a base directory,
 * into an entry name and can stop early once a byte budget is reached. Writing to a target file
 * goes through a Transaction that is committed only after every entry was written. Extraction ends
 * in the predicate-based unzipFiles, which resolves each entry through newEntryFile and writes
 * each file through its own transaction, then restores modification times and, on Linux,
 * executable bits.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.util.function.Predicate;

import static nl.ixvodex.util.FileUtils.ALL_FILES;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.getFileExt;
import static nl.ixvodex.util.FileUtils.isCompressed;
import static nl.ixvodex.util.FileUtils.newBufferedInputStream;
import static nl.ixvodex.util.FileUtils.newBufferedOutputStream;
import static nl.ixvodex.util.FileUtils.newInputStream;
import static nl.ixvodex.util.FileUtils.newOutputStream;
import static nl.ixvodex.util.FileUtils.searchDirectoryStructure;
import static nl.ixvodex.util.FileUtils.setLastModified;
import static nl.ixvodex.util.ThreadUtils.checkInterrupted;

public final class ZipUtils {
    /**
     * Size of the copy buffers used by zipFiles and unzipFiles.
     */
    static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Reflective handle on ZipOutputStream's private written byte counter, looked up the first
     * time a size limit is given. It is volatile so a handle stored by one thread is seen by
     * others; a racing second lookup only stores an equal Field.
     */
    private static volatile Field written = null;

    private ZipUtils() {
    }

    /**
     * Zips the given files into the target file; commit is reached only if every entry was written
     * without an exception.
     */
    public static void zipFiles(File[] files, File baseDir, File target) throws IOException {
        try (Transaction transaction = new Transaction();
             ZipOutputStream zipOutputStream = new ZipOutputStream(newBufferedOutputStream(target, transaction))) {
            zipFiles(files, baseDir, zipOutputStream);
            transaction.commit();
        }
    }

    public static void zipFiles(File dir, ZipOutputStream zipOutputStream) throws IOException {
        zipFiles(dir, null, zipOutputStream);
    }

    /**
     * Zips every file found under dir, with dir as the base for entry names, so dir/a/b.txt
     * becomes entry a/b.txt, or prefix/a/b.txt with a non-empty prefix; no size limit applies.
     */
    public static void zipFiles(File dir, String entryNamePrefix, ZipOutputStream zipOutputStream) throws IOException {
        zipFiles(searchDirectoryStructure(dir, ALL_FILES, true), dir, entryNamePrefix, zipOutputStream, Long.MAX_VALUE);
    }

    public static void zipFiles(File[] files, File baseDir, ZipOutputStream zipOutputStream) throws IOException {
        zipFiles(files, baseDir, null, zipOutputStream, Long.MAX_VALUE);
    }

    /**
     * Returns how many entries were added before the maxSize budget stopped the loop.
     */
    public static int zipFiles(File[] files, File baseDir, ZipOutputStream zipOutputStream, long maxSize) throws IOException {
        return zipFiles(files, baseDir, null, zipOutputStream, maxSize);
    }

    /**
     * Long.MAX_VALUE as maxSize means no limit, and then no byte counting happens; any other value
     * needs the reflective written field, and its absence becomes a RuntimeException. Returns the
     * number of entries put, directories included.
     */
    public static int zipFiles(File[] files, File baseDir, String entryNamePrefix, ZipOutputStream zipOutputStream, long maxSize) throws IOException {
        if (maxSize != Long.MAX_VALUE && written == null) {
            try {
                Field field = ZipOutputStream.class.getDeclaredField("written");
                field.setAccessible(true);
                written = field;
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }

        files = Clasz.files.copyOfArray(files);
        // Files are sorted only when there is no limit, giving a stable entry order; under a
        // budget the caller's order decides which files get in first.
        if (maxSize == Long.MAX_VALUE)
            Arrays.sort(files);
        // Backslashes become forward slashes in both paths, so the prefix test and the entry names
        // behave alike on Windows.
        String basePath = baseDir.getPath().replace('\\', '/');
        byte[] bytes = new byte[BUFFER_SIZE];
        int added = 0;
        for (File file : files) {
            // The budget is checked only after at least one entry, so the first file is always
            // added even if it alone exceeds maxSize. The check adds the bytes already written to
            // the stream and the file's length on disk. With maxSize 100, 60 bytes written and a
            // 50-byte next file, the sum is 110 > 100, so the count so far is returned.
            if (added > 0 && maxSize != Long.MAX_VALUE) {
                try {
                    if (written.getLong(zipOutputStream) + file.length() > maxSize) {
                        return added;
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }

            }
            String filePath = file.getPath().replace('\\', '/');
            // A file outside baseDir cannot get a relative entry name and is rejected.
            if (!filePath.startsWith(basePath))
                throw new IllegalArgumentException("file not in basedir\n" + file.getAbsolutePath());
            // A trailing slash is what marks a zip entry as a directory.
            if (file.isDirectory())
                filePath += '/';
            // The +1 drops the separator after the base path: base /a/b and file /a/b/c/d.txt give
            // entry c/d.txt.
            String entryName = filePath.substring(basePath.length() + 1);
            if (entryNamePrefix != null && !entryNamePrefix.isEmpty()) {
                entryName = entryNamePrefix + "/" + entryName;
            }
            // Files that isCompressed reports as already compressed are stored without deflating,
            // and the rest use the default level. The level is set before putNextEntry so it
            // applies to the entry being started.
            zipOutputStream.setLevel(isCompressed(file) ? Deflater.NO_COMPRESSION : Deflater.DEFAULT_COMPRESSION);
            ZipEntry zipEntry = new ZipEntry(entryName);
            zipEntry.setTime(file.lastModified());
            zipOutputStream.putNextEntry(zipEntry);
            added++;
            // Directory entries have no content; the next putNextEntry closes the current entry.
            if (!file.isDirectory())
                try (InputStream inputStream = newBufferedInputStream(file)) {
                    IOUtils.copyInterruptible(inputStream, zipOutputStream, bytes);
                }
        }
        return added;
    }

    /**
     * Adds one file as entry entryName with the file's modification time; the caller passes in the
     * buffer so one buffer can serve many calls.
     */
    public static void copy(File file, String entryName, ZipOutputStream zipOutputStream, byte[] bytes) throws IOException {
        try (InputStream inputStream = newInputStream(file)) {
            copy(inputStream, entryName, file.lastModified(), zipOutputStream, bytes);
        }
    }

    public static void copy(InputStream inputStream, String entryName, long time, ZipOutputStream zipOutputStream, byte[] bytes) throws IOException {
        ZipEntry zipEntry = new ZipEntry(entryName);
        zipEntry.setTime(time);
        zipOutputStream.putNextEntry(zipEntry);
        IOUtils.copyInterruptible(inputStream, zipOutputStream, bytes);
    }

    /**
     * Copies every remaining entry of the input stream to the output under the same name,
     * compressed with the output stream's own settings.
     */
    public static void copy(ZipInputStream zipInputStream, ZipOutputStream zipOutputStream, byte[] bytes) throws IOException {
        ZipEntry zipEntry;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String entryName = zipEntry.getName();
            ZipEntry newZipEntry = new ZipEntry(entryName);
            long time = zipEntry.getTime();
            // A time of -1 means the source entry has none, so setTime is skipped for the new
            // entry.
            if (time != -1)
                newZipEntry.setTime(zipEntry.getTime());
            zipOutputStream.putNextEntry(newZipEntry);
            IOUtils.copyInterruptible(zipInputStream, zipOutputStream, bytes);
        }
    }

    /**
     * A file passes only if it is not a directory and at least one entry can be read from it.
     * Every failure inside the try block, including the no-entries case, is rethrown as an
     * IOException with the same message.
     */
    public static void validateZipFile(File zipInputFile) throws IOException {
        if (zipInputFile.isDirectory()) {
            throw new IOException("This is directory, not a zip file.");
        }

        try (ZipInputStream stream = new ZipInputStream(newBufferedInputStream(zipInputFile))) {
            if (stream.getNextEntry() == null) {
                throw new IOException("No Entries found in zip file " + zipInputFile.getAbsolutePath());
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Rewrites all entries of the input zip file into a newly written output zip file.
     */
    public static void fixZipFile(File zipInputFile, File zipOutputFile) throws IOException {
        // A null input or output does nothing instead of throwing.
        if (zipInputFile == null || zipOutputFile == null) {
            return;
        }

        // Any existing output file is removed before the new one is written.
        deleteIfExists(zipOutputFile);
        try (Transaction transaction = new Transaction();
             ZipOutputStream zipOutputStream = new ZipOutputStream(newBufferedOutputStream(zipOutputFile, transaction))) {

            // Every entry is recompressed, so the fastest level keeps the rewrite short.
            zipOutputStream.setLevel(Deflater.BEST_SPEED);

            // ZipFile lists entries from the central directory, unlike the ZipInputStream used by
            // unzipFiles, which reads the local headers in stream order.
            try (ZipFile zipFile = new ZipFile(zipInputFile)) {
                byte[] buffer = new byte[2048];
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    try (InputStream inputStream = zipFile.getInputStream(entry)) {

                        // Add ZIP entry to output stream.
                        ZipEntry newEntry = new ZipEntry(entry.getName());
                        newEntry.setTime(entry.getTime());

                        zipOutputStream.putNextEntry(newEntry);

                        try {
                            // Transfer bytes from the ZIP file to the output file
                            int len;
                            while ((len = inputStream.read(buffer)) > 0) {
                                zipOutputStream.write(buffer, 0, len);
                            }
                        } finally {
                            // closeEntry in finally finishes the entry even when reading fails;
                            // the exception then leaves the method before commit.
                            zipOutputStream.closeEntry();
                        }
                    }
                }
                // Commit happens only after all entries were copied.
                transaction.commit();
            }
        }
    }

    /**
     * Extracts every entry of zipFile into outputDir and returns the files and directories it
     * resolved.
     */
    public static File[] unzipFiles(File zipFile, File outputDir) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(newBufferedInputStream(zipFile))) {
            return unzipFiles(zipInputStream, outputDir);
        }
    }

    public static File[] unzipFiles(ZipInputStream zipInputStream, final File outputDir) throws IOException {
        // The predicate accepts every entry and records its target, so the result lists targets in
        // stream order.
        final ArrayBuilder<File> arrayBuilder = Clasz.files.newArrayBuilder();
        unzipFiles(zipInputStream, outputDir, file -> {
            arrayBuilder.add(file);
            return true;
        });
        return arrayBuilder.build();
    }

    /**
     * filePredicate is asked once per entry with the resolved target and decides whether that
     * entry is created; an IOException it throws ends the extraction.
     */
    public static void unzipFiles(ZipInputStream zipInputStream, File outputDir, Predicate<File, IOException> filePredicate) throws
            IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipEntry entry;
        while ((entry = zipInputStream.getNextEntry()) != null) {
            String entryName = entry.getName();
            // Directory entry names end in a slash, which is removed so that newEntryFile resolves
            // to the directory itself: lib/ becomes lib.
            String correctedEntryName = entry.isDirectory() ? entryName.substring(0, entryName.length() - 1) : entryName;
            File file = newEntryFile(outputDir, correctedEntryName);
            if (entry.isDirectory()) {
                if (filePredicate.test(file)) {
                    if (!file.exists()) ensureDirExists(file);
                }
            } else {
                // A rejected file entry is read to its end so the stream is left at the next entry
                // header.
                if (!filePredicate.test(file)) {
                    // read all bytes of this entry and go on.
                    IOUtils.trySkipFully(zipInputStream, Integer.MAX_VALUE);
                    continue;
                }

                ensureDirExists(file.getParentFile());
                try (Transaction transaction = new Transaction();
                     OutputStream outputStream = newOutputStream(file, transaction)) {
                    long size = 0;

                    int length;
                    // Interruption is checked after every buffer so a long extraction can be
                    // cancelled between reads.
                    while ((length = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                        size += length;
                        checkInterrupted();
                    }
                    // The byte count must equal the size recorded for the entry; otherwise an
                    // IOException is thrown before commit.
                    if (size != entry.getSize()) {
                        throw new IOException("size != entry.getSize()");
                    }

                    transaction.commit();
                } catch (IOException e) {
                    checkInterrupted();
                    throw e;
                } catch (Exception e) {
                    checkInterrupted();
                    throw new IOException(e.getMessage(), e);
                }

                // An entry time of -1 means none was recorded, and the file keeps the time it was
                // written.
                if (entry.getTime() != -1)
                    setLastModificationTime(entry, file);

                // On Linux, files with no extension or with one of the listed extensions are made
                // executable for all users. If that is refused, they are made executable for the
                // owner only.
                if (SystemUtils.IS_LINUX) {
                    String fileExtension = getFileExt(file);
                    if (fileExtension.isEmpty() || fileExtension.equalsIgnoreCase("exe") || fileExtension.equalsIgnoreCase("sh") ||
                            fileExtension.equalsIgnoreCase("pl") || fileExtension.equalsIgnoreCase("hydra") ||
                            fileExtension.equalsIgnoreCase("ix")) {
                        boolean executable = file.setExecutable(true, false);
                        if (!executable)
                            executable = file.setExecutable(true);
                        assert executable;
                    }
                }
            }
        }
    }

    /**
     * Resolves entryName under outputDir and rejects entries whose canonical path leaves that
     * directory. With outputDir /out, the entry ../etc/x resolves to /etc/x, which neither equals
     * /out nor starts with /out/, so it throws. The separator is appended before the prefix test
     * so that /outside does not count as lying under /out.
     */
    private static File newEntryFile(File outputDir, String entryName) throws IOException {
        File file = new File(outputDir, entryName);
        String basePath = new File(outputDir, "").getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
            throw new IOException("Zip entry is outside of the output dir: " + entryName);
        return file;
    }

    private static void setLastModificationTime(ZipEntry entry, File file) throws IOException {
        int difference = getOffsetDifferenceBetweenSystemAndDefaultTimeZone();
        // Correct the entry time by the offset between the user.timezone and the default time zone
        setLastModified(file, entry.getTime() + difference);
    }

    /**
     * Returns the default zone's offset minus the offset of the zone named by user.timezone, both
     * at the current instant, in milliseconds, or 0 when the property is unset. A default of
     * +3600000 and a user.timezone zone at 0 give 3600000, which is added to each extracted file's
     * time.
     */
    private static int getOffsetDifferenceBetweenSystemAndDefaultTimeZone() {
        String id = System.getProperty("user.timezone");
        if (id == null)
            return 0;
        int systemOffset = TimeZone.getTimeZone(id).getOffset(System.currentTimeMillis());
        int defaultOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return defaultOffset - systemOffset;
    }
}
