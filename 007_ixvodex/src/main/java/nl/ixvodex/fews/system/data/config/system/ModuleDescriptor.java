/*
 * Builds deprecated module descriptors from parsed configuration entries and keeps only the id and
 * class name. During creation, three legacy class names are rewritten to their replacement
 * classes, so getClassName returns the replacement name. NONE stands for no module, with id "none"
 * and an empty class name.
 */
package nl.ixvodex.fews.system.data.config.system;

import nl.ixvodex.fews.castor.ModuleDescriptorComplexType;
import nl.ixvodex.util.Arguments;

@Deprecated
public final class ModuleDescriptor {
    public static final ModuleDescriptor NONE = new ModuleDescriptor();

    private final String id;
    private final String className;

    private ModuleDescriptor() {
        id = "none";
        className = "";
    }

    public static ModuleDescriptor createModuleDescriptor(ModuleDescriptorComplexType moduleDescriptorComplexType) {
        Arguments.require.notNull(moduleDescriptorComplexType);
        String description = moduleDescriptorComplexType.getDescription();
        // A missing description becomes empty so the not-null check in the private constructor
        // passes; only the id or class name can then fail that check.
        if (description == null) {
            description = "";
        }
        String id = moduleDescriptorComplexType.getId();
        String className = moduleDescriptorComplexType.getClassName();

        // Each match swaps in the replacement class name, and a name that matches none passes
        // through unchanged.
        if ("nl.ixvodex.fews.system.plugin.amalgamate.AmalgamateModule".equals(className)) {
            className = "nl.ixvodex.fews.system.plugin.amalgamate.DeprecatedAmalgamateModule";
        }
        if ("nl.ixvodex.fews.system.plugin.purge.MarkedRecordManager".equals(className)) {
            className = "nl.ixvodex.fews.system.plugin.purge.DeprecatedMarkedRecordManager";
        }
        if ("nl.ixvodex.fews.system.plugin.rollingbarrel.RollingBarrelModule".equals(className)) {
            className = "nl.ixvodex.fews.system.plugin.compact.DeprecatedCompactCacheFiles";
        }

        return new ModuleDescriptor(id, className, description);
    }

    private ModuleDescriptor(String id, String className, String description) {
        Arguments.require.notNull(id).notNull(className).notNull(description);
        this.id = id;
        this.className = className;
    }

    @Deprecated
    public String getId() {
        return id;
    }

    @Deprecated
    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        return id;
    }
}
