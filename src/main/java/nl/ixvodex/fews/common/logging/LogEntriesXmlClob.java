/*
 * Converts a log entry's user, topology node, area, template, event time and message text to and
 * from an XML string whose root element is "message". marshal writes each of those values only
 * when it is set, splits the event time into separate GMT date and time attributes and writes
 * newlines in the message as the two characters backslash and n; unmarshal reverses this into a
 * LogEntry.Builder. When the text names the schema logMessage.xsd, reading expects an older
 * layout: a nested "message" element that holds the attributes and a "text" child that holds the
 * message. Read failures are logged and leave the builder only partly filled, while write failures
 * are thrown as IOException.
 */
package nl.ixvodex.fews.common.logging;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.Locale;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static javax.xml.stream.XMLStreamConstants.START_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

final class LogEntriesXmlClob {

    private static final Logger log = LogManager.getLogger();

    /**
     * dateTimeFormat joins separate date and time strings into one millisecond value when parsing,
     * and dateFormat and timeFormat produce those two strings when writing. All three use GMT and
     * Locale.US, so a value written by marshal parses back to the same instant whatever the JVM's
     * default zone or locale is.
     */
    private final FastDateFormat dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
    private final FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * The reader must still be at the document start. In the old layout the attributes sit on a
     * second "message" element inside the root, so the reader steps down one more level first. A
     * missing attribute yields null, which leaves that builder field unset.
     */
    private void unmarshall(XMLStreamReader reader, boolean oldSchema, LogEntry.Builder builder) throws Exception {
        reader.require(START_DOCUMENT, null, null);
        reader.nextTag();
        reader.require(START_ELEMENT, null, "message");
        if (oldSchema) {
            reader.nextTag();
            reader.require(START_ELEMENT, null, "message");
        }

        builder.setUserId(reader.getAttributeValue(null, "userId"));
        builder.setTopologyNodeId(reader.getAttributeValue(null, "topologyNodeId"));
        builder.setAreaId(reader.getAttributeValue(null,  "areaId"));
        builder.setTemplateId(reader.getAttributeValue(null, "templateId"));
        builder.setEventTime(parseEventDateTime(reader.getAttributeValue(null, "eventDate"),
                reader.getAttributeValue(null, "eventTime")));

        // In the old layout the message text is in a "text" child, so the reader moves onto it
        // before reading the text.
        if (oldSchema) {
            reader.nextTag();
            reader.require(START_ELEMENT, null, "text");
        }

        String elementText = reader.getElementText();
        // The escaped two-character sequence backslash and n becomes a real newline, and then each
        // double newline is collapsed to one. For example "a\\nb" becomes "a", newline, "b", and
        // "a\n\nb" also becomes "a", newline, "b", so blank lines do not survive a round trip.
        if (elementText != null)
            elementText = TextUtils.replaceAll(TextUtils.replaceAll(elementText, "\\n", "\n"), "\n\n", "\n");
        builder.setMessage(elementText);
    }

    /**
     * Null fields get no attribute at all, so unmarshal reads them back as null. An event time of
     * Long.MIN_VALUE means unset: both event attributes are omitted, and parseEventDateTime then
     * returns Long.MIN_VALUE again.
     */
    private void marshal(XMLStreamWriter writer, LogEntry entry) throws Exception {
        writer.writeStartDocument();
        writer.writeStartElement("message");
        if (entry.getUserId() != null) writer.writeAttribute("userId", entry.getUserId());
        if (entry.getTopologyNodeId() != null) writer.writeAttribute("topologyNodeId", entry.getTopologyNodeId());
        if (entry.getAreaId() != null) writer.writeAttribute("areaId", entry.getAreaId());
        if (entry.getTemplateId() != null) writer.writeAttribute("templateId", entry.getTemplateId());
        if (entry.getEventTime() != Long.MIN_VALUE) {
            writer.writeAttribute("eventDate", dateFormat.format(entry.getEventTime()));
            writer.writeAttribute("eventTime", timeFormat.format(entry.getEventTime()));
        }
        // Newlines are written as the two characters backslash and n, which unmarshall turns back
        // into newlines.
        writer.writeCharacters(TextUtils.replaceAll(entry.getMessage(), "\n", "\\n"));
        writer.writeEndElement();
    }

    /**
     * Returns Long.MIN_VALUE when both attributes are absent, which matches the unset value that
     * marshal skips. An event time without a date is rejected, while a date without a time is read
     * as 00:00:00 GMT on that day. A parse failure is reported as IOException and carries both
     * input strings.
     */
    private long parseEventDateTime(String eventDate, String eventTime) throws Exception {
        if (eventDate == null && eventTime == null) return Long.MIN_VALUE;
        if (eventDate == null)
            throw new IOException("If eventTime is present, also eventDate should be available ! eventTime was: " + eventTime);
        if (eventTime == null)
            eventTime = "00:00:00";
        try {
            return dateTimeFormat.parseToMillis(eventDate, eventTime );
        } catch (ParseException e) {
            throw new IOException("Can not parse " + eventDate + " " + eventTime);
        }
    }

    /**
     * The schema name is compared without regard to case. When no schema name is found, the newer
     * layout is assumed.
     */
    private static boolean isOldSchema(String xml) {
        final String schemaName = XmlUtils.getSchemaName(xml);
        return schemaName != null && schemaName.equalsIgnoreCase("logMessage.xsd");
    }

    /**
     * A null xml is rejected before any parsing starts. Every other failure is only logged, so the
     * caller gets a builder holding whatever fields were set before the error. The text is scanned
     * twice: once by the stream reader and once by isOldSchema.
     */
    void unmarshal(String xml, LogEntry.Builder builder) {
        Arguments.require.notNull(xml);
        try (AutoCloseableXMLStreamReader reader = new AutoCloseableXMLStreamReader(XmlUtils.createStreamReader(new java.io.StringReader(xml), "logMessage.xml"))) {
            unmarshall(reader, isOldSchema(xml), builder);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * The initial StringWriter capacity of 10 only sets the starting buffer size, which grows as
     * needed. The string is read only after the try block has closed both resources. Any
     * exception, including XML stream errors, is rethrown wrapped in IOException.
     */
    String marshal(LogEntry entry) throws IOException {
        StringWriter writer = new StringWriter(10);
        try (StringWriter writer2 = writer; AutoCloseableXMLStreamWriter xmlWriter = new AutoCloseableXMLStreamWriter(XmlUtils.createStreamWriter(writer, "logMessage.xml"))) {
            marshal(xmlWriter, entry);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return writer.toString();
    }
}
