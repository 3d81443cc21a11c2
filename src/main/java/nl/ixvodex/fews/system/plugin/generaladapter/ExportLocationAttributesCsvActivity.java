/*
 * Writes a CSV of attribute values for the locations of a configured location set that are visible
 * at t0: one header row, then rows per location. The constructor turns each configured attribute
 * id into its definition and column name, failing on unknown ids, but allows a missing location
 * set. When the set is missing, or has no locations visible at t0, run writes only the header if
 * exportEmptyHeaderFile is set, and otherwise skips and records that in a flag that isSkipped
 * reports. A location gets as many rows as the largest value count among its columns.
 * Single-valued attributes repeat on each of those rows, and shorter value lists are padded with
 * empty text.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.nio.charset.Charset;

import nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType;
import nl.ixvodex.fews.castor.ExportLocationAttributesCsvActivityComplexType;
import nl.ixvodex.fews.castor.LocationIdColumnComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.AutoCharsetStreamWriter;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportLocationAttributesCsvActivity extends ExportActivity {

    private static final Logger log = LogManager.getLogger();

    private final String exportFileName;
    private final AttributeDef[] columnAttributeDefs;
    private final GeneralAdapter generalAdapter;
    private final String[] attributeColumnNames;
    /**
     * Null when the configured id is unknown; run treats that like an empty set.
     */
    private final LocationSet locationSet;
    private final boolean hasLocationIdColumn;
    private final String locationIdColumnName;
    private final boolean exportEmptyHeaderFile;
    /**
     * Resolved once in the constructor and reused by run and its log messages.
     */
    private final File exportFile;
    private final String locationSetId;
    /**
     * Set to true only by run's early returns and never cleared.
     */
    private boolean skipped = false;

    public ExportLocationAttributesCsvActivity(ExportLocationAttributesCsvActivityComplexType locationAttributesCastor, GeneralAdapter generalAdapter) throws Exception {
        super(locationAttributesCastor.getDescription(), generalAdapter);
        exportFileName = locationAttributesCastor.getExportFile();
        // Must follow the assignment of exportFileName, which getExportFile reads.
        exportFile = getExportFile();
        exportEmptyHeaderFile = locationAttributesCastor.getExportEmptyHeaderFile();

        locationSetId = locationAttributesCastor.getLocationSetId();
        RegionConfig regionConfig = generalAdapter.getRegionConfig();
        LocationSets locationSets = regionConfig.getLocationSets();
        ConfigFile configFile = generalAdapter.getConfigFile();
        locationSet = locationSets.get(locationSetId);

        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();

        int attributesCount = locationAttributesCastor.getAttributeColumnCount();
        LocationIdColumnComplexType locationIdColumn = locationAttributesCastor.getLocationIdColumn();
        hasLocationIdColumn = locationIdColumn != null;
        // Null when no location id column is configured; hasLocationIdColumn guards every use.
        locationIdColumnName = hasLocationIdColumn ? locationIdColumn.getColumnName() : null;

        attributeColumnNames = new String[attributesCount];
        columnAttributeDefs = new AttributeDef[attributesCount];

        for (int i = 0; i < attributesCount; i++) {
            ExportLocationAttributeColumnComplexType attributeColumn = locationAttributesCastor.getAttributeColumn(i);
            String attributeId = attributeColumn.getAttributeId();
            // An unknown attribute id throws during construction, so run never meets a null
            // definition.
            AttributeDef attributeDef = ObjectUtils.requireNonNull(attributeDefs.get(attributeId), configFile.message("Attribute with id %s does not exist", attributeId));
            columnAttributeDefs[i] = attributeDef;
            attributeColumnNames[i] = attributeColumn.getColumnName();
        }

        this.generalAdapter = generalAdapter;
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.CSV;
    }

    @Override
    public void run() throws Exception {
        // With a missing set and exportEmptyHeaderFile set, the run goes on and writes a
        // header-only file, because locations becomes Location.NONE.
        if (locationSet == null && !exportEmptyHeaderFile) {
            log.info("Skipping export of location attributes csv file " + exportFile + " due to non existing location set " + locationSetId + " and <exportEmptyHeaderFile> set to false");
            skipped = true;
            return;
        }
        generalAdapter.ensureDirExists(exportFile.getParentFile());

        TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
        long time0 = taskRunDescriptor.getTime0();
        // Only locations visible at t0 are written.
        Locations locations = locationSet == null ? Location.NONE : locationSet.getVisible(Period.create(time0));
        if (locations.isEmpty() && !exportEmptyHeaderFile) {
            log.info("Skipping export of location attributes csv file " + exportFile + " due to empty location set " + locationSetId + " and <exportEmptyHeaderFile> set to false");
            skipped = true;
            return;
        }

        // Try-with-resources closes the writer even when a write fails; text uses the platform
        // default charset.
        try (LineWriter lineWriter = new LineWriter(new AutoCharsetStreamWriter
                (
                        FileUtils.newOutputStream(exportFile),
                        Charset.defaultCharset()
                ), exportFileName)) {

            String attributeColumnsText = TextUtils.join(attributeColumnNames, ',');
            // With an id column "ID" and attribute columns "name" and "area", the header is
            // "ID,name,area".
            lineWriter.writeLine(hasLocationIdColumn ? locationIdColumnName + "," + attributeColumnsText : attributeColumnsText);
            for (int i = 0; i < locations.size(); i++) {
                Location location = locations.get(i);
                Attributes attributes = location.getAttributes(time0);
                // The row count for a location is its largest value count over all columns; when
                // every column has zero values, the location writes no rows.
                int maxValueCount = 0;
                for (AttributeDef attributeDef : columnAttributeDefs) {
                    int valueCount = attributes.getValueCount(taskRunDescriptor, attributeDef);
                    if (valueCount > maxValueCount)
                        maxValueCount = valueCount;
                }
                for (int attributeValueIndex = 0; attributeValueIndex < maxValueCount; attributeValueIndex++) {
                    // Each row's cells are joined with commas.
                    lineWriter.writeLine(getLine(taskRunDescriptor, location, attributes, attributeValueIndex), ',');
                }
            }
        }
    }

    /**
     * Builds one row; with an id column, the location id fills cell 0 and each attribute moves one
     * cell to the right.
     */
    private String[] getLine(TaskRunDescriptor taskRunDescriptor, Location location, Attributes attributes, int attributeValueIndex) {
        if (!hasLocationIdColumn) {
            String[] line = new String[columnAttributeDefs.length];
            for (int i = 0; i < columnAttributeDefs.length; i++) {
                line[i] = getAttributeTextValue(taskRunDescriptor, attributes, attributeValueIndex, columnAttributeDefs[i]);
            }
            return line;
        }

        String[] line = new String[columnAttributeDefs.length + 1];
        line[0] = location.getId();
        for (int i = 0; i < columnAttributeDefs.length; i++) {
            line[i + 1] = getAttributeTextValue(taskRunDescriptor, attributes, attributeValueIndex, columnAttributeDefs[i]);
        }
        return line;
    }

    /**
     * A count of 1 repeats the single text on every row. An index at or past the count gives "",
     * so with 2 values, row index 2 is empty. Otherwise the value at that index is returned.
     */
    private static String getAttributeTextValue(TaskRunDescriptor descriptor, Attributes attributes, int attributeValueIndex, AttributeDef attributeDef) {
        int valueCount = attributes.getValueCount(descriptor, attributeDef);
        return valueCount == 1 ? attributes.getText(descriptor, attributeDef) :
                valueCount <= attributeValueIndex ? "" :
                        attributes.getText(descriptor, attributeDef, attributeValueIndex);
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // This export never runs once per ensemble member.
        return false;
    }

    public boolean isSkipped() {
        return skipped;
    }
}
