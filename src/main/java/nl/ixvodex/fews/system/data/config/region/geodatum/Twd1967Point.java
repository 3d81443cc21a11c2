/*
 * A geo point for the TWD 1967 datum whose conversions call two native functions, TM2WGS and
 * WGS2TM, from a library in the application bin directory. The datum is registered when the class
 * loads, with a factory that makes a new point on each call. Each point's constructor initialises
 * the application if needed and loads the native functions once for all points.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import java.io.File;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

public class Twd1967Point extends EditableGeoPoint {
    public static final GeoDatum GEO_DATUM = GeoDatum.registerMetricGeoDatum(getFactory(), "TWD 1967");

    private static NativeFunction tm2wgs = null;
    private static NativeFunction wgs2tm = null;

    public Twd1967Point() {
        // App must be initialised before loadDll calls App.getBinDir.
        if (!App.isInitialized()) App.init(Twd1967Point.class);
        loadDll();
    }

    /**
     * One-element arrays passed to the native calls as input and output parameters.
     */
    private float[] dllLat = new float[1];
    private float[] dllLong = new float[1];
    private float[] dllX = new float[1];
    private float[] dllY = new float[1];

    private static void loadDll() {
        // Both functions are loaded once and shared by every point.
        if (tm2wgs != null && wgs2tm != null) return;
        final File dllFile = new File(App.getBinDir(), "grswgs.dll");
        tm2wgs = new NativeFunction(dllFile, "TM2WGS");
        wgs2tm = new NativeFunction(dllFile, "WGS2TM");
    }

    protected void calculateLatLong() {
        // Values pass through float, so precision drops: for example, x 250000.3 is sent as
        // 250000.296875.
        dllX[0] = (float) x;
        dllY[0] = (float) y;
        tm2wgs.invoke(dllX, dllY, dllLat, dllLong);
        this.latitude = dllLat[0];
        this.longitude = dllLong[0];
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

    public GeoDatum getType() {
        return GEO_DATUM;
    }
}
