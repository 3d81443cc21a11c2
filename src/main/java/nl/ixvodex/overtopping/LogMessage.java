package nl.ixvodex.overtopping;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

/**
 * A class in which Log Message actions are captured
 *
 */
public class LogMessage {
	/**
	 * A link to the log File
	 */
	private PrintWriter printWriter = null;
	/**
	 * If equal 0 only error, warn and fatal messages will be recorded,
	 * if equal 1 info messages will be printed in addition,
	 * if equal 2 debug messages are printed in addition,
	 */
	private int debugLevel = 0;
	private static final String DEBUG = "DEBUG";
	private static final String INFO	= "INFO";
	private static final String WARN	= "WARN";
	private static final String ERROR = "ERROR";
	private static final String FATAL	= "FATAL";
	private static final String TAB	= "\t";
	
	
	/**
	 * Initialises the log file.
	 * @param fileName name of the log file
	 * @param debugLevel the debug level
	 */
	public void initLogFile(final String fileName, final int debugLevel) {
		// A null or empty name leaves logging off without creating a file.
		if (fileName == null) { return; }
		if (fileName.equalsIgnoreCase("")) { return; }
		initLogFile(new File(fileName), debugLevel);
	}
	
	/**
	 * Initialises the log file.
	 * @param fileName name of the log file
	 */
	public void initLogFile(final String fileName) {
		this.initLogFile(fileName, 0);
	}
	
	/**
	 * Initialises the log file.
	 * @param logFile the log file
	 */
	public void initLogFile(final File logFile) {
		this.initLogFile(logFile, 0);
	}
	
	
	/**
	 * Initialises the log file, replacing an existing one.
	 * @param logFile the log file
	 * @param debugLevel the debug level, negative values are treated as 0
	 */
	public void initLogFile(final File logFile, final int debugLevel) {
		if (logFile == null) { return; }
		if (printWriter != null) { printWriter.close(); printWriter = null; }
		// Deleting first makes each initialisation start from an empty file rather than extend an
		// earlier log.
		if (logFile.exists()) {	logFile.delete(); }
		int fixedDebugLevel = debugLevel;
		if (debugLevel < 0) { fixedDebugLevel = 0; }
		this.debugLevel = fixedDebugLevel;
		try {
			// On failure the message goes to standard out, and printWriter stays null, so all
			// messages are dropped.
			printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
		} catch (Exception ex) {
			System.out.println("Could not initialise log file <" + logFile.getName() + ">" + ExceptionUtils.getMessage(ex));
		}
	}

	public void setDebugMessage(final String message) {
		// Debug needs level 2 or more and info level 1 or more; warn, error and fatal are always
		// written.
		if (this.debugLevel > 1) { this.setMessage(DEBUG + TAB + message); }
	}

	public void setInfoMessage(final String message) {
		if ( this.debugLevel > 0) { this.setMessage(INFO + TAB + message); }
	}

	public void setErrorMessage(final String message) {
		this.setMessage(ERROR + TAB  + message);
	}

	public void setFatalMessage(final String message) {
		this.setMessage(FATAL + TAB  + message);
	}
	
	public void setWarnMessage(final String message) {
		this.setMessage(WARN + TAB  + message);
	}
	
	
	/**
	 * Post message to log file
	 * @param message the message to write
	 */
	public void setMessage(final String message) {
		if (printWriter == null) { return; }
		printWriter.println(message);
		// Each message is flushed at once, so the file holds everything logged so far even if
		// closeLog is never called.
		printWriter.flush();
	}
	
	/**
	 * Close log file
	 */
	public void closeLog() {
		if (printWriter == null) { return; }
		printWriter.close();
	}
}
