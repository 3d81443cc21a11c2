package nl.ixvodex.archive.tools.matroos;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Visits a Matroos archive tree; every folder that holds NetCDF files (*.nc) gets its metaData.xml
 * from the writer. With a pattern only folders whose path relative to the root (with '/') matches
 * it are described; without overwrite a folder that has a metaData.xml already is left as it is.
 * The first folder below the root names the source of the files, the root names the area.
 */
public class MatroosFileVisitor extends SimpleFileVisitor<Path> {
    private static final Logger log = LogManager.getLogger();

    private final MatroosMetaDataWriter writer;
    private Pattern pattern = null;
    private boolean overwrite = false;
    private volatile boolean interrupted = false;
    private Path root = null;

    public MatroosFileVisitor(MatroosMetaDataWriter writer) {
        this.writer = writer;
    }

    public void setPattern(String regularExpression) {
        this.pattern = Pattern.compile(regularExpression);
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Ends the walk before the next folder.
     */
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        if (interrupted) return FileVisitResult.TERMINATE;
        if (root == null) root = dir;
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        if (exc != null) throw exc;
        if (interrupted) return FileVisitResult.TERMINATE;
        String relativePath = root.relativize(dir).toString().replace(File.separatorChar, '/');
        if (pattern != null && !pattern.matcher(relativePath).matches()) return FileVisitResult.CONTINUE;
        File folder = dir.toFile();
        File[] files = folder.listFiles((d, name) -> name.endsWith(".nc"));
        if (files == null || files.length == 0) return FileVisitResult.CONTINUE;
        File metaDataFile = new File(folder, MatroosMetaDataWriter.META_DATA_FILE_NAME);
        if (metaDataFile.exists() && !overwrite) {
            log.info("Skipped " + folder + ", it has a " + metaDataFile.getName());
            return FileVisitResult.CONTINUE;
        }
        List<File> netcdfFiles = new ArrayList<>(List.of(files));
        netcdfFiles.sort(null);
        try {
            String sourceId = relativePath.isEmpty() ? folder.getName() : relativePath.split("/")[0];
            writer.write(metaDataFile, root.toFile().getName(), sourceId, netcdfFiles);
            log.info("Wrote " + metaDataFile + " for " + netcdfFiles.size() + " netcdf files");
        } catch (IOException e) {
            // one folder that can not be described does not end the walk
            log.error("Can not write " + metaDataFile + ": " + e.getMessage(), e);
        }
        return FileVisitResult.CONTINUE;
    }
}
