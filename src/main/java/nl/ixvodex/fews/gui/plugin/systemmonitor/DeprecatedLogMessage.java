/*
 * An immutable log message holding user, topology node, area, template, event time and text, built
 * mainly by createFromXmlText from XML text. A StAX reader checks the root message element. For
 * the old logMessage.xsd schema it first steps into a nested message element, then into a text
 * element after the attributes. It combines eventDate and eventTime into milliseconds and
 * normalises line breaks. Non-XML input and parse failures are logged and the shared NONE instance
 * is returned instead. A missing event time is stored as Long.MIN_VALUE, equals compares every
 * field, and the hash is cached.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.io.StringReader;
import java.util.Date;
import java.util.Locale;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deals with the deprecated fields of the Log message
 */
@Deprecated
public class DeprecatedLogMessage implements DeprecatedLogMessageProvider, None
{
	private static final Logger log = LogManager.getLogger();	
    
    /**
     * Separate date and time patterns, parsed together as GMT.
     */
    private static FastDateFormat dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * A shared sentinel with text "none"; isNone and toString recognise it by identity.
     */
    public static final DeprecatedLogMessage NONE = new DeprecatedLogMessage();

    private final String userId;
    private final String topologyNodeId;
    private final String areaId;
    private final String templateId;
    private final long eventTime;
    private final String text;

    /**
     * Zero means the hash is not yet computed; hashCode never stores zero.
     */
    private int cachedHashCode = 0;


    private DeprecatedLogMessage()
    {
        this(null, null, null, null, Long.MIN_VALUE, "none");
    }

    public DeprecatedLogMessage(String text)
    {
        this(null, null, null, null, Long.MIN_VALUE, text);
    }

