/*
 * Keeps one cached view of every kind of configuration file, each kind held in its own ConfigFiles
 * collection backed by a storage area that the ConfigStorage supplies. The default system and
 * region configurations are built lazily from those collections' default selections, and cached
 * until the selections they came from change. refresh() reloads every collection from storage,
 * retrying when the database connection fails recoverably, and fires the change listeners only
 * when at least one collection reports a change. Other methods build id maps and unit or flag
 * conversions on request, export defaults to a directory or zip, and pack or convert the map layer
 * dBase files.
 */
package nl.ixvodex.fews.system.data.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversionsList;
import nl.ixvodex.fews.system.data.config.idmap.CompactIdMap;
import nl.ixvodex.fews.system.data.config.idmap.FullIdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptors;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReportTemplateDescriptor;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversionsList;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Also reports its memory use through getMemorySize, which counts a String shared by several
 * collections only once.
 */
public final class Config implements MemorySizeProvider, nl.ixvodex.fews.openapi.Config {

	private static final Logger log = Logger.getLogger(Config.class);
	/**
	 * Computed once per class and used as the starting value in getMemorySize, before the size of
	 * the collections and caches is added.
	 */
	public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(Config.class);

	/**
	 * Notified by refresh() only after a refresh that changed at least one collection, and only
	 * after the lock is released and the system config cache has been rebuilt.
	 */
	private final @NotNull Listeners<Config> changeListeners;

	private final @NotNull ConfigFiles<SystemConfigType> systemConfigFiles;
	private final @NotNull ConfigFiles<RegionConfigType> regionConfigFiles;
	private final @NotNull ConfigFiles<WorkflowDescriptor> workflowFiles;
	private final @NotNull ConfigFiles<ModuleInstanceDescriptor> moduleConfigFiles;
	private final @NotNull ConfigFiles<ModuleInstanceDescriptor> moduleParFiles;
	private final @NotNull ConfigFiles<ModuleInstanceDescriptor> moduleDataSetFiles;
	private final @NotNull ConfigFiles<DisplayInstanceDescriptor> displayConfigFiles;

	private final @NotNull ConfigFiles<IdMapDescriptor> idMapFiles;
	private final @NotNull ConfigFiles<UnitConversionsDescriptor> unitConversionsFiles;
	private final @NotNull ConfigFiles<FlagConversionsDescriptor> flagConversionsFiles;
	private final @NotNull ConfigFiles<TravelTimesDescriptor> travelTimesFiles;
	private final @NotNull ConfigFiles<CorrelationEventsSetsDescriptor> correlationEventSetsFiles;
	private final @NotNull ConfigFiles<CoefficientSetsDescriptor> coefficientSetsFiles;
	private final @NotNull ConfigFiles<ReportTemplateDescriptor> reportTemplateFiles;
	private final @NotNull ConfigFiles<ReportImageDescriptor> reportImageFiles;
	private final @NotNull ConfigFiles<MapLayerDescriptor> mapLayerFiles;
	private final @NotNull ConfigFiles<IconDescriptor> iconFiles;

	private final @NotNull ConfigFiles<RootConfigFileDescriptor> rootConfigFiles;
	private final @NotNull ConfigFiles<PiClientDescriptor> piServiceConfigFiles;
	private final @NotNull ConfigFiles<PiClientDescriptor> piClientConfigFiles;
	private final @NotNull ConfigFiles<ColdStateDescriptor> coldStatesConfigFiles;

	/**
	 * Holds the same 21 collections as the fields above, so that isDataValid,
	 * setPurgeRecordsRunning, getMemorySize and getFileCount can loop over them; a new collection
	 * field must be added here too or those four methods will skip it.
	 */
	private final @NotNull ConfigFiles[] all;

	/**
	 * Map layer resources are built from a fresh MAP_LAYER selection and are refilled from the map
	 * layer defaults on each refresh().
	 */
	private final @NotNull MapLayerResources mapLayerResources;
	/**
	 * The default system config selection that defaultSystemConfig was unmarshalled from;
	 * getSystemConfig compares it with the current defaults by equals to decide whether the cache
	 * is still good.
	 */
	@Nullable
	private ConfigFileSelection<SystemConfigType> defaultSystemConfigFiles = null;
	/**
	 * Cached result of getSystemConfig; null until the first call.
	 */
	@Nullable
	private SystemConfig defaultSystemConfig = null;
	/**
	 * Cached result of getDefaultRegionConfig; it is reused only while isDefault(this) holds for
	 * it, otherwise it is rebuilt under regionConfigUnmarshallLock.
	 */
	@Nullable
	private RegionConfig defaultRegionConfig = null;
	/**
	 * Its cache is cleared after each refresh that changed something, so scans made before the
	 * change are not reused.
	 */
	private final @NotNull ModuleConfigQuickScanner moduleConfigQuickScanner;
	private final @NotNull ConfigStorage storage;
	private final @NotNull ExternalTables externalTables;
	private final @Nullable File cacheDir;
	private final @Nullable File obsoleteIconDir;
	private final @NotNull Caches caches;
	/**
	 * Only stored and returned by the setter and getter below; nothing else in this class reads
	 * it.
	 */
	private boolean configurationUploadNeeded = false;
	private final @NotNull ConfigFileCache configFileCache;
	/**
	 * Reset to false at the start of each refresh() and OR-ed with the result of each collection's
	 * refresh, so it is true afterwards if any single collection changed.
	 */
	private boolean changed = false;
	private final @NotNull AttributeModifiers attributeModifiers;
	/**
	 * When non-null, getDefaultRegionConfig returns this object at once and never builds or caches
	 * a region config.
	 */
	private @Nullable RegionConfig unitTestRegionConfig = null;

