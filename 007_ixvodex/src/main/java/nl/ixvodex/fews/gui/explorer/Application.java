/*
 * Starts the desktop explorer client. main either hands off to the config manager or runs main2,
 * which validates the region directory, sets up logging and temp dirs, resolves database logins,
 * refreshes the root config, may switch builds, and shows a splash before initializing the
 * instance. The GUI then loads on a background thread and is built on the event dispatch thread,
 * replacing the splash window. Restart requests arrive as RestartInterruption and are turned by
 * launchNewInstance into a new process, or a new thread outside release mode, carrying properties
 * from getRestartProperties. Static fields carry the chosen login, config revision, RMI commands
 * and the build-download flag between these steps.
 */
package nl.ixvodex.fews.gui.explorer;

import Delft.FEWS;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.login.LoginDialog;
import nl.ixvodex.fews.gui.login.SynchProfilesDialog;
import nl.ixvodex.fews.gui.startup.FewsShortcutUtils;
import nl.ixvodex.fews.system.AheadClassLoader;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.RootConfig;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.TempDirUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.ObsoleteRootConfigUpdater;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.RegionDirChooser;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SQLTimeOutException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main class for FEWS Explorer. Starts, restarts and handles initialization after successful loading.
 */

public final class Application {
    /**
     * Assigned only in the static initializer, after LogUtils.initConsole has run, so the console
     * logging setup is in place when the logger is created.
     */
    private static final Logger log;

    static {
        // A static initializer runs before main, so these properties are set before any other code
        // in this class reads them.
        System.setProperty("jna.nounpack", "true");
        System.setProperty("sun.java2d.uiScale.enabled", "true");
        System.setProperty("sun.java2d.uiScale", "1");
        LogUtils.initConsole();
        log = LogManager.getLogger();
    }

    /**
     * Null until init() runs on the loader thread; run() reads it afterwards when it builds the
     * explorer environment.
     */
    private static String userId = null; // Truncated to SQL column size.
    /**
     * Filled from the arguments in main2, appended to the arguments of any relaunched process,
     * executed once the GUI is up and then reset to empty.
     */
    private static String[] rmiCommands = Clasz.strings.emptyArray();
    /**
     * NONE means no database login is in use; otherwise set by showLoginDialogIfNeeded. Its label
     * is passed on restart as database.id, so the relaunched process picks the same login without
     * a dialog.
     */
    private static UrlUserPassword selectedUrlUserPassword = UrlUserPassword.NONE;
    /**
     * Reset to null at the start of each root config update and set only when that update
     * succeeds; on restart it is passed on as the configRevision property.
     */
    private static String rootConfigRevisionId = null;
    /**
     * Set by the build-download callback; once true, launchNewInstance passes a missing.jpg splash
     * to the relaunched process instead of the region splash image.
     */
    private static boolean buildDownloaded = false;

    /**
     * Private so the class is used only through its static methods.
     */
    private Application() {
    }

