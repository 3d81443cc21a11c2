/*
 * Reads a tar archive, buffers each non-directory entry in memory and parses it as a fixed-width
 * text table. The entry name gives the location, the base time and a forecast offset, and also
 * registers eleven parameter header aliases numbered 0 to 10. Each data line holds a time in
 * fractional hours followed by fixed-width value columns, and each column is routed to the alias
 * of the same index. The per-entry fields reader, tarEntryName and dateTime are shared, so the
 * name parsing must run before parseData.
 */
package nl.ixvodex.timeseriesparsers;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

/**
 * Parser for KNMI waqua time series file.
 * It reads and parses the files included in the tar file.
 */
public class KnmiWaquaTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {
    private static final Logger log = Logger.getLogger(KnmiWaquaTimeSeriesParser.class);

    private static final int TIME_COLUMN_WIDTH = 8;
    private static final int DATA_COLUMN_WIDTH = 8;
    private static final char DECIMAL_SEPARATOR = '.';

    private static final String FILENAME_PREFIX_DTG = "WAQH_PLT";

    private TimeSeriesContentHandler contentHandler = null;
    private String virtualFileName = null;
    private String tarEntryName = null;
    private LineReader reader = null;
    private long dateTime;
    private long forecastTime;

    /**
     * The order matters. t stands for the time column, and constant i from 1 onward maps to alias
     * and column i-1. Twelve constants therefore mean eleven data columns.
     */
    public enum headerNames {
        t,
        htid,
        wtid,
        wsur,
        wtot,
        wtoc,
        wkal,
        wtok,
        wtkc,
        harm,
        obs,
        sur
    }



    private boolean parseTarFile(final LineReader reader, final String tarEntryName) throws Exception {
        this.reader = reader;
        this.tarEntryName = tarEntryName;

        if (!parseParameterLocationFromFileName())
            return false;
        parseData();
        return true;
    }

    private boolean parseParameterLocationFromFileName() throws Exception {

        // Entries whose name lacks the prefix are skipped, and the method returns false.
        int index = tarEntryName.lastIndexOf(FILENAME_PREFIX_DTG);
        if (index == -1) {
            return false;
        }

        // The location is the last path part before the prefix. For example,
        // "data/LOC/WAQH_PLT_..." gives "LOC".
        String locationId = new File(tarEntryName.substring(0, index)).getName();

        String fileName = FileUtils.getNameWithoutExt(tarEntryName);

        String[] fileNameParts = TextUtils.split(fileName, '_');

        // The base name must split into five parts, where part 2 is the base time as yyyyMMddHHmm
        // and part 3 the forecast string.
        if (fileNameParts.length != 5)
            throw new Exception("File with name <" + tarEntryName + "> cannot be parsed to find location Id");

        String dateTimeString = fileNameParts[2];
        String forecastTimeString = fileNameParts[3];

        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setCurrentReader(reader);

        header.setLocationId(locationId);

        // parse time
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, null);

        try {
            dateTime = dateFormat.parseToMillis(dateTimeString);
        } catch (Exception e) {
            // An unparseable date is logged and the entry is skipped.
            dateTime = Long.MAX_VALUE;
            log.error("Date time " + dateTimeString + " violates with pattern yyyyMMddHHmm");
            return false;
        }

        forecastTime = 0;
        // The first three characters count as hours, but only when the string has at least four
        // characters. For example, "0480" gives 48 h = 172800000 ms, and shorter strings give 0.
        if (forecastTimeString.length()>=4) {
            String timeString = forecastTimeString.substring(0, 3);
            forecastTime = 3600000L*Integer.parseInt(timeString);
        }

        header.setForecastTime(dateTime+forecastTime);

        // parameters
        for (int i=1; i < headerNames.values().length; i++) {
            String headerName = headerNames.values()[i].toString();
            header.setParameterId(headerName);

            contentHandler.createTimeSeriesHeaderAlias((i-1), header);
        }
        return true;
    }


    private void parseData() throws IOException {

        String line;
        while ((line = reader.readLine()) != null) {
            // Lines shorter than 8 characters are logged, and lines of exactly 8 or 9 characters
            // are passed over without a message.
            if (line.length() < TIME_COLUMN_WIDTH) {
                log.error("Invalid line detected in the file " + virtualFileName + ":\n" + line);
            } else if (line.length() >= TIME_COLUMN_WIDTH+2) {
                String timeString = line.substring(0, TIME_COLUMN_WIDTH);
                double fractionalHour = Double.parseDouble(timeString);
                // Times are offset from dateTime alone, without the forecast offset. For example,
                // a time column of 1.5 adds 5400000 ms.
                long time = dateTime + (long)(3600*1000*fractionalHour);

                // The split starts one character after the time column and cuts 8-character
                // pieces. A line that does not give exactly eleven pieces is logged and skipped.
                String[] columnValues = TextUtils.split(line.substring(TIME_COLUMN_WIDTH+1), DATA_COLUMN_WIDTH);

                if (columnValues.length != headerNames.values().length -1) {
                    log.error(String.format("Line in %s must have %d columns. Line: %s", tarEntryName,(headerNames.values().length -1), line));
                    continue;
                }

                for (int i=0; i < columnValues.length; i++) {
                    String value = columnValues[i];

                    contentHandler.setTimeSeriesHeader(i);
                    contentHandler.setTime(time);
                    contentHandler.setValue(DECIMAL_SEPARATOR, value);
                    contentHandler.applyCurrentFields();
                }

            }
        }
    }

    public void parse(final BufferedInputStream inputStream, final String virtualFileName,
                      final TimeSeriesContentHandler contentHandler) throws Exception {

        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;
        // Column values of 99.99 are treated as missing.
        this.contentHandler.addMissingValue(99.99f);

        int bufSize = 1024;
        int parsedFiles = 0;

        final TarInputStream tarInputStream = new TarInputStream(inputStream, bufSize);
        try {
            TarEntry tarEntry;
            while ((tarEntry = tarInputStream.getNextEntry()) != null) {
                if (tarEntry.isDirectory()) {
                    continue;
                }
                String tarEntryName = tarEntry.getName();
                if (tarEntryName != null) {
                    // Reading the tar stream to -1 drains only the current entry, so getNextEntry
                    // can move on afterwards.
                    byte[] buffer = readEntryBytes(tarInputStream);

                    InputStream fileInputStream = new ByteArrayInputStream(buffer);
                    LineReader reader = new LineReader(fileInputStream, tarEntryName);
                    if (parseTarFile(reader, tarEntryName))
                        parsedFiles++;
                }
            }
        } finally {
            // Both the tar stream and the caller's stream are closed, even when parsing throws.
            tarInputStream.close();
            inputStream.close();

        }
        if (parsedFiles == 0 && log.isDebugEnabled())
            log.debug("No files to read from " + virtualFileName);
    }

    private static byte[] readEntryBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = inputStream.read(chunk, 0, chunk.length)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
