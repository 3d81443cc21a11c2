/*
 * Imports forecaster notes. importArchive walks the import folder tree with a single reusable
 * visitor that passes every file with a txt extension to ForecasterNotesMessagesParser, then
 * cleans the folder if requested. All other files are ignored, and errors are logged per file
 * without stopping the walk.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import nl.ixvodex.fews.castor.ImportMessagesComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.plugin.dataImport.ForecasterNotesMessagesParser;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportArchiveMessages implements ArchiveImporter {
    private static final Logger log = LogManager.getLogger();

    private File importFolder;
    private DataStore dataStore;
    /**
     * Chosen by the caller. When true, the import folder is cleaned after the walk, including
     * files that failed to parse.
     */
    private final boolean clearArchiveImportDirectories;


    /**
     * A relative import folder from the configuration is resolved against the current directory.
     */
    public ImportArchiveMessages(final ImportMessagesComplexType complexType,
                                 final DataStore dataStore,
                                 final boolean clearArchiveImportDirectories)
    {
        this.dataStore = dataStore;
        final File fImportFolder = new File(complexType.getImportFolder());
        this.importFolder = fImportFolder.isAbsolute() ? fImportFolder :
            FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), fImportFolder.getPath());
        this.clearArchiveImportDirectories = clearArchiveImportDirectories;
    }

    @Override
    public void importArchive() throws Exception {
        // A missing folder is logged and is neither imported nor cleaned.
        if (!importFolder.exists()) {
            log.error("Import folder " + importFolder.getAbsolutePath() + " does not exists!");
            return;
        }
        importMessages(importFolder);

        if (clearArchiveImportDirectories)
            FileUtils.cleanDir(importFolder);
    }

    /**
     * Created once per instance and reused by every walk; it holds no state of its own.
     */
    private final FileVisitor<Path> messageFileVisitor = new SimpleFileVisitor<Path>() {

        @Override
        public FileVisitResult visitFile(final Path filePath, @SuppressWarnings("unused") final BasicFileAttributes attr) {
            // Any failure, including one in the extension lookup, is logged, and the walk
            // continues with the next file.
            try {
                final File messageFile = filePath.toFile();
                // The extension is compared case-insensitively, so both notes.txt and notes.TXT
                // are imported.
                final String extension = FileUtils.getFileExt(messageFile);

                //We support only importing forecaster notes text file.
                if (!"txt".equalsIgnoreCase(extension))
                    return FileVisitResult.CONTINUE;
                importMessagesFile(messageFile);
            } catch (Exception e) {
                log.error("Error when trying to import file {} {}", filePath, e);
            }
            return FileVisitResult.CONTINUE;
        }
    };

    private void importMessages(File importFolder) throws Exception {
        // The walk starts from the absolute path, so the visitor receives absolute file paths.
        Files.walkFileTree(Paths.get(importFolder.getAbsolutePath()), messageFileVisitor);
    }

    private void importMessagesFile(File messagesFile) throws Exception {
        log.info("starting archive import for forecasterNotes file:" + messagesFile.getAbsolutePath());
        ForecasterNotesMessagesParser.parse(messagesFile, dataStore);
    }
}
