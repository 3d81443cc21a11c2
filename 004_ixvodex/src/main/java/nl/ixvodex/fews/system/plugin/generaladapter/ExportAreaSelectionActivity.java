/*
 * Exports the task's area selection, which arrives as shapefile bytes in the task properties, in
 * one of two forms. In shapefile mode it rewrites the polygons as shp, shx and dbf files in a
 * configured datum. In grid mode it writes a one-step PI map stack holding a 0/1 bit mask on the
 * grid of a configured location. The constructor picks the mode from the configuration choice and
 * fills only the fields that mode uses. run then checks whether gridFormatType is null to decide
 * which path to take.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexType;
import nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.types.GridFormatEnumStringType;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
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
    /**
     * Target datum for shapefile output. It is null exactly when a grid format is configured, so
     * it is only read on the shapefile path.
     */
    private final GeoDatum esriShapeFileGeoDatum;
    /**
     * Null selects the shapefile output in run and non-null selects the grid bit mask. It is also
     * printed by toString, so it shows as null in shapefile mode.
     */
    private final PiGridFileType gridFormatType;
    /**
     * True only for the ASCII_LLCORNER format, which writes a plain ASCII grid with the
     * corner-coordinate flag set on the serializer.
     */
    private final boolean asciiUseCornerCoordinate;
    private final TaskProperties taskProperties;
    /**
     * Region location whose grid geometry, taken at the task's time zero, defines the cells of the
     * bit mask. It is set only in grid mode.
     */
    private final String gridLocationId;
    private final GeneralAdapter generalAdapter;

    public ExportAreaSelectionActivity(final ExportAreaSelectionActivityComplexType complexType, GeneralAdapter adapter) throws Exception {
        super(complexType.getDescription(), adapter);
        taskProperties = adapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        exportFileName = complexType.getExportFile();
        generalAdapter = adapter;
        final ExportAreaSelectionActivityComplexTypeChoice choice = complexType.getExportAreaSelectionActivityComplexTypeChoice();
        // Without a choice element the shapefile path is used, and the output datum equals the WGS
        // 1984 datum the input bytes are read in.
        if (choice == null) {
            gridFormatType = null;
            asciiUseCornerCoordinate = false;
            gridLocationId = null;
            esriShapeFileGeoDatum = GeoDatum.WGS_1984;//TODO - get rid of the geo datum - create map stack with boundary polygons instead of dbase
        } else if (choice.getEsriShapeFileGeoDatum() != null) {
            gridFormatType = null;
            asciiUseCornerCoordinate = false;
            gridLocationId = null;
            esriShapeFileGeoDatum = GeoDatum.get(choice.getEsriShapeFileGeoDatum());
            if (esriShapeFileGeoDatum == null)
                throw new GeneralAdapterException("Unknown geo datum configured : " + choice.getEsriShapeFileGeoDatum());
        } else {
            // Remaining case: the choice holds the grid sequence, so a grid format is mandatory
            // here and the shapefile datum stays null.
            final ExportAreaSelectionActivityComplexTypeChoiceSequence sequence = choice.getExportAreaSelectionActivityComplexTypeChoiceSequence();
            final GridFormatEnumStringType gridFormat = sequence.getGridFormat();
            // ASCII_LLCORNER has no PiGridFileType of its own. It maps to ASCII plus the corner
            // flag, while every other format is looked up by its enum string, and an unmatched
            // name yields null and is rejected below.
            if (gridFormat.equals(GridFormatEnumStringType.ASCII_LLCORNER)) {
                gridFormatType = PiGridFileType.ASCII;
                asciiUseCornerCoordinate = true;
            } else {
                gridFormatType = PiGridFileType.get(gridFormat.toString());
                asciiUseCornerCoordinate = false;
            }
            if (gridFormatType == null)
                throw new GeneralAdapterException("Unknown gridType configured : " + gridFormat);
            gridLocationId = sequence.getGridLocationId();
            esriShapeFileGeoDatum = null;
        }
    }

    /**
     * The polygons are read as WGS 1984 and converted to the grid's own datum before they are
     * matched against the grid cells.
     */
    private static IndexMap createBitMaskIndexMap(final byte[] bytes, final Geometry formatGeometry) throws IOException {
        // Datum of the target grid. The polygons read in WGS 1984 are converted into it so that
        // both share one coordinate system.
        final GeoDatum sourceGeoDatum = formatGeometry.getGeoDatum();
        // The whole byte array is parsed as one shapefile. Try-with-resources closes the reader
        // even when reading or conversion throws.
        try (ShapeFileReader sfReader = new ShapeFileReader(new ByteArrayInputStream(bytes), bytes.length, "taskProperties.getAreaSelectionBytes()", GeoDatum.WGS_1984, false)) {
            final GeoMultiPoints polyGeoMultiPoints = sfReader.readAll().convert(sourceGeoDatum);
            final PolygonsGeometry polygonGeometry = new PolygonsGeometry(polyGeoMultiPoints.toArray());
            // Only the source indices of this map are used by the caller, which treats them as
            // positions in the grid geometry's cell array.
            return AreaIndexMapFactory.create(formatGeometry, polygonGeometry, AreaIndexMapFactory.Type.SUM);
        }
    }

    private TimeSeriesArrays createAreaSelectionBitMaskTimeSeriesArrays(final byte[] bytes) throws IOException, GeneralAdapterException {
        final RegionConfig regionConfig = generalAdapter.getRegionConfig();
        // The configured location id must exist in the region config. An absent id, including a
        // null one, yields no location and stops the export with an error.
        final Location location = regionConfig.getLocations().get(gridLocationId);
        if (location == null)
            throw new GeneralAdapterException("No valid location in " + getClass().getSimpleName());
        // The grid geometry is looked up for the task's time zero, so a location whose grid
        // changes over time gets the grid valid at the run's start.
        final Geometry formatGeometry = location.getGridGeometry(generalAdapter.getTaskRunDescriptor().getTime0());
        if (formatGeometry == null)
            throw new GeneralAdapterException("No valid grid in " + getClass().getSimpleName() + " for " + gridLocationId);

        final IndexMap bitMaskIndexMap = createBitMaskIndexMap(bytes, formatGeometry);
        // Java zero-fills the array, so cells no polygon touches stay 0. Cells listed one or more
        // times become 1, so the mask only ever holds 0 and 1.
        final float[] data = new float[formatGeometry.size()];
        for (int i = 0, n = bitMaskIndexMap.size(); i < n; ++i)
            data[bitMaskIndexMap.getSrcIndex(i)] = 1;
        final Coverage int8AreaSelectionCoverage = new Coverage(formatGeometry, data, 1);
        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        // Fixed location id of the single exported series, whatever the configured grid location
        // is.
        header.setLocationId("areaSelection");
        final TimeSeriesArray tsa = new TimeSeriesArray<>(TimeSeriesArray.Type.COVERAGE, header);
        // The mask does not depend on time. It is stored at the one fixed time DateUtils.YEAR2000,
        // so the map stack has exactly one grid.
        tsa.putOriginal(DateUtils.YEAR2000, int8AreaSelectionCoverage);
        final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(tsa);
        return timeSeriesArrays;
    }

    @Override
    public void run() throws Exception {
        // A null or zero-length array means no area was selected. The activity then writes
        // nothing, not even an empty file, and does not create the export directory.
        final byte[] bytes = taskProperties.getAreaSelectionBytes();
        if (bytes == null || bytes.length == 0) {
            log.debug("No area selection bytes available, no bit mask generated");
            return;
        }
        final File exportFile = getExportFile();
        // The parent directory is created before either output path opens files in it.
        generalAdapter.ensureDirExists(exportFile.getParentFile());
        if (gridFormatType == null)
            writeShapeFile(bytes, exportFile);
        else {
            final TimeSeriesArrays timeSeriesArrays = createAreaSelectionBitMaskTimeSeriesArrays(bytes);
            final PiMapStackSerializer serializer = new PiMapStackSerializer(gridFormatType);
            // The mask holds only 0 and 1, so 8 bits and zero decimals are enough to write the
            // values as small integers.
            serializer.setNrOfBits(8);
            serializer.setNrOfDecimals(0);
            serializer.setUseCornerCoordinate(asciiUseCornerCoordinate);
            timeSeriesArrays.write(exportFile, (Serializer) serializer);
        }
    }

    private void writeShapeFile(final byte[] bytes, final File shpFile) throws IOException {
        final GeoMultiPoints polyGeoMultiPoints;
        final ShapeFileType shapeFileType;
        // The reader is closed before any file is written. The shape type of the input is reused
        // so the output keeps the same geometry kind.
        try (final ShapeFileReader sfReader = new ShapeFileReader(new ByteArrayInputStream(bytes), bytes.length, "taskProperties.getAreaSelectionBytes()", GeoDatum.WGS_1984, false)) {
            polyGeoMultiPoints = sfReader.readAll().convert(esriShapeFileGeoDatum);
            shapeFileType = sfReader.getType();
        }
        // The main geometry file sits beside the configured export file, with its extension
        // replaced by shp.
        final File shpTmp = FileUtils.getFileWithOtherExtension(shpFile, "shp");
        try (final ShapeFileWriter shpWriter = new ShapeFileWriter(shpTmp, shapeFileType, false, false, Clasz.bytes.emptyArray())) {
            shpWriter.write(polyGeoMultiPoints);
        }
        final File shxTmp = FileUtils.getFileWithOtherExtension(shpFile, "shx");
        // The shx file is written from the same points with the same writer class. Only the third
        // constructor argument differs, set to true here.
        try (final ShapeFileWriter shxWriter = new ShapeFileWriter(shxTmp, shapeFileType, true, false, Clasz.bytes.emptyArray())) {
            shxWriter.write(polyGeoMultiPoints);
        }
        final File dbfTmp = FileUtils.getFileWithOtherExtension(shpFile, "dbf");
        // The attribute table is written in ISO-8859-1 with GMT for any dates, with one row per
        // polygon record so it lines up with the shp records.
        try (final DBaseFileWriter dbfWriter = new DBaseFileWriter(dbfTmp, StandardCharsets.ISO_8859_1, TimeZoneUtils.GMT)) {
            dbfWriter.setRows(polyGeoMultiPoints.size());
            // A dBase header carries the row count and the field descriptors, so setRows and the
            // ID column (width 10, no decimals) must come before writeHeader.
            final DBaseColumn column = dbfWriter.addNumericColumn("ID", 10, 0);
            dbfWriter.writeHeader();

            final int n = polyGeoMultiPoints.size();
            for (int i = 0; i < n; i++) {
                // Row i gets ID -1. Each writeRow then emits the row that was just filled.
                dbfWriter.setInteger(column, i, -1);
                dbfWriter.writeRow();
            }
            // The dBase format ends with an end-of-file marker after the last record, written here
            // before the writer closes.
            dbfWriter.writeEndOfFileMark();
        }
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The activity loops over ensemble members only when the configured file name contains the
        // member index tag. That way each member resolves to its own file instead of overwriting
        // one.
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.MAP_STACK;
    }

    @Override
    public String toString() {
        return "ExportAreaSelectionActivity: " + gridFormatType + ' ' + getExportFile() + ' ';
    }
}
