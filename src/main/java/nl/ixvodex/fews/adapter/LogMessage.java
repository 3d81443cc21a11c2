/*
 * Writes level-tagged, tab-separated lines to a log file, and filters debug and info lines by a
 * level fixed when the file is opened. The String and default-level overloads of initLogFile all
 * lead to the File overload, which does the work. Until a writer exists, setMessage and every
 * level method drop their output without error. Each line is flushed at once, so the file stays
 * current even if the program stops early.
 */
package nl.ixvodex.fews.adapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

public class LogMessage {
    /**
     * Stays null if initialisation is skipped or fails, and every write and close checks for that.
     */
    private PrintWriter printWriter = null;
    /**
     * At 0 only warn, error, fatal and untagged lines are logged, 1 adds info, and 2 or more adds
     * debug.
     */
    private int debugLevel = 0;

    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    private static final String WARN = "WARN";
    private static final String ERROR = "ERROR";
    private static final String FATAL = "FATAL";
    private static final String TAB = "\t";

    public void initLogFile(String logFileName, int debugLevel) {
        if (logFileName == null) return;
        if (logFileName.equalsIgnoreCase("")) return;

        File logFile = new File(logFileName);
        initLogFile(logFile, debugLevel);
    }

    public void initLogFile(String logFileName) {
        initLogFile(logFileName, 0);
    }

    public void initLogFile(File logFile) {
        initLogFile(logFile, 0);
    }

    public void initLogFile(File logFile, int debugLevel) {
        if (logFile == null) return;

        // Any existing log is deleted, so each run starts with a fresh file.
        if (logFile.exists()) logFile.delete();

        if (debugLevel < 0) debugLevel = 0;
        this.debugLevel = debugLevel;

        try {
            // Initialise print writer
            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
        } catch (Exception e) {
            System.out.println("Could not initialise log file <" + logFile.getName() + ">"+ExceptionUtils.getMessage(e));
        }
    }

    public void setDebugMessage(String msg) {
        if (debugLevel > 1) setMessage(DEBUG + TAB + msg);
    }

    public void setInfoMessage(String msg) {
        if (debugLevel > 0) setMessage(INFO + TAB + msg);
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

    public void setMessage(String msg) {
        if (printWriter == null) return;

        printWriter.println(msg);
        printWriter.flush();
    }

    public void closeLog() {
        if (printWriter == null) return;

        printWriter.close();
    }
}
