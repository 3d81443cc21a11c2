/*
 * Keeps one store of configuration, runs and time series, backed either by database tables or by
 * memory, and hands out time series views over it. One constructor builds the database-backed
 * store and the other the in-memory store; each creates the run storage, then the runs, then the
 * config storage and config, then the states and the three region config imports. The storage,
 * runs and config all share the same caches and listener factory. Views need an open store; the
 * view taken for a system activity also needs the runs' first refresh to be finished. refresh()
 * reloads config before runs and then reruns the imports, and close() flushes and releases
 * everything in a fixed order.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;
import java.text.DecimalFormat;
import java.util.IdentityHashMap;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigHistoricalEventImport;
import nl.ixvodex.fews.system.data.config.region.RegionConfigLookupTablesImport;
import nl.ixvodex.fews.system.data.config.region.RegionConfigRatingCurveImport;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.dirs.ConfigDirsStorage;
import nl.ixvodex.fews.system.data.memory.ConfigMemoryStorage;
import nl.ixvodex.fews.system.data.memory.MemoryStorage;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.RunsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.states.States;
import nl.ixvodex.fews.system.data.tables.ConfigTablesStorage;
import nl.ixvodex.fews.system.data.tables.TablesStorage;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.zip.ConfigZipStorage;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.coverage.Geometry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The data store maintains:
 * <ul>
 * <li>configuration (entities and time series)</li>
 * <li>modifiers</li>
 * <li>system activities</li>
 * <li>time series</li>
 * </ul>
 *
 * It consists of:
 * <ul>
 * <li>In memory data</li>
 * <li>On disk data</li>
 * </ul>
 *
 * The storage used can be a file system or database, this depends on which constructor is used.
 */
public class DataStore implements MemorySizeProvider, AutoCloseable {
	/**
	 * Used by getMemorySize for the shallow size of this object.
	 */
	public static final Clasz<DataStore> clasz = Clasz.get(DataStore.class);

	private final static Logger log = LogManager.getLogger();

    /**
     * Read only by the database constructor; when false, at most one database-backed store can be
     * open at a time across the JVM.
     */
    private static volatile boolean allowMultipleDataSourceBasedInstances = false;
    public static boolean isAllowMultipleDataSourceBasedInstances() {
        return allowMultipleDataSourceBasedInstances;
    }
    public static void setAllowMultipleDataSourceBasedInstances(boolean allowMultipleDataSourceBasedInstances) {
        DataStore.allowMultipleDataSourceBasedInstances = allowMultipleDataSourceBasedInstances;
    }

    /**
     * Holds the data source of the one open database-backed store, or null when the slot is free;
     * it is claimed in the database constructor and cleared in close().
     */
    private static final AtomicReference<ExtendedDataSource> exclusivelyOpenDataSource = new AtomicReference<>(null);
    public static final ThreadGroup THREAD_GROUP = new ThreadGroup("DataStore");
    private final ExtendedDataSource dataSource;
    private final File configDir;
    private final File obsoleteExternalColdStatesDir;
    private final Config config;
    private final Runs runs;
    private final States states;
    private final RegionConfigRatingCurveImport regionConfigRatingCurveImport;
    private final RegionConfigLookupTablesImport regionConfigLookupTablesImport;
    private final RegionConfigHistoricalEventImport regionConfigHistoricalEventImport;
    private final File cacheDir;
    private final File indexDir;
    private final File warmStatesDir;

