/*
 * Wires one data store together from a configuration, run history, module instance states and
 * rating curve import, kept either in a database (through an ExtendedDataSource) or in memory. The
 * full constructor checks its arguments, then picks the config storage: database tables when
 * configDir is null, directories otherwise. It then builds Config, initialises the quick scanner,
 * and only then builds runs storage, Runs, warm and module instance states, and the rating curve
 * import, because each step takes objects from the earlier ones. Once closed is set, most
 * accessors throw IllegalStateException. refresh and clear synchronise on the store, and close
 * refreshes, flushes, closes storages and finally the data source.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfigRatingCurveImport;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.dirs.ConfigDirsStorage;
import nl.ixvodex.fews.system.data.memory.MemoryStorage;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.RunsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.states.ModuleInstanceStates;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStates;
import nl.ixvodex.fews.system.data.tables.ConfigTablesStorage;
import nl.ixvodex.fews.system.data.tables.TablesStorage;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.SqlScript;

import org.apache.log4j.Logger;

public class DataStore
{
	private static final Logger log = Logger.getLogger( DataStore.class );

	/**
	 * Null only in the in-memory constructor; isInMemoryTestDataStore, getCreateTime, close and
	 * toString all branch on that.
	 */
	private final ExtendedDataSource dataSource;

	private final File configDir;
	private final File coldStatesDir;
	private final Config config;
	private final Runs runs;
	private final ModuleInstanceStates moduleInstanceStates;
    private final RegionConfigRatingCurveImport regionConfigRatingCurveImport;


    /**
     * Set only as the last step of closeWithoutClosingDatabaseConnection, so a close that throws
     * part way leaves the store marked open.
     */
    private boolean closed = false;

	/**
	 * The 1000L operand makes the product a long. With the default of 30 days it is
	 * 1000*60*60*24*30 = 2,592,000,000 ms, which would overflow an int. As a field initializer it
	 * is evaluated before the constructor body hands it to Runs.
	 */
	private long expiryTimeSpanMillis = 1000L * 60 * 60 * 24 * GlobalProperties.getInt( "DEFAULT_EXPIRY_DAYS", 30 );
	/**
	 * 1000*60*60*24*365*1000 = 31,536,000,000,000 ms, far beyond int range, so the leading long
	 * literal is required here too.
	 */
	private long maxExpiryTimeSpanMillis = 1000L * 60 * 60 * 24 * 365 * 1000; // 1000 year

	private final RunsStorage storage;
	/**
	 * Null in the in-memory store, which has no database ids to manage.
	 */
	private final LocalIntIdManager localIntIdManager;
	/**
	 * True only when the constructor created the manager itself, so closing the store also closes
	 * it. A manager passed in by the caller is left open for the caller to close.
	 */
	private boolean autoCloseLocalIntIdManager = false;
	/**
	 * Assigned in every constructor; close checks it for null before closing it.
	 */
	private ConfigStorage configStorage;
	/**
	 * Set only through setCentralDataSource; when present, getSqlDataSource returns it instead of
	 * the local source.
	 */
	private nl.ixvodex.sql.ExtendedDataSource centralDataSource = null;
	/**
	 * Closed together with the store in closeWithoutClosingDatabaseConnection; refresh reloads its
	 * time series keys table when there is one.
	 */
	private nl.ixvodex.fews.system.data.tables.external.ExternalTables externalTables = nl.ixvodex.fews.system.data.tables.external.ExternalTables.NONE;

	public DataStore( File configDir, File coldStatesDir, ExtendedDataSource dataSource, File databaseCacheDir ) throws DataStoreException
	{
		// The config dir doubles as the config cache dir.
		this( configDir, configDir, coldStatesDir, dataSource, databaseCacheDir );
	}

	public DataStore( File configDir, File configCacheDir, File coldStatesDir, ExtendedDataSource dataSource, File databaseCacheDir )
			throws DataStoreException
	{
		// The flag can only be set after the delegated constructor returns, because this(...) must
		// be the first statement.
		this( configDir, configCacheDir, coldStatesDir, dataSource, databaseCacheDir, createLocalIntIdManager( dataSource ) );
		autoCloseLocalIntIdManager = true;
	}

	/**
	 * Wraps the SQLException in a DataStoreException. Being public, it lets a caller create one
	 * manager and pass it to the constructors that take a manager.
	 */
	public static LocalIntIdManager createLocalIntIdManager( ExtendedDataSource dataSource ) throws DataStoreException
	{
		try
		{
			return new LocalIntIdManager( dataSource );
		}
		catch( SQLException e )
		{
			throw new DataStoreException( e );
		}
	}

	public DataStore( File configDir, File coldStatesDir, ExtendedDataSource dataSource, File databaseCacheDir,
	                  LocalIntIdManager localIntIdManager ) throws DataStoreException
	{
		this( configDir, configDir, coldStatesDir, dataSource, databaseCacheDir, localIntIdManager );
	}

	public DataStore( File configDir, File configCacheDir, File coldStatesDir, ExtendedDataSource dataSource, File databaseCacheDir,
	                  LocalIntIdManager localIntIdManager ) throws DataStoreException
	{
		this( configDir, configCacheDir, coldStatesDir, dataSource, databaseCacheDir, localIntIdManager, nl.ixvodex.fews.system.data.tables.external.ExternalTables.NONE );
	}

	/**
	 * With the open database tables of the clientConfig, which the runs write to (the samples table) and which are
	 * closed with this store.
	 */
	public DataStore( File configDir, File configCacheDir, File coldStatesDir, ExtendedDataSource dataSource, File databaseCacheDir,
	                  LocalIntIdManager localIntIdManager, nl.ixvodex.fews.system.data.tables.external.ExternalTables externalTables ) throws DataStoreException
	{
		// The data source, cache dir and id manager are mandatory. configDir and coldStatesDir may
		// be null, and a null configDir selects the database tables as the config source.
		if( dataSource == null ) throw new IllegalArgumentException( "dataSource == null" );
		if( databaseCacheDir == null ) throw new IllegalArgumentException( "databaseCacheDir == null" );
		if( localIntIdManager == null ) throw new IllegalArgumentException( "localIntIdManager == null" );
		if( configDir != null && !configDir.exists() )
			throw new DataStoreException( "Config dir does not exist:" + configDir );
		if( coldStatesDir != null && !coldStatesDir.exists() )
			throw new DataStoreException( "Cold stated dir does not exist:" + coldStatesDir );
		if( !databaseCacheDir.exists() )
			throw new DataStoreException( "Cache dir does not exist:" + databaseCacheDir );

		this.dataSource = dataSource;

		this.configDir = configDir;
		this.coldStatesDir = coldStatesDir;

        this.localIntIdManager = localIntIdManager;
		this.externalTables = externalTables;

		if( log.isDebugEnabled() )
			log.debug( "Local data store initiated using config dir. connection=" + dataSource + " configDir=" + configDir );

		// Created before Config because Config takes it as an argument; init is called only after
		// config has been assigned.
		ModuleConfigQuickScanner moduleConfigQuickScanner = new ModuleConfigQuickScanner( this );

        if ( configDir == null )
        {
            // With tables, the database cache dir also serves as the config cache, and Config gets
            // true as its third argument (false in the directory case).
            configStorage = new ConfigTablesStorage(dataSource, coldStatesDir, databaseCacheDir);

            config = new Config(configStorage, databaseCacheDir, true, moduleConfigQuickScanner);

            if( log.isDebugEnabled() )
			    log.debug( "Local data store initiated using datastore config files. connection=" + dataSource);
        }
		else
        {
            configStorage = new ConfigDirsStorage(dataSource, configDir, coldStatesDir, configCacheDir);

            config = new Config(configStorage, configCacheDir, false, moduleConfigQuickScanner);

            if( log.isDebugEnabled() )
			    log.debug( "Local data store initiated using config dir files " + configDir );
        }


		// Order matters from here on: TablesStorage needs the database create time, Runs needs
		// storage and config, warm states need the storage and Runs' descriptor collections, and
		// module instance states need the cold state files of the config.
		moduleConfigQuickScanner.init();
        // getCreateTime reads the DatabaseCreateTime table and yields Long.MIN_VALUE when it
        // cannot.
        storage = new TablesStorage( dataSource, getCreateTime(), databaseCacheDir, localIntIdManager );
        runs = new Runs( this, storage, config, expiryTimeSpanMillis, maxExpiryTimeSpanMillis );
        WarmModuleInstanceStates warmModuleInstanceStates = new WarmModuleInstanceStates( storage.getWarmModuleInstanceStatesStorage(), runs.getTaskRunDescriptors(), runs.getModuleInstanceRunDescriptors() );
		moduleInstanceStates = new ModuleInstanceStates( config.getColdStatesConfigFiles(), warmModuleInstanceStates, runs.getModuleInstanceRunDescriptors() );
        regionConfigRatingCurveImport = new RegionConfigRatingCurveImport(this);
    }

	/** In memory data store without a database connection */
	public DataStore( File configDir, File configCacheDir, File coldStatesDir ) throws DataStoreException
	{
		// The in-memory store can read its config only from directories, so configDir is required
		// here, unlike in the database constructor.
		if( configDir == null ) throw new IllegalArgumentException( "configDir == null" );
		if( !configDir.exists() )
			throw new DataStoreException( "Config dir does not exist:" + configDir );
		if( coldStatesDir != null && !coldStatesDir.exists() )
			throw new DataStoreException( "Cold stated dir does not exist:" + coldStatesDir );

		this.dataSource = null;

		this.configDir = configDir;
		this.coldStatesDir = coldStatesDir;

		if( log.isDebugEnabled() ) log.debug( "In memory local data store initiated" );

        // dataSource here reads the field just set to null, so the directory storage gets no
        // database.
        configStorage = new ConfigDirsStorage(dataSource, configDir, coldStatesDir, configCacheDir);
        ModuleConfigQuickScanner moduleConfigQuickScanner = new ModuleConfigQuickScanner(this);
        config = new Config(configStorage, configCacheDir, false, moduleConfigQuickScanner);
        moduleConfigQuickScanner.init();
        // MemoryStorage takes the place of TablesStorage; everything built after it is the same as
        // in the database constructor.
        storage = new MemoryStorage();
        runs = new Runs( this, storage, config, expiryTimeSpanMillis, maxExpiryTimeSpanMillis );
		WarmModuleInstanceStates warmModuleInstanceStates = new WarmModuleInstanceStates( storage.getWarmModuleInstanceStatesStorage(), runs.getTaskRunDescriptors(), runs.getModuleInstanceRunDescriptors() );
		moduleInstanceStates = new ModuleInstanceStates( config.getColdStatesConfigFiles(), warmModuleInstanceStates, runs.getModuleInstanceRunDescriptors() );
        regionConfigRatingCurveImport = new RegionConfigRatingCurveImport(this);
        // No manager exists, and autoCloseLocalIntIdManager stays false, so close never touches
        // it.
        localIntIdManager = null;
    }

	public TimeSeriesView createTimeSeriesView( SystemActivityDescriptor creatorSystemActivityDescriptor,
	                                            long systemTime ) throws DataStoreException
	{
		// Delegates with the default region configuration of the current config; getConfig throws
		// once the store is closed.
		return createTimeSeriesView( creatorSystemActivityDescriptor, getConfig().getDefaultRegionConfig(), systemTime );
	}

	/**
	 * As above, for the series of the given region configuration (web services).
	 */
	public TimeSeriesView createTimeSeriesView( SystemActivityDescriptor creatorSystemActivityDescriptor, RegionConfig regionConfig,
	                                            long systemTime ) throws DataStoreException
	{
		if( creatorSystemActivityDescriptor == null )
			throw new NullPointerException( "argument systemActivityDescriptor" );
		if( creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE )
			throw new IllegalArgumentException( "creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE" );
		if( closed )
			throw new IllegalStateException( "Programming error, DataStore is closed" );

		TaskRunDescriptor creatorTaskRunDescriptor = runs.getTaskRunDescriptors().get( creatorSystemActivityDescriptor );
		// A completed task run is rejected unless the time series blobs allow adding blobs to
		// completed runs.
		if( !runs.getTimeSeriesBlobs().isAddBlobsForCompletedTaskRunsAllowed() &&
		    creatorTaskRunDescriptor != null && creatorTaskRunDescriptor.getStatus().isCompleted() )
			throw new DataStoreException(
					"Can not create a time series view for task run that is finished: " + creatorTaskRunDescriptor );

		if( creatorTaskRunDescriptor == null )
			creatorTaskRunDescriptor = TaskRunDescriptor.NONE;

		return new TimeSeriesView( runs.getTimeSeriesBlobs(), regionConfig,
		                           creatorSystemActivityDescriptor, creatorTaskRunDescriptor,
		                           ModuleInstanceDescriptor.NONE, systemTime,
		                           runs.getModuleInstanceRunDescriptors(), runs.getTaskRunDescriptors(), runs.getSamples() );
	}

	/**
	 * Creates a view to read the time series of the region configuration at the system time. The
	 * view has no creating system activity: it only reads (web services).
	 */
	public TimeSeriesView createTimeSeriesView( RegionConfig regionConfig, long systemTime )
	{
		if( closed )
			throw new IllegalStateException( "Programming error, DataStore is closed" );
		// The null creator activity and NONE task run make this a view that creates nothing.
		return new TimeSeriesView( runs.getTimeSeriesBlobs(), regionConfig, null, TaskRunDescriptor.NONE,
		                           ModuleInstanceDescriptor.NONE, systemTime,
		                           runs.getModuleInstanceRunDescriptors(), runs.getTaskRunDescriptors(), runs.getSamples() );
	}

	public TimeSeriesView createTimeSeriesView( TaskRunDescriptor creatorTaskRunDescriptor,
	                                            ModuleInstanceDescriptor creatorModuleInstanceDescriptor,
	                                            Ensemble defaultEnsemble ) throws DataStoreException
	{
		if( creatorTaskRunDescriptor == null )
			throw new NullPointerException( "argument moduleInstanceRunDescriptor" );
		if( creatorTaskRunDescriptor == TaskRunDescriptor.NONE )
			throw new IllegalArgumentException( "creatorTaskRunDescriptor == TaskRunDescriptor.NONE" );
		// Stricter than the other overload: unless blobs of completed runs may be added, any
		// status other than RUNNING is refused, not only completed ones.
		if( !getRuns().getTimeSeriesBlobs().isAddBlobsForCompletedTaskRunsAllowed() &&
			creatorTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING)
				throw new DataStoreException(
						"Can not create a time series view for task run that is finished: " + creatorTaskRunDescriptor );
		if( creatorModuleInstanceDescriptor == null )
			throw new IllegalArgumentException( "creatorModuleInstanceDescriptor == null" );
		if( defaultEnsemble == null )
			throw new IllegalArgumentException( "defaultEnsemble == null" );
		if( closed )
			throw new IllegalStateException( "Programming error, DataStore is closed" );


		// The task run's time0 serves as the view's system time, and its region config and system
		// activity fill the other creator fields.
		TimeSeriesView res = new TimeSeriesView( runs.getTimeSeriesBlobs(),
		                                         creatorTaskRunDescriptor.getRegionConfig(),
		                                         creatorTaskRunDescriptor.getSystemActivityDescriptor(),
		                                         creatorTaskRunDescriptor,
		                                         creatorModuleInstanceDescriptor,
		                                         creatorTaskRunDescriptor.getTime0(),
		                                         runs.getModuleInstanceRunDescriptors(), runs.getTaskRunDescriptors(), runs.getSamples() );

		res.setDefaultEnsemble( defaultEnsemble );
		// The overruling period is taken for the same default ensemble that was just set on the
		// view.
		res.setOverrulingViewPeriod( creatorTaskRunDescriptor.getOverrulingViewPeriod( defaultEnsemble ) );
		// The default period comes from the module run info of the creating module instance within
		// this task run.
		res.setDefaultViewPeriod( creatorTaskRunDescriptor.getModuleRunInfo( creatorModuleInstanceDescriptor ).getDefaultPeriod() );
		return res;
	}

	public Config getConfig()
	{
		if( closed )
			throw new IllegalStateException( "Programming error, DataStore is closed" );
		return config;
	}

    /**
     * Unlike getConfig and getRuns, this getter does not check closed.
     */
    public RegionConfigRatingCurveImport getRegionConfigRatingCurveImport()
    {
        return regionConfigRatingCurveImport;
    }


    public Runs getRuns()
	{
		if( closed )
			throw new IllegalStateException( "Programming error, DataStore is closed" );
		return runs;
	}

	/**
	 * Removes the listeners registered with the given owner from the runs' collections, the time
	 * series blobs and the config; returns how many were removed.
	 */
	public int removeListeners(Object owner)
	{
		// Sum of the counts from the three sources. Going through getRuns and getConfig, it throws
		// IllegalStateException on a closed store.
		return getRuns().removeListeners(owner) + getRuns().getTimeSeriesBlobs().removeListeners(owner) + getConfig().removeListeners(owner);
	}

	@Override
	public String toString()
	{
		if( closed )
			return "closed datastore";

		final String con;
		if( dataSource == null )
			con = "in memory datastore";
		else
			con = dataSource.toString();
		if( config == null )
			return con;
		// For example "<dataSource>;<configDir>;<coldStatesDir>", where a null config dir is
		// printed as "null".
		return con + ';' + configDir + ';' + coldStatesDir;
	}

	public void flush() throws DataStoreException
	{
		if( closed )
			throw new IllegalStateException( "Programming error, DataStore is closed" );

		// Runs are flushed before module instance states.
		runs.flush();
		moduleInstanceStates.flush();
	}

	public void flushInBackground() throws DataStoreException
	{
		// Returns at once; flush runs on a new thread, not synchronised with the caller, and a
		// DataStoreException there is only logged.
		final Thread flushThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					flush();
				}
                catch( DataStoreException e )
                {
					DataStore.log.error( "Error while trying to flush datastore in background" );
				}
			}
		};
		flushThread.start();
	}

	public void close() throws DataStoreException
	{
        // close first refreshes from storage, then flushes and closes the storages, and closes the
        // data source last; the in-memory store skips that last step.
        refresh();
        closeWithoutClosingDatabaseConnection();
		if( dataSource != null )
			try
			{
				dataSource.close();
			}
            catch( SQLException e )
            {
				throw new DataStoreException( "SQLException", e );
			}
	}

	public void closeWithoutClosingDatabaseConnection() throws DataStoreException
	{
		// A second close or closeWithoutClosingDatabaseConnection fails here.
		if( closed )
			throw new IllegalStateException( "Programming error, DataStore is closed" );

		// flush all pending work
		flush();

		if( configStorage != null )
			configStorage.close();

		// Runs storage is closed with the task run descriptors, after the config storage and
		// before the external tables.
		storage.close( runs.getTaskRunDescriptors() );
		externalTables.close();

        if( log.isDebugEnabled() ) log.debug( "Data store closed:" + this );

		// Only a manager created by this store is closed; any SQLException is wrapped in a
		// DataStoreException.
		if( autoCloseLocalIntIdManager )
			try
			{
				localIntIdManager.close();
			}
			catch( SQLException e )
			{
				throw new DataStoreException( e );
			}

		// Reached only when every earlier step succeeded.
		closed = true;
	}

	public ModuleInstanceStates getModuleInstanceStates()
	{
		return moduleInstanceStates;
	}

	public void refresh() throws DataStoreException
	{
		refresh( null );
	}

	/**
	 * Synchronized so refreshes do not interleave. refresh() passes null for tableNames. Order:
	 * config, runs (then the open database's time series keys, as the blobs synch reads them),
	 * states, then the rating curve import runs again on every refresh.
	 */
	public synchronized void refresh(Set<String> tableNames) throws DataStoreException
	{
		config.refresh( tableNames );
		runs.refresh();
		// Any exception from the keys table refresh is converted to a DataStoreException, which
		// stops the states and rating curve steps after it.
		if( externalTables.getTimeSeriesKeysTable() != null ) try { externalTables.getTimeSeriesKeysTable().refresh(); } catch( Exception e ) { throw DataStoreException.convert( e ); }
		moduleInstanceStates.refresh();
        regionConfigRatingCurveImport.run();
    }

	public boolean isOpen()
	{
		return !closed;
	}

	/**
	 * True for the in memory data store that has no database connection.
	 */
	public boolean isInMemoryTestDataStore()
	{
		return dataSource == null;
	}

	public ExtendedDataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * The data source as one of the newer SQL layer (nl.ixvodex.sql: query statistics, the
	 * ModuleRunTimes table), or null when this data store's source is not one. For a forecasting
	 * shell it is the MC database, on which the shell's generation opens its (central) data store.
	 */
	public nl.ixvodex.sql.ExtendedDataSource getSqlDataSource()
	{
		// The central source set by the shell takes precedence. Otherwise the local source is
		// returned only when it also implements the newer interface.
		if( centralDataSource != null ) return centralDataSource;
		return dataSource instanceof nl.ixvodex.sql.ExtendedDataSource ? (nl.ixvodex.sql.ExtendedDataSource) dataSource : null;
	}

	/**
	 * A new data source of the newer SQL layer (nl.ixvodex.sql) on this store's own Derby database, for the tables
	 * written for that layer (the forecaster notes of the archive messages export and import in LogEntries). Embedded
	 * Derby serves both layers in one JVM, as for the flood periods table. The caller closes it.
	 */
	public nl.ixvodex.sql.ExtendedDataSource createLocalSqlDataSource() throws SQLException
	{
		// Only a local Derby store qualifies; any other source, including null in memory, raises
		// SQLException.
		if( !(dataSource instanceof nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource) ) throw new SQLException("Not a local Derby data store: " + dataSource);
		// A separate newer-layer source on the same Derby directory, limited to one connection.
		return new nl.ixvodex.sql.derby.DerbyExtendedDataSource.Builder()
				.setDir(((nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource) dataSource).getDir())
				.setTableModificationTimes(new nl.ixvodex.fews.common.sql.FewsTableModificationTimes())
				.setSqlPreprocessor(new nl.ixvodex.fews.common.sql.FewsSqlPreprocessor())
				.setConnectionCount(1)
				.create();
	}

	/**
	 * Set by the forecasting shell: its MC database, where the shell's runs read and write the
	 * central tables (module run times, system metrics) beside this local store.
	 */
	public void setCentralDataSource( nl.ixvodex.sql.ExtendedDataSource centralDataSource )
	{
		this.centralDataSource = centralDataSource;
	}

	/**
	 * The open database tables of the clientConfig (ExternalTables.NONE when it has none).
	 */
	public nl.ixvodex.fews.system.data.tables.external.ExternalTables getExternalTables()
	{
		return externalTables;
	}

	public void removeExpired( long currentTime, UpdatedExpiryTimes updatedExpiryTimes ) throws DataStoreException
	{
		// Runs and module instance states expire against the same currentTime, runs first.
		runs.removeExpired( currentTime, updatedExpiryTimes );
		moduleInstanceStates.removeExpired( currentTime );
	}

	public boolean isCompactCacheFilesRequired() throws DataStoreException
	{
		return	runs.isCompactCacheFilesRequired();
	}

	public void compactCacheFiles() throws DataStoreException
	{
		runs.compactCacheFiles();

		// After the runs caches, the warm module instance states' cache files are compacted too.
		moduleInstanceStates.getWarmModuleInstanceStates().compactCacheFiles();
	}


	public RunsStorage getRunsStorage()
	{
		return storage;
	}

	public ConfigStorage getConfigStorage()
	{
		return configStorage;
	}

	public long getCreateTime()
	{
		// Long.MIN_VALUE is the "unknown" value, also used when the query fails below.
		if( dataSource == null )
			return Long.MIN_VALUE;

		try
		{
			// Nested try/finally blocks close the result set, statement and connection in reverse
			// order, also when returning from inside.
			ExtendedConnection connection = dataSource.getConnection();
			try
			{
				ExtendedPreparedStatement statement = connection.prepareStatement( "SELECT * FROM DatabaseCreateTime" );
				try
				{
					ExtendedResultSet resultSet = statement.executeQuery();
					try
					{
						if( resultSet.next() )
						{
							// The first column of the first row, read as a timestamp in
							// milliseconds.
							return resultSet.getTimeStampAsMillis( 1 );
						}
						else
							throw new SQLException( "DatabaseCreateTime table should contain at least 1 record" );
					}
					finally
					{
						resultSet.close();
					}
				}
				finally
				{
					statement.close();
				}
			}
			finally
			{
				connection.close();
			}
		}
		catch( SQLException e )
		{
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Uses the same monitor as refresh(Set), so a clear and a refresh never overlap.
	 */
	public synchronized void clear() throws DataStoreException
	{
		try
		{
			// The database is dropped and recreated, then the schema script rebuilds its tables
			// before the in-memory parts are reset.
			dataSource.deleteDatabase();
			dataSource.createDatabase();
			ExtendedConnection connection = dataSource.getConnection();
			try
			{
				SqlScript script = new SqlScript( "local_master_datastore_isosql99.sql" );
				script.execute( connection ); // the script takes the database type from the connection
			}
			finally
			{
				connection.close();
			}
			// In-memory ids, states and runs are reset only after the database is rebuilt, and the
			// rating curve import is told last, before refresh reloads everything.
			localIntIdManager.reset();
			moduleInstanceStates.clear();
			runs.clear();
			regionConfigRatingCurveImport.onDataStoreClear();

			// Preload caches
			refresh();
		}
        catch( Exception e )
        {
			// Any failure, SQL or otherwise, is wrapped; the info message is logged only on
			// success.
			throw new DataStoreException( e );
		}

		log.info( "Local datastore deleted" );
	}

	public void deleteLocalOcRuns( ArrayList<WorkflowDescriptor> workflowDescriptors ) throws DataStoreException
	{
		// First the in-memory parts for the given workflows are rolled back. The loop then deletes
		// the stored records of each OC task run whose workflow is in the list and skips all other
		// runs.
		runs.getModuleInstanceRunDescriptors().rollbackTemporaryLocalCurrents( workflowDescriptors );
		moduleInstanceStates.getWarmModuleInstanceStates().removeLocalOcRuns( workflowDescriptors );
		TaskRunDescriptor.removeLocalOcRuns( runs.getModuleInstanceRunDescriptors(), workflowDescriptors );
		runs.getTimeSeriesBlobs().removeLocalOcTaskRunTimeSeries( workflowDescriptors );

		Iterator it = runs.getTaskRunDescriptors().iterator();
		while( it.hasNext() )
		{
			TaskRunDescriptor descriptor = (TaskRunDescriptor)it.next();
			WorkflowDescriptor workflowDescriptor = descriptor.getWorkflowDescriptor();
			if( descriptor.getSystemActivityDescriptor().getType() != SystemActivityType.OC )
				continue;
			if( !workflowDescriptors.contains( workflowDescriptor ) )
				continue;
			// Stored records go in this order: blobs, warm states, module run descriptors, task
			// run, system activity. The activity is then dropped from the in-memory collection.
			storage.getTimeSeriesBlobsStorage().delete( descriptor.getSystemActivityDescriptor() );
			storage.getWarmModuleInstanceStatesStorage().delete( descriptor );
			storage.getModuleRunDescriptorsStorage().delete( descriptor );
			storage.getTaskRunDescriptorsStorage().delete( descriptor );
			storage.getSystemActivityDescriptorsStorage().delete( descriptor.getSystemActivityDescriptor() );
			runs.getSystemActivityDescriptors().delete(descriptor.getSystemActivityDescriptor());
			// Removing through the iterator keeps the task run collection consistent during the
			// loop.
			it.remove();
		}
	}

	public void deleteLocalOcRuns() throws DataStoreException
	{
		// Same steps as the overload above, with null for the workflows. The loop applies no
		// workflow filter, so it deletes every OC task run.
		runs.getModuleInstanceRunDescriptors().rollbackTemporaryLocalCurrents();
		moduleInstanceStates.getWarmModuleInstanceStates().removeLocalOcRuns( null );
		TaskRunDescriptor.removeLocalOcRuns( runs.getModuleInstanceRunDescriptors(), null );
		runs.getTimeSeriesBlobs().removeLocalOcTaskRunTimeSeries( null );

		Iterator it = runs.getTaskRunDescriptors().iterator();
		while( it.hasNext() )
		{
			TaskRunDescriptor descriptor = (TaskRunDescriptor)it.next();
			if( descriptor.getSystemActivityDescriptor().getType() != SystemActivityType.OC )
				continue;
			storage.getTimeSeriesBlobsStorage().delete( descriptor.getSystemActivityDescriptor() );
			storage.getWarmModuleInstanceStatesStorage().delete( descriptor );
			storage.getModuleRunDescriptorsStorage().delete( descriptor );
			storage.getTaskRunDescriptorsStorage().delete( descriptor );
			storage.getSystemActivityDescriptorsStorage().delete( descriptor.getSystemActivityDescriptor() );
			runs.getSystemActivityDescriptors().delete(descriptor.getSystemActivityDescriptor());
			it.remove();
		}
	}

	/**
	 * Null when the config is read from the database tables.
	 */
	public File getConfigDir()
	{
		return configDir;
	}

	/**
	 * True only when the config was found as Config.zip rather than as directories. This data
	 * store reads its config from directories (ConfigDirsStorage) or tables (ConfigTablesStorage)
	 * only, so it is never zipped.
	 */
	public boolean isConfigZipped()
	{
		return !(configStorage instanceof ConfigDirsStorage) && !(configStorage instanceof ConfigTablesStorage);
	}
}
