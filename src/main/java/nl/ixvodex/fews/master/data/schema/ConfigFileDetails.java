/*
 * Describes each configuration record type: its table name, default table, directory name, id
 * column, data column and XML element name. The static block fills one set and three maps once at
 * class load and keeps only unmodifiable wrappers. Each getter checks its argument against the
 * known types, or against its own map, before answering, and throws IllegalArgumentException for
 * anything else. getDataColumnName builds on getLobType, so a type's column follows from its LOB
 * tag. The message class and message names for version requests are also kept here.
 */
package nl.ixvodex.fews.master.data.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ConfigFileDetails
{
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ConfigFileDetails()
    {
        //not used
    }

    //the message class
    public static final String MESSAGE_CLASS = "ConfigVersion";
    //user-MessageName in case just a new version is needed
    public static final String MESSAGE_NAME_GET_NEW_VERSION = "GetNewVersion";
    
    public static final String MESSAGE_NAME_GET_NEW_VERSIONS = "GetNewVersions";
    //user-MessageName in case a new revision id is needed
    public static final String MESSAGE_NAME_GET_NEW_REVISION_ID = "GetNewRevisionId";

    //the constants for the recordtypes
    public static final String SYSTEM_CONFIGURATION = "SystemConfigurations";
    /**
     * Each record-type string is also the key into every lookup below and is returned unchanged as
     * the table name, so editing one value also changes its default table name and its XML element
     * name.
     */
    public static final String WORKFLOW_FILE = "WorkflowFiles";
    public static final String MODULE_CONFIGURATION = "ModuleInstanceConfigs";
    public static final String MODULE_DATASET = "ModuleInstanceDatasets";
    public static final String EVENT_ACTIONS = "ActionConfigurations";
    public static final String SYS_REPORT_TEMPLATES = "SysReportTemplates";
    public static final String SYS_REPORT_STYLES = "SysReportStyles";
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
    public static final String PICLIENT_CONFIG = "PiClientConfigurations";
    public static final String COEFFICIENT_SETS = "CoefficientSets";
    public static final String COLD_STATES = "ColdStates";

    /**
     * These tags are the values stored in FILE_TYPES; getDataColumnName maps BIN to the "blob"
     * column and CHAR to the "configXml" column.
     */
    public static final int LOBTYPE_BIN  = 0;
    public static final int LOBTYPE_CHAR = 1;

    /**
     * All 24 types accepted by getTableName, getDirectoryName, getDefaultTableName and
     * getXMLElementName, held only as an unmodifiable view.
     */
    private static final Set<String> CONFIG_FILE_TYPES;
    /**
     * LOB tag per type; it covers all 24 types (6 binary, 18 character), so getLobType throws only
     * for strings outside the type set.
     */
    private static final Map<String, Integer> FILE_TYPES;
    /**
     * Directory per type; ActionConfigurations and SysReportStyles have no entry, and
     * ReportTemplates and SysReportTemplates share "ReportTemplateFiles".
     */
    private static final Map<String, String> CONFIG_DIRECTORY_NAMES;
    /**
     * Id column per type, covering all 24 types; names repeat, such as configTypeId for four types
     * and clientId for both PI configuration types.
     */
    private static final Map<String, String> ID_NAMES_MAP;
    /**
     * Each collection is filled in a local HashMap and only its unmodifiable wrapper is stored, so
     * once this block ends nothing can change the lookups.
     */
    static
    {
        final HashSet<String> configFileTypesSet = new HashSet<String>();
        configFileTypesSet.add(SYSTEM_CONFIGURATION);
        configFileTypesSet.add(WORKFLOW_FILE);
        configFileTypesSet.add(MODULE_CONFIGURATION);
        configFileTypesSet.add(MODULE_DATASET);
        configFileTypesSet.add(EVENT_ACTIONS);
        configFileTypesSet.add(SYS_REPORT_TEMPLATES);
        configFileTypesSet.add(SYS_REPORT_STYLES);
        configFileTypesSet.add(REGION_CONFIGURATION);
        configFileTypesSet.add(DISPLAY_CONFIGURATION);
        configFileTypesSet.add(FLAG_CONVERSIONS);
        configFileTypesSet.add(ID_MAPS);
        configFileTypesSet.add(UNIT_CONVERSIONS);
        configFileTypesSet.add(CORR_EV_SETS);
        configFileTypesSet.add(CORR_TR_TIMES);
        configFileTypesSet.add(MODULE_PARAMS);
        configFileTypesSet.add(REPORT_TEMPLATES);
        configFileTypesSet.add(MAP_LAYERS);
        configFileTypesSet.add(ICONS);
        configFileTypesSet.add(REPORT_IMAGES);
        configFileTypesSet.add(ROOT_CONFIG);
        configFileTypesSet.add(PISERVICE_CONFIG);
        configFileTypesSet.add(PICLIENT_CONFIG);
        configFileTypesSet.add(COEFFICIENT_SETS);
        configFileTypesSet.add(COLD_STATES);

        CONFIG_FILE_TYPES = Collections.unmodifiableSet(configFileTypesSet);

        //constants for the file types
        final HashMap<String, Integer> fileTypesMap = new HashMap<String, Integer>();
        // The six binary types, read from the blob column.
        fileTypesMap.put(MODULE_DATASET, LOBTYPE_BIN);
        fileTypesMap.put(MAP_LAYERS, LOBTYPE_BIN);
        fileTypesMap.put(ICONS, LOBTYPE_BIN);
        fileTypesMap.put(REPORT_IMAGES, LOBTYPE_BIN);
        fileTypesMap.put(ROOT_CONFIG, LOBTYPE_BIN);
        fileTypesMap.put(COLD_STATES, LOBTYPE_BIN);

        // The character types, read from the configXml column.
        fileTypesMap.put(SYSTEM_CONFIGURATION, LOBTYPE_CHAR);
        fileTypesMap.put(WORKFLOW_FILE, LOBTYPE_CHAR);
        fileTypesMap.put(MODULE_CONFIGURATION, LOBTYPE_CHAR);
        fileTypesMap.put(EVENT_ACTIONS, LOBTYPE_CHAR);
        fileTypesMap.put(SYS_REPORT_TEMPLATES, LOBTYPE_CHAR);
        fileTypesMap.put(SYS_REPORT_STYLES, LOBTYPE_CHAR);
        fileTypesMap.put(REGION_CONFIGURATION, LOBTYPE_CHAR);
        fileTypesMap.put(DISPLAY_CONFIGURATION, LOBTYPE_CHAR);
        fileTypesMap.put(FLAG_CONVERSIONS, LOBTYPE_CHAR);
        fileTypesMap.put(ID_MAPS, LOBTYPE_CHAR);
        fileTypesMap.put(UNIT_CONVERSIONS, LOBTYPE_CHAR);
        fileTypesMap.put(REPORT_TEMPLATES, LOBTYPE_CHAR);
        fileTypesMap.put(CORR_EV_SETS, LOBTYPE_CHAR);
        fileTypesMap.put(CORR_TR_TIMES, LOBTYPE_CHAR);
        fileTypesMap.put(MODULE_PARAMS, LOBTYPE_CHAR);
        fileTypesMap.put(PISERVICE_CONFIG, LOBTYPE_CHAR);
        fileTypesMap.put(PICLIENT_CONFIG, LOBTYPE_CHAR);
        fileTypesMap.put(COEFFICIENT_SETS, LOBTYPE_CHAR);

        FILE_TYPES = Collections.unmodifiableMap(fileTypesMap);

        final HashMap<String, String> configDirectoryNamesMap = new HashMap<String, String>();
        configDirectoryNamesMap.put(CORR_EV_SETS, "CorrelationEventSetsFiles");
        configDirectoryNamesMap.put(COEFFICIENT_SETS, "CoefficientSetsFiles");
        configDirectoryNamesMap.put(CORR_TR_TIMES, "TravelTimesFiles");
        configDirectoryNamesMap.put(DISPLAY_CONFIGURATION, "DisplayConfigFiles");
        configDirectoryNamesMap.put(FLAG_CONVERSIONS, "FlagConversionsFiles");
        configDirectoryNamesMap.put(ICONS, "IconFiles");
        configDirectoryNamesMap.put(ID_MAPS, "IdMapFiles");
        configDirectoryNamesMap.put(MAP_LAYERS, "MapLayerFiles");
        configDirectoryNamesMap.put(MODULE_CONFIGURATION, "ModuleConfigFiles");
        configDirectoryNamesMap.put(MODULE_DATASET, "ModuleDataSetFiles");
        configDirectoryNamesMap.put(MODULE_PARAMS, "ModuleParFiles");
        configDirectoryNamesMap.put(PICLIENT_CONFIG, "PiClientConfigFiles");
        configDirectoryNamesMap.put(PISERVICE_CONFIG, "PiServiceConfigFiles");
        configDirectoryNamesMap.put(REGION_CONFIGURATION, "RegionConfigFiles");
        configDirectoryNamesMap.put(REPORT_IMAGES, "ReportImageFiles");
        configDirectoryNamesMap.put(REPORT_TEMPLATES, "ReportTemplateFiles");
        configDirectoryNamesMap.put(ROOT_CONFIG, "RootConfigFiles");
        configDirectoryNamesMap.put(SYS_REPORT_TEMPLATES, "ReportTemplateFiles");
        configDirectoryNamesMap.put(SYSTEM_CONFIGURATION, "SystemConfigFiles");
        configDirectoryNamesMap.put(UNIT_CONVERSIONS, "UnitConversionsFiles");
        configDirectoryNamesMap.put(WORKFLOW_FILE, "WorkflowFiles");
        configDirectoryNamesMap.put(COLD_STATES, "ColdStates");

        CONFIG_DIRECTORY_NAMES = Collections.unmodifiableMap(configDirectoryNamesMap);

        final HashMap<String, String> idNamesMap = new HashMap<String, String>();
        idNamesMap.put(SYSTEM_CONFIGURATION, "configTypeId");
        idNamesMap.put(WORKFLOW_FILE, "workflowId");
        idNamesMap.put(MODULE_CONFIGURATION, "moduleInstanceId");
        idNamesMap.put(MODULE_DATASET, "moduleInstanceId");
        idNamesMap.put(EVENT_ACTIONS, "actionId");
        // Both system report types use the bare "Id", which getMsgPropConfigTypeId turns into
        // "ID".
        idNamesMap.put(SYS_REPORT_TEMPLATES, "Id");
        idNamesMap.put(REGION_CONFIGURATION, "configTypeId");
        idNamesMap.put(DISPLAY_CONFIGURATION, "configTypeId");
        idNamesMap.put(FLAG_CONVERSIONS, "flagConversionId");
        idNamesMap.put(ID_MAPS, "idMapId");
        idNamesMap.put(UNIT_CONVERSIONS, "unitConversionId");
        idNamesMap.put(SYS_REPORT_STYLES, "Id");
        idNamesMap.put(REPORT_TEMPLATES, "configTypeId");
        idNamesMap.put(CORR_EV_SETS, "eventSetsId");
        idNamesMap.put(CORR_TR_TIMES, "travelTimesId");
        idNamesMap.put(MODULE_PARAMS, "moduleParameterId");
        idNamesMap.put(MAP_LAYERS, "mapLayerId");
        idNamesMap.put(ICONS, "iconId");
        idNamesMap.put(REPORT_IMAGES, "reportImageId");
        idNamesMap.put(ROOT_CONFIG, "rootConfigFileId");
        idNamesMap.put(PISERVICE_CONFIG, "clientId");
        idNamesMap.put(PICLIENT_CONFIG, "clientId");
        idNamesMap.put(COEFFICIENT_SETS, "coefficientSetsId");
        idNamesMap.put(COLD_STATES, "coldStateId");

        ID_NAMES_MAP = Collections.unmodifiableMap(idNamesMap);
    }

    /**
     * Returns the shared unmodifiable view itself, not a copy, so add or remove calls on it throw
     * UnsupportedOperationException.
     */
    public static Set<String> getConfigFileTypes()
    {
        return ConfigFileDetails.CONFIG_FILE_TYPES;
    }

    /**
     * The table name is the type string itself; the check only rejects unknown types, e.g.
     * "IdMaps" returns "IdMaps" while "IdMap" or null throws IllegalArgumentException.
     */
    public static String getTableName(final String theConfigFileType)
    {
        if (!getConfigFileTypes().contains(theConfigFileType))
        {
            throw new IllegalArgumentException("Invalid recordtype received: " + theConfigFileType);
        }

        return theConfigFileType;
    }

    /**
     * After the type check the result comes straight from the directory map, so for
     * ActionConfigurations and SysReportStyles, which have no entry, it is null rather than an
     * exception.
     */
    public static String getDirectoryName(final String theConfigFileType)
    {
        if (!getConfigFileTypes().contains(theConfigFileType))
        {
            throw new IllegalArgumentException("Invalid recordtype received: " + theConfigFileType);
        }
        return ConfigFileDetails.CONFIG_DIRECTORY_NAMES.get(theConfigFileType);
    }

    /**
     * Prefixes the validated type, e.g. "UnitConversions" gives "DefaultUnitConversions".
     */
    public static String getDefaultTableName(final String theConfigFileType)
    {
        if (!ConfigFileDetails.CONFIG_FILE_TYPES.contains(theConfigFileType))
        {
            throw new IllegalArgumentException("Invalid recordtype received: " + theConfigFileType);
        }
        return "Default" + theConfigFileType;
    }

    /**
     * Checks the type through the map lookup rather than the type set; both hold the same 24 keys,
     * so the same strings are accepted, and null throws because no key maps it.
     */
    public static String getIDName(final String theConfigFileType)
    {
        final String result = ConfigFileDetails.ID_NAMES_MAP.get(theConfigFileType);
        if (result != null)
        {
            return result;
        }
        throw new IllegalArgumentException("Unknown record type: " + theConfigFileType);
    }

    /**
     * Any type whose tag is not BIN gets configXml; an unknown type throws from getLobType before
     * any column is chosen.
     */
    public static String getDataColumnName(final String theConfigFileType)
    {
        if (getLobType(theConfigFileType) == ConfigFileDetails.LOBTYPE_BIN)
        {
            return "blob";
        }
        else 
        {
            return "configXml";
        }
    }

    public static int getLobType(final String theConfigFileType)
    {
        final Integer fileType = FILE_TYPES.get(theConfigFileType);
        // The null check comes before unboxing, so a missing key throws IllegalArgumentException
        // instead of NullPointerException.
        if (fileType != null) return fileType;
        throw new IllegalArgumentException("Unknown record type: " + theConfigFileType);
    }

    /**
     * Lowercases the whole validated type and drops its last character, e.g.
     * "SystemConfigurations" becomes "systemconfiguration" and "RootConfigFiles" becomes
     * "rootconfigfile"; the end index uses the original length.
     */
    public static String getXMLElementName(String theConfigFileType)
    {
        if (!getConfigFileTypes().contains(theConfigFileType))
        {
            throw new IllegalArgumentException("Invalid recordtype received: " + theConfigFileType);
        }
        return theConfigFileType.toLowerCase().substring(0, theConfigFileType.length()-1);
    }

}
