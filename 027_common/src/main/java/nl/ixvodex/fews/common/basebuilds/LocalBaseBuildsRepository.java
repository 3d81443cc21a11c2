/*
 * Keeps a local repository of base builds, each in a subdirectory named after the build. A build
 * arrives by fetching its listed files, by unpacking a zip stream or by copying an existing bin
 * directory. Each path first fills a temporary directory inside the repository and then moves it
 * as a whole into the build directory, removing the temporary directory in a finally block. When
 * fetching, files already present under the repository or the boot bin dir are located through
 * their file-list.txt checksums and reused by hard link or copy instead of downloading. The
 * counters add up over every fetch made through one instance.
 */
package nl.ixvodex.fews.common.basebuilds;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.common.tables.BaseBuildFilesTable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardCopyOption.ATOMIC_MOVE;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getBuildNameAndEnsureExecutePermission;
import static nl.ixvodex.util.ChecksumUtils.toSha256BinHex;
import static nl.ixvodex.util.ExceptionUtils.logOnError;
import static nl.ixvodex.util.FileUtils.copy;
import static nl.ixvodex.util.FileUtils.createHardLink;
import static nl.ixvodex.util.FileUtils.createTempDirectory;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.getFileExt;
import static nl.ixvodex.util.FileUtils.isHardLinkSupported;
import static nl.ixvodex.util.FileUtils.move;
import static nl.ixvodex.util.FileUtils.newLineReader;
import static nl.ixvodex.util.FileUtils.writeText;
import static nl.ixvodex.util.Timeout.start;

public final class LocalBaseBuildsRepository {
    private final static Logger log = LogManager.getLogger();

    private final File bootBinDir;
    private final File localRepositoryDir;
    /**
     * These counters only grow; nothing resets them, and the getters below read them.
     */
    private int downloadedFileCount = 0;
    private int copiedFileCount = 0;
    private int hardLinkedFileCount = 0;

    public LocalBaseBuildsRepository(final File localRepositoryDir, final File bootBinDir) {
        this.localRepositoryDir = localRepositoryDir;
        this.bootBinDir = bootBinDir;
    }

    /**
     * Places one file at its relative path under tempDir. It is skipped if the active OS does not
     * need it. It is downloaded when no known file has the same SHA-256, hard linked when linking
     * works and the known file lies under the repository directory, and copied otherwise. bytes is
     * the buffer handed to the table download.
     */
    private void downloadIfNeeded(BaseBuildFilesTable baseBuildFilesTable, Map<String, File> filesSha256, File tempDir, boolean hardLinkCapable, byte[] bytes, BaseBuildFile f) throws Exception {
        final String path = f.getRelativePath();
        if (!isUsedByActiveOS(path)) return;
        final String sha256 = f.getSha256();
        final File targetFile = new File(tempDir, path);
        // A path without '/' lands directly in tempDir, which already exists, so parent
        // directories are created only for nested paths.
        if (path.indexOf('/') != -1)
            ensureDirExists(targetFile.getParent());
        final File sourceFile = filesSha256.get(sha256);
        if (sourceFile == null) {
            try {
                baseBuildFilesTable.downloadFile(bytes, sha256, targetFile);
                downloadedFileCount++;
            } catch (Exception e) {
                // A failed download still counts as done when the target file exists; that file is
                // kept as it is and the download counter is not raised.
                if (!targetFile.exists())
                    throw e;
                // ignore the exception when the target file exists anyway
            }
        } else if (hardLinkCapable && sourceFile.getPath().startsWith(localRepositoryDir.getPath())) {
            createHardLink(sourceFile, targetFile);
            hardLinkedFileCount++;
        } else {
            copy(sourceFile, targetFile);
            copiedFileCount++;
        }
    }

