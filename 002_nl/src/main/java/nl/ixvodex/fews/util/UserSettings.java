/*
 * Keeps the user's settings in one static INI file of subjects that hold variables. init must
 * succeed once before the accessors are used; until then they throw IllegalStateException. String
 * values are trimmed both when the file is loaded and in setString. save writes the file, or
 * deletes it when the INI has no lines, after first wiping every subject if a clear was requested.
 * On top of the typed accessors, the class stores map layer visibility and the plot or time-series
 * selections of persistent explorer components, each under its own subject.
 */
package nl.ixvodex.fews.util;

import com.bbn.openmap.Layer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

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
import nl.ixvodex.util.io.IniFile;

public class UserSettings {

    public static final String SHAPE_USER_SETTINGS_PROPERTIES_HEADER = "Properties for shapeLayer";

    public static final String LAYER_VISIBLE_PROPERTY = "layerVisible";

    public static final String LAYER_LABEL_VISIBLE_PROPERTY = "labelVisible";

    private UserSettings() {
    }

    /**
     * Set through setClearUserSettingsOnRestart. The next save wipes all subjects once and then
     * resets the flag.
     */
    private static boolean clearUserSettingsOnRestart = false;

    /**
     * Null until init. clearSettings empties it but keeps the instance.
     */
    private static IniFile iniFile = null;

    /**
     * True from a successful init until clearSettings. A second init while it is true throws.
     */
    private static boolean initialized = false;

    /**
     * A missing file is not an error: an empty in-memory INI bound to that path is created, and it
     * is only written by a save that has lines. An existing path must be a readable regular file,
     * or IOException is thrown.
     */
    public static void init(File userSettingsFile) throws IOException {
        if (initialized) {
            throw new IllegalStateException("User settings already initialised.");
        }
        if (userSettingsFile == null) {
            throw new IllegalArgumentException("UserSettings: userSettingsFile is null.");
        }
        if (userSettingsFile.exists()) {
            if (!userSettingsFile.isFile()) {
                // Not a file! ini file must be a file
                throw new IOException(userSettingsFile + " is not a file.");
            }

            if (!userSettingsFile.canRead()) {
                // Cannot read ini file
                throw new IOException("Cannot read file " + userSettingsFile + '.');
            }

            iniFile = new IniFile(userSettingsFile);

            // Remove white space characters before first character and after last character.
            // Assumes no variable values should start or end with white space characters.
            for (String subject : iniFile.getSubjects()) {
                for (String variable : iniFile.getVariables(subject)) {
                    // Values are trimmed right after loading, so reads match what setString would
                    // have stored.
                    iniFile.setValue(subject, variable, iniFile.getValue(subject, variable).trim());
                }
            }
        } else {
            iniFile = new IniFile(new BufferedReader(new StringReader("")), userSettingsFile.getPath());
        }
        // initialized is set only at the end, so a failed init leaves the class uninitialised and
        // init can be tried again.
        initialized = true;
    }

    public static void setClearUserSettingsOnRestart(boolean clearUserSettingsOnRestart) {
        UserSettings.clearUserSettingsOnRestart = clearUserSettingsOnRestart;
    }

    public static boolean isClearUserSettingsOnRestart() {
        return clearUserSettingsOnRestart;
    }

