/*
 * Converts between metric x/y and latitude/longitude for a Lambert azimuthal equal-area
 * projection. Each point uses a projection that its factory supplies. The static getGeoDatum
 * registers one metric GeoDatum and one factory per origin and earth radius, and returns that same
 * datum for repeated calls. The base class calls calculateLatLong or calculateXY to derive the
 * other coordinate pair.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.ProjectionPointImpl;
import ucar.unidata.geoloc.projection.LambertAzimuthalEqualArea;

public class LambertAzimuthalEqualAreaPoint extends EditableGeoPoint {
    /**
     * Registry keyed by origin and earth radius; it is accessed only inside the synchronized block
     * in getGeoDatum.
     */
    private static Map<CompoundKey<GeoPoint, Double>, GeoDatum> geoDatums = new HashMap<CompoundKey<GeoPoint, Double>, GeoDatum>();
    public final GeoDatum geoDatum;
    /**
     * Despite its name, this field holds the azimuthal equal-area projection supplied by the
     * factory.
     */
    private final LambertAzimuthalEqualArea lambertConformal;
    /**
     * These are per-point scratch buffers, so each conversion overwrites them.
     */
    private final ProjectionPointImpl xyPoint = new ProjectionPointImpl();
    private final LatLonPointImpl latLonPoint = new LatLonPointImpl();

    public LambertAzimuthalEqualAreaPoint(final GeoDatum geoDatum, final LambertAzimuthalEqualArea lambertConformal) {
        this.geoDatum = geoDatum;
        this.lambertConformal = lambertConformal;
    }

    protected void calculateLatLong() {
        // Metres are divided by 1000 for the projection: x = 1500 becomes 1.5.
        xyPoint.setLocation(x / 1000.0, y / 1000.0);
        try {
            lambertConformal.projToLatLon(xyPoint, latLonPoint);
            super.latitude = latLonPoint.getLatitude();
            super.longitude = latLonPoint.getLongitude();
        } catch(Throwable throwable) {
            super.latitude = Double.NaN;
            super.longitude = Double.NaN;
        }
    }

    protected void calculateXY() {
        latLonPoint.set(latitude, longitude);
        try {
            lambertConformal.latLonToProj(latLonPoint, xyPoint);
            // Multiplied by 1000 to return to metres, mirroring the division in calculateLatLong.
            super.x = xyPoint.getX() * 1000.0;
            super.y = xyPoint.getY() * 1000.0;
        } catch(Throwable throwable) {
            super.x = Double.NaN;
            super.y = Double.NaN;
        }
    }

    public GeoDatum getType() {
        return geoDatum;
    }

    /**
     * The radius is given in metres and is passed unchanged to the factory, which converts it.
     */
    public static GeoDatum getGeoDatum(GeoPoint origin, double earthRadius) // In m
    {
        // The projection gets a WGS 1984 copy of the origin, while the cache key uses the origin
        // object as given.
        Wgs1984Point wgsOrigin = new Wgs1984Point(origin.getLatitude(), origin.getLongitude());
        CompoundKey<GeoPoint, Double> key = new CompoundKey<GeoPoint, Double>(origin, earthRadius);
        // Checking and registering under one lock means equal keys always map to a single
        // registered datum.
        synchronized(geoDatums) {
            GeoDatum res = geoDatums.get(key);
            if(res != null) return res;
            res = GeoDatum.registerMetricGeoDatum(null, "LambertAzimuthalEqualArea " + key);
            LambertAzimuthalEqualAreaPointFactory factory = new LambertAzimuthalEqualAreaPointFactory(res, wgsOrigin, earthRadius);
            GeoDatum.registerFactory(res, factory);
            geoDatums.put(key, res);
            return res;
        }
    }

}
