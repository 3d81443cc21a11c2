/*
 * Compares two files line by line with Diff. Any difference becomes a FilesNotIdenticalException,
 * and a read error or an oversized file becomes a plain WorkflowTestRunException.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.File;

public class CompareActivity implements Activity {
    private File thisFile;
    private File thatFile;

    public CompareActivity(final String thisFile, final String thatFile) {
        this.thisFile = new File(thisFile);
        this.thatFile = new File(thatFile);
    }

    /**
     * @throws WorkflowTestRunException if compare fails
     */
    @Override
    public void run() throws WorkflowTestRunException {

        // A new Diff is made on each run because Diff only ever sets its identical flag to true
        // and never clears it. Reusing one instance could hide a later difference.
        final Diff d = new Diff();
        try {
            d.doDiff(thisFile.getAbsolutePath(), thatFile.getAbsolutePath());
        } catch (DiffException e) {
            throw new WorkflowTestRunException("Error comparing: " + thisFile.getAbsolutePath() + " and " + thatFile.getAbsolutePath(), e);
        }
        if (!d.isFilesRIdentical()){
             throw new FilesNotIdenticalException("Files: " + thisFile.getAbsolutePath() + " and " + thatFile.getAbsolutePath() + " are not identical");
        }
    }
}
