/*
 * Static helpers for writing files and directory trees into zip archives, copying or rebuilding
 * archives entry by entry, and extracting them. Writers take a caller-owned ZipOutputStream; only
 * the target-file, rebuild and unzip-from-file variants open their own streams. Each entry is
 * named by its path relative to a base directory, plus an optional namespace prefix. Extraction
 * rejects any entry that resolves outside the destination directory and passes each resulting file
 * to a filter that decides whether it is written. Extracted files get their zip timestamps
 * adjusted by a time-zone offset, and on Linux some get executable bits.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.util.function.Predicate;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
@SuppressWarnings("WeakerAccess")
public final class ZipUtils {
    private ZipUtils() {
    }

    // -------------------------------------------------------- //
    // Zip files and directory structures
    // -------------------------------------------------------- //

    public static void zipFiles(File[] files, File baseDir, File targetFile) throws IOException {
        // The transaction is committed only after every entry has been written, so an exception
        // leaves commit uncalled.
        try (Transaction tx = new Transaction();
             ZipOutputStream zipOutput = new ZipOutputStream(FileUtils.newBufferedOutputStream(targetFile, tx))) {
            zipFiles(files, baseDir, zipOutput);
            tx.commit();
        }
    }

    public static void zipFiles(File srcDir, ZipOutputStream zipOutput) throws IOException {
        zipFiles(srcDir, null, zipOutput);
    }

    public static void zipFiles(File srcDir, String namespace, ZipOutputStream zipOutput) throws IOException {
        // The search result includes subdirectories, so the archive also gets directory entries
        // ending in '/'.
        final File[] files = FileUtils.searchDirectoryStructure(srcDir, FileUtils.ALL_FILES, true);
        zipFiles(files, srcDir, namespace, zipOutput, Long.MAX_VALUE);
    }

    public static void zipFiles(File[] files, File baseDir, ZipOutputStream zipOutput) throws IOException {
        zipFiles(files, baseDir, null, zipOutput, Long.MAX_VALUE);
    }

    /**
     * Reflection handle to the private byte counter named written in ZipOutputStream, looked up
     * once when a size limit is first used; concurrent first lookups just store the same Field.
     */
    private static volatile Field written = null;

    /**
     * Returns how many files were written, which can be fewer than files.length when maxLength
     * stops the loop.
     */
    public static int zipFiles(File[] files, File baseDir, ZipOutputStream zipOutput, long maxLength) throws IOException {
        return zipFiles(files, baseDir, null, zipOutput, maxLength);
    }

    public static int zipFiles(File[] files, File baseDir, String namespace, ZipOutputStream zipOutput, long maxLength) throws IOException {
        if (maxLength != Long.MAX_VALUE && written == null) {
            try {
                final Field field = ZipOutputStream.class.getDeclaredField("written");
                field.setAccessible(true);
                written = field;
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }

        // Works on a copy so the caller's array is not reordered.
        files = files.clone();
        // Sorting happens only without a limit; with a limit the given order decides which files
        // fit before the cut-off.
        if (maxLength == Long.MAX_VALUE) Arrays.sort(files);

        final String baseDirPath = baseDir.getPath().replace('\\', '/');
        final byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0;
        for (File srcFile : files) {
            // The check is skipped for the first file, so at least one entry is written even if it
            // alone exceeds maxLength.
            if (count > 0 && maxLength != Long.MAX_VALUE) {
                try {
                    // Compares bytes already written to the stream plus the uncompressed size of
                    // the next file; for example, 900 written plus a 200-byte file against a limit
                    // of 1000 stops here and returns the current count.
                    if (written.getLong(zipOutput) + srcFile.length() > maxLength) {
                        return count;
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }

            final String srcFilePath = srcFile.getPath().replace('\\', '/');
            if (!srcFilePath.startsWith(baseDirPath)) {
                throw new IllegalArgumentException("file not in basedir\n" + srcFile.getAbsolutePath());
            }
            // Strips the base path and its separator, e.g. base "out" and file "out/a/b.txt" give
            // "a/b.txt", and a directory "out/a" gives "a/"; a file equal to baseDir itself would
            // make the substring index past the end.
            final String zipEntryName = (srcFile.isDirectory() ? srcFilePath + '/' : srcFilePath).substring(baseDirPath.length() + 1);
            // With namespace "ns" the entry above becomes "ns/a/b.txt"; null or empty namespace
            // adds nothing.
            final String fullZipEntryName = (namespace != null && !namespace.isEmpty()) ? namespace + '/' + zipEntryName : zipEntryName;
            // Files that FileUtils reports as already compressed are stored without deflating; the
            // level is set per entry because it stays on the stream.
            zipOutput.setLevel(FileUtils.isCompressed(srcFile) ? Deflater.NO_COMPRESSION : Deflater.DEFAULT_COMPRESSION);
            final ZipEntry zipEntry = new ZipEntry(fullZipEntryName);
            zipEntry.setTime(srcFile.lastModified());
            zipOutput.putNextEntry(zipEntry);
            count++;
            // Directory entries carry no data, only the name and time.
            if (!srcFile.isDirectory()) {
                try (InputStream in = FileUtils.newInputStream(srcFile)) {
                    IOUtils.copy(in, zipOutput, buffer);
                }
            }
        }
        return count;
    }

    public static void copy(File srcFile, String zipEntryName, ZipOutputStream zipOutput, byte[] buffer)
            throws IOException {
        try (InputStream in = FileUtils.newInputStream(srcFile)) {
            copy(in, zipEntryName, srcFile.lastModified(), zipOutput, buffer);
        }
    }

    /**
     * Leaves the entry open; the next putNextEntry or closing the stream ends it.
     */
    public static void copy(InputStream in, String zipEntryName, long time, ZipOutputStream zipOutput, byte[] buffer)
            throws IOException {
        final ZipEntry zipEntry = new ZipEntry(zipEntryName);
        zipEntry.setTime(time);
        zipOutput.putNextEntry(zipEntry);
        IOUtils.copy(in, zipOutput, buffer);
    }


    public static void copy(ZipInputStream zipInput, ZipOutputStream zipOutput, byte[] buffer) throws IOException {
        // The inner copy reads only until the end of the current entry, then the loop moves on to
        // the next one.
        for (ZipEntry zipEntry; (zipEntry = zipInput.getNextEntry()) != null; ) {
            final String zipEntryName = zipEntry.getName();
            final ZipEntry newZipEntry = new ZipEntry(zipEntryName);
            // A time of -1 means the source entry had none, so the new entry keeps its default.
            if (zipEntry.getTime() != -1) newZipEntry.setTime(zipEntry.getTime());
            zipOutput.putNextEntry(newZipEntry);
            IOUtils.copy(zipInput, zipOutput, buffer);
        }
    }

    public static void validateZipFile(File zipFile) throws IOException {
        if (zipFile.isDirectory()) {
            throw new IOException("This is directory, not a zip file.");
        }

        // Reading one entry header checks that the file opens as a zip stream and is not empty.
        try (ZipInputStream zipInput = new ZipInputStream(FileUtils.newBufferedInputStream(zipFile))) {
            if (zipInput.getNextEntry() == null) {
                throw new IOException("No Entries found in zip file " + zipFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Every failure, including the empty-archive one above, is rethrown as an IOException
            // carrying the original message.
            throw new IOException(e.getMessage(), e);
        }
    }


    /**
     * Rebuilds an archive by reading every entry through ZipFile, which uses the central
     * directory, and writing fresh entries with the fastest compression; a null argument makes it
     * return without doing anything.
     */
    public static void fixZipFile(File zipFileIn, File zipFileOut) throws IOException {
        if (zipFileIn == null || zipFileOut == null) return;
        FileUtils.deleteIfExists(zipFileOut);
        try(Transaction t = new Transaction(); ZipOutputStream zos = new ZipOutputStream(FileUtils.newBufferedOutputStream(zipFileOut, t))) {
            zos.setLevel(Deflater.BEST_SPEED);
            try (ZipFile zipFile = new ZipFile(zipFileIn)) {


                ZipEntry entry;
                // 2048-byte copy buffer.
                byte[] buffer = new byte[0x800];

                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    entry = entries.nextElement();
                    try (InputStream inputStream = zipFile.getInputStream(entry)) {

                        ZipEntry zipEntry = new ZipEntry(entry.getName());
                        zipEntry.setTime(entry.getTime());
                        zos.putNextEntry(zipEntry);

                        try {
                            int len;
                            while ((len = inputStream.read(buffer)) > 0) {
                                zos.write(buffer, 0, len);
                            }
                        } finally {
                            // Closing each entry in finally ends it even when a read fails midway.
                            zos.closeEntry();
                        }
                    }
                }
                t.commit();
            }
        }
    }

    // -------------------------------------------------------- //
    // Unzip files and directory structures
    // -------------------------------------------------------- //

    public static File[] unzipFiles(File zipFile, File destDir) throws IOException {
        try (ZipInputStream zipInput = new ZipInputStream(FileUtils.newBufferedInputStream(zipFile))) {
            return unzipFiles(zipInput, destDir);
        }
    }

    public static File[] unzipFiles(ZipInputStream zipInput, File destDir) throws IOException {
        final ArrayList<File> resultingFiles = new ArrayList<>();
        // ArrayList.add always returns true, so this filter accepts every file and directory while
        // recording it.
        unzipFiles(zipInput, destDir, resultingFiles::add);
        return Clasz.files.newArrayFrom(resultingFiles);
    }

    public static void unzipFiles(ZipInputStream zipInput, File destDir, Predicate<File, IOException> filter) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        for (ZipEntry zipEntry; (zipEntry = zipInput.getNextEntry()) != null; ) {
            final String zipEntryName = zipEntry.getName();
            // Directory entry names end in '/', which is dropped before building the File.
            final String fileName = zipEntry.isDirectory() ? zipEntryName.substring(0, zipEntryName.length() - 1) : zipEntryName;

            final File destFile = new File(destDir, fileName);
            // entries must not resolve outside the destination directory
            if (destDir != null && !isInside(destFile, destDir)) {
                throw new IOException("Zip entry outside destination directory: " + zipEntryName);
            }
            if (zipEntry.isDirectory()) {
                // The filter is evaluated first, so it sees every directory, even ones that
                // already exist.
                if (filter.test(destFile) && !destFile.exists()) FileUtils.ensureDirExists(destFile);
            } else if (!filter.test(destFile)) {
                // A rejected file's data is skipped so the stream is positioned at the next entry
                // header.
                IOUtils.trySkipFully(zipInput, Integer.MAX_VALUE);
            } else {
                FileUtils.ensureDirExists(destFile.getParentFile());
                // The output is committed only after the full entry was copied; non-IO failures
                // are wrapped so callers see only IOException.
                try (Transaction tx = new Transaction();
                     OutputStream out = FileUtils.newOutputStream(destFile, tx)) {
                    IOUtils.copy(zipInput, out, buffer);
                    tx.commit();
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e.getMessage(), e);
                }
                if (zipEntry.getTime() != -1) setLastModificationTime(zipEntry, destFile);
                if (SystemUtils.IS_LINUX) {
                    final String destFileExt = FileUtils.getFileExt(destFile);
                    // Files with no extension or an exe or sh extension become executable, first
                    // for everyone, then for the owner only if that fails.
                    if (destFileExt.isEmpty() || destFileExt.equalsIgnoreCase("exe") || destFileExt.equalsIgnoreCase("sh")) {
                        boolean succeed = destFile.setExecutable(true, false);
                        if (!succeed)
                            succeed = destFile.setExecutable(true);
                        assert succeed;
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links; the added separator keeps "/dest2/x" from counting
     * as inside "/dest".
     */
    private static boolean isInside(File file, File dir) throws IOException {
        final String dirPath = dir.getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    private static void setLastModificationTime(ZipEntry zipEntry, File destFile) throws IOException {
        final int offsetDifferenceBetweenSystemAndDefaultTimeZone = getOffsetDifferenceBetweenSystemAndDefaultTimeZone();
        // The zip time is shifted by the offset difference, e.g. default zone at +1h and
        // user.timezone at UTC add 3600000 ms.
        FileUtils.setLastModified(destFile, zipEntry.getTime() + offsetDifferenceBetweenSystemAndDefaultTimeZone);
    }

    private static int getOffsetDifferenceBetweenSystemAndDefaultTimeZone() {
        final String userTimezone = System.getProperty("user.timezone");
        // Without the user.timezone property no shift is applied.
        if (userTimezone == null) return 0;
        final int userTimeZoneOffset = TimeZone.getTimeZone(userTimezone).getOffset(System.currentTimeMillis());
        // Both offsets are taken at the current instant, so daylight saving in effect now is used
        // rather than at the entry's time.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) - userTimeZoneOffset;
    }

    /**
     * Copy buffer size in bytes shared by zipFiles and unzipFiles.
     */
    static final int BUFFER_SIZE = 8192;
}
