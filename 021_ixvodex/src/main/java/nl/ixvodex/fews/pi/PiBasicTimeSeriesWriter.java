/*
 * Streams a PI time series document as XML through a SAX ContentHandler backed by an
 * XMLSerializer, and can send event values to a companion binary stream instead. Construction
 * opens the outputs, and init writes the prologue, the root TimeSeries element and the timeZone
 * element. Callers then call writeHeader to start each series and writeEvent for its events, and
 * finally call close, which ends the open series and the root element and then closes both
 * outputs. The currentPeriod field marks an open series and bounds the event times; the formats
 * and buffers are reused between calls.
 */
package nl.ixvodex.fews.pi;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writer for PI time series XML. Event values are written either as XML events or,
 * when a binary stream is present, to a separate binary file.
 */
public class PiBasicTimeSeriesWriter {
    /**
     * Fixed-offset zone used for every formatted date and time and for the timeZone element; the
     * constructors reject zones with daylight time, so one offset describes the whole file.
     */
    private final TimeZone timeZone;
    /**
     * Date and time are written as separate attributes; both formats receive the writer's time
     * zone in init, before anything is formatted.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private ContentHandler contentHandler;
    private Writer fileWriter;
    /**
     * When non-null, events go to this stream as raw float bits and no event elements are written;
     * when null, every event is written as an XML element.
     */
    private OutputStream binaryOutputSteam;
    /**
     * Staging area for binary event bytes, allocated in init only when a binary stream exists;
     * binaryBufferPos counts the bytes not yet written to the stream.
     */
    private byte[] binaryBuffer;
    private int binaryBufferPos = 0;
    private final String schemaLocation;
    /**
     * Reused for every element that has attributes, so it is cleared before each use; otherwise
     * attributes from one element would also appear on the next.
     */
    private final AttributesImpl attributesBuffer = new AttributesImpl();
    /**
     * Reused Date whose time is set just before each format call, so no new Date is created per
     * event.
     */
    private final Date dateBuffer = new Date(0);
    /**
     * Null until the first writeHeader call; after that it means a series element is open, and
     * writeEvent checks event times against it.
     */
    private Period currentPeriod = null;

    /**
     * The path and file constructors that take no flag write events as XML only and use the
     * default schema location.
     */
    public PiBasicTimeSeriesWriter(String path, TimeZone timeZone) throws IOException {
        this(new File(path), timeZone, false, "http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/pi_timeseries.xsd");
    }

    public PiBasicTimeSeriesWriter(File file, TimeZone timeZone) throws IOException {
        this(file, timeZone, false, "http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/pi_timeseries.xsd");
    }

    public PiBasicTimeSeriesWriter(File file, TimeZone timeZone, boolean writeBinFile) throws IOException {
        this(file, timeZone, writeBinFile, "http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/pi_timeseries.xsd");
    }

    public PiBasicTimeSeriesWriter(File file, TimeZone timeZone, boolean writeBinFile, String schemaLocation) throws IOException {
        if (file == null) throw new IllegalArgumentException("file == null");
        if (timeZone == null) throw new IllegalArgumentException("timeZone == null");
        if (schemaLocation == null) throw new IllegalArgumentException("schemaLocation == null");
        // A single offset is written to the timeZone element, so zones with daylight saving
        // changes are refused.
        if (timeZone.useDaylightTime()) throw new IllegalArgumentException("timeZone.useDaylightTime() should be false");
        this.timeZone = timeZone;
        this.schemaLocation = schemaLocation;
        // The XML output is always UTF-8, the same encoding declared to the serializer in init.
        fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        // The binary file sits next to the XML file, with the extension changed to bin.
        File binFile = FileUtils.getFileWithOtherExtension(file, "bin");
        if (writeBinFile) {
            try {
                binaryOutputSteam = new FileOutputStream(binFile);
            } catch (IOException e) {
                // If the binary file cannot be opened, the XML writer that is already open is
                // closed before the exception is rethrown.
                fileWriter.close();
                throw e;
            }

        } else {
            // Without binary output, an existing bin file next to the target is removed; the
            // result of delete is ignored, so a missing file is not an error.
            binFile.delete();
            binaryOutputSteam = null;
        }
        init();
    }

