package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TempDirUtils {

    private static final Logger log = LogManager.getLogger();

    private TempDirUtils() {
    }

    /**
     * Empties tempDir but keeps the directory itself and every file named fews.running. Failures
     * are logged, never thrown.
     */
    public static void cleanTempDir(File tempDir) {
        // The array lets the anonymous visitor change the flag.
        final boolean[] successful = {true};
        final SimpleFileVisitor<Path> walker = new SimpleFileVisitor<Path>() {
            @Override public FileVisitResult visitFile(final Path path, final BasicFileAttributes attrs) {
                final File file = path.toFile();
                // A kept fews.running also keeps its parent directory, so deleting that directory
                // fails later.
                if (file.getName().equals("fews.running"))
                    return FileVisitResult.CONTINUE;

                try {
                    try {
                        Files.delete(path);
                    } catch (AccessDeniedException ade) {
                        // windows file may be readonly
                        FileUtils.deleteReadonlyFiles(path, attrs);
                    }
                } catch (IOException ioe) {
                    // The flag is cleared before the hsperfdata check, so the walk error at the
                    // end is not logged either.
                    successful[0] = false;
                    // in some cases log files created by the JVM can not be deleted because they have a
                    // file handle on them
                    if (file.getParentFile().getName().startsWith("hsperfdata_"))
                        return FileVisitResult.CONTINUE;
                    log.error("Failed to delete temp file " + file);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override public FileVisitResult visitFileFailed(final Path path, final IOException exc) {
                successful[0] = false;
                log.error("Failed to access temp file " + path);
                return FileVisitResult.CONTINUE;
            }

            @Override public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) {
                // The root directory is emptied but kept.
                if (tempDir.toPath().equals(dir))
                    return FileVisitResult.CONTINUE;
                try {
                    Files.delete(dir);
                } catch (Exception ioe) {
                    // in some cases log files created by the JVM can not be deleted because they have a
                    // file handle on them
                    if (dir.toFile().getName().startsWith("hsperfdata_"))
                        return FileVisitResult.CONTINUE;
                    // A directory that no longer exists is not reported as a failure.
                    if (dir.toFile().exists())
                        log.error("Failed to clean temp directory " + dir);
                }
                return FileVisitResult.CONTINUE;
            }
        };
        try {
            Files.walkFileTree(tempDir.toPath(), walker);
        } catch (IOException ioe) {
            // log errors from recursion if deleting individual files did not already log errors
            if (successful[0])
                log.error(ioe.getMessage());
        }
    }
}
