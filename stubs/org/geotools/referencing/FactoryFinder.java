// Stand-in for org.geotools.referencing.FactoryFinder (GeoTools, not served by Maven Central): hands
// out the CRS factory that reads WKT and the coordinate operation factory of these stand-ins.
package org.geotools.referencing;

import org.geotools.factory.Hints;
import org.geotools.referencing.crs.WktCRSFactory;
import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.operation.CoordinateOperationFactory;

public final class FactoryFinder {

    private FactoryFinder() {
    }

    public static CRSFactory getCRSFactory(Hints hints) {
        return new WktCRSFactory();
    }

    public static CoordinateOperationFactory getCoordinateOperationFactory(Hints hints) {
        return new DefaultCoordinateOperationFactory(hints != null && Boolean.TRUE.equals(hints.get(Hints.LENIENT_DATUM_SHIFT)));
    }
}
