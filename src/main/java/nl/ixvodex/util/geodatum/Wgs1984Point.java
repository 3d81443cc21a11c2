/*
 * Geographic WGS 84 point whose x and y are simply longitude and latitude. Each calculate method
 * copies one pair onto the other and wraps longitude into −180..180; latitude is copied unchanged.
 */
package nl.ixvodex.util.geodatum;

/**
 * <p/>
 * Implementation of geodatum WGS_1984.
 * <p/>
 */
public class Wgs1984Point extends EditableGeoPoint {
    /**
     * A point without coordinates (NaN latitude and longitude), for an empty point shape.
     */
    public static final Wgs1984Point NONE = new Wgs1984Point(Double.NaN, Double.NaN);

    /**
     * Construct point.
     */
    public Wgs1984Point() {
    }

    /**
     * Construct point.
     */
    public Wgs1984Point(double latitude, double longitude) {
        // Both pairs are set directly, so a point built this way needs no conversion to be
        // consistent.
        this.latitude = latitude;
        this.longitude = longitude;
        this.y = latitude;
        this.x = longitude;
    }

    protected void calculateLatLong() {
        x = normalizeLong(x);
        latitude = y;
        longitude = x;
    }

    protected void calculateXY() {
        longitude = normalizeLong(longitude);
        y = latitude;
        x = longitude;
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new Wgs1984Point();
            }
        };
    }

    public GeoDatum getType() {
        return GeoDatum.WGS_1984;
    }

    /**
     * Values already in −180..180 are returned as they are. Otherwise Java's %, which keeps the
     * sign of the dividend, reduces the value, and one shift by 360 follows: 370 gives 10, −190
     * gives 170, and 540 gives 180.
     */
    private static double normalizeLong(double lat) {
        if (-180d <= lat && lat <= 180d)
            return lat;

        // force lat into range -180..180
        double res = lat % 360.0d;
        if (res > 180d)
            res -= 360d;
        if (res < -180d)
            res += 360d;
        return res;
    }
}
