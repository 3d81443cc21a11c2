/*
 * Maps longitude and latitude to Pak1 grid x and y with one independent linear scale per axis
 * around a fixed reference point. calculateLatLong applies the exact inverse of that map.
 */
package nl.ixvodex.util.geodatum;

public class Pak1Point extends EditableGeoPoint {
    double xWGS84 =  72.0;
    double yWGS84 =  29.25479829;
    double xPak   =  3.13198894883E6;
    double yPak   =  0.5621858322580E6;
    double xFac   =  97088.53127845;
    double yFac   =  110703.58479897;

    public Pak1Point() {
    }

    public Pak1Point(double x, double y, double height) {
        setXYZ(x, y, height);
    }

    @Override
    protected void calculateXY() {
        // Example: longitude 73.0, one degree east of the reference, gives x = 3131988.94883 +
        // 97088.53127845 ≈ 3229077.48.
        x = xPak + xFac*(longitude - xWGS84);
        y = yPak + yFac*(latitude - yWGS84);
    }

    @Override
    protected void calculateLatLong() {
        // Divides by the same factors, so x = xPak returns longitude 72.0 and y = yPak returns
        // latitude 29.25479829.
        longitude = xWGS84 + (1 / xFac)*(x - xPak);
        latitude = yWGS84 + (1 / yFac)*(y - yPak);
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new Pak1Point();
            }
        };
    }

    public GeoDatum getType() { return GeoDatum.PAK1; }
}
