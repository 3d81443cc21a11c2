/*
 * Walks a folder tree and renames each file whose name ends in ".new" by dropping that last
 * extension, moving it atomically within its own directory. The anonymous visitor does the
 * per-file work and counts successful renames in a field that sweepFiles reports once the walk
 * ends.
 */
package nl.ixvodex.archive.server.filesweeper;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.log4j.Logger;

public class ArchiveFileSweeper {
    private static Logger log = Logger.getLogger(ArchiveFileSweeper.class.getName());
    /**
     * Never reset, so on a reused instance the logged count is a running total over all sweepFiles
     * calls.
     */
    private int sweepCount = 0;

    private final FileVisitor<Path> renameFileVisitor = new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes attributes) throws IOException {
            File orgFile = path.toFile();
            String filename = orgFile.getName();
            if (orgFile.exists() && filename .matches(".*\\.new$") ) {
                // Only the final extension is stripped, e.g. "report.xml.new" becomes
                // "report.xml".
                String targetFileName = filename.substring(0, filename .lastIndexOf('.'));
                File targetFile = new File(orgFile.getParent(), targetFileName);
                try {
                    Files.move(path, targetFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
                    log.info("File: " + orgFile + " renamed to: " + targetFile);
                    sweepCount++;
                } catch (FileSystemException fse) {
                    log.info("File: " + orgFile + " not renamed to: " + targetFile + ". Cause: " + fse.getReason());
                }
            }
            return FileVisitResult.CONTINUE;
        }
    };

    public void sweepFiles(File dataFolder) throws IOException {
        log.info("Started sweeping files.");
        Files.walkFileTree(dataFolder.toPath(), renameFileVisitor);
        log.info(String.format("Successfully sweeped %d files.", sweepCount));
    }
}
