/*
 * Copies each file whose name matches a wildcard pattern from a source directory into a
 * destination directory, keeping its name. The constructor resolves both directories and checks
 * that they exist. The copying happens later, in run.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.util.FileUtils;

/**
 * Copies from the source to the destination using filenames with wildcards (* and ?).
 */
public class CopyActivity implements Activity {

    private String source;
    private String destination;
    private File sourceDir;
    private File destDir;

    public CopyActivity(final String source, final String destination) throws WorkflowTestRunException {
        this.source = source;
        this.destination = destination;

        File fullPath = new File(this.source);
        if (!fullPath.isDirectory()) {
            sourceDir = fullPath.getAbsoluteFile().getParentFile();
        } else {
            sourceDir = fullPath;
        }
        if (!this.sourceDir.exists()) {
            throw new WorkflowTestRunException("Source directory " + this.sourceDir + " for copy activity does not exist.");
        }
        // The destination is resolved the same way. A path that is not an existing directory only
        // names its parent as the target, and files keep their own names there.
        fullPath = new File(this.destination);
        if (!fullPath.isDirectory()) {
            destDir = fullPath.getAbsoluteFile().getParentFile();
        } else {
            destDir = fullPath;
        }

        if (!destDir.exists()) {
            throw new WorkflowTestRunException("Destination directory " + this.destDir + " for copy activity does not exist.");
        }
    }


    /**
     * @throws WorkflowTestRunException if copy fails
     */
    @Override
    public void run() throws WorkflowTestRunException {

        // The filter is built from the whole source string, not just its name part. The first
        // failed copy stops the loop, and files copied before it stay in place.
        final WildcardFileFilter fileFilter = new WildcardFileFilter(source);
        final File[] files = this.sourceDir.listFiles(fileFilter);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            final File destFile = new File(destDir, file.getName());
            try {
                FileUtils.copy(file, destFile);
            } catch (IOException e) {
                throw new WorkflowTestRunException("Cannot copy files", e);
            }
        }
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CopyActivity:\n");
        sb.append(source + "\n");
        sb.append(destination + "\n");
        return sb.toString();
    }

    public File getSourceDir() {
        return sourceDir;
    }
}
