/*
 * Converts between metric x/y and latitude/longitude for a Mercator projection. The static
 * getGeoDatum registers one metric GeoDatum and one MercatorPointFactory per origin longitude and
 * standard parallel, and returns that same datum for repeated calls. The factory supplies the
 * shared Mercator instance to each point.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.ProjectionPointImpl;
import ucar.unidata.geoloc.projection.Mercator;

public class MercatorPoint extends EditableGeoPoint {
    /**
     * Registry keyed only by origin longitude and standard parallel, since no origin latitude is
     * used.
     */
    private static Map<CompoundKey<Double, Double>, GeoDatum> geoDatums = new HashMap<CompoundKey<Double, Double>, GeoDatum>();
    private final GeoDatum geoDatum;
    private final Mercator mercator;
    /**
     * Reused on every conversion by this point.
     */
    private final ProjectionPointImpl xyPoint = new ProjectionPointImpl();
    private final LatLonPointImpl latLonPoint = new LatLonPointImpl();

    public MercatorPoint(final GeoDatum geoDatum, final Mercator mercator) {
        this.geoDatum = geoDatum;
        this.mercator = mercator;
    }

    protected void calculateLatLong() {
        // Metres are divided by 1000 for the projection, so y = -2000 becomes -2.0.
        xyPoint.setLocation(x / 1000.0, y / 1000.0);
        try {
            mercator.projToLatLon(xyPoint, latLonPoint);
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
            mercator.latLonToProj(latLonPoint, xyPoint);
            // Multiplied by 1000 to return to metres.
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

    public static GeoDatum getGeoDatum(double originLongitude, double standardParallelLatitude) {
        CompoundKey<Double, Double> key = new CompoundKey<Double, Double>(originLongitude, standardParallelLatitude);
        // Lookup and registration are done under the map's lock, so a key is registered only once.
        synchronized(geoDatums) {
            GeoDatum res = geoDatums.get(key);
            if(res != null) return res;
            res = GeoDatum.registerMetricGeoDatum(null, "Mercator " + key);
            MercatorPointFactory factory = new MercatorPointFactory(res, originLongitude, standardParallelLatitude);
            GeoDatum.registerFactory(res, factory);
            geoDatums.put(key, res);
            return res;
        }
    }
}
