/*
 * Polar stereographic conversion on an ellipsoid described by its equator and pole radii, centred
 * on an origin point. The constructor derives the eccentricity and a single scale value from the
 * origin latitude and the latitude of true scale, and keeps them in final fields. calculateXY
 * divides projected distances by that scale and calculateLatLong multiplies by it, so both
 * directions share it. Points are built only through getFactory, which captures the parameters and
 * runs the constructor again for each created point.
 */
package nl.ixvodex.util.geodatum;

public class PolarStereographicPoint extends EditableGeoPoint {
    
    private final static double RADIANS_PER_DEGREE = Math.PI / 180.0d;
    private final static double DEGREES_PER_RADIAN = 180.0d / Math.PI;

    private final GeoDatum type;
    private final double originLongRad;
    private final double originLatRad;
    private final double equatorRadius;

    private final double eccentricity;
    private final double onePlusEccentricity;
    private final double sqrEccentricity;

    private final double scale;


    private PolarStereographicPoint(GeoDatum type,
                                    GeoPoint origin, double trueScalingLat, double equatorRadius, double poleRadius) {

        this.type = type;
        originLongRad = origin.getLongitude()*RADIANS_PER_DEGREE ;
        originLatRad = origin.getLatitude()*RADIANS_PER_DEGREE;

        double trueScalingLatRad = trueScalingLat*RADIANS_PER_DEGREE;

        this.equatorRadius = equatorRadius;
        double polePerEquator = poleRadius/equatorRadius;

        // With equal radii the eccentricity is 0, every pow(…, eccentricity / 2) factor becomes 1,
        // and the formulas reduce to a sphere.
        eccentricity = Math.sqrt(1d - polePerEquator*polePerEquator);
        onePlusEccentricity = 1d + eccentricity;
        sqrEccentricity = eccentricity * eccentricity;

        double sinTrueScalingLat = Math.sin(trueScalingLatRad);

        double a = ((1d-eccentricity)*(1d+eccentricity*sinTrueScalingLat)/(onePlusEccentricity*(1d-eccentricity*sinTrueScalingLat)));
        double b = eccentricity * Math.sin(trueScalingLatRad);

        double ellipsoidScale = Math.pow(a, eccentricity/2d)*Math.sqrt((1-b*b)/(1-sqrEccentricity));
        double c = (originLatRad-trueScalingLatRad)/2d;

        // Folds tan((originLat − trueScalingLat) / 2), the ellipsoid factor at the true-scale
        // latitude and 1/cos(trueScalingLat) into one number used by both conversions.
        scale = 2*Math.tan(c)*ellipsoidScale/Math.cos(trueScalingLatRad);
    }

    @Override
    protected void calculateLatLong() {
        double x = this.x;
        double y = this.y;   
        
        // Grid distance from the origin, turned back into projected units by the same scale that
        // calculateXY divides by.
        double toOriginDistance = scale * Math.sqrt(x * x + y * y);
        // atan2(x, −y) inverts x = d·sin(Δλ), y = −d·cos(Δλ) from calculateXY, giving the
        // longitude difference from the origin meridian in radians.
        double atan2 = Math.atan2(x, -y);
        
        longitude = (originLongRad + atan2)*DEGREES_PER_RADIAN;

        double approxAtan = Math.atan(((toOriginDistance / 2d) / equatorRadius));
        // The first latitude estimate ignores the ellipsoid factor. Its sine then feeds exactly
        // one correction pass below, with no further iteration.
        double approxLat = originLatRad - 2d * approxAtan;

        double tempFactorLat = (((1.0 - eccentricity) * (1.0 + eccentricity * Math.sin(approxLat))) /
                (onePlusEccentricity * (1.0 - eccentricity * Math.sin(approxLat))));
        double factorLat = Math.pow(tempFactorLat, eccentricity / 2d) / Math.sqrt(1.0 - sqrEccentricity);

        double atan = Math.atan((toOriginDistance / 2.0) / equatorRadius / factorLat);
        latitude = (originLatRad - 2.0 * atan) * DEGREES_PER_RADIAN;
    }

    @Override
    protected void calculateXY() {
        double latRad = latitude*RADIANS_PER_DEGREE;
        double longRad = longitude*RADIANS_PER_DEGREE;

        double tempFactorLat = (((1d - eccentricity) * (1d + eccentricity * Math.sin(latRad))) /
                (onePlusEccentricity * (1d - eccentricity * Math.sin(latRad))));

        double factorLat = Math.pow(tempFactorLat, eccentricity / 2d) / Math.sqrt(1d - sqrEccentricity);

        double a = (originLatRad - latRad) / 2d;
        double projDistanceLat = 2 * equatorRadius * Math.tan(a) * factorLat;

        // At the origin latitude, a = 0, so x and y are both 0. On the origin meridian, x is 0 and
        // y = −projDistanceLat / scale.
        x = (projDistanceLat * Math.sin(longRad - originLongRad)) / scale;
        y = -(projDistanceLat * Math.cos(longRad - originLongRad)) / scale;
    }

    public static GeoPointFactory getFactory(final GeoDatum type, final GeoPoint origin, final double trueScalingLat, final double equatorRadius, final double poleRadius) {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                // Each create call repeats the constructor's eccentricity and scale
                // precomputation.
                return new PolarStereographicPoint(type, origin, trueScalingLat, equatorRadius, poleRadius);
            }
        };
    }

    public GeoDatum getType() {
        return type;
    }

}
