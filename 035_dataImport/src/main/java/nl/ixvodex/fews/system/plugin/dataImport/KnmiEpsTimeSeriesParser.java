/*
 * Turns a text ensemble forecast for a single location into time series pushed to a
 * TimeSeriesContentHandler. The public parse checks its arguments, registers the missing value,
 * aligns the date format with the handler's time zone and wraps the reader, then the private parse
 * walks the file. Each parameter block yields one deterministic series, one control series and
 * fifty ensemble series. The fields shared between methods (handler, reader, forecast time, file
 * name) are reset on every call, so one instance should not parse two files at once.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

public class KnmiEpsTimeSeriesParser implements TimeSeriesTextParser {
    private static final Logger LOG = Logger.getLogger(KnmiEpsTimeSeriesParser.class);

    private static final String ENSEMBLE_POSTFIX = "_ensemble";
    private static final String CONTROL_POSTFIX = "_control";
    private static final String DETERMINISTIC_POSTFIX = "_deterministic";

    /**
     * Hour precision, for example "2008010112"; its time zone is replaced on every parse call by
     * the handler's default zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");

    private TimeSeriesContentHandler contentHandler = null;
    private LineNumberReader lnReader = null;

    /**
     * Registered with the handler as its missing value; the deterministic writer also treats it as
     * the end of its series.
     */
    private static final float MISSING = 99999;
    /**
     * Six hours in milliseconds: value j of a line is stamped time0 + j * 6h, so j = 3 falls 18
     * hours after the forecast time.
     */
    private static final long TIMESTEP = 6L * TimeUnit.HOUR.getMillis();
    /**
     * Forecast time of the current parameter block; the writers and createHeader read it, so it
     * must be set before either is called.
     */
    private long time0 = 0;
    private String fileName = null;

    /**
     * Synchronized because SimpleDateFormat keeps mutable parse state; a ParseException becomes a
     * KnmiEpsException carrying the offending text.
     */
    private synchronized long parseDate(final String dateString) throws KnmiEpsException {
        try {
            return dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            throw new KnmiEpsException("Cannot parse date from input: " + dateString, e);
        }
    }

    public void parse(Reader reader, final String fileName, final TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        LOG.debug("Starting KnmiEps import on file: " + fileName);
        long start = System.currentTimeMillis();
        if (reader == null) {
            throw new IllegalArgumentException("reader is null");
        }
        if (fileName == null) {
            throw new IllegalArgumentException("fileName is null");
        }
        // Stored before the remaining checks because KnmiEpsException builds its message from this
        // field when it is constructed.
        this.fileName = fileName;
        if (timeSeriesContentHandler == null) {
            throw new IllegalArgumentException("timeSeriesContentHandler is null");
        }
        contentHandler = timeSeriesContentHandler;
        // Registered before any value is written, so the handler can recognise 99999 in the
        // control and ensemble lines.
        contentHandler.addMissingValue(MISSING);

        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());

        lnReader = new LineNumberReader(reader);

        parse();
        LOG.debug("KnmiEps import for file: " + fileName + " finished in " + (System.currentTimeMillis() - start) + " milliseconds");
    }

    /**
     * The first line gives the location, then the file repeats 53-line blocks: a "paramId date"
     * line, a deterministic line, a control line and fifty ensemble lines, all sharing that
     * block's forecast time.
     */
    private void parse() throws KnmiEpsException, IOException {
        String line = lnReader.readLine();
        String location = null;
        try {
            // Location is the text before the first space; a null first line or a line without a
            // space throws inside the try and is reported as "Cannot parse location".
            location = line.substring(0, line.indexOf(" "));
        } catch (Exception e) {
            throw new KnmiEpsException("Cannot parse location");
        }

        while ((line = lnReader.readLine()) != null) {
            String[] params = TextUtils.splitString(line);
            if (params.length != 2) {
                throw new KnmiEpsException("Cannot parse parameter and time from line: " + line);
            }
            String paramId = params[0];
            // Set before any header is created, because createHeader copies time0 into the
            // forecast time.
            time0 = parseDate(params[1]);

            // deterministic part
            line = lnReader.readLine();
            contentHandler.setHeader(createHeader(location, paramId + DETERMINISTIC_POSTFIX));
            writeDeterministicValues(TextUtils.splitString(line));

            // control member
            line = lnReader.readLine();
            contentHandler.setHeader(createHeader(location, paramId + CONTROL_POSTFIX));
            writeValues(TextUtils.splitString(line));

            // ensemble members
            for (int i = 0; i < 50; i++) {
                line = lnReader.readLine();
                contentHandler.setHeader(createEnsembleHeader(location, paramId + ENSEMBLE_POSTFIX, i));
                writeValues(TextUtils.splitString(line));
            }
        }
    }

    private void writeValues(String[] values) throws KnmiEpsException, IOException {
        try {
            for (int j = 0; j < values.length; j++) {
                contentHandler.setTime(time0 + j * TIMESTEP);
                contentHandler.putValue(Float.parseFloat(values[j]));
            }
        } catch (NumberFormatException e) {
            // getLineNumber already counts the line just read, so the number reported is that of
            // the failing line.
            throw new KnmiEpsException("NumberFormatException in line " + lnReader.getLineNumber() + " " + e.getMessage());
        }
    }

    private void writeDeterministicValues(final String[] values) throws KnmiEpsException, IOException {
        try {
            for (int j = 0; j < values.length; j++) {
                float value = Float.parseFloat(values[j]);
                // the deterministic series ends at the first missing value
                if (value == 99999) {
                    return;
                }
                contentHandler.setTime(time0 + j * TIMESTEP);
                contentHandler.putValue(value);
            }
        } catch (NumberFormatException e) {
            throw new KnmiEpsException("NumberFormatException in line " + lnReader.getLineNumber() + " " + e.getMessage());
        }
    }

    private TimeSeriesHeader createEnsembleHeader(String locationId, String paramId, int ensemble) {
        final DefaultTimeSeriesHeader header = createHeader(locationId, paramId);
        header.setEnsembleMemberIndex(ensemble);
        return header;
    }

    private DefaultTimeSeriesHeader createHeader(String locationId, String paramId) {
        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId(locationId);
        header.setParameterId(paramId);
        header.setForecastTime(time0);
        return header;
    }

    /**
     * Inner (non-static) so each message includes the file name of the parse in progress.
     */
    class KnmiEpsException extends Exception {
        private static final String PREFIX = "KnmiEps import exception occured in file: ";

        public KnmiEpsException(String message) {
            super(PREFIX + fileName + ". Message: " + message);
        }

        public KnmiEpsException(String message, Throwable cause) {
            super(PREFIX + fileName + ". Message: " + message, cause);
        }
    }
}
