/*
 * Parses comma-separated text whose first line names the columns, where every column from index 2
 * has the form "parameter (unit)". Each data row gives a location in column 0, a time in column 1,
 * then one value per parameter column, and each value is applied under its own location, parameter
 * and unit. parseHeader must run before the row loop because it sets columnCount, parameterIds and
 * units. Values between -999.9999 and -999 are registered with the handler as missing.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.IOException;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class NeaTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    private static final char[] QUOTE_CHARACTERS = {'\'', '\"',};
    private char decimalSeparator = 0;
    private int columnCount = 0;
    private LineReader reader = null;
    private char columnSeparatorChar = ',';

    String[] parameterIds = null;
    String[] units = null;

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        TimeSeriesContentHandler h = contentHandler;
        h.addMissingValueRange(-999.9999F, -999F);
        this.reader = reader;
        parseHeader();
        DefaultTimeSeriesHeader defaultTimeSeriesHeader = new DefaultTimeSeriesHeader();
        // Sized from the header, so each row is read into as many fields as the header has
        // columns.
        String[] buffer = new String[columnCount];
        while (this.reader.readLine(columnSeparatorChar, '"', buffer) != -1) {

            h.setTime(h.getDefaultTimeZone(), "dd/MM/yyy HH:mm:ss", buffer[1]);

            // Column i maps to parameterIds[i - 2]. A header "loc,time,Temp (C),Flow (m3/s)" gives
            // columnCount 4 and two values per row.
            for (int i = 2; i < columnCount; i++) {
                defaultTimeSeriesHeader.setLocationId(buffer[0]);
                defaultTimeSeriesHeader.setParameterId(parameterIds[i - 2]);
                defaultTimeSeriesHeader.setUnit(units[i - 2]);

                h.setTimeSeriesHeader(defaultTimeSeriesHeader);

                h.setValue(decimalSeparator, buffer[i]);
                h.applyCurrentFields();
            }

        }

    }

    private void parseHeader() throws IOException {
        String[] headerLine = reader.readLine(',');
        columnCount = headerLine.length;
        parameterIds = new String[columnCount - 2];
        units = new String[columnCount - 2];
        for (int i = 2; i < columnCount; i++) {
            // Each parameter column must contain '('; without one, indexOf returns -1 and
            // substring(0, -1) throws.
            int endIndex = headerLine[i].indexOf('(');
            String parameter = headerLine[i].substring(0, endIndex).trim();
            parameter = parameter.replaceAll("\"", "");
            parameterIds[i - 2] = parameter;

            // Passes the text from '(' onward, so "Temp (C)" yields unit "C".
            final String unit = getUnit(headerLine[i].substring(endIndex));
            units[i - 2] = unit;

        }
    }

    /**
     * Returns null when no parenthesised text is found; otherwise strips single and double quotes
     * from it.
     */
    private static String getUnit(final String string) {
        final String res = TextUtils.getTextBetween(string, "(", ")");
        if (res == null) {
            return null;
        }
        return TextUtils.removeCharacters(res, QUOTE_CHARACTERS);
    }

}
