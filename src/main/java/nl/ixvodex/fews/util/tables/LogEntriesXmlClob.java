/*
 * Converts log entries to and from a small XML text and back. marshal writes one "message" root
 * element: its attributes carry the user, topology node, area, template and event date and time,
 * and its content is the message text. unmarshal reads such text back into a LogEntry.Builder.
 * Reading also accepts an older layout, recognised by its schema name, in which the attributes sit
 * on a nested "message" element and the text sits in a "text" child. Newlines in the message are
 * stored as a backslash followed by n and restored on reading. All three formatters use GMT, so
 * stored dates and times are GMT.
 */
package nl.ixvodex.fews.util.tables;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.Locale;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.log4j.Logger;

class LogEntriesXmlClob {

    private static final Logger log = Logger.getLogger(LogEntriesXmlClob.class);

    /**
     * dateTimeFormat joins a separate date string and time string into one instant; dateFormat and
     * timeFormat split an instant into those two strings for writing.
     */
    private final FastDateFormat dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
    private final FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Expects the reader at the document start and fills only the user, node, area, template,
     * event time and message of the builder. A structural mismatch makes require throw, which
     * leaves whatever fields were already set in the builder.
     */
    private void unmarshall(XMLStreamReader reader, boolean oldSchema, LogEntry.Builder builder) throws Exception {
        reader.require(XMLStreamConstants.START_DOCUMENT, null, null);

        reader.nextTag();
        reader.require(XMLStreamConstants.START_ELEMENT, null, "message");

        // In the old layout the outer "message" is only a wrapper, so the reader steps to the
        // inner "message" that holds the attributes.
        if (oldSchema) {
            reader.nextTag(); //<message>
            reader.require(XMLStreamConstants.START_ELEMENT, null, "message");
        }

        builder.setUserId(reader.getAttributeValue(null, "userId"));
        builder.setTopologyNodeId(reader.getAttributeValue(null, "topologyNodeId"));
        builder.setAreaId(reader.getAttributeValue(null, "areaId"));
        builder.setTemplateId(reader.getAttributeValue(null, "templateId"));
        // A missing attribute comes back as null; parseEventDateTime turns two nulls into the
        // Long.MIN_VALUE "no event time" value.
        builder.setEventTime(parseEventDateTime(reader.getAttributeValue(null, "eventDate"), reader.getAttributeValue(null, "eventTime")));

        // The new layout has the text directly inside the root element, while the old one wraps it
        // in a "text" child.
        if (oldSchema) {
            reader.nextTag(); //<text>
            reader.require(XMLStreamConstants.START_ELEMENT, null, "text");
        }
        String text = reader.getElementText();
        if (text != null) {
            // Reverses the escaping done by marshal: each backslash-n pair becomes a real newline.
            text = TextUtils.replaceAll(text, "\\n", "\n");
        }
        builder.setMessage(text);
    }

    /**
     * String fields that are null are left out instead of being written as empty attributes, so
     * unmarshal reads them back as null.
     */
    private void marshal(XMLStreamWriter xmlWriter, final LogEntry message) throws Exception {
        xmlWriter.writeStartDocument();

        //root element
        xmlWriter.writeStartElement("message");
        if (message.getUserId() != null) {
            xmlWriter.writeAttribute("userId", message.getUserId());
        }
        if (message.getTopologyNodeId() != null) {
            xmlWriter.writeAttribute("topologyNodeId", message.getTopologyNodeId());
        }
        if (message.getAreaId() != null) {
            xmlWriter.writeAttribute("areaId", message.getAreaId());
        }
        if (message.getTemplateId() != null) {
            xmlWriter.writeAttribute("templateId", message.getTemplateId());
        }
        // Long.MIN_VALUE marks an entry without event time, and then both attributes are omitted;
        // parseEventDateTime reads that absence back as the same value.
        if (message.getEventTime() != Long.MIN_VALUE) {
            xmlWriter.writeAttribute("eventDate",dateFormat.format(message.getEventTime()));
            xmlWriter.writeAttribute("eventTime",timeFormat.format(message.getEventTime()));
        }
        // Escapes each line break as backslash and n, so the written text content holds no line
        // breaks; unmarshal turns them back.
        String text = TextUtils.replaceAll(message.getMessage(),"\n","\\n");
        xmlWriter.writeCharacters(text);

        xmlWriter.writeEndElement();
    }

    /**
     * If both strings are absent, the result is Long.MIN_VALUE. A date without a time is read as
     * midnight, because the time "00:00:00" is filled in. A time without a date is an error. Text
     * that cannot be parsed becomes a plain Exception naming both strings.
     */
    private long parseEventDateTime(String dateText, String timeText) throws Exception {
        if (dateText == null && timeText == null) {
            return Long.MIN_VALUE;
        }
        if (dateText == null) {
            throw new Exception("If eventTime is present, also eventDate should be available ! eventTime was: " + timeText);
        }
        if (timeText == null) {
            timeText = "00:00:00";
        }
        try {
             return dateTimeFormat.parseToMillis(dateText, timeText);
        } catch (ParseException e) {
            throw new Exception("Can not parse " + dateText + ' ' + timeText);
        }
    }

    /**
     * A schema named "logMessage.xsd", compared ignoring case, selects the old layout; no schema,
     * or any other name, selects the new one.
     */
    private static boolean isOldSchema(String xmlText) {
        String schemaName = XmlUtils.getSchemaName(xmlText);
        return schemaName != null && schemaName.equalsIgnoreCase("logMessage.xsd");
    }

    /**
     * A null argument throws IllegalArgumentException before any parsing. Every later failure is
     * only logged, so the caller sees no error and must rely on what the builder holds.
     */
    void unmarshal(String xmlText, LogEntry.Builder builder) {

        if (xmlText == null) throw new IllegalArgumentException("xmlText == null");

        try {
            XMLStreamReader xmlReader = XmlUtils.createStreamReader(new StringReader(xmlText), "logMessage.xml");
            try {
                unmarshall(xmlReader, isOldSchema(xmlText), builder);
            } finally {
                // Closing in finally releases the reader even when unmarshall throws partway
                // through.
                xmlReader.close();
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Any failure while creating the writer or writing is wrapped in DataStoreException. The
     * writer is closed before the string collected in res is returned.
     */
    String marshal(LogEntry logEntry) throws DataStoreException {

        StringWriter res = new StringWriter(10);
        XMLStreamWriter xmlWriter = null;
        try {
            xmlWriter = XmlUtils.createStreamWriter(res, "logMessage.xml");
            marshal(xmlWriter, logEntry);
        } catch (Exception e) {
            throw new DataStoreException(e);
        } finally {
            if (xmlWriter != null) {
                try {
                    xmlWriter.close();
                } catch (XMLStreamException e) {
                    // A failing close is rethrown unchecked, because this method declares only
                    // DataStoreException.
                    throw new RuntimeException(e);
                }
            }
        }
        return res.toString();
    }
}
