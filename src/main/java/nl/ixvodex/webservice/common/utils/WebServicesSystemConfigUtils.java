package nl.ixvodex.webservice.common.utils;

import java.util.Properties;

import nl.ixvodex.fews.castor.WebServicesComplexType;
import nl.ixvodex.fews.castor.WebServicesGeneralComplexType;
import nl.ixvodex.fews.castor.WebServicesPermissionsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.webservice.common.DacUtils.ConfigProperties;

/**
 * The web services configuration (PiServiceConfigFiles/WebServices.xml) as the service
 * properties that the FewsPiService.properties file used to hold.
 */
public final class WebServicesSystemConfigUtils {

	private WebServicesSystemConfigUtils() {
	}

	/**
	 * The properties of the general section: id map, unit and flag conversions of export and
	 * import, missing value, read-only mode and permissions (enabled, default user). What the file
	 * leaves out is not set.
	 */
	public static Properties loadWebServicesSystemConfigFile(WebServicesComplexType webServicesComplexType, ConfigFile configFile) {
		Properties res = new Properties();
		WebServicesGeneralComplexType general = webServicesComplexType.getGeneral();
		if (general == null) return res;
		put(res, ConfigProperties.EXPORT_IDMAP_ID, general.getExportIdmapId());
		put(res, ConfigProperties.EXPORT_UNITCONVERSION_ID, general.getExportUnitConversionId());
		put(res, ConfigProperties.EXPORT_FLAGCONVERSION_ID, general.getExportFlagConversionId());
		put(res, ConfigProperties.IMPORT_IDMAP_ID, general.getImportIdmapId());
		put(res, ConfigProperties.IMPORT_UNITCONVERSION_ID, general.getImportUnitConversionId());
		put(res, ConfigProperties.MISSING_VALUE, general.getMissingValue());
		res.setProperty(ConfigProperties.READONLY_MODE.name(), Boolean.toString(general.getReadonlyMode()));
		WebServicesPermissionsComplexType permissions = general.getPermissions();
		if (permissions != null) {
			res.setProperty(ConfigProperties.ENABLE_PERMISSIONS.name(), Boolean.toString(permissions.getEnablePermissions()));
			put(res, ConfigProperties.PERMISSIONS_DEFAULT_USER, permissions.getDefaultUser());
		}
		return res;
	}

	private static void put(Properties properties, ConfigProperties key, String value) {
		if (value != null) properties.setProperty(key.name(), value);
	}
}
