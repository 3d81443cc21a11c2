/*
 * Tracks the explorer client's runtime state and drives three concerns from it: picking the
 * status-bar state, polling the master controller and database schema on an OC client, and
 * applying newer config revisions or patches. Fields read by background threads and the Swing
 * event thread are volatile. GUI work is handed to the event thread with EventQueue.invokeLater or
 * SwingUtils.invokeAndWait. Snapshot and archived-config downloads run on their own threads, copy
 * files into place, then end the session through exit with a RestartChoice that names the
 * follow-up action. refreshConfig sets reInitializeGuiPending before queuing reInitializeGui, so
 * refreshes arriving before it runs return early.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.UserDashboardsComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.ObsoleteMcStatus;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.TabularConfigFilesDisplay;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.tables.ConfigRevisionSetsTable;
import nl.ixvodex.fews.system.data.tables.ConfigTablesStorage;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsExplorerEnvironment implements FewsEnvironment {
	private static final Logger log = LogManager.getLogger();

	private final ClientType clientType;
	private final Synchronizer synchronizer;
	private Displays dockingDisplays = null;
	private boolean waterCoachMode = false;

	private final MasterControllersTable masterControllersTable;
	private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
	private final CmConfigFilesTable cmConfigFilesTable;
	// 0 = MC available, 1 = MC down, 2 = MC in failover
	private volatile int statusFromMcAvailabilities = 0;

	private SystemConfigPermissionsProvider systemConfigPermissionsProvider;
	/**
	 * These three fields record a "Cancel" answer in askUserToRestartOrRefreshConfig: the revision
	 * id, the patch time and a 30-minute timeout. While the timeout runs and both values still
	 * match, refreshConfigFromDatabase does not ask again. INFINITE means a restart has already
	 * been queued.
	 */
	private volatile String newConfigSuspendedByUserRevisionId = null;
	private volatile long newPatchSuspendedByUserModificationTime = Long.MIN_VALUE;
	private volatile Timeout newConfigSuspendedByUserTimeout = Timeout.EXPIRED;
	/**
	 * While true, determineStatusBarState reports CONNECTING ahead of every other check except
	 * reconnecting.
	 */
	private volatile boolean waitingForFss = false;
	/**
	 * Once this timeout has expired, the status bar falls back to SYNCHRONISING instead of
	 * LOGGED_ON.
	 */
	private volatile Timeout lastDatastoreRefreshStillValid = Timeout.EXPIRED;
	private volatile boolean reInitializeGuiPending = false;
	/**
	 * Supplies the MC id that refreshMcStatusRunnable looks up in the master controllers table.
	 */
	private volatile SystemActivityDescriptor session = SystemActivityDescriptor.NONE;

	private Level unacknLogLevel = Level.INFO;
	private LogEntry unacknManualLogEntry = null;
	/**
	 * getUnacknManualLogLevel reports the manual entry's level only while this is true.
	 */
	private boolean acknowledgeManualMessages = false;

	private final ExtendedDataSource dataSource;
	private final DataStore dataStore;
	private final ExplorerRollingBarrel rollingBarrel;
	/**
	 * Set by validateAndCompactIndices; the flag is atomic so another thread can read and reset
	 * it.
	 */
	private final AtomicBoolean manualValidateAndCompactIndicesStarted = new AtomicBoolean(false);
	private ExplorerDataStoreRepairCompactAndDefrag datastoreRepairAndDefrag = null;

	private volatile RegionConfig regionConfig;

	private ConfigFile explorerConfigFile = null;
	private ExplorerComplexType activeExplorerConfig = null;
	private boolean explorerConfigDeprecated;

	private final DisplayConfigChangeDetector displayConfigChangeDetector;

	private volatile FewsExplorer fewsExplorer = null;

	/**
	 * The checks run in priority order and the first match wins. A stand-alone client therefore
	 * returns before the synchronizer, MC and refresh checks, and a reconnecting data source
	 * outranks everything else.
	 */
	public StatusBarState determineStatusBarState() {
		if (dataSource.isReconnecting())
			return StatusBarState.CONNECTING;

		if (waitingForFss)
			return StatusBarState.CONNECTING;

		if (!dataStore.getRuns().isInitialRefreshFinished())
			return StatusBarState.INDEXING;

		if (clientType.isStandAlone())
			return isRollingBarrelRunning()
					? StatusBarState.ROLLING_BARREL
					: StatusBarState.STAND_ALONE;

		if (synchronizer != null) {
			if (synchronizer.isSynchronizing())
				return StatusBarState.SYNCHRONISING;
		} else {
			// With no synchronizer, ongoing database activity counts as synchronising. Examples
			// are a connection open for more than 2000 ms, more than 100 bytes per second averaged
			// with the argument 1000, or a blob read progress still below 1.
			if (dataSource.getMaxOpenConnectionRunningMillis() > 2000L)
				return StatusBarState.SYNCHRONISING;
			double databaseReadProgress = dataStore.getRuns().getTimeSeriesBlobs().getDatabaseReadProgress();
			if (dataSource.getAverageBytesPerSecond(1000) > 100 || databaseReadProgress < 1)
				return StatusBarState.SYNCHRONISING;
		}
		if (isRollingBarrelRunning())
			return StatusBarState.ROLLING_BARREL;

		// Codes written by refreshMcStatusRunnable: 1 means the MC is down or unknown, 2 means
		// failover, and 0 falls through.
		if (statusFromMcAvailabilities == 1)
			return StatusBarState.DOWN;
		else if (statusFromMcAvailabilities == 2)
			return StatusBarState.FAILOVER;

		if (lastDatastoreRefreshStillValid.isExpired())
			return StatusBarState.SYNCHRONISING;

		return StatusBarState.LOGGED_ON;
	}



	/**
	 * Runs as an endless loop on a background thread. The schema modification time is captured
	 * once at the start and compared on every pass, roughly every 15 seconds. A table that does
	 * not exist yet, or a failure reading the start time, ends the loop at once.
	 */
	private void refreshMcStatusRunnable() {
		assert clientType == ClientType.OC;

		final long modificationTime;
		try {
			if (!masterControllersTable.exists())
				return;
			modificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		} catch (Exception e) {
			log.error(e);
			return;
		}

		while (true) {
			// While a local repair or defrag is running, the database is left alone and the loop
			// only re-checks every second.
			if (datastoreRepairAndDefrag != null && datastoreRepairAndDefrag.isRunning())
				ThreadUtils.sleep(1000);
			else {
				try {
					// Maintenance mode or a changed schema queues a restart on the event thread
					// and ends polling. An SQLException here also ends polling, without a restart.
					if (FewsSqlUtils.isMaintenanceMode(dataSource.getLocal()) ||
							FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal()) != modificationTime) {
						EventQueue.invokeLater(() -> exit(RestartChoice.RESTART));
						return;
					}
				} catch (SQLException e) {
					log.error(e);
					return;
				}
				try {
					// Failures in the MC lookup are only logged, so polling continues. A missing
					// MC or one that is not alive gives 1. An alive MC gives 2 if its live
					// availability reports failover, otherwise 0.
					McDescriptor mc = masterControllersTable.get(session.getMcId());
					ObsoleteMcStatus status = mc == null ? null : masterControllersTable.getMcStatus(mc);
					if (status != null && status.isAlive()) {
						LiveMcAvailability mcAvailability = liveMcAvailabilitiesTable.getMcAvailability(status.getMcId());
						statusFromMcAvailabilities = (mcAvailability != null && mcAvailability.isFailover()) ? 2 : 0;
					} else {
						statusFromMcAvailabilities = 1;
					}
				} catch (Exception e) {
					log.warn("Unable to check for MC status: {}", e);
				}
				ThreadUtils.sleep(15 * 1000);
			}
		}
	}

	void onVisible() {
		if (rollingBarrel != null)
			rollingBarrel.onStartUp();
	}

	void runRollingBarrelSoon() {
		if (rollingBarrel == null)
			throw new IllegalStateException("No rolling barrel available");
		rollingBarrel.runSoon();
	}

	/**
	 * The local store is not deleted here; the RestartChoice asks the restart path to do it.
	 */
	void clearLocalDataStore() {
		assert dataSource.getLocal().isEmbedded();
		exit(RestartChoice.DELETE_LOCAL_DATASTORE);
	}

	void repairAndDefragLocalDataStore() {
		assert  dataSource.getLocal().isEmbedded();
		// One instance is created lazily and reused for later calls, and the status poll checks it
		// for isRunning.
		if(datastoreRepairAndDefrag == null)
			datastoreRepairAndDefrag = new ExplorerDataStoreRepairCompactAndDefrag(this);
		datastoreRepairAndDefrag.start();
	}

	void validateAndCompactIndices() {
		manualValidateAndCompactIndicesStarted.set(true);
	}

	public ExplorerComplexType getActiveExplorerConfig() {
		return activeExplorerConfig;
	}


	/**
	 * getActiveExplorerConfig must already be set. A missing userDashboards element means enabled;
	 * otherwise both the enabled flag and the configured permission are required.
	 */
	public boolean isUserDashboardsEnabled() {
		UserDashboardsComplexType userDashboards = getActiveExplorerConfig().getUserDashboards();
		if (userDashboards == null)
			return true;
		return userDashboards!=null && userDashboards.getEnabled() && Permissions.getInstance().hasPermission(
						userDashboards.getPermission());

	}

	public ConfigFile getExplorerConfigFile() {
		return explorerConfigFile;
	}

	boolean isExplorerConfigDeprecated() {
		return explorerConfigDeprecated;
	}

	Level getUnacknLogLevel() {
		return unacknLogLevel;
	}

	/**
	 * Returns null when manual acknowledgement is off or no unacknowledged manual entry exists.
	 */
	Level getUnacknManualLogLevel() {
		return acknowledgeManualMessages
				? unacknManualLogEntry == null ? null : unacknManualLogEntry.getLevel()
				: null;
	}

	/**
	 * Does nothing unless the config comes from the database and the explorer window exists. It
	 * then needs a new database revision or a changed CM patch before it asks the user.
	 */
	private void refreshConfigFromDatabase() throws Exception {
		if (!dataStore.getConfig().isUsedFromDatabase())
			return;
		if (fewsExplorer == null)
			return;
		String latestRevisionId = dataStore.getConfig().getLatestRevisionId();
		boolean newDatabaseRevision = !TextUtils.equals(latestRevisionId, dataStore.getConfig().getActiveRevisionId());
		if (!newDatabaseRevision && !isCmPatchChanged())
			return;
		if (newConfigSuspendedByUserTimeout == Timeout.INFINITE)
			return;
		long cmPatchModificationTime = getCmPatchModificationTime();
		// Skips the prompt while the user's postponement still covers exactly this revision and
		// patch time. Any newer revision or patch asks again even inside the 30 minutes.
		if (newConfigSuspendedByUserTimeout.isTimeLeft() &&
				TextUtils.equals(latestRevisionId, newConfigSuspendedByUserRevisionId) &&
				cmPatchModificationTime == newPatchSuspendedByUserModificationTime)
			return;

		boolean rootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate = isRootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate();
		// A patch-only change is shown as user "admin" with comment "new patch".
		String user = newDatabaseRevision ? dataStore.getConfig().getLatestConfigRevisionUser() : "admin";
		String comment = newDatabaseRevision ? dataStore.getConfig().getLatestConfigRevisionComment() : "new patch";

		// Blocks this background thread until the dialog is answered on the event thread. The
		// check that follows then sees the suspension fields the answer just set.
		SwingUtils.invokeAndWait(() -> askUserToRestartOrRefreshConfig(rootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate, latestRevisionId, user, comment, cmPatchModificationTime));
		if (newConfigSuspendedByUserTimeout.isTimeLeft() &&
				TextUtils.equals(latestRevisionId, newConfigSuspendedByUserRevisionId) &&
				cmPatchModificationTime == newPatchSuspendedByUserModificationTime)
			return;

		// Root config or auto-exported module data set changes need a restart. INFINITE blocks
		// further prompts until the client exits; other changes are refreshed in place.
		if (rootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate) {
			newConfigSuspendedByUserTimeout = Timeout.INFINITE;
			EventQueue.invokeLater(() -> exit (RestartChoice.RESTART));
		}
		else refreshConfig();
	}

	@Override
	public void refreshConfig() {
		// A GUI reinit is already queued and will pick up the latest config, so a second refresh
		// is skipped.
		if (reInitializeGuiPending)
			return;

		TabularConfigFilesDisplay display = (TabularConfigFilesDisplay)dockingDisplays.getDisplay(TabularConfigFilesDisplay.class.getSimpleName());
		if (display != null) {
			// Edits pending in the tabular config files display are saved before the config is
			// reloaded.
			display.saveWhenEdited();
		}

		try {
			// false means nothing changed. A DataStoreException is logged and the refresh
			// continues with the config as loaded.
			if (!dataStore.getConfig().refresh())
				return;
		} catch (DataStoreException e) {
			log.error(e);
		}
		boolean configChanged = displayConfigChangeDetector.update();
		// Permission changes alone also trigger a GUI reinit, even when the display config is
		// unchanged.
		boolean guiStateChanged = systemConfigPermissionsProvider.needsRefresh() || configChanged;

		ConfigFileSelection fileSelection = dataStore.getConfig().getWorkflowFiles().getDefaults();
		regionConfig.getWorkflowDescriptors().forEach(descriptor -> descriptor.refresh(fileSelection));

		// The rating curve, lookup table and historical event imports run only after the initial
		// run refresh. Each uses the region config from the change detector.
		if (dataStore.getRuns().isInitialRefreshFinished()) {
			try {
				dataStore.getRegionConfigRatingCurveImport().run(displayConfigChangeDetector.getRegionConfig());
				dataStore.getRegionConfigLookupTablesImport().run(displayConfigChangeDetector.getRegionConfig());
				dataStore.getRegionConfigHistoricalEventImport().run(displayConfigChangeDetector.getRegionConfig());
			} catch (Exception e) {
				log.error(e);
			}
		}

		if (guiStateChanged) {
			// The flag is set before queuing, and the finally clears it even if reInitializeGui
			// throws, so later refreshes are not blocked forever.
			reInitializeGuiPending = true;
			EventQueue.invokeLater(() -> {
				try {
					reInitializeGui();
				}
				finally {
					reInitializeGuiPending = false;
				}
			});
		}
	}

	/**
	 * All conditions must hold: a non-OC client, an embedded data source with an .fdb file, no
	 * water coach mode, and a snapshot download element with downloading enabled.
	 */
	boolean loadSnapshotAllowed() {
		if (clientType == ClientType.OC)
			return false;
		if (!dataSource.isEmbedded())
			return false;
		if (waterCoachMode)
			return false;
		if (!FileUtils.getFileExt(dataSource.getFile()).equalsIgnoreCase("fdb"))
			return false;
		if (activeExplorerConfig.getLocalDataStoreSnapshotDownload() == null)
			return false;
		return activeExplorerConfig.getLocalDataStoreSnapshotDownload().getDownloadEnabled();
	}

	void loadLatestSnapshot() {
		ThreadUtils.newThread(this::replaceLocalDataStoreRunnable, "_replaceLocalDataStore").start();
	}

	/**
	 * Stand-alone clients and file-based config never need a restart here, and a changed CM patch
	 * always does. Otherwise the active and latest revisions are compared: a changed root config
	 * file needs a restart, but a changed module data set counts only if it is auto-exported. For
	 * example, a changed set {"A"} with auto-exported names ["A","B"] returns true.
	 */
	private boolean isRootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate() throws Exception {
		if (clientType.isStandAlone())
			return false;
		if (!dataStore.getConfig().isUsedFromDatabase())
			return false;
		if (isCmPatchChanged())
			return true;
		ConfigTablesStorage configStorage = (ConfigTablesStorage) dataStore.getConfigStorage();
		ConfigRevisionSetsTable configRevisionSetsTable = configStorage.getConfigRevisionSetsTable();
		String activeRevisionId = dataStore.getConfig().getActiveRevisionId();
		String latestRevisionId = dataStore.getConfig().getLatestRevisionId();
		Map activeRevision = configRevisionSetsTable.getRevision(activeRevisionId);
		Map latestRevision = configRevisionSetsTable.getRevision(latestRevisionId);
		Set<String> changedConfigFiles = ConfigRevisionSetsTable.getChangedConfigFileNames(configStorage.getRootConfigFilesStorage().getName(), activeRevision, latestRevision);
		Set<String> changedModuleDataSetFiles = ConfigRevisionSetsTable.getChangedConfigFileNames(configStorage.getModuleDataSetFilesStorage().getName(), activeRevision, latestRevision);
		if (CollectionUtils.isTrueForAny(changedConfigFiles, name -> true))
			return true;
		String[] autoExportedModuleDataSetNames = FewsInstance.getAutoExportedModuleDataSetNames();
		return CollectionUtils.isTrueForAny(changedModuleDataSetFiles, name -> Arrays.asList(autoExportedModuleDataSetNames).contains(name));
	}

	private boolean isCmPatchChanged() throws Exception {
		final File cmPatch = FewsInstance.getCmPatch();
		if (cmPatch == null)
			return false;
		// Both times are rounded to whole seconds, so sub-second precision differences between the
		// file system and the table are ignored.
		return DateUtils.roundTimeToWholeSeconds(cmPatch.lastModified()) != DateUtils.roundTimeToWholeSeconds(cmConfigFilesTable.getPatchModificationDate());
	}

	private long getCmPatchModificationTime() throws Exception {
		// Long.MIN_VALUE stands for "no patch" and equals the cleared value of
		// newPatchSuspendedByUserModificationTime.
		return FewsInstance.getCmPatch() == null ? Long.MIN_VALUE : cmConfigFilesTable.getPatchModificationDate();
	}

	/**
	 * Archived config can only replace file-based config on a non-OC client outside a
	 * scenario-script run, and only when an archive is configured.
	 */
	boolean loadArchivedConfigAllowed() {
		if (clientType == ClientType.OC)
			return false;
		if (dataStore.getConfig().isUsedFromDatabase())
			return false;
		if (System.getProperty("scenarioScriptDatabasePath") != null)
			return false;
		return !dataStore.getConfig().getSystemConfig().getArchives().getArchive().isNone();
	}

	void loadLatestArchivedConfig() {
		ThreadUtils.newThread(this::loadArchivedConfigRunnable, "_loadArchivedConfig").start();
	}

	/**
	 * Nothing is copied unless the configured snapshot is newer. A modal, non-cancelable monitor
	 * is shown during the copy. metaData.xml is copied before the snapshot, which lands as
	 * local.tmp under REGION_HOME/localDataStore. Either copy failing closes the monitor and
	 * returns without a restart.
	 */
	private void replaceLocalDataStoreRunnable() {
		if (!FewsGuiUtil.isNewerFdbAvailable(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile())) {
			log.info(MessageFormat.format(Messages.get("FewsExplorer.NoNewLocalDataStoreSnapshot"), new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()));
			return;
		}
		ProgressMonitorPlus progressMonitorPlus = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
		progressMonitorPlus.setModal(true);
		progressMonitorPlus.setIndeterminate(true);
		progressMonitorPlus.setNote(MessageFormat.format(Messages.get("FewsExplorer.DownloadingNewLocalDataStoreSnapshot"), new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()));
		progressMonitorPlus.setOkButtonVisible(false);
		progressMonitorPlus.setCancelable(false);
		progressMonitorPlus.setFocusable(false);
		progressMonitorPlus.show();

		File localDataStoreSnapShotFile = new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile());
		File metaDataSource = new File(localDataStoreSnapShotFile.getParentFile(), "/metaData.xml");
		File metaDataDestination = new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/metaData.xml");
		if (!FewsGuiUtil.copy(metaDataSource, metaDataDestination)) {
			progressMonitorPlus.close();
			return;
		}
		if (!FewsGuiUtil.copy(localDataStoreSnapShotFile, new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/local.tmp"))) {
			progressMonitorPlus.close();
			return;
		}
		progressMonitorPlus.close();

		log.info("Restart FEWS with new localDataStore ...");
		EventQueue.invokeLater(() -> exit(RestartChoice.SWITCH_TO_ANOTHER_LOCAL_DATASTORE));
	}

	/**
	 * Downloads into a "Config" folder beside the config directory. Unzipped current config is
	 * first zipped to a backup, and failing that aborts. A failed metadata move is only logged,
	 * and the restart still follows.
	 */
	private void loadArchivedConfigRunnable() {
		ArchivedConfigDownloadModule archivedConfigDownloader = new ArchivedConfigDownloadModule(this, new File(dataStore.getConfigDir().getParent(), "Config"));
		ProgressMonitorPlus progressMonitorPlus = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
		progressMonitorPlus.setModal(true);
		progressMonitorPlus.setIndeterminate(true);
		progressMonitorPlus.setNote("Downloading most recent archived config to " + archivedConfigDownloader.getDestinationFolder().getAbsolutePath());
		progressMonitorPlus.setOkButtonVisible(false);
		progressMonitorPlus.setCancelable(false);
		progressMonitorPlus.setFocusable(false);
		progressMonitorPlus.show();
		if (!archivedConfigDownloader.downloadLatest()) {
			progressMonitorPlus.close();
			return;
		}
		File configMetaData = archivedConfigDownloader.getDestinationConfigMetadata();
		File configZip = archivedConfigDownloader.getDestinationConfigZip();
		if (!configMetaData.exists() || !configZip.exists()) {
			progressMonitorPlus.close();
			log.error("Config and/or config metadata downloaded from archive do not exist : " + configMetaData.toPath()
					+ "   and/or   " + configZip.toPath());
			return;
		}

		if (!dataStore.isConfigZipped() && !FewsGuiUtil.zipConfigFilesToBackupDir(dataStore.getConfigDir())) {
			progressMonitorPlus.close();
			return;
		}
		progressMonitorPlus.close();

		File destination = new File(dataStore.getConfigDir(), "metaData.xml");
		log.info("Moving " + configMetaData.toPath() + "  to " + destination.toPath());
		try {
			FileUtils.move(configMetaData, destination, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			log.error(e);
		}

		log.info("Restart FEWS with new config ...");
		EventQueue.invokeLater(() -> exit(RestartChoice.SWITCH_TO_DOWNLOADED_CONFIG_ZIP));
	}

	void reInitializeGui() {
		RegionConfig old = regionConfig;
		// The archive hook is re-initialised only when the detector returns a different
		// RegionConfig object, compared by identity.
		regionConfig = displayConfigChangeDetector.getRegionConfig();
		if (old != regionConfig)
			FewsInstance.initArchiveHook(regionConfig);
		assert ThreadUtils.isEventDispatchThread();
		// Checked exceptions from reinit are wrapped, so they reach the caller of this
		// event-thread task unchecked.
		try {
			reinit();
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
		if (fewsExplorer == null)
			return;
		fewsExplorer.reintialize();
	}

	private void askUserToRestartOrRefreshConfig(boolean restartNeeded, String latestRevisionId, String user, String comment, long cmPatchModificationTime) {
		String text = MessageFormat.format(restartNeeded
						? Messages.get("FewsExplorer.Restart")
						: Messages.get("FewsExplorer.RefreshDisplayForNewConfig"),
				user,
				comment);

		int answer = JOptionPane.showConfirmDialog(
				fewsExplorer,
				text,
				Messages.get("FewsExplorer.NewConfigTitle"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
		// OK clears all suspension state. Cancel stores the revision and patch time and starts a
		// timeout of 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
		newConfigSuspendedByUserRevisionId = answer == JOptionPane.OK_OPTION ? null : latestRevisionId;
		newPatchSuspendedByUserModificationTime = answer == JOptionPane.OK_OPTION ? Long.MIN_VALUE : cmPatchModificationTime;
		newConfigSuspendedByUserTimeout = answer == JOptionPane.OK_OPTION ? Timeout.EXPIRED : Timeout.start(30 * 60 * 1000L);
	}

	/**
	 * Only informs the user. It shows the message when archived config is allowed, the config is
	 * zipped, local metaData.xml exists and the archive holds something newer.
	 */
	void askUserToLoadLatestArchivedConfig() {
		if (!loadArchivedConfigAllowed())
			return;

		if (!dataStore.isConfigZipped())
			return;

		File archMetaData = new File(dataStore.getConfigDir(), "metaData.xml");
		if (!archMetaData.exists())
			return;

		ArchivedConfigDownloadModule archivedConfigDownloader = new ArchivedConfigDownloadModule(this, new File(dataStore.getConfigDir().getParent(), "Config"));
		if (!archivedConfigDownloader.isNewerAvailable(archMetaData))
			return;

		JOptionPane.showMessageDialog(App.getMainWindow(),
				"A new version of the configuration is available in the archive.  You can update the current configuration using "
						+ Messages.get("Global.File") + " -> " + Messages.get("FewsMenuBar.LoadLatestArchivedConfig"),
				"Configuration update", JOptionPane.INFORMATION_MESSAGE);
	}

}
