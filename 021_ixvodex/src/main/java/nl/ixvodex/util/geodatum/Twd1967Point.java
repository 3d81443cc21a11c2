/*
 * Converts between projected x/y and latitude/longitude through two functions loaded from a native
 * library in the application's bin directory. The first construction initialises App if needed and
 * binds both functions into static handles shared by every instance. Each instance passes values
 * through its own one-element float arrays, so coordinates are narrowed to float precision on both
 * paths.
 */
package nl.ixvodex.util.geodatum;

import java.io.File;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;

public class Twd1967Point extends EditableGeoPoint {
	private final static File DLL_FILE = new File(App.getBinDir(), "grswgs.dll");
	private static NativeFunction tm2wgs = null;
	private static NativeFunction wgs2tm = null;
	private float[] dllLat = new float[1];
	private float[] dllLong = new float[1];
	private float[] dllX = new float[1];
	private float[] dllY = new float[1];

	public Twd1967Point() {
		if(!App.isInitialized())
			App.init(Twd1967Point.class);
		// Each handle is bound only while still null, so later instances reuse the existing
		// handles.
		if (tm2wgs==null) tm2wgs = new NativeFunction(DLL_FILE,"TM2WGS");
		if (wgs2tm==null) wgs2tm = new NativeFunction(DLL_FILE,"WGS2TM");
	}
	
	protected void calculateLatLong() {
		dllX[0] = (float)x;
		dllY[0] = (float)y;
		tm2wgs.invoke(dllX, dllY, dllLat, dllLong);
		latitude = dllLat[0];
		longitude = dllLong[0];
	}

	protected void calculateXY() {
		dllLat[0] = (float)latitude;
		dllLong[0] = (float)longitude;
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

	public GeoDatum getType() { return GeoDatum.TWD_1967; }
}
