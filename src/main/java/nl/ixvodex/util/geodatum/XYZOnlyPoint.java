package nl.ixvodex.util.geodatum;

/**
 * A point read from configuration as x, y and z in its datum; latitude and longitude are only
 * computed by calculateLatLong (or on first use), so many points can be read cheaply and validated
 * later.
 */
public final class XYZOnlyPoint implements GeoPoint {
    private final GeoDatum geoDatum;
    private final double x;
    private final double y;
    private final double z;
    private EditableGeoPoint calculated = null;

    public XYZOnlyPoint(GeoDatum geoDatum, double x, double y, double z) {
        if (geoDatum == null) throw new IllegalArgumentException("geoDatum == null");
        this.geoDatum = geoDatum;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static XYZOnlyPoint create(GeoDatum geoDatum, double x, double y, double z) {
        return new XYZOnlyPoint(geoDatum, x, y, z);
    }

    /**
     * A full point of the same datum with latitude and longitude computed from x and y.
     */
    public EditableGeoPoint calculateLatLong() {
        EditableGeoPoint res = calculated;
        if (res != null) return res;
        res = geoDatum.createXYZ(x, y, z);
        calculated = res;
        return res;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getLatitude() {
        return calculateLatLong().getLatitude();
    }

    public double getLongitude() {
        return calculateLatLong().getLongitude();
    }

    public boolean isXYAvailable() {
        return !Double.isNaN(x) && !Double.isNaN(y);
    }

    public boolean isZAvailable() {
        return !Double.isNaN(z);
    }

    public double getZ() {
        return z;
    }

    public double distanceTo(GeoPoint point) {
        return calculateLatLong().distanceTo(point);
    }

    public GeoDatum getType() {
        return geoDatum;
    }

    @Override
    public String toString() {
        return "x=" + x + " y=" + y + " z=" + z + ' ' + geoDatum;
    }
}
