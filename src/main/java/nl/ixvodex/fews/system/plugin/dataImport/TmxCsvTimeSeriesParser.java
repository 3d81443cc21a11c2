/*
 * Parses a semicolon- or comma-separated file of date, time and value columns for one location
 * into a content handler. parse checks the file extension, sniffs the separator and then wraps the
 * reader in a CsvReader. Two passes run over that reader in order. parseHeader reads the column
 * names and registers one header alias per value column. parseValues then reads each row, sets the
 * row time and puts one value per column through those aliases.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

public class TmxCsvTimeSeriesParser implements TimeSeriesTextParser {

    public void parse(final Reader reader, final String fileName, final TimeSeriesContentHandler contentHandler) throws Exception {
        if (reader == null)
            throw new IllegalArgumentException("reader == null");
        if (contentHandler == null)
            throw new IllegalArgumentException("timeSeriesContentHandler == null");
        // Files whose extension is not csv, ignoring case, get a warning and produce no data.
        if (!FileUtils.getFileExt(fileName).equalsIgnoreCase("csv")) {
            contentHandler.warn("Unknown file found, input file should contain .csv in its name: " + fileName);
            return;
        }
        // Must run before the CsvReader wraps the reader, because it reads ahead and then resets
        // the raw reader to its start.
        char columnSeparator = getColumnSeparator(reader);
        CsvReader csvReader = new CsvReader(reader);
        // Empty lines are passed through as rows, and parseRow drops rows that are too short or
        // have an empty date field.
        csvReader.setSkipEmptyLines(false);
        csvReader.setColumnSeparatorChar(columnSeparator);
        parseHeader(fileName, contentHandler, csvReader);

        parseValues(contentHandler, csvReader);
    }

    private void parseHeader(final String fileName, final TimeSeriesContentHandler contentHandler, final CsvReader csvReader) throws IOException {
        final String[] columnNames = csvReader.readCSVLine();
        // The line after the column names is read and discarded without being parsed.
        csvReader.readLine();
        String name = new File(fileName).getName();
        // The location id is the file name up to the first whitespace or dot, so "Station1
        // data.csv" gives "Station1".
        String[] strings = name.split("[\\s\\.]");
        if (strings.length == 0)
            throw new IOException("File name should contain space or .csv after location name");
        String fileLocationId = strings[0];
        // The first two columns are date and time, so column i becomes alias i - 2, the same index
        // parseRow selects.
        for (int i = 2; i < columnNames.length; i++) {
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setParameterId(columnNames[i]);
            header.setLocationId(fileLocationId);
            contentHandler.createTimeSeriesHeaderAlias(i - 2, header);
        }
    }

    private void parseValues(final TimeSeriesContentHandler contentHandler, final CsvReader csvReader) throws IOException {
        // Date and time are parsed separately, as dd-MM-yyyy and HH:mm, in the handler's default
        // zone.
        FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy", "HH:mm", contentHandler.getDefaultTimeZone(), Locale.getDefault(), null);
        String[] row;
        while ((row = csvReader.readCSVLineTrimElements()) != null) {
            parseRow(contentHandler, csvReader, dateFormat, row);
        }
    }

    private void parseRow(final TimeSeriesContentHandler contentHandler, final CsvReader csvReader, final FastDateFormat dateFormat, final String[] row) throws IOException {
        // Rows with fewer than two fields, or with an empty date, are skipped without a warning.
        if (row.length < 2)
            return;
        int i;
        try {
            String dateText = row[0];
            String timeText = row[1];
            if (dateText.length() == 0) {//is empty line
                return;
            }
            long time = dateFormat.parseToMillis(dateText, timeText);
            contentHandler.setTime(time);
            i = 2;
        } catch (ParseException e) {
            // The time is not set for this row, so none of its values are put.
            contentHandler.warn("Can not parse date time " + row[0] + " " + row[1] + " at row " + csvReader.getLineNumber());
            return;
        }

        // A row longer than the header selects aliases that parseHeader never created.
        for (; i < row.length; i++) {
            contentHandler.setTimeSeriesHeader(i - 2);
            if (contentHandler.isHeaderWanted())
                contentHandler.putValue(parseValue(row[i]));
        }
    }

    private float parseValue(String valueText) {
        if (valueText.length() == 0)
            return Float.NaN;
        char c = valueText.charAt(0);
        // Text must start with a digit or a sign, so ".5" and "NaN" give NaN and "-3.2" gives
        // -3.2. A comma decimal such as "1,5" fails parsing and also gives NaN.
        if (!Character.isDigit(c) && c != '+' && c != '-')
            return Float.NaN;
        try {
            return Float.parseFloat(valueText);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * The first ';' or ',' within 200 characters decides the separator. For example,
     * "Date;Time,..." gives ';', and running out of input or finding neither gives ','.
     */
    private char getColumnSeparator(final Reader reader) throws IOException {
        // The reader must support mark, since Reader's default mark throws an IOException.
        reader.mark(200);
        try {
            final char[] buffer = new char[1];
            for (int i = 0; i < 200; i++) {
                int count = reader.read(buffer);
                if (count <= 0)
                    return ',';
                final char c = buffer[0];
                if (c == ';' || c == ',')
                    return c;
            }
            return ',';
        } finally {
            reader.reset();
        }
    }
}
