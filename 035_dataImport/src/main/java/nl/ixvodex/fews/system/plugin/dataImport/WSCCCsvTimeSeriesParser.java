/*
 * Imports one CSV file of time series for a single parameter into a content handler. parse sniffs
 * the field separator from the first line and opens a CsvReader, and parseCsvTimeSeries does the
 * rest. That method takes the parameter id from the file name and buffers all data rows. It then
 * makes one pass over those rows for each header the handler wants, pushing time, optional flag
 * and value for the column that matches the header's location.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesDirParser;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class WSCCCsvTimeSeriesParser implements TimeSeriesDirParser {

    /**
     * Public so callers can select this parser by type name.
     */
    public static final String readerType = "WSCCCsv";
    private static final Logger log = Logger.getLogger(WSCCCsvTimeSeriesParser.class);

    public void parse(File file, TimeSeriesContentHandler contentHandler) throws IOException {
        if (file == null)
            throw new IllegalArgumentException("file == null");
        if (contentHandler == null)
            throw new IllegalArgumentException("timeSeriesContentHandler == null");

        CsvReader csv;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String headerLine;
            try {
                // The first line is read only to choose the separator; the CsvReader opened below
                // starts again from the top of the file.
                headerLine = reader.readLine();
            } finally {
                reader.close();
            }
            char fieldSeparator;
            // Any semicolon in the header line selects ';', otherwise ','.
            if (headerLine.contains(";")) {
                fieldSeparator = ';';
            } else {
                fieldSeparator = ',';
            }

            csv = new CsvReader(file);
            csv.setColumnSeparatorChar(fieldSeparator);
        } catch (IOException e) {
            log.info("Can't open WSCCCsv Reader for csv file: " + file.getPath(), e);
            throw e;
        }

        try {
            parseCsvTimeSeries(csv, contentHandler);
        } catch (IOException e) {
            log.info("Can't open WSCCCsv Reader for csv file: " + file.getPath(), e);
            throw e;
        } finally {
            // Runs even when parsing throws, so the CsvReader is released on every path after it
            // was opened.
            csv.close();
        }
    }

    private void parseCsvTimeSeries(CsvReader csv, TimeSeriesContentHandler contentHandler) throws IOException {
        int importedTimeSeriesCount = 0;

        TimeSeriesHeader[] headers = contentHandler.getWantedHeaders();

        // The first row holds the column names: location ids, each optionally followed by a "Qf"
        // flag column.
        String[] columnNames = csv.readCSVLine();

        // The parameter id is the file-name token after the first whitespace or underscore, cut at
        // the next whitespace or dot; "ST01_WL.csv" gives ["ST01", "WL.csv"], then "WL".
        String[] strings = csv.getFile().getName().split("[\\s\\_]");

        if (strings.length < 2) {
            throw new IOException("Cannot extract parameter from file name" + csv.getFile().getName());
        }
        String[] secstrings = strings[1].split("[\\s\\.]");
        if (secstrings.length == 0) {
            throw new IOException("Cannot extract parameter from file name" + csv.getFile().getName());
        }
        String fileParameterId = secstrings[0];

        // Rows are buffered because every wanted header iterates over all of them.
        ArrayList<String[]> rows = new ArrayList<>();
        while (true) {
            String[] row = csv.readCSVLine();
            if (row == null)
                break;
            rows.add(row);
        }

        // Raw offset only, so daylight saving is not applied to the file times.
        int timeZoneOffset = contentHandler.getDefaultTimeZone().getRawOffset();
        // for all time series which are configured are we going to look in the input file
        // and import them
        for (TimeSeriesHeader header : headers) {
            contentHandler.setHeader(header);
            String parameterId = header.getParameterId();
            String locationId = header.getLocationId();
            int parameterIndex = -1;
            // test if the location is available in the file,
            // and search for this locations the position of the parameterId
            int qfIndex = -1;
            String qfHeader = "Qf";
            for (int i = 0; i < columnNames.length; i++) {
                if (columnNames[i].equals(locationId)) {
                    // A location column counts only if the file's parameter matches the header's
                    // parameter.
                    if (fileParameterId.equals(parameterId)) {
                        parameterIndex = i;
                        if (i < (columnNames.length - 1)) {
                            // A "Qf" column directly after the location column holds that series'
                            // flags.
                            if (columnNames[i + 1].equals(qfHeader)) {
                                qfIndex = parameterIndex + 1;
                            }
                        }
                    }
                    // The first column equal to the location ends the search, whether or not the
                    // parameter matched.
                    break;
                }
            }

            //skip to next timeseries if current timeseries cannot be found in the file
            if (parameterIndex == -1) {
                // A warning is logged only when the parameter matches but the location column is
                // absent; headers for another parameter are skipped silently.
                if (fileParameterId.equals(parameterId)) {
                    log.warn("Time series configured but not present in the input WSCCCsv file: " + locationId + "; " + parameterId);
                }
                continue;
            }

            // Joins columns 0 and 1 with a space before parsing. The date format parses in UTC.
            DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy HH:mm");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            int readRows = 0;
            for (String[] row : rows) {
                try {
                    // Columns 0 and 1 hold date and time; "05032021" and "14:30" parse as 5 March
                    // 2021 14:30 UTC.
                    Date time = dateFormat.parse(row[0] + " " + row[1]);
                    float value = Float.NaN;
                    try {
                        value = Float.parseFloat(row[parameterIndex]);
                    } catch (NumberFormatException ex) {
                        // an unparsable value is stored as missing
                    }
                    if (qfIndex != -1) {
                        String flag = row[qfIndex];
                        // The flag is set before setTime and putValue for the same row.
                        contentHandler.setFlag(flag);
                    }
                    // Shifts the UTC-parsed wall time by the default zone's offset; with +3600000
                    // ms, 14:30 becomes 13:30 UTC.
                    contentHandler.setTime(time.getTime() - timeZoneOffset);
                    contentHandler.putValue(value);
                    readRows++;
                } catch (ParseException ex) {
                    // A row with a bad date is skipped for this series only and is retried for the
                    // next header.
                    log.debug("Skipping record in the csv file (problem with date/time): " + ex.getLocalizedMessage());
                }
            }
            // A series counts as imported once at least one of its rows had a valid date.
            if (readRows > 0) {
                importedTimeSeriesCount++;
                log.debug("Imported time series " + parameterId + ", " + locationId);
            }
        }
        log.debug("TimeSeriesImport.WSCCCsv: import finished, number of processed time series from the file " + csv.getFile().getName() + ": " + importedTimeSeriesCount);
    }
}
