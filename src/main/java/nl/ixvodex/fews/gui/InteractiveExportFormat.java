/*
 * Holds the settings of one interactive export format in final fields that the constructor sets
 * once and the getters return. createFromCastor in InteractiveExportFormats builds each instance
 * from configuration. Either an export type string or a serializer class with its bin path, file
 * filter and properties is filled in. The constructor rejects only a null properties object and
 * keeps every other argument, including the attribute map, as the reference it was given.
 */
package nl.ixvodex.fews.gui;

import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;

public final class InteractiveExportFormat {

    /**
     * getInteractiveExportFormats in InteractiveExportFormats uses this to turn the map's values
     * into a typed array.
     */
    public static final Clasz<InteractiveExportFormat> clasz = Clasz.get(InteractiveExportFormat.class);

    private final String name;
    private final String exportType;
    private final String idMapId;
    private final String unitConversionsId;
    private final String flagConversionsId;
    /**
     * createFromCastor passes Float.NaN when no export missing value is configured.
     */
    private final float missingValue;
    /**
     * Defaults to the text "NaN" independently of missingValue, so the number and its text can
     * disagree.
     */
    private final String missingValueText;
    /**
     * Null for formats configured by export type. binPath and fileFilter are likewise filled only
     * for serializer formats.
     */
    private final String serializerClass;
    private final String binPath;
    private final Properties properties;
    private final String fileFilter;
    /**
     * Set from the serializer settings, or forced to true for a "generalCsv" type whose table
     * metadata has a flag column.
     */
    private final boolean exportUnreliable;
    private final boolean convertValuesToEnumerationLabels;
    /**
     * Null when the format has no table element.
     */
    private final TimeSeriesTableMetadata timeSeriesTableMetadata;
    /**
     * Maps each resolved internal attribute to its external id in configuration order. Internal
     * ids that did not resolve are absent.
     */
    private final Map<AttributeDef, String> attributeDefMap;
    /**
     * Null when no time zone is configured.
     */
    private final TimeZone timeZone;

    public InteractiveExportFormat(final String name,
            final String exportType,
            final String idMapId,
            final String unitConversionsId,
            final String flagConversionsId,
            final float missingValue,
            final String missingValueText,
            final String serializerClass,
            final String binPath,
            final Properties properties,
            final String fileFilter,
            final boolean exportUnreliable,
            final boolean convertValuesToEnumerationLabels,
            final TimeSeriesTableMetadata timeSeriesTableMetadata,
            final Map<AttributeDef, String> attributeDefMap,
            final TimeZone timeZone) {
        // createFromCastor passes Properties.NONE for type-based formats and when parsing the
        // serializer properties fails, so this check does not trip on those paths.
        if (properties == null) throw new IllegalArgumentException("properties == null");
        this.name = name;
        this.exportType = exportType;
        this.idMapId = idMapId;
        this.unitConversionsId = unitConversionsId;
        this.flagConversionsId = flagConversionsId;
        this.missingValue = missingValue;
        this.missingValueText = missingValueText;
        this.serializerClass = serializerClass;
        this.binPath = binPath;
        this.properties = properties;
        this.fileFilter = fileFilter;
        this.exportUnreliable = exportUnreliable;
        this.convertValuesToEnumerationLabels = convertValuesToEnumerationLabels;
        this.timeSeriesTableMetadata = timeSeriesTableMetadata;
        this.attributeDefMap = attributeDefMap;
        this.timeZone = timeZone;
    }

    public String getExportType() {
        return exportType;
    }

    public String getFlagConversionsId() {
        return flagConversionsId;
    }

    public String getIdMapId() {
        return idMapId;
    }

    public float getMissingValue() {
        return missingValue;
    }

    public String getMissingValueText() {
        return missingValueText;
    }

    public String getName() {
        return name;
    }

    public String getUnitConversionsId() {
        return unitConversionsId;
    }

    public String getSerializerClass() {
        return serializerClass;
    }

    public String getBinPath() {
        return binPath;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getFileFilter() {
        return fileFilter;
    }

    public boolean isExportUnreliable() {
        return exportUnreliable;
    }

    public boolean isConvertValuesToEnumerationLabels() {
        return convertValuesToEnumerationLabels;
    }

    public TimeSeriesTableMetadata getTimeSeriesTableMetadata() {
        return timeSeriesTableMetadata;
    }

    public Map<AttributeDef,String> getAttributeDefMap() {
        return attributeDefMap;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
