/*
 * Immutable id, name and description of a correlation event set, built directly or from its castor
 * type. Identity is the id alone: equals, hashCode and toString all use it, so two descriptors
 * with the same id but different names are equal.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorComplexType;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;

public final class CorrelationEventsSetsDescriptor implements Identifiable {
    private final String description;
    private final String id;
    private final String name;

    /**
     * A missing description becomes "" and a missing name falls back to the id; a missing id makes
     * the constructor throw NullPointerException.
     */
    public static CorrelationEventsSetsDescriptor createFromCastor(CorrelationEventSetsDescriptorComplexType castor) {
        if (castor == null) throw new NullPointerException("argument castor");

        String description = castor.getDescription();
        if (description == null) description = "";

        String id = castor.getId();

        String name = castor.getName();
        if (name == null) name = id;

        return new CorrelationEventsSetsDescriptor(description, id, name);
    }


    public CorrelationEventsSetsDescriptor(String description, String id, String name) {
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

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // A cheap early exit: equal ids give equal hashes, so this never rejects a true match. The
        // exact-class test that follows excludes subclasses and other types.
        if (hashCode() != o.hashCode()) return false;

        if (CorrelationEventsSetsDescriptor.class != o.getClass()) return false;

        return this.equals((CorrelationEventsSetsDescriptor) o);
    }

    /**
     * Compares only the ids; name and description are ignored.
     */
    public boolean equals(CorrelationEventsSetsDescriptor o) {
        if (this == o) return true;
        if (o == null) return false;

        return TextUtils.equals(this.id, o.id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
