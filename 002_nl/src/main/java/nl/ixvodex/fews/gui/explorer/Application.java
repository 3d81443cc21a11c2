/*
 * Starts the explorer client: main sets up console logging, picks the region and bin directories
 * from the arguments or a chooser dialog, and initialises FewsInstance with login as the callback
 * that picks a database server and sync profile. After an optional patch or root-config restart, a
 * background thread runs init and then run. run builds the environment and hands window creation
 * to the event thread, which logs a startup timing summary and sets the startupFinished property.
 * restart handles each restart choice, either by running init and run again in this process or by
 * shutting down and relaunching the process. The static fields hold state shared across these
 * phases and across in-process restarts.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoice;
import nl.ixvodex.fews.castor.ClientConnectionComplexType;
import nl.ixvodex.fews.castor.ConnectionsSequence;
import nl.ixvodex.fews.castor.ConnectionsSequenceChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.login.LoginDialog;
import nl.ixvodex.fews.system.AheadClassLoader;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.ProcessUtils;
import nl.ixvodex.fews.util.RegionDirChooser;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLTimeOutException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Static-only entry point; the private constructor prevents instances.
 */
public final class Application {
    private static final Logger log = Logger.getLogger(Application.class);

    /**
     * Set by init and read by run when the environment is built, so it is null until init has run.
     */
    private static String userId = null;
    /**
     * Filled lazily by getLanguage or by init through initLanguage.
     */
    private static Messages messages = null;
    /**
     * Taken from the arguments in main, passed to FewsInstance.init, added to the patch-restart
     * arguments and executed once the main window is shown.
     */
    private static String[] rmiCommands = null;
    /**
     * Written by main and read by restart, which can run on another thread, hence volatile.
     */
    private static volatile File startupDir = null;

    private Application() {}

    /**
     *
     * @param args [region name or dir] [bin dir]
     */
    public static void main(final String[] args) {
        // Start from a single console appender; %r prints the milliseconds since logging started.
        Logger.getRootLogger().removeAllAppenders();
        BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%r [%t] %p %c %x - %m%n")));

        // Captured before anything else runs so that restart relaunches from the original working
        // directory.
        startupDir = FileUtils.getCurrentDir();

        // Java runtime startup time
        if (System.getProperty("startupJreMillis") == null)
            System.setProperty("startupJreMillis", Long.toString(System.currentTimeMillis() - ManagementFactory.getRuntimeMXBean().getStartTime()));

        rmiCommands = ExplorerRmiService.extractRmiCommands(args);
        // Null and empty entries are dropped, so only real positional arguments are counted
        // against the limit of two.
        String[] nonNullArgs = Clasz.strings.newArrayFromWhere(args, desc -> desc != null && !desc.isEmpty());
        if (nonNullArgs.length > 2) {
            JOptionPane.showMessageDialog(null, "Usage : Explorer [region name or dir] [bin dir]", "Explorer", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        // The second positional argument is the bin dir; with zero or one argument it stays null.
        String binDirPath = nonNullArgs.length == 2 ? nonNullArgs[1] : null;
        // A non-null result means the user chooses a region from a dialog; otherwise the first
        // argument, or user.dir when there are no arguments, is the region dir.
        File[] regionDirs = FewsGuiUtil.getRegionDirParents(nonNullArgs);
        String regionDir;
        if (regionDirs == null) {
            regionDir = nonNullArgs.length == 0 ? System.getProperty("user.dir") : nonNullArgs[0];
        } else {
            RegionDirChooser chooser = new RegionDirChooser(regionDirs);
            chooser.setVisible(true);
            File selected = chooser.getSelected();
            chooser.dispose();
            // Closing the chooser without a selection ends the process.
            if (selected == null) System.exit(-1);
            regionDir = selected.getPath();
            // Time spent in the chooser is excluded from the startup statistics.
            resetApplicationStartTime();
        }

        try {
            // Initialises the instance with the region and bin dirs, the log4j config file name
            // and its default resource, and login as the connection callback.
            FewsInstance.init(regionDir, binDirPath, false, null, false, "Log4jConfig.xml", "nl/ixvodex/fews/gui/explorer/DefaultLog4jConfig-FewsExplorer.xml",
                    Application::login, rmiCommands);

            if (Patch.isRestartRequired()) {
                // The restart arguments are region dir, then bin dir, then the RMI commands, so
                // the restarted application parses the same positional arguments.
                String[] args2 = Clasz.strings.join(new String[]{FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath()}, rmiCommands);
                Patch.restartApplication(Application.class, args2);

                while (System.getProperty("startupFinished") == null) ThreadUtils.sleep(100);

                File rootTempDir = TempDirFactory.getRootTempDir();
                // The class list is saved only when the temp dir lies under the region dir's
                // parent and no list exists yet, so it is written at most once.
                boolean tempDirInRegionDir = rootTempDir.getPath().startsWith(FewsInstance.getRegionDir().getParent());
                File listFile = new File(rootTempDir, "startup.cls");
                if (tempDirInRegionDir && !listFile.exists())
                    AheadClassLoader.saveClassList(listFile, Patch.getLoadedClasses());
                // Startup has finished in the restarted application, so the rest of main is
                // skipped.
                return;
            }
        } catch (SQLTimeOutException e) {
            // A database timeout ends the process, with either the timeout message or a no-network
            // notice.
            if (SystemUtils.isNetworkAvailable()) {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), e.getMessage(), "Direct database connection", JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "No network available", "Direct database connection", JOptionPane.INFORMATION_MESSAGE);
            }
            System.exit(-1);
        } catch (Interruption interruption) {
            System.exit(-1);
        } catch (Throwable throwable) {
            log.error(throwable.getMessage(), throwable);
            // Every failure is logged and ends the process, but the dialog is shown only when
            // there is a message.
            if (throwable.getMessage() != null)
                ErrorDisplayer.showErrorMessage(throwable);
            System.exit(-1);
        }

        // Changed root config files need a fresh process, so startup stops here.
        if (updateRootConfigFiles()) {
            restart(RestartChoice.RESTART);
            return;
        }

        FewsGuiUtil.initHelpFile();
        App.setProduct("FEWS Operator Client");

        // Set the speed monitor
        FileUtils.setSpeedMonitor(new SpeedMonitor(10000));

        //Show the gui
        ErrorDisplayer.init();
        // Loading runs off the main thread; run later passes window creation to the event thread.
        new Thread(Application::loadFewsRunnable, "_Load Fews").start();
    }

