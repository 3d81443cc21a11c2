package nl.ixvodex.fews.adapter.pcraster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

/**
 * Plain text log; messages are dropped until initLogFile opens a file.
 */
public class LogMessage {

    private PrintWriter printWriter = null;
    /**
     * At 0, only error, warn, fatal and plain messages are written. 1 adds info, and 2 or more
     * adds debug.
     */
    private int debugLevel = 0;
    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    private static final String WARN = "WARN";
    private static final String ERROR = "ERROR";
    private static final String FATAL = "FATAL";
    private static final String TAB = "\t";

    public LogMessage() {
    }

    /**
     * A null or empty path leaves logging off.
     */
    public void initLogFile(String filePath, int debugLevel) {
        if (filePath == null)
            return;
        if (filePath.equalsIgnoreCase(""))
            return;
        initLogFile(new File(filePath), debugLevel);
    }

    public void initLogFile(String filePath) {
        initLogFile(filePath, 0);
    }

    public void initLogFile(File fileObject) {
        initLogFile(fileObject, 0);
    }

    /**
     * Any existing file is replaced and a negative level becomes 0. If the file cannot be opened,
     * the writer stays null and every message is dropped.
     */
    public void initLogFile(File fileObject, int debugLevel) {
        if (fileObject == null)
            return;
        if (fileObject.exists())
            fileObject.delete();
        if (debugLevel < 0)
            debugLevel = 0;

        this.debugLevel = debugLevel;
        try {
            this.printWriter = new PrintWriter(new BufferedWriter(new FileWriter(fileObject)));
        } catch (Exception ex) {
            System.out.println(
                    "Could not initialise log file <"
                            + fileObject.getName() + ">" + ExceptionUtils.getMessage(ex));
        }
    }

    public void setDebugMessage(String msg) {
        if (this.debugLevel > 1)
            setMessage(DEBUG + TAB + msg);
    }

    public void setInfoMessage(String msg) {
        if (this.debugLevel > 0)
            setMessage(INFO + TAB + msg);
    }

    public void setErrorMessage(String msg) {
        setMessage(ERROR + TAB + msg);
    }

    public void setFatalMessage(String msg) {
        setMessage(FATAL + TAB + msg);
    }

    public void setWarnMessage(String msg) {
        setMessage(WARN + TAB + msg);
    }

    /**
     * Flushed per line so the log holds everything up to an abrupt exit.
     */
    public void setMessage(String msg) {
        if (printWriter == null)
            return;
        printWriter.println(msg);
        printWriter.flush();
    }

    public void closeLog() {
        if (printWriter == null)
            return;
        printWriter.close();
    }
}
