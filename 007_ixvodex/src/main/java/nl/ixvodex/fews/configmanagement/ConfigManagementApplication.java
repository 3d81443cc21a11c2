/*
 * Starts the configuration management desktop application. main sets up logging, checks the region
 * directory and database URL, and makes region/temp/session the working directory. An unpatched
 * process may first download a patch and base build and restart itself. main then initialises the
 * FEWS instance and user settings and hands off to a background thread, which runs init followed
 * by run. init fills the shared static CONFIG_GROUP_LIST, VALIDATION_REFS_MAP and directValidate
 * from two XML resources bundled with this class. run checks the user's permissions, builds the
 * GUI and shows it on the Swing event thread.
 */
package nl.ixvodex.fews.configmanagement;

import Delft.FEWS;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.SQLException;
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
import nl.ixvodex.fews.castor.ConfigRefComplexType;
import nl.ixvodex.fews.castor.ConfigRefComplexTypeChoice;
import nl.ixvodex.fews.castor.ConfigTypeComplexType;
import nl.ixvodex.fews.castor.ConfigurationManagementComplexType;
import nl.ixvodex.fews.castor.ConfigurationValidationComplexType;
import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.mc.UserToGroupMapping;
import nl.ixvodex.fews.common.security.authorization.AuthorizationGroups;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.UserToGroupsMappingsTable;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionStorageTables;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.LoggingSplashScreen;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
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

public class ConfigManagementApplication
{
	/**
	 * Assigned in the static block only after LogUtils.initConsole has run.
	 */
	private static final Logger log;
	/**
	 * Filled by initConfigManagementSettings with one ConfigGroup per configGroup element and
	 * never cleared, so reading the settings a second time appends the groups again.
	 */
	private static final List<ConfigGroup> CONFIG_GROUP_LIST;
	/**
	 * Keyed by lower-cased config type name; if a name appears twice in the validation XML, the
	 * later list replaces the earlier one.
	 */
	private static final Map<String, List<ConfigValidationRef>> VALIDATION_REFS_MAP;
	/**
	 * Taken from configParams/directPrimaryValidation in configurationManagement.xml.
	 */
	protected static boolean directValidate = false;
	/**
	 * Starts true and is only set to false by checkUserGroups, when the adminUserGroup property is
	 * set and the user is not in that group.
	 */
	private static boolean adminUser = true;
	/**
	 * Created lazily by getLanguage, or eagerly by init through initLanguage.
	 */
	private static Messages messages;
	private static ConfigurationManagementGui configManager;
	/**
	 * Captured in main before the working directory moves to the temp dir; restart uses it as the
	 * working directory of the relaunched process.
	 */
	private static volatile File startupDir = null;

	static
	{
		System.setProperty("jna.nounpack", "true");
		// 1 = 100%; 2 = 200%; -1 = auto
		System.setProperty("sun.java2d.uiScale.enabled", "true");
		// Set in the static initializer so the Java2D scaling properties are in place before main
		// touches any Swing or AWT class.
		System.setProperty("sun.java2d.uiScale", "1");
		LogUtils.initConsole();
		log = LogManager.getLogger();
	}

