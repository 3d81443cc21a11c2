/*
 * Converts a point between SVY21 grid coordinates (x and y in metres) and WGS84 latitude and
 * longitude. The first constructor call builds two GeoTools math transforms from WKT_STRING and
 * stores them in static fields, so later instances reuse them. The overridden calculateLatLong and
 * calculateXY copy the point's fields into per-instance scratch arrays, run one coordinate pair
 * through the matching transform and write the result back. If a transform fails, NaN is stored
 * instead.
 */
package nl.ixvodex.fews.system.data.config.region.geodatum;

import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

import org.geotools.factory.Hints;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.CoordinateOperationFactory;
import org.opengis.referencing.operation.MathTransform;

public class Svy21Point extends EditableGeoPoint {
    public static final String WKT_STRING = "PROJCS[\"SVY21\",GEOGCS[\"SVY21\",DATUM[\"SVY21\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"SVY21\",103.8333333333333],UNIT[\"degree>\",0.017453292519943295]],PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",28001.642],PARAMETER[\"False_Northing\",38744.572],PARAMETER[\"Central_Meridian\",0.0],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",1.366666666],UNIT[\"Meter\",1.0]]";
    public static final String PROJ4_STRING = "+proj=tmerc +lat_0=1.366666666666667 +lon_0=103.8333333333333 +k=1 +x_0=28001.642 +y_0=38744.572 +ellps=WGS84 +units=m +no_defs";
    public static final int EPSG_CODE = 3414;

    /**
     * Shared by every instance and set only by initTransform; the constructor rebuilds both while
     * either is still null.
     */
    private static MathTransform toWgs84Transform = null;
    private static MathTransform toSvy21Transform = null;
    /**
     * Scratch buffers for one coordinate pair, kept per instance so calculations on separate
     * points never write into the same array.
     */
    private final double[] srcCoordinates = new double[2];
    private final double[] dstCoordinates = new double[2];

    public Svy21Point() {
        if (toWgs84Transform != null && toSvy21Transform != null){
            return;
        }
        initTransform();
    }

    private static void initTransform() {
        try{
            // A WKT parse error or a failed operation lookup arrives as FactoryException and is
            // rethrown unchecked, so the constructor fails.
            CRSFactory crsFactory = ReferencingFactoryFinder.getCRSFactory(null);
            CoordinateReferenceSystem svy21Crs = crsFactory.createFromWKT(WKT_STRING);
            CoordinateOperationFactory coordinateOperationFactory =
                    ReferencingFactoryFinder.getCoordinateOperationFactory(new Hints(Hints.LENIENT_DATUM_SHIFT, Boolean.TRUE));
            toWgs84Transform = coordinateOperationFactory.createOperation(svy21Crs, DefaultGeographicCRS.WGS84).getMathTransform();
            // The same factory builds the reverse operation, so the two transforms form an inverse
            // pair.
            toSvy21Transform = coordinateOperationFactory.createOperation(DefaultGeographicCRS.WGS84, svy21Crs).getMathTransform();

        }catch (FactoryException e){
            throw new RuntimeException(e);
        }
    }

    public Svy21Point(double x, double y, double height) {
        // Transform setup runs before the coordinates are stored.
        this();
        setXYZ(x, y, height);
    }

    protected void calculateLatLong() {
        srcCoordinates[0] = super.x;
        srcCoordinates[1] = super.y;
        try {
            // DefaultGeographicCRS.WGS84 has longitude as its first axis, so index 0 holds
            // longitude and index 1 holds latitude.
            toWgs84Transform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            super.latitude = dstCoordinates[1];
            super.longitude = dstCoordinates[0];
        } catch (Interruption e) {
            throw e;
        } catch (Throwable e) {
            super.latitude = Double.NaN;
            super.longitude = Double.NaN;
        }
    }

    protected void calculateXY() {
        // The input order is longitude first, then latitude, to match the axis order of the WGS84
        // side.
        srcCoordinates[1] = super.latitude;
        srcCoordinates[0] = super.longitude;
        try {
            toSvy21Transform.transform(srcCoordinates, 0, dstCoordinates, 0, 1);
            super.x = dstCoordinates[0];
            super.y = dstCoordinates[1];
        } catch (Interruption e) {
            throw e;
        } catch (Throwable e) {
            super.x = Double.NaN;
            super.y = Double.NaN;
        }
    }

    public static GeoPointFactory getFactory() {
        // Every point the factory creates shares the static transforms.
        return Svy21Point::new;
    }

    @Override
    public GeoDatum getType() {
        return FewsGeoDatums.SVY21;
    }
}
