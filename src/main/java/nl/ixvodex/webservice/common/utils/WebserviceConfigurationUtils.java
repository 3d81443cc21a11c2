package nl.ixvodex.webservice.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IOUtils;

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

	/**
	 * Writes the root config files (property files) of the configuration into the region dir when
	 * one of them differs from the file there; true when files were written (as the JDBC server
	 * updates its root config).
	 */
	public static boolean updatePropertyFiles(ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles, File regionDir) throws DataStoreException {
		RootConfigUpdater updater = new RootConfigUpdater(rootConfigFiles, regionDir);
		if (updater.isEveryFileUpToDate()) return false;
		updater.updateFiles();
		return true;
	}

	/**
	 * Writes the active root config file of that name (e.g. the client config named by the
	 * environment) from the database into the region dir, as the startup shortcuts download theirs.
	 * Not uploaded: IOException.
	 */
	public static void downloadRootConfig(String fileName, ExtendedDataSource dataSource, File regionDir) throws Exception {
		Map<String, CompoundKey<String, String>> activeRootConfigFiles = RootConfigUtils.getActiveRootConfigFiles(dataSource);
		CompoundKey<String, String> key = activeRootConfigFiles.get(fileName.toUpperCase());
		if (key == null) throw new IOException("Root config file " + fileName + " is not uploaded in the database");
		byte[] bytes = RootConfigUtils.downloadRootConfigFile(dataSource, key, IOUtils::readBytes);
		Files.write(new File(regionDir, key.getKey0()).toPath(), bytes);
	}
}
