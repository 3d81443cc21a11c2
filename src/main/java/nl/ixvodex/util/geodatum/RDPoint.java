/*
 * Converts between WGS84 latitude/longitude in degrees and Dutch RD grid x and y. calculateXY
 * first shifts the geographic position onto the Bessel ellipsoid with a small linear correction.
 * It then maps the result through a Gauss conformal sphere and an oblique stereographic
 * projection. calculateLatLong runs the two inverse steps in reverse order. Every helper reads and
 * writes the shared latitude, longitude, x and y fields in place, so the call order inside each
 * method carries the data from one step to the next.
 */
package nl.ixvodex.util.geodatum;

//======================================================================
//Code voor omrekening van Latitude, Longitude naar RD & vice versa
//======================================================================

public class RDPoint extends EditableGeoPoint {

    private static final double x0 = 155000.0;
    private static final double y0 = 463000.0;
    private static final double k = .99990790000000;
    private static final double bigr = 6.382644571e6;
    private static final double m = .003773953832;
    private static final double n = 1.00047585668;
    /**
     * pi is computed as 4·atan(1). The angular constants below are stored as multiples of it, in
     * radians.
     */
    private static final double pi = Math.atan(1) * 4;
    /**
     * lambda0 and b0 are the longitude and sphere latitude, in radians, at which the grid point
     * (x0, y0) lies, as traced in rd2bessel.
     */
    private static final double lambda0 = pi * 2.993132716111111e-2;
    private static final double phi0 = pi * 2.8975644753333335e-1;
    private static final double l0 = pi * 2.993132716111111e-2;
    private static final double b0 = pi * 2.8956165138333334e-1;
    private static final double e = .081696831220000;
    private static final double a = 6377397.1550;

    public RDPoint() {
    }

    public RDPoint(final double x, final double y, final double height) {
        setXYZ(x, y, height);
    }

    @Override protected void calculateXY() {
        // wgs842bessel overwrites latitude and longitude before bessel2rd reads them. After this
        // call, those fields hold the Bessel values.
        wgs842bessel();
        bessel2rd();
    }

    @Override protected void calculateLatLong() {
        rd2bessel();
        bessel2wgs84();
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new RDPoint();
            }
        };
    }

    public GeoDatum getType() {
        return GeoDatum.RIJKS_DRIEHOEKSTELSEL;
    }

    private void rd2bessel() {
        final double r = Math.sqrt((x - x0) * (x - x0) + (y - y0) * (y - y0));
        // At (x0, y0), r is 0 and both direction values are set to 0 rather than divided by zero.
        // Then psi = 0, b = b0 and dl = 0, so longitude becomes lambda0.
        final double sa = (r != 0.0) ? (x - x0) / r : 0.0;
        final double ca = (r != 0.0) ? (y - y0) / r : 0.0;
        // psi is the angular distance on the sphere. It inverts r = 2·k·R·tan(psi/2) by doubling
        // atan2(r, 2kR).
        final double psi = Math.atan2(r, 2. * k * bigr) * 2.;
        final double cpsi = Math.cos(psi);
        final double spsi = Math.sin(psi);
        final double sb = ca * Math.cos(b0) * spsi + Math.sin(b0) * cpsi;// 'separate bessel
        final double cb = Math.sqrt(1. - sb * sb);
        final double b = Math.acos(cb);// 'indeterminate for North Pole
        final double sdl = sa * spsi / cb;
        final double dl = Math.asin(sdl);
        // longitude holds radians here. The conversion to degrees waits until the end of the
        // method.
        longitude = dl / n + lambda0;// 'lambda
        final double w = Math.log(Math.tan(b / 2. + pi / 4.));
        final double q = (w - m) / n;
        // The starting guess is the spherical inverse of the isometric latitude. Each of the four
        // passes adds the ellipsoid term computed at the previous estimate, with a fixed count and
        // no convergence test.
        double phiprime = 2. * Math.atan(Math.exp(q)) - pi / 2.;
        for (int i = 1; i <= 4; i++) {
            final double dq = e / 2. * Math.log((1. + e * Math.sin(phiprime)) / (1. - e * Math.sin(phiprime)));
            final double w2 = q + dq;
            latitude = 2. * Math.atan(Math.exp(w2)) - pi / 2.;
            phiprime = latitude;
        }
        longitude = longitude / pi * 180.;
        latitude = latitude / pi * 180.;
    }

    void bessel2rd() {
        final double phi = latitude / 180. * pi;
        final double lambda = longitude / 180. * pi;
        double w = Math.log(Math.tan(phi / 2. + pi / 4.));
        final double dq = e / 2. * Math.log((1. + e * Math.sin(phi)) / (1. - e * Math.sin(phi)));
        final double qprime = w;
        final double q = qprime - dq;
        w = n * q + m;
        final double b = 2. * Math.atan(Math.exp(w)) - pi / 2.;
        final double dl = n * (lambda - lambda0);
        // Half-angle form of the sphere distance from (b0, lambda0), which keeps precision for
        // points close to the origin.
        final double s2psihalf = Math.sin((b - b0) / 2.) * Math.sin((b - b0) / 2.) + Math.sin(dl / 2.) * Math.sin(dl / 2.) * Math.cos(b) * Math.cos(b0);
        final double cpsihalf = Math.sqrt(1 - s2psihalf);
        final double spsihalf = Math.sqrt(s2psihalf);
        final double tpsihalf = spsihalf / cpsihalf;
        final double spsi = spsihalf * 2 * cpsihalf;
        final double cpsi = 1 - s2psihalf * 2.;
        // For a point at the origin spsi is 0. Both direction values become 0, so xx = yy = 0 and
        // the result is exactly (x0, y0).
        final double sa = (spsi != 0.0) ? Math.sin(dl) * Math.cos(b) / spsi : 0.0;
        final double ca = (spsi != 0.0) ? (Math.sin(b) - Math.sin(b0) * cpsi) / (Math.cos(b0) * spsi) : 0.0;
        // Stereographic radius, the inverse of the psi formula in rd2bessel.
        final double r = 2. * k * bigr * tpsihalf;
        final double xx = r * sa;
        final double yy = r * ca;
        x = x0 + xx;
        y = y0 + yy;
    }

    void bessel2wgs84() {
        final double dphi = latitude - 52.0;
        final double dlam = longitude - 5.0;
        // Linear correction in degrees around 52 N, 5 E. There dphi = dlam = 0, so phicor =
        // −0.00096862 and lamcor = −0.00037902, and this method adds both.
        final double phicor = (-96.862 - dphi * 11.714 - dlam * .125) * 1e-5;
        final double lamcor = (dphi * .329 - 37.902 - dlam * 14.667) * 1e-5;
        latitude = latitude + phicor;
        longitude = longitude + lamcor;
    }

    void wgs842bessel() {
        final double dphi = latitude - 52.0;
        final double dlam = longitude - 5.0;
        final double phicor = (-96.862 - dphi * 11.714 - dlam * .125) * 1e-5;
        final double lamcor = (dphi * .329 - 37.902 - dlam * 14.667) * 1e-5;
        // Subtracts the same polynomial that bessel2wgs84 adds, but evaluates it at this method's
        // own input. The two methods are therefore inverse only approximately.
        latitude = latitude - phicor;
        longitude = longitude - lamcor;
    }
}
