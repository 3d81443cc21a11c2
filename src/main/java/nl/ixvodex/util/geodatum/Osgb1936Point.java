/*
 * Converts between latitude/longitude in degrees and an OSGB 1936 grid easting and northing, using
 * a Transverse Mercator series on an ellipsoid given by its two axes. calculateXY reads the
 * latitude and longitude fields and writes x and y, rounded to whole units. calculateLatLong reads
 * x and y and writes latitude and longitude. Both methods repeat the same projection constants and
 * the meridian arc M0 at the origin latitude, so a constant changed in one must also be changed in
 * the other to keep the two directions matching. getFactory hands out fresh empty points, and
 * getType reports the datum.
 */
package nl.ixvodex.util.geodatum;

//======================================================================
// Code voor omrekening van Latitude, Longitude naar OSGB 1936 & vice versa
// UK OS
//======================================================================

public class Osgb1936Point extends EditableGeoPoint {

    private static final double DEG2RAD = Math.PI / 180;
    private static final double RAD2DEG = 180 / Math.PI;

    public Osgb1936Point() {
    }

    public Osgb1936Point(double x, double y, double height) {
        setXYZ(x, y, height);
    }



    /**
     * Converts Geographic coordinates to Grid coordinates by projecting onto a 2D plane using the Transverse Mercator projection.
     * <p>
     * Description: converts lat/long in decimal degrees to OS grid reference.
     */
    @Override protected void calculateXY() {
        // The OSGB projection has several parameters:
        double k0 = 0.9996012717; // Scale
        // Central meridian of -2 degrees. A point on it has A = 0, so its easting is exactly the
        // 400000 added in step 3.
        double longOrigin = -2; // Shift in Longitude
        double longOriginRad = longOrigin * DEG2RAD;
        // Northings count from this latitude, because M0 below is the meridian arc from the
        // equator to it and is subtracted from the point's own arc M.
        double latOrigin = 49; // Shift in Latitude, after shift in scale!
        double latOriginRad = latOrigin * DEG2RAD;

        // Step 0: convert to radians
        double LatRad = latitude * DEG2RAD;
        double LongRad = longitude * DEG2RAD;

        // Ellipsoid axes
        double a = 6377563.396;
        // The same value as a. It is kept separately only to form eccSquared from the two axes.
        double majoraxis = 6377563.396;
        double minoraxis = 6356256.910;
        // First eccentricity squared, (major² − minor²) / major². With these axes it comes to
        // about 0.0066705.
        double eccSquared = (majoraxis * majoraxis - minoraxis * minoraxis) / (majoraxis * majoraxis);


        // Step 0.5 :
        double M0 = a * ((1 - eccSquared / 4 - 3 * eccSquared * eccSquared / 64 - 5 * eccSquared * eccSquared * eccSquared / 256) * latOriginRad -
                        (3 * eccSquared / 8 + 3 * eccSquared * eccSquared / 32 + 45 * eccSquared * eccSquared * eccSquared / 1024) * Math.sin(2 * latOriginRad) +
                        (15 * eccSquared * eccSquared / 256 + 45 * eccSquared * eccSquared * eccSquared / 1024) * Math.sin(4 * latOriginRad) -
                        (35 * eccSquared * eccSquared * eccSquared / 3072) * Math.sin(6 * latOriginRad));


        // Second eccentricity squared, e²/(1 − e²), about 0.006715 here. It enters the
        // higher-order terms of both series.
        double eccPrimeSquared = (eccSquared)/(1-eccSquared) ;
        // Radius of curvature in the prime vertical at the point's latitude. The easting series
        // and the tan(latitude) term of the northing are scaled by it.
        double n = a / Math.sqrt(1 - eccSquared * Math.sin(LatRad) * Math.sin(LatRad));
        double t = Math.tan(LatRad) * Math.tan(LatRad);
        // t and c are the usual tan² and e'²·cos² terms that the fourth- to sixth-order
        // coefficients need.
        double c = eccPrimeSquared * Math.cos(LatRad)*Math.cos(LatRad) ;
        // A is the longitude difference from the central meridian in radians, multiplied by
        // cos(latitude). Both series are powers of A, so accuracy falls off first for points far
        // east or west of -2 degrees.
        double A = Math.cos(LatRad) * (LongRad - longOriginRad);


        // Step 2:
        double M = a * ((1 - eccSquared / 4 - 3 * eccSquared * eccSquared / 64 - 5 * eccSquared * eccSquared * eccSquared / 256) * LatRad -
                        (3 * eccSquared / 8 + 3 * eccSquared * eccSquared / 32 + 45 * eccSquared * eccSquared * eccSquared / 1024) * Math.sin(2 * LatRad) +
                        (15 * eccSquared * eccSquared / 256 + 45 * eccSquared * eccSquared * eccSquared / 1024) * Math.sin(4 * LatRad) -
                        (35 * eccSquared * eccSquared * eccSquared / 3072) * Math.sin(6 * LatRad));

        // Step 3: Easting
        double easting = k0 * n * (A + (1 - t + c) * A * A * A / 6 + (5 - 18 * t + t * t + 72 * c - 58 * eccPrimeSquared) * A * A * A * A * A / 120) + 400000;
        // Rounding leaves no fraction in x and y, so a later conversion back to latitude and
        // longitude starts from the rounded values.
        x = Math.round(easting);

        // Step 4: Northing
        double northing = k0 * (M - M0 + n * Math.tan(LatRad) * (A * A / 2 + (5 - t + 9 * c +  4 * c * c) * A * A * A * A / 24 + (61 - 58 * t + t * t + 600 * c - 330 * eccPrimeSquared) * A * A * A * A * A * A / 720)) - 100000;
        // Worked case: latitude 49 and longitude -2 give A = 0 and M = M0, so northing = k0·0 −
        // 100000 = −100000 and easting = 400000.
        y = Math.round(northing);
    }

