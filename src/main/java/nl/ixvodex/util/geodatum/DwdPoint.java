/*
 * Converts between geographic latitude/longitude and a rotated spherical grid whose x and y are
 * themselves angles in degrees. It uses spherical trigonometry around a fixed centre at latitude
 * 40 and longitude -170. The sines and cosines of that centre are computed once in static fields,
 * and the two hook methods keep x/y and latitude/longitude in step when either is set.
 */
package nl.ixvodex.util.geodatum;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * DWD coordinate system.
 */
public class DwdPoint extends EditableGeoPoint {

    private static final double PID180 = Math.PI / 180.0;

    private static final double CENTER_LAT = 40.0;
    private static final double CENTER_LONG = -170.0;

    private static final double CENTER_LAT_RAD = CENTER_LAT * PID180;
    private static final double CENTER_LONG_RAD = CENTER_LONG * PID180;

    private static final double COS_CENTER_LAT = cos(CENTER_LAT_RAD);
    private static final double SIN_CENTER_LAT = sin(CENTER_LAT_RAD);
    private static final double COS_CENTER_LONG = cos(CENTER_LONG_RAD);
    private static final double SIN_CENTER_LONG = sin(CENTER_LONG_RAD);

    public DwdPoint(){
    }

    /**
     * Stores x, y and height and immediately derives latitude/longitude through calculateLatLong.
     */
    public DwdPoint(double x, double y, double height){
        setXYZ(x, y, height);
    }

    protected void calculateLatLong() {
        double dwdLatRad = y * PID180;
        double dwdLongRad = x * PID180;

        double cosDwdLat = cos(dwdLatRad);
        double sinDwdLat = sin(dwdLatRad);
        double cosDwdLong = cos(dwdLongRad);
        double sinDwdLong = sin(dwdLongRad);

        double argasin = sinDwdLat * SIN_CENTER_LAT + cosDwdLat * cosDwdLong * COS_CENTER_LAT;
        // asin keeps latitude within -90..90. Example: y = 90 gives sinDwdLat = 1 and cosDwdLat =
        // 0, so argasin = sin(40°) and latitude = 40. Then k = cos(40°), p = 0 and atan2 gives
        // -170, so the grid pole maps to the centre point.
        latitude = asin(argasin) / PID180;

        double k = -1.0 * SIN_CENTER_LAT * cosDwdLat * cosDwdLong +
                COS_CENTER_LAT * sinDwdLat;
        double p = sinDwdLong * cosDwdLat;

        double argY = SIN_CENTER_LONG * k - COS_CENTER_LONG * p;
        double argX = COS_CENTER_LONG * k + SIN_CENTER_LONG * p;
        longitude = atan2(argY, argX) / PID180;
    }

    protected void calculateXY() {
        // convert latitude/longitude to DWD
        double longRad = longitude * PID180;
        double latRad = latitude * PID180;
        double dLongRad = longRad - CENTER_LONG_RAD;

        double sinDLong = sin(dLongRad);
        double cosDLong = cos(dLongRad);
        double sinLat = sin(latRad);
        double cosLat = cos(latRad);

        double arg1 = -1.0 * sinDLong * cosLat;
        double arg2 = -1.0 * SIN_CENTER_LAT * cosLat * cosDLong + COS_CENTER_LAT * sinLat;
        // atan2 uses the signs of both arguments to place x anywhere in -180..180, which a single
        // inverse sine or cosine could not do.
        x = atan2(arg1, arg2) / PID180;

        double argSin = sinLat * SIN_CENTER_LAT + cosLat * COS_CENTER_LAT * cosDLong;
        y = asin(argSin) / PID180;
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new DwdPoint();
            }
        };

    }

    public GeoDatum getType() {
        return GeoDatum.DWD;
    }
}
