package nl.ixvodex.util.geodatum;

/**
 * Austrian Gauss-Krueger coordinates, meridian M31; the series is TransformationM31.
 */
public class M31Point extends EditableGeoPoint {

    /**
     * Scratch transformation owned by this point, so one point must not be converted from two threads.
     */
    private final TransformationM31 transformation = new TransformationM31();

    public M31Point() {
    }

    protected void calculateXY() {
        transformation.convert2XY(latitude, longitude);
        x = transformation.x;
        y = transformation.y;
    }

    protected void calculateLatLong() {
        transformation.convert2WGS84(x, y);
        latitude = transformation.Lat;
        longitude = transformation.Lon;
    }

    public GeoDatum getType() {
        return GeoDatum.GAUSS_KRUEGER_AUSTRIA_M31;
    }
}
