/*
 * Immutable description of a module: id, display name, implementation class name and description.
 * Instances come from the public constructor, from createModuleDescriptor, or from the shared NONE
 * placeholder. createModuleDescriptor fills in a missing name and description and maps one class
 * name to another. The class defines no equals or hashCode, so comparison is by reference.
 */
package nl.ixvodex.fews.system.data.config.system;

import nl.ixvodex.fews.castor.ModuleDescriptorComplexType;

public class ModuleDescriptor {

    /**
     * Placeholder with id, name and description "none" and an empty class name, built through the
     * private constructor, which has no null checks.
     */
    public static final ModuleDescriptor NONE;

    static {
        NONE = new ModuleDescriptor();
    }

    private final String id;
    private final String name;
    private final String className;
    private final String description;
    /**
     * Holds the toString text, built on the first call from final fields.
     */
    private String toString = null;

    private ModuleDescriptor() {
        this.id = "none";
        this.name = "none";
        this.className = "";
        this.description = "none";
    }

    public static ModuleDescriptor createModuleDescriptor(ModuleDescriptorComplexType castor) {
        if (castor == null)
            throw new NullPointerException("argument castor");

        String description = castor.getDescription();
        if (description == null) description = "";
        String id = castor.getId();
        String name = castor.getName();
        // A missing id or class name gets no default; it fails in the public constructor with
        // NullPointerException.
        if (name == null) name = id;
        String className = castor.getClassName();
        
        // reroute deprecated amalgamate module to deprecated implementation
        if ("nl.ixvodex.fews.system.plugin.amalgamate.AmalgamateModule".equals(className))
            className = "nl.ixvodex.fews.system.plugin.amalgamate.DeprecatedAmalgamateModule";

        return new ModuleDescriptor(id, name, className, description);
    }

    public ModuleDescriptor(String id, String name, String className, String description) {
        if (id == null)
            throw new NullPointerException("argument id");
        if (name == null)
            throw new NullPointerException("argument name");
        if (className == null)
            throw new NullPointerException("argument className");
        if (description == null)
            throw new NullPointerException("argument description");

        this.id = id;
        this.name = name;
        this.className = className;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        if (toString == null) {
            // Example: name "Import" with id "imp" gives "Import (imp)"; NONE gives "none".
            if (name.equals(id)) toString = id;
            else toString = name + " (" + id + ')';
        }
        return toString;
    }
}
