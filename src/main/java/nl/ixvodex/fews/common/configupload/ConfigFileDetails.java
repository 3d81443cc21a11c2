/*
 * Holds the fixed lookup tables for configuration record types and a loader for
 * configuration-management groups. Each record type string is also its table name. Static maps
 * keyed by it give the sub-directory name, the id column name and whether the content is stored as
 * binary or character data, and a reverse map turns a directory name back into a table name. The
 * maps are built once in the static initializer and reached only through static methods, so every
 * caller shares the same read-only data and no instance can be created from outside. Lookups for
 * an unknown type throw IllegalArgumentException, except the directory-to-table lookup, which
 * returns null. initConfigManagementSettings separately unmarshals an XML document with Castor
 * into a list of ConfigGroup objects.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ConfigChildTypeComplexType;
import nl.ixvodex.fews.castor.ConfigGroupComplexType;
import nl.ixvodex.fews.castor.ConfigurationManagementComplexType;
import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.util.TextUtils;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public final class ConfigFileDetails
{
	/**
	 * Every record type this class accepts, 22 in all; getTableName and getDirectoryName reject
	 * any string not in it, and getConfigFileTypes hands out this same read-only set.
	 */
	@SuppressWarnings("SpellCheckingInspection")
    private static final Set<String> CONFIG_FILE_TYPES;
    /**
     * Maps each record type to LOBTYPE_BIN or LOBTYPE_CHAR; all 22 types have an entry, so
     * getLobType only throws for strings outside CONFIG_FILE_TYPES.
     */
    private static final Map<String, Integer> FILE_TYPES;

    /**
     * Record type to sub-directory name; EVENT_ACTIONS has no entry, so this map holds 21 types.
     */
    private static final Map<String, String> CONFIG_DIRECTORY_NAMES;
    /**
     * Inverse of CONFIG_DIRECTORY_NAMES; the two must be edited together, or a directory will not
     * resolve back to its table.
     */
    private static final Map<String, String> CONFIG_DIRECTORY_NAMES_TO_TABLE_NAMES;
    /**
     * Record type to id column name; several types share configTypeId or moduleInstanceId, so this
     * map cannot be inverted.
     */
    private static final Map<String, String> ID_NAMES_MAP;

	/**
	 * Each constant is at once a record type and its table name, since getTableName returns its
	 * argument unchanged.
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
     * LOB kinds stored in FILE_TYPES; getDataColumnName picks the blob column for LOBTYPE_BIN and
     * configXml for anything else.
     */
    public static final int LOBTYPE_BIN = 0;
    public static final int LOBTYPE_CHAR = 1;

    /**
     * Fills each collection in a local variable and then wraps it unmodifiable, so the static
     * fields are read-only and writes through them throw UnsupportedOperationException.
     */
    static
    {
		Set<String> configTypes = new HashSet<String>();
		configTypes.add(SYSTEM_CONFIGURATION);
		configTypes.add(WORKFLOW_FILE);
		configTypes.add(MODULE_CONFIGURATION);
		configTypes.add(MODULE_DATASET);
		configTypes.add(EVENT_ACTIONS);
		configTypes.add(REGION_CONFIGURATION);
		configTypes.add(DISPLAY_CONFIGURATION);
		configTypes.add(FLAG_CONVERSIONS);
		configTypes.add(ID_MAPS);
		configTypes.add(UNIT_CONVERSIONS);
		configTypes.add(CORR_EV_SETS);
		configTypes.add(CORR_TR_TIMES);
		configTypes.add(MODULE_PARAMS);
		configTypes.add(REPORT_TEMPLATES);
		configTypes.add(MAP_LAYERS);
		configTypes.add(ICONS);
		configTypes.add(REPORT_IMAGES);
		configTypes.add(ROOT_CONFIG);
		configTypes.add(PISERVICE_CONFIG);
		configTypes.add(WEB_RESOURCES);
		configTypes.add(COEFFICIENT_SETS);
		configTypes.add(COLD_STATES);

        CONFIG_FILE_TYPES = Collections.unmodifiableSet(configTypes);

		final Map<String, Integer> map = new HashMap<String, Integer>();
		map.put(MODULE_DATASET, LOBTYPE_BIN);
		map.put(MAP_LAYERS, LOBTYPE_BIN);
		map.put(ICONS, LOBTYPE_BIN);
		map.put(REPORT_IMAGES, LOBTYPE_BIN);
		map.put(ROOT_CONFIG, LOBTYPE_BIN);
		map.put(WEB_RESOURCES, LOBTYPE_BIN);
		map.put(COLD_STATES, LOBTYPE_BIN);

		map.put(SYSTEM_CONFIGURATION, LOBTYPE_CHAR);
		map.put(WORKFLOW_FILE, LOBTYPE_CHAR);
		map.put(MODULE_CONFIGURATION, LOBTYPE_CHAR);
		map.put(EVENT_ACTIONS, LOBTYPE_CHAR);
		map.put(REGION_CONFIGURATION, LOBTYPE_CHAR);
		map.put(DISPLAY_CONFIGURATION, LOBTYPE_CHAR);
		map.put(FLAG_CONVERSIONS, LOBTYPE_CHAR);
		map.put(ID_MAPS, LOBTYPE_CHAR);
		map.put(UNIT_CONVERSIONS, LOBTYPE_CHAR);
		map.put(REPORT_TEMPLATES, LOBTYPE_CHAR);
		map.put(CORR_EV_SETS, LOBTYPE_CHAR);
		map.put(CORR_TR_TIMES, LOBTYPE_CHAR);
		map.put(MODULE_PARAMS, LOBTYPE_CHAR);
		map.put(PISERVICE_CONFIG, LOBTYPE_CHAR);
		map.put(COEFFICIENT_SETS, LOBTYPE_CHAR);

		FILE_TYPES = Collections.unmodifiableMap(map);

		// key is the table name
		final Map<String, String> configDirectoryNames = new HashMap<String, String>();
		// Directory names often differ from table names, e.g. CORR_TR_TIMES maps to
		// TravelTimesFiles rather than CorrelationTravelTimesFiles.
		configDirectoryNames.put(CORR_EV_SETS, "CorrelationEventSetsFiles");
		configDirectoryNames.put(COEFFICIENT_SETS, "CoefficientSetsFiles");
		configDirectoryNames.put(CORR_TR_TIMES, "TravelTimesFiles");
		configDirectoryNames.put(DISPLAY_CONFIGURATION, "DisplayConfigFiles");
		configDirectoryNames.put(FLAG_CONVERSIONS, "FlagConversionsFiles");
		configDirectoryNames.put(ICONS, "IconFiles");
		configDirectoryNames.put(ID_MAPS, "IdMapFiles");
		configDirectoryNames.put(MAP_LAYERS, "MapLayerFiles");
		configDirectoryNames.put(MODULE_CONFIGURATION, "ModuleConfigFiles");
		configDirectoryNames.put(MODULE_DATASET, "ModuleDataSetFiles");
		configDirectoryNames.put(MODULE_PARAMS, "ModuleParFiles");
        configDirectoryNames.put(WEB_RESOURCES, "WebResourceFiles");
        configDirectoryNames.put(PISERVICE_CONFIG, "PiServiceConfigFiles");
        configDirectoryNames.put(REGION_CONFIGURATION, "RegionConfigFiles");
		configDirectoryNames.put(REPORT_IMAGES, "ReportImageFiles");
		configDirectoryNames.put(REPORT_TEMPLATES, "ReportTemplateFiles");
        // Here, and for WORKFLOW_FILE and COLD_STATES, the directory name equals the table name.
        configDirectoryNames.put(ROOT_CONFIG, "RootConfigFiles");
		configDirectoryNames.put(SYSTEM_CONFIGURATION, "SystemConfigFiles");
		configDirectoryNames.put(UNIT_CONVERSIONS, "UnitConversionsFiles");
		configDirectoryNames.put(WORKFLOW_FILE, "WorkflowFiles");
        configDirectoryNames.put(COLD_STATES, "ColdStates");

		CONFIG_DIRECTORY_NAMES = Collections.unmodifiableMap(configDirectoryNames);

		// key is the directory name
		final Map<String, String> configDirectoryNamesToTableNames = new HashMap<String, String>();
		// Each entry mirrors one above with key and value swapped, e.g. TravelTimesFiles resolves
		// to CorrelationTravelTimes.
		configDirectoryNamesToTableNames.put("CorrelationEventSetsFiles", CORR_EV_SETS);
		configDirectoryNamesToTableNames.put("CoefficientSetsFiles", COEFFICIENT_SETS);
		configDirectoryNamesToTableNames.put("TravelTimesFiles", CORR_TR_TIMES);
		configDirectoryNamesToTableNames.put("DisplayConfigFiles", DISPLAY_CONFIGURATION);
		configDirectoryNamesToTableNames.put("FlagConversionsFiles", FLAG_CONVERSIONS);
		configDirectoryNamesToTableNames.put("IconFiles", ICONS);
		configDirectoryNamesToTableNames.put("IdMapFiles", ID_MAPS);
		configDirectoryNamesToTableNames.put("MapLayerFiles", MAP_LAYERS);
		configDirectoryNamesToTableNames.put("ModuleConfigFiles", MODULE_CONFIGURATION);
		configDirectoryNamesToTableNames.put("ModuleDataSetFiles", MODULE_DATASET);
		configDirectoryNamesToTableNames.put("ModuleParFiles", MODULE_PARAMS);
        configDirectoryNamesToTableNames.put("WebResourceFiles", WEB_RESOURCES);
        configDirectoryNamesToTableNames.put("PiServiceConfigFiles", PISERVICE_CONFIG);
        configDirectoryNamesToTableNames.put("RegionConfigFiles", REGION_CONFIGURATION);
		configDirectoryNamesToTableNames.put("ReportImageFiles", REPORT_IMAGES);
		configDirectoryNamesToTableNames.put("ReportTemplateFiles", REPORT_TEMPLATES);
        configDirectoryNamesToTableNames.put("RootConfigFiles", ROOT_CONFIG);
		configDirectoryNamesToTableNames.put("SystemConfigFiles", SYSTEM_CONFIGURATION);
		configDirectoryNamesToTableNames.put("UnitConversionsFiles", UNIT_CONVERSIONS);
		configDirectoryNamesToTableNames.put("WorkflowFiles", WORKFLOW_FILE);
        configDirectoryNamesToTableNames.put("ColdStates", COLD_STATES);

		CONFIG_DIRECTORY_NAMES_TO_TABLE_NAMES = Collections.unmodifiableMap(configDirectoryNamesToTableNames);

		final Map<String, String> idMaps = new HashMap<String, String>();
		idMaps.put(SYSTEM_CONFIGURATION, "configTypeId");
		idMaps.put(WORKFLOW_FILE, "workflowId");
		idMaps.put(MODULE_CONFIGURATION, "moduleInstanceId");
		idMaps.put(MODULE_DATASET, "moduleInstanceId");
		idMaps.put(EVENT_ACTIONS, "actionId");
		idMaps.put(REGION_CONFIGURATION, "configTypeId");
		idMaps.put(DISPLAY_CONFIGURATION, "configTypeId");
		idMaps.put(FLAG_CONVERSIONS, "flagConversionId");
		idMaps.put(ID_MAPS, "idMapId");
		idMaps.put(UNIT_CONVERSIONS, "unitConversionId");
		idMaps.put(REPORT_TEMPLATES, "configTypeId");
		idMaps.put(CORR_EV_SETS, "eventSetsId");
		idMaps.put(CORR_TR_TIMES, "travelTimesId");
		idMaps.put(MODULE_PARAMS, "moduleParameterId");
		idMaps.put(MAP_LAYERS, "mapLayerId");
		idMaps.put(ICONS, "iconId");
		idMaps.put(REPORT_IMAGES, "reportImageId");
		idMaps.put(ROOT_CONFIG, "rootConfigFileId");
        idMaps.put(PISERVICE_CONFIG, "clientId");
		// WEB_RESOURCES is identified by a relativePath column rather than an id column.
		idMaps.put(WEB_RESOURCES, "relativePath");
		idMaps.put(COEFFICIENT_SETS, "coefficientSetsId");
        idMaps.put(COLD_STATES, "coldStateId");
		ID_NAMES_MAP = Collections.unmodifiableMap(idMaps);
    }

    private ConfigFileDetails()
    {
    	// Only static members.
	}

	/**
	 * Returns the shared unmodifiable set itself, so callers can test membership but cannot add
	 * types.
	 */
	public static Set<String> getConfigFileTypes()
	{
		return CONFIG_FILE_TYPES;
	}

	/**
	 * Validates recordType against CONFIG_FILE_TYPES and returns it unchanged, because table names
	 * and record types coincide; null or any unlisted string throws IllegalArgumentException.
	 */
	public static String getTableName(final String recordType)
	{
		if(!getConfigFileTypes().contains(recordType))
			throw new IllegalArgumentException("Invalid recordtype received: " + recordType);

		return recordType;
	}

	/**
	 * Validates first, then looks up CONFIG_DIRECTORY_NAMES, e.g. ICONS gives IconFiles; for
	 * EVENT_ACTIONS the check passes but the lookup returns null.
	 */
	public static String getDirectoryName(final String recordType)
	{
		if(!getConfigFileTypes().contains(recordType))
			throw new IllegalArgumentException("Invalid recordtype received: " + recordType);

		return CONFIG_DIRECTORY_NAMES.get(recordType);
	}

	/**
	 * Resolves a directory name to its table name without validation: the key is what
	 * TextUtils.leftFrom returns for '/', or the whole name when that is null, and an unknown
	 * directory returns null instead of throwing.
	 */
	public static String getTableNameFromDirectoryName(final String directoryName)
	{
		return CONFIG_DIRECTORY_NAMES_TO_TABLE_NAMES.get(TextUtils.defaultIfNull(TextUtils.leftFrom(directoryName, '/'), directoryName));
	}

	/**
	 * Unlike getTableName, this checks ID_NAMES_MAP directly; a null from the map, for null or
	 * unknown input, becomes an IllegalArgumentException.
	 */
	public static String getIDName(final String recordType) {
		final String id = ID_NAMES_MAP.get(recordType);
		if (id != null) {
			return id;
		}

		throw new IllegalArgumentException("Unknown record type: " + recordType);
	}

	/**
	 * Delegates to getLobType, so unknown types throw; e.g. ICONS is LOBTYPE_BIN and gives blob,
	 * while ID_MAPS is LOBTYPE_CHAR and gives configXml.
	 */
	public static String getDataColumnName(final String recordType) {
		return getLobType(recordType) == LOBTYPE_BIN ? "blob" : "configXml";
	}

	/**
	 * The stored Integer is unboxed only after the null check, since unboxing a missing entry
	 * would throw NullPointerException instead of the IllegalArgumentException callers get.
	 */
	public static int getLobType(final String recordType) {
		final Integer lobtype = FILE_TYPES.get(recordType);
		if (lobtype != null) {
			return lobtype;
		}

		throw new IllegalArgumentException("Unknown record type: " + recordType);
	}

	/**
	 * Parses a configuration-management XML document and turns each of its config groups, in
	 * document order, into a ConfigGroup; Castor's MarshalException or ValidationException
	 * propagate, and the reader is not closed here, so the caller keeps ownership of it.
	 */
	public static List<ConfigGroup> initConfigManagementSettings(final Reader reader) throws ValidationException, MarshalException {
		final List<ConfigGroup> configGroups;

		// Wraps the reader in a BufferedReader inside a SAX InputSource, the form that Castor's
		// Unmarshaller.unmarshal accepts together with the target class.
		final InputSource source = new InputSource(new BufferedReader(reader));
		final ConfigurationManagementComplexType configManagementComplexType = (ConfigurationManagementComplexType)Unmarshaller.unmarshal(ConfigurationManagementComplexType.class, source);

		final ConfigGroupComplexType[] configGroupArray = configManagementComplexType.getConfigGroup();
		configGroups = new ArrayList<ConfigGroup>();
		// An empty group array yields an empty list rather than null.
		for(int ii = 0; ii < configGroupArray.length; ii++)
		{
			final ConfigGroupComplexType tmpGroup = configGroupArray[ii];
			final String title = tmpGroup.getTitle();
			final String table = tmpGroup.getTableName();
			final String column = tmpGroup.getColumnName();
			final String subDir = tmpGroup.getSubDirectory();
			final DataRelationSimpleType relationType = tmpGroup.getDataRelationType();
			final ConfigFileTypeSimpleType fileType = tmpGroup.getFileType();

			final ConfigChildTypeComplexType[] childTypeArray = tmpGroup.getChildType();
			final boolean configTypeContainsSpace = tmpGroup.getConfigTypeContainsSpace();
			final String[] childTypes = new String[childTypeArray.length];
			for(int jj = 0; jj < childTypeArray.length; jj++)
			{
				// Child type names are lower-cased with the default locale, so any comparison
				// against them needs lower-cased input to match.
				childTypes[jj] = childTypeArray[jj].getName().toLowerCase();
			}
			// A group with no child types gets an empty array, not null.
			configGroups.add(new ConfigGroup(title, table, column, subDir, relationType, fileType, childTypes, configTypeContainsSpace));
		}
		return configGroups;
	}
}
