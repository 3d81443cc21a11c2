/*
 * Writes leveled log lines to one file through a PrintWriter that an initLogFile overload must
 * open first. Until then, or if opening fails, every message is silently dropped. The string and
 * one-argument overloads all lead to initLogFile(File,int), which also sets the level that gates
 * debug and info output. Each line is prefixed with its level name and a tab, then flushed at
 * once.
 */
package nl.ixvodex.overtopping;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

public class LogMessage {
	
	private PrintWriter printWriter = null;
	/**
	 * At 0 only warn, error and fatal lines are written; 1 adds info; 2 or more adds debug.
	 */
	private int debugLevel = 0;
	
    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    private static final String WARN = "WARN";
    private static final String ERROR = "ERROR";
    private static final String FATAL = "FATAL";

	
    private static final String TAB = "\t";

    
	/**
	 * A null or empty name returns at once and leaves the current writer and level untouched.
	 */
	public void initLogFile(String logFileName,int debugLevel){
		
		if(logFileName == null){
			return;
		}
		if(logFileName.equalsIgnoreCase("")){
			return;
		}
		File logFile = new File(logFileName);
		this.initLogFile(logFile,debugLevel);
		
	}
	
	public void initLogFile(String logFileName){
		
		this.initLogFile(logFileName,0);
		
	}
	
	public void initLogFile(final File logFile){
		
		this.initLogFile(logFile,0);
		
	
	}
	
	public void initLogFile(final File logFile,int debugLevel){
		
		if (logFile == null) return;
		// Reinitialising closes the previous file before the new one is opened.
		if (this.printWriter != null) {
			this.printWriter.close();
			this.printWriter = null;
		}
		if (logFile.exists()) {
			logFile.delete();
		}
		
		if(debugLevel<0){
			debugLevel = 0;
		}
		
		this.debugLevel = debugLevel;
		
		try {
			this.printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
		}catch(Exception e){
			System.out.println("Could not initialise log file <" + logFile.getName() + ">" + ExceptionUtils.getMessage(e));
		}
	
	}
	
	public void setDebugMessage(String msg){
		
		if(this.debugLevel > 1){
			this.setMessage(DEBUG + TAB + msg);	
		}
	}
	
	public void setInfoMessage(String msg){
		
		if(this.debugLevel > 0){
			this.setMessage(INFO + TAB + msg);
		}
	}
	
	public void setErrorMessage(String msg){
		
		this.setMessage(ERROR + TAB + msg);
	}
	
	public void setFatalMessage(String msg){
		
		this.setMessage(FATAL + TAB + msg);	
	}
	
	public void setWarnMessage(String msg){
		
		this.setMessage(WARN + TAB + msg);	
	}
	
	public void setMessage(String msg){
		
		if(this.printWriter == null){
			return;
		}
		
		this.printWriter.println(msg);
		// Flushing each line keeps the file current if the process stops without calling closeLog.
		this.printWriter.flush();
	}
	
	public void closeLog(){
		
		if(this.printWriter == null){
			return;
		}
		this.printWriter.close();
	
	}

}
