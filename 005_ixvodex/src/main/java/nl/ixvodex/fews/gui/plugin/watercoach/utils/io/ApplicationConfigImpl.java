/*
 * Builds the WaterCoach display settings from a parsed ConfigType and the FEWS environment, and
 * also holds the user's choices made at run time: user name, selected scenario and script, time
 * speedup and experience level. The constructor checks the default locale's language, picks a date
 * format, and copies file associations, time-control flags, experience levels and log event codes.
 * It then scans the scenario folder and clears any default scenario or script that does not
 * resolve on disk. Scripts are re-read into one shared list on every getScripts call.
 * getScenarioDatabasePath and getGridDataFile use the selected scenario, so setSelectedScenario
 * has to be called before them.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils.io;

import java.awt.Image;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import nl.ixvodex.fews.castor.ConfigType;
import nl.ixvodex.fews.castor.ExperienceLevelType;
import nl.ixvodex.fews.castor.FileAssociationType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.WaterCoachDisplay;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.internal.GnomeAppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.WinAppAssociationReader;

public class ApplicationConfigImpl extends ApplicationConfig
{
    private static final Messages messages = Messages.initLanguage(WaterCoachDisplay.class.getPackage().getName(), "messages");
    /**
     * matches() is used with this pattern, so the whole file name must match, not just part of it.
     */
    private static final Pattern LOCAL_DATASTORE_PATTERN = Pattern.compile("local.fdb");
    /**
     * Accepts only regular files whose name matches the pattern; readScenarios uses it to tell
     * whether a localDataStore folder really holds a data store.
     */
    private static final FilenameFilter LOCAL_DATASTORE_FILTER = (File dir, String name) -> new File(dir, name).isFile()
        && LOCAL_DATASTORE_PATTERN.matcher(name).matches();

    private static final Logger log = LogManager.getLogger();

    private FewsEnvironment environment;
    private String userName;
    private String selectedScenario;
    private String selectedScript;
    private int timeSpeedup;
    private int experienceLevel;
    private boolean isStandAlone;
    private Image logo;
    private final String clientConfigExportUrl;
    private String localeString;
    private final Locale locale;
    private final boolean hideYear;
    private SimpleDateFormat dateFormat;
    /**
     * Keys are extensions exactly as configured, so lookups are case-sensitive; only the pdf
     * fallback in getFileAssociation ignores case.
     */
    private final Map<String, File> fileAssociations = new HashMap<String, File>();
    private final File waterCoachFolder;
    private final String[] gridGridBinFilesFolders;
    private boolean hasPause;
    private boolean hasNext;
    private boolean hasSet;
    private boolean hasFastForwardBackward;
    private boolean adjustExperienceLevel;
    private String[] experienceLevels;
    /**
     * Stays null when no codes are configured, and getNumberOfFewsLogEventCodes then reports 0.
     */
    private String[] fewsLogEventCodes;
    private String serverHostName;
    private int serverPort;
    /**
     * A LinkedHashMap keeps the order in which scenario folders were found, which getScenarios and
     * the single-scenario default check rely on. Each scenario name maps to its scenario folder.
     */
    private final HashMap<String, File> scenarios = new LinkedHashMap<String, File>();
    /**
     * One list is reused by readScripts, so a list returned earlier by getScripts changes when
     * getScripts is called for another scenario.
     */
    private final List<String> scripts = new ArrayList<String>();
    private boolean isWritePiOutput;
    private boolean copyLocalDataStore;
    private String defaultUserName;
    private String defaultScenario;
    private String defaultScript;
    private String scriptLogPath;
    private boolean displayConfirm;

    /**
     * Throws when the locale language is unsupported, when the scenario folder cannot be listed,
     * or when two scenarios share a name. readScenarios must run before
     * checkDefaultScenarioAndScript, because the check looks names up in the scenarios map.
     */
    public ApplicationConfigImpl(ConfigType config, FewsEnvironment environment) throws Exception {
        this.environment = environment;
        locale = Locale.getDefault();
        // The language code is upper-cased, e.g. "nl" becomes "NL", before it is compared with the
        // supported languages.
        localeString = locale.getLanguage().toUpperCase();
        if (!WaterCoachUtils.isSupportedLanguage(localeString))
            throw new IOException("Language in global properties (" + localeString + ") does not match one of "
                + "the supported languages enumerated in WaterCoachScript.xsd");
        // Both date patterns format in GMT with the default locale; with hideYear the weekday and
        // year are left out.
        hideYear = config.getHideYear();
        if (hideYear)
            dateFormat = FastDateFormat.getInstance("dd MMMM", TimeZoneUtils.GMT, locale, null);
        else
            dateFormat = FastDateFormat.getInstance("EEE dd MMMM yyyy", TimeZoneUtils.GMT, locale, null);
        this.clientConfigExportUrl = config.getClientConfigExportUrl();
        int count = config.getFileAssociationCount();
        for (int i = 0; i < count; i++) {
            FileAssociationType fileAssociation = config.getFileAssociation(i);
            String extension = fileAssociation.getExtension();
            File executablePathname = new File(fileAssociation.getContent());
            // If the same extension is configured twice, put overwrites, so the later entry wins.
            fileAssociations.put(extension, executablePathname);
        }
        waterCoachFolder = new File(config.getScenarioScriptDatabasePath());
        gridGridBinFilesFolders = config.getGridBinFilesPath();
        // Without a timeControl element, every time-control button flag stays off.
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
        ExperienceLevelType experienceLevel = config.getExperienceLevel();
        if (experienceLevel != null) {
            if (experienceLevel.hasAdjustLevel()) {
                adjustExperienceLevel = experienceLevel.getAdjustLevel();
            }
            if (experienceLevel.getLevels() != null) {
                // Splitting "Novice;Expert" on ";" gives two levels; trailing empty entries are
                // dropped by String.split.
                experienceLevels = experienceLevel.getLevels().split(";");
            }
        }
        fewsLogEventCodes = null;
        String tmp = config.getFewsLogEventCodes();
        if (tmp != null) {
            // each configured code is stored together with its "Manual." variant
            String[] codes = tmp.split(";");
            // The array holds two slots per code, e.g. "A;B" gives [A, Manual.A, B, Manual.B], so
            // even indexes are configured codes and odd indexes their variants.
            fewsLogEventCodes = new String[2 * codes.length];
            for (int i = 0; i < codes.length; i++) {
                fewsLogEventCodes[2 * i] = codes[i];
                fewsLogEventCodes[2 * i + 1] = "Manual." + codes[i];
            }
        }
        this.isWritePiOutput = config.getWritePiOutput();
        serverHostName = config.getServerHostName();
        serverPort = config.getServerPort();
        copyLocalDataStore = config.getCopyLocalDataStore();
        this.defaultUserName = config.getDefaultUserName();
        this.defaultScenario = config.getDefaultScenario();
        this.defaultScript = config.getDefaultScript();
        this.scriptLogPath = config.getScriptLogPath();
        this.displayConfirm = config.getDisplayConfirm();
        readScenarios();
        // An invalid default clears both the default scenario and the default script rather than
        // stopping construction; the reason has already been logged.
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

    @Override
    public int getNumberOfExperienceLevels() {
        if (experienceLevels == null)
            return 0;
        return experienceLevels.length;
    }

    public String[] getExperienceLevels() {
        return experienceLevels;
    }

    @Override
    public String getExperienceLevel(int i) {
        // Throws NullPointerException when no levels are configured and
        // ArrayIndexOutOfBoundsException when i is out of range.
        return experienceLevels[i];
    }

    public int getNumberOfFewsLogEventCodes() {
        if (fewsLogEventCodes == null)
            return 0;
        return fewsLogEventCodes.length;
    }

    public String[] getFewsLogEventCodes() {
        return fewsLogEventCodes;
    }

    public String getFewsLogEventCode(int i) {
        return fewsLogEventCodes[i];
    }

    @Override
    public boolean isStandAlone() {
        return isStandAlone;
    }

    public boolean isWritePiOutput() {
        return isWritePiOutput;
    }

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

    @Override
    public String getClientConfigExportUrl() {
        return clientConfigExportUrl;
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * The configured mapping comes first. For "pdf" in any case the system's default PDF reader is
     * looked up; any other unmapped extension gives null.
     */
    public File getFileAssociation(String extension) {
        File property = fileAssociations.get(extension);
        if (property != null)
            return property;
        if ("pdf".equalsIgnoreCase(extension))
            return getPdfReaderExe();
        return property;
    }

    @Override
    public File getScenarioDatabasePath() {
        if (selectedScenario == null)
            throw new IllegalStateException("selectedScenario == null");
        // The map value is the scenario folder itself, so its parent, the folder that holds the
        // scenarios, is returned. An unknown selected scenario makes get return null and
        // getParentFile throw NullPointerException.
        return scenarios.get(selectedScenario).getParentFile();
    }

    @Override
    public String getGridDataFile() {
        // Folders are tried in configured order and the first one holding
        // "<selectedScenario>.gbin" wins. If none holds it, null is returned.
        for (String path : gridGridBinFilesFolders) {
            if (path.startsWith("http")) {
                // a remote location is accepted when the file can be opened
                HttpURLConnection connection = null;
                try {
                    // For example, base path "base" and scenario "S1" give "base/S1.gbin".
                    String urlString = String.format("%s/%s.gbin", path, selectedScenario);
                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    // Opening the input stream is the existence test. A failed connection or an
                    // HTTP error status throws, and the catch moves on to the next folder.
                    connection.getInputStream();
                    connection.disconnect();
                    return urlString;
                } catch (Exception ignored) {
                    if (connection != null) connection.disconnect();
                }
            } else {
                // A local path is accepted as soon as the file exists, and the absolute path is
                // returned.
                File file = new File(path, String.format("%s.gbin", selectedScenario));
                if (file.exists()) return file.getAbsolutePath();
            }
        }
        return null;
    }

    public boolean hasPause() {
        return hasPause;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean hasSet() {
        return hasSet;
    }

    public boolean hasFastForwardBackward() {
        return hasFastForwardBackward;
    }

    public boolean adjustExperienceLevel() {
        return adjustExperienceLevel;
    }

    public String getServerHostName() {
        return serverHostName;
    }

    public int getServerPort() {
        return serverPort;
    }

    @Override
    public boolean shouldCopyLocalDataStore() {
        return copyLocalDataStore;
    }

    @Override
    public String getDefaultUserName() {
        return defaultUserName;
    }

    @Override
    public String getDefaultScenario() {
        return defaultScenario;
    }

    @Override
    public String getDefaultScript() {
        return defaultScript;
    }

    public String getScriptLogPath() {
        return scriptLogPath;
    }

    public boolean getDisplayConfirm() {
        return displayConfirm;
    }

    @Override
    public List<String> getScenarios() {
        // Returns a fresh list in discovery order, so callers cannot change the scenario map
        // through it.
        return new ArrayList<String>(scenarios.keySet());
    }

    @Override
    public List<String> getScripts(String scenario) {
        // The scenario folder is listed from disk on every call, so newly added script folders
        // show up without a restart.
        readScripts(scenario);
        return scripts;
    }

    @Override
    public void setStandAlone(final boolean isStandAlone) {
        this.isStandAlone = isStandAlone;
    }

    @Override
    public void setLogo(Image logo) {
        this.logo = logo;
    }

    @Override
    public void setUserName(String name) {
        this.userName = name;
    }

    @Override
    public void setSelectedScenario(String selectedScenario) {
        this.selectedScenario = selectedScenario;
    }

    @Override
    public void setSelectedScript(String selectedScript) {
        this.selectedScript = selectedScript;
    }

    @Override
    public void setTimeSpeedup(int timeSpeedup) {
        this.timeSpeedup = timeSpeedup;
    }

    @Override
    public void setExperienceLevel(int experienceLevel) {
        this.experienceLevel = experienceLevel;
    }

    /**
     * Overloads the getter's name as a setter, letting code outside the configuration turn
     * data-store copying on or off after construction.
     */
    public void shouldCopyLocalDataStore(final boolean copyLocalDataStore) {
        this.copyLocalDataStore = copyLocalDataStore;
    }

    /**
     * Logs the first problem found and returns false. A null default scenario passes if it is
     * unknown-free, and a null default script passes once the scenario is valid. A script without
     * a scenario is only accepted when exactly one scenario exists and the script folder exists
     * inside it.
     */
    private boolean checkDefaultScenarioAndScript(String _defaultScenario, String _defaultScript) {
        if (_defaultScenario != null && !scenarios.containsKey(_defaultScenario)) {
            log.error("Config.Error: WaterCoach defaultScenario {} does not exists", _defaultScenario);
            return false;
        }
        if (_defaultScript == null)
            return true;
        // The array follows the map's discovery order, so index 0 is the only scenario whenever
        // size is 1.
        File[] scenariosFiles = scenarios.values().toArray(size -> new File[size]);
        if (_defaultScenario == null) {
            // With zero or several scenarios, a script name alone cannot be tied to one scenario
            // folder.
            if (scenarios.size() != 1) {
                log.error("Config.Error: in WaterCoach display you should configure also defaultScenario if defaultScript is configured");
                return false;
            }
            File scriptFolder = new File(scenariosFiles[0], _defaultScript);
            if (!scriptFolder.exists()) {
                log.error("Config.Error: WaterCoach default script folder {} does not exist", scriptFolder.getAbsolutePath());
                return false;
            }
        }
        // A script must be a folder directly inside the chosen scenario folder to count as
        // existing.
        File scenarioFolder = _defaultScenario == null ? scenariosFiles[0] : scenarios.get(_defaultScenario);
        File scriptFolder = new File(scenarioFolder, _defaultScript);
        if (!scriptFolder.exists()) {
            log.error("Config.Error: WaterCoach default script folder {} does not exist in the scenario folder {}",
                scriptFolder.getAbsolutePath(), scenarioFolder.getAbsolutePath());
            return false;
        }
        return true;
    }

    /**
     * A scenario is the parent folder of a localDataStore folder that holds a matching data-store
     * file; the scenario is named after that parent folder.
     */
    private void readScenarios() throws IOException {
        File[] wcFolders = FileUtils.searchDirectoryStructure(waterCoachFolder, FileUtils.DIRS, true);
        // A null listing means the configured folder could not be searched, and this is reported
        // with a localized message and the absolute path.
        if (wcFolders == null)
            throw new IOException(messages.getString("WaterCoach.scenario_dir_not_found") + ":  " + waterCoachFolder.getAbsolutePath());
        for (File wcFolder : wcFolders) {
            // Names containing ".svn" are skipped so version-control metadata folders are never
            // taken as scenarios.
            if (wcFolder.getName().contains(".svn"))
                continue;
            if (wcFolder.getName().equals("localDataStore")) {
                String[] localDataStoreFiles = wcFolder.list(LOCAL_DATASTORE_FILTER);
                // A localDataStore folder with no data-store file, or one that cannot be listed,
                // does not make its parent a scenario.
                if (localDataStoreFiles == null || localDataStoreFiles.length < 1)
                    continue;
                File file = scenarios.put(wcFolder.getParentFile().getName(), wcFolder.getParentFile());
                // put returns the folder already stored under that name, so a second folder with
                // the same name aborts the scan with an IOException.
                if (file != null) {
                    throw new IOException("Scenarios should have unique names. " +
                        wcFolder.getParentFile().getName() + " used more than once !");
                }
            }
        }
    }

    /**
     * A script is a subfolder of the scenario folder that contains a regular file named
     * script_config.xml; ".svn" is skipped in any case. The scenario must be in the map, otherwise
     * scenarioFolder is null and list() throws NullPointerException. Order follows File.list,
     * which guarantees none.
     */
    private void readScripts(String scenario) {
        scripts.clear();
        File scenarioFolder = scenarios.get(scenario);
        String[] scriptFolders = scenarioFolder.list();
        for (String scriptsFolder : scriptFolders) {
            if (scriptsFolder.equalsIgnoreCase(".svn"))
                continue;
            final File file = new File(scenarioFolder, scriptsFolder);
            if (!file.isDirectory())
                continue;
            if (!new File(file, "script_config.xml").isFile())
                continue;
            scripts.add(scriptsFolder);
        }
    }

    /**
     * Windows looks up the association by the ".pdf" extension, and other systems use the GNOME
     * MIME type "application/pdf". Either path returns null when no actions or no open action
     * exist.
     */
    private static File getPdfReaderExe() {
        List pdfReaderActions;
        if (SystemUtils.IS_MS_WINDOWS) {
            WinAppAssociationReader reader = new WinAppAssociationReader();
            pdfReaderActions = reader.getActionListByFileExt(".pdf");
        } else {
            GnomeAppAssociationReader reader = new GnomeAppAssociationReader();
            pdfReaderActions = reader.getActionListByMimeType("application/pdf");
        }
        if (pdfReaderActions == null)
            return null;
        Action openPdfAction = getOpenAction(pdfReaderActions);
        if (openPdfAction == null)
            return null;
        // The open command is split on spaces with the double quote as quote character, and the
        // first word is taken as the executable's path.
        String[] pdfReaderCommandWords = TextUtils.split(openPdfAction.getCommand(), ' ', '"');
        return new File(pdfReaderCommandWords[0]);
    }

    /**
     * Returns the first action whose verb equals "Open" ignoring case, or null if there is none.
     */
    private static Action getOpenAction(List<Action> pdfReaderActions) {
        for (Action action : pdfReaderActions) {
            if (action.getVerb().equalsIgnoreCase("Open"))
                return action;
        }
        return null;
    }
}
