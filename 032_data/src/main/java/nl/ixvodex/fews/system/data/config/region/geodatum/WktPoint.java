/*
 * Converts a point between the projection of an arbitrary WKT definition and WGS84 latitude and
 * longitude, using transforms handed in by the creator rather than built here. getGeoDatum
 * registers one GeoDatum and one WktPointFactory per distinct WKT string and caches the datum in a
 * static map, locking on that map. The conversion methods copy the point's fields into scratch
 * arrays, transform one pair and write it back, or store NaN on failure.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.opengis.referencing.operation.MathTransform;

public final class WktPoint extends EditableGeoPoint {
    /**
     * Keyed by the exact WKT text, so strings that differ only in spacing get separate datums.
     */
    private static final Map<String, GeoDatum> GEO_DATUMS = new HashMap<>();

    private final GeoDatum geoDatum;
    private final MathTransform toWgs84Transform;
    private final MathTransform toWktTransform;
    private final double[] srcCoordinates = new double[2];
    private final double[] dstCoordinates = new double[2];

    /*package*/ WktPoint(final GeoDatum geoDatum, final MathTransform toWgs84Transform, final MathTransform toWktTransform) {
        this.geoDatum = geoDatum;
        this.toWgs84Transform = toWgs84Transform;
        this.toWktTransform = toWktTransform;
    }

    protected void calculateLatLong() {
        srcCoordinates[0] = super.x;
        srcCoordinates[1] = super.y;
        try {
            // Index 1 is read as latitude and index 0 as longitude, so toWgs84Transform must
            // produce (longitude, latitude) order.
            toWgs84Transform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            super.latitude = dstCoordinates[1];
            super.longitude = dstCoordinates[0];
        } catch (Interruption e) {
            throw e;
        } catch (Throwable e) {
            super.latitude = Double.NaN;
            super.longitude = Double.NaN;
        }
    }

    protected void calculateXY() {
        srcCoordinates[1] = super.latitude;
        srcCoordinates[0] = super.longitude;
        try {
            toWktTransform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            super.x = dstCoordinates[0];
            super.y = dstCoordinates[1];
        } catch (Interruption e) {
            throw e;
        } catch (Throwable e) {
            super.x = Double.NaN;
            super.y = Double.NaN;
        }
    }

    @Override
    public GeoDatum getType() {
        return geoDatum;
    }

    public static GeoDatum getGeoDatum(final String wkt) {
        synchronized (GEO_DATUMS) {
            GeoDatum res = GEO_DATUMS.get(wkt);
            // A repeated WKT string returns the same GeoDatum instance without registering
            // anything again.
            if (res != null) return res;

            // This runs only on the first sight of a WKT string and registers both the datum and
            // its point factory with GeoDatum.
            res = GeoDatum.registerMetricGeoDatum(null, wkt, true, wkt, null, Integer.MIN_VALUE);
            WktPointFactory factory = new WktPointFactory(res, wkt);
            GeoDatum.registerFactory(res, factory);

            // The key cannot already be present, because the lookup above found nothing and the
            // lock is still held.
            CollectionUtils.putUniqueKey(GEO_DATUMS, wkt, res);
            return res;
        }
    }
}
