/*
 * Keeps one ConfigFiles collection per configuration type, all backed by a shared ConfigStorage,
 * and turns their default selections into parsed SystemConfig, RegionConfig, id map and conversion
 * objects on demand. refresh() brings every collection up to the storage's latest revision while
 * holding the same lock that unmarshalRegionConfig uses, so region unmarshalling never overlaps a
 * file refresh. When any collection reports a change, refresh() rebuilds the system config, clears
 * the module quick-scanner cache and fires the change listeners. The parsed system and region
 * configs are cached and rebuilt only when the default file selections behind them no longer
 * match. The class also exports the defaults to a directory or zip, packs and converts map-layer
 * dBase files, and reports memory use and file counts across all collections.
 */
package nl.ixvodex.fews.system.data.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.CompactIdMap;
import nl.ixvodex.fews.system.data.config.idmap.FullIdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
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
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.LineWriter;

import org.apache.log4j.Logger;

public final class Config implements MemorySizeProvider
{
	private static final Logger log = Logger.getLogger(Config.class);
	/**
	 * Supplies the shallow object size that getMemorySize starts its total from.
	 */
	private static final Clasz<Config> clasz = Clasz.get(Config[]::new);

	/**
	 * Fired with this Config at the end of refresh(), but only when at least one collection
	 * reported a change.
	 */
	private final Listeners<Config> changeListeners;
	/**
	 * Set by refreshFiles from the storage's latest revision, and null until the first refresh;
	 * isActiveRevisionUpToDate and getOutOfDateRootConfigFiles compare it with the storage's
	 * current latest revision.
	 */
	private volatile String activeRevisionId = null;

	// System
	private final ConfigFiles<SystemConfigType> systemConfigFiles;

	// region
	private final ConfigFiles<RegionConfigType> regionConfigFiles;
	private final ConfigFiles<WorkflowDescriptor> workflowFiles;
	private final ConfigFiles<ModuleInstanceDescriptor> moduleConfigFiles;
	private final ConfigFiles<ModuleInstanceDescriptor> moduleParFiles;
	private final ConfigFiles<ModuleInstanceDescriptor> moduleDataSetFiles;
	private final ConfigFiles<DisplayInstanceDescriptor> displayConfigFiles;
	private final ConfigFiles<IdMap> idMapFiles;
	private final ConfigFiles<UnitConversions> unitConversionsFiles;
	private final ConfigFiles<FlagConversions> flagConversionsFiles;
	private final ConfigFiles<TravelTimesDescriptor> travelTimesFiles;
	private final ConfigFiles<CorrelationEventsSetsDescriptor> correlationEventSetsFiles;
	private final ConfigFiles<CoefficientSetsDescriptor> coefficientSetsFiles;
	private final ConfigFiles<ReportTemplateDescriptor> reportTemplateFiles;
	private final ConfigFiles<ReportImageDescriptor> reportImageFiles;
	private final ConfigFiles<MapLayerDescriptor> mapLayerFiles;
	private final ConfigFiles<IconDescriptor> iconFiles;
	private final ConfigFiles<RootConfigFileDescriptor> rootConfigFiles;
	private final ConfigFiles<PiClientDescriptor> piServiceConfigFiles;
	private final ConfigFiles<PiClientDescriptor> piClientConfigFiles;
	private final ConfigFiles<ColdStateDescriptor> coldStatesConfigFiles;
	/**
	 * Every collection, used by the methods that loop over all types: isDataValid,
	 * setPurgeRecordsRunning, getMemorySize and getFileCount. A new config type has to be added
	 * here as well as to refreshFiles, exportDefaults and the ActiveConfigFiles builders.
	 */
	private final ConfigFiles[] all;
	/**
	 * Looks up a collection by the name of its storage; filled once in the constructor and read by
	 * getByStorageName.
	 */
	private final Map<String, ConfigFiles> perStorageName;
	private final MapLayerResources mapLayerResources;

	/**
	 * The system default selection that defaultSystemConfig was built from; getSystemConfig
	 * compares it by equals to tell whether that cache is stale.
	 */
	private ConfigFileSelection<SystemConfigType> defaultSystemConfigFiles = null;
	private SystemConfig defaultSystemConfig = null;
	/**
	 * Cached result of unmarshalRegionConfig, reused for as long as rc.isDefault(this) holds;
	 * getMemorySize also reads it for its module instance descriptors.
	 */
	private RegionConfig defaultRegionConfig = null;

	private final ModuleConfigQuickScanner moduleConfigQuickScanner;
	private final ConfigStorage storage;
	private final ExternalTables externalTables;
	private final File cacheDir;
	private final File obsoleteIconDir;
	private final Caches caches;
	/**
	 * Only stored and returned here; nothing in this class sets it apart from the setter.
	 */
	private boolean configurationUploadNeeded = false;
	private final ConfigFileCache configFileCache;

