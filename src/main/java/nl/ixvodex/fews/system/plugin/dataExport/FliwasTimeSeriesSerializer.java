/*
 * Writes time series as a UTF-8, indented XML document with a fliwas root and a single header
 * element, streaming SAX events into the given LineWriter. Each series is routed by its geometry
 * type: profile series become riviertak elements holding one voorspelling per time step, and point
 * series are grouped under a shared maximum element as single waterstand entries. The current
 * header, the two open-element flags and the reused attribute and date buffers are instance state
 * that ties the writing methods together, so an instance must run one serialize call at a time.
 * After the writer is closed, the file named by virtualFileName can be validated against an XML
 * schema loaded from the classpath.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class FliwasTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {
    private static final Logger log = Logger.getLogger(FliwasTimeSeriesSerializer.class);

    public static final String schemaFileName = "templates/fliwas.xsd";

    private final String schemaLocation;
    /**
     * These formatters are shared by every attribute fill, and serialize sets their time zone to
     * the content's default zone before anything is written.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private boolean validate;
    /**
     * Gives the datum and tijd attributes of the header element.
     */
    private long taskRunTimeZero;

    /**
     * Set fresh for each serialize call; every write method sends its events here.
     */
    private ContentHandler contentHandler = null;

    /**
     * Holds the header of the series being written until its first written event opens a
     * container, after which it is reset to null so later events of that series open nothing new.
     */
    private TimeSeriesHeader currentHeader = null;
    /**
     * These flags record which child of header is open; riviertak and maximum are mutually
     * exclusive, and endDocument closes whichever one is left open.
     */
    private boolean startedHeaderRiviertak = false;
    private boolean startedHeaderMaximum = false;

    /**
     * Reused for every element: each fill method clears it first, so it must be filled right
     * before the startElement call that consumes it.
     */
    private final AttributesImpl attributesBuffer = new AttributesImpl();
    private final Date dateBuffer = new Date(0);

    public FliwasTimeSeriesSerializer(long taskRunTimeZero, boolean validate) {
        this(taskRunTimeZero, validate, schemaFileName);
    }

    public FliwasTimeSeriesSerializer(long taskRunTimeZero, boolean validate, String schemaLocation) {
        // Rejected here because getValidator resolves this name as a classpath resource.
        if (schemaLocation == null) throw new IllegalArgumentException("schemaLocation == null");
        this.validate = validate;
        this.schemaLocation = schemaLocation;
        this.taskRunTimeZero = taskRunTimeZero;
    }

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception {
        dateFormat.setTimeZone(content.getDefaultTimeZone());
        timeFormat.setTimeZone(content.getDefaultTimeZone());

        final XMLSerializer serializer = new XMLSerializer();
        final OutputFormat of = new OutputFormat("XML", "UTF-8", true);
        serializer.setOutputFormat(of);
        serializer.setOutputCharStream(writer);
        contentHandler = serializer.asContentHandler();
        // Order matters: the root and header must be open before any series writes into them, and
        // endDocument closes the open child before header.
        startDocument();
        writeTimeSeriesContent(content);
        endDocument();
        // The writer is closed before validation so the file on disk holds the complete document.
        writer.close();

        // validate xml
        File file = new File(virtualFileName);
        // Validation runs only when enabled and only if a real file exists at virtualFileName;
        // otherwise the output is written but not checked.
        if (validate && file.exists()) validateFile(file);
    }

    private void startDocument() throws SAXException {
        contentHandler.startDocument();

        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "xmlns", "xmlns", "CDATA", "http://www.ixvodex.nl/fliwas");
        atts.addAttribute("", "xmlns:xsi", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
        atts.addAttribute("", "xsi:schemaLocation", "xsi:schemaLocation", "CDATA", "http://www.ixvodex.nl/fliwas/floriver/settings/fliwas.xsd");
        atts.addAttribute("", "version", "version", "CDATA", "1.0");
        contentHandler.startElement("", "fliwas", "fliwas", atts);

        // The header element stays open for the whole document and is closed only in endDocument.
        fillHeaderAttributesBuffer();
        contentHandler.startElement(null, null, "header", attributesBuffer);
    }

    private void endDocument() throws Exception {
        // Open child elements are closed before header so the document stays well-formed. At most
        // one of maximum and riviertak is open at a time.
        if (startedHeaderMaximum)
            endHeaderMaximum();
        if (startedHeaderRiviertak)
            endHeaderRiviertak();

        contentHandler.endElement(null, null, "header");
        contentHandler.endElement(null, null, "fliwas");
        contentHandler.endDocument();
    }

    private void writeTimeSeriesContent(TimeSeriesContent content) throws Exception {
        int size = content.getTimeSeriesCount();
        for (int i = 0; i < size; i++) {
            content.setTimeSeriesIndex(i);
            //  write header

            TimeSeriesHeader header = content.getTimeSeriesHeader();
            // Only stores the header; no element is written until the series produces an event.
            writeHeader(header);

            // write events
            GeometryType geometryType = header.getGeometry().getType();
            // Only PROFILE and POINT geometries are accepted; any other type stops the export with
            // an IOException after earlier series have already been streamed.
            if (geometryType == GeometryType.PROFILE)
                writeRiviertak(content);
            else if (geometryType == GeometryType.POINT)
                writeMaximum(content);
            else
                throw new IOException("Fliwas serializer does not support arrays of type " + geometryType);
        }
    }

    private void writeHeader(TimeSeriesHeader header) throws IOException {
        if (header.getLocationId() == null)
            throw new IOException("TimeSeriesHeader contains location == null !");
        currentHeader = header;
    }

    private void writeRiviertak(TimeSeriesContent content) throws Exception {
        // The values array is reused across time steps and reallocated only when the geometry size
        // changes, e.g. from 0 to 120 on the first step.
        float[] values = FloatArrayUtils.EMPTY_ARRAY;
        int timeSteps = content.getContentTimeCount();
        for (int iTime = 0; iTime < timeSteps; iTime++) {
            content.setContentTimeIndex(iTime);
            // Time steps with no data are skipped, so a series whose steps are all unavailable
            // never opens a riviertak.
            if (!content.isTimeAvailable()) continue;

            long time = content.getTime();

            Geometry geometry = content.getGeometry();
            if (geometry == null) throw new Exception("Grid geometry unknown, all grids are missing and there is no geometry is grids.xml defined");
            if (values.length != geometry.size())
                values = new float[geometry.size()];

            content.readCoverageValues(values);
            writeEvent(time, values, geometry);
        }
    }

    private void writeMaximum(TimeSeriesContent content) throws Exception {
        int timeSteps = content.getContentTimeCount();
        for (int iTime = 0; iTime < timeSteps; iTime++) {
            content.setContentTimeIndex(iTime);
            if (!content.isTimeAvailable()) continue;

            long time = content.getTime();
            // Each available step is passed on, but writeEvent writes only the first non-NaN one
            // of the series.
            float value = content.getValue();
            writeEvent(time, value);
        }
    }

    private void writeEvent(long time, float value) throws Exception {
        // NaN values are skipped without consuming currentHeader, so the first real value of the
        // series is the one written.
        if (Float.isNaN(value)) return;

        if (currentHeader != null) {
            // A riviertak from an earlier profile series is closed before switching to point
            // output.
            if (startedHeaderRiviertak) {
                endHeaderRiviertak();
                startedHeaderRiviertak = false;
            }
            // Consecutive point series share one maximum element; it opens only on the first of
            // them.
            if (!startedHeaderMaximum)
                startHeaderMaximum();
            writeEventMaximumWaterstand(currentHeader, time, value);
            currentHeader = null;
            startedHeaderMaximum = true;
        }
    }

    private void writeEvent(long time, float[] values, Geometry geometry) throws Exception {
        // Switching from point to profile output closes the shared maximum element first.
        if (startedHeaderMaximum) {
            endHeaderMaximum();
            startedHeaderMaximum = false;
        }
        
        // Only the first event of a series opens its riviertak, named after the location id, after
        // closing the one from the previous profile series.
        if (currentHeader != null) {
            if (startedHeaderRiviertak)
                endHeaderRiviertak();
            startHeaderRiviertak();
            currentHeader = null;
            startedHeaderRiviertak = true;
        }
        writeEventVoorspeling(time, values, geometry);
    }

    private void startHeaderRiviertak() throws SAXException {
        fillRiviertakAttributesBuffer(currentHeader.getLocationId());
        contentHandler.startElement(null, null, "riviertak", attributesBuffer);
    }

    private void endHeaderRiviertak() throws SAXException {
        contentHandler.endElement(null, null, "riviertak");
    }

    private void startHeaderMaximum() throws SAXException {
        contentHandler.startElement(null, null, "maximum", null);
    }

    private void endHeaderMaximum() throws SAXException {
        contentHandler.endElement(null, null, "maximum");
    }

    private void writeEventVoorspeling(long time, float[] values, Geometry geometry) throws Exception {
        // A time step whose values are all NaN writes nothing, but the riviertak opened for the
        // series remains.
        if (!FloatArrayUtils.containsNonNaN(values)) return;

        fillVoorspellingAttributesBuffer(time);
        contentHandler.startElement(null, null, "voorspelling", attributesBuffer);

        // One waterstand per non-NaN value, with km taken from the x coordinate of point i in the
        // geometry.
        for (int i = 0; i < values.length; i++) {
            if (!Float.isNaN(values[i])) {
                fillWaterstandAttributesBuffer(geometry.getX(i), values[i]);
                contentHandler.startElement("", "waterstand", "waterstand", attributesBuffer);
                contentHandler.endElement(null, null, "waterstand");
            }
        }
        contentHandler.endElement(null, null, "voorspelling");
    }

    private void writeEventMaximumWaterstand(TimeSeriesHeader header, long time, float value) throws Exception {
        // For point series the location id is written as the km attribute.
        fillMaximumWaterstandAttributesBuffer(header.getLocationId(), time, value);
        contentHandler.startElement("", "waterstand", "waterstand", attributesBuffer);
        contentHandler.endElement(null, null, "waterstand");
    }

    private void fillHeaderAttributesBuffer() {
        // dateBuffer is reused so formatting needs no new Date per element.
        dateBuffer.setTime(taskRunTimeZero);
        attributesBuffer.clear();
        attributesBuffer.addAttribute("", "gebied", "gebied", "CDATA", "fews");
        attributesBuffer.addAttribute("", "datum", "datum", "CDATA", dateFormat.format(dateBuffer));
        attributesBuffer.addAttribute("", "tijd", "tijd", "CDATA", timeFormat.format(dateBuffer));
        // volgnummer is always written as the fixed value 1.0.
        attributesBuffer.addAttribute("", "volgnummer", "volgnummer", "CDATA", "1.0");
    }

    private void fillRiviertakAttributesBuffer(String name) {
        attributesBuffer.clear();
        attributesBuffer.addAttribute("", "naam", "naam", "CDATA", name);
    }

    private void fillVoorspellingAttributesBuffer(long time) {
        dateBuffer.setTime(time);
        attributesBuffer.clear();
        attributesBuffer.addAttribute("", "datum", "datum", "CDATA", dateFormat.format(dateBuffer));
        attributesBuffer.addAttribute("", "tijd", "tijd", "CDATA", timeFormat.format(dateBuffer));
    }

    private void fillWaterstandAttributesBuffer(double km, float value) {
        attributesBuffer.clear();
        attributesBuffer.addAttribute("", "km", "km", "CDATA", String.valueOf(MathUtils.round(km)));
        // The stand value is rounded to two decimals, e.g. 12.3456f gives 12.35.
        attributesBuffer.addAttribute("", "stand", "stand", "CDATA", String.valueOf(roundDouble(value, 2)));
    }

    private void fillMaximumWaterstandAttributesBuffer(String km, long time, float value) {
        dateBuffer.setTime(time);
        attributesBuffer.clear();
        attributesBuffer.addAttribute("", "km", "km", "CDATA", km);
        attributesBuffer.addAttribute("", "datum", "datum", "CDATA", dateFormat.format(dateBuffer));
        attributesBuffer.addAttribute("", "tijd", "tijd", "CDATA", timeFormat.format(dateBuffer));
        attributesBuffer.addAttribute("", "stand", "stand", "CDATA", String.valueOf(roundDouble(value, 2)));
    }

    private void validateFile(File file) throws IOException {
        // The stream is closed in finally so a failing validation does not leave the file open.
        final BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        try {
            validateAgainstSchema(inputStream);
        } finally {
            inputStream.close();
        }
    }

    private void validateAgainstSchema(InputStream inputStream) throws IOException {
        if (inputStream == null) throw new IllegalArgumentException("inputStream == null");
        StreamSource source = new StreamSource(inputStream);
        try {
            Validator validator = getValidator();
            validator.validate(source);
        } catch (SAXException e) {
            // Schema errors arrive as SAXException and are rethrown as IOException that names the
            // schema location.
            throw new IOException("Validation against XML schema " + schemaLocation + " failed due to: " + ExceptionUtils.getMessage(e));
        } finally {
            inputStream.close();
        }
    }

    private Validator getValidator() throws SAXException {
        // Without a leading slash, the name is resolved relative to this class's package on the
        // classpath.
        final URL url = FliwasTimeSeriesSerializer.class.getResource(schemaLocation);
        if (url == null) throw new SAXException("Cannot find xml schema " + schemaLocation);
        // A new Schema and Validator are built for each validated file.
        Schema schema = XmlUtils.newSchema(url);
        return schema.newValidator();
    }

    /**
     * Scales by ten to the power of places, rounds to the nearest whole number and scales back:
     * 12.3456 with places 2 gives 1234.56, then 1235, then 12.35. NaN and infinite inputs are
     * returned unchanged.
     */
    public static final double roundDouble(double d, int places) {
        if (Double.isNaN(d) || Double.isInfinite(d)) return d;
        return Math.round(d * Math.pow(10, places)) / Math.pow(10, places);
    }

}
