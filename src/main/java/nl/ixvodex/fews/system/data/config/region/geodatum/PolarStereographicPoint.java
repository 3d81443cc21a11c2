/*
 * A geo point whose x and y lie in a polar stereographic projection, converted to and from
 * latitude and longitude through a ucar ProjectionImpl held by the point. getGeoDatum hands out
 * one registered GeoDatum per distinct origin, scale parameter and pair of radii. It registers a
 * PolarStereographicPointFactory for each new datum, so that points of that datum are created with
 * the matching projection.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.ProjectionPointImpl;

public class PolarStereographicPoint extends EditableGeoPoint {
    /**
     * Read and written only inside the synchronized block in getGeoDatum.
     */
    private static Map<QuadKey<GeoPoint, Double, Double, Double>, GeoDatum> geoDatums = new HashMap<>();

    public final GeoDatum geoDatum;
    private final ProjectionImpl stereographic;

    /**
     * Scratch objects reused by every conversion of this point to avoid an allocation per call;
     * each call overwrites them.
     */
    private final ProjectionPointImpl xyPoint = new ProjectionPointImpl();
    private final LatLonPointImpl latLonPoint = new LatLonPointImpl();

    public PolarStereographicPoint(final GeoDatum geoDatum, final ProjectionImpl stereographic) {
        this.geoDatum = geoDatum;
        this.stereographic = stereographic;
    }

    protected void calculateLatLong() {
        xyPoint.setLocation(x, y);
        try {
            stereographic.projToLatLon(xyPoint, latLonPoint);
            this.latitude = latLonPoint.getLatitude();
            this.longitude = latLonPoint.getLongitude();
        } catch (final Throwable ignore) {
            latitude = Double.NaN;
            longitude = Double.NaN;
        }
    }

    protected void calculateXY() {
        latLonPoint.set(latitude, longitude);
        try {
            stereographic.latLonToProj(latLonPoint, xyPoint);
            x = xyPoint.getX();
            y = xyPoint.getY();
        } catch (final Throwable ignore) {
            x = Double.NaN;
            y = Double.NaN;
        }
    }

    public GeoDatum getType() {
        return geoDatum;
    }

    public static GeoDatum getGeoDatum(final GeoPoint origin,
                                       final double trueScalingLat,
                                       final double scale,
                                       final double equatorRadius,
                                       final double poleRadius) {
        final Wgs1984Point wgsOrigin = new Wgs1984Point(origin.getLatitude(), origin.getLongitude());
        // The key holds scale when it is given and the true scaling latitude only when scale is
        // NaN. Example: scale 0.97 with trueScalingLat 60 and scale 0.97 with trueScalingLat 70
        // give the same key and so share one datum.
        double scalingLatOrScale = Double.isNaN(scale) ? trueScalingLat : scale;
        final QuadKey<GeoPoint, Double, Double, Double> key = new QuadKey<>(origin, scalingLatOrScale, equatorRadius, poleRadius);
        synchronized (geoDatums) {
            GeoDatum res = geoDatums.get(key);
            if (res != null) return res;
            // The datum is registered without a factory first because the factory needs the datum;
            // registerFactory attaches it right after, still inside the lock.
            res = GeoDatum.registerMetricGeoDatum(null, "Polar stereographic " + key);
            // The factory gets the origin copied into a Wgs1984Point, while the key keeps the
            // caller's origin object.
            final PolarStereographicPointFactory factory = new PolarStereographicPointFactory(res, wgsOrigin, trueScalingLat, scale, equatorRadius, poleRadius);
            GeoDatum.registerFactory(res, factory);
            geoDatums.put(key, res);
            return res;
        }
    }
}
