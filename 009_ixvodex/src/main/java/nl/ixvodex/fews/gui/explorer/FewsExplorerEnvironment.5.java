/*
 * Holds the runtime environment of the explorer client: its date and time formats, selectable time
 * zones, the session it records in the database, log-message monitoring and checks on version and
 * configuration. For a standalone client the session thread creates one SA session; otherwise it
 * validates the patch, starts synchronization, creates an OC session and renews or re-creates it
 * every minute until the global row id regeneration times of the remote and local databases
 * disagree. The searches for unacknowledged and notification log messages run only on the refresh
 * thread, which hands new notification entries to other threads through a concurrent queue. The
 * date-time initialisers fill the time zone, format and time step fields that the status bar
 * formats later read.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.EventQueue;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.DeprecatedRestSettingsComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexTypeChoice;
import nl.ixvodex.fews.castor.SystemTimeTriggerComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.TooManyOCsProtector;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsExplorerEnvironment implements FewsEnvironment {
    private static final Logger log = LogManager.getLogger();

    /**
     * Status bar formats built by initStatusBarDateTimeFormats and
     * updateStatusBarSystemTimeFormat; they stay null until those run or if the pattern fails to
     * compile.
     */
    private FastDateFormat statusBarLocalDateFormat = null;
    private FastDateFormat statusBarGmtDateFormat = null;
    private FastDateFormat statusBarSystemTimeDateFormat = null;

    private final ClientType clientType;

    private TimeZone[] selectableTimeZones = null;
    private TimeZone initialTimeZone = null;

    private final FewsSessionsTableOC fewsSessionsTable;
    /**
     * Current database session; volatile because the session thread replaces it while other
     * threads read it. NONE until a session has been created.
     */
    private volatile SystemActivityDescriptor session = SystemActivityDescriptor.NONE;

    /**
     * Level of the latest unacknowledged log entry, reset to INFO whenever none is found.
     */
    private Level unacknLogLevel = Level.INFO;
    /**
     * Latest unacknowledged manual entry; set only when acknowledgeManualMessages is true.
     */
    private LogEntry unacknManualLogEntry = null;

    private boolean notificationAllManualEvents = false;
    private String[] notificationEventCodes = null;

    /**
     * Key of each notification entry already queued, mapped to the wall-clock millis when it was
     * first seen, so overlapping search windows enqueue an entry once. Read and written only on
     * the refresh thread.
     */
    private final Map<LogEntry.Key, Long> lastMinuteNotificationLogEventIds = new HashMap<>();
    /**
     * Concurrent so that other threads can drain it while the refresh thread adds to it.
     */
    private final ConcurrentLinkedQueue<LogEntry> notificationLogEventsQueue = new ConcurrentLinkedQueue<>();

    private boolean acknowledgeManualMessages = false;
    /**
     * Interval of the notification search; the query window adds one more minute to it so runs
     * that start late still overlap.
     */
    private long searchLogMessageInterval = 60 * 1000L; // in milliseconds

    private final ExtendedDataSource dataSource;
    private final DataStore dataStore;
    private volatile RegionConfig regionConfig;
    private ConfigFile explorerConfigFile = null;
    private ExplorerComplexType activeExplorerConfig = null;

    private final TaskDispatcher taskDispatcher;
    private final LocalTaskDispatcher localTaskDispatcher;

    /**
     * 2 * 24 * 3600 * 1000 = 172,800,000 ms, the look-back period for unacknowledged messages.
     */
    private long logMessageSearchPeriod = 2 * 24 * 3600 * 1000L; // two days

    private FastDateFormat dateFormat = null;
    private TimeZone defaultTimeZone = null;
    private TimeStep timeStep = null;

    private volatile FewsExplorer fewsExplorer = null;

    private TimeSeriesSets triggeringExternalForecastTimeSeries = null;
    private TimeSeriesSets triggeringSimulatedForecastTimeSeries = null;

    /**
     * Thread that runs refreshDataStoreRunnable under the name "_RefreshDataStore"; the log
     * searches assert they run on it. disposables.add returns the thread it registers, so the
     * field receives it.
     */
    private final ExtendedThread refreshDataStoreThread = disposables.add(ThreadUtils.newThread(this::refreshDataStoreRunnable, "_RefreshDataStore"));

    /**
     * Both sets are cleared first, so a configuration without a trigger also drops sets from an
     * earlier call. Each set is built from the Castor config with the region config, default time
     * zone and config file, then checked for its expected type. A failed check throws a config
     * file error and leaves that set assigned.
     */
    private void initSystemTimeTriggering(SystemTimeTriggerComplexType systemTimeTrigger) throws Exception {
        triggeringExternalForecastTimeSeries = null;
        triggeringSimulatedForecastTimeSeries = null;
        if (systemTimeTrigger == null)
            return;

        this.triggeringExternalForecastTimeSeries = TimeSeriesSet.createFromCastor(
            systemTimeTrigger.getExternalForecastTimeSeries(), regionConfig, defaultTimeZone, explorerConfigFile);
        checkType(triggeringExternalForecastTimeSeries, TimeSeriesType.EXTERNAL_FORECASTING);

        this.triggeringSimulatedForecastTimeSeries = TimeSeriesSet.createFromCastor(
            systemTimeTrigger.getSimulatedForecastTimeSeries(), regionConfig, defaultTimeZone, explorerConfigFile);
        checkType(triggeringSimulatedForecastTimeSeries, TimeSeriesType.SIMULATED_FORECASTING);
    }

    /**
     * Returns when no set in the collection matches the predicate on the expected type. If any set
     * matches, it throws a config file error whose message names the type.
     */
    private void checkType(TimeSeriesSets timeSeriesSets, final TimeSeriesType timeSeriesType) throws Exception {
        if (!timeSeriesSets.anyMatch(timeSeriesSet -> _lambda$checkType$31(timeSeriesType, timeSeriesSet)))
            return;
        throw explorerConfigFile.error("Only %s time series should be specified", timeSeriesType);
    }

    /**
     * Requires activeExplorerConfig to be loaded. A configured value of -1 only gets a debug line;
     * it cannot be higher than a positive build, so the build check then passes.
     */
    private void checkVersion() {
        assert activeExplorerConfig != null;
        int loginMinimumBuildNumber = activeExplorerConfig.getLoginMinimumBuildNumber();
        int appBuild = App.getManifest().getBuildNumber();
        if (loginMinimumBuildNumber == -1)
            log.debug("allowedAppBuild is not in the configuration!");

        // The build check runs only when the class was loaded from a jar. A build below the
        // configured minimum shows an error and ends the JVM with status 1.
        if (SystemUtils.getJarFile(FewsExplorerEnvironment.class) != null) {
            if (loginMinimumBuildNumber > appBuild) {
                String message = MessageFormat.format(Messages.get("FewsExplorer.WrongBuild"), appBuild, loginMinimumBuildNumber);
                JOptionPane.showMessageDialog(App.getMainWindow(), message, Messages.get("Global.Error"), JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
        }

        //Prompt user if database is older than required
        if (!clientType.isStandAlone() && dataSource.getLocal().isEmbedded()) {
            DateTimeComplexType loginEarliestAllowedLocalDataStoreCreationDate = activeExplorerConfig.getLoginEarliestAllowedLocalDataStoreCreationDate();
            if (loginEarliestAllowedLocalDataStoreCreationDate == null) return;
            long earliestDatastoreCreationTime = CastorUtils.getDateTime(loginEarliestAllowedLocalDataStoreCreationDate, TimeZoneUtils.GMT);
            // An earliest allowed creation date that is now or in the future skips the check.
            if (earliestDatastoreCreationTime >= System.currentTimeMillis()) return;
            // uncheck lets the checked SQL failure escape as an unchecked one through rethrow$, so
            // no throws clause is needed.
            long schemaModificationTime = ExceptionUtils.uncheck((Supplier<Long>) () -> {
                try {
                    return FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
                } catch (Throwable e) {
                    throw rethrow$(e);
                }
            });
            // Example: a schema modified in March with an earliest allowed date in June shows both
            // dates, formatted in GMT with the configured pattern, and offers to delete the local
            // datastore and restart. Answering No keeps the client running.
            if (schemaModificationTime < earliestDatastoreCreationTime) {
                FastDateFormat fastDateFormat = FastDateFormat.getInstance(activeExplorerConfig.getDateTime().getDateTimeFormat(), TimeZoneUtils.GMT, Locale.US, null);
                Object[] args = {fastDateFormat.format(schemaModificationTime), fastDateFormat.format(earliestDatastoreCreationTime)};
                String message = MessageFormat.format(Messages.get("FewsExplorer.WrongDatastore"), args);
                if (JOptionPane.showConfirmDialog(fewsExplorer, message, Messages.get("Global.Warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    exit(RestartChoice.DELETE_LOCAL_DATASTORE);
            }
        }
    }

    /**
     * Body of the session thread. Standalone clients get one SA session and return. Other clients
     * create an OC session and keep it alive in a loop. When the loop ends, the session is closed
     * unless the thread was killed or the data source is reconnecting.
     */
    private void updateSessionRunnable() {

        if (clientType.isStandAlone()) {
            final SystemActivityDescriptor session;

            try {
                // Wait for initial refresh of Runs
                dataStore.getRuns().waitForInitialRefresh();

                // Create new SA session
                session = dataStore.getRuns().getSystemActivityDescriptors().addSASession();
                // The session id becomes the root decorated task run id, so work done later is
                // tied to this session.
                FewsInstance.setRootDecoratedTaskRunId(session.getId());

                // Modify row id of 'last sync'
                LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
                if (appender != null) appender.getLogTable().setNewLogId(session.getId(), 0);

            } catch (DataStoreException e) {
                log.error(e);
                return;
            }

            // On a DataStoreException the method has already returned, so no dispatcher receives a
            // session.
            localTaskDispatcher.setSessionSystemActivityDescriptor(session);

            this.session = session;
            return;
        }
        try {
            // A patch mismatch only shows an error dialog; the method goes on and still starts
            // synchronization.
            FewsUtils.validatePatch(SystemUtils.getPatchManifest(), dataSource);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(App.getMainWindow(), e.getMessage(), "Database Schema Mismatch", JOptionPane.ERROR_MESSAGE);
        }

        if (!startSynchronization()) return;

        final SystemActivityDescriptor session;
        // Expiry in days, default 365; 365 * 24 * 3600 * 1000 = 31,536,000,000 ms. expiryDays is a
        // long and 1000L is a long, so the product does not overflow int.
        final long expiryDays = GlobalProperties.getInt("EXPIRY_DAYS_OC_SESSION", 365);
        final long expiryPeriod = expiryDays * 24 * 3600 * 1000L;
        final Runs runs = dataStore.getRuns();
        try {
            // Without a globalRowId column in TimeSeries no OC session is created and the thread
            // ends.
            if (!dataSource.getTableColumnNames("TimeSeries").contains("globalRowId")) {
                return;
            }
            // Expiry uses the database server clock, not the local clock, so all clients measure
            // it the same way.
            final long expiryDate = dataSource.getCurrentServerTime() + expiryPeriod;
            session = runs.getSystemActivityDescriptors().addOCSession(expiryDate);
            fewsSessionsTable.insertIntoFewsSessions(session.getId(), FewsInstance.getInfo(), 0, "Operator Client", expiryDate);
        } catch (Exception e) {
            log.error(e);
            return;
        }
        localTaskDispatcher.setSessionSystemActivityDescriptor(session);
        taskDispatcher.setSessionSystemActivityDescriptor(session);

        this.session = session;
        FewsInstance.setRootDecoratedTaskRunId(this.session.getId());

        boolean threadDeath = false;
        try {

            // Each pass sleeps one minute, stops the loop when the row id regeneration times
            // differ, and then tries to extend the session.
            for (; ; ) {
                // Update session every minute
                ThreadUtils.sleep(60 * 1000L);

                // Validate data store regeneration time
                if (!validateGlobalRowIdRegenerationTime()) break;

                // Update database
                try {
                    // True means the session row was updated and the session stays. A failed
                    // update is logged and retried on the next pass without creating a new
                    // session.
                    if (fewsSessionsTable.updateSession(this.session.getId()))
                        continue;

                } catch (Exception e) {
                    log.warn("Unable to update session in database %s", e);
                    continue;

                }

                // Reached only when updateSession returned false. A new OC session replaces the
                // old one in both dispatchers, in this field and as the root task run id.
                try {
                    final long expiryDate = dataSource.getCurrentServerTime() + expiryPeriod;
                    SystemActivityDescriptor newSession = runs.getSystemActivityDescriptors().addOCSession(expiryDate);
                    fewsSessionsTable.insertIntoFewsSessions(newSession.getId(), FewsInstance.getInfo(), 0, AboutUtils.getVersionInfo(dataStore), expiryDate);
                    localTaskDispatcher.setSessionSystemActivityDescriptor(newSession); // must be set first!
                    taskDispatcher.setSessionSystemActivityDescriptor(newSession);
                    this.session = newSession;
                    FewsInstance.setRootDecoratedTaskRunId(this.session.getId());

                } catch (Exception e) {
                    log.warn("Unable to create new session\n%s", e);
                }
            }
        } catch (ThreadDeath e) {
            // Remember thread death so the session is not closed in finally
            threadDeath = true;
            throw e;
        } finally {
            try {
                // Closing the session of a killed thread or during a reconnect is skipped, and a
                // failure to close is only logged when not reconnecting.
                if (!threadDeath && !dataSource.isReconnecting()) {
                    // Close session unless the thread was killed or the data source is reconnecting
                    this.fewsSessionsTable.closeSession(this.session.getId());
                }
            } catch (Exception e) {
                if (!dataSource.isReconnecting())
                    log.warn("Unable to close session in database\n%s", e);
            }
        }
    }

    /**
     * Returns true when synchronization runs or is not needed, false when the client must not go
     * on. A data source that is its own local source has no remote to synchronize with.
     */
    private boolean startSynchronization() {
        final ExtendedDataSource dataSource = this.dataSource;
        if (dataSource == dataSource.getLocal()) return true; // nothing to synchronize

        // Validate data store regeneration time
        if (!validateGlobalRowIdRegenerationTime()) return false;

        Synchronizer synchronizer = FewsInstance.getSynchronizer();
        // A synchronizer that is already running skips the connected-client checks.
        if (synchronizer.isStarted()) return true;

        TooManyOCsProtector tooManyOCsProtector = new TooManyOCsProtector(dataSource);
        try {
            tooManyOCsProtector.validateNumberOfConnectedOCs();
        } catch (Exception e) {
            // Too many connected clients: the error is shown on the event thread and the
            // application exits, while this thread returns false at once.
            EventQueue.invokeLater(() -> {
                JOptionPane.showMessageDialog(fewsExplorer, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                exit(RestartChoice.EXIT);
            });
            return false;
        }

        String message = tooManyOCsProtector.validateCurrentUserNotAlreadyConnected();
        if (message != null) {
            try {
                // Runs on the event thread and waits for the answer. Yes returns and
                // synchronization starts. No calls exit, then throws so invokeAndWait fails and
                // the catch returns false.
                SwingUtils.invokeAndWait(() -> {
                    if (JOptionPane.showConfirmDialog(fewsExplorer, message, "WARNING", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        return;
                    exit(RestartChoice.EXIT);
                    throw new RuntimeException();
                });
            } catch (Exception e) {
                return false;
            }
        }

        // Start synchronization
        synchronizer.start();
        return true;
    }

    /**
     * True only when both databases report the same regeneration time. A SQL error logs and
     * returns false. A mismatch returns false at once and asks the user on the event thread
     * whether to delete the local datastore and restart; Cancel leaves the client running.
     */
    private boolean validateGlobalRowIdRegenerationTime() {
        final long globalRowIdRegenerationTimeRemote;
        final long globalRowIdRegenerationTimeLocal;
        try {
            globalRowIdRegenerationTimeRemote = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
            globalRowIdRegenerationTimeLocal = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal());
            if (globalRowIdRegenerationTimeRemote == globalRowIdRegenerationTimeLocal) return true;
        } catch (SQLException e) {
            log.error(e);
            return false;
        }
        EventQueue.invokeLater(() -> {
            if (JOptionPane.showConfirmDialog(fewsExplorer,
                "Global row id regeneration time of remote and local database do not match \n" +
                "src = " + DateUtils.toString(globalRowIdRegenerationTimeRemote) + "\n" +
                "dst = " + DateUtils.toString(globalRowIdRegenerationTimeLocal) + "\n" +
                "Do you wish to delete the local datastore and restart?",
                "Global Row Id Regeneration Time Mismatch", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
                exit(RestartChoice.DELETE_LOCAL_DATASTORE);
        });
        return false;
    }

    /**
     * Fails when no default region config files exist and the client is standalone or its local
     * database is not embedded; an embedded local database of a connected client may still receive
     * its config. On failure the client logs, shows a standalone or client-specific message and
     * ends the JVM with status 0.
     */
    private void checkConfiguration() throws IllegalStateException {
        String message;
        if (dataStore.getConfig().getRegionConfigFiles().getDefaults().isEmpty() &&
            (clientType.isStandAlone() || !dataSource.getLocal().isEmbedded())) {
            log.error("Config.Error: " + Messages.get("FewsExplorerEventType.9"));
            message = clientType.isStandAlone() ?
                Messages.get("FewsExplorer.14") + Messages.get("FewsExplorer.15") :
                Messages.get("FewsExplorer.1");
            App.toFront();
            JOptionPane.showMessageDialog(App.getMainWindow(), message,
                Messages.get("FewsExplorer.16"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * The local format uses the initial time zone of the instance and the GMT format uses GMT;
     * each gets a matching FewsCalendar and the time zone pattern appended. Any exception is only
     * logged, so some formats may stay null.
     */
    private void initStatusBarDateTimeFormats(final String pattern) {
        try {
            statusBarLocalDateFormat = FastDateFormat.getInstance(pattern, FewsInstance.INITIAL_TIME_ZONE, Locale.getDefault(), null);
            statusBarLocalDateFormat.setCalendar(new FewsCalendar(FewsInstance.INITIAL_TIME_ZONE));
            TimeZoneUtils.appendTimeZonePattern(statusBarLocalDateFormat);

            statusBarGmtDateFormat = FastDateFormat.getInstance(pattern, TimeZoneUtils.GMT, Locale.getDefault(), null);
            statusBarGmtDateFormat.setCalendar(new FewsCalendar(TimeZoneUtils.GMT));
            TimeZoneUtils.appendTimeZonePattern(statusBarGmtDateFormat);

            // do this in order to initialize format and time zone
            updateStatusBarSystemTimeFormat(defaultTimeZone);

        } catch (Exception e) {
            log.error("Can non compile data time pattern %s %s", pattern, e);
        }
    }

    private void initExplorerLogAppenderDateFormat() {
        FastDateFormat.getInstance(dateFormat.toPattern(), TimeZone.getDefault(),
            Locale.getDefault(), null).setCalendar(new FewsCalendar(TimeZone.getDefault()));
    }

    /**
     * When the largest time step is at least one minute, a trailing ":ss" is cut. Example:
     * "yyyy-MM-dd HH:mm:ss" with an hourly step (3,600,000 ms) gives "yyyy-MM-dd HH:mm". The
     * format is built with the JVM default zone, but its calendar uses the zone passed in.
     */
    private void updateStatusBarSystemTimeFormat(final TimeZone timeZone) {
        String pattern = dateFormat.toPattern();
        if (timeStep.getMaximumStepMillis() >= 60 * 1000L &&
            pattern.endsWith(":ss")) pattern = pattern.substring(0, pattern.length() - 3);
        statusBarSystemTimeDateFormat = FastDateFormat.getInstance(pattern, TimeZone.getDefault(), Locale.getDefault(), null);
        statusBarSystemTimeDateFormat.setCalendar(new FewsCalendar(timeZone));
        TimeZoneUtils.appendTimeZonePattern(statusBarSystemTimeDateFormat);
    }

    /**
     * Queries the log table for the last unacknowledged entry within the search period, ending at
     * virtual time. The viaRmi flag, taken from a "jdbc:vjdbc:rmi:" URL prefix, is passed to the
     * query.
     */
    private void searchUnacknLogMessage() {
        assert Thread.currentThread() == refreshDataStoreThread;

        LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        assert appender != null;
        LogEntriesTable logTable = appender.getLogTable();

        try {
            final boolean viaRmi = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
            LogEntry logEntry;
            // With separate acknowledgement of manual messages, the manual entry is stored apart
            // and the level is taken only from non-manual entries; otherwise any entry counts.
            if (acknowledgeManualMessages) {
                unacknManualLogEntry = logTable.getLastUnacknLogEntry(logMessageSearchPeriod,
                    LogEntriesTable.Query.MANUAL_MESSAGE, VirtualTime.currentTimeMillis(), viaRmi);
                logEntry = logTable.getLastUnacknLogEntry(logMessageSearchPeriod,
                    LogEntriesTable.Query.NOT_MANUAL_MESSAGE, VirtualTime.currentTimeMillis(), viaRmi);
            }
            else
                logEntry = logTable.getLastUnacknLogEntry(logMessageSearchPeriod,
                    LogEntriesTable.Query.ANY_MESSAGE, VirtualTime.currentTimeMillis(), viaRmi);

            // No unacknowledged entry gives INFO. A SQLException is logged and leaves the previous
            // level and entry in place.
            Level logLevel = logEntry == null ? Level.INFO : logEntry.getLevel();
            if (unacknLogLevel != logLevel) unacknLogLevel = logLevel;

        } catch (SQLException e) {
            log.error(e);
        }
    }

    // search for events logged since any previous search minus 1 minute
    private void searchNotificationLogMessages() {
        assert Thread.currentThread() == refreshDataStoreThread;

        // notificationEventCodes must be set before this runs. With no codes and no request for
        // all manual events, there is nothing to search.
        if (notificationEventCodes.length == 0 && !notificationAllManualEvents) return;

        LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        assert appender != null;
        LogEntriesTable logTable = appender.getLogTable();

        final long now = System.currentTimeMillis();
        boolean cleanup = false;
        try {
            // Window is searchLogMessageInterval plus one minute, so 120,000 ms by default.
            // Entries found in two overlapping runs are filtered by the key map.
            LogEntry[] logEntries = logTable.getRecentEntries(
                searchLogMessageInterval + 60 * 1000L, notificationEventCodes,
                notificationAllManualEvents, VirtualTime.currentTimeMillis(), VirtualTime.isWaterCoachTimeSet());
            for (LogEntry logEntry : logEntries) {
                // putIfAbsent returns null only for a key not yet seen, so each entry is queued
                // once.
                if (lastMinuteNotificationLogEventIds.putIfAbsent(logEntry.getKey(), now) == null) {
                    notificationLogEventsQueue.add(logEntry);
                    cleanup = true;
                }
            }
            // Old keys are pruned only when something new was queued.
            if (cleanup) cleanUpLastMinuteNotificationLogEventIds();

        } catch (SQLException e) {
            log.error(e);
        }
    }

    private void cleanUpLastMinuteNotificationLogEventIds() {
        // Keys first seen more than two minutes ago are dropped. That is still at least as long as
        // the default two-minute query window, so no entry returns as new while its window
        // overlaps.
        final long time = System.currentTimeMillis() - 2 * 60 * 1000L;
        lastMinuteNotificationLogEventIds.values().removeIf(aLong -> aLong < time);
    }

    /**
     * Returns the live queue, not a copy; callers consume entries from it directly.
     */
    ConcurrentLinkedQueue<LogEntry> getNotificationLogEventsQueue() {
        return notificationLogEventsQueue;
    }

    /**
     * Converts the deprecated settings into a time zone, date-time format and cardinal time step,
     * then passes them to the three-argument initDateTime. The time step is resolved against the
     * region's time steps in GMT.
     */
    private void initDateTime(DeprecatedRestSettingsComplexType deprecatedRestSettings) throws Exception {
        this.initDateTime(
            CastorUtils.createTimeZoneFromCastor(deprecatedRestSettings.getTimeZone(), explorerConfigFile),
            deprecatedRestSettings.getDateTimeFormat(),
            DataStoreCastorUtils.createTimeStepFromCastor(deprecatedRestSettings.getCardinalTimestep(),
                regionConfig.getTimeSteps(), TimeZoneUtils.GMT, explorerConfigFile));
    }

    /**
     * Builds one selectable time zone per configured choice, picks the initial zone and passes it,
     * with the format and cardinal time step, to the three-argument initDateTime. At least one
     * choice is needed, because dateTimeChoiceList.get(0) throws IndexOutOfBoundsException on an
     * empty list.
     */
    private void initDateTime(ExplorerDateTimeSettingsComplexType dateTimeSettings) throws Exception {
        List<ExplorerDateTimeSettingsComplexTypeChoice> dateTimeChoiceList =
            new ArrayList<ExplorerDateTimeSettingsComplexTypeChoice>();

        Enumeration of = dateTimeSettings.enumerateExplorerDateTimeSettingsComplexTypeChoice();
        while (of.hasMoreElements())
            dateTimeChoiceList.add((ExplorerDateTimeSettingsComplexTypeChoice) of.nextElement());

        this.selectableTimeZones = new TimeZone[dateTimeChoiceList.size()];
        for (int cnt = 0, size = dateTimeChoiceList.size(); cnt < size; cnt++) {
            String timeZoneName = dateTimeChoiceList.get(cnt).
                getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneName();
            String timeZoneOffset = dateTimeChoiceList.get(cnt).getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneOffset();
            this.selectableTimeZones[cnt] = CastorUtils.createTimeZoneFromCastor(
                timeZoneName, timeZoneOffset, explorerConfigFile);
        }

        initialTimeZone = null;

        // The stored user choice is honoured only when more than one zone can be selected and it
        // matches a configured zone ID exactly. Example: a stored zone that is no longer
        // configured falls through to the first choice.
        if (UserSettings.variableExistsAndNotEmpty("FewsExplorer", "TimeZone") && this.selectableTimeZones.length > 1) {
            String timeZoneId = UserSettings.getString("FewsExplorer", "TimeZone");
            for (TimeZone timeZone : this.selectableTimeZones) {
                if (TextUtils.equals(timeZone.getID(), timeZoneId)) {
                    initialTimeZone = timeZone;
                    break;
                }
            }
        }

        // just take the first one
        if (initialTimeZone == null) {
            // Falls back to the first configured choice, built again from its name and offset
            // rather than taken from selectableTimeZones.
            ExplorerDateTimeSettingsComplexTypeChoice explorerDateTimeSettingsComplexTypeChoice = dateTimeChoiceList.get(0);
            final String timeZoneName = explorerDateTimeSettingsComplexTypeChoice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneName();
            String timeZoneOffset = explorerDateTimeSettingsComplexTypeChoice.getExplorerDateTimeSettingsComplexTypeChoiceItem().getTimeZoneOffset();
            initialTimeZone = CastorUtils.createTimeZoneFromCastor(timeZoneName, timeZoneOffset, explorerConfigFile);
        }

        String dateTimeFormat = dateTimeSettings.getDateTimeFormat();
        TimeStep cardinalTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(
            dateTimeSettings.getCardinalTimeStep(), regionConfig.getTimeSteps(), TimeZoneUtils.GMT, explorerConfigFile);

        this.initDateTime(initialTimeZone, dateTimeFormat, cardinalTimeStep);
    }

}
