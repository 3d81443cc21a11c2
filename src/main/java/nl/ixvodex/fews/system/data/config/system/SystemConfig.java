/*
 * Builds the system configuration from a selection of config files keyed by SystemConfigType:
 * module descriptors, display descriptors, display instance descriptors and archives. Each
 * descriptor set is read from its file when the selection holds one and is otherwise created
 * empty, so the three descriptor getters never return null. Display instances are built after
 * display descriptors because they are given them.
 */
package nl.ixvodex.fews.system.data.config.system;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;

public class SystemConfig {

    /**
     * Shared empty configuration built by the private constructor: empty descriptor sets and
     * Archives.NONE.
     */
    public static final SystemConfig NULL;

    static {
        NULL = new SystemConfig();
    }

    private ModuleDescriptors moduleDescriptors;
    private DisplayDescriptors displayDescriptors;
    private DisplayInstanceDescriptors displayInstanceDescriptors;
    /**
     * Set here because the private constructor leaves it alone; the public constructor replaces
     * it.
     */
    private Archives archives = Archives.NONE;

    private SystemConfig() {
        moduleDescriptors = new ModuleDescriptors();
        displayDescriptors = new DisplayDescriptors();
        displayInstanceDescriptors = new DisplayInstanceDescriptors();
    }

    public SystemConfig(ConfigFileSelection<SystemConfigType> configFiles)
        throws DataStoreException {
        // Only the selection itself must be present; any of its files may be missing.
        if (configFiles == null)
            throw new NullPointerException("argument configFiles");

        ConfigFile modulesConfigFile = configFiles.get(SystemConfigType.MODULES);
        if (modulesConfigFile == null)
            moduleDescriptors = new ModuleDescriptors();
        else
            moduleDescriptors = new ModuleDescriptors(modulesConfigFile);

        ConfigFile displaysConfigFile = configFiles.get(SystemConfigType.DISPLAY_DESCRIPTORS);
        if (displaysConfigFile == null)
            displayDescriptors = new DisplayDescriptors();
        else
            displayDescriptors = new DisplayDescriptors(displaysConfigFile);
        // Display instances resolve against the displayDescriptors built just above, so that block
        // has to run first.
        ConfigFile displayInstancesConfigFile = configFiles.get(SystemConfigType.DISPLAY_INSTANCE_DESCRIPTORS);
        if (displayInstancesConfigFile == null)
            displayInstanceDescriptors = new DisplayInstanceDescriptors();
        else
            displayInstanceDescriptors = new DisplayInstanceDescriptors(displayInstancesConfigFile,
                displayDescriptors);
        // (used by config): the archives, NONE without an Archives file.
        @SuppressWarnings("unchecked")
        ConfigFileSelection<nl.ixvodex.fews.system.data.config.Type.Systems> systemsConfigFiles = (ConfigFileSelection) configFiles;
        // The same selection object, cast without a check to the type Archives.create expects.
        archives = Archives.create(systemsConfigFiles);
    }

    public ModuleDescriptors getModuleDescriptors() {
        return moduleDescriptors;
    }

    public DisplayDescriptors getDisplayDescriptors() {
        return displayDescriptors;
    }

    public DisplayInstanceDescriptors getDisplayInstanceDescriptors() {
        return displayInstanceDescriptors;
    }

    public Archives getArchives() {
        return archives;
    }
}
