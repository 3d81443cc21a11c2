/*
 * Walks a folder tree and renames every file whose name ends in ".new" to the same name without
 * that suffix in the same directory, using an atomic move, while skipping the cache folder's whole
 * subtree. sweepFiles stores the cache folder in a field that the visitor reads during the walk. A
 * sweep counter in the instance is incremented for each successful rename and logged at the end.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This sweeper renames .new files by removing the .new suffix.
 * The cache folder is skipped.
 * Moves the .new-file
 * ex:
 * /dir/a/b/c/d.txt.new
 * to
 * /dir/a/b/c/d.txt
 *
 */
public class ArchiveFileSweeper {

    private static final Logger log = LogManager.getLogger();

    private File cacheFolder;
    /**
     * Never reset, so a second sweepFiles call on the same instance logs a total that includes
     * renames from earlier calls.
     */
    private int sweepCount = 0;

    private final FileVisitor<Path> renameFileVisitor = new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attributes) throws IOException {
            // File.equals compares abstract paths, so cacheFolder is skipped only when given in
            // the same form as the paths produced by walking the folder; a null cacheFolder skips
            // nothing.
            return directory.toFile().equals(cacheFolder)?
                    FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes attributes) throws IOException {
            File pathFile = path.toFile();
            String pathPathNoSuffix = pathFile.getName();
            if (pathFile.exists() && pathPathNoSuffix.matches(".*\\.new$")) {
                // For "d.txt.new" the last dot is the one before "new", so the target becomes
                // "d.txt" in the same directory.
                pathPathNoSuffix = pathPathNoSuffix.substring(0, pathPathNoSuffix.lastIndexOf('.')); //strips the .new suffix
                File target = new File(pathFile.getParent(), pathPathNoSuffix);
                try {
                    // A FileSystemException, which includes an unsupported atomic move, is logged
                    // and the walk continues; any other IOException ends the walk and propagates
                    // out of sweepFiles.
                    Files.move(path, target.toPath(), StandardCopyOption.ATOMIC_MOVE);
                    log.info("File: "+pathFile+" renamed to: "+target);
                    sweepCount++;
                } catch (FileSystemException e) {
                    log.info("File: "+pathFile+" not renamed to: "+target+". Cause: "+e.getReason());
                }
            }
            return FileVisitResult.CONTINUE;
        }
    };

    public void sweepFiles(File folder, File cacheFolder) throws IOException {
        this.cacheFolder = cacheFolder;
        log.info("Started sweeping files.");
        Files.walkFileTree(folder.toPath(), renameFileVisitor);
        log.info(String.format("Successfully sweeped %d files.", sweepCount));
    }
}
