/*
 * Holds the state of one running explorer client and the work needed to build it and tear it down.
 * The private constructor runs in a fixed order: it builds the local DataStore from the region's
 * Config directories, reads the explorer configuration (time zone, time step, status-bar formats,
 * automatic system time), creates the rolling barrel and the compacter, then opens a session. A
 * "Stand alone" client gets a local session and a local task dispatcher; an "Operator Client" gets
 * a session with a remote dispatcher that logs in to a master controller and starts
 * synchronisation. As a SynchListener, synchFinished reacts to the incoming table names by purging
 * records, updating expiry times, refreshing the store and re-reading the configuration through
 * reinit. The volatile mcConnectionStatus is shared by the login, logout and shutdown threads, and
 * exit does its whole shutdown on its own thread before it restarts in this process or ends the
 * JVM.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.DeprecatedRestSettingsComplexType;
import nl.ixvodex.fews.castor.DeprecatedStatusBarComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexTypeChoice;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.PiServicePortRangeComplexType;
import nl.ixvodex.fews.castor.StatusBarComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.InteractiveTimeSeriesExporter;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.synch.LoginDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.blob.TimeSerieBlobSynchManager;
import nl.ixvodex.fews.jdbc.FewsJdbcServer;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.VirtualTime;
import javax.swing.border.LineBorder;
import javax.swing.JPanel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.tables.LastDatabaseCompactTable;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.remote.RemoteTaskDispatcher;
import nl.ixvodex.fews.system.permissions.PermissionsProvider;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.purge.RecordRemoverException;
import nl.ixvodex.fews.system.rolling.RollingBarrelException;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.LocalSession;
import nl.ixvodex.fews.system.session.OCSession;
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
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.App;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.fews.util.EventCodeHelper;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Serves as the FewsEnvironment for the explorer window and its plugins. startSynchronisation
 * registers it as a listener on the SynchManager it creates, so the synch callbacks below only
 * arrive for operator clients that have logged in.
 */
public class FewsExplorerEnvironment implements FewsEnvironment, SynchListener
{

	/**
	 * Set once in the private constructor as the inverse of loadGui. When it is true, the code
	 * below writes a log line instead of showing a dialog, or takes the OK answer without asking.
	 */
	private boolean noGui = false;

	private static final Logger log = Logger.getLogger(FewsExplorerEnvironment.class);

	/**
	 * Text for the progress monitor of logout_withMonitor. logout() changes it from the logout
	 * thread, and the monitor thread reads it again every 100 ms.
	 */
	private String logOutMsg = "";

	/**
	 * The three status-bar formats are rebuilt together by initStatusBarDateTimeFormats on each
	 * reinit. The local one uses the JVM's initial default zone, the second uses GMT and the third
	 * uses the configured zone.
	 */
	private SimpleDateFormat statusBarLocalDateFormat;
	private SimpleDateFormat statusBarGmtDateFormat;
	private SimpleDateFormat statusBarSystemTimeDateFormat;
	/**
	 * Empty string, not null, when the explorer config has no global datum.
	 */
	private String globalDatumName;
	private String clientTypeId;
	/**
	 * mcId and profileId are filled in by a login or by a configuration download, and logout()
	 * sets both back to null.
	 */
	private String mcId;
	private String profileId;
	private SessionManager sessionManager;
	private FewsSession session;
	private SynchManager synchManager;
	/**
	 * Final and assigned late in the private constructor, after the session exists.
	 * blobsDownloadRequestListenener schedules its downloads here, and that listener is only
	 * registered after this assignment.
	 */
	private final TimeSerieBlobSynchManager timeSerieBlobSynchManager;
	/**
	 * Set to false by dispose() and back to true at the end of each reinit.
	 */
	private boolean alive = true;
	public static enum MCConnectionStatus
	{
		/**
		 * LOGGED_OUT is also the state that exit() polls for before it closes the session.
		 */
		LOGGED_OUT,     // defaults to this if there is no login attempt or a logout
		LOGGING_IN_BUSY,// while a login is in progress
		LOGGED_IN       // a running ocsession
	}

	/**
	 * Volatile because it is written by login threads, by the logout thread (in a finally) and by
	 * downloadConfiguration, while exit's shutdown thread and logout() poll it from other threads.
	 */
	private volatile MCConnectionStatus mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;

	// activity descriptor of the current session
	private SystemActivityDescriptor sessionSystemActivityDescriptor;

	private FewsExplorerSelection selection;
	/**
	 * Highest level of an unacknowledged log message, or null when there is none. It is
	 * package-private. The FATAL start value only lasts until reinit reads the real level from the
	 * database, and until then the appender ignores plain ERROR events.
	 */
	Level unacknLogLevel = Level.FATAL;
	/**
	 * Starts as SegmentSelection.NONE, not null, so a reader that runs before any set call still
	 * gets a value.
	 */
	private SegmentSelection segmentSelection = SegmentSelection.NONE;

	private ExtendedDataSource dataSource;

	private LocalIntIdManager localIntIdManager;
	private DataStore dataStore;
	private ExplorerRollingBarrel rollingBarrel;

	private Thread fewsWebServicesThread = null;
	private Object fewsWebServicesInstance = null;
	private ExplorerDataStoreCompacter dataStoreCompacter;
	/**
	 * Stays Long.MIN_VALUE when the constructor cannot read the last finished synch task from the
	 * database. synchFinished overwrites it on every synch that reaches its last steps.
	 */
	private long lastSynchTime = Long.MIN_VALUE;
	/**
	 * Volatile. It is written by the synch callback thread and read through
	 * isInitialSynchCompleted.
	 */
	private volatile boolean initialSynchCompleted = false;
	private final FewsExplorerClipBoard fewsExplorerClipBoard = new FewsExplorerClipBoard();

	private ExplorerComplexType activeExplorerConfig = null;
	/**
	 * True when the explorer config has no map element. In that case
	 * initializeUsingDeprecatedExplorerData checks and reads the settings instead of
	 * initializeUsingExplorerData.
	 */
	private boolean explorerConfigDeprecated;

	private RegionConfig activeRegionConfig;

	private ConfigFile explorerConfigFile = null;
	/**
	 * Modification time of the global properties when the explorer config was last unmarshalled.
	 * isExplorerConfigUpToDate only unmarshals again when this no longer matches.
	 */
	private long globalPropertiesModifiedTime = Long.MIN_VALUE;
	/**
	 * Both selections are compared by reference, not by content. A new selection object from the
	 * config counts as a change even when its files are the same.
	 */
	private ConfigFileSelection<IconDescriptor> iconFiles = null;
	private ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles = null;

	/**
	 * For an operator client this is a RemoteTaskDispatcher and localTaskDispatcher is a separate
	 * local one. For a stand-alone client both fields hold the same LocalTaskDispatcher instance.
	 */
	private TaskDispatcher taskDispatcher;
	private LocalTaskDispatcher localTaskDispatcher;
	private String userId;
	private Timer memoryUsageTimer;

	protected long logMessageSearchPeriod = 172800000;// 48 hours
	/**
	 * Static, so every environment in the JVM shares the last format built by initDateTime.
	 * initAutomaticSystemTimeAdjusting parses T0 with it, and checkVersion copies its pattern, so
	 * initDateTime has to run before either of them.
	 */
	private static SimpleDateFormat dateFormat;

	private TimeZone defaultTimeZone;
	private TimeStep timeStep = null;
	/**
	 * True when the T0 global property was parsed. The constructor then keeps that time and does
	 * not call setTimeZero(), and automatic system time is switched off.
	 */
	private boolean t0set = false;
	/**
	 * Lets getMcConnectionStatusColor write the initial database size only on the first GREEN
	 * result.
	 */
	private boolean firstSynchronisation = true;
	/**
	 * Starts at the hourly step's previous time before the object was created. The constructor
	 * replaces it through setTimeZero once the configured time step is known, unless T0 already
	 * set it.
	 */
	private long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(System.currentTimeMillis());

	FewsEnvironmentListeners fewsEnvironmentListeners = new FewsEnvironmentListeners();

	private FewsExplorer fewsExplorer = null;
	private boolean waterCoachMode = false;
	/**
	 * Volatile because exit(RestartChoice) sets it on the caller's thread and the shutdown thread
	 * reads it.
	 */
	private volatile boolean switchToWaterCoachDataStore = false;
	/**
	 * 0 means no VJDBC server has started. getVJDBCPort(true) uses that to start one when asked.
	 */
	private int vjdbcPort = 0;
	private boolean adjustSystemTimeAutomatically;
	private ConfigFile timeSeriesDisplayConfigFile = null;
	private PermissionsProvider permissionsProvider;

	/**
	 * Turns each requested blob into a (task run id, blob id) key. The array is filled index for
	 * index with blobs, and then all keys go to the blob synch manager in one schedule call.
	 */
	private final EventListener<TimeSeriesBlob[]> blobsDownloadRequestListenener = new EventListener<TimeSeriesBlob[]>()
	{
		public void performed(TimeSeriesBlob[] blobs)
		{
			//noinspection unchecked
			CompoundKey<String,Integer>[] primaryKeys = new CompoundKey[blobs.length];
			for(int i = 0; i < blobs.length; i++)
			{
				TimeSeriesBlob blob = blobs[i];
				String taskRunId = blob.getTaskRunDescriptor().getSystemActivityDescriptor().getId();
				int blobId = blob.getBlobId();
				primaryKeys[i] = new CompoundKey<String,Integer>(taskRunId, blobId);
			}
			timeSerieBlobSynchManager.schedule(primaryKeys);
		}
	};
	/**
	 * Marks every stored log entry as acknowledged, then re-queries the database so unacknLogLevel
	 * falls to whatever is still unacknowledged (normally null), and notifies listeners. If the
	 * SQL update fails, the failure is logged and the re-query and notification still run.
	 */
	public void acknowledgeAll()
	{
		try
		{
			LogEntriesTableLogAppender.getLogTable().acknowledgeAll();
			log.info("All log messages acknowledged");
		}
		catch(SQLException e)
		{
			log.error(e.getMessage(), e);
		}

		searchUnacknLogLevelID();
		fewsEnvironmentListeners.fireUnacknowledgedMessageChanged();

	}

	/**
	 * Root-logger appender that raises unacknLogLevel as new errors are logged, without a database
	 * query. It is added in the private constructor and removed in dispose().
	 */
	private Appender acknowledgeLogAppender = new AppenderSkeleton()
	{
		protected void append(LoggingEvent loggingEvent)
		{
			// Events below ERROR never count as unacknowledged messages.
			if (loggingEvent.getLevel().toInt() < Level.ERROR_INT) return;

			// Only raises the level and never lowers it. With ERROR stored, a FATAL event gets
			// through; with FATAL stored, an ERROR event is dropped. With null stored, any event
			// of ERROR or higher passes.
			if (unacknLogLevel != null && loggingEvent.getLevel().toInt() < unacknLogLevel.toInt()) return;

			// Only events that get an event code for the database are counted, because only those
			// are stored as log entries that can later be acknowledged.
			String msgEventCode = EventCodeHelper.getEventCodeForDatabase(loggingEvent);
			if(msgEventCode == null) return;

			// The level is stored before listeners are fired, so a listener that calls
			// getUnacknLogLevel sees the new value.
			unacknLogLevel = loggingEvent.getLevel();
			fewsEnvironmentListeners.fireUnacknowledgedMessageChanged();
		}

		public void close() {}

		public boolean requiresLayout()
		{
			return false;
		}
	};

