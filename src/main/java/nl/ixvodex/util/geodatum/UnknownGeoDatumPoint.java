package nl.ixvodex.util.geodatum;

/**
 * Point in a datum that is not known: x and y are kept as given, and no latitude/longitude can be
 * derived from them (NaN), nor x/y from a latitude/longitude.
 */
public class UnknownGeoDatumPoint extends EditableGeoPoint {

    public UnknownGeoDatumPoint() {
    }

    protected void calculateLatLong() {
        latitude = Double.NaN;
        longitude = Double.NaN;
    }

    protected void calculateXY() {
        x = Double.NaN;
        y = Double.NaN;
    }

    public GeoDatum getType() {
        return GeoDatum.UNKNOWN;
    }
}
