/*
 * Keeps one process-wide settings store, an IniFile held in static fields, which must be
 * initialised once through initUserSettings, initEmpty or initForUnitTest before other calls; a
 * second initialisation throws until clearSettings resets the state. Typed getters and setters
 * check the store and their arguments, then pass straight to the IniFile, and setters trim text
 * before storing it. On start, initUserSettings may first refresh the bootstrap file from the
 * user's copy in the database. saveAndUploadUserSettingsIfNeeded writes the local file and, when
 * the users table is reachable, uploads it. Helpers also persist map layer visibility and panel
 * contents, and copy public dashboards from another user's downloaded settings into this store.
 */
package nl.ixvodex.fews.util;

import com.bbn.openmap.Layer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.tables.PublicDashboardRecord;
import nl.ixvodex.fews.common.tables.UserSettingsTable;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskDescriptor;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskDescriptors;
import nl.ixvodex.fews.gui.explorer.FewsMenuBar;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardManagementPanel;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardUtils;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfo;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfoConsumer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.geomap.LabelPainter;
import nl.ixvodex.geomap.LegendLayer;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.IniFile;

/**
 * A wrapper for the user_settings.ini file contained in the bootstrap directory.
 */
public class UserSettings {
    /**
     * Subject prefix for layer settings; storeLayerProperties adds a space and the layer marker,
     * so marker "rivers" gives the subject "Properties for shapeLayer rivers".
     */
    public static final String SHAPE_USER_SETTINGS_PROPERTIES_HEADER = "Properties for shapeLayer";
    public static final String LAYER_VISIBLE_PROPERTY = "layerVisible";
    public static final String LAYER_LABEL_VISIBLE_PROPERTY = "labelVisible";

    /**
     * Read only by saveAndUploadUserSettingsIfNeeded: when true, that call deletes every subject
     * before saving and then sets the flag back to false, so the clearing happens once.
     */
    private static boolean clearUserSettingsOnRestart = false;

    /**
     * The single backing store shared by all methods; null until an init method runs, and
     * clearSettings empties its subjects but keeps the reference.
     */
    private static IniFile iniFile = null;
    private static boolean initialized = false;
    /**
     * Captured at each initialisation so that ensureNonInitialised can show which call path
     * initialised the store first.
     */
    private static StackTraceElement[] initializedByStacktrace = null;
    /**
     * Checked only by saveAndUploadUserSettingsIfNeeded, which throws when it is false;
     * clearSettings sets it back to true.
     */
    private static boolean saveAllowed = true;

    /**
     * Filled by assessUserSettingsOfAllUsersForPublicDashboards, which clears it and then merges
     * every user's records; on a duplicate key the user later in getAll order overwrites the
     * earlier one.
     */
    public static HashMap<String, PublicDashboardRecord> allPublicDashboardRecordsForAllUsers = new HashMap<String,PublicDashboardRecord>();

    /** this is a static class and cannot be constructed. */
    private UserSettings() {
    }

    /**
     * Initialises the user settings empty.
     */
    public static void initEmpty() {
        // Throws if an init method already ran, so an empty store never replaces settings that
        // were loaded.
        ensureNonInitialised();
        // Built from an empty byte array under the name "empty", so it starts with no content.
        iniFile = new IniFile("empty", Clasz.bytes.emptyArray());
        initialized = true;
        // Recorded so that a later second initialisation can report this call path.
        initializedByStacktrace = Thread.currentThread().getStackTrace();
    }

    /**
     * Initialises the userSettings from a file.
     * <p/>
     * Should be used only during in tests, other use cases should use  initUserSettings
     */
    public static void initForUnitTest(File userSettingsFile)
            throws IOException {
        ensureNonInitialised();

        // A null file is rejected at once; a missing file is allowed and handled in the else
        // branch below.
        if (userSettingsFile == null)
            throw new IllegalArgumentException("UserSettings: userSettingsFile is null.");
        // An existing path must be a readable regular file, otherwise an IOException names it.
        if (userSettingsFile.exists()) {
            if (!userSettingsFile.isFile())
                throw new IOException(userSettingsFile + " is not a file.");
            if (!userSettingsFile.canRead())
                throw new IOException("Cannot read file " + userSettingsFile + ".");
            iniFile = new IniFile(userSettingsFile);
            // Every loaded value is trimmed and written back, matching setString, which also
            // trims, so getters see the same text whether a value came from disk or from a setter.
            for (String subject : iniFile.getSubjects()) {
                for (String variableName : iniFile.getVariables(subject)) {
                    String value = iniFile.getValue(subject, variableName);
                    iniFile.setValue(subject, variableName, value.trim());
                }
            }
        } else {
            // A missing file gives a store with no content read, while the file's path is still
            // passed as its name.
            BufferedReader reader = new BufferedReader(new StringReader(""));
            iniFile = new IniFile(reader, userSettingsFile.getPath());
        }
        initialized = true;
        initializedByStacktrace = Thread.currentThread().getStackTrace();
    }

