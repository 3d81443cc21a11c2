/*
 * Builds the coverage geometry for one grid location from a shape resource, a dbase or csv
 * attribute file, or both. parse() first checks that the configured inputs exist, then reads the
 * shapes and takes either the dbase path (when x/y or z/area/label columns are configured) or the
 * shape-only path. Both paths fill parallel xs/ys arrays with one entry per shape or row, and
 * createGeometry turns them into polygons, lines, a quadrilateral grid or points. Most failures
 * are added to the shared errors list and make parse return null. The column functions hold the
 * dbase reader, so they can only be built after parseFromDBaseFile has opened it.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.GridCsvFileComplexType;
import nl.ixvodex.fews.castor.GridCsvFileComplexTypeChoice;
import nl.ixvodex.fews.castor.GridFileXYSequence;
import nl.ixvodex.fews.castor.GridFileZAreaLabelSequence;
import nl.ixvodex.fews.castor.GridShapeFileComplexType;
import nl.ixvodex.fews.castor.GridShapeFileComplexTypeChoice;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.geodatum.WktGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AttributedShapes;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.AttributedShapesResourceUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LinesGeometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.FastBufferedInputStream;

/**
 * Holds mutable per-parse state: the detected shape type, the reader, the column functions and
 * scratch buffers. The private methods share this state during parse.
 */
final class GridGeometryParser {
    private final String locationId;
    /**
     * When rows is -1 the result is not a quadrilateral grid. When it is set, the constructor
     * requires cols to be set too, and each must be at least 2.
     */
    private final int rows;
    private final int cols;
    private final ConfigFile gridsConfigFile;
    @Nullable
    private final ConfigFile dbfOrCsvFile;
    @Nullable
    private final GridFileXYSequence xySequence;
    @Nullable
    private final GridFileZAreaLabelSequence zArealLabelSequence;
    private final GeoDatum geoDatum;

    @Nullable
    private DBaseFileReader dBaseFileReader = null;
    /**
     * These stay NONE until initDbfFunctions runs. A NONE function marks a column that is not
     * configured.
     */
    private DbaseNumberFunction xDbfFunction = DbaseNumberFunction.NONE;
    private DbaseNumberFunction yDbfFunction = DbaseNumberFunction.NONE;
    private DbaseNumberFunction zDbfFunction = DbaseNumberFunction.NONE;
    private DbaseNumberFunction areaDbfFunction = DbaseNumberFunction.NONE;
    private DbaseTextFunction labelDbfFunction = DbaseTextFunction.NONE;
    /**
     * True when any column mapping is configured; a dbf or csv file is then needed.
     */
    private final boolean dbaseFileRequired;

    /**
     * Reset and set by readShapes. It stays POINT when no shapes are read.
     */
    private ShapeType shapeType = ShapeType.POINT;
    /**
     * Scratch arrays that only ever grow, so readShapePoint reuses them for every shape.
     */
    private double[] xsBuffer = Clasz.doubles.emptyArray();
    private double[] ysBuffer = Clasz.doubles.emptyArray();
    private int[] partsOffSetsBuffer = Clasz.ints.emptyArray();
    private byte[] byteBuffer = Clasz.bytes.emptyArray();

    /**
     * Reused to convert a WGS 1984 lat/long shape point into this grid's datum.
     */
    private final EditableGeoPoint editablePoint;
    private final List<Box<String, Throwable>> errors;

    @Nullable
    private final AttributedShapesResource shapesResource;

    GridGeometryParser(@Nullable ConfigFile dbfOrCsvFile,
                       @Nullable AttributedShapesResource shapesResource,
                       GeoDatum geoDatum,
                       @Nullable GridFileXYSequence xySequence,
                       @Nullable GridFileZAreaLabelSequence zArealLabelSequence,
                       String locationId,
                       int rows,
                       int cols,
                       ConfigFile gridsConfigFile,
                       List<Box<String, Throwable>> errors) {
        // Requires a dbf/csv file or a shape resource, or both. A csv file cannot be combined with
        // shapes and needs x/y column mappings, because all coordinates must then come from the
        // csv. When rows is set, cols must be set as well, and both must be at least 2.
        Arguments.require.not(dbfOrCsvFile == null && shapesResource == null)
                .not(dbfOrCsvFile != null && "csv".equalsIgnoreCase(FileUtils.getFileExt(dbfOrCsvFile.getName())) && shapesResource != null)
                .not(dbfOrCsvFile != null && "csv".equalsIgnoreCase(FileUtils.getFileExt(dbfOrCsvFile.getName())) && xySequence == null)
                .notNull(gridsConfigFile)
                .not(rows != -1 && cols == -1)
                .not(rows != -1 && rows < 2)
                .not(cols != -1 && cols < 2)
                .notNull(errors);

        this.dbfOrCsvFile = dbfOrCsvFile;
        this.shapesResource = shapesResource;
        this.geoDatum = geoDatum;
        this.xySequence = xySequence;
        this.zArealLabelSequence = zArealLabelSequence;
        this.locationId = locationId;
        this.rows = rows;
        this.cols = cols;
        this.gridsConfigFile = gridsConfigFile;
        this.editablePoint = this.geoDatum.createEditablePoint();

        // Any column mapping at all means the attribute file has to be read.
        this.dbaseFileRequired = xySequence != null || zArealLabelSequence != null;
        this.errors = ObjectUtils.unsafe(errors);
    }