    /**
     * Entry point: after the developer region chooser, either the config manager runs or the
     * normal startup path runs, and every outcome of that path, including a restart request, ends
     * in an exit or a relaunch.
     */
    public static void main(String[] args) {
        args = showDevelopersRegionDirChooser(args);
        // With a database URL property and no client config name, the config manager runs instead
        // of the explorer.
        if (FewsSqlUtils.getDatabaseUrlProperty() != null && System.getProperty("client.config.name") == null) {
            // Show config manager to allow the user to make changes and install patches:
            ConfigManagementApplication.main(args);
        } else {
            try {
                try {
                    main2(args);
                } catch (RestartInterruption e) {
                    // A restart request raised anywhere in main2 is relaunched with the bin dir,
                    // patch and VM options it carries. In release mode this process then exits;
                    // outside it, the relaunch runs in a new thread and this call just returns.
                    launchNewInstance(e.getBinDir(), e.getPatch(), new File(System.getProperty("region.home")), true, getRestartProperties(), e.getVmOptions());
                    if (SystemUtils.isReleaseMode(Application.class)) {
                        SystemUtils.exit(0);
                    }
                }
            } catch (SQLLoginCanceledByUserException | Interruption | ThreadDeath e) {
                // User cancellations end quietly with exit code -1; the running file is removed
                // first so the next start does not find a stale instance marker.
                FewsInstance.disposeRunningFile();
                SystemUtils.exit(-1);
            } catch (SQLTimeOutException e) {
                // The look and feel is initialized here because the timeout may occur before any
                // window was created. The dialog reports "No network available" instead of the
                // exception text when the network is down.
                SystemUtils.initLookAndFeelManager();
                log.error(e);
                if (SystemUtils.isNetworkAvailable()) {
                    JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), ExceptionUtils.getMessage(e),
                            "Direct database connection", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "No network available",
                            "Direct database connection", JOptionPane.INFORMATION_MESSAGE);
                }
                FewsInstance.disposeRunningFile();
                SystemUtils.exit(-1);
            } catch (Throwable e) {
                // Any other failure is logged and shown in an error dialog, and the process then
                // exits with code 0, not -1.
                log.error(e);
                SystemUtils.initLookAndFeelManager();
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), ExceptionUtils.getMessage(e),
                        "Error", JOptionPane.ERROR_MESSAGE);
                FewsInstance.disposeRunningFile();
                SystemUtils.exit(0);
            }
        }
    }

    /**
     * The order of steps matters: the region dir must be valid before logging starts, logging and
     * temp dirs must exist before logins are resolved, and the root config and build must be
     * settled before FewsInstance.init and the loader thread.
     */
    private static void main2(String[] args) throws Exception {
        // Set XManifest:
        App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
        // getRestartProperties always adds oldPID, so its presence identifies a process relaunched
        // by this class.
        boolean restarted = System.getProperty("oldPID") != null;
        // Log patching:
        if (SystemUtils.isPatched()) {
            log.info("Patch loaded");
        } else if (restarted) {
            log.info("Restarted");
        } else {
            log.info("Boot from " + BaseBuildUtils.getBootBinDir() + " " + App.getManifest());
        }
        FewsUtils.killOldFewsInstance();

        // Correct client.config.name system property:
        String clientConfigName = SystemUtils.getProperty("client.config.name");
        // The name is normalized to end in .xml, for example "client" becomes "client.xml", so
        // getClientConfigFile can resolve it as a file name.
        if (clientConfigName != null && !TextUtils.endsWithIgnoreCase(clientConfigName, ".xml")) {
            System.setProperty("client.config.name", clientConfigName + ".xml");
        }

        // Validate region home arguments and ensure single instance:
        String regionHome = SystemUtils.getProperty("region.home");
        // Startup is refused when region.home is missing, or when it is the parent of the boot bin
        // dir and contains no client config file.
        if (regionHome == null || (new File(regionHome).equals(BaseBuildUtils.getBootBinDir().getParentFile()) && getClientConfigFile(new File(regionHome)) == null))
            throw new Exception("Please run " + getShortcutsExe() + " to create a new FEWS launcher");
        File regionDir = FewsUtils.validateRegionDir();
        // The RMI commands are extracted before the single-instance check, which receives them.
        rmiCommands = ExplorerRmiService.extractRmiCommands(args);
        FewsInstance.ensureSingleInstance(regionDir, rmiCommands);

        // Initialize log file:
        if (BaseBuildUtils.isDelftFewsConsoleExeUsed()) {
            // Using the console executable forces the log.debug property on.
            System.setProperty("log.debug", "true");
        }
        // Logging starts only after the region dir is validated, because log.txt and the client
        // config that holds the log settings are read from that dir.
        initLogging(restarted, regionDir);
        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(regionDir, "jvm-error.txt"));
        FewsUtils.excludeLoggingForCertainThirdPartyClasses();

        // Initialize temp dir:
        BaseBuildUtils.validateLibraryPath();
        // temp/cache is created before the class archive check below, which reads launcher.lst
        // from it.
        FileUtils.ensureDirExists(new File(regionDir, "temp/cache"));
        File tempDir = getTempDir(regionDir);
        SystemUtils.initTempDir(tempDir);
        SystemUtils.setCurrentDirectory(tempDir);
        TempDirUtils.cleanTempDir(SystemUtils.getTempDir());

        // Restart to create class archive in case of Windows:
        if (SystemUtils.isReleaseMode(Application.class)) {
            // On the first Windows start in release mode, a missing or invalid launcher.lst
            // triggers a restart with a 512 MB heap. The relaunched process has oldPID set, so
            // this check cannot repeat there.
            if (SystemUtils.IS_MS_WINDOWS && !restarted && !BaseBuildUtils.isClassArchiveFileValid(new File(regionDir, "temp/cache/launcher.lst"), BaseBuildUtils.getBootBinDir(), null)) {
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx512m");
            }
        }

        // Setting for caching to disk in case of netCDF:
        System.setProperty("nj22.cache", SystemUtils.getTempDir() + "/.unidata/cache");

        // Check if host names are trusted:
        TrustStoreHandler.initOnlyTrustedHostNames();

        // Get (shortcut) database logins, show login dialog and download build:
        UrlUserPassword[] databaseUrlsUsersPasswords = getDatabaseUrlsUsersPasswords(regionDir);
        // Sets selectedUrlUserPassword, which the root config update and the build switch below
        // both use.
        showLoginDialogIfNeeded(databaseUrlsUsersPasswords);
        if (SystemUtils.isUnpatched()) {
            // Filled by the consumer during updateRootConfig. Java evaluates arguments left to
            // right, so availableBuilds.get() runs only after the update has stored the builds; it
            // stays empty when the update returns early.
            AtomicReference<BaseBuild[]> availableBuilds = new AtomicReference<>(BaseBuild.clasz.emptyArray());
            switchAndDownloadBuildWithUserInteraction(regionDir, updateRootConfigShowLoginDialogAgainIfNeeded(regionDir, databaseUrlsUsersPasswords, availableBuilds::set), availableBuilds.get());
        }

        // Show splash screen containing log:
        SystemUtils.initLookAndFeelManager();
        // The splash becomes the main window so that run(FewsExplorerEnvironment) can dispose of
        // it once the explorer frame is shown.
        LoggingSplashScreen splash = new LoggingSplashScreen(getSplashFile(regionDir));
        App.setMainWindow(splash);
        splash.setVisible(true);
        preventTwoTimesInvalidCertificateWarning();

        // selectSynchProfile is passed as the callback for choosing a synch profile.
        FewsInstance.init(regionDir, false, false, Application::selectSynchProfile,
                rmiCommands, selectedUrlUserPassword, System.getProperty("configRevision"));
        FewsGuiUtil.initHelpFile();

        App.setProduct("FEWS " + FewsInstance.getClientType());
        FileUtils.setSpeedMonitor(new SpeedMonitor(10000L));
        ErrorDisplayer.init();

        // Load the Fews in a separate thread:
        Thread thread = new Thread(Application::loadFewsRunnable, "_Load Fews");
        // Priority 3 is below the normal thread priority of 5, leaving the event dispatch thread
        // responsive while the loader runs.
        thread.setPriority(3);
        thread.start();
    }

    /**
     * Without session.temp.dirs every session shares regionDir/temp/session; with it, each session
     * gets a unique dir under that parent after stale ones are cleaned.
     */
    private static File getTempDir(File regionDir) throws Exception {
        String sessionTempDirs = SystemUtils.getProperty("session.temp.dirs");
        if (sessionTempDirs == null) return new File(regionDir, "temp/session");
        File tempParentDir = new File(sessionTempDirs);
        FileUtils.ensureDirExists(tempParentDir);
        cleanupOldTempDirs(tempParentDir);
        return createUniqueTempDir(regionDir, tempParentDir);
    }

    /**
     * The name joins the region dir name, the user name with invalid file name chars replaced by
     * '_', and a GMT timestamp to the millisecond. On a collision the timestamp is raised by one
     * millisecond and tried again, so the loop ends only when a dir is created or tryCreateDir
     * throws.
     */
    private static File createUniqueTempDir(File regionDir, File tempParentDir) throws Exception {
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMdd_HHmmss_SSS", TimeZoneUtils.GMT, Locale.US, null);
        long currentTimeMillis = System.currentTimeMillis();
        while (true) {
            File dirCandidate = new File(tempParentDir, String.format("%s_%s_%s",
                    regionDir.getName(), FileUtils.replaceInvalidFileNameChars(SystemUtils.USER_NAME, '_'), dateFormat.format(currentTimeMillis)));
            if (tryCreateDir(dirCandidate)) return dirCandidate;
            currentTimeMillis += 1;
        }
    }

    /**
     * mkdir is retried up to 100 times. It returns true when it creates the dir and false when the
     * dir already exists, so the caller picks another name; persistent failure without an existing
     * dir throws.
     */
    private static boolean tryCreateDir(File dir) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (dir.mkdir()) return true;
            if (dir.exists()) return false;
        }
        throw new Exception("Failed to create " + dir);
    }

    /**
     * Removes session dirs whose fews.running file is older than five minutes.
     */
    private static void cleanupOldTempDirs(File tempParentDir) {
        File[] dirs = tempParentDir.listFiles(FileUtils.DIRS);
        if (dirs == null) return;
        for (File tempDir : dirs) {
            try {
                File runningFile = new File(tempDir, "fews.running");
                // lastModified returns 0 when the running file is missing, so dirs without one are
                // never removed here.
                long lastModified = runningFile.lastModified();
                // Only temp dirs whose running file was not touched for 5 minutes
                if (lastModified != 0 && lastModified <= System.currentTimeMillis() - 300000L) {
                    TempDirUtils.cleanTempDir(tempDir);
                    File[] contents = tempDir.listFiles();
                    // The dir is deleted only when, after cleaning, the running file is its single
                    // remaining entry and could itself be deleted.
                    if (contents != null && contents.length == 1 && runningFile.delete()) {
                        FileUtils.delete(tempDir);
                    }
                }
            } catch (Exception e) {
                // Failures are logged at debug level per dir, so one inaccessible dir does not
                // stop the cleanup of the others.
                log.debug("No access to %s\n%s", tempDir, e.getMessage());
            }
        }
    }

    private static void preventTwoTimesInvalidCertificateWarning() {
        // All four checks must pass. configRevision and database.id are written by
        // getRestartProperties, so they match only in a relaunched process whose login label
        // equals the selected one and whose URL uses the vjdbc servlet scheme.
        if (selectedUrlUserPassword == UrlUserPassword.NONE)
            return;
        if (System.getProperty("configRevision") == null)
            return;
        if (!TextUtils.equals(System.getProperty("database.id"), selectedUrlUserPassword.getLabel()))
            return;
        if (!selectedUrlUserPassword.getUrl().startsWith("jdbc:vjdbc:servlet:"))
            return;
        try {
            // The servlet prefix is stripped, the remainder is parsed as a URL, and its host is
            // registered as always trusted.
            TrustStoreHandler.addAlwaysTrustedHostName(new URL(selectedUrlUserPassword.getUrl().substring("jdbc:vjdbc:servlet:".length())).getHost());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private static void initLogging(boolean restarted, File regionDir) {
        // The defaults are level 1 with debug off; they stay in effect when the client config is
        // missing or cannot be parsed.
        AtomicInteger logLevel = new AtomicInteger(1);
        AtomicBoolean debugEnabled = new AtomicBoolean(false);
        try {
            RootConfigUtils.tryParseLogConfig(getClientConfigFile(regionDir),
                    logLevel::set, debugEnabled::set);
        } catch (Exception e) {
            // A parse failure is logged only at debug level, and startup continues with the
            // defaults.
            log.debug(e);
        }

        if (debugEnabled.get()) LogUtils.setRootLevel(Level.DEBUG);
        LogUtils.init(new File(regionDir, "log.txt"), logLevel.get(), restarted, BaseBuildUtils.isDelftFewsConsoleExeUsed());
    }

    private static void switchAndDownloadBuildWithUserInteraction(File regionDir, final XManifest manifest, BaseBuild[] builds) throws Exception {
        // The callback shows a fresh splash and records buildDownloaded, which changes the splash
        // that launchNewInstance passes to a relaunched process.
        BaseBuildUtils.switchAndDownloadBuildWithUserInteraction(
                regionDir, selectedUrlUserPassword, RootConfigUtils.getJvmOptions(regionDir), manifest, builds, true, () -> {
                    SystemUtils.initLookAndFeelManager();
                    LoggingSplashScreen splash = new LoggingSplashScreen(getSplashFile(regionDir));
                    App.setMainWindow(splash);
                    splash.setVisible(true);
                    buildDownloaded = true;
                });
    }

    public static void launchNewInstance(File baseBuildDir, File patchFile, File regionDir, boolean useClassArchives,
                                         LinkedHashMap<String, String> extraProperties, String... args) throws Exception {
        // When deleteRegionHomeOnExit is set, no relaunch happens at all: a message is shown and
        // the process exits.
        if (System.getProperty("deleteRegionHomeOnExit") != null) { // Prevent restart when archive snapshot is used
            JOptionPane.showMessageDialog(null, "It's not possible to restart when an archive snapshot is used");
            SystemUtils.exit(0);
        }
        if (patchFile == null)
            log.info("Reboot from " + baseBuildDir + " " + BaseBuildUtils.getBaseBuildManifest(baseBuildDir));
        else
            log.info((extraProperties.get("deleteRegionHomeOnExit") == null ? "Restart" : "Start") + " with patch " + SystemUtils.getManifest(patchFile) + " and base build " + baseBuildDir + " " + BaseBuildUtils.getBaseBuildManifest(baseBuildDir));
        if (BaseBuildUtils.isDumpClassListEnabled() && SystemUtils.isUnpatched())
            FileUtils.writeText(new File(regionDir, "temp/cache/launcher.lst.build"), BaseBuildUtils.getClassArchiveFileBuildText(BaseBuildUtils.getBootBinDir(), null)); // Save build label of the classes archive
        File fewsExecutable = BaseBuildUtils.getFewsExecutable(baseBuildDir, BaseBuildUtils.isDelftFewsConsoleExeUsed(), patchFile != null);

        // Patch starts use the explorer archive files, others the launcher ones.
        String archiveName = patchFile == null ? "launcher" : "explorer";
        boolean jsaValid = BaseBuildUtils.isClassArchiveFileValid(new File(regionDir, "temp/cache/" + archiveName + ".jsa"), baseBuildDir, patchFile);
        boolean lstValid = BaseBuildUtils.isClassArchiveFileValid(new File(regionDir, "temp/cache/" + archiveName + ".lst"), baseBuildDir, patchFile);

        // A valid .jsa is preferred. The .lst is passed only when neither file is valid, and both
        // are passed only with useClassArchives. For example, jsa invalid and lst invalid gives
        // lstName "launcher.lst"; jsa invalid but lst valid passes neither.
        String jsaName = jsaValid && useClassArchives ? archiveName + ".jsa" : null;
        String lstName = !jsaValid && !lstValid && useClassArchives ? archiveName + ".lst" : null;
        File splashFile = getSplashFile(regionDir);

        if (buildDownloaded) splashFile = new File(regionDir, "missing.jpg"); //set missing image if build download occurred just before an FEWS restart
        // The pending RMI commands are appended to the child's arguments so the new process still
        // executes them.
        String[] newArgs = Clasz.strings.join(
                BaseBuildUtils.getArguments(baseBuildDir, fewsExecutable, regionDir, patchFile, jsaName, lstName, FEWS.class, args, splashFile, extraProperties)
                , rmiCommands);
        String[] envp = getEnvp(baseBuildDir);
        LogUtils.initConsole();

        if (SystemUtils.isReleaseMode(Application.class)) {
            // In release mode log4j is shut down before the child starts. On Linux this JVM exits
            // right away; elsewhere it waits for the child process to end.
            LogManager.shutdown();
            Process process = SystemUtils.exec(
                    fewsExecutable, newArgs, envp,
                    FileUtils.ensureDirExists(new File(regionDir, "temp/session")), LogUtils.getRootLevel() == Level.DEBUG);
            if (SystemUtils.IS_LINUX) System.exit(0);
            process.waitFor();
        } else {
            // Outside release mode the restart runs main again in a new thread group that has the
            // new arguments registered as its system properties.
            ThreadGroup group = new ThreadGroup("patch " + patchFile);
            SystemUtils.setUnitTestSystemProperties(group, newArgs);
            Thread thread = new Thread(group, () -> Application.main(Clasz.strings.emptyArray()), "main_restarted");
            thread.setPriority(3);
            thread.start();
        }
    }

    private static LinkedHashMap<String, String> getRestartProperties() {
        // A LinkedHashMap keeps the properties in insertion order when they are turned into
        // arguments.
        LinkedHashMap<String, String> extraProperties = new LinkedHashMap<>();
        ProcessHandle ph = ProcessHandle.current();
        // The value is "pid_startMillis"; for example, pid 1234 started at epoch millisecond 5000
        // gives "1234_5000", and an unknown start instant gives "1234_0".
        CollectionUtils.extend(extraProperties, "oldPID", ph.pid() + "_" + ph.info().startInstant().orElse(Instant.EPOCH).toEpochMilli());
        BaseBuildUtils.copyPropertyIfExists("log.debug", extraProperties);
        BaseBuildUtils.copyPropertyIfExists("autoRollingBarrel", extraProperties);
        BaseBuildUtils.copyPropertyIfExists("database.upgrade.disabled", extraProperties);
        BaseBuildUtils.copyPropertyIfExists("parentRegionHome", extraProperties);
        BaseBuildUtils.copyPropertyIfExists("FEWS_USER_GROUPS_FOR_CURRENT_USER", extraProperties);
        assert System.getProperty("deleteRegionHomeOnExit") == null;
        if (SystemUtils.IS_MS_WINDOWS) {
            CollectionUtils.extend(extraProperties, "java.locale.providers", "SPI,JRE");
        }
        if (selectedUrlUserPassword != UrlUserPassword.NONE)
            CollectionUtils.extend(extraProperties, "database.id", selectedUrlUserPassword.getLabel()); // Needed to remember the selected login
        if (rootConfigRevisionId != null)
            CollectionUtils.extend(extraProperties, "configRevision", rootConfigRevisionId);
        // The original start time is carried over, so the load time logged after startup includes
        // the time spent before the restart.
        CollectionUtils.extend(extraProperties, "start.time", Long.toString(getApplicationStartTime()));
        BaseBuildUtils.copyPropertyIfExists("client.config.name", extraProperties);
        BaseBuildUtils.copyDatabaseUrlProperty(extraProperties);
        return extraProperties;
    }

    private static File getSplashFile(File regionDir) {
        // Takes the first region file whose name ends with splash.jpg, ignoring case;
        // File.listFiles gives no order guarantee, so with several matches the choice is
        // arbitrary.
        File[] files = regionDir.listFiles((dir, name) -> TextUtils.endsWithIgnoreCase(name, "splash.jpg"));
        if (files != null && files.length > 0) return files[0];
        return new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
    }

    private static String[] getEnvp(File baseBuildDir) {
        // Only on Linux, and only when LD_LIBRARY_PATH is set but does not already start with the
        // native library dir, is the variable returned with that dir prepended. For example,
        // "/usr/lib" becomes "<nativeDir>:/usr/lib".
        if (!SystemUtils.IS_LINUX) return Clasz.strings.emptyArray();
        String ldLibraryPath = SystemUtils.getenv("LD_LIBRARY_PATH");
        if (ldLibraryPath == null) return Clasz.strings.emptyArray();
        if (ldLibraryPath.startsWith(BaseBuildUtils.getNativeLibraryDir(baseBuildDir).getPath())) return Clasz.strings.emptyArray();
        return new String[]{"LD_LIBRARY_PATH=" + BaseBuildUtils.getNativeLibraryDir(baseBuildDir) + ":" + ldLibraryPath};
    }

    private static XManifest updateRootConfigShowLoginDialogAgainIfNeeded(final File regionDir, UrlUserPassword[] currentPasswords,
                                                                          Consumer<BaseBuild[], Error> availableBuildsConsumer) throws Exception {
        AtomicBoolean configChanged = new AtomicBoolean();
        while (true) {
            XManifest result = updateRootConfig(regionDir, selectedUrlUserPassword, () -> configChanged.set(true),
                    availableBuildsConsumer);
            if (!configChanged.get())
                return result;
            UrlUserPassword[] futurePasswords = getDatabaseUrlsUsersPasswords(regionDir);
            if (Arrays.equals(currentPasswords, futurePasswords))
                return result;
            String currentUrl = selectedUrlUserPassword.getUrl();
            // Clearing database.id prevents automatic reselection of the old login, so a dialog
            // appears whenever more than one login is configured.
            System.clearProperty("database.id");
            showLoginDialogIfNeeded(futurePasswords);
            if (TextUtils.equals(currentUrl, selectedUrlUserPassword.getUrl()))
                return result;
            // The next pass compares against the logins just loaded and updates with the newly
            // selected login.
            currentPasswords = futurePasswords;
        }
    }

    private static XManifest updateRootConfig(final File regionDir, final UrlUserPassword selectedUrlUserPassword,
                                              nl.ixvodex.util.function.Runnable<Error> updatedRootConfigConsumer,
                                              Consumer<BaseBuild[], Error> availableBuildsConsumer) throws Exception {
        // There is nothing to update without a login or when the URL uses the vjdbc RMI scheme;
        // these return null, so no patch manifest is applied.
        if (selectedUrlUserPassword == UrlUserPassword.NONE) return null;
        if (selectedUrlUserPassword.getUrl().startsWith("jdbc:vjdbc:rmi")) return null;

        File clientConfigFile = getClientConfigFile(regionDir);
        // getClientConfigFile may return a named file that does not exist yet; that case passes
        // here and is handled by the exists checks below.
        if (clientConfigFile == null) throw new Exception("No client config file found in " + regionDir);

        log.info("Update root config");
        // Reset first so a failed update does not leave an earlier revision to be passed on at
        // restart.
        rootConfigRevisionId = null;
        try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(
                ClientType.OC.getName(), 1, false, true,
                new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(),
                new FewsSqlPreprocessor(), null,
                "no clientConfig", selectedUrlUserPassword, false)) {
            try {
                dataSource.testConnection();
            } catch (SQLLoginCanceledByUserException e) {
                throw e;
            } catch (Exception e) {
                // Other connection failures are tolerated only when a client config already exists
                // and it marks this login as using synchronization; the update is then skipped and
                // null returned.
                if (!clientConfigFile.exists()) throw e;
                if (!XmlUtils.parse(clientConfigFile, xmlReader -> DataSourceCastorUtils.isConnectionUsingSynchronization(xmlReader, selectedUrlUserPassword.getLabel()))) throw e;
                log.info("Can not connect to %s", selectedUrlUserPassword);
                return null;
            }

            RootConfig rootConfig = new RootConfig(dataSource, regionDir, clientConfigFile.getName(), ClientType.OC);
            try {
                rootConfig.run();
                rootConfig.updateRootConfig();
                if (rootConfig.isFileChanged())
                    updatedRootConfigConsumer.run();
                rootConfigRevisionId = rootConfig.getRevisionId();
                availableBuildsConsumer.accept(new BaseBuildFileSetsTable(dataSource).getAvailableBuilds());
                return rootConfig.getPatchManifest();
            } catch (Exception e) {
                // Without an existing client config a failed download is fatal; otherwise the
                // failure is logged and startup continues with the local file.
                if (!clientConfigFile.exists()) throw e;
                log.error("Failed to download root config\n" + e.getMessage(), e);
                return null;
            }
        }
    }

    private static void showLoginDialogIfNeeded(UrlUserPassword[] databaseUrlsUsersPasswords) throws Exception {
        // With no logins selectedUrlUserPassword stays unchanged, and a single login is taken
        // without asking.
        if (databaseUrlsUsersPasswords.length == 0) return;
        if (databaseUrlsUsersPasswords.length == 1) {
            selectedUrlUserPassword = databaseUrlsUsersPasswords[0];
            return;
        }
        String id = System.getProperty("database.id");
        // A login whose label equals database.id, as set on restart, is chosen without showing the
        // dialog.
        UrlUserPassword password = ObjectArrayUtils.getFirst(databaseUrlsUsersPasswords, p -> p.getLabel().equals(id));
        if (password != null) {
            selectedUrlUserPassword = password;
            return;
        }

        SystemUtils.initLookAndFeelManager();
        LoginDialog loginDialog = new LoginDialog(databaseUrlsUsersPasswords);
        loginDialog.pack();
        WindowUtils.centerToScreen(loginDialog);
        loginDialog.setVisible(true);
        // Cancelling throws CanceledByUserInterruption, which main catches and turns into exit
        // code -1.
        if (loginDialog.isCanceled()) throw new CanceledByUserInterruption();

        selectedUrlUserPassword = loginDialog.getSelectedConnection();
    }

    private static UrlUserPassword[] getDatabaseUrlsUsersPasswords(File regionDir) throws Exception {
        // The database.url property becomes a login labelled "database.url property", or NONE when
        // it is absent.
        String shortcutDatabaseUrl = FewsSqlUtils.getDatabaseUrlProperty();
        File rootConfigFile = getClientConfigFile(regionDir);
        UrlUserPassword shortcutDatabaseProperty = shortcutDatabaseUrl == null ? UrlUserPassword.NONE :
                SqlUtils.parse(shortcutDatabaseUrl).withLabel("database.url property");

        if (rootConfigFile == null || !rootConfigFile.exists()) {
            // Without a client config file only the property login can be offered, giving an empty
            // array or a single entry.
            return shortcutDatabaseProperty == UrlUserPassword.NONE ? UrlUserPassword.clasz.emptyArray() : new UrlUserPassword[]{shortcutDatabaseProperty};
        }

        UrlUserPassword[] passwords = XmlUtils.parse(rootConfigFile, xmlReader -> DataSourceCastorUtils.parseDatabaseUrlUserPasswords(xmlReader, rootConfigFile.getPath()));
        overruleClientConfigCredentialsWithShortcutCredentials(passwords, shortcutDatabaseProperty);
        // The entry whose URL equals the property login is moved to the front, or the property
        // login itself when none matches. For example, config logins [A, B] with the property URL
        // equal to B give [B', A], where B' has the property's credentials and B's label; a
        // property matching neither gives [P, A, B].
        final UrlUserPassword connection = ObjectUtils.defaultIfNull(
                ObjectArrayUtils.getFirst(passwords, p -> p.urlEquals(shortcutDatabaseProperty)),
                shortcutDatabaseProperty);
        ArrayBuilder<UrlUserPassword> connections = UrlUserPassword.clasz.newArrayBuilder();
        if (connection != UrlUserPassword.NONE) connections.add(connection);
        // The identity comparison leaves out only the entry already placed first.
        ObjectArrayUtils.forEachWhere(passwords, p -> p != connection, connections::add);
        return connections.build();
    }


    private static void overruleClientConfigCredentialsWithShortcutCredentials(UrlUserPassword[] passwords, UrlUserPassword shortcutDatabaseProperty) {
        // Each config login with the same URL as the property login is replaced in place by the
        // property login under the config login's label.
        if (shortcutDatabaseProperty == UrlUserPassword.NONE) return;
        for (int i = 0; i < passwords.length; i++) {
            final UrlUserPassword clientConfigPassword = passwords[i];
            if (clientConfigPassword.urlEquals(shortcutDatabaseProperty)) {
                passwords[i] = shortcutDatabaseProperty.withLabel(clientConfigPassword.getLabel()); // overruled with label of client config
                // Store user and password of the client config for later use by the shortcut
                if (shortcutDatabaseProperty.getUserPassword() == UserPassword.NONE && clientConfigPassword.getUserPassword() != UserPassword.NONE) {
                    try {
                        File passwordFile = new File(System.getProperty("user.home"), ".fews/secrets/" + ChecksumUtils.toSha256BinHex(clientConfigPassword.getUrl()));
                        // An existing file is never overwritten.
                        if (!passwordFile.exists()) {
                            FileUtils.ensureDirExists(passwordFile.getParent());
                            FileUtils.writeBytes(passwordFile, SystemUtils.protectUserSecret((clientConfigPassword.getUser() + "\n" + clientConfigPassword.getPassword()).getBytes(StandardCharsets.UTF_8)));
                        }
                    } catch (IOException e) {
                        // Failing to write the file only logs a warning; the login list is still
                        // updated.
                        log.warn(e.getMessage(), e);
                    }
                }
            }
        }
    }

    private static File getClientConfigFile(File regionDir) throws Exception {
        // The client.config.name property takes precedence; otherwise RootConfigUtils chooses
        // among the region's files for "clientConfig.xml", and callers treat a null result as no
        // client config.
        String clientConfigName = System.getProperty("client.config.name");
        return clientConfigName != null ?
                new File(regionDir, clientConfigName) :
                RootConfigUtils.getSingleRootConfigFile(FileUtils.listFiles(regionDir), "clientConfig.xml");
    }

    /**
     * Method that shows a dialog for developers to choose a region dir when not running in release mode.
     */
    private static String[] showDevelopersRegionDirChooser(String[] args) {
        // Runs only in non-release mode when region.home is not yet set.
        if (System.getProperty("region.home") != null) return args;
        if (SystemUtils.isReleaseMode(Application.class)) return args;

        File[] regionDirParents = FewsGuiUtil.getRegionDirParents(args);
        File selected;
        // The chooser is shown again after each relative selection, which launches the shortcut
        // creation GUI; a null selection exits with -1, and an absolute one ends the loop.
        while (true) {
            final RegionDirChooser dialog = new RegionDirChooser(regionDirParents);
            dialog.setVisible(true);

            selected = dialog.getSelected();
            dialog.dispose();
            if (selected == null)
                System.exit(-1);
            if (selected.isAbsolute()) break;

            try { // Launch gui to create a shortcut
                FewsShortcutUtils.runWithoutExit(Clasz.strings.emptyArray());
            } catch (Interruption | ThreadDeath t) {
                // Interruptions are rethrown; any other failure of the shortcut GUI is shown in a
                // dialog and the chooser reopens.
                throw t;
            } catch (Throwable throwable) {
                JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(throwable));
            }
        }
        // A directory becomes region.home; any other absolute file is treated as a shortcut whose
        // properties are loaded.
        if (selected.isDirectory())
            System.setProperty("region.home", selected.getPath());
        else
            FewsShortcutUtils.putLnkProperties(selected);
        // The start time is reset so time spent in the chooser does not count toward the logged
        // load time. The original arguments are dropped.
        resetApplicationStartTime();
        return Clasz.strings.emptyArray();
    }

    private static SynchProfile selectSynchProfile(SynchProfileComplexType[] synchProfiles) {
        SynchProfilesDialog dialog = new SynchProfilesDialog(synchProfiles);
        dialog.pack();
        WindowUtils.centerToScreen(dialog);
        Rectangle bounds = dialog.getBounds();
        // The dialog is widened by 50 pixels and then clipped to the screen work area.
        bounds.setSize(bounds.width + 50, bounds.height);
        dialog.setBounds(WindowUtils.getWorkArea(dialog).intersection(bounds)); // keep the widened dialog within the work area
        // The dialog is shown only when there is more than one profile to choose from.
        if (synchProfiles.length > 1) {
            dialog.collapseProfileEditor();
            dialog.pack();
            dialog.setVisible(true);
        }
        if (dialog.isCanceled()) System.exit(-1);

        // Time spent choosing a profile is excluded from the logged load time.
        resetApplicationStartTime();

        SynchProfileComplexType selectedProfile = dialog.getSelectedProfile();
        // No selection yields SynchProfile.NONE.
        return selectedProfile == null ? SynchProfile.NONE :
                SynchProfileCastorUtils.createFromCastor(selectedProfile, false);
    }

    /**
     * Method that loads the FEWS in a separate thread.
     */
    private static void loadFewsRunnable() {
        // init() must run first because it sets userId, which run() passes to the environment.
        init();
        run();
    }

    static long getApplicationStartTime() {
        // start.time is set by getRestartProperties or by the resets in this class; otherwise the
        // JVM start time is used.
        String startTime = System.getProperty("start.time");
        return startTime != null ? Long.parseLong(startTime) : ManagementFactory.getRuntimeMXBean().getStartTime();
    }

    private static void resetApplicationStartTime() {
        System.setProperty("start.time", Long.toString(System.currentTimeMillis()));
    }

    /**
     * Method in which some last settings are set and to which all initialization is delegated. Also directs the flow of
     * the program to the actual start of the FEWS.
     */
    public static void run() {
        // Raises the event dispatch thread to priority 8 and keeps tooltips visible for 100
        // seconds.
        SystemUtils.getEventDispatchThread().setPriority(Thread.MAX_PRIORITY - 2);
        ToolTipManager.sharedInstance().setDismissDelay(100000);
        //Application uses Messages instead of MultiLanguagesString
        JButtonPanel.setApplyText(Messages.getGlobal().getString("Global.Apply"));
        JButtonPanel.setApplyMnemonic(Messages.getGlobal().getMnemonic("Global.Apply"));
        JButtonPanel.setCloseText(Messages.getGlobal().getString("Global.Close"));
        JButtonPanel.setCloseMnemonic(Messages.getGlobal().getMnemonic("Global.Close"));
        JButtonPanel.setHelpText(Messages.getGlobal().getString("Global.Help"));
        JButtonPanel.setHelpMnemonic(Messages.getGlobal().getMnemonic("Global.Help"));

        FewsExplorerEnvironment environment;
        try {
            environment = new FewsExplorerEnvironment(userId,
                    FewsInstance.getClientType(), FewsInstance.getDataStore(), FewsInstance.getSynchronizer());
            FewsInstance.setEnvironment(environment);
        } catch (RuntimeException x) {
            // Runtime exceptions pass through unchanged, while checked ones are wrapped, because
            // run() declares no exceptions.
            throw x;
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
        // The environment is built on the calling thread, but the frame is built later on the
        // event dispatch thread.
        EventQueue.invokeLater(() -> run(environment));
    }

    private static void run(final FewsExplorerEnvironment environment) {
        // Must run on the event dispatch thread; the splash stored as main window is replaced by
        // the explorer and disposed.
        assert ThreadUtils.isEventDispatchThread();
        //Create the gui
        FewsExplorer explorer;
        try {
            explorer = new FewsExplorer(environment);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        JFrame mainWindow = App.getMainWindow();
        App.setMainWindow(explorer);
        if (mainWindow != null) mainWindow.dispose();
        explorer.setVisible(true);
        explorer.requestFocus();

        // The load times are logged only after the frame is visible, so the total covers the whole
        // startup.
        log.info("Application.Startup.Finished: " + Messages.getGlobal().getString("ApplicationEventType.3") + ' ' + loadTimes(explorer));

        ErrorDisplayer.setContinueAllowed(true);
        environment.askUserToLoadLatestArchivedConfig();
        environment.askUserToLoadLatestLocalDataStore();
        environment.executeRmiCommands(rmiCommands);
        // The commands run exactly once; clearing them releases the array.
        rmiCommands = Clasz.strings.emptyArray(); // memory release
        System.setProperty("startupFinished", "true");

        FewsInstance.shutdownAheadClassLoader();
        // With class list dumping enabled, the classes loaded during startup are saved for later
        // use.
        if (BaseBuildUtils.isDumpClassListEnabled()) {
            AheadClassLoader.saveClassList(new File(FewsInstance.getCacheDir(), "startup.cls"),
                    BaseBuildUtils.getClasses(FewsInstance.getRegionDir(), "explorer.lst"));
        }
    }

    private static String loadTimes(FewsExplorer explorer) {
        // Each Box holds a process name and a duration in nanoseconds.
        Box[] pluginLoadTimes = explorer.getExplorerPluginLauncher().getLoadTimes();
        ArrayList<String> entries = new ArrayList<>();
        addLoadTime("Startup Java Runtime", Long.parseLong(System.getProperty("startupJreMillis", "0")), entries);
        addLoadTime("Acquire region home lock", FewsInstance.getAcquireRegionHomeLockNanos() / 1000000L, entries);
        ExtendedDataSource dataSource = FewsInstance.getDataSource();
        DataStore dataStore = FewsInstance.getDataStore();
        // Connection time is reported only for a non-embedded database.
        if (!dataSource.getLocal().isEmbedded())
            addLoadTime("Connecting to database server", dataSource.getConnectingToServerNanos() / 1000000L, entries);
        addLoadTime("Scan config files", dataStore.getConfig().getInitialRefreshNanos() / 1000000L, entries);
        addLoadTime("Unmarshall region config", explorer.getRegionConfig().getUnmarshalNanos() / 1000000L, entries);
        addLoadTime("Unmarshall display groups", DisplayGroups.getLastUnmarshalNanos() / 1000000L, entries);
        for (Box loadTime : pluginLoadTimes) addLoadTime((String) loadTime.getObject0(), (Long) loadTime.getObject1() / 1000000L, entries);
        // The result has the form "(total;entry;entry...)", where the total runs from
        // getApplicationStartTime to now.
        return "(" + DateUtils.formatTimeSpanMillis(System.currentTimeMillis() - getApplicationStartTime()) + ";" + TextUtils.join(entries, ';') + ")";
    }

    private static void addLoadTime(String processName, long loadTime, List<String> entries) {
        // Durations under 500 ms are left out; for example, 499 is dropped and 1200 is listed.
        if (loadTime < 500) return;
        entries.add(processName + " " + TimeSpan.formatTimeSpan(loadTime, new ArrayList<>()));
    }

    /**
     * Performs some pre-processing of the settings provided through command line arguments. To be executed during startup
     * of the Fews.
     */
    private static void init() {
        // Runs on the loader thread: it waits for any maintenance mode to end, then sets userId
        // and the language before run() is called.
        FewsInstance.waitWhileMaintenanceMode();

        log.info("Application.Info: " + FewsInstance.getInfo());
        // The diacritic test line is written only when debug logging is enabled.
        if (log.isDebugEnabled())
            log.debug("Testing log file for diacritics and other Unicode characters: \u00df\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00a9\u00c6.");

        userId = FewsSqlUtils.getTruncatedUserId();
        initLanguage();
    }

    /**
     * Initialization of the language.
     */
    private static void initLanguage() {
        // Adjusts the default locale's decimal symbols and registers the matching language
        // resource bundle.
        FewsUtils.correctDefaultLocaleDecimalNumberSymbols();
        SwingUtils.registerDefaultLocaleLanguageResourceBundle();
    }

    public static void restart(RestartChoice choice) {
        // The choices are independent checks; SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP
        // performs both the data store switch and the config zip switch.
        resetApplicationStartTime();
        if (choice == RestartChoice.DELETE_LOCAL_DATASTORE) FewsInstance.deleteDataStoreOnExit();
        if (choice == RestartChoice.SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP) {
            switchToWaterCoachDataStore();
            switchToConfigZip();
        }
        if (choice == RestartChoice.SWITCH_TO_ANOTHER_LOCAL_DATASTORE) switchToWaterCoachDataStore();
        if (choice == RestartChoice.REBUILD_INDICES_AND_CACHES) {
            try {
                FewsInstance.deleteIndexFilesAndCachesDataStore();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        if (choice == RestartChoice.SWITCH_TO_DOWNLOADED_CONFIG_ZIP) switchToConfigZip();

        // Without a jar for FewsInstance the process cannot relaunch itself, so it shuts down,
        // shows a message and exits.
        if (SystemUtils.getJarFile(FewsInstance.class) == null) {
            FewsInstance.shutdown();
            JOptionPane.showMessageDialog(null, "It's not possible to fully restart FEWS automatically in debug mode. Please restart manually.");
            SystemUtils.exit(0);
        }

        FewsInstance.shutdown();
        try {
            // The relaunch always starts from the boot bin dir without a patch. If it fails, only
            // a message is shown, and the process continues after FewsInstance.shutdown has
            // already run.
            launchNewInstance(BaseBuildUtils.getBootBinDir(), null, new File(System.getProperty("region.home")), true,
                    getRestartProperties(), Clasz.strings.emptyArray());
            SystemUtils.exit(0);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    private static void switchToWaterCoachDataStore() {
        // Failures are logged, not rethrown, so the restart still goes ahead.
        try {
            FewsInstance.switchToWaterCoachDataStore();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private static void switchToConfigZip() {
        try {
            // After switching to the downloaded config, obsolete root config files are updated and
            // global properties are re-read.
            FewsInstance.switchToDownloadedConfigZip();
            ObsoleteRootConfigUpdater.updateFiles(FewsInstance.getDataStore().getConfig().getRootConfigFiles().getDefaults(),
                    FewsInstance.getRegionDir());
            GlobalProperties.refresh();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private static File getShortcutsExe() {
        // Falls back to the relative "bin" when the boot bin dir cannot be found; interruptions
        // are rethrown. On Windows the result is <bin>/windows/createShortCuts.
        String osName = SystemUtils.IS_MS_WINDOWS ? "windows" : "linux";
        String path;
        try {
            path = BaseBuildUtils.getBootBinDir().getPath();
        } catch (Interruption | ThreadDeath t) {
            throw t;
        } catch (Throwable throwable) {
            path = "bin";
        }
        return new File(path, osName + "/createShortCuts");
    }

    public static String replaceVariables(String text) throws Exception {
        // $USER_HOME$ is replaced first, then each %NAME% tag is replaced with the environment
        // variable of that name. For example, "%TEMP%/x" with TEMP set to "/tmp" gives "/tmp/x".
        String result = TextUtils.replaceAll(text, "$USER_HOME$", System.getProperty("user.home"));

        Translator translator = variableName -> {
            String value = SystemUtils.getenv(variableName);
            // A missing variable raises ParseException, which is rethrown as an Exception naming
            // the partly replaced text.
            if (value == null) throw new ParseException("Can not find environment variable " + variableName, 0);
            return value;
        };

        try {
            result = TextUtils.replaceTags(result, '%', '%', translator);
        } catch (ParseException e) {
            throw new Exception("Can not parse " + result + " " + ExceptionUtils.getMessage(e), e);
        }
        return result;
    }
}
