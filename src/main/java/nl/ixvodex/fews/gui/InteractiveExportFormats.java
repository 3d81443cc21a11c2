/*
 * Turns the unmarshalled explorer export configuration into InteractiveExportFormat objects plus
 * two permission strings. createFromCastor walks the configured formats in order. For each one it
 * reads either a built-in export type string or serializer settings, then optional table metadata,
 * attribute mapping, time zone and missing-value settings. Each format is stored under a key from
 * getExportTypeDescription(String, String): a recognised type string becomes its enum description,
 * and otherwise the format name is used. getInteractiveExportFormat looks a key up directly first
 * and then through that same mapping, and a format whose key is already taken is dropped so the
 * first one wins.
 */
package nl.ixvodex.fews.gui;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ExportAttributeType;
import nl.ixvodex.fews.castor.InteractiveExportFormatComplexType;
import nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice;
import nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice2;
import nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice3;
import nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.InteractiveExportFormatsComplexType;
import nl.ixvodex.fews.castor.TableMetadataComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.plugin.dataImport.TableMetadataCastorUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class InteractiveExportFormats {

    private static final Logger log = LogManager.getLogger();

    /**
     * Each constant has a display text in getExportTypeDescription(ExportType), and the string
     * overload maps configuration type strings onto these constants.
     */
    public enum ExportType {

        PI_XML,
        GIN_XML,
        CSV,
        CSV_DUTCH,
        CSV_WITH_QUALITY,
        CSV_DUTCH_WITH_QUALITY,
        CSV_WITH_QUALITY_COMMENTS,
        CSV_DUTCH_WITH_QUALITY_COMMENTS,
        IBEVER,
        CSV_KWALITEIT,
        HYMOS_403,
        HYMOS_450,
        MENYANTHES,
        UNIVERSAL_VARIABLES_FORMAT,
        DINO_TUF,
        }

    /**
     * Both permission strings are copied from the configuration by createFromCastor and are null
     * for an instance made with the no-argument constructor.
     */
    private final String exportUnreliablePermission;
    private final String exportDoubtfulPermission;
    /**
     * Starts empty for the no-argument constructor. The other constructor replaces it with the
     * given map, which createFromCastor builds as a LinkedHashMap so that configuration order is
     * kept.
     */
    private Map<String, InteractiveExportFormat> interactiveExportFormats = new HashMap<String,InteractiveExportFormat>();

    public InteractiveExportFormats() {
        this.exportUnreliablePermission = null;
	    this.exportDoubtfulPermission = null;
    }

    public InteractiveExportFormats(final String exportUnreliablePermission, final String exportDoubtfulPermission, final Map<String,InteractiveExportFormat> interactiveExportFormats) {
        this.exportUnreliablePermission = exportUnreliablePermission;
	    this.exportDoubtfulPermission = exportDoubtfulPermission;
        this.interactiveExportFormats = interactiveExportFormats;
    }

    public static InteractiveExportFormats createFromCastor(final InteractiveExportFormatsComplexType castor, final FlagSourceColumns flagSourceColumns, final AttributeDefs attributeDefs, final ConfigFile configFile) throws Exception {
        // A missing configuration section yields an empty instance rather than an error.
        if (castor == null) return new InteractiveExportFormats();
        final Map<String,InteractiveExportFormat> interactiveExportFormats = new LinkedHashMap<String, InteractiveExportFormat>();
        for (int formatIndex = 0; formatIndex < castor.getInteractiveExportFormatCount(); formatIndex++) {
            final InteractiveExportFormatComplexType exportFormat = castor.getInteractiveExportFormat(formatIndex);
            String serializerClass = null, binPath = null, fileFilter = null;
            Properties properties = Properties.NONE;
            boolean exportUnreliable = false;
            String exportType = null;
            InteractiveExportFormatComplexTypeChoice exportFormatChoice = exportFormat.getInteractiveExportFormatComplexTypeChoice();
            // The choice holds either an export type or the serializer sequence. When the type is
            // null, the sequence is read as present.
            if (exportFormatChoice.getExportType() != null) {
                exportType = exportFormatChoice.getExportType().toString();
                // These types are matched ignoring case, and the format is left out of the result
                // entirely instead of failing the load.
                if ("UM-Aquo".equalsIgnoreCase(exportType) || "UM-Aquo-2009".equalsIgnoreCase(exportType)) {
                    log.warn("Interactive export type '{}' that is configured in the explorer.xml is no longer supported. A serializerClassName should be used instead",exportType);
                    continue;
                }
            } else {
                InteractiveExportFormatComplexTypeChoiceSequence serializerComplexType = exportFormatChoice.getInteractiveExportFormatComplexTypeChoiceSequence();
                serializerClass = serializerComplexType.getSerializerClassName();
                binPath = serializerComplexType.getBinDir();
                fileFilter = serializerComplexType.getFileFilter();
                // One bad file filter aborts the whole load, so no formats at all are returned.
                if (!FileUtils.isValidFileName(fileFilter)) {
                    throw new Exception("File filter contains invalid character(s): " + fileFilter);
                }
                exportUnreliable = serializerComplexType.getExportUnreliable();
                try {
                    properties = CastorUtils.createPropertiesFromCastor(serializerComplexType.getProperties());
                } catch (ValidationException e) {
                    log.error("Error unmarshalling properties: {}",e);
                }
            }

            String name = exportFormat.getName();
            String idMapId = exportFormat.getIdMapId();
            String unitConversionsId = exportFormat.getUnitConversionsId();
            String flagConversionsId = exportFormat.getFlagConversionsId();

            // create metadata
            TimeSeriesTableMetadata timeSeriesTableMetadata = null;
            TableMetadataComplexType tableCastor = exportFormat.getTable();
            if (tableCastor != null) {
                timeSeriesTableMetadata = TableMetadataCastorUtils.getTimeSeriesTableMetadata(tableCastor, Function.alwaysNull(), flagSourceColumns, true);
                // exportType is null on the serializer path, so only a configured type string can
                // match here. A flag column index of -1 means there is none; any other index
                // forces exportUnreliable to true.
                if ("generalCsv".equals(exportType)) {
                    if (timeSeriesTableMetadata.getFlagColumnIndex() != -1) {
                        exportUnreliable = true;
                    }
                }
            }

            // map internal to external attribute ids
            Map<AttributeDef,String> attributeDefMap = new LinkedHashMap<AttributeDef,String>();
            for (int i = 0, n = exportFormat.getExportAttributeCount(); i < n; i++) {
                ExportAttributeType exportAttribute = exportFormat.getExportAttribute(i);
                // Unknown internal ids are logged and skipped. A repeated internal id overwrites
                // the earlier external id but keeps its first position in the LinkedHashMap.
                AttributeDef attributeDef = attributeDefs.get(exportAttribute.getInternalAttributeId());
                if (attributeDef == null) {
                    log.error("Config.Error: Export attribute " + exportAttribute.getInternalAttributeId() + " does not exist. See interactive export format " + name + " in Explorer.xml");
                } else {
                    attributeDefMap.put(attributeDef, exportAttribute.getExternalAttributeId());
                }
            }

            // A ParseException from the time zone text propagates out of createFromCastor.
            TimeZone timeZone = getTimeZone(exportFormat);

            final InteractiveExportFormatComplexTypeChoice3 missingValueChoice = exportFormat.getInteractiveExportFormatComplexTypeChoice3();
            // For example, a configured value of -999 with no text gives missingValue -999 and
            // missingValueText "NaN".
            final float missingValue = missingValueChoice != null && missingValueChoice.hasExportMissingValue() ?
		            missingValueChoice.getExportMissingValue() : Float.NaN;
            final String missingValueText = missingValueChoice != null && missingValueChoice.getExportMissingValueString() != null ?
		            missingValueChoice.getExportMissingValueString() : "NaN";

            final InteractiveExportFormat interactiveExportFormat = new InteractiveExportFormat(name, exportType, idMapId, unitConversionsId, flagConversionsId, 
                    missingValue, missingValueText, serializerClass, binPath, properties, fileFilter, exportUnreliable, 
                    exportFormat.getConvertValuesToEnumerationLabels(), timeSeriesTableMetadata, attributeDefMap, timeZone);
            // Examples: type "pi-xml" with name "Rivers" gives key "PI xml files"; a serializer
            // format (type null) named "Custom" gives "Custom"; an unrecognised type "foo" also
            // falls back to the name. Two formats with the same recognised type therefore collide
            // even when their names differ.
            String key = getExportTypeDescription(interactiveExportFormat.getExportType(), interactiveExportFormat.getName());
            InteractiveExportFormat previousExportFormat = interactiveExportFormats.put(key,interactiveExportFormat);
            // put has already replaced the first entry, so it is put back. A LinkedHashMap keeps
            // the key's original position when an existing key is re-put.
            if(previousExportFormat != null) {
                log.error("Duplicate interactive export format detected, format " + interactiveExportFormat.getName() + " with type "+interactiveExportFormat.getExportType()+" is already defined. First entry found will be used.");
                interactiveExportFormats.put(key, previousExportFormat);
            }
        }
        // The two permission strings are taken from the configuration root.
        return new InteractiveExportFormats(castor.getExportUnreliablePermission(), castor.getExportDoubtfulPermission(), interactiveExportFormats);
    }

    /**
     * Returns null when no time zone is configured. A time zone name takes precedence over an
     * offset, and either parse may throw ParseException.
     */
    private static TimeZone getTimeZone(InteractiveExportFormatComplexType exportFormat) throws ParseException {
        InteractiveExportFormatComplexTypeChoice2 timeZoneChoice = exportFormat.getInteractiveExportFormatComplexTypeChoice2();
        if(timeZoneChoice == null) return null;
        String timeZoneName = timeZoneChoice.getTimeZoneName();
        if(timeZoneName != null) return TimeZoneUtils.parseTimeZone(timeZoneName);
        return TimeZoneUtils.getTimeZone(TimeZoneUtils.parseRawTimeZoneOffset(timeZoneChoice.getTimeZoneOffset()));
    }

    public InteractiveExportFormat getInteractiveExportFormat(String key) {
        // The key is first tried as a description or as a format name.
        InteractiveExportFormat format = interactiveExportFormats.get(key);
        // A configured export type string such as "pi-xml" finds the format keyed by its description.
        if (format == null) format = interactiveExportFormats.get(getExportTypeDescription(key, key));
        // Null when neither lookup matches. For an unrecognised key, the second lookup just
        // repeats the first.
        return format;
    }

    /**
     * The array follows the map's iteration order, which is configuration order for instances
     * built by createFromCastor.
     */
    public InteractiveExportFormat[] getInteractiveExportFormats() {
        return InteractiveExportFormat.clasz.newArrayFrom(interactiveExportFormats.values());
    }

    /**
     * Matching is exact and case-sensitive. Both "dutch-csv" and "csvdutch" give "Dutch CSV
     * files", so two formats configured with these types share one key and the later one is
     * dropped.
     */
    private static String getExportTypeDescription(String exportType, String formatName) {
        if(exportType==null) return formatName;
        if(exportType.equals("pi-xml")) {
            return getExportTypeDescription(ExportType.PI_XML);
        }
        if(exportType.equals("gin-xml")) {
            return getExportTypeDescription(ExportType.GIN_XML);
        }
        if(exportType.equals("csv")) {
            return getExportTypeDescription(ExportType.CSV);
        }
        if(exportType.equals("dutch-csv")) {
            return getExportTypeDescription(ExportType.CSV_DUTCH);
        }
        if(exportType.equals("csvdutch")) {
            return getExportTypeDescription(ExportType.CSV_DUTCH);
        }
        if(exportType.equals("csvwithquality")) {
            return getExportTypeDescription(ExportType.CSV_WITH_QUALITY);
        }
        if(exportType.equals("csvdutchwithquality")) {
            return getExportTypeDescription(ExportType.CSV_DUTCH_WITH_QUALITY);
        }
        if(exportType.equals("csvwithqualitycomments")) {
            return getExportTypeDescription(ExportType.CSV_WITH_QUALITY_COMMENTS);
        }
        if(exportType.equals("csvdutchwithqualitycomments")) {
            return getExportTypeDescription(ExportType.CSV_DUTCH_WITH_QUALITY_COMMENTS);
        }
        if(exportType.equals("iBever")) {
            return getExportTypeDescription(ExportType.IBEVER);
        }
        if(exportType.equals("kwaliteit-csv")) {
            return getExportTypeDescription(ExportType.CSV_KWALITEIT);
        }
        if(exportType.equals("Hymos 4.03")) {
            return getExportTypeDescription(ExportType.HYMOS_403);
        }
        if(exportType.equals("Hymos 4.50")) {
            return getExportTypeDescription(ExportType.HYMOS_450);
        }
        if(exportType.equals("Menyanthes")) {
            return getExportTypeDescription(ExportType.MENYANTHES);
        }
        if(exportType.equals("Universal Variables Format")) {
            return getExportTypeDescription(ExportType.UNIVERSAL_VARIABLES_FORMAT);
        }
        if(exportType.equals("dino-tuf")) {
            return getExportTypeDescription(ExportType.DINO_TUF);
        }
        return formatName;
    }

    /**
     * Every current constant has a case, so the default branch, which returns the enum name, is
     * reached only by a constant without one. A null argument throws NullPointerException at the
     * switch.
     */
    public static String getExportTypeDescription(ExportType exportType) {
        switch(exportType) {
            case CSV:
                return "CSV files";
            case PI_XML:
                return "PI xml files";
            case GIN_XML:
                return "GIN xml files";
            case CSV_DUTCH:
                return "Dutch CSV files";
            case CSV_WITH_QUALITY:
                return "CSV files with quality flags";
            case CSV_DUTCH_WITH_QUALITY:
                return "Dutch CSV files with quality flags";
            case CSV_WITH_QUALITY_COMMENTS:
                return "CSV files with quality flags and comments";
            case CSV_DUTCH_WITH_QUALITY_COMMENTS:
                return "Dutch CSV files with quality flags and comments";
            case IBEVER:
                return "iBever CSV files";
            case CSV_KWALITEIT:
                return "kwaliteit CSV files";
            case HYMOS_403:
                return "Hymos transfer DB 4.03 files";
            case HYMOS_450:
                return "Hymos transfer DB 4.50 files";
            case MENYANTHES:
                return "Menyanthes";
            case UNIVERSAL_VARIABLES_FORMAT:
                return "Universal Variables Format";
            case DINO_TUF:
                return "DINO Tuf";
            default :
                return exportType.toString();
        }
    }

    /**
     * Permission name from the configuration, or null when none is configured or the no-argument
     * constructor was used.
     */
    public String getExportUnreliablePermission() {
        return this.exportUnreliablePermission;
    }

	/**
	 * Permission name from the configuration, or null when none is configured or the no-argument
	 * constructor was used.
	 */
	public String getExportDoubtfulPermission() {
		return exportDoubtfulPermission;
	}
}
