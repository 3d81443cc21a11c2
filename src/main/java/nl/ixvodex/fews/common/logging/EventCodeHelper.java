package nl.ixvodex.fews.common.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;

public final class EventCodeHelper
{
    private EventCodeHelper()
    {
        // no instantiation
    }

    /**
     * Get the eventcode from fews style log message.
     * Event code must be written as "code:" at the start of the message.
     * An event code can contain wildcards with a "*" however it may only be at a start or end of the event code not inbetween.
     * The event code can not contain whitespace. Also it must contain the "." seperator or wildcard "*" to prevent finding a event code in a free text message.
     * Therefore "the event code it:" will be an normal free text message.
     */
    public static String getEventCode(final String message)
    {
        if (message == null) return null;

        // A message starting with "{" never yields an event code, even when a colon follows later
        // in the text.
        if (message.startsWith("{")) return null;

        final int index = message.indexOf(":");
        // A colon at position 0 would give an empty code, so it is rejected just like a message
        // with no colon.
        if (index <= 0) return null;

        final String eventCode = message.substring(0, index);
        if (eventCode.indexOf(' ') != -1) return null;

        final int indexAsterisk = eventCode.indexOf('*');
        // A wildcard is allowed only as the first or last character. "*.Error:" and "Foo.*:" pass,
        // but "Foo*Bar:" is rejected. Only the first asterisk is checked.
        if (indexAsterisk > 0 && indexAsterisk < eventCode.length() - 1) return null;

        if (eventCode.indexOf('.') == -1 && indexAsterisk == -1) return null;

        return eventCode;
    }

    public static String getMessage(final String message)
    {
        final String eventCode = getEventCode(message);
        if (eventCode != null)
        {
            // Strips the code, the colon and one following space. For example, "A.b: text" becomes
            // "text".
            final String text = message.substring(eventCode.length() + ":".length());
            if (!text.isEmpty() && text.charAt(0) == ' ')
                return text.substring(1);
            return text;
        }
        return message;
    }

    /**
     * Get the eventcode for writing to database. This is basically the same as log code however it adds automatic generated
     * eventcode for errors which do not contain a fews eventcode.
     * The code is generated based upon the logger name and ends with ".Error", truncated to 64 characters.
     */
    public static String getEventCodeForDatabase(final LogEvent event)
    {
        String eventCode = getEventCode(event.getMessage().getFormattedMessage());
        // In log4j a lower intLevel means more severe, so this covers ERROR and FATAL.
        if (eventCode == null && event.getLevel().intLevel() <= Level.ERROR.intLevel())
        {
            final String loggerName = event.getLoggerName() == null ? "" : event.getLoggerName();
            final int index = loggerName.lastIndexOf('.');
            final String name;
            // Uses the last segment of the logger name, so "a.b.Foo" gives "Foo.Error". A name
            // without a dot, or with a trailing dot, is used whole.
            if (index == -1 || index == loggerName.length() - 1)
                name = loggerName;
            else
                name = loggerName.substring(index + 1);

            eventCode = name + ".Error";
            if (eventCode.length() > 64)
                eventCode = eventCode.substring(0, 64);
        }
        return eventCode;

    }


}
