/*
 * Keeps a local folder of base builds, one subfolder per build name, and assembles a missing build
 * from a list of files identified by SHA-256. Before downloading, it indexes files already present
 * through the file-list.txt listings under the repository and boot bin folders, and reuses them by
 * hard link or copy. A build is assembled in a temp folder, renamed into place only when complete,
 * and its name is then checked against its content. importFromZip fills the repository from a zip
 * stream instead.
 */
package nl.ixvodex.fews.common.basebuilds;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.common.tables.BaseBuildFilesTable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocalBaseBuildsRepository {
    private static final Logger log = LogManager.getLogger();

    private final File bootBinDir;
    private final File localRepositoryDir;

    /**
     * These counters are never reset, so they total every downloadIfNeeded call on this instance.
     */
    private int downloadedFileCount = 0;
    private int copiedFileCount = 0;
    private int hardLinkedFileCount = 0;

    public LocalBaseBuildsRepository(File localRepositoryDir, File bootBinDir) {
        this.localRepositoryDir = localRepositoryDir;
        this.bootBinDir = bootBinDir;
    }

    public File downloadIfNeeded(BaseBuildFile[] baseBuildFiles, String buildName, BaseBuildFilesTable table) throws Exception {
        File buildDir = new File(localRepositoryDir, buildName);
        if (buildDir.exists()) {
            // An existing folder is accepted only if the build name read from its content matches
            // the folder name; a mismatch throws rather than downloading again.
            String buildName2 = BaseBuildUtils.getBuildNameAndEnsureExecutePermission(buildDir, true);
            if (!buildDir.getName().equals(buildName2)) {
                throw new IOException(String.format("Name of build in central database %s does not match content %s", buildDir.getName(), buildName2));
            }
        } else {
            FileUtils.ensureDirExists(localRepositoryDir);
            // The index is built once, before the loop, so files written during this call are not
            // reused for later entries.
            Map<String, File> existingFilesSha256Map = getExistingFilesSha256Map();
            File tempDir = Files.createTempDirectory(localRepositoryDir.toPath(), null).toFile();
            try {
                // Hard-link support is tested on the repository folder, the same folder that holds
                // tempDir and any linkable source.
                boolean createHardLink = FileUtils.isHardLinkSupported(localRepositoryDir);
                byte[] buffer = new byte[8 * 1024];
                for (BaseBuildFile baseBuildFile : baseBuildFiles) {
                    String relativePath = baseBuildFile.getRelativePath();
                    // Entries for the other OS, and entries in any other subfolder, are skipped;
                    // see isUsedByActiveOS.
                    if (isUsedByActiveOS(relativePath)) {
                        String sha256 = baseBuildFile.getSha256();
                        File file = new File(tempDir, relativePath);
                        // Only nested paths need their parent folder created; top-level files go
                        // straight into tempDir.
                        if (relativePath.indexOf('/') != -1) {
                            FileUtils.ensureDirExists(file.getParent());
                        }

                        File existingFile = existingFilesSha256Map.get(sha256);
                        if (existingFile == null) {
                            try {
                                table.downloadFile(buffer, sha256, file);
                                downloadedFileCount++;
                            } catch (Exception e) {
                                if (!file.exists()) { // the error is only fatal when no file was written
                                    throw e;
                                }
                            }
                        } else if (createHardLink && existingFile.getPath().startsWith(localRepositoryDir.getPath())) {
                            FileUtils.createHardLink(existingFile, file);
                            hardLinkedFileCount++;
                        } else {
                            FileUtils.copy(existingFile, file);
                            copiedFileCount++;
                        }
                    }
                }
                // The boolean result of renameTo is ignored; success is judged by whether buildDir
                // exists afterwards.
                tempDir.renameTo(buildDir);
                if (!buildDir.exists()) {
                    throw new IOException("Failed to rename " + tempDir);
                }

                String buildName2 = BaseBuildUtils.getBuildNameAndEnsureExecutePermission(buildDir, true);
                if (!buildDir.getName().equals(buildName2)) {
                    throw new IOException(String.format("Name of build in central database %s does not match content %s", buildDir.getName(), buildName2));
                }
            } finally {
                // After a successful rename the temp folder no longer exists, so this only clears
                // what a failed run leaves behind; errors here are logged, not thrown.
                ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(tempDir));
            }
        }
        return buildDir;
    }

    void importFromZip(InputStream stream) throws IOException {
        FileUtils.ensureDirExists(localRepositoryDir);
        // createTempFile reserves a unique name; the file is then deleted and recreated as a
        // folder under that name.
        File tempDir = File.createTempFile("temp", "temp", localRepositoryDir);
        FileUtils.delete(tempDir);
        FileUtils.ensureDirExists(tempDir);
        try {
            // The top folder of the other OS, for example "windows" when running on Linux; nothing
            // under it is unpacked.
            File excludedOsDir = new File(tempDir, SystemUtils.IS_MS_WINDOWS ? "linux" : "windows");
            try (ZipInputStream zipStream = new ZipInputStream(new UnsyncBufferedInputStream(stream))) {
                // Entries under the excluded folder and every .exe file are left out.
                ZipUtils.unzipFiles(zipStream, tempDir, path -> !path.getPath().startsWith(excludedOsDir.getPath()) && !"exe".equalsIgnoreCase(FileUtils.getFileExt(path)));
            }
            // The final folder name comes from the unpacked content, not from anything in the
            // stream itself.
            File buildDir = new File(localRepositoryDir, BaseBuildUtils.getBuildName(tempDir));
            tempDir.renameTo(buildDir);
            if (!buildDir.exists()) {
                throw new IOException("Failed to create " + buildDir);
            }
        } finally {
            FileUtils.deleteIfExists(tempDir);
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
     * Determines if given relativePath is used on current OS.
     * Files directly in folder are always used. Files in subdir "linux" or "windows" are only used by the corresponding OS.
     */
    static boolean isUsedByActiveOS(String relativePath) {
        // For example, "run.sh" gives true, "linux/lib.so" gives true only on Linux, and
        // "bin/x.jar" gives false.
        if (relativePath.indexOf('/') == -1) { // files directly in the build dir
            return true;
        }
        if (relativePath.startsWith("linux/")) {
            return SystemUtils.IS_LINUX;
        }
        if (relativePath.startsWith("windows/")) {
            return SystemUtils.IS_MS_WINDOWS;
        }
        return false;
    }

    private Map<String, File> getExistingFilesSha256Map() {
        try {
            Map<String, File> sha256File = new HashMap<>();
            // Repository listings are read before bootBinDir listings, and readFileList keeps the
            // first file per hash, so a repository file wins and can be hard-linked.
            ObjectArrayUtils.forEach(
                    FileUtils.walkFileTree(localRepositoryDir, 10, (path, a) -> path.getName().equalsIgnoreCase("file-list.txt")),
                    fileListFile -> readFileList(fileListFile, sha256File));
            ObjectArrayUtils.forEach(
                    FileUtils.walkFileTree(bootBinDir, 10, (path, a) -> path.getName().equalsIgnoreCase("file-list.txt")),
                    fileListFile -> readFileList(fileListFile, sha256File));
            return sha256File;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Any failure yields an empty map, so every file is downloaded instead of reused.
            return Collections.emptyMap();
        }
    }

    private static void readFileList(File fileListFile, Map<String, File> sha256File) throws Exception {
        try (LineReader reader = new LineReader(fileListFile, StandardCharsets.US_ASCII)) {
            // Each line holds three fields: a path relative to the listing's folder, the expected
            // size, and the SHA-256.
            String[] files = new String[3];
            while (reader.readLine(';', '"', files) != -1) {
                File listedFile = new File(fileListFile.getParentFile(), files[0]);
                long size = Long.parseLong(files[1]);
                long length = listedFile.length();
                // File.length returns 0 for a missing file, so absent files are skipped here;
                // missing .exe files are skipped without a log line, since importFromZip never
                // unpacks them.
                if (length == 0) {
                    if ("exe".equalsIgnoreCase(FileUtils.getFileExt(listedFile))) {
                        continue;
                    }
                    log.debug("File is missing {}", listedFile);
                    continue;
                }
                // A file whose size differs from the listing is left out of the index, so a
                // damaged copy is never reused.
                if (length != size) {
                    log.debug("Bin dir is corrupt, file length should be {} instead of {} for file {}", size, length, listedFile);
                    continue;
                }
                sha256File.putIfAbsent(files[2], listedFile);
            }
        }
    }
}
