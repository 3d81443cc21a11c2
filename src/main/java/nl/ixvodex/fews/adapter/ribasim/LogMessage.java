package nl.ixvodex.fews.adapter.ribasim;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Plain-text log writer. Until a log file is opened, every message is silently dropped.
 */
public class LogMessage {
    
    private PrintWriter writer = null;
    private int debugLevel = 0;
    
    private final static String DEBUG = "DEBUG";
    private final static String INFO = "INFO";
    private final static String WARN = "WARN";
    private final static String ERROR = "ERROR";
    private final static String FATAL = "FATAL";
    private final static String TAB = "\t";
    
    public LogMessage() {
        
    }
       
    /**
     * Initialise the log file
     * @param logName : the name of the log file
     * @param debugLevel : the debug level
     */
    public void initLogFile(String logName, int debugLevel) {
        
        // A null or empty name leaves the writer unset, so later messages go nowhere.
        if (logName == null) {
            return;
        }
        if (logName.equalsIgnoreCase("")) {
            return;
        }
        File logFile = new File(logName);
        initLogFile(logFile, debugLevel);
    }
    
    public void initLogFile(String logName) {
        initLogFile(logName,0);
    }
    
    public void initLogFile(File logFile) {
        initLogFile(logFile, 0);
    }
    
    public void initLogFile(File logFile, int debugLevel) {
        
        if (logFile == null) {
            return;
        }
        
        // Each run starts a fresh log instead of appending to a previous one.
        if (logFile.exists()) {
            logFile.delete();
        }
        
        // Negative levels count as 0, which writes only error, warning, fatal and plain messages.
        if (debugLevel < 0) {
            debugLevel = 0;
        }
        
        this.debugLevel = debugLevel;
        
        // If opening fails, the writer stays null and all later messages are dropped; the cause
        // goes only to standard output.
        try {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
        }
        catch(Exception e) {
            System.out.println("Could not initialise log file <" 
                    +logFile.getName()+">" +nl.ixvodex.util.ExceptionUtils.getMessage(e));
        }           
    }
    
    /**
     * write a debug message
     * @param msg : a message
     */
    public void setDebugMessage(String msg) {
        // Debug lines need level 2 or higher.
        if (debugLevel > 1) {
        setMessage(DEBUG+TAB+msg);
        }
    }
    
    
    /**
     * write a info message
     * @param msg : a message
     */
    public void setInfoMessage(String msg) {
        // Info lines need level 1 or higher. Errors, warnings and fatals are always written.
        if (debugLevel > 0) {
        setMessage(INFO+TAB+msg);
        }
    }
   
    /**
     * write an error message
     * @param msg : a message
     */
    public void setErrorMessage(String msg) {
        setMessage(ERROR+TAB+msg);
    }
    
    /**
     * write a fatal message
     * @param msg : a message
     */
    public void setFatalMessage(String msg) {
        setMessage(FATAL+TAB+msg);
    }
   
    /**
     * write a warning message
     * @param msg : a message
     */
    public void setWarnMessage(String msg) {
        setMessage(WARN+TAB+msg);
    }
   
    /**
     * write a message to the message file. The message is flushed onto the file
     * writer and then flushed on the disk.
     * @param msg : a message
     */
    public void setMessage(String msg) {
        // Callers need no null check, because a log that was never opened is a no-op.
        if (writer == null) {
            return;
        }
        writer.println(msg);
        // Flushing every line keeps the log complete even if the process ends abruptly.
        writer.flush();
    }
   
    /**
     * Close the message writer
     */
    public void closeLog() {
        if (writer == null) {
            return;
        }
        writer.close();
    }
}
