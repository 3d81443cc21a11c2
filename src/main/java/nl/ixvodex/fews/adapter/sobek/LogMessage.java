package nl.ixvodex.fews.adapter.sobek;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

/**
 * Plain text log writer. Until a file has been opened successfully, every message is dropped
 * without an error.
 */
public class LogMessage {
    private PrintWriter file = null;
    private int debugLevel = 0;

    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    private static final String WARN = "WARN";
    private static final String ERROR = "ERROR";
    private static final String FATAL = "FATAL";

    private static final String TAB = "\t";

    /**
     * Initialize the log.
     * @param fileName file name with log
     * @param debugLevel debug level. 0 = no info or debug messages 1 = info 2= debug
     */
    public void initLogFile(String fileName, int debugLevel) {
        if (fileName == null ) return;
        // An empty name also leaves the log unopened, so later messages are dropped.
        if (fileName.equalsIgnoreCase("")) return;
        initLogFile(new File(fileName), debugLevel);
    }

    /**
     * Initialize the log file.
     *
     * @param fileName file name with log
     */
    public void initLogFile(String fileName) {
        initLogFile(fileName, 0);
    }
    
    /**
     * Initialize the log file.
     *
     * @param file log file
     */
    public void initLogFile(File file){
        initLogFile(file,0);
    }

    /**
     * Initialize the log file.
     *
     * @param file file with log
     * @param debugLevel debug level. 0 = no info or debug messages 1 = info 2= debug
     */
    public void initLogFile(File file,int debugLevel) {
        if (file == null) return;

        //if log file already exist then delete it
        if (file.exists()) {
            // Removes any log from an earlier run so each run starts with a new file.
            file.delete();
        }
        // Negative levels are set to 0, which logs only warn, error and fatal messages.
        if (debugLevel < 0){
            debugLevel = 0;
        }
        this.debugLevel = debugLevel;
        try {
            this.file = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        } catch (Exception e) {
            // Reported on standard output only. The file stays null and later messages are
            // discarded rather than raising an error.
            System.out.println("Could not initialise log file <" + file.getName() + ">" + ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Write debug message to log.
     *
     * @param message debug message
     */
    public void setDebugMessage(String message) {
        // Debug messages need level 2 or higher; info messages need level 1 or higher.
        if (debugLevel > 1) {
            setMessage(DEBUG + TAB + message);
        }
    }

    /**
     * Write info message to log.
     *
     * @param message info message
     */
    public void setInfoMessage(String message) {
        if (debugLevel > 0) {
            setMessage(INFO + TAB + message);
        }
    }

    /**
     * Write error message to log.
     *
     * @param message error message
     */
    public void setErrorMessage(String message) {
        setMessage(ERROR + TAB + message);
    }

    /**
     * Write fatal message to log.
     *
     * @param message fatal message
     */
    public void setFatalMessage(String message) {
        setMessage(FATAL + TAB + message);
    }

    /**
     * Write warn message to log.
     *
     * @param message warn message
     */
    public void setWarnMessage(String message) {
        setMessage(WARN + TAB + message);
    }

    /**
     * Write message to log.
     *
     * @param message message
     */
    public void setMessage(String message) {
        if (file == null) return;
        file.println(message);
        // Flushed after every line so the log is complete even if the process ends without
        // closeLog.
        file.flush();
    }

    /**
     * Close the log file.
     */
    public void closeLog(){
        if (file == null) return;
        // file is not reset to null, so later writes go to a closed PrintWriter, which ignores
        // them.
        file.close();
    }
}