    /**
     * Writes to streams supplied by the caller, where a null binaryStream selects XML events; if
     * init fails, both supplied streams are closed.
     */
    public PiBasicTimeSeriesWriter(Writer writer, OutputStream binaryStream, TimeZone timeZone, String schemaLocation) throws IOException {
        if (writer == null) throw new IllegalArgumentException("writer == null");
        if (timeZone == null) throw new IllegalArgumentException("timeZone == null");
        if (schemaLocation == null) throw new IllegalArgumentException("schemaLocation == null");
        if (timeZone.useDaylightTime()) throw new IllegalArgumentException("timeZone.useDaylightTime() should be false");
        this.timeZone = timeZone;
        this.schemaLocation = schemaLocation;
        binaryOutputSteam = binaryStream;
        fileWriter = writer;
        init();
    }

    private void init() throws IOException {
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        boolean successful = false;
        try {
            XMLSerializer serializer = new XMLSerializer();
            // The third argument turns on indentation of the serialized XML.
            OutputFormat of = new OutputFormat("XML", "UTF-8", true);
            serializer.setOutputFormat(of);
            serializer.setOutputCharStream(fileWriter);
            contentHandler = serializer.asContentHandler();

            try {
                startDocument();
            } catch (SAXException e) {
                // SAX failures are wrapped in an IOException that keeps the SAXException as its
                // cause; the other methods use the same pattern.
                IOException ex = new IOException(e.getMessage());
                ex.initCause(e);
                throw ex;
            }
            // The flush test in writeEvent fires once the position reaches 39996, so this
            // 40000-byte buffer holds 9999 events between flushes.
            if (binaryOutputSteam != null)
                binaryBuffer = new byte[40000];
            else
                binaryBuffer = null;
             successful = true;
        } finally {
            // Returning from finally on success skips the cleanup; on any exception the writer and
            // the binary stream are closed while the exception keeps propagating.
            if(successful) return;
            if (fileWriter != null) fileWriter.close();
            if (binaryOutputSteam != null) binaryOutputSteam.close();
        }
    }


