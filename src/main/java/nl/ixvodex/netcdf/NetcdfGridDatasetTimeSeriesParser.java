/*
 * Reads a CF grid dataset and, for each grid, gives the handler one header and one geometry, then
 * one coverage of values per time step. parse opens the dataset, closes it, and passes each grid
 * to parseGrid. parseGrid builds the grid geometry from the first, second and last coordinates of
 * the x and y axes. It also turns rows over so that row 0 of every coverage is the northernmost
 * row. The handler gets setNewTimeSeriesHeader and setGeometry once per grid, before the setTime,
 * setCoverageValues and applyCurrentFields calls of each time step.
 */
package nl.ixvodex.netcdf;

import java.io.File;
import java.io.IOException;
import java.util.List;

import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import ucar.ma2.Array;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dataset.CoordinateAxis1DTime;
import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.GridDatatype;
import ucar.nc2.dt.grid.GridDataset;

/**
 * Reads the regular grids of a netCDF (CF) file: one time series per grid variable, parameter id
 * the variable name, one coverage per time. Rows go from north to south; grids stored south first
 * are turned over. Latitude/longitude axes give WGS 1984, projection axes the handler's default
 * datum.
 */
public class NetcdfGridDatasetTimeSeriesParser implements FileParser<TimeSeriesContentHandler> {

    public NetcdfGridDatasetTimeSeriesParser() {
    }

    @Override
    public void parse(File file, TimeSeriesContentHandler handler) throws Exception {
        // The finally block closes the dataset even when a grid throws, so a failure in one grid
        // ends the whole parse without leaving the file open.
        GridDataset gridDataset = GridDataset.open(file.getPath());
        try {
            List<GridDatatype> grids = gridDataset.getGrids();
            for (GridDatatype grid : grids) {
                parseGrid(file, grid, handler);
            }
        } finally {
            gridDataset.close();
        }
    }

    private static void parseGrid(File file, GridDatatype grid, TimeSeriesContentHandler handler) throws IOException {
        GridCoordSystem coordSystem = grid.getCoordinateSystem();
        // Only one-dimensional x and y axes are accepted, because the geometry below is built from
        // single coordinate values; grids with two-dimensional coordinate axes fail with an
        // IOException.
        if (!(coordSystem.getXHorizAxis() instanceof CoordinateAxis1D) || !(coordSystem.getYHorizAxis() instanceof CoordinateAxis1D))
            throw new IOException(file + ": grid " + grid.getFullName() + " is not a regular grid");
        CoordinateAxis1D xAxis = (CoordinateAxis1D) coordSystem.getXHorizAxis();
        CoordinateAxis1D yAxis = (CoordinateAxis1D) coordSystem.getYHorizAxis();
        CoordinateAxis1DTime timeAxis = coordSystem.getTimeAxis1D();
        // A grid without a one-dimensional time axis cannot be split into one coverage per time,
        // so it fails the parse.
        if (timeAxis == null) throw new IOException(file + ": grid " + grid.getFullName() + " has no time axis");

        int cols = (int) xAxis.getSize();
        int rows = (int) yAxis.getSize();
        // Cell size is the gap between the first two coordinates, so uneven spacing goes
        // unnoticed; a single column or row gets size 1. E.g. x coordinates 4.0, 4.5, 5.0 give
        // cellWidth 0.5.
        double cellWidth = cols > 1 ? Math.abs(xAxis.getCoordValue(1) - xAxis.getCoordValue(0)) : 1d;
        double cellHeight = rows > 1 ? Math.abs(yAxis.getCoordValue(1) - yAxis.getCoordValue(0)) : 1d;
        // Increasing y means stored row 0 is the southern edge: for y 50, 51, 52 southFirst is
        // true and top is 52, the northernmost centre.
        boolean southFirst = rows > 1 && yAxis.getCoordValue(1) > yAxis.getCoordValue(0);
        double top = southFirst ? yAxis.getCoordValue(rows - 1) : yAxis.getCoordValue(0);
        // left takes the smaller end coordinate, so an x axis stored east to west still yields its
        // western column.
        double left = Math.min(xAxis.getCoordValue(0), xAxis.getCoordValue(cols - 1));

        // isLatLon decides both the datum and the argument order: createLatLongZ takes latitude
        // (top) first, while createXYZ takes x (left) first.
        GeoDatum geoDatum = coordSystem.isLatLon() ? GeoDatum.WGS_1984 : handler.getDefaultGeoDatum();
        RegularGridGeometry geometry = coordSystem.isLatLon()
                ? RegularGridGeometry.create(geoDatum, geoDatum.createLatLongZ(top, left, 0d), cellWidth, cellHeight, rows, cols)
                : RegularGridGeometry.create(geoDatum, geoDatum.createXYZ(left, top, 0d), cellWidth, cellHeight, rows, cols);

        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setParameterId(grid.getFullName());
        // Every grid of one file gets the file name as its location id, so grids of the same file
        // differ only by parameter id.
        header.setLocationId(file.getName());
        handler.setNewTimeSeriesHeader(header);
        handler.setGeometry(geometry);

        int times = (int) timeAxis.getSize();
        for (int t = 0; t < times; t++) {
            // A -1 index reads the whole extent of that dimension, so the y and x extents of time
            // step t come back as one array.
            Array data = grid.readDataSlice(t, -1, -1, -1);
            float[] stored = (float[]) data.get1DJavaArray(float.class);
            float[] values = new float[rows * cols];
            for (int row = 0; row < rows; row++) {
                // Row flip: with 3 rows stored south first, output row 0 copies stored row 2 and
                // row 2 copies stored row 0; columns keep their order.
                int storedRow = southFirst ? rows - 1 - row : row;
                System.arraycopy(stored, storedRow * cols, values, row * cols, cols);
            }
            // Missing and fill values of the variable become NaN before the coverage is handed on.
            grid.setMissingToNaN(values);
            handler.setTime(timeAxis.getCalendarDate(t).getMillis());
            handler.setCoverageValues(values);
            // applyCurrentFields runs once per time step, after that step's time and values are
            // set.
            handler.applyCurrentFields();
        }
    }
}
