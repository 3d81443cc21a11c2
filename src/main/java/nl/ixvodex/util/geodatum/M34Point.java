package nl.ixvodex.util.geodatum;

/**
 * Austrian Gauss-Krueger coordinates, meridian M34; the series is TransformationM34.
 */
public class M34Point extends EditableGeoPoint {

    /**
     * Scratch transformation owned by this point, so one point must not be converted from two threads.
     */
    private final TransformationM34 transformation = new TransformationM34();

    public M34Point() {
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
        return GeoDatum.GAUSS_KRUEGER_AUSTRIA_M34;
    }
}
