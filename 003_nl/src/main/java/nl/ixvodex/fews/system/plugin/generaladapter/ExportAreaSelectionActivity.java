/*
 * Exports the task's area selection, held as shapefile bytes in the task properties. Without a
 * grid format in the configuration the shapes are written back out as `.shp`, `.shx` and `.dbf`
 * files. With a grid format the shapes are overlaid on the grid of a configured location. The
 * result is a single-time grid of 0s and 1s written as a map stack. The constructor picks the mode
 * and `run` acts on it. An empty or missing selection writes nothing.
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

/*
 * Exports the area selection from the task properties
 **/
public class ExportAreaSelectionActivity extends ExportActivity {

    private static final Logger log = LogManager.getLogger();

    private final String exportFileName;
    private final PiGridFileType gridFormatType;
    /**
     * True only for the `ASCII_LLCORNER` grid format, which is written as ASCII with the
     * corner-coordinate option on.
     */
    private final boolean asciiUseCornerCoordinate;
    private final TaskProperties taskProperties;
    private final String gridLocationId;
    private final GeneralAdapter generalAdapter;

    public ExportAreaSelectionActivity(ExportAreaSelectionActivityComplexType exportAreaSelectionActivity, GeneralAdapter generalAdapter) throws Exception {
        super(exportAreaSelectionActivity.getDescription(), generalAdapter);

        taskProperties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        this.exportFileName = exportAreaSelectionActivity.getExportFile();
        this.generalAdapter = generalAdapter;
        ExportAreaSelectionActivityComplexTypeSequence exportAreaSelectionActivityComplexTypeSequence = exportAreaSelectionActivity.getExportAreaSelectionActivityComplexTypeSequence();
        // Without the sequence element `gridFormatType` stays null, which makes `run` write a
        // shapefile instead of a grid.
        if (exportAreaSelectionActivityComplexTypeSequence == null) {
            gridFormatType = null;
            asciiUseCornerCoordinate = false;
            gridLocationId = null;
            return;
        }

        GridFormatEnumStringType gridFormat = exportAreaSelectionActivityComplexTypeSequence.getGridFormat();
        // `ASCII_LLCORNER` has no grid file type of its own, so it maps to ASCII plus the corner
        // flag. Every other format is looked up by its name.
        if (gridFormat.equals(GridFormatEnumStringType.ASCII_LLCORNER)) {
            gridFormatType = PiGridFileType.ASCII;
            asciiUseCornerCoordinate = true;
        } else {
            gridFormatType = PiGridFileType.get(gridFormat.toString());
            asciiUseCornerCoordinate = false;
        }

        // The lookup yielding null for an unknown name is rejected here. Otherwise a null type
        // would silently switch `run` to shapefile output.
        if (gridFormatType == null) {
            throw new GeneralAdapterException("Unknown gridType configured : " + gridFormat);
        }

        gridLocationId = exportAreaSelectionActivityComplexTypeSequence.getGridLocationId();
    }

    /**
     * The shapes are read in the grid's own geo datum so that the polygons line up with the grid
     * cells before the index map is built.
     */
    private static IndexMap createBitMaskIndexMap(byte[] areaSelectionBytes, Geometry gridGeometry) throws IOException {
        GeoDatum geoDatum = gridGeometry.getGeoDatum();

        try (ShapeFileReader shapeFileReader = new ShapeFileReader(new ByteArrayInputStream(areaSelectionBytes), areaSelectionBytes.length, "taskProperties.getAreaSelectionBytes()", geoDatum, false)) {
            GeoMultiPoints geoPoints = shapeFileReader.readAll();
            return AreaIndexMapFactory.create(gridGeometry, new PolygonsGeometry(geoPoints.toArray()), AreaIndexMapFactory.Type.SUM);
        }
    }

