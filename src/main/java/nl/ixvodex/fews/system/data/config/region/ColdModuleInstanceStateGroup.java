/*
 * Describes a cold state group by id, name and description, built either directly or from its
 * parsed configuration. The factory fills a missing description with an empty string and a missing
 * name with the id. The constructor rejects null values and a blank id, so it accepts any castor
 * with a non-blank id. Equality and hash depend on the id alone.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType;
import nl.ixvodex.util.TextUtils;

public final class ColdModuleInstanceStateGroup {

    private final String id;
    private final String name;
    private final String description;

    public static ColdModuleInstanceStateGroup createModuleInstanceStateGroupDescriptor(ColdModuleInstanceStateGroupComplexType castor) {
        if (castor == null) throw new NullPointerException("argument castor");

        String description = castor.getDescription();
        if (description == null) description = "";

        String id = castor.getId();
        String name = castor.getName();
        if (name == null) name = id;

        // The constructor takes the description first, then the id and the name.
        return new ColdModuleInstanceStateGroup(description, id, name);

    }

    public ColdModuleInstanceStateGroup(String description, String id, String name) {
        if (description == null) throw new IllegalArgumentException("description == null");
        if (id == null) throw new IllegalArgumentException("id == null");
        if (id.trim().length() == 0) throw new IllegalArgumentException("id.trim().length() == 0");
        if (name == null) throw new IllegalArgumentException("name == null");

        this.description = description;
        this.id = id;
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (ColdModuleInstanceStateGroup.class != o.getClass()) return false;
        return equals((ColdModuleInstanceStateGroup) o);
    }

    public boolean equals(ColdModuleInstanceStateGroup o) {
        if (this == o) return true;
        if (o == null) return false;
        return TextUtils.equals(this.id, o.id);
    }

    public int hashCode() {
        return this.id.hashCode();
    }

    public String toString() {
        // Only the id is shown when the name equals it; otherwise, e.g., name Group and id g1 give
        // Group(g1).
        return id.equals(name) ? id : (name + '(' + id + ')');
    }
}
