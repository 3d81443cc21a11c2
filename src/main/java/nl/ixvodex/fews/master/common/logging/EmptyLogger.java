/*
 * Forwards each entry to log4j by level: 10000 goes to debug, 20000 to info, 30000 to warn, 40000
 * to error and 50000 to fatal. The entry type is ignored. Debug and info are checked before
 * formatting, so no text is built when those levels are disabled.
 */
package nl.ixvodex.fews.master.common.logging;

import nl.ixvodex.fews.master.common.root.MCException;

public class EmptyLogger extends Logger
{
    private static final org.apache.log4j.Logger log
        = org.apache.log4j.Logger.getLogger(EmptyLogger.class);

    public EmptyLogger() throws MCException {}

    @Override
    public void doLogEntry(int type, String theCode, int theLevel, String theText)
        throws MCException
    {
        logUsingLog4j(theCode, theLevel, theText);
    }

    @Override
    public String getSourceString()
        throws MCException
    {
        // There is no source to report, so the result is null.
        return null;
    }

    private void logUsingLog4j(String code, int level, String text)
        throws MCException
    {
        // Any level other than these five matches no case, and the entry is dropped without being
        // logged.
        switch (level)
        {
            case 10000:
                if (log.isDebugEnabled())
                {
                    log.debug(formatText(code, text));
                }
                break;
            case 20000:
                if (log.isInfoEnabled())
                {
                    log.info(formatText(code, text));
                }
                break;
            case 30000:
                log.warn(formatText(code, text));
                break;
            case 40000:
                log.error(formatText(code, text));
                break;
            case 50000:
                log.fatal(formatText(code, text));
        }
    }
}
