/*
 * Holds the explorer-wide environment: the constructor takes a DataStore and an optional
 * Synchronizer, reads the explorer config and applies display scale, colors, time zones and date
 * formats in reinit, then starts background threads that refresh the data store, compact indices,
 * keep a database session alive, process deleted rows and, for OC clients, watch the master
 * controller status. System time lives in currentSystemTime and is moved by setSystemTime, by a
 * one-second Swing timer after auto-set workflows, or by forecast triggering. Those threads and
 * the event dispatch thread share state through volatile fields and AtomicBoolean flags.
 * setFewsExplorer attaches the main window after construction, and exit closes plugins before a
 * shutdown thread either ends the JVM or restarts the application.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType;
import nl.ixvodex.fews.castor.DefaultColorSchemesComplexType;
import nl.ixvodex.fews.castor.DeprecatedRestSettingsComplexType;
import nl.ixvodex.fews.castor.DeprecatedStatusBarComplexType;
import nl.ixvodex.fews.castor.DocumentViewerComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexTypeChoice;
import nl.ixvodex.fews.castor.ForecasterNotesNotificationComplexType;
import nl.ixvodex.fews.castor.LogEventNotificationComplexType;
import nl.ixvodex.fews.castor.PortRangeComplexType;
import nl.ixvodex.fews.castor.ProxySettingsComplexType;
import nl.ixvodex.fews.castor.StatusBarComplexType;
import nl.ixvodex.fews.castor.SystemInformationComplexTypeChoice;
import nl.ixvodex.fews.castor.SystemTimeTriggerComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.UserGroupId;
import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.castor.types.UnitSystemEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.sql.Channel;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.common.synchronization.DeletedRowsProcessor;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.FewsColorScheme;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.InteractiveTimeSeriesExporter;
import nl.ixvodex.fews.gui.plugin.consumers.StopEditingConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.systemmonitor.FewsSessionsTable;
import nl.ixvodex.fews.jdbc.FewsJdbcServer;
import nl.ixvodex.fews.system.AheadClassLoader;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.TooManyOCsProtector;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.ColorScheme;
import nl.ixvodex.fews.system.data.config.system.CustomColors;
import nl.ixvodex.fews.system.data.config.system.DefaultCustomColor;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.remote.RemoteTaskDispatcher;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.system.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUtils;
import nl.ixvodex.fews.system.webservice.FewsPiServiceRunner;
import nl.ixvodex.fews.util.EventCodeHelper;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.DownloadQueue;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReplaceColorFilter;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.exolab.castor.xml.ValidationException;
import org.mortbay.thread.BoundedThreadPool;

import sun.swing.DefaultLookup;

/**
 * Central provider for environment settings such as task runs, system time, date formats and statusBar.
 */
@SuppressWarnings("ImplicitArrayToString")
public class FewsExplorerEnvironment implements FewsEnvironment {

    /**
     * Weak map used by iconAdapter and updateIconLineColors: the keys are the icons handed out to
     * callers and the values the source icons they were built from. Recoloring reprocesses each
     * source icon and copies the result into the handed-out key, so icons already placed in
     * components take the new line color. Because the keys are weak, an entry disappears once its
     * handed-out icon is no longer referenced. Every access is synchronized on the map itself,
     * since WeakHashMap is not thread safe.
     */
    static private final WeakHashMap<ImageIcon, ImageIcon> PROCESSED_ICONS = new WeakHashMap<>();

    private static final Logger log = Logger.getLogger(FewsExplorerEnvironment.class);
    private FastDateFormat statusBarLocalDateFormat = null;
    private FastDateFormat statusBarGmtDateFormat = null;
    private FastDateFormat statusBarSystemTimeDateFormat = null;
    private String globalDatumName;
    private String systemUnitsLabel;
    private String displayUnitsLabel;
    private boolean displayUnitsUsed;
    private final ClientType clientType;
    private final Synchronizer synchronizer;
    private Displays dockingDisplays = null;

    private boolean alive = true;
    private Thread startPiServiceThread = null;

    private boolean waterCoachMode = false;
    private boolean waterCoachSystemTimeSet = false;
    private TaskRunDescriptorSelection waterCoachCurrentRuns = null;
    /**
     * Port of the embedded JDBC server, 0 while no server has been started. The field is static,
     * so within one JVM a restart keeps the value and the constructor does not start a second
     * server; startVJDBCServer sets it only on success, so a failed start leaves 0 and a later
     * getVJDBCPort(true) call tries again.
     */
    private static volatile int vjdbcPort = 0;
    private ProgressMonitorPlus shutDownProgressMonitor = null;
    private TimeZone[] selectableTimeZones = null;
    private TimeZone initialTimeZone = null;

    /**
     * Filled from the document viewer config by getDocumentViewerSettings, keyed by host name.
     * getHostCredentials falls back to the entry under the null key for hosts that are not listed,
     * which HashMap allows.
     */
    private final Map<String, HostCredentials> hostCredentialsMap = new HashMap<>();   
    private String documentViewerProxyHost = null;
    private String documentViewerProxyPort = null;

    private final MasterControllersTable masterControllersTable;
    private final ForecastingShellsTable forecastingShellsTable;
    private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
    /**
     * Written only by refreshMcStatusRunnable and read by determineStatusBarState: 0 means normal,
     * 1 means the master controller is missing or not alive, 2 means it runs in failover.
     */
    private volatile int statusFromMcAvailabilities = 0;
    private final Map<Object, Icon> originalUIResourceIcons = new HashMap<>();

    private boolean initialSynchCompleted = false;
    private long usedConfigRevisionExpiryTime = Long.MAX_VALUE;
    private SystemConfigPermissionsProvider systemConfigPermissionsProvider;
    private final Thread loadDisplayGroupsThread;
    /**
     * Latest config revision for which the user was already asked to restart; while the data store
     * still reports this revision, the refresh loop does not call refreshConfig again, so the
     * dialog is not repeated every five seconds.
     */
    private String ignoreRevision = null;

