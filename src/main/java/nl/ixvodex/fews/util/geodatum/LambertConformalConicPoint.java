/*
 * Points in Lambert conformal conic projections, with one datum per combination of origin and two
 * standard parallels. getGeoDatum creates and caches that datum and registers a
 * LambertConformalConicPointFactory for it. The factory gives each point the datum and a shared
 * ucar LambertConformal projection. Conversions delegate to that projection and scale by 1000
 * between this class's x/y and the projection's kilometre units.
 */
package nl.ixvodex.fews.util.geodatum;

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
     * Cache keyed on the origin and both parallels, guarded by synchronizing on the map itself.
     * Lookups depend on TripleKey equality.
     */
    private static Map<TripleKey<GeoPoint, Double, Double>, GeoDatum> geoDatums = new HashMap<TripleKey<GeoPoint, Double, Double>, GeoDatum>();

    public final GeoDatum geoDatum;
    private final LambertConformal lambertConformal;
    /**
     * Per-instance scratch objects reused on every conversion, so a single point must not be
     * converted from two threads at once.
     */
    private final ProjectionPointImpl xyPoint = new ProjectionPointImpl();
    private final LatLonPointImpl latLonPoint = new LatLonPointImpl();

    public LambertConformalConicPoint(GeoDatum geoDatum, LambertConformal lambertConformal) {
        this.geoDatum = geoDatum;
        this.lambertConformal = lambertConformal;
    }

    protected void calculateLatLong() {
        // Divides by 1000 going into the projection and multiplies by 1000 coming out. For
        // example, x = 25000 is passed as 25.
        xyPoint.setLocation(x / 1000, y / 1000);
        try {
            lambertConformal.projToLatLon(xyPoint, latLonPoint);
            super.latitude = latLonPoint.getLatitude();
            super.longitude = latLonPoint.getLongitude();
        } catch (Throwable e) {
            super.latitude = Double.NaN;
            super.longitude = Double.NaN;
        }
    }

    protected void calculateXY() {
        latLonPoint.set(latitude, longitude);
        try {
            lambertConformal.latLonToProj(latLonPoint, xyPoint);
            super.x = xyPoint.getX() * 1000;
            super.y = xyPoint.getY() * 1000;
        } catch (Throwable e) {
            super.x = Double.NaN;
            super.y = Double.NaN;
        }
    }

    @Override
    public GeoDatum getType() {
        return geoDatum;
    }

    public static GeoDatum getGeoDatum(GeoPoint origin, double firstStandardParallelLatitude, double secondStandardParallelLatitude) {
        // The projection is built from a WGS 1984 copy of the origin's latitude and longitude,
        // while the cache key keeps the origin object as passed.
        final Wgs1984Point wgsOrigin = new Wgs1984Point(origin.getLatitude(), origin.getLongitude());
        final TripleKey<GeoPoint, Double, Double> key = new TripleKey<GeoPoint, Double, Double>(origin, firstStandardParallelLatitude, secondStandardParallelLatitude);
        synchronized (geoDatums) {
            GeoDatum res = geoDatums.get(key);
            if (res != null) return res;
            // Registered without a factory because the factory needs this datum. The factory is
            // attached immediately, still inside the lock, before the datum is cached.
            res = GeoDatum.registerMetricGeoDatum(null, "LambertConformalConic " + key);
            LambertConformalConicPointFactory factory = new LambertConformalConicPointFactory(res, wgsOrigin, firstStandardParallelLatitude, secondStandardParallelLatitude);
            GeoDatum.registerFactory(res, factory);
            geoDatums.put(key, res);
            return res;
        }
    }
}
