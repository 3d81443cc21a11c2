/*
 * Maps longitude and latitude to Pak2 grid x and y with one linear scale per axis around a fixed
 * reference point. calculateLatLong undoes the same map exactly.
 */
package nl.ixvodex.util.geodatum;

public class Pak2Point extends EditableGeoPoint {
    double xWGS84 =  67.49998368;
    double yWGS84 =  24.0000588;
    double xPak   =  2.08248188379E6;
    double yPak   =  0.709177539780E6;
    double xFac   =  101604.43366364;
    double yFac   =  110588.91470192;

    public Pak2Point() {
    }

    public Pak2Point(double x, double y, double height) {
        setXYZ(x, y, height);
    }

    @Override
    protected void calculateXY() {
        x = xPak + xFac * (longitude - xWGS84);
        // Example: latitude 25.0000588, one degree north of the reference, gives y = 709177.53978
        // + 110588.91470192 ≈ 819766.45.
        y = yPak + yFac * (latitude - yWGS84);
    }

    @Override
    protected void calculateLatLong() {
        // Divides by the same factors, so x = xPak returns longitude 67.49998368 exactly.
        longitude = xWGS84 + (1/xFac)*(x - xPak);
        latitude = yWGS84 + (1 / yFac)*(y - yPak);
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new Pak2Point();
            }
        };
    }

    public GeoDatum getType() { return GeoDatum.PAK2; }
}
