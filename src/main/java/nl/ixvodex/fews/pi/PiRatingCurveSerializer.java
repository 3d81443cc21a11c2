package nl.ixvodex.fews.pi;

import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Writes rating curves as a PI RatingCurves document. A rating curve is a time series with one
 * domain axis: the axis holds the stages and the values the discharges. Every event with values
 * becomes one ratingCurve that starts at the event time; series without exactly one domain axis
 * are skipped. Missing discharges are left out of the table.
 */
public final class PiRatingCurveSerializer implements XmlSerializer<TimeSeriesContent> {

    private FastDateFormat dateFormat = null;
    private FastDateFormat timeFormat = null;
    private final PiVersion piVersion;
    private boolean onlyHeaders = false;

    public PiRatingCurveSerializer() {
        this(PiVersion.VERSION_1_2);
    }

    /**
     * The document's version attribute names the PI version (the web service's documentVersion).
     */
    public PiRatingCurveSerializer(PiVersion piVersion) {
        this.piVersion = piVersion;
    }

    /**
     * Only the header of each curve, no table.
     */
    public void setOnlyHeaders(boolean onlyHeaders) {
        this.onlyHeaders = onlyHeaders;
    }

    @Override
    public void serialize(TimeSeriesContent content, XMLStreamWriter writer, String virtualFileName) throws Exception {
        TimeZone timeZone = content.getDefaultTimeZone();
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", timeZone, Locale.US, dateFormat);
        timeFormat = FastDateFormat.getInstance("HH:mm:ss", timeZone, Locale.US, timeFormat);

        writer.writeStartDocument();
        writer.writeStartElement("RatingCurves");
        writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
        writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_ratingcurves.xsd"));
        writer.writeAttribute("version", piVersion.toString());
        PiSerializerUtils.writeElement(writer, "timeZone", String.valueOf(TimeZoneUtils.getTimeZoneOffsetHours(timeZone)));

        for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
            content.setTimeSeriesIndex(i);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            if (header.getDomainParameterCount() != 1) continue;
            for (int t = 0, timeCount = content.getContentTimeCount(); t < timeCount; t++) {
                content.setContentTimeIndex(t);
                if (!content.isTimeAvailable() || content.isValueMissing()) continue;
                writeRatingCurve(content, header, writer);
            }
        }

        writer.writeEndElement();
        writer.writeEndDocument();
    }

    private void writeRatingCurve(TimeSeriesContent content, TimeSeriesHeader header, XMLStreamWriter writer) throws XMLStreamException {
        float[] stages = new float[content.getDomainAxisValueCount(0)];
        content.readDomainAxisValues(0, stages);
        float[] discharges = new float[stages.length];
        content.readValues(discharges);

        writer.writeStartElement("ratingCurve");
        writer.writeStartElement("header");
        PiSerializerUtils.writeElement(writer, "locationId", header.getLocationId());
        writer.writeEmptyElement("startDate");
        writer.writeAttribute("date", dateFormat.format(content.getTime()));
        writer.writeAttribute("time", timeFormat.format(content.getTime()));
        // Units are optional; an unknown unit writes no element.
        if (header.getDomainUnit(0) != null) PiSerializerUtils.writeElement(writer, "stageUnit", header.getDomainUnit(0));
        if (header.getUnit() != null) PiSerializerUtils.writeElement(writer, "dischargeUnit", header.getUnit());
        writer.writeEndElement();
        if (onlyHeaders) {
            writer.writeEndElement();
            return;
        }

        writer.writeStartElement("table");
        for (int i = 0; i < stages.length; i++) {
            if (Float.isNaN(stages[i]) || Float.isNaN(discharges[i])) continue;
            writer.writeEmptyElement("row");
            writer.writeAttribute("stage", Float.toString(stages[i]));
            writer.writeAttribute("discharge", Float.toString(discharges[i]));
        }
        writer.writeEndElement();
        writer.writeEndElement();
    }
}
