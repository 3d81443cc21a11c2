/*
 * Imports one grid as one time series by reading its sidecar metadata first, then handing the grid
 * to an Esri ASCII grid parser. parse stores the file name and handler, and readMetaData uses that
 * name to open the sidecar through the virtual input dir. Each trimmed line is split into key and
 * value, and these fill the shared header, the grid time and a list of comment lines. The header
 * and joined comments are set on the handler before the grid is read. The handler is wrapped with
 * a locked header so the grid parser writes values under this header.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Parser for Esri ASCII Grid files. The parameter, unit and time of the grid
 * are read from a "key: value" metadata file with the extension "meta" that
 * must be present next to the data file.
 */
class OshdAsciiGridParser implements TextParser<TimeSeriesContentHandler>, VirtualInputDirConsumer {

    /**
     * Source of the metadata reader; it is replaced through setVirtualInputDir before parse runs.
     */
    private VirtualInputDir virtualInputDir = VirtualInputDir.NONE;
    private FastDateFormat dateFormat = null;
    private final EsriAsciiGridParser asciiGridParser = new EsriAsciiGridParser();

    /**
     * Set only by an "end" line, because the grid has no time without it.
     */
    private boolean validTimePresent = false;
    private String virtualDataFileName = null;
    private TimeSeriesContentHandler contentHandler = null;

    private final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
    private final List<String> comments = new ArrayList<>();

    /**
     * Kept so parseDateTimeString can report the file and line of a bad value.
     */
    private LineReader metadataReader = null;

    @Override
    public void setVirtualInputDir(VirtualInputDir virtualInputDir) {
        this.virtualInputDir = virtualInputDir;
    }

    @Override
    public void parse(LineReader dataReader, String virtualDataFileName, TimeSeriesContentHandler contentHandler)
            throws Exception {
        this.virtualDataFileName = virtualDataFileName;
        this.contentHandler = contentHandler;

        // Read metadata
        readMetaData();
        // The header has to be set before the grid is read, because the locked wrapper keeps the
        // grid parser from changing it.
        contentHandler.setNewTimeSeriesHeader(header);
        contentHandler.setComment(TextUtils.join(comments, '\n'));

        // Read and parse raster file
        LockableContentHandler lockingContentHandler = new LockableContentHandler(contentHandler);
        lockingContentHandler.setHeaderLocked(true);
        asciiGridParser.parse(dataReader, virtualDataFileName, lockingContentHandler);
    }

    private void readMetaData() throws IOException {
        // Reset per file so values from an earlier file do not leak into this one.
        validTimePresent = false;
        header.clear();
        comments.clear();

        LineReader metaDataReader = virtualInputDir.getReader(
                FileUtils.getPathWithOtherExtension(virtualDataFileName, "meta"));
        try (LineReader r = metaDataReader) {
            this.metadataReader = r;

            // Trimming first means keys and values with surrounding spaces still match.
            r.forEachLine((String line) -> {
                line = line.trim();
                parseMetaDataLine(line);
            });

            // Check that the required metadata is present
            if (header.getParameterId() == null)
                throw new IOException("Metadata file " + metaDataReader + " contains no valid short name");
            if (header.getUnit() == null)
                throw new IOException("Metadata file " + metaDataReader + " contains no valid unit");
            if (!validTimePresent)
                throw new IOException("Metadata file " + metaDataReader + " contains no valid end time");
        }
    }

    private void parseMetaDataLine(String line) throws IOException {
        String key = TextUtils.trimToNull(TextUtils.leftFrom(line, ':'));
        String value = TextUtils.trimToNull(TextUtils.rightFrom(line, ':'));
        // Lines without a usable key or value, such as blank lines, are dropped.
        if (key == null || value == null) return;

        // Known keys are not added to the comments, except the end time
        boolean ignore = true;
        // These three keys are accepted and dropped without being used.
        if (key.equalsIgnoreCase("long name")) {
        } else if (key.equalsIgnoreCase("duration")) {
        } else if (key.equalsIgnoreCase("pced")) {
        } else if (key.equalsIgnoreCase("short name")) {
            header.setParameterId(value);
        } else if (key.equalsIgnoreCase("unit")) {
            header.setUnit(value);
        } else if (key.equalsIgnoreCase("end")) { // End of period
            asciiGridParser.setTime(parseDateTimeString(value));
            // Added here because ignore stays true for this key, so the line is added once.
            comments.add(line);
            validTimePresent = true;
        } else if (key.equalsIgnoreCase("forecast time")) {
            header.setForecastTime(parseDateTimeString(value));
        } else ignore = false;
        if (!ignore)
            comments.add(line);
    }

    private long parseDateTimeString(String time) throws IOException {
        String[] tokens = TextUtils.split(time, ' ');
        // Two or three space-separated tokens are required: date, time and an optional zone; four
        // or more throw.
        if (tokens == null || tokens.length < 2 || tokens.length > 3)
            throw new IOException("Invalid date time format '" + time + "' at " + metadataReader.getFileAndLineNumber());
        // For "31.12.2020 23:00" this gives the whole string, with the handler's default zone
        // used.
        String timeString = tokens[0] + " " + tokens[1];
        String timeZoneString = null;
        if (tokens.length == 3) timeZoneString = tokens[2];

        TimeZone timeZone;
        try {
            timeZone = timeZoneString != null ? TimeZoneUtils.parseTimeZone(timeZoneString) :
                    contentHandler.getDefaultTimeZone();
        } catch (ParseException e) {
            throw new IOException("Can not parse time zone " + timeZoneString + " from " + metadataReader.getFileAndLineNumber());
        }

        // A new format is needed per call because the zone can change from line to line.
        dateFormat = FastDateFormat.getInstance("dd.MM.yyyy HH:mm", timeZone, Locale.US, dateFormat);
        try {
            return dateFormat.parseToMillis(timeString);
        } catch (ParseException e) {
            throw new IOException("Can not parse data time " + timeString + " from " + metadataReader.getFileAndLineNumber());
        }
    }
}
