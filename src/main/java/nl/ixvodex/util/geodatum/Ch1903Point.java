/*
 * Converts between Swiss grid coordinates and latitude/longitude in degrees using short polynomial
 * series. It keeps both forms of the point in step through the two hooks that EditableGeoPoint
 * calls whenever one side is set. The x field holds the easting (around 600000) and is paired with
 * the Y constants; y holds the northing (around 200000) and is paired with the X constants. Both
 * directions first reduce their input to small offsets from the grid origin.
 */
package nl.ixvodex.util.geodatum;

import static java.lang.Math.pow;

/**
 * (CH1903) Swiss Coordinate System
 *
 * Projection: Oblique Mercator,
 *
 * ChPoint Meridian: Berne
 * Latitude of Natural Origin: 46d 57' 8.66"
 * Longitude of Natural Origin: 7d 26' 22.50"E
 * Grid of Natural Origin (Easting, Northing): 600,000 mE 200,000 mN
 * Scale Factor on Central Meridian: 1.000
 */
public class Ch1903Point extends EditableGeoPoint {

    /**
     * These are the natural origin from the class comment, written in arcseconds: 46*3600 + 57*60
     * + 8.66 = 169028.66 and 7*3600 + 26*60 + 22.5 = 26782.5.
     */
    public static final double LAT_ARCSECONDS = 169028.66;
    public static final double LONG_ARCSECONDS = 26782.5;

    public static final double Y1 = 600072.37;
    public static final double Y2 = 211455.93;
    public static final double Y3 = 10938.51;
    public static final double Y4 = 0.36;
    public static final double Y5 = 44.54;
    public static final double X1 = 200147.07;
    public static final double X2 = 308807.95;
    public static final double X3 = 3745.25;
    public static final double X4 = 76.63;
    public static final double X5 = 194.56;
    public static final double X6 = 119.79;
    public static final double Y_EASTING = 600000.0;
    public static final double X_NORTHING = 200000.0;
    public static final double LONG1 = 2.6779094;
    public static final double LONG2 = 4.728982;
    public static final double LONG3 = 0.791484;
    public static final double LONG4 = 0.1306;
    public static final double LONG5 = 0.0436;
    public static final double LAT1 = 16.9023892;
    public static final double LAT2 = 3.238272;
    public static final double LAT3 = 0.270978;
    public static final double LAT4 = 0.002528;
    public static final double LAT5 = 0.0447;
    public static final double LAT6 = 0.014;

    @Override
    protected void calculateLatLong() {
        // convert X and Y to latitude/longitude
        double yAccent = (x - Y_EASTING) / 1000000;
        // Offsets are in units of 1000 km from the false origin, so x = 600000 and y = 200000 give
        // zero for both, and the series reduce to LONG1 and LAT1.
        double xAccent = (y - X_NORTHING) / 1000000;

        double longAccent = LONG1 + LONG2 * yAccent + LONG3 * yAccent * xAccent +
                LONG4 * yAccent * pow(xAccent, 2) - LONG5 * pow(yAccent, 3);
        double latAccent = LAT1 + LAT2 * xAccent - LAT3 * pow(yAccent, 2) -
                LAT4 * pow(xAccent, 2) - LAT5 * pow(yAccent, 2) * xAccent - LAT6 * pow(xAccent, 3);

        // The series yields units of 10000 arcseconds, and 100/36 equals 10000/3600, so the result
        // is in degrees. For example, LONG1 becomes 7.438637 and LAT1 becomes 46.951081.
        longitude = (longAccent * 100) / 36;
        latitude = (latAccent * 100) / 36;
    }

    @Override
    protected void calculateXY() {
        // convert latitude/longitude to Y and X
        double longArcSeconds = longitude * 3600;
        double latArcSeconds = latitude  * 3600;

        // Offsets from the origin are in units of 10000 arcseconds. At the origin both are zero,
        // so x comes out as Y1 = 600072.37 and y as X1 = 200147.07.
        double longAccent = (longArcSeconds - LONG_ARCSECONDS) / 10000;
        double latAccent = (latArcSeconds - LAT_ARCSECONDS) / 10000;

        x = Y1 + Y2 * longAccent - Y3 * longAccent * latAccent
                - Y4 * longAccent * pow(latAccent, 2) - Y5 * pow(longAccent, 3);
        y = X1 + X2 * latAccent + X3 * pow(longAccent, 2) + X4 * pow(latAccent, 2) -
                X5 * pow(longAccent, 2) * latAccent + X6 * pow(latAccent, 3);
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new Ch1903Point();
            }
        };
    }

    public GeoDatum getType() {
        return GeoDatum.CH1903;
    }
}