	/**
	 * Builds the environment with a GUI, then starts services the explorer config asks for. When
	 * piServicePortRange is set, that one range is given both to the PI service and to the web
	 * services. A configured vjdbcServicePortRange then starts the VJDBC server in this thread.
	 */
	public FewsExplorerEnvironment(String userId, String clientTypeId, ExtendedDataSource dataSource,
								   LocalIntIdManager localIntIdManager)
			throws SQLException, FewsException, DataStoreException, ValidationException, MarshalException, IOException, SynchException,
			SessionException, MCException, RollingBarrelException
	{
		this(userId, clientTypeId, dataSource, localIntIdManager, true);
		nl.ixvodex.fews.castor.PortRangeComplexType piServicePortRange = activeExplorerConfig.getPiServicePortRange();
		if(piServicePortRange != null)
		{
			int firstPortNumber = piServicePortRange.getStart();
			int lastPortNumber = piServicePortRange.getEnd();
			startPiService(firstPortNumber, lastPortNumber, null);
			startFewsWebServices(firstPortNumber, lastPortNumber);
		}
		// The Config has been checked, so now enable VJDBC
		if (activeExplorerConfig.getVjdbcServicePortRange() != null)
			startVJDBCServer();
	}

	/**
	 * Builds the environment with or without a GUI and starts only the PI service, on the single
	 * given port (start and end are equal) under the given name. Web services and VJDBC are not
	 * started here.
	 */
	public FewsExplorerEnvironment(String userId, String clientTypeId, ExtendedDataSource dataSource,
								   LocalIntIdManager localIntIdManager, boolean loadGui, int piServicePort, String piServiceName)
			throws SQLException, FewsException, DataStoreException, ValidationException, MarshalException, IOException, SynchException,
			SessionException, MCException, RollingBarrelException
	{
		this(userId, clientTypeId, dataSource, localIntIdManager, loadGui);
		startPiService(piServicePort, piServicePort, piServiceName);
	}

	/**
	 * The order of the steps matters. The appender is added first so errors during start-up are
	 * counted. createDataStore must come before reinit, which reads dataStore.getConfig(). reinit
	 * sets timeStep, which setTimeZero needs, and activeExplorerConfig, which the rolling barrel
	 * needs. The session must exist before checkVersion, which tests whether it is a LocalSession.
	 */
	private FewsExplorerEnvironment(String userId, String clientTypeId, ExtendedDataSource dataSource,
									LocalIntIdManager localIntIdManager, boolean loadGui) throws SQLException,
			FewsException, DataStoreException, ValidationException, MarshalException, IOException, SynchException, SessionException,
			MCException, RollingBarrelException
	{

		Logger.getRootLogger().addAppender(acknowledgeLogAppender);

		// The arguments are checked only after the appender has been added, so a rejected call
		// still leaves it on the root logger.
		if(localIntIdManager == null)
			throw new IllegalArgumentException("localIntIdManager == null");
		if ((userId == null) || (userId.length() == 0))
			throw new IllegalArgumentException("Illegal user ID.");
		if ((clientTypeId == null) || (clientTypeId.length() == 0))
			throw new IllegalArgumentException("Illegal profile ID.");
		if (dataSource == null)
			throw new IllegalArgumentException("connection == null");

		this.userId = userId;
		this.clientTypeId = clientTypeId;
		this.dataSource = dataSource;
		this.localIntIdManager = localIntIdManager;

		// Stored before createDataStore, because checkConfiguration, which runs inside it, already
		// chooses between dialogs and log lines.
		this.noGui = ! loadGui;

		createDataStore();

		reinit();

		// T0 can only be set for a "Stand alone" client using the non-deprecated config (see
		// initAutomaticSystemTimeAdjusting). In every other case time zero becomes the current
		// time snapped to the configured step.
		if(!t0set) setTimeZero();

		// create instances of rolling datastore manager and local database compactor
		rollingBarrel = new ExplorerRollingBarrel(this, activeExplorerConfig.getRollingBarrelOptions());
		dataStoreCompacter = new ExplorerDataStoreCompacter(this);

		// Client types are compared ignoring case, and only these two are accepted. The data store
		// and the configuration are already built when an unknown type is rejected here.
		if (this.clientTypeId.equalsIgnoreCase("Stand alone"))
		{
			createLocalSession();
		}
		else if (this.clientTypeId.equalsIgnoreCase("Operator Client"))
		{
			createOCSession();
		}
		else
		{
			throw new IllegalArgumentException(this.clientTypeId +
					Application.getLanguage().getString("FewsExplorer.4"));
		}

		checkVersion();

		timeSerieBlobSynchManager = new TimeSerieBlobSynchManager(this);
		// Download requests for time series blobs from the store are routed to
		// timeSerieBlobSynchManager through the listener field.
		dataStore.getRuns().getTimeSeriesBlobs().addDownloadRequestListener(blobsDownloadRequestListenener);

		try
		{
			// On failure the error is logged and lastSynchTime stays Long.MIN_VALUE.
			lastSynchTime = FewsGuiUtil.getLastSynchTaskFinishedTime(this.dataSource);
		}
		catch(SQLException e)
		{
			log.error(e.getMessage(), e);
		}

		checkJavaVersion();
	}

	/**
	 * Reacts to a java.version containing "rc" or "beta", in any case. Without a GUI it only logs
	 * a warning and start-up continues. With a GUI the confirm dialog (which offers to skip the
	 * question in the future) ends the JVM with status 1 when it returns 1.
	 */
	private void checkJavaVersion()
	{
		final String javaVersion = System.getProperty("java.version");
		if(javaVersion.toLowerCase().contains("rc") ||
		   javaVersion.toLowerCase().contains("beta"))
		{
			if(noGui)
			{
				log.warn("Shutting down because of incorrect Java version: " + javaVersion);
			}
			else
			{
				if(ConfirmDialog.showConfirmDialogWithSkipQuestion(App.getMainWindow(),
					Application.getLanguage().getString("JavaVersion.warning"),
					Application.getLanguage().getString("Global.ProductName"),
					JOptionPane.YES_NO_OPTION,
					"skip_fews_version_dialog") == 1)
				{
					System.exit(1);
				}
			}
		}
	}

