/*
 * Reads a LUBW text time series. The first line is a header holding the location, the start date
 * and key=value fields; every later non-empty line holds space-separated values at consecutive
 * time steps. parse keeps the reader, file name and handler in fields and calls parseHeader, which
 * fills startTime, numberOfElements and the shared timeSeriesHeader. It then walks the value
 * tokens and steps the time once per token. The parameter id comes from the file extension, so a
 * file without one is rejected before any line is read. A value count that differs from the
 * header's N field only logs a warning.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LubwTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    private static final Logger log = LogManager.getLogger();

    private static final String NUMBER_OF_ELEMENTS_QUALIFIER = "N";
    private static final String INTERVAL_QUALIFIER = "DT";
    private static final String FORECAST_TIME_QUALIFIER = "VT";

    private LineReader reader = null;
    private String virtualFileName = null;
    private TimeSeriesContentHandler contentHandler = null;

    private FastDateFormat headerDateFormat = null;

    @Override
    public void parse(final LineReader reader, final String virtualFileName, final TimeSeriesContentHandler contentHandler) throws Exception {
        // parseHeader reads these fields, so they must be set before it is called.
        this.reader = reader;
        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;

        headerDateFormat = FastDateFormat.getInstance("dd.MM.yyyy", contentHandler.getDefaultTimeZone(), Locale.US, headerDateFormat);

        reader.setSkipEmptyLines(true);

        // Tokens equal to this text are registered with the handler as missing values.
        contentHandler.addMissingValue("-9999.00");

        // read header
        parseHeader();
        // When the handler rejects this header for all times, the data lines are not read at all.
        if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) return;

        // read time series data
        long time = startTime;
        int valueCount = 0;
        TimeStep timeStep = timeSeriesHeader.getTimeStep();

        String[] line;

        while ((line = reader.readLine(' ')) != null) {

            for (String values : line) {

                contentHandler.setTime(time);
                // Each token is handed over as text, with '.' as the decimal separator.
                contentHandler.setValue('.', values);
                contentHandler.applyCurrentFields();

                valueCount++;

                // Time advances once per token, also across line breaks. The first value sits at
                // the header date, so with DT=3 the third value lies six hours after the start.
                time = timeStep.nextTime(time);
            }
        }

        // Only a mismatch is logged; every value that was read has already been applied to the
        // handler.
        if (numberOfElements != valueCount) {
            log.warn("Inconsistent number of datapoints encountered (expected: " + numberOfElements + " actual:" + valueCount + ").");
        }

    }

    /**
     * parseHeader sets these fields and parse reads them afterwards; the initial values only hold
     * before the first header is parsed.
     */
    private long startTime = Long.MIN_VALUE;
    private int numberOfElements = -1;

    private DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();

    private void parseHeader() throws Exception {

        String fileExt = TextUtils.trimToNull(FileUtils.getFileExt(virtualFileName));
        if (fileExt == null) throw new Exception("The parameter id cannot be determined because the file does not have a file extension");
        // For a file named "station.q" the parameter id becomes "Q".
        timeSeriesHeader.setParameterId(fileExt.toUpperCase());

        // The header line is split on spaces. Token 0 is the location, token 1 the start date, and
        // any token with exactly one '=' is a qualified field.
        String[] tokens = reader.readLine(' ');
        TextUtils.trimElements(tokens);

        if (tokens.length < 1 || tokens[0].length() == 0) {
            throw new Exception("Cannot parse LUBW time series data: the first line of the file does not contain number of expected fields (expected: 9, actual: " + tokens.length + ").");
        }

        timeSeriesHeader.setLocationId(tokens[0]);

        if (tokens.length < 2 || tokens[1].length() == 0) {
            throw new Exception("Cannot parse LUBW time series data: A date field is missing");
        }

        // be tolerant with the possible '*'-prefixing of the date string
        String dateText = tokens[1].replaceFirst("^[\\*]", "");

        // Only one leading '*' was removed above, so "*"-prefixed dates parse like plain ones in
        // the dd.MM.yyyy pattern.
        try {
            startTime = headerDateFormat.parseToMillis(dateText);
        }
        catch (ParseException e) {
            throw new Exception("Cannot parse LUBW time series data: A date field has an unexpected format:" +
             dateText + "(expected format: dd.MM.yyyy).");
        }

        Map<String, String> qualifiedFields = processQualifiedFields(tokens);

        String intervalText = qualifiedFields.get(INTERVAL_QUALIFIER);
        try {
            // DT is in hours. It is rounded to a whole number, turned into minutes and then into
            // milliseconds, so DT=2 gives 120 minutes and a step of 7,200,000 ms. Any failure
            // here, including a missing DT field, is reported together with the interval text.
            int timeStepIntervalMinutes = MathUtils.round(TextUtils.parseFloat(intervalText)) * 60;
            timeSeriesHeader.setTimeStep(SimpleEquidistantTimeStep.getInstanceFromTimeZone(timeStepIntervalMinutes * 60000L, contentHandler.getDefaultTimeZone()));
        }
        catch (Exception e) {
            throw new Exception("Cannot parse the data time intervalText from the file header: " + intervalText);
        }

        String elementCountText = qualifiedFields.get(NUMBER_OF_ELEMENTS_QUALIFIER);
        try {
            // N is the expected value count; it is used only for the consistency check after the
            // data is read.
            numberOfElements = TextUtils.parseInt(elementCountText);
        }
        catch (Exception e) {
            throw new Exception("Cannot parse the number of elements from the file header: " + elementCountText);
        }

        // A missing or unparsable VT field leaves the forecast time at Long.MIN_VALUE, which the
        // next check turns into an error.
        timeSeriesHeader.setForecastTime(contentHandler.getDefaultTimeZone(), "dd.MM.yy-HH:mm", qualifiedFields.get(FORECAST_TIME_QUALIFIER));
        if (timeSeriesHeader.getForecastTime() == Long.MIN_VALUE) {
            throw new Exception("Cannot parse the forecast time from the file header: " + qualifiedFields.get(FORECAST_TIME_QUALIFIER));
        }

        contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);

    }

    /**
     * Builds a map from the header tokens that contain exactly one '='. Tokens without '=', such
     * as the location and the date, are ignored. Because String.split drops trailing empty
     * strings, "N=" gives one piece and is ignored too, while "=5" maps the empty key to "5". A
     * repeated key keeps its last value.
     */
    private static Map<String, String> processQualifiedFields(final String[] headerFields) {

        Map<String, String> fieldMap = new HashMap<>();

        for (String fieldToken : headerFields) {

            // split the token on the equal sign: check its validity and add key/value pairs to the map:
            String[] pairToken = fieldToken.split("[=]");
            // Tokens with two or more '=' signs are logged and left out of the map.
            if (pairToken.length >= 3) {
                log.warn("field with multiple equals signs detected in header: " + fieldToken);
            }
            else if (pairToken.length == 2) {
                fieldMap.put(pairToken[0], pairToken[1]);
            }

        }

        return fieldMap;

    }

}
