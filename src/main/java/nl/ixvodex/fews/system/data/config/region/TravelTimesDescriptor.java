/*
 * Holds a travel times entry's id, name and description, built from its config binding by
 * createFromCastor or given directly. createFromCastor turns a missing description into an empty
 * string and a missing name into the id, so the constructor's non-null checks only fail on a
 * missing id. Identity rests on the id alone: equals, hashCode and toString all use only the id.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.TravelTimesDescriptorComplexType;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;

public final class TravelTimesDescriptor implements Identifiable {
    ////////////////////////////////////////////////////////////////////////////

    public static TravelTimesDescriptor createFromCastor(
            final TravelTimesDescriptorComplexType castor) {

        // Only the binding object itself is checked here; a null id passes through and the
        // constructor throws for it.
        if (castor == null)
            throw new NullPointerException("argument castor");

        String description = castor.getDescription();
        if (description == null)
            description = "";

        final String id = castor.getId();

        String name = castor.getName();
        if (name == null)
            name = id;

        return new TravelTimesDescriptor(description, id, name);
    }

    ////////////////////////////////////////////////////////////////////////////

    private final String description;
    private final String id;
    private final String name;

    ////////////////////////////////////////////////////////////////////////////

    public TravelTimesDescriptor(final String description, final String id,
            final String name) {

        if (description == null)
            throw new NullPointerException("argument description");

        if (id == null)
            throw new NullPointerException("argument id");

        if (name == null)
            throw new NullPointerException("argument name");

        this.description = description;
        this.id = id;
        this.name = name;
    }

    ////////////////////////////////////////////////////////////////////////////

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

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;

        if (o == null)
            return false;

        // A cheap hash comparison rejects most unequal objects before the class check; an equal
        // hash still needs the exact class.
        if (hashCode() != o.hashCode())
            return false;

        // Exact class match, so an object of another class with the same id is never equal.
        if (TravelTimesDescriptor.class != o.getClass())
            return false;

        return equals((TravelTimesDescriptor) o);
    }

    /**
     * Compares ids only; name and description are ignored, so two entries with the same id but
     * different names are equal.
     */
    public boolean equals(final TravelTimesDescriptor o) {
        if (this == o)
            return true;

        if (o == null)
            return false;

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