    @Override
    public HostCredentials getHostCredentials(String url) {
        final String[] urlConstituent = url.split(" ");
        for (String u : urlConstituent) {
            if (u.startsWith("http")) {
                try {
                    final URL url1 = new URL(u);
                    final String host = url1.getHost();
                    HostCredentials hc;
                    if (this.hostCredentialsMap.containsKey(host)) {
                        hc = this.hostCredentialsMap.get(host);
                    } else {
                        hc = this.hostCredentialsMap.get(null);
                    }
                    if (hc == null) {
                        return null;
                    } else {
                        hc.setUrl(u);
                        return hc;
                    }
                } catch (MalformedURLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return null;
    }

    public String getDocumentViewerProxyHost() {
        return this.documentViewerProxyHost;
    }

    public String getDocumentViewerProxyPort() {
        return this.documentViewerProxyPort;
    }


    /**
     * Installed as the global icon adapter in reinit, so every icon loaded through IconUtils gets
     * the line color and display scaling, and is registered in PROCESSED_ICONS so a later color
     * scheme change can recolor it in place.
     */
    private final Function<ImageIcon, ImageIcon> iconAdapter = icon -> {
        ImageIcon processed = processIcon(icon);
        synchronized (PROCESSED_ICONS) {
            CollectionUtils.replace(PROCESSED_ICONS, processed, icon);
        }
        return processed;
    };

    private final FewsSessionsTable fewsSessionsTable;
    private volatile boolean askUserToRestartDialogDisplayed = false;
    private volatile boolean moduleRunDescriptorsSynchronized = false;
    private boolean currentTaskRunsAddedToQueue = false;
    private volatile SystemActivityDescriptor session = SystemActivityDescriptor.NONE;
    private final FewsExplorerSelection selection = null;
    private final FewsExplorerClipBoard fewsExplorerClipBoard;
    private Level unacknLogLevel = Level.INFO;
    private LogEntry unacknManualLogEntry = null;
    private boolean notificationAllManualEvents = false;
    private String[] notificationEventCodes = null;
    private final Map<LogEntry.Key, Long> lastMinuteNotificationLogEventIds = new HashMap<>();
    private final ConcurrentLinkedQueue<LogEntry> notificationLogEventsQueue = new ConcurrentLinkedQueue<>();
    private boolean acknowledgeManualMessages = false;
    private long searchLogMessageInterval = 60000L;
    private final AtomicBoolean logMessageDirty = new AtomicBoolean();
    private SegmentSelection segmentSelection = SegmentSelection.NONE;
    private final ExtendedDataSource dataSource;
    private final DataStore dataStore;
    private final ExplorerRollingBarrel rollingBarrel;
    private final DeletedRowsProcessor deletedRowsProcessor;
    private final AtomicBoolean manualValidateAndCompactIndicesStarted = new AtomicBoolean(false);
    private final AtomicBoolean rescanAll = new AtomicBoolean(false);
    private ExplorerDataStoreRepairCompactAndDefrag datastoreRepairAndDefrag = null;
    private volatile RegionConfig regionConfig;
    private ConfigFile explorerConfigFile = null;
    private ExplorerComplexType activeExplorerConfig = null;
    private boolean explorerConfigDeprecated;
    private final DisplayConfigChangeDetector displayConfigChangeDetector;
    private final TaskDispatcher taskDispatcher;
    private final LocalTaskDispatcher localTaskDispatcher;
    private String firstUserGroupName;
    private final Timer memoryUsageTimer;
    private Timer settingSystemTimeTimer = null;
    private long logMessageSearchPeriod = 172800000L; // 2 days
    private FastDateFormat dateFormat = null;
    private TimeZone defaultTimeZone = null;
    private TimeStep timeStep = null;
    private boolean t0set = false;
    private long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(VirtualTime.currentTimeMillis());
    private FewsExplorer fewsExplorer = null;
    private boolean adjustSystemTimeAutomatically = false;
    private boolean allowSystemTimePausing = false;
    private volatile boolean systemTimePaused = false;
    private boolean showSystemTimePausedDialog = true;
    private TaskRunDescriptor autoSetSystemTimeTaskRunDescriptor = null;
    private TimeSeriesSets triggeringExternalForecastTimeSeries = null;
    private TimeSeriesSets triggeringSimulatedForecastTimeSeries = null;
    private final Set<TimeSeriesGroup> systemTimeToLastForecastTimeTimeSeriesGroups = new HashSet<>();
    private TimeSeriesView systemTimeTriggerTimeSeriesView = null;
    private long latestTriggeredSystemTime;
    private final Thread refreshDataStoreThread = new Thread(this::refreshDataStoreRunnable, "_RefreshDataStore");
    private final Thread processDeletedRowsThread = new Thread(this::processDeletedRows, "_ProcessDeletedRows");
    private final Thread compactCacheAndIndexFilesThread = new Thread(this::detectDeletedAndCompactCacheAndIndexFilesRunnable, "_CompactCacheAndIndexFiles");
    private final Thread updateSessionThread = new Thread(this::updateSessionRunnable, "_UpdateSession");
    private final Thread refreshMCStatusThread = new Thread(this::refreshMcStatusRunnable, "_RefreshMCStatus");

    /**
     * Called at the end of applyColorScheme, after the new ICON_LINE color is in place, so icons
     * handed out before the scheme change are redrawn from their unprocessed originals instead of
     * recoloring an already recolored image.
     */
    private static void updateIconLineColors() {
        synchronized (PROCESSED_ICONS) {
            for (Map.Entry<ImageIcon, ImageIcon> entry : PROCESSED_ICONS.entrySet()) {
                ImageIcon icon = processIcon(entry.getValue());
                entry.getKey().setImage(icon.getImage());
            }
        }
    }

    /**
     * Applies the system wide icon line color and the display scaling to an icon.
     */
    private static ImageIcon processIcon(ImageIcon icon) {
        //apply color
        ImageIcon processed = icon;
        // Colors are compared by reference, so any color object other than the default instance
        // triggers replacement. Two filters run: one replaces opaque black, the other a second
        // fixed opaque color value, both with the configured ICON_LINE color.
        if (PredefinedColor.ICON_LINE.getColor() != PredefinedColor.ICON_LINE.getDefaultColor()) {
            int color = PredefinedColor.ICON_LINE.getColor().getRGB();
            processed = IconUtils.applyImageFilter(
                processed, new ReplaceColorFilter(0xFF000000, color)); //BLACK
            processed = IconUtils.applyImageFilter(
                processed, new ReplaceColorFilter(0xFF030303, color));
        }
        //apply display factor
        if (SwingUtils.getDisplayScalingPercentage() != 100) {
            // Scaling runs after recoloring so the filters act on the original pixels; at 100
            // percent the icon keeps its size.
            processed = IconUtils.getScaledInstance(processed, SwingUtils.getDisplayScalingPercentage());
        }
        // The result is always converted to a buffered image icon, even when neither color nor
        // scale changed.
        return IconUtils.toBufferedImageIcon(processed);
    }

    /**
     * Body of the data store refresh thread. A one-time initial phase refreshes runs, imports
     * region config tables, makes water coach forecasts current, asks about uncommitted modifiers,
     * searches log messages and detects deleted activities; then a loop wakes every five seconds
     * to pick up external database changes, config revisions, synchronized task runs, time series
     * status snapshots and new log entries. Any exception ends the thread for good, which is only
     * logged.
     */
    private void refreshDataStoreRunnable() {
        try {
            boolean timeSeriesStatusSelectable =
                activeExplorerConfig.getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1;
            // Long.MIN_VALUE acts as "no snapshot time"; the snapshot table is only consulted for
            // a non-embedded local store when the explorer config makes time series status
            // selectable.
            long lastSnapShotModificationTime = dataSource.getLocal().isEmbedded() || !timeSeriesStatusSelectable
                ? Long.MIN_VALUE
                : TimeSeriesStatusSnapshotUtils.getSnapShotModificationTime(dataSource, session.getMcId());

            // The thread name marks the initial phase and is set back to "_RefreshDataStore" once
            // the loop is about to start, which lets thread dumps and the leak check tell the two
            // phases apart.
            refreshDataStoreThread.setName("_InitialRefreshDataStore");
            // getAndSet(false) consumes a pending full-rescan request raised by the compaction
            // thread or by a failed detectDeleted.
            dataStore.getRuns().refresh(rescanAll.getAndSet(false));
            // Reads the volatile field once so the three imports run against the same region
            // config even if reInitializeGui swaps it meanwhile.
            RegionConfig regionConfig = FewsExplorerEnvironment.this.regionConfig;
            dataStore.getRegionConfigRatingCurveImport().run(regionConfig);
            dataStore.getRegionConfigLookupTablesImport().run(regionConfig);
            dataStore.getRegionConfigHistoricalEventImport().run(regionConfig);
            if (waterCoachMode && waterCoachSystemTimeSet) {
                makeWaterCoachForecastsCurrent();
            }
            // The modifier question shows dialogs, so it is handed to the event dispatch thread
            // instead of blocking this thread.
            EventQueue.invokeLater(() -> askToKeepUncommittedModifierChanges(true));
            FewsGuiUtil.checkNumberOfTimeSeriesBlobs(dataStore, activeExplorerConfig);
            long logEntriesModificationTime
                = dataSource.getLocal().getTableModificationTime("LogEntries");

            searchUnacknLogMessage();
            searchNotificationLogMessages();
            if (clientType == ClientType.SA) {
                regionConfig.getThresholdValueSets()
                    .validateSingleThresholdValueSetPerTimeSeries(
                        dataStore.createTimeSeriesView(regionConfig, currentSystemTime));
            }
            // The store counts as external unless it is embedded and either the client is not SA
            // or no JDBC server runs. Example: SA, embedded, vjdbcPort 2001 gives !(true && (false
            // || false)) = true, because other clients may write through that server; OC with an
            // embedded store gives false.
            boolean externalDatastore = !(dataSource.isEmbedded()
                                          && (clientType != ClientType.SA || vjdbcPort == 0));
            // When deleted-row detection reports failure, the next refresh is asked to rescan
            // everything.
            if (!dataStore.getRuns().getSystemActivityDescriptors()
                .detectDeleted(false, !externalDatastore)) {
                rescanAll.getAndSet(true);
            }
            refreshDataStoreThread.setName("_RefreshDataStore");
            long lastStatusCheckTime = System.currentTimeMillis();
            long lastLogSearchTime = System.currentTimeMillis();
            for (; ; ) {
                ThreadUtils.sleep(5000L);

                // Wait for repair and defrag to finish before we do anything
                if (datastoreRepairAndDefrag != null && datastoreRepairAndDefrag.isRunning()) continue;

                externalDatastore = !(dataSource.isEmbedded()
                                      && (clientType != ClientType.SA || vjdbcPort == 0));
                long time = System.currentTimeMillis();
                boolean initialSynchCompleted
                    = synchronizer == null || synchronizer.isInitialSynchFinished();
                // Pausing system time suppresses external refreshes only after initial
                // synchronization has finished; before that, changes keep being picked up even
                // while paused.
                boolean ignoreExternalChanges = systemTimePaused && initialSynchCompleted;

                if (externalDatastore && !ignoreExternalChanges) {
                    dataSource.refreshTableModificationTimesNow();
                    dataStore.getRuns().refresh(rescanAll.getAndSet(false));
                    if (log.isDebugEnabled()) {
                        log.debug("Detecting external changes in central database took " + TimeSpan.formatTimeSpan(System.currentTimeMillis() - time, new ArrayList<>()));
                    }
                }
                // Config revisions are only checked when the config comes from the database, and a
                // revision the user has already been asked about is skipped until a newer one
                // appears.
                if (dataStore.getConfig().isUsedFromDatabase() &&
                    !TextUtils.equals(dataStore.getConfig().getLatestRevisionId(), ignoreRevision)) {
                    if (!dataStore.getConfig().isActiveRevisionUpToDate()) {
                        refreshConfig();
                    }
                }
                // Runs once, after the ModuleInstanceRuns channel has finished synchronizing: it
                // registers a listener that queues the task run of every new current module run
                // for download, then queues the task runs of the module runs that are already
                // current and not temporary. currentTaskRunsAddedToQueue keeps this from being
                // repeated.
                if (moduleRunDescriptorsSynchronized && !currentTaskRunsAddedToQueue && synchronizer != null) {
                    currentTaskRunsAddedToQueue = true;
                    dataStore.getRuns().getModuleRunDescriptors()
                        .addCurrentsChangeListener(this, descriptors ->
                            ObjectArrayUtils.forEach((ModuleRunDescriptor[]) descriptors, descriptor -> {
                                TaskRunId id = ((ModuleRunDescriptor) descriptor).getTaskRunDescriptor()
                                    .getSystemActivityDescriptor().getTaskRunId();
                                synchronizer.queueTaskRun(id);
                            }));
                    dataStore.getRuns().getModuleRunDescriptors().getCurrents()
                        .forEachNonTemporaryCurrent(descriptor -> {
                            TaskRunId id = ((ModuleRunDescriptor) descriptor).getTaskRunDescriptor()
                                .getSystemActivityDescriptor().getTaskRunId();
                            synchronizer.queueTaskRun(id);
                        });
                }
                // initialSynchCompleted becomes true once the synchronizer reports its initial
                // pass finished and its task run queue is empty, or at once without a
                // synchronizer; nothing in this loop sets it back to false.
                if (initialSynchCompleted && (synchronizer == null || synchronizer.isTaskRunQueueEmpty())) {
                    this.initialSynchCompleted = true;
                }
                // The snapshot modification time is polled at most once a minute; a change only
                // marks the explorer's time series infos dirty, which requires the explorer to be
                // attached.
                if (externalDatastore && fewsExplorer != null && timeSeriesStatusSelectable &&
                    System.currentTimeMillis() - lastStatusCheckTime > 60000) {
                    lastStatusCheckTime = System.currentTimeMillis();
                    long snapShotModificationTime =
                        TimeSeriesStatusSnapshotUtils.getSnapShotModificationTime(dataSource, session.getMcId());
                    if (snapShotModificationTime != lastSnapShotModificationTime) {
                        fewsExplorer.markTimeSeriesInfosDirty();
                    }
                    lastSnapShotModificationTime = snapShotModificationTime;
                }

                long modificationTime = dataSource.getLocal().getTableModificationTime("LogEntries");

                // A log search needs a trigger, either the dirty flag or, for an external store,
                // more than searchLogMessageInterval since the last search, and also a changed
                // LogEntries modification time. Math.abs keeps the interval test working when the
                // wall clock moves backwards. The dirty flag is cleared by this test even when the
                // modification time turns out unchanged.
                if ((logMessageDirty.getAndSet(false) ||
                     externalDatastore && Math.abs(time - lastLogSearchTime) > searchLogMessageInterval) &&
                    logEntriesModificationTime != modificationTime) {
                    searchUnacknLogMessage();
                    searchNotificationLogMessages();
                    lastLogSearchTime = System.currentTimeMillis();
                    logEntriesModificationTime = modificationTime;
                }
            }
        } catch (Exception e) {
            log.error("Datastore refresh stopped, restart FEWS\n" + e.getMessage(), e);
        }
    }

    /**
     * Body of the compaction thread. After the initial runs refresh it checks every second, while
     * neither repair nor a local task is running, for one of three jobs in priority order: a
     * manual validate-and-compact request, an automatic compaction because the index files have
     * grown, or a quick deleted-row detection. A compaction that reports failure asks the refresh
     * thread for a full rescan.
     */
    private void detectDeletedAndCompactCacheAndIndexFilesRunnable() {
        try {
            dataStore.getRuns().waitForInitialRefresh();
            // -1 differs from any real run count, including the 0 used when there is no rolling
            // barrel, so on an embedded store the first pass always runs a detection.
            int rollingBarrelRunCount = -1;
            // Starting from a year-2000 time makes the ten-minute test pass at once for a
            // non-embedded store.
            long lastDetectDeletedTime = DateUtils.YEAR2000;
            for (; ; ) {
                ThreadUtils.sleep(1000L);
                if (datastoreRepairAndDefrag != null && datastoreRepairAndDefrag.isRunning()) continue;// Wait for repair and defrag to finish before we do anything
                if (isLocalTaskRunning()) continue;
                int newRollingBarrelRunCount = rollingBarrel == null ? 0 : rollingBarrel.getRunCount();
                boolean externalDatastore = !(dataSource.isEmbedded()
                                              && (clientType != ClientType.SA || vjdbcPort == 0));
                long time = System.currentTimeMillis();

                if (manualValidateAndCompactIndicesStarted.getAndSet(false)) {
                    if (!dataStore.getRuns().compactIndexFiles(true, externalDatastore)) {
                        rescanAll.set(true);
                    }
                    lastDetectDeletedTime = time;
                } else if (dataStore.getRuns().isCompactIndexFilesRequired()) {
                    log.info("Time series index file size has increased with 25% since last compact (with a minimum of 2MB)");
                    if (!dataStore.getRuns().compactIndexFiles(false, externalDatastore)) {
                        rescanAll.set(true);
                    }
                    lastDetectDeletedTime = time;
                } else if (isQuickDetectDeletedRequired(
                    lastDetectDeletedTime,
                    rollingBarrelRunCount,
                    time,
                    newRollingBarrelRunCount)) {
                    // Perform detect deleted every 10 minutes or after rolling barrel completes on
                    // internal data store
                    dataStore.getRuns().getTaskRunDescriptors()
                        .updateExpiryTimesAndDetectDeleted(
                            false, false, externalDatastore);
                    dataStore.getRuns().getModifierDescriptors()
                        .updateExpiryTimesAndDetectDeleted(
                            false, externalDatastore);
                    lastDetectDeletedTime = time;
                    rollingBarrelRunCount = newRollingBarrelRunCount;
                }
            }
        } catch (Exception e) {
            log.error("Compact index files stopped, restart FEWS\n" + e.getMessage(), e);
        }
    }

    /**
     * Embedded local stores detect deleted rows whenever the rolling barrel has completed another
     * run; other stores do so every ten minutes (1000 * 60 * 10 = 600000 ms). Example:
     * non-embedded, last detection at 12:00:00, now 12:09:59 gives false and 12:10:01 gives true.
     */
    private boolean isQuickDetectDeletedRequired(
        long lastDetectDeletedTime,
        int rollingBarrelRunCount,
        long time,
        int newRollingBarrelRunCount) {
        return dataSource.getLocal().isEmbedded()
            ? rollingBarrelRunCount != newRollingBarrelRunCount
            : time - lastDetectDeletedTime > 1000 * 60 * 10;
    }

    /**
     * Registered only for SA clients. Among completed runs that succeeded fully or partly, it
     * remembers the last one whose workflow is configured to auto-set system time; the one-second
     * timer then applies it on the event dispatch thread.
     */
    private void taskRunCompletedListener(TaskRunDescriptor[] descriptors) {
        WorkflowDescriptors workflowDescriptors
            = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
        for (TaskRunDescriptor descriptor : descriptors) {
            if (descriptor.getStatus().isFullyOrPartlySuccessful()) {
                String workflowId = descriptor.getTaskDescriptor().getWorkflowId();
                if (workflowId != null) {
                    WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
                    if (workflowDescriptor != null && workflowDescriptor.isAutoSetSystemTime()) {
                        //Pick most recent completed run
                        autoSetSystemTimeTaskRunDescriptor = descriptor;
                    }
                }
            }
        }
    }

    /**
     * Runs every second on the event dispatch thread. It takes and clears the pending run, reads
     * the period written by that run and moves system time to its start, rounded up to the
     * cardinal time step. Example: hourly step and a written period starting 10:20 gives 11:00. A
     * failed lookup, a null period or Period.NEVER leaves system time unchanged.
     */
    private void setSystemTimeActionListener(ActionEvent event) {
        TaskRunDescriptor taskRunDescriptor = autoSetSystemTimeTaskRunDescriptor;
        if (taskRunDescriptor == null) return;
        autoSetSystemTimeTaskRunDescriptor = null;
        Period period = null;
        try {
            period = dataStore.getRuns().getTimeSeriesBlobs().getWrittenPeriod(
                taskRunDescriptor.getSystemActivityDescriptor());
        } catch (Exception ignored) {
        }
        if (period == null || period.equals(Period.NEVER)) return;
        long startTime = period.getStartTime();
        if (!timeStep.isValidTime(startTime)) {
            startTime = timeStep.nextTime(startTime);
        }
        setSystemTime(startTime);
    }

    // Displays implementation  ////////////////////////////////////////////////

    @Override
    public List<Component> getAllDisplays() {
        // Must run on the event dispatch thread. The list for the document area is extended in
        // place with the right, left, top and bottom areas, in that order.
        assert EventQueue.isDispatchThread();
        List<Component> displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
        displays.addAll(dockingDisplays.getDisplays(DockLocation.RIGHT));
        displays.addAll(dockingDisplays.getDisplays(DockLocation.LEFT));
        displays.addAll(dockingDisplays.getDisplays(DockLocation.TOP));
        displays.addAll(dockingDisplays.getDisplays(DockLocation.BOTTOM));
        return displays;
    }

    @Override
    public Displays getDockingDisplays() {
        return dockingDisplays;
    }

    public void setDisplays(Displays dockingDisplays) {
        this.dockingDisplays = dockingDisplays;
    }

    /**
     * Acknowledges log entries from now minus the log message search period onward, then raises
     * the dirty flag so the refresh thread recomputes the unacknowledged level. Failures are only
     * logged.
     */
    void acknowledgeAll() {
        int acknowledged;
        try {
            log.info("Start acknowledging log messages");
            acknowledged = new LogEntriesTable(dataSource).acknowledgeAll(
                new Period(VirtualTime.currentTimeMillis() - logMessageSearchPeriod, Long.MAX_VALUE));
            log.info(acknowledged + " log messages acknowledged for last " +
                     TimeSpan.formatTimeSpan(logMessageSearchPeriod, new ArrayList<>()));
            logMessageDirty.set(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * A message that is itself a LogEntry carries its own event code; any other message gets the
     * code EventCodeHelper derives for the database, which may be null.
     */
    private static String geMessageEventCode(LoggingEvent event) {
        Object message = event.getMessage();
        if (!(message instanceof LogEntry)) return EventCodeHelper.getEventCodeForDatabase(event);
        LogEntry logEntry = (LogEntry) message;
        return logEntry.getEventCode();
    }

    /**
     * Attached to the root logger in the constructor and removed in dispose; it raises
     * unacknLogLevel as soon as a more severe event is logged, without waiting for the next
     * database search. Example: with the level at INFO an ERROR event with an event code sets
     * ERROR, and a later WARN is ignored because WARN is not above ERROR. Events at sync level 5
     * are skipped when manual messages are acknowledged separately, and OC clients count nothing
     * else.
     */
    private final Appender acknowledgeLogAppender = new AppenderSkeleton() {
        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }

        @Override
        protected void append(LoggingEvent event) {
            // Ignore messages <= current level
            if (event.getLevel().toInt() <= unacknLogLevel.toInt()) return;

            // Ignore message without event code
            String eventCode = geMessageEventCode(event);
            if (eventCode == null) return;

            // Ignore manual messages when those are acknowledged separately
            int syncLevel = Log4jToLogEntryConverter.getSyncLevel(eventCode);
            if (acknowledgeManualMessages && syncLevel == 5) return;

            // On OC only manual messages (sync level 5) count
            if (clientType == ClientType.OC && syncLevel != 5) {
                return;
            }
            unacknLogLevel = event.getLevel();
        }
    };

    /**
     * Startup order matters: configuration is checked and temporary runs from a previous session
     * removed before reinit reads the explorer config; time zero, task dispatchers, rolling barrel
     * and tables are set up next, and the background threads start only at the end because their
     * runnables read all of these fields.
     */
    public FewsExplorerEnvironment(String startUpText, ClientType clientType, final DataStore dataStore, Synchronizer synchronizer) throws Exception {
        // A null or empty start-up text, a null client type or a null data store is rejected
        // before anything is registered.
        Arguments.require.notNullAndNotEmpty(startUpText).notNull(clientType).notNull(dataStore);
        ErrorDisplayer.setExitRequestedListener(displayer -> exit());
        Logger.getRootLogger().addAppender(acknowledgeLogAppender);

        this.clientType = clientType;
        dataSource = dataStore.getDataSource();
        this.synchronizer = synchronizer;
        this.dataStore = dataStore;
        displayConfigChangeDetector = new DisplayConfigChangeDetector(dataStore);
        regionConfig = displayConfigChangeDetector.getRegionConfig();
        // The thread is created here but started only after reinit, because its task reads
        // activeExplorerConfig, regionConfig and currentSystemTime when it runs.
        loadDisplayGroupsThread = new Thread(
            () -> DisplayGroups.getInstance(dataStore,
                regionConfig,
                currentSystemTime,
                activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod()),
            "_loadDisplayGroups"
        );
        fewsExplorerClipBoard = new FewsExplorerClipBoard();

        // shutdown listener
        FewsInstance.setShutdownListener(instance -> shutdownListener((FewsInstance) instance));

        // May end the JVM when no region config is available.
        checkConfiguration();

        // temporary runs
        Runs runs = dataStore.getRuns();
        // Temporary IFD runs left by a previous session are deleted together with their log
        // entries before anything reads the runs.
        TaskRunDescriptorSelection temporary = runs.getTaskRunDescriptors().getTemporaryIfdRuns();
        runs.deleteTemporaryRuns(temporary);
        CollectionUtils.forEach(temporary,
            (Consumer) descriptor -> LogEntriesTableLogAppender.deleteTemporary(
                ((TaskRunDescriptor) descriptor).getId()));

        // re-initialize
        reinit();
        loadDisplayGroupsThread.start();

        // t0set is only true here when reinit parsed a T0 global property or user setting for an
        // SA client; otherwise system time starts at the current clock, rounded down to the
        // cardinal time step.
        if (!t0set) {
            setTimeZero();
        }
        // Forecast triggering only moves system time past this value, so the first trigger must
        // lie later than the start time.
        latestTriggeredSystemTime = currentSystemTime;

        localTaskDispatcher = new LocalTaskDispatcher(dataStore);
        // SA clients dispatch every task locally; other clients dispatch remotely but keep a local
        // dispatcher for IFD runs.
        taskDispatcher = this.clientType == ClientType.SA ? localTaskDispatcher : new RemoteTaskDispatcher(dataStore);

        // A rolling barrel exists only for an embedded data source that
        // FewsSqlUtils.is201702Database accepts; every caller checks for null.
        rollingBarrel = (dataSource.isEmbedded() && FewsSqlUtils.is201702Database(dataSource))
            ? new ExplorerRollingBarrel(this,
            activeExplorerConfig.getRollingBarrelOptions(),
            localTaskDispatcher)
            : null;
        // Null when there is no synchronizer, in which case the deleted-rows thread returns at
        // once.
        deletedRowsProcessor = getDeletedRowsProcessor();

        fewsSessionsTable = new FewsSessionsTable(dataSource);
        if (GlobalProperties.get("hideExternalHistoricalAfterSystemTime") != null)
            log.error("Config.Error: Global property hideExternalHistoricalAfterSystemTime is not supported, " +
                      "this behaviour is controlled by the water coach since 2013.02");
        checkVersion();
        TaskRunDescriptors taskRunDescriptors = this.dataStore.getRuns().getTaskRunDescriptors();
        // Only SA clients follow completed auto-set workflows; the timer polls the remembered run
        // once a second on the event dispatch thread.
        if (this.clientType == ClientType.SA) {
            taskRunDescriptors.addCompletedListener(this,
                descriptors -> taskRunCompletedListener((TaskRunDescriptor[]) descriptors));
            settingSystemTimeTimer = new Timer(1000, this::setSystemTimeActionListener);
            settingSystemTimeTimer.start();

        }
        // A PI service port from global properties wins over the configured range; without either
        // no service starts. A non-numeric global port makes the constructor throw.
        int[] ports = getPiServicePortRange();
        if (ports != null) startPiService(ports[0], ports[1], null);
        masterControllersTable = new MasterControllersTable(dataSource, 0L);
        forecastingShellsTable = new ForecastingShellsTable(dataSource);
        liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(dataSource);
        // Logs used memory every 30 minutes (1800 * 1000 ms), and only at debug level.
        memoryUsageTimer = new Timer(1800 * 1000, FewsExplorerEnvironment::memoryUsageActionListener);
        memoryUsageTimer.setRepeats(true);
        memoryUsageTimer.start();

        refreshDataStoreThread.start();
        compactCacheAndIndexFilesThread.start();
        updateSessionThread.start();
        processDeletedRowsThread.start();
        // Only OC clients watch the master controller, which feeds the DOWN and FAILOVER status
        // bar states.
        if (clientType == ClientType.OC) refreshMCStatusThread.start();
        if (synchronizer != null) {
            synchronizer.addTaskRunFinishedListener(this, id -> markDownloaded((TaskRunId) id));
            synchronizer.addChannelFinishedListener(this, channel -> {
                Channel ch = (Channel) channel;
                // The ModuleInstanceRuns channel finishing is what allows the refresh loop to
                // start queuing current task runs.
                if (ch.getFilter().getTable().equals("ModuleInstanceRuns"))
                    moduleRunDescriptorsSynchronized = true;
            });
        }
        // The JDBC server starts only when a port range is configured, none is running in this JVM
        // yet, and the data source is not itself reached over that protocol.
        if (vjdbcPort == 0 && activeExplorerConfig.getVjdbcServicePortRange() != null && !(dataSource instanceof VjdbcExtendedDataSource)) {
            startVJDBCServer();
        }
    }

    /**
     * Only deleted rows recorded after the local schema modification time minus one day (86400000
     * ms) are checked.
     */
    private DeletedRowsProcessor getDeletedRowsProcessor() throws SQLException {
        if (this.synchronizer == null) return null;
        ExtendedDataSource dataSource = this.dataSource.getLocal();
        long earliestTimeToCheck = FewsSqlUtils.getSchemaModificationTime(dataSource) - 86400000L;
        return new DeletedRowsProcessor(dataSource, "FewsExplorerEnvironment",
            FewsInstance.getSynchDisabledRows(), earliestTimeToCheck);
    }

    /**
     * Every ten seconds, unless a local task runs, the rolling barrel runs or is about to, or the
     * initial runs refresh is unfinished, it processes pending deleted rows. The blobs are flagged
     * as if the rolling barrel were running for the duration, and the finally block always clears
     * that flag, even after a failure.
     */
    private void processDeletedRows() {
        if (deletedRowsProcessor == null) return;
        for (; ; ) {
            ThreadUtils.sleep(10000L);
            if (isLocalTaskRunning() || isRollingBarrelRunningOrRunningSoon() || !dataStore.getRuns().isInitialRefreshFinished())
                continue;
            dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(true);
            try {
                log.debug("Processing deleted rows");
                int count = deletedRowsProcessor.processUnprocessedDeletedRows();
                if (count == 0) log.debug("Processed 0 deleted rows");
                else log.info("Processed " + count + " deleted rows");
            } catch (Exception e) {
                log.error("Process deleted rows failed with message " + e.getMessage(), e);
            } finally {
                dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(false);
            }
        }
    }

    /**
     * Runs that are not, or no longer, known locally are ignored.
     */
    private void markDownloaded(TaskRunId id) {
        TaskRunDescriptor descriptor = dataStore.getRuns().getTaskRunDescriptors().get(id);
        if (descriptor == null) return;
        descriptor.markDownloaded();
    }

    /**
     * A range with start after end is logged and no service is started; otherwise the start runs
     * on its own thread, which stopFewsPiService later joins.
     */
    private void startPiService(int start, int end, String host) {
        if (start > end) {
            log.error("PiServicePortRange start > end: " + start + " >  " + end);
            return;
        }
        startPiServiceThread = new Thread(() -> startPiServiceRunnable(start, end, host), "_StartPiService");
        this.startPiServiceThread.start();
    }

    /**
     * ThreadDeath and Interruption are rethrown so the thread can be stopped; other failures are
     * only logged. The config change listener is registered only after the service started
     * successfully.
     */
    private void startPiServiceRunnable(int start, int end, String host) {
        try {
            FewsPiServiceRunner.run(this, start, end, host, false);
            log.info("Started FewsPiServiceImpl on localHost : " + FewsPiServiceRunner.getPort());
            dataStore.getConfig().addChangeListener(this, config -> FewsPiServiceRunner.fireConfigChanged());
        } catch (ThreadDeath | Interruption e) {
            throw e;
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
    }

    TimeZone[] getSelectableTimeZones() {
        return selectableTimeZones;
    }


    @Override
    public SegmentSelection getSegmentSelection() {
        return segmentSelection;
    }

    /**
     * The flag is stored even before an explorer is attached, but the border, system time and log
     * interval changes only happen once one is. Entering water coach mode resets the trigger limit
     * to Long.MIN_VALUE so any forecast can move system time, forces automatic adjustment and
     * searches log messages every 3 s; leaving it clears the water coach time and re-reads T0 and
     * the automatic adjustment setting from the config, with a 60 s search interval.
     */
    @Override
    public void setWaterCoachMode(boolean waterCoachMode) {
        this.waterCoachMode = waterCoachMode;
        if (fewsExplorer == null) return;
        ((JPanel) fewsExplorer.getContentPane()).setBorder(
            waterCoachMode ? new LineBorder(PredefinedColor.WATER_COACH_BORDER.getColor(), 5) : null);
        if (waterCoachMode) {
            latestTriggeredSystemTime = Long.MIN_VALUE;
            adjustSystemTimeAutomatically = true;
            searchLogMessageInterval = 3000L;
        } else {
            VirtualTime.clearWaterCoachTime();
            t0set = false;
            initAutomaticSystemTimeAdjusting(activeExplorerConfig.getDateTime());
            searchLogMessageInterval = 60000L;
        }
        fewsExplorer.updateTitle();
    }

    /**
     * Resets the popup state until the appender or the next database search raises the level
     * again.
     */
    public void clearLastPopupEntry() {
        unacknLogLevel = Level.INFO;
        unacknManualLogEntry = null;
    }

    /**
     * With startUpServerIfNotYetDone the server is started on demand, even without a configured
     * range; 0 means no server runs.
     */
    @Override
    public int getVJDBCPort(boolean startUpServerIfNotYetDone) {
        if (startUpServerIfNotYetDone && vjdbcPort == 0) {
            startVJDBCServer();
        }
        return vjdbcPort;
    }

    // private //////////////////////////////////////////////////////////////////

    private void reinit() throws ValidationException {
        // The previous segment selection is disposed before a fresh one replaces it, so listeners
        // of the old selection are not left behind.
        segmentSelection.dispose();
        segmentSelection = new SegmentSelection(this);
        initExplorerConfig();

        Config config = dataStore.getConfig();

        // Set display scale
        int displayScalePercentage = UserSettings.getInt("Explorer", "DisplayScalePercentage", 100);
        // The user setting is clamped into the range SwingUtils supports; a missing setting means
        // 100 percent.
        if (displayScalePercentage < SwingUtils.MIN_DISPLAY_SCALE_PERCENTAGE) {
            displayScalePercentage = SwingUtils.MIN_DISPLAY_SCALE_PERCENTAGE;
        }
        if (displayScalePercentage > SwingUtils.MAX_DISPLAY_SCALE_PERCENTAGE) {
            displayScalePercentage = SwingUtils.MAX_DISPLAY_SCALE_PERCENTAGE;
        }
        SwingUtils.setDisplayScalingPercentage(displayScalePercentage);
        // The adapter is installed before colors change so icons loaded from here on are
        // registered for recoloring.
        IconUtils.setIconAdapter(iconAdapter);

        // Custom colors
        CustomColors.clearColors();
        PredefinedColor.clearColorScheme();
        applyDefaultCustomColors();

        // Color scheme
        applyColorScheme();
        applyDisplayScalePercentageToTreeIcons();

        initTitle();
        initHelpFile();

        // global datum and units
        globalDatumName = activeExplorerConfig.getGlobalDatum() != null ?
            activeExplorerConfig.getGlobalDatum() : "";

        globalDatumName = activeExplorerConfig.getGlobalDatum() != null ? activeExplorerConfig.getGlobalDatum() : "";
        systemUnitsLabel = activeExplorerConfig.getSystemUnitsLabel() == null ? "" : activeExplorerConfig.getSystemUnitsLabel();
        displayUnitsLabel = activeExplorerConfig.getDisplayUnitsLabel() == null ? "" : activeExplorerConfig.getDisplayUnitsLabel();
        displayUnitsUsed = activeExplorerConfig.getUnits() == UnitSystemEnumStringType.USER;

        // Backward compatible control for deprecated element in ExplorerConfig
        explorerConfigDeprecated = activeExplorerConfig.getMap() == null;
        if (explorerConfigDeprecated) initializeUsingDeprecatedExplorerData();
        else initializeUsingExplorerData();

        //ExplorerLoggingPanel
        initExplorerLogAppenderDateFormat();
        // Notification event codes combine configured log event codes with manual codes; a bare
        // "*" for manual codes switches to all manual events instead of being added.
        notificationEventCodes = mergeLogEventCodes(
            getNotificationLogEventCodes(activeExplorerConfig.getLogEventNotification()),
            getNotificationManualEventCodes(activeExplorerConfig.getForecasterNotesNotification()));

        // configuration aspects
        acknowledgeManualMessages = FewsGuiUtil.bulletinBoardPlusConfigured(config);
        // Permissions are rebuilt from the current system config so refreshConfig can later ask
        // whether they need a refresh.
        systemConfigPermissionsProvider = new SystemConfigPermissionsProvider(dataStore.getConfig());
        firstUserGroupName = systemConfigPermissionsProvider.getFirstUserGroupName(System.getProperty("user.name"));
        Permissions.getInstance().applyUserSettings();
        // alive now
        segmentSelection.setSelectedSegment(SegmentNode.NONE, false);
        alive = true;
    }

    /**
     * Null manual codes leave the log codes as they are; a single "*" sets
     * notificationAllManualEvents and returns the log codes; otherwise both arrays are joined.
     * Example: {"A"} and {"Manual.x"} give {"A", "Manual.x"}.
     */
    private String[] mergeLogEventCodes(String[] logEventCodes, String[] manualCodes) {
        if (manualCodes == null) return logEventCodes;
        if (manualCodes.length == 1 && manualCodes[0].equals("*")) {
            notificationAllManualEvents = true;
            return logEventCodes;
        }
        return Clasz.strings.join(logEventCodes, manualCodes);
    }

    /**
     * The caption can be extended with the product version, the sources version, the version a
     * patch was applied over, and a titlePostFix system property, in that order.
     */
    private void initTitle() {
        String caption = activeExplorerConfig.getSystemInformation().getSystemCaption();
        if (activeExplorerConfig.getSystemInformation().getAppendVersionInformationToSystemCaption()) {
            XManifest manifest = App.getManifest();
            caption += " - " + Application.getString("FewsMenuBar.ProductVersion") + ' ' + manifest.getImplementationVersion() + " #" + manifest.getSourcesVersion();
            if (Patch.isLoaded()) {
                File jarFile = new File(App.getBinDir(), "Delft_FEWS.jar");
                XManifest patchManifest = SystemUtils.getManifest(jarFile);
                caption += " (patched from " + patchManifest.getSourcesVersion() + ')';
            }
        }
        if (System.getProperty("titlePostFix") != null) caption += System.getProperty("titlePostFix");
        App.setProduct(caption);
    }

    /**
     * A help file takes precedence over a help URL. Empty names, .chm files, missing files and
     * invalid URLs are logged as config errors and leave the help setting unchanged.
     */
    private void initHelpFile() {
        SystemInformationComplexTypeChoice choice = activeExplorerConfig.getSystemInformation().getSystemInformationComplexTypeChoice();
        if (choice == null) return;

        String fileName = choice.getSystemHelpFile();
        if (fileName != null) {
            if (fileName.trim().isEmpty()) {
                log.error("Config.Error: Help file specified in explorer config is empty");
                return;
            }
            if (TextUtils.endsWithIgnoreCase(fileName, ".chm")) {
                log.error("Config.Error: Chm Help file specified in explorer config is no longer supported since 2016.01. Use pdf help file instead\n" + fileName);
                return;
            }
            File file = new File(fileName);
            if (file.exists()) FewsGuiUtil.setHelpFile(file);
            else
                log.error("Config.Error: Can not find help file specified in explorer config " + file);
            return;
        }

        String url = choice.getSystemHelpUrl();
        if (url.trim().isEmpty()) {
            log.error("Config.Error: Help URL specified in explorer config is empty");
            return;
        }
        try {
            FewsGuiUtil.setHelpUri(new URL(url).toURI());
        } catch (URISyntaxException | IOException e) {
            log.error("Config.Error: Invalid URL: " + url);
        }
    }

    private void applyDefaultCustomColors() {
        SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
        // The raw list cast is needed because the system config returns an untyped list.
        for (DefaultCustomColor defaultCustomColor : (List<DefaultCustomColor>) (List) systemConfig.getDefaultCustomColors()) {
            CustomColors.setDefaultCustomColor(defaultCustomColor.getName(), defaultCustomColor.getColor());
        }
    }

    /**
     * Without any color scheme nothing changes, not even the look and feel. With a scheme on MS
     * Windows the classic Windows look and feel is set; otherwise the look and feel manager is
     * initialized, and failures there are ignored. Existing icons are recolored last.
     */
    private void applyColorScheme() {
        // Get color scheme
        SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
        if (systemConfig.getColorSchemes().length == 0) return;
        ColorScheme colorScheme = getActiveColorScheme(systemConfig);

        // activate windows if available
        try {
            if (colorScheme != null && SystemUtils.IS_MS_WINDOWS)
            {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
            } else {
                SystemUtils.initLookAndFeelManager();
            }
        } catch (Exception ignored) {
        }
        //noinspection ResultOfMethodCallIgnored
        FewsColorScheme.applyColorScheme(colorScheme);
        updateIconLineColors();
    }

    /**
     * Rescales the five tree icons the look and feel provides, using the current display scaling.
     */
    private void applyDisplayScalePercentageToTreeIcons() {
        rescaleTreeIcon("Tree.expandedIcon");
        rescaleTreeIcon("Tree.collapsedIcon");
        rescaleTreeIcon("Tree.leafIcon");
        rescaleTreeIcon("Tree.openIcon");
        rescaleTreeIcon("Tree.closedIcon");
    }

    /**
     * Removes the rescaled tree icons from UIManager so the look and feel defaults apply again;
     * called before a restart.
     */
    private static void undoDisplayScalePercentageToTreeIcons() {
        UIManager.put("Tree.expandedIcon", null);
        UIManager.put("Tree.collapsedIcon", null);
        UIManager.put("Tree.leafIcon", null);
        UIManager.put("Tree.openIcon", null);
        UIManager.put("Tree.closedIcon", null);
    }

    /**
     * The original look-and-feel icon is cached per key on first use, so each reinit scales from
     * the original. Example: at 150 percent two reinits still give 150 percent, not 225. At 100
     * percent the original is put back.
     */
    private void rescaleTreeIcon(String name) {
        JTree tree = new JTree();
        Icon icon = originalUIResourceIcons.computeIfAbsent(
            name, key -> DefaultLookup.getIcon(tree, tree.getUI(), name));
        if (SwingUtils.getDisplayScalingPercentage() != 100) {
            icon = IconUtils.getScaledInstance(icon, SwingUtils.getDisplayScalingPercentage(), name);
        }
        UIManager.put(name, icon);
    }

    /**
     * Precedence: a scheme named in the user settings; the scheme mapped to the user's first user
     * group; the configured default scheme; finally the first scheme in the system config. A user
     * setting naming an unknown scheme returns null at once, so the remaining steps are skipped.
     */
    private ColorScheme getActiveColorScheme(SystemConfig systemConfig) {
        ColorScheme colorScheme = null;
        if (UserSettings.variableExists("Explorer", "ColorScheme")) {
            colorScheme = systemConfig.getColorScheme(UserSettings.getString("Explorer", "ColorScheme"));
            if (colorScheme == null) return null;
        }
        if (colorScheme != null) return colorScheme;

        DefaultColorSchemesComplexType schemes = activeExplorerConfig.getDefaultColorSchemes();
        if (schemes != null) {
            Map<String, ColorScheme> userGroupColorSchemeMap = getUserGroupColorSchemeMap(systemConfig, schemes);
            ColorScheme colorScheme1 = userGroupColorSchemeMap.get(firstUserGroupName);
            if (colorScheme1 != null) return colorScheme1;
            ColorScheme colorScheme2 = getDefaultColorScheme(systemConfig, schemes);
            if (colorScheme2 != null) return colorScheme2;
        }
        return systemConfig.getColorScheme(0);
    }

    private static ColorScheme getDefaultColorScheme(SystemConfig systemConfig, DefaultColorSchemesComplexType schemes) {
        String defaultColorSchemeId = schemes.getDefaultColorSchemeId();
        ColorScheme colorScheme = systemConfig.getColorScheme(defaultColorSchemeId);
        // An unknown default scheme id is logged as a config error and yields null, so the caller
        // falls back to the first scheme.
        if (colorScheme == null && log.isEnabledFor(Level.ERROR))
            log.error("Config.Error: defaultColorScheme " + defaultColorSchemeId + " not defined in colorSchemes");
        return colorScheme;
    }

    /**
     * Maps every listed user group to its scheme; a group listed under several schemes keeps the
     * last one, and an unknown scheme id is logged and stored as null.
     */
    private static Map<String, ColorScheme> getUserGroupColorSchemeMap(SystemConfig systemConfig, DefaultColorSchemesComplexType schemes) {
        Map<String, ColorScheme> map = new HashMap<>();

        for (DefaultColorSchemeForGroupComplexType type : schemes.getDefaultColorSchemeForGroup()) {
            String colorSchemeId = type.getColorSchemeId();
            ColorScheme colorScheme = systemConfig.getColorScheme(colorSchemeId);
            if (colorScheme == null && log.isEnabledFor(Level.ERROR))
                log.error("Config.Error: colorScheme " + colorSchemeId + " not defined in colorSchemes");

            for (UserGroupId userGroupId : type.getUserGroup())
                map.put(userGroupId.getId(), colorScheme);
        }
        return map;
    }

    /**
     * Loads explorer.xml from the system config defaults. When it is missing or cannot be
     * unmarshalled, a previously loaded config is kept, and only when none exists yet the bundled
     * DefaultExplorer.xml is read without validation. Messages containing "is not valid" are
     * logged as config errors without a stack trace.
     */
    private void initExplorerConfig() {
        explorerConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
        if (explorerConfigFile == null) {
            log.error("Config.Error: Can not find active/current explorer.xml in system config");
        } else {
            try {
                activeExplorerConfig = explorerConfigFile.unmarshal(ExplorerComplexType.class);
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("is not valid")) {
                    log.error("Config.Error:" + e.getMessage());
                } else
                    log.error(e.getMessage(), e);
            }
        }
        if (activeExplorerConfig != null) return;
        try (InputStream resourceAsStream = getClass().getResourceAsStream("DefaultExplorer.xml");) {
            activeExplorerConfig = CastorUtils.unmarshallSkipValidation(new InputStreamReader(resourceAsStream), "DefaultExplorer.xml", ExplorerComplexType.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Old-style config path: statusBarConfig and dateTime are rejected here. Without restSettings
     * the defaults are GMT, "yyyy-MM-dd HH:mm:ss" and an hourly step; without statusBar the status
     * bar shows "HH:mm:ss".
     */
    private void initializeUsingDeprecatedExplorerData() throws ValidationException {
        if (activeExplorerConfig.getStatusBarConfig() != null) {
            throw new ValidationException("Use statusBar instead of statusBarConfig in the explorer config when you use the openmap.properties");
        }
        if (activeExplorerConfig.getDateTime() != null) {
            throw new ValidationException("Use restSettings instead of dateTime in the explorer config when you use the openmap.properties");
        }


        DeprecatedRestSettingsComplexType restSettingsConfig = activeExplorerConfig.getRestSettings();

        // Init date format
        if (restSettingsConfig == null) {
            initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
        } else {
            initDateTime(restSettingsConfig);
        }
        DeprecatedStatusBarComplexType statusBarConfig = activeExplorerConfig.getStatusBar();

        // Init dateformats without dat time
        if (statusBarConfig == null) {
            initStatusBarDateTimeFormats("HH:mm:ss");
        } else {
            initStatusBarDateTimeFormats(statusBarConfig.getDateTimeFormat());
            TimeSpanComplexType statusBarSearchTime = statusBarConfig.getLogMessageSearchPeriod();
            if (statusBarSearchTime != null) {
                logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(statusBarSearchTime);
            }
        }
    }

    /**
     * New-style config path. explorerOptions, statusBar and restSettings are rejected; date and
     * time are set up before automatic adjustment, because T0 is parsed with the date format, and
     * before triggering, which needs the default time zone.
     */
    private void initializeUsingExplorerData() throws ValidationException {
        // check for consistence of the config
        if (activeExplorerConfig.getExplorerOptions() != null) {
            throw new ValidationException("Do not use the explorerOptions in the explorer config when you don't use the openmap.properties");
        }
        if (activeExplorerConfig.getStatusBar() != null) {
            throw new ValidationException("Use statusBarConfig instead of statusBar in the explorer config when you don't use the openmap.properties");
        }
        if (activeExplorerConfig.getRestSettings() != null) {
            throw new ValidationException("Use dateTime instead of restSettings in the explorer config when you don't use the openmap.properties");
        }
        // init datetime
        ExplorerDateTimeSettingsComplexType dateTimeConfig = activeExplorerConfig.getDateTime();

        if (dateTimeConfig == null) {
            initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
        } else {
            initDateTime(dateTimeConfig);
        }

        initAutomaticSystemTimeAdjusting(dateTimeConfig);

        initSystemTimeTriggering(dateTimeConfig == null ? null : dateTimeConfig.getSystemTimeTrigger());

        // init DocumentViewer
        DocumentViewerComplexType dViewerConfig = activeExplorerConfig.getDocumentViewer();
        if (dViewerConfig != null) getDocumentViewerSettings(dViewerConfig);

        StatusBarComplexType statusBarConfig = activeExplorerConfig.getStatusBarConfig();

        initSystemTimePausing(statusBarConfig);
        // init dateformats without dat time
        if (statusBarConfig == null) {
            if (dateTimeConfig == null) initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
            initStatusBarDateTimeFormats("HH:mm:ss");
        } else {
            initStatusBarDateTimeFormats(statusBarConfig.getDateTimeFormat());
            TimeSpanComplexType statusBarSearchTime = statusBarConfig.getLogMessageSearchPeriod();
            if (statusBarSearchTime != null) {
                logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(statusBarSearchTime);
            }
        }
    }

    /**
     * Credentials are added per configured host, with the password read through CastorUtils; the
     * proxy fields change only when proxy settings are present.
     */
    private void getDocumentViewerSettings(DocumentViewerComplexType dViewerConfig) throws ValidationException {
        for (int n = 0; n < dViewerConfig.getHostCredentialsCount(); n++) {
            String hostName = dViewerConfig.getHostCredentials()[n].getHostName();
            String userName = dViewerConfig.getHostCredentials()[n].getUserAndPassword().getUser();
            String password = CastorUtils.getPassword(dViewerConfig.getHostCredentials()[n].getUserAndPassword());
            HostCredentials hostCredentials = new HostCredentials(password, userName);
            this.hostCredentialsMap.put(hostName, hostCredentials);
        }
        ProxySettingsComplexType proxySettings = dViewerConfig.getProxySettings();
        if (proxySettings != null) {
            this.documentViewerProxyHost = proxySettings.getHostName();
            this.documentViewerProxyPort = proxySettings.getPort();
        }
    }

    /**
     * Returns null when the element is absent or disabled. Listed event code elements win over
     * event code ids, and each is prefixed with "Manual."; example: id "flood" becomes
     * "Manual.flood". When neither is listed the result is {"*"}, meaning all manual events.
     */
    private static String[] getNotificationManualEventCodes(ForecasterNotesNotificationComplexType notificationElement) {
        if (notificationElement == null) return null;
        if (!notificationElement.getEnabled()) return null;
        if (notificationElement.getEventCodeCount() > 0) {
            String[] result = new String[notificationElement.getEventCodeCount()];
            for (int n = 0; n < notificationElement.getEventCodeCount(); n++) {
                result[n] = "Manual." + notificationElement.getEventCode(n).getId();
            }
            return result;
        } else if (notificationElement.getEventCodeIdCount() > 0) {
            String[] result = new String[notificationElement.getEventCodeIdCount()];
            for (int n = 0; n < notificationElement.getEventCodeIdCount(); n++) {
                result[n] = "Manual." + notificationElement.getEventCodeId(n);
            }
            return result;
        } else {
            return new String[]{"*"};
        }
    }

    /**
     * Keeps configured order and drops duplicates, logging each one as a config error; an absent
     * element gives an empty array.
     */
    private String[] getNotificationLogEventCodes(LogEventNotificationComplexType notificationElement) {
        if (notificationElement == null) return Clasz.strings.emptyArray();
        LinkedHashSet<String> result = new LinkedHashSet<>(notificationElement.getEventCodeIdCount());
        for (int n = 0, length = notificationElement.getEventCodeIdCount(); n < length; n++) {
            try {
                CollectionUtils.extend(result, notificationElement.getEventCodeId(n));
            } catch (DuplicateException e) {
                log.error("Config.Error: " + notificationElement.getEventCodeId(n) + " is listed twice in notification event codes\n" + explorerConfigFile);
            }
        }
        return Clasz.strings.newArrayFrom(result);
    }

    /**
     * For SA clients without a time zero yet, a T0 global property is used first, and the last
     * user-selected T0 only when automatic adjustment is off; both are parsed with dateFormat, so
     * initDateTime must run earlier. Automatic adjustment is then decided in order: the
     * autoSystemTime=false system property, a parsed T0, the config value, and otherwise on for
     * every client but SA. Water coach mode keeps its own setting. Example: an OC client with no
     * config gives true.
     */
    private void initAutomaticSystemTimeAdjusting(ExplorerDateTimeSettingsComplexType dateTimeConfig) {
        boolean settingAvailable = dateTimeConfig != null && dateTimeConfig.hasAdjustSystemTimeAutomatically();
        boolean adjustAutomatically = settingAvailable && dateTimeConfig.getAdjustSystemTimeAutomatically();

        // t0 global and userSettings property
        if (clientType == ClientType.SA && !t0set) {
            String t0Globalproperty = GlobalProperties.get("T0", "");
            String t0 = t0Globalproperty;
            if (t0.isEmpty() && !adjustAutomatically) {
                String lastUserSelectedTime = UserSettings.getString("FewsExplorer", "T0", "");
                t0 = lastUserSelectedTime;
            }
            if (!t0.isEmpty()) {
                try {
                    Date date = dateFormat.parse(t0);
                    t0set = true;
                    setSystemTime(date.getTime());
                } catch (ParseException ignored) {
                    log.error("global property or user settings T0 cannot be parsed as time with pattern " + dateFormat.toPattern());
                }
            }
        }

        // watercoach mode
        if (waterCoachMode)
            return;

        //force no auto system time
        if ("false".equals(System.getProperty("autoSystemTime"))) {
            log.warn("AUTO SYSTEM TIME SWITCHED OFF with -DautoSystemTime=false VM parameter debug option");
            adjustSystemTimeAutomatically = false;
        } else if (t0set) {
            if (adjustAutomatically) {
                log.warn("AUTO SYSTEM TIME SWITCHED OFF due to T0 global properties option");
            }
            adjustSystemTimeAutomatically = false;
        } else if (settingAvailable)
            adjustSystemTimeAutomatically = dateTimeConfig.getAdjustSystemTimeAutomatically();
        else {
            adjustSystemTimeAutomatically = clientType != ClientType.SA;
        }
    }

    /**
     * Pausing is allowed only when the pause button is configured as visible; only then can the
     * initial paused state be true.
     */
    private void initSystemTimePausing(StatusBarComplexType statusBarConfig) {
        allowSystemTimePausing = false;
        systemTimePaused = false;

        if (statusBarConfig == null) return;
        if (statusBarConfig.getSystemTimePauseButton() == null) return;
        allowSystemTimePausing = statusBarConfig.getSystemTimePauseButton().hasVisible()
                                 && statusBarConfig.getSystemTimePauseButton().getVisible();

        if (!allowSystemTimePausing) return;
        systemTimePaused = statusBarConfig.getSystemTimePauseButton().hasPaused()
                           && statusBarConfig.getSystemTimePauseButton().getPaused();
    }

    /**
     * Both sets are cleared first so a config without a trigger disables forecast triggering. The
     * sets must contain only external and simulated forecasting series respectively, or a
     * ValidationException is thrown.
     */
    private void initSystemTimeTriggering(SystemTimeTriggerComplexType triggerConfig) throws ValidationException {
        triggeringExternalForecastTimeSeries = null;
        triggeringSimulatedForecastTimeSeries = null;
        if (triggerConfig == null) return;

        triggeringExternalForecastTimeSeries = TimeSeriesSet.createFromCastor(
            triggerConfig.getExternalForecastTimeSeries(), regionConfig, defaultTimeZone, explorerConfigFile);
        checkType(triggeringExternalForecastTimeSeries, TimeSeriesType.EXTERNAL_FORECASTING);
        triggeringSimulatedForecastTimeSeries = TimeSeriesSet.createFromCastor(
            triggerConfig.getSimulatedForecastTimeSeries(), regionConfig, defaultTimeZone, explorerConfigFile);
        checkType(triggeringSimulatedForecastTimeSeries, TimeSeriesType.SIMULATED_FORECASTING);
    }

    /**
     * Throws at the first series whose type differs; an empty set passes.
     */
    private static void checkType(TimeSeriesSets timeSeries, TimeSeriesType timeSeriesType) throws ValidationException {
        for (int i = 0, size = timeSeries.size(); i < size; i++) {
            if (timeSeries.get(i).getTimeSeriesType() != timeSeriesType)
                throw new ValidationException("Only " + timeSeriesType + " time series should be specified");
        }
    }

    /**
     * Warns about MS Access data sources, ends the JVM when running from a jar whose build number
     * is lower than the configured minimum (-1 means not configured), and for non-SA clients with
     * an embedded local store offers to delete a store created before the configured earliest
     * date.
     */
    private void checkVersion() {
        assert activeExplorerConfig != null;
        if (dataSource instanceof MsAccessExtendedDataSource) {
            JOptionPane.showMessageDialog(
                App.getMainWindow(),
                "MsAccess will no longer be supported in FEWS 2016.02, please delete the mdb or convert the mdb to a derby database with F12 - database - replicate\n" + dataSource,
                Application.getLanguage().getString("Global.Warning"),
                JOptionPane.INFORMATION_MESSAGE);
        }

        int appBuild = activeExplorerConfig.getLoginMinimumBuildNumber();
        int currentBuild = App.getManifest().getBuildNumber();

        if (appBuild == -1 && log.isDebugEnabled()) log.debug("allowedAppBuild is not in the configuration!");
        if (SystemUtils.getJarFile(FewsExplorerEnvironment.class) != null && appBuild > currentBuild) {
            String msg = MessageFormat.format(Application.getLanguage().getString("FewsExplorer.WrongBuild"),
                currentBuild, appBuild);
            JOptionPane.showMessageDialog(App.getMainWindow(), msg, Application.getLanguage().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        if (clientType == ClientType.SA || !dataSource.getLocal().isEmbedded()) return;
        DateTimeComplexType loginEarlyestAllowedLocalDataStoreCreationDate = activeExplorerConfig.getLoginEarliestAllowedLocalDataStoreCreationDate();
        if (loginEarlyestAllowedLocalDataStoreCreationDate == null) return;

        long expectedETime = CastorUtils.getDateTime(loginEarlyestAllowedLocalDataStoreCreationDate, TimeZoneUtils.GMT);
        long actualETime = (Long) ExceptionUtils.uncheck(() -> FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal()));
        if (actualETime < expectedETime) {
            java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(activeExplorerConfig.getDateTime().getDateTimeFormat());
            df.setTimeZone(TimeZoneUtils.GMT);
            Object[] errorReplacement = {df.format(new Date(actualETime)), df.format(new Date(expectedETime))};
            String msg = MessageFormat.format(Application.getLanguage().getString("FewsExplorer.WrongDatastore"), errorReplacement);
            int button = JOptionPane.showConfirmDialog(App.getMainWindow(), msg, Application.getLanguage().getString("Global.Warning"), JOptionPane.YES_NO_OPTION);
            if (button == JOptionPane.YES_OPTION) exit(RestartChoice.DELETE_LOCAL_DATASTORE);
        }
        log.info("Config.CheckFinished: " + Application.getLanguage().getString("FewsExplorerEventType.3"));
    }

    /**
     * SA clients register one SA session and stop. Other clients start synchronization, register
     * an OC session with a logout time about one year ahead and refresh it every minute; when an
     * update reports that the row is gone, a new session is created and handed to both
     * dispatchers. The thread ends when the global row id check fails, the TimeSeries table lacks
     * globalRowId, or the first registration fails.
     */
    private void updateSessionRunnable() {
        if (this.clientType == ClientType.SA) {
            SystemActivityDescriptor session;
            try {
                session = dataStore.getRuns().getSystemActivityDescriptors().addSASession();
                FewsInstance.setRootDecoratedTaskRunId(session.getId());
            } catch (DataStoreException e) {
                log.error(e.getMessage(), e);
                return;
            }
            localTaskDispatcher.setSessionSystemActivityDescriptor(session);
            //noinspection NonAtomicOperationOnVolatileField
            this.session = session;
            return;
        }

        if (dataSource instanceof PostgreSqlExtendedDataSource && !dataSource.hasAtLeastVersion(9, 3))
            EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(
                App.getMainWindow(),
                "This system is not correctly upgraded to FEWS 2015.02. PostgreSql " + dataSource.getDatabaseProductVersion() + " is no longer supported. PostgreSql 9.3 or higher is required.",
                Application.getLanguage().getString("Global.Warning"),
                JOptionPane.WARNING_MESSAGE));
        if (!startSynchronization()) return;

        long logoutTime;
        SystemActivityDescriptor session;
        Runs runs = dataStore.getRuns();
        try {
            ExtendedDataSource ds = dataSource;
            // Without a globalRowId column no session is registered and the thread ends.
            if (!ds.getTableMetaData("TimeSeries").containsColumn("globalRowId")) return;
            logoutTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
            session = runs.getSystemActivityDescriptors().addOCSession(logoutTime);
            String clientInfo = AboutUtils.getClientInfo(this, 0L, Application.getApplicationStartTime());
            this.fewsSessionsTable.insertIntoFewsSessions(session, clientInfo, 0, logoutTime);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return;
        }
        localTaskDispatcher.setSessionSystemActivityDescriptor(session);
        taskDispatcher.setSessionSystemActivityDescriptor(session);
        //noinspection NonAtomicOperationOnVolatileField
        this.session = session;
        FewsInstance.setRootDecoratedTaskRunId(this.session.getId());
        for (; ; ) {
            ThreadUtils.sleep(60000L);
            // Re-checked every minute so a regenerated central database stops the heartbeat and
            // offers to delete the local store.
            if (!validateGlobalRowIdRegenerationTime()) return;
            boolean updated;
            try {
                updated = fewsSessionsTable.updateSession(this.session);
            } catch (Exception e) {
                log.warn("Unable to update session in database", e);
                continue;
            }
            if (updated) continue;
            String clientInfo = AboutUtils.getClientInfo(this, 0L, Application.getApplicationStartTime());
            try {
                logoutTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
                session = runs.getSystemActivityDescriptors().addOCSession(logoutTime);
                fewsSessionsTable.insertIntoFewsSessions(session, clientInfo, 0, logoutTime);
                localTaskDispatcher.setSessionSystemActivityDescriptor(session);
                taskDispatcher.setSessionSystemActivityDescriptor(session);
                this.session = session;
                FewsInstance.setRootDecoratedTaskRunId(this.session.getId());
            } catch (Exception e) {
                log.warn("Unable to create new session\n" + e.getMessage(), e);
            }
        }
    }

    /**
     * Returns true when no remote database exists or the synchronizer is already running.
     * Otherwise it checks row id regeneration times, the number of connected OCs and whether this
     * user is already connected before starting the synchronizer; false means startup must not
     * continue.
     */
    private boolean startSynchronization() {
        // no remote database, no synchronization is needed
        if (dataSource == dataSource.getLocal()) return true;
        if (!validateGlobalRowIdRegenerationTime()) return false;

        Synchronizer synchronizer = FewsInstance.getSynchronizer();
        if (synchronizer.isStarted()) return true;

        // potentially stop before
        TooManyOCsProtector protector = new TooManyOCsProtector(dataSource);
        try {
            protector.validateNumberOfConnectedOCs();
        } catch (Exception e) {
            // Too many connected OCs end the application after the message, on the event dispatch
            // thread.
            EventQueue.invokeLater(() -> {
                JOptionPane.showMessageDialog(fewsExplorer, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                exit(RestartChoice.EXIT);
            });
            return false;
        }
        String warningMessage = protector.validateCurrentUserNotAlreadyConnected();
        if (warningMessage != null) {
            try {
                // invokeAndWait blocks until the user answers. Choosing No triggers exit and then
                // throws, which invokeAndWait reports as an exception and the catch turns into
                // false.
                EventQueue.invokeAndWait(() -> {
                    if (JOptionPane.showConfirmDialog(App.getMainWindow(), warningMessage, "WARNING", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        return;
                    exit(RestartChoice.EXIT);
                    throw new RuntimeException();
                });
            } catch (Exception ignored) {
                return false;
            }
        }

        synchronizer.start();
        return true;
    }

    /**
     * Compares the global row id regeneration time of the remote and the local database. On a
     * mismatch the user is asked on the event dispatch thread whether to delete the local store
     * and restart, and false is returned at once; an SQL error also returns false.
     */
    private boolean validateGlobalRowIdRegenerationTime() {
        long src;
        long dst;
        try {
            src = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
            dst = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal());
            if (src == dst) return true;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return false;
        }

        EventQueue.invokeLater(() -> {
            String message = "Global row id regeneration time of remote and local database do not match \n" +
                             "src = " + DateUtils.toString(src) + '\n' +
                             "dst = " + DateUtils.toString(dst) + '\n' +
                             "Do you wish to delete the local datastore and restart?";
            if (JOptionPane.showConfirmDialog(fewsExplorer, message, "Global Row Id Regeneration Time Mismatch", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
            exit(RestartChoice.DELETE_LOCAL_DATASTORE);
        });

        return false;
    }

    /**
     * Without default region config files, for SA clients or clients whose local store is not
     * embedded, an error dialog is shown and the JVM ends with status 0.
     */
    private void checkConfiguration() throws IllegalStateException {
        // check the config
        log.info("Config.CheckStarted: " + Application.getLanguage().getString("FewsExplorerEventType.1"));
        if (dataStore.getConfig().getRegionConfigFiles().getDefaults().isEmpty() && (clientType == ClientType.SA || !dataSource.getLocal().isEmbedded())) {
            log.error("Config.Error: " + Application.getLanguage().getString("FewsExplorerEventType.9"));

            String errorMessage =
                clientType == ClientType.SA
                    ? Application.getLanguage().getString("FewsExplorer.14") + Application.getLanguage().getString("FewsExplorer.15")
                    : Application.getLanguage().getString("FewsExplorer.1");
            App.toFront();
            JOptionPane.showMessageDialog(App.getMainWindow(), errorMessage, Application.getLanguage().getString("FewsExplorer.16"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        log.info("Config.CheckFinished: " + Application.getLanguage().getString("FewsExplorerEventType.3"));
    }

    /**
     * Builds three status bar formats from one pattern: local time in the JVM's initial time zone,
     * GMT, and system time in the current default time zone. A pattern that cannot be compiled is
     * logged and the previous formats stay.
     */
    private void initStatusBarDateTimeFormats(String localDateFormat) {
        try {
            statusBarLocalDateFormat = FastDateFormat.getInstance(localDateFormat, App.getInitialDefaultTimeZone(), Locale.getDefault(), null);
            statusBarLocalDateFormat.setCalendar(new FewsCalendar(App.getInitialDefaultTimeZone()));
            TimeZoneUtils.appendTimeZonePattern(statusBarLocalDateFormat); //no current TimeZone

            statusBarGmtDateFormat = FastDateFormat.getInstance(localDateFormat, TimeZoneUtils.GMT, Locale.getDefault(), null);
            statusBarGmtDateFormat.setCalendar(new FewsCalendar(TimeZoneUtils.GMT));
            TimeZoneUtils.appendTimeZonePattern(statusBarGmtDateFormat);

            updateStatusBarSystemTimeFormat(defaultTimeZone);
        } catch (Exception e) {
            log.error("Can non compile data time pattern " + localDateFormat, e);
        }
    }

    /**
     * The logging panel uses the main date pattern in the JVM default time zone, which
     * initDateTime has just set.
     */
    private void initExplorerLogAppenderDateFormat() {
        FastDateFormat logEntriesTableLogAppenderDateFormat = FastDateFormat.getInstance(dateFormat.toPattern(), TimeZone.getDefault(), Locale.getDefault(), null);
        logEntriesTableLogAppenderDateFormat.setCalendar(new FewsCalendar(TimeZone.getDefault()));
        ExplorerLoggingPanelLogAppender.setDateFormat(logEntriesTableLogAppenderDateFormat);
    }

    /**
     * Seconds are dropped when the cardinal step is at least one minute. Example: "yyyy-MM-dd
     * HH:mm:ss" with an hourly step becomes "yyyy-MM-dd HH:mm"; a pattern not ending in ":ss" is
     * kept.
     */
    private void updateStatusBarSystemTimeFormat(TimeZone currentTimeZone) {
        String pattern = dateFormat.toPattern();
        if (timeStep.getMaximumStepMillis() >= 60000L && pattern.endsWith(":ss"))
            pattern = pattern.substring(0, pattern.length() - 3);
        statusBarSystemTimeDateFormat = FastDateFormat.getInstance(pattern, TimeZone.getDefault(), Locale.getDefault(), null);
        statusBarSystemTimeDateFormat.setCalendar(new FewsCalendar(currentTimeZone));
        TimeZoneUtils.appendTimeZonePattern(statusBarSystemTimeDateFormat);
    }

    /**
     * Updates the unacknLogLevel, unacknManualLogEntry variables
     */
    private void searchUnacknLogMessage() {
        assert Thread.currentThread() == refreshDataStoreThread;
        LogEntriesTable logEntriesTable = LogEntriesTableLogAppender.getLogTable();
        try {
            LogEntry logEntry;
            if (acknowledgeManualMessages) {
                unacknManualLogEntry = logEntriesTable.getLastUnacknLogEntry(logMessageSearchPeriod,
                    LogEntriesTable.Query.MANUAL_MESSAGE, VirtualTime.currentTimeMillis());
                logEntry = logEntriesTable.getLastUnacknLogEntry(logMessageSearchPeriod,
                    LogEntriesTable.Query.NOT_MANUAL_MESSAGE, VirtualTime.currentTimeMillis());
            } else {
                logEntry = logEntriesTable.getLastUnacknLogEntry(logMessageSearchPeriod, LogEntriesTable.Query.ANY_MESSAGE,
                    VirtualTime.currentTimeMillis());
            }

            Level newLevel = logEntry == null ? Level.INFO : Level.toLevel(logEntry.getLevel());
            if (unacknLogLevel == newLevel) return;
            unacknLogLevel = newLevel;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Must run on the refresh thread and does nothing without event codes or the all-manual flag.
     * It reads entries from the last searchLogMessageInterval plus one minute and queues each key
     * not seen before. Example: a 60000 ms interval searches 120000 ms back; in water coach mode
     * 3000 ms gives 63000 ms.
     */
    private void searchNotificationLogMessages() {
        assert Thread.currentThread() == refreshDataStoreThread;
        if (notificationEventCodes.length == 0 && !notificationAllManualEvents) return;
        LogEntriesTable logEntriesTable = LogEntriesTableLogAppender.getLogTable();
        boolean different = false;
        long currentTime = System.currentTimeMillis();
        try {
            long xx = searchLogMessageInterval + 60000L;
            for (LogEntry logEntry : logEntriesTable.getRecentEntries(
                xx, notificationEventCodes, notificationAllManualEvents, VirtualTime.currentTimeMillis(),
                VirtualTime.isWaterCoachTimeSet())) {
                // putIfAbsent makes the key map the duplicate filter, since consecutive searches
                // overlap in time.
                if (lastMinuteNotificationLogEventIds.putIfAbsent(logEntry.getKey(), currentTime) == null) {
                    notificationLogEventsQueue.add(logEntry);
                    different = true;
                }
            }
            if (different) cleanUpLastMinuteNotificationLogEventIds();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Seen keys are kept for two minutes of wall clock time, at least as long as the normal search
     * window, so an entry is not queued twice by overlapping searches.
     */
    private void cleanUpLastMinuteNotificationLogEventIds() {
        long expiredTime = System.currentTimeMillis() - 2 * 60 * 1000L;
        lastMinuteNotificationLogEventIds.values().removeIf(aLong -> aLong < expiredTime);
    }

    /**
     * Filled by the refresh thread; the concurrent queue lets another thread take entries without
     * locking.
     */
    ConcurrentLinkedQueue<LogEntry> getNotificationLogEventsQueue() {
        return notificationLogEventsQueue;
    }

    /**
     * Deprecated rest settings give the time zone, date format and cardinal time step, the step
     * resolved against the region config time steps in GMT.
     */
    private void initDateTime(DeprecatedRestSettingsComplexType restSettingsConfig)
                throws ValidationException {
        initDateTime(
            CastorUtils.createTimeZoneFromCastor(restSettingsConfig.getTimeZone()),
            restSettingsConfig.getDateTimeFormat(),
            DataStoreCastorUtils.createTimeStepFromCastor(restSettingsConfig.getCardinalTimestep(), regionConfig.getTimeSteps(), TimeZoneUtils.GMT));
    }

    /**
     * Every configured time zone choice becomes a selectable zone. The zone saved in user settings
     * is used only when more than one choice exists and its id matches; otherwise the first choice
     * is used, so at least one choice is required.
     */
    private void initDateTime(ExplorerDateTimeSettingsComplexType dateTimeConfig) throws ValidationException {
        List<ExplorerDateTimeSettingsComplexTypeChoice> list = new ArrayList<>();
        for (Enumeration enumeration = dateTimeConfig.enumerateExplorerDateTimeSettingsComplexTypeChoice(); enumeration.hasMoreElements(); ) {
            list.add((ExplorerDateTimeSettingsComplexTypeChoice) enumeration.nextElement());
        }
        // check time zones
        selectableTimeZones = new TimeZone[list.size()];
        for (int i = 0, size = list.size(); i < size; i++) {
            ExplorerDateTimeSettingsComplexTypeChoice timeZoneItem = list.get(i);

            String timeZoneName = timeZoneItem.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneName();
            String timeZoneOffset = timeZoneItem.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneOffset();
            selectableTimeZones[i] = CastorUtils.createTimeZoneFromCastor(timeZoneName, timeZoneOffset);
        }

        // get the initial time zone
        initialTimeZone = null;
        if (UserSettings.variableExists("FewsExplorer", "TimeZone") && selectableTimeZones.length > 1) {
            String userSettingsTimezone = UserSettings.getString("FewsExplorer", "TimeZone");
            for (TimeZone timeZone : selectableTimeZones) {
                if (TextUtils.equals(timeZone.getID(), userSettingsTimezone)) {
                    initialTimeZone = timeZone;
                    break;
                }
            }
        }
        if (initialTimeZone == null) {
            ExplorerDateTimeSettingsComplexTypeChoice timeZoneItem = list.get(0);
            initialTimeZone = CastorUtils.createTimeZoneFromCastor(timeZoneItem.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneName(),
                timeZoneItem.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneOffset());
        }

        String localDateFormat = dateTimeConfig.getDateTimeFormat();
        TimeStep cardinalTimeStep =
            DataStoreCastorUtils.createTimeStepFromCastor(
                dateTimeConfig.getCardinalTimeStep(), regionConfig.getTimeSteps(), TimeZoneUtils.GMT);

        initDateTime(initialTimeZone, localDateFormat, cardinalTimeStep);
    }

    @Override
    public TimeZone getTimeZone() {
        return defaultTimeZone;
    }

    /**
     * Sets the JVM default time zone here and again on the event dispatch thread. Parsing is
     * lenient only when the pattern contains a day of week, and spinners are told whether the
     * pattern contains a k part.
     */
    private void initDateTime(TimeZone defaultTimeZone, String localDateFormat, TimeStep cardinalTimeStep) {
        this.defaultTimeZone = defaultTimeZone;
        TimeZone.setDefault(defaultTimeZone);
        dateFormat = FastDateFormat.getInstance(localDateFormat, TimeZone.getDefault(), Locale.getDefault(), null);
        dateFormat.setCalendar(new FewsCalendar(this.defaultTimeZone));
        dateFormat.setLenient(dateFormat.containsDayOfWeek());
        SwingUtils.setSpinnerDatePatternContainsK(dateFormat.isContainsKPart());
        // apply the default time zone on the event dispatch thread as well
        SwingUtilities.invokeLater(() -> {
            TimeZone.setDefault(FewsExplorerEnvironment.this.defaultTimeZone);
            ExplorerLoggingPanelLogAppender.applyDefaultTimeZone();
        });
        timeStep = cardinalTimeStep;
    }

    /**
     * The export runs on its own thread so the menu action returns at once; failures are logged.
     */
    void exportTimeSeriesMenuItemListener(ActionEvent event) {
        // return immediately and start new thread
        Runnable runnable = () -> {
            try {
                fewsExplorer.getSelection();
                if (new InteractiveTimeSeriesExporter(this).run()) {
                    log.info("Export completed");
                } else {
                    log.info("Export aborted");
                }
            } catch (Exception e) {
                log.error("Error while running InteractiveTimeSeriesExporter: " +
                          ExceptionUtils.getMessage(e), e);
            }
        };
        new Thread(runnable, "_InteractiveTimeSeriesExporter").start();
    }

    // FewsEnvironment implementation  ///////////////////////////////////////////

    @Override
    public LabelGenerator getQualifierLabelGenerator() {
        // Without an attached explorer the default generator is used.
        if (fewsExplorer == null) return LabelGenerator.DEFAULT;
        return fewsExplorer.getQualifierLabelGenerator();
    }

    @Override
    public String getIdNameDescription(String id, String name, String description) {
        // Without an attached explorer only the name is returned.
        if (fewsExplorer != null) return fewsExplorer.getIdNameDescription(id, name, description);
        return name;
    }

    void setFewsExplorer(FewsExplorer fewsExplorer) {
        if (fewsExplorer == null) throw new IllegalArgumentException("fewsExplorer == null");
        this.fewsExplorer = fewsExplorer;
    }

    /**
     * Called by the instance shutdown listener: stops the PI service, tells the rolling barrel and
     * repair job to stop, deletes temporary IFD runs, then disposes this environment and the
     * explorer window.
     */
    private void shutdownListener(FewsInstance instance) {
        log.info("FewsExplorer: exiting ... ");

        stopFewsPiService();

        if (rollingBarrel != null) rollingBarrel.onShutdown();
        if (datastoreRepairAndDefrag != null) datastoreRepairAndDefrag.onShutDown();

        // temporary runs
        try {
            if (dataStore != null) {
                Runs runs = dataStore.getRuns();
                TaskRunDescriptorSelection temporary = runs.getTaskRunDescriptors().getTemporaryIfdRuns();
                runs.deleteTemporaryRuns(temporary);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        dispose();
        if (fewsExplorer != null) fewsExplorer.dispose();
    }

    /**
     * Before an explorer exists, exits or restarts at once. Otherwise plugins are closed first and
     * a refusal cancels the exit. SA clients with manual system time save it as the T0 user
     * setting, which initAutomaticSystemTimeAdjusting reads on the next start. The shutdown and
     * error listeners are cleared so shutdown cannot be triggered twice, and the work continues on
     * a separate thread.
     */
    public void exit(RestartChoice restartChoice) {
        if (fewsExplorer == null) {
            if (restartChoice == RestartChoice.EXIT) {
                System.exit(0);
            } else {
                Application.restart(restartChoice);
            }
            return;
        }

        // close plugins first
        if (fewsExplorer != null) {
            boolean closed = fewsExplorer.closeAndRemovePlugins();
            if (!closed) return;
        }

        // remember time zero
        if (clientType == ClientType.SA && !adjustSystemTimeAutomatically)
            UserSettings.setString("FewsExplorer", "T0", dateFormat.format(currentSystemTime));

        if (restartChoice == RestartChoice.EXIT) {
            log.info("FewsExplorer: exiting ... ");
        } else {
            log.info("FewsExplorer: restarting ... ");
        }
        FewsInstance.setShutdownListener(null);
        ErrorDisplayer.setExitRequestedListener(null);

        new Thread(() -> shutDownRunnable(restartChoice), "_shutdown").start();

    }

    /**
     * Shows a modal, non-cancelable progress monitor while it stops background work, deletes
     * temporary runs and disposes the environment. An OC session is closed within five seconds. On
     * EXIT it flushes log entries, shuts down the instance, shows any shutdown exception, waits
     * for the time series backup and ends the JVM; otherwise it restores tree icons, shows a
     * splash screen and restarts with the chosen choice.
     */
    private void shutDownRunnable(RestartChoice restartChoice) {
        // save time series into back up file:
        Thread backupFileThread = new Thread(fewsExplorer::saveTimeSeriesInfosBackup, "_saveTimeSeriesInfosBackup");
        backupFileThread.start();

        shutDownProgressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
        shutDownProgressMonitor.setModal(true);
        shutDownProgressMonitor.setIndeterminate(true);
        shutDownProgressMonitor.setNote("Exiting...");
        shutDownProgressMonitor.setOkButtonVisible(false);
        shutDownProgressMonitor.setCancelable(false);
        shutDownProgressMonitor.setFocusable(false);
        shutDownProgressMonitor.show();

        if (rollingBarrel != null) rollingBarrel.onShutdown();
        if (datastoreRepairAndDefrag != null) datastoreRepairAndDefrag.onShutDown();
        if (fewsExplorer != null) fewsExplorer.disposeChildren();
        stopFewsPiService();

        // temporary runs
        try {
            if (dataStore != null) {
                Runs runs = dataStore.getRuns();
                TaskRunDescriptorSelection temporary = runs.getTaskRunDescriptors().getTemporaryIfdRuns();
                runs.deleteTemporaryRuns(temporary);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        dispose();
        // Closing the session is limited to five seconds so an unreachable database does not block
        // exit.
        if (session.getType() == SystemActivityType.OC) { //give sessions table 5 seconds to close session
            try {
                ThreadUtils.runWithinTime("Close session", 5000, () -> {
                    fewsSessionsTable.closeSession(session);
                    return null;
                });
            } catch (Exception e) {
                log.warn("Unable to close session in database\n" + e.getMessage(), e);
            }
        }
        // The download queue and synchronizer are only shut down on a real exit, so a restart in
        // the same JVM can keep using them.
        if (restartChoice == RestartChoice.EXIT) DownloadQueue.shutdown();
        if (restartChoice == RestartChoice.EXIT && synchronizer != null) synchronizer.dispose();
        clearStaticCaches();
        // Logs leftover listeners, threads, windows, blob references and connections after
        // dispose.
        checkGlobalReferences();

        if (restartChoice == RestartChoice.EXIT) {
            LogEntriesTableLogAppender.flush();
            FewsInstance.shutdown();
            if (FewsInstance.getShutdownException() != null) {
                ErrorDisplayer.setContinueAllowed(false);
                ErrorDisplayer.showErrorMessage(FewsInstance.getShutdownException());
            }
            ThreadUtils.join(backupFileThread);
            System.exit(0);
        }

        // re-initialize
        undoDisplayScalePercentageToTreeIcons();
        try {
            LoggingSplashScreen splashScreen = new LoggingSplashScreen(FewsInstance.getSplashImage());
            App.setMainWindow(splashScreen);
            splashScreen.setVisible(true);
        } catch (IOException e) {
            log.error("Error retrieving splash screen: " + e.getMessage());
        }
        ThreadUtils.join(backupFileThread);
        shutDownProgressMonitor.close();
        if (fewsExplorer != null) fewsExplorer.dispose();
        Application.restart(restartChoice);
    }

    private static void clearStaticCaches() {
        RemappingColorFactory.clearCache();
    }

    /**
     * Joins the start thread first so stop cannot run before a start in progress has finished.
     */
    private void stopFewsPiService() {
        if (FewsPiServiceRunner.getPort() != -1)
            log.info(String.format("Stopping FewsPiService on port %s.", FewsPiServiceRunner.getPort()));

        if (startPiServiceThread != null) ThreadUtils.join(this.startPiServiceThread);

        FewsPiServiceRunner.stop();
    }

    /**
     * Sets system time to the current virtual time, which setSystemTime rounds down to the
     * cardinal step.
     */
    public void setTimeZero() {
        setSystemTime(VirtualTime.currentTimeMillis());
    }

    /**
     * Ignored while automatic adjustment is on and system time is paused. The time is rounded down
     * to the cardinal step, and an unchanged value returns without notifying anyone. Example:
     * hourly step, 10:45 becomes 10:00. In water coach mode the forecasts for the new time are
     * made current once the initial refresh has finished.
     */
    @Override
    public void setSystemTime(long time) {
        //not allowed to set system time because automatically adjusting and paused
        if (adjustSystemTimeAutomatically && allowSystemTimePausing && systemTimePaused) return;

        //set to current time step and return if the system time was already set
        if (!timeStep.isValidTime(time)) time = timeStep.previousTime(time);
        if (currentSystemTime == time) return;
        currentSystemTime = time;
        if (waterCoachMode) {
            waterCoachSystemTimeSet = true;
            if (dataStore.getRuns().isInitialRefreshFinished()) makeWaterCoachForecastsCurrent();
        }
        if (fewsExplorer != null) fewsExplorer.onSystemTimeChange();
    }

    /**
     * True when the clock, rounded down to the cardinal step, differs from system time; with
     * automatic adjustment it must also lie past the last forecast-triggered time. Example:
     * triggered to 12:00 and now 11:00 gives false.
     */
    boolean needsSystemTimeAdjusting() {
        long time = VirtualTime.currentTimeMillis();
        if (!timeStep.isValidTime(time)) time = timeStep.previousTime(time);
        if (currentSystemTime == time) return false;
        return !adjustSystemTimeAutomatically || time > latestTriggeredSystemTime;
    }

    /**
     * Approves every water coach current run for the current system time that was not approved by
     * the previous call; approval failures are logged and the rest continue.
     */
    private void makeWaterCoachForecastsCurrent() {
        assert waterCoachMode;
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        TaskRunDescriptorSelection taskRunDescriptors
            = dataStore.getRuns().getTaskRunDescriptors()
            .getWaterCoachCurrentRuns(currentSystemTime, workflowDescriptors);
        for (Object taskRunDescriptor : taskRunDescriptors) {
            TaskRunDescriptor descriptor = (TaskRunDescriptor) taskRunDescriptor;
            if (waterCoachCurrentRuns != null && waterCoachCurrentRuns.contains(descriptor)) continue;
            assert (descriptor.getTime0() <= currentSystemTime);
            try {
                dataStore.getRuns().approve(descriptor, false, false);
            } catch (DataStoreException e) {
                log.error(e.getMessage(), e);
            }
        }
        waterCoachCurrentRuns = taskRunDescriptors;
    }

    @Override
    public boolean isLocalTaskRunning() {
        // False before the local dispatcher exists.
        if (localTaskDispatcher == null) return false;
        return localTaskDispatcher.isTaskRunning();
    }

    @Override
    public boolean isNotificationEnabled() {
        // Notification is off when there is no explorer config or no notification element.
        if (activeExplorerConfig == null) return false;
        if (activeExplorerConfig.getNotification() == null) return false;
        return activeExplorerConfig.getNotification().getEnabled();
    }

    boolean isRollingBarrelRunningOrRunningSoon() {
        if (rollingBarrel == null) return false;
        return rollingBarrel.isRunningOrRunningSoon();
    }

    private boolean isRollingBarrelRunning() {
        if (rollingBarrel == null) return false;
        return rollingBarrel.isRunning();
    }

    /**
     * Long.MIN_VALUE when there is no rolling barrel.
     */
    public long getLastRollingBarrelRunTime() {
        if (rollingBarrel == null) return Long.MIN_VALUE;
        return rollingBarrel.getLastRunTime();
    }

    /**
     * Marks the environment dead, stops both timers, removes this object's listeners from the data
     * store and synchronizer, and stops all background threads within 10 seconds. The appender is
     * detached last.
     */
    private void dispose() {
        alive = false;
        if (segmentSelection != null) segmentSelection.dispose();

        if (memoryUsageTimer != null) memoryUsageTimer.stop();
        if (settingSystemTimeTimer != null) settingSystemTimeTimer.stop();
        if (dataStore != null) dataStore.removeListeners(this);
        if (this.synchronizer != null) this.synchronizer.removeListeners(this);

        ThreadUtils.stop(10000L, refreshDataStoreThread,
            compactCacheAndIndexFilesThread,
            refreshMCStatusThread,
            loadDisplayGroupsThread,
            updateSessionThread,
            processDeletedRowsThread);

        if (localTaskDispatcher != null) {
            localTaskDispatcher.dispose();
        }

        displayConfigChangeDetector.dispose();
        Logger.getRootLogger().removeAppender(acknowledgeLogAppender);
    }

    /**
     * Diagnostic run after dispose, skipped when an error dialog is already shown. Each leftover
     * data store or dispatcher listener, focus hook, menu listener, running Swing timer,
     * background thread, undisposed window, blob reference or open connection is logged. Dialogs
     * appear only for development builds or builds without a type, and at most three for the
     * listed kinds.
     */
    private void checkGlobalReferences() {
        if (ErrorDisplayer.isErrorDisplayed()) return;
        // no popups when a production build
        String buildType = App.getManifest().getBuildType();
        boolean showErrorDialogs = buildType == null || TextUtils.equals(buildType, "development");
        Listener[] objectsWithEventListeners = Listeners.getEventListenersInObjectHierarchy(dataStore);
        int errors = 0;
        for (Listener objectsWithEventListener : objectsWithEventListeners) {
            String message = "Program error:Datastore listener not removed:" + objectsWithEventListener.getClass().getName();
            if (showErrorDialogs && errors++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }
        if (localTaskDispatcher != null) {
            for (Listener listener : Listeners.getEventListenersInObjectHierarchy(localTaskDispatcher)) {
                String message = "Program error:Local task dispatcher listener not removed:" + listener.getClass().getName();
                if (showErrorDialogs && errors++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
                log.error(message);
            }
        }
        for (Object object : SwingUtils.getKeyboardFocusManagerHooks()) {
            String name = object.getClass().getName();
            boolean ignore = TextUtils.equals(name, "org.branofen.xing.mydoggy.plaf.ui.cmp.event.ShortcutProcessor");
            if (ignore) continue;
            String message = "Program error:Keyboard focus manager hook not removed:" + name;
            if (showErrorDialogs && errors++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }
        for (ChangeListener changeListener : MenuSelectionManager.defaultManager().getChangeListeners()) {
            String name = changeListener.getClass().getName();
            boolean ignore = name.startsWith("javax.swing.plaf.")
                             || name.startsWith("com.sun.java.swing.plaf.");
            if (ignore) continue;
            String message = "Program error:Menu selection manager listener not removed:" + name;
            if (showErrorDialogs && errors++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }
        for (ActionListener actionListener : SwingUtils.getRunningTimerListeners()) {
            boolean ignore = actionListener instanceof PopupFrame
                             || actionListener.getClass().getName().equals("org.branofen.xing.mydoggy.plaf.ui.FloatingContainer$FloatingAnimation")
                             || actionListener.getClass().getName().equals("com.xduke.xswing.DataTipManager$1");
            if (ignore) continue;
            String message = "Program error: Swing timer is still running:" + actionListener.getClass().getName();
            if (showErrorDialogs && errors++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }

        // Threads in the listed groups and names are expected to outlive the explorer and are
        // excluded.
        for (Thread thread : ThreadUtils.getNonSystemThreads(DataStore.THREAD_GROUP.getName(),
            "JBossMQ Client Threads",
            "_log entries table flush",
            "Batik CleanerThread",
            "_shutdown",
            "WeakCollectionCleaner",
            "derby.daemons",
            "run in loop",
            "_Detect config file changes",
            "_run import activities during execute activities",
            "jTDS TimerThread",
            "OracleTimeoutPollingThread",
            "oracle.jdbc.driver.BlockSource.ThreadedCachingBlockSource.BlockReleaser",
            "_DatabaseTime",
            "_saveTimeSeriesInfosBackup",
            "MultiThreadedHttpConnectionManager cleanup",
            DownloadQueue.THREAD_GROUP.getName(),
            AheadClassLoader.THREAD_GROUP.getName(),
            "_initializeClassesAhead"
        )) {
            boolean ignore = shutDownProgressMonitor != null && shutDownProgressMonitor.hasThread(thread)
                             || thread instanceof BoundedThreadPool.PoolThread;
            if (ignore) continue;
            String message = "Program error:Background thread is still alive:" + ThreadUtils.toString(thread);
            if (showErrorDialogs && errors++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }

        for (Window window : Window.getWindows()) {
            boolean ignore = !window.isDisplayable()
                             || window == fewsExplorer
                             || shutDownProgressMonitor != null && shutDownProgressMonitor.hasWindow(window)
                             || TextUtils.equals(window.getClass().getName(), "javax.swing.SwingUtilities$SharedOwnerFrame")
                             || TextUtils.equals(window.getClass().getName(), "javax.swing.Popup$HeavyWeightWindow")
                             || window instanceof PopupFrame;

            if (ignore) continue;

            String message = "Program error:Window not disposed " + window.getClass().getName() + ' ' + WindowUtils.getTitle(window);
            if (showErrorDialogs && errors++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }

        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();

        // Release references cached in blob readers
        try {
            timeSeriesBlobs.flush();
            timeSeriesBlobs.clearCaches();
            if (timeSeriesBlobs.getReferencedBlobsCount() > 0) {
                String message = "Program error:" + timeSeriesBlobs.getReferencedBlobsCount() + " references to time series blobs not released, see log file for more information";
                if (showErrorDialogs) JOptionPane.showMessageDialog(fewsExplorer, message);
                timeSeriesBlobs.logReferences();
            }
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }

        // Open connections are only reported when no synchronizer could still be using them.
        if ((synchronizer == null || synchronizer.isDisposed()) && dataSource.getOpenConnectionCount() > 0) {
            String message = "Program error:" + dataSource.getOpenConnectionCount() + " connections to database not closed, see log file for more information";
            if (showErrorDialogs) JOptionPane.showMessageDialog(fewsExplorer, message);
        }
    }

    private static void memoryUsageActionListener(ActionEvent ev) {
        if (log.isDebugEnabled())
            log.debug("Used memory " + Math.round(MemoryManager.getUsedMemoryAfterLastGC() / (1024 * 1024.)) + " MB");
    }

    /**
     * Priority order: reconnecting, indexing, then SA states. For other clients an active
     * synchronizer means synchronizing. Without one, a connection open for over 2 s, more than 100
     * bytes per second during the last second, or blob read progress below 1 also mean
     * synchronizing. After that come rolling barrel, master controller down, failover, and finally
     * logged on.
     */
    public StatusBarState determineStatusBarState() {
        if (dataSource.isReconnecting()) return StatusBarState.CONNECTING;
        if (!dataStore.getRuns().isInitialRefreshFinished()) return StatusBarState.INDEXING;
        if (clientType == ClientType.SA) {
            if (isRollingBarrelRunning()) return StatusBarState.ROLLING_BARREL;
            return StatusBarState.STAND_ALONE;
        }

        if (synchronizer != null) {
            if (synchronizer.isSynchronizing()) return StatusBarState.SYNCHRONISING;
        } else {
            long oldestOpenConnectionCreationTime = dataSource.getOldestOpenConnectionCreationTime();
            if (oldestOpenConnectionCreationTime != Long.MIN_VALUE &&
                System.currentTimeMillis() - oldestOpenConnectionCreationTime > 2000)
                return StatusBarState.SYNCHRONISING;
            double databaseReadProgress = dataStore.getRuns().getTimeSeriesBlobs().getDatabaseReadProgress();
            if (dataSource.getAverageBytesPerSecondSince(System.currentTimeMillis() - 1000) > 100 ||
                databaseReadProgress < 1)
                return StatusBarState.SYNCHRONISING;
        }
        if (isRollingBarrelRunning()) return StatusBarState.ROLLING_BARREL;
        if (this.statusFromMcAvailabilities == 1) {
            return StatusBarState.DOWN;
        } else if (this.statusFromMcAvailabilities == 2) {
            return StatusBarState.FAILOVER;
        }
        return StatusBarState.LOGGED_ON;
    }

    /**
     * Body of the OC status thread, polling every 15 s. Maintenance mode or a changed local schema
     * modification time restarts the application on the event dispatch thread and ends the thread.
     * A missing or dead master controller sets status 1, a live one in failover 2, otherwise 0; an
     * SQL error on the schema check ends the thread, one on the status check keeps the old value.
     */
    private void refreshMcStatusRunnable() {
        assert clientType == ClientType.OC;
        long schemaModificationTime;

        try {
            schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return;
        }
        for (; ; ) {
            try {
                if (FewsSqlUtils.isMaintenanceMode(dataSource.getLocal())
                    || FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal()) != schemaModificationTime) {
                    EventQueue.invokeLater(() -> exit(RestartChoice.RESTART));
                    return;
                }
            } catch (SQLException e) {
                log.error(e.getMessage(), e);
                return;
            }

            try {
                McStatus mcStatus = this.masterControllersTable.getMcStatus(session.getMcId());
                if (mcStatus == null || !mcStatus.isAlive()) {
                    this.statusFromMcAvailabilities = 1;
                } else {
                    LiveMcAvailability liveMcAvailability = this.liveMcAvailabilitiesTable.getMcAvailability(mcStatus.getMcId());
                    this.statusFromMcAvailabilities = liveMcAvailability != null && liveMcAvailability.isFailover() ? 2 : 0;
                }
            } catch (SQLException e) {
                log.warn("Unable to check for MC status: " + e.getMessage(), e);
            }

            ThreadUtils.sleep(15000L);
        }
    }

    void onVisible() {
        // The rolling barrel is told about startup only once the explorer is visible.
        if (rollingBarrel != null) rollingBarrel.onStartUp();
    }

    void runRollingBarrelSoon() {
        // Only valid when a rolling barrel exists.
        if (rollingBarrel == null) throw new IllegalStateException("No rolling barrel available");
        rollingBarrel.runSoon();
    }

    // Maintenance ///////////////////////////////////////////////////////////////

    void clearLocalDataStore() {
        assert dataSource.getLocal().isEmbedded();
        exit(RestartChoice.DELETE_LOCAL_DATASTORE);
    }

    void repairAndDefragLocalDataStore() {
        assert dataSource.getLocal().isEmbedded();
        // One repair job is created on first use and reused later.
        if (datastoreRepairAndDefrag == null) {
            this.datastoreRepairAndDefrag = new ExplorerDataStoreRepairCompactAndDefrag(this);
        }
        this.datastoreRepairAndDefrag.start();
    }

    void validateAndCompactIndices() {
        // The compaction thread consumes this flag within about a second.
        manualValidateAndCompactIndicesStarted.set(true);
    }

    public ExplorerComplexType getActiveExplorerConfig() {
        return activeExplorerConfig;
    }

    boolean isExplorerConfigDeprecated() {
        return explorerConfigDeprecated;
    }

    Level getUnacknLogLevel() {
        return unacknLogLevel;
    }

    Level getUnacknManualLogLevel() {
        // Null when manual messages are not acknowledged separately or none is pending.
        if (!acknowledgeManualMessages) return null;
        return unacknManualLogEntry != null ? Level.toLevel(unacknManualLogEntry.getLevel()) : null;
    }
    // Config  //////////////////////////////////////////////////////////////////

    private boolean updateRootConfig() {
        if (clientType == ClientType.SA) return false;
        if (!dataStore.getConfig().isUsedFromDatabase()) return false;
        if (!RootConfigUpdater.updateFiles(dataStore.getConfig().getRootConfigFiles().getDefaults(),
            FewsInstance.getRegionDir()))
            return false;
        log.info(Application.getLanguage().getString("FewsExplorer.UpdateRootConfig"));
        try {
            dataStore.getConfig().refresh();
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return true;
    }

    /**
     * Runs on the refresh thread when the active revision is out of date. When an existing root
     * config file is outdated, the user is asked on the event dispatch thread to restart and the
     * revision is remembered so the question is not repeated. Otherwise the config is refreshed
     * and, once the initial runs refresh is done, region tables are re-imported; the GUI is
     * rebuilt only when display config or permissions changed.
     */
    void refreshConfig() {
        if (askUserToRestartDialogDisplayed) return;
        try {
            String latestRevisionUUID = dataStore.getConfig().getLatestRevisionId();
            if (isRestartAdvisable()) {
                this.ignoreRevision = latestRevisionUUID;
                askUserToRestartDialogDisplayed = true;
                EventQueue.invokeLater(() -> {
                    askUserToRestart();
                    FewsExplorerEnvironment.this.askUserToRestartDialogDisplayed = false;
                });
                return;
            }
            // false from refresh means nothing was applied and the rest is skipped; a
            // DataStoreException is logged and the remaining steps still run.
            if (!dataStore.getConfig().refresh()) return;
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        updateRootConfig();
        boolean configChanged = displayConfigChangeDetector.update();
        boolean needsRefresh = systemConfigPermissionsProvider.needsRefresh() || configChanged;
        if (dataStore.getRuns().isInitialRefreshFinished()) {
            try {
                dataStore.getRegionConfigRatingCurveImport().run(displayConfigChangeDetector.getRegionConfig());
                dataStore.getRegionConfigLookupTablesImport().run(displayConfigChangeDetector.getRegionConfig());
                dataStore.getRegionConfigHistoricalEventImport().run(displayConfigChangeDetector.getRegionConfig());
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        if (needsRefresh)
            EventQueue.invokeLater(this::reInitializeGui);
    }

    /**
     * SA clients never need a restart; other clients do when any out-of-date root config file also
     * exists in the region directory.
     */
    private boolean isRestartAdvisable() throws DataStoreException {
        if (clientType == ClientType.SA) return false;
        return ObjectArrayUtils.isTrueForAny(dataStore.getConfig().getOutOfDateRootConfigFiles(),
                configFile -> {
                    File file = new File(FewsInstance.getRegionDir(), ((ConfigFile) configFile).getName());
                    return file.exists();
                }
        );
    }

    /**
     * Only stand-alone clients using file config with a configured archive may load an archived
     * config.
     */
    boolean loadArchivedConfigAllowed() {
        if (clientType == ClientType.OC) return false;
        if (dataStore.getConfig().isUsedFromDatabase()) return false;
        return dataStore.getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE;
    }

    /**
     * A snapshot download needs a non-OC client, an embedded fdb data store, no water coach mode
     * and an enabled snapshot download in the explorer config.
     */
    boolean loadSnapshotAllowed() {
        if (clientType == ClientType.OC) return false;
        if (!dataSource.isEmbedded()) return false;
        if (waterCoachMode) return false;
        if (!FileUtils.getFileExt(dataSource.getFile()).equalsIgnoreCase("fdb")) return false;
        if (activeExplorerConfig.getLocalDataStoreSnapshotDownload() == null) return false;
        return activeExplorerConfig.getLocalDataStoreSnapshotDownload().getDownloadEnabled();
    }

    void loadLatestSnapshot() {
        Thread snapshotLoader = new Thread(this::replaceLocalDataStoreRunnable, "_replaceLocalDataStore");
        snapshotLoader.start();
    }

    void loadLatestArchivedConfig() {
        Thread snapshotLoader = new Thread(this::loadArchivedConfigRunnable, "_loadArchivedConfig");
        snapshotLoader.start();
    }

    /**
     * Returns at once when no newer snapshot exists. Otherwise copies the snapshot metaData.xml
     * and then the fdb file as local.tmp into the local data store folder under REGION_HOME,
     * behind a modal progress monitor; a failed copy closes the monitor and aborts, and success
     * restarts with the new local store.
     */
    private void replaceLocalDataStoreRunnable() {
        if (!FewsGuiUtil.isNewerFdbAvailable(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile())) {
            log.info(MessageFormat.format(Application.getLanguage().getString("FewsExplorer.NoNewLocalDataStoreSnapshot"),
                    new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()));
            return;
        }
        ProgressMonitorPlus progressMonitorPlus = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
        progressMonitorPlus.setModal(true);
        progressMonitorPlus.setIndeterminate(true);
        progressMonitorPlus.setNote(MessageFormat.format(Application.getLanguage().getString("FewsExplorer.DownloadingNewLocalDataStoreSnapshot"), new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()));
        progressMonitorPlus.setOkButtonVisible(false);
        progressMonitorPlus.setCancelable(false);
        progressMonitorPlus.setFocusable(false);
        progressMonitorPlus.show();
        File fdbFile = new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile());
        File sourceMetaDataFile = new File(fdbFile.getParentFile(), "/metaData.xml");
        File destinationMetaDataFile = new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/metaData.xml");

        if (!FewsGuiUtil.copy(sourceMetaDataFile, destinationMetaDataFile)) {
            progressMonitorPlus.close();
            return;
        }
        destinationMetaDataFile = new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/local.tmp");
        if (!FewsGuiUtil.copy(fdbFile, destinationMetaDataFile)) {
            progressMonitorPlus.close();
            return;
        }
        progressMonitorPlus.close();
        log.info("Restart FEWS with new localDataStore ...");
        EventQueue.invokeLater(() -> exit(RestartChoice.SWITCH_TO_ANOTHER_LOCAL_DATASTORE));
    }

    /**
     * Downloads the latest archived config behind a modal progress monitor, checks that both
     * downloaded files exist, zips the current config as a backup when it is not zipped yet, moves
     * the metadata into the config directory and restarts with the downloaded zip. A failed
     * download or backup closes the monitor and aborts; a failed move is only logged.
     */
    private void loadArchivedConfigRunnable() {
        ArchivedConfigDownloadModule archivedConfigDownload = new ArchivedConfigDownloadModule(this);
        ProgressMonitorPlus progressMonitorPlus = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
        progressMonitorPlus.setModal(true);
        progressMonitorPlus.setIndeterminate(true);
        progressMonitorPlus.setNote("Downloading most recent archived config to "
                + archivedConfigDownload.getDestinationFolder().getAbsolutePath());
        progressMonitorPlus.setOkButtonVisible(false);
        progressMonitorPlus.setCancelable(false);
        progressMonitorPlus.setFocusable(false);
        progressMonitorPlus.show();
        if (!archivedConfigDownload.downloadLatest()) {
            progressMonitorPlus.close();
            return;
        }
        File metaDataFile = archivedConfigDownload.getDestinationConfigMetadata();
        File configFile = archivedConfigDownload.getDestinationConfigZip();
        if (!metaDataFile.exists() || !configFile.exists()) {
            progressMonitorPlus.close();
            log.error("Config and/or config metadata downloaded from archive do not exist : " +
                    metaDataFile.toPath() + "   and/or   " +
                    configFile.toPath());
            return;
        }
        if (!dataStore.isConfigZipped()) {
            if (!FewsGuiUtil.zipConfigFilesToBackupDir(dataStore.getConfigDir())) {
                progressMonitorPlus.close();
                return;
            }
        }
        progressMonitorPlus.close();
        File localMetaDataFile = new File(dataStore.getConfigDir(), "metaData.xml");
        log.info("Moving " + metaDataFile.toPath() + "  to " + localMetaDataFile.toPath());

        try {
            FileUtils.move(metaDataFile, localMetaDataFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        log.info("Restart FEWS with new config ...");
        EventQueue.invokeLater(() -> {
            exit(RestartChoice.SWITCH_TO_DOWNLOADED_CONFIG_ZIP);
        });
    }

    /**
     * Must run on the event dispatch thread. Takes the region config found by the change detector,
     * reruns reinit and then lets the explorer rebuild itself; in water coach mode the GUI time
     * shift system property is cleared.
     */
    void reInitializeGui() {
        regionConfig = displayConfigChangeDetector.getRegionConfig();
        assert ThreadUtils.isEventDispatchThread();
        try {
            reinit();
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        }

        if (fewsExplorer == null) return;

        fewsExplorer.reintialize();
        if (waterCoachMode){
            System.clearProperty("FEWS_GUI_TIME_SHIFT_MILLIS");
        }
    }

    /**
     * Shows the latest revision's user and comment; only OK restarts.
     */
    private void askUserToRestart() {
        String configChangeMessage = MessageFormat.format(
                Application.getLanguage().getString("FewsExplorer.Restart"),
                dataStore.getConfig().getLatestConfigRevisionUser(), dataStore.getConfig().getLatestConfigRevisionComment());
        int ok = JOptionPane.showConfirmDialog(
                App.getMainWindow(),
                configChangeMessage,
                Application.getLanguage().getString("FewsExplorer.NewConfigTitle"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE);
        if (ok != JOptionPane.OK_OPTION) return;
        exit(RestartChoice.RESTART);
    }

    /**
     * Only informs the user; the file is downloaded through the menu action.
     */
    void askUserToLoadLatestArchivedConfig() {
        if (!loadArchivedConfigAllowed()) return;

        if (!dataStore.isConfigZipped()) return;

        File metaDataFile = new File(dataStore.getConfigDir(), "metaData.xml");
        if (!metaDataFile.exists()) return;

        if (!new ArchivedConfigDownloadModule(this).isNewerAvailable(metaDataFile)) return;

        JOptionPane.showMessageDialog(App.getMainWindow(),
                "A new version of the configuration is available in the archive.  You can update the current configuration using "
                        + Application.getLanguage().getString("Global.File")
                        + " -> "
                        + Application.getLanguage().getString("FewsMenuBar.LoadLatestArchivedConfig")
                ,
                "Configuration update",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Only Yes starts the download; No or closing the dialog does nothing.
     */
    void askUserToLoadLatestLocalDataStore() {
        if (!loadSnapshotAllowed()) return;
        if (!FewsGuiUtil.isNewerFdbAvailable(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile())) return;
        int result = JOptionPane.showConfirmDialog(fewsExplorer,
                MessageFormat.format(Application.getLanguage().getString("FewsExplorer.NewLocalDataStoreSnapshot"),
                        new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()
                ),
                "LocalDataStore update",
                JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.CLOSED_OPTION) return;
        if (result == JOptionPane.NO_OPTION) return;
        loadLatestSnapshot();
    }

    boolean isAllowSystemTimePausing() {
        return allowSystemTimePausing;
    }

    @Override
    public boolean isSystemTimePaused() {
        return systemTimePaused;
    }

    @Override
    public void markTimeSeriesInfosDirty() {
        fewsExplorer.markTimeSeriesInfosDirty();
    }

    // Rmi commands
    @Override
    public void executeRmiCommands(String[] rmiCommands) {
        for (String rmiCommand : rmiCommands) {
            try {
                int equalSignIndex = rmiCommand.indexOf('=');
                ExplorerRmi.RmiCommand command
                    = ExplorerRmi.RmiCommand.valueOf(rmiCommand.substring(0, equalSignIndex));

                executeRmiCommand(command,
                    GlobalProperties.resolvePropertyTags(rmiCommand.substring(equalSignIndex + 1)));
            } catch (Exception e) {
                log.error(ExceptionUtils.getMessage(e, null), e);
            }
        }
    }

    @Override
    public boolean isForecastPaneAvailable() {
        if (fewsExplorer == null) return false;
        return fewsExplorer.isForecastPaneAvailable();
    }

    /**
     * requestFocus acts only on the literal value "true"; unknown commands are ignored.
     */
    private void executeRmiCommand(final ExplorerRmi.RmiCommand rmiCommand, final String parameter) throws Exception {
        switch (rmiCommand) {
            case runTask:
                startRun(parameter, false);
                break;
            case runIfdTask:
                startRun(parameter, true);
                break;
            case requestFocus:
                if (parameter.equals("true")) getExplorerFrame().requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the task XML, replaces %TIME0% with the current system time in ISO form in GMT (time 0
     * gives "1970-01-01T00:00:00.000+00:00"), validates it against the schema and dispatches it.
     * IFD runs go to the local dispatcher with the IFD activity type; other runs use the client's
     * dispatcher.
     */
    private void startRun(final String filePath, boolean ifd) throws Exception {

        File file = new File(filePath);
        String text = TextUtils.replaceAll(FileUtils.readText(file), "%TIME0%",
            FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'", TimeZoneUtils.GMT, Locale.US, null).format(currentSystemTime));
        XmlUtils.validate(file.getPath(), text, CastorUtils.SCHEMA_FACTORY);
        TaskProperties task = TaskProperties.createFromXmlText(
            text, WhatIfScenarioDescriptor.NONE,
            dataStore.getRuns().getSystemActivityDescriptors());
        TaskDispatcher taskDispatcher = ifd ? localTaskDispatcher : this.taskDispatcher;
        SystemActivityType systemActivityType = ifd ? SystemActivityType.IFD : null;
        taskDispatcher.dispatch(task, systemActivityType, regionConfig);
    }

    void setSystemTimePaused(boolean systemTimePaused) {
        this.systemTimePaused = systemTimePaused;
    }

    public boolean showSystemTimePausedDialog() {
        return showSystemTimePausedDialog;
    }

    public void setShowSystemTimePausedDialog(boolean showSystemTimePausedDialog) {
        this.showSystemTimePausedDialog = showSystemTimePausedDialog;
    }

    String getFirstUserGroupName() {
        return firstUserGroupName;
    }

    @Override
    public ClientType getClientType() {
        return clientType;
    }

    @Override
    public boolean isAdjustSystemTimeAutomatically() {
        return adjustSystemTimeAutomatically;
    }

    @Override
    public ExtendedDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public TaskDispatcher getTaskDispatcher() {
        return taskDispatcher;
    }

    @Override
    public LocalTaskDispatcher getLocalTaskDispatcher() {
        return localTaskDispatcher;
    }

    @Override
    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    @Override
    public DataStore getDataStore() {
        return dataStore;
    }

    @Override
    public Synchronizer getSynchronizer() {
        return synchronizer;
    }

    public TimeZone getInitialTimeZone() {
        return initialTimeZone;
    }

    @Override
    public void exit() {
        exit(RestartChoice.EXIT);
    }

    @Override
    public TimeStep getSimpleEquidistantTimeStep() {
        return this.timeStep;
    }

    @Override
    public SystemActivityDescriptor getSession() {
        return this.session;
    }

    @Override
    public FastDateFormat getDateFormat() {
        return dateFormat;
    }

    @Override
    public FastDateFormat getStatusBarGmtDateFormat() {
        return statusBarGmtDateFormat;
    }

    @Override
    public FastDateFormat getStatusBarLocalDateFormat() {
        return statusBarLocalDateFormat;
    }

    @Override
    public FastDateFormat getStatusBarSystemTimeDateFormat() {
        return statusBarSystemTimeDateFormat;
    }

    @Override
    public String getGlobalDatum() {
        return this.globalDatumName;
    }

    @Override
    public String getSystemUnitsLabel() {
        return this.systemUnitsLabel;
    }

    @Override
    public String getDisplayUnitsLabel() {
        return this.displayUnitsLabel;
    }

    @Override
    public boolean isDisplayUnitsUsed() {
        return displayUnitsUsed;
    }

    @Override
    public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
        this.displayUnitsUsed = displayUnitsUsed;
    }

    @Override
    public long getSystemTime() {
        return this.currentSystemTime;
    }

    @Override
    public boolean isRepairAndDefragRunning() {
        if (datastoreRepairAndDefrag == null) return false;
        return datastoreRepairAndDefrag.isRunning();
    }

    @Override
    public boolean isInitialSynchCompleted() {
        return this.initialSynchCompleted;
    }

    public boolean isAlive() {
        return this.alive;
    }

    @Override
    public void refreshUnacknowledgedLogLevel() {
        logMessageDirty.set(true);
    }

    @Override
    public void openTaskRuns(TaskRunDescriptorSelection taskRuns) {
        if (fewsExplorer != null) fewsExplorer.addTaskRuns(taskRuns);
    }

    @Override
    public void clearOpenedTaskRuns() {
        if (fewsExplorer != null) fewsExplorer.clearTaskRuns();
    }

    @Override
    public boolean isSomeSeriesCompletelyMissingIconVisible() {
        return activeExplorerConfig.getSomeSeriesCompletelyMissingIconVisible();
    }

    @Override
    public FewsExplorerClipBoard getFewsExplorerClipBoard() {
        return this.fewsExplorerClipBoard;
    }

    @Override
    public FewsExplorerSelection getSelection() {
        if (fewsExplorer != null) return fewsExplorer.getSelection();
        return this.selection;
    }

    @Override
    public void showExplorerLocationDisplay(String mapLayerTableId) {
        if (fewsExplorer != null) fewsExplorer.showExplorerLocationDisplay(mapLayerTableId);
    }

    @Override
    public Frame getExplorerFrame() {
        if (fewsExplorer != null) {
            return fewsExplorer;
        } else {
            return null;
        }
    }

    @Override
    public BufferedMapBeanx getMapBean() {
        if (fewsExplorer != null) return fewsExplorer.bufferedMapBean;
        return null;
    }

    /**
     * Starts the embedded JDBC server, allowing plain access when the data source is embedded.
     * Without a configured range it uses ports 2000 to 3000. A failure is logged and vjdbcPort
     * stays 0.
     */
    private void startVJDBCServer() {
        assert vjdbcPort == 0;
        try {
            FewsJdbcServer server = new FewsJdbcServer();
            if (dataSource.getLocal().isEmbedded())
                ((DefaultExtendedDataSource) dataSource).setConnectionIssuedCheckDisabled(true);
            server.setAllowPlainAccessToLocalDatabase(dataSource.isEmbedded());
            PortRangeComplexType portRange = activeExplorerConfig.getVjdbcServicePortRange();
            if (portRange == null)
                server.setPortRange(2000, 3000);
            else
                server.setPortRange(portRange.getStart(), portRange.getEnd());
            server.run();
            vjdbcPort = server.getPort();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Deletes every invisible modifier without asking and reports whether any visible one remains;
     * a delete failure is logged.
     */
    private boolean deleteUncommittedInvisibleMods(ModifierDescriptor[] uncommittedMods) {
        // if mods exist and not visible then they must be deleted, no question, no commit
        ArrayList<ModifierDescriptor> uninvisibleMods = new ArrayList<>();
        boolean anyVisible = false;
        for (ModifierDescriptor uncommittedMod : uncommittedMods) {
            if (uncommittedMod.isVisible()) anyVisible = true;
            else uninvisibleMods.add(uncommittedMod);
        }
        try {
            dataStore.getRuns().delete(ModifierDescriptor.clasz.newArrayFrom(uninvisibleMods));
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return anyVisible;
    }

    /**
     * Returns false when the user closes the dialog or refuses to continue
     */
    boolean askToKeepUncommittedModifierChanges(boolean atStartUp) {
        if (!dataStore.getRuns().isInitialRefreshFinished()) return true;

        Runs runs = dataStore.getRuns();
        ModifierDescriptors uncommittedModifiers = runs.getModifierDescriptors();
        ModifierDescriptor[] uncommittedMods = uncommittedModifiers.getBySynchLevel(98);
        boolean anyModsVisible = deleteUncommittedInvisibleMods(uncommittedMods);
        ModifierDescriptor[] committedMods = uncommittedModifiers.getBySynchLevel(97);
        if (!anyModsVisible && committedMods.length == 0) return true;

        // If mods exist and not committed and local data store
        // then ask if they must be deleted before we really start up
        if (dataSource.getLocal().isEmbedded()) {
            String message = atStartUp
                ? Application.getLanguage().getString("FewsExplorer.saveModifiersAtStartUp")
                : Application.getLanguage().getString("FewsExplorer.saveModifiers");
            int answer = JOptionPane.showConfirmDialog(fewsExplorer, message, "", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.CLOSED_OPTION) return false;
            else if (answer != JOptionPane.NO_OPTION) return true;
        }

        // If mods exist and not committed and remote data store, when already running
        else if (!atStartUp) {
            String message = Application.getLanguage().getString("FewsExplorer.configExitUncommitedModifiersFewsExplorer");
            int answer = JOptionPane.showConfirmDialog(fewsExplorer, message, "", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.CLOSED_OPTION) return false;
            else if (answer == JOptionPane.NO_OPTION) return false;
        }
        try {
            runs.delete(uncommittedMods);
            runs.updateSynchLevelAndVisible(committedMods, 5, true);
            runs.getTimeSeriesBlobs().fireChangeEvent(committedMods);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return true;
    }

    /**
     * A PiServicePort global property gives a single-port range and wins over the configured
     * range; null means no PI service.
     */
    private int[] getPiServicePortRange() {
        String global = GlobalProperties.get("PiServicePort", null);
        if (global != null) {
            log.debug("Using PiServicePort from global properties file.");
            int port = Integer.parseInt(global);
            return new int[]{port, port};
        }

        PortRangeComplexType xml = activeExplorerConfig.getPiServicePortRange();
        if (xml != null) {
            log.debug("Using PiServicePortRange from Explorer configuration file.");
            return new int[]{xml.getStart(), xml.getEnd()};
        }
        return null;
    }

    /**
     * Union of the time series groups of both triggering sets; on a data store error, triggering
     * by groups is disabled with an empty set.
     */
    private Set<TimeSeriesGroup> initSystemTimeTriggeringTimeSeriesGroups() {
        try {
            FewsTimeSeriesHeaders headers1
                = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(triggeringExternalForecastTimeSeries);
            FewsTimeSeriesHeaders headers2
                = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(triggeringSimulatedForecastTimeSeries);
            Set<TimeSeriesGroup> set = headers1.getTimeSeriesGroups();
            //noinspection unchecked
            set.addAll(headers2.getTimeSeriesGroups());
            return set;
        } catch (DataStoreException e) {
            log.error("System time will be not with forecast time: " + e.getMessage(), e);
            return new HashSet<>();
        }
    }

    boolean systemTimeToLastForecastTimeEnabled() {
        return triggeringExternalForecastTimeSeries != null || triggeringSimulatedForecastTimeSeries != null;
    }

    Set<TimeSeriesGroup> getSystemTimeToLastForecastTimeTimeSeriesGroups() {
        return systemTimeToLastForecastTimeTimeSeriesGroups;
    }

    /**
     * Updates system time to the last forecast time of the triggering forecast time series when
     * the currentSystemTime is earlier.
     */
    void detectUpdateSystemTimeToLastForecastTimeRequired() {
        assert !ThreadUtils.isEventDispatchThread();
        if (allowSystemTimePausing && systemTimePaused) return;
        if (triggeringExternalForecastTimeSeries == null && triggeringSimulatedForecastTimeSeries == null) return;
        try {
            if (systemTimeTriggerTimeSeriesView == null) {
                systemTimeTriggerTimeSeriesView = createTimeSeriesView();
                systemTimeToLastForecastTimeTimeSeriesGroups.addAll(initSystemTimeTriggeringTimeSeriesGroups());
            }

            FewsTimeSeriesHeaders headers
                = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(triggeringExternalForecastTimeSeries);
            headers.add(systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(triggeringSimulatedForecastTimeSeries));

            long latestForecastTime = headers.getLatestForecastTime();
            // Long.MIN_VALUE means no forecast exists yet.
            if (latestForecastTime == Long.MIN_VALUE) return;
            if (currentSystemTime >= latestForecastTime) return;
            if (latestForecastTime <= latestTriggeredSystemTime) return;

            latestTriggeredSystemTime = latestForecastTime;
            currentSystemTime = latestTriggeredSystemTime;
            log.info("***  SYSTEM TIME UPDATED with last forecast time "
                     + dateFormat.format(latestTriggeredSystemTime) + " of the triggering forecast ***");

        } catch (Exception e) {
            log.error("System time cannot be update with forecast time:" + e.getMessage(), e);
        }
    }

    /**
     * Shows the coordinates of a geodatum point in the status bar
     */
    public void setCoordinatesInStatusBar(GeoPoint geoPoint) {
        fewsExplorer.setCoordinatesInStatusBar(geoPoint);
    }

    @Override
    public boolean isShowLocationsOutsideVisibilityPeriod() {
        return activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod();
    }

    @Override
    public boolean stopEditingInAllPanels() {
        // Asks each display that supports it to stop editing; the first refusal stops the loop and
        // returns false.
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null) return true;
        List<Component> allDisplays = getAllDisplays();
        for (int n = 0; n < allDisplays.size(); n++) {
            if (allDisplays.get(n) instanceof StopEditingConsumer) {
                if (!((StopEditingConsumer) allDisplays.get(n)).stopEditing()) return false;
            }
        }
        return true;
    }
    
    @Override
    public void hideDataViewer(){
    	if (fewsExplorer != null) 
    		fewsExplorer.hideDataViewer();
    }
    
    @Override
    public void showDataViewer(){
    	if (fewsExplorer != null) 
    		fewsExplorer.showDataViewer();
    }
    
    @Override
    public void hideOpenToolWindows(){
    	if (fewsExplorer != null) 
    		fewsExplorer.hideToolWindows();
    }
    
    @Override
    public void showHiddenToolWindows(){
    	if (fewsExplorer != null) 
    		fewsExplorer.showToolWindows();
    }

    @Override
    public boolean isArchiveConnected() {
        if (fewsExplorer != null)
            return fewsExplorer.isArchiveConnected();
        return false;
    }

    @Override
    public String getArchiveVersion() {
        return fewsExplorer.getArchiveVersion();
    }

    /**
     * Status bar states built once when the enum is initialized: a null text means the product
     * abbreviation is shown, tooltips come from language resources, and colors are captured from
     * the predefined colors at that moment, so later color scheme changes do not alter them.
     */
    public enum StatusBarState {
        STAND_ALONE("Stand alone", "FewsExplorer.StandAlone", null),
        ROLLING_BARREL(Application.getLanguage().getString("FewsExplorer.RollingBarrel"), "FewsExplorer.RollingBarrel", PredefinedColor.STATUS_BAR_ROLLING_BARREL.getColor()),
        CONNECTING("Connecting", "FewsExplorer.Connecting", PredefinedColor.STATUS_BAR_CONNECTING.getColor()),
        SYNCHRONISING(null, "FewsExplorer.Synchronizing", PredefinedColor.STATUS_BAR_SYNCHRONISING.getColor()),
        LOGGED_ON(null, "FewsExplorer.LoggedOn", PredefinedColor.STATUS_BAR_LOGGED_ON.getColor()),
        INDEXING(Application.getLanguage().getString("FewsExplorer.Indexing"), "FewsExplorer.Indexing", PredefinedColor.STATUS_BAR_INDEXING_BACKGROUND.getColor()),
        FAILOVER(null, "FewsExplorer.Failover", PredefinedColor.STATUS_BAR_FAILOVER.getColor()),
        DOWN(null, "FewsExplorer.Down", PredefinedColor.STATUS_BAR_DOWN.getColor());

        private final String text;
        private final String toolTip;
        private final Color color;

        StatusBarState(String text, String toolTipResourceKey, Color color) {
            this.text = text;
            this.toolTip = Application.getLanguage().getString(toolTipResourceKey);
            this.color = color;
        }

        public String getText(String productAbbr) {
            return text == null ? productAbbr : text;
        }

        /**
         * @param productAbbr null for default label
         */
        public String getToolTip(String productAbbr) {
            return productAbbr == null ? toolTip : productAbbr + ": " + toolTip;
        }

        public Color getColor() {
            return color;
        }
    }

}
