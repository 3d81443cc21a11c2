package nl.ixvodex.fews.util;

import com.bbn.openmap.Layer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.tables.UserSettingsTable;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskDescriptor;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskDescriptors;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfo;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfoConsumer;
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
import nl.ixvodex.libx.openmap.LabelPainter;
import nl.ixvodex.libx.openmap.LegendLayer;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.io.IniFile;

/**
 * UserSettings manages user settings.
 * <p/>
 * User settings are not part of the official FEWS configuration, but
 * store some small additional user-specific settings.
 * If this library is used outside FEWS, then its
 * initialised method can be called without the database reference.
 *
 */
public class UserSettings {

	public static final String SHAPE_USER_SETTINGS_PROPERTIES_HEADER = "Properties for shapeLayer";
	public static final String LAYER_VISIBLE_PROPERTY = "layerVisible";
	public static final String LAYER_LABEL_VISIBLE_PROPERTY = "labelVisible";

	/**
	 * When set, the next saveAndUploadUserSettingsIfNeeded empties all settings first.
	 */
	private static boolean clearUserSettingsOnRestart = false;

	// --------------------------------------------------------------
	//  Constructors
	// --------------------------------------------------------------

	/** Utility class. */
	private UserSettings() {}


	// --------------------------------------------------------------
	//  Initialisation
	// --------------------------------------------------------------

	private static IniFile iniFile = null;
	private static boolean initialized = false;
	private static boolean saveAllowed = true;

	/**
	 * Unlike initForUnitTest, this replaces any existing settings without checking the initialised
	 * flag.
	 */
	public static void initEmpty() {
		iniFile = new IniFile("empty", Clasz.bytes.emptyArray());
		initialized = true;
	}

	/**
	 * User settings is used by this library. It should normally be downloaded from the database
	 * before calling this method. However, if the database is not available, then
	 * the file is used as is.
	 * <p/>
	 * Whitespace is stripped from the values in the configured file. This is a
	 * courtesy function, because having whitespace in values is generally the
	 * result of a typing mistake.
	 *
	 * @param userSettingsFile path to settings file
	 */
	public static void initForUnitTest(File userSettingsFile) throws IOException {
		// Initialising twice is refused; clearSettings resets the flag so this can be called
		// again.
		if (initialized) throw new IllegalStateException("User settings already initialised.");

		if (userSettingsFile == null) throw new IllegalArgumentException("UserSettings: userSettingsFile is null.");

		if (userSettingsFile.exists()) {

			// Check file accessible
			if (!userSettingsFile.isFile()) throw new IOException(userSettingsFile + " is not a file.");
			if (!userSettingsFile.canRead()) throw new IOException("Cannot read file " + userSettingsFile + ".");

			// Init
			iniFile = new IniFile(userSettingsFile);

			// Strip whitespace
			for (String subject : iniFile.getSubjects())
				for (String variable : iniFile.getVariables(subject))
					iniFile.setValue(subject, variable, iniFile.getValue(subject, variable).trim());

		} else {
			// A missing file gives empty settings, still named by the given path.
			iniFile = new IniFile(new BufferedReader(new StringReader("")), userSettingsFile.getPath());
		}

		initialized = true;
	}


	public static void setClearUserSettingsOnRestart(boolean clearUserSettingsOnRestart) {
		UserSettings.clearUserSettingsOnRestart = clearUserSettingsOnRestart;
	}

	public static boolean isClearUserSettingsOnRestart() {
		return clearUserSettingsOnRestart;
	}


	// --------------------------------------------------------------
	//  Reading
	// --------------------------------------------------------------

	private static void checkArguments(String subject, String variable) {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet.");
		// Both subject and variable must be non-null and non-empty.
		if (subject == null || subject.length() <= 0) throw new IllegalArgumentException("subject is null or empty.");
		if (variable == null || variable.length() <= 0) throw new IllegalArgumentException("variable is null or empty.");
	}

	public static String getString(String subject, String variable) {
		checkArguments(subject, variable);
		return iniFile.getString(subject, variable);
	}

	public static String getString(String subject, String variable, String defaultValue) {
		checkArguments(subject, variable);
		return iniFile.getString(subject, variable, defaultValue);
	}

