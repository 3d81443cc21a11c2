/*
 * Walks an import folder tree and treats each metaData.xml file as one archived run, reading it
 * with a reader picked by the import kind fixed in the constructor (simulated, observed as
 * EXTERNAL_HISTORICAL, or external forecast). For each run it asks the TaskRunDescriptorProvider
 * for a task run descriptor, then imports the run's netCDF files into the DataStore through a
 * NetcdfArchiveFileImporter that uses the optional id map. Simulated runs then also get modifiers
 * and warm states imported. A failure in one run is logged and the walk goes on. Afterwards the
 * folder may be cleaned, and the provider is disposed if it is Disposable.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaData;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataReader;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.archive.util.metadata.observed.MetaDataReader;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.fews.castor.ImportExternalForecastComplexType;
import nl.ixvodex.fews.castor.ImportObservedComplexType;
import nl.ixvodex.fews.castor.ImportSimulatedComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.externaldatasource.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;
import nl.ixvodex.netcdf.NetcdfTimeSeriesParser;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportArchive implements ArchiveImporter {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Stays null unless a time series set id map is configured, and getIdMap can also return null;
	 * the value is handed to the importer either way.
	 */
	private IdMap idMap = null;
	private final DataStore dataStore;
	private final RegionConfig regionConfig;
	private final File importFolder;
	private final TaskRunDescriptorProvider taskRunDescriptorProvider;
	private boolean clearArchiveImportDirectories = false;
	private final ArchiveImportType archiveImportType;
	private boolean importModifiers = true;
	private boolean importStatesOnly = false;
	/**
	 * Stays NONE except in the simulated-config constructor, so states are imported only for runs
	 * built from an ImportSimulatedComplexType.
	 */
	private StatesArchiveImporter statesImporter = StatesArchiveImporter.NONE;

	/**
	 * Looks the name up among the active id map config files; a missing file or a failure while
	 * building the map is logged and gives null rather than an exception, so construction goes on
	 * and the import runs without an id map.
	 */
	private static IdMap getIdMap(String idMapName, Config config, RegionConfig regionConfig) {
		final ConfigFile idMapFile = config.getDefaultConfigFiles().getActiveIdMapFiles().get(idMapName);
		if (idMapFile == null) {
			log.error("DataStore.Error: Cannot find id map config file for " + idMapName);
			return null;
		}
		try {
			return IdMapFactory.createFromConfigFile(idMapFile, regionConfig, false, Long.MAX_VALUE);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Simulated kind with no id map and a NONE states importer, so no states are imported and
	 * importStatesOnly stays false.
	 */
	public ImportArchive(File importFolder, DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptorProvider taskRunDescriptorProvider, boolean clearArchiveImportDirectories) {
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.importFolder = importFolder;
		this.taskRunDescriptorProvider = taskRunDescriptorProvider;
		this.archiveImportType = ArchiveImportType.SIMULATED;
		this.clearArchiveImportDirectories = clearArchiveImportDirectories;
	}

	ImportArchive(ImportSimulatedComplexType complexType, DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptorProvider taskRunDescriptorProvider, boolean clearArchiveImportDirectories, boolean importStatesOnly) {
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		// A relative folder from the config is resolved against the current working directory.
		File importFolder = new File(complexType.getImportFolder());
		if (!importFolder.isAbsolute())
			importFolder = FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), importFolder.getPath());

		if (complexType.getTimeSeriesSetIdMap() != null) {
			this.idMap = getIdMap(complexType.getTimeSeriesSetIdMap(), dataStore.getConfig(), regionConfig);
		}
		this.importStatesOnly = importStatesOnly;
		this.importFolder = importFolder;
		this.taskRunDescriptorProvider = taskRunDescriptorProvider;
		this.archiveImportType = ArchiveImportType.SIMULATED;
		this.clearArchiveImportDirectories = clearArchiveImportDirectories;
		this.statesImporter = new StatesArchiveImporter(dataStore, regionConfig);
	}

	ImportArchive(ImportObservedComplexType complexType, DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptorProvider taskRunDescriptorProvider, boolean clearArchiveImportDirectories) {
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.taskRunDescriptorProvider = taskRunDescriptorProvider;
		File importFolder = new File(complexType.getImportFolder());
		if (!importFolder.isAbsolute())
			importFolder = FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), importFolder.getPath());
		if (complexType.getTimeSeriesSetIdMap() != null) {
			this.idMap = getIdMap(complexType.getTimeSeriesSetIdMap(), dataStore.getConfig(), regionConfig);
		}
		this.importFolder = importFolder;
		this.clearArchiveImportDirectories = clearArchiveImportDirectories;
		this.archiveImportType = ArchiveImportType.EXTERNAL_HISTORICAL;
	}

	ImportArchive(ImportExternalForecastComplexType complexType, DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptorProvider taskRunDescriptorProvider, boolean clearArchiveImportDirectories) {
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.taskRunDescriptorProvider = taskRunDescriptorProvider;
		File importFolder = new File(complexType.getImportFolder());
		if (!importFolder.isAbsolute())
			importFolder = FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), importFolder.getPath());
		if (complexType.getTimeSeriesSetIdMap() != null) {
			this.idMap = getIdMap(complexType.getTimeSeriesSetIdMap(), dataStore.getConfig(), regionConfig);
		}
		this.importFolder = importFolder;
		this.clearArchiveImportDirectories = clearArchiveImportDirectories;
		this.archiveImportType = ArchiveImportType.EXTERNAL_FORECAST;
	}

	/**
	 * If the folder is missing this returns at once, so the folder is not cleaned and the provider
	 * is not disposed.
	 */
	public void importArchive() throws Exception {
		if (!importFolder.exists()) {
			log.error("Import folder " + importFolder.getAbsolutePath() + " does not exists!");
			return;
		}
		Files.walkFileTree(importFolder.toPath(), new SimpleFileVisitor<>() {
			@Override
			public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
				File file = path.toFile();
				// The name match ignores case, so METADATA.xml also counts; any other file is
				// ignored. Exceptions are caught here for each file, so one bad run does not stop
				// the walk.
				if (file.getName().equalsIgnoreCase("metaData.xml"))
					try {
						importData(file);
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
				return FileVisitResult.CONTINUE;
			}
		});
		// Cleaning runs even when some runs failed, because those failures were only logged.
		if (clearArchiveImportDirectories) {
			FileUtils.cleanDir(importFolder);
		}

		if (taskRunDescriptorProvider instanceof Disposable)
			((Disposable) taskRunDescriptorProvider).dispose();
	}

	public void importData(File metaDataFile) throws Exception {
		log.info(createImportTypeDescription(archiveImportType, importStatesOnly) + ",  metaData.xml file found: " + metaDataFile.getAbsolutePath());

		File runInfoFile = new File(metaDataFile.getParentFile(), "runInfo.xml");
		// For observed and external forecast imports, a run folder that also holds runInfo.xml is
		// skipped. Simulated imports pass runInfo.xml to the provider instead.
		if (archiveImportType != ArchiveImportType.SIMULATED && runInfoFile.exists()) // external forecasts and/or observed data
			return;
		// The states-only path asks for no task run descriptor and imports no netCDF data.
		if (importStatesOnly) {
			MetaData metaData =  readMetaDataFile(metaDataFile);
			statesImporter.importArchive(metaData, metaDataFile.getParentFile());
			return;
		}

		TaskRunDescriptor taskRunDescriptor = taskRunDescriptorProvider.provideTaskRunDescriptor(runInfoFile, metaDataFile);
		// A null or NONE descriptor means the provider declined this run.
		if (taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE) {
			log.info( "This forecast already exists, the import will be skipped");
			return;
		}
		// Archive import mode is entered only when the descriptor is not already running. The
		// finally block leaves the mode only in that case, so a descriptor that was already
		// running keeps its state.
		boolean openTaskRunDescriptor = !taskRunDescriptor.isRunning();
		if (openTaskRunDescriptor) {
			taskRunDescriptor.setToArchiveImportMode();
			assert taskRunDescriptor.isRunning();
		}
		try {
			NetcdfArchiveFileImporter importer = new NetcdfArchiveFileImporter(dataStore, taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor.getTime0(), false, regionConfig);
			importer.setIdMap(idMap);
			MetaData metaData =  readMetaDataFile(metaDataFile);
			importNetcdfDataSet(metaDataFile.getParentFile(), metaData, importer);
			// Returning here still runs the finally block below. Modifiers and states are handled
			// only for simulated runs.
			if (archiveImportType != ArchiveImportType.SIMULATED)
				return;
			File modifiersFolder = new File(metaDataFile.getParentFile(), "modifiers");

			importModifiers(modifiersFolder, taskRunDescriptor);
			if (statesImporter != StatesArchiveImporter.NONE) {
				statesImporter.importArchive(metaData, metaDataFile.getParentFile());
			}

		} finally {
			if (openTaskRunDescriptor) {
				taskRunDescriptor.exitArchiveImportMode();
				assert !taskRunDescriptor.isRunning();
			}
			// Called on every exit from the try block, including after an exception.
			taskRunDescriptor.markPropertiesSummaryAvailable(-1);
		}
	}

	/**
	 * Modifiers are imported only for SO-type activities, and only when the run folder has a
	 * modifiers subfolder.
	 */
	private void importModifiers(File modifiersFolder, TaskRunDescriptor td) throws IOException, DataStoreException {
		if (td.getSystemActivityDescriptor().getType() == SystemActivityType.SO) {
			if (modifiersFolder.exists()) {
				ImportModifiers importModifiers = new ImportModifiers(dataStore, regionConfig);
				importModifiers.importModifiersFromFolder(modifiersFolder, td);
			}
		}
	}

	/**
	 * Null metadata, or metadata that is not NetcdfMetaData, imports nothing without logging. Each
	 * listed entry's URL is resolved against the run folder, and entries whose file is missing are
	 * skipped without a log line.
	 */
	private static void importNetcdfDataSet(File archiveRunFolder, MetaData metaData, NetcdfArchiveFileImporter importer) throws Exception {

		if (metaData == null) {
			return;
		}

		if (!(metaData instanceof NetcdfMetaData)) {
			return;
		}
		NetcdfMetaData netcdfMetaData = (NetcdfMetaData) metaData;
		// Holds the files already imported, so the extra pass below does not import them twice;
		// File equality compares abstract paths.
		Set<File> imported = new HashSet<>();

		for (int i = 0; i < netcdfMetaData.netcdfFileCount(); i++) {
			NetcdfContent netcdf = netcdfMetaData.getNetcdf(i);
			File netcdfFile = new File(archiveRunFolder, netcdf.getUrl());
			if (netcdfFile.exists()) {
				log.info("starting archive import for netcdf file:" + netcdfFile.getAbsolutePath());
				importer.importNetcdfFile(netcdfFile, getNetcdfTimeSeriesParser(netcdf));
				imported.add(netcdfFile);
			}

		}
		// External forecasts also pick up any other .nc file (extension matched
		// case-insensitively) sitting directly in the run folder, not in subfolders. These are
		// parsed with the parser chosen for the first listed netCDF entry.
		if (metaData instanceof ExternalForecastMetaData) {
			//Make sure all possible netCDF files are imported.
			File[] files = archiveRunFolder.listFiles();
			// An empty or unlistable folder returns before the final success log line.
			if (files == null || files.length == 0) {
				return;
			}
			for (File file : files) {
				if (imported.contains(file)) {
					continue;
				}
				if (!file.isFile() || !file.getName().toLowerCase(Locale.ROOT).endsWith(".nc")) {
					continue;
				}
				log.info("starting archive import for netcdf file:" + file.getAbsolutePath());
				importer.importNetcdfFile(file, getNetcdfTimeSeriesParser(netcdfMetaData.getNetcdf(0)));
			}
		}
		log.info("All available netcdf-files were successfully imported");
	}

	/**
	 * A GRID value type wins even when domain parameters are present. Domain parameters alone
	 * select the vertical profile parser, and everything else is parsed as plain time series.
	 */
	private static NetcdfTimeSeriesParser getNetcdfTimeSeriesParser(NetcdfContent netcdf) {
		NetcdfTimeSeriesParser netcdfTimeSeriesParser;
		if (netcdf.getValueType() == ValueType.GRID) {
			netcdfTimeSeriesParser = new NetcdfTimeSeriesParser("NETCDF-CF_GRID");
		} else if (netcdf.hasDomainParameters()) {
			netcdfTimeSeriesParser = new NetcdfTimeSeriesParser("NETCDF-CF VERTICAL PROFILE");
		} else {
			netcdfTimeSeriesParser = new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
		}
		return netcdfTimeSeriesParser;
	}


	/**
	 * The reader follows the import kind. EXTERNAL_HISTORICAL, the observed kind, falls through to
	 * the plain MetaDataReader.
	 */
	private MetaData readMetaDataFile(File metaDataFile) throws IOException {
		MetaData metaData;
		if (archiveImportType == ArchiveImportType.SIMULATED) {
			metaData = SimulationMetaDataReader.readMetaData(metaDataFile);
		} else if (archiveImportType == ArchiveImportType.EXTERNAL_FORECAST) {
			metaData = ExternalForecastMetaDataReader.readMetaData(metaDataFile);
		} else {
			metaData = MetaDataReader.readMetaData(metaDataFile);
		}
		return metaData;
	}

	/**
	 * Builds only the log prefix. The states/forecast distinction applies to the simulated kind
	 * alone.
	 */
	private static String createImportTypeDescription(ArchiveImportType type, boolean importStatesOnly) {
		if (type == ArchiveImportType.EXTERNAL_HISTORICAL) {
			return "importObserved";
		} else if (type == ArchiveImportType.EXTERNAL_FORECAST) {
			return "importExternalForecast";
		} else {
			if (importStatesOnly) {
				return "importSimulated (states)";
			}
			return "importSimulated (forecast)";
		}

	}

}
