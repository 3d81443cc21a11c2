/*
 * Starts the configuration manager desktop client and loads the settings it needs before showing
 * its main window. main sets up scaling, logging and a splash screen, reads the database URL, and
 * in an unpatched process downloads the patch and base build, which can relaunch the JVM through
 * restart. It then initialises FewsInstance and hands off to a loader thread, where init fills the
 * shared config group list from configurationManagement.xml before run decides admin or viewer
 * rights and opens the GUI. The static databaseUrl, startupDir and group list are written during
 * startup and read by the later steps.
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
import java.sql.SQLException;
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
import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipLoader;
import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.mc.UserToGroupMapping;
import nl.ixvodex.fews.common.security.authorization.AuthorizationGroups;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.common.tables.UserToGroupsMappingsTable;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.common.util.FewsBinDirValidator;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.gui.explorer.LoggingSplashScreen;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.util.FewsLookAndFeel;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.sql.ExtendedConnection;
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

public final class ConfigManagementApplication {
	static {
		// Static initialiser runs before main, so these JVM-wide properties are in place before
		// any Swing, JNA or logging class loads.
		System.setProperty("jna.nounpack", "true");
		System.setProperty("jna.nosys", "false");

		// Only filled in when absent, so a value passed on the command line is kept.
		if (System.getProperty("java.net.useSystemProxies") == null)
			System.setProperty("java.net.useSystemProxies", "true");

		System.setProperty("sun.java2d.uiScale.enabled", "true");
		System.setProperty("sun.java2d.uiScale", "1");

		if (!LogUtils.isInitialized()) LogUtils.initConsole(); // Initialize log before any code can write something

		XmlUtils.setFactoryProperties();

		SystemUtils.fixDpiAwareness();
	}

	/**
	 * Used only after the static block has initialised console logging.
	 */
	private static final Logger log = LogManager.getLogger();
	/**
	 * Starts true and is cleared only by checkUserGroups when the adminUserGroup property names a
	 * group the user is not in.
	 */
	private static boolean adminUser = true;

	/**
	 * Shared static list that initConfigManagementSettings appends to and getConfigGroupList hands
	 * out directly.
	 */
	private static final List<ConfigGroup> CONFIG_GROUP_LIST = new ArrayList<ConfigGroup>();

	private static ConfigurationManagementGui configManager;
	/**
	 * Captured in main before the working directory is moved to the session dir; restart uses it
	 * as the child process's working directory.
	 */
	private static volatile File startupDir = null;
	/**
	 * Starts as NONE and is replaced in main from the database.url property, and again by
	 * showSchemaDialogIfNeeded when a schema is picked.
	 */
	private static UrlUserPassword databaseUrl = UrlUserPassword.NONE;

	/**
	 * The main method of the ConfigurationManagement application.
	 * @param args
	 */
	public static void main(String[] args) {
		ThreadUtils.registerThread();

		// addNotify gives the undisplayed window a native peer, so the display scale can be read
		// before any visible window exists; the window is then disposed.
		JWindow scaleWindow = new JWindow();
		scaleWindow.addNotify();
		SwingUtils.setDisplayScalingPercentage(WindowUtils.getDisplayScalePercentage(scaleWindow));
		scaleWindow.dispose();

		FewsLookAndFeel.init();
		File regionDir;
		try {
			// Manifest source is the patch jar when one is loaded, otherwise the Delft-FEWS jar in
			// the loaded bin dir.
			App.setManifestJarFile((File) ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
			FastLayout.setApplicationInfo(FewsInstance::getInfo);

			// restart passes oldPID to the relaunched process, so its presence tells a relaunch
			// apart from a first boot.
			if (System.getProperty("oldPID") == null) log.info("Boot from " + BaseBuildUtils.getBootBinDir() + " " + App.getManifest());
			else log.info("Restarted");

			// Must be read before setCurrentDirectory below changes it.
			startupDir = FileUtils.getCurrentDir();
			regionDir = FewsUtils.validateRegionDir();

			// Create and show SplashScreen
			LoggingSplashScreen lss = new LoggingSplashScreen(null, regionDir.getName());
			// Registering the splash as main window gives the dialogs that follow a parent.
			App.setMainWindow(lss);
			lss.setVisible(true);

			if (!SystemUtils.isWsl())
				FewsUtils.killOldFewsInstance();

			String str = FewsSqlUtils.getDatabaseUrlProperty();
			if (str == null) throw new Exception("database url property is missing");
			// An explicit schema property overrides whatever schema the URL carries.
			databaseUrl = SqlUtils.parse(str).withLabel("database.url property");
			str = SystemUtils.getProperty("schema");
			if (str != null) databaseUrl = databaseUrl.withSchema(str);

			if (databaseUrl != UrlUserPassword.NONE && databaseUrl.getUrl().contains("http://")) {
				if (JOptionPane.showConfirmDialog(App.getMainWindow(), "A http database connection instead of a secure https connection is used\nDo you want to continue?",
						"Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
					throw new CanceledByUserInterruption();
			}

			// Session temp dir under the region dir becomes the working directory for the rest of
			// the run.
			File sessionDir = new File(regionDir, "temp/session");
			SystemUtils.initTempDir(sessionDir);
			SystemUtils.setCurrentDirectory(sessionDir);

			if (BaseBuildUtils.isDelftFewsConsoleExeUsed()) System.setProperty("log.debug", "true");
			LogUtils.init(new File(regionDir, "log.txt"), 1, SystemUtils.isPatched(), BaseBuildUtils.isDelftFewsConsoleExeUsed());
			// Added after LogUtils.init so the splash shows lines from the configured logger.
			lss.addAppender();
			FewsUtils.excludeLoggingForCertainThirdPartyClasses();

			// Database mode is assumed for vjdbc JDBC URLs or URLs starting with http; this picks
			// a 2048m heap over 1024m.
			boolean useDatabase = databaseUrl.getUrl().startsWith("jdbc:vjdbc:") || databaseUrl.getUrl().startsWith("http");
			String[] vmOptions = useDatabase ? new String[] { "-Xmx2048m" } : new String[] { "-Xmx1024m" };
			// Only an unpatched process fetches the patch and base build; a process started with a
			// patch skips this and continues.
			if (SystemUtils.isUnpatched()) {
				TrustStoreHandler.initOnlyTrustedHostNames();
				try {
					downloadPatchAndBaseBuildAndSelectSchema(regionDir, databaseUrl, vmOptions);
				}
				catch (RestartInterruption interruption) {
					// In release mode restart waits for the child, then this process exits;
					// otherwise it returns from main right after launching.
					restart(regionDir, interruption);
					if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class)) return;
					SystemUtils.exit(0);
				}
			}

			// 1500 * 1024 * 1024 is 1,572,864,000 bytes, within int range; a JVM running with
			// -Xmx1024m reports about 1024 MiB here and is relaunched with -Xmx2048m.
			if (useDatabase && SystemUtils.getHeapMemoryUsage().getMax() < 1500 * 1024 * 1024 /* To allow 1,4 MaxMemory to be normal */) {
				restart(regionDir, new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), "-Xmx2048m"));
				if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class)) return;
				SystemUtils.exit(0);
			}

			// Bin dir checks and class path fixing run only for release builds outside unit tests.
			if (!SystemUtils.isUnitTestRunning() && SystemUtils.isReleaseMode(ConfigManagementApplication.class)) {
				FewsBinDirValidator validator = new FewsBinDirValidator();
				validator.validate();
				validator.fixClassPath();
			}
		}
		catch (SQLLoginCanceledByUserException | Interruption interruption) {
			SystemUtils.exit(0);
			return;
		}
		catch (Exception | Error e) {
			log.error(e);
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), e.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
			SystemUtils.exit(0);
			return;
		}

		// The usage text lists seven flags, so more than seven arguments is rejected with exit
		// code -1.
		if (args.length > 7) {
			JOptionPane.showMessageDialog(App.getMainWindow(),
					"Usage ConfigurationManagement: ConfigurationManagement  [-no-upload] [-edit-menu] [-migrate_configrevisions] [-upload_confirmation] [-prevent_deletion] [-auto_download_configuration] [-enable-revision-full-reset]",
					"Configuration Management",	JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		ConfigManagerCommandLineOptions options = new ConfigManagerCommandLineOptions(args);

		// Stays empty only if initialisation fails, and every failure path exits.
		String mcId = "";
		try {
			initDefaultGlobalProperties(); // Provides support for default values of global properties
			FewsInstance.init(regionDir, false, true, null, Clasz.strings.emptyArray(), databaseUrl, null);
			UserSettings.initUserSettings(FewsInstance.getRegionDir(), FewsInstance.getDataSource());
			mcId = FewsSqlUtils.getMcId(FewsInstance.getDataSource());

		} catch (SQLLoginCanceledByUserException | Interruption interruption) {
			System.exit(-1);
		}
		catch (ThreadDeath ex) {
			// ThreadDeath is rethrown after the exit call so it is not handled like an ordinary
			// error.
			System.exit(-1);
			throw ex;
		}
		catch (Throwable t) {
			log.error(t);
			JOptionPane.showMessageDialog(App.getMainWindow(), ExceptionUtils.getDeepestCause(t).getMessage(),
					"Error starting ConfigurationManagement", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		App.setProduct("Configuration Management - " + FewsInstance.getName() + " " + mcId);
		ErrorDisplayer.init();

		// Loading continues off the main thread; init must run before run because the GUI reads
		// the config group list it fills.
		ThreadUtils.newThread("_Load Config Manager", () -> {
			init();
			run(options);
		}).start();
	}

	/**
	 * Gives GlobalProperties a default of 30 for DEFAULT_EXPIRY_DAYS.
	 */
	private static void initDefaultGlobalProperties() throws IOException {
		Map<String, String> values = new HashMap<>();

		values.put("DEFAULT_EXPIRY_DAYS", "30");

		GlobalProperties.init(null, values);
	}

	private static void downloadPatchAndBaseBuildAndSelectSchema(File regionDir, UrlUserPassword databaseUrl, String[] vmOptions) throws Exception {
 		// Starts as an empty array and is filled inside the try, so the base build switch after it
 		// sees the builds read from the database.
 		AtomicReference<BaseBuild[]> availableBaseBuilds = new AtomicReference<>(BaseBuild.clasz.emptyArray());

		File patchFile = new File(regionDir, "patch.jar");

		// Short-lived data source just for this check; try-with-resources closes it before the
		// base build download at the end.
		try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource("Config Manager", SystemUtils.getUserDisplayName(), SystemUtils.HOST_NAME, 1, true,
				false, true, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(), null, ConfigFile.NONE, databaseUrl, false)) {
			showSchemaDialogIfNeeded(dataSource);

			CmConfigFilesTable table = new CmConfigFilesTable(dataSource);
			// A false result means no patch is stored in the database, and startup stops with this
			// message.
			if (!table.downloadPatch(patchFile))
				throw new Exception("First upload the config manager and mc patch in the admin interface");

			XManifest patchManifest = SystemUtils.getManifest(patchFile);
			if (patchManifest == null) throw new Exception("Manifest missing in uploaded patch.jar");
			FewsUtils.validatePatch(patchManifest, dataSource);

			availableBaseBuilds.set(new BaseBuildFileSetsTable(dataSource).getAvailableBuilds());
		}
		catch (Exception e) {
			// For vjdbc RMI URLs a failure is not reported: non-release builds skip the patch
			// step, and release builds relaunch from the boot bin dir without a patch.
			if (databaseUrl.getUrl().startsWith("jdbc:vjdbc:rmi")) {
				if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class)) return;
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx1024m");
			}
			throw e;
		}

		// The manifest is read again from the patch jar the try block just downloaded.
		BaseBuildUtils.switchAndDownloadBuildWithUserInteraction(regionDir, databaseUrl, vmOptions, SystemUtils.getManifest(patchFile), availableBaseBuilds.get(), false);
	}

	private static void showSchemaDialogIfNeeded(ExtendedDataSource dataSource) throws SQLException {
		// A schema already set, from the URL or the schema property, skips detection.
		if (dataSource.getSchema() != null)
			return;

		// Lists every schema that has a ConfigRevisionSets table.
		String[] schemas = dataSource.tryExecute(c -> SqlUtils.getSchemasWithTable((ExtendedConnection)c, "ConfigRevisionSets"));
		if (schemas.length == 0) {
			throw new SQLException("ConfigRevisionSets table not found");
		}
		// With one match, the schema is set only when the table is not already reachable without
		// it.
		if (schemas.length == 1) {
			if (!dataSource.tableExists("ConfigRevisionSets"))
				dataSource.setSchema(schemas[0]);
			return;
		}

		// Several matches need the user to choose; cancelling ends startup through main's
		// interruption handler.
		String selectedSchema = (String) JOptionPane.showInputDialog(App.getMainWindow(), "Select Project", "Delft-FEWS", JOptionPane.INFORMATION_MESSAGE, null, schemas, schemas[0]);
		if (selectedSchema == null)
			throw new CanceledByUserInterruption();
		// Stored as a system property so restart forwards it to a relaunched process, and in the
		// static URL for FewsInstance.init.
		System.setProperty("schema", selectedSchema);
		dataSource.setSchema(selectedSchema);
		databaseUrl = databaseUrl.withSchema(selectedSchema);
	}

	/**
	 * Relaunches the application from the interruption's bin dir, patch and VM options, passing
	 * region, database URL, schema and the old process identity as options.
	 */
	public static void restart(File regionDir, RestartInterruption interruption) throws Exception {
		File jreExe = BaseBuildUtils.getFewsExecutable(interruption.getBinDir(), false);
		// LinkedHashMap keeps the options in insertion order when they become arguments.
		Map<String, String> options = new LinkedHashMap<>();
		CollectionUtils.extend(options, "region.home", regionDir.getPath());
		BaseBuildUtils.copyDatabaseUrlProperty(options);
		String schema = SystemUtils.getProperty("schema");
		if (schema != null) CollectionUtils.extend(options, "schema", schema);
		ProcessHandle currentHandle = SystemUtils.getCurrentProcessHandle();
		// For example pid 4242 started at epoch millisecond 1000 gives "4242_1000"; an unknown
		// start time falls back to the epoch and gives "4242_0".
		CollectionUtils.extend(options, "oldPID", currentHandle.pid() + "_" + currentHandle.info().startInstant().orElse(Instant.EPOCH).toEpochMilli());
		String[] jreArgs = BaseBuildUtils.getArguments(interruption.getBinDir(), jreExe, "region.home", regionDir, interruption.getPatch(), null, null, FEWS.class, interruption.getVmOptions(), null, options);
		File patch = interruption.getPatch();
		if (patch == null) log.info("Reboot from " + interruption.getBinDir() + " " + BaseBuildUtils.getBaseBuildManifest(interruption.getBinDir()));
		else log.info("Restart with patch " + SystemUtils.getManifest(patch) + " and base build " + interruption.getBinDir() + " " + BaseBuildUtils.getBaseBuildManifest(interruption.getBinDir()));
		LogUtils.initConsole();
		boolean waitFor = SystemUtils.isReleaseMode(ConfigManagementApplication.class);
		// Child runs from startupDir, the directory the user launched from, not the session dir;
		// debug output is requested when the root log level is DEBUG.
		Process p = SystemUtils.exec(jreExe, jreArgs, null, startupDir, LogUtils.getRootLevel() == Level.DEBUG, !waitFor, false);
		// Only release builds block until the child ends, after which the callers exit.
		if (waitFor) ThreadUtils.waitFor(p);
	}

	/**
	 * Creates the ConfigurationManagement main window, replaces the splash screen
	 * with it and shows it.
	 * @param options
	 */
    private static void run(ConfigManagerCommandLineOptions options) {

		//keep tool tips visible for a long time
		ToolTipManager.sharedInstance().setDismissDelay(100000);

		JButtonPanel.setApplyText(Messages.get("Global.Apply"));
		JButtonPanel.setCloseText(Messages.get("Global.Close"));
		JButtonPanel.setHelpText(Messages.get("Global.Help"));

        DataStore dataStore = FewsInstance.getDataStore();

		//Begin checking rights for config manager
		boolean cmAdmin =
				(dataStore.getDataSource().getUrl().startsWith("jdbc:vjdbc:rmi") && !SystemUtils.isReleaseMode(ConfigManagementApplication.class)) ? true :
				checkUserAndPermissions(dataStore);
		// end checking rights, at this point we know if a read only or admin

        try {
			configManager = new ConfigurationManagementGui(FewsInstance.getClientType(), dataStore, cmAdmin, options);
        }
        catch (Exception e) {
            // Wrapped so the loader thread's lambda can propagate the failure unchecked.
            throw new RuntimeException(e);
        }

        // The GUI replaces the splash as main window before the splash is disposed, so later
        // dialogs keep a valid parent.
        Window oldWindow = App.getMainWindow();
        App.setMainWindow(configManager);
        if (oldWindow != null) oldWindow.dispose(); // Close SplashScreen

        checkUserGroups();

		// Deletion stays allowed only when the command line options enable it.
		if (!options.isDeletionEnabled()) {
			configManager.setPreventDeletion();
		}

        // Showing the window is queued on the Swing event thread; errors may offer to continue
        // only after it is visible.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                configManager.setVisible(true);
                configManager.requestFocus();
                log.info("Application.Startup.Finished: %s", nl.ixvodex.fews.gui.Messages.get("ApplicationEventType.3"));
                ErrorDisplayer.setContinueAllowed(true);
            }
        });
    }

	/**
	 * Method which checks if the user has ADMIN or READ only rights
	 *
	 * @param dataStore
	 * @return true if admin rights, false if READ only rights
	 */
	private static boolean checkUserAndPermissions(DataStore dataStore) {
		// Use -DallPermissions=true for a user with ADMIN rights in non-release builds
		if (!SystemUtils.isReleaseMode(ConfigManagementApplication.class) && "true".equalsIgnoreCase(System.getProperty("allPermissions")) )
			return true;
		// Roles supplied by SystemUtils take precedence over the database, and admin is checked
		// first, so a user with both roles is admin.
		if (SystemUtils.getUserRoles() != null) {
			if (SystemUtils.getUserRoles().contains(AuthorizationGroups.CM_ADMIN.name()))
				return true;
			if (SystemUtils.getUserRoles().contains(AuthorizationGroups.CM_VIEWER.name()))
				return false;
			// If none of the roles present, throw a popup dialog that inform the user that he has no permissions and shutdown
			JOptionPane.showMessageDialog(App.getMainWindow(), "User " + SystemUtils.getUserDisplayName() +
					" has no permissions for Config Manager.\nAn administrator needs to grant this user Configuration Manager Viewer or Configuration Manager Adminstrator role."
					, "Configuration Management", JOptionPane.ERROR_MESSAGE);
			// Without either role the process exits here, so the database lookup below is used
			// only when no roles are supplied.
			System.exit(-1);
		}
		// Determine permissions from the database

		ExtendedDataSource dataSource = dataStore.getDataSource();
		UsersTable userTable = new UsersTable(dataSource);
		try {
			// Registers the current user on first use, so the group lookup always has a user row
			// to query.
			User user = userTable.addIfAbsent(SystemUtils.getUserName(), SystemUtils.getUserDisplayName(), SystemUtils.getUserEmailAddress());

			UserToGroupsMappingsTable ugmtTable = new UserToGroupsMappingsTable(dataSource);
			UserToGroupMapping[] groupsAry = ugmtTable.get(user);
			return checkCMPermission(user, groupsAry);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks the user's group mappings; exits when the user has neither the admin nor the viewer role.
	 * @param user
	 * @param groupsAry
	 * @return true if admin rights, false if viewer rights
	 */
	private static boolean checkCMPermission(User user, UserToGroupMapping[] groupsAry) {
		// Returns on the first admin mapping regardless of order; for mappings [viewer, admin] the
		// loop sets the flag and then returns true at the second entry.
		boolean hasViewerRole = false;
		for (UserToGroupMapping group: groupsAry) {
			String str = group.getUserGroup();
			if (AuthorizationGroups.CM_ADMIN.name().equals(str)) {
				return true;
			}
			if (AuthorizationGroups.CM_VIEWER.name().equals(str))
				hasViewerRole = true;
		}
		// Also true for an empty mapping array, which ends the process; the final return is
		// reached only with a viewer mapping.
		if (!hasViewerRole) {
			JOptionPane.showMessageDialog(App.getMainWindow(), "User " + user.getUserDisplayName() +
					" has no permissions for Config Manager.\nAn administrator needs to grant this user Configuration Manager Viewer or Configuration Manager Adminstrator role in the Admin Interface."
					, "Configuration Management", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		return false;
	}

	private static void checkUserGroups() {
		// Only applies when adminUserGroup is set; otherwise adminUser keeps its default of true.
		String groupName = System.getProperty("adminUserGroup");
		if (groupName != null) {
			adminUser = SystemUtils.isUserMemberOfGroup(groupName);
			if (!adminUser)
				log.info("Current user is not member of the admin group. Administrator functionality will be disabled.");
		}
	}

    /**
     * Main initialization method for the configuration management configuration.
     */
    private static void init() {

        // Logged first so the instance info appears before any configuration errors.
        log.info("Application.Info: " + FewsInstance.getInfo());

        // read and initialize configuration
        initConfiguration();

    }
    /**
	 * Reads the configurationManagement.xml resource and adds its config
	 * groups to the config group list.
	 *
	 * @throws ValidationException
	 * @throws MarshalException
	 * @throws IOException
	 */
	public static void readConfigManagementSettings() throws ValidationException, MarshalException, IOException {
		// Resource is looked up relative to ConfigRevisionFromZipLoader's package; both the stream
		// and the reader are closed after parsing.
		try ( InputStream is = ConfigRevisionFromZipLoader.class.getResourceAsStream( "configurationManagement.xml" );
				InputStreamReader reader = new InputStreamReader(is)) {
			initConfigManagementSettings(reader);
		}

	}

    /**
     * Method which loads the correct configuration file.
     */

    private static void initConfiguration() {
		// Any parse or read failure shows the error and ends the process with code 0.
		try {
			readConfigManagementSettings();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog( App.getMainWindow(),
					String.format("%s%s",  Messages.get( "ConfigManagementApplication.errorConfManagerFile" ), ExceptionUtils.getMessage(e)),
					App.getProduct(),
					JOptionPane.ERROR_MESSAGE );
			System.exit(0);
		}
	}

    /**
     * This method takes a reader on the xml-document and extracts the config
     * groups out of it.
     *
     * @param reader
     *            The reader on the xml-document
     * @throws ValidationException
     * @throws MarshalException
     */
    private static void initConfigManagementSettings(Reader reader) throws ValidationException, MarshalException {

        // get config file
        InputSource source = new InputSource(new BufferedReader(reader));
        // Castor builds the typed settings tree from the XML in one unmarshal call.
        ConfigurationManagementComplexType settings =
        		(ConfigurationManagementComplexType) Unmarshaller.unmarshal(ConfigurationManagementComplexType.class, source);

        settings.getConfigParams();
        ConfigGroupComplexType[] configGroup = settings.getConfigGroup();
        // Each config group element becomes one ConfigGroup, appended in document order.
        for (int i = 0; i < configGroup.length; i++) {
        	ConfigGroupComplexType configGroupType = configGroup[i];
            //get the config group
            String title = configGroupType.getTitle();
            String tableName = configGroupType.getTableName();
            String columnName = configGroupType.getColumnName();
            String subDirectory = configGroupType.getSubDirectory();
            DataRelationSimpleType dataRelationType = configGroupType.getDataRelationType();
            ConfigFileTypeSimpleType fileType = configGroupType.getFileType();
            ConfigChildTypeComplexType[] childType = configGroupType.getChildType();
            boolean configTypeContainsSpace = configGroupType.getConfigTypeContainsSpace();

            //Convert the childType list to a lower-case array
			String[] childNames = new String[ childType.length];
			// Child type names are lowercased, so "ModuleConfigFiles" is stored as
			// "moduleconfigfiles".
			for ( int j = 0; j < childType.length; j++ ) {
				childNames[j] = childType[j].getName().toLowerCase();
			}

            ConfigGroup conGroup = new ConfigGroup(title, tableName, columnName, subDirectory, dataRelationType, fileType, childNames,configTypeContainsSpace);
            // Appends without clearing or checking for duplicates, so reading the settings twice
            // lists every group twice.
            getConfigGroupList().add(conGroup);

        }
    }

    /**
     * Method which acts as a getter for the configGroupList.
     * @return the configGroupList
     */
    public static List<ConfigGroup> getConfigGroupList() {
        // Returns the shared mutable list itself, so callers see and can change the same instance.
        return CONFIG_GROUP_LIST;
    }


}
