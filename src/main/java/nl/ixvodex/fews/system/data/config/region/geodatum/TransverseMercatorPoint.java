/*
 * A geo point in a transverse mercator projection whose x and y are in metres, converted through a
 * ucar TransverseMercator that works in kilometres. getGeoDatum registers one GeoDatum per origin
 * and scale and attaches a TransverseMercatorPointFactory to it. That factory then supplies points
 * that share the datum's projection.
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
import ucar.unidata.geoloc.projection.TransverseMercator;

public class TransverseMercatorPoint extends EditableGeoPoint {
    /**
     * Read and written only inside the synchronized block in getGeoDatum.
     */
    private static Map<CompoundKey<GeoPoint, Double>, GeoDatum> geoDatums = new HashMap<>();

    private final GeoDatum geoDatum;
    private final TransverseMercator transverseMercator;

    /**
     * Scratch objects overwritten by each conversion of this point.
     */
    private final ProjectionPointImpl xyPoint = new ProjectionPointImpl();
    private final LatLonPointImpl latLonPoint = new LatLonPointImpl();

    public TransverseMercatorPoint(final GeoDatum geoDatum, final TransverseMercator transverseMercator) {
        this.geoDatum = geoDatum;
        this.transverseMercator = transverseMercator;
    }

    //latitude longitude are in wgs84
    protected void calculateLatLong() {
        //x and y in meter, expects in km
        xyPoint.setLocation(x / 1000, y / 1000);
        // Example: x 150000 and y 20000 metres reach the projection as 150 and 20.
        try {
            transverseMercator.projToLatLon(xyPoint, latLonPoint);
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
            transverseMercator.latLonToProj(latLonPoint, xyPoint);
            //X and Y in meters
            x = xyPoint.getX() * 1000;
            // Converted back from kilometres: 150.0 returns as 150000 metres.
            y = xyPoint.getY() * 1000;
        } catch (final Throwable ignore) {
            x = Double.NaN;
            y = Double.NaN;
        }
    }

    public GeoDatum getType() {
        return geoDatum;
    }

    public static GeoDatum getGeoDatum(final GeoPoint origin, final double scale) {
        final Wgs1984Point wgsOrigin = new Wgs1984Point(origin.getLatitude(), origin.getLongitude());
        // Datums are keyed on the caller's origin and the scale, while the factory receives a WGS
        // 1984 copy of the origin.
        final CompoundKey<GeoPoint, Double> key = new CompoundKey<>(origin, scale);
        synchronized (geoDatums) {
            GeoDatum res = geoDatums.get(key);
            if (res != null) return res;
            // Registered without a factory because the factory needs the datum; it is attached
            // before the lock is released.
            res = GeoDatum.registerMetricGeoDatum(null, "TransverseMercator " + key);
            final TransverseMercatorPointFactory factory = new TransverseMercatorPointFactory(res, wgsOrigin, scale);
            GeoDatum.registerFactory(res, factory);
            geoDatums.put(key, res);
            return res;
        }
    }
}