    private boolean closed = false;
    /**
     * Defaults to 30 days, which is 30 * 86400000 = 2,592,000,000 ms, and is capped at 100 years.
     * The int is widened by the long literal before multiplying, so a large day count does not
     * overflow.
     */
    private final long expiryTimeSpanMillis =
        Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 30) * 86400000L, 100*TimeUnit.YEAR.getMaximumMillis());
    private final RunsStorage storage;
    private final ConfigStorage configStorage;
    private final ExternalTables externalTables;
    /**
     * True when the index dir had no entries at construction; the in-memory constructor always
     * sets it to true.
     */
    private final boolean databaseIndexDirEmptyOnStartup;
    /**
     * Shared with the storage, runs and config storage, and disposed at the end of close().
     */
    private final Caches caches = new Caches();
    /**
     * Shared with storage, runs and config so that removeListeners can drop a source's listeners
     * from all of them at once.
     */
    final private ListenersFactory listenersFactory = new ListenersFactory();

    /**
     * Constructor that will use a database and, when given, a configuration directory.
     * Unless multiple data source based instances are allowed, only one such data store may be open at a time.
     *
     * @param configDir                        The configuration files source directory, when null the configuration
     *                                         is read from the database
     * @param cacheDir                         Cache directory
     * @param obsoleteExternalColdStatesDir    The directory in which the cold state files can be found
     * @param configFile                       Passed on to the configuration
     * @param dataSource                       The data source of the database
     * @param externalTables                   External database tables
     * @param indexDir                         Directory where indexes are kept
     * @param timeSeriesTablesForcedClearSpan  Passed on to the runs
     * @param warmStatesDir                    Directory for warm state files
     * @throws DataStoreException When an underlying exception occurs, typically when the database is not available
     *                            any more
     */
    public DataStore(File configDir
        , File cacheDir
        , File obsoleteExternalColdStatesDir
        , File configFile
        , ExtendedDataSource dataSource
        , ExternalTables externalTables
        , File indexDir
        , long timeSeriesTablesForcedClearSpan
        , File warmStatesDir) throws DataStoreException {

        // The data source, external tables, cache dir and index dir must be non-null; cache dir
        // and index dir must also exist, and the two optional dirs are checked with File::exists.
        Arguments.require
            .notNull(dataSource)
            .notNull(externalTables)
            .isTrue(File::exists, configDir)
            .isTrue(File::exists, obsoleteExternalColdStatesDir)
            .notNullAnd(File::exists, cacheDir)
            .notNullAnd(File::exists, indexDir);
        if (!allowMultipleDataSourceBasedInstances) {
            // Claims the single database-backed slot atomically, so two constructors racing on
            // different threads cannot both see it empty. The slot is released again in close(),
            // or when creating the storage fails.
            if (!exclusivelyOpenDataSource.compareAndSet(null, dataSource)) {
                throw new DataStoreException("There is already a data source base datastore open\n" + exclusivelyOpenDataSource.get());
            }
        }

        this.dataSource = dataSource;
        this.configDir = configDir;
        this.obsoleteExternalColdStatesDir = obsoleteExternalColdStatesDir;
        // listFiles returns null when the path is not a readable directory, which the assert
        // guards; an index dir with no entries yields length 0 and so sets the startup flag to
        // true.
        File[] files = indexDir.listFiles();
        assert files != null;

        this.cacheDir = cacheDir;
        this.indexDir = indexDir;
        this.databaseIndexDirEmptyOnStartup = files.length == 0;
        this.warmStatesDir = warmStatesDir;

        if (log.isDebugEnabled()) {
            log.debug("Data store initiated, connection=" + dataSource + " configDir=" + configDir);
        }

        try {
            // A failure here also frees the exclusive slot claimed above, so a later constructor
            // call can try again.
            storage = new TablesStorage(dataSource, cacheDir, indexDir, warmStatesDir, caches);
        } catch (Exception e) {
            exclusivelyOpenDataSource.compareAndSet(dataSource, null);
            throw DataStoreException.convert(e);
        }
        // Runs is built before the config because the config takes its attribute modifiers; the
        // clock is the database server's current time, not the local clock.
        runs = new Runs(storage
            , dataSource.getLocal()::getCurrentServerTime
            , externalTables
            , expiryTimeSpanMillis
            , caches
            , timeSeriesTablesForcedClearSpan
            , listenersFactory
        );
        // A null configDir means the configuration is read from the database tables; otherwise it
        // comes from the directory or a zip file in it.
        if (configDir == null) {
            try {
                configStorage = getConfigDatabaseStorage(obsoleteExternalColdStatesDir, dataSource, cacheDir);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
            config = new Config(
                configStorage
                , externalTables
                , runs.getAttributeModifiers()
                , cacheDir
                , configFile
                , caches
                , listenersFactory
            );

        } else {
            configStorage = getConfigDirStorage(configDir, cacheDir, obsoleteExternalColdStatesDir);
            config = new Config(configStorage, externalTables, runs.getAttributeModifiers(), cacheDir, configFile, caches, listenersFactory);
        }
        // Called only once config exists, since it receives this whole store.
        runs.init(this);
        this.externalTables = externalTables;
        // Built after both config and runs, because it combines the config's cold state files with
        // the runs' warm states.
        states = new States(config.getColdStatesConfigFiles(), runs.getWarmStates());
        regionConfigRatingCurveImport = new RegionConfigRatingCurveImport(this
        );
        regionConfigLookupTablesImport = new RegionConfigLookupTablesImport(this
        );
        regionConfigHistoricalEventImport = new RegionConfigHistoricalEventImport(this
        );
    }

    /**
     * Constructor that will use an in memory local data store and a configuration directory.
     * If configDir is null, the in memory datastore is empty.
     */
    public DataStore(File configDir) throws DataStoreException {
        // Unlike the database constructor, a null configDir is allowed here and gives an empty
        // in-memory configuration.
        if (configDir != null && !configDir.exists()) throw new DataStoreException("Config dir does not exist:" + configDir);

        this.dataSource = null;
        this.configDir = configDir;
        this.obsoleteExternalColdStatesDir = null;

        this.cacheDir = null;
        this.indexDir = null;
        this.databaseIndexDirEmptyOnStartup = true;
        this.warmStatesDir = null;

        if (log.isDebugEnabled()) {
            log.debug("In memory local data store initiated");
        }
        this.storage = new MemoryStorage(listenersFactory);
        // Uses the local clock, no external tables and a forced clear span of 0, since there is no
        // database behind this store.
        this.runs = new Runs(storage
            , System::currentTimeMillis
            , ExternalTables.NONE
            , expiryTimeSpanMillis
            , caches
            , 0L
            , listenersFactory
        );
        if (configDir == null) {
            configStorage = new ConfigMemoryStorage(caches, listenersFactory);
            config = new Config(
                configStorage
                , ExternalTables.NONE
                , runs.getAttributeModifiers()
                , null
                , null
                , caches
                , listenersFactory
            );

        } else {
            // No cache dir or cold states dir is passed, so a config zip is opened without a cache
            // and the obsolete cold states branch is skipped.
            configStorage = getConfigDirStorage(configDir, null, null);
            config = new Config(
                configStorage
                , ExternalTables.NONE
                , runs.getAttributeModifiers()
                , null
                , null
                , caches
                , listenersFactory
            );
        }
        runs.init(this);
        this.externalTables = ExternalTables.NONE;
        states = new States(config.getColdStatesConfigFiles(), runs.getWarmStates());
        this.regionConfigRatingCurveImport = new RegionConfigRatingCurveImport(this
        );
        this.regionConfigLookupTablesImport = new RegionConfigLookupTablesImport(this
        );
        this.regionConfigHistoricalEventImport = new RegionConfigHistoricalEventImport(this
        );
        // Unlike the database constructor, the in-memory store loads its configuration at once.
        config.refresh();
    }

    /**
     * Wraps the database config tables; the cold states dir is only logged here and passed on.
     */
    private ConfigTablesStorage getConfigDatabaseStorage(File obsoleteExternalColdStatesDir, ExtendedDataSource dataSource, File cacheDir) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Local data store initiated using datastore config files. connection=" + dataSource);
        }

        if (obsoleteExternalColdStatesDir != null) {
            if (log.isInfoEnabled()) {
                log.info("Use cold states from " + obsoleteExternalColdStatesDir);
            }
        }

        return new ConfigTablesStorage(dataSource, obsoleteExternalColdStatesDir, cacheDir, caches, listenersFactory);
    }

    /**
     * Picks the config source from the directory contents: any subdirectory means a directory
     * layout; otherwise Config.zip, then config.zip, is tried. If neither zip exists the directory
     * storage is still used, after a warning, so the store opens with an empty config.
     */
    private ConfigStorage getConfigDirStorage(File configDir, File cacheDir, File obsoleteExternalColdStatesDir) throws DataStoreException {
        File[] files = configDir.listFiles(FileUtils.DIRS);
        if (files != null && files.length > 0) {
            if (log.isInfoEnabled()) {
                log.info("Use configuration from " + configDir);
            }

            if (obsoleteExternalColdStatesDir != null) {
                if (log.isInfoEnabled()) {
                    log.info("Using cold states from " + obsoleteExternalColdStatesDir);
                }
            }

            // The last argument is true only when this object is exactly a DataStore and not a
            // subclass.
            return new ConfigDirsStorage(
                configDir
                , obsoleteExternalColdStatesDir
                , cacheDir
                , caches
                , listenersFactory
                , this.getClass() == DataStore.class
            );
        }

        // The capitalised name is tried first; the lower-case name is used only when it is absent.
        File configZip = new File(configDir, "Config.zip");
        if (!configZip.exists()) {
            configZip = new File(configDir, "config.zip");
        }

        if (!configZip.exists()) {
            log.warn("Config dir is empty " + configDir);
            return new ConfigDirsStorage(
                configDir
                , obsoleteExternalColdStatesDir
                , cacheDir
                , caches
                , listenersFactory
                , this.getClass() == DataStore.class
            );
        }


        if (log.isInfoEnabled()) {
            log.info("Use configuration from " + configZip);
        }

        // A zip config cannot take the separate cold states dir; it is logged as an error and left
        // out of the ConfigZipStorage, which is still created.
        if (obsoleteExternalColdStatesDir != null) {
            log.error("Can not use obsolete cold state dir with config zip file. Copy "
                + obsoleteExternalColdStatesDir + " to " + configZip + "/ColdStateFiles");
        }
        return new ConfigZipStorage(configZip, cacheDir, caches, listenersFactory);
    }

    @Deprecated
    public TimeSeriesView createTimeSeriesView(long time) throws DataStoreException {
        // Unmarshals the current region config on each call and views it without a system
        // activity.
        return createTimeSeriesView(SystemActivityDescriptor.NONE, getConfig().unmarshalRegionConfig(), time);
    }

    public TimeSeriesView createTimeSeriesView(RegionConfig config, long time) throws DataStoreException {
        return createTimeSeriesView(SystemActivityDescriptor.NONE, config, time);
    }

    /**
     * The descriptor must not be null; pass SystemActivityDescriptor.NONE to view without a task
     * run. The runs must have finished their first refresh, otherwise the view would rest on
     * incomplete indexes.
     */
    public TimeSeriesView createTimeSeriesView(SystemActivityDescriptor descriptor, RegionConfig config, long time) throws DataStoreException {
        Arguments.require.notNull(descriptor).notNull(config);
        if (closed) throw new IllegalStateException("Programming error, DataStore is closed");
        if (!runs.isInitialRefreshFinished()) throw new IllegalStateException("!runs.isInitialRefreshFinished()");
        // NONE maps straight to TaskRunDescriptor.NONE; any other activity is looked up in the
        // runs, and an activity without a task run also falls back to NONE.
        TaskRunDescriptor taskRunDescriptor = descriptor == SystemActivityDescriptor.NONE ?
            TaskRunDescriptor.NONE : (TaskRunDescriptor) ObjectUtils.defaultIfNull(runs.getTaskRunDescriptors().get(descriptor), TaskRunDescriptor.NONE);
        // A found task run that has stopped is refused; only NONE or a running task run passes.
        if (taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.isRunning()) throw new DataStoreException("Can not create a time series view for task run that is not running: " + taskRunDescriptor);
        return new TimeSeriesView(
              runs.getTimeSeriesBlobs()
            , externalTables
            , config
            , descriptor
            , taskRunDescriptor
            , ModuleInstanceDescriptor.NONE //resulting time series are never editable!
            , time
            , runs.getModuleRunDescriptors()
            , runs.getTaskRunDescriptors()
            , runs.getSystemActivityDescriptors()
            , runs.getSamples()
            );
    }

    /**
     * Builds a view for writing from inside a running task run, using the run's own region config,
     * activity and time0. In an ensemble loop the ensemble must have exactly one member and may
     * not be ONLY_MAIN; for example, a three-member ensemble in a loop fails the check.
     */
    public TimeSeriesView createTimeSeriesView(TaskRunDescriptor descriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws DataStoreException {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, descriptor)
            .notNull(moduleInstanceDescriptor)
            .notNull(ensemble)
            .isTrue(TaskRunDescriptor::isRunning, descriptor)
            .not(descriptor.getRunTime().isRunningInEnsembleLoop() && ensemble.size() != 1)
            .not(descriptor.getRunTime().isRunningInEnsembleLoop() && ensemble == Ensemble.ONLY_MAIN);
        if (closed) throw new IllegalStateException("Programming error, DataStore is closed");
        TimeSeriesView view = new TimeSeriesView(
                    runs.getTimeSeriesBlobs()
                    , externalTables
                    , descriptor.getRunTime().getRegionConfig()
                    , descriptor.getSystemActivityDescriptor()
                    , descriptor
                    , moduleInstanceDescriptor
                    , descriptor.getTime0()
                    , runs.getModuleRunDescriptors()
                    , runs.getTaskRunDescriptors()
                    , runs.getSystemActivityDescriptors()
                    , runs.getSamples()
                );
                // Both settings are applied after construction; the overruling view period is
                // looked up for this ensemble.
                view.setDefaultEnsemble(ensemble);
                view.setOverrulingViewPeriod(descriptor.getRunTime().getOverrulingViewPeriod(ensemble));
                return view;
    }


    /**
     * Differs from the other task run overload: it does not check that the run is running, uses
     * the default region config and the given time instead of time0, and gives no module instance.
     */
    public TimeSeriesView createTimeSeriesView(TaskRunDescriptor descriptor, long time) {
        Arguments.require.notNull(descriptor);
        if(closed) throw new IllegalStateException("Programming error, DataStore is closed");
        return new TimeSeriesView(runs.getTimeSeriesBlobs()
            , externalTables
            , getConfig().getDefaultRegionConfig()
            , descriptor.getSystemActivityDescriptor()
            , descriptor
            , ModuleInstanceDescriptor.NONE
            , time
            , runs.getModuleRunDescriptors()
            , runs.getTaskRunDescriptors()
            , runs.getSystemActivityDescriptors()
            , runs.getSamples()
        );
    }


    public Config getConfig() {
        return config;
    }

    public RegionConfigRatingCurveImport getRegionConfigRatingCurveImport() {
        return regionConfigRatingCurveImport;
    }

    public RegionConfigLookupTablesImport getRegionConfigLookupTablesImport() {
        return regionConfigLookupTablesImport;
    }

    public RegionConfigHistoricalEventImport getRegionConfigHistoricalEventImport() {
        return regionConfigHistoricalEventImport;
    }

    /**
     * Throws once the store is closed, whereas getConfig and getStates keep returning their
     * objects.
     */
    public Runs getRuns() {
        if (closed) throw new IllegalStateException("Programming error, DataStore is closed");
        return runs;
    }

    @Override
    public String toString() {
        // After close only the fixed text is returned; before that it is the data source or the
        // in-memory label, then the config dir and the cold states dir, joined by semicolons, with
        // "null" for absent dirs.
        if (closed) return "closed datastore";
        String description;
        if (dataSource == null) {
            description = "in memory datastore";
        } else {
            description = "" + dataSource;
        }
        return description + ";" + configDir + ";" + obsoleteExternalColdStatesDir;
    }

    /**
     * Writes all dirty time series data to the storage.
     *
     * @throws DataStoreException
     */
    public void flush() throws DataStoreException {
        // Only the runs hold dirty data here; config is not written.
        if (closed) throw new IllegalStateException("Programming error, DataStore is closed");
        runs.flush();
    }

    /**
     * Writes all dirty time series data to the storage and closes all resources of the data store
     *
     * @throws DataStoreException
     */
    @Override
    public void close() throws DataStoreException {
        // A second call returns at once, so close is idempotent.
        if (closed) return;
        // The runs are closed first so that dirty time series are written while the data source is
        // still open.
        try {
            runs.close();
        } catch (Interruption e) {
            log.error("Interrupted while closing the datastore, data not flushed to the datastore");
            // Restores the interrupt flag after the Interruption is caught, so callers still see
            // the interruption while the rest of the resources are closed.
            Thread.currentThread().interrupt();
        }
        if (dataSource != null) exclusivelyOpenDataSource.set(null);
        // The external tables' own data source is closed only when it is not the store's data
        // source; the store's data source is not closed here.
        if (externalTables != ExternalTables.NONE && externalTables.getDataSource() != dataSource) {
            externalTables.getDataSource().close();
        }
        externalTables.close();
        if (configStorage != null) {
            configStorage.close();
        }
        storage.stopExecutorService();
        if (log.isDebugEnabled()) {
            log.debug("Data store closed:" + this);
        }
        caches.dispose();
        // Set last, so an exception from an earlier step leaves the store reported as open.
        closed = true;
    }


    public States getStates() {
        return states;
    }

    /**
     * A plain refresh: not forced, and with a null argument for the config refresh.
     */
    public void refresh() throws DataStoreException {
        refresh(false, null);
    }

    /**
     * Synchronized so refreshes do not overlap. The config is refreshed before the runs, and the
     * imports then run against a freshly unmarshalled region config, so they see both the new
     * config and the new runs.
     */
    public synchronized void refresh(boolean force, String refresh) throws DataStoreException {
        this.config.refresh(refresh);
        runs.refresh(force);
        RegionConfig config = this.config.unmarshalRegionConfig();
        regionConfigRatingCurveImport.run(config);
        regionConfigLookupTablesImport.run(config);
        regionConfigHistoricalEventImport.run(config);
    }

    public boolean isOpen() {
        return !closed;
    }

    public ExtendedDataSource getDataSource() {
        return dataSource;
    }

    public RunsStorage getRunsStorage() {
        return storage;
    }

    public ConfigStorage getConfigStorage() {
        return configStorage;
    }

    @Override
    public long getMemorySize() {
        // Only the runs and config are added to the shallow size; the storage and caches are not
        // counted.
        return clasz.getShallowMemorySize() + runs.getMemorySize() + config.getMemorySize();
    }

    /**
     * Returns 0 when no external time series keys table is configured.
     */
    public int countExternalDatabaseTimeSeries() {
        if (externalTables.getTimeSeriesKeysTable() == null) return 0;
        return externalTables.getTimeSeriesKeysTable().countRows();
    }

    /**
     * Returns 0 when no external values and flags table is configured.
     */
    private int countExternalDatabaseTimeSeriesRows() throws Exception {
        if (externalTables.getTimeSeriesValuesAndFlagsTable() == null) return 0;
        return externalTables.getTimeSeriesValuesAndFlagsTable().countRows();
    }


    /**
     *
     * @return null if the config is not read from a config directory
     */
    public File getConfigDir(){
       // Null for the database store that reads its config from the database, and for the empty
       // in-memory store.
       return configDir;
    }

    /**
     * True only when getConfigDirStorage found a Config.zip or config.zip and no subdirectories.
     */
    public boolean isConfigZipped() {
        return configStorage instanceof ConfigZipStorage;
    }

    public boolean isUsingExternalHistoricalTimeSeriesTable() {
        return externalTables.getTimeSeriesValuesAndFlagsTable() != null;
    }

    public boolean isUsingExternalSampleTable() {
        return externalTables.getSamplesTable() != null;
    }

    public ExternalTables getExternalTables() {
        return externalTables;
    }


    /**
     * When the database storage is used, the indexes are stored in an index dir.
     * This method returns whether that dir was empty when the data store was created.
     *
     * @return true when the index dir was empty on startup
     */
    public boolean wasDatabaseCacheDirEmptyOnStartup() {
        // Reports the index dir flag, despite the cache dir in the name; the in-memory store
        // always returns true.
        return databaseIndexDirEmptyOnStartup;
    }

    /**
     * Logs counts and memory sizes of the time series index, the run descriptors and the default
     * region config. Entries with a count of zero are not logged, and a zero memory size is not
     * logged by logMem, so the report shows only what is present.
     */
    public void logInfoReport() throws DataStoreException {
        DecimalFormat nf = new DecimalFormat();
        nf.setGroupingSize(3); // number format
        log.info("dataSource: " + dataSource);

        // The index entries and locations lines below subtract parts that are logged on their own
        // lines, so those amounts are not counted twice.
        TimeSeriesBlobs timeSeriesBlobs = runs.getTimeSeriesBlobs();
        TimeSeriesGroups timeSeriesGroups = timeSeriesBlobs.getTimeSeriesGroups();

        timeSeriesBlobs.getEnsembles().forEach(ensemble -> {
            log.info("ensemble :  " + ensemble.getEnsembleId() + " with " + ensemble.size() + " members " + ensemble.listMembersAsString());
        });

        logCount("time series rows", timeSeriesBlobs.size());
        logCount("time series", timeSeriesBlobs.getIndexedTimeSeriesCount());
        logCount("time series segments", timeSeriesBlobs.getTimeSeriesArrayCount());
        logCount("external time series", countExternalDatabaseTimeSeries());
        // The row count of the external table can throw a checked exception, which is converted to
        // a DataStoreException.
        try {
            logCount("external time series rows", countExternalDatabaseTimeSeriesRows());
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        logMem("time series cache", timeSeriesBlobs.getCacheMemUsage());
        logMem("time series index total", timeSeriesBlobs.getIndexMemUsage());
        int singularCount = timeSeriesGroups.singularCount();
        long singularMemorySize = timeSeriesGroups.getSingularMemorySize();
        // Index entry memory is the total index memory minus the periods, groups and ensembles,
        // each of which has its own line below.
        logCountAndMemorySize("time series index entries ", timeSeriesBlobs.getTimeSeriesIndexCount(),
            timeSeriesBlobs.getIndexMemUsage()
            - timeSeriesBlobs.getIndexedPeriodsMemoryUsage()
            - timeSeriesBlobs.getTimeSeriesGroups().getMemorySize()
            - timeSeriesBlobs.getEnsembles().getMemorySize()
            , -1);
        // Singular and plural groups also report their largest bucket, which shows how evenly they
        // hash.
        logCountAndMemorySize("time series index singular ", singularCount, singularMemorySize,
            timeSeriesGroups.getMaxSingularGroupsPerBucket());
        logCountAndMemorySize("time series index groups", timeSeriesGroups.pluralCount(),
            timeSeriesGroups.getPluralMemorySize(), timeSeriesGroups.getMaxPluralGroupsPerBucket());


        logCountAndMemorySize("time series index id sequences",
            timeSeriesGroups.getIdSequencesCount(), timeSeriesGroups.getIdSequencesMemorySize(), -1);
        logCountAndMemorySize("time series index ensemble member sequences",
            timeSeriesBlobs.getEnsembles().getEnsembleMemberListsCount(), timeSeriesBlobs.getEnsembles().getMemorySize(), -1);
        logCountAndMemorySize("time series index periods",
            timeSeriesBlobs.getIndexedPeriodsCount(), timeSeriesBlobs.getIndexedPeriodsMemoryUsage(), -1);
        logCountAndMemorySize("time series index qualifier sets", timeSeriesGroups.getQualifierSetIdCount(),
            timeSeriesGroups.getQualifierSetIdsMemorySize(), -1);

        logCountAndMemorySize("what ifs", runs.getWhatIfScenarioDescriptors());
        logCountAndMemorySize("tasks", runs.getTaskDescriptors());
        logCountAndMemorySize("system activities", runs.getSystemActivityDescriptors());
        logCountAndMemorySize("task runs", runs.getTaskRunDescriptors());
        logCountAndMemorySize("module runs", runs.getModuleRunDescriptors());
        logCountAndMemorySize("historical events", runs.getHistoricalEvents());
        logCountAndMemorySize("flood periods", runs.getFloodPeriods());
        logCountAndMemorySize("modifiers", runs.getModifierDescriptors());
        logCountAndMemorySize("attribute modifiers", runs.getAttributeModifiers());
        logCountAndMemorySize("parameter modifiers", runs.getModuleParameterModifiers());
        logCountAndMemorySize("module run tables", runs.getModuleRunTables());
        logCountAndMemorySize("warm states", runs.getWarmStates());
        logCountAndMemorySize("samples", runs.getSamples());
        logCountAndMemorySize("reports", runs.getReports());
        logCountAndMemorySize("pi client data sets", runs.getPiClientDataSets());

        logCountAndMemorySize("config files", config.getFileCount(), config.getMemorySize(), -1);
        // Location details come from the default region config only.
        RegionConfig regionConfig = config.getDefaultRegionConfig();
        RegionLocations locations = regionConfig.getLocations();
        long attributesMemorySize = LocationUtils.getAttributesMemorySize(locations);
        long relationsMemorySize = LocationUtils.getRelationsMemorySize(locations);
        long polygonsMemorySize = LocationUtils.getPolygonsMemorySize(locations);
        long linesMemorySize = LocationUtils.getLinesMemorySize(locations);
        // Also logs every grid geometry larger than 1 KB on a line of its own.
        long logGridMemorySize = logGridMemorySize(locations);
        // Location memory excludes grids, polygons, lines, attributes and relations, which are
        // logged separately, so the figure is the bare location records.
        logCountAndMemorySize("locations", locations.size(),
            regionConfig.getLocations().getMemorySize()
                - logGridMemorySize
                - polygonsMemorySize
                - linesMemorySize
                - attributesMemorySize
                - relationsMemorySize,
            locations.getMaxElementsPerBucket());
        logCountAndMemorySize("location sets", regionConfig.getLocationSets());

        logCount("attribute def count", regionConfig.getAttributeDefs().size());
        logMem("location attributes", attributesMemorySize);
        logMem("location relations", relationsMemorySize);
        logMem("location polygons ", polygonsMemorySize);
        logMem("location lines", linesMemorySize);

        logCountAndMemorySize("parameters", regionConfig.getParameters());
        logCountAndMemorySize("qualifiers", regionConfig.getQualifiers());
        logCountAndMemorySize("module instance sets", regionConfig.getModuleInstanceSets());
        logCountAndMemorySize("module instances", regionConfig.getModuleInstanceDescriptors());
        logCountAndMemorySize("workflow descriptors", regionConfig.getWorkflowDescriptors());
        logCountAndMemorySize("time series sets", regionConfig.getTimeSeriesSetBuilderFactory());
        logCountAndMemorySize("validation rule sets", regionConfig.getValidationRuleSets());
        logCountAndMemorySize("threshold value sets", regionConfig.getThresholdValueSets());
        logCountAndMemorySize("filters", regionConfig.getFilters());
        logCountAndMemorySize("interned strings", TextUtils.getInternedStringCount(), TextUtils.getInternedStringsMemorySize(), -1);
    }

    /**
     * Sums the memory of grid geometries over every location and every time of each location. The
     * identity map counts a Geometry instance once even when several locations or times share it:
     * two locations sharing one 2000-byte geometry add 2000, not 4000, and that geometry is logged
     * once because it is over 1024 bytes.
     */
    private static long logGridMemorySize(Locations locations) {
        long m = 0;
        IdentityHashMap<Geometry, Geometry> seen = new IdentityHashMap<>();
        int n = locations.size();
        for (int i = 0; i < n; i++) {
            Location l = locations.get(i);
            int tc = l.getTimeCount();
            for (int j = 0; j < tc; j++) {
                long time = l.getTime(j);
                Geometry geometry = l.getGridGeometry(time);
                // put returns null only for an instance not yet in the map, so repeats are
                // skipped; equal but distinct instances are still counted separately.
                if (geometry != null && seen.put(geometry, geometry) == null) {
                    long memorySize = geometry.getMemorySize();
                    m += memorySize;
                    if (memorySize > 1024) logCountAndMemorySize("Grid geometry for " + l, geometry.size(), memorySize, -1);
                }
            }
        }
        return m;
    }

    /**
     * Returns its input so a caller can use the size in an expression; zero sizes are left out of
     * the log.
     */
    private static long logMem(String message, long memSize) {
        if (memSize == 0) return 0;
        log.info(message + " :  memory " + ByteSize.toString(memSize));
        return memSize;
    }
    /**
     * Uses the provider's largest bucket size, so these lines always carry the bucket part unless
     * the provider reports -1.
     */
    private static void logCountAndMemorySize(String message, CollectionMemorySizeProvider provider) {
        logCountAndMemorySize(message, provider.size(), provider.getMemorySize(), provider.getMaxElementsPerBucket());
    }

    /**
     * A max of -1 means no bucket figure, and the line ends after the memory size. The check on
     * info logging avoids building the text when it would be dropped.
     */
    private static void logCountAndMemorySize(String message, int count, long memSize, int max) {
        if (count == 0 || !log.isInfoEnabled()) return;
        if (max == -1) {
            log.info(message + " : count " + count + " / memory " + ByteSize.toString(memSize));
        } else {
            log.info(message + " : count " + count + " / memory " + ByteSize.toString(memSize) + " / max elements per bucket " + max);
        }
    }

    /**
     * Formats the count with digits grouped in threes using the default locale's separator, so
     * 1234567 prints as 1,234,567 in an English locale.
     */
    private static void logCount(String message, int count){
        if (count == 0) return;
        DecimalFormat nf = new DecimalFormat();
        nf.setGroupingSize(3); // number format
        log.info(message + " : count " + nf.format(count));
    }

    public File getIndexDir() {
        return indexDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public File getWarmStatesDir() {
        return warmStatesDir;
    }


    public Caches getCaches() {
        return caches;
    }

    /**
     * Returns the count reported by the listener factory for listeners removed for this source,
     * across all parts that share the factory.
     */
    public int removeListeners(Object source) {
        return listenersFactory.removeListeners(source);
    }
}
