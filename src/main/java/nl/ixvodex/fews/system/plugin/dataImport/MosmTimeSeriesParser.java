/*
 * Reads fixed-width blocks of gridded numbers and hands each grid to the content handler as a
 * coverage. After three header lines, each block starts with a line of five or six space-separated
 * integers: forecast hour, hour, day, month, year and an optional flag. Seven surge rows, three
 * u-wind rows and four v-wind rows follow it. The rows fill three arrays that are reused across
 * blocks, and each array goes out with its own fixed geometry. The grid start point given to the
 * constructor decides whether rows are flipped first. Reading stops at end of input, at an empty
 * line or at a line starting with '*'.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MosmTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    private static final Logger log = LogManager.getLogger();

    public static final String readerType = "MoSM";

    /**
     * Always replaced by the constructor argument.
     */
    private String gridStartPoint = "NW";  //(default) for import

    private FixedWidthReader reader = null;

    /**
     * Rebuilt by createGeometries at the start of every parse; they share origin and cell size and
     * differ only in the last create argument.
     */
    private RegularGridGeometry zGridGeometry, uGridGeometry, vGridGeometry;

    private TimeSeriesContentHandler contentHandler;


    /**
     * Accepts only "NW" or "SW", ignoring case; anything else, including null, throws
     * IllegalArgumentException.
     */
    public MosmTimeSeriesParser(String gridStartPoint) {
        if (gridStartPoint == null) {
            throw new IllegalArgumentException("gridStartPoint == null");
        }
        if (!gridStartPoint.equalsIgnoreCase("NW") && !gridStartPoint.equalsIgnoreCase("SW")) {
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        }
        this.gridStartPoint = gridStartPoint;
    }

    public void parse(LineReader reader, String fileName, TimeSeriesContentHandler contentHandler) throws IOException {

        this.contentHandler = contentHandler;
        this.reader = new FixedWidthReader(reader);
        parseFile();


    }

    private void parseFile() throws IOException {
        boolean eof = false;
        int lineNumber = 0;
        String line;
        String token;
        // Block times are kept between iterations, so a block line without five or six fields
        // reuses the times of the previous block.
        long surgeForecastTime = 0;
        long startTime = 0;
        // The array lengths match the last create argument of the geometries. The arrays are
        // reused across blocks, so cells a block does not fill keep values from an earlier block.
        float[] surgeValues = new float[65];
        float[] uValues = new float[30];
        float[] vValues = new float[36];

        createGeometries();

        reader.skipLines(3);  //header (3 lines)
        while (!eof) {
            ++lineNumber;

            line = reader.readLine();
            // No further blocks are read after a missing, empty or '*'-prefixed block line.
            if (line == null || line.startsWith("*") || line.length() == 0) {
                eof = true;
            } else {
                boolean putNow = false;


                String[] sections = TextUtils.split(line, ' ');
                TextUtils.trimElements(sections);

                // A five-field block line means the block is always stored.
                if (sections.length == 5) {

                    // start of a new block:

                    putNow = true;
                    int forecastHour = Integer.parseInt(sections[0]);
                    startTime = createStartDate2(sections);
                    // The forecast hour offsets the start time, e.g. hour 12 adds 12 × 3,600,000 =
                    // 43,200,000 ms.
                    surgeForecastTime = startTime + forecastHour * 3600000L;

                } else if (sections.length == 6) {


                    // start of a new block:

                    if (Integer.parseInt(sections[5]) == 0)
                        putNow = true;
                    // With a sixth field, the block is stored only when that field is 0. Its rows
                    // are still read below, so the reader stays aligned with the next block.
                    int forecastHour = Integer.parseInt(sections[0]);
                    startTime = createStartDate2(sections);
                    surgeForecastTime = startTime + forecastHour * 3600000L;

                }


                // reading surges:

                int numberOfRows = 7;
                // Value i of row r goes to index r*10+i, so each row holds up to ten values. The
                // first empty field ends the row.
                for (int rowNumber = 0; rowNumber < numberOfRows; rowNumber++) {
                    line = reader.readLine();
                    sections = TextUtils.split(line, 8);
                    TextUtils.trimElements(sections);

                    for (int i = 0; i < sections.length; i++) {
                        token = sections[i];
                        if (token.length() > 0) {
                            surgeValues[(rowNumber * 10) + i] = TextUtils.parseFloat(token);
                        } else
                            break;
                    }
                }
                if (putNow) {
                    // The value time is the start time plus the forecast hours, while the header's
                    // forecast time is the block start time.
                    putDataIntoTimeSeriesHandler("SurgeLevel", "MoSM1", "m", surgeForecastTime, startTime, surgeValues, zGridGeometry);
                }

                // reading u:

                numberOfRows = 3;
                for (int rowNumber = 0; rowNumber < numberOfRows; rowNumber++) {
                    line = reader.readLine();
                    sections = TextUtils.split(line, 8);
                    TextUtils.trimElements(sections);

                    for (int i = 0; i < sections.length; i++) {
                        token = sections[i];
                        if (token.length() > 0) {
                            uValues[(rowNumber * 10) + i] = TextUtils.parseFloat(token);
                        } else
                            break;
                    }
                }
                if (putNow)
                    putDataIntoTimeSeriesHandler("UWind", "MoSM2", "m/s", surgeForecastTime, startTime, uValues, uGridGeometry);

                // reading v:

                numberOfRows = 4;
                for (int rowNumber = 0; rowNumber < numberOfRows; rowNumber++) {
                    line = reader.readLine();
                    sections = TextUtils.split(line, 8);
                    TextUtils.trimElements(sections);

                    for (int i = 0; i < sections.length; i++) {
                        token = sections[i];
                        if (token.length() > 0) {
                            vValues[(rowNumber * 10) + i] = TextUtils.parseFloat(token);
                        } else
                            break;
                    }
                }
                if (putNow)
                    putDataIntoTimeSeriesHandler("VWind", "MoSM3", "m/s", surgeForecastTime, startTime, vValues, vGridGeometry);


            }


        }

    }


    /**
     * Builds a new header for every grid, so headers are never shared between hand-overs.
     */
    private TimeSeriesHeader createTimeSeriesHeader(String parameterId, String locationId, String unit, long forecastTime) {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId(locationId);
        header.setParameterId(parameterId);
        header.setUnit(unit);
        header.setForecastTime(forecastTime);
        return header;
    }


    /**
     * Sends the array only when its length equals the geometry's cell count; otherwise it logs an
     * error and sends nothing.
     */
    private void putDataIntoTimeSeriesHandler(String parameterId, String locationId, String unit, long time, long forecastTime, float[] values, Geometry gridGeometry) throws IOException {

        if (values.length == gridGeometry.size()) {
            if (locationId.equalsIgnoreCase("MoSM1")) {
                int unused = 0;

            }

            TimeSeriesHeader header;
            header = createTimeSeriesHeader(parameterId, locationId, unit, forecastTime);
            contentHandler.setTimeSeriesHeader(header);
            // If the handler rejects this header, the values are neither flipped nor set.
            if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
                //flip for SW griddefinition
                if (gridStartPoint.equalsIgnoreCase("SW")) {
                    // The rows are reversed only for an "SW" start point, before the values are
                    // handed over.
                    GridUtils.reverseOrderRows(values, gridGeometry);
                }

                contentHandler.setTime(time);
                contentHandler.setGeometry(gridGeometry);
                contentHandler.setCoverageValues(values);
                contentHandler.applyCurrentFields();
            }
        } else {
            log.error("SurgeLevel/MoSM1: number of values (" + values.length + ") read from the file is not the same as number of cells (" + gridGeometry.size() + ") in the grid geometry !");
        }
    }


    /**
     * Fields 1 to 4 hold hour, day, month and year; minutes and seconds are zero.
     */
    private long createStartDate2(String[] sections) {
        int hour = Integer.parseInt(sections[1]);
        int day = Integer.parseInt(sections[2]);
        int month = Integer.parseInt(sections[3]);
        int year = Integer.parseInt(sections[4]);
        return DateUtils.getTime(year, month, day, hour, 0, 0);
    }

    private void createGeometries() {
        GeoDatum geoDatum = GeoDatum.WGS_1984;
        // The cells are one unit square; this size is also used for the half-cell shift of the
        // origin below.
        double xCellSize = 1.0;
        double yCellSize = 1.0;
        int method = 1;

        // shift the centre of the first cell by half a cell to its upper-left corner
        Wgs1984Point gridUpperLeft = new Wgs1984Point(-11.916667 - yCellSize / 2.0, 62.944443 + xCellSize / 2.0);

        this.zGridGeometry = RegularGridGeometry.create(geoDatum, gridUpperLeft, xCellSize, yCellSize, method, 65);
        this.uGridGeometry = RegularGridGeometry.create(geoDatum, gridUpperLeft, xCellSize, yCellSize, method, 30);
        this.vGridGeometry = RegularGridGeometry.create(geoDatum, gridUpperLeft, xCellSize, yCellSize, method, 36);

    }


}
