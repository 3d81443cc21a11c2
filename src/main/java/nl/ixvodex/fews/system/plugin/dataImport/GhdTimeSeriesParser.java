/*
 * Parses a text file with a six-line header and blank-separated data lines into one time series.
 * The location id is the part of the fifth header line left of ':'. If the handler rejects that
 * series for all times, the data lines are not read. Each data line gives a time in
 * dd.MM.yyyy-HH:mm:ss, in the handler's default time zone, and a value with '.' as the decimal
 * separator.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * this class parses ghd time series files.
 * the delimiter is a blank.
 */
public class GhdTimeSeriesParser implements TextParser<TimeSeriesContentHandler>
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Both fields are set at the start of each parse call and used by the helper methods, so one
     * instance handles one file at a time.
     */
    private TimeSeriesContentHandler contentHandler = null;
    private LineReader reader = null;

    @Override
    public void parse(LineReader reader, String fileName, TimeSeriesContentHandler contentHandler) throws Exception
    {
        this.contentHandler = contentHandler;
        this.reader = reader;
        parseHeader();
        if (this.contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
        {
            return;
        }
        parseValues();
    }

    private void parseHeader() throws Exception
    {
        final String[] headerLines = IOUtils.readLines(reader, 6);

        if (headerLines.length < 6)
        {
            // Fewer than six lines is fatal, while a sixth line that does not start with '-' only
            // logs a warning and parsing continues.
            throw new Exception("Header has not 6 obligatory lines ! Last line read " + reader.getLineNumber());
        }
        if (!headerLines[5].trim().startsWith("-"))
        {
            log.warn("Header is wrong, the last header line (with ----) not found  ! Last line read: " + reader.getLineNumber());
        }

        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId(TextUtils.leftFrom(headerLines[4], ':'));
        contentHandler.setTimeSeriesHeader(header);
    }

    private void parseValues() throws IOException
    {
        final String[] lineElements = new String[2];

        while (reader.readLine(' ', '"', lineElements) != -1)
        {
            if (lineElements.length == 0)
            {
                continue;
            }
            // The time is set for every line, but applyCurrentFields runs only when the value is
            // accepted, so a value such as "12*" adds nothing.
            contentHandler.setTime(contentHandler.getDefaultTimeZone(), "dd.MM.yyyy-HH:mm:ss", lineElements[0]);
            final String valueString = lineElements[1];
            // values containing '*' are skipped
            if (valueString == null || valueString.trim().indexOf('*') == -1)
            {
                contentHandler.setValue('.', valueString);
                contentHandler.applyCurrentFields();
            }
        }
    }
}
