package nl.ixvodex.fews.adapter.synhp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

/**
 * This class writes log file in DELFT-FEWS adapter style.
 */
public class LogMessage {
    /**
     * Null until a log file is opened. While null, every message is dropped.
     */
    private PrintWriter printWriter;
    /**
     * Level = 0: Only errors, warnings and fatal messages are written to the log file.
     * Level = 1: Informational messages are written to the log file as well.
     * Level = 2: Debug messages are written to the log file as well.
     */
    private int debugLevel;

    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    private static final String WARN = "WARN";
    private static final String ERROR = "ERROR";
    private static final String FATAL = "FATAL";
    private static final String TAB = "\t";

    /**
     * Default constructor.
     */
    public LogMessage() {
        printWriter = null;
        debugLevel = 0;
    }

    /**
     * Method for creating log file and setting message with an appropriate debug level.
     *
     * @param logFileName file name of the log file.
     * @param debugLevel  is the level defining which messages should be written to log,
     *                    i.e. 0, 1 or 2. The higher the debugLevel the more detailed
     *                    messages are written to the log file.
     */
    public void initLogFile(String logFileName, int debugLevel) {
        if (logFileName == null) return;
        // An empty name is treated like null: no file is opened and the debug level is left
        // unchanged.
        if (logFileName.equalsIgnoreCase("")) return;

        File logFile = new File(logFileName);
        initLogFile(logFile, debugLevel);
    }

    /**
     * Method for creating log file with default debugLevel.
     *
     * @param logFileName file name of the log file.
     */
    public void initLogFile(String logFileName) {
        initLogFile(logFileName, 0);
    }

    /**
     * Method for creating log file with default debugLevel.
     *
     * @param logFile the log file.
     */
    public void initLogFile(File logFile) {
        initLogFile(logFile, 0);
    }

    /**
     * Method for initialisation of a new log file and setting debugLevel.
     * Existing log will be overwritten. Does nothing if logFile is null.
     *
     * @param logFile    is an instance of a File class.
     * @param debugLevel is the level defining which messages should be written to log,
     *                   i.e. 0, 1 or 2. The higher the debugLevel the more detailed
     *                   messages are written to the log file.
     */
    public void initLogFile(File logFile, int debugLevel) {

        if (logFile == null) return;

        if (logFile.exists()) {
            logFile.delete();
        }

        // Negative levels clamp to 0. Levels above 2 behave like 2, since only > 0 and > 1 are
        // tested.
        if (debugLevel < 0)
            debugLevel = 0;
        // The level is stored before opening, so it applies even if the file cannot be opened.
        this.debugLevel = debugLevel;

        try {
            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
        } catch (Exception e) {
            // Failure is reported on standard output only and is not rethrown. printWriter keeps
            // its previous value.
            System.out.println("Could not initialise log file <"
                    + logFile.getName() + ">" + ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Method for writing a debug message.
     */
    public void setDebugMessage(String message) {
        // Debug needs level 2 or higher and info needs 1 or higher. Warn, error and fatal are
        // always written.
        if (debugLevel > 1)
            setMessage(DEBUG + TAB + message);
    }

    /**
     * Method for writing an information message.
     */
    public void setInfoMessage(String message) {
        if (debugLevel > 0)
            setMessage(INFO + TAB + message);
    }

    /**
     * Method for writing an error message.
     */
    public void setErrorMessage(String message) {
        setMessage(ERROR + TAB + message);
    }

    /**
     * Method for writing a fatal message.
     */
    public void setFatalMessage(String message) {
        setMessage(FATAL + TAB + message);
    }

    /**
     * Method for writing a warning message.
     */
    public void setWarnMessage(String message) {
        setMessage(WARN + TAB + message);
    }

    /**
     * Method for writing a message into log file.
     */
    public void setMessage(String message) {
        if (printWriter == null) return;

        printWriter.println(message);
        // Flushing after each message keeps the log complete up to its last line even if the
        // process stops abruptly.
        printWriter.flush();
    }

    /**
     * Method for closing log file.
     */
    public void closeLog() {
        if (printWriter == null) return;
        printWriter.close();
    }
}
