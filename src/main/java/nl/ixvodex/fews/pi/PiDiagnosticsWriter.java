/*
 * Writes a PI diagnostics XML document, a Diag root holding one empty line element per log event,
 * to a file, stream or writer. Construction validates the version and writes the opening of the
 * document at once. Each writeLogEvent appends and flushes one line, and close ends the root and
 * releases both the StAX writer and the target. For versions above 1.2 the first event is preceded
 * by a time zone element and dates and times are written in that zone, so setTimeZone must be
 * called before the first event to take effect.
 */
package nl.ixvodex.fews.pi;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;

public final class PiDiagnosticsWriter implements Closeable {
    private final XMLStreamWriter xmlWriter;
    // Closing a StAX writer leaves its target open, so close() closes the target itself.
    private final Closeable target;
    private final FastDateFormat dateFormat;
    private final FastDateFormat timeFormat;
    private final PiVersion version;
    /**
     * Defaults to GMT and is read only when the first log event is written.
     */
    private TimeZone timeZone;
    /**
     * Set once the time zone element has been written and the formats switched to the chosen zone.
     * This happens only for versions above 1.2.
     */
    private boolean logEventWritten;

    public PiDiagnosticsWriter(File file) throws IOException {
        this(PiUtils.newOutputStream(file), file.getPath(), PiVersion.VERSION_1_2);
    }

    public PiDiagnosticsWriter(File file, PiVersion version) throws IOException {
        this(newCheckedOutputStream(file, version), file.getPath(), version);
    }

    /**
     * The version is validated before the file is opened, so an unsupported version fails without
     * creating an output stream.
     */
    private static OutputStream newCheckedOutputStream(File file, PiVersion version) throws IOException {
        Arguments.require.notNull(version);
        checkVersion(version);
        return PiUtils.newOutputStream(file);
    }

    public PiDiagnosticsWriter(Writer writer, String id) throws IOException {
        this(writer, id, PiVersion.VERSION_1_2);
    }

    public PiDiagnosticsWriter(OutputStream outputStream, String id) throws IOException {
        this(outputStream, id, PiVersion.VERSION_1_2);
    }

    public PiDiagnosticsWriter(Writer writer, String id, PiVersion version) throws IOException {
        this.dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
        this.timeFormat = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
        this.timeZone = TimeZoneUtils.GMT;
        this.logEventWritten = false;
        this.target = writer;
        Arguments.require.notNull(writer).notNull(version);
        checkVersion(version);
        this.version = version;

        // If creating the StAX writer or writing the header fails, the writer is closed here
        // because the caller never gets an object to close. The cause is rethrown wrapped in an
        // IOException, and a failure of that close is ignored.
        try {
            this.xmlWriter = XmlUtils.createStreamWriter(writer, id);
            writeHeader();
        }
        catch (Exception ex) {
            try {
                writer.close();
            }
            catch (IOException ignored) {}
            throw new IOException(ex.getMessage(), ex);
        }
    }

    public PiDiagnosticsWriter(OutputStream outputStream, String id, PiVersion version) throws IOException {
        this.dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
        this.timeFormat = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
        this.timeZone = TimeZoneUtils.GMT;
        this.logEventWritten = false;
        this.target = outputStream;
        Arguments.require.notNull(outputStream).notNull(version);
        checkVersion(version);
        this.version = version;

        try {
            this.xmlWriter = XmlUtils.createStreamWriter(outputStream, id);
            writeHeader();
        }
        catch (Exception ex) {
            // Same cleanup as the Writer variant, except that an IOException from closing the
            // stream propagates in place of the wrapped cause.
            outputStream.close();
            throw new IOException(ex.getMessage(), ex);
        }
    }

    private static void checkVersion(PiVersion version) throws IOException {
        // Compares integer ids, so only 1.2 and 1.28 pass. Any other version fails with an
        // IOException before anything is written.
        if (version.getIntId() != PiVersion.VERSION_1_2.getIntId() && version.getIntId() != PiVersion.VERSION_1_28.getIntId()) {
            throw new IOException(version + " is not supported. Use version 1.2 (default) or 1.28");
        }
    }