    private TimeSeriesArrays createAreaSelectionBitMaskTimeSeriesArrays(byte[] areaSelectionBytes) throws IOException, GeneralAdapterException {
        //gridlocation
        Location gridLocation = generalAdapter.getRegionConfig().getLocations().get(gridLocationId);
        if (gridLocation == null) {
            throw new GeneralAdapterException("No valid location in " + getClass().getSimpleName());
        }

        Geometry gridGeom = gridLocation.getGridGeometry(generalAdapter.getTaskRunDescriptor().getTime0());
        if (gridGeom == null) {
            throw new GeneralAdapterException("No valid grid in " + getClass().getSimpleName() + " for " + gridLocationId);
        }
        IndexMap indexMap = createBitMaskIndexMap(areaSelectionBytes, gridGeom);
        // Java zero-fills the array, so every cell absent from the index map stays 0 and every
        // listed cell becomes 1. On a 4-cell grid where cells 1 and 2 are listed, the values are
        // [0, 1, 1, 0].
        float[] values = new float[gridGeom.size()];
        int size = indexMap.size();
        for (int i = 0; i < size; i++) {
            int srcIndex = indexMap.getSrcIndex(i);
            values[srcIndex] = 1f;
        }

        //Create TimeSeriesArrays
        Coverage coverage = new Coverage(gridGeom, values, 1f);
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId("areaSelection");
        TimeSeriesArray array = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, header);
        // The mask has no real time, so it is stored once at a fixed time under the location id
        // "areaSelection".
        array.putOriginal(DateUtils.YEAR2000, coverage);
        return new TimeSeriesArrays(array);
    }

    @Override
    public void run() throws Exception {
        byte[] areaSelectionBytes = taskProperties.getAreaSelectionBytes();
        // Null and empty bytes are treated alike: nothing is written and no directory is created.
        if (areaSelectionBytes == null || areaSelectionBytes.length == 0) {
            log.debug("No area selection bytes available, no bit mask generated");
            return;
        }

        File exportFile = getExportFile();
        generalAdapter.ensureDirExists(exportFile.getParentFile());

        if (gridFormatType == null) {
            writeShapeFile(areaSelectionBytes, exportFile);
            return;
        }

        TimeSeriesArrays source = createAreaSelectionBitMaskTimeSeriesArrays(areaSelectionBytes);
        PiMapStackSerializer output = new PiMapStackSerializer(gridFormatType);
        // The values are only 0 or 1, so 8 bits and no decimals are enough.
        output.setNrOfBits(8);
        output.setNrOfDecimals(0);
        output.setUseCornerCoordinate(asciiUseCornerCoordinate);
        source.write(exportFile, (Serializer) output);
    }

    private void writeShapeFile(byte[] areaSelectionBytes, File exportFile) throws IOException {
        GeoMultiPoints geoPoints;
        ShapeFileType shapeFileType;
        // In shapefile mode there is no grid datum, so the bytes are read as WGS 1984.
        try (ShapeFileReader shapeFileReader = new ShapeFileReader(new ByteArrayInputStream(areaSelectionBytes), areaSelectionBytes.length, "taskProperties.getAreaSelectionBytes()", GeoDatum.WGS_1984, false)) {
            geoPoints = shapeFileReader.readAll();
            shapeFileType = shapeFileReader.getType();
        }

        //write shp
        File shapeFile = FileUtils.getFileWithOtherExtension(exportFile, "shp");
        try (ShapeFileWriter shapeFileWriter = new ShapeFileWriter(shapeFile, shapeFileType, false, false, Clasz.bytes.emptyArray())) {
            shapeFileWriter.write(geoPoints);
        }

        //write shx
        File shapeIndexFile = FileUtils.getFileWithOtherExtension(exportFile, "shx");
        // The same geometries are written a second time with the third constructor argument set to
        // true, which produces the `.shx` file.
        try (ShapeFileWriter shapeFileWriter = new ShapeFileWriter(shapeIndexFile, shapeFileType, true, false, Clasz.bytes.emptyArray())) {
            shapeFileWriter.write(geoPoints);
        }

        //write dbf
        File shapeDbfFile = FileUtils.getFileWithOtherExtension(exportFile, "dbf");
        try (DBaseFileWriter dbaseFileWriter = new DBaseFileWriter(shapeDbfFile, StandardCharsets.ISO_8859_1, TimeZoneUtils.GMT)) {

            // The row count is set and the single numeric ID column is added before `writeHeader`.
            // Then one row is written per geometry, followed by the end-of-file mark.
            dbaseFileWriter.setRows(geoPoints.size());
            DBaseColumn idColumn = dbaseFileWriter.addNumericColumn("ID", 10, 0);
            dbaseFileWriter.writeHeader();
            for (int i = 0; i < geoPoints.size(); i++) {
                dbaseFileWriter.setInteger(idColumn, i, -1);
                dbaseFileWriter.writeRow();
            }
            dbaseFileWriter.writeEndOfFileMark();
        }
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // Ensemble looping depends only on whether the export file name carries the ensemble
        // member index tag.
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    @Override
    public File getExportFile() {
        // Resolved on every call, so `run` and `toString` each resolve the configured name again.
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.MAP_STACK;
    }

    @Override
    public String toString() {
        return "ExportAreaSelectionActivity: " + gridFormatType + " " + getExportFile() + " ";
    }
}
