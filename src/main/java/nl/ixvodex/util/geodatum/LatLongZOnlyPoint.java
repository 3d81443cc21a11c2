package nl.ixvodex.util.geodatum;

/**
 * A point read from configuration as latitude, longitude and z for a datum; x and y in that datum
 * are only computed by calculateXY (or on first use).
 */
public final class LatLongZOnlyPoint implements GeoPoint {
    private final GeoDatum geoDatum;
    private final double latitude;
    private final double longitude;
    private final double z;
    private EditableGeoPoint calculated = null;

    public LatLongZOnlyPoint(GeoDatum geoDatum, double latitude, double longitude, double z) {
        if (geoDatum == null) throw new IllegalArgumentException("geoDatum == null");
        this.geoDatum = geoDatum;
        this.latitude = latitude;
        this.longitude = longitude;
        this.z = z;
    }

    public static LatLongZOnlyPoint create(GeoDatum geoDatum, double latitude, double longitude, double z) {
        return new LatLongZOnlyPoint(geoDatum, latitude, longitude, z);
    }

    /**
     * A full point of the datum with x and y computed from latitude and longitude.
     */
    public EditableGeoPoint calculateXY() {
        EditableGeoPoint res = geoDatum.createEditablePoint();
        res.setLatLongZ(latitude, longitude, z);
        return res;
    }

    private EditableGeoPoint cachedXY() {
        EditableGeoPoint res = calculated;
        if (res != null) return res;
        res = calculateXY();
        calculated = res;
        return res;
    }

    public double getX() {
        return cachedXY().getX();
    }

    public double getY() {
        return cachedXY().getY();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isXYAvailable() {
        return !Double.isNaN(latitude) && !Double.isNaN(longitude);
    }

    public boolean isZAvailable() {
        return !Double.isNaN(z);
    }

    public double getZ() {
        return z;
    }

    public double distanceTo(GeoPoint point) {
        return cachedXY().distanceTo(point);
    }

    public GeoDatum getType() {
        return geoDatum;
    }

    @Override
    public String toString() {
        return "lat=" + latitude + " long=" + longitude + " z=" + z + ' ' + geoDatum;
    }
}
