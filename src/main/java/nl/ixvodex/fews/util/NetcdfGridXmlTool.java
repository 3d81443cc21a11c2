/*
 * Converts every NetCDF file in an input directory into a polygon shapefile set describing its
 * grid cells. For each file, main calls getQuadrilateralGridGeometry to read the x and y
 * coordinate variables into a geometry, keeps only cells with a valid centre, and writes their
 * outlines to .shp and .shx files. It also writes a .dbf table with one row per kept cell, in the
 * same order as the outlines. Each file gets its own output subdirectory named after it.
 */
package nl.ixvodex.fews.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.fews.system.plugin.dataImport.NetcdfUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

public class NetcdfGridXmlTool {

    /**
     * Only static members are used, so instances are never created.
     */
    private NetcdfGridXmlTool() {
    }

    /**
     * Expects exactly two arguments, the input directory and an existing output root directory;
     * any problem with them prints a message and returns without an exception.
     */
    public static void main(String[] args) throws Exception {
        App.init(NetcdfGridXmlTool.class);
        if(args.length !=2) {
            System.out.println("Incorrect number of arguments, this tools needs two arguments (input dir, output dir)");
            return;
        }
        int fileCount;
        final String inputDir = args[0];
        final File[] listOfFiles = new File(inputDir).listFiles();
        if (listOfFiles == null) {
            System.out.println("Input directory " + inputDir + " cannot be read");
            return;
        }
        final String rootOutputDir = args[1];
        final File rootOutputDirFile = new File(rootOutputDir);
        if(!rootOutputDirFile.exists()) {
            System.out.println("Output directory " + rootOutputDir + " does not exist");
            return;
        }

        // Files that do not end in ".nc" are skipped without a message.
        for (fileCount = 0; fileCount < listOfFiles.length; fileCount++) {

            File inputFile = listOfFiles[fileCount];
            String fileName = inputFile.getName();

            if (fileName.endsWith(".nc")) {
                File outputDirectory = new File(rootOutputDir + '/' + fileName);
                // An existing subdirectory is reused and its files are overwritten. If the
                // subdirectory cannot be created, the method returns and the remaining input files
                // are not processed.
                if (!outputDirectory.exists() && !outputDirectory.mkdir()) {
                    System.out.println("Cannot create directory " + fileName);
                    return;
                }

                final Geometry quadrilateralGridGeometry = getQuadrilateralGridGeometry(inputFile);

                final ArrayList<GeoMultiPoint> cellBorders = new ArrayList<GeoMultiPoint>();
                final ArrayList<GeoPoint> centers = new ArrayList<GeoPoint>();
                final ArrayList<Integer> cellIndex= new ArrayList<Integer>();
                // One editable four-point buffer is shared by every cell to avoid an allocation
                // per cell. Any polygon stored in the list must therefore be an immutable copy.
                final EditableGeoMultiPoint tempGeoMultiPoint = new EditableGeoMultiPoint(4);
                for (int cell = 0; cell < quadrilateralGridGeometry.size(); cell++) {
                    final GeoPoint center = GeometryUtils.getPoint(quadrilateralGridGeometry, cell);
                    final double x = center.getX();
                    final double y = center.getY();

                    // Cells whose centre has a NaN coordinate are dropped, for example cells whose
                    // corner values were missing or fill values. This means list positions no
                    // longer match grid cell numbers.
                    if (!(Double.isNaN(x) || Double.isNaN(y))) {
                        GeoMultiPoint geoMultiPoint = quadrilateralGridGeometry.getPolygon(cell, tempGeoMultiPoint);
                        // getPolygon may return the shared buffer. Storing that buffer directly
                        // would make every kept entry show the outline of the last cell.
                        if (geoMultiPoint == tempGeoMultiPoint) {
                            geoMultiPoint = tempGeoMultiPoint.toImmutable();
                        }
                        cellBorders.add(geoMultiPoint);
                        centers.add(center);
                        // The original cell number is kept so each dbf row can point back to its
                        // grid cell. For example, if cell 2 of 0..3 is dropped, the rows are
                        // labelled 0, 1 and 3.
                        cellIndex.add(cell);
                    }
                }

                final GeoMultiPoints borders = new GeoMultiPoints(quadrilateralGridGeometry.getGeoDatum(), cellBorders.toArray(new GeoMultiPoint[cellBorders.size()]));

                File file = new File(outputDirectory, "esriGridShapeFile.shp");
                File shxFile = new File(outputDirectory, "esriGridShapeFile.shx");
                File dbfFile = new File(outputDirectory, "esriGridShapeFile.dbf");

                try (ShapeFileWriter writer = new ShapeFileWriter(file, ShapeFileType.POLYGON, false, false, ByteArrayUtils.EMPTY_ARRAY)) {
                    writer.write(borders);
                }
                // Same geometry and type as the .shp writer; only the third constructor flag
                // differs, and it is true here for the .shx file.
                try (ShapeFileWriter shxWriter = new ShapeFileWriter(shxFile, ShapeFileType.POLYGON, true, false, ByteArrayUtils.EMPTY_ARRAY)) {
                    shxWriter.write(borders);
                }
                try (DBaseFileWriter dbfWriter = new DBaseFileWriter(dbfFile, DBaseUtils.DEFAULT_CHARSET, TimeZoneUtils.GMT)) {
                    // The row count is set before the columns and the header, since the header is
                    // written from these settings before any row.
                    dbfWriter.setRows(cellBorders.size());
                    DBaseColumn xColumn = dbfWriter.addNumericColumn("X", 8, 4);
                    DBaseColumn yColumn = dbfWriter.addNumericColumn("Y", 8, 4);
                    DBaseColumn latColumn = dbfWriter.addNumericColumn("Latitude", 8, 4);
                    DBaseColumn lonColumn = dbfWriter.addNumericColumn("Longitude", 8, 4);
                    // Z is always written as 0.0.
                    DBaseColumn zColumn = dbfWriter.addNumericColumn("Z", 8, 4);
                    DBaseColumn labelColumn = dbfWriter.addNumericColumn("label", 7, 0);
                    dbfWriter.writeHeader();
                    // Row i describes the same cell as polygon i in the shapefile, because centers
                    // and cellBorders were filled together.
                    for (int i = 0, size = centers.size(); i < size; i++) {
                        GeoPoint center = centers.get(i);
                        dbfWriter.setDouble(xColumn, center.getX());
                        dbfWriter.setDouble(yColumn, center.getY());
                        dbfWriter.setDouble(latColumn, center.getLatitude());
                        dbfWriter.setDouble(lonColumn, center.getLongitude());
                        dbfWriter.setDouble(zColumn, 0.0d);
                        dbfWriter.setInteger(labelColumn, cellIndex.get(i), Integer.MIN_VALUE);
                        dbfWriter.writeRow();
                    }
                    dbfWriter.writeEndOfFileMark();
                }
            }
        }
    }

