/*
 * Starts the configuration management GUI and loads the settings it relies on. main picks a region
 * directory from the arguments, the working directory or a chooser dialog, then starts the FEWS
 * instance with login as the callback that chooses the database connection. Startup can end early
 * in a restart when a patch asks for one or when root config files were refreshed from the
 * database. After that a separate thread runs init, which loads the language and two bundled XML
 * resources into the static group list and validation-ref map, and then run, which builds the GUI
 * and shows it on the Swing event thread.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLClassLoader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoice;
import nl.ixvodex.fews.castor.ConfigChildTypeComplexType;
import nl.ixvodex.fews.castor.ConfigGroupComplexType;
import nl.ixvodex.fews.castor.ConfigRefComplexType;
import nl.ixvodex.fews.castor.ConfigRefComplexTypeChoice;
import nl.ixvodex.fews.castor.ConfigTypeComplexType;
import nl.ixvodex.fews.castor.ConfigurationManagementComplexType;
import nl.ixvodex.fews.castor.ConfigurationValidationComplexType;
import nl.ixvodex.fews.castor.ConnectionsSequence;
import nl.ixvodex.fews.castor.ConnectionsSequenceChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionStorageTables;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.login.LoginDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.util.ProcessUtils;
import nl.ixvodex.fews.util.RegionDirChooser;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Main class of the configuration management application
 */
public class ConfigManagementApplication
{
	private final static Logger log = Logger.getLogger(ConfigManagementApplication.class);
	/**
	 * Set from the direct primary validation config parameter when initConfigManagementSettings
	 * parses configurationManagement.xml; it stays false until then.
	 */
	protected static boolean directValidate = false;

	/**
	 * Starts true; only checkUserGroups clears it, and only when the adminUserGroup system
	 * property is set and the current user is not a member of that group.
	 */
	private static boolean adminUser = true;

	//static language object
	private static Messages messages;

	//list with configGroups
	private static final List<ConfigGroup> CONFIG_GROUP_LIST = new ArrayList<ConfigGroup>();

	//validation refs per config type
	private static final Map<String, List<ConfigValidationRef>> VALIDATION_REFS_MAP = new HashMap<String, List<ConfigValidationRef>>();

	//gui
	private static ConfigurationManagementGui configManager;

	/**
	 * Captured as the first step of main and later passed to ProcessUtils.restartCurrentProcess,
	 * so a restarted process begins in the same directory.
	 */
	private static volatile File startupDir = null;

