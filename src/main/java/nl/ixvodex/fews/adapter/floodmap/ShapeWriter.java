/*
 * Writes the coverage geometries of time series arrays to a shapefile set (.shp, .shx and .dbf)
 * derived from one path by swapping its extension. The constructor opens all three writers and
 * adds a numeric ID column. Each write call walks every array, every time step and every polygon
 * of each non-null coverage. It writes one dbf row per polygon while collecting the polygons, then
 * writes all collected shapes to the .shp and .shx together, so rows and shapes pair up by order.
 * close must be called to close all three writers.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Export TimeSeriesArrays as Shape File. All frames are handled.
 */
@Deprecated
public class ShapeWriter {
    private static final Logger log = LogManager.getLogger();
    /**
     * Default datum, kept unless setGeoDatum is given a non-null value.
     */
    private GeoDatum geoDatum = EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;
    private TimeZone timeZone = TimeZoneUtils.GMT;
    private ShapeFileWriter shapeFile;
    private ShapeFileWriter indexFile;
    private DBaseFileWriter dbfFile;
    ShapeFileType shapeFileType;
    private DBaseColumn idColumn;

    /**
     * The single-argument form always writes polylines.
     */
    public ShapeWriter(final String idMapFilePath) throws IOException {
        this(idMapFilePath, ShapeFileType.POLYLINE);
    }

    /**
     * writePolygon true gives polygons, false gives points.
     */
    public ShapeWriter(final String fileName, final boolean writePolygon) throws IOException {
        this(fileName, writePolygon ? ShapeFileType.POLYGON : ShapeFileType.POINT);
    }

    private ShapeWriter(final String fileName, final ShapeFileType shapeFileType) throws IOException {
        if (fileName == null) throw new NullPointerException("Argument  Shape File path  missing");
        this.shapeFileType = shapeFileType;
        shapeFile = new ShapeFileWriter(FileUtils.getFileWithOtherExtension(new File(fileName), "shp"), shapeFileType, false, false, Clasz.bytes.emptyArray());
        // The index writer uses the same shape type as the main writer and differs only in its
        // third argument.
        indexFile = new ShapeFileWriter(FileUtils.getFileWithOtherExtension(new File(fileName), "shx"), shapeFileType, true, false, Clasz.bytes.emptyArray());
        dbfFile = new DBaseFileWriter(FileUtils.getFileWithOtherExtension(new File(fileName), "dbf"),
                Charset.defaultCharset(), timeZone);
        // ID column is 10 wide with 0 decimals.
        idColumn = dbfFile.addNumericColumn("ID", 10, 0);
    }

    public void setGeoDatum(final GeoDatum geoDatum) {
        // A null datum is ignored, so the current one stays.
        if (geoDatum != null) this.geoDatum = geoDatum;
    }

    public void write(final TimeSeriesArrays arrays) throws IOException {
        Arguments.require.notNull(arrays);
        // One sink is handed to every getPolygon call.
        final EditableGeoMultiPoint sink = new EditableGeoMultiPoint(4);
        final ArrayBuilder builder = GeoMultiPoint.clasz.newArrayBuilder();
        // The counter restarts at 0 on each call, so two calls with 3 polygons each give IDs 0, 1,
        // 2 and then 0, 1, 2 again.
        int polygonCounter = 0;
        for (int i = 0, arraysSize = arrays.size(); i < arraysSize; i++) {
            final TimeSeriesArray array = arrays.get(i);
            for (int j = 0, size = array.size(); j < size; j++) {
                final Coverage coverage = array.getCoverage(j);
                // Time steps without a coverage add neither rows nor shapes.
                if (coverage == null) continue;
                final Geometry geometry = coverage.getGeometry();
                for (int k = 0, k_max = geometry.size(); k < k_max; k++) {
                    builder.add(geometry.getPolygon(k, sink));
                    dbfFile.setInteger(idColumn, polygonCounter++, Integer.MIN_VALUE);
                    dbfFile.writeRow();
                }
            }
        }
        // All shapes are written after every dbf row, to the .shp and to the .shx. The datum is read here, so
        // setGeoDatum only affects writes that come after it.
        final GeoMultiPoints shapes = new GeoMultiPoints(geoDatum, (GeoMultiPoint[]) builder.build());
        shapeFile.write(shapes);
        indexFile.write(shapes);
    }

    @Override
    public String toString() {
        // Always returns an empty string.
        return "";
    }

    public void close() throws IOException {
        // Closes the .shp, then the .shx, then the .dbf; if one close throws, the later ones are
        // not reached.
        shapeFile.close();
        indexFile.close();
        dbfFile.close();
    }
}
