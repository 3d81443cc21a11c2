/*
 * Exports gridded time series as a CF grid. write first checks that every available, non-missing
 * value shares one Geometry, that one was found, and that it is a grid; if any check fails it logs
 * an error and returns before defining anything. In define mode it then adds the time variable,
 * the row and column dimensions, the x/y coordinate variables, one float variable per parameter
 * over (time, row, column), and the global attributes. After create it writes times, coordinates
 * and values. Rows are stored in reverse, so the geometry's last row becomes row 0 in the file.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;

public class NetcdfTimeSeriesGridSerializer extends NetcdfTimeSeriesAbstractSerializer {
    String getExportType() {
        return NETCDF_GRID;
    }

    private static final Logger log = Logger.getLogger(NetcdfTimeSeriesGridSerializer.class);

    /**
     * Dimension names for grids that are not both rectangular and regular; regular grids use "y"
     * and "x", so the coordinate variables share their names.
     */
    private static final String ROW = "row";
    private static final String COL = "col";

    protected void write(TimeSeriesContent timeSeriesContent) throws Exception {
        /* Test all have the same geometry */
        Geometry geometry = null;
        final int n = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            final int m = timeSeriesContent.getContentTimeCount();
            for (int j = 0; j < m; j++) {
                timeSeriesContent.setContentTimeIndex(j);
                // Only time steps that are available and hold a value are checked, so missing
                // cells never affect the geometry test.
                if (timeSeriesContent.isTimeAvailable() && !timeSeriesContent.isValueMissing()) {
                    final Geometry foundGeometry = timeSeriesContent.getGeometry();
                    // The first non-null geometry is kept. A null seen before it is ignored; a
                    // null or unequal geometry seen after it aborts. For example, null then G is
                    // accepted, but G then null is rejected.
                    if (foundGeometry != null && geometry == null) {
                        geometry = foundGeometry;
                    } else {
                        if (geometry != null && (foundGeometry == null || !foundGeometry.equals(geometry))) {
                            log.error("Not all geometry's are the same. For a netcdf-export it is required that all geometry's are equal");
                            // Returns before anything is defined; serialize still closes the file.
                            return;
                        }
                    }
                }
            }
        }
        if (geometry == null) {
            log.error("No geometry found for export to netcdf, export will be aborted");
            return;
        }

        if (!geometry.getType().isGrid()) {
            log.error("Geometry is not of type GRID and cannot be exported with netcdf grid export, export will be aborted");
            return;
        }

        // Also stores the dimension in timeDim, which createVariablesForParameters-based helpers
        // read.
        timeDim = createTimeVariable(timeSeriesContent);

        Dimension row;
        Dimension col;
        if (isRegularGeometry(geometry)) {
            row = dataFile.addDimension(Y_NAME, geometry.getRows());
            col = dataFile.addDimension(X_NAME, geometry.getCols());
        } else {
            row = dataFile.addDimension(ROW, geometry.getRows());
            col = dataFile.addDimension(COL, geometry.getCols());
        }

        ArrayList<Dimension> x = new ArrayList<>();
        ArrayList<Dimension> y = new ArrayList<>();

        // A regular grid gets one-dimensional coordinates (y over rows, x over columns); any other
        // grid gets two-dimensional x and y, both over (row, column), holding one coordinate per
        // cell.
        if (isRegularGeometry(geometry)) {
            y.add(row);
            x.add(col);
        } else {
            x.add(row);
            x.add(col);

            y.add(row);
            y.add(col);
        }

        createXYDimensions(geometry.getGeoDatum(), x, y);

        // The order time, row, column matches the origin {j, 0, 0} and the 1 x rows x cols slab
        // used in writeData.
        ArrayList<Dimension> varDims = new ArrayList<>();
        varDims.add(timeDim);
        varDims.add(row);
        varDims.add(col);

        createVariablesForParameters(timeSeriesContent, varDims);

        // The last define-mode step; attributes cannot be added after dataFile.create().
        addGlobalAttributes(geometry.getGeoDatum());
        /* Now leave define mode */
        dataFile.create();

        /* Write the TIME variable data */
        writeTimeDimension(timeSeriesContent);

        /* Write the XY variable data */
        if (isRegularGeometry(geometry)) {
            writeXYDimensionRectangularGrid(geometry);
        } else {
            writeXYDimensionNonRectangularGrid(geometry);
        }

        /* Write the data */
        writeData(timeSeriesContent, geometry);

    }

    private boolean isRegularGeometry(Geometry geometry) {
        return geometry.getType().isRectangularGrid() && geometry.getType().isRegularGrid();
    }

    /**
     * For every series and time step, reads all cell values, flips the rows, and writes one slab
     * at time index j. Time steps that are not available are skipped, so their slab is never
     * written.
     */
    private void writeData(TimeSeriesContent timeSeriesContent, Geometry geometry) throws IOException {

        /* write all values */
        float[] values = FloatArrayUtils.EMPTY_ARRAY;
        final int n = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader fewsTimeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
            String varName = getVarname(fewsTimeSeriesHeader);

            final int m = timeSeriesContent.getContentTimeCount();
            for (int j = 0; j < m; j++) {

                // A new slab is built for each time step with shape 1 x rows x cols.
                ArrayFloat.D3 d3 = new ArrayFloat.D3(1, geometry.getRows(), geometry.getCols());
                timeSeriesContent.setContentTimeIndex(j);
                if (timeSeriesContent.isTimeAvailable()) {
                    // The buffer starts empty, so it is allocated on first use and reused while
                    // the geometry size stays the same.
                    if (values.length != geometry.size()) {
                        values = new float[geometry.size()];
                    }
                    try {
                        timeSeriesContent.readCoverageValues(values);
                    } catch (IOException e) {
                        log.error("Error while reading values for parameter:" + timeSeriesContent.getTimeSeriesHeader().getParameterId());
                        throw new RuntimeException(e);
                    }

                    /* Rows are written in reversed order */

                    geometry.getRows();

                    // Values are row-major in geometry order. With 3 rows and 2 columns, geometry
                    // row 2 reads values[4] and values[5] into file row 0, and geometry row 0 goes
                    // to file row 2.
                    for (int row = geometry.getRows() - 1; row >= 0; row--) {
                        for (int col = 0; col < geometry.getCols(); col++) {
                            float value = values[row * geometry.getCols() + col];
                            int rowindex = geometry.getRows() - row - 1;
                            d3.set(0, rowindex, col, value);
                        }
                    }

                    try {
                        // The origin puts this slab at time index j and at row and column 0.
                        dataFile.write(varName, new int[]{j, 0, 0}, d3);
                    } catch (IllegalArgumentException eArg) {
                        log.error("Invalid variable name based on CF-conventions: " + varName);
                        throw new IOException(eArg);
                    } catch (InvalidRangeException e) {
                        log.error("Invalid Range for parameter with id:" + timeSeriesContent.getTimeSeriesHeader().getParameterId());
                        throw new RuntimeException(e);
                    }

                }
            }
        }

    }

    /**
     * Stores each cell's own x and y, flipping rows the same way as writeData, so coordinates line
     * up with the values.
     */
    private void writeXYDimensionNonRectangularGrid(Geometry geometry) throws IOException, InvalidRangeException {
        ArrayFloat.D2 yArray = new ArrayFloat.D2(geometry.getRows(), geometry.getCols());
        ArrayFloat.D2 xArray = new ArrayFloat.D2(geometry.getRows(), geometry.getCols());

        for (int row = geometry.getRows() - 1; row >= 0; row--) {
            for (int col = 0; col < geometry.getCols(); col++) {

                // indexOfColRow takes the column first, then the row.
                int cell = geometry.indexOfColRow(col, row);

                float y = (float) geometry.getY(cell);
                float x = (float) geometry.getX(cell);

                yArray.set(geometry.getRows() - row - 1, col, y);
                xArray.set(geometry.getRows() - row - 1, col, x);

            }
        }
        dataFile.write(Y_NAME, yArray);
        dataFile.write(X_NAME, xArray);

    }

    /**
     * Only one column and one row are sampled: y is read down column 0 from the last row and x
     * along row 0, so with 3 rows yArray[0] holds the y of geometry row 2, matching the row flip
     * in writeData.
     */
    private void writeXYDimensionRectangularGrid(Geometry geometry) throws IOException, InvalidRangeException {
        /* write all y-values and all x-values */
        ArrayFloat.D1 yArray = new ArrayFloat.D1(geometry.getRows());
        ArrayFloat.D1 xArray = new ArrayFloat.D1(geometry.getCols());

        /* get y values */
        /* y value is from top to bottom, also without values */
        int index = 0;
        for (int row = geometry.getRows() - 1; row >= 0; row--) {
            int cell = geometry.indexOfColRow(0, row);
            float y = (float) geometry.getY(cell);
            yArray.set(index, y);
            index++;
        }

        /* get x values */
        /* x value is from left to right, also without values */
        for (int col = 0; col < geometry.getCols(); col++) {

            int cell = geometry.indexOfColRow(col, 0);
            float x = (float) geometry.getX(cell);
            xArray.set(col, x);

        }

        /* Write the X and Y dimension data */
        dataFile.write(Y_NAME, yArray);
        dataFile.write(X_NAME, xArray);
    }

    /**
     * Defines the y and x variables over the given dimension lists, with projection standard
     * names, a long_name naming the datum, and units from getCoordinateUnit. It must run before
     * dataFile.create().
     */
    private void createXYDimensions(GeoDatum geoDatum, ArrayList<Dimension> x, ArrayList<Dimension> y) {
        /* Define the coordinate variables. */
        dataFile.addVariable(Y_NAME, DataType.FLOAT, y);
        dataFile.addVariable(X_NAME, DataType.FLOAT, x);

        /* Set standard_name attribute for coordinate variables */
        dataFile.addVariableAttribute(X_NAME, STANDARD_NAME, PROJECTION_X_COORDINATE);
        dataFile.addVariableAttribute(Y_NAME, STANDARD_NAME, PROJECTION_Y_COORDINATE);

        /* Set long_name attribute for variables */
        dataFile.addVariableAttribute(X_NAME, LONG_NAME, "x coordinate according to " + geoDatum.getName());
        dataFile.addVariableAttribute(Y_NAME, LONG_NAME, "y coordinate according to " + geoDatum.getName());

        // Stores the units in the shared fields as well as writing them as attributes.
        yUnit = getCoordinateUnit(geoDatum);
        xUnit = getCoordinateUnit(geoDatum);

        dataFile.addVariableAttribute(Y_NAME, UNITS_ATTRNAME, yUnit);
        dataFile.addVariableAttribute(X_NAME, UNITS_ATTRNAME, xUnit);
        /* NetCDF default fill value for floats */
        dataFile.addVariableAttribute(Y_NAME, FILL_VALUE_ATTRNAME, 9.96921E36F);
        dataFile.addVariableAttribute(X_NAME, FILL_VALUE_ATTRNAME, 9.96921E36F);

    }
}
