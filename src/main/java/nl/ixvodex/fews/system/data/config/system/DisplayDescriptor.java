/*
 * Immutable description of a display type, made directly or from an unmarshalled castor object. A
 * missing description becomes an empty string and a missing name falls back to the id. Equality
 * and hash code both use only the id, so two descriptors with the same id but different class
 * names count as equal and share one slot as map keys.
 */
package nl.ixvodex.fews.system.data.config.system;

import nl.ixvodex.fews.castor.DisplayDescriptorComplexType;
import nl.ixvodex.util.TextUtils;

public class DisplayDescriptor {

    private final String id;
    private final String name;
    private final String className;
    private final String description;
    /**
     * Holds the toString text, built on the first call; every field it reads is final, so the
     * cached text never goes out of date.
     */
    private String toString = null;

    public static DisplayDescriptor createFromCastor(DisplayDescriptorComplexType castor) {
        if (castor == null)
            throw new NullPointerException("argument castor");

        String description = castor.getDescription();
        if (description == null) description = "";
        String id = castor.getId();
        String name = castor.getName();
        // Only name and description get defaults here; a null id or class name reaches the
        // constructor and fails there with NullPointerException.
        if (name == null) name = id;
        String className = castor.getClassName();

        return new DisplayDescriptor(id, name, className, description);
    }

    public DisplayDescriptor(String id, String name, String className, String description) {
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
            // Example: name "Map" with id "map" gives "Map (map)"; a name equal to the id gives
            // just "map".
            if (name.equals(id)) toString = id;
            else toString = name + " (" + id + ')';
        }
        return toString;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Cheap early exit before the class check; it agrees with equals because hashCode is the
        // id's hash.
        if (hashCode() != o.hashCode()) return false;
        if (DisplayDescriptor.class != o.getClass()) return false;
        return equals((DisplayDescriptor)o);
    }

    public boolean equals(DisplayDescriptor o) {
        if (this == o) return true;
        if (o == null) return false;
        return TextUtils.equals(id, o.id);
    }

    public int hashCode() {
        return id.hashCode();
    }
}