    /**
     * Walks the client config, and a missing config, choice or connection sequence gives no server
     * and SynchProfile.NONE. A direct server group, or exactly one connection with no sync profile
     * ids, is used without a dialog. Otherwise, for example with one connection having two profile
     * ids, the login dialog is shown. Cancelling it exits the process.
     */
    private static Box<DatabaseServerClientConfigComplexType, SynchProfile> login(final ClientConfigComplexType config) {
        if (config == null) return new Box<>(null, SynchProfile.NONE);
        ClientConfigComplexTypeChoice choice = config.getClientConfigComplexTypeChoice();
        if (choice == null) return new Box<>(null, SynchProfile.NONE);
        ConnectionsSequence connectionsSequence = choice.getConnectionsSequence();
        if (connectionsSequence == null) return new Box<>(null, SynchProfile.NONE);
        ConnectionsSequenceChoice connectionsChoice = connectionsSequence.getConnectionsSequenceChoice();
        if (connectionsChoice.getServerConnectionGroup() != null) // Direct connection with database server
            return new Box<>(connectionsChoice.getServerConnectionGroup().getDatabaseServer(), SynchProfile.NONE);
        if (connectionsChoice.getConnectionCount() == 1) {
            ClientConnectionComplexType connection = connectionsChoice.getConnection(0);
            if (connection.getSynchProfileIdCount() == 0)
                return new Box<>(connection.getServerConnectionGroup().getDatabaseServer(), SynchProfile.NONE);
        }
        LoginDialog loginDialog = new LoginDialog(config);
        loginDialog.pack();
        WindowUtils.centerToScreen(loginDialog);
        loginDialog.setVisible(true);
        if (loginDialog.isCanceled()) System.exit(-1);
        // Time spent in the login dialog is excluded from the startup statistics.
        resetApplicationStartTime();
        return new Box<>(loginDialog.getSelectedConnection().getServerConnectionGroup().getDatabaseServer(), getProfile(loginDialog));
    }