	/**
	 * Held while the default region config is built and while refresh() reloads the files, so a
	 * region config is never unmarshalled from collections that are being half refreshed.
	 */
	private final @NotNull Lock regionConfigUnmarshallLock = new ExtendedReentrantLock();

	/**
	 * Rejects a null storage, attributeModifiers or caches with IllegalArgumentException;
	 * externalTables, cacheDir and obsoleteIconDir are stored as given.
	 */
	public Config(final @NotNull ConfigStorage storage, final @NotNull ExternalTables externalTables, final @NotNull AttributeModifiers attributeModifiers, final @Nullable File cacheDir, final @Nullable File obsoleteIconDir, final @NotNull Caches caches, final @NotNull ListenersFactory listenersFactory) {
		if (storage == null) throw new IllegalArgumentException("storage == null");
		if (attributeModifiers == null) throw new IllegalArgumentException("attributeModifiers == null");
		if (caches == null) throw new IllegalArgumentException("ca == null");

		this.storage = storage;
		this.externalTables = externalTables;
		this.attributeModifiers = attributeModifiers;
		this.cacheDir = cacheDir;
		this.obsoleteIconDir = obsoleteIconDir;
		// The scanner receives this object before the ConfigFiles fields below are assigned.
		this.moduleConfigQuickScanner = new ModuleConfigQuickScanner(this, caches);
		this.caches = caches;
		// The same file cache object is used by the region config unmarshalling, the memory size
		// count and the three add...Listener methods.
		this.configFileCache = storage.getConfigFileCache();

		this.systemConfigFiles = new ConfigFiles<SystemConfigType>(storage.getSystemConfigFilesStorage());
		this.workflowFiles = new ConfigFiles<WorkflowDescriptor>(storage.getWorkflowFilesStorage());
		this.regionConfigFiles = new ConfigFiles<RegionConfigType>(storage.getRegionConfigFilesStorage());
		this.moduleConfigFiles = new ConfigFiles<ModuleInstanceDescriptor>(storage.getModuleConfigFilesStorage());
		this.moduleDataSetFiles = new ConfigFiles<ModuleInstanceDescriptor>(storage.getModuleDataSetFilesStorage());
		this.moduleParFiles = new ConfigFiles<ModuleInstanceDescriptor>(storage.getModuleParFilesStorage());
		this.displayConfigFiles = new ConfigFiles<DisplayInstanceDescriptor>(storage.getDisplayConfigFilesStorage());

		this.idMapFiles = new ConfigFiles<IdMapDescriptor>(storage.getIdMapFilesStorage());
		this.unitConversionsFiles = new ConfigFiles<UnitConversionsDescriptor>(storage.getUnitConversionsFilesStorage());
		this.flagConversionsFiles = new ConfigFiles<FlagConversionsDescriptor>(storage.getFlagConversionsFilesStorage());
		this.travelTimesFiles = new ConfigFiles<TravelTimesDescriptor>(storage.getTravelTimesFilesStorage());
		this.correlationEventSetsFiles = new ConfigFiles<CorrelationEventsSetsDescriptor>(storage.getCorrelationEventSetsFilesStorage());
		this.coefficientSetsFiles = new ConfigFiles<CoefficientSetsDescriptor>(storage.getCoefficientSetsDescriptorStorage());
		this.reportTemplateFiles = new ConfigFiles<ReportTemplateDescriptor>(storage.getReportTemplateFilesStorage());
		this.reportImageFiles = new ConfigFiles<ReportImageDescriptor>(storage.getReportImageFilesStorage());
		this.mapLayerFiles = new ConfigFiles<MapLayerDescriptor>(storage.getMapLayerFilesStorage());
		this.iconFiles = new ConfigFiles<IconDescriptor>(storage.getIconFilesStorage());

		this.rootConfigFiles = new ConfigFiles<RootConfigFileDescriptor>(storage.getRootConfigFilesStorage());
		this.piServiceConfigFiles = new ConfigFiles<PiClientDescriptor>(storage.getPiServiceConfigFilesStorage());
		this.piClientConfigFiles = new ConfigFiles<PiClientDescriptor>(storage.getPiClientConfigFilesStorage());
		this.coldStatesConfigFiles = new ConfigFiles<ColdStateDescriptor>(storage.getColdStatesStorage());

		// Order here is the order of the loops that use this array; refreshFiles and
		// exportDefaults list the collections themselves.
		this.all = new ConfigFiles[]{
				systemConfigFiles, regionConfigFiles, mapLayerFiles,
				workflowFiles, moduleConfigFiles, moduleParFiles, moduleDataSetFiles, displayConfigFiles,
				idMapFiles, unitConversionsFiles, flagConversionsFiles, travelTimesFiles,
				correlationEventSetsFiles, coefficientSetsFiles, reportTemplateFiles, reportImageFiles,

				iconFiles,
				rootConfigFiles, piServiceConfigFiles, piClientConfigFiles,
				coldStatesConfigFiles
		};

		// The listeners object comes from the factory, so how fire() dispatches is decided by the
		// factory's implementation.
		this.mapLayerResources = new MapLayerResources(new ConfigFileSelection<MapLayerDescriptor>(ConfigType.MAP_LAYER));
		this.changeListeners = listenersFactory.create();
	}

