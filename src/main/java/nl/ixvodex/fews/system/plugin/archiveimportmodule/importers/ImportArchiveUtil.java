/*
 * Imports downloaded archive data into the data store by walking download folders and handing
 * files to importers. importDataForOC runs the three folder imports one after another.
 * importNetcdfDataSet first imports every NetCDF file listed in the metadata. For external
 * forecast metadata it then also imports any other .nc file in the folder. The parser for each
 * file comes from getNetcdfTimeSeriesParser, which chooses it from the listed entry's value type
 * and domain parameters. getIdMap resolves an active id map config file into an IdMap.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaData;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.plugin.dataImport.NetcdfTimeSeriesParser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportArchiveUtil {
	private static final Logger log = LogManager.getLogger();

	private ImportArchiveUtil() {
	}

	/**
	 * Imports the three download folders in a fixed order: observed, then external forecast, then
	 * simulated. Simulated runs get their task run descriptors from a provider built on the
	 * session (the environment's system activity). The other two are attached to the archive integration
	 * descriptor. The folders are those of the download module's metadata types.
	 */
	public static void importDataForOC(final DownloadModule module, final FewsEnvironment environment) throws Exception {
		final File observedFolder = module
				.getDownloadFolder(GeoNetworkMetaDataWrapper.MetaDataType.observed);
		new ImportArchiveObservedData(observedFolder, environment.getDataStore(),
				environment.getRegionConfig(), environment.getDataStore()
						.getRuns().getSystemActivityDescriptors()
						.getArchiveIntegrationDescriptor()).importArchive();

		final File externalForecastFolder = module
				.getDownloadFolder(GeoNetworkMetaDataWrapper.MetaDataType.externalForecast);
		new ImportArchiveExternalForecastData(externalForecastFolder,
				environment.getDataStore(), environment.getRegionConfig(),
				environment.getDataStore().getRuns()
						.getSystemActivityDescriptors()
						.getArchiveIntegrationDescriptor()).importArchive();

		final File simulatedFolder = module
				.getDownloadFolder(GeoNetworkMetaDataWrapper.MetaDataType.simulated);
		// The stand-alone flag from the client type decides whether the provider creates
		// ARCHIVE_IMPORT or ARCHIVE_INTEGRATION task runs.
		final ImportForecastTaskRunDescriptorProvider taskRunDescriptorProvider = new ImportForecastTaskRunDescriptorProvider(environment
				.getSystemActivityDescriptor(), environment.getDataStore(), environment
				.getRegionConfig(), environment.getClientType().isStandAlone());
		new ImportArchive(simulatedFolder, environment.getDataStore(),
				environment.getRegionConfig(), taskRunDescriptorProvider,
				false).importArchive();
	}

	public static void importNetcdfDataSet(File downloadFolder, MetaData metaData, NetcdfArchiveFileImporter netcdfImporter, boolean allowGridReferences) throws Exception {
		// Null metadata and metadata that is not NetCDF metadata import nothing, and no log line
		// is written.
		if (metaData == null) {
			return;
		}
		if (!(metaData instanceof NetcdfMetaData)) {
			return;
		}

		NetcdfMetaData netcdfMetaData = (NetcdfMetaData) metaData;
		// Holds the files imported in the first pass, so that the folder scan for external
		// forecasts does not import them a second time.
		Set<File> importedFiles = new HashSet<File>();
		//import all netcdf file that are listed in the METADATA
		for (int i = 0; i < netcdfMetaData.netcdfFileCount(); i++) {
			NetcdfContent netcdfContent = netcdfMetaData.getNetcdf(i);
			File netcdfFile = new File(downloadFolder, netcdfContent.getUrl());
			// Listed files that are not present in the download folder are skipped without a log
			// line.
			if (netcdfFile.exists()) {
				log.info("starting archive import for netcdf file:" + netcdfFile.getAbsolutePath());
				netcdfImporter.importNetcdfFile(netcdfFile, getNetcdfTimeSeriesParser(netcdfContent, allowGridReferences));
				importedFiles.add(netcdfFile);
			}
		}
		//for external forecast, import all other netcdf files in the download folder
		if (netcdfMetaData instanceof ExternalForecastMetaData) {
			final File[] netcdfFiles = downloadFolder.listFiles();
			// listFiles returns null when the folder is not a directory or cannot be read;
			// returning here also skips the final success log line.
			if (netcdfFiles == null || netcdfFiles.length == 0) {
				return;
			}
			for (File netcdfFile : netcdfFiles) {			
				// The name is lower-cased with Locale.ROOT, so "A.NC" matches as well as "a.nc";
				// directories are excluded by isFile.
				if (!importedFiles.contains(netcdfFile) && netcdfFile.isFile() && netcdfFile.getName().toLowerCase(Locale.ROOT).endsWith(".nc")) {
					log.info("starting archive import for netcdf file:" + netcdfFile.getAbsolutePath());
					// Files that are not listed have no entry of their own, so they are parsed
					// with the parser chosen for the first listed entry.
					netcdfImporter.importNetcdfFile(netcdfFile, getNetcdfTimeSeriesParser(netcdfMetaData.getNetcdf(0), allowGridReferences));
				}
			}			
		}
		log.info("All available netcdf-files were successfully imported");
	}

	/**
	 * A GRID value type gives "NETCDF-CF_GRID_REFERENCES" when allowGridReferences is true and
	 * "NETCDF-CF_GRID" otherwise. Other value types give "NETCDF-CF VERTICAL PROFILE" if domain
	 * parameters are present and "NETCDF-CF_TIMESERIES" if not.
	 */
	private static NetcdfTimeSeriesParser getNetcdfTimeSeriesParser(final NetcdfContent netcdfContent, boolean allowGridReferences) {
		NetcdfTimeSeriesParser netcdfParser;
		if (netcdfContent.getValueType() == ValueType.GRID) {
			netcdfParser = new NetcdfTimeSeriesParser(allowGridReferences ? "NETCDF-CF_GRID_REFERENCES" : "NETCDF-CF_GRID");
		} else {
			if (netcdfContent.hasDomainParameters()) {
				netcdfParser = new NetcdfTimeSeriesParser("NETCDF-CF VERTICAL PROFILE");
			} else {
				netcdfParser = new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
			}
		}
		return netcdfParser;
	}

	/**
	 * Returns null in two cases: no active id map file exists for the id, or the factory throws.
	 * Both cases are logged as errors, so callers must handle a null result.
	 */
	public static IdMap getIdMap(String locationIdMapId, Config config, RegionConfig regionConfig) {
		ConfigFile idMapFile = config.getDefaultConfigFiles().getActiveIdMapFiles().get(locationIdMapId);
		if (idMapFile == null) {
			log.error("DataStore.Error: Cannot find id map config file for " + locationIdMapId);
			return null;
		}
		try {
			return IdMapFactory.createFromConfigFile(idMapFile, regionConfig, false, Long.MAX_VALUE);
		} catch (Exception e) {
			log.error(e);
		}
		return null;
	}
}
