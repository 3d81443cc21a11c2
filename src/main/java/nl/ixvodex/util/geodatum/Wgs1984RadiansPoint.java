package nl.ixvodex.util.geodatum;

/**
 * WGS 1984 with x the longitude and y the latitude in radians; latitude/longitude stay in degrees.
 */
public class Wgs1984RadiansPoint extends EditableGeoPoint {

    public Wgs1984RadiansPoint() {
    }

    protected void calculateLatLong() {
        latitude = Math.toDegrees(y);
        longitude = Math.toDegrees(x);
    }

    protected void calculateXY() {
        y = Math.toRadians(latitude);
        x = Math.toRadians(longitude);
    }

    public GeoDatum getType() {
        return GeoDatum.WGS_1984_RADIANS;
    }
}