    /**
     * No selected profile gives SynchProfile.NONE; otherwise the castor profile is converted with
     * the flag false.
     */
    private static SynchProfile getProfile(LoginDialog loginDialog) {
        SynchProfileComplexType selectedProfile = loginDialog.getSelectedProfile();
        if (selectedProfile == null) return SynchProfile.NONE;
        return SynchProfileCastorUtils.createFromCastor(selectedProfile, false);
    }

    private static void loadFewsRunnable() {
        init();
        run();
    }

    /**
     * Returns true only for an OC client whose config is used from the database, when updateFiles
     * reports an update and the code runs from a jar. Without a jar it shows a dialog, shuts down
     * and exits instead of returning.
     */
    private static boolean updateRootConfigFiles() {
        if (FewsInstance.getClientType() != ClientType.OC) return false;
        DataStore dataStore = FewsInstance.getDataStore();
        if (!dataStore.getConfig().isUsedFromDatabase()) return false;
        if (!RootConfigUpdater.updateFiles(dataStore.getConfig().getRootConfigFiles().getDefaults(), FewsInstance.getRegionDir())) return false;
        if (SystemUtils.getJarFile(FewsInstance.class) == null) {
            // Can not restart in java-based debug mode
            JOptionPane.showMessageDialog(null, "Root config is updated. Can not restart in debug mode. Fews will exit");
            FewsInstance.shutdown();
            System.exit(-1);
        }
        log.info("Application.Startup: Root config has been updated. Application will restart");
        return true;
    }

    /**
     * Uses the start time stored by resetApplicationStartTime when present, otherwise the JVM
     * start; loadTimes measures the total from here.
     */
    static long getApplicationStartTime() {
        String startTimeProperty = System.getProperty("overrulingApplicationStartTime");
        return startTimeProperty == null ? ManagementFactory.getRuntimeMXBean().getStartTime() : Long.parseLong(startTimeProperty);
    }

    /**
     * Reset application start time after startup dialogs, so time spent in dialogs
     * is excluded from startup statistics
     */
    private static void resetApplicationStartTime() {
        // Stored as a system property so it survives an in-process restart through init and run.
        System.setProperty("overrulingApplicationStartTime", Long.toString(System.currentTimeMillis()));
    }

