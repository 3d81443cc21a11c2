package nl.ixvodex.webservice.common.utils;

/**
 * The configuration files of the web services.
 */
public final class WebserviceConfigurationUtils {

	private WebserviceConfigurationUtils() {
	}

	/**
	 * The name of the web services configuration file as the region's configuration names its
	 * files: without the .xml extension ("WebServices.xml" gives "WebServices"); null stays null.
	 */
	public static String getPlainWebServicesConfigFileName(String webServicesConfigFileName) {
		if (webServicesConfigFileName == null) return null;
		if (webServicesConfigFileName.toLowerCase().endsWith(".xml")) return webServicesConfigFileName.substring(0, webServicesConfigFileName.length() - 4);
		return webServicesConfigFileName;
	}
}
