/*
 * Converts between geographic latitude and longitude in degrees and UTM-style easting and northing
 * for one zone and hemisphere, using the WGS 84 ellipsoid. The static initializer computes the
 * series coefficients once, and both conversion directions share them. calculateXY reads the
 * inherited latitude and longitude fields and writes x and y. calculateLatLong does the reverse.
 * The factory builds empty points that all share the same datum, zone and hemisphere.
 */
package nl.ixvodex.util.geodatum;

/**
 * <p/>
 * Implementation of geodatum UTM point.
 */

public class UtmPoint extends EditableGeoPoint {
    private final static double RADIANS_PER_DEGREE = Math.PI / 180d;
    private final static double DEGREES_PER_RADIAN = 180d / Math.PI;
    // WGS 84 (Ellipsoid 22)
    private static final double A = 6378137.0d;
    // WGS 84 flattening
    private final static double F = 0.0033528106647474805d;
    /**
     * Eps2 is the first eccentricity squared, e² = f(2 − f), and EF is the third flattening n =
     * f/(2 − f).
     */
    private final static double Eps2 = F * (2 - F);
    private final static double Eps25 = Eps2 * 0.25d;
    private final static double EF = F / (2 - F);
    private final static double Con2 = 2d / (1 - Eps2);
    private final static double Con6 = 0.166666666666667;
    private final static double Con24 = 0.1666666666666668 / (1 - Eps2);
    private final static double Con120 = 0.00833333333333333;
    private final static double Con720 = 0.00555555555555552 / (1 - Eps2);
    private final static double Epsp2 = 0d;
    /**
     * Epps2 is the second eccentricity squared, e²/(1 − e²); the forward projection uses it in its
     * cee term.
     */
    private final static double Epps2 = Eps2 / (1 - Eps2);

    // polynomial factors
    private final static double polx2b;
    private final static double polx3b;
    private final static double polx4b;
    private final static double polx5b;
    private final static double poly1b;
    private final static double poly2b;
    private final static double poly3b;
    private final static double poly4b;
    private final static double poly5b;
    private final static double conap;

    static {
        double polx1a = 1 - Eps2 / 4 - 0.046875 * Math.pow(Eps2, 2) - 0.01953125 * Math.pow(Eps2, 3) -
                0.01068115234375 * Math.pow(Eps2, 4);
        // conap is the semi-major axis times the meridian-arc series factor; the inverse divides
        // the scaled northing by it to get the rectifying latitude u.
        conap = A * polx1a;
        double polx2a = 1.5 * EF - 0.84375 * Math.pow(EF, 3);
        double polx4a = 1.3125 * Math.pow(EF, 2) - 1.71875 * Math.pow(EF, 4);
        double polx6a = 1.5729166666666667 * Math.pow(EF, 3);
        double polx8a = 2.142578125 * Math.pow(EF, 4);
        polx2b = 2 * polx2a + 4 * polx4a + 6 * polx6a + 8 * polx8a;
        polx3b = -8 * polx4a - 32 * polx6a - 80 * polx8a;
        polx4b = 32 * polx6a + 192 * polx8a;
        polx5b = -128 * polx8a;
        double pol2b = 1 * Eps2 + 0.25 * Math.pow(Eps2, 2) + 0.1171875 * Math.pow(Eps2, 3) - 0.111083984375 * Math.pow(Eps2, 4);
        pol2b = 0.375 * pol2b;
        double pol3b = 1 * Math.pow(Eps2, 2) + 0.75 * Math.pow(Eps2, 3) - 0.6015625 * Math.pow(Eps2, 4);
        pol3b = 0.05859375 * pol3b;
        double pol4b = Math.pow(Eps2, 3) - 1.28125 * Math.pow(Eps2, 4);
        pol4b = pol4b * 35d / 3072d;
        double pol5b = -0.00240325927734375 * Math.pow(Eps2, 4);
        poly1b = 1 - 0.25 * Eps2 - 0.046875 * Math.pow(Eps2, 2) - 0.01953125 * Math.pow(Eps2, 3) -
                0.01068115234375 * Math.pow(Eps2, 4);
        poly2b = -2 * pol2b + 4 * pol3b - 6 * pol4b + 8 * pol5b;
        poly3b = -8 * pol3b + 32 * pol4b - 80 * pol5b;
        poly4b = -32 * pol4b + 192 * pol5b;
        poly5b = -128 * pol5b;
    }

    /**
     * Central-meridian scale factor of UTM, applied to both coordinates in each direction.
     */
    private final static double CScale = 0.9996d;
    private final GeoDatum type;
    /**
     * The zone picks the central meridian at 6·zone − 183 degrees; for example zone 31 gives 3°.
     */
    private int zone;
    private boolean hemisphereNorth;

    public UtmPoint(GeoDatum type, int zone, boolean hemisphereNorth) {
        if (type == null)
            throw new IllegalArgumentException("type == null");
        this.type = type;
        this.zone = zone;
        this.hemisphereNorth = hemisphereNorth;
    }

    public UtmPoint(GeoDatum type, int zone, boolean hemisphereNorth, double x, double y, double height) {
        if (type == null)
            throw new IllegalArgumentException("type == null");
        this.type = type;
        this.zone = zone;
        this.hemisphereNorth = hemisphereNorth;
        // Zone and hemisphere are assigned before setXYZ, so they are already set when it runs.
        setXYZ(x, y, height);
    }

