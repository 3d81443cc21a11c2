package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

/**
 * Writes "LEVEL<TAB>message" lines to one file. Until a file is opened, every message is dropped.
 */
public class LogMessage {
    private PrintWriter printWriter = null;
    private int debugLevel = 0;
    private final static String DEBUG = "DEBUG";
    private final static String INFO = "INFO";
    private final static String WARN = "WARN";
    private final static String ERROR = "ERROR";
    private final static String FATAL = "FATAL";
    private final static String TAB = "\t";


    public void initLogFile(String file, int level) {
        if (file == null) {
            return;
        }
        // An empty name is treated like null, and no file is opened.
        if (file.equalsIgnoreCase("")) {
            return;
        }
        initLogFile(new File(file), level);
    }

    public void initLogFile(String inputFile) {
        initLogFile(inputFile, 0);
    }

    public void initLogFile(File inputFile) {
        initLogFile(inputFile, 0);
    }

    public void initLogFile(File inputFile, int level) {
        if (inputFile == null) {
            return;
        }
        // An existing file is removed so each run starts a new log.
        if (inputFile.exists()) {
            inputFile.delete();
        }
        if (level < 0) {
            level = 0;
        }
        debugLevel = level;
        try {
            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(inputFile)));
        }
        catch (Exception ex) {
            // printWriter stays null here, so later messages are dropped.
            System.out.println("Could not initialise log file <" +
                               inputFile.getName() + ">" +
                               ExceptionUtils.getMessage(ex));
        }
    }

    public void setDebugMessage(String message) {
        // Debug messages need level 2 or more, and info needs 1 or more. Warn, error and fatal
        // messages are always written.
        if (debugLevel > 1) {
            setMessage(DEBUG + TAB + message);
        }
    }

    public void setInfoMessage(String message) {
        if (debugLevel > 0) {
            setMessage(INFO + TAB + message);
        }
    }

    public void setErrorMessage(String message) {
        setMessage(ERROR + TAB + message);
    }

    public void setFatalMessage(String message) {
        setMessage(FATAL + TAB + message);
    }

    public void setWarnMessage(String message) {
        setMessage(WARN + TAB + message);
    }

    public void setMessage(String message) {
        if (printWriter == null) {
            return;
        }
        printWriter.println(message);
        // Flushing after every message keeps the file complete even if closeLog is never called.
        printWriter.flush();
    }

    public void closeLog() {
        if (printWriter == null) {
            return;
        }
        printWriter.close();
    }
}
