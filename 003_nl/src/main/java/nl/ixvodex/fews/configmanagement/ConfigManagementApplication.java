/*
 * Starts the Swing configuration-management client and prepares everything it needs before the GUI
 * appears. main measures display scaling, shows a logging splash screen, checks the database URL
 * and sets up logging and a temp directory. It may then download a patch and base build, or
 * relaunch itself through restart. After that it initialises the instance and hands off to a
 * loader thread. That thread first fills the static CONFIG_GROUP_LIST from the bundled
 * configurationManagement.xml (init), then decides admin permissions from the users and
 * group-mapping tables and builds the GUI (run). startupDir, set early in main, is the only state
 * main shares with restart.
 */
package nl.ixvodex.fews.configmanagement;

import Delft.FEWS;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.ConfigChildTypeComplexType;
import nl.ixvodex.fews.castor.ConfigGroupComplexType;
import nl.ixvodex.fews.castor.ConfigurationManagementComplexType;
import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.configupload.ConfigGroup;
import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipUploader;
import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.mc.UserToGroupMapping;
import nl.ixvodex.fews.common.security.authorization.AuthorizationGroups;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.DbSchemaVersionChecker;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.common.tables.UserToGroupsMappingsTable;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.fews.common.tables.VersionManagementTable;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.gui.explorer.LoggingSplashScreen;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.util.FewsLookAndFeel;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class ConfigManagementApplication {

    static {
        // Class initialisation runs before main, so these JVM-wide properties are in place before
        // main touches any AWT class.
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        System.setProperty("sun.java2d.uiScale.enabled", "true"); // needs to be set before JDK AWT is initialized
        // The JDK's own UI scale is pinned to 1; main measures the display scale itself and passes
        // the percentage to SwingUtils instead.
        System.setProperty("sun.java2d.uiScale", "1");

        // initialize logging to avoid warnings, initialized again later
        if (!LogUtils.isInitialized()) LogUtils.initConsole();

        XmlUtils.setFactoryProperties();
        SystemUtils.fixDpiAwareness();
    }

    private static final Logger log = LogManager.getLogger();

    /**
     * Starts true and is changed only by checkUserGroups, and only when the adminUserGroup system
     * property is set.
     */
    private static boolean adminUser = true;
    /**
     * Appended to by initConfigManagementSettings in document order and never cleared, so reading
     * the settings twice would list every group twice. It is filled on the loader thread before
     * run constructs the GUI.
     */
    private static final List<ConfigGroup> CONFIG_GROUP_LIST = new ArrayList<ConfigGroup>();

    /**
     * Assigned in run on the loader thread and read later by the startup task on the event
     * dispatch thread.
     */
    private static ConfigurationManagementGui configManager;
    /**
     * Captured in main before the current directory is switched to temp/session, so restart can
     * start the new process in the directory the user launched from.
     */
    private static volatile File startupDir = null;

    /**
     * Startup runs in three phases, and any failure in the first two ends the process. Phase one
     * covers environment, logging, patch download and heap restart, and exits with 0. Phase two
     * covers instance initialisation and exits with -1. Phase three loads the configuration and
     * GUI on a separate thread.
     */
    public static void main(String[] args) {
        ThreadUtils.registerThread();
        // A throwaway window whose peer is created by addNotify supplies the graphics
        // configuration the scale is read from; it is disposed straight after.
        JWindow window = new JWindow(); // Create window to get scaling from graphics configuration
        window.addNotify();
        SwingUtils.setDisplayScalingPercentage(WindowUtils.getDisplayScalePercentage(window));
        window.dispose();

        FewsLookAndFeel.init();

        final File startupRegionDir;
        final String[] startVmOptions;
        final boolean needsLargeHeapSize;
        UrlUserPassword uploadDatabaseUrl;
        try {
            // The manifest comes from the patch jar when one is loaded, otherwise from the FEWS
            // jar in the loaded bin directory.
            App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
            FastLayout.setApplicationInfo(FewsInstance::getInfo);

            // restart always passes an oldPID property to the new process, so its presence marks a
            // process that was relaunched by this class.
            if (System.getProperty("oldPID") == null) {
                log.info("Boot from " + BaseBuildUtils.getBootBinDir() + " " + App.getManifest());
            } else {
                log.info("Restarted");
            }

            startupDir = FileUtils.getCurrentDir();

            // validate region dir
            startupRegionDir = FewsUtils.validateRegionDir();

            // Show logging splash screen
            LoggingSplashScreen loggingSplashScreen = new LoggingSplashScreen(null, startupRegionDir.getName());
            // Registering the splash as main window makes it the parent of the dialogs that
            // follow, such as the http warning; run disposes it once the GUI exists.
            App.setMainWindow(loggingSplashScreen);
            loggingSplashScreen.setVisible(true);

            // Stop an earlier FEWS instance if it exists
            FewsUtils.killOldFewsInstance();

            // determine database url and validate
            String databaseUrl = FewsSqlUtils.getDatabaseUrlProperty();
            // Handled by the generic catch below, which shows the message and exits.
            if (databaseUrl == null) throw new Exception("database url property is missing");
            uploadDatabaseUrl = SqlUtils.parse(databaseUrl).withLabel("database.url property");

            // in case of non encrypted traffic then warning must be given
            if (uploadDatabaseUrl != UrlUserPassword.NONE && uploadDatabaseUrl.getUrl().contains("http://")) {
                if (JOptionPane.showConfirmDialog(App.getMainWindow(),
                        "A http database connection instead of a secure https connection is used\nDo you want to continue?",
                        "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                    throw new CanceledByUserInterruption();
                }
            }

            // Session files go under the region's temp/session directory, which also becomes the
            // working directory from here on.
            File tempDir = new File(startupRegionDir, "temp/session");
            SystemUtils.initTempDir(tempDir);
            SystemUtils.setCurrentDirectory(tempDir);

            // if DelftFewsConsole.exe is used then debug logging
            if (BaseBuildUtils.isDelftFewsConsoleExeUsed()) System.setProperty("log.debug", "true");

            LogUtils.init(new File(startupRegionDir, "log.txt"), 1, SystemUtils.isPatched(), BaseBuildUtils.isDelftFewsConsoleExeUsed()); // replaces initial Console appender for the splash screen

            loggingSplashScreen.addAppender(); // allow logging in the splash screen after appender is added above

            FewsUtils.excludeLoggingForCertainThirdPartyClasses();

            needsLargeHeapSize = uploadDatabaseUrl.getUrl().startsWith("jdbc:vjdbc:") || uploadDatabaseUrl.getUrl().startsWith("http");
            startVmOptions = needsLargeHeapSize ? new String[]{"-Xmx2048m"} : new String[]{"-Xmx1024m"};

            // download patch and base build if unpatched
            if (SystemUtils.isUnpatched()) {
                // Set before the download so that only trusted host names are accepted while the
                // patch and builds are fetched.
                TrustStoreHandler.initOnlyTrustedHostNames();
                try {
                    downloadPatchAndBaseBuild(startupRegionDir, uploadDatabaseUrl, startVmOptions);
                } catch (RestartInterruption i) {
                    // The download asked for a relaunch on a different bin directory or patch. The
                    // child process is started and this one exits, except outside release mode,
                    // where main just returns.
                    restart(startupRegionDir, i);
                    if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class)) return;
                    SystemUtils.exit(0);
                }
            }

            // restart with a larger heap when the current maximum is below 1500 MB
            if (needsLargeHeapSize && SystemUtils.getHeapMemoryUsage().getMax() < 1572864000L) {
                // This relaunch keeps the loaded bin directory and patch. The new process runs
                // with -Xmx2048m, which puts its maximum heap above the threshold, so it does not
                // restart again.
                restart(startupRegionDir, new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), new String[]{"-Xmx2048m"}));
                if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class)) return;
                SystemUtils.exit(0);
            }
        } catch (SQLLoginCanceledByUserException | Interruption e) {
            // Exit if login was canceled by user. we can safely exit now, because no locks
            // are created yet. for example a FewsProcessLock
            SystemUtils.exit(0);
            return;
        } catch (Exception | Error e) {
            log.error(e);
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            SystemUtils.exit(0);
            return;
        }

        // Reached only after the environment phase; too many arguments shows the usage text over
        // the splash screen and exits with -1.
        if (args.length > 7) {
            JOptionPane.showMessageDialog(App.getMainWindow(),
                    "Usage ConfigurationManagement: ConfigurationManagement  [-no-upload] [-edit-menu] [-migrate_configrevisions] [-upload_confirmation] [-prevent_deletion] [-auto_download_configuration] [-enable-revision-full-reset]",
                    "Configuration Management",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        // Parsing ignores args[0]; see ConfigManagerCommandLineOptions.
        ConfigManagerCommandLineOptions commandLineOptions = new ConfigManagerCommandLineOptions(args);

        final String version;
        try {
            // Global defaults must exist before FewsInstance.init. The data source it opens is
            // then used for user settings and for reading the version that ends up in the product
            // title.
            initDefaultGlobalProperties();
            FewsInstance.init(startupRegionDir, false, true, null, Clasz.strings.emptyArray(), uploadDatabaseUrl, null);
            UserSettings.initUserSettings(FewsInstance.getRegionDir(), FewsInstance.getDataSource());
            version = FewsSqlUtils.getMcId(FewsInstance.getDataSource());
        } catch (SQLLoginCanceledByUserException | Interruption | ThreadDeath x) {
            System.exit(-1);
            return;
        } catch (Throwable e) {
            log.error(e);
            JOptionPane.showMessageDialog(App.getMainWindow(),
                    ExceptionUtils.getDeepestCause(e).getMessage(),
                    "Error starting ConfigurationManagement",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
            return;
        }
        App.setProduct("Configuration Management - " + FewsInstance.getName() + " " + version);
        ErrorDisplayer.init();
        // Loading runs off the main thread. init must finish first so the config groups are in
        // place before run builds the GUI.
        new Thread("_Load Config Manager") {
            public void run() {
                init();
                ConfigManagementApplication.run(commandLineOptions);
            }
        }.start();
    }

    /**
     * Supplies only DEFAULT_EXPIRY_DAYS with a default of "30".
     */
    private static void initDefaultGlobalProperties() throws IOException {
        Map<String, String> defaultProperties = new HashMap<>();

        defaultProperties.put("DEFAULT_EXPIRY_DAYS", "30");
        GlobalProperties.init(null, defaultProperties);
    }

    /**
     * Downloads patch.jar into the region directory from the central database and checks its
     * database version. It then reads the list of available base builds and closes that connection
     * before letting the user switch or download a build. On any failure with a "jdbc:vjdbc:rmi"
     * URL, release mode asks for a reboot from the boot bin directory without a patch. Outside
     * release mode it returns quietly and skips the build switch; for other URLs the exception is
     * rethrown.
     */
    public static void downloadPatchAndBaseBuild(File regionDir, UrlUserPassword finalUploadDatabaseUrl, String[] startVmOptions) throws Exception {
        // Starts as an empty array and carries the build list read inside the try block out past
        // the point where the data source is closed.
        AtomicReference<BaseBuild[]> baseBuilds = new AtomicReference<>(BaseBuild.clasz.emptyArray());
        File targetPatchJar = new File(regionDir, "patch.jar");
        try (ExtendedDataSource cmDataSource = DataSourceCastorUtils.createDataSource("Config Manager", 1, false, true,
                new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, (BiFunction) new FewsSqlPreprocessor(), null, ConfigFile.NONE, finalUploadDatabaseUrl, false)) {
            boolean patchFound = new CmConfigFilesTable(cmDataSource).downloadPatch(targetPatchJar);
            if (!patchFound) {
                throw new Exception("First upload the config manager and mc patch in the admin interface");
            }
            // Validation runs before the builds are read, so a patch whose database version does
            // not match stops here.
            validatePatch(targetPatchJar, cmDataSource);
            baseBuilds.set(new BaseBuildFileSetsTable(cmDataSource).getAvailableBuilds());
        } catch (Exception e) {
            if (finalUploadDatabaseUrl.getUrl().startsWith("jdbc:vjdbc:rmi")) {
                // restart using the boot bin dir
                if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class)) return;
                // Thrown from the catch block, so the original exception is not propagated; main
                // turns this into a relaunch.
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx1024m"}); // no patch
            }
            throw e;
        }
        // Uses the manifest of the patch just written to disk together with the builds read above.
        BaseBuildUtils.switchAndDownloadBuildWithUserInteraction(regionDir, finalUploadDatabaseUrl, startVmOptions, SystemUtils.getManifest(targetPatchJar), baseBuilds.get(), false);
    }

    /**
     * Fails with a specific message in three cases: the patch has no manifest, the manifest has no
     * database version, or that version fails the schema check. In the last case the central
     * schema version is read only to build the message, and a missing schema version gets its own
     * message.
     */
    private static void validatePatch(File targetPatchJar, ExtendedDataSource cmDataSource) throws Exception {
        XManifest patchJarManifest = SystemUtils.getManifest(targetPatchJar);
        if (patchJarManifest == null) {
            throw new Exception("Manifest missing in uploaded patch.jar");
        }
        String patchJarDatabaseVersion = patchJarManifest.getDatabaseVersion();
        if (patchJarDatabaseVersion == null) {
            throw new Exception("Not a suitable CM patch. Database version missing in manifest of uploaded patch");
        }
        boolean validDatabaseVersion = new DbSchemaVersionChecker(cmDataSource).check(patchJarDatabaseVersion);
        if (!validDatabaseVersion) {
            String mySchemaVersion = new VersionManagementTable(cmDataSource).getSchemaVersion();
            if (mySchemaVersion == null) {
                throw new Exception("Schema version missing in central database");
            }
            throw new Exception(String.format("Database version %s of uploaded patch does not match with %s", patchJarDatabaseVersion, mySchemaVersion));
        }
    }

    /**
     * Launches a new FEWS process and, in release mode, waits for it to end. The new process uses
     * the executable in the requested bin directory, records that executable in the region home,
     * and passes region.home, the copied database URL property, the patch, the VM options and
     * oldPID. oldPID joins the pid and the process start time in epoch milliseconds; pid 1234 with
     * an unknown start time gives "1234_0".
     */
    public static void restart(File regionDir, RestartInterruption restartInterruption) throws Exception {
        File exeFile = BaseBuildUtils.getFewsExecutable(restartInterruption.getBinDir(), false);
        BaseBuildUtils.writeExeUsedByRegionHomeFile(exeFile, regionDir);
        Map<String, String> properties = new LinkedHashMap<>();
        CollectionUtils.extend(properties, "region.home", regionDir.getPath());
        BaseBuildUtils.copyDatabaseUrlProperty(properties);
        ProcessHandle pid = SystemUtils.getCurrentProcessHandle();
        CollectionUtils.extend(properties, "oldPID", pid.pid() + "_" + pid.info().startInstant().orElse(Instant.EPOCH).toEpochMilli());
        String[] args = BaseBuildUtils.getArguments(restartInterruption.getBinDir(), exeFile, "region.home",
                regionDir, restartInterruption.getPatch(), null, null, FEWS.class, restartInterruption.getVmOptions(), null, properties);

        File patch = restartInterruption.getPatch();
        if (patch == null) {
            log.info("Reboot from " + restartInterruption.getBinDir() + " " +
                    BaseBuildUtils.getBaseBuildManifest(restartInterruption.getBinDir()));
        } else {
            log.info("Restart with patch " + SystemUtils.getManifest(patch) + " and base build "
                    + restartInterruption.getBinDir() + " " +
                    BaseBuildUtils.getBaseBuildManifest(restartInterruption.getBinDir()));
        }

        LogUtils.initConsole(); // restart can happen directly after initializing logging splash screen, and before environment is setup

        // Debug logging in this process is passed on through the root level check. In release mode
        // the calling thread blocks until the child ends, so main's exit only happens afterwards.
        boolean inReleaseMode = SystemUtils.isReleaseMode(ConfigManagementApplication.class);
        Process process = SystemUtils.exec(exeFile, args, null, startupDir,
                LogUtils.getRootLevel() == Level.DEBUG, !inReleaseMode, false);
        if (inReleaseMode) ThreadUtils.waitFor(process);
    }

    /**
     * Runs on the loader thread after init. It decides admin permissions, builds the GUI, swaps it
     * in as main window in place of the splash screen and applies the prevent-deletion option.
     * Only then does it show the window on the event dispatch thread.
     */
    private static void run(final ConfigManagerCommandLineOptions options) {
        ToolTipManager.sharedInstance().setDismissDelay(100000); // Increase tooltip dismiss time to 100 seconds
        JButtonPanel.setApplyText(Messages.get("Global.Apply"));
        JButtonPanel.setCloseText(Messages.get("Global.Close"));
        JButtonPanel.setHelpText(Messages.get("Global.Help"));

        DataStore dataStore = FewsInstance.getDataStore();
        boolean adminPermissions = false;
        // && binds tighter than ||. A non-release run over "jdbc:vjdbc:rmi" is granted admin
        // without calling checkUserAndPermissions, so the user is not looked up or added. Every
        // other case depends on that check, which can also end the process.
        if (dataStore.getDataSource().getUrl().startsWith("jdbc:vjdbc:rmi") && !SystemUtils.isReleaseMode(ConfigManagementApplication.class)
                || checkUserAndPermissions(dataStore)) {
            adminPermissions = true;
        }
        try {
            // A failure here is rethrown unchecked and ends the loader thread before the GUI is
            // shown.
            configManager = new ConfigurationManagementGui(FewsInstance.getClientType(), dataStore, adminPermissions, options);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Window loggingSplashScreen = App.getMainWindow();

        // The GUI becomes main window before the splash is disposed, so later dialogs are parented
        // to it.
        App.setMainWindow(configManager);

        if (loggingSplashScreen != null) {
            loggingSplashScreen.dispose();
        }

        final Runnable startupTask = new Runnable() {
            @Override
            public void run() {
                configManager.setVisible(true);
                configManager.requestFocus();
                // Continuing after errors is allowed only once the GUI is visible.
                log.info("Application.Startup.Finished: %s", nl.ixvodex.fews.gui.Messages.get("ApplicationEventType.3"));

                ErrorDisplayer.setContinueAllowed(true);
            }
        };
        checkUserGroups();
        if (!options.isDeletionEnabled()) {
            configManager.setPreventDeletion();
        }
        SwingUtilities.invokeLater(startupTask);
    }

    /**
     * Outside release mode, -DallPermissions=true skips the database entirely. Otherwise the OS
     * user is added to the users table if absent, and permission is decided from that user's group
     * mappings. Database errors are rethrown unchecked.
     */
    private static boolean checkUserAndPermissions(DataStore dataStore) {
        if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class) && "true".equalsIgnoreCase(System.getProperty("allPermissions"))) {
            return true;  // all permissions
        }
        ExtendedDataSource dataSource = dataStore.getDataSource();
        UsersTable usersTable = new UsersTable(dataSource);
        try {
            User user = usersTable.addIfAbsent(SystemUtils.USER_NAME, SystemUtils.getUserDisplayName());
            return checkCMPermission(user, new UserToGroupsMappingsTable(dataSource).get(user));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true as soon as a CM_ADMIN mapping is seen, whatever its position: groups
     * [CM_VIEWER, CM_ADMIN] give true. Viewer-only users get false, meaning no admin rights. With
     * neither group, for example an empty array, a dialog is shown and the process exits with -1.
     */
    private static boolean checkCMPermission(User user, UserToGroupMapping[] groups) {
        boolean viewerFound = false;
        for (UserToGroupMapping group : groups) {
            final String userGroup = group.getUserGroup();
            if (AuthorizationGroups.CM_ADMIN.name().equals(userGroup)) {
                return true;
            }
            if (AuthorizationGroups.CM_VIEWER.name().equals(userGroup)) {
                viewerFound = true;
            }
        }
        if (!viewerFound) {
            JOptionPane.showMessageDialog(App.getMainWindow(), "User " + user.getUserDisplayName() + " has no permissions for Config Manager." +
                    "\nAn administrator needs to grant this user Configuration Manager Viewer or Configuration Manager Adminstrator role in the Admin Interface.",
                    "Configuration Management",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        return false;
    }

    /**
     * Only when the adminUserGroup system property is set is membership of that OS group checked;
     * otherwise adminUser stays true.
     */
    private static void checkUserGroups() {
        String sValue = System.getProperty("adminUserGroup");
        if (sValue != null) {
            adminUser = SystemUtils.isUserMemberOfGroup(sValue);
            if (!adminUser) {
                log.info("Current user is not member of the admin group. Administrator functionality will be disabled.");
            }
        }
    }

    /**
     * Logs instance info, then loads the config groups; called before run on the loader thread.
     */
    private static void init() {
        log.info("Application.Info: " + FewsInstance.getInfo());
        initConfiguration();
    }

    /**
     * The resource is resolved relative to ConfigRevisionFromZipUploader's package, not this
     * class, and read with the platform default charset. A missing resource makes the
     * InputStreamReader constructor throw NullPointerException, which initConfiguration reports
     * like any other failure.
     */
    public static void readConfigManagementSettings() throws ValidationException, MarshalException, IOException {
        try (InputStream inputStream = ConfigRevisionFromZipUploader.class.getResourceAsStream("configurationManagement.xml");
             InputStreamReader reader = new InputStreamReader(inputStream);) {
            initConfigManagementSettings(reader);
        }
    }

    /**
     * Any failure reading the settings shows the error in a dialog and exits with 0; nothing falls
     * back to an empty group list.
     */
    private static void initConfiguration() {
        try {
            readConfigManagementSettings();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(App.getMainWindow(),
                    String.format("%s%s", Messages.get("ConfigManagementApplication.errorConfManagerFile"), ExceptionUtils.getMessage(e)),
                    App.getProduct(),
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Unmarshals the settings with Castor and turns each config group element into a ConfigGroup.
     * The groups are appended to the shared list in document order. Child type names are
     * lower-cased with the default locale, so "Foo" is stored as "foo".
     */
    private static void initConfigManagementSettings(Reader reader) throws ValidationException, MarshalException {
        InputSource inputSource = new InputSource(new BufferedReader(reader));
        ConfigurationManagementComplexType configManagement = (ConfigurationManagementComplexType) Unmarshaller.unmarshal(ConfigurationManagementComplexType.class, inputSource);
        // result not used
        configManagement.getConfigParams();

        ConfigGroupComplexType[] configGroupArray = configManagement.getConfigGroup();
        for (int i = 0; i < configGroupArray.length; i++) {
            ConfigGroupComplexType configGroupComplexType = configGroupArray[i];
            String title = configGroupComplexType.getTitle();
            String tableName = configGroupComplexType.getTableName();
            String columnName = configGroupComplexType.getColumnName();
            String subDirectory = configGroupComplexType.getSubDirectory();
            DataRelationSimpleType dataRelationType = configGroupComplexType.getDataRelationType();
            ConfigFileTypeSimpleType fileType = configGroupComplexType.getFileType();

            ConfigChildTypeComplexType[] configChildArray = configGroupComplexType.getChildType();
            boolean configTypeContainsSpace = configGroupComplexType.getConfigTypeContainsSpace();
            String[] childTypeArray = new String[configChildArray.length];
            for (int j = 0; j < configChildArray.length; j++) {
                ConfigChildTypeComplexType childType = configChildArray[j];
                childTypeArray[j] = childType.getName().toLowerCase();
            }

            ConfigGroup configGroup = new ConfigGroup(title, tableName, columnName, subDirectory, dataRelationType, fileType, childTypeArray, configTypeContainsSpace);
            getConfigGroupList().add(configGroup);
        }
    }

    /**
     * Returns the live shared list, not a copy, so changes made by callers are seen everywhere.
     */
    public static List<ConfigGroup> getConfigGroupList() {
        return CONFIG_GROUP_LIST;
    }


}
