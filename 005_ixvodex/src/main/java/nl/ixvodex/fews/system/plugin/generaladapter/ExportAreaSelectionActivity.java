/*
 * Exports the task's area selection, which arrives as shapefile bytes in the task properties. With
 * no grid format configured, the shapes are rewritten as a .shp, .shx and .dbf triple. Otherwise
 * the polygons are rasterized onto the grid of a configured location and written as a one-step map
 * stack, with 1 inside the selection and 0 outside. The constructor maps the configured grid
 * format, and run() picks the branch. Nothing is written when the bytes are null or empty.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexType;
import nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeSequence;
import nl.ixvodex.fews.castor.types.GridFormatEnumStringType;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportAreaSelectionActivity extends ExportActivity {

    private static final Logger log = LogManager.getLogger();

    private final String exportFileName;
    private final PiGridFileType gridFormatType;
    private final boolean asciiUseCornerCoordinate;

    private final TaskProperties taskProperties;
    private final String gridLocationId;
    private final GeneralAdapter generalAdapter;


    public ExportAreaSelectionActivity(final ExportAreaSelectionActivityComplexType xmlBean,
                                       final GeneralAdapter generalAdapter) throws Exception {
        super(xmlBean.getDescription(), generalAdapter);
        taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        exportFileName = xmlBean.getExportFile();
        this.generalAdapter = generalAdapter;
        final ExportAreaSelectionActivityComplexTypeSequence xmlSequence = xmlBean.getExportAreaSelectionActivityComplexTypeSequence();
        // Without the sequence the grid format stays null, which run() treats as shapefile mode;
        // gridLocationId is then unused.
        if (xmlSequence == null) {
            gridFormatType = null;
            asciiUseCornerCoordinate = false;
            gridLocationId = null;
        } else {
            final GridFormatEnumStringType gridType = xmlSequence.getGridFormat();
            // ASCII_LLCORNER maps to ASCII plus the corner-coordinate flag; other formats are
            // looked up by name, and an unknown name throws.
            if (gridType.equals(GridFormatEnumStringType.ASCII_LLCORNER)) {
                gridFormatType = PiGridFileType.ASCII;
                asciiUseCornerCoordinate = true;
            } else {
                gridFormatType = PiGridFileType.get(gridType.toString());
                asciiUseCornerCoordinate = false;
            }
            if (gridFormatType == null) {
                throw new GeneralAdapterException("Unknown gridType configured : " + gridType);
            }
            gridLocationId = xmlSequence.getGridLocationId();
        }
    }

    /**
     * Reads the shapes in the grid's own geodatum and builds an index map between the grid and the
     * polygons with SUM; run() uses each entry's source index as a grid cell index. The reader is
     * closed even if parsing fails.
     */
    private static IndexMap createBitMaskIndexMap(final byte[] bytes, final Geometry geometry) throws IOException {
        final GeoDatum geoDatum = geometry.getGeoDatum();
        final ShapeFileReader reader = new ShapeFileReader(new ByteArrayInputStream(bytes), bytes.length, "taskProperties.getAreaSelectionBytes()", geoDatum, false);
        try {
            final GeoMultiPoints points = reader.readAll();
            return AreaIndexMapFactory.create(geometry, new PolygonsGeometry(points.toArray()), AreaIndexMapFactory.Type.SUM);
        } finally {
            reader.close();
        }
    }

    private TimeSeriesArrays createAreaSelectionBitMaskTimeSeriesArrays(final byte[] areaSelectionBytes) throws IOException, GeneralAdapterException {
        // Both a missing location and a location without a grid at time0 abort the export.
        final Location location = generalAdapter.getRegionConfig().getLocations().get(gridLocationId);
        if (location == null) {
            throw new GeneralAdapterException("No valid location in " + this.getClass().getSimpleName());
        }
        final Geometry gridGeometry = location.getGridGeometry(generalAdapter.getTaskRunDescriptor().getTime0());
        if (gridGeometry == null) {
            throw new GeneralAdapterException("No valid grid in " + this.getClass().getSimpleName() + " for " + gridLocationId);
        }

        final IndexMap indexMap = createBitMaskIndexMap(areaSelectionBytes, gridGeometry);
        // Cells start at 0, and every cell listed in the index map is set to 1; duplicates just
        // set 1 again. For a 4-cell grid with map entries for cells 1 and 2, the values are [0, 1,
        // 1, 0].
        final float[] areaSelectionValues = new float[gridGeometry.size()];

        final int size = indexMap.size();
        for (int i = 0; i < size; i++) {
            areaSelectionValues[indexMap.getSrcIndex(i)] = 1.0f;
        }

        final Coverage coverage = new Coverage(gridGeometry, areaSelectionValues, 1f);

        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId("areaSelection");
        final TimeSeriesArray<Coverage> timeSeries = new TimeSeriesArray<Coverage>(TimeSeriesArray.Type.COVERAGE, header);
        // The single value is stored at the fixed DateUtils.YEAR2000 time, not the run time.
        timeSeries.putOriginal(DateUtils.YEAR2000, coverage);

        return new TimeSeriesArrays(timeSeries);
    }

    public void run() throws Exception {
        final byte[] areaSelectionBytes = taskProperties.getAreaSelectionBytes();
        if (areaSelectionBytes == null || areaSelectionBytes.length == 0) {
            ExportAreaSelectionActivity.log.debug("No area selection bytes available, no bit mask generated");
        } else {

            final File exportFile = getExportFile();
            // The parent directory is created first, since both writers create files next to the
            // export file.
            generalAdapter.ensureDirExists(exportFile.getParentFile());
            if (gridFormatType == null) {
                writeShapeFile(areaSelectionBytes, exportFile);
            } else {
                writeBitMaskMapFile(areaSelectionBytes, exportFile);
            }
        }
    }

    /**
     * The bytes are read as WGS 1984 and the reader is closed before anything is written. The same
     * points go to a .shp file and, with the index flag set, to a .shx file.
     */
    private void writeShapeFile(final byte[] areaSelectionBytes, final File exportFile) throws IOException {
        final GeoMultiPoints points;
        final ShapeFileType type;

        try (final ShapeFileReader reader = new ShapeFileReader(new ByteArrayInputStream(areaSelectionBytes),
            areaSelectionBytes.length, "taskProperties.getAreaSelectionBytes()", GeoDatum.WGS_1984, false)) {
            points = reader.readAll();
            type = reader.getType();
        }

        final File shpFile = FileUtils.getFileWithOtherExtension(exportFile, "shp");

        try (final ShapeFileWriter writer = new ShapeFileWriter(shpFile, type, false, false, Clasz.bytes.emptyArray())) {
            writer.write(points);
        }

        final File shxFile = FileUtils.getFileWithOtherExtension(exportFile, "shx");

        try(ShapeFileWriter shxWriter = new ShapeFileWriter(shxFile, type, true, false, Clasz.bytes.emptyArray())) {
            shxWriter.write(points);
        }

        final File dbfFile = FileUtils.getFileWithOtherExtension(exportFile, "dbf");

        try (final DBaseFileWriter dbaseWriter = new DBaseFileWriter(dbfFile, StandardCharsets.ISO_8859_1, TimeZoneUtils.GMT)) {
            dbaseWriter.setRows(points.size());
            // Row count and column must be set before writeHeader, the rows follow, and the
            // end-of-file mark comes last; every row gets the ID value -1.
            final DBaseColumn idColumn = dbaseWriter.addNumericColumn("ID", 10, 0);
            dbaseWriter.writeHeader();

            for (int i = 0, size = points.size(); i < size; i++) {
                dbaseWriter.setInteger(idColumn, i, -1);
                dbaseWriter.writeRow();
            }

            dbaseWriter.writeEndOfFileMark();
        }
    }

    private void writeBitMaskMapFile(byte[] areaSelectionBytes, File exportFile) throws IOException, GeneralAdapterException {
        final TimeSeriesArrays timeSeriesArrays = createAreaSelectionBitMaskTimeSeriesArrays(areaSelectionBytes);
        final PiMapStackSerializer mapStackSerializer = new PiMapStackSerializer(gridFormatType);
        // 8 bits and 0 decimals, matching the 0/1 values produced by the mask.
        mapStackSerializer.setNrOfBits(8);
        mapStackSerializer.setNrOfDecimals(0);
        mapStackSerializer.setUseCornerCoordinate(asciiUseCornerCoordinate);
        timeSeriesArrays.write(exportFile, (Serializer) mapStackSerializer);
    }

    /**
     * Only the export file name is checked for the ensemble member index tag.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    public FileType getExportFileType() {
        return FileType.MAP_STACK;
    }

    public String toString() {
        return "ExportAreaSelectionActivity: " + gridFormatType + " " + getExportFile() + " ";
    }

}
