/*
 * Points in a datum defined by a WKT string, converted with a pair of OpenGIS MathTransform
 * objects: one from x/y toward longitude/latitude and one back. getGeoDatum caches one datum per
 * WKT string and registers a WktPointFactory built from that string.
 */
package nl.ixvodex.fews.util.geodatum;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.opengis.referencing.operation.MathTransform;

public class WktPoint extends EditableGeoPoint {
    private static Map<String, GeoDatum> geoDatums = new HashMap<String, GeoDatum>();

    private final GeoDatum geoDatum;
    private final MathTransform toWgs84Transform;
    private final MathTransform toWktTransform;
    private final double[] srcCoordinates = new double[2];
    private final double[] dstCoordinates = new double[2];

    /**
     * Package-private, so instances are made within this package. The transforms are supplied by
     * the caller, not built here.
     */
    WktPoint(GeoDatum geoDatum, MathTransform toWgs84Transform, MathTransform toWktTransform) {
        this.geoDatum = geoDatum;
        this.toWgs84Transform = toWgs84Transform;
        this.toWktTransform = toWktTransform;
    }

    protected void calculateLatLong() {
        srcCoordinates[0] = super.x;
        srcCoordinates[1] = super.y;
        try {
            // Transforms one point from x, y. The output holds longitude at index 0 and latitude
            // at index 1, hence the crossed assignment.
            toWgs84Transform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            super.latitude = dstCoordinates[1];
            super.longitude = dstCoordinates[0];
        } catch (Throwable e) {
            super.latitude = Double.NaN;
            super.longitude = Double.NaN;
        }
    }

    protected void calculateXY() {
        // Longitude goes at index 0 and latitude at index 1, the same longitude-first order the
        // other transform produces.
        srcCoordinates[1] = super.latitude;
        srcCoordinates[0] = super.longitude;
        try {
            toWktTransform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            super.x = dstCoordinates[0];
            super.y = dstCoordinates[1];
        } catch (Throwable e) {
            super.x = Double.NaN;
            super.y = Double.NaN;
        }
    }

    @Override
    public GeoDatum getType() {
        return geoDatum;
    }

    /**
     * The same WKT text always returns the same datum, and the text also serves as the datum name.
     * The whole check-and-register runs under the lock, so concurrent callers get one datum per
     * string.
     */
    public static GeoDatum getGeoDatum(String wkt) {
        synchronized (geoDatums) {
            GeoDatum res = geoDatums.get(wkt);
            if (res != null) return res;
            res = GeoDatum.registerMetricGeoDatum(null, wkt);
            WktPointFactory factory = new WktPointFactory(res, wkt);
            GeoDatum.registerFactory(res, factory);
            geoDatums.put(wkt, res);
            return res;
        }
    }
}
