/*
 * Keeps the state of one explorer GUI session (data source, data store, config, dispatchers,
 * timers and background threads) and runs the loop that keeps the local data store in step with
 * the database. refreshDataStoreRunnable runs on its own thread. It first does a one-time initial
 * phase: unzip index files, refresh runs, run the region config imports and search the log. It
 * then loops every few seconds, refreshing runs and config and re-searching log messages. The
 * acknowledge appender feeds that loop through the shared logMessageDirty flag and unacknLogLevel.
 * convertBlobsTo201902 runs once between the two phases and flags the rolling barrel and purging
 * as running while it converts.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.EventQueue;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.Timer;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.JavaClassArchiveDumper;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobGzAndSegmentsConverter;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.system.plugin.amalgamate.ImportAmalgamateValidator;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.auth.OpenIdData;
import nl.ixvodex.util.logging.UnitTestAppenderFilter;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

@SuppressWarnings({"UseOfSystemOutOrSystemErr", "OverlyCoupledClass"})
public final class FewsExplorerEnvironment implements FewsEnvironment {
	private static final Logger log = LogManager.getLogger();

	private final ExtendedThreadGroup keepsRunningThreadGroup = new ExtendedThreadGroup("#FewsExplorerEnvironment");
	// Collects the timers and background threads built in the field initializers so they can be
	// released together; for the timers, Timer::stop is registered as the release action, and the
	// result of add is cast back to the added type.
	private final Disposables disposables = new Disposables();

	private FastDateFormat statusBarLocalDateFormat = null;
	private FastDateFormat statusBarGmtDateFormat = null;
	private FastDateFormat statusBarSystemTimeDateFormat = null;

	private String globalDatumName;
	private String localDatumName;
	private String systemUnitsLabel;
	private String displayUnitsLabel;
	private boolean displayUnitsUsed;

	private final ClientType clientType;

	private final Thread constructorThread;
	private final Synchronizer synchronizer;

	private Displays dockingDisplays = null;

	private Thread fewsWebServicesThread = null;
	private Object fewsWebServicesInstance = null;

	private boolean waterCoachMode = false;

	// Static and volatile, so it is shared by all instances and read by the refresh thread; while
	// it stays 0, an embedded stand-alone client is not treated as a central data source in
	// refreshDataStoreRunnable.
	private volatile static int vjdbcPort = 0;

	private ProgressMonitorPlus shutDownProgressMonitor = null;

	private final AutoOff checkingGlobalReferences = (AutoOff) ObjectUtils.ignoreCloseable(new AutoOff());

	private TimeZone[] selectableTimeZones = null;
	private TimeZone initialTimeZone = null;

	// A null key holds the fallback credentials used by getHostCredentials for hosts without their
	// own entry.
	private final Map<String, UserPassword> hostCredentialsMap = new HashMap<String, UserPassword>();

	private String documentViewerProxyHost = null;
	private String documentViewerProxyPort = null;

	private final MasterControllersTable masterControllersTable;
	private final FssGroupsTable fssGroupsTable;
	private final ForecastingShellsTable forecastingShellsTable;

	private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
	private final CmConfigFilesTable cmConfigFilesTable;

	private volatile int statusFromMcAvailabilities = 0;

	// Set in the initial refresh phase to whether synchronization had already finished; otherwise
	// set to true later by the loop once synchronization is finished and the task run queue is
	// empty.
	private boolean initialSynchCompleted = false;

	private SystemConfigPermissionsProvider systemConfigPermissionsProvider;

	private final ExtendedThread loadDisplayGroupsThread;

	private final FewsSessionsTableOC fewsSessionsTable;

	private volatile String newConfigSuspendedByUserRevisionId = null;
	private volatile long newPatchSuspendedByUserModificationTime = Long.MIN_VALUE;
	private volatile Timeout newConfigSuspendedByUserTimeout = Timeout.EXPIRED;
	// True only while index files are unzipped on a non-embedded data source.
	private volatile boolean waitingForFss = false;

	// True only for the duration of convertBlobsTo201902, cleared in its finally block.
	private volatile boolean timeSeriesBlobGzAndSegmentsConverterRunning = false;
	private volatile boolean ifdIconLoaderRunning = false;

	// Guards the refresh loop so the currents-change listener is registered and existing currents
	// are handled only once.
	private boolean currentTaskRunsAddedToQueue = false;

	private long showWarningWhenTaskSuspendsWithinMillis = Long.MAX_VALUE; //always

	@SuppressWarnings("FieldAccessedSynchronizedAndUnsynchronized")
	private volatile Timeout lastDatastoreRefreshStillValid = Timeout.EXPIRED;

	private volatile boolean reInitializeGuiPending = false;

	private OpenIdData openIdData = null;

	private volatile SystemActivityDescriptor session = SystemActivityDescriptor.NONE;

	private final FewsExplorerClipBoard fewsExplorerClipBoard;

	// Tracks the most severe log level seen by the acknowledge appender; in log4j a lower intLevel
	// means more severe, so this only ever moves towards more severe levels.
	private Level unacknLogLevel = Level.INFO;
	private LogEntry unacknManualLogEntry = null;

	private boolean notificationAllManualEvents = false;
	private String[] notificationEventCodes = null;
	private final Map<LogEntry.Key, Long> lastMinuteNotificationLogEventIds = new HashMap<>();
	private final ConcurrentLinkedQueue<LogEntry> notificationLogEventsQueue = new ConcurrentLinkedQueue<LogEntry>();

	private boolean acknowledgeManualMessages = false;

	private long searchLogMessageInterval = 60000; //[ms] 
	// Set by the acknowledge appender when a notification event code is logged and consumed with
	// getAndSet(false) in the refresh loop.
	private final AtomicBoolean logMessageDirty = new AtomicBoolean();

	private SegmentSelection segmentSelection = SegmentSelection.NONE;

	private final ExtendedDataSource dataSource;
	private final DataStore dataStore;

	private final ExplorerRollingBarrel rollingBarrel;
	private final DeletedRowsProcessor deletedRowsProcessor;

	private final JavaClassArchiveDumper javaClassArchiveDumper;
	private final AtomicBoolean manualValidateAndCompactIndicesStarted = new AtomicBoolean(false);
	// Set when deleted-row detection fails, so the next refresh loop iteration consumes it and
	// runs a full scan.
	private final AtomicBoolean rescanAll = new AtomicBoolean(false);

	// While this reports running, the refresh loop skips its iterations.
	private ExplorerDataStoreRepairCompactAndDefrag datastoreRepairAndDefrag = null;

	private volatile RegionConfig regionConfig;
	private ConfigFile explorerConfigFile = null;
	private ExplorerComplexType activeExplorerConfig = null;
	private boolean explorerConfigDeprecated;

	private final DisplayConfigChangeDetector displayConfigChangeDetector;

	@SuppressWarnings({"FieldAccessedSynchronizedAndUnsynchronized"})
	private final TaskDispatcher taskDispatcher;
	private final LocalTaskDispatcher localTaskDispatcher;

	private String firstUserGroupName;

	// Fires every 30 * 60000 = 1,800,000 ms, that is every 30 minutes.
	private final Timer memoryUsageTimer = (Timer) disposables.add(
			new Timer(30 * 60000, FewsExplorerEnvironment::memoryUsageActionListener),
			Timer::stop);

	private final Timer settingSystemTimeTimer = (Timer) disposables.add(
			new Timer(1000, this::setSystemTimeActionListener),
			Timer::stop);

	// 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which still fits in an int.
	private long logMessageSearchPeriod = 2 * 24 * 60 * 60 * 1000; //2 days

	private FastDateFormat dateFormat = null;
	private TimeZone defaultTimeZone = null;
	private TimeStep timeStep = null;
	private boolean t0set = false;
	private String modifierGridPlotId = null;
	private String modifierGridPlotName = null;
	private ParameterGroup modifierParameterGroup = null;
	private Geometry modifierPasteGeometry = null;
	private Map<String, TimeSeriesSets> spatialModifiableTimeSeriesSets = Collections.emptyMap();

	// Starts at the previous step of the hourly time step before the current virtual time.
	private volatile long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(VirtualTime.currentTimeMillis());
	private volatile FewsExplorer fewsExplorer = null;

	private boolean adjustSystemTimeAutomatically = false;
	private boolean allowSystemTimePausing = false;
	private volatile boolean systemTimePaused = false;
	private boolean showSystemTimePausedDialog = true;

	private TaskRunDescriptor autoSetSystemTimeTaskRunDescriptor = null;

	private TimeSeriesSets triggeringExternalForecastTimeSeries = null;
	private TimeSeriesSets triggeringSimulatedForecastTimeSeries = null;

	private volatile UnmodifiableList<TimeSeriesGroup> systemTimeToLastForecastTimeTimeSeriesGroups = TimeSeriesGroup.clasz.emptyList();
	private TimeSeriesView systemTimeTriggerTimeSeriesView = null;

	private long latestTriggeredSystemTime;

	// refreshDataStoreRunnable asserts that it runs on this thread, so the runnable must only be
	// run by it.
	private final ExtendedThread refreshDataStoreThread = (ExtendedThread) disposables.add(
			ThreadUtils.newThread(this::refreshDataStoreRunnable, "_RefreshDataStore"));

	private final ExtendedThread processDeletedRowsThread = (ExtendedThread) disposables.add(
			ThreadUtils.newThread(this::processDeletedRowsRunnable, "_ProcessDeletedRows"));

	private final ExtendedThread compactCacheAndIndexFilesThread = (ExtendedThread) disposables.add(
			ThreadUtils.newThread(this::detectDeletedAndCompactCacheAndIndexFilesRunnable, "_CompactCacheAndIndexFiles"));

	private final ExtendedThread updateSessionThread = (ExtendedThread) disposables.add(
			ThreadUtils.newThread(this::updateSessionRunnable, "_UpdateSession"));

	private final ExtendedThread refreshMCStatusThread = (ExtendedThread) disposables.add(
			ThreadUtils.newThread(this::refreshMcStatusRunnable, "_RefreshMCStatus"));

	// Raises unacknLogLevel for log events that are more severe than the current level and carry
	// an event code, filtered by sync level and client type; it also marks log messages dirty for
	// configured notification codes.
	private final Appender acknowledgeLogAppender = new AbstractAppender("acknowledgeLogAppender", UnitTestAppenderFilter.create(), null) {
		@Override
		public void append(LogEvent event) {
			// Example: with the level at INFO (400), a WARN event (300) passes and a DEBUG event
			// (500) is dropped.
			if (event.getLevel().intLevel() >= unacknLogLevel.intLevel())
				return;
			String eventCode = FewsExplorerEnvironment.geMessageEventCode(event);
			if (eventCode == null)
				return;
			int syncLevel = Log4jToLogEntryConverter.getSyncLevel(eventCode);
			// Done before the acknowledge and client-type filters, so a notification search is
			// requested even when the level itself is not raised.
			if (notificationEventCodes != null && StringArrayUtils.contains(notificationEventCodes, eventCode))
				logMessageDirty.set(true);
			// When manual messages are acknowledged, events with sync level 5 never raise the
			// level.
			if (acknowledgeManualMessages && syncLevel == 5)
				return;
			// An OC client only lets events with sync level 5 raise the level.
			if (clientType == ClientType.OC && syncLevel != 5)
				return;
			unacknLogLevel = event.getLevel();
		}
	};

	@Override
	public UrlUserPassword getHostCredentials(String message) {
		for (String word : message.split(" ")) {
			if (!word.startsWith("http"))
				continue;
			try {
				String host = new URL(word).getHost();
				// containsKey is checked first, so a host explicitly mapped to null gets null and
				// does not fall back to the null-key entry.
				UserPassword credentials = hostCredentialsMap.containsKey(host) ? hostCredentialsMap.get(host)
																				: hostCredentialsMap.get(null);
				return credentials == null ? null : UrlUserPassword.create(word, credentials.getUser(), credentials.getPassword());
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	public String getDocumentViewerProxyHost() {
		return documentViewerProxyHost;
	}

	public String getDocumentViewerProxyPort() {
		return documentViewerProxyPort;
	}

	public void setOpenIdConnect(OpenIdData openIdData) {
		this.openIdData = openIdData;
	}

	// Runs for the life of the refresh thread. Any exception, including a failed retry of the
	// first refresh, is logged once at the end and stops the thread for good.
	private void refreshDataStoreRunnable() {
		assert Thread.currentThread() == refreshDataStoreThread;
		try {
			ElapsedTime time = ElapsedTime.start();
			// The thread carries a separate name during the initial phase and is renamed back
			// before the loop starts.
			refreshDataStoreThread.setName("_InitialRefreshDataStore");
			// A missing synchronizer counts as finished synchronization here and throughout the
			// loop.
			boolean synchFinished = synchronizer == null || synchronizer.isInitialSynchFinished();
			boolean indexFilesUnzipped;
			waitingForFss = !dataSource.isEmbedded();
			try {
				indexFilesUnzipped = unzipIndexFiles();
			} finally {
				waitingForFss = false;
			}
			// If the first refresh fails on a non-embedded source, the local index files are
			// deleted, unzipped again and the refresh is retried once; an embedded source rethrows
			// at once.
			try {
				dataStore.getRuns().refresh(false);
				lastDatastoreRefreshStillValid = Timeout.start(10 * 1000);
			} catch (Exception e) {
				if (!dataSource.isEmbedded()) {
					dataStore.getRuns().getIndexFilesSnapshots().deleteLocalIndexFiles();
					indexFilesUnzipped = unzipIndexFiles();
					dataStore.getRuns().refresh(false);
					lastDatastoreRefreshStillValid = Timeout.start(10 * 1000);
				} else {
					throw e;
				}
			}
			// When no index files could be unzipped, a new snapshot is created from the local
			// ones.
			if (!indexFilesUnzipped)
				uploadIndexFiles();
			String property = SystemUtils.getProperty("openForecasts");
			// The system property is a comma-separated list whose entries are mapped to task run
			// descriptors and opened on the event thread.
			if (property != null)
				EventQueue.invokeLater(() -> openTaskRuns(TaskRunDescriptorSelection.asSelection(TaskRunDescriptor.clasz.newArrayFromMapped(TextUtils.split(property, ','), s -> _lambda$refreshDataStoreRunnable$0((String) s)))));
			if (dataSource.isEmbedded())
				CollectionUtils.forEachWhere(dataStore.getRuns().getTaskRunDescriptors(),
						descriptor -> _lambda$refreshDataStoreRunnable$2((TaskRunDescriptor) descriptor),
						descriptor -> _lambda$refreshDataStoreRunnable$3((TaskRunDescriptor) descriptor));
			// Copies the volatile field once, so the three imports and the later validations all
			// use the same config even if the field changes.
			final RegionConfig regionConfig = this.regionConfig;
			dataStore.getRegionConfigRatingCurveImport().run(regionConfig);
			dataStore.getRegionConfigLookupTablesImport().run(regionConfig);
			dataStore.getRegionConfigHistoricalEventImport().run(regionConfig);
			// Takes the finished state measured at the start of the method, not the current one.
			initialSynchCompleted = synchFinished;
			FewsInstance.markInitDataStoreCompleted();
			EventQueue.invokeLater(() -> askToKeepUncommittedModifierChanges(true));
			FewsGuiUtil.checkNumberOfTimeSeriesBlobs(dataStore, activeExplorerConfig);
			if (!regionConfig.getWhatIfTemplates().isNone()
					&& dataStore.getRuns().getWhatIfScenarioDescriptors().containsLegacyDeprecatedWhatIfDescriptors())
				EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(fewsExplorer, Messages.get("FewsExplorer.DeprecatedWhatIfDetected")));
			// Baseline for the loop, which searches log messages again only after this table's
			// modification time changes.
			long tableModificationTime = dataSource.getLocal().getTableModificationTime("LogEntries");
			searchUnacknLogMessage();
			searchNotificationLogMessages();
			// False for an embedded source unless it is stand-alone with a non-zero vjdbcPort; a
			// non-embedded source is always central.
			boolean centraldataSource = !(dataSource.isEmbedded() && (!clientType.isStandAlone() || vjdbcPort == 0)); //stand-alone runs in embedded dataSource mode on client datastore, bypass it
			// A failed detection schedules a full scan for the first loop iteration.
			if (centraldataSource)
				if (!dataStore.getRuns().getSystemActivityDescriptors().detectDeleted(false, false))
					rescanAll.getAndSet(true);
			ImportAmalgamateValidator.run(dataStore, regionConfig.getWorkflowDescriptors());
			if (dataSource.isEmbedded())
				regionConfig.getThresholdValueSets().validateSingleThresholdValueSetPerTimeSeries(
						dataStore.createTimeSeriesView(regionConfig, currentSystemTime), this::isLoadingTimeSeriesInfos);
			// The initial phase is only logged when it took longer than 10,000 ms.
			if (time.toMillis() > 10000)
				log.info("Initial refresh datastore took %s", time);
			refreshDataStoreThread.setName("_RefreshDataStore");
			// Starts expired, so on a central source the first iteration may search the log as
			// soon as the table has changed.
			Timeout timeout = Timeout.EXPIRED;
			// Runs before the loop, so periodic refreshes only begin once any blob conversion has
			// finished.
			convertBlobsTo201902();
			while (!Thread.currentThread().isInterrupted()) {
				// Waits 1 second between iterations in water coach mode and 5 seconds otherwise.
				ThreadUtils.sleep((waterCoachMode ? 1 : 5) * 1000L);
				if (datastoreRepairAndDefrag != null && datastoreRepairAndDefrag.isRunning())
					continue;
				// Recomputed on every iteration because vjdbcPort can change while the loop runs.
				centraldataSource = !(dataSource.isEmbedded() && (!clientType.isStandAlone() || vjdbcPort == 0));
				ElapsedTime scanTime = ElapsedTime.start();
				synchFinished = synchronizer == null || synchronizer.isInitialSynchFinished();
				// Pausing only stops refreshes once synchronization has finished.
				boolean systemTimePausedNow = systemTimePaused & synchFinished;
				boolean fullScan = rescanAll.getAndSet(false);
				// Runs are refreshed only for a central source, a requested full scan or water
				// coach mode, and never while the system time is paused.
				if ((centraldataSource || fullScan || waterCoachMode ) && !systemTimePausedNow) {
					if (centraldataSource)
						dataSource.getLocal().refreshTableModificationTimesNow();
					if (fullScan)
						log.info("Start full database scan for missed updates");
					dataStore.getRuns().refresh(fullScan);
					lastDatastoreRefreshStillValid = Timeout.start(10 * 1000);
					log.debug("Detecting external changes in central database took %s", scanTime);
					if (fullScan)
						log.info("Full database scan for missed updates finished");
				}
				// Config is refreshed on every iteration, even while runs are not.
				refreshConfigFromDatabase();
				// Done once after synchronization finishes: existing non-temporary current module
				// runs are handled, and later changes reach the registered listener.
				if (synchFinished & !currentTaskRunsAddedToQueue && synchronizer != null) {
					currentTaskRunsAddedToQueue = true;
					dataStore.getRuns().getModuleRunDescriptors()
							.addCurrentsChangeListener(this,
									descriptors -> _lambda$refreshDataStoreRunnable$7((ModuleRunDescriptor[]) descriptors));
					dataStore.getRuns().getModuleRunDescriptors().getCurrents()
							.forEachNonTemporaryCurrent(descriptor -> _lambda$refreshDataStoreRunnable$8((ModuleRunDescriptor) descriptor));
				}
				if (!initialSynchCompleted && synchFinished && (synchronizer == null || synchronizer.isTaskRunQueueEmpty())) {
					initialSynchCompleted = true;
					// Without a synchronizer no change event is fired, even though the flag is
					// still set.
					if (synchronizer != null)
						dataStore.getRuns().getTimeSeriesBlobs().fireChangeEvent(dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups().toSingularArray());
				}
				long newTableModificationTime = dataSource.getLocal().getTableModificationTime("LogEntries");
				// logMessageDirty.getAndSet is evaluated first on every iteration, so the flag is
				// cleared even when the table time has not changed; a search needs the flag or, on
				// a central source, an expired timeout, and it also needs a changed table time.
				if ((logMessageDirty.getAndSet(false) ||
						(centraldataSource && timeout.isExpired())) &&
						tableModificationTime != newTableModificationTime) {
					searchUnacknLogMessage();
					searchNotificationLogMessages();
					// The timeout is restarted only after a search, so on a central source
					// searches happen at most once per searchLogMessageInterval unless they are
					// marked dirty.
					timeout = Timeout.start(searchLogMessageInterval);
					tableModificationTime = newTableModificationTime;
				}
			}
		} catch (Exception e) {
			log.error("Datastore refresh stopped, restart FEWS\n%s", e);
		}
	}

	// Only acts on an embedded source whose TimeSeries table still has the azConverting column.
	// The finally block clears the rolling-barrel, purge and converter flags on every exit,
	// including the early returns.
	private void convertBlobsTo201902() throws Exception {
		if (!dataSource.isEmbedded())
			return;
		if (!dataSource.getTableColumnNames("TimeSeries").contains("azConverting"))
			return;
		dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(true);
		dataStore.getConfig().setPurgeRecordsRunning(true);
		timeSeriesBlobGzAndSegmentsConverterRunning = true;
		try (TimeSeriesBlobGzAndSegmentsConverter converter = new TimeSeriesBlobGzAndSegmentsConverter(dataStore)) {
			boolean covertAllBlobs = converter.covertAllBlobs();
			dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
			// Compacting is only considered when every blob was converted and the converted data
			// reached at least 100 * 1024 * 1024 = 104,857,600 bytes.
			if (!covertAllBlobs)
				return;
			if (converter.getNewByteCount() < 100 * 1024 * 1024)
				return;
			// 2L keeps the limit in long arithmetic, because 2 * 1024 * 1024 * 1024 in int would
			// overflow to -2,147,483,648. Up to that limit compaction runs directly on this
			// thread; above it the user is asked on the event thread.
			if (converter.getNewByteCount() <= 2L * 1024 * 1024 * 1024) {
				repairAndDefragLocalDataStore();
			} else {
				EventQueue.invokeLater(() -> {
					if (JOptionPane.showConfirmDialog(fewsExplorer,
							"Do you want to compact the datastore? Because the datastore is large this can take a while.",
							"Compact",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
						repairAndDefragLocalDataStore();
				});
			}
		} finally {
			dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(false);
			dataStore.getConfig().setPurgeRecordsRunning(false);
			timeSeriesBlobGzAndSegmentsConverterRunning = false;
		}
	}

	private void uploadIndexFiles() throws Exception {
		// Returns without doing anything when a snapshot cannot be started; otherwise
		// createSnapshot runs in a new thread while this one waits, and the elapsed time is passed
		// to the completion callback.
		if (!dataStore.getRuns().getIndexFilesSnapshots().tryStartCreateSnapshot())
			return;
		ThreadUtils.runInNewThreadAndWait("zip index files",
				() -> dataStore.getRuns().getIndexFilesSnapshots().createSnapshot(),
				time -> _lambda$uploadIndexFiles$11((ElapsedTime) time));
	}
}
