/*
 * Converts between latitude and longitude and x and y in metres with the Lambert equal-area
 * projection that JRC_PROJ4 describes: a sphere of radius 6378388 m centred at 48° N, 9° E. Both
 * directions use closed-form formulas with the centre latitude's sine and cosine precomputed, and
 * the datum registers JrcPoint::new as its factory.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

 public final class JrcPoint extends EditableGeoPoint {
    static final GeoDatum GEO_DATUM = GeoDatum.registerMetricGeoDatum( //
            JrcPoint::new, //
            "JRC", //
            false, //
            null, //
            JrcPoint.JRC_PROJ4, //
            Integer.MIN_VALUE);

    private static final String JRC_PROJ4 = "+proj=laea +lat_0=48 +lon_0=9 +x_0=0 +y_0=0 +a=6378388 +b=6378388 +units=m +no_defs";

    private static final double PID180 = Math.PI / 180;
    private static final double CENTER_LAT = 48;
    private static final double CENTER_LAT_RAD = CENTER_LAT * PID180;

    private JrcPoint() {}

    private static final double COS_CENTER_LAT = Math.cos(CENTER_LAT_RAD);
    private static final double CENTER_LONG = 9;
    private static final double CENTER_LONG_RAD = CENTER_LONG * PID180;
    private static final double SIN_CENTER_LAT = Math.sin(CENTER_LAT_RAD);
    private static final double USER_DEFINED_SPHEROID = 6378388;

    protected void calculateLatLong() {
        // The centre maps straight to 48° N, 9° E, which also avoids dividing by rho = 0 below.
        if (x == 0 && y == 0) {
            latitude = CENTER_LAT;
            longitude = CENTER_LONG;
            return;
        }
        // Scaled to unit-sphere distances before the inverse formulas.
        double xNorm = x / USER_DEFINED_SPHEROID;
        double yNorm = y / USER_DEFINED_SPHEROID;


        double rho = sqrt(xNorm * xNorm + yNorm * yNorm);

        // A point more than two radii from the centre gives rho > 2, and asin then makes every
        // result NaN.
        double c = 2 * asin(rho / 2);


        double sin_c = sin(c);

        double cos_c = cos(c);


        // inverse Lambert azimuthal equal-area projection on a sphere
        latitude = asin((cos_c * SIN_CENTER_LAT) + (yNorm * sin_c * COS_CENTER_LAT) / rho) / PID180;

        longitude = (CENTER_LONG_RAD + atan2((xNorm * sin_c), ((rho * COS_CENTER_LAT * cos_c) - (yNorm * SIN_CENTER_LAT * sin_c)))) / PID180;

    }

    protected void calculateXY() {
        final double latRad = latitude * PID180;
        final double longRad = longitude * PID180;


        // k is the forward scale factor. Worked case: at 48° N, 9° E the denominator is 1 +
        // sin²48° + cos²48° = 2, so k = 1 and x and y both come out 0. At the antipode the
        // denominator is 0 and k is infinite.
        final double k = sqrt(2 / (1 + SIN_CENTER_LAT * sin(latRad) + COS_CENTER_LAT * cos(latRad) * cos(longRad - CENTER_LONG_RAD)));
        x = k * cos(latRad) * sin(longRad - CENTER_LONG_RAD) * USER_DEFINED_SPHEROID;

        y = k * ((COS_CENTER_LAT * sin(latRad)) - (SIN_CENTER_LAT * cos(latRad) * cos(longRad - CENTER_LONG_RAD))) * USER_DEFINED_SPHEROID;

    }


    public GeoDatum getType() {
        return GEO_DATUM;
    }
}