    /**
     * Returns the named build's directory and creates it only when it is missing. An existing
     * directory is returned once the build name read from its content equals the directory name,
     * and an IOException is thrown on a mismatch. A new build is assembled in a temp dir, moved
     * into place, then given the same name check.
     */
    public File downloadIfNeeded(BaseBuildFile[] baseBuildFiles, String buildName, BaseBuildFilesTable baseBuildFilesTable, File usedBy) throws Exception {
        final File buildDir = new File(localRepositoryDir, buildName);
        if (buildDir.exists()) {
            //check integrity of the build references in the db, by comparing base build name and buildDir.name
            final String baseBuildName = getBuildNameAndEnsureExecutePermission(buildDir, true);
            if (!buildDir.getName().equals(baseBuildName)) {
                throw new IOException(String.format("Name of build in central database %s does not match content %s", buildDir.getName(), baseBuildName));
            }
            return buildDir;
        }
        ensureDirExists(localRepositoryDir);
        // This map is built once per call. If building it fails, the map is empty and every file
        // needed on this OS is downloaded.
        final Map<String, File> filesSha256 = getExistingFilesSha256Map();
        final File tempDir = Files.createTempDirectory(localRepositoryDir.toPath(), null).toFile();
        File usagesDir = new File(localRepositoryDir, "usages");
        ensureDirExists(usagesDir);
        // The usage file is named by the SHA-256 hex of the user's absolute path, so repeated
        // calls for the same user reuse one file name.
        File usageFile = new File(usagesDir, toSha256BinHex(usedBy.getAbsolutePath()));
        // While the build is assembled, the usage file names the temp dir. It is rewritten with
        // the build name just before the move.
        writeText(usageFile, UTF_8, usedBy.getAbsolutePath() + '\n' + tempDir);
        try {
            final boolean hardLinkCapable = isHardLinkSupported(localRepositoryDir);
            // One 8 KiB (8 * 1024 = 8192 bytes) buffer is shared by all downloads in this call.
            final byte[] bytes = new byte[8 * 1024];
            for (BaseBuildFile f : baseBuildFiles) {
                downloadIfNeeded(baseBuildFilesTable, filesSha256, tempDir, hardLinkCapable, bytes, f);
            }
            writeText(usageFile, UTF_8, usedBy.getAbsolutePath() + '\n' + buildDir.getName());
            // start(60 * 1000) gives the move a 60,000 ms, that is one-minute, timeout.
            move(tempDir, buildDir, start(60 * 1000), ATOMIC_MOVE);
            //check integrity of the build references in the db, by comparing base build name and buildDir.name
            final String baseBuildName = getBuildNameAndEnsureExecutePermission(buildDir, true);
            if (!buildDir.getName().equals(baseBuildName)) {
                throw new IOException(String.format("Name of build in central database %s does not match content %s", buildDir.getName(), baseBuildName));
            }
            return buildDir;
        } finally {
            // After a successful move the temp dir is gone. After a failure this removes the
            // partly filled build.
            logOnError(() -> deleteIfExists(tempDir));
        }
    }

    /**
     * Unpacks an archive into a temp dir and skips entries under the other OS's folder, under
     * sources, and with the exe extension. It then names the build from the unpacked content and
     * moves it into the repository. If the move fails but the build dir exists, the existing build
     * is kept and no error is raised.
     */
    void importFromZip(final FastBufferedInputStream fileInputStream) throws IOException {

        ensureDirExists(localRepositoryDir);
        final File tempDir = createTempDirectory(localRepositoryDir, "temp");
        try {

            try (final ZipInputStream zis = new ZipInputStream(fileInputStream)) {
                // On Windows the linux folder is left out and on other systems the windows folder,
                // so a Linux host never unpacks windows/ files.
                final File nativeOsDir = new File(tempDir, SystemUtils.IS_MS_WINDOWS ? "linux" : "windows");
                final File sourcesDir = new File(tempDir, "sources");
                ZipUtils.unzipFiles(zis, tempDir, f -> !f.getPath().startsWith(nativeOsDir.getPath()) && !f.getPath().startsWith(sourcesDir.getPath()) && !"exe".equalsIgnoreCase(getFileExt(f))
                );
            }
            // The build name comes from the unpacked content, not from the archive.
            final File buildDir = new File(localRepositoryDir, BaseBuildUtils.getBuildName(tempDir));
            try {
                move(tempDir, buildDir, ATOMIC_MOVE);
            } catch (IOException e) {
                // A failed move counts as success when the target build directory already exists.
                if (!buildDir.exists())
                    throw new IOException(String.format("Failed to create %s\n%s", buildDir, e.getMessage()), e);
            }
        } finally {
            deleteIfExists(tempDir);
        }
    }

