/*
 * Appends tab-separated, level-tagged lines to a log file, filtering debug and info messages by
 * the level given when the file is opened. initLogFile must be called first; until it succeeds the
 * writer stays null and every message is silently dropped. closeLog ends the file.
 */
package nl.ixvodex.fews.adapter.sacramento;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.ExceptionUtils;

/**
 * Can be used to write logging info to a file.
 */
public class LogMessage 
{
    private PrintWriter printWriter = null;
    /**
     * Threshold set by initLogFile; it stays 0 when no file has been opened.
     */
    private int debugLevel = 0;
    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    private static final String WARN = "WARN";
    private static final String ERROR = "ERROR";
    private static final String FATAL = "FATAL";
    private static final String TAB = "\t";

    public void initLogFile(final String fileName, final int debugLevel)
    {
        // A null or empty name leaves logging disabled.
        if(fileName == null) return;
        if(fileName.equalsIgnoreCase("")) return;

        initLogFile(new File(fileName), debugLevel);
    }
    public void initLogFile(final String fileName)
    {
        initLogFile(fileName, 0);
    }
    public void initLogFile(final File logFile)
    {
        initLogFile(logFile, 0);
    }
    /**
     * Debug level 0 logs warnings, errors and fatal messages, level 1 adds info messages,
     * level 2 and higher adds debug messages. Negative levels are treated as 0.
     */
    public void initLogFile(final File logFile, final int debugLevel)
    {
        if(logFile == null) return;
        // Any old log is deleted so each run starts with an empty file.
        if(logFile.exists()) logFile.delete();
        int logDebugLevel = debugLevel;
        if(logDebugLevel < 0) logDebugLevel = 0;
        this.debugLevel = logDebugLevel;

        try
        {
            // An open failure is reported on standard output and leaves printWriter null, so later
            // messages are ignored instead of throwing.
            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
        }
        catch(Exception e)
        {
            System.out.println("Could not initialise log file <" + logFile.getName() + ">" + ExceptionUtils.getMessage(e));
        }

    }
    public void setDebugMessage(final String message)
    {
        if(debugLevel > 1)
            setMessage(DEBUG + TAB + message);
    }
    public void setInfoMessage(final String message)
    {
        if(debugLevel > 0)
            setMessage(INFO + TAB + message);
    }
    public void setErrorMessage(final String message)
    {
        // Errors, warnings and fatal messages are written at every debug level.
        setMessage(ERROR + TAB + message);
    }
    public void setFatalMessage(final String message)
    {
        setMessage(FATAL + TAB + message);
    }
    public void setWarnMessage(final String message)
    {
        setMessage(WARN + TAB + message);
    }
    public void setMessage(final String message)
    {
        if(printWriter == null) return;
        printWriter.println(message);
        // Each line is flushed at once so it reaches the file even if closeLog is never called.
        printWriter.flush();
    }
    public void closeLog()
    {
        if(printWriter == null) return;
        printWriter.close();
    }
}
