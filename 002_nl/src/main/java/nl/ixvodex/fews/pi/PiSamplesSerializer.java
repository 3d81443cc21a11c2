/*
 * Writes a time series content as a PI samples XML document, one sample element per content time
 * whose sample id is present and passes the optional id filter. The public serialize checks the
 * version and the series count, fixes the missing value and the date and time formats, deletes any
 * binary file with the same base path, and then the private serialize writes the document. For
 * each content time it picks the first series that has a value at that time; that series supplies
 * the sample id and the header, and the table rows come from that series onward. Content and
 * series cursors are shared state, moved by setContentTimeIndex and setTimeSeriesIndex, so the
 * helpers depend on the order in which the caller sets them.
 */
package nl.ixvodex.fews.pi;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.VirtualOutputDir;
import nl.ixvodex.util.io.VirtualOutputDirConsumer;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Serializer for PI samples timeseries, version >= 1.21.
 */
@SuppressWarnings("OverlyLongMethod")
public class PiSamplesSerializer implements XmlSerializer<TimeSeriesContent>, VirtualOutputDirConsumer {
    /**
     * Optional sample id filter: when null, every sample with a non-null id is written; otherwise
     * only ids contained in the set are written.
     */
    private Set<String> sampleIds = null;
    private TimeZone timeZone = null;
    /**
     * Text and numeric form of the missing value are kept as a pair: values equal to missingValue
     * are written as missingValueText rather than formatted.
     */
    private String missingValueText = "NaN";
    private float missingValue = Float.NaN;
    private PiVersion version = PiVersion.VERSION_1_21;
    /**
     * Both formats are rebuilt on each serialize call, passing the previous instance to
     * getInstance along with the current time zone.
     */
    private FastDateFormat dateFormat = null;
    private FastDateFormat timeFormat = null;
    private TimeSeriesContent timeSeriesContent = null;
    private XMLStreamWriter writer = null;
    private VirtualOutputDir virtualOutputDir = null;
    private char[] charBuffer = null;

    /**
     * Per-slot memo of the last formatted time and its date and time strings; Long.MIN_VALUE marks
     * an empty slot, and writeTime never formats that value, so a reset slot cannot produce a
     * false hit.
     */
    private final long[] cachedTimes = new long[5];
    private final String[] cachedDateStrings = new String[5];
    private final String[] cachedTimeStrings = new String[5];

    /**
     * With ONLY_HEADERS each sample gets its header but no table of rows.
     */
    private EventDestination eventDestination = EventDestination.XML_EMBEDDED;

    public enum EventDestination {XML_EMBEDDED, ONLY_HEADERS}

    public PiSamplesSerializer(final PiVersion version) {
        this(version, null);
    }

    public PiSamplesSerializer(final PiVersion version, final Set<String> sampleIds) {
        this.version = version;
        this.sampleIds = sampleIds;
    }

    public PiVersion getVersion() {
        return version;
    }

    /**
     * Unlike the constructors, this setter rejects null.
     */
    public void setVersion(final PiVersion version) {
        if (version == null) {
            throw new IllegalArgumentException("version == null");
        }
        this.version = version;
    }

    public void setEventDestination(EventDestination eventDestination) {
        this.eventDestination = eventDestination;
    }

    @Override
    public void setVirtualOutputDir(final VirtualOutputDir virtualOutputDir) {
        this.virtualOutputDir = virtualOutputDir;
    }

    @Override
    public void serialize(final TimeSeriesContent timeSeriesContent, final XMLStreamWriter writer, final String path) throws Exception {

        // The version is checked before any field is changed, so a rejected call leaves the
        // serializer as it was.
        if (version.getIntId() < PiVersion.VERSION_1_21.getIntId()) {
            throw new Exception("At least PI version '" + PiVersion.VERSION_1_21 + "' is required to use the Samples Serializer.");
        }

        // Store reference to data source
        this.timeSeriesContent = timeSeriesContent;

        // Check if there is any samples to be written
        if (timeSeriesContent.getTimeSeriesCount() <= 0) {
            // Content with zero series is an error, not an empty document, and is raised before
            // the writer is stored.
            throw new IOException("No Samples to be Written to " + path);
        }

        // Store writer and set missing value
        this.writer = writer;
        // The missing value text is requested with '.' as the decimal separator, matching the
        // separator used to format values in writeValue.
        missingValueText = timeSeriesContent.getDefaultMissingValue('.');

        // If the text is not a float, the content and the serializer both switch to NaN, so stored
        // values and the comparison in writeValue use the same marker.
        try {
            missingValue = Float.parseFloat(missingValueText);
        } catch (NumberFormatException e) {
            timeSeriesContent.setMissingValue(Float.NaN);
            missingValue = Float.NaN;
            missingValueText = "NaN";
        }

        // Create time format
        if (!ObjectUtils.equals(timeZone, timeSeriesContent.getDefaultTimeZone())) {
            Arrays.fill(cachedTimes, Long.MIN_VALUE);
            timeZone = timeSeriesContent.getDefaultTimeZone();
        }
        // Locale.US fixes the digits and symbols used in the date and time strings.
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", timeZone, Locale.US, dateFormat);
        timeFormat = FastDateFormat.getInstance("HH:mm:ss", timeZone, Locale.US, timeFormat);

        // Remove a binary file with the same name, if present
        final String binFile = FileUtils.getPathWithOtherExtension(path, "bin");
        if (virtualOutputDir != null)
            virtualOutputDir.delete(binFile);

        // Write samples
        serialize();
    }

