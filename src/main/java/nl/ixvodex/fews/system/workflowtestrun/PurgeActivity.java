/*
 * Deletes each file in a directory whose name matches a wildcard pattern. The constructor resolves
 * the directory and checks that it exists, and run does the deleting.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.File;

import nl.ixvodex.fews.util.WildcardFileFilter;

/**
 * Deletes all files that match the given filename (incl wildcards).
 */
public class PurgeActivity implements Activity {

    private String filter;
    private File parentDir;

    public PurgeActivity(final String filter) throws WorkflowTestRunException {
        this.filter = filter;

        File fullPath = new File(this.filter);
        // A filter that is not an existing directory is treated as a path pattern, and its parent
        // is used. A bare name such as *.tmp has no parent, so the parent of its absolute path,
        // the working directory, is used instead.
        if (!fullPath.isDirectory()) {
            parentDir = fullPath.getParentFile();
            if (parentDir == null) {
                parentDir = fullPath.getAbsoluteFile().getParentFile();
            }
        } else {
            parentDir = fullPath;
        }

        if (!this.parentDir.exists()) {
            throw new WorkflowTestRunException("Parent directory " + this.parentDir + " for purge activity does not exist.");
        }
    }


    @Override
    public void run() throws WorkflowTestRunException {

        final WildcardFileFilter fileFilter = new WildcardFileFilter(filter);
        final File[] files = this.parentDir.listFiles(fileFilter);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // The result of delete is not checked, so a file that cannot be removed stays and the
            // loop carries on.
            file.delete();
        }
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PurgeActivity:\n");
        sb.append(filter + "\n");
        sb.append(parentDir + "\n");
        return sb.toString();
    }

    public String getFilter() {
        return filter;
    }

    public File getParentDir() {
        return parentDir;
    }
}
