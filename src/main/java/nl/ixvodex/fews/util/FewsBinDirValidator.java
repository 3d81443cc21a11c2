/*
 * Checks a bin directory tree against the file-list.txt manifests in its directories.
 * Files.walkFileTree visits each directory before its files. preVisitDirectory reads that
 * directory's list into the shared files map, keyed by directory and name with the expected size,
 * and records the directory in dirs only when the list was read in full. visitFile then removes
 * each present file's entry, deletes unlisted files and logs size mismatches. Whatever stays in
 * files after the walk is reported as missing, except non-JRE executables.
 */
package nl.ixvodex.fews.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsBinDirValidator {
    private final static Logger log = LogManager.getLogger();

    private final File binDir;
    /**
     * Holds the expected size per directory and file name; entries are removed as files are found,
     * so any leftovers are missing files.
     */
    private final Map<Box<File, String>, Long> files = new HashMap<>();
    /**
     * Holds the directories whose list was read without error; only files directly inside them are
     * checked.
     */
    private final Set<File> dirs = new HashSet<>();
    private final FileVisitor<Path> visitor = new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
            File file = new File(dir.toFile(), "file-list.txt");
            if (!file.exists()) return FileVisitResult.CONTINUE;
            try (LineReader reader = new LineReader(file, StandardCharsets.US_ASCII)) {
                String[] fields = new String[2];
                // Each line holds a name and a size separated by ';', with fields optionally
                // quoted by '"'. A size that is not a number throws, and that case is handled in
                // the catch below.
                while (reader.readLine(';', '"', fields) != -1) {
                    long fileSize = Long.parseLong(fields[1]);
                    String name = fields[0];
                    // On Windows, names are lower-cased here and in visitFile, so matching ignores
                    // case there.
                    if (SystemUtils.IS_MS_WINDOWS) name = name.toLowerCase();
                    Long oldFileSize = files.putIfAbsent(new Box<>(dir.toFile(), name), fileSize);
                    // A duplicate name stops reading the list, and the directory is not added to
                    // dirs, so its files are not checked; the entries already read for it are
                    // dropped again.
                    if (oldFileSize != null) {
                        files.keySet().removeIf(k -> dir.toFile().equals(k.getObject0()));
                        log.error("Corrupt file list in bin dir: " + name + " listed twice\n" + file);
                        return FileVisitResult.CONTINUE;
                    }
                }
            } catch (Exception e) {
                // A list that cannot be read or parsed likewise leaves the directory unchecked,
                // and the entries already read for it are dropped again. The error is logged only
                // in release mode.
                if (SystemUtils.isReleaseMode(FewsBinDirValidator.class))
                    log.error("Corrupt file list in bin dir: " + file + " " + e.getMessage(), e);
                files.keySet().removeIf(k -> dir.toFile().equals(k.getObject0()));
                return FileVisitResult.CONTINUE;
            }
            dirs.add(dir.toFile());
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
            // Files in directories without a valid list, including subdirectories that lack their
            // own list, are left alone.
            if (!dirs.contains(file.toFile().getParentFile())) return FileVisitResult.CONTINUE;

            // This is the path relative to binDir; for example, bin dir /opt/bin and file
            // /opt/bin/lib/a.jar give lib/a.jar, with the +1 skipping the separator.
            String path = file.toFile().getPath().substring(binDir.getPath().length() + 1);
            if (TextUtils.endsWithIgnoreCase(path, "file-list.txt")) return FileVisitResult.CONTINUE;
            if (TextUtils.endsWithIgnoreCase(path, "firebird.log")) return FileVisitResult.CONTINUE;

            String name = file.getFileName().toString();
            if (SystemUtils.IS_MS_WINDOWS) name = name.toLowerCase();
            // Removing the entry, not just reading it, marks the listed file as found, so it is
            // not reported missing later.
            Long size = files.remove(new Box<>(file.getParent().toFile(), name));
            if (size == null) {
                try {
                    // A file not in the list is deleted; if deletion fails, the problem is only
                    // logged.
                    Files.deleteIfExists(file);
                    log.error(String.format("Only files listed in file-list.txt are allowed in the bin dir, invalid file %s, is now deleted", file));
                } catch (IOException e) {
                    log.error(String.format("Only files listed in file-list.txt are allowed in the bin dir %s", file));
                }
                return FileVisitResult.CONTINUE;
            }
            if (size != attrs.size()) {
                log.error("File size %d listed in file-list.txt does not match the actual size %d of %s", size, attrs.size(), file);
                return FileVisitResult.CONTINUE;
            }
            return FileVisitResult.CONTINUE;
        }
    };

    public FewsBinDirValidator() {
        binDir = BaseBuildUtils.getLoadedBinDir();
    }

    public FewsBinDirValidator(File binDir) {
        this.binDir = binDir;
    }

    public void validate() throws IOException {
        long t0 = System.nanoTime();
        log.debug("Scanning %s", binDir);
        try {
            // Links are followed, and depth is unlimited.
            Files.walkFileTree(binDir.toPath(), EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, visitor);
            for (Box<File, String> f : files.keySet()) {
                File s = new File(f.getObject0(), f.getObject1());
                // Listed non-JRE executables may be absent without an error.
                if (BaseBuildUtils.isNonJreExecutable(s.getName())) continue;
                log.error("Required file missing " + s);
            }
        } finally {
            log.debug("FewsBinValidator %s finished in %s", binDir, DateUtils.formatDurationNanos(t0));
        }
    }
}
