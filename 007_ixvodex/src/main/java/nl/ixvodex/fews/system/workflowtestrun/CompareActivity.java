package nl.ixvodex.fews.system.workflowtestrun;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Objects;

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
                    // When only one file has run out of lines, the null line differs from the
                    // other file's line, so files of different length are reported as not identical.
                    if (thisLine != null || thatLine != null) {
                        // Whole lines are compared, including empty lines.
                        if (!Objects.equals(thisLine, thatLine)) {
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
