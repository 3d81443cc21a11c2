/*
 * Reads an ASCII grid, a header of key/value pairs followed by lines of cell values, into a
 * Coverage on a RegularGridGeometry. The constructors only wrap the source in a CsvReader set up
 * by open. readGrid first runs readHeader, which consumes lines until all six header items are
 * known and builds the geometry. It then runs read, which continues on the same reader for the
 * values. The nodata threshold and geometry pass between the two through fields, so setters must
 * come before readGrid and readGrid should run once.
 */
package nl.ixvodex.util.timeseries;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridReader;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

public class AsciiGridReader implements GridReader{
    private RegularGridGeometry geometry;
    private Coverage gridCoverage;
    private String commentLinePrefix = "/*";
    private char columnSeparatorChar = ' ';
    private char quoteChar = '\"';
    private String fileName;

    private CsvReader csvReader;

    /**
     * Set by readHeader from nodata_value; read turns every value at or below it into NaN, not
     * only exact matches.
     */
    private double nodata;
    /**
     * NaN until setValueResolution is called; passed unchanged to Coverage.putValues.
     */
    private float valueResolution = Float.NaN;
    /**
     * Used when the caller sets no datum; setGeoDatumType ignores null, so this default then
     * stays.
     */
    private GeoDatum geoDatumType = GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;

    /**
     * Both arguments must be non-null; fileName only serves as the toString text.
     */
    public AsciiGridReader(final InputStream inputStream, final String fileName) throws IOException{
        if (inputStream == null) {
            throw new IllegalArgumentException("inputStream == null");
        }
        if (fileName == null) {
            throw new IllegalArgumentException("fileName == null");
        }
        this.fileName = fileName;
        open(new CsvReader(inputStream));
    }

    public AsciiGridReader(final File file) throws FileNotFoundException{
        if (file == null) {
            throw new NullPointerException("argument file");
        }
        this.fileName = file.getPath();
        open(new CsvReader(file));
    }

    public AsciiGridReader(final String path) throws FileNotFoundException {
        if (path == null) {
            throw new NullPointerException("argument path");
        }
        this.fileName = path;
        open(new CsvReader(path));
    }

    public String toString() {
        return fileName;
    }

    /**
     * The header must come first because read needs the geometry and nodata it sets, and both
     * share one reader position.
     */
    public Coverage readGrid() throws IOException{
        readHeader();
        read();

        return gridCoverage;
    }

    public void setGeoDatumType(final GeoDatum geoDatumType) {
        if(geoDatumType == null){
            return;
        }
        this.geoDatumType = geoDatumType;
    }

    public void setValueResolution(final float valueResolution) {
        this.valueResolution = valueResolution;
    }

    private void open(final CsvReader reader) {
        csvReader = reader;
        csvReader.setColumnSeparatorChar(columnSeparatorChar);
        csvReader.setCommentLinePrefix(commentLinePrefix);
        csvReader.setQuoteChar(quoteChar);
    }

    public Geometry getGridDefinition() {
        return geometry;
    }

    public long getTime() {
        throw new UnsupportedOperationException("Not implemented");
    }

    private void read() throws IOException{
        if (geometry == null) {
            throw new IOException("grid geometry is not initialized.");
        }
        String[] rowItems;
        // One slot per cell, filled in file order; for example ncols 3 and nrows 2 give six slots.
        float[] values = new float[geometry.getCellCount()];
        int cellindex = 0;
        while ((rowItems = csvReader.readCSVLineTrimElements()) != null) {
            // a row holds either one grid row or the whole grid on a single line
            if (rowItems.length != geometry.getCols() && rowItems.length != geometry.getCellCount()) {
                // A line holds either one grid row (ncols items) or the whole grid (ncols times
                // nrows items). With ncols 3 and nrows 2, lines of 3 or 6 items pass, and the
                // reported row is cellindex / ncols + 1.
                throw new IOException("Number columns (" + rowItems.length + ") does not match number in grid (Check row " +  (cellindex / geometry.getCols() + 1) + ") definition:" + geometry);
            }
            for (int i = 0; i < rowItems.length; i++) {
                // Rejects more values than cells, such as three rows of three when nrows is 2.
                if (cellindex >= values.length) {
                    throw new IOException("Grid size does not match size of grid geometry:" + geometry.toString());
                }
                float value = Float.parseFloat(rowItems[i]);
                // With nodata_value -9999, a cell of -9999 or -10000 becomes NaN.
                if (value <= nodata) {
                    values[cellindex] = Float.NaN;
                } else {
                    values[cellindex] = value;
                }
                cellindex++;
            }
        }
        // Fewer values than cells is an error too, so no partly filled coverage is returned.
        if (cellindex != values.length) {
            throw new IOException("Grid size does not match size of grid geometry:" + geometry.toString());
        }
        gridCoverage = new Coverage(geometry);
        gridCoverage.putValues(values, valueResolution);
    }