    private static void ensureNonInitialised() {
        // Returns quietly only when not yet initialised; in every other case one of the two throws
        // below runs, each carrying the stack trace saved at the first initialisation.
        if (!initialized)
            return;
        // Under unit tests the message blames a previous test that left the static store
        // initialised without registering clearSettings as a teardown task.
        if (SystemUtils.isUnitTestRunning()) {
            throw new IllegalStateException(String.format
                    (
                            "Previous unit test did not  call  " +
                                    "testSupport.addTearDownTask(UserSettings::clearSettings)%n" +
                                    "%s", TextUtils.join(initializedByStacktrace, '\n')));
        }
        throw new IllegalStateException(String.format
                (
                        "UserSettings already initialized by%n" +
                                "%s", TextUtils.join(initializedByStacktrace, '\n')));
    }

    /**
     * If clearUserSettingsOnRestart is set to true, user settings are cleared upon the next restart.
     */
    public static void setClearUserSettingsOnRestart(boolean clearUserSettingsOnRestart) {
        // Takes effect at the next saveAndUploadUserSettingsIfNeeded, not at once.
        UserSettings.clearUserSettingsOnRestart = clearUserSettingsOnRestart;
    }

    /**
     * If clearUserSettingsOnRestart is set to true, user settings will be cleared upon the next restart.
     */
    public static boolean isClearUserSettingsOnRestart() {
        return clearUserSettingsOnRestart;
    }

    /**
     * Shared guard for the typed accessors: the store must be initialised and both names non-null
     * with a length above zero; a name of spaces passes, since only length is tested.
     */
    private static void checkArguments(String subject, String variableName) {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");

        if ((subject == null) || (subject.length() <= 0))
            throw new IllegalArgumentException("subject is null or empty.");
        if ((variableName == null) || (variableName.length() <= 0))
            throw new IllegalArgumentException("variable is null or empty.");
    }

    /**
     * Gets a value from user settings by property.
     * Returns null when not available.
     */
    public static String getString(String subject, String variableName) {
        checkArguments(subject, variableName);
        // No default is passed here; the javadoc above gives null for an absent value.
        return iniFile.getString(subject, variableName);
    }

    /**
     * Gets a value from user settings by property.
     * Returns defaultValue when not available.
     */
    public static String getString(String subject, String variableName, String defaultValue) {
        checkArguments(subject, variableName);
        return iniFile.getString(subject, variableName, defaultValue);
    }

    /**
     * Gets a value from user settings by property.
     * Returns defaultValue if nothing available or value cannot be parsed.
     */
    public static long getTime(String subject, String variableName, long defaultValue) {
        return getTime(subject, variableName, defaultValue, null);
    }

    /**
     * Gets a value from user settings by property.
     * Returns defaultValue if nothing available or value cannot be parsed.
     */
    public static long getTime(String subject, String variableName, long defaultValue, FastDateFormat format) {
        checkArguments(subject, variableName);
        // A null default lets an absent variable be told apart from a present one, so only the
        // absent case returns defaultValue without parsing.
        String timeText = iniFile.getString(subject, variableName, null);
        if (timeText == null)
            return defaultValue;

        // The fixed "yyyy-MM-dd HH:mm:ss" GMT pattern is tried first because setTime writes
        // exactly that pattern, so stored times always read back this way.
        long time = parseTime(timeText, FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null));
        if (time != Long.MIN_VALUE)
            return time;

        // The caller's format is only a fallback, tried when the fixed pattern fails; without one,
        // unparseable text gives defaultValue.
        if (format == null)
            return defaultValue;

