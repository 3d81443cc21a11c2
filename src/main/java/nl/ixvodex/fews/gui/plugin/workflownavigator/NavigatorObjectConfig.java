package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

/**
 * The NavigatorObjectConfig interface defines the interfaces of the background objects associated with the
 * NavigatorObject class
 */

public interface NavigatorObjectConfig {

    /*
     * Invalidates the navigatorObjectConfig
     */
    public void invalidate();

    /*
     * Returns the validity of the navigatorObjectConfig
     */
    public boolean isValid();

    /**
     * Returns the type of the navigator object.
     * @return The navigator object type.
     */
    public NavigatorObjectType getType();

    /**
     * Returns the (original) configFile that lead to a(n identical) navigatorObjectConfig.
     * @return The (original) configFile.
     */
    public ConfigFile getConfigFile();

    /**
     * Returns the list of idMaps used for importing values
     * @return The idMaps as a List
     */
    public ArrayList<String> getImportIdMaps();

    /**
     * Returns the list of idMaps used for exporting values
     * @return The idMaps as a List
     */
    public ArrayList<String> getExportIdMaps();

    /**
     * Returns the list of unit conversions used for importing values
     * @return The unit conversions as a List
     */
    public ArrayList<String> getImportUnitConversions();

    /**
     * Returns the list of unit conversions used for exporting values
     * @return The unit conversions as a List
     */
    public ArrayList<String> getExportUnitConversions();

    /**
     * Gets the modules an their input/output
     * @return The modules with their input/output as a List
     */
    public ArrayList<ModuleProcess> getModuleProcesses();

    /**
     * Gets the timeseriessets that are directly associated with the navigatorObject.
     * @return The timeseriessets that are associated as a List
     */
    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets();

}
