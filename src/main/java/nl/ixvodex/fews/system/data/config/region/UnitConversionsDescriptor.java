/*
 * Wraps the id of one unit conversions entry as a value object. createFromCastor reads the id from
 * the bound complex type, and the constructor rejects a null id, so equals, hashCode and toString
 * all rest on one non-null string.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;

/**
 * Describes one unit conversions file; identity is the id.
 */
public final class UnitConversionsDescriptor implements Identifiable {

    /**
     * A null castor or a missing id makes it throw.
     */
    public static UnitConversionsDescriptor createFromCastor(UnitConversionsDescriptorComplexType castor) {
        if (castor == null) throw new NullPointerException("argument castor");
        return new UnitConversionsDescriptor(castor.getId());
    }

    private final String id;

    public UnitConversionsDescriptor(String id) {
        if (id == null) throw new NullPointerException("argument id");
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is used rather than instanceof, so only another
        // UnitConversionsDescriptor can be equal.
        if (o == null || UnitConversionsDescriptor.class != o.getClass()) return false;
        return TextUtils.equals(id, ((UnitConversionsDescriptor) o).id);
    }

    @Override
    public int hashCode() {
        // This is consistent with equals because the constructor guarantees id is non-null.
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
