/*
 * Collection of Location with a membership test and lookup by index.
 */
package nl.ixvodex.fews.openapi;

public interface Locations {

    boolean contains(final Location location);

    Location get(final int index);

    int size();

    /**
     * Lookup by id is deprecated here; RegionLocations redeclares it without the annotation.
     */
    @Deprecated
    Location get(final String id);
}
