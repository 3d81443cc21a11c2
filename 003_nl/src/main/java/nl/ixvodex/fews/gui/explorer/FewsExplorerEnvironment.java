/*
 * Holds the explorer's runtime state and ties it to the data store, the session with an MC and the
 * Swing GUI. The constructor validates the config and runs reinit to read the explorer config
 * (date/time, colors, scaling, status bar formats). It then creates a local or remote session by
 * client type and starts three background threads that poll the database, compact cache files and
 * check MC availability. Login runs on worker threads that set mcConnectionStatus, the session
 * system activity and the synch manager, which later feed synchFinished and
 * determineStatusBarState. Logout, exit and dispose undo this in a fixed order: stop session
 * updates and login, stop synchronisation, close the session, then stop threads and report
 * leftover references.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.plaf.FontUIResource;

import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType;
import nl.ixvodex.fews.castor.DefaultColorSchemesComplexType;
import nl.ixvodex.fews.castor.DeprecatedRestSettingsComplexType;
import nl.ixvodex.fews.castor.DeprecatedStatusBarComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexTypeChoice;
import nl.ixvodex.fews.castor.ForecasterNotesNotificationComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.PortRangeComplexType;
import nl.ixvodex.fews.castor.StatusBarComplexType;
import nl.ixvodex.fews.castor.SystemInformationComplexTypeChoice;
import nl.ixvodex.fews.castor.SystemTimeTriggerCompleType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.UserGroupId;
import nl.ixvodex.fews.castor.types.UnitSystemEnumStringType;
import nl.ixvodex.fews.gui.FewsColorScheme;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.InteractiveTimeSeriesExporter;
import nl.ixvodex.fews.gui.plugin.consumers.StopEditingConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.synch.LoginDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.blob.TimeSerieBlobSynchManager;
import nl.ixvodex.fews.jdbc.FewsJdbcServer;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.ColorScheme;
import nl.ixvodex.fews.system.data.config.system.CustomColors;
import nl.ixvodex.fews.system.data.config.system.DefaultCustomColor;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.jdbc.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.remote.RemoteTaskDispatcher;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.purge.RecordRemoverException;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.LocalSession;
import nl.ixvodex.fews.system.session.RemoteSession;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.MasterControllerSynchroniser;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.system.synch.SynchProfile;
import nl.ixvodex.fews.system.webservice.FewsPiServiceRunner;
import nl.ixvodex.fews.util.EventCodeHelper;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.LogEntriesTableLogAppender;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.tables.LiveMCAvailabilitiesTable;
import nl.ixvodex.fews.util.tables.LogEntriesTable;
import nl.ixvodex.fews.util.tables.LogEntry;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.DownloadQueue;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.util.AdapterFactory;
import nl.ixvodex.util.App;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.ReplaceColorFilter;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.JTreeUtils;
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
 * Also registered as a synch listener on the synch manager during startSynchronisation; of the
 * listener callbacks only synchFinished does any work, the others are empty.
 */
public class FewsExplorerEnvironment implements FewsEnvironment, SynchListener
{
	/**
	 * Bounds for the user's display scale, computed once per JVM from the screen DPI in the static
	 * block; reinit clamps the stored user setting into this range.
	 */
	public static final int MIN_DISPLAY_SCALE_PERCENTAGE;
	public static final int MAX_DISPLAY_SCALE_PERCENTAGE;

	/**
	 * Maps each processed (recolored and scaled) icon to the icon it was derived from. Keys are
	 * weak, so an entry disappears once nothing holds the processed icon any more; every access
	 * synchronizes on the map itself.
	 */
	private static final WeakHashMap<ImageIcon, ImageIcon> PROCESSED_ICONS = new WeakHashMap<ImageIcon, ImageIcon>();

	private static final Logger log = Logger.getLogger(FewsExplorerEnvironment.class);

	/**
	 * Progress text for the log-out dialog: logout rewrites it before each step and
	 * logoutWithProgressBar copies it into the dialog every 100 ms.
	 */
	private String logOutMsg = "";

	/**
	 * Status bar formats built by initStatusBarDateTimeFormats, one each for the local zone, GMT
	 * and the zone of the current system time.
	 */
	private FastDateFormat statusBarLocalDateFormat = null;
	private FastDateFormat statusBarGmtDateFormat = null;
	private FastDateFormat statusBarSystemTimeDateFormat = null;
	private String globalDatumName;
	private String systemUnitsLabel;
	private String displayUnitsLabel;
	/**
	 * True when the explorer config selects the USER unit system.
	 */
	private boolean displayUnitsUsed;
	private final ClientType clientType;
	/**
	 * MC id, MC name and synch profile chosen at login; logout resets all three to null.
	 */
	private String mcId = null;
	private String mcName = null;
	private String profileId = null;
	private SessionManager sessionManager = null;
	private FewsSession session = null;
	private SynchManager synchManager = null;
	/**
	 * Docking container handed in through setDisplays; getAllDisplays and stopEditingInAllPanels
	 * read it.
	 */
	private Displays dockingDisplays = null;
	private final TimeSerieBlobSynchManager timeSerieBlobSynchManager;
	/**
	 * Cleared by dispose and set again at the end of reinit; reported by isAlive.
	 */
	private boolean alive = true;
	/**
	 * Thread that starts the PI service; both login paths and stopFewsPiService join it before
	 * going on.
	 */
	private Thread startPiServiceThread = null;
	/**
	 * waterCoachSystemTimeSet records that setSystemTime ran in water coach mode so the datastore
	 * refresh thread can make the matching runs current; waterCoachCurrentRuns remembers the runs
	 * already made current so they are skipped next time.
	 */
	private boolean waterCoachMode = false;
	private boolean waterCoachSystemTimeSet = false;
	private TaskRunDescriptorSelection waterCoachCurrentRuns = null;

	/**
	 * Port of the JDBC service started by startVJDBCServer, 0 while it is not running. Volatile
	 * because the refresh thread reads it to decide whether an embedded database counts as shared.
	 */
	private volatile int vjdbcPort = 0;

	/**
	 * Start as ThreadUtils.DEAD_THREAD so isAlive and stop calls need no null checks before a real
	 * thread exists.
	 */
	private Thread loginThread = ThreadUtils.DEAD_THREAD;
	private Thread validateCacheFilesThread = ThreadUtils.DEAD_THREAD;

	/**
	 * Modal dialog shown during shutdown; checkGlobalReferences skips its threads and windows.
	 */
	private ProgressMonitorPlus shutDownProgressMonitor = null;

	/**
	 * All zones offered in the date/time config, and the zone chosen at startup (the saved user
	 * zone or the first configured one).
	 */
	private TimeZone[] selectableTimeZones = null;
	private TimeZone initialTimeZone = null;
	/**
	 * Document viewer credentials keyed by host name from the explorer config; getHostCredentials
	 * uses the entry under a null key when a host has no entry of its own.
	 */
	private final Map<String, HostCredentials> hostCredentialsMap = new HashMap<String, HostCredentials>();

	/**
	 * Keep-alive thread, only for central (non-embedded) databases; created by
	 * startUpdateSessionThread after login and stopped by logout, shutdownListener and
	 * shutDownRunnable.
	 */
	private volatile Thread updateSessionThread = null;
	/**
	 * Availability source queried every 15 s by refreshMcStatusRunnable.
	 */
	private final LiveMCAvailabilitiesTable mcAvailabilitiesTable;
	/**
	 * 0 is normal, 1 makes the status bar show DOWN and 2 FAILOVER; written by
	 * refreshMcStatusRunnable and read by determineStatusBarState on other threads.
	 */
	private volatile int statusFromMcAvailabilities = 0;
	/**
	 * Current UI scale in percent; reinit reads it from user settings and clamps it to the static
	 * bounds.
	 */
	private int displayScalePercentage = 100;
	/**
	 * Original look-and-feel fonts and tree icons, saved the first time they are scaled so later
	 * rescaling starts from the unscaled value instead of scaling an already scaled one.
	 */
	private final Map<Object, FontUIResource> originalUIResourceFonts = new HashMap<>();
	private final Map<Object, Icon> originalUIResourceIcons = new HashMap<>();
	/**
	 * Set by updateLocalSession, by login once a valid session activity is known on a central
	 * database, or by synchFinished when the synch manager reports the initial synch done.
	 */
	private boolean initialSynchCompleted = false;
	/**
	 * True only while replaceLocalDataStore is running.
	 */
	private boolean localDataStoreReplacing = false;

	/**
	 * Installed with IconUtils.setIconAdapter in reinit: each icon passes through processIcon and
	 * the result is registered against its original, so a later color scheme change can redo it
	 * from the original.
	 */
	private final AdapterFactory<ImageIcon, ImageIcon> iconAdapter = originalIcon -> {
				ImageIcon res = processIcon(originalIcon);
				synchronized (PROCESSED_ICONS) {
					PROCESSED_ICONS.put(res, originalIcon);
				}
				return res;
			};

	/**
	 * Login state shared between login threads, logout, shutdown and the status bar;
	 * LOGGING_IN_BUSY covers the whole time a login thread talks to the MC.
	 */
	public enum MCConnectionStatus
	{
		LOGGED_OUT,
		LOGGING_IN_BUSY,
		LOGGED_IN
	}

	/**
	 * Volatile because login threads write it while the status bar, shutdown wait loops and logout
	 * read it from other threads.
	 */
	private volatile MCConnectionStatus mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;

	/**
	 * Starts as NONE; updateLocalSession or the login paths replace it, and the result becomes the
	 * root task run id for FewsInstance and the session of the local task dispatcher.
	 */
	private SystemActivityDescriptor sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE; // Is the same as sessionTaskRunId

	/**
	 * Scales the limits inversely with the DPI: at 96 DPI the range is 100 to 150 %, at 120 DPI 80
	 * to 120 %, at 144 DPI 66 to 100 % (integer division). The real DPI is only queried on
	 * Windows; other systems use 96.
	 */
	static
	{
		// The display scale limits depend on the screen resolution
		int dpi;
		try
		{
			dpi = SystemUtils.IS_MS_WINDOWS ? Toolkit.getDefaultToolkit().getScreenResolution() : 96;
		}
		catch (HeadlessException ex)
		{ // For headless testing
			dpi = 96;
		}
		MIN_DISPLAY_SCALE_PERCENTAGE = 9600 / dpi;
		MAX_DISPLAY_SCALE_PERCENTAGE = 14400 / dpi;
	}

	/**
	 * Reruns processIcon on the original of every registered icon and swaps the new image into the
	 * existing ImageIcon in place, so components already holding it pick up the new line color and
	 * scale. Called after a color scheme is applied.
	 */
	private void updateIconLineColors()
	{
		synchronized(PROCESSED_ICONS) {
			for (Map.Entry<ImageIcon, ImageIcon> entry: PROCESSED_ICONS.entrySet()) {
				ImageIcon icon = entry.getKey();
				ImageIcon originalIcon = entry.getValue();
				icon.setImage(processIcon(originalIcon).getImage());
			}
		}
	}

	/**
	 * Replaces opaque black (0xff000000) and the near-black 0xff030303 with the ICON_LINE color,
	 * scales by displayScalePercentage unless it is 100, and returns a buffered copy. Working from
	 * the original icon each time avoids recoloring or scaling an already processed image.
	 */
	private ImageIcon processIcon(ImageIcon originalIcon)
	{
		ImageIcon res = originalIcon;
		int rgb = PredefinedColor.ICON_LINE.getColor().getRGB();
		res = IconUtils.applyImageFilter(res, new ReplaceColorFilter(0xff000000, rgb));
		res = IconUtils.applyImageFilter(res, new ReplaceColorFilter(0xff030303, rgb));
		if (displayScalePercentage != 100)
			res = IconUtils.getScaledInstance(res, displayScalePercentage);
		return IconUtils.toBufferedImageIcon(res);
	}

	/**
	 * Regularly sends a keep alive message to the master controller. Reestablishes the connection to the master
	 * controller in case of communication failure.
	 */

	private void updateSession()
	{
		// Runs only on updateSessionThread and only for a central database; embedded setups have
		// no keep-alive loop.
		assert Thread.currentThread() == updateSessionThread;
		assert !dataSource.isEmbedded();

		final RemoteSession remoteSession = (RemoteSession) session;
		boolean reconnecting = false;
		// Healthy cycle: one 5 s sleep plus 12 more of 5 s, so about 65 s between updateSession
		// calls. After a failure reconnecting is set, the 12 sleeps are skipped and a reconnect
		// plus update is tried every 5 s until one succeeds.
		while (true)
		{
			try
			{
				ThreadUtils.sleep(5000);
			}
			catch (Interruption e)
			{
				// An interruption during this first sleep (ThreadUtils.stop from logout or
				// shutdown) ends the thread.
				return;
			}
			if (reconnecting)
			{
				remoteSession.reconnectAfterFailedUpdateSession(dataStore.getDataSource(), AboutUtils.getClientInfo(this, Application.getApplicationStartTime()));
			}
			else
			{
				for (int sleeps = 0; sleeps < 12; sleeps++)
				{
					ThreadUtils.sleep(5000);
				}
			}
			try
			{
				remoteSession.updateSession();
				if (reconnecting)
				{
					// On recovery the session activity is re-read and listeners hear that the
					// session is back before reconnecting is cleared.
					updateSessionSystemActivityDescriptorAfterLogin();
					fewsEnvironmentListeners.fireSessionConnected(session.isLoggedIn());
					reconnecting = false;
				}
			}
			catch (DataStoreException | MCException e)
			{
				log.warn("Update session failed.");
				// Only these two checked exceptions switch to reconnecting; any other exception
				// leaves the loop and ends the thread.
				reconnecting = true;
			}
		}

	}

	private void startUpdateSessionThread()
	{
		assert !dataSource.isEmbedded();
		// Refuses to start a second keep-alive thread while one is still alive; the lowered
		// priority keeps it behind normal work.
		if (updateSessionThread != null && updateSessionThread.isAlive())
			throw new IllegalStateException("updateSessionThread != null && updateSessionThread.isAlive()");

		updateSessionThread = new Thread(this::updateSession, "_UpdateSessionThread");
		updateSessionThread.setPriority(Thread.NORM_PRIORITY - 1);
		updateSessionThread.start();
	}

