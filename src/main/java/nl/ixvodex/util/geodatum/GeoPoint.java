package nl.ixvodex.util.geodatum;

/**
 * A point whose getType returns the datum it belongs to.
 */
public interface GeoPoint {
    nl.ixvodex.util.Clasz<GeoPoint> clasz = nl.ixvodex.util.Clasz.get(GeoPoint.class);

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

    default GeoDatum getGeoDatum() {
        return getType();
    }

    /**
     * Null when the point has no label.
     */
    default String getLabel() {
        return null;
    }

    /**
     * (used by transformations, export): the height of the point, its z; NaN when it has none.
     */
    default double getHeight() {
        return isZAvailable() ? getZ() : Double.NaN;
    }
}
