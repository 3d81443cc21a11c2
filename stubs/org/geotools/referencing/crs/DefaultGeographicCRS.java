// Stand-in for org.geotools.referencing.crs.DefaultGeographicCRS (GeoTools, not served by Maven
// Central): WGS84, longitude and latitude in degrees, longitude first.
package org.geotools.referencing.crs;

public class DefaultGeographicCRS extends AbstractCRS {

    public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS("WGS84", 6378137.0, 298.257223563);

    private DefaultGeographicCRS(String name, double a, double inverseFlattening) {
        super(name, a, inverseFlattening);
    }
}
