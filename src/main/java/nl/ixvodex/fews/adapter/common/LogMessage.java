package nl.ixvodex.fews.adapter.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

/**
 *
 * This class will print messages to a log file.
 * The debug messages will only be printed if the debug level is set >=2
 *
 */
public class LogMessage
{
    private PrintWriter printWriter = null;
    /**
     * 0 writes only error, warn, fatal and plain messages. 1 adds info, and 2 or higher adds
     * debug.
     */
    private int debugLevel = 0;

    private static final  String DEBUG = "DEBUG";
    private static final  String INFO = "INFO";
    private static final  String WARN = "WARN";
    private static final  String ERROR = "ERROR";
    private static final  String FATAL = "FATAL";
    private static final  String TAB = "\t";


    public LogMessage()
    {
    }

    /**
     * Initializes the log file.
     */
    public void initLogFile(String log_file, int debug_level)
    {
       
    		// A null or empty name leaves printWriter null, so all messages are dropped without
    		// error.
    		if (log_file == null)
            return;
        if(log_file.equalsIgnoreCase(""))
            return;
        
    	this.initLogFile(new File(log_file), debug_level);
    }
    
    public void initLogFile(String log_file)
    {
        this.initLogFile(log_file,0);
    }
    
    public void initLogFile(File file)
    {
        this.initLogFile(file,0);
    }
    
    public void initLogFile(File file, int debug_level)
    {
    	if(file==null)
            return;
        
    	// Any existing log is removed, so each run starts with a fresh file.
    	if (file.exists())
    		file.delete();
    	
        if(debug_level<0)debug_level=0;
        debugLevel = debug_level;
        
        // On failure the reason goes only to standard output; printWriter stays null and later
        // messages are dropped.
        try {
            printWriter = new PrintWriter(new BufferedWriter (new FileWriter(file)));
        } catch (Exception e) {
            System.out.println("Could not initialise log file <"+file.getName()+">"+ExceptionUtils.getMessage(e));
        }        
    }

   
    /**
     *
     * setDebugMessage writes a debug message (when debug level is set to 2 or higher) to the log.
     * @param msg
     */
    public void setDebugMessage(String msg)
    {
        if (debugLevel>1)
            setMessage(DEBUG+TAB+msg);
    }
    
    
    /**
     *
     * setInfoMessage writes a Info message (when debug level is set to 1 or higher) to the log.
     * @param msg
     */
    public void setInfoMessage(String msg)
    {
        if (debugLevel>0)
            setMessage(INFO+TAB+msg);
    }
    
    
    /**
     *
     * setErrorMessage writes a ERROR message to the log
     * @param msg
     */
    public void setErrorMessage(String msg)
    {
        setMessage(ERROR+TAB+msg);
    }
    
    /**
     *
     * setFatalMessage writes a FATAL messag to the log
     * @param msg
     */
    public void setFatalMessage(String msg)
    {
        setMessage(FATAL+TAB+msg);
    }
    
    
    /**
     *
     * setWarnMessage writes a Warning message to the log
     * @param msg
     */
    public void setWarnMessage(String msg)
    {
        setMessage(WARN+TAB+msg);
    }
    
    
    /**
     *
     * setMessage writes a message to the log
     * @param msg
     */
    public void setMessage(String msg)
    {
        if(printWriter==null) return;
        printWriter.println(msg);
        // Flushed after every message so the file holds everything logged so far even if closeLog
        // is never reached.
        printWriter.flush();
    }


    public void closeLog()
    {
        if(printWriter==null) return;
        printWriter.close();
    }
}