    /**
     * Opens the root TimeSeries element, which stays open until close ends it, and writes the zone
     * offset in hours as a double: a raw offset of 3600000 ms gives "1.0" and 19800000 ms gives
     * "5.5".
     */
    private void startDocument() throws SAXException {
        contentHandler.startDocument();
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "xmlns", "xmlns", "CDATA", "http://www.ixvodex.nl/fews/PI");
        atts.addAttribute("", "xmlns:xsi", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
        atts.addAttribute("", "xsi:schemaLocation", "xsi:schemaLocation", "CDATA", "http://www.ixvodex.nl/fews/PI " + schemaLocation);
        atts.addAttribute("", "version", "version", "CDATA", "1.2");
        contentHandler.startElement("", "TimeSeries", "TimeSeries", atts);
        // call dataElement to write the timeZoneOffset
        dataElement("timeZone", String.valueOf(timeZone.getRawOffset() / (1000d * 60 * 60)));
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Creates a new header for a series segment
     *
     * @param header       the header
     * @param period       the period containing the time of the first and last event
     * @param missingValue the value used to tag missing events
     * @throws IOException if failed
     */
    public void writeHeader(TimeSeriesHeader header, Period period, float missingValue) throws IOException {
        // Requires a header with parameter and location ids; a header that is not a
        // PiTimeSeriesHeader gets a new PiTimeSeriesHeader, whose values fill the longName,
        // sourceOrganisation, sourceSystem, fileDescription and region elements.
        if (header == null) throw new IllegalArgumentException("header == null");
        if (header.getParameterId() == null)
            throw new IllegalArgumentException("header.getParameter() == null");
        if (header.getLocationId() == null) throw new IllegalArgumentException("header.getLocation() == null");

        final PiTimeSeriesHeader piHeader = header instanceof PiTimeSeriesHeader ? (PiTimeSeriesHeader) header : new PiTimeSeriesHeader();
        try {
            // The previous series is closed here rather than by the caller, so consecutive headers
            // produce sibling series elements.
            if (currentPeriod != null) {
                // write the end of the series
                contentHandler.endElement(null, null, "series");
            }

            // write the new header
            contentHandler.startElement(null, null, "series", null);
            contentHandler.startElement(null, null, "header", null);

            // Elements appear in the output in the order of the calls below; a missing parameter
            // type is written as "unknown".
            dataElement("type", header.getParameterType() == null ? "unknown" : header.getParameterType().getName());
            dataElement("locationId", header.getLocationId());
            dataElement("parameterId", header.getParameterId());

            TimeStep timeStep = header.getTimeStep();
            attributesBuffer.clear();
            // Equidistant steps are given in whole seconds by integer division, so 900000 ms
            // becomes multiplier 900; any other step is marked nonequidistant and has no
            // multiplier.
            if (timeStep.isEquidistantMillis()) {
                final long seconds = timeStep.getStepMillis() / 1000;
                attributesBuffer.addAttribute("", "unit", "unit", "CDATA", "second");
                attributesBuffer.addAttribute("", "multiplier", "multiplier", "CDATA", String.valueOf(seconds));
            } else {
                attributesBuffer.addAttribute("", "unit", "unit", "CDATA", "nonequidistant");
            }
            contentHandler.startElement("", "timeStep", "timeStep", attributesBuffer);
            contentHandler.endElement(null, null, "timeStep");

            // The period is stored before any event is written, so that writeEvent can check each
            // event time against it.
            currentPeriod = period;
            final Period headerPeriod;
            // For Period.NEVER the header shows a zero-length period at the step time nearest to
            // the current clock, while currentPeriod itself stays NEVER.
            if (currentPeriod == Period.NEVER) {
                long now = timeStep.nearestTime(System.currentTimeMillis());
                headerPeriod = new Period(now, now);
            } else
                headerPeriod = currentPeriod;

            attributesBuffer.clear();
            dateBuffer.setTime(headerPeriod.getStartTime());
            attributesBuffer.addAttribute("", "date", "date", "CDATA", dateFormat.format(dateBuffer));
            attributesBuffer.addAttribute("", "time", "time", "CDATA", timeFormat.format(dateBuffer));
            contentHandler.startElement("", "startDate", "startDate", attributesBuffer);
            contentHandler.endElement(null, null, "startDate");

            attributesBuffer.clear();
            dateBuffer.setTime(headerPeriod.getEndTime());
            attributesBuffer.addAttribute("", "date", "date", "CDATA", dateFormat.format(dateBuffer));
            attributesBuffer.addAttribute("", "time", "time", "CDATA", timeFormat.format(dateBuffer));
            contentHandler.startElement("", "endDate", "endDate", attributesBuffer);
            contentHandler.endElement(null, null, "endDate");
            dataElement("missVal", Float.toString(missingValue));

            addOptionalElement("longName", piHeader.getLongName());
            addOptionalElement("stationName", header.getLocationName());
            addOptionalElement("units", header.getUnit());
            addOptionalElement("sourceOrganisation", piHeader.getSourceOrganisation());
            addOptionalElement("sourceSystem", piHeader.getSourceSystem());
            addOptionalElement("fileDescription", piHeader.getFileDescription());
            // Long.MIN_VALUE means there is no creation time, and both creation elements are then
            // left out.
            if (header.getCreationTime() != Long.MIN_VALUE) {
                dateBuffer.setTime(header.getCreationTime());
                dataElement("creationDate", dateFormat.format(dateBuffer));
                dataElement("creationTime", timeFormat.format(dateBuffer));
            }
            addOptionalElement("region", piHeader.getRegion());

            contentHandler.endElement(null, null, "header");
        } catch (SAXException e) {
            IOException ex = new IOException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Writes one event into the series opened by the last writeHeader call, which must come first;
     * a time outside the header period raises IllegalArgumentException with the formatted time in
     * the message.
     */
    public void writeEvent(long time, float value, String flag) throws IOException {
        if (!currentPeriod.contains(time)) {
            dateBuffer.setTime(time);
            throw new IllegalArgumentException("Specified time is outside the period specified in the header" +
                    dateFormat.format(dateBuffer) + " " + timeFormat.format(dateBuffer));
        }

        // In XML mode the event carries date, time, value and flag attributes, with the value from
        // String.valueOf, so 1.5f is written as "1.5".
        if (binaryOutputSteam == null) {
            attributesBuffer.clear();
            dateBuffer.setTime(time);
            attributesBuffer.addAttribute("", "date", "date", "CDATA", dateFormat.format(dateBuffer));
            attributesBuffer.addAttribute("", "time", "time", "CDATA", timeFormat.format(dateBuffer));
            attributesBuffer.addAttribute("", "value", "value", "CDATA", String.valueOf(value));
            attributesBuffer.addAttribute("", "flag", "flag", "CDATA", flag);
            try {
                contentHandler.startElement("", "event", "event", attributesBuffer);
                contentHandler.endElement(null, null, "event");
            } catch (SAXException e) {
                IOException ex = new IOException(e.getMessage());
                ex.initCause(e);
                throw ex;
            }
        } else {
            // In binary mode only the value is stored, as the four bytes of its IEEE bit pattern
            // with the lowest byte first: 1.0f has bits 0x3F800000 and is written 00 00 80 3F.
            // Time and flag are not written.
            int v = Float.floatToIntBits(value);
            // Flushing before the four writes guarantees they fit in the buffer.
            if (binaryBufferPos + 4 >= binaryBuffer.length) flushBinaryBuffer();
            binaryBuffer[binaryBufferPos++] = (byte) ((v >>> 0) & 0xFF);
            binaryBuffer[binaryBufferPos++] = (byte) ((v >>> 8) & 0xFF);
            binaryBuffer[binaryBufferPos++] = (byte) ((v >>> 16) & 0xFF);
            binaryBuffer[binaryBufferPos++] = (byte) ((v >>> 24) & 0xFF);
        }
    }

    /**
     * Null or whitespace-only values produce no element at all.
     */
    private void addOptionalElement(String elementName, String s) throws SAXException {
        if (s == null) return;
        if (s.trim().length() == 0) return;
        dataElement(elementName, s);
    }

    /**
     * Callers can push pending binary bytes out mid-stream; with nothing buffered it returns
     * without touching the stream.
     */
    public void flushBinaryBuffer() throws IOException {
        if (binaryBufferPos == 0) return;
        binaryOutputSteam.write(binaryBuffer, 0, binaryBufferPos);
        binaryBufferPos = 0;
    }

    public void close() throws IOException {
        // Buffered bytes are flushed first, so they reach the binary stream before it is closed
        // below.
        if (binaryOutputSteam != null) flushBinaryBuffer();
        try {
            if (currentPeriod != null) {
                // write the end of the series
                contentHandler.endElement(null, null, "series");
            }
            contentHandler.endElement(null, null, "TimeSeries");
            contentHandler.endDocument();
        } catch (SAXException e) {
            IOException ex = new IOException(e.getMessage());
            ex.initCause(e);
            throw ex;
        } finally {
            // Nested finally blocks close the binary stream and then the writer, so the writer is
            // closed even when closing the binary stream throws; streams supplied by the caller
            // are closed too.
            try {
                if (binaryOutputSteam != null)
                    binaryOutputSteam.close();
            } finally {
                if (fileWriter != null)
                    fileWriter.close();
            }
        }
    }

    /**
     * Writes an element that holds only text; value must be non-null because its characters are
     * read directly.
     */
    private void dataElement(String name, String value) throws SAXException {
        contentHandler.startElement(null, null, name, null);
        contentHandler.characters(value.toCharArray(), 0, value.length());
        contentHandler.endElement(null, null, name);
    }
}
