/*
 * Copies files from a source path into a destination directory when the activity runs. The source
 * may be a wildcard pattern, a directory or a single file. The constructor only stores the two
 * path strings. The run method resolves them into a source directory, a file filter and a target
 * directory, then copies each matching file under its own name.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Logger;

public class CopyActivity implements Activity {

    @SuppressWarnings("MagicNumber")
    private static final Logger log = Logger.getLogger(CopyActivity.class);
    /**
     * Path strings as given to the constructor; they are turned into files only when run is
     * called.
     */
    private String source;
    private String destination;
    private File sourceDir;
    private File destDir;
    private FileFilter fileFilter;

    public CopyActivity(String src, String dest) throws WorkflowTestRunException {
        this.source = src;
        this.destination = dest;
    }

    /**
     * Sets sourceDir, fileFilter and destDir from the stored paths, and creates the destination
     * directory if it is missing.
     */
    private void prepare(String sourceFile) throws WorkflowTestRunException {
        File file = new File(sourceFile);
        if (FileUtils.containsWildcard(file)) {
            sourceDir = file.getAbsoluteFile().getParentFile();
            fileFilter = new WildcardFileFilter(file.getName());
        } else {
            if (file.isDirectory()) {
                sourceDir = file;
                // A directory source copies every visible file directly inside it, but not its
                // subdirectories.
                fileFilter = FileUtils.ALL_VISIBLE_FILES_EXCLUDING_DIRS;
            } else if (file.isFile()) {
                sourceDir = file.getAbsoluteFile().getParentFile();
                fileFilter = new WildcardFileFilter(file.getName());
            } else {
                // A path that does not exist leaves sourceDir pointing at itself, so the existence
                // check below throws.
                assert !file.exists();
                sourceDir = file;
            }
        }
        if (!sourceDir.exists()) {
            throw new WorkflowTestRunException("Source directory " + sourceDir + " for copy activity does not exist.");
        }
        File dest = new File(destination);
        // Anything that is not an existing directory is treated as a target file path, and only
        // its parent directory is used. Copied files always keep their source names.
        if (!dest.isDirectory()) {
            destDir = dest.getAbsoluteFile().getParentFile();
        } else {
            destDir = dest;
        }
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new WorkflowTestRunException("Destination directory " + destDir + " for copy activity does not exist.");
        }
    }


    @Override
    public void run() throws WorkflowTestRunException {
        // Paths are resolved here rather than in the constructor, so files created by earlier
        // activities in the same test run are found.
        prepare(source);
        final File[] list = sourceDir.listFiles(fileFilter);
        for (final File file : list) {
            File dest = new File(destDir, file.getName());
            try {
                FileUtils.copy(file, dest);
            } catch (IOException e) {
                throw new WorkflowTestRunException("Cannot copy files", e);
            }
        }
    }

    @Override
    public String toString() {
        return "CopyActivity:" + "\n" +
               source + "\n" +
               destination + "\n";
    }
}