	/**
	 * An inverted range is logged and the service is not started. Any Throwable from the runner,
	 * including errors, is logged, so the explorer keeps running without a PI service.
	 */
	private void startPiService(int firstPortNumber, int lastPortNumber, String serviceName)
	{
		if(firstPortNumber > lastPortNumber)
		{
			log.error("PiServicePortRange start > end: "+firstPortNumber +" >  "+lastPortNumber);
			return;
		}
		try
		{
			FewsPiServiceRunner.run(this, firstPortNumber, lastPortNumber, serviceName);
			log.info("Started FewsPiServiceImpl on localHost : " + FewsPiServiceRunner.getPort());
		}
		catch(Throwable e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Starts the web services on a separate thread so the constructor does not wait for the
	 * server. A second call is refused while the thread field is set, and it is never cleared.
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
		// startPort and endPort are effectively final, so the lambda can capture them.
		fewsWebServicesThread = ThreadUtils.newThread(() -> startFewsWebServicesRunnable(startPort, endPort) , "_StartFewsWebServices");
		fewsWebServicesThread.start();
	}

	/**
	 * The server class is found and called by reflection, so a missing class or method ends up in
	 * the Throwable branch and is only logged. ThreadDeath and Interruption are rethrown so a stop
	 * or an interruption of this thread is not swallowed.
	 */
	private void startFewsWebServicesRunnable(int startPort, int endPort) {
		try {
			Class<?> fewsWebServicesClass = Class.forName("nl.ixvodex.webservice.embeddedtomcat.FewsWebServicesEmbeddedTomcatServer");
			Method runMethod = fewsWebServicesClass.getDeclaredMethod("run", int.class, int.class, boolean.class, String.class, File.class, DataStore.class);

			// The instance is stored before run is invoked, so stopFewsWebServices can reach the
			// server object once this thread has ended.
			fewsWebServicesInstance = fewsWebServicesClass.getDeclaredConstructor().newInstance();
			// run returns the port it actually bound within the range. It is published as the
			// webServicePort system property for other code in the JVM.
			int port = (Integer) runMethod.invoke(fewsWebServicesInstance, 
					startPort,
					endPort,
					true,
					"/FewsWebServices",
					SystemUtils.getTempDir(),
					dataStore);
			System.setProperty("webServicePort", Integer.toString(port));
			log.info("Started FewsWebServices: http://localhost:" + port + "/FewsWebServices/");
		} catch(ThreadDeath | Interruption e) {
			throw e;
		} catch(Throwable e) {
			log.error(e);
		}
	}

	/**
	 * Joins the start thread first, so a server still starting has finished and set
	 * fewsWebServicesInstance before stop is invoked by reflection. Reflection failures are logged
	 * and the shutdown goes on.
	 */
	private void stopFewsWebServices() {
		if (fewsWebServicesThread != null) {
			log.info("Stopping FewsWebServices");
			ThreadUtils.join(fewsWebServicesThread);
		}
		try {
			if (fewsWebServicesInstance != null)
				Class.forName("nl.ixvodex.webservice.embeddedtomcat.FewsWebServicesEmbeddedTomcatServer").getDeclaredMethod("stop").invoke(fewsWebServicesInstance);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			log.error(e);
		}
	}

	public SegmentSelection getSegmentSelection()
	{
		return segmentSelection;
	}

	public void setSegmentSelection(SegmentSelection segmentSelection)
	{
		this.segmentSelection = segmentSelection;
	}

	/**
	 * Reads the whole explorer configuration again. The constructor calls it, and so does
	 * checkExplorerConfig when the config has changed. The references stored here (explorer file,
	 * time series display file, region config, icon files) are the ones isExplorerConfigUpToDate
	 * later compares by identity.
	 */
	public void reinit() throws DataStoreException, ValidationException, SessionException,
			SynchException, SQLException
	{
		initExplorerConfig();
		Config config = dataStore.getConfig();

		explorerConfigFile = config.getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
		timeSeriesDisplayConfigFile = config.getSystemConfigFiles().getDefaults().get(SystemConfigType.TIME_SERIES_DISPLAY_CONFIG);

		activeRegionConfig = config.getDefaultRegionConfig();
		iconFiles = config.getIconFiles().getDefaults();
		// Icon state is static, so each reinit re-initialises it with the region's threshold
		// warning levels.
		FewsIcons.init(activeRegionConfig.getThresholdWarningLevels());
		App.setProduct(activeExplorerConfig.getSystemInformation().getSystemCaption());

		// The choice element may be absent, which gives a null path and no help file. A path that
		// is set but does not exist is only logged.
		String helpFilePath = activeExplorerConfig.getSystemInformation().getSystemInformationComplexTypeChoice() == null ? null : activeExplorerConfig.getSystemInformation().getSystemInformationComplexTypeChoice().getSystemHelpFile();
		if (helpFilePath != null && helpFilePath.trim().length()>0){
			File file = new File(helpFilePath);
			if (file.exists()){
				FewsGuiUtil.setHelpFile(file);
			}else{
				log.error("Config.Error: Can not find help file specified in explorer config" + file);
			}
		}
		if (activeExplorerConfig.getGlobalDatum() != null)
		{
			this.globalDatumName = activeExplorerConfig.getGlobalDatum();
		}
		else
		{
			this.globalDatumName = "";
		}

		GeoMapComplexType map = activeExplorerConfig.getMap();

		// A config without a map element is read with the deprecated rules. Each branch rejects
		// the elements that belong to the other one with a ValidationException.
		explorerConfigDeprecated = map == null;
		if(explorerConfigDeprecated)
		{
			// no map element: use the deprecated explorer settings
			initializeUsingDeprecatedExplorerData();
		}
		else initializeUsingExplorerData();

		// Runs after the branch above, because the branch may have changed logMessageSearchPeriod,
		// and that period bounds this query.
		unacknLogLevel = FewsGuiUtil.getLastUnacknLogLevel(dataSource, logMessageSearchPeriod);

		// For operator clients an updated root configuration leads to a restart message. The
		// restart itself is up to the user.
		boolean rootConfigUpdated = checkRootConfig();
		if(rootConfigUpdated) askUserToRestart();

		// A new permissions provider is made for every reinit, so needsRefresh() in
		// checkExplorerConfig is asked of the provider for the config now in use.
		permissionsProvider = new SystemConfigPermissionsProvider(dataStore.getConfig());
		alive = true;
	}

	/**
	 * Throws a ValidationException when the system config has no default explorer file. It also
	 * records the global properties time, so isExplorerConfigUpToDate compares against the moment
	 * of this unmarshal.
	 */
	private void initExplorerConfig() throws DataStoreException, ValidationException
	{
		ConfigFileSelection<SystemConfigType> activeSystemConfigFiles =
				dataStore.getConfig().getSystemConfigFiles().getDefaults();
		ConfigFile explorerConfigFile = activeSystemConfigFiles.get(SystemConfigType.EXPLORER);
		if(explorerConfigFile == null)
			throw new ValidationException("Can not find active/current explorer.xml in system config");
		activeExplorerConfig = explorerConfigFile.unmarshal(ExplorerComplexType.class);
		globalPropertiesModifiedTime = GlobalProperties.getLastModfiedTime();
	}

	/**
	 * The deprecated layout uses restSettings and statusBar. Its new-style counterparts
	 * (statusBarConfig, dateTime) are refused. Automatic system time is not recalculated on this
	 * path, so adjustSystemTimeAutomatically keeps its earlier value, which is false on the first
	 * run.
	 */
	private void initializeUsingDeprecatedExplorerData() throws ValidationException
	{
		if (activeExplorerConfig.getStatusBarConfig() != null)
			throw new ValidationException(
					"Use statusBar instead of statusBarConfig in the explorer config " +
							"when you use the openmap.properties");
		if (activeExplorerConfig.getDateTime() != null)
			throw new ValidationException(
					"Use restSettings instead of dateTime in the explorer config " +
							"when you use the openmap.properties");

		DeprecatedRestSettingsComplexType restSettings = activeExplorerConfig.getRestSettings();
		if (restSettings == null)
		{
			/* defaults: GMT and an hourly time step */
			initDateTime(DateUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
		}
		else
		{
			/* initialise with data from castor objects */
			initDateTime(restSettings);
		}

		DeprecatedStatusBarComplexType statusBar = activeExplorerConfig.getStatusBar();
		if (statusBar == null)
		{
			// Without a status bar element the time of day is shown as HH:mm:ss, and the default
			// search period is kept.
			initStatusBarDateTimeFormats("HH:mm:ss");
		}
		else
		{
			initStatusBarDateTimeFormats(statusBar.getDateTimeFormat());
			TimeSpanComplexType tSpan = statusBar.getLogMessageSearchPeriod();
			if (tSpan != null)
			{
				logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(tSpan);
			}
		}
	}

	/**
	 * The new layout uses dateTime and statusBarConfig. explorerOptions, statusBar and
	 * restSettings are refused.
	 */
	private void initializeUsingExplorerData() throws ValidationException
	{
		if (activeExplorerConfig.getExplorerOptions() != null)
			throw new ValidationException(
				"Do not use the explorerOptions in the explorer config " +
				"when you don't use the openmap.properties");
		if (activeExplorerConfig.getStatusBar() != null)
			throw new ValidationException(
				"Use statusBarConfig instead of statusBar in the explorer config " +
				"when you don't use the openmap.properties");
		if (activeExplorerConfig.getRestSettings() != null)
			throw new ValidationException(
				"Use dateTime instead of restSettings in the explorer config " +
				"when you don't use the openmap.properties");

		ExplorerDateTimeSettingsComplexType dateTimeSettingsComplexType = activeExplorerConfig.getDateTime();
		if(dateTimeSettingsComplexType == null)
		{
			/* defaults: GMT and an hourly time step */
			initDateTime(DateUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
		}
		else
		{
			//initialise with data from castor objects
			initDateTime(dateTimeSettingsComplexType);
		}
		// Called even when dateTime is absent (null settings), and only after initDateTime,
		// because the T0 property is parsed with the dateFormat that initDateTime builds.
		initAutomaticSystemTimeAdjusting(dateTimeSettingsComplexType);

		StatusBarComplexType statusBar = activeExplorerConfig.getStatusBarConfig();
		if (statusBar == null)
		{
			initStatusBarDateTimeFormats("HH:mm:ss");
		}
		else
		{
			initStatusBarDateTimeFormats(statusBar.getDateTimeFormat());

			TimeSpanComplexType tSpan = statusBar.getLogMessageSearchPeriod();
			if (tSpan != null)
			{
				logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(tSpan);
			}
		}
	}

	/**
	 * Decides adjustSystemTimeAutomatically in this order: the -DautoSystemTime=false VM option,
	 * then a parsed T0 global property, then an explicit setting in the config, then a default of
	 * false for "Stand alone" and true for other clients. T0 is only read for "Stand alone", and
	 * an unparsable T0 is logged and ignored.
	 */
	private void initAutomaticSystemTimeAdjusting(ExplorerDateTimeSettingsComplexType dateTimeSettingsComplexType)
	{
		// Reset first so a T0 removed since the last reinit no longer counts.
		t0set = false;
		if(clientTypeId.equalsIgnoreCase("Stand alone"))
		{
			final String t0 = GlobalProperties.get("T0", "");
			if(!t0.equals(""))
			{
				try
				{
					Date time = dateFormat.parse(t0);
					t0set = true;
					// Sets time zero at once, and t0set stops the constructor from overwriting it
					// with the current time.
					setTimeZero(time.getTime());
				}
				catch(ParseException e)
				{
					log.error("global property T0 cannot be parsed as time with pattern " + dateFormat.toPattern());
				}
			}
		}

		if("false".equals(System.getProperty("autoSystemTime")))
		{
			log.warn("AUTO SYSTEM TIME SWITCHED OFF with -DautoSystemTime=false VM parameter debug option");
			adjustSystemTimeAutomatically = false;
		}
		else if(t0set)
		{
			log.warn("AUTO SYSTEM TIME SWITCHED OFF due to T0 global properties option");
			adjustSystemTimeAutomatically = false;
		}
		else if(dateTimeSettingsComplexType != null &&
				dateTimeSettingsComplexType.hasAdjustSystemTimeAutomatically())
		{
			adjustSystemTimeAutomatically = dateTimeSettingsComplexType.getAdjustSystemTimeAutomatically();
		}
		else
		{
			if(clientTypeId.equalsIgnoreCase("Stand alone"))
				adjustSystemTimeAutomatically = false;
			else
				adjustSystemTimeAutomatically = true;
		}
	}

	/**
	 * Two checks. A build older than loginMinimumBuildNumber ends the JVM with status 1, with or
	 * without a GUI. For example, an allowed build of 500 with a current build of 480 exits, while
	 * a current build of 0 or less skips the check. A local data store created before the
	 * configured earliest date, for non-local sessions only, leads to exit(false, true), which
	 * clears the store.
	 */
	private void checkVersion()
	{
		assert activeExplorerConfig != null;


		int allowedAppBuild = activeExplorerConfig.getLoginMinimumBuildNumber();
		int currentAppBuild = App.getManifest().getBuildNumber();

		// -1 is the value returned when loginMinimumBuildNumber is not configured. It can never
		// exceed a positive build, so the check below passes.
		if(allowedAppBuild == -1 && log.isDebugEnabled())
			log.debug("allowedAppBuild is not in the configuration!");

		if(currentAppBuild > 0 && allowedAppBuild > currentAppBuild)
		{
			Object[] args = {new Integer(currentAppBuild), new Integer(allowedAppBuild)};
			String msg = MessageFormat.format(Application.getLanguage().getString("FewsExplorer.WrongBuild"), args);
			if (! noGui)
			{
				JOptionPane.showMessageDialog(App.getMainWindow(), msg, Application.getLanguage().getString(
						"Global.Error"), JOptionPane.ERROR_MESSAGE);
			}
			System.exit(1);
		}


		// no check on compatibility of database if session = local
		if(session instanceof LocalSession) return;

		// check the creation time of the local datastore
		DateTimeComplexType xmlTime = activeExplorerConfig.getLoginEarliestAllowedLocalDataStoreCreationDate();
		if(xmlTime == null) return;

		long allowedDbCreateTime = CastorUtils.getDateTime(xmlTime, DateUtils.GMT);
		long currentDbCreateTime = dataStore.getCreateTime();

		// Without a GUI the answer counts as OK. OK_OPTION equals YES_OPTION, so a Yes in the
		// dialog also leads to exit, which starts its shutdown thread and returns, and this method
		// goes on to log its finish message.
		if(currentDbCreateTime < allowedDbCreateTime)
		{
			SimpleDateFormat f = new SimpleDateFormat(dateFormat.toPattern());
			f.setTimeZone(DateUtils.GMT);
			Object[] args = {f.format(new Date(currentDbCreateTime)), f.format(new Date(allowedDbCreateTime))};
			String msg = MessageFormat.format(Application.getLanguage().getString("FewsExplorer.WrongDatastore"), args);
			int result;
			if (noGui)
			{
				result = JOptionPane.OK_OPTION;
			}
			else
			{
				result = JOptionPane.showConfirmDialog(
					App.getMainWindow(), msg, Application.getLanguage().getString("Global.Warning"), JOptionPane.YES_NO_OPTION);
			}
			if(result == JOptionPane.OK_OPTION) exit(false, true);
		}
		
		log.info("Configuration.Check.Finished: " + 
			Application.getLanguage().getString("FewsExplorerEventType.3"));
	}

	/**
	 * Registers a new system activity of type SO, makes its id the root task run id, and opens a
	 * local session for it. Also used by clearLocalDataStore to start again after the store is
	 * cleared.
	 */
	void createLocalSession() throws DataStoreException, SessionException
	{
		sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO);
		FewsInstance.setRootTaskRunId(sessionSystemActivityDescriptor.getId());

		sessionManager = SessionManager.getInstance();
		session = sessionManager.createLocalSession(sessionSystemActivityDescriptor.getId());
		LocalTaskDispatcher localTaskDispatcher = new LocalTaskDispatcher(session, dataStore);
		this.taskDispatcher = localTaskDispatcher;
		this.localTaskDispatcher = localTaskDispatcher;
	}

	/**
	 * Creates the operator-client session and both dispatchers. For the first session on this
	 * store, a login is required before going on: it is automatic without a GUI or with autoLogin,
	 * otherwise the user confirms, and a cancel ends the JVM with status 0. login(true, false)
	 * runs in this thread, so the lookup below sees its result.
	 */
	private void createOCSession() throws DataStoreException, IllegalStateException,
			SessionException, SynchException
	{
		sessionManager = SessionManager.getInstance();
		session = sessionManager.createOCSession();
		taskDispatcher = new RemoteTaskDispatcher((OCSession) session, dataStore);
		localTaskDispatcher = new LocalTaskDispatcher(session, dataStore);

		if (((OCSession) session).isFirstSession())
		{
			int result;
			if ((noGui) || ((activeExplorerConfig != null) && (activeExplorerConfig.getAutoLogin())))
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
				result = JOptionPane.showConfirmDialog(App.getMainWindow(), message.toString(),
					Application.getLanguage().getString("FewsExplorer.10"),
					JOptionPane.OK_CANCEL_OPTION);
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

		// Falls back to SystemActivityDescriptor.NONE when the store has no activity for the
		// session's task run id, for example when no login succeeded.
		sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get(session.getSessionTaskRunId());
		if(sessionSystemActivityDescriptor == null)
			sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
		FewsInstance.setRootTaskRunId(sessionSystemActivityDescriptor.getId());
	}

	/**
	 * Waits in one-second steps while a login is in progress, then stops the running
	 * synchronisation before ending the session. It expects synchManager to be set, as it is after
	 * startSynchronisation or in downloadConfiguration. Afterwards the MC and profile ids are
	 * cleared, listeners are told, and synchManager is dropped.
	 */
	private void logout() throws SynchException, SessionException
	{
		logOutMsg = "Waiting for synchronisation to finish current task.";
		while (!(mcConnectionStatus != MCConnectionStatus.LOGGING_IN_BUSY))
		{
			try
			{
				Thread.sleep(1000); // if logging in, wait for this to finish
			}
			catch (InterruptedException e)
			{
			}
		}
		if (synchManager.isStarted())
		{
			stopSynchronization();
		}

		logOutMsg = "Waiting for session to end.";

		OCSession session = (OCSession) this.session;

		// The value 3000 is passed straight to the session's logout.
		session.logout(3000);
		mcId = null;
		profileId = null;
		mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;
		fewsEnvironmentListeners.fireLoggedOut();
		synchManager = null;
	}

	/**
	 * Deletes the records marked for deletion, removes the loaded descriptors of the purged
	 * what-if scenarios, and asks the rolling barrel to run soon when the region's topology has
	 * level-0 nodes. A failure is logged without a GUI and shown in a dialog otherwise. It is
	 * called after every login and when a synch brings in RECORDSPENDINGDELETION.
	 */
	private void purgeRecordsPendingDeletion()
	{
		try
		{
			RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);

			// The untyped map from the remover is passed on as a map of table name to a list of
			// primary-key maps (column name to value).
			HashMap primaryKeysPerTable = recordRemover.purgeRecordsMarkedForDeletion();

			if (primaryKeysPerTable != null)
			{
				removeDescriptors(primaryKeysPerTable);
			}

			if (!dataStore.getConfig().getDefaultRegionConfig().getTopology().getNodesAtLevel(0).isEmpty())
			{
				rollingBarrel.runSoonIfPossible();
			}
		}
		catch (RecordRemoverException e)
		{
			String msg = Application.getLanguage().getString("FewsExplorer.PurgeRecordsError") +
					ExceptionUtils.getMessage(e);
			if (noGui)
			{
				log.error(msg, e);
			}
			else
			{
				JOptionPane.showMessageDialog(getExplorerFrame(), msg,
						Application.getLanguage().getString("FewsExplorer.PurgeRecordsTitle"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Same flow as purgeRecordsPendingDeletion, but it only updates the expiry times from the
	 * pending-expiry records before the rolling barrel is asked to run.
	 */
	private void updateExpiryTimes()
	{
		try
		{
			RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);

			recordRemover.updateExpiryTimes();

			if (!dataStore.getConfig().getDefaultRegionConfig().getTopology().getNodesAtLevel(0).isEmpty())
			{
				rollingBarrel.runSoonIfPossible();
			}
		}
		catch (RecordRemoverException e)
		{
			String msg = Application.getLanguage().getString("FewsExplorer.UpdateExpiryError") +
					ExceptionUtils.getMessage(e);
			if (noGui)
			{
				log.error(msg, e);
			}
			else
			{
				JOptionPane.showMessageDialog(getExplorerFrame(), msg,
						Application.getLanguage().getString("FewsExplorer.UpdateExpiryTitle"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/* Remove the already loaded descriptors of the purged records */
	private void removeDescriptors(Map<String, List<Map<String, String>>> primaryKeysPerTable)
	{
		Set<Map.Entry<String, List<Map<String, String>>>> entries = primaryKeysPerTable.entrySet();
		for (Map.Entry<String, List<Map<String, String>>> entry : entries)
		{
			String tableName = entry.getKey();
			List<Map<String, String>> primaryKeys = entry.getValue();
			removeDescriptors(tableName, primaryKeys);
		}
	}

	private void removeDescriptors(String tableName, List<Map<String, String>> primaryKeys)
	{
		// Only the WhatIfScenarios table has loaded descriptors to drop. Keys of any other table
		// are ignored.
		if(tableName.equals("WhatIfScenarios")) removeWhatIfScenariosDescriptors(primaryKeys);
	}

	private void removeWhatIfScenariosDescriptors(List<Map<String, String>> primaryKeys)
	{
		WhatIfScenarioDescriptors scenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
		// Each key map must hold "whatIfId". The matching descriptor is removed from the store's
		// loaded what-if descriptors.
		for (Map<String, String> primaryKey : primaryKeys)
		{
			String whatIfId = primaryKey.get("whatIfId");
			assert whatIfId != null;
			scenarioDescriptors.remove(whatIfId);
		}
	}

	/**
	 * Login without the dialog. Missing master controllers or profiles end the JVM with status 0.
	 * Otherwise it takes the first key the master controller map iterates and the default
	 * profile's settings. The "Custom" profile first loses all its stored synch times and the
	 * purge time, so the next synch starts from scratch.
	 */
	private void loginNoGui(final boolean initialLogin) throws SynchException
	{
		Map masterControllers = SessionManager.getMasterControllers();
		if (masterControllers == null || masterControllers.size() == 0)
		{
			log.error(Application.getLanguage().getString("FewsExplorer.11"));
			System.exit(0);
			return;
		}

		Map synchProfiles = SynchManagerFactory.getProfiles();
		if (synchProfiles == null || synchProfiles.size() == 0)
		{
			log.error(Application.getLanguage().getString("FewsExplorer.12"));
			System.exit(0);
			return;
		}

		Iterator iter = masterControllers.keySet().iterator();
		mcId = (String) iter.next();
		assert mcId != null;
		final SynchProfile defaultProfile = SynchManagerFactory.getDefaultProfile();
		profileId = defaultProfile.getProfileId();

		fewsEnvironmentListeners.fireLoggingIn();

		if (profileId.equalsIgnoreCase("Custom"))
		{
			SynchManagerFactory.deleteAllSynchTimes(mcId, "Custom");
			SynchManagerFactory.deletePurgeTime();
		}
		// The status is LOGGED_IN only when login, registration, synchronisation start, purge and
		// expiry update all succeed. Any exception logs the session out again and sets LOGGED_OUT,
		// so logout() and exit() do not wait for ever.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				OCSession ocSession = (OCSession) session;
				try
				{
					mcConnectionStatus = MCConnectionStatus.LOGGING_IN_BUSY;
					ocSession.login(mcId, userId);
					sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(session.getSessionTaskRunId(), SystemActivityType.OC);
					FewsInstance.setRootTaskRunId(sessionSystemActivityDescriptor.getId());
					startSynchronisation(defaultProfile.getStartDateSynchPeriod(), defaultProfile.getEndDateSyncPeriod(),
						defaultProfile.getMaxSynchPeriod(), defaultProfile.getOptionalActivities());
					purgeRecordsPendingDeletion();
					updateExpiryTimes();
					if (!initialLogin)
					{
						// Listeners hear about the connection only for later logins. The initial
						// login runs during construction, before any listener can be registered.
						fewsEnvironmentListeners.fireSessionConnected(session.isLoggedIn());
					}
					mcConnectionStatus = MCConnectionStatus.LOGGED_IN;
				}
				catch (Exception e)
				{
					log.warn("Problems during login", e);
					ocSession.logout();
					log.warn(Application.getLanguage().getString("FewsMenuBar.3"));
					mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;
				}
			}
		};

		// The initial login blocks the caller (the constructor path or clearLocalDataStore). Later
		// logins run on their own "login thread" so the caller is not held up.
		if (initialLogin)
		{
			runnable.run();// the initial login runs in the current thread
		}
		else
		{
			Thread thread = new Thread(runnable, "login thread");
			thread.start();
		}
	}

	public void login(boolean initialLogin) throws IllegalStateException, SynchException, SessionException, DataStoreException
	{
		login(initialLogin, false);
	}

	/**
	 * Skips the dialog when there is no GUI, when there is exactly one master controller and
	 * exactly one profile, or when autoLogin is on and the login was not started by hand. For
	 * example, one master controller with two profiles and autoLogin off opens the dialog. Missing
	 * controllers or profiles only give a warning and the dialog still opens. Cancelling the
	 * initial login ends the JVM.
	 */
	public void login(final boolean initialLogin, boolean manualLogin) throws IllegalStateException, SynchException, SessionException, DataStoreException
	{
		if (noGui || ((SessionManager.getMasterControllersCount() == 1 && SynchManagerFactory.getProfilesCount() == 1) ||
				((activeExplorerConfig != null && activeExplorerConfig.getAutoLogin()) && !manualLogin)))
		{
			loginNoGui(initialLogin);
			return;
		}

		Map masterControllers = SessionManager.getMasterControllers();
		if (masterControllers == null || masterControllers.size() == 0)
		{
			App.toFront();
			JOptionPane.showMessageDialog(App.getMainWindow(),
					Application.getLanguage().getString("FewsExplorer.11"),
					Application.getLanguage().getString("Global.Warning"),
					JOptionPane.WARNING_MESSAGE);
		}

		Map synchProfiles = SynchManagerFactory.getProfiles();
		if (synchProfiles == null || synchProfiles.size() == 0)
		{
			App.toFront();
			JOptionPane.showMessageDialog(App.getMainWindow(),
					Application.getLanguage().getString("FewsExplorer.12"),
					Application.getLanguage().getString("Global.Warning"),
					JOptionPane.WARNING_MESSAGE);
		}

		LoginDialog loginDialog = new LoginDialog(this, false, App.getMainWindow());
		loginDialog.setVisible(true);
		if (loginDialog.isCanceled())
		{
			if (initialLogin) System.exit(0);
			return;
		}
		// All choices are read from the dialog before dispose(). The runnable uses the captured
		// finals and the mcId and profileId fields.
		final long endDateSyncPeriod = loginDialog.getEndDateSyncPeriod();
		final long startDateSyncPeriod = loginDialog.getStartDateSyncPeriod();
		mcId = loginDialog.getMcId();
		profileId = loginDialog.getProfileId();
		final long maxSynchPeriod = loginDialog.getMaxSynchPeriod();
		final List activityIds = loginDialog.getActivityIds();

		loginDialog.dispose();

		fewsEnvironmentListeners.fireLoggingIn();

		if (profileId.equalsIgnoreCase("Custom"))
		{
			SynchManagerFactory.deleteAllSynchTimes(mcId, "Custom");
			SynchManagerFactory.deletePurgeTime();
		}
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				OCSession ocSession = (OCSession) session;
				try
				{
					mcConnectionStatus = MCConnectionStatus.LOGGING_IN_BUSY;
					ocSession.login(mcId, userId);
					sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(session.getSessionTaskRunId(), SystemActivityType.OC);
					FewsInstance.setRootTaskRunId(sessionSystemActivityDescriptor.getId());
					startSynchronisation(startDateSyncPeriod, endDateSyncPeriod,
							maxSynchPeriod, activityIds);
					purgeRecordsPendingDeletion();
					updateExpiryTimes();

					if (!initialLogin)
					{
						fewsEnvironmentListeners.fireSessionConnected(session.isLoggedIn());
					}
					mcConnectionStatus = MCConnectionStatus.LOGGED_IN;
				}
				catch (Exception e)
				{
					log.warn("Problems during login", e);
					ocSession.logout();
					mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;
					// This dialog is shown from the login thread, or from the constructor's thread
					// for the initial login, not from the event dispatch thread.
					JOptionPane.showMessageDialog(App.getMainWindow(),
							Application.getLanguage().getString("FewsMenuBar.3"),
							Application.getLanguage().getString("FewsMenuBar.4"),
							JOptionPane.WARNING_MESSAGE);
				}
			}
		};

		if (initialLogin)
		{
			runnable.run();// the initial login runs in the current thread
		}
		else
		{
			Thread thread = new Thread(runnable, "login thread");
			thread.start();
		}
	}

	/**
	 * Runs logout() on its own thread while a second thread shows a modal, non-cancellable monitor
	 * with logOutMsg. The monitor polls every 100 ms and closes when the logout thread has ended.
	 * The finally block sets LOGGED_OUT whatever happened, and exit() depends on that to stop
	 * waiting.
	 */
	public void logout_withMonitor() throws SessionException, SynchException
	{
		final Thread logOutThread = new Thread()
		{
			public void run()
			{
				try
				{
					logout();
				}
				catch (SynchException e)
				{
					if (log.isDebugEnabled())
					{
						log.debug("Exception during logout", e);
					}
				}
				catch (SessionException e)
				{
					if (log.isDebugEnabled())
					{
						log.debug("Exception during logout", e);
					}
				}
				finally
				{
					mcConnectionStatus = MCConnectionStatus.LOGGED_OUT;
				}
			}
		};
		logOutThread.start();
		Thread progressThread = new Thread()
		{
			public void run()
			{
				ProgressMonitorPlus pm = new ProgressMonitorPlus(App.getMainWindow(), "Logging out system",
						logOutMsg, 0, 100);
				pm.setModal(true);
				pm.setOkButtonVisible(false);
				pm.setCancelable(false);
				pm.setIndeterminate(true);
				pm.show();
				pm.setProgress(0);
				while (logOutThread.isAlive())
				{
					pm.setNote(logOutMsg);
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
					}
				}
				pm.close();
			}
		};
		progressThread.start();
	}

	/**
	 * The previous session's task run id is read before the SynchManager is created, so its
	 * current forecasts can be uploaded at the end. Only a customizable profile takes the dialog's
	 * max period and optional activities, while the start and end of the synch period are always
	 * set. The cast expects an operator session with the RemoteTaskDispatcher from
	 * createOCSession.
	 */
	private void startSynchronisation(long startTimeSyncPeriod, long endTimeSyncPeriod, long maxSynchPeriod, List activityIds)
			throws SynchException, IllegalStateException, SessionException, DataStoreException
	{
		OCSession session = (OCSession) this.session;
		String oldSessionTaskRunId = session.getPreviousSessionTaskRunId();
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

		((RemoteTaskDispatcher) taskDispatcher).enableRemoteDispatching(synchManager);
		synchManager.addSynchListener(this);
		
		// Session records are downloaded first, and the configuration is downloaded only for the
		// first session on this store.
		synchManager.performFewsSessionsDownload();

		if (session.isFirstSession())
		{
			synchManager.performConfigurationDownload();
		}

		// A logout started meanwhile stops the manager from being started. synchManager stays set,
		// so logout() finds it not started and skips stopSynchronization.
		if (session.isLoggingOut())
			return;

		synchManager.start();
		// if this is not the first session, schedule the upload of the current forecasts
		// of the previous session
		if (!session.isFirstSession())
		{
			synchManager.scheduleCurrentForecastUpload(oldSessionTaskRunId);
		}
	}

	/**
	 * Also closes the factory, so the next startSynchronisation gets a new manager from
	 * SynchManagerFactory.getInstance.
	 */
	private void stopSynchronization() throws SynchException
	{
		synchManager.stop();
		SynchManagerFactory.close();
	}

	/**
	 * Runs before the DataStore is built (from createDataStore) and again in clearLocalDataStore.
	 * When no configuration is available, a "Stand alone" client exits with status 0. An "Operator
	 * Client" downloads it after confirmation (automatic without a GUI) and exits when it is
	 * declined or the download did not succeed. Other client types pass unchecked.
	 */
	private void checkConfiguration(File configDir) throws IllegalStateException,
			SQLException, SessionException, SynchException
	{
		log.info("Configuration.Check.Started: " + 
			Application.getLanguage().getString("FewsExplorerEventType.1"));
		ConfigValidator validator = new ConfigValidator(configDir, dataSource);
		if (!validator.isConfigAvailable())
		{
			if (clientTypeId.equalsIgnoreCase("Stand alone"))
			{
				log.error("Configuration.Error: " + 
					Application.getLanguage().getString("FewsExplorerEventType.9"));
				StringBuffer msg = new StringBuffer();
				msg.append(Application.getLanguage().getString("FewsExplorer.14"));
				msg.append(Application.getLanguage().getString("FewsExplorer.15"));
				if (noGui)
				{
					log.error(msg);
				}
				else
				{
					App.toFront();
					JOptionPane.showMessageDialog(App.getMainWindow(), msg.toString(),
							Application.getLanguage().getString("FewsExplorer.16"),
							JOptionPane.ERROR_MESSAGE);
				}
				System.exit(0);
			}

			if (clientTypeId.equalsIgnoreCase("Operator Client"))
			{
				log.warn("Configuration.Warning: " + 
					Application.getLanguage().getString("FewsExplorerEventType.7"));
				StringBuffer msg = new StringBuffer();
				msg.append(Application.getLanguage().getString("FewsExplorer.17"));
				msg.append(Application.getLanguage().getString("FewsExplorer.18"));
				msg.append(Application.getLanguage().getString("FewsExplorer.20"));
				int result;
				if (noGui)
				{
					result = JOptionPane.OK_OPTION;
				}
				else
				{
					App.toFront();
					result = JOptionPane.showConfirmDialog(App.getMainWindow(), msg.toString(),
							Application.getLanguage().getString("FewsExplorer.21"),
							JOptionPane.YES_NO_OPTION);
				}
				// OK_OPTION and YES_OPTION are the same value, so Yes in the YES_NO dialog starts
				// the download.
				if (result == JOptionPane.OK_OPTION)
				{
					 downloadConfiguration();
				}
				else
				{
					System.exit(0);
				}

				msg = new StringBuffer();
				if (!isConfigDownloadSuccessful(validator))
				{
					msg.append(Application.getLanguage().getString("FewsExplorer.25"));
					msg.append(Application.getLanguage().getString("FewsExplorer.26"));
					if (noGui)
					{
						log.error(msg);
					}
					else
					{
						App.toFront();
						JOptionPane.showMessageDialog(App.getMainWindow(), msg.toString(),
								Application.getLanguage().getString("FewsExplorer.27"),
								JOptionPane.ERROR_MESSAGE);
					}

					System.exit(0);
				}
			}
		}
		log.info("Configuration.Check.Finished: " + 
			Application.getLanguage().getString("FewsExplorerEventType.3"));
	}

	/**
	 * Uses a session of its own, which replaces the session field, and a full login, configuration
	 * download, session download and logout, all in this thread. Missing master controllers or
	 * profiles call exit(), which only starts the shutdown thread, and then return without
	 * downloading. The dialog is opened in its configuration-only mode (true).
	 */
	private void downloadConfiguration()
			throws IllegalStateException, SessionException, SynchException
	{
		sessionManager = SessionManager.getInstance();
		session = sessionManager.createOCSession();
		Map masterControllers = SessionManager.getMasterControllers();
		if (masterControllers == null || masterControllers.size() == 0)
		{
			if (noGui)
			{
				log.warn(Application.getLanguage().getString("FewsExplorer.28"));
			}
			else
			{
				App.toFront();
				JOptionPane.showMessageDialog(App.getMainWindow(),
						Application.getLanguage().getString("FewsExplorer.28"),
						Application.getLanguage().getString("Global.Warning"),
						JOptionPane.WARNING_MESSAGE);
			}
			exit();
			return;
		}

		Map synchProfiles = SynchManagerFactory.getProfiles();
		if (synchProfiles == null || synchProfiles.size() == 0)
		{
			if (noGui)
			{
				log.warn(Application.getLanguage().getString("FewsExplorer.29"));
			}
			else
			{
				App.toFront();
				JOptionPane.showMessageDialog(App.getMainWindow(),
						Application.getLanguage().getString("FewsExplorer.29"),
						Application.getLanguage().getString("Global.Warning"),
						JOptionPane.WARNING_MESSAGE);
			}
			exit();
			return;
		}

		if (noGui || (SessionManager.getMasterControllersCount() == 1 && SynchManagerFactory.getProfilesCount() == 1))
		{
			Iterator iter = masterControllers.keySet().iterator();
			mcId = (String) iter.next();
			profileId = SynchManagerFactory.getDefaultProfile().getProfileId();
		}
		else
		{
			LoginDialog loginDialog = new LoginDialog(this, true, App.getMainWindow());
			loginDialog.setVisible(true);

			if (loginDialog.isCanceled())
			{
				exit();
				return;
			}

			mcId = loginDialog.getMcId();
			profileId = loginDialog.getProfileId();

			loginDialog.dispose();
		}

		// The status goes through LOGGING_IN_BUSY to LOGGED_IN around the blocking login, so the
		// logout() at the end does not wait.
		mcConnectionStatus = MCConnectionStatus.LOGGING_IN_BUSY;
		OCSession ocSession = (OCSession) session;
		ocSession.login(mcId, userId);
		mcConnectionStatus = MCConnectionStatus.LOGGED_IN;
		synchManager = SynchManagerFactory.getInstance(profileId, session);
		synchManager.performConfigurationDownload();
		synchManager.performFewsSessionsDownload();

		// Stops the SynchManager if it has been started, ends this session and leaves the status
		// LOGGED_OUT before createOCSession opens the real session.
		logout();
	}

	/**
	 * Both conditions must hold: the factory reports the configuration activity as successful, and
	 * the validator finds the configuration in the database.
	 */
	private boolean isConfigDownloadSuccessful(ConfigValidator validator) throws SQLException
	{
		if (!SynchManagerFactory.getInstance().isSynchronisationSuccessful("Activity.In.Configuration"))
		{
			return false;
		}
		return validator.isConfigAvailableInDatabase();
	}

	/**
	 * Uses the daylight-saving display name only when the zone is in daylight time at the moment
	 * of the call.
	 */
	private String getTimeZoneName(TimeZone zone)
	{
		boolean isSummerTime = false;
		if (zone.useDaylightTime())
		{
			isSummerTime = zone.inDaylightTime(new Date());
		}
		return zone.getDisplayName(isSummerTime, TimeZone.SHORT);
	}

	/**
	 * Skips the search while the store is being compacted. Otherwise setUnacknLogLevel runs the
	 * database query on a new thread.
	 */
	private void unacknLogLevelTimerActionPerformed(ActionEvent e)
	{
		assert e != null;
		if(isCompacting()) return;
		if (dataSource != null)
		{
			setUnacknLogLevel(0); // search in background
		}
	}

	/**
	 * Forces a garbage collection before the memory use is logged, and the log line is only
	 * written at debug level.
	 */
	private void memoryUsageTimerActionPerformed(ActionEvent e)
	{
		assert e != null;
		System.gc();
		if (log.isDebugEnabled())
			log.debug(getUsedMemoryText());
	}

	/**
	 * Bytes used are divided by 1024 twice in long arithmetic, so the value is already whole
	 * mebibytes before the float and the rounding. For example, 157,286,400 bytes used gives 150
	 * MB.
	 */
	private static String getUsedMemoryText()
	{
		System.gc();
		Runtime runtime = Runtime.getRuntime();
		float usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;

		return Application.getLanguage().getString("FewsExplorer.30") + Math.round(usedMem) + " MB";
	}

	/**
	 * Needs dateFormat, timeStep and defaultTimeZone, so initDateTime runs first on both config
	 * paths. The local format uses the JVM's initial default zone because initDateTime has already
	 * changed the current default.
	 */
	private void initStatusBarDateTimeFormats(String dateTimeFormatText)
	{
		statusBarLocalDateFormat = new SimpleDateFormat(dateTimeFormatText + ' ' +
				getTimeZoneFormat(App.getInitialDefaultTimeZone()));
		statusBarLocalDateFormat.setTimeZone(App.getInitialDefaultTimeZone());

		statusBarGmtDateFormat = new SimpleDateFormat(dateTimeFormatText + ' ' + getTimeZoneFormat(DateUtils.GMT));
		statusBarGmtDateFormat.setTimeZone(DateUtils.GMT);

		String pattern = dateFormat.toPattern();
		// Seconds are dropped from the system time when the step is at least 60000 ms (a minute).
		// For example, "yyyy-MM-dd HH:mm:ss" with an hourly step becomes "yyyy-MM-dd HH:mm"
		// followed by the zone part.
		if(timeStep.getMaximumStepMillis() >= 60000L && pattern.endsWith(":ss"))
			pattern = pattern.substring(0, pattern.length()-3); // strip seconds
		statusBarSystemTimeDateFormat = new SimpleDateFormat(pattern + ' ' + getTimeZoneFormat(defaultTimeZone));
		statusBarSystemTimeDateFormat.setTimeZone(defaultTimeZone);
	}

	/**
	 * Zone ids that do not start with "GMT" (such as "UTC") use the pattern letter z. Exactly
	 * "GMT" becomes a quoted literal GMT. Other GMT ids show their raw offset from TimeZoneUtils,
	 * quoted and in parentheses.
	 */
	private static String getTimeZoneFormat(TimeZone timeZone)
	{
		String id = timeZone.getID();
		if(!id.startsWith("GMT")) return "z";
		if(id.equals("GMT")) return "'" + "GMT" + "'";
		return "'(" + TimeZoneUtils.getTimeZoneString(timeZone.getRawOffset())  + ")'";
	}

	/**
	 * Replaces the level with the newest unacknowledged level in the database within
	 * logMessageSearchPeriod. A SQL error is only logged at debug level and leaves the level null,
	 * which means no unacknowledged messages. Listeners are fired either way.
	 */
	private void searchUnacknLogLevelID()
	{
		Level logLevel = null;
		try
		{
			logLevel = FewsGuiUtil.getLastUnacknLogLevel(dataSource, logMessageSearchPeriod);
		}
		catch(SQLException e)
		{
			if(log.isDebugEnabled())
				log.debug("SQL error during unack log message search", e);
		}

	
		if(logLevel != null)
		{
			unacknLogLevel = logLevel;
		}
		else
		{
			unacknLogLevel = null;
		}

		fewsEnvironmentListeners.fireUnacknowledgedMessageChanged();
	}

	/**
	 * Prefers Config/ColdStateFiles for cold states and falls back to the region's ColdStates
	 * directory, with a warning when both exist. A missing Config or cold-state directory is
	 * passed as null, and per the log lines the DataStore then uses its local store for that part.
	 * The configuration is checked, and possibly downloaded, before the store is built.
	 */
	private void createDataStore() throws DataStoreException, SynchException, SQLException, SessionException
	{
		File configDir = new File(FewsInstance.getRegionDir(), "Config");
		File coldStateDir = new File(configDir, "ColdStateFiles");
		File cacheDir = FewsInstance.getLocalDataStoreDir();

		checkConfiguration(configDir);

		if(!coldStateDir.exists())
			coldStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
    else
    {
			File oldColdStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
      if(oldColdStateDir.exists())
      {
	      log.warn("Config.Error:  Both a ColdStates and a Config/ColdStateFiles directory found");
      }
    }

		if(configDir.exists())
		{
			log.info("Config.Info: Using configuration from " + configDir);
			if(coldStateDir.exists())
			{
				log.info("Config.Info: Using coldStates from " + coldStateDir);
				dataStore = new DataStore(configDir, coldStateDir, dataSource, cacheDir, localIntIdManager);
			}
			else
			{
				log.info("Config.Info: Using coldStates from localDataStore");
				dataStore = new DataStore(configDir, null, dataSource, cacheDir, localIntIdManager);
			}
		}
		else
		{
			if(coldStateDir.exists())
			{
				log.info("Config.Info: Using configuration from localDataStore");
				log.info("Config.Info: Using coldStates from " + coldStateDir);
				dataStore = new DataStore(null, coldStateDir, dataSource, cacheDir, localIntIdManager);
			}
			else
			{
				log.info("Config.Info: Using configuration from localDataStore");
				log.info("Config.Info: Using coldStates from localDataStore");
				dataStore = new DataStore(null, null, dataSource, cacheDir, localIntIdManager);
			}
		}

		// Operator client runs left in the local store are deleted both when the store is built
		// and when exit() runs without clearing it.
		if(clientTypeId.equalsIgnoreCase("Operator Client"))
			dataStore.deleteLocalOcRuns();

		// Initialize static variable for later use
		FewsInstance.setDataStore(dataStore);
	}

	/**
	 * Reads the zone and the date format from the deprecated rest settings, then passes them with
	 * the PI time step to the shared initDateTime.
	 */
	private void initDateTime(DeprecatedRestSettingsComplexType restSettings) throws ValidationException
	{
		/* extract through castor */
		TimeZone tmZone = CastorUtils.createTimeZoneFromCastor(restSettings.getTimeZone());
		String strDateTimeFormat = restSettings.getDateTimeFormat();

		// The rest settings hold a PI time step (unit, multiplier, divider); it is laid out in GMT
		// from 1970-01-01 00:00.
		TimeStep timeStep = nl.ixvodex.fews.pi.PiCastorUtils.createTimeStepFromPiCastorAndStartTime(
			restSettings.getCardinalTimestep(), 0L, DateUtils.GMT);

		initDateTime(tmZone, strDateTimeFormat, timeStep);
	}

	/**
	 * Only the first choice element is read, and it supplies the zone name or offset. The cardinal
	 * time step is resolved against the region's time steps, which needs activeRegionConfig, set
	 * in reinit before this runs.
	 */
	private void initDateTime(ExplorerDateTimeSettingsComplexType dateTimeSettings) throws ValidationException
	{
		/* extract through castor */
		ExplorerDateTimeSettingsComplexTypeChoice dateTimechoice = dateTimeSettings.getExplorerDateTimeSettingsComplexTypeChoice(0);
		String timeZoneName = dateTimechoice.getTimeZoneName(); 
		TimeStepComplexType cardinalTimestep = dateTimeSettings.getCardinalTimeStep();
		String dateTimeFormatText = dateTimeSettings.getDateTimeFormat();
		String timeZoneOffset = dateTimechoice.getTimeZoneOffset();
		
		TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(timeZoneName, timeZoneOffset);

		TimeStep timeStep = CastorUtils.createTimeStepFromCastor(
			cardinalTimestep, activeRegionConfig.getTimeSteps(), DateUtils.GMT);

		initDateTime(timeZone, dateTimeFormatText, timeStep);
	}

	/**
	 * Sets the JVM default time zone at once, and again on the event thread after the events
	 * already queued there. Then the logging panel appender applies the new default. dateFormat is
	 * static, so this replaces the format seen by every user of getDateFormat.
	 */
	private void initDateTime(TimeZone timeZone, String dateTimeFormatText, TimeStep timeStep)
	{
		defaultTimeZone = timeZone;
		TimeZone.setDefault(timeZone);
		dateFormat = new SimpleDateFormat(dateTimeFormatText);
		dateFormat.setTimeZone(defaultTimeZone);

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				TimeZone.setDefault(defaultTimeZone);
				ExplorerLoggingPanelLogAppender.applyDefaultTimeZone();
			}
		});

		this.timeStep = timeStep;
	}

	/**
	 * Runs the interactive export on its own thread with the explorer's current selection and the
	 * current system time. It needs fewsExplorer to be set, and any exception is logged.
	 */
	private void exportTimeSeriesToFile()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					FewsExplorerSelection selection = fewsExplorer.getSelection();
					InteractiveTimeSeriesExporter exporter = new InteractiveTimeSeriesExporter(
						getExplorerFrame(), dataStore, selection, currentSystemTime, dateFormat);
					if(exporter.run())
						log.info("Export completed");
					else
						log.info("Export aborted");
				}
				catch(Exception e)
				{
					log.error("Error while running InteractiveTimeSeriesExporter: " + ExceptionUtils.getMessage(e), e);
				}
			}
		};
		Thread thread = new Thread(runnable, "InteractiveTimeSeriesExporter");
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
	 * Without an explorer window the plain name is returned.
	 */
	public String getIdNameDescription(String id, String name, String description)
	{
		if(fewsExplorer != null) return fewsExplorer.getIdNameDescription(id, name, description);
		return name;
	}

