/*
 * Splits log messages of the form "code: text" into an event code and the rest, and picks the
 * event code stored with a logging event. A code is the non-empty text before the first colon,
 * with no space and at least one dot, so "Import.Info: file read" gives "Import.Info" and "file
 * read".
 */
package nl.ixvodex.fews.util;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class EventCodeHelper {

    private EventCodeHelper() {
    }

    public static String getEventCode(final String message) {
        if (message == null) return null;
        final int pos = message.indexOf(":");
        if (pos <= 0) return null;
        final String res = message.substring(0, pos);
        if (res.indexOf(' ') != -1) return null;
        if (res.indexOf('.') == -1) return null;
        return res;
    }

    public static String getMessage(String message) {
        final String eventCode = getEventCode(message);
        if (eventCode != null) {
            message = message.substring(eventCode.length() + ":".length());
            if (message.length() > 0 && message.charAt(0) == ' ') message = message.substring(1);           
        }
        return message;
    }

    /**
     * A message without a code gets one only at ERROR or above, built from the last part of the
     * logger name: a.b.Importer gives Importer.Error, and a name ending in a dot is used whole.
     * Otherwise the result is null.
     */
    public static String getEventCodeForDatabase(final LoggingEvent loggingEvent) {
        String msg = loggingEvent.getRenderedMessage();
        String msgEventCode = EventCodeHelper.getEventCode(msg);
        
        if (msgEventCode == null && loggingEvent.getLevel().toInt() >= Level.ERROR.toInt()) {
            String loggerName = loggingEvent.getLoggerName();
            final int lastIndex = loggerName.lastIndexOf('.');
            if (lastIndex != -1 && lastIndex != loggerName.length() - 1) loggerName = loggerName.substring(lastIndex + 1);
            
            msgEventCode = loggerName + ".Error";
            if (msgEventCode.length() > 64) msgEventCode = msgEventCode.substring(0, 64); // limit varchar_64
        }                
        
        return msgEventCode;
    }
}