	public static void main(final String[] args)
	{
		final File regionDir;
		final UrlUserPassword databaseUrlAndUserPassword;
		try
		{
			// The manifest jar is the patch jar when one is loaded, otherwise the Delft FEWS jar
			// in the loaded bin directory.
			App.setManifestJarFile((File)ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
			FastLayout.setApplicationInfo(FewsInstance::getInfo);
			// restart passes oldPID to the relaunched process, so its presence marks a restart
			// rather than a first boot.
			if(System.getProperty("oldPID") == null)
				log.info("Boot from " + BaseBuildUtils.getBootBinDir() + " " + App.getManifest());
			else
				log.info("Restarted");
			FewsUtils.killOldFewsInstance();
			// Must be read before setCurrentDirectory below changes the current directory.
			startupDir = FileUtils.getCurrentDir();
			regionDir = FewsUtils.validateRegionDir();
			String databaseUrl = FewsSqlUtils.getDatabaseUrlProperty();
			// A missing property ends up in the generic catch below, which shows the message in a
			// dialog and exits.
			if(databaseUrl == null)
				throw new Exception("database url property is missing");
			databaseUrlAndUserPassword = SqlUtils.parse(databaseUrl).withLabel("database.url property");
			File tempDir = new File(regionDir, "temp/session");
			SystemUtils.initTempDir(tempDir);
			SystemUtils.setCurrentDirectory(tempDir);
			if(BaseBuildUtils.isDelftFewsConsoleExeUsed())
				System.setProperty("log.debug", "true");
			// Logging goes to log.txt in the region directory; debug console output is enabled
			// when the console executable is used.
			LogUtils.init(new File(regionDir, "log.txt"), 1, SystemUtils.isPatched(), BaseBuildUtils.isDelftFewsConsoleExeUsed());
			FewsUtils.excludeLoggingForCertainThirdPartyClasses();
			// Only an unpatched process downloads; the relaunch with a patch skips this block.
			if(SystemUtils.isUnpatched())
			{
				try
				{
					downloadPatchAndBaseBuild(regionDir, databaseUrlAndUserPassword);
				}
				catch(RestartInterruption ri)
				{
					// In non-release mode restart runs main again on a new thread in this JVM, so
					// this call returns and lets that thread continue. In release mode the process
					// exits once restart returns.
					restart(regionDir, ri);
					if(!SystemUtils.isReleaseMode(ConfigManagementApplication.class))
						return;
					SystemUtils.exit(0);
				}
			}
		}
		catch(SQLLoginCanceledByUserException | Interruption ex)
		{
			SystemUtils.exit(0);
			return;
		}
		catch(Exception | Error ex)
		{

			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();

			SystemUtils.exit(0);
			return;
		}
		// The usage text lists seven options, so more than seven arguments cannot be valid.
		if(args.length > 7)
		{
			JOptionPane.showMessageDialog(null,
					"Usage ConfigurationManagement: " + "ConfigurationManagement  [-no-upload] [-edit-menu] [-migrate_configrevisions] [-upload_confirmation] [-prevent_deletion]" +
					" [-auto_download_configuration] [-enable-revision-full-reset]",
					"Configuration Management", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		final ConfigManagerCommandLineOptions options = new ConfigManagerCommandLineOptions(args);
		// The old-style option turns off the improved201101 revision set storage before any data
		// is loaded.
		if(options.isOldStyleConfigRevisionsEnabled())
			RevisionStorageTables.setImproved201101ConfigRevisionSetsStorage(false);

		String mcId = "";
		try
		{
			initDefaultGlobalProperties();
			FewsInstance.init(regionDir, false, true, null, Clasz.strings.emptyArray(), databaseUrlAndUserPassword, null);
			UserSettings.initUserSettings(FewsInstance.getRegionDir(), FewsInstance.getDataSource());
			mcId = FewsSqlUtils.getMcId(FewsInstance.getDataSource());
		}
		catch(SQLLoginCanceledByUserException | Interruption | ThreadDeath e)
		{
			System.exit(-1);
		}
		catch(Throwable t)
		{
			log.error(t.getMessage(), t);
			JOptionPane.showMessageDialog(null, ExceptionUtils.getDeepestCause(t).getMessage(), "Error starting ConfigurationManagement", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		SystemUtils.initLookAndFeelManager();
		// The window title combines the instance name with the mcId read from the database.
		App.setProduct("Configuration Management - " + FewsInstance.getName() + " " + mcId);
		ErrorDisplayer.init();
		// launch the app in its own thread
		Thread app = new Thread("_Load Config Manager")
		{
			@Override public void run()
			{
				ConfigManagementApplication.init();
				ConfigManagementApplication.run(options);
			}
		};
		app.start();
	}

	private static void initDefaultGlobalProperties() throws IOException
	{
		Map<String, String> defaultValues = new HashMap<>();
		// DEFAULT_EXPIRY_DAYS defaults to the string "30" unless the global properties define it.
		defaultValues.put("DEFAULT_EXPIRY_DAYS", "" + 30);
		GlobalProperties.init(null, defaultValues, Collections.emptyMap());
	}

	/**
	 * Downloads patch.jar into the region directory, then lets the user switch to and download a
	 * base build. The download callback stores the available builds in fileSets, which starts as
	 * an empty array. If the download fails on a jdbc:vjdbc:rmi URL, non-release mode returns
	 * quietly and release mode throws RestartInterruption. That reboots from the boot bin
	 * directory with a 1024 MB heap and no patch. Other URLs rethrow the failure.
	 */
	public static void downloadPatchAndBaseBuild(final File regionDir, final UrlUserPassword master) throws Exception
	{
		AtomicReference<BaseBuild[]> fileSets = new AtomicReference<>(new BaseBuild[0]);
		File patch;
		try
		{
			patch = new File(regionDir, "patch.jar");
			ConfigManagerPatchUtils.downLoadPatch(master, patch, fileSets::set);
		}
		catch(Exception ex)
		{
			if(!master.getUrl().startsWith("jdbc:vjdbc:rmi"))
				throw ex;
			if(!SystemUtils.isReleaseMode(ConfigManagementApplication.class))
				return;
			throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx1024m"});
		}
		XManifest manifest = SystemUtils.getManifest(patch);
		// The last argument sets up the look and feel and shows a LoggingSplashScreen as the main
		// window. run later disposes of that window when the GUI replaces it.
		BaseBuildUtils.switchAndDownloadBuildWithUserInteraction(regionDir, master, new String[]{"-Xmx1024m"}, manifest, fileSets.get(), false, () -> {
			SystemUtils.initLookAndFeelManager();
			LoggingSplashScreen window = new LoggingSplashScreen(null);
			App.setMainWindow(window);
			window.setVisible(true);
		});
	}

	/**
	 * Builds the FEWS command line for the bin directory and patch carried by the
	 * RestartInterruption. It copies the database URL property and adds oldPID so the new process
	 * logs "Restarted".
	 */
	public static void restart(final File regionDir, final RestartInterruption ri) throws Exception
	{
		File executable = BaseBuildUtils.getFewsExecutable(ri.getBinDir(), false);
		LinkedHashMap<String, String> extraProperties = new LinkedHashMap<>();
		BaseBuildUtils.copyDatabaseUrlProperty(extraProperties);

		ProcessHandle pl = ProcessHandle.current();
		Instant pli = pl.info().startInstant().orElse(Instant.EPOCH);
		// oldPID is the pid and the start time in epoch milliseconds, joined by an underscore: pid
		// 4242 started at 123456 ms gives "4242_123456". An unknown start time counts as 0.
		String env = pl.pid() + "_" + pli.toEpochMilli();
		CollectionUtils.extend(extraProperties, "oldPID", env);
		String[] arguments = BaseBuildUtils.getArguments(ri.getBinDir(), executable, regionDir, ri.getPatch(), null, null, FEWS.class, ri.getVmOptions(), null, extraProperties);
		File patch = ri.getPatch();
		if(patch == null)
			log.info("Reboot from " + ri.getBinDir() + " " + BaseBuildUtils.getBaseBuildManifest(ri.getBinDir()));
		else
			log.info("Restart with patch " + SystemUtils.getManifest(patch) + " and base build " + ri.getBinDir() + " " + BaseBuildUtils.getBaseBuildManifest(ri.getBinDir()));
		LogUtils.initConsole();
		// The release-mode check here is made against Application.class, not
		// ConfigManagementApplication.
		if(SystemUtils.isReleaseMode(Application.class))
		{
			// The child process starts in startupDir and gets debug output when the root log level
			// is DEBUG. On Linux this process exits at once; elsewhere it blocks until the child
			// ends.
			Process process = SystemUtils.exec(executable, arguments, null, startupDir, LogUtils.getRootLevel() == Level.DEBUG);
			if(SystemUtils.IS_LINUX)
				SystemUtils.exit(0);
			process.waitFor();
		}
		else
		{
			// Outside release mode, main runs again in this JVM on a thread in its own thread
			// group, with the relaunch arguments set as unit-test system properties.
			ThreadGroup threadGroup = new ThreadGroup("patch " + ri.getPatch());
			SystemUtils.setUnitTestSystemProperties(threadGroup, arguments);
			new Thread(threadGroup, () -> {
				main(Clasz.strings.emptyArray());
			}, "main_restarted").start();
		}
	}

	private static void run(ConfigManagerCommandLineOptions options)
	{
		// A 100000 ms dismiss delay keeps tooltips up for 100 seconds.
		ToolTipManager.sharedInstance().setDismissDelay(100000);
		// Overwrite the default JButtonPanel Strings
		JButtonPanel.setApplyText(getLanguage().getString("Global.Apply"));
		JButtonPanel.setApplyMnemonic(getLanguage().getMnemonic("Global.Apply"));
		JButtonPanel.setCloseText(getLanguage().getString("Global.Close"));
		JButtonPanel.setCloseMnemonic(getLanguage().getMnemonic("Global.Close"));
		JButtonPanel.setHelpText(getLanguage().getString("Global.Help"));
		JButtonPanel.setHelpMnemonic(getLanguage().getMnemonic("Global.Help"));

		DataStore dataStore = FewsInstance.getDataStore();
		// && binds tighter than ||, so all permissions are granted either for a jdbc:vjdbc:rmi URL
		// outside release mode or when checkUserAndPermissions returns true. In the first case
		// short-circuiting skips the user check, which can otherwise exit the process.
		boolean allPermisssions = dataStore.getDataSource().getUrl().startsWith("jdbc:vjdbc:rmi") && !SystemUtils.isReleaseMode(ConfigManagementApplication.class) || checkUserAndPermissions(dataStore);
		try
		{
			configManager = new ConfigurationManagementGui(FewsInstance.getClientType(), dataStore, allPermisssions, options);
		}
		catch(DataStoreException ex)
		{
			throw new RuntimeException(ex);
		}
		catch(SQLException | IOException e)
		{
			throw new RuntimeException(e);
		}
		configManager.showEditMenu(options.isEditMenuEnabled());
		// The previous main window, such as the splash screen shown during a base build download,
		// is disposed only after the GUI becomes the main window.
		JFrame previousMainWindow = App.getMainWindow();
		App.setMainWindow(configManager);
		if(previousMainWindow != null)
			previousMainWindow.dispose();
		// ErrorDisplayer only allows continuing once the window is visible and startup is logged
		// as finished.
		Runnable showWindow = new Runnable()
		{
			public void run()
			{
				configManager.setVisible(true);
				configManager.requestFocus();
				log.info("Application.Startup.Finished: " + Messages.getGlobal().getString("ApplicationEventType.3"));

				// Initialisation done, now enable error displayer.
				ErrorDisplayer.setContinueAllowed(true);
			}
		};
		// The admin group check and the deletion setting are applied before showWindow is queued
		// on the event thread.
		checkUserGroups();
		if(!options.isDeletionEnabled())
			configManager.setPreventDeletion();
		SwingUtilities.invokeLater(showWindow);
	}

	/**
	 * Outside release mode, -DallPermissions=true grants everything. Otherwise the OS user is
	 * added to the users table if absent, and its group mappings decide the result. Database
	 * errors are rethrown unchecked.
	 */
	private static boolean checkUserAndPermissions(final DataStore fewsDataStore)
	{
		if(!SystemUtils.isReleaseMode(ConfigManagementApplication.class) && "true".equalsIgnoreCase(System.getProperty("allPermissions")))
			return true;
		ExtendedDataSource ds = fewsDataStore.getDataSource();
		UsersTable usersTable = new UsersTable(ds);
		try
		{
			User user = usersTable.addIfAbsent(SystemUtils.USER_NAME, SystemUtils.getUserDisplayName());
			UserToGroupsMappingsTable userGroupTable = new UserToGroupsMappingsTable(ds);
			UserToGroupMapping[] userGroups = userGroupTable.get(user);
			return checkCMPermission(user, userGroups);
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns true at the first CM_ADMIN group and false when only CM_VIEWER was seen. With
	 * neither, it shows an error dialog and exits with -1. For example, [CM_VIEWER, CM_ADMIN]
	 * gives true, [CM_VIEWER] gives false and an empty array exits.
	 */
	private static boolean checkCMPermission(final User user, final UserToGroupMapping[] groups)
	{
		boolean allowViewer = false;
		for(UserToGroupMapping group : groups)
		{
			final String groupName = group.getUserGroup();
			if(AuthorizationGroups.CM_ADMIN.name().equals(groupName))
			{
				return true; //	grant everything
			}
			else if(AuthorizationGroups.CM_VIEWER.name().equals(groupName))
			{
				allowViewer = true;
			}
		}
		if(!allowViewer)
		{
			JOptionPane.showMessageDialog(null, "User " + user.getUserDisplayName() + " has no permissions for Config Manager.\nAn administrator needs to grant this user Configuration Manager Viewer or " +
					"Configuration Manager Adminstrator role in the Admin Interface.", "Configuration Management", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		return false;
	}

	private static void checkUserGroups()
	{
		// With no adminUserGroup property, adminUser keeps its default of true.
		final String groupName = System.getProperty("adminUserGroup");
		if(groupName != null){
			adminUser = SystemUtils.isUserMemberOfGroup(groupName);
			if(!adminUser){
				log.info("Current user is not member of the admin group. Administrator functionality will be disabled.");
			}
		}
	}

	/**
	 *  initializes the config manager
	 */
	private static void init()
	{
		//print some information
		log.info("Application.Info: " + FewsInstance.getInfo());
		//initialize the language layer
		initLanguage();
		//init configuration
		initConfiguration();
	}

	/**
	 * The resource is resolved relative to this class's package. If it is absent the stream is
	 * null and the InputStreamReader constructor throws NullPointerException. The reader uses the
	 * platform default charset.
	 */
	public static void readConfigManagementSettings() throws ValidationException, MarshalException, IOException
	{
		try(InputStream input = ConfigManagementApplication.class.getResourceAsStream("config/configurationManagement.xml");
			InputStreamReader reader = new InputStreamReader(input))
		{
			initConfigManagementSettings(reader);
		}
	}

	public static void readConfigRefs() throws Exception, IOException
	{
		try(InputStream input = ConfigManagementApplication.class.getResourceAsStream("config/configurationValidation.xml");
			InputStreamReader reader = new InputStreamReader(input))
		{
			initConfigRefs(reader);
		}
	}

	/**
	 * initializes the config manager's settings
	 */
	private static void initConfiguration()
	{
		try
		{
			readConfigManagementSettings();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(null, getLanguage().getString("ConfigManagementApplication.errorConfManagerFile") + ExceptionUtils.getMessage(ex), App.getProduct(), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		try
		{
			readConfigRefs();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(null, getLanguage().getString("ConfigManagementApplication.errorValidationFile") + ExceptionUtils.getMessage(ex), App.getProduct(), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

	}

	private static void initConfigManagementSettings(Reader reader) throws ValidationException, MarshalException
	{
		// Castor unmarshals the whole document into generated types before any ConfigGroup is
		// built, so a malformed file adds no groups.
		InputSource input = new InputSource(new BufferedReader(reader));
		ConfigurationManagementComplexType tempConfigManagementConfig =
				(ConfigurationManagementComplexType)Unmarshaller.unmarshal(ConfigurationManagementComplexType.class, input);

		directValidate = tempConfigManagementConfig.getConfigParams().getDirectPrimaryValidation();
		ConfigGroupComplexType[] configGroupTypes;
		configGroupTypes = tempConfigManagementConfig.getConfigGroup();

		for(int i = 0; i < configGroupTypes.length; i++)
		{
			ConfigGroupComplexType currentType = configGroupTypes[i];
			String tempTitle = currentType.getTitle();
			String tempTableName = currentType.getTableName();
			String tempColumnName = currentType.getColumnName();
			String tempSubDirectory = currentType.getSubDirectory();
			DataRelationSimpleType tempDataRelationType = currentType.getDataRelationType();
			ConfigFileTypeSimpleType tempFileType = currentType.getFileType();
			ConfigChildTypeComplexType[] tempChildTypes = currentType.getChildType();
			boolean configTypeContainsSpace = currentType.getConfigTypeContainsSpace();
			// Child type names are stored lower-cased, so "ModuleConfigFiles" becomes
			// "moduleconfigfiles".
			String[] tempChildTypeNames = new String[tempChildTypes.length];
			for(int j = 0; j < tempChildTypes.length; j++)
			{
				tempChildTypeNames[j] = tempChildTypes[j].getName().toLowerCase();
			}

			ConfigGroup newConfigGroup = new ConfigGroup(tempTitle, tempTableName, tempColumnName, tempSubDirectory,
					tempDataRelationType, tempFileType, tempChildTypeNames, configTypeContainsSpace);
			ConfigManagementApplication.getConfigGroupList().add(newConfigGroup);
		}
	}

	/**
	 * this method reads configurationValidation.xml data
	 */
	private static void initConfigRefs(Reader reader)
			throws Exception
	{
		InputSource input = new InputSource(new BufferedReader(reader));
		ConfigurationValidationComplexType validationConfig =
				(ConfigurationValidationComplexType)Unmarshaller.unmarshal(ConfigurationValidationComplexType.class, input);

		ConfigTypeComplexType[] configRefTypes;
		configRefTypes = validationConfig.getConfigType();


		for(int configRefTypeInt = 0; configRefTypeInt < configRefTypes.length; configRefTypeInt++)
		{
			ConfigTypeComplexType currentType = configRefTypes[configRefTypeInt];
			String refType = currentType.getName().toLowerCase();
			ConfigRefComplexType[] configRefs = currentType.getConfigRef();
			List<ConfigValidationRef> currentList = new ArrayList<>();
			// The empty list goes into the map before it is filled, so a type with no configRef
			// elements still maps to an empty list.
			getValidationRefsMap().put(refType.toLowerCase(), currentList);
			for(int refConfigInt = 0; refConfigInt < configRefs.length; refConfigInt++)
			{
				ConfigRefComplexType currentConfigRef = configRefs[refConfigInt];
				String tempSourceElement = currentConfigRef.getSourceElement();
				String tempSourceAttribute = currentConfigRef.getSourceAttribute();
				ConfigRefComplexTypeChoice tempConfigRefTypeChoice = currentConfigRef.getConfigRefComplexTypeChoice();
				// refOptional counts as false unless the attribute is present and true.
				boolean tempRefOptional = currentConfigRef.hasRefOptional() && currentConfigRef.getRefOptional();

				// Each ref either names a folder whose file names are valid targets, or uses the
				// refConfig/refElement/refAttribute sequence to point into another config.
				if(tempConfigRefTypeChoice.getRefFileNamesFolder() != null)
					currentList.add(new ConfigValidationRef(tempSourceElement, tempSourceAttribute, tempConfigRefTypeChoice.getRefFileNamesFolder(), tempRefOptional));
				else
					currentList.add(new ConfigValidationRef(tempSourceElement, tempSourceAttribute,
							tempConfigRefTypeChoice.getConfigRefComplexTypeChoiceSequence().getRefConfig(),
							tempConfigRefTypeChoice.getConfigRefComplexTypeChoiceSequence().getRefElement(),
							tempConfigRefTypeChoice.getConfigRefComplexTypeChoiceSequence().getRefAttribute(),
							tempRefOptional));
			}
		}
	}


	/**
	 *  returns the current language layer instance
	 *
	 * The method is synchronized and here to guarantee that there are
	 * never 2 messages created
	 *
	 *  returns Language current language layer instance
	 */
	public static synchronized Messages getLanguage()
	{
		// Synchronization covers only this lazy path; init calls initLanguage directly, which
		// always creates a new Messages instance.
		if(messages == null)
			initLanguage();
		return messages;
	}

	/**
	 *  initializes the language layer
	 */
	private static void initLanguage()
	{
		// Load the messages bundle of this package
		messages = Messages.initLanguage(ConfigManagementApplication.class.getPackage().getName(), "messages");
		// Runs after the bundle loads, alongside registering the default-locale Swing resource
		// bundle.
		FewsUtils.correctDefaultLocaleDecimalNumberSymbols();
		SwingUtils.registerDefaultLocaleLanguageResourceBundle();
	}

	/**
	 * Returns the shared mutable list itself, so any caller's changes are seen by all.
	 */
	public static List<ConfigGroup> getConfigGroupList()
	{
		return CONFIG_GROUP_LIST;
	}

	/**
	 * Returns the shared mutable map itself; keys are lower-case config type names.
	 */
	public static Map<String, List<ConfigValidationRef>> getValidationRefsMap()
	{
		return VALIDATION_REFS_MAP;
	}

	/**
	 * This second static block runs after the first in textual order, so both collections exist
	 * before any static method can be called.
	 */
	static
	{
		CONFIG_GROUP_LIST = new ArrayList<ConfigGroup>();

		VALIDATION_REFS_MAP = new HashMap<String, List<ConfigValidationRef>>();
	};

}