    /**
     * Does the same job as the zip import but copies from a directory tree walked to depth 100,
     * applying the same three exclusions, and returns the build directory.
     */
    public File importFromBinDir(final File srcBinDir) throws IOException {
        ensureDirExists(localRepositoryDir);
        final File tempDir = FileUtils.createTempDirectory(localRepositoryDir, "temp");
        try {
            File nativeOsDir = new File(srcBinDir, SystemUtils.IS_MS_WINDOWS ? "linux" : "windows");
            File sourcesDir = new File(srcBinDir, "sources");
            FileUtils.walkFileTree(srcBinDir, 100,
                    (f, a) -> (!f.getPath().startsWith(nativeOsDir.getPath())) && (!f.getPath().startsWith(sourcesDir.getPath())) && (!"exe".equalsIgnoreCase(FileUtils.getFileExt(f))),
                    f -> {
                        // Strips the source path and one separator. For example, srcBinDir /a/bin
                        // and file /a/bin/lib/x.jar give lib/x.jar.
                        final File targetFile = new File(tempDir, f.getPath().substring(srcBinDir.getPath().length() + 1));
                        FileUtils.ensureDirExists(targetFile.getParentFile());
                        Files.copy(f.toPath(), targetFile.toPath());
                    });
            final File buildDir = new File(localRepositoryDir, BaseBuildUtils.getBuildName(tempDir));
            try {
                move(tempDir, buildDir, ATOMIC_MOVE);
            } catch (IOException e) {
                if (!buildDir.exists())
                    throw new IOException(String.format("Failed to create %s\n%s", buildDir, e.getMessage()), e);
            }
            return buildDir;
        } finally {
            deleteIfExists(tempDir);
        }
    }


    int getDownloadedFileCount() {
        return downloadedFileCount;
    }

    public int getCopiedFileCount() {
        return copiedFileCount;
    }

    public int getHardLinkedFileCount() {
        return hardLinkedFileCount;
    }

    /**
     * Top-level files are needed on every OS, linux/ and windows/ files only on the matching OS,
     * and spelling/ files always. Any other subfolder is never needed, so "lib/a.jar" returns
     * false.
     */
    static boolean isUsedByActiveOS(final String path) {
        if (path.indexOf('/') == -1)
            return true;
        if (path.startsWith("linux/"))
            return SystemUtils.IS_LINUX;
        if (path.startsWith("windows/"))
            return SystemUtils.IS_MS_WINDOWS;
        if (path.startsWith("spelling/"))
            return true;
        return false;
    }

    /**
     * Maps each SHA-256 to a local file with that content, taken from every file-list.txt up to
     * depth 10 under the repository and then under bootBinDir. Entries from the repository are
     * read first, so they win over boot bin entries. On any error it logs and returns an empty
     * map, dropping whatever was already read.
     */
    private Map<String, File> getExistingFilesSha256Map() {
        try {
            final Map<String, File> filesSha256 = new HashMap<>();
            ObjectArrayUtils.forEach(FileUtils.walkFileTree(localRepositoryDir, 10, (f, a) -> f.getName().equalsIgnoreCase("file-list.txt")), f -> readFileList(f, filesSha256));

            //Include bootBinDir
            ObjectArrayUtils.forEach(FileUtils.walkFileTree(bootBinDir, 10, (f, a) -> f.getName().equalsIgnoreCase("file-list.txt")), f -> readFileList(f, filesSha256));
            return filesSha256;
        } catch (Exception e) {
            log.error(e);
            return Collections.emptyMap();
        }
    }

    /**
     * Each line holds a path relative to the list's folder, a length and a SHA-256. A file with
     * length 0, as reported for a missing file, or with a length other than the listed one is
     * skipped, so only files of the expected size become reuse sources.
     */
    private static void readFileList(File checksumFile, Map<String, File> filesSha256) throws Exception {
        try (final LineReader lineReader = newLineReader(checksumFile, US_ASCII)) {
            final String[] parts = new String[3];
            while (lineReader.readLine(';', '"', parts) != -1) {
                final File file = new File(checksumFile.getParentFile(), parts[0]);

                final long expectedLength = Long.parseLong(parts[1]);
                final long actualLength = file.length();
                if (actualLength == 0) {
                    // Zero-length exe files are skipped without a log entry.
                    if (!"exe".equalsIgnoreCase(getFileExt(file))) {
                        log.debug("File is missing %s", file);
                    }
                    continue;
                } else if (actualLength != expectedLength) {
                    log.debug("Bin dir is corrupt, file length should be %d instead of %d for file %s",
                            expectedLength, actualLength, file);
                    continue;
                }
                // When two files share a checksum, the first one read is kept.
                filesSha256.putIfAbsent(parts[2], file);
            }
        }
    }
}
