package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.plugin.dataImport.NetcdfUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

import org.apache.log4j.Logger;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

/**
 * Generate an ESRI grid shape file from a Netcdf file that has grid x and y coordinates.
 * -All features in the output shape file have their cell index in the grid as a label.
 * -dbf file has attributes for polygon centre x and y coordinates, latitude, longitude and z.
 * -Only non-NaN polygons are exported.
 *
 * @see nl.ixvodex.fews.system.plugin.dataImport.NetcdfUtils
 */

public class NetcdfGridXmlTool {

    private static final Logger log = Logger.getLogger(NetcdfGridXmlTool.class);

    private NetcdfGridXmlTool() {
    }

    /**
     * Expects exactly two arguments, the input and output directories. For every ".nc" file in the
     * input directory it writes a .shp, .shx and .dbf trio to a subdirectory named after that
     * file.
     */
    public static void main(final String[] args) throws Exception {
        App.init(nl.ixvodex.fews.system.plugin.generaladapter.NetcdfGridXmlTool.class);

        // arguments size check
        if (args.length != 2) {
            System.out.println("Incorrect number of arguments, this tools needs two arguments (input dir, output dir)");
            return;
        }

        // input folder
        final String inputDir = args[0];
        final File[] listOfFiles = new File(inputDir).listFiles();
        if (listOfFiles == null) {
            System.out.println("Input directory " + inputDir + " does not exist or is not a directory");
            return;
        }

        // output folder
        final String rootOutputDir = args[1];
        // The output root is never created here. It must already exist.
        if (!new File(rootOutputDir).exists()) {
            System.out.println("Output directory " + rootOutputDir + " does not exist");
            return;
        }

        for (int fileCount = 0; fileCount < listOfFiles.length; fileCount++) {

            // get netcdf file
            final File inputFile = listOfFiles[fileCount];
            final String fileName = inputFile.getName();
            // The suffix test is case sensitive, so ".NC" files are skipped.
            if (!fileName.endsWith(".nc"))
                continue;

            // create output directory for current netcdf file i.e. <rootOutDir>\nctest1_1_1.esriGridShpTest.nc\
            final File outputDirectory = new File(rootOutputDir + '/' + fileName);
            // A subdirectory that cannot be created ends the whole run, and later files are not
            // processed.
            if (!outputDirectory.exists() && !outputDirectory.mkdir()) {
                System.out.println("Cannot create directory " + fileName);
                return;
            }

            // read grid geometry from netcdf (xx,yy coordinates)
            final QuadrilateralGridGeometry quadrilateralGridGeometry = getQuadrilateralGridGeometry(inputFile);

            final ArrayList<GeoMultiPoint> cellBorders = new ArrayList<GeoMultiPoint>();
            final ArrayList<GeoPoint> centers = new ArrayList<GeoPoint>();
            final ArrayList<Integer> cellIndex = new ArrayList<Integer>();

            // One four-point buffer is reused for every cell. getPolygon may return that buffer
            // itself, so it is copied before storing. Without the copy every stored border would
            // be the same object, holding the last cell's polygon.
            final EditableGeoMultiPoint tempGeoMultiPoint = new EditableGeoMultiPoint(4);
            for (int cell = 0; cell < quadrilateralGridGeometry.size(); cell++) {
                final GeoPoint center = GeometryUtils.getPoint(quadrilateralGridGeometry, cell);

                final double x = center.getX();
                final double y = center.getY();
                // Cells whose centre has a NaN coordinate get no shape or row.
                if (Double.isNaN(x) || Double.isNaN(y))
                    continue;

                GeoMultiPoint border = quadrilateralGridGeometry.getPolygon(cell, tempGeoMultiPoint);
                if (border == tempGeoMultiPoint)
                    border = tempGeoMultiPoint.toImmutable();
                cellBorders.add(border);
                centers.add(center);
                // The original grid index is kept, so labels still match grid cells despite the
                // gaps. For example, if cell 0 is skipped, the first row is labelled 1.
                cellIndex.add(cell);
            }

            // create gis file data structure
            final GeoMultiPoints borders = new GeoMultiPoints(quadrilateralGridGeometry.getGeoDatum(), cellBorders.toArray(new GeoMultiPoint[cellBorders.size()]));

            final File file = new File(outputDirectory, "esriGridShapeFile.shp");
            final File shxFile = new File(outputDirectory, "esriGridShapeFile.shx");
            final File dbfFile = new File(outputDirectory, "esriGridShapeFile.dbf");

            // write shape file
            final ShapeFileWriter shpWriter = new ShapeFileWriter(file, ShapeFileType.POLYGON, false, false, ByteArrayUtils.EMPTY_ARRAY);
            try {
                shpWriter.write(borders);
            } finally {
                shpWriter.close();
            }

            // write index file - the .shx
            final ShapeFileWriter shxWriter = new ShapeFileWriter(shxFile, ShapeFileType.POLYGON, true, false, ByteArrayUtils.EMPTY_ARRAY);
            try {
                shxWriter.write(borders);
            } finally {
                shxWriter.close();
            }

            // write attributes file - the .dbf
            final DBaseFileWriter dbfWriter = new DBaseFileWriter(dbfFile, DBaseUtils.DEFAULT_CHARSET, TimeZoneUtils.GMT);
            try {
                // The row count equals the number of shapes, and rows are written in the same
                // order, so .dbf row n describes shape n.
                dbfWriter.setRows(cellBorders.size());
                final DBaseColumn xColumn = dbfWriter.addNumericColumn("X", 8, 4);
                final DBaseColumn yColumn = dbfWriter.addNumericColumn("Y", 8, 4);
                final DBaseColumn latColumn = dbfWriter.addNumericColumn("Latitude", 8, 4);
                final DBaseColumn lonColumn = dbfWriter.addNumericColumn("Longitude", 8, 4);
                final DBaseColumn zColumn = dbfWriter.addNumericColumn("Z", 8, 4);
                final DBaseColumn labelColumn = dbfWriter.addNumericColumn("label", 7, 0);
                // The header, including the columns added above, must precede the rows. The
                // end-of-file mark follows the last row.
                dbfWriter.writeHeader();
                for (int i = 0, n = centers.size(); i < n; i++) {
                    final GeoPoint center = centers.get(i);
                    dbfWriter.setDouble(xColumn, center.getX());
                    dbfWriter.setDouble(yColumn, center.getY());
                    dbfWriter.setDouble(latColumn, center.getLatitude());
                    dbfWriter.setDouble(lonColumn, center.getLongitude());
                    dbfWriter.setDouble(zColumn, 0);
                    dbfWriter.setInteger(labelColumn, cellIndex.get(i), Integer.MIN_VALUE);
                    dbfWriter.writeRow();
                }
                dbfWriter.writeEndOfFileMark();
            } finally {
                dbfWriter.close();
            }
        }
    }