	/**
	 * Get an enum.
	 * @param <T> the enum type
	 * @param subject of the value
	 * @param variable of the value
	 * @param defaultValue the default value
	 * @param enumClass the class of the enum
	 * @return the retrieved enum or the default value
	 */
	public static <T extends Enum<T>> T getEnum(String subject, String variable, T defaultValue, Class<T> enumClass) {
		String value = UserSettings.getString(subject, variable, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Enum.valueOf is case-sensitive; an unknown or differently cased name yields the
			// default value instead of an exception.
			return Enum.valueOf(enumClass, value);
		}
		catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Set an enum.
	 * @param subject of the value
	 * @param variable of the value
	 * @param value the enum
	 */
	public static void setEnum(String subject, String variable, Enum value) {
		// This stores name(), which getEnum parses back with Enum.valueOf, even when the enum
		// overrides toString.
		UserSettings.setString(subject, variable, value.name());
	}

	public static int getInt(String subject, String variable, int defaultValue) {
		checkArguments(subject, variable);
		return iniFile.getInt(subject, variable, defaultValue);
	}

	public static double getDouble(String subject, String variable) {
		checkArguments(subject, variable);
		return iniFile.getDouble(subject, variable);
	}

	public static boolean getBoolean(String subject, String variable, boolean defaultValue) {
		checkArguments(subject, variable);
		return iniFile.getBoolean(subject, variable, defaultValue);
	}


	// --------------------------------------------------------------
	//  Writing
	// --------------------------------------------------------------

	public static void setString(String subject, String variable, String value) {
		checkArguments(subject, variable);
		if (value == null) throw new IllegalArgumentException("value is null.");
		// Values are trimmed, so storing " 5 " reads back as "5"; null is rejected instead of
		// stored.
		iniFile.setValue(subject, variable, value.trim());
	}

	public static void setInt(String subject, String variable, int value) {
		checkArguments(subject, variable);
		iniFile.setValue(subject, variable, String.valueOf(value));
	}

	public static void setDouble(String subject, String variable, double value) {
		checkArguments(subject, variable);
		iniFile.setValue(subject, variable, String.valueOf(value));
	}

	public static void setBoolean(String subject, String variable, boolean value) {
		checkArguments(subject, variable);
		iniFile.setValue(subject, variable, String.valueOf(value));
	}


	// --------------------------------------------------------------
	//  Save
	// --------------------------------------------------------------

	public static void saveAndUploadUserSettingsIfNeeded(ExtendedDataSource local) throws Exception {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet.");
		// Saving while saveAllowed is false throws rather than silently skipping.
		if (!saveAllowed) throw new IllegalStateException("Attempting to save user settings to database when saveAllowed is false.");

		// Clear settings if desired
		if (UserSettings.clearUserSettingsOnRestart) {
			// Clearing happens before any save, so the emptied settings are what gets written and
			// uploaded; the flag is reset so later saves do not wipe them again.
			deleteSettings();
			clearUserSettingsOnRestart = false;
		}

		// In case we're reconnecting, don't upload the user settings, and write to file if there are changes made
		if (local.isReconnecting()) {
			if (iniFile.isChangesMade())
				iniFile.saveFile();
			return;
		}

		UsersTable usersTable = new UsersTable(local);
		if (!usersTable.exists()) {
			// If the user table doesn't exist, save settings to file and return.
			if (iniFile.isChangesMade())
				iniFile.saveFile();
			return;
		}
		UserSettingsTable settingsTable = new UserSettingsTable(local);
		// The user is created in the users table when absent, and the name is recorded in the
		// General section before the file is saved and uploaded.
		User user = usersTable.addIfAbsent(SystemUtils.USER_NAME, SystemUtils.getUserDisplayName());
		// Make sure the cached ini file knows this user
		iniFile.setValue("General", "user", user.getUserName());
		// Save the file to user_settings.ini as a cache if anything has changed
		if (iniFile.isChangesMade())
			iniFile.saveFile();
		// Upload comes after saveFile, so the table receives the file as just written.
		settingsTable.uploadUserSettingsWhenChanged(user, iniFile.getFile());
	}


	public static void save(File file) {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet.");

		// Copies every value into a separate IniFile for the given file; the file backing these
		// settings stays the same.
		IniFile newCache = new IniFile(file);
		for (String subject : iniFile.getSubjects())
			for (String variable : iniFile.getVariables(subject))
				newCache.setValue(subject, variable, iniFile.getValue(subject, variable));
		newCache.saveFile();
	}


	public static boolean isInitialized() {
		return initialized;
	}


	// --------------------------------------------------------------
	//  Introspection
	// --------------------------------------------------------------

	public static boolean subjectExists(String subject) {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet.");
		return iniFile.subjectExists(subject);
	}


	public static boolean variableExists(String subject, String variable) {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet.");
		return iniFile.variableExists(subject, variable);
	}


	public static String[] getVariables(String subject) {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet.");
		return iniFile.getVariables(subject);
	}


	public static void deleteSubject(String subject) {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet.");
		iniFile.deleteSubject(subject);
	}


	public static void deleteValue(String subject, String variable) {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet.");
		iniFile.deleteValue(subject, variable);
	}


	/**
	 * @return the name of the file that backs UserSettings
	 * Not valid before initialized
	 */
	public static String getFileName() {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet.");
		return iniFile.getName();
	}

 //--------------------------------------------------------------
	// OpenMap helpers
	//--------------------------------------------------------------



	public static void storeLayerProperties(Layer layer) {
		// These asserts only run with assertions enabled; without them a layer with no marker is
		// stored under a subject ending in "null".
		assert layer instanceof LegendLayer && ((LegendLayer) layer).isVisibleInLegend();
		assert layer.getMarker() != null;
		// A marker "rivers" gives the subject "Properties for shapeLayer rivers", with
		// layerVisible "true" or "false".
		setString(SHAPE_USER_SETTINGS_PROPERTIES_HEADER + " " + layer.getMarker(), LAYER_VISIBLE_PROPERTY, String.valueOf(layer.isVisible()));
		if (layer instanceof LabelPainter)
			setString(SHAPE_USER_SETTINGS_PROPERTIES_HEADER + " " + layer.getMarker(), LAYER_LABEL_VISIBLE_PROPERTY, String.valueOf(((LabelPainter) layer).isLabelsVisible()));
	}


	// --------------------------------------------------------------
	//  PersistenceInfo
	// --------------------------------------------------------------

	public static void storePersistenceInfo(String identification, PersistenceInfo persistenceInfo) {
		// The whole subject is deleted first so no stale indexed keys survive: if five parameters
		// were stored before and three now, parameterId3 and parameterId4 would otherwise be read
		// back as selected.
		deleteSubject(identification);
		String groupId = persistenceInfo.getGroupId();
		String plotId = persistenceInfo.getPlotId();
		// Only when both plotId and groupId are set is the plot form stored; otherwise the
		// selection is stored as numbered parameter and location ids.
		if (plotId != null && groupId != null) {
			setString(identification, "plotId", plotId);
			setString(identification, "groupId", groupId);
		} else {
			TimeSeriesSets timeSeriesSets = persistenceInfo.getTimeSeriesSets();
			if (timeSeriesSets != null) {
				Parameters parameters = timeSeriesSets.getParameters();
				for (int i = 0; i < parameters.size(); i++) {
					Parameter parameter = parameters.get(i);
					setString(identification, "parameterId" + i, parameter.getId());
				}

				Locations locations = timeSeriesSets.getLocations();
				for (int i = 0; i < locations.size(); i++) {
					Location location = locations.get(i);
					setString(identification, "locationId" + i, location.getId());
				}
			}
		}
	}


	public static void loadPersistenceInfo(String identification, PersistenceInfoConsumer persistenceInfoConsumer, RegionConfig regionConfig) {
		if (!UserSettings.subjectExists(identification)) return;

		// The presence of plotId alone selects the plot form.
		if (UserSettings.variableExists(identification, "plotId")) {
			String plotId = UserSettings.getString(identification, "plotId");
			String groupId = UserSettings.getString(identification, "groupId");
			persistenceInfoConsumer.setPersistenceInfo(new PersistenceInfo(groupId, plotId));
		} else {
			RegionParameters regionParameters = regionConfig.getParameters();
			RegionLocations regionLocations = regionConfig.getLocations();

			// Unknown ids are skipped
			ArrayList<Parameter> selectedParameters = new ArrayList<Parameter>();
			// Indexes are read from 0 upwards and stop at the first missing one, so the ids must
			// be stored without gaps, as storePersistenceInfo does.
			for (int i = 0; UserSettings.variableExists(identification, "parameterId" + i); i++) {
				Parameter parameter = regionParameters.get(UserSettings.getString(identification, "parameterId" + i));
				if (parameter != null) selectedParameters.add(parameter);
			}

			ArrayList<Location> selectedLocations = new ArrayList<Location>();
			for (int i = 0; UserSettings.variableExists(identification, "locationId" + i); i++) {
				Location location = regionLocations.get(UserSettings.getString(identification, "locationId" + i));
				if (location != null) selectedLocations.add(location);
			}

			Parameters parameters = ParameterUtils.asList(selectedParameters);
			Locations locations = LocationUtils.asList(selectedLocations);

			// Create and store predefined time series set
			TimeSeriesSets timeSeriesSets = regionConfig.getFilters().createTimeSeriesSets(parameters, locations);
			// When no time series sets result, for example because none of the stored ids is
			// known, the consumer is left unchanged.
			if (timeSeriesSets.isEmpty()) return;
			persistenceInfoConsumer.setPersistenceInfo(new PersistenceInfo(timeSeriesSets));
		}
	}


	public static void clearPersistenceInfo(String identification) {
		deleteSubject(identification);
	}


	public static void clearPersistenceInfoGraphics(ExplorerTaskDescriptors tasks) {
		// Get all explorer components that possibly have graphics
		ArrayList<ExplorerTaskDescriptor> persistentComponents = new ArrayList<ExplorerTaskDescriptor>();
		for (ExplorerTaskDescriptor descriptor : tasks.getExplorerTaskDescriptors()) {
			if (isComponentPersistent(descriptor)) {
				persistentComponents.add(descriptor);
			}
		}

		// Delete all keys
		for (ExplorerTaskDescriptor component : persistentComponents) {
			// The lowercased task text is used as a prefix, so every subject starting with it is
			// removed, including subjects whose names merely begin with the same text.
			String key = component.getText().toLowerCase();
			for (String section : iniFile.getSubjects())
				if (section.startsWith(key))
					deleteSubject(section);
		}
	}

	private static boolean isComponentPersistent(ExplorerTaskDescriptor explorerTaskDescriptor) {
		Class clasz = null;
		try {
			if (explorerTaskDescriptor.getClassName() != null) {
				// Class.forName loads and initialises the named class; a missing class name or an
				// unknown class counts as not persistent.
				clasz = Class.forName(explorerTaskDescriptor.getClassName());
			}
		} catch (ClassNotFoundException e) {
			clasz = null;
		}
		if (clasz != null && PersistenceInfoConsumer.class.isAssignableFrom(clasz)) {
			return true;
		}
		return false;
	}

	/**
	 * All subjects are removed, but the settings stay initialised and usable.
	 */
	public static void deleteSettings() {
		if (!initialized) throw new IllegalStateException("User settings not successfully initialised yet");
		for (String subject : iniFile.getSubjects())
			iniFile.deleteSubject(subject);
	}

	/**
	 * Unlike deleteSettings, this needs no initialisation and also marks the settings
	 * uninitialised, so every accessor throws until the next init.
	 */
	public static void clearSettings() {
		if (iniFile != null) {
			for (String subject : iniFile.getSubjects())
				iniFile.deleteSubject(subject);
		}
		initialized = false;
	}

	public static void setSaveAllowed(boolean saveAllowed) {
		UserSettings.saveAllowed = saveAllowed;
	}

	public static boolean isSaveAllowed() {
		return saveAllowed;
	}


	private static void downloadUserSettingsFileIfNeededAndPossible(File settingsFile, ExtendedDataSource db) throws Exception {
		try {
			db.testConnection();
		} catch (SQLException e) {
			// A failed connection test is ignored only when db is not its own local source; a
			// failure on the local database is rethrown, so a broken local database stops
			// initialisation.
			if (db != db.getLocal())
				return;
			throw e;
		}
		UsersTable usersTable = new UsersTable(db);
		if (!usersTable.exists()) return;
		User user = usersTable.getByName(SystemUtils.USER_NAME);
		// Users are matched by login name first, then by display name; if neither matches, nothing
		// is downloaded and the existing file is used.
		if (user == null) {
			user = usersTable.getByName(SystemUtils.getUserDisplayName());
		}
		if (user == null) return;   // no user in database to match this file

		UserSettingsTable settingsTable = new UserSettingsTable(db);
		settingsTable.downloadIfNeeded(user, settingsFile);
	}

	/**
	 * Downloads and initialises user settings file.
	 * @param projectFolder folder containing user_settings.ini
	 * @param db project database, null if no connection to a project exists
	 * Will throw exceptions if db is the local database and can't connect
	 */
	public static void initUserSettings(File projectFolder, ExtendedDataSource db) throws Exception {
		// The settings file name is fixed inside the project folder.
		File settingsFile = new File(projectFolder, "user_settings.ini");
		// Sync with database if a database exists at all
		if (db != null) downloadUserSettingsFileIfNeededAndPossible(settingsFile, db);
		// Finally, init from file.
		iniFile = new IniFile(settingsFile);
		initialized = true;
	}

}