	/**
	 * Reset at the start of each refresh and OR-ed with every collection's refresh result in
	 * refreshFiles; its final value is what refresh() returns.
	 */
	private boolean changed = false;

	/**
	 * Stays false until the first refresh() completes, so only that first call is timed and only
	 * that call schedules unmarshalling of the last session's files.
	 */
	private volatile boolean refreshed = false;
	private final AttributeModifiers attributeModifiers;
	/**
	 * When non-null, unmarshalRegionConfig returns this object and never builds one from the
	 * files.
	 */
	private RegionConfig unitTestRegionConfig = null;

	/**
	 * Held by refresh() around the file refresh and by unmarshalRegionConfig around unmarshalling,
	 * so the two never run at the same time.
	 */
	private final AutoLock regionConfigUnmarshallLock = new AutoLock();
	/**
	 * Long.MIN_VALUE means no first refresh has been timed yet.
	 */
	private long initialRefreshNanos = Long.MIN_VALUE;

	public Config(ConfigStorage storage,
				  ExternalTables externalTables,
				  AttributeModifiers attributeModifiers,
				  File cacheDir,
				  File obsoleteIconDir,
				  Caches caches,
				  ListenersFactory factory)
	{
		// Only storage, attributeModifiers and caches are checked. externalTables and both
		// directories may be null, and factory is dereferenced at the end of the constructor.
		Arguments.require.notNull(storage).notNull(attributeModifiers).notNull(caches);
		this.storage = storage;
		this.externalTables = externalTables;
		this.attributeModifiers = attributeModifiers;
		this.cacheDir = cacheDir;
		this.obsoleteIconDir = obsoleteIconDir;
		// The scanner is given this Config and the shared caches; refresh() clears its cache
		// whenever any configuration file changed.
		this.moduleConfigQuickScanner = new ModuleConfigQuickScanner(this, caches);
		this.caches = caches;
		// Taken from the storage so that region unmarshalling, listener registration and memory
		// accounting all go through the same cache instance.
		this.configFileCache = storage.getConfigFileCache();

		// Create per type config file collections
		systemConfigFiles = new ConfigFiles<>(storage.getSystemConfigFilesStorage());
		workflowFiles = new ConfigFiles<>(storage.getWorkflowFilesStorage());
		regionConfigFiles = new ConfigFiles<>(storage.getRegionConfigFilesStorage());
		moduleConfigFiles = new ConfigFiles<>(storage.getModuleConfigFilesStorage());
		moduleDataSetFiles = new ConfigFiles<>(storage.getModuleDataSetFilesStorage());
		moduleParFiles = new ConfigFiles<>(storage.getModuleParFilesStorage());
		displayConfigFiles = new ConfigFiles<>(storage.getDisplayConfigFilesStorage());
		idMapFiles = new ConfigFiles<>(storage.getIdMapFilesStorage());
		unitConversionsFiles = new ConfigFiles<>(storage.getUnitConversionsFilesStorage());
		flagConversionsFiles = new ConfigFiles<>(storage.getFlagConversionsFilesStorage());
		travelTimesFiles = new ConfigFiles<>(storage.getTravelTimesFilesStorage());
		correlationEventSetsFiles = new ConfigFiles<>(storage.getCorrelationEventSetsFilesStorage());
		coefficientSetsFiles = new ConfigFiles<>(storage.getCoefficientSetsDescriptorStorage());
		reportTemplateFiles = new ConfigFiles<>(storage.getReportTemplateFilesStorage());
		reportImageFiles = new ConfigFiles<>(storage.getReportImageFilesStorage());
		mapLayerFiles = new ConfigFiles<>(storage.getMapLayerFilesStorage());
		iconFiles = new ConfigFiles<>(storage.getIconFilesStorage());
		rootConfigFiles = new ConfigFiles<>(storage.getRootConfigFilesStorage());
		piServiceConfigFiles = new ConfigFiles<>(storage.getPiServiceConfigFilesStorage());
		piClientConfigFiles = new ConfigFiles<>(storage.getPiClientConfigFilesStorage());
		coldStatesConfigFiles = new ConfigFiles<>(storage.getColdStatesStorage());

		// Collects the twenty-one typed collections into one array for the loops over all types.
		all = new ConfigFiles[]{
				systemConfigFiles, regionConfigFiles, mapLayerFiles, workflowFiles, moduleConfigFiles, moduleParFiles, moduleDataSetFiles,
				displayConfigFiles, idMapFiles, unitConversionsFiles, flagConversionsFiles, travelTimesFiles, correlationEventSetsFiles,
				coefficientSetsFiles,  reportTemplateFiles, reportImageFiles, iconFiles, rootConfigFiles,
				piServiceConfigFiles, piClientConfigFiles, coldStatesConfigFiles };

		perStorageName = new HashMap<>(all.length);
		// Each collection is keyed by its storage's name, so getByStorageName can resolve a
		// storage name to its collection.
		for (ConfigFiles files : all)
			CollectionUtils.extend(perStorageName, files.getStorage().getName(), files);

		// Starts from a new map-layer selection; every refresh() then hands it the current
		// mapLayerFiles defaults.
		this.mapLayerResources = new MapLayerResources(new ConfigFileSelection<>(ConfigType.MAP_LAYER));
		// Created last, once all collections exist; a null factory fails here.
		this.changeListeners = factory.get();
	}

