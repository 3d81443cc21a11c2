/*
 * Base for application loggers that use integer levels from 10000 (debug) to 50000 (fatal).
 * logEntry sends each entry to three sinks, each with its own test: log4j under its own levels,
 * the console when the level reaches consoleLevel, and the subclass's doLogEntry when it reaches
 * logLevel. Subclasses supply doLogEntry for storage and getSourceString for the tag shown in
 * formatted text.
 */
package nl.ixvodex.fews.master.common.logging;

import nl.ixvodex.fews.master.common.root.MCException;

public abstract class Logger{
    
	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(Logger.class);

    /**
     * LOG_ALL and LOG_NONE are the int extremes: as a console or log level, LOG_ALL lets every
     * level through and LOG_NONE stops all five standard levels.
     */
    public static final int LOG_ALL = Integer.MIN_VALUE;
    public static final int LOG_DEBUG = 10000;
    public static final int LOG_INFO = 20000;
    public static final int LOG_WARNING = 30000;
    public static final int LOG_ERROR = 40000;
    public static final int LOG_FATAL_ERROR = 50000;
    public static final int LOG_MOST_SEVERE = 50000;
    public static final int LOG_NONE = Integer.MAX_VALUE;
    
    public static final int TYPE_MC = 0;
    public static final int TYPE_FEWS_EVENT = 1;
    public static final int TYPE_FEWS_OTHER = 2;
    /**
     * TYPE_FEWS_OTHER and TYPE_FEWS_DEBUG share the value 2, so a type code alone cannot tell them
     * apart.
     */
    public static final int TYPE_FEWS_DEBUG = 2;
    public static final int TYPE_FEWS_MANUAL = 5;
    public static final int TYPE_MC_VISIBLE = 8;

    /**
     * By default only fatal entries (50000) reach the console, and info and above reach
     * doLogEntry.
     */
    private int consoleLevel = LOG_MOST_SEVERE;
    private int logLevel = LOG_INFO;


    protected Logger(){
        //no op
    }
    
	public final boolean isDebugEnabled(){
    	// True if any one sink would take a debug entry, so a caller may build costly text that
    	// only one sink will use.
    	return logLevel <= LOG_DEBUG || consoleLevel <= LOG_DEBUG || log.isDebugEnabled();
	}
	
	public final boolean isInfoEnabled(){
		return logLevel <= LOG_INFO || consoleLevel <= LOG_INFO || log.isInfoEnabled();
	}
	
	public final int getLogLevel() {
        return logLevel;
    }

    public final void setLogLevel(final int logLevel) {
        this.logLevel = logLevel;
    }

    public final int getConsoleLevel() {
        return consoleLevel;
    }

    public final void setConsoleLevel(final int consoleLevel) {
        this.consoleLevel = consoleLevel;
    }

    public abstract void doLogEntry(int theType, String theCode, int theLevel, String theText) throws MCException;

    public abstract String getSourceString() throws MCException;

    public final void logEntry(final int type,
                         final String code,
                         final int level,
                         final String text) throws MCException
    {
        // log4j is called first and regardless of this object's two levels.
        logUsingLog4j(code, level, text);

        if(level >= getConsoleLevel()) {
            System.out.println(formatText(code, text));
        }

        if(level >= getLogLevel()) {
            try {
                doLogEntry(type,code,level,text);
            }
            catch (MCException e) {
                // A failure in doLogEntry is logged and swallowed, but an MCException from
                // formatText, through getSourceString, still reaches the caller.
                log.error("Unable to log an MC message", e);
            }
        }
    }

    public final void logFatalError(final int type,
                              final String code,
                              final String text) throws MCException
    {
        logEntry(type, code, LOG_FATAL_ERROR, text);
    }

    public final void logError(final int type,
                         final String code,
                         final String text) throws MCException
    {
        logEntry(type, code, LOG_ERROR, text);
    }

    public final void logWarning(final int type,
                           final String code,
                           final String text) throws MCException
    {
        logEntry(type, code, LOG_WARNING, text);
    }

    public final void logInfo(final int type,
                        final String code,
                        final String text) throws MCException
    {
        logEntry(type, code, LOG_INFO, text);
    }

    public final void logDebug(final int type,
                          final String code,
                          final String text) throws MCException
    {
        logEntry(type, code, LOG_DEBUG, text);
    }

    /**
     * With source "S" the code "E1" and text "disk full" give "E1 [S] disk full"; with a null
     * source they give "E1disk full", with no space.
     */
    protected String formatText(final String code, final String text) throws MCException {

        final String sourceString = getSourceString();

        final StringBuilder s = new StringBuilder();
        s.append(code);

        if(sourceString != null){
            s.append(" [");
            s.append(sourceString);
            s.append("] ");
        }

        s.append(text);

        return s.toString();
    }

    private void logUsingLog4j(final String code, final int level, final String text) throws MCException{

        // Only the five exact level values are mapped; any other int, such as 25000, skips log4j
        // but can still reach the console and doLogEntry.
        switch(level){

            case Logger.LOG_DEBUG:
                // The level is checked before formatting so disabled debug and info entries cost
                // no getSourceString call.
                if(log.isDebugEnabled())
                    log.debug(formatText(code, text));
                break;

            case Logger.LOG_INFO:
                if(log.isInfoEnabled())
                    log.info(formatText(code, text));
                break;

            case Logger.LOG_WARNING:
                log.warn(formatText(code, text));
                break;

            case Logger.LOG_ERROR:
                log.error(formatText(code, text));
                break;

            case Logger.LOG_FATAL_ERROR:
                log.fatal(formatText(code, text));
                break;
        }
    }
}