	/**
	 * Main startup method
	 */
	public static void main(String[] args) {
		startupDir = FileUtils.getCurrentDir();

		// The usage text lists nine possible arguments: region, bin dir and seven flags. Any more
		// than that shows the usage and exits with status -1.
		if (args.length > 9)
		{
			JOptionPane.showMessageDialog(null, "Usage ConfigurationManagement: ConfigurationManagement [region name or dir] [bin dir] [-no-upload] [-edit-menu] [-migrate_configrevisions] [-upload_confirmation] [-prevent_deletion] [-auto_download_configuration] [-enable-revision-full-reset]", "Configuration Management", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		String binDir = args.length == 2 ? args[1] : null;

		File[] regionDirParents = FewsGuiUtil.getRegionDirParents(args);
		String regionDirPath;
		// With no parent directories to choose from, the region is the first argument, or the JVM
		// working directory when there are no arguments. Otherwise the user picks from a chooser,
		// and closing it without a selection exits with -1.
		if (regionDirParents == null)
		{
			regionDirPath = args.length == 0 ? System.getProperty("user.dir") : args[0];
		}
		else
		{
			RegionDirChooser regionDirChooser = new RegionDirChooser(regionDirParents);
			regionDirChooser.setVisible(true);

			File selected = regionDirChooser.getSelected();
			regionDirChooser.dispose();
			if (selected == null)
				System.exit(-1);

			regionDirPath = selected.getPath();
		}

		final ConfigManagerCommandLineOptions options = new ConfigManagerCommandLineOptions(args);

		// The old-style revisions option turns off the improved revision-set storage before the
		// instance is initialized.
		if ( options.isOldStyleConfigRevisionsEnabled() ) {
			RevisionStorageTables.setImproved201101ConfigRevisionSetsStorage(false);
		}

		try {
			// Passes the log4j config file name and a classpath fallback resource. The login
			// method reference is the callback that resolves which database server to connect to.
			FewsInstance.init(regionDirPath, options.getBinPath(), false, null, true, "Log4jConfig-ConfigurationManager.xml", "nl/ixvodex/fews/configmanagement/DefaultLog4jConfig-ConfigurationManager.xml", ConfigManagementApplication::login, Clasz.strings.emptyArray());

			// When a patch needs a restart, the application relaunches with arguments rebuilt from
			// the options and returns, skipping the rest of startup.
			if (Patch.isRestartRequired()) {
				String[] arguments = options.createPatchArguments(args);
				Patch.restartApplication(ConfigManagementApplication.class, arguments);
				return;
			}
		} catch (Interruption interruption) {
			System.exit(-1);
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
			JOptionPane.showMessageDialog(null, ExceptionUtils.getDeepestCause(t).getMessage(), "Error starting ConfigurationManagement", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		// A true result means root config files were rewritten from the database, so the process
		// restarts to pick them up. When FewsInstance is not loaded from a jar (development mode),
		// it shuts down and exits instead.
		if (updateRootConfigFiles()) {
			log.info("Application.Startup: Root config has been updated. Application will restart");
			if (SystemUtils.getJarFile(FewsInstance.class) == null) {
				JOptionPane.showMessageDialog(null, "Root config is updated. Can not restart in development mode. Fews will exit");
				FewsInstance.shutdown();
				System.exit(-1);
			}
			FewsInstance.shutdown();

			ProcessUtils.getCurrentProcessId();

			SystemUtils.setEnvironmentVariable("restarted", "true");
			// When a patch is loaded, the class loader of Application is closed before the
			// restart. A failure to close is only shown to the user and does not stop the restart.
			if (Patch.isLoaded()) {
				URLClassLoader classLoader = (URLClassLoader) Application.class.getClassLoader();
				try {
					classLoader.close();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null, e.getMessage());
				}
			}
			ProcessUtils.restartCurrentProcess(startupDir);
			return;
		}

		FewsGuiUtil.initHelpFile(); // initialize help options
		App.setProduct("Configuration Management" + " - " + FewsInstance.getRegionDir().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		ErrorDisplayer.init();

		// Loading runs off the main thread. init reads the language and both XML resources before
		// run builds the GUI that uses them.
		Thread runThread = new Thread("_Load Config Manager") { //$NON-NLS-1$
			public void run() {
				ConfigManagementApplication.init();
				ConfigManagementApplication.run(options);
			}
		};
		runThread.start();
	}

	/**
	 * Returns false straight away when the configuration is not used from the database. Otherwise
	 * RootConfigUpdater compares the default root config files with the region directory, and true
	 * means files were changed.
	 */
	private static boolean updateRootConfigFiles() {
		DataStore dataStore = FewsInstance.getDataStore();
		if (!dataStore.getConfig().isUsedFromDatabase()) {
			return false;
		}
		return RootConfigUpdater.updateFiles(dataStore.getConfig().getRootConfigFiles().getDefaults(), FewsInstance.getRegionDir());
	}

	/**
	 * Resolves the database server through a fixed order: a server connection group wins, then a
	 * single configured connection, and otherwise the user picks in a login dialog. Missing client
	 * config, choice or connection sequence throws a RuntimeException, and cancelling the dialog
	 * exits with -1. Every returned pair uses SynchProfile.NONE.
	 */
	public static Box<DatabaseServerClientConfigComplexType, SynchProfile> login(ClientConfigComplexType clientConfig) {
		if (clientConfig == null) {
			throw new RuntimeException("Config.Error: No connection found in clientConfig.xml");
		}

		ClientConfigComplexTypeChoice clientConfigComplexTypeChoice = clientConfig.getClientConfigComplexTypeChoice();
		if (clientConfigComplexTypeChoice == null) {
			throw new RuntimeException("Config.Error: No connection found in clientConfig.xml");
		}

		ConnectionsSequence connectionsSequence = clientConfigComplexTypeChoice.getConnectionsSequence();
		if (connectionsSequence == null) {
			throw new RuntimeException("Config.Error: No connection found in clientConfig.xml");
		}

		ConnectionsSequenceChoice connectionsSequenceChoice = connectionsSequence.getConnectionsSequenceChoice();
		if (connectionsSequenceChoice.getServerConnectionGroup() != null) {
			return new Box<DatabaseServerClientConfigComplexType, SynchProfile>(connectionsSequenceChoice.getServerConnectionGroup().getDatabaseServer(), SynchProfile.NONE);
		}

		if (connectionsSequenceChoice.getConnectionCount() == 1) {
			return new Box<DatabaseServerClientConfigComplexType, SynchProfile>(connectionsSequenceChoice.getConnection(0).getServerConnectionGroup().getDatabaseServer(), SynchProfile.NONE);
		}

		// With several connections, the synch profile id is cleared on every connection before the
		// login dialog is built from the same clientConfig.
		ObjectArrayUtils.forEach(connectionsSequenceChoice.getConnection(), clientConnectionComplexType -> clientConnectionComplexType.clearSynchProfileId());

		LoginDialog loginDialog = new LoginDialog(clientConfig);
		loginDialog.pack();
		WindowUtils.centerToScreen(loginDialog);
		loginDialog.setVisible(true);
		if (loginDialog.isCanceled()) {
			System.exit(-1);
		}
		return new Box<DatabaseServerClientConfigComplexType, SynchProfile>(loginDialog.getSelectedConnection().getServerConnectionGroup().getDatabaseServer(), SynchProfile.NONE);
	}

	/**
	 * Start config manager
	 *
	 */
	private static void run(ConfigManagerCommandLineOptions options) {

		// Tooltips stay on screen for 100000 ms, which is 100 seconds.
		ToolTipManager.sharedInstance().setDismissDelay(100000);

		// language init for default buttons
		JButtonPanel.setApplyText(getLanguage().getString("Global.Apply")); //$NON-NLS-1$
		// Default button texts and mnemonics are static settings of JButtonPanel. They are set
		// here, before the GUI is constructed below, from the lazily loaded messages.
		JButtonPanel.setApplyMnemonic(getLanguage().getMnemonic("Global.Apply")); //$NON-NLS-1$
		JButtonPanel.setCloseText(getLanguage().getString("Global.Close")); //$NON-NLS-1$
		JButtonPanel.setCloseMnemonic(getLanguage().getMnemonic("Global.Close")); //$NON-NLS-1$
		JButtonPanel.setHelpText(getLanguage().getString("Global.Help")); //$NON-NLS-1$
		JButtonPanel.setHelpMnemonic(getLanguage().getMnemonic("Global.Help")); //$NON-NLS-1$

		//try to create gui
		try {
			// Each checked exception from building the GUI is wrapped in a RuntimeException. That
			// ends the loading thread without showing a window.
			configManager = new ConfigurationManagementGui(FewsInstance.getClientType(), FewsInstance.getDataStore(), options);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		//show edit menu
		configManager.showEditMenu(options.isEditMenuEnabled());

		//remove existing main window and set new main window
		JFrame mainWindow = App.getMainWindow();
		// The new GUI is registered as the main window before any previous main window is
		// disposed.
		App.setMainWindow(configManager);
		if (mainWindow != null) {
			mainWindow.dispose();
		}

		//set the new gui visible
		Runnable showWindow = new Runnable() {
			// Runs on the event dispatch thread through invokeLater, after the user-group check
			// and the deletion setting have been applied. This way the window is already
			// configured when it becomes visible.
			public void run() {
				configManager.setVisible(true);
				configManager.requestFocus();
				log.info("Application.Startup.Finished: " + Application.getLanguage().getString("ApplicationEventType.3")); //$NON-NLS-2$ //$NON-NLS-1$
				// Continuing after errors is allowed only once the window is shown and the
				// startup-finished event is logged.
				ErrorDisplayer.setContinueAllowed(true);
			}
		};

		//check user groups, disables admin gui when required
		checkUserGroups();

		//handle prevent deletion flag
		if (!options.isDeletionEnabled()) {
			configManager.setPreventDeletion();
		}
		SwingUtilities.invokeLater(showWindow);
	}

	/**
	 * Checks on start whether the current user is member of the admin user group.
	 */
	private static void checkUserGroups() {
		// Without this system property no membership check is done, and adminUser keeps its
		// default of true.
		String defaultAdminGroup = System.getProperty("adminUserGroup");
		if (defaultAdminGroup != null) {
			// Only if defaultAdminGroup is defined, check
			// if current user is member of this group.
			adminUser = SystemUtils.isUserMemberOfGroup(defaultAdminGroup);
			if (!adminUser) {
				log.info("Current user is not member of the admin group. Administrator functionality will be disabled.");
			}
		}
	}

	/**
	 * Initializes the language and reads the configuration.
	 */
	private static void init() {
		// Logs the instance info, and also the patch warning when one exists, before the language
		// and configuration are loaded.
		log.info("Application.Info: " + FewsInstance.getInfo());
		if (Patch.getWarningMessage() != null) {
			log.warn("Application.Warn: " + Patch.getWarningMessage());
		}

		initLanguage();
		initConfiguration();
	}

	/**
	 * Read the configuration management settings from the resource
	 *
	 * @throws IOException
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public static void readConfigManagementSettings() throws ValidationException, MarshalException, IOException {
		// The resource path is relative to this class's package. A missing resource gives a null
		// stream, and the InputStreamReader then throws a NullPointerException, which
		// initConfiguration catches.
		InputStream is = ConfigManagementApplication.class.getResourceAsStream("config/configurationManagement.xml");
		try (Reader reader = new InputStreamReader(is)) {
			initConfigManagementSettings(reader);
		}
	}

	/**
	 * Read the config refs from the resource
	 *
	 * @throws IOException
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public static void readConfigRefs() throws Exception, IOException {
		InputStream is = ConfigManagementApplication.class.getResourceAsStream("config/configurationValidation.xml");
		try (Reader reader = new InputStreamReader(is)) {
			initConfigRefs(reader);
		}
	}

	/**
	 * Settings are read before validation refs. Any failure in either shows a localized error with
	 * the exception message and exits with status 0.
	 */
	private static void initConfiguration() {
		// Read config manager settings
		try {
			readConfigManagementSettings();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, getLanguage().getString("ConfigManagementApplication.errorConfManagerFile") + ExceptionUtils.getMessage(e), App.getProduct(), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// Read config ref settings
		try {
			readConfigRefs();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, getLanguage().getString("ConfigManagementApplication.errorValidationFile") + ExceptionUtils.getMessage(e), App.getProduct(), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}

	//read the xml files with resource
	/**
	 *
	 * @throws ValidationException
	 * @throws MarshalException
	 */
	private static void initConfigManagementSettings(Reader reader) throws ValidationException, MarshalException {
		//parse the xml file with the refs
		InputSource source = new InputSource(new BufferedReader(reader));
		// Castor binds the whole XML document to the generated type. Its config params then set
		// directValidate before the groups are read.
		ConfigurationManagementComplexType configurationManagementType = (ConfigurationManagementComplexType) Unmarshaller.unmarshal(ConfigurationManagementComplexType.class, source);
		directValidate = configurationManagementType.getConfigParams().getDirectPrimaryValidation();

		//store info in objects
		ConfigGroupComplexType[] configGroupTypes = configurationManagementType.getConfigGroup();
		// Each group is appended to the shared static list, which is never cleared, so calling
		// this twice would add every group again.
		for (int i = 0; i < configGroupTypes.length; i++) {
			ConfigGroupComplexType configGroupType = configGroupTypes[i];
			String title = configGroupType.getTitle();
			String tableName = configGroupType.getTableName();
			String columnName = configGroupType.getColumnName();
			String subDirectory = configGroupType.getSubDirectory();
			DataRelationSimpleType dataRelationType = configGroupType.getDataRelationType();
			ConfigFileTypeSimpleType fileTypeType = configGroupType.getFileType();
			ConfigChildTypeComplexType[] configChildTypes = configGroupType.getChildType();
			boolean configTypeContainsSpace = configGroupType.getConfigTypeContainsSpace();
			// Child type names are stored in lower case, one entry per child, in document order.
			String[] childNames = new String[configChildTypes.length];
			for (int j = 0; j < configChildTypes.length; j++) {
				//make the name lower case and store to string
				childNames[j] = configChildTypes[j].getName().toLowerCase();
			}

			ConfigGroup currentConfigGroup = new ConfigGroup(title, tableName, columnName, subDirectory, dataRelationType, fileTypeType, childNames, configTypeContainsSpace);
			getConfigGroupList().add(currentConfigGroup);
		}
	}

	//read the xml files with resource
	/**
	 *
	 * @throws ValidationException
	 * @throws MarshalException
	 */
	private static void initConfigRefs(Reader reader) throws Exception {
		//parse the xml file with the refs
		InputSource source = new InputSource(new BufferedReader(reader));
		ConfigurationValidationComplexType configurationValidationType = (ConfigurationValidationComplexType) Unmarshaller.unmarshal(ConfigurationValidationComplexType.class, source);

		//store info in objects
		ConfigTypeComplexType[] configTypeTypes = configurationValidationType.getConfigType();
		for (int i = 0; i < configTypeTypes.length; i++) {
			ConfigTypeComplexType configTypeType = configTypeTypes[i];
			// The config type name is lower-cased and used as the map key. Two types whose names
			// differ only in case share one key, and the later list replaces the earlier one.
			String elementName = configTypeType.getName().toLowerCase();

			//get config ref's that belong to that configType
			ConfigRefComplexType[] configRefTypes = configTypeType.getConfigRef();

			//create a list to store the ref's
			List<ConfigValidationRef> configValidationRefList = new ArrayList<ConfigValidationRef>();
			//and put this list in the map
			getValidationRefsMap().put(elementName.toLowerCase(), configValidationRefList);
			// A ref takes one of two forms: a folder of reference file names, or a refConfig,
			// refElement and refAttribute triple taken from the choice sequence.
			for (int j = 0; j < configRefTypes.length; j++) {
				ConfigRefComplexType configRefType = configRefTypes[j];
				String sourceElement = configRefType.getSourceElement();
				String sourceAttribute = configRefType.getSourceAttribute();

				//ref type is a choice between a ref file names folder and a refConfig, refElement, refAttribute sequence
				ConfigRefComplexTypeChoice configRefTypeChoice = configRefType.getConfigRefComplexTypeChoice();
				// A ref counts as optional only when refOptional is present and true; an absent
				// attribute means required.
				boolean refOptional = (configRefType.hasRefOptional() && configRefType.getRefOptional());

				//check if a refFolderType or a refType
				if (configRefTypeChoice.getRefFileNamesFolder() != null) {
					// Folder form: source values are checked against the file names in the
					// referenced folder.
					configValidationRefList.add(new ConfigValidationRef(sourceElement, sourceAttribute, configRefTypeChoice.getRefFileNamesFolder(), refOptional));
				}
				else {
					//a complex type, meaning there is a sequence
					configValidationRefList.add(new ConfigValidationRef(sourceElement, sourceAttribute,
							                                            configRefTypeChoice.getConfigRefComplexTypeChoiceSequence().getRefConfig(),
							                                            configRefTypeChoice.getConfigRefComplexTypeChoiceSequence().getRefElement(),
							                                            configRefTypeChoice.getConfigRefComplexTypeChoiceSequence().getRefAttribute(),
							                                            refOptional));
				}
			}
		}
	}

	/**
	 * Loads messages on first use when init has not run yet. Synchronization stops two callers
	 * from initializing at the same time through this method.
	 */
	public static synchronized Messages getLanguage() {
		if (messages == null) initLanguage();
		return messages;
	}

	private static void initLanguage() {
		// Loads the "messages" bundle from this class's package. It also adjusts the default
		// locale's decimal symbols and registers the Swing language bundle for the default locale.
		messages = Messages.initLanguage(ConfigManagementApplication.class.getPackage().getName(), "messages");

		SystemUtils.correctDefaultLocaleDecimalNumberSymbols();
		SwingUtils.registerDefaultLocaleLanguageResourceBundle();
	}

	//getters-------------------------------
	public static List<ConfigGroup> getConfigGroupList() {
		// Returns the shared mutable list itself, so anything a caller adds or removes is seen by
		// all other users.
		return CONFIG_GROUP_LIST;
	}

	/**
	 * Gets the validation refs map
	 *
	 * @return the map with validation refs per config type
	 */
	public static Map<String, List<ConfigValidationRef>> getValidationRefsMap() {
		// Keys are lower-cased config type names, each mapped to its validation refs in document
		// order.
		return VALIDATION_REFS_MAP;
	}
}
