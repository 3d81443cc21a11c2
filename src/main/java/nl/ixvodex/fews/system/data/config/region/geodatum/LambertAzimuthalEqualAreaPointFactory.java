/*
 * Creates LambertAzimuthalEqualAreaPoint instances for one registered GeoDatum. They all share one
 * LambertAzimuthalEqualArea projection built from the origin and the earth radius. The getters
 * return those construction values and the datum.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointFactory;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import ucar.unidata.geoloc.projection.LambertAzimuthalEqualArea;

public class LambertAzimuthalEqualAreaPointFactory implements GeoPointFactory {
    private final GeoDatum geoDatum;
    private final LambertAzimuthalEqualArea lambertAzimuthalEqualArea;
    private Wgs1984Point origin;
    private final double equatorRadius;


    public LambertAzimuthalEqualAreaPointFactory(final GeoDatum geoDatum, final Wgs1984Point origin, final double equatorRadius) {
        this.origin = origin;
        this.equatorRadius = equatorRadius;
        // The radius is converted from metres to kilometres, so 6371000 becomes 6371.0; the false
        // easting and false northing are both zero.
        lambertAzimuthalEqualArea = new LambertAzimuthalEqualArea(origin.getLatitude(), origin.getLongitude(), 0.0, 0.0, equatorRadius / 1000.0);
        this.geoDatum = geoDatum;
    }



    /**
     * Each point is new, with its own buffers, but all points share the projection built above.
     */
    public EditableGeoPoint create() {
        return new LambertAzimuthalEqualAreaPoint(geoDatum, lambertAzimuthalEqualArea);
    }

    public GeoPoint getOrigin() {
        return origin;
    }

    /**
     * Returns the radius in metres, as it was given before conversion.
     */
    public double getEquatorRadius() {
        return equatorRadius;
    }


    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

}
