/*
 * Starts the configuration management desktop tool. main checks the command line, initialises the
 * instance directories, restarts the process when a patch requires it, then runs init and opens
 * the GUI behind a splash screen. init fills the static state in a fixed order: client type from
 * clientConfig.xml, local database and id manager, logging, session manager, language,
 * synchronisation for operator clients only, and last the two XML files bundled with this class.
 * Those files fill the static settings, configGroupList and validationRefsMap, which stay
 * available to other code after startup. Most setup failures either show a dialog and end the
 * process or are rethrown as RuntimeException.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ConfigChildTypeComplexType;
import nl.ixvodex.fews.castor.ConfigExcludedWorkflowsComplexType;
import nl.ixvodex.fews.castor.ConfigGroupComplexType;
import nl.ixvodex.fews.castor.ConfigParamsComplexType;
import nl.ixvodex.fews.castor.ConfigRefComplexType;
import nl.ixvodex.fews.castor.ConfigTypeComplexType;
import nl.ixvodex.fews.castor.ConfigurationManagementComplexType;
import nl.ixvodex.fews.castor.ConfigurationValidationComplexType;
import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.LoggingSplashScreen;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.system.purge.RecordRemoverException;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class ConfigManagementApplication {

	private static final Logger log = Logger.getLogger(ConfigManagementApplication.class);

	/**
	 * Read from the local clientConfig.xml in init. It is compared case-insensitively with
	 * CLIENTTYPEID_OPERATORCLIENT to decide whether synchronisation is started.
	 */
	private static String clientTypeId;
	private static String userId;
	/**
	 * Created once in init and shared with the session manager, the synch manager and the GUI.
	 */
	private static ExtendedDataSource dataSource;

	protected static final String CLIENTTYPEID_OPERATORCLIENT = "Operator Client";
	protected static final String CLIENTTYPEID_STANDALONE = "Stand alone";
	/**
	 * DEFAULT_XML_EDITOR and DEFAULT_HTML_EDITOR are filled from the config params of
	 * configurationManagement.xml. They stay null until initConfigManagementSettings has run.
	 */
	protected static String DEFAULT_XML_EDITOR;
	protected static String DEFAULT_HTML_EDITOR;
	protected static String DEFAULT_TEMP_SAVE_PATH;
	public static String EXPORT_CONFIG_PATH;
	private static final String FILENAME_CLIENTCONFIG = "clientConfig.xml";
	private static LocalIntIdManager localIntIdManager;
	protected static int analysisMatchLimit;
	protected static boolean directValidate;
	/**
	 * Null when configurationManagement.xml has no excluded-workflows element, so readers must
	 * check for null.
	 */
	protected static String[] excludedWorkflowNames;
	private static Messages messages;
	/**
	 * Filled by initConfigManagementSettings, which only appends. Each call adds its groups behind
	 * any already present.
	 */
	protected static ArrayList<ConfigGroup> configGroupList = new ArrayList<ConfigGroup>();
	/**
	 * Keys are lower-case configuration names and values are lists of ConfigValidationRef, filled
	 * by initConfigRefs.
	 */
	protected static HashMap validationRefsMap = new HashMap();
	private static ConfigurationManagementGui configManager;

	public static void main(final String[] args) {
		// Accepts one to four arguments: the region name or directory first, then an optional bin
		// directory and the flags, in any order after the first.
		if (args.length == 0 || args.length > 4)
		{
			// Zero or more than four arguments cannot be parsed, so the process stops with status
			// -1 before any initialisation.
			JOptionPane.showMessageDialog(null,
			    "Usage ConfigurationManagement: ConfigurationManagement <region name or dir> [bin dir] [-no-upload] [-edit-menu]",
			    "Configuration Management", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		String regionPathOrName = args[0];
		boolean noUpload = isOptionSet(args, "-no-upload");
		boolean showEditMenu = isOptionSet(args, "-edit-menu");

		// count is the number of arguments accounted for by the region and the flags. For example,
		// "North bin -no-upload" gives count 2 and length 3, so a bin directory is present and the
		// loop picks "bin".
		int count = 1;
		if (noUpload) count++;
		if (showEditMenu) count++;

		// The bin directory is the argument after the first that is not a flag.
		boolean binSpecified = args.length == count + 1;
		String binPath = null;
		for (int i = 1; binSpecified && i < args.length; i++)
			if (!args[i].equals("-no-upload") && !args[i].equals("-edit-menu"))
				binPath = args[i];
		try
		{
			// init fews dirs
			FewsInstance.init(regionPathOrName, binPath, false);

			// restart if required (new version applied)
			if (Patch.isRestartRequired()) {
				// The restarted process always receives the region and bin directories as resolved
				// paths, and -no-upload and -edit-menu are passed on when given.
				String[] newArgs;
				if (noUpload)
					newArgs = new String[] {FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath(), "-no-upload"};
				else
					newArgs = new String[] {FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath()};
				if (showEditMenu) {
					String[] withEditMenu = new String[newArgs.length + 1];
					System.arraycopy(newArgs, 0, withEditMenu, 0, newArgs.length);
					withEditMenu[newArgs.length] = "-edit-menu";
					newArgs = withEditMenu;
				}
				// The restarted process does all the work, so this one returns without running
				// init or opening the GUI.
				Patch.restartApplication(ConfigManagementApplication.class, newArgs);
				return;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Only the message of the innermost cause is shown, because wrapper exceptions usually
			// carry less readable text.
			JOptionPane.showMessageDialog(null, ExceptionUtils.getDeepestCause(e).getMessage(),
			    "Error starting ConfigurationManagement", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		// initialize classes etc.
		init();

		// Settings tooltipmanager
		ToolTipManager.sharedInstance().setDismissDelay(100000);

		// show splash screen
		LoggingSplashScreen splashScreen = new LoggingSplashScreen(getSplashImage());
		// The splash screen is the main window while the GUI is built, so the session error dialog
		// below is parented to it.
		App.setMainWindow(splashScreen);
		splashScreen.setVisible(true);

		// use info from language translations for button texts
		JButtonPanel.setApplyText(getLanguage().getString("Global.Apply"));
		// These translated texts and mnemonics must be set before ConfigurationManagementGui is
		// created, so that its button panels pick them up.
		JButtonPanel.setApplyMnemonic(getLanguage().getMnemonic("Global.Apply"));
		JButtonPanel.setCloseText(getLanguage().getString("Global.Close"));
		JButtonPanel.setCloseMnemonic(getLanguage().getMnemonic("Global.Close"));
		JButtonPanel.setHelpText(getLanguage().getString("Global.Help"));
		JButtonPanel.setHelpMnemonic(getLanguage().getMnemonic("Global.Help"));

		try
		{
			// Building the GUI needs the user, client type, data source and id manager prepared by
			// init.
			configManager = new ConfigurationManagementGui(userId, clientTypeId, dataSource, localIntIdManager);
		}
		catch (DataStoreException e)
		{
			throw new RuntimeException(e);
		}
		catch (SessionException e)
		{
			// A missing session is the one failure reported to the user; the process then exits
			// with status 0 and no stack trace reaches the caller.
			StringBuffer message = new StringBuffer();
			message.append("Could not create session with Master Controller.\n");
			message.append("Please make sure you are connected to the network and check your configuration.\n");
			message.append("Then restart the application.");
			JOptionPane.showMessageDialog(App.getMainWindow(), message.toString(),
			    messages.getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			System.exit(0);
			return;

		}
		catch (SynchException e)
		{
			throw new RuntimeException(e);
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		catch (MCException e)
		{
			throw new RuntimeException(e);
		}
		catch (RecordRemoverException e)
		{
			throw new RuntimeException(e);
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		
		// The edit menu is shown or hidden from the -edit-menu flag before the GUI becomes the
		// main window.
		configManager.showEditMenu(showEditMenu);
		// set main window
		App.setMainWindow(configManager);

		// The splash screen is disposed only after the main window has been switched to the GUI.
		splashScreen.dispose();

		// Showing and focusing the frame is posted to the Swing event thread rather than done on
		// the startup thread.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				// show config manager screen
				configManager.show();
				configManager.requestFocus();
				log.info("Application.Startup.Finished: " + Application.getLanguage().getString("ApplicationEventType.3"));
				// Set only once the main screen is visible.
				ErrorDisplayer.setContinueAllowed(true);
			}
		};
		SwingUtilities.invokeLater(runnable);

		// disable upload buttons
		if (noUpload)
			configManager.disableUpload();
	}

	/**
	 * Scanning starts at index 1, so the region argument is never taken as a flag, whatever its
	 * text.
	 */
	private static boolean isOptionSet(String[] args, String option) {
		for (int i = 1; i < args.length; i++)
			if (args[i].equals(option))
				return true;
		return false;
	}

	/**
	 * Tries splash.jpg from the root configuration first, then Icons/fews-splash.jpg and then
	 * Images/fews-splash.jpg under the region directory. A FewsException on the first lookup
	 * counts as not found.
	 */
	private static ImageIcon getSplashImage() {
		// get splash screen image from region config or default location
		File res;
		try
		{
		   res = FewsInstance.getRootConfigFile("splash.jpg");
		}
		catch (FewsException e)
		{
		   res = null;
		}
		if (res == null || !res.exists()) res = new File(FewsInstance.getRegionDir() + "/Icons/fews-splash.jpg");
		if (!res.exists())                res = new File(FewsInstance.getRegionDir() + "/Images/fews-splash.jpg");
		// The last candidate is used even when it does not exist.
		return new ImageIcon(res.getPath());
	}

	private static void init() {
		// The product name includes the region directory name and is later used as the title of
		// error dialogs.
		App.setProduct("Configuration Management - " + FewsInstance.getRegionDir().getName());
		ErrorDisplayer.init();

		// user from system property, client type from local client config file
		userId = System.getProperty("user.name");
		// The client type must be known before init can decide on the synch manager, so it is read
		// first.
		clientTypeId = readClientTypeId();

		// initialize database connection
		try
		{
			// Any failure to create the database or the id manager is rethrown unchecked and ends
			// startup.
			dataSource = FewsInstance.createDataSource();
			FewsInstance.setLocalDatabase(dataSource);
			localIntIdManager = new LocalIntIdManager(dataSource);
			FewsInstance.setLocalIntIdManager(localIntIdManager);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		// initialise logging
		initLogging();
		log.info("Application.Info: " + App.getManifest());

		// log warning message if present
		if (Patch.getWarningMessage() != null)
			log.warn("Application.Warn: " + Patch.getWarningMessage());

		// initialise session manager
		initSessionManager();

		// Language must be ready before initConfiguration, whose error dialogs use translated
		// texts.
		initLanguage();

		// initialise synchronisation manager
		if (clientTypeId.equalsIgnoreCase(CLIENTTYPEID_OPERATORCLIENT))
		{
			initSynchManager();
		}

		// initialise additional configurations
		initConfiguration();

		// log successful initialization
		log.info("Application.Initialization.Finished: " + Application.getLanguage().getString("ApplicationEventType.2"));
	}

	private static void initConfiguration()
	{
		// Init configuration management xml
		try
		{
			//Reading configuration management settings from jar
			InputStream inputStream = ConfigManagementApplication.class.getResourceAsStream("config/configurationManagement.xml");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

			try
			{
				initConfigManagementSettings(inputStreamReader);
			}
			finally
			{
				inputStreamReader.close();
			}
		}
		catch (Exception e)
		{

			// Any problem reading or parsing the file shows the translated message plus the
			// exception text, then exits with status 0.
			JOptionPane.showMessageDialog(null,
			    getLanguage().getString("ConfigManagementApplication.errorConfManagerFile") + ExceptionUtils.getMessage(e),
			    App.getProduct(), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// Initialise ConfigurationValidation
		try
		{
			//Reading configuration validation settings from jar
			InputStream inputStream = ConfigManagementApplication.class.getResourceAsStream("config/configurationValidation.xml");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			try
			{
				// The validation references are loaded in a second pass, independent of the
				// management settings.
				initConfigRefs(inputStreamReader);
			}
			finally
			{
				inputStreamReader.close();
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null,
			    getLanguage().getString("ConfigManagementApplication.errorValidationFile") + ExceptionUtils.getMessage(e),
			    App.getProduct(), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// Both paths end with a slash so file names can be appended directly. Only the temp
		// directory is created here; the export directory is not.
		DEFAULT_TEMP_SAVE_PATH = FewsInstance.getRegionDir() + "/temp/";
		EXPORT_CONFIG_PATH = FewsInstance.getRegionDir() + "/export_config/";
		File checkTempSavePath = new File(DEFAULT_TEMP_SAVE_PATH);
		if (!checkTempSavePath.exists()) checkTempSavePath.mkdirs();
	}

	/**
	 * Each checked Castor and file exception is turned into a RuntimeException with its own
	 * message, so a missing or invalid clientConfig.xml aborts startup.
	 */
	private static String readClientTypeId() {
		try {
			File clientConfigFile = new File(FewsInstance.getRegionDir(), FILENAME_CLIENTCONFIG);
			FileReader fileReader = new FileReader(clientConfigFile);
			try {
				ClientConfigComplexType castor = ClientConfigComplexType.unmarshalClientConfigComplexType(fileReader);
				return castor.getClientType().toString();
			} finally {
				// A failure while closing is ignored so it cannot hide the result or the original
				// exception.
				try {
					fileReader.close();
				} catch (IOException e) {
					// ignored
				}
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Could not find file for client configuration.", e);
		} catch (MarshalException e) {
			throw new RuntimeException("Could not read file for client configuration.", e);
		} catch (ValidationException e) {
			throw new RuntimeException("File for client configuration is not valid.", e);
		}
	}
	
	private static void initLogging() {
		// The properties must be set before LoggingConfigurator.configure. One names a default
		// log4j file inside the jar; the other names an optional override in the region directory.
		System.setProperty("default.log.config.file.url", "nl/ixvodex/fews/configmanagement/DefaultLog4jConfig-ConfigurationManager.xml");
		System.setProperty("log.config.file.path",
				FewsInstance.getRegionDir().getPath() + File.separator + "Log4jConfig-ConfigurationManager.xml");
		LoggingConfigurator.configure();
	}
	
	private static void initSessionManager() {
		try {
			File synchConfigFile = FewsInstance.getRootConfigFile("synchConfig.xml");
			// The local host name is passed with the session configuration, and a lookup failure
			// aborts startup.
			SessionManager.init(synchConfigFile, dataSource, InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			throw new RuntimeException("Could not get name of local host.", e);
		} catch (SessionException e) {
			throw new RuntimeException("Could not initialise session manager.", e);
		} catch (FewsException e) {
			throw new RuntimeException("Could not initialise session manager.", e);
		}
	}
	
	/**
	 * Needs both synchChannels.xml and synchProfiles.xml from the root configuration; any failure,
	 * including IllegalStateException, is rethrown as one unchecked error.
	 */
	private static void initSynchManager() {
		try {
			File channelConfigFile = FewsInstance.getRootConfigFile("synchChannels.xml");
			File profileConfigFile = FewsInstance.getRootConfigFile("synchProfiles.xml");
			SynchManagerFactory.init(channelConfigFile, profileConfigFile, dataSource);
		} catch (IllegalStateException e) {
			throw new RuntimeException("Could not initialise synchronisation.", e);
		} catch (SynchException e) {
			throw new RuntimeException("Could not initialise synchronisation.", e);
		} catch (FewsException e) {
			throw new RuntimeException("Could not initialise synchronisation.", e);
		}
	} 
	
	/**
	 * Public and throws Castor exceptions, so callers other than initConfiguration must handle
	 * parse and validation failures themselves.
	 */
	public static void initConfigManagementSettings(final Reader reader)
		throws ValidationException, MarshalException
	{
		InputSource is = new InputSource(new BufferedReader(reader));
		// The reader is wrapped in a BufferedReader and a SAX InputSource so Castor can unmarshal
		// straight into the generated type.
		ConfigurationManagementComplexType configurationManagementComplexType = (ConfigurationManagementComplexType) Unmarshaller.unmarshal(ConfigurationManagementComplexType.class, is);

		ConfigExcludedWorkflowsComplexType excludedWorkflowsComplexType = configurationManagementComplexType.getExcludedWorkflows();

		if (excludedWorkflowsComplexType == null)
			excludedWorkflowNames = null;
		else
			excludedWorkflowNames = excludedWorkflowsComplexType.getWorkflowName();

		ConfigParamsComplexType params = configurationManagementComplexType.getConfigParams();
		DEFAULT_HTML_EDITOR = params.getDefaultHtmlEditor();
		DEFAULT_XML_EDITOR = params.getDefaultXmlEditor();
		analysisMatchLimit = params.getAnalysisMatchLimit();
		directValidate = params.getDirectPrimaryValidation();

		ConfigGroupComplexType[] configGroupComplexType = configurationManagementComplexType.getConfigGroup();

		for (int i = 0; i < configGroupComplexType.length; i++) {
			String groupTitle = configGroupComplexType[i].getTitle();
			String tableName = configGroupComplexType[i].getTableName();
			String columnName = configGroupComplexType[i].getColumnName();
			String subDir = configGroupComplexType[i].getSubDirectory();
			DataRelationSimpleType dataRelationSimpleType = configGroupComplexType[i].getDataRelationType();
			ConfigFileTypeSimpleType configFileTypeSimpleType = configGroupComplexType[i].getFileType();
			ConfigChildTypeComplexType[] configChildTypeComplexType = configGroupComplexType[i].getChildType();
			// Groups keep the file's order in configGroupList. Child type names are stored
			// lower-case, so comparisons against them should use lower-case text.
			boolean configTypeContainsSpace = configGroupComplexType[i].getConfigTypeContainsSpace();

			String[] childTypes = new String[configChildTypeComplexType.length];
			for (int j = 0; j < configChildTypeComplexType.length; j++) {
				childTypes[j] = configChildTypeComplexType[j].getName().toLowerCase();
			}
			ConfigGroup configGroup = new ConfigGroup(groupTitle, tableName, columnName, subDir, dataRelationSimpleType, configFileTypeSimpleType, childTypes, configTypeContainsSpace);
			configGroupList.add(configGroup);
		}
	}

	/**
	 * Builds one list per configuration type, even when it has no references, so every configured
	 * name has an entry in validationRefsMap.
	 */
	private static void initConfigRefs(final Reader validationReader) throws Exception {

		String configName;
		String sourceElement;
		String sourceAttribute;
		String refElement;
		String refConfig;
		String refAttribute;
		boolean refOptional;

		InputSource is = new InputSource(new BufferedReader(validationReader));
		ConfigurationValidationComplexType configObject = (ConfigurationValidationComplexType) Unmarshaller.unmarshal(ConfigurationValidationComplexType.class, is);

		ConfigTypeComplexType[] configType = configObject.getConfigType();

		//for each configuration
		for (int i = 0; i < configType.length; i++) {

			// The name is lower-cased here, so the later toLowerCase for the key changes nothing.
			// If two types share a name ignoring case, the later list replaces the earlier.
			configName = configType[i].getName().toLowerCase();
			ConfigRefComplexType[] configRef = configType[i].getConfigRef();
			ArrayList configRefs = new ArrayList();
			// The list is put in the map before it is filled, which works because the map holds a
			// reference to the same list.
			validationRefsMap.put(configName.toLowerCase(), configRefs);

			//for each configRef of this configuration
			for (int j = 0; j < configRef.length; j++) {
				sourceElement = configRef[j].getSourceElement();
				sourceAttribute = configRef[j].getSourceAttribute();
				refConfig = configRef[j].getRefConfig();
				refElement = configRef[j].getRefElement();
				refAttribute = configRef[j].getRefAttribute();
				// An absent refOptional attribute counts as false, so a reference is required
				// unless the file marks it optional.
				refOptional = configRef[j].hasRefOptional() && configRef[j].getRefOptional();
				ConfigValidationRef configReference = new ConfigValidationRef(configName, sourceElement, sourceAttribute, refConfig, refElement, refAttribute, refOptional);
				configRefs.add(configReference);
			}
		}
	}

	/**
	 * Loads the language on first use, so code that runs before init can still get messages.
	 */
	public static Messages getLanguage() {
		if (messages == null)
			initLanguage();
		return messages;
	}

	private static void initLanguage() {
		messages = Messages.initLanguage(ConfigManagementApplication.class.getPackage().getName(), "messages");
		// Sets the JVM default locale from the loaded messages and then adjusts the decimal
		// symbols and Swing resource texts for that locale.
		Locale.setDefault(messages.getLocale());
		SystemUtils.correctDefaultLocaleDecimalNumberSymbols();
		SwingUtils.registerDefaultLocaleLanguageResourceBundle();
	}
}