	public FewsExplorerClipBoard getFewsExplorerClipBoard()
	{
		return fewsExplorerClipBoard;
	}

	public void setCoordinatesInStatusBar(nl.ixvodex.util.geodatum.GeoPoint point)
	{
		if (fewsExplorer != null) fewsExplorer.setCoordinatesInStatusBar(point);
	}

	/**
	 * Once set, getSelection, getExplorerFrame and the other delegating methods go to this
	 * explorer.
	 */
	public void setFewsExplorer(FewsExplorer fewsExplorer)
	{
		if (fewsExplorer == null)
			throw new IllegalArgumentException("fewsExplorer == null");
		this.fewsExplorer = fewsExplorer;
	}

	public void setExplorerSelection(FewsExplorerSelection selection)
	{
		this.selection = selection;
	}

	public String getMcId()
	{
		return mcId;
	}

	/**
	 * All shutdown work runs on a new thread and the method returns at once. The order: log out
	 * with the monitor and poll until LOGGED_OUT, close the session, shut down the rolling barrel
	 * and the compacter, dispose the explorer on the event thread and wait for it, stop the web
	 * services, clean the data store, dispose this environment, then restart in process or end the
	 * JVM.
	 */
	public void exit(final boolean restart, final boolean deleteLocalDatastore)
	{
		if (restart)
			log.info("FewsExplorer: restarting ... ");
		else
			log.info("FewsExplorer: exiting ... ");
		Thread shutDownTread = new Thread()
		{
			public void run()
			{
				try
				{
					if (mcConnectionStatus != MCConnectionStatus.LOGGED_OUT)
					{
						logout_withMonitor();
						// Ends because logout_withMonitor's finally sets LOGGED_OUT even when
						// logout() fails.
						while (mcConnectionStatus != MCConnectionStatus.LOGGED_OUT)
						{
							try
							{
								Thread.sleep(100);
							}
							catch (InterruptedException e)
							{
							}
						}
					}
					getSession().close();

				}
				catch (SynchException e)
				{
					log.error("SynchManager.Failed: closing of SynchManager failed.", e);
				}
				catch (SessionException e)
				{
					log.error("Session logout failed", e);
				}
				catch (IllegalStateException e)
				{
					log.error("Session logout failed", e);
				}

				if(rollingBarrel != null)rollingBarrel.onShutdown();
				if(dataStoreCompacter != null) dataStoreCompacter.onShutDown();

				if (fewsExplorer != null)
				{
					try
					{
						EventQueue.invokeAndWait(new Runnable()
						{
							public void run()
							{
								fewsExplorer.dispose();
							}
						});
					}
					catch (Exception e)
					{
						log.error(e.getMessage(), e);
					}
				}

				stopFewsWebServices();

				try
				{
					// Clearing the whole store takes the place of the operator-run cleanup. For a
					// stand-alone client that does not clear, the store is left as it is.
					if(dataStore != null)
					{
						if(deleteLocalDatastore)
							dataStore.clear();
						else if (clientTypeId.equalsIgnoreCase("Operator Client"))
							dataStore.deleteLocalOcRuns();
					}
				}
				catch(Exception e)
				{
					// A failure here is logged; dispose() and the restart or exit still follow.
					log.error(e.getMessage(), e);
				}

				dispose();

				// The restart keeps the database connection open. It closes the store and the id
				// manager, creates a new id manager and starts the application again in this JVM.
				// A failure there is rethrown, which ends the shutdown thread without a restart.
				if (restart)
				{
					try
					{
						dataStore.closeWithoutClosingDatabaseConnection();
						localIntIdManager.close();
					}
					catch(Exception e)
					{
						throw new RuntimeException(e);
					}
					Application.initLocalIntIdManager();
					Application.run();
				}
				else
				{
					// The water-coach switch happens only on a non-restart exit, just before the
					// JVM ends.
					if (switchToWaterCoachDataStore)
						relaunchOnWaterCoachDataStore();
					System.exit(0);
				}
			}
		};
		shutDownTread.start();
	}

