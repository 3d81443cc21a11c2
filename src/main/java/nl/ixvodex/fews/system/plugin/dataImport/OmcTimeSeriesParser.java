/*
 * Reads comma-separated lines with quoted fields, where the first character of each line (upper or
 * lower case) picks a directive and unknown directives are skipped. C lines declare one series
 * each from parameter and unit, S sets the location on the shared header, D sets a date at
 * midnight, T sets a time on that date, and each P line writes one value per declared series. The
 * header, date, current time, column count and whether values have been seen are kept across
 * lines. S must therefore come before the C lines it applies to, and D before any T.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OmcTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    private static final Logger log = LogManager.getLogger();

    private FastDateFormat dateFormat = null;

    @Override
    public void parse(LineReader r, String dataFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        // The previous instance is passed in so it can be reused when this parser runs again.
        dateFormat = FastDateFormat.getInstance("yy/MM/dd", "HH:mm:ss", contentHandler.getDefaultTimeZone(), Locale.US, dateFormat);
        // Long.MIN_VALUE marks "no valid time", and P lines are skipped while it holds.
        long time = Long.MIN_VALUE;
        String date = null;
        int columns = 0;
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        // Becomes true at the first P line so that a later C line starts a fresh set of
        // declarations.
        boolean expectValues = false;

        // Initially allow 3 columns, grown when more time series are declared
        String[] fields = new String[3];
        // Each line is split into the reusable fields array, which grows as C lines declare more
        // columns.
        while (r.readLine(',', '"', fields) != -1) {
            String directive = fields[0];
            if (directive.length() < 1) continue; // ignore empty lines

            char c = directive.charAt(0);
            switch (Character.toUpperCase(c)) {
                case 'C':
                    // Number of time series changed, expect new values
                    if (expectValues) columns = 0;
                    expectValues = false;

                    // Create new time series references
                    header.setParameterId(fields[1]);
                    header.setUnit(fields[2]);
                    // Indexes start at 1 so they line up with the field positions of P lines; the
                    // first C gets 1 and the second gets 2.
                    int internalTimeSeriesIndex = 1 + columns++;
                    contentHandler.createTimeSeriesHeaderAlias(internalTimeSeriesIndex, header);

                    // Increase number of columns to read
                    if (fields.length < 1 + columns) fields = new String[columns + 1];

                    break;
                case 'D':
                    // Date
                    date = fields[1];
                    try { // TODO use locale from time zone
                        // Parsed at midnight so P lines that follow without a T line start at
                        // 00:00 of that date.
                        time = dateFormat.parseToMillis(date, "00:00:00");
                    } catch (ParseException e) {
                        time = Long.MIN_VALUE;
                        log.error("Can not parse date " + fields[1] + " at " + r.getFileAndLineNumber());
                    }
                    break;
                case 'P':
                    expectValues = true;
                    // expectValues is set before this skip so a following C still resets the
                    // columns.
                    if (time == Long.MIN_VALUE) break; // Skip on parse error with date/time
                    contentHandler.setTime(time);
                    int currentColumns = columns + 1;
                    // Writes fields 1 to columns, each under the series alias created with the
                    // same index.
                    for (int i = 1; i < currentColumns; i++) {
                        contentHandler.setTimeSeriesHeader(i);
                        contentHandler.setValue('.', fields[i]);
                        contentHandler.applyCurrentFields();
                    }
                    // Because of this step, consecutive P lines without a new T are one hour
                    // apart.
                    time += 3600000L; // next value is one hour later
                    break;
                case 'S':
                    // Location information
                    header.setLocationId(fields[1]);
                    break;
                case 'T':
                    // Time, skip if no date found
                    if (date == null) continue;

                    // Parse time on the current date
                    try { // TODO use locale from time zone
                        time = dateFormat.parseToMillis(date, fields[1]);
                    } catch (ParseException e) {
                        time = Long.MIN_VALUE;
                        log.error("Can not parse time " + fields[1] + " at " + r.getFileAndLineNumber());
                    }
                    // On a parse error Long.MIN_VALUE is passed here, and later P lines are
                    // skipped until a valid D or T.
                    contentHandler.setTime(time);
                    break;
            }
        }
    }
}
