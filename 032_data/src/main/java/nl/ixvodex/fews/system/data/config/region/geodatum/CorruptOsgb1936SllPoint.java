/*
 * Defines a geo datum whose points convert only from x and y to latitude and longitude;
 * calculateXY throws UnsupportedOperationException. The datum is registered without a factory, and
 * the static block attaches one once GEO_DATUM exists. Each point owns an OSGB 1936 point from
 * EpsgGeoToolsGeoDatums, reused on every calculateLatLong call to finish the conversion.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

public final class CorruptOsgb1936SllPoint extends EditableGeoPoint {
    public static final GeoDatum GEO_DATUM = GeoDatum.registerMetricGeoDatum( //
            null, //
            "CorruptOsgb1936Sll", //
            false, //
            null, //
            null, //
            Integer.MIN_VALUE);

    static {
        GeoDatum.registerFactory(GEO_DATUM, CorruptOsgb1936SllPoint::new);
    }

    /**
     * One per point and overwritten by each conversion; only its latitude and longitude are read
     * back.
     */
    private final EditableGeoPoint correctPoint = EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936.createEditablePoint();

    protected void calculateXY() {
        throw new UnsupportedOperationException();
    }

    private static final double DEG2RAD = Math.PI / 180.0;

    protected void calculateLatLong() {
        // x and y hold longitude and latitude in degrees; project them onto the British National Grid
        // and let the correct datum convert the grid position back to latitude and longitude
        double scaleFactor = 0.9996012717;
        double lon0 = -2.0 * DEG2RAD;
        double lat0 = 49.0 * DEG2RAD;
        double lat = y * DEG2RAD;
        double lon = x * DEG2RAD;
        // a and b are the ellipsoid's semi-axes in metres; e2 = (a² − b²) / a² is the first
        // eccentricity squared, and ep2 below is the second.
        double a = 6377563.396;
        double b = 6356256.91;
        double e2 = (a * a - b * b) / (a * a);
        // m0 and m use the same series for meridian arc length from the equator, at the origin
        // latitude and at the point's latitude; northing is built on m − m0.
        double m0 = a * ((1.0 - e2 / 4.0 - 3.0 * e2 * e2 / 64.0 - 5.0 * e2 * e2 * e2 / 256.0) * lat0
                - (3.0 * e2 / 8.0 + 3.0 * e2 * e2 / 32.0 + 45.0 * e2 * e2 * e2 / 1024.0) * Math.sin(2.0 * lat0)
                + (15.0 * e2 * e2 / 256.0 + 45.0 * e2 * e2 * e2 / 1024.0) * Math.sin(4.0 * lat0)
                - 35.0 * e2 * e2 * e2 / 3072.0 * Math.sin(6.0 * lat0));
        double ep2 = e2 / (1.0 - e2);
        double nu = a / Math.sqrt(1.0 - e2 * Math.sin(lat) * Math.sin(lat));
        double t = Math.tan(lat) * Math.tan(lat);
        double c = ep2 * Math.cos(lat) * Math.cos(lat);
        double dLon = Math.cos(lat) * (lon - lon0);
        double m = a * ((1.0 - e2 / 4.0 - 3.0 * e2 * e2 / 64.0 - 5.0 * e2 * e2 * e2 / 256.0) * lat
                - (3.0 * e2 / 8.0 + 3.0 * e2 * e2 / 32.0 + 45.0 * e2 * e2 * e2 / 1024.0) * Math.sin(2.0 * lat)
                + (15.0 * e2 * e2 / 256.0 + 45.0 * e2 * e2 * e2 / 1024.0) * Math.sin(4.0 * lat)
                - 35.0 * e2 * e2 * e2 / 3072.0 * Math.sin(6.0 * lat));
        // 400000 and −100000 are the false easting and northing. Worked case: at longitude −2°
        // dLon is 0, so easting is exactly 400000 and northing is 0.9996012717 · (m − m0) −
        // 100000, which is −100000 at latitude 49°.
        double easting = scaleFactor * nu * (dLon + (1.0 - t + c) * dLon * dLon * dLon / 6.0
                + (5.0 - 18.0 * t + t * t + 72.0 * c - 58.0 * ep2) * dLon * dLon * dLon * dLon * dLon / 120.0)
                + 400000.0;
        double northing = scaleFactor * (m - m0 + nu * Math.tan(lat) * (dLon * dLon / 2.0
                + (5.0 - t + 9.0 * c + 4.0 * c * c) * dLon * dLon * dLon * dLon / 24.0 + (61.0 - 58.0 * t
                + t * t + 600.0 * c - 330.0 * ep2) * dLon * dLon * dLon * dLon * dLon * dLon / 720.0)) - 100000.0;

        // Height is passed as 0; only the grid position drives the conversion.
        correctPoint.setXYZ(easting, northing, 0.0);
        latitude = correctPoint.getLatitude();
        longitude = correctPoint.getLongitude();
    }

    @Override public GeoDatum getGeoDatum() {
        return GEO_DATUM;
    }

}