	public long getLastSynchTime()
	{
		return lastSynchTime;
	}

	public void setTimeZero()
	{
		setTimeZero(System.currentTimeMillis());
	}

	/**
	 * Needs timeStep. A time not on the step moves back to the step's previous time, so with an
	 * hourly step a time between two whole hours becomes the earlier whole hour, and a time
	 * already on the step is kept.
	 */
	public void setTimeZero(long time)
	{
		currentSystemTime = time;
		if(!timeStep.isValidTime(currentSystemTime))
			currentSystemTime = timeStep.previousTime(currentSystemTime);
	}

	/**
	 * These getters answer false or Long.MIN_VALUE while their object does not exist yet, for
	 * example while construction is still running.
	 */
	public boolean isLocalTaskRunning()
	{
		if(localTaskDispatcher == null) return false;
		return localTaskDispatcher.isTaskRunning();
	}

	public boolean isRollingBarrelRunning()
	{
		if(rollingBarrel == null) return false;
		return rollingBarrel.isRunning();
	}

	public long getLastRollingBarrelRunTime()
	{
		if(rollingBarrel == null) return Long.MIN_VALUE;
		return rollingBarrel.getLastRunTime();
	}

	public boolean isCompactDataStoreRunning()
	{
		if(dataStoreCompacter == null) return false;
		return dataStoreCompacter.isRunning();
	}

