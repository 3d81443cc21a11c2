/*
 * Holds the description, id and name of one id map, built either directly or from a castor
 * configuration element, where a missing description becomes an empty string and a missing name
 * falls back to the id. Equality, hashing and the string form use only the id, so two descriptors
 * with the same id but different names or descriptions count as equal.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.IdMapDescriptorComplexType;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;

public final class IdMapDescriptor implements Identifiable {

    public static final IdMapDescriptor NONE = new IdMapDescriptor("none", "none", "none");

    public static IdMapDescriptor createFromCastor(IdMapDescriptorComplexType castor) {
        if (castor == null) throw new NullPointerException("argument castor");
        String description = castor.getDescription();
        if(description==null)description="";
        String id = castor.getId();
        String name = castor.getName();
        if (name == null) {
            name = id;
        }
        return new IdMapDescriptor(description, id, name);
    }

    private final String description;
    private final String id;
    private final String name;

    public IdMapDescriptor(String description, String id, String name) {
        // All three fields must be non-null, so createFromCastor fills in description and name
        // first; a castor element without an id still throws here.
        if (description == null) throw new NullPointerException("argument description");
        if (id == null) throw new NullPointerException("argument id");
        if (name == null) throw new NullPointerException("argument name");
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Because hashCode is the id's hash, different hashes prove different ids, so most
        // mismatches are rejected before the class check and the id comparison.
        if (hashCode() != o.hashCode()) return false;
        if (IdMapDescriptor.class != o.getClass()) return false;
        return equals((IdMapDescriptor) o);
    }

    public boolean equals(IdMapDescriptor o) {
        if (this == o) return true;
        if (o == null) return false;
        return TextUtils.equals(id, o.id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
