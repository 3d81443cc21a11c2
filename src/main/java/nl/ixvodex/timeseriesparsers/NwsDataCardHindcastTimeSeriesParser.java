/*
 * Reads a hindcast data card whose file name starts with yyyyMMdd. parseHeaders runs before any
 * data line, and the inherited header, interval, numValues, width, startYear and endYear are used
 * after it. Each data line has a 20-character prefix holding the month at 12-14 and a two-digit
 * year at 14-16, followed by fixed-width values. A line with the file's month and a new year
 * starts an ensemble member, whose times restart at noon on the first of the file month and
 * advance one interval per value. Only values after the forecast time are emitted. At the end, the
 * last year seen is checked against endYear.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class NwsDataCardHindcastTimeSeriesParser extends NwsDataCardAbstractTimeSeriesParser {
    private final static Logger log = Logger.getLogger(NwsDataCardHindcastTimeSeriesParser.class);

    private FastDateFormat fileNameDateFormat = null;
    private int ensembleMember;
    private long forecastTime;
    private long dataStartTime;
    private int forecastStartMonth;
    private ArrayList<Long> missingValues;
    private int yearOnInputLine;
    private int century;

    @Override
    public void parse(final LineReader reader, final String virtualFileName,
                      final TimeSeriesContentHandler contentHandler) throws IOException {

        this.contentHandler = contentHandler;
        this.reader = reader;
        this.virtualFileName = virtualFileName;
        this.fileNameDateFormat = FastDateFormat
            .getInstance(
                "yyyyMMdd",
                contentHandler.getDefaultTimeZone(),
                Locale.getDefault(),
                fileNameDateFormat);
        this.dateFormat = FastDateFormat
            .getInstance("Myy",
                         this.contentHandler.getDefaultTimeZone(),
                         Locale.US,
                         this.dateFormat);
        parseHeaders();

        final String name = FileUtils.getNameWithoutExt(virtualFileName).toLowerCase();

        // 43200000 ms is 12 hours. The first eight characters of the name give the forecast day;
        // the first six plus "01" give the first day of that month.
        try {
            // forecast time on 12 o'clock (12 hours in milliseconds)
            forecastTime = fileNameDateFormat.parseToMillis(name.substring(0, 8))
                + 43200000L;
            // data start time on 12 o'clock
            dataStartTime = fileNameDateFormat.parseToMillis(name.substring(0, 6) + "01")
                + 43200000L;
        } catch (ParseException e) {
            // Thrown when the name does not start with a parsable date; a name shorter than eight
            // characters instead makes substring throw.
            throw createCanNotParseException(virtualFileName);
        }

        // The header's forecast time is one interval after the noon parsed from the name.
        header.setForecastTime(forecastTime + interval);
        forecastStartMonth = Integer.valueOf(name.substring(4, 6));
        accumulatedTimes = new ArrayList<Long>();
        missingValues = new ArrayList<Long>();

        String line;
        ensembleMember = -1;
        // Combined with two-digit years to form member indexes: century 19 and year 87 give member
        // 1987.
        century = Integer.valueOf(startYear.substring(0, 2));
        while ((line = this.reader.readLine()) != null) {
            parseDataLine(line);
        }
        // A mismatch with the year in endYear is only logged; the data already applied is kept.
        if (yearOnInputLine != Integer.valueOf(endYear.substring(3).trim())) {
            log.warn("File " + virtualFileName + " appears corrupt");
            log.warn("Header states last ensemble member to be: " + endYear);
            log.warn("Data extends to: " + yearOnInputLine);
        }
    }

    private void parseDataLine(final String line) throws IOException {
        long time;

        if (isNewEnsembleMember(line)) {
            header.setEnsembleMemberIndex(century * 100 + ensembleMember);
            // A copy: the handler keeps the header it is given, and header changes per member.
            contentHandler.setNewTimeSeriesHeader(new DefaultTimeSeriesHeader(header));
            // Each member restarts at dataStartTime and drops any held accumulated or missing
            // times without emitting them.
            currentTime = dataStartTime;
            missingValues.clear();
            accumulatedTimes.clear();
        }
        // Values start after the 20-character prefix, with at most numValues fields of width
        // characters each per line.
        String values = line.substring(20);
        float parsedValue;
        for (int i = 0; i < numValues; i++) {
            if (values.length() >= width) {
                // Time advances for every field, including fields at or before the forecast time,
                // which are skipped.
                currentTime += interval;
                if (currentTime > forecastTime) {
                    String value = values.substring(0, width).trim();
                    // Accumulated entries are held until a regular value arrives. That value is
                    // then spread evenly over the held times and its own: two accumulated entries
                    // followed by 9.0 give three values of 3.0.
                    if (isAccumulatedValue(value)) {
                        accumulatedTimes.add(currentTime);
                    } else if (accumulatedTimes.size() > 0) {
                        accumulatedTimes.add(currentTime);
                        final int n = accumulatedTimes.size();
                        final float averageValue = parseValue(value) / n;
                        for (int k = 0; k < n; k++) {
                            contentHandler.setTime(accumulatedTimes.get(k).longValue());
                            contentHandler.setValue(averageValue);
                            contentHandler.applyCurrentFields();
                        }
                        accumulatedTimes.clear();
                    } else {
                        // Missing values are held and written as NaN only once a later valid value
                        // appears in the same member.
                        parsedValue = parseValue(value);
                        if (Float.isNaN(parsedValue)) {
                            missingValues.add(currentTime);
                        } else {
                            if (missingValues.size() > 0) {
                                for (long l : missingValues) {
                                    time = l;
                                    contentHandler.setTime(time);
                                    contentHandler.setValue(Float.NaN);
                                    contentHandler.applyCurrentFields();
                                }
                                missingValues.clear();
                            }
                            contentHandler.setTime(currentTime);
                            contentHandler.setValue(parsedValue);
                            contentHandler.applyCurrentFields();
                        }
                    }
                }
                values = values.substring(width);
            } else {
                // A short remainder is logged as an error only if it starts with digits; either
                // way, the rest of the line is ignored.
                if (values.matches("\\s*\\d+.*")) {
                    log.error("Last data entry ( " + values + ") too short for format\n");
                    log.error(line);
                }
                break;
            }
        }
    }


    /**
     * Also stores the line's year in yearOnInputLine on every call, which the end-of-file check
     * reads. When the year goes down, for example from 99 to 00, the century is incremented.
     */
    private boolean isNewEnsembleMember(final String line) {
        // if the month is equal to the forecast month in the file name
        // then this line marks the start of a new ensemble member
        final int thisMonth = Integer.valueOf(line.substring(12, 14).trim());
        yearOnInputLine = Integer.valueOf(line.substring(14, 16).trim());
        if ((thisMonth == forecastStartMonth)
            && (yearOnInputLine != ensembleMember)) {

            if (yearOnInputLine < ensembleMember) {
                // jump from 9901 to 0001 corresponds to a new century
                century++;
            }
            ensembleMember = yearOnInputLine;
            return true;
        }
        return false;
    }


    private static IOException createCanNotParseException(final String fileName) {
        return new IOException(
            "Pattern of Nwsdatacard-Hindcast fileName name should start with 'yyyMMdd' and not " + fileName);
    }
}
