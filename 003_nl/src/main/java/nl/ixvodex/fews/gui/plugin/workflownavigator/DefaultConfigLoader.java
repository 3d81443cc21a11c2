package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.threshold.ThresholdEventCrossingModule;
import nl.ixvodex.fews.system.plugin.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUpdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ConfigLoader with the ability to load a generic, source unknown ConfigFile...
 * Every other loader must load a source specific ConfigFile
 *
 */
public class DefaultConfigLoader implements ConfigLoader {
    private static final Logger log = LogManager.getLogger();

    private final ConfigFileSelection<RegionConfigType> activeRegionConfigFiles;

    private boolean valid = true;
    private NavigatorObjectType type = NavigatorObjectType.UNKNOWN;
    private ConfigFile configFile = null;

    /**
     * The selection is kept for later lookups; only the thresholds branch of load() reads it.
     */
    public DefaultConfigLoader(ConfigFileSelection<RegionConfigType> activeRegionConfigFiles) {
        if (activeRegionConfigFiles == null) {
            throw new IllegalArgumentException("regionConfig == null");
        }
        this.activeRegionConfigFiles = activeRegionConfigFiles;
    }

    /**
     * Sets the type from the plugin class name. Only ThresholdEventCrossingModule gets a config
     * file; the other known plugins leave configFile as it was, and unknown plugins stay UNKNOWN
     * and turn invalid.
     */
    @Override
    public void load(Class<? extends WorkflowPlugin> clz) {
        if (clz == null) {
            throw new IllegalArgumentException("clz == null");
        }

        String name = clz.getName();

        // Plugins are matched on their full class name; several are compared as string literals,
        // so those classes need no import here.
        if (name.equals(ThresholdEventCrossingModule.class.getName())) {
            // Plugin is one for which we need a specific loader...
            type = NavigatorObjectType.THRESHOLD_EVENT_CROSSING;
            configFile = activeRegionConfigFiles.get(RegionConfigType.THRESHOLDS_VALUE_SETS);
        } else if (name.equals("nl.ixvodex.fews.system.plugin.purge.MarkedRecordManager")) {
            // Plugin is one for which we need a specific loader...
            type = NavigatorObjectType.DEPRECATED_MARKED_RECORD_MANAGER;
        } else if (name.equals("nl.ixvodex.fews.system.plugin.rdbmsexport.RdbmsExport")) {
            // Plugin is one for which we need a specific loader...
            type = NavigatorObjectType.RDBMS_EXPORT;
        } else if (name.equals(TimeSeriesStatusSnapshotUpdate.class.getName())) {
            // Plugin is one for which we need a specific loader...
            type = NavigatorObjectType.TIME_SERIES_STATUS_SNAPSHOT_UPDATE;
        } else if (name.equals("nl.ixvodex.fews.system.plugin.compact.DeprecatedCompactCacheFiles")) {
            // Plugin is one for which we need a specific loader...
            type = NavigatorObjectType.DEPRECATED_COMPACT_CACHE_FILES;
        } else {
            // Plugin is one for which no specific loadert exists ...
            log.error("Loading info for " + name + "  not supported  ! ");
            // An unsupported plugin makes the loader invalid but does not throw, so callers must
            // check isValid().
            valid = false;
        }

        // Validation errors can only be read when a config file was resolved, which here means the
        // thresholds file.
        if (configFile != null) {
            loadValidationErrors();
        }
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
        // Each call returns a new empty list; this loader never reports id maps, unit conversions,
        // processes or time series sets.
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<String> getImportUnitConversions() {
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<String> getExportIdMaps() {
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<String> getExportUnitConversions() {
        return new ArrayList<String>(0);
    }

    @Override
    public ArrayList<ModuleProcess> getModuleProcesses() {
        return new ArrayList<ModuleProcess>(0);
    }

    @Override
    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }

    @Override
    public NavigatorObjectType getType() {
        return type;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    /*
    * Private methods
    */

    private void loadValidationErrors() {
        // A null or empty string means the file passed validation; anything else is logged once
        // and clears valid.
        String s = configFile.getValidationError();
        if (s != null && s.length() > 0) {
            log.error(s);
            valid = false;
        }
    }
}
