/*
 * Builds and holds the runtime environment of an explorer client around one data store. The
 * constructor wires logging, user settings, file chooser history, configuration checks, task
 * dispatchers and database tables, then starts timers and background threads whose start depends
 * on the client type and on whether a synchronizer is given. Each resource registers its stop or
 * cleanup action in disposables as it is created. Background threads coordinate through shared
 * flags such as initialSynchCompleted and timeSeriesBlobGzAndSegmentsConverterRunning.
 * Synchronizer callbacks and water coach toggling adjust shared state that those threads and the
 * system-time timer read.
 */
package nl.ixvodex.fews.gui.explorer;
import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.PortRangeComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.colors.FewsPredefinedColor;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.JavaClassArchiveDumper;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.IndexFilesSnapshots;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.tables.TimeSeriesTable;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.remote.RemoteTaskDispatcher;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.swing.spelling.SpellingErrorHighlighterInstaller;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsExplorerEnvironment implements FewsEnvironment {
	private static final Logger log = LogManager.getLogger();
	
	/**
	 * Collects the stop, remove and clear actions for timers, threads, listeners and data store
	 * parts, each registered right where the resource is created.
	 */
	private final Disposables disposables = new Disposables();
	
	private final ClientType clientType;
	private final Thread constructorThread;
	private final Synchronizer synchronizer;
	
	private Thread fewsWebServicesThread = null;
	private Object fewsWebServicesInstance = null;
	
	private boolean waterCoachMode = false;
	/**
	 * Static, so one value is shared by every instance in the JVM; 0 means no VJDBC server has
	 * been started yet. It is checked both in the constructor and in getVJDBCPort.
	 */
	private static volatile int vjdbcPort = 0;	
	private TimeZone[] selectableTimeZones = null;

	private final MasterControllersTable masterControllersTable;
	private final FssGroupsTable fssGroupsTable;
	private final ForecastingShellsTable forecastingShellsTable;
	private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
	private final CmConfigFilesTable cmConfigFilesTable;
	
	/**
	 * Gate for processDeletedRowsRunnable, which returns early on every pass until this is true.
	 */
	private boolean initialSynchCompleted = false;
	
	private final ExtendedThread loadDisplayGroupsThread;

	private final FewsSessionsTableOC fewsSessionsTable;

	/**
	 * Volatile because the deleted rows thread reads it; while it is true, deleted row processing
	 * is skipped for that pass.
	 */
	private volatile boolean timeSeriesBlobGzAndSegmentsConverterRunning = false;

	/**
	 * markDownloaded sets this back to EXPIRED whenever a synchronized run is marked downloaded,
	 * so the last data store refresh no longer counts as valid.
	 */
	private volatile Timeout lastDatastoreRefreshStillValid = Timeout.EXPIRED;

	private final FewsExplorerClipBoard fewsExplorerClipBoard;

	/**
	 * clearLastPopupEntry resets this level to INFO and the manual entry below to null.
	 */
	private Level unacknLogLevel = Level.INFO;
	
	private LogEntry unacknManualLogEntry = null;

	/**
	 * setWaterCoachMode switches this to 3000 ms when entering water coach mode and back to 60000
	 * ms when leaving it.
	 */
	private long searchLogMessageInterval = 60000; // 60 s.

	private SegmentSelection segmentSelection = SegmentSelection.NONE;

	private final ExtendedDataSource dataSource;

	private final DataStore dataStore;

	private final ExplorerRollingBarrel rollingBarrel;

	private final DeletedRowsProcessor deletedRowsProcessor;

	private final JavaClassArchiveDumper javaClassArchiveDumper;

	/**
	 * Set to true by setWaterCoachMode only for an embedded local database during a water coach
	 * reinitialization; an AtomicBoolean so other threads can test and reset it.
	 */
	private final AtomicBoolean manualValidateAndCompactIndicesStarted = new AtomicBoolean(false);

	private volatile RegionConfig regionConfig;

	private ExplorerComplexType activeExplorerConfig = null;

	private final DisplayConfigChangeDetector displayConfigChangeDetector;

	private final TaskDispatcher taskDispatcher;
	private final LocalTaskDispatcher localTaskDispatcher;

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, so the memory usage listener fires every 30 minutes; the
	 * constructor sets it repeating and starts it.
	 */
	private final Timer memoryUsageTimer = disposables.add(new Timer(30 * 60 * 1000, FewsExplorerEnvironment::memoryUsageActionListener), Timer::stop);
	/**
	 * Fires every second, but the constructor starts it only for stand-alone clients.
	 */
	private final Timer settingSystemTimeTimer = disposables.add(new Timer(1000, this::setSystemTimeActionListener), Timer::stop);
	private boolean t0set = false;
	/**
	 * Starts at the hour step at or before the virtual clock, for example 14:37 gives 14:00.
	 */
	private volatile long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(VirtualTime.currentTimeMillis());
	private volatile FewsExplorer fewsExplorer = null;
	private boolean adjustSystemTimeAutomatically = false;
	private long latestTriggeredSystemTime;
	
	/**
	 * These threads are only created here; the constructor starts each of them, some only under
	 * conditions, and disposal stops them.
	 */
	private final ExtendedThread refreshDataStoreThread = disposables.add(ThreadUtils.newThread(this::refreshDataStoreRunnable, "_RefreshDataStore"));
	private final ExtendedThread processDeletedRowsThread = disposables.add(ThreadUtils.newThread(this::processDeletedRowsRunnable, "_ProcessDeletedRows"));
	private final ExtendedThread compactCacheAndIndexFilesThread = disposables.add(ThreadUtils.newThread(this::detectDeletedAndCompactCacheAndIndexFilesRunnable, "_CompactCacheAndIndexFiles"));
	private final ExtendedThread updateSessionThread = disposables.add(ThreadUtils.newThread(this::updateSessionRunnable, "_UpdateSession"));
	private final ExtendedThread refreshMCStatusThread = disposables.add(ThreadUtils.newThread(this::refreshMcStatusRunnable, "_RefreshMCStatus"));;

	/**
	 * Requires a non-empty title and non-null clientType and dataStore; synchronizer may be null,
	 * which leaves deletedRowsProcessor null and registers no download listener. Steps run in
	 * order because later ones read state set by earlier ones, such as regionConfig and the
	 * configuration loaded before activeExplorerConfig is dereferenced.
	 */
	public FewsExplorerEnvironment(String title, ClientType clientType, DataStore dataStore, Synchronizer synchronizer) throws Exception {
		Arguments.require.notNullAndNotEmpty(title).notNull(clientType).notNull(dataStore);
		constructorThread = Thread.currentThread();
		FewsInstance.setShutdownListener(instance -> _lambda$new$15(instance));
		ErrorDisplayer.setExitRequestedListener(displayer -> _lambda$new$16(displayer));
		// Removal of the appender is registered on the next line so disposing undoes the global
		// logging change.
		LogUtils.addAppender(acknowledgeLogAppender);
		disposables.add(() -> LogUtils.removeAppender(acknowledgeLogAppender));
		this.clientType = clientType;
		this.dataSource = dataStore.getDataSource();
		this.synchronizer = synchronizer;
		this.dataStore = dataStore;
		disposables.addRunnable(() -> dataStore.removeListeners(this));
		disposables.addRunnable(() -> dataStore.getRegionConfigRatingCurveImport().clear());
		disposables.addRunnable(() -> dataStore.getRegionConfigHistoricalEventImport().clear());
		disposables.addRunnable(() -> dataStore.getRegionConfigLookupTablesImport().clear());
		disposables.addRunnable(() -> dataStore.getRuns().getTimeSeriesBlobs().flush());
		disposables.addRunnable(() -> dataStore.getRuns().getTimeSeriesBlobs().disallowAccess());
		displayConfigChangeDetector = disposables.add(new DisplayConfigChangeDetector(dataStore));
		// regionConfig comes from the change detector before the archive hook and user settings
		// are initialized, since both depend on the region setup.
		regionConfig = displayConfigChangeDetector.getRegionConfig();
		FewsInstance.initArchiveHook(regionConfig);
		UserSettings.initUserSettings(FewsInstance.getRegionDir(), dataSource);
		// Clear history and add the base folders
		FastFileChooser.clearHistory();
		FastFileChooser.addToHistory(new File(System.getProperty("user.home")));
		FastFileChooser.addToHistory(FewsInstance.getRegionDir());
		// Read stored file chooser history
		ObjectArrayUtils.forEachReverse(TextUtils.split(UserSettings.getString("FileChooser", "history" + SystemUtils.OS_NAME, ""),
			File.pathSeparatorChar),
			fileName -> _lambda$new$24(fileName));
		BaseBuildUtils.downloadMissingSpellingWhenUsingOldBootBuild(dataSource);
		SpellingErrorHighlighterInstaller.loadDictionaries();
		// The lambda reads currentSystemTime and activeExplorerConfig when the thread runs, not
		// now; the thread is only started after reinit further down.
		loadDisplayGroupsThread = disposables.add(ThreadUtils.newThread(() -> DisplayGroups.getInstance(dataStore, regionConfig, currentSystemTime, activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod()), "_loadDisplayGroups"));
		fewsExplorerClipBoard = new FewsExplorerClipBoard();
		dataStore.getConfig().addChangeListener(this, config -> _lambda$new$26(dataStore, config));
		checkConfiguration();
		checkIndexFilesSnapShot();
		// Cleanup previous temporary ifd
		Runs runs = dataStore.getRuns();
		TaskRunDescriptorSelection temporaryIfdRuns = runs.getTaskRunDescriptors().getTemporaryIfdRuns();
		runs.deleteTemporaryRuns(temporaryIfdRuns);
		LogEntriesTableLogAppender logAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
		assert logAppender != null;
		CollectionUtils.forEach(temporaryIfdRuns, (Consumer<TaskRunDescriptor>) descriptor -> _lambda$new$27(logAppender, descriptor));
		reinit();
		loadDisplayGroupsThread.start();
		// setTimeZero runs only if nothing during reinit already set t0.
		if (!t0set)
			setTimeZero();
		latestTriggeredSystemTime = currentSystemTime;
		// The local dispatcher is always created, even for non stand-alone clients, because the
		// rolling barrel below takes it directly.
		localTaskDispatcher = disposables.add(new LocalTaskDispatcher(dataStore, FewsInstance.getClientConfigFile()));
		taskDispatcher = clientType.isStandAlone() 
			? localTaskDispatcher 
			: new RemoteTaskDispatcher(dataStore);
		// A rolling barrel exists only on an embedded database of the 2017.02 schema or newer;
		// otherwise the field stays null.
		rollingBarrel = dataSource.isEmbedded() && FewsSqlUtils.is201702OrNewerDatabase(dataSource)
			? new ExplorerRollingBarrel(this, activeExplorerConfig.getRollingBarrelOptions(), localTaskDispatcher)
			: null;
		deletedRowsProcessor = getDeletedRowsProcessor();
		javaClassArchiveDumper = disposables.add(new JavaClassArchiveDumper(new File(FewsInstance.getRegionDir(), "temp/cache")));
		fewsSessionsTable = new FewsSessionsTableOC(dataSource);
		if(GlobalProperties.get("hideExternalHistoricalAfterSystemTime") != null) {
			log.error("Config.Error: Global property hideExternalHistoricalAfterSystemTime " +
					"is not supported, " +
					"this behaviour is controlled by the water coach since 2013.02");
		}
		checkVersion();
		TaskRunDescriptors taskRunDescriptors = this.dataStore.getRuns().getTaskRunDescriptors();
		// Stand-alone clients enable the netcdf libraries, listen for completed task runs and
		// start the per-second system time timer.
		if (clientType.isStandAlone()) {
			System.setProperty("ignoreNetcdfLibs", "false");
			taskRunDescriptors.addCompletedListener(this, this::taskRunCompletedListener);
			settingSystemTimeTimer.start();
		}
		// When the configured start or end cannot be parsed, 2000 and 3000 are used, giving the
		// range 2000..3000.
		PortRangeComplexType piServicePortRange = activeExplorerConfig.getPiServicePortRange();
		if(piServicePortRange != null)
			startFewsWebServices(
				TextUtils.tryParseInt(piServicePortRange.getStart(), 2000), 
				TextUtils.tryParseInt(piServicePortRange.getEnd(), 3000));

		masterControllersTable = new MasterControllersTable(dataSource);
		fssGroupsTable = new FssGroupsTable(dataSource);
		forecastingShellsTable = new ForecastingShellsTable(dataSource);
		liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(dataSource);
		cmConfigFilesTable = new CmConfigFilesTable(dataSource);
		memoryUsageTimer.setRepeats(true);
		memoryUsageTimer.start();
		refreshDataStoreThread.start();
		compactCacheAndIndexFilesThread.start();
		updateSessionThread.start();
		// The processor is null without a synchronizer, so the deleted rows thread is then never
		// started.
		if (deletedRowsProcessor != null)
			processDeletedRowsThread.start();
		// MC status is refreshed only for the OC client type.
		if (clientType == ClientType.OC)
			refreshMCStatusThread.start();
		if (synchronizer != null) {
			synchronizer.addTaskRunFinishedListener(this, this::markDownloaded);
			disposables.add(() -> synchronizer.removeListeners(this));
		}
		// The VJDBC server is started at most once per JVM, only when a port range is configured
		// and this data source is not itself a VJDBC connection.
		if (vjdbcPort == 0 && activeExplorerConfig.getVjdbcServicePortRange() != null && !(dataSource instanceof VjdbcExtendedDataSource))
			startVJDBCServer();
		javaClassArchiveDumper.start();
	}

	/**
	 * Shows a dialog when index file snapshots look stale. It returns silently for an embedded
	 * local database, for a snapshot newer than 30 hours, while a snapshot is in progress, for RMI
	 * VJDBC connections, or when fewer than 1000 blobs changed since the snapshot. For example a
	 * snapshot 40 hours old with 1500 modified blobs gives the second warning. During construction
	 * fewsExplorer is still null, so JOptionPane uses its default parent frame.
	 */
	private void checkIndexFilesSnapShot() throws Exception {
		if (dataSource.getLocal().isEmbedded())
			return;
		IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
		long lastSnapshotCreationTimeIncludingIncompatible = indexFilesSnapshots.getLastSnapshotCreationTimeIncludingIncompatible();
		if (lastSnapshotCreationTimeIncludingIncompatible >= System.currentTimeMillis() - 108000000L) // 30 hours
			return;
		if (indexFilesSnapshots.isSnapshotInProgress())
			return;
		// Long.MIN_VALUE means no snapshot was ever uploaded, which gets its own message before
		// the blob count is checked.
		if (lastSnapshotCreationTimeIncludingIncompatible == Long.MIN_VALUE) {
			JOptionPane.showMessageDialog(fewsExplorer, "Index files are never uploaded. Every MC should have at least one forecasting shell available");
			return;
		}
		if (dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:"))
			return;
		if (TimeSeriesTable.getBlobCountAfterLocalModificationTime(dataSource, lastSnapshotCreationTimeIncludingIncompatible) < 1000)
			return;
		JOptionPane.showMessageDialog(fewsExplorer, String.format("Index files are uploaded at %tc, upload should happen at least once a day. All forecasting shells are down",
			lastSnapshotCreationTimeIncludingIncompatible));
	}

	/**
	 * Returns null when there is no synchronizer. The cutoff lies one day before the local schema
	 * modification time, and the synchronizer decides through the callback when processing must
	 * pause for the rolling barrel.
	 */
	private DeletedRowsProcessor getDeletedRowsProcessor() throws SQLException {
		if (synchronizer == null)
			return null;
		ExtendedDataSource local = dataSource.getLocal();
		long cutoffTime = FewsSqlUtils.getSchemaModificationTime(local) - 86400000L;
			// One day margin before the schema modification time
		return new DeletedRowsProcessor(local, "FewsExplorerEnvironment", FewsInstance.getDeletedRows(),
			cutoffTime,
			synchronizer::isRollingBarrelSuspendRequired);
	}

	/**
	 * Each pass resets the repeat sleep to 10 s, then skips work while a local task or rolling
	 * barrel is active, before the initial synchronization, or while the blob converter runs. The
	 * purge and rolling barrel flags are set before processing and cleared in finally, so they are
	 * reset after success, zero rows or an exception.
	 */
	private void processDeletedRowsRunnable() {
		assert deletedRowsProcessor != null;
		processDeletedRowsThread.setRepeatSleepMillis(10000);
		if (isLocalTaskRunning())
			return;
		if (isRollingBarrelRunningOrRunningSoon())
			return;
		if (!initialSynchCompleted)
			return;
		if (timeSeriesBlobGzAndSegmentsConverterRunning)
			return;
		dataStore.getConfig().setPurgeRecordsRunning(true);
		dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(true);
		try {
			log.debug("Processing deleted rows");
			int processUnprocessedDeletedRows = deletedRowsProcessor.processUnprocessedDeletedRows();
			if (processUnprocessedDeletedRows == 0) {
				log.debug("Processed 0 deleted rows");
				return;
			}
			log.info("Processed " + processUnprocessedDeletedRows + " deleted rows");
		} catch (Exception e) {
			log.error("Process deleted rows failed with message %s", e);
			return;
		} finally {
			dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(false);
			dataStore.getConfig().setPurgeRecordsRunning(false);
		}
	}

	/**
	 * Ids not known to the local task run descriptors are ignored.
	 */
	private void markDownloaded(TaskRunId id) {
		TaskRunDescriptor descriptor = dataStore.getRuns().getTaskRunDescriptors().get(id);
		if (descriptor == null)
			return;
		descriptor.markDownloaded();
		lastDatastoreRefreshStillValid = Timeout.EXPIRED;
	}

	/**
	 * Rejects an inverted range and any second call once the thread field is set; startup itself
	 * runs on its own thread so the caller is not blocked.
	 */
	public void startFewsWebServices(int startPort, int endPort) {
		if(startPort > endPort) {
			log.error("FewsWebServices PortRange start > end: " + startPort + " >  " + endPort);
			return;
		} 
		if(fewsWebServicesThread != null) {
			log.error("Embedded tomcat was already started");
			return;
		} 
		fewsWebServicesThread = ThreadUtils.newThread(() -> startFewsWebServicesRunnable(startPort, endPort) , "_StartFewsWebServices");
		fewsWebServicesThread.start();
	}

	/**
	 * The server class is looked up by name through reflection, so when it is absent the Throwable
	 * catch logs the error and the explorer keeps running. ThreadDeath and Interruption are
	 * rethrown so stopping or interrupting the thread still works. The port returned by run is
	 * published in the webServicePort system property.
	 */
	private void startFewsWebServicesRunnable(int startPort, int endPort) {
		try {
			Class<?> fewsWebServicesClass = Class.forName("nl.ixvodex.webservice.embeddedtomcat.FewsWebServicesEmbeddedTomcatServer");
			Method runMethod = fewsWebServicesClass.getDeclaredMethod("run", int.class, int.class, boolean.class, String.class, File.class, DataStore.class);

			fewsWebServicesInstance = fewsWebServicesClass.getDeclaredConstructor().newInstance();
			int port = (Integer) runMethod.invoke(fewsWebServicesInstance, 
					startPort,
					endPort,
					true,
					"/FewsWebServices",
					SystemUtils.getTempDir(),
					dataStore);
			System.setProperty("webServicePort", Integer.toString(port));
			log.info("Started FewsWebServices: http://localhost:%s/FewsWebServices/", port);
		} catch(ThreadDeath | Interruption e) {
			throw e;
		} catch(Throwable e) {
			log.error(e);
		}
	}

	/**
	 * Returns the internal array itself, not a copy, and may return null.
	 */
	TimeZone[] getSelectableTimeZones() {
		return selectableTimeZones;
	}

	@Override
	public SegmentSelection getSegmentSelection() {
		return segmentSelection;
	}
	
	/**
	 * During initialization fewsExplorer is still null, so only the flags are stored. Entering
	 * water coach mode sets latestTriggeredSystemTime to Long.MIN_VALUE, turns on automatic system
	 * time adjustment, shortens the log search interval and moves approved times. Leaving clears
	 * the water coach virtual time, clears t0set and rebuilds automatic adjustment from the
	 * configured date time.
	 */
	public void setWaterCoachMode(boolean waterCoachMode) {
		if (waterCoachMode)
			if (dataSource.getLocal().isEmbedded())
				if (FewsInstance.isWaterCoachReinitialization())
					manualValidateAndCompactIndicesStarted.set(true);
		this.waterCoachMode = waterCoachMode;
		if (fewsExplorer == null) // skip if called during initialization
			return;
		((JPanel) fewsExplorer.getContentPane()).setBorder(waterCoachMode ?
			new LineBorder(FewsPredefinedColor.WATER_COACH_BORDER.getColor(), 5) : null);
		if (waterCoachMode) {
			latestTriggeredSystemTime = Long.MIN_VALUE;
			adjustSystemTimeAutomatically = true;
			searchLogMessageInterval = 3000; // 3 s
			setAllApprovedTimesToTime0PlusWaterCoachDelay();
		} else {
			VirtualTime.clearWaterCoachTime();
			t0set = false;
			initAutomaticSystemTimeAdjusting(activeExplorerConfig.getDateTime());
			searchLogMessageInterval = 60000; // 60 s
		}
		dataStore.getRuns().getModuleRunDescriptors().refreshWaterCoachCurrents();
		fewsExplorer.updateTitle();
	}
	
	public void clearLastPopupEntry() {
		unacknLogLevel = Level.INFO;
		unacknManualLogEntry = null;
	}

	/**
	 * Starts the VJDBC server lazily only when asked and none is running; returns 0 when no server
	 * has been started.
	 */
	public int getVJDBCPort(boolean startIfNotRunning) {
		if(startIfNotRunning && vjdbcPort == 0) startVJDBCServer();
		return vjdbcPort;
	}

}