	/**
	 * Returns null for any name that no storage registered in the constructor.
	 */
	public ConfigFiles getByStorageName(String name)
	{
		return perStorageName.get(name);
	}

	public ConfigFiles<SystemConfigType> getSystemConfigFiles()
	{
		return systemConfigFiles;
	}

	public ConfigFiles<WorkflowDescriptor> getWorkflowFiles()
	{
		return workflowFiles;
	}

	public ConfigFiles<ModuleInstanceDescriptor> getModuleConfigFiles()
	{
		return moduleConfigFiles;
	}

	public ConfigFiles<ModuleInstanceDescriptor> getModuleParFiles()
	{
		return moduleParFiles;
	}

	public ConfigFiles<ModuleInstanceDescriptor> getModuleDataSetFiles()
	{
		return moduleDataSetFiles;
	}

	public ConfigFiles<ReportTemplateDescriptor> getReportTemplateFiles()
	{
		return reportTemplateFiles;
	}

	public ConfigFiles<ReportImageDescriptor> getReportImageFiles()
	{
		return reportImageFiles;
	}

	public ConfigFiles<MapLayerDescriptor> getMapLayerFiles()
	{
		return mapLayerFiles;
	}

	public MapLayerResources getMapLayerResources()
	{
		return mapLayerResources;
	}

	public ConfigFiles<IconDescriptor> getIconFiles()
	{
		return iconFiles;
	}

	public ConfigFiles<DisplayInstanceDescriptor> getDisplayConfigFiles()
	{
		return displayConfigFiles;
	}

	public ConfigFiles<RegionConfigType> getRegionConfigFiles()
	{
		return regionConfigFiles;
	}

	public ConfigFiles<IdMap> getIdMapFiles()
	{
		return idMapFiles;
	}

	public ConfigFiles<UnitConversions> getUnitConversionsFiles()
	{
		return unitConversionsFiles;
	}

	public ConfigFiles<FlagConversions> getFlagConversionsFiles()
	{
		return flagConversionsFiles;
	}

	public ConfigFiles<TravelTimesDescriptor> getTravelTimesFiles()
	{
		return travelTimesFiles;
	}

	public ConfigFiles<CorrelationEventsSetsDescriptor> getCorrelationEventSetsFiles()
	{
		return correlationEventSetsFiles;
	}

	public ConfigFiles<CoefficientSetsDescriptor> getCoefficientSetsFiles(){ return coefficientSetsFiles; }

	public ConfigFiles<RootConfigFileDescriptor> getRootConfigFiles()
	{
		return rootConfigFiles;
	}

    public ConfigFiles<PiClientDescriptor> getPiServiceConfigFiles()
    {
        return piServiceConfigFiles;
    }

    public ConfigFiles<PiClientDescriptor> getPiClientConfigFiles()
    {
        return piClientConfigFiles;
    }

	public ConfigFiles<ColdStateDescriptor> getColdStatesConfigFiles()
	{
		return coldStatesConfigFiles;
	}

	/**
	 * @return default RegionConfig with thread-safety guaranteed.
	 * @deprecated use the {@link #unmarshalRegionConfig()} method instead.
	 */
	@Deprecated
	public RegionConfig getDefaultRegionConfig()
	{
		// Delegates, so the deprecated path shares the same cache and lock.
		return unmarshalRegionConfig();
	}