    /**
     * Must run only after dBaseFileReader is assigned, because createNumberFunction and
     * createTextFunction assert on it and pass it into each function.
     */
    private void initDbfFunctions() {
        if (xySequence == null) {
            xDbfFunction = DbaseNumberFunction.NONE;
            yDbfFunction = DbaseNumberFunction.NONE;
        } else {
            xDbfFunction = createNumberFunction(xySequence.getX(), "x");
            yDbfFunction = createNumberFunction(xySequence.getY(), "y");
        }

        if (zArealLabelSequence == null) {
            zDbfFunction = DbaseNumberFunction.NONE;
            areaDbfFunction = DbaseNumberFunction.NONE;
            labelDbfFunction = DbaseTextFunction.NONE;
        } else {
            zDbfFunction = createNumberFunction(zArealLabelSequence.getZ(), "z");
            areaDbfFunction = createNumberFunction(zArealLabelSequence.getArea(), "area");
            labelDbfFunction = createTextFunction(zArealLabelSequence.getLabel(), "label");
        }
    }

    /**
     * A missing column reference gives the NONE function, so readRow skips that column or falls
     * back to the shape-derived value.
     */
    private DbaseNumberFunction createNumberFunction(@Nullable String variableReference, String variableName) {
        if (variableReference == null) {
            return DbaseNumberFunction.NONE;
        }
        assert dBaseFileReader != null;
        return new DbaseNumberFunction(variableReference,
                dBaseFileReader,
                gridsConfigFile,
                TextUtils.lazyFormat("%s defined in grid with location id %s", variableName, locationId));
    }

    private DbaseTextFunction createTextFunction(@Nullable String variableReference, String variableName) {
        if (variableReference == null) {
            return DbaseTextFunction.NONE;
        }
        assert dBaseFileReader != null;
        return new DbaseTextFunction(variableReference,
                dBaseFileReader,
                Clasz.strings.emptyList(),
                gridsConfigFile,
                TextUtils.lazyFormat("%s defined in grid with location id %s", variableName, locationId));
    }

    /**
     * Checks run in this order: a dbase file is required but missing, then coordinates have no
     * source, then shapes are read, then one path is chosen. An exception thrown from
     * createGeometry is not caught here and propagates to the caller.
     */
    @Nullable
    public Geometry parse(ObjectCounter<ConfigFile> objectCounter) {
        // The constructor forbids both inputs being null, so here the shape resource exists and
        // the message names the dbf path derived from it.
        if (dbaseFileRequired && dbfOrCsvFile == null) {
            assert shapesResource != null;
            logError(String.format("Config.Error: Cannot find dbase file %s defined for location %s%n%s",
                    FileUtils.getPathWithOtherExtension(shapesResource.toString(), "dbf"),
                    locationId,
                    gridsConfigFile), null);

            return null;
        }

        // Without x/y columns, coordinates can only come from the shapes.
        if (xySequence == null && shapesResource == null) {
            logError(String.format("Config.Error: When coordinates are not available in dbf file %s the shape file is required%n%s%n%s",
                    locationId,
                    gridsConfigFile,
                    dbfOrCsvFile), null);

            return null;
        }

        GeoMultiPoints geoMultiPoints;

        try {
            geoMultiPoints = readShapes();
        } catch (Exception e) {
            logError(String.format("Error loading shapes from %s %s %n%s%n%s",
                    shapesResource,
                    e.getMessage(),
                    gridsConfigFile,
                    dbfOrCsvFile), e);
            return null;
        }

        if (dbaseFileRequired) {
            return parseFromDBaseFile(objectCounter, geoMultiPoints, shapeType);
        }

        // Here xySequence is null and the shape resource is present, so readShapes reached
        // getShapes and did not return early.
        assert geoMultiPoints != null;
        return parseFromShapeFile(geoMultiPoints, shapeType);
    }

