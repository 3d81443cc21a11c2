/*
 * Holds static lookup tables for the kinds of configuration record, each named by a string
 * constant such as WorkflowFiles. Static initialisers build the tables once. They give the set of
 * known types and, per type, binary or character storage, a directory name and an identifier name.
 * The lookup methods reject unknown types with IllegalArgumentException instead of returning null,
 * and getDataColumnName builds on getLobType to choose between the blob and configXml columns.
 * Every table is wrapped unmodifiable, so callers cannot change it.
 */
package nl.ixvodex.fews.common.mc;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ConfigFileDetails {

    /**
     * Every record type known here; getTableName accepts exactly these.
     */
    private static final Set<String> CONFIG_FILE_TYPES;

    /**
     * Record type to LOBTYPE_BIN or LOBTYPE_CHAR, read by getLobType; all 22 types have an entry.
     */
    private static final Map<String, Integer> FILE_TYPES;
    /**
     * Record type to directory name. ActionConfigurations has no entry, and for RootConfigFiles,
     * WorkflowFiles and ColdStates the name equals the type.
     */
    private static final Map<String, String>  CONFIG_DIRECTORY_NAMES;
    /**
     * Record type to identifier name, returned by getIDName; several types share configTypeId or
     * moduleInstanceId.
     */
    private static final Map<String, String>  ID_NAMES_MAP;

    /**
     * Record type names; the same strings are the keys of the maps built below.
     */
    public static final String SYSTEM_CONFIGURATION = "SystemConfigurations";
    public static final String WORKFLOW_FILE = "WorkflowFiles";
    public static final String MODULE_CONFIGURATION = "ModuleInstanceConfigs";
    public static final String MODULE_DATASET = "ModuleInstanceDatasets";
    public static final String EVENT_ACTIONS = "ActionConfigurations";
    public static final String REGION_CONFIGURATION = "RegionConfigurations";
    public static final String DISPLAY_CONFIGURATION = "DisplayConfigurations";
    public static final String FLAG_CONVERSIONS = "FlagConversions";
    public static final String ID_MAPS = "IdMaps";
    public static final String UNIT_CONVERSIONS = "UnitConversions";
    public static final String REPORT_TEMPLATES = "ReportTemplates";
    public static final String CORR_EV_SETS = "CorrelationEventSets";
    public static final String CORR_TR_TIMES = "CorrelationTravelTimes";
    public static final String MODULE_PARAMS = "ModuleParameters";
    public static final String MAP_LAYERS = "MapLayers";
    public static final String ICONS = "Icons";
    public static final String REPORT_IMAGES = "ReportImages";
    public static final String ROOT_CONFIG = "RootConfigFiles";
    public static final String PISERVICE_CONFIG = "PiServiceConfigurations";
    public static final String WEB_RESOURCES = "WebResources";
    public static final String COEFFICIENT_SETS = "CoefficientSets";
    public static final String COLD_STATES = "ColdStates";
    
    /**
     * Storage kinds used as FILE_TYPES values: 0 for binary data, 1 for character data.
     */
    public static final int LOBTYPE_BIN = 0;
    public static final int LOBTYPE_CHAR = 1;

    static {
        // Adds all 22 record type constants.
        final Set<String> tmp = new HashSet<>();
        tmp.add(SYSTEM_CONFIGURATION);
        tmp.add(WORKFLOW_FILE);
        tmp.add(MODULE_CONFIGURATION);
        tmp.add(MODULE_DATASET);
        tmp.add(EVENT_ACTIONS);
        tmp.add(REGION_CONFIGURATION);
        tmp.add(DISPLAY_CONFIGURATION);
        tmp.add(FLAG_CONVERSIONS);
        tmp.add(ID_MAPS);
        tmp.add(UNIT_CONVERSIONS);
        tmp.add(CORR_EV_SETS);
        tmp.add(CORR_TR_TIMES);
        tmp.add(MODULE_PARAMS);
        tmp.add(REPORT_TEMPLATES);
        tmp.add(MAP_LAYERS);
        tmp.add(ICONS);
        tmp.add(REPORT_IMAGES);
        tmp.add(ROOT_CONFIG);
        tmp.add(PISERVICE_CONFIG);
        tmp.add(WEB_RESOURCES);
        tmp.add(COEFFICIENT_SETS);
        tmp.add(COLD_STATES);
        CONFIG_FILE_TYPES = Collections.unmodifiableSet(tmp);
    }

    static {
        // Keys repeat the constants as literals, so changing a constant's value means changing it
        // here too, or getLobType will reject that type.
        final Map<String, Integer> tmp = new HashMap<>();
        tmp.put("ModuleInstanceDatasets", LOBTYPE_BIN);
        tmp.put("MapLayers", LOBTYPE_BIN);
        tmp.put("Icons", LOBTYPE_BIN);
        tmp.put("ReportImages", LOBTYPE_BIN);
        tmp.put("RootConfigFiles", LOBTYPE_BIN);
        tmp.put("ColdStates", LOBTYPE_BIN);

        tmp.put("SystemConfigurations", LOBTYPE_CHAR);
        tmp.put("WorkflowFiles", LOBTYPE_CHAR);
        tmp.put("ModuleInstanceConfigs", LOBTYPE_CHAR);
        tmp.put("ActionConfigurations", LOBTYPE_CHAR);
        tmp.put("RegionConfigurations", LOBTYPE_CHAR);
        tmp.put("DisplayConfigurations", LOBTYPE_CHAR);
        tmp.put("FlagConversions", LOBTYPE_CHAR);
        tmp.put("IdMaps", LOBTYPE_CHAR);
        tmp.put("UnitConversions", LOBTYPE_CHAR);
        tmp.put("ReportTemplates", LOBTYPE_CHAR);
        tmp.put("CorrelationEventSets", LOBTYPE_CHAR);
        tmp.put("CorrelationTravelTimes", LOBTYPE_CHAR);
        tmp.put("ModuleParameters", LOBTYPE_CHAR);
        tmp.put("PiServiceConfigurations", LOBTYPE_CHAR);
        // WebResources is binary even though it sits among the character entries.
        tmp.put("WebResources", LOBTYPE_BIN);
        tmp.put("CoefficientSets", LOBTYPE_CHAR);
        FILE_TYPES = Collections.unmodifiableMap(tmp);
    }

    static {
        // Keys are literals like the map above and must match the constants by value.
        final Map<String, String> tmp = new HashMap<>();
        tmp.put("CorrelationEventSets", "CorrelationEventSetsFiles");
        tmp.put("CoefficientSets", "CoefficientSetsFiles");
        tmp.put("CorrelationTravelTimes", "TravelTimesFiles");
        tmp.put("DisplayConfigurations", "DisplayConfigFiles");
        tmp.put("FlagConversions", "FlagConversionsFiles");
        tmp.put("Icons", "IconFiles");
        tmp.put("IdMaps", "IdMapFiles");
        tmp.put("MapLayers", "MapLayerFiles");
        tmp.put("ModuleInstanceConfigs", "ModuleConfigFiles");
        tmp.put("ModuleInstanceDatasets", "ModuleDataSetFiles");
        tmp.put("ModuleParameters", "ModuleParFiles");
        tmp.put("WebResources", "WebResourceFiles");
        tmp.put("PiServiceConfigurations", "PiServiceConfigFiles");
        tmp.put("RegionConfigurations", "RegionConfigFiles");
        tmp.put("ReportImages", "ReportImageFiles");
        tmp.put("ReportTemplates", "ReportTemplateFiles");
        tmp.put("RootConfigFiles", "RootConfigFiles");
        tmp.put("SystemConfigurations", "SystemConfigFiles");
        tmp.put("UnitConversions", "UnitConversionsFiles");
        tmp.put("WorkflowFiles", "WorkflowFiles");
        tmp.put("ColdStates", "ColdStates");
        CONFIG_DIRECTORY_NAMES = Collections.unmodifiableMap(tmp);
    }

    static {
        // Keys are literals like the maps above; every type in CONFIG_FILE_TYPES has an entry
        // here.
        final Map<String, String> tmp = new HashMap<>();
        tmp.put("SystemConfigurations", "configTypeId");
        tmp.put("WorkflowFiles", "workflowId");
        tmp.put("ModuleInstanceConfigs", "moduleInstanceId");
        tmp.put("ModuleInstanceDatasets", "moduleInstanceId");
        tmp.put("ActionConfigurations", "actionId");
        tmp.put("RegionConfigurations", "configTypeId");
        tmp.put("DisplayConfigurations", "configTypeId");
        tmp.put("FlagConversions", "flagConversionId");
        tmp.put("IdMaps", "idMapId");
        tmp.put("UnitConversions", "unitConversionId");
        tmp.put("ReportTemplates", "configTypeId");
        tmp.put("CorrelationEventSets", "eventSetsId");
        tmp.put("CorrelationTravelTimes", "travelTimesId");
        tmp.put("ModuleParameters", "moduleParameterId");
        tmp.put("MapLayers", "mapLayerId");
        tmp.put("Icons", "iconId");
        tmp.put("ReportImages", "reportImageId");
        tmp.put("RootConfigFiles", "rootConfigFileId");
        tmp.put("PiServiceConfigurations", "clientId");
        tmp.put("WebResources", "relativePath");
        tmp.put("CoefficientSets", "coefficientSetsId");
        tmp.put("ColdStates", "coldStateId");
        ID_NAMES_MAP = Collections.unmodifiableMap(tmp);
    }

    /**
     * Not instantiable; all members are static.
     */
    private ConfigFileDetails() {
    }

    public static Set<String> getConfigFileTypes() {
        return CONFIG_FILE_TYPES;
    }

    /**
     * Validates the type and returns it unchanged, so the table name equals the record type, e.g.
     * IdMaps gives IdMaps. Null or an unknown name throws.
     */
    public static String getTableName(final String dbRecordType) {
        if (!getConfigFileTypes().contains(dbRecordType)) {
            throw new IllegalArgumentException("Invalid recordtype received: " + dbRecordType);
        }

        return dbRecordType;
    }

    /**
     * Unknown types, null included, throw rather than yield null.
     */
    public static String getIDName(final String recordType) {
        final String result = ID_NAMES_MAP.get(recordType);
        if (result != null) {
            return result;
        } else {
            throw new IllegalArgumentException("Unknown record type: " + recordType);
        }
    }

    /**
     * Binary types map to the blob column and character types to configXml, e.g. Icons gives blob
     * and IdMaps gives configXml; unknown types throw through getLobType.
     */
    public static String getDataColumnName(final String recordType) {
        return getLobType(recordType) == LOBTYPE_BIN ? "blob" : "configXml";
    }

    /**
     * Unboxes the stored Integer; a missing entry throws IllegalArgumentException.
     */
    public static int getLobType(final String recordType) {
        final Integer result = FILE_TYPES.get(recordType);
        if (result != null) {
            return result;
        } else {
            throw new IllegalArgumentException("Unknown record type: " + recordType);
        }
    }
}
