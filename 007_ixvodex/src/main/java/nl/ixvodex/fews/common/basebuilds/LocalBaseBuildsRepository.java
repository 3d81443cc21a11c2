/*
 * Materialises a named build directory under a local repository, reusing files it already holds by
 * SHA-256 and downloading only the rest. downloadIfNeeded assembles the build in a temporary
 * directory, renames it into place and checks that the directory name matches the build name read
 * from its content. The reuse index comes from file-list.txt files under the repository and the
 * boot bin directory. importFromZip takes a whole build from a zip stream instead, and three
 * counters record how downloadIfNeeded obtained each file.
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
     * Never reset, so after several downloadIfNeeded calls they hold totals for all of them.
     */
    private int downloadedFileCount = 0;
    private int copiedFileCount = 0;
    private int hardLinkedFileCount = 0;

    public LocalBaseBuildsRepository(File localRepositoryDir, File bootBinDir) {
        this.localRepositoryDir = localRepositoryDir;
        this.bootBinDir = bootBinDir;
    }

    public File downloadIfNeeded(
            BaseBuildFile[] baseBuildFiles,
            String buildName,
            BaseBuildFilesTable baseBuildFilesTable
    ) throws Exception {
        File buildDir = new File(localRepositoryDir, buildName);
        // An existing directory is returned after the name check alone; its files are not compared
        // with baseBuildFiles.
        if (buildDir.exists()) {
            // verify that the directory name matches the build name found in its content
            String firstBinDirName = BaseBuildUtils.getBuildNameAndEnsureExecutePermission(buildDir, true);
            if (!buildDir.getName().equals(firstBinDirName)) {
                throw new IOException(
                        String.format("Name of build in central database %s does not match content %s",
                                buildDir.getName(), firstBinDirName)
                );
            }
            return buildDir;
        }

        FileUtils.ensureDirExists(localRepositoryDir);
        Map<String, File> existingFilesSha256Map = getExistingFilesSha256Map();
        // Building in a fresh temp directory inside the repository means no half-built directory
        // ever sits under buildName, and the final rename stays within one parent directory.
        File tempDir = Files.createTempDirectory(localRepositoryDir.toPath(), null).toFile();
        try {
            boolean hardLinkSupported = FileUtils.isHardLinkSupported(localRepositoryDir);
            byte[] buffer = new byte[8192];
            for (BaseBuildFile baseBuildFile : baseBuildFiles) {
                String relativePath = baseBuildFile.getRelativePath();
                if (!isUsedByActiveOS(relativePath)) {
                    continue;
                }
                String sha256 = baseBuildFile.getSha256();
                File targetFile = new File(tempDir, relativePath);
                // A relative path such as "../other/x" resolves outside tempDir and is rejected
                // before anything is written.
                if (!isInsideDir(tempDir, targetFile)) {
                    throw new IOException("Path of base build file outside build directory: " + relativePath);
                }
                if (relativePath.indexOf('/') != -1) {
                    FileUtils.ensureDirExists(targetFile.getParent());
                }
                // Three ways to fill targetFile: download when no known file has this hash; copy
                // when hard links are unsupported or the match lies outside the repository, for
                // example under bootBinDir; otherwise hard-link to the repository copy.
                File existingFile = existingFilesSha256Map.get(sha256);
                if (existingFile == null) {
                    try {
                        baseBuildFilesTable.downloadFile(buffer, sha256, targetFile);
                        downloadedFileCount++;
                    } catch (Exception e) {
                        if (!targetFile.exists()) {
                            throw e;
                        }
                    }
                } else if (!hardLinkSupported || !existingFile.getPath().startsWith(localRepositoryDir.getPath())) {
                    FileUtils.copy(existingFile, targetFile);
                    copiedFileCount++;
                } else {
                    FileUtils.createHardLink(existingFile, targetFile);
                    hardLinkedFileCount++;
                }
            }

            // The rename result is ignored; success is judged by whether buildDir exists
            // afterwards.
            tempDir.renameTo(buildDir);
            if (!buildDir.exists()) {
                throw new IOException("Failed to rename " + tempDir);
            }
            // verify that the directory name matches the build name found in its content
            String firstBinDirName = BaseBuildUtils.getBuildNameAndEnsureExecutePermission(buildDir, true);
            if (!buildDir.getName().equals(firstBinDirName)) {
                throw new IOException(
                        String.format("Name of build in central database %s does not match content %s",
                                buildDir.getName(), firstBinDirName)
                );
            }

            return buildDir;
        } finally {
            // After a successful rename tempDir no longer exists, so this matters only when a step
            // above threw.
            ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(tempDir));
        }
    }

    void importFromZip(InputStream stream) throws IOException {
        FileUtils.ensureDirExists(localRepositoryDir);
        // createTempFile only reserves a unique name; the file is then deleted and recreated as a
        // directory under that name.
        File tempDir = File.createTempFile("temp", "temp", localRepositoryDir);
        FileUtils.delete(tempDir);
        FileUtils.ensureDirExists(tempDir);
        try {
            // While unzipping, entries under the other OS's subdirectory and all .exe files are
            // filtered out, so only files for this OS land on disk.
            File otherOsDir = new File(tempDir, SystemUtils.IS_MS_WINDOWS ? "linux" : "windows");
            try (ZipInputStream zipStream = new ZipInputStream(new UnsyncBufferedInputStream(stream))) {
                ZipUtils.unzipFiles(
                        zipStream,
                        tempDir,
                        f ->
                                !f.getPath().startsWith(otherOsDir.getPath()) &&
                                        !"exe".equalsIgnoreCase(FileUtils.getFileExt(f)));
            }
            // The target name is read from the unzipped content, not supplied by the caller.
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
     * Appending the separator stops a sibling such as /repo/tmp12x from passing as inside
     * /repo/tmp12, and it also rejects dir itself.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Top-level files apply to every OS; "linux/lib.so" applies only on Linux and "windows/x.dll"
     * only on Windows, while any other subdirectory such as "bin/run" is skipped everywhere.
     */
    static boolean isUsedByActiveOS(String relativePath) {
        if (relativePath.indexOf('/') == -1) {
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

    /**
     * Any failure, including one corrupt file list, drops the whole index to an empty map, so
     * every file is downloaded instead of reused.
     */
    private Map<String, File> getExistingFilesSha256Map() {
        try {
            Map<String, File> fileMap = new HashMap<>();
            // The repository is scanned before bootBinDir, and putIfAbsent keeps the first file
            // per hash, so repository files win and can be hard-linked.
            ObjectArrayUtils.forEach(FileUtils.walkFileTree(localRepositoryDir, 10, (f, attributes) -> f.getName().equalsIgnoreCase("file-list.txt")),
                    f -> readFileList(f, fileMap));
            ObjectArrayUtils.forEach(FileUtils.walkFileTree(bootBinDir, 10, (f, attributes) -> f.getName().equalsIgnoreCase("file-list.txt")),
                    f -> readFileList(f, fileMap));

            return fileMap;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return Collections.emptyMap();
        }
    }

    private static void readFileList(File file, Map<String, File> fileMap) throws Exception {
        try (LineReader reader = new LineReader(file, StandardCharsets.US_ASCII)) {
            String[] columns = new String[3];
            // each line: relative path; file length; sha256
            while (reader.readLine(';', '"', columns) != -1) {
                File f = new File(file.getParentFile(), columns[0]);
                long size = Long.parseLong(columns[1]);
                // A size mismatch marks the listed directory as damaged and aborts the whole index
                // rather than skipping the line.
                if (f.length() != size) {
                    throw new Exception("Bin dir corrupt, incorrect file length " + f);
                }
                fileMap.putIfAbsent(columns[2], f);
            }
        }
    }
}
