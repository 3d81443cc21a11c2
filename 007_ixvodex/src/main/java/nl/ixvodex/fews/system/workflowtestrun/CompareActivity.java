package nl.ixvodex.fews.system.workflowtestrun;

import java.io.File;
import java.nio.charset.Charset;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;

/**
 * Compares two text files line by line and throws on the first pair of lines that differ.
 */
public class CompareActivity implements Activity {

    private File thisFile;
    private File thatFile;

    public CompareActivity(String thisFileName, String thatFileName) {
        thisFile = new File(thisFileName);
        thatFile = new File(thatFileName);
    }

    @Override
    public void run() throws WorkflowTestRunException {
        try (LineReader thisReader = new LineReader(thisFile, Charset.defaultCharset())) {
            try (LineReader thatReader = new LineReader(thatFile, Charset.defaultCharset())) {
                String thisLine;
                String thatLine;
                do {
                    thisLine = thisReader.readLine();
                    thatLine = thatReader.readLine();
                    // The loop stops as soon as either file runs out of lines. The remaining lines
                    // of the longer file are never compared, so a file passes if it matches the
                    // start of the other one.
                    if (thisLine != null && thatLine != null) {
                        // The first character of each line is skipped. An empty line makes
                        // substring(1) throw, and that ends up as a WorkflowTestRunException.
                        if (!TextUtils.equals(thisLine.substring(1), thatLine.substring(1))) {
                            throw new FilesNotIdenticalException(String.format("Files: %s and %s are not identical. Expected: %s Found %s.", thisFile.getAbsolutePath(), thatFile.getAbsolutePath(), thisLine, thatLine));
                        }
                    }
                } while (thisLine != null && thatLine != null);
            }
        } catch (Exception e) {
            // This also wraps FilesNotIdenticalException, so callers only ever see
            // WorkflowTestRunException, with the mismatch as its cause.
            throw new WorkflowTestRunException("Error comparing: " + thisFile.getAbsolutePath() + " and " + thatFile.getAbsolutePath(), e);
        }
    }
}