    /**
     * Leaves the Diag element open so lines can follow; close writes its end tag. The flush pushes
     * the header to the target at once.
     */
    private void writeHeader() throws XMLStreamException {
        xmlWriter.writeStartDocument();
        xmlWriter.writeStartElement("Diag");
        xmlWriter.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
        xmlWriter.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
        xmlWriter.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        xmlWriter.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_diag.xsd"));
        xmlWriter.writeAttribute("version", this.version.toString());
        xmlWriter.flush();
    }

    public PiVersion getVersion() {
        return this.version;
    }

    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        Arguments.require.notNull(timeZone);
        this.timeZone = timeZone;
    }

    public void writeLogEvent(PiLogLevel level, String eventCode, String description) throws IOException {
        // Long.MIN_VALUE marks that no time is given, so no date or time attributes are written.
        writeLogEvent(level, eventCode, Long.MIN_VALUE, description);
    }

    public void writeLogEvent(PiLogLevel level, String eventCode, long timeMillis, String description) throws IOException {
        // Done lazily so the time zone element comes before the first line, and so a zone set
        // after construction but before the first event is still used. For 1.2 nothing is written
        // and the formats stay in GMT.
        if (!this.logEventWritten && this.version.getIntId() > PiVersion.VERSION_1_2.getIntId()) {
            this.writeTimeZone();
            this.dateFormat.setTimeZone(this.timeZone);
            this.timeFormat.setTimeZone(this.timeZone);
            this.logEventWritten = true;
        }

        try {
            this.xmlWriter.writeEmptyElement("line");
            // Date and time are written only above version 1.2 and only when a time was supplied.
            // For example, 0 ms in GMT gives date 1970-01-01 and time 00:00:00.
            if (timeMillis != Long.MIN_VALUE && this.version.getIntId() > PiVersion.VERSION_1_2.getIntId()) {
                String dateString = this.dateFormat.format(timeMillis);
                this.xmlWriter.writeAttribute("date", dateString);
                String timeString = this.timeFormat.format(timeMillis);
                this.xmlWriter.writeAttribute("time", timeString);
            }

            this.xmlWriter.writeAttribute("level", level.getLevelAsString());
            if (eventCode != null) {
                this.xmlWriter.writeAttribute("eventCode", eventCode);
            }

            // Each line feed in the description becomes the two characters backslash and n, so the
            // attribute holds a single line. For example, a and b separated by a break are written
            // as a, backslash, n, b.
            String newLine = "\n";
            String sub = "\\n";
            description = TextUtils.replaceAll(description, newLine, sub);
            this.xmlWriter.writeAttribute("description", description);
            this.xmlWriter.flush();
        }
        catch (XMLStreamException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    private void writeTimeZone() throws IOException {
        try {
            // Zones that observe daylight saving are written by their ID. Others are written as a
            // fixed offset in hours computed by TimeZoneUtils.
            if (this.timeZone.useDaylightTime()) {
                PiSerializerUtils.writeElement(this.xmlWriter, "daylightSavingObservingTimeZone", this.timeZone.getID());
            }
            else {
                PiSerializerUtils.writeElement(this.xmlWriter, "timeZone", String.valueOf(TimeZoneUtils.getTimeZoneOffsetHours(this.timeZone)));
            }
        }
        catch (XMLStreamException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    @Override
    public void close() throws IOException {
        // The nested finally blocks close the StAX writer and then the target, even when ending
        // the document or closing the StAX writer throws. XML stream errors are rethrown as
        // IOException.
        try {
            try {
                this.xmlWriter.writeEndElement();
                this.xmlWriter.writeEndDocument();
            }
            finally {
                try {
                    this.xmlWriter.close();
                } finally {
                    this.target.close();
                }
            }
        }
        catch (XMLStreamException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }
}
