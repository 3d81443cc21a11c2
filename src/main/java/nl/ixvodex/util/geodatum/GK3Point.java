/*
 * Converts between latitude/longitude and Gauss-Krueger strip 3 coordinates with series formulas.
 * calculateXY applies a small correction, projects around the central meridian at 9 degrees and
 * adds the strip's offset to x. calculateLatLong estimates a footpoint latitude from y, expands
 * around it, and adds back the correction removed in calculateXY.
 */
package nl.ixvodex.util.geodatum;

/**
 * Gauss-Krueger coordinates, meridian strip 3.
 */
public class GK3Point extends EditableGeoPoint {

    private static final int SY = 3;
    private static final double RHO = 57.29577951308232;
    private static final double E2 = 0.0067192188;
    private static final double C = 6.398786849E6;
    private static final double PHI_COR = -0.001295862;
    private static final double LAM_COR = -0.0009385319;

    protected void calculateXY() {

        // apply datum correction to latitude and longitude
        double lat = latitude - PHI_COR;
        double lon = longitude - LAM_COR;

        // bf is the corrected latitude in radians. g is a series in that latitude, zero on the
        // equator, and forms the base of y.
        double bf = lat / RHO;
        double g = (111120.61962 * lat)
                - (15988.63853 * Math.sin(2 * bf))
                + (16.72995 * Math.sin(4 * bf))
                - (0.02178 * Math.sin(6 * bf))
                + (0.00003 * Math.sin(8 * bf));

        double co = Math.cos(bf);
        double g2 = E2 * co * co;
        double g1 = C / Math.sqrt(1 + g2);
        double t = (Math.sin(bf)) / (Math.cos(bf));
        // central meridian of the strip lies at SY * 3 degrees
        double dl = lon - SY * 3;
        // fa is the longitude offset from the central meridian in radians, scaled by
        // cos(latitude). For example, longitude 9 + LAM_COR gives lon = 9 and dl = 0, so fa and rm
        // are 0 and x = 3000000 + 500000 = 3500000.
        double fa = (co * dl) / RHO;
        double rm = (fa * g1)
                + ((fa * fa * fa * g1 * (1 - (t * t) + g2)) / 6)
                + ((fa * fa * fa * fa * fa * g1 * (5 - (18 * t * t) + (t * t * t * t))) / 120);
        y = g + ((fa * fa * t * g1) / 2) + ((fa * fa * fa * fa * t * g1 * (5 - (t * t) + (9 * g2))) / 24);
        x = rm + SY * 1e6 + 500000.0;

    }

    protected void calculateLatLong() {
        // convert x and y into latitude, longitude
        int mKen = (int)(x / 1000000.0);
        double rm = (x - mKen * 1000000) - 500000.0;
        // bI scales y into the argument of the footpoint polynomial, whose result is in arcseconds
        // and is turned into radians on the next line.
        double bI = y / 10000855.7646;
        double bII = bI * bI;
        double bf = 325632.08677 * bI * ((((((0.00000562025*bII-0.00004363980)*bII+0.00022976983)*bII-0.00113566119)*bII+0.00424914906)*bII-0.00831729565)*bII+1);
        bf = bf / 3600.0 / RHO;
        double co = Math.cos(bf);
        double g2 = E2 * co * co;
        double g1 = C / Math.sqrt(1 + g2);
        double t = (Math.sin(bf)) / (Math.cos(bf));
        double fa = rm / g1;
        double gb = bf - (fa * fa * t * (1 + g2) / 2) + (fa * fa * fa * fa * t * (5 + (3 * t * t) + (6 * g2) - (6 * g2 * t * t)) / 24);
        double dl = fa - (fa * fa * fa * (1 + (2 * t * t) + g2) / 6) + (fa * fa * fa * fa * fa * (1 + (28 * t * t) + (24 * t * t * t * t)) / 120);
        double lat = gb * RHO;
        double lon = (dl * RHO / co) + (mKen * 3);

        // Adds back the correction that calculateXY subtracted, so a round trip returns close to
        // the starting latitude/longitude.
        lat = lat + PHI_COR;
        lon = lon + LAM_COR;

        // store latitude and longitude
        latitude = lat;
        longitude = lon;
    }

    public GK3Point() {
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new GK3Point();
            }
        };
    }

    public GeoDatum getType() {
        return GeoDatum.GAUSS_KRUEGER_MERIDIAN3;
    }
}
