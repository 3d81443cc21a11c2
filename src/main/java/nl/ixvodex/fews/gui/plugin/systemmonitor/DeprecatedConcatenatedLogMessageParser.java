/*
 * Splits a '@'-separated log message into user, event time, template, message and segment, and
 * exposes them through DeprecatedLogMessageProvider. The number of parts decides what each part
 * means: one part is just the message, two are user and message, and four or five add event time,
 * template and segment. Any other count keeps only the first part as the message. The no-argument
 * constructor leaves every field at its default, with no time and empty strings.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * Parses the deprecated fields in the Concatenated Log Message
 */
@Deprecated
public class DeprecatedConcatenatedLogMessageParser implements DeprecatedLogMessageProvider
{
    /**
     * The date is day-month-year with 24-hour time, read as GMT.
     */
    public static final FastDateFormat logDateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    private static final char messageSeparatorPlus = '@';

    private int numFields = 0;
    private Timestamp eventTime = null;
    private String user = "";
    private String template = "";
    private String segmentId = "";
    private String message = "";

    public DeprecatedConcatenatedLogMessageParser()
    {
    }

    public DeprecatedConcatenatedLogMessageParser(String toParse)
    {
        parse(toParse);
    }

    private void parse(String toParse)
    {
        // Fields are reset first so that a parse can never carry values over from earlier state.
        initLogMessageFields();

        String[] parts = TextUtils.split(toParse, messageSeparatorPlus);

        if (parts.length < 1) return;
        if (parts.length == 1)         // just the message
        {
            message = parts[0];
            numFields = 1;
        }
        else if (parts.length == 2)   // user, message
        {
            user = parts[0];
            message = parts[1];
            numFields = 2;
        }
        else if (parts.length == 4 || parts.length == 5)   // user, eventTime, template, message, [segmentId] (this handles the "empty" value fields as well)
        {
            // A time that fails to parse leaves eventTime null, and getEventTime then reports
            // Long.MIN_VALUE.
            eventTime = createTimestamp(parts[1]);
            user = parts[0];
            template = parts[2];
            if (parts.length == 5)
                segmentId = parts[4];
            message = parts[3];
            numFields = 5;
        }
        else
        {
            // Three parts, or six or more, keep only the text before the first '@'.
            message = parts[0];
            numFields = 1;
        }
    }

    public int getNumberOfFields()
    {
        return numFields;
    }

    public long getEventTime()
    {
        if (eventTime == null)
            return Long.MIN_VALUE;
        return eventTime.getTime();
    }

    public String getUserId()
    {
        return user;
    }

    public String getTemplateId()
    {
        return template;
    }

    public String getTopologyNodeId()
    {
        return segmentId;
    }

    /**
     * The concatenated format has no area field.
     */
    public String getAreaId()
    {
        return null;
    }

    public String getText()
    {
        return message;
    }

    private void initLogMessageFields()
    {
        numFields = 0;
        eventTime = null;
        user = "";
        template = "";
        segmentId = "";
        message = "";
    }

    /**
     * A parse failure gives null instead of throwing.
     */
    private static Timestamp createTimestamp(String s)
    {
        try
        {
            long t = logDateFormat.parseToMillis(s);
            return new Timestamp(t);
        }
        catch (ParseException e)
        {
            return null;
        }
    }
}