	@Override
	public @NotNull ConfigFiles<SystemConfigType> getSystemConfigFiles() {
		return systemConfigFiles;
	}

	public @NotNull ConfigFiles<WorkflowDescriptor> getWorkflowFiles() {
		return workflowFiles;
	}

	public @NotNull ConfigFiles<ModuleInstanceDescriptor> getModuleConfigFiles() {
		return moduleConfigFiles;
	}

	public @NotNull ConfigFiles<ModuleInstanceDescriptor> getModuleParFiles() {
		return moduleParFiles;
	}

	public @NotNull ConfigFiles<ModuleInstanceDescriptor> getModuleDataSetFiles() {
		return moduleDataSetFiles;
	}

	public @NotNull ConfigFiles<ReportTemplateDescriptor> getReportTemplateFiles() {
		return reportTemplateFiles;
	}

	public @NotNull ConfigFiles<ReportImageDescriptor> getReportImageFiles() {
		return reportImageFiles;
	}

	public @NotNull ConfigFiles<MapLayerDescriptor> getMapLayerFiles() {
		return mapLayerFiles;
	}

	/**
	 * Returns the same object for the life of this config; refresh() updates it in place instead
	 * of replacing it.
	 */
	public @NotNull MapLayerResources getMapLayerResources() {
		return mapLayerResources;
	}

	public @NotNull ConfigFiles<IconDescriptor> getIconFiles() {
		return iconFiles;
	}

	public @NotNull ConfigFiles<DisplayInstanceDescriptor> getDisplayConfigFiles() {
		return displayConfigFiles;
	}

	public @NotNull ConfigFiles<RegionConfigType> getRegionConfigFiles() {
		return regionConfigFiles;
	}

	public @NotNull ConfigFiles<IdMapDescriptor> getIdMapFiles() {
		return idMapFiles;
	}

	public @NotNull ConfigFiles<UnitConversionsDescriptor> getUnitConversionsFiles() {
		return unitConversionsFiles;
	}

	public @NotNull ConfigFiles<FlagConversionsDescriptor> getFlagConversionsFiles() {
		return flagConversionsFiles;
	}

	public @NotNull ConfigFiles<TravelTimesDescriptor> getTravelTimesFiles() {
		return travelTimesFiles;
	}

	public @NotNull ConfigFiles<CorrelationEventsSetsDescriptor> getCorrelationEventSetsFiles() {
		return correlationEventSetsFiles;
	}

	public @NotNull ConfigFiles<CoefficientSetsDescriptor> getCoefficientSetsFiles() {
		return coefficientSetsFiles;
	}

	@Override
	public @NotNull ConfigFiles<RootConfigFileDescriptor> getRootConfigFiles() {
		return rootConfigFiles;
	}

	@Override
	public @NotNull ConfigFiles<PiClientDescriptor> getPiServiceConfigFiles() {
		return piServiceConfigFiles;
	}

	@Override
	public @NotNull ConfigFiles<PiClientDescriptor> getPiClientConfigFiles() {
		return piClientConfigFiles;
	}

	public @NotNull ConfigFiles<ColdStateDescriptor> getColdStatesConfigFiles() {
		return coldStatesConfigFiles;
	}

	/**
	 * Uses double-checked caching: a first check without the lock returns the cached config if it
	 * is still the default, and only otherwise takes the lock, checks again and builds a new one.
	 */
	@Override
	public @NotNull RegionConfig getDefaultRegionConfig() {
		// A unit test config set through setUnitTestRegionConfig wins over everything and bypasses
		// the lock and cache.
		if (unitTestRegionConfig != null) return unitTestRegionConfig;
		RegionConfig res = defaultRegionConfig;
		if (res != null && res.isDefault(this)) return res;
		// Interruptible lock, so a thread waiting here behind a long refresh() can be interrupted;
		// ThreadUtils decides what an interrupt turns into.
		ThreadUtils.lockInterruptibly(regionConfigUnmarshallLock);
		try {
			res = defaultRegionConfig;
			// The second check is needed because another thread may have built the config while
			// this one waited for the lock; without it the same config could be unmarshalled
			// twice.
			if (res != null && res.isDefault(this)) return res;
			// The region config is built from the default selections of the region, system, icon
			// and unit conversion collections, plus the current system config and the shared map
			// layer resources.
			res = RegionConfig.unmarshal(regionConfigFiles.getDefaults(),
					getSystemConfig(), systemConfigFiles.getDefaults(), mapLayerResources,
					new Icons(iconFiles.getDefaults(), obsoleteIconDir), unitConversionsFiles.getDefaults(),
					externalTables, attributeModifiers, cacheDir, configFileCache);
			// Stored only after a successful unmarshal; if unmarshal throws, the old value stays
			// and the lock is still released in the finally block.
			defaultRegionConfig = res;
		} finally {
			regionConfigUnmarshallLock.unlock();
		}

		return res;
	}