    /**
     * Each header line must have exactly two items, key then value. Keys are matched in lower
     * case, and unknown keys are ignored.
     */
    private void readHeader() throws IOException{
        int ncols = -1;
        int nrows = -1;
        double xllcorner = Double.NEGATIVE_INFINITY;
        double yllcorner = Double.NEGATIVE_INFINITY;
        double cellsize = -1;
        // Sentinels mark items not yet seen: -1 for counts and cell size, negative infinity for
        // coordinates and nodata.
        nodata = Double.NEGATIVE_INFINITY;

        // Only the x key sets this flag; yllcenter and yllcorner both just supply the y
        // coordinate.
        boolean isCenter = false; // Default should be false in ascii format
        String[] rowItems;

        while ((rowItems = csvReader.readCSVLineTrimElements()) != null) {
            if (rowItems.length != 2) {
                throw new IOException("2 columns required for header items\n" + rowItems.length + " columns found\n" + csvReader.getFileAndLineNumber());
            }
            String key = rowItems[0].toLowerCase();
            String value = rowItems[1];

            if (key.equals("ncols")) {
                ncols = Integer.parseInt(value);
            } else if (key.equals("nrows")) {
                nrows = Integer.parseInt(value);
            } else if (key.equals("xllcenter")) {
                isCenter = true;
                xllcorner = Double.parseDouble(value);
            } else if (key.equals("xllcorner")) {
                isCenter = false;
                xllcorner = Double.parseDouble(value);
            } else if (key.equals("yllcenter")) {
                yllcorner = Double.parseDouble(value);
            } else if (key.equals("yllcorner")) {
                yllcorner = Double.parseDouble(value);
            } else if (key.equals("cellsize")) {
                cellsize = Double.parseDouble(value);
            } else if (key.equals("nodata_value")) {
                nodata = Double.parseDouble(value);
            }


            // Stops once all six items are known, so the next line read belongs to the data.
            if (ncols >= 0 && nrows >= 0 && xllcorner > Double.NEGATIVE_INFINITY && yllcorner > Double.NEGATIVE_INFINITY && cellsize >= 0 && nodata > Double.NEGATIVE_INFINITY) {
                break;
            }
        }
        // Input ended before every item appeared; the message names each missing one.
        if (ncols == -1 || nrows == -1 || xllcorner == Double.NEGATIVE_INFINITY || yllcorner == Double.NEGATIVE_INFINITY || cellsize == -1 || nodata == Double.NEGATIVE_INFINITY) {
            StringBuffer buffer = new StringBuffer("Missing following header items in ASCII grid:");
            if(ncols == -1){
                buffer.append(" ncols,");
            }
            if(nrows == -1){
                buffer.append(" nrows,");
            }
            if (xllcorner == Double.NEGATIVE_INFINITY){
                buffer.append(" xllcorner/xllcenter,");
            }
            if (yllcorner == Double.NEGATIVE_INFINITY){
                buffer.append(" yllcorner/yllcenter,");
            }
            if(cellsize == -1){
                buffer.append(" cellsize,");
            }
            if(nodata == Double.NEGATIVE_INFINITY){
                buffer.append(" nodata_value,");
            }
            throw new IOException(buffer.toString());
        }

        EditableGeoPoint geoPoint = geoDatumType.createXYZ(xllcorner, yllcorner, 0);
        // Corner coordinates move half a cell up and right: xllcorner 100, yllcorner 200 and
        // cellsize 10 give the centre (105, 205).
        if(!isCenter){
            convertllCornerTollCenter(geoPoint, xllcorner, yllcorner, cellsize);
        }
        // The geometry origin is the upper-left cell centre, since the first data line is the top
        // row.
        convertLowerLeftCenterToUpperLeftCenter(geoPoint, cellsize, nrows);

        geometry = RegularGridGeometry.create(geoDatumType, geoPoint, cellsize, cellsize, nrows, ncols);

    }

    private void convertLowerLeftCenterToUpperLeftCenter(final EditableGeoPoint geoPoint, final double cellsize, final int nrows){
        // With cellsize 10 and nrows 5 the shift is 40, so a lower-left centre y of 205 becomes
        // 245.
        double shift = cellsize * (nrows-1);
        double y = geoPoint.getY();
        y += shift;
        geoPoint.setXYZ(geoPoint.getX(), y, geoPoint.getZ());
    }

    private void convertllCornerTollCenter(final EditableGeoPoint geoPoint, final double xcorner, final double ycorner, final double cellsize){
        double half = cellsize / 2d;
        double xllcenter = xcorner + half;
        double yllcenter = ycorner + half;

        geoPoint.setXYZ(xllcenter, yllcenter, geoPoint.getZ());
    }

    public void close() throws IOException {
        csvReader.close();
    }
}