    public DeprecatedLogMessage(String userId,
                      String topologyNodeId,
                      String areaId,
                      String templateId,
                      long eventTime,
                      String text)
    {
        // null means a field is absent and an empty string is rejected, so absence has only one
        // form; text may be null or empty.
        if (userId != null && userId.isEmpty()) throw new IllegalArgumentException("userId is empty string");
        if (topologyNodeId != null && topologyNodeId.isEmpty()) throw new IllegalArgumentException("topologyNodeId is empty string");
        if (areaId != null && areaId.isEmpty()) throw new IllegalArgumentException("areaId is empty string");
        if (templateId != null && templateId.isEmpty()) throw new IllegalArgumentException("templateId is empty string");

        this.userId = userId;
        this.topologyNodeId = topologyNodeId;
        this.areaId = areaId;
        this.templateId = templateId;
        this.eventTime = eventTime;
        this.text = text;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getTopologyNodeId()
    {
        return topologyNodeId;
    }

    public String getAreaId()
    {
        return areaId;
    }

    public String getTemplateId()
    {
        return templateId;
    }

    public long getEventTime()
    {
        return eventTime;
    }

    public String getText()
    {
        return text;
    }

	/**
	 * Unlike the null-tolerant isXmlText check, this throws on null.
	 */
	public static boolean isValidXmlText(String xmltext)
	{
		if (xmltext == null) throw new IllegalArgumentException("xmlText == null");
		return (xmltext.trim().startsWith("<?xml"));
	}
	
	public static DeprecatedLogMessage createFromXmlText(String xmltext)
	{
		if (xmltext == null) throw new IllegalArgumentException("xmlText == null");
		if (!isValidXmlText(xmltext))
		{
			// At most 50 characters are logged: a 120-character string logs its first 50, while a
			// 30-character string logs all 30.
			int size = ((xmltext.length() < 51) ? xmltext.length() : 50);
			log.error("This is not logMessage.xsd text:"+xmltext.substring(0,size)+" ...");
			return DeprecatedLogMessage.NONE;
		}
		// The reader is closed by try-with-resources; any exception, including the constructor's
		// rejection of an empty attribute value, is logged and NONE is returned.
		try (AutoCloseableXMLStreamReader reader = new AutoCloseableXMLStreamReader(XmlUtils.createStreamReader(new StringReader(xmltext), "logMessage.xml")))
		{
			return parse(reader, isOldSchema(xmltext), xmltext);
		}
		catch (Exception e)
		{
			log.error(e);
			return DeprecatedLogMessage.NONE;
		}
	}

	private static boolean isOldSchema(String xmltext)
	{
		String schemaName = XmlUtils.getSchemaName(xmltext);
		// Only a schema name equal to "logMessage.xsd", ignoring case, counts as the old schema.
		return schemaName!=null && schemaName.equalsIgnoreCase("logMessage.xsd");			
	}
	
	


    /**
     * Parses the xml to the Log Message object
     */
    private static DeprecatedLogMessage parse(XMLStreamReader reader, boolean oldSchema, String xmltext) throws Exception
    {
    	// Each require call throws if the reader is not at the expected event or element, and
    	// createFromXmlText catches that.
    	reader.require(XMLStreamReader.START_DOCUMENT, null, null);
    	reader.nextTag();
    	reader.require(XMLStreamReader.START_ELEMENT, null, "message");
		// the old schema nests a message element inside the root message element
		if (oldSchema)
		{
			reader.nextTag();
			reader.require(XMLStreamReader.START_ELEMENT, null, "message");
		}

    	String userId          = reader.getAttributeValue(null, "userId");
    	String topologyNodeId  = reader.getAttributeValue(null, "topologyNodeId");
    	String areaId          = reader.getAttributeValue(null, "areaId");
    	String templateId      = reader.getAttributeValue(null, "templateId");
		long   eventTime       = parseEventDateTime(
				reader.getAttributeValue(null, "eventDate"), 
				reader.getAttributeValue(null, "eventTime"), 
				xmltext
		);
		if (oldSchema)
		{
			reader.nextTag();
			reader.require(XMLStreamReader.START_ELEMENT, null, "text");
		}
    	// getElementText reads the element's text-only content and fails if the element has child
    	// elements.
    	String text = reader.getElementText();

        if (text != null)
        {
            // The two-character sequence backslash-n becomes a real linefeed, and paired linefeeds
            // are then collapsed.
            text = TextUtils.replaceAll(text, "\\n", "\n");    // replace the "\n" string with a single linefeed character
            text = TextUtils.replaceAll(text, "\n\n", "\n");   // replace double linefeed popping up with one in correctly formatted XML
        }
        return new DeprecatedLogMessage(userId, topologyNodeId, areaId, templateId, eventTime, text);
		
    }


	/**
	 * Both values absent gives Long.MIN_VALUE, a time without a date throws, and a date without a
	 * time means midnight; a parse error is logged with the whole XML text and rethrown.
	 */
	private static long parseEventDateTime(String eventDate, String eventTime, String xmltext) throws Exception
	{
		if (eventDate == null && eventTime == null) return Long.MIN_VALUE;
		if (eventDate == null)
		{
			throw (new Exception("If eventTime is present, also eventDate should be available ! eventTime was: " +
				eventTime));
		}
		if (eventTime == null) eventTime = "00:00:00";
		try
		{
			return dateTimeFormat.parseToMillis(eventDate, eventTime);
		}
		catch (Exception e)
		{
			log.error(ExceptionUtils.getStackTrace(e));
			log.error("Parsed xmlText was :"+xmltext);
			throw new Exception("Can not parse "+eventDate+" "+eventTime);
		}
	}

    /**
     * Folds the five string hashes with factor 31, then adds the 64-bit event time folded to 32
     * bits.
     */
    public int hashCode()
    {
        int localHash = cachedHashCode;
        if (localHash != 0)
            return localHash;

        int hash = 31 * (
            31 * (
	            31 * (
		            31 * (
			            31 * ((userId != null) ? userId.hashCode() : 0)
			            + ((topologyNodeId != null) ? topologyNodeId.hashCode() : 0)
		            )
		            + ((areaId != null) ? areaId.hashCode() : 0)
	            )
	            + ((templateId != null) ? templateId.hashCode() : 0)
            )
            + ((text != null) ? text.hashCode() : 0)
        ) + (int) (eventTime ^ (eventTime >>> 32));
        // A computed hash of 0 is bumped to 1, so the cached 0 always means not yet computed.
        if (hash == 0)
            hash = 1;
        cachedHashCode = hash;

        return hash;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Unequal hashes reject early, since equal objects always have equal hashes.
        if (hashCode() != o.hashCode())
            return false;

        DeprecatedLogMessage that = (DeprecatedLogMessage) o;

        if (eventTime != that.eventTime)
            return false;
        if (!TextUtils.equals(userId, that.userId))
            return false;
        if (!TextUtils.equals(topologyNodeId, that.topologyNodeId))
            return false;
        if (!TextUtils.equals(areaId, that.areaId))
            return false;
        if (!TextUtils.equals(templateId, that.templateId))
            return false;
        if (!TextUtils.equals(text, that.text))
            return false;

        return true;
    }

    /**
     * Only non-null fields and a set event time are printed; the time uses Date.toString in the
     * JVM's default zone.
     */
    public String toString()
    {
	    if (this == NONE)
            return "none";
	    StringBuilder sb = new StringBuilder(200);
	    if (userId != null)
			sb.append("userId:" + userId);
	    if (topologyNodeId != null)
			sb.append(" topologyNodeId:" + topologyNodeId);
	    if (areaId != null)
			sb.append(" areaId:" + areaId);
	    if (templateId != null)
			sb.append(" templateId:" + templateId);
	    if (eventTime != Long.MIN_VALUE)
			sb.append(" eventTime:" + new Date(eventTime).toString());
	    sb.append("   text: " + text);
	    return sb.toString();
    }

    public boolean isNone()
    {
        return this == NONE;
    }

}
