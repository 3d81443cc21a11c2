package nl.ixvodex.util.geodatum;

/**
 * A point whose getType returns the datum it belongs to.
 */
public interface GeoPoint {
    GeoPoint[] EMPTY_ARRAY = new GeoPoint[0];

    double getX();

    double getY();

    double getLatitude();

    double getLongitude();

    boolean isXYAvailable();

    boolean isZAvailable();

    double getZ();

    double distanceTo(GeoPoint point);

    GeoDatum getType();
}