	/**
	 * @return default RegionConfig with thread-safety guaranteed.
	 */
	public RegionConfig unmarshalRegionConfig()
	{
		// The override set through setUnitTestRegionConfig wins over anything built from files.
		if (unitTestRegionConfig != null)
			return unitTestRegionConfig;

		// Fast path without the lock: a cached config that still reports isDefault for this Config
		// is returned as is.
		RegionConfig rc = defaultRegionConfig;
		if (rc != null && rc.isDefault(this))
			return rc;

		// Taking this lock waits out any running refresh(), so the default selections read below
		// belong to one refresh.
		try (AutoLock lock = regionConfigUnmarshallLock.lockInterruptibly())
		{
			if (rc != null && rc.isDefault(this))
				return rc;

			// Builds the region config from the default region files together with the system
			// config, which getSystemConfig may itself unmarshal, the system defaults, map layers,
			// icons, unit conversions, external tables and attribute modifiers.
			rc = RegionConfig.unmarshal(
					regionConfigFiles.getDefaults(),
					getSystemConfig(),
					systemConfigFiles.getDefaults(),
					mapLayerResources,
					new Icons(iconFiles.getDefaults(), obsoleteIconDir),
					unitConversionsFiles.getDefaults(),
					externalTables,
					attributeModifiers,
					cacheDir, configFileCache);

			// Cached so that later calls take the fast path until isDefault stops holding.
			defaultRegionConfig = rc;
			return rc;
		}
	}

	/**
	 * Parses the default flag conversion file stored under key. A null key or a missing file gives
	 * null, the missing file with a logged error; a parse failure is logged with the file and also
	 * gives null.
	 */
	public FlagConversions getDefaultFlagConversions(final String key)
	{
		if (key == null)
			return null;

		final ConfigFile file = flagConversionsFiles.getDefaults().get(key);

		if (file == null)
		{
			log.error("Config.Error: Can not find flag conversion descriptor " + key);
			return null;
		}

		try
		{
			// Built from the file with the shared caches on each call; nothing here keeps the
			// result.
			return FlagConversions.createFromConfigFile(file, caches);
		}
		catch (Exception e)
		{
			log.error("Config.Error:" + e.getMessage() + '\n' + file, e);
			return null;
		}
	}

	/**
	 * Same lookup as getDefaultFlagConversions, but for unit conversion files: a null key, a
	 * missing file or a parse failure each gives null.
	 */
	public UnitConversions getDefaultUnitConversions(final String key)
	{
		if (key == null)
			return null;

		final ConfigFile file = unitConversionsFiles.getDefaults().get(key);

		if (file == null)
		{
			log.error("Config.Error: Can not find unit conversions  " + key);
			return null;
		}

		try
		{
			return UnitConversions.createFromConfigFile(file, caches);
		}
		catch (Exception e)
		{
			log.error("Config.Error:" + e.getMessage() + '\n' + file, e);
			return null;
		}
	}

	/**
	 * Unlike the conversion getters, key is not checked for null before the lookup. A missing file
	 * or a failure from IdMapFactory is logged and gives null; time is passed on to the factory
	 * unchanged.
	 */
	public IdMap unmarshalIdMap(final RegionConfig regionConfig, final String key, final long time)
	{
		final ConfigFile file = idMapFiles.getDefaults().get(key);

		if (file == null)
		{
			log.error("Config.Error: Can not find id map  " + key);
			return null;
		}

		try
		{
			return IdMapFactory.createFromConfigFile(file, regionConfig, false, time);
		}
		catch (Exception e)
		{
			log.error("Config.Error:" + e.getMessage() + '\n' + file, e);
			return null;
		}
	}

	/**
	 * Reuses the cached system config as long as the current default system selection equals the
	 * one it was built from. After a refresh that swaps the system defaults, equals fails, so the
	 * new selection is stored and unmarshalled.
	 */
	public SystemConfig getSystemConfig()
	{
		SystemConfig systemConfig = this.defaultSystemConfig;
		if (systemConfig != null && systemConfigFiles.getDefaults().equals(defaultSystemConfigFiles))
			return systemConfig;

		defaultSystemConfigFiles = systemConfigFiles.getDefaults();
		systemConfig = SystemConfig.unmarshal(defaultSystemConfigFiles);

		this.defaultSystemConfig = systemConfig;
		return systemConfig;
	}

