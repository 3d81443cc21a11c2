/*
 * Converts between SVY21 projected x/y and WGS84 latitude/longitude using GeoTools math transforms
 * built from a WKT definition. The first constructor call builds both transforms into static
 * fields shared by every instance, and later calls return early once both exist. calculateLatLong
 * and calculateXY reuse per-instance two-element buffers laid out as longitude first, latitude
 * second. A failure converting to latitude/longitude is rethrown unchecked, while a failure
 * converting to x/y sets both to NaN.
 */
package nl.ixvodex.util.geodatum;

import org.geotools.factory.Hints;
import org.geotools.referencing.FactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.CoordinateOperationFactory;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public class Svy21Point extends EditableGeoPoint {
	private static final String WKT_STRING = "PROJCS[\"SVY21\",GEOGCS[\"SVY21\",DATUM[\"SVY21\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"SVY21\",103.8333333333333],UNIT[\"degree>\",0.017453292519943295]],PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",28001.642],PARAMETER[\"False_Northing\",38744.572],PARAMETER[\"Central_Meridian\",0.0],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",1.366666666],UNIT[\"Meter\",1.0]]";
	private static MathTransform toWgs84Transform = null;
	private static MathTransform toSvy21Transform = null;
	private final double[] srcCoordinates = new double[2];
	private final double[] dstCoordinates = new double[2];

	public Svy21Point() {
		if(toWgs84Transform != null && toSvy21Transform != null)
			return;	
		try {
			final CRSFactory crsFactory = FactoryFinder.getCRSFactory(null);
			final CoordinateReferenceSystem Svy21Crs = crsFactory.createFromWKT(WKT_STRING);
			// The lenient datum shift hint lets GeoTools build the operation without datum shift
			// parameters, rather than failing when they are missing.
			final CoordinateOperationFactory coordinateOperationFactory = FactoryFinder.getCoordinateOperationFactory(new Hints(Hints.LENIENT_DATUM_SHIFT, Boolean.TRUE));
			toWgs84Transform = coordinateOperationFactory.createOperation(Svy21Crs, DefaultGeographicCRS.WGS84).getMathTransform();
			toSvy21Transform = coordinateOperationFactory.createOperation(DefaultGeographicCRS.WGS84, Svy21Crs).getMathTransform();			
		} catch (FactoryException e) {			// should never happen
			throw new RuntimeException(e);
		}

	}

	/**
	 * this() runs first so the shared transforms exist before the coordinates are set.
	 */
	public Svy21Point(double x, double y, double height) {
		this();
		setXYZ(x, y, height);
	}

	protected void calculateLatLong() {
		srcCoordinates[0] = x;
		srcCoordinates[1] = y;
		
		try {
			toWgs84Transform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
		} catch (TransformException e) {	// should never happen
			throw new RuntimeException(e);
		}
		// The WGS84 output is ordered as (longitude, latitude), so latitude is read from index 1.
		latitude = dstCoordinates[1];
		longitude = dstCoordinates[0];
	}

	protected void calculateXY() {
		srcCoordinates[1] = latitude;
		srcCoordinates[0] = longitude;
		
		try {
			toSvy21Transform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
			x = dstCoordinates[0];
			y = dstCoordinates[1];
		} catch(Throwable e) {
			x = Double.NaN;		// if broken/not available then return NaN
			y = Double.NaN;
		}
		
	}
	

	public static GeoPointFactory getFactory() {
		return new GeoPointFactory() {
			public EditableGeoPoint create() {
				return new Svy21Point();
			}
		};
	}

	public GeoDatum getType() {
		return GeoDatum.SVY21;
	}
}
