package nl.ixvodex.fews.adapter.piFileGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

/**Wrapper class for handling log files*/
public class LogMessage {
    private PrintWriter printWriter = null;
    private int debugLevel = 0;

    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    private static final String WARN = "WARN";
    private static final String ERROR= "ERROR";
    private static final String FATAL = "FATAL";
    private static final String TAB = "\t";

    /**
     * A null or empty name leaves the writer unset, so every later message is dropped.
     */
    public void initLogFile( String fileName , int debugLevel ){
        if( fileName == null) return;
        if( fileName.equalsIgnoreCase("") ) return;
        initLogFile(new File( fileName ), debugLevel );
    }
    
    public void initLogFile( String fileName ){
    	initLogFile(  fileName , 0);
    }
    
    public void initLogFile( File file ){
    	initLogFile( file, 0);
    }

    public void initLogFile( File file, int debugLevel ){

        if( file == null ) return;

        // Any existing log is deleted, so each run starts a fresh file rather than appending.
        if (file.exists()) {
            file.delete();
        }

        // Negative levels are clamped to 0, which writes only warn, error, fatal and plain
        // messages.
        if( debugLevel < 0 ) debugLevel = 0;
        this.debugLevel = debugLevel;

        try {
            printWriter = new PrintWriter( new BufferedWriter(new FileWriter( file )) );
        }   catch ( Exception e) {
            System.out.println("Could not initialise log file <" + file.getName()+ ">" + ExceptionUtils.getMessage(e) );
        }

    }
    public void setDebugMessage(String message) {
        // Debug lines need level 2 or higher; info lines need level 1 or higher.
        if( debugLevel > 1 )
            setMessage(DEBUG+TAB+message);
    }

    public void setInfoMessage(String message) {
        if( debugLevel > 0 )
            setMessage(INFO+TAB+message);
    }

    public void setErrorMessage(String message) {
        setMessage(ERROR+TAB+message);
    }

    public void setFatalMessage(String message) {
        setMessage(FATAL+TAB+message);
    }

    public void setWarnMessage(String message) {
        setMessage(WARN+TAB+message);
    }

    public void setMessage(String message) {
        if( printWriter == null ) return;
        // Each line is flushed so the file stays complete even if the process ends without
        // closeLog.
        printWriter.println( message );
        printWriter.flush();
    }

    public void closeLog(){
        if( printWriter == null ) return;
        printWriter.close();
    }

}
