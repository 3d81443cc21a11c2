/*
 * Converts between TWD 1967 x/y and latitude/longitude by calling two native functions, TM2WGS and
 * WGS2TM, loaded from grswgs.dll in the application's bin directory. Each constructor ensures the
 * application is initialized and the functions are loaded. The conversion methods pass values
 * through one-element float arrays, so results carry only float precision. The datum is registered
 * during class initialization.
 */
package nl.ixvodex.fews.util.geodatum;

import java.io.File;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

public class Twd1967Point extends EditableGeoPoint {
    public static final GeoDatum GEO_DATUM = GeoDatum.registerMetricGeoDatum(getFactory(), "TWD 1967");

    /**
     * Shared by all instances and loaded on the first construction.
     */
    private static NativeFunction tm2wgs = null;
    private static NativeFunction wgs2tm = null;

    // temporary buffer for DLL function arguments
    private float[] dllLat = new float[1];
    private float[] dllLong = new float[1];
    private float[] dllX = new float[1];
    private float[] dllY = new float[1];

    /**
     * App must be initialized before loadDll because the library location comes from
     * App.getBinDir().
     */
    public Twd1967Point() {
        if (!App.isInitialized())
            App.init(Twd1967Point.class);
        loadDll();
    }

    private static void loadDll() {
        // Returns early only when both handles exist. Otherwise both are created again.
        if (tm2wgs != null && wgs2tm != null) return;
        final File dllFile = new File(App.getBinDir(), "grswgs.dll");
        tm2wgs = new NativeFunction(dllFile, "TM2WGS");
        wgs2tm = new NativeFunction(dllFile, "WGS2TM");
    }

    protected void calculateLatLong() {
        // Narrowing to float loses precision on large coordinates. For example, values near
        // 2,700,000 are stored at a spacing of 0.25.
        dllX[0] = (float) x;
        dllY[0] = (float) y;
        // x and y go in through the first two arrays. Latitude and longitude are read back from
        // the last two afterwards.
        tm2wgs.invoke(dllX, dllY, dllLat, dllLong);
        latitude = dllLat[0];
        longitude = dllLong[0];
    }

    protected void calculateXY() {
        dllLat[0] = (float) latitude;
        dllLong[0] = (float) longitude;
        wgs2tm.invoke(dllLat, dllLong, dllX, dllY);
        x = dllX[0];
        y = dllY[0];
    }

    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new Twd1967Point();
            }
        };
    }

    @Override
    public GeoDatum getType() {
        return GEO_DATUM;
    }
}
