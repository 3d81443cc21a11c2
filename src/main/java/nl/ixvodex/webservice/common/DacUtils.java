package nl.ixvodex.webservice.common;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;

/**
 * Data access of the web services: the keys of their properties and the conversions (id map,
 * unit and flag conversions) that a property names in the region configuration.
 */
public final class DacUtils {

	/**
	 * Keys of the web service properties; the key is the constant's name.
	 */
	public enum ConfigProperties {
		DATE_FORMAT,
		TIME_ZONE,
		TIME_ZONE_ID,
		TIME_STEP,
		MISSING_VALUE,
		ENABLE_PERMISSIONS,
		PERMISSIONS_DEFAULT_USER,
		READONLY_MODE,
		EXPORT_IDMAP_ID,
		EXPORT_UNITCONVERSION_ID,
		EXPORT_FLAGCONVERSION_ID,
		IMPORT_IDMAP_ID,
		IMPORT_UNITCONVERSION_ID,
		UPDATE_FREQUENCY_ARCHIVE_SYNCHRONIZER,
		WEB_OPERATOR_CLIENT_CONFIGURATION
	}

	/**
	 * What a user wants to do with the time series of a filter.
	 */
	public enum PermissionType {
		VIEW,
		EDIT
	}

	private DacUtils() {
	}

	/**
	 * The active id map of the id; no id (property not set) gives null, i.e. ids are not mapped.
	 * An unknown id is logged by the configuration and also gives null.
	 */
	public static IdMap getIdMap(DataStore dataStore, String idMapId) {
		if (idMapId == null) return null;
		return dataStore.getConfig().getDefaultIdMap(idMapId);
	}

	/**
	 * Like getIdMap for unit conversions: null means units are not converted.
	 */
	public static UnitConversions getUnitConversions(DataStore dataStore, String unitConversionsId) {
		if (unitConversionsId == null) return null;
		return dataStore.getConfig().getDefaultUnitConversions(unitConversionsId);
	}

	/**
	 * Like getIdMap for flag conversions: null means flags are not converted.
	 */
	public static FlagConversions getFlagConversions(DataStore dataStore, String flagConversionsId) {
		if (flagConversionsId == null) return null;
		return dataStore.getConfig().getDefaultFlagConversions(flagConversionsId);
	}

	/**
	 * True when the region's active web services configuration file of the name changed after
	 * the check time (Long.MIN_VALUE: never read, so any existing file counts as changed); false
	 * when the region has no such file.
	 */
	public static boolean isWebServiceSysteConfigUpdated(DataStore dataStore, String webServicesConfigFileName, long checkTime) {
		ConfigFile configFile = dataStore.getConfig().getPiServiceConfigFiles().getDefaults().get(webServicesConfigFileName);
		if (configFile == null) return false;
		return checkTime == Long.MIN_VALUE || configFile.getModifiedTime() > checkTime;
	}
}