	/**
	 * Returns null for a null id, for an id the default region config does not describe, and when
	 * the active file cannot be loaded; the last two are logged as errors, and no exception leaves
	 * this method.
	 */
	@Override
	public FlagConversions getDefaultFlagConversions(final @Nullable String id) {
		if (id == null) return null;
		RegionConfig regionConfig = getDefaultRegionConfig();
		FlagConversionsDescriptor flagConversionsDescriptor = regionConfig.getFlagConversionsDescriptors().get(id);
		if (flagConversionsDescriptor == null) {
			log.error("Config.Error: Can not find flag conversion descriptor " + id);
			return null;
		}
		try {
			// The descriptor from the region config selects which file is active; a new
			// FlagConversions is created on every call, using the shared caches.
			ConfigFile configFile = flagConversionsFiles.getActive(flagConversionsDescriptor);
			return FlagConversionsList.createFromConfigFile(configFile, flagConversionsDescriptor, caches);
		} catch (Exception e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Works the same way as getDefaultFlagConversions: null id, unknown id and failures all give
	 * null, with an error logged for the last two.
	 */
	@Override
	public UnitConversions getDefaultUnitConversions(final @Nullable String id) {
		if (id == null) return null;
		RegionConfig regionConfig = getDefaultRegionConfig();
		UnitConversionsDescriptor unitConversionsDescriptor = regionConfig.getUnitConversionsDescriptors().get(id);
		if (unitConversionsDescriptor == null) {
			log.error("Config.Error: Can not unit conversion descriptor " + id);
			return null;
		}
		try {
			ConfigFile configFile = unitConversionsFiles.getActive(unitConversionsDescriptor);
			return UnitConversionsList.createFromConfigFile(configFile, unitConversionsDescriptor, caches);
		} catch (Exception e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Long.MAX_VALUE is passed as the time, the same value createCsvExportColumns uses when it
	 * builds its id maps.
	 */
	@Override
	public IdMap getDefaultIdMap(final @Nullable String id) {
		return getDefaultIdMap(id, Long.MAX_VALUE);
	}

	/**
	 * Builds a new IdMap on each call from the active file for the id's descriptor in the default
	 * region config; an unknown id or any exception gives null and an error log.
	 */
	public IdMap getDefaultIdMap(final @Nullable String id, long time) {
		RegionConfig regionConfig = getDefaultRegionConfig();
		IdMapDescriptor idMapDescriptor = regionConfig.getIdMapDescriptors().get(id);
		if (idMapDescriptor == null) {
			log.error("Config.Error: Can not id map descriptor " + id);
			return null;
		}
		try {
			// The false argument and the region config are passed on unchanged to IdMapFactory,
			// which decides how the map is built at the given time.
			return IdMapFactory.createFromConfigFile(idMapFiles.getActive(idMapDescriptor), idMapDescriptor, regionConfig, false, time);
		} catch (Exception e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Rebuilt only when the current default system config selection differs, by equals, from the
	 * one the cached config was made from; for example, after a refresh that changed a system
	 * file, the defaults no longer match and SystemConfig.unmarshal runs once more.
	 */
	public SystemConfig getSystemConfig() {
		SystemConfig res = defaultSystemConfig;
		// No lock is taken here, unlike getDefaultRegionConfig.
		if (res != null && systemConfigFiles.getDefaults().equals(defaultSystemConfigFiles)) return res;

		// The selection is stored before unmarshalling, so it is what the next call compares
		// against.
		defaultSystemConfigFiles = systemConfigFiles.getDefaults();
		res = SystemConfig.unmarshal(defaultSystemConfigFiles);
		defaultSystemConfig = res;

		return res;
	}

	/**
	 * Takes the default selection of every collection, in the parameter order that
	 * ActiveConfigFiles expects.
	 */
	public ActiveConfigFiles getDefaultConfigFiles() {
		return new ActiveConfigFiles(
				systemConfigFiles.getDefaults(),
				regionConfigFiles.getDefaults(),
				idMapFiles.getDefaults(),
				unitConversionsFiles.getDefaults(),
				flagConversionsFiles.getDefaults(),
				travelTimesFiles.getDefaults(),
				correlationEventSetsFiles.getDefaults(),
				coefficientSetsFiles.getDefaults(),
				workflowFiles.getDefaults(),
				moduleConfigFiles.getDefaults(),
				moduleParFiles.getDefaults(),
				moduleDataSetFiles.getDefaults(),
				displayConfigFiles.getDefaults(),
				reportTemplateFiles.getDefaults(),
				reportImageFiles.getDefaults(),
				mapLayerFiles.getDefaults(),
				iconFiles.getDefaults(),

				rootConfigFiles.getDefaults(),
				piServiceConfigFiles.getDefaults(),
				piClientConfigFiles.getDefaults(),
				coldStatesConfigFiles.getDefaults()
		);
	}

	/**
	 * Same as getDefaultConfigFiles except for the module parameter and module dataset files,
	 * which are the actives picked by the given descriptors; a null array is rejected with
	 * IllegalArgumentException before anything is read.
	 */
	public ActiveConfigFiles getActiveConfigFiles(final @NotNull FileDescriptor[] specificModuleParFiles, final @NotNull FileDescriptor[] specificModuleDataSetFiles) throws DataStoreException {
		if (specificModuleParFiles == null) {
			throw new IllegalArgumentException("specificModuleParFiles is null");
		}
		if (specificModuleDataSetFiles == null) {
			throw new IllegalArgumentException("specificModuleDataSetFiles is null");
		}
		// Only the moduleParFiles and moduleDataSetFiles arguments differ from
		// getDefaultConfigFiles; the order of arguments must match the ActiveConfigFiles
		// constructor.
		return new ActiveConfigFiles(
				systemConfigFiles.getDefaults(),
				regionConfigFiles.getDefaults(),
				idMapFiles.getDefaults(),
				unitConversionsFiles.getDefaults(),
				flagConversionsFiles.getDefaults(),
				travelTimesFiles.getDefaults(),
				correlationEventSetsFiles.getDefaults(),
				coefficientSetsFiles.getDefaults(),
				workflowFiles.getDefaults(),
				moduleConfigFiles.getDefaults(),
				moduleParFiles.getActives(specificModuleParFiles),
				moduleDataSetFiles.getActives(specificModuleDataSetFiles),
				displayConfigFiles.getDefaults(),
				reportTemplateFiles.getDefaults(),
				reportImageFiles.getDefaults(),
				mapLayerFiles.getDefaults(),
				iconFiles.getDefaults(),
				rootConfigFiles.getDefaults(),
				piServiceConfigFiles.getDefaults(),
				piClientConfigFiles.getDefaults(),
				coldStatesConfigFiles.getDefaults()
		);
	}

	/**
	 * Every given table name must be all upper case, or IllegalArgumentException is thrown before
	 * any lock is taken; the set, or null, is passed to each collection's refresh unchanged.
	 */
	public void refresh(@Nullable final Set<String> upperCaseTableNames) throws DataStoreException {
		if (upperCaseTableNames != null) {
			for (String upperCaseTableName : upperCaseTableNames) {
				if (!TextUtils.isAllUpperCase(upperCaseTableName))
					throw new IllegalArgumentException("TextUtils.isAllUpperCase(upperCaseTableName)");
			}
		}
		// Same lock as getDefaultRegionConfig, so no region config is built while collections are
		// being reloaded.
		ThreadUtils.lockInterruptibly(regionConfigUnmarshallLock);
		try {
			// A failure to refresh the global properties is logged and does not stop the file
			// refresh.
			try {
				if (log.isDebugEnabled()) log.debug("Start refreshing global properties");
				GlobalProperties.refresh();
				if (log.isDebugEnabled()) log.debug("Finished refreshing global properties");
			} catch (Exception e) {
				log.error("Can not refresh global properties", e);
			}
			// Reset here, under the lock, so the flag reflects only the refresh that follows.
			changed = false;
			if (log.isDebugEnabled()) log.debug("Start refreshing tables");
			refreshFiles(upperCaseTableNames);
			if (log.isDebugEnabled()) log.debug("Finished refreshing tables");
			if (log.isDebugEnabled()) log.debug("Start refreshing map layer files");
			// Runs after refreshFiles, so the map layer resources see the freshly loaded map layer
			// defaults.
			mapLayerResources.refreshMapLayerFiles(mapLayerFiles.getDefaults());
			if (log.isDebugEnabled()) log.debug("Finished refreshing map layer files");
		} finally {
			regionConfigUnmarshallLock.unlock();
		}

		// Runs after the lock is released, so listeners can call getDefaultRegionConfig without
		// waiting on this thread; for example, if only the system files changed, changed is true
		// and the listeners fire once.
		if (changed) {
			// The system config is rebuilt before the scanner cache is cleared and listeners fire,
			// so listeners see the new system config.
			getSystemConfig(); //refresh cache before start firing events
			moduleConfigQuickScanner.clearCache();
			changeListeners.fire(this);
		}
	}

	/**
	 * Without a data source, the collections are refreshed with a null connection; with one, each
	 * attempt opens its own connection and closes it through try-with-resources.
	 */
	private void refreshFiles(@Nullable final Set<String> upperCaseTableNames) throws DataStoreException {
		final ExtendedDataSource dataSource = storage.getDataSource();
		// A SQLRecoverableException is not expected without a connection, and is wrapped in a
		// RuntimeException if it occurs.
		if (dataSource == null) {
			try {
				refreshFiles(upperCaseTableNames, null);
			} catch (SQLRecoverableException e) {
				throw new RuntimeException(e);
			}
		} else {
			//noinspection InfiniteLoopStatement
			for (; ; ) {
				// The loop ends only through the break after a successful refresh, or by an
				// exception; a SQLRecoverableException starts another attempt with a new
				// connection.
				try (ExtendedConnection c = dataSource.getConnection()) {
					refreshFiles(upperCaseTableNames, c);
				} catch (SQLRecoverableException e) {
					// Retries are logged at debug level only, and there is no limit on their
					// number.
					if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
					continue;
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
				break;
			}
		}
	}

	/**
	 * Each collection is refreshed in turn with the same connection; a SQLRecoverableException
	 * from any of them stops the rest, and the caller retries the whole sequence, collections
	 * already refreshed included.
	 */
	private void refreshFiles(@Nullable final Set<String> upperCaseTableNames, final ExtendedConnection connection) throws DataStoreException, SQLRecoverableException {
		final boolean systemConfigFilesChanged = systemConfigFiles.refresh(upperCaseTableNames, connection);
		// Only when the system files changed are they scanned for files with no SystemConfigType;
		// such files are logged and kept.
		if (systemConfigFilesChanged) { //report system config files of unknown type (should not be)
			for (int i = 0, n = systemConfigFiles.size(); i < n; i++) {
				final ConfigFile configFile = systemConfigFiles.get(i);
				if (SystemConfigType.get(configFile) == null) {
					log.error("Config.Error:Unknown system config file type\n" + configFile);
				}
			}
		}
		// The |= operator runs every refresh even after an earlier one reported a change, unlike
		// || which would skip the rest.
		changed |= systemConfigFilesChanged;
		final boolean regionConfigFilesChanged = regionConfigFiles.refresh(upperCaseTableNames, connection);
		if (regionConfigFilesChanged) { //report region config files of unknown type (should not be)
			for (int i = 0, n = regionConfigFiles.size(); i < n; i++) {
				final ConfigFile configFile = regionConfigFiles.get(i);
				if (RegionConfigType.get(configFile) == null) {
					log.error("Config.Error:Unknown region config file type\n" + configFile);
				}
			}
		}
		changed |= regionConfigFilesChanged;
		// Map layer files are refreshed here, before refresh() hands their defaults to
		// mapLayerResources.
		changed |= mapLayerFiles.refresh(upperCaseTableNames, connection);
		changed |= workflowFiles.refresh(upperCaseTableNames, connection);
		changed |= moduleConfigFiles.refresh(upperCaseTableNames, connection);
		changed |= moduleParFiles.refresh(upperCaseTableNames, connection);
		changed |= moduleDataSetFiles.refresh(upperCaseTableNames, connection);
		changed |= displayConfigFiles.refresh(upperCaseTableNames, connection);
		changed |= idMapFiles.refresh(upperCaseTableNames, connection);
		changed |= unitConversionsFiles.refresh(upperCaseTableNames, connection);
		changed |= flagConversionsFiles.refresh(upperCaseTableNames, connection);
		changed |= travelTimesFiles.refresh(upperCaseTableNames, connection);
		changed |= correlationEventSetsFiles.refresh(upperCaseTableNames, connection);
		changed |= reportTemplateFiles.refresh(upperCaseTableNames, connection);
		changed |= reportImageFiles.refresh(upperCaseTableNames, connection);
		changed |= iconFiles.refresh(upperCaseTableNames, connection);
		changed |= rootConfigFiles.refresh(upperCaseTableNames, connection);
		changed |= piServiceConfigFiles.refresh(upperCaseTableNames, connection);
		changed |= piClientConfigFiles.refresh(upperCaseTableNames, connection);
		changed |= coefficientSetsFiles.refresh(upperCaseTableNames, connection);
		changed |= coldStatesConfigFiles.refresh(upperCaseTableNames, connection);
	}

	/**
	 * Returns false at the first collection whose data is not valid, and true only when all 21 are
	 * valid.
	 */
	public boolean isDataValid() {
		for (final ConfigFiles files : all) {
			if (!files.isDataValid()) return false;
		}
		return true;
	}

	/**
	 * True when the storage has a data source, the same test refreshFiles uses to choose between
	 * connection retries and the null connection.
	 */
	public boolean isUsedFromDatabase() {
		return storage.getDataSource() != null;
	}

	/**
	 * Writes the default selection of every collection, each under its config type's directory
	 * name, either into a zip or into a directory.
	 */
	public void exportDefaults(final @NotNull File dirOrZip) throws DataStoreException {
		try {
			// The target is a zip only when its extension is zip in any case; for example
			// export.ZIP gives a zip, while export or export.tar is treated as a directory.
			final String fileExt = FileUtils.getFileExt(dirOrZip);
			final Transaction transaction = new Transaction();
			final File dir;
			final ZipOutputStream zip;
			// The zip stream is created through the transaction, so the file is tied to the commit
			// below.
			if ("zip".equalsIgnoreCase(fileExt)) {
				dir = null;
				zip = new ZipOutputStream(FileUtils.newBufferedOutputStream(dirOrZip, transaction));
			} else {
				dir = dirOrZip;
				zip = null;
			}
			try {
				exportDefaults(systemConfigFiles, dir, zip);
				exportDefaults(regionConfigFiles, dir, zip);
				exportDefaults(mapLayerFiles, dir, zip);
				exportDefaults(workflowFiles, dir, zip);
				exportDefaults(moduleConfigFiles, dir, zip);
				exportDefaults(moduleParFiles, dir, zip);

				exportDefaults(moduleDataSetFiles, dir, zip);
				exportDefaults(displayConfigFiles, dir, zip);
				exportDefaults(idMapFiles, dir, zip);
				exportDefaults(unitConversionsFiles, dir, zip);
				exportDefaults(flagConversionsFiles, dir, zip);
				exportDefaults(travelTimesFiles, dir, zip);
				exportDefaults(correlationEventSetsFiles, dir, zip);
				exportDefaults(coefficientSetsFiles, dir, zip);
				exportDefaults(reportTemplateFiles, dir, zip);
				exportDefaults(reportImageFiles, dir, zip);
				exportDefaults(iconFiles, dir, zip);

				exportDefaults(rootConfigFiles, dir, zip);
				exportDefaults(piServiceConfigFiles, dir, zip);
				exportDefaults(piClientConfigFiles, dir, zip);
				exportDefaults(coldStatesConfigFiles, dir, zip);

				// Commit happens only after every collection was written; an exception before this
				// line leaves the transaction uncommitted.
				transaction.commit();
			} finally {
				// The zip is closed in the finally block whether or not the export succeeded.
				if (zip != null) zip.close();
			}
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Exactly one of exportDir and outputZip is null; when the zip is null the files go to a
	 * subdirectory of exportDir named after the config type.
	 */
	private static void exportDefaults(final ConfigFiles configFiles, final File exportDir, final ZipOutputStream outputZip) throws DataStoreException {
		if (outputZip == null) configFiles.getDefaults().export(new File(exportDir, configFiles.getConfigType().getDirName()));
		else configFiles.getDefaults().export(outputZip, configFiles.getConfigType().getDirName());
	}

	/**
	 * The CSV export columns are built first, for the same time, because the location sets export
	 * relies on them.
	 */
	public void exportLocationSetsAsCsvFiles(@NotNull final File exportDir, final Charset charset, final long time) {
		createCsvExportColumns(time);
		getDefaultRegionConfig().getLocationSets().exportToCsvFiles(exportDir, charset, time);
	}

	/**
	 * Prepares CSV or dBase export columns for the default region config's locations, id maps,
	 * validation rule sets, threshold value sets, rating curves and filters, all for the given
	 * time except the id maps and rating curves.
	 */
	private void createCsvExportColumns(final long time) {
		RegionConfig regionConfig = getDefaultRegionConfig();
		LocationUtils.createCsvExportColumns(regionConfig.getLocations(), time);
		IdMapDescriptors idMapDescriptors = regionConfig.getIdMapDescriptors();
		// Reads from the default selection of id map files, not from the active files that
		// getDefaultIdMap uses.
		ConfigFileSelection<IdMapDescriptor> idMapFiles = this.idMapFiles.getDefaults();
		final Iterator<IdMapDescriptor> iterator = idMapDescriptors.iterator();
		while (iterator.hasNext()) {
			try {
				final IdMapDescriptor descriptor = iterator.next();
				// Each id map is handled on its own: any exception is logged and the loop moves on
				// to the next descriptor.
				final ConfigFile configFile = idMapFiles.get(descriptor);
				final IdMap idMap = IdMapFactory.createFromConfigFile(configFile, descriptor, regionConfig, false, Long.MAX_VALUE);
				// Only CompactIdMap and FullIdMap get dBase export columns; any other IdMap type
				// is built and then skipped.
				if (idMap instanceof CompactIdMap) {
					final CompactIdMap compactIdMap = (CompactIdMap) idMap;
					compactIdMap.createDbfExportColumns();
				} else if (idMap instanceof FullIdMap) {
					final FullIdMap fullIdMap = (FullIdMap) idMap;
					fullIdMap.createDbfExportColumns();
				}
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
		// These run after the id map loop, even if every id map failed.
		regionConfig.getValidationRuleSets().createCsvExportColumns(time);
		regionConfig.getThresholdValueSets().createCsvExportColumns(time);
		regionConfig.getDeprecatedRatingCurves().createCsvExportColumns(regionConfig.getLocations());
		regionConfig.getFilters().createCsvExportColumns(time);
	}

	/**
	 * A null listener is rejected with IllegalArgumentException; the owner is handed to the
	 * listeners object as given.
	 */
	public void addChangeListener(final @NotNull Object owner, final @NotNull Listener<Config> listener) {
		if (listener == null) throw new IllegalArgumentException("listener == NULL");
		changeListeners.add(owner, listener);
	}

	public @NotNull ModuleConfigQuickScanner getModuleConfigQuickScanner() {
		return moduleConfigQuickScanner;
	}

	/**
	 * Not set or read by refresh or export; it only holds what setConfigurationUploadNeeded
	 * stored.
	 */
	public boolean isConfigurationUploadNeeded() {
		return configurationUploadNeeded;
	}

	public void setConfigurationUploadNeeded(boolean configurationUploadNeeded) {
		this.configurationUploadNeeded = configurationUploadNeeded;
	}

	/**
	 * The only synchronized method of the class; it passes the same flag to each of the 21
	 * collections.
	 */
	public synchronized void setPurgeRecordsRunning(boolean purgeRecordsRunning) {
		for (final ConfigFiles files : all) {
			files.setPurgeRecordsRunning(purgeRecordsRunning);
		}
	}

	/**
	 * Adds the shallow size, every collection's size, the quick scanner and the config file cache.
	 */
	@Override
	public long getMemorySize() {
		long res = SHALLOW_MEMORY_SIZE;
		// An IdentityHashMap tracks String instances rather than equal texts, so two equal but
		// distinct strings are both counted.
		final IdentityHashMap<String, String> map = new IdentityHashMap<String, String>();
		final RegionConfig defaultRegionConfig = this.defaultRegionConfig;
		// The region config is read once from the field, without building it; when none is cached,
		// no module instance ids are excluded.
		final RegionModuleInstanceDescriptors moduleInstanceDescriptors = defaultRegionConfig == null ? null : defaultRegionConfig.getModuleInstanceDescriptors();
		// Accepts a string only the first time that instance is seen; for example, if two
		// collections hold the same instance, the first put returns null and it is counted, and
		// the second put returns it and it is skipped.
		final Filter<String> filter = text -> {
			if (text == null) return false;
			// Module instance ids known to the default region config are never accepted by the
			// filter.
			if (moduleInstanceDescriptors != null && moduleInstanceDescriptors.get(text) != null) return false;
			return map.put(text, text) == null;
		};
		// One filter, and so one identity map, is shared by all collections, so a string counted
		// for one collection is not counted again for another.
		for (final ConfigFiles files : all) {
			res += files.getMemorySize(filter);
		}
		res += moduleConfigQuickScanner.getMemorySize();
		res += configFileCache.getMemorySize();
		return res;
	}

	/**
	 * Rewrites every dbf file of the map layer collection by copying it to a tmp file and putting
	 * the copy in place of the original, then logs the total sizes before and after.
	 */
	public void packDbfFiles() {
		long oldSize = 0;
		long newSize = 0;
		for (int i = 0, n = mapLayerFiles.size(); i < n; i++) {
			final ConfigFile configFile = mapLayerFiles.get(i);
			final File file = configFile.getFile();
			// Only entries with a local file and a dbf extension, in any case, are packed; all
			// others are skipped.
			if (file == null || !"dbf".equalsIgnoreCase(FileUtils.getFileExt(file))) continue;
			File tmp = null;
			try {
				log.info("Start pack " + file);
				// The tmp file is the same path with a tmp extension, and any leftover from an
				// earlier run is deleted first.
				tmp = FileUtils.getFileWithOtherExtension(file, "tmp");
				FileUtils.deleteIfExists(tmp);
				// The copy is done by DBaseUtils; the two null arguments are passed as given.
				DBaseUtils.copy(file, tmp, null, null);
				// The original modification time is copied onto the tmp file; if that fails the
				// original is kept, the tmp file stays, and neither size is counted.
				boolean successful = tmp.setLastModified(file.lastModified());
				if (!successful) {
					log.error("no access to " + file);
				} else {
					// Sizes are added before the swap; for example, a 10 MB file copied to 6 MB
					// adds 10 MB to the old total and 6 MB to the new total.
					oldSize += file.length();
					newSize += tmp.length();
					// The original is deleted before the rename, because File.renameTo can fail
					// when the target exists.
					FileUtils.deleteIfExists(file);
					successful = tmp.renameTo(file);
					if (!successful) {
						log.error("no access to " + file);
					} else {
						FileUtils.deleteIfExists(tmp);
					}
				}
			} catch (Exception ex) {
				// On any exception the tmp file is removed, a failure to remove it is ignored, and
				// the loop goes on with the next file.
				try {
					if (tmp != null) FileUtils.deleteIfExists(tmp);
				} catch (IOException e) {
					// ignore
				}
				log.error(ex.getMessage(), ex);
			}
		}
		log.info("Finished pack dbf files from " + ByteSize.toString(oldSize) + " to " + ByteSize.toString(newSize));
	}

	/**
	 * Converts each default map layer file whose original name ends in dbf or dbz into a CSV file
	 * under exportDir; one file's failure is logged and does not stop the others.
	 */
	public void exportDbfAsCsv(final File exportDir) {
		// Reads the default selection, unlike packDbfFiles, which goes through every file in the
		// collection.
		final ConfigFileSelection<MapLayerDescriptor> defaults = mapLayerFiles.getDefaults();
		for (int i = 0, n = defaults.size(); i < n; i++) {
			final ConfigFile configFile = defaults.get(i);
			// The extension comes from the original file name, not from a local file, so entries
			// without a local file can be converted too.
			final String fileExt = FileUtils.getFileExt(configFile.getOriginalFileName());
			if ("dbf".equalsIgnoreCase(fileExt) || "dbz".equalsIgnoreCase(fileExt)) {
				// The CSV path is the original file name with its extension changed to csv, placed
				// under exportDir; for example layers/rivers.dbf gives layers/rivers.csv inside
				// exportDir.
				final File csvFile = new File(exportDir, FileUtils.getPathWithOtherExtension(configFile.getOriginalFileName(), "csv"));
				try {
					log.info("Start export " + configFile.getOriginalFileName() + " to " + csvFile);
					try (InputStream inputStream = configFile.getUncachedStream()) {
						// Only dbf streams are wrapped in OptionalGZIPInputStream; dbz streams are
						// passed on as read.
						final InputStream is = "dbf".equalsIgnoreCase(fileExt) ? new OptionalGZIPInputStream(inputStream) : inputStream;
						final Transaction transaction = new Transaction();
						// The CSV is written in ASCII through a transaction, and is committed only
						// after the whole conversion has finished.
						try (LineWriter writer = new LineWriter(csvFile, IOUtils.ASCII_CHARSET, transaction)) {
							DBaseUtils.convertDBaseToCsv(is, configFile.getOriginalFileName(), writer);
							transaction.commit();
						}
					}
				} catch (Exception ex) {
					// After a failure the CSV file is deleted, and an error during that delete is
					// ignored.
					try {
						FileUtils.deleteIfExists(csvFile);
					} catch (IOException e) {
						// ignore
					}
					log.error(ex.getMessage(), ex);
				}
			}
		}
		log.info("Finished export csv");
	}

	/**
	 * Adds the size of each of the 21 collections; for example, 3 system files and 5 region files
	 * with all others empty give 8.
	 */
	public int getFileCount() {
		int res = 0;
		for (final ConfigFiles files : all) {
			res += files.size();
		}
		return res;
	}

	/**
	 * Setting null makes getDefaultRegionConfig build and cache the region config again.
	 */
	public void setUnitTestRegionConfig(final @Nullable RegionConfig unitTestRegionConfig) {
		this.unitTestRegionConfig = unitTestRegionConfig;
	}

	/**
	 * Delegates to the shared config file cache, so these listeners hear about reads by any user
	 * of that cache, not only this class.
	 */
	public void addOnReadListener(Object owner, Listener<Box<ConfigFile, Map<String, String>>> listener) {
		configFileCache.addOnReadListener(owner, listener);
	}

	public void addOnCacheStartedListener(Object owner, Listener<ConfigFile> listener) {
		configFileCache.addOnCacheStartedListener(owner, listener);
	}

	public void addOnCacheFinishedListener(Object owner, Listener<ConfigFile> listener) {
		configFileCache.addOnCacheFinishedListener(owner, listener);
	}

	/**
	 * Passes the flag to the config file cache, where it governs the listeners added by the three
	 * methods above.
	 */
	@Deprecated
	public void enableConfigFileCacheListeners(boolean enable) {
		configFileCache.setEnableListeners(enable);
	}
}