    /**
     * Creates the grid geometry from a NetCDF file
     */
    @Deprecated
    public static QuadrilateralGridGeometry getQuadrilateralGridGeometry(final File netcdfFile) throws IOException {
        // Locates the x and y coordinate variables by name, reads them as 2D arrays and returns a
        // grid whose points are ordered row by row.
        final NetcdfFile nc = NetcdfDataset.openFile(netcdfFile.getAbsolutePath(), null);
        try {

        // search for x and y variables
        double missingValueX;
        double missingValueY;
        Variable xVar, yVar;
        boolean foundXY = false;
        // When no missing-value attribute exists, Double.MAX_VALUE serves as the missing value,
        // which a real coordinate will practically never match.
        missingValueX = Double.MAX_VALUE;
        missingValueY = Double.MAX_VALUE;
        xVar = yVar = null;

        final List<Variable> variables = nc.getVariables();

        for (final Variable var : variables) {

            // see if we have y or lat variable
            final String varName = var.getFullName();
            // Names are matched ignoring case. If several variables match, the last one in file
            // order wins.
            if (varName.equalsIgnoreCase("yzeta") || varName.equalsIgnoreCase("y") || varName.equalsIgnoreCase("lat")) {
                yVar = var;
                // see if we can get missing value attribute of this y variable
                Attribute attr = var.findAttributeIgnoreCase("missing_value");
                if (attr == null) {
                    attr = var.findAttribute("_FillValue");
                }
                if (attr != null) {
                    missingValueY = attr.getNumericValue().doubleValue();
                }
            }

            // see if we have x or lon variable
            if (varName.equalsIgnoreCase("xzeta") || varName.equalsIgnoreCase("x") || varName.equalsIgnoreCase("lon")) {
                xVar = var;
                // see if we can get missing value attribute of this x variable
                Attribute attr = var.findAttributeIgnoreCase("missing_value");
                if (attr == null) {
                    attr = var.findAttribute("_FillValue");
                }
                if (attr != null) {
                    missingValueX = attr.getNumericValue().doubleValue();
                }
            }
        }

        if (xVar != null && yVar != null) {
            foundXY = true;
        }
        // Both coordinate variables are required. Finding only one fails the same way as finding
        // none.
        if (!foundXY) {
            throw new IOException("Cannot find x and/or y coordinate variables in netcdf file.");
        }

        // read projection datum from netcdf file attributes
        final GeoDatum geoDatum = NetcdfUtils.getGeoDatumFromNetcdf(nc);

        // Read two dimensional x and y variable arrays
        final double[][] y;
        final double[][] x;
        try {
            y = NetcdfUtils.readVariable2DArray(nc, yVar.getFullName());
            x = NetcdfUtils.readVariable2DArray(nc, xVar.getFullName());
        } catch (Exception exception) {
            throw new IOException("Error while reading x and y coordinates: " + ExceptionUtils.getMessage(exception), exception);
        }

        // Check if y is ascending. If y is ascending then we invert the y (gridY) axis in 2D grid.
        final boolean invertGridYVarAxis = NetcdfUtils.isYAscending2D(y, missingValueY);
        // Check if x is descending. If x is descending then revert (gridX) axis in 2D grid.
        final boolean invertGridXVarAxis = !NetcdfUtils.isXAscending2D(x, missingValueX);

        // Index i walks rows then columns. With 3 rows and 4 columns, i = 9 gives row 2, column 1.
        // With y inverted it gives row 0, and with x inverted as well, column 2.
        final GeoPoint[] points = new GeoPoint[y.length * y[0].length];
        int gridY, gridX;
        double valX, valY;
        for (int i = 0; i < points.length; i++) {

            // Get the right grid indexes for y axis
            if (invertGridYVarAxis) {
                gridY = y.length - 1 - i / y[0].length;
            } else {
                gridY = i / y[0].length;
            }

            // Get the right grid indexes for x axis
            if (invertGridXVarAxis) {
                gridX = y[0].length - 1 - i % y[0].length;
            } else {
                gridX = i % y[0].length;
            }

            valX = x[gridY][gridX];
            valY = y[gridY][gridX];

            // CHECK FOR MISSING VALUES
            // check for missing value attributes
            if (MathUtils.equals(valX, missingValueX, 1.e-2))
                valX = Double.NaN;
            if (MathUtils.equals(valY, missingValueY, 1.e-2))
                valY = Double.NaN;
            // check for default missing values
            if (MathUtils.equals(valX, 1E10, 1.e-2))
                valX = Double.NaN;
            if (MathUtils.equals(valY, 1E10, 1.e-2))
                valY = Double.NaN;

            points[i] = geoDatum.createXYZ(valX, valY, 0);
        }

        // y.length is the row count and y[0].length the column count, which must match the point
        // order above.
        return new QuadrilateralGridGeometry(y.length, y[0].length, geoDatum, GeoPointUtils.getXs(points), GeoPointUtils.getYs(points));
        } finally {
            nc.close();
        }
    }

}
