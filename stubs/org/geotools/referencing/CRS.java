// Stand-in for org.geotools.referencing.CRS (GeoTools, not served by Maven Central): reads WKT with
// the stand-in WKT factory and finds transforms with the stand-in operation factory. There is no
// EPSG database: decode fails and lookupIdentifier finds nothing.
package org.geotools.referencing;

import org.geotools.referencing.crs.WktCRSFactory;
import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.util.FactoryException;

public final class CRS {

    private CRS() {
    }

    public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
        return new WktCRSFactory().createFromWKT(wkt);
    }

    /**
     * lenient allows a transform without datum shift between different datums.
     */
    public static MathTransform findMathTransform(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS, boolean lenient) throws FactoryException {
        return new DefaultCoordinateOperationFactory(lenient).createOperation(sourceCRS, targetCRS).getMathTransform();
    }

    public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst) throws FactoryException {
        throw new NoSuchAuthorityCodeException("No EPSG database in this stand-in", "EPSG", code);
    }

    /**
     * Null: without an EPSG database no code matches.
     */
    public static String lookupIdentifier(Citation authority, CoordinateReferenceSystem crs, boolean fullScan) throws FactoryException {
        return null;
    }
}