	public MCConnectionStatus getMcConnectionStatus()
	{
		return mcConnectionStatus;
	}

	/**
	 * Only a logged-in client can be reconnecting, so the static reconnector is not asked in any
	 * other state.
	 */
	public boolean isReconnecting()
	{
		if(mcConnectionStatus != MCConnectionStatus.LOGGED_IN) return false;
		return MasterControllerSynchroniser.getReconnector().isReconnecting();
	}

	/**
	 * Stops the memory timer and removes the log appender. reinit sets alive back to true, so the
	 * restart path can use the flag again.
	 */
	public void dispose()
	{
		alive = false;
		if(memoryUsageTimer != null) memoryUsageTimer.stop();
		Logger.getRootLogger().removeAppender(acknowledgeLogAppender);
	}

	/**
	 * A repeating Swing timer every 1000 * 60 * 30 ms, which is 30 minutes. It is stopped in
	 * dispose().
	 */
	public void startTimers()
	{
		memoryUsageTimer = new Timer(1000 * 60 * 30, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				memoryUsageTimerActionPerformed(e);
			}
		});
		memoryUsageTimer.setRepeats(true);
		memoryUsageTimer.start();
	}

	/**
	 * Returns null for a local session. RED unless the status is LOGGED_IN, a SynchManager
	 * instance exists, it is not reconnecting and the session is logged in. MAGENTA while
	 * synchronising, GREEN otherwise. The first GREEN also writes the initial database size, so
	 * this getter has a one-time side effect.
	 */
	public Color getMcConnectionStatusColor()
	{
		if(session instanceof OCSession) // in case of local session no MC
		{
			if(mcConnectionStatus == MCConnectionStatus.LOGGED_IN && SynchManagerFactory.hasInstance() &&  //we also require a synchronisation manager
					(SynchManagerFactory.getInstance() != null && !SynchManagerFactory.getInstance().isReconnecting())) //and for the case we are not reconnecting
			{
				if(session.isLoggedIn())//in case of a running ocsession
				{
					if(synchManager != null && synchManager.isSynchronising())//when in synchronizing mode
					{
						return Color.MAGENTA;
					}
					else
					{
						if (firstSynchronisation)
						{
							setInitialDatabaseSize();
							firstSynchronisation = false;
						}
						return Color.GREEN;//normal state, not synchronising
					}
				}
				else
				{
					return Color.RED;
				}
			}
			else//not logged in, no synchronisation manager or reconnecting
			{
				return Color.RED;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Writes the current time and database size as both the start and the end values of a
	 * compaction record. A SQL failure is only logged.
	 */
	private void setInitialDatabaseSize()
	{
		try
		{
			long endSize = dataStore.getDataSource().getSize();
			long endTime = System.currentTimeMillis();

			LastDatabaseCompactTable databaseCompactTable = new LastDatabaseCompactTable(dataStore.getDataSource());
			databaseCompactTable.update(endTime, endTime, endSize, endSize);
		}
		catch(SQLException e)
		{
			log.error("LocalDataStore.Error: error while write database size to local database " + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Unlike the colour, it checks only the session and the SynchManager, not mcConnectionStatus
	 * or reconnecting.
	 */
	public String getMcConnectionStatusToolTip()
	{
		if( session instanceof OCSession )
		{
			if( session.isLoggedIn() )
			{
				if( synchManager != null && synchManager.isSynchronising())
				{
					return Application.getLanguage().getString("FewsExplorer.Synchronizing");
				}
				else
				{
					return Application.getLanguage().getString("FewsExplorer.LoggedOn");
				}
			}
			else
			{
				return Application.getLanguage().getString("FewsExplorer.LoggedOff");
			}
		}
		else
		{
			return Application.getLanguage().getString("FewsExplorer.StandAlone");
		}
	}

	/**
	 * Checks in order: stand-alone client, reconnecting or logging in ("Connecting"), logged in
	 * (the MC id), and then the logged-out text from the language bundle.
	 */
	public String getMcConnectionStatusText()
	{
		if( clientTypeId.equalsIgnoreCase("Stand alone"))
		{
			return "Stand alone";
		}
		else if(   isReconnecting() || mcConnectionStatus == MCConnectionStatus.LOGGING_IN_BUSY )
		{
			return "Connecting";
		}
		else if( mcConnectionStatus == MCConnectionStatus.LOGGED_IN )
		{
			return mcId;
		}
		else
		{
			return Application.getLanguage().getString("FewsExplorer.13");
		}
	}

	public FewsSession getSession()
	{
		return session;
	}

	public void refreshDataStore() throws DataStoreException
	{
		dataStore.refresh();
	}

	/**
	 * Needs the constructor to have finished, because it uses the rolling barrel and the compacter
	 * without a null check.
	 */
	public void onVisible()
	{
		rollingBarrel.onStartUp();
		dataStoreCompacter.onStartUp();
	}

	public void runRollingBarrelSoon()
	{
		rollingBarrel.runSoon();
	}

	/**
	 * Clears the local data store and creates a new session.
	 */
	public void clearLocalDataStore()
	{
		try
		{
			if(mcConnectionStatus != MCConnectionStatus.LOGGED_OUT) logout();
			assert mcConnectionStatus == MCConnectionStatus.LOGGED_OUT;
			dataStore.clear();
			session = null;

			if( clientTypeId.equalsIgnoreCase("Stand alone"))
			{
				createLocalSession();
			}
			else if( clientTypeId.equalsIgnoreCase("Operator Client"))
			{
				File configDir = new File(FewsInstance.getRegionDir(), "Config");
				checkConfiguration(configDir);
				createOCSession();
				login(true, false);
			}
			else
			{
				throw new IllegalArgumentException(clientTypeId +
						Application.getLanguage().getString("FewsExplorer.4"));
			}

		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		searchUnacknLogLevelID();
	}

	public void compactDatabaseSoon()
	{
		dataStoreCompacter.runSoon();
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

	public void synchStarted(SynchEvent synchEvent) {}

	public void synchProgressed(SynchEvent synchEvent) {}

	public void synchFailed(SynchEvent synchEvent) {}

	/**
	 * Acts only when data was received. Purge and expiry updates run before dataStore.refresh so
	 * the refresh sees their result. Then come the forecast download, the root config check and
	 * the explorer config check, which may call reinit. A DataStoreException from the refresh
	 * skips the timestamp, the flag, the listeners and the compacter and is only logged. A
	 * RuntimeException from checkExplorerConfig is not caught here.
	 */
	public void synchFinished(SynchEvent synchEvent)
	{
		try
		{
			if(synchEvent.isDataReceived())
			{
				// A copy as a HashSet makes the contains checks cheap and keeps this set unchanged
				// by the refresh that receives it.
				Set<String> tableNames = new HashSet<String>(synchEvent.getIncomingTableNames());

				if(tableNames.contains("RECORDSPENDINGDELETION"))
				{
					purgeRecordsPendingDeletion();
				}

				if(tableNames.contains("RECORDSPENDINGUPDATEEXPIRY"))
				{
					updateExpiryTimes();
				}

				if(tableNames.contains("LOGENTRIES"))
				{
					searchUnacknLogLevelID();
				}

				dataStore.refresh(tableNames);

				if(tableNames.contains("CURRENTMODULEINSTANCERUNS") && FewsInstance.isSynchronization2Environment())
					scheduleCurrentForecastDownload();

				boolean rootConfigUpdated = checkRootConfig();
				if(rootConfigUpdated) askUserToRestart();

				checkExplorerConfig();
			}
			lastSynchTime = System.currentTimeMillis();
			initialSynchCompleted = true;
			fewsEnvironmentListeners.fireSynchronisationFinished();
			dataStoreCompacter.onSynchFinished();
		}
		catch (DataStoreException e)
		{
			log.error("LocalDataStore.Error: error while finishing synchronisation", e);
		}
	}

	/**
	 * Schedules a forecast download for each task run id the current module instance runs table
	 * gives for one minute before now. Failures are only logged.
	 */
	private void scheduleCurrentForecastDownload()
	{
		long time = System.currentTimeMillis() - 60000L;
		try
		{
			String taskrunids[] = SynchManagerFactory.getCurrentModuleInstanceRunsTable().getTaskRunIds(new Date(time));
			for (String taskrunid : taskrunids)
			{
				getSynchManager().scheduleForecastDownload(taskrunid);
			}
		}
		catch(SynchException e)
		{
			log.error("Error while trying to schedule current forecast data download");
		}
		catch(SQLException e)
		{
			log.error("Error while trying to get taskrunids from the database");
		}
	}

	/**
	 * Stand-alone clients skip this. The new selection is stored before the files are compared, so
	 * an update the user declines is not offered again until a different selection object appears.
	 * It returns true only when files were actually written.
	 */
	public boolean checkRootConfig()
	{
		if(this.clientTypeId.equalsIgnoreCase("Stand alone"))
			return false;

		ConfigFileSelection<RootConfigFileDescriptor> newRootConfigFiles = dataStore.getConfig().getRootConfigFiles().getDefaults();
		// Reference comparison: the config hands back the same selection object while nothing
		// changed, so equal references mean no new root config.
		if(rootConfigFiles == newRootConfigFiles)
			return false;

		rootConfigFiles = newRootConfigFiles;
		RootConfigUpdater updater = new RootConfigUpdater(newRootConfigFiles, FewsInstance.getRegionDir());
		if(updater.isEveryFileUpToDate())
			return false;

		int choice;
		if(noGui)
		{
			choice = JOptionPane.OK_OPTION;
		}
		else
		{
			choice = JOptionPane.showConfirmDialog(App.getMainWindow(),
				Application.getLanguage().getString("FewsExplorer.UpdateRootConfig"),
				Application.getLanguage().getString("FewsExplorer.NewConfigTitle"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
		}
		if(choice != JOptionPane.OK_OPTION) return false;

		try
		{
			updater.updateFiles();
			return true;
		}
		catch (DataStoreException e)
		{
			log.error("LocalDataStore.Error: error while updating root config", e);
			return false;
		}
	}

	/**
	 * reinit is skipped only when the config is up to date and the permissions provider does not
	 * ask for a refresh. Checked exceptions from reinit come back as RuntimeExceptions. The
	 * explorer window is then reinitialised on the event dispatch thread, directly when already on
	 * it.
	 */
	public void checkExplorerConfig()
	{
		// reinit is skipped only when the config is up to date and the permissions provider
		// does not report needsRefresh().
		if(isExplorerConfigUpToDate() && !permissionsProvider.needsRefresh())
			return;

		try
		{
			reinit();
		}
		catch (DataStoreException e)
		{
			throw new RuntimeException(e);
		}
		catch (ValidationException e)
		{
			throw new RuntimeException(e);
		}
		catch (SessionException e)
		{
			throw new RuntimeException(e);
		}
		catch (SynchException e)
		{
			throw new RuntimeException(e);
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}

		if(fewsExplorer == null) return;

		Runnable runnable = new Runnable()
		{
			public void run()
			{
				fewsExplorer.reintialize();
			}
		};
		if(EventQueue.isDispatchThread()) runnable.run();
		else EventQueue.invokeLater(runnable);
	}

	/**
	 * Compares the stored references with the config's current defaults. For the global
	 * properties, the explorer file is unmarshalled again only when their time has changed, and
	 * the result is compared by reference with the active config. A failure to unmarshal counts as
	 * out of date.
	 */
	public boolean isExplorerConfigUpToDate()
	{
		Config config = dataStore.getConfig();
		if(activeRegionConfig    != config.getDefaultRegionConfig()) return false;
		if(explorerConfigFile    != config.getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER)) return false;
		try
		{
			if( globalPropertiesModifiedTime != GlobalProperties.getLastModfiedTime() &&
				activeExplorerConfig != explorerConfigFile.unmarshal(ExplorerComplexType.class))
			{
				return false;
			}
		}
		catch(DataStoreException e)
		{
			return false;
		}
		if(iconFiles             != config.getIconFiles().getDefaults()) return false;
		if(timeSeriesDisplayConfigFile != config.getSystemConfigFiles().getDefaults().get(SystemConfigType.TIME_SERIES_DISPLAY_CONFIG)) return false;
		return true;
	}


	/**
	 * Only shows an information message. It restarts nothing and is skipped without a GUI.
	 */
	public void askUserToRestart()
	{
		if(noGui) return;
		JOptionPane.showMessageDialog(App.getMainWindow(),
			Application.getLanguage().getString("FewsExplorer.Restart"),
			Application.getLanguage().getString("FewsExplorer.NewConfigTitle"),
			JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Builds a new explorer window on this environment, shows it and makes it the main window. Any
	 * failure is rethrown as a RuntimeException.
	 */
	public void restart()
	{
		try
		{
			FewsExplorer fewsExplorer = new FewsExplorer(this);
			fewsExplorer.show();
			App.setMainWindow(fewsExplorer);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	// *************
	// Implementation of FewsEnvironment interface
	// *************

	public String getUserId()
	{
		return userId;
	}

	public String getClientTypeId()
	{
		return clientTypeId;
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

	public void exit()
	{
		exit(false, false);
	}

	/**
	 * Returns the configured time step, whatever kind of step it is.
	 */
	public TimeStep getSimpleEquidistantTimeStep()
	{
		return timeStep;
	}

	public SystemActivityDescriptor getSystemActivityDescriptor()
	{
		return sessionSystemActivityDescriptor;
	}

	public DateFormat getDateFormat()
	{
		return dateFormat;
	}

	public DateFormat getStatusBarGmtDateFormat()
	{
		return statusBarGmtDateFormat;
	}

	public DateFormat getStatusBarLocalDateFormat()
	{
		return statusBarLocalDateFormat;
	}

	public DateFormat getStatusBarSystemTimeDateFormat()
	{
		return statusBarSystemTimeDateFormat;
	}

	public String getGlobalDatum()
	{
		return globalDatumName;
	}

	/**
	 * Time zero is currentSystemTime, as set by setTimeZero or the T0 property.
	 */
	public long getTimeZero()
	{
		return currentSystemTime;
	}

	/**
	 * Needs the compacter from the constructor, because there is no null check.
	 */
	public boolean isCompacting()
	{
		return dataStoreCompacter.isRunning();
	}

	public RegionConfig getRegionConfig()
	{
		return activeRegionConfig;
	}

	public TimeZone getTimeZone()
	{
		return defaultTimeZone;
	}

	/**
	 * Without a synch manager (stand alone) there is no synchronisation to wait for.
	 */
	public boolean isInitialSynchCompleted()
	{
		// After logout() synchManager is null, so this also answers true once a client has logged
		// out.
		return synchManager == null || initialSynchCompleted;
	}

	public boolean isShowLocationsOutsideVisibilityPeriod()
	{
		return activeExplorerConfig != null && activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod();
	}

	public boolean isSomeSeriesCompletelyMissingIconVisible()
	{
		return activeExplorerConfig != null && activeExplorerConfig.getSomeSeriesCompletelyMissingIconVisible();
	}

	public boolean isAlive()
	{
		return alive;
	}

	/**
	 * The int argument is not used. The database search runs on its own thread, so callers such as
	 * the timer are not held up.
	 */
	public void setUnacknLogLevel(int dummy)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				searchUnacknLogLevelID();
			}
		};
		Thread thread = new Thread(runnable, "setUnacknLogLevelID");
		thread.start();
	}

	public void openTaskRuns(final TaskRunDescriptors taskRunDescriptors)
	{
		if(fewsExplorer != null) fewsExplorer.addTaskRuns(taskRunDescriptors);
	}

	public void clearOpenedTaskRuns()
	{
		if(fewsExplorer != null) fewsExplorer.clearTaskRuns();
	}

	/**
	 * Falls back to the selection stored with setExplorerSelection while no explorer window is
	 * set.
	 */
	public FewsExplorerSelection getSelection()
	{
		if(fewsExplorer != null) return fewsExplorer.getSelection();
		return selection;
	}

	public void showExplorerLocationDisplay(String explorerLocationId)
	{
		if(fewsExplorer != null) fewsExplorer.showExplorerLocationDisplay(explorerLocationId);
	}

	// the user-defined dashboard of this id was deleted: dropped from the explorer's dashboards menu
	public void deleteDashboard(int intId)
	{
		if(fewsExplorer != null) fewsExplorer.deleteDashboard(intId);
	}

	public Frame getExplorerFrame()
	{
		if(fewsExplorer != null) return fewsExplorer;
		else return null;
	}

	public BufferedMapBeanx getMapBean()
	{
		if(fewsExplorer != null) return fewsExplorer.bufferedMapBean;
		else return null;
	}

	public void exportTimeSeries()
	{
		exportTimeSeriesToFile();
	}

	/**
	 * Runs in the calling thread, on the first free port of Explorer.xml's vjdbcServicePortRange (2000 to 3000
	 * without one). Any exception is logged.
	 */
	public void startVJDBCServer()
	{
		try
		{
			// The server is started once per call, and on success the port it actually bound is
			// stored.
			FewsJdbcServer jdbcServer = new FewsJdbcServer();
			nl.ixvodex.fews.castor.PortRangeComplexType portRange = activeExplorerConfig.getVjdbcServicePortRange();
			if (portRange == null)
				jdbcServer.setPortRange(2000, 3000);
			else
				jdbcServer.setPortRange(portRange.getStart(), portRange.getEnd());
			jdbcServer.run();
			// Only reached on success. After a failure vjdbcPort stays 0, so a later
			// getVJDBCPort(true) tries again.
			vjdbcPort = jdbcServer.getPort();
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * The flag is always stored, but the border and time changes need an explorer window. Entering
	 * water coach mode adds a 5-pixel border and switches automatic system time on. Leaving it
	 * removes the border, clears the water coach time and recalculates the automatic time setting
	 * from the config's dateTime, which may read T0 again and set time zero.
	 */
	public void setWaterCoachMode(boolean waterCoachMode)
	{
		this.waterCoachMode = waterCoachMode;
		if (fewsExplorer == null) // skip if called during initialization
			return;
		((JPanel) fewsExplorer.getContentPane()).setBorder(waterCoachMode ?
			new LineBorder(PredefinedColor.WATER_COACH_BORDER.getColor(), 5) : null);
		if (waterCoachMode)
		{
			adjustSystemTimeAutomatically = true;
		}
		else
		{
			VirtualTime.clearWaterCoachTime();
			t0set = false;
			initAutomaticSystemTimeAdjusting(activeExplorerConfig.getDateTime());
		}
	}

	public void clearLastPopupEntry()
	{
		// INFO is below ERROR, so after this the appender accepts the next ERROR or FATAL event
		// and raises the level again.
		unacknLogLevel = Level.INFO;
	}

	/**
	 * With startIfNotRunning false, 0 means no server is running.
	 */
	public int getVJDBCPort(boolean startIfNotRunning)
	{
		if (startIfNotRunning && vjdbcPort == 0)
			startVJDBCServer();
		return vjdbcPort;
	}

	/**
	 * RESTART starts the explorer again on the same data store (in this process, as
	 * exit(true, false)). SWITCH_TO_ANOTHER_LOCAL_DATASTORE exits as exit(false, false), but with
	 * the data store closed the scenario's data store that WaterCoachUpdater copied beside the
	 * current one takes its place and a new explorer is started on the region (the restart in this
	 * process keeps the database connection). The switch to the scenario's Config.zip is refused:
	 * this data store reads its configuration from directories or tables, never from a zip.
	 */
	public void exit(RestartChoice restartChoice)
	{
		if (restartChoice == RestartChoice.SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP)
		{
			log.error("FewsExplorer: cannot restart on another configuration zip (" + restartChoice + ")");
			return;
		}
		// RESTART gives exit(true, false). SWITCH_TO_ANOTHER_LOCAL_DATASTORE gives exit(false,
		// false) with the switch flag set for the shutdown thread. Any other choice that gets this
		// far is handled like RESTART.
		switchToWaterCoachDataStore = restartChoice == RestartChoice.SWITCH_TO_ANOTHER_LOCAL_DATASTORE;
		exit(!switchToWaterCoachDataStore, false);
	}

	/**
	 * Errors are logged; the new explorer is started all the same (on the old store when the switch
	 * failed before the move).
	 */
	private static void relaunchOnWaterCoachDataStore()
	{
		try
		{
			// A failure here is logged and the new instance below is still launched.
			FewsInstance.switchToWaterCoachDataStore();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		try
		{
			// The water coach's settings for the new explorer (the hook saves them too late), and the
			// region's running file, which the new explorer locks.
			UserSettings.save();
			App.disposeSingleInstance();
			// Launched on the same region directory with an empty ordered map, just before the
			// shutdown thread calls System.exit(0).
			Application.launchNewInstance(null, null, FewsInstance.getRegionDir(), false, new LinkedHashMap<String, String>());
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}
}
