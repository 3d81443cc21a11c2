/*
 * Exposes one file storage per configuration category, plus one storage for cold states, all
 * sharing a single ConfigFileUnmarshaller. The constructor checks the root and cold-state
 * directories, then builds every storage up front, and each getter returns its prebuilt instance.
 * Each category storage is a ConfigFileDir over a subdirectory named after the category. Cold
 * states come from their own directory when one is given, otherwise from a database table when a
 * data source is given, otherwise there are none. close releases only the shared unmarshaller.
 */
package nl.ixvodex.fews.system.data.dirs;

import java.io.File;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileUnmarshaller;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class ConfigDirsStorage implements ConfigStorage {
	private final ConfigFilesStorage systemConfigFilesStorage;
	private final ConfigFilesStorage regionConfigFilesStorage;
	private final ConfigFilesStorage workflowFilesStorage;
	private final ConfigFilesStorage moduleConfigFilesStorage;
	private final ConfigFilesStorage moduleParFilesStorage;
	private final ConfigFilesStorage moduleDataSetFilesStorage;
	private final ConfigFilesStorage displayConfigFilesStorage;
	private final ConfigFilesStorage idMapFilesStorage;
	private final ConfigFilesStorage unitConversionsFilesStorage;
	private final ConfigFilesStorage flagConversionsFilesStorage;
	private final ConfigFilesStorage travelTimesFilesStorage;
	private final ConfigFilesStorage correlationEventSetsFilesStorage;
	private final ConfigFilesStorage coefficientSetsFilesStorage;
	private final ConfigFilesStorage whatIfScenariosFilesStorage;
	private final ConfigFilesStorage reportTemplateFilesStorage;
	private final ConfigFilesStorage reportImageFilesStorage;
	private final ConfigFilesStorage mapLayerFileStorage;
	private final ConfigFilesStorage iconFilesStorage;
	private final ConfigFilesStorage rootConfigFilesStorage;
	private final ConfigFilesStorage piServiceConfigFilesStorage;
	private final ConfigFilesStorage piClientConfigFilesStorage;
	private final ConfigFilesStorage coldStateStorage;
	/**
	 * Created once and handed to every storage, so all categories share the same unmarshaller and
	 * cache directory.
	 */
	private final ConfigFileUnmarshaller configFileUnmarshaller;

	/**
	 * Read by getStorage, which resolves each category subdirectory against it.
	 */
	private File configDir;

	/**
	 * Only the root and the optional cold-state directory are checked here. A missing category
	 * subdirectory goes unnoticed until that storage's getAll throws. A null configDir is a
	 * programming error (IllegalArgumentException), while a missing one is a DataStoreException.
	 */
	public ConfigDirsStorage(ExtendedDataSource dataSource, File configDir, File coldStatesDir, File cacheDir) throws DataStoreException {
		if (configDir == null) throw new IllegalArgumentException("configDir == null");
		if (!configDir.exists()) throw new DataStoreException("Config dir does not exist " + configDir);
		if (coldStatesDir != null && !coldStatesDir.exists()) {
			throw new DataStoreException("ColdStates dir does not exist " + coldStatesDir);
		}

		// Must be assigned before the getStorage calls below, which read it to build each
		// subdirectory path.
		this.configDir = configDir;

		// Must come before the getStorage calls, which pass this instance to every ConfigFileDir.
		configFileUnmarshaller = new ConfigFileUnmarshaller(cacheDir);
		systemConfigFilesStorage = getStorage("SystemConfigFiles", "xml");
		regionConfigFilesStorage = getStorage("RegionConfigFiles", "xml");
		workflowFilesStorage = getStorage("WorkflowFiles", "xml");
		moduleConfigFilesStorage = getStorage("ModuleConfigFiles", "xml");
		moduleParFilesStorage = getStorage("ModuleParFiles", "xml");
		moduleDataSetFilesStorage = getStorage("ModuleDataSetFiles", "zip");
		displayConfigFilesStorage = getStorage("DisplayConfigFiles", "xml");
		idMapFilesStorage = getStorage("IdMapFiles", "xml");
		unitConversionsFilesStorage = getStorage("UnitConversionsFiles", "xml");
		flagConversionsFilesStorage = getStorage("FlagConversionsFiles", "xml");
		travelTimesFilesStorage = getStorage("TravelTimesFiles", "xml");
		correlationEventSetsFilesStorage = getStorage("CorrelationEventSetsFiles", "xml");
		coefficientSetsFilesStorage = getStorage("CoefficientSetsFiles", "xml");
		whatIfScenariosFilesStorage = getStorage("WhatIfScenariosFiles", "xml");
		reportTemplateFilesStorage = getStorage("ReportTemplateFiles", "html");
		// A null extension lets the storage accept files with any extension, and getStorage then
		// marks their contents binary.
		reportImageFilesStorage = getStorage("ReportImageFiles", null);
		mapLayerFileStorage = getStorage("MapLayerFiles", null);
		iconFilesStorage = getStorage("IconFiles", null);
		rootConfigFilesStorage = getStorage("RootConfigFiles", null);
		piServiceConfigFilesStorage = getStorage("PiServiceConfigFiles", "xml");
        // Also has no required extension, but getStorage treats this category's files as text by
        // name.
        piClientConfigFilesStorage = getStorage("PiClientConfigFiles", null);

        // Cold-state names carry two base parts (module instance and group), so this storage sets
        // nameContainsSpace to true and reads its zip files as binary.
        if (coldStatesDir != null) {
			coldStateStorage = new ConfigFileDir(coldStatesDir, "zip", true, true, configFileUnmarshaller);
        } else {
			// With neither a cold-state directory nor a data source, getColdStatesStorage returns
			// null, so callers must handle that case.
			coldStateStorage = dataSource != null
					? new ConfigFilesTable(dataSource, "ColdStates", "coldStateId", "blob", "zip", configFileUnmarshaller)
					: null;

        }
	}

	/**
	 * Files are treated as binary when the extension is zip or unrestricted, except in
	 * PiClientConfigFiles. For example, ("ModuleDataSetFiles", "zip") gives binary,
	 * ("SystemConfigFiles", "xml") gives text, ("IconFiles", null) gives binary, and
	 * ("PiClientConfigFiles", null) gives text.
	 */
	private ConfigFilesStorage getStorage(String name, String requiredFileExtension) {
		boolean binary = !name.equals("PiClientConfigFiles") &&
                (requiredFileExtension == null || requiredFileExtension.equals("zip"));
		return new ConfigFileDir(new File(configDir,name), requiredFileExtension, binary, configFileUnmarshaller);
	}

	@Override
	public ConfigFilesStorage getSystemConfigFilesStorage() {
		return systemConfigFilesStorage;
	}

	@Override
	public ConfigFilesStorage getRegionConfigFilesStorage() {
		return regionConfigFilesStorage;
	}

	@Override
	public ConfigFilesStorage getWorkflowFilesStorage() {
		return workflowFilesStorage;
	}

	@Override
	public ConfigFilesStorage getModuleConfigFilesStorage() {
		return moduleConfigFilesStorage;
	}

	@Override
	public ConfigFilesStorage getModuleParFilesStorage() {
		return moduleParFilesStorage;
	}

	@Override
	public ConfigFilesStorage getModuleDataSetFilesStorage() {
		return moduleDataSetFilesStorage;
	}

	@Override
	public ConfigFilesStorage getDisplayConfigFilesStorage() {
		return displayConfigFilesStorage;
	}

	@Override
	public ConfigFilesStorage getIdMapFilesStorage() {
		return idMapFilesStorage;
	}

	@Override
	public ConfigFilesStorage getUnitConversionsFilesStorage() {
		return unitConversionsFilesStorage;
	}

	@Override
	public ConfigFilesStorage getFlagConversionsFilesStorage() {
		return flagConversionsFilesStorage;
	}

	@Override
	public ConfigFilesStorage getTravelTimesFilesStorage() {
		return travelTimesFilesStorage;
	}

	@Override
	public ConfigFilesStorage getCorrelationEventSetsFilesStorage() {
		return correlationEventSetsFilesStorage;
	}

	@Override
	public ConfigFilesStorage getCoefficientSetsDescriptorStorage() {
		return coefficientSetsFilesStorage;
	}

    public ConfigFilesStorage getWhatIfScenariosFilesStorage() {
        return whatIfScenariosFilesStorage;
    }

    @Override
    public ConfigFilesStorage getReportTemplateFilesStorage() {
        return reportTemplateFilesStorage;
    }

	@Override
	public ConfigFilesStorage getReportImageFilesStorage() {
		return reportImageFilesStorage;
	}

	@Override
	public ConfigFilesStorage getMapLayerFilesStorage() {
		return mapLayerFileStorage;
	}

	@Override
	public ConfigFilesStorage getIconFilesStorage() {
		return iconFilesStorage;
	}

	@Override
	public ConfigFilesStorage getRootConfigFilesStorage() {
		return rootConfigFilesStorage;
	}

	@Override
	public ConfigFilesStorage getPiServiceConfigFilesStorage() {
		return piServiceConfigFilesStorage;
	}

	@Override
	public ConfigFilesStorage getPiClientConfigFilesStorage() {
		return piClientConfigFilesStorage;
	}

	/**
	 * May be null; see the constructor.
	 */
	@Override
	public ConfigFilesStorage getColdStatesStorage() {
		return coldStateStorage;
	}

	@Override
	public ConfigFileUnmarshaller getConfigFileUnmarshaller() {
		return configFileUnmarshaller;
	}

	/**
	 * Only the shared unmarshaller is closed; the storages themselves are not closed here.
	 */
	@Override
	public void close() throws DataStoreException {
		configFileUnmarshaller.close();
	}
}
