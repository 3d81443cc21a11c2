/*
 * Runs the explorer GUI's background environment: it loads the explorer configuration, sets time
 * zone, date formats, colour scheme and display scaling, and keeps the system time, the
 * unacknowledged log level, the notification queue and the status bar state up to date for the
 * GUI. The constructor does its work in a fixed order: configuration checks, then reinit, then
 * task dispatchers, rolling barrel, session tables and services, and only then the refresh,
 * compaction, session, deleted-rows and (for OC clients only) MC-status threads. Those threads
 * share state with the event dispatch thread through volatile fields and atomic flags such as
 * rescanAll, logMessageDirty and waterCoachCurrentRunsDirty. The frame is attached later through
 * setFewsExplorer, so most GUI-facing methods tolerate a null frame. exit runs the shutdown on a
 * separate thread guarded by a 30-second watchdog, and dispose stops every thread started here.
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
import java.text.SimpleDateFormat;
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
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.EventCodeHelper;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.FewsColorScheme;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.InteractiveTimeSeriesExporter;
import nl.ixvodex.fews.gui.plugin.consumers.StopEditingConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.jdbc.FewsJdbcServer;
import nl.ixvodex.fews.system.AheadClassLoader;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.JavaClassArchiveDumper;
import nl.ixvodex.fews.system.TooManyOCsProtector;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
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
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.IndexFilesSnapshots;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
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
import nl.ixvodex.fews.system.data.tables.ConfigRevisionSetsTable;
import nl.ixvodex.fews.system.data.tables.ConfigTablesStorage;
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
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.DownloadQueue;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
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
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReplaceColorFilter;
import nl.ixvodex.util.StringArrayUtils;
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
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.exolab.castor.xml.ValidationException;
import org.mortbay.thread.BoundedThreadPool;

public class FewsExplorerEnvironment implements FewsEnvironment {

    /**
     * Weak keys are the processed icons handed out by iconAdapter and values are their unprocessed
     * sources, so updateIconLineColors can redraw every icon still in use from its source; an
     * entry drops out once its processed icon is no longer referenced. All access synchronizes on
     * the map itself.
     */
    private static final WeakHashMap<ImageIcon, ImageIcon> PROCESSED_ICONS = new WeakHashMap<ImageIcon, ImageIcon>();
    private static final Logger log = LogManager.getLogger();
    /**
     * The three status bar formats stay null until reinit calls initStatusBarDateTimeFormats,
     * which needs dateFormat and timeStep to be set first.
     */
    private FastDateFormat statusBarLocalDateFormat = null;
    private FastDateFormat statusBarGmtDateFormat = null;
    private FastDateFormat statusBarSystemTimeDateFormat = null;
    private String globalDatumName;
    private String systemUnitsLabel;
    private String displayUnitsLabel;
    /**
     * Set by reinit from the explorer units setting (true for USER units) and can later be toggled
     * through setDisplayUnitsUsed until the next reinit.
     */
    private boolean displayUnitsUsed;
    private final ClientType clientType;
    /**
     * May be null; every use is null-checked, and a null synchronizer means no initial synch to
     * wait for and no deleted-rows processing.
     */
    private final Synchronizer synchronizer;
    private Displays dockingDisplays = null;
    /**
     * Set to true at the end of each reinit and to false by dispose.
     */
    private boolean alive = true;
    private Thread startPiServiceThread = null;
    private boolean waterCoachMode = false;
    /**
     * Starts true so the first makeWaterCoachForecastsCurrent call does its work; set again on
     * every system time change so the set of current runs is rebuilt.
     */
    private final AtomicBoolean waterCoachCurrentRunsDirty = new AtomicBoolean(true);
    /**
     * Selection approved on the previous pass, so runs that were already current are not approved
     * twice.
     */
    private TaskRunDescriptorSelection waterCoachCurrentRuns = null;
    /**
     * Zero means no VJDBC server is running; it is set once by startVJDBCServer, and because the
     * field is static it keeps its value for a later environment in the same JVM, which therefore
     * does not start a second server.
     */
    private static volatile int vjdbcPort = 0;
    private ProgressMonitorPlus shutDownProgressMonitor = null;
    private TimeZone[] selectableTimeZones = null;
    private TimeZone initialTimeZone = null;
    /**
     * Filled from the document viewer config keyed by host name; getHostCredentials falls back to
     * the entry under the null key when a host has none of its own.
     */
    private final Map<String, HostCredentials> hostCredentialsMap = new HashMap<String, HostCredentials>();
    private String documentViewerProxyHost = null;
    private String documentViewerProxyPort = null;
    private final MasterControllersTable masterControllersTable;
    private final FssGroupsTable fssGroupsTable;
    private final ForecastingShellsTable forecastingShellsTable;
    private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
    /**
     * Written every 15 seconds by refreshMcStatusRunnable and read by determineStatusBarState: 0
     * means normal, 1 means the MC is unknown or not alive (DOWN) and 2 means failover (FAILOVER).
     */
    private volatile int statusFromMcAvailabilities = 0;
    /**
     * Holds the first icon seen for each UIManager key, so every rescale starts from the unscaled
     * look-and-feel icon; without it, repeated reinit calls would scale an already scaled icon
     * again.
     */
    private final Map<Object, Icon> originalUIResourceIcons = new HashMap<Object, Icon>();
    /**
     * Set by the refresh thread once the synchronizer has finished its initial synch and emptied
     * its task run queue; until then processDeletedRows does nothing.
     */
    private boolean initialSynchCompleted = false;

    private SystemConfigPermissionsProvider systemConfigPermissionsProvider;

    /**
     * Created in the constructor but started only after reinit, because its task reads
     * activeExplorerConfig and currentSystemTime when it runs.
     */
    private final Thread loadDisplayGroupsThread;

    /**
     * Re-filters each live processed icon in place from its stored source, so components that
     * already hold the icon show the new icon line colour without getting a new icon object;
     * applyColorScheme calls it after applying the scheme.
     */
    private static void updateIconLineColors() {
        synchronized (PROCESSED_ICONS) {
            for (Map.Entry<ImageIcon, ImageIcon> entry : PROCESSED_ICONS.entrySet())
                entry.getKey().setImage(processIcon(entry.getValue()).getImage());
        }
    }

    /**
     * Installed into IconUtils by reinit; every icon the GUI loads passes through here and is
     * recorded as processed-to-source so it can be redrawn after a colour scheme change.
     */
    private final Function<ImageIcon, ImageIcon> iconAdapter = icon -> {
        ImageIcon processed = processIcon(icon);
        synchronized (PROCESSED_ICONS) {
            CollectionUtils.replace(PROCESSED_ICONS, processed, icon);
        }
        return processed;
    };

    /**
     * Recolours and scales a copy of an icon; the result is always a new buffered icon, never the
     * argument itself.
     */
    private static ImageIcon processIcon(ImageIcon icon) {
        ImageIcon result = icon;
        // Recolouring happens only when the configured icon line colour differs from its default;
        // pixels of the two fixed colour values are replaced with the configured colour.
        if (PredefinedColor.ICON_LINE.getColor() != PredefinedColor.ICON_LINE.getDefaultColor()) {
            int rgb = PredefinedColor.ICON_LINE.getColor().getRGB();
            result = IconUtils.applyImageFilter(result, new ReplaceColorFilter(0xFF000000, rgb));
            result = IconUtils.applyImageFilter(result, new ReplaceColorFilter(0xFF030303, rgb));
        }
        // Scaling is skipped at exactly 100 percent; at 125, for example, the icon is scaled to
        // 125 percent of its size.
        if (SwingUtils.getDisplayScalingPercentage() != 100)
            result = IconUtils.getScaledInstance(result, SwingUtils.getDisplayScalingPercentage());
        return IconUtils.toBufferedImageIcon(result);
    }

    @Override
    public HostCredentials getHostCredentials(String message) {
        // Scans the space-separated words of the message for the first one starting with "http"
        // and returns the credentials for that URL's host, or null when there is no such word or
        // no credentials apply.
        for (String token : message.split(" ")) {
            if (token.startsWith("http")) {
                try {
                    String host = new URL(token).getHost();
                    // A host without its own entry falls back to the entry stored under the null
                    // key, if there is one.
                    final HostCredentials credentials = hostCredentialsMap.containsKey(host)
                            ? hostCredentialsMap.get(host)
                            : hostCredentialsMap.get(null);
                    // Stops at the first http word, so later URLs in the same message are never
                    // tried when the first one has no credentials.
                    if (credentials == null)
                        break;
                    // The stored credentials object itself is updated, so it carries the URL of
                    // the most recent lookup for that host.
                    credentials.setUrl(token);
                    return credentials;
                } catch (MalformedURLException e) {
                    // A word that starts with "http" but is not a valid URL raises an unchecked
                    // exception instead of being skipped.
                    throw new RuntimeException(e);
                }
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

    private final FewsSessionsTableOC fewsSessionsTable;
    /**
     * Long.MIN_VALUE means the user has never postponed a restart; Long.MAX_VALUE blocks config
     * checks while the restart dialog is open; any other value is the time the dialog closed, and
     * config refreshes are suppressed for 30 minutes after it.
     */
    private volatile long newRootConfigSuspendedByUserTime = Long.MIN_VALUE;
    /**
     * True only while unzipIndexFiles runs against a remote data source; determineStatusBarState
     * then reports CONNECTING.
     */
    private volatile boolean waitingForFss = false;

    /**
     * Set by the synchronizer's channel listener once the ModuleInstanceRuns channel has finished;
     * the refresh loop then registers the current task runs with the synchronizer queue exactly
     * once, guarded by currentTaskRunsAddedToQueue.
     */
    private volatile boolean moduleRunDescriptorsSynchronized = false;
    private boolean currentTaskRunsAddedToQueue = false;
    /**
     * NONE until updateSessionThread registers a session; the heartbeat replaces it when the
     * database no longer accepts updates for the old one.
     */
    private volatile SystemActivityDescriptor session = SystemActivityDescriptor.NONE;
    private final FewsExplorerSelection explorerSelection = null;
    private final FewsExplorerClipBoard fewsExplorerClipBoard;
    /**
     * Most severe unacknowledged level seen so far, where INFO means nothing is pending; written
     * by the appender on any logging thread and by searchUnacknLogMessage, and reset by
     * clearLastPopupEntry.
     */
    private Level unacknLogLevel = Level.INFO;
    private LogEntry unacknManualLogEntry = null;
    private boolean notificationAllManualEvents = false;
    /**
     * Built by reinit from the log event and forecaster notes settings; an empty array together
     * with notificationAllManualEvents false turns notification searching off.
     */
    private String[] notificationEventCodes = null;
    /**
     * Records when each notified log entry key was first seen so the overlapping search windows do
     * not queue the same entry twice; keys older than two minutes are pruned.
     */
    private final Map<LogEntry.Key, Long> lastMinuteNotificationLogEventIds = new HashMap<LogEntry.Key, Long>();
    /**
     * Filled on the refresh thread and drained elsewhere through getNotificationLogEventsQueue, so
     * it is a concurrent queue.
     */
    private final ConcurrentLinkedQueue<LogEntry> notificationLogEventsQueue = new ConcurrentLinkedQueue<LogEntry>();
    private boolean acknowledgeManualMessages = false;

    /**
     * Sixty seconds normally and three seconds in water coach mode; the notification search window
     * is this value plus one minute.
     */
    private long searchLogMessageInterval = 60 * 1000L;
    /**
     * Raised by the appender, acknowledgeAll and refreshUnacknowledgedLogLevel to tell the refresh
     * loop to query the log table again.
     */
    private final AtomicBoolean logMessageDirty = new AtomicBoolean();

    private SegmentSelection segmentSelection = SegmentSelection.NONE;
    private final ExtendedDataSource dataSource;

    private final DataStore dataStore;
    private final ExplorerRollingBarrel rollingBarrel;
    private final DeletedRowsProcessor deletedRowsProcessor;
    private final JavaClassArchiveDumper javaClassArchiveDumper;

    /**
     * Request flag consumed by the compaction thread; set by validateAndCompactIndices and by
     * water coach reinitialization on an embedded store.
     */
    private final AtomicBoolean manualValidateAndCompactIndicesStarted = new AtomicBoolean(false);
    /**
     * Asks the next runs refresh in the refresh loop to rescan everything; raised when initial
     * deleted-row detection fails or when a compaction does not compact.
     */
    private final AtomicBoolean rescanAll = new AtomicBoolean(false);
    private ExplorerDataStoreRepairCompactAndDefrag datastoreRepairAndDefrag = null;

    /**
     * Replaced on the event dispatch thread by reInitializeGui and read by the background threads,
     * hence volatile.
     */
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
    /**
     * Two days in milliseconds (2 × 24 × 3600 × 1000 = 172,800,000) unless the status bar config
     * gives a log message search period.
     */
    private long logMessageSearchPeriod = 2 * 24 * 3600 * 1000L;
    private FastDateFormat dateFormat = null;
    private TimeZone defaultTimeZone = null;
    private TimeStep timeStep = null;
    /**
     * True once a fixed T0 from the global properties or user settings was parsed; it switches
     * automatic system time adjusting off.
     */
    private boolean t0set = false;
    /**
     * Starts at the virtual current time floored to the whole hour, for example 10:37 becomes
     * 10:00.
     */
    private volatile long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(VirtualTime.currentTimeMillis());

    private FewsExplorer fewsExplorer = null;

    private boolean adjustSystemTimeAutomatically = false;
    private boolean allowSystemTimePausing = false;
    private volatile boolean systemTimePaused = false;
    private boolean showSystemTimePausedDialog = true;

    /**
     * Handed from taskRunCompletedListener to the one-second Swing timer, which runs on the event
     * dispatch thread and clears the field once it has read it.
     */
    private TaskRunDescriptor autoSetSystemTimeTaskRunDescriptor = null;
    private TimeSeriesSets triggeringExternalForecastTimeSeries = null;
    private TimeSeriesSets triggeringSimulatedForecastTimeSeries = null;
    private final Set<TimeSeriesGroup> systemTimeToLastForecastTimeTimeSeriesGroups = new HashSet<TimeSeriesGroup>();
    private TimeSeriesView systemTimeTriggerTimeSeriesView = null;
    /**
     * Highest system time set from a triggering forecast; needsSystemTimeAdjusting and
     * detectUpdateSystemTimeToLastForecastTimeRequired use it so the clock never pulls a
     * forecast-driven time back; water coach mode resets it to Long.MIN_VALUE.
     */
    private long latestTriggeredSystemTime;

    /**
     * Each thread is created with the instance, started in the constructor (the MC-status thread
     * only for OC clients) and stopped by dispose.
     */
    private final Thread refreshDataStoreThread = new Thread(this::refreshDataStoreRunnable, "_RefreshDataStore");
    private final Thread processDeletedRowsThread = new Thread(this::processDeletedRows, "_ProcessDeletedRows");
    private final Thread compactCacheAndIndexFilesThread = new Thread(this::detectDeletedAndCompactCacheAndIndexFilesRunnable, "_CompactCacheAndIndexFiles");
    private final Thread updateSessionThread = new Thread(this::updateSessionRunnable, "_UpdateSession");
    private final Thread refreshMCStatusThread = new Thread(this::refreshMcStatusRunnable, "_RefreshMCStatus");

    /**
     * Listens to every log event so that a new, more severe unacknowledged message raises the
     * alert level at once, without waiting for the next table search.
     */
    private final Appender acknowledgeLogAppender = new AbstractAppender("acknowledgeLogAppender", null, null) {

        @Override
        public void append(LogEvent loggingEvent) {
            // Every event marks the log state dirty so the refresh loop queries the table again,
            // even when the event does not change the level here.
            logMessageDirty.set(true);
            // In log4j2 a smaller intLevel is more severe, so only events strictly more severe
            // than the current level continue; with INFO (400) current, a WARN (300) passes and a
            // later WARN returns here.
            if (loggingEvent.getLevel().intLevel() >= unacknLogLevel.intLevel()) return;
            String eventCode = geMessageEventCode(loggingEvent);
            // Events that have no event code never change the unacknowledged level.
            if (eventCode == null) return;

            int syncLevel = Log4jToLogEntryConverter.getSyncLevel(eventCode);
            // Sync level 5 events are left to the manual-message acknowledgement when that is
            // configured, and on an OC client only sync level 5 events raise the level.
            if (acknowledgeManualMessages && syncLevel == 5) return;
            if (clientType == ClientType.OC && syncLevel != 5) return;
            unacknLogLevel = loggingEvent.getLevel();
        }
    };

    /**
     * Performs the initial data store load and then polls every five seconds for external database
     * changes, config changes and log messages; any exception ends the thread after logging.
     */
    private void refreshDataStoreRunnable() {
        assert Thread.currentThread() == refreshDataStoreThread;
        try {
            // The status snapshot modification time is read only for a remote local store with the
            // snapshot option on; otherwise Long.MIN_VALUE stands for none.
            boolean statusSnapshotUsed = activeExplorerConfig.getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1;
            long snapshotModificationTime = !dataSource.getLocal().isEmbedded() && statusSnapshotUsed
                    ? TimeSeriesStatusSnapshotUtils.getSnapShotModificationTime(dataSource, session.getMcId())
                    : Long.MIN_VALUE;
            refreshDataStoreThread.setName("_InitialRefreshDataStore");
            // Captured before the initial load; initialSynchCompleted gets this value once the
            // initial imports are done.
            boolean initialSynchFinished = synchronizer == null || synchronizer.isInitialSynchFinished();
            // The status bar shows CONNECTING only while a remote source waits for index files,
            // and the finally block clears the flag even when unzipping fails.
            waitingForFss = !dataSource.isEmbedded();
            boolean indexFilesUnzipped;
            try {
                indexFilesUnzipped = unzipIndexFiles();
            } finally {
                waitingForFss = false;
            }
            // When the first refresh fails on a remote source, the index files are unzipped again
            // and the refresh retried once; a second failure ends the thread, while on an embedded
            // source the failure is dropped.
            try {
                dataStore.getRuns().refresh(false);
            } catch (Exception e) {
                if (!dataSource.isEmbedded()) {
                    indexFilesUnzipped = unzipIndexFiles();
                    dataStore.getRuns().refresh(false);
                }
            }
            // When no snapshot could be used, the index built locally is offered as the new
            // snapshot.
            if (!indexFilesUnzipped) uploadIndexFiles();

            // Local copy so the three imports use the same region config even if reInitializeGui
            // replaces the field meanwhile.
            RegionConfig regionConfig = this.regionConfig;
            dataStore.getRegionConfigRatingCurveImport().run(regionConfig);
            dataStore.getRegionConfigLookupTablesImport().run(regionConfig);
            dataStore.getRegionConfigHistoricalEventImport().run(regionConfig);
            initialSynchCompleted = initialSynchFinished;
            makeWaterCoachForecastsCurrent();
            // Asking about uncommitted modifiers shows a dialog, so it is posted to the event
            // dispatch thread.
            EventQueue.invokeLater(() -> askToKeepUncommittedModifierChanges(true));
            FewsGuiUtil.checkNumberOfTimeSeriesBlobs(dataStore, activeExplorerConfig);
            // Baseline for the loop, which searches log messages again only when this table
            // modification time changes.
            long logEntriesModificationTime = dataSource.getLocal().getTableModificationTime("LogEntries");
            searchUnacknLogMessage();
            searchNotificationLogMessages();
            if (clientType == ClientType.SA) {
                // Stand-alone clients check once after loading that no time series has more than
                // one threshold value set.
                regionConfig.getThresholdValueSets().validateSingleThresholdValueSetPerTimeSeries(dataStore.createTimeSeriesView(regionConfig, currentSystemTime));
            }
            // External changes are possible when the source is remote, or when a stand-alone
            // client serves its embedded database to others through a started VJDBC server.
            boolean externalChangesPossible = !dataSource.isEmbedded() || (clientType == ClientType.SA && vjdbcPort != 0);
            // When detecting deleted activities fails, the next loop pass rescans all runs.
            if (!dataStore.getRuns().getSystemActivityDescriptors().detectDeleted(false, !externalChangesPossible)) {
                rescanAll.getAndSet(true);
            }
            refreshDataStoreThread.setName("_RefreshDataStore");
            long lastSnapshotCheckTime = System.currentTimeMillis();
            long lastLogMessageSearchTime = System.currentTimeMillis();
            while (true) {
                ThreadUtils.sleep(5000L);
                // The whole pass is skipped while a repair and defrag runs.
                if (datastoreRepairAndDefrag != null && datastoreRepairAndDefrag.isRunning()) continue;
                boolean externalChanges = !dataSource.isEmbedded() || (clientType == ClientType.SA && vjdbcPort != 0);
                long startTime = System.currentTimeMillis();
                boolean synchFinished = synchronizer == null || synchronizer.isInitialSynchFinished();
                // Pausing the system time also pauses external change detection, but only after
                // the initial synch has finished.
                boolean paused = systemTimePaused && synchFinished;
                if (externalChanges && !paused) {
                    // Table modification times are refreshed first so the runs refresh sees
                    // current values; the rescan request is consumed here.
                    dataSource.getLocal().refreshTableModificationTimesNow();
                    dataStore.getRuns().refresh(rescanAll.getAndSet(false));
                    if (log.isDebugEnabled())
                        log.debug("Detecting external changes in central database took " + TimeSpan.formatTimeSpan(System.currentTimeMillis() - startTime, new ArrayList<>()));
                }
                refreshConfigFromDatabase();
                // Runs once after the module run channel finished: a listener queues every run
                // that later becomes current, and the runs already current are queued now.
                if (moduleRunDescriptorsSynchronized && !currentTaskRunsAddedToQueue && synchronizer != null) {
                    currentTaskRunsAddedToQueue = true;
                    dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this,
                            descriptors -> ObjectArrayUtils.forEach((ModuleRunDescriptor[]) descriptors, descriptor -> queueTaskRun((ModuleRunDescriptor) descriptor)));
                    dataStore.getRuns().getModuleRunDescriptors().getCurrents().forEachNonTemporaryCurrent(descriptor -> queueTaskRun((ModuleRunDescriptor) descriptor));
                }
                // The initial synch counts as complete once the synchronizer is done and its task
                // run queue is empty, or straight away without a synchronizer.
                if (synchFinished && (synchronizer == null || synchronizer.isTaskRunQueueEmpty())) initialSynchCompleted = true;
                // The status snapshot is checked at most once a minute, and time series infos are
                // marked dirty only when its modification time changed.
                if (externalChanges && fewsExplorer != null && statusSnapshotUsed && System.currentTimeMillis() - lastSnapshotCheckTime > 60000L) {
                    lastSnapshotCheckTime = System.currentTimeMillis();
                    long modificationTime = TimeSeriesStatusSnapshotUtils.getSnapShotModificationTime(dataSource, session.getMcId());
                    if (modificationTime != snapshotModificationTime) fewsExplorer.markTimeSeriesInfosDirty();
                    snapshotModificationTime = modificationTime;
                }
                long newLogEntriesModificationTime = dataSource.getLocal().getTableModificationTime("LogEntries");
                // The dirty flag is cleared on every pass; a search runs only when the log table
                // modification time changed and either the flag was set or, with external changes
                // possible, more than the search interval has passed since the last search.
                if (!logMessageDirty.getAndSet(false)
                        && (!externalChanges || Math.abs(startTime - lastLogMessageSearchTime) <= searchLogMessageInterval)
                        || logEntriesModificationTime == newLogEntriesModificationTime) continue;
                searchUnacknLogMessage();
                searchNotificationLogMessages();
                lastLogMessageSearchTime = System.currentTimeMillis();
                logEntriesModificationTime = newLogEntriesModificationTime;
            }
        } catch (Exception e) {
            log.error("Datastore refresh stopped, restart FEWS\n" + e.getMessage(), e);
        }
    }

    /**
     * Passes the task run id of the given module run to the synchronizer queue.
     */
    private void queueTaskRun(ModuleRunDescriptor descriptor) {
        synchronizer.queueTaskRun(descriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getTaskRunId());
    }

    /**
     * Only the process that wins tryStartCreateSnapshot creates the snapshot; it runs on a helper
     * thread while this thread waits and calls the callback as a heartbeat that also checks the
     * data source for maintenance mode.
     */
    private void uploadIndexFiles() throws Exception {
        if (!dataStore.getRuns().getIndexFilesSnapshots().tryStartCreateSnapshot()) return;
        ThreadUtils.runInNewThreadAndWait("zip index files", () -> dataStore.getRuns().getIndexFilesSnapshots().createSnapshot(), time -> {
            FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
            dataStore.getRuns().getIndexFilesSnapshots().doCreateSnapshotHeartbeat();
        });
    }

    /**
     * Returns true when usable index files are in place from a snapshot and false when the caller
     * must build them locally; a remote source may block here until a suitable snapshot exists.
     */
    private boolean unzipIndexFiles() throws Exception {
        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        if (!dataSource.isEmbedded()) {
            // A remote source first waits, checking every second, until no full rebuild is
            // requested, and logs the wait only once.
            int waitCount = 0;
            while (indexFilesSnapshots.isFullRebuildRequested()) {
                if (waitCount == 0) log.info("Wait for any FSS to rebuild index files after request in AI");
                ThreadUtils.sleep(1000L);
                waitCount++;
            }
        }
        // An already unzipped snapshot that still validates is used as it is.
        if (indexFilesSnapshots.validateUnzippedSnapshot()) return true;
        // For a remote local store reached without VJDBC, only snapshots younger than two days
        // count; in other setups any snapshot after the year-2000 constant does; for example, at
        // noon on day 10 the first cutoff is noon on day 8.
        boolean vjdbc = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
        long minimumSnapshotTime = !dataSource.getLocal().isEmbedded() && !vjdbc
                ? System.currentTimeMillis() - 2 * 24 * 3600 * 1000L
                : DateUtils.YEAR2000;
        // A failing unzip is rethrown for a remote local store, while an embedded store logs it
        // and falls back to a local rebuild.
        if (indexFilesSnapshots.getCompatibleSnapshotCreationTime() > minimumSnapshotTime) {
            try {
                indexFilesSnapshots.unzipSnapshot();
                return true;
            } catch (Exception e) {
                if (!dataSource.getLocal().isEmbedded()) throw e;
                log.debug(e.getMessage(), e);
            }
        }
        // Stale local index files are removed before building or waiting.
        indexFilesSnapshots.deleteLocalIndexFiles();
        // An embedded local store builds its own index, signalled by returning false.
        if (dataSource.getLocal().isEmbedded()) return false;
        // Waits in ten-second steps until any recent snapshot exists, even one made by a different
        // build.
        if (indexFilesSnapshots.getLastSnapshotCreationTimeIncludingIncompatible() < minimumSnapshotTime) {
            log.error("No index files available in central database, all forecasting shells are down");
            log.info("Waiting for FSS to become alive");
            while (indexFilesSnapshots.getLastSnapshotCreationTimeIncludingIncompatible() < minimumSnapshotTime) {
                ThreadUtils.sleep(10000L);
            }
        }
        // Without a recent snapshot from the same build the user may choose a one-time local build
        // and upload, which returns false; otherwise this waits until a compatible snapshot
        // appears.
        if (indexFilesSnapshots.getCompatibleSnapshotCreationTime() < minimumSnapshotTime) {
            AtomicBoolean buildLocally = new AtomicBoolean(false);
            EventQueue.invokeAndWait(() -> {
                if (JOptionPane.showConfirmDialog(null,
                        String.format("No FSS alive that runs the same build as this OC (%d)\nDo you want this OC to build and upload the index files as fallback once?",
                                App.getManifest().getBuildNumber()), "Index Files", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    buildLocally.set(true);
            });
            if (buildLocally.get()) return false;
            log.warn(String.format("Waiting for FSS to become alive that runs the same build as this OC (%d)", App.getManifest().getBuildNumber()));
            while (indexFilesSnapshots.getCompatibleSnapshotCreationTime() < minimumSnapshotTime) {
                ThreadUtils.sleep(10000L);
            }
        }
        indexFilesSnapshots.unzipSnapshot();
        return true;
    }

    /**
     * Every second after the initial runs refresh, it either compacts the index files when needed
     * or requested, or runs a quick detection of deleted task runs and modifiers; an exception
     * ends the thread.
     */
    private void detectDeletedAndCompactCacheAndIndexFilesRunnable() {
        try {
            dataStore.getRuns().waitForInitialRefresh();
            int lastRollingBarrelRunCount = -1;
            long lastDetectDeletedTime = DateUtils.YEAR2000;
            while (true) {
                ThreadUtils.sleep(1000L);
                // Nothing runs during a repair and defrag or while a local task runs, and the
                // manual request stays pending for a later pass.
                if (datastoreRepairAndDefrag != null && datastoreRepairAndDefrag.isRunning() || isLocalTaskRunning()) continue;
                int rollingBarrelRunCount = rollingBarrel == null ? 0 : rollingBarrel.getRunCount();
                // Only the local database is considered when the source is embedded and no
                // stand-alone VJDBC server can bring in external writes.
                boolean localOnly = dataSource.isEmbedded() && (clientType != ClientType.SA || vjdbcPort == 0);
                long currentTime = System.currentTimeMillis();
                boolean manuallyStarted = manualValidateAndCompactIndicesStarted.getAndSet(false);
                boolean compactRequired = dataStore.getRuns().isCompactIndexFilesRequired() || manuallyStarted;
                // A remote local store compacts directly, without creating a snapshot.
                if (!dataSource.getLocal().isEmbedded() && compactRequired) {
                    dataStore.getRuns().compactIndexFiles(manuallyStarted, localOnly);
                    continue;
                }
                // An embedded store compacts on a helper thread with a snapshot heartbeat, uploads
                // a new snapshot when compaction happened and otherwise asks for a full rescan.
                if (dataSource.getLocal().isEmbedded() && compactRequired) {
                    dataStore.getRuns().getIndexFilesSnapshots().tryStartCreateSnapshot();
                    ThreadUtils.runInNewThreadAndWait("compact and save index files", () -> {
                        if (!manuallyStarted)
                            log.info("Time series index file size has increased with 25% since last compact (with a minimum of 2MB)");
                        boolean compacted = dataStore.getRuns().compactIndexFiles(manuallyStarted, localOnly);
                        if (compacted) dataStore.getRuns().getIndexFilesSnapshots().createSnapshot();
                        if (!compacted) rescanAll.set(true);
                    }, time -> dataStore.getRuns().getIndexFilesSnapshots().doCreateSnapshotHeartbeat());
                    // The compaction also counts as a deleted-row pass, so the quick detection
                    // waits for its next trigger.
                    lastDetectDeletedTime = currentTime;
                    continue;
                }
                if (isQuickDetectDeletedRequired(lastDetectDeletedTime, lastRollingBarrelRunCount, currentTime, rollingBarrelRunCount)) {
                    dataStore.getRuns().getTaskRunDescriptors().detectDeleted(false, false, localOnly);
                    dataStore.getRuns().getModifierDescriptors().detectDeleted(false, localOnly);
                    lastDetectDeletedTime = currentTime;
                    lastRollingBarrelRunCount = rollingBarrelRunCount;
                }
            }
        } catch (Exception e) {
            log.error("Compact index files stopped, restart FEWS\n" + e.getMessage(), e);
        }
    }

    /**
     * For an embedded local store the quick detection runs after each rolling barrel run (the
     * first pass always runs, since the stored count starts at -1); otherwise it runs when more
     * than ten minutes (600,000 ms) have passed.
     */
    private boolean isQuickDetectDeletedRequired(long lastDetectDeletedTime, int lastRollingBarrelRunCount, long currentTime, int rollingBarrelRunCount) {
        if (dataSource.getLocal().isEmbedded()) return lastRollingBarrelRunCount != rollingBarrelRunCount;
        return currentTime - lastDetectDeletedTime > 600000L;
    }

    /**
     * Remembers the last fully or partly successful task run whose workflow asks for automatic
     * system time setting; when several such runs arrive together, the last one in the array wins.
     */
    private void taskRunCompletedListener(TaskRunDescriptor[] taskRunDescriptors) {
        WorkflowDescriptors workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (!taskRunDescriptor.getStatus().isFullyOrPartlySuccessful()) continue;
            String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            if (workflowId == null) continue;
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
            if (workflowDescriptor != null && workflowDescriptor.isAutoSetSystemTime())
                autoSetSystemTimeTaskRunDescriptor = taskRunDescriptor;
        }
    }

    /**
     * Runs every second on the event dispatch thread, takes the pending run once and moves the
     * system time to the start of the period that run wrote.
     */
    private void setSystemTimeActionListener(ActionEvent e) {
        TaskRunDescriptor taskRunDescriptor = autoSetSystemTimeTaskRunDescriptor;
        if (taskRunDescriptor == null) return;
        autoSetSystemTimeTaskRunDescriptor = null;
        Period writtenPeriod = null;
        try {
            writtenPeriod = dataStore.getRuns().getTimeSeriesBlobs().getWrittenPeriod(taskRunDescriptor.getSystemActivityDescriptor());
        } catch (Exception ignored) {
            // system time stays unchanged when the written period is unknown
        }
        // An unknown or empty written period leaves the system time unchanged.
        if (writtenPeriod == null || writtenPeriod.equals(Period.NEVER)) return;
        long startTime = writtenPeriod.getStartTime();
        // A start between time steps is rounded up; with hourly steps, 10:15 becomes 11:00.
        if (!timeStep.isValidTime(startTime)) startTime = timeStep.nextTime(startTime);
        setSystemTime(startTime);
    }

    @Override
    public List<Component> getAllDisplays() {
        // Must run on the event dispatch thread; lists docked displays in the order document,
        // right, left, top, bottom.
        assert (EventQueue.isDispatchThread());
        List<Component> list = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
        list.addAll(dockingDisplays.getDisplays(DockLocation.RIGHT));
        list.addAll(dockingDisplays.getDisplays(DockLocation.LEFT));
        list.addAll(dockingDisplays.getDisplays(DockLocation.TOP));
        list.addAll(dockingDisplays.getDisplays(DockLocation.BOTTOM));
        return list;
    }

    @Override
    public Displays getDockingDisplays() {
        return dockingDisplays;
    }

    public void setDisplays(Displays displays) {
        this.dockingDisplays = displays;
    }

    /**
     * Acknowledges every log entry from one search period ago onwards, then marks the log state
     * dirty so the refresh loop recalculates the alert level.
     */
    void acknowledgeAll() {
        try {
            log.info("Start acknowledging log messages");
            final int acknowledged = new LogEntriesTable(dataSource).acknowledgeAll(new Period(VirtualTime.currentTimeMillis() - logMessageSearchPeriod, Long.MAX_VALUE));
            log.info(acknowledged + " log messages acknowledged for last " + TimeSpan.formatTimeSpan(logMessageSearchPeriod, new ArrayList<>()));
            logMessageDirty.set(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Uses the event code of the log entry attached to the event and derives one from the event
     * only when there is none.
     */
    private static String geMessageEventCode(LogEvent event) {
        LogEntry logEntry = LogEntry.getLogEntry(event);
        return logEntry == null ? EventCodeHelper.getEventCodeForDatabase(event) : logEntry.getEventCode();
    }

    /**
     * Builds the environment and starts its services in a fixed order; anything that reads
     * activeExplorerConfig must come after reinit, and the background threads start only after all
     * tables and dispatchers exist.
     */
    public FewsExplorerEnvironment(String viewType, ClientType clientType, DataStore dataStore, Synchronizer synchronizer) throws Exception {
        Arguments.require.notNullAndNotEmpty(viewType).notNull(clientType).notNull(dataStore);
        // Error dialogs that ask to exit route through the normal exit so shutdown runs as usual.
        ErrorDisplayer.setExitRequestedListener(errorDisplay -> exit());
        // Registered first so log events during startup already count toward the alert level.
        LogUtils.addAppender(acknowledgeLogAppender);
        this.clientType = clientType;
        this.dataSource = dataStore.getDataSource();
        this.synchronizer = synchronizer;
        this.dataStore = dataStore;
        this.displayConfigChangeDetector = new DisplayConfigChangeDetector(dataStore);
        this.regionConfig = displayConfigChangeDetector.getRegionConfig();
        UserSettings.initUserSettings(FewsInstance.getRegionDir(), dataSource);
        loadDisplayGroupsThread = new Thread(
                () -> DisplayGroups.getInstance(
                        dataStore, regionConfig, currentSystemTime, activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod()),
                "_loadDisplayGroups");
        this.fewsExplorerClipBoard = new FewsExplorerClipBoard();
        // The instance's shutdown listener runs the cleanup in shutdownListener.
        FewsInstance.setShutdownListener(instance -> shutdownListener((FewsInstance) instance));
        dataStore.getConfig().addChangeListener(this, config -> dataStore.getConfig().getSystemConfig());
        // An unusable configuration ends the process here, before any thread is started.
        checkConfiguration();
        checkIndexFilesSnapShot();

        // Temporary IFD runs left from an earlier session are deleted together with their
        // temporary log entries.
        Runs runs = dataStore.getRuns();
        TaskRunDescriptorSelection taskRunDescriptors = runs.getTaskRunDescriptors().getTemporaryIfdRuns();
        runs.deleteTemporaryRuns(taskRunDescriptors);
        LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        assert appender != null;
        CollectionUtils.forEach(taskRunDescriptors, (Consumer<TaskRunDescriptor>) descriptor -> appender.deleteTemporary(descriptor.getId()));

        // Loads the explorer configuration, date and time settings, colours and permissions; the
        // steps below read the results.
        reinit();


        loadDisplayGroupsThread.start();
        // Without a T0 from properties or user settings, the system time starts at the current
        // virtual time.
        if (!t0set) setTimeZero();
        latestTriggeredSystemTime = currentSystemTime;

        localTaskDispatcher = new LocalTaskDispatcher(dataStore, FewsInstance.getClientConfigFile());
        // A stand-alone client uses the local dispatcher for every task; other clients dispatch
        // remotely and keep the local one for local runs.
        taskDispatcher = (this.clientType == ClientType.SA) ? localTaskDispatcher : new RemoteTaskDispatcher(dataStore);

        // A rolling barrel exists only for an embedded database with the newer schema; otherwise
        // the field is null and all rolling barrel queries report not running.
        rollingBarrel = dataSource.isEmbedded() && FewsSqlUtils.is201702Database(dataSource) ? new ExplorerRollingBarrel(this, activeExplorerConfig.getRollingBarrelOptions(), localTaskDispatcher) : null;
        deletedRowsProcessor = getDeletedRowsProcessor();

        javaClassArchiveDumper = new JavaClassArchiveDumper(new File(FewsInstance.getRegionDir(), "temp/cache"));

        fewsSessionsTable = new FewsSessionsTableOC(dataSource);

        if (GlobalProperties.get("hideExternalHistoricalAfterSystemTime") != null) {
            log.error("Config.Error: Global property hideExternalHistoricalAfterSystemTime is not supported, this behaviour is controlled by the water coach since 2013.02");
        }

        checkVersion();

        TaskRunDescriptors taskRunDescriptors1 = this.dataStore.getRuns().getTaskRunDescriptors();
        // Only stand-alone clients move the system time automatically after successful runs of
        // workflows that ask for it.
        if (this.clientType == ClientType.SA) {
            taskRunDescriptors1.addCompletedListener(this, this::taskRunCompletedListener);
            this.settingSystemTimeTimer = new Timer(1000, this::setSystemTimeActionListener);
            this.settingSystemTimeTimer.start();
        }

        // The PI service starts only when a port or port range is configured.
        int[] piServicePortRange = getPiServicePortRange();
        if (piServicePortRange != null) startPiService(piServicePortRange[0], piServicePortRange[1], null);

        masterControllersTable = new MasterControllersTable(dataSource);
        fssGroupsTable = new FssGroupsTable(dataSource);
        forecastingShellsTable = new ForecastingShellsTable(dataSource);
        liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(dataSource);

        // Logs memory use every 30 minutes when debug logging is on.
        memoryUsageTimer = new Timer(30 * 60 * 1000, FewsExplorerEnvironment::memoryUsageActionListener);
        memoryUsageTimer.setRepeats(true);
        memoryUsageTimer.start();
        refreshDataStoreThread.start();
        // The priority is lowered only after the thread has started.
        refreshDataStoreThread.setPriority(Thread.NORM_PRIORITY - 2);
        compactCacheAndIndexFilesThread.start();

        updateSessionThread.start();
        processDeletedRowsThread.start();
        if (clientType == ClientType.OC) refreshMCStatusThread.start();

        // With a synchronizer, downloaded task runs are marked and the end of the module run
        // channel enables queueing of current runs.
        if (synchronizer != null) {
            synchronizer.addTaskRunFinishedListener(this, this::markDownloaded);
            synchronizer.addChannelFinishedListener(this, channel -> {
                if (channel.getFilter().getTable().equals("ModuleInstanceRuns"))
                    moduleRunDescriptorsSynchronized = true;
            });
        }

        // The VJDBC server starts only if none runs in this JVM yet, a port range is configured
        // and the data source is not itself reached through VJDBC.
        if (vjdbcPort == 0 && activeExplorerConfig.getVjdbcServicePortRange() != null && !(dataSource instanceof VjdbcExtendedDataSource))
            startVJDBCServer();
        javaClassArchiveDumper.start();
    }

    /**
     * For a remote local store, warns when the last index file upload is older than 30 hours and
     * no upload is in progress; a VJDBC connection shows only the never-uploaded warning.
     */
    private void checkIndexFilesSnapShot() throws Exception {
        if (dataSource.getLocal().isEmbedded()) return;
        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        long lastSnapshotCreationTimestamp = indexFilesSnapshots.getLastSnapshotCreationTimeIncludingIncompatible();
        if (lastSnapshotCreationTimestamp >= System.currentTimeMillis() - 30 * 3600 * 1000L) return;
        if (indexFilesSnapshots.isSnapshotInProgress()) return;
        if (lastSnapshotCreationTimestamp == Long.MIN_VALUE) {
            JOptionPane.showMessageDialog(App.getMainWindow(), "Index files are never uploaded. Every MC should have at least one forecasting shell available");
            return;
        }
        if (dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:")) return;
        JOptionPane.showMessageDialog(App.getMainWindow(), String.format("Index files are uploaded at %s, upload should happen at least once a day. All forecasting shells are down", new Date(lastSnapshotCreationTimestamp)));
    }

    /**
     * Without a synchronizer there is nothing to process, so the result is null; the schema
     * modification time minus one day is passed to the processor.
     */
    private DeletedRowsProcessor getDeletedRowsProcessor() throws SQLException {
        if (synchronizer == null) return null;
        ExtendedDataSource local = dataSource.getLocal();
        final long schemaModificationtime = FewsSqlUtils.getSchemaModificationTime(local) - 24 * 3600 * 1000L;
        return new DeletedRowsProcessor(local, "FewsExplorerEnvironment", FewsInstance.getDeletedRows(), schemaModificationtime, synchronizer::isRollingBarrelSuspendRequired);
    }


    /**
     * Every ten seconds, processes deleted rows unless a local task or rolling barrel is active or
     * the initial synch is not complete; the blob store is flagged as rolling-barrel-running
     * meanwhile.
     */
    private void processDeletedRows() {
        if (deletedRowsProcessor == null) return;
        while (true) {
            ThreadUtils.sleep(10000);
            if (isLocalTaskRunning() || isRollingBarrelRunningOrRunningSoon() || !initialSynchCompleted) continue;
            dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(true);
            try {
                log.debug("Processing deleted rows");
                int deletedRowsProcessed = deletedRowsProcessor.processUnprocessedDeletedRows();
                // The finally block still clears the rolling barrel flag when the loop continues
                // from here.
                if (deletedRowsProcessed == 0) {
                    log.debug("Processed 0 deleted rows");
                    continue;
                }
                log.info("Processed " + deletedRowsProcessed + " deleted rows");
            } catch (Exception e) {
                log.error("Process deleted rows failed with message " + e.getMessage(), e);
            } finally {
                dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(false);
            }
        }
    }


    /**
     * Task run ids that are not known locally are ignored.
     */
    private void markDownloaded(TaskRunId taskRunId) {
        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
        if (taskRunDescriptor == null) return;
        taskRunDescriptor.markDownloaded();
    }

    /**
     * Rejects an inverted port range and starts the service on its own thread; the thread is kept
     * so stopFewsPiService can wait for startup before stopping.
     */
    private void startPiService(int start, int end, String localHost) {
        if (start > end) {
            log.error("PiServicePortRange start > end: " + start + " >  " + end);
            return;
        }
        this.startPiServiceThread = new Thread(() -> startPiServiceRunnable(start, end, localHost), "_StartPiService");
        startPiServiceThread.start();
    }

    /**
     * Thread stop requests are rethrown so the thread can end; any other failure is only logged,
     * and the config change listener is added only after a successful start.
     */
    private void startPiServiceRunnable(int start, int end, String localHost) {
        try {
            FewsPiServiceRunner.run(this, start, end, localHost, false);
            log.info("Started FewsPiServiceImpl on localHost : " + FewsPiServiceRunner.getPort());
            dataStore.getConfig().addChangeListener(this, config -> FewsPiServiceRunner.fireConfigChanged());
        } catch (ThreadDeath | Interruption death) {
            throw death;
        } catch (Throwable t) {
            log.error(t.getMessage(), t);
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
     * Switches water coach mode; without a frame only the flag changes, otherwise the border,
     * system time behaviour and log search interval follow the mode.
     */
    @Override
    public void setWaterCoachMode(boolean mode) {
        // Reinitializing for water coach on an embedded store requests an index validation and
        // compaction.
        if (mode && dataSource.getLocal().isEmbedded() && FewsInstance.isWaterCoachReinitialization()) {
            manualValidateAndCompactIndicesStarted.set(true);
        }

        waterCoachMode = mode;
        if (fewsExplorer == null) return;
        ((JPanel) fewsExplorer.getContentPane()).setBorder(waterCoachMode ? new LineBorder(PredefinedColor.WATER_COACH_BORDER.getColor(), 5) : null);
        if (waterCoachMode) {
            // Entering the mode lets any forecast trigger the system time and searches log
            // messages every three seconds.
            latestTriggeredSystemTime = Long.MIN_VALUE;
            adjustSystemTimeAutomatically = true;
            searchLogMessageInterval = 3000L;
        } else {
            // Leaving the mode clears the virtual water coach time and rereads T0 and automatic
            // adjusting from the config.
            VirtualTime.clearWaterCoachTime();
            t0set = false;
            initAutomaticSystemTimeAdjusting(activeExplorerConfig.getDateTime());
            searchLogMessageInterval = 60000L;
        }
        fewsExplorer.updateTitle();
    }

    /**
     * Resets the alert state until the next search or more severe log event.
     */
    public void clearLastPopupEntry() {
        unacknLogLevel = Level.INFO;
        unacknManualLogEntry = null;
    }

    /**
     * With start true, a VJDBC server is started on demand when none runs; a failed start still
     * returns 0.
     */
    @Override
    public int getVJDBCPort(boolean start) {
        if (start && vjdbcPort == 0) startVJDBCServer();
        return vjdbcPort;
    }

    /**
     * Rebuilds all configuration-dependent state; runs from the constructor and, on the event
     * dispatch thread, from reInitializeGui.
     */
    private void reinit() throws ValidationException {
        segmentSelection.dispose();
        // The old segment selection is disposed before a new one is built.
        segmentSelection = new SegmentSelection(this, node -> InteractiveForecastingUtil.getWarmStates(node.getProperties(),
                node.getWorkflowDescriptor(), node.getModuleInstanceDescriptors(), dataStore, regionConfig));
        initExplorerConfig();

        Config config = dataStore.getConfig();

        // The user's scale setting is clamped to 100–150 percent, so 175 becomes 150 and 80
        // becomes 100.
        int scalePercentage = UserSettings.getInt("Explorer", "DisplayScalePercentage", SwingUtils.DEFAULT_SCALE_PERCENTAGE);
        if (scalePercentage < 100) scalePercentage = 100;
        if (scalePercentage > 150) scalePercentage = 150;
        SwingUtils.setDisplayScalingPercentage(scalePercentage);

        systemConfigPermissionsProvider = new SystemConfigPermissionsProvider(dataStore);
        firstUserGroupName = systemConfigPermissionsProvider.getFirstUserGroupName(System.getProperty("user.name"));
        // The icon adapter must be installed before applyColorScheme so icons loaded from then on
        // are recoloured and recorded.
        IconUtils.setIconAdapter(iconAdapter);

        // Custom and predefined colours are cleared and defaults applied before the active scheme,
        // so nothing from the previous scheme remains.
        CustomColors.clearColors();
        PredefinedColor.clearColorScheme();
        dataStore.getConfig().getSystemConfig().applyDefaultCustomColors();
        applyColorScheme();
        applyDisplayScalePercentageToTreeIcons();
        initTitle();
        initHelpFile();
        globalDatumName = activeExplorerConfig.getGlobalDatum() != null ? activeExplorerConfig.getGlobalDatum() : "";
        globalDatumName = activeExplorerConfig.getGlobalDatum() != null ? activeExplorerConfig.getGlobalDatum() : "";
        systemUnitsLabel = activeExplorerConfig.getSystemUnitsLabel() == null ? "" : activeExplorerConfig.getSystemUnitsLabel();
        displayUnitsLabel = activeExplorerConfig.getDisplayUnitsLabel() == null ? "" : activeExplorerConfig.getDisplayUnitsLabel();
        displayUnitsUsed = activeExplorerConfig.getUnits() == UnitSystemEnumStringType.USER;

        //initialize data set according to new explorer configuration
        explorerConfigDeprecated = activeExplorerConfig.getMap() == null;
        // A config without a map element uses the deprecated layout and is checked against the
        // deprecated rules.
        if (explorerConfigDeprecated) {
            initializeUsingDeprecatedExplorerData();
        } else {
            initializeUsingExplorerData();
        }
        initExplorerLogAppenderDateFormat();
        // Combines the log event codes with the forecaster notes codes; a wildcard for manual
        // events sets notificationAllManualEvents instead.
        notificationEventCodes = mergeLogEventCodes(getNotificationLogEventCodes(activeExplorerConfig.getLogEventNotification()), getNotificationManualEventCodes(activeExplorerConfig.getForecasterNotesNotification()));
        acknowledgeManualMessages = FewsGuiUtil.bulletinBoardPlusConfigured(config);
        Permissions.getInstance().applyUserSettings();

        // Starts with no segment selected.
        segmentSelection.setSelectedSegment(SegmentNode.NONE, false);
        alive = true;
    }

    /**
     * Null manual codes give the log codes alone; a single "*" turns on all manual events and adds
     * nothing; otherwise the two arrays are joined.
     */
    private String[] mergeLogEventCodes(String[] logEventCodes, String[] manualEventCodes) {
        if (manualEventCodes == null) return logEventCodes;
        if (manualEventCodes.length == 1 && manualEventCodes[0].equals("*")) {
            this.notificationAllManualEvents = true;
            return logEventCodes;
        }
        return Clasz.strings.join(logEventCodes, manualEventCodes);
    }

    /**
     * Builds the product caption from the config, optionally with version and source numbers, plus
     * any titlePostFix system property.
     */
    private void initTitle() {
        String systemCaption = activeExplorerConfig.getSystemInformation().getSystemCaption();
        if (activeExplorerConfig.getSystemInformation().getAppendVersionInformationToSystemCaption()) {
            XManifest manifest = App.getManifest();
            systemCaption += " - " + Messages.getGlobal().getString("FewsMenuBar.ProductVersion") + " "
                    + manifest.getImplementationVersion() + " #" + manifest.getSourcesVersion();
            if (SystemUtils.isPatched()) {
                systemCaption += " (patched from " + SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())).getSourcesVersion() + ")";
            }
        }
        if (System.getProperty("titlePostFix") != null) systemCaption += System.getProperty("titlePostFix");
        App.setProduct(systemCaption);
    }

    /**
     * A help file takes precedence over a help URL; empty values, .chm files and missing files are
     * reported as config errors and leave the help unset.
     */
    private void initHelpFile() {
        SystemInformationComplexTypeChoice t = activeExplorerConfig.getSystemInformation().getSystemInformationComplexTypeChoice();
        if (t == null) return;

        String help = t.getSystemHelpFile();
        if (help != null) {
            if (help.trim().isEmpty()) {
                log.error("Config.Error: Help file specified in explorer config is empty");
                return;
            }
            if(TextUtils.endsWithIgnoreCase(help, ".chm")) {
                log.error("Config.Error: Chm Help file specified in explorer config is no longer supported since 2016.01. Use pdf help file instead\n" + help);
                return;
            }
            File helpFile = new File(help);
            if (helpFile.exists()) {
                FewsGuiUtil.setHelpFile(helpFile);
            } else {
                log.error("Config.Error: Can not find help file specified in explorer config " + helpFile);
                return;
            }
        } else {
            String url = t.getSystemHelpUrl();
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
    }

    /**
     * Does nothing when no colour schemes are configured; an active scheme uses a fixed classic
     * look and feel, no scheme uses the default look-and-feel manager.
     */
    private void applyColorScheme() {
        SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
        if (systemConfig.getColorSchemes().length == 0) return;
        ColorScheme activeColorScheme = getActiveColorScheme(systemConfig);

        try {
            if (activeColorScheme != null) {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
            } else {
                SystemUtils.initLookAndFeelManager();
            }
        } catch (Exception ignored) {
        }

        FewsColorScheme.applyColorScheme(activeColorScheme);
        updateIconLineColors();
    }

    /**
     * Replaces the five tree icons in UIManager with copies scaled to the display scaling.
     */
    private void applyDisplayScalePercentageToTreeIcons() {
        rescaleTreeIcon("Tree.expandedIcon");
        rescaleTreeIcon("Tree.collapsedIcon");
        rescaleTreeIcon("Tree.leafIcon");
        rescaleTreeIcon("Tree.openIcon");
        rescaleTreeIcon("Tree.closedIcon");
    }

    /**
     * Removes the overrides from rescaleTreeIcon so a restart in the same JVM reads the
     * look-and-feel defaults again.
     */
    private static void undoDisplayScalePercentageToTreeIcons() {
        UIManager.put("Tree.expandedIcon", null);
        UIManager.put("Tree.collapsedIcon", null);
        UIManager.put("Tree.leafIcon", null);
        UIManager.put("Tree.openIcon", null);
        UIManager.put("Tree.closedIcon", null);
    }

    /**
     * Scales the cached original icon, not the current UIManager value, so repeated calls do not
     * compound.
     */
    private void rescaleTreeIcon(String key) {
        Icon originalIcon = originalUIResourceIcons.computeIfAbsent(key, k -> UIManager.getDefaults().getIcon(k));
        if (SwingUtils.getDisplayScalingPercentage() != 100)
            originalIcon = IconUtils.getScaledInstance(originalIcon, SwingUtils.getDisplayScalingPercentage(), key);
        UIManager.put(key, originalIcon);
    }

    /**
     * A user-chosen scheme wins; a user setting naming an unknown scheme gives null, which means
     * the default look and feel rather than a fallback; without a user setting, the explorer
     * config's defaults decide.
     */
    private ColorScheme getActiveColorScheme(SystemConfig systemConfig) {
        ColorScheme activeColorScheme = null;
        if (UserSettings.variableExists("Explorer", "ColorScheme")) {
            String currentColorScheme = UserSettings.getString("Explorer", "ColorScheme");
            activeColorScheme = systemConfig.getColorScheme(currentColorScheme);
            if (activeColorScheme == null)
                return null; // use default look and feel
        }
        if (activeColorScheme != null) return activeColorScheme;
        activeColorScheme = getDefaultColorScheme(systemConfig, activeExplorerConfig.getDefaultColorSchemes());
        return activeColorScheme;
    }

    /**
     * Without defaults the first scheme is used; otherwise the scheme for the user's first group,
     * then the configured default id, then the first scheme again.
     */
    private ColorScheme getDefaultColorScheme(SystemConfig systemConfig, DefaultColorSchemesComplexType colorSchems) {
        if (colorSchems == null) return systemConfig.getColorScheme(0);
        Map<String, String> usersColorSchemeMap = getUserGroupColorSchemeMap(colorSchems);
        String colorSchemeId = usersColorSchemeMap.get(firstUserGroupName);
        if (colorSchemeId == null) colorSchemeId = colorSchems.getDefaultColorSchemeId();
        if (colorSchemeId == null) return systemConfig.getColorScheme(0);

        // The literal id "no color scheme" selects the default look and feel.
        if (colorSchemeId.equals("no color scheme")) return null;

        ColorScheme colorScheme = systemConfig.getColorScheme(colorSchemeId);

        if (colorScheme != null) return colorScheme;
        // An undefined scheme id is reported and replaced by the first scheme.
        log.error("Config.Error: defaultColorScheme " + colorSchemeId + " not defined in colorSchemes");
        return systemConfig.getColorScheme(0);
    }

    /**
     * Maps each user group id to its scheme id; a group listed under two schemes keeps the later
     * one.
     */
    private static Map<String, String> getUserGroupColorSchemeMap(DefaultColorSchemesComplexType schemesComplexType) {
        Map<String, String> map = new HashMap<String, String>();
        for (final DefaultColorSchemeForGroupComplexType groupComplexType : schemesComplexType.getDefaultColorSchemeForGroup()) {
            final String id = groupComplexType.getColorSchemeId();
            for (final UserGroupId groupId : groupComplexType.getUserGroup())
                map.put(groupId.getId(), id);
        }
        return map;
    }

    /**
     * Loads the active explorer config from the system config and falls back to the bundled
     * DefaultExplorer.xml read without validation; a failure there ends startup.
     */
    private void initExplorerConfig() {
        explorerConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
        if (explorerConfigFile == null) {
            log.error("Config.Error: Can not find active/current explorer.xml in system config");
        } else {
            try {
                activeExplorerConfig = explorerConfigFile.unmarshal(ExplorerComplexType.class);
            } catch (Exception e) {
                // Validation failures are logged as config errors without a stack trace.
                if (e.getMessage() != null && e.getMessage().contains("is not valid")) {
                    log.error("Config.Error:" + e.getMessage());
                } else {
                    log.error(e.getMessage(), e);
                }
            }
        }
        // The field is not cleared beforehand, so a failed unmarshal during reinitialization keeps
        // the previously loaded config.
        if (activeExplorerConfig != null) return;
        try {
            try (InputStream defaultExplorerStream = getClass().getResourceAsStream("DefaultExplorer.xml")) {
                activeExplorerConfig = CastorUtils.unmarshallSkipValidation(new InputStreamReader(defaultExplorerStream), "DefaultExplorer.xml", ExplorerComplexType.class);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void initializeUsingDeprecatedExplorerData() throws ValidationException {

        // The deprecated layout rejects the newer elements, naming the one to use.
        if (activeExplorerConfig.getStatusBarConfig() != null)
            throw new ValidationException("Use statusBar instead of statusBarConfig in the explorer config when you use the openmap.properties");
        if (activeExplorerConfig.getDateTime() != null)
            throw new ValidationException("Use restSettings instead of dateTime in the explorer config when you use the openmap.properties");

        DeprecatedRestSettingsComplexType restSettings = activeExplorerConfig.getRestSettings();
        // Without rest settings, the date format defaults to GMT, the pattern yyyy-MM-dd HH:mm:ss
        // and an hourly step.
        if (restSettings == null) {
            initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
        } else {
            initDateTime(restSettings);
        }
        DeprecatedStatusBarComplexType statusBar = activeExplorerConfig.getStatusBar();
        if (statusBar == null) {
            initStatusBarDateTimeFormats("HH:mm:ss");
        } else {
            initStatusBarDateTimeFormats(statusBar.getDateTimeFormat());
            final TimeSpanComplexType logMessageSearchPeriod1 = statusBar.getLogMessageSearchPeriod();
            if (logMessageSearchPeriod1 != null)
                logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(logMessageSearchPeriod1);
        }
    }

    private void initializeUsingExplorerData() throws ValidationException {

        // The map-based layout rejects the deprecated elements.
        if (activeExplorerConfig.getExplorerOptions() != null)
            throw new ValidationException("Do not use the explorerOptions in the explorer config when you don't use the openmap.properties");
        if (activeExplorerConfig.getStatusBar() != null)
            throw new ValidationException("Use statusBarConfig instead of statusBar in the explorer config when you don't use the openmap.properties");
        if (activeExplorerConfig.getRestSettings() != null)
            throw new ValidationException("Use dateTime instead of restSettings in the explorer config when you don't use the openmap.properties");

        ExplorerDateTimeSettingsComplexType dateTime = activeExplorerConfig.getDateTime();
        if (dateTime == null) {
            initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
        } else {
            // Date time must be set up first, because the system time trigger uses defaultTimeZone
            // and the status bar formats use dateFormat and timeStep.
            initDateTime(dateTime);
        }
        initAutomaticSystemTimeAdjusting(dateTime);
        initSystemTimeTriggering(dateTime == null ? null : dateTime.getSystemTimeTrigger());
        final DocumentViewerComplexType documentViewer = activeExplorerConfig.getDocumentViewer();
        if (documentViewer != null) {
            getDocumentViewerSettings(documentViewer);
        }
        StatusBarComplexType statusBar = activeExplorerConfig.getStatusBarConfig();
        initSystemTimePausing(statusBar);
        if (statusBar == null) {
            if (dateTime == null) initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
            initStatusBarDateTimeFormats("HH:mm:ss");
        } else {
            initStatusBarDateTimeFormats(statusBar.getDateTimeFormat());
            final TimeSpanComplexType logMessageSearchPeriod1 = statusBar.getLogMessageSearchPeriod();
            if (logMessageSearchPeriod1 != null)
                logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(logMessageSearchPeriod1);
        }
    }

    /**
     * Later entries for the same host replace earlier ones; the proxy host and port are stored as
     * given.
     */
    private void getDocumentViewerSettings(DocumentViewerComplexType documentViewer) throws ValidationException {
        for (int i = 0; i < documentViewer.getHostCredentialsCount(); i++) {
            final String host = documentViewer.getHostCredentials()[i].getHostName();
            final String username = documentViewer.getHostCredentials()[i].getUserAndPassword().getUser();
            final String password = CastorUtils.getPassword(documentViewer.getHostCredentials()[i].getUserAndPassword());
            hostCredentialsMap.put(host, new HostCredentials(password, username));
        }
        final ProxySettingsComplexType proxySettings = documentViewer.getProxySettings();
        if (proxySettings != null) {
            documentViewerProxyHost = proxySettings.getHostName();
            documentViewerProxyPort = proxySettings.getPort();
        }
    }

    /**
     * Returns null when forecaster notes notification is absent or disabled, "Manual."-prefixed
     * codes when codes are listed (id "A" gives "Manual.A"), and the single wildcard "*" when none
     * are listed.
     */
    private static String[] getNotificationManualEventCodes(ForecasterNotesNotificationComplexType notification) {
        if (notification == null) {
            return null;
        }
        if (!notification.getEnabled()) {
            return null;
        }
        if (notification.getEventCodeCount() > 0) {
            String[] result = new String[notification.getEventCodeCount()];
            for (int i = 0; i < notification.getEventCodeCount(); i++)
                result[i] = "Manual." + notification.getEventCode(i).getId();
            return result;
        }

        if (notification.getEventCodeIdCount() > 0) {
            String[] result = new String[notification.getEventCodeIdCount()];
            for (int i = 0; i < notification.getEventCodeIdCount(); i++)
                result[i] = "Manual." + notification.getEventCodeId(i);
            return result;
        }

        return new String[]{"*"};
    }

    /**
     * Keeps the configured order and drops duplicates with a config error.
     */
    private String[] getNotificationLogEventCodes(LogEventNotificationComplexType logEventNotification) {
        if (logEventNotification == null) return Clasz.strings.emptyArray();

        LinkedHashSet<String> eventCodes = new LinkedHashSet<String>(logEventNotification.getEventCodeIdCount());
        int size = logEventNotification.getEventCodeIdCount();
        for (int i = 0; i < size; i++)
            try {
                CollectionUtils.extend(eventCodes, logEventNotification.getEventCodeId(i));
            } catch (DuplicateException e) {
                log.error("Config.Error: " + logEventNotification.getEventCodeId(i) + " is listed twice in notification event codes\n" + explorerConfigFile);
            }
        return Clasz.strings.newArrayFrom(eventCodes);
    }

    /**
     * Decides whether the system time follows the clock; a stand-alone client may first pin it to
     * a T0 from global properties or, without automatic adjusting, from user settings.
     */
    private void initAutomaticSystemTimeAdjusting(ExplorerDateTimeSettingsComplexType explorerDateTime) {
        final boolean hasAdjustSystemTimeAutomatically = explorerDateTime != null && explorerDateTime.hasAdjustSystemTimeAutomatically();
        final boolean adjustAutomatically = hasAdjustSystemTimeAutomatically ? explorerDateTime.getAdjustSystemTimeAutomatically() : false;

        if (clientType == ClientType.SA && !t0set) {
            String t0Value = GlobalProperties.get("T0", "");
            if (t0Value.isEmpty() && !adjustAutomatically)
                t0Value = UserSettings.getString("FewsExplorer", "T0", "");
            if (!t0Value.isEmpty()) {
                try {
                    // A T0 that does not match the date format is logged and ignored, leaving
                    // t0set false.
                    Date date = dateFormat.parse(t0Value);
                    t0set = true;
                    setSystemTime(date.getTime());
                } catch (ParseException e) {
                    log.error("global property or user settings T0 cannot be parsed as time with pattern " + dateFormat.toPattern());
                }
            }
        }

        // In water coach mode the adjusting flag stays as setWaterCoachMode set it.
        if (waterCoachMode) return;

        // The autoSystemTime=false VM option switches automatic adjusting off.
        if ("false".equals(System.getProperty("autoSystemTime"))) {
            log.warn("AUTO SYSTEM TIME SWITCHED OFF with -DautoSystemTime=false VM parameter debug option");
            adjustSystemTimeAutomatically = false;
            return;
        }
        if (t0set) {
            if (adjustAutomatically) log.warn("AUTO SYSTEM TIME SWITCHED OFF due to T0 global properties option");
            adjustSystemTimeAutomatically = false;
        } else {
            // Without an explicit setting, non-stand-alone clients adjust automatically and
            // stand-alone clients do not.
            if (hasAdjustSystemTimeAutomatically)
                adjustSystemTimeAutomatically = explorerDateTime.getAdjustSystemTimeAutomatically();
            else adjustSystemTimeAutomatically = clientType != ClientType.SA;
        }
    }

    /**
     * Pausing is allowed only when the pause button is visible, and the initial paused state is
     * read only in that case; otherwise both stay false.
     */
    private void initSystemTimePausing(StatusBarComplexType statusBarComplexType) {
        allowSystemTimePausing = false;
        this.systemTimePaused = false;
        if (statusBarComplexType == null) return;
        if (statusBarComplexType.getSystemTimePauseButton() == null) return;
        allowSystemTimePausing = statusBarComplexType.getSystemTimePauseButton().hasVisible() && statusBarComplexType.getSystemTimePauseButton().getVisible();
        if (!allowSystemTimePausing) return;
        this.systemTimePaused = statusBarComplexType.getSystemTimePauseButton().hasPaused() && statusBarComplexType.getSystemTimePauseButton().getPaused();
    }

    /**
     * Builds the external and simulated forecast sets that may push the system time forward,
     * rejecting sets of any other type.
     */
    private void initSystemTimeTriggering(SystemTimeTriggerComplexType systemTimeTrigger) throws ValidationException {
        triggeringExternalForecastTimeSeries = null;
        triggeringSimulatedForecastTimeSeries = null;
        if (systemTimeTrigger == null) return;

        triggeringExternalForecastTimeSeries = TimeSeriesSet.createFromCastor(systemTimeTrigger.getExternalForecastTimeSeries(), regionConfig, defaultTimeZone, explorerConfigFile);
        checkType(triggeringExternalForecastTimeSeries, TimeSeriesType.EXTERNAL_FORECASTING);
        triggeringSimulatedForecastTimeSeries = TimeSeriesSet.createFromCastor(systemTimeTrigger.getSimulatedForecastTimeSeries(), regionConfig, defaultTimeZone, explorerConfigFile);
        checkType(triggeringSimulatedForecastTimeSeries, TimeSeriesType.SIMULATED_FORECASTING);

    }

    /**
     * Throws on the first set whose time series type differs from the expected one.
     */
    private static void checkType(TimeSeriesSets timeSeriesSets, TimeSeriesType type) throws ValidationException {
        int size = timeSeriesSets.size();
        for (int i = 0; i < size; i++) {
            if (timeSeriesSets.get(i).getTimeSeriesType() != type)
                throw new ValidationException("Only " + type + " time series should be specified");
        }
    }

    /**
     * Check build and version.
     */
    private void checkVersion() {
        assert activeExplorerConfig != null;

        // Check if the version of this application
        // is accepted by the configuration.
        final int minimumOCBuild = activeExplorerConfig.getLoginMinimumBuildNumber();
        // A minimum build of -1 means none is configured, and since every build number exceeds it,
        // the check always passes.
        int manifestBuild = App.getManifest().getBuildNumber();
        if (minimumOCBuild == -1 && log.isDebugEnabled()) {
            log.debug("allowedAppBuild is not in the configuration!");
        }
        // Running without a jar skips the build check.
        final boolean isIDE = SystemUtils.getJarFile(FewsExplorerEnvironment.class) == null;
        if (!isIDE && minimumOCBuild > manifestBuild) {
            // Show build warning.
            final String message = MessageFormat.format(Messages.getGlobal().getString("FewsExplorer.WrongBuild"), manifestBuild, minimumOCBuild);
            JOptionPane.showMessageDialog(App.getMainWindow(), message, Messages.getGlobal().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        // A non-stand-alone client with an embedded local store offers to delete a local store
        // created before the configured earliest date.
        if (clientType != ClientType.SA && dataSource.getLocal().isEmbedded()) {
            final DateTimeComplexType earliestAllowedLocalDataStoreCreationDateTime =
                    activeExplorerConfig.getLoginEarliestAllowedLocalDataStoreCreationDate();
            if (earliestAllowedLocalDataStoreCreationDateTime == null) return;
            final long earliestAllowedLocalDataStoreCreationDate = CastorUtils.getDateTime(earliestAllowedLocalDataStoreCreationDateTime, TimeZoneUtils.GMT);
            // A cutoff that lies in the future is ignored.
            if (earliestAllowedLocalDataStoreCreationDate >= System.currentTimeMillis()) return;
            long schemaModificationTime = ExceptionUtils.uncheck((Supplier<Long>) () -> FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal()));
            if (schemaModificationTime < earliestAllowedLocalDataStoreCreationDate) {
                final SimpleDateFormat inputFormat = new SimpleDateFormat(activeExplorerConfig.getDateTime() != null
                        ? activeExplorerConfig.getDateTime().getDateTimeFormat() : dateFormat.toPattern());
                inputFormat.setTimeZone(TimeZoneUtils.GMT);
                final Object[] args = {inputFormat.format(new Date(schemaModificationTime)), inputFormat.format(new Date(earliestAllowedLocalDataStoreCreationDate))};
                final String message = MessageFormat.format(Messages.getGlobal().getString("FewsExplorer.WrongDatastore"), args);
                int ret = JOptionPane.showConfirmDialog(App.getMainWindow(), message, Messages.getGlobal().getString("Global.Warning"), JOptionPane.YES_NO_OPTION);
                if (ret == JOptionPane.YES_OPTION) {
                    exit(RestartChoice.DELETE_LOCAL_DATASTORE);
                }
            }
        }

    }

    /**
     * A stand-alone client registers one session and stops; other clients start synchronization,
     * register an OC session valid for one year of server time and renew it every minute.
     */
    private void updateSessionRunnable() {
        if (clientType == ClientType.SA) {
            SystemActivityDescriptor session1;
            try {
                session1 = dataStore.getRuns().getSystemActivityDescriptors().addSASession();
                FewsInstance.setRootDecoratedTaskRunId(session1.getId());
            } catch (DataStoreException e) {
                log.error(e.getMessage(), e);
                return;
            }
            localTaskDispatcher.setSessionSystemActivityDescriptor(session1);
            this.session = session1;
            return;
        }

        if (!startSynchronization()) return;
        final Runs runs = dataStore.getRuns();

        SystemActivityDescriptor session;
        long currentServerTime;
        try {
            // Without the globalRowId column in TimeSeries no session is registered.
            if (!dataSource.getTableMetaData("TimeSeries").containsColumn("globalRowId")) {
                return;
            }
            currentServerTime = dataSource.getCurrentServerTime();
            final long sessionEndDate = currentServerTime + TimeUnit.YEAR.getMaximumMillis();
            session = runs.getSystemActivityDescriptors().addOCSession(sessionEndDate);
            final String clientInfo = AboutUtils.getClientInfo(this, 0, Application.getApplicationStartTime());
            fewsSessionsTable.insertIntoFewsSessions(session.getId(), clientInfo, 0, "Operator Client", sessionEndDate);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return;
        }
        localTaskDispatcher.setSessionSystemActivityDescriptor(session);
        taskDispatcher.setSessionSystemActivityDescriptor(session);
        this.session = session;
        FewsInstance.setRootDecoratedTaskRunId(this.session.getId());

        while (true) {
            ThreadUtils.sleep(60 * 1000);
            // The loop ends when the global row id times no longer match.
            if (!validateGlobalRowIdRegenerationTime()) return;
            try {
                // A successful update keeps the session; a failed update is retried next minute,
                // and a false result creates a new session below.
                if (fewsSessionsTable.updateSession(this.session.getId())) continue;
            } catch (Exception e) {
                log.warn("Unable to update session in database", e);
                continue;
            }

            // Create new session.
            final String clientInfo = AboutUtils.getClientInfo(this, 0, Application.getApplicationStartTime());

            try {
                currentServerTime = dataSource.getCurrentServerTime();
                long sessionEndTime = currentServerTime + TimeUnit.YEAR.getMaximumMillis();
                SystemActivityDescriptor newSession = runs.getSystemActivityDescriptors().addOCSession(sessionEndTime);
                final String versionInfo = AboutUtils.getVersionInfo(dataStore);
                fewsSessionsTable.insertIntoFewsSessions(newSession.getId(), clientInfo, 0, versionInfo, sessionEndTime);
                localTaskDispatcher.setSessionSystemActivityDescriptor(newSession);
                taskDispatcher.setSessionSystemActivityDescriptor(newSession);
                this.session = newSession;
                FewsInstance.setRootDecoratedTaskRunId(this.session.getId());
            } catch (Exception e) {
                log.warn("Unable to create new session\n" + e.getMessage(), e);
            }
        }
    }

    /**
     * Returns true when there is nothing to synchronize or synchronization runs; it refuses to
     * start on a row id mismatch, on too many connected OCs, or when the user declines the
     * already-connected warning.
     */
    private boolean startSynchronization() {
        if (dataSource == dataSource.getLocal()) return true;
        if (!validateGlobalRowIdRegenerationTime()) return false;

        // Uses the instance's synchronizer, not the one passed to the constructor.
        Synchronizer synchronizer = FewsInstance.getSynchronizer();
        if (synchronizer.isStarted()) return true;

        final TooManyOCsProtector itsProtector = new TooManyOCsProtector(dataSource);
        try {
            itsProtector.validateNumberOfConnectedOCs();
        } catch (Exception e) {
            // Too many OCs shows an error and exits the client.
            EventQueue.invokeLater(() -> {
                JOptionPane.showMessageDialog(fewsExplorer, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                exit(FewsEnvironment.RestartChoice.EXIT);
            });
            return false;
        }
        String warningMessage = itsProtector.validateCurrentUserNotAlreadyConnected();
        if (warningMessage != null) {
            try {
                EventQueue.invokeAndWait(() -> {
                    if (JOptionPane.showConfirmDialog(App.getMainWindow(), warningMessage, "WARNING", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        return;
                    exit(FewsEnvironment.RestartChoice.EXIT);
                    // Throwing after exit makes invokeAndWait fail, so the caller returns false.
                    throw new RuntimeException();
                });
            } catch (Exception e) {
                return false;
            }
        }
        synchronizer.start();
        return true;
    }

    /**
     * Compares the global row id regeneration time of the remote and the local database; on a
     * mismatch it offers deleting the local store and returns false without waiting for the
     * answer.
     */
    private boolean validateGlobalRowIdRegenerationTime() {
        final long globalRowIdRegenerationTime;
        final long localGlobalRowIdRegenerationTime;
        try {
            globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
            localGlobalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal());
            if (globalRowIdRegenerationTime == localGlobalRowIdRegenerationTime) return true;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return false;
        }
        EventQueue.invokeLater(() -> {
            if (JOptionPane.showConfirmDialog(fewsExplorer,
                    "Global row id regeneration time of remote and local database do not match \n" +
                            "src = " + DateUtils.toString(globalRowIdRegenerationTime) + "\n" +
                            "dst = " + DateUtils.toString(localGlobalRowIdRegenerationTime) + "\n" +
                            "Do you wish to delete the local datastore and restart?",
                    "Global Row Id Regeneration Time Mismatch",
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
                exit(RestartChoice.DELETE_LOCAL_DATASTORE);
        });

        return false;
    }

    /**
     * Check some things about the current configuration.
     * Displays error and exits when an initial configuration fails.
     */
    private void checkConfiguration() throws IllegalStateException {
        if (dataStore.getConfig().getRegionConfigFiles().getDefaults().isEmpty()) {
            if (clientType == ClientType.SA || !dataSource.getLocal().isEmbedded()) {
                log.error("Config.Error: " + Messages.getGlobal().getString("FewsExplorerEventType.9"));
                String message = (clientType == ClientType.SA) ? Messages.getGlobal().getString("FewsExplorer.14") +
                        Messages.getGlobal().getString("FewsExplorer.15") :
                        Messages.getGlobal().getString("FewsExplorer.1");
                App.toFront();
                JOptionPane.showMessageDialog(App.getMainWindow(), message, Messages.getGlobal().getString("FewsExplorer.16"), JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        }
    }

    /**
     * Initialize the date time formats used in the status bar for local time, GMT and
     * system time. For system time the seconds are left out when the time step is at
     * least one minute.
     *
     * @param dateTimeFormat for local and gmt time(zone) format
     */
    private void initStatusBarDateTimeFormats(String dateTimeFormat) {
        try {
            statusBarLocalDateFormat = FastDateFormat.getInstance(dateTimeFormat, FewsInstance.INITIAL_TIME_ZONE, Locale.getDefault(), null);
            statusBarLocalDateFormat.setCalendar(new FewsCalendar(FewsInstance.INITIAL_TIME_ZONE));
            TimeZoneUtils.appendTimeZonePattern(statusBarLocalDateFormat);
            statusBarGmtDateFormat = FastDateFormat.getInstance(dateTimeFormat, TimeZoneUtils.GMT, Locale.getDefault(), null);
            statusBarGmtDateFormat.setCalendar(new FewsCalendar(TimeZoneUtils.GMT));
            TimeZoneUtils.appendTimeZonePattern(statusBarGmtDateFormat);
            updateStatusBarSystemTimeFormat(defaultTimeZone);
        } catch (Exception e) {
            log.error("Can non compile data time pattern " + dateTimeFormat, e);
        }
    }

    private void initExplorerLogAppenderDateFormat() {
        final FastDateFormat explorerLogAppenderDateFormat = FastDateFormat.getInstance(dateFormat.toPattern(), TimeZone.getDefault(), Locale.getDefault(), null);
        explorerLogAppenderDateFormat.setCalendar(new FewsCalendar(TimeZone.getDefault()));
    }

    /**
     * Drops a trailing ":ss" when the time step is at least one minute, so yyyy-MM-dd HH:mm:ss
     * with hourly steps shows yyyy-MM-dd HH:mm; the calendar uses the given zone.
     */
    private void updateStatusBarSystemTimeFormat(TimeZone actualTimeZone) {
        String sf = dateFormat.toPattern();
        if (timeStep.getMaximumStepMillis() >= 60000L && sf.endsWith(":ss"))
            sf = sf.substring(0, sf.length() - 3);
        statusBarSystemTimeDateFormat = FastDateFormat.getInstance(sf, TimeZone.getDefault(), Locale.getDefault(), null);
        statusBarSystemTimeDateFormat.setCalendar(new FewsCalendar(actualTimeZone));
        TimeZoneUtils.appendTimeZonePattern(statusBarSystemTimeDateFormat);
    }

    /**
     * Search for unacknowledged log messages.
     */
    private void searchUnacknLogMessage() {
        // Runs only on the refresh thread; with manual acknowledgement, manual messages are
        // tracked apart from the rest.
        assert Thread.currentThread() == refreshDataStoreThread;
        LogEntriesTableLogAppender logEntriesTableLogAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        assert logEntriesTableLogAppender != null;
        LogEntriesTable logTable = logEntriesTableLogAppender.getLogTable();
        try {
            final LogEntry lastLogEntry;
            if (acknowledgeManualMessages) {
                unacknManualLogEntry = logTable.getLastUnacknLogEntry(logMessageSearchPeriod,
                        LogEntriesTable.Query.MANUAL_MESSAGE, VirtualTime.currentTimeMillis());
                lastLogEntry = logTable.getLastUnacknLogEntry(logMessageSearchPeriod,
                        LogEntriesTable.Query.NOT_MANUAL_MESSAGE, VirtualTime.currentTimeMillis());
            } else {
                lastLogEntry = logTable.getLastUnacknLogEntry(logMessageSearchPeriod,
                        LogEntriesTable.Query.ANY_MESSAGE, VirtualTime.currentTimeMillis());
            }

            // No unacknowledged entry in the search period resets the level to INFO.
            final Level level = lastLogEntry == null ? Level.INFO : lastLogEntry.getLevel();

            if (unacknLogLevel == level) return;
            unacknLogLevel = level;

        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
        }
    }

    /**
     * Search for recent log messages with notification event codes and queue the new ones.
     */
    private void searchNotificationLogMessages() {
        assert Thread.currentThread() == refreshDataStoreThread;

        // Nothing is queried when no codes are configured and manual events are not all selected.
        if (notificationEventCodes.length == 0 && !notificationAllManualEvents) return;
        LogEntriesTableLogAppender logEntriesTableLogAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        assert logEntriesTableLogAppender != null;
        LogEntriesTable logTable = logEntriesTableLogAppender.getLogTable();
        long creationTime = System.currentTimeMillis();
        try {
            LogEntry[] logEntries = logTable.getRecentEntries(searchLogMessageInterval + 60000L,
                    notificationEventCodes, notificationAllManualEvents, VirtualTime.currentTimeMillis(), VirtualTime.isWaterCoachTimeSet());

            boolean cleanUpRequired = false;
            //collect new ids
            for (LogEntry entry : logEntries) {
                // putIfAbsent returns null only for a key not seen in the last two minutes, so
                // each entry is queued once.
                if (lastMinuteNotificationLogEventIds.putIfAbsent(entry.getKey(), creationTime) == null) {
                    notificationLogEventsQueue.add(entry);
                    cleanUpRequired = true;
                }
            }
            if (cleanUpRequired) cleanUpLastMinuteNotificationLogEventIds();

        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
        }
    }

    /**
     * Drops keys first seen more than two minutes ago; the window is then still covered, since
     * with a 60-second interval the search spans 120 seconds.
     */
    private void cleanUpLastMinuteNotificationLogEventIds() {
        long limit = System.currentTimeMillis() - 2 * 60 * 1000L;
        lastMinuteNotificationLogEventIds.values().removeIf(value -> value < limit);
    }

    ConcurrentLinkedQueue<LogEntry> getNotificationLogEventsQueue() {
        return notificationLogEventsQueue;
    }

    /**
     * Initialize the date time settings from the deprecated rest settings.
     *
     * @param restConfig the rest settings
     * @throws ValidationException
     */
    private void initDateTime(DeprecatedRestSettingsComplexType restConfig) throws ValidationException {
        TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(restConfig.getTimeZone());
        initDateTime(timeZone, restConfig.getDateTimeFormat(), DataStoreCastorUtils.createTimeStepFromCastor(restConfig.getCardinalTimestep(), regionConfig.getTimeSteps(), TimeZoneUtils.GMT));
    }

    /**
     * Initialize the date time settings and the selectable time zones from the explorer date time settings.
     *
     * @param dateTimeConfig the explorer datetime settings
     * @throws ValidationException
     */
    private void initDateTime(ExplorerDateTimeSettingsComplexType dateTimeConfig) throws ValidationException {
        //noinspection unchecked
        List<ExplorerDateTimeSettingsComplexTypeChoice> choices = new ArrayList<ExplorerDateTimeSettingsComplexTypeChoice>();
        for (Enumeration<ExplorerDateTimeSettingsComplexTypeChoice> enumeration = dateTimeConfig.enumerateExplorerDateTimeSettingsComplexTypeChoice(); enumeration.hasMoreElements(); ) {
            choices.add(enumeration.nextElement());
        }

        selectableTimeZones = new TimeZone[choices.size()];
        for (int index = 0, actualChoiceCount = choices.size(); index < actualChoiceCount; index++) {
            ExplorerDateTimeSettingsComplexTypeChoice choice = choices.get(index);
            String timeZoneName = choice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneName();
            String timeZoneOffset = choice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneOffset();
            selectableTimeZones[index] = CastorUtils.createTimeZoneFromCastor(timeZoneName, timeZoneOffset);
        }
        initialTimeZone = null;
        if (UserSettings.variableExists("FewsExplorer", "TimeZone") && selectableTimeZones.length > 1) {
            String timeZoneId = UserSettings.getString("FewsExplorer", "TimeZone");
            for (TimeZone timeZone : selectableTimeZones) {
                if (TextUtils.equals(timeZone.getID(), timeZoneId)) {
                    initialTimeZone = timeZone;
                    break;
                }
            }
        }
        if (initialTimeZone == null) {
            ExplorerDateTimeSettingsComplexTypeChoice choice = choices.get(0);
            initialTimeZone = CastorUtils.createTimeZoneFromCastor(choice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneName(), choice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneOffset());
        }

        final String format = dateTimeConfig.getDateTimeFormat();
        TimeStep cardinalTimestep = DataStoreCastorUtils.createTimeStepFromCastor(dateTimeConfig.getCardinalTimeStep(), regionConfig.getTimeSteps(), TimeZoneUtils.GMT);
        initDateTime(initialTimeZone, format, cardinalTimestep);
    }

    @Override
    public TimeZone getTimeZone() {
        return defaultTimeZone;
    }

    /**
     * Sets the JVM default time zone at once and again on the event dispatch thread after pending
     * events; parsing is lenient only when the pattern contains a day of week.
     */
    private void initDateTime(TimeZone timeZone, String format, TimeStep cardinalTimeStep) {
        defaultTimeZone = timeZone;
        TimeZone.setDefault(this.defaultTimeZone);
        dateFormat = FastDateFormat.getInstance(format, TimeZone.getDefault(), Locale.getDefault(), null);
        dateFormat.setCalendar(new FewsCalendar(this.defaultTimeZone));
        dateFormat.setLenient(dateFormat.containsDayOfWeek());

        SwingUtils.setSpinnerDatePatternContainsK(dateFormat.isContainsKPart());
        SwingUtilities.invokeLater(() -> TimeZone.setDefault(defaultTimeZone));

        timeStep = cardinalTimeStep;
    }

    /**
     * Runs the exporter on its own thread so the event dispatch thread stays free; success or
     * abort is logged.
     */
    void exportTimeSeriesMenuItemListener(ActionEvent event) {
        Runnable runnable = () -> {
            try {
                fewsExplorer.getSelection();
                InteractiveTimeSeriesExporter s = new InteractiveTimeSeriesExporter(FewsExplorerEnvironment.this);
                if (s.run()) {
                    log.info("Export completed");
                } else {
                    log.info("Export aborted");
                }
            } catch (Exception e) {
                log.error("Error while running InteractiveTimeSeriesExporter: " + ExceptionUtils.getMessage(e), e);
            }
        };
        new Thread(runnable, "_InteractiveTimeSeriesExporter").start();
    }

    @Override
    public LabelGenerator getQualifierLabelGenerator() {
        if (fewsExplorer == null) return LabelGenerator.DEFAULT;
        return fewsExplorer.getQualifierLabelGenerator();
    }

    @Override
    public String getIdNameDescription(String id, String name, String description) {
        if (fewsExplorer != null)
            return fewsExplorer.getIdNameDescription(id, name, description);
        return name;
    }

    void setFewsExplorer(FewsExplorer explorer) {
        if (explorer == null) throw new IllegalArgumentException("fewsExplorer == null");
        this.fewsExplorer = explorer;
    }

    /**
     * Runs on instance shutdown: stops the PI service, rolling barrel and repair, deletes
     * temporary runs, then disposes this environment and the frame.
     */
    private void shutdownListener(FewsInstance fewsInstance) {
        log.info("FewsExplorer: exiting ... ");
        stopFewsPiService();
        if (rollingBarrel != null) rollingBarrel.onShutdown();
        if (datastoreRepairAndDefrag != null) datastoreRepairAndDefrag.onShutDown();
        try {
            if (dataStore != null) {
                Runs runs = dataStore.getRuns();
                runs.deleteTemporaryRuns(runs.getTaskRunDescriptors().getTemporaryIfdRuns());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        dispose();
        if (fewsExplorer != null) fewsExplorer.dispose();
    }

    /**
     * Ends or restarts the client; does nothing when the frame refuses to close its plugins, and
     * otherwise starts a shutdown thread with a watchdog.
     */
    public void exit(RestartChoice restartChoice) {
        if (fewsExplorer == null) {
            if (restartChoice == RestartChoice.EXIT) System.exit(0);
            else Application.restart(restartChoice);
        }
        if (fewsExplorer != null && !fewsExplorer.closeAndRemovePlugins()) return;
        if (clientType == ClientType.SA) {
            // A stand-alone client without automatic adjusting saves the current system time as T0
            // for the next start.
            if (!adjustSystemTimeAutomatically) {
                UserSettings.setString("FewsExplorer", "T0", dateFormat.format(currentSystemTime));
            }
            // Water coach user settings are deleted unless the GUI was reinitialized for water
            // coach.
            if (!UserSettings.getBoolean("WaterCoach", "guiReinitialized", false)) {
                UserSettings.deleteSubject("WaterCoach");
            }
        }

        if (restartChoice == RestartChoice.EXIT) {
            log.info("FewsExplorer: exiting ... ");
        } else {
            log.info("FewsExplorer: restarting ... ");
        }
        // Both listeners are cleared so neither routes back into exit or shutdownListener during
        // this shutdown.
        FewsInstance.setShutdownListener(null);
        ErrorDisplayer.setExitRequestedListener(null);

        final Thread shutDownThread = new Thread(() -> shutDownRunnable(restartChoice), "_shutdown");
        // After 30 seconds a still running shutdown is logged with its stack, the shutdown hook is
        // removed and the process exits with -1.
        final Thread watchShutDownThread = new Thread(() -> {
            ThreadUtils.sleep(30000);
            if (!shutDownThread.isAlive()) return;

            final Exception exception = new RuntimeException("Shutdown timed-out after 30 seconds");
            exception.setStackTrace(shutDownThread.getStackTrace());
            log.error(exception.getMessage(), exception);
            FewsInstance.removeShutdownHook();
            System.exit(-1);
        }, "_killShutdown");
        shutDownThread.start();
        watchShutDownThread.start();
    }

    /**
     * Saves the time series infos on a parallel thread while a modal progress dialog shows, stops
     * services, disposes, closes the session and then exits or restarts.
     */
    private void shutDownRunnable(RestartChoice restartChoice) {
        final Thread saveTimeSeriesInfosBackup = new Thread(fewsExplorer::saveTimeSeriesInfosBackup, "_saveTimeSeriesInfosBackup");
        saveTimeSeriesInfosBackup.start();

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
        try {
            if (dataStore != null) {
                Runs runs = dataStore.getRuns();
                runs.deleteTemporaryRuns(runs.getTaskRunDescriptors().getTemporaryIfdRuns());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        dispose();
        // An OC session is closed in the database only when not reconnecting, and given at most
        // five seconds.
        if (session.getType() == SystemActivityType.OC && !dataSource.isReconnecting()) {
            try {
                ThreadUtils.runWithinTime("Close session", 5000L, () -> {
                    fewsSessionsTable.closeSession(session.getId());
                    return null;
                });
            } catch (Exception e) {
                log.warn("Unable to close session in database\n" + e.getMessage(), e);
            }
        }
        // The download queue and synchronizer are disposed only on a real exit, since a restart in
        // the same JVM keeps them.
        if (restartChoice == RestartChoice.EXIT) DownloadQueue.shutdown();
        if (restartChoice == RestartChoice.EXIT && synchronizer != null) synchronizer.dispose();

        clearStaticCaches();
        // Reports leaked listeners, threads and windows after disposal.
        checkGlobalReferences();
        if (restartChoice == RestartChoice.EXIT) {
            LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert appender != null;
            appender.flush();
            FewsInstance.shutdown();
            if (FewsInstance.getShutdownException() != null) {
                ErrorDisplayer.setContinueAllowed(false);
                ErrorDisplayer.showErrorMessage(FewsInstance.getShutdownException());
            }

            // The backup thread is joined before the process exits.
            ThreadUtils.join(saveTimeSeriesInfosBackup);
            System.exit(0);
        }

        undoDisplayScalePercentageToTreeIcons();
        ThreadUtils.join(saveTimeSeriesInfosBackup);
        shutDownProgressMonitor.close();
        if (fewsExplorer != null) fewsExplorer.dispose();
        Application.restart(restartChoice);
    }

    private static void clearStaticCaches() {
        RemappingColorFactory.clearCache();
    }

    /**
     * Waits for the start thread first so stop never runs while the service is still starting.
     */
    private void stopFewsPiService() {
        if (FewsPiServiceRunner.getPort() != -1)
            // Only output this when the service was started.
            log.info(String.format("Stopping FewsPiService on port %s.", FewsPiServiceRunner.getPort()));
        if (startPiServiceThread != null) ThreadUtils.join(startPiServiceThread);
        FewsPiServiceRunner.stop();
    }

    public void setTimeZero() {
        setSystemTime(VirtualTime.currentTimeMillis());
    }

    /**
     * Ignored while the clock-following system time is paused; otherwise floored to the time step
     * (hourly: 10:37 becomes 10:00), and an unchanged value does nothing.
     */
    @Override
    public void setSystemTime(long newSystemTime) {
        if (adjustSystemTimeAutomatically && allowSystemTimePausing && systemTimePaused) return;
        if (!timeStep.isValidTime(newSystemTime)) newSystemTime = timeStep.previousTime(newSystemTime);
        if (currentSystemTime == newSystemTime) return;
        currentSystemTime = newSystemTime;
        // A new system time may change which water coach runs are current.
        waterCoachCurrentRunsDirty.set(true);
        if (fewsExplorer != null)
            fewsExplorer.onSystemTimeChange();
    }

    /**
     * True when the floored clock time differs from the system time; with automatic adjusting it
     * must also be later than the last forecast-triggered time, so a triggered 12:00 is not pulled
     * back by a clock at 11:00.
     */
    boolean needsSystemTimeAdjusting() {
        long newTime = VirtualTime.currentTimeMillis();
        if (!timeStep.isValidTime(newTime))
            newTime = timeStep.previousTime(newTime);
        if (currentSystemTime == newTime) return false;
        return !adjustSystemTimeAutomatically || newTime > latestTriggeredSystemTime;
    }

    /**
     * Off the event dispatch thread and only in water coach mode with a changed system time,
     * approves the runs current at the system time that were not current on the previous pass.
     */
    private void makeWaterCoachForecastsCurrent() {
        assert !EventQueue.isDispatchThread();
        if (!waterCoachMode) return;
        if (!waterCoachCurrentRunsDirty.getAndSet(false)) return;

        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        TaskRunDescriptorSelection current = dataStore.getRuns().getTaskRunDescriptors().getWaterCoachCurrentRuns(currentSystemTime, workflowDescriptors);
        for (TaskRunDescriptor taskRunDescriptor : current) {
            if (waterCoachCurrentRuns != null && waterCoachCurrentRuns.contains(taskRunDescriptor)) continue;
            assert taskRunDescriptor.getTime0() <= currentSystemTime;
            try {
                dataStore.getRuns().approve(taskRunDescriptor, false, false);
            } catch (DataStoreException e) {
                log.error(e.getMessage(), e);
            }
        }
        waterCoachCurrentRuns = current;
    }

    @Override
    public boolean isLocalTaskRunning() {
        if (localTaskDispatcher == null) return false;
        return localTaskDispatcher.isTaskRunning();
    }

    @Override
    public boolean isNotificationEnabled() {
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

    public long getLastRollingBarrelRunTime() {
        if (rollingBarrel == null) return Long.MIN_VALUE;
        return rollingBarrel.getLastRunTime();
    }

    /**
     * Marks the environment dead, stops timers and listeners, gives the background threads ten
     * seconds to stop, then disposes the dispatcher, detector and dumper.
     */
    private void dispose() {
        alive = false;
        ExceptionUtils.dispose(segmentSelection);
        if (memoryUsageTimer != null) memoryUsageTimer.stop();
        if (settingSystemTimeTimer != null) settingSystemTimeTimer.stop();
        if (dataStore != null) dataStore.removeListeners(this);
        if (synchronizer != null) synchronizer.removeListeners(this);

        ThreadUtils.stop(10000, refreshDataStoreThread, compactCacheAndIndexFilesThread,
                refreshMCStatusThread, loadDisplayGroupsThread, updateSessionThread, processDeletedRowsThread);
        ExceptionUtils.dispose(localTaskDispatcher);
        ExceptionUtils.dispose(displayConfigChangeDetector);
        ExceptionUtils.dispose(javaClassArchiveDumper);
        LogUtils.removeAppender(acknowledgeLogAppender);
    }

    /**
     * After shutdown, reports leaked listeners, focus hooks, timers, threads, windows, blob
     * references and open connections; all go to the log, and development builds also show
     * dialogs, at most three for the listener to window checks together.
     */
    private void checkGlobalReferences() {
        if (ErrorDisplayer.isErrorDisplayed()) return;
        final String buildType = App.getManifest().getBuildType();
        boolean showDialogs = buildType == null || TextUtils.equals(buildType, "development");

        int alreadyShown = 0;

        for (Listener o : Listeners.getEventListenersInObjectHierarchy(dataStore)) {
            final String message = "Program error:Datastore listener not removed:" + o.getClass().getName();
            if (showDialogs && alreadyShown++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }
        if (localTaskDispatcher != null)
            for (Listener o : Listeners.getEventListenersInObjectHierarchy(localTaskDispatcher)) {
                final String message = "Program error:Local task dispatcher listener not removed:" + o.getClass().getName();
                if (showDialogs && alreadyShown++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
                log.error(message);
            }
        for (Object o : SwingUtils.getKeyboardFocusManagerHooks()) {
            final String message, name;
            name = o.getClass().getName();
            if (TextUtils.equals(name, "org.branofen.xing.mydoggy.plaf.ui.cmp.event.ShortcutProcessor")) continue;
            message = "Program error:Keyboard focus manager hook not removed:" + name;
            if (showDialogs && alreadyShown++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }
        for (ChangeListener changeListener : MenuSelectionManager.defaultManager().getChangeListeners()) {
            final String message, name;
            name = changeListener.getClass().getName();
            if (name.startsWith("javax.swing.plaf.") || name.startsWith("com.sun.java.swing.plaf.")) continue;
            message = "Program error:Menu selection manager listener not removed:" + name;
            if (showDialogs && alreadyShown++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }
        for (ActionListener listener : SwingUtils.getRunningTimerListeners()) {
            if (listener instanceof PopupFrame) continue;
            if (listener.getClass().getName().equals("org.branofen.xing.mydoggy.plaf.ui.FloatingContainer$FloatingAnimation"))
                continue;
            if (listener.getClass().getName().equals("com.xduke.xswing.DataTipManager$1")) continue;
            final String message = "Program error: Swing timer is still running:" + listener.getClass().getName();
            if (showDialogs && alreadyShown++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }
        // Known library and shutdown threads are excluded by name or group.
        for (Thread aThread : ThreadUtils.getNonSystemThreads(DataStore.THREAD_GROUP.getName(),
                "JBossMQ Client Threads", "_log entries table flush",
                "Batik CleanerThread", "_shutdown", "_killShutdown", "WeakCollectionCleaner", "derby.daemons",
                "run in loop", "_Detect config file changes", "_run import activities during execute activities",
                "OracleTimeoutPollingThread", "oracle.jdbc.driver.BlockSource.ThreadedCachingBlockSource.BlockReleaser",
                "_DatabaseTime", "_saveTimeSeriesInfosBackup", "MultiThreadedHttpConnectionManager cleanup",
                DownloadQueue.THREAD_GROUP.getName(), AheadClassLoader.THREAD_GROUP.getName(), "_initializeClassesAhead")) {
            if (shutDownProgressMonitor != null && shutDownProgressMonitor.hasThread(aThread)) continue;
            if (aThread instanceof BoundedThreadPool.PoolThread) continue;
            final String message = "Program error:Background thread is still alive:" + ThreadUtils.toString(aThread);
            if (showDialogs && alreadyShown++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }
        for (Window window : Window.getWindows()) {
            if (!window.isDisplayable()) continue;
            if (window == fewsExplorer) continue;
            if (shutDownProgressMonitor != null && shutDownProgressMonitor.hasWindow(window)) continue;
            if (TextUtils.equals(window.getClass().getName(), "javax.swing.SwingUtilities$SharedOwnerFrame")) continue;
            if (TextUtils.equals(window.getClass().getName(), "javax.swing.Popup$HeavyWeightWindow")) continue;
            if (window instanceof PopupFrame) continue;
            final String message = "Program error:Window not disposed " + window.getClass().getName() + " " + WindowUtils.getTitle(window);
            if (showDialogs && alreadyShown++ < 3) JOptionPane.showMessageDialog(fewsExplorer, message);
            log.error(message);
        }
        // Blobs are flushed and caches cleared before counting, so only real references remain.
        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        try {
            timeSeriesBlobs.flush();
            timeSeriesBlobs.clearCaches();
            int unreleased = timeSeriesBlobs.getReferencedBlobsCount();
            if (unreleased > 0) {
                final String message = "Program error:" + unreleased + " references to time series blobs not released, see log file for more information";
                if (showDialogs) JOptionPane.showMessageDialog(fewsExplorer, message);
                timeSeriesBlobs.logReferences();
            }
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        // Open connections count only when no live synchronizer may still hold them.
        if ((synchronizer == null || synchronizer.isDisposed()) && dataSource.getOpenConnectionCount() > 0) {
            final String message = "Program error:" + dataSource.getOpenConnectionCount() + " connections to database not closed, see log file for more information";
            if (showDialogs) JOptionPane.showMessageDialog(fewsExplorer, message);
        }
    }

    private static void memoryUsageActionListener(ActionEvent e) {
        if (log.isDebugEnabled())
            log.debug("Used memory " + (Math.round(MemoryManager.getUsedMemoryAfterLastGC() / (double) (1024 * 1024))) + " MB");
    }

    /**
     * Picks the status bar state by precedence: connecting, indexing, stand-alone states,
     * synchronizing, rolling barrel, then MC down, failover or logged on.
     */
    public StatusBarState determineStatusBarState() {
        if (dataSource.isReconnecting()) return StatusBarState.CONNECTING;
        if (waitingForFss) return StatusBarState.CONNECTING;
        if (!dataStore.getRuns().isInitialRefreshFinished()) return StatusBarState.INDEXING;
        if (clientType == ClientType.SA) {
            if (isRollingBarrelRunning()) return StatusBarState.ROLLING_BARREL;
            return StatusBarState.STAND_ALONE;
        }
        final boolean synchronizing;
        if (synchronizer != null) {
            synchronizing = synchronizer.isSynchronizing();
        } else {
            // Without a synchronizer, any connection open for more than two seconds, more than 100
            // bytes per second in the last second or an unfinished blob read counts as
            // synchronizing.
            long creationTime = dataSource.getOldestOpenConnectionCreationTime();
            if (creationTime != Long.MIN_VALUE && System.currentTimeMillis() - creationTime > 2000L) {
                synchronizing = true;
            } else {
                final double readProgress = dataStore.getRuns().getTimeSeriesBlobs().getDatabaseReadProgress();
                synchronizing = dataSource.getAverageBytesPerSecondSince(System.currentTimeMillis() - 1000L) > 100 || readProgress < 1.0;
            }
        }
        if (synchronizing) return StatusBarState.SYNCHRONISING;
        if (isRollingBarrelRunning()) return StatusBarState.ROLLING_BARREL;
        if (statusFromMcAvailabilities == 1) return StatusBarState.DOWN;
        if (statusFromMcAvailabilities == 2) return StatusBarState.FAILOVER;
        return StatusBarState.LOGGED_ON;
    }

    /**
     * For OC clients, every 15 seconds, requests a restart on maintenance mode or a changed schema
     * and otherwise updates the MC status code.
     */
    private void refreshMcStatusRunnable() {
        assert clientType == ClientType.OC;
        long schemaModificationTime;
        try {
            // A remote local store without the entryId column in MasterControllers stops the
            // thread.
            if (!dataSource.getLocal().isEmbedded() && !dataSource.getLocal().getTableMetaData("MasterControllers").containsColumn("entryId"))
                return;
            schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return;
        }
        while (true) {
            try {
                if (FewsSqlUtils.isMaintenanceMode(dataSource.getLocal()) ||
                        FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal()) != schemaModificationTime) {
                    EventQueue.invokeLater(() -> exit(RestartChoice.RESTART));
                    return;
                }
            } catch (SQLException e) {
                log.error(e.getMessage(), e);
                return;
            }
            try {
                final McDescriptor mcDescriptor = masterControllersTable.get(session.getMcId());
                final McStatus mcStatus = mcDescriptor == null ? null : masterControllersTable.getMcStatus(mcDescriptor);
                // An unknown or dead MC gives code 1; a live MC gives 2 when its availability is
                // in failover and 0 otherwise.
                if (mcStatus == null || !mcStatus.isAlive()) {
                    statusFromMcAvailabilities = 1;
                } else {
                    final LiveMcAvailability availability = liveMcAvailabilitiesTable.getMcAvailability(mcStatus.getMcId());
                    statusFromMcAvailabilities = availability != null && availability.isFailover() ? 2 : 0;
                }
            } catch (Exception e) {
                log.warn("Unable to check for MC status: " + e.getMessage(), e);
            }
            ThreadUtils.sleep(15 * 1000);
        }
    }

    /**
     * The rolling barrel gets its start-up call once the frame is visible.
     */
    void onVisible() {
        if (rollingBarrel != null) rollingBarrel.onStartUp();
    }

    void runRollingBarrelSoon() {
        if (rollingBarrel == null) throw new IllegalStateException("No rolling barrel available");
        rollingBarrel.runSoon();
    }

    void clearLocalDataStore() {
        assert (dataSource.getLocal().isEmbedded());
        exit(RestartChoice.DELETE_LOCAL_DATASTORE);
    }

    void repairAndDefragLocalDataStore() {
        assert (dataSource.getLocal().isEmbedded());
        // Created on first use and reused afterwards.
        if (datastoreRepairAndDefrag == null) datastoreRepairAndDefrag = new ExplorerDataStoreRepairCompactAndDefrag(this);
        datastoreRepairAndDefrag.start();
    }

    void validateAndCompactIndices() {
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

    /**
     * Null when manual acknowledgement is not configured or no manual message is pending.
     */
    Level getUnacknManualLogLevel() {
        if (!acknowledgeManualMessages) return null;
        return unacknManualLogEntry != null ? unacknManualLogEntry.getLevel() : null;
    }

    /**
     * Called on every refresh pass; skipped when the config comes from files, during the 30-minute
     * quiet period or when the active revision is current.
     */
    private void refreshConfigFromDatabase() throws Exception {
        if (!dataStore.getConfig().isUsedFromDatabase()) return;
        if (newRootConfigSuspendedByUserTime > System.currentTimeMillis() - 30 * 60 * 1000L) return;
        if (dataStore.getConfig().isActiveRevisionUpToDate()) return;
        // Root config files present in the region directory or auto-exported module data sets need
        // a restart, so the user is asked and checks stay blocked until the dialog closes.
        if (isRootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate()) {
            newRootConfigSuspendedByUserTime = Long.MAX_VALUE;
            EventQueue.invokeLater(() -> {
                askUserToRestart();
                newRootConfigSuspendedByUserTime = System.currentTimeMillis();
            });
            return;
        }

        refreshConfig();
    }

    /**
     * Refreshes the config in place, reruns the imports after the initial runs refresh and
     * reinitializes the GUI when permissions or the region config changed; a refresh error is
     * logged and processing continues.
     */
    void refreshConfig() {
        try {
            if (!dataStore.getConfig().refresh()) return;
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }

        boolean regionConfigChanged = displayConfigChangeDetector.update();
        boolean reinitializeGui = systemConfigPermissionsProvider.needsRefresh() || regionConfigChanged;
        if (dataStore.getRuns().isInitialRefreshFinished()) {
            try {
                dataStore.getRegionConfigRatingCurveImport().run(displayConfigChangeDetector.getRegionConfig());
                dataStore.getRegionConfigLookupTablesImport().run(displayConfigChangeDetector.getRegionConfig());
                dataStore.getRegionConfigHistoricalEventImport().run(displayConfigChangeDetector.getRegionConfig());
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        if (reinitializeGui) EventQueue.invokeLater(this::reInitializeGui);
    }

    /**
     * Only stand-alone clients with an embedded .fdb store, outside water coach mode and with
     * snapshot download enabled may load a snapshot.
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
        new Thread(this::replaceLocalDataStoreRunnable, "_replaceLocalDataStore").start();
    }

    /**
     * Compares the file lists of the active and the latest revision; root files that exist in the
     * region directory or changed auto-exported module data sets make the config out of date.
     */
    private boolean isRootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate() throws Exception {
        if (clientType == ClientType.SA) return false;
        if (!dataStore.getConfig().isUsedFromDatabase()) return false;
        ConfigTablesStorage configStorage = (ConfigTablesStorage) dataStore.getConfigStorage();
        ConfigRevisionSetsTable configRevisionSetsTable = configStorage.getConfigRevisionSetsTable();
        String activeRevisionId = dataStore.getConfig().getActiveRevisionId();
        String latestRevisionId = dataStore.getConfig().getLatestRevisionId();
        Map<String, Long> activeRevisionFiles = configRevisionSetsTable.getRevision(activeRevisionId);
        Map<String, Long> latestRevisionFiles = configRevisionSetsTable.getRevision(latestRevisionId);
        Set<String> changedRootConfigFileNames = ConfigRevisionSetsTable.getChangedConfigFileNames(
                configStorage.getRootConfigFilesStorage().getName(), activeRevisionFiles, latestRevisionFiles);
        Set<String> changedModuleDataSetFileNames = ConfigRevisionSetsTable.getChangedConfigFileNames(
                configStorage.getModuleDataSetFilesStorage().getName(), activeRevisionFiles, latestRevisionFiles);

        final boolean outOfDate = CollectionUtils.isTrueForAny(changedRootConfigFileNames, s -> new File(FewsInstance.getRegionDir(), s).exists());
        if (outOfDate) return true;

        String[] autoExportedModuleDataSetNameArray = FewsInstance.getAutoExportedModuleDataSetNames();
        return CollectionUtils.isTrueForAny(changedModuleDataSetFileNames, s -> StringArrayUtils.contains(autoExportedModuleDataSetNameArray, s));
    }

    /**
     * Only stand-alone clients using file-based config with an archive configured may load an
     * archived config.
     */
    boolean loadArchivedConfigAllowed() {
        if (clientType == ClientType.OC) return false;
        if (dataStore.getConfig().isUsedFromDatabase()) return false;
        return (dataStore.getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE);
    }

    void loadLatestArchivedConfig() {
        new Thread(this::loadArchivedConfigRunnable, "_loadArchivedConfig").start();
    }

    /**
     * Copies the metadata first and then the data file to local.tmp; any failed copy closes the
     * dialog and aborts, and success restarts with the new local store.
     */
    private void replaceLocalDataStoreRunnable() {
        if (!FewsGuiUtil.isNewerFdbAvailable(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile())) {
            log.info(MessageFormat.format(Messages.getGlobal().getString("FewsExplorer.NoNewLocalDataStoreSnapshot"),
                    new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()));
            return;
        }
        ProgressMonitorPlus progressMonitorPlus = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
        progressMonitorPlus.setModal(true);
        progressMonitorPlus.setIndeterminate(true);
        progressMonitorPlus.setNote(MessageFormat.format(Messages.getGlobal().getString("FewsExplorer.DownloadingNewLocalDataStoreSnapshot"),
                new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()));

        progressMonitorPlus.setOkButtonVisible(false);
        progressMonitorPlus.setCancelable(false);
        progressMonitorPlus.setFocusable(false);
        progressMonitorPlus.show();

        File remoteFile = new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile());
        File tempFile = new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/local.tmp");
        File remoteMetadataFile = new File(remoteFile.getParentFile(), "/metaData.xml");
        File localMetadataFile = new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/metaData.xml");

        if (!FewsGuiUtil.copy(remoteMetadataFile, localMetadataFile)) {
            progressMonitorPlus.close();
            return;
        }
        if (!FewsGuiUtil.copy(remoteFile, tempFile)) {
            progressMonitorPlus.close();
            return;
        }
        progressMonitorPlus.close();
        log.info("Restart FEWS with new localDataStore ...");
        EventQueue.invokeLater(() -> exit(RestartChoice.SWITCH_TO_ANOTHER_LOCAL_DATASTORE));
    }

    /**
     * Downloads the latest archived config, checks both files exist, backs up an unzipped config,
     * moves the metadata into the config directory and restarts with it.
     */
    private void loadArchivedConfigRunnable() {
        ArchivedConfigDownloadModule archivedConfigDownloadModule = new ArchivedConfigDownloadModule(this);
        ProgressMonitorPlus progressMonitorPlus = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
        progressMonitorPlus.setModal(true);
        progressMonitorPlus.setIndeterminate(true);
        progressMonitorPlus.setNote("Downloading most recent archived config to " + archivedConfigDownloadModule.getDestinationFolder().getAbsolutePath());

        progressMonitorPlus.setOkButtonVisible(false);
        progressMonitorPlus.setCancelable(false);
        progressMonitorPlus.setFocusable(false);
        progressMonitorPlus.show();

        if (!archivedConfigDownloadModule.downloadLatest()) {
            progressMonitorPlus.close();
            return;
        }
        File destinationConfigMetadata = archivedConfigDownloadModule.getDestinationConfigMetadata();
        File destinationConfigZip = archivedConfigDownloadModule.getDestinationConfigZip();
        if (!destinationConfigMetadata.exists() || !destinationConfigZip.exists()) {
            progressMonitorPlus.close();
            log.error("Config and/or config metadata downloaded from archive do not exist : " + destinationConfigMetadata.toPath() + "   and/or   " + destinationConfigZip.toPath());
            return;
        }
        if (!dataStore.isConfigZipped()) {
            if (!FewsGuiUtil.zipConfigFilesToBackupDir(dataStore.getConfigDir())) {
                progressMonitorPlus.close();
                return;
            }
        }
        progressMonitorPlus.close();
        File currentMetaDataFile = new File(dataStore.getConfigDir(), "metaData.xml");
        log.info("Moving " + destinationConfigMetadata.toPath() + "  to " + currentMetaDataFile.toPath());
        try {
            // A failed move is logged and the restart still happens.
            FileUtils.move(destinationConfigMetadata, currentMetaDataFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        log.info("Restart FEWS with new config ...");
        EventQueue.invokeLater(() -> exit(RestartChoice.SWITCH_TO_DOWNLOADED_CONFIG_ZIP));
    }

    /**
     * Takes the detector's region config before reinit so all rebuilt state uses it; must run on
     * the event dispatch thread.
     */
    void reInitializeGui() {
        this.regionConfig = displayConfigChangeDetector.getRegionConfig();
        assert ThreadUtils.isEventDispatchThread();
        try {
            reinit();
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        }

        if (fewsExplorer == null) return;
        fewsExplorer.reintialize();
    }

    /**
     * Restarts only when the user confirms the message naming the latest revision's user and
     * comment.
     */
    private void askUserToRestart() {
        String message = MessageFormat.format(Messages.getGlobal().getString("FewsExplorer.Restart"),
                dataStore.getConfig().getLatestConfigRevisionUser(), dataStore.getConfig().getLatestConfigRevisionComment());
        if (JOptionPane.showConfirmDialog(App.getMainWindow(), message, Messages.getGlobal().getString("FewsExplorer.NewConfigTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        exit(RestartChoice.RESTART);
    }

    /**
     * Only informs the user; loading happens through the menu item.
     */
    void askUserToLoadLatestArchivedConfig() {
        if (!loadArchivedConfigAllowed()) return;
        if (!dataStore.isConfigZipped()) return;

        File currentMetaDataFile = new File(dataStore.getConfigDir(), "metaData.xml");
        if (!currentMetaDataFile.exists()) return;
        final ArchivedConfigDownloadModule archivedConfigDownloadModule = new ArchivedConfigDownloadModule(this);

        if (!archivedConfigDownloadModule.isNewerAvailable(currentMetaDataFile)) return;

        JOptionPane.showMessageDialog(App.getMainWindow(),
                "A new version of the configuration is available in the archive.  You can update the current configuration using " +
                        Messages.getGlobal().getString("Global.File") + " -> " + Messages.getGlobal().getString("FewsMenuBar.LoadLatestArchivedConfig")
                , "Configuration update",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Loads the snapshot only on a yes answer; closing the dialog counts as no.
     */
    void askUserToLoadLatestLocalDataStore() {
        if (!loadSnapshotAllowed()) return;
        if (!FewsGuiUtil.isNewerFdbAvailable(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()))
            return;

        final int differentConfigAnswer = JOptionPane.showConfirmDialog(fewsExplorer,
                MessageFormat.format(Messages.getGlobal().getString("FewsExplorer.NewLocalDataStoreSnapshot"),
                        new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()),
                "LocalDataStore update",
                JOptionPane.YES_NO_OPTION);

        if (differentConfigAnswer == JOptionPane.CLOSED_OPTION) return;
        if (differentConfigAnswer == JOptionPane.NO_OPTION) return;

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

    @Override
    public boolean isDatabaseTimeSeriesSnapshotUsed() {
        return fewsExplorer.isDatabaseTimeSeriesSnapshotUsed();
    }

    @Override
    public void setDatabaseTimeSeriesSnapshotUsed(boolean databaseTimeSeriesSnapshotUsed) {
        fewsExplorer.setDatabaseTimeSeriesSnapshotUsed(databaseTimeSeriesSnapshotUsed);
    }

    /**
     * Splits each command at its first '=' into name and argument, for example "runTask=file.xml";
     * the name is parsed before the try, so an unknown name stops the remaining commands with an
     * exception, while errors in running a command are logged and the loop continues.
     */
    @Override
    public void executeRmiCommands(String[] commands) {
        for (String command : commands) {
            int firstIndexEquals = command.indexOf('=');
            final String com = command.substring(0, firstIndexEquals);
            final ExplorerRmi.RmiCommand rmiCommand = ExplorerRmi.RmiCommand.valueOf(com);
            try {
                // Property tags in the argument are resolved before use.
                final String argument = GlobalProperties.resolvePropertyTags(command.substring(firstIndexEquals + 1));
                executeRmiCommand(rmiCommand, argument);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean isForecastPaneAvailable() {
        if (fewsExplorer == null) return false;
        return fewsExplorer.isForecastPaneAvailable();
    }

    /**
     * Builds one descriptor set per master controller; any failure gives an empty array.
     */
    @Override
    public FssDescriptors[] getFssDescriptors() {
        try {
            McDescriptor[] mcDescriptors = McDescriptor.clasz.newArrayFrom(masterControllersTable.getAll().values());
            FssDescriptors[] fssDescriptors = new FssDescriptors[mcDescriptors.length];
            for (int i = 0; i < fssDescriptors.length; i++) {
                final FssGroups fssGroups = fssGroupsTable.getFssGroups(mcDescriptors[i]);
                fssDescriptors[i] = forecastingShellsTable.read(fssGroups);
            }
            return fssDescriptors;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return FssDescriptors.clasz.emptyArray();
        }
    }

    @Override
    public McDescriptor[] getMcDescriptors() {
        try {
            return McDescriptor.clasz.newArrayFrom(masterControllersTable.getAll().values());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return McDescriptor.clasz.emptyArray();
        }
    }

    /**
     * requestFocus acts only for the argument "true".
     */
    private void executeRmiCommand(ExplorerRmi.RmiCommand rmiCommand, String argument) throws Exception {
        switch (rmiCommand) {
            case runTask:
                startRun(argument, false);
                break;
            case runIfdTask:
                startRun(argument, true);
                break;
            case requestFocus:
                if (argument.equals("true"))
                    getExplorerFrame().requestFocus();
                break;
        }
    }

    /**
     * Reads the task file, replaces %TIME0% with the system time in GMT with a +00:00 suffix,
     * validates it against the schema and dispatches it locally as IFD or through the normal
     * dispatcher.
     */
    private void startRun(String path, boolean localExecution) throws Exception {
        File file = new File(path);
        String text = TextUtils.replaceAll(FileUtils.readText(file), "%TIME0%", FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'", TimeZoneUtils.GMT, Locale.US, null).format(currentSystemTime));
        XmlUtils.validate(file.getPath(), text, CastorUtils.SCHEMA_FACTORY);
        final Runs runs = dataStore.getRuns();
        TaskProperties taskProperties = TaskProperties.createFromXmlText(text, WhatIfScenarioDescriptor.NONE, runs.getSystemActivityDescriptors());
        final TaskDispatcher taskDispatcher2 = localExecution ? localTaskDispatcher : taskDispatcher;
        taskDispatcher2.dispatch(taskProperties, localExecution ? SystemActivityType.IFD : null, regionConfig);
    }

    void setSystemTimePaused(boolean systemTimePaused) {
        this.systemTimePaused = systemTimePaused;
    }

    public boolean showSystemTimePausedDialog() {
        return this.showSystemTimePausedDialog;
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
        return timeStep;
    }

    @Override
    public SystemActivityDescriptor getSession() {
        return session;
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
        return globalDatumName;
    }

    @Override
    public String getSystemUnitsLabel() {
        return systemUnitsLabel;
    }

    @Override
    public String getDisplayUnitsLabel() {
        return displayUnitsLabel;
    }

    @Override
    public boolean isDisplayUnitsUsed() {
        return displayUnitsUsed;
    }

    @Override
    public void setDisplayUnitsUsed(boolean useDisplayUnits) {
        displayUnitsUsed = useDisplayUnits;
    }

    @Override
    public long getSystemTime() {
        return currentSystemTime;
    }

    @Override
    public boolean isRepairAndDefragRunning() {
        if (datastoreRepairAndDefrag == null) return false;
        return datastoreRepairAndDefrag.isRunning();
    }

    @Override
    public boolean isInitialSynchCompleted() {
        return initialSynchCompleted;
    }

    public boolean isAlive() {
        return alive;
    }

    @Override
    public void refreshUnacknowledgedLogLevel() {
        logMessageDirty.set(true);
    }

    @Override
    public void openTaskRuns(TaskRunDescriptorSelection taskRunDescriptors) {
        if (fewsExplorer != null) fewsExplorer.addTaskRuns(taskRunDescriptors);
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
        return fewsExplorerClipBoard;
    }

    @Override
    public FewsExplorerSelection getSelection() {
        if (fewsExplorer != null) return fewsExplorer.getSelection();
        return explorerSelection;
    }

    @Override
    public void showExplorerLocationDisplay(String id) {
        if (fewsExplorer != null)
            this.fewsExplorer.showExplorerLocationDisplay(id);
    }

    @Override
    public Frame getExplorerFrame() {
        if (fewsExplorer != null) return fewsExplorer;
        return null;
    }

    @Override
    public BufferedMapBeanx getMapBean() {
        if (fewsExplorer != null) return fewsExplorer.bufferedMapBean;
        return null;
    }

    /**
     * Uses ports 2000–3000 when no range is configured; on failure the port stays 0 so a later
     * call can try again.
     */
    private void startVJDBCServer() {
        assert (vjdbcPort == 0);
        try {
            FewsJdbcServer fewsJdbcServer = new FewsJdbcServer();
            // For an embedded local store the connection-issued check is disabled before serving.
            if (dataSource.getLocal().isEmbedded())
                ((DefaultExtendedDataSource) dataSource).setConnectionIssuedCheckDisabled(true);
            fewsJdbcServer.setAllowPlainAccessToLocalDatabase(dataSource.isEmbedded());
            PortRangeComplexType vjdbcServicePortRange = activeExplorerConfig.getVjdbcServicePortRange();
            if (vjdbcServicePortRange == null) {
                fewsJdbcServer.setPortRange(2000, 3000);
            } else {
                fewsJdbcServer.setPortRange(vjdbcServicePortRange.getStart(), vjdbcServicePortRange.getEnd());
            }
            fewsJdbcServer.setDataStore(dataStore);
            fewsJdbcServer.run();
            vjdbcPort = fewsJdbcServer.getPort();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Deletes invisible uncommitted modifiers and returns whether visible ones remain; a deletion
     * error is logged.
     */
    private boolean deleteUncommittedInvisibleMods(ModifierDescriptor[] uncommittedMods) {
        List<ModifierDescriptor> invisibleModifiers = new ArrayList<ModifierDescriptor>();
        boolean hasVisibleMods = false;
        for (ModifierDescriptor mod : uncommittedMods) {
            if (mod.isVisible()) hasVisibleMods = true;
            else invisibleModifiers.add(mod);
        }
        try {
            dataStore.getRuns().delete(ModifierDescriptor.clasz.newArrayFrom(invisibleModifiers));
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return hasVisibleMods;
    }

    /**
     * Returns false only when the user closes the dialog; yes keeps the modifiers, no deletes
     * them, and without visible uncommitted modifiers no question is asked.
     */
    boolean askToKeepUncommittedModifierChanges(boolean atStartUp) {
        if (!dataStore.getRuns().isInitialRefreshFinished()) return true;

        Runs runs = dataStore.getRuns();
        // Uncommitted modifiers are those with synch level 98.
        ModifierDescriptor[] uncommittedMods = runs.getModifierDescriptors().getBySynchLevel(98);

        if (!deleteUncommittedInvisibleMods(uncommittedMods))
            return true;

        String question = atStartUp
                ? Messages.getGlobal().getString("FewsExplorer.saveModifiersAtStartUp")
                : Messages.getGlobal().getString("FewsExplorer.saveModifiers");
        int answer = JOptionPane.showConfirmDialog(fewsExplorer, question, "", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.CLOSED_OPTION) return false;
        if (answer != JOptionPane.NO_OPTION) return true;
        try {
            runs.delete(uncommittedMods);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return true;
    }

    /**
     * A global PiServicePort gives a single-port range, for example "8100" gives [8100, 8100]; a
     * value that is not a number throws; otherwise the explorer range is used, and null means no
     * service.
     */
    private int[] getPiServicePortRange() {
        String portFromPropertiesFile = GlobalProperties.get("PiServicePort", null);
        if (portFromPropertiesFile != null) {
            log.debug("Using PiServicePort from global properties file.");
            int port = Integer.parseInt(portFromPropertiesFile);
            return new int[]{port, port};
        }

        PortRangeComplexType portRange = activeExplorerConfig.getPiServicePortRange();
        if (portRange != null) {
            log.debug("Using PiServicePortRange from Explorer configuration file.");
            return new int[]{portRange.getStart(), portRange.getEnd()};
        }

        return null;

    }

    /**
     * Unites the time series groups of both triggering sets; a data store error is logged and
     * yields an empty set.
     */
    private Set<TimeSeriesGroup> initSystemTimeTriggeringTimeSeriesGroups() {
        try {
            FewsTimeSeriesHeaders externalForecastingHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(this.triggeringExternalForecastTimeSeries);
            FewsTimeSeriesHeaders simulatedForecastingHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(this.triggeringSimulatedForecastTimeSeries);
            Set<TimeSeriesGroup> result = externalForecastingHeaders.getTimeSeriesGroups();
            result.addAll(simulatedForecastingHeaders.getTimeSeriesGroups());
            return result;
        } catch (DataStoreException e) {
            log.error("System time will be not with forecast time: " + e.getMessage(), e);
            return new HashSet<>();
        }
    }

    boolean systemTimeToLastForecastTimeEnabled() {
        return this.triggeringExternalForecastTimeSeries != null || this.triggeringSimulatedForecastTimeSeries != null;
    }

    Set<TimeSeriesGroup> getSystemTimeToLastForecastTimeTimeSeriesGroups() {
        return this.systemTimeToLastForecastTimeTimeSeriesGroups;
    }

    /**
     * Off the event dispatch thread, moves the system time forward to the latest forecast time of
     * the triggering sets, for example from 10:00 to 12:00 when the last trigger was 09:00.
     */
    void detectUpdateSystemTimeToLastForecastTimeRequired() {
        assert !ThreadUtils.isEventDispatchThread();
        if (allowSystemTimePausing && systemTimePaused) return;
        if (this.triggeringExternalForecastTimeSeries == null && this.triggeringSimulatedForecastTimeSeries == null)
            return;
        try {
            // The view and the groups are created once and reused.
            if (systemTimeTriggerTimeSeriesView == null) {
                this.systemTimeTriggerTimeSeriesView = createTimeSeriesView();
                this.systemTimeToLastForecastTimeTimeSeriesGroups.addAll(initSystemTimeTriggeringTimeSeriesGroups());
            }
            FewsTimeSeriesHeaders externalForecastingHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(
                    this.triggeringExternalForecastTimeSeries);
            FewsTimeSeriesHeaders simulatedForecastingHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(
                    this.triggeringSimulatedForecastTimeSeries);
            FewsTimeSeriesHeaders headers = externalForecastingHeaders;
            headers.add(simulatedForecastingHeaders);
            long latestForecastTime = headers.getLatestForecastTime();
            if (latestForecastTime == Long.MIN_VALUE) return;
            // The time only moves forward: a forecast not later than both the system time and the
            // last triggered time changes nothing.
            if (this.currentSystemTime >= latestForecastTime) return;
            if (latestForecastTime <= this.latestTriggeredSystemTime) {
                return;
            }
            this.latestTriggeredSystemTime = latestForecastTime;
            // Set directly, so no time step flooring or frame notification happens, unlike
            // setSystemTime.
            this.currentSystemTime = this.latestTriggeredSystemTime;
            waterCoachCurrentRunsDirty.set(true);
            log.info("***  SYSTEM TIME UPDATED with last forecast time " + dateFormat.format(this.latestTriggeredSystemTime) + " of the triggering forecast ***");
        } catch (Exception e) {
            log.error("System time cannot be update with forecast time:" + e.getMessage(), e);
        }
    }

    public void setCoordinatesInStatusBar(GeoPoint geoPoint) {
        fewsExplorer.setCoordinatesInStatusBar(geoPoint);
    }

    @Override
    public boolean isShowLocationsOutsideVisibilityPeriod() {
        return activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod();
    }

    /**
     * Stops at the first display that refuses to stop editing; no docking displays counts as
     * success.
     */
    @Override
    public boolean stopEditingInAllPanels() {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null) return true;
        List<Component> components = getAllDisplays();
        for (int i = 0; i < components.size(); i++) {
            if ((components.get(i) instanceof StopEditingConsumer)
                    && !((StopEditingConsumer) components.get(i)).stopEditing())
                return false;
        }
        return true;
    }

    @Override
    public void hideDataViewer() {
        if (fewsExplorer != null)
            fewsExplorer.hideDataViewer();

    }

    @Override
    public void showDataViewer() {
        if (fewsExplorer != null)
            fewsExplorer.showDataViewer();
    }

    @Override
    public void hideOpenToolWindows() {
        if (fewsExplorer != null)
            fewsExplorer.hideToolWindows();
    }

    @Override
    public void showHiddenToolWindows() {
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

    @Override
    public void unhideSegmentSelectionMenuItems() {
        fewsExplorer.unhideSegmentSelectionMenuItems();
    }

    /**
     * States shown in the status bar, with colours taken from the predefined colours when the enum
     * is first used.
     */
    public enum StatusBarState {
        STAND_ALONE("Stand alone", "FewsExplorer.StandAlone", null),
        ROLLING_BARREL(Messages.getGlobal().getString("FewsExplorer.RollingBarrel"), "FewsExplorer.RollingBarrel", PredefinedColor.STATUS_BAR_ROLLING_BARREL.getColor()),
        CONNECTING("Connecting", "FewsExplorer.Connecting", PredefinedColor.STATUS_BAR_CONNECTING.getColor()),
        SYNCHRONISING(null, "FewsExplorer.Synchronizing", PredefinedColor.STATUS_BAR_SYNCHRONISING.getColor()),
        LOGGED_ON(null, "FewsExplorer.LoggedOn", PredefinedColor.STATUS_BAR_LOGGED_ON.getColor()),
        INDEXING(Messages.getGlobal().getString("FewsExplorer.Indexing"), "FewsExplorer.Indexing", PredefinedColor.STATUS_BAR_INDEXING_BACKGROUND.getColor()),
        FAILOVER(null, "FewsExplorer.Failover", PredefinedColor.STATUS_BAR_FAILOVER.getColor()),
        DOWN(null, "FewsExplorer.Down", PredefinedColor.STATUS_BAR_DOWN.getColor());

        private final String text;
        private final String toolTip;
        private final Color color;

        /**
         * The tooltip text is looked up from the message key once, at enum initialization.
         */
        StatusBarState(String text, String key, Color color) {
            this.text = text;
            toolTip = Messages.getGlobal().getString(key);
            this.color = color;
        }

        /**
         * A null text shows the MC name instead.
         */
        public String getText(final String mcName) {
            return text == null ? mcName : text;
        }

        /**
         * Prefixes the tooltip with the MC name unless the name is null or "none", for example
         * "North: " followed by the tooltip.
         */
        public String getToolTip(final String mcName) {
            return mcName == null || mcName.equals("none") ? toolTip : mcName + ": " + toolTip;
        }

        public Color getColor() {
            return color;
        }
    }
}