    /**
     * Shared guard for the typed accessors: init must have succeeded, and subject and variable
     * must be non-null and non-empty.
     */
    private static void checkArguments(final String subject, final String variable) {
        if (!initialized) {
            throw new IllegalStateException("User settings not successfully initialised yet.");
        }
        if (subject == null || subject.length() <= 0) {
            throw new IllegalArgumentException("subject is null or empty.");
        }
        if (variable == null || variable.length() <= 0) {
            throw new IllegalArgumentException("variable is null or empty.");
        }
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
     * Returns defaultValue when the variable is absent or its text names no constant of clazz.
     * Matching uses the exact, case-sensitive constant name, which is what setEnum writes.
     */
    public static <T extends Enum<T>> T getEnum(String subject, String variable, T defaultValue, Class<T> clazz) {
        String text = getString(subject, variable, null);
        if (text == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(clazz, text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Stores the constant's name() for getEnum to read back; a null value throws
     * NullPointerException.
     */
    public static void setEnum(String subject, String variable, Enum value) {
        setString(subject, variable, value.name());
    }

    public static int getInt(String subject, String variable, int defaultVal) {
        checkArguments(subject, variable);
        return iniFile.getInt(subject, variable, defaultVal);
    }

    public static double getDouble(String subject, String variable) {
        checkArguments(subject, variable);
        return iniFile.getDouble(subject, variable);
    }

    public static boolean getBoolean(String subject, String variable, boolean defaultVal) {
        checkArguments(subject, variable);
        return iniFile.getBoolean(subject, variable, defaultVal);
    }

    public static void setString(String subject, String variable, String value) {
        checkArguments(subject, variable);
        // Null is rejected instead of stored; an empty string is accepted.
        if (value == null) {
            throw new IllegalArgumentException("value is null.");
        }
        // Only save value without white space characters before the first character and after the last char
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

    public static void save() {
        if (!initialized) {
            throw new IllegalStateException("User settings not successfully initialised yet.");
        }

        // A pending clear empties every subject before the write below, and resetting the flag
        // makes it happen only once.
        if (clearUserSettingsOnRestart) {
            deleteSettings();
            clearUserSettingsOnRestart = false;
        }

        if (!iniFile.getLines().isEmpty()) {
            iniFile.saveFile();
        } else {
            // File is empty.
            // Delete it if it exist
            File file = iniFile.getFile();
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean subjectExists(String subject) {
        if (!initialized) {
            throw new IllegalStateException("User settings not successfully initialised yet.");
        }
        return iniFile.subjectExists(subject);
    }

    public static boolean variableExists(String subject, String variable) {
        if (!initialized) {
            throw new IllegalStateException("User settings not successfully initialised yet.");
        }
        return iniFile.variableExists(subject, variable);
    }

    public static String[] getVariables(String subject) {
        if (!initialized) {
            throw new IllegalStateException("User settings not successfully initialised yet.");
        }
        return iniFile.getVariables(subject);
    }

    public static void deleteSubject(String subject) {
        if (!initialized) {
            throw new IllegalStateException("User settings not successfully initialised yet.");
        }
        iniFile.deleteSubject(subject);
    }

    public static void deleteValue(String subject, String variable) {
        if (!initialized) {
            throw new IllegalStateException("User settings not successfully initialised yet.");
        }
        iniFile.deleteValue(subject, variable);
    }

    public static String getFileName() {
        if (!initialized) {
            throw new IllegalStateException("User settings not successfully initialised yet.");
        }
        return iniFile.getName();
    }

    /**
     * The layer must be a legend-visible LegendLayer with a marker, but only assertions check
     * this. Values go under the subject "Properties for shapeLayer <marker>"; for example marker
     * "rivers" gives "Properties for shapeLayer rivers" with layerVisible true or false, plus
     * labelVisible when the layer paints labels.
     */
    public static void storeLayerProperties(Layer layer) {
        assert layer instanceof LegendLayer;
        assert ((LegendLayer) layer).isVisibleInLegend();
        assert layer.getMarker() != null;

        setString(SHAPE_USER_SETTINGS_PROPERTIES_HEADER + " " + layer.getMarker(), LAYER_VISIBLE_PROPERTY, String.valueOf(layer.isVisible()));
        if (layer instanceof LabelPainter) {
            setString(SHAPE_USER_SETTINGS_PROPERTIES_HEADER + " " + layer.getMarker(), LAYER_LABEL_VISIBLE_PROPERTY, String.valueOf(((LabelPainter) layer).isLabelsVisible()));
        }
    }

    /**
     * Replaces all content of the subject. A plot reference is stored when both plotId and groupId
     * are set. Otherwise parameter and location ids are written as numbered variables such as
     * parameterId0, parameterId1 and locationId0. With neither, the subject is only deleted.
     */
    public static void storePersistenceInfo(String subject, PersistenceInfo persistenceInfo) {
        deleteSubject(subject);
        String plotId = persistenceInfo.getPlotId();
        String plotGroupId = persistenceInfo.getGroupId();
        if (plotId != null && plotGroupId != null) {
            setString(subject, "plotId", plotId);
            setString(subject, "groupId", plotGroupId);
        } else {
            TimeSeriesSets timeSeriesSets = persistenceInfo.getTimeSeriesSets();
            if (timeSeriesSets != null) {
                Parameters parameters = timeSeriesSets.getParameters();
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

    /**
     * Reads back what storePersistenceInfo wrote; the consumer gets nothing when the subject is
     * missing.
     */
    public static void loadPersistenceInfo(String subject, PersistenceInfoConsumer persistenceInfoConsumer, RegionConfig regionConfig) {
        if (!subjectExists(subject)) return;
        // The presence of plotId alone selects the plot branch.
        if (variableExists(subject, "plotId")) {
            String plotId = getString(subject, "plotId");
            String plotGroupId = getString(subject, "groupId");
            persistenceInfoConsumer.setPersistenceInfo(new PersistenceInfo(plotGroupId, plotId));
        } else {
            RegionParameters regionParameters = regionConfig.getParameters();
            RegionLocations regionLocations = regionConfig.getLocations();

            ArrayList<Parameter> parameters = new ArrayList<Parameter>();
            int i = 0;
            // Indices are read from 0 until the first missing one, so a gap ends the list. Ids
            // unknown to the region config are skipped; for example ids A, unknown B and C give
            // [A, C].
            while (variableExists(subject, "parameterId" + i)) {
                Parameter parameter = regionParameters.get(getString(subject, "parameterId" + i));
                if (parameter != null) {
                    parameters.add(parameter);
                }
                i++;
            }
            ArrayList<Location> locations = new ArrayList<Location>();
            i = 0;
            while (variableExists(subject, "locationId" + i)) {
                Location location = regionLocations.get(getString(subject, "locationId" + i));
                if (location != null) {
                    locations.add(location);
                }
                i++;
            }
            Parameters params = ParameterUtils.asList(parameters);
            Locations locs = LocationUtils.asList(locations);
            TimeSeriesSets timeSeriesSets = regionConfig.getFilters().createTimeSeriesSets(params, locs);
            // When the filters build no time series sets, the consumer is left untouched.
            if (timeSeriesSets.isEmpty()) return;
            persistenceInfoConsumer.setPersistenceInfo(new PersistenceInfo(timeSeriesSets));
        }
    }

    public static void clearPersistenceInfo(String subject) {
        deleteSubject(subject);
    }

    /**
     * For each explorer task whose component class implements PersistenceInfoConsumer, deletes
     * every subject whose name starts with the task text in lower case; for example text "Map"
     * removes "map" and "map.plot1".
     */
    public static void clearPersistenceInfoGraphics(ExplorerTaskDescriptors explorerTaskDescriptors) {
        for (ExplorerTaskDescriptor explorerTaskDescriptor : explorerTaskDescriptors.getExplorerTaskDescriptors()) {
            if (isComponentPersistent(explorerTaskDescriptor)) {
                String id = explorerTaskDescriptor.getText().toLowerCase();
                for (String subject : iniFile.getSubjects()) {
                    if (subject.startsWith(id)) {
                        deleteSubject(subject);
                    }
                }
            }
        }
    }

    /**
     * A null or unloadable class name counts as not persistent. Class.forName also initialises the
     * class it loads.
     */
    private static boolean isComponentPersistent(ExplorerTaskDescriptor descriptor) {
        Class componentClass = null;
        try {
            if (descriptor.getClassName() != null) {
                componentClass = Class.forName(descriptor.getClassName());
            }
        } catch (ClassNotFoundException e) {
            componentClass = null;
        }
        return componentClass != null && PersistenceInfoConsumer.class.isAssignableFrom(componentClass);
    }

    /**
     * Empties the INI in memory but keeps the file and the initialised state; the file on disk
     * changes only at the next save.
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
     * Unlike deleteSettings, this needs no prior init and also resets initialized, so init can be
     * called again.
     */
    public static void clearSettings() {
        if (iniFile != null) {
            for (String subject : iniFile.getSubjects()) {
                iniFile.deleteSubject(subject);
            }
        }
        initialized = false;
    }
}