    /**
     * Relies on writer, timeSeriesContent, timeZone and the formats set by the public serialize.
     */
    private void serialize() throws Exception {

        // Write XML document
        writer.writeStartDocument();
        writer.writeStartElement("Samples");
        writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
        writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_samples.xsd"));
        writer.writeAttribute("version", version.toString());
        writer.writeAttribute("xmlns:fs", "http://www.ixvodex.nl/fews/fs");
        writer.writeAttribute("xmlns:qualifierId", "http://www.ixvodex.nl/fews/qualifierId");

        // Write time zone
        writeTimeZone();

        // Write samples
        final Map<Integer, Integer> contentTimeToTimeSeriesMap = getContentTimeToTimeSeriesMap();
        final int contentTimeCount = timeSeriesContent.getContentTimeCount();
        for (int contentTimeIndex = 0; contentTimeIndex < contentTimeCount; contentTimeIndex++) {
            timeSeriesContent.setContentTimeIndex(contentTimeIndex);
            // The chosen series is the first one that has a value at this content time, and it
            // supplies the sample id and the header.
            final int timeSeriesIndex = contentTimeToTimeSeriesMap.get(contentTimeIndex);
            timeSeriesContent.setTimeSeriesIndex(timeSeriesIndex);
            if (timeSeriesContent.getSampleId() == null)
                continue;

            if (sampleIds != null && !sampleIds.contains(timeSeriesContent.getSampleId()))
                continue;

            writer.writeStartElement("sample");
            // A SimpleTimeSeriesContent gets an empty id attribute; any other content gets its
            // sample id.
            if (timeSeriesContent instanceof SimpleTimeSeriesContent) {
                writer.writeAttribute("id","");
            }
            else {
                writer.writeAttribute("id",timeSeriesContent.getSampleId());
            }
            writeHeader();
            if (eventDestination != EventDestination.ONLY_HEADERS) {
                writeSamplesTable(timeSeriesIndex);
            }
            writer.writeEndElement();
        }

        // Finish off
        writer.writeEndElement();
        writer.writeEndDocument();
    }

    /**
     * For each content time, records the lowest series index whose isTimeAvailable is true, then
     * stops scanning. For example, if series 0 has no value at content time 3 but series 1 and 2
     * do, the entry is 3 -> 1. Content times where no series has a value get no entry.
     */
    private Map<Integer, Integer> getContentTimeToTimeSeriesMap() {
        final Map<Integer, Integer> contentTimeToTimeSeriesMap = new HashMap<>();
        final int contentTimeCount = timeSeriesContent.getContentTimeCount();
        for (int contentTimeIndex = 0; contentTimeIndex < contentTimeCount; contentTimeIndex++) {
            timeSeriesContent.setContentTimeIndex(contentTimeIndex);
            for (int timeSeriesIndex = 0; timeSeriesIndex < timeSeriesContent.getTimeSeriesCount(); timeSeriesIndex++) {
                timeSeriesContent.setTimeSeriesIndex(timeSeriesIndex);
                if (timeSeriesContent.isTimeAvailable()) {
                    contentTimeToTimeSeriesMap.put(contentTimeIndex, timeSeriesIndex);
                    break;
                }
            }
        }
        return contentTimeToTimeSeriesMap;
    }

