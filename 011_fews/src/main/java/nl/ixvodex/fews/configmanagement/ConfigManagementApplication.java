/*
 * Starts the configuration management desktop client. main checks the region directory and
 * database URL and sets up logging. An unpatched process may download a patch and base build and
 * relaunch itself, and a remote database with too small a heap also triggers a relaunch. main then
 * brings up the instance behind a splash screen and starts a loader thread that runs init and then
 * run, so the language bundle and config groups are loaded before the GUI is built. Static fields
 * carry state between these steps: startupDir for restart, messages, the config group list and the
 * GUI frame.
 */
package nl.ixvodex.fews.configmanagement;

import Delft.FEWS;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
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
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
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
        // These properties are set in the static initializer so they are in place before main or
        // any Swing or JNA class reads them; the UI scale is pinned to 1.
        System.setProperty("jna.nounpack", "true");
        System.setProperty("sun.java2d.uiScale.enabled", "true");
        System.setProperty("sun.java2d.uiScale", "1");
        // Console logging is started only if nothing has done it yet, so early log calls in main
        // have a target until LogUtils.init switches to the region log file.
        if (!LogUtils.isInitialized()) LogUtils.initConsole();
    }

    private static final Logger log = LogManager.getLogger();

    /**
     * Stays true unless checkUserGroups finds an adminUserGroup property and the OS user is not in
     * that group.
     */
    private static boolean adminUser = true;
    private static Messages messages;
    /**
     * Filled by initConfigManagementSettings, which appends without clearing, so each further read
     * adds every group again.
     */
    private static final List<ConfigGroup> CONFIG_GROUP_LIST = new ArrayList<ConfigGroup>();
    private static ConfigurationManagementGui configManager;
    /**
     * Captured in main before the working directory is moved to the session temp dir; restart uses
     * it as the working directory of the new process.
     */
    private static volatile File startupDir = null;

    public static void main(String[] args) {
        FewsUtils.initLookAndFeelManager();
        File regionDir;
        UrlUserPassword databaseUrl;
        try {
            // The manifest comes from the patch jar when one is in use, otherwise from the FEWS
            // jar in the loaded bin directory.
            App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));

            FastLayout.setApplicationInfo(FewsInstance::getInfo);

            // restart passes an oldPID property to the process it launches, so a relaunched
            // process logs "Restarted" instead of the boot details.
            if (System.getProperty("oldPID") == null)
                log.info("Boot from " + BaseBuildUtils.getBootBinDir() + " " + App.getManifest());
            else
                log.info("Restarted");

            FewsUtils.killOldFewsInstance(); // kill previous CM session if necessary

            // This has to happen before setCurrentDirectory below, or the restart would start in
            // the session temp dir.
            startupDir = FileUtils.getCurrentDir(); // for restart

            regionDir = FewsUtils.validateRegionDir();
            String databaseUrlProperty = FewsSqlUtils.getDatabaseUrlProperty();
            // This and any other exception in this block reach the generic catch below, which
            // shows the message in a dialog and exits.
            if (databaseUrlProperty == null) throw new Exception("database url property is missing");
            databaseUrl = SqlUtils.parse(databaseUrlProperty).withLabel("database.url property");
            // The NONE check runs before getUrl is used. Answering anything but Yes raises
            // CanceledByUserInterruption, which the first catch turns into a quiet exit.
            if (databaseUrl != UrlUserPassword.NONE && databaseUrl.getUrl().contains("http://") &&
                JOptionPane.showConfirmDialog(null, "A http database connection instead of a secure https connection is used\nDo you want to continue?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                throw new CanceledByUserInterruption();

            File tempDir = new File(regionDir, "temp/session");
            SystemUtils.initTempDir(tempDir);
            SystemUtils.setCurrentDirectory(tempDir);
            // log.debug is set before LogUtils.init, so a console launch logs at debug level from
            // the first line of the region log.
            if (BaseBuildUtils.isDelftFewsConsoleExeUsed()) System.setProperty("log.debug", "true");
            LogUtils.init(new File(regionDir, "log.txt"), 1, SystemUtils.isPatched(), BaseBuildUtils.isDelftFewsConsoleExeUsed());
            FewsUtils.excludeLoggingForCertainThirdPartyClasses();


            // A vjdbc or https URL counts as remote and gets a 2048 MB heap request instead of
            // 1024 MB, for both the patch restart and the heap check below.
            boolean remoteDatabase = databaseUrl.getUrl().startsWith("jdbc:vjdbc:") || databaseUrl.getUrl().startsWith("https:");
            String[] vmOptions = remoteDatabase ? new String[]{"-Xmx2048m"} : new String[]{"-Xmx1024m"};
            // Only an unpatched process downloads; a process relaunched with a patch jar skips
            // this, which keeps it from relaunching again and again.
            if (SystemUtils.isUnpatched()) {
                try {
                    downloadPatchAndBaseBuild(regionDir, databaseUrl, vmOptions);
                } catch (RestartInterruption interruption) { // restart
                    restart(regionDir, interruption);
                    // Outside release mode main just returns after launching the child and does
                    // not exit this process.
                    if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class)) return;
                    SystemUtils.exit(0);
                }
            }

            // do we have sufficient heap-space (1500 MB)
            if (remoteDatabase && ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax() < 1572864000L) {
                restart(regionDir, new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), new String[]{"-Xmx2048m"}));
                if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class)) return;
                SystemUtils.exit(0);
            }
        } catch (SQLLoginCanceledByUserException | Interruption e) {
            SystemUtils.exit(0);
            return;
        } catch (Exception | Error e) {
            log.error(e);
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            SystemUtils.exit(0);
            return;
        }

        // There are seven optional flags, so more than seven arguments cannot be valid and the
        // usage text is shown before exiting with -1.
        if (args.length > 7) {
            JOptionPane.showMessageDialog(null, "Usage ConfigurationManagement: ConfigurationManagement  [-no-upload] [-edit-menu] [-migrate_configrevisions] [-upload_confirmation] [-prevent_deletion] [-auto_download_configuration] [-enable-revision-full-reset]", "Configuration Management", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        final ConfigManagerCommandLineOptions options = new ConfigManagerCommandLineOptions(args);

        // Starts as an empty string so it is definitely assigned when the window title is built;
        // every failure path in the try below exits first.
        String mcId = "";
        try {
            LoggingSplashScreen splashScreen = new LoggingSplashScreen(null, regionDir.getName());
            // The splash screen's owner frame becomes the main window until run replaces it with
            // the GUI and disposes it.
            App.setMainWindow((JFrame) splashScreen.getOwner());
            splashScreen.setVisible(true);
            // Only DEFAULT_EXPIRY_DAYS, set to 30, is supplied, and no properties file is passed.
            initDefaultGlobalProperties();
            FewsInstance.init(regionDir, false, true, null, Clasz.strings.emptyArray(), databaseUrl, null);
            UserSettings.initUserSettings(FewsInstance.getRegionDir(), FewsInstance.getDataSource());
            mcId = FewsSqlUtils.getMcId(FewsInstance.getDataSource());
        } catch (SQLLoginCanceledByUserException | Interruption | ThreadDeath e) { // canceled because of interruption
            System.exit(-1);
        } catch (Throwable e) {
            log.error(e);
            // The deepest cause is shown because wrapped startup exceptions usually carry the
            // useful message.
            JOptionPane.showMessageDialog(null, ExceptionUtils.getDeepestCause(e).getMessage(), "Error starting ConfigurationManagement", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }

        App.setProduct("Configuration Management - " + FewsInstance.getName() + ' ' + mcId);

        ErrorDisplayer.init();

        // Loading happens on a separate named thread. init runs before run so that messages and
        // CONFIG_GROUP_LIST are ready when the GUI is created.
        new Thread("_Load Config Manager") {
            public void run() {
                ConfigManagementApplication.init();
                ConfigManagementApplication.run(options);
            }
        }.start();

    }

    /**
     * No properties file is given; DEFAULT_EXPIRY_DAYS is the only default installed, with a value
     * of 30.
     */
    private static void initDefaultGlobalProperties() throws IOException {
        Map<String, String> properties = new HashMap<>();
        properties.put("DEFAULT_EXPIRY_DAYS", "30");
        GlobalProperties.init(null, properties, Collections.emptyMap());
    }

    /**
     * Opens a short-lived data source, writes patch.jar into the region directory, validates it
     * and reads the available base builds, then hands them to the build switch dialog. A failure
     * with any URL other than jdbc:vjdbc:rmi is rethrown. With that URL, release mode throws a
     * RestartInterruption for the boot bin dir with no patch and -Xmx1024m, which main catches;
     * other modes return before any build switch.
     */
    public static void downloadPatchAndBaseBuild(final File regionDir, UrlUserPassword databaseUrl, final String[] vmOptions) throws Exception {
        // An AtomicReference holds the builds so they can be set inside the try block; it starts
        // as an empty array in case the read does not run.
        final AtomicReference<BaseBuild[]> availableBuilds = new AtomicReference<BaseBuild[]>(BaseBuild.clasz.emptyArray());
        File patch = new File(regionDir, "patch.jar");
        try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource("Config Manager", 1, false, true, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), new FewsSqlPreprocessor(), null, ConfigFile.NONE, databaseUrl, false)) {
            // downloadPatch returns false when no patch has been uploaded to the database, so the
            // message tells the user to upload one first.
            if (!new CmConfigFilesTable(dataSource).downloadPatch(patch)) throw new Exception("First upload the config manager and mc patch in the admin interface");
            validatePatch(patch, dataSource);
            availableBuilds.set(new BaseBuildFileSetsTable(dataSource).getAvailableBuilds());
		} catch (Exception e) {
            if (!databaseUrl.getUrl().startsWith("jdbc:vjdbc:rmi")) throw e;
            if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class)) return;
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx1024m"});
        }

        // The lambda passed to the build switch utility opens a fresh splash screen and makes its
        // frame the main window again.
        BaseBuildUtils.switchAndDownloadBuildWithUserInteraction(regionDir, databaseUrl, vmOptions, SystemUtils.getManifest(patch), availableBuilds.get(), false, () -> {
            LoggingSplashScreen splashScreen = new LoggingSplashScreen(null, regionDir.getName());
            App.setMainWindow((JFrame) splashScreen.getOwner());
            splashScreen.setVisible(true);
        });
    }

    /**
     * Requires a manifest that carries a database version and requires the schema checker to
     * accept it. On a mismatch the central schema version is read only to build the error message,
     * and a missing schema version is reported separately.
     */
    private static void validatePatch(File patch, ExtendedDataSource dataSource) throws Exception {
		XManifest manifest = SystemUtils.getManifest(patch);
        if (manifest == null) throw new Exception("Manifest missing in uploaded patch.jar");
		String databaseVersion = manifest.getDatabaseVersion();
		if (databaseVersion == null) throw new Exception("Not a suitable CM patch. Database version missing in manifest of uploaded patch");
		if (!new DbSchemaVersionChecker(dataSource).check(databaseVersion)) {
			String schemaVersion = new VersionManagementTable(dataSource).getSchemaVersion();
			if (schemaVersion == null) throw new Exception("Schema version missing in central database");
			throw new Exception(String.format("Database version %s of uploaded patch does not math with %s", databaseVersion, schemaVersion));
		}
    }

    /**
     * Builds the child's system properties in insertion order: region.home, the copied database
     * URL property and oldPID, written as pid_startMillis. A process with pid 4242 whose start
     * instant is unknown falls back to EPOCH and gets "4242_0".
     */
    public static void restart(File regionDir, RestartInterruption interruption) throws Exception {
        File fewsExe = BaseBuildUtils.getFewsExecutable(interruption.getBinDir(), false);
        Map<String, String> properties = new LinkedHashMap<>();
        CollectionUtils.extend(properties, "region.home", regionDir.getPath());
        BaseBuildUtils.copyDatabaseUrlProperty(properties);
        ProcessHandle currentProcessHandle = SystemUtils.getCurrentProcessHandle();
        CollectionUtils.extend(properties, "oldPID", currentProcessHandle.pid() + "_" + currentProcessHandle.info().startInstant().orElse(Instant.EPOCH).toEpochMilli());

        String[] args = BaseBuildUtils.getArguments(interruption.getBinDir(), fewsExe, "region.home", regionDir, interruption.getPatch(), null, null, FEWS.class, interruption.getVmOptions(), null, properties);

        File patch = interruption.getPatch();
        // A null patch means a plain reboot from the given bin dir; otherwise both the patch and
        // the base build manifests are logged.
        if (patch == null) log.info("Reboot from " + interruption.getBinDir() + " " + BaseBuildUtils.getBaseBuildManifest(interruption.getBinDir()));
        else log.info("Restart with patch " + SystemUtils.getManifest(patch) + " and base build " + interruption.getBinDir() + " " + BaseBuildUtils.getBaseBuildManifest(interruption.getBinDir()));

        LogUtils.initConsole();
        boolean releaseMode = SystemUtils.isReleaseMode(ConfigManagementApplication.class);
        // The child inherits debug logging when the root level is DEBUG and starts in startupDir,
        // not in the session temp dir.
        Process fewsProcess = SystemUtils.exec(fewsExe, args, null, startupDir, LogUtils.getRootLevel() == Level.DEBUG, !releaseMode, false);
        // In release mode Linux exits at once, while other systems block until the child process
        // ends and then return to the caller, which exits.
        if (SystemUtils.IS_LINUX && releaseMode) SystemUtils.exit(0);
        if (releaseMode) ThreadUtils.waitFor(fewsProcess);
    }

    private static void run(ConfigManagerCommandLineOptions options) {
        // The long dismiss delay keeps tooltips on screen for about 100 seconds.
        ToolTipManager.sharedInstance().setDismissDelay(100000);
        JButtonPanel.setApplyText(getLanguage().getString("Global.Apply"));
        JButtonPanel.setApplyMnemonic(getLanguage().getMnemonic("Global.Apply"));
        JButtonPanel.setCloseText(getLanguage().getString("Global.Close"));
        JButtonPanel.setCloseMnemonic(getLanguage().getMnemonic("Global.Close"));
        JButtonPanel.setHelpText(getLanguage().getString("Global.Help"));
        JButtonPanel.setHelpMnemonic(getLanguage().getMnemonic("Global.Help"));

        DataStore dataStore = FewsInstance.getDataStore();
        boolean readOnly;

        // The OR short-circuits: when the URL is jdbc:vjdbc:rmi outside release mode, the user
        // lookup and its possible exit are skipped entirely.
        readOnly = (dataStore.getDataSource().getUrl().startsWith("jdbc:vjdbc:rmi") && !SystemUtils.isReleaseMode(ConfigManagementApplication.class)) || checkUserAndPermissions(dataStore);

        try {
            configManager = new ConfigurationManagementGui(FewsInstance.getClientType(), dataStore, readOnly, options);
        } catch (Exception e) {
            // Any construction failure is rethrown unchecked on the loader thread, since run
            // declares no exceptions.
            throw new RuntimeException(e);
        }
        // The splash frame is read before the GUI takes over as main window, so the old frame can
        // still be disposed.
        JFrame splashScreen = App.getMainWindow();
        App.setMainWindow(configManager);

        // close splash screen
        if (splashScreen != null) splashScreen.dispose();

        // Runs later on the Swing event thread. ErrorDisplayer allows continuing only after the
        // window is visible.
        Runnable initializationTask = new Runnable() {
            public void run() {
                configManager.setVisible(true);
                configManager.requestFocus();
                log.info("Application.Startup.Finished: " + Messages.getGlobal().getString("ApplicationEventType.3"));
                ErrorDisplayer.setContinueAllowed(true);
            }
        };

        checkUserGroups();
        // Deletion is locked before the window is shown, because the show task is queued only
        // afterwards.
        if (!options.isDeletionEnabled()) configManager.setPreventDeletion();

        SwingUtilities.invokeLater(initializationTask);

    }

    private static boolean checkUserAndPermissions(DataStore dataStore) {
        // The allPermissions property is honored only outside release mode and then skips the
        // database user lookup.
        if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class) && "true".equalsIgnoreCase(System.getProperty("allPermissions"))) return true;
		ExtendedDataSource dataSource = dataStore.getDataSource();
		UsersTable usersTable = new UsersTable(dataSource);
        try {
            // Registers the OS user in the users table on first start, so the group lookup below
            // always has a user row.
            User user = usersTable.addIfAbsent(SystemUtils.USER_NAME, SystemUtils.getUserDisplayName());
            // Check if the user is allowed to use the Configuration Manager
            UserToGroupsMappingsTable mappingsTable = new UserToGroupsMappingsTable(dataSource);
            return checkCMPermission(user, mappingsTable.get(user));
        } catch (Exception e) {
            // Database failures are wrapped unchecked and end the loader thread.
            throw new RuntimeException(e);
        }
    }

    /**
     * Scans the user's group mappings and returns true on the first CM_ADMIN. For example,
     * [CM_VIEWER, CM_ADMIN] returns true at the second entry and [CM_VIEWER] returns false. An
     * empty array or one without either group shows the dialog and exits with -1.
     */
    private static boolean checkCMPermission(User user, UserToGroupMapping[] mapping) {
        boolean permission = false; // the user has a CM viewer role
		for (UserToGroupMapping userToGroupMapping : mapping) {
			String group = userToGroupMapping.getUserGroup();
			if (AuthorizationGroups.CM_ADMIN.name().equals(group)) { // the user is a CM admin
				return true;
			} else if (AuthorizationGroups.CM_VIEWER.name().equals(group)) { // the user is only a CM viewer
				permission = true;
			}
		}

		// the user has no CM role at all
		if (!permission) {
            JOptionPane.showMessageDialog(null, "User " + user.getUserDisplayName() + " has no permissions for Config Manager." + "\n"
                    + "An administrator needs to grant this user Configuration Manager Viewer or Configuration Manager Adminstrator role in the Admin Interface.", "Configuration Management", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
		}
		return false;
    }

    private static void checkUserGroups() {
        // Without this property adminUser keeps its default of true.
        String adminUserGroup = System.getProperty("adminUserGroup");
        if (adminUserGroup != null) {
            adminUser = SystemUtils.isUserMemberOfGroup(adminUserGroup);
            if (!adminUser) log.info("Current user is not member of the admin group. Administrator functionality will be disabled.");
        }
    }

    /**
     * Logs the instance info and then loads the language bundle and the configuration groups, in
     * that order.
     */
    private static void init() {
        log.info("Application.Info: " + FewsInstance.getInfo());
        initLanguage();
        initConfiguration();
    }

    public static void readConfigManagementSettings() throws ValidationException, MarshalException, IOException {
        // The resource is looked up relative to ConfigRevisionFromZipUploader's package, not this
        // class. If it is missing, the null stream makes the reader constructor throw, and
        // initConfiguration reports that.
        try (InputStream resourceAsStream = ConfigRevisionFromZipUploader.class.getResourceAsStream("configurationManagement.xml"); InputStreamReader inputStreamReader = new InputStreamReader(resourceAsStream)) {
            initConfigManagementSettings(inputStreamReader);
        }
    }

    private static void initConfiguration() {
        try {
            readConfigManagementSettings();
        } catch (Exception e) {
            // Any read or parse failure is shown with a localized prefix and ends the application,
            // because no config groups could be loaded.
            JOptionPane.showMessageDialog(null, getLanguage().getString("ConfigManagementApplication.errorConfManagerFile") + ExceptionUtils.getMessage(e), App.getProduct(), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    private static void initConfigManagementSettings(Reader inputStreamReader) throws ValidationException, MarshalException {
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        InputSource inputSource = new InputSource(bufferedReader);
        // Castor unmarshals the whole document into the generated
        // ConfigurationManagementComplexType tree.
        ConfigurationManagementComplexType configurationManagementObject = (ConfigurationManagementComplexType) Unmarshaller.unmarshal(ConfigurationManagementComplexType.class, inputSource);

        configurationManagementObject.getConfigParams();

        ConfigGroupComplexType[] configGroupComplexType = configurationManagementObject.getConfigGroup();
        for (int i = 0; i < configGroupComplexType.length; i++) {
            ConfigGroupComplexType configGroupType = configGroupComplexType[i];

            String title = configGroupType.getTitle();
            String tablename = configGroupType.getTableName();
            String columnName = configGroupType.getColumnName();
            String subDir = configGroupType.getSubDirectory();
            DataRelationSimpleType relationSimpleType = configGroupType.getDataRelationType();
            ConfigFileTypeSimpleType configFileType = configGroupType.getFileType();
            ConfigChildTypeComplexType[] childArray = configGroupType.getChildType();
            boolean spaceAllowed = configGroupType.getConfigTypeContainsSpace();
            // Child type names are stored in lower case, so a child named "Modules" is kept as
            // "modules".
            String[] childTypes = new String[childArray.length];
            for (int k = 0; k < childArray.length; k++)
                childTypes[k] = childArray[k].getName().toLowerCase();

            ConfigGroup configGroup = new ConfigGroup(title, tablename, columnName, subDir, relationSimpleType, configFileType, childTypes, spaceAllowed);
            // Groups are appended in document order, so list order follows the XML.
            getConfigGroupList().add(configGroup);
        }
    }


    /**
     * Loads the bundle lazily on first use, under the class lock, and afterwards returns the
     * cached Messages.
     */
    public static synchronized Messages getLanguage() {
        if (messages == null) initLanguage();
        return messages;
    }

    private static void initLanguage() {
        // Loads the "messages" bundle from this class's package. The locale number symbols are
        // then corrected and the default-locale bundle is registered for Swing.
        messages = Messages.initLanguage(ConfigManagementApplication.class.getPackage().getName(), "messages");
        FewsUtils.correctDefaultLocaleDecimalNumberSymbols();
        SwingUtils.registerDefaultLocaleLanguageResourceBundle();
    }

    /**
     * Returns the shared static list itself rather than a copy, so callers see and can change the
     * loaded groups.
     */
    public static List<ConfigGroup> getConfigGroupList() {
        return CONFIG_GROUP_LIST;
    }
}
