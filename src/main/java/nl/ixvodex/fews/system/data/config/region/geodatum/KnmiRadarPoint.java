/*
 * Converts between latitude/longitude in degrees and metric x/y on a north-polar stereographic
 * projection of an ellipsoid, with true scale at 60°N. calculateXY is the forward mapping and
 * calculateLatLong the inverse. Both read and write the x, y, latitude and longitude fields
 * inherited from EditableGeoPoint, and both share the constants below.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import static java.lang.Math.*;

public final class KnmiRadarPoint extends EditableGeoPoint {
    /**
     * Registered once at class load with the private constructor as the point factory, so points
     * in this datum are created through the datum rather than by callers.
     */
    static final GeoDatum GEO_DATUM = GeoDatum.registerMetricGeoDatum(KnmiRadarPoint::new, "KNMI Radar", false, null, null, Integer.MIN_VALUE);

    private static final double RADIANS_PER_DEGREE = PI / 180;
    private static final double DEGREES_PER_RADIAN = 180 / PI;

    private static final double ORIGIN_LONG = 0.0 * RADIANS_PER_DEGREE;
    private static final double ORIGIN_LAT = 90.0 * RADIANS_PER_DEGREE;
    private static final double TRUE_SCALING_LAT = 60.0 * RADIANS_PER_DEGREE;
    private static final double EQUATOR_RADIUS = 6378388.0;
    private static final double POLE_RADIUS = 6356912.0;
    private static final double X_SHIFT = 0.0;
    /**
     * False origin: at the pole the forward rho is zero, so the pole maps to x = 0 and y =
     * 3727265.
     */
    private static final double Y_SHIFT = 3727265.0;
    private static final double POLE_PER_EQUATOR = POLE_RADIUS / EQUATOR_RADIUS;

    private KnmiRadarPoint() {
    }

    private static final double ECCENTRICITY = sqrt(1.0 - POLE_PER_EQUATOR * POLE_PER_EQUATOR);
    private static final double ONE_PLUS_ECCENTRICITY = 1.0 + ECCENTRICITY;
    private static final double SQR_ECCENTRICITY = ECCENTRICITY * ECCENTRICITY;
    private static final double A = (1.0 - ECCENTRICITY) * (1.0 + ECCENTRICITY * sin(TRUE_SCALING_LAT)) / (ONE_PLUS_ECCENTRICITY * (1.0 - ECCENTRICITY * sin(TRUE_SCALING_LAT)));
    private static final double B = ECCENTRICITY * sin(TRUE_SCALING_LAT);
    private static final double ELLIPSOID_SCALE = pow(A, ECCENTRICITY / 2.0) * sqrt((1.0 - B * B) / (1.0 - SQR_ECCENTRICITY));
    private static final double C = (PI / 2.0 - TRUE_SCALING_LAT) / 2.0;
    /**
     * calculateXY divides projected distances by SCALE and calculateLatLong multiplies them back,
     * so the two stay inverses only while both use this same constant.
     */
    private static final double SCALE = 2.0 * tan(C) * ELLIPSOID_SCALE / cos(TRUE_SCALING_LAT);

    protected void calculateLatLong() {
        double dx = x - X_SHIFT;
        double dy = y - Y_SHIFT;

        double rho = SCALE * Math.sqrt(dx * dx + dy * dy);
        // atan2(dx, -dy) gives longitude zero along negative y below the pole, which matches y =
        // Y_SHIFT - rho*cos(lon) in calculateXY.
        double lambda_n = ORIGIN_LONG + atan2(dx, -dy);
        // Spherical first guess of the latitude; the latitude assignment below applies a single
        // ellipsoidal correction from this guess rather than iterating to convergence.
        double y_local = ORIGIN_LAT - 2 * atan(rho / 2 / EQUATOR_RADIUS);

        longitude = lambda_n * DEGREES_PER_RADIAN;
        latitude = (PI / 2 - 2 * atan(rho / 2 / EQUATOR_RADIUS / (pow((1.0 - ECCENTRICITY) * (1.0 + ECCENTRICITY * sin(y_local)) / (ONE_PLUS_ECCENTRICITY * (1.0 - ECCENTRICITY * sin(y_local))), ECCENTRICITY / 2.0) / sqrt(1.0 - SQR_ECCENTRICITY)))) * DEGREES_PER_RADIAN;
    }

    protected void calculateXY() {
        double lat = latitude * RADIANS_PER_DEGREE;
        double lon = longitude * RADIANS_PER_DEGREE;

        double e_factor = pow((1.0 - ECCENTRICITY) * (1.0 + ECCENTRICITY * sin(lat)) / (ONE_PLUS_ECCENTRICITY * (1.0 - ECCENTRICITY * sin(lat))), ECCENTRICITY / 2.0) / sqrt(1.0 - SQR_ECCENTRICITY);
        double rho = EQUATOR_RADIUS * 2.0 * tan((PI / 2.0 - lat) / 2.0) * e_factor;

        x = X_SHIFT + rho * sin(lon - ORIGIN_LONG) / SCALE;
        y = Y_SHIFT - rho * cos(lon - ORIGIN_LONG) / SCALE;
    }

    public GeoDatum getType() {
        return GEO_DATUM;
    }
}
