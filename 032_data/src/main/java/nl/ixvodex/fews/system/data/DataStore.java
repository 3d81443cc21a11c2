/*
 * Assembles run storage, configuration storage, external tables and state access into one object,
 * backed either by a database data source or wholly by memory. Each constructor builds the
 * RunsStorage, then Runs with a clock, then chooses a ConfigStorage, then Config, and only then
 * calls runs.init(this) before creating States and the region import helpers that also take this
 * store. A static AtomicReference records the open data source, so unless multiple instances are
 * allowed a second database-backed store fails until close clears it. Views, flush, refresh and
 * the info report all work through the shared Runs, Config, Caches and listeners, and close tears
 * these down once.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;
import java.text.DecimalFormat;
import java.util.IdentityHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigHistoricalEventImport;
import nl.ixvodex.fews.system.data.config.region.RegionConfigLookupTablesImport;
import nl.ixvodex.fews.system.data.config.region.RegionConfigRatingCurveImport;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.dirs.ConfigDirsStorage;
import nl.ixvodex.fews.system.data.memory.ConfigMemoryStorage;
import nl.ixvodex.fews.system.data.memory.MemoryStorage;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.RunsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.states.States;
import nl.ixvodex.fews.system.data.tables.ConfigTablesStorage;
import nl.ixvodex.fews.system.data.tables.TablesStorage;
import nl.ixvodex.fews.system.data.tables.TimeSeriesTable;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.zip.ConfigZipStorage;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.LongOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataStore implements MemorySizeProvider, AutoCloseable
{
    /**
     * Used by getMemorySize for the shallow size of this object itself.
     */
    public static final Clasz<DataStore> clasz = Clasz.get(DataStore.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Static and volatile, so one setting applies to every later database-backed constructor on
     * any thread; already open stores are unaffected.
     */
    private static volatile boolean allowMultipleDataSourceBasedInstances = false;
    /**
     * Holds the data source of the open database-backed store; the constructor claims it with
     * getAndSet and close resets it to null.
     */
    private static final AtomicReference<ExtendedDataSource> exclusivelyOpenDataSource = new AtomicReference<>(null);
    public static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("DataStore");

    /**
     * Null only for the in-memory constructor; isInMemoryTestDataStore, getDataSource, toString
     * and close use that null to tell the two kinds apart.
     */
    @Nullable private final ExtendedDataSource dataSource;
    @Nullable private final File configDir;
    @Nullable private final File editedMapLayersDir;
    @Nullable private final File obsoleteExternalColdStatesDir;
    private final Config config;
    private final Runs runs;
    private final States states;
    private final RegionConfigRatingCurveImport regionConfigRatingCurveImport;
    private final RegionConfigLookupTablesImport regionConfigLookupTablesImport;
    private final RegionConfigHistoricalEventImport regionConfigHistoricalEventImport;
    @Nullable private final File cacheDir;
    @Nullable private final File indexDir;
    @Nullable private final File warmStatesDir;
    /**
     * Flipped once by close; view creation, getRuns, flush and toString check it.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Days from DEFAULT_EXPIRY_DAYS (default 30) times 86400000 milliseconds per day, computed in
     * long because of the L suffix: 30 days gives 2,592,000,000. The result is capped at 100
     * maximal years so a huge configured day count still yields a bounded span. Both constructors
     * pass it to Runs.
     */
    private final long expiryTimeSpanMillis = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 30)
        * 86400000L, 100 * TimeUnit.YEAR.getMaximumMillis());
    private final RunsStorage storage;
    private final ConfigStorage configStorage;
    private final ExternalTables externalTables;
    /**
     * One cache set shared by storage, runs, config and config storage; close disposes it last,
     * after everything that uses it is closed.
     */
    private final Caches caches = new Caches();
    /**
     * Shared with Runs, Config and the config storages; removeListeners delegates to it.
     */
    private final ListenersFactory listenersFactory = new ListenersFactory();

    static boolean isAllowMultipleDataSourceBasedInstances()
    {
        return allowMultipleDataSourceBasedInstances;
    }

    /**
     * Must be called before a second database-backed store is constructed; it has no effect on the
     * exclusivity check of stores already built.
     */
    public static void setAllowMultipleDataSourceBasedInstances(boolean allowMultipleDataSourceBasedInstances)
    {
        DataStore.allowMultipleDataSourceBasedInstances = allowMultipleDataSourceBasedInstances;
    }

    /**
     * Same as the full constructor with no edited map layers directory.
     */
    public DataStore(@Nullable File configDir,
        File cacheDir,
        @Nullable File obsoleteExternalColdStatesDir,
        @Nullable File dataDir,
        ExtendedDataSource dataSource,
        ExternalTables externalTables,
        File indexDir,
        long timeOffsetMillis,
        File warmStatesDir)
        throws DataStoreException
    {
        this(configDir, null, cacheDir, obsoleteExternalColdStatesDir,
            dataDir, dataSource, externalTables, indexDir, timeOffsetMillis, warmStatesDir);
    }

    public DataStore(@Nullable File configDir,
        @Nullable File editedMapLayersDir,
        File cacheDir,
        @Nullable File obsoleteExternalColdStatesDir,
        @Nullable File dataDir,
        ExtendedDataSource dataSource,
        ExternalTables externalTables,
        File indexDir,
        long timeOffsetMillis,
        File warmStatesDir)
        throws DataStoreException
    {
        // dataSource and externalTables must be non-null, cacheDir and indexDir must be non-null
        // and exist, and existence is also checked for configDir and the obsolete cold states
        // directory.
        Arguments.require
            .nullable(configDir)
            .nullable(cacheDir)
            .nullable(obsoleteExternalColdStatesDir)
            .nullable(dataDir)
            .notNull(dataSource)
            .notNull(externalTables)
            .isTrue(File::exists, configDir)
            .isTrue(File::exists, obsoleteExternalColdStatesDir)
            .notNullAnd(File::exists, cacheDir)
            .notNullAnd(File::exists, indexDir);

        // getAndSet claims the slot and reads the old holder in one atomic step, so two threads
        // constructing at once cannot both see null; whichever sees a non-null previous value
        // fails.
        if (!allowMultipleDataSourceBasedInstances)
        {
            final ExtendedDataSource previous = exclusivelyOpenDataSource.getAndSet(dataSource);
            if (previous != null)
                throw new DataStoreException(String.format("There is already a data source base datastore open%n%s",
                    previous));
        }

        this.dataSource = dataSource;
        this.configDir = configDir;
        this.editedMapLayersDir = editedMapLayersDir;
        this.obsoleteExternalColdStatesDir = obsoleteExternalColdStatesDir;
        // File.listFiles returns null when indexDir is not a listable directory, so with
        // assertions enabled this fails early for such a path.
        File[] files = indexDir.listFiles();
        assert files != null;

        this.cacheDir = cacheDir;
        this.indexDir = indexDir;
        this.warmStatesDir = warmStatesDir;

        log.debug("Data store initiated, connection=%s configDir=%s", dataSource, configDir);
        // Storage creation may throw any exception; it is converted so the constructor only
        // declares DataStoreException.
        try
        {
            storage = new TablesStorage(dataSource, cacheDir, indexDir, warmStatesDir, caches);
        }
        catch (Exception e)
        {
            throw DataStoreException.convert(e);
        }
        // Runs uses the server time of the local data source as its clock; its init call is
        // deferred until config exists.
        runs = new Runs(storage, dataSource.getLocal()::getCurrentServerTime, externalTables, expiryTimeSpanMillis,
            caches, timeOffsetMillis, listenersFactory);
        // Without a config directory the configuration is read from database tables; otherwise
        // from a directory tree or a zip file.
        if (configDir == null)
        {
            try
            {
                configStorage = getConfigDatabaseStorage(obsoleteExternalColdStatesDir, dataSource, cacheDir);
            }
            catch (Exception e)
            {
                throw DataStoreException.convert(e);
            }
        }
        else
        {
            configStorage = getConfigDirStorage(configDir, cacheDir, obsoleteExternalColdStatesDir);
        }
        // Config takes the attribute modifiers from runs, so Runs has to be constructed before
        // this line.
        config = new Config(configStorage, externalTables, runs.getAttributeModifiers(), cacheDir, dataDir, caches,
            listenersFactory);
        // Runs.init receives this store after storage, configStorage and config are assigned but
        // before externalTables, states and the import helpers are, so during init those getters
        // still return null.
        runs.init(this);
        this.externalTables = externalTables;
        // States combines the cold state files listed by the configuration with the warm states
        // held by runs.
        states = new States(config.getColdStatesConfigFiles(), runs.getWarmStates());
        // The three import helpers keep this store and are run by refresh with the unmarshalled
        // region config.
        regionConfigRatingCurveImport = new RegionConfigRatingCurveImport(this);
        regionConfigLookupTablesImport = new RegionConfigLookupTablesImport(this);
        regionConfigHistoricalEventImport = new RegionConfigHistoricalEventImport(this);
    }

    /**
     * Builds a store without a database: configDir may be null for an empty in-memory
     * configuration, but when given it must exist.
     */
    public DataStore(@Nullable File configDir)
        throws DataStoreException
    {
        if (configDir != null && !configDir.exists())
            throw new DataStoreException(String.format("Config dir does not exist:%s", configDir));
        dataSource = null;
        this.configDir = configDir;
        editedMapLayersDir = null;
        obsoleteExternalColdStatesDir = null;
        cacheDir = null;
        indexDir = null;
        warmStatesDir = null;
        log.debug("In memory local data store initiated");
        // Memory storage with the system clock, no external tables and a zero time offset.
        storage = new MemoryStorage();
        runs = new Runs(storage, System::currentTimeMillis, ExternalTables.NONE,
            expiryTimeSpanMillis, caches, 0, listenersFactory);
        // editedMapLayersDir is already null here, which getConfigDirStorage reads from the field.
        if (configDir == null)
            configStorage = new ConfigMemoryStorage(caches, listenersFactory);
        else
            configStorage = getConfigDirStorage(configDir, null, null);
        // The system temp directory stands in for the cache directory, and there is no data
        // directory.
        config = new Config(configStorage, ExternalTables.NONE, runs.getAttributeModifiers(),
            SystemUtils.getTempDir(), null, caches, listenersFactory);
        runs.init(this);
        externalTables = ExternalTables.NONE;
        states = new States(config.getColdStatesConfigFiles(), runs.getWarmStates());
        regionConfigRatingCurveImport = new RegionConfigRatingCurveImport(this);
        regionConfigLookupTablesImport = new RegionConfigLookupTablesImport(this);
        regionConfigHistoricalEventImport = new RegionConfigHistoricalEventImport(this);
        // Loads the configuration at once; the database constructor does not, so its callers rely
        // on refresh.
        config.refresh();
    }

    /**
     * Logs where cold states come from and wraps the data source in table-based configuration
     * storage.
     */
    private ConfigTablesStorage getConfigDatabaseStorage(@Nullable File obsoleteExternalColdStatesDir,
        ExtendedDataSource source, File cacheDir) throws Exception
    {
        log.debug("Local data store initiated using datastore config files. connection=%s", source);
        if (obsoleteExternalColdStatesDir != null)
            log.info("Use cold states from %s", obsoleteExternalColdStatesDir);
        return new ConfigTablesStorage(source, obsoleteExternalColdStatesDir, cacheDir, caches, listenersFactory);
    }

    /**
     * Chooses the storage by directory content: any subdirectory means an unpacked configuration;
     * otherwise Config.zip and then config.zip are tried, and with neither present an empty
     * ConfigDirsStorage is returned with a warning. It reads the editedMapLayersDir field, so both
     * constructors assign that field first. The last ConfigDirsStorage argument is true only when
     * the runtime class is exactly DataStore, not a subclass.
     */
    private ConfigStorage getConfigDirStorage(File configDir, @Nullable File cacheDir,
        @Nullable File obsoleteExternalColdStatesDir) throws DataStoreException
    {
        final File[] files = configDir.listFiles(FileUtils.DIRS);
        if (files != null && files.length > 0)
        {
            log.info("Use configuration from %s", configDir);
            if (obsoleteExternalColdStatesDir != null)
                log.info("Using cold states from %s", obsoleteExternalColdStatesDir);
            return new ConfigDirsStorage(configDir, editedMapLayersDir,
                obsoleteExternalColdStatesDir, cacheDir, caches, listenersFactory, ObjectUtils.same(getClass(), DataStore.class));
        }
        else
        {
            File configZipFile = new File(configDir, "Config.zip");
            if (!configZipFile.exists())
                configZipFile = new File(configDir, "config.zip");
            if (!configZipFile.exists())
            {
                log.warn("Config dir is empty %s", configDir);
                return new ConfigDirsStorage(configDir, editedMapLayersDir,
                    obsoleteExternalColdStatesDir, cacheDir, caches, listenersFactory, ObjectUtils.same(getClass(), DataStore.class));
            }
            log.info("Use configuration from %s", configZipFile);
            // A zip configuration cannot take the obsolete cold states directory; it is reported
            // and then ignored, since ConfigZipStorage does not receive it.
            if (obsoleteExternalColdStatesDir != null)
                log.error("Config.Error: Can not use obsolete cold state dir with config zip file. Copy %s to %s/ColdStateFiles",
                    obsoleteExternalColdStatesDir, configZipFile);

            return new ConfigZipStorage(configZipFile, cacheDir, caches, listenersFactory);
        }
    }

    /**
     * Same as the descriptor overload with SystemActivityDescriptor.NONE, which always yields a
     * view with no task run.
     */
    public final TimeSeriesView createTimeSeriesView(final RegionConfig config, long time0) throws DataStoreException
    {
        return createTimeSeriesView(SystemActivityDescriptor.NONE, config, time0);
    }

    /**
     * Throws IllegalStateException when closed or before the initial runs refresh. A NONE
     * descriptor, or one with no known task run, maps to TaskRunDescriptor.NONE and gets a view; a
     * known task run gets a view only while running. Example: a descriptor whose task run has
     * finished reaches the throw below, while an unknown descriptor passes.
     */
    public final TimeSeriesView createTimeSeriesView(SystemActivityDescriptor descriptor,
        RegionConfig config, long time0) throws DataStoreException
    {
        Arguments.require.notNull(descriptor).notNull(config);

        ExceptionUtils.illegalStateWhen(closed.get(), "Programming error, DataStore is closed");
        ExceptionUtils.illegalStateWhen(!runs.isInitialRefreshFinished(), "!runs.isInitialRefreshFinished()");

        TaskRunDescriptor taskRunDescriptor = descriptor.isNone() ? TaskRunDescriptor.NONE :
            ObjectUtils.defaultIfNull(runs.getTaskRunDescriptors().get(descriptor), TaskRunDescriptor.NONE);
        if (taskRunDescriptor.isNone() || taskRunDescriptor.isRunning())
            return new TimeSeriesView(runs, externalTables, config, descriptor,
                taskRunDescriptor, ModuleInstanceDescriptor.NONE, time0);
        throw new DataStoreException(String.format(
            "Can not create a time series view for task run that is not running: %s", taskRunDescriptor));
    }

    /**
     * The task run must be real and running; inside an ensemble loop the ensemble must have
     * exactly one member and must not be ONLY_MAIN. Region config, activity and time0 all come
     * from the task run, and the header factory gets the ensemble and the view period that the run
     * time derives for it.
     */
    public final TimeSeriesView createTimeSeriesView(TaskRunDescriptor descriptor,
        ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws DataStoreException
    {
        Arguments.require.notNullAndNotNone(descriptor)
            .notNull(moduleInstanceDescriptor).notNull(ensemble)
            .isTrue((TaskRunDescriptor d) -> d.isRunning(), descriptor)
            .not(descriptor.getRunTime().isRunningInEnsembleLoop() && ensemble.size() != 1)
            .not(descriptor.getRunTime().isRunningInEnsembleLoop() && ensemble == Ensemble.ONLY_MAIN);

        ExceptionUtils.illegalStateWhen(closed.get(), "Programming error, DataStore is closed");
        final TimeSeriesView view = new TimeSeriesView(runs, externalTables, descriptor.getRunTime().getRegionConfig(),
            descriptor.getSystemActivityDescriptor(), descriptor, moduleInstanceDescriptor, descriptor.getTime0());
        view.getHeaderFactory().setDefaultEnsemble(ensemble);
        TaskRunTime runTime = descriptor.getRunTime();
        view.getHeaderFactory().setOverrulingViewPeriod(runTime.getOverrulingViewPeriod(ensemble));
        return view;
    }

    /**
     * Uses the default region config and, unlike the other overloads, checks neither whether the
     * run is running nor whether the initial refresh finished.
     */
    public final TimeSeriesView createTimeSeriesView(TaskRunDescriptor descriptor, long time0)
    {
        Arguments.require.notNull(descriptor);

        ExceptionUtils.illegalStateWhen(closed.get(), "Programming error, DataStore is closed");
        return new TimeSeriesView(runs, externalTables, config.getDefaultRegionConfig(),
            descriptor.getSystemActivityDescriptor(), descriptor, ModuleInstanceDescriptor.NONE, time0);
    }

    public final Config getConfig()
    {
        return config;
    }

    @Nullable
    public final File getEditConfigDir()
    {
        return editedMapLayersDir;
    }

    public final RegionConfigRatingCurveImport getRegionConfigRatingCurveImport()
    {
        return regionConfigRatingCurveImport;
    }

    public final RegionConfigLookupTablesImport getRegionConfigLookupTablesImport()
    {
        return regionConfigLookupTablesImport;
    }

    public final RegionConfigHistoricalEventImport getRegionConfigHistoricalEventImport()
    {
        return regionConfigHistoricalEventImport;
    }

    /**
     * Unlike the other getters, this one throws IllegalStateException after close.
     */
    public final Runs getRuns()
    {
        ExceptionUtils.illegalStateWhen(closed.get());
        return runs;
    }

    /**
     * A null directory prints as null, so an in-memory store without config dir reads "in memory
     * datastore;null;null".
     */
    @Override public final String toString()
    {
        if (closed.get())
            return "closed datastore";

        String description;
        if (dataSource == null)
            description = "in memory datastore";
        else
            description = dataSource.toString();
        return String.format("%s;%s;%s", description, configDir, obsoleteExternalColdStatesDir);
    }

    public final void flush() throws DataStoreException
    {
        ExceptionUtils.illegalStateWhen(closed.get(), "Programming error, DataStore is closed");
        runs.flush();
    }

    /**
     * Only the first call proceeds. An Interruption from runs.close is logged and the thread's
     * interrupt flag is set again, and the rest of the teardown still runs. The exclusive slot is
     * released only by a database-backed store, and the external tables' data source is closed
     * separately only when it differs from this store's own. Because closed is already true, the
     * debug line logs "closed datastore".
     */
    @Override public void close() throws DataStoreException
    {
        if (closed.getAndSet(true))
            return;
        try
        {
            runs.close();
        }
        catch (Interruption interruption)
        {
            log.error("Interrupted while closing the datastore, data not flushed to the datastore");
            ThreadUtils.interrupt(Thread.currentThread());
        }
        if (dataSource != null)
            exclusivelyOpenDataSource.set(null);
        if (!externalTables.isNone() && externalTables.getDataSource() != dataSource)
            externalTables.getDataSource().close();
        externalTables.close();
        configStorage.close();
        storage.stopExecutorService();
        log.debug("Data store closed:%s", this);
        caches.dispose();
    }

    public final States getStates()
    {
        return states;
    }

    /**
     * Synchronized so refreshes do not interleave; configuration is refreshed before runs, and the
     * region config is unmarshalled afterwards so the three imports run, in this order, against
     * the refreshed state.
     */
    public final synchronized void refresh() throws DataStoreException
    {
        config.refresh(null);
        runs.refresh(false);

        final RegionConfig config = this.config.unmarshalRegionConfig();
        regionConfigRatingCurveImport.run(config);
        regionConfigLookupTablesImport.run(config);
        regionConfigHistoricalEventImport.run(config);
    }

    public final boolean isOpen()
    {
        return !closed.get();
    }

    /**
     * Throws IllegalStateException for an in-memory store, where the source is null.
     */
    public final ExtendedDataSource getDataSource()
    {
        ExceptionUtils.illegalStateWhen(dataSource == null);
        return dataSource;
    }

    public final boolean isInMemoryTestDataStore()
    {
        return dataSource == null;
    }

    public final RunsStorage getRunsStorage()
    {
        return storage;
    }

    public final ConfigStorage getConfigStorage()
    {
        return configStorage;
    }

    /**
     * Returns 0 when this store was already counted in the current deduplication block, so shared
     * references are not summed twice; only runs and config are added, not storage or caches.
     */
    @Override public final long getMemorySize()
    {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        return clasz.getShallowMemorySize()+
            runs.getMemorySize() + config.getMemorySize();
    }

    /**
     * 0 when no external keys table is configured, else its row count.
     */
    public final int countExternalDatabaseTimeSeries()
    {
        if (externalTables.getTimeSeriesKeysTable() == null)
            return 0;
        return externalTables.getTimeSeriesKeysTable().countRows();
    }

    private int countExternalDatabaseTimeSeriesRows() throws Exception
    {
        if (externalTables.getTimeSeriesValuesAndFlagsTable() == null)
            return 0;
        return externalTables.getTimeSeriesValuesAndFlagsTable().countRows();
    }

    @Nullable
    public final File getConfigDir()
    {
        return configDir;
    }

    /**
     * True only when getConfigDirStorage found a config zip and no subdirectories.
     */
    public final boolean isConfigZipped()
    {
        return configStorage instanceof ConfigZipStorage;
    }

    public final boolean isUsingExternalHistoricalTimeSeriesTable()
    {
        return externalTables.getTimeSeriesValuesAndFlagsTable() != null;
    }

    public final boolean isUsingExternalSampleTable()
    {
        return externalTables.getSamplesTable() != null;
    }

    public final ExternalTables getExternalTables()
    {
        return externalTables;
    }

    public final void logInfoReport() throws DataStoreException
    {
        // The deduplication block lets isAlreadyCounted skip objects reached twice during the
        // whole report; closing the resource ends the block.
        try (UncheckedAutoCloseable ignored = MemorySizeUtils.deduplicateBlock()) { privateLogInfoReport(); }
    }

    private void privateLogInfoReport() throws DataStoreException
    {
        DecimalFormat format = new DecimalFormat();
        format.setGroupingSize(3);

        log.info("dataSource: %s", dataSource);

        TimeSeriesBlobs blobs = runs.getTimeSeriesBlobs();
        TimeSeriesGroups groups = blobs.getTimeSeriesGroups();
        
        // Each ensemble is logged with its id, member count and member list.
        blobs.getEnsembles().forEach(e-> log.info("ensemble :  %s with %d members %s",
            e.getEnsembleId(), e.size(), e.listMembersAsString()));

        logCount("time series rows", blobs.size());
        logCount("time series", blobs.getIndexedTimeSeriesCount());
        logCount("time series segments", blobs.getTimeSeriesArrayCount());

        try
        {
            // Only a database-backed store can have a grid bin file; any failure is converted to
            // DataStoreException.
            String gribBinFile = dataSource == null ? null : TimeSeriesTable.getGridBinFile(dataSource);
            if (gribBinFile != null)
                log.info("Grib bin file %s", gribBinFile);
        }
        catch (Exception e)
        {
            throw DataStoreException.convert(e);
        }
        logCount("external time series", countExternalDatabaseTimeSeries());

        try
        {
            logCount("external time series rows", countExternalDatabaseTimeSeriesRows());
        }
        catch (Exception e)
        {
            throw DataStoreException.convert(e);
        }

        logMem("time series cache", blobs.getCacheMemUsage());
        logMem("time series index total", blobs.getIndexMemUsage());
        int singularCount = groups.singularCount();
        long singularMemorySize = groups.getSingularMemorySize();
        // Index entry memory is what remains of the total index memory after periods, groups and
        // ensembles: with 1000, 200, 300 and 100 bytes it is 400. The -1 omits the bucket figure.
        logCountAndMemorySize("time series index entries ", blobs.getTimeSeriesIndexCount(),
            blobs.getIndexMemUsage() - blobs.getIndexedPeriodsMemoryUsage() -
                blobs.getTimeSeriesGroups().getMemorySize()-blobs.getEnsembles().getMemorySize(),  -1);
        logCountAndMemorySize("time series index singular ", singularCount,
            singularMemorySize, groups.getMaxSingularGroupsPerBucket());
        // getPluralMemorySize fills this output with the singular-to-group array count logged on
        // the next line.
        IntegerOutput output = Output.of(0);
        logCountAndMemorySize("time series index groups", groups.pluralCount(),
            groups.getPluralMemorySize(output), groups.getMaxPluralGroupsPerBucket());
        log.info("time series index singular to group arrays : count %s", output);
        logCountAndMemorySize("time series index id sequences", groups.getIdSequencesCount(),
            groups.getIdSequencesMemorySize(), -1);
        logCountAndMemorySize("time series index ensemble member sequences",
            blobs.getEnsembles().getEnsembleMemberListsCount(),
            blobs.getEnsembles().getMemorySize(), -1);
        logCountAndMemorySize("time series index periods", blobs.getIndexedPeriodsCount(),
            blobs.getIndexedPeriodsMemoryUsage(), -1);
        logCountAndMemorySize("time series index qualifier sets", groups.getQualifierSetIdCount(),
            groups.getQualifierSetIdsMemorySize(), -1);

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

        // This local shadows the config field and holds the default region config for the location
        // and parameter figures below.
        RegionConfig config = this.config.getDefaultRegionConfig();

        RegionLocations locations = config.getLocations();

        long attributesMemorySize = LocationUtils.getAttributesMemorySize(locations);
        long relationsMemorySize = LocationUtils.getRelationsMemorySize(locations);
        long polygonsMemorySize = LocationUtils.getPolygonsMemorySize(locations);
        long linesMemorySize = LocationUtils.getLinesMemorySize(locations);

        logGridMemorySize(locations);
        logCountAndMemorySize("locations", locations.size(),
            config.getLocations().getMemorySize(), locations.getMaxElementsPerBucket());
        logCountAndMemorySize("location sets", config.getLocationSets());
        logCount("attribute def count", config.getAttributeDefs().size());
        logMem("location attributes", attributesMemorySize);
        logMem("location relations", relationsMemorySize);
        logMem("location polygons ", polygonsMemorySize);
        logMem("location lines", linesMemorySize);

        logCountAndMemorySize("parameters", config.getParameters());
        RegionQualifiers qualifiers = config.getQualifiers();
        logCountAndMemorySize("qualifiers", qualifiers);
        logCountAndMemorySize("qualifier sets", qualifiers.getQualifierSetCount(),
            qualifiers.getQualifierSetsMemorySize(), qualifiers.getQualifierSetsMaxElementsPerBucket());
        logCountAndMemorySize("module instance sets", config.getModuleInstanceSets());
        logCountAndMemorySize("module instances", config.getModuleInstanceDescriptors());
        logCountAndMemorySize("workflow descriptors", config.getWorkflowDescriptors());
        logCountAndMemorySize("time series sets", config.getTimeSeriesSetBuilderFactory());
        logCountAndMemorySize("validation rule sets", config.getValidationRuleSets());
        logCountAndMemorySize("threshold value sets", config.getThresholdValueSets());
        logCountAndMemorySize("filters", config.getFilters());
        logCountAndMemorySize("tabular config file infos", config.getTabularConfigFileInfos());
        logMem("topology", config.getTopology().getMemorySize());
        logMem("modifierTypes", config.getModifierTypes().getMemorySize());
        logCountAndMemorySize("interned strings", TextUtils.getInternedStringCount(),
             TextUtils.getInternedStringsMemorySize(), -1);
    }

    /**
     * Walks every time of every location and sums each grid geometry once; the identity map means
     * a geometry object shared by several locations or times counts once, while equal but distinct
     * objects count separately. Geometries over 1024 bytes are logged one by one, and the total
     * only when it exceeds 1024 bytes.
     */
    private static void logGridMemorySize(Locations locations)
    {
        LongOutput totalMemoryUsage = Output.of(0L);
        IdentityHashMap<Geometry, Geometry> unique = new IdentityHashMap<>();
        locations.forEach(l ->
        {
            int timeCount = l.getTimeCount();
            for (int i = 0; i < timeCount; i++)
            {
                Geometry gridGeometry = l.getGridGeometry(l.getTime(i));
                if (gridGeometry != null && unique.put(gridGeometry, gridGeometry) == null)
                {
                    long memorySize = gridGeometry.getMemorySize();
                    totalMemoryUsage.inc(memorySize);
                    if (memorySize > 1024)
                        logCountAndMemorySize(String.format("Grid geometry for %s", l), gridGeometry.size(), memorySize, -1);
                }
            }
        });
        if (totalMemoryUsage.get()>1024)
            logMem("All grid geometries ", totalMemoryUsage.get());
    }

    private static void logMem(String name, long memorySize)
    {
        // Zero sizes are left out so absent structures produce no lines.
        if (memorySize == 0)
            return;
        log.info("%s :  memory %s", name, ByteSize.toStringLazy(memorySize));
    }

    private static void logCountAndMemorySize(String name,
        CollectionMemorySizeProvider v)
    {
        logCountAndMemorySize(name, v.size(), v.getMemorySize(), v.getMaxElementsPerBucket());
    }

    /**
     * Zero counts produce no line; -1 for maxElementsPerBucket omits the bucket part of the
     * message.
     */
    private static void logCountAndMemorySize(String name, int count,
        long memorySize, int maxElementsPerBucket)
    {
        if (count == 0)
            return;
        Object memorySizeText = ByteSize.toStringLazy(memorySize);

        if (maxElementsPerBucket == -1)
            log.info("%s : count %d / memory %s",
                name, count, memorySizeText);
        else
            log.info("%s : count %d / memory %s / max elements per bucket %d",
                name, count, memorySizeText, maxElementsPerBucket);
    }

    private static void logCount(String name, int count)
    {
        if (count == 0)
            return;
        // Groups digits by three, so 1234567 prints as 1,234,567 in an English locale.
        DecimalFormat format = new DecimalFormat();
        format.setGroupingSize(3);
        String countText = format.format(count);
        log.info("%s : count %s", name, countText);
    }

    /**
     * Package-private access to the index directory, null for an in-memory store.
     */
    @Nullable final File getIndexDir()
    {
        return indexDir;
    }

    @Nullable public final File getCacheDir()
    {
        return cacheDir;
    }

    @Nullable public final File getWarmStatesDir()
    {
        return warmStatesDir;
    }

    public final Caches getCaches()
    {
        return caches;
    }

    /**
     * Returns whatever count the shared listeners factory reports for the removed listener.
     */
    public final int removeListeners(Object listener)
    {
        return listenersFactory.removeListeners(listener);
    }
}