    @Nullable
    private GeoMultiPoints readShapes() throws Exception {
        // Reset first, so the type from an earlier call never carries over.
        shapeType = ShapeType.POINT;

        if (shapesResource == null) {
            return null;
        }

        // Point shapes combined with x/y columns are not read: the dbf supplies the coordinates
        // and every row starts as NaN in readShapePoint.
        if (xySequence != null && shapesResource.getShapeType() == ShapeType.POINT) {
            return null;
        }

        AttributedShapes tiledResourceShapes = AttributedShapesResourceUtils.getSingleTiledResourceShapes(shapesResource, false);
        assert tiledResourceShapes != null;

        shapeType = tiledResourceShapes.getShapeType();
        assert shapeType != null;

        return tiledResourceShapes.getShapes();
    }

    @Nullable
    private Geometry parseFromShapeFile(GeoMultiPoints geoMultiPoints, ShapeType shapeType) {
        // With a grid, the shape count must equal rows*cols. For example, a 3 by 4 grid needs
        // exactly 12 shapes.
        if (rows != -1 && geoMultiPoints.size() != rows * cols) {
            logError(String.format("Config.Error: Number of shapes in shape file (%d) should equals rows * cols, %d (= %d*%d) %s %n%s%n%s",
                    geoMultiPoints.size(),
                    rows * cols,
                    rows,
                    cols, locationId,
                    gridsConfigFile,
                    shapesResource), null);
            return null;
        }

        double[] xs = Clasz.doubles.newArray(geoMultiPoints.size());
        double[] ys = Clasz.doubles.newArray(geoMultiPoints.size());

        for (int i = 0, geoMultiPointsSize = geoMultiPoints.size(); i < geoMultiPointsSize; i++) {
            GeoMultiPoint geoMultiPoint = geoMultiPoints.get(i);
            readShapePoint(geoMultiPoint, shapeType, xs, ys, i);
        }

        // Shapes alone supply no z, area or label values, hence the nulls passed to
        // createGeometry.
        replaceMultipleX0Y0PointsByMissing(xs, ys);

        return createGeometry(geoMultiPoints, xs, ys, null, null, null);
    }

    @Nullable
    private Geometry parseFromDBaseFile(ObjectCounter<ConfigFile> objectCounter,
                                        @Nullable GeoMultiPoints geoMultiPoints,
                                        ShapeType shapeType) {
        assert dbfOrCsvFile != null;

        double[] xs;
        double[] ys;
        double[] zs;
        double[] area;
        String[] labels;

        // The file is read as ISO-8859-1 with dates in GMT. Every read of the reader happens
        // inside this block, before it is closed.
        try (DBaseFileReader reader = dbfOrCsvFile.createDBaseFileReader(StandardCharsets.ISO_8859_1, TimeZoneUtils.GMT)) {
            dBaseFileReader = reader;

            // Each dbf row is one grid cell, so the row count must equal rows*cols.
            if (rows != -1 && dBaseFileReader.getRows() != rows * cols) {
                logError(String.format("Config.Error: Number of rows in dbf file (%d) should equals rows * cols, %d (= %d*%d) %s %n%s%n%s",
                        dBaseFileReader.getRows(),
                        rows * cols,
                        rows,
                        cols,
                        locationId,
                        gridsConfigFile,
                        dbfOrCsvFile), null);
                return null;
            }

            // A mismatch here throws, and the catch below turns it into a logged error.
            checkSizeShapeFileMatchesDbfFile(geoMultiPoints);

            initDbfFunctions();

            xs = Clasz.doubles.newArray(dBaseFileReader.getRows());
            ys = Clasz.doubles.newArray(dBaseFileReader.getRows());
            // Arrays are allocated only for configured columns; null means absent all the way into
            // the geometry.
            zs = zDbfFunction.isNone() ? null : Clasz.doubles.newArray(dBaseFileReader.getRows());
            area = areaDbfFunction.isNone() ? null : Clasz.doubles.newArray(dBaseFileReader.getRows());
            labels = labelDbfFunction.isNone() ? null : Clasz.strings.newArray(dBaseFileReader.getRows());

            readDBaseRows(geoMultiPoints, shapeType, xs, ys, zs, area, labels);
        } catch (Exception e) {
            logError(String.format("Config.Error: %s  for location %s%n%s%n%s",
                    ExceptionUtils.getMessage(e),
                    locationId,
                    gridsConfigFile,
                    dbfOrCsvFile), e);
            return null;
        }

        // Runs on the final coordinates, after the dbf values have overridden the shape-derived
        // ones.
        replaceMultipleX0Y0PointsByMissing(xs, ys);

        // The file is counted only after a successful read.
        objectCounter.increment(dbfOrCsvFile);

        return createGeometry(geoMultiPoints, xs, ys, zs, area, labels);
    }

