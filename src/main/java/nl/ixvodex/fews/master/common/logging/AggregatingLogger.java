package nl.ixvodex.fews.master.common.logging;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;

/**
 * AggregatingLogger can be used to aggregate several log entries into 1. The entry is build by adding log entries
 * to it. The same type of entry has to be logged (otherwise MCUnavailableException is thrown so aggregating
 * different types of entries is not permitted). The log entries do not have to be logged with the same code and
 * level (the code of the highest level is logged, the texts are aggregated with a separator inbetween).
 * makeEntry() writes the aggregated entry, clearEntry() discards it.
 */
public class AggregatingLogger extends Logger
{
    /**
     * CRLF separators around a row of asterisks.
     */
    private static final String ENTRY_SEPARATOR = "\r\n********\r\n";
    private final Logger myLogger;
    private int myType;
    private String myLogCode;
    private int myLevel;
    private StringBuffer myLogText;

    public AggregatingLogger(Logger theLogger)
        throws MCException
    {
        myLogger = theLogger;
        // Starts with the same console and log levels as the wrapped logger.
        setConsoleLevel(myLogger.getConsoleLevel());
        setLogLevel(myLogger.getLogLevel());
        clearEntry();
    }

    @Override
    public void doLogEntry(int theType, String theCode, int theLevel, String theText)
        throws MCException
    {
        // A null text means no entry is pending. The first entry fixes the type for the rest of
        // the aggregation.
        if (myLogText == null)
        {
            myType = theType;
            myLogText = new StringBuffer();
        }
        else
        {
            if (theType != myType)
                throw new MCUnavailableException("AggregateLogger - cannot aggregate log entries with" +
                                                 " different types.");
            myLogText.append(ENTRY_SEPARATOR);
        }
        // Strict ">" keeps the first code among entries of equal level. Starting at
        // Integer.MIN_VALUE means the first entry always sets the code.
        if (theLevel > myLevel)
        {
            myLogCode = theCode;
            myLevel = theLevel;

        }
        myLogText.append(theText);
    }

    @Override
    public String getSourceString()
        throws MCException
    {
        return myLogger.getSourceString();
    }

    /**
     * Adds the aggregated entry using the myLogger. Log code is the code of the highest level that was used, log
     * text all the aggregated log texts delimited by ENTRY_SEPARATOR
     */
    public void makeEntry()
        throws MCException
    {
        if (myLogText != null)
        {
            myLogger.doLogEntry(myType,myLogCode,myLevel,myLogText.toString());
        }
        // Runs even when nothing is pending. If the wrapped logger throws, the pending entry is
        // kept.
        clearEntry();
    }

    protected void clearEntry()
        throws MCException
    {
        myType = 0;
        myLevel = Integer.MIN_VALUE;
        myLogCode = null;
        myLogText = null;
    }
}
