/*
 * Converts each NetCDF file in an input directory into an ESRI polygon shapefile set (.shp, .shx,
 * .dbf) that describes its grid cells. For every file ending in .nc, main opens the file and finds
 * the 2-D x and y coordinate variables by name. It turns each grid node into a GeoPoint, either RD
 * or WGS84 depending on the datum read from the file, and hands the row-major point list to
 * QuadrilateralGridGeometry. Cells whose point is valid become polygons in the shape files, and
 * their coordinates plus grid cell index become rows of the dbf table. Output goes to a
 * subdirectory named after the input file.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.plugin.dataImport.NetcdfUtils;
import nl.ixvodex.lib.esri.EsriShapeFileWriter;
import nl.ixvodex.lib.esri.EsriShapeType;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.RDPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import org.apache.log4j.Logger;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;

import ucar.ma2.Array;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

public class NetcdfGridXmlTool {
    private static final Logger log = Logger.getLogger(NetcdfGridXmlTool.class);

    /**
     * Only static members are used; the private constructor prevents instances.
     */
    private NetcdfGridXmlTool() {
    }

    /**
     * Expects exactly two arguments: the input directory and an already existing output directory.
     * Failed checks print a message and return rather than throw. If an output subdirectory cannot
     * be created, the whole run ends, not just that file. An IOException on opening a file is
     * logged and rethrown, so the remaining files are not processed.
     */
    public static void main(String[] args) throws Exception {
        // init
        App.init(NetcdfGridXmlTool.class);

        if (args.length != 2) {
            System.out.println("Not enough arguments, this tools needs two arguments (input dir, output dir)");
            return;
        }

        String inputDir = args[0];
        // listFiles returns null when the path is missing or not a directory, which is what the
        // check below relies on.
        File[] listOfFiles = new File(inputDir).listFiles();
        if (listOfFiles == null) {
            System.out.println("Input directory " + inputDir + " does not exist or is not a directory");
            return;
        }

        String rootOutputDir = args[1];
        if (!new File(rootOutputDir).exists()) {
            System.out.println("Output directory " + rootOutputDir + " does not exist");
            return;
        }

        for (int fileCount = 0; fileCount < listOfFiles.length; fileCount++) {
            NetcdfFile netcdfFile;
            File inputFile = listOfFiles[fileCount];

            String fileName = inputFile.getName();
            if (fileName.endsWith(".nc")) {
                // Each input file gets its own output folder, e.g. input a.nc writes into
                // <output>/a.nc/; an existing folder is reused.
                File outputDirectory = new File(rootOutputDir + '/' + fileName);
                if (!outputDirectory.exists()) {
                    boolean success = outputDirectory.mkdir();
                    if (!success) {
                        System.out.println("Cannot create directory " + fileName);
                        return;
                    }
                }

                try {
                    // open file
                    netcdfFile = NetcdfDataset.openFile(inputFile.getAbsolutePath(), null);
                } catch (IOException e) {
                    log.error("Error while trying to open netcdf-file");
                    throw new Exception(e);
                }
                // The outer finally closes the dataset whether reading or writing succeeds or
                // throws.
                try {

                // find coordinate var
                List<Variable> variables = netcdfFile.getVariables();
                // prevent exception if no value is found, set missing values to max so that will be different from all values on grid
                float missingValueY = Float.MAX_VALUE, missingValueX = Float.MAX_VALUE;

                Variable yVar = null, xVar = null;
                // Every variable is checked, so if several match, e.g. both x and lon, the last
                // one in file order wins. The missing value comes from missing_value (any case) or
                // else from _FillValue (exact case).
                for (Variable variable : variables) {

                    if (variable.getName().equalsIgnoreCase("yzeta") || variable.getName().equalsIgnoreCase("y") || variable.getName().equalsIgnoreCase("lat")) {
                        yVar = variable;
                        Attribute attrY = variable.findAttributeIgnoreCase("missing_value");
                        if (attrY == null) {
                            attrY = variable.findAttribute("_FillValue");
                        }
                        if (attrY != null) {
                            missingValueY = attrY.getNumericValue().floatValue();
                        }
                    }

                    if (variable.getName().equalsIgnoreCase("xzeta") || variable.getName().equalsIgnoreCase("x") || variable.getName().equalsIgnoreCase("lon")) {
                        xVar = variable;
                        Attribute attrX = variable.findAttributeIgnoreCase("missing_value");
                        if (attrX == null) {
                            attrX = variable.findAttribute("_FillValue");
                        }
                        if (attrX != null) {
                            missingValueX = attrX.getNumericValue().floatValue();
                        }
                    }
                }

                // get coordinates x and y
                Array yArray = yVar.read();
                Array xArray = xVar.read();

                double[][] yArrayFloat, xArrayFloat;
                // The result is cast to double[][], so both coordinate variables must be
                // two-dimensional doubles; any other rank or type raises ClassCastException.
                yArrayFloat = (double[][]) yArray.copyToNDJavaArray();
                xArrayFloat = (double[][]) xArray.copyToNDJavaArray();
                ArrayList<GeoPoint> pointList = new ArrayList<>();
                // Parallel to cellBorders and centers below: entry i holds the original grid cell
                // number of the i-th kept cell.
                ArrayList<Integer> cellIndex = new ArrayList<>();
                // π in float precision, used for the radian-to-degree conversion below.
                float pi = (float) (4.0 * Math.atan(1.0));
                // True when the global coordinate_system attribute is GEO or E50R; the coordinates
                // are then treated as radians.
                boolean isGeo = isGEO(netcdfFile);
                // generate list of points and label
                for (int row = 0; row < yArrayFloat.length; row++) {
                    // The column count is taken from row 0, so the arrays must be rectangular.
                    // Points are appended in row-major order, matching the rows and columns later
                    // passed to QuadrilateralGridGeometry.
                    for (int col = 0; col < yArrayFloat[0].length; col++) {
                        double x = xArrayFloat[row][col];
                        double y = yArrayFloat[row][col];

                        // missing value
                        if (MathUtils.equals(x, missingValueX, 0.01f)) {
                            x = Double.NaN;
                        }
                        if (MathUtils.equals(y, missingValueY, 0.01f)) {
                            y = Double.NaN;
                        }
                        // 0 is treated as missing value
                        if (x == 0 || y == 0) {
                            // If either coordinate is zero, both are invalidated, so the node is
                            // dropped as a whole.
                            x = Double.NaN;
                            y = Double.NaN;
                        }

                        // if geo convert radians to degrees
                        if (isGeo && x != Double.NaN) {
                            // Example: 0.5 rad becomes 0.5 * 180 / π ≈ 28.65 degrees.
                            x = x * 180.0 / pi;
                        }

                        if (isGeo && y != Double.NaN) {
                            y = y * 180.0 / pi;
                        }
                        // determine type of point
                        GeoPoint newPoint;
                        // RDPoint receives (x, y, 0), while Wgs1984Point receives the coordinates
                        // in reverse order as (y, x).
                        if (isRD(netcdfFile)) {
                            newPoint = new RDPoint(x, y, 0.0d);
                        } else {
                            newPoint = new Wgs1984Point(y, x);
                        }
                        pointList.add(newPoint);
                    }
                }

                // The array holds rows * cols nodes, with rows = yArrayFloat.length and cols =
                // yArrayFloat[0].length, which is the same shape the nested loop walked.
                QuadrilateralGridGeometry quadrilateralGridGeometry = new QuadrilateralGridGeometry(pointList.
                                                                                                                    toArray(
                                                                                                                            new GeoPoint[pointList.size()]),
                                                                                                    yArrayFloat.
                                                                                                                       length,
                                                                                                    yArrayFloat[0].
                                                                                                                          length);
                ArrayList<GeoMultiPoint> cellBorders = new ArrayList<>();
                ArrayList<GeoPoint> centers = new ArrayList<>();
                // Only cells whose point has finite coordinates and a non-zero x are kept.
                // cellIndex keeps the full-grid numbering, e.g. if cells 0 and 1 are skipped, the
                // first dbf row is labelled 2.
                for (int cell = 0; cell < quadrilateralGridGeometry.size(); cell++) {
                    GeoPoint center = quadrilateralGridGeometry.getPoint(cell);
                    double x = center.getX();
                    double y = center.getY();
                    if (!Double.isNaN(x) && !Double.isNaN(y) && x != 0) {
                        GeoMultiPoint geoMultiPoint = quadrilateralGridGeometry.getPolygon(cell);
                        cellBorders.add(geoMultiPoint);
                        centers.add(center);
                        cellIndex.add(cell);
                    }
                }

                // The geodatum is derived from the file again and attached to the polygon
                // collection that both shape writers consume.
                GeoMultiPoints borders = new GeoMultiPoints(NetcdfUtils.getGeoDatumFromNetcdf(netcdfFile), cellBorders.
                        toArray(
                                new GeoMultiPoint[cellBorders.size()]));

                // save geometry in esri format.
                File file = new File(outputDirectory, "esriGridShapeFile.shp");
                File shxFile = new File(outputDirectory, "esriGridShapeFile.shx");
                File dbfFile = new File(outputDirectory, "esriGridShapeFile.dbf");

                // The .shp and .shx files are produced by two separate passes over the same
                // borders. The third constructor argument, false here and true for the index
                // writer, is the only argument that differs.
                EsriShapeFileWriter shpWriter = new EsriShapeFileWriter(file,
                                                                        EsriShapeType.POLYGON, false, false,
                                                                        ByteArrayUtils.EMPTY_ARRAY);
                try {
                    shpWriter.write(borders);
                } finally {
                    shpWriter.close();
                }

                // shape index file
                EsriShapeFileWriter shxWriter = new EsriShapeFileWriter(shxFile,
                                                                        EsriShapeType.POLYGON, true, false,
                                                                        ByteArrayUtils.EMPTY_ARRAY);
                try {
                    shxWriter.write(borders);
                } finally {
                    shxWriter.close();
                }
                // save label and points as dbf table
                DbaseFileHeader dbaseFileHeader = new DbaseFileHeader();
                // The record count must equal the number of rows written below, centers.size().
                // cellBorders, centers and cellIndex are filled together in one branch, so their
                // sizes match.
                dbaseFileHeader.setNumRecords(cellBorders.size());
                // Six numeric columns: X, Y, Latitude, Longitude, a constant Z of 0, and the grid
                // cell index as label. Each Object[] row below must follow this column order.
                dbaseFileHeader.addColumn("X", 'F', 8, 4);
                dbaseFileHeader.addColumn("Y", 'F', 8, 4);
                dbaseFileHeader.addColumn("Latitude", 'F', 8, 4);
                dbaseFileHeader.addColumn("Longitude", 'F', 8, 4);
                dbaseFileHeader.addColumn("Z", 'F', 8, 4);
                dbaseFileHeader.addColumn("label", 'F', 20, 4);
                // The nested finally blocks close in reverse order of opening: dbf writer, then
                // channel, then file, each even if an earlier step throws.
                RandomAccessFile dbfRandomAccessFile = new RandomAccessFile(dbfFile, "rw");
                try {
                    WritableByteChannel channel = dbfRandomAccessFile.getChannel();
                    try {
                        DbaseFileWriter dbfFileWriter = new DbaseFileWriter(dbaseFileHeader, channel);
                        try {
                            int n = centers.size();
                            for (int i = 0; i < n; i++) {
                                GeoPoint center = centers.get(i);
                                int cell = cellIndex.get(i);
                                dbfFileWriter.
                                                     write(new Object[]{center.getX(), center.getY(), center.
                                                                                                                    getLatitude(), center.
                                                                                                                                                 getLongitude(), 0, cell});
                            }
                        } finally {
                            dbfFileWriter.close();
                        }
                    } finally {
                        channel.close();
                    }
                } finally {
                    dbfRandomAccessFile.close();
                }
                } finally {
                    netcdfFile.close();
                }
            }
        }
    }

    /**
     * Compares the datum that NetcdfUtils derives from the file with the RD datum. It is called
     * once for every grid node in the loop in main.
     */
    private static boolean isRD(NetcdfFile netcdfFile) {
        return NetcdfUtils.getGeoDatumFromNetcdf(netcdfFile) ==
                GeoDatum.RIJKS_DRIEHOEKSTELSEL;
    }

    /**
     * True only when the global coordinate_system attribute exists and equals GEO or E50R,
     * ignoring case; otherwise the coordinates are used as read.
     */
    private static boolean isGEO(NetcdfFile netcdfFile) {
        Attribute attribute = netcdfFile.findGlobalAttribute("coordinate_system");
        return attribute != null && ( "GEO".equalsIgnoreCase(attribute.getStringValue())
                || "E50R".equalsIgnoreCase(attribute.getStringValue()));
    }
}
