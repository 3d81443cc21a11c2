/*
 * Works out what the workflow navigator shows for a plugin-based workflow activity. load compares
 * the plugin class with five known plugin classes and records the matching navigator type. For the
 * threshold event crossing module only, it also takes the thresholds value-sets file from the
 * active region config and checks that file for validation errors. Call load before reading
 * getType, getConfigFile or isValid. Every list getter returns a new empty list whatever plugin
 * was loaded.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.exportstatuschecker.ExportStatusChecker;
import nl.ixvodex.fews.system.plugin.importstatuschecker.ImportStatusChecker;
import nl.ixvodex.fews.system.plugin.revalidation.RevalidationModule;
import nl.ixvodex.fews.system.plugin.threshold.ThresholdEventCrossingModule;
import nl.ixvodex.fews.system.plugin.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUpdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DefaultConfigLoader implements ConfigLoader {

    private static final Logger log = LogManager.getLogger();

    /**
     * Region config files that are currently active; load looks up only the thresholds value-sets
     * entry.
     */
    private final ConfigFileSelection<Type.Regions> activeRegionConfigFiles;

    /**
     * Starts true, and the shown code only ever sets it to false: for an unsupported plugin class,
     * for a non-empty validation error, or through invalidate.
     */
    private boolean valid = true;
    /**
     * Stays UNKNOWN until load matches a supported class, and does not change when the class is
     * unsupported.
     */
    private NavigatorObjectType type = NavigatorObjectType.UNKNOWN;
    private ConfigFile configFile = null;

    /**
     * Package-private constructor; a null selection is rejected at once, so load never has to
     * check for it.
     */
    DefaultConfigLoader(final ConfigFileSelection<Type.Regions> activeRegionConfigFiles) {
        if (activeRegionConfigFiles == null) throw new IllegalArgumentException("regionConfig == null");
        this.activeRegionConfigFiles = activeRegionConfigFiles;
    }

    @Override
    public void load(final Class<? extends WorkflowPlugin> clazz) {
        // Classes are compared by fully qualified name, so only the exact classes match. A
        // subclass of one of them has its own name and goes to the unsupported branch.
        if (clazz == null) throw new IllegalArgumentException("clz == null");
        final String name = clazz.getName();
        if (name.equals(ThresholdEventCrossingModule.class.getName())) {
            type = NavigatorObjectType.THRESHOLD_EVENT_CROSSING;
            configFile = activeRegionConfigFiles.get(RegionConfigType.THRESHOLDS_VALUE_SETS);
        } else if (name.equals(ImportStatusChecker.class.getName())) {
            type = NavigatorObjectType.IMPORT_STATUS_CHECKER;
        } else if (name.equals(ExportStatusChecker.class.getName())) {
            type = NavigatorObjectType.EXPORT_STATUS_CHECKER;
        } else if (name.equals(TimeSeriesStatusSnapshotUpdate.class.getName())) {
            type = NavigatorObjectType.TIME_SERIES_STATUS_SNAPSHOT_UPDATE;
        } else if (name.equals(RevalidationModule.class.getName())) {
            type = NavigatorObjectType.REVALIDATION;
        } else {
            // An unsupported plugin is logged and marked invalid instead of throwing an exception.
            log.error("Loading info for {} not supported", name);
            valid = false;
        }
        // Only the threshold branch assigns a config file. The validation check runs only when a
        // file is set, and a null from the selection skips it.
        if (configFile != null)
            loadValidationErrors();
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
        // Each call returns a new list with capacity zero, so a caller that adds to it changes
        // nothing shared.
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<String> getImportUnitConversions() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<String> getExportIdMaps() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<String> getExportUnitConversions() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<ModuleProcess> getModuleProcesses() {
        return new ArrayList<>(0);
    }

    @Override
    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        return new ArrayList<>(0);
    }

    @Override
    public NavigatorObjectType getType() {
        return type;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    /**
     * A null or empty validation error means the file passed. Any other text is logged as an error
     * and marks the loader invalid.
     */
    private void loadValidationErrors() {
        final String validationError = configFile.getValidationError();
        if (validationError != null && !validationError.isEmpty()) {
            log.error(validationError);
            valid = false;
        }
    }
}
