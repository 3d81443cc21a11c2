/*
 * Creates WktPoint instances for a datum given by WKT text. The two transforms, to and from WGS84,
 * are built on the first create call, and every later point gets the same pair. A WKT or factory
 * error comes out of create as a RuntimeException.
 */
package nl.ixvodex.fews.util.geodatum;

import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPointFactory;

import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

public class WktPointFactory implements GeoPointFactory {
    private final GeoDatum geoDatum;
    private final String wkt;
    private MathTransform toWgs84Transform = null;
    private MathTransform toWktTransform = null;

    public WktPointFactory(GeoDatum geoDatum, String wkt) {
        this.wkt = wkt;
        this.geoDatum = geoDatum;
    }

    private void initTransform() {
        try {
            final CoordinateReferenceSystem crs = CRS.parseWKT(wkt);
            // Lenient lookup lets findMathTransform return a transform even when datum shift
            // information is missing, instead of throwing.
            final boolean lenient = true;
            toWgs84Transform = CRS.findMathTransform(crs, DefaultGeographicCRS.WGS84, lenient);
            toWktTransform = CRS.findMathTransform(DefaultGeographicCRS.WGS84, crs, lenient);
        } catch (FactoryException e) {
            throw new RuntimeException(e);
        }
    }

    public EditableGeoPoint create() {
        // The WKT is parsed here on first use and not in the constructor, so building the factory
        // itself never fails on bad WKT.
        if (toWgs84Transform == null ) initTransform();
        return new WktPoint(geoDatum, toWgs84Transform, toWktTransform);
    }

    public String getWkt() {
        return wkt;
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }
}
