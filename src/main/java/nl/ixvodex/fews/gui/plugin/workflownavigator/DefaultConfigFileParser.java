/*
 * A generic ConfigFileParser that records the given config file without reading it and reports a
 * fixed type, UNKNOWN unless one is passed to the constructor. Its lists start empty, and nothing
 * in this class fills them. The import id map, import unit conversion and process getters return
 * those lists themselves. The export getters and getTimeSeriesSets return a new empty list on each
 * call.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

/**
 * ConfigFileparser with the ability to be constructed with a NavigatorObjectType.
 * Every other recognizer/parser must have an unknown type.
 *
 */
public class DefaultConfigFileParser implements ConfigFileParser {
    /**
     * This field is package-private, unlike the others. It starts true, and only invalidate
     * changes it.
     */
    boolean valid = true;

    private final NavigatorObjectType configFileType;
    private ConfigFile configFile = null;

    // These parameters remain empty, except for some ModuleInstances
    private ArrayList<String> idMaps = new ArrayList<String>();
    private ArrayList<String> unitConversions = new ArrayList<String>();
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();

    /**
     * Constructor
     */
    public DefaultConfigFileParser() {
        configFileType = NavigatorObjectType.UNKNOWN;
    }

    public DefaultConfigFileParser(NavigatorObjectType configFileType) {
        if (configFileType == null) {
            throw new IllegalArgumentException("configFileType == null");
        }
        this.configFileType = configFileType;
    }

    @Override
    public void parse(ConfigFile configFile) throws IOException {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        // Only stores the file, and a second call replaces it. Nothing is read, so no IOException
        // arises here.
        this.configFile = configFile;
    }

    @Override
    public void invalidate() {
        valid = false;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    @Override
    public ArrayList<String> getImportIdMaps() {
        return idMaps;
    }

    @Override
    public ArrayList<String> getExportIdMaps() {
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<String> getImportUnitConversions() {
        return unitConversions;
    }

    @Override
    public ArrayList<String> getExportUnitConversions() {
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<ModuleProcess> getModuleProcesses() {
        return moduleProcesses;
    }

    @Override
    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }

    @Override
    public NavigatorObjectType getType() {
        return configFileType;
    }

    @Override
    public boolean isValid() {
        return valid;
    }
}
