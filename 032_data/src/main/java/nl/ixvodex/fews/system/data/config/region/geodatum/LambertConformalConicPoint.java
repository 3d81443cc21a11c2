/*
 * Converts between metric x/y and latitude/longitude for a Lambert conformal conic projection.
 * Each point uses a LambertConformal instance that its factory supplies. The static getGeoDatum
 * registers one metric GeoDatum and one factory per origin and pair of standard parallels, and
 * returns that same datum for repeated calls. The base class calls calculateLatLong or calculateXY
 * to fill in the other coordinate pair.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.ProjectionPointImpl;
import ucar.unidata.geoloc.projection.LambertConformal;

public class LambertConformalConicPoint extends EditableGeoPoint {
    /**
     * Static registry shared by all points; it is guarded by synchronizing on the map itself in
     * getGeoDatum.
     */
    private static Map<TripleKey<GeoPoint, Double, Double>, GeoDatum> geoDatums = new HashMap<TripleKey<GeoPoint, Double, Double>, GeoDatum>();
    private final GeoDatum geoDatum;
    private final LambertConformal lambertConformal;
    /**
     * Scratch objects reused on every conversion, so one point instance must not be converted from
     * two threads at once.
     */
    private final ProjectionPointImpl xyPoint = new ProjectionPointImpl();
    private final LatLonPointImpl latLonPoint = new LatLonPointImpl();

    public LambertConformalConicPoint(final GeoDatum geoDatum, final LambertConformal lambertConformal) {
        this.geoDatum = geoDatum;
        this.lambertConformal = lambertConformal;
    }

    protected void calculateLatLong() {
        // x and y are in metres under the metric datum and are divided by 1000 for the projection,
        // so x = 25000 becomes 25.0.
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
            // Scaled back from projection units to metres by multiplying by 1000, the reverse of
            // calculateLatLong.
            super.x = xyPoint.x * 1000.0;
            super.y = xyPoint.y * 1000.0;
        } catch(Throwable throwable) {
            super.x = Double.NaN;
            super.y = Double.NaN;
        }
    }

    public GeoDatum getType() {
        return geoDatum;
    }

    public static GeoDatum getGeoDatum(GeoPoint origin, double firstStandardParallelLatitude,
                                       double secondStandardParallelLatitude)
    {
        // The projection is built from a WGS 1984 copy of the origin's latitude and longitude,
        // while the cache key keeps the caller's origin object.
        Wgs1984Point wgsOrigin = new Wgs1984Point(origin.getLatitude(), origin.getLongitude());
        TripleKey<GeoPoint, Double, Double> key = new TripleKey<GeoPoint, Double, Double>(origin,
            firstStandardParallelLatitude, secondStandardParallelLatitude);
        // Lookup and registration happen under one lock, so concurrent first calls with equal keys
        // register only one datum and factory.
        synchronized(geoDatums) {
            GeoDatum res = geoDatums.get(key);
            if(res != null) return res;
            // The datum name includes the key's text, so every parameter combination gets its own
            // name.
            res = GeoDatum.registerMetricGeoDatum(null, "LambertConformalConic " + key);
            LambertConformalConicPointFactory factory = new LambertConformalConicPointFactory(res,
                wgsOrigin, firstStandardParallelLatitude, secondStandardParallelLatitude);
            GeoDatum.registerFactory(res, factory);
            geoDatums.put(key, res);
            return res;
        }
    }

}
