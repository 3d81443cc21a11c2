/*
 * Read-only location with an id, description, short and full names, and a GeoPoint position.
 */
package nl.ixvodex.fews.openapi;

import nl.ixvodex.util.geodatum.GeoPoint;

public interface Location {

    String getId();

    String getDescription();

    String getShortName();

    String getName();

    GeoPoint getGeoPoint();
}