    /**
     * The kind of geometry follows the shape resource's own type: polygon resources become
     * polygons and line resources become lines. Otherwise the result is a quadrilateral grid when
     * rows is set, else points. Exceptions from the polygon or line constructors are rethrown
     * unchecked.
     */
    private Geometry createGeometry(@Nullable GeoMultiPoints geoMultiPoints,
                                    double[] xs,
                                    double[] ys,
                                    @Nullable double[] zs,
                                    @Nullable double[] area,
                                    @Nullable String[] labels) {
        try {
            if (shapesResource != null
                    && shapesResource.getShapeType() == ShapeType.POLYGON) {
                assert geoMultiPoints != null;

                return new PolygonsGeometry(geoMultiPoints.toArray(),
                        geoDatum,
                        xs,
                        ys,
                        zs,
                        Double.NaN,
                        area,
                        labels)
                        .tryConvertToSmallPolygonsGeometry();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        try {
            if (shapesResource != null
                    && shapesResource.getShapeType() == ShapeType.LINE) {
                assert geoMultiPoints != null;

                return new LinesGeometry(
                        geoMultiPoints.toArray(),
                        GeoPointUtils.createPoints(geoDatum, xs, ys, zs),
                        area,
                        labels);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (rows != -1) {
            return new QuadrilateralGridGeometry(rows, cols, geoDatum, xs, ys, zs, null, null, labels);
        }

        return new PointsGeometry(GeoPointUtils.createPoints(geoDatum, xs, ys, zs), labels).tryConvertToSmallPointsGeometry();
    }

    private void readDBaseRows(@Nullable GeoMultiPoints geoMultiPoints,
                               ShapeType shapeType,
                               double[] xs, double[] ys, @Nullable double[] zs, @Nullable double[] area,
                               @Nullable String[] labels) throws IOException {
        assert dBaseFileReader != null;

        // The row index advances with each next(). geoMultiPoints.get(row) depends on the equal
        // counts checked in checkSizeShapeFileMatchesDbfFile.
        for (int row = 0; dBaseFileReader.next(); row++) {
            @Nullable final GeoMultiPoint geoMultiPoint =
                    geoMultiPoints == null ? null : geoMultiPoints.get(row);

            readRow(row, geoMultiPoint, shapeType, xs, ys, zs, area, labels);
        }
    }

    /**
     * Passes silently when there are no shapes or no attribute file. It throws only when both
     * exist and their counts differ.
     */
    private void checkSizeShapeFileMatchesDbfFile(@Nullable GeoMultiPoints geoMultiPoints) throws Exception {
        if (geoMultiPoints == null) {
            return;
        }

        if (dbfOrCsvFile == null) {
            return;
        }

        assert dBaseFileReader != null;

        if (dBaseFileReader.getRows() == geoMultiPoints.size()) {
            return;
        }

        throw dbfOrCsvFile.error("number of rows in dbase file (%d)  should be the same as the number of polygons in shape file (%d)",
                dBaseFileReader.getRows(),
                geoMultiPoints.size());
    }

    /**
     * A single (0,0) pair is kept, but two or more are all turned into missing positions. For
     * example, xs={0,5,0} and ys={0,1,0} give count 2, so entries 0 and 2 become NaN while entry 1
     * is kept.
     */
    private static void replaceMultipleX0Y0PointsByMissing(double[] xs, double[] ys) {
        int count = 0;

        for (int i = 0; i < xs.length; i++) {
            if (xs[i] == 0 && ys[i] == 0) {
                count++;
            }
        }

        if (count <= 1) {
            return;
        }

        for (int i = 0; i < xs.length; i++) {
            if (xs[i] == 0 && ys[i] == 0) {
                xs[i] = Double.NaN;
                ys[i] = Double.NaN;
            }
        }
    }

    /**
     * Every configured column is read for the row before the shape-derived position is written. A
     * non-NaN dbf x or y then overrides it, so dbf coordinates take priority and NaN falls back to
     * the shape value.
     */
    private void readRow(int row, @Nullable GeoMultiPoint geoMultiPoint, ShapeType shapeType, double[] xs, double[] ys,
                         @Nullable double[] zs, @Nullable double[] area, @Nullable String[] labels) throws IOException {
        double x = xDbfFunction.readNumber();
        double y = yDbfFunction.readNumber();

        validateCoordinate(x);
        validateCoordinate(y);

        if (zs != null) {
            zs[row] = zDbfFunction.readNumber();
        }
        if (area != null) {
            area[row] = areaDbfFunction.readNumber();
        }
        if (labels != null) {
            labels[row] = labelDbfFunction.readText();
        }

        readShapePoint(geoMultiPoint, shapeType, xs, ys, row);

        if (!Double.isNaN(x)) {
            xs[row] = x;
        }
        if (!Double.isNaN(y)) {
            ys[row] = y;
        }
    }

    /**
     * Only the two WGS 1984 datums are range-checked; other datums pass unchecked. A NaN passes
     * too, because both comparisons are false. The reported row is 1-based.
     */
    private void validateCoordinate(double coordinate) throws IOException {
        if (geoDatum == GeoDatum.WGS_1984) {
            assert dBaseFileReader != null;
            // The degree bound of ±361 is slightly wider than a full circle either way.
            ExceptionUtils.ioExceptionWhen(coordinate < -361 || coordinate > 361,
                    "Invalid coordinate for wgs 1984 %s at row %d in  %s",
                    coordinate,
                    dBaseFileReader.getCurrentRow() + 1,
                    dbfOrCsvFile);
        }

        if (geoDatum == GeoDatum.WGS_1984_RADIANS) {
            assert dBaseFileReader != null;
            // bound is 2.01 * pi
            ExceptionUtils.ioExceptionWhen(coordinate < -6.314601233715483 || coordinate > 6.314601233715483,
                    "Invalid coordinate wgs 84 radians %s at row %d in  %s",
                    coordinate,
                    dBaseFileReader.getCurrentRow() + 1,
                    dbfOrCsvFile);
        }
    }

    /**
     * A null or empty shape gives NaN for both coordinates.
     */
    private void readShapePoint(@Nullable GeoMultiPoint geoMultiPoint, ShapeType shapeType, double[] xs, double[] ys, int row) {
        if (geoMultiPoint == null || geoMultiPoint.isEmpty()) {
            xs[row] = Double.NaN;
            ys[row] = Double.NaN;
            return;
        }

        // A point shape's first vertex, given as lat/long in WGS 1984, is converted to the grid
        // datum.
        if (shapeType == ShapeType.POINT) {
            assert geoMultiPoint.getGeoDatum() == GeoDatum.WGS_1984;
            editablePoint.setLatLongZ(geoMultiPoint.getY(0), geoMultiPoint.getX(0), 0);

            xs[row] = editablePoint.getX();
            ys[row] = editablePoint.getY();
        }

        // With x/y columns, readRow supplies the coordinates, so nothing more is derived from the
        // shape.
        if (xySequence != null) {
            return;
        }

        assert geoMultiPoint.getGeoDatum() == GeoDatum.WGS_1984;

        // Without x/y columns, the position comes from the largest part of the shape. The buffers
        // are first grown to fit this shape's points, bytes and parts.
        if (xsBuffer.length < geoMultiPoint.size()) {
            xsBuffer = new double[geoMultiPoint.size()];
            ysBuffer = new double[geoMultiPoint.size()];
        }

        if (byteBuffer.length < geoMultiPoint.getMinByteBufferSize()) {
            byteBuffer = new byte[geoMultiPoint.getMinByteBufferSize()];
        }

        if (partsOffSetsBuffer.length < geoMultiPoint.getPartCount()) {
            partsOffSetsBuffer = new int[geoMultiPoint.getPartCount()];
        }

        geoMultiPoint.readXYs(xsBuffer, ysBuffer, byteBuffer);
        geoMultiPoint.readPartOffSets(partsOffSetsBuffer, byteBuffer);

        int iPart = GeoPointUtils.getLargestPart(partsOffSetsBuffer, geoMultiPoint.getPartCount(), xsBuffer, ysBuffer, geoMultiPoint.size());
        assert iPart != -1;

        int startIndex = partsOffSetsBuffer[iPart];
        // A part ends where the next part starts, or at the point count for the last part. For
        // example, offsets {0,5,9} with 12 points give part 2 the indexes 9 to 12.
        int endIndex = iPart == geoMultiPoint.getPartCount() - 1 ? geoMultiPoint.size() : partsOffSetsBuffer[iPart + 1];

        // Lines are placed at the first vertex of their largest part.
        if (shapeType == ShapeType.LINE) {
            xs[row] = xsBuffer[startIndex];
            ys[row] = ysBuffer[startIndex];
            return;
        }

        // Other shapes use the centroid of their largest part. It is computed in WGS 1984 and then
        // converted to the grid datum.
        GeoPoint centroid = GeoPointUtils.getCentroid(xsBuffer,
                ysBuffer,
                startIndex,
                endIndex - startIndex,
                0,
                GeoDatum.WGS_1984);

        centroid = GeoPointUtils.ensureGeoDatum(centroid, geoDatum);

        xs[row] = centroid.getX();
        ys[row] = centroid.getY();
    }

    /**
     * The datum is chosen in this order: WGS 1984 when there is no choice element, then an
     * explicit datum name, then WGS 1984 when no projection file is declared. Otherwise the WKT
     * comes from the .prj file next to the shape file, looked up among the map layer files. Any
     * failure while reading, parsing or creating a point is rethrown as an error on the map file.
     */
    static GeoDatum getGeoDatum(GridShapeFileComplexType gridShapeFileComplexType, MapLayerResources mapLayerResources,
                                ConfigFile mapFile) throws Exception {
        GridShapeFileComplexTypeChoice choice = gridShapeFileComplexType.getGridShapeFileComplexTypeChoice();
        if (choice == null) {
            return GeoDatum.WGS_1984; // default
        }
        if (choice.getGeoDatum() != null) {
            return GeoDatum.parse(choice.getGeoDatum());
        }
        if (!choice.getProjectionFileAvailable()) {
            return GeoDatum.WGS_1984; // default
        }

        String prjPath = FileUtils.getPathWithOtherExtension(gridShapeFileComplexType.getFile(), "prj");

        ConfigFile prjFile = ObjectUtils.requireNonNull(mapLayerResources.getMapLayerFiles().get(prjPath),
                mapFile.message("Can not find %s", prjPath));

        try {
            String wkt;
            try (FastBufferedInputStream stream = prjFile.createInputStream()) {
                wkt = IOUtils.readText(stream, prjFile.toString());
            }

            GeoDatum geoDatum = WktGeoToolsGeoDatums.get(wkt, prjPath);
            geoDatum.createEditablePoint(); // test wkt
            return geoDatum;
        } catch (Exception e) {
            throw mapFile.error("Can not parse WKT in projection file%n%s%n%s",
                    e.getMessage(),
                    prjFile);
        }
    }

    /**
     * Uses the same resolution order as the shape file overload, applied to a csv grid's
     * configuration and its .prj file.
     */
    static GeoDatum getGeoDatum(GridCsvFileComplexType gridCsvFileComplexType, MapLayerResources mapLayerResources,
                                ConfigFile mapFile) throws Exception {
        GridCsvFileComplexTypeChoice choice = gridCsvFileComplexType.getGridCsvFileComplexTypeChoice();
        if (choice == null) {
            return GeoDatum.WGS_1984; // default
        }
        if (choice.getGeoDatum() != null) {
            return GeoDatum.parse(choice.getGeoDatum());
        }
        if (!choice.getProjectionFileAvailable()) {
            return GeoDatum.WGS_1984; // default
        }

        String prjPath = FileUtils.getPathWithOtherExtension(gridCsvFileComplexType.getFile(), "prj");

        ConfigFile prjFile = ObjectUtils.requireNonNull(mapLayerResources.getMapLayerFiles().get(prjPath),
                mapFile.message("Can not find %s", prjPath));

        try {
            String wkt;
            try (FastBufferedInputStream stream = prjFile.createInputStream()) {
                wkt = IOUtils.readText(stream, prjFile.toString());
            }

            GeoDatum geoDatum = WktGeoToolsGeoDatums.get(wkt, prjPath);
            geoDatum.createEditablePoint(); // test wkt
            return geoDatum;
        } catch (Exception e) {
            throw mapFile.error("Can not parse WKT in projection file%n%s%n%s",
                    e.getMessage(),
                    prjFile);
        }
    }

    /**
     * Errors are collected in the caller's list rather than thrown, so the caller decides how to
     * report them.
     */
    private void logError(String error, @Nullable Throwable throwable) {
        errors.add(new Box<>(error, throwable));
    }
}