    /**
     * Called from the loading thread and from in-process restarts. It builds the environment on
     * the calling thread, then creates the window on the event thread.
     */
    public static void run() {
        // Set priority of event dispatch thread to take precedence over cpu intensive other threads
        SystemUtils.getEventDispatchThread().setPriority(Thread.NORM_PRIORITY + 3);

        ToolTipManager.sharedInstance().setDismissDelay(100000); //Set dismiss time almost to infinity

        //Set button strings
        JButtonPanel.setApplyText(getLanguage().getString("Global.Apply"));
        JButtonPanel.setApplyMnemonic(getLanguage().getMnemonic("Global.Apply"));
        JButtonPanel.setCloseText(getLanguage().getString("Global.Close"));
        JButtonPanel.setCloseMnemonic(getLanguage().getMnemonic("Global.Close"));
        JButtonPanel.setHelpText(getLanguage().getString("Global.Help"));
        JButtonPanel.setHelpMnemonic(getLanguage().getMnemonic("Global.Help"));

        FewsExplorerEnvironment environment;
        try {
            environment = new FewsExplorerEnvironment(userId, FewsInstance.getClientType(), FewsInstance.getDataStore(), FewsInstance.getSynchronizer());
            FewsInstance.setEnvironment(environment);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        EventQueue.invokeLater(() -> run(environment));
    }

    /**
     * Must run on the event dispatch thread, as the assert checks.
     */
    private static void run(FewsExplorerEnvironment environment) {
        assert ThreadUtils.isEventDispatchThread();
        final FewsExplorer fewsExplorer;
        try {
            fewsExplorer = new FewsExplorer(environment);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The new window is registered before the previous one, such as an earlier explorer window
        // or the restart splash screen, is disposed.
        JFrame oldMainWindow = App.getMainWindow();
        App.setMainWindow(fewsExplorer);
        if (oldMainWindow != null) oldMainWindow.dispose();
        fewsExplorer.setVisible(true);
        fewsExplorer.requestFocus();
        // The log line carries the total startup time and the slower phases from loadTimes.
        log.info("Application.Startup.Finished: " + getLanguage().getString("ApplicationEventType.3") + ' ' + loadTimes(fewsExplorer));

        ErrorDisplayer.setContinueAllowed(true);

        // The two load prompts are shown before the RMI commands from startup are executed.
        environment.askUserToLoadLatestArchivedConfig();
        environment.askUserToLoadLatestLocalDataStore();

        environment.executeRmiCommands(rmiCommands);

        // Set last, after all startup work; the patch-restart branch of main polls this property
        // before saving the class list.
        System.setProperty("startupFinished", "true");
        FewsInstance.shutdownAheadClassLoader(); // startupFinished is detected by the main thread
    }

    /**
     * Builds a summary such as "(total;phase time;phase time)". Nanosecond counters are divided by
     * 1000000 to give milliseconds, the server connect time is listed only for a non-embedded
     * local database, and plugin load times follow the fixed phases.
     */
    private static String loadTimes(final FewsExplorer fewsExplorer) {
        Box<String, Long>[] loadTimes = fewsExplorer.getExplorerPluginLauncher().getLoadTimes();
        List<String> loadTimeStrings = new ArrayList<String>();
        // A missing startupJreMillis counts as 0, which addLoadTime then leaves out.
        addLoadTime("Startup Java Runtime", Long.parseLong(System.getProperty("startupJreMillis", "0")), loadTimeStrings);
        addLoadTime("Acquire region home lock", FewsInstance.getAcquireRegionHomeLockNanos() / 1000000, loadTimeStrings);
        ExtendedDataSource dataSource = FewsInstance.getDataSource();
        DataStore dataStore = FewsInstance.getDataStore();
        if (!dataSource.getLocal().isEmbedded()) addLoadTime("Connecting to database server", dataSource.getConnectingToServerNanos() / 1000000, loadTimeStrings);
        addLoadTime("Scan config files", dataStore.getConfig().getInitialRefreshNanos() / 1000000, loadTimeStrings);
        addLoadTime("Unmarshall region config", fewsExplorer.getRegionConfig().getUnmarshalNanos() / 1000000, loadTimeStrings);
        addLoadTime("Unmarshall display groups", DisplayGroups.getLastUnmarshalNanos() / 1000000, loadTimeStrings);
        for(Box<String, Long> loadTime: loadTimes) addLoadTime(loadTime.getObject0(), loadTime.getObject1() / 1000000, loadTimeStrings);
        // The total runs from getApplicationStartTime, so time spent in startup dialogs is not
        // counted.
        long total = System.currentTimeMillis() - getApplicationStartTime();
        return '(' + DateUtils.formatTimeSpanMillis(total) + ';' + TextUtils.join(loadTimeStrings, ';') + ')';
    }

    private static void addLoadTime(final String description, final long loadTime, final List<String> loadTimeStrings) {
        // Phases under 500 ms are left out; 499 is dropped, 500 is listed.
        if (loadTime < 500) return;
        loadTimeStrings.add(description + ' ' + TimeSpan.formatTimeSpan(loadTime, new ArrayList<String>()));
    }

    /**
     * Runs before every call to run, both at first start and on in-process restart. It refreshes
     * userId and the language each time.
     */
    private static void init() {
        FewsInstance.waitWhileMaintenanceMode();

        log.info("Application.Info: " + FewsInstance.getInfo());
        if (Patch.getWarningMessage() != null) {
            log.warn("Application.Warn: " + Patch.getWarningMessage());
            // The patch warning is logged and also shown in a dialog, which blocks until it is
            // closed.
            JOptionPane.showMessageDialog(null, Patch.getWarningMessage(), "Patch warning", JOptionPane.WARNING_MESSAGE);
        }
        // Only at debug level, this writes non-ASCII characters so the log file's encoding can be
        // checked.
        if (log.isDebugEnabled()) log.debug("Testing log file for diacritics and other Unicode characters: \u00df\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00a9\u00c6.");

        userId = FewsUtils.getTruncatedUserId();
        initLanguage();
        // The flag is cleared after deleting, so the settings are wiped only once.
        if (UserSettings.isClearUserSettingsOnRestart()) {
            UserSettings.deleteSettings();
            UserSettings.setClearUserSettingsOnRestart(false);
        }
    }

    /**
     * Replaces messages, corrects the default locale's decimal symbols and registers the matching
     * Swing resource bundle.
     */
    private static void initLanguage() {
        messages = Messages.initLanguage(null, null);
        SystemUtils.correctDefaultLocaleDecimalNumberSymbols();

        SwingUtils.registerDefaultLocaleLanguageResourceBundle();
    }

    public static Messages getLanguage() {
        if (messages == null) initLanguage();
        return messages;
    }

    public static String getString(final String key) {
        return getLanguage().getString(key);
    }

    /**
     * Flushes logs, clears the root task run id and resets the start time for every choice.
     * DELETE_LOCAL_DATASTORE and REBUILD_INDICES_AND_CACHES restart in this process through init
     * and run. The switch choices change the store or config and then fall through to a process
     * relaunch. Every other choice goes straight to the relaunch.
     */
    public static void restart(RestartChoice restartChoice) {
        LogEntriesTableLogAppender.flush();
        FewsInstance.setRootDecoratedTaskRunId(null);
        resetApplicationStartTime();

        if (restartChoice == RestartChoice.DELETE_LOCAL_DATASTORE) {
            // Flushing stays disabled while the store is deleted and is re-enabled in finally even
            // if the delete fails. Afterwards the log writers are disposed and the log table is
            // told its storage was replaced.
            LogEntriesTableLogAppender.setFlushDisabled(true);
            try {
                FewsInstance.deleteDataStore();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            } finally {
                LogEntriesTableLogAppender.setFlushDisabled(false);
            }
            LogEntriesTableLogAppender.disposeLogWriters();
            LogEntriesTableLogAppender.getLogTable().afterStorageReplaced();
            init();
            run();
            return;
        }

        // This choice switches both the data store and the config zip, then relaunches.
        if (restartChoice == RestartChoice.SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP) {
            switchToWaterCoachDataStore();
            switchToConfigZip();
        }

        if (restartChoice == RestartChoice.SWITCH_TO_ANOTHER_LOCAL_DATASTORE)
            switchToWaterCoachDataStore();

        if (restartChoice == RestartChoice.REBUILD_INDICES_AND_CACHES) {
            try {
                FewsInstance.deleteIndexFilesAndCachedDataStore();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            init();
            run();
            return;
        }

        if (restartChoice == RestartChoice.SWITCH_TO_DOWNLOADED_CONFIG_ZIP)
            switchToConfigZip();

        // Without a jar the process cannot be relaunched, so even the relaunch choices restart in
        // this process.
        if (SystemUtils.getJarFile(FewsInstance.class) == null) {
            // Can not restart in java-based debug mode
            init();
            run();
            return;
        }


        try {
            // When the splash image cannot be loaded, the restart goes ahead without a splash
            // screen.
            LoggingSplashScreen loggingSplashScreen = new LoggingSplashScreen(FewsInstance.getSplashImage());
            App.setMainWindow(loggingSplashScreen);
            loggingSplashScreen.setVisible(true);
        } catch (IOException ignored) {
        }
        FewsInstance.shutdown();
        ProcessUtils.getCurrentProcessId(); // Ensure classes are loaded before we try to restart
        // Marks the environment as restarted before the process is relaunched.
        SystemUtils.setEnvironmentVariable("restarted", "true");
        if (Patch.isLoaded()) {
            // This path expects the class loader to be a URLClassLoader when a patch is loaded. A
            // failure to close it is shown in a dialog, and the relaunch still goes ahead.
            URLClassLoader urlClassLoader = ((URLClassLoader)Application.class.getClassLoader());
            try {
                urlClassLoader.close();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, e.getMessage());
            }
        }
        ProcessUtils.restartCurrentProcess(startupDir);
    }

    /**
     * Failures are logged and not rethrown, so restart goes on to relaunch.
     */
    private static void switchToWaterCoachDataStore() {
        try {
            FewsInstance.switchToWaterCoachDataStore();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * After switching to the downloaded zip, the root config files are refreshed from the new
     * config's defaults and the global properties are reloaded. Any failure is logged, the
     * remaining steps are skipped and the restart still continues.
     */
    private static void switchToConfigZip() {
        try {
            FewsInstance.switchToDownloadedConfigZip();
            RootConfigUpdater.updateFiles(FewsInstance.getDataStore().getConfig().getRootConfigFiles().getDefaults(), FewsInstance.getRegionDir());
            GlobalProperties.refresh();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
