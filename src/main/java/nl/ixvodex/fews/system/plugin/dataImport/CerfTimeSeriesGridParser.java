/*
 * Reads a comma-separated CERF grid file and turns it into a daily time series of mm/day grids.
 * parse builds the header, then parseColumnHeaders reads the first line to derive the grid size
 * and geometry. parseDataRecords depends on both, so the two must run in that order. Each later
 * line holds a date and one value per cell. Those values go into a reused buffer, have their row
 * order flipped and are handed to the content handler one time step at a time, dated at midnight
 * of the next day.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class CerfTimeSeriesGridParser implements TextParser<TimeSeriesContentHandler> {

    /** number of meters per kilometer */
    private static final int METERS_PER_KILOMETER = 1000;

    /** one kilometer as grid cell size */
    private static final int GRID_CELL_SIZE = 1 * METERS_PER_KILOMETER;

    /** CERF results are in mm/day */
    private static final String DATA_UNIT = "mm/day";

    /**
     * Set by parse and read by the private methods below, so each parse call replaces the state of
     * the previous one.
     */
    private LineReader reader = null;
    private FastDateFormat dateFormat;
    private TimeSeriesContentHandler timeSeriesContentHandler = null;

    /**
     * number of columns in the data records located below the top-row of
     * coordinates in the first record
     */
    private int numberOfColumns = -1;

    /** number of rows in the data records */
    private int numberOfRows = -1;

    /** number of grid cells in each data record */
    private int numberOfGridCells = -1;

    /** grid geometry characterized by the input data records */
    private RegularGridGeometry regularGridGeometry = null;

    /**
     * Buffers reused across records and parse calls. They are replaced only when their length no
     * longer matches the grid.
     */
    private float[] floatValues = FloatArrayUtils.EMPTY_ARRAY;
    private String[] line = StringArrayUtils.EMPTY_ARRAY;


    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        timeSeriesContentHandler = contentHandler;
        dateFormat = FastDateFormat.getInstance("dd/MM/yyyy", contentHandler.getDefaultTimeZone(), Locale.US, dateFormat);
        this.reader = reader;

        // Data unit
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        // One step of 86400000 ms, i.e. 24 hours, matching the one record per day.
        header.setTimeStep(SimpleEquidistantTimeStep.getInstanceFromTimeZone(86400000L,contentHandler.getDefaultTimeZone()));
        header.setUnit(DATA_UNIT);
        // set header
        timeSeriesContentHandler.setNewTimeSeriesHeader(header);

        // Fills numberOfColumns, numberOfRows, numberOfGridCells and regularGridGeometry, which
        // parseDataRecords relies on.
        parseColumnHeaders();
        parseDataRecords();
    }

    private void parseColumnHeaders() throws Exception {
        // parse record on first line
        String[] headerLineElements = reader.readLine(',');
        if (headerLineElements == null) {
            throw new Exception("Read file is empty.");
        }
        // Element 0 is the date column label, so at least one coordinate header must follow it.
        // With a single cell, the lower-left and upper-right coordinates come from the same
        // element.
        if (headerLineElements.length <= 1) {
            throw new Exception("Read file does not contain enough column headers.");
        }
        TextUtils.trimElements(headerLineElements);

        // get x and y coordinates of lower left and upper right grid cells
        float[] lowerLeftGridCellCoordinates = parseCoordinateString(headerLineElements[1]);
        float[] upperRightGridCellCoordinates = parseCoordinateString(headerLineElements[headerLineElements.length - 1]);

        // calculate grid parameters
        numberOfColumns = (int) (upperRightGridCellCoordinates[0] - lowerLeftGridCellCoordinates[0]) / GRID_CELL_SIZE + 1;
        // Example: lower-left 12e-34n and upper-right 14e-36n lie 2000 m apart in x and y, giving
        // 2000/1000+1 = 3 columns and 3 rows. The cast truncates the float difference before the
        // integer division.
        numberOfRows = (int) (upperRightGridCellCoordinates[1] - lowerLeftGridCellCoordinates[1]) / GRID_CELL_SIZE + 1;
        numberOfGridCells = numberOfColumns * numberOfRows;
        // The header has one element per cell plus the date label, so the 9 cells above require 10
        // elements. Only the two corner headers are parsed; the rest are only counted.
        if (numberOfGridCells != headerLineElements.length - 1) {
            throw new Exception("Read file header contains incorrect number of grid cells or incorrect coordinates.");
        }
        GeoDatum geoDatum = timeSeriesContentHandler.getDefaultGeoDatum();
        // The first cell is the upper-left one: x from the lower-left corner and y from the
        // upper-right corner.
        float[] upperLeftCellCenterCoordinates = new float[] {
                lowerLeftGridCellCoordinates[0],
                upperRightGridCellCoordinates[1]
        };
        GeoPoint firstCellCenter = geoDatum.createXYZ(
                upperLeftCellCenterCoordinates[0],
                upperLeftCellCenterCoordinates[1],
                0.0
        );
        regularGridGeometry = RegularGridGeometry.create(
                geoDatum,
                firstCellCenter,
                GRID_CELL_SIZE,
                GRID_CELL_SIZE,
                numberOfRows,
                numberOfColumns
        );
    }

    private void parseDataRecords()
            throws Exception {
        if (floatValues.length != numberOfGridCells) {
            floatValues = new float[numberOfGridCells];
        }
        // Sized at one element more than a valid record, which holds a date plus one value per
        // cell.
        if (line.length != numberOfGridCells + 2) {
            line = new String[numberOfGridCells + 2];
        }

        int length;
        while ((length = reader.readLine(',', line)) != -1) {
            TextUtils.trimElements(line);

            // check length
            if (length != numberOfGridCells + 1) {
                throw new Exception("Read data does not contain expected number of columns.");
            }

            // parse date string
            long time = parseDateString(this.line[0]);

            // parse float values
            for (int n = 1; n < length; n++) {
                try {
                    // Offset by one because line[0] holds the date, so value n goes to cell n-1.
                    floatValues[n - 1] = TextUtils.parseFloat(this.line[n]);
                } catch (NumberFormatException e) {
                    throw new Exception("Cannot parse float value from input \"" + this.line[n] + "\".", e);
                }
            }

            // reverse row order float values to reflect TWO grid coordinate system rules
            GridUtils.reverseOrderRows(floatValues, regularGridGeometry);

            // set time
            timeSeriesContentHandler.setTime(time);

            // set grid geometry and values
            timeSeriesContentHandler.setGeometry(regularGridGeometry);
            // The same buffer is passed each time and overwritten by the next record, so
            // applyCurrentFields must be called before the loop continues.
            timeSeriesContentHandler.setCoverageValues(floatValues);

            // apply current fields
            timeSeriesContentHandler.applyCurrentFields();
        }
    }

    private float[] parseCoordinateString(String coordinateString)
            throws Exception {
        if (coordinateString == null) {
            throw new Exception("Cannot parse grid cell coordinates from column header \"" + coordinateString + "\".");
        }
        String string = coordinateString.toLowerCase();
        // Accepts headers such as "12e-34N": lowercased, trailing n dropped and split on "e-" into
        // "12" and "34". These are kilometres, converted below to 12000 m and 34000 m.
        if (!string.contains("e-") || !string.endsWith("n")) {
            throw new Exception("Cannot parse grid cell coordinates from column header \"" + coordinateString + "\".");
        }
        String substring = string.substring(0, string.length() - 1);
        String[] strings = substring.split("e-");
        if (strings == null || strings.length != 2) {
            throw new Exception("Cannot parse grid cell coordinates from column header \"" + coordinateString + "\".");
        }
        float[] coordinates = new float[2];
        try {
            // convert to meters
            coordinates[0] = METERS_PER_KILOMETER * TextUtils.parseFloat(strings[0]);
            coordinates[1] = METERS_PER_KILOMETER * TextUtils.parseFloat(strings[1]);
        } catch (NumberFormatException e) {
            throw new Exception("Cannot parse grid cell coordinates from column header \"" + coordinateString + "\".", e);
        }
        return coordinates;
    }

    private long parseDateString(String dateString)
            throws Exception {
        // parse time
        long time;
        try {
            time = dateFormat.parseToMillis(dateString);
        } catch (ParseException e) {
            throw new Exception("Cannot parse date from input \"" + dateString + "\".", e);
        }

        // data values of a day are allocated to 00 hours of the next day
        Calendar calendar = dateFormat.getCalendar();
        // Without daylight saving every day is exactly 24 hours, so adding 86400000 ms lands on
        // the next midnight.
        if (!calendar.getTimeZone().useDaylightTime()) {
            return time + 86400000L;
        }

        // time zone with daylight saving time: add one calendar day
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }
}