    private void writeTimeZone() throws XMLStreamException {
        // Zones that observe daylight saving are written by their ID; other zones are written as
        // an offset in hours.
        if (timeZone.useDaylightTime()) {
            PiSerializerUtils.writeElement(writer, "daylightSavingObservingTimeZone", timeZone.getID());
        } else {
            PiSerializerUtils.writeElement(writer, "timeZone", String.valueOf(TimeZoneUtils.getTimeZoneOffsetHours(timeZone)));
        }
    }

    /**
     * Uses the series and content time selected by the caller, and writes the current time as
     * sampleDate.
     */
    private void writeHeader() throws Exception {

        // Get header
        final TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();

        // Write header information
        writer.writeStartElement("header");
        // A null location id is written as "unknown", so the element is always present.
        PiSerializerUtils.writeElement(writer, "locationId", timeSeriesHeader.getLocationId() == null ? "unknown" : timeSeriesHeader.getLocationId());
        writeTime("sampleDate", timeSeriesContent.getTime(), 0);
        PiSerializerUtils.writeCoordinates(writer, timeSeriesHeader, version);
        writer.writeEndElement();
    }

    private void updateDateTimeStringCache(final long time, final int index) {
        if (cachedTimes[index] == time)
            return;
        cachedTimes[index] = time;
        cachedDateStrings[index] = dateFormat.format(time);
        cachedTimeStrings[index] = timeFormat.format(time);
    }

    private void writeTime(final String name, final long time, final int index) throws XMLStreamException {
        // Long.MIN_VALUE means no time, so the whole element is omitted.
        if (time == Long.MIN_VALUE) {
            return;
        }
        writer.writeEmptyElement(name);
        updateDateTimeStringCache(time, index);
        writer.writeAttribute("date", cachedDateStrings[index]);
        writer.writeAttribute("time", cachedTimeStrings[index]);
    }

    /**
     * Series before startIndex have no value at the current content time, because startIndex is
     * the first series that does, so starting there skips no rows. Each later series with a value
     * at this time adds one row.
     */
    private void writeSamplesTable(final int startIndex) throws XMLStreamException {
        Properties properties = Properties.NONE;
        boolean tableOpened = false;
        final int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();
        for (int index = startIndex; index < timeSeriesCount; index++) {
            timeSeriesContent.setTimeSeriesIndex(index);
            if (!timeSeriesContent.isTimeAvailable())
                continue;

            // Write properties
            if (!tableOpened) {
                final Properties seriesProperties = timeSeriesContent.getProperties();
                if (!seriesProperties.equals(properties)) {
                    properties = seriesProperties;
                    PiSerializerUtils.writeProperties(properties, version, writer, dateFormat, timeFormat);
                }
                tableOpened = true;
                // The table element is opened once, on the first series that has a value.
                writer.writeStartElement("table");
            }

            // Write data
            writer.writeEmptyElement("row");

            // parameter and qualifiers
            writer.writeAttribute("parameterId", timeSeriesContent.getTimeSeriesHeader().getParameterId());
            // Qualifier attributes are numbered from 1: the first qualifier becomes q1, the second
            // q2.
            for (int qualifierIndex = 0; qualifierIndex < timeSeriesContent.getTimeSeriesHeader().getQualifierCount(); qualifierIndex++) {
                final String qualifierId = timeSeriesContent.getTimeSeriesHeader().getQualifierId(qualifierIndex);
                writer.writeAttribute("qualifierId:q" + (qualifierIndex + 1), qualifierId);
            }

            // optional flag and user comment
            PiSerializerUtils.writeFlagsUserComment(writer, timeSeriesContent, version);

            // value and attributes
            writeValue(timeSeriesContent.getValue());
            writer.writeAttribute("unit", timeSeriesContent.getTimeSeriesHeader().getUnit());
        }

        // Close table
        writer.writeEndElement();
    }

    private void writeValue(final float value) throws XMLStreamException {
        // The 15-character buffer is allocated lazily and then reused for every value written by
        // this serializer.
        char[] charBuffer = this.charBuffer;
        if (charBuffer == null) {
            charBuffer = new char[15];
            this.charBuffer = charBuffer;
        }
        // A value equal to the missing value is written as its configured text, for example "NaN",
        // instead of being formatted.
        if (MathUtils.equals(value, missingValue)) {
            writer.writeAttribute("value", missingValueText);
        } else {
            // TextUtils.format returns how many characters it wrote; only that prefix is used,
            // because the rest of the shared buffer can still hold characters from an earlier,
            // longer value.
            final int length = TextUtils.format(charBuffer, 0, value, '.', 0, 10);
            writer.writeAttribute("value", new String(charBuffer).substring(0, length));
        }
    }

}
