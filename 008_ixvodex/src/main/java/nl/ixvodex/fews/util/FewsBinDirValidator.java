/*
 * Checks a bin directory tree against the file-list.txt manifests in its directories: each listed
 * file must exist with its listed size, and unlisted files are deleted. The walk visits each
 * directory before its files. preVisitDirectory loads that directory's manifest into the shared
 * files map, keyed by directory and name, and marks the directory as checked. visitFile then
 * removes each file it finds from the map and compares its size. Entries still in the map after
 * the walk are reported by validate as missing; the map and set are instance fields that validate
 * does not clear.
 */
package nl.ixvodex.fews.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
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
    private static final Logger log = LogManager.getLogger();
    private final File binDir;
    /**
     * Keyed by directory and file name (lower-cased on Windows), valued by the listed size in
     * bytes; entries are removed as matching files are found.
     */
    private final Map<Box<File, String>, Long> files = new HashMap<>();
    /**
     * Only directories whose manifest was read completely; files in any other directory are not
     * checked.
     */
    private final Set<File> dirs = new HashSet<>();

    private final FileVisitor<Path> visitor = new SimpleFileVisitor<Path>() {
        @Override public FileVisitResult preVisitDirectory(Path dir,
                                                           BasicFileAttributes attrs) {
            File file = new File(dir.toFile(), "file-list.txt");
            try(LineReader lineReader = new LineReader(file, StandardCharsets.US_ASCII)) {
                // Each line gives name then size, split on ';' with '"' as the quote character;
                // the loop ends when readLine returns -1.
                String[] row = new String[2];
                while (lineReader.readLine(';', '\"', row) != -1) {
                    long size = Long.parseLong(row[1]);
                    String name = row[0];
                    // Matches the lower-casing in visitFile, so names compare case-insensitively
                    // on Windows.
                    if (SystemUtils.IS_MS_WINDOWS) name = name.toLowerCase();
                    // A repeated name stops reading and leaves the directory unchecked; the
                    // entries already read for it are dropped again.
                    if (files.putIfAbsent(new Box(dir.toFile(), name), size) != null) {
                        files.keySet().removeIf(k -> dir.toFile().equals(k.getObject0()));
                        log.error("Corrupt file list in bin dir: " + name + " listed twice\n" + file);
                        return FileVisitResult.CONTINUE;
                    }
                }
                // Marked as checked only after the whole manifest was read without a repeated
                // name.
                dirs.add(dir.toFile());
            } catch(NoSuchFileException e) {
                return FileVisitResult.CONTINUE; // ignore bin dirs without file-list.txt;
            } catch(Exception e) {
                // An unparsable size also lands here and leaves the directory unchecked.
                if (SystemUtils.isReleaseMode(FewsBinDirValidator.class))
                    log.error("Corrupt file list in bin dir: " + file + " " + e.getMessage(), e);
                return FileVisitResult.CONTINUE;
            }
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
            if (!dirs.contains(file.toFile().getParentFile())) return FileVisitResult.CONTINUE;
            // Strips the bin dir and its separator: bin dir /opt/bin and file /opt/bin/lib/a.jar
            // give lib/a.jar; it is used only for the suffix checks below.
            String relativePath = file.toFile().getPath().substring(binDir.getPath().length() + 1);
            // Manifests and firebird.log are exempt in every checked directory, matched by suffix
            // regardless of case.
            if (TextUtils.endsWithIgnoreCase(relativePath, "file-list.txt")) return FileVisitResult.CONTINUE;
            if (TextUtils.endsWithIgnoreCase(relativePath, "firebird.log")) return FileVisitResult.CONTINUE;

            String name = file.getFileName().toString();
            if (SystemUtils.IS_MS_WINDOWS) name = name.toLowerCase();
            // Removing the entry is what leaves only missing files in the map once the walk ends.
            Long size = files.remove(new Box(file.getParent().toFile(), name));
            if (size == null) {
                try {
                // An unlisted file is deleted; if deletion fails, it is only logged and left in
                // place.
                Files.deleteIfExists(file);
                log.error(String.format("Only files listed in file-list.txt are allowed in the bin dir, invalid file %s, is now deleted",
                          file));

                } catch (IOException ex) {
                    log.error(String.format("Only files listed in file-list.txt are allowed in the bin dir %s",
                            file));
                }

            } else if (size != attrs.size())
                log.error("File size %d listed in file-list.txt does not match the actual size %d of %s", size, attrs.size(), file);

            return FileVisitResult.CONTINUE;
        }
    };

    public FewsBinDirValidator() {
        this.binDir = BaseBuildUtils.getLoadedBinDir();
    }

    public FewsBinDirValidator(File binDir) {
        this.binDir = binDir;
    }

    public void validate() throws IOException {
        long started = System.nanoTime();
        log.debug("Scanning %s", binDir);
        try {
            // Follows symbolic links with unlimited depth, so linked directories are checked too.
            Files.walkFileTree(binDir.toPath(),
                               EnumSet.of(FileVisitOption.FOLLOW_LINKS),
                               Integer.MAX_VALUE, visitor);
            for (Box file : files.keySet()) {
                File f = new File((File)file.getObject0(), (String)file.getObject1());
                // Missing non-JRE executables are not reported.
                if (BaseBuildUtils.isNonJreExecutable(f.getName()))continue;
                log.error("Required file missing " + f);
            }
        } finally {
            log.debug("FewsBinValidator %s finished in %s", binDir, DateUtils.formatDurationNanos(started));
        }
    }
}
