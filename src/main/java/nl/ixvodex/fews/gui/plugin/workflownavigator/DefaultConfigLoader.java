/*
 * Resolves how the workflow navigator describes a module instance whose module class is neither
 * handled elsewhere nor backed by its own parser: load matches the module's class name against a
 * fixed set of system plugin classes and records a navigator type for it. Only the threshold event
 * crossing case also picks up a region config file from the active selection, and only then is
 * that file's validation error checked. Every list getter returns a fresh empty list, so these
 * modules show no id maps, unit conversions, processes or time series sets. load must be called
 * before getType, getConfigFile or isValid give meaningful answers.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.plugin.purge.MarkedRecordManager;
import nl.ixvodex.fews.system.plugin.rdbmsexport.RdbmsExport;
import nl.ixvodex.fews.system.plugin.repair.RepairAndDefragLocalDataStore;
import nl.ixvodex.fews.system.plugin.rollingbarrel.RollingBarrelModule;
import nl.ixvodex.fews.system.plugin.threshold.ThresholdEventCrossingModule;

import org.apache.log4j.Logger;

public class DefaultConfigLoader implements ConfigLoader {
    private static final Logger log = Logger.getLogger(DefaultConfigLoader.class);
    /**
     * Active region config files, looked up by region config type; the constructor refuses null,
     * so load can use it without a check.
     */
    private final ConfigFileSelection<RegionConfigType> activeRegionConfigFiles;
    /**
     * Starts true and is only ever set to false, by an unsupported class in load, a non-empty
     * validation error or invalidate.
     */
    private boolean valid = true;
    /**
     * Stays UNKNOWN when load meets a class name it does not recognise.
     */
    private NavigatorObjectType type = NavigatorObjectType.UNKNOWN;
    /**
     * Left null for every supported module except the threshold event crossing module.
     */
    private ConfigFile configFile = null;


    public DefaultConfigLoader(ConfigFileSelection<RegionConfigType> activeRegionConfigFiles) {
        if ( activeRegionConfigFiles == null )
            throw new IllegalArgumentException("regionConfig == null");

        this.activeRegionConfigFiles = activeRegionConfigFiles;
    }

    public void load(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if ( moduleInstanceDescriptor == null )
            throw new IllegalArgumentException("moduleInstanceDescriptor == null");

        // The comparison is by exact fully qualified class name, so a subclass of one of the
        // listed modules is treated as unsupported.
        String className = moduleInstanceDescriptor.getModuleDescriptor().getClassName();

        if ( className.equals(ThresholdEventCrossingModule.class.getName()) ) {
            type = NavigatorObjectType.THRESHOLD_EVENT_CROSSING;
            // Can still be null if the selection holds no thresholds value sets file, in which
            // case the validation step below is skipped.
            configFile = activeRegionConfigFiles.get(RegionConfigType.THRESHOLDS_VALUE_SETS);
        }
        else
        if ( className.equals(RollingBarrelModule.class.getName()) ) {
            // Rolling barrel, marked record manager, repair and defrag, and RDBMS export modules
            // get a type but no config file, so nothing further is validated for them.
            type = NavigatorObjectType.ROLLING_BARREL;
        }
        else
        if ( className.equals(MarkedRecordManager.class.getName()) ) {
            type = NavigatorObjectType.MARKED_RECORD_MANAGER;
        }
        else
        if ( className.equals(RepairAndDefragLocalDataStore.class.getName()) ) {
            type = NavigatorObjectType.REPAIR_AND_DEFRAG_LOCALDATASTORE; 
        }
        else
        if ( className.equals(RdbmsExport.class.getName()) ) {
            type = NavigatorObjectType.RDBMS_EXPORT; 
        }
        else {
            // An unknown module is logged and marked invalid; type keeps whatever value it had
            // before.
            log.error("Loading info for " + className + "  not supported  ! ");
            valid = false;
        }

        // Runs only when a config file was actually found, because loadValidationErrors
        // dereferences it.
        if ( configFile != null )
            loadValidationErrors();
    }


    public void invalidate() {
        valid = false;
    }


    public ConfigFile getConfigFile() {
        return configFile;
    }


    /**
     * This and the following list getters return a new empty list on each call, so a caller may
     * modify the result without affecting this loader.
     */
    public ArrayList<String> getImportIdMaps() {
        return new ArrayList<String>(0);
    }


    public ArrayList<String> getImportUnitConversions() {
        return new ArrayList<String>(0);
    }


    public ArrayList<String> getExportIdMaps() {
        return new ArrayList<String>(0);
    }


    public ArrayList<String> getExportUnitConversions() {
        return new ArrayList<String>(0);
    }


    public ArrayList<ModuleProcess> getModuleProcesses() {
        return new ArrayList<ModuleProcess>(0);
    }


    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }


    public NavigatorObjectType getType() {
        return type;
    }


    public boolean isValid() {
        return valid;
    }


    /**
     * Treats only a non-null, non-empty validation error as a failure; an empty string counts as
     * valid.
     */
    private void loadValidationErrors() {
        String validationError = configFile.getValidationError();
        if ( validationError != null && validationError.length() > 0 ) {
            log.error(validationError);
            valid = false;
        }
    }

}