    /**
     * Converts Grid coordinates to Geographic coordinates by unprojecting the point on the Transverse Mercator projection.
     */
    @Override protected void calculateLatLong() {
        // The OSGB projection has several parameters:
        double k0 = 0.9996012717; // Scale
        double longOrigin = -2; // Shift in Longitude
        double latOrigin = 49; // Shift in Latitude, after shift in scale!
        double latOriginRad = latOrigin * DEG2RAD;
        // Subtracting this −100000 from y adds 100000 back, undoing the subtraction at the end of
        // calculateXY. Likewise eastOrigin removes the added 400000.
        double northOrigin = -100000; // Shift in Easting & Northing
        double eastOrigin = 400000;

        // Ellipsoid axes
        double a = 6377563.396;
        double majoraxis = 6377563.396;
        double minoraxis = 6356256.910;
        double eccSquared = (majoraxis * majoraxis - minoraxis * minoraxis) / (majoraxis * majoraxis);
        // e1 feeds the series in step 3 that turns the rectifying latitude mu into the footpoint
        // latitude phi1Rad.
        double e1 = (1 - Math.sqrt(1 - eccSquared)) / (1 + Math.sqrt(1- eccSquared));

        // Step 0.5 :
        double M0 = a * ((1 - eccSquared / 4 - 3 * eccSquared * eccSquared / 64 - 5 * eccSquared * eccSquared * eccSquared / 256) * latOriginRad -
                        (3 * eccSquared / 8 + 3 * eccSquared * eccSquared / 32 + 45 * eccSquared * eccSquared * eccSquared / 1024) * Math.sin(2 * latOriginRad) +
                        (15 * eccSquared * eccSquared / 256 + 45 * eccSquared * eccSquared * eccSquared / 1024) * Math.sin(4 * latOriginRad) -
                        (35 * eccSquared * eccSquared * eccSquared / 3072) * Math.sin(6 * latOriginRad));

        // These locals shadow the x and y fields, so the fields stay unchanged. From here on, x
        // and y are offsets from the false origin.
        double x = this.x - eastOrigin;
        double y = this.y - northOrigin;


        //-- Start latlong
        double eccPrimeSquared = (eccSquared)/(1-eccSquared);

        // Step 2:
        double m = M0 + y/k0;
        // m adds the unscaled northing to the origin arc M0. Dividing by the leading coefficient
        // that multiplies latitude in the M0 series turns this arc into the rectifying latitude in
        // radians.
        double mu = m / (a * (1 - eccSquared / 4 - 3 * eccSquared * eccSquared / 64 - 5 * eccSquared * eccSquared * eccSquared / 256));

        // Step 3:
        double phi1Rad = mu + (3 * e1 / 2 - 27 * e1 * e1 * e1 / 32) * Math.sin(2 * mu) + (21 * e1 * e1 / 16 - 55 * e1 * e1 * e1 * e1 / 32) * Math.sin(4 * mu) + (151 * e1 * e1 * e1 / 96) * Math.sin(6 * mu);

        // Step 4:
        double n1 = a / Math.sqrt(1 - eccSquared * Math.sin(phi1Rad) * Math.sin(phi1Rad));
        double t1 = Math.tan(phi1Rad) * Math.tan(phi1Rad);
        double c1 = eccPrimeSquared * Math.cos(phi1Rad) * Math.cos(phi1Rad);
        // Meridional radius of curvature at phi1. The ratio n1 / r1 scales the whole latitude
        // correction in step 5.
        double r1 = a * (1 - eccSquared) / Math.pow( (1 - eccSquared * Math.sin(phi1Rad) * Math.sin( phi1Rad)), 1.5);
        // d is the scaled easting offset. A point with x = 400000 gives d = 0, so latitude equals
        // phi1Rad and longitude equals longOrigin.
        double d = x/(n1 * k0);

        // Step 5: Get the LAT
        double Lat = (phi1Rad) - (n1 * Math.tan(phi1Rad)/r1)*
                (d*d/2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * eccPrimeSquared) * d * d* d * d /24 +
                        (61 + 90 * t1 + 298 * c1 +  45 * t1 * t1 - 252 * eccPrimeSquared -  3 * c1 * c1 ) * d * d *  d * d * d * d /720);

        // Step 6: Get the LON
        latitude = Lat * RAD2DEG;
        double Long = (d - (1 + 2 * t1 + c1) * d * d * d / 6 +  (5 - 2 * c1 + 28* t1 - 3 * c1 * c1 + 8 * eccPrimeSquared + 24 * t1 * t1) * d * d * d *d *d /120)/ Math.cos(phi1Rad);
        // Long is in radians east of the central meridian. It is converted to degrees and added to
        // the -2 degree origin.
        longitude = longOrigin + Long * RAD2DEG;
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                // Each create call returns a new point with no coordinates set yet.
                return new Osgb1936Point();
            }
        };
    }

    public GeoDatum getType() {
        return GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;
    }
}
