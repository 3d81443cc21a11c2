/*
 * Writes tab-separated, level-prefixed lines to a file and filters debug and info lines by a
 * numeric level set when the file is opened. initLogFile must be called first, because until it
 * succeeds every message is dropped without notice. closeLog ends writing.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

/**
 * Writes level-prefixed messages to a log file.
 */
public class LogMessage {
    private PrintWriter printWriter;
    private int debugLevel;

    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    private static final String WARN = "WARN";
    private static final String ERROR = "ERROR";
    private static final String FATAL = "FATAL";
    private static final String TAB = "\t";


    public LogMessage() {
        printWriter = null;
        debugLevel = 0;
    }

    /**
     * A null or empty name returns without changing the current writer or level.
     */
    public void initLogFile(String logFileName, int debugLevel) {
        if (logFileName == null) {
            return;
        } else if (logFileName.equalsIgnoreCase("")) {
            return;
        } else {
            initLogFile(new File(logFileName), debugLevel);
        }
    }

    public void initLogFile(String logFileName) {
        initLogFile(logFileName, 0);
    }

    public void initLogFile(File logFile) {
        initLogFile(logFile, 0);
    }

    /**
     * Deletes any existing file so each log starts empty, and clamps a negative level to 0; if
     * opening fails, the error goes to standard output and the previous writer, possibly null,
     * stays in place.
     */
    public void initLogFile(File logFile, int debugLevel) {
        if (logFile == null) {
            return;
        }

        if (logFile.exists()) {
            logFile.delete();
        }

        if (debugLevel < 0) {
            debugLevel = 0;
        }
        this.debugLevel = debugLevel;

        try {
           this.printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
        } catch (Exception e) {
            System.out.println("Could not initialise log file <" + logFile.getName() + ">" + ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Debug lines need level 2 or more and info lines level 1 or more; warn, error and fatal lines
     * are written whenever a file is open.
     */
    public void setDebugMessage(String log) {
        if (debugLevel > 1) {
            setMessage(DEBUG + TAB + log);
        }
    }

    public void setInfoMessage(String log) {
        if (debugLevel > 0) {
            setMessage(INFO + TAB + log);
        }
    }

    public void setErrorMessage(String log) {
        setMessage(ERROR + TAB + log);
    }

    public void setFatalMessage(String log) {
        setMessage(FATAL + TAB + log);
    }

    public void setWarnMessage(String log) {
        setMessage(WARN + TAB + log);
    }


    /**
     * Flushes after each line, so content reaches the file even if closeLog is never called.
     */
    public void setMessage(String log) {
        if (this.printWriter == null) {
            return;
        }
        this.printWriter.println(log);
        this.printWriter.flush();
    }

    public void closeLog() {
        if (this.printWriter == null) {
            return;
        }
        this.printWriter.close();
    }

}
