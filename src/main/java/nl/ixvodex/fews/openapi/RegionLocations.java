/*
 * Region location collection that redeclares lookup by id without the deprecation on Locations.
 */
package nl.ixvodex.fews.openapi;

public interface RegionLocations extends Locations {
    @Override
    Location get(String id);
}