    protected void calculateXY() {
        double tlat = RADIANS_PER_DEGREE * latitude;
        double tlong = RADIANS_PER_DEGREE * longitude;
        double sinLat = Math.sin(tlat);
        double cosLat = Math.cos(tlat);
        double tx = sinLat / cosLat;
        double sinLat2 = sinLat * sinLat;
        double rn = A / (0.25d - Eps25 * sinLat2 + 0.249998608869975d +
                (0.25d - Eps25 * sinLat2) / (0.25d - Eps25 * sinLat2 + 0.249998608869975d));
        // Central meridian in radians; zone 32 gives 6·32 − 183 = 9°.
        double axlon0 = RADIANS_PER_DEGREE * (6d * zone - 183d);
        // Longitude offset from the central meridian, scaled by cos φ; this is the small variable
        // of the easting and northing series.
        double al = (tlong - axlon0) * cosLat;
        // Meridian arc length from the equator, built with Horner evaluation in sin²φ.
        double sm = sinLat * cosLat * (poly2b + sinLat2 * (poly3b + sinLat2 * (poly4b + sinLat2 * poly5b)));
        sm = A * (poly1b * tlat + sm);
        double tn2 = tx * tx;
        double cee = (Epps2 * cosLat * cosLat);

        double al2 = al * al;
        double poly1 = 1d - tn2 + cee;
        double poly2 = 5d + tn2 * (tn2 - 18d) + cee * (14d - tn2 * 58d);

        x = CScale * rn * al * (1d + al2 * (Con6 * (poly1) + (Con120) * al2 * (poly2)));

        // False easting of 500000 m, so points west of the central meridian still get a positive
        // x; a point on the meridian gets exactly 500000.
        x = x + 500000d;

        poly1 = 5d - tn2 + cee * (4d * cee + 9d);
        poly2 = 61d + tn2 * (tn2 - 58d) + cee * (270d - 330d * tn2);

        y = (sm + rn * tx * (al2) * (.5d + al2 * (0.0416666666666667 * (poly1) + 0.00138888888888888 * (al2) * (poly2)))) * CScale;
        // The southern hemisphere adds a false northing of 10,000,000 m so that y stays positive
        // south of the equator.
        if (!hemisphereNorth) y += 1e7;
    }

    protected void calculateLatLong() {
        // Undoes the false easting and the scale; x = 500000 gives sourceX = 0, so the longitude
        // comes out equal to the central meridian.
        double sourceX = (x - 500000) / CScale;
        double sourceY;
        if (hemisphereNorth)
            sourceY = y / CScale;
        else
            sourceY = (y - 1e7) / CScale;

        double u = sourceY / conap;
        double su = Math.sin(u);
        double cu = Math.cos(u);
        double su2 = su * su;
        double xlon0 = (6d * zone - 183d) / DEGREES_PER_RADIAN;
        double temp = polx2b + su2 * (polx3b + su2 * (polx4b + su2 * polx5b));
        // Footpoint latitude: the latitude whose meridian arc equals the scaled northing, found
        // from u by the precomputed series.
        double phi1 = u + su * cu * temp;
        double sp = Math.sin(phi1);
        double cp = Math.cos(phi1);
        double tp = sp / cp;
        double tp2 = tp * tp;
        double sp2 = sp * sp;
        double cp2 = cp * cp;
        double eta2 = Epsp2 * cp2;
        double top = 0.25d - sp2 * (Eps2 / 4d);
        double rn = A / (0.25d - Eps25 * sp2 + 0.249998608869975d +
                (0.25d - Eps25 * sp2) / (0.25d - Eps25 * sp2 + 0.249998608869975d));
        double b3 = 1d + tp2 + tp2 + eta2;
        double b4 = 5d + tp2 * (3d - (9d) * eta2) + eta2 * (1d - (4d) * eta2);
        double b5 = 5d + tp2 * (28d + 24d * tp2) + eta2 * (6d + 8d * tp2);
        double b6 = 46d - 3d * eta2 + tp2 * (-252d - 90d * tp2);
        b6 = eta2 * (b6 + eta2 * tp2 * (225d * tp2 - 66d));
        b6 += 61d + tp2 * (45d * tp2 + 90d);
        // Easting divided by the radius of curvature at the footpoint; its powers drive the
        // latitude and longitude correction series.
        double d1 = sourceX / rn;
        double d2 = d1 * d1;
        latitude = phi1 - (tp * top) * (d2 * (Con2 + d2 * ((-Con24 * b4) + d2 * Con720 * b6))); // phi
        longitude = xlon0 + d1 * (1 + d2 * ((-Con6 * b3) + d2 * Con120 * b5)) / cp; // lam
        // The series work in radians, so both results are converted back to degrees.
        latitude *= DEGREES_PER_RADIAN;
        longitude *= DEGREES_PER_RADIAN;
    }

    public static GeoPointFactory getFactory(final GeoDatum type, final int zone, final boolean hemisphereNorth) {
        if (type == null)
            throw new IllegalArgumentException("type == null");
        // type is checked here, so a null datum fails when the factory is made rather than on the
        // first create.
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new UtmPoint(type, zone, hemisphereNorth);
            }
        };
    }

    public GeoDatum getType() {
        return type;
    }
}
