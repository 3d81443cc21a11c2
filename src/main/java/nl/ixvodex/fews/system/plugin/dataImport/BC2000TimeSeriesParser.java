/*
 * Reads one time series from tab-separated text and passes each parsed time and value to a content
 * handler. The location and parameter ids come from the file name. parse sets up the CsvReader and
 * publishes the header before it streams any rows, so the handler can decline the content after
 * seeing the header.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

public class BC2000TimeSeriesParser implements TimeSeriesTextParser {
    private final static int DATE_COLUMN = 0;
    private final static int VALUE_COLUMN = 1;

    private char columnSeparatorChar = '\t';
    private String commentLinePrefix = "?";
    private char fileNameToken = '_';

    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public void parse(final Reader reader, final String fileName, final TimeSeriesContentHandler handler) throws IOException {
        if (reader == null)
            throw new IllegalArgumentException("reader == null");
        if (fileName == null)
            throw new IllegalArgumentException("fileName == null");
        if (handler == null)
            throw new IllegalArgumentException("handler == null");

        final CsvReader csvReader = new CsvReader(reader);
        try {
            // initialize parsing
            dateFormat.setTimeZone(handler.getDefaultTimeZone());
            csvReader.setColumnSeparatorChar(columnSeparatorChar);
            csvReader.setCommentLinePrefix(commentLinePrefix);

            // create header
            final String name = FileUtils.getNameWithoutExt(fileName);
            // The location id is the first element and the parameter id the second, so "A_B" with
            // the default '_' token gives "A" and "B". Only the first two elements are used. Fewer
            // than two ends the parse with an IOException, and the finally block still closes the
            // reader.
            String[] ids = TextUtils.splitString(name, fileNameToken);
            if (ids.length < 2) {
                throw new IOException("File name invalid! Expected location and parameter id seperated by token: " + fileNameToken);
            }
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setLocationId(ids[0]);
            header.setParameterId(ids[1]);
            handler.setTimeSeriesHeader(header);

            // no need to parse actual content
            if (!handler.isHeaderWanted()) return;

            String[] items;
            while ((items = csvReader.readCSVLineTrimElements()) != null) {
                // Rows with fewer than two elements have no value column and are skipped silently.
                if (items.length-1 < VALUE_COLUMN)
                    continue;   // ignore
                // parse date
                try {
                    // Dates must match "yyyy/MM/dd HH:mm", for example "2004/01/05 13:00". A bad
                    // date is warned about and the whole row is dropped, so no value is ever put
                    // without its time.
                    final long time = dateFormat.parse(items[DATE_COLUMN]).getTime();
                    handler.setTime(time);
                }
                catch (ParseException e) {
                    handler.warn("Invalid date: " + e.getMessage());
                    continue;
                }

                // parse value
                float value = parseValue(items[VALUE_COLUMN]);
                // Unlike a bad date, a bad value does not drop the row: it is put as NaN.
                handler.putValue(value);
            }
        }
        finally {
            csvReader.close();
        }
    }

    /**
     * Empty text, or text that Float.parseFloat rejects, gives NaN. So "" and "abc" both become
     * NaN, while "1.5" gives 1.5.
     */
    private float parseValue(String valueText) {
        if (valueText.length() == 0) {
            return Float.NaN;
        }
        else {
            try {
                return Float.parseFloat(valueText);
            }
            catch (NumberFormatException e) {
                return Float.NaN;
            }
        }
    }

    public char getFileNameToken() {
        return fileNameToken;
    }

    public void setFileNameToken(char fileNameToken) {
        this.fileNameToken = fileNameToken;
    }

    public char getColumnSeparatorChar() {
        return columnSeparatorChar;
    }

    public void setColumnSeparatorChar(char columnSeparatorChar) {
        this.columnSeparatorChar = columnSeparatorChar;
    }
}