    /**
     * Opens the file and finds the y and x coordinate variables by case-insensitive name matching;
     * if several names match, the last variable in file order is used. A "missing_value"
     * attribute, or else "_FillValue", sets the missing marker; without either, the marker stays
     * Double.MAX_VALUE. The datum comes from the global coordinate-system attribute, with WGS 1984
     * as the fallback. Both arrays are read as 2-D arrays and flattened row by row. Values that
     * match the missing marker or 1E10 under MathUtils.equals with tolerance 1/100 become NaN. A
     * grid with one row or one column becomes a PointsGeometry; any other shape becomes a
     * QuadrilateralGridGeometry. The file is closed in the finally block, whether the method
     * returns or throws.
     */
    @Deprecated
    public static Geometry getQuadrilateralGridGeometry(File file) throws IOException {
        final NetcdfFile netcdfFile = NetcdfDataset.openFile(file.getAbsolutePath(), null);
        try {
        final List<Variable> variables = netcdfFile.getVariables();
        Variable yVar = null;
        Variable xVar = null;
        Attribute attrY, attrX;
        double missingValueX = Double.MAX_VALUE;
        double missingValueY = Double.MAX_VALUE;
        for (Variable variable : variables) {
            final String variableName = variable.getFullName();
            if (variableName.equalsIgnoreCase("yzeta")
                    || variableName.equalsIgnoreCase("y")
                    || variableName.equalsIgnoreCase("lat")
                    || variableName.equalsIgnoreCase("latitude")
                    || variableName.equalsIgnoreCase("globaly")
                    || variableName.equalsIgnoreCase("NetNode_y")) {
                yVar = variable;

                attrY = variable.findAttributeIgnoreCase("missing_value");
                if (attrY == null) {
                    attrY = variable.findAttribute("_FillValue");
                }
                if (attrY != null) {
                    missingValueY = attrY.getNumericValue().doubleValue();
                }
            }
            if (variableName.equalsIgnoreCase("xzeta")
                    || variableName.equalsIgnoreCase("x")
                    || variableName.equalsIgnoreCase("lon")
                    || variableName.equalsIgnoreCase("longitude")
                    || variableName.equalsIgnoreCase("globalx")
                    || variableName.equalsIgnoreCase("NetNode_x")) {
                xVar = variable;

                attrX = variable.findAttributeIgnoreCase("missing_value");
                if (attrX == null) {
                    attrX = variable.findAttribute("_FillValue");
                }
                if (attrX != null) {
                    missingValueX = attrX.getNumericValue().doubleValue();
                }
            }
        }
        if (xVar == null || yVar == null) {
            throw new IOException("Cannot find x and/or y coordinate variables in netcdf file.");
        }
        GeoDatum geoDatum = NetcdfUtils.getGeoDatumFromGlobalCoordinateSystemAttribute(netcdfFile);
        if (geoDatum == null) {
            geoDatum = GeoDatum.WGS_1984;
        }

        double[][] yCoordinates;
        double[][] xCoordinates;
        try {
            // Any read failure, including one inside NetcdfUtils, is wrapped in an IOException
            // that keeps the original exception as its cause.
            yCoordinates = NetcdfUtils.readVariable2DArray(netcdfFile, yVar.getFullName());
            xCoordinates = NetcdfUtils.readVariable2DArray(netcdfFile, xVar.getFullName());
        } catch (Exception e) {
            throw new IOException("Error while reading x and y coordinates: " + ExceptionUtils.getMessage(e), e);
        }

        final int rowCount = yCoordinates.length;
        // The grid shape is taken from the y array only, so the x array must have at least the
        // same number of rows and columns.
        final int colCount = yCoordinates[0].length;

        final double[] xs = new double[rowCount * colCount];
        final double[] ys = new double[rowCount * colCount];

        for (int i = 0; i < xs.length; i++) {
            // Row-major flattening: with colCount 4, index 9 maps to row 2, column 1, so index =
            // row * colCount + col.
            final int row = i / colCount;
            final int col = i % colCount;

            double x = xCoordinates[row][col];
            double y = yCoordinates[row][col];

            if (MathUtils.equals(x, missingValueX, 1.0d / 100)
                    || MathUtils.equals(x, 1E10, 1.0d / 100)) {
                x = Double.NaN;
            }
            if (MathUtils.equals(y, missingValueY, 1.0d / 100)
                    || MathUtils.equals(y, 1E10, 1.0d / 100)) {
                y = Double.NaN;
            }

            xs[i] = x;
            ys[i] = y;
        }

        // A single row or single column cannot form quadrilateral cells, so those coordinates are
        // treated as separate points.
        if (rowCount != 1 && colCount != 1) {
            return new QuadrilateralGridGeometry(rowCount, colCount, geoDatum, xs, ys);
        } else {
            return new PointsGeometry(geoDatum, xs, ys, 0.0);
        }
        } finally {
            netcdfFile.close();
        }
    }

}
