/*
 * Builds the WaterCoach settings from one parsed ConfigType and a FewsEnvironment, and then holds
 * the session choices the user makes. The constructor copies the fixed settings and checks the
 * default language. It then scans the scenario folder tree on disk into the scenarios map, and
 * finally drops the default scenario and script when they do not match what was found. Later calls
 * read that map: getScripts lists the script folders of one scenario, while
 * getScenarioDatabasePath and getGridDataFile depend on the scenario set with setSelectedScenario,
 * so that setter must run before them.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils.io;

import java.awt.Image;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import nl.ixvodex.fews.castor.ConfigType;
import nl.ixvodex.fews.castor.ExperienceLevelType;
import nl.ixvodex.fews.castor.FileAssociationType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.internal.GnomeAppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.WinAppAssociationReader;

public class ApplicationConfigImpl extends ApplicationConfig {

	private static final Logger log = LogManager.getLogger();

	private static final Pattern LOCAL_DATASTORE_PATTERN = Pattern.compile("local.fdb");

	/**
	 * A regular file local.fdb, or the Derby store directory local.derby (the local store's name, as
	 * FewsInstance.createDataSource opens it).
	 */
	private static final FilenameFilter LOCAL_DATASTORE_FILTER = (dir, name)
			-> new File(dir, name).isFile() && LOCAL_DATASTORE_PATTERN.matcher(name).matches()
			|| name.equals("local.derby") && new File(dir, name).isDirectory();

	private FewsEnvironment environment;

	private String userName;
	private String selectedScenario;
	private String selectedScript;
	private int timeSpeedup;

	private int experienceLevel;
	private boolean isStandAlone;
	private java.awt.Image logo;

	private final String clientConfigExportUrl;

	private String localeString;
	private final Locale locale;
	private final boolean hideYear;
	private SimpleDateFormat dateFormat;

	/**
	 * Maps an extension, exactly as written in the configuration, to its configured program;
	 * lookups are case-sensitive.
	 */
	private final Map<String, File> fileAssociations = new HashMap<>();
	private final File waterCoachFolder;
	/**
	 * Local folders or http locations, searched in array order for the selected scenario's grid
	 * file.
	 */
	private final String[] gridGridBinFilesFolders;

	private boolean hasPause;
	private boolean hasNext;
	private boolean hasSet;
	private boolean hasFastForwardBackward;
	private boolean adjustExperienceLevel;
	/**
	 * Null when no levels are configured; otherwise the ';'-separated entries in configured order.
	 */
	private String[] experienceLevels;
	/**
	 * Pairs of codes: each configured code followed by the same code prefixed with "Manual.", or
	 * null when none are configured.
	 */
	private String[] fewsLogEventCodes;

	private String serverHostName;
	private int serverPort;

	/**
	 * Scenario name (the name of the folder that holds localDataStore) mapped to that scenario
	 * folder; being a LinkedHashMap, it keeps the order in which readScenarios found them.
	 */
	private final HashMap<String, File> scenarios = new LinkedHashMap<>();
	/**
	 * Reused by readScripts: each getScripts call clears and refills this same list, so a list
	 * returned earlier changes as well.
	 */
	private final List<String> scripts = new ArrayList<>();

	private boolean isWritePiOutput;

	private boolean copyLocalDataStore;

	private String defaultUserName;
	private String defaultScenario;
	private String defaultScript;

	private String scriptLogPath;

	private boolean displayConfirm;

	public ApplicationConfigImpl(ConfigType config, FewsEnvironment fewsEnvironment) throws Exception {
		environment = fewsEnvironment;

		// The JVM default locale decides the language, e.g. "nl" becomes "NL" for the
		// supported-language check.
		locale = Locale.getDefault();
		localeString = locale.getLanguage().toUpperCase();

		if (!WaterCoachUtils.isSupportedLanguage(localeString))
			throw new IOException("Language in global properties (" + localeString +
					") does not match one of the supported languages enumerated in WaterCoachScript.xsd");

		hideYear = config.getHideYear();
		// Both patterns format in GMT, so shown dates do not shift with the local time zone; with
		// hideYear only the day and month name appear.
		if (hideYear)
			dateFormat = FastDateFormat.getInstance("dd MMMM", TimeZoneUtils.GMT, locale, null);
		else
			dateFormat = FastDateFormat.getInstance("EEE dd MMMM yyyy", TimeZoneUtils.GMT, locale, null);

		clientConfigExportUrl = config.getClientConfigExportUrl();

		int count = config.getFileAssociationCount();
		for (int i = 0; i < count; i++) {
			FileAssociationType fileAssociation = config.getFileAssociation(i);
			String extension = fileAssociation.getExtension();
			File file = new File(fileAssociation.getContent());
			// If an extension is repeated, the last entry wins.
			fileAssociations.put(extension, file);
		}

		waterCoachFolder = new File(config.getScenarioScriptDatabasePath());
		gridGridBinFilesFolders = config.getGridBinFilesPath();

		// Without a timeControl element, all four time controls are turned off.
		if (config.getTimeControl() == null) {
			hasPause = false;
			hasNext = false;
			hasSet = false;
			hasFastForwardBackward = false;
		} else {
			hasPause = config.getTimeControl().getPause();
			hasNext = config.getTimeControl().getNext();
			hasSet = config.getTimeControl().getSet();
			hasFastForwardBackward = config.getTimeControl().getFastForwardBackward();
		}

		adjustExperienceLevel = false;
		experienceLevels = null;
		ExperienceLevelType experience = config.getExperienceLevel();
		if (experience != null) {
			if (experience.hasAdjustLevel())
				adjustExperienceLevel = experience.getAdjustLevel();
			if (experience.getLevels() != null)
				experienceLevels = experience.getLevels().split(";");
		}

		fewsLogEventCodes = null;
		String logcodes = config.getFewsLogEventCodes();
		if (logcodes != null) {
			String[] tmp = logcodes.split(";");
			// Each code takes two slots, e.g. "A;B" becomes A, Manual.A, B, Manual.B, so the
			// reported count is twice the number configured.
			fewsLogEventCodes = new String[2 * tmp.length];
			for (int i = 0; i < tmp.length; i++) {
				fewsLogEventCodes[2 * i] = tmp[i];
				fewsLogEventCodes[2 * i + 1] = "Manual." + tmp[i];
			}
		}

		isWritePiOutput = config.getWritePiOutput();

		serverHostName = config.getServerHostName();
		serverPort = config.getServerPort();

		copyLocalDataStore = config.getCopyLocalDataStore();

		defaultUserName = config.getDefaultUserName();
		defaultScenario = config.getDefaultScenario();
		defaultScript = config.getDefaultScript();

		scriptLogPath = config.getScriptLogPath();

		displayConfirm = config.getDisplayConfirm();

		// Must run before the default check below, which looks the defaults up in the scenarios
		// map.
		readScenarios();

		// Invalid defaults are both cleared rather than failing the constructor; the reason has
		// already been logged.
		if (!checkDefaultScenarioAndScript(defaultScenario, defaultScript)) {
			defaultScenario = null;
			defaultScript = null;
		}
	}

	public FewsEnvironment getFewsEnvironment() {
		return environment;
	}

	public String getUserName() {
		return userName;
	}

	public String getSelectedScenario() {
		return selectedScenario;
	}

	public String getSelectedScript() {
		return selectedScript;
	}

	public int getTimeSpeedup() {
		return timeSpeedup;
	}

	public int getExperienceLevel() {
		return experienceLevel;
	}

	public int getNumberOfExperienceLevels() {
		// Returns 0 instead of failing when no levels exist; callers use it to bound pos in
		// getExperienceLevel(int).
		if (experienceLevels == null)
			return 0;
		return experienceLevels.length;
	}

	public String[] getExperienceLevels() {
		return experienceLevels;
	}

	/**
	 * Throws NullPointerException when no levels are configured and ArrayIndexOutOfBoundsException
	 * when pos is out of range.
	 */
	public String getExperienceLevel(int pos) {
		return experienceLevels[pos];
	}

	public int getNumberOfFewsLogEventCodes() {
		if (fewsLogEventCodes == null)
			return 0;
		return fewsLogEventCodes.length;
	}

	public String[] getFewsLogEventCodes() {
		return fewsLogEventCodes;
	}

	public String getFewsLogEventCode(int pos) {
		return fewsLogEventCodes[pos];
	}

	/**
	 * @return true if WaterCoach is running in stand alone mode
	 */
	public boolean isStandAlone() {
		return isStandAlone;
	}

	public boolean isWritePiOutput() {
		return isWritePiOutput;
	}

	/**
	 * @return associated Image
	 */
	public Image getLogo() {
		return logo;
	}

	public String getLocaleString() {
		return localeString;
	}

	public Locale getLocale() {
		return locale;
	}

	public boolean getHideYear() {
		return hideYear;
	}

	public String getClientConfigExportUrl() {
		return clientConfigExportUrl;
	}

	public SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * Checks the configured program first; only for "pdf" (in any case) does a missing entry fall
	 * back to the desktop association, and any other unknown type gives null.
	 */
	public File getFileAssociation(String type) {
		File file = fileAssociations.get(type);
		if (file != null)
			return file;
		if ("pdf".equalsIgnoreCase(type))
			return getPdfReaderExe();
		return file;
	}

	/**
	 * @return parent folder of the selected scenario folder
	 */
	public File getScenarioDatabasePath() {
		// Requires setSelectedScenario first; the result is the folder that contains the scenario
		// folder, e.g. root/Flood gives root.
		if (selectedScenario == null)
			throw new IllegalStateException("selectedScenario == null");
		return scenarios.get(selectedScenario).getParentFile();
	}

	/**
	 * Returns the first location, in configured order, that has a <scenario>.gbin: for http
	 * entries it returns the URL when the stream opens, for other entries the absolute path of an
	 * existing file, and otherwise null. For example, folder "grids" with scenario "Flood" checks
	 * grids/Flood.gbin.
	 */
	public String getGridDataFile() {
		for (String folder : gridGridBinFilesFolders) {
			if (folder.startsWith("http")) {
				HttpURLConnection conn = null;
				try {
					String url = String.format("%s/%s.gbin", folder, selectedScenario);
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Opening the input stream is the existence test; an error status or a network
					// failure throws, and the loop moves on to the next folder.
					conn.getInputStream();
					return url;
				} catch (Exception e) {
					// ignore
				} finally {
					// The connection is closed both on success and on failure.
					if (conn != null)
						conn.disconnect();
				}
			} else {
				File file = new File(folder, String.format("%s.gbin", selectedScenario));
				if (file.exists())
					return file.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * @return true if 'Pause' button shall be displayed
	 */
	public boolean hasPause() {
		return hasPause;
	}

	/**
	 * @return true if 'Next' button shall be displayed
	 */
	public boolean hasNext() {
		return hasNext;
	}

	/**
	 * @return true if 'Set' button shall be displayed
	 */
	public boolean hasSet() {
		return hasSet;
	}

	public boolean hasFastForwardBackward() {
		return hasFastForwardBackward;
	}

	/**
	 * @return true if 'Experience Level' shall be adjustable
	 */
	public boolean adjustExperienceLevel() {
		return adjustExperienceLevel;
	}

	public String getServerHostName() {
		return serverHostName;
	}

	public int getServerPort() {
		return serverPort;
	}

	/**
	 * @return true if local data store copy is required
	 */
	public boolean shouldCopyLocalDataStore() {
		return copyLocalDataStore;
	}

	public String getDefaultUserName() {
		return defaultUserName;
	}

	public String getDefaultScenario() {
		return defaultScenario;
	}

	public String getDefaultScript() {
		return defaultScript;
	}

	public String getScriptLogPath() {
		return scriptLogPath;
	}

	/**
	 * @return true if WaterCoach Script shall be preceded by a confirmation dialog.
	 */
	public boolean getDisplayConfirm() {
		return displayConfirm;
	}

	public List<String> getScenarios() {
		// A copy of the names, so a caller cannot change the map through it.
		List<String> lst = new ArrayList<>(scenarios.keySet());
		return lst;
	}

	public List<String> getScripts(String selectedScenario) {
		// Reads the disk on every call, so script folders added later are listed.
		readScripts(selectedScenario);
		return scripts;
	}

	public void setStandAlone(boolean isStandAlone) {
		this.isStandAlone = isStandAlone;
	}

	public void setLogo(Image logo) {
		this.logo = logo;
	}

	public void setUserName(String username) {
		this.userName = username;
	}

	public void setSelectedScenario(String selectedScenario) {
		this.selectedScenario = selectedScenario;
	}

	public void setSelectedScript(String selectedScript) {
		this.selectedScript = selectedScript;
	}

	public void setTimeSpeedup(int val) {
		timeSpeedup = val;
	}

	public void setExperienceLevel(int val) {
		experienceLevel = val;
	}

	public void shouldCopyLocalDataStore(boolean val) {
		copyLocalDataStore = val;
	}

	/**
	 * Returns false when the defaults cannot be used: an unknown scenario, a default script
	 * without a scenario while zero or several scenarios exist, or a missing script folder. A null
	 * script is accepted once the scenario is valid. With exactly one scenario, the script alone
	 * is enough, e.g. "S1" is looked up as <that scenario folder>/S1.
	 */
	private boolean checkDefaultScenarioAndScript(String scenario, String script) {
		if (scenario != null && !scenarios.containsKey(scenario)) {
			log.error("Config.Error: WaterCoach defaultScenario {} does not exists", scenario);
			return false;
		}

		if (script == null)
			return true;

		// In map order, so files[0] is the only scenario when the size is 1.
		File[] files = scenarios.values().toArray(File[]::new);
		if (scenario == null) {
			if (scenarios.size() > 1) {
				log.error(
						"Config.Error: in WaterCoach display you should configure also defaultScenario if defaultScript is configured");
				return false;
			}
			if (files.length == 0) {
				log.error("Config.Error: WaterCoach defaultScript {} configured but no scenarios found", script);
				return false;
			}
			File scriptFolder = new File(files[0], script);
			if (!scriptFolder.exists()) {
				log.error("Config.Error: WaterCoach default script folder {} does not exist",
						scriptFolder.getAbsolutePath());
				return false;
			}
		}

		File scenarioFolder = scenario == null ? files[0] : scenarios.get(scenario);
		File scriptFolder = new File(scenarioFolder, script);
		if (!scriptFolder.exists()) {
			log.error("Config.Error: WaterCoach default script folder {} does not exist in the scenario folder {}",
					scriptFolder.getAbsolutePath(), scenarioFolder.getAbsolutePath());
			return false;
		}

		return true;
	}

	/**
	 * Finds every directory named localDataStore below waterCoachFolder that holds a local data
	 * store, and registers its parent folder as a scenario named after that parent. For example,
	 * root/Flood/localDataStore/local.fdb adds scenario "Flood" with folder root/Flood. Two such
	 * parents with the same name throw IOException.
	 */
	private void readScenarios() throws IOException {
		// Search for data store directories through the received directory name: all folders, not
		// only the leaf ones (a localDataStore that holds a Derby store directory is no leaf).
		File[] dataDirs = new File[0];
		// When the configured path is not a directory, no scenarios are found and no error is
		// raised here.
		if (waterCoachFolder.isDirectory()) {
			try (Stream<Path> paths = Files.walk(waterCoachFolder.toPath())) {
				dataDirs = paths.filter(Files::isDirectory).map(Path::toFile).toArray(File[]::new);
			}
		}

		if (dataDirs == null) {
			String msg = Messages.get("WaterCoach.scenario_dir_not_found:  " + waterCoachFolder.getAbsolutePath());
			throw new IOException(msg);
		}

		// Build the scenarios list
		for (File scenarioDir : dataDirs) {
			String pathName = scenarioDir.getName();
			if (pathName.contains(".svn"))
				continue;

			// Only a localDataStore folder marks a scenario; every other directory is skipped.
			if (!pathName.equals("localDataStore"))
				continue;

			String[] fileNames = scenarioDir.list(LOCAL_DATASTORE_FILTER);

			if (fileNames != null && fileNames.length >= 1) {
				File oldScenario = scenarios.put(scenarioDir.getParentFile().getName(), scenarioDir.getParentFile());
				if (oldScenario != null) {
					throw new IOException("Scenarios should have unique names. " + scenarioDir.getParentFile().getName()
							+ " used more than once !");
				}
			}
		}
	}

	/**
	 * Precondition: selectedScenario is a key of scenarios, or scenarioFolder is null and list()
	 * throws. A script is a subdirectory holding a regular file script_config.xml, and scripts are
	 * added in the order File.list returns.
	 */
	private void readScripts(String selectedScenario) {
		scripts.clear();

		File scenarioFolder = scenarios.get(selectedScenario);

		// Build the scripts list
		for (String pathName : scenarioFolder.list()) {
			if (pathName.equalsIgnoreCase(".svn"))
				continue;
			File scriptDir = new File(scenarioFolder, pathName);
			if (!scriptDir.isDirectory())
				continue;
			if (!new File(scriptDir, "script_config.xml").isFile())
				continue;
			scripts.add(pathName);
		}
	}

	/**
	 * Asks the desktop file-type registry for the PDF handler: by the .pdf extension on Windows,
	 * otherwise by the application/pdf MIME type through GNOME. Returns null when there is no list
	 * or no Open action.
	 */
	private static File getPdfReaderExe() {
		// Get the association list from the proper AppAssociationReader
		List lst;
		if (SystemUtils.IS_MS_WINDOWS)
			lst = new WinAppAssociationReader().getActionListByFileExt(".pdf");
		else
			lst = new GnomeAppAssociationReader().getActionListByMimeType("application/pdf");
		if (lst == null)
			return null;
		Action action = getOpenAction(lst);
		if (action == null)
			return null;
		// The first token of the Open command is taken as the program, splitting on spaces with
		// '"' as the quote character.
		String[] cmdParts = TextUtils.split(action.getCommand(), ' ', '"');
		return new File(cmdParts[0]);
	}

	/**
	 * The verb comparison ignores case, and the first matching action is returned.
	 */
	private static Action getOpenAction(List<Action> actions) {
		for (Action action : actions)
			if (action.getVerb().equalsIgnoreCase("Open"))
				return action;
		return null;
	}
}