	public HostCredentials getHostCredentials(String comment)
	{
		// get the url of the file
		final String[] partsOfComment = comment.split(" ");
		int i = 0;
		while (i < partsOfComment.length)
		{
			final String partOfComment = partsOfComment[i];
			if (!partOfComment.startsWith("http"))
			{
				i++;
				continue;
			}
			try
			{
				HostCredentials hostCredentials;
				final String host = new URL(partOfComment).getHost();
				if (!hostCredentialsMap.containsKey(host))
					hostCredentials = hostCredentialsMap.get(null);
				else
					hostCredentials = hostCredentialsMap.get(host);
				if (hostCredentials == null)
					return null;
				hostCredentials.setUrl(partOfComment);
				return hostCredentials;
			}
			catch (MalformedURLException e)
			{
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/**
	 * Body of refreshDataStoreThread. A first full refresh and re-import runs once while the
	 * thread is named _InitialRefreshDataStore, then the loop polls every 5 s for changes written
	 * by other clients.
	 */
	private void refreshDataStoreRunnable()
	{
		try
		{
			refreshDataStoreThread.setName("_InitialRefreshDataStore");
			dataStore.getRuns().refresh(Long.MAX_VALUE);
			dataStore.getRegionConfigRatingCurveImport().run(); // Import again to ensure also fresh data from DB
			dataStore.getRegionConfigHistoricalEventImport().run(); // Import again to ensure also fresh data from DB

			/* Water coach should use current runs, not current time */
			if (waterCoachMode && waterCoachSystemTimeSet)
				makeWaterCoachForecastsCurrent();

			refreshDataStoreThread.setName("_RefreshDataStore");

			// For SA the local session activity is created only after this first refresh of the
			// runs.
			if (clientType == ClientType.SA)
				updateLocalSession();

			FewsGuiUtil.checkNumberOfTimeSeriesBlobs(dataStore, activeExplorerConfig);

			// Cleaning up orphans
			dataStore.getRuns().getTaskRunDescriptors().updateExpiryTimesAndRemoveDeletedFromMemory();
			dataStore.getRuns().getModuleRunDescriptors().removeOrphansFromMemory();
			dataStore.getRuns().getWarmStates().removeOrphansFromMemory();

			long refreshConfigTime = System.currentTimeMillis();
			long searchUnacknLogMessage = System.currentTimeMillis();
			long removeDeletedTime = System.currentTimeMillis();

			// Each pass waits 5 s, skips while repair/defrag runs or when the database is not
			// shared. Shared means central, or SA with the JDBC service running (vjdbcPort != 0).
			// Orphans are cleaned every 10 minutes (600000 ms), runs are refreshed each pass
			// unless system time is paused, and config refresh and the log message search happen
			// at most once a minute (60000 ms).
			while (true)
			{
				ThreadUtils.sleep(5000);
				if (datastoreRepairAndDefrag != null && datastoreRepairAndDefrag.isRunning())
					continue;

				boolean sharedDatabase = !dataSource.isEmbedded() || (clientType == ClientType.SA && vjdbcPort != 0);
				if (!sharedDatabase)
					continue;

				final long start = System.currentTimeMillis();

				if (start - removeDeletedTime > 600000)
				{
					// Clean up orphans (and the time series deleted since last iteration) in memory
					dataStore.getRuns().getTaskRunDescriptors().updateExpiryTimesAndRemoveDeletedFromMemory();
					dataStore.getRuns().getModuleRunDescriptors().removeOrphansFromMemory();
					dataStore.getRuns().getWarmStates().removeOrphansFromMemory();
					removeDeletedTime = System.currentTimeMillis();
				}
				// While system time is paused neither run nor config changes from others are
				// loaded.
				if (!systemTimePaused)
				{
					dataStore.getRuns().refresh(Long.MAX_VALUE);
					if (log.isDebugEnabled())
						log.debug("Detecting external changes in central database took " + TimeSpan.formatTimeSpan(System.currentTimeMillis() - start, new ArrayList<>()));
				}
				if (start - refreshConfigTime > 60000 && !systemTimePaused)
				{
					dataStore.getConfig().refresh(null);
					refreshConfigTime = System.currentTimeMillis();
				}
				if (start - searchUnacknLogMessage > 60000)
				{
					searchUnacknLogMessage();
					searchUnacknLogMessage = System.currentTimeMillis();
				}
			}
		}
		catch (Exception e)
		{
			// Any exception ends the refresh loop for good; only this log message remains.
			log.error("Datastore refresh stopped, restart FEWS\n" + e.getMessage(), e);
		}
	}

	/**
	 * Body of compactCacheFilesThread. After the initial refresh it checks once a second; a manual
	 * request from compactCacheFiles is consumed with getAndSet(false) so it triggers exactly one
	 * compaction, otherwise compaction runs when the run store reports it required. Both wait
	 * while repair/defrag or a local task runs.
	 */
	private void compactCacheFilesRunnable()
	{
		try
		{
			// Wait until initial refresh is done
			dataStore.getRuns().waitForInitialRefresh();

			while (true)
			{
				// Wait for local tasks and repair/compact/defrag to finish
				ThreadUtils.sleep(1000);
				if (datastoreRepairAndDefrag != null && datastoreRepairAndDefrag.isRunning())
					continue;
				if (isLocalTaskRunning())
					continue;

				if (manualCompactCacheFilesStarted.getAndSet(false))
				{
					dataStore.getRuns().compactCacheFiles();
				}
				else if (dataStore.getRuns().isCompactCacheFilesRequired())
				{
					log.info("Time series cache file size has increased with 25% since last compact (with a minimum of 2MB)");
					dataStore.getRuns().compactCacheFiles();
				}
			}
		}
		catch (Exception e)
		{
			log.error("Compact cache files stopped, restart FEWS\n" + e.getMessage(), e);
		}
	}

	/**
	 * Adds a new SO system activity on each call and makes it the session id for the local
	 * dispatcher, FewsInstance and the session; the cast requires session to be a LocalSession as
	 * createLocalSession leaves it. Also marks initialSynchCompleted.
	 */
	private void updateLocalSession() throws DataStoreException
	{
		sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO); // Set the session task run ID
		if (localTaskDispatcher != null) localTaskDispatcher.setSessionSystemActivityDescriptor(sessionSystemActivityDescriptor, TextUtils.defaultIfNull(mcId, "none")); // The SA local task dispatcher must also use the system activity created above as root task run ID
		FewsInstance.setRootTaskRunId(sessionSystemActivityDescriptor.getId());
		((LocalSession) session).setSessionTaskRunId(sessionSystemActivityDescriptor.getId());

		initialSynchCompleted = true;
	}

	/**
	 * Registered for SA clients only. Among fully or partly successful runs whose workflow has
	 * auto-set-system-time, the last one in the array is stored; setSystemTimeActionListener picks
	 * it up within about a second.
	 */
	private void taskRunCompletedListener(TaskRunDescriptor[] taskRunDescriptors)
	{
		WorkflowDescriptors workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
		for (int i = 0; i < taskRunDescriptors.length; i++)
		{
			TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
			if (taskRunDescriptor.getStatus().isFullyOrPartlySuccessful())
			{
				String workFlowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
				if (workFlowId != null)
				{
					WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workFlowId);
					if (workflowDescriptor != null && workflowDescriptor.isAutoSetSystemTime())
					{
						autoSetSystemTimeTaskRunDescriptor = taskRunDescriptor;
					}
				}
			}
		}
	}

	/**
	 * Called by the 1 s Swing timer. Takes and clears the pending run, then sets the system time
	 * to the start of the period that run wrote, rounded up to a valid time step. Example with an
	 * hourly step: a written start of 10:20 becomes 11:00, 10:00 stays. A failing lookup or an
	 * empty/NEVER period leaves the system time unchanged.
	 */
	private void setSystemTimeActionListener(ActionEvent e)
	{
		TaskRunDescriptor taskRunDescriptor = autoSetSystemTimeTaskRunDescriptor;
		if (taskRunDescriptor == null)
			return;
		// Cleared before the lookup, so a lookup that fails is not retried on the next tick.
		autoSetSystemTimeTaskRunDescriptor = null;
		Period writtenPeriod = null;
		try
		{
			// Take the written period, so the module must write something at the first time step
			writtenPeriod = dataStore.getRuns().getTimeSeriesBlobs().getWrittenPeriod(taskRunDescriptor.getSystemActivityDescriptor());
		}
		catch (Exception e1)
		{
		}
		if (writtenPeriod == null || writtenPeriod.equals(Period.NEVER))
			return;

		long time = writtenPeriod.getStartTime();
		if (!timeStep.isValidTime(time))
			time = timeStep.nextTime(time);
		setSystemTime(time);
	}

	/**
	 * Marks each blob not yet requested and collects its (task run id, blob id) key; blobs already
	 * requested leave null slots that are removed. E.g. three blobs of which one was requested
	 * already give two keys. Nothing is scheduled without a synch manager or when no new keys
	 * remain.
	 */
	@SuppressWarnings("unchecked")
	private void blobsDownloadRequestListener(TimeSeriesBlob[] blobs)
	{
		if (synchManager == null)
			return;

		CompoundKey<String, Integer>[] primaryKeys = new CompoundKey[blobs.length];
		for (int i = 0; i < blobs.length; i++)
		{
			TimeSeriesBlob blob = blobs[i];
			if (!blob.isDownloadRequested())
			{
				blob.setDownloadRequested(true);
				String taskRunId = blob.getSystemActivityDescriptor().getId();
				int blobId = blob.getBlobId();
				primaryKeys[i] = new CompoundKey<String, Integer>(taskRunId, blobId);
			}
		}
		primaryKeys = ObjectArrayUtils.removeNull(primaryKeys);
		if (primaryKeys.length == 0)
			return;

		timeSerieBlobSynchManager.schedule(primaryKeys);
	}

	// ---------------------------------------------------------
	// Section Displays
	// ---------------------------------------------------------

	public List<Component> getAllDisplays()
	{
		assert EventQueue.isDispatchThread();
		List<Component> displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		displays.addAll(dockingDisplays.getDisplays(DockLocation.RIGHT));
		displays.addAll(dockingDisplays.getDisplays(DockLocation.LEFT));
		displays.addAll(dockingDisplays.getDisplays(DockLocation.TOP));
		displays.addAll(dockingDisplays.getDisplays(DockLocation.BOTTOM));
		return displays;
	}

	public Displays getDockingDisplays()
	{
		return dockingDisplays;
	}

	public void setDisplays(Displays displays)
	{
		this.dockingDisplays = displays;
	}

	/**
	 * Acknowledges log entries from now minus logMessageSearchPeriod (two days by default) onward,
	 * then recomputes the unacknowledged level and notifies listeners, also when the SQL step
	 * failed.
	 */
	public void acknowledgeAll()
	{
		try
		{
			log.info("Start acknowledging log messages");
			new LogEntriesTable(dataSource).acknowledgeAll(new Period(System.currentTimeMillis() - logMessageSearchPeriod, Long.MAX_VALUE));
			log.info("All log messages acknowledged for last " + TimeSpan.formatTimeSpan(logMessageSearchPeriod, new ArrayList<>()));
		}
		catch (SQLException e)
		{
			log.error(e.getMessage(), e);
		}
		searchUnacknLogMessage();
		fewsEnvironmentListeners.fireUnacknowledgedMessageChanged();
	}

	/**
	 * Uses the event code carried by a LogEntry message, otherwise derives one from the logging
	 * event; null means the event is not tracked.
	 */
	private static String geMessageEventCode(LoggingEvent loggingEvent)
	{
		Object obj = loggingEvent.getMessage();
		if (!(obj instanceof LogEntry))
			return EventCodeHelper.getEventCodeForDatabase(loggingEvent);
		return ((LogEntry) obj).getEventCode();
	}

	/**
	 * Attached to the root logger from the constructor until dispose. It raises unacknLogLevel as
	 * soon as an event more severe than the current level arrives, without waiting for the next
	 * database search. Events at or below the level, events without an event code, and log type 5
	 * events while manual messages are tracked separately are ignored.
	 */
	private final Appender acknowledgeLogAppender = new AppenderSkeleton()
	{
		@Override
		protected void append(LoggingEvent loggingEvent)
		{
			// log4j levels grow with severity: with the level at WARN an ERROR passes, an INFO or
			// WARN returns here.
			if (loggingEvent.getLevel().toInt() <= unacknLogLevel.toInt())
				return;

			final String msgEventCode = geMessageEventCode(loggingEvent);
			if (msgEventCode == null)
				return;

			final int logType = LogEntriesTableLogAppender.getLogType(msgEventCode);
			if (acknowledgeManualMessages && logType == 5)
				return;

			unacknLogLevel = loggingEvent.getLevel();
			fewsEnvironmentListeners.fireUnacknowledgedMessageChanged();
		}

		public void close()
		{
		}

		public boolean requiresLayout()
		{
			return false;
		}
	};

	// ---------------------------------------------------------
	// Section Constructor
	// ---------------------------------------------------------

	public FewsExplorerEnvironment(String userId, ClientType clientType, ExtendedDataSource dataSource, DataStore dataStore) throws Exception
	{
		// Added first so events logged during startup already update the unacknowledged level.
		Logger.getRootLogger().addAppender(acknowledgeLogAppender);

		// The order below matters: config is validated before reinit reads it, existing temporary
		// runs and their log entries are deleted, rollingBarrel is assigned before the session
		// code hands it a dispatcher, and the polling threads start last, after every field they
		// read is set.
		if (userId == null || userId.isEmpty())
			throw new IllegalArgumentException("Illegal user ID.");
		if (clientType == null)
			throw new IllegalArgumentException("clientType == null");
		if (dataSource == null)
			throw new IllegalArgumentException("connection == null");

		this.userId = userId;
		this.clientType = clientType;
		this.dataSource = dataSource;
		this.dataStore = dataStore;
		fewsExplorerClipBoard = new FewsExplorerClipBoard();
		displayConfigChangeDetector = new DisplayConfigChangeDetector(dataStore);

		// Registers shutdownListener with FewsInstance; exit sets it to null before its own
		// shutdown thread runs.
		FewsInstance.setShutdownListener(event -> shutdownListener((FewsInstance)event));
		checkConfiguration(new File(FewsInstance.getRegionDir(), "Config")); // Validate _before_ overwriting current config

		// Remove temporary runs and their log entries
		final Runs runs = dataStore.getRuns();
		TaskRunDescriptorSelection ocRuns = runs.getTaskRunDescriptors().getTemporaryIfdRuns();
		runs.deleteTemporaryRuns(ocRuns);
		for (TaskRunDescriptor ocRun : ocRuns)
			LogEntriesTableLogAppender.getLogTable().deleteTemporary(ocRun.getId());

		reinit();

		// Without a T0 global property the system time starts at the current virtual time, rounded
		// down to the time step.
		if (!t0set)
			setTimeZero();

		// Starts the trigger bookkeeping at the current system time, so forecast triggering can
		// only move the time forward from here.
		latestTriggeredSystemTime = currentSystemTime;

		// The rolling barrel exists only for embedded databases; repair/defrag only when the data
		// source does not reuse the space of deleted rows.
		rollingBarrel = dataSource.isEmbedded() ? new ExplorerRollingBarrel(this, activeExplorerConfig.getRollingBarrelOptions()) : null;
		datastoreRepairAndDefrag = dataSource.isReusingDiskSpaceDeletedRows() ? null : new ExplorerDataStoreRepairCompactAndDefrag(this);

		// Without an initialised SessionManager no session is created and the activity stays NONE;
		// SA gets a local session, OC a remote one, any other type fails.
		if (!SessionManager.isInitialised())
			sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
		else if (this.clientType == ClientType.SA)
			createLocalSession();
		else if (this.clientType == ClientType.OC)
			createRemoteSession();
		else
			throw new RuntimeException("Unknown client type");

		if (GlobalProperties.get("hideExternalHistoricalAfterSystemTime") != null)
			log.error("Config.Error: Global property hideExternalHistoricalAfterSystemTime is not supported, this behaviour is controlled by the water coach since 2013.02");

		checkVersion();

		// Null when SynchManagerFactory is not initialised.
		timeSerieBlobSynchManager = SynchManagerFactory.isInitialised() ? new TimeSerieBlobSynchManager(this) : null;

		dataStore.getRuns().getTimeSeriesBlobs().addDownloadRequestListener(this, blobs -> blobsDownloadRequestListener((TimeSeriesBlob[]) blobs));

		TaskRunDescriptors taskRunDescriptors = this.dataStore.getRuns().getTaskRunDescriptors();
		// Only SA clients follow completed auto-set workflows; the 1 s timer applies the stored
		// run on the Swing thread.
		if (this.clientType == ClientType.SA)
		{
			taskRunDescriptors.addCompletedListener(this, taskRuns -> taskRunCompletedListener((TaskRunDescriptor[]) taskRuns));
			settingSystemTimeTimer = new Timer(1000, this::setSystemTimeActionListener);
			settingSystemTimeTimer.start();
		}

		// Starts the PI service on a background thread when a port or port range is configured.
		int[] portRange = getPiServicePortRange();
		if (portRange != null)
			startPiService(portRange[0], portRange[1], null);

		// OC with an embedded database reads the finish time of its last synch task; a SQL failure
		// leaves lastSynchTime at Long.MIN_VALUE.
		if (this.clientType == ClientType.OC && dataSource.isEmbedded())
		{
            try
            {
                lastSynchTime = FewsGuiUtil.getLastSynchTaskFinishedTime(this.dataSource);
            }
            catch (SQLException e)
            {
                log.error(e.getMessage(),e);
            }
		}

		segmentSelection = new SegmentSelection(this);

		mcAvailabilitiesTable = new LiveMCAvailabilitiesTable(dataSource);

		// Logs memory use every 30 minutes, at debug level only.
		memoryUsageTimer = new Timer(30 * 60 * 1000, memoryUsageActionListener);
		memoryUsageTimer.setRepeats(true);
		memoryUsageTimer.start();

		// These threads were created by field initialisers before the constructor body ran, but
		// start only here.
		refreshDataStoreThread.start();
		compactCacheFilesThread.start();
		refreshMCStatusThread.start();

		// The Config has been checked, so now enable VJDBC
		if (vjdbcPort == 0 && activeExplorerConfig.getVjdbcServicePortRange() != null && !(dataSource instanceof VjdbcExtendedDataSource))
			startVJDBCServer();
	}

	private void startPiService(final int firstPortNumber, final int lastPortNumber, final String serviceName)
	{
		// Rejects an inverted range, e.g. 8100..8000, with an error log and no service; otherwise
		// runs startPiServiceRunnable on a thread kept in startPiServiceThread so others can join
		// it.
		if (firstPortNumber > lastPortNumber)
		{
			log.error("PiServicePortRange start > end: " + firstPortNumber + " >  " + lastPortNumber);
			return;
		}
		startPiServiceThread = new Thread(() -> startPiServiceRunnable(firstPortNumber, lastPortNumber, serviceName), "_StartPiService");
		startPiServiceThread.start();
	}

	/**
	 * Starts the service within the port range and, for a remote session, registers its name and
	 * port with the session. Interruption is rethrown; every other throwable, errors included, is
	 * only logged.
	 */
	private void startPiServiceRunnable(final int firstPortNumber, final int lastPortNumber, final String serviceName)
	{
		try
		{
			FewsPiServiceRunner.run(this, firstPortNumber, lastPortNumber, serviceName, false);
			log.info("Started FewsPiServiceImpl on localHost : " + FewsPiServiceRunner.getPort());
			if (session instanceof RemoteSession)
			{
				((RemoteSession) session).registerService(FewsPiServiceRunner.getServiceName(), FewsPiServiceRunner.getPort());
			}
		}
		catch (Interruption e)
		{
			throw e; // Rethrow interruptions
		}
		catch (Throwable e)
		{
			log.error(e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------
	// Section General
	// ---------------------------------------------------------

	public TimeZone[] getSelectableTimeZones()
	{
		return selectableTimeZones;
	}

	public SegmentSelection getSegmentSelection()
	{
		return segmentSelection;
	}

	/**
	 * Stores the flag; with an explorer window also shows a 5-pixel border in the water coach
	 * color. Enabling resets latestTriggeredSystemTime and turns automatic adjusting on; disabling
	 * clears the water coach time, forgets T0 and recomputes automatic adjusting from the
	 * date/time config, which may apply T0 again. The title is updated last.
	 */
	public void setWaterCoachMode(boolean waterCoachMode)
	{
		this.waterCoachMode = waterCoachMode;

		if (fewsExplorer == null)
			return;

		((JPanel) fewsExplorer.getContentPane()).setBorder(waterCoachMode ? new LineBorder(PredefinedColor.WATER_COACH_BORDER.getColor(), 5) : null);
		if (waterCoachMode)
		{
			latestTriggeredSystemTime = Long.MIN_VALUE; // Reset any previous enabling of water coach mode for a different system time
			adjustSystemTimeAutomatically = true;
		}
		else
		{
			VirtualTime.clearWaterCoachTime();
			t0set = false;
			initAutomaticSystemTimeAdjusting(activeExplorerConfig.getDateTime());
		}
		fewsExplorer.updateTitle();
	}

	/**
	 * Returns 0 when the service is not running and autoStartService is false or starting failed.
	 */
	public int getVJDBCPort(boolean autoStartService)
	{
		if (autoStartService && vjdbcPort == 0)
			startVJDBCServer();
		return vjdbcPort;
	}

	// ---------------------------------------------------------
	// Section GUI Settings
	// ---------------------------------------------------------

	private void reinit() throws ValidationException
	{
		initExplorerConfig();

		final Config config = dataStore.getConfig();
		activeRegionConfig = config.getDefaultRegionConfig();

		// Clamp example at 96 DPI: a stored 80 becomes 100 and 175 becomes 150.
		displayScalePercentage = UserSettings.getInt("Explorer", "DisplayScalePercentage", 100);
		if (displayScalePercentage < MIN_DISPLAY_SCALE_PERCENTAGE)
			displayScalePercentage = MIN_DISPLAY_SCALE_PERCENTAGE;
		if (displayScalePercentage > MAX_DISPLAY_SCALE_PERCENTAGE)
			displayScalePercentage = MAX_DISPLAY_SCALE_PERCENTAGE;
		// Installed before applyColorScheme so icons loaded from here on are registered for
		// recoloring.
		IconUtils.setIconAdapter(iconAdapter);

		// Colors are reset and reapplied in this order: default custom colors, then the color
		// scheme, then scaling.
		CustomColors.clearColors();
		PredefinedColor.clearColorScheme();
		applyDefaultCustomColors();
		applyColorScheme();
		applyDisplayScalePercentage();
		initTitle();
		initHelpFile();
		if (activeExplorerConfig.getGlobalDatum() != null)
			globalDatumName = activeExplorerConfig.getGlobalDatum();
		else
			globalDatumName = "";

		if (activeExplorerConfig.getGlobalDatum() != null)
			globalDatumName = activeExplorerConfig.getGlobalDatum();
		else
			globalDatumName = "";

		systemUnitsLabel = activeExplorerConfig.getSystemUnitsLabel();
		displayUnitsLabel = activeExplorerConfig.getDisplayUnitsLabel();
		displayUnitsUsed = activeExplorerConfig.getUnits() == UnitSystemEnumStringType.USER;

		GeoMapComplexType map = activeExplorerConfig.getMap();
		// A missing map element marks the deprecated explorer format, which has its own
		// initialisation path and validation rules.
		explorerConfigDeprecated = map == null;

		if (explorerConfigDeprecated)
			initializeUsingDeprecatedExplorerData();
		else
			initializeUsingExplorerData();

		// null means notifications are off; an empty list means every manual event code.
		notificationManualEventCodes = getNotificationManualEventCodes(activeExplorerConfig.getForecasterNotesNotification());
		acknowledgeManualMessages = FewsGuiUtil.bulletinBoardPlusConfigured(config);

		searchUnacknLogMessage();
		SystemConfigPermissionsProvider systemConfigPermissionsProvider = new SystemConfigPermissionsProvider(dataStore.getConfig());
		// Looked up for the OS user name. getActiveColorScheme uses it for group color schemes,
		// but applyColorScheme above has already run, so that call sees the value from the
		// previous reinit (null the first time).
		firstUserGroupName = systemConfigPermissionsProvider.getFirstUserGroupName(System.getProperty("user.name"));
		Permissions.getInstance().applyUserSettings();

		alive = true;
	}

	/**
	 * Builds the product title from the system caption, optionally adding version and sources
	 * numbers from the manifest; with a patch loaded it also names the sources version of the
	 * unpatched jar. A titlePostFix system property is appended as is.
	 */
	private void initTitle()
	{
		String title = activeExplorerConfig.getSystemInformation().getSystemCaption();
		if (activeExplorerConfig.getSystemInformation().getAppendVersionInformationToSystemCaption())
		{
			final XManifest manifest = App.getManifest();
			title += " - " + Application.getString("FewsMenuBar.ProductVersion") + ' ' + manifest.getImplementationVersion() + " #" + manifest.getSourcesVersion();
			if (Patch.isLoaded())
			{
				// Delft_FEWS.jar contains the original manifest file
				final XManifest originalManifest = SystemUtils.getManifest(new File(App.getBinDir(), "Delft_FEWS.jar"));
				title += " (patched from " + originalManifest.getSourcesVersion() + ')';
			}
		}
		if (System.getProperty("titlePostFix") != null)
			title += System.getProperty("titlePostFix");
		App.setProduct(title);
	}

	/**
	 * A help file takes precedence over a help URL: a set file path is used if the file exists,
	 * and the method returns either way. An empty path or URL, or a URL that is not a valid URI,
	 * is logged as a config error and leaves the help target unchanged.
	 */
	private void initHelpFile()
	{
		SystemInformationComplexTypeChoice choice = activeExplorerConfig.getSystemInformation().getSystemInformationComplexTypeChoice();
		if (choice == null)
			return;
		String helpFilePath = choice.getSystemHelpFile();
		if (helpFilePath != null) {
			if(helpFilePath.trim().isEmpty()) {
				log.error("Config.Error: Help file specified in explorer config is empty");
				return;
			}
			File file = new File(helpFilePath);
			if (file.exists())
                FewsGuiUtil.setHelpFile(file);
            else
                log.error("Config.Error: Can not find help file specified in explorer config "+file);
			return;
		}
		String systemHelpUrl = choice.getSystemHelpUrl();
		if(systemHelpUrl.trim().isEmpty()) {
			log.error("Config.Error: Help URL specified in explorer config is empty");
			return;
		}

		try {
			URI helpUri = new URL(systemHelpUrl).toURI();
			FewsGuiUtil.setHelpUri(helpUri);
		} catch (URISyntaxException | IOException e) {
			log.error("Config.Error: Invalid URL: "+systemHelpUrl);
		}
	}

	/**
	 * Installs each default custom color of the system config by name.
	 */
	private void applyDefaultCustomColors()
	{
		final SystemConfig systemconfig = dataStore.getConfig().getSystemConfig();
		for (DefaultCustomColor defaultCustomColor : systemconfig.getDefaultCustomColors())
			CustomColors.setDefaultCustomColor(defaultCustomColor.getName(), defaultCustomColor.getColor());
	}

	/**
	 * Does nothing when the system config defines no color schemes. With a scheme on Windows the
	 * classic Windows look and feel is set first, otherwise the platform look-and-feel manager;
	 * failures there are ignored. Then the scheme, null meaning default, is applied and icon line
	 * colors are redone.
	 */
	private void applyColorScheme()
	{
		SystemConfig systemconfig = dataStore.getConfig().getSystemConfig();
		if (systemconfig.getColorSchemes().length == 0)
			return;
		ColorScheme colorScheme = getActiveColorScheme(systemconfig);
		try
		{
			if (colorScheme != null && SystemUtils.IS_MS_WINDOWS)
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
			else
				SystemUtils.initLookAndFeelManager();
		}
		catch (Exception e)
		{
		}
		FewsColorScheme.applyColorScheme(colorScheme);
		updateIconLineColors();
	}

	/**
	 * Scales fonts, default table and tree row heights, toolbars and tree icons. Row heights come
	 * from a fresh component's default, e.g. 16 px at 150 % gives 24 (integer arithmetic).
	 */
	private void applyDisplayScalePercentage()
	{
		adjustFontSize();
		JTableUtils.setDefaultRowHeight(new JTable().getRowHeight() * displayScalePercentage / 100);
		JTreeUtils.setDefaultRowHeight(new JTree().getRowHeight() * displayScalePercentage / 100);
		FewsToolBar.setDisplayScalePercentage(displayScalePercentage);
		JToolBarPlus.setScalePercentage(displayScalePercentage);
		MapBeanToolBar.setScalePercentage(displayScalePercentage);
		rescaleTreeIcon("Tree.expandedIcon");
		rescaleTreeIcon("Tree.collapsedIcon");
		rescaleTreeIcon("Tree.leafIcon");
		rescaleTreeIcon("Tree.openIcon");
		rescaleTreeIcon("Tree.closedIcon");
	}

	private void adjustFontSize()
	{
		// Skips the work when nothing was ever scaled and the scale is 100. Otherwise each
		// FontUIResource default is stored once as original and replaced by that original resized,
		// e.g. 11 pt at 125 % gives 13 (integer division); at 100 % the originals are put back.
		if (originalUIResourceFonts.isEmpty() && displayScalePercentage == 100)
			return;
		Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			Object value = UIManager.getDefaults().get(key);
			if (value != null && value instanceof FontUIResource)
			{
				FontUIResource font = originalUIResourceFonts.get(key);
				if (font == null)
				{
					font = (FontUIResource) value;
					originalUIResourceFonts.put(key, font);
				}
				if (displayScalePercentage != 100)
					font = new FontUIResource(font.getName(), font.getStyle(), font.getSize() * displayScalePercentage / 100);
				UIManager.put(key, font);
			}
		}
	}

	/**
	 * Same pattern for one tree icon key: the look-and-feel icon is cached on first use and later
	 * scaled from that cached original, so repeated calls never accumulate scaling.
	 */
	private void rescaleTreeIcon(String key)
	{
		final JTree tree = new JTree();
		Icon icon = originalUIResourceIcons.get(key);
		if (icon == null)
		{
			icon = DefaultLookup.getIcon(tree, tree.getUI(), key);
			originalUIResourceIcons.put(key, icon);
		}
		if (displayScalePercentage != 100)
			icon = IconUtils.getScaledInstance(icon, displayScalePercentage, key);
		UIManager.put(key, icon);
	}

	/**
	 * Picks the scheme in this order: the user's saved scheme name (if saved but no longer
	 * defined, null so the default look and feel is used); the scheme mapped to
	 * firstUserGroupName; the configured default scheme; finally the first scheme in the system
	 * config.
	 */
	public ColorScheme getActiveColorScheme(SystemConfig systemConfig)
	{
		ColorScheme colorScheme = null;
		if (UserSettings.variableExists("Explorer", "ColorScheme"))
		{
			colorScheme = systemConfig.getColorScheme(UserSettings.getString("Explorer", "ColorScheme"));
			if (colorScheme == null)
				return null; // Color scheme not found, use default look and feel
		}
		if (colorScheme != null)
			return colorScheme;
		DefaultColorSchemesComplexType defaultColorSchemes = activeExplorerConfig.getDefaultColorSchemes();
		if (defaultColorSchemes != null)
		{
			Map<String, ColorScheme> userGroupColorSchemeMap = getUserGroupColorSchemeMap(systemConfig, defaultColorSchemes);
			colorScheme = userGroupColorSchemeMap.get(firstUserGroupName);
			if (colorScheme != null)
				return colorScheme;
			colorScheme = getDefaultColorScheme(systemConfig, defaultColorSchemes);
			if (colorScheme != null)
				return colorScheme;
		}
		return systemConfig.getColorScheme(0);
	}

	/**
	 * Returns null and logs a config error when the id names no scheme.
	 */
	public static ColorScheme getDefaultColorScheme(SystemConfig systemConfig, DefaultColorSchemesComplexType defaultColorSchemes)
	{
		String defaultColorSchemeId = defaultColorSchemes.getDefaultColorSchemeId();
		ColorScheme defaultColorScheme = systemConfig.getColorScheme(defaultColorSchemeId);
		if (defaultColorScheme == null && log.isEnabledFor(Level.ERROR))
			log.error("Config.Error: " + "defaultColorScheme " + defaultColorSchemeId + " not defined in colorSchemes");
		return defaultColorScheme;
	}

	/**
	 * Maps each user group id to its scheme; an unknown scheme id is logged and stored as null,
	 * and a group listed twice keeps its last mapping.
	 */
	public static Map<String, ColorScheme> getUserGroupColorSchemeMap(SystemConfig systemConfig, DefaultColorSchemesComplexType defaultColorSchemes)
	{
		final Map<String, ColorScheme>  userGroupColorSchemeMap = new HashMap<String, ColorScheme>();
		for (DefaultColorSchemeForGroupComplexType defaultColorScheme : defaultColorSchemes.getDefaultColorSchemeForGroup())
		{
			String defaultColorSchemeId = defaultColorScheme.getColorSchemeId();
			ColorScheme colorScheme = systemConfig.getColorScheme(defaultColorSchemeId);
			if (colorScheme == null && log.isEnabledFor(Level.ERROR))
				log.error("Config.Error: " + "colorScheme " + defaultColorSchemeId + " not defined in colorSchemes");
			for (UserGroupId userGroupId : defaultColorScheme.getUserGroup())
				userGroupColorSchemeMap.put(userGroupId.getId(), colorScheme);
		}
		return userGroupColorSchemeMap;
	}

	/**
	 * Unmarshals the active explorer config from the system config. If that file is missing, or
	 * unmarshalling fails while no config has been loaded yet, the bundled DefaultExplorer.xml is
	 * read without validation. On a later reinit a failing file leaves the previously loaded
	 * config in place, because the fallback only runs while the field is null.
	 */
	private void initExplorerConfig()
	{
		ConfigFile explorerConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
		if (explorerConfigFile == null)
		{
			log.error("Config.Error: " + "Can not find active/current explorer.xml in system config");
		}
		else
		{
			try
			{
				activeExplorerConfig = explorerConfigFile.unmarshal(ExplorerComplexType.class);
			}
			catch (Exception e)
			{
				// Validation failures are logged as config errors without a stack trace.
				if (e.getMessage() != null && e.getMessage().contains("is not valid"))
					log.error("Config.Error:" + e.getMessage());
				else
					log.error(e.getMessage(), e);
			}
		}
		if (activeExplorerConfig != null)
			return;

		try
		{
			try (InputStream in = getClass().getResourceAsStream("DefaultExplorer.xml"))
			{
				activeExplorerConfig = CastorUtils.unmarshallSkipValidation(new InputStreamReader(in), "DefaultExplorer.xml", ExplorerComplexType.class);
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Rejects current-format elements, then takes date/time from restSettings (GMT, "yyyy-MM-dd
	 * HH:mm:ss" and hourly when absent) and the time format and log search period from the
	 * deprecated status bar. Unlike the current format it sets no automatic adjusting, pausing,
	 * triggering or document viewer credentials.
	 */
	private void initializeUsingDeprecatedExplorerData() throws ValidationException
	{

		if (activeExplorerConfig.getStatusBarConfig() != null)
			throw new ValidationException("Use statusBar instead of statusBarConfig in the explorer " + "config when you use the openmap.properties");
		if (activeExplorerConfig.getDateTime() != null)
			throw new ValidationException("Use restSettings instead of dateTime in the explorer " + "config when you use the openmap.properties");

		DeprecatedRestSettingsComplexType restSettings = activeExplorerConfig.getRestSettings();
		if (restSettings == null)
		{
			initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
		}
		else
		{
			initDateTime(restSettings);
		}

		DeprecatedStatusBarComplexType statusBar = activeExplorerConfig.getStatusBar();
		if (statusBar == null)
		{
			initStatusBarDateTimeFormats("HH:mm:ss");
		}
		else
		{
			initStatusBarDateTimeFormats(statusBar.getDateTimeFormat());
			TimeSpanComplexType tSpan = statusBar.getLogMessageSearchPeriod();
			if (tSpan != null)
				logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(tSpan);
		}

	}

	/**
	 * Rejects deprecated elements, then applies date/time settings before everything that depends
	 * on them: automatic adjusting parses T0 with dateFormat, trigger time series use
	 * defaultTimeZone, and the status bar formats derive from dateFormat and timeStep.
	 */
	private void initializeUsingExplorerData() throws ValidationException
	{

		if (activeExplorerConfig.getExplorerOptions() != null)
			throw new ValidationException("Do not use the explorerOptions in the explorer config when you " + "don't use the openmap.properties");
		if (activeExplorerConfig.getStatusBar() != null)
			throw new ValidationException("Use statusBarConfig instead of statusBar in the explorer " + "config when you don't use the openmap.properties");
		if (activeExplorerConfig.getRestSettings() != null)
			throw new ValidationException("Use dateTime instead of restSettings in the explorer " + "config when you don't use the openmap.properties");

		ExplorerDateTimeSettingsComplexType dateTimeSettingsComplexType = activeExplorerConfig.getDateTime();
		if (dateTimeSettingsComplexType == null)
			initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
		else
			initDateTime(dateTimeSettingsComplexType);

		initAutomaticSystemTimeAdjusting(dateTimeSettingsComplexType);
		initSystemTimeTriggering(dateTimeSettingsComplexType == null ? null : dateTimeSettingsComplexType.getSystemTimeTrigger());

		// A later entry with the same host replaces an earlier one; entries are only added, so
		// hosts removed from the config stay in the map across reinits.
		int count = activeExplorerConfig.getDocumentViewer() != null ? activeExplorerConfig.getDocumentViewer().getHostCredentialsCount() : 0;
		for (int i = 0; i < count; i++)
		{
			final String hostName = activeExplorerConfig.getDocumentViewer().getHostCredentials()[i].getHostName();
			final String userName = activeExplorerConfig.getDocumentViewer().getHostCredentials()[i].getUserAndPassword().getUser();
			final String pw = CastorUtils.getPassword(activeExplorerConfig.getDocumentViewer().getHostCredentials()[i].getUserAndPassword());
			hostCredentialsMap.put(hostName, new HostCredentials(pw, userName));
		}

		StatusBarComplexType statusBar = activeExplorerConfig.getStatusBarConfig();
		initSystemTimePausing(statusBar);
		if (statusBar == null)
		{
			initStatusBarDateTimeFormats("HH:mm:ss");
		}
		else
		{
			initStatusBarDateTimeFormats(statusBar.getDateTimeFormat());
			TimeSpanComplexType tSpan = statusBar.getLogMessageSearchPeriod();
			if (tSpan != null)
				logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(tSpan);
		}
	}

	/**
	 * Returns null when the element is absent or disabled. Event code elements take precedence
	 * over plain event code ids; with neither, an empty list, which isPopupManualLogEntry treats
	 * as matching every entry.
	 */
	private static UniqueList<String> getNotificationManualEventCodes(ForecasterNotesNotificationComplexType complexType)
	{
		if (complexType == null)
			return null;
		if (!complexType.getEnabled())
			return null;
		final UniqueList<String > res = new UniqueList<String>(complexType.getEventCodeCount());
		if (complexType.getEventCodeCount() > 0)
		{
			for (int i = 0; i < complexType.getEventCodeCount(); i++)
				res.add(complexType.getEventCode(i).getId());
			return res;
		}
		else if (complexType.getEventCodeIdCount() > 0)
		{
			for (int i = 0; i < complexType.getEventCodeIdCount(); i++)
				res.add(complexType.getEventCodeId(i));
			return res;
		}
		else
			return new UniqueList<String>(0);
	}
	
	/**
	 * For SA, a T0 global property parsed with dateFormat fixes the system time once and sets
	 * t0set. Water coach mode keeps its setting. Otherwise automatic adjusting is off when the
	 * autoSystemTime system property is "false" or T0 was applied, else follows the config flag
	 * when present, else is on for every client type except SA.
	 */
	private void initAutomaticSystemTimeAdjusting(ExplorerDateTimeSettingsComplexType dateTimeSettingsComplexType)
	{
		if (clientType == ClientType.SA && !t0set)
		{
			String t0 = GlobalProperties.get("T0", "");
			if (!t0.isEmpty())
			{
				try
				{
					// dateFormat is not lenient, so a T0 that does not fit the pattern is only
					// logged and leaves the time alone.
					Date time = dateFormat.parse(t0);
					t0set = true;
					setSystemTime(time.getTime());
				}
				catch (ParseException e)
				{
					log.error("global property T0 cannot be parsed as time with pattern " + dateFormat.toPattern());
				}
			}
		}
		if (waterCoachMode)
			return;
		if ("false".equals(System.getProperty("autoSystemTime")))
		{
			log.warn("AUTO SYSTEM TIME SWITCHED OFF with -DautoSystemTime=false VM parameter debug option");
			adjustSystemTimeAutomatically = false;
		}
		else if (t0set)
		{
			log.warn("AUTO SYSTEM TIME SWITCHED OFF due to T0 global properties option");
			adjustSystemTimeAutomatically = false;
		}
		else if (dateTimeSettingsComplexType != null && dateTimeSettingsComplexType.hasAdjustSystemTimeAutomatically())
			adjustSystemTimeAutomatically = dateTimeSettingsComplexType.getAdjustSystemTimeAutomatically();
		else
			adjustSystemTimeAutomatically = clientType != ClientType.SA;
	}

	/**
	 * Pausing is allowed only when the pause button element is present and visible, and the
	 * initial paused state is honoured only then.
	 */
	private void initSystemTimePausing(StatusBarComplexType castor)
	{
		allowSystemTimePausing = false;
		systemTimePaused = false;
		if (castor == null)
			return;
		if (castor.getSystemTimePauseButton() == null)
			return;
		allowSystemTimePausing = castor.getSystemTimePauseButton().hasVisible() && castor.getSystemTimePauseButton().getVisible();
		if (!allowSystemTimePausing)
			return;
		systemTimePaused = castor.getSystemTimePauseButton().hasPaused() && castor.getSystemTimePauseButton().getPaused();
	}

	/**
	 * Builds the external and simulated forecast time series sets that may advance the system
	 * time; each must contain only its own time series type or a ValidationException is thrown.
	 * Without the element both stay null and triggering is off.
	 */
	private void initSystemTimeTriggering(SystemTimeTriggerCompleType castor) throws ValidationException
	{
		triggeringExternalForecastTimeSeries = null;
		triggeringSimulatedForecastTimeSeries = null;
		if (castor == null)
			return;
		triggeringExternalForecastTimeSeries = TimeSeriesSet.createFromCastor(castor.getExternalForecastTimeSeries(), activeRegionConfig, defaultTimeZone);
		checkType(triggeringExternalForecastTimeSeries, TimeSeriesType.EXTERNAL_FORECASTING);

		triggeringSimulatedForecastTimeSeries = TimeSeriesSet.createFromCastor(castor.getSimulatedForecastTimeSeries(), activeRegionConfig, defaultTimeZone);
		checkType(triggeringSimulatedForecastTimeSeries, TimeSeriesType.SIMULATED_FORECASTING);
	}

	private static void checkType(TimeSeriesSets timeSeriesSets, TimeSeriesType timeSeriesType) throws ValidationException
	{
		int n = timeSeriesSets.size();
		for (int i = 0; i < n; i++)
		{
			TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			if (timeSeriesSet.getTimeSeriesType() != timeSeriesType)
				throw new ValidationException("Only " + timeSeriesType + " time series should be specified");
		}
	}

	/**
	 * Warns about a PostgreSQL data source older than 9.3, then ends the JVM when this build is
	 * older than the configured minimum build, except when running from class files rather than a
	 * jar. Only OC clients with an embedded database go on to compare the datastore creation time
	 * with the earliest allowed one; a YES answer exits and deletes the local datastore.
	 */
	private void checkVersion()
	{
		assert activeExplorerConfig != null;

		if (dataSource instanceof PostgreSqlExtendedDataSource && !dataSource.hasAtLeastVersion(9, 3))
		{
			JOptionPane.showMessageDialog(App.getMainWindow(), "This system is not correctly upgraded to FEWS 2015.02. PostgreSql " + dataSource.getDatabaseProductVersion() + " is no longer supported. PostgreSql 9.3 or higher is required.", Application.getLanguage().getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
		}

		int allowedAppBuild = activeExplorerConfig.getLoginMinimumBuildNumber();
		int currentAppBuild = App.getManifest().getBuildNumber();

		// -1 means the config sets no minimum; the comparison below then does not reject a
		// non-negative build number.
		if (allowedAppBuild == -1 && log.isDebugEnabled())
			log.debug("allowedAppBuild is not in the configuration!");

		boolean debugMode = SystemUtils.getJarFile(FewsExplorerEnvironment.class) == null;

		// Reject builds older than the configured minimum build number
		if (!debugMode && allowedAppBuild > currentAppBuild)
		{
			Object[] args =
				{ new Integer(currentAppBuild), new Integer(allowedAppBuild) };
			String msg = MessageFormat.format(Application.getLanguage().getString("FewsExplorer.WrongBuild"), args);

			JOptionPane.showMessageDialog(App.getMainWindow(), msg, Application.getLanguage().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		if (clientType == ClientType.SA || !dataSource.isEmbedded())
			return;

		DateTimeComplexType xmlTime = activeExplorerConfig.getLoginEarliestAllowedLocalDataStoreCreationDate();
		if (xmlTime == null)
			return;

		long allowedDbCreateTime = CastorUtils.getDateTime(xmlTime, TimeZoneUtils.GMT);
		long currentDbCreateTime = dataStore.getCreateTime();
		if (currentDbCreateTime < allowedDbCreateTime)
		{
			SimpleDateFormat f = new SimpleDateFormat(activeExplorerConfig.getDateTime().getDateTimeFormat());
			f.setTimeZone(TimeZoneUtils.GMT);
			Object[] args =
				{ f.format(new Date(currentDbCreateTime)), f.format(new Date(allowedDbCreateTime)) };
			String msg = MessageFormat.format(Application.getLanguage().getString("FewsExplorer.WrongDatastore"), args);

			int result = JOptionPane.showConfirmDialog(App.getMainWindow(), msg, Application.getLanguage().getString("Global.Warning"), JOptionPane.YES_NO_OPTION);

			if (result == JOptionPane.YES_OPTION)
				exit(false,true,false);

		}

		log.info("Config.CheckFinished: " + Application.getLanguage().getString("FewsExplorerEventType.3"));
	}

	// ---------------------------------------------------------
	// Section Session Management
	// ---------------------------------------------------------

	void createLocalSession() throws DataStoreException, SessionException
	{
		sessionManager = SessionManager.getInstance();
		session = sessionManager.createLocalSession("none");
		if (this.localTaskDispatcher != null)
			this.localTaskDispatcher.dispose();
		final LocalTaskDispatcher localTaskDispatcher = new LocalTaskDispatcher(dataStore, SystemActivityDescriptor.NONE, "none");
		taskDispatcher = localTaskDispatcher;
		this.localTaskDispatcher = localTaskDispatcher;
		if (dataSource.isEmbedded())
			rollingBarrel.setLocalTaskDispatcher(localTaskDispatcher);
	}

	/**
	 * Creates the OC session, a remote dispatcher and a local dispatcher rooted at NONE; the
	 * asserts mean it runs once per environment. For a first session the user confirms (skipped
	 * with autoLogin) and login(true, false) follows; cancelling ends the JVM.
	 */
	private void createRemoteSession() throws DataStoreException, IllegalStateException, SessionException, SynchException
	{
		sessionManager = SessionManager.getInstance();
		// creating first or next session
		session = sessionManager.createOCSession();

		mcId = session.getMcId();
		final boolean isFirstSession = ((RemoteSession) session).isFirstSession();

		assert taskDispatcher == null;
		taskDispatcher = new RemoteTaskDispatcher((RemoteSession) session, dataStore);
		sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
		assert localTaskDispatcher == null;
		localTaskDispatcher = new LocalTaskDispatcher(dataStore, sessionSystemActivityDescriptor, TextUtils.defaultIfNull(mcId, "none"));
		if (dataSource.isEmbedded())
			rollingBarrel.setLocalTaskDispatcher(localTaskDispatcher);

		if (isFirstSession)
		{
			int result;
			if (activeExplorerConfig != null && activeExplorerConfig.getAutoLogin())
			{
				result = JOptionPane.OK_OPTION;
			}
			else
			{
				StringBuffer message = new StringBuffer();
				message.append(Application.getLanguage().getString("FewsExplorer.6"));
				message.append(Application.getLanguage().getString("FewsExplorer.7"));
				message.append(Application.getLanguage().getString("FewsExplorer.8"));
				message.append(Application.getLanguage().getString("FewsExplorer.9"));

				App.toFront();
				result = JOptionPane.showConfirmDialog(App.getMainWindow(), message.toString(), Application.getLanguage().getString("FewsExplorer.10"), JOptionPane.OK_CANCEL_OPTION);
			}

			if (result == JOptionPane.OK_OPTION)
            {
                login(true, false);
            }
			else
            {
                System.exit(0);
            }
		}
	}

	// ---------------------------------------------------------
	// Section Synchronization Management
	// ---------------------------------------------------------


	private void logout()
	{
		ThreadUtils.stop(updateSessionThread);

		if (mcConnectionStatus == MCConnectionStatus.LOGGING_IN_BUSY)
		{
			logOutMsg = "Waiting login finished.";
			ThreadUtils.sleep(5000);
		}
		if (mcConnectionStatus == MCConnectionStatus.LOGGING_IN_BUSY)
		{
			logOutMsg = "Cancel login";
			ThreadUtils.stop(1000, loginThread);
		}
		if (synchManager != null && synchManager.isStarted())
		{
			logOutMsg = "Waiting for synchronisation to finish current task.";
			try
			{
				stopSynchronization();
			}
			catch (SynchException e)
			{
				log.error("Failed to stop synchronization:" + e.getMessage(), e);
			}
		}
		logOutMsg = "Waiting for session to end.";
		final RemoteSession session = (RemoteSession) this.session;
		try
		{
			session.logout(3000);
		}
		catch (SessionException e)
		{
			log.error("Failed to log out gracefully:" + e.getMessage(), e);
		}
		mcId = null;
		mcName = null;
		profileId = null;

		mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;

		fewsEnvironmentListeners.fireLoggedOut();
		synchManager = null;
	}

	/**
	 * Performs a local delete of records pending deletion.
	 */

	@SuppressWarnings("unchecked")
	private void purgeRecordsPendingDeletion()
	{
		try
		{
			// Run record remover on local datastore
			RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
			dataStore.getConfig().setPurgeRecordsRunning(true);
			Map<String, Map<String, Object>[]> primaryKeysPerTable;
			try
			{
				primaryKeysPerTable = recordRemover.purgeRecordsMarkedForDeletion();
			}
			finally
			{
				dataStore.getConfig().setPurgeRecordsRunning(false);
			}
			if (primaryKeysPerTable != null)
				removeDescriptors(primaryKeysPerTable);

			// Only run the rolling barrel when the topology has nodes at level 0
			if(!dataStore.getConfig().getDefaultRegionConfig().getTopology().getNodesAtLevel(0).isEmpty() && rollingBarrel != null)
				rollingBarrel.runSoonIfPossible();
		}
		catch (RecordRemoverException e)
		{
			final String msg = Application.getLanguage().getString("FewsExplorer.PurgeRecordsError") + ExceptionUtils.getMessage(e);
			JOptionPane.showMessageDialog(getExplorerFrame(), msg, Application.getLanguage().getString("FewsExplorer.PurgeRecordsTitle"), JOptionPane.ERROR_MESSAGE);
		}
	}

    /**
     * Unlike purgeRecordsPendingDeletion nothing is removed here; only the rolling barrel is asked
     * to run soon.
     */
    private void updateExpiryTimes()
	{
		// Only run the rolling barrel when the topology has nodes at level 0
		if(!dataStore.getConfig().getDefaultRegionConfig().getTopology().getNodesAtLevel(0).isEmpty() && rollingBarrel != null)
				rollingBarrel.runSoonIfPossible();
	}
	/**
	 * Dispatches per table; only the WhatIfScenarios table has descriptors to remove here, other
	 * tables are ignored.
	 */
	private void removeDescriptors(Map<String, Map<String, Object>[]> primaryKeysPerTable)
	{
		final Set<Map.Entry<String, Map<String, Object>[]>> entries = primaryKeysPerTable.entrySet();
		for (final Map.Entry<String, Map<String, Object>[]> entry : entries)
		{
			final String tableName = entry.getKey();
			final Map<String, Object>[] primaryKeys = entry.getValue();
			removeDescriptors(tableName, primaryKeys);
		}
	}

	private void removeDescriptors(String tableName, Map<String, Object>[] primaryKeys)
	{
		if (tableName.equals("WhatIfScenarios"))
			removeWhatIfScenariosDescriptors(primaryKeys);
	}

	/**
	 * Each primary key map must carry a whatIfId entry.
	 */
	private void removeWhatIfScenariosDescriptors(Map<String, Object>[] primaryKeys)
	{
		final WhatIfScenarioDescriptors scenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
		for (final Map<String, Object> primaryKey : primaryKeys)
		{
			String whatIfId = (String) primaryKey.get("whatIfId");
			assert (whatIfId != null);
			scenarioDescriptors.remove(whatIfId);
		}
	}

	/**
	 * Login without a dialog. Returns at once if a login thread is alive and ends the JVM when no
	 * MCs are known. Picks the default MC or else the first key in the map's iteration order and,
	 * when synchronisation is configured, the default profile; a Custom profile first has its
	 * stored synch times and purge time deleted. The login itself runs on a separate thread.
	 */
	private void loginNoGui(boolean initialLogin) throws SynchException
	{
		if (loginThread.isAlive())
		{
			return;
		}

		final Map masterControllers = SessionManager.getMasterControllers();
		if (masterControllers == null || masterControllers.isEmpty())
		{
			log.error(Application.getLanguage().getString("FewsExplorer.11"));
			System.exit(0);
		}
		else
		{
			if (SessionManager.getDefaultMasterController() != null)
			{
				mcId = SessionManager.getDefaultMasterController().getId();
			}
			else
			{
				Iterator iter = masterControllers.keySet().iterator();
				mcId = (String) iter.next();
			}
			assert mcId != null;
			fewsEnvironmentListeners.fireLoggingIn();

			// Determine the default synch profile, check for custom profile.
			SynchProfile defaultProfile;
			if (SynchManagerFactory.isInitialised())
			{
				defaultProfile = SynchManagerFactory.getDefaultProfile();
				profileId = defaultProfile == null ? null : defaultProfile.getProfileId();
				if ("Custom".equalsIgnoreCase(profileId))
				{
					SynchManagerFactory.deleteAllSynchTimes(mcId, "Custom");
					SynchManagerFactory.deletePurgeTime();
				}
			}
			else
			{
				defaultProfile = null;
			}

			Runnable runnable = new Runnable() {
                @Override
				public void run()
				{
					try
					{
						// Wait until the initial refresh has finished and the session exists
						dataStore.getRuns().waitForInitialRefresh();
						// Polls every 100 ms until session has been set.
						while (session == null)
							ThreadUtils.sleep(100);
					}
					catch (Interruption e)
					{
						return; // Exit on interrupt
					}

					// Waits for the PI service start thread to finish before logging in.
					if (startPiServiceThread != null)
					{
						try
						{
							ThreadUtils.join(startPiServiceThread);
						}
						catch (Interruption e)
						{
							return; // Exit on interrupt
						}
					}

					final RemoteSession remoteSession = (RemoteSession) session;

					try
					{
						// The status is busy for the whole login; on any exception the session is
						// logged out and the status returns to LOGGED_OUT.
						mcConnectionStatus = MCConnectionStatus.LOGGING_IN_BUSY;
						remoteSession.login(mcId, AboutUtils.getClientInfo(FewsExplorerEnvironment.this, Application.getApplicationStartTime()));
						FewsGuiUtil.checkMcVersionMatch(remoteSession);

						// We know the session task run id here so can update the corresponding private field
						updateSessionSystemActivityDescriptorAfterLogin();

						// Start update session thread after updating session system activity
						if (!dataSource.isEmbedded())
							startUpdateSessionThread();

						if (SynchManagerFactory.isInitialised())
						{
							startSynchronisation(defaultProfile.getStartDateSynchPeriod(), defaultProfile.getEndDateSyncPeriod(), defaultProfile.getMaxSynchPeriod(), defaultProfile.getOptionalActivities());
							purgeRecordsPendingDeletion(); // Apply new retention period immediately
							updateExpiryTimes();
						}
						// An initial login fires no session-connected event; later logins do.
						if (!initialLogin)
							fewsEnvironmentListeners.fireSessionConnected(session.isLoggedIn());
						mcConnectionStatus = MCConnectionStatus.LOGGED_IN;
					}
					catch (Exception e)
					{
						log.warn("Problems during login", e);
						remoteSession.logout();
						log.warn(Application.getLanguage().getString("FewsMenuBar.3"));
						mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;
					}
				}
			};

			loginThread = new Thread(runnable, "_login thread");
			loginThread.start();
		}
	}

	/**
	 * With synchronisation the session id is registered as an OC activity pending download.
	 * Without it the runs are refreshed and the id must already exist as a system activity that is
	 * not a task run, otherwise it is logged and NONE used; on a central database a valid activity
	 * also marks the initial synch done. The result becomes FewsInstance's root task run id and
	 * the local dispatcher's session.
	 */
	private void updateSessionSystemActivityDescriptorAfterLogin() throws DataStoreException
	{

		final Runs runs = dataStore.getRuns();
		final SystemActivityDescriptors systemActivityDescriptors = runs.getSystemActivityDescriptors();

		// We know the session task run id here so can update the corresponding private field
		String sessionTaskRunId = session.getSessionTaskRunId();
		if (SynchManagerFactory.isInitialised())
		{
			sessionSystemActivityDescriptor = systemActivityDescriptors.registerSessionPendingForDownload(sessionTaskRunId, SystemActivityType.OC);
		}
		else
		{
			runs.refresh(Long.MAX_VALUE);
			final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(sessionTaskRunId);
			if (systemActivityDescriptor == null)
			{
				log.error("Non existing session returned by MC, system activity not in database, wrong JMS or " + "wrong connection specified:" + sessionTaskRunId);
				sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
			}
			else if (runs.getTaskRunDescriptors().get(systemActivityDescriptor) != null)
			{
				log.error("Session returned by MC belongs to task run, wrong JMS or " + "wrong connection specified:" + sessionTaskRunId);
				sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
			}
			else
			{
				sessionSystemActivityDescriptor = systemActivityDescriptor;
				if (!dataSource.isEmbedded())
					initialSynchCompleted = true;
			}
		}
		FewsInstance.setRootTaskRunId(sessionSystemActivityDescriptor.getId());
		if (localTaskDispatcher != null)
		{
			localTaskDispatcher.setSessionSystemActivityDescriptor(sessionSystemActivityDescriptor, mcId);
		}
	}

	public void login(final boolean initialLogin) throws IllegalStateException, SynchException, SessionException, DataStoreException
	{
		login(initialLogin, false);
	}

	/**
	 * Chooses the login path: without synchronisation loginNoGui; an OC datastore holding SO
	 * activities is refused; one MC with one profile, or autoLogin on a non-manual login, also
	 * uses loginNoGui; otherwise a dialog asks for MC, profile and synch period. Cancelling the
	 * first login ends the JVM.
	 */
	public void login(final boolean initialLogin, final boolean manualLogin) throws IllegalStateException, SynchException, SessionException, DataStoreException
	{
		if (!SynchManagerFactory.isInitialised())
		{
			loginNoGui(initialLogin);
			if (manualLogin && sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE)
			{
				JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Application.getLanguage().getString("FewsMenuBar.3"), Application.getLanguage().getString("Global.Warning"), JOptionPane.ERROR_MESSAGE);
			}
			return;
		}

		if (dataStore.getRuns().getSystemActivityDescriptors().getFirst(SystemActivityType.SO) != null)
		{
			JOptionPane.showMessageDialog(App.getMainWindow(), "OC local datastore contains SA runs, please delete local data store", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// If a single MC and SynchProfile is defined by the user then use it and do not refer to gui
		if (SessionManager.getMasterControllersCount() == 1 && SynchManagerFactory.getProfilesCount() == 1
				|| (activeExplorerConfig != null && activeExplorerConfig.getAutoLogin() && !manualLogin))
		{
			loginNoGui(initialLogin);

			return;
		}

		assert SynchManagerFactory.isInitialised();
		Map masterControllers = SessionManager.getMasterControllers();
		// Missing MCs or profiles only warn; the dialog is still shown.
		if (masterControllers == null || masterControllers.isEmpty())
		{
			App.toFront();
			JOptionPane.showMessageDialog(App.getMainWindow(), Application.getLanguage().getString("FewsExplorer.11"), Application.getLanguage().getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
		}
		Map synchProfiles = SynchManagerFactory.getProfiles();
		if (synchProfiles == null || synchProfiles.isEmpty())
		{
			App.toFront();
			JOptionPane.showMessageDialog(App.getMainWindow(), Application.getLanguage().getString("FewsExplorer.12"), Application.getLanguage().getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
		}

		// Show login dialog and get user input
		LoginDialog loginDialog = new LoginDialog(this, false, App.getMainWindow());

		loginDialog.setVisible(true);
		if (loginDialog.isCanceled())
		{
			// Exit FEWS if the first login was canceled
			if (initialLogin)
            {
                System.exit(0);
            }
            return;
		}
		else
		{
			long endDateSyncPeriod = loginDialog.getEndDateSyncPeriod();
			long startDateSyncPeriod = loginDialog.getStartDateSyncPeriod();
			mcId = loginDialog.getMcId();
			mcName = loginDialog.getMcName();
			profileId = loginDialog.getProfileId();
			long maxSynchPeriod = loginDialog.getMaxSynchPeriod();
			List activityIds = loginDialog.getActivityIds();
			loginDialog.dispose();

			fewsEnvironmentListeners.fireLoggingIn();

			if (SynchManagerFactory.isInitialised())
			{
				if ("Custom".equalsIgnoreCase(profileId))
				{
					SynchManagerFactory.deleteAllSynchTimes(mcId, "Custom");
					SynchManagerFactory.deletePurgeTime();
				}
			}

			final FewsExplorerEnvironment environment = this;
			Runnable runnable = new Runnable() {
				public void run()
				{
					dataStore.getRuns().waitForInitialRefresh();

					// Wait for pi-service
					if (startPiServiceThread != null)
					{
						try
						{
							ThreadUtils.join(startPiServiceThread);
						}
						catch (Interruption e)
						{
							return; // Exit on interrupt
						}
					}

					// Waits in 1 s steps until a running or pending rolling barrel run is over
					// before logging in.
					if (rollingBarrel != null)
					{
						while (rollingBarrel.isRunningOrRunningSoon())
							ThreadUtils.sleep(1000);
					}

					final RemoteSession remoteSession = (RemoteSession) session;
					try
					{
						mcConnectionStatus = MCConnectionStatus.LOGGING_IN_BUSY;
						if (initialLogin)
						{
							// An initial login refreshes the runs before contacting the MC.
							dataStore.getRuns().refresh(Long.MAX_VALUE);
						}
						String clientSystemInfo = AboutUtils.getClientInfo(environment, Application.getApplicationStartTime());

						remoteSession.login(mcId, clientSystemInfo);
						FewsGuiUtil.checkMcVersionMatch(remoteSession);

						// We know the session task run id here so can update the corresponding private field
						sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().registerSessionPendingForDownload(session.getSessionTaskRunId(), SystemActivityType.OC);
						if (!dataSource.isEmbedded())
							initialSynchCompleted = true;
						FewsInstance.setRootTaskRunId(session.getSessionTaskRunId());
						if (localTaskDispatcher != null)
							localTaskDispatcher.setSessionSystemActivityDescriptor(sessionSystemActivityDescriptor, TextUtils.defaultIfNull(mcId, "none"));
						if (SynchManagerFactory.isInitialised())
						{
							startSynchronisation(startDateSyncPeriod, endDateSyncPeriod, maxSynchPeriod, activityIds);
							purgeRecordsPendingDeletion(); // Apply new retention period immediately
							updateExpiryTimes();
						}
						if (!initialLogin)
							fewsEnvironmentListeners.fireSessionConnected(session.isLoggedIn());
						mcConnectionStatus = MCConnectionStatus.LOGGED_IN;

						if (!dataSource.isEmbedded()) // Start update session thread after updating session system activity, see also call in loginNoGui
                        {
                            startUpdateSessionThread();
                        }
					}
					catch (Exception e)
					{
						log.warn("Problems during login", e);
						remoteSession.logout();
						mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;
						JOptionPane.showMessageDialog(App.getMainWindow(), Application.getLanguage().getString("FewsMenuBar.3"), Application.getLanguage().getString("FewsMenuBar.4"), JOptionPane.WARNING_MESSAGE);
					}
				}
			};

			// The initial login runs inline on the caller's thread; later logins run in the
			// background.
			if (initialLogin)
				runnable.run();
			else
			{
				// background processing
				Thread thread = new Thread(runnable, "_login thread");
				thread.start();
			}
		}
	}

	/**
	 * Must not run on the event dispatch thread. Runs logout on its own thread and shows a modal
	 * indeterminate dialog whose note follows logOutMsg every 100 ms; after 150 polls (about 15 s)
	 * a still-running logout is stopped.
	 */
	public void logoutWithProgressBar()
	{
		if (ThreadUtils.isEventDispatchThread())
            throw new IllegalStateException("ThreadUtils.isEventDispatchThread()");

		Thread logOutThread = new Thread(this::logout, "_log out");
		logOutThread.start();

		ProgressMonitorPlus pm = new ProgressMonitorPlus(App.getMainWindow(), "Logging out system", logOutMsg, 0, 100);
		pm.setModal(true);
		pm.setOkButtonVisible(false);
		pm.setCancelable(false);
		pm.setIndeterminate(true);
		pm.show();
		pm.setProgress(0);

		// max wait for 150 ticks = 15 seconds
		for (int i = 0; i < 150 && logOutThread.isAlive(); i++)
		{
			pm.setNote(logOutMsg);
			ThreadUtils.sleep(100);
		}
		if (logOutThread.isAlive())
		{
			pm.setNote("Failed to log out");
			ThreadUtils.stop(logOutThread);
		}
		pm.close();
	}

	/**
	 * Synchronizes the model data and starts an synchronization thread to process client messages in a per period basis
	 *
	 * @throws SynchException
	 */
	private void startSynchronisation(long startTimeSyncPeriod, long endTimeSyncPeriod, long maxSynchPeriod, List activityIds) throws SynchException, IllegalStateException
	{
		// previous session id must be got before creating synchmanager
		RemoteSession session = (RemoteSession) this.session;
		String oldSessionTaskRunId = session.getPreviousSessionTaskRunId();

		// Create SynchManager instance
		synchManager = SynchManagerFactory.getInstance(profileId, this.session);

		log.info("SynchManager has been created for profile " + profileId);
		SynchProfile profile = synchManager.getCurrentProfile();
		if (profile.isCustomizable())
		{
			profile.setMaxSynchPeriod(maxSynchPeriod);
			profile.enableOptionalActivities(activityIds);
		}

		profile.setStartDateSynchPeriod(startTimeSyncPeriod);
		profile.setEndDateSyncPeriod(endTimeSyncPeriod);

		((RemoteTaskDispatcher) this.taskDispatcher).enableRemoteDispatching(synchManager);

		// Register synchListener
		synchManager.addSynchListener(this);

		// Download the FEWS sessions, and the configuration for a first session
		synchManager.performFewsSessionsDownload();
		if (session.isFirstSession())
			synchManager.performConfigurationDownload();

		// Do nothing (for now) if we're logging out
		if (session.isLoggingOut())
			return;

		// Start the 'normal' synchronization activities
		synchManager.start();

		// Schedule all current but not-uploaded runs
		if (!session.isFirstSession())
		{
			synchManager.scheduleCurrentForecastUpload(oldSessionTaskRunId);
		}
	}


	/**
	 * Stops the synchronization thread.
	 */
	private void stopSynchronization() throws SynchException
	{
		// Stops the manager, then closes the factory; logout clears synchManager afterwards.
		synchManager.stop();
		SynchManagerFactory.close();
	}

	// ---------------------------------------------------------
	// Section System Checks
	// ---------------------------------------------------------

	private void checkConfiguration(File configDir) throws IllegalStateException, SessionException, SynchException, DataStoreException
	{
		log.info("Config.CheckStarted: " + Application.getLanguage().getString("FewsExplorerEventType.1"));
		final ConfigValidator validator = new ConfigValidator(configDir, dataSource);
		if (!validator.isConfigAvailable())
		{
			if (clientType == ClientType.SA||!dataSource.isEmbedded())
			{
				log.error("Config.Error: " + Application.getLanguage().getString("FewsExplorerEventType.9"));
				StringBuilder msg = new StringBuilder(16);
				msg.append(Application.getLanguage().getString("FewsExplorer.14"));
				msg.append(Application.getLanguage().getString("FewsExplorer.15"));
				App.toFront();
				JOptionPane.showMessageDialog(App.getMainWindow(), msg.toString(), Application.getLanguage().getString("FewsExplorer.16"), JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			if (clientType == ClientType.OC)
			{
				log.warn("Config.Warn: " + Application.getLanguage().getString("FewsExplorerEventType.7"));

				StringBuilder msg = new StringBuilder(16);
				msg.append(Application.getLanguage().getString("FewsExplorer.17"));
				msg.append(Application.getLanguage().getString("FewsExplorer.18"));
				msg.append(Application.getLanguage().getString("FewsExplorer.20"));
				App.toFront();
				int result = JOptionPane.showConfirmDialog(App.getMainWindow(), msg.toString(), Application.getLanguage().getString("FewsExplorer.21"), JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.YES_OPTION)
                {
                    downloadConfiguration();
                }
				else
                {
                    System.exit(0);
                }

				msg = new StringBuilder(16);

				if (!isConfigDownloadSuccessful(validator))
				{
					msg.append(Application.getLanguage().getString("FewsExplorer.25"));
					msg.append(Application.getLanguage().getString("FewsExplorer.26"));
					App.toFront();
					JOptionPane.showMessageDialog(App.getMainWindow(), msg.toString(), Application.getLanguage().getString("FewsExplorer.27"), JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}
		}
		log.info("Config.CheckFinished: " + Application.getLanguage().getString("FewsExplorerEventType.3"));
	}

	/**
	 * One-off login for the first config download, embedded OC only. Uses the only MC and profile
	 * or asks in a dialog (cancel exits), logs in, downloads configuration and session list, logs
	 * out and refreshes the datastore. A login failure resets the status and rethrows; exit() here
	 * starts the shutdown thread and then returns to the caller.
	 */
	private void downloadConfiguration() throws IllegalStateException, SessionException, SynchException, DataStoreException
	{
		assert dataSource.isEmbedded();
		assert clientType == ClientType.OC;

		sessionManager = SessionManager.getInstance();
		// creating first or next session
		session = sessionManager.createOCSession();

		Map<String, MCComplexType> masterControllers = SessionManager.getMasterControllers();
		if (masterControllers == null || masterControllers.isEmpty())
		{
			App.toFront();
			JOptionPane.showMessageDialog(App.getMainWindow(), Application.getLanguage().getString("FewsExplorer.28"), Application.getLanguage().getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
			exit();
			return;
		}

		Map<String, SynchProfile> synchProfiles = SynchManagerFactory.getProfiles();
		if (synchProfiles == null || synchProfiles.isEmpty())
		{
			App.toFront();
			JOptionPane.showMessageDialog(App.getMainWindow(), Application.getLanguage().getString("FewsExplorer.29"), Application.getLanguage().getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
			exit();
			return;
		}

		// If a single MC and SynchProfile is defined by the user than use it otherwise refers to gui
		if (SessionManager.getMasterControllersCount() == 1 && SynchManagerFactory.getProfilesCount() == 1)
		{
			Iterator<String> iter = masterControllers.keySet().iterator();
			mcId = iter.next();
			mcName = masterControllers.get(mcId).getName();
			profileId = SynchManagerFactory.getDefaultProfile().getProfileId();
		}
		else
		{
			// Show login dialog and get user input
			LoginDialog loginDialog = new LoginDialog(this, true, App.getMainWindow());

			loginDialog.setVisible(true);
			if (loginDialog.isCanceled())
			{
				loginDialog.dispose();
				exit();
				return;
			}
			mcId = loginDialog.getMcId();
			profileId = loginDialog.getProfileId();
			loginDialog.dispose();
		}

		mcConnectionStatus = MCConnectionStatus.LOGGING_IN_BUSY;
		RemoteSession ocSession = (RemoteSession) session;
		try
		{
			ocSession.login(mcId, AboutUtils.getClientInfo(this, Application.getApplicationStartTime()));
			FewsGuiUtil.checkMcVersionMatch(ocSession);
		}
		catch (SessionException e)
		{
			mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;
			throw e;
		}
		mcConnectionStatus = MCConnectionStatus.LOGGED_IN;

		assert dataSource.isEmbedded();
		// Create a SynchManager instance and associate the RemoteSession instance
		synchManager = SynchManagerFactory.getInstance(profileId, session);
		synchManager.performConfigurationDownload();

		synchManager.performFewsSessionsDownload();

		logout();
		dataStore.refresh(); // Refresh to get configChangeTime
	}

	/**
	 * Both the configuration-in activity must have synchronised successfully and the config must
	 * be present in the database.
	 */
	private static boolean isConfigDownloadSuccessful(ConfigValidator validator)
	{
		if (!SynchManagerFactory.getInstance().isSynchronisationSuccessful("Activity.In.Configuration"))
			return false;

		return validator.isConfigAvailableInDatabase();
	}

	// ---------------------------------------------------------
	// Section General
	// ---------------------------------------------------------

	private void initStatusBarDateTimeFormats(String dateTimeFormatText)
	{
		// Builds local and GMT status bar formats from the configured pattern, each with its zone
		// appended, then the system time format. Must follow initDateTime, since the last step
		// reads dateFormat, timeStep and defaultTimeZone; a bad pattern is logged and stops at the
		// failing step.
		try
		{
			statusBarLocalDateFormat = FastDateFormat.getInstance(dateTimeFormatText, App.getInitialDefaultTimeZone(), Locale.getDefault(), null);
			statusBarLocalDateFormat.setCalendar(new FewsCalendar(App.getInitialDefaultTimeZone()));
			TimeZoneUtils.appendTimeZonePattern(statusBarLocalDateFormat);
			statusBarGmtDateFormat = FastDateFormat.getInstance(dateTimeFormatText, TimeZoneUtils.GMT, Locale.getDefault(), null);
			statusBarGmtDateFormat.setCalendar(new FewsCalendar(TimeZoneUtils.GMT));
			TimeZoneUtils.appendTimeZonePattern(statusBarGmtDateFormat);
			updateStatusBarSystemTimeFormat(defaultTimeZone);
		}
		catch (Exception e)
		{
			log.error("Can non compile data time pattern " + dateTimeFormatText, e);
		}
	}

	/**
	 * Uses the main date pattern, dropping a trailing ":ss" when the largest time step is at least
	 * one minute, e.g. "yyyy-MM-dd HH:mm:ss" with an hourly step becomes "yyyy-MM-dd HH:mm"; the
	 * calendar uses the given zone and the zone pattern is appended.
	 */
	public void updateStatusBarSystemTimeFormat(TimeZone timeZone)
	{
		String pattern = dateFormat.toPattern();
		if (timeStep.getMaximumStepMillis() >= 60000 && pattern.endsWith(":ss"))
		{
			// By default remove the seconds
			pattern = pattern.substring(0, pattern.length() - 3);
		}
		statusBarSystemTimeDateFormat = FastDateFormat.getInstance(pattern, TimeZone.getDefault(), Locale.getDefault(), null);
		statusBarSystemTimeDateFormat.setCalendar(new FewsCalendar(timeZone));
		TimeZoneUtils.appendTimeZonePattern(statusBarSystemTimeDateFormat);
	}

	/**
	 * Queries the newest unacknowledged entry within logMessageSearchPeriod. When manual messages
	 * are acknowledged separately, the newest manual entry is stored for getUnacknManualLogEntry
	 * and the level comes from non-manual entries only. No entry means INFO; listeners are told
	 * only when the level changes.
	 */
	private void searchUnacknLogMessage()
	{
		LogEntriesTable logTable = LogEntriesTableLogAppender.getLogTable();
		try
		{
			final LogEntry logEntry;
			if (acknowledgeManualMessages)
			{
				unacknManualLogEntry = logTable.getLastUnacknLogEntry(logMessageSearchPeriod, LogEntriesTable.Query.MANUAL_MESSAGE);
				logEntry = logTable.getLastUnacknLogEntry(logMessageSearchPeriod, LogEntriesTable.Query.NOT_MANUAL_MESSAGE);
			}
			else
			{
				logEntry = logTable.getLastUnacknLogEntry(logMessageSearchPeriod, LogEntriesTable.Query.ANY_MESSAGE);
			}
			Level newLevel = logEntry == null ? Level.INFO : Level.toLevel(logEntry.getLevel());
			if (unacknLogLevel == newLevel)
				return;
			unacknLogLevel = newLevel;
			fewsEnvironmentListeners.fireUnacknowledgedMessageChanged();
		}
		catch (SQLException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	public LogEntry getUnacknManualLogEntry()
	{
		return unacknManualLogEntry;
	}

	/**
	 * Matches the configured codes against both the event code and the code without its manual
	 * prefix, so either form can be configured.
	 */
	public boolean isPopupManualLogEntry(LogEntry logEntry)
	{
		if (logEntry == null)
			return false;
		if (notificationManualEventCodes == null)
			return false;
		if (notificationManualEventCodes.isEmpty())
			return true;
		for (int i = 0, n = notificationManualEventCodes.size(); i < n; i++)
		{
			if (notificationManualEventCodes.get(i).equals(logEntry.getEventCodeWithoutManualPrefix()))
				return true;
			if (notificationManualEventCodes.get(i).equals(logEntry.getEventCode()))
				return true;
		}
		return false;
	}

	/**
	 * Deprecated settings: zone, pattern and cardinal time step all come from restSettings.
	 */
	private void initDateTime(DeprecatedRestSettingsComplexType restSettings) throws ValidationException
	{
		TimeZone tmZone = CastorUtils.createTimeZoneFromCastor(restSettings.getTimeZone());
		String strDateTimeFormat = restSettings.getDateTimeFormat();
		TimeStep timeStep = CastorUtils.createTimeStepFromCastor(restSettings.getCardinalTimestep(), activeRegionConfig.getTimeSteps(), TimeZoneUtils.GMT);

		initDateTime(tmZone, strDateTimeFormat, timeStep);
	}

	/**
	 * Every configured zone becomes selectable. A saved user zone is used only when more than one
	 * zone is offered and its id matches; otherwise the first configured zone is used. Pattern and
	 * cardinal step then go to the general initDateTime.
	 */
	private void initDateTime(ExplorerDateTimeSettingsComplexType dateTimeSettings) throws ValidationException
	{
		ArrayList<ExplorerDateTimeSettingsComplexTypeChoice> list = new ArrayList<ExplorerDateTimeSettingsComplexTypeChoice>();
		Enumeration<ExplorerDateTimeSettingsComplexTypeChoice> enumeration = dateTimeSettings.enumerateExplorerDateTimeSettingsComplexTypeChoice();
		while (enumeration.hasMoreElements())
			list.add(enumeration.nextElement());
		selectableTimeZones = new TimeZone[list.size()];
		for (int i = 0, n = list.size(); i < n; i++)
		{
			ExplorerDateTimeSettingsComplexTypeChoice choice = list.get(i);
			String timeZoneName = choice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneName();
			String timeZoneOffset = choice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneOffset();
			selectableTimeZones[i] = CastorUtils.createTimeZoneFromCastor(timeZoneName, timeZoneOffset);
		}
		initialTimeZone = null;
		if (UserSettings.variableExists("FewsExplorer", "TimeZone") && selectableTimeZones.length > 1)
		{
			String id = UserSettings.getString("FewsExplorer", "TimeZone");
			for (int i = 0; i < selectableTimeZones.length; i++)
			{
				if (TextUtils.equals(selectableTimeZones[i].getID(), id))
				{
					initialTimeZone = selectableTimeZones[i];
					break;
				}
			}
		}
		if (initialTimeZone == null)
		{
			ExplorerDateTimeSettingsComplexTypeChoice dateTimeChoice = list.get(0);
			String timeZoneName = dateTimeChoice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneName();
			String timeZoneOffset = dateTimeChoice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneOffset();
			initialTimeZone = CastorUtils.createTimeZoneFromCastor(timeZoneName, timeZoneOffset);
		}
		String dateTimeFormatText = dateTimeSettings.getDateTimeFormat();
		TimeStepComplexType cardinalTimestep = dateTimeSettings.getCardinalTimeStep();
		TimeStep timeStep = CastorUtils.createTimeStepFromCastor(cardinalTimestep, activeRegionConfig.getTimeSteps(), TimeZoneUtils.GMT);

		initDateTime(initialTimeZone, dateTimeFormatText, timeStep);
	}

	/**
	 * Sets the JVM default time zone now and again later on the event dispatch thread, where the
	 * logging panel also picks it up. dateFormat is strict, and spinners learn whether the pattern
	 * has a k part.
	 */
	private void initDateTime(TimeZone timeZone, String dateTimeFormatText, TimeStep timeStep)
	{
		defaultTimeZone = timeZone;
		TimeZone.setDefault(timeZone);

		dateFormat = FastDateFormat.getInstance(dateTimeFormatText, TimeZone.getDefault(), Locale.getDefault(), null);
		dateFormat.setCalendar(new FewsCalendar(defaultTimeZone));
		dateFormat.setLenient(false);
		SwingUtils.setSpinnerDatePatternContainsK(dateFormat.isContainsKPart());
		SwingUtilities.invokeLater(() -> {
				TimeZone.setDefault(defaultTimeZone);
				ExplorerLoggingPanelLogAppender.applyDefaultTimeZone();
				});

		this.timeStep = timeStep;
	}

	/**
	 * Runs the interactive exporter on a background thread with the current selection, system time
	 * and date format; the outcome is only logged.
	 */
	private void exportTimeSeriesToFile()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					final FewsExplorerSelection selection = fewsExplorer.getSelection();
					final InteractiveTimeSeriesExporter exporter = new InteractiveTimeSeriesExporter(getExplorerFrame(), dataStore, selection, currentSystemTime, dateFormat);

					if (exporter.run())
                    {
                        log.info("Export completed");
                    }
                    else
                    {
                        log.info("Export aborted");
                    }
				}
				catch (Exception e)
				{
					log.error("Error while running InteractiveTimeSeriesExporter: " + ExceptionUtils.getMessage(e), e);
				}
			}
		};

		Thread thread = new Thread(runnable, "_InteractiveTimeSeriesExporter");
		thread.start();
	}

	public void addChangeListener(FewsEnvironmentListener listener)
	{
		fewsEnvironmentListeners.add(listener);
	}

	public void removeChangeListener(FewsEnvironmentListener listener)
	{
		fewsEnvironmentListeners.remove(listener);
	}

	/**
	 * Without an explorer window the default label generator is used; getIdNameDescription
	 * likewise falls back to the name alone.
	 */
	public LabelGenerator getQualifierLabelGenerator()
	{
		if (fewsExplorer == null)
		{
			return LabelGenerator.DEFAULT;
		}
		return fewsExplorer.getQualifierLabelGenerator();
	}

	public String getIdNameDescription(String id, String name, String description)
	{
		if (fewsExplorer != null)
		{
			return fewsExplorer.getIdNameDescription(id, name, description);
		}

		return name;
	}

	public void setFewsExplorer(FewsExplorer fewsExplorer)
	{
		if (fewsExplorer == null)
			throw new IllegalArgumentException("fewsExplorer == null");
		this.fewsExplorer = fewsExplorer;
	}

	/**
	 * Prefers the session's MC id, with an empty string when the session has none; only without a
	 * session is the id chosen at login returned.
	 */
	public String getMcId()
	{
		if (session != null) return TextUtils.defaultIfNull(session.getMcId(), "");
		return mcId;
	}

	// Shutdown procedure
	private void shutdownListener(FewsInstance event)
	{
		SynchManagerFactory.shutdownReconnectionStrategy(); // Must be called first
		ThreadUtils.stop(10000, updateSessionThread);

		log.info("FewsExplorer: exiting ... ");

		stopFewsPiService();

		try
		{
			if (mcConnectionStatus != MCConnectionStatus.LOGGED_OUT)
			{
				logout();
				// Wait on cancel and accepted here
				while (mcConnectionStatus != MCConnectionStatus.LOGGED_OUT)
				{
					ThreadUtils.sleep(100);
				}
			}
			if (getSession() != null)
                getSession().close(); // Close connection with JMS Broker
		}
		catch (SessionException | IllegalStateException e)
		{
			log.error("Session logout failed", e);
		}

		if (rollingBarrel != null)
            rollingBarrel.onShutdown();
		if (datastoreRepairAndDefrag != null)
            datastoreRepairAndDefrag.onShutDown();

		// Cleanup temporary data in case of local task
		try
		{
			if (dataStore != null)
			{
				final Runs runs = dataStore.getRuns();
				TaskRunDescriptorSelection ocRuns = runs.getTaskRunDescriptors().getTemporaryIfdRuns();
				runs.deleteTemporaryRuns(ocRuns);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		dispose();
	}

	/**
	 * Without an explorer window it restarts or ends the JVM directly. Otherwise it stops the
	 * login thread and asks the explorer to close its plugins; a refusal aborts the exit. The
	 * actual shutdown runs on a separate thread; the flags choose restart, deleting the local
	 * datastore and switching to the OC config dir.
	 */
	public void exit(boolean restart, boolean deleteLocalDatastore,boolean switchToOcConfigDir)
	{
		if (fewsExplorer == null)
        {
            if (restart)
				Application.restart(switchToOcConfigDir);
            else
            {
                System.exit(0);
            }
        }
		ThreadUtils.stop(loginThread);

		if (fewsExplorer != null)
		{
			boolean successful = fewsExplorer.closeAndRemovePlugins();
			if (!successful)
				return;
		}

		if (restart)
			log.info("FewsExplorer: restarting ... ");
		else
			log.info("FewsExplorer: exiting ... ");

		// Detach this FewsEnvironment instance from the FewsInstance
		FewsInstance.setShutdownListener(null);
		Thread shutDownThread = new Thread(() -> shutDownRunnable(deleteLocalDatastore, restart,switchToOcConfigDir), "_shutdown");
		shutDownThread.start();
	}

	/**
	 * Logs out with progress if still connected and closes the session, then shows a modal Exiting
	 * dialog while workers stop. With deleteLocalDatastore the database is dropped and its schema
	 * recreated with log flushing disabled; otherwise only temporary runs are deleted. After
	 * dispose and cache clearing, checkGlobalReferences reports leftovers, then it restarts or
	 * shuts FewsInstance down and exits, showing any shutdown exception first.
	 */
	private void shutDownRunnable(boolean deleteLocalDatastore, boolean restart,boolean switchToOcConfigDir)
	{
		try
		{
			if (mcConnectionStatus != MCConnectionStatus.LOGGED_OUT)
			{
				logoutWithProgressBar();
			}
			assert (mcConnectionStatus == MCConnectionStatus.LOGGED_OUT);
			if (getSession() != null)
                getSession().close(); // Close connection with JMS Broker
			if (rollingBarrel != null)
                rollingBarrel.onShutdown();
		}
		catch (SessionException | IllegalStateException e)
		{
			log.error("Session logout failed", e);
		}

		shutDownProgressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
		shutDownProgressMonitor.setModal(true);
		shutDownProgressMonitor.setIndeterminate(true);
		shutDownProgressMonitor.setNote("Exiting...");
		shutDownProgressMonitor.setOkButtonVisible(false);
		shutDownProgressMonitor.setCancelable(false);
		shutDownProgressMonitor.setFocusable(false);
		shutDownProgressMonitor.show();

		if (datastoreRepairAndDefrag != null)
            datastoreRepairAndDefrag.onShutDown();
		if (fewsExplorer != null)
			fewsExplorer.disposeChildren();
		stopFewsPiService();

		try
		{
			if (dataStore != null)
			{
				if (deleteLocalDatastore)
				{
					// Disable log table flushing while the database is dropped
					LogEntriesTableLogAppender.setFlushDisabled(true);
					try
					{
						dataStore.getDataSource().dropAll();
						FewsInstance.updateDatabaseSchema(dataStore.getDataSource());
						FewsInstance.updateLastDatabaseConnectionStartTime();
					}
					finally
					{
						LogEntriesTableLogAppender.setFlushDisabled(false);
					}

					if (FewsInstance.getDeprecatedTimeSeriesTableTrigger() != null)
                        FewsInstance.getDeprecatedTimeSeriesTableTrigger().reset();

					dataStore.afterStorageReplaced();
				}
				else
				{
					// Cleanup temporary data in case of local task
					final Runs runs = dataStore.getRuns();
					TaskRunDescriptorSelection ocRuns = runs.getTaskRunDescriptors().getTemporaryIfdRuns();
					runs.deleteTemporaryRuns(ocRuns);
				}
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		dispose();

		if (!restart)
			DownloadQueue.shutdown();
		// Stop all threads
        ThreadUtils.stop(updateSessionThread);

		clearStaticCaches();

		// Make sure that all components have been disposed
		checkGlobalReferences();

		if (restart)
		{
			// Reset to we get properly formatted numbers on the splash screen
			displayScalePercentage = 100;
			applyDisplayScalePercentage();

			Application.resetApplicationStartTime();
			try
			{
				LoggingSplashScreen splashScreen = new LoggingSplashScreen(FewsInstance.getSplashImage());
				App.setMainWindow(splashScreen);
				splashScreen.setVisible(true);
			}
			catch (IOException e)
			{
				log.error("Error retrieving splash screen: " + e.getMessage());
			}
			shutDownProgressMonitor.close(); // else the splash screen is hidden behind this progress bar
			Application.restart(switchToOcConfigDir);
		}
		else
		{
			FewsInstance.shutdown();
			if (FewsInstance.getShutdownException() != null)
			{
				ErrorDisplayer.setContinueAllowed(false);
				ErrorDisplayer.showErrorMessage(FewsInstance.getShutdownException());
			}
			System.exit(0);
		}
	}

	private static void clearStaticCaches()
	{
		RemappingColorFactory.clearCache();
	}

	/**
	 * Joins the start thread first, so a service that is still starting is stopped only after its
	 * start has finished.
	 */
	private void stopFewsPiService()
	{
		log.info(String.format("Stopping FewsPiService on port %s.", FewsPiServiceRunner.getPort()));
		if (startPiServiceThread != null)
		{
			ThreadUtils.join(startPiServiceThread);
		}
		FewsPiServiceRunner.stop();
	}

	public long getLastSynchTime()
	{
		return lastSynchTime;
	}

	// System time will be rounded down to the previous valid time step
	public void setTimeZero()
	{
		setSystemTime(VirtualTime.currentTimeMillis());
	}

	// System time will be rounded down to the previous valid time step
	public void setSystemTime(long time)
	{
		if (adjustSystemTimeAutomatically && allowSystemTimePausing && systemTimePaused)
			return;
		if (!timeStep.isValidTime(time))
			time = timeStep.previousTime(time);
		if (currentSystemTime == time)
			return;
		currentSystemTime = time;
		if (waterCoachMode)
		{
			waterCoachSystemTimeSet = true;
			if (dataStore.getRuns().isInitialRefreshFinished())
				makeWaterCoachForecastsCurrent();
		}
		if (fewsExplorer != null)
		{
			fewsExplorer.onSystemTimeChange();
		}
	}

	/**
	 * Compares the system time with the current virtual time rounded down; equal means no
	 * adjustment. With manual adjusting any difference needs one; with automatic adjusting only a
	 * rounded time later than the last forecast-triggered time, so a trigger that moved time ahead
	 * is not pulled back.
	 */
	public boolean needsSystemTimeAdjusting()
	{
		long autoSystemTime = timeStep.previousTime(VirtualTime.currentTimeMillis());

		if (currentSystemTime == autoSystemTime)
			return false;

		return !adjustSystemTimeAutomatically || autoSystemTime > latestTriggeredSystemTime;
	}

	/**
	 * Finds the water coach runs for the current system time and makes all children of each run
	 * current, skipping runs already handled by the previous call; the new selection then replaces
	 * the remembered one.
	 */
	private void makeWaterCoachForecastsCurrent()
	{
		assert waterCoachMode;
		final WorkflowDescriptors workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
		TaskRunDescriptorSelection waterCoachCurrentRuns = dataStore.getRuns().getTaskRunDescriptors().getWaterCoachCurrentRuns(currentSystemTime, workflowDescriptors);
		for (TaskRunDescriptor taskRunDescriptor : waterCoachCurrentRuns)
		{
			if (this.waterCoachCurrentRuns == null || !this.waterCoachCurrentRuns.contains(taskRunDescriptor))
			{
				assert taskRunDescriptor.getTime0() <= currentSystemTime;
				dataStore.getRuns().getModuleRunDescriptors().makeAllTaskRunChildrenCurrent(taskRunDescriptor, false, false);
			}
		}
		this.waterCoachCurrentRuns = waterCoachCurrentRuns;
	}

	public boolean isLocalTaskRunning()
	{
		if (localTaskDispatcher == null)
            return false;

		return localTaskDispatcher.isTaskRunning();
	}

	public boolean isNotificationEnabled()
	{
		if (activeExplorerConfig == null)
            return false;
		if (activeExplorerConfig.getNotification() == null)
            return false;
		return activeExplorerConfig.getNotification().getEnabled();
	}

	public boolean isRollingBarrelRunningOrRunningSoon()
	{
		if (rollingBarrel == null)
            return false;
		return rollingBarrel.isRunningOrRunningSoon();
	}

	public boolean isRollingBarrelRunning()
	{
		if (rollingBarrel == null)
            return false;
		return rollingBarrel.isRunning();
	}

	/**
	 * Long.MIN_VALUE when there is no rolling barrel.
	 */
	public long getLastRollingBarrelRunTime()
	{
		if (rollingBarrel == null)
            return Long.MIN_VALUE;
		return rollingBarrel.getLastRunTime();
	}

	public MCConnectionStatus getMcConnectionStatus()
	{
		return mcConnectionStatus;
	}

	/**
	 * Reports the synchroniser's reconnect state only while logged in.
	 */
	public boolean isReconnecting()
	{
		if (mcConnectionStatus != MCConnectionStatus.LOGGED_IN)
			return false;
		return MasterControllerSynchroniser.getReconnector().isReconnecting();
	}

	/**
	 * Marks the environment dead, disposes the explorer and segment selection, stops both timers,
	 * removes this environment's datastore listeners, stops all five worker threads with a 10 s
	 * limit, disposes the local dispatcher and the change detector, and detaches the log appender.
	 * The datastore itself is not closed here.
	 */
	private void dispose()
	{
		alive = false;
		if (fewsExplorer != null)
            fewsExplorer.dispose();
		if (segmentSelection != null)
            segmentSelection.dispose();
		if (memoryUsageTimer != null)
            memoryUsageTimer.stop();
		if (settingSystemTimeTimer != null)
            settingSystemTimeTimer.stop();
		if (dataStore != null)
            dataStore.removeListeners(this);
		ThreadUtils.stop(10000, refreshDataStoreThread, compactCacheFilesThread, refreshMCStatusThread, loginThread, validateCacheFilesThread);
		if (localTaskDispatcher != null)
            localTaskDispatcher.dispose();
		displayConfigChangeDetector.dispose();

		Logger.getRootLogger().removeAppender(acknowledgeLogAppender);
	}

	/*
	 * Reports listeners, hooks, timers, threads, windows, blobs and connections that are still present after dispose.
	 */
	@SuppressWarnings("restriction")
	private void checkGlobalReferences()
	{
		if (ErrorDisplayer.isErrorDisplayed())
		{
			return; // Unstable
		}
		String buildType = App.getManifest().getBuildType();
		boolean developmentBuild = buildType == null || TextUtils.equals(buildType, "development");
		final Listener[] dataStoreListeners = Listeners.getEventListenersInObjectHierarchy(dataStore);
		for (int i = 0; i < dataStoreListeners.length; i++)
		{
			String msg = "Program error:Datastore listener not removed:" + dataStoreListeners[i].getClass().getName();
			if (developmentBuild)
                JOptionPane.showMessageDialog(fewsExplorer, msg);
			log.error(msg);
		}
		if (localTaskDispatcher != null)
		{
			final Listener[] dispatcherListeners = Listeners.getEventListenersInObjectHierarchy(localTaskDispatcher);
			for (int i = 0; i < dispatcherListeners.length; i++)
			{
				String msg = "Program error:Local task dispatcher listener not removed:" + dispatcherListeners[i].getClass().getName();
				if (developmentBuild)
                    JOptionPane.showMessageDialog(fewsExplorer, msg);
				log.error(msg);
			}
		}
		Object[] keyboardHooks = SwingUtils.getKeyboardFocusManagerHooks();
		for (int i = 0; i < keyboardHooks.length; i++)
		{
			String className = keyboardHooks[i].getClass().getName();
			if (!TextUtils.equals(className, "org.branofen.xing.mydoggy.plaf.ui.cmp.event.ShortcutProcessor"))
			{
				String msg = "Program error:Keyboard focus manager hook not removed:" + className;
				if (developmentBuild)
                    JOptionPane.showMessageDialog(fewsExplorer, msg);
				log.error(msg);
			}
		}
		ActionListener[] timerListeners = SwingUtils.getRunningTimerListeners();
		for (int i = 0; i < timerListeners.length; i++)
		{
			ActionListener timerListener = timerListeners[i];
			if ((timerListener instanceof PopupFrame) || timerListener.getClass().getName().equals("org.branofen.xing.mydoggy.plaf.ui.FloatingContainer$FloatingAnimation") || timerListener.getClass().getName().equals("com.xduke.xswing.DataTipManager$1"))
			{
				continue; // Safe
			}
			String msg = "Program error: Swing timer is still running:" + timerListener.getClass().getName();
			if (developmentBuild)
                JOptionPane.showMessageDialog(fewsExplorer, msg);
			log.error(msg);
		}
        // Threads in these named groups or with these names are excluded from the report.
        Thread[] threads = ThreadUtils.getNonSystemThreads(DataStore.THREAD_GROUP.getName(), "JBossMQ Client Threads", "_log entries table flush", "Batik CleanerThread", "_shutdown", "WeakCollectionCleaner", "derby.daemons", "run in loop", "_Detect config file changes", "_run import activities during execute activities", "jTDS TimerThread", "OracleTimeoutPollingThread", "oracle.jdbc.driver.BlockSource.ThreadedCachingBlockSource.BlockReleaser", DownloadQueue.THREAD_GROUP.getName());
		for (int i = 0; i < threads.length; i++)
		{
			Thread thread = threads[i];
			if (shutDownProgressMonitor != null && shutDownProgressMonitor.hasThread(thread))
				continue; // Safe

			// Jetty uses non daemon threads
			if (thread instanceof BoundedThreadPool.PoolThread)
            {
                continue; // Safe
            }

			String msg = "Program error:Background thread is still alive:" + ThreadUtils.toString(thread);
			if (developmentBuild)
                JOptionPane.showMessageDialog(fewsExplorer, msg);
			log.error(msg);
		}

		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
		{
			Window window = windows[i];
			if (!window.isDisplayable() || window == fewsExplorer)
                continue;
			if (shutDownProgressMonitor != null && shutDownProgressMonitor.hasWindow(window))
				continue; // Safe
			if (TextUtils.equals(window.getClass().getName(), "javax.swing.SwingUtilities$SharedOwnerFrame") || TextUtils.equals(window.getClass().getName(), "javax.swing.Popup$HeavyWeightWindow"))
			{
				continue; // Safe
			}
			if (window instanceof PopupFrame)
            {
                continue; // Safe
            }
			String msg = "Program error:Window not disposed " + window.getClass().getName();
			if (developmentBuild)
                JOptionPane.showMessageDialog(fewsExplorer, msg);
			log.error(msg);
		}
		// Blobs are flushed and caches cleared first, so only references still held elsewhere are
		// counted.
		TimeSeriesBlobs blobs = dataStore.getRuns().getTimeSeriesBlobs();
		try
		{
			blobs.flush();
			blobs.clearCaches();
			if (blobs.getReferencedBlobsCount() > 0)
			{
				String msg = "Program error:" + blobs.getReferencedBlobsCount() + " references to time series blobs not released, see log file for more information";
				if (developmentBuild)
                    JOptionPane.showMessageDialog(fewsExplorer, msg);
				blobs.logReferences();
			}
			else if (blobs.getAdditionalLoadedMemorySize() > 0)
			{
				String msg = "Program error:" + blobs.getAdditionalLoadedMemorySize() + " time series bytes are not released, see log file for more information";
				if (developmentBuild)
                    JOptionPane.showMessageDialog(fewsExplorer, msg);
			}
		}
		catch (DataStoreException e)
		{
			log.error(e.getMessage(), e);
		}

		if (dataSource.getOpenConnectionCount() > 0)
		{
			String msg = "Program error:" + dataSource.getOpenConnectionCount() + " connections to database not closed, see log file for more information";
			if (developmentBuild)
                JOptionPane.showMessageDialog(fewsExplorer, msg);
		}
	}

	/**
	 * Priority: indexing while the initial refresh or compaction runs; without a remote session
	 * rolling barrel or stand alone; connecting while logging in; logged off (or rolling barrel)
	 * when not logged in. Logged in on an embedded database, a missing or reconnecting synch
	 * manager or lost session shows connecting and active synchronisation shows synchronising. On
	 * a central database an open connection older than 2 s, reads above 100 bytes/s in the last
	 * second or unfinished blob reading show synchronising. Then rolling barrel, DOWN for status
	 * 1, FAILOVER for 2, else logged on.
	 */
	public StatusBarState determineStatusBarState()
	{
		if (!dataStore.getRuns().isInitialRefreshFinished() || dataStore.getRuns().isCompactCacheFilesRunning())
			return StatusBarState.INDEXING;

		FewsSession session = this.session;
		if (!(session instanceof RemoteSession))
            return isRollingBarrelRunning() ? StatusBarState.ROLLING_BARREL : StatusBarState.STAND_ALONE;

		if (mcConnectionStatus == MCConnectionStatus.LOGGING_IN_BUSY)
			return StatusBarState.CONNECTING;
		if (mcConnectionStatus != MCConnectionStatus.LOGGED_IN)
        {
            return isRollingBarrelRunning() ? StatusBarState.ROLLING_BARREL : StatusBarState.LOGGED_OFF;
        }

		// Logged in
		if (dataSource.isEmbedded())
		{
			SynchManager synchManager = SynchManagerFactory.hasInstance() ? SynchManagerFactory.getInstance() : null;
			if (synchManager == null || synchManager.isReconnecting()|| !session.isLoggedIn())
                return isRollingBarrelRunning() ? StatusBarState.ROLLING_BARREL : StatusBarState.CONNECTING;

			SynchManager localSynchManager = this.synchManager;
			if (localSynchManager != null && localSynchManager.isSynchronising())
				return StatusBarState.SYNCHRONISING;
		}
		else
		{
			long creationTime = dataSource.getOldestOpenConnectionCreationTime();
			if (creationTime != Long.MIN_VALUE && System.currentTimeMillis() - creationTime > 2000)
				return StatusBarState.SYNCHRONISING;
			TimeSeriesBlobs blobs = dataStore.getRuns().getTimeSeriesBlobs();
			double progress = blobs.getDatabaseReadProgress();
			double databaseReadSpeed = dataSource.getAverageBytesPerSecondSince(System.currentTimeMillis() - 1000);
			if (databaseReadSpeed > 100 || progress < 1)
				return StatusBarState.SYNCHRONISING;
		}

		if (isRollingBarrelRunning())
			return StatusBarState.ROLLING_BARREL;

		if (statusFromMcAvailabilities == 1)
			return StatusBarState.DOWN;

		if (statusFromMcAvailabilities == 2)
			return StatusBarState.FAILOVER;

		return StatusBarState.LOGGED_ON;
	}

	/**
	 * Every 15 s stores the availability status for the current MC id; with a central database a
	 * normal status becomes 2 when a metric failure is found. Runs until dispose stops the thread.
	 */
	private void refreshMcStatusRunnable()
	{
		while (true)
		{
			statusFromMcAvailabilities = mcAvailabilitiesTable.checkMCStatus(getMcId());

			// With a central database also check for metric failures
			if (!dataSource.isEmbedded() && statusFromMcAvailabilities == 0)
			{
				try (ExtendedConnection connection = dataSource.getConnection())
				{
					statusFromMcAvailabilities = LiveMCAvailabilitiesTable.isMetricFailure(connection) ? 2 : 0;
				}
				catch (SQLException e)
				{
					log.warn("Unable to check for live FSS's", e);
				}
			}
			ThreadUtils.sleep(15000);
		}
	}


	// ---------------------------------------------------------
	// Section Getters
	// ---------------------------------------------------------

	public String getMcName()
	{
		return mcName;
	}

	public FewsSession getSession()
	{
		return session;
	}

	/**
	 * Notifies the rolling barrel and repair/defrag jobs, when present, of start-up.
	 */
	public void onVisible()
	{
		if (rollingBarrel != null)
            rollingBarrel.onStartUp();
		if (datastoreRepairAndDefrag != null)
            datastoreRepairAndDefrag.onStartUp();
	}

	public void runRollingBarrelSoon()
	{
		// Throws when there is no rolling barrel, which the constructor creates only for embedded
		// databases.
		if (rollingBarrel == null)
			throw new IllegalStateException("No rolling barrel available");
		rollingBarrel.runSoon();
	}

	/**
	 * Embedded only. With the config in the database the datastore is deleted through a restart
	 * instead. Otherwise, once cache files finish updating, it logs out, drops and recreates the
	 * schema with log flushing disabled, resets datastore and trigger and builds a new session: SA
	 * gets a fresh local session, OC rechecks the config (which may download it) and logs in
	 * again. Errors are logged, and the unacknowledged level is recomputed either way.
	 */
	public void clearLocalDataStore()
	{
		assert dataSource.isEmbedded();
		if (dataStore.getConfig().isUsedFromDatabase())
		{
			exit(true, true,false);
			return;
		}
		FewsUtils.waitForUpdatingCacheFiles(this, fewsExplorer);
		try
		{
			if (mcConnectionStatus != MCConnectionStatus.LOGGED_OUT)
				logout();
			assert mcConnectionStatus == MCConnectionStatus.LOGGED_OUT;

			// Disable log table flushing while the database is dropped
			LogEntriesTableLogAppender.setFlushDisabled(true);
			try
			{
				dataStore.getDataSource().dropAll();
				FewsInstance.updateDatabaseSchema(dataStore.getDataSource());
				FewsInstance.updateLastDatabaseConnectionStartTime();
			}
			finally
			{
				LogEntriesTableLogAppender.setFlushDisabled(false);
			}
			dataStore.afterStorageReplaced();

			if (FewsInstance.getDeprecatedTimeSeriesTableTrigger() != null)
                FewsInstance.getDeprecatedTimeSeriesTableTrigger().reset();

			session = null;
			if (clientType == ClientType.SA)
			{
				createLocalSession();
				updateLocalSession();
			}
			else if (clientType == ClientType.OC)
			{
				File configDir = new File(FewsInstance.getRegionDir(), "Config");
				checkConfiguration(configDir); // Checking config will sync or setup a session for config download
				sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
				login(true, false);
			}
			else
			{
				throw new IllegalArgumentException(clientType + Application.getLanguage().getString("FewsExplorer.4"));
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}

		searchUnacknLogMessage();//for the level of log messages in status bar
	}

	/**
	 * SA with file-based config only. Pending log events are flushed, table logging is disabled
	 * during the swap and the buffer cleared afterwards. Only the two embedded source types with a
	 * replace method are supported; then the schema is updated, the datastore reset and a fresh
	 * local session created. localDataStoreReplacing is true meanwhile.
	 */
	public void replaceLocalDataStore(File localDataStoreFile)
	{
		assert dataSource.isEmbedded();
		if (clientType != ClientType.SA)
			throw new IllegalArgumentException("Database replace not supported for " + clientType);
		if (dataStore.getConfig().isUsedFromDatabase())
			throw new IllegalArgumentException("Database replace not supported if the config is in database");
		localDataStoreReplacing = true;
		final ProgressListener progressListener = new ProgressListener()
				{
					public void onProgressComplete(Object src)
					{
						log.info("******  Database replace finished    ******");
					}

					public void onProgress(Object src, int progressPercentage, String message)
					{
						log.info("******  Database replace progress " + progressPercentage + "%    ******");
					}
				};

		FewsUtils.waitForUpdatingCacheFiles(this, fewsExplorer);
		try
		{

			// Make sure all events have been processed
			LogEntriesTableLogAppender.flush();
			// No more events will logged after this point
			LogEntriesTableLogAppender.setFlushDisabled(true);
			try
			{
				if (dataStore.getDataSource() instanceof MsAccessExtendedDataSource)
				{
					((MsAccessExtendedDataSource) dataStore.getDataSource()).replace(localDataStoreFile, progressListener);
				}
                else if (dataStore.getDataSource() instanceof FirebirdExtendedDataSource)
                {
                    ((FirebirdExtendedDataSource) dataStore.getDataSource()).replace(localDataStoreFile, progressListener);
                }
				else
				{
					throw new IllegalArgumentException(dataStore.getDataSource().getTypeName() + " not supported for replace");
				}
				FewsInstance.updateDatabaseSchema(dataStore.getDataSource());
				FewsInstance.updateLastDatabaseConnectionStartTime();
			}

			finally
			{
				//When exception occurs in replacing we do not want to buffer events
				LogEntriesTableLogAppender.clearBuffer();
				LogEntriesTableLogAppender.setFlushDisabled(false);
			}

			dataStore.afterStorageReplaced();
			if (FewsInstance.getDeprecatedTimeSeriesTableTrigger() != null)
                FewsInstance.getDeprecatedTimeSeriesTableTrigger().reset();

			session = null;

			createLocalSession();
			updateLocalSession();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		searchUnacknLogMessage();
		localDataStoreReplacing = false;
	}

	public boolean isLocalDataStoreReplacing()
	{
		return localDataStoreReplacing;
	}

	/**
	 * Creates the repair job on demand when the constructor made none because the data source
	 * reuses deleted rows.
	 */
	public void repairAndDefragLocalDataStore()
	{
		assert dataSource.isEmbedded();
		if (datastoreRepairAndDefrag == null)
		{
			datastoreRepairAndDefrag = new ExplorerDataStoreRepairCompactAndDefrag(this);
			datastoreRepairAndDefrag.onStartUp();
		}
		datastoreRepairAndDefrag.start();
	}

	/**
	 * Set by compactCacheFiles and consumed by the compaction thread within about a second.
	 */
	private final AtomicBoolean manualCompactCacheFilesStarted = new AtomicBoolean(false);

	public void compactCacheFiles()
	{
		manualCompactCacheFilesStarted.set(true);
	}

	/**
	 * Stops any running validation first, so at most one validation thread is left running.
	 */
	public void validateCacheFiles()
	{
		ThreadUtils.stop(validateCacheFilesThread);
		validateCacheFilesThread = new Thread(() -> {
            try
            {
                dataStore.getRuns().getTimeSeriesBlobs().validateCacheFiles();
            }
            catch (DataStoreException e)
            {
                log.error(e.getMessage(),e);
            }
        }, "_validateCacheFiles");
		validateCacheFilesThread.start();
	}

	public ExplorerComplexType getActiveExplorerConfig()
	{
		return activeExplorerConfig;
	}

	public boolean isExplorerConfigDeprecated()
	{
		return explorerConfigDeprecated;
	}

	public Level getUnacknLogLevel()
	{
		return unacknLogLevel;
	}

	/**
	 * Only meaningful when manual messages are tracked separately; null otherwise or when none is
	 * pending.
	 */
	public Level getUnacknManualLogLevel()
	{
		if (acknowledgeManualMessages)
			return unacknManualLogEntry != null ? Level.toLevel(unacknManualLogEntry.getLevel()) : null;
		return null;
	}

	// ---------------------------------------------------------
	// Section SynchListener
	// ---------------------------------------------------------

	public void synchStarted(SynchEvent synchEvent)
	{
	}

	public void synchProgressed(SynchEvent synchEvent)
	{
	}

	public void synchFailed(SynchEvent synchEvent)
	{
	}

	/**
	 * Only embedded databases get here. For received data each incoming table triggers its
	 * follow-up: pending deletions purge, expiry updates request the rolling barrel, log entries
	 * recompute the level. Tables are refreshed up to the synch time for blob downloads, with
	 * Long.MAX_VALUE otherwise. Current module runs schedule forecast downloads in synchronisation
	 * type 2 environments, root config changes prompt a restart on the Swing thread and display
	 * config changes reinitialise the GUI. Synch time and initial-synch state update for every
	 * finished synch.
	 */
	@SuppressWarnings("unchecked")
	public void synchFinished(SynchEvent synchEvent)
	{
		assert dataSource.isEmbedded();
		try
		{
			if (synchEvent.isDataReceived())
			{
				final Set<String> tableNames = new HashSet<String>(synchEvent.getIncomingTableNames());
				if (tableNames.contains("RECORDSPENDINGDELETION"))
					purgeRecordsPendingDeletion();
				if (tableNames.contains("RECORDSPENDINGUPDATEEXPIRY"))
					updateExpiryTimes();
				if (tableNames.contains("LOGENTRIES"))
					searchUnacknLogMessage();
				if (synchEvent.getActivityId().equals("Activity.In.BlobDownload"))
					dataStore.refresh(tableNames, synchEvent.getSynchTime().getTime());
				else
					dataStore.refresh(tableNames, Long.MAX_VALUE);
				// Check if the client is using synchronisation type #2
				if (tableNames.contains("CURRENTMODULEINSTANCERUNS") && FewsInstance.isSynchronization2Environment())
					scheduleCurrentForecastDownload();
				boolean rootConfigUpdated = checkRootConfig();
				if (rootConfigUpdated) // Ask user immediately to restart on root config changes
					EventQueue.invokeLater(this::askUserToRestart);
				checkDisplayConfig();
			}
			lastSynchTime = System.currentTimeMillis();
			fewsEnvironmentListeners.fireSynchronisationFinished();
			if (!initialSynchCompleted)
			{
				initialSynchCompleted = synchManager.initialSynchCompleted(Application.getApplicationStartTime());
			}
		}
		catch (DataStoreException e)
		{
			log.error("LocalDataStore.Error: " + "error while finishing synchronisation", e);
		}
	}

	private void scheduleCurrentForecastDownload()
	{
		assert synchManager != null;
		// Uses the task run ids the current module runs table returns for now minus one minute
		// (60000 ms).
		long time = System.currentTimeMillis() - 1 * 60 * 1000;
		try
		{
			final String[] taskRunIds = SynchManagerFactory.getCurrentModuleRunsTable().getTaskRunIds(new Date(time));
			for (String taskRunId : taskRunIds)
                synchManager.scheduleForecastDownload(taskRunId);
		}
		catch (SynchException e)
		{
			log.error("Error while trying to schedule current forecast data download:" + e.getMessage(), e);
		}
		catch (SQLException e)
		{
			log.error("Error while trying to get task run ids from the database:" + e.getMessage(), e);
		}
	}

	/**
	 * Returns false for SA. A change is detected by object identity of the root config selection,
	 * so only a new selection is compared; files in the region dir are then updated unless all are
	 * current, returning whether that update succeeded.
	 */
	public boolean checkRootConfig()
	{
		if (clientType == ClientType.SA)
            return false;
		ConfigFileSelection<RootConfigFileDescriptor> newRootConfigFiles = dataStore.getConfig().getRootConfigFiles().getDefaults();
		if (rootConfigFiles == newRootConfigFiles)
            return false; // No changes for any of the root files
		rootConfigFiles = newRootConfigFiles;
		RootConfigUpdater updater = new RootConfigUpdater(newRootConfigFiles, FewsInstance.getRegionDir());
		if (updater.isEveryFileUpToDate())
            return false;
		log.info(Application.getLanguage().getString("FewsExplorer.UpdateRootConfig"));
		return updater.updateFiles();
	}

	/**
	 * Reinitialises only when the detector reports a changed display config.
	 */
	public void checkDisplayConfig()
	{
		if (!displayConfigChangeDetector.isChanged())
            return;
		reInitializeGui();
	}

	/**
	 * Runs reinit on the calling thread, then reinitialises the explorer on the event dispatch
	 * thread; validation errors become RuntimeException. In water coach mode the GUI time shift
	 * property is cleared too.
	 */
	public void reInitializeGui()
	{
		try
		{
			reinit();
		}
		catch (ValidationException e)
		{
			throw new RuntimeException(e);
		}
		if (fewsExplorer == null)
            return;
		if (EventQueue.isDispatchThread())
            fewsExplorer.reintialize();
		else
            EventQueue.invokeLater(fewsExplorer::reintialize);
		if (waterCoachMode)
			System.clearProperty("FEWS_GUI_TIME_SHIFT_MILLIS"); // Also reset the water coach time shift after config changes
	}


	/**
	 * Without an explorer window the restart is automatic; otherwise the user confirms.
	 */
	public void askUserToRestart()
	{
		final int restart;
		if (fewsExplorer == null)
		{
			restart = JOptionPane.OK_OPTION;
			log.info(Application.getLanguage().getString("FewsExplorer.AutomaticRestart"));
		}
		else
		{
			restart = JOptionPane.showConfirmDialog(App.getMainWindow(), Application.getLanguage().getString("FewsExplorer.Restart"), Application.getLanguage().getString("FewsExplorer.NewConfigTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
		}
		if (restart == JOptionPane.OK_OPTION)
			exit(true,false,false);
	}

	/**
	 * Restarts with the OC config dir only for an OC using config from the database, when such a
	 * dir exists, the user holds the configured permission and confirms; returns true when the
	 * restart was started.
	 */
	public boolean askUserToRestartWithOcConfigDir()
	{
		if (FewsInstance.getClientType() != ClientType.OC)
			return false;
		if (!dataStore.getConfig().isUsedFromDatabase())
			return false;
		if(FewsInstance.getConfigDir(false,true)==null)
			// No OC config dir available, so there is no need for a restart
			return false;
		if(! Permissions.getInstance().hasPermission(activeExplorerConfig.getOcConfigDirPermission()))
		{
			JOptionPane.showMessageDialog(App.getMainWindow(), "You don't have the permission to use an OC config dir", Application.getLanguage().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		final int choice = JOptionPane.showConfirmDialog(App.getMainWindow(), "Config dir detected for OC, do you want to restart using this config dir", "Config Dir", JOptionPane.OK_CANCEL_OPTION);
		if (choice != JOptionPane.OK_OPTION)
			return false;

		exit(true, false,true);
		return true;
	}

	// ---------------------------------------------------------
	// Section Setters
	// ---------------------------------------------------------

	public boolean isAllowSystemTimePausing()
	{
		return allowSystemTimePausing;
	}

	public boolean isSystemTimePaused()
	{
		return systemTimePaused;
	}

	public void setSystemTimePaused(boolean paused)
	{
		systemTimePaused = paused;
	}

	public boolean showSystemTimePausedDialog()
	{
		return showSystemTimePausedDialog;
	}

	public void setShowSystemTimePausedDialog(boolean show)
	{
		showSystemTimePausedDialog = show;
	}

	public String getFirstUserGroupName()
	{
		return firstUserGroupName;
	}

	/**
	 * A null text makes getText show the MC id instead. Text, tooltip and color are read once when
	 * the enum class initialises, so later language or color scheme changes do not reach them.
	 */
	public enum StatusBarState
	{
		STAND_ALONE("Stand alone", "FewsExplorer.StandAlone", null),
		ROLLING_BARREL(Application.getLanguage().getString("FewsExplorer.RollingBarrel"), "FewsExplorer.RollingBarrel", PredefinedColor.STATUS_BAR_ROLLING_BARREL.getColor()),
		CONNECTING("Connecting", "FewsExplorer.Connecting", PredefinedColor.STATUS_BAR_CONNECTING.getColor()),
		SYNCHRONISING(null, "FewsExplorer.Synchronizing", PredefinedColor.STATUS_BAR_SYNCHRONISING.getColor()),
		LOGGED_ON(null, "FewsExplorer.LoggedOn", PredefinedColor.STATUS_BAR_LOGGED_ON.getColor()),
		LOGGED_OFF(Application.getLanguage().getString("FewsExplorer.13"), "FewsExplorer.LoggedOff", PredefinedColor.STATUS_BAR_LOGGED_OFF.getColor()),
		INDEXING(Application.getLanguage().getString("FewsExplorer.Indexing"), "FewsExplorer.Indexing", PredefinedColor.STATUS_BAR_INDEXING_BACKGROUND.getColor()),
		FAILOVER(null, "FewsExplorer.Failover", PredefinedColor.STATUS_BAR_FAILOVER.getColor()),
		DOWN(null, "FewsExplorer.Down", PredefinedColor.STATUS_BAR_DOWN.getColor());

		private final String text;
		private final String toolTip;
		private final Color color;

		StatusBarState(String text, String toolTipKey, Color color)
		{
			this.text = text;
			toolTip = Application.getLanguage().getString(toolTipKey);
			this.color = color;
		}

		public String getText(String mcId)
		{
			return text == null ? mcId : text;
		}

		/**
		 * Prefixes the tooltip with the MC name when one is known.
		 */
		public String getToolTip(String mcName)
		{
			return mcName == null ? toolTip : (mcName + ": " + toolTip);
		}

		public Color getColor()
		{
			return color;
		}
	}

	// ---------------------------------------------------------
	// Section Generated
	// ---------------------------------------------------------

	public ClientType getClientType()
	{
		return clientType;
	}

	public boolean isAdjustSystemTimeAutomatically()
	{
		return adjustSystemTimeAutomatically;
	}

	public ExtendedDataSource getDataSource()
	{
		return dataSource;
	}

	public SessionManager getSessionManager()
	{
		return sessionManager;
	}

	public SynchManager getSynchManager()
	{
		return synchManager;
	}

	public TaskDispatcher getTaskDispatcher()
	{
		return taskDispatcher;
	}

	public LocalTaskDispatcher getLocalTaskDispatcher()
	{
		return localTaskDispatcher;
	}

	public DataStore getDataStore()
	{
		return dataStore;
	}

	public RegionConfig getActiveRegionConfig()
	{
		return activeRegionConfig;
	}

	/** Returns the time zone which was active when the GUI was started. Normally only required
	 *  to create an initial data selection time series reference.
	 */

	public TimeZone getInitialTimeZone()
	{
		return initialTimeZone;
	}

	public void exit()
	{
		exit(false, false,false);
	}

	public TimeStep getSimpleEquidistantTimeStep()
	{
		return timeStep;
	}

	public SystemActivityDescriptor getSystemActivityDescriptor()
	{
		return sessionSystemActivityDescriptor;
	}

	public FastDateFormat getDateFormat()
	{
		return dateFormat;
	}

	public FastDateFormat getStatusBarGmtDateFormat()
	{
		return statusBarGmtDateFormat;
	}

	public FastDateFormat getStatusBarLocalDateFormat()
	{
		return statusBarLocalDateFormat;
	}

	public FastDateFormat getStatusBarSystemTimeDateFormat()
	{
		return statusBarSystemTimeDateFormat;
	}

	public String getGlobalDatum()
	{
		return globalDatumName;
	}

	public String getSystemUnitsLabel()
	{
		return systemUnitsLabel;
	}

	public String getDisplayUnitsLabel()
	{
		return displayUnitsLabel;
	}

	public boolean isDisplayUnitsUsed()
	{
		return displayUnitsUsed;
	}

	public long getSystemTime()
	{
		return currentSystemTime;
	}

	public boolean isCompacting()
	{
		if (datastoreRepairAndDefrag == null)
            return false;
		return datastoreRepairAndDefrag.isRunning();
	}

	public boolean isInitialSynchCompleted()
	{
		return initialSynchCompleted;
	}

	// ---------------------------------------------------------
	// Section Life cycle
	// ---------------------------------------------------------

	private final ActionListener memoryUsageActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			if (log.isDebugEnabled())
				log.debug("Used memory " + Math.round(SystemUtils.getUsedMemoryAfterLastGC() / 1048576.0) + " MB");
		}
	};

	public boolean isAlive()
	{
		return alive;
	}

	/**
	 * Recomputes the unacknowledged level on a new thread, so the caller does not wait on the log
	 * table query.
	 */
	public void setUnacknLogLevel(int dummy)
	{
		Thread thread = new Thread(this::searchUnacknLogMessage, "_setUnacknLogLevelID");
		thread.start();
	}

	public void openTaskRuns(TaskRunDescriptorSelection taskRunDescriptors)
	{
		if (fewsExplorer != null)
			fewsExplorer.addTaskRuns(taskRunDescriptors);
	}

	public void clearOpenedTaskRuns()
	{
		if (fewsExplorer != null)
			fewsExplorer.clearTaskRuns();
	}

	public boolean isSomeSeriesCompletelyMissingIconVisible()
	{
		return activeExplorerConfig.getSomeSeriesCompletelyMissingIconVisible();
	}

	public FewsExplorerClipBoard getFewsExplorerClipBoard()
	{
		return fewsExplorerClipBoard;
	}

	/**
	 * Without an explorer window the final selection field, initialised to null, is returned.
	 */
	public FewsExplorerSelection getSelection()
	{
		if (fewsExplorer != null)
			return fewsExplorer.getSelection();
		return selection;
	}

	public void showExplorerLocationDisplay(String explorerLocationId)
	{
		if (fewsExplorer != null)
			fewsExplorer.showExplorerLocationDisplay(explorerLocationId);
	}

	public Frame getExplorerFrame()
	{
		if (fewsExplorer != null)
			return fewsExplorer;
		return null;
	}

	public BufferedMapBeanx getMapBean()
	{
		if (fewsExplorer != null)
			return fewsExplorer.bufferedMapBean;
		return null;
	}

	public void exportTimeSeries()
	{
		exportTimeSeriesToFile();
	}

	/**
	 * Starts the JDBC service. For an embedded database the connection-issued check is disabled
	 * and plain local access allowed. Ports come from the config range or default to 2000–3000; on
	 * failure only a log remains and vjdbcPort stays 0, so getVJDBCPort(true) tries again.
	 */
	public void startVJDBCServer()
	{
		assert vjdbcPort == 0;
		try
		{
			FewsJdbcServer jdbcServer = new FewsJdbcServer();
			if (dataSource.isEmbedded())
				((DefaultExtendedDataSource) dataSource).setConnectionIssuedCheckDisabled(true);
			jdbcServer.setAllowPlainAccessToLocalDatabase(dataSource.isEmbedded());
			PortRangeComplexType portRange = activeExplorerConfig.getVjdbcServicePortRange();
			if (portRange == null)
				jdbcServer.setPortRange(2000, 3000);
			else
				jdbcServer.setPortRange(portRange.getStart(), portRange.getEnd());
			jdbcServer.run();
			vjdbcPort = jdbcServer.getPort();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------
	// Section Other
	// ---------------------------------------------------------

	private boolean deleteUncommittedInvisibleMods(final ModifierDescriptor [] modifierDescriptors)
	{
		final ArrayList<ModifierDescriptor> list = new ArrayList<ModifierDescriptor>();
		boolean visibleUncommittedModifierFound = false;
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors)
		{
			if (!modifierDescriptor.isVisible())
				list.add(modifierDescriptor);
			else
				visibleUncommittedModifierFound = true;
		}
		try
		{
			dataStore.getRuns().delete(list.toArray(new ModifierDescriptor[list.size()]));
		}
		catch (DataStoreException e)
		{
			log.error(e.getMessage(), e);
		}
		return visibleUncommittedModifierFound;
	}

	/**
	 * Invisible modifiers at synch level 98 are deleted silently; with no visible one left and
	 * nothing at level 97, returns true. Embedded: closing the dialog returns false, any answer
	 * but NO returns true without changes, NO discards. Central: closing or NO returns false, YES
	 * discards. Discarding deletes the level 98 modifiers, sets level 97 ones back to level 5 and
	 * visible, and fires a change so displays update.
	 */
	public boolean askToKeepUncommittedModifierChanges(boolean initializing)
	{
		final Runs runs = dataStore.getRuns();
		final ModifierDescriptors modifierDescriptors = runs.getModifierDescriptors();
		final ModifierDescriptor [] uncommittedNew = modifierDescriptors.getBySynchLevel(98);

		final boolean visibleUncommitedModifierFound = deleteUncommittedInvisibleMods(uncommittedNew);

		final ModifierDescriptor [] pendingDeletionModifiers = modifierDescriptors.getBySynchLevel(97);
		if (!visibleUncommitedModifierFound && pendingDeletionModifiers.length == 0)
			return true;
		if (dataSource.isEmbedded())
		{
			final String message = initializing ?
					Application.getLanguage().getString("FewsExplorer.saveModifiersAtStartUp") :
					Application.getLanguage().getString("FewsExplorer.saveModifiers");
			final int option = JOptionPane.showConfirmDialog(fewsExplorer, message , "", JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.CLOSED_OPTION)
				return false;
			if (option != JOptionPane.NO_OPTION)
				return true;
		}
		else
		{
			final String message = Application.getLanguage().getString("FewsExplorer.configExitUncommitedModifiersFewsExplorer");
			final int option = JOptionPane.showConfirmDialog(fewsExplorer, message , "", JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.CLOSED_OPTION)
				return false;
			if (option == JOptionPane.NO_OPTION)
				return false;
		}

		try
		{
			runs.delete(uncommittedNew);
			modifierDescriptors.updateSynchLevelAndVisible(pendingDeletionModifiers, 5, true); // make deletion revocable
			// Update the visible modifiers if the client is still active
			runs.getTimeSeriesBlobs().fireChangeEvent(pendingDeletionModifiers);
		}
		catch (DataStoreException e1)
		{
			log.error(e1.getMessage(), e1);
		}
		return true;
	}

	public void synchQueueEmpty(SynchEvent synchEvent)
	{
	}

	/**
	 * A PiServicePort global property gives a one-port range, e.g. 8100 gives [8100, 8100], and
	 * wins over the explorer config range; a non-numeric value throws NumberFormatException. Null
	 * means no PI service is started.
	 */
	private int[] getPiServicePortRange()
	{
		// Get port from global properties
		String piServicePort = GlobalProperties.get("PiServicePort", null);
		if (piServicePort != null)
		{
			int port = Integer.parseInt(piServicePort);
			log.debug("Using PiServicePort from global properties file.");
			return new int[]{port, port};
		}

		// Get portRange from configuration
		PortRangeComplexType piServicePortRange = activeExplorerConfig.getPiServicePortRange();
		if (piServicePortRange != null)
		{
			log.debug("Using PiServicePortRange from Explorer configuration file.");
			return new int[]{piServicePortRange.getStart(), piServicePortRange.getEnd()};
		}

		// Abort by return null
		return null;
	}


	private Set<TimeSeriesGroup> initSystemTimeTriggeringTimeSeriesGroups()
	{
		try
		{
			// Create all time series in the system time trigger to select all time series groups, also if no data exist in the views requested by the time series sets for lazy loading;
			// the set of time series groups managed by the lazy loading view may be incomplete (the time series groups will be used to reinit a new view used by trigger monitoring)
			FewsTimeSeriesHeaders extHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(triggeringExternalForecastTimeSeries);
			FewsTimeSeriesHeaders simHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(triggeringSimulatedForecastTimeSeries);
			Set<TimeSeriesGroup> res = extHeaders.getTimeSeriesGroups();
			res.addAll(simHeaders.getTimeSeriesGroups());
			return res;
		}
		catch (DataStoreException e)
		{
			log.error("System time will be not with forecast time: " + e.getMessage(), e);
			return new HashSet<>();
		}
	}

	/**
	 * True when either triggering set was built from the date/time config.
	 */
	public boolean systemTimeToLastForecastTimeEnabled()
	{
		return triggeringExternalForecastTimeSeries != null || triggeringSimulatedForecastTimeSeries != null;
	}

	public Set<TimeSeriesGroup> getSystemTimeToLastForecastTimeTimeSeriesGroups()
	{
		return systemTimeToLastForecastTimeTimeSeriesGroups;
	}

	/**
	 * Must not run on the event dispatch thread; does nothing while paused or without triggering
	 * sets. Creates the lookup view lazily and collects its time series groups, then moves the
	 * system time to the latest forecast time only when it is later than both the system time and
	 * the last triggered time. E.g. system time and last trigger 06:00, forecast 12:00 sets both
	 * to 12:00; a later call with forecast 12:00 returns. The field is assigned directly, without
	 * setSystemTime's rounding, pause check or explorer notification.
	 */
	public void detectUpdateSystemTimeToLastForecastTimeRequired()
	{
		assert !ThreadUtils.isEventDispatchThread();

		if (allowSystemTimePausing && systemTimePaused)
			return;
		if (triggeringExternalForecastTimeSeries == null && triggeringSimulatedForecastTimeSeries == null)
			return;
		try
		{
			if (systemTimeTriggerTimeSeriesView == null)
			{
				systemTimeTriggerTimeSeriesView = dataStore.createTimeSeriesView(DateUtils.YEAR3000);
				systemTimeToLastForecastTimeTimeSeriesGroups.addAll(initSystemTimeTriggeringTimeSeriesGroups());
			}

			FewsTimeSeriesHeaders headers = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(triggeringExternalForecastTimeSeries);
			FewsTimeSeriesHeaders simHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(triggeringSimulatedForecastTimeSeries);
			headers.add(simHeaders);
			long latestForecastTime = headers.getLatestForecastTime();
			if (latestForecastTime == Long.MIN_VALUE)
				return;
			if (currentSystemTime >= latestForecastTime)
				return;
			if (latestForecastTime <= latestTriggeredSystemTime)
			{
				return;
			}
			latestTriggeredSystemTime = latestForecastTime;
			currentSystemTime = latestTriggeredSystemTime;
			log.info("***  SYSTEM TIME UPDATED with last forecast time " + dateFormat.format(latestTriggeredSystemTime) + " of the triggering forecast ***");
		}
		catch (Exception e)
		{
			log.error("System time cannot be update with forecast time:" + e.getMessage(), e);
		}
	}

	public void setCoordinatesInStatusBar(double x, double y)
	{
		fewsExplorer.setCoordinatesInStatusBar(x, y);
	}

	/**
	 * Asks each display that supports it to stop editing and returns false at the first refusal;
	 * true when no docking container exists yet.
	 */
	public boolean stopEditingInAllPanels()
	{
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null)
			return true;
		List<Component> displays = getAllDisplays();
		for (int i = 0; i < displays.size(); i++)
		{
			if (displays.get(i) instanceof StopEditingConsumer)
			{
				boolean stopEditing = ((StopEditingConsumer) displays.get(i)).stopEditing();
				if (stopEditing == false)
					return false;
			}
		}
		return true;
	}

	public void hideDataViewer()
	{
		if (fewsExplorer != null)
			fewsExplorer.hideDataViewer();
	}

	public void showDataViewer()
	{
		if (fewsExplorer != null)
			fewsExplorer.showDataViewer();
	}

	// ---------------------------------------------------------
	// Section Generated
	// ---------------------------------------------------------

	private final FewsExplorerSelection selection = null;
	private final FewsExplorerClipBoard fewsExplorerClipBoard;
	/**
	 * Highest severity among unacknowledged messages, INFO when none; raised by the appender and
	 * recomputed by searchUnacknLogMessage.
	 */
	private Level unacknLogLevel = Level.INFO;
	private LogEntry unacknManualLogEntry = null;
	private UniqueList<String> notificationManualEventCodes = null;
	private boolean acknowledgeManualMessages = false;
	private SegmentSelection segmentSelection = SegmentSelection.NONE;
	private final ExtendedDataSource dataSource;
	private final DataStore dataStore;
	/**
	 * Present only for embedded databases.
	 */
	private final ExplorerRollingBarrel rollingBarrel;
	/**
	 * Not final because repairAndDefragLocalDataStore can create it later.
	 */
	private ExplorerDataStoreRepairCompactAndDefrag datastoreRepairAndDefrag;
	private long lastSynchTime = Long.MIN_VALUE;
	private ExplorerComplexType activeExplorerConfig = null;
	private boolean explorerConfigDeprecated;
	private RegionConfig activeRegionConfig;
	private final DisplayConfigChangeDetector displayConfigChangeDetector;
	/**
	 * Last root config selection seen by checkRootConfig, compared by identity.
	 */
	private ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles = null;
	private TaskDispatcher taskDispatcher = null;
	private LocalTaskDispatcher localTaskDispatcher = null;
	private final String userId;
	private String firstUserGroupName;
	private Timer memoryUsageTimer = null;
	private Timer settingSystemTimeTimer = null;
	/**
	 * Two days: 2 × 24 × 60 × 60 × 1000 = 172800000 ms.
	 */
	protected long logMessageSearchPeriod = 2 * 24 * 60 * 60 * 1000L;
	private FastDateFormat dateFormat = null;
	private TimeZone defaultTimeZone = null;
	private TimeStep timeStep = null;
	/**
	 * Set once T0 from the global properties has been applied; it switches automatic system time
	 * adjusting off.
	 */
	private boolean t0set = false;
	/**
	 * Starts at the current virtual time rounded down to a whole hour; the constructor then
	 * normally resets it through setTimeZero.
	 */
	private long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(VirtualTime.currentTimeMillis());

	FewsEnvironmentListeners fewsEnvironmentListeners = new FewsEnvironmentListeners();

	private FewsExplorer fewsExplorer = null;
	private boolean adjustSystemTimeAutomatically = false;
	private boolean allowSystemTimePausing = false;
	private volatile boolean systemTimePaused = false;
	private boolean showSystemTimePausedDialog = true;
	/**
	 * Handed from the task-run completion listener to the 1 s timer.
	 */
	private TaskRunDescriptor autoSetSystemTimeTaskRunDescriptor = null;
	private TimeSeriesSets triggeringExternalForecastTimeSeries = null;
	private TimeSeriesSets triggeringSimulatedForecastTimeSeries = null;

	private final Set<TimeSeriesGroup> systemTimeToLastForecastTimeTimeSeriesGroups = new HashSet<>();

	/**
	 * Created lazily by detectUpdateSystemTimeToLastForecastTimeRequired.
	 */
	private TimeSeriesView systemTimeTriggerTimeSeriesView = null;

	/**
	 * Latest system time set by forecast triggering; Long.MIN_VALUE means none yet.
	 */
	private long latestTriggeredSystemTime = Long.MIN_VALUE;

	/**
	 * Created during field initialisation but started at the end of the constructor; all three are
	 * stopped in dispose.
	 */
	private final Thread refreshDataStoreThread = new Thread(this::refreshDataStoreRunnable, "_RefreshDataStore");
	private final Thread compactCacheFilesThread = new Thread(this::compactCacheFilesRunnable, "_CompactCacheFiles");
	private final Thread refreshMCStatusThread = new Thread(this::refreshMcStatusRunnable, "_RefreshMCStatus");
}