        time = parseTime(timeText, format);
        // parseTime reports failure as Long.MIN_VALUE, which this method turns into defaultValue.
        return time == Long.MIN_VALUE ? defaultValue : time;
    }

    /**
     * Turns a ParseException into the Long.MIN_VALUE marker, so getTime can try a second format
     * without its own try block.
     */
    private static long parseTime(String timeText, FastDateFormat format) {
        try {
            Date time = format.parse(timeText);
            return time.getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    public static void setTime(String subject, String variableName, long time) {
        checkArguments(subject, variableName);
        // Writes in the same GMT pattern that getTime tries first; the pattern has no millisecond
        // field, so a time stored and read back loses any part below one second.
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
        setString(subject, variableName, dateFormat.format(time));
    }

    /**
     * Gets a value from user settings by property
     */
    public static <T extends Enum<T>> T getEnum(String subject, String variableName, T defaultValue, Class<T> enumClass) {
        // getString with a null default runs checkArguments and yields null for an absent
        // variable.
        String value = getString(subject, variableName, null);
        if (value == null)
            return defaultValue;
        try {
            // Enum.valueOf needs the exact, case-sensitive constant name; any failure, such as an
            // unknown name, falls back to defaultValue.
            return Enum.valueOf(enumClass, value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void setEnum(String subject, String variableName, Enum value) {
        // getEnum reads this back with Enum.valueOf, which matches the constant name, so the round
        // trip relies on toString returning name(), as it does unless an enum overrides it.
        setString(subject, variableName, value.toString());
    }

    /**
     * Gets a value from user settings by property.
     * Returns defaultValue when not available.
     */
    public static int getInt(String subject, String variableName, int defaultValue) {
        checkArguments(subject, variableName);
        // Parsing and the fallback to defaultValue are left to the IniFile.
        return iniFile.getInt(subject, variableName, defaultValue);
    }

    public static double getDouble(String subject, String variableName) {
        checkArguments(subject, variableName);
        return iniFile.getDouble(subject, variableName);
    }

    public static double getDouble(String subject, String variableName, double defaultValue) {
        checkArguments(subject, variableName);
        return iniFile.getDouble(subject, variableName, defaultValue);
    }

    public static boolean getBoolean(String subject, String variableName, boolean defaultValue) {
        checkArguments(subject, variableName);
        return iniFile.getBoolean(subject, variableName, defaultValue);
    }

    public static void setString(String subject, String variableName, String value) {
        checkArguments(subject, variableName);

        // A null value is rejected instead of being stored; trimming means "  abc " is stored as
        // "abc", so leading and trailing spaces are never kept.
        if (value == null)
            throw new IllegalArgumentException("value is null.");

        iniFile.setValue(subject, variableName, value.trim());
    }

    public static void setInt(String subject, String variableName, int value) {
        checkArguments(subject, variableName);
        iniFile.setInt(subject, variableName, value);
    }

    public static String[] getSubjects() {
        return iniFile.getSubjects();
    }

    public static void setDouble(String subject, String variableName, double value) {
        checkArguments(subject, variableName);
        iniFile.setDouble(subject, variableName, value);
    }

    public static void setBoolean(String subject, String variableName, boolean value) {
        checkArguments(subject, variableName);
        iniFile.setBoolean(subject, variableName, value);
    }

    /**
     * Order matters: pending clearing first, then a local save, then the upload, which reads the
     * saved file.
     */
    public static void saveAndUploadUserSettingsIfNeeded(ExtendedDataSource dataSource) throws Exception {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        if (!saveAllowed)
            throw new IllegalStateException("Attempting to save user settings to database when saveAllowed is false.");
        // Clearing runs before the offline and no-table branches, so even a local-only save writes
        // the cleared store.
        if (clearUserSettingsOnRestart) {
            deleteSettings();
            clearUserSettingsOnRestart = false;
        }
        // While the data source is reconnecting, only the local file is written and the database
        // is not touched.
        if (dataSource.isReconnecting()) {
            if (iniFile.isChangesMade())
                iniFile.saveFile();
            return;
        }
        UsersTable usersTable = new UsersTable(dataSource);
        // Without a users table there is no place to upload to, so only the local file is written.
        if (!usersTable.exists()) {
            if (iniFile.isChangesMade())
                iniFile.saveFile();
            return;
        }
        UserSettingsTable userSettingsTable = new UserSettingsTable(dataSource);
        // Registers the current login name when absent; the stored user name is then written to
        // General/user, which copyPublicDashboardsToCurrentUserSettingsIni later reads as the
        // owner of copied dashboards.
        User user = usersTable.addIfAbsent(SystemUtils.USER_NAME, SystemUtils.getUserDisplayName());
        iniFile.setString("General", "user", user.getUserName());

        // The file is saved before the upload because uploadUserSettingsWhenChanged is given the
        // file from disk, not the in-memory values.
        if (iniFile.isChangesMade())
            iniFile.saveFile();
        userSettingsTable.uploadUserSettingsWhenChanged(user, iniFile.getFile());
    }

    /**
     * Save to a file.
     */
    public static void save(File file) {
        // Values are copied one by one into a second IniFile opened on the target, and only that
        // one is saved; the store itself is not written by this call.
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        IniFile otheriniFile = new IniFile(file);
        for (String subject : iniFile.getSubjects()) {
            for (String variableName : iniFile.getVariables(subject)) {
                String value = iniFile.getValue(subject, variableName);
                otheriniFile.setValue(subject, variableName, value);
            }
        }
        otheriniFile.saveFile();
    }

    /**
     * Indicator whether User Settings have already been initialized
     * with either initUserSettings(), initEmpty() or initForUnitTest()
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean subjectExists(String subject) {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        return iniFile.subjectExists(subject);
    }

    public static boolean isEmptyValue(String subject, String variableName) {
        checkArguments(subject, variableName);
        return iniFile.isEmptyValue(subject, variableName);
    }

    public static boolean variableExistsAndNotEmpty(String subject, String variableName) {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        return iniFile.variableExistsAndNotEmpty(subject, variableName);
    }

    public static boolean variableExists(String subject, String variableName) {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        return iniFile.variableExists(subject, variableName);
    }

    public static String[] getVariables(String sourceSubject) {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        return iniFile.getVariables(sourceSubject);
    }

    public static void copySubject(String sourceSubject, String targetSubject) {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        iniFile.copySubject(sourceSubject, targetSubject);
    }

    public static void deleteSubject(String subject) {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        iniFile.deleteSubject(subject);
    }

    public static void deleteValue(String subject, String variable) {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        iniFile.deleteValue(subject, variable);
    }

     public static String getFileName() {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        return iniFile.getName();
    }

    public static void storeLayerProperties(Layer layer) {
        // These checks run only when assertions are enabled.
        assert layer instanceof LegendLayer;
        assert ((LegendLayer) layer).isVisibleInLegend();
        assert layer.getMarker() != null;
        // The layer's visibility is stored as "true" or "false" under the subject built from the
        // header and the marker.
        setString(SHAPE_USER_SETTINGS_PROPERTIES_HEADER + " " + layer.getMarker(), LAYER_VISIBLE_PROPERTY, String.valueOf(layer.isVisible()));
        // Label visibility is stored only for layers that paint labels.
        if (layer instanceof LabelPainter)
            setString(SHAPE_USER_SETTINGS_PROPERTIES_HEADER + " " + layer.getMarker(), LAYER_LABEL_VISIBLE_PROPERTY, String.valueOf(((LabelPainter) layer).isLabelsVisible()));
        if (layer instanceof ShapeResourceLayer) {
            // Colour settings of shape layers are written by a separate helper.
            UserDefinedColorSettings.saveToUserSettings((ShapeResourceLayer) layer);
        }
    }

    public static void storePersistenceInfo(String subject, PersistenceInfo info) {
        // The subject is deleted first so that ids from a longer earlier list do not remain: old
        // locationId0 to locationId4 followed by two new locations leaves only locationId0 and
        // locationId1.
        deleteSubject(subject);
        String groupId = info.getGroupId();
        String plotId = info.getPlotId();
        // A plot needs both ids; otherwise the time series set lists are stored, and with no time
        // series sets the subject stays deleted.
        if (plotId != null && groupId != null) {
            setString(subject, "plotId", plotId);
            setString(subject, "groupId", groupId);
        } else {
            TimeSeriesSets timeSeriesSets = info.getTimeSeriesSets();
            if (timeSeriesSets != null) {
                Parameters parameters = timeSeriesSets.getParameters();
                // Ids are numbered from 0 without gaps, which loadPersistenceInfo relies on when
                // it reads until the first missing index.
                for (int i = 0; i < parameters.size(); i++) {
                    Parameter parameter = parameters.get(i);
                    setString(subject, "parameterId" + i, parameter.getId());
                }
                Locations locations = timeSeriesSets.getLocations();
                for (int i = 0; i < locations.size(); i++) {
                    Location location = locations.get(i);
                    setString(subject, "locationId" + i, location.getId());
                }
            }
        }
    }

    public static void loadPersistenceInfo(String subject, PersistenceInfoConsumer info, RegionConfig regionConfig) {
        if (!UserSettings.subjectExists(subject))
            return;
        // A non-empty plotId selects the plot branch; groupId is read with getString and may be
        // null there.
        if (variableExistsAndNotEmpty(subject, "plotId")) {
            String plotId = getString(subject, "plotId");
            String groupId = getString(subject, "groupId");
            info.setPersistenceInfo(new PersistenceInfo(groupId, plotId));
        } else {
            RegionParameters regionParameters = regionConfig.getParameters();
            RegionLocations regionLocations = regionConfig.getLocations();
            List<Parameter> parameters = new ArrayList<Parameter>();
            // Reading stops at the first missing or empty index; ids no longer known to the region
            // config are skipped, so stored P0, P1, P2 with P1 gone from the config give the list
            // [P0, P2].
            for (int i = 0; variableExistsAndNotEmpty(subject, "parameterId" + i); i++) {
                Parameter parameter = regionParameters.get(getString(subject, "parameterId" + i));
                if (parameter != null)
                    parameters.add(parameter);
            }
            List<Location> locations = new ArrayList<Location>();
            for (int i = 0; variableExistsAndNotEmpty(subject, "locationId" + i); i++) {
                Location location = regionLocations.get(getString(subject, "locationId" + i));
                if (location != null)
                    locations.add(location);
            }
            Parameters destParameters = ParameterUtils.asList(parameters);
            Locations destLocations = LocationUtils.asList(locations);
            // Time series sets are built through the region filters with an empty extra map; when
            // nothing results, the consumer is left unchanged.
            TimeSeriesSets timeSeriesSets = regionConfig.getFilters().createTimeSeriesSets(destParameters, destLocations, new HashMap());
            if (timeSeriesSets.isEmpty())
                return;
            info.setPersistenceInfo(new PersistenceInfo(timeSeriesSets));
        }
    }

    public static void clearPersistenceInfo(String subject) {
        UserSettings.deleteSubject(subject);
    }

    /**
     * For each explorer task whose class accepts persistence info, every subject starting with the
     * task text in lower case is deleted; text "Plots" removes "plots" and "plots_1" and also any
     * other subject beginning with "plots".
     */
    public static void clearPersistenceInfoGraphics(ExplorerTaskDescriptors explorerTaskDescriptors) {
        for (ExplorerTaskDescriptor descriptor : explorerTaskDescriptors.getExplorerTaskDescriptors()) {

           if (isComponentPersistent(descriptor)) {
                String componentName = descriptor.getText().toLowerCase();
                for (String userSettingsSubject : iniFile.getSubjects()) {
                    if (userSettingsSubject.startsWith(componentName))
                        deleteSubject(userSettingsSubject);
                }
            }
        }
    }

    private static boolean isComponentPersistent(ExplorerTaskDescriptor descriptor) {
        // Class.forName loads the named class; a null class name or a class that cannot be found
        // counts as not persistent.
        Class cls = null;
        try {
            if(descriptor.getClassName() != null)
            cls = Class.forName(descriptor.getClassName());
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        return cls != null && PersistenceInfoConsumer.class.isAssignableFrom(cls);
    }

    /**
     * Removes every subject but leaves the store initialised, unlike clearSettings.
     */
    public static void deleteSettings() {
        if (!initialized) {
            throw new IllegalStateException("User settings not successfully initialised yet");
        }
        for (String subject : iniFile.getSubjects()) {
            iniFile.deleteSubject(subject);
        }
    }

    /**
     * Works even when no init method ran, because iniFile may still be null; afterwards the store
     * counts as uninitialised, so a new init is allowed, and saving is permitted again.
     */
    public static void clearSettings() {
        if (iniFile != null)
            for (String subject : iniFile.getSubjects()) {
                iniFile.deleteSubject(subject);
            }
        initialized = false;
        UserSettings.setSaveAllowed(true);
    }

    public static void setSaveAllowed(boolean saveAllowed) {
        UserSettings.saveAllowed = saveAllowed;
    }

    public static boolean isSaveAllowed() {
        return UserSettings.saveAllowed;
    }

    /**
     * Public dashboard download: the connection test swallows an SQLException only when the data
     * source is not its own local source, and rethrows it for the local one.
     */
    private static void downloadUserSettingsFileForPublicDashboardsIfPossible(String userName, File userSettingsFile, ExtendedDataSource dataSource) throws Exception {


        try {
            dataSource.testConnection();
        } catch (SQLException e) {
            if (dataSource != dataSource.getLocal())
                return;
            throw e;
        }
        UsersTable usersTable = new UsersTable(dataSource);
        if (!usersTable.exists()) return;
        // The user is looked up only by the given name, unlike the start-up download, which also
        // tries the display name.
        User user = usersTable.getByName(userName);
        if (user == null)
            return;
        UserSettingsTable userSettingsTable = new UserSettingsTable(dataSource);
        // Whether the file is actually downloaded is decided by the table.
        userSettingsTable.downloadIfNeeded(user, userSettingsFile);
    }

    private static void downloadUserSettingsFileIfNeededAndPossible(File userSettingsFile, ExtendedDataSource dataSource) throws Exception {
        try {
            dataSource.testConnection();
        } catch (SQLException e) {
            if (dataSource != dataSource.getLocal())
                return; // when we are offline we do not want this exception
            throw e;
        }
        UsersTable usersTable = new UsersTable(dataSource);
        if (!usersTable.exists()) return;
        // The login name is tried first, then the display name; if neither is found, no download
        // happens and the local file stays as it is.
        User user = usersTable.getByName(SystemUtils.USER_NAME);
        if (user == null) { // user might have set a user name that is not user.name
            user = usersTable.getByName(SystemUtils.getUserDisplayName());
        }
        if (user == null) {
            return;
        }
        UserSettingsTable userSettingsTable = new UserSettingsTable(dataSource);
        userSettingsTable.downloadIfNeeded(user, userSettingsFile);
    }

    public static void assessUserSettingsOfAllUsersForPublicDashboards(ExtendedDataSource dataSource) throws Exception {
        try {
            dataSource.testConnection();
        } catch (SQLException e) {
            if (dataSource != dataSource.getLocal())
                return; // when we are offline we do not want this exception
            throw e;
        }
        UsersTable usersTable = new UsersTable(dataSource);
        if (!usersTable.exists()) return;

        // Each user's public dashboard records are read; users with null or no records are
        // skipped.
        User[] users = usersTable.getAll();
        allPublicDashboardRecordsForAllUsers.clear();
        for (int i = 0; i < users.length; i++) {
            User user = users[i];
            UserSettingsTable userSettingsTable = new UserSettingsTable(dataSource);
            HashMap<String, PublicDashboardRecord> publicDashboardHashMap = userSettingsTable.getPublicDashboardRecords(user);
            if (publicDashboardHashMap == null || publicDashboardHashMap.isEmpty())
                continue;
            allPublicDashboardRecordsForAllUsers.putAll(publicDashboardHashMap);
        }

    }

    public static void downloadUserSettingsWithPublicDashboards(ExtendedDataSource dataSource, String userName, String dashboardName, FewsMenuBar menuBar) throws Exception {
        try {
            dataSource.testConnection();
        } catch (SQLException e) {
            if (dataSource != dataSource.getLocal())
                return; // when we are offline we do not want this exception
            throw e;
        }
        UsersTable usersTable = new UsersTable(dataSource);
        if (!usersTable.exists()) return;
        User[] users = usersTable.getAll();
        for (int i = 0; i < users.length; i++) {
            User user = users[i];
            // Matches the login name or the display name; every matching user has the named
            // dashboard copied, each to its own new index.
            if (user.getUserName().equals(userName) || user.getUserDisplayName().equals(userName)) {
                File cacheDir = FewsInstance.getCacheDir();
                copyPublicDashboardsToCurrentUserSettingsIni(cacheDir, dataSource, user.getUserName(), dashboardName, menuBar);
            }
        }
    }

    private static void copyPublicDashboardsToCurrentUserSettingsIni(File cacheDir, ExtendedDataSource dataSource, String userName, String dashboardName, FewsMenuBar menuBar) throws Exception {
        // The other user's settings go to a separate file in the cache directory, named after that
        // user, so the current user's file is not overwritten.
        File userSettingsFile = new File(cacheDir, "user_settings_" + userName + ".ini");
        if (dataSource != null)
            downloadUserSettingsFileForPublicDashboardsIfPossible(userName, userSettingsFile, dataSource);
        // If the download was not possible, whatever file is already in the cache under that name
        // is read.
        IniFile publicDashboardsToBeCopiedIniFile = new IniFile(userSettingsFile);
        String dashboardSubject = getDashboardSubject(publicDashboardsToBeCopiedIniFile, dashboardName);
        // No dashboard with that name means nothing is copied.
        if (dashboardSubject == null)
            return;
        //copy the relevant subjects form the public Dashboards ini file

        //find the biggest index of the dashboard (intID), because we need to put our public dashboard at that index +1
        int biggestIdIndex = DashboardManagementPanel.getLargestDashboardSubjectIndexFromUserSettings();
        //mark the copied dashboard as not public
        //put the intId+1
        int intIdIndexForCopiedDashboard = biggestIdIndex + 1;
        // The copy takes the next free index: with the largest existing index 4, the copied
        // dashboard becomes subject "Dashboard_5".
        String dashboardSubjectInTargetIniFile = "Dashboard_" + intIdIndexForCopiedDashboard;

        DashboardUtils.copySubject(publicDashboardsToBeCopiedIniFile, dashboardSubject, iniFile, dashboardSubjectInTargetIniFile);
        // The copy is given the current user from General/user as owner and marked as not public.
        setString(dashboardSubjectInTargetIniFile, "username", getString("General", "user"));
        setBoolean(dashboardSubjectInTargetIniFile, "public", false);
        // The new index is also registered with the menu bar's list of user-defined dashboard ids.
        menuBar.getUserDefinedDashboardIntIds().add(intIdIndexForCopiedDashboard);

        //look for all the subjects starting with the name of that dashboard subject
        //copy them also

        int n2 = 0;

        for (int i = 0; i < publicDashboardsToBeCopiedIniFile.getSubjects().length; i++) {
            String subject = publicDashboardsToBeCopiedIniFile.getSubjects()[i];
            // The test is a prefix match on the source subject followed by "_": with source
            // subject "Dashboard_1", a subject "Dashboard_12_0" does not pass it. Copies are
            // numbered in the order found, so "Dashboard_5_0", "Dashboard_5_1" and so on.
            if (subject.startsWith(dashboardSubject + "_") && UserSettingsTable.aDashboardDisplay(subject)) {
                //we reached a dashboard display
                DashboardUtils.copySubject(publicDashboardsToBeCopiedIniFile, subject, iniFile, dashboardSubjectInTargetIniFile + "_" + n2);
                n2++;
            }
        }
        // The cache file is removed once its dashboard and displays have been copied.
        FileUtils.delete(userSettingsFile);
    }

    /**
     * Returns the first subject, in file order, that is a dashboard subject whose "name" equals
     * dashboardName, or null when none matches.
     */
    private static String getDashboardSubject(IniFile publicDashboardsToBeCopiedIniFile, String dashboardName) {
        String dashboardSubject = null;
        for (int i = 0; i < publicDashboardsToBeCopiedIniFile.getSubjects().length; i++) {
            String subject = publicDashboardsToBeCopiedIniFile.getSubjects()[i];
            if (UserSettingsTable.aDashboardSubjectFromUserIni(subject) && publicDashboardsToBeCopiedIniFile.getValue(subject, "name").equals(dashboardName)) {
                dashboardSubject = subject;
                break;
            }
        }
        return dashboardSubject;
    }

    /**
     * Normal start path: the store is loaded from user_settings.ini in the bootstrap directory and
     * fails if already initialised.
     */
    public static void initUserSettings(File bootStrapDir, ExtendedDataSource dataSource) throws Exception {
        ensureNonInitialised();
        File userSettingsFile = new File(bootStrapDir, "user_settings.ini");
        // Given a data source, the database copy may first overwrite the bootstrap file; without
        // one, only the local file is used.
        if (dataSource != null)
            downloadUserSettingsFileIfNeededAndPossible(userSettingsFile, dataSource);
        iniFile = new IniFile(userSettingsFile);
        initialized = true;
        initializedByStacktrace = Thread.currentThread().getStackTrace();
    }


    /**
     * Callers get the IniFile itself, so its changes skip the argument checks and the trimming
     * done by the setters here.
     */
    public static IniFile getIniFile() {
        if (!initialized)
            throw new IllegalStateException("User settings not successfully initialised yet.");
        return iniFile;
    }
}
