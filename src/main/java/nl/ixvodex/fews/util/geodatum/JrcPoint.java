/*
 * Converts between metric x/y and latitude/longitude for the datum registered as "JRC", using the
 * spherical orthographic projection centred on 48°N 9°E. The two protected methods override
 * EditableGeoPoint's hooks that derive one coordinate pair from the other. Both methods work in
 * radians internally and store degrees. The datum is registered during class initialization, with
 * a factory that makes empty JrcPoint instances.
 */
package nl.ixvodex.fews.util.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

public class JrcPoint extends EditableGeoPoint {
    /**
     * This field is initialized before the constants below, so getFactory runs while they are
     * still unset. It only builds an anonymous factory and reads none of them.
     */
    public static final GeoDatum GEO_DATUM = GeoDatum.registerMetricGeoDatum(getFactory(), "JRC");

    private static final double PID180 = Math.PI / 180.0;
    private static final double CENTER_LAT = 48.0;
    private static final double CENTER_LAT_RAD = CENTER_LAT * PID180;
    private static final double COS_CENTER_LAT = Math.cos(CENTER_LAT_RAD);
    private static final double CENTER_LONG = 9.0;
    private static final double CENTER_LONG_RAD = CENTER_LONG * PID180;

    private static final double SIN_CENTER_LAT = Math.sin(CENTER_LAT_RAD);

    /**
     * Sphere radius in metres. x and y are divided by it to get unit-sphere distances.
     */
    private static final double USER_DEFINED_SPHEROID = 6378388.0;

    public JrcPoint() {
    }

    public JrcPoint(final double x, final double y, final double height) {
        setXYZ(x, y, height);
    }

    protected void calculateLatLong() {
        // At the centre rho is zero, and yy * sinc / rho below would be 0/0, which is NaN. The
        // centre is therefore returned directly.
        if (x == 0 && y == 0) {
            latitude = CENTER_LAT;
            longitude = CENTER_LONG;
            return;
        }
        final double xx = x / USER_DEFINED_SPHEROID;
        final double yy = y / USER_DEFINED_SPHEROID;
        final double rho = Math.sqrt(xx * xx + yy * yy);
        // Math.asin gives NaN for rho above 1, so a point farther than one radius from the centre
        // gets NaN coordinates.
        final double c = Math.asin(rho);
        final double sinc = Math.sin(c);
        final double cosc = Math.cos(c);
        latitude = Math.asin(cosc * SIN_CENTER_LAT + yy * sinc * COS_CENTER_LAT / rho) / PID180;
        longitude = (CENTER_LONG_RAD + Math.atan2(xx * sinc, rho * COS_CENTER_LAT * cosc - yy * SIN_CENTER_LAT * sinc)) / PID180;
    }

    protected void calculateXY() {
        final double longRad = longitude * PID180;
        final double latRad = latitude * PID180;
        // Example: latitude 48 and longitude 9 give sin(0) = 0 for x, and cos48·sin48 −
        // sin48·cos48·1 = 0 for y. The centre therefore maps to (0, 0), matching the shortcut in
        // calculateLatLong.
        x = Math.cos(latRad) * Math.sin(longRad - CENTER_LONG_RAD) * USER_DEFINED_SPHEROID;
        y = (COS_CENTER_LAT * Math.sin(latRad) - SIN_CENTER_LAT * Math.cos(latRad) * Math.cos(longRad - CENTER_LONG_RAD)) * USER_DEFINED_SPHEROID;
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new JrcPoint();
            }
        };
    }

    @Override
    public GeoDatum getType() {
        return GEO_DATUM;
    }
}
