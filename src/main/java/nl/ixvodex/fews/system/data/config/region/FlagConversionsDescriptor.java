/*
 * Immutable descriptor of one flag conversion, read from Castor configuration with defaults filled
 * in; its identity is its id alone, which equals, hashCode and toString all use.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;

public final class FlagConversionsDescriptor implements Identifiable {

    private final String description;
    private final String id;
    private final String name;

    /**
     * A missing description becomes an empty string and a missing name falls back to the id; a
     * missing id still reaches the constructor and fails there.
     */
    public static FlagConversionsDescriptor createFromCastor(final FlagConversionsDescriptorComplexType castor) {
        if (castor == null) throw new NullPointerException("argument castor");
        String description = castor.getDescription();
        if (description == null) description = "";
        final String id = castor.getId();
        String name = castor.getName();
        if (name == null) name = id;
        return new FlagConversionsDescriptor(description, id, name);
    }

    public FlagConversionsDescriptor(final String description, final String id, final String name) {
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

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // The hash is the id's own, so this cheap check rejects most different ids before the
        // exact-class check keeps other types unequal.
        if (hashCode() != o.hashCode()) return false;
        if (FlagConversionsDescriptor.class != o.getClass()) return false;
        return equals((FlagConversionsDescriptor) o);
    }

    public boolean equals(final FlagConversionsDescriptor o) {
        if (this == o) return true;
        if (o == null) return false;
        // Description and name are ignored, so two descriptors with the same id but different
        // names are equal.
        return TextUtils.equals(id, o.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
