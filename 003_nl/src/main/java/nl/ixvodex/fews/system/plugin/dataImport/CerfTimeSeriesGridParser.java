/*
 * Reads a comma-separated grid file and turns each data line into one daily grid record for the
 * content handler. The first line holds a date column and then one coordinate header per grid
 * cell. Those headers fix the column and row counts and a regular grid geometry with 1000 m cells.
 * Each later line holds a date and one value per cell. Its values are row-reversed and passed to
 * the handler together with the time and the shared geometry. parse sets a single time series
 * header before any header or data line is read.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStepUtils;

public class CerfTimeSeriesGridParser implements TextParser<TimeSeriesContentHandler>
{
    /**
     * Cell width and height in metres; coordinate differences are divided by it to count cells.
     */
    private static final int GRID_CELL_SIZE = 1000;
    private static final int METERS_PER_KILOMETER = 1000;
    private static final String DATA_UNIT = "mm/day";
    private LineReader reader = null;
    private FastDateFormat dateFormat;
    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    /**
     * The three counts stay -1 until parseColumnHeaders has read the first line.
     */
    private int numberOfColumns = -1;
    private int numberOfRows = -1;
    private int numberOfGridCells = -1;
    private RegularGridGeometry regularGridGeometry = null;
    /**
     * The value buffer and the field buffer are kept between parse calls and reallocated only when
     * the cell count changes.
     */
    private float[] floatValues = Clasz.floats.emptyArray();
    private String[] line = Clasz.strings.emptyArray();

    @Override
    public void parse(LineReader reader, String parameters, TimeSeriesContentHandler contentHandler) throws Exception
    {
        timeSeriesContentHandler = contentHandler;
        // Dates are read as day/month/year in the handler's default time zone.
        dateFormat = FastDateFormat.getInstance("dd/MM/yyyy", timeSeriesContentHandler.getDefaultTimeZone(), Locale.US, dateFormat);
        this.reader = reader;

        // One header for the whole file: an equidistant daily step in the default time zone and
        // the fixed unit. Every record applied later belongs to it.
        DefaultTimeSeriesHeader defaultTimeSeriesHeader = new DefaultTimeSeriesHeader();
        defaultTimeSeriesHeader.setTimeStep(TimeStepUtils.createEquidistant(TimeSpan.DAY, timeSeriesContentHandler.getDefaultTimeZone()));
        defaultTimeSeriesHeader.setUnit(DATA_UNIT);
        timeSeriesContentHandler.setNewTimeSeriesHeader(defaultTimeSeriesHeader);

        // The order matters: parseDataRecords sizes its buffers from numberOfGridCells and sends
        // regularGridGeometry, and parseColumnHeaders sets both.
        parseColumnHeaders();
        parseDataRecords();
    }

    private void parseColumnHeaders() throws Exception
    {
        String[] columnHeaders = reader.readLine(',');
        if (columnHeaders == null)
        {
            throw new Exception("Read file is empty.");
        }
        else if (columnHeaders.length <= 1)
        {
            throw new Exception("Read file does not contain enough column headers.");
        }
        TextUtils.trimElements(columnHeaders);

        // Column 0 is the date column, so the first cell header is at index 1. Only the first and
        // last cell headers decide the grid extent.
        float[] firstCoordinates = parseCoordinateString(columnHeaders[1]);
        float[] lastCoordinates = parseCoordinateString(columnHeaders[columnHeaders.length - 1]);
        // The cast truncates the float difference before the integer division. Example: first
        // header at (100000, 400000) m and last at (102000, 403000) m give 2000/1000+1 = 3 columns
        // and 3000/1000+1 = 4 rows, so 12 cells.
        numberOfColumns = (int)(lastCoordinates[0] - firstCoordinates[0]) / GRID_CELL_SIZE + 1;
        numberOfRows = (int)(lastCoordinates[1] - firstCoordinates[1]) / GRID_CELL_SIZE + 1;
        numberOfGridCells = numberOfColumns * numberOfRows;

        // The header line must have exactly one column per cell plus the date column. For 12 cells
        // that means 13 fields, otherwise parsing stops.
        if (numberOfGridCells != (columnHeaders.length - 1))
        {
            throw new Exception("Read file header contains incorrect number of grid cells or incorrect coordinates.");
        }

        GeoDatum defaultGeoDatum = timeSeriesContentHandler.getDefaultGeoDatum();
        // The origin takes its x from the first cell header and its y from the last one.
        float[] originCoordinates = new float[]{firstCoordinates[0], lastCoordinates[1]};
        regularGridGeometry = RegularGridGeometry.create(defaultGeoDatum, defaultGeoDatum.createXYZ(originCoordinates[0], originCoordinates[1],  0), GRID_CELL_SIZE, GRID_CELL_SIZE, numberOfRows, numberOfColumns);
    }

    private void parseDataRecords() throws Exception
    {
        int numberOfFields;
        long timeMillis;
        if (floatValues.length != numberOfGridCells)
        {
            floatValues = new float[numberOfGridCells];
        }
        // Room for two fields beyond the 12 cells of the example, i.e. 14 slots, one more than a
        // valid line's date plus values.
        if (line.length != (numberOfGridCells + 2))
        {
            line = new String[numberOfGridCells + 2];
        }
        while ((numberOfFields = reader.readLine(',', line)) != -1)
        {
            TextUtils.trimElements(line);
            // A valid line has the date plus one value per cell. Any other field count stops the
            // whole parse with an exception, including a count that comes from a blank or short
            // line.
            if (numberOfFields == (numberOfGridCells + 1))
            {
                timeMillis = parseDateString(line[0]);

                // Field i goes to cell i-1 because field 0 is the date.
                for (int i = 1; i < numberOfFields; i++)
                {
                    try
                    {
                        floatValues[i - 1] = TextUtils.parseFloat(line[i]);
                    }
                    catch (NumberFormatException nfe)
                    {
                        throw new Exception("Cannot parse float value from input \"" + line[i] + "\".", nfe);
                    }
                }
                // Rows are reversed in place before sending. The same floatValues array is
                // refilled and passed for every line.
                GridUtils.reverseOrderRows(floatValues, regularGridGeometry);
                timeSeriesContentHandler.setTime(timeMillis);
                timeSeriesContentHandler.setGeometry(regularGridGeometry);
                timeSeriesContentHandler.setCoverageValues(floatValues);
                timeSeriesContentHandler.applyCurrentFields();
            }
            else
            {
                throw new Exception("Read data does not contain expected number of columns.");
            }
        }
    }

    /**
     * Parses a cell header of the form "<x>e-<y>n" into metre coordinates {x, y}. Any other form
     * throws. Example: "100e-400n" becomes {100000, 400000}.
     */
    private float[] parseCoordinateString(String coordinateString) throws Exception
    {
        if (coordinateString == null)
        {
            throw new Exception("Cannot parse grid cell coordinates from column header 'null'.");
        }
        String lowerCaseString = coordinateString.toLowerCase();
        // Matching is done on the lower-case text, so an upper-case "E-" or "N" is also accepted.
        // The trailing n is cut off before splitting.
        if (lowerCaseString.contains("e-") && lowerCaseString.endsWith("n"))
        {
            lowerCaseString = lowerCaseString.substring(0, (lowerCaseString.length() - 1));
        }
        else
        {
            throw new Exception("Cannot parse grid cell coordinates from column header \"" + coordinateString + "\".");
        }
        String[] subString = lowerCaseString.split("e-");
        // A header with a second "e-" splits into more than two parts and is rejected.
        if (subString != null && subString.length == 2)
        {
            float[] gridCellCoordinates = new float[2];
            try
            {
                // The header numbers are kilometres and are scaled to metres to match
                // GRID_CELL_SIZE.
                gridCellCoordinates[0] = METERS_PER_KILOMETER * TextUtils.parseFloat(subString[0]);
                gridCellCoordinates[1] = METERS_PER_KILOMETER * TextUtils.parseFloat(subString[1]);
            }
            catch (NumberFormatException nfe)
            {
                throw new Exception("Cannot parse grid cell coordinates from column header \"" + coordinateString + "\".", nfe);
            }
            return gridCellCoordinates;
        }
        else
        {
            throw new Exception("Cannot parse grid cell coordinates from column header \"" + coordinateString + "\".");
        }
    }

    /**
     * Returns midnight at the start of the day after the given date. A line dated day D is
     * therefore stamped at the end of D.
     */
    private long parseDateString(String dateString) throws Exception
    {
        long dateTimeMillis;
        try
        {
            dateTimeMillis = dateFormat.parseToMillis(dateString);
        }
        catch (ParseException pe)
        {
            throw new Exception("Cannot parse date from input \"" + dateString + "\".", pe);
        }
        Calendar calendar = dateFormat.getCalendar();
        // Without daylight saving every day is 86,400,000 ms long, so a plain addition is enough.
        // Otherwise Calendar.add moves one calendar day, so a 23- or 25-hour day still lands on
        // midnight.
        if (!calendar.getTimeZone().useDaylightTime())
        {
            return dateTimeMillis + 24 * 3600 * 1000;
        }
        else
        {
            calendar.setTimeInMillis(dateTimeMillis);
            calendar.add(Calendar.DATE, 1);
            return calendar.getTimeInMillis();
        }
    }
}
