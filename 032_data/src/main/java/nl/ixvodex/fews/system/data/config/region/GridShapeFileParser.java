/*
 * Turns one grid shape file configuration entry into a Geometry: a PolygonsGeometry for polygon
 * shape files, a QuadrilateralGridGeometry when a row count is given, and a PointsGeometry
 * otherwise. The constructor resolves the geo datum and locates the dbase file. parse then loads
 * the shapes and, when any dbase columns are configured, reads coordinates, z, area and label row
 * by row, with dbase coordinates taking precedence over the shape coordinates. When the shapes
 * turn out not to match the dbase rows, a point shape file is rewritten from the dbase coordinates
 * the first time that dbase file is parsed. The dbase reader must be open before the column
 * functions are created, because each function is given the reader.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.nio.charset.Charset;

import nl.ixvodex.fews.castor.GridShapeFileComplexType;
import nl.ixvodex.fews.castor.GridShapeFileComplexTypeChoice;
import nl.ixvodex.fews.castor.GridShapeFileComplexTypeSequence;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.geodatum.WktPoint;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreSllFileResource;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.AttributedShapesResourceUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

import org.apache.log4j.Logger;

public final class GridShapeFileParser {

    private static final Logger log = Logger.getLogger(GridShapeFileParser.class);

    private final String locationId;
    private final int rows;
    private final int cols;
    private final ConfigFile gridsConfigFile;
    private final DataStoreMapLayerResources mapLayerResources;
    private final ConfigFile dbaseFile;
    private final GridShapeFileComplexType castor;
    private final GeoDatum geoDatum;

    /**
     * Created in parse only when dbase columns are needed, and closed before the row loop ends.
     * The column functions receive this reference, so initDbfFunctions must run after it is
     * opened.
     */
    private DBaseFileReader dBaseFileReader = null;

    /**
     * Null until initDbfFunctions runs. NONE marks a column that is not configured, and parse uses
     * that identity to decide whether to allocate the z, area and label arrays.
     */
    private DbaseNumberFunction xDbfFunction = null;
    private DbaseNumberFunction yDbfFunction = null;
    private DbaseNumberFunction zDbfFunction = null;
    private DbaseNumberFunction areaDbfFunction = null;
    private DbaseTextFunction labelDbfFunction = null;

    /**
     * True when x/y coordinates, z, area or label are configured, because all of them are read
     * from the dbase file.
     */
    private final boolean dbaseFileRequired;
    /**
     * Stays true while shape records match dbase rows one to one. It is cleared when there is no
     * shape resource, when loading the resource fails, when row counts differ, or when a dbase
     * coordinate lies more than 10 m from the shape point. Once it is false, later rows are read
     * without their shape and the shape file may be regenerated.
     */
    private boolean shpFileBelongsToDbfFile = true;

    /**
     * Scratch buffers for polygon vertices, part offsets and raw bytes. They grow only when a
     * polygon needs more room and are reused across rows, so no buffers are allocated per shape.
     */
    private double[] xsBuffer = DoubleArrayUtils.EMPTY_ARRAY;
    private double[] ysBuffer = DoubleArrayUtils.EMPTY_ARRAY;
    private int[] partsOffSetsBuffer = IntArrayUtils.EMPTY_ARRAY;
    private byte[] byteBuffer = ByteArrayUtils.EMPTY_ARRAY;
    /**
     * Converts WGS 1984 shape coordinates into the configured datum; created once from geoDatum.
     */
    private EditableGeoPoint editablePoint = null;

    /**
     * Throws when the projection file cannot be found or parsed (see getGeoDatum). A missing dbase
     * file is not an error here; parse reports it only when dbase columns are needed.
     */
    public GridShapeFileParser(final GridShapeFileComplexType castor, final String locationId, final int rows, final int cols, final DataStoreMapLayerResources mapLayerResources, final ConfigFile gridsConfigFile) throws Exception {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }

        if (mapLayerResources == null) {
            throw new IllegalArgumentException("mapLayerFiles == null");
        }

        if (gridsConfigFile == null) {
            throw new IllegalArgumentException("gridsConfigFile == null");
        }

        this.castor = castor;
        this.locationId = locationId;
        this.rows = rows;
        this.cols = cols;
        this.gridsConfigFile = gridsConfigFile;
        // The datum must be resolved before the editable point is created from it.
        geoDatum = getGeoDatum(castor, mapLayerResources, gridsConfigFile);
        editablePoint = geoDatum.createEditablePoint();
        dbaseFile = CastorUtils.getDbf(mapLayerResources.getMapLayerFiles(), castor.getFile(), gridsConfigFile);
        this.mapLayerResources = mapLayerResources;

        dbaseFileRequired = castor.getGridShapeFileComplexTypeSequence() != null ||
                castor.getArea() != null ||
                castor.getZ() != null ||
                castor.getLabel() != null;
    }

    /**
     * Must run after dBaseFileReader is opened, because each function receives the field's value
     * at the moment it is created.
     */
    private void initDbfFunctions() {
        final GridShapeFileComplexTypeSequence coordinates = castor.getGridShapeFileComplexTypeSequence();
        if (coordinates == null) {
            xDbfFunction = DbaseNumberFunction.NONE;
            yDbfFunction = DbaseNumberFunction.NONE;
        } else {
            xDbfFunction = createNumberFunction(coordinates.getX(), "x");
            yDbfFunction = createNumberFunction(coordinates.getY(), "y");
        }
        zDbfFunction = createNumberFunction(castor.getZ(), "z");
        areaDbfFunction = createNumberFunction(castor.getArea(), "area");
        labelDbfFunction = createTextFunction(castor.getLabel(), "label");
    }

    /**
     * Returns the shared NONE instance for an absent element, so callers can test whether a column
     * is configured with an identity comparison.
     */
    private DbaseNumberFunction createNumberFunction(final String text, final String elementName) {
        if (text == null) {
            return DbaseNumberFunction.NONE;
        }
        return new DbaseNumberFunction(text, dBaseFileReader, gridsConfigFile, "%1$s defined in grid with location id %2$s", elementName, locationId);
    }

    private DbaseTextFunction createTextFunction(final String text, final String elementName) {
        if (text == null) {
            return DbaseTextFunction.NONE;
        }
        return new DbaseTextFunction(text, dBaseFileReader, null, gridsConfigFile, "%1$s defined in grid with location id %2$s", elementName, locationId);
    }

    /**
     * Returns null after logging a config error for any inconsistency, so callers must handle a
     * missing geometry. The detector counts how often each dbase file has been parsed, across
     * calls that share it, and is incremented here after dbase columns are read.
     */
    public Geometry parse(final ObjectCounter<ConfigFile> dbfFileListedTwiceDetector) {

        if (dbaseFileRequired && dbaseFile == null) {
            log.error("Config.Error: Cannot find dbase file " + FileUtils.getPathWithOtherExtension(castor.getFile(), "dbf") + " defined in location set " + locationId + '\n' + gridsConfigFile);
            return null;
        }

        final AttributedShapesResource resource;
        resource = mapLayerResources.getShapesResource(castor.getFile(), geoDatum, Charset.forName("ISO-8859-1"), gridsConfigFile);

        shpFileBelongsToDbfFile = resource != null;

        // Without dbase x/y columns, the shapes are the only source of coordinates.
        if (castor.getGridShapeFileComplexTypeSequence() == null && resource == null) {
            log.error("Config.Error: When coordinates are not available in dbf file " + locationId + " the shape file is required\n" + gridsConfigFile + '\n' + dbaseFile);
            return null;
        }

        ShapeType shapeType;
        GeoMultiPoints shapes;
        if (resource != null) {

            try {
                // For a point resource of this type with dbase coordinates and a WGS 1984 datum,
                // the shapes are not loaded at all, and every point comes from the dbase columns.
                if (resource instanceof DataStoreSllFileResource && resource.getShapeType() == ShapeType.POINT && castor.getGridShapeFileComplexTypeSequence() != null && (geoDatum == GeoDatum.WGS_1984 || geoDatum == GeoDatum.WGS_1984_RADIANS)) {
                    shapeType = ShapeType.POINT;
                    shapes = null;
                } else {
                    shapes = AttributedShapesResourceUtils.getSingleTiledResourceShapes(resource).getShapes();
                    shapeType = resource.getShapeType();

                    if (shapeType != ShapeType.POINT && shapeType != ShapeType.POLYGON) {
                        log.error("Config.Error: Only point and polygon shape files are supported in grids xml " + locationId + " \n" + gridsConfigFile + '\n' + dbaseFile);
                        return null;
                    }
                }
            } catch (final Exception e) {
                shapeType = ShapeType.POINT;
                shapes = null;
                shpFileBelongsToDbfFile = false;
                log.error("Error loading shapes from resource" + locationId + " \n" + gridsConfigFile + '\n' + dbaseFile, e);
                if (castor.getGridShapeFileComplexTypeSequence() == null || isPolygonResource(resource)) {
                    return null;
                }
            }
        } else {
            shapeType = ShapeType.POINT;
            shapes = null;
        }

        // A rows value of -1 means there are no grid dimensions: the shape count is not checked
        // and a PointsGeometry results. For example, rows 3 and cols 4 require exactly 12 shapes.
        if (rows != -1) {
            final int cellCount = rows * cols;
            if (shapes != null && shapes.size() != cellCount) {
                log.error("Config.Error: Number of shapes in shape file (" + shapes.size() + ") should equals rows * cols, " + cellCount + " (= " + rows + '*' + cols + ") " +
                        locationId + " \n" + gridsConfigFile + '\n' + dbaseFile);
                return null;
            }
        }

        final double[] xs;
        final double[] ys;
        final double[] zs;
        final double[] areas;
        final String[] labels;

        if (dbaseFileRequired) {

            try {

                dBaseFileReader = new DBaseFileReader(dbaseFile.createInputStream(), dbaseFile.getName(), Charset.forName("ISO-8859-1"), TimeZoneUtils.GMT);

                try {

                    // When counts differ, polygons cannot be matched to rows, and points without
                    // dbase coordinates would have no source, so both cases abort. Points with
                    // dbase coordinates continue and ignore the shapes.
                    if (shapes != null && dBaseFileReader.getRows() != shapes.size()) {
                        shpFileBelongsToDbfFile = false;
                        if (shapeType == ShapeType.POLYGON) {
                            log.error("Config.Error: number of rows in dbase file (" + dBaseFileReader.getRows() + ")  should be the same as the number of polygons in shape file (" + shapes.size() + " for location set " + locationId + '\n' + gridsConfigFile + '\n' + dbaseFile);
                            return null;
                        } else if (castor.getGridShapeFileComplexTypeSequence() == null) {
                            log.error("Config.Error: number of rows in dbase file (" + dBaseFileReader.getRows() + ")  should be the same as the number of points in shape file (" + shapes.size() + " for location set " + locationId + '\n' + gridsConfigFile + '\n' + dbaseFile);
                            return null;
                        }
                    }

                    // Created only now, because the functions need the open reader.
                    initDbfFunctions();

                    xs = new double[dBaseFileReader.getRows()];
                    ys = new double[dBaseFileReader.getRows()];
                    // Unconfigured columns get null arrays, which readRow uses to skip them.
                    zs = zDbfFunction == DbaseNumberFunction.NONE ? null : new double[dBaseFileReader.getRows()];
                    areas = areaDbfFunction == DbaseNumberFunction.NONE ? null : new double[dBaseFileReader.getRows()];
                    labels = labelDbfFunction == DbaseTextFunction.NONE ? null : new String[dBaseFileReader.getRows()];

                    // i follows the dbase row number and indexes the shapes in the same order.
                    int i = 0;
                    while (dBaseFileReader.next()) {
                        // Once shpFileBelongsToDbfFile is cleared, including mid-loop by readRow,
                        // the remaining rows get no shape and rely on dbase coordinates.
                        final GeoMultiPoint shape = (shapes == null || !shpFileBelongsToDbfFile) ? null : shapes.get(i);
                        if (shape != null) {
                            // Only shapes that are actually used are added to the shared memory
                            // total.
                            mapLayerResources.incrementSharedMemorySize(shape.getMemorySize());
                        }
                        readRow(i, shape, shapeType, xs, ys, zs, areas, labels);
                        i++;
                    }
                } finally {
                    // Closed even when a row fails; the failure is then logged and null is
                    // returned below.
                    dBaseFileReader.close();
                }

            } catch (Exception e) {
                log.error("Config.Error: " + ExceptionUtils.getMessage(e) + ' ' + " for location set " + locationId + '\n' + gridsConfigFile + '\n' + dbaseFile);
                return null;
            }

            replaceMultipleX0Y0PointsByMissing(xs, ys);

            // The shape file is rewritten only on the first parse of this dbase file. A second
            // parse with mismatching coordinates means the same file is configured with different
            // x/y columns, and later parses stay silent. For example, count 0 writes the file,
            // count 1 logs the error, and 2 or more does nothing.
            if (!shpFileBelongsToDbfFile) {
                if (dbfFileListedTwiceDetector.count(dbaseFile) == 0) {
                    generateShapeFile(xs, ys);
                } else if (dbfFileListedTwiceDetector.count(dbaseFile) == 1) {
                    log.error("Config.Error: " + dbaseFile + " listed twice with different x, y columns\n" + gridsConfigFile);
                }
            }

            // Counted whether or not the shapes matched.
            dbfFileListedTwiceDetector.increment(dbaseFile);

        } else {
            // Reached only with loaded shapes. Without dbase columns the x/y sequence is absent,
            // so a missing resource or a failed load has already returned null.
            areas = null;
            labels = null;
            xs = new double[shapes.size()];
            ys = new double[shapes.size()];
            zs = null;
            final int n = shapes.size();
            for (int i = 0; i < n; i++) {
                readShapePoint(shapes.get(i), shapeType, xs, ys, i);
            }
            replaceMultipleX0Y0PointsByMissing(xs, ys);
        }

        // Polygon shapes are always loaded here, since the skip branch requires points and a
        // failed polygon load has already returned.
        try {
            if (resource != null && resource.getShapeType() == ShapeType.POLYGON) {
                return new PolygonsGeometry(shapes.toArray(), GeoPointUtils.createPoints(geoDatum, xs, ys, zs), areas, labels);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (rows != -1) {
            return new QuadrilateralGridGeometry(rows, cols, geoDatum, xs, ys, zs, null, null, labels);
        }

        return new PointsGeometry(GeoPointUtils.createPoints(geoDatum, xs, ys, zs), labels);
    }

    /**
     * Treats (0, 0) as a missing-value marker only when it occurs more than once. For example, xs
     * {0, 5, 0} and ys {0, 3, 0} contain two such points, so indexes 0 and 2 become NaN and index
     * 1 stays.
     */
    private static void replaceMultipleX0Y0PointsByMissing(double[] xs, double[] ys) {
        int count = 0;
        for (int i = 0; i < xs.length; i++) {
            if (xs[i] == 0 && ys[i] == 0) {
                count++;
            }
        }
        if (count <= 1) {
            return; // singular x, y points at 0, 0 assumed to be valid
        }
        for (int i = 0; i < xs.length; i++) {
            if (xs[i] == 0 && ys[i] == 0) {
                xs[i] = Double.NaN;
                ys[i] = Double.NaN;
            }
        }
    }

    /** False when the shape type cannot be read either; the points then come from the dbase file. */
    private static boolean isPolygonResource(final AttributedShapesResource resource) {
        try {
            return resource.getShapeType() == ShapeType.POLYGON;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Writes a point shape file at the dbase file's location, with one point per row, NaN
     * coordinates as empty shapes, and the dbase file's modification time. It needs a file on
     * disk; otherwise it only logs a warning. Write failures are logged rather than thrown, so
     * parse still returns its geometry.
     */
    private void generateShapeFile(final double[] xs, final double[] ys) {

        if (dbaseFile.getFile() == null) {
            log.warn("Config.Error:Coordinates in shape file are different from the coordinates in dbase file\n" + dbaseFile);
            return;
        }

        final GeoMultiPoint emptyShape = EmptyGeoMultiPoint.getInstance(geoDatum);
        final GeoMultiPoint[] geoMultiPoints = new GeoMultiPoint[xs.length];

        for (int i = 0; i < geoMultiPoints.length; i++) {
            final double x = xs[i];
            final double y = ys[i];
            geoMultiPoints[i] = Double.isNaN(x) || Double.isNaN(y) ? emptyShape
                    : new LargeGeoMultiPoint(geoDatum, new double[]{x}, new double[]{y}, 0);
        }

        try {
            ShapeFileWriter.write(dbaseFile.getFile(), ShapeFileType.POINT, new GeoMultiPoints(geoDatum, geoMultiPoints), dbaseFile.getModifiedTime(), true);
            if (log.isInfoEnabled()) {
                log.info("Config.Info:Successfully updated coordinates in shape file with coordinates from dbase file\n" + dbaseFile);
            }
        } catch (IOException e) {
            log.warn("Config.Warn:Failed to update shape file with coordinates in the dbf file for location set " + locationId + '\n' + gridsConfigFile + '\n' + dbaseFile, e);
        }
    }

    /**
     * Reads the current row's columns, then computes the shape's own point into xs/ys, compares it
     * with the dbase x/y, and finally lets each non-NaN dbase coordinate overwrite the shape
     * value. A NaN dbase value keeps the shape coordinate.
     */
    private void readRow(final int rowIndex, final GeoMultiPoint shape, final ShapeType shapeType, final double[] xs, final double[] ys, final double[] zs, final double[] areas, final String[] labels) throws IOException {

        final double x = xDbfFunction.readNumber();
        final double y = yDbfFunction.readNumber();

        if (zs != null) {
            zs[rowIndex] = zDbfFunction.readNumber();
        }
        if (areas != null) {
            areas[rowIndex] = areaDbfFunction.readNumber();
        }
        if (labels != null) {
            labels[rowIndex] = labelDbfFunction.readText();
        }

        readShapePoint(shape, shapeType, xs, ys, rowIndex);
        // A distance above 10 m between the two sources means the shape file no longer matches the
        // dbase file. The check is skipped once that is known, or when either dbase coordinate is
        // NaN.
        if (shpFileBelongsToDbfFile && !Double.isNaN(x) && !Double.isNaN(y) && GeoPointUtils.distanceMeters(geoDatum, x, y, xs[rowIndex], ys[rowIndex]) > 10) {
            shpFileBelongsToDbfFile = false;
        }

        if (!Double.isNaN(x)) {
            xs[rowIndex] = x;
        }
        if (!Double.isNaN(y)) {
            ys[rowIndex] = y;
        }
    }

    /**
     * Writes NaN for a null or empty shape. Points are read as WGS 1984 longitude (x) and latitude
     * (y) and converted to geoDatum. Polygons yield the centroid of their largest part, but only
     * when the dbase has no x/y columns; otherwise xs/ys are left for the dbase values.
     */
    private void readShapePoint(final GeoMultiPoint shape, final ShapeType shapeType, final double[] xs, final double[] ys, final int i) {
        if (shape == null || shape.isEmpty()) {
            xs[i] = Double.NaN;
            ys[i] = Double.NaN;
        } else {
            if (shapeType == ShapeType.POINT) {
                assert shape.getGeoDatum() == GeoDatum.WGS_1984;
                // setLatLongZ takes latitude first, hence y before x.
                editablePoint.setLatLongZ(shape.getY(0), shape.getX(0), 0);
                xs[i] = editablePoint.getX();
                ys[i] = editablePoint.getY();
            }
            if (shapeType == ShapeType.POLYGON && castor.getGridShapeFileComplexTypeSequence() == null) {
                assert shape.getGeoDatum() == GeoDatum.WGS_1984;
                // Buffers are replaced only when too small, so they may be longer than the current
                // shape; sizes are passed explicitly below.
                if (xsBuffer.length < shape.size()) {
                    xsBuffer = new double[shape.size()];
                    ysBuffer = new double[shape.size()];
                }

                if (byteBuffer.length < shape.getMinByteBufferSize()) {
                    byteBuffer = new byte[shape.getMinByteBufferSize()];
                }

                if (partsOffSetsBuffer.length < shape.getPartCount()) {
                    partsOffSetsBuffer = new int[shape.getPartCount()];
                }

                shape.readXYs(xsBuffer, ysBuffer, byteBuffer);
                shape.readPartOffSets(partsOffSetsBuffer, byteBuffer);
                final int largestPartIndex = GeoPointUtils.getLargestPart(partsOffSetsBuffer, shape.getPartCount(), xsBuffer, ysBuffer, shape.size());

                assert largestPartIndex != -1;
                final int offset = partsOffSetsBuffer[largestPartIndex];
                // The last part ends at the total vertex count; every other part ends where the
                // next one starts. For example, offsets {0, 10} in a 25-vertex shape with largest
                // part 1 give offset 10, end 25 and size 15.
                final int nextOffset = largestPartIndex == shape.getPartCount() - 1 ? shape.size() : partsOffSetsBuffer[largestPartIndex + 1];
                final int size = nextOffset - offset;

                // The centroid is computed in WGS 1984 and then converted to the configured datum.
                final GeoPoint centroid = GeoPointUtils.ensureGeoDatum(GeoPointUtils.getCentroid(xsBuffer, ysBuffer, offset, size, GeoDatum.WGS_1984), geoDatum);
                xs[i] = centroid.getX();
                ys[i] = centroid.getY();
            }
        }
    }

    /**
     * Resolution order: no choice element gives WGS 1984, then an explicit datum name is used,
     * then a choice without the projection file flag gives WGS 1984. Otherwise the .prj with the
     * shape file's base name is looked up among the map layer files and parsed as WKT.
     */
    private static GeoDatum getGeoDatum(final GridShapeFileComplexType castor, final DataStoreMapLayerResources mapLayerResources, final ConfigFile gridsConfigFile) throws Exception {
        final GridShapeFileComplexTypeChoice choice = castor.getGridShapeFileComplexTypeChoice();
        if (choice == null) {
            return GeoDatum.WGS_1984;
        }

        if (choice.getGeoDatum() != null) {
            return GeoDatum.get(choice.getGeoDatum());
        }

        if (!choice.getProjectionFileAvailable()) {
            return GeoDatum.WGS_1984;
        }

        final String fileName = FileUtils.getPathWithOtherExtension(castor.getFile(), "prj");

        final ConfigFile prjFile = mapLayerResources.getMapLayerFiles().get(fileName);
        if (prjFile == null) {
            throw new Exception("Can not find " + fileName + '\n' + gridsConfigFile);
        }

        final String wkt = IOUtils.readText(prjFile.createInputStream(), prjFile.toString());
        try {
            final GeoDatum res = WktPoint.getGeoDatum(wkt);
            res.createEditablePoint(); // this is to test point creation
            return res;
        } catch (Exception e) {
            // The WKT parse exception is not chained; only the file names are reported.
            throw new Exception("Can not parse WKT in projection file\n" + prjFile + '\n' + gridsConfigFile);
        }
    }
}