	/**
	 * A snapshot of the default selection of every type, in the order ActiveConfigFiles expects.
	 */
	public ActiveConfigFiles getDefaultConfigFiles()
	{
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
				coldStatesConfigFiles.getDefaults());
	}

	/**
	 * Same snapshot as getDefaultConfigFiles, except that module parameter and dataset files are
	 * taken from getActives with the given descriptors rather than from the defaults; both arrays
	 * must be non-null.
	 */
	public ActiveConfigFiles getActiveConfigFiles(FileDescriptor[] parDescriptors, FileDescriptor[] dataSetDescriptors) throws DataStoreException
	{
		Arguments.require.notNull(parDescriptors).notNull(dataSetDescriptors);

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
				moduleParFiles.getActives(parDescriptors),
				moduleDataSetFiles.getActives(dataSetDescriptors),
				displayConfigFiles.getDefaults(),
				reportTemplateFiles.getDefaults(),
				reportImageFiles.getDefaults(),
				mapLayerFiles.getDefaults(),
				iconFiles.getDefaults(),
				rootConfigFiles.getDefaults(),
				piServiceConfigFiles.getDefaults(),
				piClientConfigFiles.getDefaults(),
				coldStatesConfigFiles.getDefaults());
	}

	/**
	 * Returns true when any collection changed. All file work happens under the region config
	 * lock, and any exception raised there reaches the caller as a DataStoreException. The
	 * follow-up steps run after the lock is released.
	 */
	public boolean refresh() throws DataStoreException
	{
		try
		{
			// Synchronize file refresh with region config unmarshalling.
			try (AutoLock lock = regionConfigUnmarshallLock.lockInterruptibly())
			{
				// Refresh global properties first
				try
				{
					if (log.isDebugEnabled())
						log.debug("Start refreshing global properties");
					// A failure to refresh the global properties is only logged, so the file
					// refresh still goes ahead.
					GlobalProperties.refresh();
					if (log.isDebugEnabled())
						log.debug("Finished refreshing global properties");
				}
				catch (Exception e)
				{
					log.error("Can not refresh global properties", e);
				}

				// Cleared here so that refreshFiles reports only the changes from this call.
				changed = false;
				if (log.isDebugEnabled())
					log.debug("Start refreshing tables");
				long start = System.nanoTime();
				this.refreshFiles();
				// Only the very first refresh is timed, because refreshed is still false until
				// that call finishes.
				if (!refreshed)
					initialRefreshNanos = System.nanoTime() - start;
				if (log.isDebugEnabled())
					log.debug("Finished refreshing tables");

				if (log.isDebugEnabled())
					log.debug("Start refreshing map layer files");
				// Runs even when mapLayerFiles did not change, so the map layer resources always
				// follow the current defaults.
				mapLayerResources.refreshMapLayerFiles(mapLayerFiles.getDefaults()); // even if not changed
				if (log.isDebugEnabled())
					log.debug("Finished refreshing map layer files");
			}
		}
		catch (Exception e)
		{
			// Wraps anything thrown under the lock, including global property errors that escape
			// their handler, as a DataStoreException.
			throw DataStoreException.convert(e);
		}

		// Schedule unmarshalling of the configurations files based on last session. Should only be done for the very first refresh(), not for following refresh() calls.
		if (!refreshed)
			configFileCache.scheduleUnmarshallingLastSessionConfigFiles(this);

		refreshed = true;

		if (changed)
		{
			// Parses the new system config right away instead of waiting for the first caller.
			getSystemConfig(); // unmarshal system config early

			// Cleared before the listeners run, so they do not see scan results from the old
			// files.
			moduleConfigQuickScanner.clearCache();
			changeListeners.fire(this);
		}
		return changed;
	}

	private void refreshFiles() throws Exception
	{
		// Read once, so every collection below refreshes against the same revision even if the
		// storage moves on meanwhile.
		activeRevisionId = storage.getLatestRevisionId();

		boolean systemConfigRefresh = systemConfigFiles.refresh(activeRevisionId);
		// A system file whose type SystemConfigType cannot resolve is only logged; it stays in the
		// collection.
		if (systemConfigRefresh)
			systemConfigFiles.forEachWhere((ConfigFile s) -> SystemConfigType.get(s) == null, (s) -> log.error("Config.Error:Unknown system config file type\n" + s));
		// The compound |= still calls refresh on every collection, so each one is brought to
		// activeRevisionId whether or not an earlier one changed.
		changed |= systemConfigRefresh;

		boolean regionConfigRefresh = regionConfigFiles.refresh(activeRevisionId);
		if (regionConfigRefresh)
			regionConfigFiles.forEachWhere((ConfigFile s) -> RegionConfigType.get(s) == null, (s) -> log.error("Config.Error:Unknown region config file type\n" + s));
		changed |= regionConfigRefresh;

		changed |= mapLayerFiles.refresh(activeRevisionId);
		changed |= workflowFiles.refresh(activeRevisionId);
		changed |= moduleConfigFiles.refresh(activeRevisionId);
		changed |= moduleParFiles.refresh(activeRevisionId);
		changed |= moduleDataSetFiles.refresh(activeRevisionId);
		changed |= displayConfigFiles.refresh(activeRevisionId);
		changed |= idMapFiles.refresh(activeRevisionId);
		changed |= unitConversionsFiles.refresh(activeRevisionId);
		changed |= flagConversionsFiles.refresh(activeRevisionId);
		changed |= travelTimesFiles.refresh(activeRevisionId);
		changed |= correlationEventSetsFiles.refresh(activeRevisionId);
		changed |= reportTemplateFiles.refresh(activeRevisionId);
		changed |= reportImageFiles.refresh(activeRevisionId);
		changed |= iconFiles.refresh(activeRevisionId);
		changed |= rootConfigFiles.refresh(activeRevisionId);
		changed |= piServiceConfigFiles.refresh(activeRevisionId);
		changed |= piClientConfigFiles.refresh(activeRevisionId);
		changed |= coefficientSetsFiles.refresh(activeRevisionId);
		changed |= coldStatesConfigFiles.refresh(activeRevisionId);
	}

	/**
	 * Compares the revision taken at the last refresh with the storage's current latest one;
	 * before the first refresh the stored revision is null.
	 */
	public boolean isActiveRevisionUpToDate() throws DataStoreException
	{
		try
		{
			return TextUtils.equals(activeRevisionId, storage.getLatestRevisionId());
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
	}

	public String getLatestRevisionId() throws DataStoreException
	{
		try
		{
			return storage.getLatestRevisionId();
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Asks the root config collection which files differ between the revision of the last refresh
	 * and the storage's latest revision.
	 */
	public ConfigFile[] getOutOfDateRootConfigFiles() throws DataStoreException
	{
		try
		{
			return rootConfigFiles.getChangedConfigFiles(activeRevisionId, storage.getLatestRevisionId());
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Returns false as soon as one collection reports invalid data, and true when there are no
	 * collections to check.
	 */
	public boolean isDataValid()
	{
		for (ConfigFiles files : all)
			if (!files.isDataValid())
				return false;

		return true;
	}

	public boolean isUsedFromDatabase()
	{
		return storage.isUsedFromDatabase();
	}

	/**
	 * A target whose extension is zip, in any case, gets a single zip archive; any other path is
	 * used as a directory. The transaction is committed only after every type has been exported.
	 */
	public void exportDefaults(final File root) throws DataStoreException
	{
		try
		{
			try (Transaction t = new Transaction())
			{
				File dir;
				final ZipOutputStream out;
				if ("zip".equalsIgnoreCase(FileUtils.getFileExt(root)))
				{
					out = new ZipOutputStream(FileUtils.newBufferedOutputStream(root, t));
					dir = null;
				}
				else
				{
					out = null;
					dir = root;
				}
				try
				{
					exportDefaults(systemConfigFiles, dir, out);
					exportDefaults(regionConfigFiles, dir, out);
					exportDefaults(mapLayerFiles, dir, out);
					exportDefaults(workflowFiles, dir, out);
					exportDefaults(moduleConfigFiles, dir, out);
					exportDefaults(moduleParFiles, dir, out);
					exportDefaults(moduleDataSetFiles, dir, out);
					exportDefaults(displayConfigFiles, dir, out);
					exportDefaults(idMapFiles, dir, out);
					exportDefaults(unitConversionsFiles, dir, out);
					exportDefaults(flagConversionsFiles, dir, out);
					exportDefaults(travelTimesFiles, dir, out);
					exportDefaults(correlationEventSetsFiles, dir, out);
					exportDefaults(coefficientSetsFiles, dir, out);
					exportDefaults(reportTemplateFiles, dir, out);
					exportDefaults(reportImageFiles, dir, out);
					exportDefaults(iconFiles, dir, out);
					exportDefaults(rootConfigFiles, dir, out);
					exportDefaults(piServiceConfigFiles, dir, out);
					exportDefaults(piClientConfigFiles, dir, out);
					exportDefaults(coldStatesConfigFiles, dir, out);
					t.commit();
				}
				finally
				{
					// The zip stream is closed in any case; an IOException is rethrown as
					// DataStoreException, while DataStoreException from the helper passes through.
					if (out != null)
						out.close();
				}
			}
		}
		catch (IOException e)
		{
			throw new DataStoreException(e);
		}
	}

	private static void exportDefaults(final ConfigFiles files,
									   final File dir, final ZipOutputStream out) throws DataStoreException
	{
		// Each type is written into a subdirectory, or zip entry prefix, named by its config
		// type's directory name.
		if (out == null)
			files.getDefaults().export(new File(dir, files.getConfigType().getDirName()));
		else
			files.getDefaults().export(out, files.getConfigType().getDirName());
	}

	/**
	 * The export columns have to be defined before the location sets are written, because
	 * createCsvExportColumns freezes the location attributes once it has defined them.
	 */
	public void exportLocationSetsAsCsvFiles(final File dir, Charset charset, final long startTime)
	{
		createCsvExportColumns(startTime);

		final RegionConfig regionConfig = getDefaultRegionConfig();

		regionConfig.getLocationSets().exportToCsvFiles(dir, charset, regionConfig.getAttributeDefs(), startTime);
	}

	/**
	 * Defines the CSV and dBase export columns on locations, id maps, validation rules,
	 * thresholds, rating curves and filters, all for the same startTime.
	 */
	private void createCsvExportColumns(final long startTime)
	{
		final RegionConfig regionConfig = getDefaultRegionConfig();
		try
		{
			LocationUtils.createCsvExportColumns(regionConfig.getAttributeDefs(), regionConfig.getLocations(), startTime);

			idMapFiles.getDefaults().forEach((ConfigFile idMapFile) ->
			{
				try
				{
					// Each id map is built with time Long.MAX_VALUE. Only CompactIdMap and
					// FullIdMap get columns; any other kind is skipped, and a failure on one file
					// is logged without stopping the others.
					IdMap idMap = IdMapFactory.createFromConfigFile(idMapFile, regionConfig, false, Long.MAX_VALUE);
					if (idMap instanceof CompactIdMap)
					{
						((CompactIdMap) idMap).createDbfExportColumns(regionConfig.getAttributeDefs(), startTime);
					}
					else if (idMap instanceof FullIdMap)
					{
						((FullIdMap) idMap).createDbfExportColumns(regionConfig.getAttributeDefs(), startTime);
					}
				}
				catch (Exception e)
				{
					log.error(e.getMessage(), e);
				}
			});

			// Unlike the per-file id map failures, an exception from these calls is not caught and
			// reaches the caller, after the finally block has run.
			regionConfig.getValidationRuleSets().createCsvExportColumns(regionConfig.getAttributeDefs(), startTime);
			regionConfig.getThresholdValueSets().createCsvExportColumns(regionConfig.getAttributeDefs(), startTime);
			regionConfig.getDeprecatedRatingCurves().createCsvExportColumns(regionConfig.getAttributeDefs(), regionConfig.getLocations(), startTime);
			regionConfig.getFilters().createCsvExportColumns(regionConfig.getAttributeDefs(), startTime);
		}
		finally
		{
			// Freeze attributes after definition of csv export columns
			regionConfig.getLocations().forEach((Location l) -> l.getAttributes(Long.MIN_VALUE).freeze());
		}
	}

	/**
	 * The listener must be non-null; owner is passed to the listener collection unchecked.
	 */
	public void addChangeListener(final Object owner, final Listener<Config> listener)
	{
		Arguments.require.notNull(listener);
		changeListeners.add(owner, listener);
	}

	public ModuleConfigQuickScanner getModuleConfigQuickScanner()
	{
		return moduleConfigQuickScanner;
	}

	public boolean isConfigurationUploadNeeded()
	{
		return configurationUploadNeeded;
	}

	public void setConfigurationUploadNeeded(boolean state)
	{
		this.configurationUploadNeeded = state;
	}

	/**
	 * The only synchronized method here; it passes the flag to every collection in all.
	 */
	public synchronized void setPurgeRecordsRunning(boolean purgeRecordsRunning)
	{
		for (ConfigFiles files : all) files.setPurgeRecordsRunning(purgeRecordsRunning);
	}

	/**
	 * Adds the shallow size, every collection's size, the quick scanner and the config file cache.
	 * The predicate lets a collection count a type string only when it is non-null, is not a key
	 * of the cached region config's module instance descriptors, and is seen for the first time by
	 * identity. The same String instance met twice counts once, while two equal but distinct
	 * instances both count.
	 */
	@Override
	public long getMemorySize()
	{
		long size = clasz.getShallowMemorySize();

		final RegionModuleInstanceDescriptors descriptors;
		RegionConfig regionConfig = defaultRegionConfig;
		if (regionConfig == null)
			descriptors = null;
		else
			descriptors = regionConfig.getModuleInstanceDescriptors();

		// Count all unique type strings
		final IdentityHashMap<String, String> distinct = new IdentityHashMap<>();

		Predicate<String> predicate = type ->
		{
			if (type == null)
				return false;

			if (descriptors != null && descriptors.get(type) != null)
				return false;

			// put returns null only the first time this exact instance is added, so the predicate
			// is true once per instance.
			return distinct.put(type, type) == null;
		};

		for (ConfigFiles files : all)
			size += files.getMemorySize(predicate);

		size += moduleConfigQuickScanner.getMemorySize();
		size += configFileCache.getMemorySize();

		return size;
	}

	/**
	 * Rewrites every dbf file in mapLayerFiles through DBaseUtils.copy into a .tmp sibling, keeps
	 * the original modification time and atomically moves the copy over the original. A failed
	 * file is logged, its temp file is deleted if possible, and the loop moves on.
	 */
	public void packDbfFiles()
	{
		long totalSize = 0;
		long totalPackedSize = 0;
		for (int i = 0, n = mapLayerFiles.size(); i < n; i++)
		{
			File file = mapLayerFiles.get(i).getFile();
			if (file != null && "dbf".equalsIgnoreCase(FileUtils.getFileExt(file)))
			{
				File temp = null;
				try
				{
					log.info("Start pack " + file);
					temp = FileUtils.getFileWithOtherExtension(file, "tmp");
					FileUtils.deleteIfExists(temp);
					DBaseUtils.copy(file, temp, null, null);
					FileUtils.setLastModified(temp, file.lastModified());
					// Both sizes are read before the move, so the totals compare the original with
					// its packed copy; a file that failed during the copy adds nothing to either
					// total.
					totalSize += file.length();
					totalPackedSize += temp.length();
					FileUtils.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
				}
				catch (Exception e)
				{
					try
					{
						if (temp != null)
							FileUtils.deleteIfExists(temp);
					}
					catch (IOException ignore)
					{
					}
					log.error(e.getMessage(), e);
				}
			}
		}
		log.info("Finished pack dbf files from " + ByteSize.toString(totalSize) + " to " + ByteSize.toString(totalPackedSize));
	}

	/**
	 * Converts each default map-layer file with a dbf or dbz extension to CSV in dir; other files
	 * are skipped.
	 */
	public void exportDbfAsCsv(File dir)
	{
		mapLayerFiles.getDefaults().forEach((ConfigFile mapLayerFile) -> exportDbfAsCsv(dir, mapLayerFile));
		log.info("Finished export csv");
	}

	private static void exportDbfAsCsv(File dir, ConfigFile dbfFile)
	{
		String ext = FileUtils.getFileExt(dbfFile.getOriginalFileName());
		// Both "dbf" and "dbz" files are exported. Only dbz streams are wrapped in
		// OptionalGZIPInputStream; dbf streams are passed on as read.
		if ("dbf".equalsIgnoreCase(ext) || "dbz".equalsIgnoreCase(ext))
		{
			// The CSV file takes the file's bare name with its extension replaced by csv.
			File csvFile = new File(dir, FileUtils.getPathWithOtherExtension(dbfFile.getBareName(), "csv"));
			try
			{
				log.info("Start export " + dbfFile.getOriginalFileName() + " to " + csvFile);
				try (InputStream in = dbfFile.getRawStream())
				{
					InputStream is;
					if ("dbz".equalsIgnoreCase(ext))
						is = new OptionalGZIPInputStream(in);
					else
						is = in;

					// The CSV is written in ASCII and the transaction is committed only after the
					// whole conversion succeeds.
					try (Transaction t = new Transaction();
						 LineWriter out = new LineWriter(csvFile, IOUtils.ASCII_CHARSET, t))
					{
						DBaseUtils.convertDBaseToCsv(is, dbfFile.getOriginalFileName(), out);
						t.commit();
					}
				}
			}
			catch (Exception e)
			{
				try
				{
					// On any failure the partial CSV file is deleted if it exists; a failure to
					// delete is ignored.
					FileUtils.deleteIfExists(csvFile);
				}
				catch (IOException ignore)
				{
				}
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Total number of files over all collections in all.
	 */
	public int getFileCount()
	{
		int count = 0;
		for (ConfigFiles files : all)
			count += files.size();
		return count;
	}

	public String getActiveRevisionId()
	{
		return activeRevisionId;
	}

	/**
	 * Errors are logged and turned into an empty string, so callers never get an exception from
	 * this method.
	 */
	public String getLatestConfigRevisionUser()
	{
		try
		{
			return storage.getLatestRevisionUser();
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			return "";
		}
	}

	/**
	 * Like getLatestConfigRevisionUser, any storage error gives an empty string after logging.
	 */
	public String getLatestConfigRevisionComment()
	{
		try
		{
			return storage.getLatestRevisionComment();
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			return "";
		}
	}

	/**
	 * Long.MIN_VALUE until the first refresh() has measured how long refreshFiles took.
	 */
	public long getInitialRefreshNanos()
	{
		return initialRefreshNanos;
	}

	/**
	 * Passing null removes the override, so unmarshalRegionConfig builds from files again.
	 */
	public void setUnitTestRegionConfig(RegionConfig regionConfig)
	{
		unitTestRegionConfig = regionConfig;
	}

	/**
	 * Each listener receives a Box pairing the config file with a string map; registration is
	 * handed on to the shared config file cache.
	 */
	public void addOnReadListener(Object owner, Listener<Box<ConfigFile, Map<String, String>>> listener)
	{
		configFileCache.addOnReadListener(owner, listener);
	}

	public void addOnCacheStartedListener(Object owner, Listener<ConfigFile> listener)
	{
		configFileCache.addOnCacheStartedListener(owner, listener);
	}

	public void addOnCacheFinishedListener(Object owner, Listener<ConfigFile> listener)
	{
		configFileCache.addOnCacheFinishedListener(owner, listener);
	}

	@Deprecated
	public void enableConfigFileCacheListeners(final boolean enabled)
	{
		configFileCache.setEnableListeners(enabled);
	}
}
