/*
 * Reads a text file of point values into one grid coverage for a single time. The time comes from
 * the file name, which must start with yyMMdd, one separator character, then hhmm. The first line
 * is a three-column header naming "lat" and "lon" in any order, and the remaining column holds the
 * value. Each data line goes to the nearest cell of the geometry supplied by the content handler;
 * cells never hit stay NaN, and the array is handed over with a single applyCurrentFields.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.IOException;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class UruguayHydroEstimatorTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {
    private static final Logger log = Logger.getLogger(UruguayHydroEstimatorTimeSeriesParser.class);

    // data
    private TimeSeriesContentHandler contentHandler = null;
    private LineReader reader = null;
    private String virtualFileName = null;
    /**
     * Reused by every readLine call and sized for the three columns that each line must have.
     */
    private final String[] buffer = new String[3];
    private EditableGeoPoint point = null;
    private int latColumnIndex = -1;
    private int lonColumnIndex = -1;
    /**
     * Set in readHeaderLine to the lowest index that is neither the lat nor the lon column.
     */
    private int valueColumnIndex = 0;
    /**
     * Passed to the handler as created, without location id or time step.
     */
    private final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
    private Geometry geometry = null;

    // parse
    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        this.contentHandler = contentHandler;
        this.reader = reader;
        this.virtualFileName = virtualFileName;
        parseFileName();
        readHeaderLine();
        readValueLines();
    }

    private void parseFileName() throws IOException {
        // The pattern serves only for its length of 11 characters and for the error message;
        // character 6 of the name is never read.
        String pattern = "yyMMdd.hhmm";
        String withoutExtension = FileUtils.getNameWithoutExt(virtualFileName);
        if (withoutExtension.length() < pattern.length()) {
            throw new IOException("Unable to parse file " + virtualFileName + ", file name should start with " + pattern + " date and time pattern.");
        }
        try {
            // The two-digit year is added to 2000, so only years 2000 to 2099 can be expressed.
            int year = 2000 + TextUtils.parseInt(withoutExtension.substring(0, 2));
            int month = TextUtils.parseInt(withoutExtension.substring(2, 4));
            int day = TextUtils.parseInt(withoutExtension.substring(4, 6));
            int hour = TextUtils.parseInt(withoutExtension.substring(7, 9));
            int minute = TextUtils.parseInt(withoutExtension.substring(9, 11));
            contentHandler.setTime(DateUtils.getTime(year, month, day, hour, minute));
        } catch (NumberFormatException e) {
            throw new IOException("Error while parsing date and time from file name " + virtualFileName + " : " + e);
        }
    }

    private void readHeaderLine() throws IOException {
        int columnCount = this.reader.readLine(' ', this.buffer);
        if (columnCount != 3) {
            throw new IOException("Unable to parse file " + virtualFileName + ", file does not contain three columns (does not follow expected format)");
        }

        // locate columns, handle case if lat or lon column is not the second or third column
        lonColumnIndex = StringArrayUtils.indexOf(buffer, "lon");
        latColumnIndex = StringArrayUtils.indexOf(buffer, "lat");
        if (lonColumnIndex == -1 || latColumnIndex == -1) {
            throw new IOException("Unable to parse file " + virtualFileName + ", " +
                    "unable to identify latitude or longitude column. File must start with column header line containing 'lat' and 'lon'.");
        }
        // For a header "value lat lon" the value column is 0; for "lat lon value" the loop steps
        // past 0 and 1 and stops at 2.
        valueColumnIndex = 0;
        while (valueColumnIndex == lonColumnIndex || valueColumnIndex == latColumnIndex) {
            valueColumnIndex++;
        }

        contentHandler.setTimeSeriesHeader(header);

        // The grid comes from the handler, not from the file, and is required before any value
        // line is read.
        this.geometry = contentHandler.getOverrulingGeometry();
        if (geometry == null) {
            throw new IOException("Unable to obtain grid geometry from grids.xml.");
        }

        // A single editable point in the geometry's datum is reused and overwritten for each line.
        this.point = geometry.getGeoDatum().createEditablePoint();
    }

    private void readValueLines() throws IOException {
        // One slot per geometry cell, prefilled with NaN so that cells without a matching line
        // remain missing values.
        float[] coverageValues = new float[geometry.size()];
        FloatArrayUtils.fill(coverageValues, 0, coverageValues.length, Float.NaN);

        int errorCount = 0;
        int columnCount;
        // Reading ends when readLine returns zero or less; any line with a different column count
        // aborts the file.
        while ((columnCount = this.reader.readLine(' ', this.buffer)) > 0) {
            if (columnCount != 3) {
                throw new IOException("Wrong format at " + this.reader.getFileAndLineNumber() + ", the line should contain three columns separated by spaces.");
            }
            double lat = TextUtils.parseDouble(buffer[latColumnIndex], '.');
            double lon = TextUtils.parseDouble(buffer[lonColumnIndex], '.');
            this.point.setLatLongZ(lat, lon, 0.0);
            // When two lines map to the same cell, the later value overwrites the earlier one.
            int index = geometry.indexOfClosestPoint(point);
            // Points with no matching cell are counted and logged at debug level, and their values
            // are dropped.
            if (index == -1) {
                if (log.isDebugEnabled()) {
                    log.debug(virtualFileName + " : grid point " + this.point + "in the file does not match a cell in the geometry in grids.xml");
                }
                errorCount++;
            } else {
                coverageValues[index] = TextUtils.parseFloat(buffer[valueColumnIndex]);
            }
        }
        // A single summary warning covers all unmatched points, to keep the log short.
        if (errorCount > 0) {
            log.warn(virtualFileName + " : " + errorCount + " grid points did not match a cell in the geometry in grids.xml. See debug messages for exact points.");
        }
        contentHandler.setCoverageValues(coverageValues);
        contentHandler.applyCurrentFields();
    }
}
