package nl.ixvodex.fews.pi;

import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Writes rating curves as a PI RatingCurves document. A rating curve is the rating curve value of a
 * series' event (stages and discharges of its table, units of the header's stage and discharge
 * parameters), or an event of a series with one domain axis: the axis holds the stages and the
 * values the discharges. Every such event becomes one ratingCurve that starts at the event time;
 * other series are skipped. Missing discharges are left out of the table.
 */
public final class PiRatingCurveSerializer implements XmlSerializer<TimeSeriesContent> {

    private FastDateFormat dateFormat = null;
    private FastDateFormat timeFormat = null;
    private final PiVersion piVersion;
    private boolean onlyHeaders = false;
    private int stageNumberOfDecimals = -1;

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

    /**
     * Stages are written rounded to at most this many decimals; not set (-1), as Float.toString
     * writes them.
     */
    public void setStageNumberOfDecimals(int stageNumberOfDecimals) {
        this.stageNumberOfDecimals = stageNumberOfDecimals;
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
            for (int t = 0, timeCount = content.getContentTimeCount(); t < timeCount; t++) {
                content.setContentTimeIndex(t);
                if (!content.isTimeAvailable() || content.isValueMissing()) continue;
                RatingCurve ratingCurve = content.getRatingCurve();
                if (ratingCurve != null) {
                    float[] stages = new float[ratingCurve.size()];
                    float[] discharges = new float[stages.length];
                    ratingCurve.readStages(stages);
                    ratingCurve.readDischarges(discharges);
                    writeRatingCurve(content, header.getLocationId(), header.getRatingCurveStageUnit(), header.getRatingCurveDischargeUnit(), stages, discharges, writer);
                    continue;
                }
                if (header.getDomainParameterCount() != 1) break;
                float[] stages = new float[content.getDomainAxisValueCount(0)];
                content.readDomainAxisValues(0, stages);
                float[] discharges = new float[stages.length];
                content.readValues(discharges);
                writeRatingCurve(content, header.getLocationId(), header.getDomainUnit(0), header.getUnit(), stages, discharges, writer);
            }
        }

        writer.writeEndElement();
        writer.writeEndDocument();
    }

    private void writeRatingCurve(TimeSeriesContent content, String locationId, String stageUnit, String dischargeUnit,
                                  float[] stages, float[] discharges, XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("ratingCurve");
        writer.writeStartElement("header");
        PiSerializerUtils.writeElement(writer, "locationId", locationId);
        writer.writeEmptyElement("startDate");
        writer.writeAttribute("date", dateFormat.format(content.getTime()));
        writer.writeAttribute("time", timeFormat.format(content.getTime()));
        // Units are optional; an unknown unit writes no element.
        if (stageUnit != null) PiSerializerUtils.writeElement(writer, "stageUnit", stageUnit);
        if (dischargeUnit != null) PiSerializerUtils.writeElement(writer, "dischargeUnit", dischargeUnit);
        writer.writeEndElement();
        if (onlyHeaders) {
            writer.writeEndElement();
            return;
        }

        writer.writeStartElement("table");
        for (int i = 0; i < stages.length; i++) {
            if (Float.isNaN(stages[i]) || Float.isNaN(discharges[i])) continue;
            writer.writeEmptyElement("row");
            writer.writeAttribute("stage", stageNumberOfDecimals == -1 ? Float.toString(stages[i]) : TextUtils.format(stages[i], '.', 0, stageNumberOfDecimals, null));
            writer.writeAttribute("discharge", Float.toString(discharges[i]));
        }
        writer.writeEndElement();
        writer.writeEndElement();
    }
}
