/*
 * Converts between metric x/y and latitude/longitude for the "KNMI Radar" datum with a polar
 * stereographic projection on an ellipsoid. The origin is at the north pole, true scale is at
 * 60°N, longitude 0 points along the negative y axis, and there is a fixed y offset. Static
 * constants derive the eccentricity and a SCALE factor once. calculateXY applies the forward
 * formula, and calculateLatLong inverts it approximately. The datum and its factory are registered
 * during class initialization, before the constants below are set; getFactory reads none of them.
 */
package nl.ixvodex.fews.util.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

public class KnmiRadarPoint extends EditableGeoPoint {
    public static final GeoDatum GEO_DATUM = GeoDatum.registerMetricGeoDatum(getFactory(), "KNMI Radar");
    private static final double RADIANS_PER_DEGREE = Math.PI / 180.0;
    private static final double DEGREES_PER_RADIAN = 180.0 / Math.PI;
    private static final double ORIGIN_LONG = 0.0 * RADIANS_PER_DEGREE;
    private static final double ORIGIN_LAT = 90.0 * RADIANS_PER_DEGREE;
    private static final double TRUE_SCALING_LAT = 60.0 * RADIANS_PER_DEGREE;
    private static final double EQUATOR_RADIUS = 6378388d;
    private static final double POLE_RADIUS = 6356912d;
    private static final double X_SHIFT = 0;
    private static final double Y_SHIFT = 3727265d;
    private static final double POLE_PER_EQUATOR = POLE_RADIUS / EQUATOR_RADIUS;

    public KnmiRadarPoint() {
    }

    public KnmiRadarPoint(final double x, final double y, final double height) {
        setXYZ(x, y, height);
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new KnmiRadarPoint();
            }
        };
    }

    @Override
    public GeoDatum getType() {
        return GEO_DATUM;
    }


    /**
     * Eccentricity from the two radii, e = sqrt(1 − (b/a)²). For these radii b/a is about 0.99663,
     * so e is about 0.082.
     */
    private static final double ECCENTRICITY = Math.sqrt(1 - POLE_PER_EQUATOR * POLE_PER_EQUATOR);
    private static final double ONE_PLUS_ECCENTRICITY = 1 + ECCENTRICITY;
    private static final double SQR_ECCENTRICITY = ECCENTRICITY * ECCENTRICITY;

    private static final double A = (1 - ECCENTRICITY) * (1 + ECCENTRICITY * Math.sin(TRUE_SCALING_LAT)) / (ONE_PLUS_ECCENTRICITY * (1 - ECCENTRICITY * Math.sin(TRUE_SCALING_LAT)));
    private static final double B = ECCENTRICITY * Math.sin(TRUE_SCALING_LAT);
    /**
     * Ellipsoid correction evaluated at the true-scaling latitude. It is built from the same ratio
     * form that tempFactorLat uses per point below.
     */
    private static final double ELLIPSOID_SCALE = Math.pow(A, ECCENTRICITY / 2) * Math.sqrt((1 - B * B) / (1 - SQR_ECCENTRICITY));

    private static final double C = 15 * RADIANS_PER_DEGREE;
    /**
     * SCALE divides projected distances in calculateXY and multiplies x/y distances in
     * calculateLatLong, so the two methods use it inversely.
     */
    private static final double SCALE = 2 * Math.tan(C) * ELLIPSOID_SCALE / Math.cos(TRUE_SCALING_LAT);

    protected void calculateLatLong() {
        // Removes the shift so the pole sits at (0, 0). These locals shadow the x and y fields.
        final double x = this.x - X_SHIFT;
        final double y = this.y - Y_SHIFT;
        final double toOriginDistance = SCALE * Math.sqrt(x * x + y * y);
        // atan2(x, −y) measures the angle from the negative y axis, matching calculateXY, where y
        // falls with cos(longitude). For example, x = 0 with y below the pole gives longitude 0.
        final double atan2 = Math.atan2(x, -y);
        longitude = (ORIGIN_LONG + atan2) * DEGREES_PER_RADIAN;
        // The first latitude estimate treats the earth as a sphere. The ellipsoid factor is then
        // evaluated at that estimate and applied once, so the result is a single-step correction
        // rather than an iteration to convergence.
        final double approxAtan = Math.atan(toOriginDistance / 2 / EQUATOR_RADIUS);
        final double approxLat = ORIGIN_LAT - 2 * approxAtan;
        final double tempFactorLat = (1 - ECCENTRICITY) * (1 + ECCENTRICITY * Math.sin(approxLat)) / (ONE_PLUS_ECCENTRICITY * (1 - ECCENTRICITY * Math.sin(approxLat)));
        final double factorLat = Math.pow(tempFactorLat, ECCENTRICITY / 2) / Math.sqrt(1 - SQR_ECCENTRICITY);
        final double atan = Math.atan(toOriginDistance / 2 / EQUATOR_RADIUS / factorLat);
        latitude = (ORIGIN_LAT - 2 * atan) * DEGREES_PER_RADIAN;
    }

    protected void calculateXY() {
        final double latRad = latitude * RADIANS_PER_DEGREE;
        final double longRad = longitude * RADIANS_PER_DEGREE;

        final double tempFactorLat = (1 - ECCENTRICITY) * (1 + ECCENTRICITY * Math.sin(latRad)) / (ONE_PLUS_ECCENTRICITY * (1 - ECCENTRICITY * Math.sin(latRad)));
        final double factorLat = Math.pow(tempFactorLat, ECCENTRICITY / 2) / Math.sqrt(1 - SQR_ECCENTRICITY);
        // Half the colatitude. At the pole a is 0, the projected distance is 0, and the point
        // lands exactly at (X_SHIFT, Y_SHIFT).
        final double a = (ORIGIN_LAT - latRad) / 2;
        final double projDistanceLat = 2 * EQUATOR_RADIUS * Math.tan(a) * factorLat;

        x = X_SHIFT + projDistanceLat * Math.sin(longRad - ORIGIN_LONG) / SCALE;
        y = Y_SHIFT - projDistanceLat * Math.cos(longRad - ORIGIN_LONG) / SCALE;
    }
}
