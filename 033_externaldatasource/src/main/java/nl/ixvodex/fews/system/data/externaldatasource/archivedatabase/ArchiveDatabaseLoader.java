/*
 * Creates and caches one archive database plugin instance, loaded by reflection from a configured
 * class and static factory method, through a class loader over a plugin directory when one is
 * configured. load builds the instance once, gives it the URL and credentials, and keeps it in a
 * static field, so later calls return the same object whatever settings they pass. unloadPlugin
 * clears that field so the next load builds anew. The two reader methods go through load, take a
 * reader from the database and attach the given header provider before returning it.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.system.data.config.system.ArchiveDatabaseSettings;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.BinDirClassLoader;

public class ArchiveDatabaseLoader {

	/**
	 * Shared by every load call; null means nothing is loaded yet or the plugin was unloaded.
	 */
	private static ArchiveDatabase<FewsTimeSeriesHeader> loadedArchiveDatabase = null;

	private ArchiveDatabaseLoader() {
	}

	/**
	 * Only drops the cached reference, so the next load repeats class loading and connection
	 * setup.
	 */
	public static void unloadPlugin() {
		loadedArchiveDatabase = null;
	}

	public static ArchiveDatabaseTimeSeriesReader loadSeamlessIntegrationReader(final ArchiveDatabaseSettings archiveSystemConfig,
																				final ClassLoader defaultClassLoader,
																				final HeaderProvider headerProvider) throws Exception {
		final ArchiveDatabaseTimeSeriesReader archiveDataBaseTimeSeriesReader =
			load(archiveSystemConfig, defaultClassLoader).getArchiveDataBaseTimeSeriesReader();
		archiveDataBaseTimeSeriesReader.setHeaderProvider(headerProvider);
		return archiveDataBaseTimeSeriesReader;
	}

	public static ArchiveDatabaseGuiDataReader loadArchiveGuiDataReader(final ArchiveDatabaseSettings archiveSystemConfig,
																		final ClassLoader defaultClassLoader,
																		final HeaderProvider headerProvider) throws Exception {
		final ArchiveDatabaseGuiDataReader archiveDatabaseGuiDataReader =
  			load(archiveSystemConfig, defaultClassLoader).getArchiveDatabaseGuiDataReader();
		archiveDatabaseGuiDataReader.setHeaderProvider(headerProvider);
		return archiveDatabaseGuiDataReader;
	}

	public static ArchiveDatabase<FewsTimeSeriesHeader> load(final ArchiveDatabaseSettings archiveSystemConfig,
															  final ClassLoader defaultClassLoader) throws Exception {
		// Once an instance is cached, the settings and class loader passed on later calls are
		// ignored.
		if (loadedArchiveDatabase != null)
			return loadedArchiveDatabase;
		// Without a plugin directory, the caller's class loader must already see the plugin class.
		final ClassLoader classLoader = archiveSystemConfig.pluginDirectory() == null
			? defaultClassLoader
			: getClassLoader(archiveSystemConfig.pluginDirectory(), defaultClassLoader);
		final ArchiveDatabase<FewsTimeSeriesHeader> database = loadPluginClass(classLoader,
			archiveSystemConfig.pluginClass(), archiveSystemConfig.factoryMethod());
		// Connection settings are applied before caching, so a cached instance always has them.
		insertConnectionSettings(archiveSystemConfig, database);
		loadedArchiveDatabase = database; // class loaded
		return database;
	}

	private static ClassLoader getClassLoader(final String pluginDirectoryName, final ClassLoader classLoader) throws Exception {
		try {
			return BinDirClassLoader.get(new File(pluginDirectoryName), null, classLoader,
				"org.apache.log4j", "org.apache.logging.log4j", "com.sun.jna", "nl.ixvodex", "ucar");
		} catch (IOException e) {
			// The IOException from building the loader is rewrapped with the directory name.
			throw new Exception(String.format(
				"IO error when trying to load plugin class from bin dir %s", pluginDirectoryName), e);
		}
	}

	private static ArchiveDatabase<FewsTimeSeriesHeader> loadPluginClass(final ClassLoader classLoader,
																		 final String pluginClassName,
																		 final String pluginFactoryMethodName) throws Exception {
		try {
			// The factory method must be public, take no arguments and be static, since it is
			// invoked with a null target. A result that is not an ArchiveDatabase fails the cast
			// inside the try and is reported like any other failure.
			return (ArchiveDatabase<FewsTimeSeriesHeader>) classLoader
				.loadClass(pluginClassName)
				.getMethod(pluginFactoryMethodName)
				.invoke(null);
		}
		catch (final Exception e) {
			throw new Exception(String.format(
				"An error was thrown when trying to load %s with method %s",
				pluginClassName, pluginFactoryMethodName), e);
		}
	}

	private static void insertConnectionSettings(final ArchiveDatabaseSettings archiveSystemConfig,
												 final ArchiveDatabase<FewsTimeSeriesHeader> archiveDatabase) {
		archiveDatabase.setArchiveDatabaseUrl(archiveSystemConfig.archiveDatabaseURL());
		archiveDatabase.setUserNamePassword(archiveSystemConfig.userName(), archiveSystemConfig.password());
	}
}
