/*
 * Converts a point between SVY21 projected coordinates and WGS84 latitude and longitude, using
 * GeoTools transforms built from the WKT text below. The no-argument constructor creates both
 * transforms once, in static fields that every instance shares. calculateLatLong reads x and y and
 * writes latitude and longitude, and calculateXY does the reverse. A failed conversion stores NaN
 * in both results instead of throwing. Each instance has its own scratch arrays, and getFactory
 * hands out a factory that makes points with the no-argument constructor.
 */
package nl.ixvodex.fews.util.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

import org.geotools.factory.Hints;
import org.geotools.referencing.FactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.CoordinateOperationFactory;
import org.opengis.referencing.operation.MathTransform;

public class Svy21Point extends EditableGeoPoint {
    public static final GeoDatum GEO_DATUM = GeoDatum.SVY21;
    private static final String WKT_STRING = "PROJCS[\"SVY21\",GEOGCS[\"SVY21\",DATUM[\"SVY21\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"SVY21\",103.8333333333333],UNIT[\"degree>\",0.017453292519943295]],PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",28001.642],PARAMETER[\"False_Northing\",38744.572],PARAMETER[\"Central_Meridian\",0.0],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",1.366666666],UNIT[\"Meter\",1.0]]";
    private static MathTransform toWgs84Transform = null;
    private static MathTransform toSvy21Transform = null;
    /**
     * Per-instance scratch buffers for one point, holding x or longitude at index 0 and y or
     * latitude at index 1, reused by every conversion.
     */
    private final double[] srcCoordinates = new double[2];
    private final double[] dstCoordinates = new double[2];


    /**
     * The first instance builds both transforms into static fields shared by all
     * instances. Later instances return early once both exist.
     */
    public Svy21Point() {
        if(toWgs84Transform != null && toSvy21Transform != null)
            return;
        try {
            final CRSFactory crsFactory = FactoryFinder.getCRSFactory(null);
            final CoordinateReferenceSystem svy21Crs = crsFactory.createFromWKT(WKT_STRING);
            // The lenient datum shift hint lets GeoTools create the operation when no exact datum
            // shift is known, rather than failing.
            final CoordinateOperationFactory coordinateOperationFactory = FactoryFinder.getCoordinateOperationFactory(new Hints(Hints.LENIENT_DATUM_SHIFT, Boolean.TRUE));
            toWgs84Transform = coordinateOperationFactory.createOperation(svy21Crs, DefaultGeographicCRS.WGS84).getMathTransform();
            toSvy21Transform = coordinateOperationFactory.createOperation(DefaultGeographicCRS.WGS84, svy21Crs).getMathTransform();
        } catch (FactoryException e) {
            // A factory error, such as WKT that cannot be parsed, becomes unchecked and fails the
            // constructor.
            throw new RuntimeException(e);
        }
    }

    public Svy21Point(final double x, final double y, final double height) {
        // this() runs first so the shared transforms exist before the coordinates are set.
        this();
        setXYZ(x, y, height);
    }

    protected void calculateLatLong() {
        srcCoordinates[0] = super.x;
        srcCoordinates[1] = super.y;
        try {
            // Transforms a single point; the WGS84 result has longitude at index 0 and latitude at
            // index 1, so the assignments below swap them.
            toWgs84Transform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            super.latitude = dstCoordinates[1];
            super.longitude = dstCoordinates[0];
        } catch (Throwable e) {
            super.latitude = Double.NaN;
            super.longitude = Double.NaN;
        }
    }

    protected void calculateXY() {
        // The source is filled as longitude then latitude to match the WGS84 axis order.
        srcCoordinates[1] = super.latitude;
        srcCoordinates[0] = super.longitude;
        try {
            toSvy21Transform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            super.x = dstCoordinates[0];
            super.y = dstCoordinates[1];
        } catch (Throwable e) {
            super.x = Double.NaN;
            super.y = Double.NaN;
        }
    }

    /**
     * Each call returns a new anonymous factory, and each create gives a fresh point.
     */
    public static GeoPointFactory getFactory() {
        return new GeoPointFactory() {
            public EditableGeoPoint create() {
                return new Svy21Point();
            }
        };
    }

    @Override
    public GeoDatum getType() {
        return GEO_DATUM;
    }
}
