/*
 * Writes time series content as a correlationEventSets XML document through a StAX writer.
 * serialize stores the content and writer in fields, writes the root element with its namespace
 * and schema location and a timeZone element, then writeContent and writeEvents walk the content
 * cursor. Each non-empty series becomes a correlationEventSet of event elements whose date and
 * time are formatted in the content's default time zone.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CorrelationEventSetsSerializer implements XmlSerializer<TimeSeriesContent> {

    private static final Logger log = LogManager.getLogger();

    /**
     * Every event value is written with three decimals and a dot separator, e.g. 1.5f becomes
     * "1.500".
     */
    private static final NumberFormat numberFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

    private TimeSeriesContent content = null;
    private XMLStreamWriter writer = null;
    private FastDateFormat dateFormat = null;
    private FastDateFormat timeFormat = null;

    @Override
    public void serialize(TimeSeriesContent content, XMLStreamWriter writer, String description) throws Exception {
        this.content = content;
        this.writer = writer;

        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", content.getDefaultTimeZone(), Locale.US, dateFormat);
        timeFormat = FastDateFormat.getInstance("HH:mm:ss", content.getDefaultTimeZone(), Locale.US, timeFormat);

        writer.writeStartDocument();
        writer.writeStartElement("correlationEventSets");
        writer.setDefaultNamespace("http://www.ixvodex.nl/fews");
        writer.writeNamespace("", "http://www.ixvodex.nl/fews");
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writer.writeAttribute("xsi:schemaLocation", "http://www.ixvodex.nl/fews http://fews.ixvodex.nl/schemas/version1.0/correlationEventSets.xsd");

        XmlUtils.writeElement(writer, "timeZone", content.getDefaultTimeZone().getID());
        writeContent();
        writer.writeEndElement();
    }

    private void writeContent() throws Exception {
        if (content.getTimeSeriesCount() == 0)
            return;
        for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
            content.setTimeSeriesIndex(i);
            // Empty series are skipped entirely, so no correlationEventSet element is written
            // without events.
            if (!content.isTimeSeriesEmpty()) {
                final TimeSeriesHeader header = content.getTimeSeriesHeader();
                writer.writeStartElement("correlationEventSet");
                XmlUtils.writeElement(writer, "locationId", header.getLocationId());
                XmlUtils.writeElement(writer, "parameterId", header.getParameterId());
                writeEvents();
                writer.writeEndElement();
            }
        }
    }

    private void writeEvents() throws XMLStreamException {
        for (int i = 0, n = content.getContentTimeCount(); i < n; i++) {
            content.setContentTimeIndex(i);
            // Times that are not available produce no event.
            if (content.isTimeAvailable()) {
                // Missing values are replaced by the content's default missing value, then
                // formatted like any other value.
                final float value = content.isValueMissing() ? content.getDefaultMissingValue() : content.getValue();
                writeEvent(content.getTime(), numberFormat.format(value));
            }
        }
    }

    /**
     * The date and time go into separate attributes, e.g. date "yyyy-MM-dd" and time "HH:mm:ss",
     * both in the zone written in timeZone.
     */
    private void writeEvent(long time, String value) throws XMLStreamException {
        writer.writeStartElement("event");
        writer.writeAttribute("value", value);
        writer.writeAttribute("date", dateFormat.format(time));
        writer.writeAttribute("time", timeFormat.format(time));
        writer.writeEndElement();
    }
}
