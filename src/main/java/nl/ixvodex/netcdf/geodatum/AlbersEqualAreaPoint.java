/*
 * Converts a point between metres on an Albers equal area conic projection and latitude and
 * longitude, and hands out one registered datum per set of projection parameters. Each calculate
 * method fills one coordinate pair from the other through the projection. getGeoDatum registers a
 * metric datum together with a factory for these points.
 */
package nl.ixvodex.netcdf.geodatum;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.ProjectionPointImpl;
import ucar.unidata.geoloc.projection.proj4.AlbersEqualAreaEllipse;

/**
 * Geo point in metres on an Albers equal area conic projection (on an ellipsoid, or a sphere when
 * the equator and pole radius are equal). The library works in kilometres, so x and y are divided
 * or multiplied by 1000.
 */
public class AlbersEqualAreaPoint extends EditableGeoPoint {
    /**
     * Datums already registered, keyed by the parameter string built in getGeoDatum; it is read
     * and written only while synchronized on itself.
     */
    private static final Map<String, GeoDatum> geoDatums = new HashMap<String, GeoDatum>();
    private final GeoDatum geoDatum;
    private final AlbersEqualAreaEllipse projection;
    /**
     * Scratch points reused by every conversion of this point, so no objects are made per call.
     */
    private final ProjectionPointImpl xyPoint = new ProjectionPointImpl();
    private final LatLonPointImpl latLonPoint = new LatLonPointImpl();

    public AlbersEqualAreaPoint(final GeoDatum geoDatum, final AlbersEqualAreaEllipse projection) {
        this.geoDatum = geoDatum;
        this.projection = projection;
    }

    @Override
    protected void calculateLatLong() {
        // Metres to the projection's kilometres: x = 150000 is passed on as 150.0.
        xyPoint.setLocation(x / 1000.0, y / 1000.0);
        try {
            projection.projToLatLon(xyPoint, latLonPoint);
            super.latitude = latLonPoint.getLatitude();
            super.longitude = latLonPoint.getLongitude();
        } catch (Throwable throwable) {
            super.latitude = Double.NaN;
            super.longitude = Double.NaN;
        }
    }

    @Override
    protected void calculateXY() {
        latLonPoint.set(latitude, longitude);
        try {
            projection.latLonToProj(latLonPoint, xyPoint);
            super.x = xyPoint.getX() * 1000.0;
            super.y = xyPoint.getY() * 1000.0;
        } catch (Throwable throwable) {
            // As in calculateLatLong, a failed conversion sets both x and y to NaN.
            super.x = Double.NaN;
            super.y = Double.NaN;
        }
    }

    @Override
    public GeoDatum getType() {
        return geoDatum;
    }

    /**
     * One datum per origin, standard parallels and earth radii; radii in metres.
     */
    public static GeoDatum getGeoDatum(GeoPoint origin, double standardParallel1, double standardParallel2, double equatorRadius, double poleRadius) {
        // The key uses the doubles as Java prints them: origin 52.0, 5.0, parallels 40.0 and 60.0
        // and radii 6378137.0 and 6356752.3 give "52.0 5.0 40.0 60.0 6378137.0 6356752.3", so
        // equal values share a datum, while 0.0 and -0.0 give two.
        String key = origin.getLatitude() + " " + origin.getLongitude() + " " + standardParallel1 + " " + standardParallel2 + " " + equatorRadius + " " + poleRadius;
        // Lookup and registration run under one lock, so concurrent calls with the same values
        // register the datum and its factory only once.
        synchronized (geoDatums) {
            GeoDatum res = geoDatums.get(key);
            if (res != null) return res;
            res = GeoDatum.registerMetricGeoDatum(null, "AlbersEqualArea " + key);
            GeoDatum.registerFactory(res, new AlbersEqualAreaPointFactory(res, origin.getLatitude(), origin.getLongitude(), standardParallel1, standardParallel2, equatorRadius, poleRadius));
            geoDatums.put(key, res);
            return res;
        }
    }
}
